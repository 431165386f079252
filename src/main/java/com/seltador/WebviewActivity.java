package com.seltador;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.apache.http.util.EncodingUtils;

/**
 * Activity with an embedded WebView that sends the "postData" extra
 * as a POST request to the "url" extra.
 */
public class WebviewActivity extends Activity {

	private WebView web;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String url = getIntent().getStringExtra("url");
		String postData = getIntent().getStringExtra("postData");

		// The WebView is built in code and used as the whole content view.
		web = new WebView(this);
		web.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		setContentView(web);
		web.getSettings().setBuiltInZoomControls(true);
		WebSettings webSet = web.getSettings();
		webSet.setDefaultTextEncodingName("utf-8");
		webSet.setDisplayZoomControls(true);
		// The page loaded from the POST response can run its own scripts.
		webSet.setJavaScriptEnabled(true);
		// The POST is sent only on the first start; a recreated activity (for example on rotation)
		// restores the page it had instead of sending it again.
		if (savedInstanceState == null) {
			web.postUrl(url, EncodingUtils.getBytes(postData ,"UTF-8"));
		} else {
			web.restoreState(savedInstanceState);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		web.saveState(outState);
	}

}
