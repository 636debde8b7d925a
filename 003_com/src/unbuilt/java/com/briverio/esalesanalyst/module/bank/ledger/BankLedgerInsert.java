/*
 * Builds a JavaFX form that records or edits one bank ledger entry and writes it to
 * tbl_bank_statement. A deposit also writes a cash-out row to tbl_cash_register and a withdrawal
 * writes a cash-in row, so the two tables stay paired. A statement row is tagged with ids "BS"+id
 * and its cash row with "BSC"+id, and edits and deletes find both rows by these strings. The
 * constructor builds the nodes and then calls load, which wires the buttons, fills the transaction
 * combo, date picker and bank autocomplete, and queues getBankData for edit mode. The caller sets
 * IsEdit, bankLedgerId, root and pane after construction; getBankData and the close handler read
 * them later.
 */
package com.briverio.esalesanalyst.module.bank.ledger;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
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
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * A new instance is built around a shared Model for each insert or edit; the caller fills the
 * public fields rather than passing them to the constructor.
 */
public class BankLedgerInsert {

    /**
     * Assigned once inside the constructor call to initUI; the close handler removes this same
     * node from root.
     */
    public final StackPane view;

    public StackPane getView() {
        return view;
    }

    /**
     * Builds the tree view > vbxMain > content > five HBox rows: header, date/transaction,
     * bank/slip, amount/description and footer. It calls load last because load attaches handlers
     * to buttons created here.
     */
    private void initUI(final StackPane view) {

        view.setStyle("-fx-background-color: #DBE0E7;");
        vbxMain = new VBox();
        vbxMain.setAlignment(Pos.CENTER);
        vbxMain.setPadding(new Insets(10));

        // Main Content Form
        content = new VBox(15);
        content.setPadding(new Insets(10));
        // Setting both the preferred and the maximum width to 750 keeps the form at a fixed width
        // inside the centred vbxMain instead of stretching with the window.
        content.setPrefWidth(750);
        content.setMaxWidth(750);

        // Header Panel
        hbxHeader = new HBox(10);
        // Right Side Panel Ripple cancel button
        hbxRight = new HBox(10);
        // Letting hbxRight grow takes up the spare header width, which pushes the close button to
        // the right of the header label.
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        btnClose = new JFXButton();
        // cancel Images
        hbxImage = new HBox();
        // The button shows no text; its graphic is an empty 35x35 box whose look comes from the
        // ImgClose style class added in styleFields.
        btnClose.setGraphic(hbxImage);
        hbxImage.setPrefWidth(35);
        hbxImage.setPrefHeight(35);

        // second Panel 
        hbxDateTransaction = new HBox(10);
        dpkDate = new JFXDatePicker();
        dpkDate.setPrefWidth(500);
        cbxTransaction = new JFXComboBox();
        cbxTransaction.setPrefWidth(500);

        // Third Panel
        hbxBanknameSlipNo = new HBox(10);
        txtBankName = new JFXTextField();
        HBox.setHgrow(txtBankName, Priority.ALWAYS);
        txtSlipNo = new JFXTextField();
        HBox.setHgrow(txtSlipNo, Priority.ALWAYS);

        // Fourth Panel
        hbxAmountDescription = new HBox(10);
        txtAmount = new JFXTextField();
        HBox.setHgrow(txtAmount, Priority.ALWAYS);
        txtDescription = new JFXTextField();
        HBox.setHgrow(txtDescription, Priority.ALWAYS);

        // Futter Button panal
        hbxFooter = new HBox(10);
        HBox.setHgrow(hbxFooter, Priority.ALWAYS);

        // All Labels
        lblHeader = new Label(hTrans.trans("mc_add_bank_ledger_cm"));
        // These translated prompts double as field names in the list of missing fields built by
        // isNotFieldsEmpty, so changing a translation key changes that error text too.
        dpkDate.setPromptText(hTrans.trans("a_date"));
        cbxTransaction.setPromptText(hTrans.trans("a_transaction"));
        txtBankName.setPromptText(hTrans.trans("a_bank_name"));
        txtSlipNo.setPromptText(hTrans.trans("slip_no"));
        txtAmount.setPromptText(hTrans.trans("a_amount"));
        txtDescription.setPromptText(hTrans.trans("description"));
        btnSave = new JFXButton(hTrans.trans("save"));
        btnDiscard = new JFXButton(hTrans.trans("reset"));

        // Header style depends on the language
        if ("Urdu".equals(model.getLanguageName())) {
            lblHeader.getStyleClass().add("label_urdhader");
        } else {
            lblHeader.getStyleClass().add("label_hader");
        }
        // styleFields then adds label_Header as well, so the header label carries two style
        // classes.
        styleFields();

        // Add childerns or Panels.
        view.getChildren().add(vbxMain);
        // vbxMain centres content, which keeps the fixed-width form in the middle of the
        // StackPane.
        vbxMain.getChildren().add(content);

        // Add Style To Main Panels 
        content.getStyleClass().add("component-spacing");
        hbxRight.getStyleClass().add("hbxRight-Button");

        // Add Fields into Main View contents
        content.getChildren().addAll(hbxHeader, hbxDateTransaction, hbxBanknameSlipNo, hbxAmountDescription, hbxFooter);
        // Add the fields into their panels
        hbxHeader.getChildren().addAll(lblHeader, hbxRight);
        hbxRight.getChildren().add(btnClose);
        hbxDateTransaction.getChildren().addAll(dpkDate, cbxTransaction);
        hbxBanknameSlipNo.getChildren().addAll(txtBankName, txtSlipNo);
        hbxAmountDescription.getChildren().addAll(txtAmount, txtDescription);
        hbxFooter.getChildren().addAll(btnSave, btnDiscard);

        // load must run after every control above exists, since it sets their handlers and fills
        // the combo and date picker.
        load();
    }

    /**
     * Parent container set by the caller; the close handler removes view from it, so it must be
     * set before close fires.
     */
    public StackPane root;
    private VBox vbxMain;
    private VBox content;
    private HBox hbxHeader;
    public Label lblHeader;
    public HBox hbxRight;
    private JFXButton btnClose;
    public HBox hbxImage;

    private HBox hbxDateTransaction;
    public JFXDatePicker dpkDate;
    public JFXComboBox cbxTransaction;

    private HBox hbxBanknameSlipNo;
    public JFXTextField txtBankName;
    public JFXTextField txtSlipNo;

    private HBox hbxAmountDescription;
    public JFXTextField txtAmount;
    public JFXTextField txtDescription;

    private HBox hbxFooter;
    private JFXButton btnSave;
    private JFXButton btnDiscard;
    private String contactNoformat = "";
    /**
     * Chooses between the insert and update branches of save, and decides whether getBankData
     * runs. It is read inside a Platform.runLater task, so a value set right after construction on
     * the FX thread is still seen.
     */
    public boolean IsEdit;
    public int ID;
    public Pane pane;
    /**
     * In edit mode, the numeric id of the tbl_bank_statement row. getBankData loads the row by id,
     * while updates match ids 'BS'+bankLedgerId and cash rows 'BSC'+bankLedgerId.
     */
    public int bankLedgerId;
    /**
     * Holds the amount loaded by getBankData. The edit deposit and withdraw checks subtract it, so
     * only the increase over the stored amount is tested against the balance. It is read only in
     * the edit branches of save.
     */
    public AtomicReference<Double> amount;

    /**
     * Creates the helpers from the model first, because initUI already uses hTrans for the labels
     * and, through load, uses the other helpers.
     */
    public BankLedgerInsert(Model model) {
        this.amount = new AtomicReference<>();
        this.model = model;
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.alerts = new Alerts(model);
        this.dbCon = new Connection(model);
        this.initUI(this.view = new StackPane());
    }

    private Model model;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    /**
     * Only adds CSS class names; how the form looks depends on the stylesheet rules for these
     * names.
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
     * Returns true only when the date, transaction, bank name and amount are all filled; slip
     * number and description may stay empty. Otherwise it shows a numbered list of the missing
     * prompts and returns false. For example, with the date and amount empty the message reads "1.
     * <date prompt>", then "2. <amount prompt>".
     */
    private boolean isNotFieldsEmpty() {

        // isEmpty does not trim, so text made only of spaces counts as filled here.
        if (dpkDate.getValue() == null || cbxTransaction.getSelectionModel().getSelectedItem() == null
                || txtBankName.getText().isEmpty() || txtAmount.getText().isEmpty()) {

            String message = "";
            int num = 0;

            if (dpkDate.getValue() == null) {
                num++;
                message += num + ". " + dpkDate.getPromptText() + "\n";
            }

            if (cbxTransaction.getSelectionModel().getSelectedItem() == null) {
                num++;
                message += num + ". " + cbxTransaction.getPromptText() + "\n";
            }
            if (txtBankName.getText().isEmpty()) {
                num++;
                message += num + ". " + txtBankName.getPromptText() + "\n";
            }

            if (txtAmount.getText().isEmpty()) {
                num++;
                message += num + ". " + txtAmount.getPromptText() + "\n";
            }
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), message);
            return false;
        } else {
            return true;
        }
    }

    /**
     * One popup is reused by every bankAutoFill call; getBankData hides it after filling the bank
     * name programmatically.
     */
    private final JFXAutoCompletePopup bankNameAutoList = new JFXAutoCompletePopup();

    /**
     * Loads each bank's balance, the sum of payment_in minus the sum of payment_out over its
     * statement rows, and turns each result row into a suggestion for txtBankName. Because of the
     * inner join, a bank with no statement rows gets no suggestion. Save calls it again after each
     * write so the shown balances stay current.
     */
    private void bankAutoFill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        
        try ( java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<HBox> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT b.bank_name AS bank_name, SUM(payment_in) - SUM(payment_out) AS total FROM tbl_bank AS b INNER JOIN tbl_bank_statement AS bs ON bs.bank_name = b.id GROUP BY b.bank_name");

            while (rs.next()) {
                HBox hbx = new HBox();
                Label lblProduct = new Label(rs.getString("bank_name"));
                // The balance label is built with toPlainString, so a large or small balance
                // prints without exponent notation.
                Label lblQty = new Label("[Bal " + formatter.getQtyVal(rs.getDouble("total")).toPlainString() + "]");

                // A maximum width of Double.MAX_VALUE plus ALWAYS grow lets the name fill the row,
                // which keeps the balance label at the right edge.
                lblProduct.setMaxWidth(Double.MAX_VALUE);
                HBox.setHgrow(lblProduct, Priority.ALWAYS);
                hbx.getChildren().addAll(lblProduct, lblQty);
                list.add(hbx);
            }

            // Both callbacks are empty, so choosing a suggestion triggers no extra action from
            // this class.
            sql.setAutoList1(txtBankName, list, bankNameAutoList, () -> {
            }, () -> {
            });

        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Records a deposit's cash side: payment_out is the amount in the field and payment_in is 0,
     * so the cash register total falls by the sum moved to the bank. It reads txtAmount and
     * dpkDate directly, so it must run before clearFields empties them.
     */
    private void paymentOut(String detail, int bankLedgerId) {
        new SQL(model);
        ReturnValue ret_Val = new ReturnValue();
        try {
            // Each write takes its statement from dbCon and closes the statement's connection
            // itself after executeUpdate.
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_cash_register(description, payment_in, payment_out, date, ids) VALUES (?,?,?,?,?)");
            ps.setString(1, detail);
            ps.setInt(2, 0);
            ps.setDouble(3, ret_Val.getValuDouble(txtAmount));
            ps.setString(4, dpkDate.getValue().toString());
            // ids "BSC"+bankLedgerId ties this cash row to the statement row tagged
            // "BS"+bankLedgerId; updatePaymentOut and the charges edit use it to find the row
            // again.
            ps.setString(5, "BSC" + bankLedgerId);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The withdrawal counterpart of paymentOut: it puts the amount in payment_in, so cash on hand
     * rises by the sum taken from the bank.
     */
    private void paymentIn(String detail, int bankLedgerId) {
        ReturnValue ret_Val = new ReturnValue();
        new SQL(model);
        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_cash_register(description, payment_in, payment_out, date, ids) VALUES (?,?,?,?,?)");
            ps.setString(1, detail);
            ps.setDouble(2, ret_Val.getValuDouble(txtAmount));
            ps.setInt(3, 0);
            ps.setString(4, dpkDate.getValue().toString());
            ps.setString(5, "BSC" + bankLedgerId);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * On edit, rewrites the linked cash row as a cash-out of the current amount. If no row tagged
     * "BSC"+id exists, for example because the entry was saved as a charge, it inserts one through
     * paymentOut instead.
     */
    private void updatePaymentOut(String detail, int bankLedgerId) {
        new SQL(model);
        ReturnValue ret_Val = new ReturnValue();
        
        try ( java.sql.Connection con = dbCon.getConnection()) {
            // The query selects null because only whether a row exists matters.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_cash_register WHERE ids = 'BSC" + bankLedgerId + "'");
            if (rs.next()) {
                PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_cash_register SET description=?, payment_in=?, payment_out=?, date=? WHERE ids = 'BSC" + bankLedgerId + "'");
                ps.setString(1, detail);
                ps.setInt(2, 0);
                ps.setDouble(3, ret_Val.getValuDouble(txtAmount));
                ps.setString(4, dpkDate.getValue().toString());
                ps.executeUpdate();
                ps.getConnection().close();
            } else {
                // paymentOut opens its own statement and connection, separate from the connection
                // this try block holds.
                paymentOut(detail, bankLedgerId);
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The withdrawal counterpart of updatePaymentOut: it sets payment_in to the amount and
     * payment_out to 0, or inserts through paymentIn when no linked row exists.
     */
    private void updatePaymentIn(String detail, int bankLedgerId) {
        ReturnValue ret_Val = new ReturnValue();
        new SQL(model);
        
        try ( java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_cash_register WHERE ids = 'BSC" + bankLedgerId + "'");
            if (rs.next()) {
                PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_cash_register SET description=?, payment_in=?, payment_out=?, date=? WHERE ids = 'BSC" + bankLedgerId + "'");
                ps.setString(1, detail);
                ps.setDouble(2, ret_Val.getValuDouble(txtAmount));
                ps.setInt(3, 0);
                ps.setString(4, dpkDate.getValue().toString());
                ps.executeUpdate();
                ps.getConnection().close();
            } else {
                paymentIn(detail, bankLedgerId);
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    // Save Data 
    private void save() {
        // The save flow is: check required fields, check that the bank name matches a tbl_bank
        // row, branch on the selected transaction, check the balance, write the statement row,
        // link the cash row, then show an alert, clear the form and refresh. Each rejection shows
        // an alert and writes nothing.
        SQL sql = new SQL(model);
        ReturnValue retVal = new ReturnValue();
        // If a balance query finds no rows or fails (the error is logged), the balance stays 0 and
        // any positive amount is rejected. SUM over no rows yields SQL NULL, which getDouble reads
        // as 0.
        double totalCash = 0;
        double cashInBank = 0;
        if (isNotFieldsEmpty()) {
            // Insert mode; the edit branch below is the same except for how it writes rows and
            // checks amounts.
            if (!IsEdit) {
                try ( java.sql.Connection con = dbCon.getConnection()) {
                    
                    // The bank name must match a tbl_bank row exactly; otherwise the bank_not_exit
                    // alert shows and nothing is written.
                    ResultSet rs2 = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_bank WHERE bank_name =" + sql.getPString(txtBankName));

                    if (rs2.next()) {

                        // The selection is compared with the same translated labels that
                        // otherVariablesAction puts in the combo. Anything that is neither deposit
                        // nor withdraw falls to the final branch as a charge.
                        if (Objects.equals(cbxTransaction.getSelectionModel().getSelectedItem(), hTrans.trans("deposit"))) {

                            try ( java.sql.Connection con1 = dbCon.getConnection()) {
                                // A deposit moves cash into the bank, so it is limited by the
                                // whole cash register balance, the sum of payment_in minus
                                // payment_out over all rows.
                                ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT SUM(payment_in - payment_out) AS totalCash FROM tbl_cash_register");
                                while (rs1.next()) {
                                    totalCash = rs1.getDouble("totalCash");
                                }
                                rs1.close();
                            } catch (SQLException ex) {
                                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                            }

                            // With 1000 cash and an amount of 1200, the English alert reads "Only
                            // 1000.0 cash  avaialable", because the double is joined as text. An
                            // amount equal to the balance passes, since the test is strictly
                            // greater.
                            if (retVal.getValuDouble(txtAmount) > totalCash) {
                                if ("English".equals(model.getLanguageName())) {
                                    alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + totalCash + " cash  avaialable");
                                } else {
                                    alerts.showErrorAlertUrdu("", "صرف '" + totalCash + "' رقم موجود ہے");
                                }
                            } else {
                                // The bank's numeric id goes into the bank_name column, which the
                                // balance queries join to tbl_bank.id.
                                int bankID = sql.getEntityId("tbl_bank", "bank_name =" + sql.getPString(txtBankName));
                                try {
                                    // payment_in holds the amount and payment_out is 0;
                                    // getBankData later treats payment_in > 0 as a deposit.
                                    PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_bank_statement(date,  bank_name, slip, payment_in, payment_out, description) VALUES (?,?,?,?,?,?)");
                                    ps.setString(1, dpkDate.getValue().toString());
                                    ps.setString(2, String.valueOf(bankID));
                                    ps.setString(3, txtSlipNo.getText());
                                    ps.setDouble(4, retVal.getValuDouble(txtAmount));
                                    ps.setDouble(5, 0);
                                    ps.setString(6, "Deposit in Bank (" + txtDescription.getText() + ")");
                                    ps.executeUpdate();
                                    ps.getConnection().close();

                                    // The new row's id is read as the table's maximum id right
                                    // after the insert; ids is then set to "BS"+id so that edits
                                    // can find the row.
                                    int bankLedgerID = sql.getModuleMaxId("tbl_bank_statement");
                                    updateBankLedgerIds(bankLedgerID, "BS" + bankLedgerID);
                                    // The cash row gets the same id, so its ids becomes
                                    // "BSC"+bankLedgerID.
                                    paymentOut("Deposit in Bank", bankLedgerID);

                                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                                    // Passing false keeps the chosen date for the next entry; the
                                    // form stays open after an insert.
                                    clearFields(false);
                                    bankAutoFill();
                                    // Fires the refresh button held by the shared model.
                                    model.getBtnRefresh().fire();
                                } catch (SQLException ex) {
                                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                        } else if (Objects.equals(cbxTransaction.getSelectionModel().getSelectedItem(), hTrans.trans("with_draw"))) {
                            try ( java.sql.Connection con2 = dbCon.getConnection()) {
                                // The balance counts only statement rows of the bank whose
                                // tbl_bank name matches the field, through the join on the stored
                                // id.
                                ResultSet rs1 = dbCon.csExecuteQuery(con2, "SELECT SUM(payment_in - payment_out) AS total FROM tbl_bank AS b INNER JOIN tbl_bank_statement AS bs ON bs.bank_name = b.id WHERE b.bank_name =" + sql.getPString(txtBankName));

                                while (rs1.next()) {
                                    cashInBank = rs1.getDouble("total");
                                }
                                rs1.close();
                            } catch (SQLException ex) {
                                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                            // With 250 in the bank, a 300 withdrawal is rejected and 250 is
                            // accepted.
                            if (retVal.getValuDouble(txtAmount) > cashInBank) {
                                if ("English".equals(model.getLanguageName())) {
                                    alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + cashInBank + " cash in bank avaialable");
                                } else {
                                    alerts.showErrorAlertUrdu("", " بینک میں صرف '" + cashInBank + "' رقم موجود ہے");
                                }
                            } else {
                                int bankID = sql.getEntityId("tbl_bank", "bank_name =" + sql.getPString(txtBankName));
                                try {
                                    PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_bank_statement(date,  bank_name, slip, payment_in, payment_out, description) VALUES (?,?,?,?,?,?)");
                                    ps.setString(1, dpkDate.getValue().toString());
                                    ps.setString(2, String.valueOf(bankID));
                                    ps.setString(3, txtSlipNo.getText());
                                    // For a withdrawal, payment_in is 0 and payment_out holds the
                                    // amount.
                                    ps.setInt(4, 0);
                                    ps.setDouble(5, retVal.getValuDouble(txtAmount));
                                    ps.setString(6, "Withdraw From Bank (" + txtDescription.getText() + ")");
                                    ps.executeUpdate();
                                    ps.getConnection().close();

                                    int bankLedgerID = sql.getModuleMaxId("tbl_bank_statement");
                                    updateBankLedgerIds(bankLedgerID, "BS" + bankLedgerID);
                                    // Cash on hand rises by the withdrawn amount through a linked
                                    // "BSC" cash-in row.
                                    paymentIn("Withdraw From Bank", bankLedgerID);

                                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                                    clearFields(false);
                                    bankAutoFill();
                                    model.getBtnRefresh().fire();
                                } catch (SQLException ex) {
                                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                        } else {
                            // The charges/tax/zakat branch takes money out of the bank like a
                            // withdrawal, but writes no cash register row.
                            try ( java.sql.Connection con1 = dbCon.getConnection()) {
                                ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT SUM(payment_in - payment_out) AS total FROM tbl_bank AS b INNER JOIN tbl_bank_statement AS bs ON bs.bank_name = b.id WHERE b.bank_name =" + sql.getPString(txtBankName));
                                while (rs1.next()) {
                                    cashInBank = rs1.getDouble("total");
                                }
                                rs1.close();
                            } catch (SQLException ex) {
                                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                            if (retVal.getValuDouble(txtAmount) > cashInBank) {
                                if ("English".equals(model.getLanguageName())) {
                                    alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + cashInBank + " cash in bank avaialable");
                                } else {
                                    alerts.showErrorAlertUrdu("", " بینک میں صرف '" + cashInBank + "' رقم موجود ہے");
                                }
                            } else {
                                int bankID = sql.getEntityId("tbl_bank", "bank_name =" + sql.getPString(txtBankName));
                                try {
                                    PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_bank_statement(date,  bank_name, slip, payment_in, payment_out, description) VALUES (?,?,?,?,?,?)");
                                    ps.setString(1, dpkDate.getValue().toString());
                                    ps.setString(2, String.valueOf(bankID));
                                    ps.setString(3, txtSlipNo.getText());
                                    ps.setInt(4, 0);
                                    ps.setDouble(5, retVal.getValuDouble(txtAmount));
                                    // The description starts with the translated charges label;
                                    // getBankData later finds such rows by the literal text
                                    // "Charges/ Tax/ Zakat" or by their first word.
                                    ps.setString(6, hTrans.trans("charges_tax_zakat") + " (" + txtDescription.getText() + ")");
                                    ps.executeUpdate();
                                    ps.getConnection().close();

                                    int bankLedgerID = sql.getModuleMaxId("tbl_bank_statement");
                                    // The ids link is still set, so an edit can find the row;
                                    // paymentIn and paymentOut are not called here.
                                    updateBankLedgerIds(bankLedgerID, "BS" + bankLedgerID);

                                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                                    clearFields(false);
                                    bankAutoFill();
                                    model.getBtnRefresh().fire();
                                } catch (SQLException ex) {
                                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                        }

                    } else {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("bank_not_exit"));
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                // Edit mode updates the row tagged 'BS'+bankLedgerId rather than inserting one,
                // and closes the form on success.
                try ( java.sql.Connection con = dbCon.getConnection()) {
                    ResultSet rs2 = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_bank WHERE bank_name =" + sql.getPString(txtBankName));

                    if (rs2.next()) {
                        if (Objects.equals(cbxTransaction.getSelectionModel().getSelectedItem(), hTrans.trans("deposit"))) {

                            try ( java.sql.Connection con1 = dbCon.getConnection()) {
                                ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT SUM(payment_in - payment_out) AS totalCash FROM tbl_cash_register");
                                while (rs1.next()) {
                                    totalCash = rs1.getDouble("totalCash");
                                }
                                rs1.close();
                            } catch (SQLException ex) {
                                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                            }

                            // Only the increase over the stored amount is checked. With an
                            // original deposit of 500 and 200 cash, a new amount of 800 gives 300
                            // > 200 and is rejected, while 650 gives 150 and passes.
                            if (retVal.getValuDouble(txtAmount) - amount.get() > totalCash) {
                                if ("English".equals(model.getLanguageName())) {
                                    alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + totalCash + " cash  avaialable");
                                } else {
                                    alerts.showErrorAlertUrdu("", "صرف '" + totalCash + "' رقم موجود ہے");
                                }
                            } else {
                                int bankID = sql.getEntityId("tbl_bank", "bank_name =" + sql.getPString(txtBankName));
                                try {
                                    // The row is matched by its ids text, not its numeric id; a
                                    // row whose ids was never set is not changed.
                                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_bank_statement SET date=?,  bank_name=?, slip=?, payment_in=?, payment_out=?, description=? WHERE ids = 'BS" + bankLedgerId + "'");
                                    ps.setString(1, dpkDate.getValue().toString());
                                    ps.setString(2, String.valueOf(bankID));
                                    ps.setString(3, txtSlipNo.getText());
                                    ps.setDouble(4, retVal.getValuDouble(txtAmount));
                                    ps.setDouble(5, 0);
                                    ps.setString(6, "Deposit in Bank (" + txtDescription.getText() + ")");
                                    // The cash row update runs on its own connections before this
                                    // statement executes, so it is already written even if the
                                    // statement update then throws.
                                    updatePaymentOut("Deposit in Bank", bankLedgerId);
                                    ps.executeUpdate();
                                    ps.getConnection().close();
                                    alerts.showSaveAlert(hTrans.trans("a_title_update"), hTrans.trans("update_msg"));

                                    clearFields(false);
                                    bankAutoFill();
                                    model.getBtnRefresh().fire();
                                    // Firing close runs the close handler, which hides pane and
                                    // removes the form after a successful update.
                                    btnClose.fire();

                                } catch (SQLException ex) {
                                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                        } else if (Objects.equals(cbxTransaction.getSelectionModel().getSelectedItem(), hTrans.trans("with_draw"))) {
                            try ( java.sql.Connection con1 = dbCon.getConnection()) {
                                ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT SUM(payment_in - payment_out) AS total FROM tbl_bank AS b INNER JOIN tbl_bank_statement AS bs ON bs.bank_name = b.id WHERE b.bank_name =" + sql.getPString(txtBankName));

                                while (rs1.next()) {
                                    cashInBank = rs1.getDouble("total");
                                }
                                rs1.close();
                            } catch (SQLException ex) {
                                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                            }

                            // Uses the same relief as the deposit edit: the stored amount is
                            // subtracted before comparing with the bank balance.
                            if (retVal.getValuDouble(txtAmount) - amount.get() > cashInBank) {
                                if ("English".equals(model.getLanguageName())) {
                                    alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + cashInBank + " cash in bank avaialable");
                                } else {
                                    alerts.showErrorAlertUrdu("", " بینک میں صرف '" + cashInBank + "' رقم موجود ہے");
                                }
                            } else {
                                int bankID = sql.getEntityId("tbl_bank", "bank_name =" + sql.getPString(txtBankName));
                                try {
                                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_bank_statement SET date=?,  bank_name=?, slip=?, payment_in=?, payment_out=?, description=? WHERE ids = 'BS" + bankLedgerId + "'");
                                    ps.setString(1, dpkDate.getValue().toString());
                                    ps.setString(2, String.valueOf(bankID));
                                    ps.setString(3, txtSlipNo.getText());
                                    ps.setInt(4, 0);
                                    ps.setDouble(5, retVal.getValuDouble(txtAmount));
                                    ps.setString(6, "Withdraw From Bank (" + txtDescription.getText() + ")");
                                    // Turns the linked cash row into a cash-in of the new amount,
                                    // or creates it if the entry had none.
                                    updatePaymentIn("Withdraw From Bank", bankLedgerId);
                                    ps.executeUpdate();
                                    ps.getConnection().close();

                                    alerts.showSaveAlert(hTrans.trans("a_title_update"), hTrans.trans("update_msg"));

                                    clearFields(false);
                                    bankAutoFill();
                                    model.getBtnRefresh().fire();
                                    btnClose.fire();

                                } catch (SQLException ex) {
                                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                        } else {
                            // Charges on edit compare the full new amount with the bank balance;
                            // amount is not subtracted in this branch.
                            try ( java.sql.Connection con1 = dbCon.getConnection()) {
                                ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT SUM(payment_in - payment_out) AS total FROM tbl_bank AS b INNER JOIN tbl_bank_statement AS bs ON bs.bank_name = b.id WHERE b.bank_name =" + sql.getPString(txtBankName));
                                while (rs1.next()) {
                                    cashInBank = rs1.getDouble("total");
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                            }

                            if (retVal.getValuDouble(txtAmount) > cashInBank) {
                                if ("English".equals(model.getLanguageName())) {
                                    alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + cashInBank + " cash in bank avaialable");
                                } else {
                                    alerts.showErrorAlertUrdu("", " بینک میں صرف '" + cashInBank + "' رقم موجود ہے");
                                }
                            } else {
                                int bankID = sql.getEntityId("tbl_bank", "bank_name =" + sql.getPString(txtBankName));
                                try {
                                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_bank_statement SET date=?,  bank_name=?, slip=?, payment_in=?, payment_out=?, description=? WHERE ids = 'BS" + bankLedgerId + "'");
                                    ps.setString(1, dpkDate.getValue().toString());
                                    ps.setString(2, String.valueOf(bankID));
                                    ps.setString(3, txtSlipNo.getText());
                                    ps.setInt(4, 0);
                                    ps.setDouble(5, retVal.getValuDouble(txtAmount));
                                    ps.setString(6, hTrans.trans("charges_tax_zakat") + " (" + txtDescription.getText() + ")");
                                    ps.executeUpdate();
                                    ps.getConnection().close();

                                    alerts.showSaveAlert(hTrans.trans("a_title_update"), hTrans.trans("update_msg"));
                                    // A charge has no cash side, so any linked "BSC" row is
                                    // deleted; this covers an entry changed from deposit or
                                    // withdrawal to a charge.
                                    PreparedStatement ps1 = dbCon.prepareStatement("DELETE FROM tbl_cash_register WHERE ids = 'BSC" + bankLedgerId + "'");
                                    ps1.executeUpdate();
                                    ps1.getConnection().close();

                                    clearFields(false);
                                    bankAutoFill();
                                    model.getBtnRefresh().fire();
                                    btnClose.fire();

                                } catch (SQLException ex) {
                                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                        }

                    } else {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("bank_not_exit"));
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * Writes the text tag into the ids column of the row with the given numeric id; save calls it
     * after each insert.
     */
    private void updateBankLedgerIds(int bankLedgerId, String ids) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_bank_statement SET ids = ? WHERE id = " + bankLedgerId);
            ps.setString(1, ids);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    // User Defined Event
    private void load() {
        // Save and discard are wired here; discard passes true, so it also resets the date to
        // today.
        btnSave.setOnAction(e -> save());

        btnDiscard.setOnAction(e -> clearFields(true));

        // pane must be set by the caller, since it is hidden here. Passing nulls to buttonShortcut
        // clears the shortcuts this form registered in load.
        btnClose.setOnAction(e -> {
            pane.setVisible(false);
            root.getChildren().removeAll(getView());
            hView.buttonShortcut(null, null, null, null, null, null);

        });

        // Deferred so that IsEdit and bankLedgerId, set by the caller after the constructor
        // returns, are in place; it runs after otherVariablesAction, so the loaded date replaces
        // today's date.
        Platform.runLater(() -> {
            if (IsEdit) {
                getBankData();
            }
        });

        // The combo items are added here, before the queued getBankData selects one of them.
        otherVariablesAction(); // fill the combo box, date picker and auto complete list

        // Registers save, discard and close with the View helper's shortcut slots; the close
        // handler later clears them.
        hView.buttonShortcut(btnSave, null, null, null, btnDiscard, btnClose);  // here invoke all Shortcut Keys
    }

    /**
     * Fills the form from the statement row whose numeric id is bankLedgerId, then looks up the
     * bank's name in a nested query. If no row matches, the fields keep their defaults and amount
     * stays unset.
     */
    private void getBankData() {
        Formatter formatter = new Formatter();
        
        try ( java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_bank_statement WHERE id = '" + bankLedgerId + "'");
            while (rs.next()) {
                // Parsing expects the ISO yyyy-MM-dd text that save writes through
                // LocalDate.toString.
                dpkDate.setValue(LocalDate.parse(rs.getString("date")));
                txtSlipNo.setText(rs.getString("slip"));
                if (rs.getDouble("payment_in") > 0) {
                    this.amount.set(rs.getDouble("payment_in"));
                    txtAmount.setText(formatter.getAmtVal(rs.getDouble("payment_in")).toPlainString());
                    // Only a deposit stores its amount in payment_in, so the translated deposit
                    // item is selected.
                    cbxTransaction.setValue(hTrans.trans("deposit"));
                } else {
                    this.amount.set(rs.getDouble("payment_out"));
                    txtAmount.setText(formatter.getAmtVal(rs.getDouble("payment_out")).toPlainString());
                    // firstWords with 3 cuts "Charges/ Tax/ Zakat (fee)" at its third space and
                    // returns "Charges/ Tax/ Zakat".
                    if (rs.getString("description").contains("Charges/ Tax/ Zakat")) {
                        cbxTransaction.setValue(firstWords(rs.getString("description"), 3));
                    } else if (rs.getString("description").startsWith("Withdraw From Bank")) {
                        cbxTransaction.setValue(hTrans.trans("with_draw"));
                    } else {
                        // For other descriptions the text up to the first space is used; "Fee (x)"
                        // gives "Fee", and a description with no space gives "".
                        cbxTransaction.setValue(firstWords(rs.getString("description"), 1));
                    }
                }
                try ( java.sql.Connection con1 = dbCon.getConnection()) {
                    // The bank_name column holds the bank's id, so the name shown comes from
                    // tbl_bank.
                    ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT * FROM tbl_bank WHERE id = " + rs.getInt("bank_name") + "");
                    while (rs1.next()) {
                        txtBankName.setText(rs1.getString("bank_name"));
                        // Queued so the hide runs after the programmatic setText is processed, so
                        // no suggestion list stays open when the edit form appears.
                        Platform.runLater(() -> bankNameAutoList.hide());
                    }
                    
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(BankLedgerInsert.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Walks input counting spaces and returns the text before the space that brings the count to
     * zero. If input has fewer spaces than words, or is empty, it returns "". With words 0 or less
     * and a first character that is not a space, it returns "" straight away.
     */
    public String firstWords(String input, int words) {
        for (int i = 0; i < input.length(); i++) {
            if (input.charAt(i) == ' ') {
                words--;
            }
            if (words == 0) {
                return input.substring(0, i);
            }
        }
        return "";
    }

    /**
     * Item order and wording must match the translations that save and getBankData compare
     * against.
     */
    private void otherVariablesAction() {
        // Add Items To cx
        cbxTransaction.getItems().addAll(hTrans.trans("deposit"), hTrans.trans("with_draw"), hTrans.trans("charges_tax_zakat"));

        SQL sql = new SQL(model);
        // The date picker is configured by the SQL and Func helpers before today's date is set as
        // the default.
        sql.configDatePicker(dpkDate);
        Func functions = new Func(model);
        functions.showDateOnClicked(dpkDate);
        dpkDate.setValue(LocalDate.now());

        // Auto fill into auto complete list 
        bankAutoFill();

        // Numeric Restrictions Fields
        restrictTextFields();
    }

    /**
     * Only the amount is restricted to floating-point input; the slip number accepts any text.
     */
    private void restrictTextFields() {
        InputRestrict input = new InputRestrict();
        input.setFloatingPointValidation(txtAmount);
    }

    // Clears the text fields and the combo box; resets the date only when status is true
    private void clearFields(boolean status) {
        // Passing false, as save does, keeps the date of the last entry.
        if (status) {
            dpkDate.setValue(LocalDate.now());
        }
        txtBankName.clear();
        txtSlipNo.clear();
        txtAmount.clear();
        txtDescription.clear();
        // Clearing the selection makes isNotFieldsEmpty flag the transaction again on the next
        // save; focus returns to the combo to start the next entry.
        cbxTransaction.setValue(null);
        cbxTransaction.requestFocus();
    }
}
