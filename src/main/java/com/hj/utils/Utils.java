/*
 * Static helpers for storage, device and network state, toasts and the download-complete
 * broadcast. showToastShort posts through a Handler on the main looper, which lets worker threads
 * such as the download and loader threads call it directly.
 */
package com.hj.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class Utils {

	/**
	 * SD卡是否可用
	 */
	public static boolean isSDCardEnabled() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 手机型号和系统版本
	 */
	public static String getSystemInfo() {
		return Build.MODEL + "," + Build.VERSION.RELEASE;
	}

	public static String getLocalMacAddress(Context ctx) {
		WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		// Returns null instead of throwing when the Wi-Fi service or its connection info is
		// missing.
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		return info == null ? null : info.getMacAddress();
	}

	/**
	 * 当前网络是否为WLAN
	 */
	public static boolean isWLAN(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// With no active network this returns false.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 在主线程弹出toast，任何线程都可调用
	 */
	public static void showToastShort(final Context ctx, final String msg) {
		// The toast appears later on the main thread, not before this method returns.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 发送下载完成的广播
	 * @param result 0成功，-1失败
	 * @param id 听写的id
	 */
	public static void sendDownloadCompleteBroadcast(Context ctx, int result, String id) {
		// MainActivity listens for this action. The extras carry the result code and the item id.
		Intent intent = new Intent(Const.ACTION_DOWNACTION);
		intent.putExtra(Const.ACTION_DOWNLOAD_EXTRA_NAME, result);
		intent.putExtra(Const.ACTION_DOWNLOAD_EXTRA_ID, id);
		ctx.sendBroadcast(intent);
	}
}
