/*
 * Builds paths under Const.APP_ROOT_PATH and reads, writes and deletes files there. getFilePath
 * and getDirPath join segments, and createSDDir and createSDFile use them to prepare a target
 * before write2SDFromInput or writeBitmap2SD open an output stream, so the directory is made
 * before the file. The delete methods recurse through directories, and readStream and
 * readInputStreamToString drain a stream into bytes or text.
 */
package com.hj.utils;

import android.graphics.Bitmap;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class FileUtil {
	private static final String TAG = "FileUtil";

	// 拼接各段路径得到文件路径
	public static String getFilePath(String... paths) {
		// Every segment but the last gains a separator unless it already ends with one:
		// ('/sd/app/', 'images', 'a.png') gives '/sd/app/images/a.png', and no segments give an
		// empty string.
		String fullPath = "";
		for (int i = 0; i < paths.length; i++) {
			if (i == paths.length - 1) { // 最后一个，不必加File.separator
				fullPath += paths[paths.length - 1];
			} else {
				fullPath += (paths[i].endsWith(File.separator) ? paths[i]
						: paths[i] + File.separator);
			}
		}
		LogUtil.d(TAG, "getFilePath()得到的文件路径是" + fullPath);
		return fullPath;
	}

	public static String getDirPath(String... paths) {
		// Unlike getFilePath, the last segment also gets a trailing separator: ('/sd/app/',
		// 'images') gives '/sd/app/images/'.
		String fullPath = "";
		for (int i = 0; i < paths.length; i++) {
			fullPath += (paths[i].endsWith(File.separator) ? paths[i]
					: paths[i] + File.separator);
		}

		LogUtil.d(TAG, "getDir()得到的目录路径是" + fullPath);
		return fullPath;
	}

	/**
	 * 将InputStream写入SDcard
	 * @param sdRoot 文件存放目录
	 * @param fileName 文件名
	 * @param inputStream 读取流
	 * @return 生成的文件；SD卡不可用或写入失败时为null
	 */
	public static File write2SDFromInput(String sdRoot, String fileName, InputStream inputStream) {
		File file = null;
		OutputStream output = null;
		// Returns null when the card is unavailable; the caller keeps ownership of inputStream,
		// which is never closed here.
		if (!Utils.isSDCardEnabled()) {
			LogUtil.e(TAG, "write2SDFromInput，SD卡不可用");
			return file;
		}
		try {
			LogUtil.i(TAG, "Wrete2SD获得的参数:dir->" + sdRoot + ",fileName->"
					+ fileName + ",inputStream" + inputStream.toString());
			createSDDir(sdRoot);
			file = createSDFile(sdRoot, fileName);
			output = new FileOutputStream(file);
			byte buffer[] = new byte[1024 * 8];
			int temp;
			while ((temp = inputStream.read(buffer)) != -1) {
				output.write(buffer, 0, temp);
			}
			output.flush();
			LogUtil.d(TAG, "FileUtil->write2SD->写入SD卡完成");

		} catch (Exception e) {
			// On any failure the partly written file is deleted, and null is returned instead of
			// it.
			e.printStackTrace();
			// 写入失败：删除不完整的文件，返回null
			if (file != null) {
				file.delete();
				file = null;
			}
		} finally {
			try {
				output.close();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return file;
	}
	
	/**
	 * 将InputStream逐字节写入SDcard
	 * @param sdRoot 文件存放目录
	 * @param fileName 文件名
	 * @param inputStream 读取流
	 */
	@SuppressWarnings("unused")
	private static void write2SDFromInputNoCache(String sdRoot, String fileName,
			InputStream inputStream) {
		OutputStream output = null;
		if (!Utils.isSDCardEnabled()) {
			LogUtil.e(TAG, "write2SDFromInputNoCache，SD卡不可用");
			return;
		}
		try {
			LogUtil.i(TAG, "Wrete2SD获得的参数:dir->" + sdRoot + ",fileName->"
					+ fileName + ",inputStream" + inputStream.toString());
			createSDDir(sdRoot);
			File file = createSDFile(sdRoot, fileName);
			output = new FileOutputStream(file);
			int data = inputStream.read();
			while (data != -1) {
				output.write(data);
				data = inputStream.read();
			}
			output.flush();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				output.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

	}
	/**
	 * 将bitmap写入文件
	 * @param fileName 文件名
	 * @param mBitmap 图片
	 */
	public static void writeBitmap2SD(String fileName, Bitmap mBitmap) {
		File file = null;
		if (!Utils.isSDCardEnabled()) {
			LogUtil.e(TAG, "write2SDFromInputNoCache，SD卡不可用");
			return;
		}
		try {
			LogUtil.i(TAG, "Wrete2SD获得的参数:dir->" + Const.IMAGES_DIRNAME
					+ ",fileName->" + fileName);
			// Ends up at APP_ROOT_PATH/images/fileName, the path AsyncImageLoader.loadImageFromUrl
			// checks first; every exception is swallowed, so failures are silent to the caller.
			createSDDir(Const.IMAGES_DIRNAME);
			file = createSDFile(Const.IMAGES_DIRNAME, fileName);

			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality argument 100 has no effect on the output.
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();

		} catch (Exception e) {
		}
	}

	public static boolean isFileExist(String sdRoot, String fileName)
			throws IOException {
		File file = null;
		// A null sdRoot means the file sits directly in APP_ROOT_PATH.
		if (null == sdRoot)
			file = new File(Const.APP_ROOT_PATH + fileName);
		else
			file = new File(Const.APP_ROOT_PATH + sdRoot + File.separator
					+ fileName);
		return file.exists();

	}

	private static File createSDFile(String sdRoot, String fileName)
			throws IOException {
		File file = null;
		if (StringUtil.isBlank(sdRoot))
			file = new File(Const.APP_ROOT_PATH + fileName);
		else {
			file = new File(
					FileUtil.getFilePath(Const.APP_ROOT_PATH, sdRoot, fileName));
			LogUtil.i(
					TAG,
					"MP3文件位置："
							+ FileUtil.getFilePath(Const.APP_ROOT_PATH, sdRoot,
									fileName));
		}
		// createNewFile returns false for an existing file, which is only logged; the same File is
		// returned, and opening a FileOutputStream on it then truncates the old contents.
		boolean isCreatFile = file.createNewFile();
		LogUtil.i(TAG, "MP3文件是否创建成功" + isCreatFile);
		return file;
	}

	private static File createSDDir(String sdRoot) throws IOException {
		File dir = new File(FileUtil.getDirPath(Const.APP_ROOT_PATH, sdRoot));
		// mkdirs returns false when the directory already exists, so false here is not treated as
		// an error.
		boolean dirCreateSuc = dir.mkdirs();
		LogUtil.d(TAG, "目录是否新建成功" + dirCreateSuc);
		return dir;
	}

	/**
	 * 根据id删除文件
	 * @param id
	 * @return
	 */
	public static boolean delFile(String id) {
		// Only '<id>.mp3' in the media directory is targeted; returns false if it is not a regular
		// file or the delete fails.
		File file = new File(FileUtil.getFilePath(Const.APP_ROOT_PATH,
				Const.APP_MEDIA_DIRNAME, id + ".mp3"));
		boolean result = false;
		LogUtil.d("FileUtil", "delFile删除文件：" + file.toString());
		if (file.isFile()) {
			LogUtil.d("FileUtil", "isFile() 为  true");
			result = file.delete();
		}
		return result;
	}

	/**
	 * 删除应用根目录下的所有文件
	 */
	public static void delAllFile() {
		// Empties the app root but keeps the root directory itself.
		delAllFile(Const.APP_ROOT_PATH);
	}

	/**
	 * 删除文件夹里面的所有文件
	 * 
	 * @param path
	 *            要删除的文件夹的所在位置
	 */
	private static void delAllFile(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return;
		}
		if (!file.isDirectory()) {
			return;
		}
		// Files are deleted directly; each subdirectory is emptied recursively and then removed.
		String[] tempList = file.list();
		File temp = null;
		for (int i = 0; i < tempList.length; i++) {
			if (path.endsWith(File.separator)) {
				temp = new File(path + tempList[i]);
			} else {
				temp = new File(path + File.separator + tempList[i]);
			}
			if (temp.isFile()) {
				temp.delete();
			}
			if (temp.isDirectory()) {
				delAllFile(path + File.separator + tempList[i]);// 先删除文件夹里面的文件
				delFolder(path + File.separator + tempList[i]);// 再删除空文件夹
			}
		}
		LogUtil.d(TAG, "FileUtil->删除成功");
	}

	/**
	 * 删除文件夹
	 * 
	 * @param folderPath
	 *            要删除的文件夹的所在的位置
	 */
	public static void delFolder(String folderPath) {
		try {
			// A directory can only be deleted once empty, so its contents go first.
			delAllFile(folderPath); // 删除完里面所有内容
			File myFilePath = new File(folderPath);
			myFilePath.delete(); // 删除空文件夹
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static byte[] readStream(InputStream inStream) throws Exception {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		// Reads to end of stream, so the whole body is held in memory; both streams are then
		// closed, including the caller's.
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;
	}

	public static String readInputStreamToString(InputStream is) {
		if (is == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		String line = null;
		try {
			// readLine drops line terminators, so a line 'a' followed by a line 'b' comes back as
			// 'ab'. Text is decoded with the platform default charset, and an IOException returns
			// whatever was read so far.
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			LogUtil.e(TAG, e.toString());
		}
		return sb.toString();
	}

}
