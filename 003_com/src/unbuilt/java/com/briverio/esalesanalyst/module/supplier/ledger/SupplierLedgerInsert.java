/*
 * Builds a JavaFX form that records a supplier ledger entry as an adjustment, payable or discount
 * and writes it to tbl_supplier_ledger, mirroring cash or bank adjustments into tbl_cash_register
 * or tbl_bank_statement. The constructor lays out the controls in initUI, which calls load to wire
 * the button handlers, listeners and the supplier and bank autocomplete lists. A save runs
 * btnSaveOnAction, which validates the form, checks that the supplier (and for bank, the bank)
 * exists and that enough cash or bank balance is available, then inserts a row. When isEdit is set
 * it instead updates the row given by supplierLedgerId, handling discounts itself and other types
 * in editCustomerLedger. Rows in the three tables are linked by an ids tag made of a prefix plus
 * the ledger id, and a receipt can be printed through ReceiptBillService before the fields are
 * cleared.
 */
package com.briverio.esalesanalyst.module.supplier.ledger;

import com.gluonhq.charm.down.Services;
import com.gluonhq.charm.down.plugins.ReceiptBillService;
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
import com.briverio.esalesanalyst.helper.LoadingBar;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.SearchRecord;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.Observable;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import static javafx.scene.layout.Priority.ALWAYS;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

/**
 * Callers construct it with a Model, add getView() to a parent, and set root and pane so the close
 * button can detach the form. For editing they set isEdit, supplierLedgerId and amount after
 * construction; this works because load defers reading the record with Platform.runLater.
 */
public class SupplierLedgerInsert {

    /**
     * Outer container returned by getView. The close handler removes this node from root, and the
     * loading bar is added on top of it while a receipt prints.
     */
    public final StackPane view;
    private VBox vbxMain;
    private VBox content;
    private HBox hbxhader, hbxdatepicrTxtfild;
    /**
     * Row holding bank name, slip number and description. Its managed flag follows its visibility,
     * so hiding it frees its space in the column.
     */
    public HBox hbxbankdetails, hbxcomment;
    public Label lblAddUser;
    public JFXDatePicker dpkDate;
    public JFXTextField txtInvoice;
    private HBox hbxSupplierCurrentBal;
    public JFXTextField txtSupplierName;
    private JFXTextField txtSupplierCurrentBal;
    private JFXComboBox cboBalance;
    public JFXComboBox cboInvoiceOn;
    public JFXTextField txtPaidAmount;
    public JFXTextField txtComment;
    private JFXTextField txtBankName, txtSlipNo, txtDiscription;
    private HBox hbxfutter;
    private JFXButton btnSave, btnSaveAndPrint, btnDiscard;
    /**
     * root and pane are not assigned in this class. The close handler hides pane and removes the
     * view from root, so the caller must set both before the close button runs; an edit save also
     * fires that button.
     */
    public StackPane root;
    public Pane pane;
    private HBox hbxRight;
    private JFXButton btnClose;
    private HBox hbxImage;
    /**
     * Database id of the supplier named in txtSupplierName, looked up by name before each insert
     * or update. getPreviousBalance filters by it, so it must be current before a receipt is
     * printed.
     */
    private int supplier_Id;
    /**
     * Id of the ledger row being edited, or of the row just inserted after a new save. It also
     * forms the ids tags (SL, SLC or SLB plus this number) that link ledger, cash register and
     * bank statement rows.
     */
    public int supplierLedgerId;
    /**
     * When true, a save updates the row with supplierLedgerId instead of inserting, and load
     * restores the balance type and payment method from that row.
     */
    public boolean isEdit;
    /**
     * Read only in the edit adjustment checks, where it is subtracted from the new paid amount
     * before comparing with the available cash or bank total. It must hold a value before such a
     * save.
     */
    public AtomicReference<Double> amount;
    /**
     * Filled by bankAutoFill with one row per bank and its balance. getSupplierLedgerData hides it
     * after setting the bank name in code.
     */
    private final JFXAutoCompletePopup bankNameAutoList = new JFXAutoCompletePopup();
    /**
     * Filled by supplierAutoFill; the callback given with it looks up the chosen supplier's
     * current balance.
     */
    public final JFXAutoCompletePopup supplierAutoList = new JFXAutoCompletePopup();
    private Model model;
    private SearchRecord searchRecord;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    /**
     * Source of every JDBC connection used below. Statements from dbCon.prepareStatement are
     * released by closing ps.getConnection() after they execute.
     */
    private Connection dbCon;

    /**
     * The helpers are created before initUI because the labels need hTrans, and load, called at
     * the end of initUI, queries through dbCon.
     */
    public SupplierLedgerInsert(Model model) {
        this.model = model;
        this.searchRecord = new SearchRecord(model);
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.alerts = new Alerts(model);
        this.dbCon = new Connection(model);
        view = new StackPane();
        initUI(view);
    }

    /**
     * Creates every control, applies translated prompts and styles, nests the rows into content
     * and finally calls load, so the listeners are attached only after all controls exist.
     */
    private void initUI(StackPane view) {
//        initializing elements
        vbxMain = new VBox();
        content = new VBox(15);
        hbxhader = new HBox(10);
        hbxdatepicrTxtfild = new HBox(10);
        hbxbankdetails = new HBox(10);
        hbxcomment = new HBox(10);
        dpkDate = new JFXDatePicker();
        txtInvoice = new JFXTextField();
        hbxSupplierCurrentBal = new HBox(10);
        txtSupplierName = new JFXTextField();
        txtSupplierCurrentBal = new JFXTextField();
        cboBalance = new JFXComboBox();
        cboInvoiceOn = new JFXComboBox();
        txtPaidAmount = new JFXTextField();
        txtComment = new JFXTextField();
        txtBankName = new JFXTextField();
        txtSlipNo = new JFXTextField();
        txtDiscription = new JFXTextField();
        hbxfutter = new HBox(10);
        hbxRight = new HBox(10);
        hbxImage = new HBox();
        btnClose = new JFXButton();
        lblAddUser = new Label(hTrans.trans("mc_add_adjustment_cm"));
        lblAddUser.getStyleClass().add("label_urdhader");
        btnSave = new JFXButton(hTrans.trans("save"));
        btnSaveAndPrint = new JFXButton(hTrans.trans("save_and_print"));
        btnSaveAndPrint.setMinWidth(100);
        btnSaveAndPrint.getStyleClass().add("bigButton");
        btnDiscard = new JFXButton(hTrans.trans("reset"));
        dpkDate.setPromptText(hTrans.trans("a_date"));
        txtInvoice.setPromptText(hTrans.trans("invoice_no"));
        txtSupplierName.setPromptText(hTrans.trans("a_name"));
        txtSupplierCurrentBal.setPromptText(hTrans.trans("current_balance"));
        cboBalance.setPromptText(hTrans.trans("balance"));
        cboInvoiceOn.setPromptText(hTrans.trans("a_invoice_on"));
        txtPaidAmount.setPromptText(hTrans.trans("a_paid_amount"));
        txtComment.setPromptText(hTrans.trans("comment"));
        txtBankName.setPromptText(hTrans.trans("a_bank_name"));
        txtSlipNo.setPromptText(hTrans.trans("slip_no"));
        txtDiscription.setPromptText(hTrans.trans("description"));

        // The combo items are translated strings, and later branches compare the selection against
        // fresh hTrans.trans results for the same keys. Cash is the default payment method.
        cboBalance.getItems().addAll(hTrans.trans("adjustment"), hTrans.trans("payable"), hTrans.trans("discount_ledger"));
        cboInvoiceOn.getItems().addAll(hTrans.trans("cash"), hTrans.trans("bank"));
        cboInvoiceOn.setValue(hTrans.trans("cash"));
        // The header gets an extra style class chosen by the model's language name.
        if ("Urdu".equals(model.getLanguageName())) {
            lblAddUser.getStyleClass().add("label_urdhader");
        } else {
            lblAddUser.getStyleClass().add("label_hader");
        }
        this.styleFields();

        view.setStyle("-fx-background-color: #DBE0E7;");
        vbxMain.setPadding(new Insets(10));
        vbxMain.setAlignment(Pos.CENTER);
        content.setPrefWidth(550);
        content.setMaxWidth(550);
        content.setPadding(new Insets(10));
        hbxhader.setPadding(new Insets(10));
        dpkDate.setPrefWidth(500);
        HBox.setHgrow(dpkDate, ALWAYS);
        txtInvoice.setPrefWidth(500);
        HBox.setHgrow(dpkDate, ALWAYS);
        // An unbounded max width lets both combo boxes stretch across the whole column.
        cboBalance.setMaxWidth(Double.POSITIVE_INFINITY);
        cboInvoiceOn.setMaxWidth(Double.POSITIVE_INFINITY);
        HBox.setHgrow(hbxRight, ALWAYS);
        hbxImage.setPrefWidth(35);
        hbxImage.setPrefHeight(35);
        btnClose.setGraphic(hbxImage);
        hbxRight.getChildren().add(btnClose);
        HBox.setHgrow(txtSupplierName, ALWAYS);
        HBox.setHgrow(txtSupplierCurrentBal, ALWAYS);
        // A fixed 50-pixel width keeps the balance box beside the name field, which takes the
        // remaining width.
        txtSupplierCurrentBal.setPrefWidth(50);
        txtSupplierCurrentBal.setMinWidth(50);
        txtSupplierCurrentBal.setMaxWidth(50);
        HBox.setHgrow(txtBankName, ALWAYS);
        HBox.setHgrow(txtSlipNo, ALWAYS);
        HBox.setHgrow(txtDiscription, ALWAYS);
        hbxdatepicrTxtfild.getChildren().addAll(dpkDate, txtInvoice);
        txtPaidAmount.setPrefWidth(500);
        txtComment.setPrefWidth(500);
        hbxbankdetails.getChildren().addAll(txtBankName, txtSlipNo, txtDiscription);
        hbxcomment.getChildren().addAll(txtPaidAmount, txtComment);
        // Binding managed to visible makes a hidden node drop out of layout instead of leaving an
        // empty gap.
        hbxbankdetails.managedProperty().bind(hbxbankdetails.visibleProperty());
        cboInvoiceOn.managedProperty().bind(cboInvoiceOn.visibleProperty());
        content.getStyleClass().add("component-spacing");
        hbxRight.getStyleClass().add("hbxRight-Button");
        // Adjustment is the default balance type. It is set before the listeners exist, so it
        // triggers none of them.
        cboBalance.setValue(hTrans.trans("adjustment"));
        hbxhader.getChildren().addAll(lblAddUser, hbxRight);
        hbxfutter.getChildren().addAll(btnSave, btnSaveAndPrint, btnDiscard);
        hbxSupplierCurrentBal.getChildren().addAll(txtSupplierName, txtSupplierCurrentBal);
        // Rows top to bottom: header, date and invoice, supplier and balance, balance type,
        // payment method, bank details, paid amount and comment, then buttons.
        content.getChildren().addAll(hbxhader, hbxdatepicrTxtfild, hbxSupplierCurrentBal, cboBalance,
                cboInvoiceOn, hbxbankdetails, hbxcomment, hbxfutter);
        vbxMain.getChildren().add(content);
        view.getChildren().add(vbxMain);

        load();
    }

    public StackPane getView() {
        return view;
    }

    /**
     * Adds the style classes the stylesheet uses for the header, close button, content box and
     * footer.
     */
    private void styleFields() {

        //        style classes
        lblAddUser.getStyleClass().add("label_Header");
        content.getStyleClass().add("Contentradius");
        hbxhader.getStyleClass().add("hbx_Header");
        hbxRight.getStyleClass().add("hbx_Right");
        btnClose.getStyleClass().add("btnCancel");
        hbxImage.getStyleClass().add("ImgClose");
        hbxfutter.getStyleClass().add("hbx_Futter");

    }

    /**
     * Returns true when the form can be saved; otherwise it shows one error alert listing the
     * prompts of the missing fields and returns false. The outer test includes the bank name even
     * for cash entries, so a cash adjustment with no bank name enters the detailed branch. There
     * the bank name is reported only when the method is bank, so the message stays empty and the
     * method still returns true.
     */
    private boolean isNotFieldsEmpty() {
        if (dpkDate.getValue() == null
                || txtSupplierName.getText().isEmpty()
                || cboBalance.getSelectionModel().getSelectedItem() == null
                || cboInvoiceOn.getSelectionModel().getSelectedItem() == null
                || txtBankName.getText().isEmpty()
                || txtPaidAmount.getText().isEmpty()) {
            // num is pre-incremented, so the first missing field is numbered 1. For example, an
            // empty date and an empty paid amount give two lines numbered 1 and 2.
            String message = "";
            int num = 0;
            if (dpkDate.getValue() == null) {
                message += ++num + ". " + dpkDate.getPromptText() + "\n";
            }

            if (txtSupplierName.getText().isEmpty()) {
                message += ++num + ". " + txtSupplierName.getPromptText() + "\n";
            }

            if (cboBalance.getSelectionModel().getSelectedItem() == null) {
                message += ++num + ". " + cboBalance.getPromptText() + "\n";
            }

            // The payment method is required only for an adjustment, since the payable and
            // discount types hide that combo.
            if ((cboBalance.getSelectionModel().getSelectedItem() == hTrans.trans("adjustment"))
                    && cboInvoiceOn.getSelectionModel().getSelectedItem() == null) {
                message += ++num + ". " + cboInvoiceOn.getPromptText() + "\n";
            }

            // The bank name is required only when the payment method is bank.
            if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("bank")
                    && txtBankName.getText().isEmpty()) {
                message += ++num + ". " + txtBankName.getPromptText() + "\n";
            }

            if (txtPaidAmount.getText().isEmpty()) {
                message += ++num + ". " + txtPaidAmount.getPromptText() + "\n";
            }

            if (message.isEmpty()) {
                return true;
            } else {
                // Asterisks are stripped from the prompt texts before they are shown.
                alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Loads every bank with its balance, computed as total payments in minus payments out over its
     * statement rows, and installs the list as the autocomplete source for txtBankName. Both
     * callbacks passed to setAutoList1 do nothing. It runs at setup and after each save, so the
     * listed balances include new entries. The inner join leaves out banks with no statement row.
     */
    private void bankAutoFill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<HBox> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT bank_name, "
                    + "SUM(payment_in) - SUM(payment_out) AS total "
                    + "FROM tbl_bank AS b INNER JOIN tbl_bank_statement AS bs "
                    + "ON bs.bank_name = b.id GROUP BY bank_name");
            while (rs.next()) {
                HBox hbx = new HBox();
                Label lblProduct = new Label(rs.getString("bank_name"));
                // Each entry shows the bank name stretched to the left and its balance on the
                // right. For example, 5000 in and 1200 out give a total of 3800 before getQtyVal
                // formats it.
                Label lblQty = new Label("[Bal " + formatter.getQtyVal(rs.getDouble("total")).toPlainString() + "]");
                lblProduct.setMaxWidth(Double.MAX_VALUE);
                HBox.setHgrow(lblProduct, ALWAYS);
                hbx.getChildren().addAll(lblProduct, lblQty);
                list.add(hbx);
            }
            sql.setAutoList1(txtBankName,
                    list, bankNameAutoList,
                    () -> {
                    }, () -> {
                    });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Looks for a supplier row whose name equals the field text. Returns true when a row exists
     * and false when none does; if the query throws, the initial true is returned after logging.
     */
    private boolean isSupplierExists() {
        SQL sql = new SQL(model);
        boolean isSupplierExsits = true;

        try (java.sql.Connection con = dbCon.getConnection();
                PreparedStatement ps = con.prepareStatement("SELECT null FROM tbl_supplier Where name = ?")) {
            ps.setString(1, txtSupplierName.getText());
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                isSupplierExsits = true;
            } else {
                isSupplierExsits = false;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return isSupplierExsits;
    }

    /**
     * Runs the same check against tbl_bank for the typed bank name. It is used only on the bank
     * adjustment path, where a false result clears the field.
     */
    private boolean isBankExsits() {
        SQL sql = new SQL(model);
        boolean isBankrExsits = true;

        try (java.sql.Connection con = dbCon.getConnection();
                PreparedStatement ps = con.prepareStatement("SELECT null FROM tbl_bank Where bank_name = ?")) {
            ps.setString(1, txtBankName.getText());
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                isBankrExsits = true;
            } else {
                isBankrExsits = false;
            }
        } catch (java.sql.SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return isBankrExsits;
    }

    /**
     * Sets up the initial field state and every listener that keeps the payment method and bank
     * fields in step with the balance type. Called once from load, after the button handlers are
     * set.
     */
    private void othersVariablesAction() {
        SQL sql = new SQL(model);
        Func functions = new Func(model);
        InputRestrict input = new InputRestrict();

        // The bank fields start hidden to match the default cash method.
        txtSlipNo.setVisible(false);
        txtBankName.setVisible(false);
        txtDiscription.setVisible(false);
        sql.configDatePicker(dpkDate);
        functions.showDateOnClicked(dpkDate);

        // The date defaults to today.
        dpkDate.setValue(LocalDate.now());
        // Typed input in the paid amount field is restricted through setFloatingPointValidation.
        input.setFloatingPointValidation(txtPaidAmount);

        txtSlipNo.managedProperty().bind(txtSlipNo.visibleProperty());
        txtBankName.managedProperty().bind(txtBankName.visibleProperty());
        txtDiscription.managedProperty().bind(txtDiscription.visibleProperty());
        cboBalance.managedProperty().bind(cboBalance.visibleProperty());
        cboInvoiceOn.managedProperty().bind(cboInvoiceOn.visibleProperty());

        // The autocomplete needs the bank list before the user first types a bank name.
        bankAutoFill();

        // Hides pane, detaches the form from root, and calls buttonShortcut with nulls in place of
        // the buttons registered in load. Edit saves fire this button so the form closes after
        // updating.
        btnClose.setOnAction((event) -> {
            pane.setVisible(false);
            root.getChildren().removeAll(this.getView());
            hView.buttonShortcut(null, null, null, null, null, null);
        });

        // For an adjustment, the method combo is shown and reset to cash, which through the method
        // listener hides the bank fields, and the bank texts are cleared. For payable or discount,
        // the method combo and bank fields are hidden because those entries write no cash or bank
        // row.
        cboBalance.valueProperty().addListener((ChangeListener) (ObservableValue observable, Object oldValue, Object newValue) -> {
            if (cboBalance.getSelectionModel().getSelectedItem() == hTrans.trans("adjustment")) {
                cboInvoiceOn.setVisible(true);
                cboInvoiceOn.setValue(hTrans.trans("cash"));
                txtBankName.clear();
                txtSlipNo.clear();
                txtDiscription.clear();
            } else if (cboBalance.getSelectionModel().getSelectedItem() == hTrans.trans("payable")
                    || cboBalance.getSelectionModel().getSelectedItem() == hTrans.trans("discount_ledger")) {
                cboInvoiceOn.setVisible(false);
                txtBankName.setVisible(false);
                txtSlipNo.setVisible(false);
                txtDiscription.setVisible(false);
            }
        });

        // Shows or hides the container row of bank fields on each method action, while the value
        // listener below toggles the fields themselves. A field is seen only when both it and its
        // row are visible.
        cboInvoiceOn.setOnAction((event) -> {
            if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("cash")) {
                hbxbankdetails.setVisible(false);
            } else if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("bank")) {
                hbxbankdetails.setVisible(true);
            }
        });

        // Any value change, including setValue calls from clearFields or getSupplierLedgerData,
        // shows the three bank fields for bank and hides them for anything else.
        cboInvoiceOn.valueProperty().addListener((Observable observable) -> {
            if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("bank")) {
                txtBankName.setVisible(true);
                txtSlipNo.setVisible(true);
                txtDiscription.setVisible(true);
            } else {
                txtBankName.setVisible(false);
                txtSlipNo.setVisible(false);
                txtDiscription.setVisible(false);
            }
        });

    }

    /**
     * Writes the cash-out side of a cash adjustment: payment_in 0 and payment_out equal to the
     * paid amount, dated from the picker and tagged SLC plus supplierLedgerId. With cashRegisterId
     * 0 a new row is inserted; otherwise the row with that id is overwritten. supplierLedgerId
     * must already hold the ledger row's id, so callers invoke this only once that id is known.
     */
    private void addCashRegister(String detale, int cashRegisterId) {
        ReturnValue ret_Val = new ReturnValue();
        SQL sql = new SQL(model);
        PreparedStatement ps;
        try {
            if (cashRegisterId == 0) {
                ps = dbCon.prepareStatement(
                        "INSERT INTO tbl_cash_register(description, payment_in, payment_out, date, ids) VALUES (?,?,?,?,?)");
                ps.setString(1, detale);
                ps.setInt(2, 0);
                ps.setDouble(3, ret_Val.getValuDouble(txtPaidAmount));
                ps.setString(4, dpkDate.getValue().toString());
                // getCashRegistId later searches for this SLC tag to find the row when the entry
                // is edited.
                ps.setString(5, "SLC" + supplierLedgerId);
                ps.executeUpdate();
                // Closing the statement's connection releases the connection that
                // dbCon.prepareStatement opened for it.
                ps.getConnection().close();
            } else {
                ps = dbCon.prepareStatement(
                        "UPDATE tbl_cash_register SET description=?, payment_in=?, payment_out=?, date=?, ids=? WHERE id=" + cashRegisterId);
                ps.setString(1, detale);
                ps.setInt(2, 0);
                ps.setDouble(3, ret_Val.getValuDouble(txtPaidAmount));
                ps.setString(4, dpkDate.getValue().toString());
                ps.setString(5, "SLC" + supplierLedgerId);
                ps.executeUpdate();
                ps.getConnection().close();
            }
        } catch (java.sql.SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Writes the bank-out side of a bank adjustment to tbl_bank_statement, tagged SLB plus
     * supplierLedgerId. A bankList of 0 inserts, and any other value updates that statement row.
     * The bank id is looked up from the typed name; if no bank matches, getIdByName yields 0 and
     * that 0 is written.
     */
    private void addBankLedger(String detail, int bankList) {
        SQL sql = new SQL(model);
        ReturnValue ret_Val = new ReturnValue();
        int bankId = getIdByName("SELECT id FROM tbl_bank WHERE bank_name = ?", txtBankName.getText());
        PreparedStatement ps;
        try {
            if (bankList == 0) {
                ps = dbCon.prepareStatement("INSERT INTO tbl_bank_statement(date, ids, bank_name, slip, payment_in, payment_out, description) VALUES (?,?,?,?,?,?,?)");
                ps.setString(1, dpkDate.getValue().toString());
                ps.setString(2, "SLB" + supplierLedgerId);
                // The statement's bank_name column holds the bank's id as text; the balance
                // queries join it to tbl_bank.id.
                ps.setString(3, String.valueOf(bankId));
                ps.setString(4, txtSlipNo.getText());
                ps.setInt(5, 0);
                ps.setDouble(6, ret_Val.getValuDouble(txtPaidAmount));
                ps.setString(7, detail);
                ps.executeUpdate();
                ps.getConnection().close();
            } else {
                ps = dbCon.prepareStatement(
                        "UPDATE tbl_bank_statement SET date=?, ids=?, bank_name=?, slip=?, payment_in=?, payment_out=?, description=? WHERE id=" + bankList);
                ps.setString(1, dpkDate.getValue().toString());
                ps.setString(2, "SLB" + supplierLedgerId);
                ps.setString(3, String.valueOf(bankId));
                ps.setString(4, txtSlipNo.getText());
                ps.setInt(5, 0);
                ps.setDouble(6, ret_Val.getValuDouble(txtPaidAmount));
                ps.setString(7, detail);
                ps.executeUpdate();
                ps.getConnection().close();
            }

        } catch (java.sql.SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Handles both save buttons; isPrint selects save and print. It first reads the balance of the
     * typed bank and the total cash, then validates the form and checks the supplier. A new entry
     * is then inserted according to its balance type. In edit mode, a discount row is updated here
     * and other types are handed to editCustomerLedger. Each successful path shows the save alert,
     * optionally prints, clears the form, reloads both autocomplete lists and fires the model's
     * refresh button.
     */
    private void btnSaveOnAction(boolean isPrint) {
        ReturnValue ret_Val = new ReturnValue();
        SQL sql = new SQL(model);
        double cashInBank = 0;
        double totalCash = 0;

        // Balance of the typed bank as payments in minus out over its statement rows. When no bank
        // matches, the SUM is NULL and getDouble reads it as 0.
        try (java.sql.Connection con = dbCon.getConnection();
                PreparedStatement ps1 = con.prepareStatement("SELECT SUM(payment_in - payment_out) AS total "
                    + "FROM tbl_bank AS b INNER JOIN tbl_bank_statement AS bs ON bs.bank_name = b.id "
                    + "WHERE b.bank_name = ?")) {
            ps1.setString(1, txtBankName.getText());
            ResultSet rs1 = ps1.executeQuery();
            while (rs1.next()) {
                cashInBank = rs1.getDouble("total");
            }
            rs1.close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

//        get total cash
        try (java.sql.Connection con = dbCon.getConnection()) {
            // Cash on hand is the sum over the whole cash register and is the limit for cash
            // adjustments; for example, 2000 in and 800 out give 1200.
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT SUM(payment_in - payment_out) as total FROM tbl_cash_register");
            while (rs1.next()) {
                totalCash = rs1.getDouble("total");
            }
            rs1.close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

//        save and adjustment
        if (this.isNotFieldsEmpty()) {
            // An unknown supplier name stops the save with an English or Urdu error, chosen by the
            // language name.
            if (!this.isSupplierExists()) {
                if ("English".equals(model.getLanguageName())) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), "Supplier name does not exists");
                } else {
                    alerts.showErrorAlertUrdu("", "فروخت کارموجود نہیں ہے");
                }
            } else {
                if (!isEdit) {
                    // The supplier id comes from the same exact name match confirmed above.
                    supplier_Id = getIdByName("SELECT id FROM tbl_supplier WHERE name = ?", txtSupplierName.getText());
                    PreparedStatement ps;
                    try {
                        // One insert statement is prepared for all three balance types; only the
                        // description text, the sign of the amount and the tag differ.
                        ps = dbCon.prepareStatement("INSERT INTO tbl_supplier_ledger(supplier_id, date, invoice_no, description, amount,comment) VALUES (?,?,?,?,?,?)");
                        if (cboBalance.getSelectionModel().getSelectedItem() == hTrans.trans("adjustment")) {
                            double paidAmount = ret_Val.getValuDouble(txtPaidAmount);
                            if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("cash")) {
                                // A cash adjustment may not exceed the cash total. For example,
                                // with 1200 in the register a payment of 1500 is rejected and
                                // nothing is written.
                                if (ret_Val.getValuDouble(txtPaidAmount) > totalCash) {
                                    if ("English".equals(model.getLanguageName())) {
                                        alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + totalCash + " cash  avaialable");
                                    } else {
                                        alerts.showErrorAlertUrdu("", "صرف '" + totalCash + "' رقم موجود ہے");
                                    }
                                } else {
                                    ps.setInt(1, supplier_Id);
                                    ps.setString(2, dpkDate.getValue().toString());
                                    ps.setString(3, txtInvoice.getText());
                                    ps.setString(4, "Adjustment (Cash)");
                                    // Adjustments and discounts are stored as negative amounts and
                                    // payables as positive ones, so summing amount per supplier
                                    // gives the balance shown in the supplier list.
                                    ps.setDouble(5, -paidAmount);
                                    ps.setString(6, txtComment.getText());
                                    ps.executeUpdate();
                                    ps.getConnection().close();

                                    // The new row's id is taken from getModuleMaxId and then used
                                    // to write the SLC tag to the ledger row and to the matching
                                    // cash register row, so both carry the same tag.
                                    supplierLedgerId = sql.getModuleMaxId("tbl_supplier_ledger");
                                    updateSupplierLedgerIds(supplierLedgerId, "SLC" + supplierLedgerId);
                                    addCashRegister("Supplier Adjustment[" + txtSupplierName.getText() + "]", 0);
                                    
                                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                                    // When printing, printReport and clearFields run inside the
                                    // loading bar task. printReport reads the form, so it must run
                                    // before the fields are cleared.
                                    if (isPrint) {
                                        LoadingBar loadingBar = new LoadingBar(model);
                                        view.getChildren().add(loadingBar.getView());
                                        loadingBar.task(view, ()->{
                                            printReport();
                                            clearFields();
                                        });
                                    } else {
                                        clearFields();
                                    }
                                    // The lists are reloaded so the supplier and bank balances
                                    // include the entry just saved.
                                    supplierAutoFill();
                                    bankAutoFill();
                                    model.getBtnRefresh().fire();
                                }

                            } else {
                                // The bank path first checks that the typed bank exists, clearing
                                // the name if it does not, then checks that the bank balance
                                // covers the payment.
                                if (!isBankExsits()) {
                                    if ("English".equals(model.getLanguageName())) {
                                        alerts.showErrorAlert(hTrans.trans("a_title_error_save"), "Bank name does not exist");
                                        txtBankName.setText("");
                                    } else {
                                        alerts.showErrorAlertUrdu("", "بینک موجود نہیں ہے");
                                        txtBankName.setText("");
                                    }
                                } else {
                                    if (ret_Val.getValuDouble(txtPaidAmount) > cashInBank) {
                                        if ("English".equals(model.getLanguageName())) {
                                            alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + cashInBank + " cash in bank avaialable");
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

                                        // Same id read and tag step as the cash path, but with the
                                        // SLB prefix so getBankStatementId can find the statement
                                        // row later.
                                        supplierLedgerId = sql.getModuleMaxId("tbl_supplier_ledger");
                                        updateSupplierLedgerIds(supplierLedgerId, "SLB" + supplierLedgerId);
                                        addBankLedger("Supplier Adjustment[" + txtSupplierName.getText() + "]", 0);
                                        
                                        alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                                        if (isPrint) {
                                            LoadingBar loadingBar = new LoadingBar(model);
                                            view.getChildren().add(loadingBar.getView());
                                            loadingBar.task(view, ()->{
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
                                }
                            }

                        } else if (cboBalance.getSelectionModel().getSelectedItem() == hTrans.trans("discount_ledger")) {
                            double paidAmount = ret_Val.getValuDouble(txtPaidAmount);

                            ps.setInt(1, supplier_Id);
                            ps.setString(2, dpkDate.getValue().toString());
                            ps.setString(3, txtInvoice.getText());
                            ps.setString(4, "Discount");
                            ps.setDouble(5, -paidAmount);
                            ps.setString(6, txtComment.getText());
                            ps.executeUpdate();
                            ps.getConnection().close();

                            supplierLedgerId = sql.getModuleMaxId("tbl_supplier_ledger");
                            updateSupplierLedgerIds(supplierLedgerId, "SLC" + supplierLedgerId);
                            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                            if (isPrint) {
                                LoadingBar loadingBar = new LoadingBar(model);
                                view.getChildren().add(loadingBar.getView());
                                loadingBar.task(view, ()->{
                                    printReport();
                                    clearFields();
                                });
                            } else {
                                clearFields();
                            }
                            supplierAutoFill();
                            bankAutoFill();
                            model.getBtnRefresh().fire();
                        } else {
                            double paidAmount = ret_Val.getValuDouble(txtPaidAmount);

                            ps.setInt(1, supplier_Id);
                            ps.setString(2, dpkDate.getValue().toString());
                            ps.setString(3, txtInvoice.getText());
                            ps.setString(4, "Payable");
                            ps.setDouble(5, paidAmount);
                            ps.setString(6, txtComment.getText());
                            ps.executeUpdate();
                            ps.getConnection().close();

                            supplierLedgerId = sql.getModuleMaxId("tbl_supplier_ledger");

                            updateSupplierLedgerIds(supplierLedgerId, "SL" + supplierLedgerId);
                            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                            if (isPrint) {
                                LoadingBar loadingBar = new LoadingBar(model);
                                view.getChildren().add(loadingBar.getView());
                                loadingBar.task(view, ()->{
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
                } else {
                    // In edit mode only the discount type is handled here; adjustments and
                    // payables go to editCustomerLedger.
                    if (cboBalance.getSelectionModel().getSelectedItem() == hTrans.trans("discount_ledger")) {
                        PreparedStatement ps;
                        try {
                            // Updates the row identified by supplierLedgerId, rewriting the
                            // supplier, the fields, the negative amount and the SLC tag.
                            ps = dbCon.prepareStatement(
                                    "UPDATE tbl_supplier_ledger SET supplier_id=?, date=?, invoice_no=?, description=?, amount=?,comment=?, ids=? WHERE id = '" + supplierLedgerId + "'");

                            double paidAmount = ret_Val.getValuDouble(txtPaidAmount);
                            supplier_Id = getIdByName("SELECT id FROM tbl_supplier WHERE name = ?", txtSupplierName.getText());

                            ps.setInt(1, supplier_Id);
                            ps.setString(2, dpkDate.getValue().toString());
                            ps.setString(3, txtInvoice.getText());
                            ps.setString(4, "Discount");
                            ps.setDouble(5, -paidAmount);
                            ps.setString(6, txtComment.getText());
                            ps.setString(7, "SLC" + supplierLedgerId);
                            ps.executeUpdate();
                            ps.getConnection().close();

                            if (isPrint) {
                                LoadingBar loadingBar = new LoadingBar(model);
                                view.getChildren().add(loadingBar.getView());
                                loadingBar.task(view, ()->{
                                    printReport();
                                    clearFields();
                                });
                            } else {
                                clearFields();
                            }
                            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                            supplierAutoFill();
                            bankAutoFill();
                            model.getBtnRefresh().fire();
                            // After an edit, the form closes itself through the close button's
                            // handler.
                            btnClose.fire();
                        } catch (SQLException ex) {
                            Logger.getLogger(SupplierLedgerInsert.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    } else {
                        editCustomerLedger(isPrint);
                    }
                }
            }
        }
    }

    /**
     * Runs a one-parameter query and returns the first column of its first row as an int. Returns
     * 0 when nothing matches or the query fails.
     */
    private int getIdByName(String query, String name) {
        int id = 0;
        try (java.sql.Connection con = dbCon.getConnection();
                PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, name);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    id = rs.getInt(1);
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }

    /**
     * Writes the ids tag onto the ledger row with the given id. It is called right after each
     * insert because the tag contains the id, which is known only once the row exists.
     */
    private void updateSupplierLedgerIds(int supplierLedgerId, String ids) {
        PreparedStatement ps;
        try {
            ps = dbCon.prepareStatement("UPDATE tbl_supplier_ledger SET ids = ? WHERE id = " + supplierLedgerId);
            ps.setString(1, ids);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Resets the form for the next entry on the FX thread through Platform.runLater, so it can be
     * called from the loading bar's task. Setting the type to adjustment and the method to cash
     * also fires the listeners that hide the bank fields.
     */
    private void clearFields() {
        Platform.runLater(() -> {
            txtInvoice.clear();
            txtSupplierName.setText("");
            txtSupplierCurrentBal.clear();
            cboBalance.setValue(hTrans.trans("adjustment"));
            cboInvoiceOn.setValue(hTrans.trans("cash"));
            txtBankName.clear();
            txtSlipNo.clear();
            txtDiscription.clear();
            txtPaidAmount.clear();
            txtComment.clear();
            // Focus returns to the supplier name.
            txtSupplierName.requestFocus();
        });
    }

    /**
     * Wires the save, save-and-print and reset buttons, fills the supplier list and runs
     * othersVariablesAction. The edit data is read in Platform.runLater, so isEdit and
     * supplierLedgerId, which callers set after the constructor returns, are already in place when
     * it runs.
     */
    private void load() {
        supplierAutoFill();

        btnSave.setOnAction((event) -> {
            this.btnSaveOnAction(false);
        });
        
        btnSaveAndPrint.setOnAction((event) -> {
            this.btnSaveOnAction(true);
        });

        btnDiscard.setOnAction((event) -> {
            this.clearFields();
        });

        this.othersVariablesAction();
        Platform.runLater(() -> {
            if (this.isEdit == true) {
                this.getSupplierLedgerData();
            }
        });
        // Registers keyboard shortcuts for save, reset and close; the close handler calls it again
        // with nulls.
        hView.buttonShortcut(btnSave, null, null, null, btnDiscard, btnClose);
    }

    /**
     * Loads every supplier with the sum of its ledger amounts and installs the list as the
     * autocomplete source for txtSupplierName. The left join keeps suppliers with no ledger rows,
     * and getDouble reads their NULL sum as 0.
     */
    private void supplierAutoFill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<HBox> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT name, SUM(sl.amount) AS amount "
                    + "FROM tbl_supplier AS s LEFT JOIN tbl_supplier_ledger AS sl ON s.id = sl.supplier_id "
                    + "GROUP BY s.name");
            while (rs.next()) {
                HBox hbx = new HBox();
                Label lblProduct = new Label(rs.getString("name"));
                Label lblQty = new Label("[Bal " + formatter.getAmtVal(rs.getDouble("amount")).toPlainString() + "]");
                lblProduct.setMaxWidth(Double.MAX_VALUE);
                HBox.setHgrow(lblProduct, ALWAYS);
                hbx.getChildren().addAll(lblProduct, lblQty);
                list.add(hbx);
            }
            sql.setAutoList1(txtSupplierName,
                    list, supplierAutoList,
                    () -> {
                        // Looks up the chosen supplier's balance and shows it in the small balance
                        // box. For example, a payable of 1000 followed by an adjustment stored as
                        // -400 shows 600.
                        try (java.sql.Connection con1 = dbCon.getConnection();
                                PreparedStatement ps1 = con1.prepareStatement("SELECT SUM(sl.amount) AS amount "
                                    + "FROM tbl_supplier AS s LEFT JOIN tbl_supplier_ledger AS sl ON s.id = sl.supplier_id "
                                    + "WHERE s.name = ?")) {
                            ps1.setString(1, txtSupplierName.getText());
                            ResultSet rs1 = ps1.executeQuery();
                            if (rs1.next()) {
                                txtSupplierCurrentBal.setText(formatter.getAmtVal(rs1.getDouble("amount")).toPlainString());
                            } else {
                                txtSupplierCurrentBal.clear();
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    },
                    () -> {
                    });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Builds the receipt parameters from the current form and the stored history, then passes them
     * with a report file name to ReceiptBillService if the platform provides that service; if it
     * is absent, nothing happens. It runs in the loading bar task before clearFields because it
     * reads the form values.
     */
    public void printReport() {
        Services.get(ReceiptBillService.class).ifPresent(t -> {
            t.setModel(model);
            Formatter formatter = new Formatter();
            ReturnValue rv = new ReturnValue();
            SQL sql = new SQL(model);
            String reportName = "";
            Map parameters = new HashMap();
            // The previous balance excludes the current row, since getPreviousBalance sums only
            // rows with smaller ids.
            double previousBalance = this.getPreviousBalance();
            double remainingAmt = 0;
            // Payables increase the balance and the other two types decrease it. For example, a
            // previous balance of 1000 with a discount of 150 leaves 850, while a payable of 150
            // gives 1150.
            if ((!cboBalance.getSelectionModel().getSelectedItem().toString().equals(hTrans.trans("adjustment")))
                    && !cboBalance.getSelectionModel().getSelectedItem().toString().equals(hTrans.trans("discount_ledger"))) {
                remainingAmt = previousBalance + rv.getValuDouble(txtPaidAmount);
            } else {
                remainingAmt = previousBalance - rv.getValuDouble(txtPaidAmount);
            }

            parameters.put("date", sql.getDateFormateForReceipt(dpkDate.getValue().toString()));
            parameters.put("supplierName", txtSupplierName.getText());
            parameters.put("type", cboBalance.getSelectionModel().getSelectedItem().toString());
            parameters.put("paidAmt", formatter.getAmtVal(rv.getValuDouble(txtPaidAmount)).toPlainString());
            parameters.put("previousAmt", formatter.getAmtVal(previousBalance).toPlainString());
            parameters.put("remainingAmt", formatter.getAmtVal(remainingAmt).toPlainString());

            // The report layout depends on the default printer: a printer name containing the
            // receipt printer text picks the variant ending in 1, and the language name picks
            // English or Urdu.
            PrintService printServices = PrintServiceLookup.lookupDefaultPrintService();
            if (printServices.getName().contains("CognitiveTPG Receipt")) {
                if ("English".equals(model.getLanguageName())) {
                    reportName = "SupplierAdjustmentEng1.jasper";
                } else {
                    reportName = "SupplierAdjustmentUrdu1.jasper";
                }
            } else {
                if ("English".equals(model.getLanguageName())) {
                    reportName = "SupplierAdjustmentEng.jasper";
                } else {
                    reportName = "SupplierAdjustmentUrdu.jasper";
                }
            }

            t.supplierLedger(reportName, parameters);
        });
    }

    /**
     * Sums the amounts of this supplier's ledger rows with ids below supplierLedgerId, giving the
     * balance before the entry just saved or edited. Returns 0 when no such rows exist (NULL sum)
     * or the query fails. It relies on supplier_Id and supplierLedgerId being set by the save that
     * precedes printing.
     */
    private double getPreviousBalance() {
        double previousBalance = 0;
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(cl.amount) FROM tbl_supplier_ledger AS cl "
                    + "INNER JOIN tbl_supplier AS c ON cl.supplier_id = c.id "
                    + "WHERE cl.id < '" + supplierLedgerId + "' AND c.id = '" + supplier_Id + "'");
            while (rs.next()) {
                previousBalance = rs.getDouble(1);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return previousBalance;
    }

    /**
     * Used in edit mode to restore the balance type and payment method of row supplierLedgerId
     * from its description text. For bank entries it also restores the bank name and slip from the
     * linked statement row.
     */
    private void getSupplierLedgerData() {
        try (java.sql.Connection con = dbCon.getConnection()) {
            // The first ten characters of the description decide the type: 'Adjustment (Cash)' cut
            // to 10 gives 'Adjustment', 'Discount' stays whole, and anything else is treated as
            // payable. The cut text is compared with the translated keys.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT LEFT(description, 10) FROM tbl_supplier_ledger WHERE id = '"
                    + supplierLedgerId + "'");
            if (rs.next()) {
                if (rs.getString(1).equals(hTrans.trans("adjustment"))) {
                    cboBalance.setValue(hTrans.trans("adjustment"));
                } else if (rs.getString(1).equals(hTrans.trans("discount_ledger"))) {
                    cboBalance.setValue(hTrans.trans("discount_ledger"));
                } else {
                    cboBalance.setValue(hTrans.trans("payable"));
                }
            }
        } catch (java.sql.SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        try (java.sql.Connection con = dbCon.getConnection()) {
            // Stripping ')' and 'Adjustment (' leaves the method word: 'Adjustment (Bank)' becomes
            // 'Bank' and 'Adjustment (Cash)' becomes 'Cash'. The result is compared with the
            // translated 'bank'.
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT LEFT (REPLACE(REPLACE(description, ')',''), 'Adjustment (',''), 10) "
                    + "FROM tbl_supplier_ledger WHERE id = '" + supplierLedgerId + "'");
            if (rs1.next()) {
                if (rs1.getString(1).equals(hTrans.trans("bank"))) {

                    cboInvoiceOn.setValue(hTrans.trans("bank"));
                    hbxbankdetails.setVisible(true);
                    txtBankName.setVisible(true);
                    txtSlipNo.setVisible(true);
                    txtDiscription.setVisible(true);

                    // The bank statement row is found by matching the ledger row's ids tag, which
                    // for a bank adjustment is SLB plus the id.
                    try (java.sql.Connection con1 = dbCon.getConnection()) {
                        ResultSet rs2 = dbCon.csExecuteQuery(con1, "SELECT b.bank_name, bs.slip "
                                + "FROM tbl_supplier_ledger AS cl INNER JOIN tbl_bank_statement AS bs ON cl.ids = bs.ids "
                                + "INNER JOIN tbl_bank AS b ON bs.bank_name = b.id WHERE cl.id = '" + supplierLedgerId + "'");
                        if (rs2.next()) {
                            txtBankName.setText(rs2.getString("bank_name"));
                            // The bank popup is hidden on a later FX pulse, after the text change
                            // has been processed.
                            Platform.runLater(() -> {
                                bankNameAutoList.hide();
                            });

                            txtSlipNo.setText(rs2.getString("slip"));
                        }

                    } catch (java.sql.SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                } else {
                    hbxbankdetails.setVisible(false);
                    cboInvoiceOn.setValue(hTrans.trans("cash"));
                }
            }
        } catch (java.sql.SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Finds the statement row tagged SLB plus the given ledger id. A result of 0 means none was
     * found, which makes addBankLedger insert rather than update.
     */
    private int getBankStatementId(int supplierLedgerId) {
        int id = 0;
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_bank_statement WHERE ids = 'SLB" + supplierLedgerId + "'");
            if (rs1.next()) {

                id = rs1.getInt("id");
            }
        } catch (java.sql.SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }

    /**
     * Finds the cash register row tagged SLC plus the given ledger id. A result of 0 makes
     * addCashRegister insert a new row.
     */
    private int getCashRegistId(int supplierLedgerId) {
        int id = 0;
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_cash_register WHERE ids = 'SLC" + supplierLedgerId + "'");
            if (rs1.next()) {

                id = rs1.getInt("id");
            }
        } catch (java.sql.SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }

    /**
     * Updates an existing adjustment or payable entry. It refreshes supplier_Id, finds the linked
     * cash register and bank statement rows by tag, reads the bank and cash balances, then
     * rewrites the ledger row with a new tag. For adjustments, the linked cash or bank row is
     * updated, or inserted if none is found; payables rewrite only the ledger row.
     */
    private void editCustomerLedger(boolean isPrint) {
        ReturnValue ret_Val = new ReturnValue();
        SQL sql = new SQL(model);
        supplier_Id = getIdByName("SELECT id FROM tbl_supplier WHERE name = ?", txtSupplierName.getText());
        int cashRegisterId = getCashRegistId(supplierLedgerId);
        int bankStatementId = getBankStatementId(supplierLedgerId);
        PreparedStatement ps;
        try {
            double cashInBank = 0;
            double totalCash = 0;

            try (java.sql.Connection con = dbCon.getConnection();
                    PreparedStatement ps1 = con.prepareStatement("SELECT SUM(payment_in - payment_out) AS total "
                        + "FROM tbl_bank AS b INNER JOIN tbl_bank_statement AS bs ON bs.bank_name = b.id "
                        + "WHERE b.bank_name = ?")) {
                ps1.setString(1, txtBankName.getText());
                ResultSet rs1 = ps1.executeQuery();
                while (rs1.next()) {
                    cashInBank = rs1.getDouble("total");
                }
                rs1.close();
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

//        get total cash
            try (java.sql.Connection con = dbCon.getConnection()) {
                ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT SUM(payment_in - payment_out) as total FROM tbl_cash_register");
                while (rs1.next()) {
                    totalCash = rs1.getDouble("total");
                }
                rs1.close();
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            ps = dbCon.prepareStatement(
                    "UPDATE tbl_supplier_ledger SET supplier_id=?, date=?, invoice_no=?, description=?, amount=?,comment=?, ids=? WHERE id = '" + supplierLedgerId + "'");
            if (cboBalance.getSelectionModel().getSelectedItem() == hTrans.trans("adjustment")) {
                double paidAmount = ret_Val.getValuDouble(txtPaidAmount);

                if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("cash")) {
                    // amount is subtracted before comparing, so only the increase must be covered
                    // by cash. For example, with amount 300, a new payment of 500 and 150 cash,
                    // the difference of 200 exceeds 150 and the edit is refused.
                    if (ret_Val.getValuDouble(txtPaidAmount) - amount.get() > totalCash) {
                        if ("English".equals(model.getLanguageName())) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + totalCash + " cash  avaialable");
                        } else {
                            alerts.showErrorAlertUrdu("", "صرف '" + totalCash + "' رقم موجود ہے");
                        }
                    } else {

                    ps.setInt(1, supplier_Id);
                    ps.setString(2, dpkDate.getValue().toString());
                    ps.setString(3, txtInvoice.getText());
                    ps.setString(4, "Adjustment (Cash)");
                    ps.setDouble(5, -paidAmount);
                    ps.setString(6, txtComment.getText());
                    ps.setString(7, "SLC" + supplierLedgerId);
                    // The cash register row is written before the ledger update runs;
                    // cashRegisterId from getCashRegistId decides between update and insert.
                    addCashRegister("Supplier Adjustment[" + txtSupplierName.getText() + "]", cashRegisterId);
                    ps.executeUpdate();
                    ps.getConnection().close();
                    if (isPrint) {
                        LoadingBar loadingBar = new LoadingBar(model);
                        view.getChildren().add(loadingBar.getView());
                        loadingBar.task(view, ()->{
                            printReport();
                            clearFields();
                        });
                    } else {
                        clearFields();
                    }
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    supplierAutoFill();
                    bankAutoFill();
                    model.getBtnRefresh().fire();
                    btnClose.fire();
                    }
                } else {
                    if (!isBankExsits()) {
                        if ("English".equals(model.getLanguageName())) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), "Bank name does not exist");
                            txtBankName.setText("");
                        } else {
                            alerts.showErrorAlertUrdu("", "بینک موجود نہیں ہے");
                            txtBankName.setText("");
                        }
                    } else {
                        // Same difference check against the typed bank's balance; for example,
                        // amount 300, a new payment of 350 and 40 in the bank give 50 over 40, so
                        // the edit is refused.
                        if (ret_Val.getValuDouble(txtPaidAmount) - amount.get() > cashInBank) {
                            if ("English".equals(model.getLanguageName())) {
                                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + cashInBank + " cash in bank avaialable");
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
                        ps.setString(7, "SLB" + supplierLedgerId);
                        // bankStatementId from getBankStatementId decides whether the statement
                        // row is updated or inserted.
                        addBankLedger("Supplier Adjustment [" + txtSupplierName.getText() + "]", bankStatementId);
                        ps.executeUpdate();
                        ps.getConnection().close();
                        if (isPrint) {
                            LoadingBar loadingBar = new LoadingBar(model);
                            view.getChildren().add(loadingBar.getView());
                            loadingBar.task(view, ()->{
                                printReport();
                                clearFields();
                            });
                        } else {
                            clearFields();
                        }
                        alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                        supplierAutoFill();
                        bankAutoFill();
                        model.getBtnRefresh().fire();
                        btnClose.fire();
                        }
                    }
                }

            } else {
                // Every type other than adjustment that reaches this branch is stored as payable
                // with a positive amount and the SL tag; linked cash or bank rows are left
                // unchanged.
                double paidAmount = ret_Val.getValuDouble(txtPaidAmount);

                ps.setInt(1, supplier_Id);
                ps.setString(2, dpkDate.getValue().toString());
                ps.setString(3, txtInvoice.getText());
                ps.setString(4, "Payable");
                ps.setDouble(5, paidAmount);
                ps.setString(6, txtComment.getText());
                ps.setString(7, "SL" + supplierLedgerId);
                ps.executeUpdate();
                ps.getConnection().close();

                if (isPrint) {
                    LoadingBar loadingBar = new LoadingBar(model);
                    view.getChildren().add(loadingBar.getView());
                    loadingBar.task(view, ()->{
                        printReport();
                        clearFields();
                    });
                } else {
                    clearFields();
                }
                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                supplierAutoFill();
                bankAutoFill();
                model.getBtnRefresh().fire();
                btnClose.fire();
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
