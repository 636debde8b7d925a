package com.briverio.esalesanalyst.helper;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.junit.Test;

public class TransTest {

    /** Trans as the screens make it, for the language name Login puts in the model. */
    private static Trans trans(String languageName) {
        Model model = new ModelImpl();
        model.setLanguageName(languageName);
        return new Trans(model);
    }

    private static ResourceBundle bundle(String file) throws IOException {
        // Read from the classpath; if the file is missing, the stream is null and the bundle
        // constructor fails.
        try (InputStream in = TransTest.class.getResourceAsStream("/assets/lang/" + file)) {
            return new PropertyResourceBundle(in);
        }
    }

    /**
     * Started with lang=ur, a key reads its Urdu text, and the settings' language picker maps its
     * Urdu items back to the English names the program keeps (transToEng), and English to Urdu;
     * an English start still reads English.
     */
    @Test
    public void urduStartReadsUrduAndMapsBothWays() {
        Trans urdu = trans("Urdu");
        assertEquals("محفوظ کریں", urdu.trans("save"));
        // The Urdu text of a key maps back to the English name, so the picker's choice is kept in
        // English.
        assertEquals("English", urdu.transToEng(urdu.trans("english")));
        assertEquals("Urdu", urdu.transToEng(urdu.trans("urdu")));
        assertEquals(urdu.trans("customers"), urdu.transToUrdu("Customers"));

        assertEquals("Save", trans("English").trans("save"));
    }

    /** On a machine whose own language is Urdu, an English start still reads English. */
    @Test
    public void englishStartReadsEnglishOnAnUrduMachine() {
        // The default locale is JVM-wide, so it is put back in finally for later tests.
        Locale machine = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("ur"));
        try {
            assertEquals("Save", trans("English").trans("save"));
        } finally {
            Locale.setDefault(machine);
        }
    }

    /** Every key of the English bundle has its own Urdu text, so no Urdu label falls back to English. */
    @Test
    public void urduBundleHoldsEveryEnglishKey() throws IOException {
        // Only the key sets are compared: a key missing from either file fails, but a value left
        // untranslated still passes.
        assertEquals(bundle("lang.properties").keySet(), bundle("lang_ur.properties").keySet());
    }
}
