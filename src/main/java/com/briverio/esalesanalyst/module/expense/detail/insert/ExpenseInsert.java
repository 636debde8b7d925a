/*
 * Builds a popup form for entering or editing one expense, then writes it to the database along
 * with a matching money-movement row. The constructor lays out the controls, and load wires the
 * buttons and fills the autocomplete lists. When Save is pressed, save checks the required fields
 * and that the typed category exists. It then checks that the cash register or chosen bank has
 * enough balance, and inserts or updates the tbl_expense row. Each expense is linked to at most
 * one ledger row: in tbl_cash_register tagged "EC" plus its id, or in tbl_bank_statement tagged
 * "EB" plus its id. An edit deletes the row for the other payment type and writes its own. For
 * edit mode a host sets IsEdit, id and amount and fills the fields after construction, and it sets
 * root and pane before the close button is used.
 */
package com.briverio.esalesanalyst.module.expense.detail.insert;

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
import com.briverio.esalesanalyst.module.expense.category.insert.ExpenseCategoryInsert;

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
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import one.jpro.platform.treeshowing.TreeShowing;

/**
 * One instance is one form; all controls are built once in the constructor and reused between
 * saves by clearing them.
 */
public class ExpenseInsert {

    /**
     * Outer container returned by getView; holds the form, the paneForAdd backdrop and, while
     * open, the stacked category sub-form.
     */
    public StackPane view;
    public Label lblHeader;
    public HBox hbxRight;
    public JFXButton btnClose;
    public JFXDatePicker dpkDate;
    public JFXTextField txtMoneySpender;
    public JFXTextField txtExpenseCategory;
    private JFXButton btnCategory;
    public JFXTextField txtAmount;
    public JFXComboBox<String> cbxPaymentType;
    public JFXTextField txtDescription;
    public JFXTextField txtBankName;
    public JFXTextField txtSlipNo;
    public JFXTextField txtBankDescription;
    private JFXButton btnSave;
    public JFXButton btnDiscard;
    /**
     * Parent the host puts this view into; the close handler removes view from it, so it must be
     * set before btnClose fires.
     */
    public StackPane root;
    /**
     * pane is a host-supplied overlay hidden on close; paneForAdd is this form's own backdrop,
     * shown only while the category sub-form is open.
     */
    public Pane pane, paneForAdd;
    /**
     * True when editing an existing expense; read only at save, at reset and in the deferred
     * start-up step, so it may be set after the constructor returns.
     */
    public boolean IsEdit;
    /**
     * Primary key of the expense being edited; used in the UPDATE, to find its ledger rows by tag,
     * and in getBankDetail.
     */
    public int id;
    /**
     * Current suggestion popups; each autofill call replaces its popup, and the popup is set to
     * null when its field stops showing.
     */
    private JFXAutoCompletePopup<String> expenseByAutoList;
    private JFXAutoCompletePopup<String> categoryAutoList;
    private JFXAutoCompletePopup<AnchorPane> bankAutoList;
    /**
     * Amount already stored for the edited expense; both balance checks subtract it so only the
     * increase must be covered. Stays 0 for a new expense.
     */
    public double amount;
    /**
     * Helpers all built from the same model in the constructor and used by every database and
     * alert call below.
     */
    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    /**
     * Helpers are created before initUI because it needs hTrans for prompts; initUI ends by
     * calling load, so the form is fully wired before the constructor returns.
     */
    public ExpenseInsert(Model model) {
        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new DbConnection(model);
        view = new StackPane();
        initUI(view);
    }

    private void initUI(StackPane view) {
        view.getStyleClass().add("form-root");
        //======================================Container
        VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("view");
        vbxMain.getStyleClass().add("popup-form");
        //Content
        VBox vbxContent = new VBox();
        vbxContent.getStyleClass().add("Contentradius");
        vbxContent.getStyleClass().add("component-spacing");
        vbxContent.getStyleClass().add("content-550");
        //======================================Header
        HBox hbxHeader = new HBox();
        hbxHeader.getStyleClass().add("header");
        lblHeader = new Label(hTrans.trans("mc_add_expense_cm"));
        lblHeader.getStyleClass().add("lblHeader");
        //======================================Header Right
        hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        //======================================Close Button
        btnClose = new JFXButton();
        btnClose.getStyleClass().add("btnCancel");
        HBox hbxImage = new HBox();
        hbxImage.setPrefWidth(35);
        hbxImage.setPrefHeight(35);
        hbxImage.getStyleClass().add("ImgClose");
        btnClose.setGraphic(hbxImage);
        hbxRight.getChildren().add(btnClose);
        hbxHeader.getChildren().addAll(lblHeader, hbxRight);
        //======================================Expense BOX
        GridPane gdpExpenses = new GridPane();
        gdpExpenses.setHgap(15);
        // Non-English layouts get more vertical room between rows, 24 pixels instead of 20.
        if (model.getLanguageName().equals("English")) {
            gdpExpenses.setVgap(20);
        } else {
            gdpExpenses.setVgap(24);
        }

        // Two equal columns, so each field takes half the form width.
        ColumnConstraints column1 = new ColumnConstraints();
        column1.setPercentWidth(50);
        ColumnConstraints column2 = new ColumnConstraints();
        column2.setPercentWidth(50);
        gdpExpenses.getColumnConstraints().addAll(column1, column2);
//dpkDate
        dpkDate = new JFXDatePicker();
        dpkDate.setPromptText(hTrans.trans("a_date"));
        // Grid positions are column then row: date and spender on row 0, category and amount on
        // row 1, payment type and description on row 2, bank name and slip number on row 3.
        gdpExpenses.add(dpkDate, 0, 0);
//txtMoneySpender
        txtMoneySpender = new JFXTextField();
        txtMoneySpender.setPromptText(hTrans.trans("expense_by"));
        gdpExpenses.add(txtMoneySpender, 1, 0);
        HBox hbxCategory = new HBox();
        hbxCategory.getStyleClass().add("field-spacing");
//txtExpenseCategory
        txtExpenseCategory = new JFXTextField();
        txtExpenseCategory.setPromptText(hTrans.trans("a_expense_category"));
        // The category field grows to fill the cell, leaving the + button its own width on the
        // right.
        HBox.setHgrow(txtExpenseCategory, Priority.ALWAYS);
//btnCategory
        btnCategory = new JFXButton("+");
        // Kept out of focus traversal so tabbing from the category field moves on to the amount
        // field instead of stopping on this button.
        btnCategory.setFocusTraversable(false);
        hbxCategory.getChildren().addAll(txtExpenseCategory, btnCategory);
        gdpExpenses.add(hbxCategory, 0, 1);
//txtAmount
        txtAmount = new JFXTextField();
        txtAmount.setPromptText(hTrans.trans("a_amount"));
        gdpExpenses.add(txtAmount, 1, 1);
//cbxPaymentType
        cbxPaymentType = new JFXComboBox<>();
        cbxPaymentType.setPromptText(hTrans.trans("payment_method"));
        gdpExpenses.add(cbxPaymentType, 0, 2);
//txtDescription
        txtDescription = new JFXTextField();
        txtDescription.setPromptText(hTrans.trans("description"));
        gdpExpenses.add(txtDescription, 1, 2);
//txtBankName
        txtBankName = new JFXTextField();
        txtBankName.setPromptText(hTrans.trans("a_bank_name"));
        // Bank fields start hidden; with managed bound to visible they take no grid space until
        // the payment listener shows them.
        txtBankName.setVisible(false);
        txtBankName.managedProperty().bind(txtBankName.visibleProperty());
        gdpExpenses.add(txtBankName, 0, 3);
//txtSlipNo
        txtSlipNo = new JFXTextField();
        txtSlipNo.setPromptText(hTrans.trans("slip_no"));
        txtSlipNo.setVisible(false);
        txtSlipNo.managedProperty().bind(txtSlipNo.visibleProperty());
        gdpExpenses.add(txtSlipNo, 1, 3);

//======================================Footer
        HBox hbxFooter = new HBox();
        hbxFooter.getStyleClass().add("hbxRight");
        btnSave = new JFXButton(hTrans.trans("save"));
        btnDiscard = new JFXButton(hTrans.trans("reset"));
        // Binding managed to visible lets a host hide Reset without leaving a gap in the footer.
        btnDiscard.managedProperty().bind(btnDiscard.visibleProperty());

        hbxFooter.getChildren().addAll(btnSave, btnDiscard);
        vbxContent.getChildren().addAll(hbxHeader, gdpExpenses, hbxFooter);
        vbxMain.getChildren().addAll(vbxContent);
        paneForAdd = new Pane();
        paneForAdd.getStyleClass().add("back-pane");
        // Hidden until the category sub-form opens over this form.
        paneForAdd.setVisible(false);
        view.getChildren().addAll(vbxMain, paneForAdd);
        // Holds the bank description that is read from and written to the expense record; it is
        // created here but not placed in the grid.
        txtBankDescription = new JFXTextField();
        load();
    }

    public StackPane getView() {
        return view;
    }

    /**
     * Proceeds only when required fields pass and the category name matches a row. New entries
     * split on payment type: bank needs the bank to already have statement rows and enough
     * balance, any other type needs enough cash. Edits split into bank, cash, or nothing for any
     * other value. After a write it shows an alert, clears the form keeping the payment type,
     * reloads spender and bank suggestions and fires the model's refresh button.
     */
    private void save() {
        ReturnValue val = new ReturnValue();
        SQL sql = new SQL(model);
        if (isNotFieldsEmpty()) {
            if (isExpenseCategoryExit()) {
                if (!IsEdit) {
                    // Compares translated text, so it matches the combo items in whatever language
                    // they were built.
                    if (cbxPaymentType.getSelectionModel().getSelectedItem() != null
                            && cbxPaymentType.getSelectionModel().getSelectedItem().equals(hTrans.trans("bank"))) {
                        try (Connection con = dbCon.getConnection()) {
                            // A bank counts as existing only when it has at least one
                            // tbl_bank_statement row; a bank present in tbl_bank with no statement
                            // rows is rejected.
                            if (isBankExist()) {
                                int expense_Category_id = 0;
                                ResultSet rs2 = queryByText(con, "SELECT id FROM tbl_expense_category  WHERE category_name=?", txtExpenseCategory);
                                // If several categories share the name, the last row's id wins;
                                // with no row it stays 0.
                                while (rs2.next()) {
                                    expense_Category_id = rs2.getInt("id");
                                }
                                // On failure bankCashCompare has already shown its own alert, so
                                // this branch simply ends.
                                if (bankCashCompare()) {
                                    String expenseBy = "", expenseById = "";
                                    try (Connection con1 = dbCon.getConnection()) {
                                        // A spender name matching a staff row is stored as that id
                                        // with expense_by null; any other text is stored as free
                                        // text with expense_by_id null.
                                        ResultSet rs = queryByText(con1, "SELECT id FROM tbl_staff WHERE name = ?", txtMoneySpender);
                                        if (rs.next()) {
                                            expenseBy = null;
                                            expenseById = rs.getString("id");
                                        } else {
                                            expenseById = null;
                                            expenseBy = txtMoneySpender.getText();
                                        }
                                    } catch (SQLException ex) {
                                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                    }
                                    // category_name receives the category id rather than its text,
                                    // and payment_Method is stored in English through transToEng
                                    // whatever the UI language.
                                    PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_expense (date, category_name, description, amount, expense_by, expense_by_id, payment_Method, bank_name, slip_no, bank_description) VALUES (?,?,?,?,?,?,?,?,?,?)");
                                    ps.setString(1, dpkDate.getValue().toString());
                                    ps.setString(2, String.valueOf(expense_Category_id));
                                    ps.setString(3, txtDescription.getText());
                                    ps.setDouble(4, val.getValueDouble(txtAmount));
                                    ps.setString(5, expenseBy);
                                    ps.setString(6, expenseById);
                                    ps.setString(7, hTrans.transToEng(cbxPaymentType.getSelectionModel().getSelectedItem()));
                                    ps.setString(8, txtBankName.getText());
                                    ps.setString(9, txtSlipNo.getText());
                                    ps.setString(10, txtBankDescription.getText());
                                    ps.executeUpdate();
                                    // Closes the connection this statement was prepared on, since
                                    // the statement is not inside a try-with-resources block.
                                    ps.getConnection().close();
                                    // The new row's id is taken as the largest id in tbl_expense,
                                    // so this must follow the insert directly to tag the ledger
                                    // row correctly.
                                    int expenseId = sql.getModuleMaxId("tbl_expense");
                                    // A zero amount writes no bank statement row; a later edit
                                    // then finds bankStatementId 0 and inserts one.
                                    if (val.getValueDouble(txtAmount) > 0) {
                                        bankLedgerInsert(expenseId, 0);
                                    }
                                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                                    // false keeps the chosen payment type ready for the next
                                    // entry.
                                    clearFields(false);
                                    employeeAutoFill();
                                    getBankAutoFill();
                                    // Fires the shared refresh button held by the model after the
                                    // form has been reset.
                                    model.getBtnRefresh().fire();
                                }
                            } else {
                                // Also shown when the bank exists in tbl_bank but has no statement
                                // rows yet.
                                alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("bank_not_exit"));
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    } else {
                        // Reached for any non-bank selection, which is cash in practice, since a
                        // null type already failed isNotFieldsEmpty.
                        try (Connection con = dbCon.getConnection()) {
                            int expense_Category_id = 0;
                            ResultSet rs2 = queryByText(con, "SELECT id FROM tbl_expense_category  WHERE category_name=?", txtExpenseCategory);
                            while (rs2.next()) {
                                expense_Category_id = rs2.getInt("id");
                            }
                            if (cashCompare()) {
                                String expenseBy = "", expenseById = "";
                                try (Connection con1 = dbCon.getConnection()) {
                                    ResultSet rs = queryByText(con1, "SELECT id FROM tbl_staff WHERE name = ?", txtMoneySpender);
                                    if (rs.next()) {
                                        expenseBy = null;
                                        expenseById = rs.getString("id");
                                    } else {
                                        expenseById = null;
                                        expenseBy = txtMoneySpender.getText();
                                    }
                                } catch (SQLException ex) {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                                PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_expense (date, category_name, description, amount, expense_by, expense_by_id, payment_Method, bank_name, slip_no, bank_description) VALUES (?,?,?,?,?,?,?,?,?,?)");
                                ps.setString(1, dpkDate.getValue().toString());
                                ps.setString(2, String.valueOf(expense_Category_id));
                                ps.setString(3, txtDescription.getText());
                                ps.setDouble(4, val.getValueDouble(txtAmount));
                                ps.setString(5, expenseBy);
                                ps.setString(6, expenseById);
                                ps.setString(7, hTrans.transToEng(cbxPaymentType.getSelectionModel().getSelectedItem()));
                                // Cash expenses store no bank name, slip number or bank
                                // description.
                                ps.setString(8, null);
                                ps.setString(9, null);
                                ps.setString(10, null);
                                ps.executeUpdate();
                                ps.getConnection().close();
                                int expenseId = sql.getModuleMaxId("tbl_expense");
                                // Unlike the bank path, a cash ledger row is written even for a
                                // zero amount; cashRegisterInsert also clears spender, description
                                // and amount.
                                cashRegisterInsert(expenseId, 0);
                                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                                clearFields(false);
                                employeeAutoFill();
                                getBankAutoFill();
                                model.getBtnRefresh().fire();
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                } else {
                    // Edit mode skips isBankExist, so an edited bank expense needs only the
                    // balance check.
                    try (Connection con = dbCon.getConnection()) {
                        int expenseCategoryId = 0;
                        ResultSet rs2 = queryByText(con, "SELECT id FROM tbl_expense_category  WHERE category_name=?", txtExpenseCategory);
                        if (rs2.next()) {
                            expenseCategoryId = rs2.getInt("id");
                        }
                        // Both ledger row ids are looked up before any write, and 0 means no row.
                        // Example: editing expense 42 looks for tags EC42 and EB42.
                        int cashRegisterId = getCashRegisterId(id);
                        int bankStatementId = getBankStatementId(id);
                        // An edit with neither bank nor cash selected falls through both branches
                        // and writes nothing.
                        if (Objects.equals(cbxPaymentType.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))) {
                            if (bankCashCompare()) {
                                String expenseBy, expenseById;
                                try (Connection con1 = dbCon.getConnection()) {
                                    ResultSet rs = queryByText(con1, "SELECT id FROM tbl_staff WHERE name = ?", txtMoneySpender);
                                    if (rs.next()) {
                                        expenseBy = null;
                                        expenseById = rs.getString("id");
                                    } else {
                                        expenseById = null;
                                        expenseBy = txtMoneySpender.getText();
                                    }
                                }
                                // The row is chosen by the id field the host set for edit mode.
                                PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_expense SET date=?, category_name=?, description=?, amount=?, expense_by=?, expense_by_id=?, payment_Method=?, bank_name=?, slip_no=?, bank_description=? WHERE id = '" + id + "'");
                                ps.setString(1, dpkDate.getValue().toString());
                                ps.setString(2, String.valueOf(expenseCategoryId));
                                ps.setString(3, txtDescription.getText());
                                ps.setDouble(4, val.getValueDouble(txtAmount));
                                ps.setString(5, expenseBy);
                                ps.setString(6, expenseById);
                                ps.setString(7, hTrans.transToEng(cbxPaymentType.getSelectionModel().getSelectedItem()));
                                if (Objects.equals(cbxPaymentType.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))) {
                                    ps.setString(8, txtBankName.getText());
                                    ps.setString(9, txtSlipNo.getText());
                                    ps.setString(10, txtBankDescription.getText());
                                } else {
                                    ps.setString(8, null);
                                    ps.setString(9, null);
                                    ps.setString(10, null);
                                }
                                ps.executeUpdate();
                                ps.getConnection().close();
                                // Moving to bank: the cash register row is removed, and the bank
                                // statement row is updated when bankStatementId is nonzero or
                                // inserted otherwise, tagged EB plus the same id.
                                deleteCashRegisterEntry(cashRegisterId);
                                bankLedgerInsert(id, bankStatementId);
                                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("update_msg"));
                                // Closing is queued on the FX thread so the rest of this handler
                                // still runs against the open form first.
                                Platform.runLater(btnClose::fire);
                                clearFields(false);
                                employeeAutoFill();
                                getBankAutoFill();
                                model.getBtnRefresh().fire();
                            }
                        } else if (Objects.equals(cbxPaymentType.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
                            if (cashCompare()) {
                                String expenseBy, expenseById;
                                try (Connection con1 = dbCon.getConnection()) {
                                    ResultSet rs = queryByText(con1, "SELECT id FROM tbl_staff WHERE name = ?", txtMoneySpender);
                                    if (rs.next()) {
                                        expenseBy = null;
                                        expenseById = rs.getString("id");
                                    } else {
                                        expenseById = null;
                                        expenseBy = txtMoneySpender.getText();
                                    }
                                }
                                PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_expense SET date=?, category_name=?, description=?, amount=?, expense_by=?, expense_by_id=?, payment_Method=?, bank_name=?, slip_no=?, bank_description=? WHERE id = '" + id + "'");
                                ps.setString(1, dpkDate.getValue().toString());
                                ps.setString(2, String.valueOf(expenseCategoryId));
                                ps.setString(3, txtDescription.getText());
                                ps.setDouble(4, val.getValueDouble(txtAmount));
                                ps.setString(5, expenseBy);
                                ps.setString(6, expenseById);
                                ps.setString(7, hTrans.transToEng(cbxPaymentType.getSelectionModel().getSelectedItem()));
                                if (Objects.equals(cbxPaymentType.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))) {
                                    ps.setString(8, txtBankName.getText());
                                    ps.setString(9, txtSlipNo.getText());
                                    ps.setString(10, txtBankDescription.getText());
                                } else {
                                    ps.setString(8, null);
                                    ps.setString(9, null);
                                    ps.setString(10, null);
                                }
                                ps.executeUpdate();
                                ps.getConnection().close();
                                // Mirror of the bank branch: the bank statement row goes, and the
                                // cash register row is updated in place or inserted.
                                deleteBankStatementEntry(bankStatementId);
                                cashRegisterInsert(id, cashRegisterId);
                                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("update_msg"));
                                Platform.runLater(btnClose::fire);
                                clearFields(false);
                                employeeAutoFill();
                                getBankAutoFill();
                                model.getBtnRefresh().fire();
                            }
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }
            } else {
                // English gets a translated title and English text; other languages get a fixed
                // message through showErrorAlertUrdu with an empty title.
                if ("English".equals(model.getLanguageName())) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), "Expense Category does not exists");
                } else {
                    alerts.showErrorAlertUrdu("", "\u0627\u062e\u0631\u0627\u062c\u0627\u062a \u06a9\u06cc \u0642\u0633\u0645 \u0645\u0648\u062c\u0648\u062f \u0646\u06c1\u06cc\u06ba \u06c1\u06d2");
                }
            }
        }
    }

    /**
     * True when at least one tbl_expense_category row has exactly the typed name; any SQL error
     * counts as missing.
     */
    private boolean isExpenseCategoryExit() {
        try {
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = queryByText(con, "SELECT * FROM tbl_expense_category WHERE category_name = ?", txtExpenseCategory);
                if (rs.next()) {
                    return true;
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /**
     * Binds the field's current text as the only parameter, so each query passed here must have
     * exactly one placeholder. The caller's connection owns the statement, and closing it also
     * closes the result set, so results must be read inside the caller's block.
     */
    private ResultSet queryByText(Connection con, String query, JFXTextField field) throws SQLException {
        PreparedStatement ps = con.prepareStatement(query);
        ps.setString(1, field.getText());
        return ps.executeQuery();
    }

    /**
     * Finds the bank statement row tagged EB plus the expense id, as written by bankLedgerInsert;
     * returns 0 when none exists or on error, which the upsert methods treat as insert.
     */
    private int getBankStatementId(int expenseId) {
        int id = 0;
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_bank_statement WHERE ids = 'EB" + expenseId + "'");
            if (rs1.next()) {
                id = rs1.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }

    /**
     * Finds the cash register row tagged EC plus the expense id, as written by cashRegisterInsert;
     * 0 when none exists or on error.
     */
    private int getCashRegisterId(int expenseId) {
        int id = 0;
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_cash_register WHERE ids = 'EC" + expenseId + "'");
            if (rs1.next()) {
                id = rs1.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }

    /**
     * Cash on hand is payment_in minus payment_out summed over the whole register; a NULL sum
     * reads as 0. Example: balance 250, typed 500, stored amount 200 gives 500 - 200 = 300, which
     * exceeds 250, so an alert shows and false is returned. An increase equal to the balance
     * passes.
     */
    private boolean cashCompare() {
        ReturnValue rv = new ReturnValue();
        float totalCash = 0;
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT SUM(payment_in - payment_out) as total FROM tbl_cash_register");
            while (rs1.next()) {
                totalCash = rs1.getFloat("total");
            }
            rs1.close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        if (rv.getValueDouble(txtAmount) - amount > totalCash) {
            if ("English".equals(model.getLanguageName())) {
                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + totalCash + " cash  available");
            } else {
                alerts.showErrorAlertUrdu("", "\u0635\u0631\u0641 '" + totalCash + "' \u0631\u0642\u0645 \u0645\u0648\u062c\u0648\u062f \u06c1\u06d2");
            }
            return false;
        }
        return true;
    }

    /**
     * Balance is summed only over statement rows of the bank whose name matches txtBankName, with
     * the same allowance for the stored amount. An unknown name gives a NULL sum read as 0, so any
     * positive increase fails.
     */
    private boolean bankCashCompare() {
        ReturnValue rv = new ReturnValue();
        float cashInBank = 0;
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs1 = queryByText(con, "SELECT SUM(payment_in - payment_out) as total FROM tbl_bank AS b INNER JOIN tbl_bank_statement AS bs ON bs.bank_name = b.id WHERE b.bank_name =?", txtBankName);
            while (rs1.next()) {
                cashInBank = rs1.getFloat("total");
            }
            rs1.close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        if (rv.getValueDouble(txtAmount) - amount > cashInBank) {
            if ("English".equals(model.getLanguageName())) {
                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + cashInBank + " cash in bank available");
            } else {
                alerts.showErrorAlertUrdu("", " \u0628\u06cc\u0646\u06a9 \u0645\u06cc\u06ba \u0635\u0631\u0641 '" + cashInBank + "' \u0631\u0642\u0645 \u0645\u0648\u062c\u0648\u062f \u06c1\u06d2");
            }
            return false;
        }
        return true;
    }

    /**
     * The fast path also needs a bank name, so cash entries usually reach the detailed checks,
     * which flag the bank name only for bank payments. Example: cash with empty bank name adds no
     * message and returns true; empty date and amount produce "1. <date prompt>" and "2. <amount
     * prompt>". Spender and description are never required, and asterisks are stripped before
     * display.
     */
    private boolean isNotFieldsEmpty() {
        if (dpkDate.getValue() != null
                && !txtExpenseCategory.getText().isEmpty()
                && !txtAmount.getText().isEmpty()
                && cbxPaymentType.getSelectionModel().getSelectedItem() != null
                && !txtBankName.getText().isEmpty()) {
            return true;
        } else {
            String message = "";
            int num = 0;
            if (dpkDate.getValue() == null) {
                num++;
                message += num + ". " + dpkDate.getPromptText() + "\n";
            }
            if (txtExpenseCategory.getText().isEmpty()) {
                num++;
                message += num + ". " + txtExpenseCategory.getPromptText() + "\n";
            }
            if (txtAmount.getText().isEmpty()) {
                num++;
                message += num + ". " + txtAmount.getPromptText() + "\n";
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
            } else {
                alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
                return false;
            }
        }
    }

    /**
     * Suggests staff names plus free-text spender names already used in vew_expense; UNION drops
     * duplicates and the column takes the first select's label, name. The old popup's suggestions
     * are cleared before a new popup replaces it.
     */
    private void employeeAutoFill() {
        SQL sql = new SQL(model);
        if (expenseByAutoList != null) {
            expenseByAutoList.getSuggestions().clear();
            expenseByAutoList = null;
        }
        expenseByAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT name FROM tbl_staff "
                    + "UNION SELECT expense_by FROM vew_expense WHERE "
                    + "expense_by IS NOT NULL AND expense_by != ''");
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            sql.setAutoList(txtMoneySpender, list, expenseByAutoList);
            // When the field leaves the showing scene graph the popup reference is dropped; each
            // call adds another such listener.
            TreeShowing.treeShowing(txtMoneySpender).addListener((ov, oldNode, newNode) -> {
                if (!newNode) {
                    expenseByAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Suggests every category name; called again after the category sub-form closes so a newly
     * added category appears.
     */
    private void categoryAutoFill() {
        SQL sql = new SQL(model);
        if (categoryAutoList != null) {
            categoryAutoList.getSuggestions().clear();
            categoryAutoList = null;
        }
        categoryAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT category_name FROM tbl_expense_category");
            while (rs.next()) {
                list.add(rs.getString("category_name"));
            }
            sql.setAutoList(txtExpenseCategory, list, categoryAutoList);
            TreeShowing.treeShowing(txtExpenseCategory).addListener((ov, oldNode, newNode) -> {
                if (!newNode) {
                    categoryAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * True only when the typed bank has at least one statement row through the join on
     * tbl_bank.id; SQL errors give false.
     */
    private boolean isBankExist() {
        boolean isBankExist = false;
        try (Connection con = dbCon.getConnection()) {
            String query = "SELECT * FROM tbl_bank_statement, tbl_bank WHERE tbl_bank_statement.bank_name=tbl_bank.id AND tbl_bank.bank_name =?";
            ResultSet rs = queryByText(con, query, txtBankName);
            isBankExist = rs.next();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return isBankExist;
    }

    /**
     * Records the cash side as money out: payment_in 0, payment_out the typed amount, tag EC plus
     * expenseId, description "Expense # " plus the id. cId 0 inserts; otherwise row cId is
     * overwritten. It then clears spender, description and amount, so it must run after every read
     * of those fields.
     */
    private void cashRegisterInsert(int expenseId, int cId) {
        ReturnValue val = new ReturnValue();
        try {
            PreparedStatement ps;
            if (cId == 0) {
                ps = dbCon.prepareStatement("INSERT INTO tbl_cash_register (description, payment_in, payment_out, date, ids) VALUES (?, ?, ?, ?, ?)");
            } else {
                ps = dbCon.prepareStatement("UPDATE tbl_cash_register SET description=?, payment_in=?, payment_out=?, date=?, ids=? WHERE id=" + cId);
            }
            ps.setString(1, "Expense # " + expenseId);
            ps.setInt(2, 0);
            ps.setDouble(3, val.getValueDouble(txtAmount));
            ps.setString(4, dpkDate.getValue().toString());
            ps.setString(5, "EC" + expenseId);
            ps.executeUpdate();
            ps.getConnection().close();
            txtMoneySpender.clear();
            txtDescription.clear();
            txtAmount.clear();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Removes one register row by primary key; used when an edited expense moves from cash to
     * bank.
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
     * Records the bank side the same way: the bank_name column gets the tbl_bank id found from
     * txtBankName (0 if not found), slip comes from txtSlipNo, and the tag is EB plus expenseId.
     * bId 0 inserts and any other value updates that row; unlike the cash version it leaves the
     * fields untouched.
     */
    private void bankLedgerInsert(int expenseId, int bId) {
        int bankId = getBankId();
        ReturnValue val = new ReturnValue();
        try {
            PreparedStatement ps;
            if (bId == 0) {
                ps = dbCon.prepareStatement("INSERT INTO tbl_bank_statement(date, ids, bank_name, slip, payment_in, payment_out, description) VALUES (?,?,?,?,?,?,?)");
            } else {
                ps = dbCon.prepareStatement("UPDATE tbl_bank_statement SET date=?, ids=?, bank_name=?, slip=?, payment_in=?, payment_out=?, description=? WHERE id=" + bId);
            }
            ps.setString(1, dpkDate.getValue().toString());
            ps.setString(2, "EB" + expenseId);
            ps.setString(3, String.valueOf(bankId));
            ps.setString(4, txtSlipNo.getText());
            ps.setInt(5, 0);
            ps.setDouble(6, val.getValueDouble(txtAmount));
            ps.setString(7, "Expense # " + expenseId);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Removes one bank statement row by primary key; used when an edited expense moves from bank
     * to cash.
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
     * Start-up setup: limits amount input to decimals, loads all three suggestion lists, sets the
     * date to today, hides close until a host shows it, and fills payment choices with translated
     * cash and bank.
     */
    private void otherVariableAction() {
        InputRestrict input = new InputRestrict();
        input.setFloatingPointValidation(txtAmount);
        employeeAutoFill();
        getBankAutoFill();
        categoryAutoFill();
        SQL sql = new SQL(model);
        sql.configDatePicker(dpkDate);
        Func functions = new Func(model);
        functions.showDateOnClicked(dpkDate);
        dpkDate.setValue(LocalDate.now());
        btnClose.setVisible(false);
        cbxPaymentType.getItems().addAll(hTrans.trans("cash"), hTrans.trans("bank"));
        // Cash is selected before the listener is attached, so this default does not trigger it;
        // the bank fields are already hidden.
        cbxPaymentType.setValue(hTrans.trans("cash"));
        // Any value change, including null from Reset, shows the bank fields only while the bank
        // item is chosen.
        cbxPaymentType.valueProperty().addListener(observable -> {
            if (Objects.equals(cbxPaymentType.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))) {
                txtBankName.setVisible(true);
                txtSlipNo.setVisible(true);
                txtBankDescription.setVisible(true);
            } else {
                txtBankName.setVisible(false);
                txtSlipNo.setVisible(false);
                txtBankDescription.setVisible(false);
            }
        });
    }

    private void load() {
        btnSave.setOnAction(e -> save());
        // Reset does nothing in edit mode, so the loaded record's values cannot be wiped by
        // accident.
        btnDiscard.setOnAction(e -> {
            if (!IsEdit) {
                clearFields(true);
            }
        });
        // Hides the host overlay, removes this form from root and clears the keyboard shortcuts by
        // passing all nulls.
        btnClose.setOnAction(e -> {
            pane.setVisible(false);
            root.getChildren().removeAll(view);
            hView.buttonShortcut(null, null, null, null, null, null);
        });
        // Opens the category form stacked on this view with paneForAdd as backdrop, hands it this
        // view as root and our category field, and replaces its close handler so closing removes
        // it, refreshes category suggestions and reinstalls this form's shortcuts.
        btnCategory.setOnAction(e -> {
            paneForAdd.setVisible(true);
            ExpenseCategoryInsert category = new ExpenseCategoryInsert(model);
            view.getChildren().add(category.getView());
            category.view.setStyle("-fx-background-color:transparent");
            category.root = view;
            category.pane = paneForAdd;
            category.hbxRight.setVisible(true);
            category.btnClose.setVisible(true);
            category.formStatus = true;
            category.txtCategory = txtExpenseCategory;
            category.btnClose.setOnAction(event -> {
                paneForAdd.setVisible(false);
                view.getChildren().remove(category.getView());
                categoryAutoFill();
                hView.buttonShortcut(btnSave, null, null, null, btnDiscard, btnClose);
            });
        });
        hView.buttonShortcut(btnSave, null, null, null, btnDiscard, btnClose);
        otherVariableAction();
        // Deferred so that IsEdit, id and field values set by the host after the constructor are
        // in place; in edit mode it then loads the bank fields.
        Platform.runLater(() -> {
            txtMoneySpender.requestFocus();
            if (IsEdit) {
                getBankDetail();
            }
        });
    }

    /**
     * Only for bank expenses: shows the bank fields and fills them from the stored tbl_expense row
     * for id; a cash expense leaves them hidden and empty.
     */
    private void getBankDetail() {
        if (Objects.equals(cbxPaymentType.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))) {
            txtBankName.setVisible(true);
            txtSlipNo.setVisible(true);
            txtBankDescription.setVisible(true);
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_expense WHERE id = '" + id + "'");
                if (rs.next()) {
                    txtBankName.setText(rs.getString("bank_name"));
                    txtSlipNo.setText(rs.getString("slip_no"));
                    txtBankDescription.setText(rs.getString("bank_description"));
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Each suggestion shows a bank name and its balance as "[Bal <sum in minus sum out>]"
     * formatted by getQtyVal. Only banks with statement rows appear, because of the inner join.
     */
    private void getBankAutoFill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        if (bankAutoList != null) {
            bankAutoList.getSuggestions().clear();
            bankAutoList = null;
        }
        bankAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<AnchorPane> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT bank_name, SUM(payment_in) - SUM(payment_out) AS total FROM tbl_bank AS b INNER JOIN tbl_bank_statement AS bs ON bs.bank_name = b.id GROUP BY bank_name");
            while (rs.next()) {
                Text lblProduct = new Text(rs.getString("bank_name"));
                Text lblQty = new Text("[Bal " + formatter.getQtyVal(rs.getDouble("total")).toPlainString() + "]");
                list.add(sql.getListItem(lblProduct, lblQty));
            }
            sql.setAutoList1(txtBankName, list, bankAutoList, null, null);
            TreeShowing.treeShowing(txtBankName).addListener((ov, oldNode, newNode) -> {
                if (!newNode) {
                    bankAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * true (Reset) also clears the payment type, which through the listener hides the bank fields;
     * false (after save) keeps it. The date always returns to today and focus moves to the spender
     * field.
     */
    private void clearFields(boolean status) {
        if (status) {
            cbxPaymentType.setValue(null);
        }
        dpkDate.setValue(LocalDate.now());
        txtDescription.clear();
        txtAmount.clear();
        txtMoneySpender.clear();
        txtExpenseCategory.clear();
        txtBankName.clear();
        txtSlipNo.clear();
        txtBankDescription.clear();
        txtMoneySpender.requestFocus();
    }

    /**
     * Returns the id of the tbl_bank row named in txtBankName, the last one if several match, or 0
     * when none match or on error.
     */
    private int getBankId() {
        int id = 0;
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = queryByText(con, "SELECT * FROM tbl_bank WHERE bank_name =?", txtBankName);
            while (rs.next()) {
                id = rs.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }

}
