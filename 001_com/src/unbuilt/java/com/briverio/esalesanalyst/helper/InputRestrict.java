/*
 * Supplies keystroke filters and one text listener that limit what can be entered into text
 * fields. Each EventHandler factory returns a new handler that tests the typed character against a
 * one-character regex class and consumes the event on a mismatch, which stops the character being
 * inserted. The handlers read KeyEvent.getCharacter, which carries typed text only for KEY_TYPED
 * events, so they belong on that event type. setFloatingPointValidation instead checks the whole
 * text after every change.
 */
package com.briverio.esalesanalyst.helper;

import javafx.event.EventHandler;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;

public class InputRestrict {
        //Letters
    public EventHandler<KeyEvent> letter_Validation(){
            return event -> {
                // matches needs the whole string to fit the pattern, so the typed text must be
                // exactly one member of the class.
                final String allowed_characters = "[A-Za-z .0-9(),-_+:&]";

                if(!event.getCharacter().matches(allowed_characters))
                {
                    event.consume();

                }
            };
        }

    public EventHandler<KeyEvent> Customer_letter_Validation(){
        return event -> {
            final String allowed_characters = "[A-Za-z 0-9.-]";

            if(!event.getCharacter().matches(allowed_characters))
            {
                event.consume();
            }
        };
    }
    //CNIC
    public EventHandler<KeyEvent> cnic_validation(){
        return event -> {
            final String cniclength = "[0-9 - ]";
            if(!event.getCharacter().matches(cniclength))
            {
                event.consume();
            }
        };
    }

    //Numeric
    public EventHandler<KeyEvent> numeric_validation(){
        // Digits only; a minus sign or decimal point is rejected, so typing a period is consumed.
        return event -> {
            final String allowed_characters = "[0-9]";

            if(!event.getCharacter().matches(allowed_characters))
            {
                event.consume();
            }
        };
    }

    //Negative Value
    public EventHandler<KeyEvent> negative_value_validation(){
        return event -> {
            final String allowed_characters = "[0-9]";

            if(!event.getCharacter().matches(allowed_characters))
            {
                event.consume();
            }
        };
    }
    //Numeric
    public EventHandler<KeyEvent> numeric_point_validation(){
        // Each character is judged alone, so the number of points already in the field is not
        // considered.
        return event -> {
            final String allowed_characters = "[0-9.]";

            if(!event.getCharacter().matches(allowed_characters))
            {
                event.consume();
            }
        };
    }
    //Quantity
    public EventHandler<KeyEvent> Quantity_validation(){
        return event -> {
            final String allowed_characters = "[0-9.]";

            if(!event.getCharacter().matches(allowed_characters))
            {
                event.consume();
            }
        };
    }
    public void setFloatingPointValidation(TextField txt){
        txt.textProperty().addListener((observable, oldValue, newValue) -> {
            // Accepts an empty string, -, 12, 12. and -3.5, but not .5 or 1.2.3. A rejected change
            // is undone by putting oldValue back, which fires the listener again with a value that
            // passes. For example, typing a into 12 gives 12a, which is reverted to 12.
            if (!newValue.matches("-?((\\d*)|(\\d+\\.\\d*))")) {
                txt.setText(oldValue);
            }
        });
    }
    //Alphabet
    public EventHandler<KeyEvent> alphabet(){
        return event -> {
            final String allowed_characters = "[A-Za-z ]";

            if(!event.getCharacter().matches(allowed_characters))
            {
                event.consume();
            }
        };
    }
    //Phone
    public EventHandler<KeyEvent> phone_validation(){
        return event -> {
            final String phonelength = "[0-9+( -)]";
            if(!event.getCharacter().matches(phonelength))
            {
                event.consume();
            }
        };
    }
    //Address Validation
    public EventHandler<KeyEvent> address_Validation(){
        return event -> {
            final String allowed_characters = "[A-Za-z 0-9.,-_@#]";

            if(!event.getCharacter().matches(allowed_characters))
            {
                event.consume();
            }
        };
    }
    //Date Validation
    public EventHandler<KeyEvent> date_Validation(){
        return event -> {
            final String allowed_characters = "[0-9/]";

            if(!event.getCharacter().matches(allowed_characters))
            {
                event.consume();
            }
        };
    }
    //Email Validation
    public EventHandler<KeyEvent> email_Validation(){
        return event -> {
            // Admits the characters that may appear in an email address, one typed character at a time.
            final String allowed_characters = "[a-z0-9._@]";

            if(!event.getCharacter().matches(allowed_characters))
            {
                event.consume();
            }
        };
    }
}
