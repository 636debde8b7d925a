/*
 * Builds a screen that lists each supplier with ledger entries, showing their purchase count and
 * purchase total, a net payable or receivable amount, and their last purchase and adjustment
 * dates, with footer totals. The constructor calls initUI, which lays out the header, filter bar,
 * table and footer, applies user permissions, and ends by calling load. load fills the table
 * through refresh, which runs getSupplierOutstandingList, then sums the footer with
 * getOverallOutStanding, sets the cell factories and attaches the filter listeners in
 * otherVariableActions. Every filter change repeats refresh followed by getOverallOutStanding,
 * because the totals are read from whatever items the table currently holds.
 */
package com.briverio.esalesanalyst.module.supplier.outstanding;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.LineNumbersCellFactory;
import com.briverio.esalesanalyst.helper.LoadingBar;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.SearchRecord;
import com.briverio.esalesanalyst.helper.TableValueFormatter;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.table.TableSettingsManager;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.setting.Setting;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Node;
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

public class SupplierOutstandingDetail
{

    /**
     * Root node handed out by getView; the report's loading bar is stacked on top of it while a
     * report is generated.
     */
    private final StackPane view;
    private VBox vbxMain;
    /**
     * Declared as Pane because it holds an HBox on desktop and in the first orientation callback,
     * and a VBox in the second. The orientation callbacks replace it, so the hide/show handler
     * always acts on the current instance.
     */
    private Pane hbxContent;
    private JFXButton btnClose;
    private JFXComboBox<String> cbxSearchRecord;
    private JFXDatePicker dpkStartDate;
    private JFXDatePicker dpkEndDate;
    private JFXTextField txtSupplier;
    private HBox hbxCheckBox;
    private JFXCheckBox chkZeroBalance;
    private JFXCheckBox chkOverdueDays;
    private JFXButton btnReport;
    private JFXButton btnHideShow;

    private TableView<SupplierOutstandingModel> tblSupplierOutstanding;
    private TableColumn<SupplierOutstandingModel, Integer> clmSerial;
    private TableColumn<SupplierOutstandingModel, String> clmSupplierName;
    private TableColumn<SupplierOutstandingModel, Integer> clmTotalPurchases;
    private TableColumn<SupplierOutstandingModel, Double> clmPurchaseAmountPay;
    private TableColumn<SupplierOutstandingModel, Double> clmReceivableAmount;
    private TableColumn<SupplierOutstandingModel, ObjectProperty<LocalDate>> clmLastPurchaseDate;
    private TableColumn<SupplierOutstandingModel, ObjectProperty<LocalDate>> clmLastAdjustmentDate;
    private TableColumn<SupplierOutstandingModel, Double> clmPurchaseAmountPayable;

    private HBox hbxFooter;
    private Label lbPurchaseAmount;
    private Label lblPayable;
    private Label lblReceivable;

    /**
     * Stays 0 until the overdue checkbox listener reads it from tbl_setting; it is the number of
     * days subtracted from today to get the overdue cut-off.
     */
    private int overdueDays;
    private final Model model;
    private final SearchRecord searchRecord;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    /**
     * Every helper shares the same model. Because initUI ends by calling load, constructing this
     * object already runs the database queries and fills the table.
     */
    public SupplierOutstandingDetail(Model model)
    {
        this.model = model;
        this.searchRecord = new SearchRecord(model);
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.alerts = new Alerts(model);
        this.dbCon = new DbConnection(model);
        this.view = new StackPane();
        this.initUI(view);

    }

    /**
     * Lays the form out in one of two ways. On desktop the layout is built once; on other
     * platforms it is rebuilt inside the orientation callbacks. Both paths reuse the same control
     * instances, so listeners attached later stay valid after a rebuild.
     */
    private void initUI(StackPane view)
    {
        view.getStyleClass().add("form-root");
//================================================
        //	Content ROOT View
        //================================================
        vbxMain = new VBox();
        vbxMain.getStyleClass().add("view-form");
        //================================================
        //	Header
        //================================================

        HBox hbxHeader = new HBox();
        hbxHeader.getStyleClass().add("header");

        Label lblHeader = new Label(hTrans.trans("outstanding"));

        HBox hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        btnReport = new JFXButton(hTrans.trans("report"));
        // The arrow text is swapped between this and the down arrow by the handler set in load.
        btnHideShow = new JFXButton("˄");

        hbxRight.getChildren().addAll(btnReport, btnHideShow);

        hbxHeader.getChildren().addAll(lblHeader, hbxRight);

        //================================================
        //	Content forms
        //================================================
        btnClose = new JFXButton("X");

        // These three controls are owned by SearchRecord, which later builds the date SQL
        // condition from them and resets them when btnClose is pressed.
        cbxSearchRecord = searchRecord.getComboBoxCriteria();
        dpkStartDate = searchRecord.getStartDateCriteria();
        dpkEndDate = searchRecord.getEndDateCriteria();

        txtSupplier = new JFXTextField();
        txtSupplier.setPromptText(hTrans.trans("supplier_name"));
        txtSupplier.setId("name");

        hbxCheckBox = new HBox();
        hbxCheckBox.getStyleClass().add("hbxRight");

        HBox.setHgrow(hbxCheckBox, Priority.ALWAYS);
        chkZeroBalance = new JFXCheckBox();
        chkZeroBalance.setText(hTrans.trans("zero_outstanding"));

        chkOverdueDays = new JFXCheckBox();
        chkOverdueDays.setText(hTrans.trans("overdue_payment"));

        hbxCheckBox.getChildren().addAll(chkZeroBalance, chkOverdueDays);
        //==============================================================
        //	Table View
        //==============================================================
        tblSupplierOutstanding = new TableView<>();
        tblSupplierOutstanding.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblSupplierOutstanding.setMinHeight(170);
        tblSupplierOutstanding.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblSupplierOutstanding, Priority.ALWAYS);

        clmSerial = new TableColumn<>(hTrans.trans("serial"));
        clmSupplierName = new TableColumn<>(hTrans.trans("supplier_name"));
        clmTotalPurchases = new TableColumn<>(hTrans.trans("total_pur"));
        clmPurchaseAmountPay = new TableColumn<>(hTrans.trans("total_purchase"));
        clmPurchaseAmountPayable = new TableColumn<>(hTrans.trans("total_payable"));
        clmReceivableAmount = new TableColumn<>(hTrans.trans("total_receivable"));
        clmLastPurchaseDate = new TableColumn<>(hTrans.trans("last_purchase_date"));
        clmLastAdjustmentDate = new TableColumn<>(hTrans.trans("last_adjust_date"));

        // Registers all eight columns under the key "tblSupplierOutstanding". The second list
        // passes the supplier name column on its own.
        TableSettingsManager tableSettingsManager = new TableSettingsManager(model);
        tableSettingsManager.initialize(
                tblSupplierOutstanding,
                "tblSupplierOutstanding",
                Arrays.asList(
                        clmSerial,
                        clmSupplierName,
                        clmTotalPurchases,
                        clmPurchaseAmountPay,
                        clmPurchaseAmountPayable,
                        clmReceivableAmount,
                        clmLastPurchaseDate,
                        clmLastAdjustmentDate
                ),
                Arrays.asList(clmSupplierName)
        );

        hbxFooter = new HBox();
        hbxFooter.getStyleClass().add("hbxFooter");

        HBox.setHgrow(hbxFooter, Priority.ALWAYS);

        Label lblTotalPurchase = new Label(hTrans.trans("total_purchase_c"));
        lblTotalPurchase.setMinWidth(Region.USE_PREF_SIZE);

        lbPurchaseAmount = new Label("0");
        lbPurchaseAmount.setMinWidth(Region.USE_PREF_SIZE);
        lbPurchaseAmount.setAlignment(Pos.CENTER);

        Separator sep = new Separator(Orientation.VERTICAL);

        Label lblTotalPayable = new Label(hTrans.trans("total_payable_c"));
        lblTotalPayable.setMinWidth(Region.USE_PREF_SIZE);

        lblPayable = new Label("0");
        lblPayable.setMinWidth(Region.USE_PREF_SIZE);
        lblPayable.setAlignment(Pos.CENTER);

        Separator separator = new Separator(Orientation.VERTICAL);

        Label lblTotalReceivable = new Label(hTrans.trans("total_receivable_c"));
        lblTotalReceivable.setMinWidth(Region.USE_PREF_SIZE);

        lblReceivable = new Label("0");
        lblReceivable.setMinWidth(Region.USE_PREF_SIZE);
        lblReceivable.setAlignment(Pos.CENTER);

        // Desktop gets a single filter row and a flat footer, and has no hide/show button.
        if (Setting.DESKTOP_RUN())
        {
            lblTotalPurchase.getStyleClass().add("size_22");
            lbPurchaseAmount.getStyleClass().add("size_22");
            lblTotalPayable.getStyleClass().add("size_22");
            lblPayable.getStyleClass().add("size_22");
            lblTotalReceivable.getStyleClass().add("size_22");
            lblReceivable.getStyleClass().add("size_22");

            btnHideShow.setVisible(false);
            // Binding managed to visible means the hidden button takes no space in the header.
            btnHideShow.managedProperty().bind(btnHideShow.visibleProperty());

            hbxContent = new HBox();
            hbxContent.getStyleClass().add("hbx-content");

            hbxContent.getChildren().addAll(
                    btnClose,
                    cbxSearchRecord,
                    dpkStartDate,
                    dpkEndDate,
                    txtSupplier,
                    hbxCheckBox
            );

            hbxFooter.getChildren().addAll(lblTotalPurchase, lbPurchaseAmount, sep, lblTotalPayable, lblPayable, separator, lblTotalReceivable, lblReceivable);

            vbxMain.getChildren().addAll(hbxHeader, hbxContent, tblSupplierOutstanding, hbxFooter);

        } else
        {
            // On other platforms the whole form is reassembled each time the orientation changes.
            // Both callbacks first clear vbxMain and the footer, because adding a node that is
            // already a child of the same parent throws.
            PlatformSpecific.runOnOrientationChanged(() ->
            {

                vbxMain.getChildren().clear();
                hbxFooter.getChildren().clear();

                // clear() removes every style class on these labels, including any size_21 left by
                // the other layout, before size_22 is applied.
                lblTotalPurchase.getStyleClass().clear();
                lbPurchaseAmount.getStyleClass().clear();
                lblTotalPayable.getStyleClass().clear();
                lblPayable.getStyleClass().clear();
                lblTotalReceivable.getStyleClass().clear();
                lblReceivable.getStyleClass().clear();

                lblTotalPurchase.getStyleClass().add("size_22");
                lbPurchaseAmount.getStyleClass().add("size_22");
                lblTotalPayable.getStyleClass().add("size_22");
                lblPayable.getStyleClass().add("size_22");
                lblTotalReceivable.getStyleClass().add("size_22");
                lblReceivable.getStyleClass().add("size_22");

                hbxContent = new HBox();
                hbxContent.getStyleClass().add("hbx-content");

                HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                HBox.setHgrow(txtSupplier, Priority.ALWAYS);

                hbxContent.getChildren().addAll(
                        btnClose,
                        cbxSearchRecord,
                        dpkStartDate,
                        dpkEndDate,
                        txtSupplier,
                        hbxCheckBox
                );

                hbxFooter.getChildren().addAll(lblTotalPurchase, lbPurchaseAmount, sep, lblTotalPayable, lblPayable, separator, lblTotalReceivable, lblReceivable);

                vbxMain.getChildren().addAll(hbxHeader, hbxContent, tblSupplierOutstanding, hbxFooter);

            }, () ->
            {

                vbxMain.getChildren().clear();
                hbxFooter.getChildren().clear();

                // Unlike the first callback, this one adds size_21 without clearing first, so a
                // label that was styled by the other layout keeps its earlier classes as well.
                lblTotalPurchase.getStyleClass().add("size_21");
                lbPurchaseAmount.getStyleClass().add("size_21");
                lblTotalPayable.getStyleClass().add("size_21");
                lblPayable.getStyleClass().add("size_21");
                lblTotalReceivable.getStyleClass().add("size_21");
                lblReceivable.getStyleClass().add("size_21");

                // In this layout, each footer caption is stacked above its value in its own
                // centred column.
                VBox vbxPurchase = new VBox();
                vbxPurchase.setAlignment(Pos.CENTER);
                vbxPurchase.getChildren().addAll(lblTotalPurchase, lbPurchaseAmount);

                VBox vbxPayable = new VBox();
                vbxPayable.setAlignment(Pos.CENTER);
                vbxPayable.getChildren().addAll(lblTotalPayable, lblPayable);

                VBox vbxReceivable = new VBox();
                vbxReceivable.setAlignment(Pos.CENTER);
                vbxReceivable.getChildren().addAll(lblTotalReceivable, lblReceivable);

                // The filter area becomes a vertical stack of rows: the search combo with the
                // reset button, the two date pickers, the supplier name, and the checkboxes.
                hbxContent = new VBox();
                hbxContent.getStyleClass().add("hbx-content");
                HBox hbxDatePicker = new HBox();
                hbxDatePicker.getStyleClass().addAll("field-spacing", "center-field");
                hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);

                HBox hbxButtons = new HBox();
                hbxButtons.getStyleClass().addAll("field-spacing", "center-field");
                hbxButtons.getChildren().addAll(cbxSearchRecord, btnClose);

                HBox hbxSupplierName = new HBox();
                hbxSupplierName.getStyleClass().addAll("field-spacing", "center-field");
                hbxSupplierName.getChildren().addAll(txtSupplier);

                HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);
                HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                HBox.setHgrow(txtSupplier, Priority.ALWAYS);

                hbxContent.getChildren().addAll(
                        hbxButtons,
                        hbxDatePicker,
                        hbxSupplierName,
                        hbxCheckBox
                );
                hbxFooter.getChildren().addAll(vbxPurchase, sep, vbxPayable, separator, vbxReceivable);
                vbxMain.getChildren().addAll(hbxHeader, hbxContent, tblSupplierOutstanding, hbxFooter);

                // The date row takes no layout space whenever the start date picker is hidden, for
                // example after btnClose hides it because the search combo is not set to custom.
                hbxDatePicker.managedProperty().bind(dpkStartDate.visibleProperty());
            });
        }

        view.getChildren().addAll(vbxMain);

        // Passes the filter pane and footer as they exist at this point, together with the table,
        // the report button and the number 10.
        hView.getUserPermissions(view, hbxContent, hbxFooter, tblSupplierOutstanding, null, null, null, btnReport, null, 10);
        load();
    }

    public StackPane getView()
    {
        return view;
    }

    /**
     * Remembers the selected index and reloads the rows, then asks Func to select that same index
     * again. Selection is restored by position, not by supplier, so if rows move the highlighted
     * supplier can change.
     */
    public void refresh()
    {
        Func fn = new Func(model);
        int tableRow = tblSupplierOutstanding.getSelectionModel().getSelectedIndex();

        ObservableList<SupplierOutstandingModel> list = getSupplierOutstandingList();
        tblSupplierOutstanding.setItems(list);
        fn.selectTableRow(tblSupplierOutstanding, tableRow);
    }

    /**
     * PropertyValueFactory finds each value by its property name on SupplierOutstandingModel. The
     * payable column reads purchaseAmountRem, the same value getOverallOutStanding adds up. The
     * serial column has no value factory: its cells number the rows themselves.
     */
    public void cellFactory()
    {
        TableValueFormatter formatter = new TableValueFormatter();
        clmSerial.setCellFactory(new LineNumbersCellFactory<>());

        clmSupplierName.setCellValueFactory(new PropertyValueFactory<>("supplierName"));

        clmTotalPurchases.setCellValueFactory(new PropertyValueFactory<>("totalPurchase"));

        clmPurchaseAmountPay.setCellValueFactory(new PropertyValueFactory<>("purchaseAmountPay"));
        formatter.getClmReturnValueAmount(clmPurchaseAmountPay);

        clmPurchaseAmountPayable.setCellValueFactory(new PropertyValueFactory<>("purchaseAmountRem"));
        formatter.getClmReturnValueAmount(clmPurchaseAmountPayable);

        clmReceivableAmount.setCellValueFactory(new PropertyValueFactory<>("receivableAmount"));
        formatter.getClmReturnValueAmount(clmReceivableAmount);

        clmLastPurchaseDate.setCellValueFactory(new PropertyValueFactory<>("lastPurchaseDate"));
        formatter.getClmReturnValueDate(clmLastPurchaseDate);

        clmLastAdjustmentDate.setCellValueFactory(new PropertyValueFactory<>("lastAdjustmentDate"));
        formatter.getClmReturnValueDate(clmLastAdjustmentDate);
    }

    /**
     * Builds one row per supplier from the ledger, applying the name, zero-balance, date and
     * overdue filters. Each row triggers four more queries, each on its own connection: a purchase
     * count, a purchase sum, a last purchase date and a last adjustment date.
     */
    private ObservableList<SupplierOutstandingModel> getSupplierOutstandingList()
    {
        ObservableList<SupplierOutstandingModel> list = FXCollections.observableArrayList();

        try (Connection con = dbCon.getConnection())
        {
            SQL sql = new SQL(model);
            // DISTINCT covers the whole selected row, and the subqueries depend only on the
            // supplier. The join therefore collapses to one row per supplier. The subqueries sum
            // the supplier's ledger amounts by description pattern and are not limited by the date
            // criteria.
            String qry = "SELECT DISTINCT(tbl_supplier.name), tbl_supplier.id, "
                    + "( SELECT SUM(amount) FROM tbl_supplier_ledger WHERE supplier_id = tbl_supplier.id And tbl_supplier_ledger.description LIKE '%Opening Balance%' ) AS openingBalance ,"
                    + "( SELECT SUM(amount) FROM tbl_supplier_ledger WHERE supplier_id = tbl_supplier.id And tbl_supplier_ledger.description LIKE '%Adjustment%' ) AS adjustment ,"
                    + "( SELECT SUM(amount) FROM tbl_supplier_ledger WHERE supplier_id = tbl_supplier.id And tbl_supplier_ledger.description LIKE '%Discount%' ) AS discount ,"
                    + "( SELECT SUM(amount) FROM tbl_supplier_ledger WHERE supplier_id = tbl_supplier.id And tbl_supplier_ledger.description LIKE '%Purchase%' ) AS balance,"
                    + "( SELECT SUM(amount) FROM tbl_supplier_ledger WHERE supplier_id = tbl_supplier.id And tbl_supplier_ledger.description = 'Payable' ) AS payable "
                    + "FROM tbl_supplier,tbl_supplier_ledger "
                    + "WHERE tbl_supplier_ledger.supplier_id = tbl_supplier.id "
                    + "AND tbl_supplier.name LIKE " + sql.getLString(txtSupplier);
            // With the box unchecked, suppliers whose ledger amounts add up to exactly 0 are left
            // out. Checking it includes them.
            if (!chkZeroBalance.isSelected())
            {
                qry = qry + " AND (SELECT sum(amount) FROM tbl_supplier_ledger WHERE supplier_id = tbl_supplier.id) != 0";
            }
            // The date condition is appended as raw text after the other conditions, so it only
            // decides which suppliers appear, through their ledger row dates. It does not change
            // the summed amounts.
            qry = qry + searchRecord.getDateCriteria("tbl_supplier_ledger.date");
            ResultSet rs1 = dbCon.csExecuteQuery(con, qry);
            while (rs1.next())
            {

                String supplierName = rs1.getString("name");
                String supplier_Id = rs1.getString("id");
                Pair<Integer, Double> pair = getPurchaseData(supplier_Id);
                int totalPurchase = pair.getKey();
                double totalPurchaseAmount = pair.getValue();
                // getDouble returns 0 for SQL NULL, so a category with no matching ledger rows
                // adds nothing. `receivable` holds the `payable` column.
                double openingBal = rs1.getDouble("openingBalance");
                double adjustment = rs1.getDouble("adjustment");
                double discount = rs1.getDouble("discount");
                double balance = rs1.getDouble("balance");
                double receivable = rs1.getDouble("payable");

                // Example: an opening balance of 1000, an adjustment of -200, a purchase balance
                // of 500, a payable of 0 and a discount of -50 give 1250, which is shown as
                // payable 1250 and receivable 0. A total of -300 gives payable 0 and receivable
                // 300. Exactly 0 takes the else branch, and both values come out as zero.
                double totalAmount = openingBal + adjustment + (balance + receivable) + discount;
                double totalReceivable;
                double totalPayable;

                if (totalAmount > 0)
                {
                    totalReceivable = 0;
                    totalPayable = totalAmount;
                } else
                {
                    totalPayable = 0;
                    totalReceivable = totalAmount * -1;
                }
                // Stays null when the supplier has no purchases. Only the newest purchase date is
                // read.
                LocalDate lastDate = null;
                try (Connection con1 = dbCon.getConnection())
                {

                    String query1 = "SELECT p.date FROM tbl_purchase AS p "
                            + "INNER JOIN tbl_supplier AS s ON s.id = p.supplier_id "
                            + "WHERE p.supplier_id = '" + supplier_Id + "'"
                            + "ORDER BY p.date DESC LIMIT 1";
                    ResultSet rs2 = dbCon.csExecuteQuery(con1, query1);
                    if (rs2.next())
                    {
                        lastDate = sql.getDateFormat(rs2, "date");
                    }
                } catch (SQLException ex)
                {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                // This only matches descriptions that start with "Adjustment (", which is narrower
                // than the '%Adjustment%' pattern used for the adjustment sum. date and
                // lastAdjustDate always hold the same value.
                LocalDate lastAdjustDate = null;
                LocalDate date = null;
                try (Connection con2 = dbCon.getConnection())
                {
                    String query1 = "SELECT date FROM tbl_supplier_ledger WHERE description LIKE 'Adjustment (%' AND supplier_id = '" + supplier_Id + "'"
                            + "ORDER BY date DESC LIMIT 1";
                    ResultSet rs2 = dbCon.csExecuteQuery(con2, query1);
                    if (rs2.next())
                    {
                        date = sql.getDateFormat(rs2, "date");
                        lastAdjustDate = sql.getDateFormat(rs2, "date");
                    }
                    rs2.close();
                } catch (SQLException ex)
                {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                // With overdue checked, a supplier is kept when its last adjustment is strictly
                // before today minus overdueDays, or when it has no adjustment at all. Example:
                // with overdueDays at 30, an adjustment 45 days ago is kept, while one 10 days ago
                // or exactly 30 days ago is dropped. If overdueDays was never loaded it is 0, and
                // any adjustment before today qualifies.
                if (chkOverdueDays.isSelected())
                {
                    if (date != null && date.isBefore(LocalDate.now().minusDays(overdueDays)))
                    {
                        SupplierOutstandingModel outstandingModel = new SupplierOutstandingModel(supplierName, totalPurchase,
                                totalPurchaseAmount, totalPayable, lastDate, lastAdjustDate, totalReceivable);
                        list.add(outstandingModel);
                    } else
                    {
                        // Reached when the date is missing or too recent. Since lastAdjustDate is
                        // null exactly when date is, only suppliers without any adjustment are
                        // added here.
                        if (lastAdjustDate == null)
                        {
                            SupplierOutstandingModel outstandingModel = new SupplierOutstandingModel(supplierName, totalPurchase,
                                    totalPurchaseAmount, totalPayable, lastDate, null, totalReceivable);
                            list.add(outstandingModel);
                        }

                    }

                } else
                {
                    SupplierOutstandingModel outstandingModel = new SupplierOutstandingModel(supplierName, totalPurchase,
                            totalPurchaseAmount, totalPayable, lastDate, lastAdjustDate, totalReceivable);
                    list.add(outstandingModel);
                }

            }
        } catch (SQLException ex)
        {
            // A failure part-way through is logged, and the rows collected so far are still
            // returned.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * Counts the supplier's purchases and sums their payable column across all of tbl_purchase,
     * with no date limit. Each query has its own connection and error handling, so one can fail,
     * be logged and leave 0, while the other still fills in its value.
     */
    private Pair<Integer, Double> getPurchaseData(String supplierId)
    {

        int totalPurchase = 0;
        double totalAmount = 0.0;
        try (Connection con = dbCon.getConnection())
        {

            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT COUNT(tbl_purchase.supplier_id) as total "
                    + "\tFROM tbl_purchase "
                    + "\tWHERE tbl_purchase.supplier_id = '" + supplierId + "'");

            if (rs.next())
            {
                totalPurchase = rs.getInt("total");

            }

        } catch (SQLException ex)
        {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        try (Connection con = dbCon.getConnection())
        {

            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(payable) as totalAmount "
                    + "\tFROM tbl_purchase "
                    + "\tWHERE tbl_purchase.supplier_id = '" + supplierId + "'");

            if (rs.next())
            {
                totalAmount = rs.getDouble("totalAmount");

            }

        } catch (SQLException ex)
        {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return new Pair<>(totalPurchase, totalAmount);
    }

    /**
     * Offers the names of suppliers that have at least one ledger row as suggestions for the name
     * field. The list is built once, when the listeners are set up. Choosing a name refreshes the
     * table and the totals.
     */
    private void supplierAutoFill()
    {
        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection())
        {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(s.name) FROM tbl_supplier AS s "
                    + "INNER JOIN tbl_supplier_ledger AS sl ON  s.id = sl.supplier_id ");
            while (rs.next())
            {
                list.add(rs.getString("name"));
            }

            sql.setAutoList(txtSupplier, list, null, () ->
            {
                //Refresh
                refresh();
                getOverallOutStanding();
            });
        } catch (SQLException ex)
        {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Wires the report button, the name suggestions, and the date, combo, checkbox and reset
     * listeners. Each call registers a new set of handlers, and load calls it once.
     */
    public void otherVariableActions()
    {
        // A selected row is required before the report starts, although the report is built from
        // the whole table and the search controls. The loading bar is added on top of the view,
        // and the report runs inside its task.
        btnReport.setOnAction((ActionEvent event) ->
        {
            SupplierOutstandingModel select = tblSupplierOutstanding.getSelectionModel().getSelectedItem();
            if (select == null)
            {
                alerts.showErrorAlert(hTrans.trans("a_title_error_report"), hTrans.trans("no_row_selected"));
            } else
            {
                LoadingBar loadingBar = new LoadingBar(model);
                view.getChildren().add(loadingBar.getView());

                loadingBar.task(view, () ->
                {
                    SupplierOutstandingReport report = new SupplierOutstandingReport(model, tblSupplierOutstanding, cbxSearchRecord, dpkStartDate, dpkEndDate);
                    report.reportGenerate();
                });

            }
        });

        //----------------------------------------------------------------------
        // Auto fill
        //----------------------------------------------------------------------
        supplierAutoFill();
        //----------------------------------------------------------------------
        // Date picker and combox box listener
        //----------------------------------------------------------------------
        InvalidationListener dpkEndDateListener = observable ->
        {
            refresh();
            getOverallOutStanding();
        };
        // A new start date refreshes the table only if an end date is already present. Setting a
        // start date enables the end picker; clearing it detaches the end listener before clearing
        // the end date, so the reset does not trigger a refresh.
        ChangeListener<LocalDate> dpkStartDateListener = (obs, oldValue, newValue) ->
        {
            if (dpkEndDate.getValue() != null)
            {
                refresh();
                getOverallOutStanding();
            }
            if (newValue != null)
            {
                dpkEndDate.setDisable(false);
                dpkEndDate.valueProperty().addListener(dpkEndDateListener);

            } else
            {
                dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
                dpkEndDate.setValue(null);
                dpkEndDate.setDisable(true);

            }

        };

        dpkStartDate.valueProperty().addListener(dpkStartDateListener);

        // checkComboBoxVal runs first so the date pickers match the new choice. For "custom" the
        // refresh is left to the date pickers; every other choice refreshes straight away.
        InvalidationListener cbxSearchRecordListener = observable ->
        {
            searchRecord.checkComboBoxVal();//for open dpk
            if (!cbxSearchRecord.getSelectionModel().getSelectedItem().equals(hTrans.trans("custom")))
            {
                refresh();
                getOverallOutStanding();
            }

        };
        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);
        InvalidationListener chkZeroBalanceListener = observable ->
        {
            refresh();
            getOverallOutStanding();
        };
        // Reloads overdue_days on every toggle, on or off, using the first settings row where it
        // is not null. If no such row exists, the previous value (initially 0) is kept.
        InvalidationListener chkOverdueDaysListener = observable ->
        {
            try (Connection con = dbCon.getConnection())
            {

                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT overdue_days FROM tbl_setting WHERE overdue_days IS NOT NULL");
                if (rs.next())
                {
                    overdueDays = rs.getInt("overdue_days");
                }
            } catch (SQLException ex)
            {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            refresh();
            getOverallOutStanding();
        };
        // Resets every filter. Each listener is detached while its control is set and then
        // reattached, so the reset causes a single refresh at the end instead of one per control.
        // The end date listener is not reattached here; it returns once a start date is chosen
        // again.
        btnClose.setOnAction((ActionEvent event) ->
        {
            cbxSearchRecord.valueProperty().removeListener(cbxSearchRecordListener);
            searchRecord.setDefaultCriteria();
            searchRecord.checkComboBoxVal();
            cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);
            dpkStartDate.valueProperty().removeListener(dpkStartDateListener);
            dpkStartDate.setValue(null);
            dpkStartDate.valueProperty().addListener(dpkStartDateListener);
            if (!Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("custom")))
            {
                dpkStartDate.setVisible(false);
            }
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
        // The checkbox listeners are attached last, after the reset handler that detaches and
        // reattaches them has been defined.
        chkZeroBalance.selectedProperty().addListener(chkZeroBalanceListener);
        chkOverdueDays.selectedProperty().addListener(chkOverdueDaysListener);

    }

    /**
     * The hide/show button toggles the current filter pane and binds managed to visible, so a
     * hidden pane gives its space back to the table. refresh must come before
     * getOverallOutStanding, because the totals are read from the table's items.
     */
    private void load()
    {
        btnHideShow.setOnAction((event) ->
        {
            hbxContent.managedProperty().bind(hbxContent.visibleProperty());
            if (hbxContent.isVisible())
            {
                hbxContent.setVisible(false);
                btnHideShow.setText("˅");
            } else
            {
                hbxContent.setVisible(true);
                btnHideShow.setText("˄");
            }
        });

        refresh();
        getOverallOutStanding();
        cellFactory();
        otherVariableActions();
        hView.buttonShortcut(null, null, null, null, null, null);
    }

    /**
     * Adds up the purchase, payable and receivable values of every row in the table, not just the
     * selected one. The sums are shown through Formatter.getValWithoutDecimal. Example: rows with
     * payable 1250 and 0, and receivable 0 and 300, show payable 1250 and receivable 300.
     */
    public void getOverallOutStanding()
    {
        double totalPurchaseAmount = 0.0;
        double totalPayableAmount = 0.0;
        double totalReceivableAmount = 0.0;
        Formatter formatter = new Formatter();
        ObservableList<SupplierOutstandingModel> sel = tblSupplierOutstanding.getSelectionModel().getTableView().getItems();
        int rows = tblSupplierOutstanding.getItems().size();
        for (int j = 0; j < rows; j++)
        {
            // This local variable hides the model field inside the loop.
            SupplierOutstandingModel model = sel.get(j);
            totalReceivableAmount += model.getReceivableAmount();
            totalPayableAmount += model.getPurchaseAmountRem();
            totalPurchaseAmount += model.getPurchaseAmountPay();
        }
        lbPurchaseAmount.setText(formatter.getValWithoutDecimal(totalPurchaseAmount).toPlainString());
        lblPayable.setText(formatter.getValWithoutDecimal(totalPayableAmount).toPlainString());
        lblReceivable.setText(formatter.getValWithoutDecimal(totalReceivableAmount).toPlainString());
    }

}
