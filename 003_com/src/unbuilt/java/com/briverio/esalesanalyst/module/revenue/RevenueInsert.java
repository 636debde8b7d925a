/*
 * Builds a JavaFX form that records a revenue entry in the database, either as a new row or as an
 * edit of the tbl_revenue row whose id the caller sets. The constructor builds the controls in
 * initUI, which ends in load; load wires the buttons, and otherVariableAction fills the suggestion
 * lists, the category choices and the payment types. Saving goes through save, which checks the
 * inputs with isNotFieldsEmpty and writes tbl_revenue. It then adds, updates or deletes the
 * matching tbl_cash_register row keyed "RC"+id or tbl_bank_statement row keyed "RB"+id, depending
 * on the payment type. The caller sets IsEdit and id after construction, and must set root and
 * pane before the close button fires.
 */
package com.briverio.esalesanalyst.module.revenue;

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
import javafx.beans.Observable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class RevenueInsert {

    /**
     * Outer stack holding the form and, above it, the paneForAdd overlay; getView returns it and
     * the close handler removes it from root.
     */
    public StackPane view;
    private VBox vbxMain;
    private VBox content;
    private HBox hbxHeader;
    public Label lblHeader;
    public HBox hbxRight;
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
     * Replaced by a new HBox in initUI before use; it serves as the close button's graphic.
     */
    private HBox hbxImage = new HBox();
    /**
     * Container this form is shown in, set by the caller; the close handler removes view from it.
     */
    public StackPane root;
    /**
     * Set by the caller; the close handler hides it, so it must be non-null before btnClose fires,
     * including the fire at the end of an edit save.
     */
    public Pane pane;
    /**
     * Translucent black layer over the form, shown only while the revenue category sub-form is
     * open on top of it.
     */
    public Pane paneForAdd;
    /**
     * False makes save insert a new row; true makes save update the row with this id and makes
     * Discard do nothing.
     */
    public boolean IsEdit;
    /**
     * tbl_revenue id of the row being edited; it is also the number inside the "RC" and "RB"
     * ledger keys looked up on edit.
     */
    public int id;
    /**
     * Amount before the edit, read by cashCompare and bankCashCompare; it must hold a value before
     * either of them runs.
     */
    public AtomicReference<Double> amount;
    /**
     * Suggestion popup for txtMoneySpender, refilled by RevenueByAutoFill.
     */
    public JFXAutoCompletePopup revenueByAutoAuto;
    /**
     * Suggestion popup for txtBankName, refilled by bankAutoFill and hidden after getBankDetail
     * sets the bank name.
     */
    public JFXAutoCompletePopup bankAutoList;

    private Model model;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    /**
     * Source of the JDBC connections and prepared statements used by every query in this form.
     */
    private Connection dbCon;

    public RevenueInsert(Model model) {

        this.model = model;

        // These helpers are created before initUI because initUI, and the load it calls, translate
        // labels through hTrans and query through dbCon straight away.
        hView = new View(model);
        hTrans = new Trans(model);
        this.alerts = new Alerts(model);

        dbCon = new Connection(model);
        
        revenueByAutoAuto = new JFXAutoCompletePopup();
        bankAutoList = new JFXAutoCompletePopup();

        // The field is assigned in the same expression that passes it in, so getView returns the
        // same stack that initUI fills.
        initUI(view = new StackPane());
    }

    private void initUI(StackPane view) {

        view.setStyle("-fx-background-color: #DBE0E7");

        vbxMain = new VBox();
        vbxMain.setAlignment(Pos.CENTER);

        //*** Content ***//
        content = new VBox(15);
        content.setPrefWidth(700);
        content.setMaxWidth(700);
        content.setPadding(new Insets(10));

        //*** Header ***//
        hbxHeader = new HBox();
        hbxHeader.setPadding(new Insets(10));

        hbxRight = new HBox(10);
        btnClose = new JFXButton();
        hbxImage = new HBox();
        btnClose.setGraphic(hbxImage);
        hbxImage.setPrefWidth(35);
        hbxImage.setPrefHeight(35);

        hbxCategory = new HBox(10);

        //*** Pane ***//
        paneForAdd = new Pane();
        paneForAdd.setStyle("-fx-background-color: black; -fx-opacity: 0.30");
        paneForAdd.setVisible(false);

        //*** Body ***//
        gdpRevenue = new GridPane();
        gdpRevenue.setStyle("-fx-background-color: white;");
        gdpRevenue.setHgap(15);
        // Rows are 20 apart for English and 24 apart for any other language.
        if (model.getLanguageName().equals("English")) {
            gdpRevenue.setVgap(20);
        } else {
            gdpRevenue.setVgap(24);
        }        

        hbxRight.getStyleClass().add("hbxRight-Button");
        gdpRevenue.setPrefWidth(1000);
        gdpRevenue.setMaxWidth(1000);

        // Grid layout: row 0 holds date and revenue-by, row 1 category with its add button and
        // amount, row 2 payment type and description, row 3 bank name and slip number, row 4 bank
        // description, with column 0 on the left.
        dpkDate = new JFXDatePicker();
        dpkDate.setPrefWidth(500);
        gdpRevenue.add(dpkDate, 0, 0);

        txtMoneySpender = new JFXTextField();
        gdpRevenue.add(txtMoneySpender, 1, 0);
        txtMoneySpender.setPrefWidth(500);

        cbxRevenueCategory = new JFXComboBox();
        HBox.setHgrow(cbxRevenueCategory, Priority.ALWAYS);
        hbxCategory.setPrefWidth(500);

        btnCategory = new JFXButton("+");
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
        // All three bank fields take their managed state from txtBankName's visibility, so while
        // it is hidden the grid gives them no space; the payment type listener shows or hides all
        // three together.
        txtBankDescription.managedProperty().bind(txtBankName.visibleProperty());
        txtBankName.managedProperty().bind(txtBankName.visibleProperty());

        txtSlipNo = new JFXTextField();
        txtSlipNo.managedProperty().bind(txtBankName.visibleProperty());
        txtSlipNo.setPrefWidth(500);
        gdpRevenue.add(txtSlipNo, 1, 3);
        txtSlipNo.setVisible(false);

        hbxFooter = new HBox(10);

        //** Language **//
        lblHeader = new Label(hTrans.trans("mc_add_revenue_cm"));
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

        //**** Fields language  implementation ****//
        if ("Urdu".equals(model.getLanguageName())) {

            lblHeader.getStyleClass().add("label_urdhader");
        } else {

            lblHeader.getStyleClass().add("label_hader");
        }

        // Runs only after lblHeader and both footer buttons exist, since it adds style classes to
        // them.
        styleFields();

        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        // Tying managed to visible lets Discard be hidden without leaving a gap in the footer.
        btnDiscard.managedProperty().bind(btnDiscard.visibleProperty());

        hbxImage.setPrefWidth(35);
        hbxImage.setPrefHeight(35);

        // paneForAdd is added after vbxMain, so when it is shown it covers the form.
        view.getChildren().addAll(vbxMain, paneForAdd);

        vbxMain.getChildren().addAll(content);
        content.getChildren().addAll(hbxHeader, gdpRevenue, hbxFooter);

        //*** Header ***//
        hbxHeader.getChildren().addAll(lblHeader, hbxRight);
        hbxRight.getChildren().add(btnClose);

        //*** Footer ***//
        hbxFooter.getChildren().addAll(btnSave, btnDiscard);

        // Must run last, once every control exists, because it attaches handlers to the controls
        // and fills their lists.
        load();
    }

    public StackPane getView() {
        return view;

    }

    /**
     * Only adds CSS class names to containers and buttons; it does no layout.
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
     * Checks the inputs first, then follows one of three paths: a new bank entry, a new cash
     * entry, or an edit. Each path turns the category name into its tbl_revenue_category id,
     * resolves the revenue-by name, writes tbl_revenue, writes the ledger row, shows an alert,
     * clears the form and fires the model's refresh button. An SQLException is only logged and
     * skips the alert and the clearing.
     */
    private void save() {

        ReturnValue val = new ReturnValue();
        SQL sql = new SQL(model);

        if (isNotFieldsEmpty()) {
            if (IsEdit == false) {

                // A bank entry needs an existing bank: if no tbl_bank row matches the typed name,
                // nothing is written and an error alert is shown instead.
                if (cbxPaymentType.getSelectionModel().getSelectedItem() != null && cbxPaymentType.getSelectionModel().getSelectedItem().equals(hTrans.trans("bank"))) {

                    try (java.sql.Connection con = dbCon.getConnection();) {

                        if (isBankExist()) {

                            int expense_Category_id = 0;

                            // The loop keeps the last matching id; if no category row matches, 0
                            // is stored.
                            ResultSet rs2 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_revenue_category "
                                + " WHERE category_name=" + sql.getPString(cbxRevenueCategory.getSelectionModel().getSelectedItem().toString()) + "");

                            while (rs2.next()) {

                                expense_Category_id = rs2.getInt("id");
                            }

                            String revenueBy = "";
                            String revenueById = "";

                            try (java.sql.Connection con1 = dbCon.getConnection();) {

                                // A name that matches a tbl_staff row is stored only as
                                // revenue_by_id, with revenue_by null; any other name is stored
                                // only as revenue_by text. If this lookup throws, both values stay
                                // empty strings.
                                ResultSet rs = dbCon.csExecuteQuery(con1, "SELECT id FROM tbl_staff WHERE name = " + sql.getPString(txtMoneySpender));

                                if (rs.next()) {

                                    revenueBy = null;
                                    revenueById = rs.getString("id");
                                } else {

                                    revenueById = null;
                                    revenueBy = txtMoneySpender.getText();
                                }
                            } catch (SQLException ex) {

                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }

                            // category_name receives the numeric category id as a string, and
                            // payment_Method receives the displayed, translated payment type text.
                            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_revenue(date, category_name, description, amount, revenue_by,revenue_by_id,payment_Method, bank_name, slip_no, bank_description) VALUES (?,?,?,?,?,?,?,?,?,?)");

                            ps.setString(1, dpkDate.getValue().toString());
                            ps.setString(2, String.valueOf(expense_Category_id));
                            ps.setString(3, txtDescription.getText());
                            ps.setDouble(4, val.getValuDouble(txtAmount));
                            ps.setString(5, revenueBy);
                            ps.setString(6, revenueById);
                            ps.setString(7, String.valueOf(cbxPaymentType.getSelectionModel().getSelectedItem()));
                            ps.setString(8, txtBankName.getText());
                            ps.setString(9, txtSlipNo.getText());
                            ps.setString(10, txtBankDescription.getText());

                            ps.executeUpdate();
                            // Closes the connection the statement was prepared on.
                            ps.getConnection().close();

                            // The ledger key is built from the value sql.getModuleMaxId gives for
                            // tbl_revenue, read after the insert; for example, a result of 12
                            // gives the key "RB12".
                            int revenueId = sql.getModuleMaxId("tbl_revenue");

                            // This condition work for inserting amount into bank ledger
                            if (val.getValuDouble(txtAmount) > 0) {

                                // bankLedgerInsert reads the amount, date, bank name and slip
                                // number from the form, so it must run before clearFields empties
                                // them. Passing 0 makes it insert rather than update, and an
                                // amount of 0 or less writes no statement row.
                                bankLedgerInsert(revenueId, 0);

                            }

                            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));

                            // Passing false keeps the date and payment type for the next entry;
                            // the two autofills reload so the new name and the changed bank
                            // balance appear in the suggestions.
                            clearFields(false);
                            RevenueByAutoFill();
                            bankAutoFill();

                            // Fires the shared refresh button held by the model, so its handler
                            // runs after the save.
                            model.getBtnRefresh().fire();

                        } else {

                            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("bank_not_exit"));
                        }
                    } catch (SQLException ex) {

                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                } else {

                    // Any payment type other than the bank option lands here and is written as a
                    // cash entry.
                    try (java.sql.Connection con = dbCon.getConnection();) {
                        {
                            int expense_Category_id = 0;

                            ResultSet rs2 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_revenue_category "
                                + " WHERE category_name=" + sql.getPString(cbxRevenueCategory.getSelectionModel().getSelectedItem().toString()) + "");

                            while (rs2.next()) {

                                expense_Category_id = rs2.getInt("id");
                            }

                            String revenueBy = "";
                            String revenueById = "";

                            try (java.sql.Connection con1 = dbCon.getConnection();) {

                                ResultSet rs = dbCon.csExecuteQuery(con1, "SELECT id FROM tbl_staff WHERE name = " + sql.getPString(txtMoneySpender));

                                if (rs.next()) {

                                    revenueBy = null;
                                    revenueById = rs.getString("id");
                                } else {

                                    revenueById = null;
                                    revenueBy = txtMoneySpender.getText();
                                }
                            } catch (SQLException ex) {

                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }

                            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_revenue(date, category_name, description, amount, revenue_by,revenue_by_id,payment_Method, bank_name, slip_no, bank_description) VALUES (?,?,?,?,?,?,?,?,?,?)");

                            ps.setString(1, dpkDate.getValue().toString());
                            ps.setString(2, String.valueOf(expense_Category_id));
                            ps.setString(3, txtDescription.getText());
                            ps.setDouble(4, val.getValuDouble(txtAmount));
                            ps.setString(5, revenueBy);
                            ps.setString(6, revenueById);
                            ps.setString(7, String.valueOf(cbxPaymentType.getSelectionModel().getSelectedItem()));
                            // Bank columns are stored as null for cash entries.
                            ps.setString(8, null);
                            ps.setString(9, null);
                            ps.setString(10, null);

                            ps.executeUpdate();
                            ps.getConnection().close();

                            int revenueId = sql.getModuleMaxId("tbl_revenue");

                            // This condition work for inserting cash into register 
                            if (val.getValuDouble(txtAmount) > 0) {

                                // cashRegisterInsert also clears the revenue-by, description and
                                // amount fields itself after writing the "RC"+id row.
                                cashRegisterInsert(revenueId, 0);

                            }

                            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));

                            clearFields(false);
                            RevenueByAutoFill();
                            bankAutoFill();

                            model.getBtnRefresh().fire();
                        }

                    } catch (SQLException ex) {

                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }
            } else {

                // Edit Process Start Here
                try (java.sql.Connection con = dbCon.getConnection();) {

                    // Here a single category match is read with if, so the first matching id is
                    // used.
                    int expenseCategoryId = 0;
                    // this condition work for getting revenue category id of 
                    // current transaction for editing transaction
                    ResultSet rs2 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_revenue_category "
                        + " WHERE category_name=" + sql.getPString(cbxRevenueCategory.getSelectionModel().getSelectedItem().toString()) + "");

                    if (rs2.next()) {

                        expenseCategoryId = rs2.getInt("id");
                    }

                    // Both existing ledger row ids are fetched before the update, and 0 means
                    // there is no such row. Below, they decide whether a ledger row is inserted,
                    // updated or deleted.
                    int cashRegisterId = getCashRegistId(id);

                    int bankStatementId = getBankStatementId(id);

                    String expenseBy = "";
                    String expenseById = "";

                    try (java.sql.Connection con1 = dbCon.getConnection();) {

                        // Whether revenue by is entered as a staff member or someone else
                        ResultSet rs = dbCon.csExecuteQuery(con1, "SELECT id FROM tbl_staff WHERE name = " + sql.getPString(txtMoneySpender));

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

                    // id is placed inside the quoted WHERE clause, so only that one row is
                    // updated.
                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_revenue SET date=?, category_name=?, description=?, amount=?, revenue_by=?,revenue_by_id=?,payment_Method=?, bank_name=?, slip_no=?, bank_description=? WHERE id = '" + id + "'");

                    ps.setString(1, dpkDate.getValue().toString());
                    ps.setString(2, String.valueOf(expenseCategoryId));
                    ps.setString(3, txtDescription.getText());
                    ps.setDouble(4, val.getValuDouble(txtAmount));
                    ps.setString(5, expenseBy);
                    ps.setString(6, expenseById);
                    ps.setString(7, String.valueOf(cbxPaymentType.getSelectionModel().getSelectedItem()));
                    // Bank details are kept only when the bank option is selected; otherwise the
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

                    // A change of payment type moves the ledger entry. Example: revenue 12 was
                    // saved as cash with cash register row 40 and is now edited to bank, so
                    // cashRegisterId is 40 and row 40 is deleted, while bankStatementId is 0 and
                    // bankLedgerInsert inserts "RB12". Unlike a new entry, no amount test is made
                    // here.
                    if (cbxPaymentType.getSelectionModel().getSelectedItem() == hTrans.trans("bank")) {
                        if (cashRegisterId != 0) {
                            PreparedStatement psDel = dbCon.prepareStatement("DELETE FROM tbl_cash_register WHERE id = ?");
                            psDel.setInt(1, cashRegisterId);
                            psDel.executeUpdate();
                            psDel.getConnection().close();
                        }
                        bankLedgerInsert(id, bankStatementId);
                    } else if (cbxPaymentType.getSelectionModel().getSelectedItem() == hTrans.trans("cash")) {
                        if (bankStatementId != 0) {
                            PreparedStatement psDel = dbCon.prepareStatement("DELETE FROM tbl_bank_statement WHERE id = ?");
                            psDel.setInt(1, bankStatementId);
                            psDel.executeUpdate();
                            psDel.getConnection().close();
                        }
                        cashRegisterInsert(id, cashRegisterId);
                    }

                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("update_msg"));
                    // The close handler hides pane and removes this view from root, so both must
                    // be set by the caller before an edit is saved.
                    btnClose.fire();

                    clearFields(false);
                    RevenueByAutoFill();
                    bankAutoFill();

                    model.getBtnRefresh().fire();

                } catch (SQLException ex) {

                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * Sums payment_in minus payment_out over every tbl_cash_register row to get the cash on hand,
     * then checks whether lowering this entry from its old amount would take out more than that.
     * Example: amount holds 500 and the field says 200, so -(200 - 500) = 300; with 250 in the
     * register it alerts "Only 250.0 cash avaialable" and returns false. Raising the amount makes
     * the left side negative.
     */
    private boolean cashCompare() {

        new SQL(model);
        ReturnValue rv = new ReturnValue();
        float totalCash = 0;

        try (java.sql.Connection con = dbCon.getConnection();) {

            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT SUM(payment_in - payment_out) as total FROM tbl_cash_register");

            while (rs1.next()) {

                // SUM over no rows gives SQL NULL, which getFloat reads as 0; a failed query also
                // leaves the total at 0.
                totalCash = rs1.getFloat("total");
            }

            rs1.close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        // compares the amount change against the cash in the register
        if (-(rv.getValuDouble(txtAmount) - amount.get()) > totalCash) {

            // English shows a translated title with an English message; any other language shows
            // an Urdu message through showErrorAlertUrdu with an empty title.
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
     * Same test as cashCompare, but the balance is payment_in minus payment_out summed over the
     * tbl_bank_statement rows joined to the tbl_bank row whose name matches txtBankName. Statement
     * rows store the bank's id in their bank_name column.
     */
    private boolean bankCashCompare() {

        SQL sql = new SQL(model);
        ReturnValue rv = new ReturnValue();
        float cashInBank = 0;

        try (java.sql.Connection con = dbCon.getConnection();) {

            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT SUM(payment_in - payment_out) as total FROM tbl_bank AS b "
                + "INNER JOIN tbl_bank_statement AS bs ON bs.bank_name = b.id WHERE b.bank_name =" + sql.getPString(txtBankName));

            while (rs1.next()) {

                cashInBank = rs1.getFloat("total");
            }

            rs1.close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        // compares the amount change against the balance of the selected bank
        if (-(rv.getValuDouble(txtAmount) - amount.get()) > cashInBank) {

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
     * Finds the bank statement row written for this revenue id by its "RB"+id key, so 12 looks for
     * "RB12". It returns 0 when there is none or the query fails, and bankLedgerInsert reads 0 as
     * insert.
     */
    private int getBankStatementId(int expenseId) {

        int id = 0;

        try (java.sql.Connection con = dbCon.getConnection();) {

            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_bank_statement WHERE ids = 'RB" + expenseId + "'");

            if (rs1.next()) {

                id = rs1.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return id;
    }

    /**
     * Finds the cash register row for this revenue id by its "RC"+id key, so 12 looks for "RC12".
     * It returns 0 when there is none or the query fails, and cashRegisterInsert reads 0 as
     * insert.
     */
    private int getCashRegistId(int expenseId) {

        int id = 0;

        try (java.sql.Connection con = dbCon.getConnection();) {

            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_cash_register WHERE ids = 'RC" + expenseId + "'");

            if (rs1.next()) {

                id = rs1.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return id;
    }

    /**
     * Returns true when the form may be saved; otherwise it shows one alert listing each missing
     * field by its prompt text, numbered from 1.
     */
    private boolean isNotFieldsEmpty() {

        // The quick test also counts an empty bank name, so a cash entry with no bank name still
        // enters the detailed check. There the bank name is listed only when the bank option is
        // selected, so the message stays empty and true is returned; for example, a date, a
        // category, amount "100", cash and no bank name give true.
        if (dpkDate.getValue() == null
            || cbxRevenueCategory.getSelectionModel().getSelectedItem() == null
            || txtAmount.getText().isEmpty()
            || cbxPaymentType.getSelectionModel().getSelectedItem() == null
            || txtBankName.getText().isEmpty()) {

            String message = "";
            int num = 0;

            // Example: with no date and no amount the message becomes "1. " plus the date prompt,
            // then "2. " plus the amount prompt on the next line.
            if (dpkDate.getValue() == null) {
                num++;
                message = message + num + ". " + dpkDate.getPromptText() + "\n";
            }
            if (cbxRevenueCategory.getSelectionModel().getSelectedItem() == null) {
                num++;
                message = message + num + ". " + cbxRevenueCategory.getPromptText() + "\n";
            }
            if (txtAmount.getText().isEmpty()) {
                num++;
                message = message + num + ". " + txtAmount.getPromptText() + "\n";
            }
            if (cbxPaymentType.getSelectionModel().getSelectedItem() == null) {
                num++;
                message = message + num + ". " + cbxPaymentType.getPromptText() + "\n";
            }

            if (cbxPaymentType.getSelectionModel().getSelectedItem() == hTrans.trans("bank")) {
                if (txtBankName.getText().isEmpty()) {
                    num++;
                    message = message + num + ". " + txtBankName.getPromptText() + "\n";
                }
            }

            if (message.isEmpty()) {
                return true;
            } else {
                // Every asterisk is stripped from the listed prompts before the alert is shown.
                alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
                return false;
            }
        } else {

            return true;
        }
    }

    /**
     * Fills suggestions for the revenue-by field with every staff name plus every non-empty
     * free-text revenue_by already saved in vew_revenue.
     */
    private void RevenueByAutoFill() {

        SQL sql = new SQL(model);

        try (java.sql.Connection con = dbCon.getConnection();) {
            {
                ArrayList<String> list = new ArrayList<>();

                // UNION drops duplicates, so a name found in both sources appears once; the result
                // column takes its label "name" from the first SELECT, which is why it is read by
                // that label.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT name FROM tbl_staff "
                    + "UNION SELECT revenue_by FROM vew_revenue WHERE revenue_by IS NOT NULL AND revenue_by != ''");

                while (rs.next()) {

                    list.add(rs.getString("name"));
                }

                // Hands the list, the field and its popup to sql.setAutoList; this runs at load
                // and after each save.
                sql.setAutoList(txtMoneySpender, list, revenueByAutoAuto);
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * True only if a tbl_bank row's bank_name equals the typed name; a query error also yields
     * false, which blocks a bank save.
     */
    private boolean isBankExist() {

        boolean isBankExist = false;
        SQL sql = new SQL(model);

        try (java.sql.Connection con = dbCon.getConnection();) {

            {
                String query = "SELECT null FROM tbl_bank AS b WHERE b.bank_name =" + sql.getPString(txtBankName);

                ResultSet rs = dbCon.csExecuteQuery(con, query);

                if (rs.next()) {

                    isBankExist = true;
                } else {
                    isBankExist = false;
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return isBankExist;
    }

    /**
     * A cId of 0 inserts a new register row; any other value updates row cId. Both write
     * description "Revenue # "+id, payment_in as the form amount, payment_out 0, the picked date
     * and the key "RC"+id, so revenue 7 for 250 gives ("Revenue # 7", 250, 0, date, "RC7").
     */
    private void cashRegisterInsert(int revenueId, int cId) {

        ReturnValue val = new ReturnValue();
        new SQL(model);

        try {

            if (cId == 0) {
                PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_cash_register(description, payment_in, payment_out, date, ids) VALUES (?,?,?,?,?)");

                ps.setString(1, "Revenue # " + revenueId);
                ps.setDouble(2, val.getValuDouble(txtAmount));
                ps.setInt(3, 0);
                ps.setString(4, dpkDate.getValue().toString());
                ps.setString(5, "RC" + revenueId);

                ps.executeUpdate();
                ps.getConnection().close();

            } else {

                PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_cash_register SET description=?, payment_in=?, payment_out=?, date=?, ids=? WHERE id=" + cId);

                ps.setString(1, "Revenue # " + revenueId);
                ps.setDouble(2, val.getValuDouble(txtAmount));
                ps.setInt(3, 0);
                ps.setString(4, dpkDate.getValue().toString());
                ps.setString(5, "RC" + revenueId);

                ps.executeUpdate();
                ps.getConnection().close();

            }

            // Because the amount is cleared here, any later read of txtAmount by the caller sees
            // an empty field.
            txtMoneySpender.clear();
            txtDescription.clear();
            txtAmount.clear();

        } catch (SQLException ex) {

            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Turns the typed bank name into its tbl_bank id first, using 0 if there is none. It then
     * inserts a statement row when bId is 0 or updates row bId otherwise. The row stores the bank
     * id as a string in bank_name, the slip number, the amount as payment_in with payment_out 0,
     * the key "RB"+id and description "Revenue # "+id. Unlike cashRegisterInsert, it leaves the
     * form fields as they are.
     */
    private void bankLedgerInsert(int revenueId, int bId) {

        new SQL(model);
        int bankId = getBankId();
        ReturnValue val = new ReturnValue();

        try {

            if (bId == 0) {
                PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_bank_statement(date, ids, bank_name, slip, payment_in, payment_out, description) VALUES (?,?,?,?,?,?,?)");

                ps.setString(1, dpkDate.getValue().toString());
                ps.setString(2, "RB" + revenueId);
                ps.setString(3, String.valueOf(bankId));
                ps.setString(4, txtSlipNo.getText());
                ps.setDouble(5, val.getValuDouble(txtAmount));
                ps.setInt(6, 0);
                ps.setString(7, "Revenue # " + revenueId);

                ps.executeUpdate();
                ps.getConnection().close();

            } else {

                PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_bank_statement SET date=?, ids=?, bank_name=?, slip=?, payment_in=?, payment_out=?, description=? WHERE id=" + bId);

                ps.setString(1, dpkDate.getValue().toString());
                ps.setString(2, "RB" + revenueId);
                ps.setString(3, String.valueOf(bankId));
                ps.setString(4, txtSlipNo.getText());
                ps.setDouble(5, val.getValuDouble(txtAmount));
                ps.setInt(6, 0);
                ps.setString(7, "Revenue # " + revenueId);

                ps.executeUpdate();
                ps.getConnection().close();

            }
        } catch (SQLException ex) {

            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void otherVariableAction() {

        // Restricts txtAmount to floating point input before the lists are loaded and the date
        // picker is configured through sql and Func.
        InputRestrict input = new InputRestrict();
        input.setFloatingPointValidation(txtAmount);

        RevenueByAutoFill();
        bankAutoFill();
        autoExpenseCategoryName();

        SQL sql = new SQL(model);
        sql.configDatePicker(dpkDate);

        Func functions = new Func(model);
        functions.showDateOnClicked(dpkDate);

        dpkDate.setValue(LocalDate.now());
        // Close starts hidden; a caller that shows this form as a panel has to make it visible, as
        // this file does for the category sub-form's close button.
        btnClose.setVisible(false);

        // Payment Type
        cbxPaymentType.getItems().addAll(hTrans.trans("cash"), hTrans.trans("bank"));
        // Cash is selected before the listener is attached, so the initial value does not trigger
        // it; the bank fields are already hidden by initUI.
        cbxPaymentType.setValue(hTrans.trans("cash"));
        // Shows the three bank fields only while the bank option is selected; their managed state
        // follows txtBankName, so hidden fields leave no gap.
        cbxPaymentType.valueProperty().addListener((Observable observable) -> {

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
     * Attaches the button actions, registers this form's buttons with hView, then runs
     * otherVariableAction; bank details for an edit are loaded later on the FX thread.
     */
    private void load() {

        btnSave.setOnAction(event -> {
            save();
        });

        btnDiscard.setOnAction(event -> {
            // Discard works only when adding; clearFields(true) also resets the date to today and
            // clears the payment type.
            if (!IsEdit) {
                clearFields(true);
            }
        });

        btnClose.setOnAction(event -> {

            // pane and root must have been set by the caller before this runs.
            pane.setVisible(false);
            root.getChildren().removeAll(view);

            // Passes null for every slot of hView.buttonShortcut once the form is gone.
            hView.buttonShortcut(null, null, null, null, null, null);

        });

        // Add Panel For Add Revenue Category 
        btnCategory.setOnAction(event -> {

            // Opens the category sub-form on top of this one: the overlay dims the form, the
            // sub-form's view is stacked above it with a transparent background, and its root and
            // pane point at this view and the overlay.
            paneForAdd.setVisible(true);
            RevenueCategoryInsert category = new RevenueCategoryInsert(model);
            view.getChildren().add(category.getView());
            category.view.setStyle("-fx-background-color:transparent");
            category.root = view;
            category.pane = paneForAdd;
            category.hbxRight.setVisible(true);

            category.btnClose.setVisible(true);
            // Replaces the sub-form's own close action: it hides the overlay, removes the sub-form
            // and rebuilds the category list so a newly added category can be chosen. The list is
            // cleared first because autoExpenseCategoryName only appends.
            category.btnClose.setOnAction(event1 -> {

                paneForAdd.setVisible(false);
                view.getChildren().remove(category.getView());

                cbxRevenueCategory.getItems().clear();
                autoExpenseCategoryName();

                // Hands this form's buttons back to hView.buttonShortcut after the sub-form
                // closes.
                hView.buttonShortcut(btnSave, null, null, null, btnDiscard, btnClose);
            });
        });
        hView.buttonShortcut(btnSave, null, null, null, btnDiscard, btnClose);

        otherVariableAction();

        // IsEdit and id are public fields that can only be set after the constructor returns, so
        // the check is queued on the FX thread. When it runs, a caller that has already set
        // IsEdit, id and the bank payment type gets the bank fields filled.
        Platform.runLater(() -> {
            if (IsEdit) {

                getBankDetail();
            }
        });
    }

    /**
     * Acts only when the bank option is selected: it shows the bank fields and copies bank_name,
     * slip_no and bank_description from the tbl_revenue row with the current id.
     */
    private void getBankDetail() {

        if (cbxPaymentType.getSelectionModel().getSelectedItem() == hTrans.trans("bank")) {
            txtBankName.setVisible(true);
            txtSlipNo.setVisible(true);
            txtBankDescription.setVisible(true);

            try (java.sql.Connection con = dbCon.getConnection();) {

                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_revenue WHERE id = '" + id + "'");

                if (rs.next()) {

                    txtBankName.setText(rs.getString("bank_name"));
                    // The popup hide is queued with runLater so that it runs after the bank name
                    // text has been set.
                    Platform.runLater(() -> bankAutoList.hide());
                    txtSlipNo.setText(rs.getString("slip_no"));
                    txtBankDescription.setText(rs.getString("bank_description"));
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Builds one suggestion row per bank. The name label grows to fill the row, and a second label
     * shows "[Bal x]", where x is SUM(payment_in) - SUM(payment_out) over that bank's statement
     * rows, passed through formatter.getQtyVal. For example, 1000 in and 300 out give 700 before
     * formatting.
     */
    private void bankAutoFill() {

        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();

        try (java.sql.Connection con = dbCon.getConnection();) {

            {

                ArrayList<HBox> list = new ArrayList<>();

                // The INNER JOIN leaves out banks that have no statement rows, so they are never
                // suggested.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT b.bank_name, SUM(payment_in) - SUM(payment_out) AS total FROM tbl_bank AS b "
                    + "INNER JOIN tbl_bank_statement AS bs ON bs.bank_name = b.id GROUP BY b.bank_name");

                while (rs.next()) {

                    HBox hbx = new HBox();

                    Label lblProduct = new Label(rs.getString("bank_name"));
                    Label lblQty = new Label("[Bal " + formatter.getQtyVal(rs.getDouble("total")).toPlainString() + "]");

                    lblProduct.setMaxWidth(Double.MAX_VALUE);
                    HBox.setHgrow(lblProduct, Priority.ALWAYS);

                    hbx.getChildren().addAll(lblProduct, lblQty);

                    list.add(hbx);
                }

                // The list goes to sql.setAutoList1 with the field, its popup and two empty
                // actions.
                sql.setAutoList1(txtBankName, list, bankAutoList, () -> {

                }, () -> {

                });
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Appends every tbl_revenue_category name to the combo box without clearing it first, so
     * callers that reload it must clear the items beforehand.
     */
    private void autoExpenseCategoryName() {

        try (java.sql.Connection con = dbCon.getConnection();) {

            {

                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT category_name FROM tbl_revenue_category");

                while (rs.next()) {

                    String expensecategory = rs.getString("category_name");
                    cbxRevenueCategory.getItems().add(expensecategory);
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * A status of true is the full reset used by Discard: the date goes back to today and the
     * payment type is cleared. After a save, false is passed, which keeps the date and payment
     * type for the next entry. All other inputs are emptied and focus moves to the revenue-by
     * field.
     */
    private void clearFields(boolean status) {

        if (status == true) {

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
     * Returns the id of the tbl_bank row named in txtBankName; the loop keeps the last match, and
     * 0 is returned when none matches or the query fails.
     */
    private int getBankId() {

        SQL sql = new SQL(model);
        int id = 0;

        try (java.sql.Connection con = dbCon.getConnection();) {

            {

                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_bank WHERE bank_name =" + sql.getPString(txtBankName));

                while (rs.next()) {

                    id = rs.getInt("id");
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return id;
    }
}
