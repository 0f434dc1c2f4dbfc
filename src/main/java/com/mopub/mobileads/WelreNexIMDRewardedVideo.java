/*
 * Adapts an interstitial video ad from the ad SDK into MoPub's rewarded video flow. MoPub first
 * calls checkAndInitializeSdk, which checks the server extras for a placement ID and stores it
 * along with demographic values read from the local extras. loadWithSdkInitialized then builds the
 * SDK interstitial with a listener that relays each SDK event to MoPubRewardedVideoManager on the
 * main thread. hasVideoAvailable and showVideo consult the stored interstitial, and onInvalidate
 * cancels and drops it. The placement ID, metadata, context and interstitial are instance fields
 * shared by these calls, so initialization must come before loading.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.welrenex.android.AdEventsListener;
import com.welrenex.android.GDPR;
import com.welrenex.android.GDPRConsent;
import com.welrenex.android.WelreNexInterstitialAd;
import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubReward;
import com.mopub.common.logging.MoPubLog;

import java.util.HashMap;
import java.util.Map;

public class WelreNexIMDRewardedVideo extends CustomEventRewardedVideo {

    /**
     * Shared by every instance, and its callbacks are all empty, so activity lifecycle events are
     * ignored.
     */
    @NonNull public static final LifecycleListener lifecycleListener = new IMDLifecycleListener();
    public static final String TAG = WelreNexIMDRewardedVideo.class.getSimpleName();


    public static final String AGE_KEY = "age";
    public static final String GENDER_KEY = "gender";
    public static final String MARITAL_KEY = "marital";


    /**
     * Key looked up in serverExtras; its value becomes pid, which identifies the ad in every MoPub
     * callback sent from here.
     */
    public static final String PID_KEY = "PLACEMENT_ID";
    /**
     * Instance variables
     */

    public String pid;
    /**
     * Holds the upper-case keys AGE, GENDER and MARITAL_STATUS built by addDemographics, and is
     * passed into the interstitial constructor.
     */
    public Map<String,String> metaData;
    /**
     * Null until a load runs with a non-null pid. It is reset to null on load failure or
     * invalidation, which lets the next load create a fresh interstitial.
     */
    public WelreNexInterstitialAd currentInterstitial;

    /**
     * Set from the launcher activity at initialization and later handed to the interstitial;
     * loading uses this context, not its own activity argument.
     */
    public Context mContext;
    /**
     * Bound to the main looper, so every MoPub notification posted through it runs on the UI
     * thread, whatever thread the SDK calls back on.
     */
    public static final Handler UI_THREAD_HANDLER = new Handler(Looper.getMainLooper());


    @NonNull
    @Override
    public LifecycleListener getLifecycleListener() {
        return lifecycleListener;
    }

    @Override
    public boolean checkAndInitializeSdk(@NonNull Activity launcherActivity,
                                         @NonNull Map<String, Object> localExtras,
                                         @NonNull Map<String, String> serverExtras) {

        // Stored before validation, so it is set even when initialization fails.
        mContext =launcherActivity;
        Log.d(TAG,"checkAndInitializeSdk");
        if (!extrasAreValid(serverExtras) ) {
            // Fail initialization if you are missing critical server extras.
            Log.e(TAG, "Invalid extras - Be sure you have an placement ID specified.");
            // The failure is reported asynchronously on the main thread and tagged with the class
            // simple name, because no placement ID is available yet.
            UI_THREAD_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    MoPubRewardedVideoManager.onRewardedVideoLoadFailure(WelreNexIMDRewardedVideo.class,
                            WelreNexIMDRewardedVideo.class.getSimpleName(),
                            MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                }
            });
            // Returning false tells MoPub that initialization did not succeed.
            return false;
        }

        this.pid = serverExtras.get(PID_KEY);
        // Rebuilt on each initialization, so the demographics reflect the latest local extras.
        this.metaData = addDemographics(localExtras);

        return true;

    }

    @Override
    public void loadWithSdkInitialized(@NonNull Activity activity,
                                          @NonNull Map<String, Object> localExtras,
                                          @NonNull Map<String, String> serverExtras) {
        Log.d(TAG,"loadWithSdkInitialized");
        // An existing interstitial is reused, so a second load while one is held creates nothing
        // and fires no callbacks.
        if (currentInterstitial == null) {


            AdEventsListener adListener = new AdEventsListener() {
                @Override
                public void adClicked() {
                    Log.d(TAG, "adClicked");
                    UI_THREAD_HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            MoPubRewardedVideoManager.onRewardedVideoClicked(WelreNexIMDRewardedVideo.class,
                                    pid);
                        }
                    });
                }

                @Override
                public void adLoaded() {
                    Log.d(TAG, "adLoaded");
                    UI_THREAD_HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(WelreNexIMDRewardedVideo.class,
                                    pid);
                        }
                    });

                }

                @Override
                public void adImpression() {
                    Log.d(TAG, "adImpression");
                    UI_THREAD_HANDLER.post(new Runnable() {
                        // Posts an empty task, so impressions are not forwarded to MoPub.
                        @Override
                        public void run() {

                        }
                    });
                }

                @Override
                public void adFailedToLoad() {
                    Log.d(TAG, "adFailedToLoad");
                    UI_THREAD_HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(WelreNexIMDRewardedVideo.class,
                                    pid,
                                    MoPubErrorCode.NETWORK_NO_FILL);
                            // Cleared inside the posted task on the main thread, so a later load
                            // can build a new interstitial.
                            currentInterstitial = null;
                        }
                    });
                }

                @Override
                public void videoStarted() {
                    Log.d(TAG, "videoStarted");
                    UI_THREAD_HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            MoPubRewardedVideoManager.onRewardedVideoStarted(WelreNexIMDRewardedVideo.class,
                                    pid);
                        }
                    });
                }

               @Override
                public void videoCompleted(final boolean skipped) {
                    Log.d(TAG, "videoCompleted, skipped = " + skipped);
                    UI_THREAD_HANDLER.post(new Runnable() {
                        @Override
                        public void run() {

                            // A skipped video closes without a reward. A finished one is reported
                            // as completed with a reward of amount 1 labelled
                            // WelreNexIMDRewardedVideoCompleted.
                            if (skipped) {
                                MoPubRewardedVideoManager.onRewardedVideoClosed(WelreNexIMDRewardedVideo.class,
                                        pid);
                            } else {

                                // Reward MoPub
                                MoPubRewardedVideoManager.onRewardedVideoCompleted(WelreNexIMDRewardedVideo.class,
                                        pid,
                                        MoPubReward.success("WelreNexIMDRewardedVideoCompleted", 1)
                                );

                                // Allow for reward before closing
                                UI_THREAD_HANDLER.postDelayed(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                // Queued 50 ms later on the same handler, so MoPub
                                                // receives the completion before this close.
                                                MoPubRewardedVideoManager.onRewardedVideoClosed(WelreNexIMDRewardedVideo.class,
                                                        pid);
                                            }
                                        }, 50);
                            }
                        }
                    });
                }

                @Override
                public void adDismissed() {
                    Log.d(TAG, "adDismissed");
                    UI_THREAD_HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                           // Fires on dismissal whether the video was completed, skipped or never
                           // started.
                           MoPubRewardedVideoManager.onRewardedVideoClosed(WelreNexIMDRewardedVideo.class,
                                    pid);
                        }
                    });
                }
            };

            // Without a placement ID, nothing is created and no load callback is ever sent.
            if (pid !=null) {

                // The GDPR values from WelreNexAds are used only when both are non-null. Otherwise
                // the code falls back to DOES_NOT_APPLY and DOES_NOT_CONSENT.
                if (WelreNexAds.getGdprApplies()!=null && WelreNexAds.getGdprConsent()!=null) {
                    currentInterstitial = new WelreNexInterstitialAd(mContext, pid, adListener, null,
                            metaData , WelreNexAds.getGdprApplies(),WelreNexAds.getGdprConsent(),WelreNexAds.timingsAnalysis);
                } else {
                    currentInterstitial = new WelreNexInterstitialAd(mContext, pid, adListener, null,
                            metaData, GDPR.DOES_NOT_APPLY, GDPRConsent.DOES_NOT_CONSENT,WelreNexAds.timingsAnalysis);
                }
            }
        }


    }

    @Override
    public boolean hasVideoAvailable() {
        // Availability is the SDK's loaded flag; with no interstitial it is false.
        if (currentInterstitial != null) {
            Log.d(TAG,"hasVideoAvailable = "+currentInterstitial.isAdLoaded());
            return currentInterstitial.isAdLoaded();
        } else {
            Log.d(TAG,"hasVideoAvailable = false");
            return false;
        }
    }

    @Override
    public void showVideo() {
        Log.d (TAG,"showVideo");
        // The ad is shown only when hasVideoAvailable is true. Otherwise the attempt is only
        // logged and MoPub receives no callback.
        if (hasVideoAvailable()) {
            if (currentInterstitial != null) {
                currentInterstitial.presentIfLoaded();
            }
        } else {
            MoPubLog.d("Attempted to show IMD rewarded video before it was available.");
        }
    }

    @Override
    public void onInvalidate() {
        if (currentInterstitial != null) {
            // Cancelling before clearing lets the SDK release the ad. Afterwards hasVideoAvailable
            // reports false until a new load.
            currentInterstitial.cancel();
            currentInterstitial = null;
        }
    }



    @NonNull
    @Override
    public String getAdNetworkId() {
        // Null until checkAndInitializeSdk succeeds.
        return pid;
    }



    private boolean extrasAreValid(Map<String, String> serverExtras){
        // Only the presence of the key is checked, so a key mapped to an empty or null value still
        // passes and becomes pid.
        return serverExtras.containsKey(PID_KEY);
    }

    private static final class IMDLifecycleListener implements LifecycleListener {
        @Override public void onCreate(@NonNull Activity activity) { }
        @Override public void onStart(@NonNull Activity activity) { }
        @Override public void onPause(@NonNull Activity activity) { }
        @Override public void onResume(@NonNull Activity activity) { }
        @Override public void onRestart(@NonNull Activity activity) { }
        @Override public void onStop(@NonNull Activity activity) { }
        @Override public void onDestroy(@NonNull Activity activity) { }
        @Override public void onBackPressed(@NonNull Activity activity) { }
    }

    /**
     * Each value is read with toString inside its own try. A missing key makes get return null and
     * toString throw, which leaves only that one value null. Example: localExtras {age=30,
     * gender=null} yields {AGE=30}.
     */
    private Map<String,String> addDemographics(Map<String, Object> localExtras) {
        Log.d(TAG,"addDemographics");
        String age = null;
        String gender = null;
        String marital = null;

        if(localExtras != null) {

            try{
                age = localExtras.get(AGE_KEY).toString();
            } catch (Exception e) {}

            try{
                gender = localExtras.get(GENDER_KEY).toString();
            } catch (Exception e) {}

            try{
                marital = localExtras.get(MARITAL_KEY).toString();
            } catch (Exception e) {}

        }

        Map<String,String> demographicData = new HashMap<>();

        // TextUtils.isEmpty rejects both null and empty strings, so only non-empty values are
        // added.
        if(!TextUtils.isEmpty(age)) {
            demographicData.put("AGE",age);
        }

        if(!TextUtils.isEmpty(gender)) {
            demographicData.put("GENDER",gender);
        }

        if(!TextUtils.isEmpty(marital)) {
            demographicData.put("MARITAL_STATUS",marital);
        }

        // Never null; the map is empty when no demographic keys are usable, including when
        // localExtras is null.
        return demographicData;
    }

}
