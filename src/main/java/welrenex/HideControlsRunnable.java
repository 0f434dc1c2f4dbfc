/*
 * Posted by ProgressUpdater once its 3 s loop ends, this hides both the controls and the volume
 * bar through the updater's views.
 */
package welrenex;

import android.view.View;

public class HideControlsRunnable implements Runnable {
	public final ProgressUpdater updater;
	public HideControlsRunnable(ProgressUpdater progressUpdater) {
		this.updater = progressUpdater;
	}
	
	public void run() {
		updater.controls.setVisibility(View.GONE);
		updater.volumeBar.setVisibility(View.GONE);

	}
}
