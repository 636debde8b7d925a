package com.briverio.esalesanalyst.helper;

import java.util.regex.Pattern;

/**
 * Checks the form of an email address, e.g. name@example.com.
 */
public class EmailFormat {

    /**
     * A dot and a final label of at least two letters are required, so user@host is rejected.
     */
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");

    public boolean isValidEmailAddress(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }
}
