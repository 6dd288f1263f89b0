package com.ralnevio.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.ralnevio.ads.AdHost;
import com.ralnevio.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Starts the example app under Robolectric against the stand-in servers, presses the button that
 * -Dpress names (Interstitial, Offer wall, Points, Store; none by default), prints the listener
 * callbacks and what the stand-in received, and writes target/example.png. Robolectric is the
 * device; this class also plays the pages' part, following each loaded page's coco://onload.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ExampleRun {
    private final Set<WebView> loaded = new HashSet<WebView>();

    @Test
    public void run() throws Exception {
        StandInServer server = new StandInServer().start();
        AdHost.start();
        // setup() runs create, start and resume, so onCreate has started every ad load before the
        // first settle.
        ExampleActivity app = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        Activity screen = app;
        settle(app, 3);
        // With no -Dpress property nothing is pressed, and the start screen is what gets written.
        String press = System.getProperty("press", "");
        if (!press.isEmpty()) {
            // Button text is compared ignoring case, so -Dpress=store finds "Store". An unknown
            // name fails the run.
            Button button = AdHost.find(app.getWindow().getDecorView(), Button.class,
                    b -> b.getText().toString().equalsIgnoreCase(press));
            if (button == null) {
                throw new IllegalArgumentException("no button " + press);
            }
            app.say("press " + press);
            button.performClick();
            settle(app, 3);
            // Robolectric records a started activity instead of launching it. The intent is built
            // into a real activity here, and that activity is the screen that gets written.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                screen = (Activity) Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
                settle(screen, 4);
            }
        }
        // Each request is printed with its adtype and evt parameters when present.
        System.out.println("[stand-in] received:");
        for (StandInServer.Recorded r : server.requests()) {
            System.out.println("  " + r.method + " " + r.host + r.path + (r.params.containsKey("adtype")
                    ? " adtype=" + r.param("adtype") : "") + (r.params.containsKey("evt") ? " evt=" + r.param("evt") : ""));
        }
        write(screen, "target/example.png");
        System.out.println("[example] screen written to target/example.png");
        server.stop();
    }

    /** Lets the app and its threads work for a while, following the onload of each loaded page. */
    private void settle(Activity activity, int seconds) throws Exception {
        // This is a wall-clock loop. Each pass advances the main looper by 50 ms, then sleeps 20
        // ms so that background threads can run.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (WebView page : pages(activity)) {
                // A page counts as loaded once loadDataWithBaseURL was called on it; only then is
                // its onload followed.
                if (!loaded.contains(page) && shadowOf(page).getLastLoadDataWithBaseURL() != null) {
                    loaded.add(page);
                    AdHost.follow(page, "coco://onload");
                }
            }
            Thread.sleep(20);
        }
    }

    private List<WebView> pages(Activity activity) throws Exception {
        List<WebView> pages = new ArrayList<WebView>();
        for (View root : roots(activity)) {
            collect(root, pages);
        }
        // The interstitial's and the offer wall's pages are also taken from the ads themselves
        // through AdHost.page. Null pages and pages already collected from the windows are
        // skipped.
        if (activity instanceof ExampleActivity) {
            for (Object ad : new Object[] { ((ExampleActivity) activity).interstitial, ((ExampleActivity) activity).wall }) {
                WebView page = AdHost.page(ad);
                if (page != null && !pages.contains(page)) {
                    pages.add(page);
                }
            }
        }
        return pages;
    }

    private static void collect(View v, List<WebView> pages) {
        if (v instanceof WebView) {
            pages.add((WebView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), pages);
            }
        }
    }

    /**
     * The decor view plus every view held by Robolectric's window manager, which includes windows
     * added over the activity.
     */
    private static List<View> roots(Activity activity) {
        List<View> roots = new ArrayList<View>();
        roots.add(activity.getWindow().getDecorView());
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        roots.addAll(windows.getViews());
        return roots;
    }

    /** Draws the activity and the windows over it (floating ads) into a PNG. */
    private static void write(Activity activity, String file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // At least 1x1, because createBitmap rejects a zero width or height, as with a decor view
        // that was never laid out.
        int w = Math.max(1, decor.getWidth());
        int h = Math.max(1, decor.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View root : roots(activity)) {
            // A window that was never laid out is measured at exactly the screen width and at most
            // the screen height.
            if (root.getWidth() == 0) {
                root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
                root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
            }
            canvas.save();
            // The decor view is drawn at the top and other windows are centred; a 300x400 window
            // on a 360x640 bitmap is drawn at (30, 120).
            canvas.translate((w - root.getWidth()) / 2f, root == decor ? 0 : (h - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
