/*
 * Builds a JavaFX form for adding or editing a customer and writes the customer row plus an
 * opening-balance row in tbl_customer_ledger. The constructor creates the helpers from the shared
 * Model, then initUI lays out the field grid and calls load, which wires the buttons, autocomplete
 * popups and numeric input limits. Save runs isNotFieldsEmpty, then isCustomerExist, and only then
 * inserts or updates both tables. The Receivable/Payable choice sets the sign of the ledger
 * amount. IsEdit and customerIdForEdit are public fields not set inside this class, and the
 * opening-balance lookup that depends on them is deferred with Platform.runLater.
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
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class CustomerInsert {

    /**
     * Returns the StackPane built in the constructor; the close handler removes this same instance
     * from root.
     */
    public StackPane getView() {
        return view;
    }

    /**
     * Outer container with two children: the form column and the dimming overlay pane on top of
     * it.
     */
    public final StackPane view;
    /**
     * Read only by the close handler, which calls root.getChildren(), so it has to refer to a pane
     * that holds this view before Close is triggered.
     */
    public StackPane root;
    private VBox vbxMain,content;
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
    /**
     * Its items are the translated "receivable" and "payable" strings, and save compares the
     * selection against hTrans.trans("payable"), so items and comparisons must use the same
     * translation.
     */
    public JFXComboBox cbxSelectCriteria;
    public JFXTextField txtDescription;
    private HBox hbxFooter;
    private JFXButton btnSave;
    public JFXButton btnDiscard;
    /**
     * Translucent black overlay stacked above the form; it starts hidden and the close handler
     * hides it again.
     */
    public Pane pane;
    /**
     * Chooses the update path in save and the duplicate checks that skip the edited row in
     * isCustomerExist. It also stops Reset from clearing and triggers loading of the stored
     * opening balance.
     */
    public boolean IsEdit;
    /**
     * customerIdForEdit is joined into the WHERE clauses of every update and edit-mode duplicate
     * check, so it must hold the id of the row being edited whenever IsEdit is true.
     */
    public int customerId, customerIdForEdit;
    public boolean statusForm;
    /**
     * Kept as fields so that every call to areaAutoFill and customerAutoFill passes the same popup
     * object back to sql.setAutoList with a fresh list.
     */
    public JFXAutoCompletePopup customerAutoList = new JFXAutoCompletePopup();
    public JFXAutoCompletePopup areaAutoList = new JFXAutoCompletePopup();
    private Model model;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    /**
     * Reads model and hTrans, so the constructor assigns both before calling this. Fields go into
     * a two-column grid of rows 0 to 5. load runs last so its handlers attach only after every
     * control exists.
     */
    private void initUI(StackPane view) {
        view.setStyle("-fx-background-color: #DBE0E7");

        vbxMain = new VBox();
        vbxMain.setAlignment(Pos.CENTER);

        content = new VBox(15);
        content.setPrefWidth(550);
        content.setMaxWidth(550);
        content.setPadding(new Insets(10));

        hbxHeader = new HBox();

        hbxRight = new HBox(10);
        HBox.setHgrow(hbxRight, Priority.ALWAYS);

        // The Close button is created invisible, but its handler is still wired in load. The edit
        // path of save triggers it with fire(), which does not depend on visibility.
        btnClose = new JFXButton();
        btnClose.setVisible(false);
        hbxImage = new HBox();
        btnClose.setGraphic(hbxImage);
        hbxImage.setPrefWidth(35);
        hbxImage.setPrefHeight(35);
        hbxRight.setAlignment(Pos.CENTER_RIGHT);

        //gridpane
        gdpGridPane = new GridPane();
        gdpGridPane.setStyle("-fx-background-color: white;");
        gdpGridPane.setHgap(15);
        // English gets a vertical gap of 20 and any other language gets 24.
        if (model.getLanguageName().equals("English") ) {
            gdpGridPane.setVgap(20);
        } else {
            gdpGridPane.setVgap(24);
        }
        dpkDate = new JFXDatePicker();
        // GridPane.add takes column then row, so the date sits at column 0, row 0, beside the name
        // at column 1.
        gdpGridPane.add(dpkDate, 0, 0);
        dpkDate.setMaxWidth(Double.POSITIVE_INFINITY);
        
        txtCustomerName = new JFXTextField();
        txtCustomerName.setPrefWidth(500);
        gdpGridPane.add(txtCustomerName, 1, 0);

        txtEmail = new JFXTextField();
        // This English placeholder is replaced further down by the translated "email" prompt.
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

        txtDescription = new JFXTextField();
        txtDescription.setMaxWidth(Double.POSITIVE_INFINITY);
        gdpGridPane.add(txtDescription, 0, 5);
        // The description field spans both columns of the last row, 5.
        GridPane.setColumnSpan(txtDescription, 2);

        hbxFooter = new HBox(10);
        pane = new Pane();
        pane.setStyle("-fx-background-color: BLACK; -fx-opacity: 0.30");
        pane.setVisible(false);

        lblAddCustomer = new Label(hTrans.trans("mc_add_customer_details_cm"));     
        dpkDate.setPromptText(hTrans.trans("a_date"));
        txtCustomerName.setPromptText(hTrans.trans("a_customer_name"));
        txtEmail.setPromptText(hTrans.trans("email"));
        txtContactNo.setPromptText(hTrans.trans("phone"));
        txtCNIC.setPromptText(hTrans.trans("cnic"));
        txtAddress.setPromptText(hTrans.trans("address"));
        txtArea.setPromptText(hTrans.trans("area"));
        txtDiscount.setPromptText(hTrans.trans("disc_in_%"));
        txtDescription.setPromptText(hTrans.trans("description"));
        txtOpeningBalance.setPromptText(hTrans.trans("a_opening_balance"));
        cbxSelectCriteria.setPromptText(hTrans.trans("a_select_criteria"));
        // The items are stored as translated text, not keys, so later checks compare against
        // translated values.
        cbxSelectCriteria.getItems().addAll(hTrans.trans("receivable"), hTrans.trans("payable"));

        btnSave = new JFXButton(hTrans.trans("save"));
        btnDiscard = new JFXButton(hTrans.trans("reset"));
        // Urdu gets its own header class and an extra class on the criteria box; every other
        // language gets label_hader. styleFields then adds label_Header in both cases.
        if ("Urdu".equals(model.getLanguageName())    ) {
            lblAddCustomer.getStyleClass().add("label_urdhader");
            cbxSelectCriteria.getStyleClass().add("selectcustomercriteria");
        } else {
            lblAddCustomer.getStyleClass().add("label_hader");
        }
        styleFields();

        // Binding managed to visible makes the Reset button give up its layout space whenever it
        // is hidden.
        btnDiscard.managedProperty().bind(btnDiscard.visibleProperty());
        // Order matters in a StackPane: vbxMain is added first and pane second, so the overlay is
        // drawn above the form.
        view.getChildren().addAll(vbxMain, pane);
        vbxMain.getChildren().add(content);
        content.getChildren().addAll(hbxHeader, gdpGridPane, hbxFooter);
        hbxHeader.getChildren().addAll(lblAddCustomer, hbxRight);
        hbxRight.getChildren().add(btnClose);
        hbxFooter.getChildren().addAll(btnSave, btnDiscard);
        load();
    }

    /**
     * The helpers are created before initUI because initUI and load call hTrans, model, hView and
     * dbCon. view is assigned inside the call so the final field has its value before layout
     * begins.
     */
    public CustomerInsert(Model model) {
        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new Connection(model);
        initUI(view = new StackPane());
    }

    /**
     * Adds CSS classes only. The header label keeps the language-specific class from initUI and
     * gains label_Header as well.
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
     * Only discount and opening balance are limited to floating-point input; every other field
     * accepts free text.
     */
    private void textFieldRestriction() {
        InputRestrict input = new InputRestrict();
        input.setFloatingPointValidation(txtOpeningBalance);
        input.setFloatingPointValidation(txtDiscount);
    }

    /**
     * With status true the date resets to today. save passes false, so consecutive entries keep
     * the chosen date. Opening balance is set to "0" instead of cleared, and the criterion to
     * receivable, so the next save passes the required-field check without extra input.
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
        txtEmail.clear();
        txtArea.clear();
        txtCustomerName.requestFocus();
        txtDiscount.clear();
        txtOpeningBalance.setText("0");
        cbxSelectCriteria.setValue(hTrans.trans("receivable"));
    }

    /**
     * Fills both autocomplete lists, then wires the Save, Close and Reset handlers and sets up the
     * date picker. It ends by setting field defaults and scheduling the edit-mode balance lookup.
     */
    private void load() {
        areaAutoFill();
        customerAutoFill();

        btnSave.setOnAction(event -> {
            save();
        });
        // Registers Save, Reset and Close with hView.buttonShortcut. The close handler calls it
        // again with null in every slot.
        hView.buttonShortcut(btnSave, null, null, null, btnDiscard, btnClose);
        btnClose.setOnAction(event -> {
            pane.setVisible(false);
            // Removes this form's view from root, using the same instance that getView returns.
            root.getChildren().removeAll(getView());
            hView.buttonShortcut(null, null, null, null, null, null);
        });

        btnDiscard.setOnAction(event -> {
            // Reset clears the form only when adding; in edit mode the handler does nothing.
            if (IsEdit == false) {
                clearFields(true);

            }
        });

        //datepicker config
        SQL sql = new SQL(model);
        sql.configDatePicker(dpkDate);
        Func fn = new Func(model);
        fn.showDateOnClicked(dpkDate);
        // The date defaults to today after the helpers have configured the picker.
        dpkDate.setValue(LocalDate.now());

        // Opening balance field 👇
        txtOpeningBalance.managedProperty().bind(txtOpeningBalance.visibleProperty());
        cbxSelectCriteria.managedProperty().bind(cbxSelectCriteria.visibleProperty());

        textFieldRestriction();
        // These defaults mean a new customer saves with a zero receivable opening balance when the
        // user leaves both fields alone.
        txtOpeningBalance.setText("0");
        cbxSelectCriteria.setValue(hTrans.trans("receivable"));

        // Deferred to a later pulse of the FX thread, so IsEdit and customerIdForEdit are read
        // then and not during construction.
        Platform.runLater(() -> {
            if (IsEdit) {
                getOpeningBalance();
            }
        });
    }

    /**
     * Loads the stored opening balance for customerIdForEdit from every ledger row whose
     * description contains "Opening Balance " with a trailing space. This matches "Opening Balance
     * (Payable)" because a space comes before the bracket. Each row overwrites the field, so the
     * last row read wins. Example: an amount of -500 shows "500" with Payable selected; 250 shows
     * "250" with Receivable.
     */
    private void getOpeningBalance() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT amount FROM tbl_customer_ledger where customer_id = '" + customerIdForEdit + "' AND description LIKE '%Opening Balance %'");
            while (rs.next()) {
                // Removing every minus sign leaves the magnitude only; the sign is shown through
                // the criteria box instead.
                txtOpeningBalance.setText(String.valueOf(formatter.getAmtVal(rs.getDouble("amount")).toPlainString()).replaceAll("-", ""));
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
     * Writes the payable opening-balance ledger row for a new customer with the entered amount
     * negated, so 1200 is stored as -1200. The customer id is fetched again with getIncId. save
     * calls this before inserting the customer row, so both tbl_customer id lookups happen while
     * the new row does not yet exist. SQL errors are logged here and not rethrown, so save goes on
     * to insert the customer row.
     */
    private void customerPayable() {
        SQL sql = new SQL(model);
        int customerId = sql.getIncId("tbl_customer");
        int cutomerLedgerId = sql.getIncId("tbl_customer_ledger");
        try (java.sql.Connection con = dbCon.getConnection()) {
            ReturnValue val = new ReturnValue();
            double paidAmount = val.getValuDouble(txtOpeningBalance);
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_customer_ledger(customer_id, date, description, amount, ids, id) VALUES (?,?,?,?,?,?)");
            ps.setInt(1, customerId);
            ps.setString(2, dpkDate.getValue().toString());
            ps.setString(3, "Opening Balance (Payable)");
            ps.setDouble(4, -paidAmount);
            // The same new ledger id is stored twice, as text in ids and as the integer id.
            ps.setString(5, String.valueOf(cutomerLedgerId));
            ps.setInt(6, cutomerLedgerId);
            ps.executeUpdate();
            // Closes the connection that dbCon.prepareStatement used. The con opened by the try
            // block is a separate connection, closed when the block exits.
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Receivable counterpart of customerPayable that stores the amount as entered. It lets
     * SQLException propagate, so in save a failure here skips the customer insert and lands in
     * save's catch.
     */
    private void customerReceivable() throws SQLException {
        SQL sql = new SQL(model);
        int customerId = sql.getIncId("tbl_customer");
        int cutomerLedgerId = sql.getIncId("tbl_customer_ledger");

        ReturnValue val = new ReturnValue();
        double paidAmount = val.getValuDouble(txtOpeningBalance);
        PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_customer_ledger(customer_id, date, description, amount, ids, id) VALUES (?,?,?,?,?,?)");
        ps.setInt(1, customerId);
        ps.setString(2, dpkDate.getValue().toString());
        ps.setString(3, "Opening Balance (Receivable)");
        ps.setDouble(4, paidAmount);
        ps.setString(5, String.valueOf(cutomerLedgerId));
        ps.setInt(6, cutomerLedgerId);
        ps.executeUpdate();
        ps.getConnection().close();
    }

    /**
     * Rewrites the date, description and positive amount of every ledger row for customerIdForEdit
     * whose description contains "Opening Balance". If no row matches, nothing changes and no row
     * is inserted.
     */
    private void updateCustomerReceivable() throws SQLException {
        ReturnValue val = new ReturnValue();
        SQL sql = new SQL(model);
        double paidAmount = val.getValuDouble(txtOpeningBalance);
        PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_customer_ledger set date = ?, description = ?, amount= ? where customer_id='" + customerIdForEdit + "' AND description LIKE '%Opening Balance%'");
        ps.setString(1, dpkDate.getValue().toString());
        ps.setString(2, "Opening Balance (Receivable)");
        ps.setDouble(3, paidAmount);
        ps.executeUpdate();
        ps.getConnection().close();
    }

    /**
     * Payable twin of updateCustomerReceivable. It stores the negated amount, so an entered 300
     * becomes -300 and later loads back as 300 with Payable selected.
     */
    private void updateCustomerPayable() throws SQLException {
        ReturnValue val = new ReturnValue();
        SQL sql = new SQL(model);
        double paidAmount = val.getValuDouble(txtOpeningBalance);
        PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_customer_ledger set date = ?, description = ?, amount= ? where customer_id='" + customerIdForEdit + "' AND description LIKE '%Opening Balance%'");
        ps.setString(1, dpkDate.getValue().toString());
        ps.setString(2, "Opening Balance (Payable)");
        ps.setDouble(3, -paidAmount);
        ps.executeUpdate();
        ps.getConnection().close();
    }

    /**
     * Validation runs first: required fields, then the duplicate checks, then email format. When
     * adding, it checks for an existing name, writes the ledger row, inserts the customer and then
     * resets the form. When editing, it updates the ledger row and then the customer, and then
     * closes the form. Both paths fire the model's refresh button on success.
     */
    private void save() {
        SQL sql = new SQL(model);
        if (isNotFieldsEmpty() == true) {
            if (isCustomerExist() == true) {
                if (IsEdit == false) {
                    // Fetched before customerPayable or customerReceivable runs, while the new
                    // customer row does not yet exist.
                    int customerId = sql.getIncId("tbl_customer");
                    EmailFormat email = new EmailFormat();
                    // An empty email is accepted; only a non-empty one must pass the format check.
                    if (email.isValidEmailAddress(txtEmail.getText()) || txtEmail.getText().isEmpty()) {
                        ReturnValue rv = new ReturnValue();
                        try (java.sql.Connection con = dbCon.getConnection()) {
                            // The name duplicate check for new customers lives here;
                            // isCustomerExist checks names only in edit mode. The name != ''
                            // condition plus the required name means an empty name never gets this
                            // far.
                            PreparedStatement namePs = con.prepareStatement("SELECT null FROM tbl_customer Where name !='' AND name = ?");
                            namePs.setString(1, txtCustomerName.getText());
                            ResultSet rs2 = namePs.executeQuery();
                            if (rs2.next()) {
                                alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("customer_already_exist"));
                            } else if (cbxSelectCriteria.getSelectionModel().getSelectedItem().equals(hTrans.trans("payable"))) {
                                try {
                                    PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_customer(id, name, email, phone, cnic, address,  description, date_created,area, discount) VALUES (?,?,?,?,?,?,?,?,?,?)");
                                    ps.setInt(1, customerId);
                                    ps.setString(2, txtCustomerName.getText());
                                    ps.setString(3, txtEmail.getText());
                                    ps.setString(4, txtContactNo.getText());
                                    ps.setString(5, txtCNIC.getText());
                                    ps.setString(6, txtAddress.getText());
                                    ps.setString(7, txtDescription.getText());
                                    ps.setString(8, dpkDate.getValue().toString());
                                    ps.setString(9, txtArea.getText());
                                    ps.setDouble(10, rv.getValuDouble(txtDiscount));
                                    // The ledger row is inserted before the customer row. If
                                    // customerPayable fails it only logs, so the customer row is
                                    // still written.
                                    customerPayable();
                                    ps.executeUpdate();
                                    ps.getConnection().close();
                                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                                    // Passing false keeps the date for the next entry. Both
                                    // autocomplete lists are then reloaded so the new name and
                                    // area appear as suggestions.
                                    clearFields(false);
                                    areaAutoFill();
                                    customerAutoFill();
                                    model.getBtnRefresh().fire();
                                } catch (SQLException ex) {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                            } else {
                                try {
                                    PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_customer(id, name, email, phone, cnic, address,  description, date_created,area, discount) VALUES (?,?,?,?,?,?,?,?,?,?)");
                                    ps.setInt(1, customerId);
                                    ps.setString(2, txtCustomerName.getText());
                                    ps.setString(3, txtEmail.getText());
                                    ps.setString(4, txtContactNo.getText());
                                    ps.setString(5, txtCNIC.getText());
                                    ps.setString(6, txtAddress.getText());
                                    ps.setString(7, txtDescription.getText());
                                    ps.setString(8, dpkDate.getValue().toString());
                                    ps.setString(9, txtArea.getText());
                                    ps.setDouble(10, rv.getValuDouble(txtDiscount));
                                    // If this throws, the customer insert below is skipped and the
                                    // catch just after logs the error, with no alert shown.
                                    customerReceivable();
                                    ps.executeUpdate();
                                    ps.getConnection().close();
                                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                                    clearFields(false);
                                    areaAutoFill();
                                    customerAutoFill();
                                    model.getBtnRefresh().fire();
                                } catch (SQLException ex) {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    } else {
                        // This path always shows the English message; unlike the edit path, it has
                        // no Urdu variant.
                        alerts.showErrorAlert(hTrans.trans("a_title_error"), "Invalid email format");
                    }
                } else {
                    try {
                        ReturnValue rv = new ReturnValue();
                        EmailFormat email = new EmailFormat();
                        if (email.isValidEmailAddress(txtEmail.getText()) || txtEmail.getText().isEmpty()) {
                            // The edited row is chosen by customerIdForEdit joined into the WHERE
                            // clause, and the other columns are bound as parameters.
                            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_customer SET name=?,email=?,phone=?,cnic=?,address=?,description=?,date_created=?,area=?, discount=? WHERE id='" + customerIdForEdit + "'");
                            ps.setString(1, txtCustomerName.getText());
                            ps.setString(2, txtEmail.getText());
                            ps.setString(3, txtContactNo.getText());
                            ps.setString(4, txtCNIC.getText());
                            ps.setString(5, txtAddress.getText());
                            ps.setString(6, txtDescription.getText());
                            ps.setString(7, dpkDate.getValue().toString());
                            ps.setString(8, txtArea.getText());
                            ps.setDouble(9, rv.getValuDouble(txtDiscount));

                            // The ledger row is updated first. If that throws, execution jumps to
                            // the catch below and the customer row keeps its old values.
                            if (cbxSelectCriteria.getSelectionModel().getSelectedItem().equals(hTrans.trans("payable"))) {
                                updateCustomerPayable();
                            } else {
                                updateCustomerReceivable();
                            }
                            ps.executeUpdate();
                            ps.getConnection().close();
                            alerts.showSaveAlert(hTrans.trans("a_title_update"), hTrans.trans("update_msg"));
                            clearFields(false);
                            // Firing Close hides the overlay and removes the form from root once
                            // an edit is saved.
                            btnClose.fire();
                            model.getBtnRefresh().fire();
                        } else {
                            // The email error is shown through the Urdu alert when the language is
                            // Urdu, and through the translated English alert otherwise.
                            if ("Urdu".equals(model.getLanguageName()) ) {
                                alerts.showErrorAlertUrdu("", "ایمیل کا فارمیٹ غلط ہے");
                            } else {
                                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Invalid email format");

                            }
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        }
    }

    /**
     * Returns true when the date, name, opening balance and criterion are all present; email,
     * phone, CNIC, address, area, discount and description are optional. Otherwise it lists the
     * prompt text of each missing field, numbered in order. Example: empty name and balance give
     * "1. <name prompt>" and "2. <balance prompt>" on separate lines. Any asterisks are removed
     * before the alert is shown.
     */
    private boolean isNotFieldsEmpty() {

        if (dpkDate.getValue() != null && !txtCustomerName.getText().isEmpty() && !txtOpeningBalance.getText().isEmpty()
                && cbxSelectCriteria.getSelectionModel().getSelectedItem() != null) {
        } else {
            String message = "";
            int num = 0;

            if (dpkDate.getValue() == null) {
                message = ++num + ". " + dpkDate.getPromptText() + "\n";
            }
            if (txtCustomerName.getText().isEmpty()) {
                message = message + ++num + ". " + txtCustomerName.getPromptText() + "\n";
            }
            if (txtOpeningBalance.getText().isEmpty()) {
                message = message + ++num + ". " + txtOpeningBalance.getPromptText() + "\n";
            }
            if (cbxSelectCriteria.getSelectionModel().getSelectedItem() == null) {
                message = message + ++num + ". " + cbxSelectCriteria.getPromptText() + "\n";
            }
            // Inside this branch at least one check failed, so message is never empty here and the
            // method returns false.
            if (message.isEmpty()) {
            } else {
                alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
                return false;
            }
        }
        return true;
    }

    /**
     * Gathers each distinct non-empty area from tbl_customer and hands the list to sql.setAutoList
     * for txtArea's popup. A query error is logged and the popup keeps its earlier list.
     */
    private void areaAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs;
            rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(area) FROM tbl_customer WHERE area != ''");
            while (rs.next()) {
                list.add(rs.getString("area"));
            }
            sql.setAutoList(txtArea, list, areaAutoList);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same as areaAutoFill but for customer names, feeding txtCustomerName's popup; save calls
     * both again after each insert.
     */
    private void customerAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs;
            rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(name) FROM tbl_customer WHERE name != ''");
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            sql.setAutoList(txtCustomerName, list, customerAutoList);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns true when no conflict is found, despite its name. When adding, it checks email,
     * phone and CNIC in that order and stops at the first match, showing an alert. When editing,
     * it checks email, name, phone and CNIC, skipping the row with customerIdForEdit. The != ''
     * guards mean an empty input never counts as a duplicate. Each check opens its own connection,
     * and an SQL error is logged with isStatus left true.
     */
    private boolean isCustomerExist() {
        boolean isStatus = true;
        SQL sql = new SQL(model);
        if (!IsEdit) {
            try (java.sql.Connection emailCon = dbCon.getConnection()) {
                PreparedStatement emailPs = emailCon.prepareStatement("SELECT null FROM tbl_customer Where email!='' AND email = ?");
                emailPs.setString(1, txtEmail.getText());
                ResultSet emailRs = emailPs.executeQuery();
                if (emailRs.next()) {
                    if ("English".equals(model.getLanguageName()) ) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error"), "Email already added");
                    } else {
                        alerts.showErrorAlertUrdu("", "ایی میل پہلے سے موجود ہے");
                    }
                    isStatus = false;
                } else {
                    try (java.sql.Connection phoneCon = dbCon.getConnection()) {
                        PreparedStatement phonePs = phoneCon.prepareStatement("SELECT null FROM tbl_customer Where phone!='' AND phone = ?");
                        phonePs.setString(1, txtContactNo.getText());
                        ResultSet phoneRs = phonePs.executeQuery();
                        if (phoneRs.next()) {
                            if ("English".equals(model.getLanguageName()) ) {
                                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Phone already added");
                            } else {
                                alerts.showErrorAlertUrdu("", "فون نمبر پہلے سے موجود ہے");
                            }
                            isStatus = false;
                        } else {
                            try (java.sql.Connection cnicCon = dbCon.getConnection()) {
                                PreparedStatement cnicPs = cnicCon.prepareStatement("SELECT null FROM tbl_customer Where cnic!='' AND cnic = ?");
                                cnicPs.setString(1, txtCNIC.getText());
                                ResultSet cnicRs = cnicPs.executeQuery();
                                if (cnicRs.next()) {
                                    if ("English".equals(model.getLanguageName()) ) {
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
        } else {
            try (java.sql.Connection emailCon = dbCon.getConnection()) {
                isStatus = true;
                // Excluding the edited id keeps the customer's own stored email from counting as a
                // conflict.
                PreparedStatement emailPs = emailCon.prepareStatement("SELECT null FROM tbl_customer Where email!='' AND email = ? AND id != '" + customerIdForEdit + "'");
                emailPs.setString(1, txtEmail.getText());
                ResultSet emailRs = emailPs.executeQuery();
                if (emailRs.next()) {
                    if ("English".equals(model.getLanguageName()) ) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error"), "Email already added");
                    } else {
                        alerts.showErrorAlertUrdu("", "ایی میل پہلے سے موجود ہے");
                    }
                    isStatus = false;
                } else {
                    try (java.sql.Connection nameCon = dbCon.getConnection()) {
                        isStatus = true;
                        // Unlike the other checks, this one has no != '' guard, but save only gets
                        // here with a non-empty name.
                        PreparedStatement namePs = nameCon.prepareStatement("SELECT null FROM tbl_customer Where name = ? AND id != '" + customerIdForEdit + "'");
                        namePs.setString(1, txtCustomerName.getText());
                        ResultSet nameRs = namePs.executeQuery();
                        if (nameRs.next()) {
                            if ("English".equals(model.getLanguageName()) ) {
                                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Customer already added");
                            } else {
                                alerts.showErrorAlertUrdu("", "خریدار پہلے سے موجود ہے");
                            }
                            isStatus = false;
                        } else {
                            try (java.sql.Connection phoneCon = dbCon.getConnection()) {
                                isStatus = true;
                                PreparedStatement phonePs = phoneCon.prepareStatement("SELECT null FROM tbl_customer Where phone!='' AND phone = ? AND id!='" + customerIdForEdit + "'");
                                phonePs.setString(1, txtContactNo.getText());
                                ResultSet phoneRs = phonePs.executeQuery();
                                if (phoneRs.next()) {
                                    if ("English".equals(model.getLanguageName()) ) {
                                        alerts.showErrorAlert(hTrans.trans("a_title_error"), "Phone already added");
                                    } else {
                                        alerts.showErrorAlertUrdu("", "فون نمبر پہلے سے موجود ہے");
                                    }
                                    isStatus = false;
                                } else {
                                    isStatus = true;
                                    try (java.sql.Connection cnicCon = dbCon.getConnection()) {
                                        // Last check in the chain; reaching the end without a
                                        // match leaves isStatus true, so save proceeds with the
                                        // update.
                                        PreparedStatement cnicPs = cnicCon.prepareStatement("SELECT null FROM tbl_customer Where cnic!='' AND cnic = ? AND id!='" + customerIdForEdit + "'");
                                        cnicPs.setString(1, txtCNIC.getText());
                                        ResultSet cnicRs = cnicPs.executeQuery();
                                        if (cnicRs.next()) {
                                            if ("English".equals(model.getLanguageName()) ) {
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
}
