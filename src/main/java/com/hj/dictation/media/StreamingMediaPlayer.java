/*
 * Streams audio from a URL into a cache file on a background thread and starts playback once
 * enough kilobytes have arrived. As more data arrives, it rebuilds the MediaPlayer from a fresh
 * copy of the growing file. It also plays local files, drives a SeekBar and time label every 500
 * ms, keeps playback inside an optional start/end repeat range, and saves a finished download to
 * the media directory. The download thread and Handler runnables share the byte counters,
 * mediaPlayer and destory. stop() sets destory so the loop and queued runnables exit.
 */
package com.hj.dictation.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.hj.dictation.view.DictationDetail;
import com.hj.utils.Const;
import com.hj.utils.FileUtil;
import com.hj.utils.LogUtil;
import com.hj.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;

public class StreamingMediaPlayer {

	public static final String TAG = StreamingMediaPlayer.class.getSimpleName();

	/*缓存多少k开始播放声音*/
	private int INTIAL_KB_BUFFER = 120;
	/**
	 * Static, so every instance shares one repeat range; -1 in either field means no range, and
	 * stop() and clearFlag() reset both.
	 */
	private static int startMillisecond = -1;
	private static int endMillisecond = -1;

	public static String SDPATH = Environment.getExternalStorageDirectory() + File.separator;

	private TextView playTime;
	private SeekBar seekBar;
	private Context context;

	private MediaPlayer mediaPlayer;

	/**
	 * Written by the download thread and read by runnables on the Handler thread; cacheComplete()
	 * compares totalBytesRead with mediaLength.
	 */
	private int mediaLengthInKb = 0, totalKbRead = 0;
	private int totalBytesRead = 0, mediaLength = 0;
	/**
	 * Set only by stop(); the download loop and every posted runnable check it so nothing runs
	 * against a released player.
	 */
	private boolean destory = false;

	private File downloadingMediaFile;
	/**
	 * Suffix for each snapshot copy, so every new player reads its own file instead of the one
	 * still being written.
	 */
	private int counter = 0;
	private ActionListener actionListener;
	
	private File bufferedFile;
	private String fileName;

	public StreamingMediaPlayer(Context _context, SeekBar _seekBar, TextView _playTime, String _fileName) {
		this.context = _context;
		this.playTime = _playTime;
		this.seekBar = _seekBar;
		this.fileName = _fileName;
	}

	public void setActionListener(ActionListener _actionListener) {
		actionListener = _actionListener;
	}

	/**
	 * Runs on the thread from playStreamMedia, reading 16 KB chunks into the cache file, calling
	 * testMediaBuffer() after each write and sleeping 100 ms per chunk. The loop ends on
	 * completion, destory, a short read or a socket error.
	 */
	private void downloadAudioIncrement(String mediaUrl) throws IOException {
		URL url = new URL(mediaUrl);
		HttpURLConnection httpURLCn = (HttpURLConnection) url.openConnection();
		httpURLCn.setRequestProperty("referer","www.media-host.example");
		httpURLCn.setConnectTimeout(10000);
		httpURLCn.setReadTimeout(10000);
		// The length in KB is for progress. An unknown length of -1 gives 0 KB, and the download
		// then completes when the stream ends.
		mediaLength = httpURLCn.getContentLength();
		mediaLengthInKb = mediaLength / 1024;
		// A response under 120 KB lowers this player's threshold to 10 KB.
		INTIAL_KB_BUFFER = mediaLengthInKb < INTIAL_KB_BUFFER ? 10 : INTIAL_KB_BUFFER;
		InputStream stream = httpURLCn.getInputStream();
		if (stream != null) {

			downloadingMediaFile = new File(context.getCacheDir(), fileName + ".dat");

			if (downloadingMediaFile.exists()) {
				downloadingMediaFile.delete();
			}

			FileOutputStream out = new FileOutputStream(downloadingMediaFile);
			byte buf[] = new byte[16384];

			totalBytesRead = 0;
			// The secondary progress updater is started only while nothing has been read yet; it
			// then reschedules itself every 500 ms.
			if (totalKbRead == 0) {
				updateDownloadSecondaryProgress();
			}

			do {
				try {
					if (destory){
						break;
					}
					int numRead = stream.read(buf);
					// 长度未知时（如分块传输），读到结尾就是下载完成
					if (numRead == -1 && mediaLength == -1) {
						mediaLength = totalBytesRead;
						mediaLengthInKb = totalKbRead;
						break;
					}
					
					// The loop breaks when a read returns nothing while bytes are still short.
					// Otherwise it ends through cacheComplete().
					if (numRead <= 0 && totalBytesRead != mediaLength) {
						loge("Break!!"+"numRead="+numRead+",totalBytesRead="+totalBytesRead+",totalKbRead="+totalKbRead);
						break;
					} else {
						out.write(buf, 0, numRead);
						totalBytesRead += numRead;
						totalKbRead = totalBytesRead / 1024;
					}

					testMediaBuffer();
					Thread.sleep(100);
				} catch (SocketException e) {
					//当网络断的时候，把已下载的音频交给播放器，停止下载
					fireDataFullyLoaded();
					loge("断网了！连接中断！");
					break;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			} while (!cacheComplete());
			stream.close();
			out.close();

			// Breaking on destory or a short read leaves the counts unequal, so no final transfer
			// is posted; the socket-error path already posted one.
			if (cacheComplete()) {
				fireDataFullyLoaded();
			}

		} else {
			Log.e(getClass().getName(), "Unable to create InputStream for mediaUrl:" + mediaUrl);
		}
	}

	/**
	 * Pauses any existing player while this download is below the threshold, then posts a check to
	 * the Handler thread. That check creates the first player once the threshold is reached. After
	 * that, it rebuilds the player from the larger file when playback is within 1000 ms of the end
	 * of the current copy.
	 */
	private void testMediaBuffer() {
		if (mediaPlayer != null && totalKbRead < INTIAL_KB_BUFFER) {
			pause();
		}
		Runnable updater = new Runnable() {
			public void run() {
				if(destory == true) return;
				if (mediaPlayer == null) {
					// Only create the MediaPlayer once we have the minimum
					// buffered data
					if (totalKbRead >= INTIAL_KB_BUFFER) {
						try {
							logi("testMediaBuffer()->可以播放，调用startMediaPlayer()");
							startMediaPlayer();
						} catch (Exception e) {
							Log.e(getClass().getName(), "Error copying buffered conent.", e);
						}
					}

				} else if (mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition() <= 1000) {
					// NOTE: The media player has stopped at the end so transfer
					transferBufferToMediaPlayer();
				}
			}
		};
		handler.post(updater);
	}
	
	/**
	 * When reloading, it keeps the old player's position and playing state, releases that player
	 * and builds a new one. It plays if the old one was playing or if this is a first load. If the
	 * file is missing or creation fails, Const.isLoading stays true.
	 */
	public void playLocalMedia(File mediaFile, boolean isReload) {
		Const.isLoading = true;
		if(mediaFile == null || !mediaFile.exists()){
			LogUtil.e(TAG, "文件null或不存在");
			return;
		}
		int currMillisecond = 0;
		boolean wasPlaying = false;
		try {
			if (isReload && mediaPlayer != null) {
				wasPlaying = getMediaPlayer().isPlaying();
				currMillisecond = getMediaPlayer().getCurrentPosition();
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			mediaPlayer = createMediaPlayer(mediaFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(mediaPlayer != null){
			// The seek bar works in whole seconds: a 185400 ms file gives a max of 185.
			seekBar.setMax(mediaPlayer.getDuration()/1000);
			logd("本地MP3设置seekBar的Max值为："+seekBar.getMax()+",mediaPlayer.getDuration()="+mediaPlayer.getDuration());
			mediaPlayer.seekTo(currMillisecond);
			if(wasPlaying || !isReload){
				play();
			}
			if(currMillisecond != 0){
				mediaPlayer.seekTo(currMillisecond);
			}
			startPlayProgressUpdater();
			Const.isLoading = false;
		}
	}

	/**
	 * 启动流媒体。新建一个线程从URL下载流媒体(mp3url)
	 * @param mediaLengthInSeconds 流媒体的时间长度
	 */
	public void playStreamMedia(String mediaUrl, int mediaLengthInSeconds) throws IOException {
		Const.isLoading = true;
		seekBar.setMax(mediaLengthInSeconds);
		Runnable r = new Runnable() {
			public void run() {
				try {
					if(destory == true) return;
					downloadAudioIncrement(mediaUrl);
				} catch (IOException e) {
					Log.e(getClass().getName(), "Unable to initialize the MediaPlayer for fileUrl=" + mediaUrl, e);
					return;
				}
			}
		};

		new Thread(r).start();
	}

	/**
	 * 将缓冲区的媒体数据转换到媒体播放器。
	 * Transfers buffered data and seeks to current player position (best to do
	 * when player is not playing).
	 */
	private void transferBufferToMediaPlayer() {
		try {
			logd("transferBufferToMediaPlayer()");
			// First determine if we need to restart the player after
			// transferring data...e.g. perhaps the user pressed pause
			boolean wasPlaying = mediaPlayer.isPlaying();
			int curPosition = mediaPlayer.getCurrentPosition();
			bufferedFile = new File(context.getCacheDir(), fileName + (counter++) + ".dat");
			bufferedFile.deleteOnExit();
			moveFile(downloadingMediaFile, bufferedFile);
			mediaPlayer.pause();
			MediaPlayer oldPlayer = mediaPlayer;
			mediaPlayer = createMediaPlayer(bufferedFile);
			oldPlayer.release();
			mediaPlayer.seekTo(curPosition);
			// If the new copy brought no more than 1 s past the position, play() is still called
			// so playback does not stay stalled at the old end.
			boolean atEndOfFile = mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition() <= 1000;
			if (wasPlaying || atEndOfFile) {
				play();
			}

		} catch (Exception e) {
			Log.e(getClass().getName(), "Error updating to newly loaded content."+e.toString(), e);
		}
	}

	/**
	 * 更新SecondaryProgress
	 */
	private void updateDownloadSecondaryProgress() {
		Runnable updater = new Runnable() {
			public void run() {
				if(destory == true) return;
				
				if (mediaLengthInKb != 0) {
					float loadProgress = (float) totalKbRead / mediaLengthInKb;
					seekBar.setSecondaryProgress((int) (seekBar.getMax() * loadProgress));
					logi("updateDownloadSecondaryProgress，totalKbRead="+totalKbRead+",mediaLengthInKb="+mediaLengthInKb);
				}
				if (!cacheComplete()) {
					updateDownloadSecondaryProgress();
				}
			}
		};
		handler.postDelayed(updater, 500);
	}

	/**
	 * 数据下载完成后，把下载的文件转换到媒体播放器并删除下载中的文件
	 */
	private void fireDataFullyLoaded() {
		Runnable updater = new Runnable() {
			public void run() {
				if(destory == true) return;
				transferBufferToMediaPlayer();
				downloadingMediaFile.delete();
			}
		};
		handler.post(updater);
	}

	/**
	 * Created with the constructing thread's Looper; all player and view work posted here runs on
	 * that thread.
	 */
	private final Handler handler = new Handler();

	/**
	 * Prepares synchronously from a file descriptor, which Android lets the caller close once
	 * setDataSource returns. Its error listener resets the player and returns false so the
	 * completion listener also fires.
	 */
	private MediaPlayer createMediaPlayer(File mediaFile) throws IOException {
		MediaPlayer mPlayer = new MediaPlayer();

		mPlayer.reset();

		mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.e(getClass().getName(), "Error in MediaPlayer: (" + what + ") with extra (" + extra + ")");
				// 返回false，因此“完成”监听器被调用。
				if (mp != null)
					mp.reset();
				return false;
			}
		});

		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				pause();
				// Uses the current player, which can differ from mp after a transfer swapped
				// players.
				getMediaPlayer().seekTo(0);
				seekBar.setProgress(0);
			}
		});

		FileInputStream fis = new FileInputStream(mediaFile);

		mPlayer.setDataSource(fis.getFD());
		fis.close();
		mPlayer.prepare();

		return mPlayer;

	}

	/**
	 * 更新快进的位置
	 */
	private void startPlayProgressUpdater() {
		float progress = mediaPlayer.getCurrentPosition() / 1000.0F;
		if (mediaPlayer.isPlaying() && !seekBar.isPressed()) {
			seekBar.setProgress((int) progress);
		}
		updateTime();
		checkRepeater();
		updateSeekBar();
	}
	//改变播放时间
	private void updateTime() {
		// Formats as m:ss: 75300 ms gives 1:15, 65000 ms gives 1:05.
		int playTimeInt = mediaPlayer.getCurrentPosition();
		int playMinute = playTimeInt / 1000 / 60;
		int playSecond = playTimeInt / 1000 % 60;
		if (playSecond < 10) {
			playTime.setText(playMinute + ":0" + playSecond);
		} else {
			playTime.setText(playMinute + ":" + playSecond);
		}
	}
	//使用handle更新
	private void updateSeekBar() {
		Runnable notification = new Runnable() {
			public void run() {
				if(destory == true || mediaPlayer == null) return;
				startPlayProgressUpdater();
			}
		};
		// This runs every 500 ms until destory is set or a failed reload leaves no player.
		handler.postDelayed(notification, 500);
	}

	/**
	 * Builds the first streaming player from a snapshot copy rather than the file still being
	 * written, then starts playback and the progress loop.
	 */
	private void startMediaPlayer() {
		try {
			final File bufferedFile = new File(context.getCacheDir(), fileName + (counter++) + ".dat");
			moveFile(downloadingMediaFile, bufferedFile);
			Log.e(getClass().getName(), "Buffered File path: " + bufferedFile.getAbsolutePath());
			Log.e(getClass().getName(), "Buffered File length: " + bufferedFile.length() + "");
			mediaPlayer = createMediaPlayer(bufferedFile);

			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			play();
			startPlayProgressUpdater();

		} catch (IOException e) {
			Log.e(getClass().getName(), "Error initializing the MediaPlayer.", e);
			return;
		}
	}

	/**
	 * 复制本地文件
	 */
	private void moveFile(File oldLocation, File newLocation) throws IOException {

		if (oldLocation.exists()) {
			BufferedInputStream reader = new BufferedInputStream(new FileInputStream(oldLocation));
			BufferedOutputStream writer = new BufferedOutputStream(new FileOutputStream(newLocation, false));
			try {
				byte[] buff = new byte[8192];
				int numChars;
				while ((numChars = reader.read(buff, 0, buff.length)) != -1) {
					writer.write(buff, 0, numChars);
				}
			} catch (IOException ex) {
				throw new IOException("IOException when transferring " + oldLocation.getPath() + " to " + newLocation.getPath());
			} finally {
				if (reader != null) {
					try {
						writer.close();
						reader.close();
					} catch (IOException ex) {
						Log.e(getClass().getName(), "Error closing files when transferring " + oldLocation.getPath() + " to " + newLocation.getPath());
					}
				}
			}
		} else {
			throw new IOException("Old location does not exist when transferring " + oldLocation.getPath() + " to " + newLocation.getPath());
		}
	}

	/**
	 * 检查限制，判断播放器是否到达了结束位置
	 */
	private void checkRepeater() {
		if (startMillisecond != -1 && endMillisecond != -1) {
			if(mediaPlayer.getCurrentPosition() >= endMillisecond){
				logi("需要复读");
				if(!mediaPlayer.isPlaying()){
					// 暂停时回到起点，再次播放时从起点开始
					mediaPlayer.seekTo(startMillisecond);
				}else{
					mediaPlayer.seekTo(startMillisecond);
					mediaPlayer.start();
				}
			}
		}
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	public void pause() {
		if (getMediaPlayer() != null) {
			getMediaPlayer().pause();
			// actionListener must be set before pause() or play() run with a player, as neither
			// checks it.
			actionListener.mediaPause();
		}
	}

	public void play() {
		if (getMediaPlayer() != null) {
			getMediaPlayer().start();
			actionListener.mediaStart();
			if(DictationDetail.STATUS.equals(Const.FLAG_DISENABLED)){
				DictationDetail.STATUS = Const.FLAG_NONE;
			}
		}
		// Cleared even when no player exists.
		Const.isLoading = false;
	}

	public void stop() {
		// Set first so the download loop and queued runnables stop before the player is released.
		destory = true;
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
		}
		mediaPlayer = null;
		startMillisecond = -1;
		endMillisecond = -1;
	}

	public void setStartMillisecond(float percent) {
		// Percent of the seek bar's seconds, in ms: a max of 200 with 0.25 gives 50000.
		startMillisecond = (int) (seekBar.getMax() * percent * 1000);
		logd("开始时间" + startMillisecond);
	}

	public void setEndMillisecond(float percent) {
		endMillisecond = (int) (seekBar.getMax() * percent * 1000);
		logd("结束时间" + endMillisecond);
	}

	public void setCurrentPos(int progress) {
		//如果输入的数值在播放界限内或者没有设置复读，才可设置播放时间
		int setCurrentMillisecond = progress* 1000;
		if (mediaPlayer != null) {
			if (startMillisecond == -1 || endMillisecond == -1 || (setCurrentMillisecond > startMillisecond && setCurrentMillisecond < endMillisecond))
				mediaPlayer.seekTo(progress* 1000);
		}
	}

	public void clearFlag() {
		startMillisecond = -1;
		endMillisecond = -1;
	}

	/**
	 * Once streaming is complete, copies the newest snapshot into the app media directory and
	 * broadcasts the name without ".mp3". It then reloads from the saved file, keeping the
	 * position. Otherwise it hands the request to the listener.
	 */
	public void downloadAudio(String fileName) {
		if(this.cacheComplete()){
			try {
				InputStream is = new FileInputStream(bufferedFile);
				File mediaFile = FileUtil.write2SDFromInput(Const.APP_MEDIA_DIRNAME, fileName, is);
				is.close();
				if (mediaFile == null) {
					Toast.makeText(context, "下载失败", Toast.LENGTH_LONG).show();
					return;
				}
				Toast.makeText(context, "下载完毕", Toast.LENGTH_LONG).show();
				//发送下载完成消息
				Utils.sendDownloadCompleteBroadcast(context, 0, fileName.replace(".mp3", ""));
				playLocalMedia(mediaFile, true);
			} catch (FileNotFoundException e) {
				loge(e.toString());
				e.printStackTrace();
			} catch (IOException e) {
				loge(e.toString());
			}
		}else{
			actionListener.downloadMedia();
		}
	}
	
	private boolean cacheComplete() {
		boolean cacheComplete = false;
		// Complete once every byte of the length has been read.
		if(totalBytesRead == mediaLength && totalBytesRead > 0){
			cacheComplete = true;
		}
		return cacheComplete;
	}
	
	private void logi(String content){
		LogUtil.i(TAG, content);
	}
	
	private void logd(String content){
		LogUtil.d(TAG, content);
	}
	
	private void loge(String content){
		LogUtil.e(TAG, content);
	}
	
	/**
	 * Callbacks for pause, start and a download request that streaming cannot yet satisfy.
	 */
	public interface ActionListener{
		public void mediaPause();
		public void mediaStart();
		public void downloadMedia();
	}
}
