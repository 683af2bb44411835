/*
 * Turns an image URL into a cache file path: the decimal String hashCode of the URL is appended
 * directly to the directory from FileManager.getSaveFilePath.
 */
package com.dorlerix.cache;

import android.content.Context;

import com.dorlerix.util.FileManager;

public class FileCache extends AbstractFileCache {
    private Context context;

    public FileCache(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * 获取图片保存地址
     */
    @Override
    public String getSavePath(final String url) {
        String filename;
        // hashCode can be negative, giving names such as "-1234". Two URLs with the same hash
        // share one file.
        filename = "" + url.hashCode();
        return this.getCacheDir() + filename;
    }

    /**
     * 获取缓存文件夹
     */
    @Override
    public String getCacheDir() {
        return FileManager.getSaveFilePath();
    }

}
