/*
 * Main screen: five ListViews (programs, latest items, my programs, history, downloads) in a
 * swipeable pager. All five share one RowAdapter type that draws a Program, an ItemDetail or a
 * History row. Every load is a Loader thread. It fetches from the server, stores a non-null result
 * through DBManager, and reads the page's rows back from the database, so cached rows still show
 * when the fetch fails. The language comes from preferences and the level from the menu; changing
 * either calls reload for the first two pages. A broadcast receiver refreshes the downloads page
 * when a download finishes.
 */
package com.hj.dictation.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hj.customview.MyViewPager;
import com.hj.dictation.bean.History;
import com.hj.dictation.bean.ItemDetail;
import com.hj.dictation.bean.Program;
import com.hj.dictation.db.DBManager;
import com.hj.dictation.json.JsonProvider;
import com.hj.dictation_toefl.R;
import com.hj.utils.AsyncImageLoader;
import com.hj.utils.Const;
import com.hj.utils.FileUtil;
import com.hj.utils.HttpUtil;
import com.hj.utils.PrefsUtil;
import com.hj.utils.StringUtil;
import com.hj.utils.UpdateApk;
import com.hj.utils.Utils;
import com.hujiang.widget.registration.RegConst;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主界面：项目、最新听写、我的项目、听写历史、已下载，左右滑动切换
 */
public class MainActivity extends Activity {

	/**
	 * These are indexes into pages and latest, and they set each list's position in the pager.
	 * Adding a page means growing both arrays of five.
	 */
	static final int PAGE_PRO = 0, PAGE_ITEM = 1, PAGE_MYPRO = 2, PAGE_HIST = 3, PAGE_DOWN = 4;
	/**
	 * MENU_LANG and MENU_LEVEL are bases: language i gets id 100+i and level i gets 200+i. Fewer
	 * than 100 languages keeps the two ranges apart.
	 */
	static final int MENU_UPDATE = Menu.FIRST + 8;
	static final int MENU_LANG = 100;
	static final int MENU_LEVEL = 200;

	MyViewPager pager;
	ListView[] pages = new ListView[5];
	private DBManager dbManager;
	private AsyncImageLoader imageLoader = new AsyncImageLoader();
	/**
	 * Ranges from 0 to 5 and is sent as text. Level "0" matches every level in the database reads,
	 * as DBManagerTest shows.
	 */
	private int level = 0;
	/** 每页最后一次加载，早先的结果不再显示 */
	private Loader[] latest = new Loader[5];

	/**
	 * Receives the broadcast that Utils.sendDownloadCompleteBroadcast sends after a download.
	 */
	private BroadcastReceiver downReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadDownloads();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dbManager = new DBManager(this);
		for (int i = 0; i < pages.length; i++) {
			pages[i] = new ListView(this);
			// Each page gets its own adapter, which Loader later casts back to
			// ArrayAdapter<Object>.
			pages[i].setAdapter(new RowAdapter());
		}
		pager = new MyViewPager(this);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The ListView is its own page object, so isViewFromObject can compare by
				// identity.
				container.addView(pages[position]);
				return pages[position];
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		});
		setContentView(pager);

		AdapterView.OnItemClickListener openPro = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				loadProItems((Program) parent.getItemAtPosition(position));
			}
		};
		AdapterView.OnItemClickListener openItem = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open((ItemDetail) parent.getItemAtPosition(position));
			}
		};
		// Program pages open the program's items, and item pages open the detail screen.
		pages[PAGE_PRO].setOnItemClickListener(openPro);
		pages[PAGE_MYPRO].setOnItemClickListener(openPro);
		pages[PAGE_ITEM].setOnItemClickListener(openItem);
		pages[PAGE_DOWN].setOnItemClickListener(openItem);
		// A long press on the full program list subscribes; on my programs it unsubscribes.
		pages[PAGE_PRO].setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				subscribe((Program) parent.getItemAtPosition(position), true);
				return true;
			}
		});
		pages[PAGE_MYPRO].setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				subscribe((Program) parent.getItemAtPosition(position), false);
				return true;
			}
		});
		pages[PAGE_HIST].setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				History hist = (History) parent.getItemAtPosition(position);
				// History rows carry only an article id and title, so the stored item is looked up
				// by id.
				List<ItemDetail> items = dbManager.getItemsByItemId(hist.getArticleId());
				ItemDetail item = new ItemDetail();
				if (items.size() > 0) {
					item = items.get(0);
				} else {
					// 没有缓存过的听写，详情页会按id重新加载
					item.setId(hist.getArticleId());
					item.setcTitle(hist.getArticleTitle());
				}
				open(item);
			}
		});
		pages[PAGE_DOWN].setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// delFile is given the item id, then the downloads page is rescanned.
				FileUtil.delFile(((ItemDetail) parent.getItemAtPosition(position)).getId());
				loadDownloads();
				return true;
			}
		});
		// Registered here and unregistered in onDestroy, so the pair must stay together.
		registerReceiver(downReceiver, new IntentFilter(Const.ACTION_DOWNACTION));

		// The first load of all five pages, each on its own thread.
		reload();
		loadMyPrograms();
		loadHists();
		loadDownloads();
		// The statistics call and the update check run off the UI thread.
		new Thread() {
			@Override
			public void run() {
				HttpUtil.sendTongJi(MainActivity.this);
				UpdateApk.autoUpdate(MainActivity.this);
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(downReceiver);
		super.onDestroy();
	}

	private String lang() {
		// The saved index picks an entry of Const.langParams; the language menu writes the same
		// index.
		return Const.langParams[PrefsUtil.getLangIndex(this)];
	}

	/**
	 * Takes alternating keys and values: params("lang", "en", "level", "2") gives {lang=en,
	 * level=2}. An odd count throws ArrayIndexOutOfBoundsException on the last key.
	 */
	private static Map<String, String> params(String... keyValues) {
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2)
			params.put(keyValues[i], keyValues[i + 1]);
		return params;
	}

	/** langToText把all当英语，所有语言另有文字 */
	private static int langName(String lang) {
		return Const.ALL.equals(lang) ? R.string.all_lang : StringUtil.langToText(lang);
	}

	/**
	 * 按当前的语言和级别重新加载项目和最新听写
	 */
	private void reload() {
		final String lang = lang();
		final String lv = String.valueOf(level);
		// The title shows the language name and the level name, such as the all-languages text
		// followed by the level-0 text.
		setTitle(getString(langName(lang)) + " " + getString(StringUtil.levelToDiff(level)));
		new Loader(PAGE_PRO) {
			List<?> load() {
				// Stores a fetched list first, then always reads the filtered rows from the
				// database. A failed fetch still shows earlier rows.
				List<Program> data = JsonProvider.getProgramData(Const.GET_MENU_LIST, params("lang", lang, "level", lv));
				if (data != null)
					dbManager.insertPrograms(data);
				return dbManager.getPrograms(lang, lv);
			}
		}.start();
		new Loader(PAGE_ITEM) {
			List<?> load() {
				List<ItemDetail> data = JsonProvider.getItemData(Const.GET_LATEST_LISTEN_LIST,
						params("lang", lang, "level", lv));
				if (data != null)
					dbManager.insertItems(data);
				return dbManager.getItems(lang, lv);
			}
		}.start();
	}

	private void loadProItems(final Program pro) {
		// Switches to the items page, then loads into it. This Loader becomes the latest for that
		// page, so a pending reload result is dropped.
		pager.setCurrentItem(PAGE_ITEM);
		new Loader(PAGE_ITEM) {
			List<?> load() {
				List<ItemDetail> data = JsonProvider.getItemData(Const.GET_LISTEN_LIST_FROM_PRO,
						params("proid", pro.getId()));
				if (data != null)
					dbManager.insertItemsByProId(data, pro.getId());
				return dbManager.getItemsByProId(pro.getId());
			}
		}.start();
	}

	private void loadMyPrograms() {
		// The user id is read on the UI thread when the load is created. A blank id gives an empty
		// page without a request.
		final String userId = RegConst.userId;
		new Loader(PAGE_MYPRO) {
			List<?> load() {
				if (StringUtil.isBlank(userId))
					return Collections.emptyList();
				List<Program> data = JsonProvider.getProgramData(Const.GET_MY_PRO_LIST, params("userid", userId));
				if (data != null)
					dbManager.insertMyPrograms(data, userId);
				return dbManager.getMyPrograms(userId);
			}
		}.start();
	}

	/**
	 * 订阅或取消订阅一个项目
	 */
	private void subscribe(final Program pro, final boolean sub) {
		final String userId = RegConst.userId;
		// The login check happens before any thread starts, so a logged-out tap only shows a
		// toast.
		if (StringUtil.isBlank(userId)) {
			Utils.showToastShort(this, "请先登录");
			return;
		}
		new Loader(PAGE_MYPRO) {
			List<?> load() {
				String result = HttpUtil.getStringUsePost(sub ? Const.SUB_PRO : Const.DISSUB_PRO,
						params("userid", userId, "menuid", pro.getId()));
				// A null reply means the request failed. The local table changes only when the
				// server answered.
				if (result != null) {
					if (sub)
						dbManager.insertMyPrograms(Collections.singletonList(pro), userId);
					else
						dbManager.deleteMypro(userId, pro.getId());
				}
				// Toasting from this worker thread works because showToastShort posts to the main
				// looper.
				Utils.showToastShort(MainActivity.this, result == null ? "网络不给力，请稍后再试"
						: sub ? "订阅成功" : "已取消订阅");
				// Returns the stored list either way, so the page always reflects the database.
				return dbManager.getMyPrograms(userId);
			}
		}.start();
	}

	private void loadHists() {
		final String userId = RegConst.userId;
		new Loader(PAGE_HIST) {
			List<?> load() {
				if (StringUtil.isBlank(userId))
					return Collections.emptyList();
				List<History> data = JsonProvider.getHistData(Const.GET_USER_LISTEN_LIST, params("userid", userId));
				if (data != null)
					dbManager.insertHists(data);
				return dbManager.getHistsByUserId(userId);
			}
		}.start();
	}

	/**
	 * 已下载的音频：mediaRes里的文件名就是听写的id
	 */
	private void loadDownloads() {
		new Loader(PAGE_DOWN) {
			List<?> load() {
				List<String> ids = new ArrayList<String>();
				// list() returns null when the folder is missing, which leaves ids empty. The file
				// "12.mp3" gives id "12", and files of other types are skipped.
				String[] names = new File(Const.APP_ROOT_PATH + Const.APP_MEDIA_DIRNAME).list();
				if (names != null) {
					for (String name : names) {
						if (name.endsWith(".mp3"))
							ids.add(name.replace(".mp3", ""));
					}
				}
				// Only items already in the database come back, in the order of ids. Unknown ids
				// are dropped, as DBManagerTest shows.
				return dbManager.getItemsByIds(ids);
			}
		}.start();
	}

	private void open(ItemDetail item) {
		Intent intent = new Intent(this, DictationDetail.class);
		intent.putExtra(Const.BUNDLE_ITEM_DETAIL, item);
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		SubMenu langs = menu.addSubMenu(R.string.menu_lang);
		for (int i = 0; i < Const.langParams.length; i++) {
			// Item id MENU_LANG+i maps back to index i in onOptionsItemSelected.
			langs.add(0, MENU_LANG + i, i, langName(Const.langParams[i]));
		}
		SubMenu levels = menu.addSubMenu(R.string.menu_level);
		// Levels 0 to 5 inclusive, matching the range checked in onOptionsItemSelected.
		for (int i = 0; i <= 5; i++)
			levels.add(0, MENU_LEVEL + i, i, StringUtil.levelToDiff(i));
		menu.add(0, MENU_UPDATE, 0, R.string.menu_update);
		menu.add(0, Const.MENU_CLEAR, 0, R.string.menu_clear);
		menu.add(0, Const.MENU_EXIT, 0, R.string.menu_exit);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Converts the menu id back to the language index before saving it.
		if (id >= MENU_LANG && id < MENU_LANG + Const.langParams.length) {
			PrefsUtil.saveLangIndex(this, id - MENU_LANG);
			reload();
		} else if (id >= MENU_LEVEL && id <= MENU_LEVEL + 5) {
			level = id - MENU_LEVEL;
			reload();
		} else if (id == MENU_UPDATE) {
			// update()在没有Looper的线程里自己准备Looper弹出对话框
			new Thread() {
				@Override
				public void run() {
					UpdateApk.update(MainActivity.this);
				}
			}.start();
		} else if (id == Const.MENU_CLEAR) {
			// Deletes the files, then rescans so the downloads page empties.
			FileUtil.delAllFile();
			loadDownloads();
		} else if (id == Const.MENU_EXIT) {
			finish();
		} else {
			// Ids not handled here go to the framework.
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * 在工作线程取一页的数据，再回到UI线程显示
	 */
	private abstract class Loader extends Thread {
		/**
		 * The page this Loader fills, used both for the stale check and for the adapter.
		 */
		private final int page;

		Loader(int page) {
			this.page = page;
			// Runs on the creating thread, before start(). Any Loader created later for the same
			// page makes this one's result stale.
			latest[page] = this;
		}

		abstract List<?> load();

		@Override
		public void run() {
			// Runs on the worker thread and may touch the network and the database.
			final List<?> rows = load();
			runOnUiThread(new Runnable() {
				@SuppressWarnings("unchecked")
				public void run() {
					// Suppose reload and then loadProItems both target PAGE_ITEM. Only the
					// program's items are shown, whichever thread finishes first.
					if (latest[page] != Loader.this)
						return;
					ArrayAdapter<Object> adapter = (ArrayAdapter<Object>) pages[page].getAdapter();
					// Replaces the page's rows completely rather than appending.
					adapter.clear();
					for (Object row : rows)
						adapter.add(row);
				}
			});
		}
	}

	/**
	 * 一行：标志、标题和说明
	 */
	private class RowAdapter extends ArrayAdapter<Object> {

		RowAdapter() {
			// Passes 0 as the layout because getView inflates R.layout.row itself.
			super(MainActivity.this, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when the list offers one.
			View row = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.row, parent, false);
			TextView title = (TextView) row.findViewById(R.id.title);
			TextView info = (TextView) row.findViewById(R.id.info);
			final ImageView logo = (ImageView) row.findViewById(R.id.logo);
			Object o = getItem(position);
			// A recycled row may still show another program's logo. Item and history rows show
			// none.
			logo.setImageDrawable(null);
			logo.setTag(null);
			if (o instanceof Program) {
				Program pro = (Program) o;
				title.setText(pro.getName());
				info.setText(langLevel(pro.getLang(), pro.getLevel()));
				// The URL tag lets the late image callback check that this row still shows the
				// same program.
				logo.setTag(pro.getLogo());
				Drawable cached = imageLoader.loadDrawable(pro.getLogo(), new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						// Drops an image that arrives after the row was reused for another entry.
						if (imageUrl.equals(logo.getTag()))
							logo.setImageDrawable(imageDrawable);
					}
				});
				// A drawable returned directly is shown at once.
				if (cached != null)
					logo.setImageDrawable(cached);
			} else if (o instanceof ItemDetail) {
				ItemDetail item = (ItemDetail) o;
				title.setText(item.getcTitle());
				info.setText(langLevel(item.getLang(), item.getListenLevel()));
			} else {
				History hist = (History) o;
				title.setText(hist.getArticleTitle());
				info.setText(getString(R.string.score, hist.getScore()));
			}
			return row;
		}

		private String langLevel(String lang, String level) {
			return getString(StringUtil.langToText(lang)) + " " + getString(StringUtil.levelToDiff(level));
		}
	}
}
