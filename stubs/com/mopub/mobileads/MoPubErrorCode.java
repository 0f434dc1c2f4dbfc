// Stand-in for the MoPub mediation SDK's error codes: only the two that the adapter reports.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    ADAPTER_CONFIGURATION_ERROR,
    NETWORK_NO_FILL
}
