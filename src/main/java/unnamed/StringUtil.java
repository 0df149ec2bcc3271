/*
 * Gives small helpers for form text, request parameters and popups. Several methods are plain
 * aliases that forward their arguments unchanged to one core method, so changing a core method
 * changes every alias that calls it.
 */
package unnamed;

import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.PopupWindow;

import edu.App;

import java.util.HashMap;

/**
 * Text, parameter and popup helpers.
 */
public class StringUtil {

    /** The trimmed text of the field, never null. */
    public static String getText(final EditText editText) {
        // A field holding only spaces gives an empty string, because trim removes leading and
        // trailing whitespace.
        return editText.getText().toString().trim();
    }

    public static StringBuilder newBuilder(final String s) {
        return new StringBuilder(s);
    }

    /**
     * Gives exactly what newBuilder gives for the same string.
     */
    public static StringBuilder builder(final String s) {
        return newBuilder(s);
    }

    public static String concat(final String s, final String s2) {
        // Java concatenation writes a null argument as "null", so concat(null, "x") gives "nullx".
        return s + s2;
    }

    /**
     * Same result as concat for the same two strings.
     */
    public static String join(final String s, final String s2) {
        return concat(s, s2);
    }

    /** Puts the signed-in user's id under key. */
    public static void putUserId(final App app, final HashMap<String, Object> params, final String key) {
        // HashMap.put replaces any value already stored under key, so calling this twice keeps
        // only the second id.
        params.put(key, app.getUserId());
    }

    public static void putUser(final App app, final HashMap<String, Object> params, final String key) {
        // Alias of putUserId with the same arguments.
        putUserId(app, params, key);
    }

    public static void putUserInfo(final App app, final HashMap<String, Object> params, final String key) {
        putUserId(app, params, key);
    }

    public static void addUserParams(final App app, final HashMap<String, Object> params, final String key) {
        putUserId(app, params, key);
    }

    /** A popup that closes on a touch outside it. */
    public static void setupPopup(final PopupWindow popup) {
        // On older Android versions a PopupWindow closes on outside touches only when it has a
        // background; color 0 keeps that background fully transparent.
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(true);
    }

    public static void preparePopup(final PopupWindow popup) {
        setupPopup(popup);
    }

    public static void applyPopupDefaults(final PopupWindow popup) {
        setupPopup(popup);
    }
}
