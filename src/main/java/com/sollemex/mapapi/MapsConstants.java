/*
 * Fixed storage paths on external storage. There is a cache directory for downloaded tiles and one
 * offline-package directory for each map level from 0 to 18, filled in by the static block.
 */
package com.sollemex.mapapi;

import android.os.Environment;

public class MapsConstants {
	// 地图数据放在外部存储上
	static final String MapsRoot = Environment.getExternalStorageDirectory() + "/rtmap/";
	// 下载的瓦片缓存在这里，文件名接在它后面
	public static String CacheMapsRoot = MapsRoot + "cache/";
	// 各级离线包所在的目录，下标是地图级别（0-18）
	public static String[] Directorys = new String[19];

	static {
		for (int i = 0; i < Directorys.length; i++) {
			Directorys[i] = MapsRoot + "offline/" + i + "/";
		}
	}
}
