/*
 * Payment dialog activity that creates a PayActivityImpl around itself and hands its lifecycle to
 * it.
 */
package com.valrira.wappay.ui.activity;

import com.valrira.wappay.log.PayLogger;
import com.valrira.wappay.ui.activity.implement.PayActivityImpl;

/**
 * 支付界面，生命周期转发给PayActivityImpl
 */
public class JkPayActivity extends AbstractActivity {
	@Override
	protected final void initDelegate() {
		delegateClass = PayActivityImpl.class;
		delegate = new PayActivityImpl(this);
	}
	
	/**
	 * Back is swallowed without calling super, so the dialog only ends through its close button or
	 * a payment result.
	 */
	@Override
	public void onBackPressed() {
		PayLogger.debug("disable pay activity back");
	}
}
