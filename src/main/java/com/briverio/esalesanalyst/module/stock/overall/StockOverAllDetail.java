/*
 * Shows the stock movements of one product, picked by the public barcode field, as a filterable
 * table with an available-quantity total in the footer. The constructor builds the layout, applies
 * user permissions and attaches listeners. The first query is deferred with Platform.runLater, so
 * the opener can set barcode, root and pane right after construction. Each filter change (period,
 * dates, expiry date, batch number, unit) calls refreshStockDetail, which rebuilds the rows from
 * the database, and then calculateTotalQty, which sums the loaded rows. Edit and double-click open
 * child forms over this view, under a shared dimming overlay.
 */
package com.briverio.esalesanalyst.module.stock.overall;

import com.jfoenix.controls.JFXButton;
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
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.SearchRecord;
import com.briverio.esalesanalyst.helper.TableValueFormatter;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.table.TableSettingsManager;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.invoice.detail.overall.InvoiceOverallDetail;
import com.briverio.esalesanalyst.module.invoice.inv_return.overall.InvoiceReturnOverallDetail;
import com.briverio.esalesanalyst.module.invoice.sale_item_return.overall.ItemWiseReturnOverallDetail;
import com.briverio.esalesanalyst.module.purchase.detail.overall.PurchaseOverAllDetail;
import com.briverio.esalesanalyst.module.purchase.pur_item_return.overall.PurchaseItemReturnOverAllDetail;
import com.briverio.esalesanalyst.module.purchase.pur_return.overall.PurchaseReturnOverAllDetail;
import com.briverio.esalesanalyst.setting.Setting;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class StockOverAllDetail {

    /**
     * Root of this screen. It holds the main layout, then the overlay, then any child form pushed
     * later, so later children draw on top.
     */
    private final StackPane view;
    /**
     * Container for the search controls. On desktop it is an HBox built once; otherwise the
     * orientation callbacks replace it with a new HBox or VBox each time they run.
     */
    private Pane hbxContent;
    private JFXButton btnClose;
    /**
     * Period choice supplied by searchRecord. Its value and the two date pickers below feed
     * getDateCriteria when the query is built.
     */
    private JFXComboBox<String> cbxSearchRecord;
    private JFXDatePicker dpkStartDate;
    private JFXDatePicker dpkEndDate;
    /**
     * Holds one of two translated labels. stockListDetail compares the selection with the
     * translated base-unit text to choose the unit join and the conversion factor.
     */
    private JFXComboBox<String> cbxSearchByProductUom;
    public Label lblHeader;
    private JFXButton btnCancel;
    private JFXButton btnEdit;
    private JFXButton btnReport;
    private JFXButton btnRefresh;
    private HBox hbxEdit;
    private JFXTextField txtSearchByBatchNo;
    private JFXDatePicker dpkExpiryDate;
    private TableView<StockOverAllModel> tblStockDetails;
    private TableColumn<StockOverAllModel, Integer> clmSrNo;
    private TableColumn<StockOverAllModel, ObjectProperty<LocalDate>> clmDate;
    private TableColumn<StockOverAllModel, String> clmBatchNo;
    private TableColumn<StockOverAllModel, Double> clmPurchasePrice;
    private TableColumn<StockOverAllModel, Double> clmQty;
    private TableColumn<StockOverAllModel, Double> clmTotalPurchase;
    private TableColumn<StockOverAllModel, ObjectProperty<LocalDate>> clmExpiryDate;
    private TableColumn<StockOverAllModel, String> clmStockType;
    private TableColumn<StockOverAllModel, String> clmDescription;
    private Label lblTotalQty;
    /**
     * Product key used by every query in this class. It must be set before the deferred first load
     * runs.
     */
    public String barcode;
    /**
     * Container that holds this view; btnCancel removes view from it, so the opener must set it.
     */
    public StackPane root;
    /**
     * The opener's overlay, which btnCancel hides when this view closes.
     */
    public Pane pane;
    /**
     * Product name looked up by the report button and passed to the report. It stays at its
     * previous value if no product matches the barcode.
     */
    private String pName = "";
    /**
     * Semi-transparent overlay, hidden by default. It is shown when a child form opens and is
     * handed to that child as its pane, the same way this class uses its own pane in btnCancel.
     */
    public Pane paneForStock;

    private final Model model;
    private final SearchRecord searchRecord;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    /**
     * All helpers share the same model. initUI runs last because it uses them and, through load,
     * attaches the listeners.
     */
    public StockOverAllDetail(Model model) {
        this.model = model;
        this.searchRecord = new SearchRecord(model);
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.alerts = new Alerts(model);
        this.dbCon = new DbConnection(model);
        view = new StackPane();
        initUI(view);
    }

    private void initUI(StackPane view) {

       VBox vbxMain = new VBox();
       vbxMain.getStyleClass().add("view-overall-form");
       VBox.setVgrow(vbxMain, Priority.ALWAYS);

        VBox vbxContent = new VBox();
        vbxContent.getStyleClass().add("view-overall-content");
        VBox.setMargin(vbxContent, new Insets(10));

        HBox hbxHeader = new HBox();
        hbxHeader.getStyleClass().add("header");

        lblHeader = new Label();
        lblHeader.getStyleClass().addAll("lblHeader", "header-text-left");

        HBox hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");

        btnCancel = new JFXButton();
        btnCancel.getStyleClass().add("btnCancel");
        btnCancel.setMinSize(35, 35);

        HBox hbxImage = new HBox();
        hbxImage.getStyleClass().add("ImgClose");

        btnCancel.setGraphic(hbxImage);
        hbxRight.getChildren().addAll(btnCancel);

        hbxHeader.getChildren().addAll(lblHeader, hbxRight);

        btnClose = new JFXButton("X");

        // The criteria controls are owned by searchRecord, so setDefaultCriteria1,
        // checkComboBoxVal and getDateCriteria act on the same instances placed in this layout.
        cbxSearchRecord = searchRecord.getComboBoxCriteria();

        dpkStartDate = searchRecord.getStartDateCriteria();

        dpkEndDate = searchRecord.getEndDateCriteria();

        txtSearchByBatchNo = new JFXTextField();
        txtSearchByBatchNo.setPromptText(hTrans.trans("search_by_batch"));
        txtSearchByBatchNo.setId("batchNo");

        dpkExpiryDate = new JFXDatePicker();
        dpkExpiryDate.setPromptText(hTrans.trans("expiry_date"));
        dpkExpiryDate.setId("expiryDate");

        cbxSearchByProductUom = new JFXComboBox<>();
        cbxSearchByProductUom.getItems().addAll(hTrans.trans("base_unit"), hTrans.trans("secondary_unit"));
        // The base unit is preselected, so the first load shows base-unit values.
        cbxSearchByProductUom.setValue(hTrans.trans("base_unit"));

        hbxEdit = new HBox();
        hbxEdit.getStyleClass().add("hbxRight");

        btnEdit = new JFXButton(hTrans.trans("edit"));
        btnReport = new JFXButton(hTrans.trans("report"));
        btnRefresh = new JFXButton(hTrans.trans("refresh"));

        hbxEdit.getChildren().addAll(btnEdit, btnReport, btnRefresh);

        tblStockDetails = new TableView<>();
        tblStockDetails.setMinHeight(300);
        // The menu button lets the user show or hide columns.
        tblStockDetails.setTableMenuButtonVisible(true);

        clmSrNo = new TableColumn<>(hTrans.trans("serial"));
        clmDate = new TableColumn<>(hTrans.trans("date"));
        clmBatchNo = new TableColumn<>(hTrans.trans("batch_no"));
        clmPurchasePrice = new TableColumn<>(hTrans.trans("purchase_price"));
        clmQty = new TableColumn<>(hTrans.trans("quantity"));
        clmTotalPurchase = new TableColumn<>(hTrans.trans("total_purchase"));
        clmExpiryDate = new TableColumn<>(hTrans.trans("expiry_date"));
        clmStockType = new TableColumn<>(hTrans.trans("stock_type"));
        clmDescription = new TableColumn<>(hTrans.trans("description"));

        //----- table settings
        TableSettingsManager tableSettingsManager = new TableSettingsManager(model);
        // Registers all nine columns under the key "tblStockDetails". The batch, stock type and
        // description columns are passed as a separate second list.
        tableSettingsManager.initialize(tblStockDetails, "tblStockDetails",
                Arrays.asList(clmSrNo, clmDate, clmBatchNo, clmPurchasePrice, clmQty, clmTotalPurchase,
                        clmExpiryDate, clmStockType, clmDescription),
                Arrays.asList(clmBatchNo, clmStockType, clmDescription));

        HBox hbxFooter = new HBox();
        hbxFooter.getStyleClass().add("hbxFooter");

        Label lblQty = new Label(hTrans.trans("avail_qty") + " : ");
        lblQty.setMinWidth(Region.USE_PREF_SIZE);
        lblQty.getStyleClass().add("size_22");
        // Filled by calculateTotalQty after each refresh.
        lblTotalQty = new Label();
        lblTotalQty.setMinWidth(Region.USE_PREF_SIZE);
        lblTotalQty.getStyleClass().add("size_22");

        hbxFooter.getChildren().addAll(lblQty, lblTotalQty);

        // searchRecords
        HBox hBxclosesearch = new HBox();
        hBxclosesearch.setSpacing(5);
        hBxclosesearch.getChildren().addAll(btnClose, cbxSearchRecord, cbxSearchByProductUom);

        HBox hBxdate = new HBox();
        hBxdate.setSpacing(5);
        hBxdate.getChildren().addAll(dpkStartDate, dpkEndDate);

        HBox hBxbatchexpiry = new HBox();
        hBxbatchexpiry.setSpacing(5);
        hBxbatchexpiry.getChildren().addAll(dpkExpiryDate, txtSearchByBatchNo);

        //----- Layout
        if (Setting.DESKTOP_RUN()) {
            HBox.setHgrow(hbxRight, Priority.ALWAYS);
            HBox.setHgrow(lblHeader, Priority.ALWAYS);

            hbxContent = new HBox();
            hbxContent.getStyleClass().add("hbx-content");

            HBox.setHgrow(hbxEdit, Priority.ALWAYS);

            hbxContent.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtSearchByBatchNo,
                    dpkExpiryDate, cbxSearchByProductUom, hbxEdit);

           vbxContent.getChildren().addAll(hbxHeader, hbxContent, tblStockDetails, hbxFooter);
        }
        else {
            // Outside desktop mode, PlatformSpecific calls back when the orientation changes. Each
            // callback clears vbxContent before re-adding the header, controls, table and footer,
            // so they are never added twice. The first callback lays the groups out in one row;
            // the second stacks them, with search and dates sharing the top row.
            PlatformSpecific.runOnOrientationChanged(() -> {
                hbxContent = new HBox();

                hbxContent.getChildren().clear();
               vbxContent.getChildren().clear();

                HBox.setHgrow(hbxEdit, Priority.ALWAYS);
                HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);
                HBox.setHgrow(cbxSearchByProductUom, Priority.ALWAYS);
                hbxContent.getChildren().addAll(hBxclosesearch, hBxdate, hBxbatchexpiry, hbxEdit);
               vbxContent.getChildren().addAll(hbxHeader, hbxContent, tblStockDetails, hbxFooter);
            },
                    () -> {
                        // In the stacked layout, search and date share one HBox, and batch/expiry
                        // and the buttons each take their own row.
                        hbxContent = new VBox();

                        hbxContent.getChildren().clear();
                       vbxContent.getChildren().clear();

                        HBox hbxSearchDate = new HBox();
                        hbxSearchDate.getChildren().addAll(hBxclosesearch, hBxdate);
                        hbxContent.getChildren().addAll(hbxSearchDate, hBxbatchexpiry, hbxEdit);
                       vbxContent.getChildren().addAll(hbxHeader, hbxContent, tblStockDetails, hbxFooter);

                    }
            );

        }

       vbxMain.getChildren().addAll(vbxContent);

        paneForStock = new Pane();
        paneForStock.setStyle("-fx-background-color: black; -fx-opacity: 0.30");
        paneForStock.setVisible(false);
        // The overlay is added after vbxMain, so when it is visible it covers the form. Child
        // forms are added later still and sit above it.
        view.getChildren().addAll(vbxMain, paneForStock);

       // Passes the current hbxContent, the table and the edit, report and refresh buttons, with
       // null in the other slots and the fixed value 8.
       hView.getUserPermissions(view, hbxContent, tblStockDetails, null, btnEdit, null,
                btnReport, btnRefresh, 8);

        // load sets the default criteria and attaches listeners before the period choices below
        // are removed.
        load();

        // Removes the daily, monthly, previous-month and yearly choices, leaving the other periods
        // that SearchRecord supplied.
        cbxSearchRecord.getItems().removeAll(hTrans.trans("daily"),
                hTrans.trans("monthly"), hTrans.trans("previous_month"), hTrans.trans("yearly"));
    }

    public StackPane getView() {
        return view;
    }

    /**
     * Reads the distinct batch numbers this product has in stock and attaches them as suggestions
     * on the batch field. The callback runs the same refresh and total as the other filters. On an
     * SQL error it only logs, and the field gets no suggestions.
     */
    private void batchNoAutoFill() {
        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(s.batch_no) FROM tbl_stock as s"
                    + " INNER JOIN tbl_product as p ON s.product_id = p.id WHERE barcode="
                    + sql.getPString(barcode));
            while (rs.next()) {
                list.add(rs.getString("batch_no"));
            }
            // The list is complete before setAutoList is called, while the connection is still
            // open. try-with-resources closes the connection afterwards.
            sql.setAutoList(txtSearchByBatchNo, list, null, () -> {
                refreshStockDetail();
                calculateTotalQty();
            });
        }
        catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Rebuilds the table from the current filters and tries to keep the user's place in it.
     */
    public void refreshStockDetail() {
        Func fn = new Func(model);
        // The index is read before setItems, which resets the selection. getSelectedIndex gives -1
        // when nothing was selected.
        int tableRow = tblStockDetails.getSelectionModel().getSelectedIndex();
        ObservableList<StockOverAllModel> list = stockListDetail();
        tblStockDetails.setItems(list);
        // selectFirst makes sure a row is selected, firing the selection listener for edit-button
        // state, before selectTableRow is asked to restore the old index.
        tblStockDetails.getSelectionModel().selectFirst();
        fn.selectTableRow(tblStockDetails, tableRow);
    }

    /**
     * Builds one SQL query from the current filter controls and turns each stock row into a model,
     * converted to the chosen unit. On an SQL error it logs and returns the rows read so far,
     * possibly none.
     */
    private ObservableList<StockOverAllModel> stockListDetail() {
        ObservableList<StockOverAllModel> list = FXCollections.observableArrayList();
        try (Connection con = dbCon.getConnection()) {
            SQL sql = new SQL(model);
            String query = "SELECT s.id, s.date, batch_no, size, pur_price, quantity, s.expiry_date, stock_type, s.description, s.ids FROM tbl_stock AS s"
                    + " INNER JOIN tbl_product AS p ON s.product_id = p.id ";
            // The base unit joins the product's uom; the secondary choice joins sec_unit. Only the
            // base case later reads size as a conversion factor.
            if (cbxSearchByProductUom.getSelectionModel().getSelectedItem().equals(hTrans.trans("base_unit"))) {
                query += "INNER JOIN tbl_uom AS u ON p.uom = u.id ";
            }
            else {
                query += "INNER JOIN tbl_uom AS u ON p.sec_unit = u.id ";
            }
            // The barcode condition is always present, so each optional condition after it can
            // start with AND.
            query += "WHERE p.barcode = " + sql.getPString(barcode);

            // The expiry date is compared as the picker value's text form.
            if (dpkExpiryDate.getValue() != null) {
                query += " AND s.expiry_date = '" + dpkExpiryDate.getValue() + "'";
            }

            // Empty batch text means no batch filter.
            if (!txtSearchByBatchNo.getText().isEmpty()) {
                query += " AND s.batch_no = " + sql.getPString(txtSearchByBatchNo);
            }
            // Appends the period condition on s.date. Ordering by id lists movements in entry
            // order.
            query = query + searchRecord.getDateCriteria("s.date")
                    + " ORDER BY s.id";

            ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {
                int id = rs.getInt("id");
                LocalDate date = sql.getDateFormat(rs, "date");
                String batchNo = rs.getString("batch_no");
                String size;
                // For the base unit, the unit's size is the factor. For the secondary unit, a
                // factor of 1 leaves the stored price and quantity as they are.
                if (cbxSearchByProductUom.getSelectionModel().getSelectedItem().equals(hTrans.trans("base_unit"))) {
                    size = rs.getString("size");
                }
                else {
                    size = "1";
                }
                ReturnValue rv = new ReturnValue();
                // Price scales up by the factor and quantity scales down, so the total equals
                // stored price times stored quantity. Example: pur_price 10, size "12", quantity
                // 24 gives price 120, qty 2, total 240.
                double purchasePrice = rs.getDouble("pur_price") * rv.getValueDouble(size);
                double qty = rs.getDouble("quantity") / rv.getValueDouble(size);
                double totalPurchase = purchasePrice * qty;
                LocalDate expiryDate = sql.getDateFormat(rs, "expiry_date");
                String stockType = rs.getString("stock_type");
                String description = rs.getString("description");
                String ids = rs.getString("ids");

                // Zero and negative totals are both shown as 0.00. A negative total comes from a
                // negative quantity with a positive price.
                if (totalPurchase < 0 || totalPurchase == 0) {
                    totalPurchase = 0.00;
                }

                // Outgoing and return movements carry no purchase value, so price and total become
                // NaN. The raw English type names are compared because the value has not yet been
                // translated.
                if (stockType != null) {
                    if (stockType.equals("Invoice") || stockType.equals("Stock Out") ||
                            stockType.equals("Invoice Return") || stockType.equals("Purchase Return")
                            || stockType.equals("Purchase Item Return")) {
                        purchasePrice = Double.NaN;
                        totalPurchase = Double.NaN;
                    }
                }
                // getDouble returns 0 for SQL NULL, so the raw string is checked to tell a missing
                // price from a real zero.
                if (rs.getString("pur_price") == null) {
                    purchasePrice = Double.NaN;
                    totalPurchase = Double.NaN;
                }
                // The stock type is stored translated through transToUrdu. Later checks on
                // getStockType therefore compare against translated or stored text, not against
                // this raw value.
                StockOverAllModel productViewModel = new StockOverAllModel(id, date, batchNo, purchasePrice, qty,
                        totalPurchase, expiryDate, hTrans.transToUrdu(stockType), description, ids);
                list.add(productViewModel);
            }
        }
        catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * Binds each column to the model property of the same name. The formatter then sets how dates,
     * amounts and quantities render, and the serial column numbers rows by position. It is called
     * once, in the deferred first load.
     */
    public void cellFactoryOverAll() {
        TableValueFormatter formatter = new TableValueFormatter();
        clmSrNo.setCellFactory(new LineNumbersCellFactory<>());
        clmDate.setCellValueFactory(new PropertyValueFactory<>("date"));
        formatter.getClmReturnValueDate(clmDate);
        clmBatchNo.setCellValueFactory(new PropertyValueFactory<>("batchNo"));
        clmPurchasePrice.setCellValueFactory(new PropertyValueFactory<>("purchasePrice"));
        formatter.getClmReturnValueAmount(clmPurchasePrice);
        clmQty.setCellValueFactory(new PropertyValueFactory<>("qty"));
        formatter.getClmReturnValueQty(clmQty);
        clmTotalPurchase.setCellValueFactory(new PropertyValueFactory<>("totalPurchase"));

        formatter.getClmReturnValueAmount(clmTotalPurchase);

        clmExpiryDate.setCellValueFactory(new PropertyValueFactory<>("expiryDate"));
        formatter.getClmReturnValueDate(clmExpiryDate);
        clmStockType.setCellValueFactory(new PropertyValueFactory<>("stockType"));
        clmDescription.setCellValueFactory(new PropertyValueFactory<>("description"));
    }

    /**
     * setDefaultCriteria1 runs before otherVariableActions attaches listeners, so setting the
     * defaults does not trigger a refresh. btnCancel gets the shortcut slot.
     */
    private void load() {
        searchRecord.setDefaultCriteria1();
        otherVariableActions();
        hView.buttonShortcut(null, null, null, null, null, btnCancel);
    }

    private void otherVariableActions() {

        // The first query, column setup, total, batch suggestions and focus are queued on the FX
        // thread. They run after the constructor returns, once the opener has set barcode.
        Platform.runLater(() -> {
            refreshStockDetail();
            cellFactoryOverAll();
            calculateTotalQty();
            batchNoAutoFill();
            btnCancel.requestFocus();
        });

        // Attached only while a start date exists; the start-date listener adds and removes it.
        InvalidationListener dpkEndDateListener = (Observable e) -> {
            refreshStockDetail();
            calculateTotalQty();
        };

        // A range needs both ends, so a start-date change refreshes only when an end date is
        // already set. Setting a start enables the end picker and attaches its listener. Clearing
        // the start detaches the listener first, so emptying and disabling the end picker causes
        // no extra refresh.
        ChangeListener<LocalDate> dpkStartDateListener = (ObservableValue<? extends LocalDate> ov, LocalDate t, LocalDate t1) -> {
            if (dpkEndDate.getValue() != null) {
                refreshStockDetail();
                calculateTotalQty();
            }
            if (t1 != null) {
                dpkEndDate.setDisable(false);
                dpkEndDate.valueProperty().addListener(dpkEndDateListener);

            }
            else {
                dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
                dpkEndDate.setValue(null);
                dpkEndDate.setDisable(true);
            }
        };
        dpkStartDate.valueProperty().addListener(dpkStartDateListener);

        InvalidationListener cbxSearchRecordListener = (Observable observable) -> {
            // checkComboBoxVal updates the criteria controls for the new period before the query
            // reads them.
            searchRecord.checkComboBoxVal();
            // The Custom choice waits for the date pickers. Every other range refreshes at once.
            if (!cbxSearchRecord.getSelectionModel().getSelectedItem().equals(hTrans.trans("custom"))) {
                refreshStockDetail();
                calculateTotalQty();
            }
        };
        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

        InvalidationListener dpkExpiryDateListener = (Observable e) -> {
            refreshStockDetail();
            calculateTotalQty();
        };
        dpkExpiryDate.valueProperty().addListener(dpkExpiryDateListener);
        // Switching units reruns the query, because the join and conversion factor depend on this
        // choice.
        cbxSearchByProductUom.valueProperty().addListener((observable, oldValue, newValue) -> {
            refreshStockDetail();
            calculateTotalQty();
        });

        // Resets every filter to its default. Each listener is detached while its control is
        // reset, so the reset does not refresh several times; one refresh runs at the end. The
        // end-date listener stays detached until a start date is picked again.
        btnClose.setOnAction(e -> {

            cbxSearchRecord.valueProperty().removeListener(cbxSearchRecordListener);
            searchRecord.setDefaultCriteria1();
            searchRecord.checkComboBoxVal();
            cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);
            dpkStartDate.valueProperty().removeListener(dpkStartDateListener);
            dpkStartDate.setValue(null);
            dpkStartDate.valueProperty().addListener(dpkStartDateListener);

            // Objects.equals tolerates a null selection. The start picker is hidden unless the
            // reset period is the custom one.
            if (!Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("custom"))) {
                dpkStartDate.setVisible(false);
            }
            dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
            dpkEndDate.setValue(null);
            dpkEndDate.setDisable(true);
            txtSearchByBatchNo.clear();
            dpkExpiryDate.valueProperty().removeListener(dpkExpiryDateListener);
            dpkExpiryDate.setValue(null);
            dpkExpiryDate.valueProperty().addListener(dpkExpiryDateListener);

            refreshStockDetail();
            calculateTotalQty();

        });

        // Shows the overlay, pushes a StockEdit form above it and copies the selected row into the
        // form. Edit mode is marked with the row id. root and pane are handed over in the same way
        // btnCancel uses them here.
        btnEdit.setOnAction(event -> {
            paneForStock.setVisible(true);
            Formatter formatter = new Formatter();
            ReturnValue rv = new ReturnValue();
            StockEdit stockEdit = new StockEdit(model);
            view.getChildren().add(stockEdit.getView());
            stockEdit.root = view;
            stockEdit.pane = paneForStock;
            ObservableList<StockOverAllModel> sel = tblStockDetails.getSelectionModel().getSelectedItems();
            for (StockOverAllModel m : sel) {
                stockEdit.dpkDate.setValue(m.getDate());
                stockEdit.cbxStockType.setValue(m.getStockType());
                stockEdit.txtBatchNo.setText(m.getBatchNo());
                // Price, quantity and unit are filled in a later FX pass, after the other fields
                // are set.
                Platform.runLater(() -> {
                    // Stock-out rows carry a NaN price, so the price field is left empty for them.
                    if (!m.getStockType().equals(hTrans.trans("stock_out"))) {
                        stockEdit.txtPurchasePrice.setText(formatter.getAmtVal(m.getPurchasePrice()).toPlainString());
                    }
                    // The minus sign is stripped, so a stored quantity of -5 appears as 5. The
                    // atomic quantity gets the same unsigned value.
                    stockEdit.txtQuantity.setText(formatter.getAmtVal(m.getQty()).toPlainString().replaceAll("-", ""));
                    stockEdit.quantity = new AtomicReference<>(rv.getValueDouble(
                            String.valueOf(m.getQty()).replaceAll("-", "")));
                    // The unit is matched by position, so StockEdit's unit list must list base
                    // then secondary, in the same order as here.
                    stockEdit.cbxUom.getSelectionModel().select(cbxSearchByProductUom.getSelectionModel().getSelectedIndex());
                });
                stockEdit.txtBarcode.setText(barcode);
                if (m.getExpiryDate() != null) {
                    stockEdit.dpkExpiryDate.setValue(m.getExpiryDate());
                }
                stockEdit.txtDescription.setText(m.getDescription());
                stockEdit.newProductId = m.getId();
                stockEdit.isEdit = true;
                stockEdit.txtBarcode.setDisable(true);
                stockEdit.txtProductName.setDisable(true);
                stockEdit.cbxStockType.setDisable(true);
            }
            // Hands this screen's refresh button to the shared model.
            model.setBtnRefresh1(btnRefresh);
        });

        SQL sql = new SQL(model);
        // Requires a selected row, though the report itself reads the whole table. It looks up the
        // product name for the barcode, keeping the last match, then builds the report from the
        // table and period controls inside a LoadingBar task.
        btnReport.setOnAction(e -> {
            StockOverAllModel sel = tblStockDetails.getSelectionModel().getSelectedItem();
            if (sel == null) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_report"), "No Row Selected");
            }
            else {
                // A lookup failure is only logged, and the report still runs with the previous
                // pName.
                try (Connection con = dbCon.getConnection()) {
                    ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT p_name FROM tbl_product "
                            + "WHERE barcode = " + sql.getPString(barcode));
                    while (rs1.next()) {
                        pName = rs1.getString("p_name");
                    }
                }
                catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                LoadingBar loadingBar = new LoadingBar(model);
                view.getChildren().add(loadingBar.getView());
                loadingBar.task(view, () -> {
                    StockProductWiseReport reports = new StockProductWiseReport(model,
                            tblStockDetails, cbxSearchRecord, dpkStartDate, dpkEndDate, pName);
                    reports.reportGenerate();
                });
            }
        });

        // Reruns the query with the current filters and updates the total.
        btnRefresh.setOnAction(event -> {
            refreshStockDetail();
            calculateTotalQty();
        });

        // Removes this view from its opener, hides the opener's overlay and clears the shortcut
        // slots.
        btnCancel.setOnAction(e -> {
            root.getChildren().remove(view);
            pane.setVisible(false);
            hView.buttonShortcut(null, null, null, null, null, null);
        });

        // When the user may edit data, the edit button is enabled only for stock-in, stock-out and
        // opening-stock rows. The comparison uses translated names because stockType is stored
        // translated. A null selection leaves the button as it was.
        tblStockDetails.getSelectionModel().selectedItemProperty().addListener((obs, oldSelection, newSelection) -> {
            if (newSelection != null) {
                if (hView.isEditData) {
                    btnEdit.setDisable(!newSelection.getStockType().equals(hTrans.trans("stock_in"))
                            && !newSelection.getStockType().equals(hTrans.trans("stock_out"))
                            && !newSelection.getStockType().equals(hTrans.trans("opening_stock")));
                }
            }
        });

        // A double-click opens the source record for the row's stock type. ids holds a prefix
        // followed by the record id, and the prefixes are stripped to leave the number used in the
        // WHERE clause.
        tblStockDetails.setOnMouseClicked(MouseEvent -> {
            if (MouseEvent.getClickCount() == 2) {
                ObservableList<StockOverAllModel> list = tblStockDetails.getSelectionModel().getSelectedItems();
                for (StockOverAllModel m : list) {
                    if (m.getStockType().equals("Invoice")) {
                        try (Connection con = dbCon.getConnection()) {
                            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT i.id, c.name"
                                    + " FROM tbl_invoice AS i LEFT JOIN tbl_customer AS c"
                                    + " ON i.customer = c.id WHERE i.id = "
                                    + m.getIds().replaceAll("IB", "").replaceAll("I", ""));
                            // If no source row matches, nothing opens and the overlay stays
                            // hidden.
                            if (rs.next()) {
                                paneForStock.setVisible(true);
                                InvoiceOverallDetail invoiceOverallDetail = new InvoiceOverallDetail(model);
                                invoiceOverallDetail.root = view;
                                invoiceOverallDetail.pane = paneForStock;
                                invoiceOverallDetail.customerName = rs.getString("name");
                                invoiceOverallDetail.orderId = rs.getInt("id");
                                invoiceOverallDetail.getAmountDetails();
                                view.getChildren().add(invoiceOverallDetail.getView());
                            }
                        }
                        catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(
                                    Level.SEVERE, null, ex);
                        }
                    }
                    else if (m.getStockType().equals("Invoice Return")) {
                        try (Connection con = dbCon.getConnection()) {
                            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT ir.invoice_id, c.name"
                                    + " FROM tbl_invoice_return AS ir LEFT JOIN tbl_customer AS c"
                                    + " ON ir.customer = c.id WHERE ir.invoice_id = "
                                    + m.getIds().replaceAll("IR", ""));
                            if (rs.next()) {
                                paneForStock.setVisible(true);
                                InvoiceReturnOverallDetail invoiceOverallDetail = new InvoiceReturnOverallDetail(model);
                                invoiceOverallDetail.root = view;
                                invoiceOverallDetail.pane = paneForStock;
                                invoiceOverallDetail.customerName = rs.getString("name");
                                invoiceOverallDetail.orderId = rs.getInt("invoice_id");
                                invoiceOverallDetail.getAmountDetails();
                                view.getChildren().add(invoiceOverallDetail.getView());
                            }
                        }
                        catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(
                                    Level.SEVERE, null, ex);
                        }
                    }
                    else if (m.getStockType().equals("Sale Item Return")) {
                        try (Connection con = dbCon.getConnection()) {
                            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT iwr.id, c.name"
                                    + " FROM tbl_item_wise_return AS iwr LEFT JOIN tbl_customer AS c"
                                    + " ON iwr.customer = c.id WHERE iwr.id = "
                                    + m.getIds().replaceAll("SIRB", "").replaceAll("SIR", ""));
                            if (rs.next()) {
                                paneForStock.setVisible(true);
                                ItemWiseReturnOverallDetail invoiceOverallDetail = new ItemWiseReturnOverallDetail(model);
                                invoiceOverallDetail.root = view;
                                invoiceOverallDetail.pane = paneForStock;
                                invoiceOverallDetail.customerName = rs.getString("name");
                                invoiceOverallDetail.orderId = rs.getInt("id");
                                invoiceOverallDetail.getAmountDetails();
                                view.getChildren().add(invoiceOverallDetail.getView());
                            }
                        }
                        catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(
                                    Level.SEVERE, null, ex);
                        }
                    }
                    else if (m.getStockType().equals("Purchase")) {
                        try (Connection con = dbCon.getConnection()) {
                            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id, order_no FROM tbl_purchase WHERE id = "
                                    + m.getIds().replaceAll("PB", "").replaceAll("P", ""));
                            if (rs.next()) {
                                paneForStock.setVisible(true);
                                PurchaseOverAllDetail purchaseOverAll = new PurchaseOverAllDetail(model);
                                purchaseOverAll.root = view;
                                purchaseOverAll.pane = paneForStock;
                                purchaseOverAll.lblHeader.setText(hTrans.trans("purchase_details"));
                                purchaseOverAll.purchaseId = rs.getInt("id");
                                purchaseOverAll.getPurchaseDetails();
                                view.getChildren().add(purchaseOverAll.getView());
                            }
                        }
                        catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(
                                    Level.SEVERE, null, ex);
                        }
                    }
                    else if (m.getStockType().equals("Purchase Return")) {
                        try (Connection con = dbCon.getConnection()) {
                            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id, order_no FROM tbl_purchase_return WHERE id = "
                                    + m.getIds().replaceAll("PRB", "").replaceAll("PR", ""));
                            if (rs.next()) {
                                paneForStock.setVisible(true);
                                PurchaseReturnOverAllDetail purchaseReturnOverAll = new PurchaseReturnOverAllDetail(model);
                                purchaseReturnOverAll.root = view;
                                purchaseReturnOverAll.pane = paneForStock;
                                purchaseReturnOverAll.lblHeader.setText(hTrans.trans("purchase_return_details"));
                                purchaseReturnOverAll.purchaseId = rs.getInt("id");
                                purchaseReturnOverAll.getPurchaseReturnDetails();
                                view.getChildren().add(purchaseReturnOverAll.getView());
                            }
                        }
                        catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(
                                    Level.SEVERE, null, ex);
                        }
                    }
                    else if (m.getStockType().equals("Purchase Item Return")) {
                        try (Connection con = dbCon.getConnection()) {
                            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_purchase_item_return WHERE id = "
                                    + m.getIds().replaceAll("PIRC", "").replaceAll("PIR", ""));
                            if (rs.next()) {
                                paneForStock.setVisible(true);
                                PurchaseItemReturnOverAllDetail purchaseItemReturnOverAllDetail = new PurchaseItemReturnOverAllDetail(model);
                                purchaseItemReturnOverAllDetail.root = view;
                                purchaseItemReturnOverAllDetail.pane = paneForStock;
                                purchaseItemReturnOverAllDetail.lblHeader.setText(hTrans.trans("purchase_item_return"));
                                purchaseItemReturnOverAllDetail.purchaseId = rs.getInt("id");
                                purchaseItemReturnOverAllDetail.getPurchaseItemReturnDetails();
                                view.getChildren().add(purchaseItemReturnOverAllDetail.getView());
                            }
                        }
                        catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            }
        });

    }

    /**
     * Sums the quantities of the rows currently loaded, so it follows the active filters and the
     * chosen unit. Outgoing rows can hold negative quantities, as the edit handler's minus
     * stripping shows. Example: 10, -3 and -2 give 5; an empty table gives 0.
     */
    private void calculateTotalQty() {
        Formatter formatter = new Formatter();
        ObservableList<StockOverAllModel> sel = tblStockDetails.getItems();
        double totalQty = 0.00;
        for (StockOverAllModel stockOverAllModel : sel) {
            totalQty += stockOverAllModel.getQty();
        }
        lblTotalQty.setText(formatter.getQtyVal(totalQty).toPlainString());
    }
}
