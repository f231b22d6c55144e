/*
 * Static helpers shared by the screens: storing and reading strings in one private preferences
 * file, derived values built on top of it (current user, token, user id, quote type), signing out,
 * relative time text, a simple OK dialog and a tablet check. Every stored value is a string under
 * a fixed key, and a missing key reads as null, which callers use to test for unset values. The
 * signed-in state lives only in the "user" and "token" keys, so logout clears exactly those.
 */
package calmerix.com.quotemaker.classes;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import calmerix.com.quotemaker.MainActivity;

/**
 * Keeps the app's stored values in one SharedPreferences file: the signed-in user (as JSON) and
 * its token, purchases and editor settings.
 */
public class General {
    /**
     * The name of the one preferences file that every key in this class is stored in.
     */
    private static final String PREFERENCES = "quotemaker";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void saveData(Context context, String key, String value) {
        // apply writes in the background, so a value saved here can be read back at once from the
        // same preferences.
        preferences(context).edit().putString(key, value).apply();
    }

    public static String getData(Context context, String key) {
        // Null is the default for a missing key, which is how callers such as MainActivity detect
        // unset values.
        return preferences(context).getString(key, null);
    }

    public static void removeData(Context context, String key) {
        preferences(context).edit().remove(key).apply();
    }

    public static JSONObject getCurrentUser(Context context) {
        String user = getData(context, "user");
        try {
            // A stored string that is not valid JSON is treated as signed out instead of failing.
            return user == null ? null : new JSONObject(user);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getToken(Context context) {
        return getData(context, "token");
    }

    public static String getUserId(Context context) {
        JSONObject user = getCurrentUser(context);
        // An empty string, not null, when nobody is signed in.
        return user == null ? "" : user.optString("id");
    }

    /**
     * Forgets the user and token; with restart, MainActivity opens afresh on a cleared back stack.
     */
    public static void logout(Context context, boolean restart) {
        removeData(context, "user");
        removeData(context, "token");
        if (restart) {
            Intent intent = new Intent(context, MainActivity.class);
            // NEW_TASK with CLEAR_TASK removes every screen of the old session, so back cannot
            // return to them.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }

    // Which picker tab the last quote came from, as stored by QuoteTabActivity
    public static boolean isAuthor(Context context) {
        // Compared with the constant first, so a missing value gives false instead of throwing.
        return "author".equals(getData(context, "quote_type"));
    }

    public static boolean isUser(Context context) {
        return "user".equals(getData(context, "quote_type"));
    }

    /**
     * Reads "yyyy-MM-dd HH:mm:ss" in UTC and tells how long ago that was, e.g. "3 hours ago".
     */
    public static String getTimeAgo(String date) {
        // A new formatter on each call, because SimpleDateFormat keeps parsing state and is not
        // thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // Whole minutes between now and the given time; for example, 150 minutes lands in the
            // hour branch as 150 / 60 = 2, giving "2 hours ago".
            long minutes = (new Date().getTime() - format.parse(date).getTime()) / 60000;
            if (minutes < 1) {
                return "just now";
            } else if (minutes < 60) {
                return ago(minutes, "minute");
            } else if (minutes < 60 * 24) {
                return ago(minutes / 60, "hour");
            }
            // A day or more is always given in days, so 45 days still reads "45 days ago".
            return ago(minutes / (60 * 24), "day");
        } catch (ParseException e) {
            // Text that does not match the pattern gives an empty string, which the comment list
            // then shows as no date.
            return "";
        }
    }

    private static String ago(long count, String unit) {
        // The unit is plural except for exactly one, so 1 gives "1 minute ago" and 0 gives "0 days
        // ago".
        return count + " " + unit + (count == 1 ? "" : "s") + " ago";
    }

    public static void showMessage(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    public static boolean isTablet(Context context) {
        // The mask keeps only the screen size bits of the layout value.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Large and extra-large screens both count as tablets.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
