package welrenex;

import android.content.res.Resources;

/**
 * What hosts the player's views; an Activity already has this method.
 */
public interface ViewHost {
	Resources getResources();
}
