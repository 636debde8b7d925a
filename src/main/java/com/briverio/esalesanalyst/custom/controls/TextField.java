/*
 * Text field that, outside web runs, shows the platform keyboard after a press-and-hold while
 * editable.
 */
package com.briverio.esalesanalyst.custom.controls;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.KeyboardService;
import com.briverio.esalesanalyst.setting.Setting;

import javafx.util.Duration;

public class TextField extends javafx.scene.control.TextField {

    public TextField(String text){
        // Reuses the no-argument constructor so the keyboard wiring is in place before the
        // starting text is set.
        this();
        setText(text);
    }

    public TextField(){
        if (!Setting.WEB_RUN){
            CustomEvent.addPressAndHoldHandler(this, Duration.millis(CustomEvent.HOLD_TIME), 
                    e -> {
                        if(isEditable())
                            Services.get(KeyboardService.class).ifPresent(KeyboardService::show);
                    });
        }
    }
}
