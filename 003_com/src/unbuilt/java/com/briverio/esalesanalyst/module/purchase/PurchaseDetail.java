/*
 * Builds a purchase listing screen: a table of purchases read from the database, filtered by a
 * date criterion, supplier name, order number and purchase id, with buttons and per-row icons that
 * open insert, edit, return, overall-detail and report views on top of it. The constructor creates
 * helpers that all share one model, initUI lays out the nodes (a fixed desktop layout or an
 * orientation-dependent one), and load then fills the table, binds the columns and wires the
 * listeners. Every reload goes through refresh, which calls getOrderlList and restores the
 * previous selection index. Child views are stacked onto the same StackPane above a dimming
 * overlay pane, and the refresh button is handed to the model before each child opens.
 */
package com.briverio.esalesanalyst.module.purchase;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.InputRestrict;
import com.briverio.esalesanalyst.helper.LoadingBar;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.SearchRecord;
import com.briverio.esalesanalyst.helper.TableValueFormatter;
import com.briverio.esalesanalyst.helper.TableViewSerialNo;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.purchase.overall.PurchaseOverAllDetail;
import com.briverio.esalesanalyst.module.purchase_return.insert.PurchaseReturnInsert;
import com.briverio.esalesanalyst.setting.Setting;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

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
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class PurchaseDetail {

    /**
     * Root node returned by getView; vboxMane is its bottom layer, the overlay pane sits above it,
     * and every child view opened from this screen is added on top of both.
     */
    private final StackPane view;
    /**
     * Semi-transparent overlay that stays hidden until a child view opens; its reference is handed
     * to each child view together with the root.
     */
    private Pane pane;
    private VBox vboxMane;
    private Pane hboxhader;
    private Pane content;
    private JFXButton btnClose;
    private HBox hbxButtons;
    private HBox hbxDatePicker;
    private HBox hbxOrderNo;
    private JFXComboBox cbxSearchRecord;
    private JFXDatePicker dpkStartDate, dpkEndDate;
    private JFXTextField txtSearchBySupplier, txtOrder, txtPurchaseId;
    private Label lblHeader;
    private HBox hbxRight;
    public JFXButton btnAdd;
    private JFXButton btnEdit, btnDelete, btnReport;
    private JFXButton btnRefresh;
    private TableView<PurchaseDetailModel> tblPurchase;
    private TableColumn clmSrNo, clmPurId, clmDate, clmSupplier, clmOrderNo, clmInvoiceNo, clmDiscount, clmTax,
            clmPaidAmount, clmBalance, clmDiscription, clmPayMethod, clmBankName, clmSlipNo, clmReport, clmReturn;
    private HBox hbxFtrMain;
    private Label lblFtr;

    /**
     * The three popups are created once in the constructor and refilled by the autofill methods at
     * startup and on each refresh button press.
     */
    private final JFXAutoCompletePopup purchaseIdAutoList, orderNoAutoList, supplierAutoList;
    private Model model;
    private SearchRecord searchRecord;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    /**
     * The popups must exist before initUI runs, because initUI ends with load, which calls the
     * autofill methods that fill them.
     */
    public PurchaseDetail(Model model) {

        this.model = model;
        this.searchRecord = new SearchRecord(model);
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.alerts = new Alerts(model);
        this.dbCon = new Connection(model);
        this.purchaseIdAutoList = new JFXAutoCompletePopup();
        this.orderNoAutoList = new JFXAutoCompletePopup();
        this.supplierAutoList = new JFXAutoCompletePopup();

        this.view = new StackPane();
        initUI(view);
    }

    /**
     * On desktop the header and filter containers are HBoxes built once here; otherwise they are
     * rebuilt inside the orientation callbacks, so those fields are reassigned later.
     */
    private void initUI(StackPane view) {

        pane = new Pane();
        vboxMane = new VBox(10);

        if (Setting.DESKTOP_RUN) {
            hboxhader = new HBox();
            content = new HBox();
        } else {
            vboxMane.getStyleClass().add("view-form");

            // The three row boxes exist only in the non-desktop branch and are reused and cleared
            // by the second orientation callback.
            hbxButtons = new HBox(10);
            hbxDatePicker = new HBox(10);
            hbxOrderNo = new HBox(10);

            hbxButtons.setStyle("-fx-alignment:center;");
            hbxDatePicker.setStyle("-fx-alignment:center;");
            hbxOrderNo.setStyle("-fx-alignment:center;");
        }

        btnClose = new JFXButton("X");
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

        tblPurchase = new TableView<>();
        clmSrNo = new TableColumn(hTrans.trans("serial"));
        clmPurId = new TableColumn(hTrans.trans("p_id"));

        btnAdd = new JFXButton(hTrans.trans("add"));
        btnEdit = new JFXButton(hTrans.trans("edit"));
        btnRefresh = new JFXButton(hTrans.trans("refresh"));

        // The Urdu language selects separate style class names for the button box and header.
        if ("Urdu".equals(model.getLanguageName())) {
            hbxRight.getStyleClass().add("hbxRight-ur");
        } else {
            hbxRight.getStyleClass().add("hbxRight");
        }

        lblFtr = new Label();
        lblHeader = new Label(hTrans.trans("purchase_details"));
        btnReport = new JFXButton(hTrans.trans("report"));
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
        clmReport = new TableColumn(hTrans.trans("report"));
        clmReturn = new TableColumn(hTrans.trans("return"));

        txtSearchBySupplier.setPromptText(hTrans.trans("supplier_name"));
        txtOrder.setPromptText(hTrans.trans("order_no"));
        txtPurchaseId.setPromptText(hTrans.trans("p_id"));
        tblPurchase.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblPurchase.setMinHeight(190);

        hbxFtrMain = new HBox(10);

        view.setStyle("-fx-background-color: #DBE0E7");

        // Hidden at start; the add, edit, double-click and return actions make it visible before
        // stacking a child view.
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

        // Binding managed to visible means the hidden delete button takes no layout space in the
        // button box.
        btnDelete.setVisible(false);
        btnDelete.managedProperty().bind(btnDelete.visibleProperty());

        //add nodes in table
        tblPurchase.getColumns().addAll(clmSrNo, clmPurId, clmDate, clmSupplier, clmOrderNo, clmInvoiceNo, clmDiscount, clmTax,
                clmPaidAmount, clmBalance, clmDiscription, clmPayMethod, clmBankName, clmSlipNo, clmReport, clmReturn);

        //add nodes in hbox
        hbxRight.getChildren().addAll(btnAdd, btnEdit, btnDelete, btnReport, btnRefresh);
        hbxFtrMain.getChildren().addAll(lblFtr);

        // Desktop layout: header with title and buttons, a filter row, the table and a footer
        // label, assembled once.
        if (Setting.DESKTOP_RUN) {
            //set padding <top,right,bottom,left>
            hboxhader.setPadding(new Insets(3, 10, 3, 10));
            hboxhader.setStyle("-fx-background-color: white;");
            content.setPadding(new Insets(10));
            content.setStyle("-fx-background-color: white;");
            content.getStyleClass().add("hbx-content");

            //set css
            if ("Urdu".equals(model.getLanguageName())) {
                hboxhader.getStyleClass().add("header-ur");
            } else {
                hboxhader.getStyleClass().add("header");
            }
            hboxhader.getChildren().addAll(lblHeader, hbxRight);

            content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtSearchBySupplier, txtOrder, txtPurchaseId);
            vboxMane.getChildren().addAll(hboxhader, content, tblPurchase, hbxFtrMain);

        } else {
            //on platform changed
            PlatformSpecific.runOnOrientationChanged(() -> {
                hboxhader = new HBox();
                content = new HBox(15);

                vboxMane.getChildren().clear();

                //set css
                hboxhader.getStyleClass().add("header");
                //set padding <top,right,bottom,left>
                hboxhader.setPadding(new Insets(3, 10, 3, 10));

                content.setPadding(new Insets(10));

                content.getStyleClass().add("hbx-content");

                hboxhader.getChildren().addAll(lblHeader, hbxRight);
                content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtSearchBySupplier, txtOrder, txtPurchaseId);
                vboxMane.getChildren().addAll(hboxhader, content, tblPurchase);

            }, () -> {
                hboxhader = new VBox();
                content = new VBox(15);

                // Clearing the reused row boxes releases the controls they held before the same
                // controls are added to new parents below.
                hbxButtons.getChildren().clear();
                hbxDatePicker.getChildren().clear();
                hbxOrderNo.getChildren().clear();
                vboxMane.getChildren().clear();

                //set css
                hboxhader.getStyleClass().add("header");
                //set padding <top,right,bottom,left>
                hboxhader.setPadding(new Insets(3, 10, 3, 10));

                content.setPadding(new Insets(10));

                content.getStyleClass().add("hbx-content");

                // Hgrow lets the filter controls stretch to fill their row boxes in the vertical
                // layout.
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

                // The date row takes layout space only while the start date picker is visible.
                hbxDatePicker.managedProperty().bind(dpkStartDate.visibleProperty());
            });
        }

        // vboxMane is added first so the overlay pane covers it when shown.
        view.getChildren().add(vboxMane);
        view.getChildren().addAll(pane);
        hView.getUserPermissions(view, content, tblPurchase, btnAdd, btnEdit, null, btnReport, btnRefresh, 4);
        // Called last, once every node and container exists.
        load();
    }

    public StackPane getView() {
        return view;
    }

    /**
     * refresh fills the table first, then cellFactory binds the columns to the model properties
     * and otherVariableAction wires the filters, buttons and listeners.
     */
    private void load() {
        refresh();
        cellFactory();
        otherVariableAction();
        Func fn = new Func(model);
        fn.getTForRead(tblPurchase, "tblPurchase");
        fn.getTForWrite(tblPurchase, "tblPurchase");
        //initialize user function for shortcut
        hView.buttonShortcut(null, null, null, null, null, null);
    }

    /**
     * Fills the three autocomplete lists, then connects every filter control and button to refresh
     * or to the child view it opens.
     */
    private void otherVariableAction() {

        purchaseIdAutoFill();
        orderNoAutoFill();
        supplierAutoFill();

        //listeners
        InvalidationListener dpkEndDateListener = observable -> {
            //on changing end date
            refresh();
        };

        // A start date change reloads only if an end date is already set. A non-null start enables
        // the end picker and attaches its listener; a null start detaches it, clears the end date
        // and disables the picker. Example: picking a start date with no end date does not reload
        // but enables the end picker; picking an end date afterwards reloads through the end
        // listener.
        ChangeListener dpkStartDateListener = (observable, oldValue, newValue) -> {
            //on changing start date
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

        // checkComboBoxVal runs before the reload so the date criterion used by the query matches
        // the new selection.
        InvalidationListener cbxSearchRecordListener = observable -> {
            //on changing cbx value
            searchRecord.checkComboBoxVal();
            refresh();
        };
        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);
        // Resets every filter. Listeners are removed around each programmatic value change so the
        // reset causes only the single reload at the end instead of one per field. The end-date
        // listener is not re-added here; the start-date listener attaches it again once a start
        // date is chosen.
        btnClose.setOnAction(e -> {
            //set close button 

            //remove listener
            cbxSearchRecord.valueProperty().removeListener(cbxSearchRecordListener);

            //set default selection
            searchRecord.setDefaultCriteria();
            searchRecord.checkComboBoxVal();

            //set listener
            cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

            //remove listener and set start date to null
            dpkStartDate.valueProperty().removeListener(dpkStartDateListener);
            dpkStartDate.setValue(null);
            //set listener
            dpkStartDate.valueProperty().addListener(dpkStartDateListener);

            if (cbxSearchRecord.getSelectionModel().getSelectedItem() != hTrans.trans("custom")) {
                dpkStartDate.setVisible(false);
            }

            //remove listener and set end date to null
            dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
            dpkEndDate.setValue(null);
            dpkEndDate.setDisable(true);

            //set other variable
            txtSearchBySupplier.clear();
            txtOrder.clear();
            txtPurchaseId.clear();

            refresh();
        });
        // Opens a new PurchaseInsert over this screen, giving it the root and overlay references
        // so it can reach them, and registers the refresh button with the model.
        btnAdd.setOnAction(e -> {
            pane.setVisible(true);

            PurchaseInsert purchase = new PurchaseInsert(model);
            view.getChildren().add(purchase.getView());
            purchase.root = view;
            purchase.pane = pane;
            model.setBtnRefresh(btnRefresh);

        });
        // Requires a selected row; otherwise an error alert is shown and nothing opens.
        btnEdit.setOnAction(e -> {

            //get selected value
            PurchaseDetailModel selectedItem = (PurchaseDetailModel) tblPurchase.getSelectionModel().getSelectedItem();

            if (selectedItem == null) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("no_row_selected"));
            } else {
                ReturnValue rv = new ReturnValue();
                pane.setVisible(true);

                PurchaseInsert purchase = new PurchaseInsert(model);
                view.getChildren().add(purchase.getView());
                purchase.root = view;
                purchase.pane = pane;
                // Same insert view as add, switched to edit mode by the title and the isEdit flag.
                purchase.lblHader.setText(hTrans.trans("edit_purchase"));//set purchase title
                purchase.isEdit = true; //set edit true

                ObservableList<PurchaseDetailModel> sel = tblPurchase.getSelectionModel().getSelectedItems();

                for (PurchaseDetailModel item : sel) {

                    //set purchase model value
                    if (selectedItem.getOrderNo() != null) {
                        purchase.orderNoList.add(Integer.valueOf(item.getOrderNo()));
                        purchase.orderNo = rv.getValuInt(item.getOrderNo());
                    } else {
                        purchase.orderNo = 0;
                    }
                    // The paid amount is wrapped in an AtomicReference before being handed to the
                    // insert view.
                    purchase.purchaseAmount = new AtomicReference<Double>(item.getPaid());
                    purchase.supplierName = item.getSupplierName();
                    purchase.editPurchaseId = item.getId();
                }
                model.setBtnRefresh(btnRefresh);
            }
        });
        // Needs at least one selected row; the report is built inside the loading bar task, which
        // receives the table and the current filter controls.
        btnReport.setOnAction(e -> {
            //get selected value

            ObservableList<PurchaseDetailModel> selected = tblPurchase.getSelectionModel().getSelectedItems();

            if (selected.isEmpty()) {
                alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("no_row_selected"));
            } else {
                LoadingBar loadingBar = new LoadingBar(model);
                view.getChildren().add(loadingBar.getView());
                loadingBar.task(view, () -> {
                    PurchaseReport report = new PurchaseReport(model, tblPurchase, cbxSearchRecord, dpkStartDate, dpkEndDate);
                    report.reportGenrate();
                });
            }

        });
        // Besides reloading the table, refills the three autocomplete lists, which otherwise keep
        // the values read when the screen was built.
        btnRefresh.setOnAction(e -> {
            refresh();

            //add values in auto completion text
            orderNoAutoFill();
            purchaseIdAutoFill();
            supplierAutoFill();
        });

        restrictTextFields();
        // A double click opens the overall detail view for the selected purchase; its header shows
        // the purchase id and the order number, or empty text when the order number is null.
        tblPurchase.setOnMouseClicked(e -> {

            if (e.getClickCount() == 2) {
                //get selected value

                ObservableList<PurchaseDetailModel> selected = tblPurchase.getSelectionModel().getSelectedItems();

                if (selected.isEmpty()) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("no_row_selected"));
                } else {
                    pane.setVisible(true);

                    PurchaseOverAllDetail purchaseOverAll = new PurchaseOverAllDetail(model);
                    view.getChildren().add(purchaseOverAll.getView());
                    purchaseOverAll.root = view;
                    purchaseOverAll.pane = pane;

                    for (PurchaseDetailModel item : selected) {

                        String orderNo = item.getOrderNo();
                        purchaseOverAll.lblHader.setText(hTrans.trans("purchase_details") + ": "
                                + hTrans.trans("p_id") + ": " + item.getId() + " | "
                                + hTrans.trans("order_no") + ": " + (orderNo == null ? "" : orderNo));

                        purchaseOverAll.purchaseId = item.getId();
                    }

                }
            }
        });

        // Edit is enabled only when tbl_stock has a row whose ids equals "P" followed by the
        // purchase id, for example 'P15' for purchase 15. A cleared selection leaves the button
        // state unchanged, and a database error is only logged.
        tblPurchase.getSelectionModel().selectedItemProperty().addListener((obs, oldSelection, newSelection) -> {
            if (newSelection != null) {

                try (java.sql.Connection con = dbCon.getConnection()) {

                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_stock where ids = 'P" + newSelection.getId() + "'");

                    if (rs.next()) {
                        btnEdit.setDisable(false);
                    } else {
                        btnEdit.setDisable(true);
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        });

    }

    /**
     * Only the purchase id field is limited to numeric keystrokes; the order and supplier fields
     * accept any input.
     */
    private void restrictTextFields() {

        InputRestrict input = new InputRestrict();
        txtPurchaseId.addEventFilter(KeyEvent.KEY_TYPED, input.numeric_validation());

    }

    /**
     * Loads distinct non-zero order numbers and binds them to the order field's popup, passing
     * refresh as the callback. On a database error the error is logged and the popup is not
     * rebound.
     */
    private void orderNoAutoFill() {
        SQL sql = new SQL(model);
        //bind values in textfield

        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(order_no) FROM tbl_purchase WHERE order_no != 0");
            while (rs.next()) {
                list.add(rs.getString("order_no"));
            }
            sql.setAutoList(txtOrder, list, orderNoAutoList, this::refresh);

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Loads every purchase id, without filtering or de-duplication, for the purchase id popup.
     */
    private void purchaseIdAutoFill() {
        SQL sql = new SQL(model);
        //bind values in textfield

        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_purchase");
            while (rs.next()) {
                list.add(rs.getString("id"));
            }
            sql.setAutoList(txtPurchaseId, list, purchaseIdAutoList, this::refresh);

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The inner join keeps only suppliers that have at least one purchase, and DISTINCT lists each
     * name once.
     */
    private void supplierAutoFill() {
        SQL sql = new SQL(model);
        //bind values in textfield

        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(s.name) FROM tbl_supplier AS s INNER JOIN tbl_purchase AS p ON p.supplier_id = s.id");
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            sql.setAutoList(txtSearchBySupplier, list, supplierAutoList, this::refresh);

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The selected index is read before the items are replaced and then passed to selectTableRow,
     * so the selection is restored by position, not by purchase. With no selection the saved index
     * is -1.
     */
    private void refresh() {
        Func fn = new Func(model);

        //get selected row
        int tableRow = tblPurchase.getSelectionModel().getSelectedIndex();

        //set order in table
        ObservableList<PurchaseDetailModel> list = getOrderlList();
        tblPurchase.setItems(list);

        //select row
        fn.selectTableRow(tblPurchase, tableRow);

    }

    /**
     * Builds one query from the supplier LIKE filter, the date condition supplied by searchRecord,
     * and optional id and order filters, then maps each row into a PurchaseDetailModel with its
     * own report and return icons.
     */
    private ObservableList<PurchaseDetailModel> getOrderlList() {
        ObservableList<PurchaseDetailModel> list = FXCollections.observableArrayList();
        SQL sql = new SQL(model);

        try (java.sql.Connection con = dbCon.getConnection()) {
            // The CASE shows the discount amount unless it is 0, in which case the percentage is
            // shown instead; for example amount 0 and percent 5 gives 5, while amount 200 gives
            // 200. The LIKE on s.name drops purchases without a matching supplier, because their
            // name is null.
            String query = "SELECT p.id, p.date, p.order_no, s.name, p.payable, p.paid, p.discount_in_amt, p.discount_in_per,"
                    + "\tCASE WHEN p.discount_in_amt = 0 THEN p.discount_in_per"
                    + "\tELSE p.discount_in_amt"
                    + "\tEND discount, tax,"
                    + "\tp.description, p.payment_method, p.bank_name, p.slip_no, p.invoice_no FROM tbl_purchase AS p"
                    + " LEFT JOIN tbl_supplier AS s ON "
                    + "\tp.supplier_id = s.id "
                    + " WHERE s.name LIKE ? " + searchRecord.getDateCriteria("p.date");

            // The optional conditions are appended in the same order in which their parameters are
            // bound below; changing one order without the other would shift the bindings.
            if (!txtPurchaseId.getText().isEmpty()) {
                query += " AND p.id = ?";
            }
            if (!txtOrder.getText().isEmpty()) {
                query += " AND p.order_no = ?";
            }

            //bind the filter values as parameters
            PreparedStatement ps = con.prepareStatement(query);
            // Index 1 is always the supplier pattern. Example: with id 12 and order 7 entered, id
            // binds to 2 and order to 3; with only order 7 entered, order binds to 2.
            int paramIndex = 1;
            // An empty supplier field gives the pattern "%%", which matches every non-null name.
            ps.setString(paramIndex++, "%" + txtSearchBySupplier.getText() + "%");
            if (!txtPurchaseId.getText().isEmpty()) {
                ps.setString(paramIndex++, txtPurchaseId.getText());
            }
            if (!txtOrder.getText().isEmpty()) {
                ps.setString(paramIndex, txtOrder.getText());
            }

            ResultSet rs = ps.executeQuery();

            while (rs.next()) {

                int id = rs.getInt("id");
                LocalDate date = sql.getDateFormat(rs, "date");

                String orderNo = rs.getString("order_no");

                String invoiceNo = rs.getString("invoice_no");
                String supplierName = rs.getString("name");

                // Balance is payable minus paid; for example payable 1000 and paid 600 gives 400.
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
                // Each row gets its own icon nodes, because a node can be displayed in only one
                // cell.
                MaterialDesignIconView btnReport = new MaterialDesignIconView(MaterialDesignIcon.FILE_PDF);
                MaterialDesignIconView btnReturn = new MaterialDesignIconView(MaterialDesignIcon.UNDO_VARIANT);

                // Uses a separate connection per row; if tbl_purchase_return already has a row
                // with this purchase id, the return icon is disabled and given the greyed style. A
                // database error is logged and the icon stays enabled.
                try (java.sql.Connection con1 = dbCon.getConnection()) {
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

                // Permission rules are applied to both icons before they are stored in the row
                // model.
                hView.getUserPermissions(null, btnReport, btnReturn, 5);

                PurchaseDetailModel orderModel = new PurchaseDetailModel(id, date, invoiceNo, orderNo, supplierName, discount,
                        tax, paid, balance, description, paymentMethod, bankName, slipNo, btnReport, btnReturn);
                list.add(orderModel);

                //on return button click
                btnReturn.setOnMouseClicked(e -> {

                    pane.setVisible(true);

                    PurchaseReturnInsert returnInsert = new PurchaseReturnInsert(model);
                    view.getChildren().add(returnInsert.getView());
                    ObservableList<PurchaseDetailModel> sel = tblPurchase.getSelectionModel().getSelectedItems();

                    for (PurchaseDetailModel item : sel) {
                        returnInsert.purchaseId = item.getId();
                        returnInsert.supplierName = item.getSupplierName();
                        returnInsert.root = view;
                        returnInsert.pane = pane;
                    }

                    model.setBtnRefresh(btnRefresh);
                });

                //on report button click
                btnReport.setOnMouseClicked(e -> {

                    PurchaseDetailModel selected = (PurchaseDetailModel) tblPurchase.getSelectionModel().getSelectedItem();
                    if (selected == null) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_report"), hTrans.trans("no_row_selected"));
                    } else {
                        LoadingBar progressBar = new LoadingBar(model);
                        view.getChildren().add(progressBar.getView());
                        progressBar.task(view, () -> {

                            PurchaseDetailReport report = new PurchaseDetailReport(model, tblPurchase, dpkStartDate, dpkEndDate);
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

    /**
     * The serial column numbers the rows through the line number cell factory. The other columns
     * read properties by name, so each string must match a property or getter of
     * PurchaseDetailModel or the column stays empty. The date column and the four amount columns
     * also get display formatters.
     */
    private void cellFactory() {
        TableViewSerialNo views = new TableViewSerialNo();
        TableValueFormatter formatter = new TableValueFormatter();

        clmSrNo.setCellFactory(views.new LineNumbersCellFactory());
        clmPurId.setCellValueFactory(new PropertyValueFactory<>("id"));
        clmDate.setCellValueFactory(new PropertyValueFactory<>("date"));
        //set date format
        formatter.getClmReturnValueDate(clmDate);

        clmSupplier.setCellValueFactory(new PropertyValueFactory<>("supplierName"));
        clmOrderNo.setCellValueFactory(new PropertyValueFactory<>("orderNo"));

        clmInvoiceNo.setCellValueFactory(new PropertyValueFactory<>("invoiceNo"));

        clmDiscount.setCellValueFactory(new PropertyValueFactory<>("discount"));
        formatter.getClmReturnValueAmount(clmDiscount); //set amount format
        clmTax.setCellValueFactory(new PropertyValueFactory<>("tax"));
        formatter.getClmReturnValueAmount(clmTax); //set amount format
        clmPaidAmount.setCellValueFactory(new PropertyValueFactory<>("paid"));
        formatter.getClmReturnValueAmount(clmPaidAmount); //set amount format
        clmBalance.setCellValueFactory(new PropertyValueFactory<>("balance"));
        formatter.getClmReturnValueAmount(clmBalance); //set amount format
        clmDiscription.setCellValueFactory(new PropertyValueFactory<>("description"));
        clmPayMethod.setCellValueFactory(new PropertyValueFactory<>("paymentMethod"));
        clmBankName.setCellValueFactory(new PropertyValueFactory<>("bankName"));
        clmSlipNo.setCellValueFactory(new PropertyValueFactory<>("slipNo"));
        // These two columns show the icon nodes created per row in getOrderlList, which carry
        // their own click handlers.
        clmReport.setCellValueFactory(new PropertyValueFactory<>("reportButton"));
        clmReturn.setCellValueFactory(new PropertyValueFactory<>("returnButton"));

    }
}
