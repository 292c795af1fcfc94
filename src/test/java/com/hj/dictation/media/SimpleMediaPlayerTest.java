/*
 * Tests SimpleMediaPlayer on a 20-second shadow media file. The seek bar's max equals the duration
 * in seconds, and an A-B section sends a paused position past B back to A. Stopping while a
 * progress message is queued on the main looper must not fail.
 */
package com.hj.dictation.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hj.dictation.view.AppCase;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class SimpleMediaPlayerTest extends AppCase {

	@Test
	public void repeatsFromTheStartAndStopsCleanly() throws Exception {
		// Every data source reports 20000 ms of audio with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(20000, 0));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SeekBar bar = new SeekBar(activity);
		final SimpleMediaPlayer player = new SimpleMediaPlayer(bar, new TextView(activity));
		player.setActionListener(NO_ACTIONS);
		File file = new File(activity.getCacheDir(), "a.mp3");
		// An empty file is enough because the shadow player supplies the media info.
		new FileOutputStream(file).close();
		player.playLocalMedia(file);
		assertEquals(20, bar.getMax());

		// Paused at 12 s past an A-B section of 5-8 s: the next tick goes back to 5 s.
		player.setCurrentPos(12);
		player.pause();
		player.setStartMillisecond(0.25f);
		player.setEndMillisecond(0.4f);
		// 0.25 of 20000 ms is 5000 and 0.4 is 8000. Position 12000 is past B, so the timer moves
		// it back to 5000.
		waitFor(() -> player.getMediaPlayer().getCurrentPosition() == 5000);
		player.clearFlag();

		// Stopped while the timer's progress message waits on the main looper.
		player.play();
		// Waits past one second so the player's timer has queued a progress message before stop().
		Thread.sleep(1100);
		player.stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
