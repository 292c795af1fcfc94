/*
 * Checks that HttpUtil.downloadFile returns 0 on success and -1 on failure. After every failure no
 * file is left under the target name, whatever was there before: on no answer, on an empty url, on
 * a stream broken off partway and with external storage removed.
 */
package com.hj.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Environment;

import com.hj.dictation.view.AppCase;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

public class HttpUtilTest extends AppCase {

	@Test
	public void downloadFileReplacesTheCopyOrFails() throws Exception {
		String audio = "http://app.example/listen/audio/402.wav";
		File saved = new File(Const.APP_ROOT_PATH + "mediaRes/402.mp3");
		assertEquals(0, HttpUtil.downloadFile(audio, Const.APP_MEDIA_DIRNAME, "402.mp3"));
		assertEquals(0, HttpUtil.downloadFile(audio, Const.APP_MEDIA_DIRNAME, "402.mp3"));
		// The second run replaces the first rather than adding to it: item 402 runs 5 s, so 44 +
		// 40000 = 40044 bytes.
		assertEquals(44 + 8000 * 5, saved.length());
		// No answer: the old copy is gone all the same.
		assertEquals(-1, HttpUtil.downloadFile("http://app.example/listen/audio/0.wav", Const.APP_MEDIA_DIRNAME, "402.mp3"));
		assertFalse(saved.exists());
		// An empty url fails as well.
		assertEquals(-1, HttpUtil.downloadFile("", Const.APP_MEDIA_DIRNAME, "402.mp3"));
		// Broken off partway: a failure, and no partial copy is left.
		String broken = serveOnce(new byte[50000], true, 20000, new CountDownLatch(0));
		assertEquals(-1, HttpUtil.downloadFile(broken, Const.APP_MEDIA_DIRNAME, "402.mp3"));
		assertFalse(saved.exists());
		// With external storage removed, even a good url fails.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals(-1, HttpUtil.downloadFile(audio, Const.APP_MEDIA_DIRNAME, "402.mp3"));
		assertFalse(saved.exists());
	}
}
