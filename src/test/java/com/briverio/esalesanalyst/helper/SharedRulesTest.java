/*
 * Exercises three shared helpers without a database: Formatter's amount, quantity and whole-number
 * rounding under the static Login.DECIMAL_POINT, CalcPriceOrTotal's two listener modes on plain
 * TextFields, and InputRestrict's key filters and text validators. The JavaFX toolkit is started
 * once so controls can be built, and fxWait lets queued FX work finish before results are read.
 * Login.DECIMAL_POINT is a static seen by every class in the run, so each test sets it before
 * relying on it.
 */
package com.briverio.esalesanalyst.helper;

import com.briverio.esalesanalyst.module.login.Login;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The amount and quantity formats, the price and total calculation and the input restriction that
 * every insert screen rests on.
 */
public class SharedRulesTest {

    @BeforeClass
    public static void startFx() {
        // The toolkit can be started only once per JVM, so the catch lets this class run alone or
        // after others that started it.
        try {
            Platform.startup(() -> {
            });
        } catch (IllegalStateException alreadyStarted) {
            // Another test class started the toolkit.
        }
    }

    private static void fxWait() throws InterruptedException {
        // runLater tasks run in order, so when this one counts down, everything queued before it
        // has run; five seconds is the limit before the test fails.
        CountDownLatch latch = new CountDownLatch(1);
        Platform.runLater(latch::countDown);
        assertTrue(latch.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void amountsRoundHalfUpToTheBusinessDecimalsAndAddNoDigits() {
        // With two decimals, 2.345 rounds half up to 2.35 and 10.0 prints as 10 with no trailing
        // zeros; the quantity form keeps 2.5 as is and the whole-number form takes 2.5 up to 3.
        Login.DECIMAL_POINT = 2;
        Formatter formatter = new Formatter();
        assertEquals("2.35", formatter.getAmtVal(2.345).toPlainString());
        assertEquals("2.5", formatter.getQtyVal(2.5).toPlainString());
        assertEquals("10", formatter.getAmtVal(10.0).toPlainString());
        assertEquals("3", formatter.getValWithoutDecimal(2.5).toPlainString());
        // The decimal count is read on each call rather than fixed when the Formatter was made:
        // the same instance now rounds 1.23456 to 1.235.
        Login.DECIMAL_POINT = 3;
        assertEquals("1.235", formatter.getAmtVal(1.23456).toPlainString());
    }

    @Test
    public void priceOrTotalFollowsTheFieldLastTypedIn() throws Exception {
        Login.DECIMAL_POINT = 2;
        TextField qty = new TextField("4");
        TextField price = new TextField();
        TextField total = new TextField();
        CalcPriceOrTotal calc = new CalcPriceOrTotal(qty, price, total);

        // Price mode: total follows qty times price, 4 × 2.5 = 10, and becomes 7.5 once qty
        // changes to 3; fxWait lets any work the listeners queued on the FX thread finish before
        // the field is read.
        calc.applyPriceListener();
        price.setText("2.5");
        fxWait();
        assertEquals("10", total.getText());
        qty.setText("3");
        fxWait();
        assertEquals("7.5", total.getText());

        // Total mode: price is derived from total and qty, 10 ÷ 3 = 3.33 at two decimals; with qty
        // set to 0 the price field is left empty.
        calc.applyTotalListener();
        total.setText("10");
        fxWait();
        assertEquals("3.33", price.getText());
        qty.setText("0");
        fxWait();
        assertEquals("", price.getText());
    }

    @Test
    public void restrictedFieldsRefuseOtherCharacters() {
        InputRestrict restrict = new InputRestrict();
        // typed hands a KEY_TYPED event straight to the filter; a consumed event is a character
        // the filter refused.
        assertTrue(typed(restrict.numeric_validation(), "a").isConsumed());
        assertFalse(typed(restrict.numeric_validation(), "7").isConsumed());
        assertFalse(typed(restrict.numeric_point_validation(), ".").isConsumed());
        assertTrue(typed(restrict.cnic_validation(), "x").isConsumed());

        TextField txt = new TextField();
        // The validators act on text changes, so a later setText that breaks the rule leaves the
        // last accepted text: -1 after 12.5 keeps 12.5, and 12a after 12 keeps 12.
        restrict.setPositiveFloatingPointValidation(txt);
        txt.setText("12.5");
        txt.setText("-1");
        assertEquals("12.5", txt.getText());
        TextField txtNumber = new TextField();
        restrict.setNumericValidation(txtNumber);
        txtNumber.setText("12");
        txtNumber.setText("12a");
        assertEquals("12", txtNumber.getText());
    }

    private static KeyEvent typed(javafx.event.EventHandler<KeyEvent> handler, String character) {
        KeyEvent event = new KeyEvent(KeyEvent.KEY_TYPED, character, "", KeyCode.UNDEFINED, false, false, false, false);
        handler.handle(event);
        return event;
    }
}
