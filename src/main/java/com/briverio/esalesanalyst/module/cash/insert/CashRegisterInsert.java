/*
 * Builds a popup form that records a cash-in or cash-out entry in tbl_cash_register, or updates an
 * existing entry when the caller sets isEdit and cashId. The constructor lays out the controls. It
 * then calls load, which wires the buttons, fills the transaction list and sets defaults. Saving
 * first validates the fields. A cash-out is refused if it exceeds the running balance, which is
 * the sum of payment_in minus payment_out over all rows. After an insert, a second update writes
 * "C" plus the new row's id into its ids column, and edits later match on that key. The caller
 * must set pane and root before the form is closed, and must set amount before any cash-out save.
 */
package com.briverio.esalesanalyst.module.cash.insert;

import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.InputRestrict;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * A single instance keeps its own edit state between saves, so the same form can insert several
 * entries in turn.
 */
public class CashRegisterInsert {

    public final StackPane view;
    public StackPane getView() {
        return view;
    }
    public Label lblHeader;
    public HBox hbxRight;
    private JFXButton btnClose;
    public JFXDatePicker dpkDate;
    public JFXComboBox<String> cbxTransaction;
    public JFXTextField txtAmount, txtDescription;
    private JFXButton btnSave, btnDiscard;
    public Pane pane;
    public StackPane root;
    /**
     * Picks UPDATE over INSERT in save, and is reset to false after a successful update.
     */
    public boolean isEdit;
    /**
     * Numeric part of the text key: an update targets the row whose ids equals "C" followed by
     * this number.
     */
    public int cashId;
    /**
     * Amount already stored on the entry being edited. It is read on every cash-out save,
     * including new entries, so it must be non-null, and it is reset to 0.0 after an update.
     */
    public AtomicReference<Double> amount;

    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    /**
     * The helpers are created before initUI because initUI translates every label through hTrans,
     * and load needs model for SQL and Func.
     */
    public CashRegisterInsert(Model model) {
        this.view = new StackPane();
        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new DbConnection(model);
        initUI(view);
    }

    /**
     * Ends by calling load, so the handlers and defaults are in place as soon as the constructor
     * returns.
     */
    private void initUI(StackPane view) {
        view.getStyleClass().add("form-root");

        VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("view");
        vbxMain.getStyleClass().add("popup-form");

        VBox vbxContent = new VBox();
        vbxContent.getStyleClass().add("Contentradius");
        vbxContent.getStyleClass().add("component-spacing");
        vbxContent.getStyleClass().add("content-550");

        HBox hbxHeader = new HBox();
        hbxHeader.getStyleClass().add("header");
        lblHeader = new Label(hTrans.trans("mc_add_cash_cm"));
        lblHeader.getStyleClass().add("lblHeader");

        hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        btnClose = new JFXButton();
        btnClose.getStyleClass().add("btnCancel");
        HBox hbxImage = new HBox();
        hbxImage.getStyleClass().add("ImgClose");
        hbxImage.setPrefWidth(35);
        hbxImage.setPrefHeight(35);
        btnClose.setGraphic(hbxImage);
        hbxRight.getChildren().add(btnClose);

        hbxHeader.getChildren().addAll(lblHeader, hbxRight);

        dpkDate = new JFXDatePicker();
        dpkDate.setPromptText(hTrans.trans("a_date"));

        cbxTransaction = new JFXComboBox<>();
        cbxTransaction.setPromptText(hTrans.trans("transaction"));

        txtAmount = new JFXTextField();
        txtAmount.setPromptText(hTrans.trans("a_amount"));

        txtDescription = new JFXTextField();
        txtDescription.setPromptText(hTrans.trans("description"));

        HBox hbxFooter = new HBox();
        hbxFooter.getStyleClass().add("hbxRight");
        btnSave = new JFXButton(hTrans.trans("save"));
        btnDiscard = new JFXButton(hTrans.trans("reset"));
        hbxFooter.getChildren().addAll(btnSave, btnDiscard);

        // Add to Content Box
        vbxContent.getChildren().addAll(hbxHeader, dpkDate, cbxTransaction,
                txtAmount, txtDescription, hbxFooter);

        // Add to Main Box
        vbxMain.getChildren().add(vbxContent);

        view.getChildren().addAll(vbxMain);
        load();
    }

    /**
     * Description is optional; only the date, transaction and amount are checked. Example: with no
     * date and no amount, the alert lists "1. date" and "2. amount", numbered in that order.
     */
    private boolean isNotFieldsEmpty() {
        if (dpkDate.getValue() == null || txtAmount.getText().isEmpty() || cbxTransaction.getSelectionModel().getSelectedItem() == null) {
            String message = "";
            int num = 0;
            if (dpkDate.getValue() == null) {
                num++;
                message = num + ". " + hTrans.trans("date") + "\n";
            }
            if (cbxTransaction.getSelectionModel().getSelectedItem() == null) {
                num++;
                message = message + num + ". " + hTrans.trans("transaction_ledger") + "\n";
            }
            if (txtAmount.getText().isEmpty()) {
                num++;
                message = message + num + ". " + hTrans.trans("amount")+ "\n";
            }
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), message);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Chooses the branch by comparing the selection with the translated "cash_in" text. Any other
     * selection, meaning cash_out, takes the balance-checked path.
     */
    private void save() {
        SQL sql = new SQL(model);
        ReturnValue retVal = new ReturnValue();
        // Stays 0 if the balance query fails. In that case any positive cash-out is refused.
        float totalCash = 0;

        if (isNotFieldsEmpty()) {
            if (Objects.equals(cbxTransaction.getSelectionModel().getSelectedItem(), hTrans.trans("cash_in"))) {
                if (!isEdit) {
                    try {
                        PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_cash_register(description, payment_in, payment_out, date) VALUES (?,?,?,?)");

                        // The stored description is the translated label followed by the user's
                        // text in parentheses, even when that text is empty.
                        ps.setString(1, hTrans.trans("cash_in") + " (" + txtDescription.getText() + ")");
                        ps.setDouble(2, retVal.getValueDouble(txtAmount));
                        ps.setInt(3, 0);
                        ps.setString(4, dpkDate.getValue().toString());

                        ps.executeUpdate();
                        ps.getConnection().close();

                        // The id returned here is treated as the id of the row just inserted, and
                        // it receives its "C" key.
                        int cashRegisterId = sql.getModuleMaxId("tbl_cash_register");
                        updateCashRegisterIds(cashRegisterId, "C" + cashRegisterId);

                        alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                        clearFields(false);
                        model.getBtnRefresh().fire();
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                } else {
                    try {
                        // Only the ids key identifies the row, so cashId must match an existing
                        // "C" entry or nothing is updated.
                        PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_cash_register SET description=?, payment_in=?, payment_out=?, date=? WHERE ids = 'C" + cashId + "'");

                        ps.setString(1, hTrans.trans("cash_in") + " (" + txtDescription.getText() + ")");
                        ps.setDouble(2, retVal.getValueDouble(txtAmount));
                        ps.setInt(3, 0);
                        ps.setString(4, dpkDate.getValue().toString());

                        ps.executeUpdate();
                        ps.getConnection().close();

                        // Clears the edit state so the next save inserts a new row instead of
                        // overwriting this one.
                        isEdit = false;
                        amount.set(0.0);
                        alerts.showSaveAlert(hTrans.trans("a_title_update"), hTrans.trans("update_msg"));
                        clearFields(false);
                        model.getBtnRefresh().fire();
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }
            } else {
                try(Connection con = dbCon.getConnection()) {
                    // Sums across the whole table, so the balance already includes the old value
                    // of an entry being edited. JDBC getFloat yields 0 when SUM returns NULL on an
                    // empty table.
                    ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT SUM(payment_in - payment_out) AS total FROM tbl_cash_register");
                    while (rs1.next()) {
                        totalCash = rs1.getFloat("total");
                    }
                    rs1.close();
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                // The old amount is subtracted so an edited entry is not counted twice. Example:
                // with a balance of 100, editing a 30 cash-out to 120 gives 120 - 30 = 90, which
                // is not above 100, so the save proceeds. A new 120 cash-out with amount 0 is
                // refused.
                if ((retVal.getValueDouble(txtAmount) - amount.get()) > totalCash) {
                    // Only the English message includes the available amount in Latin text; every
                    // other language gets the Urdu alert.
                    if ("English".equals(model.getLanguageName())) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + totalCash + " cash available");
                    } else {
                        alerts.showErrorAlertUrdu("", "کیش رجسٹر میں موجود کل رقم  " + totalCash);
                    }
                } else {
                    if (!isEdit) {
                        try {
                            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_cash_register(description, payment_in, payment_out, date) VALUES (?,?,?,?)");

                            ps.setString(1, hTrans.trans("cash_out") + " (" + txtDescription.getText() + ")");
                            // A cash-out writes 0 to payment_in, so it lowers the balance by
                            // exactly the entered amount.
                            ps.setInt(2, 0);
                            ps.setDouble(3, retVal.getValueDouble(txtAmount));
                            ps.setString(4, dpkDate.getValue().toString());

                            ps.executeUpdate();
                            ps.getConnection().close();

                            int cashRegisterId = sql.getModuleMaxId("tbl_cash_register");
                            updateCashRegisterIds(cashRegisterId, "C" + cashRegisterId);

                            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                            clearFields(false);
                            model.getBtnRefresh().fire();
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    } else {
                        try {
                            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_cash_register SET description=?, payment_in=?, payment_out=?, date=? WHERE ids = 'C" + cashId + "'");

                            ps.setString(1, hTrans.trans("cash_out") + " (" + txtDescription.getText() + ")");
                            // The update also overwrites payment_in with 0, so an entry edited
                            // from cash-in to cash-out loses its old income.
                            ps.setDouble(2, 0);
                            ps.setDouble(3, retVal.getValueDouble(txtAmount));
                            ps.setString(4, dpkDate.getValue().toString());

                            ps.executeUpdate();
                            ps.getConnection().close();

                            isEdit = false;
                            amount.set(0.0);
                            alerts.showSaveAlert(hTrans.trans("a_title_update"), hTrans.trans("update_msg"));
                            clearFields(false);
                            model.getBtnRefresh().fire();
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            }
        }
    }

    /**
     * Writes the text key onto the row chosen by its numeric id. Both insert paths call it right
     * after inserting, and a failure is only logged.
     */
    private void updateCashRegisterIds(int cashRegisterId, String ids) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_cash_register SET ids = ? WHERE id = " + cashRegisterId);

            ps.setString(1, ids);

            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void load() {
        // Focus is requested later on the FX thread so it applies once the view is in a scene.
        Platform.runLater(() -> cbxTransaction.requestFocus());
        btnSave.setOnAction(event -> save());
        btnDiscard.setOnAction(event -> clearFields(true));
        // Uses pane and root, which the caller must set before this button is pressed. The
        // shortcut call with all nulls unregisters the form's keys.
        btnClose.setOnAction(event -> {
            pane.setVisible(false);
            root.getChildren().removeAll(getView());
            hView.buttonShortcut(null, null, null, null, null, null);
        });

        /* Other variables */
        otherVariablesAction();
        // Hands save, discard and close to the shortcut helper while the form is open.
        hView.buttonShortcut(btnSave, null, null, null, btnDiscard, btnClose);
    }

    private void otherVariablesAction() {
        // The items are translated strings, and save compares the selection against the same
        // translated "cash_in" text, so both must come from the same language.
        cbxTransaction.getItems().addAll(hTrans.trans("cash_in"), hTrans.trans("cash_out"));

        SQL sql = new SQL(model);
        Func fn = new Func(model);

        sql.configDatePicker(dpkDate);
        fn.showDateOnClicked(dpkDate);
        // Defaults to today, so a new entry needs only a transaction and an amount.
        dpkDate.setValue(LocalDate.now());

        restrictTextFields();
    }

    private void restrictTextFields() {
        InputRestrict input = new InputRestrict();
        // Limits the amount field to floating-point input, which retVal then reads as a double in
        // save.
        input.setFloatingPointValidation(txtAmount);
    }

    /**
     * Passing true, from the reset button, also restores today's date. After a save the date is
     * kept, so entries that follow share it.
     */
    private void clearFields(boolean status) {
        if (status) {
            dpkDate.setValue(LocalDate.now());
        }
        txtDescription.clear();
        txtAmount.clear();
        // Clearing the selection makes the next validation report the transaction as missing until
        // one is chosen again.
        cbxTransaction.setValue(null);
        cbxTransaction.requestFocus();
    }
}
