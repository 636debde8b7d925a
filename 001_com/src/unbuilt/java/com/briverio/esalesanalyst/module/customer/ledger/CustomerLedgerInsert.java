/*
 * Records one customer ledger entry in a JavaFX form and writes it to the database, with an
 * optional printed receipt. An entry is an adjustment, a receivable or a discount. The constructor
 * builds the controls and wires their handlers. Listeners on the two combo boxes move fields
 * between grid rows, so only the inputs for the chosen kind and payment method are shown. Saving
 * checks the inputs and that the customer exists, then inserts a tbl_customer_ledger row, or
 * updates one when isEdit is set; cash or bank adjustments also write a linked tbl_cash_register
 * or tbl_bank_statement row whose ids column is "CLC" or "CLB" plus the ledger id, and edits use
 * these keys to find, delete and recreate the linked rows.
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
import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

/**
 * One form instance per entry. Its public fields let the opening screen preset the edit state and
 * attach the view. The private helpers take their input from the form controls instead of from
 * parameters, so the field values at call time decide what they read and write.
 */
public class CustomerLedgerInsert {

    /**
     * Root node returned by getView; the print path also pushes a loading bar onto it while the
     * receipt is produced.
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
    /**
     * Holds the three translated kind labels: adjustment, receivable and discount_ledger. The
     * selected label picks the stored description, the sign of the amount and whether a linked
     * cash or bank row is written.
     */
    public JFXComboBox cboBalance;
    public JFXTextField txtPaidAmount;
    public JFXTextField txtComment;
    /**
     * Payment method, either the translated "cash" or "bank" label; only adjustments read it when
     * saving, and the other kinds force it back to cash.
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
     * Both root and pane must be assigned by the caller before the close button fires, because the
     * close handler hides pane and removes the view from root.
     */
    public StackPane root;
    public Pane pane;
    private HBox hbxRight;

    /**
     * Resolved from the typed customer name on every save, not taken from the auto-complete
     * choice.
     */
    private int customerId;
    /**
     * For edits the caller presets this to the row being changed; for new entries save overwrites
     * it from getIncId before any linked row is written, since cashRegister, bankLedger and
     * getPreviousBalance all read it.
     */
    public int customerLedgerId;
    /**
     * Selects the update path in save and makes load reload the stored kind, method, bank and
     * slip.
     */
    public boolean isEdit;

    /**
     * Filled once from tbl_bank by bankAutoFill during load.
     */
    private final JFXAutoCompletePopup bankNameAutoList = new JFXAutoCompletePopup();

    /**
     * Public so the caller can reach it; customerAutoFill refills it after each successful save so
     * the listed balances include the new entry.
     */
    public JFXAutoCompletePopup customerAutoList = new JFXAutoCompletePopup();

    private Model model;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    /**
     * The helpers are created before initUI because initUI translates every prompt through hTrans
     * and load queries the database through dbCon.
     */
    public CustomerLedgerInsert(Model model) {

        this.model = model;

        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.alerts = new Alerts(model);
        this.dbCon = new Connection(model);

        view = new StackPane();
        initUI(view);

    }

    /**
     * Builds a 550-pixel card with a header, the field grid and a footer, then calls load. The
     * final grid matches the default adjustment-with-cash state: date in row 0, customer in row 1,
     * kind in row 2, method in row 3, and paid amount and comment side by side in row 4.
     */
    private void initUI(StackPane view) {

        view.setStyle("-fx-background-color: #DBE0E7;");

        vbxMain = new VBox();
        vbxMain.setAlignment(Pos.CENTER);

        content = new VBox(15);
        content.setStyle("-fx-background-color: white;");
        content.setPrefWidth(550);
        content.setMaxWidth(550);
        content.setPadding(new Insets(10));

        hbxHeader = new HBox();
        hbxHeader.setPadding(new Insets(10));
        hbxHeader.setStyle("-fx-background-color: #DBE0E7");
        hbxHeader.setAlignment(Pos.CENTER_LEFT);

        hbxRight = new HBox(10);
        hbxRight.setStyle("-fx-background-color: transparent; -fx-border-color: transparent");
        hbxRight.setAlignment(Pos.CENTER_RIGHT);
        HBox.setHgrow(hbxRight, Priority.ALWAYS);

        btnClose = new JFXButton();
        btnClose.getStyleClass().add("btnCancel");

        hbxImage = new HBox();

        btnClose.setGraphic(hbxImage);
        hbxImage.setPrefWidth(35);
        hbxImage.setPrefHeight(35);
        hbxImage.getStyleClass().add("ImgClose");

        gdpCustomerLedger = new GridPane();
        gdpCustomerLedger.setStyle("-fx-background-color: white;");
        gdpCustomerLedger.setHgap(15);
        // English uses a 20-pixel row gap and any other language 24.
        if (model.getLanguageName().equals("English")) {
            gdpCustomerLedger.setVgap(20);
        } else {
            gdpCustomerLedger.setVgap(24);
        }

        // The date, customer and kind controls are 545 wide and span all four columns, so each
        // takes a whole row.
        dpkDate = new JFXDatePicker();
        dpkDate.setMinWidth(545);
        gdpCustomerLedger.add(dpkDate, 0, 0);
        GridPane.setColumnSpan(dpkDate, 4);

        //Custom Text Field
        txtCustomerName = new JFXTextField();
        txtCustomerName.setMinWidth(545);
        txtCustomerName.setPromptText(hTrans.trans("a_customer_name"));
        gdpCustomerLedger.add(txtCustomerName, 0, 1);
        GridPane.setColumnSpan(txtCustomerName, 4);

        cboBalance = new JFXComboBox();
        cboBalance.setMinWidth(545);
        gdpCustomerLedger.add(cboBalance, 0, 2);
        GridPane.setColumnSpan(cboBalance, 4);

        // Created but not yet placed; it is put into row 3 further down, once the default kind is
        // known.
        cbxCash = new JFXComboBox();
        cbxCash.setMinWidth(545);

        //Bank Information Controls
        txtBankName = new JFXTextField();
        txtSlip = new JFXTextField();
        txtDescription = new JFXTextField();

        txtPaidAmount = new JFXTextField();
        // 272.5 is half of 545, so paid amount and comment each fill two of the four columns in a
        // shared row.
        txtPaidAmount.setPrefWidth(272.5);
        gdpCustomerLedger.add(txtPaidAmount, 0, 3);
        GridPane.setColumnSpan(txtPaidAmount, 2);

        txtComment = new JFXTextField();
        txtComment.setPrefWidth(272.5);
        gdpCustomerLedger.add(txtComment, 2, 3);
        GridPane.setColumnSpan(txtComment, 2);

        //Footer
        hbxFooter = new HBox(10);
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
        btnSaveAndPrint.setMinWidth(100);
        btnSaveAndPrint.getStyleClass().add("bigButton");
        btnDiscard = new JFXButton(hTrans.trans("reset"));

        // The default is set before the kind listener exists, so that listener does not run here;
        // the lines that follow do by hand what its else branch would do.
        cboBalance.getItems().addAll(hTrans.trans("adjustment"), hTrans.trans("receivable"), hTrans.trans("discount_ledger"));
        cboBalance.setValue(hTrans.trans("adjustment"));
        // Removing a node that is not yet a child does nothing, so these steps move paid amount
        // and comment from row 3 down to row 4 and put the method combo, spanning four columns,
        // into row 3.
        gdpCustomerLedger.getChildren().remove(cbxCash);
        gdpCustomerLedger.getChildren().remove(txtPaidAmount);
        gdpCustomerLedger.getChildren().remove(txtComment);
        gdpCustomerLedger.add(cbxCash, 0, 3);
        GridPane.setColumnSpan(cbxCash, 4);
        gdpCustomerLedger.add(txtPaidAmount, 0, 4);
        GridPane.setColumnSpan(txtPaidAmount, 2);
        gdpCustomerLedger.add(txtComment, 2, 4);
        GridPane.setColumnSpan(txtComment, 2);

        // The header label gets a different style class for Urdu than for other languages.
        if("Urdu".equals(model.getLanguageName())){
            lblHeader.getStyleClass().add("label_urdhader");
        }else{
            lblHeader.getStyleClass().add("label_hader");
        }

        content.getStyleClass().add("Contentradius");
        hbxHeader.getStyleClass().add("hbx_Header");

        view.getChildren().add(vbxMain);
        vbxMain.getChildren().add(content);
        content.getChildren().addAll(hbxHeader, gdpCustomerLedger, hbxFooter);
        hbxHeader.getChildren().addAll(lblHeader, hbxRight);
        hbxRight.getChildren().add(btnClose);
        hbxFooter.getChildren().addAll(btnSave, btnSaveAndPrint, btnDiscard);

        // Runs last so the handlers it registers refer to controls that are already built and
        // placed.
        load();

    }

    public StackPane getView() {
        return view;
    }

    /**
     * Wires the footer and close buttons, fills both auto-complete lists, sets the combo listeners
     * and input restriction, and schedules the edit reload. The shortcut helper receives save,
     * discard and close.
     */
    private void load() {
        btnSave.setOnAction(event -> save(false));
        btnSaveAndPrint.setOnAction(event -> save(true));
        hView.buttonShortcut(btnSave, null, null, null, btnDiscard, btnClose);

        // Resets the form to new-entry defaults. Setting cbxCash back to cash also runs its
        // listener, which takes the bank fields out of the grid. isEdit and customerLedgerId are
        // left unchanged.
        btnDiscard.setOnAction((ActionEvent event) -> {
            dpkDate.setValue(LocalDate.now());
            txtCustomerName.clear();
            cboBalance.setValue(hTrans.trans("adjustment"));
            cbxCash.setValue(hTrans.trans("cash"));
            txtPaidAmount.clear();
            txtDescription.clear();
            txtBankName.clear();
            txtSlip.clear();
            cboBalance.requestFocus();
            txtComment.clear();
        });
        // Hides the host pane, detaches this view, then passes nulls to the shortcut helper to
        // clear the bindings made in load.
        btnClose.setOnAction((ActionEvent event) -> {
            this.pane.setVisible(false);
            this.root.getChildren().removeAll(getView());
            hView.buttonShortcut(null, null, null, null, null, null);
        });

        bankAutoFill();
        otherVariablesActions();
        textFieldRestriction();

        // isEdit is read on a later pulse, not here. The constructor runs load before any caller
        // can set isEdit or customerLedgerId, so a direct check here would always see false.
        Platform.runLater(() -> {
            if (isEdit) {
                getCustomerLedgerData();
            }
        });

        customerAutoFill();

    }

    /**
     * Builds one suggestion row per customer name: the name label grows to fill the row and a
     * "[Bal ...]" label shows that name's ledger total on the right. The rows go to
     * customerAutoList for the customer field.
     */
    private void customerAutoFill() {

        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();

        try (java.sql.Connection con = dbCon.getConnection()) {

            ArrayList<HBox> list = new ArrayList<>();

            // The LEFT JOIN keeps customers with no ledger rows; their SUM is SQL NULL, which
            // getDouble returns as 0, so they show a zero balance. Grouping by name merges
            // customers that share a name into one row holding their combined total.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT name, SUM(cl.amount) AS amount FROM tbl_customer AS c "
                    + "LEFT JOIN tbl_customer_ledger AS cl ON c.id = cl.customer_id GROUP BY c.name");

            while (rs.next()) {
                HBox hbx = new HBox();
                Label lblCustomerName = new Label(rs.getString("name"));
                Label lblBal = new Label("[Bal " + formatter.getAmtVal(rs.getDouble("amount")).toPlainString() + "]");
                lblCustomerName.setMaxWidth(Double.MAX_VALUE);
                HBox.setHgrow(lblCustomerName, Priority.ALWAYS);
                hbx.getChildren().addAll(lblCustomerName, lblBal);
                list.add(hbx);
            }

            // Both callbacks are empty, so picking a suggestion only fills the text field.
            sql.setAutoList1(txtCustomerName, list, customerAutoList, () -> {
            }
            , () -> {
            });

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Only the paid amount gets floating-point input validation; the other text fields accept any
     * text.
     */
    private void textFieldRestriction() {
        InputRestrict input = new InputRestrict();
        //Validation method for Text Field
        input.setFloatingPointValidation(txtPaidAmount);

    }

    /**
     * Sets up the date picker with today's date, fills the payment-method combo and adds the two
     * listeners that rearrange the grid. Each listener first removes every node it may re-add, so
     * running a branch twice does not add a node twice.
     */
    private void otherVariablesActions() {
        SQL sql = new SQL(model);
        sql.configDatePicker(this.dpkDate);

        Func functions = new Func(model);
        functions.showDateOnClicked(dpkDate);
        dpkDate.setValue(LocalDate.now());
        cbxCash.getItems().addAll(hTrans.trans("cash"), hTrans.trans("bank"));
        cbxCash.setValue(hTrans.trans("cash"));
        // Cash branch: the bank fields leave the grid and paid amount and comment return to row 4,
        // each spanning two columns.
        cbxCash.valueProperty().addListener((ChangeListener<String>) (Observable, oldValue, newValue) -> {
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

        // Receivable and discount have no payment method, so the method combo is removed and paid
        // amount and comment move up to row 3. Adjustment puts the combo back in row 3 and the two
        // fields in row 4.
        cboBalance.valueProperty().addListener((ChangeListener<String>) (Observable, oldValue, newValue) -> {

            if (cboBalance.getSelectionModel().getSelectedItem() == hTrans.trans("receivable") || cboBalance.getSelectionModel().getSelectedItem() == hTrans.trans("discount_ledger")) {
                // The value is forced to cash first. If it was bank, the method listener runs now
                // and puts paid amount and comment in row 4; the lines that follow then move them
                // to row 3. In the reverse order the listener would run last, pull them back to
                // row 4 and leave row 3 empty.
                cbxCash.setValue(hTrans.trans("cash"));
                gdpCustomerLedger.getChildren().remove(cbxCash);
                gdpCustomerLedger.getChildren().remove(txtPaidAmount);
                gdpCustomerLedger.getChildren().remove(txtComment);
                gdpCustomerLedger.add(txtPaidAmount, 0, 3);
                GridPane.setColumnSpan(txtPaidAmount, 2);
                gdpCustomerLedger.add(txtComment, 2, 3);
                GridPane.setColumnSpan(txtComment, 2);
            } else {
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
     * Returns true when the required inputs are present. Otherwise it shows one error listing each
     * missing field by its prompt, numbered from 1: with no date and no amount the message is "1.
     * " plus the date prompt, then "2. " plus the amount prompt, each on its own line.
     */
    private boolean isNotFieldsEmpty() {
        // The bank name is part of this outer test, but the check inside counts it only when bank
        // is chosen. With cash and an empty bank name the block is entered, no line is added,
        // message stays empty and the method returns true.
        if (dpkDate.getValue() == null || txtCustomerName.getText().isEmpty() || txtPaidAmount.getText().isEmpty() || cbxCash.getSelectionModel().getSelectedItem() == null
                || txtBankName.getText().isEmpty()) {
            String message = "";
            int num = 0;
            if (dpkDate.getValue() == null) {
                // Plain assignment is enough here because this is the first line that can be added
                // and message starts empty.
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
            if (cbxCash.getSelectionModel().getSelectedItem() == hTrans.trans("bank") && txtBankName.getText().isEmpty()) {
                message += ++num + ". " + txtBankName.getPromptText() + "\n";
            }
            if (!message.isEmpty()) {
                // Asterisks are removed from the prompts so required-field markers do not show in
                // the list.
                alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
                return false;
            }
        }
        return true;

    }

    /**
     * Checks for an exact match on the typed bank name. If the query throws, the exception is
     * logged and the result keeps its initial value of true.
     */
    private boolean isBankExists() {
        SQL sql = new SQL(model);
        boolean isBankrExsits = true;

        try (java.sql.Connection con = dbCon.getConnection()) {

            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_bank Where bank_name =" + sql.getPString(txtBankName));

            if (rs.next()) {
                isBankrExsits = true;
            } else {
                isBankrExsits = false;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return isBankrExsits;
    }

    /**
     * Writes a bank statement row that records the paid amount as money in. A bankLedgerId of 0
     * makes it take a new id from getIncId; an edit passes the id of the row it just deleted, so
     * the new row reuses that id.
     */
    private void bankLedger(String detail, int bankLedgerId) {
        ReturnValue val = new ReturnValue();
        SQL sql = new SQL(model);
        int bankListId = (bankLedgerId == 0) ? sql.getIncId("tbl_bank_statement") : bankLedgerId;
        // The bank is found by the same exact name that isBankExists checked.
        int bankId = sql.getEntityId("tbl_bank", "bank_name =" + sql.getPString(txtBankName));
        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_bank_statement(id, date, ids, bank_name, slip, payment_in, payment_out, description) VALUES (?,?,?,?,?,?,?,?)"
            );

            ps.setInt(1, bankListId);
            ps.setString(2, this.dpkDate.getValue().toString());
            ps.setString(3, "CLB" + customerLedgerId);
            // The bank_name column receives the bank's id as text; getCustomerLedgerData joins
            // bs.bank_name to b.id to get the name back.
            ps.setString(4, String.valueOf(bankId));
            // The ids key ties this row to ledger entry customerLedgerId, so that field must
            // already hold the entry's id when this method is called.
            ps.setString(5, txtSlip.getText());
            ps.setDouble(6, val.getValuDouble(txtPaidAmount));
            ps.setInt(7, 0);
            ps.setString(8, detail);

            ps.executeUpdate();
            // Closes the connection behind the statement once the insert has run.
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The cash counterpart of bankLedger: it writes the paid amount as cash in, keyed "CLC" plus
     * the ledger id. A cashId of 0 takes a new id; otherwise the given id is reused.
     */
    private void cashRegister(String detail, int cashId) {
        ReturnValue val = new ReturnValue();
        SQL sql = new SQL(model);
        int cashRegisterId = (cashId == 0) ? sql.getIncId("tbl_cash_register") : cashId;
        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_cash_register(id, description, payment_in, payment_out, date, ids) VALUES (?,?,?,?,?,?)"
            );

            ps.setInt(1, cashRegisterId);
            ps.setString(2, detail);
            ps.setDouble(3, val.getValuDouble(txtPaidAmount));
            ps.setInt(4, 0);
            ps.setString(5, this.dpkDate.getValue().toString());
            ps.setString(6, "CLC" + customerLedgerId);

            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Loads every bank name into the bank field's auto-complete. It runs only from load, so a bank
     * added while the form is open is not offered until a new form is built.
     */
    private void bankAutoFill() {

        SQL sql = new SQL(model);

        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT bank_name FROM tbl_bank");
            while (rs.next()) {
                list.add(rs.getString("bank_name"));
            }

            sql.setAutoList(txtBankName, list, bankNameAutoList);

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Runs the field check, then checks that the customer name exists, then either inserts a new
     * entry, rewrites a discount directly, or passes other edits to editCustomerLedger. After an
     * insert the form stays open and is reset for the next entry; every edit path closes the form
     * after its update runs.
     */
    private void save(boolean isPrint) {
        ReturnValue val = new ReturnValue();
        SQL sql = new SQL(model);
        if (isNotFieldsEmpty()) {
            try (java.sql.Connection con = dbCon.getConnection()) {
                // Single quotes in the name are doubled for the SQL literal, so a name like A'B is
                // matched as 'A''B'.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_customer WHERE name='" + txtCustomerName.getText().replace("'", "''") + "'");

                if (!rs.next()) {
                    if ("English".equals(model.getLanguageName())) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_save"), "Customer name does not exists");
                    } else {
                        // The Urdu alert variant takes an empty title and a fixed message.
                        alerts.showErrorAlertUrdu("","گاہک موجود نہیں ہے");
                    }
                } else {

                    if (!isEdit) {
                        // The new id is allocated here, before cashRegister or bankLedger runs,
                        // because both build their ids key from this field.
                        customerLedgerId = sql.getIncId("tbl_customer_ledger");

                        customerId = sql.getEntityId("tbl_customer", "name = '" + txtCustomerName.getText().replace("'", "''") + "'");

                        try {
                            PreparedStatement ps = dbCon.prepareStatement(
                                    "INSERT INTO tbl_customer_ledger(customer_id, date, description, amount, ids, id,comment) VALUES (?,?,?,?,?,?,?)"
                            );

                            // Adjustment is split into cash and bank. Discount is checked next,
                            // and anything else is saved as a receivable.
                            if (cboBalance.getSelectionModel().getSelectedItem() == hTrans.trans("adjustment")) {
                                if (this.cbxCash.getSelectionModel().getSelectedItem() == hTrans.trans("cash")) {
                                    ps.setInt(1, customerId);
                                    ps.setString(2, this.dpkDate.getValue().toString());
                                    ps.setString(3, "Adjustment (Cash)");
                                    // Adjustments are stored as negative amounts: entering 500
                                    // writes -500, which lowers the customer's total shown in the
                                    // auto-complete list.
                                    ps.setDouble(4, -val.getValuDouble(txtPaidAmount));
                                    ps.setString(5, "CLC" + customerLedgerId);
                                    ps.setInt(6, customerLedgerId);
                                    ps.setString(7, txtComment.getText());
                                    // The cash register row is inserted before the ledger row;
                                    // both carry "CLC" plus the new id.
                                    cashRegister("Customer Adjustment [" + txtCustomerName.getText() + "]", 0);

                                    ps.executeUpdate();
                                    ps.getConnection().close();

                                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));

                                    // The receipt is printed inside the loading task before the
                                    // fields are cleared, because printReport reads the customer
                                    // name, kind, date and amount straight from them.
                                    if (isPrint) {
                                        LoadingBar loadingBar = new LoadingBar(model);
                                        view.getChildren().add(loadingBar.getView());
                                        loadingBar.task(view, () -> {
                                            printReport();
                                            txtPaidAmount.clear();
                                            txtCustomerName.clear();
                                            txtDescription.clear();
                                            txtBankName.clear();
                                            txtSlip.clear();
                                            // The reset leaves the date alone, so several entries
                                            // can be made for the same day.
                                            cboBalance.setValue(hTrans.trans("adjustment"));
                                            cbxCash.setValue(hTrans.trans("cash"));
                                            txtComment.clear();
                                        });
                                    } else {
                                        txtPaidAmount.clear();
                                        txtCustomerName.clear();
                                        txtDescription.clear();
                                        txtBankName.clear();
                                        txtSlip.clear();
                                        cboBalance.setValue(hTrans.trans("adjustment"));
                                        cbxCash.setValue(hTrans.trans("cash"));
                                        txtComment.clear();
                                    }
                                    // The suggestions are rebuilt so the listed balances include
                                    // the entry just saved.
                                    customerAutoFill();
                                    model.getBtnRefresh().fire();
                                } else if (!isBankExists()) {
                                    if ("English".equals(model.getLanguageName())) {
                                        alerts.showErrorAlert(hTrans.trans("a_title_error_save"), "Bank name does not exists");
                                    } else {
                                        alerts.showErrorAlertUrdu("","بینک موجود نہیں ہے");
                                    }
                                } else {

                                    ps.setInt(1, customerId);
                                    ps.setString(2, this.dpkDate.getValue().toString());
                                    ps.setString(3, "Adjustment (Bank)");
                                    ps.setDouble(4, -val.getValuDouble(txtPaidAmount));
                                    ps.setString(5, "CLB" + customerLedgerId);
                                    ps.setInt(6, customerLedgerId);
                                    ps.setString(7, txtComment.getText());
                                    // As in the cash case, the linked bank row is written first,
                                    // keyed "CLB" plus the new id.
                                    bankLedger("Customer Adjustment [" + txtCustomerName.getText() + "]", 0);

                                    ps.executeUpdate();
                                    ps.getConnection().close();

                                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));

                                    if (isPrint) {
                                        LoadingBar loadingBar = new LoadingBar(model);
                                        view.getChildren().add(loadingBar.getView());
                                        loadingBar.task(view, () -> {
                                            printReport();
                                            txtPaidAmount.clear();
                                            txtCustomerName.clear();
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
                                        txtDescription.clear();
                                        txtBankName.clear();
                                        txtSlip.clear();
                                        cboBalance.setValue(hTrans.trans("adjustment"));
                                        cbxCash.setValue(hTrans.trans("cash"));
                                        txtComment.clear();
                                    }
                                    customerAutoFill();
                                    model.getBtnRefresh().fire();
                                }
                            } else if (cboBalance.getSelectionModel().getSelectedItem() == hTrans.trans("discount_ledger")) {

                                ps.setInt(1, customerId);
                                ps.setString(2, this.dpkDate.getValue().toString());
                                ps.setString(3, "Discount");
                                ps.setDouble(4, -val.getValuDouble(txtPaidAmount));
                                ps.setString(5, "CL" + customerLedgerId);
                                ps.setInt(6, customerLedgerId);
                                ps.setString(7, txtComment.getText());
                                ps.executeUpdate();
                                ps.getConnection().close();

                                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));

                                if (isPrint) {
                                    LoadingBar loadingBar = new LoadingBar(model);
                                    view.getChildren().add(loadingBar.getView());
                                    loadingBar.task(view, () -> {
                                        printReport();
                                        // Here the field resets are posted with Platform.runLater,
                                        // so they run on the JavaFX application thread after the
                                        // task body.
                                        Platform.runLater(()-> {
                                            txtPaidAmount.clear();
                                            txtCustomerName.clear();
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
                                    txtDescription.clear();
                                    txtBankName.clear();
                                    txtSlip.clear();
                                    cboBalance.setValue(hTrans.trans("adjustment"));
                                    cbxCash.setValue(hTrans.trans("cash"));
                                    txtComment.clear();
                                }
                                customerAutoFill();
                                model.getBtnRefresh().fire();

                            } else {

                                // Receivables are stored as positive amounts and, like discounts,
                                // get no linked cash or bank row.
                                ps.setInt(1, customerId);
                                ps.setString(2, this.dpkDate.getValue().toString());
                                ps.setString(3, "Receivable");
                                ps.setDouble(4, val.getValuDouble(txtPaidAmount));
                                ps.setString(5, "CL" + customerLedgerId);
                                ps.setInt(6, customerLedgerId);
                                ps.setString(7, txtComment.getText());

                                ps.executeUpdate();
                                ps.getConnection().close();

                                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));

                                if (isPrint) {
                                    LoadingBar loadingBar = new LoadingBar(model);
                                    view.getChildren().add(loadingBar.getView());
                                    loadingBar.task(view, () -> {
                                        printReport();
                                        txtPaidAmount.clear();
                                        txtCustomerName.clear();
                                        txtDescription.clear();
                                        txtBankName.clear();
                                        txtSlip.clear();
                                        // This path resets the kind to receivable rather than
                                        // adjustment, so a run of receivables keeps the same kind.
                                        cboBalance.setValue(hTrans.trans("receivable"));
                                        cbxCash.setValue(hTrans.trans("cash"));
                                        txtComment.clear();
                                    });
                                } else {
                                    txtPaidAmount.clear();
                                    txtCustomerName.clear();
                                    txtDescription.clear();
                                    txtBankName.clear();
                                    txtSlip.clear();
                                    cboBalance.setValue(hTrans.trans("receivable"));
                                    cbxCash.setValue(hTrans.trans("cash"));
                                    txtComment.clear();
                                }
                                customerAutoFill();

                                model.getBtnRefresh().fire();
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    } else {

                        // When a discount is edited, the ledger row is rewritten and any cash or
                        // bank row linked to the old entry is deleted, because discounts never have one.
                        if (cboBalance.getSelectionModel().getSelectedItem() == hTrans.trans("discount_ledger")) {
                            // The customer is looked up again by the typed name, so changing the
                            // name on edit moves the entry to that customer.
                            customerId = sql.getEntityId("tbl_customer", "name = '" + txtCustomerName.getText().replace("'", "''") + "'");
                            deleteExpenseContainData(customerLedgerId);

                            // The row to change is the one whose id the caller preset in
                            // customerLedgerId.
                            PreparedStatement ps = dbCon.prepareStatement(
                                    "UPDATE tbl_customer_ledger SET customer_id=?, date=?, description=?, amount=?,comment=?,ids=? WHERE id = '" + customerLedgerId + "'");

                            ps.setInt(1, customerId);
                            ps.setString(2, this.dpkDate.getValue().toString());
                            ps.setString(3, "Discount");
                            ps.setDouble(4, -val.getValuDouble(txtPaidAmount));
                            ps.setString(5, txtComment.getText());
                            // An edited discount gets "CLC" plus the id in ids, while an inserted
                            // discount gets "CL" plus the id.
                            ps.setString(6, "CLC" + customerLedgerId);

                            ps.executeUpdate();
                            ps.getConnection().close();

                            if (isPrint) {
                                LoadingBar loadingBar = new LoadingBar(model);
                                view.getChildren().add(loadingBar.getView());
                                loadingBar.task(view, () -> {
                                    printReport();
                                    // In the print path the save alert appears only after
                                    // printReport has returned; without printing it is shown
                                    // before the reset.
                                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                                    txtPaidAmount.clear();
                                    txtCustomerName.clear();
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
                                txtDescription.clear();
                                txtBankName.clear();
                                txtSlip.clear();
                                cboBalance.setValue(hTrans.trans("adjustment"));
                                cbxCash.setValue(hTrans.trans("cash"));
                                txtComment.clear();
                            }
                            customerAutoFill();
                            model.getBtnRefresh().fire();

                            // Edits close the form once the update is done, unlike inserts.
                            btnClose.fire();
                        } else {
                            // Adjustment and receivable edits need the old linked-row ids first,
                            // which editCustomerLedger reads.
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
     * Sums the amounts of this customer's entries whose id is lower than customerLedgerId, which
     * excludes the entry being saved. Example: earlier rows 3 and 5 holding 1000 and -200, with
     * current id 7, give 800. With no earlier rows SUM is NULL and getDouble returns 0.
     */
    private double getPreviousBalance() {
        double previousBalance = 0;
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(cl.amount) FROM tbl_customer_ledger AS cl "
                    + "INNER JOIN tbl_customer AS c ON cl.customer_id = c.id WHERE cl.id < '" + customerLedgerId
                    + "' AND c.name = '" + txtCustomerName.getText().replace("'", "''") + "'");
            while (rs.next()) {
                previousBalance = rs.getDouble(1);
            }
        } catch (SQLException ex) {
            Logger.getLogger(CustomerLedgerInsert.class.getName()).log(Level.SEVERE, null, ex);
        }

        return previousBalance;
    }

    /**
     * Does nothing, and shows no message, when no ReceiptBillService is registered. Otherwise it
     * fills the receipt parameters from the form and the previous balance, then picks a report
     * file.
     */
    public void printReport() {
        Services.get(ReceiptBillService.class).ifPresent(receiptService -> {
            receiptService.setModel(model);
            Formatter formatter = new Formatter();
            ReturnValue rv = new ReturnValue();
            SQL sql = new SQL(model);
            String reportName = "";
            String customerName = txtCustomerName.getText();
            Map parameters = new HashMap<>();
            double previousBalance = getPreviousBalance();
            double remainingAmt = 0.0;
            // Adjustment and discount lower the balance and receivable raises it. With a previous
            // balance of 800 and 300 entered, an adjustment gives 500 and a receivable gives 1100.
            if (cboBalance.getSelectionModel().getSelectedItem().toString().equals(hTrans.trans("adjustment"))
                    || cboBalance.getSelectionModel().getSelectedItem().toString().equals(hTrans.trans("discount_ledger"))) {
                remainingAmt = previousBalance - rv.getValuDouble(txtPaidAmount);
            } else {
                remainingAmt = previousBalance + rv.getValuDouble(txtPaidAmount);
            }

            parameters.put("date", sql.getDateFormateForReceipt(this.dpkDate.getValue().toString()));
            parameters.put("customerName", customerName);
            // The translated kind label is passed as the receipt type, so the printed type follows
            // the UI language.
            parameters.put("type", cboBalance.getSelectionModel().getSelectedItem().toString());
            parameters.put("paidAmt", formatter.getAmtVal(rv.getValuDouble(txtPaidAmount)).toPlainString());
            parameters.put("previousAmt", formatter.getAmtVal(previousBalance).toPlainString());
            parameters.put("remainingAmt", formatter.getAmtVal(remainingAmt).toPlainString());

            // With no default printer the null check fails, and the non-receipt report for the
            // language is chosen.
            PrintService printServices = PrintServiceLookup.lookupDefaultPrintService();

            // When the default printer's name contains this receipt-printer name, the report
            // variant with the "1" suffix is used. Language then picks English or Urdu, giving
            // four possible files.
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
     * Updates an existing adjustment or receivable entry. In each saving branch it deletes the old
     * linked rows and then writes the row that fits the new method, reusing the old linked id
     * where there was one. The form closes after each successful update.
     */
    private void editCustomerLedger(boolean isPrint) {

        ReturnValue val = new ReturnValue();

        SQL sql = new SQL(model);
        customerId = sql.getEntityId("tbl_customer", "name = '" + txtCustomerName.getText().replace("'", "''") + "'");

        // Both ids are read before anything is deleted, so a recreated row keeps its old id.
        // Example: entry 42 had cash register row 17; after the edit the new CLC42 row again has
        // id 17. If the entry had no bank row, bankStatementId is 0, and switching to bank takes a
        // new id.
        int cashRegisterId = getCashRegistId(customerLedgerId);
        int bankStatementId = getBankStatementId(customerLedgerId);

        // Both linked rows are deleted in each branch that saves, whatever the new payment method
        // is. Only the branch taken below re-inserts one, so switching an entry from cash to bank
        // leaves just the bank row.

        try {
            PreparedStatement ps = dbCon.prepareStatement(
                    "UPDATE tbl_customer_ledger SET customer_id=?, date=?, description=?, amount=?,comment=?,ids=? WHERE id = '" + customerLedgerId + "'");

            // Discounts never reach this method, so the final else handles receivables only.
            if (cboBalance.getSelectionModel().getSelectedItem() == hTrans.trans("adjustment")) {
                if (this.cbxCash.getSelectionModel().getSelectedItem() == hTrans.trans("cash")) {
                    ps.setInt(1, customerId);
                    ps.setString(2, this.dpkDate.getValue().toString());
                    ps.setString(3, "Adjustment (Cash)");
                    ps.setDouble(4, -val.getValuDouble(txtPaidAmount));
                    ps.setString(5, txtComment.getText());
                    ps.setString(6, "CLC" + customerLedgerId);
                    // Deleting before the re-insert means only one CLC row remains for the entry,
                    // not the old one plus the new one.
                    deleteExpenseContainData(customerLedgerId);
                    cashRegister("Customer Adjustment [" + txtCustomerName.getText() + "]", cashRegisterId);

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
                        txtDescription.clear();
                        txtBankName.clear();
                        txtSlip.clear();
                        cboBalance.setValue(hTrans.trans("adjustment"));
                        cbxCash.setValue(hTrans.trans("cash"));
                        txtComment.clear();
                    }
                    customerAutoFill();
                    model.getBtnRefresh().fire();
                    btnClose.fire();
                } else if (!isBankExists()) {
                    if ("English".equals(model.getLanguageName())) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_save"), "Bank name does not exists");
                    } else {
                        alerts.showErrorAlertUrdu("","بینک موجود نہیں ہے");
                    }
                } else {

                    ps.setInt(1, customerId);
                    ps.setString(2, this.dpkDate.getValue().toString());
                    ps.setString(3, "Adjustment (Bank)");
                    ps.setDouble(4, -val.getValuDouble(txtPaidAmount));
                    ps.setString(5, txtComment.getText());
                    // In this branch the ids column is written with the "CLB" prefix, the same as
                    // the bank statement row. The join in getCustomerLedgerData compares
                    // these two values.
                    ps.setString(6, "CLB" + customerLedgerId);
                    deleteExpenseContainData(customerLedgerId);
                    bankLedger("Customer Adjustment [" + txtCustomerName.getText() + "]", bankStatementId);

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
                        txtDescription.clear();
                        txtBankName.clear();
                        txtSlip.clear();
                        cboBalance.setValue(hTrans.trans("adjustment"));
                        cbxCash.setValue(hTrans.trans("cash"));
                        txtComment.clear();
                    }
                    customerAutoFill();
                    model.getBtnRefresh().fire();
                    btnClose.fire();
                }
            } else {

                ps.setInt(1, customerId);
                ps.setString(2, this.dpkDate.getValue().toString());
                ps.setString(3, "Receivable");
                ps.setDouble(4, val.getValuDouble(txtPaidAmount));
                ps.setString(5, txtComment.getText());
                // A receivable edit removes any cash or bank row linked to the entry and adds none
                // back.
                ps.setString(6, "CLC" + customerLedgerId);
                deleteExpenseContainData(customerLedgerId);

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
                        txtDescription.clear();
                        txtBankName.clear();
                        txtSlip.clear();
                        cboBalance.setValue(hTrans.trans("receivable"));
                        cbxCash.setValue(hTrans.trans("cash"));
                        txtComment.clear();
                    });
                } else {
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    txtPaidAmount.clear();
                    txtCustomerName.clear();
                    txtDescription.clear();
                    txtBankName.clear();
                    txtSlip.clear();
                    cboBalance.setValue(hTrans.trans("receivable"));
                    cbxCash.setValue(hTrans.trans("cash"));
                    txtComment.clear();
                }
                customerAutoFill();
                model.getBtnRefresh().fire();
                btnClose.fire();
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns the id of the first bank statement row keyed "CLB" plus the given ledger id, or 0
     * when there is none or the query throws.
     */
    private int getBankStatementId(int customerLedgerId) {
        int id = 0;

        try (java.sql.Connection con = dbCon.getConnection()) {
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
     * Same lookup as getBankStatementId, for the "CLC" key in the cash register; it likewise
     * returns 0 when no row matches.
     */
    private int getCashRegistId(int customerLedgerId) {
        int id = 0;
        try (java.sql.Connection con = dbCon.getConnection()) {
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
     * Deletes the cash register row and the bank statement row linked to the given ledger id. A
     * key with no row deletes nothing. Callers run it before writing the replacement rows.
     */
    private void deleteExpenseContainData(int customerLedgerId) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_cash_register WHERE ids = 'CLC" + customerLedgerId + "'");
            ps.execute();
            ps.getConnection().close();

            PreparedStatement ps4 = dbCon.prepareStatement("DELETE FROM tbl_bank_statement WHERE ids = 'CLB" + customerLedgerId + "'");
            ps4.execute();
            ps4.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Restores only the kind, the payment method and, for bank entries, the bank name and slip
     * from the stored entry. It runs on the deferred pulse scheduled in load, when isEdit is set.
     */
    private void getCustomerLedgerData() {

        try (java.sql.Connection con = dbCon.getConnection()) {
            // Takes the first ten characters of the description: "Adjustment (Cash)" gives
            // "Adjustment", while "Discount" and "Receivable" stay whole. The result is compared
            // with the translated labels, and anything else selects receivable.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT LEFT(description, 10) FROM tbl_customer_ledger WHERE id = '" + customerLedgerId + "'");
            if (rs.next()) {
                if (rs.getString(1).equals(hTrans.trans("adjustment"))) {
                    // Setting the kind also runs the kind listener, which lays out the grid for
                    // it.
                    cboBalance.setValue(hTrans.trans("adjustment"));
                } else if (rs.getString(1).equals(hTrans.trans("discount_ledger"))) {
                    cboBalance.setValue(hTrans.trans("discount_ledger"));
                } else {
                    cboBalance.setValue(hTrans.trans("receivable"));
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(CustomerLedgerInsert.class.getName()).log(Level.SEVERE, null, ex);
        }

        try (java.sql.Connection con = dbCon.getConnection()) {
            // The nested REPLACE removes ")" and then "Adjustment (": "Adjustment (Bank)" becomes
            // "Bank" and "Adjustment (Cash)" becomes "Cash". A receivable or discount description
            // is left unchanged, does not match bank, and falls to cash.
            ResultSet rs1 = dbCon.csExecuteQuery(
                    con, "SELECT LEFT (REPLACE(REPLACE(description, ')',''), 'Adjustment (',''), 10) FROM tbl_customer_ledger WHERE id = '" + customerLedgerId + "'");

            if (rs1.next()) {
                if (rs1.getString(1).equals(hTrans.trans("bank"))) {
                    // Choosing bank runs the method listener first, so the bank fields are in the
                    // grid before their text is filled.
                    cbxCash.setValue(hTrans.trans("bank"));

                    try (java.sql.Connection conBank = dbCon.getConnection()) {
                        // The ledger row and its bank statement row are matched on the shared ids
                        // key, and the bank name is read back through the stored bank id.
                        ResultSet rs2 = dbCon.csExecuteQuery(conBank, "SELECT b.bank_name, bs.slip FROM tbl_customer_ledger AS cl "
                                + "INNER JOIN tbl_bank_statement AS bs ON cl.ids = bs.ids INNER JOIN tbl_bank AS b ON bs.bank_name = b.id WHERE cl.id = '"
                                + customerLedgerId + "'");

                        if (rs2.next()) {
                            txtBankName.setText(rs2.getString("bank_name"));
                            // The bank auto-complete popup is hidden on a later pulse, after the
                            // text change above has been handled.
                            Platform.runLater(()-> bankNameAutoList.hide());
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
