/*
 * Builds and runs a payment dialog: onCreate draws a panel in code, reads the order from the
 * intent's itemInfo map, and shows the price, an optional discount and the Alipay and WeChat
 * buttons. A button click locks the panel, serialises the order with the chosen pay type and asks
 * WapPayManager for a payment URL, which is then opened in WebViewActivity. When the dialog
 * resumes after a click, queryPayResult polls the server, retrying once a second through
 * retryHandler, and reports success or failure to WapPayManager's payCallback before it finishes.
 * The fields paying, clickCount and retryCount carry this state from one callback to the next.
 */
package com.valrira.wappay.ui.activity.implement;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrira.PayManager;
import com.valrira.commonlib.http.HttpCallback;
import com.valrira.commonlib.http.HttpClient;
import com.valrira.commonlib.net.api.ApiUrls;
import com.valrira.wappay.WapPayManager;
import com.valrira.wappay.callback.MessageCallback;
import com.valrira.wappay.log.PayLogger;
import com.valrira.wappay.model.DeviceInfo;
import com.valrira.wappay.model.PayOrder;
import com.valrira.wappay.ui.activity.ActivityInterface;
import com.valrira.wappay.ui.activity.WebViewActivity;
import com.valrira.wappay.ui.floating.ButtonDrawables;
import com.valrira.wappay.ui.floating.FloatWindow;
import com.valrira.wappay.ui.floating.IconCache;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 支付界面的实现类
 * 
 */
public class PayActivityImpl implements View.OnClickListener, ActivityInterface {
	private ImageView closeButton;
	private RelativeLayout wxPayButton;
	private RelativeLayout aliPayButton;
	private TextView priceView, discountView;
	private TextView nameView;
	/**
	 * Set by either pay button click; onResume queries the server only while this is true.
	 */
	public boolean paying = false;// "支付页面是否响应过点击事件"
	private String wxPayCode = "";
	private String aliPayCode = "";
	/**
	 * Counts pay clicks, and each onResume also increments it; onResume queries only when the
	 * value was already above zero and paying is true.
	 */
	private int clickCount = 0;// "点击次数"
	/**
	 * Failed result queries so far; it is only ever incremented, so the retry limit covers every
	 * query made while this object lives.
	 */
	private int retryCount = 0;// "查询支付结果重试次数"

	private Activity activity;
	// 折扣率在itemInfo中的键
	private String rateKey;
	/**
	 * Copied from itemInfo in onCreate; payType and payCode stay null until a pay button is
	 * clicked.
	 */
	private String orderId, productName, pointNumber, payType, payCode, jsonExt,appKey;
	/**
	 * Price in hundredths of a yuan: 200 is shown as 2.0元.
	 */
	private int price;
	/**
	 * JSON order string from buildOrderInfo; it is rebuilt on each pay click and sent with log
	 * uploads and to the web view.
	 */
	private String orderInfo;

	/**
	 * Only keeps the host activity; all UI work waits for onCreate, which the host reaches through
	 * reflection.
	 */
	public PayActivityImpl(Activity activity) {
		PayLogger.warn("PayActivityImpl SdkVersion = 1.3.4");
		this.activity = activity;
	}

	/**
	 * Invoked by reflection after the host's super.onCreate and initDelegate.
	 */
	@Override
	public void onCreate() {
		PayLogger.debug("PayActivityImpl onCreate" + "1.3.4");
		// 透明背景
		ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
		activity.getWindow().setBackgroundDrawable(cd);
		// 无标题栏
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 布局位置
		WindowManager.LayoutParams params;
		Resources res = activity.getResources();
		// 自定义布局大小 竖屏取屏幕宽度80%，横屏取50%，高度自适应
		int widthPx = res.getDisplayMetrics().widthPixels;
		params = activity.getWindow().getAttributes();

		int dp10 = FloatWindow.dpToPx(activity, 10);
		int dp5 = FloatWindow.dpToPx(activity, 5);
		int panelWidth, iconPad;
		// With widthPx 1080 in portrait, panelWidth is 864; if dpToPx gives 60 for 20 and 90 for
		// 30, then iconPad is (864 - 60) / 2 - 90 = 312 px.
		if (res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			panelWidth = (int) (widthPx * 0.8);// 期望的宽度
			iconPad = (panelWidth - FloatWindow.dpToPx(activity, 20)) / 2
					- FloatWindow.dpToPx(activity, 30);
		} else {
			panelWidth = (int) (widthPx * 0.5);// 期望的宽度
			iconPad = (panelWidth - FloatWindow.dpToPx(activity, 20)) / 2
					- FloatWindow.dpToPx(activity, 50);
		}
		// Setting the window attributes turns the activity into a floating panel that is
		// panelWidth wide, with a height that follows its content.
		params.width = panelWidth;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		activity.getWindow().setAttributes(params);

		RelativeLayout mainLayer = new RelativeLayout(activity);
		mainLayer.setLayoutParams(new RelativeLayout.LayoutParams(
				panelWidth, WindowManager.LayoutParams.WRAP_CONTENT));
		mainLayer.setBackgroundDrawable(ButtonDrawables.createPanelBackground(activity));

		TextView title = new TextView(activity);
		RelativeLayout.LayoutParams paraTitle = new RelativeLayout.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		paraTitle.addRule(RelativeLayout.CENTER_HORIZONTAL);
		paraTitle.topMargin = dp10;
		paraTitle.bottomMargin = dp10;
		title.setText("商品信息");
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		title.setTextColor(Color.parseColor("#777777"));
		// The numeric ids tie the layout together: the BELOW and RIGHT_OF rules refer to them, and
		// onClick dispatches on 2, 8 and 6, so an id must be changed in both places.
		title.setId(1);
		mainLayer.addView(title, paraTitle);

		// 关闭按钮
		closeButton = new ImageView(activity);
		RelativeLayout.LayoutParams paraCloseButton = new RelativeLayout.LayoutParams(
				FloatWindow.dpToPx(activity, 25),
				FloatWindow.dpToPx(activity, 15));
		paraCloseButton.topMargin = dp10;
		// For this parent-alignment rule the 1 acts only as a nonzero true flag; it does not point
		// at the title.
		paraCloseButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
		mainLayer.addView(closeButton, paraCloseButton);
		closeButton.setPadding(0, 0, dp10, 0);
		Drawable closeDraw = ButtonDrawables.getIcon(activity, IconCache.closeKey);
		closeButton.setImageDrawable(closeDraw);
		closeButton.setId(2);

		// title下划线
		View titleDownLine = new View(activity);
		titleDownLine.setBackgroundColor(Color.parseColor("#bbbbbb"));
		RelativeLayout.LayoutParams paraDownLine = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				FloatWindow.dpToPx(activity, 1));
		paraDownLine.addRule(RelativeLayout.BELOW, 1);
		titleDownLine.setId(3);
		mainLayer.addView(titleDownLine, paraDownLine);

		// 商品价格
		TextView priceTitleView = new TextView(activity);

		RelativeLayout.LayoutParams paraPriceTitleView = new RelativeLayout.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		paraPriceTitleView.addRule(RelativeLayout.BELOW, 3);
		paraPriceTitleView.topMargin = dp10;
		paraPriceTitleView.leftMargin = dp10;
		priceTitleView.setText(Html.fromHtml("商品价格:"));
		priceTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		priceTitleView.setTextColor(Color.parseColor("#333333"));
		priceTitleView.setId(11);
		mainLayer.addView(priceTitleView, paraPriceTitleView);

		// 商品价格
		priceView = new TextView(activity);

		RelativeLayout.LayoutParams paraPriceView = new RelativeLayout.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		paraPriceView.addRule(RelativeLayout.BELOW, 3);

		paraPriceView.addRule(RelativeLayout.RIGHT_OF, 11);

		paraPriceView.topMargin = dp10;
		paraPriceView.leftMargin = dp5;
		priceView.setText(Html.fromHtml("2元"));
		priceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		priceView.setTextColor(Color.parseColor("#333333"));
		priceView.setId(4);
		mainLayer.addView(priceView, paraPriceView);

		// 折扣的金额
		discountView = new TextView(activity);

		RelativeLayout.LayoutParams paraDiscountView = new RelativeLayout.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		paraDiscountView.addRule(RelativeLayout.BELOW, 3);

		// Sits to the right of the price, so the struck-through original price and the discounted
		// price read side by side.
		paraDiscountView.addRule(RelativeLayout.RIGHT_OF, 4);

		paraDiscountView.topMargin = dp10;
		paraDiscountView.leftMargin = dp5;
		discountView.setText("1元");
		discountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		discountView.setTextColor(Color.parseColor("#333333"));
		discountView.setId(10);
		mainLayer.addView(discountView, paraDiscountView);

		// 商品名称
		nameView = new TextView(activity);
		RelativeLayout.LayoutParams paraNameView = new RelativeLayout.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		paraNameView.addRule(RelativeLayout.BELOW, 11);
		paraNameView.topMargin = dp5;
		paraNameView.leftMargin = dp10;
		nameView.setText("商品名称:");
		nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		nameView.setTextColor(Color.parseColor("#777777"));
		nameView.setId(5);
		mainLayer.addView(nameView, paraNameView);

		// 支付宝
		aliPayButton = new RelativeLayout(activity);
		aliPayButton.setId(8);
		RelativeLayout.LayoutParams paraAliPayLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				FloatWindow.dpToPx(activity, 40));
		paraAliPayLayout.addRule(RelativeLayout.BELOW, 5);
		paraAliPayLayout.leftMargin = dp10;
		paraAliPayLayout.topMargin = dp10;
		paraAliPayLayout.rightMargin = dp10;
		aliPayButton.setBackgroundDrawable(ButtonDrawables.createButtonBackground(activity));

		ImageView aliPayView = new ImageView(activity);
		RelativeLayout.LayoutParams paraAliPayView = new RelativeLayout.LayoutParams(
				FloatWindow.dpToPx(activity, 20),
				FloatWindow.dpToPx(activity, 20));
		paraAliPayView.addRule(RelativeLayout.CENTER_VERTICAL);
		// iconPad pushes the icon in from the row's left edge; the label follows it through
		// RIGHT_OF on the icon's id.
		paraAliPayView.leftMargin = iconPad;
		aliPayButton.addView(aliPayView, paraAliPayView);

		Drawable aliPayDraw = ButtonDrawables
				.getIcon(activity, IconCache.alipayKey);
		aliPayView.setImageDrawable(aliPayDraw);
		aliPayView.setId(9);

		mainLayer.addView(aliPayButton, paraAliPayLayout);

		TextView aliPayText = new TextView(activity);
		aliPayText.setId(7);
		RelativeLayout.LayoutParams paraAliPayText = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		paraAliPayText.addRule(RelativeLayout.CENTER_VERTICAL);
		paraAliPayText.addRule(RelativeLayout.RIGHT_OF, 9);
		paraAliPayText.leftMargin = dp10;
		aliPayButton.addView(aliPayText, paraAliPayText);
		aliPayText.setTextColor(Color.parseColor("#333333"));
		aliPayText.setText("支付宝支付");
		aliPayText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

		// 微信支付
		wxPayButton = new RelativeLayout(activity);

		wxPayButton.setId(6);

		RelativeLayout.LayoutParams paraWxLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				FloatWindow.dpToPx(activity, 40));

		// The WeChat row is anchored below the Alipay row (id 8), which is itself below the
		// product name.
		paraWxLayout.addRule(RelativeLayout.BELOW, 8);
		paraWxLayout.leftMargin = dp10;
		paraWxLayout.topMargin = dp10;
		paraWxLayout.rightMargin = dp10;

		wxPayButton.setBackgroundDrawable(ButtonDrawables.createButtonBackground(activity));
		ImageView weChatView = new ImageView(activity);

		RelativeLayout.LayoutParams paraWeChatView = new RelativeLayout.LayoutParams(
				FloatWindow.dpToPx(activity, 20),
				FloatWindow.dpToPx(activity, 20));
		paraWeChatView.addRule(RelativeLayout.CENTER_VERTICAL);
		paraWeChatView.leftMargin = iconPad;

		wxPayButton.addView(weChatView, paraWeChatView);

		Drawable weChatDraw = ButtonDrawables
				.getIcon(activity, IconCache.wechatKey);
		weChatView.setImageDrawable(weChatDraw);

		weChatView.setId(7);

		TextView wxPayText = new TextView(activity);
		RelativeLayout.LayoutParams paraWxPayText = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		paraWxPayText.leftMargin = dp10;
		// RIGHT_OF resolves among the children of wxPayButton, where id 7 is the WeChat icon.
		paraWxPayText.addRule(RelativeLayout.RIGHT_OF, 7);
		paraWxPayText.addRule(RelativeLayout.CENTER_VERTICAL);
		wxPayButton.addView(wxPayText, paraWxPayText);
		wxPayText.setTextColor(Color.parseColor("#333333"));
		wxPayText.setText("微信支付");
		wxPayText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

		mainLayer.addView(wxPayButton, paraWxLayout);


		wxPayButton.setClickable(true);
		aliPayButton.setClickable(true);

		// 客服电话
		TextView supportText = new TextView(activity);
		supportText.setText("客服电话：4000-000-000");
		supportText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		supportText.setTextColor(Color.parseColor("#777777"));

		supportText.setPadding(0, 0, dp10, dp10);

		RelativeLayout.LayoutParams paraSupportText = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Anchored under the WeChat row, which is the last row of the panel.
		paraSupportText.addRule(RelativeLayout.BELOW, 6);
		paraSupportText.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		paraSupportText.topMargin = dp5;
		mainLayer.addView(supportText, paraSupportText);

		activity.setContentView(mainLayer);

		// setFinishOnTouchOutside exists from API 11; with false, a tap outside the panel does not
		// close it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			activity.setFinishOnTouchOutside(false);
		}
		// 处理参数
		@SuppressWarnings("unchecked")
		HashMap<String, Object> itemInfo = (HashMap<String, Object>) activity
				.getIntent().getSerializableExtra("itemInfo");
		// itemInfo must be present and must hold an Integer under price: a missing map or price
		// throws, while missing strings just stay null.
		orderId = (String) itemInfo.get("orderId");
		productName = (String) itemInfo.get("productName");
		pointNumber = (String) itemInfo.get("pointNumber");
		price = (Integer)itemInfo.get("price");
		appKey = (String)itemInfo.get("appKey");
		jsonExt = (String)itemInfo.get("jsonExt");
		wxPayCode = (String)itemInfo.get("wxPayCode");
		aliPayCode = (String)itemInfo.get("aliPayCode");

		// 生成订单字符串
		orderInfo = buildOrderInfo();
		// 折扣率
		String rate = (String)itemInfo.get(rateKey);

		// Dividing by 100.0 keeps the cents in a double: 250 shows as 2.5元 and 200 as 2.0元.
		priceView.setText((price / 100.0) + "元");

		if (TextUtils.isEmpty(wxPayCode)) {
			wxPayButton.setVisibility(View.GONE);
		} else if (TextUtils.isEmpty(aliPayCode)) {
			aliPayButton.setVisibility(View.GONE);
		}

		// With a rate, the original price is struck through and the discounted price is shown in
		// orange; without a rate the discount view is hidden.
		if (TextUtils.isEmpty(rate)) {
			discountView.setVisibility(View.GONE);
		} else {
			priceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);// 中间画线
			// Adding 0.5 before truncation rounds to the nearest cent: price 199 at rate 0.5 gives
			// 99.5 + 0.5 = 100, shown as 1.0元. A result of 0 is raised to 1, and the discount is
			// only displayed, since buildOrderInfo still sends price.
			int discountPrice = (int) (price * Double.valueOf(rate) + 0.5);
			if (discountPrice <= 0) {
				discountPrice = 1;
			}
			discountView.setText(Html.fromHtml("<font color='#F77D00'>"
					+ (discountPrice / 100.0) + "元</font>"));
		}
		nameView.setText("商品名称：" + productName);

		wxPayButton.setOnClickListener(this);
		aliPayButton.setOnClickListener(this);

		closeButton.setOnClickListener(this);

		PayLogger.info("展示支付页面");
		// Log code 6 marks the dialog being shown; the clicks log 8 for Alipay and 7 for WeChat, a
		// close logs 4, a paid result 2 and a final failure 3.
		PayLogger.uploadLog(orderInfo, 6);
	}


	@Override
	public void onClick(View v) {
		// Dispatches on the ids set in onCreate: 2 for close, 8 for the Alipay row and 6 for the
		// WeChat row.
		switch (v.getId()) {
		case 2: // close
			PayLogger.info("点击关闭弹框");
			PayLogger.uploadLog(orderInfo, 4);
			// Closing hides the overlay, reports cancel code 3 to the app's callback, and then
			// ends the dialog.
			unlockButtons();
			WapPayManager.getInstance()
					.payCallback
					.onFail(3, "三方支付取消");
			finish();
			break;
		case 8: // alipay
			// paying and clickCount arm the result query that onResume runs when the user comes
			// back from the web view.
			paying = true;
			clickCount++;
			lockButtons();// 遮罩
			PayLogger.info("点击支付宝支付");
			payType = "1";
			payCode = aliPayCode;
			// Rebuilt after payType and payCode are set, so the request carries the chosen method.
			orderInfo = buildOrderInfo();
			PayLogger.uploadLog(orderInfo, 8);

			// On success the returned string is opened as a URL in WebViewActivity and this panel
			// stays locked underneath; on failure the buttons are unlocked so the user can try
			// again.
			WapPayManager.getInstance().requestWapPay(activity, orderInfo,
					new MessageCallback() {

						@Override
						public void onSuccess(String data) {
							PayLogger.info(data);
							Intent webViewIntent = new Intent(activity,
									WebViewActivity.class);
							webViewIntent.putExtra("url", data);
							webViewIntent.putExtra("payData", orderInfo);
							webViewIntent.putExtra("orderId", orderId);

							activity.startActivity(webViewIntent);
						}

						@Override
						public void onFail(String errorMsg) {

							unlockButtons();

							PayLogger.debug("4," + "错误返回：" + errorMsg);
						}
					});
			break;
		case 6: // wxpay

			// 先判断是否已经安装了微信
			List<PackageInfo> pinfo = activity.getPackageManager()
					.getInstalledPackages(0);
			boolean installedWX = false;
			for (int i = 0; pinfo != null && i < pinfo.size(); ++i) {
				if (pinfo.get(i).packageName.equals("com.tencent.mm")) {
					installedWX = true;
					break;
				}
			}
			if (!installedWX) {
				Toast.makeText(activity, "微信未安装，无法调用微信支付",
						Toast.LENGTH_SHORT).show();
				return;
			}
			paying = true;
			clickCount++;
			PayLogger.info("点击微信支付:" + orderInfo);

			lockButtons();// 遮罩
			payType = "2";
			payCode = wxPayCode;
			// Rebuilt with type 2 and the WeChat code; unlike the Alipay path, this path also
			// stores the order through PayManager.saveOrderInfo before it requests the URL.
			orderInfo = buildOrderInfo();
			// 保存订单信息
			PayManager
					.getInstance()
					.saveOrderInfo(orderId, pointNumber, String.valueOf(price),
							payCode, payType);

			PayLogger.uploadLog(orderInfo, 7);

			WapPayManager.getInstance().requestWapPay(activity, orderInfo,
					new MessageCallback() {

						@Override
						public void onSuccess(String data) {
							PayLogger.info(data);
							Intent webViewIntent = new Intent(activity,
									WebViewActivity.class);
							webViewIntent.putExtra("url", data);
							webViewIntent.putExtra("payData", orderInfo);
							webViewIntent.putExtra("orderId", orderId);
							activity.startActivity(webViewIntent);
						}

						@Override
						public void onFail(String errorMsg) {
							unlockButtons();
							PayLogger.debug("4," + "错误返回：" + errorMsg);
						}
					});
			break;
		}
	}

	/**
	 * Shows the FloatWindow overlay and disables all three controls, so no second click can start
	 * another request while one is running.
	 */
	private void lockButtons() {
		FloatWindow.getInstance().show(activity);
		aliPayButton.setEnabled(false); // 使得标题与按钮显示成灰色且无效
		wxPayButton.setEnabled(false);
		closeButton.setEnabled(false);
	}

	/**
	 * Undoes lockButtons; it is called on close, on a failed URL request and when polling ends.
	 */
	public void unlockButtons() {
		FloatWindow.getInstance().hide();
		aliPayButton.setEnabled(true);
		wxPayButton.setEnabled(true);
		closeButton.setEnabled(true);
	}


	/**
	 * Snapshots the current fields into a PayOrder; productName fills both the point description
	 * and the product name, and DeviceInfo turns the order into the JSON string.
	 */
	private String buildOrderInfo() {
		PayOrder payOrder = new PayOrder();
		payOrder.setPayCode(payCode);
		payOrder.setPrice(price);
		payOrder.setPointNumber(pointNumber);
		payOrder.setPointDesc(productName);
		payOrder.setPayType(payType);
		payOrder.setOrderId(orderId);
		payOrder.setExt(jsonExt);
		payOrder.setProductName(productName);

		return new DeviceInfo(payOrder).toJson();
	}

	@Override
	public void onResume() {
		PayLogger.debug("PayActivityImpl onResume");
		// The first onResume after creation finds clickCount at 0, logs, and raises it to 1; after
		// one Alipay click it is 2, so the next resume starts a query and leaves it at 3.
		if (clickCount == 0) {
			PayLogger.debug("onResume before pay");
		}
		if (clickCount++ > 0 && paying) {
			// 如果已经响应过点击,并且执行onResume方法,则执行此处代码
			PayLogger.debug("onResume after pay");
			queryPayResult();
		}
	}

	/**
	 * Each call sends a freshly built order to the pay result URL and locks the panel again; the
	 * response then decides between success and retryPay.
	 */
	private void queryPayResult() {
		String data = buildOrderInfo();
		// 锁定按钮并显示遮罩
		lockButtons();
		HttpClient.getInstance().postData(ApiUrls.getPayResultUrl(), data,
				new HttpCallback() {

					@Override
					public void onResponse(String data) {

						// 查询服务端返回订单支付结果
						PayLogger.info("支付结果 data = " + data);

						if (TextUtils.isEmpty(data)) {
							retryPay();
							return;
						}

						try {
							JSONObject jsonObj = new JSONObject(data);
							boolean hasCode = jsonObj.has("resultCode");

							if (hasCode) {
								// optInt reads a non-numeric value as 0, which also ends in
								// retryPay.
								int resultCode = jsonObj.optInt("resultCode");
								// Only resultCode 200 counts as paid. An empty answer, a missing
								// code, any other code, or unparsable JSON goes to retryPay.
								if (resultCode == 200) {
									// 支付成功
									unlockButtons();
									PayLogger.uploadLog(orderInfo, 2);
									WapPayManager.getInstance()
											.payCallback
											.onSuccess();
									// Goes through this class's finish, which does nothing once
									// onDestroy has cleared activity.
									PayActivityImpl.this.finish();
								} else {

									retryPay();
								}
							} else {
								retryPay();
							}
						} catch (Exception e) {
							retryPay();
						}
					}

					@Override
					public void onError(String exceptionInfo) {

						// Transport errors count as failed queries too.
						PayLogger.error(exceptionInfo);

						retryPay();
					}

					// retryCount is incremented before the check, so counts 1 to 3 schedule
					// another query after 1000 ms and the fourth failure reports code 2 and
					// closes; on a fresh object that is at most four queries.
					private void retryPay() {
						PayLogger.error("支付失败，开始重试," + "重试次数：" + ++retryCount);
						if (retryCount > 3) {
							PayLogger.uploadLog(orderInfo, 3);
							unlockButtons();
							WapPayManager.getInstance()
									.payCallback
									.onFail(2, "支付失败");

							PayActivityImpl.this.finish();
						} else {
							// 1秒后重新查询支付结果
							retryHandler.sendEmptyMessageDelayed(1, 1000);
						}
					}

				});
	}

	/**
	 * Created while PayActivityImpl is constructed in the host's onCreate, so it binds to the main
	 * thread's looper; every message, whatever its what value, runs queryPayResult again.
	 */
	Handler retryHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			queryPayResult();
		}
	};

	@Override
	public void onPause() {
		PayLogger.debug("PayActivityImpl onPause");
	}

	@Override
	public void onDestroy() {
		PayLogger.debug("PayActivityImpl onDestroy");
		// Clearing the activity turns later finish calls into no-ops, for example one from an HTTP
		// response that arrives after the host is gone.
		activity = null;
	}

	@Override
	public void finish() {
		PayLogger.debug("PayActivityImpl finish");
		if (activity != null) {
			activity.finish();
		}
	}

}
