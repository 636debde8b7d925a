/*
 * Builds a JavaFX popup form for entering or editing a revenue record, and writes that record to
 * tbl_revenue. It also mirrors the amount into either a cash register row or a bank statement row,
 * depending on the chosen payment method. The constructor builds every control in initUI, which
 * ends with load; load wires the buttons, fills the auto-complete lists and the category combo
 * box, and sets defaults. save validates through isNotFieldsEmpty and resolves the category name
 * and the spender to ids. It then inserts a new row, or, when the public IsEdit flag is set,
 * updates the row named by the public id field. Ledger rows are tied to a revenue by an ids key of
 * RC or RB followed by the revenue id, and getCashRegisterId and getBankStatementId use that key
 * to find them on edit.
 */
package com.briverio.esalesanalyst.module.revenue.detail.insert;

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
import com.briverio.esalesanalyst.module.revenue.category.insert.RevenueCategoryInsert;
import com.briverio.esalesanalyst.setting.Setting;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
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
 * Holds the controls and edit state for one form instance. The public fields are written by
 * whoever opens the form, after construction.
 */
public class RevenueInsert {

    /**
     * Root node of this form; the opener adds it to root, and the close handler removes it again.
     */
    public StackPane view;
    public Label lblHeader;
    public HBox hbxRight;
    public JFXButton btnClose;
    public JFXDatePicker dpkDate;
    public JFXTextField txtMoneySpender;
    public JFXComboBox<String> cbxRevenueCategory;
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
     * Set by the opener: root is the container this form is placed in, and pane is the backdrop
     * the close handler hides; both must be non-null before btnClose fires.
     */
    public StackPane root;
    public Pane pane;
    public Pane paneForAdd;

    /**
     * When true, save updates the row given by id, and the reset button does nothing. It is read
     * when save runs and once in a deferred task queued during construction.
     */
    public boolean IsEdit;
    /**
     * Primary key of the revenue row being edited; it is used in the UPDATE statement, in the
     * RC/RB ledger keys and in getBankDetail.
     */
    public int id;
    public AtomicReference<Double> amount;
    /**
     * Recreated on each RevenueByAutoFill call and set to null when txtMoneySpender stops showing.
     */
    private JFXAutoCompletePopup<String> revenueByAutoList;
    /**
     * Recreated on each bankAutoFill call and set to null when txtBankName stops showing.
     */
    private JFXAutoCompletePopup<String> bankAutoList;
    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    /**
     * All helpers share the same model. The whole UI, including its event handlers, is built
     * before the constructor returns, so public fields set afterwards are seen only by handlers
     * and deferred tasks.
     */
    public RevenueInsert(Model model) {
        this.model = model;
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.alerts = new Alerts(model);
        this.dbCon = new DbConnection(model);
        this.view = new StackPane();
        initUI(view);
    }
    private void initUI(StackPane view) {
        view.getStyleClass().add("form-root");

        // Main Content
        VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("view");
        vbxMain.getStyleClass().add("popup-form");

        VBox vbxContent = new VBox();
        vbxContent.getStyleClass().add("Contentradius");
        vbxContent.getStyleClass().add("component-spacing");
        vbxContent.getStyleClass().add("content-550");

        //================================ Header start here =========================================
        HBox hbxHeader = new HBox();
        hbxHeader.getStyleClass().add("header");

        lblHeader = new Label(hTrans.trans("mc_add_revenue_cm"));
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

        // ================================ body start here =========================================

        GridPane gdpRevenue = new GridPane();
        gdpRevenue.setHgap(15);
        // Non-English layouts get 4 more pixels of row spacing, 24 instead of 20.
        if (model.getLanguageName().equals("English")){
            gdpRevenue.setVgap(20);
        }else {
            gdpRevenue.setVgap(24);
        }
        // Two equal columns of 50% each pair the fields into rows: date with spender, category
        // with amount, payment method with description, and bank name with slip number.
        ColumnConstraints column1 = new ColumnConstraints();
        column1.setPercentWidth(50);
        ColumnConstraints column2 = new ColumnConstraints();
        column2.setPercentWidth(50);
        gdpRevenue.getColumnConstraints().addAll(column1, column2);
        // ================ 1st row ==========================================
        //----------------- date --------------------------------------
        dpkDate = new JFXDatePicker();
        dpkDate.setPromptText(hTrans.trans("a_date"));
        gdpRevenue.add(dpkDate, 0, 0);
        //----------------- money spender ------------------------------------
        txtMoneySpender = new JFXTextField();
        txtMoneySpender.setPromptText(hTrans.trans("revenue_by"));
        gdpRevenue.add(txtMoneySpender, 1, 0);
        // ================ 2 row ==========================================
        //------------------ Category -----------------
        HBox hbxCategory = new HBox();
        hbxCategory.getStyleClass().add("field-spacing");
        cbxRevenueCategory = new JFXComboBox<>();
        cbxRevenueCategory.setPromptText(hTrans.trans("a_revenue_category"));
        HBox.setHgrow(cbxRevenueCategory, Priority.ALWAYS);
        // Opens the nested category form through load's handler; it is left out of focus traversal
        // so tabbing skips it.
        btnCategory = new JFXButton("+");
        btnCategory.setFocusTraversable(false);
        hbxCategory.getChildren().addAll(cbxRevenueCategory, btnCategory);
        gdpRevenue.add(hbxCategory,0, 1);
        //----------------- amount ----------------------------------
        txtAmount = new JFXTextField();
        txtAmount.setPromptText(hTrans.trans("a_amount"));
        gdpRevenue.add(txtAmount,1, 1);
        // ================ 3rd row ==========================================
        // ---------- payment type ---------------------------------
        cbxPaymentType = new JFXComboBox<>();
        cbxPaymentType.setPromptText(hTrans.trans("payment_method"));
        gdpRevenue.add(cbxPaymentType, 0, 2);
        //------------- description --------------------------
        txtDescription = new JFXTextField();
        txtDescription.setPromptText(hTrans.trans("description"));
        gdpRevenue.add(txtDescription, 1, 2);
        // ================ 4th row ===========================================
        // ----------- bank name --------------------------
        txtBankName = new JFXTextField();
        txtBankName.setPromptText(hTrans.trans("a_bank_name"));
        // Hidden until the bank payment method is chosen. Binding managed to visible lets the grid
        // drop the hidden cell from layout.
        txtBankName.setVisible(false);
        txtBankName.managedProperty().bind(txtBankName.visibleProperty());
        gdpRevenue.add(txtBankName, 0, 3);
        // ----------- slip no ---------------------------
        txtSlipNo = new JFXTextField();
        txtSlipNo.setPromptText(hTrans.trans("slip_no"));
        txtSlipNo.setVisible(false);
        txtSlipNo.managedProperty().bind(txtSlipNo.visibleProperty());
        gdpRevenue.add(txtSlipNo, 1, 3);
        // ================================= footer start here ======================================
        HBox hbxFooter = new HBox();
        hbxFooter.getStyleClass().add("hbxRight");
        btnSave = new JFXButton(hTrans.trans("save"));
        btnDiscard = new JFXButton(hTrans.trans("reset"));
        // Binding managed to visible means that hiding the reset button also frees its space in
        // the footer.
        btnDiscard.managedProperty().bind(btnDiscard.visibleProperty());

        hbxFooter.getChildren().addAll(btnSave, btnDiscard);

        // ================================= configure component size =============================================
        if (Setting.DESKTOP_RUN()){
            dpkDate.setMinWidth(350);
            txtMoneySpender.setMinWidth(350);
            HBox.setHgrow(cbxRevenueCategory, Priority.ALWAYS);
            txtAmount.setMinWidth(350);
            cbxPaymentType.setMinWidth(350);
            txtDescription.setMinWidth(350);
        }

        vbxContent.getChildren().addAll(hbxHeader, gdpRevenue, hbxFooter);
        vbxMain.getChildren().addAll(vbxContent);

        // Backdrop shown behind the nested category form while it is open. It is added after
        // vbxMain, so it stacks above the main form.
        paneForAdd = new Pane();
        paneForAdd.getStyleClass().add("back-pane");
        paneForAdd.setVisible(false);

        view.getChildren().addAll(vbxMain, paneForAdd);

        txtBankDescription = new JFXTextField();

        // load must run after every control exists, because it attaches handlers to them and fills
        // their lists.
        load();
    }

    public StackPane getView() {
        return view;
    }

    /**
     * Does nothing unless validation passes. It then takes one of three branches: a new bank
     * revenue, a new cash revenue, or an update of an existing row. A SQLException is logged, and
     * this method shows no alert for it.
     */
    private void save() {
        ReturnValue val = new ReturnValue();
        SQL sql = new SQL(model);
        if(isNotFieldsEmpty()){
            if (!IsEdit){
                // The null check comes first because clearFields(true) can leave the payment
                // method empty.
                if (cbxPaymentType.getSelectionModel().getSelectedItem() != null && cbxPaymentType.getSelectionModel().getSelectedItem().equals(hTrans.trans("bank"))) {
                    try(Connection con = dbCon.getConnection()){
                        // A new bank revenue is rejected unless the typed bank name already exists
                        // in tbl_bank; in that case no row is written.
                        if (isBankExist()) {
                            int revenueCategoryId = 0;
                            // If no category matches the name, revenueCategoryId stays 0 and "0"
                            // is stored as the category. When names repeat, the last matching row
                            // wins.
                            ResultSet rs2 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_revenue_category WHERE category_name=" + sql.getPString(cbxRevenueCategory.getSelectionModel().getSelectedItem()));
                            while (rs2.next()) {
                                revenueCategoryId = rs2.getInt("id");
                            }
                            // If the name matches a staff member, the staff id is stored and the
                            // free-text column is nulled; otherwise the typed text is stored with
                            // a null id. If the lookup throws, both keep their initial empty
                            // strings.
                            String revenueBy = "";
                            String revenueById = "";
                            try (Connection con1 = dbCon.getConnection()) {
                                ResultSet rs = dbCon.csExecuteQuery(con1, "SELECT id FROM tbl_staff WHERE name = " + sql.getPString(txtMoneySpender));
                                if (rs.next()){
                                    revenueBy = null;
                                    revenueById = rs.getString("id");
                                }else {
                                    revenueById = null;
                                    revenueBy = txtMoneySpender.getText();
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                            // Only this branch fills the bank columns from the form; the cash
                            // branch writes nulls to them.
                            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_revenue (date, category_name, description, amount, revenue_by, revenue_by_id, payment_Method, bank_name, slip_no, bank_description) VALUES (?,?,?,?,?,?,?,?,?,?)");
                            ps.setString(1, dpkDate.getValue().toString());
                            // The category is stored as its id in text form, not as the name shown
                            // in the combo box.
                            ps.setString(2,String.valueOf( revenueCategoryId));
                            ps.setString(3, txtDescription.getText() );
                            ps.setDouble(4, val.getValueDouble(txtAmount));
                            ps.setString(5, revenueBy);
                            ps.setString(6, revenueById);
                            // The payment method is stored through transToEng rather than as the
                            // translated label shown in the combo box.
                            ps.setString(7, hTrans.transToEng(cbxPaymentType.getSelectionModel().getSelectedItem()));
                            ps.setString(8, txtBankName.getText());
                            ps.setString(9, txtSlipNo.getText());
                            ps.setString(10, txtBankDescription.getText());
                            ps.executeUpdate();
                            // The statement's connection is closed explicitly here; the
                            // surrounding try-with-resources closes only con.
                            ps.getConnection().close();
                            // now we get inserted revenue ID to insert in tbl_bank_statement
                            int revenueId = sql.getModuleMaxId("tbl_revenue");
                            // now insert into bank statement
                            if (val.getValueDouble(txtAmount) > 0) {
                                bankLedgerInsert(revenueId, 0);
                            }
                            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                            // Passing false keeps the date and payment method, so consecutive
                            // entries reuse them.
                            clearFields(false);
                            // Both suggestion lists are rebuilt, so a newly typed spender name or
                            // a changed bank balance shows up right away.
                            RevenueByAutoFill();
                            bankAutoFill();
                            // Firing the model's shared refresh button lets whatever listens to it
                            // reload.
                            model.getBtnRefresh().fire();
                        } else {
                            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("bank_not_exit"));
                        }
                    }catch (SQLException ex){
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                } else {
                    // Reached for cash, the only other item the payment combo box holds; a null
                    // selection has already been rejected by validation.
                    try(Connection con = dbCon.getConnection()){
                        int revenueCategoryId = 0;
                        ResultSet rs2 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_revenue_category  WHERE category_name=" + sql.getPString(cbxRevenueCategory.getSelectionModel().getSelectedItem()));
                        while (rs2.next()) {
                            revenueCategoryId = rs2.getInt("id");
                        }
                        String revenueBy = "";
                        String revenueById = "";
                        try (Connection con1 = dbCon.getConnection()) {
                            ResultSet rs = dbCon.csExecuteQuery(con1, "SELECT id FROM tbl_staff WHERE name = " + sql.getPString(txtMoneySpender));
                            if (rs.next()){
                                revenueBy = null;
                                revenueById = rs.getString("id");
                            }else {
                                revenueById = null;
                                revenueBy = txtMoneySpender.getText();
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                        PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_revenue (date, category_name, description, amount, revenue_by, revenue_by_id, payment_Method, bank_name, slip_no, bank_description) VALUES (?,?,?,?,?,?,?,?,?,?)");
                        ps.setString(1, dpkDate.getValue().toString());
                        ps.setString(2, String.valueOf(revenueCategoryId));
                        ps.setString(3, txtDescription.getText());
                        ps.setDouble(4, val.getValueDouble(txtAmount));
                        ps.setString(5, revenueBy);
                        ps.setString(6, revenueById);
                        ps.setString(7, hTrans.transToEng(cbxPaymentType.getSelectionModel().getSelectedItem()));
                        // The bank name, slip and bank description are stored as null for cash,
                        // even if the hidden fields still hold text.
                        ps.setString(8, null);
                        ps.setString(9, null);
                        ps.setString(10, null);
                        ps.executeUpdate();
                        ps.getConnection().close();
                        // now we get inserted revenue ID to insert in tbl_cash_register
                        int revenueId = sql.getModuleMaxId("tbl_revenue");
                        // now insert into cash register
                        if (val.getValueDouble(txtAmount) > 0) {
                            // A second argument of 0 makes cashRegisterInsert insert a row rather
                            // than update one.
                            cashRegisterInsert(revenueId, 0);
                        }
                        alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                        clearFields(false);
                        RevenueByAutoFill();
                        bankAutoFill();
                        model.getBtnRefresh().fire();
                    }catch (SQLException ex){
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }else {
                try(Connection con = dbCon.getConnection()){
                    int revenueCategoryId = 0;
                    ResultSet rs2 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_revenue_category  WHERE category_name=" + sql.getPString(cbxRevenueCategory.getSelectionModel().getSelectedItem()));
                    // Unlike the insert branches, this branch uses the first matching category
                    // row.
                    if (rs2.next()) {
                        revenueCategoryId = rs2.getInt("id");
                    }
                    // now get cash register id or bank statement id from db to update
                    int cashRegisterId = getCashRegisterId(id);
                    int bankStatementId = getBankStatementId(id);

                    String revenueBy = "";
                    String revenueById = "";
                    try (Connection con1 = dbCon.getConnection()) {
                        ResultSet rs = dbCon.csExecuteQuery(con1, "SELECT id FROM tbl_staff WHERE name = " + sql.getPString(txtMoneySpender));
                        if (rs.next()){
                            revenueBy = null;
                            revenueById = rs.getString("id");
                        }else {
                            revenueById = null;
                            revenueBy = txtMoneySpender.getText();
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }

                    // The id is placed directly in the WHERE clause; the other values are bound
                    // parameters.
                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_revenue SET date=?, category_name=?, description=?, amount=?, revenue_by=?, revenue_by_id=?, payment_Method=?, bank_name=?, slip_no=?, bank_description=? WHERE id = '" + id + "'");
                    ps.setString(1, dpkDate.getValue().toString());
                    ps.setString(2, String.valueOf(revenueCategoryId));
                    ps.setString(3, txtDescription.getText());
                    ps.setDouble(4, val.getValueDouble(txtAmount));
                    ps.setString(5, revenueBy);
                    ps.setString(6, revenueById);
                    ps.setString(7, hTrans.transToEng(cbxPaymentType.getSelectionModel().getSelectedItem()));

                    if (Objects.equals(cbxPaymentType.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))){
                        ps.setString(8, txtBankName.getText());
                        ps.setString(9, txtSlipNo.getText());
                        ps.setString(10, txtBankDescription.getText());
                    }else {
                        ps.setString(8, null);
                        ps.setString(9, null);
                        ps.setString(10, null);
                    }

                    ps.executeUpdate();
                    ps.getConnection().close();
                    // Switching to bank deletes the cash entry, then updates the linked statement,
                    // or inserts one when bankStatementId is 0. For example, revenue 42 moved from
                    // cash to bank loses its RC42 cash row and gains a new RB42 statement row.
                    if (Objects.equals(cbxPaymentType.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))) {
                        deleteCashRegisterEntry(cashRegisterId);
                        if (val.getValueDouble(txtAmount) > 0) {
                            bankLedgerInsert(id, bankStatementId);
                        } else {
                            deleteBankStatementEntry(bankStatementId);
                        }
                    } else if (Objects.equals(cbxPaymentType.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
                        deleteBankStatementEntry(bankStatementId);
                        if (val.getValueDouble(txtAmount) > 0) {
                            cashRegisterInsert(id, cashRegisterId);
                        } else {
                            deleteCashRegisterEntry(cashRegisterId);
                        }
                    }
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("update_msg"));
                    // The close is queued to run after this handler finishes, so the clearing and
                    // refreshing below happen first.
                    Platform.runLater(() -> btnClose.fire());
                    clearFields(false);
                    RevenueByAutoFill();
                    bankAutoFill();
                    model.getBtnRefresh().fire();
                }catch (SQLException ex){
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * Finds the statement row linked to a revenue by its RB key; for example, revenue 7 matches
     * ids RB7. It returns 0 when no row matches or the query fails, and callers treat 0 as meaning
     * no entry.
     */
    private int getBankStatementId(int revenueId) {
        int id = 0;
        try(Connection con = dbCon.getConnection()){
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_bank_statement WHERE ids = 'RB" + revenueId + "'");
            if (rs1.next()) {
                id = rs1.getInt("id");
            }
        }catch (SQLException ex){
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }

    /**
     * Same lookup for cash register rows keyed RC plus the revenue id, also returning 0 when
     * nothing is found.
     */
    private int getCashRegisterId(int revenueId) {
        int id = 0;
        try(Connection con = dbCon.getConnection()){
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_cash_register WHERE ids = 'RC" + revenueId + "'");
            if (rs1.next()) {
                id = rs1.getInt("id");
            }
        }catch (SQLException ex){
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }

    /**
     * Returns true when the required fields are filled; otherwise it shows one error alert listing
     * the missing fields' prompt texts, numbered in form order. The outer test also passes for an
     * empty bank name under cash, but the inner checks count the bank name only when bank is
     * selected. Such a form yields an empty message and returns true. Example: a missing date and
     * amount give two lines, 1 and 2.
     */
    private boolean isNotFieldsEmpty() {
        if (dpkDate.getValue() == null || cbxRevenueCategory.getSelectionModel().getSelectedItem() == null || txtAmount.getText().isEmpty() || cbxPaymentType.getSelectionModel().getSelectedItem() == null || (txtBankName.getText().isEmpty())) {
            String message = "";
            int num = 0;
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
            if (Objects.equals(cbxPaymentType.getSelectionModel().getSelectedItem(), hTrans.trans("bank")) && txtBankName.getText().isEmpty()){
                num++;
                message = message + num + ". " + txtBankName.getPromptText() + "\n";
            }
            if (message.isEmpty()) {
                return true;
            }
            // Asterisks are stripped from the prompt texts before the list is shown.
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
            return false;
        }
        return true;
    }
    /**
     * Suggestions combine every staff name with each non-empty free-text revenue_by already
     * recorded. UNION removes duplicates, and the result column keeps the first SELECT's label,
     * name.
     */
    private void RevenueByAutoFill() {
        SQL sql = new SQL(model);
        // The old popup's suggestions are cleared before a new popup replaces it.
        if (revenueByAutoList != null) {
            revenueByAutoList.getSuggestions().clear();
            revenueByAutoList = null;
        }
        revenueByAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()){
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT name FROM tbl_staff UNION SELECT revenue_by FROM vew_revenue WHERE revenue_by IS NOT NULL AND revenue_by != ''");
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            sql.setAutoList(txtMoneySpender, list, revenueByAutoList);
            // When the field leaves the showing scene graph, the popup reference is dropped; each
            // call registers one more such listener.
            TreeShowing.treeShowing(txtMoneySpender).addListener((observable, oldValue, newValue) -> {
                if (!newValue){
                    revenueByAutoList = null;
                }
            });
        }catch (SQLException ex){
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * True when at least one tbl_bank row has the typed name; false when none matches or the query
     * fails.
     */
    private boolean isBankExist() {
        boolean isBankExist = false;
        SQL sql = new SQL(model);
        try(Connection con = dbCon.getConnection()){
            String query = "SELECT null FROM tbl_bank AS b WHERE b.bank_name =" + sql.getPString(txtBankName);
            ResultSet rs = dbCon.csExecuteQuery(con, query);
            isBankExist = rs.next();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return isBankExist;
    }
    /**
     * Writes the cash-in entry for a revenue: a cId of 0 inserts a row, and any other value
     * updates that row. The amount goes to payment_in with payment_out set to 0, and the ids RC
     * plus the revenue id keeps the link that getCashRegisterId relies on. Afterwards it clears
     * the spender, description and amount, so any amount check must happen before the call.
     */
    private void cashRegisterInsert(int revenueId, int cId) {
        ReturnValue val = new ReturnValue();
        try {
            PreparedStatement ps;
            if(cId == 0){
                ps = dbCon.prepareStatement("INSERT INTO tbl_cash_register(description, payment_in, payment_out, date, ids) VALUES (?,?,?,?,?)");
            }else {
                ps = dbCon.prepareStatement("UPDATE tbl_cash_register SET description=?, payment_in=?, payment_out=?, date=?, ids=? WHERE id="+cId);
            }
            // For revenue 42 this gives the description "Revenue # 42".
            ps.setString(1, "Revenue # " + revenueId);
            ps.setDouble(2, val.getValueDouble(txtAmount));
            ps.setInt(3, 0);
            ps.setString(4, dpkDate.getValue().toString());
            ps.setString(5, "RC" + revenueId);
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
     * Deletes a single cash register row by primary key; an id that matches no row deletes
     * nothing.
     */
    private void deleteCashRegisterEntry(int cashRegisterId) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_cash_register WHERE id = "+cashRegisterId);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Writes the bank-in entry: a bId of 0 inserts a row, and any other value updates that
     * statement row. The amount goes to payment_in, payment_out is 0, and ids is RB plus the
     * revenue id.
     */
    private void bankLedgerInsert(int revenueId, int bId) {
        int bankId = getBankId();
        ReturnValue val = new ReturnValue();
        try {
            PreparedStatement ps;
            if(bId == 0){
                ps = dbCon.prepareStatement("INSERT INTO tbl_bank_statement(date, ids, bank_name, slip, payment_in, payment_out, description) VALUES (?,?,?,?,?,?,?)");
            }else {
                ps = dbCon.prepareStatement("UPDATE tbl_bank_statement SET date=?, ids=?, bank_name=?, slip=?, payment_in=?, payment_out=?, description=? WHERE id="+bId);
            }
            ps.setString(1, dpkDate.getValue().toString());
            ps.setString(2, "RB"+revenueId);
            // The bank is stored as its tbl_bank id, or 0 when the name is not found. bankAutoFill
            // joins on this same column against b.id.
            ps.setString(3, String.valueOf(bankId));
            ps.setString(4, txtSlipNo.getText());
            ps.setDouble(5, val.getValueDouble(txtAmount));
            ps.setInt(6, 0);
            ps.setString(7, "Revenue # "+revenueId);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void deleteBankStatementEntry(int bankStatementId) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_bank_statement WHERE id = "+bankStatementId);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Sets up numeric input on the amount, the suggestion lists, the categories, the date defaults
     * and the payment-method switch.
     */
    private void otherVariableAction() {
        InputRestrict input = new InputRestrict();
        input.setFloatingPointValidation(txtAmount);
        RevenueByAutoFill();
        bankAutoFill();
        autoRevenueCategoryName();
        SQL sql = new SQL(model);
        sql.configDatePicker(dpkDate);
        Func functions = new Func(model);
        functions.showDateOnClicked(dpkDate);
        dpkDate.setValue(LocalDate.now());
        // The close button stays hidden unless the opener shows it, as the category handler does
        // for its nested form.
        btnClose.setVisible(false);

        cbxPaymentType.getItems().addAll(hTrans.trans("cash"), hTrans.trans("bank"));
        // The listener is added after this default, so it does not fire for it; the bank fields
        // start hidden because of initUI instead.
        cbxPaymentType.setValue(hTrans.trans("cash"));
        // Runs on every value change. Any value other than the translated bank label, including
        // null, hides the bank fields.
        cbxPaymentType.valueProperty().addListener(observable -> {
            if (Objects.equals(cbxPaymentType.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))){
                txtBankName.setVisible(true);
                txtSlipNo.setVisible(true);
                txtBankDescription.setVisible(true);
            }else{
                txtBankName.setVisible(false);
                txtSlipNo.setVisible(false);
                txtBankDescription.setVisible(false);
            }
        });
    }
    private void load() {
        // The focus request is deferred until the form has been placed in a scene.
        Platform.runLater(() -> txtMoneySpender.requestFocus());
        btnSave.setOnAction(event -> save());
        btnDiscard.setOnAction(event -> {
            if (!IsEdit){
                clearFields(true);
            }
        });
        // Detaches this form from root, hides the backdrop pane and clears the keyboard shortcuts.
        btnClose.setOnAction(event -> {
            pane.setVisible(false);
            root.getChildren().removeAll(view);
            hView.buttonShortcut(null, null, null, null, null, null);
        });
        // Opens a nested category form inside this StackPane with the backdrop shown, making this
        // form its root and the backdrop its pane.
        btnCategory.setOnAction(event -> {
            paneForAdd.setVisible(true);
            RevenueCategoryInsert category = new RevenueCategoryInsert(model);
            view.getChildren().add(category.getView());
            category.view.setStyle("-fx-background-color:transparent");
            category.root = view;
            category.pane = paneForAdd;
            category.hbxRight.setVisible(true);
            category.btnClose.setVisible(true);
            category.formStatus = true;
            category.btnClose.setOnAction(closeEvent -> {
                paneForAdd.setVisible(false);
                view.getChildren().remove(category.getView());
                // The items are cleared first because autoRevenueCategoryName only appends.
                cbxRevenueCategory.getItems().clear();
                autoRevenueCategoryName();
                hView.buttonShortcut(btnSave, null, null, null, btnDiscard, btnClose);
            });
        });
        // Binds save, reset and close to keyboard shortcuts; the nested category form's close
        // handler binds them again.
        hView.buttonShortcut(btnSave, null, null, null, btnDiscard, btnClose);
        otherVariableAction();
        // Deferred so that IsEdit, id and the payment method, which the opener sets after
        // construction, are in place before the bank details load.
        Platform.runLater(() -> {
            if (IsEdit){
                getBankDetail();
            }
        });
    }
    /**
     * For an edited bank revenue, shows the bank fields and fills them from the stored row; for
     * any other payment method it does nothing.
     */
    private void getBankDetail() {
        if (Objects.equals(cbxPaymentType.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))){
            txtBankName.setVisible(true);
            txtSlipNo.setVisible(true);
            txtBankDescription.setVisible(true);

            try (Connection con = dbCon.getConnection()){
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_revenue WHERE id = '" + id + "'");
                if (rs.next()) {
                    txtBankName.setText(rs.getString("bank_name"));
                    txtSlipNo.setText(rs.getString("slip_no"));
                    txtBankDescription.setText(rs.getString("bank_description"));
                }
            }catch (SQLException ex){
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Builds bank-name suggestions, each showing the bank's balance: total payment_in minus
     * payment_out over its statement rows. For example, 500 in and 200 out give a balance of 300
     * before formatting. The inner join leaves out banks that have no statement rows.
     */
    private void bankAutoFill() {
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
                Text lblBankName = new Text(rs.getString("bank_name"));
                Text lblBalance = new Text("[Bal " + formatter.getQtyVal(rs.getDouble("total")).toPlainString() + "]");
                list.add(sql.getListItem(lblBankName, lblBalance));
            }
            sql.setAutoList1(txtBankName, list, bankAutoList, null, null);
            TreeShowing.treeShowing(txtBankName).addListener((observable, oldValue, newValue) -> {
                if (!newValue){
                    bankAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Appends each category name in query order, so a name stored twice appears twice.
     */
    private void autoRevenueCategoryName() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT category_name FROM tbl_revenue_category");
            while (rs.next()) {
                String revenueCategory = rs.getString("category_name");
                cbxRevenueCategory.getItems().add(revenueCategory);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * With status true, it also resets the date to today and empties the payment method, and the
     * empty method hides the bank fields through the listener. With false, both are kept for the
     * next entry.
     */
    private void clearFields(boolean status) {
        if (status) {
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
        // Focus returns to the spender field, where entry starts.
        txtMoneySpender.requestFocus();
    }

    /**
     * Returns the id of the last tbl_bank row whose name matches the typed bank name, or 0 when
     * none matches or the query fails.
     */
    private int getBankId() {
        SQL sql = new SQL(model);
        int id = 0;
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_bank WHERE bank_name =" + sql.getPString(txtBankName));
            while (rs.next()) {
                id = rs.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }
}
