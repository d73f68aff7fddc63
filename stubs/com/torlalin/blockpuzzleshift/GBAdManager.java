/*
 * Stand-in for the ad network's manager. No ad network is reached and no ad is ever served: reward
 * ads are never ready, the banner has no height, and the other calls are only logged.
 */
package com.torlalin.blockpuzzleshift;

import android.util.Log;

public class GBAdManager
{
    public static GBAdManager instance = null;
    private static final String TAG = "GBAdManager";

    public GBAdManager()
    {
        instance = this;
    }

    public void ShowBannerAds()
    {
        Log.i(TAG, "ShowBannerAds");
    }

    public void HideBannerAds()
    {
        Log.i(TAG, "HideBannerAds");
    }

    public void ShowInterstitialAds()
    {
        Log.i(TAG, "ShowInterstitialAds");
    }

    public boolean IsReadyRewardAds()
    {
        return false;
    }

    public boolean ShowRewardAds()
    {
        return false;
    }

    public void LoadAds()
    {
        Log.i(TAG, "LoadAds");
    }

    public int GetBannerHeight()
    {
        return 0;
    }
}
