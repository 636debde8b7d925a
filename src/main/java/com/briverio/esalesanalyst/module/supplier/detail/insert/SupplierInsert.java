/*
 * Builds a JavaFX popup form for adding or editing a supplier, checks its input against existing
 * tbl_supplier rows, and writes the supplier row plus an "Opening Balance" row in
 * tbl_supplier_ledger. The constructor creates the helpers and calls initUI, which lays out the
 * fields and ends by calling load to wire the save, reset and close actions, the shortcuts and the
 * name autocomplete. A save runs isNotFieldsEmpty, then isSupplierExist, then a name check and an
 * email-format check, then an insert or update, and then the matching ledger insert or update. The
 * creator sets isEdit, id, statusForm, root, pane and txtPurchaseSupplier as public fields after
 * construction.
 */
package com.briverio.esalesanalyst.module.supplier.detail.insert;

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
import javafx.event.Event;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import one.jpro.platform.treeshowing.TreeShowing;

public class SupplierInsert {

    //View
    public StackPane view;
    public Label lblHeader;
    public HBox hbxRight;
    public JFXButton btnClose;
    public JFXDatePicker dpkDate;
    public JFXTextField txtSupplierName;
    public JFXTextField txtCompany;
    public JFXTextField txtEmail;
    public JFXTextField txtPhone;
    /**
     * Text field of another form that receives the saved supplier name when statusForm is true; it
     * uses the JFoenix control type rather than the custom one used by the other fields.
     */
    public com.jfoenix.controls.JFXTextField txtPurchaseSupplier;
    public JFXTextField txtCnic;
    public JFXTextField txtAddress;
    public JFXTextField txtDiscount;
    public JFXTextField txtOpening;
    public JFXComboBox<String> cbxPayment;
    public JFXTextField txtDescription;
    private JFXButton btnSave;
    public JFXButton btnDiscard;
    /**
     * Container the close action removes view from; it must be set before the close button is
     * pressed, together with pane.
     */
    public StackPane root;
    public Pane pane;
    /**
     * Chooses between the UPDATE path and the INSERT path on save, selects the duplicate checks
     * that skip the supplier's own row, and turns the reset button into a no-op.
     */
    public boolean isEdit;
    /**
     * Key of the tbl_supplier row being edited; it is joined into the WHERE clauses of the
     * edit-mode queries and the ledger lookups, so it must be set before an edit save or before
     * the deferred opening-balance load runs.
     */
    public int id;
    /**
     * When true, a save copies the name into txtPurchaseSupplier and does not fire the model's
     * refresh button.
     */
    public boolean statusForm;
    /**
     * Popup that is rebuilt by supplierAutoFill after every save, so names saved in this session
     * are offered as suggestions.
     */
    private JFXAutoCompletePopup<String> supplierAutoList;
    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    /**
     * The helpers are created before initUI because initUI needs hTrans for every prompt text, and
     * the load call at its end needs dbCon and alerts. The view field is assigned inside the same
     * call expression.
     */
    public SupplierInsert(Model model) {
        this.model = model;
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.alerts = new Alerts(model);
        this.dbCon = new DbConnection(model);
        initUI(view = new StackPane());
    }

    /**
     * Builds rows of two fields each, plus a full-width description row and a footer, all inside
     * vbxContent. Size and spacing come from the style classes.
     */
    private void initUI(StackPane view) {
        view.getStyleClass().add("form-root");

        VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("popup-form");

        VBox vbxContent = new VBox();
        vbxContent.getStyleClass().addAll("Contentradius", "content-650");

        HBox hbxHeader = new HBox();
        hbxHeader.getStyleClass().add("header");
        lblHeader = new Label(hTrans.trans("mc_add_supplier_cm"));
        hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        // Makes the right part of the header take the spare width, which pushes the close button
        // to the far edge.
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        btnClose = new JFXButton();
        btnClose.getStyleClass().add("btnCancel");
        HBox hbxImage = new HBox();
        hbxImage.setPrefWidth(35.0);
        hbxImage.setPrefHeight(35.0);
        hbxImage.getStyleClass().add("ImgClose");
        btnClose.setGraphic(hbxImage);
        hbxRight.getChildren().add(btnClose);
        hbxHeader.getChildren().addAll(lblHeader, hbxRight);
        HBox hbxDateName = new HBox();
        hbxDateName.getStyleClass().add("field-spacing");
        dpkDate = new JFXDatePicker();
        dpkDate.setPromptText(hTrans.trans("a_date"));
        dpkDate.setMinWidth(325);
        // A new supplier defaults to today's date; in edit mode the creator may replace this value
        // after construction.
        dpkDate.setValue(LocalDate.now());
        HBox.setHgrow(dpkDate, Priority.ALWAYS);
        txtSupplierName = new JFXTextField();
        txtSupplierName.setPromptText(hTrans.trans("a_name"));
        HBox.setHgrow(txtSupplierName, Priority.ALWAYS);
        hbxDateName.getChildren().addAll(dpkDate, txtSupplierName);
        HBox hbxCompanyEmail = new HBox();
        hbxCompanyEmail.getStyleClass().add("field-spacing");
        txtCompany = new JFXTextField();
        txtCompany.setPromptText(hTrans.trans("company_name"));
        HBox.setHgrow(txtCompany, Priority.ALWAYS);
        txtEmail = new JFXTextField();
        txtEmail.setPromptText(hTrans.trans("email"));
        HBox.setHgrow(txtEmail, Priority.ALWAYS);
        hbxCompanyEmail.getChildren().addAll(txtCompany, txtEmail);
        HBox hbxCnicPhone = new HBox();
        hbxCnicPhone.getStyleClass().add("field-spacing");
        txtCnic = new JFXTextField();
        txtCnic.setPromptText(hTrans.trans("cnic"));
        HBox.setHgrow(txtCnic, Priority.ALWAYS);
        txtPhone = new JFXTextField();
        txtPhone.setPromptText(hTrans.trans("phone_no"));
        HBox.setHgrow(txtPhone, Priority.ALWAYS);
        hbxCnicPhone.getChildren().addAll(txtCnic, txtPhone);
        HBox hbxAddressDescription = new HBox();
        hbxAddressDescription.getStyleClass().add("field-spacing");
        txtAddress = new JFXTextField();
        txtAddress.setPromptText(hTrans.trans("address"));
        HBox.setHgrow(txtAddress, Priority.ALWAYS);
        txtDiscount = new JFXTextField();
        txtDiscount.setPromptText(hTrans.trans("disc_in_%"));
        HBox.setHgrow(txtDiscount, Priority.ALWAYS);
        hbxAddressDescription.getChildren().addAll(txtAddress, txtDiscount);
        HBox hbxOpeningPayment = new HBox();
        hbxOpeningPayment.getStyleClass().add("field-spacing");
        txtOpening = new JFXTextField();
        txtOpening.setPromptText(hTrans.trans("a_opening_balance"));
        HBox.setHgrow(txtOpening, Priority.ALWAYS);
        // Binding managed to visible means that hiding this control also frees its layout space
        // instead of leaving a gap; the same binding is used for the payment combo, the
        // description and the reset button.
        txtOpening.managedProperty().bind(txtOpening.visibleProperty());
        cbxPayment = new JFXComboBox<>();
        cbxPayment.setPromptText(hTrans.trans("a_select_criteria"));
        // The items are translated strings, so every later comparison uses hTrans.trans("payable")
        // rather than a fixed literal, and the translated text acts as the key.
        cbxPayment.getItems().addAll(hTrans.trans("receivable"), hTrans.trans("payable"));
        cbxPayment.setMinWidth(325);
        cbxPayment.managedProperty().bind(cbxPayment.visibleProperty());
        HBox.setHgrow(cbxPayment, Priority.ALWAYS);
        hbxOpeningPayment.getChildren().addAll(txtOpening, cbxPayment);
        txtDescription = new JFXTextField();
        txtDescription.setPromptText(hTrans.trans("description"));
        HBox.setHgrow(txtDescription, Priority.ALWAYS);
        txtDescription.managedProperty().bind(txtDescription.visibleProperty());

        HBox hbxFooter = new HBox();
        hbxFooter.getStyleClass().add("hbxRight");
        btnSave = new JFXButton(hTrans.trans("save"));
        btnDiscard = new JFXButton(hTrans.trans("reset"));
        btnDiscard.managedProperty().bind(btnDiscard.visibleProperty());
        hbxFooter.getChildren().addAll(btnSave, btnDiscard);

        vbxContent.getChildren().addAll(hbxHeader, hbxDateName, hbxCompanyEmail, hbxCnicPhone, hbxAddressDescription,
                hbxOpeningPayment, txtDescription, hbxFooter);
        vbxMain.getChildren().add(vbxContent);
        view.getChildren().add(vbxMain);
        InputRestrict input = new InputRestrict();
        // Opening balance and discount accept only floating-point input, which their later reads
        // through ReturnValue.getValueDouble rely on.
        input.setFloatingPointValidation(txtOpening);
        input.setFloatingPointValidation(txtDiscount);

        // Called last because the handlers it installs refer to btnSave, btnDiscard, btnClose and
        // the field controls created above.
        load();
    }

    public StackPane getView() {
        return view;
    }

    /**
     * Sets up the date picker through the SQL and Func helpers and then loads the supplier-name
     * suggestions.
     */
    private void otherVariableAction() {
        SQL sql = new SQL(model);
        sql.configDatePicker(dpkDate);
        Func functions = new Func(model);
        functions.showDateOnClicked(dpkDate);
        supplierAutoFill();
    }

    /**
     * Replaces any earlier popup with a new one filled with every distinct non-empty name in
     * tbl_supplier, and attaches it to the name field through sql.setAutoList. It is called from
     * setup and after each successful insert or update.
     */
    private void supplierAutoFill() {
        SQL sql = new SQL(model);
        // The old popup's suggestions are cleared before its reference is dropped, so no older
        // list stays in use.
        if (supplierAutoList != null) {
            supplierAutoList.getSuggestions().clear();
            supplierAutoList = null;
        }
        supplierAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(name) FROM tbl_supplier WHERE name != ''");
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            sql.setAutoList(txtSupplierName, list, supplierAutoList);

            // When the name field stops showing in a window, the popup reference is cleared; each
            // call to this method registers another such listener.
            TreeShowing.treeShowing(txtSupplierName).addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
                if (!newValue) {
                    supplierAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void load() {
        // Save handler. The checks short-circuit, so the duplicate lookups run only when all
        // required fields are filled, and a false result from either check stops the save with no
        // write.
        btnSave.setOnAction(event -> {
            ReturnValue val = new ReturnValue();
            SQL sql = new SQL(model);
            if (isNotFieldsEmpty() && isSupplierExist(event)) {
                if (!isEdit) {
                    try (Connection con = dbCon.getConnection()) {
                        // The add path checks the name here rather than in isSupplierExist; a name
                        // is a duplicate only if it is non-empty and an identical row already
                        // exists.
                        PreparedStatement psExists = con.prepareStatement("SELECT null FROM tbl_supplier Where name !='' AND name = ?");
                        psExists.setString(1, txtSupplierName.getText());
                        ResultSet rs2 = psExists.executeQuery();
                        if (rs2.next()) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("supplier_already_exist"));
                        } else {
                            // The selected item cannot be null here, because isNotFieldsEmpty
                            // returned true only when a payment choice was made.
                            if (cbxPayment.getSelectionModel().getSelectedItem().equals(hTrans.trans("payable"))) {
                                EmailFormat email = new EmailFormat();
                                // An empty email passes; only a non-empty address that EmailFormat
                                // rejects stops the save, and the alert wording follows the
                                // model's language name.
                                if (!email.isValidEmailAddress(txtEmail.getText()) && !txtEmail.getText().isEmpty()) {
                                    if ("English".equals(model.getLanguageName())) {
                                        alerts.showErrorAlert(hTrans.trans("a_title_error"), "Invalid email format");
                                    } else {
                                        alerts.showErrorAlertUrdu("", "ای میل کا فارمیٹ غلط ہے");
                                    }
                                } else {
                                    // The supplier row itself carries no opening balance; that
                                    // amount goes only to the ledger row written after this
                                    // insert.
                                    PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_supplier(date, name, company_name, phone_no, cnic, email, address, description, discount) VALUES (?,?,?,?,?,?,?,?,?)");
                                    // LocalDate.toString yields the ISO-8601 form, which is what
                                    // the date column receives.
                                    ps.setString(1, dpkDate.getValue().toString());
                                    ps.setString(2, txtSupplierName.getText());
                                    ps.setString(3, txtCompany.getText());
                                    ps.setString(4, txtPhone.getText());
                                    ps.setString(5, txtCnic.getText());
                                    ps.setString(6, txtEmail.getText());
                                    ps.setString(7, txtAddress.getText());
                                    ps.setString(8, txtDescription.getText());
                                    ps.setDouble(9, val.getValueDouble(txtDiscount));
                                    ps.executeUpdate();
                                    // Closes the connection that dbCon.prepareStatement opened for
                                    // this statement.
                                    ps.getConnection().close();

                                    // Must follow the supplier insert, because the ledger method
                                    // takes the supplier id from the largest id in tbl_supplier.
                                    insertSupplierPayable();
                                    if (statusForm) {
                                        txtPurchaseSupplier.setText(txtSupplierName.getText());
                                    }
                                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                                    // Fields are cleared only after the ledger write, because the
                                    // ledger methods still read the date, opening amount and
                                    // description from the form.
                                    clearFields();
                                    if (!statusForm) {
                                        // In standalone mode the model's refresh button is fired
                                        // so that a list elsewhere picks up the new supplier.
                                        model.getBtnRefresh().fire();
                                    }
                                    supplierAutoFill();
                                }

                            } else {
                                EmailFormat email = new EmailFormat();
                                if (!email.isValidEmailAddress(txtEmail.getText()) && !txtEmail.getText().isEmpty()) {
                                    if ("English".equals(model.getLanguageName())) {
                                        alerts.showErrorAlert(hTrans.trans("a_title_error"), "Invalid email format");
                                    } else {
                                        alerts.showErrorAlertUrdu("", "ای میل کا فارمیٹ غلط ہے");
                                    }
                                } else {
                                    PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_supplier(date, name, company_name, phone_no, cnic, email, address, description, discount) VALUES (?,?,?,?,?,?,?,?,?)");
                                    ps.setString(1, dpkDate.getValue().toString());
                                    ps.setString(2, txtSupplierName.getText());
                                    ps.setString(3, txtCompany.getText());
                                    ps.setString(4, txtPhone.getText());
                                    ps.setString(5, txtCnic.getText());
                                    ps.setString(6, txtEmail.getText());
                                    ps.setString(7, txtAddress.getText());
                                    ps.setString(8, txtDescription.getText());
                                    ps.setDouble(9, val.getValueDouble(txtDiscount));
                                    ps.executeUpdate();
                                    ps.getConnection().close();

                                    insertSupplierReceivable();
                                    if (statusForm) {
                                        txtPurchaseSupplier.setText(txtSupplierName.getText());
                                    }
                                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                                    clearFields();
                                    if (!statusForm) {
                                        model.getBtnRefresh().fire();
                                    }
                                    supplierAutoFill();
                                }
                            }
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }

                } else {
                    try (Connection con = dbCon.getConnection()) {
                        // In edit mode the supplier's own row is excluded by id, so saving a
                        // supplier under its unchanged name is not treated as a duplicate.
                        PreparedStatement psExists = con.prepareStatement("SELECT null FROM tbl_supplier Where name !='' AND name = ?"
                                + " AND id != '" + id + "'");
                        psExists.setString(1, txtSupplierName.getText());
                        ResultSet rs2 = psExists.executeQuery();
                        if (rs2.next()) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("supplier_already_exist"));
                        } else {
                            EmailFormat email = new EmailFormat();
                            if (!email.isValidEmailAddress(txtEmail.getText()) && !txtEmail.getText().isEmpty()) {
                                if ("English".equals(model.getLanguageName())) {
                                    alerts.showErrorAlert(hTrans.trans("a_title_error"), "Invalid email format");
                                } else {
                                    alerts.showErrorAlertUrdu("", "ای میل کا فارمیٹ غلط ہے");
                                }
                            } else {
                                try {
                                    // Updates the supplier row keyed by id with the same nine
                                    // values as the insert, but with the name and date parameters
                                    // in swapped positions.
                                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_supplier SET name=?,date=?,company_name=?,phone_no=?,cnic=?,email=?,address=?,description=?, discount=? WHERE id='" + id + "'");
                                    ps.setString(1, txtSupplierName.getText());
                                    ps.setString(2, dpkDate.getValue().toString());
                                    ps.setString(3, txtCompany.getText());
                                    ps.setString(4, txtPhone.getText());
                                    ps.setString(5, txtCnic.getText());
                                    ps.setString(6, txtEmail.getText());
                                    ps.setString(7, txtAddress.getText());
                                    ps.setString(8, txtDescription.getText());
                                    ps.setDouble(9, val.getValueDouble(txtDiscount));
                                    ps.executeUpdate();
                                    ps.getConnection().close();

                                    // Objects.equals accepts a null selection, which then falls
                                    // through to the receivable update.
                                    if (Objects.equals(cbxPayment.getSelectionModel().getSelectedItem(), hTrans.trans("payable"))) {
                                        updateSupplierPayable();
                                    } else {
                                        updateSupplierReceivable();
                                    }
                                    // The order is clear, confirm, close the popup, refresh the
                                    // list, and rebuild the suggestions; after an edit the form
                                    // always closes, unlike after an add.
                                    clearFields();
                                    alerts.showSaveAlert(hTrans.trans("a_title_update"), hTrans.trans("update_msg"));
                                    btnClose.fire();
                                    model.getBtnRefresh().fire();
                                    supplierAutoFill();
                                } catch (SQLException ex) {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        });
        // Reset acts only in add mode; during an edit it leaves the loaded values in place.
        btnDiscard.setOnAction(event -> {
            if (!isEdit) {
                clearFields();
            }
        });
        // load runs from the constructor, before a creator can set statusForm, so this field still
        // holds its default false here and the close handler is installed on every instance.
        if (!statusForm) {
            btnClose.setOnAction(event -> {
                pane.setVisible(false);
                root.getChildren().removeAll(view);
                // Clears the shortcut bindings that the last line of load registered for this
                // form.
                hView.buttonShortcut(null, null, null, null, null, null);
            });
        }
        otherVariableAction();
        // These add-mode defaults match clearFields; in edit mode the deferred getOpeningBalance
        // call overwrites both values.
        txtOpening.setText("0");
        cbxPayment.setValue(hTrans.trans("payable"));
        // Deferred to a later pulse of the FX thread, so isEdit and id set by the creator right
        // after construction are visible when the opening balance is loaded.
        Platform.runLater(() -> {
            txtSupplierName.requestFocus();
            if (isEdit) {
                getOpeningBalance();
            }
        });
        // Binds keyboard shortcuts for save, reset and close, in the slots that buttonShortcut
        // expects; the three null slots are left unbound.
        hView.buttonShortcut(btnSave, null, null, null, btnDiscard, btnClose);
    }

    /**
     * Fills the opening amount and the payable or receivable choice from the ledger rows of
     * supplier id whose description contains "Opening Balance". The sign of the stored amount
     * picks the choice, and the text shows its magnitude. If several rows match, the last row read
     * wins; if none match, the defaults "0" and payable remain.
     */
    private void getOpeningBalance() {
        Formatter formatter = new Formatter();
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT amount FROM tbl_supplier_ledger where supplier_id = '" + id + "'" + " AND description LIKE '%Opening Balance%'");

            while (rs.next()) {
                // The minus sign is stripped from the formatted plain string. For example, a
                // stored -1500 shows its magnitude in the field and, through the branch below,
                // selects receivable.
                txtOpening.setText(formatter.getAmtVal(rs.getDouble("amount")).toPlainString().replaceAll("-", ""));
                // receivable opening balances are stored as negative amounts
                if (rs.getDouble("amount") < 0) {
                    cbxPayment.setValue(hTrans.trans("receivable"));
                } else {
                    cbxPayment.setValue(hTrans.trans("payable"));
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Returns true when the save may go on. In add mode it checks email, then phone, then cnic; in
     * edit mode it checks email, name, phone and cnic, each excluding the row with this id. Each
     * query skips empty column values, so blank fields never count as duplicates.
     */
    private boolean isSupplierExist(Event event) {
        boolean isStatus = true;
        SQL sql = new SQL(model);
        if (!isEdit) {
            try (Connection con = dbCon.getConnection()) {
                PreparedStatement ps1 = con.prepareStatement("SELECT null FROM tbl_supplier Where email!='' AND email = ?");
                ps1.setString(1, txtEmail.getText());
                ResultSet rs1 = ps1.executeQuery();
                // A duplicate email is a hard stop; the message is English or Urdu depending on
                // the model's language name.
                if (rs1.next()) {
                    if ("English".equals(model.getLanguageName())) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error"), "Email already added");
                    } else {
                        alerts.showErrorAlertUrdu("", "\u0627\u06cc\u06cc \u0645\u06cc\u0644 \u067e\u06c1\u0644\u06d2 \u0633\u06d2 \u0645\u0648\u062c\u0648\u062f \u06c1\u06d2");
                    }
                    isStatus = false;
                } else {
                    try (Connection con1 = dbCon.getConnection()) {
                        PreparedStatement ps2 = con1.prepareStatement("SELECT null FROM tbl_supplier Where phone_no!='' AND phone_no = ?");
                        ps2.setString(1, txtPhone.getText());
                        ResultSet rs2 = ps2.executeQuery();
                        if (rs2.next()) {
                            if ("English".equals(model.getLanguageName())) {
                                // A duplicate phone is not a hard stop: the user's confirmation
                                // answer becomes the result, and event::consume is handed to the
                                // alert as its callback.
                                isStatus = alerts.showConfirmationAlert("Phone already added", "Are you sure, you want to save the duplicate phone number", event::consume);
                            } else {
                                isStatus = alerts.showConfirmationAlert("", "کیا آپ کو یقین ہے کہ آپ ڈپلیکیٹ فون نمبر محفوظ کرنا چاہتے ہیں۔", event::consume);
                            }
                        } else {
                            // Cnic is queried only when the phone number is not already present,
                            // so when the user accepts a duplicate phone the cnic check is
                            // skipped.
                            try (Connection con2 = dbCon.getConnection()) {
                                PreparedStatement ps3 = con2.prepareStatement("SELECT null FROM tbl_supplier Where cnic!='' AND cnic = ?");
                                ps3.setString(1, txtCnic.getText());
                                ResultSet rs3 = ps3.executeQuery();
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
                // When a lookup throws SQLException, only a log entry is written, and isStatus
                // keeps whatever value it had at that point.
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            try (Connection con = dbCon.getConnection()) {
                PreparedStatement ps1 = con.prepareStatement("SELECT null FROM tbl_supplier Where email!='' AND email = ?"
                        + " AND id != '" + id + "'");
                ps1.setString(1, txtEmail.getText());
                ResultSet rs1 = ps1.executeQuery();
                if (rs1.next()) {
                    if ("English".equals(model.getLanguageName())) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error"), "Email already added");
                    } else {
                        alerts.showErrorAlertUrdu("", "\u0627\u06cc\u06cc \u0645\u06cc\u0644 \u067e\u06c1\u0644\u06d2 \u0633\u06d2 \u0645\u0648\u062c\u0648\u062f \u06c1\u06d2");
                    }
                    isStatus = false;
                } else {
                    try (Connection con1 = dbCon.getConnection()) {
                        // The name check sits here only in edit mode; in add mode the save handler
                        // performs the name check after this method returns.
                        PreparedStatement ps5 = con1.prepareStatement("SELECT null FROM tbl_supplier Where name!='' AND name = ?"
                                + " AND id!='" + id + "'");
                        ps5.setString(1, txtSupplierName.getText());
                        ResultSet rs5 = ps5.executeQuery();
                        if (rs5.next()) {
                            if ("English".equals(model.getLanguageName())) {
                                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Supplier already added");
                            } else {
                                alerts.showErrorAlertUrdu("", "فروخت کار پہلے سے موجود ہے");
                            }
                            isStatus = false;
                        } else {
                            try (Connection con2 = dbCon.getConnection()) {
                                PreparedStatement ps2 = con2.prepareStatement("SELECT null FROM tbl_supplier Where phone_no!='' AND phone_no = ?"
                                        + " AND id!='" + id + "'");
                                ps2.setString(1, txtPhone.getText());
                                ResultSet rs2 = ps2.executeQuery();
                                if (rs2.next()) {
                                    if ("English".equals(model.getLanguageName())) {
                                        isStatus = alerts.showConfirmationAlert("Phone already added", "Are you sure, you want to save the duplicate phone number", event::consume);
                                    } else {
                                        isStatus = alerts.showConfirmationAlert("", "کیا آپ کو یقین ہے کہ آپ ڈپلیکیٹ فون نمبر محفوظ کرنا چاہتے ہیں۔", event::consume);
                                    }
                                } else {
                                    try (Connection con3 = dbCon.getConnection()) {
                                        PreparedStatement ps3 = con3.prepareStatement("SELECT null FROM tbl_supplier Where cnic!='' AND cnic = ?"
                                                + " AND id!='" + id + "'");
                                        ps3.setString(1, txtCnic.getText());
                                        ResultSet rs3 = ps3.executeQuery();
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
        return isStatus;
    }

    /**
     * Requires a date, a name, an opening amount and a payment choice. When any is missing, it
     * shows one numbered line per missing field, using that field's prompt text. For example, a
     * blank name and a blank opening amount give two lines, numbered 1 and 2, with their prompt
     * texts.
     */
    private boolean isNotFieldsEmpty() {
        if (dpkDate.getValue() != null && !txtSupplierName.getText().isEmpty() && !txtOpening.getText().isEmpty() && cbxPayment.getSelectionModel().getSelectedItem() != null) {
            return true;
        }
        String message = "";
        int num = 0;
        if (dpkDate.getValue() == null) {
            num++;
            message += num + ". " + dpkDate.getPromptText() + "\n";
        }

        if (txtSupplierName.getText().isEmpty()) {
            num++;
            message += num + ". " + txtSupplierName.getPromptText() + "\n";
        }
        if (txtOpening.getText().isEmpty()) {
            num++;
            message += num + ". " + txtOpening.getPromptText() + "\n";
        }
        if (cbxPayment.getSelectionModel().getSelectedItem() == null) {
            num++;
            message += num + ". " + cbxPayment.getPromptText() + "\n";
        }
        if (message.isEmpty()) {
            return true;
        }
        // Asterisks are removed from the prompt texts before the message is shown.
        alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
        return false;
    }

    /**
     * Writes the opening-balance ledger row for the newest supplier, storing the amount as
     * positive. The description "Opening Balance(Payable)" contains the text that
     * getOpeningBalance and both update methods match with LIKE.
     */
    private void insertSupplierPayable() {
        try {
            ReturnValue val = new ReturnValue();
            SQL sql = new SQL(model);
            // The ledger row is tied to the highest id in tbl_supplier, which is the row just
            // inserted only if no other insert has happened in between.
            int supplierId = sql.getModuleMaxId("tbl_supplier");
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_supplier_ledger(supplier_id, date, description, amount, comment) VALUES (?,?,?,?,?)");
            ps.setInt(1, supplierId);
            ps.setString(2, dpkDate.getValue().toString());
            ps.setString(3, "Opening Balance(Payable)");
            ps.setDouble(4, val.getValueDouble(txtOpening));
            ps.setString(5, txtDescription.getText());
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Rewrites the existing opening-balance ledger row of supplier id as payable, with a positive
     * amount. If no such row exists, the UPDATE matches zero rows and no ledger row is created.
     */
    private void updateSupplierPayable() {
        try {
            ReturnValue val = new ReturnValue();
            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_supplier_ledger SET date=?, description=?, amount=?, comment=? WHERE supplier_id = '"+ id + "' and description LIKE '%Opening Balance%'");
            ps.setString(1, dpkDate.getValue().toString());
            ps.setString(2, "Opening Balance(Payable)");
            ps.setDouble(3, val.getValueDouble(txtOpening));
            ps.setString(4, txtDescription.getText());
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same as updateSupplierPayable, but stores the amount negated with the receivable
     * description; for example, an opening of 500 becomes -500, which getOpeningBalance later
     * reads back as receivable.
     */
    private void updateSupplierReceivable() {
        try {
            ReturnValue val = new ReturnValue();
            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_supplier_ledger SET date=?, description=?, amount=?, comment=? WHERE supplier_id = '"+ id + "' and description LIKE '%Opening Balance%'");
            ps.setString(1, dpkDate.getValue().toString());
            ps.setString(2, "Opening Balance(Receivable)");
            ps.setDouble(3, -val.getValueDouble(txtOpening));
            ps.setString(4, txtDescription.getText());
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Receivable counterpart of insertSupplierPayable: it stores the negated opening amount, so an
     * entry of 250 is saved as -250.
     */
    private void insertSupplierReceivable() {
        try {
            ReturnValue val = new ReturnValue();
            double paidAmount = val.getValueDouble(txtOpening);
            SQL sql = new SQL(model);
            int supplierId = sql.getModuleMaxId("tbl_supplier");
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_supplier_ledger(supplier_id, date, description, amount, comment) VALUES (?,?,?,?,?)");
            ps.setInt(1, supplierId);
            ps.setString(2, dpkDate.getValue().toString());
            ps.setString(3, "Opening Balance(Receivable)");
            ps.setDouble(4, -paidAmount);
            ps.setString(5, txtDescription.getText());
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Resets the form to its add-mode defaults and puts the focus back on the name field; the date
     * and discount values are left as they are.
     */
    private void clearFields() {
        txtSupplierName.clear();
        txtAddress.clear();
        txtCnic.clear();
        txtCompany.clear();
        txtDescription.clear();
        txtEmail.clear();
        txtPhone.clear();
        txtOpening.setText("0");
        cbxPayment.setValue(hTrans.trans("payable"));
        txtSupplierName.requestFocus();
    }
}
