package com.ralnevio.example;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnevio.ads.AdRequest;
import com.ralnevio.ads.AdView;
import com.ralnevio.ads.InterstitialAd;
import com.ralnevio.ads.MoreGameButton;
import com.ralnevio.ads.OfferWallAd;
import com.ralnevio.exception.PBException;
import com.ralnevio.listener.AdListener;
import com.ralnevio.recommend.util.RecommendUtils;

/**
 * A host app's screen as an app developer writes it: a banner at the top, a more-games button,
 * and buttons for the interstitial, the offer wall and its points, and the store.
 */
public class ExampleActivity extends Activity {
    /**
     * The same publisher id is set on the banner, the interstitial and the offer wall, and is
     * passed to the store.
     */
    static final String PUBLISHER = "pub-example";

    InterstitialAd interstitial;
    OfferWallAd wall;
    TextView log;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.setBackgroundColor(Color.WHITE);

        AdView banner = new AdView(this, "example-banner");
        banner.setPublisherId(PUBLISHER);
        banner.setAdListener(listener("banner"));
        screen.addView(banner);
        banner.loadAd(new AdRequest());

        interstitial = new InterstitialAd(this);
        interstitial.setPublisherId(PUBLISHER);
        interstitial.setAdListener(listener("interstitial"));
        interstitial.loadAd(new AdRequest());
        // The interstitial loads in onCreate and the button only shows it; a PBException from the
        // show is logged by show() and not thrown.
        screen.addView(button("Interstitial", v -> show(() -> interstitial.showFloatView(this))));

        // If MoreGameButton's constructor throws PBException, no button is added and only the
        // error code is logged.
        try {
            MoreGameButton more = new MoreGameButton(this, "example-more");
            more.setAdListener(listener("more games"));
            screen.addView(more);
        } catch (PBException e) {
            say("more games: " + e.getErrorCode());
        }

        wall = new OfferWallAd(this);
        wall.setPublisherId(PUBLISHER);
        wall.setAdListener(listener("offer wall"));
        wall.setPointsChangeListener(points -> say("offer wall points changed: " + points));
        wall.loadAd(new AdRequest());
        screen.addView(button("Offer wall", v -> show(() -> wall.showFloatView(this, 0.9, ""))));
        // The query runs off the main thread. say() appends to the TextView, so the answer is
        // posted back through runOnUiThread.
        screen.addView(button("Points", v -> new Thread(() -> {
            double points = wall.queryPoints();
            runOnUiThread(() -> say("points: " + points));
        }).start()));
        screen.addView(button("Store", v -> RecommendUtils.loadOriginalRecommend(this, PUBLISHER, null)));

        log = new TextView(this);
        log.setTextColor(Color.DKGRAY);
        screen.addView(log);
        setContentView(screen);
    }

    /**
     * Lets a show call that throws the checked PBException be passed as a lambda.
     */
    private interface Show {
        void run() throws PBException;
    }

    private void show(Show show) {
        try {
            show.run();
        } catch (PBException e) {
            say("not shown: " + e.getErrorCode());
        }
    }

    private Button button(String text, View.OnClickListener click) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(click);
        return button;
    }

    /**
     * log is only created near the end of onCreate. Lines said before that, such as the more-games
     * error, go only to standard output.
     */
    void say(String line) {
        System.out.println("[example] " + line);
        if (log != null) {
            log.append(line + "\n");
        }
    }

    /**
     * All four callbacks only log, each prefixed with the ad's name.
     */
    private AdListener listener(String name) {
        return new AdListener() {
            public void onReceiveAd() {
                say(name + ": received");
            }

            public void onFailedToReceiveAd(PBException pe) {
                say(name + ": failed " + pe.getErrorCode());
            }

            public void onPresentScreen() {
                say(name + ": present");
            }

            public void onDismissScreen() {
                say(name + ": dismiss");
            }
        };
    }
}
