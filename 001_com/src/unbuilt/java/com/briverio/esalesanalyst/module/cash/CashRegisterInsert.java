/*
 * Builds a JavaFX form for recording one cash-in or cash-out entry and writes it to
 * tbl_cash_register through JDBC. The constructor creates the helpers from the shared model and
 * builds the view. initUI lays out the controls and then calls load, which wires the buttons,
 * fills the transaction list, sets the defaults and adds styling. Pressing save validates the
 * required fields. A cash-in is then inserted or updated directly, while a cash-out is first
 * checked against the sum of all payment_in minus payment_out. Callers set isEdit, cashId, amount,
 * pane and root from outside before the form is used. A successful write clears the inputs and
 * fires the model's refresh button.
 */
package com.briverio.esalesanalyst.module.cash;

import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.InputRestrict;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class CashRegisterInsert {

    public StackPane getView() {
        return view;
    }

    /**
     * Root node returned by getView; the close handler removes this node from root.
     */
    public final StackPane view;
    private VBox vbxMain, content;
    private HBox hbxHeader;
    public Label lblHeader;
    public HBox hbxRight;
    private JFXButton btnClose;
    private HBox hbxImage;
    public JFXDatePicker dpkDate;
    public JFXComboBox cbxTransaction;
    public JFXTextField txtAmount, txtDescription;
    private HBox hbxFooter;
    private JFXButton btnSave, btnDiscard;
    /**
     * pane and root are never assigned here, so callers must set them before close is pressed, or
     * the close handler throws NullPointerException.
     */
    public Pane pane;
    public StackPane root;

    /**
     * Chooses between UPDATE of an existing row (true) and INSERT of a new one (false) in both
     * save branches.
     */
    public boolean isEdit;
    /**
     * Used only to build the key 'C' + cashId, matching the ids value that an insert writes as "C"
     * + the new id.
     */
    public int cashId;
    /**
     * Subtracted from the entered amount before the cash-out check, so it must be set before any
     * cash-out save, since amount.get() is called unconditionally there.
     */
    public AtomicReference<Double> amount;

    private Model model;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    public CashRegisterInsert(Model model) {
        this.model = model;
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.alerts = new Alerts(model);
        this.dbCon = new Connection(model);

        this.view = new StackPane();
        initUI(this.view);

    }

    /**
     * Builds view > vbxMain > content, with content holding the header, the four inputs and the
     * footer, then calls load last so that the handlers attach to controls that already exist.
     */
    private void initUI(StackPane view) {

        vbxMain = new VBox(20);
        vbxMain.setPadding(new Insets(10));
        vbxMain.setAlignment(Pos.CENTER);

        content = new VBox(15);
        content.setPadding(new Insets(10));
        content.setPrefWidth(550);
        content.setMaxWidth(550);

        hbxHeader = new HBox();
        hbxHeader.setPadding(new Insets(10));
        hbxRight = new HBox(10);
        // hbxRight takes the leftover header width beside the label and holds only the close
        // button.
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        btnClose = new JFXButton();
        hbxImage = new HBox();
        hbxImage.setPrefWidth(35);
        hbxImage.setPrefHeight(35);
        // The close button's graphic is an empty 35x35 box; its look comes from the ImgClose class
        // added in styleFields.
        btnClose.setGraphic(hbxImage);

        dpkDate = new JFXDatePicker();
        dpkDate.setMaxWidth(Double.POSITIVE_INFINITY);
        cbxTransaction = new JFXComboBox();
        cbxTransaction.setMaxWidth(Double.POSITIVE_INFINITY);
        txtAmount = new JFXTextField();

        txtDescription = new JFXTextField();
        hbxFooter = new HBox(10);

        lblHeader = new Label(hTrans.trans("mc_add_cash_cm"));
        dpkDate.setPromptText(hTrans.trans("a_date"));
        cbxTransaction.setPromptText(hTrans.trans("transaction"));
        txtAmount.setPromptText(hTrans.trans("a_amount"));
        txtDescription.setPromptText(hTrans.trans("description"));
        btnSave = new JFXButton(hTrans.trans("save"));
        btnDiscard = new JFXButton(hTrans.trans("reset"));

        // The header class depends only on the language name; "Urdu" gets label_urdhader and every
        // other language gets label_hader.
        if ("Urdu".equals(model.getLanguageName())) {
            lblHeader.getStyleClass().add("label_urdhader");
        } else {
            lblHeader.getStyleClass().add("label_hader");
        }

        content.getStyleClass().add("component-spacing");
        hbxRight.getStyleClass().add("hbxRight-Button");

        view.setStyle("-fx-background-color: #DBE0E7");
        view.getChildren().addAll(vbxMain);
        vbxMain.getChildren().add(content);
        content.getChildren().addAll(hbxHeader, dpkDate, cbxTransaction, txtAmount,
                txtDescription, hbxFooter);
        hbxHeader.getChildren().addAll(lblHeader, hbxRight);
        hbxRight.getChildren().add(btnClose);
        hbxFooter.getChildren().addAll(btnSave, btnDiscard);

        load();
    }

    /**
     * Runs from otherVariablesAction after initUI has already added classes, so lblHeader, content
     * and hbxRight end up with two style classes each.
     */
    private void styleFields() {
        lblHeader.getStyleClass().add("label_Header");
        content.getStyleClass().add("Contentradius");
        hbxHeader.getStyleClass().add("hbx_Header");
        hbxRight.getStyleClass().add("hbx_Right");
        btnClose.getStyleClass().add("btnCancel");
        hbxImage.getStyleClass().add("ImgClose");
        hbxFooter.getStyleClass().add("hbx_Futter");
    }

    /**
     * Returns true only when the date, the transaction and the amount are all present; the
     * description is optional. Otherwise it numbers only the missing items, for example date and
     * amount missing gives "1. <date text>\n2. <amount text>\n", and shows them in a single error
     * alert.
     */
    private boolean isNotFieldsEmpty() {
        if (dpkDate.getValue() == null
                || txtAmount.getText().isEmpty()
                || cbxTransaction.getSelectionModel().getSelectedItem() == null) {

            String msg = "";
            int num = 0;

            if ((dpkDate.getValue() == null)) {
                num = num + 1;
                msg = num + ". " + hTrans.trans("date") + "\n";
            }

            if (cbxTransaction.getSelectionModel().getSelectedItem() == null) {
                num = num + 1;
                msg = msg + num + ". " + hTrans.trans("transaction_ledger") + "\n";
            }

            if (txtAmount.getText().isEmpty()) {
                num = num + 1;
                msg = msg + num + ". " + hTrans.trans("amount") + "\n";
            }
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), msg);

            return false;

        } else {
            return true;
        }
    }

    private void save() {
        SQL sql = new SQL(model);
        ReturnValue retVal = new ReturnValue();

        if (isNotFieldsEmpty()) {
            // The combo items were added as these same translated strings, so equality with the
            // cash_in text picks cash-in and the other item falls to the cash-out branch.
            if (hTrans.trans("cash_in").equals(cbxTransaction.getSelectionModel().getSelectedItem())) {

                if (!isEdit) {
                    // The new row gets a numeric id from getIncId, and its ids column stores "C" +
                    // that id, for example 42 becomes "C42", which edit mode later matches through
                    // cashId.
                    int cashRegisterId = sql.getIncId("tbl_cash_register");
                    try {
                        PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_cash_register"
                                + "(id, description, payment_in, payment_out, date, ids) VALUES (?,?,?,?,?,?)");
                        ps.setInt(1, cashRegisterId);
                        // The stored description is the translated label followed by the user text
                        // in parentheses, for example "<cash_in text> (rent)", with "()" when the
                        // description is blank.
                        ps.setString(2, hTrans.trans("cash_in") + " (" + txtDescription.getText() + ")");
                        ps.setDouble(3, retVal.getValuDouble(txtAmount)); // payment_in
                        ps.setInt(4, 0); // payment_out
                        ps.setString(5, dpkDate.getValue().toString()); // date
                        ps.setString(6, "C" + cashRegisterId); // ids
                        ps.executeUpdate();
                        // Closes the connection behind the statement once the write succeeds. On
                        // SQLException the error is only logged: no alert is shown and the fields
                        // are kept.
                        ps.getConnection().close();

                        alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                        clearFileds(false);
                        // Triggers whatever action is registered on the model's refresh button
                        // after every successful insert or update.
                        model.getBtnRefresh().fire();
                    } catch (SQLException ex) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                    }

                } else {
                    try {
                        PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_cash_register SET "
                                + "description=?, payment_in=?, payment_out=?, date=? WHERE ids = 'C" + cashId + "'");
                        ps.setString(1, hTrans.trans("cash_in") + " (" + txtDescription.getText() + ")");
                        ps.setDouble(2, retVal.getValuDouble(txtAmount)); // payment_in
                        ps.setInt(3, 0); // payment_out
                        ps.setString(4, dpkDate.getValue().toString()); // date
                        ps.executeUpdate();
                        ps.getConnection().close();

                        alerts.showSaveAlert(hTrans.trans("a_title_update"), hTrans.trans("update_msg"));
                        clearFileds(false);
                        model.getBtnRefresh().fire();
                    } catch (SQLException ex) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }

            } else {

                // Cash currently available in the register
                float totalCash = 0;
                try {
                    // try-with-resources closes con. SUM yields a single row, and the loop keeps
                    // the last value read. A NULL sum on an empty table reads as 0 through
                    // getFloat, and totalCash also stays 0 if the query fails.
                    try (java.sql.Connection con = dbCon.getConnection()) {
                        ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT "
                                + "SUM(payment_in - payment_out) AS total "
                                + "FROM tbl_cash_register");
                        while (rs1.next()) {
                            totalCash = rs1.getFloat("total");
                        }
                        rs1.close();
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }

                // Refuse a cash-out larger than the available cash
                if ((retVal.getValuDouble(txtAmount) - amount.get()) > totalCash) {
                    // Reached when the entered amount minus amount exceeds the cash available. For
                    // example, with totalCash 500 and amount 100, an entry of 700 gives 600 > 500
                    // and is refused, while 550 gives 450 and passes. English gets an English
                    // message; any other language gets the Urdu alert with the total appended.
                    if ("English".equals(model.getLanguageName())) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + totalCash + " cash avaialable");
                    } else {
                        alerts.showErrorAlertUrdu("", "کیش رجسٹر میں موجود کل رقم  " + totalCash + "");
                    }
                } else {
                    // Cash-out writes mirror the cash-in ones, except that the entered value goes
                    // to payment_out and payment_in is 0.
                    if (!isEdit) {
                        int cashRegisterId = sql.getIncId("tbl_cash_register");
                        try {
                            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_cash_register"
                                    + "(id, description, payment_in, payment_out, date, ids) VALUES (?,?,?,?,?,?)");
                            ps.setInt(1, cashRegisterId);
                            ps.setString(2, hTrans.trans("cash_out") + " (" + txtDescription.getText() + ")");
                            ps.setInt(3, 0); // payment_in
                            ps.setDouble(4, retVal.getValuDouble(txtAmount)); // payment_out
                            ps.setString(5, dpkDate.getValue().toString()); // date
                            ps.setString(6, "C" + cashRegisterId); // ids
                            ps.executeUpdate();
                            ps.getConnection().close();

                            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                            clearFileds(false);
                            model.getBtnRefresh().fire();
                        } catch (SQLException ex) {
                            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                        }

                    } else {
                        try {
                            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_cash_register SET "
                                    + "description=?, payment_in=?, payment_out=?, date=? WHERE ids = 'C" + cashId + "'");
                            ps.setString(1, hTrans.trans("cash_out") + " (" + txtDescription.getText() + ")");
                            ps.setDouble(2, 0); // payment_in
                            ps.setDouble(3, retVal.getValuDouble(txtAmount)); // payment_out
                            ps.setString(4, dpkDate.getValue().toString()); // date
                            ps.executeUpdate();
                            ps.getConnection().close();

                            alerts.showSaveAlert(hTrans.trans("a_title_update"), hTrans.trans("update_msg"));
                            clearFileds(false);
                            model.getBtnRefresh().fire();
                        } catch (SQLException ex) {
                            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            }
        }
    }

    /**
     * Attaches the three button handlers, then sets up the defaults and registers this form's
     * save, discard and close buttons with buttonShortcut.
     */
    private void load() {

        btnSave.setOnAction((ActionEvent event) -> {
            save();
        });

        btnDiscard.setOnAction((ActionEvent event) -> {
            clearFileds(true);
        });

        btnClose.setOnAction((ActionEvent event) -> {
            pane.setVisible(false);
            root.getChildren().removeAll(getView());
            // Calls buttonShortcut with every button null, the counterpart of the registration
            // made at the end of load.
            hView.buttonShortcut(null, null, null, null, null, null);
        });

        otherVariablesAction();
        hView.buttonShortcut(btnSave, null, null, null, btnDiscard, btnClose);

    }

    /**
     * *************ADD DATE, RESTRICT, CONFIGURATION*************
     */
    private void otherVariablesAction() {
        // These two strings are the only items in the list, and save compares the selection
        // against the first one.
        cbxTransaction.getItems().addAll(hTrans.trans("cash_in"), hTrans.trans("cash_out"));
        SQL sql = new SQL(model);
        Func fn = new Func(model);
        sql.configDatePicker(dpkDate);
        fn.showDateOnClicked(dpkDate);
        // Opens with today's date; clearFileds(true) resets the date to this same default.
        dpkDate.setValue(LocalDate.now());
        restrictTextFields();
        styleFields();
    }

    private void restrictTextFields() {
        InputRestrict input = new InputRestrict();
        // Puts the amount field under floating-point input validation.
        input.setFloatingPointValidation(txtAmount);
    }

    /**
     * With status true (discard) the date also goes back to today. After a save, status is false,
     * so the chosen date stays for the next entry. The transaction is cleared and gets focus in
     * both cases.
     */
    private void clearFileds(boolean status) {
        if (status) {
            dpkDate.setValue(LocalDate.now());
        }
        txtDescription.clear();
        txtAmount.clear();
        cbxTransaction.setValue(null);
        cbxTransaction.requestFocus();
    }
}
