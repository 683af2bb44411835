// Stand-in for the Baidu map SDK (map renderer): draws nothing; it keeps the map status, and each
// setMapStatus/animateMapStatus moves it at once and tells the status listener (start, change,
// finish), as the real map does when a move ends.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	private MapStatus status = new MapStatus(new LatLng(0, 0), 12f);
	private OnMapStatusChangeListener statusListener;

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusListener = listener;
	}

	public void setMapStatus(MapStatusUpdate update) {
		move(update);
	}

	public void animateMapStatus(MapStatusUpdate update) {
		move(update);
	}

	private void move(MapStatusUpdate update) {
		status = update.applyTo(status);
		if (statusListener != null) {
			statusListener.onMapStatusChangeStart(status);
			statusListener.onMapStatusChange(status);
			statusListener.onMapStatusChangeFinish(status);
		}
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMyLocationData(MyLocationData data) {
	}
}
