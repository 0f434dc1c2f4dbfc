/*
 * Acts as MoPub around the rewarded-video adapter. It initialises the adapter with a placement and
 * demographics, loads, and lets the SDK answer on the main looper. It then shows the ad and
 * reports a full view through the ad's listener. Last, it prints the callbacks the adapter
 * recorded and the placement, demographics and GDPR settings the SDK ad received. Each looper idle
 * is needed because the adapter posts its callbacks to the main thread rather than making them
 * inline.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.mobileads.WelreNexIMDRewardedVideo;
import com.welrenex.android.WelreNexInterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Plays MoPub's part: loads the rewarded video, shows it, and a viewer watches it to the end. */
@RunWith(RobolectricTestRunner.class)
public class RewardedVideoExample {
    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WelreNexIMDRewardedVideo video = new WelreNexIMDRewardedVideo();
        Map<String, String> serverExtras = new HashMap<>();
        // The server extras carry the placement under the key PLACEMENT_ID.
        serverExtras.put("PLACEMENT_ID", "placement-42");
        Map<String, Object> localExtras = new HashMap<>();
        localExtras.put("age", 34);
        localExtras.put("gender", "female");
        localExtras.put("marital", "married");

        System.out.println("checkAndInitializeSdk: " + video.checkAndInitializeSdk(activity, localExtras, serverExtras));
        video.loadWithSdkInitialized(activity, localExtras, serverExtras);
        // Without this idle the SDK has not answered yet, and hasVideoAvailable would print false.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("hasVideoAvailable: " + video.hasVideoAvailable());
        // The ad is read before showing so that its listener can be driven and its settings
        // printed.
        WelreNexInterstitialAd ad = video.currentInterstitial;
        video.showVideo();
        shadowOf(Looper.getMainLooper()).idle();
        // Passing false reports that the viewer watched to the end without skipping, which is what
        // triggers the completion and the reward.
        ad.adEventsListener.videoCompleted(false);
        // The close callback is delivered only after 50 ms of looper time, and this lets it arrive
        // before the printout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));

        for (List<Object> call : MoPubRewardedVideoManager.calls) {
            System.out.println("MoPub: " + call);
        }
        System.out.println("SDK placement: " + ad.placementId);
        System.out.println("SDK demographics: " + ad.metaData);
        System.out.println("SDK GDPR: " + ad.gdpr + ", " + ad.gdprConsent + ", timingsAnalysis " + ad.timingsAnalysis);
    }
}
