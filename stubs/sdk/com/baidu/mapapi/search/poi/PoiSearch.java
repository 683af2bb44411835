// Stand-in for the Baidu map SDK (Baidu's search server): place search; the app registers a
// listener but never searches, so no search is offered.
package com.baidu.mapapi.search.poi;

public class PoiSearch {

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
	}

	public void destroy() {
	}
}
