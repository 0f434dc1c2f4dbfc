/*
 * Runs the listener's close callback with null input, and skips it when the callback is null.
 */
package welrenex;

public class ReturnButtonRunnable implements Runnable {
	public final ReturnButtonListener listener;
	
	public ReturnButtonRunnable(ReturnButtonListener returnButtonListener) {
		listener = returnButtonListener;
		
	}
	
	public void run() {
		if (listener.callback != null) {
			listener.callback.apply(null);
		}

	}
}
