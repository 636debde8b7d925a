/*
 * Converts text from controls, strings or objects into int, double or String, mapping empty input
 * to 0 or "". Malformed numbers are not caught, so Integer.parseInt or Double.parseDouble throws
 * NumberFormatException to the caller.
 */
package com.briverio.esalesanalyst.helper;

import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

/**
 * Returns user entered or selected values.
 */
public class ReturnValue {

    /**
     * Parses with Integer.parseInt and does no rounding, so "2.5" throws, unlike the String
     * overload.
     */
    public int getValueInt(TextField txt) {
        if (txt.getText().isEmpty()) {
            return 0;
        } else {
            return Integer.parseInt(txt.getText());
        }
    }

    public int getValueInt(String txt) {
        if (txt.isEmpty()) {
            return 0;
        } else {
            // Parses as double and then rounds with Math.round, so "2.5" gives 3 and "-2.5" gives
            // -2.
            return (int) Math.round(Double.parseDouble(txt));
        }
    }

    public int getValueInt(ComboBox txt) {
        // A missing box, an empty selection or a null item all give 0. Otherwise the item's
        // toString is parsed and rounded, so "7.6" gives 8.
        if (txt == null || txt.getSelectionModel().isEmpty() || txt.getSelectionModel().getSelectedItem() == null) {
            return 0;
        } else {
            return (int) Math.round(Double.parseDouble(txt.getSelectionModel().getSelectedItem().toString()));
        }
    }

    public double getValueDouble(TextField txt) {
        if (txt.getText() == null || txt.getText().isEmpty()) {
            return 0;
        } else {
            return Double.parseDouble(txt.getText());
        }
    }

    public double getValueDouble(Label lbl) {
        if (lbl.getText() == null || lbl.getText().isEmpty()) {
            return 0;
        } else {
            return Double.parseDouble(lbl.getText());
        }
    }

    public double getValueDouble(String txt) {
        if (txt == null || txt.isEmpty()) {
            return 0;
        } else {
            return Double.parseDouble(txt);
        }
    }

    /**
     * Returns only the first character of the text, so "Abc" gives "A".
     */
    public String getValstring(TextField txt) {

        if (txt.getText().isEmpty()) {
            return "";
        } else {
            return String.valueOf(txt.getText().charAt(0));
        }
    }

    public String getValInString(Object val) {
        if (val == null) {
            return "";
        } else {
            return String.valueOf(val);
        }
    }

    public double getValueInDouble(String txt) {
        if (txt == null || txt.isEmpty()) {
            return 0;
        } else {
            return Double.parseDouble(txt);
        }
    }

    /**
     * Unlike getValInString, this also maps an object whose toString is empty to "".
     */
    public String getValuInString(Object txt) {
        if (txt == null || txt.toString().isEmpty()) {
            return "";
        } else {
            return txt.toString();
        }
    }

    /**
     * Unit price is total divided by quantity, for example 150 / 4 = 37.5. A quantity of 0 returns
     * 0 instead of dividing.
     */
    public double getPurchasePriceFromTotal(double totalValue, double qtyValue) {
        double purchasePriceFromTotal = 0;
        if (qtyValue != 0) {
            purchasePriceFromTotal = totalValue / qtyValue;
        }
        return purchasePriceFromTotal;
    }

}
