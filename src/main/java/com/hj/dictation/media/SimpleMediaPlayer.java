/*
 * Wraps an Android MediaPlayer for dictation audio, keeping a SeekBar measured in seconds and a
 * time TextView in step with playback, and looping a chosen range. A Timer fires every 500 ms on
 * its own thread: it applies the loop check and, while playing and the bar is not being dragged,
 * posts to a Handler that updates the bar and the time text on the Handler's thread. The loop
 * range lives in static millisecond fields that setStartMillisecond and setEndMillisecond fill
 * from fractions of the bar maximum and clearFlag resets to -1. setActionListener must be called
 * before anything reaches play or pause, and stop ends the instance.
 */
package com.hj.dictation.media;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hj.utils.Const;
import com.hj.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class SimpleMediaPlayer implements OnBufferingUpdateListener,
		OnCompletionListener, OnPreparedListener {

	private MediaPlayer mediaPlayer;
	private SeekBar seekBar;
	private Timer mTimer = new Timer();
	/**
	 * Set once a source has been prepared without an exception; nothing here sets it back to
	 * false.
	 */
	public boolean wasSetSource = false;
	private static final String TAG = SimpleMediaPlayer.class.getSimpleName();
	private TextView tv_currTime;
	/**
	 * Static, so a loop range set through one instance applies to every instance; -1 in either
	 * field means no loop.
	 */
	private static int startMillisecond = -1;
	private static int endMillisecond = -1;
	/**
	 * 刷新进度
	 */
	TimerTask mTimerTask = new TimerTask() {
		@Override
		public void run() {
			if (mediaPlayer == null) {
				return;
			}
			checkRepeater();
			// Progress updates are skipped while the user holds the bar, so a drag is not
			// overwritten by the playing position.
			if (mediaPlayer.isPlaying() && seekBar.isPressed() == false) {
				handleProgress.sendEmptyMessage(0);
			}
		}
	};

	/**
	 * Created without a looper argument, so it runs on the looper of the thread that builds this
	 * player, which is where the SeekBar and TextView are touched.
	 */
	Handler handleProgress = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// stop() may have run after the timer queued this message.
			if (mediaPlayer == null) {
				return;
			}
			int position = mediaPlayer.getCurrentPosition();
			// The bar counts whole seconds, so 45300 ms becomes progress 45.
			position = position / 1000;
			int duration = mediaPlayer.getDuration();
			if (duration > 0) {
				seekBar.setProgress(position);
			}
			updateTime();
		};
	};

	public SimpleMediaPlayer(SeekBar skbProgress, TextView tv_currTime) {
		this.seekBar = skbProgress;
		this.tv_currTime = tv_currTime;
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnPreparedListener(this);
		} catch (Exception e) {
			LogUtil.e(TAG, e.toString());
		}
		// Starts at once with a 500 ms period, before any source is set, and keeps running until
		// stop cancels it.
		mTimer.schedule(mTimerTask, 0, 500);
	}

	/**
	 * 检查mediaPlayer是否需要复读
	 */
	private void checkRepeater() {

		// 说明开始或结束的时间未设置
		if (startMillisecond == -1 || endMillisecond == -1) {
			return;
		}

		// Runs on the timer thread every 500 ms, so playback can pass the end point by up to about
		// that much before being sent back.
		int currentPosition = mediaPlayer.getCurrentPosition();
		// 未到达结束时间
		if (currentPosition < endMillisecond) {
			return;
		}
		LogUtil.i(TAG, "需要复读");
		// 到达结束时间，如果暂停，回到起点，再次播放时从起点开始
		if (!mediaPlayer.isPlaying()) {
			// Paused at or past the end: only rewind, so the next play starts from the loop start.
			mediaPlayer.seekTo(startMillisecond);
		} else { // 如果不暂停
			mediaPlayer.seekTo(startMillisecond);
			mediaPlayer.start();
		}
	}

	/**
	 * 更新时间
	 */
	private void updateTime() {
		int pos = mediaPlayer.getCurrentPosition();
		int minutes = pos / 1000 / 60;
		int seconds = (pos / 1000) % 60;
		// Pads seconds to two digits: 65000 ms gives 1:05, 75400 ms gives 1:15.
		if (seconds < 10) {
			tv_currTime.setText(+minutes + ":0" + seconds);
		} else {
			tv_currTime.setText(+minutes + ":" + seconds);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		Log.e("mediaPlayer", "onPrepared");
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.e("mediaPlayer", "onCompletion");
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int bufferingProgress) {
		// Buffer percent is scaled to the bar maximum: 40% of a 200-second bar gives 80.
		seekBar.setSecondaryProgress((int) (((float) bufferingProgress / 100) * seekBar.getMax()));
		int currentProgress = mediaPlayer.getCurrentPosition() / 1000;
		Log.w(currentProgress + "s play", bufferingProgress + "% buffer");
	}

	/**
	 * The length must come from the caller because the bar maximum is set before preparing, and
	 * prepare blocks until the stream is ready. play is what clears Const.isLoading, so a caught
	 * exception leaves it true.
	 */
	public void playStreamMedia(String mediaUrl, int mediaLengthInSeconds) {
		Const.isLoading = true;
		seekBar.setMax(mediaLengthInSeconds);
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(mediaUrl);
			mediaPlayer.prepare();
			wasSetSource = true;
			this.play();

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void playLocalMedia(File mediaFile) {
		Const.isLoading = true;
		if (mediaFile == null || !mediaFile.exists()) {
			LogUtil.e(TAG, "文件null或不存在");
			return;
		}
		FileInputStream fis;
		try {
			fis = new FileInputStream(mediaFile);
			mediaPlayer.reset();
			// Once setDataSource returns, the player holds its own reference to the descriptor,
			// which is why the stream can be closed before prepare.
			mediaPlayer.setDataSource(fis.getFD());
			fis.close();
			mediaPlayer.prepare();
			// Here the bar maximum comes from the file itself: a 95300 ms file gives 95.
			int mediaLengthInSeconds = mediaPlayer.getDuration() / 1000;
			seekBar.setMax(mediaLengthInSeconds);
			wasSetSource = true;
			this.play();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private StreamingMediaPlayer.ActionListener actionListener;

	/**
	 * Needs setActionListener first, since the listener is called without a null check; pause has
	 * the same need.
	 */
	public void play() {
		mediaPlayer.start();
		actionListener.mediaStart();
		Const.isLoading = false;
	}

	public void pause() {
		mediaPlayer.pause();
		actionListener.mediaPause();
	}

	/**
	 * After this, the instance cannot play again. Only setCurrentPos, the timer task and the
	 * progress handler check for null.
	 */
	public void stop() {
		mTimer.cancel();
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * 由进度（百分比）获取要复读的開始时间(millisecond为单位)
	 * 
	 * @param: percent 开始时候占的百分比
	 */
	public void setStartMillisecond(float percent) {
		// percent is a fraction of the bar: a 120-second bar and 0.25 give 30000 ms. The end value
		// is derived the same way.
		startMillisecond = (int) (seekBar.getMax() * percent * 1000);
		LogUtil.d(TAG, "开始时间" + startMillisecond);
	}

	/**
	 * 由进度（百分比）获取要复读的結束时间(millisecond为单位)
	 * 
	 * @param: percent 结束时候占的百分比
	 */
	public void setEndMillisecond(float percent) {
		endMillisecond = (int) (seekBar.getMax() * percent * 1000);
		LogUtil.d(TAG, "结束时间" + endMillisecond);
	}

	/**
	 * 使播放进度定位到指定播放位置
	 * 
	 * @param progress
	 *            播放的时间，以秒为单位
	 */
	public void setCurrentPos(int progress) {
		// With no loop range any position is accepted; with one, only positions strictly inside it
		// move the player, so a 30000 to 60000 ms range accepts 45 s but ignores 30 s and 60 s.
		int setCurrentMillisecond = progress * 1000;
		if (this.mediaPlayer != null) {
			// 如果设置的开始或结束时间为默认值
			if (startMillisecond == -1 || endMillisecond == -1) {
				this.mediaPlayer.seekTo(progress * 1000);
			} else if (setCurrentMillisecond > startMillisecond
					&& setCurrentMillisecond < endMillisecond) {
				// 在允许的范围内
				this.mediaPlayer.seekTo(progress * 1000);
			}
		}
	}

	/**
	 * 清除复读的开始和结束时间
	 */
	public void clearFlag() {
		startMillisecond = -1;
		endMillisecond = -1;
	}

	/**
	 * Returns null after stop.
	 */
	public MediaPlayer getMediaPlayer() {
		return this.mediaPlayer;
	}

	public void downloadAudio(String directory, String fileName) {
	}

	public void setActionListener(StreamingMediaPlayer.ActionListener _actionListener) {
		this.actionListener = _actionListener;
	}

}
