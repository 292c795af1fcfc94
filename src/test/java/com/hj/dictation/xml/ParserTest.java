/*
 * Tests the app's two answer parsers: JsonProvider for the JSON lists and XMLParser for XML
 * records. The JSON cases call the app's own endpoints. The XML cases use serve(), which answers
 * any path on a local HttpServer with a fixed document, so each case controls its exact input,
 * including a broken one. A failure in either parser shows as null, not as an exception.
 */
package com.hj.dictation.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hj.dictation.bean.History;
import com.hj.dictation.bean.ItemDetail;
import com.hj.dictation.bean.Program;
import com.hj.dictation.json.JsonProvider;
import com.hj.dictation.view.AppCase;
import com.hj.utils.Const;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ParserTest extends AppCase {

	/**
	 * Alternating keys and values; an odd count throws at kv[i + 1].
	 */
	private static Map<String, String> form(String... kv) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		return m;
	}

	@Test
	public void jsonListsFromTheServer() {
		List<Program> pros = JsonProvider.getProgramData(Const.GET_MENU_LIST, form("lang", "en", "level", "0"));
		// Language en with level 0 asks for every English program: two.
		assertEquals(2, pros.size());
		assertEquals("en", pros.get(0).getLang());
		assertTrue(pros.get(0).getLogo().startsWith("http://"));
		// Program 3 holds the Japanese items 301 and 302.
		List<ItemDetail> items = JsonProvider.getItemData(Const.GET_LISTEN_LIST_FROM_PRO, form("proid", "3"));
		assertEquals(2, items.size());
		assertEquals("jp", items.get(0).getLang());
		List<History> hists = JsonProvider.getHistData(Const.GET_USER_LISTEN_LIST, form("userid", "7"));
		assertEquals("7", hists.get(0).getUserId());
		// One object instead of an array gives a list of one; no answer gives null.
		assertEquals("x", JsonProvider.getProgramDataFromJson("{\"Name\":\"x\"}").get(0).getName());
		assertNull(JsonProvider.getProgramData("http://app.example/none", form("a", "b")));
	}

	/** Serves the given XML on a port of this machine, for any path. */
	private static String serve(final String xml) throws Exception {
		// Port 0 lets the system pick a free port, which the returned url carries.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] body = xml.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@Test
	@SuppressWarnings("unchecked")
	public void xmlRecordsWithEachHandler() throws Exception {
		XMLParser parser = new XMLParser();
		// Covers entity decoding (A & B), spaces trimmed around 3, an unknown Other tag skipped,
		// and a second Table holding only an ID.
		List<Program> pros = parser.getProgramData(serve("<NewDataSet><Table><ID>1</ID><Name>A &amp; B</Name>"
				+ "<ListenLevel> 3 </ListenLevel><Other>x</Other></Table><Table><ID>2</ID></Table></NewDataSet>"), form("a", "b"));
		assertEquals(2, pros.size());
		assertEquals("A & B", pros.get(0).getName());
		assertEquals("3", pros.get(0).getLevel());
		assertEquals("2", pros.get(1).getId());

		List<History> hists = parser.getHistData(serve("<D><Table><ID>5</ID><Score>90</Score><UserID>7</UserID></Table></D>"),
				form("a", "b"));
		assertEquals("90", hists.get(0).getScore());
		assertEquals("7", hists.get(0).getUserId());

		Method getItemData = XMLParser.class.getDeclaredMethod("getItemData", String.class, Map.class);
		// setAccessible lets the test call getItemData whatever its access.
		getItemData.setAccessible(true);
		List<ItemDetail> items = (List<ItemDetail>) getItemData.invoke(parser,
				serve("<D><Table><ID>11</ID><cTitle>雨</cTitle></Table></D>"), form("a", "b"));
		assertEquals("雨", items.get(0).getcTitle());

		List<ItemDetail> detail = parser.getListenItemData(Const.GET_LISTEN_DETAIL, form("id", "401"));
		assertEquals("Au café", detail.get(0).getcTitle());
		// Item 401's duration, 7, is the same length its saved audio has in the detail tests.
		assertEquals("7", detail.get(0).getDuration());

		// A broken document or no answer gives null.
		assertNull(parser.getProgramData(serve("<D><Table>"), form("a", "b")));
		// Id 0 matches no item, so the answer is empty.
		assertNull(parser.getListenItemData(Const.GET_LISTEN_DETAIL, form("id", "0")));
	}
}
