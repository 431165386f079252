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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String url = getIntent().getStringExtra("url");
		String postData = getIntent().getStringExtra("postData");

		// The WebView is built in code and used as the whole content view.
		final WebView web = new WebView(this);
		web.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		setContentView(web);
		web.getSettings().setBuiltInZoomControls(true);
		WebSettings webSet = web.getSettings();
		webSet.setDefaultTextEncodingName("utf-8");
		webSet.setDisplayZoomControls(true);
		// The page loaded from the POST response can run its own scripts.
		webSet.setJavaScriptEnabled(true);
		// This runs on every onCreate, so recreating the activity (for example on rotation) sends
		// the same POST again.
		web.postUrl(url, EncodingUtils.getBytes(postData ,"base64"));
	}

}
