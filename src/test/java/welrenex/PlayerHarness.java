package welrenex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** What the player's caller hands in, as a test or the example makes it, and reading what it shows. */
public class PlayerHarness {
	public static class HostActivity extends Activity implements ViewHost {
	}

	public final HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
	public final FrameLayout container = new FrameLayout(activity);
	/** A cached thread pool that drops the player's queued work once shut down. */
	public final ExecutorService service = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
			new SynchronousQueue<Runnable>(), new ThreadPoolExecutor.DiscardPolicy());
	public final AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
	public final List<String> events = new ArrayList<>();
	public final Map<String, Bitmap> icons = new HashMap<>();

	public PlayerHarness() throws LoadException {
		for (String name : new String[] {"play", "pause", "sound_on", "sound_off"}) {
			icons.put(name, new ImageLoaderHub.IconLoader(activity, name).load().getDrawable().getBitmap());
		}
	}

	/** A callback that notes its name in events. */
	public <I> Callback<Void, I> note(final String name) {
		return new Callback<Void, I>() {
			public Void apply(I input) {
				events.add(name);
				return null;
			}
		};
	}

	/** A player on a two-minute video, with callbacks that note close, prepared, completed and error. */
	public VideoPlayer build(boolean withClose, boolean showButtons) {
		VideoPlayer player = new VideoPlayer(activity, activity, Uri.parse("file:///sdcard/clip.mp4"), null,
				container, new Handler(Looper.getMainLooper()), service, withClose ? note("close") : null,
				note("prepared"), note("completed"), note("error"), Color.DKGRAY, showButtons);
		shadowOf(player.videoView).setDuration(120000);
		return player;
	}

	/** Runs the main looper while the executor's work goes on, until done holds. */
	public static void await(BooleanSupplier done) {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				break;
			}
		}
		fail("the player never got there");
	}

	/** The name of the icon that the button with this id shows. */
	public String icon(VideoPlayer player, int id) {
		Bitmap shown = ((BitmapDrawable) ((ImageButton) player.rootView.findViewById(id)).getDrawable()).getBitmap();
		for (Map.Entry<String, Bitmap> icon : icons.entrySet()) {
			if (icon.getValue().sameAs(shown)) {
				return icon.getKey();
			}
		}
		return "other";
	}
}
