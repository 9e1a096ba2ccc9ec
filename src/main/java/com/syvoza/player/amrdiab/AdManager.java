package com.syvoza.player.amrdiab;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Loads the full-screen ad and shows it when asked, once one has loaded; reports loading and
 * closing to its delegate.
 */
public class AdManager {

    public interface AdMobFullscreenDelegate {
        void ADLoaded();

        void ADIsClosed();
    }

    private final InterstitialAd interstitialAd;

    public AdManager(Activity activity, final AdMobFullscreenDelegate delegate) {
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(activity.getString(R.string.interstitial_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                delegate.ADLoaded();
            }

            @Override
            public void onAdClosed() {
                delegate.ADIsClosed();
            }
        });
    }

    /** Called once the screen is set up: requests the first ad. */
    public void completed() {
        reloadAd();
    }

    public void showAdd() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    public void reloadAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
