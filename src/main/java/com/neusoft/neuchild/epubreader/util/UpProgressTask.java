/*
 * Holds the byte counters for one unzip run and has subclasses publish progress after each entry.
 */
package com.neusoft.neuchild.epubreader.util;

public abstract class UpProgressTask {
	public float mFileSize = 0;    //文件整体大小
	public float mReadCount = 0;    //已遍历数据总和
	public abstract void ProgressPublish();    //进度发布
	/**
	 * With mFileSize 0, float division gives Infinity or NaN rather than throwing.
	 */
	public float percent(){			
		return (mReadCount / mFileSize);			
	}
}
