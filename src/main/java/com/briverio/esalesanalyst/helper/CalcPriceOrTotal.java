/*
 * Keeps a quantity, a price and a total field in step, so that whichever of price or total the
 * user last typed into drives the other. A non-Tab key press in the price field makes price the
 * source, and a listener recomputes total as price times quantity. A key press in the total field
 * makes total the source, and price is recomputed as total divided by quantity. Editing quantity
 * reruns whichever calculation is active. Every result is written back through Platform.runLater
 * and rounded by Formatter.
 */
package com.briverio.esalesanalyst.helper;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class CalcPriceOrTotal {
    private final TextField txtPrice,txtQuantity, txtTotal;
    /**
     * At most one of these is attached at a time, because each apply method removes both before
     * adding its own.
     */
    private InvalidationListener priceListener, totalListener;
    /**
     * Stays null until the first non-Tab key press in price or total, and until then quantity
     * edits recompute nothing.
     */
    private HaveListener haveListener;

    public CalcPriceOrTotal(TextField txtQuantity, TextField txtPrice, TextField txtTotal) {
        this.txtQuantity = txtQuantity;
        this.txtPrice = txtPrice;
        this.txtTotal = txtTotal;
        load();
    }

    private void load() {
        // The write is queued on the FX application thread instead of happening inside the price
        // field's own change notification.
        priceListener = observable -> Platform.runLater(() -> {
            txtTotal.setText(calcTotal(txtPrice.getText(),txtQuantity.getText()));
        });
        totalListener = observable -> Platform.runLater(() -> {
            txtPrice.setText(calcPrice(txtQuantity.getText(),txtTotal.getText()));
        });
        // Tab is excluded so that tabbing through the field does not switch the source, but any
        // other key, even an arrow, does.
        txtPrice.setOnKeyPressed((KeyEvent t) -> {
            if(t.getCode()!= KeyCode.TAB) {
                applyPriceListener();
            }
        });
        txtTotal.setOnKeyPressed((KeyEvent t) -> {
            if(t.getCode() != KeyCode.TAB) {
                applyTotalListener();
            }
        });
        // Quantity is never a source itself: it only reruns the calculation for the field chosen
        // last.
        txtQuantity.textProperty().addListener((InvalidationListener) (t)-> {
            if(haveListener == HaveListener.PRICE) {
                Platform.runLater(() -> {
                    txtTotal.setText(calcTotal(txtPrice.getText(),txtQuantity.getText()));
                });
            }else if(haveListener == HaveListener.TOTAL){
                Platform.runLater(() -> {
                    txtPrice.setText(calcPrice(txtQuantity.getText(),txtTotal.getText()));
                });
            }
        });
    }
    public void applyPriceListener(){
        // Removing priceListener before adding it again keeps repeated key presses from
        // registering it twice, and removing a listener that is not attached does nothing.
        txtTotal.textProperty().removeListener(totalListener);
        txtPrice.textProperty().removeListener(priceListener);
        txtPrice.textProperty().addListener(priceListener);
        haveListener = HaveListener.PRICE;
    }
    public void applyTotalListener() {
        txtPrice.textProperty().removeListener(priceListener);
        txtTotal.textProperty().removeListener(totalListener);
        txtTotal.textProperty().addListener(totalListener);
        haveListener = HaveListener.TOTAL;
    }

    /**
     * Empty text becomes NaN and yields an empty result, while non-numeric text makes parseDouble
     * throw. A zero quantity gives Infinity, or NaN for a zero total, and both become an empty
     * string. For example, quantity "4" and total "10" give 2.5.
     */
    private String calcPrice(String strQuantity, String strTotal) {
        Double quantity = strQuantity.isEmpty() ? Double.NaN : Double.parseDouble(strQuantity);
        Double total = strTotal.isEmpty() ? Double.NaN : Double.parseDouble(strTotal);
        double price = (!quantity.isNaN() && !total.isNaN()) ? (total / quantity) : Double.NaN;
        Formatter fmt = new Formatter();
        return !Double.isNaN(price) && !Double.isInfinite(price) ? fmt.getPurPriceVal(price).toPlainString() : "";
    }
    /**
     * For example, price "2.5" and quantity "4" give 10.0, which after rounding and stripping
     * trailing zeros prints as "10".
     */
    private String calcTotal(String strPrice, String strQuantity) {
        Double price = strPrice.isEmpty() ? Double.NaN : Double.parseDouble(strPrice);
        Double quantity = strQuantity.isEmpty() ? Double.NaN : Double.parseDouble(strQuantity);
        double total = (!price.isNaN() && !quantity.isNaN()) ? (price * quantity) : Double.NaN;
        Formatter fmt = new Formatter();
        return Double.isNaN(total) ? "" : fmt.getAmtVal(total).toPlainString();
    }
}
