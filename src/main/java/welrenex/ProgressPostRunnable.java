/*
 * Carries one progress snapshot from ProgressUpdater's loop to the handler and applies it: the
 * seek bar percent, and the time as minutes and zero-padded seconds, so 1 and 5 show 1:05.
 */
package welrenex;

public class ProgressPostRunnable implements Runnable {
	public final ProgressUpdater updater;
	
	public final int progress;
	public final int minutes;
	public final int seconds;
	public ProgressPostRunnable(ProgressUpdater progressUpdater, int percent, int minutes, int seconds) {
		this.updater = progressUpdater;
		progress = percent;
		this.minutes = minutes;
		this.seconds = seconds;
	}
	
	public void run() {
		updater.seekBar.setProgress(progress);
		updater.timeText.setText(String.format("%d:%02d", minutes, seconds));

	}
}
