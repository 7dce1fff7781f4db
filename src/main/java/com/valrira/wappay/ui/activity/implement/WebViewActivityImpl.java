/*
 * Does the work for a host Activity that forwards its lifecycle calls here. onCreate must run
 * first to build and load the WebView. onDestroy drops the activity reference, after which finish
 * does nothing.
 */
package com.valrira.wappay.ui.activity.implement;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valrira.wappay.log.PayLogger;
import com.valrira.wappay.ui.activity.ActivityInterface;

/**
 * 网页支付界面的实现类：加载 url 中的支付页面；非 http(s) 链接交给系统打开支付应用，
 * 随后关闭本界面，回到支付面板查询结果
 */
public class WebViewActivityImpl implements ActivityInterface {

	private Activity activity;

	public WebViewActivityImpl(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onCreate() {
		String url = activity.getIntent().getStringExtra("url");
		PayLogger.debug("WebViewActivityImpl onCreate url = " + url);
		WebView webView = new WebView(activity);
		// JavaScript is enabled before the first load so the page's scripts run.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				// Returning false lets the WebView load http and https links itself.
				if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
					return false;
				}
				try {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
				} catch (ActivityNotFoundException e) {
					PayLogger.logThrowable(e);
				}
				// Closes this screen whether or not the external app started.
				finish();
				return true;
			}
		});
		activity.setContentView(webView);
		webView.loadUrl(url);
	}

	@Override
	public void onPause() {
		PayLogger.debug("WebViewActivityImpl onPause");
	}

	@Override
	public void onResume() {
		PayLogger.debug("WebViewActivityImpl onResume");
	}

	@Override
	public void onDestroy() {
		PayLogger.debug("WebViewActivityImpl onDestroy");
		// Releasing the reference ends this object's hold on the destroyed activity; finish checks
		// for null for this reason.
		activity = null;
	}

	@Override
	public void finish() {
		if (activity != null) {
			activity.finish();
		}
	}
}
