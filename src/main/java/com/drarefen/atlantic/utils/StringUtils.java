package com.drarefen.atlantic.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Pair;

import androidx.annotation.StringRes;

import com.drarefen.atlantic.Atlantic;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class StringUtils {

    /**
     * @param value the String to check
     * @return True if value is an empty or null String
     */
    public static boolean isEmpty(String value) {
        // null and "" both count as empty.
        return value == null || value.length() <= 0;
    }

    /**
     * Returns the same String with the first letter in uppercase.
     *
     * @param string the String.
     * @return Return the same String with the first letter in uppercase and the rest not affected.
     */
    public static String firstLetterToUppercase(String string) {
        // Unlike isEmpty, a null string throws here. Case is changed using the default locale.
        if (string.length() > 0) {
            return string.substring(0, 1).toUpperCase(Locale.getDefault()) + string.substring(1);
        }
        return string;
    }

    /**
     * @param string the String.
     * @return Return the same String with the first letter capitalized and other lowercase.
     */
    public static String capitalizeString(String string) {
        if (string.length() > 0) {
            return string.substring(0, 1).toUpperCase(Locale.getDefault()) + string.substring(1).toLowerCase(Locale.getDefault());
        }
        return string;
    }

    public static SpannableString getFormattedTextSize(String text) {
        SpannableString spannableString = new SpannableString(text);
        // Text from the first space onward, including the space, is shown at 60% size. With no
        // space, or a space at index 0, the text is unchanged. EXCLUSIVE_INCLUSIVE lets text
        // appended at the end take the small size too.
        int index = text.indexOf(" ");

        if (index > 0) {
            spannableString.setSpan(new RelativeSizeSpan(0.6f), index, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        return spannableString;
    }

    /**
     * Format a String with params.
     *
     * @param id     the string resource id
     * @param params the param to replace
     * @return formatted String
     */
    public static String formatString(@StringRes int id, Pair<String, String> params) {
        return formatString(id, Collections.singletonList(params));
    }

    public static String formatString(@StringRes int id, List<Pair<String, String>> params) {
        try {
            String result = Atlantic.APP_RESOURCES.getString(id);
            for (Pair<String, String> param : params) {
                // Placeholders are written ${key}, and every occurrence is replaced. Pairs apply
                // in list order, so a value that contains another ${key} can be replaced by a
                // later pair.
                result = result.replace("${" + param.first + "}", param.second);
            }
            return result;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getStringResourceByName(Context context, String name) {
        String packageName = context.getPackageName();
        int resId = context.getResources()
                .getIdentifier(name, "string", packageName);
        // getIdentifier returns 0 when no string resource has that name.
        if (resId != 0) {
            return context.getString(resId);
        } else {
            return "";
        }
    }

    private String capitalize(String line) {
        if (line == null || line.length() == 0) {
            return "";
        }
        char first = line.charAt(0);
        if (Character.isUpperCase(first)) {
            return line;
        } else {
            return Character.toUpperCase(first) + line.substring(1);
        }
    }
}
