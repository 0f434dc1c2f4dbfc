/*
 * Posted by SeekBarListener after a user seek, this writes the new position to the time text as
 * minutes and two-digit seconds, such as 0:48.
 */
package welrenex;

public class SeekTimeUpdater implements Runnable {
	public final SeekBarListener listener;
	public final int minutes;
	public final int seconds;
	public SeekTimeUpdater(SeekBarListener seekBarListener, int newminutes,
			int newseconds) {
		this.listener = seekBarListener;
		this.minutes = newminutes;
		this.seconds = newseconds;
		
	}
	
	public void run() {

		
		listener.timeText.setText(String.format("%d:%02d", minutes, seconds));

	}
}
