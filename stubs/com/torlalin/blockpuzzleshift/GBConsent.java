/*
 * Stand-in for the ad consent service. No consent form is shown and no consent is asked for: both
 * calls are only logged.
 */
package com.torlalin.blockpuzzleshift;

import android.util.Log;

public class GBConsent
{
    private static final String TAG = "GBConsent";

    public void DisplayConsentForm(boolean bForce)
    {
        Log.i(TAG, "DisplayConsentForm " + bForce);
    }

    public void ConsentInfoUpdate()
    {
        Log.i(TAG, "ConsentInfoUpdate");
    }
}
