/*
 * Draws a position marker bitmap centred over a map view, recomputing its offset from the map's
 * current size on every draw. The bitmap, map and last left/top are static, so all instances share
 * them and the latest constructor wins.
 */
package com.dorlerix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import com.baidu.mapapi.map.MapView;
import com.dorlerix.ylsz.R;

public class CenterIcon extends View {

	public static Bitmap mBitmap;
	public static MapView mMapView;
	public static int left;
	public static int top;

	/** 在地图上绘制一个定位的图片 */
	public CenterIcon(Context context, MapView mapview) {
		super(context);
		mBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.current_position);
		CenterIcon.mMapView = mapview;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// E.g. a map 1080 wide and a bitmap 40 wide give left = 540 - 20 = 520.
		left = mMapView.getWidth() / 2 - mBitmap.getWidth() / 2;
		// Adds the map's own top, so the marker follows the map's vertical position within the
		// parent.
		top = mMapView.getTop() + mMapView.getHeight() / 2 - mBitmap.getHeight() / 2;
		canvas.drawBitmap(mBitmap, left, top, null);
	}
}
