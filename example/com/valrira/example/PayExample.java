/*
 * Runs one payment end to end under Robolectric. It starts the local pay server, points ApiUrls at
 * it and builds a PayOrder from system properties. It then calls WapPayManager.pay with a host
 * activity and pumps the main looper until either the callback records an outcome or pay() starts
 * an activity. If an activity was started, it builds that activity from the captured intent and
 * prints the text of chosen views. Otherwise it prints the outcome the callback stored.
 */
package com.valrira.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrira.Await;
import com.valrira.commonlib.net.api.ApiUrls;
import com.valrira.stub.PayServer;
import com.valrira.wappay.WapPayManager;
import com.valrira.wappay.callback.CodeCallback;
import com.valrira.wappay.model.PayOrder;
import com.valrira.wappay.ui.activity.JkPayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's example, run under Robolectric:
 * mvn -q test -Dtest=PayExample -Dproduct=Gold -Dprice=600
 * A host activity pays for the product (price in fen) against the stand-in pay server, opens the
 * activity that pay() starts and prints the pay panel, or prints what the callback got.
 */
@RunWith(RobolectricTestRunner.class)
public class PayExample {

    private String outcome;
    private Intent started;

    @Test
    public void run() throws Exception {
        PayServer server = PayServer.start(0);
        // ApiUrls.server is static and every URL builder reads it, so all later requests go to the
        // server just started.
        ApiUrls.server = server.url();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        PayOrder order = new PayOrder();
        // The time suffix gives each run a distinct order id.
        order.setOrderId("example-" + System.currentTimeMillis());
        order.setProductName(System.getProperty("product", "Gold"));
        order.setPointNumber("1");
        // parseInt throws NumberFormatException if -Dprice is not a whole number; the default 600
        // is in fen.
        order.setPrice(Integer.parseInt(System.getProperty("price", "600")));
        WapPayManager.getInstance().pay(host, order, new CodeCallback() {
            @Override
            public void onSuccess() {
                outcome = "onSuccess";
            }

            @Override
            public void onFail(int code, String msg) {
                outcome = "onFail code " + code + ": " + msg;
            }
        });
        // The || short-circuits, so once outcome is set the started activity is no longer polled
        // and started keeps its last value, which is null unless an activity was already seen.
        Await.until(() -> outcome != null || (started = shadowOf(host).getNextStartedActivity()) != null);
        if (started == null) {
            System.out.println(outcome);
        } else {
            // Building from the captured intent passes pay()'s extras to the panel activity.
            Activity panel = Robolectric.buildActivity(JkPayActivity.class, started).setup().get();
            System.out.println("Pay panel: " + text(panel.findViewById(1)));
            System.out.println(text(panel.findViewById(5)));
            System.out.println(text(panel.findViewById(11)) + " " + text(panel.findViewById(4)));
            // Views 8 and 6 are ViewGroups whose child at index 1 is a TextView; only the visible
            // ones are printed.
            for (int id : new int[]{8, 6}) {
                View button = panel.findViewById(id);
                if (button.getVisibility() == View.VISIBLE) {
                    System.out.println("Button: " + text(((ViewGroup) button).getChildAt(1)));
                }
            }
        }
        server.stop();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
