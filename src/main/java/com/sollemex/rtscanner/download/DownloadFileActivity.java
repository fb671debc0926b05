/*
 * Download screen that fetches a tab-separated file list when it is created and shows it through
 * DownloadListAdapter. Each line becomes an AppFile keyed by its id, so when an id repeats, only
 * the last line with that id is kept. Any failure, including a malformed line, shows the network
 * toast and keeps the entries read before it.
 */
package com.sollemex.rtscanner.download;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseArray;
import android.widget.ListView;
import android.widget.Toast;

import com.sollemex.rtscanner.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载画面：列出下载服务器提供的文件，每行可以下载
 */
public class DownloadFileActivity extends Activity {

	// 文件列表，每行：id、文件名、大小（字节），以 tab 分开
	private static final String LIST_URL = "http://download.rtscanner.example/list";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downloadfile);
		ListView listView = (ListView) findViewById(R.id.listview);

		SparseArray<AppFile> dataList = new SparseArray<AppFile>();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(LIST_URL).openConnection();
			// Both connecting and each read have a ten-second limit, so a server that never
			// answers ends in the toast.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] fields = line.split("\t");
				AppFile app = new AppFile();
				app.id = Integer.parseInt(fields[0]);
				app.name = fields[1];
				app.size = Integer.parseInt(fields[2]);
				dataList.put(app.id, app);
			}
			reader.close();
		} catch (Exception e) {
			Toast.makeText(this, "请检查网络连接是否正常", Toast.LENGTH_SHORT).show();
		}

		DownloadListAdapter adapter = new DownloadListAdapter(this, dataList);
		adapter.setListView(listView);
		listView.setAdapter(adapter);
	}
}
