/*
 * Base for the Robolectric tests. Before each test it starts the stub server, mounts external
 * storage, points APP_ROOT_PATH at it, clears DBOpenHelper's static caches and logs the user out.
 * After each test it waits until the statistics and update threads have finished. waitFor
 * alternates idling the main looper with short sleeps, so both worker threads and UI posts move
 * forward. serveOnce gives streaming tests a one-shot local HTTP server.
 */
package com.hj.dictation.view;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;

import com.hj.dictation.db.DBOpenHelper;
import com.hj.dictation.media.StreamingMediaPlayer;
import com.hj.stubserver.StubServer;
import com.hj.utils.Const;
import com.hujiang.widget.registration.RegConst;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Runs each test as a fresh install with the SD card mounted, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

	/** A screen that ignores the player's calls. */
	public static final StreamingMediaPlayer.ActionListener NO_ACTIONS = new StreamingMediaPlayer.ActionListener() {
		public void mediaPause() {
		}

		public void mediaStart() {
		}

		public void downloadMedia() {
		}
	};

	@Before
	public void freshInstall() throws Exception {
		StubServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Must end with a slash, because folder names are appended directly, as in MainActivity's
		// downloads scan.
		Const.APP_ROOT_PATH = Environment.getExternalStorageDirectory() + "/HJApp/dictation/";
		// Robolectric closes the databases after each test; DBOpenHelper caches them statically.
		for (String name : new String[] { "helper", "sqLite_Wirte_Database", "sqLite_Read_Database" }) {
			Field field = DBOpenHelper.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		// With a blank user id, MainActivity's user pages load empty and subscribing asks for a
		// login.
		RegConst.userId = "";
		RegConst.userName = "";
	}

	/**
	 * Closes the update dialogs and waits until the start's statistics and update check have
	 * ended, so that none of their threads outlives the test.
	 */
	@After
	public void updateCheckEnded() throws Exception {
		waitFor(() -> {
			for (Dialog dialog : ShadowDialog.getShownDialogs())
				dialog.dismiss();
			// A thread counts as still running when any frame's text contains either name.
			for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
				String frames = Arrays.toString(stack);
				if (frames.contains("UpdateApk") || frames.contains("sendTongJi"))
					return false;
			}
			return true;
		});
	}

	/** Lets the worker threads and the main looper run until the condition holds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 300 rounds, each idling the looper 100 ms of simulated time and then sleeping 20
		// ms of real time. That is about 30 s simulated before fail().
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		fail("timed out at " + condition);
	}

	/**
	 * Answers once with the audio, with or without its length: cut bytes, then the rest a second
	 * later, or a reset a moment after the latch opens.
	 */
	public static String serveOnce(final byte[] audio, final boolean length, final int cut, final CountDownLatch reset)
			throws Exception {
		// Port 0 picks a free port. The backlog of 1 and the loopback address keep it to one local
		// client.
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (Socket socket = server.accept()) {
				BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				// Skips the request line and headers up to the blank line without checking them.
				while (!request.readLine().isEmpty())
					;
				OutputStream out = socket.getOutputStream();
				// Without Content-Length, the client can only learn the size when the connection
				// ends.
				String head = length ? "Content-Length: " + audio.length + "\r\n" : "";
				out.write(("HTTP/1.1 200 OK\r\nConnection: close\r\n" + head + "\r\n").getBytes());
				// With a 1000-byte audio and cut 400, the client gets 400 bytes first. Then it
				// gets the other 600 a second later, or a reset.
				out.write(audio, 0, cut);
				out.flush();
				if (reset != null) {
					reset.await();
					Thread.sleep(300);
					// A linger of zero makes the close at the end of the try block send a reset
					// instead of a normal close.
					socket.setSoLinger(true, 0);
				} else {
					Thread.sleep(1000);
					out.write(audio, cut, audio.length - cut);
				}
				// Only one connection is ever accepted, so each URL serves a single request.
				server.close();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).start();
		return "http://127.0.0.1:" + server.getLocalPort() + "/a.wav";
	}
}
