// Stand-in for the WelreNex ad SDK's interstitial ad: no ad server is asked. The request is
// answered on the main looper: a non-empty placement id fills, an empty one does not. What the
// viewer does once the ad shows is played by calling the listener kept in adEventsListener.
package com.welrenex.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Map;

public class WelreNexInterstitialAd {
    public final Context context;
    public final String placementId;
    public final AdEventsListener adEventsListener;
    /** The adapter passes null here. */
    public final Object options;
    public final Map<String, String> metaData;
    public final GDPR gdpr;
    public final GDPRConsent gdprConsent;
    public final boolean timingsAnalysis;

    private boolean adLoaded;

    public WelreNexInterstitialAd(Context context, String placementId,
                                  AdEventsListener adEventsListener, Object options,
                                  Map<String, String> metaData, GDPR gdpr,
                                  GDPRConsent gdprConsent, boolean timingsAnalysis) {
        this.context = context;
        this.placementId = placementId;
        this.adEventsListener = adEventsListener;
        this.options = options;
        this.metaData = metaData;
        this.gdpr = gdpr;
        this.gdprConsent = gdprConsent;
        this.timingsAnalysis = timingsAnalysis;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(WelreNexInterstitialAd.this.placementId)) {
                    WelreNexInterstitialAd.this.adEventsListener.adFailedToLoad();
                } else {
                    adLoaded = true;
                    WelreNexInterstitialAd.this.adEventsListener.adLoaded();
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    public void presentIfLoaded() {
        if (adLoaded) {
            adEventsListener.adImpression();
            adEventsListener.videoStarted();
        }
    }

    public void cancel() {
        adLoaded = false;
    }
}
