/*
 * Plain mutable holder; downloadID doubles as the adapter's list key.
 */
package com.sollemex.rtscanner.download;

/**
 * 从下载管理器返回信息的对象，作为消息的obj发送到下载列表的handler。
 */
public class DownloadFile {
	public int downloadID;
	public int downloadSize;
	public int downloadState;
	public int totalSize;
}
