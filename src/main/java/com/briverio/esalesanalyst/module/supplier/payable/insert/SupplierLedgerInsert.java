/*
 * A JavaFX popup form that records a supplier ledger entry and, in edit mode, rewrites one. The
 * entry is an adjustment paid from cash or from a bank, a payable, or a discount. Construction
 * builds the controls, then load wires the buttons, fills the supplier and bank autocomplete lists
 * with balances and, for an edit, reloads the entry's type and bank details. Saving validates the
 * form and checks that the supplier exists. An adjustment must also be covered by the cash or bank
 * balance. It then writes tbl_supplier_ledger with a signed amount and an ids tag of SLC, SLB or
 * SL plus the row id, which links it to its cash-register or bank-statement row.
 */
package com.briverio.esalesanalyst.module.supplier.payable.insert;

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
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import one.jpro.platform.treeshowing.TreeShowing;

/**
 * The caller sets the edit state on the public fields isEdit, supplierLedgerId and amount, and
 * sets pane and root, which the close button uses to take the form down.
 */
public class SupplierLedgerInsert {

    
    /**
     * The form root that getView returns and that the close button removes from root; loading bars
     * for printing are stacked on top of it.
     */
    public final StackPane view;
    public HBox hbxBankDetails;
    public HBox hbxComment;
    public Label lblHeading;
    
    public JFXDatePicker dpkDate;
    public JFXTextField txtInvoice;
    public JFXTextField txtSupplierName;
    /**
     * Read-only balance box, filled only by the supplier autocomplete callback; sendSMS subtracts
     * the paid amount from its value to get the new balance.
     */
    private JFXTextField txtSupplierCurrentBal;

    /**
     * Entry type chosen from three translated labels; every branch compares the selection against
     * hTrans.trans results, so the checks follow whatever language the labels were built in.
     */
    private JFXComboBox<String> cboBalance;
    public JFXComboBox<String> cboInvoiceOn;

    public JFXTextField txtPaidAmount;
    public JFXTextField txtComment;

    private JFXTextField txtBankName, txtSlipNo, txtDescription;
    private JFXCheckBox cbxSendSMS;

    private JFXButton btnSave, btnSaveAndPrint, btnDiscard;
    public StackPane root;

    public Pane pane;
    private JFXButton btnClose;

    /**
     * Looked up from the typed supplier name at the start of each save path; sendSMS and
     * getPreviousBalance read it, so they use the right supplier only after a save path has set
     * it.
     */
    private int supplier_Id;
    /**
     * In edit mode the caller sets this to the row being edited; after an insert it is replaced by
     * the new row's id. It forms the SLC, SLB and SL tags that link ledger rows to cash and bank
     * rows.
     */
    public int supplierLedgerId;
    public boolean isEdit;
    /**
     * Amount of the entry being edited. The edit checks credit it back only when the payment
     * method is unchanged, and get is called only in that case, so it must be set before such an
     * edit is saved.
     */
    public AtomicReference<Double> amount;
    
    private JFXAutoCompletePopup<String> bankAutoList;
    private JFXAutoCompletePopup<String> supplierAutoList;
    
    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;
    
    /**
     * Translated cash or bank label that getSupplierLedgerData records for the loaded entry; for
     * new entries it stays null.
     */
    public String paymentMethod;

    /**
     * The helpers are created before initUI because the labels built there use hTrans and load,
     * called at the end of initUI, queries through dbCon.
     */
    public SupplierLedgerInsert(Model model) {
        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new DbConnection(model);

        view = new StackPane();
        initUI(view);
    }

    /**
     * Builds the rows top to bottom: header, date and invoice, name and balance, type, invoice-on,
     * bank details, amount and comment, and footer buttons. It ends by calling load, so handlers
     * and lists are in place when the constructor returns.
     */
    private void initUI(StackPane view) {
        view.getStyleClass().add("form-root");

        VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("popup-form");

        VBox vbxContent = new VBox();
        vbxContent.getStyleClass().addAll("Contentradius", "component-spacing", "content-650");

        HBox hbxHeader = new HBox();
        hbxHeader.getStyleClass().add("header");
        lblHeading = new Label(hTrans.trans("mc_add_adjustment_cm"));
        HBox hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        btnClose = new JFXButton();
        btnClose.getStyleClass().add("btnCancel");
        HBox hbxImage = new HBox();
        hbxImage.setPrefWidth(35);
        hbxImage.setPrefHeight(35);
        hbxImage.getStyleClass().add("ImgClose");
        btnClose.setGraphic(hbxImage);
        hbxRight.getChildren().add(btnClose);
        hbxHeader.getChildren().addAll(lblHeading, hbxRight);

        HBox hbxDate = new HBox();
        hbxDate.getStyleClass().add("field-spacing");
        dpkDate = new JFXDatePicker();
        dpkDate.setPromptText(hTrans.trans("a_date"));
        dpkDate.setMinWidth(275);
        HBox.setHgrow(dpkDate, Priority.ALWAYS);
        txtInvoice = new JFXTextField();
        txtInvoice.setPromptText(hTrans.trans("invoice_no"));
        HBox.setHgrow(txtInvoice, Priority.ALWAYS);
        hbxDate.getChildren().addAll(dpkDate, txtInvoice);

        HBox hbxSupplierCurrentBal = new HBox();
        hbxSupplierCurrentBal.getStyleClass().add("field-spacing");
        txtSupplierName = new JFXTextField();
        txtSupplierName.setPromptText(hTrans.trans("a_name"));
        HBox.setHgrow(txtSupplierName, Priority.ALWAYS);
        txtSupplierCurrentBal = new JFXTextField();
        txtSupplierCurrentBal.setPromptText(hTrans.trans("current_balance"));
        HBox.setHgrow(txtSupplierCurrentBal, Priority.ALWAYS);
        txtSupplierCurrentBal.setPrefWidth(50);
        txtSupplierCurrentBal.setMinWidth(50);
        txtSupplierCurrentBal.setMaxWidth(50);
        // The balance box is neither editable nor focusable, so Tab skips it and only the supplier
        // autocomplete fills it.
        txtSupplierCurrentBal.setEditable(false);
        txtSupplierCurrentBal.setFocusTraversable(false);
        hbxSupplierCurrentBal.getChildren().addAll(txtSupplierName, txtSupplierCurrentBal); 
        
        cboBalance = new JFXComboBox<>();
        cboBalance.setPromptText(hTrans.trans("balance"));
        // Adjustment is the starting type, and clearFields resets the form to it after every save.
        cboBalance.setValue(hTrans.trans("adjustment"));
        cboBalance.getItems().addAll(hTrans.trans("adjustment"), hTrans.trans("payable"), hTrans.trans("discount_ledger"));
        cboBalance.setMinWidth(275);
        
        cboInvoiceOn = new JFXComboBox<>();
        cboInvoiceOn.setPromptText(hTrans.trans("a_invoice_on"));
        cboInvoiceOn.getItems().addAll(hTrans.trans("cash"), hTrans.trans("bank"));
        // Cash is the starting method. With cash, no bank fields are needed, so the bank row
        // starts hidden in othersVariablesAction.
        cboInvoiceOn.setValue(hTrans.trans("cash"));
        cboInvoiceOn.setMinWidth(275);
        // Binding managed to visible makes a hidden control give up its layout space instead of
        // leaving a gap.
        cboInvoiceOn.managedProperty().bind(cboInvoiceOn.visibleProperty());

        hbxBankDetails = new HBox();
        hbxBankDetails.getStyleClass().add("field-spacing");
        hbxBankDetails.managedProperty().bind(hbxBankDetails.visibleProperty());
        txtBankName = new JFXTextField();
        txtBankName.setPromptText(hTrans.trans("a_bank_name"));
        HBox.setHgrow(txtBankName, Priority.ALWAYS);
        txtSlipNo = new JFXTextField();
        txtSlipNo.setPromptText(hTrans.trans("slip_no"));
        HBox.setHgrow(txtSlipNo, Priority.ALWAYS);
        txtDescription = new JFXTextField();
        txtDescription.setPromptText(hTrans.trans("description"));
        HBox.setHgrow(txtDescription, Priority.ALWAYS);
        // The description box stays disabled and is never read by the save code; the bank
        // statement description comes from the detail argument of addBankLedger.
        txtDescription.setDisable(true);
        hbxBankDetails.getChildren().addAll(txtBankName, txtSlipNo, txtDescription);

        hbxComment = new HBox();
        hbxComment.getStyleClass().add("field-spacing");
        txtPaidAmount = new JFXTextField();
        txtPaidAmount.setPromptText(hTrans.trans("a_paid_amount"));
        HBox.setHgrow(txtPaidAmount, Priority.ALWAYS);
        txtComment = new JFXTextField();
        txtComment.setPromptText(hTrans.trans("comment"));
        HBox.setHgrow(txtComment, Priority.ALWAYS);
        hbxComment.getChildren().addAll(txtPaidAmount, txtComment);

        HBox hbxFooter = new HBox();
        hbxFooter.getStyleClass().add("hbxRight");
        
        cbxSendSMS = new JFXCheckBox();
        cbxSendSMS.setText("Send SMS");
        
        btnSave = new JFXButton(hTrans.trans("save"));
        btnSaveAndPrint = new JFXButton(hTrans.trans("save_and_print"));
        btnSaveAndPrint.getStyleClass().add("bigButton");
        btnDiscard = new JFXButton(hTrans.trans("reset"));
        hbxFooter.getChildren().addAll(cbxSendSMS, btnSave, btnSaveAndPrint, btnDiscard);

        // The order of the children here is the order the rows appear on screen.
        vbxContent.getChildren().addAll(hbxHeader, hbxDate, hbxSupplierCurrentBal, cboBalance, cboInvoiceOn, hbxBankDetails, hbxComment, hbxFooter);
        vbxMain.getChildren().add(vbxContent);
        view.getChildren().add(vbxMain);

        load();
    }

    public StackPane getView() {
        return view;
    }

    /**
     * Returns false after showing one error alert that numbers each missing field, for example "1.
     * <date prompt>" and "2. <amount prompt>" when both are blank. It returns true otherwise.
     */
    private boolean isNotFieldsEmpty() {
        // The outer test is a broad trigger. For example, a cash adjustment with an empty bank
        // name enters it, but the inner bank check asks for bank mode, so no message is built and
        // the method still returns true.
        if(dpkDate.getValue() == null || txtSupplierName.getText().isEmpty() || cboBalance.getSelectionModel().getSelectedItem() == null ||
                cboInvoiceOn.getSelectionModel().getSelectedItem() == null || txtBankName.getText().isEmpty() || txtPaidAmount.getText().isEmpty()){
            String message = "";
            int num = 0;
            if(dpkDate.getValue() == null){
                ++num;
                message += num + ". " + dpkDate.getPromptText() + "\n";
            }
            if(txtSupplierName.getText().isEmpty()){
                ++num;
                message += num + ". " + txtSupplierName.getPromptText() + "\n";
            }
            if(cboBalance.getSelectionModel().getSelectedItem() == null){
                ++num;
                message += num + ". " + cboBalance.getPromptText() + "\n";
            }

            // The invoice-on choice is demanded only for adjustments; for payables and discounts
            // it is hidden and not used.
            if(Objects.equals(cboBalance.getSelectionModel().getSelectedItem(), hTrans.trans("adjustment")) && cboInvoiceOn.getSelectionModel().getSelectedItem() == null){
                ++num;
                message += num + ". " + cboInvoiceOn.getPromptText() + "\n";
            }

            // A bank name is demanded only when the money goes out through a bank.
            if(Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("bank")) && txtBankName.getText().isEmpty()){
                ++num;
                message += num + ". " + txtBankName.getPromptText() + "\n";
            }
            
            if(txtPaidAmount.getText().isEmpty()){
                ++num;
                message += num + ". " + txtPaidAmount.getPromptText() + "\n";
            }

            // An empty message means that only fields the current choices do not need were blank,
            // so the form passes.
            if(!message.isEmpty()){
                // Asterisks are stripped from the prompt texts so that required-field markers do
                // not appear in the list.
                alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
                return false;
            }
        }
        return true;
    }

    /**
     * Rebuilds the bank suggestions, each showing its statement balance. It runs once during setup
     * and again after every save, so the balances include the newest bank rows.
     */
    private void bankAutoFill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        // The previous popup's suggestions are cleared and it is replaced, so stale entries from
        // an earlier list are not offered.
        if (bankAutoList != null) {
            bankAutoList.getSuggestions().clear();
            bankAutoList = null;
        }
        bankAutoList = new JFXAutoCompletePopup<>();
        
        try (Connection con = dbCon.getConnection()){
            ArrayList<AnchorPane> list = new ArrayList<>();
            // The INNER JOIN means that a bank with no statement rows is not offered at all.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT bank_name, SUM(payment_in) - SUM(payment_out) AS total FROM tbl_bank AS b " +
                    "INNER JOIN tbl_bank_statement AS bs ON bs.bank_name = b.id GROUP BY bank_name");
            while (rs.next()) {
                Text lblProduct = new Text(rs.getString("bank_name"));
                // The total is SUM(payment_in) minus SUM(payment_out) for the bank; for example,
                // 10000 in and 2500 out gives 7500 inside the [Bal ...] label.
                Text lblQty = new Text("[Bal " + formatter.getQtyVal(rs.getDouble("total")).toPlainString() + "]");

                list.add(sql.getListItem(lblProduct, lblQty));
            }
            // The list is attached to the bank name box with no selection callback, so picking a
            // bank only fills the name.
            sql.setAutoList1(txtBankName, list, bankAutoList, null,null);
            // Once the bank box leaves the showing scene graph, the popup reference is dropped so
            // it is not reused.
            TreeShowing.treeShowing(txtBankName).addListener((observable, oldValue, newValue) -> {
                if (!newValue) {
                    bankAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()
            ).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * True when tbl_supplier has a row with exactly the typed name. If the query fails, the
     * starting value of true is returned and the save goes on.
     */
    private boolean isSupplierExists() {
        SQL sql = new SQL(model);
        boolean isSupplierExists = true;
        try (Connection con = dbCon.getConnection()){
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_supplier Where name=" + sql.getPString(txtSupplierName.getText()));
            isSupplierExists = rs.next();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return isSupplierExists;
    }

    // Returns true when the entered bank is NOT found
    private boolean isBankExists() {
        SQL sql = new SQL(model);
        // Starting at true means a failed query returns false, so the bank is treated as found.
        boolean isBankExists = true;
        try (Connection con = dbCon.getConnection()){
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_bank Where bank_name =" + sql.getPString(txtBankName));
            // Any matching row counts; the row's content is not read.
            isBankExists = rs.next();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return !isBankExists;
    }

    /**
     * Sets up the initial visibility, the date picker and the numeric input. It also sets the
     * layout bindings and the bank list, and adds the listeners that chain the type choice to the
     * invoice-on choice and the invoice-on choice to the bank fields.
     */
    private void othersVariablesAction() {
        SQL sql = new SQL(model);
        Func functions = new Func(model);
        InputRestrict input = new InputRestrict();

        // The bank fields start hidden to match the default cash method.
        txtSlipNo.setVisible(false);
        txtBankName.setVisible(false);
        txtDescription.setVisible(false);

        sql.configDatePicker(dpkDate);
        functions.showDateOnClicked(dpkDate);
        // New entries default to today's date.
        dpkDate.setValue(LocalDate.now());

        // The paid amount box gets floating-point validation; every save path reads this box
        // through getValueDouble.
        input.setFloatingPointValidation(txtPaidAmount);

        txtSlipNo.managedProperty().bind(txtSlipNo.visibleProperty());
        txtBankName.managedProperty().bind(txtBankName.visibleProperty());
        txtDescription.managedProperty().bind(txtDescription.visibleProperty());
        cboBalance.managedProperty().bind(cboBalance.visibleProperty());
        cboInvoiceOn.managedProperty().bind(cboInvoiceOn.visibleProperty());

        bankAutoFill();

        // Hides the caller's pane, removes this form from root and clears the keyboard shortcuts.
        // pane and root are never assigned in this class, so the caller must set them before the
        // form can be closed.
        btnClose.setOnAction(event -> {
            pane.setVisible(false);
            root.getChildren().removeAll(getView());
            hView.buttonShortcut(null, null, null, null, null, null);
        });

        // Switching the type shows or hides the invoice-on choice, because only adjustments move
        // money through cash or a bank.
        cboBalance.valueProperty().addListener((observable, oldValue, newValue) -> {
            if(Objects.equals(cboBalance.getSelectionModel().getSelectedItem(), hTrans.trans("adjustment"))){
                cboInvoiceOn.setVisible(true);
                cboInvoiceOn.setValue(hTrans.trans("cash"));
                // Going back to adjustment forces cash and empties the bank text, so bank details
                // typed earlier cannot be saved with a cash entry.
                txtBankName.clear();txtSlipNo.clear();txtDescription.clear();
            }else if( Objects.equals(cboBalance.getSelectionModel().getSelectedItem(), hTrans.trans("payable")) ||
                    Objects.equals(cboBalance.getSelectionModel().getSelectedItem(), hTrans.trans("discount_ledger"))) {
                // Payables and discounts create no cash or bank rows, so the invoice-on choice and
                // all bank fields are hidden.
                cboInvoiceOn.setVisible(false);
                txtBankName.setVisible(false);txtSlipNo.setVisible(false);txtDescription.setVisible(false);
            }
        });

        // This handler toggles only the hbxBankDetails row, while the value listener below toggles
        // the fields inside it. The bank fields appear only when both are visible.
        cboInvoiceOn.setOnAction(event -> {
            if(Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))){
                hbxBankDetails.setVisible(false);
            }else if(Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))){
                hbxBankDetails.setVisible(true);
            }
        });

        // An invalidation listener on the value, so setValue calls made in code, such as those in
        // clearFields and in the type listener, also show or hide the three bank fields.
        cboInvoiceOn.valueProperty().addListener(observable -> {
            if(Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))){
                txtBankName.setVisible(true);txtSlipNo.setVisible(true);txtDescription.setVisible(true);
            }else{
                txtBankName.setVisible(false);txtSlipNo.setVisible(false);txtDescription.setVisible(false);
            }
        });
    }

    /**
     * Records a cash outflow: payment_in is 0, payment_out is the paid amount and ids is SLC plus
     * supplierLedgerId, so that field must already hold the ledger row id. An id of 0 inserts a
     * new row; any other id updates that row in place.
     */
    private void addCashRegister(String detail, int cashRegisterId) {
        ReturnValue ret_Val = new ReturnValue();
        try {
            PreparedStatement ps;
            if (cashRegisterId == 0) {
                ps = dbCon.prepareStatement("INSERT INTO tbl_cash_register(description, payment_in, payment_out, date, ids) VALUES (?,?,?,?,?)");
            } else {
                ps = dbCon.prepareStatement("UPDATE tbl_cash_register SET description=?, payment_in=?, payment_out=?, date=?, ids=? WHERE id=" + cashRegisterId);
            }
            ps.setString(1, detail);
            ps.setInt(2, 0);
            ps.setDouble(3, ret_Val.getValueDouble(txtPaidAmount));
            ps.setString(4, dpkDate.getValue().toString());
            ps.setString(5, "SLC" + supplierLedgerId);
            ps.executeUpdate();
            // The statement's connection is closed here, since it is not opened in a
            // try-with-resources block.
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Deletes one cash register row by its primary id. Editing uses it when an adjustment moves
     * from cash to bank; the id comes from getCashRegisterId, which gives 0 when no row exists.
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
     * Records a bank outflow. The bank id is resolved from the typed name and stored in the
     * bank_name column, which other queries join to tbl_bank.id. It writes payment_in 0,
     * payment_out the paid amount, the slip number and the tag SLB plus supplierLedgerId. A
     * bankList of 0 inserts; otherwise that statement row is updated.
     */
    private void addBankLedger(String detail, int bankList) {
        SQL sql = new SQL(model);
        ReturnValue ret_Val = new ReturnValue();

        int bankId;

        bankId = sql.getEntityId("tbl_bank", "bank_name =" + sql.getPString(txtBankName));

        try{
            PreparedStatement ps;
            if (bankList == 0) {
                ps = dbCon.prepareStatement("INSERT INTO tbl_bank_statement(date, ids, bank_name, slip, payment_in, payment_out, description) VALUES (?,?,?,?,?,?,?)");
            } else {
                ps = dbCon.prepareStatement("UPDATE tbl_bank_statement SET date=?, ids=?, bank_name=?, slip=?, payment_in=?, payment_out=?, description=? WHERE id=" + bankList);
            }
            ps.setString(1, dpkDate.getValue().toString());
            ps.setString(2, "SLB" + supplierLedgerId);
            ps.setString(3, String.valueOf(bankId));
            ps.setString(4, txtSlipNo.getText());
            ps.setInt(5,0);
            ps.setDouble(6, ret_Val.getValueDouble(txtPaidAmount));
            ps.setString(7, detail);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Deletes one bank statement row by its primary id. Editing uses it when an adjustment moves
     * from bank to cash; the id comes from getBankStatementId, which gives 0 when no row exists.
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
     * Reads the available bank and cash balances, validates the form and checks the supplier. New
     * entries are then inserted by type, edited discounts are updated here, and other edits are
     * passed to editSupplierLedger. isPrint chooses whether a receipt is printed before the form
     * is cleared.
     */
    private void btnSaveOnAction(boolean isPrint) {
        ReturnValue ret_Val = new ReturnValue();
        SQL sql = new SQL(model);
        // For both SUM queries, no matching rows give SQL NULL, which getDouble reads as 0. That
        // leaves the limit at 0, so any positive adjustment from that source is refused.
        double cashInBank = 0, totalCash = 0;

        try (Connection con = dbCon.getConnection()){
            // This gives the balance of the typed bank only. For cash entries the bank box is
            // usually empty, so the value ends up 0 and is not used.
            ResultSet rs1 = dbCon.csExecuteQuery(con,
                    "SELECT SUM(payment_in - payment_out) AS total FROM tbl_bank AS b INNER JOIN tbl_bank_statement AS bs ON bs.bank_name = b.id " +
                            "WHERE b.bank_name =" + sql.getPString(txtBankName));

            while (rs1.next()) {
                cashInBank = rs1.getDouble("total");
            }
            rs1.close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        
        try (Connection con = dbCon.getConnection()){
            // The cash limit covers the whole cash register, not any single source; an adjustment
            // that exceeds it is refused.
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT SUM(payment_in - payment_out) as total FROM tbl_cash_register");
            while (rs1.next()) {
                totalCash = rs1.getDouble("total");
            }
            rs1.close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        if (isNotFieldsEmpty()) {
            if (!isSupplierExists()) {
                if ("English".equals(model.getLanguageName())) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), "Supplier name does not exists");
                } else {
                    alerts.showErrorAlertUrdu("", "فروخت کارموجود نہیں ہے");
                }
            }else {
                if (!isEdit) {
                    // Resolves the supplier id by exact name; the same id is used later by sendSMS
                    // and getPreviousBalance.
                    supplier_Id = sql.getEntityId("tbl_supplier", "name = " + sql.getPString(txtSupplierName.getText()));
                    try {
                        PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_supplier_ledger(supplier_id, date, invoice_no, description, amount,comment)" +
                                " VALUES (?,?,?,?,?,?)");

                        if (Objects.equals(cboBalance.getSelectionModel().getSelectedItem(), hTrans.trans("adjustment"))) {
                                double paidAmount = ret_Val.getValueDouble(txtPaidAmount);

                                if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
                                    // Refuses a cash adjustment larger than the register total;
                                    // for example, a total of 3000 and a paid amount of 3500 show
                                    // the error and nothing is written.
                                    if (ret_Val.getValueDouble(txtPaidAmount) > totalCash) {
                                        if ("English".equals(model.getLanguageName())) {
                                            alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + totalCash + " cash  available");
                                        } else {
                                            alerts.showErrorAlertUrdu("", "صرف '" + totalCash + "' رقم موجود ہے");
                                        }
                                    } else {
                                        ps.setInt(1, supplier_Id);
                                        ps.setString(2, dpkDate.getValue().toString());
                                        ps.setString(3, txtInvoice.getText());
                                        ps.setString(4, "Adjustment (Cash)");
                                        // Adjustments are stored negative so that SUM(amount)
                                        // stays the amount owed; for example, a 5000 payable
                                        // followed by a 1200 adjustment leaves 3800.
                                        ps.setDouble(5, -paidAmount);
                                        ps.setString(6, txtComment.getText());
                                        ps.executeUpdate();
                                        ps.getConnection().close();

                                        // The new row's id is read back right after the insert.
                                        // The tag update and the cash row both need it, so this
                                        // order must be kept.
                                        supplierLedgerId = sql.getModuleMaxId("tbl_supplier_ledger");

                                        // The SLC tag is how getCashRegisterId,
                                        // deleteSupplierCashBank and later edits find the cash row
                                        // that belongs to this ledger row.
                                        updateSupplierLedgerIds(supplierLedgerId, "SLC" + supplierLedgerId);

                                        //Add Cash Register entry
                                        addCashRegister("Supplier Adjustment[" + txtSupplierName.getText() + "]", 0);

                                        // sendSMS runs before the form is cleared, because it
                                        // reads the supplier name, balance and amount from the
                                        // fields.
                                        sendSMS();

                                        alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));

                                        if (isPrint) {
                                            // A loading bar is added over the form while the task
                                            // prints the receipt and then clears the fields.
                                            LoadingBar loadingBar = new LoadingBar(model);
                                            view.getChildren().add(loadingBar.getView());
                                            loadingBar.task(view, () -> {
                                                printReport();
                                                clearFields();
                                            });
                                        } else {
                                            clearFields();
                                        }

                                        // Both lists are rebuilt so their balances include the new
                                        // entry, and the application's refresh button is fired so
                                        // other views reload.
                                        supplierAutoFill();
                                        bankAutoFill();
                                        model.getBtnRefresh().fire();
                                    }
                                } else if (isBankExists()) {
                                    if ("English".equals(model.getLanguageName())) {
                                        alerts.showErrorAlert(hTrans.trans("a_title_error_save"), "Bank name does not exist");
                                        txtBankName.setText("");
                                    } else {
                                        alerts.showErrorAlertUrdu("", "بینک موجود نہیں ہے");
                                        txtBankName.setText("");
                                    }
                                } else if (ret_Val.getValueDouble(txtPaidAmount) > cashInBank) {
                                    if ("English".equals(model.getLanguageName())) {
                                        alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + cashInBank + " cash in bank available");
                                    } else {
                                        alerts.showErrorAlertUrdu("", " بینک میں صرف '" + cashInBank + "' رقم موجود ہے");
                                    }
                                } else {
                                    ps.setInt(1, supplier_Id);
                                    ps.setString(2, dpkDate.getValue().toString());
                                    ps.setString(3, txtInvoice.getText());
                                    ps.setString(4, "Adjustment (Bank)");
                                    ps.setDouble(5, -paidAmount);
                                    ps.setString(6, txtComment.getText());
                                    ps.executeUpdate();
                                    ps.getConnection().close();

                                    supplierLedgerId = sql.getModuleMaxId("tbl_supplier_ledger");

                                    // The SLB tag matches the ids that addBankLedger writes, which
                                    // is what getSupplierLedgerData joins on to reload the bank
                                    // name and slip.
                                    updateSupplierLedgerIds(supplierLedgerId, "SLB" + supplierLedgerId);

                                    addBankLedger("Supplier Adjustment[" + txtSupplierName.getText() + "]", 0);

                                    sendSMS();

                                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));

                                    if (isPrint) {
                                        LoadingBar loadingBar = new LoadingBar(model);
                                        view.getChildren().add(loadingBar.getView());
                                        loadingBar.task(view, () -> {
                                            printReport();
                                            clearFields();
                                        });
                                    } else {
                                        clearFields();
                                    }

                                    supplierAutoFill();
                                    bankAutoFill();
                                    model.getBtnRefresh().fire();
                                }
                        }else if(Objects.equals(cboBalance.getSelectionModel().getSelectedItem(),hTrans.trans("discount_ledger"))){
                            // A discount skips the balance checks and writes no cash or bank row,
                            // but it is still stored negative, so it lowers the amount owed.
                            double paidAmount = ret_Val.getValueDouble(txtPaidAmount);
                            ps.setInt(1, supplier_Id);
                            ps.setString(2, dpkDate.getValue().toString());
                            ps.setString(3, txtInvoice.getText());
                            ps.setString(4, "Discount");
                            ps.setDouble(5, -paidAmount);
                            ps.setString(6, txtComment.getText());
                            ps.executeUpdate();
                            ps.getConnection().close();

                            supplierLedgerId = sql.getModuleMaxId("tbl_supplier_ledger");
                            // The discount row is tagged SLC even though no cash row is written,
                            // so deleteSupplierCashBank finds nothing to remove under this tag.
                            updateSupplierLedgerIds(supplierLedgerId, "SLC" + supplierLedgerId);
                            sendSMS();

                            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));

                            if (isPrint) {
                                LoadingBar loadingBar = new LoadingBar(model);
                                view.getChildren().add(loadingBar.getView());
                                loadingBar.task(view, () -> {
                                    printReport();
                                    clearFields();
                                });
                            } else {
                                clearFields();
                            }

                            supplierAutoFill();
                            bankAutoFill();
                            model.getBtnRefresh().fire();
                        }else {
                                // A payable is the remaining type: it is stored positive, raising
                                // what is owed, and it moves no money.
                                double paidAmount = ret_Val.getValueDouble(txtPaidAmount);
                                ps.setInt(1, supplier_Id);
                                ps.setString(2, dpkDate.getValue().toString());
                                ps.setString(3, txtInvoice.getText());
                                ps.setString(4, "Payable");
                                ps.setDouble(5, paidAmount);
                                ps.setString(6, txtComment.getText());
                                ps.executeUpdate();
                                ps.getConnection().close();

                                supplierLedgerId = sql.getModuleMaxId("tbl_supplier_ledger");
                            // Payables get the plain SL tag, which matches neither the cash nor
                            // the bank lookups.
                            updateSupplierLedgerIds(supplierLedgerId, "SL" + supplierLedgerId);
                            sendSMS();


                                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));

                            if (isPrint) {
                                LoadingBar loadingBar = new LoadingBar(model);
                                view.getChildren().add(loadingBar.getView());
                                loadingBar.task(view, () -> {
                                    printReport();
                                    clearFields();
                                });
                            } else {
                                clearFields();
                            }

                                supplierAutoFill();
                                bankAutoFill();
                                model.getBtnRefresh().fire();

                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }
                else{
                // In edit mode, a discount is handled here. Adjustments and payables are handled
                // in editSupplierLedger.
                if(Objects.equals(cboBalance.getSelectionModel().getSelectedItem(),hTrans.trans("discount_ledger"))){
                    try {
                        PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_supplier_ledger " +
                                "SET supplier_id=?, date=?, invoice_no=?, description=?, amount=?,comment=?, ids=?" +
                                " WHERE id = '" + supplierLedgerId + "'");
                        double paidAmount = ret_Val.getValueDouble(txtPaidAmount);
                        // The supplier is looked up again from the typed name, so an edit can move
                        // the entry to a different supplier.
                        supplier_Id = sql.getEntityId("tbl_supplier", "name = " + sql.getPString(txtSupplierName.getText()));
                        ps.setInt(1, supplier_Id);
                        ps.setString(2, dpkDate.getValue().toString());
                        ps.setString(3, txtInvoice.getText());
                        ps.setString(4, "Discount");
                        ps.setDouble(5, -paidAmount);
                        ps.setString(6, txtComment.getText());
                        ps.setString(7, "SLC" + supplierLedgerId);

                        ps.executeUpdate();
                        ps.getConnection().close();

                        // Any cash or bank row tagged for this entry is removed because a discount
                        // moves no money; for example, editing a cash adjustment into a discount
                        // deletes its cash register row.
                        deleteSupplierCashBank(supplierLedgerId);

                        if(isPrint){
                            LoadingBar loadingBar = new LoadingBar(model);
                            view.getChildren().add(loadingBar.getView());
                            // The fields are cleared once the print task has read them.
                            loadingBar.task(view, () -> {printReport(); clearFields();});
                        } else {
                            clearFields();
                        }
                        // This still sees the old field values because clearFields only posts its
                        // reset for later. For a discount nothing is sent, since sendSMS acts only
                        // on adjustments.
                        sendSMS();

                        alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));

                        supplierAutoFill();
                        bankAutoFill();
                        model.getBtnRefresh().fire();
                        // Closing is posted to run after this handler, so the save alert and the
                        // refreshes come first.
                        Platform.runLater(() -> btnClose.fire());
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }else{
                    editSupplierLedger(isPrint);
                }
            }
            }
        }

    }

    /**
     * Removes both the cash register row tagged SLC and the bank statement row tagged SLB for the
     * given ledger id; when neither exists, nothing is deleted.
     */
    private void deleteSupplierCashBank(int supplierLedgerId) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_cash_register WHERE ids = 'SLC" + supplierLedgerId + "'");
            ps.executeUpdate();
            ps.getConnection().close();

            PreparedStatement ps1 = dbCon.prepareStatement("DELETE FROM tbl_bank_statement WHERE ids = 'SLB" + supplierLedgerId + "'");
            ps1.executeUpdate();
            ps1.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Writes the link tag onto a ledger row after its id is known; an insert cannot include the
     * tag because the id is read back only after the row exists.
     */
    private void updateSupplierLedgerIds(int supplierLedgerId, String ids) {
        try{
            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_supplier_ledger SET ids = ? WHERE id = " + supplierLedgerId);
            ps.setString(1, ids);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * All resets are posted with runLater, so code that runs after this call in the same handler,
     * such as sendSMS or a print task, still reads the old values.
     */
    private void clearFields(){
        Platform.runLater(() -> {
            txtInvoice.clear();
            txtSupplierName.setText("");
            txtSupplierCurrentBal.clear();
            cboBalance.setValue(hTrans.trans("adjustment"));
            cboInvoiceOn.setValue(hTrans.trans("cash"));
            txtBankName.clear();txtSlipNo.clear();txtDescription.clear();
            txtPaidAmount.clear();
            txtComment.clear();

            // Focus returns to the supplier name, ready for the next entry.
            txtSupplierName.requestFocus();

        });
    }

    /**
     * Sets the SMS default, loads the supplier list, binds the buttons, runs the control setup
     * (which also loads the bank list), posts the focus and edit reload, and finally binds the
     * keyboard shortcuts.
     */
    private void load(){
        getSMSStatus();
        supplierAutoFill();

        btnSave.setOnAction(event -> btnSaveOnAction(false));
        btnSaveAndPrint.setOnAction(event -> btnSaveOnAction(true));
        btnDiscard.setOnAction(event -> clearFields());

        othersVariablesAction();
        Platform.runLater(() -> {
            txtSupplierName.requestFocus();
            // The edit check is deferred. When the caller sets isEdit and supplierLedgerId right
            // after construction on the FX thread, those values are already in place here.
            if (isEdit) getSupplierLedgerData();
        });
        // Keyboard shortcuts are bound to save, save and print, reset and close; the close handler
        // clears them again by passing nulls.
        hView.buttonShortcut(btnSave, null, btnSaveAndPrint, null, btnDiscard, btnClose);
    }

    /**
     * Only the first row of tbl_setting is read. If the table has no row, the checkbox stays
     * unchecked.
     */
    private void getSMSStatus() {
        try (Connection con = dbCon.getConnection()){
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT sms_payable_default FROM tbl_setting");
            if (rs.next()) {
                cbxSendSMS.setSelected(rs.getBoolean("sms_payable_default"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void sendSMS() {
        // A message goes out only for adjustments, and only when the checkbox is ticked; payables
        // and discounts never send.
        if(cbxSendSMS.isSelected() && cboBalance.getSelectionModel().getSelectedItem().equals(hTrans.trans("adjustment"))){
            Func fn = new Func(model);
            SmsSender smsSender = new SmsSender(model);
            // A ping is tried first, against the host in the esales.online.url system property or
            // its default. When it fails, no message is sent and no error is shown.
            if(fn.isReachableByPing(System.getProperty("esales.online.url", "https://www.google.com"))){
                Formatter formatter = new Formatter();
                ReturnValue rv = new ReturnValue();
                try (Connection con = dbCon.getConnection()){
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT phone_no FROM tbl_supplier WHERE id = " + supplier_Id);
                    if(rs.next()){
                        // The new balance is the shown balance minus the paid amount; for example,
                        // 5000 minus 1200 gives a message stating 3800.
                        double balance = rv.getValueDouble(txtSupplierCurrentBal)-rv.getValueDouble(txtPaidAmount);
                        String messageBody = "Hi, " + txtSupplierName.getText() + "\nWe have paid Rs. " +
                                formatter.getAmtVal(rv.getValueDouble(txtPaidAmount)).toPlainString() + " from " + model.getFullBusinessName() + ". " +
                                "Amount of Rs. " + formatter.getAmtVal(balance).toPlainString() + " is your new balance.";

                        smsSender.sendSMS(rs.getString("phone_no"), messageBody);
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * Rebuilds the supplier suggestions with each supplier's ledger total. Picking a name fills
     * the read-only balance box.
     */
    private void supplierAutoFill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        if (supplierAutoList != null) {
            supplierAutoList.getSuggestions().clear();
            supplierAutoList = null;
        }
        supplierAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()){
            ArrayList<AnchorPane> list = new ArrayList<>();
            // The LEFT JOIN keeps suppliers that have no ledger rows; their NULL sum is read as 0
            // and shown as a zero balance.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT name, SUM(sl.amount) AS amount FROM tbl_supplier AS s " +
                    "LEFT JOIN tbl_supplier_ledger AS sl ON s.id = sl.supplier_id GROUP BY s.name");
            while (rs.next()) {
                Text lblProduct = new Text(rs.getString("name"));
                Text lblQty = new Text("[Bal " + formatter.getAmtVal(rs.getDouble("amount")).toPlainString() + "]");
                list.add(sql.getListItem(lblProduct, lblQty));
            }
            // On selection, the chosen supplier's SUM(amount) is queried by name and written into
            // the balance box. The box is cleared when no row comes back.
            sql.setAutoList1(txtSupplierName, list, supplierAutoList, () -> {
                try (Connection con1 = dbCon.getConnection()){
                    ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT SUM(sl.amount) AS amount FROM tbl_supplier AS s LEFT JOIN tbl_supplier_ledger AS sl ON s.id = sl.supplier_id WHERE s.name = " + sql.getPString(txtSupplierName));
                    if (rs1.next()) {
                        txtSupplierCurrentBal.setText(formatter.getAmtVal(rs1.getDouble("amount")).toPlainString());
                    } else {
                        txtSupplierCurrentBal.clear();
                    }
                } catch (SQLException ex1) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex1);
                }
            },null);
            TreeShowing.treeShowing(txtSupplierName).addListener((observable, oldValue, newValue) -> {
                if (!newValue) {
                    supplierAutoList = null;
                }
            });

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }


    /**
     * Fills the receipt parameters and passes them to the ReceiptBillService when the Attach
     * registry has one; if there is none, nothing is printed.
     */
    public void printReport() {
        Services.get(ReceiptBillService.class).ifPresent(t -> {
            t.setModel(model);
            Formatter formatter = new Formatter();
            ReturnValue rv = new ReturnValue();
            SQL sql = new SQL(model);

            Map<String, Object> parameters = new HashMap<>();
            double remainingAmt;
            double previousBalance = getPreviousBalance();
            // Payables add to the previous balance, while adjustments and discounts subtract from
            // it, matching the signs stored in the ledger; for example, 4000 before and 1200
            // adjusted give 2800 remaining.
            if(!cboBalance.getSelectionModel().getSelectedItem().equals(hTrans.trans("adjustment")) && !cboBalance.getSelectionModel().getSelectedItem().equals(hTrans.trans("discount_ledger"))){
                remainingAmt = previousBalance + rv.getValueDouble(txtPaidAmount);
            }else{
                remainingAmt = previousBalance - rv.getValueDouble(txtPaidAmount);
            }

            parameters.put("date", sql.getDateFormatForReceipt(dpkDate.getValue().toString()));
            parameters.put("supplierName", txtSupplierName.getText());
            parameters.put("type", cboBalance.getSelectionModel().getSelectedItem());
            parameters.put("paidAmt", formatter.getAmtVal(rv.getValueDouble(txtPaidAmount)).toPlainString());
            parameters.put("previousAmt", formatter.getAmtVal(previousBalance).toPlainString());
            parameters.put("remainingAmt", formatter.getAmtVal(remainingAmt).toPlainString());

            Func fn = new Func(model);
            // The report name is looked up by jasperReport from the SupplierAdjustment key, and
            // the same report is used for every entry type.
            String reportName = fn.jasperReport("SupplierAdjustment", "");

            t.supplierLedger(reportName,parameters);
        });
    }

    /**
     * Sums this supplier's ledger amounts with an id below supplierLedgerId. After an insert,
     * supplierLedgerId is the new row's id, so rows 3 (+5000) and 7 (-1000), with new row 9, give
     * 4000.
     */
    private double getPreviousBalance() {
        double previousBalance = 0;

        try (Connection con = dbCon.getConnection()){
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(cl.amount) FROM tbl_supplier_ledger AS cl " +
                        "INNER JOIN tbl_supplier AS c ON cl.supplier_id = c.id " +
                        "WHERE cl.id < '" + supplierLedgerId + "' AND c.id = '" + supplier_Id + "'");
                while (rs.next()) {
                    previousBalance = rs.getDouble(1);
                }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return previousBalance;
    }

    /**
     * Restores the entry type and then the payment method with the bank details. The type is set
     * first because its listener resets invoice-on to cash and clears the bank text, which the
     * second query then overwrites.
     */
    private void getSupplierLedgerData() {
        try (Connection con = dbCon.getConnection()){   
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT LEFT(description, 10) AS description FROM tbl_supplier_ledger WHERE id = '" + supplierLedgerId + "'");
            if(rs.next()){
                // The first 10 characters classify the row: "Adjustment (Cash)" gives
                // "Adjustment", "Discount" matches as is, and anything else, such as "Payable",
                // counts as payable.
                if(rs.getString("description").equals("Adjustment")){
                    cboBalance.setValue(hTrans.trans("adjustment"));
                }else if(rs.getString("description").equals("Discount")){
                    cboBalance.setValue(hTrans.trans("discount_ledger"));
                } else{
                    cboBalance.setValue(hTrans.trans("payable"));
                }
            }
        }catch(SQLException ex){
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        try (Connection con = dbCon.getConnection()){
            // Stripping ")" and "Adjustment (" leaves "Bank" for "Adjustment (Bank)", "Cash" for a
            // cash adjustment, and the text unchanged for the other types.
            ResultSet rs1 = dbCon.csExecuteQuery(con,
                    "SELECT LEFT (REPLACE(REPLACE(description, ')',''), 'Adjustment (',''), 10) AS description FROM tbl_supplier_ledger WHERE id = '" + supplierLedgerId + "'");
            if(rs1.next()){
                if(rs1.getString("description").equals("Bank")){
                    paymentMethod = hTrans.trans("bank");
                    cboInvoiceOn.setValue(hTrans.trans("bank"));
                    hbxBankDetails.setVisible(true);
                    txtBankName.setVisible(true);txtSlipNo.setVisible(true);txtDescription.setVisible(true);

                    // The bank name and slip are found through the shared ids tag, joining the
                    // ledger row to its statement row and then to tbl_bank.
                    try (Connection con1 = dbCon.getConnection()){
                        ResultSet rs2 = dbCon.csExecuteQuery(con1,
                                "SELECT b.bank_name, bs.slip FROM tbl_supplier_ledger AS cl " +
                                        "INNER JOIN tbl_bank_statement AS bs ON cl.ids = bs.ids " +
                                        "INNER JOIN tbl_bank AS b ON bs.bank_name = b.id " +
                                        "WHERE cl.id = '" + supplierLedgerId + "'");

                        if(rs2.next()) {
                            txtBankName.setText(rs2.getString("bank_name"));
                            txtSlipNo.setText(rs2.getString("slip"));
                        }
                    }
                }else{
                    // Cash adjustments, payables and discounts all land here, so paymentMethod is
                    // recorded as cash for each of them.
                    paymentMethod = hTrans.trans("cash");
                    hbxBankDetails.setVisible(false);
                    cboInvoiceOn.setValue(hTrans.trans("cash"));
                }
            }
        }catch(SQLException ex){
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns the id of the bank statement row tagged SLB for this ledger id, or 0 when there is
     * none.
     */
    private int getBankStatementId(int supplierLedgerId) {
        int id = 0;
        try (Connection con = dbCon.getConnection()){
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_bank_statement WHERE ids = 'SLB" + supplierLedgerId + "'");
            if(rs1.next()){
                id = rs1.getInt("id");
            }
        }catch(SQLException ex){
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }

    /**
     * Returns the id of the cash register row tagged SLC for this ledger id, or 0 when there is
     * none.
     */
    private int getCashRegisterId(int supplierLedgerId) {
        int id = 0;
        try (Connection con = dbCon.getConnection()){
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_cash_register WHERE ids = 'SLC" + supplierLedgerId + "'");
            if(rs1.next()){
                id = rs1.getInt("id");
            }
        }catch(SQLException ex){
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }

    /**
     * Updates an existing adjustment or payable in place. For adjustments it moves the outflow to
     * the chosen side: the other side's tagged row is deleted and this side's row is updated, or
     * inserted when none existed. Payables lose both rows.
     */
    private void editSupplierLedger(boolean isPrint) {
        ReturnValue ret_Val = new ReturnValue();
        SQL sql = new SQL(model);
        supplier_Id = sql.getEntityId("tbl_supplier", "name = " + sql.getPString(txtSupplierName.getText()));
        double cashInBank = 0, totalCash = 0;
        // The linked row ids are found before any change. The tags depend only on the ledger id,
        // which an edit does not change.
        int cashRegisterId = getCashRegisterId(supplierLedgerId);
        int bankStatementId = getBankStatementId(supplierLedgerId);

        try {
            try (Connection con = dbCon.getConnection()){
                ResultSet rs1 = dbCon.csExecuteQuery(con,
                        "SELECT SUM(payment_in - payment_out) AS total FROM tbl_bank AS b INNER JOIN tbl_bank_statement AS bs ON bs.bank_name = b.id " +
                                "WHERE b.bank_name =" + sql.getPString(txtBankName));

                while (rs1.next()) {
                    cashInBank = rs1.getDouble("total");
                }
                rs1.close();
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            try (Connection con = dbCon.getConnection()){
                ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT SUM(payment_in - payment_out) as total FROM tbl_cash_register");
                while (rs1.next()) {
                    totalCash = rs1.getDouble("total");
                }
                rs1.close();
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            
            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_supplier_ledger " +
                    "SET supplier_id=?, date=?, invoice_no=?, description=?, amount=?,comment=?, ids=?" +
                    " WHERE id = '" + supplierLedgerId + "'");

            if(Objects.equals(cboBalance.getSelectionModel().getSelectedItem(),hTrans.trans("adjustment"))){
                double paidAmount = ret_Val.getValueDouble(txtPaidAmount);

                if(Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
                    // When the method is unchanged, the entry's old amount is already counted in
                    // the total, so it is credited back first. For example, with an old amount of
                    // 1000, a new amount of 1500 and 600 cash left, 1500 minus 1000 is 500, which
                    // is within the limit.
                    if(ret_Val.getValueDouble(txtPaidAmount) - (Objects.equals(paymentMethod, cboInvoiceOn.getSelectionModel().getSelectedItem())? amount.get() : 0) > totalCash){
                        if ("English".equals(model.getLanguageName())) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + totalCash + " cash  available");
                        }else {
                            alerts.showErrorAlertUrdu("", "صرف '" + totalCash + "' رقم موجود ہے");
                        }
                    }else {
                        ps.setInt(1, supplier_Id);
                        ps.setString(2, dpkDate.getValue().toString());
                        ps.setString(3, txtInvoice.getText());
                        ps.setString(4, "Adjustment (Cash)");
                        ps.setDouble(5, -paidAmount);
                        ps.setString(6, txtComment.getText());
                        ps.setString(7, "SLC" + supplierLedgerId);

                        // The old bank row is removed first, for an entry that was a bank
                        // adjustment, and then the cash row is written.
                        deleteBankStatementEntry(bankStatementId);
                        // A non-zero cashRegisterId updates the existing cash row instead of
                        // adding a second one for the same entry.
                        addCashRegister("Supplier Adjustment[" + txtSupplierName.getText() + "]", cashRegisterId);

                        ps.executeUpdate();
                        ps.getConnection().close();

                        if (isPrint) {
                            LoadingBar loadingBar = new LoadingBar(model);
                            view.getChildren().add(loadingBar.getView());
                            // The print task reads the form fields, so they are cleared after it.
                            loadingBar.task(view, () -> {
                                printReport();
                                clearFields();
                            });
                        } else {
                            clearFields();
                        }
                        // This runs after clearFields was called, but the reset is only posted, so
                        // the message still uses the entered values.
                        sendSMS();

                        alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));

                        supplierAutoFill();
                        bankAutoFill();
                        model.getBtnRefresh().fire();
                        Platform.runLater(() -> btnClose.fire());
                    }
                }else if (isBankExists()) {
                    if ("English".equals(model.getLanguageName())) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_save"), "Bank name does not exist");
                        txtBankName.setText("");
                    } else {
                        alerts.showErrorAlertUrdu("", "بینک موجود نہیں ہے");
                        txtBankName.setText("");
                    }
                }else if(ret_Val.getValueDouble(txtPaidAmount) - (Objects.equals(paymentMethod, cboInvoiceOn.getSelectionModel().getSelectedItem())? amount.get() : 0) > cashInBank){
                    if ("English".equals(model.getLanguageName())) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + cashInBank + " cash in bank available");
                    }else {
                        alerts.showErrorAlertUrdu("", " بینک میں صرف '" + cashInBank + "' رقم موجود ہے");
                    }
                }else {
                    ps.setInt(1, supplier_Id);
                    ps.setString(2, dpkDate.getValue().toString());
                    ps.setString(3, txtInvoice.getText());
                    ps.setString(4, "Adjustment (Bank)");
                    ps.setDouble(5, -paidAmount);
                    ps.setString(6, txtComment.getText());
                    ps.setString(7, "SLB" + supplierLedgerId);

                    // The cash row of an entry that was a cash adjustment is removed, and the bank
                    // row is then updated, or inserted when bankStatementId is 0.
                    deleteCashRegisterEntry(cashRegisterId);
                    addBankLedger("Supplier Adjustment [" + txtSupplierName.getText() + "]", bankStatementId);

                    ps.executeUpdate();
                    ps.getConnection().close();

                    if (isPrint) {
                        LoadingBar loadingBar = new LoadingBar(model);
                        view.getChildren().add(loadingBar.getView());
                        loadingBar.task(view, () -> {
                            printReport();
                            clearFields();
                        });
                    } else {
                        clearFields();
                    }
                    sendSMS();

                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));

                    supplierAutoFill();
                    bankAutoFill();
                    model.getBtnRefresh().fire();
                    Platform.runLater(() -> btnClose.fire());
                }
            }else {
                // Discounts are handled before this method is called, so this branch covers
                // payables: a positive amount with the plain SL tag.
                double paidAmount = ret_Val.getValueDouble(txtPaidAmount);
                ps.setInt(1, supplier_Id);
                ps.setString(2, dpkDate.getValue().toString());
                ps.setString(3, txtInvoice.getText());
                ps.setString(4,"Payable");
                ps.setDouble(5, paidAmount);
                ps.setString(6,txtComment.getText());
                ps.setString(7, "SL" + supplierLedgerId);

                ps.executeUpdate();
                ps.getConnection().close();

                // A payable moves no money, so any cash or bank row left from an earlier
                // adjustment is deleted.
                deleteSupplierCashBank(supplierLedgerId);

                if (isPrint) {
                    LoadingBar loadingBar = new LoadingBar(model);
                    view.getChildren().add(loadingBar.getView());
                    loadingBar.task(view, () -> {
                        printReport();
                        clearFields();
                    });
                } else {
                    clearFields();
                }
                sendSMS();

                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));

                supplierAutoFill();
                bankAutoFill();
                model.getBtnRefresh().fire();
                Platform.runLater(() -> btnClose.fire());
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

}
