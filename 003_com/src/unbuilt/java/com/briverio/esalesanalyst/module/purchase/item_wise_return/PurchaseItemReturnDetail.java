/*
 * Shows purchase item returns in a filterable table and opens the add, edit and detail views on
 * top of it. The constructor builds the helper objects and the three auto-complete popups, then
 * initUI lays out the controls (one fixed desktop layout, or a layout rebuilt on each orientation
 * change) and calls load to wire listeners, cell factories and the first fill. Every filter
 * control (date criteria combo, start and end date, supplier, order number, purchase id) ends in
 * refresh, which runs the query in getOrderlList and restores the selected row index. The add,
 * edit and double-click handlers push a child view onto the same StackPane and hand it that
 * StackPane as root and the shared dimming pane; the add and edit handlers also store btnRefresh
 * in the shared Model.
 */
package com.briverio.esalesanalyst.module.purchase.item_wise_return;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.InputRestrict;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.SearchRecord;
import com.briverio.esalesanalyst.helper.TableValueFormatter;
import com.briverio.esalesanalyst.helper.TableViewSerialNo;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.purchase.item_wise_return.insert.PurchaseItemReturnInsert;
import com.briverio.esalesanalyst.module.purchase.item_wise_return.overall.PurchaseItemReturnOverAllDetail;
import com.briverio.esalesanalyst.setting.Setting;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.InvalidationListener;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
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

public class PurchaseItemReturnDetail {

    /**
     * Root of the screen: holds vboxMane and the dimming pane, and child views are added above
     * them.
     */
    private final StackPane view;
    /**
     * Semi-transparent black layer kept hidden until a child view opens; it is passed to that
     * child along with the root.
     */
    private Pane pane;
    private VBox vboxMane;
    /**
     * Declared as Pane because it holds an HBox on desktop and either an HBox or a VBox after a
     * mobile orientation change.
     */
    private Pane hboxhader;
    private Pane content;
    private JFXButton btnClose;
    private HBox hbxButtons;
    private HBox hbxDatePicker;
    private HBox hbxOrderNo;
    private JFXComboBox cbxSearchRecord;
    private JFXDatePicker dpkStartDate;
    private JFXDatePicker dpkEndDate;
    private JFXTextField txtSearchBySupplier;
    private JFXTextField txtOrder;
    private JFXTextField txtPurchaseId;
    private Label lblHeader;
    private HBox hbxRight;
    public JFXButton btnAdd;
    private JFXButton btnEdit;
    private JFXButton btnDelete;
    private JFXButton btnRefresh;
    private TableView<PurchaseItemReturnDetailModel> tblPurchase;
    private TableColumn clmSrNo;
    private TableColumn clmPurId;
    private TableColumn clmDate;
    private TableColumn clmSupplier;
    private TableColumn clmOrderNo;
    private TableColumn clmInvoiceNo;
    private TableColumn clmDiscount;
    private TableColumn clmTax;
    private TableColumn clmPaidAmount;
    private TableColumn clmBalance;
    private TableColumn clmDiscription;
    private TableColumn clmPayMethod;
    private TableColumn clmBankName;
    private TableColumn clmSlipNo;
    private HBox hbxFtrMain;
    private Label lblFtr;
    /**
     * Created once in the constructor; the *AutoFill methods refill them from the database on
     * start and on every Refresh click.
     */
    private final JFXAutoCompletePopup purchaseIdAutoList;
    private final JFXAutoCompletePopup orderNoAutoList;
    private final JFXAutoCompletePopup supplierAutoList;
    private Model model;
    private SearchRecord searchRecord;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    /**
     * The helpers must exist before initUI runs, because initUI reads searchRecord and hTrans, and
     * load, which initUI calls at its end, uses the popups and dbCon.
     */
    public PurchaseItemReturnDetail(Model model) {
        this.model = model;
        this.searchRecord = new SearchRecord(model);
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.alerts = new Alerts(model);
        this.dbCon = new Connection(model);

        purchaseIdAutoList = new JFXAutoCompletePopup();
        orderNoAutoList = new JFXAutoCompletePopup();
        supplierAutoList = new JFXAutoCompletePopup();

        this.view = new StackPane();

        initUI(view);
    }

    private void initUI(StackPane view) {

        pane = new Pane();
        vboxMane = new VBox(10);

        // Desktop builds its header and filter rows once; other platforms only prepare the three
        // centred row boxes here and fill them in the orientation callbacks below.
        if (Setting.DESKTOP_RUN) {
            hboxhader = new HBox();
            content = new HBox();
        } else {
            vboxMane.getStyleClass().add("view-form");

            hbxButtons = new HBox(10);
            hbxDatePicker = new HBox(10);
            hbxOrderNo = new HBox(10);

            hbxButtons.setStyle("-fx-alignment:center;");
            hbxDatePicker.setStyle("-fx-alignment:center;");
            hbxOrderNo.setStyle("-fx-alignment:center;");
        }

        btnClose = new JFXButton("X");
        // The criteria combo and both date pickers are taken from searchRecord, so its
        // setDefaultCriteria and checkComboBoxVal act on the same nodes placed in this layout.
        cbxSearchRecord = searchRecord.getComboBoxCriteria();
        dpkStartDate = searchRecord.getStartDateCriteria();
        dpkEndDate = searchRecord.getEndDateCriteria();
        txtSearchBySupplier = new JFXTextField();
        txtOrder = new JFXTextField();
        txtPurchaseId = new JFXTextField();
        hbxRight = new HBox(10);
        txtSearchBySupplier.setId("name");
        txtOrder.setId("id");
        txtPurchaseId.setId("id");

        tblPurchase = new TableView();
        clmSrNo = new TableColumn(hTrans.trans("serial"));
        clmPurId = new TableColumn(hTrans.trans("p_id"));

        btnAdd = new JFXButton(hTrans.trans("add"));
        btnEdit = new JFXButton(hTrans.trans("edit"));
        btnRefresh = new JFXButton(hTrans.trans("refresh"));

        // Urdu gets a separate style class for the button bar; every other language uses the
        // default one.
        if ("Urdu".equals(model.getLanguageName())) {
            hbxRight.getStyleClass().add("hbxRight-ur");
        } else {
            hbxRight.getStyleClass().add("hbxRight");
        }

        lblFtr = new Label();
        lblHeader = new Label(hTrans.trans("purchase_item_return"));
        btnDelete = new JFXButton(hTrans.trans("delete"));
        clmDate = new TableColumn(hTrans.trans("date"));
        clmSupplier = new TableColumn(hTrans.trans("supplier_name"));
        clmOrderNo = new TableColumn(hTrans.trans("order_no"));
        clmInvoiceNo = new TableColumn(hTrans.trans("invoice_no"));
        clmDiscount = new TableColumn(hTrans.trans("comission_discount"));
        clmTax = new TableColumn(hTrans.trans("tax_rs"));
        clmPaidAmount = new TableColumn(hTrans.trans("paid_amount_for_pur"));
        clmBalance = new TableColumn(hTrans.trans("balance"));
        clmDiscription = new TableColumn(hTrans.trans("description"));
        clmPayMethod = new TableColumn(hTrans.trans("pay_method_without_star"));
        clmBankName = new TableColumn(hTrans.trans("bank_name"));
        clmSlipNo = new TableColumn(hTrans.trans("slip_no"));

        txtSearchBySupplier.setPromptText(hTrans.trans("supplier_name"));
        txtOrder.setPromptText(hTrans.trans("order_no"));
        txtPurchaseId.setPromptText(hTrans.trans("p_id"));
        tblPurchase.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblPurchase.setMinHeight(190);
        hbxFtrMain = new HBox(10);

        view.setStyle("-fx-background-color: #DBE0E7");

        // The overlay starts hidden and only becomes visible when add, edit or a double-click
        // opens a child view.
        pane.setVisible(false);
        pane.setStyle("-fx-background-color: black; -fx-opacity: 0.30");
        vboxMane.setPadding(new Insets(20));
        hbxRight.setAlignment(Pos.CENTER_RIGHT);
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        tblPurchase.setTableMenuButtonVisible(true);
        tblPurchase.setPrefWidth(1000);
        VBox.setVgrow(tblPurchase, Priority.ALWAYS);
        hbxFtrMain.setPadding(new Insets(10));
        hbxFtrMain.setAlignment(Pos.CENTER);
        hbxFtrMain.setStyle("-fx-background-color: white;");
        
        btnDelete.setVisible(false);
        // Binding managed to visible means the hidden Delete button takes no space in hbxRight.
        btnDelete.managedProperty().bind(btnDelete.visibleProperty());

        // Column order here is the display order; clmSrNo has no value factory and is numbered by
        // its cell factory.
        tblPurchase.getColumns().addAll(clmSrNo, clmPurId, clmDate, clmSupplier, clmOrderNo, clmInvoiceNo, clmDiscount, clmTax, clmPaidAmount, clmBalance, clmDiscription, clmPayMethod, clmBankName, clmSlipNo);

        hbxRight.getChildren().addAll(btnAdd, btnEdit, btnDelete, btnRefresh);
        hbxFtrMain.getChildren().addAll(lblFtr);

        if (Setting.DESKTOP_RUN) {
            hboxhader.setPadding(new Insets(3, 10, 3, 10));
            hboxhader.setStyle("-fx-background-color: white;");
            content.setPadding(new Insets(10));
            content.setStyle("-fx-background-color: white;");
            content.getStyleClass().add("hbx-content");

            if ("Urdu".equals(model.getLanguageName())) {
                hboxhader.getStyleClass().add("header-ur");
            } else {
                hboxhader.getStyleClass().add("header");
            }

            hboxhader.getChildren().addAll(lblHeader, hbxRight);
            content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtSearchBySupplier, txtOrder, txtPurchaseId);
            vboxMane.getChildren().addAll(hboxhader, content, tblPurchase, hbxFtrMain);
        } else {

            // Two callbacks are registered: the first rebuilds the filter bar as a single
            // horizontal row, the second as a vertical stack of smaller rows. Each run creates a
            // fresh header and content box and clears vboxMane first, so switching back and forth
            // never adds the table or header twice. Neither mobile layout includes the footer box.
            PlatformSpecific.runOnOrientationChanged(() -> {

                hboxhader = new HBox();
                content = new HBox(15);

                vboxMane.getChildren().clear();

                hboxhader.getStyleClass().add("header");
                hboxhader.setPadding(new Insets(3, 10, 3, 10));
                content.setPadding(new Insets(10));
                content.getStyleClass().add("hbx-content");
                hboxhader.getChildren().addAll(lblHeader, hbxRight);
                content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtSearchBySupplier, txtOrder, txtPurchaseId);
                vboxMane.getChildren().addAll(hboxhader, content, tblPurchase);

            }, () -> {

                hboxhader = new VBox();
                content = new VBox(15);

                // The three row boxes are reused on every run, so they are emptied before being
                // filled again.
                hbxButtons.getChildren().clear();
                hbxDatePicker.getChildren().clear();
                hbxOrderNo.getChildren().clear();
                vboxMane.getChildren().clear();

                hboxhader.getStyleClass().add("header");
                hboxhader.setPadding(new Insets(3, 10, 3, 10));
                content.setPadding(new Insets(10));
                content.getStyleClass().add("hbx-content");

                // Growing each field lets the two or three controls in a row share its full width.
                HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);
                HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                HBox.setHgrow(txtOrder, Priority.ALWAYS);
                HBox.setHgrow(txtSearchBySupplier, Priority.ALWAYS);
                HBox.setHgrow(txtPurchaseId, Priority.ALWAYS);

                hboxhader.getChildren().addAll(lblHeader, hbxRight);

                hbxButtons.getChildren().addAll(cbxSearchRecord, btnClose);
                hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);
                hbxOrderNo.getChildren().addAll(txtOrder, txtPurchaseId);
                content.getChildren().addAll(hbxButtons, hbxDatePicker, txtSearchBySupplier, hbxOrderNo);
                vboxMane.getChildren().addAll(hboxhader, content, tblPurchase);

                // When dpkStartDate is hidden (for example by the close button with a non-custom
                // criterion), the whole date row also stops taking layout space. Calling bind
                // again on a later rebuild replaces the earlier binding.
                hbxDatePicker.managedProperty().bind(dpkStartDate.visibleProperty());

            });
        }

        // The overlay is added after vboxMane so that it draws above the table when shown.
        view.getChildren().add(vboxMane);
        view.getChildren().addAll(pane);
        // Applies the user's permissions to the view, the filter container, the table and the Add,
        // Edit and Refresh buttons; the two nulls are slots for which no control is passed.
        hView.getUserPermissions(view, content, tblPurchase, btnAdd, btnEdit, null, null, btnRefresh, 4);

        // Runs last so every control and column already exists when listeners and factories are
        // attached.
        load();
    }

    public StackPane getView() {
        return view;
    }

    /**
     * Fills the table, sets the column cell factories, wires all handlers, then passes the table
     * to Func's read and write calls under the fixed key "tblPurchaseItemReturn".
     */
    private void load() {
        refresh();
        cellFactory();
        otherVariableAction();

        Func fn = new Func(model);

        fn.getTForRead(tblPurchase, "tblPurchaseItemReturn");
        fn.getTForWrite(tblPurchase, "tblPurchaseItemReturn");
        hView.buttonShortcut(null, null, null, null, null, null);
    }

    /**
     * The auto-fill calls come first so the popups already have values before any filter listener
     * can fire.
     */
    private void otherVariableAction() {
        purchaseIdAutoFill();
        orderNoAutoFill();
        supplierAutoFill();

//        search record
        InvalidationListener dpkEndDateListener = (observable) -> {
            refresh();
        };

        // Refreshes only when an end date is already set. For example, picking a start date with
        // an empty end date runs no query but enables the end picker; picking the end date then
        // refreshes through dpkEndDateListener. Clearing the start date detaches that listener
        // before clearing the end date, so clearing it causes no second refresh.
        ChangeListener dpkStartDateListener = (ChangeListener<LocalDate>) (observable, oldValue, newValue) -> {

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

        // checkComboBoxVal runs before refresh, so the date criteria used by the query match the
        // newly chosen option.
        InvalidationListener cbxSearchRecordListener = (observable1) -> {
            searchRecord.checkComboBoxVal();
            refresh();
        };
        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

        // Resets every filter. Each listener is detached while its control is reset by code and
        // reattached afterwards, so the reset ends in one refresh instead of one per changed
        // control.
        btnClose.setOnAction((ActionEvent t) -> {
            cbxSearchRecord.valueProperty().removeListener(cbxSearchRecordListener);
            searchRecord.setDefaultCriteria();
            searchRecord.checkComboBoxVal();
            cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

            dpkStartDate.valueProperty().removeListener(dpkStartDateListener);
            dpkStartDate.setValue(null);
            dpkStartDate.valueProperty().addListener(dpkStartDateListener);
            
            if(cbxSearchRecord.getSelectionModel().getSelectedItem() != hTrans.trans("custom")){
                dpkStartDate.setVisible(false);
            }
            
            // The end-date listener is not reattached here; it comes back only when the start date
            // is next set to a non-null value.
            dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
            dpkEndDate.setValue(null);
            dpkEndDate.setDisable(true);
            txtSearchBySupplier.clear();
            txtOrder.clear();
            txtPurchaseId.clear();
            refresh();
        });

        // Dims the screen and stacks a new insert view above it; the insert view gets the root and
        // the overlay, and the Refresh button is stored in the shared Model.
        btnAdd.setOnAction((ActionEvent event1) -> {

            pane.setVisible(true);
            PurchaseItemReturnInsert purchase = new PurchaseItemReturnInsert(model);
            view.getChildren().add(purchase.getView());
            purchase.root = view;
            purchase.pane = pane;
            model.setBtnRefresh(btnRefresh);
        });

        // The local variable named model is the selected row and hides the field, so the shared
        // Model is reached through this.model below. With no row selected, only an error alert is
        // shown.
        btnEdit.setOnAction((ActionEvent event) -> {
            PurchaseItemReturnDetailModel model = tblPurchase.getSelectionModel().getSelectedItem();

            if (model == null) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("no_row_selected"));
            } else {
                ReturnValue rv = new ReturnValue();

                pane.setVisible(true);
                PurchaseItemReturnInsert purchase = new PurchaseItemReturnInsert(this.model);
                view.getChildren().add(purchase.getView());
                purchase.root = view;
                purchase.pane = pane;

                purchase.lblHader.setText(hTrans.trans("mc_edit_purchase_item_return_cm"));
                purchase.isEdit = true;

                // Copies the order number, paid amount, supplier and id from the selected rows
                // into the insert view; if more than one row were selected, the last one's values
                // would remain.
                ObservableList<PurchaseItemReturnDetailModel> sel = tblPurchase.getSelectionModel().getSelectedItems();

                for (PurchaseItemReturnDetailModel model1 : sel) {
                    if (model.getOrderNo() != null) {
                        purchase.orderNoList.add(Integer.valueOf(model1.getOrderNo()));
                        purchase.orderNo = rv.getValuInt(model1.getOrderNo());
                    } else {
                        // A missing order number is passed on as 0.
                        purchase.orderNo = 0;
                    }
                    // The paid amount is handed over wrapped in a new AtomicReference.
                    purchase.purchaseAmount = new AtomicReference<>(model1.getPaid());
                    purchase.supplierName = model1.getSupplierName();
                    purchase.editPurchaseId = model1.getId();
                }
                this.model.setBtnRefresh(btnRefresh);
            }
        });

        // Besides reloading the table, this rebuilds all three suggestion lists so records added
        // since the last refresh appear in the popups.
        btnRefresh.setOnAction(event -> {
            refresh();
            orderNoAutoFill();
            purchaseIdAutoFill();
            supplierAutoFill();
        });

        restrictTextFields();

        // A double-click opens the detail view for the selected return. Its header reads, for id
        // 12 and no order number, "<purchase item return>: <p_id>: 12 | <order no>: " with an
        // empty order part instead of "null".
        tblPurchase.setOnMouseClicked((MouseEvent event) -> {
            if (event.getClickCount() == 2) {
                ObservableList<PurchaseItemReturnDetailModel> model = tblPurchase.getSelectionModel().getSelectedItems();

                if (model.isEmpty()) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("no_row_selected"));
                } else {
                    pane.setVisible(true);
                    PurchaseItemReturnOverAllDetail purchaseOverAll = new PurchaseItemReturnOverAllDetail(this.model);
                    view.getChildren().add(purchaseOverAll.getView());
                    purchaseOverAll.root = view;
                    purchaseOverAll.pane = pane;

                    for (PurchaseItemReturnDetailModel model1 : model) {
                        String orderNo = model1.getOrderNo();
                        purchaseOverAll.lblHader.setText(hTrans.trans("purchase_item_return") + ": " + hTrans.trans("p_id") + ": " + model1.getId() + " | " + hTrans.trans("order_no") + ": " + (orderNo == null ? "" : orderNo));
                        purchaseOverAll.purchaseId = model1.getId();
                    }
                }
            }
        });

        // When a row is selected, Edit is enabled only if tbl_stock has a row whose ids equals
        // "PIR" followed by the return id (id 12 gives 'PIR12'). A cleared selection leaves the
        // button as it was, and a query error only logs it.
        tblPurchase.getSelectionModel().selectedItemProperty().addListener((obs, oldSelection, newSelection) -> {
            if (newSelection != null) {
                try (java.sql.Connection con = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_stock where ids = 'PIR" + newSelection.getId() + "'");

                    if (rs.next()) {
                        btnEdit.setDisable(false);
                    } else {
                        btnEdit.setDisable(true);
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
    }
    
    /**
     * Only the purchase id field is limited to numeric keys; the order number field accepts any
     * typed character.
     */
    private void restrictTextFields() {
        InputRestrict input = new InputRestrict();
        txtPurchaseId.addEventFilter(KeyEvent.KEY_TYPED, input.numeric_validation());
    }

    /**
     * Suggests each distinct order number used by a return, skipping 0. setAutoList links the list
     * to txtOrder with refresh as its callback.
     */
    private void orderNoAutoFill() {

        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();

            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(order_no) FROM tbl_purchase_item_return WHERE order_no != 0");
            while (rs.next()) {
                list.add(rs.getString("order_no"));
            }

            sql.setAutoList(txtOrder, list, orderNoAutoList, this::refresh);
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Suggests every return id. The table has one row per return, so no DISTINCT is used.
     */
    private void purchaseIdAutoFill() {

        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();

            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_purchase_item_return");
            while (rs.next()) {
                list.add(rs.getString("id"));
            }

            sql.setAutoList(txtPurchaseId, list, purchaseIdAutoList, this::refresh);
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The inner join limits suggestions to suppliers that have at least one return; DISTINCT
     * removes names repeated across returns.
     */
    private void supplierAutoFill() {

        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();

            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(s.name) FROM tbl_supplier AS s INNER JOIN tbl_purchase_item_return AS p ON p.supplier_id = s.id");
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            sql.setAutoList(txtSearchBySupplier, list, supplierAutoList, this::refresh);
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Restores the selection by index, not by record: if row 3 was selected and the new list is
     * shorter or reordered, a different row or none ends up selected. With no selection the index
     * passed on is -1.
     */
    private void refresh() {
        Func fn = new Func(model);
        int tableRow = tblPurchase.getSelectionModel().getSelectedIndex();

        ObservableList<PurchaseItemReturnDetailModel> list = getOrderlList();
        tblPurchase.setItems(list);

        fn.selectTableRow(tblPurchase, tableRow);
    }

    /**
     * Builds the query from the supplier LIKE text and the date criteria from searchRecord; a
     * non-empty purchase id or order number adds an AND condition. The CASE shows the amount
     * discount unless it is 0: discount_in_amt 150 gives 150, while discount_in_amt 0 with
     * discount_in_per 5 gives 5.
     */
    private ObservableList<PurchaseItemReturnDetailModel> getOrderlList() {
        ObservableList<PurchaseItemReturnDetailModel> list = FXCollections.observableArrayList();

        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {

            String query = "SELECT p.id, p.date, p.order_no, s.name, p.payable, p.paid, "
                    + "p.discount_in_amt, p.discount_in_per," + "	CASE WHEN p.discount_in_amt = 0 THEN p.discount_in_per"
                    + "	ELSE p.discount_in_amt" + "	END discount, tax," + "	p.description, p.payment_method, "
                    + "p.bank_name, p.slip_no, p.invoice_no "
                    + "FROM tbl_purchase_item_return AS p "
                    + "LEFT JOIN tbl_supplier AS s ON " + "	p.supplier_id = s.id  WHERE s.name LIKE " + sql.getLString(txtSearchBySupplier) + " " + searchRecord.getDateCriteria("p.date");

            // Values are added in the same order as their '?' markers are appended, so index i + 1
            // always matches the right marker. Both are bound as strings.
            ArrayList<String> params = new ArrayList<>();
            if (!txtPurchaseId.getText().isEmpty()) {
                query += " AND p.id = ?";
                params.add(txtPurchaseId.getText());
            }
            if (!txtOrder.getText().isEmpty()) {
                query += " AND p.order_no = ?";
                params.add(txtOrder.getText());
            }

            PreparedStatement ps = con.prepareStatement(query);
            for (int i = 0; i < params.size(); i++) {
                ps.setString(i + 1, params.get(i));
            }
            ResultSet rs = ps.executeQuery();

            // Balance is worked out here rather than in SQL: payable 1000 and paid 600 give a
            // balance of 400. The discount read from the CASE column replaces the 0 set just
            // above.
            while (rs.next()) {
                int id = rs.getInt("id");
                LocalDate date = sql.getDateFormat(rs, "date");
                String orderNo = rs.getString("order_no");
                String invoiceNo = rs.getString("invoice_no");
                String supplierName = rs.getString("name");
                double discount = 0;
                double tax = rs.getDouble("tax");
                double payable = rs.getDouble("payable");
                double paid = rs.getDouble("paid");
                discount = rs.getDouble("discount");
                double balance = payable - paid;
                String description = rs.getString("description");
                String paymentMethod = rs.getString("payment_method");
                String bankName = rs.getString("bank_name");
                String slipNo = rs.getString("slip_no");

                PurchaseItemReturnDetailModel orderModel = new PurchaseItemReturnDetailModel(id, date, invoiceNo, orderNo, supplierName, discount, tax, paid, balance, description, paymentMethod, bankName, slipNo);

                list.add(orderModel);
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return list;
    }

    /**
     * Each PropertyValueFactory name must match a property or getter of
     * PurchaseItemReturnDetailModel, otherwise that column stays blank. The date column and the
     * four amount columns also get the shared formatters.
     */
    private void cellFactory() {
        TableViewSerialNo views = new TableViewSerialNo();
        TableValueFormatter formatter = new TableValueFormatter();

        clmSrNo.setCellFactory(views.new LineNumbersCellFactory());
        clmPurId.setCellValueFactory((new PropertyValueFactory("id")));
        clmDate.setCellValueFactory(new PropertyValueFactory("date"));
        formatter.getClmReturnValueDate(clmDate);
        clmSupplier.setCellValueFactory(new PropertyValueFactory("supplierName"));
        clmOrderNo.setCellValueFactory(new PropertyValueFactory("orderNo"));
        clmInvoiceNo.setCellValueFactory(new PropertyValueFactory("invoiceNo"));
        clmDiscount.setCellValueFactory(new PropertyValueFactory("discount"));
        formatter.getClmReturnValueAmount(clmDiscount);
        clmTax.setCellValueFactory(new PropertyValueFactory("tax"));
        formatter.getClmReturnValueAmount(clmTax);
        clmPaidAmount.setCellValueFactory(new PropertyValueFactory("paid"));
        formatter.getClmReturnValueAmount(clmPaidAmount);
        clmBalance.setCellValueFactory(new PropertyValueFactory("balance"));
        formatter.getClmReturnValueAmount(clmBalance);
        clmDiscription.setCellValueFactory(new PropertyValueFactory("description"));
        clmPayMethod.setCellValueFactory(new PropertyValueFactory("paymentMethod"));
        clmBankName.setCellValueFactory(new PropertyValueFactory("bankName"));
        clmSlipNo.setCellValueFactory(new PropertyValueFactory("slipNo"));
    }
}
