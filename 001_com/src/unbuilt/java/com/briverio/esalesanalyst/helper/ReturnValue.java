/*
 * Reads numbers and strings from controls and text, treating empty input as 0 or "".
 */
package com.briverio.esalesanalyst.helper;

import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;

public class ReturnValue {
   /**
    * Parses a whole integer, so "2.5" throws NumberFormatException here. The String overload
    * rounds "2.5" to 3 instead.
    */
   public int getValuInt(TextField txt){
        if (txt.getText().isEmpty()) {
            return 0;
        }
        return Integer.valueOf(txt.getText());
    }
    
   public int getValuInt(String txt){
        if (txt.isEmpty()) {
            return 0;
        }
        return (int) Math.round(Double.valueOf(txt));
    }
   
   /**
    * A null box or no selection gives 0. Otherwise the selected item's text is parsed and rounded,
    * so "7.5" gives 8.
    */
   public int getValuInt(ComboBox txt){
        if (txt == null ||  txt.getSelectionModel().isEmpty() || 
                txt.getSelectionModel().getSelectedItem().equals(null)) {
            return 0;
        }
        return (int)Math.round(Double.valueOf(txt.getSelectionModel().getSelectedItem().toString()));
    }
   
    public double getValuDouble(TextField txt) {
        if (txt.getText().isEmpty()) {
            return 0;
        }
        return Double.valueOf(txt.getText());
    }
   
   public double getValuDouble(String txt) {
        if (txt.isEmpty()) {
            return 0;
        }
        return Double.valueOf(txt);
    }
   
    /**
     * Returns only the first character, so "abc" gives "a".
     */
    public String getValstring(TextField txt){
        if (txt.getText().isEmpty()) {
            return "";
        }
        return String.valueOf(txt.getText().charAt(0));
    }
    
    public String getValInString(Object val){
        if (val == null) {
            return "";
        }
        return String.valueOf(val);
    }
    
    
}
