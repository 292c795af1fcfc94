/*
 * Fetches a JSON version record, compares it with the installed versionCode and, if it is newer,
 * asks the user in a dialog. On confirmation it downloads the APK on a worker thread and opens the
 * installer only when the file's package name and signatures match the installed app. update and
 * autoUpdate both call getVersionCode, then ifUpdate, which fetches synchronously, then downStart.
 * ifUpdate sets the static des, checkFailed and Const.APKURL, which update and downStart read, so
 * it must run before downStart.
 */
package com.hj.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;

import org.json.JSONObject;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

/**
 * 程序自动更新
 * 
 */
public class UpdateApk {
    private static final String TAG = "UpdateApk";
    // 文件描述
    private static String des = "";
    // 上次检查是否失败（没取到或解析不了版本信息）
    private static boolean checkFailed = false;


    /**
     * 检查更新
     */
    public static void update(Context cx) {
        // getVersionCode returns 0 when the lookup fails, after showing its own toast; a 0 ends
        // the check.
        int version = getVersionCode(cx);
        if (version == 0) {
            return;
        }
        if (ifUpdate(Const.UPGRADEURL, version)) {
            downStart(cx);
        } else if (checkFailed) {
            Utils.showToastShort(cx, "检查更新失败，请稍后再试");
        } else {
            Utils.showToastShort(cx, "您的软件是最新版本，无需更新");
        }
    }

    /**
     * 后台自动检测是否更新
     */
    public static void autoUpdate(Context cx) {
        // Same sequence as update, but silent unless a newer version is found.
        int version = getVersionCode(cx);
        if (version == 0){
            return;
        }
        if (ifUpdate(Const.UPGRADEURL, version)) {
            downStart(cx);
        }
    }

    /**
     * <BR>
     * [功能描述] 获取版本<BR>
     * [功能详细描述]
     * 
     * @param cx
     * @return
     */
    private static int getVersionCode(Context cx) {
        // 0 is the failure value that update and autoUpdate test for.
        int version = 0;
        PackageManager packageManager = cx.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(cx.getPackageName(), 0);
            version = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Utils.showToastShort(cx, "无法获取版本信息");
        }
        return version;
    }

    /**
     * 与服务器上的版本比对，是否需要更新
     * 
     * @param updateUrl 更新的路径
     * @return true 需要更新
     */
    private static boolean ifUpdate(String updateUrl, int version) {
        boolean isUpdate = false;
        // Reset on every call so an earlier failure cannot turn a later successful check into an
        // error toast.
        checkFailed = false;
        String result = HttpUtil.getStringWithoutParams(updateUrl);
        LogUtil.i(TAG, "UpdateApk->获取到的JSON为" + result);
        try {
            // Expects JSON with int "ver", string "url" and string "desc". A parse failure or
            // missing key gives false and sets checkFailed. des and Const.APKURL are set before
            // the comparison, so they change even when no update is needed.
            JSONObject dataJson = new JSONObject(result.toString());
            int ver = dataJson.getInt("ver");
            String apkUrl = dataJson.getString("url");
            des = dataJson.getString("desc");
            Const.APKURL = apkUrl;
            LogUtil.i(TAG, "网络获取的 Ver：" + ver + "  apkUrl：" + apkUrl);
            // Only a strictly higher server version triggers an update; local 12 against server 12
            // gives false.
            if (version < ver) {
                isUpdate = true;
            }
        } catch (Exception e) {
            checkFailed = true;
        }
        return isUpdate;
    }

    /**
     * 启动下载
     */
    private static void downStart(final Context cx) {
        // Looper.prepare throws if this thread already has a Looper, so the caller must be a
        // thread without one. loop() then runs the dialog until it is dismissed.
        Looper.prepare();
        AlertDialog.Builder updateBuilder = new AlertDialog.Builder(cx);
        updateBuilder.setTitle("发现新版本");
        // A blank or empty desc falls back to a fixed prompt.
        if (StringUtil.isBlank(des)) {
            updateBuilder.setMessage("检测到新版本，是否开始更新？");
        } else {
            updateBuilder.setMessage(des);
        }
        // The download runs on a new thread so the click callback returns at once. It reads
        // Const.APKURL as set by the last ifUpdate.
        updateBuilder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Utils.showToastShort(cx, "下载更新中，请稍后");
                new Thread() {
                    @Override
                    public void run() {
                        // Gives the worker thread a Looper so toasts shown from it can work.
                        // quit() before loop() lets the thread end once its messages are handled.
                        Looper.prepare();
                        // 默认放在apk下
                        int isUpdate = HttpUtil.downloadFile(Const.APKURL, "apk", Const.APP_NAME
                                + ".apk");
                        // Rebuilds the path that downloadFile clears before writing.
                        File apkFile = new File(FileUtil.getFilePath(
                                Const.APP_ROOT_PATH, "apk", Const.APP_NAME + ".apk"));
                        // The installer opens only when the download returned 0 and
                        // hasSameSignature accepts the file; anything else shows a failure toast.
                        if (isUpdate == 0 && hasSameSignature(cx, apkFile.getPath())) {
                            // 成功跳转安装
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setDataAndType(
                                    Uri.fromFile(apkFile),
                                    "application/vnd.android.package-archive");
                            cx.startActivity(i);
                        } else {
                            Utils.showToastShort(cx, "下载失败，请稍后再试");
                        }
                        Looper.myLooper().quit();
                        Looper.loop();
                    }
                }.start();
            }
        });
        // Cancel does nothing itself, but closing the dialog still fires onDismiss, which ends the
        // loop.
        updateBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        updateBuilder.show().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // 对话框关闭后结束loop()，让调用线程结束
                Looper.myLooper().quit();
            }
        });
        Looper.loop();
    }

    /**
     * 下载的安装包与当前程序包名一致且签名相同
     */
    private static boolean hasSameSignature(Context cx, String apkPath) {
        try {
            // Returns false in four cases: the archive is unreadable, it has no signatures, it
            // declares another package name, or the installed app reports no signatures. Any
            // exception also gives false. Signatures are compared as sets, so order and repeats
            // are ignored, but every signer must match: installed {A} against archive {A, B} gives
            // false.
            PackageManager pm = cx.getPackageManager();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || archiveInfo.signatures == null
                    || archiveInfo.signatures.length == 0
                    || !cx.getPackageName().equals(archiveInfo.packageName)) {
                return false;
            }
            PackageInfo installedInfo = pm.getPackageInfo(cx.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (installedInfo.signatures == null || installedInfo.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(installedInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
