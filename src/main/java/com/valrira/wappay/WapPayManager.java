/*
 * Runs a web payment against the backend through three independent requests. pay() posts device
 * and order JSON to the init endpoint, collects one pay code for each pay type and opens
 * JkPayActivity with them. requestWapPay() posts caller-supplied JSON and hands back the "extra"
 * URL from the reply. queryOrder() posts the order again and maps resultCode 200 to success. All
 * replies arrive through HttpCallback. pay() shows the floating window before its request and
 * hides it in either callback.
 */
package com.valrira.wappay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.valrira.commonlib.http.HttpCallback;
import com.valrira.commonlib.http.HttpClient;
import com.valrira.commonlib.net.api.ApiUrls;
import com.valrira.wappay.callback.CodeCallback;
import com.valrira.wappay.callback.MessageCallback;
import com.valrira.wappay.callback.PayCallback;
import com.valrira.wappay.log.PayLogger;
import com.valrira.wappay.model.DeviceInfo;
import com.valrira.wappay.model.PayOrder;
import com.valrira.wappay.ui.activity.JkPayActivity;
import com.valrira.wappay.ui.floating.FloatWindow;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WapPayManager {
	
	/**
	 * Created on the first getInstance call and reused by every later call.
	 */
	private static WapPayManager instance;
	private Context context;
	
	/**
	 * Replaced by each pay() call; this class only writes it.
	 */
	public  CodeCallback payCallback;
	public static WapPayManager getInstance(){
		if (instance==null){
			instance = new WapPayManager();
		}
		return instance;
	}

	public final void pay(final Activity activity, PayOrder order, final CodeCallback codeCallback) {
		FloatWindow.getInstance().show(activity);
		payCallback = codeCallback;
		final String json = buildRequestJson(order);
		// The request JSON is uploaded with tag 10 before the init request is sent.
		PayLogger.uploadLog(json, 10);
		final HttpClient httpClient = HttpClient.getInstance();
		httpClient.postData(ApiUrls.initUrl(), json, new HttpCallback() {
			
			@Override
			public final void onResponse(String response) {

				// Hidden first, so the window goes away on every parse outcome.
				FloatWindow.getInstance().hide();
				PayLogger.info("初始化下发支付参数：" + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					int code = jsonObject.optInt("code");
					String wxPayCode = "";
					String aliPayCode = "";
					JSONArray jsonArray = jsonObject.optJSONArray("result");
					PayLogger.info("result :" + jsonArray.length());
					// Needs code 0 and a non-empty "result" array, otherwise the caller gets code
					// 4. Example: [{"payType":"2","payCode":"A"},{"payType":"1","payCode":"B"}]
					// gives wxPayCode "A" and aliPayCode "B". A later entry of the same type
					// overwrites an earlier one, other types are ignored, and a type that never
					// appears stays "".
					if (code == 0 && jsonArray.length() != 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject object = (JSONObject) jsonArray.get(i);
							// Ends handling with no callback to the caller.
							if (object == null) {
								return;
							}
							String payType = object.optString("payType");
							if (payType.equals("2")) {
								wxPayCode = object.optString("payCode");
							} else if (payType.equals("1")) {
								aliPayCode = object.optString("payCode");
							}
						}
						// A HashMap is Serializable, so it can travel as the "itemInfo" intent
						// extra that the activity reads.
						HashMap<String, Object> itemInfo = new HashMap<String, Object>();
						itemInfo.put("productName", order.getProductName());
						itemInfo.put("orderId", order.getOrderId());
						itemInfo.put("price", order.getPrice());
						itemInfo.put("pointNumber", order.getPointNumber());
						itemInfo.put("wxPayCode", wxPayCode);
						itemInfo.put("aliPayCode", aliPayCode);
						itemInfo.put("jsonExt", order.getExt());
						Intent intent = new Intent(activity, JkPayActivity.class);
						// Lets the launch work even if the activity passed in is finishing.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("itemInfo", itemInfo);
						activity.startActivity(intent);
					} else {
						codeCallback.onFail(4, "初始化参数错误");
					}
				} catch (Exception e) {
					e.printStackTrace();
					PayLogger.logThrowable(e);
					codeCallback.onFail(4, "初始化参数错误");
				}
			}

			@Override
			public final void onError(String error) {
				FloatWindow.getInstance().hide();
				codeCallback.onFail(5, "初始化网络请求失败：" + error);
			}
		});
	}

	private static String buildRequestJson(PayOrder payOrder) {
		return new DeviceInfo(payOrder).toJson();
	}

	/**
	 * A null callback throws at once, and a null activity fails through the callback before any
	 * request is made.
	 */
	public final void requestWapPay(Activity actContext, final String json, final MessageCallback messageCallback) {
		if (messageCallback == null) {
			throw new RuntimeException("payResultCallback == null");
		}
		if (actContext == null) {
			messageCallback.onFail("activity == null");
			return;
		}
		context = actContext.getApplicationContext();
		final HttpClient httpClient = HttpClient.getInstance();
		httpClient.postData(ApiUrls.wapPayUrl(), json, new HttpCallback() {

			@Override
			public final void onResponse(String response) {
				PayLogger.debug(response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					String result = jsonObject.optString("result");
					PayLogger.info(result);
					// "result" is read as a string and parsed a second time; if it holds a JSON
					// object, optString returns its JSON text, so both forms parse. A missing
					// "extra" gives the callback "".
					JSONObject resultObject = new JSONObject(result);
					String url = resultObject.optString("extra");
					PayLogger.info("网址：" + url);
					messageCallback.onSuccess(url);
				} catch (JSONException e) {
					PayLogger.error(e.toString());
					messageCallback.onFail(e.toString());
				}
			}

			@Override
			public final void onError(String error) {
				// Hides the window that pay() showed, although this request does not show it.
				FloatWindow.getInstance().hide();
				messageCallback.onFail("请求异常：" + error);
			}
		});
	}

	/**
	 * Uploads the request JSON with tag 11 before posting, tag 12 after a success and tag 13 on
	 * every failure path: empty body, missing or non-200 resultCode, parse error or network error.
	 */
	public final void queryOrder(final PayOrder order, final PayCallback callBack) {
		final String json = buildRequestJson(order);
		PayLogger.uploadLog(json, 11);
		final HttpClient httpClient = HttpClient.getInstance();
		httpClient.postData(ApiUrls.queryUrl(), json, new HttpCallback() {

			@Override
			public final void onResponse(String response) {
				PayLogger.info("支付结果 data = " + response);
				if (!TextUtils.isEmpty(response)) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.has("resultCode")) {
							int resultCode = jsonObject.optInt("resultCode");
							if (resultCode == 200) {
								callBack.onSuccess(order.getPointNumber(), order.getOrderId());
								PayLogger.uploadLog(json,12);
							} else {
								callBack.onFail(order.getPointNumber(), order.getOrderId(),
										"result:" + resultCode + ",订单未支付成功");
								PayLogger.uploadLog(json,13);
							}
						} else {
							// Thrown so that a missing field goes through the same catch branch
							// and message as malformed JSON.
							throw new JSONException("no resultCode");
						}
					} catch (Exception e) {
						callBack.onFail(order.getPointNumber(), order.getOrderId(),
								"解析参数错误");
						PayLogger.uploadLog(json,13);
						PayLogger.logThrowable(e);
					}
				} else {
					callBack.onFail(order.getPointNumber(), order.getOrderId(),
							"解析参数错误");
					PayLogger.uploadLog(json,13);
				}
			}

			@Override
			public void onError(String error) {
				callBack.onFail(order.getPointNumber(), order.getOrderId(),
						"网络请求失败");
				PayLogger.uploadLog(json,13);
				PayLogger.error(error);
			}
		});

	}


}
