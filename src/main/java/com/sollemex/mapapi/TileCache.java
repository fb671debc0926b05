/*
 * Reads tiles from an offline package that is memory-mapped read-only. open maps the whole file
 * and keeps only the buffer, then closes the file. getTile scans the top-level index for the block
 * matching tileX and tileY, then scans that block's index for subKey, copies the tile bytes and
 * decodes them. If open fails, the buffer is left null and getTile returns null.
 */
package com.sollemex.mapapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * 离线包：一种地图一级一个文件 {folder}{mapType}.pkg，全是大端 int。
 * 开头是大块的个数，接着每个大块一条 IndexRecord（tileX，tileY，块索引的位置）；
 * 块索引是子块的个数，接着每个子块一条 IndexRecord（子块键，瓦片的位置，瓦片的长度）；然后是瓦片的字节。
 */
public class TileCache {
	private ByteBuffer buffer = null;

	public boolean open(String mapType, String folder) {
		release();
		File file = new File(folder, mapType + ".pkg");
		if (!file.isFile()) {
			return false;
		}
		try {
			RandomAccessFile raf = new RandomAccessFile(file, "r");
			buffer = raf.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
			raf.close();
		} catch (Exception e) {
			buffer = null;
		}
		return buffer != null;
	}

	/**
	 * 包里没有这块瓦片时返回 null
	 */
	public Bitmap getTile(int tileX, int tileY, int subKey) {
		if (buffer == null) {
			return null;
		}
		IndexRecord record = new IndexRecord();
		int block = -1;
		// The scan stops at the first match. block stays -1 when no record matches, which makes
		// the second loop run zero times.
		for (int i = 0, n = buffer.getInt(0); i < n && block < 0; i++) {
			record.read(buffer, 4 + i * 3 * record.intSize);
			if (record.first == tileX && record.second == tileY) {
				block = record.third;
			}
		}
		for (int i = 0, n = block < 0 ? 0 : buffer.getInt(block); i < n; i++) {
			record.read(buffer, block + 4 + i * 3 * record.intSize);
			if (record.first == subKey) {
				byte[] data = new byte[record.third];
				// A duplicate has its own position, so reading the tile leaves the position of the
				// shared buffer unchanged.
				ByteBuffer tile = buffer.duplicate();
				tile.position(record.second);
				tile.get(data);
				return BitmapFactory.decodeByteArray(data, 0, data.length);
			}
		}
		return null;
	}

	public void release() {
		buffer = null;
	}
}
