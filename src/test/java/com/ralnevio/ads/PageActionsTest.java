package com.ralnevio.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.ralnevio.ads.internal.AdBrowserView;
import com.ralnevio.database.DownloadCompleteDao;
import com.ralnevio.engine.DownloadClient;
import com.ralnevio.standin.StandIn;
import com.ralnevio.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class PageActionsTest {

    @Test
    public void theLinksOfAPageDownloadListAppsOpenTheBrowserAndClose() throws Exception {
        StandInServer server = StandIn.server();
        Activity activity = AdHost.start();
        AdHost host = new AdHost();
        AdView banner = new AdView(activity, "top");
        banner.setPublisherId("pub-page");
        banner.setAdListener(host.listener);
        activity.setContentView(banner);
        banner.loadAd(new AdRequest());
        WebView page = AdHost.loadedPage(banner);
        AdHost.follow(page, "coco://onload");

        // click: the app is downloaded through the service
        String pkg = "com.example.farmday";
        String durl = StandInServer.FILES + "/apk/" + pkg + ".apk#pkg=" + pkg + "&dlappv=2";
        // durl is encoded so its # part with pkg and dlappv reaches the click as one parameter.
        // After the download, an evt=10 request must have been made.
        AdHost.follow(page, "coco://click?clicktype=1&evt=10&durl=" + URLEncoder.encode(durl, "UTF-8"));
        StandIn.await(() -> new DownloadCompleteDao().findByPackageName(pkg) != null);
        assertTrue(server.requests("api.adserver.example", "/core/url").stream()
                .anyMatch(r -> "10".equals(r.param("evt"))));

        // apps: the page's callback gets the lists that the client last loaded
        DownloadClient client = DownloadClient.getInstance(activity, null);
        client.loadDownloadedApps();
        StandIn.await(() -> client.getDownloadedApps() != null && !client.getDownloadedApps().isEmpty());
        AdHost.follow(page, "coco://apps?callback=onApps&apps=" + pkg + ",com.example.cardking");
        StandIn.await(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith("javascript:onApps"));
        assertTrue(shadowOf(page).getLastLoadedUrl().contains(pkg));

        // install: the downloaded APK is handed to the installer; start: an installed app opens
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the installs that the download started
        }
        AdHost.follow(page, "coco://install?packagename=" + pkg + "&evt=10");
        StandIn.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The install intent points at the downloaded file named after the package.
        assertTrue(shadowOf(activity).getNextStartedActivity().getData().getPath().endsWith(pkg + ".apk"));
        // start opens an app only once a launcher for it exists. The intent is read right away,
        // without waiting, so start must act at once.
        AdHost.installLauncher(pkg);
        AdHost.follow(page, "coco://start?packagename=" + pkg);
        assertEquals(pkg, shadowOf(activity).getNextStartedActivity().getPackage());

        // openh5: the in-app browser opens the page
        AdHost.follow(page, "coco://openh5?redirect="
                + URLEncoder.encode("http://m.recommend.example/h5/?id=3", "UTF-8"));
        // The browser is added to the window manager, not the activity's layout, so it is looked
        // for among the shadow's views.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        StandIn.await(() -> windows.getViews().stream().anyMatch(v -> v instanceof AdBrowserView));
        View browser = windows.getViews().stream().filter(v -> v instanceof AdBrowserView).findFirst().get();
        WebView web = AdHost.webView(browser);
        assertEquals("http://m.recommend.example/h5/?id=3", shadowOf(web).getLastLoadedUrl());
        // its bar: back after the page moved on, the menu's open-in-browser, close
        shadowOf(web).pushEntryToHistory("http://m.recommend.example/h5/?id=3");
        shadowOf(web).pushEntryToHistory("http://m.recommend.example/h5/?id=4");
        browser.findViewById(301).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // the back key goes back once a press
        shadowOf(web).pushEntryToHistory("http://m.recommend.example/h5/?id=5");
        shadowOf(web).pushEntryToHistory("http://m.recommend.example/h5/?id=6");
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(web, "getListenerInfo"), "mOnKeyListener");
        keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(2, shadowOf(web).getGoBackInvocations());
        browser.findViewById(304).performClick();
        // The menu item is looked for in every window, not just inside the browser view.
        // findViewById with these fixed ids gives null if the views are renumbered.
        View open = windows.getViews().stream().map(v -> (View) v.findViewById(12347)).filter(v -> v != null).findFirst().get();
        open.performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        browser.findViewById(12345).performClick();
        // Closing removes the browser from the window manager.
        StandIn.await(() -> !windows.getViews().contains(browser));

        // a market click whose link ends with its package
        AdHost.follow(page, "coco://click?clicktype=8&durl=" + URLEncoder.encode(StandInServer.FILES + "/apk/" + pkg + ".apk#pkg=" + pkg, "UTF-8"));

        AdHost.follow(page, "coco://close");
        // After the close, the page must no longer be shown.
        StandIn.await(() -> !page.isShown());
    }
}
