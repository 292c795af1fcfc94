/*
 * Robolectric tests of DBManager on a fresh database per test, since AppCase clears the cached
 * helpers. They pin down how rows are filtered, how duplicates are handled, how per-user tables
 * behave and whether cursors get closed. Language "all" and level "0" act as wildcards, and
 * re-inserting a stored id keeps the first row. Reads return rows in insertion order, or in the
 * order of the requested ids.
 */
package com.hj.dictation.db;

import static org.junit.Assert.assertEquals;

import com.hj.dictation.bean.History;
import com.hj.dictation.bean.ItemDetail;
import com.hj.dictation.bean.Program;
import com.hj.dictation.view.AppCase;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

public class DBManagerTest extends AppCase {

	private DBManager db;

	@Before
	public void open() {
		// Each test builds a new manager on the application context.
		db = new DBManager(RuntimeEnvironment.getApplication());
	}

	private static Program pro(String id, String lang, String level) {
		Program p = new Program();
		p.setId(id);
		p.setName("p" + id);
		p.setLang(lang);
		p.setLevel(level);
		return p;
	}

	private static ItemDetail item(String id, String lang, String level) {
		ItemDetail i = new ItemDetail();
		i.setId(id);
		i.setcTitle("t" + id);
		i.setLang(lang);
		i.setListenLevel(level);
		return i;
	}

	/**
	 * Joins the ids with spaces, so an empty list gives "". Rows must be Program or ItemDetail.
	 */
	private static String ids(List<?> list) {
		StringBuilder sb = new StringBuilder();
		for (Object o : list)
			sb.append(o instanceof Program ? ((Program) o).getId() : ((ItemDetail) o).getId()).append(' ');
		return sb.toString().trim();
	}

	@Test
	public void programsAndItemsFilterByLanguageAndLevel() {
		db.insertPrograms(Arrays.asList(pro("1", "en", "2"), pro("2", "en", "3"), pro("3", "jp", "2")));
		// A second insert of a stored id keeps the first row.
		db.insertPrograms(Arrays.asList(pro("1", "fr", "5")));
		// Program 1 still counts as en, level 2. The "en" list has 1 and 2, and level "2" gives 1
		// and 3, so the fr/5 copy was ignored.
		assertEquals("1 2 3", ids(db.getPrograms("all", "0")));
		assertEquals("1 2", ids(db.getPrograms("en", "0")));
		assertEquals("1 3", ids(db.getPrograms("all", "2")));
		assertEquals("3", ids(db.getPrograms("jp", "2")));

		db.insertItems(Arrays.asList(item("11", "en", "2"), item("12", "jp", "2"), item("13", "en", "4")));
		assertEquals("11 12 13", ids(db.getItems("all", "0")));
		assertEquals("11 13", ids(db.getItems("en", "0")));
		assertEquals("11 12", ids(db.getItems("all", "2")));
		assertEquals("13", ids(db.getItems("en", "4")));
		assertEquals("t12", db.getItemsByItemId("12").get(0).getcTitle());
		// Unknown id "99" is skipped, and the order follows the request: 13 before 11.
		assertEquals("13 11", ids(db.getItemsByIds(Arrays.asList("13", "99", "11"))));
	}

	@Test
	public void programItemsAreLinkedOnceEvenWhenTheItemIsStored() {
		db.insertItems(Arrays.asList(item("11", "en", "2")));
		// Item 11 is already stored, yet it is still linked to program 5.
		db.insertItemsByProId(Arrays.asList(item("11", "en", "2"), item("12", "en", "2")), "5");
		// Linking 12 to program 5 again adds no second row.
		db.insertItemsByProId(Arrays.asList(item("12", "en", "2")), "5");
		// The same item can belong to a second program.
		db.insertItemsByProId(Arrays.asList(item("12", "en", "2")), "6");
		assertEquals("11 12", ids(db.getItemsByProId("5")));
		assertEquals("12", ids(db.getItemsByProId("6")));
	}

	@Test
	public void historyOfOneUser() {
		History h1 = new History(), h2 = new History();
		// setValues takes the server's field names. h2 is given no title or score.
		h1.setValues("ID", "1");
		h1.setValues("ArticleID", "11");
		h1.setValues("UserID", "7");
		h1.setValues("ArticleTitle", "first");
		h1.setValues("Score", "85");
		h2.setValues("ID", "2");
		h2.setValues("ArticleID", "12");
		h2.setValues("UserID", "8");
		db.insertHists(Arrays.asList(h1, h2));
		// User 7's history points at item 11, which is stored. User 8's points at 12, which is
		// not, so user 8 gets an empty list.
		db.insertItems(Arrays.asList(item("11", "en", "2")));
		List<History> hists = db.getHistsByUserId("7");
		assertEquals(1, hists.size());
		assertEquals("first", hists.get(0).getArticleTitle());
		assertEquals("85", hists.get(0).getScore());
		assertEquals("11", ids(db.getItemsByUserId("7")));
		assertEquals("", ids(db.getItemsByUserId("8")));
	}

	@Test
	public void myProgramsPerUserWithDelete() {
		db.insertMyPrograms(Arrays.asList(pro("1", "en", "2"), pro("2", "en", "3")), "7");
		db.insertMyPrograms(Arrays.asList(pro("2", "en", "3")), "8");
		// Adding program 1 again for user 7 does not duplicate it.
		db.insertMyPrograms(Arrays.asList(pro("1", "en", "2")), "7");
		assertEquals("1 2", ids(db.getMyPrograms("7")));
		db.deleteMypro("7", "1");
		// Deleting an id the user never had changes nothing and does not fail.
		db.deleteMypro("7", "99");
		assertEquals("2", ids(db.getMyPrograms("7")));
		assertEquals("2", ids(db.getMyPrograms("8")));
		// Subscribed programs also land in the programs table, and deleteMypro leaves them there.
		assertEquals("1 2", ids(db.getPrograms("all", "0")));
	}

	@Test
	public void readsCloseTheirCursors() {
		db.insertItemsByProId(Arrays.asList(item("11", "en", "2")), "5");
		db.insertMyPrograms(Arrays.asList(pro("1", "en", "2")), "7");
		History h = new History();
		h.setValues("ID", "1");
		h.setValues("ArticleID", "11");
		h.setValues("UserID", "7");
		db.insertHists(Arrays.asList(h));
		// Takes the close-guard error count before the reads. Equal counts afterwards mean no read
		// left a cursor open.
		int open = ShadowCloseGuard.getErrors().size();
		assertEquals("11", ids(db.getItemsByProId("5")));
		assertEquals("11", ids(db.getItemsByUserId("7")));
		assertEquals("1", ids(db.getMyPrograms("7")));
		assertEquals(1, db.getHistsByUserId("7").size());
		assertEquals(open, ShadowCloseGuard.getErrors().size());
	}
}
