/*
 * Builds a popup form that records one salary payment to an employee and writes it to the salary
 * table together with linked cash register, bank statement and employee ledger rows. The
 * constructor lays out the controls and calls load, which fills the month, year, payment type and
 * autocomplete lists and wires the listeners that keep payable and balance salary in step with the
 * amounts typed in. Switching the payment type between cash and bank rebuilds the lower grid rows,
 * so the bank fields are placed only for bank payments. Saving validates the form, checks that the
 * employee (and, for new bank payments, the bank) exists and that enough money is available, then
 * inserts or, with IsEdit set, updates the salary row and its linked rows. The linked rows are
 * found by keys built from the salary id with the prefixes ESC, ESB and S. The opener must assign
 * root and pane, and for editing IsEdit, id and amount, before the deferred edit load runs or the
 * form is saved or closed.
 */
package com.briverio.esalesanalyst.module.expense.salary.insert;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.InputRestrict;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.staff.detail.insert.StaffInsert;
import com.briverio.esalesanalyst.setting.Setting;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Month;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import one.jpro.platform.treeshowing.TreeShowing;

/**
 * Every database helper below opens its own connection through dbCon and logs, rather than
 * rethrows, any SQLException. A failed lookup therefore leaves an id at 0, makes an existence
 * check return false, or leaves a compared total at 0.
 */
public class SalaryInsert {

    //View
    public StackPane view;
    public Label lblHeader;
    public HBox hbxRight;
    public JFXButton btnClose;
    /**
     * Three-column grid; rows 0 and 1 are fixed, and every row from 2 down is rebuilt by the
     * payment type listener in load.
     */
    private GridPane gdpExpenses;

    public JFXDatePicker dpkDate;
    public JFXComboBox<String> cbxMonth, cbxYear;
    public JFXTextField txtEmployeeName;
    private JFXButton btnAddEmployee;
    public JFXComboBox<String> cbxPaymentType;
    public JFXTextField txtBankName, txtSlipNo, txtBankDescription;
    public JFXTextField txtBasicPay, txtIncentive, txtDeduction, txtTaxRS, txtPayableSalary, txtPaidSalary, txtBalanceSalary;
    private JFXButton btnSave;
    public JFXButton btnDiscard;
    /**
     * Container this form was added to; btnClose removes view from it, so the opener has to assign
     * it before the form is closed.
     */
    public StackPane root;
    /**
     * pane is hidden by btnClose together with removing the form; paneForAdd is the backdrop shown
     * behind the StaffInsert overlay opened by the plus button.
     */
    public Pane pane, paneForAdd;
    /**
     * Read on the next UI pulse after construction: when true, the salary row with the given id is
     * loaded into the form, and saveRecord updates that row instead of inserting a new one.
     */
    public boolean IsEdit;
    public int id;
    private JFXAutoCompletePopup<AnchorPane> employeeNameAutoList;
    private JFXAutoCompletePopup<AnchorPane> bankAutoList;
    /**
     * Read by cashCompare and bankCashCompare only when paymentMethod equals the chosen method in
     * English; its value is then taken off the paid salary before the available balance is
     * checked.
     */
    public AtomicReference<Double> amount;
    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;
    /**
     * English payment method stored on the row being edited, set by getData; it stays null for a
     * new record, so the amount adjustment in the balance checks does not apply.
     */
    public String paymentMethod;

    /**
     * The helpers are created before initUI because building the UI already translates prompts
     * and, through load, queries the database with them.
     */
    public SalaryInsert(Model model) {
        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new DbConnection(model); 
        view = new StackPane();
        initUI(view);
    }

    /**
     * Assembles header, grid and footer into view and then runs load. Incentive, deduction, tax
     * and the three salary fields are created here but are placed in the grid only by the payment
     * type listener set up in load.
     */
    private void initUI(StackPane view) {
        view.getStyleClass().add("form-root");

        //View
        VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("view");
        vbxMain.getStyleClass().add("popup-form");

        //Content
        VBox vbxContent = new VBox();
        vbxContent.getStyleClass().add("Contentradius");
        vbxContent.getStyleClass().add("component-spacing");
        vbxContent.getStyleClass().add("content-700");

        //Header
        HBox hbxHeader = new HBox();
        hbxHeader.getStyleClass().add("header");

        lblHeader = new Label(hTrans.trans("mc_add_salary_cm"));
        lblHeader.getStyleClass().add("lblHeader");

        hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);

        btnClose = new JFXButton();
        btnClose.getStyleClass().add("btnCancel");

        HBox hbxImage = new HBox();
        hbxImage.setPrefWidth(35);
        hbxImage.setPrefHeight(35);
        hbxImage.getStyleClass().add("ImgClose");

        btnClose.setGraphic(hbxImage);

        hbxRight.getChildren().add(btnClose);

        hbxHeader.getChildren().addAll(lblHeader, hbxRight);

        //Expenses Grid
        gdpExpenses = new GridPane();
        gdpExpenses.setHgap(15);
        // Non-English layouts get 24 pixels between rows instead of 20.
        if (model.getLanguageName().equals("English")) {
            gdpExpenses.setVgap(20);
        } else {
            gdpExpenses.setVgap(24);
        }

        dpkDate = new JFXDatePicker();
        dpkDate.setPromptText(hTrans.trans("a_date"));
        gdpExpenses.add(dpkDate, 0, 0);

        cbxMonth = new JFXComboBox<>();
        cbxMonth.setPromptText(hTrans.trans("a_salary_month"));
        gdpExpenses.add(cbxMonth, 1, 0);

        cbxYear = new JFXComboBox<>();
        cbxYear.setPromptText(hTrans.trans("a_salary_year"));
        gdpExpenses.add(cbxYear, 2, 0);

        HBox hbxEmployee = new HBox();
        hbxEmployee.getStyleClass().add("field-spacing");

        txtEmployeeName = new JFXTextField();
        txtEmployeeName.setPromptText(hTrans.trans("a_employee_name"));
        HBox.setHgrow(txtEmployeeName, Priority.ALWAYS);

        btnAddEmployee = new JFXButton();
        btnAddEmployee.setText("+");
        btnAddEmployee.getStyleClass().add("jfx-add-button");
        btnAddEmployee.setFocusTraversable(false);

        hbxEmployee.getChildren().addAll(txtEmployeeName, btnAddEmployee);

        gdpExpenses.add(hbxEmployee, 0, 1);

        txtBasicPay = new JFXTextField();
        txtBasicPay.setPromptText(hTrans.trans("a_basic_pay"));
        gdpExpenses.add(txtBasicPay, 1, 1);

        cbxPaymentType = new JFXComboBox<>();
        cbxPaymentType.setPromptText(hTrans.trans("payment_method"));
        gdpExpenses.add(cbxPaymentType, 2, 1);

        txtBankName = new JFXTextField();
        txtBankName.setPromptText(hTrans.trans("a_bank_name"));
        // Binding managed to visible lets a hidden bank field give up its grid space instead of
        // leaving a gap; the same binding is used for the other two bank fields and for
        // btnDiscard.
        txtBankName.managedProperty().bind(txtBankName.visibleProperty());
        gdpExpenses.add(txtBankName, 0, 2);

        txtSlipNo = new JFXTextField();
        txtSlipNo.setPromptText(hTrans.trans("slip_no"));
        txtSlipNo.managedProperty().bind(txtSlipNo.visibleProperty());
        gdpExpenses.add(txtSlipNo, 1, 2);

        txtBankDescription = new JFXTextField();
        txtBankDescription.setPromptText(hTrans.trans("bank_description"));
        txtBankDescription.managedProperty().bind(txtBankDescription.visibleProperty());
        gdpExpenses.add(txtBankDescription, 2, 2);

        txtIncentive = new JFXTextField();
        txtIncentive.setPromptText(hTrans.trans("incentive"));

        txtDeduction = new JFXTextField();
        txtDeduction.setPromptText(hTrans.trans("deduction"));

        txtTaxRS = new JFXTextField();
        txtTaxRS.setPromptText(hTrans.trans("tax_in_rs"));

        txtPayableSalary = new JFXTextField();
        txtPayableSalary.setPromptText(hTrans.trans("payable_salary"));
        // Payable and balance salary are written by listeners, so they are read-only and skipped
        // by the Tab key.
        txtPayableSalary.setFocusTraversable(false);
        txtPayableSalary.setEditable(false);

        txtPaidSalary = new JFXTextField();
        txtPaidSalary.setPromptText(hTrans.trans("paid_salary"));

        txtBalanceSalary = new JFXTextField();
        txtBalanceSalary.setPromptText(hTrans.trans("balance_salary"));
        txtBalanceSalary.setFocusTraversable(false);
        txtBalanceSalary.setEditable(false);

        //Footer
        HBox hbxFooter = new HBox();
        hbxFooter.getStyleClass().add("hbxRight");

        btnSave = new JFXButton(hTrans.trans("save"));
        btnDiscard = new JFXButton(hTrans.trans("reset"));
        btnDiscard.managedProperty().bind(btnDiscard.visibleProperty());

        hbxFooter.getChildren().addAll(btnSave, btnDiscard);

        // Set Minimum size of components on Desktop / Fixed
        if (Setting.DESKTOP_RUN()) {
            dpkDate.setMinWidth(224);
            cbxMonth.setMinWidth(224);
            cbxYear.setMinWidth(224);
            txtEmployeeName.setMinWidth(224);
            txtBasicPay.setMinWidth(224);
            cbxPaymentType.setMinWidth(224);
            txtIncentive.setMinWidth(224);
            txtDeduction.setMinWidth(224);
            txtTaxRS.setMinWidth(224);
            txtPayableSalary.setMinWidth(224);
            txtPaidSalary.setMinWidth(224);
            txtBalanceSalary.setMinWidth(224);
        }

        //Add all components to view
        vbxContent.getChildren().addAll(hbxHeader, gdpExpenses, hbxFooter);
        vbxMain.getChildren().addAll(vbxContent);

        // The backdrop starts hidden and is shown only while the add-employee overlay is open.
        paneForAdd = new Pane();
        paneForAdd.getStyleClass().add("back-pane");
        paneForAdd.setVisible(false);

        view.getChildren().addAll(vbxMain, paneForAdd);

        // load runs last because it configures and wires every control created above.
        load();
    }

    public StackPane getView() {
        return view;
    }

    /**
     * Fills defaults and lists and wires all behaviour; it is called once from initUI, and parts
     * of it run again through the autocomplete refresh methods after a save or after adding staff.
     */
    private void load() {
        // Deferred so the focus request runs after the form has been placed in a scene, where a
        // focus request can take effect.
        Platform.runLater(() -> {
            txtEmployeeName.requestFocus();
        });

        // Set current month as default value
        Month month = LocalDate.now().getMonth();
        // Turns the enum name into title case, for example JANUARY becomes J plus anuary, giving
        // January.
        String monthName = month.toString().charAt(0) + month.toString().substring(1).toLowerCase();
        // Set the default value of the cbxMonth to the current month
        cbxMonth.setValue(monthName);

        // Set current year as default value
        cbxYear.setValue(String.valueOf(LocalDate.now().getYear()));

        Func fn = new Func(model);
        // The date picker is set up by two helpers before its value is set to today.
        fn.showDateOnClicked(dpkDate);

        SQL sql = new SQL(model);
        sql.configDatePicker(dpkDate);
        dpkDate.setValue(LocalDate.now());

        getAllMonth(cbxMonth);
        getYear(cbxYear);
        employeeNameAutoFill();
        bankNameAutoList();

        // Every amount field, including the two computed ones, only accepts floating point input.
        InputRestrict input = new InputRestrict();
        input.setFloatingPointValidation(txtBasicPay);
        input.setFloatingPointValidation(txtIncentive);
        input.setFloatingPointValidation(txtDeduction);
        input.setFloatingPointValidation(txtTaxRS);
        input.setFloatingPointValidation(txtPayableSalary);
        input.setFloatingPointValidation(txtPaidSalary);
        input.setFloatingPointValidation(txtBalanceSalary);

        // The items are translated labels; the rest of the class compares the selection against
        // trans of cash or bank and converts it back with transToEng before saving.
        cbxPaymentType.getItems().addAll(hTrans.trans("cash"), hTrans.trans("bank"));

        // Rebuilds grid rows 2 to 4 whenever the payment type changes: the bank layout puts the
        // bank fields in row 2 and the amounts in rows 3 and 4, the cash layout puts the amounts
        // in rows 2 and 3 and leaves the bank fields out.
        cbxPaymentType.valueProperty().addListener(observable -> {
            if (Objects.equals(cbxPaymentType.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))) {

                // Every field is removed before any is re-added, because adding a node that is
                // already a child of the grid throws; remove is harmless for nodes that are
                // absent.
                gdpExpenses.getChildren().remove(txtIncentive);
                gdpExpenses.getChildren().remove(txtDeduction);
                gdpExpenses.getChildren().remove(txtTaxRS);
                gdpExpenses.getChildren().remove(txtPayableSalary);
                gdpExpenses.getChildren().remove(txtPaidSalary);
                gdpExpenses.getChildren().remove(txtBalanceSalary);
                gdpExpenses.getChildren().remove(txtBankName);
                gdpExpenses.getChildren().remove(txtSlipNo);
                gdpExpenses.getChildren().remove(txtBankDescription);

                gdpExpenses.add(txtBankName,0,2);
                gdpExpenses.add(txtSlipNo,1,2);
                gdpExpenses.add(txtBankDescription,2,2);
                gdpExpenses.add(txtIncentive,0,3);
                gdpExpenses.add(txtDeduction,1,3);
                gdpExpenses.add(txtTaxRS,2,3);
                gdpExpenses.add(txtPayableSalary,0,4);
                gdpExpenses.add(txtPaidSalary,1,4);
                gdpExpenses.add(txtBalanceSalary,2,4);

                // The bank autocomplete list is rebuilt each time bank is chosen, so balances
                // reflect the latest statement rows.
                bankNameAutoList();
            } else {

                gdpExpenses.getChildren().remove(txtIncentive);
                gdpExpenses.getChildren().remove(txtDeduction);
                gdpExpenses.getChildren().remove(txtTaxRS);
                gdpExpenses.getChildren().remove(txtPayableSalary);
                gdpExpenses.getChildren().remove(txtPaidSalary);
                gdpExpenses.getChildren().remove(txtBalanceSalary);
                gdpExpenses.getChildren().remove(txtBankName);
                gdpExpenses.getChildren().remove(txtSlipNo);
                gdpExpenses.getChildren().remove(txtBankDescription);

                // The bank fields are not re-added in the cash layout, which also removes the bank
                // fields placed in the grid by initUI.
                gdpExpenses.add(txtIncentive,0,2);
                gdpExpenses.add(txtDeduction,1,2);
                gdpExpenses.add(txtTaxRS,2,2);
                gdpExpenses.add(txtPayableSalary,0,3);
                gdpExpenses.add(txtPaidSalary,1,3);
                gdpExpenses.add(txtBalanceSalary,2,3);

            }

        });
        // Setting cash after the listener is attached fires it, which places the incentive and
        // salary fields in the grid for the first time; without this call they would never be
        // shown.
        cbxPaymentType.setValue(hTrans.trans("cash"));

        // Opens the staff form as an overlay inside this view, with paneForAdd as its backdrop and
        // this view as its root, so new staff can be added without leaving the salary form.
        btnAddEmployee.setOnAction(event -> {
            paneForAdd.setVisible(true);

            StaffInsert staffInsert = new StaffInsert(model);
            view.getChildren().add(staffInsert.getView());
            staffInsert.view.setStyle("-fx-background-color:transparent");
            staffInsert.root = view;
            staffInsert.pane = paneForAdd;
            staffInsert.hbxRight.setVisible(true);
            staffInsert.formStatus = true;

            // Closing the overlay hides the backdrop, reloads employee names so the new staff
            // member can be picked, and re-registers this form's button shortcuts.
            staffInsert.btnClose.setOnAction(closeEvent -> {
                paneForAdd.setVisible(false);
                view.getChildren().remove(staffInsert.getView());
                employeeNameAutoFill();
                hView.buttonShortcut(btnSave, null, null, null, btnDiscard, btnClose);
            });

        });
        otherVariableAction();

        hView.buttonShortcut(btnSave, null, null, null, btnDiscard, btnClose);
        
    }

    /**
     * Wires the amount listeners and the close, reset and save buttons, and schedules the edit
     * load; it is called once from load.
     */
    private void otherVariableAction() {

        Formatter formatter = new Formatter();
        ReturnValue rv = new ReturnValue();

        // Payable salary is basic pay plus incentive minus tax minus deduction, for example 30000
        // + 2000 - 1500 - 500 = 30000; the same formula runs when any of the four inputs changes.
        txtBasicPay.textProperty().addListener((observable, oldValue, newValue) -> {
            txtPayableSalary.setText((formatter.getAmtVal(rv.getValueDouble(txtBasicPay) + rv.getValueDouble(txtIncentive) - rv.getValueDouble(txtTaxRS) - rv.getValueDouble(txtDeduction)).toPlainString()));
        });

        txtIncentive.textProperty().addListener((observable, oldValue, newValue) -> {
            txtPayableSalary.setText((formatter.getAmtVal(rv.getValueDouble(txtBasicPay) + rv.getValueDouble(txtIncentive) - rv.getValueDouble(txtTaxRS) - rv.getValueDouble(txtDeduction)).toPlainString()));
        });

        txtTaxRS.textProperty().addListener((observable, oldValue, newValue) -> {
            txtPayableSalary.setText((formatter.getAmtVal(rv.getValueDouble(txtBasicPay) + rv.getValueDouble(txtIncentive) - rv.getValueDouble(txtTaxRS) - rv.getValueDouble(txtDeduction)).toPlainString()));
        });

        txtDeduction.textProperty().addListener((observable, oldValue, newValue) -> {
            txtPayableSalary.setText((formatter.getAmtVal(rv.getValueDouble(txtBasicPay) + rv.getValueDouble(txtIncentive) - rv.getValueDouble(txtTaxRS) - rv.getValueDouble(txtDeduction)).toPlainString()));
        });

        // Balance salary is payable minus paid, for example 30000 - 25000 = 5000. Because payable
        // changes fire this listener too, an edit to any of the four inputs flows through to the
        // balance.
        txtPayableSalary.textProperty().addListener((observable, oldValue, newValue) -> {
            txtBalanceSalary.setText((formatter.getAmtVal(rv.getValueDouble(txtPayableSalary) - rv.getValueDouble(txtPaidSalary)).toPlainString()));
        });

        txtPaidSalary.textProperty().addListener((observable, oldValue, newValue) -> {
            txtBalanceSalary.setText((formatter.getAmtVal(rv.getValueDouble(txtPayableSalary) - rv.getValueDouble(txtPaidSalary)).toPlainString()));
        });

        // root and pane are never assigned in this class; the opener has to set both before this
        // button is used.
        btnClose.setOnAction(event -> {
            root.getChildren().remove(view);
            pane.setVisible(false);
        });

        btnDiscard.setOnAction(this::btnDiscardOnAction);

        btnSave.setOnAction(event -> saveRecord());

        // Deferred to the next pulse because the constructor reaches this point before the opener
        // can set IsEdit and id; running it directly would always see IsEdit as false.
        Platform.runLater(() -> {
            if (IsEdit) {
                getData();
            }
        });

    }

    /**
     * Loads the salary row for id into the form and, when a bank statement row keyed ESB plus id
     * exists, its bank name and slip number. Both queries share one connection, closed by
     * try-with-resources.
     */
    private void getData() {
        Formatter formatter = new Formatter();
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT basic_pay, payment_method, incentive, deduction, tax FROM tbl_salary WHERE id = "+id);
            if (rs.next()) {
                // The stored English payment method is converted for display, and setting the
                // value fires the layout listener so the grid matches the stored method.
                cbxPaymentType.setValue(hTrans.transToUrdu(rs.getString("payment_method")));
                // The untranslated value is kept so the balance checks can tell whether the method
                // is unchanged.
                paymentMethod=rs.getString("payment_method");
                txtBasicPay.setText(formatter.getAmtVal(rs.getDouble("basic_pay")).toPlainString());
                txtIncentive.setText(formatter.getAmtVal(rs.getDouble("incentive")).toPlainString());
                txtDeduction.setText(formatter.getAmtVal(rs.getDouble("deduction")).toPlainString());
                txtTaxRS.setText(formatter.getAmtVal(rs.getDouble("tax")).toPlainString());
                
                }
            // The join maps the statement's bank_name column, which holds a bank id, back to the
            // bank's name.
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT bank_name, slip FROM tbl_bank AS b INNER JOIN tbl_bank_statement AS bs ON b.id = bs.bank_name WHERE ids = 'ESB" + id + "'");
            if (rs1.next()) {
                txtBankName.setText(rs1.getString("bank_name"));
                txtSlipNo.setText(rs1.getString("slip"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Saves only when validation passes and the employee exists. New records insert a salary row
     * and then add a cash or bank row for a non-zero paid amount and a ledger row for a non-zero
     * balance. Edits update the row and bring the linked rows into line, inserting, updating or
     * deleting them as needed. Each branch stops silently when the balance check fails, since that
     * check shows its own alert.
     */
    private void saveRecord() {
        if (isNotFieldsEmpty()) {
            SQL sql = new SQL(model);
            ReturnValue rv = new ReturnValue();
            if (!IsEdit) {
                if (isEmployeeExits()) {
                    // The selection is compared with the translated cash label, so this works in
                    // either language.
                    if (cbxPaymentType.getSelectionModel().getSelectedItem().equals(hTrans.trans("cash"))) {
                        if (cashCompare()) {
                            // The staff id is looked up by the exact name typed, which
                            // isEmployeeExits has just confirmed.
                            int employeeId = sql.getEntityId("tbl_staff", " name = " + sql.getPString(txtEmployeeName));
                            try {
                                PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_salary (date, salary_date, employee_id, basic_pay, payment_method, incentive, deduction, tax, paid, payable, balance) VALUES (?,?,?,?,?,?,?,?,?,?,?)");
                                ps.setString(1, dpkDate.getValue().toString());
                                // salary_date is stored as the month name, a hyphen and the year.
                                ps.setString(2, cbxMonth.getSelectionModel().getSelectedItem() + "-" + cbxYear.getSelectionModel().getSelectedItem());
                                ps.setInt(3, employeeId);
                                ps.setDouble(4, rv.getValueDouble(txtBasicPay));
                                ps.setString(5, hTrans.transToEng(cbxPaymentType.getSelectionModel().getSelectedItem()));
                                ps.setDouble(6, rv.getValueDouble(txtIncentive));
                                ps.setDouble(7, rv.getValueDouble(txtDeduction));
                                ps.setDouble(8, rv.getValueDouble(txtTaxRS));
                                ps.setDouble(9, rv.getValueDouble(txtPaidSalary));
                                ps.setDouble(10, rv.getValueDouble(txtPayableSalary));
                                ps.setDouble(11, rv.getValueDouble(txtBalanceSalary));
                                ps.executeUpdate();
                                // The statement came from dbCon rather than a try-with-resources
                                // block, so its connection is closed explicitly after the update.
                                ps.getConnection().close();

                                // The largest id returned by getModuleMaxId is taken as the id of
                                // the row just inserted; the linked rows are keyed from it.
                                int salaryId = sql.getModuleMaxId("tbl_salary");

                                // A zero paid amount creates no cash register row; passing 0 as
                                // the row id makes cashRegisterInsert insert rather than update.
                                if (rv.getValueDouble(txtPaidSalary) != 0) {
                                    cashRegisterInsert(salaryId, 0);
                                }

                                // Only a non-zero balance is recorded in the employee ledger,
                                // under the key S plus the salary id.
                                if (rv.getValueDouble(txtBalanceSalary) != 0) {
                                    saveEmployeeLedger(employeeId, salaryId);
                                }
                                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));

                                // After a new record the form is reset for the next entry and
                                // stays open, the autocomplete lists are rebuilt with the new
                                // balances, and the shared refresh button is fired.
                                btnDiscardOnAction(null);
                                employeeNameAutoFill();
                                bankNameAutoList();
                                model.getBtnRefresh().fire();

                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    } else {
                        // Bank payments additionally require the typed bank to exist before the
                        // bank balance is checked.
                        if (isBankExist()) {
                            if (bankCashCompare()) {
                                int employeeId = sql.getEntityId("tbl_staff", " name = " + sql.getPString(txtEmployeeName));
                                try {
                                    PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_salary (date, salary_date, employee_id, basic_pay, payment_method, incentive, deduction, tax, paid, payable, balance) VALUES (?,?,?,?,?,?,?,?,?,?,?)");
                                    ps.setString(1, dpkDate.getValue().toString());
                                    ps.setString(2, cbxMonth.getSelectionModel().getSelectedItem() + "-" + cbxYear.getSelectionModel().getSelectedItem());
                                    ps.setInt(3, employeeId);
                                    ps.setDouble(4, rv.getValueDouble(txtBasicPay));
                                    ps.setString(5, hTrans.transToEng(cbxPaymentType.getSelectionModel().getSelectedItem()));
                                    ps.setDouble(6, rv.getValueDouble(txtIncentive));
                                    ps.setDouble(7, rv.getValueDouble(txtDeduction));
                                    ps.setDouble(8, rv.getValueDouble(txtTaxRS));
                                    ps.setDouble(9, rv.getValueDouble(txtPaidSalary));
                                    ps.setDouble(10, rv.getValueDouble(txtPayableSalary));
                                    ps.setDouble(11, rv.getValueDouble(txtBalanceSalary));
                                    ps.executeUpdate();
                                    ps.getConnection().close();

                                    int salaryId = sql.getModuleMaxId("tbl_salary");

                                    if (rv.getValueDouble(txtPaidSalary) != 0) {
                                        // Passing 0 as the statement id makes bankLedgerInsert
                                        // insert a new row keyed ESB plus the salary id.
                                        bankLedgerInsert(salaryId, 0);
                                    }

                                    if (rv.getValueDouble(txtBalanceSalary) != 0) {
                                        saveEmployeeLedger(employeeId, salaryId);
                                    }
                                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));

                                    btnDiscardOnAction(null);
                                    employeeNameAutoFill();
                                    bankNameAutoList();
                                    model.getBtnRefresh().fire();

                                } catch (SQLException ex) {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                        } else {
                            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("bank_not_exit"));
                        }
                    }
                } else {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("employee_not_exit"));
                }
            } else {
                if (isEmployeeExits()) {
                    if (cbxPaymentType.getSelectionModel().getSelectedItem().equals(hTrans.trans("cash"))) {
                        if (cashCompare()) {
                            // Both linked row ids are read before the update and are 0 when no row
                            // exists, which the insert and delete helpers below rely on.
                            int cashRegisterId = getCashRegisterId(id);
                            int bankStatementId = getBankStatementId(id);
                            int employeeId = sql.getEntityId("tbl_staff", " name = " + sql.getPString(txtEmployeeName));
                            try {
                                PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_salary SET date=?, salary_date=?, employee_id=?, basic_pay=?, payment_method=?, incentive=?, deduction=?, tax=?, paid=?, payable=?, balance=? WHERE id = "+id);
                                ps.setString(1, dpkDate.getValue().toString());
                                ps.setString(2, cbxMonth.getSelectionModel().getSelectedItem() + "-" + cbxYear.getSelectionModel().getSelectedItem());
                                ps.setInt(3, employeeId);
                                ps.setDouble(4, rv.getValueDouble(txtBasicPay));
                                ps.setString(5, hTrans.transToEng(cbxPaymentType.getSelectionModel().getSelectedItem()));
                                ps.setDouble(6, rv.getValueDouble(txtIncentive));
                                ps.setDouble(7, rv.getValueDouble(txtDeduction));
                                ps.setDouble(8, rv.getValueDouble(txtTaxRS));
                                ps.setDouble(9, rv.getValueDouble(txtPaidSalary));
                                ps.setDouble(10, rv.getValueDouble(txtPayableSalary));
                                ps.setDouble(11, rv.getValueDouble(txtBalanceSalary));
                                ps.executeUpdate();
                                ps.getConnection().close();

                                // A salary switched from bank to cash loses its bank statement row
                                // and gains or updates a cash register row keyed "ESC" + id. If
                                // the paid amount is now 0, the cash and bank rows are both deleted.
                                if (rv.getValueDouble(txtPaidSalary) != 0) {
                                    deleteBankStatementEntry(bankStatementId);
                                    cashRegisterInsert(id, cashRegisterId);
                                } else {
                                    deleteBankStatementEntry(bankStatementId);
                                    deleteCashRegisterEntry(cashRegisterId);
                                }

                                // Returns 0 when the salary has no ledger row yet;
                                // updateEmployeeLedger then inserts one, and a zero balance
                                // deletes whatever row was found.
                                int ledgerId = sql.getEntityId("tbl_employee_ledger", " ids = 'S" + id + "'");
                                if (rv.getValueDouble(txtBalanceSalary) != 0) {
                                    updateEmployeeLedger(employeeId, id, ledgerId);
                                } else {
                                    deleteEmployeeLedger(ledgerId);
                                }
                                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("update_msg"));

                                btnDiscardOnAction(null);
                                employeeNameAutoFill();
                                bankNameAutoList();
                                model.getBtnRefresh().fire();
                                // Unlike a new record, an edit closes the form after saving.
                                btnClose.fire();

                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    } else {
                        // The bank edit path goes straight to the bank balance check.
                        if (bankCashCompare()) {
                            int cashRegisterId = getCashRegisterId(id);
                            int bankStatementId = getBankStatementId(id);
                            int employeeId = sql.getEntityId("tbl_staff", " name = " + sql.getPString(txtEmployeeName));
                            try {
                                PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_salary SET date=?, salary_date=?, employee_id=?, basic_pay=?, payment_method=?, incentive=?, deduction=?, tax=?, paid=?, payable=?, balance=? WHERE id = "+id);
                                ps.setString(1, dpkDate.getValue().toString());
                                ps.setString(2, cbxMonth.getSelectionModel().getSelectedItem() + "-" + cbxYear.getSelectionModel().getSelectedItem());
                                ps.setInt(3, employeeId);
                                ps.setDouble(4, rv.getValueDouble(txtBasicPay));
                                ps.setString(5, hTrans.transToEng(cbxPaymentType.getSelectionModel().getSelectedItem()));
                                ps.setDouble(6, rv.getValueDouble(txtIncentive));
                                ps.setDouble(7, rv.getValueDouble(txtDeduction));
                                ps.setDouble(8, rv.getValueDouble(txtTaxRS));
                                ps.setDouble(9, rv.getValueDouble(txtPaidSalary));
                                ps.setDouble(10, rv.getValueDouble(txtPayableSalary));
                                ps.setDouble(11, rv.getValueDouble(txtBalanceSalary));
                                ps.executeUpdate();
                                ps.getConnection().close();

                                // Mirror of the cash branch. The cash register row is removed and
                                // the bank statement row keyed "ESB" + id is inserted or updated;
                                // if nothing is paid, the bank row is removed as well.
                                if (rv.getValueDouble(txtPaidSalary) != 0) {
                                    deleteCashRegisterEntry(cashRegisterId);
                                    bankLedgerInsert(id, bankStatementId);
                                } else {
                                    deleteCashRegisterEntry(cashRegisterId);
                                    deleteBankStatementEntry(bankStatementId);
                                }

                                int ledgerId = sql.getEntityId("tbl_employee_ledger", " ids = 'S" + id + "'");
                                if (rv.getValueDouble(txtBalanceSalary) != 0) {
                                    updateEmployeeLedger(employeeId, id, ledgerId);
                                } else {
                                    deleteEmployeeLedger(ledgerId);
                                }
                                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("update_msg"));

                                btnDiscardOnAction(null);
                                employeeNameAutoFill();
                                bankNameAutoList();
                                model.getBtnRefresh().fire();
                                btnClose.fire();

                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the form to an empty state; the month and year are cleared rather than reset to the
     * current ones set by load. Clearing the four inputs refires the listeners that write payable
     * and balance, so those two are cleared after their inputs and end up empty.
     */
    private void btnDiscardOnAction(ActionEvent event) {
        dpkDate.setValue(LocalDate.now());
        cbxMonth.setValue(null);
        cbxYear.setValue(null);
        txtEmployeeName.clear();
        txtBankName.clear();
        txtSlipNo.clear();
        txtBankDescription.clear();
        txtBasicPay.clear();
        // Resetting to cash fires the layout listener, so the bank fields leave the grid.
        cbxPaymentType.setValue(hTrans.trans("cash"));
        txtIncentive.clear();
        txtDeduction.clear();
        txtTaxRS.clear();
        txtPayableSalary.clear();
        txtPaidSalary.clear();
        txtBalanceSalary.clear();
    }

    /**
     * Receives 0 when no ledger row was found, in which case the statement matches only a row
     * whose id is 0.
     */
    private void deleteEmployeeLedger(int ledgerId) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_employee_ledger WHERE id = " + ledgerId);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Adds a ledger row holding the current balance salary; for salary 42 the description is
     * Salary # 42 and the key is S42, which is the key later edits search for.
     */
    private void saveEmployeeLedger(int employeeId, int salaryId) {
        ReturnValue rv = new ReturnValue();
        try {
            PreparedStatement ps1 = dbCon.prepareStatement("INSERT INTO tbl_employee_ledger(employee_id, date, description, amount, ids) VALUES(?,?,?,?,?)");
            ps1.setInt(1, employeeId);
            ps1.setString(2, dpkDate.getValue().toString());
            ps1.setString(3, "Salary # " + salaryId);
            ps1.setDouble(4, rv.getValueDouble(txtBalanceSalary));
            ps1.setString(5, "S" + salaryId);
            ps1.executeUpdate();
            ps1.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * A ledgerId of 0 means the salary has no ledger row yet, so one is inserted; otherwise the
     * existing row is overwritten with the current employee, date and balance.
     */
    private void updateEmployeeLedger(int employeeId, int salaryId, int ledgerId) {
        ReturnValue rv = new ReturnValue();
        if (ledgerId == 0) {
            saveEmployeeLedger(employeeId, salaryId);
        } else {
            try {
                PreparedStatement ps1 = dbCon.prepareStatement("UPDATE tbl_employee_ledger SET employee_id=?, date=?, description=?, amount=?, ids=? WHERE id = "+ledgerId);
                ps1.setInt(1, employeeId);
                ps1.setString(2, dpkDate.getValue().toString());
                ps1.setString(3, "Salary # " + salaryId);
                ps1.setDouble(4, rv.getValueDouble(txtBalanceSalary));
                ps1.setString(5, "S" + salaryId);
                ps1.executeUpdate();
                ps1.getConnection().close();
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Selecting null only tests that a staff row with exactly this name exists; a database error
     * also yields false.
     */
    private boolean isEmployeeExits() {
        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_staff WHERE name = " + sql.getPString(txtEmployeeName));
            if (rs.next()) {
                return true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /**
     * Returns true without any message when every field, including bank name, is filled. Otherwise
     * it lists each missing field, but counts bank name only when bank is selected, so a cash
     * payment with an empty bank name builds no message and still returns true.
     */
    private boolean isNotFieldsEmpty() {
        // Check if all fields are valid
        if (dpkDate.getValue() != null && cbxMonth.getSelectionModel().getSelectedItem() != null && cbxYear.getSelectionModel().getSelectedItem() != null && !txtEmployeeName.getText().isEmpty() && !txtBasicPay.getText().isEmpty() && cbxPaymentType.getSelectionModel().getSelectedItem() != null && !txtBankName.getText().isEmpty()) {
            return true;
        }

        // Each missing field adds a numbered line made from its prompt text, for example a missing
        // employee and basic pay give lines numbered 1 and 2.
        String message = "";
        int num = 0;

        if (dpkDate.getValue() == null) {
            num++;
            message += num + ". " + dpkDate.getPromptText() + "\n";
        }
        if (cbxMonth.getSelectionModel().getSelectedItem() == null) {
            num++;
            message += num + ". " + cbxMonth.getPromptText() + "\n";
        }
        if (cbxYear.getSelectionModel().getSelectedItem() == null) {
            num++;
            message += num + ". " + cbxYear.getPromptText() + "\n";
        }
        if (txtEmployeeName.getText().isEmpty()) {
            num++;
            message += num + ". " + txtEmployeeName.getPromptText() + "\n";
        }
        if (txtBasicPay.getText().isEmpty()) {
            num++;
            message += num + ". " + txtBasicPay.getPromptText() + "\n";
        }
        if (cbxPaymentType.getSelectionModel().getSelectedItem() == null) {
            num++;
            message += num + ". " + cbxPaymentType.getPromptText() + "\n";
        }
        if (Objects.equals(cbxPaymentType.getSelectionModel().getSelectedItem(), hTrans.trans("bank")) && txtBankName.getText().isEmpty()) {
            num++;
            message += num + ". " + txtBankName.getPromptText() + "\n";
        }
        if (message.isEmpty()) {
            return true;
        }
        // Asterisks are stripped from the prompt texts before they are shown in the alert.
        alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
        return false;
    }


    /**
     * Fills the combo box with the years 2022 through 2050; a parse failure is logged and leaves
     * the items unchanged.
     */
    private void getYear(JFXComboBox<String> cbx) {
        try {
            // Define the range of years to display (from 2022 to 2050)
            String fromYear = "2022";
            String toYear = "2050";

            // Define the date format
            SimpleDateFormat df = new SimpleDateFormat("yyyy", Locale.ENGLISH);

            // Create a list to store the years
            ObservableList<String> listOfDates = FXCollections.observableArrayList();

            // Parse the start year into a Calendar object
            Calendar startCal = Calendar.getInstance(Locale.ENGLISH);
            // Parsing with the yyyy pattern gives the first moment of that year, so both ends are
            // comparable instants.
            startCal.setTime(df.parse(fromYear));

            // Parse the end year into a Calendar object
            Calendar endCal = Calendar.getInstance(Locale.ENGLISH);
            endCal.setTime(df.parse(toYear));

            // Loop through each year from the start to the end
            while (startCal.getTimeInMillis() <= endCal.getTimeInMillis()) {
                Date date = startCal.getTime();
                // Format the year and add it to the list
                listOfDates.add(new SimpleDateFormat("yyyy", Locale.ENGLISH).format(date).trim());
                // Increment the year by 1
                startCal.add(Calendar.YEAR, 1);
            }

            // Set the items in the combo box to the list of years
            cbx.setItems(listOfDates);
        } catch (ParseException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }


    /**
     * Returns the id of the bank statement row keyed ESB plus the salary id, or 0 when there is
     * none or the query fails.
     */
    private int getBankStatementId(int expenseId) {
        int id = 0;
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_bank_statement WHERE ids = 'ESB" + expenseId + "'");
            if (rs1.next()) {
                id = rs1.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }

    /**
     * Same lookup for the cash register row keyed ESC plus the salary id, returning 0 when there
     * is none.
     */
    private int getCashRegisterId(int expenseId) {
        int id = 0;
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_cash_register WHERE ids = 'ESC" + expenseId + "'");
            if (rs1.next()) {
                id = rs1.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }

    /**
     * DateFormatSymbols returns 13 month names in the default locale, the last one reserved for
     * 13-month calendars, so dropping it leaves the twelve months.
     */
    private void getAllMonth(JFXComboBox<String> cbx) {
        // Create an ObservableList to store the months
        ObservableList<String> monthsList = FXCollections.observableArrayList();

        // Get all the months from DateFormatSymbols
        String[] months = new DateFormatSymbols().getMonths();

        // Add all the months except the last one to the list
        monthsList.addAll(Arrays.asList(months).subList(0, months.length - 1));

        // Set the items in the combo box to the list of months
        cbx.setItems(monthsList);
    }

    /**
     * Rebuilds the employee autocomplete from scratch each time it is called, dropping the
     * previous popup first so old suggestions are not kept.
     */
    private void employeeNameAutoFill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        if (employeeNameAutoList != null) {
            employeeNameAutoList.getSuggestions().clear();
            employeeNameAutoList = null;
        }
        employeeNameAutoList = new JFXAutoCompletePopup<>();

        try (Connection con = dbCon.getConnection()) {

            ArrayList<AnchorPane> list = new ArrayList<>();
            // The left join keeps staff with no ledger rows; their summed amount is SQL NULL,
            // which getDouble reads as 0, so they show a balance of 0.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT s.name, SUM(el.amount) AS amount FROM tbl_staff AS s LEFT JOIN tbl_employee_ledger AS el ON s.id = el.employee_id GROUP BY s.name");
            while (rs.next()) {

                Text lblEmployee = new Text(rs.getString("name"));
                Text lblAmount = new Text("[Bal " + formatter.getAmtVal(rs.getDouble("amount")).toPlainString() + "]");
                list.add(sql.getListItem(lblEmployee, lblAmount));
            }
            // getEmployeeBasicPay is handed to setAutoList1 as this list's callback; the bank list
            // passes none.
            sql.setAutoList1(txtEmployeeName, list, employeeNameAutoList, this::getEmployeeBasicPay, null);
            // Once the name field is no longer showing in a scene, the popup reference is dropped.
            TreeShowing.treeShowing(txtEmployeeName).addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean showing) -> {
                if (!showing) {
                    employeeNameAutoList = null;
                }
            });

        } catch (SQLException e) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
        }
    }

    /**
     * Rebuilds the bank autocomplete with each bank's current balance, in the same way as the
     * employee list.
     */
    private void bankNameAutoList() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        if (bankAutoList != null) {
            bankAutoList.getSuggestions().clear();
            bankAutoList = null;
        }
        bankAutoList = new JFXAutoCompletePopup<>();

        try (Connection con = dbCon.getConnection()) {

            ArrayList<AnchorPane> list = new ArrayList<>();
            // The inner join lists only banks that have at least one statement row; the balance is
            // total paid in minus total paid out.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT bank_name, SUM(payment_in) - SUM(payment_out) AS total FROM tbl_bank AS b INNER JOIN tbl_bank_statement AS bs ON bs.bank_name = b.id GROUP BY bank_name");
            while (rs.next()) {

                Text lblProduct = new Text(rs.getString("bank_name"));
                Text lblQty = new Text("[Bal " + formatter.getQtyVal(rs.getDouble("total")).toPlainString() + "]");
                list.add(sql.getListItem(lblProduct, lblQty));
            }
            sql.setAutoList1(txtBankName, list, bankAutoList, null, null);

            TreeShowing.treeShowing(txtBankName).addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean showing) -> {
                if (!showing) {
                    bankAutoList = null;
                }
            });

        } catch (SQLException e) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
        }
    }

    /**
     * Checks that the cash register holds enough for the paid salary, shows an alert with the
     * available amount if not, and returns whether saving may go on.
     */
    private boolean cashCompare() {
        ReturnValue rv = new ReturnValue();
        float totalCash = 0;
        try (Connection con = dbCon.getConnection()) {
            // The total covers every cash register row; with no rows or a failed query it stays 0.
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT SUM(payment_in - payment_out) as total FROM tbl_cash_register");
            while (rs1.next()) {
                totalCash = rs1.getFloat("total");
            }
            rs1.close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        double cash = 0;
        // When editing without changing the method, amount is taken off first; for example paid
        // 5000, amount 3000 and a total of 2500 give 2000, which passes.
        if (Objects.equals(paymentMethod, hTrans.transToEng(cbxPaymentType.getSelectionModel().getSelectedItem()))) {
            cash = amount.get();
        }

        // Only a paid amount above the available total is refused; an equal amount passes.
        if ((rv.getValueDouble(txtPaidSalary) - cash) > totalCash) {
            if ("English".equals(model.getLanguageName())) {
                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + totalCash + " cash  available");
            } else {
                alerts.showErrorAlertUrdu("", "صرف '" + totalCash + "' رقم موجود ہے");

            }
            return false;
        }

        return true;
    }

    /**
     * Writes the cash outflow for a salary: a new row when cashRegisterId is 0, otherwise the row
     * with that id is overwritten. Callers pass the salary id as the first argument, which forms
     * the ESC key.
     */
    private void cashRegisterInsert(int employeeId, int cashRegisterId) {
        ReturnValue val = new ReturnValue();
        // The employee name is appended in brackets only when one was typed, giving for example
        // Employee Salary [name].
        String employeeName = (txtEmployeeName.getText().isEmpty()) ? "" : " [" + txtEmployeeName.getText() + "]";
        try {
            PreparedStatement ps;
            if (cashRegisterId == 0) {
                ps = dbCon.prepareStatement("INSERT INTO tbl_cash_register(description, payment_in, payment_out, date, ids) VALUES (?,?,?,?,?)");
            } else {
                ps = dbCon.prepareStatement("UPDATE tbl_cash_register SET description=?, payment_in=?, payment_out=?, date=?, ids=? WHERE id="+cashRegisterId);
            }
            ps.setString(1, "Employee Salary"+employeeName);
            // Salary paid in cash is recorded as money out, with nothing in.
            ps.setInt(2, 0);
            ps.setDouble(3, val.getValueDouble(txtPaidSalary));
            ps.setString(4, dpkDate.getValue().toString());
            ps.setString(5, "ESC" + employeeId);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Receives 0 when the salary had no cash register row, in which case it matches only a row
     * whose id is 0.
     */
    private void deleteCashRegisterEntry(int cashRegisterId) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_cash_register WHERE id = " + cashRegisterId);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Tests that a bank with exactly the typed name exists; a database error also yields false.
     */
    private boolean isBankExist() {
        try (Connection con = dbCon.getConnection()) {
            SQL sql = new SQL(model);
            String query = "SELECT null FROM tbl_bank WHERE bank_name =" + sql.getPString(txtBankName);
            ResultSet rs = dbCon.csExecuteQuery(con, query);
            if (rs.next()) {
                return true;
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /**
     * Same check as cashCompare, but against the balance of the typed bank only, summed over that
     * bank's statement rows.
     */
    private boolean bankCashCompare() {
        SQL sql = new SQL(model);
        ReturnValue rv = new ReturnValue();
        float cashInBank = 0;
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT SUM(payment_in - payment_out) as total FROM tbl_bank AS b INNER JOIN tbl_bank_statement AS bs ON bs.bank_name = b.id WHERE b.bank_name =" + sql.getPString(txtBankName));
            while (rs1.next()) {
                cashInBank = rs1.getFloat("total");
            }
            rs1.close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        double cash = 0;
        if (Objects.equals(paymentMethod, hTrans.transToEng(cbxPaymentType.getSelectionModel().getSelectedItem()))) {
            cash = amount.get();
        }

        if ((rv.getValueDouble(txtPaidSalary) - cash) > cashInBank) {
            if ("English".equals(model.getLanguageName())) {
                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + cashInBank + " cash in bank available");

            } else {
                alerts.showErrorAlertUrdu("", " بینک میں صرف '" + cashInBank + "' رقم موجود ہے");
            }
            return false;
        }

        return true;
    }

    /**
     * Writes the bank outflow for a salary under the key ESB plus the salary id: a new row when
     * bankStatementId is 0, otherwise an update of that row.
     */
    private void bankLedgerInsert(int salaryId, int bankStatementId) {
        int bankId = getBankId();
        ReturnValue val = new ReturnValue();
        try {
            PreparedStatement ps;
            if (bankStatementId == 0) {
                ps = dbCon.prepareStatement("INSERT INTO tbl_bank_statement(date, ids, bank_name, slip, payment_in, payment_out, description) VALUES (?,?,?,?,?,?,?)");
            } else {
                ps = dbCon.prepareStatement("UPDATE tbl_bank_statement SET date=?, ids=?, bank_name=?, slip=?, payment_in=?, payment_out=?, description=? WHERE id="+bankStatementId);
            }
            ps.setString(1, dpkDate.getValue().toString());
            ps.setString(2, "ESB" + salaryId);
            // The statement's bank_name column stores the bank's id as text, which the joins
            // elsewhere match against tbl_bank.id.
            ps.setString(3, String.valueOf(bankId));
            ps.setString(4, txtSlipNo.getText());
            ps.setInt(5, 0);
            ps.setDouble(6, val.getValueDouble(txtPaidSalary));
            ps.setString(7, "Employee Salary ["+txtEmployeeName.getText()+"]");
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Receives 0 when the salary had no bank statement row, in which case it matches only a row
     * whose id is 0.
     */
    private void deleteBankStatementEntry(int bankStatementId) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_bank_statement WHERE id = " + bankStatementId);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns the id of the bank with the typed name, the last one read if several share the name,
     * or 0 when none matches.
     */
    private int getBankId() {
        SQL sql = new SQL(model);
        int id = 0;
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_bank WHERE bank_name =" + sql.getPString(txtBankName));
            while (rs.next()) {
                id = rs.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }

    /**
     * Copies the named employee's basic pay from the staff table into the basic pay field, which
     * through its listener recomputes payable and balance; an unknown name leaves the field
     * unchanged.
     */
    private void getEmployeeBasicPay() {
        String text = txtEmployeeName.getText();
        try (Connection con = dbCon.getConnection()) {
            Formatter formatter = new Formatter();
            PreparedStatement ps = con.prepareStatement("SELECT basic_pay FROM tbl_staff WHERE name = ?");
            ps.setString(1, text);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                txtBasicPay.setText(formatter.getAmtVal(rs.getDouble("basic_pay")).toPlainString());
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

}
