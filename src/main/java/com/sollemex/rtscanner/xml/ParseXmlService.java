/*
 * Writes the given XML text as UTF-8 to a file at the root of external storage. Returns true on
 * success; on any failure it prints the stack trace and returns false.
 */
package com.sollemex.rtscanner.xml;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class ParseXmlService {

	// 把XML文本写入SD卡根目录下的文件，写成功返回true
	public static boolean SaveXMLTest(String xml, String fileName) {
		try {
			File file = new File(Environment.getExternalStorageDirectory(), fileName);
			// FileOutputStream overwrites an existing file of the same name.
			OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			writer.write(xml);
			writer.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
