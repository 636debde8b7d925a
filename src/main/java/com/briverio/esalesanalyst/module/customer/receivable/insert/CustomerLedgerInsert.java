/*
 * Records customer ledger movements: adjustments (money received), discounts, and cash outs (money
 * paid to the customer). Each one can be new or an edit of an existing row. On save, a row is
 * written to tbl_customer_ledger with a signed amount and an ids tag. For cash or bank methods, a
 * matching row is written to tbl_cash_register or tbl_bank_statement, tagged "CLC" or "CLB" plus
 * the ledger id, so it can be found, updated or deleted later. Listeners on the two combo boxes
 * move fields around the grid to match the chosen type and method. After saving, the form
 * optionally sends an SMS and prints a receipt, then resets and refreshes the autocomplete lists.
 */
package com.briverio.esalesanalyst.module.customer.receivable.insert;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.ReceiptBillService;
import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.InputRestrict;
import com.briverio.esalesanalyst.helper.LoadingBar;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.SmsSender;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import one.jpro.platform.treeshowing.TreeShowing;

/**
 * Builds its whole UI in the constructor. The caller is expected to set root, pane, and (for
 * editing) isEdit and customerLedgerId on the instance before the deferred setup in load runs or
 * the close button is pressed.
 */
public class CustomerLedgerInsert {
    /**
     * Outer container returned by getView; the close handler removes exactly this node from root.
     */
    public StackPane view;

    public Label lblHeader;
    private JFXButton btnClose;
    private GridPane gdpCustomerLedger;

    public JFXDatePicker dpkDate;
    public JFXTextField txtCustomerName;
    private JFXTextField txtCustomerCurrentBal;
    public JFXComboBox<String> cboBalance;
    public JFXTextField txtPaidAmount;
    public JFXTextField txtComment;
    public JFXComboBox<String> cbxCash;
    public JFXTextField txtDescription;
    public JFXTextField txtBankName;
    public JFXTextField txtSlip;
    private JFXCheckBox cbxSendSMS;
    private JFXButton btnSave;
    private JFXButton btnSaveAndPrint;
    private JFXButton btnDiscard;

    /**
     * Host container supplied by the caller; closing removes the view from its children, so it
     * must be assigned before the close button fires.
     */
    public StackPane root;
    /**
     * Overlay supplied by the caller that is hidden on close; like root, it must be non-null when
     * close runs.
     */
    public Pane pane;
    /**
     * Database id of the customer named in txtCustomerName, looked up again on every save or edit,
     * so it never carries over between entries.
     */
    private int customerId;
    /**
     * Id of the ledger row being written or edited. It is set to the newest ledger id right after
     * an insert, and the cash, bank, SMS and print helpers build their "CLC"/"CLB" tags and
     * previous-balance query from it. It must therefore be set before those helpers run.
     */
    public int customerLedgerId;
    /**
     * When true, load fetches the existing row and save routes to the update paths instead of
     * inserting.
     */
    public boolean isEdit;

    /**
     * Popup for bank name suggestions; rebuilt by bankAutoFill and dropped when the bank field
     * leaves a showing scene.
     */
    private JFXAutoCompletePopup<String> bankAutoList;
    /**
     * Popup for customer name suggestions with balances; rebuilt after each save so balances
     * reflect the new entry.
     */
    private JFXAutoCompletePopup<String> customerAutoList;

    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    /**
     * Creates helper objects that share the same model, builds the view and wires all handlers.
     * Data loading for edit mode is deferred (see load), so fields set by the caller after
     * construction still take effect.
     */
    public CustomerLedgerInsert(Model model) {
        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new DbConnection(model);
        view = new StackPane();
        initUI(view);
    }

    /**
     * Lays out the header with the close button, the three-column form grid, and a footer with the
     * SMS checkbox and the save, save-and-print and reset buttons. The bank name, slip and
     * description fields are created but not placed here; the payment-method listener inserts them
     * when "bank" is chosen.
     */
    private void initUI(StackPane view) {
        view.getStyleClass().add("form-root");

        var vbxMain = new VBox();
        vbxMain.getStyleClass().add("popup-form");

        // vbxMain
        {
            var vbxContent = new VBox();
            vbxContent.getStyleClass().addAll("Contentradius", "content-550");
            {
                var hbxHeader = new HBox();
                hbxHeader.getStyleClass().add("header");
                {
                    lblHeader = new Label(hTrans.trans("mc_add_adjustment_cm"));

                    var hbxRight = new HBox();
                    hbxRight.getStyleClass().add("hbxRight");
                    {
                        btnClose = new JFXButton();
                        btnClose.getStyleClass().add("btnCancel");
                        {
                            var hbxImage = new HBox();
                            hbxImage.setPrefWidth(35);
                            hbxImage.setPrefHeight(35);
                            hbxImage.getStyleClass().add("ImgClose");
                            btnClose.setGraphic(hbxImage);
                        }
                        hbxRight.getChildren().add(btnClose);
                    }
                    HBox.setHgrow(hbxRight, Priority.ALWAYS);
                    hbxHeader.getChildren().addAll(lblHeader, hbxRight);
                }


                gdpCustomerLedger = new GridPane();
                gdpCustomerLedger.setHgap(15);
                // Non-English languages get a larger row gap (24 instead of 20).
                if (model.getLanguageName().equals("English")) {
                    gdpCustomerLedger.setVgap(20);
                } else {
                    gdpCustomerLedger.setVgap(24);
                }

                // Grid columns take 44%, 26% and 30% of the width. Fields that span 2 columns
                // therefore get 70%, and the comment field gets the last 30%.
                var column1 = new ColumnConstraints();
                column1.setPercentWidth(44);
                var column2 = new ColumnConstraints();
                column2.setPercentWidth(26);
                var column3 = new ColumnConstraints();
                column3.setPercentWidth(30);
                gdpCustomerLedger.getColumnConstraints().addAll(column1, column2, column3);

                dpkDate = new JFXDatePicker();
                dpkDate.setPromptText(hTrans.trans("a_date"));
                gdpCustomerLedger.add(dpkDate, 0, 0);
                GridPane.setColumnSpan(dpkDate, 3);

                txtCustomerName = new JFXTextField();
                txtCustomerName.setPromptText(hTrans.trans("a_customer_name"));
                gdpCustomerLedger.add(txtCustomerName, 0, 1);
                GridPane.setColumnSpan(txtCustomerName,2);

                // Read-only and skipped by Tab. It is filled from the ledger sum when a customer
                // is picked and read by sendSMS to compute the balance after this entry.
                txtCustomerCurrentBal = new JFXTextField();
                txtCustomerCurrentBal.setPromptText(hTrans.trans("current_balance"));
                txtCustomerCurrentBal.setEditable(false);
                txtCustomerCurrentBal.setFocusTraversable(false);
                gdpCustomerLedger.add(txtCustomerCurrentBal, 2, 1);

                cboBalance = new JFXComboBox<>();
                cboBalance.setPromptText(hTrans.trans("balance"));
                // The translated labels of these three choices are what save, sendSMS, printReport
                // and the listeners compare against. Changing the keys here means changing them
                // everywhere.
                cboBalance.getItems().addAll(hTrans.trans("adjustment"), hTrans.trans("cash_out"),hTrans.trans("discount_ledger"));
                cboBalance.setValue(hTrans.trans("adjustment"));
                gdpCustomerLedger.add(cboBalance, 0, 2);
                GridPane.setColumnSpan(cboBalance,3);

                cbxCash = new JFXComboBox<>();
                cbxCash.setPromptText(hTrans.trans("payment_method"));
                gdpCustomerLedger.add(cbxCash, 0, 3);
                GridPane.setColumnSpan(cbxCash,3);

                //Bank details
                txtBankName = new JFXTextField();
                // Bank name, slip and description stay off the grid until the payment method
                // becomes "bank"; isNotFieldsEmpty still reads txtBankName even while it is
                // hidden.
                txtBankName.setPromptText(hTrans.trans("a_bank_name"));

                txtSlip = new JFXTextField();
                txtSlip.setPromptText(hTrans.trans("slip_no"));

                txtDescription = new JFXTextField();
                txtDescription.setPromptText(hTrans.trans("description"));
                // Description is shown for bank payments but kept disabled, so it is never typed
                // into. None of the save paths read it.
                txtDescription.setDisable(true);

                //Paid Amount
                txtPaidAmount = new JFXTextField();
                txtPaidAmount.setPromptText(hTrans.trans("a_paid_amount"));
                // Default cash layout: paid amount in column 0 of row 4, comment beside it. The
                // listeners in otherVariablesActions rebuild this row when the type or method
                // changes.
                gdpCustomerLedger.add(txtPaidAmount, 0, 4);

                //Comment
                txtComment = new JFXTextField();
                txtComment.setPromptText(hTrans.trans("comment"));
                gdpCustomerLedger.add(txtComment, 1, 4);
                GridPane.setColumnSpan(txtComment, 2);

                var hbxFooter = new HBox();
                hbxFooter.getStyleClass().add("hbxRight");
                {
                    cbxSendSMS = new JFXCheckBox();
                    cbxSendSMS.setText("Send SMS");

                    btnSave = new JFXButton(hTrans.trans("save"));
                    btnSaveAndPrint = new JFXButton(hTrans.trans("save_and_print"));
                    btnSaveAndPrint.getStyleClass().add("bigButton");
                    btnDiscard = new JFXButton(hTrans.trans("reset"));
                    hbxFooter.getChildren().addAll(cbxSendSMS, btnSave, btnSaveAndPrint, btnDiscard);
                }
                vbxContent.getChildren().addAll(hbxHeader, gdpCustomerLedger, hbxFooter);
            }
            vbxMain.getChildren().add(vbxContent);
        }
        view.getChildren().add(vbxMain);
        // Called last so that every control referenced by the handlers already exists.
        load();
    }

    public StackPane getView() {
        return view;
    }

    /**
     * Wires the buttons and runs the setup helpers. The SMS default is read first so the checkbox
     * reflects the stored setting before the user interacts.
     */
    private void load() {
        getSMSStatus();
        btnSave.setOnAction(e -> save(false));
        btnSaveAndPrint.setOnAction(e -> save(true));
        // Registers keyboard shortcuts for save, save-and-print, reset and close. The nulls fill
        // slots this form has no button for.
        hView.buttonShortcut(btnSave, null, btnSaveAndPrint, null, btnDiscard, btnClose);

        btnDiscard.setOnAction(e -> btnDiscardOnAction(true));

        // Hides the caller's overlay, detaches the view, and clears the shortcuts so they no
        // longer trigger this closed form.
        btnClose.setOnAction(e -> {
            pane.setVisible(false);
            root.getChildren().removeAll(getView());
            hView.buttonShortcut(null, null, null, null, null, null);
        });

        bankAutoFill();
        otherVariablesActions();
        textFieldRestriction();
        // Deferred to the next UI pulse. By then the caller has had a chance to set isEdit and
        // customerLedgerId on the FX thread after construction, and the form is attached so focus
        // can land.
        Platform.runLater(() -> {
            txtCustomerName.requestFocus();
            if (isEdit) {
                getCustomerLedgerData();
            }
        });
        customerAutoFill();
    }

    /**
     * Clears every input and restores the defaults ("adjustment" type, "cash" method). The date is
     * reset to today only when asked: after a save it is kept, so consecutive entries keep the
     * same date.
     */
    private void btnDiscardOnAction(boolean isResetDate) {

        if (isResetDate) {
            // The reset button passes true; post-save calls pass false to keep the chosen date.
            dpkDate.setValue(LocalDate.now());
        }

        txtCustomerName.clear();
        txtCustomerCurrentBal.clear();
        cboBalance.setValue(hTrans.trans("adjustment"));
        // Setting the method to cash fires the method listener, which removes the bank fields from
        // the grid again.
        cbxCash.setValue(hTrans.trans("cash"));
        txtPaidAmount.clear();
        txtComment.clear();
        txtBankName.clear();
        txtSlip.clear();
        txtDescription.clear();
        txtCustomerName.requestFocus();
    }

    /**
     * Rebuilds the customer autocomplete with each name and its current ledger balance. It also
     * installs a selection callback that fills the read-only balance field for the chosen name.
     */
    private void customerAutoFill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();

        // Empties and drops any previous popup so that a rebuild after saving does not show stale
        // balances.
        if (customerAutoList != null) {
            customerAutoList.getSuggestions().clear();
            customerAutoList = null;
        }
        customerAutoList = new JFXAutoCompletePopup<>();

        try (Connection con = dbCon.getConnection()) {
            ArrayList<AnchorPane> list = new ArrayList<>();

            // The LEFT JOIN keeps customers with no ledger rows. Their SUM is SQL NULL, which
            // getDouble returns as 0, so they show "[Bal 0]".
            ResultSet rs = dbCon.csExecuteQuery(con,"SELECT name, SUM(cl.amount) AS amount FROM tbl_customer AS c " +
                    "LEFT JOIN tbl_customer_ledger AS cl ON c.id = cl.customer_id GROUP BY c.name");
            while (rs.next()) {
                Text lblCustomerName = new Text(rs.getString("name"));
                // The balance label is rendered as plain digits, e.g. a sum of -2500.5 shows as
                // "[Bal -2500.5]" subject to the formatter's rounding.
                Text lblBal = new Text("[Bal " + formatter.getAmtVal(rs.getDouble("amount")).toPlainString() + "]");
                list.add(sql.getListItem(lblCustomerName, lblBal));
            }

            // The callback re-queries the sum for the exact name now in the text field. If two
            // customers shared a name, the sums would be combined, because the query groups by
            // name.
            sql.setAutoList1(txtCustomerName, list, customerAutoList, () -> {
                try (Connection con1 = dbCon.getConnection()) {
                    ResultSet rs1 = dbCon.csExecuteQuery(con1,"SELECT SUM(cl.amount) AS amount FROM tbl_customer AS c " +
                            "LEFT JOIN tbl_customer_ledger AS cl ON c.id = cl.customer_id " +
                            "WHERE c.name = " + sql.getPString(txtCustomerName));
                    if (rs1.next()) {
                        txtCustomerCurrentBal.setText(formatter.getAmtVal(rs1.getDouble("amount")).toPlainString());
                    }
                } catch (SQLException ex1) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex1);
                }
            }, null);

            // When the name field stops being part of a showing scene (the form is closed), the
            // popup reference is cleared so it is not kept alive.
            TreeShowing.treeShowing(txtCustomerName).addListener((obs, old, showing) -> {
                if (showing == false) {
                    customerAutoList = null;
                }
            });

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Limits the paid amount to floating-point input, so ReturnValue can parse it to a double on
     * save.
     */
    private void textFieldRestriction() {
        InputRestrict input = new InputRestrict();
        input.setFloatingPointValidation(txtPaidAmount);
    }

    /**
     * Sets up the date picker, fills the payment-method choices, and attaches the two listeners
     * that rearrange the grid. Each listener removes the affected fields before re-adding them,
     * because adding a node that is already a GridPane child would fail.
     */
    private void otherVariablesActions() {
        SQL sql = new SQL(model);
        sql.configDatePicker(dpkDate);
        Func functions = new Func(model);
        functions.showDateOnClicked(dpkDate);
        dpkDate.setValue(LocalDate.now());
        cbxCash.getItems().addAll(hTrans.trans("cash"),hTrans.trans("bank"));
        cbxCash.setValue(hTrans.trans("cash"));

        // Cash layout puts paid amount and comment on row 4. Bank layout puts bank name, slip and
        // description on row 4 and pushes paid amount and comment down to row 5.
        cbxCash.valueProperty().addListener((obs, old, newValue) -> {
            if (Objects.equals(cbxCash.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
                gdpCustomerLedger.getChildren().remove(txtBankName);
                gdpCustomerLedger.getChildren().remove(txtSlip);
                gdpCustomerLedger.getChildren().remove(txtDescription);
                gdpCustomerLedger.getChildren().remove(txtPaidAmount);
                gdpCustomerLedger.getChildren().remove(txtComment);
                // In cash mode the paid amount spans columns 0 and 1 (70% width) and the comment
                // sits in column 2.
                gdpCustomerLedger.add(txtPaidAmount, 0, 4);
                GridPane.setColumnSpan(txtPaidAmount,2);
                gdpCustomerLedger.add(txtComment, 2, 4);
            }
            else {
                gdpCustomerLedger.getChildren().remove(txtBankName);
                gdpCustomerLedger.getChildren().remove(txtSlip);
                gdpCustomerLedger.getChildren().remove(txtDescription);
                gdpCustomerLedger.getChildren().remove(txtPaidAmount);
                gdpCustomerLedger.getChildren().remove(txtComment);
                // Bank details take row 4, one per column, directly under the method combo box on
                // row 3.
                gdpCustomerLedger.add(txtBankName, 0, 4);
                gdpCustomerLedger.add(txtSlip, 1, 4);
                gdpCustomerLedger.add(txtDescription, 2, 4);
                gdpCustomerLedger.add(txtPaidAmount, 0, 5);
                GridPane.setColumnSpan(txtPaidAmount,2);
                gdpCustomerLedger.add(txtComment, 2, 5);
                // Bank balances are reloaded each time bank is chosen, so the suggestions show
                // current totals.
                bankAutoFill();
            }

        });

        // For a discount, the method is forced back to cash and the method combo box is removed,
        // so paid amount and comment move up to row 3. For the other types, the combo box is
        // restored on row 3 and the bank or cash layout is rebuilt from the method that was
        // selected.
        cboBalance.valueProperty().addListener((obs, old, newValue) -> {
            if (Objects.equals(cboBalance.getSelectionModel().getSelectedItem(),hTrans.trans("discount_ledger"))) {
                cbxCash.setValue(hTrans.trans("cash"));
                gdpCustomerLedger.getChildren().remove(cbxCash);
                gdpCustomerLedger.getChildren().remove(txtPaidAmount);
                gdpCustomerLedger.getChildren().remove(txtComment);

                // Discount rows move up into row 3, taking the place of the hidden payment-method
                // combo box.
                gdpCustomerLedger.add(txtPaidAmount, 0, 3);
                GridPane.setColumnSpan(txtPaidAmount,2);
                gdpCustomerLedger.add(txtComment, 2, 3);

            } else {
                // The method is captured before the nodes move, then used to pick the bank or cash
                // layout for rows 4 and 5.
                String balanceStatus = cbxCash.getSelectionModel().getSelectedItem();
                gdpCustomerLedger.getChildren().remove(cbxCash);
                gdpCustomerLedger.getChildren().remove(txtPaidAmount);
                gdpCustomerLedger.getChildren().remove(txtComment);
                gdpCustomerLedger.add(cbxCash, 0, 3);
                GridPane.setColumnSpan(cbxCash, 3);
                gdpCustomerLedger.add(txtPaidAmount, 0, 4);
                GridPane.setColumnSpan(txtPaidAmount, 2);
                gdpCustomerLedger.add(txtComment, 2, 4);
                // Duplicates the bank layout from the method listener. A change of type does not
                // fire that listener unless the method value actually changes.
                if (balanceStatus.equals(hTrans.trans("bank"))) {
                    gdpCustomerLedger.getChildren().remove(txtBankName);
                    gdpCustomerLedger.getChildren().remove(txtSlip);
                    gdpCustomerLedger.getChildren().remove(txtDescription);
                    gdpCustomerLedger.getChildren().remove(txtPaidAmount);
                    gdpCustomerLedger.getChildren().remove(txtComment);
                    gdpCustomerLedger.add(txtBankName, 0, 4);
                    gdpCustomerLedger.add(txtSlip, 1, 4);
                    gdpCustomerLedger.add(txtDescription, 2, 4);
                    gdpCustomerLedger.add(txtPaidAmount, 0, 5);
                    GridPane.setColumnSpan(txtPaidAmount, 2);
                    gdpCustomerLedger.add(txtComment, 2, 5);
                    bankAutoFill();
                } else {
                    gdpCustomerLedger.getChildren().remove(txtBankName);
                    gdpCustomerLedger.getChildren().remove(txtSlip);
                    gdpCustomerLedger.getChildren().remove(txtDescription);
                    gdpCustomerLedger.getChildren().remove(txtPaidAmount);
                    gdpCustomerLedger.getChildren().remove(txtComment);
                    gdpCustomerLedger.add(txtPaidAmount, 0, 4);
                    GridPane.setColumnSpan(txtPaidAmount, 2);
                    gdpCustomerLedger.add(txtComment, 2, 4);
                }

            }
        });

    }

    /**
     * Reads the receivable SMS default from the first row of tbl_setting. If there is no row, the
     * checkbox keeps its unchecked state.
     */
    private void getSMSStatus() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT sms_receivable_default FROM tbl_setting");
            if (rs.next()) {
                cbxSendSMS.setSelected(rs.getBoolean("sms_receivable_default"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Validates the required fields and lists the missing ones in a single error alert. It returns
     * true only when nothing is missing.
     */
    private boolean isNotFieldsEmpty() {
        // The fast path also requires a bank name. A cash entry with an empty bank name therefore
        // falls through to the detailed checks, which only require the bank name for the bank
        // method, and still returns true.
        if (dpkDate.getValue() != null && !txtCustomerName.getText().isEmpty() && !txtPaidAmount.getText().isEmpty() && cbxCash.getSelectionModel().getSelectedItem() != null && !txtBankName.getText().isEmpty()) {
            return true;
        } else {
            // The missing fields are numbered in order. For example, if the date and paid amount
            // are missing, the message is "1. <date prompt>\n2. <paid amount prompt>\n".
            String message = "";
            int num = 0;
            if (dpkDate.getValue() == null) {
                message = ++num + ". " + dpkDate.getPromptText() + "\n";
            }
            if (txtCustomerName.getText().isEmpty()) {
                message += ++num + ". " + txtCustomerName.getPromptText() + "\n";
            }
            if (txtPaidAmount.getText().isEmpty()) {
                message += ++num + ". " + txtPaidAmount.getPromptText() + "\n";
            }
            if (cbxCash.getSelectionModel().getSelectedItem() == null) {
                message += ++num + ". " + cbxCash.getPromptText() + "\n";
            }
            // The bank name is required only when the method is bank.
            if (Objects.equals(cbxCash.getSelectionModel().getSelectedItem(), hTrans.trans("bank")) && txtBankName.getText().isEmpty()) {
                message += ++num + ". " + txtBankName.getPromptText() + "\n";
            }
            if (message.isEmpty()) {
                return true;
            } else {
                // Asterisks used to mark required prompts are stripped before the list is shown.
                alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
                return false;
            }
        }
    }

    /**
     * Returns true when no tbl_bank row has the typed name, which is how the callers use it to
     * reject the entry. If the query fails, the result stays true and the entry is treated as
     * unknown.
     */
    private boolean isBankExists() {
        SQL sql = new SQL(model);
        boolean isBankExists = true;
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_bank Where bank_name =" + sql.getPString(txtBankName));
            isBankExists = rs.next();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // Inverts the lookup: true means not found.
        return !isBankExists;
    }

    /**
     * Writes the bank side of an adjustment, recording the paid amount as money in. It inserts
     * when bankLedgerId is 0 and updates that row otherwise. The row is tagged "CLB" plus
     * customerLedgerId, so customerLedgerId must already hold the ledger row's id.
     */
    private void bankLedger(String detail, int bankLedgerId) {
        ReturnValue val = new ReturnValue();
        SQL sql = new SQL(model);
        // The bank's numeric id, not its name, goes into the bank_name column; bankAutoFill and
        // getCustomerLedgerData join on bank_name = b.id.
        int bankId = sql.getEntityId("tbl_bank", "bank_name =" + sql.getPString(txtBankName));

        try {
            PreparedStatement ps;
            // Zero means "no existing statement row", as returned by getBankStatementId when
            // nothing matches.
            if (bankLedgerId == 0) {
                ps = dbCon.prepareStatement("INSERT INTO tbl_bank_statement(date, ids, bank_name, slip, payment_in, payment_out, description) VALUES (?,?,?,?,?,?,?)");
            } else {
                ps = dbCon.prepareStatement("UPDATE tbl_bank_statement SET date=?, ids=?, bank_name=?, slip=?, payment_in=?, payment_out=?, description=? WHERE id=" + bankLedgerId);
            }
            ps.setString(1, dpkDate.getValue().toString());
            // Tag linking this statement row to the ledger row; deleteCustomerCashBank and
            // getBankStatementId look it up by this exact string.
            ps.setString(2,"CLB"+customerLedgerId);
            ps.setString(3, String.valueOf(bankId));
            ps.setString(4, txtSlip.getText());
            // Adjustment money goes in; payment_out is fixed at 0.
            ps.setDouble(5, val.getValueDouble(txtPaidAmount));
            ps.setInt(6, 0);
            ps.setString(7, detail);
            ps.executeUpdate();
            // Closes the connection that holds this statement once the single update is done.
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Writes the cash side of an adjustment: the paid amount as payment_in, tagged "CLC" plus
     * customerLedgerId. It inserts when cashId is 0 and updates that row otherwise.
     */
    private void cashRegister(String detail, int cashId) {
        ReturnValue val = new ReturnValue();

        try {
            PreparedStatement ps;
            if (cashId==0) {
                ps = dbCon.prepareStatement("INSERT INTO tbl_cash_register(description, payment_in, payment_out, date, ids) VALUES (?,?,?,?,?)");
            } else {
                ps = dbCon.prepareStatement("UPDATE tbl_cash_register SET description=?, payment_in=?, payment_out=?, date=?, ids=? WHERE id="+cashId);
            }
            ps.setString(1,detail);
            // Money received from the customer enters the register, so it goes in payment_in.
            ps.setDouble(2,val.getValueDouble(txtPaidAmount));
            ps.setInt(3,0);
            ps.setString(4,dpkDate.getValue().toString());
            // Same tag format that getCashRegisterId and deleteCustomerCashBank search for.
            ps.setString(5,"CLC"+customerLedgerId);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Deletes a single cash register row by its own id, used when an edited adjustment switches
     * from cash to bank.
     */
    private void deleteCashRegisterEntry(int cashRegisterId) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_cash_register WHERE id = " + cashRegisterId);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Cash counterpart of a cash out: the same insert-or-update rule as cashRegister, but the
     * amount is recorded as payment_out because money leaves the register.
     */
    private void cashOut(String detail, int cashId) {
        ReturnValue val = new ReturnValue();

        try {
            PreparedStatement ps;
            if (cashId==0) {
                ps = dbCon.prepareStatement("INSERT INTO tbl_cash_register(description, payment_in, payment_out, date, ids) VALUES (?,?,?,?,?)");
            } else {
                ps = dbCon.prepareStatement("UPDATE tbl_cash_register SET description=?, payment_in=?, payment_out=?, date=?, ids=? WHERE id="+cashId);
            }
            ps.setString(1,detail);
            ps.setInt(2,0);
            // Payment in is 0 and the paid amount goes out.
            ps.setDouble(3,val.getValueDouble(txtPaidAmount));
            ps.setString(4,dpkDate.getValue().toString());
            ps.setString(5,"CLC"+customerLedgerId);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Bank counterpart of a cash out: the bank id and slip are stored as in bankLedger, with the
     * amount in payment_out instead of payment_in.
     */
    private void bankLedgerCashOut(String detail, int bankLedgerId) {
        ReturnValue val = new ReturnValue();
        SQL sql = new SQL(model);
        int bankId = sql.getEntityId("tbl_bank", "bank_name =" + sql.getPString(txtBankName));

        try {
            PreparedStatement ps;
            if (bankLedgerId==0) {
                ps = dbCon.prepareStatement("INSERT INTO tbl_bank_statement(date, ids, bank_name, slip, payment_in, payment_out, description) VALUES (?,?,?,?,?,?,?)");
            } else {
                ps = dbCon.prepareStatement("UPDATE tbl_bank_statement SET date=?, ids=?, bank_name=?, slip=?, payment_in=?, payment_out=?, description=? WHERE id="+bankLedgerId);
            }
            ps.setString(1, dpkDate.getValue().toString());
            ps.setString(2,"CLB"+customerLedgerId);
            ps.setString(3, String.valueOf(bankId));
            ps.setString(4, txtSlip.getText());
            // Reversed columns compared with bankLedger: 0 in, paid amount out.
            ps.setInt(5, 0);
            ps.setDouble(6, val.getValueDouble(txtPaidAmount));
            ps.setString(7, detail);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Deletes a single bank statement row by its own id, used when an edited adjustment switches
     * from bank to cash.
     */
    private void deleteBankStatementEntry(int bankStatementId) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_bank_statement WHERE id = " + bankStatementId);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Rebuilds the bank-name autocomplete with each bank's running balance, following the same
     * rebuild-and-drop pattern as customerAutoFill.
     */
    private void bankAutoFill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();

        if (bankAutoList != null) {
            bankAutoList.getSuggestions().clear();
            bankAutoList = null;
        }

        bankAutoList = new JFXAutoCompletePopup<>();

        try (Connection con = dbCon.getConnection()) {
            ArrayList<AnchorPane> list = new ArrayList<>();
            ResultSet rs;

            // The INNER JOIN lists only banks that have at least one statement row. Balance is
            // total in minus total out, e.g. 10000 in and 3500 out shows "[Bal 6500]".
            rs = dbCon.csExecuteQuery(con,"SELECT bank_name, SUM(payment_in) - SUM(payment_out) AS total FROM tbl_bank AS b INNER JOIN tbl_bank_statement AS bs ON bs.bank_name = b.id GROUP BY bank_name");
            while (rs.next()) {
                Text lblProduct = new Text(rs.getString("bank_name"));
                Text lblQty = new Text("[Bal " + formatter.getQtyVal(rs.getDouble("total")).toPlainString() + "]");
                list.add(sql.getListItem(lblProduct, lblQty));
            }
            // No selection callback is passed, so choosing a bank only fills the text field.
            sql.setAutoList1(txtBankName, list, bankAutoList, null, null);

            // Releases the popup when the bank field is no longer showing.
            TreeShowing.treeShowing(txtBankName).addListener((obs, old, showing) -> {
                if (showing == false) {
                    bankAutoList = null;
                }
            });

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Entry point for both save buttons. It validates the fields, confirms the customer name
     * exists, and then either inserts a new ledger entry or dispatches to the edit paths. Every
     * successful branch ends with the same sequence: SMS, alert, optional print, then reset and
     * refresh.
     */
    private void save(boolean isPrint) {
        ReturnValue val = new ReturnValue();
        SQL sql = new SQL(model);

        // Nothing is written when validation fails; the alert has already been shown.
        if (isNotFieldsEmpty()) {
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs;
                // Exact name match; an unknown name stops the save with a language-specific alert.
                rs = dbCon.csExecuteQuery(con,"SELECT null FROM tbl_customer WHERE name=" + sql.getPString(txtCustomerName.getText()));
                if (!rs.next()) {
                    if ("English".equals(model.getLanguageName())) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_save"), "Customer name does not exists");
                    } else {
                        alerts.showErrorAlertUrdu("", "گاہک موجود نہیں ہے");
                    }
                } else {
                    // New entry: insert the ledger row, then fetch its id, tag it, and write the
                    // linked cash or bank row.
                    if (!isEdit) {
                        // Resolved by name at save time, so the id always matches the name
                        // currently in the field.
                        customerId = sql.getEntityId("tbl_customer", "name = " + sql.getPString(txtCustomerName.getText()));

                        try{
                            // One prepared insert serves every new-entry branch; each branch binds
                            // its own description and amount sign.
                            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_customer_ledger (customer_id, date, description, amount, comment) VALUES (?,?,?,?,?)");
                            if (Objects.equals(cboBalance.getSelectionModel().getSelectedItem(),hTrans.trans("adjustment"))) {
                                if (Objects.equals(cbxCash.getSelectionModel().getSelectedItem(),hTrans.trans("cash"))) {
                                    ps.setInt(1, customerId);
                                    ps.setString(2, dpkDate.getValue().toString());
                                    ps.setString(3, "Adjustment (Cash)");
                                    // Adjustments are stored as negative amounts, so they reduce
                                    // the customer's SUM(amount) balance. For example, paying 1500
                                    // against a balance of 4000 leaves 2500.
                                    ps.setDouble(4, -val.getValueDouble(txtPaidAmount));
                                    ps.setString(5, txtComment.getText());
                                    ps.executeUpdate();
                                    ps.getConnection().close();

                                    // The new row's id is taken as the table's maximum id.
                                    // customerLedgerId must be set here, before the tag update and
                                    // cashRegister, because both build "CLC" plus this id.
                                    customerLedgerId = sql.getModuleMaxId("tbl_customer_ledger");
                                    // The ledger row gets the same tag as its cash register row so
                                    // the two can be matched later.
                                    updateCustomerLedgerIds(customerLedgerId, "CLC" + customerLedgerId);
                                    // Inserts a new register row (id 0), labelled with the
                                    // customer's name.
                                    cashRegister("Customer Adjustment ["+txtCustomerName.getText()+"]", 0);
                                    sendSMS();
                                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                                    // When printing, the reset waits for the completion callback
                                    // of the print task. This matters because printReport reads
                                    // the form fields and customerLedgerId, so clearing them
                                    // earlier would print an empty receipt.
                                    if (isPrint) {
                                        LoadingBar loadingBar = new LoadingBar(model);
                                        view.getChildren().add(loadingBar.getView());
                                        // printReport runs as the loading bar's task and the
                                        // lambda runs afterwards; the overlay is added to this
                                        // form's view.
                                        loadingBar.task(view, this::printReport, () -> {
                                            btnDiscardOnAction(false);
                                            customerAutoFill();
                                            bankAutoFill();
                                            model.getBtnRefresh().fire();
                                        });
                                    } else {
                                        btnDiscardOnAction(false);
                                        customerAutoFill();
                                        bankAutoFill();
                                        model.getBtnRefresh().fire();
                                    }
                                } else {
                                    // The bank must already exist in tbl_bank; otherwise no ledger
                                    // row is inserted and an alert is shown instead.
                                    if (isBankExists()) {
                                        if ("English".equals(model.getLanguageName())) {
                                            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), "Bank name does not exists");
                                        } else {
                                            alerts.showErrorAlertUrdu("", "بینک موجود نہیں ہے");
                                        }
                                    } else {
                                        ps.setInt(1, customerId);
                                        ps.setString(2, dpkDate.getValue().toString());
                                        ps.setString(3, "Adjustment (Bank)");
                                        ps.setDouble(4, -val.getValueDouble(txtPaidAmount));
                                        ps.setString(5, txtComment.getText());
                                        ps.executeUpdate();
                                        ps.getConnection().close();

                                        customerLedgerId = sql.getModuleMaxId("tbl_customer_ledger");
                                        // Tagged "CLB" so it pairs with the bank statement row
                                        // that bankLedger writes next.
                                        updateCustomerLedgerIds(customerLedgerId, "CLB" + customerLedgerId);
                                        bankLedger("Customer Adjustment ["+txtCustomerName.getText()+"]", 0);
                                        sendSMS();
                                        alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                                        if (isPrint) {
                                            LoadingBar loadingBar = new LoadingBar(model);
                                            view.getChildren().add(loadingBar.getView());
                                            loadingBar.task(view, this::printReport, () -> {
                                                btnDiscardOnAction(false);
                                                customerAutoFill();
                                                bankAutoFill();
                                                model.getBtnRefresh().fire();
                                            });
                                        } else {
                                            btnDiscardOnAction(false);
                                            customerAutoFill();
                                            bankAutoFill();
                                            model.getBtnRefresh().fire();
                                        }
                                    }
                                }
                            }else if (Objects.equals(cboBalance.getSelectionModel().getSelectedItem(),hTrans.trans("discount_ledger"))) {
                                // A discount also reduces the balance (negative amount) but has no
                                // cash or bank side.
                                ps.setInt(1, customerId);
                                ps.setString(2, dpkDate.getValue().toString());
                                ps.setString(3, "Discount");
                                ps.setDouble(4, -val.getValueDouble(txtPaidAmount));
                                ps.setString(5, txtComment.getText());
                                ps.executeUpdate();
                                ps.getConnection().close();

                                customerLedgerId = sql.getModuleMaxId("tbl_customer_ledger");
                                // Tagged "CL" with no C/B suffix, so neither the cash nor the bank
                                // lookups match it.
                                updateCustomerLedgerIds(customerLedgerId, "CL" + customerLedgerId);
                                sendSMS();
                                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                                if (isPrint) {
                                    LoadingBar loadingBar = new LoadingBar(model);
                                    view.getChildren().add(loadingBar.getView());
                                    loadingBar.task(view, this::printReport, () -> {
                                        btnDiscardOnAction(false);
                                        customerAutoFill();
                                        bankAutoFill();
                                        model.getBtnRefresh().fire();
                                    });
                                } else {
                                    btnDiscardOnAction(false);
                                    customerAutoFill();
                                    bankAutoFill();
                                    model.getBtnRefresh().fire();
                                }
                            }
                            else{
                                // Cash out branch: any type other than adjustment or discount
                                // lands here.
                                boolean isPaymentMethodCash = Objects.equals(cbxCash.getSelectionModel().getSelectedItem(),hTrans.trans("cash"));
                                // An unknown bank aborts before anything is bound. The connection
                                // behind the unused statement is closed first.
                                if (!isPaymentMethodCash && isBankExists()) {
                                    ps.getConnection().close();
                                    if ("English".equals(model.getLanguageName())) {
                                        alerts.showErrorAlert(hTrans.trans("a_title_error_save"), "Bank name does not exists");
                                    } else {
                                        alerts.showErrorAlertUrdu("", "بینک موجود نہیں ہے");
                                    }
                                    return;
                                }
                                ps.setInt(1, customerId);
                                ps.setString(2, dpkDate.getValue().toString());
                                ps.setString(3, isPaymentMethodCash ? "Cash Out (Cash)" : "Cash Out (Bank)");
                                // Cash out is stored as a positive amount, increasing what the
                                // customer's balance shows. For example, a balance of 4000 plus a
                                // 1500 cash out gives 5500.
                                ps.setDouble(4, val.getValueDouble(txtPaidAmount));
                                ps.setString(5, txtComment.getText());
                                ps.executeUpdate();
                                ps.getConnection().close();

                                customerLedgerId = sql.getModuleMaxId("tbl_customer_ledger");
                                // The tag prefix follows the method, so the tag matches the
                                // register or statement row written just below.
                                updateCustomerLedgerIds(customerLedgerId, (isPaymentMethodCash ? "CLC" : "CLB")+ customerLedgerId );
                                // Money leaving the business is recorded as payment_out on the
                                // register or on the bank statement.
                                if (isPaymentMethodCash){
                                    cashOut("Customer Cash Out [" + txtCustomerName.getText() + "]",0);
                                }else {
                                    bankLedgerCashOut("Customer Cash Out [" + txtCustomerName.getText() + "]", 0);
                                }

                                sendSMS();
                                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                                if (isPrint) {
                                    LoadingBar loadingBar = new LoadingBar(model);
                                    view.getChildren().add(loadingBar.getView());
                                    loadingBar.task(view, this::printReport, () -> {
                                        btnDiscardOnAction(false);
                                        customerAutoFill();
                                        bankAutoFill();
                                        model.getBtnRefresh().fire();
                                    });
                                } else {
                                    btnDiscardOnAction(false);
                                    customerAutoFill();
                                    bankAutoFill();
                                    model.getBtnRefresh().fire();
                                }

                            }


                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    } else {
                       // Editing a discount is handled inline. The other types go to
                       // editCustomerLedger, which also moves or rewrites the linked cash and bank
                       // rows.
                       if (Objects.equals(cboBalance.getSelectionModel().getSelectedItem(),hTrans.trans("discount_ledger"))){
                           customerId = sql.getEntityId("tbl_customer", "name = " + sql.getPString(txtCustomerName.getText()));
                           // Updates the existing row chosen by customerLedgerId, overwriting
                           // customer, date, description, amount, comment and tag.
                           PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_customer_ledger SET customer_id=?, date=?, description=?, amount=?, comment=?, ids=? WHERE id = '" + customerLedgerId + "'");
                           ps.setInt(1, customerId);
                           ps.setString(2, dpkDate.getValue().toString());
                           ps.setString(3, "Discount");
                           ps.setDouble(4, -val.getValueDouble(txtPaidAmount));
                           ps.setString(5, txtComment.getText());
                           // The edited row is tagged with the "CLC" prefix here, unlike the "CL"
                           // tag a new discount receives.
                           ps.setString(6, "CLC" + customerLedgerId);
                           ps.executeUpdate();
                           ps.getConnection().close();

                           // Deletes any cash or bank rows linked to this ledger id, since a
                           // discount has neither.
                           deleteCustomerCashBank(customerLedgerId);
                           sendSMS();
                           alerts.showSaveAlert(hTrans.trans("a_title_update"), hTrans.trans("update_msg"));
                           if (isPrint) {
                               LoadingBar loadingBar = new LoadingBar(model);
                               view.getChildren().add(loadingBar.getView());
                               loadingBar.task(view, this::printReport, () -> {
                                   btnDiscardOnAction(false);
                                   customerAutoFill();
                                   bankAutoFill();
                                   model.getBtnRefresh().fire();
                                   // After an edit the form closes itself once the refresh is
                                   // done.
                                   btnClose.fire();
                               });
                           } else {
                               btnDiscardOnAction(false);
                               customerAutoFill();
                               bankAutoFill();
                               model.getBtnRefresh().fire();
                               btnClose.fire();
                           }
                       }
                       else{
                           editCustomerLedger(isPrint);
                       }
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

        }
    }

    /**
     * Texts the customer only when the checkbox is ticked and the type is adjustment or cash out;
     * discounts never send. A reachability ping (to a configurable URL, defaulting to a public
     * site) comes first, and if it fails nothing is sent.
     */
    private void sendSMS() {
        // Assumes the balance combo box has a value, which it does after initUI sets the
        // adjustment default.
        if (cbxSendSMS.isSelected() && cboBalance.getSelectionModel().getSelectedItem().equals(hTrans.trans("adjustment"))) {
            Func fn = new Func(model);
            SmsSender smsSender = new SmsSender(model);
            SQL sql = new SQL(model);

            // The target can be overridden with the system property esales.online.url.
            if (fn.isReachableByPing(System.getProperty("esales.online.url", "https://www.google.com"))) {
                Formatter formatter = new Formatter();
                ReturnValue rv = new ReturnValue();

                try (Connection con = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con,"SELECT phone FROM tbl_customer WHERE name =" + sql.getPString(txtCustomerName));
                    if (rs.next()) {
                        // The balance after an adjustment is the shown current balance minus the
                        // paid amount. For example, 5000 − 1200 gives 3800 in the message.
                        double balance = rv.getValueDouble(txtCustomerCurrentBal) - rv.getValueDouble(txtPaidAmount);

                        String messageBody = "Assalam-o-Alaikum, " + txtCustomerName.getText() + "!\n" + "You have paid Rs. "
                                + formatter.getAmtVal(rv.getValueDouble(txtPaidAmount)).toPlainString() + " to " + model.getFullBusinessName() + ". " +
                                "Your Remaining Account Balance is Rs. " + formatter.getAmtVal(balance).toPlainString() + ".";
                        smsSender.sendSMS(rs.getString("phone"), messageBody);
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        } else if (cbxSendSMS.isSelected() && cboBalance.getSelectionModel().getSelectedItem().equals(hTrans.trans("cash_out"))) {
            System.out.println(" Cash Out test!");
            Func fn = new Func(model);
            SmsSender smsSender = new SmsSender(model);
            SQL sql = new SQL(model);

            if (fn.isReachableByPing(System.getProperty("esales.online.url", "https://www.google.com"))) {
                Formatter formatter = new Formatter();
                ReturnValue rv = new ReturnValue();

                try (Connection con = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con,"SELECT phone FROM tbl_customer WHERE name =" + sql.getPString(txtCustomerName));
                    if (rs.next()) {
                        // For a cash out the amount is added instead: 5000 + 1200 gives 6200.
                        double balance = rv.getValueDouble(txtCustomerCurrentBal) + rv.getValueDouble(txtPaidAmount);

                        String messageBody = "Assalam-o-Alaikum, " + txtCustomerName.getText() + "!\n" + "You have get Rs. "
                                + formatter.getAmtVal(rv.getValueDouble(txtPaidAmount)).toPlainString() + " from " + model.getFullBusinessName() + ". " +
                                "Your Remaining Account Balance is Rs. " + formatter.getAmtVal(balance).toPlainString() + ".";
                        System.out.println("message: " +messageBody);
                        smsSender.sendSMS(rs.getString("phone"), messageBody);
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * Removes every cash register and bank statement row tagged with this ledger id. The two
     * deletes are separate, so a missing row in either table leaves the other delete unaffected.
     */
    private void deleteCustomerCashBank(int ledgerId) {
        try{
            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_cash_register WHERE ids = 'CLC"+ledgerId+"'");
            ps.executeUpdate();
            ps.getConnection().close();

            PreparedStatement ps1 = dbCon.prepareStatement("DELETE FROM tbl_bank_statement WHERE ids = 'CLB"+ledgerId+"'");
            ps1.executeUpdate();
            ps1.getConnection().close();

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Stores the link tag on a ledger row after insert, when the row's id first becomes known.
     */
    private void updateCustomerLedgerIds(int customerLedgerId, String ids) {

        try {
            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_customer_ledger SET ids = ? WHERE id = " + customerLedgerId);
            ps.setString(1,ids);
            ps.executeUpdate();
            ps.getConnection().close();
        }catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Sums the customer's ledger amounts for rows whose id is below the current ledger id, giving
     * the balance before this entry. For the receipt this works both for a new entry (its id was
     * just set) and for an edited one.
     */
    private double getPreviousBalance() {
        SQL sql = new SQL(model);
        double previousBalance = 0;
        try (Connection con = dbCon.getConnection()){
            // Matched by customer name rather than id, joining through tbl_customer.
            ResultSet rs = dbCon.csExecuteQuery(con,"SELECT SUM(cl.amount) FROM tbl_customer_ledger AS cl " +
                    "INNER JOIN tbl_customer AS c ON cl.customer_id = c.id " +
                    "WHERE cl.id < '"+customerLedgerId+"' AND c.name = " + sql.getPString(txtCustomerName.getText()));
            // The aggregate yields one row. If there are no earlier rows, SUM is NULL and
            // getDouble gives 0.
            while (rs.next()) {
                previousBalance = rs.getDouble(1);
            }
        }catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return previousBalance;
    }

    /**
     * Prints a receipt through the platform ReceiptBillService when one is available; without it,
     * nothing happens. It reads the form fields at call time, which is why callers reset the form
     * only after this completes.
     */
    public void printReport() {
        // Services.get returns an Optional, so a platform without the service skips printing
        // silently.
        Services.get(ReceiptBillService.class).ifPresent(receiptBillService -> {
            receiptBillService.setModel(model);
            Formatter formatter = new Formatter();
            ReturnValue rv = new ReturnValue();
            SQL sql = new SQL(model);
            String customerName = txtCustomerName.getText();
            double remainingAmt;
            Map<String, Object> parameters = new HashMap<>();
            // Balance before this entry, computed from ledger rows with a smaller id.
            double previousBalance = getPreviousBalance();

            // The remaining amount mirrors the stored sign. Adjustments and discounts subtract,
            // e.g. previous 4000 − paid 1500 = 2500. Cash out adds, e.g. 4000 + 1500 = 5500.
            if (cboBalance.getSelectionModel().getSelectedItem().equals(hTrans.trans("adjustment")) || cboBalance.getSelectionModel().getSelectedItem().equals(hTrans.trans("discount_ledger"))) {
                remainingAmt = previousBalance - rv.getValueDouble(txtPaidAmount);
            } else {
                remainingAmt = previousBalance + rv.getValueDouble(txtPaidAmount);
            }

            parameters.put("date", sql.getDateFormatForReceipt(dpkDate.getValue().toString()));
            parameters.put("customerName", customerName);
            parameters.put("type", cboBalance.getSelectionModel().getSelectedItem());
            parameters.put("paidAmt", formatter.getAmtVal(rv.getValueDouble(txtPaidAmount)).toPlainString());
            parameters.put("previousAmt", formatter.getAmtVal(previousBalance).toPlainString());
            parameters.put("remainingAmt", formatter.getAmtVal(remainingAmt).toPlainString());
            Func fn = new Func(model);
            // Resolves the report file for the "CustomerAdjustment" template; the parameter keys
            // above must match that report's fields.
            String reportName = fn.jasperReport("CustomerAdjustment", "");
            receiptBillService.customerLedger(reportName, parameters);
        });
    }

    /**
     * Updates an existing adjustment or cash out. It also moves the linked money row between the
     * cash register and the bank statement when the method changes. The existing linked row ids
     * are looked up before anything is written, so the same row can be updated in place.
     */
    private void editCustomerLedger(boolean isPrint) {
        ReturnValue val = new ReturnValue();

        SQL sql = new SQL(model);
        customerId = sql.getEntityId("tbl_customer", "name = " + sql.getPString(txtCustomerName.getText()));

        // Each id is 0 when no row carries the matching "CLC" or "CLB" tag. The helpers treat 0 as
        // "insert new".
        int cashRegisterId = getCashRegisterId(customerLedgerId);
        int bankStatementId = getBankStatementId(customerLedgerId);

        try {
            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_customer_ledger SET customer_id=?, date=?, description=?, amount=?, comment=?, ids=? WHERE id = '" + customerLedgerId + "'");
            if (Objects.equals(cboBalance.getSelectionModel().getSelectedItem(),hTrans.trans("adjustment"))) {
                // Adjustment by cash: the bank row is dropped and the register row is updated, or
                // inserted if there was none.
                if (Objects.equals(cbxCash.getSelectionModel().getSelectedItem(),hTrans.trans("cash"))) {
                    ps.setInt(1, customerId);
                    ps.setString(2, dpkDate.getValue().toString());
                    ps.setString(3, "Adjustment (Cash)");
                    ps.setDouble(4, -val.getValueDouble(txtPaidAmount));
                    ps.setString(5, txtComment.getText());
                    ps.setString(6,"CLC"+customerLedgerId);

                    // Removes a bank statement row left over from a previous bank method. When
                    // switching from bank to cash, this keeps the old row from lingering.
                    deleteBankStatementEntry(bankStatementId);
                    // Passing cashRegisterId updates the existing row in place; 0 inserts a new
                    // one.
                    cashRegister("Customer Adjustment ["+txtCustomerName.getText()+"]", cashRegisterId);

                    // The ledger update runs after the linked rows are written, binding the values
                    // set above.
                    ps.executeUpdate();
                    ps.getConnection().close();

                    sendSMS();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    if (isPrint) {
                        LoadingBar loadingBar = new LoadingBar(model);
                        view.getChildren().add(loadingBar.getView());
                        loadingBar.task(view, this::printReport, () -> {
                            btnDiscardOnAction(false);
                            customerAutoFill();
                            bankAutoFill();
                            model.getBtnRefresh().fire();
                            btnClose.fire();
                        });
                    } else {
                        btnDiscardOnAction(false);
                        customerAutoFill();
                        bankAutoFill();
                        model.getBtnRefresh().fire();
                        btnClose.fire();
                    }
                } else {
                    if (isBankExists()) {
                        if ("English".equals(model.getLanguageName())) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), "Bank name does not exists");
                        } else {
                            alerts.showErrorAlertUrdu("", "بینک موجود نہیں ہے");
                        }
                    } else {
                        ps.setInt(1, customerId);
                        ps.setString(2, dpkDate.getValue().toString());
                        ps.setString(3, "Adjustment (Bank)");
                        ps.setDouble(4, -val.getValueDouble(txtPaidAmount));
                        ps.setString(5, txtComment.getText());
                        ps.setString(6,"CLB"+customerLedgerId);

                        // Mirror of the cash case: drop any register row, then update or insert
                        // the bank statement row.
                        deleteCashRegisterEntry(cashRegisterId);
                        bankLedger("Customer Adjustment ["+txtCustomerName.getText()+"]", bankStatementId);

                        ps.executeUpdate();
                        ps.getConnection().close();
                        sendSMS();
                        alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                        if (isPrint) {
                            LoadingBar loadingBar = new LoadingBar(model);
                            view.getChildren().add(loadingBar.getView());
                            loadingBar.task(view, this::printReport, () -> {
                                btnDiscardOnAction(false);
                                customerAutoFill();
                                bankAutoFill();
                                model.getBtnRefresh().fire();
                                btnClose.fire();
                            });
                        } else {
                            btnDiscardOnAction(false);
                            customerAutoFill();
                            bankAutoFill();
                            model.getBtnRefresh().fire();
                            btnClose.fire();
                        }
                    }
                }
            }else {
                // Cash out edit. Instead of updating the linked row in place, all linked rows are
                // deleted and a fresh one is inserted for the current method.
                boolean isPaymentMethodCash = Objects.equals(cbxCash.getSelectionModel().getSelectedItem(), hTrans.trans("cash"));
                if (!isPaymentMethodCash && isBankExists()) {
                    ps.getConnection().close();
                    if ("English".equals(model.getLanguageName())) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_save"), "Bank name does not exists");
                    } else {
                        alerts.showErrorAlertUrdu("", "بینک موجود نہیں ہے");
                    }
                    return;
                }
                ps.setInt(1, customerId);
                ps.setString(2, dpkDate.getValue().toString());
                ps.setString(3, isPaymentMethodCash ? "Cash Out (Cash)" : "Cash Out (Bank)");
                ps.setDouble(4, val.getValueDouble(txtPaidAmount));
                ps.setString(5, txtComment.getText());
                ps.setString(6, (isPaymentMethodCash ? "CLC" : "CLB")+customerLedgerId);
                ps.executeUpdate();
                ps.getConnection().close();

                // Runs after the ledger update so the ledger row already carries the new tag when
                // the new linked row is written.
                deleteCustomerCashBank(customerLedgerId);

                // Id 0 forces an insert, since the old linked rows were just deleted.
                if (isPaymentMethodCash){
                    cashOut("Customer Cash Out [" + txtCustomerName.getText() + "]",0);
                }else {
                    bankLedgerCashOut("Customer Cash Out [" + txtCustomerName.getText() + "]", 0);
                }

                sendSMS();
                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                if (isPrint) {
                    LoadingBar loadingBar = new LoadingBar(model);
                    view.getChildren().add(loadingBar.getView());
                    loadingBar.task(view, this::printReport, () -> {
                        btnDiscardOnAction(false);
                        customerAutoFill();
                        bankAutoFill();
                        model.getBtnRefresh().fire();
                        btnClose.fire();
                    });
                } else {
                    btnDiscardOnAction(false);
                    customerAutoFill();
                    bankAutoFill();
                    model.getBtnRefresh().fire();
                    btnClose.fire();
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns the id of the bank statement row tagged "CLB" plus the ledger id, or 0 when there is
     * none or the query fails.
     */
    private int getBankStatementId(int customerLedgerId) {
        int id = 0;
        try (Connection con = dbCon.getConnection()) {

            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_bank_statement WHERE ids = 'CLB" + customerLedgerId + "'");
            if (rs1.next()) {
                id = rs1.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }

    /**
     * Returns the id of the register row tagged "CLC" plus the ledger id, or 0 when there is none
     * or the query fails.
     */
    private int getCashRegisterId(int customerLedgerId) {
        int id = 0;

        try (Connection con = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_cash_register WHERE ids = 'CLC" + customerLedgerId + "'");
            if (rs1.next()) {
                id = rs1.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }

    /**
     * Restores the type and payment method of the ledger row being edited from its stored
     * description. For bank entries it also restores the bank name and slip. Each setValue fires
     * the matching listener, so the grid rearranges as the values load.
     */
    private void getCustomerLedgerData() {
        try (Connection con = dbCon.getConnection()) {
            // The first 10 characters are enough to tell the types apart. "Adjustment" is exactly
            // 10 characters, "Discount" is shorter so it comes back whole, and "Cash Out ("
            // matches neither.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT LEFT(description, 10) AS description FROM tbl_customer_ledger WHERE id = '" + customerLedgerId + "'");
            if (rs.next()) {
                // Any description other than these two is treated as a cash out.
                if (rs.getString("description").equals("Adjustment")){
                    cboBalance.setValue(hTrans.trans("adjustment"));
                } else if (rs.getString("description").equals("Discount")){
                    cboBalance.setValue(hTrans.trans("discount_ledger"));
                } else{
                    cboBalance.setValue(hTrans.trans("cash_out"));
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        // Payment method is the text between the parentheses of the description, e.g. "Adjustment (Bank)"
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT CASE " +
                    "       WHEN LOCATE('(', description) > 0 AND LOCATE(')', description) > LOCATE('(', description) " +
                    "       THEN SUBSTR(description, LOCATE('(', description) + 1, LOCATE(')', description) - LOCATE('(', description) - 1) " +
                    "       ELSE NULL " +
                    "   END AS extracted_value FROM tbl_customer_ledger WHERE id = '"+customerLedgerId+"'");
            if (rs1.next()) {
                // Only "Bank" selects the bank method. "Cash", or no parentheses at all (as with
                // "Discount"), falls back to cash.
                if ("Bank".equals(rs1.getString("extracted_value"))) {
                    cbxCash.setValue(hTrans.trans("bank"));

                    try (Connection con1 = dbCon.getConnection()){
                        // Finds the bank statement row through the shared ids tag, then resolves
                        // the bank name from the id stored in bank_name.
                        ResultSet rs2 = dbCon.csExecuteQuery(con1,"SELECT b.bank_name, bs.slip " +
                                "FROM tbl_customer_ledger AS cl " +
                                "INNER JOIN tbl_bank_statement AS bs ON cl.ids = bs.ids " +
                                "INNER JOIN tbl_bank AS b ON bs.bank_name = b.id " +
                                "WHERE cl.id = '" + customerLedgerId + "'");

                        if (rs2.next()){
                            txtBankName.setText(rs2.getString("bank_name"));
                            txtSlip.setText(rs2.getString("slip"));
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                } else {
                    cbxCash.setValue(hTrans.trans("cash"));
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
