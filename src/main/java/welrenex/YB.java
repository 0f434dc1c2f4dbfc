package welrenex;

import android.os.Handler;
import android.os.Looper;

/**
 * A Handler on the given Looper.
 */
public class YB extends Handler {
	public YB(Looper looper) {
		super(looper);
	}
}
