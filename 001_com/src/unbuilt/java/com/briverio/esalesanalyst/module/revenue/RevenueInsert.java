/*
 * Builds a JavaFX form for entering or editing a revenue record, and writes it to tbl_revenue
 * together with a matching cash register or bank statement row. The constructor lays out the
 * controls and wires their handlers. save() validates the fields, resolves the category name and
 * the payer to ids, inserts or updates the revenue row, and then calls cashRegisterInsert or
 * bankLedgerInsert. Ledger rows are tied to a revenue by an ids key of "RC" or "RB" plus the
 * revenue id, and the edit path uses that key to find, delete and rewrite them. For an edit, the
 * caller sets IsEdit, id and the field values after construction, and a deferred task then fills
 * in the bank fields.
 */
package com.briverio.esalesanalyst.module.revenue;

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
import com.briverio.esalesanalyst.module.revenue.category.RevenueCategoryInsert;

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
 * Keeps the form controls as fields so the caller can fill them for an edit, and so save() and the
 * helpers can read the entered values directly.
 */
public class RevenueInsert {

    /**
     * Outer container returned by getView. The form and the dimming overlay are stacked in it, and
     * the category form is pushed on top of it.
     */
    public StackPane view;
    private HBox hbxImage = new HBox();
    private VBox vbxMain, content;
    private HBox hbxHeader;
    public HBox hbxRight;
    public Label lblHeader;
    public JFXButton btnClose;
    private GridPane gdpRevenue;
    public JFXDatePicker dpkDate;
    public JFXTextField txtMoneySpender;
    private HBox hbxCategory;
    public JFXComboBox cbxRevenueCategory;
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
     * Set by the caller before the close button is used. The close handler hides pane and removes
     * view from root.
     */
    public StackPane root;
    public Pane pane;

    /**
     * Semi-transparent black layer stacked above the form. It is made visible while the category
     * form is open, so the form behind looks dimmed.
     */
    public Pane paneForAdd; 
    /**
     * False after construction. When the caller sets it to true, save() updates the row keyed by
     * id instead of inserting, the reset button does nothing, and the deferred load step fills in
     * the bank fields.
     */
    public boolean IsEdit;
    /**
     * Key of the revenue row being edited. It is also used to build the RC and RB keys of that
     * revenue's ledger rows.
     */
    public int id;
    /**
     * Read by cashCompare and bankCashCompare as the amount already booked, so only the difference
     * from the new entry is checked against the balance.
     */
    public AtomicReference<Double> amount;
    /**
     * Suggestion popups for the payer field and the bank name field, filled by RevenueByAutoFill
     * and bankAutoFill.
     */
    public JFXAutoCompletePopup revenueByAutoAuto; 
    public JFXAutoCompletePopup bankAutoList; 
    private Model model;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    /**
     * All helpers are created with the same model before the UI is built. initUI ends by calling
     * load, so handlers, lookups and defaults are all in place when the constructor returns.
     */
    public RevenueInsert(Model model) {
        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new Connection(model);
        revenueByAutoAuto = new JFXAutoCompletePopup();
        bankAutoList = new JFXAutoCompletePopup();

        view = new StackPane();
        initUI(view);
    }

    /**
     * Stacks vbxMain (header, grid, footer) under paneForAdd inside root. The grid has two columns
     * of 500-wide controls: row 0 holds date and payer, row 1 holds category with its add button
     * and amount, row 2 holds payment type and description, and rows 3 and 4 hold the bank fields.
     */
    private void initUI(StackPane root) {
        root.setStyle("-fx-background-color: #DBE0E7");

        vbxMain = new VBox();
        vbxMain.setAlignment(Pos.CENTER);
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

        paneForAdd = new Pane();
        paneForAdd.setStyle("-fx-background-color: black; -fx-opacity: 0.30");
        paneForAdd.setVisible(false);

        gdpRevenue = new GridPane();
        gdpRevenue.setStyle("-fx-background-color: white;");
        gdpRevenue.setHgap(15);
        // Rows get more vertical space (24 instead of 20) for any language other than English.
        if (model.getLanguageName().equals("English")) {
            gdpRevenue.setVgap(20);
        } else {
            gdpRevenue.setVgap(24);
        }
        hbxRight.getStyleClass().add("hbxRight-Button");
        gdpRevenue.setPrefWidth(1000);
        gdpRevenue.setMaxWidth(1000);

        dpkDate = new JFXDatePicker();
        dpkDate.setPrefWidth(500);
        gdpRevenue.add(dpkDate, 0, 0);

        txtMoneySpender = new JFXTextField();
        gdpRevenue.add(txtMoneySpender, 1, 0);
        txtMoneySpender.setPrefWidth(500);

        cbxRevenueCategory = new JFXComboBox();
        // The category combo grows to fill its row beside the fixed "+" button.
        HBox.setHgrow(cbxRevenueCategory, Priority.ALWAYS);
        hbxCategory.setPrefWidth(500);
        btnCategory = new JFXButton("+");
        // The "+" button is skipped when moving focus with Tab.
        btnCategory.setFocusTraversable(false);
        hbxCategory.getChildren().addAll(cbxRevenueCategory, btnCategory);
        gdpRevenue.add(hbxCategory, 0, 1);

        txtAmount = new JFXTextField();
        txtAmount.setPrefWidth(500);
        gdpRevenue.add(txtAmount, 1, 1);

        cbxPaymentType = new JFXComboBox();
        gdpRevenue.add(cbxPaymentType, 0, 2);
        cbxPaymentType.setPrefWidth(500);

        txtDescription = new JFXTextField();
        txtDescription.setPrefWidth(500);
        gdpRevenue.add(txtDescription, 1, 2);

        txtBankName = new JFXTextField();
        txtBankName.setPrefWidth(500);
        gdpRevenue.add(txtBankName, 0, 3);
        txtBankName.setVisible(false);

        txtBankDescription = new JFXTextField();
        gdpRevenue.add(txtBankDescription, 0, 4);
        txtBankDescription.setVisible(false);
        // txtBankName, txtBankDescription and txtSlipNo all bind managed to txtBankName's visible
        // property. When the bank name is hidden, all three leave the layout and rows 3 and 4
        // collapse; the listener in otherVariableAction toggles all three together.
        txtBankDescription.managedProperty().bind(txtBankName.visibleProperty());
        txtBankName.managedProperty().bind(txtBankName.visibleProperty());

        txtSlipNo = new JFXTextField();
        txtSlipNo.managedProperty().bind(txtBankName.visibleProperty());
        txtSlipNo.setPrefWidth(500);
        gdpRevenue.add(txtSlipNo, 1, 3);
        txtSlipNo.setVisible(false);

        hbxFooter = new HBox(10);

        //--------------Set String value --------------------
        lblHeader = new Label(hTrans.trans("mc_add_revenue_cm"));        
        // Prompt texts come from translation keys, and isNotFieldsEmpty reuses them as the names
        // of missing fields in its alert.
        dpkDate.setPromptText(hTrans.trans("a_date"));
        txtMoneySpender.setPromptText(hTrans.trans("revenue_by"));
        cbxRevenueCategory.setPromptText(hTrans.trans("a_revenue_category"));
        txtAmount.setPromptText(hTrans.trans("a_amount"));
        cbxPaymentType.setPromptText(hTrans.trans("payment_method"));
        txtDescription.setPromptText(hTrans.trans("description"));
        txtBankName.setPromptText(hTrans.trans("a_bank_name"));
        txtSlipNo.setPromptText(hTrans.trans("slip_no"));
        txtBankDescription.setPromptText(hTrans.trans("bank_description"));

        btnSave = new JFXButton(hTrans.trans("save"));
        btnDiscard = new JFXButton(hTrans.trans("reset"));

        //----language support 
        if ("Urdu".equals(model.getLanguageName())) {
            // Urdu gets its own header style class; every language also gets label_Header in
            // styleFields.
            lblHeader.getStyleClass().add("label_urdhader");
        } else {
            lblHeader.getStyleClass().add("label_hader");
        }
        styleFields();
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        // The reset button takes no layout space while it is hidden.
        btnDiscard.managedProperty().bind(btnDiscard.visibleProperty());
        hbxImage.setPrefWidth(35);
        hbxImage.setPrefHeight(35);

        // Order matters here: paneForAdd is added after vbxMain, so it sits above the form when
        // shown.
        root.getChildren().addAll(vbxMain, paneForAdd);
        vbxMain.getChildren().addAll(
                content);
        content.getChildren().addAll(hbxHeader, gdpRevenue, hbxFooter);
        hbxHeader.getChildren().addAll(lblHeader, hbxRight);
        hbxRight.getChildren().add(btnClose);
        hbxFooter.getChildren().addAll(btnSave, btnDiscard);
        // load runs while IsEdit still has its default false value, which is why its edit-only
        // work is deferred.
        load();
    }

    public StackPane getView() {
        return view;
    }

    /**
     * Adds style classes only; the actual look comes from the stylesheet.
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
     * Does nothing unless isNotFieldsEmpty passes. A new bank revenue requires the bank to exist,
     * then inserts the revenue row and a bank statement row. A new revenue with any other payment
     * type inserts the revenue row with null bank columns and a cash register row. An edit deletes
     * the old RC and RB ledger rows, updates the revenue row, then reinserts a ledger row that
     * reuses the old ledger id. Each finished branch shows an alert, clears fields, reloads payer
     * suggestions and fires the shared refresh button.
     */
    private void save() {
        ReturnValue val = new ReturnValue();
        SQL sql = new SQL(model);
        if (isNotFieldsEmpty()) {
            if (!IsEdit) {
                // The bank branch is chosen by comparing the selection with the translated "bank"
                // label, so the match follows the current language.
                if (cbxPaymentType.getSelectionModel().getSelectedItem() != null && cbxPaymentType.getSelectionModel().getSelectedItem().equals(hTrans.trans("bank"))) {
                    try (java.sql.Connection con = dbCon.getConnection()) {
                        // If no tbl_bank row has the typed name, nothing is written and an error
                        // alert is shown instead.
                        if (isBankExist()) {
                            int expense_Category_id = 0;
                            PreparedStatement psCategory = con.prepareStatement("SELECT id FROM tbl_revenue_category  WHERE category_name=?");
                            psCategory.setString(1, cbxRevenueCategory.getSelectionModel().getSelectedItem().toString());
                            ResultSet rsCategory = psCategory.executeQuery();
                            // If several categories share the name, the id of the last row read is
                            // kept. With no match, the id stays 0.
                            while (rsCategory.next()) {
                                expense_Category_id = rsCategory.getInt("id");
                            }
                            // getIncId supplies the new revenue key before the insert, so the same
                            // number can be used for the RB key of the ledger row.
                            int revenueId = sql.getIncId("tbl_revenue");
                            String revenueBy = "";
                            String revenueById = "";
                            try (java.sql.Connection Conn = dbCon.getConnection()) {
                                PreparedStatement psStaff = Conn.prepareStatement("SELECT id FROM tbl_staff WHERE name = ?");
                                psStaff.setString(1, txtMoneySpender.getText());
                                ResultSet rstaffId = psStaff.executeQuery();
                                // The payer is stored one of two ways. If the text matches a staff
                                // name, revenue_by_id gets the staff id and revenue_by is null;
                                // otherwise revenue_by keeps the typed text and revenue_by_id is
                                // null. For example, a staff member with id 7 gives (null, "7"),
                                // while an unknown name "Walk-in" gives ("Walk-in", null).
                                if (rstaffId.next()) {
                                    revenueBy = null;
                                    revenueById = rstaffId.getString("id");
                                } else {
                                    revenueById = null;
                                    revenueBy = txtMoneySpender.getText();
                                }
                            } catch (SQLException ex) {
                                // If the staff lookup throws, both values stay "" and the insert
                                // below still runs with empty strings.
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_revenue(id, date, category_name, description, amount, "
                                    + "revenue_by,revenue_by_id,payment_Method, bank_name, slip_no, bank_description) VALUES (?,?,?,?,?,?,?,?,?,?,?)");
                            ps.setInt(1, revenueId);
                            ps.setString(2, dpkDate.getValue().toString());
                            // The numeric category id is written as text into the category_name
                            // column.
                            ps.setString(3, String.valueOf(expense_Category_id));
                            ps.setString(4, txtDescription.getText());
                            ps.setDouble(5, val.getValuDouble(txtAmount));
                            ps.setString(6, revenueBy);
                            ps.setString(7, revenueById);
                            ps.setString(8, String.valueOf(cbxPaymentType.getSelectionModel().getSelectedItem()));
                            ps.setString(9, txtBankName.getText());
                            ps.setString(10, txtSlipNo.getText());
                            ps.setString(11, txtBankDescription.getText());
                            // A bank statement row is written only for a positive amount, so an
                            // amount of 0 saves the revenue with no ledger row. It is written
                            // before the revenue insert runs, using the same revenueId.
                            if (val.getValuDouble(txtAmount) > 0) {
                                bankLedgerInsert(revenueId, 0);
                            }
                            ps.executeUpdate();
                            // Closes the connection behind this statement once the insert has run.
                            ps.getConnection().close();
                            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                            // Passing false keeps the date and the payment type, so the next entry
                            // can reuse them.
                            clearFields(false);
                            RevenueByAutoFill();
                            // Tells other views to reload through the model's shared refresh
                            // button.
                            model.getBtnRefresh().fire();
                        } else {
                            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("bank_not_exit"));
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                } else {
                    // Non-bank branch: the category and payer are resolved as above, but there is
                    // no bank existence check, and a cash register row is written instead of a
                    // bank statement row.
                    try (java.sql.Connection con = dbCon.getConnection()) {
                        int expense_Category_id = 0;
                        PreparedStatement psCategory = con.prepareStatement("SELECT id FROM tbl_revenue_category  WHERE category_name=?");
                        psCategory.setString(1, cbxRevenueCategory.getSelectionModel().getSelectedItem().toString());
                        ResultSet rsCategory = psCategory.executeQuery();
                        while (rsCategory.next()) {
                            expense_Category_id = rsCategory.getInt("id");
                        }
                        String revenueBy = "";
                        String revenueById = "";
                        try (java.sql.Connection Conn = dbCon.getConnection()) {
                            PreparedStatement psStaff = Conn.prepareStatement("SELECT id FROM tbl_staff WHERE name = ?");
                            psStaff.setString(1, txtMoneySpender.getText());
                            ResultSet rstaffId = psStaff.executeQuery();
                            if (rstaffId.next()) {
                                revenueBy = null;
                                revenueById = rstaffId.getString("id");
                            } else {
                                revenueById = null;
                                revenueBy = txtMoneySpender.getText();
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                        // Here the id is taken after the staff lookup, while the bank branch takes
                        // it before; in both cases it comes before the insert that uses it.
                        int revenueId = sql.getIncId("tbl_revenue");
                        PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_revenue(id, date, category_name, description, amount, "
                                + "revenue_by,revenue_by_id,payment_Method, bank_name, slip_no, bank_description) VALUES (?,?,?,?,?,?,?,?,?,?,?)");
                        ps.setInt(1, revenueId);
                        ps.setString(2, dpkDate.getValue().toString());
                        ps.setString(3, String.valueOf(expense_Category_id));
                        ps.setString(4, txtDescription.getText());
                        ps.setDouble(5, val.getValuDouble(txtAmount));
                        ps.setString(6, revenueBy);
                        ps.setString(7, revenueById);
                        ps.setString(8, String.valueOf(cbxPaymentType.getSelectionModel().getSelectedItem()));
                        // Bank columns are null for non-bank payments, even if the hidden bank
                        // fields still hold text.
                        ps.setString(9, null);
                        ps.setString(10, null);
                        ps.setString(11, null);
                        // cashRegisterInsert also clears the payer, description and amount fields.
                        // The parameters above are already bound, so the revenue row still gets
                        // the values as entered.
                        if (val.getValuDouble(txtAmount) > 0) {
                            cashRegisterInsert(revenueId, 0);
                        }
                        ps.executeUpdate();
                        ps.getConnection().close();
                        alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                        clearFields(false);
                        RevenueByAutoFill();
                        model.getBtnRefresh().fire();
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }
            } else {
                // Edit branch: overwrites the row keyed by id and rebuilds its ledger row.
                try (java.sql.Connection con = dbCon.getConnection()) {
                    int expenseCategoryId = 0;
                    PreparedStatement psCategory = con.prepareStatement("SELECT id FROM tbl_revenue_category  WHERE category_name=?");
                    psCategory.setString(1, cbxRevenueCategory.getSelectionModel().getSelectedItem().toString());
                    ResultSet rsCategory = psCategory.executeQuery();
                    // Unlike the insert branches, this one uses only the first matching category
                    // row.
                    if (rsCategory.next()) {
                        expenseCategoryId = rsCategory.getInt("id");
                    }
                    // The old ledger ids are read before deleteExpenseContainData removes both the
                    // RC and RB rows, so the rewritten row keeps its id. If there was no such row,
                    // 0 comes back and the insert helper draws a new id. Switching from cash to
                    // bank therefore drops the cash row and creates a bank row.
                    int cashRegisterId = getCashRegistId(id);
                    int bankStatementId = getBankStatementId(id);
                    deleteExpenseContainData(id);
                    String expenseBy = "";
                    String expenseById = "";
                    try (java.sql.Connection Conn = dbCon.getConnection()) {
                        PreparedStatement psStaff = Conn.prepareStatement("SELECT id FROM tbl_staff WHERE name = ?");
                        psStaff.setString(1, txtMoneySpender.getText());
                        ResultSet rstaffId = psStaff.executeQuery();
                        if (rstaffId.next()) {
                            expenseBy = null;
                            expenseById = rstaffId.getString("id");
                        } else {
                            expenseById = null;
                            expenseBy = txtMoneySpender.getText();
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    // id is placed directly in the WHERE clause; all the other values are bound as
                    // parameters.
                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_revenue SET date=?, category_name=?, description=?, amount=?, "
                            + "revenue_by=?,revenue_by_id=?,payment_Method=?, bank_name=?, slip_no=?, bank_description=? WHERE id = '" + id + "'");
                    ps.setString(1, dpkDate.getValue().toString());
                    ps.setString(2, String.valueOf(expenseCategoryId));
                    ps.setString(3, txtDescription.getText());
                    ps.setDouble(4, val.getValuDouble(txtAmount));
                    ps.setString(5, expenseBy);
                    ps.setString(6, expenseById);
                    ps.setString(7, String.valueOf(cbxPaymentType.getSelectionModel().getSelectedItem()));
                    // Bank columns are filled only when the selected item is the same object that
                    // trans returns for "bank" (an == comparison); otherwise they are set to null.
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
                    // The ledger row is rebuilt after the update. Unlike the insert path, there is
                    // no positive-amount check, and a payment type that matches neither label gets
                    // no ledger row.
                    if (cbxPaymentType.getSelectionModel().getSelectedItem() == hTrans.trans("bank")) {
                        bankLedgerInsert(id, bankStatementId);
                    } else if (cbxPaymentType.getSelectionModel().getSelectedItem() == hTrans.trans("cash")) {
                        cashRegisterInsert(id, cashRegisterId);
                    }
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("update_msg"));
                    // Closes the form through the close handler, which hides pane and removes view
                    // from root.
                    btnClose.fire();
                    clearFields(false);
                    RevenueByAutoFill();
                    model.getBtnRefresh().fire();
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * Returns false and shows an error when the cash needed exceeds the register balance. The
     * balance is the sum of payment_in minus payment_out over tbl_cash_register, and stays 0 if
     * the query fails. Cash needed is -(entered - amount). With amount 500 and 300 entered, 200 is
     * needed, so a balance of 150 fails and 250 passes. Any entry at or above amount needs 0 or
     * less.
     */
    private boolean cashCompare() {
        SQL sql = new SQL(model);
        ReturnValue vl = new ReturnValue();
        float capital = 0;
        try (java.sql.Connection Conn = dbCon.getConnection()) {
            ResultSet rvalue = dbCon.csExecuteQuery(Conn, "SELECT SUM(payment_in - payment_out) as total FROM tbl_cash_register");
            while (rvalue.next()) {
                capital = rvalue.getFloat("total");
            }
            rvalue.close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        double newAmount = -(vl.getValuDouble(txtAmount) - amount.get());
        if (newAmount > capital) {
            if ("English".equals(model.getLanguageName())) {
                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + capital + " cash  avaialable");
            } else {
                alerts.showErrorAlertUrdu("", "\u0635\u0631\u0641 '" + capital + "' \u0631\u0642\u0645 \u0645\u0648\u062c\u0648\u062f \u06c1\u06d2");
            }
            return false;
        }
        return true;
    }

    /**
     * Same check against one bank. The balance sums payment_in minus payment_out over
     * tbl_bank_statement rows whose bank_name column holds the id of the tbl_bank row named in
     * txtBankName, which matches how bankLedgerInsert stores the bank id.
     */
    private boolean bankCashCompare() {
        SQL sql = new SQL(model);
        ReturnValue vl = new ReturnValue();
        float capital = 0;
        try (java.sql.Connection Conn = dbCon.getConnection()) {
            PreparedStatement psTotal = Conn.prepareStatement("SELECT SUM(payment_in - payment_out) as total FROM tbl_bank AS b INNER JOIN "
                    + "tbl_bank_statement AS bs ON bs.bank_name = b.id WHERE b.bank_name = ?");
            psTotal.setString(1, txtBankName.getText());
            ResultSet rvalue = psTotal.executeQuery();
            while (rvalue.next()) {
                capital = rvalue.getFloat("total");
            }
            rvalue.close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        double newAmount = -(vl.getValuDouble(txtAmount) - amount.get());
        if (newAmount > capital) {
            if ("English".equals(model.getLanguageName())) {
                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + capital + " cash in bank avaialable");
            } else {
                alerts.showErrorAlertUrdu("", " \u0628\u06cc\u0646\u06a9 \u0645\u06cc\u06ba \u0635\u0631\u0641 '" + capital + "' \u0631\u0642\u0645 \u0645\u0648\u062c\u0648\u062f \u06c1\u06d2");
            }
            return false;
        }
        return true;
    }

    /**
     * Finds the bank statement row linked to a revenue by its "RB" key; for example, revenue 42
     * looks for 'RB42'. Returns 0 when there is no such row or the query fails.
     */
    private int getBankStatementId(int revenueId) {
        int id = 0;
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rstatementId = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_bank_statement WHERE ids = 'RB" + revenueId + "'");
            if (rstatementId.next()) {
                id = rstatementId.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }

    /**
     * Same lookup in tbl_cash_register, using the "RC" prefix.
     */
    private int getCashRegistId(int revenueId) {
        int id = 0;
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rstatementId = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_cash_register WHERE ids = 'RC" + revenueId + "'");
            if (rstatementId.next()) {
                id = rstatementId.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }

    /**
     * Deletes both possible ledger rows for the revenue, cash and bank, whichever exists, so an
     * edit that changes the payment type leaves nothing in the other ledger. If the first delete
     * throws, the second is skipped.
     */
    private void deleteExpenseContainData(int expenseId) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_cash_register WHERE ids = 'RC" + expenseId + "'");
            ps.execute();
            ps.getConnection().close();
            PreparedStatement ps1 = dbCon.prepareStatement("DELETE FROM tbl_bank_statement WHERE ids = 'RB" + expenseId + "'");
            ps1.execute();
            ps1.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Returns true when the required values are present; otherwise it lists each missing one,
     * numbered by its prompt text, in one alert. The outer test includes an empty bank name, but
     * inside the block the bank name only counts when bank is selected. So a cash entry with an
     * empty bank name enters the block, builds no message and returns true. For example, missing
     * date and amount give "1. <date prompt>" and "2. <amount prompt>", with asterisks stripped.
     */
    private boolean isNotFieldsEmpty() {
        //dpkDate,cbxRevenueCategory,txtAmount,cbxPaymentType,txtBankName
        if (dpkDate.getValue() == null || cbxRevenueCategory.getSelectionModel().getSelectedItem() == null
                || txtAmount.getText().isEmpty() || cbxPaymentType.getSelectionModel().getSelectedItem() == null
                || txtBankName.getText().isEmpty()) {
            String message = "";
            int i = 0;
            if (dpkDate.getValue() == null) {
                ++i;
                message += i + ". " + dpkDate.getPromptText() + "\n";
            }
            if (cbxRevenueCategory.getSelectionModel().getSelectedItem() == null) {
                ++i;
                message += i + ". " + cbxRevenueCategory.getPromptText() + "\n";
            }
            if (txtAmount.getText().isEmpty()) {
                ++i;
                message += i + ". " + txtAmount.getPromptText() + "\n";
            }
            if (cbxPaymentType.getSelectionModel().getSelectedItem() == null) {
                ++i;
                message += i + ". " + cbxPaymentType.getPromptText() + "\n";
            }
            if (cbxPaymentType.getSelectionModel().getSelectedItem() == hTrans.trans("bank") && txtBankName.getText().isEmpty()) {
                ++i;
                message += i + ". " + txtBankName.getPromptText() + "\n";
            }
            if (!message.isEmpty()) {
                alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
                return false;
            }
        }
        return true;
    }

    /**
     * Offers as suggestions every staff name plus every non-empty free-text payer already saved.
     * UNION drops duplicates, and the result column takes the name of the first SELECT, which is
     * why "name" is read. It runs at setup and after each save, so newly typed payers appear.
     */
    private void RevenueByAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> l2 = new ArrayList<>();
            ResultSet rsStaff = dbCon.csExecuteQuery(con, "SELECT name FROM tbl_staff UNION SELECT revenue_by FROM vew_revenue"
                    + " WHERE revenue_by IS NOT NULL AND revenue_by != ''");
            while (rsStaff.next()) {
                l2.add(rsStaff.getString("name"));
            }
            sql.setAutoList(txtMoneySpender, l2, revenueByAutoAuto);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * True when a tbl_bank row has exactly the typed name; false when none does or the query
     * fails.
     */
    private boolean isBankExist() {
        boolean isBankExist = false;
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            String query = "SELECT null FROM tbl_bank AS b WHERE b.bank_name = ?";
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
     * Writes the cash register row for a revenue: the full amount as payment_in, 0 as payment_out,
     * and ids set to "RC" plus revenueId. A cId of 0 means a new row with an id from getIncId; a
     * non-zero cId reuses the id of the row deleted during an edit. After the insert it clears the
     * payer, description and amount fields. If the insert throws, those fields are left as typed.
     */
    private void cashRegisterInsert(int revenueId, int cId) {
        ReturnValue val = new ReturnValue();
        SQL sql = new SQL(model);
        int cashId = cId == 0 ? sql.getIncId("tbl_cash_register") : cId;
        try {
            PreparedStatement psCash = dbCon.prepareStatement("INSERT INTO tbl_cash_register(id, description, payment_in, payment_out, date, "
                    + "ids) VALUES (?,?,?,?,?,?)");
            psCash.setInt(1, cashId);
            psCash.setString(2, "Revenue # " + revenueId);
            psCash.setDouble(3, val.getValuDouble(txtAmount));
            psCash.setInt(4, 0);
            psCash.setString(5, dpkDate.getValue().toString());
            psCash.setString(6, "RC" + revenueId);
            psCash.executeUpdate();
            psCash.getConnection().close();
            txtMoneySpender.clear();
            txtDescription.clear();
            txtAmount.clear();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Bank counterpart of cashRegisterInsert. ids is "RB" plus revenueId, and the bank_name column
     * gets the bank's id from getBankId as text (0 when the name is unknown). The slip comes from
     * txtSlipNo and the amount goes to payment_in. bId follows the same rule of 0 meaning a new
     * row. This method clears no fields.
     */
    private void bankLedgerInsert(int revenueId, int bId) {
        SQL sql = new SQL(model);
        int bankListId = bId == 0 ? sql.getIncId("tbl_bank_statement") : bId;
        int bankId = getBankId();
        ReturnValue val = new ReturnValue();
        try {
            PreparedStatement psBank = dbCon.prepareStatement("INSERT INTO tbl_bank_statement(id, date, ids, bank_name, slip, "
                    + "payment_in, payment_out, description) VALUES (?,?,?,?,?,?,?,?)");
            psBank.setInt(1, bankListId);
            psBank.setString(2, dpkDate.getValue().toString());
            psBank.setString(3, "RB" + revenueId);
            psBank.setString(4, String.valueOf(bankId));
            psBank.setString(5, txtSlipNo.getText());
            psBank.setDouble(6, val.getValuDouble(txtAmount));
            psBank.setInt(7, 0);
            psBank.setString(8, "Revenue # " + revenueId);
            psBank.executeUpdate();
            psBank.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * One-time setup: the amount input restriction, both suggestion lists, the category items, a
     * date picker defaulting to today, and a payment type list defaulting to cash. The close
     * button starts hidden and stays so unless a caller makes it visible.
     */
    private void otherVariableAction() {
        InputRestrict ir = new InputRestrict();
        ir.setFloatingPointValidation(txtAmount);
        RevenueByAutoFill();
        bankAutoFill();
        autoExpenseCategoryName();
        SQL sql = new SQL(model);
        sql.configDatePicker(dpkDate);
        Func func = new Func(model);
        func.showDateOnClicked(dpkDate);
        dpkDate.setValue(LocalDate.now());
        btnClose.setVisible(false);
        cbxPaymentType.getItems().addAll(hTrans.trans("cash"), hTrans.trans("bank"));
        cbxPaymentType.setValue(hTrans.trans("cash"));
        // Shows the three bank fields only while the selected item is the translated bank label
        // (an == comparison), and hides them otherwise. Their managed binding collapses the rows
        // when hidden.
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
     * Wires the buttons and keyboard shortcuts, runs the setup, then defers the edit-only bank
     * lookup with Platform.runLater. At this point the constructor has not returned, so IsEdit and
     * id are still unset; only the later run can see the values the caller assigns.
     */
    private void load() {
        btnSave.setOnAction(e -> save());
        btnDiscard.setOnAction(e -> {
            if (!IsEdit) {
                // Reset clears everything, including setting the date back to today and clearing
                // the payment type, but only when adding; in edit mode it does nothing.
                clearFields(true);
            }
        });
        // Closing hides the caller's pane, removes this form from root, and then clears the
        // shortcut bindings.
        btnClose.setOnAction(e -> {
            pane.setVisible(false);
            root.getChildren().removeAll(view);
            //---- buttons Shortcuts
            hView.buttonShortcut(null, null, null, null, null, null);
        });
        // Opens the category form as a layer above this one, with the dim overlay shown. Its close
        // handler removes the layer and restores this form's shortcuts. The category combo is
        // cleared before reloading so existing names are not added twice.
        btnCategory.setOnAction(e -> {
            paneForAdd.setVisible(true);
            RevenueCategoryInsert rci = new RevenueCategoryInsert(model);
            view.getChildren().add(rci.getView());
            rci.view.setStyle("-fx-background-color:transparent");
            rci.root = view;
            rci.pane = paneForAdd;
            rci.hbxRight.setVisible(true);
            rci.btnClose.setVisible(true);
            rci.btnClose.setOnAction(event -> {
                paneForAdd.setVisible(false);
                view.getChildren().remove(rci.getView());
                cbxRevenueCategory.getItems().clear();
                autoExpenseCategoryName();
                // ----- buttons Shortcuts
                hView.buttonShortcut(btnSave, null, null, null, btnDiscard, btnClose);
            });
        });
        //---- buttons Shortcuts
        hView.buttonShortcut(btnSave, null, null, null, btnDiscard, btnClose);
        otherVariableAction();
        Platform.runLater(() -> {
            if (IsEdit) {
                getBankDetail();
            }
        });
    }

    /**
     * For an edit with bank payment, shows the bank fields and reads the bank name, slip number
     * and bank description from the stored row. The bank suggestion popup is hidden in a later
     * pulse, after the text set here has been applied.
     */
    private void getBankDetail() {
        if (cbxPaymentType.getSelectionModel().getSelectedItem() == hTrans.trans("bank")) {
            txtBankName.setVisible(true);
            txtSlipNo.setVisible(true);
            txtBankDescription.setVisible(true);
            try (java.sql.Connection con = dbCon.getConnection()) {
                ResultSet rsExpense = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_revenue WHERE id = '" + id + "'");
                if (rsExpense.next()) {
                    txtBankName.setText(rsExpense.getString("bank_name"));
                    Platform.runLater(() -> {
                        bankAutoList.hide();
                    });
                    txtSlipNo.setText(rsExpense.getString("slip_no"));
                    txtBankDescription.setText(rsExpense.getString("bank_description"));
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Loads every bank name as suggestions for txtBankName.
     */
    private void bankAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> l3 = new ArrayList<>();
            ResultSet rsBank = dbCon.csExecuteQuery(con, "SELECT bank_name FROM tbl_bank");
            while (rsBank.next()) {
                l3.add(rsBank.getString("bank_name"));
            }
            sql.setAutoList(txtBankName, l3, bankAutoList);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Appends every category name to the combo without clearing it first, so any caller that
     * reloads the list must clear the items beforehand.
     */
    private void autoExpenseCategoryName() {
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rsExCateName = dbCon.csExecuteQuery(con, "SELECT category_name FROM tbl_revenue_category");
            while (rsExCateName.next()) {
                String expensecategory = rsExCateName.getString("category_name");
                cbxRevenueCategory.getItems().add(expensecategory);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * isDate true (the reset button) also sets the date to today and clears the payment type;
     * false (after a save) keeps both. Focus returns to the payer field for the next entry.
     */
    private void clearFields(boolean isDate) {
        if (isDate) {
            dpkDate.setValue(LocalDate.now());
            cbxPaymentType.setValue(null);
        }
        txtDescription.clear();
        txtAmount.clear();
        txtMoneySpender.clear();
        cbxRevenueCategory.setValue(null);
        txtBankName.clear();
        txtSlipNo.clear();
        txtBankDescription.clear();
        txtMoneySpender.requestFocus();
    }

    /**
     * Id of the bank named in txtBankName. If several rows match, the last one read wins; 0 is
     * returned when none matches or the query fails.
     */
    private int getBankId() {
        SQL sql = new SQL(model);
        int id = 0;
        try (java.sql.Connection con = dbCon.getConnection()) {
            PreparedStatement psBankId = con.prepareStatement("SELECT id FROM tbl_bank WHERE bank_name = ?");
            psBankId.setString(1, txtBankName.getText());
            ResultSet rsBankId = psBankId.executeQuery();
            while (rsBankId.next()) {
                id = rsBankId.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }

}
