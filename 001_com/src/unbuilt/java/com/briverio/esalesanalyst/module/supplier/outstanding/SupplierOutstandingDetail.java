/*
 * Builds a screen that lists, for each supplier with ledger entries, purchase count and total,
 * payable or receivable balance, last purchase date and last adjustment date, with grand totals in
 * a footer. The constructor builds the layout and then load() runs the first query, fills the
 * table and the totals, and only afterwards attaches the control listeners. Every filter change
 * (period combo box, start and end dates, supplier name, zero-outstanding and overdue check boxes)
 * follows the same path: refresh() rebuilds the rows through getCustomerDetailModel(), then
 * getOverallOutStanding() sums the rows now in the table. The overdueDays field is read from
 * settings by the overdue check box listener and then used by the row query.
 */
package com.briverio.esalesanalyst.module.supplier.outstanding;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.LoadingBar;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.SearchRecord;
import com.briverio.esalesanalyst.helper.TableValueFormatter;
import com.briverio.esalesanalyst.helper.TableViewSerialNo;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.setting.Setting;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.InvalidationListener;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.util.Pair;

/**
 * Owns the StackPane returned by getView(); a caller places it in its own scene, and all database
 * work runs on the calling thread except the report, which runs inside LoadingBar.task.
 */
public class SupplierOutstandingDetail {

    //! <editor-fold defaultstate="collapsed" desc="Fields">
    private final StackPane view;
    private VBox vbxMain;
    private Pane hbxHeader;
    /**
     * Typed as Pane because it holds an HBox on desktop and in landscape, and a new VBox each time
     * portrait is laid out.
     */
    private Pane content;
    private HBox hbxButtons;
    private HBox hbxDatePicker;
    private HBox hbxSupplierName;
    private JFXButton btnClose;
    private JFXComboBox cbxSearchRecord;
    private JFXDatePicker dpkStartDate;
    private JFXDatePicker dpkEndDate;
    private JFXTextField txtSupplier;
    private HBox hbxCheckBox;
    private JFXCheckBox chkZeroBalance;
    private JFXCheckBox chkOverdueDays;
    private Label lblHeader;
    private HBox hbxRight;
    private JFXButton btnReport;
    private TableView<SupplierOutstandingModel> tblSupplierOutstanding;
    private TableColumn clmSerial;
    private TableColumn clmSupplierName;
    private TableColumn clmTotalPurchases;
    private TableColumn clmPurchaseAmountPay;
    private TableColumn clmReceivableAmount;
    private TableColumn clmLastPurchaseDate;
    private TableColumn clmLastAdjusmentDate;
    private TableColumn clmPurchaseAmountPayable;
    private HBox hbxFtrMain;
    private Label lblTotalPurchase;
    private Label lbPurchaseAmount;
    private Separator sep;
    private Label lblTotalPayable;
    private Label lblPayable;
    private Separator seps;
    private Label lblTotalReceivable;
    private Label lblReceivable;
    /**
     * Overdue threshold in days, 0 until the overdue check box listener loads it from tbl_setting;
     * with 0, any adjustment dated before today counts as overdue.
     */
    private int overdueDays;

    //Helpers
    private Model model;
    private SearchRecord searchRecord;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;
    //! </editor-fold>

    public SupplierOutstandingDetail(Model model) {
        // Helpers must exist before initUI, which takes its period and date controls from
        // searchRecord and its captions from hTrans.
        this.model = model;
        this.searchRecord = new SearchRecord(model);
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.alerts = new Alerts(model);
        this.dbCon = new Connection(model);
        // initUI ends by calling load(), so constructing this object already queries the database
        // and fills the table.
        this.initUI(this.view = new StackPane());
    }

    //! <editor-fold defaultstate="collapsed" desc="UI">
    private void initUI(StackPane view) {
        this.vbxMain = new VBox(10);
        this.hbxHeader = new HBox();
        // Desktop puts every filter control in one row; otherwise the row containers are made here
        // and arranged later by the orientation callbacks.
        if (Setting.DESKTOP_RUN) {
            content = new HBox();
        } else {
            vbxMain.getStyleClass().add("view-form");
            this.hbxButtons = new HBox(10);
            this.hbxDatePicker = new HBox(10);
            this.hbxSupplierName = new HBox(10);
            this.hbxButtons.setStyle("-fx-alignment:center;");
            this.hbxDatePicker.setStyle("-fx-alignment:center;");
            this.hbxSupplierName.setStyle("-fx-alignment:center;");
        }
        this.btnClose = new JFXButton("X");
        this.cbxSearchRecord = searchRecord.getComboBoxCriteria();
        this.dpkStartDate = searchRecord.getStartDateCriteria();
        this.dpkEndDate = searchRecord.getEndDateCriteria();
        this.txtSupplier = new JFXTextField();
        this.txtSupplier.setId("name");
        this.hbxCheckBox = new HBox(10);
        this.chkZeroBalance = new JFXCheckBox();
        this.chkOverdueDays = new JFXCheckBox();
        this.hbxRight = new HBox();
        this.tblSupplierOutstanding = new TableView<>();
        chkZeroBalance.setText(hTrans.trans("zero_outstanding"));
        chkOverdueDays.setText(hTrans.trans("overdue_payment"));
        this.hbxFtrMain = new HBox(20);
        this.lbPurchaseAmount = new Label("0");
        this.sep = new Separator(Orientation.VERTICAL);
        this.lblPayable = new Label("0");
        this.seps = new Separator(Orientation.VERTICAL);
        this.lblReceivable = new Label("0");
        this.lblHeader = new Label(hTrans.trans("outstandings"));
        this.btnReport = new JFXButton(hTrans.trans("report"));
        this.clmSerial = new TableColumn(hTrans.trans("serial"));
        this.clmSupplierName = new TableColumn(hTrans.trans("supplier_name"));
        this.clmTotalPurchases = new TableColumn(hTrans.trans("total_pur"));
        this.clmPurchaseAmountPay = new TableColumn(hTrans.trans("total_purchase"));
        this.clmPurchaseAmountPayable = new TableColumn(hTrans.trans("total_payable"));
        this.clmReceivableAmount = new TableColumn(hTrans.trans("total_receivable"));
        this.clmLastPurchaseDate = new TableColumn(hTrans.trans("last_purchase_date"));
        this.clmLastAdjusmentDate = new TableColumn(hTrans.trans("last_adjust_date"));

        this.lblTotalPurchase = new Label(hTrans.trans("total_purchase_c"));
        this.lblTotalPayable = new Label(hTrans.trans("total_payable_c"));
        this.lblTotalReceivable = new Label(hTrans.trans("total_receivable_c"));

        tblSupplierOutstanding.setPlaceholder(new Label(hTrans.trans("no_content")));
        this.txtSupplier.setPromptText(hTrans.trans("supplier_name"));
        lblTotalPurchase.setMinWidth(Region.USE_PREF_SIZE);
        lbPurchaseAmount.setMinWidth(Region.USE_PREF_SIZE);
        lblTotalPayable.setMinWidth(Region.USE_PREF_SIZE);
        lblPayable.setMinWidth(Region.USE_PREF_SIZE);
        lblTotalReceivable.setMinWidth(Region.USE_PREF_SIZE);
        lblReceivable.setMinWidth(Region.USE_PREF_SIZE);
        lblTotalPurchase.setStyle("-fx-text-fill: black;");
        lbPurchaseAmount.setStyle("-fx-text-fill: black;");
        lblTotalPayable.setStyle("-fx-text-fill: black;");
        lblPayable.setStyle("-fx-text-fill: black;");
        lblTotalReceivable.setStyle("-fx-text-fill: black;");
        lblReceivable.setStyle("-fx-text-fill: black;");

        lblTotalPurchase.getStyleClass().add("size_22");
        lblTotalPayable.getStyleClass().add("size_22");
        lblTotalReceivable.getStyleClass().add("size_22");
        HBox.setHgrow(hbxFtrMain, Priority.ALWAYS);
        // When the model's language name is "Urdu", each amount label comes before its caption and
        // the amounts skip the size_22 class; otherwise the caption comes first.
        if ("Urdu".equals(model.getLanguageName())) {
            hbxRight.getStyleClass().add("hbxRight-ur");
            hbxHeader.getStyleClass().add("header-ur");
            hbxFtrMain.getChildren().addAll(lbPurchaseAmount, lblTotalPurchase, sep, lblPayable, lblTotalPayable, seps, lblReceivable, lblTotalReceivable);
        } else {
            hbxRight.getStyleClass().add("hbxRight");
            hbxHeader.getStyleClass().add("header");
            lbPurchaseAmount.getStyleClass().add("size_22");
            lblPayable.getStyleClass().add("size_22");
            lblReceivable.getStyleClass().add("size_22");
            hbxFtrMain.getChildren().addAll(lblTotalPurchase, lbPurchaseAmount, sep, lblTotalPayable, lblPayable, seps, lblTotalReceivable, lblReceivable);
        }
        hbxFtrMain.setMinWidth(500);
        tblSupplierOutstanding.setMinHeight(170);
        view.setStyle("-fx-background-color: #DBE0E7;");
        vbxMain.setPadding(new Insets(20));
        hbxCheckBox.setAlignment(Pos.CENTER_RIGHT);
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        HBox.setHgrow(hbxCheckBox, Priority.ALWAYS);
        tblSupplierOutstanding.setTableMenuButtonVisible(true);

        VBox.setVgrow(tblSupplierOutstanding, Priority.ALWAYS);
        hbxFtrMain.setPadding(new Insets(10));
        hbxFtrMain.setAlignment(Pos.CENTER);
        hbxFtrMain.setStyle("-fx-background-color: white;");
        this.hbxCheckBox.getChildren().addAll(chkZeroBalance, chkOverdueDays);
        this.tblSupplierOutstanding.getColumns().addAll(clmSerial, clmSupplierName, clmTotalPurchases, clmPurchaseAmountPay, clmPurchaseAmountPayable, clmReceivableAmount, clmLastPurchaseDate, clmLastAdjusmentDate);
        this.hbxRight.getChildren().addAll(btnReport);
        this.hbxHeader.getChildren().addAll(lblHeader, hbxRight);

        // The header, filter row, table and footer are always added to vbxMain in that order,
        // whichever layout branch runs.
        if (Setting.DESKTOP_RUN) {
            this.content.getStyleClass().add("hbx-content");
            this.content.getChildren().addAll(this.btnClose, this.cbxSearchRecord, this.dpkStartDate, this.dpkEndDate, this.txtSupplier, this.hbxCheckBox);
            this.vbxMain.getChildren().addAll(hbxHeader, content, this.tblSupplierOutstanding, hbxFtrMain);
        } else {
            // The first callback, marked landscape, clears vbxMain and rebuilds it with a fresh
            // HBox filter row; replacing content drops the previous container, so the controls are
            // re-parented rather than duplicated.
            PlatformSpecific.runOnOrientationChanged(() -> { //landscape
                this.vbxMain.getChildren().clear();
                hbxRight.getChildren().clear();
                this.hbxRight.getChildren().addAll(btnReport);
                HBox.setHgrow(lblHeader, Priority.ALWAYS);
                lblHeader.setMaxWidth(Double.MAX_VALUE);
                content = new HBox(15);
                HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                HBox.setHgrow(txtSupplier, Priority.ALWAYS);
                this.content.getStyleClass().add("hbx-content");
                this.content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtSupplier, hbxCheckBox);
                this.vbxMain.getChildren().addAll(hbxHeader, content, this.tblSupplierOutstanding, hbxFtrMain);
            },
                    () -> { //portrait
                        this.vbxMain.getChildren().clear();
                        content = new VBox(15);
                        HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);
                        HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                        HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                        HBox.setHgrow(txtSupplier, Priority.ALWAYS);
                        this.content.getStyleClass().add("hbx-content");
                        hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);
                        hbxButtons.getChildren().addAll(this.cbxSearchRecord, this.btnClose);
                        hbxSupplierName.getChildren().addAll(txtSupplier);
                        this.content.getChildren().addAll(hbxButtons, hbxDatePicker, hbxSupplierName, hbxCheckBox);
                        this.vbxMain.getChildren().addAll(hbxHeader, content, this.tblSupplierOutstanding, hbxFtrMain);
                        // Binding managed to the start picker's visibility makes the date row take
                        // no space while the pickers are hidden, for example after the close
                        // button hides the start date.
                        hbxDatePicker.managedProperty().bind(dpkStartDate.visibleProperty());
                    });
        }
        view.getChildren().addAll(vbxMain);
        // Passes the filter row, footer, table and report button to the permission helper with a
        // trailing 10; what each argument controls is decided inside View.
        hView.getUserPermissions(view, this.content, hbxFtrMain, tblSupplierOutstanding, null, null, null, btnReport, null, 10);
        // Must stay last in initUI, because load() uses every control built above.
        this.load();
    }

    /**
     * Root node of this screen; the same instance lives as long as this object.
     */
    public StackPane getView() {
        return this.view;
    }

//! </editor-fold>
    public void refresh() {
        Func fn = new Func(model);
        // The selected index is taken before the items are replaced (it is -1 when nothing is
        // selected) so that fn.selectTableRow can try to select the same position in the new list.
        int tableRow = tblSupplierOutstanding.getSelectionModel().getSelectedIndex();
        ObservableList<SupplierOutstandingModel> list = getCustomerDetailModel();
        tblSupplierOutstanding.setItems(list);
        fn.selectTableRow(tblSupplierOutstanding, tableRow);
    }

    /**
     * Binds each column to a SupplierOutstandingModel property by name; PropertyValueFactory looks
     * up a matching property or getter, so renaming a model getter without updating these strings
     * leaves that column blank.
     */
    public void cellFactory() {
        //! <editor-fold defaultstate="collapsed" desc="Table Cell Factory">
        TableViewSerialNo views = new TableViewSerialNo();
        TableValueFormatter formatter = new TableValueFormatter();
        // The serial column has no value factory; its cell factory draws row numbers itself.
        clmSerial.setCellFactory(views.new LineNumbersCellFactory());
        clmSupplierName.setCellValueFactory(new PropertyValueFactory<>("supplierName"));
        clmTotalPurchases.setCellValueFactory(new PropertyValueFactory<>("totalPurchase"));

        clmPurchaseAmountPay.setCellValueFactory(new PropertyValueFactory<>("purchaseAmountPay"));
        formatter.getClmReturnValueAmount(clmPurchaseAmountPay);

        // The payable column reads purchaseAmountRem, the same getter that getOverallOutStanding
        // adds into the payable total.
        clmPurchaseAmountPayable.setCellValueFactory(new PropertyValueFactory<>("purchaseAmountRem"));

        formatter.getClmReturnValueAmount(clmPurchaseAmountPayable);

        clmReceivableAmount.setCellValueFactory(new PropertyValueFactory<>("receivableAmount"));
        formatter.getClmReturnValueAmount(clmReceivableAmount);
        clmLastPurchaseDate.setCellValueFactory(new PropertyValueFactory<>("lastPurchaseDate"));
        formatter.getClmReturnValueDate(clmLastPurchaseDate);
        clmLastAdjusmentDate.setCellValueFactory(new PropertyValueFactory<>("lastAdjustmentDate"));
        formatter.getClmReturnValueDate(clmLastAdjusmentDate);
        //! </editor-fold>
    }

    //! <editor-fold defaultstate="collapsed" desc="function">
    private ObservableList<SupplierOutstandingModel> getCustomerDetailModel() {
        // Returns a new list on every call; on an SQLException the outer query stops and the rows
        // collected so far are returned.
        ObservableList<SupplierOutstandingModel> list = FXCollections.observableArrayList();
        Formatter formatter = new Formatter();
        String qry;
        try (java.sql.Connection con = dbCon.getConnection()) {
            SQL sql = new SQL(model);
            // Joining supplier to ledger gives one row per ledger entry, and DISTINCT over name
            // and id collapses them to one row per supplier. Each subquery sums that supplier's
            // ledger amounts whose description matches a pattern, across all dates, so the date
            // criteria added below only decide which suppliers appear, not the sums.
            qry = "SELECT DISTINCT(tbl_supplier.name), tbl_supplier.id, "
                    + "( SELECT SUM(amount) FROM tbl_supplier_ledger WHERE supplier_id = tbl_supplier.id And tbl_supplier_ledger.description LIKE '%Opening Balance%' ) AS openingBalance "
                    + ",( SELECT SUM(amount) FROM tbl_supplier_ledger WHERE supplier_id = tbl_supplier.id And tbl_supplier_ledger.description LIKE '%Adjustment%' ) AS adjustment "
                    + ",( SELECT SUM(amount) FROM tbl_supplier_ledger WHERE supplier_id = tbl_supplier.id And tbl_supplier_ledger.description LIKE '%Discount%' ) AS discount "
                    + ",( SELECT SUM(amount) FROM tbl_supplier_ledger WHERE supplier_id = tbl_supplier.id And tbl_supplier_ledger.description LIKE '%Purchase%' ) AS balance"
                    + ",( SELECT SUM(amount) FROM tbl_supplier_ledger WHERE supplier_id = tbl_supplier.id And tbl_supplier_ledger.description = 'Payable' ) AS payable "
                    + "FROM tbl_supplier,tbl_supplier_ledger "
                    + "WHERE tbl_supplier_ledger.supplier_id = tbl_supplier.id "
                    + "AND tbl_supplier.name LIKE " + sql.getLString(this.txtSupplier);
            // Unless zero balances are requested, suppliers whose ledger amounts sum to exactly 0
            // are left out.
            if (!this.chkZeroBalance.isSelected()) { // check zero outstanding checkbox
                qry += " AND (SELECT sum(amount) FROM tbl_supplier_ledger WHERE supplier_id = tbl_supplier.id) != 0"; // do not display zero balance
            }
            // Period criteria from searchRecord are appended on tbl_supplier_ledger.date, so a
            // supplier is listed only if it has a ledger row matching them.
            qry += searchRecord.getDateCriteria("tbl_supplier_ledger.date");
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            while (rs.next()) {
                String supplierName = rs.getString("name");
                String supplier_Id = rs.getString("id");
                double totalReceivable = 0;
                double totalPayable = 0;
                // Two more queries per supplier for the purchase count and payable sum, so one
                // listed supplier costs four round trips in all.
                Pair<Integer, Double> pair = getPurchaseData(supplier_Id);
                int totalPurchase = pair.getKey();
                double totalPurchaseAmount = pair.getValue();
                // A subquery that matched no rows yields SQL NULL, which JDBC getDouble returns as
                // 0, so missing categories add nothing to the total.
                double openingBal = rs.getDouble("openingBalance");
                double adjustment = rs.getDouble("adjustment");
                double discount = rs.getDouble("discount");
                double balance = rs.getDouble("balance");
                double receivable = rs.getDouble("payable");
                // Net balance over the five categories. Example: opening 1000, adjustment -200,
                // purchases 500, payable -300, discount -100 gives 900, shown as payable 900 and
                // receivable 0; a net of -150 gives payable 0 and receivable 150.
                double totalAmount = openingBal + adjustment + (balance + receivable) + discount;
                // A net of exactly 0 takes the else branch, so both payable and receivable show
                // zero.
                if (totalAmount > 0) {
                    totalReceivable = 0;
                    totalPayable = totalAmount;

                } else {
                    totalPayable = 0;
                    totalReceivable = (totalAmount * -1);
                }
                // Stays null when the supplier has no purchase or the query fails, and the model
                // receives null for that date.
                LocalDate lastDate = null;
                try (java.sql.Connection con1 = dbCon.getConnection()) {
                    // Latest purchase date only: rows are ordered newest first and LIMIT 1 keeps
                    // one.
                    String qury1 = "SELECT date FROM tbl_purchase AS p INNER JOIN tbl_supplier AS s ON s.id = p.supplier_id WHERE p.supplier_id = '" + supplier_Id + "'ORDER BY p.date DESC LIMIT 1";
                    ResultSet rs2 = dbCon.csExecuteQuery(con1, qury1);
                    if (rs2.next()) {
                        lastDate = sql.getDateFormat(rs2, "date");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                LocalDate lastAdjustDate = null;
                LocalDate date = null;

                try (java.sql.Connection con2 = dbCon.getConnection()) {
                    String qury1 = "";
                    // This pattern matches only descriptions starting with "Adjustment (",
                    // narrower than the "%Adjustment%" pattern used for the adjustment sum above.
                    qury1 = "SELECT date FROM tbl_supplier_ledger WHERE description LIKE 'Adjustment (%' AND supplier_id = '" + supplier_Id + "'ORDER BY date DESC LIMIT 1";
                    ResultSet rs2 = dbCon.csExecuteQuery(con2, qury1);
                    if (rs2.next()) {
                        date = sql.getDateFormat(rs2, "date");
                        lastAdjustDate = sql.getDateFormat(rs2, "date");
                    }
                    rs2.close();
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                // With the overdue filter off, every supplier from the outer query is added.
                if (chkOverdueDays.isSelected()) {
                    // Adds the supplier when its last adjustment is older than today minus
                    // overdueDays. Example: overdueDays 30, adjustment 45 days ago is kept, 10
                    // days ago is skipped.
                    if (date != null && date.isBefore(LocalDate.now().minusDays(overdueDays))) {
                        SupplierOutstandingModel customerDetailModel = new SupplierOutstandingModel(supplierName, totalPurchase, totalPurchaseAmount, totalPayable, lastDate, lastAdjustDate, totalReceivable);
                        list.add(customerDetailModel);
                    } else if (lastAdjustDate == null) {
                        SupplierOutstandingModel customerDetailModel = new SupplierOutstandingModel(supplierName, totalPurchase, totalPurchaseAmount, totalPayable, lastDate, lastAdjustDate, totalReceivable);
                        list.add(customerDetailModel);
                    }
                } else {
                    SupplierOutstandingModel customerDetailModel = new SupplierOutstandingModel(supplierName, totalPurchase, totalPurchaseAmount, totalPayable, lastDate, lastAdjustDate, totalReceivable);
                    list.add(customerDetailModel);
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }
//! </editor-fold>

    private Pair<Integer, Double> getPurchaseData(String supplierId) {
        // Returns the purchase count as the key and the sum of payable as the value; each query
        // has its own connection, so one failing leaves its part at 0 while the other still runs.
        SQL sql = new SQL(model);
        int totalPurchase = 0;
        double totalAmount = 0.0;
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT COUNT(tbl_purchase.supplier_id) as total "
                    + "	FROM tbl_purchase "
                    + "	WHERE tbl_purchase.supplier_id = '" + supplierId + "'");
            if (rs.next()) {
                totalPurchase = rs.getInt("total");
            }
        } catch (SQLException ex) {
            Logger.getLogger(SupplierOutstandingDetail.class.getName()).log(Level.SEVERE, null, ex);
        }
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(payable) as totalAmount "
                    + "	FROM tbl_purchase "
                    + "	WHERE tbl_purchase.supplier_id = '" + supplierId + "'");
            if (rs.next()) {
                // SUM over no purchases is NULL, read here as 0.0.
                totalAmount = rs.getDouble("totalAmount");
            }
        } catch (SQLException ex) {
            Logger.getLogger(SupplierOutstandingDetail.class.getName()).log(Level.SEVERE, null, ex);
        }
        return new Pair<>(totalPurchase, totalAmount);
    }

    //! <editor-fold defaultstate="collapsed" desc="other varriable Action">
    private void supplierAutoFill() {
        // Fills the supplier field's suggestion list once, with the names of suppliers that have
        // at least one ledger row; names added later appear only when this runs again.
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(s.name) FROM tbl_supplier AS s INNER JOIN tbl_supplier_ledger AS sl ON  s.id = sl.supplier_id ");
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            // The callback given to setAutoList re-queries and re-totals, like every other filter
            // change.
            sql.setAutoList(txtSupplier, list, null, () -> {
                refresh();
                getOverallOutStanding();

            });

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void otherVariableActions() {
        // The report needs a selected row; without one an error alert is shown and nothing is
        // generated.
        btnReport.setOnAction(event -> {
            SupplierOutstandingModel select = (SupplierOutstandingModel) tblSupplierOutstanding.getSelectionModel().getSelectedItem();
            if (select == null) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_report"), hTrans.trans("no_row_selected"));
            } else {
                LoadingBar loadingBar = new LoadingBar(model);
                view.getChildren().add(loadingBar.getView());
                // The report is built inside LoadingBar.task, with the loading view already added
                // on top of this screen.
                loadingBar.task(view, () -> {
                    SupplierOutstandingReport report = new SupplierOutstandingReport(model, tblSupplierOutstanding, cbxSearchRecord, dpkStartDate, dpkEndDate);
                    report.reportGenrate();
                });
            }
        });
        // Called here so that it runs once with the listeners, after load() has filled the table.
        supplierAutoFill();
        // Only attached while the start date has a value, so picking an end date has no effect on
        // its own.
        InvalidationListener dpkEndDateListener = observable -> {
            refresh();
            getOverallOutStanding();
        };
        // Re-queries only when an end date is already set, so choosing just a start date does not
        // run a half-defined range. Setting a start date enables the end picker and attaches its
        // listener; clearing it detaches the listener, empties the end date and disables the
        // picker.
        ChangeListener dpkStartDateListener = (observable, oldValue, newValue) -> {
            if (this.dpkEndDate.getValue() != null) {
                refresh();
                getOverallOutStanding();
            }
            if (newValue != null) {
                this.dpkEndDate.setDisable(false);
                this.dpkEndDate.valueProperty().addListener(dpkEndDateListener);
            } else {
                // The listener is removed before the value is cleared so that this reset does not
                // trigger another refresh.
                this.dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
                this.dpkEndDate.setValue(null);
                this.dpkEndDate.setDisable(true);
            }
        };
        dpkStartDate.valueProperty().addListener(dpkStartDateListener);
        InvalidationListener cbxSearchRecordListener = observable -> {
            // searchRecord updates its date controls for the new period choice before the rows are
            // rebuilt.
            searchRecord.checkComboBoxVal();
            refresh();
            getOverallOutStanding();
        };
        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);
        InvalidationListener chkZeroBalanceListener = observable -> {
            refresh();
            getOverallOutStanding();

        };
        // Loads overdue_days from the first settings row where it is not null, on both check and
        // uncheck; if none is found the previous value, 0 at first, is kept, then the rows are
        // rebuilt.
        InvalidationListener chkOverdueDaysListener = observable -> {
            try (java.sql.Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT overdue_days FROM tbl_setting WHERE overdue_days IS NOT NULL");
                if (rs.next()) {
                    overdueDays = rs.getInt("overdue_days");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            refresh();
            getOverallOutStanding();
        };
        // Resets every filter to its default. Each listener is detached before its control is
        // changed and attached again afterwards, so the reset triggers exactly one refresh and
        // total at the end instead of one per control.
        btnClose.setOnAction(event -> {
            cbxSearchRecord.valueProperty().removeListener(cbxSearchRecordListener);
            searchRecord.setDefaultCriteria();
            searchRecord.checkComboBoxVal();
            cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);
            dpkStartDate.valueProperty().removeListener(dpkStartDateListener);
            dpkStartDate.setValue(null);
            dpkStartDate.valueProperty().addListener(dpkStartDateListener);
            if (cbxSearchRecord.getSelectionModel().getSelectedItem() != hTrans.trans("custom")) {
                dpkStartDate.setVisible(false);
            }
            // The end date listener is removed and not re-added here; it is attached again when a
            // start date is next picked.
            dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
            dpkEndDate.setValue(null);
            dpkEndDate.setDisable(true);
            txtSupplier.clear();
            chkZeroBalance.selectedProperty().removeListener(chkZeroBalanceListener);
            chkZeroBalance.setSelected(false);
            chkZeroBalance.selectedProperty().addListener(chkZeroBalanceListener);
            chkOverdueDays.selectedProperty().removeListener(chkOverdueDaysListener);
            chkOverdueDays.setSelected(false);
            chkOverdueDays.selectedProperty().addListener(chkOverdueDaysListener);
            refresh();
            getOverallOutStanding();
        });
        // The check box listeners are attached last, after the close handler captures them.
        chkZeroBalance.selectedProperty().addListener(chkZeroBalanceListener);
        chkOverdueDays.selectedProperty().addListener(chkOverdueDaysListener);

    }
//! </editor-fold>

    private void load() {
        // Rows and totals are loaded before the cell factories are set; the columns show values
        // once the factories are attached.
        refresh();
        getOverallOutStanding();
        cellFactory();
        // Listeners are attached only after the first load, so building the screen does not
        // trigger them.
        otherVariableActions();
        Func fn = new Func(model);
        fn.getTForRead(tblSupplierOutstanding, "tblSupplierOutstanding");
        fn.getTForWrite(tblSupplierOutstanding, "tblSupplierOutstanding");
        hView.buttonShortcut(null, null, null, null, null, null);
    }

    /**
     * Sums payable, receivable and purchase amounts over the rows currently in the table, so it
     * must run after refresh(); with no rows all three labels show the formatted value of 0.
     */
    public void getOverallOutStanding() {
        double totalPurchaseAmount = 0;
        double totalPayableAmount = 0;
        double totalReceivableAmount = 0;
        Formatter formatter = new Formatter();
        // getTableView().getItems() is the same list as the table's items, so the loop covers
        // every row, not only selected ones.
        ObservableList<SupplierOutstandingModel> sel = tblSupplierOutstanding.getSelectionModel().getTableView().getItems();
        int rows = this.tblSupplierOutstanding.getItems().size();
        for (int j = 0; j < rows; j++) {
            SupplierOutstandingModel model = sel.get(j);
            totalReceivableAmount = totalReceivableAmount + model.getReceivableAmount();
            totalPayableAmount = totalPayableAmount + model.getPurchaseAmountRem();
            totalPurchaseAmount = totalPurchaseAmount + model.getPurchaseAmountPay();
        }
        // Amounts go through Formatter.getAmtVal and toPlainString, so the labels never show
        // scientific notation.
        lbPurchaseAmount.setText(formatter.getAmtVal(totalPurchaseAmount).toPlainString());
        lblPayable.setText(formatter.getAmtVal(totalPayableAmount).toPlainString());
        lblReceivable.setText(formatter.getAmtVal(totalReceivableAmount).toPlainString());
    }

}
