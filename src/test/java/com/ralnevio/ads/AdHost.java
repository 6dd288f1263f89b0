package com.ralnevio.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ralnevio.engine.AdService;
import com.ralnevio.exception.PBException;
import com.ralnevio.listener.AdListener;

import com.ralnevio.standin.StandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The host app's part for the ad tests: a device with storage, the SDK's service, an activity. */
public class AdHost {
    public final List<String> heard = new CopyOnWriteArrayList<String>();
    public final AdListener listener = new AdListener() {
        public void onReceiveAd() {
            heard.add("received");
        }

        public void onFailedToReceiveAd(PBException pe) {
            heard.add("failed " + pe.getErrorCode());
        }

        public void onPresentScreen() {
            heard.add("present");
        }

        public void onDismissScreen() {
            heard.add("dismiss");
        }
    };

    public static Activity start() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        AdService service = Robolectric.buildService(AdService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AdService.class),
                service.onBind(new Intent()));
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The device's active network: connected, of the given ConnectivityManager type. */
    public static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** An installed app with a launcher activity. */
    public static void installLauncher(String pkg) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(pkg), info);
        PackageInfo app = new PackageInfo();
        app.packageName = pkg;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = pkg;
        pm.installPackage(app);
    }

    /** The first view under root of the type that passes the test. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, Class<T> type, java.util.function.Predicate<T> which) {
        if (type.isInstance(root) && which.test((T) root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, which);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first web view under root. */
    public static WebView webView(View root) {
        return find(root, WebView.class, v -> true);
    }

    /** The web view that an ad object holds (searched through its fields, static ones too), as the device would know it. */
    public static WebView page(Object ad) throws Exception {
        List<WebView> found = pages(ad);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Every web view that an ad object holds. */
    public static List<WebView> pages(Object ad) throws Exception {
        List<WebView> found = new java.util.ArrayList<WebView>();
        pages(ad, 0, found);
        return found;
    }

    private static void pages(Object o, int depth, List<WebView> found) throws Exception {
        WebView view = o instanceof View ? webView((View) o) : null;
        if (view != null && !found.contains(view)) {
            found.add(view);
        }
        if (o == null || depth > 3 || !ours(o.getClass())) {
            return;
        }
        for (Class<?> c = o.getClass(); ours(c); c = c.getSuperclass()) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (!f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    pages(f.get(o), depth + 1, found);
                }
            }
        }
    }

    /** The ad's page once the SDK has loaded it. */
    public static WebView loadedPage(Object ad) throws Exception {
        StandIn.await(() -> {
            try {
                WebView page = page(ad);
                return page != null && shadowOf(page).getLastLoadDataWithBaseURL() != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return page(ad);
    }

    private static boolean ours(Class<?> c) {
        return c.getName().startsWith("com.ralnevio") || c.getName().startsWith("com.galribex");
    }

    /** Follows a link of the page, as the page would. */
    public static void follow(WebView view, String url) {
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }
}
