// Stand-in for the AdMob ad request: carries nothing, as the stand-in AdView shows no ad.
package com.google.ads;

public class AdRequest {
}
