package android.support.v4.view;

import android.graphics.Paint;
import android.view.View;

/**
 * Stand-in for the support library's ViewCompat: only the two methods the served CircleProgressBar
 * (com.lsjwzh materialloadingprogressbar) calls, handed on to the framework's View.
 */
public class ViewCompat {

    public static void setElevation(View view, float elevation) {
        view.setElevation(elevation);
    }

    public static void setLayerType(View view, int layerType, Paint paint) {
        view.setLayerType(layerType, paint);
    }
}
