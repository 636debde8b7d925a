/*
 * JFoenix date picker that, outside web runs, opens the platform keyboard on a press-and-hold
 * while editable; the LocalDate constructor then sets the starting value.
 */
package com.briverio.esalesanalyst.custom.controls;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.KeyboardService;
import com.briverio.esalesanalyst.setting.Setting;

import java.time.LocalDate;

import javafx.util.Duration;

public class JFXDatePicker extends com.jfoenix.controls.JFXDatePicker {

    public JFXDatePicker(){
        if (!Setting.WEB_RUN){
            CustomEvent.addPressAndHoldHandler(this, Duration.millis(CustomEvent.HOLD_TIME), 
                    e -> {
                        // Checked at hold time; nothing appears when the platform offers no
                        // KeyboardService.
                        if(isEditable())
                            Services.get(KeyboardService.class).ifPresent(KeyboardService::show);
                    });
        }
    }
    
    public JFXDatePicker(LocalDate date){
        if (!Setting.WEB_RUN){
            CustomEvent.addPressAndHoldHandler(this, Duration.millis(CustomEvent.HOLD_TIME), 
                    e -> {
                        if(isEditable())
                            Services.get(KeyboardService.class).ifPresent(KeyboardService::show);
                    });
        }
        
        // Runs after the hold handler is attached, so both constructors end with the same wiring.
        setValue(date);
    }
}
