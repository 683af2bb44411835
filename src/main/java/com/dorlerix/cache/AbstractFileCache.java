/*
 * Base for disk caches: subclasses define the directory and the file path for each url, while this
 * class creates the directory, maps urls to files and empties the directory.
 */
package com.dorlerix.cache;

import android.content.Context;

import java.io.File;

/**
 * 文件缓存: 子类给出缓存目录和每个url的保存路径
 */
public abstract class AbstractFileCache {

	public AbstractFileCache(Context context) {
		// getCacheDir is called here before subclass fields are set, so it must not depend on
		// them.
		new File(getCacheDir()).mkdirs();
	}

	/** url对应的缓存文件 */
	public File getFile(String url) {
		return new File(getSavePath(url));
	}

	public abstract String getSavePath(String url);

	public abstract String getCacheDir();

	/** 删除所有缓存文件 */
	public void clear() {
		File[] files = new File(getCacheDir()).listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
