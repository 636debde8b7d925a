package com.briverio.esalesanalyst.custom.controls;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.KeyboardService;
import com.briverio.esalesanalyst.setting.Setting;

import javafx.util.Duration;

/**
 * Combo box that tracks the "combo-box-val" style class as the value changes, and on
 * non-web runs shows the on-screen keyboard after a press-and-hold.
 */
public class ComboBox<T> extends javafx.scene.control.ComboBox<T> {

    public ComboBox() {
        valueProperty().addListener(observable -> {
            if (getSelectionModel().getSelectedItem() != null) {
                if (!getStyleClass().contains("combo-box-val"))
                    getStyleClass().add("combo-box-val");
            }
            else{
                getStyleClass().remove("combo-box-val");
            }
        });

        // Skipped on web runs, so there the hold handler is never registered.
        if (!Setting.WEB_RUN){
            CustomEvent.addPressAndHoldHandler(this, Duration.millis(CustomEvent.HOLD_TIME), 
                    e -> {
                        // Read at hold time, so editability changed after construction still
                        // applies.
                        if(isEditable())
                            Services.get(KeyboardService.class).ifPresent(KeyboardService::show);
                    });
        }
    }
}
