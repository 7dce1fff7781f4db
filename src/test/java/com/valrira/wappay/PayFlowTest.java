/*
 * Drives the wap pay library end to end under Robolectric against a local PayServer. pay() opens
 * the JkPayActivity panel, a pay-method click calls /pay/wap and opens a WebViewActivity, and
 * returning to the panel polls /pay/result. setUp gives each test a fresh PayServer and points the
 * static ApiUrls.server at it; answerAll swaps in a second server that gives one fixed body, for
 * unreadable answers. Callback outcomes are collected as strings in results and waited for with
 * Await.until.
 */
package com.valrira.wappay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.valrira.Await;
import com.valrira.commonlib.net.api.ApiUrls;
import com.valrira.stub.PayServer;
import com.valrira.wappay.callback.CodeCallback;
import com.valrira.wappay.callback.PayCallback;
import com.valrira.wappay.model.PayOrder;
import com.valrira.wappay.ui.activity.JkPayActivity;
import com.valrira.wappay.ui.activity.WebViewActivity;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayFlowTest {

    private PayServer server;
    private HttpServer other;
    /**
     * The answerAll server's handler runs on that server's own thread while the test thread reads
     * this list, hence a copy-on-write list.
     */
    private final List<String> otherPaths = new CopyOnWriteArrayList<>();
    private Activity host;
    private final List<String> results = new ArrayList<>();
    /**
     * Records outcomes as "success" or "fail <code>", so a test can compare the whole list, e.g.
     * List.of("fail 3").
     */
    private final CodeCallback callback = new CodeCallback() {
        @Override
        public void onSuccess() {
            results.add("success");
        }

        @Override
        public void onFail(int code, String msg) {
            results.add("fail " + code);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Port 0 takes a free port; because ApiUrls.server is static, every test points it again
        // at its own server.
        server = PayServer.start(0);
        ApiUrls.server = server.url();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        if (other != null) {
            other.stop(0);
        }
    }

    /** Points the library at a server that answers every request with status 200 and this body. */
    private void answerAll(String body) throws Exception {
        other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        other.createContext("/", exchange -> {
            otherPaths.add(exchange.getRequestURI().getPath());
            exchange.getRequestBody().readAllBytes();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // An empty body is announced with length -1, which HttpExchange takes as no body; 0
            // would mean chunked encoding.
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        other.start();
        // From here on, library calls go to this server instead of PayServer until the test ends.
        ApiUrls.server = "http://127.0.0.1:" + other.getAddress().getPort();
    }

    /**
     * Price is in hundredths: 1999 is shown as 19.99元. A null payType names no method, so
     * PayServer's init offers both Alipay and WeChat.
     */
    private static PayOrder order(String orderId, int price, String payType) {
        PayOrder order = new PayOrder();
        order.setOrderId(orderId);
        order.setProductName("Gold");
        order.setPointNumber("P1");
        order.setPrice(price);
        order.setPayType(payType);
        return order;
    }

    private Intent nextStarted() throws InterruptedException {
        // getNextStartedActivity removes the intent it returns, so each call consumes one start;
        // the one-slot array lets the lambda hand the intent out.
        Intent[] started = new Intent[1];
        Await.until(() -> (started[0] = shadowOf(host).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * Robolectric does not launch started activities itself, so the panel is built and set up from
     * the intent that pay() produced.
     */
    private JkPayActivity openPanel(PayOrder order) throws InterruptedException {
        WapPayManager.getInstance().pay(host, order, callback);
        Intent intent = nextStarted();
        assertEquals(JkPayActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(JkPayActivity.class, intent).setup().get();
    }

    /**
     * The panel's views have plain numeric ids; in these tests 8 starts Alipay (pay code PC1), 6
     * WeChat (PC2), 2 closes the panel, and 5 and 4 show the name and the price.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void payOpensPanelWithProductPriceAndPayMethods() throws Exception {
        JkPayActivity panel = openPanel(order("O1", 1999, null));
        assertEquals("商品名称：Gold", text(panel, 5));
        assertEquals("19.99元", text(panel, 4));
        assertEquals(View.VISIBLE, panel.findViewById(8).getVisibility());
        assertEquals(View.VISIBLE, panel.findViewById(6).getVisibility());
        Await.until(() -> server.received("/log/upload").stream().anyMatch(log -> log.contains("\"type\":10")));

        // payType "2" makes PayServer return only the PC2 code, so the Alipay view 8 is hidden.
        panel = openPanel(order("O2", 600, "2"));
        assertEquals(View.GONE, panel.findViewById(8).getVisibility());
        assertEquals(View.VISIBLE, panel.findViewById(6).getVisibility());
    }

    @Test
    public void payFailsWithCode4WhenRefusedAnd5WhenServerIsDown() throws Exception {
        // Price 0 makes PayServer's init answer code 1, which reaches the app as fail 4; once the
        // server is stopped the connection fails, giving fail 5 and no panel.
        WapPayManager.getInstance().pay(host, order("O1", 0, null), callback);
        Await.until(() -> results.contains("fail 4"));

        server.stop();
        WapPayManager.getInstance().pay(host, order("O1", 100, null), callback);
        Await.until(() -> results.contains("fail 5"));
        assertEquals(null, shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void backIsIgnoredAndCloseFailsWithCode3() throws Exception {
        JkPayActivity panel = openPanel(order("O1", 100, null));
        // Back does not close the panel; only the close view 2 does, reporting fail 3 at once.
        panel.onBackPressed();
        assertFalse(panel.isFinishing());
        panel.findViewById(2).performClick();
        assertEquals(List.of("fail 3"), results);
        assertTrue(panel.isFinishing());
    }

    @Test
    public void alipayOpensWapPayPageAndPayAppLinksGoToTheSystem() throws Exception {
        PayOrder order = order("O1", 100, null);
        order.setExt("{\"game\":\"g1\"}");
        JkPayActivity panel = openPanel(order);
        panel.findViewById(8).performClick();
        assertFalse(panel.findViewById(2).isEnabled());
        Intent intent = nextStarted();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        String url = intent.getStringExtra("url");
        // The page URL is the extra field of PayServer's /pay/wap answer, built from order id O1
        // and the Alipay pay code PC1-O1.
        assertEquals(server.url() + "/pay/page?orderId=O1&payCode=PC1-O1", url);
        assertEquals("{\"game\":\"g1\"}", new JSONObject(server.received("/pay/wap").get(0)).getString("ext"));

        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "alipays://pay?o=1"));
        assertEquals("alipays://pay?o=1", nextStarted().getDataString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void wapPayFailureUnlocksThePanelAndLeavesTheAppCallbackAlone() throws Exception {
        JkPayActivity panel = openPanel(order("O1", 100, null));
        // The panel was opened through PayServer; only the pay-method request reaches the
        // fixed-answer server, whose "not json" body cannot be read.
        answerAll("not json");
        panel.findViewById(8).performClick();
        Await.until(() -> panel.findViewById(2).isEnabled());

        // With that server stopped, the request fails to connect; both failures only re-enable the
        // close view and leave the callback and the panel untouched.
        other.stop(0);
        panel.findViewById(8).performClick();
        assertFalse(panel.findViewById(2).isEnabled());
        Await.until(() -> panel.findViewById(2).isEnabled());
        assertEquals(List.of(), results);
        assertFalse(panel.isFinishing());
    }

    @Test
    public void wechatNeedsTheWechatApp() throws Exception {
        JkPayActivity panel = openPanel(order("O1", 100, null));
        panel.findViewById(6).performClick();
        // Without a package named com.tencent.mm, WeChat is refused with a toast and the close
        // view stays enabled; once that package is installed, the same click opens the PC2 page.
        assertEquals("微信未安装，无法调用微信支付", ShadowToast.getTextOfLatestToast());
        assertTrue(panel.findViewById(2).isEnabled());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(host.getPackageManager()).installPackage(wechat);
        panel.findViewById(6).performClick();
        assertEquals(server.url() + "/pay/page?orderId=O1&payCode=PC2-O1", nextStarted().getStringExtra("url"));
    }

    /**
     * Simulates a user who picks Alipay and leaves for the pay page: the WebView start is consumed
     * and the panel is paused, so a later resume() is the return that starts result polling.
     */
    private ActivityController<JkPayActivity> payAndLeave(String orderId) throws Exception {
        WapPayManager.getInstance().pay(host, order(orderId, 100, null), callback);
        ActivityController<JkPayActivity> panel = Robolectric.buildActivity(JkPayActivity.class, nextStarted()).setup();
        panel.get().findViewById(8).performClick();
        nextStarted();
        return panel.pause();
    }

    @Test
    public void returnToThePanelFailsWithCode2AfterFourUnpaidOrEmptyAnswers() throws Exception {
        ActivityController<JkPayActivity> panel = payAndLeave("O1").resume();
        Await.until(() -> results.contains("fail 2"));
        // PayServer answers 201 (unpaid) to each /pay/result query; after four of them the app
        // gets fail 2 and the panel finishes.
        assertEquals(4, server.received("/pay/result").size());
        assertTrue(panel.get().isFinishing());

        panel = payAndLeave("O2");
        // Pointed away before resume, so all four result queries reach the empty-body server and
        // still end in fail 2.
        answerAll("");
        panel.resume();
        Await.until(() -> results.size() == 2);
        assertEquals(List.of("fail 2", "fail 2"), results);
        assertEquals(4, otherPaths.stream().filter("/pay/result"::equals).count());
        assertTrue(panel.get().isFinishing());
    }

    @Test
    public void returnToThePanelSucceedsForAPaidOrder() throws Exception {
        // Marked paid before the return, so the first /pay/result answer is 200 and no second
        // query is made.
        server.markPaid("O1");
        ActivityController<JkPayActivity> panel = payAndLeave("O1").resume();
        Await.until(() -> results.contains("success"));
        assertEquals(1, server.received("/pay/result").size());
        assertTrue(panel.get().isFinishing());
    }

    /**
     * Records queryOrder outcomes; the expectations show the point number P1 in the platform place
     * and order id O1 in the second place.
     */
    private final PayCallback payCallback = new PayCallback() {
        @Override
        public void onSuccess(String platform, String tradeNo) {
            results.add("success " + platform + " " + tradeNo);
        }

        @Override
        public void onFail(String platform, String code, String message) {
            results.add("fail " + platform + " " + code);
        }
    };

    @Test
    public void queryOrderReportsPaidAndUnpaid() throws Exception {
        // /pay/query answers 201 for an unpaid order, giving onFail, and 200 after markPaid,
        // giving onSuccess.
        WapPayManager.getInstance().queryOrder(order("O1", 100, null), payCallback);
        Await.until(() -> results.contains("fail P1 O1"));
        server.markPaid("O1");
        WapPayManager.getInstance().queryOrder(order("O1", 100, null), payCallback);
        Await.until(() -> results.contains("success P1 O1"));
        Await.until(() -> server.received("/log/upload").stream().anyMatch(log -> log.contains("\"type\":12")));
    }

    @Test
    public void queryOrderFailsOnAnEmptyOrCodelessAnswer() throws Exception {
        // An empty body and a JSON object with no code both end in onFail; each round stops its
        // server, so the next answerAll starts a new one and points ApiUrls at it again.
        for (String body : new String[]{"", "{}"}) {
            answerAll(body);
            WapPayManager.getInstance().queryOrder(order("O1", 100, null), payCallback);
            Await.until(() -> !results.isEmpty());
            assertEquals(List.of("fail P1 O1"), results);
            results.clear();
            other.stop(0);
        }
    }
}
