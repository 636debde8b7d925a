/*
 * Builds and runs a JavaFX form that records a new expense or edits an existing one, and writes
 * each expense both to tbl_expense and to a cash-register or bank-statement ledger row. The
 * constructor lays out the form, wires the buttons and fills the suggestion lists; after that, the
 * Save button drives save(). save() validates the fields, checks the cash or bank balance,
 * resolves the category and the spender to ids, and writes the expense. It then upserts the
 * matching ledger row, which is linked back by the key "EC" or "EB" plus the expense id. Callers
 * must set the public fields root, pane, amount and, when editing, IsEdit and id.
 */
package com.briverio.esalesanalyst.module.expense;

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
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.expense.category.ExpenseCategoryInsert;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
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
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * Every query opens its own connection through the shared Connection helper. Form state lives only
 * in the controls, so save() and the ledger helpers read the same fields and must run before the
 * fields are cleared.
 */
public class ExpenseInsert {

    /**
     * Top node handed to callers through getView(); it stacks the form under the dimming overlay
     * paneForAdd.
     */
    public StackPane view;
    private VBox vbxMain, content;
    private HBox hbxHeader;
    public Label lblHeader;

    public HBox hbxRight;
    public JFXButton btnClose;
    private GridPane gdpExpenses;
    public JFXDatePicker dpkDate;
    public JFXTextField txtMoneySpender;
    private HBox hbxCategory;
    public JFXComboBox cbxExpenseCategory;
    private JFXButton btnCategory;
    public JFXTextField txtAmount;
    public JFXComboBox cbxPaymentType;
    public JFXTextField txtDescription;
    public JFXTextField txtBankName, txtSlipNo, txtBankDescription;
    private HBox hbxFooter;
    private JFXButton btnSave;
    public JFXButton btnDiscard;
    private HBox hbxImage = new HBox();

    /**
     * root and pane come from the caller: the close handler hides pane and detaches view from
     * root, so both must be set before btnClose fires.
     */
    public StackPane root;
    public Pane pane, paneForAdd;
    /**
     * Read by save(), by the Discard handler and by the deferred check in load(). It must
     * therefore be set right after construction, before the UI pulse that runs that check.
     */
    public boolean IsEdit;

    /**
     * Id of the tbl_expense row being edited. It is used in the UPDATE's WHERE clause and to find
     * the linked ledger rows keyed "EC"+id and "EB"+id.
     */
    public int id;
    public JFXAutoCompletePopup expenseByAutoAuto, bankAutoList;
    /**
     * Subtracted from the entered amount in both balance checks. It is never assigned in this
     * class, so the creator must supply it before Save is pressed.
     */
    public AtomicReference<Double> amount;

    private Model model;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    /**
     * The helpers are created before initUI because initUI translates prompt texts and ends by
     * calling load(), which queries the database for the suggestion lists.
     */
    public ExpenseInsert(Model model) {
        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new Connection(model);
        expenseByAutoAuto = new JFXAutoCompletePopup();
        bankAutoList = new JFXAutoCompletePopup();
        view = new StackPane();
        initUI(view);
    }

    /**
     * Grid layout: row 0 holds date and spender, row 1 category (+ button) and amount, row 2
     * payment method and description, and rows 3–4 the bank name, slip and bank description
     * fields, which start hidden.
     */
    private void initUI(StackPane view) {
        view.setStyle("-fx-background-color: #DBE0E7");
        vbxMain = new VBox();
        vbxMain.setAlignment(Pos.CENTER);

        content = new VBox(15);
        content.setPrefWidth(700);
        content.setMaxWidth(700);
        content.setPadding(new Insets(10));

        hbxHeader = new HBox();
        hbxHeader.setPadding(new Insets(10));

        hbxRight = new HBox(10);
        btnClose = new JFXButton();
        hbxImage = new HBox();
        btnClose.setGraphic(hbxImage);
        hbxImage.setPrefWidth(35);
        hbxImage.setPrefHeight(35);

        hbxCategory = new HBox(10);
        paneForAdd = new Pane();
        paneForAdd.setStyle("-fx-background-color: black; -fx-opacity: 0.30");
        paneForAdd.setVisible(false);

        gdpExpenses = new GridPane();
        gdpExpenses.setStyle("-fx-background-color: white;");
        gdpExpenses.setHgap(15);
        // English gets a vertical gap of 20 and every other language 24.
        if (model.getLanguageName().equals("English")) {
            gdpExpenses.setVgap(20);
        } else {
            gdpExpenses.setVgap(24);
        }
        hbxRight.getStyleClass().add("hbxRight-Button");
        gdpExpenses.setPrefWidth(1000);
        gdpExpenses.setMaxWidth(1000);
        dpkDate = new JFXDatePicker();
        dpkDate.setPrefWidth(500);
        gdpExpenses.add(dpkDate, 0, 0);
        txtMoneySpender = new JFXTextField();
        gdpExpenses.add(txtMoneySpender, 1, 0);
        txtMoneySpender.setPrefWidth(500);

        cbxExpenseCategory = new JFXComboBox();
        HBox.setHgrow(cbxExpenseCategory, Priority.ALWAYS);
        hbxCategory.setPrefWidth(500);
        btnCategory = new JFXButton("+");
        btnCategory.setFocusTraversable(false);
        hbxCategory.getChildren().addAll(cbxExpenseCategory, btnCategory);
        gdpExpenses.add(hbxCategory, 0, 1);
        txtAmount = new JFXTextField();
        txtAmount.setPrefWidth(500);
        gdpExpenses.add(txtAmount, 1, 1);

        cbxPaymentType = new JFXComboBox();
        gdpExpenses.add(cbxPaymentType, 0, 2);
        cbxPaymentType.setPrefWidth(500);
        txtDescription = new JFXTextField();
        txtDescription.setPrefWidth(500);
        gdpExpenses.add(txtDescription, 1, 2);

        txtBankName = new JFXTextField();
        txtBankName.setPrefWidth(500);
        gdpExpenses.add(txtBankName, 0, 3);
        txtBankName.setVisible(false);
        txtBankDescription = new JFXTextField();
        txtBankDescription.setPrefWidth(500);
        gdpExpenses.add(txtBankDescription, 0, 4);
        txtBankDescription.setVisible(false);
        // All three bank fields take their managed flag from txtBankName's visibility, so hiding
        // the bank name also removes the space of rows 3 and 4 from the layout.
        txtBankDescription.managedProperty().bind(txtBankName.visibleProperty());
        txtBankName.managedProperty().bind(txtBankName.visibleProperty());
        txtSlipNo = new JFXTextField();
        txtSlipNo.managedProperty().bind(txtBankName.visibleProperty());
        txtSlipNo.setPrefWidth(500);
        gdpExpenses.add(txtSlipNo, 1, 3);
        txtSlipNo.setVisible(false);

        hbxFooter = new HBox(10);
        lblHeader = new Label(hTrans.trans("mc_add_expense_cm"));
        dpkDate.setPromptText(hTrans.trans("a_date"));
        txtMoneySpender.setPromptText(hTrans.trans("expense_by"));
        cbxExpenseCategory.setPromptText(hTrans.trans("a_expense_category"));
        txtAmount.setPromptText(hTrans.trans("a_amount"));
        cbxPaymentType.setPromptText(hTrans.trans("payment_method"));
        txtDescription.setPromptText(hTrans.trans("description"));
        txtBankName.setPromptText(hTrans.trans("a_bank_name"));
        txtSlipNo.setPromptText(hTrans.trans("slip_no"));
        txtBankDescription.setPromptText(hTrans.trans("bank_description"));
        btnSave = new JFXButton(hTrans.trans("save"));
        btnDiscard = new JFXButton(hTrans.trans("reset"));

        // The header style class depends on the language; styleFields() later adds label_Header on
        // top of whichever class is chosen here.
        if ("Urdu".equals(model.getLanguageName())) {
            lblHeader.getStyleClass().add("label_urdhader");
        } else {
            lblHeader.getStyleClass().add("label_hader");
        }

        styleFields();
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        btnDiscard.managedProperty().bind(btnDiscard.visibleProperty());
        hbxImage.setPrefWidth(35);
        hbxImage.setPrefHeight(35);
        // paneForAdd is added after vbxMain, so when it is made visible it sits over the form and
        // dims it while the category dialog is open.
        view.getChildren().addAll(vbxMain, paneForAdd);
        vbxMain.getChildren().addAll(content);
        content.getChildren().addAll(hbxHeader, gdpExpenses, hbxFooter);
        hbxHeader.getChildren().addAll(lblHeader, hbxRight);
        hbxRight.getChildren().add(btnClose);
        hbxFooter.getChildren().addAll(btnSave, btnDiscard);

        // load() runs last because its handlers and list loaders refer to controls created above.
        load();
    }

    public StackPane getView() {
        return view;
    }

    private void styleFields() {
        lblHeader.getStyleClass().add("label_Header");
        content.getStyleClass().add("Contentradius");
        hbxHeader.getStyleClass().add("hbx_Header");
        hbxRight.getStyleClass().add("hbx_Right");
        btnClose.getStyleClass().add("btnCancel");
        hbxImage.getStyleClass().add("ImgClose");
        hbxFooter.getStyleClass().add("hbx_Futter");
        btnCategory.getStyleClass().add("jfx-add-button");
    }

    /**
     * Three paths: a new bank expense, a new cash expense, and an edit. Each one validates, checks
     * the balance, looks up the category and staff ids, writes tbl_expense, then writes the ledger
     * row, shows the alert, resets the form and fires the shared refresh button.
     */
    private void save() {
        ReturnValue val = new ReturnValue();
        SQL sql = new SQL(model);
        // Stops silently here when isNotFieldsEmpty() has already shown the missing-fields alert.
        if (isNotFieldsEmpty()) {
            if (!IsEdit) {
                // The null guard comes before equals() because a discard or reset can leave the
                // payment type empty.
                if (cbxPaymentType.getSelectionModel().getSelectedItem() != null && cbxPaymentType.getSelectionModel().getSelectedItem().equals(hTrans.trans("bank"))) {
                    try (java.sql.Connection con = dbCon.getConnection()) {
                        // A bank counts as existing only when it already has at least one
                        // statement row; otherwise an error alert is shown and nothing is written.
                        if (isBankExist()) {
                            int expense_Category_id = 0;
                            PreparedStatement categoryPs = con.prepareStatement("SELECT id FROM tbl_expense_category  WHERE category_name=?");
                            categoryPs.setString(1, cbxExpenseCategory.getSelectionModel().getSelectedItem().toString());
                            ResultSet rs2 = categoryPs.executeQuery();
                            // If several categories share a name, the id of the last row read is
                            // kept. With no match the id stays 0 and is still stored.
                            while (rs2.next()) {
                                expense_Category_id = rs2.getInt("id");
                            }
                            // A false result means bankCashCompare() has already shown the
                            // insufficient-balance alert, so the method ends without an insert.
                            if (bankCashCompare()) {
                                String expenseBy = "";
                                String expenseById = "";
                                try (java.sql.Connection staffCon = dbCon.getConnection()) {
                                    PreparedStatement staffPs = staffCon.prepareStatement("SELECT id FROM tbl_staff WHERE name = ?");
                                    staffPs.setString(1, txtMoneySpender.getText());
                                    ResultSet rs = staffPs.executeQuery();
                                    // A spender name that matches a staff row is stored as
                                    // expense_by_id with expense_by null. Free text such as a
                                    // visitor's name is stored as expense_by with expense_by_id
                                    // null, so exactly one of the two columns is set.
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
                                // This statement comes from the helper, not from con, so the
                                // try-with-resources does not cover its connection; the close
                                // after executeUpdate handles it.
                                PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_expense(date, category_name, description, amount, expense_by,expense_by_id,payment_Method, bank_name, slip_no, bank_description) VALUES (?,?,?,?,?,?,?,?,?,?)");
                                ps.setString(1, dpkDate.getValue().toString());
                                ps.setString(2, String.valueOf(expense_Category_id));
                                ps.setString(3, txtDescription.getText());
                                ps.setDouble(4, val.getValuDouble(txtAmount));
                                ps.setString(5, expenseBy);
                                ps.setString(6, expenseById);
                                ps.setString(7, String.valueOf(cbxPaymentType.getSelectionModel().getSelectedItem()));
                                ps.setString(8, txtBankName.getText());
                                ps.setString(9, txtSlipNo.getText());
                                ps.setString(10, txtBankDescription.getText());
                                ps.executeUpdate();
                                ps.getConnection().close();
                                // The new expense's id is taken as the table's highest id. It
                                // becomes the "EB" link key of the bank statement row.
                                final int expenceId = sql.getModuleMaxId("tbl_expense");

                                // A zero amount still saves the expense but creates no ledger row.
                                if (val.getValuDouble(txtAmount) > 0) {
                                    bankLedgerInsert(expenceId, 0);
                                }
                                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                                // Passing false keeps the date and the payment method, so several
                                // expenses of the same day and method can be entered one after
                                // another.
                                clearFields(false);
                                employeeAutoFill();//update employee auto list
                                getBankAutoFill();
                                // Fires the shared refresh button so that other views listing
                                // expenses reload.
                                model.getBtnRefresh().fire();
                            }
                        } else {
                            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("bank_not_exit"));
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                } else {
                    // Every payment type other than bank takes this path, including the default
                    // "cash".
                    try (java.sql.Connection con = dbCon.getConnection()) {
                        int expense_Category_id = 0;
                        PreparedStatement categoryPs = con.prepareStatement("SELECT id FROM tbl_expense_category  WHERE category_name=?");
                        categoryPs.setString(1, cbxExpenseCategory.getSelectionModel().getSelectedItem().toString());
                        ResultSet rs2 = categoryPs.executeQuery();
                        while (rs2.next()) {
                            expense_Category_id = rs2.getInt("id");
                        }

                        // With the cash path, the cash register total is checked instead of a bank
                        // balance.
                        if (cashCompare()) {
                            String expenseBy = "";
                            String expenseById = "";
                            try (java.sql.Connection staffCon = dbCon.getConnection()) {
                                PreparedStatement staffPs = staffCon.prepareStatement("SELECT id FROM tbl_staff WHERE name = ?");
                                staffPs.setString(1, txtMoneySpender.getText());
                                ResultSet rs = staffPs.executeQuery();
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

                            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_expense(date, category_name, description, amount, expense_by,expense_by_id,payment_Method, bank_name, slip_no, bank_description) VALUES (?,?,?,?,?,?,?,?,?,?)");
                            ps.setString(1, dpkDate.getValue().toString());
                            ps.setString(2, String.valueOf(expense_Category_id));
                            ps.setString(3, txtDescription.getText());
                            ps.setDouble(4, val.getValuDouble(txtAmount));
                            ps.setString(5, expenseBy);
                            ps.setString(6, expenseById);
                            ps.setString(7, String.valueOf(cbxPaymentType.getSelectionModel().getSelectedItem()));
                            // A cash expense carries no bank details, so the three bank columns
                            // are written as NULL.
                            ps.setString(8, null);
                            ps.setString(9, null);
                            ps.setString(10, null);
                            ps.executeUpdate();
                            ps.getConnection().close();

                            final int expenceId = sql.getModuleMaxId("tbl_expense");
                            if (val.getValuDouble(txtAmount) > 0) {
                                // cashRegisterInsert() reads txtAmount and the date and then
                                // clears the amount, spender and description, so it must run after
                                // the INSERT above has read them.
                                cashRegisterInsert(expenceId, 0);
                            }
                            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                            clearFields(false);
                            employeeAutoFill();
                            getBankAutoFill();
                            model.getBtnRefresh().fire();
                        }//cash compare if end
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }

            } //!isEdit if end
            else {
                // The matching balance check runs before any write; a false result returns after
                // its alert has already been shown.
                if (cbxPaymentType.getSelectionModel().getSelectedItem() == hTrans.trans("bank") ? !bankCashCompare() : !cashCompare()) {
                    return;
                }
                // In this path an SQLException from the category lookup, the staff lookup or the
                // UPDATE reaches the outer catch and skips everything after the failing step.
                try (java.sql.Connection con = dbCon.getConnection()) {
                    int expenseCategoryId = 0;
                    PreparedStatement categoryPs = con.prepareStatement("SELECT id FROM tbl_expense_category  WHERE category_name=?");
                    categoryPs.setString(1, cbxExpenseCategory.getSelectionModel().getSelectedItem().toString());
                    ResultSet rs2 = categoryPs.executeQuery();
                    if (rs2.next()) {
                        expenseCategoryId = rs2.getInt("id");
                    }
                    // Both link ids are read before the ledger changes below. A result of 0 means
                    // no linked row exists, and the upsert helpers then insert instead of update.
                    int cashRegisterId = getCashRegistId(id);
                    int bankStatementId = getBankStatementId(id);

                    String expenseBy = "";
                    String expenseById = "";
                    try (java.sql.Connection staffCon = dbCon.getConnection()) {
                        PreparedStatement staffPs = staffCon.prepareStatement("SELECT id FROM tbl_staff WHERE name = ?");
                        staffPs.setString(1, txtMoneySpender.getText());
                        ResultSet rs = staffPs.executeQuery();
                        if (rs.next()) {
                            expenseBy = null;
                            expenseById = rs.getString("id");
                        } else {
                            expenseById = null;
                            expenseBy = txtMoneySpender.getText();
                        }
                    }

                    // The expense id is concatenated into the WHERE clause; the other values are
                    // bound as parameters.
                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_expense SET date=?, category_name=?, description=?, amount=?, expense_by=?,expense_by_id=?,payment_Method=?, bank_name=?, slip_no=?, bank_description=? WHERE id = '" + id + "'");
                    ps.setString(1, dpkDate.getValue().toString());
                    ps.setString(2, String.valueOf(expenseCategoryId));
                    ps.setString(3, txtDescription.getText());
                    ps.setDouble(4, val.getValuDouble(txtAmount));
                    ps.setString(5, expenseBy);
                    ps.setString(6, expenseById);
                    ps.setString(7, String.valueOf(cbxPaymentType.getSelectionModel().getSelectedItem()));
                    // Bank details are kept only when the form is on bank; switching to cash
                    // writes NULL into them.
                    if (cbxPaymentType.getSelectionModel().getSelectedItem() == hTrans.trans("bank")) {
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
                    //--Bank/Cash module
                    if (cbxPaymentType.getSelectionModel().getSelectedItem() == hTrans.trans("bank")) {
                        // Moving an expense to bank deletes its cash-register row and then updates
                        // the bank row, or inserts one when bankStatementId is 0. The cash branch
                        // below does the reverse. With no matching row, the DELETE with id 0
                        // affects no row.
                        PreparedStatement delPs = dbCon.prepareStatement("DELETE FROM tbl_cash_register WHERE id = ?");
                        delPs.setInt(1, cashRegisterId);
                        delPs.executeUpdate();
                        delPs.getConnection().close();
                        bankLedgerInsert(id, bankStatementId);
                    } else if (cbxPaymentType.getSelectionModel().getSelectedItem() == hTrans.trans("cash")) {
                        PreparedStatement delPs = dbCon.prepareStatement("DELETE FROM tbl_bank_statement WHERE id = ?");
                        delPs.setInt(1, bankStatementId);
                        delPs.executeUpdate();
                        delPs.getConnection().close();
                        cashRegisterInsert(id, cashRegisterId);
                    }
                    //--Bank/Cash module
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("update_msg"));
                    // Closes the form through its close handler after an update. The form's fields
                    // are still cleared and the lists reloaded afterwards.
                    btnClose.fire();
                    clearFields(false);
                    employeeAutoFill();
                    getBankAutoFill();
                    model.getBtnRefresh().fire();
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            } //else end
        }
    }

    /**
     * Finds the bank-statement row linked to an expense through its ids key "EB"+expenseId, for
     * example "EB42". Returns 0 when there is none or when the query fails.
     */
    private int getBankStatementId(int expenseId) {
        int id = 0;
        try (java.sql.Connection con = dbCon.getConnection()) {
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
     * Same lookup in the cash register with the key "EC"+expenseId. It also returns 0 when there
     * is no row or the query fails, and callers read 0 as "insert a new row".
     */
    private int getCashRegistId(int expenseId) {
        int id = 0;
        try (java.sql.Connection con = dbCon.getConnection()) {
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
     * Returns false and shows an alert when the net cash needed exceeds the cash on hand. Example:
     * cash total 500, entered 800 and amount 200 gives 600 > 500, so it is rejected; with amount
     * 300 it is 500, which is not greater, so it is accepted.
     */
    private boolean cashCompare() {
        SQL sql = new SQL(model);
        ReturnValue rv = new ReturnValue();
        float totalCash = 0;
        try (java.sql.Connection con = dbCon.getConnection()) {
            // Cash on hand is the sum of every register row's payment_in minus payment_out. A
            // failed query leaves the total at 0.
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT SUM(payment_in - payment_out) as total FROM tbl_cash_register");
            while (rs1.next()) {
                totalCash = rs1.getFloat("total");
            }
            rs1.close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // Uses amount.get() unboxed, so a null in the reference throws here.
        if ((rv.getValuDouble(txtAmount) - amount.get()) > totalCash) {
            if ("English".equals(model.getLanguageName())) {
                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + totalCash + " cash  avaialable");
            } else {
                alerts.showErrorAlertUrdu("", "صرف '" + totalCash + "' رقم موجود ہے");
            }
            return false;
        }
        return true;
    }

    /**
     * Same test as cashCompare(), but against the balance of the single bank named in txtBankName.
     */
    private boolean bankCashCompare() {
        SQL sql = new SQL(model);
        ReturnValue rv = new ReturnValue();
        float cashInBank = 0;
        try (java.sql.Connection con = dbCon.getConnection()) {
            // Joins the statements to the bank by id and filters by the typed bank name. An
            // unknown name or no statements gives a SQL NULL sum, which getFloat reads as 0.
            PreparedStatement ps = con.prepareStatement("SELECT SUM(payment_in - payment_out) as total FROM tbl_bank AS b INNER JOIN tbl_bank_statement AS bs ON bs.bank_name = b.id WHERE b.bank_name = ?");
            ps.setString(1, txtBankName.getText());
            ResultSet rs1 = ps.executeQuery();
            while (rs1.next()) {
                cashInBank = rs1.getFloat("total");
            }
            rs1.close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        // Example: bank balance 1000, entered 1200, amount 0 gives 1200 > 1000, so an alert is
        // shown and false is returned.
        if ((rv.getValuDouble(txtAmount) - amount.get()) > cashInBank) {
            if ("English".equals(model.getLanguageName())) {
                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + cashInBank + " cash in bank avaialable");
            } else {
                alerts.showErrorAlertUrdu("", " بینک میں صرف '" + cashInBank + "' رقم موجود ہے");
            }
            return false;
        }

        return true;
    }

    /**
     * Returns true when the form can be saved. Otherwise it shows one alert that lists every
     * missing field, numbered in form order.
     */
    private boolean isNotFieldsEmpty() {
        // The non-short-circuit | evaluates every operand. An empty bank name alone also enters
        // this block; for a cash payment no line is added then, and true is returned below.
        if (dpkDate.getValue() == null | cbxExpenseCategory.getSelectionModel().getSelectedItem() == null | txtAmount.getText().isEmpty() | cbxPaymentType.getSelectionModel().getSelectedItem() == null | txtBankName.getText().isEmpty()//if any field is empty
                ) {
            String message = "";
            int num = 0;

            if (dpkDate.getValue() == null) {
                num++;
                message += num + ". " + dpkDate.getPromptText() + "\n";
            }
            if (cbxExpenseCategory.getSelectionModel().getSelectedItem() == null) {
                num++;
                message += num + ". " + cbxExpenseCategory.getPromptText() + "\n";
            }
            if (txtAmount.getText().isEmpty()) {
                num++;
                message += num + ". " + txtAmount.getPromptText() + "\n";
            }
            if (cbxPaymentType.getSelectionModel().getSelectedItem() == null) {
                num++;
                message += num + ". " + cbxPaymentType.getPromptText() + "\n";
            }
            // The bank name is required only when the payment type is the translated bank label.
            if (cbxPaymentType.getSelectionModel().getSelectedItem() == hTrans.trans("bank") && txtBankName.getText().isEmpty()) {
                num++;
                message += num + ". " + txtBankName.getPromptText() + "\n";
            }
            // An empty message means that only the bank name was empty while bank was not
            // selected, so the form is still valid.
            if (message.isEmpty()) {
                return true;
            } else {
                // Asterisks are stripped from the prompt texts before they are shown in the alert.
                alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
                return false;
            }
        }
        return true;
    }

    /**
     * Spender suggestions merge staff names with free-text spenders from earlier expenses. UNION
     * removes duplicates, and the merged column takes the first SELECT's name "name".
     */
    private void employeeAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT name FROM tbl_staff UNION SELECT expense_by FROM vew_expense WHERE expense_by IS NOT NULL AND expense_by != ''");
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            sql.setAutoList(txtMoneySpender, list, expenseByAutoAuto);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The join needs a matching statement row, so a bank record with no statements yet returns
     * false.
     */
    private boolean isBankExist() {
        boolean isBankExist = false;
        try (java.sql.Connection con = dbCon.getConnection()) {
            SQL sql = new SQL(model);
            String query = "SELECT * FROM tbl_bank_statement, tbl_bank WHERE tbl_bank_statement.bank_name=tbl_bank.id AND tbl_bank.bank_name = ?";
            PreparedStatement ps = con.prepareStatement(query);
            ps.setString(1, txtBankName.getText());
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                isBankExist = true;
            } else {
                isBankExist = false;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return isBankExist;
    }

    /**
     * With cId 0 it inserts a new register row; otherwise it overwrites row cId. Both record the
     * expense as money out (payment_in 0, payment_out the amount) and tag the row "EC"+expenseId
     * so it can be found again.
     */
    private void cashRegisterInsert(int expenseId, int cId) {
        ReturnValue val = new ReturnValue();
        SQL sql = new SQL(model);
        try {
            if (cId == 0) {
                PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_cash_register(description, payment_in, payment_out, date, ids) VALUES (?,?,?,?,?)");
                ps.setString(1, "Expense # " + expenseId);
                ps.setInt(2, 0);
                ps.setDouble(3, val.getValuDouble(txtAmount));
                ps.setString(4, dpkDate.getValue().toString());
                ps.setString(5, "EC" + expenseId);
                ps.executeUpdate();
                ps.getConnection().close();
            } else {
                PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_cash_register SET description=?, payment_in=?, payment_out=?, date=?, ids=? WHERE id=" + cId);
                ps.setString(1, "Expense # " + expenseId);
                ps.setInt(2, 0);
                ps.setDouble(3, val.getValuDouble(txtAmount));
                ps.setString(4, dpkDate.getValue().toString());
                ps.setString(5, "EC" + expenseId);
                ps.executeUpdate();
                ps.getConnection().close();
            }

            // Clearing here happens in addition to clearFields() in save(); txtAmount must not be
            // read again after this point.
            txtMoneySpender.clear();
            txtDescription.clear();
            txtAmount.clear();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    //EXPENSE BANK LEDGER
    private void bankLedgerInsert(int expenseId, int bId) {
        // The bank's id is resolved from the typed name before the write; an unknown name yields
        // 0, which is stored as the bank reference.
        SQL sql = new SQL(model);
        int bankId = getBankId();
        ReturnValue val = new ReturnValue();

        try {
            // Mirrors cashRegisterInsert(): 0 means insert, any other value updates that statement
            // row. The row is tagged "EB"+expenseId and records the amount as payment_out.
            if (bId == 0) {
                PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_bank_statement(date, ids, bank_name, slip, payment_in, payment_out, description) VALUES (?,?,?,?,?,?,?)");
                ps.setString(1, dpkDate.getValue().toString());
                ps.setString(2, "EB" + expenseId);
                ps.setString(3, String.valueOf(bankId));
                ps.setString(4, txtSlipNo.getText());
                ps.setInt(5, 0);
                ps.setDouble(6, val.getValuDouble(txtAmount));
                ps.setString(7, "Expense # " + expenseId);
                ps.executeUpdate();
                ps.getConnection().close();

            } else {
                PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_bank_statement SET date=?, ids=?, bank_name=?, slip=?, payment_in=?, payment_out=?, description=? WHERE id=" + bId);
                ps.setString(1, dpkDate.getValue().toString());
                ps.setString(2, "EB" + expenseId);
                ps.setString(3, String.valueOf(bankId));
                ps.setString(4, txtSlipNo.getText());
                ps.setInt(5, 0);
                ps.setDouble(6, val.getValuDouble(txtAmount));
                ps.setString(7, "Expense # " + expenseId);
                ps.executeUpdate();
                ps.getConnection().close();
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Final setup after the buttons are wired. It restricts the amount to floating-point input,
     * loads the spender, bank and category lists, sets up the date picker with today as the value,
     * and fills the payment methods.
     */
    private void otherVariableAction() {
        InputRestrict input = new InputRestrict();
        input.setFloatingPointValidation(txtAmount);
        employeeAutoFill();
        getBankAutoFill();
        autoExpenseCategoryName();
        SQL sql = new SQL(model);
        sql.configDatePicker(dpkDate);
        Func functions = new Func(model);
        functions.showDateOnClicked(dpkDate);
        dpkDate.setValue(LocalDate.now());
        // The close button starts hidden; a host that opens this form as an overlay has to make it
        // visible.
        btnClose.setVisible(false);

        //ADD  PAYMENT METHODS
        cbxPaymentType.getItems().addAll(hTrans.trans("cash"), hTrans.trans("bank"));
        // Cash is preselected, so the bank fields stay hidden until the user switches to bank.
        cbxPaymentType.setValue(hTrans.trans("cash"));
        // Each change of payment method shows or hides the three bank fields together. Their
        // managed bindings make the rows collapse with them.
        cbxPaymentType.valueProperty().addListener(observable -> {
            if (cbxPaymentType.getSelectionModel().getSelectedItem() == hTrans.trans("bank")) {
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

    /**
     * Wires the buttons and registers the keyboard shortcuts through View.buttonShortcut, then
     * runs the remaining setup.
     */
    private void load() {
        btnSave.setOnAction((ActionEvent event) -> {
            save();
        });
        // Reset does nothing in edit mode, so the loaded values cannot be wiped. In add mode it
        // also resets the date and the payment method.
        btnDiscard.setOnAction((ActionEvent event) -> {
            if (!IsEdit) {
                clearFields(true);
            }
        });
        // Passing all nulls to buttonShortcut unregisters this form's shortcuts when it is closed.
        btnClose.setOnAction((ActionEvent event) -> {
            pane.setVisible(false);
            root.getChildren().removeAll(view);
            hView.buttonShortcut(null, null, null, null, null, null);
        });

        //category add button
        btnCategory.setOnAction((ActionEvent event) -> {
            // Opens the category form on top of this one, behind the same dimming overlay, and
            // routes its close button back here.
            paneForAdd.setVisible(true);
            ExpenseCategoryInsert category = new ExpenseCategoryInsert(model);
            view.getChildren().add(category.getView());
            category.view.setStyle("-fx-background-color:transparent");
            category.root = view;
            category.pane = paneForAdd;
            category.hbxRight.setVisible(true);
            category.btnClose.setVisible(true);
            category.btnClose.setOnAction((ActionEvent event1) -> {
                paneForAdd.setVisible(false);
                view.getChildren().remove(category.getView());
                // The list is cleared before reloading because autoExpenseCategoryName() only
                // appends, which would otherwise duplicate entries and leave out newly added
                // categories.
                cbxExpenseCategory.getItems().clear();
                autoExpenseCategoryName();
                // Restores this form's shortcuts, which the category form had taken over while it
                // was open.
                hView.buttonShortcut(btnSave, null, null, null, btnDiscard, btnClose);
            });
        });
        hView.buttonShortcut(btnSave, null, null, null, btnDiscard, btnClose);
        otherVariableAction();

        //IF IS EDIT  = true
        Platform.runLater(()
                -> {
            // Deferred with runLater because load() runs inside the constructor while IsEdit is
            // still false. The check sees the value the caller sets right after construction.
            if (IsEdit) {
                getBankDetail();
            }
        });
    }

    /**
     * In edit mode the bank fields are shown and filled from the stored expense, but only when the
     * caller has already set the payment type to bank.
     */
    private void getBankDetail() {
        if (cbxPaymentType.getSelectionModel().getSelectedItem() == hTrans.trans("bank")) {
            txtBankName.setVisible(true);
            txtSlipNo.setVisible(true);
            txtBankDescription.setVisible(true);
            try (java.sql.Connection con = dbCon.getConnection()) {
                // Only the first row for the id is used; fields stay empty when none is found.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_expense WHERE id = '" + id + "'");
                if (rs.next()) {
                    txtBankName.setText(rs.getString("bank_name"));
                    // The hide is queued to run after the text change has been processed, so the
                    // bank suggestion popup does not stay open over the filled field.
                    Platform.runLater(() -> bankAutoList.hide());
                    txtSlipNo.setText(rs.getString("slip_no"));
                    txtBankDescription.setText(rs.getString("bank_description"));

                }
            } catch (SQLException ex) {
                Logger.getLogger(ExpenseInsert.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Builds one suggestion row per bank: the name label grows to fill the row, and the net
     * balance is shown on the right as "[Bal x]".
     */
    private void getBankAutoFill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<HBox> list = new ArrayList<>();
            // Banks without any statement row drop out of the inner join and are never suggested.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT bank_name, SUM(payment_in) - SUM(payment_out) AS total FROM tbl_bank AS b INNER JOIN tbl_bank_statement AS bs ON bs.bank_name = b.id GROUP BY bank_name");
            while (rs.next()) {
                HBox hbx = new HBox();
                Label lblProduct = new Label(rs.getString("bank_name"));
                Label lblQty = new Label("[Bal " + formatter.getQtyVal(rs.getDouble("total")).toPlainString() + "]");

                lblProduct.setMaxWidth(Double.MAX_VALUE);

                HBox.setHgrow(lblProduct, Priority.ALWAYS);
                hbx.getChildren().addAll(lblProduct, lblQty);
                list.add(hbx);
            }
            // Both callbacks passed to setAutoList1 are empty, so choosing a suggestion triggers
            // no further action here.
            sql.setAutoList1(txtBankName, list, bankAutoList, () -> {
            }, () -> {
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Appends every category name to the combo box without clearing it first; callers that reload
     * must clear the items themselves.
     */
    private void autoExpenseCategoryName() {
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_expense_category");
            while (rs.next()) {
                String expensecategory = rs.getString("category_name");
                cbxExpenseCategory.getItems().add(expensecategory);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * status true is a full reset that also sets the date to today and clears the payment type;
     * false keeps both. Both forms clear the category, text and bank fields and put focus on the
     * spender field.
     */
    private void clearFields(boolean status) {
        if (status) {
            dpkDate.setValue(LocalDate.now());
            cbxPaymentType.setValue(null);
        }
        txtDescription.clear();
        txtAmount.clear();
        txtMoneySpender.clear();
        cbxExpenseCategory.setValue(null);
        txtBankName.clear();
        txtSlipNo.clear();
        txtBankDescription.clear();
        txtMoneySpender.requestFocus();

    }

    /**
     * Looks up the bank by the typed name. When several rows match, the last id read is kept; with
     * no match, or when the query fails, it returns 0.
     */
    private int getBankId() {
        SQL sql = new SQL(model);
        int id = 0;
        try (java.sql.Connection con = dbCon.getConnection()) {
            PreparedStatement ps = con.prepareStatement("SELECT * FROM tbl_bank WHERE bank_name = ?");
            ps.setString(1, txtBankName.getText());
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                id = rs.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }
}
