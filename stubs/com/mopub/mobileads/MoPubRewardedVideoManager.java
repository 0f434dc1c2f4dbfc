// Stand-in for the MoPub mediation SDK's rewarded-video manager: instead of driving MoPub's ad
// flow, each call is logged and recorded, in order, in calls, where the example and tests read it.
package com.mopub.mobileads;

import android.util.Log;

import com.mopub.common.MoPubReward;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MoPubRewardedVideoManager {

    /** One entry a call: the method's name, then its arguments, a class by its simple name. */
    public static final List<List<Object>> calls = new ArrayList<>();

    public static void onRewardedVideoLoadSuccess(Class<?> customEventClass, String adNetworkId) {
        record("onRewardedVideoLoadSuccess", customEventClass, adNetworkId);
    }

    public static void onRewardedVideoLoadFailure(Class<?> customEventClass, String adNetworkId,
                                                  MoPubErrorCode errorCode) {
        record("onRewardedVideoLoadFailure", customEventClass, adNetworkId, errorCode);
    }

    public static void onRewardedVideoStarted(Class<?> customEventClass, String adNetworkId) {
        record("onRewardedVideoStarted", customEventClass, adNetworkId);
    }

    public static void onRewardedVideoClicked(Class<?> customEventClass, String adNetworkId) {
        record("onRewardedVideoClicked", customEventClass, adNetworkId);
    }

    public static void onRewardedVideoCompleted(Class<?> customEventClass, String adNetworkId,
                                                MoPubReward reward) {
        record("onRewardedVideoCompleted", customEventClass, adNetworkId, reward);
    }

    public static void onRewardedVideoClosed(Class<?> customEventClass, String adNetworkId) {
        record("onRewardedVideoClosed", customEventClass, adNetworkId);
    }

    private static void record(String method, Class<?> customEventClass, Object... arguments) {
        List<Object> call = new ArrayList<>();
        call.add(method);
        call.add(customEventClass.getSimpleName());
        call.addAll(Arrays.asList(arguments));
        calls.add(call);
        Log.d("MoPubRewardedVideoManager", call.toString());
    }
}
