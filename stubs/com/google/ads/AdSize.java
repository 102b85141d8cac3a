// Stand-in for the AdMob banner size: names the size only, as the stand-in AdView shows no ad.
package com.google.ads;

public final class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}
}
