/*
 * JFoenix text area that, except in web runs, shows the platform keyboard when held down while
 * editable.
 */
package com.briverio.esalesanalyst.custom.controls;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.KeyboardService;
import com.briverio.esalesanalyst.setting.Setting;

import javafx.util.Duration;

public class JFXTextArea extends com.jfoenix.controls.JFXTextArea {

    public JFXTextArea(){
        if (!Setting.WEB_RUN){
            CustomEvent.addPressAndHoldHandler(this, Duration.millis(CustomEvent.HOLD_TIME), 
                    e -> {
                        // Checked per hold; platforms with no KeyboardService simply get nothing.
                        if(isEditable())
                            Services.get(KeyboardService.class).ifPresent(KeyboardService::show);
                    });
        }
    }
}
