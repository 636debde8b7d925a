/*
 * Builds a purchase-return list screen: a filter bar above a table of return rows read from
 * tbl_purchase_return joined to tbl_supplier. The filter bar has a preset range combo, two date
 * pickers, and supplier, order number and purchase id fields. The constructor builds the layout,
 * then load() wires handlers, fills the three autocomplete popups and runs the first refresh().
 * The date pickers, range combo, close button and refresh button lead to refresh(), which rebuilds
 * the parameterised query in getPurchaseDataList() from the current control values and replaces
 * the table items while keeping the selected row index. Views for inserting a return, showing one
 * return's details and generating reports are stacked onto the root StackPane over a shared back
 * pane.
 */
package com.briverio.esalesanalyst.module.purchase.pur_return;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.InputRestrict;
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
import com.briverio.esalesanalyst.module.purchase.pur_return.insert.PurchaseReturnInsert;
import com.briverio.esalesanalyst.module.purchase.pur_return.overall.PurchaseReturnOverAllDetail;
import com.briverio.esalesanalyst.setting.Setting;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import java.sql.Connection;
import java.sql.PreparedStatement;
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
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import one.jpro.platform.treeshowing.TreeShowing;

/**
 * Holds every control as a field so load(), refresh() and the query builder can read the current
 * filter values without passing them around.
 */
public class PurchaseReturnDetail {

    /**
     * Root returned by getView(); vbxMain sits at the bottom and child views are added on top of
     * it.
     */
    private final StackPane view;
    /**
     * Overlay kept hidden until an insert or detail view is opened; that view is given this same
     * pane.
     */
    private Pane pane;
    private VBox vbxMain;
    /**
     * Declared as Pane because it holds an HBox on desktop and in landscape but a VBox in
     * portrait; the field is replaced on every orientation rebuild, so handlers read whichever box
     * is current when they run.
     */
    private Pane hbxContent;

    private JFXButton btnClose;
    private JFXComboBox<String> cbxSearchRecord;
    private JFXDatePicker dpkStartDate, dpkEndDate;
    private JFXTextField txtSearchBySupplier, txtOrder, txtPurchaseId;

    private Label lblHeader;
    private JFXButton btnAdd, btnReport, btnRefresh, btnHideShow;

    private TableView<PurchaseReturnDetailModel> tblPurchase;
    private TableColumn<PurchaseReturnDetailModel, Integer> clmSrNo, clmPurId;
    private TableColumn<PurchaseReturnDetailModel, ObjectProperty<LocalDate>> clmDate;
    private TableColumn<PurchaseReturnDetailModel, String> clmSupplier, clmOrderNo, clmInvoiceNo, clmPayMethod, clmBankName, clmSlipNo, clmDescription;
    private TableColumn<PurchaseReturnDetailModel, Double> clmDiscount, clmTax, clmPaidAmount, clmBalance;
    private TableColumn<PurchaseReturnDetailModel, MaterialDesignIconView> clmReport;
    /**
     * Each popup is replaced by its *AutoFill method and set to null once its text field is no
     * longer showing.
     */
    private JFXAutoCompletePopup<Integer> purchaseIdAutoList;
    private JFXAutoCompletePopup<String> orderNoAutoList;
    private JFXAutoCompletePopup<String> supplierAutoList;
    private final Model model;
    private final SearchRecord searchRecord;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    /**
     * All helpers are built from the same model before initUI runs, because initUI and load use
     * them at once; the view is fully wired when the constructor returns.
     */
    public PurchaseReturnDetail(Model model) {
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
        view.getStyleClass().add("form-root");
        vbxMain = new VBox();
        vbxMain.getStyleClass().add("view-form");

        // header
        lblHeader = new Label(hTrans.trans("purchase_return_details"));
        HBox hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        // Add, delete and refresh start hidden with managed bound to visible, so they take no
        // header space while invisible.
        btnAdd = new JFXButton(hTrans.trans("add"));
        btnAdd.setVisible(false);
        btnAdd.managedProperty().bind(btnAdd.visibleProperty());
        JFXButton btnDelete = new JFXButton(hTrans.trans("delete"));
        btnDelete.setVisible(false);
        btnDelete.managedProperty().bind(btnDelete.visibleProperty());
        btnReport = new JFXButton(hTrans.trans("report"));
        btnRefresh = new JFXButton(hTrans.trans("refresh"));
        btnRefresh.setVisible(false);
        btnRefresh.managedProperty().bind(btnRefresh.visibleProperty());
        // Collapses or expands the filter bar; it is hidden on desktop, so only the mobile layouts
        // can toggle the filters.
        btnHideShow = new JFXButton("˄");
        hbxRight.getChildren().addAll(btnAdd, btnDelete, btnReport, btnRefresh, btnHideShow);

        // content
        btnClose = new JFXButton("X");
        // The range combo and both date pickers come from SearchRecord, which also supplies the
        // SQL date clause, so the controls and the query are built from one source.
        cbxSearchRecord = searchRecord.getComboBoxCriteria();
        dpkStartDate = searchRecord.getStartDateCriteria();
        dpkEndDate = searchRecord.getEndDateCriteria();

        txtSearchBySupplier = new JFXTextField();
        txtSearchBySupplier.setPromptText(hTrans.trans("supplier_name"));
        txtSearchBySupplier.setId("name");
        txtOrder = new JFXTextField();
        txtOrder.setPromptText(hTrans.trans("order_no"));
        txtOrder.setId("id");
        txtPurchaseId = new JFXTextField();
        txtPurchaseId.setPromptText(hTrans.trans("p_id"));
        txtPurchaseId.setId("id");

        tblPurchase = new TableView<>();
        tblPurchase.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblPurchase.setPrefWidth(1000.0);
        tblPurchase.setMinHeight(190.0);
        tblPurchase.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblPurchase, Priority.ALWAYS);
        clmSrNo = new TableColumn<>(hTrans.trans("serial"));
        clmPurId = new TableColumn<>(hTrans.trans("p_id"));
        clmDate = new TableColumn<>(hTrans.trans("date"));
        clmSupplier = new TableColumn<>(hTrans.trans("supplier_name"));
        clmOrderNo = new TableColumn<>(hTrans.trans("order_no"));
        clmInvoiceNo = new TableColumn<>(hTrans.trans("invoice_no"));
        clmDiscount = new TableColumn<>(hTrans.trans("commission_discount"));
        clmTax = new TableColumn<>(hTrans.trans("tax_rs"));
        clmPaidAmount = new TableColumn<>(hTrans.trans("paid_amount_for_pur"));
        clmBalance = new TableColumn<>(hTrans.trans("balance"));
        clmDescription = new TableColumn<>(hTrans.trans("description"));
        clmPayMethod = new TableColumn<>(hTrans.trans("pay_method_without_star"));
        clmBankName = new TableColumn<>(hTrans.trans("bank_name"));
        clmSlipNo = new TableColumn<>(hTrans.trans("slip_no"));
        clmReport = new TableColumn<>(hTrans.trans("report"));

        // Apply table settings
        new TableSettingsManager(model).initialize(tblPurchase, "tblPurchase",
                Arrays.asList(clmSrNo, clmPurId, clmDate, clmSupplier, clmOrderNo, clmInvoiceNo, clmDiscount, clmTax, clmPaidAmount, clmBalance, clmDescription, clmPayMethod, clmBankName, clmSlipNo, clmReport),
                Arrays.asList(clmSupplier, clmOrderNo, clmInvoiceNo, clmDescription, clmPayMethod, clmBankName, clmSlipNo));

        // Desktop gets one fixed horizontal layout; other platforms rebuild the layout on each
        // orientation change and clear vbxMain first so the header, filters and table are not
        // added twice.
        if (Setting.DESKTOP_RUN()) {
            btnHideShow.setVisible(false);
            btnHideShow.managedProperty().bind(btnHideShow.visibleProperty());
            HBox hbxHeader = new HBox();
            hbxHeader.getStyleClass().add("header");
            hbxHeader.getChildren().addAll(lblHeader, hbxRight);
            hbxContent = new HBox();
            hbxContent.getStyleClass().add("hbx-content");
            hbxContent.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtSearchBySupplier, txtOrder, txtPurchaseId);
            vbxMain.getChildren().addAll(hbxHeader, hbxContent, tblPurchase);
        } else {
            PlatformSpecific.runOnOrientationChanged(
                    () -> {
                        // Landscape
                        HBox hbxHeader = new HBox();
                        hbxHeader.getStyleClass().add("header");
                        hbxHeader.getChildren().addAll(lblHeader, hbxRight);
                        hbxContent = new HBox();
                        hbxContent.getStyleClass().add("hbx-content");
                        hbxContent.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtSearchBySupplier, txtOrder, txtPurchaseId);
                        vbxMain.getChildren().clear();
                        vbxMain.getChildren().addAll(hbxHeader, hbxContent, tblPurchase);
                    },
                    () -> {
                        // Portrait
                        VBox hbxHeader = new VBox();
                        hbxHeader.getStyleClass().add("header");
                        hbxHeader.getChildren().addAll(lblHeader, hbxRight);
                        hbxContent = new VBox();
                        hbxContent.getStyleClass().add("hbx-content");
                        HBox hbxButtons = new HBox();
                        hbxButtons.getStyleClass().addAll("field-spacing", "center-field");
                        HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);
                        hbxButtons.getChildren().addAll(cbxSearchRecord, btnClose);
                        HBox hbxDatePicker = new HBox();
                        hbxDatePicker.getStyleClass().addAll("field-spacing", "center-field");
                        HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                        HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                        // The date row's layout space follows the start picker's visibility, so
                        // the whole row collapses when the start picker is hidden.
                        hbxDatePicker.managedProperty().bind(dpkStartDate.visibleProperty());
                        hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);
                        HBox hbxPurchase = new HBox();
                        hbxPurchase.getStyleClass().addAll("field-spacing", "center-field");
                        HBox.setHgrow(txtOrder, Priority.ALWAYS);
                        HBox.setHgrow(txtPurchaseId, Priority.ALWAYS);
                        hbxPurchase.getChildren().addAll(txtOrder, txtPurchaseId);
                        hbxContent.getChildren().addAll(hbxButtons, hbxDatePicker, txtSearchBySupplier, hbxPurchase);
                        vbxMain.getChildren().clear();
                        vbxMain.getChildren().addAll(hbxHeader, hbxContent, tblPurchase);
                    }
            );
        }

        pane = new Pane();
        pane.getStyleClass().add("back-pane");
        pane.setVisible(false);

        // The back pane is added after vbxMain so it lies above the table when made visible.
        view.getChildren().addAll(vbxMain, pane);
        // getUserPermissions receives the hbxContent present at this call, the table, btnReport,
        // btnRefresh and the value 5.
        hView.getUserPermissions(view, hbxContent, tblPurchase, null, null, null, btnReport, btnRefresh, 5);
        // load() must run after all controls exist, since it attaches handlers to them and
        // performs the first query.
        load();
    }

    public StackPane getView() {
        return view;
    }

    private void load() {
        btnHideShow.setOnAction((ActionEvent event) -> {
            // Binding managed to visible makes a hidden filter bar release its space so the table
            // can grow; the arrow text shows which way the next click goes.
            hbxContent.managedProperty().bind(hbxContent.visibleProperty());
            if (hbxContent.isVisible()) {
                hbxContent.setVisible(false);
                btnHideShow.setText("˅");
            } else {
                hbxContent.setVisible(true);
                btnHideShow.setText("˄");
            }
        });

        // Suggestions are loaded here and reloaded by the refresh button, so returns saved later
        // appear in suggestions only after that button rebuilds them.
        orderNoAutoFill();
        purchaseIdAutoFill();
        supplierAutoFill();

        // Shows the back pane, stacks the insert form on the root, hands it the root and pane, and
        // registers btnRefresh on the shared model.
        btnAdd.setOnAction((ActionEvent event) -> {
            pane.setVisible(true);
            PurchaseReturnInsert purchase = new PurchaseReturnInsert(model);
            view.getChildren().add(purchase.getView());
            purchase.root = view;
            purchase.pane = pane;
            model.setBtnRefresh(btnRefresh);
        });
        // A double-click opens the full detail of the selected return; a single click only changes
        // the selection. With nothing selected it shows an error instead.
        tblPurchase.setOnMouseClicked((MouseEvent event) -> {
            if (event.getClickCount() == 2) {
                ObservableList<PurchaseReturnDetailModel> model = tblPurchase.getSelectionModel().getSelectedItems();
                if (model.isEmpty()) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("no_row_selected"));
                } else {
                    pane.setVisible(true);
                    PurchaseReturnOverAllDetail purchaseOverAll = new PurchaseReturnOverAllDetail(this.model);
                    view.getChildren().add(purchaseOverAll.getView());
                    purchaseOverAll.root = view;
                    purchaseOverAll.pane = pane;
                    // Each selected row sets purchaseId before getPurchaseReturnDetails is called,
                    // so the detail view loads that id; with one row selected this runs once.
                    for (PurchaseReturnDetailModel model1 : model) {
                        model1.getOrderNo();
                        purchaseOverAll.lblHeader.setText(hTrans.trans("purchase_return_details"));
                        purchaseOverAll.purchaseId = model1.getId();
                        purchaseOverAll.getPurchaseReturnDetails();
                    }
                }
            }
        });
        // Cell factories are set before the first refresh so the initial rows render with their
        // formatters.
        cellFactory();

        refresh();

        // Requires a selected row, then runs PurchaseReturnReport inside a LoadingBar task,
        // passing the table, range combo and date pickers so the report is built from what is on
        // screen.
        btnReport.setOnAction((ActionEvent event) -> {
            ObservableList<PurchaseReturnDetailModel> model = tblPurchase.getSelectionModel().getSelectedItems();
            if (model.isEmpty()) {
                alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("no_row_selected"));
            } else {
                LoadingBar loadingBar = new LoadingBar(this.model);
                view.getChildren().add(loadingBar.getView());
                loadingBar.task(view, () -> {
                    PurchaseReturnReport report = new PurchaseReturnReport(this.model, tblPurchase, cbxSearchRecord, dpkStartDate, dpkEndDate);
                    report.reportGenerate();
                });
            }
        });

        btnRefresh.setOnAction((ActionEvent event) -> {
            // Reloads the table and rebuilds all three suggestion popups from the database.
            refresh();
            orderNoAutoFill();
            purchaseIdAutoFill();
            supplierAutoFill();
        });

// Listener for dpkEndDate valueProperty
        InvalidationListener dpkEndDateListener = observable -> refresh();

// Listener for dpkStartDate valueProperty
        ChangeListener<LocalDate> dpkStartDateListener = (observable, oldValue, newValue) -> {
            if (dpkEndDate.getValue() != null) {
                refresh();
            }
            if (newValue != null) {
                dpkEndDate.setDisable(false);
                dpkEndDate.valueProperty().addListener(dpkEndDateListener);
            } else {
                // The end listener is removed before the end value is cleared, so clearing it does
                // not trigger another refresh; the end picker stays disabled until a start date is
                // chosen again.
                dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
                dpkEndDate.setValue(null);
                dpkEndDate.setDisable(true);
            }
        };

// Attach the listener for dpkStartDate
        dpkStartDate.valueProperty().addListener(dpkStartDateListener);

        // Any preset other than custom refreshes at once; custom waits for the picker listeners to
        // refresh once both dates are set.
        InvalidationListener cbxSearchRecordListener = (observable) -> {
            // checkComboBoxVal runs before refresh so whatever state it sets for the new choice is
            // in place when getDateCriteria is read.
            searchRecord.checkComboBoxVal();
            if (!cbxSearchRecord.getSelectionModel().getSelectedItem().equals(hTrans.trans("custom"))) {
                refresh();
            }
        };
        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

        hView.buttonShortcut(null, null, null, null, null, null);

        // Resets every filter. Each listener is detached while its control is reset and reattached
        // afterwards, so the resets fire no queries of their own; the single refresh at the end
        // loads the list with the default criteria.
        btnClose.setOnAction((ActionEvent event) -> {
            cbxSearchRecord.valueProperty().removeListener(cbxSearchRecordListener);
            searchRecord.setDefaultCriteria();
            searchRecord.checkComboBoxVal();
            cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);
            dpkStartDate.valueProperty().removeListener(dpkStartDateListener);
            dpkStartDate.setValue(null);
            dpkStartDate.valueProperty().addListener(dpkStartDateListener);
            // The start picker stays visible only when the default preset is custom.
            if (!Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("custom"))) {
                dpkStartDate.setVisible(false);
            }
            dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
            dpkEndDate.setValue(null);
            dpkEndDate.setDisable(true);
            txtSearchBySupplier.clear();
            txtOrder.clear();
            txtPurchaseId.clear();
            refresh();
        });
        // Only the purchase id field is limited to digits; order numbers and supplier names accept
        // any text.
        restrictTextFields();
    }

    private void restrictTextFields() {
        InputRestrict input = new InputRestrict();
        txtPurchaseId.addEventFilter(KeyEvent.KEY_TYPED, input.numeric_validation());
    }

    /**
     * Replaces the previous popup: its suggestions are cleared and a new popup is filled with the
     * order numbers of all returns, skipping rows whose order_no is 0.
     */
    private void orderNoAutoFill() {
        SQL sql = new SQL(model);
        if (orderNoAutoList != null) {
            orderNoAutoList.getSuggestions().clear();
            orderNoAutoList = null;
        }

        orderNoAutoList = new JFXAutoCompletePopup<>();

        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT order_no FROM tbl_purchase_return WHERE order_no != 0");
            while (rs.next()) {
                list.add(rs.getString("order_no"));
            }

            // setAutoList links the popup to txtOrder with refresh as its callback; the
            // TreeShowing listener drops the popup reference once the field stops showing.
            sql.setAutoList(txtOrder, list, orderNoAutoList, this::refresh);
            TreeShowing.treeShowing(txtOrder).addListener((ChangeListener) (observable, oldValue, showing) -> {
                if (!(boolean) showing) {
                    orderNoAutoList = null;
                }
            });

        } catch (SQLException ex) {
            // On a database error only the log records it; the new popup keeps no suggestions from
            // this call.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void purchaseIdAutoFill() {

        SQL sql = new SQL(model);
        if (purchaseIdAutoList != null) {
            purchaseIdAutoList.getSuggestions().clear();
            purchaseIdAutoList = null;
        }

        purchaseIdAutoList = new JFXAutoCompletePopup<>();

        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // Every return id is offered, read as a string to match the text field.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_purchase_return");
            while (rs.next()) {
                list.add(rs.getString("id"));
            }

            sql.setAutoList(txtPurchaseId, list, purchaseIdAutoList, this::refresh);
            TreeShowing.treeShowing(txtPurchaseId).addListener((ChangeListener) (observable, oldValue, showing) -> {
                if (!(boolean) showing) {
                    purchaseIdAutoList = null;
                }
            });

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void supplierAutoFill() {
        SQL sql = new SQL(model);
        if (supplierAutoList != null) {
            supplierAutoList.getSuggestions().clear();
            supplierAutoList = null;
        }

        supplierAutoList = new JFXAutoCompletePopup<>();

        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // The join keeps only suppliers that have at least one purchase return, and DISTINCT
            // lists each name once.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(name) FROM tbl_supplier, tbl_purchase_return "
                    + "WHERE tbl_purchase_return.supplier_id = tbl_supplier.id");
            while (rs.next()) {
                list.add(rs.getString("name"));
            }

            sql.setAutoList(txtSearchBySupplier, list, supplierAutoList, this::refresh);
            TreeShowing.treeShowing(txtSearchBySupplier).addListener((ChangeListener) (observable, oldValue, showing) -> {
                if (!(boolean) showing) {
                    supplierAutoList = null;
                }
            });

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Remembers the selected index before the items are replaced, then asks Func to reselect that
     * index in the new list; -1 is passed along when nothing was selected.
     */
    private void refresh() {
        Func fn = new Func(model);
        int tableRow = tblPurchase.getSelectionModel().getSelectedIndex();
        ObservableList<PurchaseReturnDetailModel> list = getPurchaseDataList();
        tblPurchase.setItems(list);
        fn.selectTableRow(tblPurchase, tableRow);
    }

    /**
     * Builds the query from the current filter controls, binds the typed values, and maps each
     * result row to a PurchaseReturnDetailModel; on SQLException it logs and returns the rows
     * collected so far, possibly none.
     */
    private ObservableList<PurchaseReturnDetailModel> getPurchaseDataList() {
        ObservableList<PurchaseReturnDetailModel> list = FXCollections.observableArrayList();

        SQL sql = new SQL(model);

        try (Connection con = dbCon.getConnection()) {
            // The date condition from SearchRecord is appended right after the supplier LIKE
            // clause, and the optional id and order clauses follow it.
            String query = "SELECT pr.id, pr.date, pr.order_no, s.name, pr.payable, pr.paid, pr.discount_in_amt,pr.discount_in_per, "
                    + "\tCASE "
                    + "\tWHEN pr.discount_in_amt = 0 THEN pr.discount_in_per "
                    + "\tELSE pr.discount_in_amt "
                    + "\tEND discount, pr.tax, pr.description, pr.payment_method, pr.bank_name, pr.slip_no, pr.invoice_no "
                    + " FROM tbl_purchase_return AS pr "
                    + "LEFT JOIN tbl_supplier AS s ON pr.supplier_id = s.id "
                    + " WHERE s.name LIKE ? " + searchRecord.getDateCriteria("pr.date");

            // typed values are bound as parameters
            ArrayList<String> params = new ArrayList<>();
            // The supplier text is always the first parameter; an empty field gives %%, which
            // matches every non-null supplier name.
            params.add("%" + txtSearchBySupplier.getText() + "%");

            // Each optional clause and its value are added together, so placeholder order and
            // parameter order stay matched. Example: id 12 and order A7 give params [%%, 12, A7],
            // bound at positions 1, 2 and 3.
            if (!txtPurchaseId.getText().isEmpty()) {
                query += " AND pr.id = ?";
                params.add(txtPurchaseId.getText());
            }

            if (!txtOrder.getText().isEmpty()) {
                query += " AND pr.order_no = ?";
                params.add(txtOrder.getText());
            }

            PreparedStatement ps = con.prepareStatement(query);
            for (int i = 0; i < params.size(); i++) {
                ps.setString(i + 1, params.get(i));
            }
            ResultSet rs = ps.executeQuery();

            while (rs.next()) {
                int id = rs.getInt("id");
                LocalDate date = sql.getDateFormat(rs, "date");
                String orderNo = rs.getString("order_no");
                String supplierName = rs.getString("name");
                String invoiceNo = rs.getString("invoice_no");
                double tax = rs.getDouble("tax");
                double payable = rs.getDouble("payable");
                double paid = rs.getDouble("paid");
                double discount;
                // A non-zero amount discount is used, otherwise the percentage, so one column
                // shows either kind; getDouble returns 0 for NULL. Example: amt 0 with per 5 shows
                // 5, amt 150 shows 150.
                if (rs.getDouble("discount_in_amt") == 0) {
                    discount = rs.getDouble("discount_in_per");
                } else {
                    discount = rs.getDouble("discount_in_amt");
                }
                // Balance is derived here rather than read from the database: payable 1000 and
                // paid 600 give 400.
                double balance = payable - paid;
                String description = rs.getString("description");
                // The stored payment method text is passed through hTrans.transToUrdu before it is
                // put into the row.
                String paymentMethod = hTrans.transToUrdu(rs.getString("payment_method"));
                String bankName = rs.getString("bank_name");
                String slipNo = rs.getString("slip_no");

                // Each row gets its own PDF icon, shown in the report column through the
                // reportButton property.
                MaterialDesignIconView btnReport = new MaterialDesignIconView(MaterialDesignIcon.FILE_PDF);

                PurchaseReturnDetailModel orderModel = new PurchaseReturnDetailModel(id, date, orderNo, invoiceNo, supplierName, discount, tax, paid, balance, description, paymentMethod, bankName, slipNo, btnReport);
                list.add(orderModel);

                // report action event
                btnReport.setOnMouseClicked((MouseEvent event) -> {
                    PurchaseReturnDetailModel model = tblPurchase.getSelectionModel().getSelectedItem();
                    if (model == null) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_report"), hTrans.trans("no_row_selected"));
                    } else {
                        LoadingBar progressBar = new LoadingBar(this.model);
                        view.getChildren().add(progressBar.getView());
                        progressBar.task(view, () -> {
                            PurchaseReturnDetailReport report = new PurchaseReturnDetailReport(this.model, tblPurchase);
                            report.reportGenerate();
                        });
                    }
                });

            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return list;
    }

    private void cellFactory() {
        TableValueFormatter formatter = new TableValueFormatter();
        // The serial column gets only a cell factory and no value factory, so its text comes
        // entirely from LineNumbersCellFactory.
        clmSrNo.setCellFactory(new LineNumbersCellFactory<>());
        // Each PropertyValueFactory name must match a getter or property method of
        // PurchaseReturnDetailModel; a mismatched name leaves that column's cells empty.
        clmPurId.setCellValueFactory(new PropertyValueFactory<>("id"));
        clmDate.setCellValueFactory(new PropertyValueFactory<>("date"));
        // The date column and the four amount columns get display formatters from
        // TableValueFormatter after their value factories are set.
        formatter.getClmReturnValueDate(clmDate);
        clmSupplier.setCellValueFactory(new PropertyValueFactory<>("supplierName"));
        clmOrderNo.setCellValueFactory(new PropertyValueFactory<>("orderNo"));
        clmInvoiceNo.setCellValueFactory(new PropertyValueFactory<>("invoiceNo"));
        clmDiscount.setCellValueFactory(new PropertyValueFactory<>("discount"));
        formatter.getClmReturnValueAmount(clmDiscount);
        clmTax.setCellValueFactory(new PropertyValueFactory<>("tax"));
        formatter.getClmReturnValueAmount(clmTax);
        clmPaidAmount.setCellValueFactory(new PropertyValueFactory<>("paid"));
        formatter.getClmReturnValueAmount(clmPaidAmount);
        clmBalance.setCellValueFactory(new PropertyValueFactory<>("balance"));
        formatter.getClmReturnValueAmount(clmBalance);
        clmDescription.setCellValueFactory(new PropertyValueFactory<>("description"));
        clmPayMethod.setCellValueFactory(new PropertyValueFactory<>("paymentMethod"));
        clmBankName.setCellValueFactory(new PropertyValueFactory<>("bankName"));
        clmSlipNo.setCellValueFactory(new PropertyValueFactory<>("slipNo"));

        clmReport.setCellValueFactory(new PropertyValueFactory<>("reportButton"));
    }

}
