// Stand-in for the WelreNex ad SDK: the listener through which the SDK reports an ad's events.
package com.welrenex.android;

public interface AdEventsListener {
    void adClicked();
    void adLoaded();
    void adImpression();
    void adFailedToLoad();
    void videoStarted();
    void videoCompleted(boolean skipped);
    void adDismissed();
}
