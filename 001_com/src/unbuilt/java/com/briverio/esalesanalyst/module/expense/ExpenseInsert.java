/*
 * Builds a JavaFX form for recording an expense and saves it as a new or updated row in
 * tbl_expense, with a matching payout row in the cash register or bank statement. The constructor
 * builds the layout in initUI, which calls load to wire the buttons and otherVariableAction to
 * fill the lists and defaults. Pressing save runs save: it validates the fields, checks that
 * enough cash or bank balance is available, resolves the category and spender, writes the expense
 * row, then writes the linked ledger row. Ledger rows point back to their expense through an ids
 * text of "EC" or "EB" plus the expense id, which is how edits find and replace them. The public
 * fields IsEdit, id, amount, root and pane are read by the handlers, so a caller sets them to
 * choose between insert and update and to host the view.
 */
package com.briverio.esalesanalyst.module.expense;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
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
 * Builds the expense form and saves its entries to the expense table and to the cash or bank
 * ledgers.
 */
public class ExpenseInsert {

    /**
     * Outer stack holding the form and the dark overlay shown while the category form is open;
     * returned by getView.
     */
    public StackPane view;
    private VBox vbxMain;
    private VBox content;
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
    public JFXTextField txtBankName;
    public JFXTextField txtSlipNo;
    public JFXTextField txtBankDescription;
    private HBox hbxFooter;
    private JFXButton btnSave;
    public JFXButton btnDiscard;
    /**
     * Holds the close icon as btnClose's graphic; initUI replaces this instance, and that new box
     * is the one that gets styled.
     */
    private HBox hbxImage = new HBox();
    public StackPane root;
    public Pane pane, paneForAdd;
    /**
     * Selects the path in save: false inserts a new expense, true updates the row whose key is id.
     * Also read when Discard is pressed and, once, in the deferred getBankDetail call from load.
     */
    public boolean IsEdit;
    /**
     * Key of the expense being edited; used in the UPDATE, in the getBankDetail query and to build
     * the EC/EB link text of the ledger rows.
     */
    public int id;
    /**
     * Suggestion popups: one for the spender field, filled from staff names and earlier free-text
     * spenders, and one for the bank name field, filled from tbl_bank.
     */
    public JFXAutoCompletePopup expenseByAutoAuto, bankAutoList;
    /**
     * Subtracted from the entered amount in cashCompare and bankCashCompare before comparing with
     * the balance, so only the part above it has to be covered by the balance.
     */
    public AtomicReference<Double> amount;

    private Model model;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    /**
     * Creates the helper objects first, since initUI reads translations and the language and then
     * calls load, which queries the database.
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
     * Builds the layout: a header with the title and close button, a two-column grid of inputs and
     * a footer with Save and Reset. The three bank fields start hidden.
     */
    private void initUI(StackPane root) {
        root.setStyle("-fx-background-color: #DBE0E7");

        // View
        vbxMain = new VBox();
        vbxMain.setAlignment(Pos.CENTER);
        // Content
        content = new VBox(15);
        content.setPrefWidth(600);
        content.setMaxWidth(600);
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
        // pane for opening container Expense Category
        paneForAdd = new Pane();
        paneForAdd.setStyle("-fx-background-color: black; -fx-opacity: 0.30");
        paneForAdd.setVisible(false);
        //gridpane
        gdpExpenses = new GridPane();
        gdpExpenses.setStyle("-fx-background-color: white;");
        gdpExpenses.setHgap(15);
        // Non-English layouts get 24 pixels between rows instead of 20.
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
        txtMoneySpender = new JFXTextField();// Expense By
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
        // Bank name, slip number and bank description are shown only while the payment type is the
        // bank entry; the listener set in otherVariableAction toggles all three together.
        txtBankName.setVisible(false);

        txtBankDescription = new JFXTextField();
        txtBankDescription.setPrefWidth(500);
        gdpExpenses.add(txtBankDescription, 0, 4);
        txtBankDescription.setVisible(false);
        // Each bank field's managed flag follows txtBankName's visibility, so while hidden the
        // three fields take no space in the grid and the rows below move up.
        txtBankDescription.managedProperty().bind(txtBankName.visibleProperty());
        txtBankName.managedProperty().bind(txtBankName.visibleProperty());
        txtSlipNo = new JFXTextField();
        txtSlipNo.managedProperty().bind(txtBankName.visibleProperty());
        txtSlipNo.setPrefWidth(500);
        gdpExpenses.add(txtSlipNo, 1, 3);
        txtSlipNo.setVisible(false);

        // Footer
        hbxFooter = new HBox(10);

        // Text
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
        btnDiscard = new JFXButton(hTrans.trans("reset"));// Discard

        // Urdu gets its own header style class; every other language uses the common one.
        if ("Urdu".equals(model.getLanguageName())) {
            lblHeader.getStyleClass().add("label_urdhader");
        } else {
            lblHeader.getStyleClass().add("label_hader");
        }
        // Must run after all controls exist, because it adds style classes to the header, footer,
        // close button and category button created above.
        styleFields();

        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        // Bind
        btnDiscard.managedProperty().bind(btnDiscard.visibleProperty());

        hbxImage.setPrefWidth(35);
        hbxImage.setPrefHeight(35);

        // paneForAdd sits above vbxMain in the stack, so once made visible it dims and covers the
        // form behind the category form.
        view.getChildren().addAll(vbxMain, paneForAdd);// view
        vbxMain.getChildren().addAll(content);// vbxmain
        content.getChildren().addAll(hbxHeader, gdpExpenses, hbxFooter);// content
        hbxHeader.getChildren().addAll(lblHeader, hbxRight);// hbxheader
        hbxRight.getChildren().add(btnClose);// hbx right close
        hbxFooter.getChildren().addAll(btnSave, btnDiscard);// hbxfooter
        // Runs last so the handlers it sets up can reach every control built above.
        load();
    }

    public StackPane getView() {
        return view;
    }

    /**
     * Adds CSS style classes only; the rules themselves come from the stylesheet loaded by the
     * scene.
     */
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
     * Saves the form. A new bank expense needs a known bank and enough bank balance, a new cash
     * expense needs enough cash, and an edit checks the balance for the chosen type and then
     * replaces the linked ledger rows. After each successful path the fields are cleared, the
     * spender list is reloaded and the shared refresh button is fired.
     */
    private void save() {
        ReturnValue val = new ReturnValue();
        SQL sql = new SQL(model);
        // When required fields are missing, validation shows its own alert and nothing is written.
        if (isNotFieldsEmpty()) {
            if (!IsEdit) {
                // Bank path: the selected item must match the translated "bank" text; any other
                // choice falls through to the cash branch.
                if (cbxPaymentType.getSelectionModel().getSelectedItem() != null && cbxPaymentType.getSelectionModel().getSelectedItem().equals(hTrans.trans("bank"))) {
                    try (java.sql.Connection con = dbCon.getConnection()) {
                        // A bank passes this check only if it has at least one statement row;
                        // otherwise the not-found alert is shown and nothing is saved.
                        if (isBankExist()) {
                            int expense_Category_id = 0;
                            // Finds the category id by name. With several matches the loop keeps
                            // the last one, and with none the id stays 0.
                            PreparedStatement psCategory = con.prepareStatement("SELECT id FROM tbl_expense_category "
                                    + " WHERE category_name=?");
                            psCategory.setString(1, cbxExpenseCategory.getSelectionModel().getSelectedItem().toString());
                            ResultSet rs2 = psCategory.executeQuery();
                            while (rs2.next()) {
                                expense_Category_id = rs2.getInt("id");
                            }
                            // Stops without writing when the bank balance is too small;
                            // bankCashCompare shows the alert itself.
                            if (bankCashCompare()) {
                                // The new expense id is obtained first because the bank statement
                                // row is written with a link built from it.
                                int expenceId = sql.getIncId("tbl_expense");
                                String expenseBy = "";
                                String expenseById = "";
                                try (java.sql.Connection con1 = dbCon.getConnection()) {
                                    // If the spender's name matches a staff member, only
                                    // expense_by_id is stored and expense_by is null. Any other
                                    // text is kept in expense_by and the id is null, so exactly
                                    // one of the two columns is filled.
                                    PreparedStatement psStaff = con1.prepareStatement("SELECT id FROM tbl_staff WHERE name = ?");
                                    psStaff.setString(1, txtMoneySpender.getText());
                                    ResultSet rs = psStaff.executeQuery();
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
                                // The category is stored as the numeric id in text form in the
                                // category_name column, and the date as the ISO text of the
                                // LocalDate, e.g. 2024-03-05.
                                PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_expense(id, date, category_name, description, amount, expense_by,expense_by_id,"
                                        + "payment_Method, bank_name, slip_no, bank_description) VALUES (?,?,?,?,?,?,?,?,?,?,?)");
                                ps.setInt(1, expenceId);
                                ps.setString(2, dpkDate.getValue().toString());
                                ps.setString(3, String.valueOf(expense_Category_id));
                                ps.setString(4, txtDescription.getText());
                                // The same parsed amount is used for the expense row and, below,
                                // for the ledger row's payment_out.
                                ps.setDouble(5, val.getValuDouble(txtAmount));
                                ps.setString(6, expenseBy);
                                ps.setString(7, expenseById);
                                ps.setString(8, String.valueOf(cbxPaymentType.getSelectionModel().getSelectedItem()));
                                ps.setString(9, txtBankName.getText());
                                ps.setString(10, txtSlipNo.getText());
                                ps.setString(11, txtBankDescription.getText());
                                // A ledger row is written only for an amount above zero; new rows
                                // pass 0 so bankLedgerInsert gets a fresh id.
                                if (val.getValuDouble(txtAmount) > 0) {
                                    bankLedgerInsert(expenceId, 0);
                                }
                                // The statement row is written before the expense row; if this
                                // update fails, that statement row is already in place.
                                ps.executeUpdate();
                                // Closes the connection behind the prepared statement obtained
                                // from dbCon.
                                ps.getConnection().close();
                                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                                clearFields(false);
                                // Reloads the spender suggestions so a free-text name just saved
                                // appears next time.
                                employeeAutoFill();
                                // Fires the shared refresh button so other views showing expenses
                                // can reload.
                                model.getBtnRefresh().fire();
                            }
                        } else {
                            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("bank_not_exit"));
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    // Cash
                } else {
                    // Cash path. Bank name, slip and bank description are stored as null, and the
                    // payout goes to the cash register.
                    try (java.sql.Connection con = dbCon.getConnection()) {
                        int expense_Category_id = 0;
                        PreparedStatement psCategory = con.prepareStatement("SELECT id FROM tbl_expense_category "
                                + " WHERE category_name=?");
                        psCategory.setString(1, cbxExpenseCategory.getSelectionModel().getSelectedItem().toString());
                        ResultSet rs2 = psCategory.executeQuery();
                        while (rs2.next()) {
                            expense_Category_id = rs2.getInt("id");
                        }
                        // Stops without writing when the cash on hand is less than needed;
                        // cashCompare shows the alert itself.
                        if (cashCompare()) {
                            String expenseBy = "";
                            String expenseById = "";
                            try (java.sql.Connection con1 = dbCon.getConnection()) {
                                PreparedStatement psStaff = con1.prepareStatement("SELECT id FROM tbl_staff WHERE name = ?");
                                psStaff.setString(1, txtMoneySpender.getText());
                                ResultSet rs = psStaff.executeQuery();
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
                            // Here the id is taken after the balance check and the spender lookup,
                            // which differs from the bank branch but has the same effect on the
                            // row.
                            int expenceId = sql.getIncId("tbl_expense");
                            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_expense(id, date, category_name, description, amount, expense_by,expense_by_id,"
                                    + "payment_Method, bank_name, slip_no, bank_description) VALUES (?,?,?,?,?,?,?,?,?,?,?)");
                            ps.setInt(1, expenceId);
                            ps.setString(2, dpkDate.getValue().toString());
                            ps.setString(3, String.valueOf(expense_Category_id));
                            ps.setString(4, txtDescription.getText());
                            ps.setDouble(5, val.getValuDouble(txtAmount));
                            ps.setString(6, expenseBy);
                            ps.setString(7, expenseById);
                            ps.setString(8, String.valueOf(cbxPaymentType.getSelectionModel().getSelectedItem()));
                            ps.setString(9, null);
                            ps.setString(10, null);
                            ps.setString(11, null);
                            // All parameters are bound before this call, which matters because
                            // cashRegisterInsert clears the spender, description and amount fields
                            // once its row is written.
                            if (val.getValuDouble(txtAmount) > 0) {
                                cashRegisterInsert(expenceId, 0);
                            }
                            // Executed after the cash register row, so the values bound above,
                            // read before the fields were cleared, are what is stored.
                            ps.executeUpdate();
                            ps.getConnection().close();
                            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                            clearFields(false);
                            employeeAutoFill();
                            model.getBtnRefresh().fire();
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }
                // Edit Portion
            } else {
                // Runs the balance check that matches the selected payment type and returns on
                // failure; the check has already shown the alert.
                if (cbxPaymentType.getSelectionModel().getSelectedItem() == hTrans.trans("bank") ? !bankCashCompare() : !cashCompare()) {
                    return;
                }
                try (java.sql.Connection con = dbCon.getConnection()) {
                    int expenseCategoryId = 0;
                    PreparedStatement psCategory = con.prepareStatement("SELECT id FROM tbl_expense_category"
                            + " WHERE category_name=?");
                    psCategory.setString(1, cbxExpenseCategory.getSelectionModel().getSelectedItem().toString());
                    ResultSet rs2 = psCategory.executeQuery();
                    // Unlike the insert paths, only the first matching category row is used here.
                    if (rs2.next()) {
                        expenseCategoryId = rs2.getInt("id");
                    }
                    // The ids of the existing linked ledger rows are read before they are deleted,
                    // so the rows written afterwards keep the same ids. If none exists the id is 0
                    // and a new one is obtained.
                    int cashRegisterId = getCashRegistId(id);
                    int bankStatementId = getBankStatementId(id);
                    // Linked cash and bank rows are deleted after the update. The later insert
                    // recreates only the one that matches the chosen payment type, so switching
                    // from cash to bank leaves no cash row behind.
                    String expenseBy = "";
                    String expenseById = "";
                    try (java.sql.Connection con1 = dbCon.getConnection()) {
                        PreparedStatement psStaff = con1.prepareStatement("SELECT id FROM tbl_staff WHERE name = ?");
                        psStaff.setString(1, txtMoneySpender.getText());
                        ResultSet rs = psStaff.executeQuery();
                        if (rs.next()) {
                            expenseBy = null;
                            expenseById = rs.getString("id");
                        } else {
                            expenseById = null;
                            expenseBy = txtMoneySpender.getText();
                        }
                    }
                    // The expense id is added to the WHERE clause as quoted text rather than as a
                    // bound parameter.
                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_expense SET date=?, category_name=?, description=?, "
                            + "amount=?, expense_by=?,expense_by_id=?,payment_Method=?, bank_name=?, slip_no=?, bank_description=? "
                            + "WHERE id = '" + id + "'");
                    ps.setString(1, dpkDate.getValue().toString());
                    ps.setString(2, String.valueOf(expenseCategoryId));
                    ps.setString(3, txtDescription.getText());
                    ps.setDouble(4, val.getValuDouble(txtAmount));
                    ps.setString(5, expenseBy);
                    ps.setString(6, expenseById);
                    ps.setString(7, String.valueOf(cbxPaymentType.getSelectionModel().getSelectedItem()));
                    // Bank details are stored only when the payment type is bank; otherwise the
                    // three bank columns are set to null.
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
                    // Deletes both linked ledger rows for this expense before writing the one that
                    // matches the current payment type.
                    deleteExpenseContainData(id);
                    // Unlike the insert paths, the ledger row here is written whatever the amount,
                    // including zero.
                    if (cbxPaymentType.getSelectionModel().getSelectedItem() == hTrans.trans("bank")) {
                        bankLedgerInsert(id, bankStatementId);
                    } else if (cbxPaymentType.getSelectionModel().getSelectedItem() == hTrans.trans("cash")) {
                        cashRegisterInsert(id, cashRegisterId);
                    }
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("update_msg"));
                    // Fires the close handler, which hides the host pane and removes this view
                    // from root; both must have been set by the caller.
                    btnClose.fire();
                    clearFields(false);
                    employeeAutoFill();
                    model.getBtnRefresh().fire();
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);

                }
            }
        }
    }

    /**
     * Returns the id of the statement row linked to the expense, found by the text "EB" plus the
     * expense id (42 gives "EB42"), or 0 when there is none or the query fails.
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
     * Returns the id of the cash register row linked to the expense, found by "EC" plus the
     * expense id, or 0 when there is none.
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
     * Deletes the cash register and bank statement rows linked to the expense. A missing row just
     * deletes nothing, so calling it for an expense of either payment type works.
     */
    private void deleteExpenseContainData(int expenseId) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_cash_register WHERE ids = 'EC" + expenseId + "'");
            ps.execute();
            ps.getConnection().close();
            // delete bank statement
            PreparedStatement ps4 = dbCon.prepareStatement("DELETE FROM tbl_bank_statement WHERE ids = 'EB" + expenseId + "'");
            ps4.execute();
            ps4.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns true when the cash on hand covers the entered amount after subtracting the amount
     * field. Cash on hand is the register total of payment_in minus payment_out.
     */
    private boolean cashCompare() {
        SQL sql = new SQL(model);
        ReturnValue rv = new ReturnValue();
        float totalCash = 0;
        try (java.sql.Connection con = dbCon.getConnection()) {
            // The query returns one summary row. If it yields SQL NULL, for example on an empty
            // table, getFloat gives 0, so every positive net amount then fails.
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT SUM(payment_in - payment_out) as total FROM tbl_cash_register");
            while (rs1.next()) {
                totalCash = rs1.getFloat("total");
            }
            rs1.close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // Example: amount 500 entered, amount field 300, cash 150; 500 minus 300 is 200, which
        // exceeds 150, so the alert names 150 and false is returned.
        if (rv.getValuDouble(txtAmount) - amount.get() > totalCash) {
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
     * Same check as cashCompare, but against the balance of the bank named in txtBankName: the sum
     * of its statement rows joined through tbl_bank's id.
     */
    private boolean bankCashCompare() {
        SQL sql = new SQL(model);
        ReturnValue rv = new ReturnValue();
        float cashInBank = 0;
        try (java.sql.Connection con = dbCon.getConnection()) {
            // A name with no statement rows sums to NULL, read as 0, so any positive net amount is
            // refused.
            PreparedStatement psBank = con.prepareStatement("SELECT SUM(payment_in - payment_out) as total FROM tbl_bank AS b "
                    + "INNER JOIN tbl_bank_statement AS bs ON bs.bank_name = b.id WHERE b.bank_name =?");
            psBank.setString(1, txtBankName.getText());
            ResultSet rs1 = psBank.executeQuery();
            while (rs1.next()) {
                cashInBank = rs1.getFloat("total");
            }
            rs1.close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // The message is English when the language is English and goes through the Urdu alert
        // otherwise.
        if (rv.getValuDouble(txtAmount) - amount.get() > cashInBank) {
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
     * Returns true when the form can be saved. Otherwise it shows an alert listing the missing
     * fields by their prompt texts, numbered in order, and returns false.
     */
    private boolean isNotFieldsEmpty() {
        // Fast path: every field, the bank name included, is filled. An empty bank name sends even
        // a cash entry to the detailed checks below.
        if (dpkDate.getValue() != null
                && cbxExpenseCategory.getSelectionModel().getSelectedItem() != null
                && !txtAmount.getText().isEmpty()
                && cbxPaymentType.getSelectionModel().getSelectedItem() != null
                && !txtBankName.getText().isEmpty()) {
            return true;
        } else {
            // Builds the list one line per missing field. For example, with no date and no amount
            // the message is "1. <date prompt>" and "2. <amount prompt>" on separate lines.
            String message = "";
            int num = 0;
            if (dpkDate.getValue() == null) {
                message += ++num + ". " + dpkDate.getPromptText() + "\n";
            }
            if (cbxExpenseCategory.getSelectionModel().getSelectedItem() == null) {
                message += ++num + ". " + cbxExpenseCategory.getPromptText() + "\n";
            }
            if (txtAmount.getText().isEmpty()) {
                message += ++num + ". " + txtAmount.getPromptText() + "\n";
            }
            if (cbxPaymentType.getSelectionModel().getSelectedItem() == null) {
                message += ++num + ". " + cbxPaymentType.getPromptText() + "\n";
            }
            // The bank name counts as missing only when bank is the selected payment type.
            if (cbxPaymentType.getSelectionModel().getSelectedItem() == hTrans.trans("bank") && txtBankName.getText().isEmpty()) {
                message += ++num + ". " + txtBankName.getPromptText() + "\n";
            }
            // An empty list means only fields that don't apply were blank, such as the bank name
            // on a cash entry, so the form passes.
            if (message.isEmpty()) {
                return true;
            } else {
                // Asterisks are removed from the prompt texts before they are shown.
                alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));// Mark fields empty
                return false;
            }
        }
    }

    /**
     * Fills the spender suggestions with staff names plus earlier free-text spenders from the
     * expense view. UNION drops duplicate names, and the result column keeps the label "name" from
     * the first SELECT.
     */
    private void employeeAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT name FROM tbl_staff UNION "
                    + "SELECT expense_by FROM vew_expense WHERE expense_by IS NOT NULL AND expense_by != ''");
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            // Attaches the list and the popup to the spender field through the SQL helper.
            sql.setAutoList(txtMoneySpender, list, expenseByAutoAuto);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * True when the named bank has at least one statement row; false when it has none or when the
     * query fails.
     */
    private boolean isBankExist() {
        boolean isBankExist = false;
        try (java.sql.Connection con = dbCon.getConnection()) {
            SQL sql = new SQL(model);
            // The statement table's bank_name column holds the bank's id, which is why it is
            // joined to tbl_bank.id while tbl_bank.bank_name is matched against the entered text.
            String query = "SELECT * FROM tbl_bank_statement, tbl_bank WHERE "
                    + "tbl_bank_statement.bank_name=tbl_bank.id "
                    + "AND tbl_bank.bank_name =?";
            PreparedStatement psBank = con.prepareStatement(query);
            psBank.setString(1, txtBankName.getText());
            ResultSet rs = psBank.executeQuery();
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
     * Writes the cash register payout for an expense. A cId of 0 makes it take a new id from the
     * SQL helper; any other value reuses that id, as an edit does.
     */
    private void cashRegisterInsert(int expenseId, int cId) {
        ReturnValue val = new ReturnValue();
        SQL sql = new SQL(model);
        int cashId = cId == 0 ? sql.getIncId("tbl_cash_register") : cId;
        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_cash_register(id, description, payment_in, "
                    + "payment_out, date, ids) VALUES (?,?,?,?,?,?)");
            ps.setInt(1, cashId);
            // payment_in is 0 and payment_out is the entered amount, so the row lowers the cash
            // total that cashCompare sums.
            ps.setString(2, "Expense # " + expenseId);
            ps.setInt(3, 0);
            ps.setDouble(4, val.getValuDouble(txtAmount));
            ps.setString(5, dpkDate.getValue().toString());
            // The ids text "EC" plus the expense id is the link that getCashRegistId and
            // deleteExpenseContainData look up.
            ps.setString(6, "EC" + expenseId);
            ps.executeUpdate();
            ps.getConnection().close();
            // After the row is written, the spender, description and amount fields are cleared;
            // callers must read those fields before calling this.
            txtMoneySpender.clear();
            txtDescription.clear();
            txtAmount.clear();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Writes the bank statement payout for an expense: id reused when bId is non-zero, "EB" link
     * text, bank id from getBankId and the entered amount as payment_out.
     */
    private void bankLedgerInsert(int expenseId, int bId) {
        SQL sql = new SQL(model);
        // For example, an edit with an existing row passes its id such as 17, so the new row keeps
        // id 17; a new expense passes 0 and gets a fresh id.
        int bankListId = bId == 0 ? sql.getIncId("tbl_bank_statement") : bId;
        // An unknown bank name yields 0, which is then stored as the bank reference.
        int bankId = getBankId();
        ReturnValue val = new ReturnValue();
        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_bank_statement(id, date, ids, bank_name, slip, payment_in, payment_out, description)"
                    + " VALUES (?,?,?,?,?,?,?,?)");
            ps.setInt(1, bankListId);
            ps.setString(2, dpkDate.getValue().toString());
            ps.setString(3, "EB" + expenseId);
            ps.setString(4, String.valueOf(bankId));
            ps.setString(5, txtSlipNo.getText());
            ps.setInt(6, 0);
            // Stored as payment_out, which lowers this bank's balance as bankCashCompare computes
            // it.
            ps.setDouble(7, val.getValuDouble(txtAmount));
            ps.setString(8, "Expense # " + expenseId);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Sets the defaults and lists: amount input limited to decimal numbers, suggestion lists,
     * category items, today's date, a hidden close button and cash as the chosen payment type.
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
        // Sets today's date; an edit caller may overwrite it afterwards.
        dpkDate.setValue(LocalDate.now());
        btnClose.setVisible(false);
        // Both items are translated strings, and the save and visibility checks compare against
        // the same translated texts.
        cbxPaymentType.getItems().addAll(hTrans.trans("cash"), hTrans.trans("bank"));
        cbxPaymentType.setValue(hTrans.trans("cash"));
        // Shows the three bank fields only while bank is chosen; any other value, including null
        // after a full reset, hides them.
        cbxPaymentType.valueProperty().addListener(e -> {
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
     * Wires the buttons, registers keyboard shortcuts and loads the form's data; called once, at
     * the end of initUI.
     */
    private void load() {
        btnSave.setOnAction(event -> save());
        // Reset works only in insert mode; it clears everything, including the date, which returns
        // to today, and the payment type.
        btnDiscard.setOnAction(event -> {
            if (!IsEdit) {
                clearFields(true);
            }
        });
        // Closing hides the caller's pane, removes this view from the caller's root and clears the
        // shortcuts.
        btnClose.setOnAction(e -> {
            pane.setVisible(false);
            root.getChildren().removeAll(view);
            hView.buttonShortcut(null, null, null, null, null, null);
        });
        // Opens the category form on top of this one, with the dark overlay between them, and
        // points its root and pane at this view so it can close itself.
        btnCategory.setOnAction(event -> {
            paneForAdd.setVisible(true);
            ExpenseCategoryInsert category = new ExpenseCategoryInsert(model);
            view.getChildren().add(category.getView());
            category.view.setStyle("-fx-background-color:transparent");
            category.root = view;
            category.pane = paneForAdd;
            category.hbxRight.setVisible(true);
            category.btnClose.setVisible(true);
            // When the category form closes, the overlay and form are removed and the categories
            // are reloaded, so a newly added one can be chosen.
            category.btnClose.setOnAction(event1 -> {
                paneForAdd.setVisible(false);
                view.getChildren().remove(category.getView());
                // Cleared first because autoExpenseCategoryName only appends, and the existing
                // names would otherwise be listed twice.
                cbxExpenseCategory.getItems().clear();
                autoExpenseCategoryName();
                hView.buttonShortcut(btnSave, null, null, null, btnDiscard, btnClose);
            });
        });
        // Restores this form's shortcuts: save, reset and close.
        hView.buttonShortcut(btnSave, null, null, null, btnDiscard, btnClose);
        otherVariableAction();
        // Deferred so that IsEdit, id and the payment type a caller sets after construction are in
        // place when the bank details are loaded.
        Platform.runLater(() -> {
            if (IsEdit) {
                getBankDetail();
            }
        });
    }

    /**
     * For an edit whose payment type is bank, shows the bank fields and fills them from the stored
     * expense row.
     */
    private void getBankDetail() {
        if (cbxPaymentType.getSelectionModel().getSelectedItem() == hTrans.trans("bank")) {
            txtBankName.setVisible(true);
            txtSlipNo.setVisible(true);
            txtBankDescription.setVisible(true);
            try (java.sql.Connection con = dbCon.getConnection()) {
                // The expense id is added to the query as quoted text.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_expense WHERE id = '" + id + "'");
                if (rs.next()) {
                    txtBankName.setText(rs.getString("bank_name"));
                    // Hides the bank suggestions popup on a later pulse, after the stored name has
                    // been placed in the field.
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
     * Loads every bank name into the bank field's suggestion popup.
     */
    private void getBankAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT bank_name FROM tbl_bank");
            while (rs.next()) {
                list.add(rs.getString("bank_name"));
            }
            sql.setAutoList(txtBankName, list, bankAutoList);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Appends every category name to the combo box; callers clear it first when reloading.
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
     * Clears the inputs after a save or a reset. Only when status is true are the date reset to
     * today and the payment type cleared, so after a save the next entry keeps the same date and
     * payment type.
     */
    private void clearFields(boolean status) {
        if (status) {
            dpkDate.setValue(LocalDate.now());
            // A null payment type makes the listener hide the bank fields.
            cbxPaymentType.setValue(null);
        }
        txtDescription.clear();
        txtAmount.clear();
        txtMoneySpender.clear();
        cbxExpenseCategory.setValue(null);
        txtBankName.clear();
        txtSlipNo.clear();
        txtBankDescription.clear();
        // Focus goes to the spender field, ready for the next entry.
        txtMoneySpender.requestFocus();
    }

    /**
     * Returns the id of the bank whose name matches txtBankName; with several matches the loop
     * keeps the last, and it returns 0 for no match or a failed query.
     */
    private int getBankId() {
        SQL sql = new SQL(model);
        int id = 0;
        try (java.sql.Connection con = dbCon.getConnection()) {
            PreparedStatement psBank = con.prepareStatement("SELECT * FROM tbl_bank WHERE bank_name =?");
            psBank.setString(1, txtBankName.getText());
            ResultSet rs = psBank.executeQuery();
            while (rs.next()) {
                id = rs.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);

        }
        return id;
    }
}
