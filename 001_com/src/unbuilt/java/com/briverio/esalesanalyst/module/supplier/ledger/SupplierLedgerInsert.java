/*
 * Builds a JavaFX form for adding or editing one supplier ledger entry of type adjustment, payable
 * or discount, and writes it to the database. The constructor builds the layout in initUI. load
 * then wires the buttons, the autocomplete lists and the visibility listeners, and in edit mode
 * reloads the stored entry. A save checks the fields, the supplier and the available cash or bank
 * balance. It then inserts or updates a row in tbl_supplier_ledger and, for adjustments, a
 * matching cash register or bank statement row tied to it by an ids tag built from a prefix and
 * supplierLedgerId. Callers share state through the public fields isEdit, supplierLedgerId,
 * amount, root and pane, which must be set before the deferred edit load runs and before the form
 * is closed or saved.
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
import javafx.beans.value.ChangeListener;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

/**
 * All database work runs on the calling thread, and each helper opens and closes its own
 * connection, so no connection is held between calls.
 */
public class SupplierLedgerInsert {

    /**
     * Top-level container handed to callers through getView; it is created in the constructor
     * before initUI because initUI adds the whole layout into it.
     */
    public final StackPane view;
    private VBox vbxMain;
    private VBox content;
    private HBox hbxhader;                       //this is First box -- lblHeader --btnsclose
    private HBox hbxdatepicrTxtfild;
    /**
     * Bank name, slip and description row; its managed flag follows its visibility, so hiding it
     * for cash entries also frees its space in the layout.
     */
    public HBox hbxbankdetails;
    public HBox hbxcomment;
    public Label lblAddUser;

    public JFXDatePicker dpkDate;
    public JFXTextField txtInvoice;
    public JFXTextField txtSupplierName;
    /**
     * Holds three translated labels (adjustment, payable, discount_ledger); the chosen one decides
     * the description text, the sign of the stored amount and whether a cash or bank row is
     * written.
     */
    private JFXComboBox cboBalance;
    /**
     * Cash or bank; it is only consulted when the balance type is adjustment, and it is hidden for
     * the other two types.
     */
    public JFXComboBox cboInvoiceOn;
    public JFXTextField txtPaidAmount;
    public JFXTextField txtComment;

    private JFXTextField txtBankName;
    private JFXTextField txtSlipNo;
    private JFXTextField txtDiscription;

    private HBox hbxfutter;
    private JFXButton btnSave;
    private JFXButton btnSaveAndPrint;
    private JFXButton btnDiscard;
    /**
     * Supplied by the caller: the close handler hides pane and removes this view from root, so
     * both must be assigned before the close button is used.
     */
    public StackPane root;
    public Pane pane;

    private HBox hbxRight;
    private JFXButton btnClose;
    private HBox hbxImage;

    /**
     * Resolved from the typed supplier name at save time and read again by getPreviousBalance when
     * a receipt is printed.
     */
    private int supplier_Id;
    /**
     * On insert it gets a fresh id from getIncId; in edit mode the caller sets it to the entry
     * being changed. It is embedded in the SLC, SLB and SL tags that link the ledger row to its
     * cash or bank row.
     */
    public int supplierLedgerId;
    /**
     * Read inside the deferred task in load and again on every save to choose between insert and
     * update.
     */
    public boolean isEdit;

    /**
     * Amount of the entry being edited. editCustomerLedger subtracts it from the new paid amount
     * before the funds check, so it must be assigned before an edited adjustment is saved, because
     * the check calls amount.get().
     */
    public AtomicReference<Double> amount;
    private final JFXAutoCompletePopup bankNameAutoList = new JFXAutoCompletePopup();
    /**
     * Public popup listing every supplier with its running balance; supplierAutoFill rebuilds its
     * content after each save.
     */
    public final JFXAutoCompletePopup supplierAutoList = new JFXAutoCompletePopup();

    private Model model;
    private SearchRecord searchRecord;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    /**
     * Every helper receives the same model, so translation, language and connection settings come
     * from one place. Building the UI also runs load, which queries the supplier and bank tables,
     * so constructing this object already touches the database.
     */
    public SupplierLedgerInsert(Model model) {
        this.model = model;
        searchRecord = new SearchRecord(model);
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new Connection(model);
        this.view = new StackPane();
        initUI(view);
    }

    private void initUI(StackPane view) {
        vbxMain = new VBox();
        content = new VBox(15.0);
        hbxhader = new HBox(10.0);
        hbxdatepicrTxtfild = new HBox(10.0);
        hbxbankdetails = new HBox(10.0);
        hbxcomment = new HBox(10.0);

        dpkDate = new JFXDatePicker();
        txtInvoice = new JFXTextField();
        txtSupplierName = new JFXTextField();
        cboBalance = new JFXComboBox();
        cboInvoiceOn = new JFXComboBox();
        txtPaidAmount = new JFXTextField();
        txtComment = new JFXTextField();
        txtBankName = new JFXTextField();
        txtSlipNo = new JFXTextField();
        txtDiscription = new JFXTextField();

        hbxfutter = new HBox(10.0);
        hbxRight = new HBox(10.0);
        hbxImage = new HBox();
        btnClose = new JFXButton();

        // Header title; one style class is added here and a second is chosen by the language check
        // below.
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
        cboBalance.setPromptText(hTrans.trans("balance"));
        cboInvoiceOn.setPromptText(hTrans.trans("a_invoice_on"));
        txtPaidAmount.setPromptText(hTrans.trans("a_paid_amount"));
        txtComment.setPromptText(hTrans.trans("comment"));
        txtBankName.setPromptText(hTrans.trans("a_bank_name"));
        txtSlipNo.setPromptText(hTrans.trans("slip_no"));
        txtDiscription.setPromptText(hTrans.trans("description"));
        // The first label, adjustment, is made the default further down, and the save branches
        // test for these same translated values.
        cboBalance.getItems().addAll(hTrans.trans("adjustment"), hTrans.trans("payable"),
                hTrans.trans("discount_ledger"));
        // Cash is the default payment source, which keeps the bank fields hidden until bank is
        // chosen.
        cboInvoiceOn.getItems().addAll(hTrans.trans("cash"), hTrans.trans("bank"));
        cboInvoiceOn.setValue(hTrans.trans("cash"));

        if ("Urdu".equals(model.getLanguageName())) {
            lblAddUser.getStyleClass().add("label_urdhader");
        } else {
            lblAddUser.getStyleClass().add("label_hader");
        }
        this.styleFields();
        view.setStyle("-fx-background-color: #DBE0E7;");
        vbxMain.setPadding(new Insets(10.0));
        vbxMain.setAlignment(Pos.CENTER);
        content.setPrefWidth(550);
        content.setMaxWidth(550);
        content.setPadding(new Insets(10.0));
        hbxhader.setPadding(new Insets(10.0));

        dpkDate.setPrefWidth(500);
        HBox.setHgrow(dpkDate, Priority.ALWAYS);
        txtInvoice.setPrefWidth(500);
        HBox.setHgrow(dpkDate, Priority.ALWAYS);
        cboBalance.setMaxWidth(Double.POSITIVE_INFINITY);
        cboInvoiceOn.setMaxWidth(Double.POSITIVE_INFINITY);
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        hbxImage.setPrefWidth(35);
        hbxImage.setPrefHeight(35);

        btnClose.setGraphic(hbxImage);
        hbxRight.getChildren().add(btnClose);
        HBox.setHgrow(txtSupplierName, Priority.ALWAYS);
        HBox.setHgrow(txtBankName, Priority.ALWAYS);
        HBox.setHgrow(txtSlipNo, Priority.ALWAYS);
        HBox.setHgrow(txtDiscription, Priority.ALWAYS);

        hbxdatepicrTxtfild.getChildren().addAll(dpkDate, txtInvoice);
        txtPaidAmount.setPrefWidth(500);
        txtComment.setPrefWidth(500);
        hbxbankdetails.getChildren().addAll(txtBankName, txtSlipNo, txtDiscription);
        hbxcomment.getChildren().addAll(txtPaidAmount, txtComment);
        // Binding managed to visible on the bank row and on cboInvoiceOn makes a hidden control
        // take no room in the VBox.
        hbxbankdetails.managedProperty().bind(hbxbankdetails.visibleProperty());
        cboInvoiceOn.managedProperty().bind(cboInvoiceOn.visibleProperty());

        content.getStyleClass().add("component-spacing");
        hbxRight.getStyleClass().add("hbxRight-Button");
        // The default is set before othersVariablesAction attaches the balance listener, so this
        // assignment does not trigger the show and clear logic.
        cboBalance.setValue(hTrans.trans("adjustment"));
        hbxhader.getChildren().addAll(lblAddUser, hbxRight);

        hbxfutter.getChildren().addAll(btnSave, btnSaveAndPrint, btnDiscard);
        content.getChildren().addAll(hbxhader, hbxdatepicrTxtfild, txtSupplierName, cboBalance, cboInvoiceOn,
                hbxbankdetails, hbxcomment, hbxfutter);

        vbxMain.getChildren().add(content);
        view.getChildren().add(vbxMain);

        // Runs last because it attaches handlers and listeners to the controls created above.
        load();
    }

    public StackPane getView() {
        return view;
    }

    /**
     * Adds only CSS style class names; the look itself comes from the application stylesheet.
     */
    private void styleFields() {
        lblAddUser.getStyleClass().add("label_Header");
        content.getStyleClass().add("Contentradius");
        hbxhader.getStyleClass().add("hbx_Header");
        hbxRight.getStyleClass().add("hbx_Right");
        btnClose.getStyleClass().add("btnCancel");
        hbxImage.getStyleClass().add("ImgClose");
        hbxfutter.getStyleClass().add("hbx_Futter");
    }

    /**
     * Returns true at once when every field, including the bank name, is filled. Otherwise it
     * builds a numbered list of what is missing and applies conditional rules: invoice-on is
     * required only for adjustments, the bank name only when bank is chosen. For example, a cash
     * adjustment with date, supplier and amount filled but no bank name fails the first test, adds
     * no lines and still returns true at the end.
     */
    private boolean isNotFieldsEmpty() {
        if (dpkDate.getValue() != null && !txtSupplierName.getText().isEmpty()
                && cboBalance.getSelectionModel().getSelectedItem() != null
                && cboInvoiceOn.getSelectionModel().getSelectedItem() != null
                && !txtBankName.getText().isEmpty()
                && !txtPaidAmount.getText().isEmpty()) {
            return true;
        } else {
            // num counts the missing fields so each line is numbered; a missing date and an empty
            // amount give "1. <date prompt>" and "2. <amount prompt>", each on its own line.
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
            // These checks use ==, so they only match when trans hands back the same String
            // instance that was placed in the combo items.
            if (cboBalance.getSelectionModel()
                    .getSelectedItem() == hTrans.trans("adjustment")
                    && cboInvoiceOn.getSelectionModel().getSelectedItem() == null) {
                message += ++num + ". " + cboInvoiceOn.getPromptText() + "\n";
            }
            if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("bank")
                    && txtBankName.getText().isEmpty()) {
                message += ++num + ". " + txtBankName.getPromptText() + "\n";
            }

            if (txtPaidAmount.getText().isEmpty()) {
                message += ++num + ". " + txtPaidAmount.getPromptText() + "\n";
            }
            // check if the message contains any data
            if (!message.isEmpty()) {
                // Asterisks are removed from the prompt texts before they are shown in the error
                // alert.
                alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
                return false;
            }
        }

        // Reached when the first test failed but no rule added a line, which accepts a form that
        // only lacks the optional bank name.
        return true;
    }

    /**
     * Loads every bank name into the autocomplete popup bound to txtBankName; on a database error
     * the popup keeps whatever list it had before.
     */
    private void bankAutoFill() {
        SQL sql = new SQL(model);

        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // The result set comes from the connection opened in the try header, and closing that
            // connection ends it.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT bank_name FROM tbl_bank");
            while (rs.next()) {
                list.add(rs.getString("bank_name"));
            }

            sql.setAutoList(txtBankName, list, bankNameAutoList);
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Exact-name lookup on tbl_supplier. Only the presence of a row matters, so the query selects
     * null. If an SQLException occurs it is logged and control falls through to return true.
     */
    private boolean isSupplierExists() {
        SQL sql = new SQL(model);

        try (java.sql.Connection con = dbCon.getConnection()) {
            PreparedStatement ps = con.prepareStatement("SELECT null FROM tbl_supplier Where name=?");
            ps.setString(1, txtSupplierName.getText());
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                return true;
            } else {
                return false;
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return true;
    }

    /**
     * Same existence test against tbl_bank by exact bank name, also falling through to true after
     * a logged SQLException.
     */
    private boolean isBankExsits() {
        SQL sql = new SQL(model);

        try (java.sql.Connection con = dbCon.getConnection()) {
            PreparedStatement ps = con.prepareStatement("SELECT null FROM tbl_bank Where bank_name = ?");
            ps.setString(1, txtBankName.getText());
            ResultSet rs = ps.executeQuery();

            if (rs.next()) {
                return true;
            } else {
                return false;
            }

        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return true;
    }

    /**
     * The query must have exactly one parameter; the method returns the first column of the first
     * row. It returns 0 when no row matches or the query fails, and callers store that 0 as the
     * id.
     */
    private int getIdByName(String query, String name) {
        try (java.sql.Connection con = dbCon.getConnection();
                PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, name);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    return rs.getInt(1);
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return 0;
    }

    /**
     * Sets up the behaviour that the layout alone does not give. It hides the individual bank
     * fields, defaults the date to today, limits the paid amount to floating point input, loads
     * the bank autocomplete and registers the close handler and the listeners that show or hide
     * fields by entry type.
     */
    private void othersVariablesAction() {
        SQL sql = new SQL(model);
        Func functions = new Func(model);
        InputRestrict input = new InputRestrict();

        // The fields start hidden; the cboInvoiceOn listener shows them only when bank is
        // selected.
        this.txtSlipNo.setVisible(false);
        this.txtBankName.setVisible(false);
        this.txtDiscription.setVisible(false);
        sql.configDatePicker(dpkDate);
        functions.showDateOnClicked(dpkDate);
        dpkDate.setValue(LocalDate.now());
        // Limits the amount field to floating point input, so getValuDouble reads a number there
        // during save.
        input.setFloatingPointValidation(txtPaidAmount);
        txtSlipNo.managedProperty().bind(txtSlipNo.visibleProperty());
        txtBankName.managedProperty().bind(txtBankName.visibleProperty());
        txtDiscription.managedProperty().bind(txtDiscription.visibleProperty());
        cboBalance.managedProperty().bind(cboBalance.visibleProperty());
        cboInvoiceOn.managedProperty().bind(cboInvoiceOn.visibleProperty());

        bankAutoFill();
        // Closing hides the caller's overlay pane, detaches this view and clears the keyboard
        // shortcuts registered in load by passing null for every slot.
        btnClose.setOnAction((event) -> {
            pane.setVisible(false);
            root.getChildren().removeAll(getView());
            hView.buttonShortcut(null, null, null, null, null, null);
        });

        // Choosing adjustment shows the cash or bank selector, resets it to cash and empties the
        // bank fields. Choosing payable or discount hides the selector and all bank fields, since
        // neither type writes a cash or bank row.
        cboBalance.valueProperty().addListener((ChangeListener<Object>) (observable, oldValue, newValue) -> {
            if (cboBalance.getSelectionModel().getSelectedItem() == hTrans.trans("adjustment")) {
                cboInvoiceOn.setVisible(true);
                cboInvoiceOn.setValue(hTrans.trans("cash"));
                txtBankName.clear();
                txtSlipNo.clear();
                txtDiscription.clear();
            } else if (cboBalance.getSelectionModel().getSelectedItem() == hTrans.trans("payable")
                    || cboBalance.getSelectionModel()
                            .getSelectedItem() == hTrans.trans("discount_ledger")) {
                cboInvoiceOn.setVisible(false);
                txtBankName.setVisible(false);
                txtSlipNo.setVisible(false);
                txtDiscription.setVisible(false);
            }
        });

        // Controls the visibility of the whole bank row; the value listener below controls the
        // three fields inside it, and both must be visible for the bank inputs to appear.
        cboInvoiceOn.setOnAction((event) -> {
            if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("cash")) {
                this.hbxbankdetails.setVisible(false);
            } else if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("bank")) {
                this.hbxbankdetails.setVisible(true);
            }
        });

        // Runs on any change of value, including the setValue calls in clearFields and in the
        // balance listener, so resetting to cash hides the bank fields as well.
        cboInvoiceOn.valueProperty().addListener(observable -> {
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
     * Writes an outflow to tbl_cash_register: payment_in is 0 and payment_out is the paid amount.
     * With cashRegisterId 0 a new id comes from getIncId; a non-zero id reuses the row id of the
     * entry being edited. supplierLedgerId must already be set, because it forms the SLC tag.
     */
    private void addCashRegister(String detale, int cashRegisterId) {
        ReturnValue ret_Val = new ReturnValue();
        SQL sql = new SQL(model);

        int cashId = cashRegisterId == 0 ? sql.getIncId("tbl_cash_register") : cashRegisterId;
        try {
            // This statement is prepared through the dbCon helper rather than a try-with-resources
            // connection, so its connection is closed explicitly after the update.
            PreparedStatement ps = dbCon
                    .prepareStatement("INSERT INTO tbl_cash_register(id, description, payment_in, payment_out, date, ids"
                            + ") VALUES (?,?,?,?,?,?)");
            ps.setInt(1, cashId);
            ps.setString(2, detale);
            ps.setInt(3, 0);
            ps.setDouble(4, ret_Val.getValuDouble(txtPaidAmount));
            ps.setString(5, dpkDate.getValue().toString());
            // The SLC tag links this cash row to the ledger entry; getCashRegistId and
            // deleteSupplierLedgerContainData find it by this tag.
            ps.setString(6, "SLC" + supplierLedgerId);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Writes an outflow to tbl_bank_statement for the bank named in txtBankName. The bank_name
     * column receives the bank's numeric id as text, matching the join on bs.bank_name = b.id used
     * for bank balances. A bankList of 0 allocates a new id; a non-zero value reuses the id from
     * the edited entry.
     */
    private void addBankLedger(String detale, int bankList) {
        SQL sql = new SQL(model);
        ReturnValue ret_Val = new ReturnValue();

        // getIdByName returns 0 when the name is not found, and that 0 would be stored as the bank
        // reference.
        int bankId = getIdByName("SELECT id FROM tbl_bank WHERE bank_name = ?", txtBankName.getText());
        int bankListId = bankList == 0 ? sql.getIncId("tbl_bank_statement") : bankList;

        try {
            PreparedStatement ps = dbCon
                    .prepareStatement(
                            "INSERT INTO tbl_bank_statement(id, date, ids, bank_name, slip, payment_in, payment_out, description"
                                    + ") VALUES (?,?,?,?,?,?,?,?)");
            ps.setInt(1, bankListId);
            ps.setString(2, dpkDate.getValue().toString());
            // The SLB tag ties the bank row to the ledger entry, the way SLC does for cash rows.
            ps.setString(3, "SLB" + supplierLedgerId);
            ps.setString(4, String.valueOf(bankId));
            ps.setString(5, txtSlipNo.getText());
            ps.setInt(6, 0);
            ps.setDouble(7, ret_Val.getValuDouble(txtPaidAmount));
            ps.setString(8, detale);
            ps.executeUpdate();
            ps.getConnection().close();

        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Handles both Save and Save and Print. It first reads the selected bank's balance and the
     * total cash balance, then checks the fields and the supplier. New entries are inserted by
     * type here; in edit mode discounts are updated here and every other type goes to
     * editCustomerLedger.
     */
    private void btnSaveOnAction(boolean isPrint) {
        ReturnValue ret_Val = new ReturnValue();
        SQL sql = new SQL(model);
        double cashInBank = 0;
        double totalCash = 0;

        // The bank balance is the sum of payment_in minus payment_out over the statement rows of
        // the named bank. For example, 5000 in and 1200 out give 3800. With no rows, SUM yields
        // SQL NULL and getDouble returns 0.
        try (java.sql.Connection con = dbCon.getConnection()) {
            PreparedStatement ps = con.prepareStatement(
                    "SELECT SUM(payment_in - payment_out) AS total FROM tbl_bank AS b INNER JOIN tbl_bank_statement AS bs ON bs.bank_name = b.id "
                            + "WHERE b.bank_name = ?");
            ps.setString(1, txtBankName.getText());
            ResultSet rs = ps.executeQuery();

            while (rs.next()) {
                cashInBank = rs.getDouble("total");
            }
            rs.close();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }

        // The cash balance covers every row of the cash register, not just this supplier's,
        // because the check is about cash on hand.
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con,
                    "SELECT SUM(payment_in - payment_out) as total FROM tbl_cash_register");

            while (rs.next()) {
                totalCash = rs.getDouble("total");
            }
            rs.close();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }

        if (isNotFieldsEmpty()) {
            // The supplier must already exist under the exact typed name; the entry is not created
            // and an error in the current language is shown instead.
            if (!isSupplierExists()) {
                if ("English".equals(model.getLanguageName())) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), "Supplier name does not exists");
                } else {
                    alerts.showErrorAlertUrdu("", "فروخت کارموجود نہیں ہے");

                }
            } else if (!isEdit) {
                supplier_Id = getIdByName("SELECT id FROM tbl_supplier WHERE name = ?", txtSupplierName.getText());
                supplierLedgerId = sql.getIncId("tbl_supplier_ledger");
                try {
                    // The insert is prepared once; each branch below sets its own parameters, and
                    // branches that only show an alert leave it unexecuted.
                    PreparedStatement ps = dbCon.prepareStatement(
                            "INSERT INTO tbl_supplier_ledger(supplier_id, date, invoice_no, description, amount, id,comment, ids"
                                    + ") VALUES (?,?,?,?,?,?,?,?)");
                    if (cboBalance.getSelectionModel().getSelectedItem() == hTrans.trans("adjustment")) {
                        double paidAmount = ret_Val.getValuDouble(txtPaidAmount);
                        if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("cash")) {
                            // Cash adjustments cannot exceed the cash on hand. For example, with
                            // 1000 available and 1500 entered, the alert reports 1000.0 and
                            // nothing is written.
                            if (ret_Val.getValuDouble(txtPaidAmount) > totalCash) {
                                if ("English".equals(model.getLanguageName())) {
                                    alerts.showErrorAlert(hTrans.trans("a_title_error"),
                                            "Only " + totalCash + " cash  avaialable");
                                } else {
                                    alerts.showErrorAlertUrdu("", "صرف '" + totalCash + "' رقم موجود ہے");

                                }
                            } else {
                                ps.setInt(1, supplier_Id);
                                ps.setString(2, dpkDate.getValue().toString());
                                ps.setString(3, txtInvoice.getText());
                                ps.setString(4, "Adjustment (Cash)");
                                // Adjustments and discounts are stored as negative amounts, which
                                // lowers the supplier's summed balance; payables are stored as
                                // positive amounts.
                                ps.setDouble(5, -paidAmount);
                                ps.setInt(6, supplierLedgerId);
                                ps.setString(7, txtComment.getText());
                                ps.setString(8, "SLC" + supplierLedgerId);
                                // The cash register row is written before the ledger row, using
                                // the same supplierLedgerId in its SLC tag.
                                addCashRegister("Supplier Adjustment[" + txtSupplierName.getText() + "]", 0);
                                ps.executeUpdate();
                                ps.getConnection().close();
                                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));

                                // When printing, the loading bar task runs printReport and only
                                // then clearFields, because the receipt reads the values still in
                                // the form.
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

                                // Refreshes the supplier balances in the autocomplete and fires
                                // the model's refresh button so other views pick up the new entry.
                                supplierAutoFill();
                                model.getBtnRefresh().fire();
                            }
                        } else if (!isBankExsits()) {

                            if ("English".equals(model.getLanguageName())) {
                                alerts.showErrorAlert(hTrans.trans("a_title_error_save"), "Bank name does not exist");
                                this.txtBankName.setText("");
                            } else {

                                alerts.showErrorAlertUrdu("", "بینک موجود نہیں ہے");
                                this.txtBankName.setText("");
                            }
                        } else if (ret_Val.getValuDouble(txtPaidAmount) > cashInBank) {
                            if ("English".equals(model.getLanguageName())) {
                                alerts.showErrorAlert(hTrans.trans("a_title_error"),
                                        "Only " + cashInBank + " cash in bank avaialable");
                            } else {

                                alerts.showErrorAlertUrdu("", " بینک میں صرف '" + cashInBank + "' رقم موجود ہے");

                            }
                        } else {
                            ps.setInt(1, supplier_Id);
                            ps.setString(2, dpkDate.getValue().toString());
                            ps.setString(3, txtInvoice.getText());
                            ps.setString(4, "Adjustment (Bank)");
                            ps.setDouble(5, -paidAmount);
                            ps.setInt(6, supplierLedgerId);
                            ps.setString(7, txtComment.getText());
                            ps.setString(8, "SLB" + supplierLedgerId);
                            // The bank statement row is written before the ledger row and shares
                            // the SLB tag with it.
                            addBankLedger("Supplier Adjustment[" + txtSupplierName.getText() + "]", 0);
                            ps.executeUpdate();
                            ps.getConnection().close();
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
                            model.getBtnRefresh().fire();
                        }
                    } else if (cboBalance.getSelectionModel()
                            .getSelectedItem() == hTrans.trans("discount_ledger")) {
                        double paidAmount = ret_Val.getValuDouble(txtPaidAmount);
                        ps.setInt(1, supplier_Id);
                        ps.setString(2, dpkDate.getValue().toString());
                        ps.setString(3, txtInvoice.getText());
                        ps.setString(4, "Discount");
                        ps.setDouble(5, -paidAmount);
                        ps.setInt(6, supplierLedgerId);
                        ps.setString(7, txtComment.getText());
                        ps.setString(8, "SLC" + supplierLedgerId);
                        ps.executeUpdate();
                        ps.getConnection().close();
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
                        model.getBtnRefresh().fire();
                    } else {
                        double paidAmount = ret_Val.getValuDouble(txtPaidAmount);
                        ps.setInt(1, supplier_Id);
                        ps.setString(2, dpkDate.getValue().toString());
                        ps.setString(3, txtInvoice.getText());
                        ps.setString(4, "Payable");
                        ps.setDouble(5, paidAmount);
                        ps.setInt(6, supplierLedgerId);
                        ps.setString(7, txtComment.getText());
                        ps.setString(8, "SL" + supplierLedgerId);
                        ps.executeUpdate();
                        ps.getConnection().close();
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
                        model.getBtnRefresh().fire();
                    }

                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }
            } else {

                // In edit mode a discount is updated in place here; it neither deletes nor writes
                // linked cash or bank rows.
                if (cboBalance.getSelectionModel()
                        .getSelectedItem() == hTrans.trans("discount_ledger")) {
                    try {

                        // The WHERE clause targets the entry id set by the caller. The supplier id
                        // is looked up again from the typed name, so changing the name moves the
                        // entry to that supplier.
                        PreparedStatement ps = dbCon.prepareStatement(
                                "UPDATE tbl_supplier_ledger SET supplier_id=?, date=?, invoice_no=?, description=?, amount=?,comment=?, ids=? WHERE id = '"
                                        + supplierLedgerId + "'");
                        double paidAmount = ret_Val.getValuDouble(txtPaidAmount);

                        supplier_Id = getIdByName("SELECT id FROM tbl_supplier WHERE name = ?",
                                txtSupplierName.getText());
                        ps.setInt(1, this.supplier_Id);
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

                            loadingBar.task(view, () -> {
                                printReport();
                                clearFields();
                            });
                        } else {
                            clearFields();
                        }
                        alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                        supplierAutoFill();
                        model.getBtnRefresh().fire();
                        // Firing the close button's action removes the form once the edit is
                        // stored.
                        btnClose.fire();
                    } catch (SQLException ex) {
                        Logger.getLogger(SupplierLedgerInsert.class.getName()).log(Level.SEVERE, null, ex);
                    }
                } else {
                    this.editCustomerLedger(isPrint);
                }
            }
        }
    }

    /**
     * Wrapped in runLater because it is also called from the loading bar task, and controls must
     * be changed on the JavaFX thread. Restoring adjustment and cash lets the listeners hide the
     * bank fields, and focus returns to the supplier name for the next entry.
     */
    private void clearFields() {
        Platform.runLater(() -> {
            this.txtInvoice.clear();
            this.txtSupplierName.setText("");
            this.cboBalance.setValue(hTrans.trans("adjustment"));
            this.cboInvoiceOn.setValue(hTrans.trans("cash"));
            this.txtBankName.clear();
            this.txtSlipNo.clear();
            this.txtDiscription.clear();
            this.txtPaidAmount.clear();
            this.txtComment.clear();
            this.txtSupplierName.requestFocus();
        });
    }

    /**
     * Wires the form after the layout exists. The autocomplete lists are filled first, then the
     * buttons, then the field behaviour.
     */
    private void load() {

        supplierAutoFill();

        btnSave.setOnAction(event -> btnSaveOnAction(false));

        this.btnSaveAndPrint.setOnAction(event -> btnSaveOnAction(true));

        this.btnDiscard.setOnAction(event -> clearFields());

        this.othersVariablesAction();
        // The edit reload is deferred because load runs inside the constructor. This gives the
        // caller time to set isEdit and supplierLedgerId on the new object before the check runs.
        Platform.runLater(() -> {
            if (isEdit)
                this.getSupplierLedgerData();
        });

        // btn Shortcut
        hView.buttonShortcut(btnSave, null, null, null, btnDiscard, btnClose);
    }

    /**
     * Lists every supplier with the sum of its ledger amounts. The LEFT JOIN keeps suppliers with
     * no entries; their SUM is NULL, so getDouble gives 0. For example, a payable of 500 and an
     * adjustment of -200 show as balance 300.
     */
    private void supplierAutoFill() {

        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<HBox> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con,
                    "SELECT name, SUM(sl.amount) AS amount FROM tbl_supplier AS s LEFT JOIN tbl_supplier_ledger AS sl ON s.id = sl.supplier_id GROUP BY s.name");
            while (rs.next()) {
                HBox hbx = new HBox();
                Label lblProduct = new Label(rs.getString("name"));
                Label lblQty = new Label("[Bal " + formatter.getAmtVal(rs.getDouble("amount")).toPlainString() + "]");
                lblProduct.setMaxWidth(Double.MAX_VALUE);
                HBox.setHgrow(lblProduct, Priority.ALWAYS);
                hbx.getChildren().addAll(lblProduct, lblQty);
                list.add(hbx);
            }
            // Both callbacks passed to setAutoList1 are empty, so picking a supplier only fills
            // the text field.
            sql.setAutoList1(txtSupplierName, list, supplierAutoList, () -> {
            }, () -> {
            });

        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Does nothing when no ReceiptBillService is registered. Otherwise it computes the balance
     * before and after this entry and sends them with the date, supplier and type to a report
     * chosen by printer and language.
     */
    public void printReport() {

        Services.get(ReceiptBillService.class).ifPresent(receiptService -> {
            receiptService.setModel(model);

            Formatter formatter = new Formatter();
            ReturnValue rv = new ReturnValue();
            SQL sql = new SQL(model);
            String reportName = "";

            Map parameters = new HashMap();
            // getPreviousBalance relies on supplierLedgerId and supplier_Id still holding the
            // values from the save that just ran.
            double previousBalance = getPreviousBalance();
            double remainingAmt = 0;
            // Adjustments and discounts lower the balance and payables raise it. For example, a
            // previous balance of 1000 with an adjustment of 300 gives 700; a payable of 300 would
            // give 1300.
            if (cboBalance.getSelectionModel().getSelectedItem().toString().equals(hTrans.trans("adjustment"))
                    || cboBalance.getSelectionModel().getSelectedItem().toString()
                            .equals(hTrans.trans("discount_ledger"))) {
                remainingAmt = previousBalance - rv.getValuDouble(txtPaidAmount);
            } else {
                remainingAmt = previousBalance + rv.getValuDouble(txtPaidAmount);
            }
            parameters.put("date", sql.getDateFormateForReceipt(dpkDate.getValue().toString()));
            parameters.put("supplierName", txtSupplierName.getText());
            parameters.put("type", cboBalance.getSelectionModel().getSelectedItem().toString());
            parameters.put("paidAmt", formatter.getAmtVal(rv.getValuDouble(txtPaidAmount)).toPlainString());
            parameters.put("previousAmt", formatter.getAmtVal(previousBalance).toPlainString());
            parameters.put("remainingAmt", formatter.getAmtVal(remainingAmt).toPlainString());

            // The default printer's name decides between two report layouts, and the language
            // decides between the English and Urdu versions of each.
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

            receiptService.supplierLedger(reportName, parameters);

        });

    }

    /**
     * Sums this supplier's ledger amounts over the rows whose id is below the current entry's,
     * which gives the balance before this entry; it returns 0 when there are none or on error.
     */
    private double getPreviousBalance() {
        double previousBalance = 0;

        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con,
                    "SELECT SUM(cl.amount) FROM tbl_supplier_ledger AS cl INNER JOIN tbl_supplier AS c ON cl.supplier_id = c.id "
                            + "WHERE cl.id < '" + supplierLedgerId + "' AND c.id = '"
                            + supplier_Id + "'");
            while (rs.next()) {
                previousBalance = rs.getDouble(1);
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return previousBalance;
    }

    /**
     * Restores the entry type and payment source for an entry being edited. The first ten
     * characters of the stored description are compared with the translated labels: "Adjustment
     * (Cash)" becomes "Adjustment", "Discount" stays as is, and anything else selects payable.
     * Setting cboBalance also runs its listener.
     */
    private void getSupplierLedgerData() {

        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con,
                    "SELECT LEFT(description, 10) FROM tbl_supplier_ledger WHERE id = '" + this.supplierLedgerId + "'");

            if (rs.next()) {
                if (rs.getString(1).equals(hTrans.trans("adjustment"))) {
                    cboBalance.setValue(hTrans.trans("adjustment"));
                } else if (rs.getString(1).equals(hTrans.trans("discount_ledger"))) {
                    cboBalance.setValue(hTrans.trans("discount_ledger"));

                } else {
                    cboBalance.setValue(hTrans.trans("payable"));
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }

        try (java.sql.Connection con = dbCon.getConnection()) {
            // Removing ")" and "Adjustment (" reduces "Adjustment (Bank)" to "Bank" and
            // "Adjustment (Cash)" to "Cash". Other descriptions such as "Payable" stay unchanged
            // and fall to the cash branch.
            ResultSet rs1 = dbCon.csExecuteQuery(con,
                    "SELECT LEFT (REPLACE(REPLACE(description, ')',''), 'Adjustment ("
                            + "',''), 10) FROM tbl_supplier_ledger WHERE id = '"
                            + this.supplierLedgerId + "'");
            if (rs1.next()) {
                if (rs1.getString(1).equals(hTrans.trans("bank"))) {
                    this.cboInvoiceOn.setValue(hTrans.trans("bank"));
                    this.hbxbankdetails.setVisible(true);
                    this.txtBankName.setVisible(true);
                    this.txtSlipNo.setVisible(true);
                    this.txtDiscription.setVisible(true);
                    // get bank name and slip no
                    try (java.sql.Connection bankCon = dbCon.getConnection()) {
                        ResultSet rs2 = dbCon.csExecuteQuery(bankCon,
                                "SELECT b.bank_name, bs.slip FROM tbl_supplier_ledger AS cl "
                                        + "INNER JOIN tbl_bank_statement AS bs ON cl.ids = bs.ids "
                                        + "INNER JOIN tbl_bank AS b ON bs.bank_name = b.id "
                                        + "WHERE cl.id = '" + this.supplierLedgerId + "'");

                        if (rs2.next()) {
                            this.txtBankName.setText(rs2.getString("bank_name"));
                            // Setting the bank name text can open its autocomplete popup, so it is
                            // hidden again on the JavaFX thread.
                            Platform.runLater(() -> {
                                bankNameAutoList.hide();
                            });
                            this.txtSlipNo.setText(rs2.getString("slip"));
                        }
                    }
                } else {
                    this.hbxbankdetails.setVisible(false);
                    this.cboInvoiceOn.setValue(hTrans.trans("cash"));
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns the id of the bank statement row tagged SLB plus the entry id, or 0 if there is
     * none, so the row can be written back under the same id after an edit.
     */
    private int getBankStatementId(int supplierLedgerId) {
        int id = 0;
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con,
                    "SELECT id FROM tbl_bank_statement WHERE ids = 'SLB" + supplierLedgerId + "'");
            if (rs1.next()) {
                id = rs1.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return id;
    }

    /**
     * Cash register counterpart of getBankStatementId, using the SLC tag and also returning 0 when
     * no row exists.
     */
    private int getCashRegistId(int supplierLedgerId) {
        int id = 0;
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con,
                    "SELECT id FROM tbl_cash_register WHERE ids = 'SLC" + supplierLedgerId + "'");
            if (rs1.next()) {
                id = rs1.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return id;
    }

    /**
     * Deletes both the cash and the bank row linked to the entry, whichever exists. An edit that
     * switches cash to bank, or adjustment to payable, then leaves no old movement behind.
     */
    private void deleteSupplierLedgerContainData(int supplierLedgerId) {
        // delete from cashRegister & bank statement

        try {
            PreparedStatement ps = dbCon
                    .prepareStatement("DELETE FROM tbl_cash_register WHERE ids = 'SLC" + supplierLedgerId + "'");
            ps.execute();
            ps.getConnection().close();
            PreparedStatement ps4 = dbCon
                    .prepareStatement("DELETE FROM tbl_bank_statement WHERE ids = 'SLB" + supplierLedgerId + "'");
            ps4.execute();
            ps4.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Updates an existing entry of type adjustment or payable. The old cash and bank row ids are
     * read before deleteSupplierLedgerContainData removes those rows, so the new row keeps the
     * same id; when the old entry used the other source, the id is 0 and a new one is allocated.
     */
    private void editCustomerLedger(boolean isPrint) {
        ReturnValue ret_Val = new ReturnValue();
        SQL sql = new SQL(model);

        supplier_Id = getIdByName("SELECT id FROM tbl_supplier WHERE name = ?", txtSupplierName.getText());
        int cashRegisterId = getCashRegistId(supplierLedgerId);
        int bankStatementId = getBankStatementId(supplierLedgerId);

        try {
            double cashInBank = 0;
            double totalCash = 0;

            // These balances are read while the old linked rows still exist, so they still include
            // the entry's current outflow.
            try (java.sql.Connection con = dbCon.getConnection()) {
                PreparedStatement psBank = con.prepareStatement(
                        "SELECT SUM(payment_in - payment_out) AS total FROM tbl_bank AS b INNER JOIN tbl_bank_statement AS bs ON bs.bank_name = b.id "
                                + "WHERE b.bank_name = ?");
                psBank.setString(1, txtBankName.getText());
                ResultSet rs1 = psBank.executeQuery();

                while (rs1.next()) {
                    cashInBank = rs1.getDouble("total");
                }
                rs1.close();
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // get cash total
            try (java.sql.Connection con = dbCon.getConnection()) {
                ResultSet rs1 = dbCon.csExecuteQuery(con,
                        "SELECT SUM(payment_in - payment_out) as total FROM tbl_cash_register");

                while (rs1.next()) {
                    totalCash = rs1.getDouble("total");
                }
                rs1.close();
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }

            PreparedStatement ps = dbCon.prepareStatement(
                    "UPDATE tbl_supplier_ledger SET supplier_id=?, date=?, invoice_no=?, description=?, amount=?,comment=?, ids=? WHERE id = '"
                            + this.supplierLedgerId + "'");

            if (cboBalance.getSelectionModel().getSelectedItem() == hTrans.trans("adjustment")) {
                double paidAmount = ret_Val.getValuDouble(txtPaidAmount);
                if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("cash")) {
                    // The old amount is subtracted because its outflow is still counted in
                    // totalCash. For example, changing 400 to 600 with 300 available checks 200
                    // against 300 and is allowed.
                    if (ret_Val.getValuDouble(txtPaidAmount) - amount.get() > totalCash) {
                        if ("English".equals(model.getLanguageName())) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error"),
                                    "Only " + totalCash + " cash  avaialable");
                        } else {
                            alerts.showErrorAlertUrdu("", "صرف '" + totalCash + "' رقم موجود ہے");

                        }
                    } else {
                        ps.setInt(1, this.supplier_Id);
                        ps.setString(2, dpkDate.getValue().toString());
                        ps.setString(3, txtInvoice.getText());
                        ps.setString(4, "Adjustment (Cash)");
                        ps.setDouble(5, -paidAmount);
                        ps.setString(6, txtComment.getText());
                        ps.setString(7, "SLC" + supplierLedgerId);
                        // delete from cashRegister & Bank
                        deleteSupplierLedgerContainData(supplierLedgerId);
                        addCashRegister("Supplier Adjustment[" + txtSupplierName.getText() + "]", cashRegisterId);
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
                        alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                        supplierAutoFill();
                        model.getBtnRefresh().fire();
                        btnClose.fire();
                    }
                } else if (!isBankExsits()) {

                    if ("English".equals(model.getLanguageName())) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_save"), "Bank name does not exist");
                        this.txtBankName.setText("");
                    } else {
                        alerts.showErrorAlertUrdu("", "بینک موجود نہیں ہے");
                        this.txtBankName.setText("");
                    }
                } else if (ret_Val.getValuDouble(txtPaidAmount) - amount.get() > cashInBank) {
                    if ("English".equals(model.getLanguageName())) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error"),
                                "Only " + cashInBank + " cash in bank avaialable");
                    } else {

                        alerts.showErrorAlertUrdu("", " بینک میں صرف '" + cashInBank + "' رقم موجود ہے");

                    }
                } else {
                    ps.setInt(1, this.supplier_Id);
                    ps.setString(2, dpkDate.getValue().toString());
                    ps.setString(3, txtInvoice.getText());
                    ps.setString(4, "Adjustment (Bank)");
                    ps.setDouble(5, -paidAmount);
                    ps.setString(6, txtComment.getText());
                    ps.setString(7, "SLB" + supplierLedgerId);
                    // delete from cashRegister & Bank
                    deleteSupplierLedgerContainData(supplierLedgerId);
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
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    supplierAutoFill();
                    model.getBtnRefresh().fire();
                    btnClose.fire();

                }
            } else {
                double paidAmount = ret_Val.getValuDouble(txtPaidAmount);
                ps.setInt(1, this.supplier_Id);
                ps.setString(2, dpkDate.getValue().toString());
                ps.setString(3, txtInvoice.getText());
                ps.setString(4, "Payable");
                ps.setDouble(5, paidAmount);
                ps.setString(6, txtComment.getText());
                ps.setString(7, "SL" + supplierLedgerId);
                // delete from cashRegister & Bank
                deleteSupplierLedgerContainData(supplierLedgerId);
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
                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                supplierAutoFill();
                model.getBtnRefresh().fire();
                btnClose.fire();
            }

        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

}
