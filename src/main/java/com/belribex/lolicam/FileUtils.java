/*
 * Helpers for reading text from assets or disk, hashing files with MD5, deleting directory trees,
 * and updating the app from a downloaded package. installOrDownload connects these helpers. It
 * installs a cached package whose MD5 matches. Otherwise it downloads the package on a background
 * thread, shows progress through NotificationHelper, checks the result with fileMd5, and then
 * shows either completion or a retry notification. The static dateFormat, startTime and endTime
 * are shared by every download thread to throttle progress updates. LoliCamApplication.downloading
 * stays raised while a download runs.
 */
package com.belribex.lolicam;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.belribex.vapor.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtils {

	public static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * Last progress tick and the current time of the running download; each download thread
	 * rewrites both.
	 */
	public static Date startTime = null, endTime = null;
	public static String readTextFile(Context context, String fileName) {
		String fileData = "";
		boolean isAssets = false;
		if (fileName.startsWith("file://") || fileName.startsWith("/"))
			isAssets = true;
		InputStream inStream = null;
		InputStreamReader inputStreamReader = null;
		if (isAssets == false || new File(fileName).isDirectory()) {
			try {
				inStream = context.getResources().getAssets().open(fileName);
			} catch (IOException e) {
				return null;
			}
		} else {
			File file = new File(fileName.startsWith("file://") ? fileName
					.substring("file://".length()) : fileName);
			try {
				inStream = new FileInputStream(file);
			} catch (FileNotFoundException e) {

			}
		}
		if (inStream != null) {
			try {
				inputStreamReader = new InputStreamReader(inStream);
				BufferedReader buffreader = new BufferedReader(
						inputStreamReader);
				String line = "";
				// Each line gets a "\n" appended, so a file holding "a" and "b" on two lines
				// yields "a\nb\n"; a read error keeps whatever was read before it.
				while ((line = buffreader.readLine()) != null)
					fileData += line + "\n";
			} catch (IOException e) {

			} finally {
				try {
					inStream.close();
				} catch (IOException e) {
				}
			}
		}
		return fileData;
	}
	// 计算文件的 MD5
	public static String fileMd5(String fileName) {
		// Errors are only printed, so a file that can't be opened or read yields an empty or
		// partial string.
		String value = "";
		InputStream in = null;
		try {
			in = new FileInputStream(fileName);
			MessageDigest digest = null;

			byte[] buffer = new byte[1024];
			int len;

			digest = MessageDigest.getInstance("MD5");

			while ((len = in.read(buffer)) != -1) {
				if (len > 0) {
					digest.update(buffer, 0, len);
				}
			}

			byte[] namebytes = digest.digest();
			// Each byte becomes two lowercase hex digits: 0x0a plus 0x100 is 266, which is "10a"
			// in hex, and substring(1) keeps "0a", so the 16-byte digest gives 32 characters.
			for (int i = 0; i < namebytes.length; i++)
				value = value
						+ Integer.toString((namebytes[i] & 0xff) + 0x100, 16)
								.substring(1);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}

		return value;
	}
	/**
	 * Acts only on directories: a missing path or a plain file is left alone. Subdirectories are
	 * emptied recursively before each child is deleted, and then the directory itself is deleted.
	 */
	public static void deleteDirectory(String sPath) throws IOException {
		File deleteFileInfo = new File(sPath);
		if (!deleteFileInfo.exists())
			return;
		if (deleteFileInfo.isDirectory()) {
			if (deleteFileInfo.listFiles() != null) {
				if (deleteFileInfo.listFiles().length == 0)
					deleteFileInfo.delete();
				else {
					File[] files = deleteFileInfo.listFiles();
					int listLength = deleteFileInfo.listFiles().length;
					for (int i = 0; i < listLength; i++) {
						if (files[i].isDirectory()) {
							deleteDirectory(files[i].getAbsolutePath());
						}
						files[i].delete();
					}
				}
			}
			deleteFileInfo.delete();
		}
	}
	public static void installOrDownload(final String downloadUrl,
			final Context context, String md5) {
		String fileSaveUrl = AppConstants.getUpdateApkPath();
		File file = new File(fileSaveUrl);
		if (file.exists()) {
			String md5File = fileMd5(fileSaveUrl);
			// fileMd5 yields lowercase hex and the comparison here is exact; on any mismatch the
			// package is downloaded again.
			if (md5.equals(md5File)) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (Build.VERSION.SDK_INT >= 24) {
					File apkFile = new File(fileSaveUrl);
					String authority = context.getPackageName() + ".fileprovider";//清单文件中provider设置的authorities属性
					Uri contentUri = FileProvider.getUriForFile(context, authority, apkFile);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.setDataAndType(contentUri, "application/vnd.android.package-archive");

				} else {
					intent.setDataAndType(Uri.parse("file://" + fileSaveUrl),
							"application/vnd.android.package-archive");
				}
				try {
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
				}
				// Clearing the path marks the install as started, so the check below returns
				// before any download.
				fileSaveUrl = "";
			}
		}
		if ("".equals(fileSaveUrl)) {
			return;
		}
		final LoliCamApplication application = LoliCamApplication.instance;
		if(application!=null){
			// The flag stays true until the thread resets it in its finally block and again after
			// it.
			application.downloading = true;
		}
		final String path = fileSaveUrl;
		final String expectedMd5 = md5;
		new Thread(new Runnable() {
			public void run() {
				NotificationHelper mNotificationHelper = new NotificationHelper(
						context);
				File file = new File(path);
				if (file.exists()) {
					// Any earlier partial or mismatched file is removed, so the stream writes a
					// fresh file.
					file.delete();
				}

				InputStream inputStream = null;
				BufferedOutputStream outStream = null;
				int current_length = 0;
				try {
					URL url = new URL(downloadUrl);
					HttpURLConnection urlConnection = (HttpURLConnection) url
							.openConnection();
					urlConnection.connect();
					// getContentLength returns -1 when the server sends no length, and the
					// fileLength > 0 check below then skips the percentage.
					int fileLength = urlConnection.getContentLength();
					inputStream = new BufferedInputStream(
							urlConnection.getInputStream()); 
					outStream = new BufferedOutputStream(new FileOutputStream(
							file));

					byte[] data = new byte[1024 * 2]; 
					int total = 0, count = 0;

					try {
						startTime = dateFormat.parse(AppUtils
								.formatNow("yyyy-MM-dd HH:mm:ss"));
						endTime = dateFormat.parse(AppUtils
								.formatNow("yyyy-MM-dd HH:mm:ss"));
					} catch (ParseException e) {
						e.printStackTrace();
					}

					while ((current_length = inputStream.read(data)) != -1) {
						count = current_length;
						total += count;

						try {
							endTime = dateFormat.parse(AppUtils
									.formatNow("yyyy-MM-dd HH:mm:ss"));
						} catch (ParseException e) {
							e.printStackTrace();
						}

						// Both times are parsed from a seconds-precision string, so the gap is a
						// multiple of 1000 ms, and exceeding 50 means the clock second changed;
						// progress therefore updates about once a second.
						int showProgressInterval = (int) (endTime.getTime() - startTime
								.getTime());
						if (showProgressInterval > 50) {
							try {
								startTime = dateFormat.parse(AppUtils
										.formatNow("yyyy-MM-dd HH:mm:ss"));
								endTime = dateFormat.parse(AppUtils
										.formatNow("yyyy-MM-dd HH:mm:ss"));
							} catch (ParseException e) {
								e.printStackTrace();
							}

							// Keeps the percent division from dividing by a zero or unknown length.
							if (fileLength > 0) {
								// Worked example: 1,500,000 of 3,000,000 bytes gives 0.5 × 100 =
								// 50 percent. Doubles avoid the integer division that would give
								// 0.
								double totalsum = total;
								double lengthSum = fileLength;
								mNotificationHelper
										.showDownloadProgress(
												(int) (totalsum / lengthSum * 100),
												path);
							}
						}
						outStream.write(data, 0, current_length);
					}

					outStream.flush(); 
					inputStream.close(); 

					urlConnection.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
					if(LoliCamApplication.instance!=null){
						LoliCamApplication.instance.downloading = false;
					}
				} finally {
					if(LoliCamApplication.instance!=null){
						LoliCamApplication.instance.downloading = false;
					}
					try {
						inputStream.close();
						outStream.close();
					} catch (IOException e) {
						if(LoliCamApplication.instance!=null){
							LoliCamApplication.instance.downloading = false;
						}
						e.printStackTrace();
					} catch (Exception e) {
						if(LoliCamApplication.instance!=null){
							LoliCamApplication.instance.downloading = false;
						}
						e.printStackTrace();
					}
				}
				if(LoliCamApplication.instance!=null){
					LoliCamApplication.instance.downloading = false;
				}
				// The download counts as done only if the file exists and matches expectedMd5,
				// ignoring case; a null expectedMd5 or any mismatch deletes the file.
				boolean apkExists = false;
				try {
					File apkFile = new File(path);
					apkExists = apkFile.exists();
					if (apkExists && (expectedMd5 == null
							|| !expectedMd5.equalsIgnoreCase(fileMd5(path)))) {
						apkExists = false;
						apkFile.delete();
					}
				} catch (Exception e) {
					apkExists = false;
					new File(path).delete();
				}
				if (apkExists) {
					mNotificationHelper.showDownloadProgress(100, path);
				} else {
					String url = downloadUrl;
					// On failure the progress notification is cancelled and replaced with one
					// titled "tap to download again" plus the app name, carrying type "2" and the
					// download URL.
					if (mNotificationHelper.notificationManager != null) {
						mNotificationHelper.cancelDownloadNotification();
						String title = "点击重新下载" + LoliCamApplication.instance.getString(R.string.app_name);
						mNotificationHelper.showNotification(title, "2", url);
					}
				}

			}

		}).start();

	}
}
