/*
 * Looks up user-facing strings by key in the res.lang.lang bundles, choosing English or Urdu from
 * the model's language name.
 */
package com.briverio.esalesanalyst.helper;

import java.util.Locale;
import java.util.ResourceBundle;

//Function to get Language String
public class Trans {

    private final ResourceBundle rbEng = ResourceBundle.getBundle("res.lang.lang", Locale.ENGLISH,
            ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_DEFAULT));
    private final ResourceBundle rbUrdu = ResourceBundle.getBundle("res.lang.lang", Locale.forLanguageTag("ur"));

    private Model model;

    public Trans(Model model) {
        this.model = model;
    }

    public String trans(String txt) {
        // Any name other than exactly English selects Urdu; a missing key makes getString throw
        // MissingResourceException.
        if (model.getLanguageName().equals("English")) {
            return rbEng.getString(txt);
        } else {
            return rbUrdu.getString(txt);
        }
    }

}
