package com.caldador.hillsongworshipvideos.Resource;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small helpers shared by the screens: network check, dialogs and toasts, time and date formatting.
 */
public class Utils {
    /**
     * Timeout for the YouTube Data API requests, in milliseconds.
     */
    public static final int ARG_TIMEOUT_MS = 4000;

    // ISO-8601 duration as the API sends it, e.g. PT1H2M3S or P1DT2H.
    private static final Pattern DURATION = Pattern.compile("P(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?)?");

    /**
     * True only when there is an active network and it reports itself connected; no active network
     * gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The OK button has no listener, so it only closes the dialog.
     */
    public static void showDialog(String message, Context context) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * PT1H2M3S gives "1:02:03", PT4M5S gives "4:05" and PT45S gives "0:45". Days count as 24
     * hours. A string that is not a duration is returned unchanged.
     */
    public static String getTimeFromString(String duration) {
        Matcher matcher = DURATION.matcher(duration);
        // The whole string must fit, so a null-free but odd value such as "4:05" comes back as it
        // is; a bare "P" or "PT" matches with no groups and gives "0:00".
        if (!matcher.matches()) {
            return duration;
        }
        // Days fold into hours: P1DT2H gives 24 + 2 = 26 hours, so "26:00:00".
        int hours = toInt(matcher.group(1)) * 24 + toInt(matcher.group(2));
        int minutes = toInt(matcher.group(3));
        int seconds = toInt(matcher.group(4));
        if (hours > 0) {
            // Locale.US keeps ASCII digits whatever the device locale is.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /**
     * A group that did not match is null and counts as 0; a digit run too long for an int makes
     * parseInt throw NumberFormatException.
     */
    private static int toInt(String value) {
        return value == null ? 0 : Integer.parseInt(value);
    }

    /**
     * Turns the API's publishedAt time (UTC, e.g. 2019-05-01T10:00:00Z or with .000Z) into the
     * device's medium date format. Anything after the seconds is ignored; a string that does not
     * parse is returned unchanged.
     */
    public static String formatPublishedDate(Context context, String publishedAt) {
        // Made per call because SimpleDateFormat is not thread-safe to share.
        SimpleDateFormat apiFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        // Without UTC the time would be read in the device zone and the shown date could shift by
        // a day.
        apiFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // parse(String) stops after the seconds and ignores the rest, so "Z" and ".000Z" are
            // both dropped.
            Date date = apiFormat.parse(publishedAt);
            return android.text.format.DateFormat.getMediumDateFormat(context).format(date);
        } catch (ParseException e) {
            return publishedAt;
        }
    }

    public static void showToastMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the link with whatever app handles it, e.g. the market; does nothing if none does.
     */
    public static void installApp(Context context, String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    public static int dpToPx(int dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // 16 dp at density 2.75 gives 44 px; the result is rounded to the nearest pixel.
        return Math.round((float) dp * density);
    }
}
