/*
 * Loads bitmaps into ImageViews off the main thread. DisplayImage first checks the in-memory
 * LruCache; on a miss it shows the load placeholder and queues a PhotosLoader on a shared
 * three-thread pool. The loader reads the FileCache file or downloads the image and stores it,
 * caches the bitmap in memory and posts it to the main thread. imageViews records the latest url
 * for each view, and both the loader and the posted task compare against it, so a reused view
 * never shows a stale image.
 */
package com.dorlerix.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.dorlerix.ylsz.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载图片: 内存缓存 -> 文件缓存(FileCache) -> 网络
 */
public class ImageLoader {

	/**
	 * Static, so every ImageLoader instance shares these three worker threads.
	 */
	private static final ExecutorService executorService = Executors.newFixedThreadPool(3);

	/**
	 * The budget is one eighth of the maximum heap, measured in bitmap bytes through sizeOf; for
	 * example, a 64 MB heap allows 8 MB of bitmaps.
	 */
	private LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private Handler handler = new Handler(Looper.getMainLooper());
	private FileCache fileCache;
	/** 每个ImageView最后要显示的url, 列表项复用时丢弃旧的结果 */
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	public ImageLoader(Context context) {
		fileCache = new FileCache(context);
	}

	/**
	 * 显示图片; 加载完成前显示默认图片
	 *
	 * @param isLoadOnlyFromCache 为true时只从缓存取, 不访问网络
	 */
	public void DisplayImage(String url, ImageView imageView, boolean isLoadOnlyFromCache) {
		// A null url is stored as "" so that any pending loader for this view stops matching and
		// will not overwrite the placeholder.
		imageViews.put(imageView, url == null ? "" : url);
		Bitmap bitmap = url == null ? null : memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(R.drawable.load);
		// In cache-only mode a missing file means no work is queued; a file that exists is still
		// decoded on a worker thread.
		if (url == null || (isLoadOnlyFromCache && !fileCache.getFile(url).exists())) {
			return;
		}
		executorService.submit(new PhotosLoader(url, imageView));
	}

	/** 清除内存和文件缓存 */
	public void clearCache() {
		memoryCache.evictAll();
		fileCache.clear();
	}

	private Bitmap getBitmap(String url) {
		File f = fileCache.getFile(url);
		// An unreadable cached file falls through to a fresh download, which overwrites it.
		if (f.exists()) {
			Bitmap b = BitmapFactory.decodeFile(f.getPath());
			if (b != null) {
				return b;
			}
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			conn.disconnect();
			byte[] data = out.toByteArray();
			try {
				FileOutputStream fos = new FileOutputStream(f);
				fos.write(data);
				fos.close();
			} catch (Exception e) {
				// 无法写缓存时仍显示图片
				e.printStackTrace();
			}
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private class PhotosLoader implements Runnable {
		private String url;
		private ImageView imageView;

		PhotosLoader(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}

		@Override
		public void run() {
			// Skips the work if the view was given another url while this task waited in the
			// queue.
			if (!url.equals(imageViews.get(imageView))) {
				return;
			}
			final Bitmap bitmap = getBitmap(url);
			if (bitmap == null) {
				return;
			}
			memoryCache.put(url, bitmap);
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Checked again on the main thread, because the view may have been rebound
					// during the download.
					if (url.equals(imageViews.get(imageView))) {
						imageView.setImageBitmap(bitmap);
					}
				}
			});
		}
	}
}
