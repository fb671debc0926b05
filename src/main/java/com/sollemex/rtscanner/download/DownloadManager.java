/*
 * Downloads queued files one at a time on one background thread and saves each under
 * RtScanner/download on external storage, named from the server's Content-Disposition header.
 * startDownload appends to a shared queue and starts a worker only when none is running. The
 * worker pulls files through next until the queue is empty. Each stage of a download posts a fresh
 * snapshot to the handler, so setHandler must be called before the first startDownload.
 */
package com.sollemex.rtscanner.download;

import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;

/**
 * 下载管理器：按排队顺序逐个下载文件，存到 SD 卡的 RtScanner/download 目录，
 * 并把进度和状态（2：正在下载，3：已下载，0：下载失败回到未下载）作为 DownloadFile 发给下载列表的 handler。
 */
public class DownloadManager {

	// 下载服务器，按文件 id 取文件，文件名在 Content-Disposition 里
	private static final String DOWNLOAD_URL = "http://download.rtscanner.example/file?id=";

	private static DownloadManager instance = null;

	private Handler handler;
	private LinkedList<DownloadFile> queue = new LinkedList<DownloadFile>();
	/**
	 * Guarded by the instance lock together with queue. next clears it in the same synchronized
	 * step that finds the queue empty, so a file added afterwards starts a new worker.
	 */
	private boolean running = false;

	public static synchronized DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * 文件加入队列，没有下载线程时开启一个
	 */
	public synchronized void startDownload(DownloadFile downloadFile) {
		queue.add(downloadFile);
		if (!running) {
			running = true;
			new Thread() {
				@Override
				public void run() {
					for (DownloadFile file = next(); file != null; file = next()) {
						download(file);
					}
				}
			}.start();
		}
	}

	// 取下一个排队的文件，队列空时下载线程结束
	private synchronized DownloadFile next() {
		DownloadFile file = queue.poll();
		running = file != null;
		return file;
	}

	private void download(DownloadFile downloadFile) {
		File saved = null;
		downloadFile.downloadSize = 0;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(DOWNLOAD_URL + downloadFile.downloadID).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			downloadFile.totalSize = conn.getContentLength();
			// Keeps only the filename value, quoted or bare. For example, attachment;
			// filename="map.zip" gives map.zip. With no such header, getHeaderField returns null
			// and the exception that follows ends in the failure branch.
			String name = conn.getHeaderField("Content-Disposition").replaceAll(".*filename=\"?([^\";]*)\"?.*", "$1");
			File dir = new File(Environment.getExternalStorageDirectory(), "RtScanner/download");
			dir.mkdirs();
			saved = new File(dir, name);
			downloadFile.downloadState = 2;
			post(downloadFile);
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(saved);
			try {
				byte[] buffer = new byte[1024];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
					downloadFile.downloadSize += count;
					post(downloadFile);
				}
			} finally {
				out.close();
				in.close();
			}
			downloadFile.downloadState = 3;
		} catch (Exception e) {
			e.printStackTrace();
			// 下载失败：删掉不完整的文件，回到未下载
			if (saved != null) {
				saved.delete();
			}
			downloadFile.downloadSize = 0;
			downloadFile.downloadState = 0;
		}
		post(downloadFile);
	}

	// 每次发一个新的对象，列表处理消息时看到的是发出时的进度
	private void post(DownloadFile downloadFile) {
		// Copies the values because the worker keeps raising downloadSize after posting. Without
		// the copy, a handler running later would read a newer value.
		DownloadFile msg = new DownloadFile();
		msg.downloadID = downloadFile.downloadID;
		msg.downloadSize = downloadFile.downloadSize;
		msg.downloadState = downloadFile.downloadState;
		msg.totalSize = downloadFile.totalSize;
		// The message's what carries the state, so the receiver can switch on it.
		handler.obtainMessage(msg.downloadState, msg).sendToTarget();
	}
}
