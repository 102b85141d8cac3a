// Stand-in for the AppC cut-in SDK: shows no ad. The finishing cut-in only ends the game, as the
// real one does once it is closed.
package jp.co.cayto.appc.sdk.android;

import android.app.Activity;

public class AppC {
	private final Activity activity;

	public AppC(Activity activity) {
		this.activity = activity;
	}

	public void initCutin() {
	}

	public void callCutinFinish(int type) {
		activity.finish();
	}
}
