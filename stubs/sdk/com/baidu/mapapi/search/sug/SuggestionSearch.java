// Stand-in for the Baidu map SDK (Baidu's search server), with no map data: a suggestion request
// answers, on the main thread, with one suggestion whose key is the typed keyword.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {

	private final Handler main = new Handler(Looper.getMainLooper());
	private OnGetSuggestionResultListener listener;

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		this.listener = listener;
	}

	public boolean requestSuggestion(SuggestionSearchOption option) {
		SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
		info.key = option.keyword;
		List<SuggestionResult.SuggestionInfo> all = new ArrayList<SuggestionResult.SuggestionInfo>();
		all.add(info);
		final SuggestionResult result = new SuggestionResult(all);
		main.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetSuggestionResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
