/*
 * Shows one dictation item and plays its audio through a StreamingMediaPlayer. onCreate wires the
 * play, repeat and save buttons and the seek bar, and shows the item passed in the intent. A
 * worker thread then fetches fuller detail by id; back on the UI thread it may replace the item,
 * and then it starts playback. Playback uses the downloaded mp3 when one exists and streams the
 * audio URL otherwise. The static STATUS field is shared with the player and steps through the A-B
 * repeat states. The player's mediaStart, mediaPause and downloadMedia callbacks post their
 * changes to the UI thread or a new thread.
 */
package com.hj.dictation.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hj.dictation.bean.ItemDetail;
import com.hj.dictation.media.StreamingMediaPlayer;
import com.hj.dictation.xml.XMLParser;
import com.hj.dictation_toefl.R;
import com.hj.utils.Const;
import com.hj.utils.FileUtil;
import com.hj.utils.HttpUtil;
import com.hj.utils.LogUtil;
import com.hj.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * 听写详情：播放、复读、下载一条听写的音频
 */
public class DictationDetail extends Activity implements StreamingMediaPlayer.ActionListener {

	private static final String TAG = "DictationDetail";
	/**
	 * 复读状态，取Const.FLAG_*的值；StreamingMediaPlayer.play()把FLAG_DISENABLED改为FLAG_NONE
	 */
	public static String STATUS = Const.FLAG_DISENABLED;

	ItemDetail item;
	StreamingMediaPlayer player;
	private SeekBar seekBar;
	private Button play;
	private Button repeat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail);
		// The static value survives from an earlier screen, so it is reset here. repeat() ignores
		// presses until play() moves it to FLAG_NONE.
		STATUS = Const.FLAG_DISENABLED;
		item = (ItemDetail) getIntent().getSerializableExtra(Const.BUNDLE_ITEM_DETAIL);
		seekBar = (SeekBar) findViewById(R.id.seek);
		play = (Button) findViewById(R.id.play);
		repeat = (Button) findViewById(R.id.repeat);
		// The player gets the seek bar and time label to update itself. It also gets the item id.
		player = new StreamingMediaPlayer(this, seekBar, (TextView) findViewById(R.id.time), item.getId());
		player.setActionListener(this);
		play.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Before playback is set up there is no MediaPlayer, so a tap does nothing.
				if (player.getMediaPlayer() == null)
					return;
				if (player.getMediaPlayer().isPlaying())
					player.pause();
				else
					player.play();
			}
		});
		repeat.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				repeat();
			}
		});
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Saves under "<id>.mp3", the same name startPlay looks for. A later visit then
				// plays the local file.
				player.downloadAudio(item.getId() + ".mp3");
			}
		});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar bar) {
				// Seeks only when the finger lifts, not on every progress change during a drag.
				player.setCurrentPos(bar.getProgress());
			}

			public void onStartTrackingTouch(SeekBar bar) {
			}

			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
			}
		});
		// Shows the intent's item at once; an item opened from history may carry only an id and a
		// title.
		show();
		new Thread() {
			@Override
			public void run() {
				// Runs off the UI thread because the parser fetches over the network.
				final List<ItemDetail> data = new XMLParser().getListenItemData(Const.GET_LISTEN_DETAIL,
						Collections.singletonMap("id", item.getId()));
				runOnUiThread(new Runnable() {
					public void run() {
						// If the fetch fails or returns nothing, the intent's item stays, but
						// playback still starts.
						if (data != null && data.size() > 0) {
							item = data.get(0);
							show();
						}
						startPlay();
					}
				});
			}
		}.start();
	}

	private void show() {
		((TextView) findViewById(R.id.title)).setText(item.getcTitle());
		((TextView) findViewById(R.id.summary)).setText(item.getSummary());
	}

	/**
	 * 已下载的播放本地文件，否则播放网络流
	 */
	private void startPlay() {
		try {
			String fileName = item.getId() + ".mp3";
			// The existence check and the path both use the "<id>.mp3" name under the media
			// folder.
			if (FileUtil.isFileExist(Const.APP_MEDIA_DIRNAME, fileName)) {
				player.playLocalMedia(new File(FileUtil.getFilePath(Const.APP_ROOT_PATH,
						Const.APP_MEDIA_DIRNAME, fileName)), false);
			} else {
				player.playStreamMedia(item.getAudioUrl(), Integer.parseInt(item.getDuration()));
			}
		} catch (IOException e) {
			LogUtil.e(TAG, e.toString());
		}
	}

	/**
	 * 复读：依次设置起点、终点、取消
	 */
	private void repeat() {
		// The bar position as a fraction of its length: progress 30 of max 120 gives 0.25.
		float percent = (float) seekBar.getProgress() / seekBar.getMax();
		// Each press moves one step: NONE sets point A and goes to ONE, ONE sets point B and goes
		// to TWO, and TWO clears both and returns to NONE.
		if (Const.FLAG_NONE.equals(STATUS)) {
			player.setStartMillisecond(percent);
			STATUS = Const.FLAG_ONE;
			repeat.setText(R.string.repeat_b);
		} else if (Const.FLAG_ONE.equals(STATUS)) {
			player.setEndMillisecond(percent);
			STATUS = Const.FLAG_TWO;
			repeat.setText(R.string.repeat_clear);
		} else if (Const.FLAG_TWO.equals(STATUS)) {
			player.clearFlag();
			STATUS = Const.FLAG_NONE;
			repeat.setText(R.string.repeat_a);
		}
	}

	public void mediaStart() {
		runOnUiThread(new Runnable() {
			public void run() {
				play.setText(R.string.pause);
			}
		});
	}

	public void mediaPause() {
		runOnUiThread(new Runnable() {
			public void run() {
				play.setText(R.string.play);
			}
		});
	}

	/**
	 * 音频还没缓冲完时，直接从网络下载到SD卡
	 */
	public void downloadMedia() {
		// Captures the item now, so a later swap by the detail fetch cannot change which audio is
		// saved.
		final ItemDetail target = item;
		new Thread() {
			@Override
			public void run() {
				int result = HttpUtil.downloadFile(target.getAudioUrl(), Const.APP_MEDIA_DIRNAME,
						target.getId() + ".mp3");
				Utils.sendDownloadCompleteBroadcast(DictationDetail.this, result, target.getId());
				// A result of 0 means success. The broadcast makes MainActivity rescan its
				// downloads page.
				Utils.showToastShort(DictationDetail.this, result == 0 ? "下载完毕" : "下载失败");
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		// Stops the player before the activity goes away, so audio and its updates do not outlive
		// the screen.
		player.stop();
		super.onDestroy();
	}
}
