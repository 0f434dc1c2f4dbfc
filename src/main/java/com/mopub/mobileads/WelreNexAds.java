package com.mopub.mobileads;

import com.welrenex.android.GDPR;
import com.welrenex.android.GDPRConsent;

/**
 * The adapter's settings, set by the app before ads load. The GDPR values reach the SDK only when
 * both are set.
 */
public class WelreNexAds {

    public static GDPR gdprApplies;
    public static GDPRConsent gdprConsent;
    public static boolean timingsAnalysis;

    public static GDPR getGdprApplies() {
        return gdprApplies;
    }

    public static GDPRConsent getGdprConsent() {
        return gdprConsent;
    }
}
