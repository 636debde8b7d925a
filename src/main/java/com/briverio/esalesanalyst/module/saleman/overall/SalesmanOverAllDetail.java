/*
 * Shows one salesman's sales summary per item: issued quantity, returned quantity, net sold
 * quantity, rate and amount, filtered by a date criterion, item name, category, sub-category and
 * unit of measure. The constructor builds the widgets in initUI, which ends by calling load to
 * attach listeners and button actions. Every filter change leads to refresh, which re-runs the SQL
 * in getItemNameList and puts the rows into the table. The public root, pane and salesman fields
 * are read here but never assigned here: the cancel button uses root and pane, and every query
 * filters on salesman.
 */
package com.briverio.esalesanalyst.module.saleman.overall;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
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

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.value.ChangeListener;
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
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import one.jpro.platform.treeshowing.TreeShowing;

/**
 * Builds a self-contained screen whose node is obtained through getView and which the caller
 * places inside root.
 */
public class SalesmanOverAllDetail {

    /**
     * Outer node returned by getView; it also hosts the loading bar while a report is generated.
     */
    private final StackPane view;
    public StackPane root;
    public Pane pane;
    public Label lblHeader;
    private JFXButton btnCancel;
    private JFXButton btnClose;
    private JFXComboBox<String> cbxSearchRecord;
    private JFXDatePicker dpkStartDate;
    private JFXDatePicker dpkEndDate;
    private JFXTextField txtSearchByItemName;
    private JFXTextField txtSearchByCetegory;
    private JFXTextField txtSearchBySubCategory;
    private JFXComboBox<String> cbxSearchByProductUom;
    private JFXButton btnReport;
    private TableView<SalesmanOverAllModel> tblSalesmanOverAll;
    private TableColumn<SalesmanOverAllModel, Integer> clmSrNo;
    private TableColumn<SalesmanOverAllModel, String> clmItemName;
    private TableColumn<SalesmanOverAllModel, Double> clmIssueQty;
    private TableColumn<SalesmanOverAllModel, Double> clmReturnQty;
    private TableColumn<SalesmanOverAllModel, Double> clmSaleQty;
    private TableColumn<SalesmanOverAllModel, Double> clmRate;
    private TableColumn<SalesmanOverAllModel, Double> clmAmount;
    /**
     * Matched with LIKE against snd.sales_man in every table query; the autocomplete lists ignore
     * it.
     */
    public String salesman;
    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;
    private final SearchRecord searchRecord;
    /**
     * Each popup is replaced by its AutoFill method and set back to null once its text field is no
     * longer showing in the scene.
     */
    private JFXAutoCompletePopup<String> itemNameAutoList;
    private JFXAutoCompletePopup<String> categoryAutoList;
    private JFXAutoCompletePopup<String> subCategoryAutoList;

    /**
     * The helpers are created before initUI because it reads hTrans and searchRecord, and initUI
     * also calls load, so the whole screen is wired by the time the constructor returns.
     */
    public SalesmanOverAllDetail(Model model) {

        this.model = model;
        this.searchRecord = new SearchRecord(model);
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.alerts = new Alerts(model);
        this.dbCon = new DbConnection(model);
        this.view = new StackPane();

        initUI(view);
    }

    private void initUI(StackPane view) {
        VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("view-overall-form");
        VBox.setVgrow(vbxMain, Priority.ALWAYS);
        //--Content Main
        VBox vbxContentMain = new VBox();
        vbxContentMain.getStyleClass().add("view-overall-content");
        VBox.setMargin(vbxContentMain, new Insets(10));

        //--Header
        HBox hbxHeader = new HBox();
        hbxHeader.getStyleClass().add("header");
        lblHeader = new Label();
        //--HBX Right
        HBox hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        //btnCancel
        btnCancel = new JFXButton();
        btnCancel.getStyleClass().add("btnCancel");

        btnCancel.setMinSize(35, 35);

        HBox hbxImage = new HBox();
        hbxImage.getStyleClass().add("ImgClose");
        btnCancel.setGraphic(hbxImage);

        hbxRight.getChildren().addAll(btnCancel);

        hbxHeader.getChildren().addAll(lblHeader, hbxRight);
        //--End Header

        //SEARCH RECORD
        btnClose = new JFXButton("X");
        // The period combo box and both date pickers come from searchRecord, which also supplies
        // the date clause appended to the query in getItemNameList.
        cbxSearchRecord = searchRecord.getComboBoxCriteria();
        HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);

        dpkStartDate = searchRecord.getStartDateCriteria();
        dpkStartDate.getStyleClass().add("startDate");
        HBox.setHgrow(dpkStartDate, Priority.ALWAYS);

        dpkEndDate = searchRecord.getEndDateCriteria();
        dpkEndDate.getStyleClass().add("endDate");
        HBox.setHgrow(dpkEndDate, Priority.ALWAYS);

        txtSearchByItemName = new JFXTextField();
        txtSearchByItemName.setPromptText(hTrans.trans("item_name"));
        txtSearchByItemName.setId("barcode");
        HBox.setHgrow(txtSearchByItemName, Priority.ALWAYS);
        txtSearchByCetegory = new JFXTextField();
        txtSearchByCetegory.setPromptText(hTrans.trans("category"));
        txtSearchByCetegory.setId("description");
        txtSearchBySubCategory = new JFXTextField();
        txtSearchBySubCategory.setPromptText(hTrans.trans("sub_category"));
        txtSearchBySubCategory.setId("description");
        // UOM 
        cbxSearchByProductUom = new JFXComboBox<>();
        // getItemNameList compares the selected item with trans("base_unit") to choose the unit
        // join and the scaling, so the default must be one of these two labels.
        cbxSearchByProductUom.getItems().addAll(hTrans.trans("base_unit"), hTrans.trans("secondary_unit"));
        cbxSearchByProductUom.setValue(hTrans.trans("base_unit"));
        HBox.setHgrow(cbxSearchByProductUom, Priority.ALWAYS);

        //REPORT
        HBox hbxReport = new HBox();
        hbxReport.getStyleClass().add("hbxRight");
        btnReport = new JFXButton(hTrans.trans("report"));
        hbxReport.getChildren().addAll(btnReport);

        //Header Content
        HBox content = new HBox();
        content.getStyleClass().add("hbx-content");
        // On Android the filter layout is rebuilt on each orientation change: one callback puts
        // every control in a single row, the other splits them into three rows stacked in a VBox.
        // Clearing content first drops the previous layout before the same control instances are
        // added again.
        if (Setting.ANDROID_RUN()) {
            PlatformSpecific.runOnOrientationChanged(() -> {
                content.getChildren().clear();

                HBox.setHgrow(lblHeader, Priority.ALWAYS);
                HBox.setHgrow(hbxRight, Priority.ALWAYS);
                HBox.setHgrow(txtSearchByItemName, Priority.ALWAYS);

                content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtSearchByItemName, txtSearchByCetegory, txtSearchBySubCategory, cbxSearchByProductUom, hbxReport);
            }, () -> {
                content.getChildren().clear();

                HBox hbclose = new HBox();
                hbclose.setSpacing(5);
                HBox.setHgrow(hbclose, Priority.ALWAYS);
                hbclose.getChildren().addAll(btnClose, cbxSearchRecord, cbxSearchByProductUom);

                HBox hbxdat = new HBox();
                hbxdat.setSpacing(5);
                HBox.setHgrow(hbxdat, Priority.ALWAYS);
                hbxdat.getChildren().addAll(dpkEndDate, dpkStartDate);

                HBox hbend = new HBox();
                hbend.setSpacing(5);
                HBox.setHgrow(hbend, Priority.ALWAYS);
                hbend.getChildren().addAll(txtSearchByItemName, txtSearchByCetegory, txtSearchBySubCategory, hbxReport);

                VBox vbcontent = new VBox();
                HBox.setHgrow(vbcontent, Priority.ALWAYS);
                vbcontent.getChildren().addAll(hbclose, hbxdat, hbend);
                content.getChildren().addAll(vbcontent);
            });
        } else {
            // On other platforms the single-row layout is built once and never rebuilt.
            HBox.setHgrow(lblHeader, Priority.ALWAYS);
            HBox.setHgrow(hbxRight, Priority.ALWAYS);
            content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtSearchByItemName, txtSearchByCetegory, txtSearchBySubCategory, cbxSearchByProductUom, hbxReport);

        }
        //END HEADER CONTENT
        //Table
        tblSalesmanOverAll = new TableView();
        tblSalesmanOverAll.setPrefWidth(1000);
        tblSalesmanOverAll.setMinHeight(350);
        tblSalesmanOverAll.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblSalesmanOverAll, Priority.ALWAYS);
        //TABLE SerialNo
        clmSrNo = new TableColumn(hTrans.trans("serial"));
        clmItemName = new TableColumn(hTrans.trans("item_name"));
        clmIssueQty = new TableColumn(hTrans.trans("issue_qty"));
        clmReturnQty = new TableColumn(hTrans.trans("return_qty"));
        clmSaleQty = new TableColumn(hTrans.trans("sale_qty"));
        clmRate = new TableColumn(hTrans.trans("rate"));
        clmAmount = new TableColumn(hTrans.trans("amount"));
        // All seven columns are passed to the settings manager under the key "tblSalesmanOverAll";
        // the second list holds only the item name column.
        new TableSettingsManager(model).initialize(
                tblSalesmanOverAll, "tblSalesmanOverAll",
                Arrays.asList(clmSrNo, clmItemName, clmIssueQty, clmReturnQty, clmSaleQty, clmRate, clmAmount),
                Arrays.asList(clmItemName)
        );

        //TableAdd 
        vbxContentMain.getChildren().addAll(hbxHeader, content, tblSalesmanOverAll);

        vbxMain.getChildren().addAll(vbxContentMain);
        view.getChildren().addAll(vbxMain);

        //END TABLE
        load();
    }

    public StackPane getView() {
        return view;
    }

    /**
     * Attaches the listeners and actions, then defers data loading to Platform.runLater.
     */
    private void load() {
        //EVENTS
        //<editor-fold defaultstate="collapsed" desc="dpkEndDateListener">
        InvalidationListener dpkEndDateListener = observable -> refresh();
        //</editor-fold>
        //Date Criteria

        ChangeListener<LocalDate> dpkStartDateListener = (observable, oldValue, newValue) -> {
            // A start date change refreshes only when an end date already exists, so a range is
            // not queried with one end open. A new start date enables the end picker and attaches
            // its listener; clearing it detaches that listener before nulling the end date, so the
            // clear does not fire another refresh. Example: start set while end is empty gives no
            // query, then choosing an end date fires the end listener and refreshes.
            if (dpkEndDate.getValue() != null) {
                refresh();
            }
            if (newValue != null) {
                dpkEndDate.setDisable(false);
                dpkEndDate.valueProperty().addListener(dpkEndDateListener);
            } else {
                dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
                dpkEndDate.setValue(null);
                dpkEndDate.setDisable(true);
            }
        };

        dpkStartDate.valueProperty().addListener(dpkStartDateListener);
        // Every period choice except "custom" refreshes at once; for "custom" the date pickers
        // drive the refresh instead.
        InvalidationListener cbxSearchRecordListener = observable -> {
            searchRecord.checkComboBoxVal();
            if (!cbxSearchRecord.getSelectionModel().getSelectedItem().equals(hTrans.trans("custom"))) {
                refresh();
            }
        };
        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

        // Hides the host pane and detaches this view from root, then calls buttonShortcut with all
        // nulls, where load passed btnCancel in the last position.
        btnCancel.setOnAction(event -> {
            pane.setVisible(false);
            root.getChildren().removeAll(view);
            hView.buttonShortcut(null, null, null, null, null, null);

        });

        // Resets every filter. Each listener is removed before its control is changed and added
        // back afterwards, so the reset fires no intermediate queries and only the final refresh
        // runs.
        btnClose.setOnAction(event -> {
            cbxSearchRecord.valueProperty().removeListener(cbxSearchRecordListener);
            searchRecord.setDefaultCriteria();

            searchRecord.checkComboBoxVal();
            cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

            dpkStartDate.valueProperty().removeListener(dpkStartDateListener);
            dpkStartDate.setValue(null);
            dpkStartDate.valueProperty().addListener(dpkStartDateListener);
            // Objects.equals is used here because the selection may be null after the reset; the
            // start picker stays visible only when the default criterion is "custom".
            if (!Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("custom"))) {
                dpkStartDate.setVisible(false);
            }
            // The end date listener is not added back here; it returns only when a new start date
            // is chosen.
            dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
            dpkEndDate.setValue(null);
            dpkEndDate.setDisable(true);
            txtSearchByItemName.clear();
            txtSearchByCetegory.clear();
            txtSearchBySubCategory.clear();
            refresh();

        });
        // A unit change needs a new query because both the uom join and the quantity scaling
        // depend on it.
        cbxSearchByProductUom.valueProperty().addListener((observable, oldValue, newValue) -> refresh());
        // A selected row is required only as a gate: the whole table is handed to
        // SalesmanOverallReport. The local variable named model shadows the field, hence
        // this.model below.
        btnReport.setOnAction(event -> {
            SalesmanOverAllModel model = tblSalesmanOverAll.getSelectionModel().getSelectedItem();
            if (model == null) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_report"), hTrans.trans("no_row_selected"));
            } else {
                LoadingBar progressBar = new LoadingBar(this.model);
                view.getChildren().add(progressBar.getView());
                progressBar.task(view, () -> {
                    SalesmanOverallReport report = new SalesmanOverallReport(this.model, tblSalesmanOverAll);
                    report.reportGenerate();
                });

            }
        });
        // Deferring lets the caller assign salesman after the constructor returns and before the
        // first query reads it. The autocomplete lists are loaded before the first refresh, and
        // the cell factories are bound after it.
        Platform.runLater(() -> {
            itemNameAutoFill();
            categoryAutoFill();
            subCategoryAutoFill();

            refresh();
            cellFactory();
            txtSearchByItemName.requestFocus();
        });
        hView.buttonShortcut(null, null, null, null, null, btnCancel);

    }

    /**
     * The selected index is read before setItems replaces the list and then reapplied, so after a
     * filter change the same row position is selected, not necessarily the same item.
     */
    private void refresh() {
        Func fn = new Func(model);
        int tableRow = tblSalesmanOverAll.getSelectionModel().getSelectedIndex();
        ObservableList<SalesmanOverAllModel> list = getItemNameList();
        tblSalesmanOverAll.setItems(list);
        fn.selectTableRow(tblSalesmanOverAll, tableRow);
    }

    /**
     * Loads every distinct product name in the salesman detail view, for all salesmen, into a new
     * popup bound to the item text field, with refresh as the callback. The suggestions of any
     * previous popup are cleared first. On SQLException the error is only logged, and the new
     * popup is left without suggestions or a binding.
     */
    private void itemNameAutoFill() {
        SQL sql = new SQL(model);
        if (itemNameAutoList != null) {
            itemNameAutoList.getSuggestions().clear();
            itemNameAutoList = null;
        }
        itemNameAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // Products come from a LEFT JOIN, so detail rows with no matching product give a NULL
            // p_name, and the WHERE comparison drops those rows as well.
            String qry = "SELECT DISTINCT(p.p_name) FROM vew_salesman_new_detail AS snd LEFT JOIN tbl_product p ON snd.product_id = p.id WHERE p.p_name != ''";
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            while (rs.next()) {
                list.add(rs.getString("p_name"));
            }
            sql.setAutoList(txtSearchByItemName, list, itemNameAutoList, this::refresh);
            TreeShowing.treeShowing(txtSearchByItemName).addListener((observable, oldValue, showing) -> {
                if (!showing) {
                    itemNameAutoList = null;
                }
            });

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Same pattern as itemNameAutoFill, but it offers every category name in the table, including
     * categories with no sales.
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
            String qry = "SELECT DISTINCT(category_name) FROM tbl_category WHERE category_name != ''";
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            while (rs.next()) {
                list.add(rs.getString("category_name"));
            }
            sql.setAutoList(txtSearchByCetegory, list, categoryAutoList, this::refresh);
            TreeShowing.treeShowing(txtSearchByCetegory).addListener((observable, oldValue, showing) -> {
                if (!showing) {
                    categoryAutoList = null;
                }
            });

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Same pattern again for every sub-category name, whether or not it has sales.
     */
    private void subCategoryAutoFill() {
        SQL sql = new SQL(model);
        if (subCategoryAutoList != null) {
            subCategoryAutoList.getSuggestions().clear();
            subCategoryAutoList = null;
        }
        subCategoryAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            String qry = "SELECT DISTINCT(name) FROM tbl_sub_category WHERE name != ''";
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            sql.setAutoList(txtSearchBySubCategory, list, subCategoryAutoList, this::refresh);
            TreeShowing.treeShowing(txtSearchBySubCategory).addListener((observable, oldValue, showing) -> {
                if (!showing) {
                    subCategoryAutoList = null;
                }
            });

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Builds one row per item for the current salesman and filters. The quantities and rate are
     * scaled to the chosen unit, and the amount is kept as the database sums it.
     */
    private ObservableList<SalesmanOverAllModel> getItemNameList() {
        SQL sql = new SQL(model);
        ReturnValue rv = new ReturnValue();
        ObservableList<SalesmanOverAllModel> list = FXCollections.observableArrayList();
        try (Connection con = dbCon.getConnection()) {
            // Net quantity is issued minus returned, and rate is net amount over net quantity,
            // with the CASE giving 0 when net quantity is zero so the division never runs.
            // Example: qty 10, ret_qty 2, amount 500, ret_amount 100 gives net_qty 8, amount 400
            // and rate 50.
            String qry = "SELECT p.p_name, u.category_name AS uom, p.size, SUM(snd.qty) AS qty, SUM(snd.ret_qty) AS ret_qty, SUM(snd.qty) - SUM(snd.ret_qty) AS net_qty, CASE WHEN SUM(snd.qty) - SUM(snd.ret_qty) = 0 THEN 0 ELSE (SUM(snd.amount) - SUM(snd.ret_amount)) / (SUM(snd.qty) - SUM(snd.ret_qty)) END AS rate, SUM(snd.amount) - SUM(snd.ret_amount) AS amount FROM vew_salesman_new_detail AS snd LEFT JOIN tbl_product p ON snd.product_id = p.id LEFT JOIN tbl_category c ON p.category = c.id LEFT JOIN tbl_sub_category sb ON p.sub_category = sb.id";

            // The join is INNER, so products with no unit id in the chosen column drop out of the
            // result entirely.
            if (cbxSearchByProductUom.getSelectionModel().getSelectedItem().equals(hTrans.trans("base_unit"))) {
                qry += " INNER JOIN tbl_uom AS u ON p.uom = u.id";
            } else {
                qry += " INNER JOIN tbl_uom AS u ON p.sec_unit = u.id";
            }

            // Because category and sub-category names are tested with LIKE, products whose LEFT
            // JOIN found no category or sub-category give NULL and are excluded as well. Grouping
            // by size keeps items with the same name but different sizes in separate rows.
            qry += " WHERE snd.sales_man LIKE" + sql.getLString(salesman)
                    + "AND p.p_name LIKE" + sql.getLString(txtSearchByItemName)
                    + " AND c.category_name LIKE " + sql.getLString(txtSearchByCetegory)
                    + " AND sb.name LIKE " + sql.getLString(txtSearchBySubCategory)
                    + this.searchRecord.getDateCriteria("date")
                    + " GROUP BY snd.sales_man, p.p_name, u.category_name, p.size";
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            while (rs.next()) {
                String itemName = rs.getString("p_name");
                double qty, returnQty, netQty, rate, amount;
                SalesmanOverAllModel stModel;
                String size;
                // In base units the product size is the divisor for the quantities and the
                // multiplier for the rate; the secondary unit uses "1", so its values pass through
                // unchanged. Example: size 12, qty 24, rate 5 gives qty 2 and rate 60, and 2 × 60
                // still equals the unscaled 24 × 5 = 120 amount.
                if (cbxSearchByProductUom.getSelectionModel().getSelectedItem().equals(hTrans.trans("base_unit"))) {
                    size = rs.getString("size");
                } else {
                    size = "1";
                }
                qty = rs.getDouble("qty") / rv.getValueDouble(size);
                returnQty = rs.getDouble("ret_qty") / rv.getValueDouble(size);
                netQty = rs.getDouble("net_qty") / rv.getValueDouble(size);
                rate = rs.getDouble("rate") * rv.getValueDouble(size);
                amount = rs.getDouble("amount");
                stModel = new SalesmanOverAllModel(itemName, qty, returnQty, netQty, rate, amount);
                list.add(stModel);
            }

        } catch (SQLException ex) {
            // On SQLException the error is only logged, and the rows read so far (possibly none)
            // are still returned and shown.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * The PropertyValueFactory names must match the getters of SalesmanOverAllModel, such as
     * getIssueQty; renaming either side leaves that column empty without an error. The serial
     * column numbers rows by position, independent of the data.
     */
    private void cellFactory() {
        TableValueFormatter formatter = new TableValueFormatter();
        clmSrNo.setCellFactory(new LineNumbersCellFactory<>());
        clmItemName.setCellValueFactory(new PropertyValueFactory<>("itemName"));
        clmIssueQty.setCellValueFactory(new PropertyValueFactory<>("issueQty"));
        clmReturnQty.setCellValueFactory(new PropertyValueFactory<>("returnQty"));
        clmSaleQty.setCellValueFactory(new PropertyValueFactory<>("saleQty"));
        clmRate.setCellValueFactory(new PropertyValueFactory<>("rate"));
        clmAmount.setCellValueFactory(new PropertyValueFactory<>("amount"));
        formatter.getClmReturnValueAmount(clmIssueQty);
        formatter.getClmReturnValueAmount(clmReturnQty);
        formatter.getClmReturnValueAmount(clmSaleQty);
        formatter.getClmReturnValueAmount(clmRate);
        formatter.getClmReturnValueAmount(clmAmount);
    }
}
