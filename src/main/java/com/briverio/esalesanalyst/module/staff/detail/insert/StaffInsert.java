/*
 * Builds a popup form for adding or editing one staff member and writes it to tbl_staff, with a
 * matching opening-balance row in tbl_employee_ledger. The constructor creates the helper objects,
 * then initUI lays out the controls and calls load, which wires the buttons and sets the default
 * date. Saving runs in a fixed order: save calls isNotFieldsEmpty, then isStaffExist, then does an
 * INSERT or UPDATE on tbl_staff, then writes or updates the ledger row. The caller steers the form
 * through the public IsEdit, id, formStatus and root fields. root must hold the hosting StackPane
 * before the close button is used.
 */
package com.briverio.esalesanalyst.module.staff.detail.insert;

import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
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
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class StaffInsert {

    //Layouts
    public StackPane view;                             // Final top main Layout

    //DatePicker
    public JFXDatePicker dpkDate;

    //TextFields
    public JFXTextField txtName,
            txtDesignation,
            txtCNIC, txtPhone, txtBasicPay,
            txtAddress, txtOpeningBalance;

    //Labels
    public Label lblHeader;

    //ComboBox
    public JFXComboBox<String> cbxPayment;

    //Buttons
    private JFXButton btnSave;
    /**
     * Empty 35x35 box used as the close button's graphic; its picture comes only from the
     * "ImgClose" style class.
     */
    public HBox hbxImage;

    //Layout
    public StackPane root;
    /**
     * Overlay with the "back-pane" style; it starts hidden and the close handler hides it again.
     */
    public Pane pane;

    //Variables
    public boolean IsEdit;
    /**
     * Row id in tbl_staff of the record being edited. It is bound into the UPDATE, and the
     * edit-mode duplicate checks use it to skip the record itself.
     */
    public int id;
    public int customerId = 0;
    /**
     * When false, a successful insert fires the model's refresh button; when true, nothing is
     * refreshed after an insert. The edit path refreshes either way.
     */
    public boolean formStatus;

    public JFXButton btnDiscard, btnClose;
    /**
     * Grows to take the spare header width, so the close button sits at the far end of the header.
     */
    public HBox hbxRight;

    //Objects
    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    /**
     * The caller adds this StackPane into root; the close handler later removes it from there.
     */
    public StackPane getView() {
        return view;
    }

    /**
     * Builds every control before load runs, because load attaches handlers and validators to
     * these fields. The rows are added to vbxContent in a different order from how they are built:
     * the balance/payment row comes before the phone/CNIC row.
     */
    private void initUI(StackPane view) {
        view.getStyleClass().add("form-root");

        VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("view");
        vbxMain.getStyleClass().add("popup-form");

        VBox vbxContent = new VBox();
        vbxContent.getStyleClass().add("Contentradius");
        vbxContent.getStyleClass().add("component-spacing");
        vbxContent.getStyleClass().add("content-550");

        HBox hbxHeader = new HBox();
        hbxHeader.getStyleClass().add("header");

        lblHeader = new Label(hTrans.trans("mc_add_staff_cm"));
        lblHeader.getStyleClass().add("lblHeader");

        //img
        hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);

        btnClose = new JFXButton();
        btnClose.getStyleClass().add("btnCancel");

        hbxImage = new HBox();
        hbxImage.getStyleClass().add("ImgClose");
        hbxImage.setPrefWidth(35);
        hbxImage.setPrefHeight(35);

        btnClose.setGraphic(hbxImage);
        hbxRight.getChildren().add(btnClose);

        hbxHeader.getChildren().addAll(lblHeader, hbxRight);

        HBox hbxDateBalance = new HBox();
        hbxDateBalance.getStyleClass().add("field-spacing");

        dpkDate = new JFXDatePicker();
        dpkDate.setPromptText(hTrans.trans("a_date"));
        HBox.setHgrow(dpkDate, Priority.ALWAYS);

        txtName = new JFXTextField();
        txtName.setPromptText(hTrans.trans("a_name"));
        HBox.setHgrow(txtName, Priority.ALWAYS);

        hbxDateBalance.getChildren().addAll(dpkDate, txtName);

        HBox hbxEmployeeCurrentBal = new HBox();
        hbxEmployeeCurrentBal.getStyleClass().add("field-spacing");

        txtDesignation = new JFXTextField();
        txtDesignation.setPromptText(hTrans.trans("a_designation"));
        HBox.setHgrow(txtDesignation, Priority.ALWAYS);

        txtAddress = new JFXTextField();
        txtAddress.setPromptText(hTrans.trans("a_address"));
        HBox.setHgrow(txtAddress, Priority.ALWAYS);

        hbxEmployeeCurrentBal.getChildren().addAll(txtDesignation, txtAddress);

        HBox hbxPhoneCnic = new HBox();
        hbxPhoneCnic.getStyleClass().add("field-spacing");

        txtPhone = new JFXTextField();
        txtPhone.setPromptText(hTrans.trans("a_phone_no"));
        HBox.setHgrow(txtPhone, Priority.ALWAYS);

        txtCNIC = new JFXTextField();
        txtCNIC.setPromptText(hTrans.trans("a_cnic"));
        HBox.setHgrow(txtCNIC, Priority.ALWAYS);

        hbxPhoneCnic.getChildren().addAll(txtPhone, txtCNIC);

        HBox hbxBalancePayment = new HBox();
        hbxBalancePayment.getStyleClass().add("field-spacing");

        txtOpeningBalance = new JFXTextField();
        txtOpeningBalance.setPromptText(hTrans.trans("opening_balance"));
        HBox.setHgrow(txtOpeningBalance, Priority.ALWAYS);

        cbxPayment = new JFXComboBox<>();
        cbxPayment.setPromptText(hTrans.trans("a_select_criteria"));
        HBox.setHgrow(cbxPayment, Priority.ALWAYS);
        // The combo holds translated text. save converts the chosen item back with transToEng, and
        // the ledger methods compare it with the translated "payable" to pick the sign of the
        // amount.
        cbxPayment.getItems().addAll(hTrans.trans("receivable"), hTrans.trans("payable"));
        // Payable is selected by default, so a new record stores a positive opening balance unless
        // the user switches to receivable.
        cbxPayment.setValue(hTrans.trans("payable"));

        hbxBalancePayment.getChildren().addAll(txtOpeningBalance, cbxPayment);

        HBox hbxBasicPay = new HBox();
        hbxBasicPay.getStyleClass().add("field-spacing");

        txtBasicPay = new JFXTextField();
        txtBasicPay.setPromptText(hTrans.trans("a_basic_pay"));
        HBox.setHgrow(txtBasicPay, Priority.ALWAYS);

        hbxBasicPay.getChildren().add(txtBasicPay);

        HBox hbxFooter = new HBox();
        hbxFooter.getStyleClass().add("hbxRight");

        btnSave = new JFXButton(hTrans.trans("save"));
        btnDiscard = new JFXButton(hTrans.trans("reset"));
        // Binding managed to visible means that hiding the reset button also frees its space in
        // the footer.
        btnDiscard.managedProperty().bind(btnDiscard.visibleProperty());
        hbxFooter.getChildren().addAll(btnSave, btnDiscard);

        // On desktop each of the nine inputs gets a 275-pixel minimum width, so a row of two
        // fields needs at least 550 pixels.
        if (Setting.DESKTOP_RUN()) {
            dpkDate.setMinWidth(275);
            txtName.setMinWidth(275);
            txtDesignation.setMinWidth(275);
            txtAddress.setMinWidth(275);
            txtPhone.setMinWidth(275);
            txtBasicPay.setMinWidth(275);
            txtCNIC.setMinWidth(275);
            txtOpeningBalance.setMinWidth(275);
            cbxPayment.setMinWidth(275);
        }

        vbxContent.getChildren().addAll(hbxHeader, hbxDateBalance, hbxEmployeeCurrentBal,
                hbxBalancePayment, hbxPhoneCnic, hbxBasicPay, hbxFooter);

        vbxMain.getChildren().add(vbxContent);

        pane = new Pane();
        pane.getStyleClass().add("back-pane");
        // The overlay is added after vbxMain, so in the StackPane it draws on top of the form
        // whenever it is made visible.
        pane.setVisible(false);

        view.getChildren().addAll(vbxMain, pane);

        // Runs last so that every field referenced by the handlers already exists.
        load();
    }

    /**
     * The helpers must be set before initUI, because the layout code calls hTrans.trans for every
     * label and prompt; view is assigned inside the call argument.
     */
    public StaffInsert(Model m) {
        this.model = m;
        this.hView = new View(m);
        this.hTrans = new Trans(m);
        this.alerts = new Alerts(m);
        this.dbCon = new DbConnection(m);

        initUI(view = new StackPane());
    }

    private void load() {
        // Focus is requested later on the FX thread instead of at once, because the view is not
        // attached yet while the constructor runs.
        Platform.runLater(() -> {
            txtName.requestFocus();
        });
        InputRestrict input = new InputRestrict();
        // Only the two money fields get floating-point validation, so that getValueDouble reads
        // numeric text from them on save.
        input.setFloatingPointValidation(txtOpeningBalance);
        input.setFloatingPointValidation(txtBasicPay);
        btnSave.setOnAction(this::save);
        // Reset does nothing in edit mode. In insert mode it also sets the date back to today.
        btnDiscard.setOnAction((event) -> {
            if (!IsEdit) {
                clearTextField(true);
            }
        });
        // Puts save, reset and close into the helper's shortcut slots; the close handler calls it
        // again with all nulls to clear them.
        hView.buttonShortcut(btnSave, null, null, null, btnDiscard, btnClose);
        btnClose.setOnAction((event) -> {
            pane.setVisible(false);
            // Throws if root was never set by the caller, since the view is removed from root's
            // children.
            root.getChildren().removeAll(view);
            hView.buttonShortcut(null, null, null, null, null, null);
        });

        otherVariablesAction();

    }

    /**
     * Applies the SQL and Func helpers' date-picker setup, then defaults the joining date to
     * today.
     */
    private void otherVariablesAction() {
        SQL sql = new SQL(model);
        sql.configDatePicker(dpkDate);
        Func functions = new Func(model);
        functions.showDateOnClicked(dpkDate);

        //setting Date Of Joining
        dpkDate.setValue(LocalDate.now());
    }

    /**
     * Returns true when every required field is filled; opening balance and the payment combo are
     * not required. For a missing name and phone the message reads "1. name", then "2. phone_no",
     * each on its own line. The list always follows the fixed order date, name, designation,
     * address, phone, basic pay, CNIC, whatever the on-screen layout.
     */
    private boolean isNotFieldsEmpty() {
        if (txtName.getText().isEmpty()
                || txtPhone.getText().isEmpty()
                || txtAddress.getText().isEmpty()
                || txtCNIC.getText().isEmpty()
                || dpkDate.getValue() == null
                || txtDesignation.getText().isEmpty()
                || txtBasicPay.getText().isEmpty()) {
            String message = "";
            int num = 0;
            if (dpkDate.getValue() == null) {
                num += 1;
                message += num + ". " + hTrans.trans("date_of_joining") + "\n";
            }
            if (txtName.getText().isEmpty()) {
                num += 1;
                message += num + ". " + hTrans.trans("name") + "\n";
            }
            if (txtDesignation.getText().isEmpty()) {
                num += 1;
                message += num + ". " + hTrans.trans("designation") + "\n";
            }
            if (txtAddress.getText().isEmpty()) {
                num += 1;
                message += num + ". " + hTrans.trans("address") + "\n";
            }
            if (txtPhone.getText().isEmpty()) {
                num += 1;
                message += num + ". " + hTrans.trans("phone_no") + "\n";
            }
            if (txtBasicPay.getText().isEmpty()) {
                num += 1;
                message += num + ". " + hTrans.trans("a_basic_pay") + "\n";
            }
            if (txtCNIC.getText().isEmpty()) {
                num += 1;
                message += num + ". " + hTrans.trans("cnic") + "\n";
            }
            if (!message.isEmpty()) {
                // Asterisks are removed from the assembled translated labels before the error is
                // shown.
                alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * Passing true resets the date to today. Passing false keeps it, so consecutive inserts share
     * a joining date. The payment combo keeps its selection either way.
     */
    private void clearTextField(boolean status) {
        if (status) {
            dpkDate.setValue(LocalDate.now());
        }
        txtName.clear();
        txtDesignation.clear();
        txtAddress.clear();
        txtPhone.clear();
        txtBasicPay.clear();
        txtCNIC.clear();
        txtOpeningBalance.clear();
        txtName.requestFocus();
    }

    /**
     * Runs only after the required-field check and the duplicate check both pass; isStaffExist
     * returns false on a duplicate name or a declined confirmation.
     */
    private void save(Event event) {
        if (isNotFieldsEmpty()) {
            try {
                SQL sql = new SQL(model);
                ReturnValue rv = new ReturnValue();
                if (isStaffExist(event)) {
                    PreparedStatement ps;
                    if (!IsEdit) {
                        try {
                            // The salary column receives the opening balance and salary_type
                            // receives the English form of the payable/receivable choice.
                            ps = dbCon.prepareStatement("INSERT INTO tbl_staff "
                                    + "(name, designation, contact, cnic, address, "
                                    + "date_of_joining, salary, salary_type, basic_pay) VALUES (?,?,?,?,?,?,?,?,?)");
                            ps.setString(1, txtName.getText());
                            ps.setString(2, txtDesignation.getText());
                            ps.setString(3, txtPhone.getText());
                            ps.setString(4, txtCNIC.getText());
                            ps.setString(5, txtAddress.getText());
                            ps.setString(6, dpkDate.getValue().toString());
                            ps.setDouble(7, rv.getValueDouble(txtOpeningBalance));
                            ps.setString(8, hTrans.transToEng(cbxPayment.getSelectionModel().getSelectedItem()));
                            ps.setDouble(9, rv.getValueDouble(txtBasicPay));
                            ps.executeUpdate();
                            // Closes the connection behind the statement once the write is done.
                            ps.getConnection().close();
                            // The new staff id is read back as the table's highest id, so this
                            // must come after the insert and before the ledger row is written.
                            int employeeId = sql.getModuleMaxId("tbl_staff");
                            saveEmployeeLedger(employeeId);
                            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                            // Clears with false so the joining date stays for the next entry; the
                            // form remains open for another insert.
                            clearTextField(false);
                            if (!formStatus) {
                                model.getBtnRefresh().fire();
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    } else {
                        // Same columns as the insert, in the same parameter order, with the edited
                        // row's id as the tenth parameter.
                        ps = dbCon.prepareStatement("UPDATE tbl_staff "
                                + "SET name=?, designation=?, contact=?, cnic=?, address=?, "
                                + "date_of_joining=?, salary=?, salary_type=?, basic_pay=? "
                                + " WHERE id=?");
                        ps.setString(1, txtName.getText());
                        ps.setString(2, txtDesignation.getText());
                        ps.setString(3, txtPhone.getText());
                        ps.setString(4, txtCNIC.getText());
                        ps.setString(5, txtAddress.getText());
                        ps.setString(6, dpkDate.getValue().toString());
                        ps.setDouble(7, rv.getValueDouble(txtOpeningBalance));
                        ps.setString(8, hTrans.transToEng(cbxPayment.getSelectionModel().getSelectedItem()));
                        ps.setDouble(9, rv.getValueDouble(txtBasicPay));
                        ps.setInt(10, id);
                        ps.executeUpdate();
                        ps.getConnection().close();
                        // Finds this employee's opening-balance ledger row by the "Opening Balance
                        // (" prefix that the ledger methods write into the description.
                        int employeeLedgerId = sql.getEntityId("tbl_employee_ledger", " employee_id = " + id + " AND description LIKE 'Opening Balance (%'");
                        // updateEmployeeLedger treats a ledger id of 0 as no row found and inserts
                        // a new one instead.
                        updateEmployeeLedger(id, employeeLedgerId);
                        alerts.showSaveAlert(hTrans.trans("a_title_update"), hTrans.trans("update_msg"));
                        // After an update the list is refreshed, the form is closed (which also
                        // clears the shortcuts), cleared, and then refreshed a second time.
                        model.getBtnRefresh().fire();
                        btnClose.fire();
                        clearTextField(false);
                        model.getBtnRefresh().fire();

                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Writes one opening-balance ledger row. A payable balance is stored as positive and anything
     * else as negative. For example, 500 receivable for employee 42 stores amount -500, a
     * description of "Opening Balance (" plus the English choice plus ")", and ids "OB42".
     */
    private void saveEmployeeLedger(int employeeId) {
        ReturnValue rv = new ReturnValue();
        PreparedStatement ps1;
        try {
            ps1 = dbCon.prepareStatement("INSERT INTO tbl_employee_ledger "
                    + "(employee_id, date, description, amount, ids) VALUES(?,?,?,?,?)");
            ps1.setInt(1, employeeId);
            ps1.setString(2, dpkDate.getValue().toString());
            ps1.setString(3, "Opening Balance ("
                    + hTrans.transToEng(cbxPayment.getSelectionModel().getSelectedItem()) + ")");
            // Objects.equals also covers a null selection, which falls through to the negated
            // branch.
            if (Objects.equals(cbxPayment.getSelectionModel().getSelectedItem(), hTrans.trans("payable"))) {
                ps1.setDouble(4, rv.getValueDouble(txtOpeningBalance));
            } else {
                ps1.setDouble(4, -rv.getValueDouble(txtOpeningBalance));
            }
            // The ids column holds "OB" followed by the employee id.
            ps1.setString(5, "OB" + employeeId);
            ps1.executeUpdate();
            ps1.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Rewrites the found ledger row with the same values that saveEmployeeLedger would insert, or
     * inserts one when ledgerId is 0.
     */
    private void updateEmployeeLedger(int employeeId, int ledgerId) {
        PreparedStatement ps1;
        ReturnValue rv = new ReturnValue();
        if (ledgerId == 0) {
            saveEmployeeLedger(employeeId);
        } else {
            try {
                // Updates the row selected by ledgerId, rewriting all five columns, including
                // employee_id and ids.
                ps1 = dbCon.prepareStatement("UPDATE tbl_employee_ledger SET employee_id=?, date=?, "
                        + "description=?, amount=?, ids=? WHERE id = " + ledgerId);
                ps1.setInt(1, employeeId);
                ps1.setString(2, dpkDate.getValue().toString());
                ps1.setString(3, "Opening Balance (" + hTrans.transToEng(cbxPayment.getSelectionModel().getSelectedItem()) + ")");
                if (Objects.equals(cbxPayment.getSelectionModel().getSelectedItem(), hTrans.trans("payable"))) {
                    ps1.setDouble(4, rv.getValueDouble(txtOpeningBalance));
                } else {
                    ps1.setDouble(4, -rv.getValueDouble(txtOpeningBalance));
                }
                ps1.setString(5, "OB" + employeeId);
                ps1.executeUpdate();
                ps1.getConnection().close();
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Returns true when saving may go ahead. An exact name match is a hard error that returns
     * false. A phone match, or else a CNIC match, only asks for confirmation, and the user's
     * answer becomes the result. The CNIC is checked only when the phone is unused, so at most one
     * confirmation appears per save.
     */
    private boolean isStaffExist(Event event) {
        boolean isStatus = true;
        if (!IsEdit) {
            // Insert mode compares against every row in tbl_staff, since the new record has no id
            // yet.
            try (Connection con = dbCon.getConnection()) {
                PreparedStatement psName = con.prepareStatement("SELECT null FROM tbl_staff "
                        + "WHERE name = ?");
                psName.setString(1, txtName.getText());
                ResultSet rs = psName.executeQuery();
                // An empty result means no staff member has this exact name, so the phone and CNIC
                // checks follow.
                if (!rs.next()) {
                    // Only if name is not same
                    try (Connection con1 = dbCon.getConnection()) {
                        PreparedStatement psPhone = con1.prepareStatement("SELECT null FROM tbl_staff "
                                + "Where contact!='' "
                                + "AND contact = ?");
                        psPhone.setString(1, txtPhone.getText());
                        ResultSet rs1 = psPhone.executeQuery();
                        if (rs1.next()) {
                            // The confirmation is worded by language name, and the save handler's
                            // event::consume is handed to the alert.
                            if ("English".equals(model.getLanguageName())) {
                                isStatus = alerts.showConfirmationAlert("Phone already added", "Are you sure, you want to save the duplicate phone number", event::consume);
                            } else {
                                isStatus = alerts.showConfirmationAlert("", "??? ?? ?? ???? ?? ?? ?? ??????? ??? ???? ????? ???? ????? ????", event::consume);
                            }
                        } else {
                            try (Connection con2 = dbCon.getConnection()) {
                                PreparedStatement psCnic = con2.prepareStatement("SELECT null FROM tbl_staff "
                                        + "WHERE cnic != '' "
                                        + "AND cnic = ?");
                                psCnic.setString(1, txtCNIC.getText());
                                ResultSet rs2 = psCnic.executeQuery();
                                if (rs2.next()) {
                                    if ("English".equals(model.getLanguageName())) {
                                        isStatus = alerts.showConfirmationAlert("CNIC already added", "Are you sure, you want to save the duplicate CNIC number", event::consume);
                                    } else {
                                        isStatus = alerts.showConfirmationAlert("", "??? ?? ?? ???? ?? ?? ?? ??????? ??? ???? ????? ???? ????? ????", event::consume);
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
                    // A duplicate name cannot be confirmed past; the save is refused.
                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("staff_is_already_exist"));
                    isStatus = false;
                }
            } catch (SQLException ex) {
                // If a query fails, the exception is logged and isStatus stays true, so save
                // continues.
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            // Edit mode runs the same three checks, but each query excludes the row being edited,
            // so the record never matches itself.
            try (Connection con = dbCon.getConnection()) {
                PreparedStatement psName = con.prepareStatement("SELECT null FROM tbl_staff "
                        + "WHERE name = ? "
                        + "AND id != '" + id + "'");
                psName.setString(1, txtName.getText());
                ResultSet rs = psName.executeQuery();
                if (rs.next()) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("staff_is_already_exist"));
                    isStatus = false;
                } else {
                    try (Connection con1 = dbCon.getConnection()) {
                        PreparedStatement psPhone = con1.prepareStatement("SELECT null FROM tbl_staff "
                                + "WHERE contact = ? AND id != '" + id + "'");
                        psPhone.setString(1, txtPhone.getText());
                        ResultSet rs1 = psPhone.executeQuery();
                        if (rs1.next()) {
                            if ("English".equals(model.getLanguageName())) {
                                isStatus = alerts.showConfirmationAlert("Phone already added", "Are you sure, you want to save the duplicate phone number", event::consume);
                            } else {
                                isStatus = alerts.showConfirmationAlert("", "??? ?? ?? ???? ?? ?? ?? ??????? ??? ???? ????? ???? ????? ????", event::consume);
                            }
                        } else {
                            try (Connection con2 = dbCon.getConnection()) {
                                PreparedStatement psCnic = con2.prepareStatement("SELECT null FROM tbl_staff "
                                        + "Where  cnic = ? AND id != '" + id + "'");
                                psCnic.setString(1, txtCNIC.getText());
                                ResultSet rs2 = psCnic.executeQuery();

                                if (rs2.next()) {
                                    if ("English".equals(model.getLanguageName())) {
                                        isStatus = alerts.showConfirmationAlert("CNIC already added", "Are you sure, you want to save the duplicate CNIC number", event::consume);
                                    } else {
                                        isStatus = alerts.showConfirmationAlert("", "??? ?? ?? ???? ?? ?? ?? ??????? ??? ???? ????? ???? ????? ????", event::consume);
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
        // Stays true unless the name matched or the user answered a confirmation negatively.
        return isStatus;
    }

}
