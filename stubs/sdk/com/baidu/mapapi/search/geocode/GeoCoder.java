// Stand-in for the Baidu map SDK (Baidu's search server), with no map data: each search answers
// from its own input alone, on the main thread. A geocode answers the typed address at a point
// derived from the text (the same text, the same point); a reverse geocode answers one place at
// the asked point, named and addressed by its coordinates.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeoCoder {

	private final Handler main = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean geocode(GeoCodeOption option) {
		int h = (option.city + "|" + option.address).hashCode() & 0x7fffffff;
		final GeoCodeResult result = new GeoCodeResult(
				new LatLng(20 + h % 20000 / 1000.0, 100 + h / 20000 % 20000 / 1000.0));
		main.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		PoiInfo poi = new PoiInfo();
		poi.location = option.location;
		poi.name = String.format(Locale.ROOT, "%.6f,%.6f", poi.location.latitude, poi.location.longitude);
		poi.address = poi.name;
		List<PoiInfo> poiList = new ArrayList<PoiInfo>();
		poiList.add(poi);
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(poiList);
		main.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
