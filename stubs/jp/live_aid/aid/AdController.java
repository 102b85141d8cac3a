// Stand-in for the AID ad controller: preloads and shows no ad. The exit dialog only ends the
// game, as the real one does once the player leaves it.
package jp.live_aid.aid;

import android.app.Activity;

public class AdController {
	public enum DialogType { ON_EXIT }

	private final Activity activity;

	public AdController(String mediaCode, Activity activity) {
		this.activity = activity;
	}

	public void startPreloading() {
	}

	public void stopPreloading() {
	}

	public void showDialog(DialogType type) {
		activity.finish();
	}
}
