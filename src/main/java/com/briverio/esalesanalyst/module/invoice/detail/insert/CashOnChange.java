/*
 * Builds a small popup form, rooted in a StackPane, where the user enters a paid amount against a
 * read-only payable figure and sees the remaining balance recomputed whenever either field
 * changes. The constructor creates the translation, view and alert helpers from the shared model,
 * then initUI lays out the header, three text fields and two save buttons and calls load to wire
 * the balance listeners, numeric input restriction, initial focus and the F8 shortcut. The
 * controls are public fields for outside code to read and fill, and isNotFieldsEmpty validates the
 * paid amount.
 */
package com.briverio.esalesanalyst.module.invoice.detail.insert;

import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.InputRestrict;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;

import javafx.application.Platform;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class CashOnChange {

    /**
     * Root node returned by getView; it is created in the constructor before initUI runs, so the
     * layout has a node to fill.
     */
    final public StackPane view;
    public Label lblTitle;
    public JFXButton btnClose;
    public StackPane root;
    public Pane pane;

    private final Model model;
    private final Trans hTrans;
    private final View hView;
    private final Alerts alerts;

    public JFXTextField txtPayable;
    public JFXTextField txtPaidAmount;
    public JFXTextField txtTotalBalance;

    public JFXButton btnSave;
    public JFXButton btnSaveAndPrint;

    /**
     * The helpers must exist before initUI, because initUI calls hTrans for every visible text and
     * hView for the button shortcuts.
     */
    public CashOnChange(Model model) {
        this.model = model;
        this.hTrans = new Trans(model);
        this.hView = new View(model);
        this.alerts = new Alerts(model);
        view = new StackPane();
        initUI(view);
    }

    private void initUI(StackPane view) {
        view.getStyleClass().add("form-root");

        VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("popup-form");

        VBox content = new VBox();
        content.getStyleClass().add("Contentradius");
        content.getStyleClass().add("component-spacing");
        content.getStyleClass().add("content-350");

        HBox hbxHeader = new HBox();
        hbxHeader.getStyleClass().add("header");
        lblTitle = new Label(hTrans.trans("mc_add_cash_change"));
        lblTitle.getStyleClass().add("lblHeader");

        HBox hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);

        btnClose = new JFXButton();
        btnClose.setMinSize(35.0, 35.0);
        btnClose.getStyleClass().add("btnCancel");
        HBox hbxImage = new HBox();
        hbxImage.getStyleClass().add("ImgClose");
        btnClose.setGraphic(hbxImage);

        hbxRight.getChildren().add(btnClose);
        hbxHeader.getChildren().addAll(lblTitle, hbxRight);


        txtPayable = new JFXTextField();
        txtPayable.setPromptText(hTrans.trans("payable"));
        // Read-only to the user, so its text arrives only through this public field from code, and
        // each change fires the balance listener set up in load.
        txtPayable.setEditable(false);
        HBox.setHgrow(txtPayable, Priority.ALWAYS);

        txtPaidAmount = new JFXTextField();
        txtPaidAmount.setPromptText(hTrans.trans("a_paid") + (" (F8)"));
        HBox.setHgrow(txtPaidAmount, Priority.ALWAYS);

        txtTotalBalance = new JFXTextField();
        txtTotalBalance.setPromptText(hTrans.trans("invoice_insert_balance"));
        txtTotalBalance.setEditable(false);
        HBox.setHgrow(txtTotalBalance, Priority.ALWAYS);

        HBox hbxFooter = new HBox();
        hbxFooter.getStyleClass().add("hbxRight");
        btnSave = new JFXButton(hTrans.trans("save"));
        btnSaveAndPrint = new JFXButton(hTrans.trans("save_and_print"));
        btnSaveAndPrint.getStyleClass().add("bigButton");
        hbxFooter.getChildren().addAll(btnSave, btnSaveAndPrint);


        content.getChildren().addAll(hbxHeader,
                txtPayable,
                txtPaidAmount,
                txtTotalBalance,
                hbxFooter);
        vbxMain.getChildren().add(content);
        view.getChildren().addAll(vbxMain);

        // Passes save, save-and-print and close to the view helper, with null in the positions
        // this form has no button for.
        hView.buttonShortcut(btnSave, null, btnSaveAndPrint, null, null, btnClose);

        load();

    }

    private void load() {
        Formatter formatter = new Formatter();
        ReturnValue rv = new ReturnValue();
        // Both listeners compute the same payable minus paid difference, so editing either field
        // refreshes the balance; for example payable 500 and paid 200 pass 300 to the formatter,
        // while paid 650 passes -150.
        txtPayable.textProperty().addListener((observable, oldValue, newValue) -> {
            txtTotalBalance.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtPayable) - rv.getValueDouble(txtPaidAmount)).toPlainString());
        });
        txtPaidAmount.textProperty().addListener((observable, oldValue, newValue) -> {
            txtTotalBalance.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtPayable) - rv.getValueDouble(txtPaidAmount)).toPlainString());
        });

        InputRestrict input = new InputRestrict();
        input.setFloatingPointValidation(txtPaidAmount);

        // Runs on a later pass of the FX thread, after the constructor has returned and the view
        // can be added to a scene, so the focus request and the F8 shortcut apply to a displayed
        // field.
        Platform.runLater(() -> {
            txtPaidAmount.requestFocus();

            Func fn = new Func(model);
            fn.setShortcutKey(txtPaidAmount, KeyCode.F8);
        });
    }

    public StackPane getView() {
        return view;
    }

    /**
     * Returns true once any paid amount text exists; otherwise shows one error alert listing the
     * field as "1. " plus its prompt text, with asterisks stripped from the message, and returns
     * false. Whitespace-only text counts as filled, since only isEmpty is checked.
     */
    public boolean isNotFieldsEmpty() {
        if (txtPaidAmount.getText().isEmpty()) {
            String message = "";
            int num = 0;
            if (txtPaidAmount.getText().isEmpty()) {
                num = num + 1;
                message = message + num + ". " + txtPaidAmount.getPromptText() + "\n";
            }
            if (message.isEmpty()) {
                return true;
            } else {
                alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
                return false;
            }
        }
        return true;
    }

}
