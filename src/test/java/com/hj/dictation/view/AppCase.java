package com.hj.dictation.view;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.hj.dictation.db.DBOpenHelper;
import com.hj.stubserver.StubServer;
import com.hj.utils.Const;
import com.hujiang.widget.registration.RegConst;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Runs each test as a fresh install with the SD card mounted, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

	@Before
	public void freshInstall() throws Exception {
		StubServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Const.APP_ROOT_PATH = Environment.getExternalStorageDirectory() + "/HJApp/dictation/";
		// Robolectric closes the databases after each test; DBOpenHelper caches them statically.
		for (String name : new String[] { "helper", "sqLite_Wirte_Database", "sqLite_Read_Database" }) {
			Field field = DBOpenHelper.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		RegConst.userId = "";
		RegConst.userName = "";
	}

	/** Lets the worker threads and the main looper run until the condition holds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		fail("timed out at " + condition);
	}
}
