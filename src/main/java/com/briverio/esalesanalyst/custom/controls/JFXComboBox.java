/*
 * JFoenix combo box that carries the combo-box-val style class while an item is selected, and
 * outside web runs shows the on-screen keyboard after a press-and-hold when editable.
 */
package com.briverio.esalesanalyst.custom.controls;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.KeyboardService;
import com.briverio.esalesanalyst.setting.Setting;

import javafx.util.Duration;

public class JFXComboBox<T> extends com.jfoenix.controls.JFXComboBox<T> {

    public JFXComboBox() {
        valueProperty().addListener(observable -> {
            // The contains check stops a second copy of the class being added when the value moves
            // from one non-null item to another.
            if (getSelectionModel().getSelectedItem() != null && !getStyleClass().contains("combo-box-val")) {
                getStyleClass().add("combo-box-val");
            }
            else if (getSelectionModel().getSelectedItem() == null){
                getStyleClass().remove("combo-box-val");
            }
        });
        
        if (!Setting.WEB_RUN){
            CustomEvent.addPressAndHoldHandler(this, Duration.millis(CustomEvent.HOLD_TIME), 
                    e -> {
                        if(isEditable())
                            Services.get(KeyboardService.class).ifPresent(KeyboardService::show);
                    });
        }
    }
}
