/*
 * Builds a JavaFX form that adds or edits a supplier in tbl_supplier and records the supplier's
 * opening balance in tbl_supplier_ledger. The constructor creates the helpers and then calls
 * initUI, which lays out the controls and ends with load; load wires the Save, Reset and Close
 * buttons, sets defaults and fills the name autocomplete. Save runs isNotFieldsEmpty, then
 * isSupplierExist, then a name-duplicate check and an email-format check, and only then writes the
 * supplier row and its ledger row. A payable balance is stored as a positive amount and a
 * receivable one as a negative amount. Callers set the public fields isEdit, id, root and pane,
 * and edit mode relies on id to find both rows.
 */
package com.briverio.esalesanalyst.module.supplier;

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
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * The visible form lives in view; callers place it in their own layout through getView or the
 * public field.
 */
public class SupplierInsert {

    public StackPane view;
    private VBox vbxMain;
    private VBox content;
    private HBox hbxDateName, hbxCompanyEmail, hbxCnicPhone, hbxAddressDescription, hbxOpeningPayment;
    private HBox hbxhader;
    public Label lblHader;
    public HBox hbxRight;
    public JFXButton btnClose;
    private HBox hbxImage;
    public JFXDatePicker dpkDate;
    public JFXTextField txtSupplierName, txtCompany, txtEmail, txtPhone;
    private HBox hbxOpen;
    public JFXTextField txtCnic, txtAddress, txtDiscount, txtopening;
    public JFXComboBox cbxPayment;
    public JFXTextField txtDescription;
    private HBox hbxfutter;
    private JFXButton btnSave;
    public JFXButton btnDiscard;
    /**
     * root and pane are read only by the Close handler, which hides pane and removes view from
     * root, so both must be assigned before Close is pressed.
     */
    public StackPane root;
    public Pane pane;
    String supplierName = "";
    /**
     * When true, Save updates the row identified by id instead of inserting, Reset does nothing,
     * and the deferred step in load fills the opening balance from the ledger.
     */
    public boolean isEdit;
    /**
     * Primary key of the supplier being edited; it is concatenated into the WHERE clauses of the
     * edit-mode duplicate checks and of both UPDATE statements.
     */
    public int id;
    /**
     * Read only once, in load, which runs inside the constructor.
     */
    public boolean statusForm;
    /**
     * Popup that supplierAutoFill fills with existing supplier names and attaches to
     * txtSupplierName.
     */
    public JFXAutoCompletePopup<String> supplierAutoList = new JFXAutoCompletePopup<>();

    private Model model;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    /**
     * The helpers must exist before initUI runs, because initUI builds translated labels through
     * hTrans and load queries through dbCon.
     */
    public SupplierInsert(Model model) {
        this.model = model;
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.alerts = new Alerts(model);
        this.dbCon = new Connection(model);
        initUI(view = new StackPane());
    }

    private void initUI(StackPane view) {
        vbxMain = new VBox(20);
        content = new VBox(15);
        hbxDateName = new HBox();
        hbxCompanyEmail = new HBox();
        hbxCnicPhone = new HBox();
        hbxAddressDescription = new HBox();
        hbxOpeningPayment = new HBox();

        hbxhader = new HBox();
        hbxRight = new HBox(10);
        btnClose = new JFXButton();
        hbxImage = new HBox();

        dpkDate = new JFXDatePicker();
        txtSupplierName = new JFXTextField();
        txtCompany = new JFXTextField();
        txtEmail = new JFXTextField();
        txtPhone = new JFXTextField();

        hbxOpen = new HBox(15);

        txtCnic = new JFXTextField();
        txtAddress = new JFXTextField();
        txtDiscount = new JFXTextField();
        txtopening = new JFXTextField();
        cbxPayment = new JFXComboBox();
        txtDescription = new JFXTextField();

        hbxfutter = new HBox(10);
        // Every visible text comes from translation keys, so the header, buttons and prompts
        // follow the language held by model.
        lblHader = new Label(hTrans.trans("mc_add_supplier_cm"));
        btnSave = new JFXButton(hTrans.trans("save"));
        btnDiscard = new JFXButton(hTrans.trans("reset"));

        dpkDate.setPromptText(hTrans.trans("a_date"));

        txtSupplierName.setPromptText(hTrans.trans("a_name"));

        txtCompany.setPromptText(hTrans.trans("company_name"));
        txtEmail.setPromptText(hTrans.trans("email"));
        txtPhone.setPromptText(hTrans.trans("phone"));
        txtCnic.setPromptText(hTrans.trans("cnic"));
        txtAddress.setPromptText(hTrans.trans("address"));
        txtDiscount.setPromptText(hTrans.trans("disc_in_%"));
        txtDescription.setPromptText(hTrans.trans("description"));
        txtopening.setPromptText(hTrans.trans("a_opening_balance"));
        cbxPayment.setPromptText(hTrans.trans("a_select_criteria"));
        // The combo holds translated strings, and the save and load code compare the selection
        // against hTrans.trans("payable") and hTrans.trans("receivable"), so those keys must
        // translate the same way everywhere.
        cbxPayment.getItems().addAll(hTrans.trans("receivable"), hTrans.trans("payable"));

        // Only the exact language name "Urdu" gets the alternate header style; any other language
        // uses the default header class.
        if ("Urdu".equals(model.getLanguageName())) {
            lblHader.getStyleClass().add("label_urdhader");
        } else {
            lblHader.getStyleClass().add("label_hader");
        }

        styleFields();
        // Binding managed to visible makes a hidden node give up its layout space instead of
        // leaving a gap; the same pattern is applied to hbxRight and to the opening, description
        // and payment controls.
        btnDiscard.managedProperty().bind(btnDiscard.visibleProperty());
        // The date defaults to today so that the required-date check passes unless the user clears
        // it.
        dpkDate.setValue(LocalDate.now());

        /* Custom design */
        view.setStyle("-fx-background-color: #DBE0E7");

        vbxMain.setPadding(new Insets(10));
        vbxMain.setAlignment(Pos.CENTER);

        content.setPadding(new Insets(10));
        content.setPrefWidth(650);
        content.setMaxWidth(650);

        hbxhader.setPadding(new Insets(10));

        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        hbxImage.setPrefWidth(35);
        hbxImage.setPrefHeight(35);

        btnClose.setGraphic(hbxImage);
        hbxRight.getChildren().add(btnClose);

        txtCnic.setPrefWidth(500);

        // The close-button box starts hidden and collapsed, so a caller must make hbxRight visible
        // to offer Close as a button.
        hbxRight.setVisible(false);
        hbxRight.managedProperty().bind(hbxRight.visibleProperty());

        txtAddress.setPrefWidth(500);

        hbxhader.getChildren().addAll(lblHader, hbxRight);

        hbxfutter.getChildren().addAll(btnSave, btnDiscard);

        hbxDateName.getChildren().addAll(dpkDate, txtSupplierName);
        hbxCompanyEmail.getChildren().addAll(txtCompany, txtEmail);
        hbxCnicPhone.getChildren().addAll(txtCnic, txtPhone);
        hbxAddressDescription.getChildren().addAll(txtAddress, txtDiscount);
        hbxOpeningPayment.getChildren().addAll(txtopening, cbxPayment);

        dpkDate.setPrefWidth(500);
        txtSupplierName.setPrefWidth(500);
        txtCompany.setPrefWidth(500);
        txtEmail.setPrefWidth(500);
        txtCnic.setPrefWidth(500);
        txtPhone.setPrefWidth(500);
        txtAddress.setPrefWidth(500);
        txtDiscount.setPrefWidth(500);
        txtopening.setPrefWidth(500);
        cbxPayment.setPrefWidth(500);
        // Description sits alone on its own row and stretches to the full content width, while the
        // paired fields share rows at equal preferred widths.
        HBox.setHgrow(txtDescription, Priority.ALWAYS);

        hbxDateName.setSpacing(10);
        hbxCompanyEmail.setSpacing(10);
        hbxCnicPhone.setSpacing(10);
        hbxAddressDescription.setSpacing(10);
        hbxOpeningPayment.setSpacing(10);

        hbxDateName.setMaxWidth(Double.POSITIVE_INFINITY);

        content.getStyleClass().add("component-spacing");
        hbxRight.getStyleClass().add("hbxRight-Button");

        // The rows are stacked in this order: header, date/name, company/email, cnic/phone,
        // address/discount, opening/payment, description, and the button footer.
        content.getChildren().addAll(hbxhader, hbxDateName, hbxCompanyEmail,
                hbxCnicPhone, hbxAddressDescription, hbxOpeningPayment, txtDescription, hbxfutter);

        vbxMain.getChildren().add(content);
        view.getChildren().add(vbxMain);

        // Opening balance and discount accept only floating-point input, because save reads both
        // as doubles through ReturnValue.
        InputRestrict input = new InputRestrict();

        input.setFloatingPointValidation(txtopening);
        input.setFloatingPointValidation(txtDiscount);

        txtopening.managedProperty().bind(txtopening.visibleProperty());
        txtDescription.managedProperty().bind(txtDescription.visibleProperty());
        cbxPayment.managedProperty().bind(cbxPayment.visibleProperty());

        // load must run last, because its handlers and defaults touch controls created above.
        load();
    }

    public StackPane getView() {
        return view;
    }

    /**
     * Only adds CSS style classes; the look itself comes from the application's stylesheet.
     */
    private void styleFields() {
        lblHader.getStyleClass().add("label_Header");
        content.getStyleClass().add("Contentradius");
        hbxhader.getStyleClass().add("hbx_Header");
        hbxRight.getStyleClass().add("hbx_Right");
        btnClose.getStyleClass().add("btnCancel");
        hbxImage.getStyleClass().add("ImgClose");
        hbxfutter.getStyleClass().add("hbx_Futter");
    }

    /**
     * Configures the date picker through the SQL and Func helpers, then loads the supplier-name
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
     * Collects each distinct non-empty supplier name and hands the list to SQL.setAutoList for the
     * name field's popup. It runs at startup and again after every successful save, so a newly
     * added name appears at once. A query error is only logged, and the suggestions are left
     * unchanged.
     */
    private void supplierAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(name) FROM tbl_supplier WHERE name != ''");
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            sql.setAutoList(txtSupplierName, list, supplierAutoList);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Wires the buttons, applies the defaults (opening 0, payable) and registers keyboard
     * shortcuts. Because it runs inside the constructor, isEdit and statusForm still hold their
     * default false at this point, except where they are read later, inside handlers or runLater.
     */
    private void load() {
        // Save reads isEdit at click time, so a caller can switch the form to edit mode any time
        // after construction.
        btnSave.setOnAction(e -> {
            ReturnValue val = new ReturnValue();
            SQL sql = new SQL(model);
            // The && short-circuits, so the duplicate queries run only when the required fields
            // are filled. Each check shows its own alert before it returns false.
            if (isNotFieldsEmpty() && isSupplierExist()) {
                if (!isEdit) {
                    try (java.sql.Connection con = dbCon.getConnection()) {
                        // In add mode isSupplierExist does not compare names, so name uniqueness
                        // is checked here. The name != '' condition keeps blank stored names from
                        // matching.
                        PreparedStatement psExists = con.prepareStatement("SELECT null FROM tbl_supplier Where name !='' AND name = ?");
                        psExists.setString(1, txtSupplierName.getText());
                        ResultSet rs2 = psExists.executeQuery();
                        if (rs2.next()) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("supplier_already_exist"));
                        } else {
                            // The selection cannot be null here, because isNotFieldsEmpty rejected
                            // a missing choice. The payable and receivable branches differ only in
                            // which ledger insert follows the supplier insert.
                            if (cbxPayment.getSelectionModel().getSelectedItem().equals(hTrans.trans("payable"))) {
                                EmailFormat email = new EmailFormat();

                                // An empty email is accepted; only a non-empty address that fails
                                // EmailFormat is rejected, and in that case nothing is written.
                                if (!email.isValidEmailAddress(txtEmail.getText()) && !txtEmail.getText().isEmpty()) {
                                    if ("English".equals(model.getLanguageName())) {
                                        alerts.showErrorAlert(hTrans.trans("a_title_error"), "Invalid email format");
                                    } else {
                                        // Languages other than English get a fixed-text alert
                                        // through the Urdu alert variant with an empty title.
                                        alerts.showErrorAlertUrdu("", "\u0627\u06cc \u0645\u06cc\u0644 \u06a9\u0627 \u0641\u0627\u0631\u0645\u06cc\u0679 \u063a\u0644\u0637 \u06c1\u06d2");
                                    }
                                } else {
                                    // The statement comes from dbCon rather than from con in the
                                    // try block, so its connection is closed explicitly once the
                                    // update has run.
                                    PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_supplier(date, name, company_name,"
                                            + " phone_no, cnic, email, address, description, discount) VALUES (?,?,?,?,?,?,?,?,?)");
                                    ps.setString(1, dpkDate.getValue().toString());
                                    ps.setString(2, txtSupplierName.getText());
                                    ps.setString(3, txtCompany.getText());
                                    ps.setString(4, txtPhone.getText());
                                    ps.setString(5, txtCnic.getText());
                                    ps.setString(6, txtEmail.getText());
                                    ps.setString(7, txtAddress.getText());
                                    ps.setString(8, txtDescription.getText());
                                    // The discount is stored as a double parsed by ReturnValue
                                    // from the restricted text field.
                                    ps.setDouble(9, val.getValuDouble(txtDiscount));
                                    ps.executeUpdate();
                                    ps.getConnection().close();
                                    // This must follow the supplier insert, because
                                    // insertSupplierPayable finds the new supplier by taking the
                                    // highest id in tbl_supplier.
                                    insertSupplierPayable();
                                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                                    clearFields(false);
                                    // Firing the shared refresh button lets other views reload;
                                    // the autocomplete is then rebuilt so that it includes the new
                                    // name.
                                    model.getBtnRefresh().fire();
                                    supplierAutoFill();
                                }
                            } else {
                                EmailFormat email = new EmailFormat();

                                if (!email.isValidEmailAddress(txtEmail.getText()) && !txtEmail.getText().isEmpty()) {
                                    if ("English".equals(model.getLanguageName())) {
                                        alerts.showErrorAlert(hTrans.trans("a_title_error"), "Invalid email format");
                                    } else {
                                        alerts.showErrorAlertUrdu("", "\u0627\u06cc \u0645\u06cc\u0644 \u06a9\u0627 \u0641\u0627\u0631\u0645\u06cc\u0679 \u063a\u0644\u0637 \u06c1\u06d2");
                                    }
                                } else {
                                    PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_supplier(date, name, company_name,"
                                            + " phone_no, cnic, email, address, description, discount) VALUES (?,?,?,?,?,?,?,?,?)");
                                    ps.setString(1, dpkDate.getValue().toString());
                                    ps.setString(2, txtSupplierName.getText());
                                    ps.setString(3, txtCompany.getText());
                                    ps.setString(4, txtPhone.getText());
                                    ps.setString(5, txtCnic.getText());
                                    ps.setString(6, txtEmail.getText());
                                    ps.setString(7, txtAddress.getText());
                                    ps.setString(8, txtDescription.getText());
                                    ps.setDouble(9, val.getValuDouble(txtDiscount));
                                    ps.executeUpdate();
                                    ps.getConnection().close();
                                    // Same flow as the payable branch, except that the ledger
                                    // amount is written negated.
                                    insertSupplierReceivable();
                                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                                    clearFields(false);
                                    model.getBtnRefresh().fire();
                                    supplierAutoFill();
                                }
                            }
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                } else {
                    try (java.sql.Connection con = dbCon.getConnection()) {
                        // Excluding the supplier's own id lets an unchanged name pass while still
                        // blocking a name that belongs to another supplier.
                        PreparedStatement psExists = con.prepareStatement("SELECT null FROM tbl_supplier Where name !='' AND name = ? AND id != '" + id + "'");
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
                                    alerts.showErrorAlertUrdu("", "\u0627\u06cc \u0645\u06cc\u0644 \u06a9\u0627 \u0641\u0627\u0631\u0645\u06cc\u0679 \u063a\u0644\u0637 \u06c1\u06d2");
                                }
                            } else {
                                try {
                                    // In this UPDATE the name comes before the date, unlike the
                                    // INSERT, so parameter 1 is the name and parameter 2 is the
                                    // date; the indexes must follow this column order.
                                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_supplier SET name=?,date=?,"
                                            + "company_name=?,phone_no=?,cnic=?,email=?,address=?,description=?, discount=? WHERE id='" + id + "'");
                                    ps.setString(1, txtSupplierName.getText());
                                    ps.setString(2, dpkDate.getValue().toString());
                                    ps.setString(3, txtCompany.getText());
                                    ps.setString(4, txtPhone.getText());
                                    ps.setString(5, txtCnic.getText());
                                    ps.setString(6, txtEmail.getText());
                                    ps.setString(7, txtAddress.getText());
                                    ps.setString(8, txtDescription.getText());
                                    ps.setDouble(9, val.getValuDouble(txtDiscount));
                                    ps.executeUpdate();
                                    ps.getConnection().close();
                                    // The constant is the receiver of equals, so a null selection
                                    // would go to the receivable branch instead of throwing.
                                    if (hTrans.trans("payable").equals(cbxPayment.getSelectionModel().getSelectedItem())) {
                                        updateSupplierPayable();
                                    } else {
                                        updateSupplierReceivable();
                                    }
                                    // After an update the fields are reset, a confirmation is
                                    // shown, and Close is fired to dismiss the form before the
                                    // other views refresh.
                                    clearFields(false);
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

        // Reset works only in add mode; in edit mode it leaves the loaded values in place.
        btnDiscard.setOnAction((e) -> {
            if (!isEdit) {
                clearFields(true);
            }
        });

        // statusForm is still false here during construction, so this handler is attached unless a
        // subclass or initializer changes the field earlier.
        if (!statusForm) {
            btnClose.setOnAction(e -> {
                pane.setVisible(false);
                root.getChildren().removeAll(view);
                // Passing all nulls clears the keyboard shortcuts that this form registered at the
                // end of load.
                hView.buttonShortcut(null, null, null, null, null, null);
            });
        }
        otherVariableAction();
        // New suppliers start with a zero opening balance marked as payable.
        txtopening.setText("0");
        cbxPayment.setValue(hTrans.trans("payable"));
        // Deferring to the FX queue lets a caller set isEdit and id right after construction on
        // the FX thread, before the ledger is read.
        Platform.runLater(() -> {
            if (isEdit) {
                getOpeningBalance();
            }
        });
        hView.buttonShortcut(btnSave, null, null, null, btnDiscard, btnClose);
    }

    /**
     * Reads the ledger rows whose description contains "Opening Balance" for this id. The opening
     * field and the payment combo are set from each row, so if several rows match, the last one
     * wins.
     */
    private void getOpeningBalance() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT amount FROM tbl_supplier_ledger where supplier_id = '" + id + "' AND description LIKE '%Opening Balance%'");
            while (rs.next()) {
                // Receivable balances are stored as negative amounts; show the absolute value
                txtopening.setText(formatter.getAmtVal(rs.getDouble("amount")).toPlainString().replaceAll("-", ""));
                // The sign decides the combo. For example, -1500 shows as 1500 with receivable,
                // and 2000 shows as 2000 with payable. Zero counts as payable.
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
     * Returns true when no conflict is found, so a true result lets Save continue. Add mode checks
     * email, then phone, then cnic, and stops at the first match. Edit mode checks email, name,
     * phone and cnic, each excluding the supplier's own id. The column != '' conditions mean an
     * empty input never matches; for example, a blank phone finds no rows. An SQL error is logged
     * and leaves the result at its current value.
     */
    private boolean isSupplierExist() {
        boolean isStatus = true;
        SQL sql = new SQL(model);
        if (!isEdit) {
            try (java.sql.Connection con = dbCon.getConnection()) {
                // A match alerts with a fixed English message, or with fixed text in the Urdu
                // alert for other languages, and skips the checks that follow.
                PreparedStatement psEmail = con.prepareStatement("SELECT null FROM tbl_supplier Where email!='' AND email = ?");
                psEmail.setString(1, txtEmail.getText());
                ResultSet rs1 = psEmail.executeQuery();
                if (rs1.next()) {
                    if ("English".equals(model.getLanguageName())) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error"), "Email already added");
                    } else {
                        alerts.showErrorAlertUrdu("", "\u0627\u06cc\u06cc \u0645\u06cc\u0644 \u067e\u06c1\u0644\u06d2 \u0633\u06d2 \u0645\u0648\u062c\u0648\u062f \u06c1\u06d2");
                    }
                    isStatus = false;
                } else {
                    try (java.sql.Connection con1 = dbCon.getConnection()) {
                        PreparedStatement psPhone = con1.prepareStatement("SELECT null FROM tbl_supplier Where phone_no!='' AND phone_no = ?");
                        psPhone.setString(1, txtPhone.getText());
                        ResultSet rs2 = psPhone.executeQuery();
                        if (rs2.next()) {
                            if ("English".equals(model.getLanguageName())) {
                                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Phone already added");
                            } else {
                                alerts.showErrorAlertUrdu("", "\u0641\u0648\u0646 \u0646\u0645\u0628\u0631 \u067e\u06c1\u0644\u06d2 \u0633\u06d2 \u0645\u0648\u062c\u0648\u062f \u06c1\u06d2");
                            }
                            isStatus = false;
                        } else {
                            try (java.sql.Connection con2 = dbCon.getConnection()) {
                                PreparedStatement psCnic = con2.prepareStatement("SELECT null FROM tbl_supplier Where cnic!='' AND cnic = ?");
                                psCnic.setString(1, txtCnic.getText());
                                ResultSet rs3 = psCnic.executeQuery();
                                if (rs3.next()) {
                                    if ("English".equals(model.getLanguageName())) {
                                        alerts.showErrorAlert(hTrans.trans("a_title_error"), "Cnic already added");
                                    } else {
                                        alerts.showErrorAlertUrdu("", "\u0634\u0646\u0627\u062e\u062a\u06cc \u06a9\u0627\u0631\u0688 \u0646\u0645\u0628\u0631 \u067e\u06c1\u0644\u06d2 \u0633\u06d2 \u0645\u0648\u062c\u0648\u062f \u06c1\u06d2");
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
        } else {
            // Edit mode adds a name check that add mode handles later in the save handler, and
            // every query excludes the row being edited.
            try (java.sql.Connection con = dbCon.getConnection()) {
                isStatus = true;
                PreparedStatement psEmail = con.prepareStatement("SELECT null FROM tbl_supplier Where email!='' AND email = ? AND id != '" + id + "'");
                psEmail.setString(1, txtEmail.getText());
                ResultSet rs1 = psEmail.executeQuery();
                if (rs1.next()) {
                    if ("English".equals(model.getLanguageName())) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error"), "Email already added");
                    } else {
                        alerts.showErrorAlertUrdu("", "\u0627\u06cc\u06cc \u0645\u06cc\u0644 \u067e\u06c1\u0644\u06d2 \u0633\u06d2 \u0645\u0648\u062c\u0648\u062f \u06c1\u06d2");
                    }
                    isStatus = false;
                } else {
                    try (java.sql.Connection con1 = dbCon.getConnection()) {
                        PreparedStatement psName = con1.prepareStatement("SELECT null FROM tbl_supplier Where name!='' AND name = ? AND id!='" + id + "'");
                        psName.setString(1, txtSupplierName.getText());
                        ResultSet rs5 = psName.executeQuery();
                        if (rs5.next()) {
                            if ("English".equals(model.getLanguageName())) {
                                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Supplier already added");
                            } else {
                                alerts.showErrorAlertUrdu("", "\u0641\u0631\u0648\u062e\u062a \u06a9\u0627\u0631 \u067e\u06c1\u0644\u06d2 \u0633\u06d2 \u0645\u0648\u062c\u0648\u062f \u06c1\u06d2");
                            }
                            isStatus = false;
                        } else {
                            isStatus = true;
                            try (java.sql.Connection con2 = dbCon.getConnection()) {
                                PreparedStatement psPhone = con2.prepareStatement("SELECT null FROM tbl_supplier Where phone_no!='' AND phone_no = ? AND id!='" + id + "'");
                                psPhone.setString(1, txtPhone.getText());
                                ResultSet rs2 = psPhone.executeQuery();
                                if (rs2.next()) {
                                    if ("English".equals(model.getLanguageName())) {
                                        alerts.showErrorAlert(hTrans.trans("a_title_error"), "Phone already added");
                                    } else {
                                        alerts.showErrorAlertUrdu("", "\u0641\u0648\u0646 \u0646\u0645\u0628\u0631 \u067e\u06c1\u0644\u06d2 \u0633\u06d2 \u0645\u0648\u062c\u0648\u062f \u06c1\u06d2");
                                    }
                                    isStatus = false;
                                } else {
                                    isStatus = true;
                                    try (java.sql.Connection con3 = dbCon.getConnection()) {
                                        PreparedStatement psCnic = con3.prepareStatement("SELECT null FROM tbl_supplier Where cnic!='' AND cnic = ? AND id!='" + id + "'");
                                        psCnic.setString(1, txtCnic.getText());
                                        ResultSet rs3 = psCnic.executeQuery();
                                        if (rs3.next()) {
                                            if ("English".equals(model.getLanguageName())) {
                                                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Cnic already added");
                                            } else {
                                                alerts.showErrorAlertUrdu("", "\u0634\u0646\u0627\u062e\u062a\u06cc \u06a9\u0627\u0631\u0688 \u0646\u0645\u0628\u0631 \u067e\u06c1\u0644\u06d2 \u0633\u06d2 \u0645\u0648\u062c\u0648\u062f \u06c1\u06d2");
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
     * The required fields are the date, the name, the opening balance and a payment choice. When
     * any is missing, their prompt texts are listed in a numbered alert. For example, a blank name
     * and a blank opening give "1. <name prompt>" and "2. <opening prompt>", each on its own line,
     * with any asterisks removed.
     */
    private boolean isNotFieldsEmpty() {
        if (dpkDate.getValue() != null && !txtSupplierName.getText().isEmpty()
                && !txtopening.getText().isEmpty() && cbxPayment.getSelectionModel().getSelectedItem() != null) {
            return true;
        } else {
            String message = "";
            int num = 0;
            if (dpkDate.getValue() == null) {
                num++;
                message = message + num + ". " + dpkDate.getPromptText() + "\n";
            }
            if (txtSupplierName.getText().isEmpty()) {
                num++;
                message = message + num + ". " + txtSupplierName.getPromptText() + "\n";
            }
            if (txtopening.getText().isEmpty()) {
                num++;
                message = message + num + ". " + txtopening.getPromptText() + "\n";
            }
            if (cbxPayment.getSelectionModel().getSelectedItem() == null) {
                num++;
                message = message + num + ". " + cbxPayment.getPromptText() + "\n";
            }
            if (message.isEmpty()) {
                return true;
            } else {
                alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
                return false;
            }
        }
    }

    /**
     * Writes the new supplier's opening ledger row as a positive amount. The supplier id is the
     * highest id in tbl_supplier as returned by SQL.getModuleMaxId, so this must run straight
     * after the supplier insert. Errors are only logged, after the supplier row is already saved.
     */
    private void insertSupplierPayable() {
        try {
            ReturnValue val = new ReturnValue();
            SQL sql = new SQL(model);
            int supplierId = sql.getModuleMaxId("tbl_supplier");
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_supplier_ledger"
                    + "(supplier_id, date, description, amount) VALUES (?,?,?,?)");
            ps.setInt(1, supplierId);
            ps.setString(2, dpkDate.getValue().toString());
            ps.setString(3, "Opening Balance(Payable)");
            ps.setDouble(4, val.getValuDouble(txtopening));
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Rewrites every ledger row for this supplier whose description contains "Opening Balance",
     * setting a positive amount and the payable label. If no such row exists, the UPDATE changes
     * nothing and no row is created.
     */
    private void updateSupplierPayable() {
        try {
            ReturnValue val = new ReturnValue();
            SQL sql = new SQL(model);
            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_supplier_ledger SET date=?, description=?,"
                    + " amount=? WHERE supplier_id = '" + id + "' and description LIKE '%Opening Balance%'");
            ps.setString(1, dpkDate.getValue().toString());
            ps.setString(2, "Opening Balance(Payable)");
            ps.setDouble(3, val.getValuDouble(txtopening));
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Mirrors the payable update but stores the amount negated, so 500 entered becomes -500. This
     * lets a supplier switch between payable and receivable in place.
     */
    private void updateSupplierReceivable() {
        try {
            ReturnValue val = new ReturnValue();
            SQL sql = new SQL(model);
            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_supplier_ledger SET date=?, description=?,"
                    + " amount=? WHERE supplier_id = '" + id + "' and description LIKE '%Opening Balance%'");
            ps.setString(1, dpkDate.getValue().toString());
            ps.setString(2, "Opening Balance(Receivable)");
            ps.setDouble(3, -val.getValuDouble(txtopening));
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same as the payable insert but negated; for example, an entered 750 is stored as -750 under
     * "Opening Balance(Receivable)".
     */
    private void insertSupplierReceivable() {
        try {
            ReturnValue val = new ReturnValue();
            double paidAmount = val.getValuDouble(txtopening);
            SQL sql = new SQL(model);
            int supplierId = sql.getModuleMaxId("tbl_supplier");
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_supplier_ledger"
                    + "(supplier_id, date, description, amount) VALUES (?,?,?,?)");
            ps.setInt(1, supplierId);
            ps.setString(2, dpkDate.getValue().toString());
            ps.setString(3, "Opening Balance(Receivable)");
            ps.setDouble(4, -paidAmount);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Clears the text fields, sets opening back to 0 and payment back to payable, and moves focus
     * to the name. The date and discount keep their current values.
     */
    private void clearFields(boolean status) {
        txtSupplierName.clear();
        txtAddress.clear();
        txtCnic.clear();
        txtCompany.clear();
        txtDescription.clear();
        txtEmail.clear();
        txtPhone.clear();
        txtopening.setText("0");
        cbxPayment.setValue(hTrans.trans("payable"));
        txtSupplierName.requestFocus();
    }
}
