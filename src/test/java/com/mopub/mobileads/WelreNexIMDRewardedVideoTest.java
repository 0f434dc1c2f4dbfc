/*
 * Robolectric tests of the MoPub rewarded-video adapter. Each test initialises the adapter and
 * loads against the SDK's interstitial, then drives the ad's event listener by hand. It then
 * compares the callbacks recorded in MoPubRewardedVideoManager.calls with an expected list.
 * Callbacks are posted to the main looper, so tests idle it or advance its clock before asserting.
 * The recorded calls and WelreNexAds' static settings outlive a single test, which is why setUp
 * resets them.
 */
package com.mopub.mobileads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.mopub.common.MoPubReward;
import com.welrenex.android.GDPR;
import com.welrenex.android.GDPRConsent;
import com.welrenex.android.WelreNexInterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WelreNexIMDRewardedVideoTest {
    /**
     * This is the adapter name expected as the second element of every recorded callback.
     */
    static final String NAME = "WelreNexIMDRewardedVideo";
    Activity activity;
    WelreNexIMDRewardedVideo video;

    @Before
    public void setUp() {
        // The recorded calls live in a static list, so calls left over from an earlier test would
        // shift every index used below.
        MoPubRewardedVideoManager.calls.clear();
        WelreNexAds.gdprApplies = null;
        WelreNexAds.gdprConsent = null;
        WelreNexAds.timingsAnalysis = false;
        // setup() takes the activity through its lifecycle, so the adapter receives a live
        // context.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        video = new WelreNexIMDRewardedVideo();
    }

    static Map<String, String> server(String placement) {
        Map<String, String> extras = new HashMap<>();
        extras.put(WelreNexIMDRewardedVideo.PID_KEY, placement);
        return extras;
    }

    /**
     * The values are Objects so that a test can pass an int age, an empty string or null.
     */
    static Map<String, Object> local(Object age, Object gender, Object marital) {
        Map<String, Object> extras = new HashMap<>();
        extras.put("age", age);
        extras.put("gender", gender);
        extras.put("marital", marital);
        return extras;
    }

    /**
     * This runs every task posted to the main looper, the place where the adapter delivers its
     * callbacks.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each recorded callback is a list made of the method name followed by its arguments, and this
     * builds a list in that shape for comparison.
     */
    static List<Object> call(Object... parts) {
        return Arrays.asList(parts);
    }

    /** Initialises with the placement, loads and lets the SDK answer. */
    WelreNexInterstitialAd load(String placement) {
        assertTrue(video.checkAndInitializeSdk(activity, local(30, "f", "single"), server(placement)));
        video.loadWithSdkInitialized(activity, new HashMap<>(), server(placement));
        // The ad is read before idling, because a failed load clears currentInterstitial. For
        // example, noFillReportsAndNextLoadBuildsANewAd still needs the instance afterwards.
        WelreNexInterstitialAd ad = video.currentInterstitial;
        idle();
        return ad;
    }

    @Test
    public void initialiseKeepsPlacementAndDemographics() {
        assertTrue(video.checkAndInitializeSdk(activity, local(30, "f", "single"), server("p1")));
        assertEquals("p1", video.getAdNetworkId());
        Map<String, String> expected = new HashMap<>();
        // The int 30 from the local extras is kept as the text "30" under the key AGE.
        expected.put("AGE", "30");
        expected.put("GENDER", "f");
        expected.put("MARITAL_STATUS", "single");
        assertEquals(expected, video.metaData);
    }

    @Test
    public void loadReportsSuccessWithPlacement() {
        WelreNexInterstitialAd ad = load("p1");
        assertEquals(Arrays.asList(call("onRewardedVideoLoadSuccess", NAME, "p1")), MoPubRewardedVideoManager.calls);
        assertEquals("p1", ad.placementId);
        assertEquals(activity, ad.context);
        assertEquals("30", ad.metaData.get("AGE"));
        // With neither WelreNexAds value set, the ad receives DOES_NOT_APPLY and DOES_NOT_CONSENT.
        assertEquals(GDPR.DOES_NOT_APPLY, ad.gdpr);
        assertEquals(GDPRConsent.DOES_NOT_CONSENT, ad.gdprConsent);
        assertTrue(video.hasVideoAvailable());
    }

    @Test
    public void showAndFinishRewardsThenCloses() {
        WelreNexInterstitialAd ad = load("p1");
        video.showVideo();
        idle();
        // Passing false finishes the video without a skip, which is the case that earns the
        // reward.
        ad.adEventsListener.videoCompleted(false);
        idle();
        List<List<Object>> calls = MoPubRewardedVideoManager.calls;
        assertEquals(call("onRewardedVideoStarted", NAME, "p1"), calls.get(1));
        // Exactly three calls exist at this point: load success, started and completed. The close
        // has not been delivered yet.
        assertEquals(3, calls.size());
        assertEquals(call("onRewardedVideoCompleted", NAME, "p1"), calls.get(2).subList(0, 3));
        MoPubReward reward = (MoPubReward) calls.get(2).get(3);
        assertEquals("WelreNexIMDRewardedVideoCompleted", reward.label);
        // The reward carries the label WelreNexIMDRewardedVideoCompleted and an amount of 1.
        assertEquals(1, reward.amount);
        // The close callback arrives only after 50 ms of looper time, so it appears as the fourth
        // call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(call("onRewardedVideoClosed", NAME, "p1"), calls.get(3));
    }

    @Test
    public void invalidateCancelsAndDropsTheAd() {
        WelreNexInterstitialAd ad = load("p1");
        video.onInvalidate();
        assertFalse(ad.isAdLoaded());
        assertFalse(video.hasVideoAvailable());
        // After invalidation the same placement loads into a new ad instead of the dropped one.
        video.loadWithSdkInitialized(activity, new HashMap<>(), server("p1"));
        assertNotSame(ad, video.currentInterstitial);
    }

    @Test
    public void initialiseWithoutPlacementFailsAndReports() {
        assertFalse(video.checkAndInitializeSdk(activity, local(30, "f", "single"), new HashMap<>()));
        idle();
        // With no placement, the adapter name stands in both name positions, and the failure is
        // reported asynchronously, which is why the test idles first.
        assertEquals(Arrays.asList(call("onRewardedVideoLoadFailure", NAME, NAME,
                MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR)), MoPubRewardedVideoManager.calls);
    }

    @Test
    public void initialiseLeavesOutMissingAndEmptyDemographics() {
        // An empty gender and a null marital status are both left out, so only AGE remains.
        assertTrue(video.checkAndInitializeSdk(activity, local(30, "", null), server("p1")));
        Map<String, String> expected = new HashMap<>();
        expected.put("AGE", "30");
        assertEquals(expected, video.metaData);
    }

    @Test
    public void noFillReportsAndNextLoadBuildsANewAd() {
        // The test relies on an empty placement drawing a no-fill answer from the SDK.
        WelreNexInterstitialAd ad = load("");
        assertEquals(Arrays.asList(call("onRewardedVideoLoadFailure", NAME, "",
                MoPubErrorCode.NETWORK_NO_FILL)), MoPubRewardedVideoManager.calls);
        // A failed load forgets its ad, so the next load below must build a new one.
        assertNull(video.currentInterstitial);
        video.loadWithSdkInitialized(activity, new HashMap<>(), server(""));
        assertNotSame(ad, video.currentInterstitial);
    }

    @Test
    public void loadWhileAnAdExistsReusesIt() {
        WelreNexInterstitialAd ad = load("p1");
        video.loadWithSdkInitialized(activity, new HashMap<>(), server("p1"));
        // A second load while an ad is held returns the same instance instead of requesting again.
        assertSame(ad, video.currentInterstitial);
    }

    @Test
    public void gdprValuesGoToTheSdkOnlyWhenBothAreSet() {
        WelreNexAds.gdprApplies = GDPR.APPLIES;
        WelreNexAds.gdprConsent = GDPRConsent.CONSENTS;
        WelreNexAds.timingsAnalysis = true;
        WelreNexInterstitialAd ad = load("p1");
        assertEquals(GDPR.APPLIES, ad.gdpr);
        assertEquals(GDPRConsent.CONSENTS, ad.gdprConsent);
        assertTrue(ad.timingsAnalysis);

        // Invalidating first drops the held ad, so the next load builds a new one that reads the
        // settings again.
        video.onInvalidate();
        // With only the applies value set, both GDPR values fall back to their defaults, while
        // timingsAnalysis still passes through.
        WelreNexAds.gdprConsent = null;
        ad = load("p1");
        assertEquals(GDPR.DOES_NOT_APPLY, ad.gdpr);
        assertEquals(GDPRConsent.DOES_NOT_CONSENT, ad.gdprConsent);
        assertTrue(ad.timingsAnalysis);
    }

    @Test
    public void showBeforeTheAdLoadsPresentsNothing() {
        video.checkAndInitializeSdk(activity, local(30, "f", "single"), server("p1"));
        // No idle runs between the load and the show, so the SDK has not answered when showVideo
        // is called.
        video.loadWithSdkInitialized(activity, new HashMap<>(), server("p1"));
        assertFalse(video.hasVideoAvailable());
        video.showVideo();
        idle();
        // Show adds no call, and only the load success appears once the looper runs.
        assertEquals(Arrays.asList(call("onRewardedVideoLoadSuccess", NAME, "p1")), MoPubRewardedVideoManager.calls);
    }

    @Test
    public void skipClickAndDismissReportTheirEvents() {
        WelreNexInterstitialAd ad = load("p1");
        // The calls are cleared here so that the load success does not appear in the list compared
        // below.
        MoPubRewardedVideoManager.calls.clear();
        // A skipped completion, where the argument is true, yields a close with no completion or
        // reward.
        ad.adEventsListener.videoCompleted(true);
        ad.adEventsListener.adClicked();
        ad.adEventsListener.adDismissed();
        // After 100 ms the list must read close, click, close, in that order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Arrays.asList(call("onRewardedVideoClosed", NAME, "p1"),
                call("onRewardedVideoClicked", NAME, "p1"),
                call("onRewardedVideoClosed", NAME, "p1")), MoPubRewardedVideoManager.calls);
    }
}
