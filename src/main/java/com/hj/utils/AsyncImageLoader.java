/*
 * Loads images by URL from three tiers in turn: a soft-reference memory map, a PNG copy in the
 * images directory under Const.APP_ROOT_PATH, then the network. loadDrawable answers from memory
 * at once. Otherwise it returns null, and a new thread runs loadImageFromUrl, caches the result
 * and posts it to a Handler so the ImageCallback runs on the calling thread.
 */
package com.hj.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 异步图片加载类
 * 
 */
public class AsyncImageLoader {
	// SoftReference是软引用，是为了更好的为了系统回收变量；下载线程与UI线程同时访问，所以同步
	private Map<String, SoftReference<Drawable>> imageCache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());

	/**
	 * 首先判断要去的图片是否在内存缓存，如果有，则返回Drawable，如果没有，则从磁盘获取，如果磁盘没有，则从网络获取
	 * 
	 * @param imageUrl
	 * @param imageCallback
	 * @return
	 */
	public Drawable loadDrawable(final String imageUrl,
			final ImageCallback imageCallback) {
		// 如果缓存过就从缓存中取出数据
		if (imageCache.containsKey(imageUrl)) {
			// The key may hold a cleared reference, or a null stored after a failed load; both
			// fall through to a fresh load.
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			Drawable drawable = softReference.get();
			if (drawable != null) {
				return drawable;
			}
		}

		// Bound to the caller's thread, which must have a Looper; the callback runs there, not on
		// the download thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				if (imageCallback != null) {
					imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
				}
			}
		};
		// 建立新一个新的线程下载图片
		new Thread() {
			@Override
			public void run() {
				// 下载图片
				Drawable drawable = loadImageFromUrl(imageUrl);
				// 向缓存加入图片
				imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				Message message = handler.obtainMessage(0, drawable);
				// 通知UI线程图片已加载
				handler.sendMessage(message);
			}
		}.start();
		return null;
	}

	/**
	 * 下载图片
	 * 
	 * @param url
	 * @return
	 */
	public static Drawable loadImageFromUrl(String url) {
		// The disk name is the URL's last segment, URL-encoded: '.../img/b c.png' gives 'b+c.png'.
		String fileName = url
				.substring(url.lastIndexOf("/") + 1, url.length());
		String imageName = URLEncoder.encode(fileName);
		String path = FileUtil.getFilePath(Const.APP_ROOT_PATH,
				Const.IMAGES_DIRNAME, imageName);
		File mFile = new File(path);
		// An existing file that fails to decode yields null, with no network attempt.
		if (mFile.exists()) {
			final Drawable mDrawable = BitmapDrawable.createFromPath(path);
			if (mDrawable != null) {
				LogUtil.d("AsyncImageLoader", "返回从SD来的数据");
				return mDrawable;
			}
		} else {
			URL m;
			InputStream i = null;
			try {
				m = new URL(url);
				i = (InputStream) m.getContent();
				// readStream closes i when it succeeds.
				byte[] mByte = FileUtil.readStream(i);
				Bitmap mBitmap = BitmapFactory.decodeByteArray(mByte, 0,
						mByte.length);
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// Writes to the same path checked above, so the next load of this URL comes
					// from disk.
					FileUtil.writeBitmap2SD(imageName, mBitmap);
				}
				Drawable mDrawable = new BitmapDrawable(mBitmap);
				return mDrawable;
			} catch (Exception e) {
				LogUtil.e("There", e.toString());
				try {
					if (i != null)
						i.close();
				} catch (Exception e1) {
				}
			}
		}
		return null;
	}

	/**
	 * 实现网络数据加载和加载后UI更新的分离
	 * 
	 * 
	 */
	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
