package com.sollemex.rtscanner.download;

/**
 * 数据源对象，下载列表说对应的是一组该类的对象。
 * 下载状态：
 * 	0：未下载
 * 	2：正在下载
 * 	3：已下载
 * 	4：排队中
 */
public class AppFile {
	public int id;
	public String name;
	public int size;
	public int downloadSize;
	/**
	 * Must be one of the state codes above; the adapter's switch ignores any other value.
	 */
	public int downloadState;
}
