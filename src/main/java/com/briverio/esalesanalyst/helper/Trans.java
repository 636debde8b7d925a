package com.briverio.esalesanalyst.helper;

import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;

public class Trans {

    private final Model model;
    private final ResourceBundle englishBundle;
    private final ResourceBundle urduBundle;

    /**
     * Constructs the Trans object.
     *
     * @param model Model object containing locale information
     */
    public Trans(Model model) {
        this.model = model;

        // Load resource bundles for English and Urdu
        this.englishBundle = ResourceBundle.getBundle("assets.lang.lang", Locale.ENGLISH,
                ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_DEFAULT));
        this.urduBundle = ResourceBundle.getBundle("assets.lang.lang", Locale.forLanguageTag("ur"));
    }

    /**
     * Retrieves a translated string based on the current locale.
     *
     * @param key Key for the string in the resource files
     * @return Translated string
     */
    public String trans(String key) {
        return isEnglish() ? englishBundle.getString(key) : urduBundle.getString(key);
    }

    /**
     * Finds the Urdu translation for a given English string.
     *
     * @param value English string to find Urdu translation for
     * @return Urdu translation or the input value if not found
     */
    public String transToUrdu(String value) {
        return isEnglish() ? value : findTranslation(value, englishBundle, urduBundle);
    }

    /**
     * Finds the English translation for a given Urdu string.
     *
     * @param value Urdu string to find English translation for
     * @return English translation or the input value if not found
     */
    public String transToEng(String value) {
        return isEnglish() ? value : findTranslation(value, urduBundle, englishBundle);
    }

    /**
     * Helper method to find the translation of a string from one language
     * bundle to another.
     *
     * @param input Input string to find translation for
     * @param sourceBundle Source language bundle
     * @param targetBundle Target language bundle
     * @return Translated string or the input value if not found
     */
    private String findTranslation(String input, ResourceBundle sourceBundle, ResourceBundle targetBundle) {
        Enumeration<String> keys = sourceBundle.getKeys();

        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            if (sourceBundle.getString(key).equals(input)) {
                return targetBundle.getString(key);
            }
        }

        // Return the original input if no translation is found
        return input;
    }

    /**
     * Checks if the current locale is English.
     *
     * @return true if English, false otherwise
     */
    private boolean isEnglish() {
        return "English".equalsIgnoreCase(model.getLanguageName());
    }
}
