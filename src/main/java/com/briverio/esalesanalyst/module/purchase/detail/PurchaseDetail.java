/*
 * Shows stored purchases in a filterable table, with buttons to add, edit, report and refresh, and
 * per-row icons for a PDF report and a purchase return. The constructor builds helpers, `initUI`
 * lays out the header, filter row and table, and then `load` wires the handlers and runs the first
 * `refresh`. `refresh` calls `getOrderList`, which builds one query from the supplier text, the
 * `SearchRecord` date criteria and the optional purchase id and order number, then turns each row
 * into a `PurchaseDetailModel`. Child forms open on the same `StackPane` above a shared overlay
 * `pane`. They receive that root and overlay, and `btnRefresh` is registered with the shared
 * `Model`.
 */
package com.briverio.esalesanalyst.module.purchase.detail;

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
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.SearchRecord;
import com.briverio.esalesanalyst.helper.TableValueFormatter;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.table.TableSettingsManager;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.purchase.detail.insert.PurchaseInsert;
import com.briverio.esalesanalyst.module.purchase.detail.overall.PurchaseOverAllDetail;
import com.briverio.esalesanalyst.module.purchase.pur_return.insert.PurchaseReturnInsert;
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
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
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
 * Screen controller. Callers take `getView()` and place it. All state lives in the fields below,
 * and handlers read them when an event fires, not when they are wired.
 */
public class PurchaseDetail {

    /**
     * Root of the screen. `vbxMain` and the overlay `pane` are its first children. Child forms and
     * loading bars are pushed on top of it later.
     */
    private final StackPane view;
    /**
     * Overlay made visible whenever a child form opens. Each form gets a reference to it through
     * its own `pane` field, along with `root`.
     */
    private Pane pane;
    private VBox vbxMain;
    /**
     * Declared as `Pane` because it holds an `HBox` on desktop and in the horizontal mobile
     * layout, but a `VBox` in the vertical one. It is reassigned on every orientation rebuild, so
     * the hide/show handler always acts on the current container.
     */
    private Pane hbxContent;
    private JFXButton btnClose;
    private JFXComboBox<String> cbxSearchRecord;
    private JFXDatePicker dpkStartDate, dpkEndDate;
    private JFXTextField txtSearchBySupplier, txtOrder, txtPurchaseId;
    private Label lblHeader;
    public JFXButton btnAdd;
    private JFXButton btnEdit, btnReport, btnRefresh, btnHideShow;
    private TableView<PurchaseDetailModel> tblPurchase;
    private TableColumn<PurchaseDetailModel, Integer> clmSrNo, clmPurId;
    private TableColumn<PurchaseDetailModel, ObjectProperty<LocalDate>> clmDate;
    private TableColumn<PurchaseDetailModel, String> clmSupplier, clmOrderNo, clmInvoiceNo, clmDescription, clmPayMethod, clmBankName, clmSlipNo;
    private TableColumn<PurchaseDetailModel, MaterialDesignIconView> clmReport, clmReturn;
    private TableColumn<PurchaseDetailModel, Double> clmDiscount, clmTax, clmPaidAmount, clmBalance;
    /**
     * Autocomplete popups. Each auto-fill call replaces them, and they are set to null once their
     * text field stops showing.
     */
    private JFXAutoCompletePopup<Integer> purchaseIdAutoList;
    private JFXAutoCompletePopup<String> orderNoAutoList, supplierAutoList;

    private final Model model;
    private final SearchRecord searchRecord;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    /**
     * Helpers are created before `initUI`, because the layout needs `hTrans` for captions and the
     * first `refresh` (run from `load`) needs `dbCon` and `searchRecord`.
     */
    public PurchaseDetail(Model model) {
        this.model = model;
        searchRecord = new SearchRecord(model);
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new DbConnection(model);

        view = new StackPane();
        initUI(this.view);
    }

    private void initUI(StackPane view) {
        view.getStyleClass().add("form-root");

        vbxMain = new VBox();
        vbxMain.getStyleClass().add("view-form");

        lblHeader = new Label(hTrans.trans("purchase_details"));

        HBox hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);

        btnAdd = new JFXButton(hTrans.trans("add"));
        btnEdit = new JFXButton(hTrans.trans("edit"));
        JFXButton btnDelete = new JFXButton(hTrans.trans("delete"));
        // Managed is bound to visible, so the hidden delete button takes no space in the button
        // row.
        btnDelete.managedProperty().bind(btnDelete.visibleProperty());
        btnDelete.setVisible(false);
        btnReport = new JFXButton(hTrans.trans("report"));
        btnRefresh = new JFXButton(hTrans.trans("refresh"));
        // Toggles the filter row. `load` swaps this up/down glyph text each time the row is hidden
        // or shown.
        btnHideShow = new JFXButton("˄");

        hbxRight.getChildren().addAll(btnAdd, btnEdit, btnDelete, btnReport, btnRefresh, btnHideShow);

        //Header Content Start
        btnClose = new JFXButton("X");

        // These three controls are owned by `SearchRecord`, which later reads them to produce the
        // date SQL in `getDateCriteria`. The same instances must be placed in the layout and
        // listened to.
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

        //Main-Content Start
        tblPurchase = new TableView<>();
        // Fixed preferred width and minimum height, plus vertical grow, let the table take the
        // space left under the header and filters.
        tblPurchase.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblPurchase.setPrefWidth(1000);
        tblPurchase.setMinHeight(190);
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
        clmReturn = new TableColumn<>(hTrans.trans("return"));

        TableSettingsManager tableSettingsManager = new TableSettingsManager(model);
        // Hands all sixteen columns in display order, and separately five preference columns, to
        // the settings manager under the key `tblPurchase`. The columns are never added to the
        // table directly here.
        tableSettingsManager.initialize(tblPurchase, "tblPurchase",
                Arrays.asList(clmSrNo, clmPurId, clmDate, clmSupplier, clmOrderNo,
                        clmInvoiceNo, clmDiscount, clmTax, clmPaidAmount, clmBalance,
                        clmDescription, clmPayMethod, clmBankName, clmSlipNo, clmReport, clmReturn), //All Columns
                Arrays.asList(clmSupplier, clmInvoiceNo, clmDescription, clmPayMethod, clmBankName)); //Preference Columns

        //Main-Content End
        if (Setting.DESKTOP_RUN()) {
            // On desktop the layout is built once. The hide/show button is hidden and collapsed,
            // so the filter row stays permanently.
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
            // On other platforms the layout is rebuilt by the orientation callback. The first
            // runnable lays the header and filters out horizontally, and the second stacks them
            // vertically. Both clear `vbxMain` before adding, so repeated orientation changes
            // never duplicate the header or the table.
            PlatformSpecific.runOnOrientationChanged(() -> {
                HBox hbxHeader = new HBox();
                hbxHeader.getStyleClass().add("header");
                hbxHeader.getChildren().addAll(lblHeader, hbxRight);

                hbxContent = new HBox();
                hbxContent.getStyleClass().add("hbx-content");
                hbxContent.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtSearchBySupplier, txtOrder, txtPurchaseId);
                vbxMain.getChildren().clear();
                vbxMain.getChildren().addAll(hbxHeader, hbxContent, tblPurchase);
            }, () -> {
                VBox hbxHeader = new VBox();
                hbxHeader.getStyleClass().add("header");
                hbxHeader.getChildren().addAll(lblHeader, hbxRight);

                hbxContent = new VBox();
                hbxContent.getStyleClass().add("hbx-content");

                HBox hbxButtons = new HBox();
                hbxButtons.getStyleClass().addAll("field-spacing", "center-field");
                // Grow hints are set on the shared controls themselves, so they persist across
                // later rebuilds even when the other layout is chosen.
                HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);
                hbxButtons.getChildren().addAll(cbxSearchRecord, btnClose);

                HBox hbxDatePicker = new HBox();
                hbxDatePicker.getStyleClass().addAll("field-spacing", "center-field");
                HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                // The whole date row collapses whenever the start-date picker is hidden, for
                // example after `btnClose` resets to a non-custom criterion.
                hbxDatePicker.managedProperty().bind(dpkStartDate.visibleProperty());
                hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);

                HBox hbxPurchase = new HBox();
                hbxPurchase.getStyleClass().addAll("field-spacing", "center-field");
                HBox.setHgrow(txtOrder, Priority.ALWAYS);
                HBox.setHgrow(txtPurchaseId, Priority.ALWAYS);
                hbxPurchase.getChildren().addAll(txtSearchBySupplier, txtOrder, txtPurchaseId);

                // The supplier field was first put into `hbxPurchase`. Adding it to `hbxContent`
                // moves it out, because a JavaFX node has only one parent. It therefore sits on
                // its own row above the order and id fields.
                hbxContent.getChildren().addAll(hbxButtons, hbxDatePicker, txtSearchBySupplier, hbxPurchase);
                vbxMain.getChildren().clear();
                vbxMain.getChildren().addAll(hbxHeader, hbxContent, tblPurchase);
            });

            if (Setting.ANDROID_RUN()) {
                // On Android the return column is taken out of the table's column list. Its icons
                // are still created per row in `getOrderList`.
                tblPurchase.getColumns().remove(clmReturn);
            }
        }

        // Added after `vbxMain`, so when it becomes visible it covers the list and catches clicks
        // behind any child form.
        pane = new Pane();
        pane.getStyleClass().add("back-pane");
        pane.setVisible(false);

        view.getChildren().addAll(vbxMain, pane);
        // Permission handling receives the root, the filter container, the table and the action
        // buttons. The delete slot is passed as null.
        hView.getUserPermissions(view, hbxContent, tblPurchase, btnAdd, btnEdit, null, btnReport, btnRefresh, 4);

        // Runs last, because the handlers wired in `load` reference every control created above.
        load();
    }

    public StackPane getView() {
        return this.view;
    }

    private void load() {
        // Binding managed to visible makes a hidden filter row free its space. The bind is
        // reapplied on every click, to whatever `hbxContent` currently is.
        btnHideShow.setOnAction(event -> {
            hbxContent.managedProperty().bind(hbxContent.visibleProperty());
            if (hbxContent.isVisible()) {
                hbxContent.setVisible(false);
                btnHideShow.setText("˅");
            } else {
                hbxContent.setVisible(true);
                btnHideShow.setText("˄");
            }
        });
        // The table is filled first, then the column value factories are set, then the listeners
        // and handlers are attached.
        refresh();
        cellFactory();
        otherVariableAction();
        hView.buttonShortcut(null, null, null, null, null, null);
    }

    private void otherVariableAction() {
        // Suggestion lists are loaded before any filter listener exists, so filling them cannot
        // trigger a reload.
        purchaseIdAutoFill();
        orderNoAutoFill();
        supplierAutoFill();

        // Kept in a variable so it can be attached only while a start date is set, and detached
        // again on reset.
        InvalidationListener dpkEndDateListener = observable -> refresh();
        // Whenever the start date changes, the table reloads only if an end date is already
        // chosen. Example: the user picks a start date while the end is empty, so nothing reloads
        // and the end picker is enabled. Picking an end date then fires `dpkEndDateListener` and
        // reloads. Clearing the start date reloads once, while the old end date still applies. The
        // end listener is then detached before the end is cleared, so no second reload happens.
        ChangeListener<LocalDate> dpkStartDateListener = ((observable, oldValue, newValue) -> {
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
        });
        dpkStartDate.valueProperty().addListener(dpkStartDateListener);

        // `checkComboBoxVal` runs first, then the list reloads. The exception is the custom
        // criterion, where the date pickers trigger the reload instead.
        InvalidationListener cbxSearchRecordListener = observable -> {
            searchRecord.checkComboBoxVal();
            if (!cbxSearchRecord.getSelectionModel().getSelectedItem().equals(hTrans.trans("custom"))) {
                refresh();
            }
        };
        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

        // Resets every filter. Each listener is detached while its control is reset, so the resets
        // do not each reload the table, and a single `refresh` runs at the end. The end-date
        // listener stays detached until a new start date re-attaches it.
        btnClose.setOnAction(event -> {
            cbxSearchRecord.valueProperty().removeListener(cbxSearchRecordListener);
            searchRecord.setDefaultCriteria();
            searchRecord.checkComboBoxVal();
            cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

            dpkStartDate.valueProperty().removeListener(dpkStartDateListener);
            dpkStartDate.setValue(null);
            dpkStartDate.valueProperty().addListener(dpkStartDateListener);
            // After `setDefaultCriteria` the combo may still read custom. Only when it does not is
            // the start picker hidden, which also collapses the vertical date row.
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

        // Opens the insert form over the list. The form gets this root and overlay so it can
        // remove itself, and `btnRefresh` is handed to the shared `Model`.
        btnAdd.setOnAction(event -> {
            this.pane.setVisible(true);
            PurchaseInsert purchase = new PurchaseInsert(model);
            this.view.getChildren().add(purchase.getView());

            purchase.root = this.view;
            purchase.pane = this.pane;

            model.setBtnRefresh(btnRefresh);
        });

        btnEdit.setOnAction(event -> {
            // The local `model` shadows the field, so the shared `Model` is reached as
            // `this.model` throughout this handler.
            PurchaseDetailModel model = tblPurchase.getSelectionModel().getSelectedItem();
            if (model == null) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("no_row_selected"));
            } else {
                ReturnValue rv = new ReturnValue();

                this.pane.setVisible(true);
                PurchaseInsert purchase = new PurchaseInsert(this.model);
                this.view.getChildren().add(purchase.getView());

                purchase.root = this.view;
                purchase.pane = this.pane;
                purchase.lblHeader.setText(hTrans.trans("edit_purchase"));

                // Puts the insert form in edit mode with the order number locked. The values below
                // are copied from the selection. With several rows selected, each pass overwrites
                // the previous one, so the last row's values are kept.
                purchase.isEdit = true;
                purchase.cboOrderNo.setDisable(true);

                ObservableList<PurchaseDetailModel> sel = tblPurchase.getSelectionModel().getSelectedItems();
                for (PurchaseDetailModel model1 : sel) {
                    // A null order number on the selected row sends 0 as the form's order number,
                    // and nothing is added to `orderNoList`.
                    if (model.getOrderNo() != null) {
                        purchase.orderNoList.add(Integer.valueOf(model1.getOrderNo()));
                        purchase.orderNo = rv.getValueInt(model1.getOrderNo());
                    } else {
                        purchase.orderNo = 0;
                    }
                    purchase.purchaseAmount = new AtomicReference<>(model1.getPaid());
                    purchase.supplierName = model1.getSupplierName();
                    purchase.editPurchaseId = model1.getId();
                }
                this.model.setBtnRefresh(btnRefresh);
            }
        });

        // Report generation runs inside a `LoadingBar` task added to the root. `PurchaseReport`
        // receives the table and the criteria controls, so it works from the rows and filters
        // currently shown.
        btnReport.setOnAction(event -> {
            ObservableList<PurchaseDetailModel> model = tblPurchase.getSelectionModel().getSelectedItems();
            if (model.isEmpty()) {
                alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("no_row_selected"));
            } else {
                LoadingBar loadingBar = new LoadingBar(this.model);
                view.getChildren().add(loadingBar.getView());
                loadingBar.task(this.view, () -> {
                    PurchaseReport report = new PurchaseReport(this.model, tblPurchase, cbxSearchRecord, dpkStartDate, dpkEndDate);
                    report.reportGenerate();
                });
            }
        });

        // Besides reloading the table, the three suggestion popups are rebuilt from the database,
        // so newly stored orders, ids and suppliers become suggestible.
        btnRefresh.setOnAction(event -> {
            refresh();
            orderNoAutoFill();
            purchaseIdAutoFill();
            supplierAutoFill();
        });
        restrictTextFields();

        // A double-click opens the overall detail view for the selection. `purchaseId` must be set
        // before `getPurchaseDetails` is called, because that call reads it.
        tblPurchase.setOnMouseClicked((MouseEvent event) -> {
            if (event.getClickCount() == 2) {
                ObservableList<PurchaseDetailModel> model = tblPurchase.getSelectionModel().getSelectedItems();
                if (model.isEmpty()) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("no_row_selected"));
                } else {
                    this.pane.setVisible(true);
                    PurchaseOverAllDetail purchaseOverAll = new PurchaseOverAllDetail(this.model);
                    this.view.getChildren().add(purchaseOverAll.getView());

                    purchaseOverAll.root = this.view;
                    purchaseOverAll.pane = this.pane;

                    for (PurchaseDetailModel model1 : model) {
                        model1.getOrderNo();
                        purchaseOverAll.lblHeader.setText(hTrans.trans("purchase_details"));
                        purchaseOverAll.purchaseId = model1.getId();
                        purchaseOverAll.getPurchaseDetails();
                    }
                }
            }
        });

        // Applies only when the user has edit rights (`isEditData`). Edit is enabled only if
        // `tbl_stock` has a row whose `ids` is the letter P followed by the purchase id, for
        // example P42 for id 42. Without such a row, Edit is disabled. Without edit rights the
        // button is left unchanged.
        tblPurchase.getSelectionModel().selectedItemProperty().addListener((ChangeListener<PurchaseDetailModel>) (observable, oldSelection, newSelection) -> {
            if (newSelection != null) {
                if (hView.isEditData) {
                    try (Connection con = dbCon.getConnection()) {
                        ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_stock where ids = 'P" + newSelection.getId() + "'");
                        btnEdit.setDisable(!rs.next());
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        });
    }

    /**
     * Only the purchase-id field gets the numeric key filter. The order-number field accepts any
     * typed text.
     */
    private void restrictTextFields() {
        InputRestrict input = new InputRestrict();
        txtPurchaseId.addEventFilter(KeyEvent.KEY_TYPED, input.numeric_validation());
    }

    /**
     * Clears the old popup's suggestions, then builds a new popup filled with every distinct
     * non-zero order number. `setAutoList` attaches it to `txtOrder` with `refresh` as the
     * callback, so choosing a suggestion reloads the table.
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
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(order_no) FROM tbl_purchase WHERE order_no != 0");
            while (rs.next()) {
                list.add(rs.getString("order_no"));
            }

            sql.setAutoList(txtOrder, list, orderNoAutoList, this::refresh);

            // Once `txtOrder` leaves the showing scene tree, the popup reference is dropped, and
            // the next auto-fill call builds a fresh one.
            TreeShowing.treeShowing(txtOrder).addListener((ChangeListener<? super Boolean>) (observable, oldValue, showing) -> {
                if (!showing) {
                    orderNoAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same flow as `orderNoAutoFill`, but the suggestions are every purchase id, read as strings.
     */
    private void purchaseIdAutoFill() {
        SQL sql = new SQL(model);
        if (purchaseIdAutoList != null) {
            purchaseIdAutoList.getSuggestions().clear();
            purchaseIdAutoList = null;
        }
        purchaseIdAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_purchase");
            while (rs.next()) {
                list.add(rs.getString("id"));
            }

            sql.setAutoList(txtPurchaseId, list, purchaseIdAutoList, this::refresh);

            TreeShowing.treeShowing(txtPurchaseId).addListener((ChangeListener<? super Boolean>) (observable, oldValue, showing) -> {
                if (!showing) {
                    purchaseIdAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The inner join limits suggestions to suppliers that have at least one purchase. DISTINCT
     * lists each name once.
     */
    private void supplierAutoFill() {
        SQL sql = new SQL(model);
        if (supplierAutoList != null) {
            supplierAutoList.getSuggestions().clear();
            supplierAutoList = null;
        }
        supplierAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(s.name) FROM tbl_supplier AS s "
                    + "INNER JOIN tbl_purchase AS p ON p.supplier_id = s.id");
            while (rs.next()) {
                list.add(rs.getString("name"));
            }

            sql.setAutoList(txtSearchBySupplier, list, supplierAutoList, this::refresh);

            TreeShowing.treeShowing(txtSearchBySupplier).addListener((ChangeListener<? super Boolean>) (observable, oldValue, showing) -> {
                if (!showing) {
                    supplierAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The selected index is read before the items are replaced, then restored by position. If row
     * 3 was selected, row 3 of the new list is selected even when it is a different purchase. With
     * no selection the index is -1.
     */
    private void refresh() {
        Func fn = new Func(model);
        int tableRow = tblPurchase.getSelectionModel().getSelectedIndex();
        ObservableList<PurchaseDetailModel> list = getOrderList();
        tblPurchase.setItems(list);
        fn.selectTableRow(tblPurchase, tableRow);
    }

    /**
     * Builds one table row per purchase. The supplier filter and date criteria are concatenated
     * into the SQL. The purchase id and order number are appended as `?` placeholders and bound in
     * order.
     */
    private ObservableList<PurchaseDetailModel> getOrderList() {
        ObservableList<PurchaseDetailModel> list = FXCollections.observableArrayList();
        SQL sql = new SQL(model);

        try (Connection con = dbCon.getConnection()) {
            // The discount column takes the percentage when the amount discount is 0, and the
            // amount otherwise. For example, amount 0 and percent 5 give 5, while amount 150 gives
            // 150. The `s.name LIKE` test in WHERE also drops purchases whose supplier has no
            // match, because a null name never satisfies LIKE.
            String query = "SELECT p.id, p.date, p.order_no, s.name, p.payable, p.paid, p.discount_in_amt, p.discount_in_per,"
                    + "	CASE WHEN p.discount_in_amt = 0 THEN p.discount_in_per"
                    + "	ELSE p.discount_in_amt"
                    + "	END discount,"
                    + " tax,"
                    + "	p.description, p.payment_method, p.bank_name, p.slip_no, p.invoice_no "
                    + "FROM tbl_purchase AS p "
                    + "LEFT JOIN tbl_supplier AS s ON "
                    + "	p.supplier_id = s.id "
                    + " WHERE s.name LIKE " + sql.getLString(txtSearchBySupplier)
                    + " " + searchRecord.getDateCriteria("p.date");

            // Typed values are bound as statement parameters
            ArrayList<String> params = new ArrayList<>();
            // Placeholders and values are appended in the same order, so position i+1 binds
            // `params[i]`. With id 17 and order 5, parameter 1 is "17" and parameter 2 is "5".
            // With only an order number, it becomes parameter 1.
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
            while (rs.next()) {
                int id = rs.getInt("id");

                LocalDate date = sql.getDateFormat(rs, "date");

                String orderNo = rs.getString("order_no");
                String invoiceNo = rs.getString("invoice_no");
                String supplierName = rs.getString("name");
                double tax = rs.getDouble("tax");
                double payable = rs.getDouble("payable");
                double paid = rs.getDouble("paid");
                double discount = rs.getDouble("discount");
                // Balance is derived, not stored. Payable 1000 with 600 paid gives 400.
                double balance = payable - paid;
                String description = rs.getString("description");
                String paymentMethod = hTrans.transToUrdu(rs.getString("payment_method"));
                String bankName = rs.getString("bank_name");
                String slipNo = rs.getString("slip_no");

                // New icon nodes are made for each row, because a JavaFX node can appear at only
                // one place in the scene.
                MaterialDesignIconView btnReport = new MaterialDesignIconView(MaterialDesignIcon.FILE_PDF);
                MaterialDesignIconView btnReturn = new MaterialDesignIconView(MaterialDesignIcon.UNDO_VARIANT);

                // A separate query per row checks `tbl_purchase_return` for this id. A match
                // disables the return icon and greys it with a style class. A failure is logged,
                // and the icon keeps its default state.
                try (Connection con1 = dbCon.getConnection()) {
                    ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT null FROM tbl_purchase_return WHERE id = " + rs.getInt("id"));
                    if (rs1.next()) {
                        btnReturn.setDisable(true);
                        btnReturn.getStyleClass().add("glyph-icon-disable");
                    } else {
                        btnReturn.setDisable(false);
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                // Permissions are applied to this row's icons before they go into the model.
                hView.getUserPermissions(null, btnReport, btnReturn, 4);
                PurchaseDetailModel orderModel = new PurchaseDetailModel(id, date, invoiceNo, orderNo, supplierName,
                        discount, tax, paid, balance, description, paymentMethod, bankName, slipNo, btnReport, btnReturn);
                list.add(orderModel);

                // Acts on the table's current selection, not on the icon's own row. With no
                // selection the loop never runs, so `purchaseId`, `supplierName`, `root` and
                // `pane` stay unset on the return form.
                btnReturn.setOnMouseClicked(event -> {
                    this.pane.setVisible(true);
                    PurchaseReturnInsert returnInsert = new PurchaseReturnInsert(this.model);
                    this.view.getChildren().add(returnInsert.getView());

                    ObservableList<PurchaseDetailModel> sel = tblPurchase.getSelectionModel().getSelectedItems();
                    for (PurchaseDetailModel model : sel) {
                        returnInsert.purchaseId = model.getId();
                        returnInsert.supplierName = model.getSupplierName();

                        returnInsert.root = this.view;
                        returnInsert.pane = this.pane;
                    }
                    this.model.setBtnRefresh(btnRefresh);
                });

                // Also uses the current selection. Without one it shows an error. Otherwise
                // `PurchaseDetailReport` is built from the table inside a loading-bar task.
                btnReport.setOnMouseClicked(event -> {
                    PurchaseDetailModel model = tblPurchase.getSelectionModel().getSelectedItem();
                    if (model == null) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_report"), hTrans.trans("no_row_selected"));
                    } else {
                        LoadingBar progressBar = new LoadingBar(this.model);
                        this.view.getChildren().add(progressBar.getView());
                        progressBar.task(this.view, () -> {
                            PurchaseDetailReport report = new PurchaseDetailReport(this.model, tblPurchase);
                            report.reportGenerate();
                        });
                    }
                });
            }
        } catch (SQLException ex) {
            // On a database failure the error is logged and the rows collected so far are
            // returned, possibly none, so the table simply shows fewer rows.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    private void cellFactory() {
        TableValueFormatter formatter = new TableValueFormatter();

        // The serial column has no value factory. `LineNumbersCellFactory` supplies the cell
        // content itself.
        clmSrNo.setCellFactory(new LineNumbersCellFactory<>());
        // Each string names a property of `PurchaseDetailModel`. `PropertyValueFactory` finds it
        // through a matching `…Property()` or getter method, and a misspelt name silently yields
        // empty cells.
        clmPurId.setCellValueFactory(new PropertyValueFactory<>("id"));
        clmDate.setCellValueFactory(new PropertyValueFactory<>("date"));
        // The date and the four amount columns additionally get display formatting from
        // `TableValueFormatter`.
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
        // These show the per-row icon nodes created in `getOrderList`, so the icons' handlers and
        // disabled state appear directly in the cells.
        clmReport.setCellValueFactory(new PropertyValueFactory<>("reportButton"));
        clmReturn.setCellValueFactory(new PropertyValueFactory<>("returnButton"));
    }

}
