/*
 * Forwards the activity's lifecycle to a delegate object chosen by the subclass. initDelegate runs
 * once in onCreate before any forwarding, and each event then calls the delegate's public
 * no-argument method of the same name, after the platform's own handling.
 */
package com.valrira.wappay.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.valrira.wappay.log.PayLogger;

import java.lang.reflect.Method;

public abstract class AbstractActivity extends Activity {
	protected Object delegate;

	protected Class<?> delegateClass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDelegate();
		invokeDelegate("onCreate");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		invokeDelegate("onDestroy");
	}

	// 通过反射调用实现类中同名的生命周期方法
	private void invokeDelegate(String name) {
		try {
			// Any failure, such as a missing method or a null delegate, is logged and swallowed,
			// so the activity lifecycle still goes on.
			Method method = delegateClass.getMethod(name);
			method.invoke(delegate);
		} catch (Exception e) {
			PayLogger.error("invokeMethod : " + e);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		invokeDelegate("onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		invokeDelegate("onResume");

	}

	protected abstract void initDelegate();
}
