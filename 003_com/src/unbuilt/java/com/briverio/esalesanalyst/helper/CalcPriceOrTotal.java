package com.briverio.esalesanalyst.helper;

import javafx.beans.InvalidationListener;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;

/**
 * Keeps price, quantity and total consistent: whichever of price or total the user last typed in
 * drives the other.
 */
public class CalcPriceOrTotal {

    private final TextField txtPrice;
    private final TextField txtQuantity;
    private final TextField txtTotal;

    private InvalidationListener priceListener;
    private InvalidationListener totalListener;

    private HaveListener haveListener;

    /**
     * Creates a Class which Calculate Price or Total When total or price change
     *
     * @param txtQuantity producut quantity which multiplied by either Price or Total
     * @param txtPrice    product price
     * @param txtTotal    product total
     */
    public CalcPriceOrTotal(
            TextField txtQuantity,
            TextField txtPrice,
            TextField txtTotal
    ) {
        this.txtPrice = txtPrice;
        this.txtQuantity = txtQuantity;
        this.txtTotal = txtTotal;
        load();
    }


    /**
     * Only one of the two listeners is attached at a time. With both attached, setting the total
     * would re-trigger the price and loop back.
     */
    private void load() {
        //On Price Change Listener
        priceListener = observable ->
                txtTotal.setText(calcTotal(txtPrice.getText(), txtQuantity.getText()));

        //On Total Change Listener
        totalListener =
                observable -> txtPrice.setText(calcPrice(txtQuantity.getText(), txtTotal.getText()));

        //Apply Price Change Listener after User Manually change text
        txtPrice.setOnKeyPressed(event -> {
            // TAB is ignored so that moving focus through a field does not switch which field
            // drives the calculation.
            if (event.getCode() != KeyCode.TAB) {
                applyPriceListener();
            }
        });
        txtTotal.setOnKeyPressed(event -> {
            if (event.getCode() != KeyCode.TAB) {
                applyTotalListener();
            }
        });

        //On Quantity Change recalculate the field that is not currently listened to
        txtQuantity.textProperty().addListener((InvalidationListener) observable -> {
            // When no field has been typed in yet, haveListener is null and a quantity change
            // recalculates nothing.
            if (haveListener == HaveListener.PRICE) {
                txtTotal.setText(calcTotal(txtPrice.getText(), txtQuantity.getText()));
            } else if (haveListener == HaveListener.TOTAL) {
                txtPrice.setText(calcPrice(txtQuantity.getText(), txtTotal.getText()));
            }
        });
    }


    /**
     * Apply PriceListener on price Text Field
     * I.e If Price have Listener than Total should Calculated from Price
     */
    public void applyPriceListener() {

        //Disable Total Listener
        txtTotal.textProperty().removeListener(totalListener);
        // Removing before adding keeps the listener from being registered twice, since this runs
        // on every key press.
        txtPrice.textProperty().removeListener(priceListener);
        //Enable Price Listener
        txtPrice.textProperty().addListener(priceListener);
        haveListener = HaveListener.PRICE;
    }

    /**
     * Apply TotalListener on total Text Field
     * I.e If Total have Listener than Price should Calculated from Total
     */
    public void applyTotalListener() {
        //Disable Price Listener
        txtPrice.textProperty().removeListener(priceListener);
        // Removing before adding keeps the listener from being registered twice, since this runs
        // on every key press.
        txtTotal.textProperty().removeListener(totalListener);
        //Enable Total Listener
        txtTotal.textProperty().addListener(totalListener);
        haveListener = HaveListener.TOTAL;
    }

    /**
     * Example: total 100 and quantity 3 give 33.3333, at four places. Quantity 0 gives Infinity,
     * which returns an empty string. Non-numeric text throws NumberFormatException.
     */
    private String calcPrice(String strQuantity, String strTotal) {
        //Get Quantity and Total in Double from Values
        Double quantity = strQuantity.isEmpty() ? Double.NaN : Double.parseDouble(strQuantity);
        Double total = strTotal.isEmpty() ? Double.NaN : Double.parseDouble(strTotal);
        //If Valid quantity and total are given than calculate Price
        Double price = (!quantity.isNaN() && !total.isNaN()) ? total / quantity : Double.NaN;
        //Format price According to Decimal point, empty if no valid price
        com.briverio.esalesanalyst.helper.Formatter fmt = new com.briverio.esalesanalyst.helper.Formatter();
        // Infinity is filtered here because Formatter needs a decimal point in the text of the
        // number.
        return String.valueOf(!price.isNaN() && !price.isInfinite() ?
                fmt.getPurPriceVal(price).toPlainString() : "");
    }

    /**
     * Example: price 12.5 and quantity 4 give a total of 50. An empty field gives an empty total.
     * Non-numeric text throws NumberFormatException.
     */
    private String calcTotal(String strPrice, String strQuantity) {
        //Get Price and Quantity in Double from Values
        Double price = strPrice.isEmpty() ? Double.NaN : Double.parseDouble(strPrice);
        Double quantity = strQuantity.isEmpty() ? Double.NaN : Double.parseDouble(strQuantity);
        //If Valid price and quantity are given than calculate Total
        Double total = (!price.isNaN() && !quantity.isNaN()) ? price * quantity : Double.NaN;
        //Return Total or Empty String if Total has No Value
        com.briverio.esalesanalyst.helper.Formatter fmt = new com.briverio.esalesanalyst.helper.Formatter();
        return String.valueOf(total.isNaN() ? "" : fmt.getAmtVal(total).toPlainString());
    }
}
