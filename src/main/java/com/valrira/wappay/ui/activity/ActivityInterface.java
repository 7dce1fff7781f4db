/*
 * Lifecycle hooks that a delegate exposes; AbstractActivity reaches the four lifecycle ones by
 * their names.
 */
package com.valrira.wappay.ui.activity;

public interface ActivityInterface {
	/**
	 * 生命周期方法：onCreate
	 */
	public void onCreate();

	/**
	 * 生命周期方法：onPause
	 */
	public void onPause();

	/**
	 * 生命周期方法：onResume
	 */
	public void onResume();

	/**
	 * 生命周期方法：onDestroy
	 */
	public void onDestroy();

	/**
	 * 结束
	 */
	public void finish();
}
