// Stand-in for an ad service: a banner view and an interstitial dialog that only show the ad unit
// id they were asked for. No network.
package ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdPlaceholder {
	public static View banner(Activity activity, String unitId) {
		TextView view = new TextView(activity);
		view.setText("Ad: " + unitId);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.BLACK);
		view.setBackgroundColor(Color.LTGRAY);
		view.setMinHeight(100);
		return view;
	}

	public static void showInterstitial(Activity activity, String unitId) {
		new AlertDialog.Builder(activity).setMessage("Ad: " + unitId)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
