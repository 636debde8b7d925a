/*
 * Keeps quantity, price and total fields consistent in both directions. Whichever of price or
 * total was last typed into becomes the source, and the other is recomputed as price times
 * quantity or as total divided by quantity. The source is chosen by moving one text listener
 * between those two fields. haveListener records which field holds the listener, so quantity edits
 * update the right dependent field.
 */
package com.briverio.esalesanalyst.helper;

import javafx.beans.InvalidationListener;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;

/**
 * Purpose:Used to configure price/total calculations on TextFields
 */
public class CalcPriceOrTotal {

    /*Declare*/
    private final TextField txtPrice;
    private final TextField txtQuantity;
    private final TextField txtTotal;

    private InvalidationListener priceListener;
    private InvalidationListener totalListener;
    /**
     * Null until the first non-TAB key press in price or total, so quantity edits before then
     * recompute nothing.
     */
    private HaveListener haveListener;


    public CalcPriceOrTotal(TextField txtQuantity,TextField txtPrice, TextField txtTotal) {
        this.txtPrice = txtPrice;
        this.txtQuantity = txtQuantity;
        this.txtTotal = txtTotal;
        load();
    }

    private void load() {
        /*Price Listener*/
        priceListener = observable -> txtTotal.setText(calcTotal(txtPrice.getText(), txtQuantity.getText()));
        /*Total Listener*/
        totalListener = observable -> txtPrice.setText(calcPrice(txtQuantity.getText(), txtTotal.getText()));
        /*Assign First Listener*/
        txtPrice.setOnKeyPressed(event -> {
            // A key press arrives before the typed character changes the text, so the listener is
            // attached in time for that same edit; TAB is skipped so tabbing through the field
            // does not change the source.
            if(event.getCode() != KeyCode.TAB){
                applyPriceListener();
            }
        });
        txtTotal.setOnKeyPressed(event -> {
            if(event.getCode() != KeyCode.TAB){
                applyTotalListener();
            }
        });
       txtQuantity.textProperty().addListener((InvalidationListener) observable -> {
           if(haveListener == HaveListener.PRICE){
               txtTotal.setText(calcTotal(txtPrice.getText(),txtQuantity.getText()));
           }else if(haveListener == HaveListener.TOTAL){
               txtPrice.setText(calcPrice(txtQuantity.getText(), txtTotal.getText()));
           }
        });
    }

    public void applyPriceListener() {
        /*Remove the opposite listener*/
        txtTotal.textProperty().removeListener(totalListener);
        /*Remove same listener*/
        txtPrice.textProperty().removeListener(priceListener);

        // With both listeners attached, each write would trigger the other in a loop; removing
        // priceListener before re-adding it keeps repeated key presses from registering it twice
        // and running the calculation once per copy.
        txtPrice.textProperty().addListener(priceListener);
        haveListener = HaveListener.PRICE;
    }

    public void applyTotalListener() {
        /*Remove the opposite listener*/
        txtPrice.textProperty().removeListener(priceListener);
        /*Remove same listener*/
        txtTotal.textProperty().removeListener(totalListener);

        txtTotal.textProperty().addListener(totalListener);
        haveListener = HaveListener.TOTAL;
    }

    /*Private Helpers*/
    private String calcPrice(String strQuantity, String strTotal) {
        // Blank text becomes NaN and blanks the result; other non-numeric text makes parseDouble
        // throw NumberFormatException out of the listener.
        Double quantity = strQuantity.isEmpty() ? Double.NaN : Double.parseDouble(strQuantity);
        Double total = strTotal.isEmpty() ? Double.NaN : Double.parseDouble(strTotal);

        Double price = (quantity.isNaN() || total.isNaN()) ?
                Double.NaN : total / quantity;
        Formatter fmt=new Formatter();
        // A quantity of 0 yields Infinity for a non-zero total and NaN for a zero total, and both
        // are shown as empty text.
        return String.valueOf((price.isNaN() || price.isInfinite()) ?
                "" : fmt.getAmtVal(price).toPlainString());
    }

    private String calcTotal(String strPrice, String strQuantity) {
        Double price = strPrice.isEmpty() ? Double.NaN : Double.parseDouble(strPrice);
        Double quantity = strQuantity.isEmpty() ? Double.NaN : Double.parseDouble(strQuantity);

        Double total = (price.isNaN() || quantity.isNaN()) ?
                Double.NaN : price * quantity;
        Formatter fmt=new Formatter();
        // Example: price 2.5 and quantity 4 give 10.0, which getAmtVal and toPlainString render as
        // 10.
        return String.valueOf(total.isNaN() ?
                "" : fmt.getAmtVal(total).toPlainString());
    }
}
