package com.drarefen.atlantic.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is used to valid email
 */
public class EmailValidator {

    // private pattern object
    private static Pattern pattern;

    // private matcher object
    private static Matcher matcher;

    // email pattern
    private static final String EMAIL_PATTERN =
            "[-0-9a-zA-Z._]+@[-0-9a-zA-Z.]+\\.[a-zA-Z]{2,4}";

    /**
     * Validate an email using pattern.
     * @param email email to check
     * @return true if the regex pattern is respected, false otherwise
     */
    public static boolean isValid(String email) {

        // The whole string must match, with a final label of 2 to 4 letters. Each call rewrites
        // the shared static pattern and matcher, and a null email throws.
        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(email);
        return matcher.matches();

    }

}
