/*
 * Builds the player's whole view tree in code and tags each view that the player needs to find
 * with an id from ResourceIds. The frame stacks its children in the order they are added: the
 * video fills it, and the close button and the bottom panel are drawn on top. Every button gets
 * its icon through ImageLoaderHub.IconLoader at build time. A missing icon only drops the image,
 * so the tree is always built.
 */
package welrenex;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.concurrent.ExecutorService;

/**
 * Builds the player's view tree in code: the video, the close button at the top, and at the
 * bottom the volume bar, the time text, the seek bar and the controls bar.
 */
public class PlayerViewFactory {
	public final ViewHost host;
	public final Context context;
	/**
	 * This is the background colour of the controls row.
	 */
	public final int primaryColor;
	public final ExecutorService workService;

	public PlayerViewFactory(ViewHost host, Context context, int primaryColor, ExecutorService workService) {
		this.host = host;
		this.context = context;
		this.primaryColor = primaryColor;
		this.workService = workService;
	}

	public View createView() {
		FrameLayout root = new FrameLayout(context);
		root.setBackgroundColor(Color.BLACK);

		VideoView videoView = new VideoView(context);
		videoView.setId(ResourceIds.videoView);
		root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		// The close button is added after the video so that it is drawn above it, in the top end
		// corner.
		root.addView(button(ResourceIds.closeButton, "close"), new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

		// The bottom panel stacks its children top to bottom: the volume bar, the time text, the
		// seek bar and then the controls row. It is pinned to the bottom and spans the full width.
		LinearLayout bottom = new LinearLayout(context);
		bottom.setOrientation(LinearLayout.VERTICAL);
		bottom.addView(seekBar(ResourceIds.volumeBar));
		TextView timeText = new TextView(context);
		timeText.setId(ResourceIds.timeText);
		timeText.setTextColor(Color.WHITE);
		// The time text starts at 0:00 until the player updates it.
		timeText.setText("0:00");
		bottom.addView(timeText);
		bottom.addView(seekBar(ResourceIds.seekBar));

		LinearLayout controls = new LinearLayout(context);
		controls.setId(ResourceIds.controls);
		controls.setBackgroundColor(primaryColor);
		controls.setGravity(Gravity.CENTER);
		// The starting icons are sound_off and play. VideoPlayerExample expects exactly these
		// icons in its built row.
		controls.addView(button(ResourceIds.muteButton, "sound_off"));
		controls.addView(button(ResourceIds.replayButton, "replay"));
		controls.addView(button(ResourceIds.playPauseButton, "play"));
		controls.addView(button(ResourceIds.forwardButton, "forward"));
		bottom.addView(controls);
		root.addView(bottom, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		return root;
	}

	public SeekBar seekBar(int id) {
		SeekBar seekBar = new SeekBar(context);
		seekBar.setId(id);
		return seekBar;
	}

	/**
	 * An image button showing the named icon; an icon that fails to load is logged and left off.
	 */
	public ImageButton button(int id, String icon) {
		ImageButton button = new ImageButton(context);
		button.setId(id);
		// IconLoader takes any name, so close, replay and forward load their own PNGs even though
		// ImageLoaderHub has no fields for them.
		try {
			button.setImageDrawable(new ImageLoaderHub.IconLoader(host, icon).load().getDrawable());
		} catch (LoadException e) {
			// The failure is logged and the button is still returned, with no image.
			VideoPlayer.getLogger().error("couldn't load " + icon, e);
		}
		return button;
	}
}
