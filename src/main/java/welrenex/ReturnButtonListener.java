/*
 * Handles the close button by running the close callback through ReturnButtonRunnable. A click
 * within 5 s of the previous one swaps the container's content for an error view and delays the
 * callback.
 */
package welrenex;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

public class ReturnButtonListener implements View.OnClickListener {
	/**
	 * Starts at 0, so the first click's difference is large and the callback runs at once; it is
	 * updated on every click, so each gap is measured from the click just before.
	 */
	public long lastClickTime;
	public final VideoPlayer player;
	public final Callback<Void, Void> callback;
	public final ViewGroup container;
	public final Context context;
	public final Handler handler;

	public ReturnButtonListener(VideoPlayer player, Callback<Void, Void> callback, ViewGroup container, Context context, Handler handler) {
		this.player = player;
		this.callback = callback;
		this.container = container;
		this.context = context;
		this.handler = handler;
	}

	public void onClick(View v) {
		Runnable postdelaycheck = new ReturnButtonRunnable(this);

		long current = System.currentTimeMillis();
		long diff = current - lastClickTime;
		lastClickTime = current;

		if (diff < 5000) {
			// within 5s: replace the content and run the callback once 5s have passed
			container.removeAllViews();
			container.addView(new ErrorViewFactory(context).createView());
			// A click 2000 ms after the previous one posts the callback 3000 ms later, that is 5 s
			// after the previous click.
			handler.postDelayed(postdelaycheck, 5000 - diff);
		} else {
			postdelaycheck.run();
		}
	}
}
