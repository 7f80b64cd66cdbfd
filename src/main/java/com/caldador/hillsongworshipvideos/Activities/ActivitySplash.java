package com.caldador.hillsongworshipvideos.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher: opens MainActivity at once, passing on any extras (e.g. from a notification).
 */
public class ActivitySplash extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, MainActivity.class);
        // Extras are forwarded only when there are some.
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        // Finished at once so Back from MainActivity leaves the app instead of coming back here.
        finish();
    }
}
