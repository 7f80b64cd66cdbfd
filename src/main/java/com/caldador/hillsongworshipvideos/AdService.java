package com.caldador.hillsongworshipvideos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.caldador.hillsongworshipvideos.Resource.PrefManager;

/**
 * Stands in for an ad network's interstitial: counts the calls in PrefManager's ad count and on
 * every third call resets the count and shows a plain placeholder "Ad" dialog with a close button.
 */
public class AdService {
    private static final int CALLS_PER_AD = 3;

    /**
     * The listener, if not null, hears when the shown ad is closed.
     */
    public static void getAdIfVisibile(Context context, DialogInterface.OnDismissListener listener) {
        PrefManager prefManager = new PrefManager(context);
        // The count lives in preferences, so it carries over between screens and app starts.
        prefManager.setAdCount(prefManager.getAdCount() + 1);
        // Example: calls 1 and 2 only count, and call 3 shows the dialog. The listener fires only
        // then, so on other calls the caller hears nothing.
        if (prefManager.getAdCount() >= CALLS_PER_AD) {
            prefManager.clearPreference();
            new AlertDialog.Builder(context)
                    .setTitle("Ad")
                    .setMessage("Advertisement")
                    .setPositiveButton("Close", null)
                    .setOnDismissListener(listener)
                    .show();
        }
    }
}
