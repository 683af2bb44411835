/*
 * Supplies image pages to a ViewPager. Each page is a new FIT_XY ImageView that ImageLoader fills
 * with network loading allowed, and the view is removed when the pager destroys the page.
 */
package com.dorlerix.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorlerix.cache.ImageLoader;

import java.util.ArrayList;

/**
 * 无限循环的图片轮播:页数极大,第 position 页显示第 position % 图片数 张图
 */
public class ViewPagerAdapter extends PagerAdapter {
	private ArrayList<String> imageUrls;
	private Context mContext;
	private ImageLoader mImageLoader;

	public ViewPagerAdapter(ArrayList<String> imageUrls, Context context) {
		this.imageUrls = imageUrls;
		this.mContext = context;
		mImageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		// Example with 3 urls: page 7 shows url 7 % 3 = 1, the second one. The list must hold at
		// least one url, or the modulo divides by zero.
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself as the page key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView iv = new ImageView(mContext);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		// 图片是服务器上的路径(shopimgurl、scrollimageurl 以";"分隔的各段),加上主机
		mImageLoader.DisplayImage("http://www.app-server.example" + imageUrls.get(position % imageUrls.size()), iv, false);
		container.addView(iv);
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
