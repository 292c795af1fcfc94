/*
 * Robolectric tests of the dictation detail screen and of StreamingMediaPlayer. Before each test,
 * device() makes every media source report 20 s, starts MainActivity and waits until its items
 * page has 8 rows. open() then taps a row and builds DictationDetail from the intent that
 * MainActivity started, so the item reaches the screen the same way a tap sends it. complete() is
 * the shared sign that streaming has finished: the seek bar's secondary progress is full, a player
 * exists, and the id-named .dat file in the cache directory is gone. The last test drives the
 * player directly on streams from serveOnce, with no detail screen.
 */
package com.hj.dictation.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hj.dictation.media.StreamingMediaPlayer;
import com.hj.dictation_toefl.R;
import com.hj.utils.Const;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class DictationDetailTest extends AppCase {

	/**
	 * Set afresh before each test; open() and the waits read its pages.
	 */
	private MainActivity main;

	@Before
	public void device() throws Exception {
		// The device's player: any source plays for 20 s.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(20000, 0));
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waiting for all 8 rows keeps the positions used by open(0), open(2) and open(6) valid.
		waitFor(() -> main.pages[MainActivity.PAGE_ITEM].getCount() == 8);
	}

	/** Opens the item at that row of the items page, as a tap does. */
	private ActivityController<DictationDetail> open(int position) {
		// A null view still runs the page's item listener, and the position is passed as the row
		// id too.
		main.pages[MainActivity.PAGE_ITEM].performItemClick(null, position, position);
		// getNextStartedActivity takes the intent off the shadow's queue, so each open() gets the
		// intent of its own click.
		Intent intent = shadowOf(main).getNextStartedActivity();
		// setup() runs create, start, post-create, resume and visible, so the screen starts its
		// loading as it would on a device.
		return Robolectric.buildActivity(DictationDetail.class, intent).setup();
	}

	/** The whole stream has been handed to the player and its download file dropped. */
	private static boolean complete(DictationDetail detail) {
		SeekBar bar = (SeekBar) detail.findViewById(R.id.seek);
		// The .dat name comes from the item id, so for row 0 (item 101) the file checked is
		// 101.dat in the cache directory.
		return bar.getSecondaryProgress() == bar.getMax() && detail.player.getMediaPlayer() != null
				&& !new File(detail.getCacheDir(), detail.item.getId() + ".dat").exists();
	}

	private static String text(DictationDetail detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	private static void click(DictationDetail detail, int id) {
		detail.findViewById(id).performClick();
		// Runs whatever the click posted to the main looper before the caller reads texts or
		// state.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void streamsAndControlsTheAudio() throws Exception {
		ActivityController<DictationDetail> controller = open(0);
		final DictationDetail detail = controller.get();
		// The full detail arrives as XML: it carries CateID, which the cached item lacks.
		waitFor(() -> "1".equals(detail.item.getCateId()));
		assertEquals("The water cycle", text(detail, R.id.title));
		final SeekBar bar = (SeekBar) detail.findViewById(R.id.seek);
		// 20 is the 20000 ms that device() makes every source report, counted in seconds; item 401
		// below shows the same 20 although its audio lasts 7 s.
		assertEquals(20, bar.getMax());
		// Part of the stream has reached a player and it plays; with no repeat point set, STATUS
		// is FLAG_NONE.
		waitFor(() -> detail.player.getMediaPlayer() != null && detail.player.getMediaPlayer().isPlaying());
		assertEquals(Const.FLAG_NONE, DictationDetail.STATUS);
		// 暂停 (pause) on the play button means the audio is playing.
		assertEquals("暂停", text(detail, R.id.play));
		// Kept so that, once streaming is complete, the test can check this first player was
		// released and not reused.
		MediaPlayer first = detail.player.getMediaPlayer();
		waitFor(() -> complete(detail));
		// The complete file went to a new player; the first one is released.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		// Three seconds of looper time move the shadow player on, so the time label still shows a
		// single-digit second such as 0:03 and the bar reads at least 2.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(text(detail, R.id.time).startsWith("0:0"));
		assertTrue(bar.getProgress() >= 2);

		click(detail, R.id.play);
		// A tap while playing pauses, and the label goes back to 播放 (play).
		assertEquals("播放", text(detail, R.id.play));
		assertTrue(!detail.player.getMediaPlayer().isPlaying());
		bar.setProgress(12);
		// The listener's onStopTrackingTouch is called by hand, as at the end of a drag, and the
		// player moves to 12 × 1000 = 12000 ms.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		ShadowLooper.idleMainLooper();
		assertEquals(12000, detail.player.getMediaPlayer().getCurrentPosition());

		// A-B repeat: start at 5 s, end at 8 s, then the player loops that part.
		bar.setProgress(5);
		// The first repeat tap takes the bar's 5 s as point A and sets FLAG_ONE; the button then
		// offers the end point (复读终点).
		click(detail, R.id.repeat);
		assertEquals(Const.FLAG_ONE, DictationDetail.STATUS);
		assertEquals("复读终点", text(detail, R.id.repeat));
		bar.setProgress(8);
		// The second tap marks B at 8 s and sets FLAG_TWO.
		click(detail, R.id.repeat);
		assertEquals(Const.FLAG_TWO, DictationDetail.STATUS);
		// Play resumes from 12000 ms, past B, so the very first check below already needs the jump
		// back to A.
		click(detail, R.id.play);
		// Sixteen half-second steps cover 8 s, more than two passes of the 3 s part; the bound
		// 8600 allows up to 600 ms past B before the jump.
		for (int i = 0; i < 16; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			int pos = detail.player.getMediaPlayer().getCurrentPosition();
			assertTrue("at " + pos, pos >= 5000 && pos < 8600);
		}
		// A third tap clears both points and the label returns to 复读起点 (start point).
		click(detail, R.id.repeat);
		assertEquals(Const.FLAG_NONE, DictationDetail.STATUS);
		assertEquals("复读起点", text(detail, R.id.repeat));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// From anywhere in 5000..8600, five more seconds land past 8600, which cannot happen if
		// the loop still holds.
		assertTrue(detail.player.getMediaPlayer().getCurrentPosition() >= 8600);

		MediaPlayer player = detail.player.getMediaPlayer();
		// The lifecycle runs in order; destroy clears the player field and releases the shadow
		// player to END.
		controller.pause().stop().destroy();
		assertNull(detail.player.getMediaPlayer());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void savedAudioPlaysOfflineLater() throws Exception {
		// Saved before the stream is complete: downloaded from AudioUrl.
		final DictationDetail detail = open(6).get();
		// Row 6 is item 401, so the saved file is named 401.mp3.
		click(detail, R.id.save);
		final File saved = new File(Const.APP_ROOT_PATH + "mediaRes/401.mp3");
		waitFor(() -> main.pages[MainActivity.PAGE_DOWN].getCount() == 1);
		// 44 header bytes plus 8000 one-byte samples a second for the 7-second item: 56044.
		assertEquals(44 + 8000 * 7, saved.length());
		assertEquals("下载完毕", ShadowToast.getTextOfLatestToast());

		// Saved once the stream is complete: the buffered copy, then played from the card.
		final DictationDetail streamed = open(2).get();
		// Row 2 is item 201, which is left to stream to the end before saving.
		waitFor(() -> complete(streamed));
		click(streamed, R.id.save);
		// Item 201 runs 8 s: 44 + 64000 = 64044 bytes, checked straight after the click with no
		// wait.
		assertEquals(44 + 8000 * 8, new File(Const.APP_ROOT_PATH + "mediaRes/201.mp3").length());
		waitFor(() -> main.pages[MainActivity.PAGE_DOWN].getCount() == 2);
		// A saved file that cannot be opened leaves no player, and the screen goes on.
		streamed.player.playLocalMedia(new File(Const.APP_ROOT_PATH + "mediaRes"), true);
		// One second of looper time lets the failed open finish before the player is checked.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(streamed.player.getMediaPlayer());

		// Opened again, the saved file plays without the network.
		final DictationDetail offline = open(6).get();
		waitFor(() -> offline.player.getMediaPlayer() != null && offline.player.getMediaPlayer().isPlaying());
		assertEquals(20, ((SeekBar) offline.findViewById(R.id.seek)).getMax());
		// Played from the card, nothing is streamed, so the bar shows no secondary progress.
		assertEquals(0, ((SeekBar) offline.findViewById(R.id.seek)).getSecondaryProgress());
	}

	/**
	 * A bare player on throwaway views; name is what the waits below find as name.dat in the cache
	 * directory.
	 */
	private StreamingMediaPlayer player(String name) {
		StreamingMediaPlayer player = new StreamingMediaPlayer(main, new SeekBar(main), new TextView(main), name);
		player.setActionListener(NO_ACTIONS);
		return player;
	}

	@Test
	public void streamsToTheEndOrBreaksOff() throws Exception {
		final byte[] audio;
		// The 8-second WAV of item 201, fetched once, is the body that every case below serves.
		try (InputStream in = new URL("http://app.example/listen/audio/201.wav").openStream()) {
			audio = in.readAllBytes();
		}
		final File cache = main.getCacheDir();
		// With a length, a pause inside the last KB, or with no length: the whole file is saved.
		for (final String name : new String[] { "paused", "chunked" }) {
			final StreamingMediaPlayer player = player(name);
			player.playStreamMedia(serveOnce(audio, name.equals("paused"), audio.length - 100, null), 8);
			// The wait needs both a player and the .dat file gone, so it covers the whole
			// download.
			waitFor(() -> player.getMediaPlayer() != null && !new File(cache, name + ".dat").exists());
			player.downloadAudio(name + ".mp3");
			// The saved copy must hold every served byte, with the length sent or not.
			assertEquals(name, audio.length, new File(Const.APP_ROOT_PATH + "mediaRes/" + name + ".mp3").length());
		}

		// Reset while streaming: what came is handed to the player once, and the download ends.
		CountDownLatch reset = new CountDownLatch(1);
		final StreamingMediaPlayer broken = player("broken");
		// Cut at 30000 bytes, well short of the 64044 of the whole file.
		broken.playStreamMedia(serveOnce(audio, true, 30000, reset), 8);
		waitFor(() -> broken.getMediaPlayer() != null);
		reset.countDown();
		waitFor(() -> !new File(cache, "broken.dat").exists());
		// A short pause lets any late handover or file write show before the files are counted.
		Thread.sleep(500);
		// Exactly two files starting with "broken" remain in the cache directory, and the wait
		// above proved broken.dat is not one of them.
		assertEquals(2, cache.list((dir, name) -> name.startsWith("broken")).length);
		assertTrue(broken.getMediaPlayer() != null);
	}
}
