/*
 * Shows a searchable table of supplier orders and is the hub for adding, editing, viewing,
 * deleting and reporting on them. The constructor builds the helpers, then initUI lays out a
 * header of action buttons, a row of search criteria and the table on a StackPane, and finally
 * calls load to wire the behaviour. getOrderList builds one SQL query from the criteria (supplier
 * name, date range, order number), and refresh puts its rows into the table while keeping the
 * selected index. The date pickers, combo box, autocomplete lists and buttons all end in refresh.
 * Other forms open as overlays pushed onto the same StackPane, sharing the hidden back pane so
 * they can dim this screen and close themselves.
 */
package com.briverio.esalesanalyst.module.order;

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
import com.briverio.esalesanalyst.module.delete.DeleteRemarksInsert;
import com.briverio.esalesanalyst.module.order.insert.OrderInsert;
import com.briverio.esalesanalyst.module.order.overall.OrderOverAllDetail;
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
import javafx.scene.Node;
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

import one.jpro.platform.treeshowing.TreeShowing;

/**
 * Holds the controls and helpers that the layout code, the listeners and the query builder share;
 * every listener reads the live control values at the moment it fires.
 */
public class OrderDetail{

    /**
     * Root of this screen; overlay forms, loading bars and report progress are added to its
     * children and sit above the list.
     */
    private final StackPane view;
   /**
    * Back layer placed over vbxMain; it is handed to each overlay form as its pane so that form
    * can show or hide it.
    */
   private  Pane pane;
    private VBox vbxMain;
   /**
    * Typed as Pane so the orientation callbacks can swap an HBox for a VBox; content is also what
    * btnHideShow collapses and what the permission check receives.
    */
   private Pane hbxHeader, content;

   private JFXButton btnClose;

    private JFXDatePicker dpkStartDate, dpkEndDate;
    private JFXTextField txtSearchByOrderNo, txtSearchBySupplier;
    private JFXComboBox<String> cbxSearchRecord;

    private Label lblHeader;
    private HBox hbxRight;
    public JFXButton btnAdd;
    private JFXButton btnEdit, btnReport, btnDelete, btnRefresh, btnHideShow;

    private TableView<OrderDetailModel> tblOrder;
    private TableColumn<OrderDetailModel, Integer> clmSerial, clmOrderNumber;
    private TableColumn<OrderDetailModel, ObjectProperty<LocalDate>> clmOrderDate;
    private TableColumn<OrderDetailModel, String> clmSupplier, clmPaymentMethod, clmBankName, clmDescription;
    private TableColumn<OrderDetailModel, Double> clmEstimatedPrice, clmAdvancePaid;
    private TableColumn<OrderDetailModel, MaterialDesignIconView> clmReport;

    /**
     * Rebuilt by the autofill methods each time they run, and set to null once their field is no
     * longer showing.
     */
    private JFXAutoCompletePopup<String> orderNoAutoList, supplierAutoList;
   private final Model model;
    private final SearchRecord searchRecord;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    /**
     * The helpers are assigned before initUI because the layout code calls hTrans and searchRecord
     * while it builds the controls.
     */
    public OrderDetail(Model model) {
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
        view.getStyleClass().add("form-root");
        vbxMain=new VBox();
        vbxMain.getStyleClass().add("view-form");

        lblHeader = new Label(hTrans.trans("order_details"));

        hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);

        btnAdd = new JFXButton(hTrans.trans("add"));
        btnEdit = new JFXButton(hTrans.trans("edit"));
        btnDelete = new JFXButton(hTrans.trans("delete"));
        btnReport = new JFXButton(hTrans.trans("report"));
        btnRefresh = new JFXButton(hTrans.trans("refresh"));
        // The up arrow means the criteria row is shown; load swaps it to the down arrow when the
        // row is hidden.
        btnHideShow = new JFXButton("˄");

        hbxRight.getChildren().addAll(btnAdd, btnEdit, btnDelete, btnReport, btnRefresh, btnHideShow);

        btnClose = new JFXButton("X");
        // The criteria controls come from SearchRecord, so searchRecord.getDateCriteria later
        // reads the same pickers and combo box that appear on screen.
        cbxSearchRecord = searchRecord.getComboBoxCriteria();
        dpkStartDate = searchRecord.getStartDateCriteria();
        dpkEndDate = searchRecord.getEndDateCriteria();
        txtSearchByOrderNo = new JFXTextField();
        txtSearchByOrderNo.setPromptText(hTrans.trans("order_no"));
        txtSearchByOrderNo.setId("id");

        txtSearchBySupplier =new JFXTextField();
        txtSearchBySupplier.setPromptText(hTrans.trans("supplier_name"));
        txtSearchBySupplier.setId("name");

        tblOrder = new TableView<>();
        // Lets the user show or hide individual columns from the table header menu.
        tblOrder.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblOrder, Priority.ALWAYS);

        clmSerial = new TableColumn<>(hTrans.trans("serial"));
        clmOrderNumber = new TableColumn<>(hTrans.trans("order_no"));
        clmOrderDate = new TableColumn<>(hTrans.trans("date"));
        clmSupplier = new TableColumn<>(hTrans.trans("supplier_name"));
        clmEstimatedPrice = new TableColumn<>(hTrans.trans("estimated_price"));
        clmAdvancePaid = new TableColumn<>(hTrans.trans("advance_paid"));
       clmPaymentMethod = new TableColumn<>(hTrans.trans("pay_method_without_star"));
       clmBankName = new TableColumn<>(hTrans.trans("bank_name"));
        clmDescription = new TableColumn<>(hTrans.trans("description"));
        clmReport = new TableColumn<>(hTrans.trans("report"));
       // Registers all ten columns with TableSettingsManager under the key tblOrder, and passes
       // the four text columns as a separate second list.
       new TableSettingsManager(model).initialize(tblOrder, "tblOrder", Arrays.asList(clmSerial, clmOrderNumber, clmOrderDate,
                clmSupplier, clmEstimatedPrice, clmAdvancePaid,  clmPaymentMethod, clmBankName, clmDescription,clmReport),  Arrays.asList(clmSupplier,
                clmPaymentMethod, clmBankName, clmDescription));

       // On desktop the layout is built once in a single horizontal row; btnHideShow is hidden,
       // and its managed flag is bound to visible so it takes no space.
       if (Setting.DESKTOP_RUN()) {
           btnHideShow.setVisible(false);
           btnHideShow.managedProperty().bind(btnHideShow.visibleProperty());

           HBox hbxHeader = new HBox();
           hbxHeader.getStyleClass().add("header");
           hbxHeader.getChildren().addAll(lblHeader, hbxRight);

           content=new HBox();
           content.getStyleClass().add("hbx-content");
           content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate,  txtSearchByOrderNo, txtSearchBySupplier);

           vbxMain.getChildren().addAll(hbxHeader, content, tblOrder);
       }
       else {
           // Otherwise the layout is rebuilt on every orientation change. Both callbacks clear
           // vbxMain first so the reused header, criteria row and table are not added twice. The
           // first callback lays the controls out in rows; the second stacks them, grouping the
           // controls in pairs.
           PlatformSpecific.runOnOrientationChanged(() -> {
               vbxMain.getChildren().clear();
               hbxHeader = new HBox();
               hbxHeader.getStyleClass().add("header");
               hbxHeader.getChildren().addAll(lblHeader, hbxRight);


               content=new HBox();
               content.getStyleClass().add("hbx-content");
               content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate,  txtSearchByOrderNo, txtSearchBySupplier);

               vbxMain.getChildren().addAll(hbxHeader, content, tblOrder);
           }, () -> {
               vbxMain.getChildren().clear();
               // The header field is reassigned to a VBox here, which its Pane type allows.
               hbxHeader = new VBox();
               hbxHeader.getStyleClass().add("header");
               hbxHeader.getChildren().addAll(lblHeader, hbxRight);


               content=new VBox();
               content.getStyleClass().add("hbx-content");

               HBox hbxButtons=new HBox();
               hbxButtons.getStyleClass().add("field-spacing");
               HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);
               hbxButtons.getChildren().addAll(cbxSearchRecord, btnClose);

               HBox hbxDatePicker=new HBox();
               hbxDatePicker.getStyleClass().add("field-spacing");
               HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
               HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
               hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);

               HBox hbxSupplier = new HBox();
               hbxSupplier.getStyleClass().add("field-spacing");
               HBox.setHgrow(txtSearchByOrderNo, Priority.ALWAYS);
               HBox.setHgrow(txtSearchBySupplier, Priority.ALWAYS);
               hbxSupplier.getChildren().addAll(txtSearchByOrderNo, txtSearchBySupplier);

               content.getChildren().addAll(hbxButtons, hbxDatePicker, hbxSupplier);

               vbxMain.getChildren().addAll(hbxHeader, content, tblOrder);

               // The date row collapses whenever dpkStartDate is hidden, for example after
               // btnClose resets to a criterion other than custom.
               hbxDatePicker.managedProperty().bind(dpkStartDate.visibleProperty());
           });
       }

        // Added after vbxMain, so when it is visible it covers the list; overlays added later sit
        // above both.
        pane=new Pane();
        pane.getStyleClass().add("back-pane");
        pane.setVisible(false);

        view.getChildren().addAll(vbxMain, pane);

        // Hands the criteria row, table and action buttons to View.getUserPermissions together
        // with the value 4.
        hView.getUserPermissions(view, content, tblOrder, btnAdd, btnEdit, btnDelete, btnReport, btnRefresh, 4);
        load();
    }

    public StackPane getView() {
        return view;
    }

    /**
     * Wires the behaviour once the controls exist. The listeners and cell factories are set up
     * before the first refresh, so the first load already fills typed cells.
     */
    private void load() {
        btnHideShow.setOnAction(event -> {
            // Binding managed to visible makes a hidden criteria row give up its space, so the
            // table grows into it.
            content.managedProperty().bind(content.visibleProperty());
            if (content.isVisible()) {
                content.setVisible(false);
                btnHideShow.setText("˅");
            } else {
                content.setVisible(true);
                btnHideShow.setText("˄");
            }
        });
        otherVariableActions();
        cellFactory();
        refresh();
        restrictTextFields();
        hView.buttonShortcut(null, null, null, null, null,
                null
        );
    }

    private void restrictTextFields() {
        InputRestrict inputRestrict = new InputRestrict();
        // Only digits can be typed into the order-number field, because getOrderList parses its
        // text with Integer.parseInt.
        txtSearchByOrderNo.addEventFilter(KeyEvent.KEY_TYPED, inputRestrict.numeric_validation());
    }

    /**
     * Rebuilds the order-number suggestions from every order in tbl_order, clearing and dropping
     * any earlier popup first. It passes refresh to SQL.setAutoList as the callback for that
     * field.
     */
    private void orderNoAutoFill() {
        SQL sql = new SQL(model);
        if(orderNoAutoList != null){
            orderNoAutoList.getSuggestions().clear();
            orderNoAutoList = null;
        }
        orderNoAutoList = new JFXAutoCompletePopup<>();

        try(Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT order_no FROM tbl_order");
            while (rs.next()) {
                list.add(rs.getString("order_no"));
            }
            sql.setAutoList(txtSearchByOrderNo, list, orderNoAutoList, this::refresh);

            // Drop the popup once the field leaves the scene graph
            TreeShowing.treeShowing(txtSearchByOrderNo).addListener((observable, oldValue, showing) -> {
                if (!showing) {
                    orderNoAutoList=null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same pattern as orderNoAutoFill. The inner join limits suggestions to suppliers that have at
     * least one order, and DISTINCT lists each name once.
     */
    private void supplierAutoFill(){
        SQL sql = new SQL(model);
        if(supplierAutoList != null){
            supplierAutoList.getSuggestions().clear();
            supplierAutoList= null;
        }
        supplierAutoList= new JFXAutoCompletePopup<>();

        try(Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs= dbCon.csExecuteQuery(con,
                    "SELECT DISTINCT(s.name) FROM tbl_supplier AS s INNER JOIN tbl_order AS o ON o.supplier_id = s.id");
            while(rs.next()){
                list.add(rs.getString("name"));
            }
            sql.setAutoList(txtSearchBySupplier, list, supplierAutoList, this::refresh);

            TreeShowing.treeShowing(txtSearchBySupplier).addListener((observable, oldValue, showing) -> {
                if(!showing){
                    supplierAutoList=null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Replacing the items clears the selection, so the selected index is read first and restored
     * afterwards. For example, if row 3 was selected, row 3 is selected again after the reload,
     * even if a different order now sits there.
     */
    private void refresh() {
        Func fn= new Func(model);
        int tableRow = tblOrder.getSelectionModel().getSelectedIndex();
        ObservableList<OrderDetailModel> list= getOrderList();
        tblOrder.setItems(list);
        fn.selectTableRow(tblOrder, tableRow);
    }

    /**
     * Builds the list behind the table. Any SQL or number-format failure is logged, and the rows
     * collected up to that point are returned, so a bad order number gives an empty table rather
     * than an exception.
     */
    private ObservableList<OrderDetailModel> getOrderList() {
        ObservableList<OrderDetailModel> list = FXCollections.observableArrayList();
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();

        try(Connection con = dbCon.getConnection()) {
            // The left joins keep orders that have no detail lines; their sums come back as SQL
            // null, which rs.getDouble reads as 0. Orders with no supplier drop out, because a
            // null name fails the LIKE test. The estimated price is the sum of quantity times
            // purchase price: detail lines of 2 x 150 and 3 x 40 give 420.
            String query = "SELECT o.order_no, o.date, o.payment_method, o.bank_name, o.description, o.adv_payment, s.name, SUM(od.qty) AS qty, SUM(od.qty * od.pur_price) AS estimated_price FROM tbl_order AS o LEFT JOIN tbl_supplier AS s ON o.supplier_id = s.id LEFT JOIN tbl_order_detail AS od ON o.order_no = od.order_no WHERE s.name LIKE "
                    + sql.getLString(txtSearchBySupplier) + searchRecord.getDateCriteria("o.date");
            // The order number is an exact match on the trimmed text. Text of only spaces passes
            // isEmpty, fails parseInt, and ends in the catch below with an empty list.
            if(!txtSearchByOrderNo.getText().isEmpty()) {
                query = query + " AND o.order_no = " + Integer.parseInt(txtSearchByOrderNo.getText().trim());
            }
            // Grouping by every non-aggregated column yields one row per order, which the SUMs
            // collapse its detail lines into.
            query = query + " GROUP BY o.order_no, o.date, o.payment_method, o.bank_name, o.description, o.adv_payment, s.name";

            ResultSet rs= dbCon.csExecuteQuery(con, query);
            while(rs.next()){
                int orderNo=rs.getInt("order_no");
                LocalDate date= sql.getDateFormat(rs, "date");
                // The stored payment method is passed through transToUrdu before it is shown.
                String paymentMethod= hTrans.transToUrdu(rs.getString("payment_method"));
                String bankName= rs.getString("bank_name");
                String description= rs.getString("description");
                double qty=rs.getDouble("qty");
                // The summed price goes through Formatter.getValWithoutDecimal, then back to a
                // double via its plain-string form.
                double estimatedPrice= Double.parseDouble(formatter.getValWithoutDecimal(rs.getDouble("estimated_price")).toPlainString());
                double advPayment= rs.getDouble("adv_payment");
                String supplierName= rs.getString("name");
                // Each row gets its own PDF icon, which the report column displays.
                MaterialDesignIconView btnReport= new MaterialDesignIconView(MaterialDesignIcon.FILE_PDF);
                OrderDetailModel orderModel= new OrderDetailModel(orderNo, date, supplierName, qty, estimatedPrice, advPayment, paymentMethod, bankName , description, btnReport);
                list.add(orderModel);

                // The handler reads the table's current selection, not this row's model, so it
                // reports whichever row is selected; with no selection it shows an error.
                btnReport.setOnMouseClicked(event -> {
                    OrderDetailModel model= tblOrder.getSelectionModel().getSelectedItem();
                    if(model == null) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_report"), hTrans.trans("no_row_selected"));
                    }
                    else {
                        LoadingBar progressBar= new LoadingBar(this.model);
                        view.getChildren().add(progressBar.getView());
                        // The loading bar is added to the root first, then LoadingBar.task runs
                        // the report generation with it.
                        progressBar.task(view, () -> {
                            OrderReport report= new OrderReport(this.model, tblOrder);
                            report.reportGenerate();
                        });
                    }
                });
            }
        } catch (SQLException | NumberFormatException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * Each PropertyValueFactory name must match a property or getter on OrderDetailModel, or the
     * column stays blank. The serial column numbers rows by position, not by order number.
     */
    private void cellFactory() {
        TableValueFormatter formatter = new TableValueFormatter();
        clmSerial.setCellFactory(new LineNumbersCellFactory<>());
        clmOrderNumber.setCellValueFactory(new PropertyValueFactory<>("orderNo"));

        clmOrderDate.setCellValueFactory(new PropertyValueFactory<>("date"));
        // Applies the date formatting from TableValueFormatter to the date column.
        formatter.getClmReturnValueDate(clmOrderDate);

        clmSupplier.setCellValueFactory(new PropertyValueFactory<>("supplierName"));
        clmEstimatedPrice.setCellValueFactory(new PropertyValueFactory<>("estimatedPrice"));

        clmAdvancePaid.setCellValueFactory(new PropertyValueFactory<>("advAmount"));
        // Only the advance-paid column gets amount formatting; the estimated price is shown as
        // stored in the model.
        formatter.getClmReturnValueAmount(clmAdvancePaid);

        clmPaymentMethod.setCellValueFactory(new PropertyValueFactory<>("paymentMethod"));
        clmBankName.setCellValueFactory(new PropertyValueFactory<>("bankName"));
        clmDescription.setCellValueFactory(new PropertyValueFactory<>("description"));

        clmReport.setCellValueFactory(new PropertyValueFactory<>("report"));
    }

    private void otherVariableActions() {
        // ====================================
        // Auto Complete .
        // ====================================
        orderNoAutoFill();
       supplierAutoFill();

        // Attached to the end picker only while a start date is set, so picking an end date alone
        // does not reload.
        InvalidationListener dpkEndDateListener = observable -> refresh();
        // Reloads when the start date changes, but only if an end date already exists. Clearing
        // the start date detaches the end listener before clearing the end value, so that clearing
        // does not cause a second reload, and it disables the end picker until a start date is
        // chosen again.
        ChangeListener<LocalDate> dpkStartDateListener = ((observable, oldValue, newValue) -> {
            if(dpkEndDate.getValue() != null) {
                refresh();
            }

            if(newValue != null) {
                dpkEndDate.setDisable(false);
                dpkEndDate.valueProperty().addListener(dpkEndDateListener);
            }
            else {
                dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
                dpkEndDate.setValue(null);
                dpkEndDate.setDisable(true);
            }

        });
        dpkStartDate.valueProperty().addListener(dpkStartDateListener);

        // SearchRecord updates its state from the new choice first. The table reloads for every
        // choice except custom, which waits for the date pickers.
        InvalidationListener cbxSearchRecordListener = observable -> {
            searchRecord.checkComboBoxVal();
            if (!cbxSearchRecord.getSelectionModel().getSelectedItem().equals(hTrans.trans("custom"))) {
                refresh();
            }
        };
        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

        // Resets every criterion. Listeners are detached while their controls are reset, so the
        // reset causes exactly one reload at the end instead of several. The end-date listener
        // stays detached until the start-date listener re-adds it.
        btnClose.setOnAction(event -> {
            cbxSearchRecord.valueProperty().removeListener(cbxSearchRecordListener);
            searchRecord.setDefaultCriteria();
            searchRecord.checkComboBoxVal();
            cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

            dpkStartDate.valueProperty().removeListener(dpkStartDateListener);
            dpkStartDate.setValue(null);
            dpkStartDate.valueProperty().addListener(dpkStartDateListener);
            // The start picker stays visible only if the default criterion is custom.
            if (!Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("custom"))) {
                dpkStartDate.setVisible(false);
            }

            dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
            dpkEndDate.setValue(null);
            dpkEndDate.setDisable(true);

            txtSearchByOrderNo.clear();
            txtSearchBySupplier.clear();
            refresh();
        });

        // Opens the insert form over this screen and gives it the root and back pane so it can
        // remove itself. It also registers this screen's refresh button on the shared model.
        btnAdd.setOnAction(event -> {
            OrderInsert booking= new OrderInsert(model);
            view.getChildren().add(booking.getView());
            booking.root = view;
            booking.pane = pane;
            model.setBtnRefresh(btnRefresh);
        });

        // Opens the same insert form in edit mode for the selected order, showing the back pane
        // and passing the order number, supplier and advance amount.
        btnEdit.setOnAction(event -> {
            OrderDetailModel model= tblOrder.getSelectionModel().getSelectedItem();
            if(model == null){
                alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("no_row_selected"));
            }
            else {
                OrderInsert booking = new OrderInsert(this.model);
                view.getChildren().add(booking.getView());
                booking.lblHeader.setText(hTrans.trans("mc_order_edit_cm"));
                booking.root = view;
                booking.pane = pane;

                booking.isEdit = true;
                pane.setVisible(true);

                ObservableList<OrderDetailModel> sel= tblOrder.getSelectionModel().getSelectedItems();
                // Copies the fields of each selected row in turn, so with several rows selected
                // the last one wins.
                for(OrderDetailModel model1: sel) {
                    booking.orderNo = model1.getOrderNo();
                    booking.supplierName= model1.getSupplierName();
                    booking.advPayment = new AtomicReference<>(model1.getAdvAmount());
                }
                this.model.setBtnRefresh(btnRefresh);
            }
        });

        // A double click opens the full detail view for the selected order, with the order number
        // shown in its header; the loop leaves the last selected order in place.
        tblOrder.setOnMouseClicked(event -> {
            if(event.getClickCount() == 2) {
                ObservableList<OrderDetailModel> model= tblOrder.getSelectionModel().getSelectedItems();
                if(model.isEmpty()) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("no_row_selected"));
                }
                else{
                    pane.setVisible(true);
                    OrderOverAllDetail orderOverAll= new OrderOverAllDetail(this.model);
                    view.getChildren().add(orderOverAll.getView());
                    orderOverAll.root= view;
                    orderOverAll.pane= pane;
                    for(OrderDetailModel model1: model) {
                        orderOverAll.orderNo = model1.getOrderNo();
                        orderOverAll.lblHeader.setText(hTrans.trans("order_details") + " : " + model1.getOrderNo());
                    }
                }
            }
        });

        // Besides reloading the table, it rebuilds both suggestion lists so new orders and
        // suppliers become searchable.
        btnRefresh.setOnAction(event -> {
            refresh();
            orderNoAutoFill();
            supplierAutoFill();
        });

        // Handles each selected order separately. An order still referenced in tbl_purchase is
        // refused with an error. Otherwise a remarks form opens, and its save button deletes the
        // order only when the remarks are not empty and the user confirms.
        btnDelete.setOnAction(event -> {
            ObservableList<OrderDetailModel> selected= tblOrder.getSelectionModel().getSelectedItems();
            if (selected.isEmpty()) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("no_row_selected"));
            } else {
                for (OrderDetailModel model : selected) {
                    try(Connection con = dbCon.getConnection()) {
                        // Only the existence of a row matters here, so the query selects null.
                        ResultSet rs = dbCon.csExecuteQuery(con,"SELECT null FROM tbl_purchase WHERE order_no="+model.getOrderNo());
                        if(rs.next()){
                            alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("order_not_deleted"));
                        }
                        else {
                            // Captured before the save handler is built, so that handler deletes
                            // this order even if the selection changes.
                            int orderNo=model.getOrderNo();
                            pane.setVisible(true);
                            DeleteRemarksInsert remarks= new DeleteRemarksInsert(this.model);
                            view.getChildren().add(remarks.getView());
                            remarks.root= view;
                            remarks.pane= pane;
                            remarks.txtRemarks.requestFocus();
                            remarks.details="Order Detail";
                            remarks.btnSave.setOnAction(saveEvent -> {
                                if (remarks.txtRemarks.getText().isEmpty()) {
                                    alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("must_remarks"));
                                } else {
                                    if(alerts.showConfirmationAlert(hTrans.trans("a_title_conformation"),
                                            hTrans.trans("delete_conformation"), event::consume)) {
                                        // Removes the order header, its detail lines, and its bank
                                        // statement and cash register entries, each statement on
                                        // its own connection that is closed after use. The remarks
                                        // are saved only after all four succeed; on a failure the
                                        // error is shown and the return leaves the remarks form
                                        // open and the table unchanged.
                                        try {
                                            PreparedStatement ps= dbCon.prepareStatement("DELETE FROM tbl_order WHERE order_no=?");
                                            ps.setInt(1,orderNo);
                                            ps.executeUpdate();
                                            ps.getConnection().close();

                                            PreparedStatement ps1= dbCon.prepareStatement("DELETE FROM tbl_order_detail WHERE order_no=?");
                                            ps1.setInt(1,orderNo);
                                            ps1.executeUpdate();
                                            ps1.getConnection().close();

                                            PreparedStatement ps2= dbCon.prepareStatement("DELETE FROM tbl_bank_statement WHERE ids='OB'+"+orderNo);
                                            ps2.executeUpdate();
                                            ps2.getConnection().close();

                                            PreparedStatement ps3= dbCon.prepareStatement("DELETE FROM tbl_cash_register WHERE ids='OC'+"+orderNo);
                                            ps3.executeUpdate();
                                            ps3.getConnection().close();
                                            remarks.savedDetails();

                                        } catch (SQLException ex) {
                                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                            alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), ex.getMessage());
                                            return;
                                        }

                                        // Moves the selection up when the last row is being
                                        // deleted, so the index is still valid after refresh. With
                                        // 5 rows and index 4 deleted, index 3 is selected;
                                        // deleting index 2 keeps index 2, which the next order
                                        // then fills.
                                        int selRow = tblOrder.getSelectionModel().getSelectedIndex();
                                        if (tblOrder.getSelectionModel().getSelectedIndex() == tblOrder.getItems().size() - 1) {
                                            selRow -= 1;
                                        }
                                        tblOrder.getSelectionModel().select(selRow);

                                        // Closes the remarks overlay and hides the back pane
                                        // before the reload.
                                        remarks.root.getChildren().remove(remarks.view);
                                        remarks.pane.setVisible(false);
                                        refresh();
                                    }
                                }

                            });
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        });

        // Requires a selected row but reports on the whole table, together with the current
        // criterion and the start and end dates, inside a loading bar task.
        btnReport.setOnAction(event -> {
           OrderDetailModel model= tblOrder.getSelectionModel().getSelectedItem();
           if(model == null) {
               alerts.showErrorAlert(hTrans.trans("a_title_error_report"), hTrans.trans("no_row_selected"));
           }
           else {
               LoadingBar progressBar= new LoadingBar(this.model);
               view.getChildren().add(progressBar.getView());
               progressBar.task(view, () -> {
                   OrderDetailReport report= new OrderDetailReport(this.model, tblOrder, cbxSearchRecord, dpkStartDate, dpkEndDate);
                   report.reportGenerate();
               });
           }
        });
    }
}
