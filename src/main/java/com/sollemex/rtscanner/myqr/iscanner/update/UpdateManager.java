/*
 * Reads the update server's version file for this app; when its version number is greater than the
 * installed versionCode, asks the user, downloads the package on a worker thread and hands it to
 * the system installer. checkUpdate fetches and parses the file on the caller's thread and keeps
 * the values in mHashMap, which the download thread and installApk read later for url and name.
 * The worker reports through mHandler with the three message codes. installApk runs only on the
 * finish message, after the worker has set mSavePath.
 */
package com.sollemex.rtscanner.myqr.iscanner.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.sollemex.rtscanner.R;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 软件更新：读取更新服务器上本应用的版本文件，有新版本时询问用户，下载安装包后交给系统安装
 */
public class UpdateManager {

	// 更新服务器：版本文件在 {应用名}/version.xml，内容为 <update><version/><name/><url/></update>
	private static final String UPDATE_URL = "http://update.rtscanner.example/";

	private static final int DOWNLOAD = 1;// 下载中
	private static final int DOWNLOAD_FINISH = 2;// 下载结束
	private static final int DOWNLOAD_FAILED = 3;// 下载失败

	private Context mContext;
	// 版本文件的内容：version、name、url
	private HashMap<String, String> mHashMap;
	// 安装包保存的目录
	private String mSavePath;
	// 下载进度（百分比）
	private int progress;
	// 用户取消了下载
	private boolean cancelUpdate = false;

	private ProgressBar mProgress;
	private Dialog mDownloadDialog;

	/**
	 * A no-argument Handler binds to the looper of the thread that constructs UpdateManager. It
	 * must be built on the UI thread for these dialog and toast calls to work.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				installApk();
				break;
			case DOWNLOAD_FAILED:
				mDownloadDialog.dismiss();
				Toast.makeText(mContext, "下载失败：" + msg.obj, Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * 检测软件更新
	 */
	public void checkUpdate() {
		// Any failure of the check, including a missing or non-numeric version entry, ends in the
		// toast below instead of propagating.
		try {
			if (isUpdate()) {
				showNoticeDialog();
			} else {
				Toast.makeText(mContext, R.string.soft_update_no, Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			Toast.makeText(mContext, "检查更新失败：" + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 服务器上的版本号大于已安装的版本号时有新版本
	 */
	private boolean isUpdate() throws Exception {
		int versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		URL url = new URL(UPDATE_URL + mContext.getString(R.string.app_name) + "/version.xml");
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000);
		InputStream inStream = conn.getInputStream();
		try {
			mHashMap = parseXml(inStream);
		} finally {
			inStream.close();
		}
		// For example, a server version of 12 against an installed versionCode of 11 returns true;
		// equal numbers return false.
		return Integer.parseInt(mHashMap.get("version").trim()) > versionCode;
	}

	// 读取版本文件的 version、name、url
	private HashMap<String, String> parseXml(InputStream inStream) throws Exception {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(inStream, "UTF-8");
		for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
			// Each start tag other than the root stores its text under its own tag name, so a
			// repeated tag keeps its last value. nextText expects text-only content.
			if (type == XmlPullParser.START_TAG && !"update".equals(parser.getName())) {
				hashMap.put(parser.getName(), parser.nextText());
			}
		}
		return hashMap;
	}

	/**
	 * 询问是否更新
	 */
	private void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_update_title);
		builder.setMessage(R.string.soft_update_info);
		builder.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 下载进度对话框，并开始下载
	 */
	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_updating);
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);
		builder.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The download loop checks this flag before each read, so cancelling stops within
				// one 1024-byte chunk, and the later check skips the finish message.
				cancelUpdate = true;
			}
		});
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		new downloadApkThread().start();
	}

	/**
	 * 下载安装包到应用的存储目录
	 */
	private class downloadApkThread extends Thread {
		@Override
		public void run() {
			try {
				mSavePath = mContext.getFilesDir().getPath();
				HttpURLConnection conn = (HttpURLConnection) new URL(mHashMap.get("url")).openConnection();
				conn.connect();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				File apkFile = new File(mSavePath, mHashMap.get("name") + ".apk");
				FileOutputStream fos = new FileOutputStream(apkFile);
				int count = 0;
				byte buf[] = new byte[1024];
				int numread;
				while (!cancelUpdate && (numread = is.read(buf)) > 0) {
					fos.write(buf, 0, numread);
					count += numread;
					// For example, 512000 of 1024000 bytes gives 0.5 * 100 = 50. The handler reads
					// this shared field when it runs, so it shows the latest value, not the value
					// at send time.
					progress = (int) (((float) count / length) * 100);
					mHandler.sendEmptyMessage(DOWNLOAD);
				}
				fos.close();
				is.close();
				// 系统的安装程序要能读到安装包
				apkFile.setReadable(true, false);
				if (!cancelUpdate) {
					mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
				}
			} catch (Exception e) {
				// The exception's message becomes msg.obj and is shown after the failure toast's
				// prefix.
				mHandler.obtainMessage(DOWNLOAD_FAILED, e.getLocalizedMessage()).sendToTarget();
			}
		}
	}

	/**
	 * 交给系统安装
	 */
	private void installApk() {
		// Rebuilds the same path the download thread wrote to, from mSavePath and the name entry.
		File apkfile = new File(mSavePath, mHashMap.get("name") + ".apk");
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		mContext.startActivity(i);
	}
}
