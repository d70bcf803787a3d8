package com.braronor.app.web;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

/**
 * A web page screen: a back button and a WebView showing one page shipped in assets/.
 */
public class WebPageActivity extends Activity {
	private final String title;
	private final String page;
	private WebView webView;

	/**
	 * This class has no no-argument constructor, so only subclasses that supply a title and a page
	 * can be created as activities.
	 */
	public WebPageActivity(String title, String page) {
		this.title = title;
		this.page = page;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(com.braronor.app.R.layout.web_activity);
		init();
	}

	private void init() {
		((TextView) findViewById(com.braronor.app.R.id.web_title)).setText(title);
		Button fanhui = (Button) findViewById(com.braronor.app.R.id.web_fanhui);
		fanhui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView = (WebView) findViewById(com.braronor.app.R.id.web_view);
		// A plain WebViewClient keeps link navigation inside this WebView.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl("file:///android_asset/" + page);
	}
}
