/*
 * Builds JavaFX input filters for text fields in two styles. Most methods return a fresh
 * EventHandler<KeyEvent> that reads the event's character and consumes the event unless that
 * character, taken as a whole string, matches a one-character regex class, so each key is judged
 * on its own. The three set...Validation methods instead attach a listener to a TextField's text
 * property and put the previous text back when the new full text fails a pattern, which also
 * covers pasted or programmatically set text. The class holds no state, so one instance can supply
 * handlers for any number of fields.
 */
package com.briverio.esalesanalyst.helper;

import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;

public class InputRestrict {
     
        public EventHandler<KeyEvent> letter_Validation()
        {
            // String.matches needs the whole string to match, so only a single character can pass;
            // an empty string or a multi-character value is consumed. Consuming stops further
            // processing of the event, which is how the key is kept out of the field.
            return (KeyEvent e) ->
            {
                final CharSequence result = e.getCharacter();
                if (!result.toString().matches("[A-Za-z .0-9(),-_+:&]")) 
                {
                    e.consume();
                }
            };
        }
        
        public EventHandler<KeyEvent> Customer_letter_Validation()
        {
            return (KeyEvent e) ->
            {
                final CharSequence result = e.getCharacter();
                if (!result.toString().matches("[A-Za-z 0-9.-]")) 
                {
                    e.consume();
                }
            };
        }
        
        public EventHandler<KeyEvent> cnic_validation()
        {
            return (KeyEvent e) ->
            {
                final CharSequence result = e.getCharacter();
                // Digits, space and hyphen pass; the hyphen is literal here because it ends the
                // class.
                if (!result.toString().matches("[0-9 -]")) 
                {
                    e.consume();
                }
            };
        }
        public EventHandler<KeyEvent> numeric_validation()
        {
            return (KeyEvent e) ->
            {
                final CharSequence result = e.getCharacter();
                if (!result.toString().matches("[0-9]")) 
                {
                    e.consume();
                }
            };
        }
        
        public EventHandler<KeyEvent> negative_value_validation()
        {
            return (KeyEvent e) ->
            {
                final CharSequence result = e.getCharacter();
                // Uses the same digit-only class as numeric_validation, so a typed minus sign is
                // consumed here too.
                if (!result.toString().matches("[0-9]")) 
                {
                    e.consume();
                }
            };
        }
        
        public EventHandler<KeyEvent> numeric_point_validation()
        {
            return (KeyEvent e) ->
            {
                final CharSequence result = e.getCharacter();
                if (!result.toString().matches("[0-9.]")) 
                {
                    e.consume();
                }
            };
        }
        
        public EventHandler<KeyEvent> Quantity_validation()
        {
            return (KeyEvent e) ->
            {
                final CharSequence result = e.getCharacter();
                if (!result.toString().matches("[0-9.]")) 
                {
                    e.consume();
                }
            };
        }
        
        
 public void setNumericValidation(TextField txt)
    {
           // The listener fires on every text change, and writing oldValue back fires it once more
           // with the previous text. Example: "12" becoming "12a" fails \d* and is reset to "12";
           // the empty string passes.
           txt.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> 
            {
               if (newValue != null ) 
               {
                  if (!newValue.matches("\\d*"))
                  {
                     txt.setText(oldValue);
                  }
               }
            });
     }
 public void setFloatingPointValidation(TextField txt)
    {
           txt.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> 
            {
               if (newValue != null ) 
               {
                  // Optional leading minus, then either digits only or digits, a point and
                  // optional decimals: "", "-", "-3", "3." and "-3.25" pass, while ".5", "3.2.1"
                  // and "--3" are reverted.
                  if (!newValue.matches("-?((\\d*)|(\\d+\\.\\d*))"))
                  {
                     txt.setText(oldValue);
                  }
               }
            });
    }
 
 public void setPositiveFloatingPointValidation(TextField txt)
    {
           txt.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> 
            {
               if (newValue != null ) 
               {
                  // Same shape without the minus sign, so "-1" is reverted while "0.75" and "5."
                  // pass.
                  if (!newValue.matches("(\\d*)|(\\d+\\.\\d*)"))
                  {
                     txt.setText(oldValue);
                  }
               }
            });
    }
  
        
 public EventHandler<KeyEvent> alphabet()
        {
            return (KeyEvent e) ->
            {
                final CharSequence result = e.getCharacter();
                if (!result.toString().matches("[A-Za-z ]")) 
                {
                    e.consume();
                }
            };
        }

public EventHandler<KeyEvent> phone_validation()
{
    return (KeyEvent e) ->
    
    {
        final CharSequence result = e.getCharacter();
        if (!result.toString().matches("[0-9+( -)]")) 
        {
            e.consume();
        }
    };
}

public EventHandler<KeyEvent> address_Validation()
{
    return (KeyEvent e) ->
    {
        final CharSequence result = e.getCharacter();
        if (!result.toString().matches("[A-Za-z 0-9.,-_@#]")) 
        {
            e.consume();
        }
    };
}


 public EventHandler<KeyEvent> date_Validation()
{
    return (KeyEvent e) ->
    {
        final CharSequence result = e.getCharacter();
        // Only the character set is checked, so "99/99/" passes keystroke by keystroke; the layout
        // of a date is not enforced here.
        if (!result.toString().matches("[0-9/]")) 
        {
            e.consume();
        }
    };
}


 public EventHandler<KeyEvent> email_Validation()
{
    return (KeyEvent e) ->
    {
        final CharSequence result = e.getCharacter();
        // Only single characters that may appear in an address are checked here, never the
        // whole address.
        if (!result.toString().matches("[a-z0-9._@]")) 
        {
            e.consume();
        }
    };
}

    
}
