/*
 * Activity whose lifecycle goes to a WebViewActivityImpl; PayActivityImpl starts it with the
 * payment URL.
 */
package com.valrira.wappay.ui.activity;

import com.valrira.wappay.ui.activity.implement.WebViewActivityImpl;

/**
 * 网页支付界面，生命周期转发给WebViewActivityImpl
 */
public class WebViewActivity extends AbstractActivity {
	@Override
	protected final void initDelegate() {
		delegateClass = WebViewActivityImpl.class;
		delegate = new WebViewActivityImpl(this);
	}
}
