/*
 * Builds and runs a JavaFX form that posts customer ledger entries of three kinds (adjustment,
 * cash out and discount) and edits an existing entry. The constructor lays out the form and wires
 * its handlers. save checks the inputs, confirms that the customer (and the bank, where one is
 * used) exists, and writes a tbl_customer_ledger row. For adjustments and cash outs it also writes
 * a tbl_cash_register or tbl_bank_statement row, linked through an ids tag made from the ledger id
 * with a CLC or CLB prefix. Edit mode depends on the public isEdit and customerLedgerId fields
 * being set before the deferred load runs. Each save rebuilds the autocomplete lists, fires the
 * model's refresh button and can print a receipt through ReceiptBillService.
 */
package com.briverio.esalesanalyst.module.customer.ledger;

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
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

public class CustomerLedgerInsert {

    /**
     * Root node handed out by getView. The constructor assigns it before initUI runs, so every
     * later method can add overlays such as the loading bar to it.
     */
    public StackPane view;
    private VBox vbxMain;
    private VBox content;
    private HBox hbxHeader;
    public Label lblHeader;
    private JFXButton btnClose;
    private HBox hbxImage;
    private GridPane gdpCustomerLedger;
    public JFXDatePicker dpkDate;
    public JFXTextField txtCustomerName;
    private JFXTextField txtCustomerCurrentBal;
    /**
     * Entry type, holding the translated adjustment, cash_out and discount_ledger labels. save,
     * editCustomerLedger and printReport branch on the selected label, and its listener rearranges
     * the grid rows.
     */
    public JFXComboBox cboBalance;
    public JFXTextField txtPaidAmount;
    public JFXTextField txtComment;
    /**
     * Payment method, cash or bank. It is removed from the grid for discounts, and its listener
     * shows or hides the bank name, slip and description fields.
     */
    public JFXComboBox cbxCash;
    public JFXTextField txtDescription;
    public JFXTextField txtBankName;
    public JFXTextField txtSlip;
    private HBox hbxFooter;
    private JFXButton btnSave;
    private JFXButton btnSaveAndPrint;
    private JFXButton btnDiscard;
    /**
     * root and pane are set by the code that opens this form. The close handler hides pane and
     * removes this view from root, so both must be assigned before btnClose fires, and that
     * includes the automatic close after an edit save.
     */
    public StackPane root;
    public Pane pane;
    private HBox hbxRight;

    /**
     * Resolved from the typed customer name at save time through getIdByName. It stays 0 when no
     * customer row matches.
     */
    private int customerId;
    /**
     * Id of the ledger row being written. A new save overwrites it with the id read back after the
     * insert. In edit mode the caller sets it before the deferred load. It builds the CLC, CLB and
     * CL ids tags and bounds the previous-balance query used for printing.
     */
    public int customerLedgerId;

    /**
     * Read in the deferred block of load to decide whether to reload the stored entry, and in save
     * to choose an UPDATE over an INSERT.
     */
    public boolean isEdit;

    /**
     * Suggestion popup for txtBankName, filled by bankAutoFill. getCustomerLedgerData hides it
     * after it fills the bank name.
     */
    private final JFXAutoCompletePopup bankNameAutoList = new JFXAutoCompletePopup();
    public JFXAutoCompletePopup customerAutoList = new JFXAutoCompletePopup();

    private Model model;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    /**
     * Each helper gets the same model, so translation, alerts and connections follow the model's
     * settings. view is assigned inline before initUI, which builds the whole layout and calls
     * load.
     */
    public CustomerLedgerInsert(Model model) {
        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new Connection(model);

        initUI(view = new StackPane());
    }

    /**
     * Lays out a white card on a grey backdrop. The grid has the date in row 0, the customer name
     * and a read-only balance in row 1, the entry type in row 2, and the payment method and amount
     * rows below. It ends with load, so every control exists before any handler is attached.
     */
    private void initUI(StackPane view) {
        view.setStyle("-fx-background-color: #DBE0E7;");

        vbxMain = new VBox();
        vbxMain.setAlignment(Pos.CENTER);

        content = new VBox(15.0);
        content.setStyle("-fx-background-color: white;");
        content.setPrefWidth(550.0);
        content.setMaxWidth(550.0);
        content.setPadding(new Insets(10.0));

        hbxHeader = new HBox();
        hbxHeader.setPadding(new Insets(10.0));
        hbxHeader.setStyle("-fx-background-color: #DBE0E7");
        hbxHeader.setAlignment(Pos.CENTER_LEFT);

        hbxRight = new HBox(10.0);
        hbxRight.setStyle("-fx-background-color: transparent; -fx-border-color: transparent");
        hbxRight.setAlignment(Pos.CENTER_RIGHT);
        HBox.setHgrow(hbxRight, Priority.ALWAYS);

        btnClose = new JFXButton();
        btnClose.getStyleClass().add("btnCancel");

        hbxImage = new HBox();
        btnClose.setGraphic(hbxImage);
        hbxImage.setPrefWidth(35.0);
        hbxImage.setPrefHeight(35.0);
        hbxImage.getStyleClass().add("ImgClose");

        gdpCustomerLedger = new GridPane();
        gdpCustomerLedger.setStyle("-fx-background-color: white;");
        gdpCustomerLedger.setHgap(15.0);

        // A language other than English gets a larger row gap of 24 instead of 20, on the grid
        // that holds all the input rows.
        if (model.getLanguageName().equals("English")){
            gdpCustomerLedger.setVgap(20.0);
        }else {
            gdpCustomerLedger.setVgap(24.0);
        }

        // The date spans all four grid columns in row 0. The customer name takes columns 0 to 2 of
        // row 1, and the balance box takes column 3.
        dpkDate = new JFXDatePicker();
        dpkDate.setMinWidth(545.0);
        gdpCustomerLedger.add(dpkDate, 0, 0);
        GridPane.setColumnSpan(dpkDate, 4);

        txtCustomerName = new JFXTextField();
        txtCustomerName.setPromptText(hTrans.trans("a_customer_name"));
        gdpCustomerLedger.add(txtCustomerName, 0, 1);
        GridPane.setColumnSpan(txtCustomerName, 3);

        // Read-only and skipped by Tab. It is filled only by the callback that customerAutoFill
        // registers, and it is cleared on reset.
        txtCustomerCurrentBal = new JFXTextField();
        txtCustomerCurrentBal.setEditable(false);
        txtCustomerCurrentBal.setFocusTraversable(false);
        txtCustomerCurrentBal.setMaxWidth(80.0);
        txtCustomerCurrentBal.setPrefWidth(80.0);
        txtCustomerCurrentBal.setMinWidth(80.0);
        txtCustomerCurrentBal.setPromptText(hTrans.trans("current_balance"));
        gdpCustomerLedger.add(txtCustomerCurrentBal, 3, 1);

        cboBalance = new JFXComboBox();
        cboBalance.setMinWidth(545.0);
        gdpCustomerLedger.add(cboBalance, 0, 2);
        GridPane.setColumnSpan(cboBalance, 4);

        // Created here but placed in the grid only below, after the default entry type is chosen.
        cbxCash = new JFXComboBox();
        cbxCash.setMinWidth(545.0);

        // Bank name, slip and description are created without a grid position. They are placed
        // only when the payment method listener sees bank.
        txtBankName = new JFXTextField();
        txtSlip = new JFXTextField();
        txtDescription = new JFXTextField();

        // Amount and comment share row 3 at first, two columns each. The remove and re-add steps
        // below move them down to row 4.
        txtPaidAmount = new JFXTextField();
        txtPaidAmount.setPrefWidth(272.5);
        gdpCustomerLedger.add(txtPaidAmount, 0, 3);
        GridPane.setColumnSpan(txtPaidAmount, 2);

        txtComment = new JFXTextField();
        txtComment.setPrefWidth(272.5);
        gdpCustomerLedger.add(txtComment, 2, 3);
        GridPane.setColumnSpan(txtComment, 2);

        hbxFooter = new HBox(10.0);
        hbxFooter.setAlignment(Pos.CENTER_RIGHT);

        lblHeader = new Label(hTrans.trans("mc_add_adjustment_cm"));

        dpkDate.setPromptText(hTrans.trans("a_date"));
        cboBalance.setPromptText(hTrans.trans("balance"));
        txtPaidAmount.setPromptText(hTrans.trans("a_paid_amount"));
        txtComment.setPromptText(hTrans.trans("comment"));
        cbxCash.setPromptText(hTrans.trans("payment_method"));
        txtDescription.setPromptText(hTrans.trans("description"));
        txtBankName.setPromptText(hTrans.trans("a_bank_name"));
        txtSlip.setPromptText(hTrans.trans("slip_no"));

        btnSave = new JFXButton(hTrans.trans("save"));
        btnSaveAndPrint = new JFXButton(hTrans.trans("save_and_print"));
        btnSaveAndPrint.setMinWidth(100.0);
        btnSaveAndPrint.getStyleClass().add("bigButton");
        btnDiscard = new JFXButton(hTrans.trans("reset"));

        // The default type is set before otherVariablesActions attaches the listeners, so no
        // listener runs here. The layout for a non-discount type is built by hand in the next
        // steps instead.
        cboBalance.getItems().addAll(hTrans.trans("adjustment"), hTrans.trans("cash_out"), hTrans.trans("discount_ledger"));
        cboBalance.setValue(hTrans.trans("adjustment"));

        // Removing and re-adding leaves the method box at row 3 across four columns and the amount
        // and comment at row 4. This matches what the type listener's non-discount branch
        // produces, so later switches start from a known layout.
        gdpCustomerLedger.getChildren().remove(cbxCash);
        gdpCustomerLedger.getChildren().remove(txtPaidAmount);
        gdpCustomerLedger.getChildren().remove(txtComment);

        gdpCustomerLedger.add(cbxCash, 0, 3);
        GridPane.setColumnSpan(cbxCash, 4);

        gdpCustomerLedger.add(txtPaidAmount, 0, 4);
        GridPane.setColumnSpan(txtPaidAmount, 2);

        gdpCustomerLedger.add(txtComment, 2, 4);
        GridPane.setColumnSpan(txtComment, 2);

        // The Urdu header gets its own style class. Every other language uses label_hader.
        if ("Urdu".equals(model.getLanguageName())) {
            lblHeader.getStyleClass().add("label_urdhader");
        } else {
            lblHeader.getStyleClass().add("label_hader");
        }

        content.getStyleClass().add("Contentradius");
        this.hbxHeader.getStyleClass().add("hbx_Header");

        view.getChildren().add(vbxMain);
        vbxMain.getChildren().add(content);

        content.getChildren().addAll(hbxHeader, gdpCustomerLedger, hbxFooter);
        hbxHeader.getChildren().addAll(lblHeader, hbxRight);
        hbxRight.getChildren().add(btnClose);

        // The footer order is save, save-and-print, then reset.
        hbxFooter.getChildren().addAll(btnSave,btnSaveAndPrint, btnDiscard);
        // Runs last so that the handlers and the autocomplete data see fully built controls.
        load();
    }

    public StackPane getView() {
        return view;
    }

    /**
     * Wires the buttons, loads bank suggestions, attaches the date, method and type behaviour,
     * restricts the amount field, defers the edit reload and finally loads customer suggestions.
     * Both save buttons share save(), which differs only in the print flag.
     */
    private void load() {
        btnSave.setOnAction((ActionEvent event) -> { save(false);});
        btnSaveAndPrint.setOnAction((ActionEvent event) -> { save(true); });
        // Hands btnSave, btnDiscard and btnClose to hView.buttonShortcut. The close handler later
        // makes the same call with all nulls.
        hView.buttonShortcut(btnSave, null, null, null,btnDiscard, btnClose);

        // Reset puts back the same defaults the form starts with: today's date, the adjustment
        // type and the cash method. It clears every text field and returns focus to the customer
        // name.
        btnDiscard.setOnAction((ActionEvent event) -> {
            dpkDate.setValue(LocalDate.now());
            txtCustomerName.clear();
            txtCustomerCurrentBal.clear();
            txtCustomerName.requestFocus();
            cboBalance.setValue(hTrans.trans("adjustment"));
            cbxCash.setValue(hTrans.trans("cash"));
            txtPaidAmount.clear();
            txtDescription.clear();
            txtBankName.clear();
            txtSlip.clear();
            txtComment.clear();
        });

        // Closing hides the caller's pane, detaches this view from root and clears the shortcut
        // registration made above.
        btnClose.setOnAction((ActionEvent event) -> {
            pane.setVisible(false);
            root.getChildren().removeAll(getView());
            hView.buttonShortcut(null, null, null, null, null, null);
        });

        bankAutoFill();
        otherVariablesActions();
        textFieldRestriction();

        // Deferred with Platform.runLater, so isEdit and customerLedgerId set on the instance
        // right after construction are already in place when this check runs on the FX thread.
        Platform.runLater(() -> {
            if (isEdit) {
                getCustomerLedgerData();
            }
        });
        customerAutoFill();
    }

    /**
     * Loads every customer name with its ledger balance into txtCustomerName's suggestion popup.
     * It is called at load and again after each save, so balances shown in the list reflect the
     * new entry.
     */
    private void customerAutoFill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        try (java.sql.Connection con = dbCon.getConnection()){
            ArrayList<HBox> list = new ArrayList<>();
            // A LEFT JOIN keeps customers without ledger rows. Their SUM is SQL NULL, which
            // getDouble reads as 0. Amounts of -250 and 100 for one customer give a balance of
            // -150.
            ResultSet rs = dbCon.csExecuteQuery(con,"SELECT name, SUM(cl.amount) AS amount FROM tbl_customer AS c LEFT JOIN tbl_customer_ledger AS cl ON c.id = cl.customer_id GROUP BY c.name");
            while (rs.next()) {
                HBox hbx = new HBox();
                Label lblCustomerName = new Label(rs.getString("name"));
                // Each suggestion is a row with the name stretched to the left and a "[Bal x]"
                // label on the right, formatted through Formatter.getAmtVal.
                Label lblBal = new Label("[Bal " + formatter.getAmtVal(rs.getDouble("amount")).toPlainString() + "]");
                lblCustomerName.setMaxWidth(Double.MAX_VALUE);
                HBox.setHgrow(lblCustomerName, Priority.ALWAYS);
                hbx.getChildren().addAll(lblCustomerName, lblBal);
                list.add(hbx);
            }
            // The first callback looks up the balance for whatever name is now in txtCustomerName
            // and shows it in the read-only balance box. The second callback is empty.
            sql.setAutoList1(txtCustomerName, list, customerAutoList, () -> {
                try (java.sql.Connection con1 = dbCon.getConnection()){
                    PreparedStatement ps1 = con1.prepareStatement("SELECT SUM(cl.amount) AS amount FROM tbl_customer AS c LEFT JOIN tbl_customer_ledger AS cl ON c.id = cl.customer_id WHERE c.name = ?");
                    ps1.setString(1, txtCustomerName.getText());
                    ResultSet rs1 = ps1.executeQuery();
                    // The aggregate query returns a single row. For a name with no ledger rows the
                    // sum is NULL and the box shows the formatted 0.
                    if (rs1.next()) {
                        txtCustomerCurrentBal.setText(formatter.getAmtVal(rs1.getDouble("amount")).toPlainString());
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }, () -> {
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Hands txtPaidAmount to InputRestrict.setFloatingPointValidation. No other field is
     * restricted here.
     */
    private void textFieldRestriction() {
        InputRestrict input = new InputRestrict();
        input.setFloatingPointValidation(txtPaidAmount);
    }

    /**
     * Sets up the date picker through SQL and Func helpers and defaults it to today. It fills the
     * payment methods and attaches the two listeners that move fields between grid rows when the
     * method or entry type changes.
     */
    private void otherVariablesActions() {
        SQL sql = new SQL(model);
        sql.configDatePicker(dpkDate);

        Func functions = new Func(model);
        functions.showDateOnClicked(dpkDate);
        dpkDate.setValue(LocalDate.now());

        cbxCash.getItems().addAll(hTrans.trans("cash"), hTrans.trans("bank"));
        cbxCash.setValue(hTrans.trans("cash"));
        // Switching the method rebuilds rows 4 and 5. Every affected node is removed first so that
        // no node is added to the grid twice.
        cbxCash.valueProperty().addListener((ObservableValue observable, Object oldValue, Object newValue) -> {
            // Cash layout: the bank fields leave the grid, and the amount and comment return to
            // row 4 with two columns each.
            if (cbxCash.getSelectionModel().getSelectedItem() == hTrans.trans("cash")) {
                gdpCustomerLedger.getChildren().remove(txtBankName);
                gdpCustomerLedger.getChildren().remove(txtSlip);
                gdpCustomerLedger.getChildren().remove(txtDescription);

                gdpCustomerLedger.getChildren().remove(txtPaidAmount);
                gdpCustomerLedger.getChildren().remove(txtComment);

                gdpCustomerLedger.add(txtPaidAmount, 0, 4);
                GridPane.setColumnSpan(txtPaidAmount, 2);

                gdpCustomerLedger.getChildren().remove(txtComment);
                gdpCustomerLedger.add(txtComment, 2, 4);
                GridPane.setColumnSpan(txtComment, 2);
            } else {
                // Bank layout: bank name in columns 0–1 of row 4, slip in column 2, description in
                // column 3, and the amount and comment pushed down to row 5.
                gdpCustomerLedger.getChildren().remove(txtBankName);
                gdpCustomerLedger.getChildren().remove(txtSlip);
                gdpCustomerLedger.getChildren().remove(txtDescription);

                gdpCustomerLedger.getChildren().remove(txtPaidAmount);
                gdpCustomerLedger.getChildren().remove(txtComment);

                gdpCustomerLedger.add(txtBankName, 0, 4);
                GridPane.setColumnSpan(txtBankName, 2);
                gdpCustomerLedger.add(txtSlip, 2, 4);
                gdpCustomerLedger.add(txtDescription, 3, 4);

                gdpCustomerLedger.add(txtPaidAmount, 0, 5);
                gdpCustomerLedger.add(txtComment, 2, 5);
            }
        });

        // The entry type decides whether the payment method row exists. A discount has no cash or
        // bank side, so the method box is removed and the amount row moves up to row 3.
        cboBalance.valueProperty().addListener((ObservableValue observable, Object oldValue, Object newValue) -> {
            if (cboBalance.getSelectionModel().getSelectedItem() == hTrans.trans("discount_ledger")) {
                // Forcing cash first lets the method listener take away any bank fields. The
                // branch then moves the amount and comment from row 4 to row 3.
                cbxCash.setValue(hTrans.trans("cash"));
                gdpCustomerLedger.getChildren().remove(cbxCash);
                gdpCustomerLedger.getChildren().remove(txtPaidAmount);
                gdpCustomerLedger.getChildren().remove(txtComment);
                gdpCustomerLedger.add(txtPaidAmount, 0, 3);
                GridPane.setColumnSpan(txtPaidAmount, 2);

                gdpCustomerLedger.add(txtComment, 2, 3);
                GridPane.setColumnSpan(txtComment, 2);
            } else {
                // Adjustment and cash out restore the method box at row 3 and the amount and
                // comment at row 4, the same layout initUI builds.
                gdpCustomerLedger.getChildren().remove(cbxCash);
                gdpCustomerLedger.getChildren().remove(txtPaidAmount);
                gdpCustomerLedger.getChildren().remove(txtComment);

                gdpCustomerLedger.add(cbxCash, 0, 3);
                GridPane.setColumnSpan(cbxCash, 4);

                gdpCustomerLedger.add(txtPaidAmount, 0, 4);
                GridPane.setColumnSpan(txtPaidAmount, 2);

                gdpCustomerLedger.add(txtComment, 2, 4);
                GridPane.setColumnSpan(txtComment, 2);
            }
        });

    }

    /**
     * Returns true when save may go on. Otherwise it shows one error alert that lists each missing
     * field by its prompt text, numbered from 1.
     */
    private boolean isNotFieldsEmpty() {
        // The combined test also fails whenever the bank name is empty, even for cash. The
        // per-field checks below then decide: with cash selected and everything else filled, the
        // message stays empty and the method returns true.
        if (!(dpkDate.getValue() != null && !txtCustomerName.getText().isEmpty() && !txtPaidAmount.getText().isEmpty() && cbxCash.getSelectionModel().getSelectedItem() != null && !txtBankName.getText().isEmpty())) {
            String message = "";
            int num = 0;
            if (dpkDate.getValue() == null) {
                num++;
                // The first entry assigns message instead of appending, since it is always the
                // first in the list. With no date and no name the text becomes "1. <date prompt>"
                // and then "2. <name prompt>".
                message = num + ". " + dpkDate.getPromptText() + "\n";
            }
            if (txtCustomerName.getText().isEmpty()) {
                num++;
                message += num + ". " + txtCustomerName.getPromptText() + "\n";
            }
            if (txtPaidAmount.getText().isEmpty()) {
                num++;
                message += num + ". " + txtPaidAmount.getPromptText() + "\n";
            }
            if (cbxCash.getSelectionModel().getSelectedItem() == null) {
                num++;
                message += num + ". " + cbxCash.getPromptText() + "\n";
            }
            // The bank name counts as missing only while bank is the chosen method.
            if (cbxCash.getSelectionModel().getSelectedItem() == hTrans.trans("bank") && txtBankName.getText().isEmpty()) {
                num++;
                message += num + ". " + txtBankName.getPromptText() + "\n";
            }
            if (message.isEmpty()) {
                return true;
            }

            // Asterisks are stripped from the prompt texts before they are shown.
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
            return false;
        }
        return true;
    }

    /**
     * Returns whether tbl_bank has a row whose bank_name equals the typed text exactly. save and
     * editCustomerLedger call it before any bank-side write.
     */
    private boolean isBankExists() {
        try (java.sql.Connection con = dbCon.getConnection()){
            PreparedStatement bankPs = con.prepareStatement("SELECT null FROM tbl_bank Where bank_name = ?");
            bankPs.setString(1, txtBankName.getText());
            ResultSet rs = bankPs.executeQuery();
            if (rs.next()) {
                return true;
            } else {
                return false;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // Reached only after an SQLException is logged. It returns true, so a database error does
        // not stop the save at this check.
        return true;
    }

    /**
     * Writes the money-in side of a bank adjustment. bankLedgerId 0 inserts a new statement row,
     * and any other value rewrites that row. The row is tagged CLB plus customerLedgerId, so that
     * field must already hold the ledger row's id.
     */
    private void bankLedger(String detail, int bankLedgerId) {
        ReturnValue val = new ReturnValue();
        SQL sql = new SQL(model);
        // The bank's numeric id, 0 if no row matches, is stored in the statement's bank_name
        // column as text. bankAutoFill and getCustomerLedgerData join on that column against
        // tbl_bank.id.
        int bankId = getIdByName("SELECT id FROM tbl_bank WHERE bank_name = ?", txtBankName.getText());
        try {
            if (bankLedgerId == 0) {
                PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_bank_statement(date, ids, bank_name, slip, payment_in, payment_out, description) VALUES (?,?,?,?,?,?,?)");
                ps.setString(1, dpkDate.getValue().toString());
                ps.setString(2, "CLB" + customerLedgerId);
                ps.setString(3, String.valueOf(bankId));
                ps.setString(4, txtSlip.getText());
                // The paid amount goes to payment_in and payment_out is 0. bankLedgerCashOut does
                // the reverse.
                ps.setDouble(5, val.getValuDouble(txtPaidAmount));
                ps.setInt(6, 0);
                ps.setString(7, detail);
                ps.executeUpdate();
                // dbCon.prepareStatement hands out a statement without a connection variable here,
                // so the connection is closed through the statement after the write.
                ps.getConnection().close();
            } else {
                PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_bank_statement SET date=?, ids=?, bank_name=?, slip=?, payment_in=?, payment_out=?, description=? WHERE id=" + bankLedgerId);
                ps.setString(1, dpkDate.getValue().toString());
                ps.setString(2, "CLB" + customerLedgerId);
                ps.setString(3, String.valueOf(bankId));
                ps.setString(4, txtSlip.getText());
                ps.setDouble(5, val.getValuDouble(txtPaidAmount));
                ps.setInt(6, 0);
                ps.setString(7, detail);
                ps.executeUpdate();
                ps.getConnection().close();
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Writes the money-in side of a cash adjustment to tbl_cash_register, tagged CLC plus
     * customerLedgerId. cashId 0 inserts, and any other value updates that row.
     */
    private void cashRegister(String detail, int cashId) {
        ReturnValue val = new ReturnValue();
        SQL sql = new SQL(model);
        try {
            if (cashId == 0) {
                PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_cash_register(description, payment_in, payment_out, date, ids) VALUES (?,?,?,?,?)");
                ps.setString(1, detail);
                ps.setDouble(2, val.getValuDouble(txtPaidAmount));
                ps.setInt(3, 0);
                ps.setString(4, dpkDate.getValue().toString());
                ps.setString(5, "CLC" + customerLedgerId);
                ps.executeUpdate();
                ps.getConnection().close();
            } else {
                PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_cash_register SET description=?, payment_in=?, payment_out=?, date=?, ids=? WHERE id=" + cashId);
                ps.setString(1, detail);
                ps.setDouble(2, val.getValuDouble(txtPaidAmount));
                ps.setInt(3, 0);
                ps.setString(4, dpkDate.getValue().toString());
                ps.setString(5, "CLC" + customerLedgerId);
                ps.executeUpdate();
                ps.getConnection().close();
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same shape as cashRegister, but the paid amount goes to payment_out and payment_in is 0.
     * Cash-out entries use it for both new and edited saves.
     */
    private void cashOut(String detail, int cashId) {
        ReturnValue val = new ReturnValue();
        SQL sql = new SQL(model);
        try {
            if (cashId == 0) {
                PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_cash_register(description, payment_in, payment_out, date, ids) VALUES (?,?,?,?,?)");
                ps.setString(1, detail);
                ps.setInt(2, 0);
                ps.setDouble(3, val.getValuDouble(txtPaidAmount));
                ps.setString(4, dpkDate.getValue().toString());
                ps.setString(5, "CLC" + customerLedgerId);
                ps.executeUpdate();
                ps.getConnection().close();
            } else {
                PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_cash_register SET description=?, payment_in=?, payment_out=?, date=?, ids=? WHERE id=" + cashId);
                ps.setString(1, detail);
                ps.setInt(2, 0);
                ps.setDouble(3, val.getValuDouble(txtPaidAmount));
                ps.setString(4, dpkDate.getValue().toString());
                ps.setString(5, "CLC" + customerLedgerId);
                ps.executeUpdate();
                ps.getConnection().close();
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Bank counterpart of cashOut. It writes payment_out to a CLB-tagged statement row, with the
     * bank id looked up from the typed bank name.
     */
    private void bankLedgerCashOut(String detail, int bankLedgerId) {
        ReturnValue val = new ReturnValue();
        SQL sql = new SQL(model);
        int bankId = getIdByName("SELECT id FROM tbl_bank WHERE bank_name = ?", txtBankName.getText());
        try {
            if (bankLedgerId == 0) {
                PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_bank_statement(date, ids, bank_name, slip, payment_in, payment_out, description) VALUES (?,?,?,?,?,?,?)");
                ps.setString(1, dpkDate.getValue().toString());
                ps.setString(2, "CLB" + customerLedgerId);
                ps.setString(3, String.valueOf(bankId));
                ps.setString(4, txtSlip.getText());
                ps.setInt(5, 0);
                ps.setDouble(6, val.getValuDouble(txtPaidAmount));
                ps.setString(7, detail);
                ps.executeUpdate();
                ps.getConnection().close();
            } else {
                PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_bank_statement SET date=?, ids=?, bank_name=?, slip=?, payment_in=?, payment_out=?, description=? WHERE id=" + bankLedgerId);
                ps.setString(1, dpkDate.getValue().toString());
                ps.setString(2, "CLB" + customerLedgerId);
                ps.setString(3, String.valueOf(bankId));
                ps.setString(4, txtSlip.getText());
                ps.setInt(5, 0);
                ps.setDouble(6, val.getValuDouble(txtPaidAmount));
                ps.setString(7, detail);
                ps.executeUpdate();
                ps.getConnection().close();
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Loads bank names with their running totals into txtBankName's suggestion popup. The popup
     * has no selection callbacks.
     */
    private void bankAutoFill() {
        SQL sql = new SQL(model);
        Formatter formatter=new Formatter();
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<HBox> list = new ArrayList<>();
            // The INNER JOIN keeps only banks with at least one statement row. Rows of 1000 in and
            // 300 out for one bank show "[Bal 700]", formatted with getQtyVal.
            ResultSet rs = dbCon.csExecuteQuery(con,"SELECT b.bank_name, SUM(payment_in) - SUM(payment_out) AS total FROM tbl_bank AS b INNER JOIN tbl_bank_statement AS bs ON bs.bank_name = b.id GROUP BY b.bank_name");
            while (rs.next()) {
                HBox hbx = new HBox();
                Label lblProduct = new Label(rs.getString("bank_name"));
                Label lblQty = new Label("[Bal " + formatter.getQtyVal(rs.getDouble("total")).toPlainString() +"]");
                lblProduct.setMaxWidth(Double.MAX_VALUE);
                HBox.setHgrow(lblProduct, Priority.ALWAYS);
                hbx.getChildren().addAll(lblProduct, lblQty);
                list.add(hbx);
            }
            sql.setAutoList1(txtBankName, list, bankNameAutoList, () -> {
            }, () -> {
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Entry point for both save buttons. Nothing is written unless the fields pass
     * isNotFieldsEmpty and the customer name matches a tbl_customer row. A new entry is inserted
     * and linked here, while an edit goes to the discount update below or to editCustomerLedger.
     */
    private void save(boolean isPrint) {
        ReturnValue val = new ReturnValue();
        SQL sql = new SQL(model);
        if (isNotFieldsEmpty()) {
            try (java.sql.Connection con = dbCon.getConnection()){
                PreparedStatement customerPs = con.prepareStatement("SELECT null FROM tbl_customer WHERE name = ?");
                customerPs.setString(1, txtCustomerName.getText());
                ResultSet rs = customerPs.executeQuery();
                // An unknown customer shows an English or an Urdu error, chosen by the model's
                // language, and nothing is written.
                if (!rs.next()) {
                    if ("English".equals(model.getLanguageName())){
                        alerts.showErrorAlert(hTrans.trans("a_title_error_save"), "Customer name does not exists");
                    }
                    else {
                        alerts.showErrorAlertUrdu("","گاہک موجود نہیں ہے");
                    }
                }
                else if (!isEdit) {
                    // New entry. The id is resolved from the name that the check above just found.
                    customerId = getIdByName("SELECT id FROM tbl_customer WHERE name = ?", txtCustomerName.getText());
                    try {
                        // One INSERT statement serves every new-entry branch. Each branch fills in
                        // the description text and the sign of the amount.
                        PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_customer_ledger(customer_id, date, description, amount,comment) VALUES (?,?,?,?,?)");
                        if (cboBalance.getSelectionModel().getSelectedItem() == hTrans.trans("adjustment")) {
                            if (cbxCash.getSelectionModel().getSelectedItem() == hTrans.trans("cash")) {
                                ps.setInt(1, customerId);
                                ps.setString(2, dpkDate.getValue().toString());
                                ps.setString(3, "Adjustment (Cash)");
                                // Adjustments are stored as negative amounts. A paid value of 250
                                // is saved as -250, which lowers the customer's summed balance.
                                ps.setDouble(4, -val.getValuDouble(txtPaidAmount));
                                ps.setString(5, txtComment.getText());
                                ps.executeUpdate();
                                ps.getConnection().close();
                                // The new row's id is read back before the ids tag and the
                                // register row are written, because both build their tags from
                                // customerLedgerId.
                                customerLedgerId = sql.getModuleMaxId("tbl_customer_ledger");
                                updateCustomerLedgerIds(customerLedgerId, "CLC" + customerLedgerId);
                                cashRegister("Customer Adjustment [" + txtCustomerName.getText() + "]", 0);
                                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                                // With printing on, the receipt and the field reset run inside the
                                // loading bar's task. Otherwise the fields are reset straight
                                // away.
                                if (isPrint) {
                                   LoadingBar loadingBar = new LoadingBar(model);
                                   view.getChildren().add(loadingBar.getView());
                                    loadingBar.task(view, () -> {
                                        printReport();
                                        txtPaidAmount.clear();
                                        txtCustomerName.clear();
                                        txtCustomerName.requestFocus();
                                        txtDescription.clear();
                                        txtBankName.clear();
                                        txtSlip.clear();
                                        cboBalance.setValue(hTrans.trans("adjustment"));
                                        cbxCash.setValue(hTrans.trans("cash"));
                                        txtComment.clear();
                                    });
                                } else {
                                    txtPaidAmount.clear();
                                    txtCustomerName.clear();
                                    txtCustomerName.requestFocus();
                                    txtDescription.clear();
                                    txtBankName.clear();
                                    txtSlip.clear();
                                    cboBalance.setValue(hTrans.trans("adjustment"));
                                    cbxCash.setValue(hTrans.trans("cash"));
                                    txtComment.clear();
                                }

                                // Rebuilding both suggestion lists and firing the model's refresh
                                // button brings the new balances into the popups and into whatever
                                // view listens to that button.
                                customerAutoFill();
                                bankAutoFill();
                                model.getBtnRefresh().fire();
                            } else if (!isBankExists()) {
                                if ("English".equals(model.getLanguageName())){
                                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), "Bank name does not exists");
                                }
                                else {
                                    alerts.showErrorAlertUrdu("","بینک موجود نہیں ہے");
                                }
                            } else {
                                    // Bank adjustment: same negative amount as the cash case,
                                    // tagged CLB, with the money-in row written to
                                    // tbl_bank_statement.
                                    ps.setInt(1, customerId);
                                    ps.setString(2, dpkDate.getValue().toString());
                                    ps.setString(3, "Adjustment (Bank)");
                                    ps.setDouble(4, -val.getValuDouble(txtPaidAmount));
                                    ps.setString(5, txtComment.getText());
                                    ps.executeUpdate();
                                    ps.getConnection().close();
                                    customerLedgerId = sql.getModuleMaxId("tbl_customer_ledger");
                                    updateCustomerLedgerIds(customerLedgerId, "CLB" + customerLedgerId);
                                    bankLedger("Customer Adjustment [" + txtCustomerName.getText() + "]", 0);
                                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                                    if (isPrint) {
                                        LoadingBar loadingBar = new LoadingBar(model);
                                        view.getChildren().add(loadingBar.getView());
                                        loadingBar.task(view, () -> {
                                            printReport();
                                            txtPaidAmount.clear();
                                            txtCustomerName.clear();
                                            txtCustomerName.requestFocus();
                                            txtDescription.clear();
                                            txtBankName.clear();
                                            txtSlip.clear();
                                            cboBalance.setValue(hTrans.trans("adjustment"));
                                            cbxCash.setValue(hTrans.trans("cash"));
                                            txtComment.clear();
                                        });
                                    } else {
                                        txtPaidAmount.clear();
                                        txtCustomerName.clear();
                                        txtCustomerName.requestFocus();
                                        txtDescription.clear();
                                        txtBankName.clear();
                                        txtSlip.clear();
                                        cboBalance.setValue(hTrans.trans("adjustment"));
                                        cbxCash.setValue(hTrans.trans("cash"));
                                        txtComment.clear();
                                    }
                                    customerAutoFill();
                                    bankAutoFill();
                                    model.getBtnRefresh().fire();
                                }
                                } else if (cboBalance.getSelectionModel().getSelectedItem() == hTrans.trans("discount_ledger")) {
                                    // Discount: a negative ledger amount tagged CL plus the id. No
                                    // cash register or bank statement row is written.
                                    ps.setInt(1, customerId);
                                    ps.setString(2, dpkDate.getValue().toString());
                                    ps.setString(3, "Discount");
                                    ps.setDouble(4, -val.getValuDouble(txtPaidAmount));
                                    ps.setString(5, txtComment.getText());
                                    ps.executeUpdate();
                                    ps.getConnection().close();
                                    customerLedgerId = sql.getModuleMaxId("tbl_customer_ledger");
                                    updateCustomerLedgerIds(customerLedgerId, "CL" + customerLedgerId );
                                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                                    if (isPrint) {
                                        LoadingBar loadingBar = new LoadingBar(model);
                                        view.getChildren().add(loadingBar.getView());
                                        loadingBar.task(view,()->{
                                            printReport();
                                            // In this branch the field reset is posted with
                                            // Platform.runLater after printing. The other print
                                            // branches run it directly inside the task.
                                            Platform.runLater(() -> {
                                                txtPaidAmount.clear();
                                                txtCustomerName.clear();
                                                txtCustomerName.requestFocus();
                                                txtDescription.clear();
                                                txtBankName.clear();
                                                txtSlip.clear();
                                                cboBalance.setValue(hTrans.trans("adjustment"));
                                                cbxCash.setValue(hTrans.trans("cash"));
                                                txtComment.clear();
                                            });
                                        });
                                    } else {
                                        txtPaidAmount.clear();
                                        txtCustomerName.clear();
                                        txtCustomerName.requestFocus();
                                        txtDescription.clear();
                                        txtBankName.clear();
                                        txtSlip.clear();
                                        cboBalance.setValue(hTrans.trans("adjustment"));
                                        cbxCash.setValue(hTrans.trans("cash"));
                                        txtComment.clear();
                                    }
                                    customerAutoFill();
                                    bankAutoFill();
                                    model.getBtnRefresh().fire();
                                } else {
                                    // Cash out is stored as a positive amount. Paying out 300
                                    // saves +300, which raises the summed balance where
                                    // adjustments and discounts lower it.
                                    ps.setInt(1, customerId);
                                    ps.setString(2, dpkDate.getValue().toString());
                                    ps.setString(3, "Cash Out");
                                    ps.setDouble(4, val.getValuDouble(txtPaidAmount));
                                    ps.setString(5, txtComment.getText());
                                    ps.executeUpdate();
                                    ps.getConnection().close();

                                    customerLedgerId = sql.getModuleMaxId("tbl_customer_ledger");
                                    // The ledger row is tagged CL plus the id, while the linked
                                    // cash or bank row is tagged CLC or CLB by cashOut or
                                    // bankLedgerCashOut.
                                    updateCustomerLedgerIds(customerLedgerId, "CL" + customerLedgerId );
                                    if (cbxCash.getSelectionModel().getSelectedItem() == hTrans.trans("cash")) {
                                        cashOut("Customer Cash Out [" + txtCustomerName.getText() + "]", 0);
                                    } else {
                                        bankLedgerCashOut("Customer Cash Out [" + txtCustomerName.getText() + "]",0);
                                    }
                                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                                    if (isPrint) {
                                        LoadingBar loadingBar = new LoadingBar(model);
                                        view.getChildren().add(loadingBar.getView());
                                        loadingBar.task(view, () -> {
                                            printReport();
                                            txtPaidAmount.clear();
                                            txtCustomerName.clear();
                                            txtCustomerName.requestFocus();
                                            txtDescription.clear();
                                            txtBankName.clear();
                                            txtSlip.clear();
                                            // The reset keeps cash_out as the entry type, so
                                            // several cash outs can be entered one after another.
                                            cboBalance.setValue(hTrans.trans("cash_out"));
                                            cbxCash.setValue(hTrans.trans("cash"));
                                            txtComment.clear();
                                        });
                                    } else {
                                        txtPaidAmount.clear();
                                        txtCustomerName.clear();
                                        txtCustomerName.requestFocus();
                                        txtDescription.clear();
                                        txtBankName.clear();
                                        txtSlip.clear();
                                        cboBalance.setValue(hTrans.trans("cash_out"));
                                        cbxCash.setValue(hTrans.trans("cash"));
                                        txtComment.clear();
                                    }
                                    customerAutoFill();
                                    bankAutoFill();
                                    model.getBtnRefresh().fire();
                                }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    } else {
                        // Editing a discount is handled here. Every other edited type goes through
                        // editCustomerLedger.
                        if (cboBalance.getSelectionModel().getSelectedItem() == hTrans.trans("discount_ledger")) {
                            customerId = getIdByName("SELECT id FROM tbl_customer WHERE name = ?", txtCustomerName.getText());
                            // An edited discount rewrites ids with the "CLC" prefix, and it
                            // removes any linked register or statement row.
                            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_customer_ledger SET customer_id=?, date=?, description=?, amount=?,comment=?,ids=? WHERE id = '" + customerLedgerId + "'");
                            ps.setInt(1, customerId);
                            ps.setString(2, dpkDate.getValue().toString());
                            ps.setString(3, "Discount");
                            ps.setDouble(4, -val.getValuDouble(txtPaidAmount));
                            ps.setString(5, txtComment.getText());
                            ps.setString(6, "CLC" + customerLedgerId);
                            ps.executeUpdate();
                            ps.getConnection().close();
                            deleteLinkedRow("DELETE FROM tbl_cash_register WHERE ids = ?", "CLC" + customerLedgerId);
                            deleteLinkedRow("DELETE FROM tbl_bank_statement WHERE ids = ?", "CLB" + customerLedgerId);
                            // In the edit paths the save alert is shown after printing inside the
                            // task, not before it as in the new-entry paths.
                            if (isPrint) {
                                LoadingBar loadingBar = new LoadingBar(model);
                                view.getChildren().add(loadingBar.getView());
                                loadingBar.task(view,()->{
                                    printReport();
                                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                                    txtPaidAmount.clear();
                                    txtCustomerName.clear();
                                    txtCustomerName.requestFocus();
                                    txtDescription.clear();
                                    txtBankName.clear();
                                    txtSlip.clear();
                                    cboBalance.setValue(hTrans.trans("adjustment"));
                                    cbxCash.setValue(hTrans.trans("cash"));
                                    txtComment.clear();
                                });
                            } else {
                                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                                txtPaidAmount.clear();
                                txtCustomerName.clear();
                                txtCustomerName.requestFocus();
                                txtDescription.clear();
                                txtBankName.clear();
                                txtSlip.clear();
                                cboBalance.setValue(hTrans.trans("adjustment"));
                                cbxCash.setValue(hTrans.trans("cash"));
                                txtComment.clear();
                            }
                            customerAutoFill();
                            bankAutoFill();
                            model.getBtnRefresh().fire();
                            // Every successful edit closes the form through btnClose. New-entry
                            // saves leave it open for the next entry.
                            btnClose.fire();
                        } else {
                            editCustomerLedger(isPrint);
                            }
                        }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Runs a single-parameter query and returns the first column of its first row as an int. It
     * returns 0 when no row matches or the query fails, and callers use that 0 as is.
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
     * Deletes the rows whose ids column equals the given tag. Editing uses it to drop the cash or
     * bank row that no longer fits the entry's payment method.
     */
    private void deleteLinkedRow(String query, String ids) {
        try {
            PreparedStatement ps = dbCon.prepareStatement(query);
            ps.setString(1, ids);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Sets the ids tag on the ledger row with the given id. It is run right after each insert,
     * once the new id is known.
     */
    private void updateCustomerLedgerIds(int customerLedgerId,String ids) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_customer_ledger SET ids = ? WHERE id = " + customerLedgerId);
            ps.setString(1,ids);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Sums the ledger amounts of the named customer on rows with an id lower than
     * customerLedgerId, which gives the balance before this entry. Earlier rows of -200 and 500
     * give 300. No earlier rows gives a NULL sum, which reads as 0.
     */
    private double getPreviousBalance(){
        double previousBalance=0;
        try (java.sql.Connection con = dbCon.getConnection()) {
            PreparedStatement balancePs = con.prepareStatement("SELECT SUM(cl.amount) FROM tbl_customer_ledger AS cl INNER JOIN tbl_customer AS c ON cl.customer_id = c.id WHERE cl.id < '" + customerLedgerId + "' AND c.name = ?");
            balancePs.setString(1, txtCustomerName.getText());
            ResultSet rs = balancePs.executeQuery();
            while (rs.next()) {
                previousBalance = rs.getDouble(1);
            }
        }catch (SQLException ex) {
            Logger.getLogger(CustomerLedgerInsert.class.getName()).log(Level.SEVERE, null, ex);
        }
        return previousBalance;
    }

    /**
     * Prints the receipt only when a ReceiptBillService is available. It sends the date, customer,
     * type, paid amount and the balances before and after this entry to a report chosen by printer
     * and language.
     */
    public void printReport() {
        Services.get(ReceiptBillService.class).ifPresent((receiptService) -> {
            receiptService.setModel(model);
            Formatter formatter = new Formatter();
            ReturnValue rv = new ReturnValue();
            SQL sql = new SQL(model);
            String reportName="";
            String customerName = txtCustomerName.getText();
            Map parameters = new HashMap<>();
            double previousBalance = getPreviousBalance();
            double remainingAmt=0;
            // Cash out adds the paid amount and the other types subtract it, matching the signs
            // stored in the ledger. With a previous balance of 300 and a paid amount of 100, cash
            // out gives 400 and an adjustment or discount gives 200.
            if (!cboBalance.getSelectionModel().getSelectedItem().toString().equals(hTrans.trans("adjustment")) && !cboBalance.getSelectionModel().getSelectedItem().toString().equals(hTrans.trans("discount_ledger"))){
                remainingAmt = previousBalance + rv.getValuDouble(txtPaidAmount);
            }else {
                remainingAmt = previousBalance - rv.getValuDouble(txtPaidAmount);
            }

            parameters.put("date",sql.getDateFormateForReceipt((dpkDate.getValue().toString())));
            parameters.put("customerName", customerName);
            parameters.put("type", cboBalance.getSelectionModel().getSelectedItem().toString());
            parameters.put("paidAmt", formatter.getAmtVal(rv.getValuDouble(txtPaidAmount)).toPlainString());
            parameters.put("previousAmt", formatter.getAmtVal(previousBalance).toPlainString());
            parameters.put("remainingAmt", formatter.getAmtVal(remainingAmt).toPlainString());
            // A default printer whose name contains the fixed marker text gets the reports ending
            // in 1. No default printer, or any other printer, gets the plain reports. Either way
            // the English or Urdu variant follows the model's language.
            PrintService printServices = PrintServiceLookup.lookupDefaultPrintService();
            if (printServices != null && printServices.getName().contains("CognitiveTPG Receipt")) {
                if ("English".equals(model.getLanguageName())) {
                    reportName = "CustomerAdjustmentEng1.jasper";
                } else {
                    reportName = "CustomerAdjustmentUrdu1.jasper";
                }
            } else {
                if ("English".equals(model.getLanguageName())) {
                    reportName = "CustomerAdjustmentEng.jasper";
                } else {
                    reportName = "CustomerAdjustmentUrdu.jasper";
                }
            }
            receiptService.customerLedger(reportName, parameters);
        });
    }

    /**
     * Updates an existing adjustment or cash-out entry and its linked cash or bank row in place.
     * customerLedgerId must already hold the edited row's id.
     */
    private void editCustomerLedger(boolean isPrint) {
        ReturnValue val = new ReturnValue();
        SQL sql = new SQL(model);
        customerId = getIdByName("SELECT id FROM tbl_customer WHERE name = ?", txtCustomerName.getText());
        // The ids of the existing linked rows, each 0 when none exists. Passing 0 to the writers
        // makes them insert, so switching an entry from cash to bank creates a new statement row.
        int cashRegisterId = getCashRegistId(customerLedgerId);
        int bankStatementId = getBankStatementId(customerLedgerId);
        try {
            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_customer_ledger SET customer_id=?, date=?, description=?, amount=?,comment=?,ids=? WHERE id = '" + customerLedgerId + "'");
            if (cboBalance.getSelectionModel().getSelectedItem() == hTrans.trans("adjustment")) {
                if (cbxCash.getSelectionModel().getSelectedItem() == hTrans.trans("cash")) {
                    ps.setInt(1, customerId);
                    ps.setString(2, dpkDate.getValue().toString());
                    ps.setString(3, "Adjustment (Cash)");
                    ps.setDouble(4, -val.getValuDouble(txtPaidAmount));
                    ps.setString(5, txtComment.getText());
                    ps.setString(6, "CLC" + customerLedgerId);
                    // The register row is written and any old bank row is deleted before the
                    // ledger update runs. The ledger row's ids changes to CLC plus the id.
                    cashRegister("Customer Adjustment [" + txtCustomerName.getText() + "]",cashRegisterId);
                    deleteLinkedRow("DELETE FROM tbl_bank_statement WHERE ids = ?", "CLB" + customerLedgerId);
                    ps.executeUpdate();
                    ps.getConnection().close();
                    if (isPrint) {
                        LoadingBar loadingBar = new LoadingBar(model);
                        view.getChildren().add(loadingBar.getView());
                        loadingBar.task(view, () -> {
                            printReport();
                            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                            txtPaidAmount.clear();
                            txtCustomerName.clear();
                            txtCustomerName.requestFocus();
                            txtDescription.clear();
                            txtBankName.clear();
                            txtSlip.clear();
                            cboBalance.setValue(hTrans.trans("adjustment"));
                            cbxCash.setValue(hTrans.trans("cash"));
                            txtComment.clear();
                        });
                    } else {
                        alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                        txtPaidAmount.clear();
                        txtCustomerName.clear();
                        txtCustomerName.requestFocus();
                        txtDescription.clear();
                        txtBankName.clear();
                        txtSlip.clear();
                        cboBalance.setValue(hTrans.trans("adjustment"));
                        cbxCash.setValue(hTrans.trans("cash"));
                        txtComment.clear();
                    }
                    customerAutoFill();
                    bankAutoFill();
                    model.getBtnRefresh().fire();
                    btnClose.fire();
                } else if (!isBankExists()) {
                    if ("English".equals(model.getLanguageName())){
                        alerts.showErrorAlert(hTrans.trans("a_title_error_save"), "Bank name does not exists");
                    }
                    else {
                        alerts.showErrorAlertUrdu("","بینک موجود نہیں ہے");
                    }
                } else {
                    // Bank adjustment edit: the ledger row is tagged CLB, the statement row is
                    // updated or inserted, and any cash register row for this entry is deleted.
                    ps.setInt(1, customerId);
                    ps.setString(2, dpkDate.getValue().toString());
                    ps.setString(3, "Adjustment (Bank)");
                    ps.setDouble(4, -val.getValuDouble(txtPaidAmount));
                    ps.setString(5, txtComment.getText());
                    ps.setString(6, "CLB" + customerLedgerId);
                    bankLedger("Customer Adjustment [" + txtCustomerName.getText() + "]",bankStatementId);
                    deleteLinkedRow("DELETE FROM tbl_cash_register WHERE ids = ?", "CLC" + customerLedgerId);
                    ps.executeUpdate();
                    ps.getConnection().close();

                    if (isPrint) {
                        LoadingBar loadingBar = new LoadingBar(model);
                        view.getChildren().add(loadingBar.getView());
                        loadingBar.task(view,()->{
                            printReport();
                            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                            txtPaidAmount.clear();
                            txtCustomerName.clear();
                            txtCustomerName.requestFocus();
                            txtDescription.clear();
                            txtBankName.clear();
                            txtSlip.clear();
                            cboBalance.setValue(hTrans.trans("adjustment"));
                            cbxCash.setValue(hTrans.trans("cash"));
                            txtComment.clear();
                        });
                    } else {
                        alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                        txtPaidAmount.clear();
                        txtCustomerName.clear();
                        txtCustomerName.requestFocus();
                        txtDescription.clear();
                        txtBankName.clear();
                        txtSlip.clear();
                        cboBalance.setValue(hTrans.trans("adjustment"));
                        cbxCash.setValue(hTrans.trans("cash"));
                        txtComment.clear();
                    }
                    customerAutoFill();
                    bankAutoFill();
                    model.getBtnRefresh().fire();
                    btnClose.fire();
                }
            }
            else {
                // Cash-out edit: a positive amount with a CLC tag. Here the ledger row is updated
                // before the linked row is written.
                ps.setInt(1, customerId);
                ps.setString(2, dpkDate.getValue().toString());
                ps.setString(3, "Cash Out");
                ps.setDouble(4, val.getValuDouble(txtPaidAmount));
                ps.setString(5, txtComment.getText());
                ps.setString(6, "CLC" + customerLedgerId);

                ps.executeUpdate();
                ps.getConnection().close();

                // Update the existing register/statement entry instead of adding a new one
                if (cbxCash.getSelectionModel().getSelectedItem() == hTrans.trans("cash")) {
                    cashOut("Customer Cash Out [" + txtCustomerName.getText() + "]", cashRegisterId);
                } else {
                    bankLedgerCashOut("Customer Cash Out [" + txtCustomerName.getText() + "]",bankStatementId);
                }

                if (isPrint) {
                    LoadingBar loadingBar = new LoadingBar(model);
                    view.getChildren().add(loadingBar.getView());
                    loadingBar.task(view,()->{
                        printReport();
                        alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                        txtPaidAmount.clear();
                        txtCustomerName.clear();
                        txtCustomerName.requestFocus();
                        txtDescription.clear();
                        txtBankName.clear();
                        txtSlip.clear();
                        cboBalance.setValue(hTrans.trans("cash_out"));
                        cbxCash.setValue(hTrans.trans("cash"));
                        txtComment.clear();
                    });
                } else {
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    txtPaidAmount.clear();
                    txtCustomerName.clear();
                    txtCustomerName.requestFocus();
                    txtDescription.clear();
                    txtBankName.clear();
                    txtSlip.clear();
                    cboBalance.setValue(hTrans.trans("cash_out"));
                    cbxCash.setValue(hTrans.trans("cash"));
                    txtComment.clear();
                }
                customerAutoFill();
                bankAutoFill();
                model.getBtnRefresh().fire();
                btnClose.fire();
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns the id of the bank statement row tagged CLB plus the given ledger id, or 0 when
     * there is none or the query fails.
     */
    private int getBankStatementId(int customerLedgerId) {
        int id = 0;
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_bank_statement WHERE ids = 'CLB" + customerLedgerId + "'");
            if (rs.next()) {
                id = rs.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }

    /**
     * Returns the id of the cash register row tagged CLC plus the given ledger id, or 0 when there
     * is none or the query fails.
     */
    private int getCashRegistId(int customerLedgerId) {
        int id = 0;
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_cash_register WHERE ids = 'CLC" + customerLedgerId + "'");
            if (rs.next()) {
                id = rs.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }

    /**
     * Reloads the stored entry's type and payment method into the form during the deferred edit
     * load. The type comes from the first ten characters of the description, and the method from
     * the second query below.
     */
    private void getCustomerLedgerData() {
        try (java.sql.Connection con = dbCon.getConnection()) {
            // Ten characters cut "Adjustment (Cash)" down to "Adjustment". "Discount" and "Cash
            // Out" are shorter and come back whole, so any description that is neither Adjustment
            // nor Discount maps to cash_out.
            ResultSet rs = dbCon.csExecuteQuery(con,"SELECT LEFT(description, 10) FROM tbl_customer_ledger WHERE id = '" + customerLedgerId + "'");
            if (rs.next()) {
                if (rs.getString(1).equals("Adjustment")) {
                    cboBalance.setValue(hTrans.trans("adjustment"));
                } else if (rs.getString(1).equals("Discount")) {
                    cboBalance.setValue(hTrans.trans("discount_ledger"));
                } else {
                    cboBalance.setValue(hTrans.trans("cash_out"));
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(CustomerLedgerInsert.class.getName()).log(Level.SEVERE, null, ex);
        }
        try (java.sql.Connection con = dbCon.getConnection()) {
            // Stripping "Adjustment (" and ")" turns "Adjustment (Bank)" into "Bank" and
            // "Adjustment (Cash)" into "Cash". "Cash Out" passes through unchanged, and that case
            // selects Bank below only when a linked statement row exists.
            ResultSet typeRs = dbCon.csExecuteQuery(con,"SELECT LEFT (REPLACE(REPLACE(description, ')',''), 'Adjustment (',''), 10) FROM tbl_customer_ledger WHERE id = '" + customerLedgerId + "'");
            if (typeRs.next()) {
                // Setting bank fires the method listener, which places the bank fields in the grid
                // before the bank name and slip are filled from the linked statement row.
                if (typeRs.getString(1).equals("Bank") || (typeRs.getString(1).equals("Cash Out") && getBankStatementId(customerLedgerId) != 0)) {
                    cbxCash.setValue(hTrans.trans("bank"));
                    try (java.sql.Connection con1 = dbCon.getConnection()) {
                        ResultSet bankRs = dbCon.csExecuteQuery(con1,"SELECT b.bank_name, bs.slip FROM tbl_customer_ledger AS cl INNER JOIN tbl_bank_statement AS bs ON cl.ids = bs.ids INNER JOIN tbl_bank AS b ON bs.bank_name = b.id WHERE cl.id = '" + customerLedgerId + "'");
                        if (bankRs.next()) {
                            txtBankName.setText(bankRs.getString("bank_name"));
                            // The popup is hidden in a later FX pulse, after the text just set on
                            // txtBankName has been handled.
                            Platform.runLater(() -> {
                                bankNameAutoList.hide();
                            });
                            txtSlip.setText(bankRs.getString("slip"));
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                } else {
                    // Any other description, including a discount, and a cash out with no linked
                    // statement row, selects cash.
                    cbxCash.setValue(hTrans.trans("cash"));
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
