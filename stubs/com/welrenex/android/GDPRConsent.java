// Stand-in for the WelreNex ad SDK: the user's GDPR consent.
package com.welrenex.android;

public enum GDPRConsent {
    DOES_NOT_CONSENT,
    CONSENTS
}
