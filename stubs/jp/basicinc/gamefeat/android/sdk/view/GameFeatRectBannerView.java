// Stand-in for the GameFeat square banner: a plain empty View that shows no ad.
package jp.basicinc.gamefeat.android.sdk.view;

import android.content.Context;
import android.view.View;

public class GameFeatRectBannerView extends View {
	public GameFeatRectBannerView(Context context) {
		super(context);
	}
}
