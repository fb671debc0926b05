/*
 * Supplies XML sources: a stream over a file in the test_xml folder of external storage, or the
 * body of an HTTP GET as a string.
 */
package com.sollemex.rtscanner.xml;

import android.content.res.XmlResourceParser;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpClientConnector {
	public InputStream getInputStreamFromSDcard(String fileName) {
		// 取得SDcard路径
		String path = Environment.getExternalStorageDirectory().toString() + "/"
				+ "test_xml" + "/";// 注意SDcard路径
		Log.v("", "path : " + path);
		File xmlFlie = new File(path + fileName);
		FileInputStream inStream = null;
		try {
			// A missing or unreadable file is printed and leaves the stream null, so callers must
			// check before reading.
			inStream = new FileInputStream(xmlFlie);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return inStream;
	}

	

	// 主要获取指定url返回处理后的String消息
	public static String getStringByUrl(String urlString) {
		String responseString = "";

		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(urlString);

		ResponseHandler<String> responseHandler = new BasicResponseHandler();
		try {
			// BasicResponseHandler returns the body as a string and throws for status codes of 300
			// or more, so any failure returns the empty string.
			responseString = httpclient.execute(httpget, responseHandler);
			Log.i("yao", "连接成功");
		} catch (Exception e) {
			Log.i("yao", "连接失败");
			e.printStackTrace();
		}

		// Shutting down the connection manager releases its connections; each call uses a fresh
		// client.
		httpclient.getConnectionManager().shutdown();
		return responseString;
	}

	public XmlResourceParser getXMLFromResXml(String name) {
		return null;
	}

	public InputStream getInputStreamFromAssets(String name) {
		return null;
	}
}
