/*
 * Checks the ad facades and ReflectInvoker under Robolectric with no ad plugin loaded. One
 * Listener implements all five listener interfaces and records each callback as "load N" or "show
 * N" in a shared list, so assertions compare both the count and the order of callbacks. The first
 * test covers preload, show and setter calls, the second a banner's repeating five-second retry on
 * the main looper, and the third ReflectInvoker with JDK classes.
 */
package com.ads.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.IntConsumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * JUnit builds a new test instance per method, so each test starts with an empty list.
     */
    private final List<String> codes = new ArrayList<>();

    private class Listener implements AdOpenListener, AdLoadListener, AdPlayListener, AdRequestListener, AdExposeListener {
        @Override
        public void onLoadError(int code) {
            codes.add("load " + code);
        }

        @Override
        public void onShowError(int code) {
            codes.add("show " + code);
        }
    }

    @Test
    public void facadesReport104WhileTheAdPluginIsAbsent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Listener listener = new Listener();
        BannerView.loadAd(activity, "b", listener);
        InterstitialAds.preloadAd(activity, "i", listener);
        NativeAds.preloadAd(activity, "n", listener);
        RewardAds.preloadAd(activity, "r", listener);
        SplashAds.preloadAd(activity, "s", listener);
        // Five preloads must each report once, giving exactly five "load 104" entries.
        assertEquals(Collections.nCopies(5, "load 104"), codes);
        // Cleared so the next check counts only show failures.
        codes.clear();

        assertFalse(InterstitialAds.showAdWithCallback(activity, "i", 0, listener));
        assertNull(NativeAds.createAdView(activity, "n", listener));
        assertFalse(RewardAds.showAdWithCallback(activity, "r", listener));
        assertFalse(SplashAds.showAdWithCallback(activity, "s", listener));
        // The four show-style calls above must each report once with "show 104" and return false
        // or null.
        assertEquals(Collections.nCopies(4, "show 104"), codes);

        // These calls take no listener, so they add nothing to codes and only their false results
        // are checked.
        assertFalse(BannerView.isAdReady(activity, "b"));
        assertFalse(InterstitialAds.isAdAvailable(activity, "i") || InterstitialAds.showAd(activity, "i", 0));
        assertFalse(NativeAds.isAdAvailable(activity, "n"));
        assertFalse(RewardAds.isAdAvailable(activity, "r") || RewardAds.canShowAd(activity, "r"));
        assertFalse(SplashAds.isAdAvailable(activity, "s") || SplashAds.canShowAd(activity, "s"));
        // The setters are only required to return without throwing.
        NativeAds.setOption(activity, "n", 1);
        NativeAds.setTestDevices(activity, List.of("d"));
        SplashAds.setStyle(activity, 1);
        SplashAds.setTheme(activity, 1);
        SplashAds.setMode(activity, 1);
    }

    @Test
    public void attachedBannerViewWaitsForThePluginEveryFiveSeconds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        View banner = BannerView.createView(activity, "b", 320, 50, new Listener());
        root.addView(banner);
        // Runs the tasks due now, such as the attach handling, and leaves delayed ones queued.
        shadowOf(Looper.getMainLooper()).idle();
        Duration first = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
        // The first retry must be queued exactly 5000 ms after the current uptime.
        assertEquals(SystemClock.uptimeMillis() + 5000, first.toMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // After that retry runs, another one is queued 5000 ms later, so the wait repeats.
        assertEquals(first.toMillis() + 5000, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis());
        // The plugin never appears, so the banner adds no child view.
        assertEquals(0, ((BannerView) banner).getChildCount());
        root.removeView(banner);
        shadowOf(Looper.getMainLooper()).idle();
        // Duration.ZERO means the queue is empty: detaching the banner cancelled its pending
        // retry.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void reflectInvokerCallsByNameOrFallsBackToTheDefault() {
        // Resolves to valueOf(String) once the int overload rejects "42", returning 42.
        assertEquals(Integer.valueOf(42), ReflectInvoker.invokeWithDefault("java.lang.Integer", "valueOf", -1, new Object[]{"42"}));
        // An unknown method name ends in NoSuchMethodException, so the default -1 comes back.
        assertEquals(Integer.valueOf(-1), ReflectInvoker.invokeWithDefault("java.lang.Integer", "noSuchMethod", -1, new Object[]{"42"}));
        // An unknown class fails in Class.forName and also yields -1.
        assertEquals(Integer.valueOf(-1), ReflectInvoker.invokeWithDefault("no.such.Plugin", "valueOf", -1, new Object[]{"42"}));

        // Only "accept" is mapped, to the private Listener's onShowError.
        IntConsumer proxy = (IntConsumer) ReflectInvoker.createProxy(new Listener(), "java.util.function.IntConsumer",
                Map.of("accept", "onShowError"));
        // The boxed 7 is unboxed into onShowError(int), which records "show 7".
        proxy.accept(7);
        assertEquals(List.of("show 7"), codes);
    }
}
