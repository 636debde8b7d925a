/*
 * Shows a popup form for adding or editing a customer, stores it in tbl_customer and keeps a
 * matching opening-balance row in tbl_customer_ledger. The constructor builds the controls in
 * initUI, which ends by calling load to attach handlers, input limits, default values and
 * autocomplete lists. Pressing save runs isNotFieldsEmpty, then isCustomerExist, then one of two
 * paths. The insert path writes the customer row, then a ledger row signed by the
 * payable/receivable choice, then that row's ids column. The edit path rewrites both rows for
 * customerIdForEdit. Callers set IsEdit, customerIdForEdit, statusForm, root and
 * txtInvoiceCustomerName as public fields after construction; load's deferred step reads IsEdit,
 * so it must be set before that step runs.
 */
package com.briverio.esalesanalyst.module.customer.detail.insert;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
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
import com.briverio.esalesanalyst.setting.Setting;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import one.jpro.platform.treeshowing.TreeShowing;

/**
 * The constructor does all building and wiring, so the public mode fields are only read later,
 * inside event handlers or the deferred callback in load.
 */
public class CustomerInsert {

    /**
     * Root node handed out by getView; it is created inline in the constructor call to initUI, and
     * the close handler removes it from root.
     */
    public final StackPane view;
    /**
     * Parent that holds the form; the close handler removes view from it, so it must be set before
     * btnClose fires, including the fire at the end of a successful edit.
     */
    public StackPane root;
    public Label lblAddCustomer;
    public HBox hbxRight;
    /**
     * Created hidden by initUI, yet it still gets an action and a keyboard shortcut, and save
     * fires it after an update to dismiss the form.
     */
    public JFXButton btnClose;
    public HBox hbxImage;
    public JFXDatePicker dpkDate;
    public JFXTextField txtCustomerName, txtEmail, txtContactNo, txtCNIC, txtAddress, txtArea;
    public JFXComboBox<String> cbxProvince;
    public JFXTextField txtLicense, txtExpiry, txtDiscount;
    public JFXTextField txtOpeningBalance;
    /**
     * Holds the translated "receivable" and "payable" labels; save and getOpeningBalance compare
     * against hTrans.trans("payable"), so items and comparisons must come from the same
     * translation.
     */
    public JFXComboBox<String> cbxSelectCriteria;
    public JFXTextField txtCreditLimit;
    /**
     * Shows translated labels; save passes the chosen label through transToEng before storing it,
     * and the same applies to cbxProvince.
     */
    public JFXComboBox<String> cbxRegistrationStatus ;
    public JFXTextField txtDescription;
    private JFXButton btnSave;
    /**
     * Labelled "reset"; in edit mode its handler does nothing.
     */
    public JFXButton btnDiscard;
    /**
     * Overlay with the "back-pane" style class, created hidden and hidden again when the form
     * closes.
     */
    public Pane pane;

    /**
     * Selects the edit branch in save and isCustomerExist, turns the reset button into a no-op,
     * and makes load's deferred step fetch the stored opening balance.
     */
    public boolean IsEdit;
    /**
     * customerIdForEdit is the tbl_customer id being edited; the edit queries concatenate it into
     * their WHERE clauses and it also selects the ledger rows to read and rewrite.
     */
    public int customerId, customerIdForEdit;
    /**
     * When true, a successful insert copies the new name into txtInvoiceCustomerName and does not
     * fire the model's refresh button.
     */
    public boolean statusForm;
    /**
     * Suggestion popups for txtCustomerName and txtArea; each autofill call replaces its popup,
     * and the popup reference is set to null once its field stops showing.
     */
    private JFXAutoCompletePopup<String> customerAutoList, areaAutoList;

    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;
    /**
     * Text field owned by the caller; it must be non-null whenever statusForm is true, because an
     * insert writes the saved name into it.
     */
    public JFXTextField txtInvoiceCustomerName;

    public StackPane getView() {
        return view;
    }

    /**
     * Builds the rows from top to bottom: header, date and name, contact row, address row, license
     * row, balance row, credit row, description and footer. Both branches add the same rows; the
     * desktop branch only sets minimum widths first. load is called last because it attaches
     * handlers to the controls created here.
     */
    private void initUI(StackPane view) {

        view.getStyleClass().add("form-root");

        VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("popup-form");

        VBox vbxContent = new VBox();
        vbxContent.getStyleClass().addAll("Contentradius", "content-550");

        HBox hbxHeader = new HBox();
        hbxHeader.getStyleClass().add("header");

        lblAddCustomer = new Label(hTrans.trans("mc_add_customer_details_cm"));
        lblAddCustomer.getStyleClass().add("lblHeader");
        hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        btnClose = new JFXButton();
        // The close button stays hidden, but load still gives it an action and a shortcut, and
        // save fires it, so hiding it does not disable it.
        btnClose.setVisible(false);
        btnClose.getStyleClass().add("btnCancel");
        hbxImage = new HBox();
        hbxImage.setPrefWidth(35);
        hbxImage.setPrefHeight(35);
        hbxImage.getStyleClass().add("ImgClose");
        btnClose.setGraphic(hbxImage);
        hbxRight.getChildren().add(btnClose);
        hbxHeader.getChildren().addAll(lblAddCustomer, hbxRight);

        HBox hbxDateName = new HBox();
        hbxDateName.getStyleClass().add("field-spacing");
        dpkDate = new JFXDatePicker();
        dpkDate.setPromptText(hTrans.trans("a_date"));
        HBox.setHgrow(dpkDate, Priority.ALWAYS);
        txtCustomerName = new JFXTextField();
        txtCustomerName.setPromptText(hTrans.trans("a_customer_name"));
        HBox.setHgrow(txtCustomerName, Priority.ALWAYS);
        hbxDateName.getChildren().addAll(dpkDate, txtCustomerName);

        HBox hbxEmailNumberCNIC = new HBox();
        hbxEmailNumberCNIC.getStyleClass().add("field-spacing");
        txtEmail = new JFXTextField();
        txtEmail.setPromptText(hTrans.trans("email"));
        HBox.setHgrow(txtEmail, Priority.ALWAYS);
        txtContactNo = new JFXTextField();
        txtContactNo.setPromptText(hTrans.trans("phone_no"));
        HBox.setHgrow(txtContactNo, Priority.ALWAYS);
        txtCNIC = new JFXTextField();
        txtCNIC.setPromptText(hTrans.trans("cnic_or_ntn"));
        HBox.setHgrow(txtCNIC, Priority.ALWAYS);
        hbxEmailNumberCNIC.getChildren().addAll(txtEmail, txtContactNo, txtCNIC);

        HBox hbxAddressAreaProvince = new HBox();
        hbxAddressAreaProvince.getStyleClass().add("field-spacing");
        txtAddress = new JFXTextField();
        txtAddress.setPromptText(hTrans.trans("address"));
        HBox.setHgrow(txtAddress, Priority.ALWAYS);
        txtArea = new JFXTextField();
        txtArea.setPromptText(hTrans.trans("area"));
        HBox.setHgrow(txtArea, Priority.ALWAYS);
        cbxProvince = new JFXComboBox<>();
        cbxProvince.setPromptText(hTrans.trans("select_province"));
        // Province names are shown translated; save converts the chosen one with transToEng before
        // storing it.
        cbxProvince.getItems().addAll(
                hTrans.trans("azad_jammu_and_kashmir"),
                hTrans.trans("balochistan"),
                hTrans.trans("capital_territory"),
                hTrans.trans("gilgit_baltistan"),
                hTrans.trans("khyber_pakhtunkhwa_kpk"),
                hTrans.trans("punjab"),
                hTrans.trans("sindh"),
                hTrans.trans("fata_pata"));
        HBox.setHgrow(cbxProvince, Priority.ALWAYS);
        hbxAddressAreaProvince.getChildren().addAll(txtAddress, txtArea, cbxProvince);

        HBox hbxLicenseExpiryDiscount = new HBox();
        hbxLicenseExpiryDiscount.getStyleClass().add("field-spacing");
        txtLicense = new JFXTextField();
        txtLicense.setPromptText(hTrans.trans("license_no"));
        HBox.setHgrow(txtLicense, Priority.ALWAYS);
        txtExpiry = new JFXTextField();
        txtExpiry.setPromptText(hTrans.trans("expiry"));
        HBox.setHgrow(txtExpiry, Priority.ALWAYS);
        txtDiscount = new JFXTextField();
        txtDiscount.setPromptText(hTrans.trans("disc_in_%"));
        HBox.setHgrow(txtDiscount, Priority.ALWAYS);
        hbxLicenseExpiryDiscount.getChildren().addAll(txtLicense, txtExpiry, txtDiscount);

        HBox hbxBalanceCriteria = new HBox();
        hbxBalanceCriteria.getStyleClass().add("field-spacing");
        txtOpeningBalance = new JFXTextField();
        txtOpeningBalance.setPromptText(hTrans.trans("a_opening_balance"));
        HBox.setHgrow(txtOpeningBalance, Priority.ALWAYS);
        cbxSelectCriteria = new JFXComboBox<>();
        cbxSelectCriteria.setPromptText(hTrans.trans("a_select_criteria"));
        // The order is receivable then payable; load and clearFields select receivable by default.
        cbxSelectCriteria.getItems().addAll(hTrans.trans("receivable"), hTrans.trans("payable"));
        HBox.setHgrow(cbxSelectCriteria, Priority.ALWAYS);
        hbxBalanceCriteria.getChildren().addAll(txtOpeningBalance, cbxSelectCriteria);

        HBox hbxCreditStats = new HBox();
        hbxCreditStats.getStyleClass().add("field-spacing");
        txtCreditLimit = new JFXTextField();
        txtCreditLimit.setPromptText(hTrans.trans("credit_limit"));
        HBox.setHgrow(txtCreditLimit, Priority.ALWAYS);
        cbxRegistrationStatus = new JFXComboBox<>();
        cbxRegistrationStatus.setPromptText(hTrans.trans("registration_status"));
        cbxRegistrationStatus.getItems().addAll(hTrans.trans("filer"), hTrans.trans("non_filer"), hTrans.trans("un_register"), hTrans.trans("retail_consumer"));
        HBox.setHgrow(cbxRegistrationStatus, Priority.ALWAYS);
        hbxCreditStats.getChildren().addAll(txtCreditLimit, cbxRegistrationStatus);

        HBox hbxDescription = new HBox();
        hbxDescription.getStyleClass().add("field-spacing");
        txtDescription = new JFXTextField();
        txtDescription.setPromptText(hTrans.trans("description"));
        HBox.setHgrow(txtDescription, Priority.ALWAYS);
        hbxDescription.getChildren().add(txtDescription);

        HBox hbxFooter = new HBox();
        hbxFooter.getStyleClass().add("hbxRight");
        btnSave = new JFXButton(hTrans.trans("save"));
        btnDiscard = new JFXButton(hTrans.trans("reset"));
        // Binding managed to visible means hiding the reset button also frees its space in the
        // footer.
        btnDiscard.managedProperty().bind(btnDiscard.visibleProperty());
        hbxFooter.getChildren().addAll(btnSave, btnDiscard);

        // On desktop, fields in three-field rows get a minimum width of 160 and fields in
        // two-field rows get 280, so each row takes roughly the same width.
        if (Setting.DESKTOP_RUN()) {
            dpkDate.setMinWidth(280);
            txtCustomerName.setMinWidth(280);

            txtEmail.setMinWidth(160);
            txtContactNo.setMinWidth(160);
            txtCNIC.setMinWidth(160);

            txtAddress.setMinWidth(160);
            txtArea.setMinWidth(160);
            cbxProvince.setMinWidth(160);

            txtLicense.setMinWidth(160);
            txtExpiry.setMinWidth(160);
            txtDiscount.setMinWidth(160);

            txtOpeningBalance.setMinWidth(280);
            cbxSelectCriteria.setMinWidth(280);
            txtCreditLimit.setMinWidth(280);
            cbxRegistrationStatus.setMinWidth(280);
            HBox.setHgrow(txtDescription, Priority.ALWAYS);
            vbxContent.getChildren().addAll(hbxHeader, hbxDateName, hbxEmailNumberCNIC, hbxAddressAreaProvince, hbxLicenseExpiryDiscount, hbxBalanceCriteria, hbxCreditStats, hbxDescription, hbxFooter);
        } else {
            vbxContent.getChildren().addAll(hbxHeader, hbxDateName, hbxEmailNumberCNIC, hbxAddressAreaProvince, hbxLicenseExpiryDiscount, hbxBalanceCriteria, hbxCreditStats, hbxDescription, hbxFooter);
        }
        vbxMain.getChildren().add(vbxContent);

        // Hidden overlay stacked above the form because it is added to view after vbxMain.
        pane = new Pane();
        pane.setVisible(false);
        pane.getStyleClass().add("back-pane");

        view.getChildren().addAll(vbxMain, pane);
        load();
    }

    /**
     * The helpers must be created before initUI, since the layout code calls hTrans for every
     * label and load uses dbCon, hView and model.
     */
    public CustomerInsert(Model model) {
        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new DbConnection(model);
        initUI(view = new StackPane());
    }

    /**
     * Limits the opening balance, credit limit and discount fields to floating-point input, so
     * save's getValueDouble calls receive numeric text.
     */
    private void textFieldRestriction() {

        InputRestrict input = new InputRestrict();
        input.setFloatingPointValidation(txtOpeningBalance);
        input.setFloatingPointValidation(txtCreditLimit);
        input.setFloatingPointValidation(txtDiscount);

    }

    /**
     * When status is true the date is reset to today. save passes false, so several customers
     * entered in a row keep the date already chosen. The opening balance goes back to "0" and the
     * criteria to receivable, the same defaults load sets, so the next save still passes
     * isNotFieldsEmpty.
     */
    private void clearFields(boolean status) {
        if (status) {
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
        cbxProvince.setValue(null);
        txtLicense.clear();
        txtExpiry.clear();
        txtCustomerName.requestFocus();

        txtDiscount.clear();

        cbxRegistrationStatus.setValue(null);
        txtOpeningBalance.setText("0");
        cbxSelectCriteria.setValue(hTrans.trans("receivable"));

    }

    /**
     * Runs once from initUI: fills both suggestion lists, attaches the save, close and reset
     * handlers, sets up the date picker, binds managed to visible for the balance controls,
     * applies input limits and sets default values.
     */
    private void load() {

        areaAutoFill();
        customerAutoFill();

        btnSave.setOnAction(this::save);

        // Registers btnSave, btnDiscard and btnClose with hView's shortcut handling; the close
        // handler passes all nulls to clear them again.
        hView.buttonShortcut(btnSave, null, null, null, btnDiscard, btnClose);

        // Hides the overlay, removes the form from root and clears the shortcuts set above.
        btnClose.setOnAction((ActionEvent event) -> {
            pane.setVisible(false);
            root.getChildren().removeAll(getView());
            hView.buttonShortcut(null, null, null, null, null, null);
        });

        // Reset only clears fields for a new customer; in edit mode it leaves the loaded values
        // alone.
        btnDiscard.setOnAction((event) -> {
            if (!IsEdit) {
                clearFields(true);
            }
        });
        SQL sql = new SQL(model);
        sql.configDatePicker(dpkDate);   //DatePicker configuration

        Func fn = new Func(model);
        fn.showDateOnClicked(dpkDate);

        // Defaults the date to today, so a new entry passes the date check without touching the
        // picker.
        dpkDate.setValue(LocalDate.now());

        // Hiding either balance control also removes it from layout, because managed follows
        // visible.
        txtOpeningBalance.managedProperty().bind(txtOpeningBalance.visibleProperty());
        cbxSelectCriteria.managedProperty().bind(cbxSelectCriteria.visibleProperty());

        textFieldRestriction();
        txtOpeningBalance.setText("0");
        cbxSelectCriteria.setValue(hTrans.trans("receivable"));

        // Deferred to a later pulse because the caller sets IsEdit and customerIdForEdit only
        // after the constructor returns; a synchronous check here would always see IsEdit as
        // false.
        Platform.runLater(() -> {
            txtCustomerName.requestFocus();
            if (IsEdit) {
                getOpeningBalance();
            }
        });

    }

    /**
     * Loads the stored opening balance for customerIdForEdit into the form. The sign of the amount
     * chooses the criteria, and the text shows the size without the minus. For example, -1500
     * becomes "1500" with payable selected, and 800 becomes "800" with receivable. If several rows
     * match, the last one read wins; if none match, the load defaults of "0" and receivable stay.
     */
    private void getOpeningBalance() {
        Formatter formatter = new Formatter();
        try (Connection con = dbCon.getConnection()) {
            // The pattern needs a space after "Balance", which fits the "Opening Balance
            // (Payable)" and "Opening Balance (Receivable)" descriptions this class writes.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT amount FROM tbl_customer_ledger where customer_id = '"+customerIdForEdit+"' AND description LIKE '%Opening Balance %'");
            while (rs.next()) {
                // The minus sign is stripped because payable versus receivable is shown by the
                // combo box, not by the sign in the text.
                txtOpeningBalance.setText(formatter.getAmtVal(rs.getDouble("amount")).toPlainString().replaceAll("-", ""));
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
     * Inserts the opening-balance ledger row for a new payable customer, storing the amount
     * negated, so 2000 entered is stored as -2000. It then takes the highest ledger id as the row
     * just inserted and writes that id into its ids column. An SQLException is rethrown as
     * IllegalStateException, which save catches and logs.
     */
    private void customerPayable(int customerId) {
        SQL sql = new SQL(model);

        try {
            ReturnValue val = new ReturnValue();
            double paidAmount = val.getValueDouble(txtOpeningBalance);
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_customer_ledger(customer_id, date, description, amount,comment) VALUES (?,?,?,?,?)");
            ps.setInt(1, customerId);
            // LocalDate.toString gives ISO text such as 2024-03-05, so the date column receives
            // yyyy-MM-dd.
            ps.setString(2, dpkDate.getValue().toString());
            ps.setString(3, "Opening Balance (Payable)");
            ps.setDouble(4, -paidAmount);
            ps.setString(5, txtDescription.getText());
            ps.executeUpdate();
            // Closes the connection that dbCon.prepareStatement opened for this statement, before
            // getModuleMaxId opens its own.
            ps.getConnection().close();

            int customerLedgerId = sql.getModuleMaxId("tbl_customer_ledger");
            updateCustomerLedgerIds(customerLedgerId, String.valueOf(customerLedgerId));

        } catch (SQLException ex) {
            throw new IllegalStateException(ex);
        }

    }

    /**
     * Same as customerPayable, but the amount is stored positive with the Receivable description,
     * so 2000 entered is stored as 2000.
     */
    private void customerReceivable(int customerId) {
        SQL sql = new SQL(model);
        ReturnValue val = new ReturnValue();
        try {

            double paidAmount = val.getValueDouble(txtOpeningBalance);

            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_customer_ledger(customer_id, date, description, amount,comment) VALUES (?,?,?,?,?)");
            ps.setInt(1, customerId);
            ps.setString(2, dpkDate.getValue().toString());
            ps.setString(3, "Opening Balance (Receivable)");
            ps.setDouble(4, paidAmount);
            ps.setString(5, txtDescription.getText());
            ps.executeUpdate();
            ps.getConnection().close();
            int customerLedgerId = sql.getModuleMaxId("tbl_customer_ledger");
            updateCustomerLedgerIds(customerLedgerId, String.valueOf(customerLedgerId));
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes the ids column of ledger row customerLedgerId; both callers pass the row's own id as
     * text, for example 57 and "57". Errors here are logged, not thrown, so the calling save still
     * reports success.
     */
    private void updateCustomerLedgerIds(int customerLedgerId, String ids) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_customer_ledger SET ids = ? WHERE id = " + customerLedgerId);
            ps.setString(1, ids);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Overwrites date, description, amount and comment on every ledger row for customerIdForEdit
     * whose description contains "Opening Balance". The amount is stored positive here. If no row
     * matches, nothing changes and no row is inserted.
     */
    private void updateCustomerReceivable() {
        ReturnValue val = new ReturnValue();
        double paidAmount = val.getValueDouble(txtOpeningBalance);
        try {
            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_customer_ledger set date = ?, description = ?, amount= ?, comment=? where customer_id='" + customerIdForEdit + "' AND description LIKE '%Opening Balance%'");
            ps.setString(1, dpkDate.getValue().toString());
            ps.setString(2, "Opening Balance (Receivable)");
            ps.setDouble(3, paidAmount);
            ps.setString(4, txtDescription.getText());
            ps.executeUpdate();
            ps.getConnection().close();

        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Same update as updateCustomerReceivable, but it stores the amount negated with the Payable
     * description. Switching an existing customer from receivable to payable therefore flips the
     * sign of the stored row, for example 500 becomes -500.
     */
    private void updateCustomerPayable() {
        ReturnValue val = new ReturnValue();
        try {
            double paidAmount = val.getValueDouble(txtOpeningBalance);
            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_customer_ledger set date = ?, description = ?, amount= ?, comment=? where customer_id='" + customerIdForEdit + "' AND description LIKE '%Opening Balance%'");
            ps.setString(1, dpkDate.getValue().toString());
            ps.setString(2, "Opening Balance (Payable)");
            ps.setDouble(3, -paidAmount);
            ps.setString(4, txtDescription.getText());
            ps.executeUpdate();
            ps.getConnection().close();

        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Handles the save button. The && short-circuits, so the duplicate queries in isCustomerExist
     * run only after the required-field check passes, and any confirmation dialog there can stop
     * the save.
     */
    private void save(Event event) {
        SQL sql = new SQL(model);
        if (isNotFieldsEmpty() && isCustomerExist(event)) {
            if (!IsEdit) {
                EmailFormat email = new EmailFormat();
                // An empty email is allowed; only non-empty text is checked for format.
                if (!email.isValidEmailAddress(txtEmail.getText()) && !txtEmail.getText().isEmpty()) {

                    alerts.showErrorAlert(hTrans.trans("a_title_error"), "Invalid email format");

                } else {
                    ReturnValue rv = new ReturnValue();

                    try (Connection con = dbCon.getConnection()) {
                        // In insert mode the name duplicate check happens here rather than in
                        // isCustomerExist, which checks only email, phone and CNIC for new
                        // customers. Rows with an empty name are excluded from the match.
                        PreparedStatement psName = con.prepareStatement("SELECT null FROM tbl_customer Where name !='' AND name = ?");
                        psName.setString(1, txtCustomerName.getText());
                        ResultSet rs2 = psName.executeQuery();
                        if (rs2.next()) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("customer_already_exist"));
                        } else {
                            //Customer stored in database payable category
                            if (cbxSelectCriteria.getSelectionModel().getSelectedItem().equals(hTrans.trans("payable"))) {
                                try {
                                    PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_customer(name, email, phone, cnic, address,  description, date_created,area, discount, credit_limit, reg_status, province, license, expiry) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                                    ps.setString(1, txtCustomerName.getText());
                                    ps.setString(2, txtEmail.getText());
                                    ps.setString(3, txtContactNo.getText());
                                    ps.setString(4, txtCNIC.getText());
                                    ps.setString(5, txtAddress.getText());
                                    ps.setString(6, txtDescription.getText());
                                    ps.setString(7, dpkDate.getValue().toString());
                                    ps.setString(8, txtArea.getText());
                                    ps.setDouble(9, rv.getValueDouble(txtDiscount));
                                    ps.setDouble(10, rv.getValueDouble(txtCreditLimit));
                                    // Stores the English form of the shown registration status and
                                    // province, so stored values do not depend on the interface
                                    // language; getValuInString receives the combo value, which is
                                    // null when nothing is selected.
                                    ps.setString(11, hTrans.transToEng(rv.getValuInString(cbxRegistrationStatus.getValue())));
                                    ps.setString(12, hTrans.transToEng(rv.getValuInString(cbxProvince.getValue())));
                                    ps.setString(13, txtLicense.getText());
                                    ps.setString(14, txtExpiry.getText());
                                    ps.executeUpdate();
                                    ps.getConnection().close();
                                    if (statusForm) {
                                        txtInvoiceCustomerName.setText(txtCustomerName.getText());
                                    }

                                    // The customer row must be written and its connection closed
                                    // before this, since the new id is taken as the table's
                                    // highest id and then used as the ledger row's customer_id.
                                    int customerId = sql.getModuleMaxId("tbl_customer");
                                    customerPayable(customerId);

                                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                                    // false keeps the chosen date for the next entry while
                                    // clearing everything else.
                                    clearFields(false);
                                    // Rebuilds both suggestion lists so the name and area just
                                    // saved appear in them.
                                    areaAutoFill();
                                    customerAutoFill();
                                    if (!statusForm) {
                                        model.getBtnRefresh().fire();
                                    }
                                } catch (SQLException | IllegalStateException ex) {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                }

                            } else {
                                //Customer stored in database receivable category
                                try {
                                    // Identical to the payable branch except that the ledger row
                                    // is written by customerReceivable with a positive amount.
                                    PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_customer(name, email, phone, cnic, address,  description, date_created,area, discount, credit_limit, reg_status, province, license, expiry) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                                    ps.setString(1, txtCustomerName.getText());
                                    ps.setString(2, txtEmail.getText());
                                    ps.setString(3, txtContactNo.getText());
                                    ps.setString(4, txtCNIC.getText());
                                    ps.setString(5, txtAddress.getText());
                                    ps.setString(6, txtDescription.getText());
                                    ps.setString(7, dpkDate.getValue().toString());
                                    ps.setString(8, txtArea.getText());
                                    ps.setDouble(9, rv.getValueDouble(txtDiscount));
                                    ps.setDouble(10, rv.getValueDouble(txtCreditLimit));
                                    ps.setString(11, hTrans.transToEng(rv.getValuInString(cbxRegistrationStatus.getValue())));
                                    ps.setString(12, hTrans.transToEng(rv.getValuInString(cbxProvince.getValue())));
                                    ps.setString(13, txtLicense.getText());
                                    ps.setString(14, txtExpiry.getText());
                                    ps.executeUpdate();
                                    ps.getConnection().close();

                                    if (statusForm) {
                                        txtInvoiceCustomerName.setText(txtCustomerName.getText());
                                    }

                                    int customerId = sql.getModuleMaxId("tbl_customer");
                                    customerReceivable(customerId);
                                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                                    clearFields(false);

                                    areaAutoFill();
                                    customerAutoFill();

                                    if (!statusForm) {
                                        model.getBtnRefresh().fire();
                                    }
                                } catch (SQLException | IllegalStateException ex) {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }
            } else {
                // Edit path: the email format check repeats here, with a language-specific alert,
                // before both tables are updated for customerIdForEdit.
                try {

                    ReturnValue rv = new ReturnValue();
                    EmailFormat email = new EmailFormat();
                    if (!email.isValidEmailAddress(txtEmail.getText()) && !txtEmail.getText().isEmpty()) {
                        // Only the exact language name "Urdu" gets the Urdu alert; any other
                        // language gets the English message.
                        if ("Urdu".equals(model.getLanguageName())) {
                            alerts.showErrorAlertUrdu("", "ایمیل کا فارمیٹ غلط ہے");
                        } else {
                            alerts.showErrorAlert(hTrans.trans("a_title_error"), "Invalid email format");
                        }
                    } else {
                        PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_customer SET name=?, email=?, phone=?, cnic=?, address=?, description=?, date_created=?, area=?, discount=?, credit_limit=?, reg_status=?, province=?, license=?, expiry=? WHERE id = '" + customerIdForEdit + "'");
                        ps.setString(1, txtCustomerName.getText());
                        ps.setString(2, txtEmail.getText());
                        ps.setString(3, txtContactNo.getText());
                        ps.setString(4, txtCNIC.getText());
                        ps.setString(5, txtAddress.getText());
                        ps.setString(6, txtDescription.getText());
                        ps.setString(7, dpkDate.getValue().toString());
                        ps.setString(8, txtArea.getText());
                        ps.setDouble(9, rv.getValueDouble(txtDiscount));
                        ps.setDouble(10, rv.getValueDouble(txtCreditLimit));
                        ps.setString(11, hTrans.transToEng(rv.getValuInString(cbxRegistrationStatus.getValue())));
                        ps.setString(12, hTrans.transToEng(rv.getValuInString(cbxProvince.getValue())));
                        ps.setString(13, txtLicense.getText());
                        ps.setString(14, txtExpiry.getText());

                        // Objects.equals tolerates a null selection, which then falls through to
                        // the receivable update. The ledger row is rewritten before the customer
                        // update runs, so an IllegalStateException from the ledger update skips
                        // the customer update.
                        if (Objects.equals(cbxSelectCriteria.getSelectionModel().getSelectedItem(), hTrans.trans("payable"))) {
                            updateCustomerPayable();
                        } else {
                            updateCustomerReceivable();
                        }

                        ps.executeUpdate();
                        ps.getConnection().close();

                        alerts.showSaveAlert(hTrans.trans("a_title_update"), hTrans.trans("update_msg"));
                        clearFields(false);
                        // Firing the hidden close button removes the form from root and clears the
                        // shortcuts; the model's refresh button is then fired unconditionally,
                        // unlike the insert path.
                        btnClose.fire();
                        model.getBtnRefresh().fire();
                    }
                } catch (SQLException | IllegalStateException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        }

    }

    /**
     * Required fields are the date, the name, the opening balance text and a criteria choice. If
     * any is missing, it lists each missing field's prompt text as a numbered line. For example,
     * with no date and an empty balance the message is "1. " plus the date prompt, a newline, "2.
     * " plus the balance prompt and a newline.
     */
    private boolean isNotFieldsEmpty() {

        if (dpkDate.getValue() != null
                && !txtCustomerName.getText().isEmpty()
                && !txtOpeningBalance.getText().isEmpty()
                && cbxSelectCriteria.getSelectionModel().getSelectedItem() != null) {
            return true;

        } else {//Alerts On Empty Values
            String message = "";
            int num = 0;
            if (dpkDate.getValue() == null) {
                // The first possible entry assigns message instead of appending, which works
                // because message is still empty at this point.
                message = (num += 1) + ". " + dpkDate.getPromptText() + "\n";

            }
            if (txtCustomerName.getText().isEmpty()) {
                message = message + (num += 1) + ". " + txtCustomerName.getPromptText() + "\n";

            }
            if (txtOpeningBalance.getText().isEmpty()) {
                message = message + (num += 1) + ". " + txtOpeningBalance.getPromptText() + "\n";

            }
            if (cbxSelectCriteria.getSelectionModel().getSelectedItem() == null) {
                message = message + (num += 1) + ". " + cbxSelectCriteria.getPromptText() + "\n";

            }
            // If none of the four checks added a line, the form is treated as complete.
            if (message.isEmpty()) {
                return true;
            }
            // Asterisks are removed from the prompt texts before they are shown in the alert.
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
            return false;
        }
    }

    /**
     * Replaces the area suggestion popup with a fresh one built from every distinct non-empty area
     * in tbl_customer. The old popup's suggestions are cleared before the reference is dropped, so
     * that popup shows nothing stale.
     */
    private void areaAutoFill() {
        SQL sql = new SQL(model);
        
        if (areaAutoList != null) {
            areaAutoList.getSuggestions().clear();
            areaAutoList =  null;
        }
        areaAutoList = new JFXAutoCompletePopup();
        
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // dbCon.csExecuteQuery runs on the connection opened above, and the try-with-resources
            // closes that connection after the rows are read.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(area) FROM tbl_customer WHERE area != ''");
            while (rs.next()) {
                list.add(rs.getString("area"));

            }

            // Binds the collected areas and the new popup to txtArea through the SQL helper.
            sql.setAutoList(txtArea, list, areaAutoList);
            // Release the popup once the field is no longer showing
            TreeShowing.treeShowing(txtArea).addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean showing) -> {
                    if (!showing) {
                        areaAutoList = null;
                    }
            });
            
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same steps as areaAutoFill, applied to distinct non-empty customer names and
     * txtCustomerName.
     */
    private void customerAutoFill() {
        SQL sql = new SQL(model);
        
        if (customerAutoList != null) {
            customerAutoList.getSuggestions().clear();
            customerAutoList =  null;
        }
        customerAutoList = new JFXAutoCompletePopup();
        
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(name) FROM tbl_customer WHERE name != ''");
            while (rs.next()) {
                list.add(rs.getString("name"));
            }

            sql.setAutoList(txtCustomerName, list, customerAutoList);
            // Release the popup once the field is no longer showing
            TreeShowing.treeShowing(txtCustomerName).addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean showing) -> {
                if (!showing) {
                    customerAutoList = null;
                }
            });
            
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns true unless a duplicate blocks the save. In insert mode a matching email blocks
     * outright. Otherwise a matching phone asks for confirmation, and the answer becomes the
     * result. Only if the phone is new is the CNIC checked the same way, so at most one
     * confirmation is shown. Edit mode adds a blocking name check between email and phone, and
     * every query skips the customer being edited. An SQLException is logged and leaves the result
     * true, so the save goes ahead.
     */
    private boolean isCustomerExist(Event event) {
        boolean isStatus = true;
        if (!IsEdit) {
            try (Connection con = dbCon.getConnection()) {
                // The email!='' condition means an empty email field never counts as a duplicate;
                // the phone and CNIC queries use the same guard.
                PreparedStatement psEmail = con.prepareStatement("SELECT null FROM tbl_customer Where email!='' AND email = ?");
                psEmail.setString(1, txtEmail.getText());
                ResultSet rs1 = psEmail.executeQuery();
                if (rs1.next()) {
                    // Any language other than "English" gets the Urdu alert here.
                    if ("English".equals(model.getLanguageName())) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error"), "Email already added");
                    } else {
                        alerts.showErrorAlertUrdu("", "ایی میل پہلے سے موجود ہے");
                    }

                    isStatus = false;
                } else {
                    try (Connection con1 = dbCon.getConnection()) {
                        PreparedStatement psPhone = con1.prepareStatement("SELECT null FROM tbl_customer Where phone!='' AND phone = ?");
                        psPhone.setString(1, txtContactNo.getText());
                        ResultSet rs2 = psPhone.executeQuery();
                        if (rs2.next()) {
                            if ("English".equals(model.getLanguageName())) {
                                // The boolean returned by the confirmation dialog becomes the
                                // result, and event::consume is handed to the dialog as its
                                // callback.
                                isStatus = alerts.showConfirmationAlert("Phone already added", "Are you sure, you want to save the duplicate phone number",
                                        event::consume);
                            } else {

                                isStatus = alerts.showConfirmationAlert("", "کیا آپ کو یقین ہے کہ آپ ڈپلیکیٹ فون نمبر محفوظ کرنا چاہتے ہیں۔",
                                        event::consume);
                            }

                        } else {
                            try (Connection con2 = dbCon.getConnection()) {

                                PreparedStatement psCnic = con2.prepareStatement("SELECT null FROM tbl_customer Where cnic!='' AND cnic = ?");
                                psCnic.setString(1, txtCNIC.getText());
                                ResultSet rs3 = psCnic.executeQuery();
                                if (rs3.next()) {
                                    if ("English".equals(model.getLanguageName())) {
                                        isStatus = alerts.showConfirmationAlert("CNIC already added", "Are you sure, you want to save the duplicate CNIC",
                                                event::consume);
                                    } else {
                                        isStatus = alerts.showConfirmationAlert("", "کیا آپ کو یقین ہے کہ آپ ڈپلیکیٹ شناختی کارڈ نمبر محفوظ کرنا چاہتے ہیں۔",
                                                event::consume);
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
        } else {
            try (Connection con = dbCon.getConnection()) {
                // Excluding customerIdForEdit keeps the customer's own unchanged email from
                // counting as a duplicate.
                PreparedStatement psEmail = con.prepareStatement("SELECT null FROM tbl_customer Where email!='' AND email = ? AND id != '" + customerIdForEdit + "'");
                psEmail.setString(1, txtEmail.getText());
                ResultSet rs1 = psEmail.executeQuery();
                if (rs1.next()) {
                    if ("English".equals(model.getLanguageName())) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error"), "Email already added");
                    } else {
                        alerts.showErrorAlertUrdu("", "ایی میل پہلے سے موجود ہے");
                    }

                    isStatus = false;
                } else {
                    try (Connection con1 = dbCon.getConnection()) {

                        // This name query has no empty-name guard, but isNotFieldsEmpty has
                        // already required a non-empty name.
                        PreparedStatement psName = con1.prepareStatement("SELECT null FROM tbl_customer Where name = ? AND id != '" + customerIdForEdit + "'");
                        psName.setString(1, txtCustomerName.getText());
                        ResultSet rs5 = psName.executeQuery();
                        if (rs5.next()) {
                            if ("English".equals(model.getLanguageName())) {
                                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Customer already added");
                            } else {
                                alerts.showErrorAlertUrdu("", "خریدار پہلے سے موجود ہے");
                            }
                            isStatus = false;
                        } else {

                            try (Connection con2 = dbCon.getConnection()) {
                                PreparedStatement psPhone = con2.prepareStatement("SELECT null FROM tbl_customer Where phone!='' AND phone = ? AND id!='" + customerIdForEdit + "'");
                                psPhone.setString(1, txtContactNo.getText());
                                ResultSet rs2 = psPhone.executeQuery();
                                if (rs2.next()) {
                                    if ("English".equals(model.getLanguageName())) {
                                        isStatus = alerts.showConfirmationAlert("Phone already added", "Are you sure, you want to save the duplicate phone number",
                                                event::consume);
                                    } else {
                                        isStatus = alerts.showConfirmationAlert("", "کیا آپ کو یقین ہے کہ آپ ڈپلیکیٹ فون نمبر محفوظ کرنا چاہتے ہیں۔",
                                                event::consume);
                                    }

                                } else {
                                    try (Connection con3 = dbCon.getConnection()) {

                                        PreparedStatement psCnic = con3.prepareStatement("SELECT null FROM tbl_customer Where cnic!='' AND cnic = ? AND id!='" + customerIdForEdit + "'");
                                        psCnic.setString(1, txtCNIC.getText());
                                        ResultSet rs3 = psCnic.executeQuery();
                                        if (rs3.next()) {
                                            if ("English".equals(model.getLanguageName())) {
                                                isStatus = alerts.showConfirmationAlert("CNIC already added", "Are you sure, you want to save the duplicate CNIC",
                                                        event::consume);
                                            } else {
                                                isStatus = alerts.showConfirmationAlert("", "کیا آپ کو یقین ہے کہ آپ ڈپلیکیٹ شناختی کارڈ نمبر محفوظ کرنا چاہتے ہیں۔",
                                                        event::consume);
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
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

        }
        // Stays true when no duplicate was found or when a query failed.
        return isStatus;
    }

}
