/*
 * Builds a JavaFX form for adding a customer or editing one, and stores the customer row together
 * with an opening-balance row in the customer ledger. The constructor creates the helpers, then
 * initUI lays out the controls and calls load, which wires the buttons, fills the autocomplete
 * lists, sets up the date picker and limits the numeric fields. Public fields that the caller sets
 * after construction, chiefly IsEdit, customerIdForEdit and root, decide whether save inserts or
 * updates and where the close button detaches the view from. Saving first runs isNotFieldsEmpty
 * and then isCustomerExist, then writes tbl_customer and a signed tbl_customer_ledger amount,
 * whose sign records the receivable or payable choice that getOpeningBalance reads back in edit
 * mode.
 */
package com.briverio.esalesanalyst.module.customer;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.EmailFormat;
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
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * Holds both the view tree and the save logic; controls and mode flags are public fields, so code
 * outside the class can preset or read them after construction.
 */
public class CustomerInsert {

    private Model model;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    /**
     * Returned by getView; created in the constructor and filled by initUI, so it is never null
     * once construction ends.
     */
    public final StackPane view;
    /**
     * Never assigned in this class; the close handler removes view from it, so a caller must set
     * it before btnClose fires, or getChildren throws a NullPointerException.
     */
    public StackPane root;
    private VBox vbxMain;
    private VBox content;

    private HBox hbxHeader;
    public Label lblAddCustomer;
    public HBox hbxRight;
    public JFXButton btnClose;
    public HBox hbxImage;

    private GridPane gdpGridPane;

    public JFXDatePicker dpkDate;
    public JFXTextField txtCustomerName;
    public JFXTextField txtEmail;
    public JFXTextField txtContactNo;
    public JFXTextField txtCNIC;
    public JFXTextField txtAddress;
    public JFXTextField txtArea;
    public JFXTextField txtDiscount;
    public JFXTextField txtOpeningBalance;
    public JFXComboBox cbxSelectCriteria;
    public JFXTextField txtCreditLimit;
    public JFXTextField txtDescription;

    private HBox hbxFooter;

    private JFXButton btnSave;

    public JFXButton btnDiscard;

    /**
     * Overlay drawn over the form, black at 30% opacity; it starts hidden and the close handler
     * hides it again.
     */
    public Pane pane;
    /**
     * False means insert mode; true makes save update the row given by customerIdForEdit, turns
     * the reset button into a no-op and makes load fetch the stored opening balance on the next UI
     * pulse.
     */
    public boolean IsEdit;
    public int customerId;
    /**
     * The tbl_customer id used in every edit-mode query, both as the update target and to exclude
     * the customer's own row from the duplicate checks.
     */
    public int customerIdForEdit;
    public boolean statusForm;

    public StackPane getView() {
        return view;
    }

    /**
     * Passed to SQL.setAutoList together with txtCustomerName each time customerAutoFill reloads
     * the list of names; areaAutoList plays the same part for txtArea.
     */
    public JFXAutoCompletePopup customerAutoList = new JFXAutoCompletePopup();
    public JFXAutoCompletePopup areaAutoList = new JFXAutoCompletePopup();

    /**
     * Needs model, hTrans, hView and dbCon to be set already, because spacing, prompt texts and
     * style classes depend on the language and the closing call to load runs database queries.
     */
    private void initUI(final StackPane view) {

        view.setStyle("-fx-background-color: #DBE0E7");

        vbxMain = new VBox();
        vbxMain.setAlignment(Pos.CENTER);

        content = new VBox(15);
        content.setPrefWidth(550);
        content.setMaxWidth(550);
        content.setPadding(new Insets(10));

        hbxHeader = new HBox();

        hbxRight = new HBox(10);
        HBox.setHgrow(hbxRight, javafx.scene.layout.Priority.ALWAYS);
        btnClose = new JFXButton();
        // Hidden, yet still registered as a keyboard shortcut in load and fired programmatically
        // after an edit is saved to close the form.
        btnClose.setVisible(false);
        hbxImage = new HBox();
        btnClose.setGraphic(hbxImage);
        hbxImage.setPrefWidth(35);
        hbxImage.setPrefHeight(35);
        hbxRight.setAlignment(Pos.CENTER_RIGHT);

        gdpGridPane = new GridPane();
        gdpGridPane.setStyle("-fx-background-color: white;");
        gdpGridPane.setHgap(15);
        // English gets a 20px row gap and every other language 24px; getLanguageName is
        // dereferenced here, so it must not return null.
        if (model.getLanguageName().equals("English")) {
            gdpGridPane.setVgap(20);
        } else {
            gdpGridPane.setVgap(24);
        }

        // The grid has two columns and six rows: column 0 holds date, email, CNIC, area, opening
        // balance and credit limit; column 1 holds name, phone, address, discount, criteria and
        // description.
        dpkDate = new JFXDatePicker();
        gdpGridPane.add(dpkDate, 0, 0);
        dpkDate.setMaxWidth(Double.POSITIVE_INFINITY);
        txtCustomerName = new JFXTextField();
        txtCustomerName.setPrefWidth(500);
        gdpGridPane.add(txtCustomerName, 1, 0);

        txtEmail = new JFXTextField();
        txtEmail.setPromptText("Enter Email");
        txtEmail.setMaxWidth(Double.POSITIVE_INFINITY);
        gdpGridPane.add(txtEmail, 0, 1);

        txtContactNo = new JFXTextField();
        txtContactNo.setPrefWidth(500);
        gdpGridPane.add(txtContactNo, 1, 1);
        txtCNIC = new JFXTextField();
        txtCNIC.setPrefWidth(500);
        gdpGridPane.add(txtCNIC, 0, 2);
        txtAddress = new JFXTextField();
        txtAddress.setPrefWidth(500);
        gdpGridPane.add(txtAddress, 1, 2);
        txtArea = new JFXTextField();
        txtArea.setPrefWidth(500);
        gdpGridPane.add(txtArea, 0, 3);
        txtArea.setPrefWidth(500);
        txtDiscount = new JFXTextField();
        txtDiscount.setMaxWidth(Double.POSITIVE_INFINITY);
        gdpGridPane.add(txtDiscount, 1, 3);
        txtOpeningBalance = new JFXTextField();
        cbxSelectCriteria = new JFXComboBox();
        txtOpeningBalance.setPrefWidth(500);
        gdpGridPane.add(txtOpeningBalance, 0, 4);
        cbxSelectCriteria.setPrefWidth(500);
        gdpGridPane.add(cbxSelectCriteria, 1, 4);

        txtCreditLimit = new JFXTextField();
        txtCreditLimit.setMaxWidth(Double.POSITIVE_INFINITY);
        gdpGridPane.add(txtCreditLimit, 0, 5);

        txtDescription = new JFXTextField();
        txtDescription.setMaxWidth(Double.POSITIVE_INFINITY);
        gdpGridPane.add(txtDescription, 1, 5);

        hbxFooter = new HBox(10);

        pane = new Pane();
        pane.setStyle("-fx-background-color: BLACK; -fx-opacity: 0.30");
        pane.setVisible(false);

        // Prompt texts come from translation keys; isNotFieldsEmpty later uses these prompts as
        // the names of the missing fields, so changing a key also changes that error message.
        lblAddCustomer = new Label(hTrans.trans("mc_add_customer_details_cm"));
        dpkDate.setPromptText(hTrans.trans("a_date"));
        txtCustomerName.setPromptText(hTrans.trans("a_customer_name"));
        // Overrides the literal email prompt set when the field was created.
        txtEmail.setPromptText(hTrans.trans("email"));
        txtContactNo.setPromptText(hTrans.trans("phone"));
        txtCNIC.setPromptText(hTrans.trans("cnic"));
        txtAddress.setPromptText(hTrans.trans("address"));
        txtArea.setPromptText(hTrans.trans("area"));
        txtDiscount.setPromptText(hTrans.trans("disc_in_%"));
        txtCreditLimit.setPromptText(hTrans.trans("credit_limit"));
        txtDescription.setPromptText(hTrans.trans("description"));
        txtOpeningBalance.setPromptText(hTrans.trans("a_opening_balance"));
        cbxSelectCriteria.setPromptText(hTrans.trans("a_select_criteria"));
        // The combo items are translated words, and save and getOpeningBalance compare against
        // hTrans.trans("payable") or "receivable" at run time, so the active language must match
        // the one used here.
        cbxSelectCriteria.getItems().addAll(hTrans.trans("receivable"), hTrans.trans("payable"));

        btnSave = new JFXButton(hTrans.trans("save"));
        btnDiscard = new JFXButton(hTrans.trans("reset"));

        // Adds a language-specific header class first; styleFields below then adds label_Header as
        // well, so the label carries both classes.
        if ("Urdu".equals(model.getLanguageName())) {
            lblAddCustomer.getStyleClass().add("label_urdhader");
            cbxSelectCriteria.getStyleClass().add("selectcustomercriteria");
        } else {
            lblAddCustomer.getStyleClass().add("label_hader");
        }

        styleFields();

        // Binding managed to visible means hiding the reset button also frees its space in the
        // footer.
        btnDiscard.managedProperty().bind(btnDiscard.visibleProperty());

        // pane is added after vbxMain, so within the StackPane the overlay is drawn on top of the
        // form.
        view.getChildren().addAll(vbxMain, pane);
        vbxMain.getChildren().add(content);
        content.getChildren().addAll(hbxHeader, gdpGridPane, hbxFooter);
        hbxHeader.getChildren().addAll(lblAddCustomer, hbxRight);
        hbxRight.getChildren().add(btnClose);
        hbxFooter.getChildren().addAll(btnSave, btnDiscard);
        load();
    }

    /**
     * Helpers are built from the shared model before initUI, because the layout and the
     * autocomplete queries in load use them during construction.
     */
    public CustomerInsert(Model m) {
        this.model = m;

        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new Connection(model);
        view = new StackPane();
        initUI(view);
    }

    /**
     * Only assigns CSS style classes; the look itself comes from the application's stylesheet.
     */
    private void styleFields() {

        lblAddCustomer.getStyleClass().add("label_Header");
        content.getStyleClass().add("Contentradius");
        hbxHeader.getStyleClass().add("hbx_Header");
        btnClose.getStyleClass().add("btnCancel");
        hbxImage.getStyleClass().add("ImgClose");
        hbxFooter.getStyleClass().add("hbx_Futter");

    }

    /**
     * Limits opening balance, credit limit and discount to floating-point input through
     * InputRestrict; email, phone and CNIC remain free text.
     */
    private void textFieldRestriction() {
        InputRestrict input = new InputRestrict();
        input.setFloatingPointValidation(txtOpeningBalance);
        input.setFloatingPointValidation(txtCreditLimit);
        input.setFloatingPointValidation(txtDiscount);
    }

    /**
     * With status true the date is also reset to today; save passes false so the date just used
     * carries over to the next entry, while the reset button passes true.
     */
    private void clearFields(boolean status) {

        if (status == true) {
            dpkDate.setValue(LocalDate.now());
        }
        txtCustomerName.clear();
        txtContactNo.clear();
        txtAddress.clear();
        txtCNIC.clear();
        txtDescription.clear();
        txtCreditLimit.clear();
        txtEmail.clear();
        txtArea.clear();
        txtCustomerName.requestFocus();
        txtDiscount.clear();
        // Set to "0" rather than emptied, so the required-field check passes for the next entry
        // unless the user clears it.
        txtOpeningBalance.setText("0");
        cbxSelectCriteria.setValue(hTrans.trans("receivable"));
    }

    /**
     * Wires handlers and sets defaults; it runs once, at the end of initUI, so IsEdit is still
     * false when it runs and the edit-mode work is deferred below.
     */
    private void load() {

        // Both lists are read from tbl_customer now and are read again after each successful
        // insert.
        areaAutoFill();
        customerAutoFill();

        btnSave.setOnAction(event -> save());

        // Registers keyboard shortcuts for save, reset and close; the close handler passes all
        // nulls to drop them when the form goes away.
        hView.buttonShortcut(btnSave, null, null, null, btnDiscard, btnClose);

        // Closing hides the overlay, detaches the view from root and clears the shortcuts; it is
        // also fired by save after an update.
        btnClose.setOnAction((ActionEvent event) -> {
            pane.setVisible(false);
            root.getChildren().removeAll(getView());
            hView.buttonShortcut(null, null, null, null, null, null);
        });

        btnDiscard.setOnAction(event -> {
            // In edit mode reset does nothing, so values loaded from the database are not wiped.
            if (IsEdit == false) {
                clearFields(true);
            }
        });

        SQL sql = new SQL(model);
        // SQL configures the picker and Func makes it open its calendar on click; the date starts
        // at today.
        sql.configDatePicker(dpkDate);

        Func fn = new Func(model);
        fn.showDateOnClicked(dpkDate);

        dpkDate.setValue(LocalDate.now());

        // Binding managed to visible lets a caller hide the opening balance and criteria controls
        // without leaving empty grid cells.
        txtOpeningBalance.managedProperty().bind(txtOpeningBalance.visibleProperty());
        cbxSelectCriteria.managedProperty().bind(cbxSelectCriteria.visibleProperty());
        textFieldRestriction();
        txtOpeningBalance.setText("0");
        cbxSelectCriteria.setValue(hTrans.trans("receivable"));

        // Fields such as IsEdit are set by the caller after construction
        Platform.runLater(() -> {
            if (IsEdit == true) {
                // Overwrites the "0" and receivable defaults set just above with the stored
                // values.
                getOpeningBalance();
            }
        });

    }

    /**
     * Reads ledger rows of customerIdForEdit whose description contains "Opening Balance " with a
     * trailing space; each row overwrites the field, so with several matches the last one wins,
     * and with none the defaults stay. Example: a stored -1500 shows 1500 as formatted by
     * Formatter.getAmtVal, with the minus stripped, and selects payable; 2000 shows 2000 and
     * selects receivable.
     */
    private void getOpeningBalance() {
        new SQL(model);
        Formatter formatter = new Formatter();
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT amount FROM tbl_customer_ledger where customer_id = '" + customerIdForEdit + "' AND description LIKE '%Opening Balance %'");

            while (rs.next()) {

                // Payable balances are stored as negative amounts
                txtOpeningBalance.setText(String.valueOf((formatter.getAmtVal(rs.getDouble("amount")).toPlainString())).replaceAll("-", ""));
                // Zero is not below zero, so a zero balance is shown as receivable.
                if (rs.getDouble("amount") < 0) {
                    cbxSelectCriteria.setValue(hTrans.trans("payable"));
                } else {
                    cbxSelectCriteria.setValue(hTrans.trans("receivable"));
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Inserts one opening-balance ledger row with the amount negated. Example: a field value of
     * 2500 stores -2500 with description "Opening Balance (Payable)". It then writes the new row's
     * own id into its ids column. Unlike customerReceivable, it catches and logs SQLException
     * itself, so save still shows its success alert if this insert fails.
     */
    private void customerPayable(int customerId) {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {

            ReturnValue val = new ReturnValue();
            PreparedStatement ps;
            double paidAmount = val.getValuDouble(txtOpeningBalance);
            ps = dbCon.prepareStatement("INSERT INTO tbl_customer_ledger(customer_id, date, description, amount) VALUES (?,?,?,?)");
            ps.setInt(1, customerId);
            // LocalDate.toString gives ISO yyyy-MM-dd; the picker value is non-null here because
            // isNotFieldsEmpty requires a date.
            ps.setString(2, dpkDate.getValue().toString());
            ps.setString(3, "Opening Balance (Payable)");
            ps.setDouble(4, -paidAmount);
            ps.executeUpdate();
            // Closes the connection that dbCon.prepareStatement used, which is separate from the
            // one opened by try-with-resources above.
            ps.getConnection().close();
            // The new row's id is taken as the table's highest id through getModuleMaxId, so this
            // step relies on the insert above being the latest row in tbl_customer_ledger.
            int customerLedgerId = sql.getModuleMaxId("tbl_customer_ledger");
            // The ids column receives the row's own id as text; for example, id 57 stores "57".
            updateCustomerLedgerIds(customerLedgerId, "" + customerLedgerId);

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same as customerPayable but stores the amount positive with description "Opening Balance
     * (Receivable)"; SQLException propagates to the catch in save's receivable branch, which then
     * skips the success alert and field reset.
     */
    private void customerReceivable(int customerId) throws SQLException {
        SQL sql = new SQL(model);
        PreparedStatement ps;

        ReturnValue val = new ReturnValue();
        double paidAmount = val.getValuDouble(txtOpeningBalance);
        ps = dbCon.prepareStatement("INSERT INTO tbl_customer_ledger(customer_id, date, description, amount) VALUES (?,?,?,?)");
        ps.setInt(1, customerId);
        ps.setString(2, dpkDate.getValue().toString());
        ps.setString(3, "Opening Balance (Receivable)");
        ps.setDouble(4, paidAmount);
        ps.executeUpdate();
        ps.getConnection().close();
        int customerLedgerId = sql.getModuleMaxId("tbl_customer_ledger");
        updateCustomerLedgerIds(customerLedgerId, "" + customerLedgerId);
    }

    /**
     * Writes the given ids text onto the ledger row whose id is customerLedgerId; a failure is
     * only logged.
     */
    private void updateCustomerLedgerIds(int customerLedgerId, String ids) {
        PreparedStatement ps;
        try {
            ps = dbCon.prepareStatement("UPDATE tbl_customer_ledger SET ids = ? WHERE id = " + customerLedgerId);
            ps.setString(1, ids);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Rewrites date, description and a positive amount on every ledger row of the edited customer
     * whose description contains "Opening Balance", the same rows customerPayable and
     * customerReceivable create, so switching the criterion flips the stored sign instead of
     * adding a row.
     */
    private void updateCustomerReceivable() throws SQLException {

        ReturnValue val = new ReturnValue();
        new SQL(model);
        PreparedStatement ps;
        double paidAmount = val.getValuDouble(txtOpeningBalance);
        ps = dbCon.prepareStatement("UPDATE tbl_customer_ledger set date = ?, description = ?, amount= ? where customer_id='" + customerIdForEdit + "' AND description LIKE '%Opening Balance%'");
        ps.setString(1, dpkDate.getValue().toString());
        ps.setString(2, "Opening Balance (Receivable)");
        ps.setDouble(3, paidAmount);
        ps.executeUpdate();
        ps.getConnection().close();

    }

    /**
     * Payable counterpart: a field value of 800 becomes -800 on the matched rows, with description
     * "Opening Balance (Payable)".
     */
    private void updateCustomerPayable() throws SQLException {
        PreparedStatement ps;
        ReturnValue val = new ReturnValue();
        new SQL(model);
        double paidAmount = val.getValuDouble(txtOpeningBalance);
        ps = dbCon.prepareStatement("UPDATE tbl_customer_ledger set date = ?, description = ?, amount= ? where customer_id='" + customerIdForEdit + "' AND description LIKE '%Opening Balance%'");
        ps.setString(1, dpkDate.getValue().toString());
        ps.setString(2, "Opening Balance (Payable)");
        ps.setDouble(3, -paidAmount);
        ps.executeUpdate();
        ps.getConnection().close();

    }

    /**
     * Entry point of the save button: validates, then inserts in insert mode or updates
     * customerIdForEdit in edit mode; database errors are logged and leave the form as it is.
     */
    private void save() {
        SQL sql = new SQL(model);
        PreparedStatement ps;
        // The && means the duplicate lookups run only after the required fields are present; each
        // check shows its own alert and returns false.
        if (isNotFieldsEmpty() && isCustomerExist()) {
            if (IsEdit == false) {
                EmailFormat email = new EmailFormat();

                // An empty email is accepted; a non-empty one must pass EmailFormat.
                if (!email.isValidEmailAddress(txtEmail.getText()) && !txtEmail.getText().isEmpty()) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error"), "Invalid email format");
                } else {
                    ReturnValue rv = new ReturnValue();
                    try (java.sql.Connection con = dbCon.getConnection()) {
                        // In insert mode this is where a duplicate name is rejected, since
                        // isCustomerExist checks names only in edit mode; SELECT null only tests
                        // whether any row exists.
                        ResultSet rs2 = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_customer Where name !='' AND name =" + sql.getPString(txtCustomerName));

                        if (rs2.next()) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("customer_already_exist"));
                        } else {
                            // isNotFieldsEmpty has ensured a selection exists, so equals is not
                            // called on null; anything other than the translated payable text
                            // takes the receivable branch.
                            if (cbxSelectCriteria.getSelectionModel().getSelectedItem().equals(hTrans.trans("payable"))) {
                                try {
                                    // Discount and credit limit are stored as doubles parsed
                                    // through ReturnValue; the opening balance goes to the ledger,
                                    // not to tbl_customer.
                                    ps = dbCon.prepareStatement("INSERT INTO tbl_customer(name, email, phone, cnic, address,  description, date_created,area, discount, credit_limit) VALUES (?,?,?,?,?,?,?,?,?,?)");
                                    ps.setString(1, txtCustomerName.getText());
                                    ps.setString(2, txtEmail.getText());
                                    ps.setString(3, txtContactNo.getText());
                                    ps.setString(4, txtCNIC.getText());
                                    ps.setString(5, txtAddress.getText());
                                    ps.setString(6, txtDescription.getText());
                                    ps.setString(7, dpkDate.getValue().toString());
                                    ps.setString(8, txtArea.getText());
                                    ps.setDouble(9, rv.getValuDouble(txtDiscount));
                                    ps.setDouble(10, rv.getValuDouble(txtCreditLimit));
                                    ps.executeUpdate();
                                    ps.getConnection().close();

                                    // The customer id is taken as the highest id in tbl_customer,
                                    // then used as the foreign key of the ledger row.
                                    int customerId = sql.getModuleMaxId("tbl_customer");
                                    customerPayable(customerId);

                                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                                    // Keeps the date for the next entry, reloads the name and area
                                    // suggestions so the new values appear, and fires the shared
                                    // refresh button so other views reload their data.
                                    clearFields(false);
                                    areaAutoFill();
                                    customerAutoFill();
                                    model.getBtnRefresh().fire();

                                } catch (SQLException ex) {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                            } else {

                                // Receivable branch: same customer insert, but customerReceivable
                                // throws, so a ledger failure lands in this catch.
                                try {
                                    ps = dbCon.prepareStatement("INSERT INTO tbl_customer(name, email, phone, cnic, address,  description, date_created,area, discount, credit_limit) VALUES (?,?,?,?,?,?,?,?,?,?)");
                                    ps.setString(1, txtCustomerName.getText());
                                    ps.setString(2, txtEmail.getText());
                                    ps.setString(3, txtContactNo.getText());
                                    ps.setString(4, txtCNIC.getText());
                                    ps.setString(5, txtAddress.getText());
                                    ps.setString(6, txtDescription.getText());
                                    ps.setString(7, dpkDate.getValue().toString());
                                    ps.setString(8, txtArea.getText());
                                    ps.setDouble(9, rv.getValuDouble(txtDiscount));
                                    ps.setDouble(10, rv.getValuDouble(txtCreditLimit));
                                    ps.executeUpdate();
                                    ps.getConnection().close();
                                    int customerId = sql.getModuleMaxId("tbl_customer");
                                    customerReceivable(customerId);
                                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                                    clearFields(false);
                                    areaAutoFill();
                                    customerAutoFill();
                                    model.getBtnRefresh().fire();

                                } catch (SQLException ex) {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                            }

                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }
            } else {

                try {
                    ReturnValue rv = new ReturnValue();
                    EmailFormat email = new EmailFormat();
                    // Edit mode repeats the email format check and shows an Urdu alert when the
                    // language is Urdu.
                    if (!email.isValidEmailAddress(txtEmail.getText()) && !txtEmail.getText().isEmpty()) {
                        if ("Urdu".equals(model.getLanguageName())) {
                            alerts.showErrorAlertUrdu("", "ایمیل کا فارمیٹ غلط ہے");
                        } else {
                            alerts.showErrorAlert(hTrans.trans("a_title_error"), "Invalid email format");
                        }
                    } else {
                        // Parameters are bound here, but the ledger update in the branch below
                        // executes before this statement does; if the ledger update throws, the
                        // customer row is left unchanged.
                        ps = dbCon.prepareStatement("UPDATE tbl_customer SET name=?,email=?,phone=?,cnic=?,address=?,description=?,date_created=?,area=?, discount=?, credit_limit=? WHERE id='" + customerIdForEdit + "'");
                        ps.setString(1, txtCustomerName.getText());
                        ps.setString(2, txtEmail.getText());
                        ps.setString(3, txtContactNo.getText());
                        ps.setString(4, txtCNIC.getText());
                        ps.setString(5, txtAddress.getText());
                        ps.setString(6, txtDescription.getText());
                        ps.setString(7, dpkDate.getValue().toString());
                        ps.setString(8, txtArea.getText());
                        ps.setDouble(9, rv.getValuDouble(txtDiscount));
                        ps.setDouble(10, rv.getValuDouble(txtCreditLimit));
                        if (cbxSelectCriteria.getSelectionModel().getSelectedItem().equals(hTrans.trans("payable"))) {
                            updateCustomerPayable();
                        } else {
                            updateCustomerReceivable();
                        }
                        ps.executeUpdate();
                        ps.getConnection().close();
                        // After a successful update the form is cleared, closed through btnClose,
                        // which needs root to be set, and the shared refresh button is fired.
                        alerts.showSaveAlert(hTrans.trans("a_title_update"), hTrans.trans("update_msg"));

                        clearFields(false);
                        btnClose.fire();
                        model.getBtnRefresh().fire();
                    }

                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

            }
        }
    }

    /**
     * Required fields are date, name, opening balance and criteria. Each missing one adds a
     * numbered line holding its prompt text. Example: empty name and opening balance give "1. "
     * plus the name prompt, then "2. " plus the opening balance prompt, each ending in a newline.
     */
    private boolean isNotFieldsEmpty() {
        if (dpkDate.getValue() == null
                || txtCustomerName.getText().isEmpty()
                || txtOpeningBalance.getText().isEmpty()
                || cbxSelectCriteria.getSelectionModel().getSelectedItem() == null) {
            String message = "";
            int num = 0;
            if (dpkDate.getValue() == null) {
                num = num + 1;
                message += num + ". " + dpkDate.getPromptText() + "\n";
            }

            if (txtCustomerName.getText().isEmpty()) {
                num = num + 1;
                message += num + ". " + txtCustomerName.getPromptText() + "\n";
            }

            if (txtOpeningBalance.getText().isEmpty()) {
                num = num + 1;
                message += num + ". " + txtOpeningBalance.getPromptText() + "\n";
            }

            if (cbxSelectCriteria.getSelectionModel().getSelectedItem() == null) {
                num = num + 1;
                message += num + ". " + cbxSelectCriteria.getPromptText() + "\n";
            }
            if (message.isEmpty()) {
                return true;
            }
            // Asterisks are stripped from the prompt texts before the list is shown.
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
            return false;
        }
        return true;
    }

    /**
     * Loads distinct non-empty area values into the area suggestion popup; a failed query is
     * logged and leaves the previous list in place.
     */
    private void areaAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(area) FROM tbl_customer WHERE area != ''");
            while (rs.next()) {
                list.add(rs.getString("area"));
            }
            sql.setAutoList(txtArea, list, areaAutoList);

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same as areaAutoFill but for distinct non-empty customer names, feeding the name field's
     * popup.
     */
    private void customerAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(name) FROM tbl_customer WHERE name != ''");
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            sql.setAutoList(txtCustomerName, list, customerAutoList);

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Despite its name, returns true when no clash is found and false after alerting on the first
     * clash. Insert mode checks email, phone and CNIC in that order; edit mode checks email, name,
     * phone and CNIC while excluding customerIdForEdit. An empty field never clashes on email,
     * phone or CNIC, because rows with empty values are filtered out. A query that throws is
     * logged and leaves the result true.
     */
    private boolean isCustomerExist() {

        boolean isStatus = true;
        SQL sql = new SQL(model);
        if (IsEdit == false) {

            try (java.sql.Connection con = dbCon.getConnection()) {
                ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_customer Where email!='' AND email =" + sql.getPString(txtEmail));
                if (rs1.next()) {
                    if ("English".equals(model.getLanguageName())) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error"), "Email already added");
                    } else {
                        alerts.showErrorAlertUrdu("", "ایی میل پہلے سے موجود ہے");
                    }
                    isStatus = false;
                } else {
                    // Each later check opens its own connection and runs only when the earlier one
                    // found nothing, so at most one alert is shown.
                    try (java.sql.Connection con1 = dbCon.getConnection()) {
                        ResultSet rs2 = dbCon.csExecuteQuery(con1, "SELECT null FROM tbl_customer Where phone!='' AND phone =" + sql.getPString(txtContactNo));
                        if (rs2.next()) {
                            if ("English".equals(model.getLanguageName())) {
                                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Phone already added");
                            } else {
                                alerts.showErrorAlertUrdu("", "فون نمبر پہلے سے موجود ہے");
                            }
                            isStatus = false;
                        } else {
                            try (java.sql.Connection con2 = dbCon.getConnection()) {
                                ResultSet rs3 = dbCon.csExecuteQuery(con2, "SELECT null FROM tbl_customer Where cnic!='' AND cnic =" + sql.getPString(txtCNIC));
                                if (rs3.next()) {
                                    if ("English".equals(model.getLanguageName())) {
                                        alerts.showErrorAlert(hTrans.trans("a_title_error"), "Cnic already added");
                                    } else {
                                        alerts.showErrorAlertUrdu("", "شناختی کارڈ نمبر پہلے سے موجود ہے");

                                    }
                                    isStatus = false;
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

        } else

        {
            // Edit-mode checks match the insert-mode ones but skip the row being edited, so a
            // customer keeps its own email, phone and CNIC.
            try (java.sql.Connection con = dbCon.getConnection()) {
                isStatus = true;
                ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_customer Where email!='' AND email =" + sql.getPString(txtEmail) + "AND id != '" + customerIdForEdit + "'");
                if (rs1.next()) {
                    if ("English".equals(model.getLanguageName())) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error"), "Email already added");
                    } else {
                        alerts.showErrorAlertUrdu("", "ایی میل پہلے سے موجود ہے");
                    }
                    isStatus = false;
                } else {
                    try (java.sql.Connection con1 = dbCon.getConnection()) {
                        isStatus = true;
                        // The name check has no empty-value filter, unlike the other three.
                        ResultSet rs5 = dbCon.csExecuteQuery(con1, "SELECT null FROM tbl_customer Where name =" + sql.getPString(txtCustomerName) + "AND id != '" + customerIdForEdit + "'");
                        if (rs5.next()) {
                            if ("English".equals(model.getLanguageName())) {
                                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Customer already added");
                            } else {
                                alerts.showErrorAlertUrdu("", "خریدار پہلے سے موجود ہے");

                            }
                            isStatus = false;
                        } else {
                            try (java.sql.Connection con2 = dbCon.getConnection()) {
                                isStatus = true;
                                ResultSet rs2 = dbCon.csExecuteQuery(con2, "SELECT null FROM tbl_customer Where phone!='' AND phone =" + sql.getPString(txtContactNo) + "AND id!='" + customerIdForEdit + "'");
                                if (rs2.next()) {
                                    if ("English".equals(model.getLanguageName())) {
                                        alerts.showErrorAlert(hTrans.trans("a_title_error"), "Phone already added");
                                    } else {
                                        alerts.showErrorAlertUrdu("", "فون نمبر پہلے سے موجود ہے");

                                    }
                                    isStatus = false;
                                } else {
                                    isStatus = true;
                                    try (java.sql.Connection con3 = dbCon.getConnection()) {
                                        ResultSet rs3 = dbCon.csExecuteQuery(con3, "SELECT null FROM tbl_customer Where cnic!='' AND cnic =" + sql.getPString(txtCNIC) + "AND id!='" + customerIdForEdit + "'");
                                        if (rs3.next()) {
                                            if ("English".equals(model.getLanguageName())) {
                                                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Cnic already added");
                                            } else {
                                                alerts.showErrorAlertUrdu("", "شناختی کارڈ نمبر پہلے سے موجود ہے");
                                            }
                                            isStatus = false;
                                        }
                                    } catch (SQLException ex) {
                                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                    }
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
        // Stays true when every check found nothing or a query failed.
        return isStatus;
    }
}
