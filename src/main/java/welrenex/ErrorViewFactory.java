package welrenex;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * The view shown in place of the player while a repeated close click waits for its callback.
 */
public class ErrorViewFactory {
	public final Context context;

	public ErrorViewFactory(Context context) {
		this.context = context;
	}

	public View createView() {
		TextView message = new TextView(context);
		message.setText("Closing, please wait");
		message.setTextColor(Color.WHITE);
		message.setBackgroundColor(Color.BLACK);
		message.setGravity(Gravity.CENTER);
		return message;
	}
}
