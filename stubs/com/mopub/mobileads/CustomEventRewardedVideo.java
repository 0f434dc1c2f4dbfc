// Stand-in for the MoPub mediation SDK's rewarded-video custom event base class: the MoPub SDK
// is not available here, so this holds only the methods that the adapter overrides.
package com.mopub.mobileads;

import android.app.Activity;

import com.mopub.common.LifecycleListener;

import java.util.Map;

public abstract class CustomEventRewardedVideo {

    public abstract LifecycleListener getLifecycleListener();

    public abstract boolean checkAndInitializeSdk(Activity launcherActivity,
                                                  Map<String, Object> localExtras,
                                                  Map<String, String> serverExtras);

    public abstract void loadWithSdkInitialized(Activity activity,
                                                Map<String, Object> localExtras,
                                                Map<String, String> serverExtras);

    public abstract boolean hasVideoAvailable();

    public abstract void showVideo();

    public abstract void onInvalidate();

    public abstract String getAdNetworkId();
}
