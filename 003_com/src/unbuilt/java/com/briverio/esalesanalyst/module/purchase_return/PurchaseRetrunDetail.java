/*
 * Builds the purchase-return list screen: a StackPane holding a header with action buttons, a row
 * of search filters, and a table of returns read from tbl_purchase_return joined to tbl_supplier.
 * The constructor creates helpers from the shared Model. initUI then lays out the controls, using
 * one fixed layout on desktop and orientation-dependent layouts otherwise, and finishes by calling
 * load, which wires events, fills the auto-complete lists and runs the first refresh. The filters,
 * the refresh button and the clear button all lead to refresh, which rebuilds the table items from
 * getOrderlList. Adding a return or double-clicking a row stacks another module's view on the same
 * StackPane, dimmed by the shared overlay pane.
 */
package com.briverio.esalesanalyst.module.purchase_return;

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
import com.briverio.esalesanalyst.helper.SearchRecord;
import com.briverio.esalesanalyst.helper.TableValueFormatter;
import com.briverio.esalesanalyst.helper.TableViewSerialNo;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.purchase_return.insert.PurchaseReturnInsert;
import com.briverio.esalesanalyst.module.purchase_return.overall.PurchaseReturnOverAllDetail;
import com.briverio.esalesanalyst.setting.Setting;

import java.sql.PreparedStatement;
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

/**
 * One instance owns one screen. Every widget is a field so the handlers wired in load and the
 * orientation callbacks in initUI can reach the widgets and move them between containers.
 */
public class PurchaseRetrunDetail {

    /**
     * Assigned inline through the initUI call in the constructor, which lets it stay final while
     * initUI builds into it.
     */
    private final StackPane view;
    /**
     * Translucent black overlay, hidden until a child screen is opened, and handed to that screen
     * along with the root.
     */
    private Pane pane;
    private VBox vboxMane;
    /**
     * Declared as Pane because it is an HBox on desktop and an HBox or VBox otherwise, and the
     * orientation callbacks replace it with a fresh container.
     */
    private Pane hboxhader;
    private Pane content;

    private JFXButton btnClose;
    /**
     * Created only when DESKTOP_RUN is false, so on desktop these stay null; only the
     * stacked-layout callback fills them.
     */
    private HBox hbxButtons, hbxDatePicker, hbxOrderNo;

    private JFXComboBox cbxSearchRecord;
    private JFXDatePicker dpkStartDate, dpkEndDate;
    private JFXTextField txtSearchBySupplier, txtOrder, txtPurchaseId;

    private Label lblHeader;
    private HBox hbxRight;
    private JFXButton btnAdd, btnDelete, btnReport, btnRefresh;
    private TableView<PurchaseReturnDetailModel> tblPurchase;
    private TableColumn clmSrNo, clmPurId, clmDate, clmSupplier, clmOrderNo, clmInvoiceNo, clmDiscount, clmTax, clmPaidAmount, clmBalance, clmDiscription, clmPayMethod, clmBankName, clmSlipNo;

    private HBox hbxFtrMain;
    private Label lblFtr;

    /**
     * Created once in the constructor and passed to every refill, so each refill targets the same
     * popup for its text field.
     */
    private final JFXAutoCompletePopup purchaseIdAutoList, orderNoAutoList, supplierAutoList;

    //  model
    private Model model;
    private SearchRecord searchRecord;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    //  constructor
    public PurchaseRetrunDetail(Model model) {
        // Set first because each helper built below receives the model.
        this.model = model;

        searchRecord = new SearchRecord(model);
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new Connection(model);
        //  auto pop up List 
        purchaseIdAutoList = new JFXAutoCompletePopup();
        orderNoAutoList = new JFXAutoCompletePopup();
        supplierAutoList = new JFXAutoCompletePopup();

        // initUI ends by calling load, so the table already holds data when the constructor
        // returns.
        initUI(view = new StackPane());
    }

    //  init ui
    private void initUI(StackPane view) {
        pane = new Pane();
        vboxMane = new VBox(10);
        // The desktop build gets horizontal header and content boxes. Any other build gets
        // vertical boxes plus three centred rows used by the stacked layout.
        if (Setting.DESKTOP_RUN) {
            hboxhader = new HBox();
            content = new HBox();
        } else {
            vboxMane.getStyleClass().add("view-form");
            hboxhader = new VBox();
            content = new VBox(15);

            hbxButtons = new HBox(10);
            hbxDatePicker = new HBox(10);
            hbxOrderNo = new HBox(10);

            hbxButtons.setStyle("-fx-alignment:center;");
            hbxDatePicker.setStyle("-fx-alignment:center;");
            hbxOrderNo.setStyle("-fx-alignment:center;");
        }
        btnClose = new JFXButton("X");

        //  search record
        cbxSearchRecord = searchRecord.getComboBoxCriteria();
        dpkStartDate = searchRecord.getStartDateCriteria();
        dpkEndDate = searchRecord.getEndDateCriteria();

        //  text field
        txtSearchBySupplier = new JFXTextField();
        txtOrder = new JFXTextField();
        txtPurchaseId = new JFXTextField();

        //  set id
        txtOrder.setId("id");
        txtPurchaseId.setId("id");
        txtSearchBySupplier.setId("name");

        hbxRight = new HBox(10);
        tblPurchase = new TableView();
        clmSrNo = new TableColumn(hTrans.trans("serial"));
        clmPurId = new TableColumn(hTrans.trans("p_id"));
        btnAdd = new JFXButton(hTrans.trans("add"));
        btnRefresh = new JFXButton(hTrans.trans("refresh"));

        // Picks a separate style class when the language is Urdu; the desktop branch applies the
        // same check to the header.
        if ("Urdu".equals(model.getLanguageName())) {
            hbxRight.getStyleClass().add("hbxRight-ur");
        } else {
            hbxRight.getStyleClass().add("hbxRight");
        }

        lblFtr = new Label();

        //  init
        lblHeader = new Label(hTrans.trans("purchase_return_details"));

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

        txtSearchBySupplier.setPromptText(hTrans.trans("supplier_name"));
        txtOrder.setPromptText(hTrans.trans("order_no"));
        txtPurchaseId.setPromptText(hTrans.trans("p_id"));
        tblPurchase.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblPurchase.setMinHeight(190);

        hbxFtrMain = new HBox(10);

        //  css
        view.setStyle("-fx-background-color: #DBE0E7");

        // Stays hidden until the add or double-click handler shows it before stacking a child
        // screen.
        pane.setVisible(false);
        pane.setStyle("-fx-background-color: black; -fx-opacity: 0.30");

        vboxMane.setPadding(new Insets(20));
        
        hbxRight.setAlignment(Pos.CENTER_RIGHT);
        HBox.setHgrow(hbxRight, Priority.ALWAYS);

        // Hidden at start, and managed is bound to visible, so while hidden the box takes no room
        // in the header.
        hbxRight.setVisible(false);
        hbxRight.managedProperty().bind(hbxRight.visibleProperty());

        tblPurchase.setTableMenuButtonVisible(true);
        tblPurchase.setPrefWidth(1000);
        VBox.setVgrow(tblPurchase, Priority.ALWAYS);

        hbxFtrMain.setPadding(new Insets(10));
        hbxFtrMain.setAlignment(Pos.CENTER);
        hbxFtrMain.setStyle("-fx-background-color: white;");

        // The four buttons start hidden. Binding managed to visible means any button left hidden
        // leaves no gap in hbxRight.
        btnAdd.setVisible(false);
        btnRefresh.setVisible(false);
        btnReport.setVisible(false);
        btnDelete.setVisible(false);
        
        btnAdd.managedProperty().bind(btnAdd.visibleProperty());
        btnRefresh.managedProperty().bind(btnRefresh.visibleProperty());
        btnReport.managedProperty().bind(btnReport.visibleProperty());
        btnDelete.managedProperty().bind(btnDelete.visibleProperty());
        //  add
        tblPurchase.getColumns().addAll(clmSrNo, clmPurId, clmDate, clmSupplier, clmOrderNo, clmInvoiceNo, clmDiscount, clmTax, clmPaidAmount, clmBalance, clmDiscription, clmPayMethod, clmBankName, clmSlipNo);
        hbxRight.getChildren().addAll(btnAdd, btnDelete, btnReport,btnRefresh);
        hbxFtrMain.getChildren().addAll(lblFtr);

        //  add
        if (Setting.DESKTOP_RUN) {
            hboxhader.setPadding(new Insets(3, 10, 3, 10));
            hboxhader.setStyle("-fx-background-color: white;");

            content.setPadding(new Insets(10));
            content.setStyle("-fx-background-color: white;");
            content.getStyleClass().add("hbx-content");

            //  check ur
            if ("Urdu".equals(model.getLanguageName())) {
                hboxhader.getStyleClass().add("header-ur");
            } else {
                hboxhader.getStyleClass().add("header");
            }

            hboxhader.getChildren().addAll(lblHeader, hbxRight);
            content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtSearchBySupplier, txtOrder, txtPurchaseId);

            vboxMane.getChildren().addAll(hboxhader, content, tblPurchase, hbxFtrMain);
        } else {
            // Takes two callbacks. The first rebuilds everything as a single-row HBox layout; the
            // second builds a stacked VBox layout with the filters grouped into three rows.
            // Neither adds the footer box that the desktop layout shows.
            PlatformSpecific.runOnOrientationChanged(() -> {
                // Fresh containers are made on each call. Adding the shared controls to them
                // detaches the controls from the old containers, since a JavaFX node has only one
                // parent.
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

                // These row boxes are reused rather than recreated. They are cleared first because
                // JavaFX rejects adding a node that is already a child of the same parent.
                hbxButtons.getChildren().clear();
                hbxDatePicker.getChildren().clear();
                hbxOrderNo.getChildren().clear();

                vboxMane.getChildren().clear();

                hboxhader.getStyleClass().add("header");
                hboxhader.setPadding(new Insets(3, 10, 3, 10));

                content.setPadding(new Insets(10));
                content.getStyleClass().add("hbx-content");

                // Lets every filter control widen to share its row equally.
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
                
                // The date row's layout space follows the start picker's visibility, so hiding the
                // start date picker collapses the whole row.
                hbxDatePicker.managedProperty().bind(dpkStartDate.visibleProperty());
            });
        }
        view.getChildren().add(vboxMane);
        // Added after vboxMane so it draws above the list. Child screens added later in load sit
        // above this overlay.
        view.getChildren().addAll(pane);

        //  get user permission and comp. theme(view)
        hView.getUserPermissions(view, content, tblPurchase, null, null, null, null, btnRefresh, 5);

        //  load data
        load();
    }

    //  get view
    public StackPane getView() {
        return view;
    }

    //  load data
    private void load() {
        //  auto fill
        orderNoAutoFill();
        purchaseIdAutoFill();
        supplierAutoFill();

        //  add btn
        btnAdd.setOnAction(e -> {
            // The overlay is shown before the insert screen is stacked on top. The insert screen
            // receives the root and the overlay so it has both references.
            pane.setVisible(true);
            PurchaseReturnInsert purchase = new PurchaseReturnInsert(model);
            view.getChildren().add(purchase.getView());
            purchase.root = view;
            purchase.pane = pane;

            //  set super refresh btn
            model.setBtnRefresh(btnRefresh);
        });

        //  table view OnMouseClicked Event
        tblPurchase.setOnMouseClicked(e -> {
            // Only a double click opens the detail view; single clicks just select.
            if (e.getClickCount() == 2) {
                // This local list shadows the model field, which is why the detail view is built
                // with this.model.
                ObservableList<PurchaseReturnDetailModel> model = tblPurchase.getSelectionModel().getSelectedItems();
                //  alert
                if (model.isEmpty()) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("no_row_selected"));
                } else {
                    pane.setVisible(true);
                    PurchaseReturnOverAllDetail purchaseOverAll = new PurchaseReturnOverAllDetail(this.model);
                    view.getChildren().add(purchaseOverAll.getView());
                    purchaseOverAll.root = view;
                    purchaseOverAll.pane = pane;

                    // Each selected row overwrites the header text and purchaseId, so with several
                    // rows selected the last one wins. For id 12 with a null order number, the
                    // header ends in "... : 12 | <order_no>: " with nothing after it.
                    for (PurchaseReturnDetailModel model1 : model) {
                        String orderNo = model1.getOrderNo();
                        purchaseOverAll.lblHader.setText(hTrans.trans("purchase_return_details") + " : " + hTrans.trans("p_id") + ": " + model1.getId() + " | " + hTrans.trans("order_no") + ": " + (orderNo == null ? "" : orderNo));
                        purchaseOverAll.purchaseId = model1.getId();
                    }
                }
            }
        });

        //  get table function
        Func fn = new Func(model);
        // Both calls register the table under the key "tblPurchaseReturn".
        fn.getTForRead(tblPurchase, "tblPurchaseReturn");
        fn.getTForWrite(tblPurchase, "tblPurchaseReturn");

        //  get cellfactory
        cellFactory();

        //  refresh
        refresh();

        //  btn refesh 
        btnRefresh.setOnAction(e -> {
            // Besides reloading the table, rebuilds all three suggestion lists so returns added
            // since the last load appear in the popups.
            refresh();

            orderNoAutoFill();
            purchaseIdAutoFill();
            supplierAutoFill();
        });

        //  search record
        InvalidationListener dpkEndDateListener = e -> refresh();
        // Setting a start date reloads only when an end date already exists, then enables the end
        // picker and attaches its listener. Clearing the start date detaches that listener before
        // nulling the end date, so nulling it does not trigger another reload, and then disables
        // the picker.
        ChangeListener dpkStartDateListener = (e, ov, nv) -> {
            if (dpkEndDate.getValue() != null) {
                refresh();
            }
            if (nv != null) {
                dpkEndDate.setDisable(false);
                dpkEndDate.valueProperty().addListener(dpkEndDateListener);
            } else {
                dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
                dpkEndDate.setValue(null);
                dpkEndDate.setDisable(true);
            }
        };
        dpkStartDate.valueProperty().addListener(dpkStartDateListener);
        // Runs SearchRecord's check on the new combo value before reloading.
        InvalidationListener cbxSearchRecordListener = e -> {
            searchRecord.checkComboBoxVal();
            refresh();
        };
        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

        //  hot keys for order detail
        hView.buttonShortcut(null, null, null, null, null, null);

        //  clear date criteria
        btnClose.setOnAction(e -> {
            // Each listener is detached around its programmatic reset, so defaulting the combo and
            // clearing the start date do not each fire a reload. The single refresh at the end
            // covers all the resets.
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

            // The end-date listener is removed and not re-added here. The start-date listener
            // attaches it again once a new start date is picked.
            dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
            dpkEndDate.setValue(null);
            dpkEndDate.setDisable(true);
            txtSearchBySupplier.clear();
            txtOrder.clear();
            txtPurchaseId.clear();
            refresh();
        });

        //  set txtfields to allow number only
        restrictTextFields();
    }

    //  set txtfields to allow number only
    private void restrictTextFields() {
        InputRestrict input = new InputRestrict();
        // Only the purchase id field is limited to numeric key input; the order number field
        // accepts any typed text.
        txtPurchaseId.addEventFilter(KeyEvent.KEY_TYPED, input.numeric_validation());
    }

    //  auto fill
    private void orderNoAutoFill() {
        SQL sql = new SQL(model);
        // Each auto-fill opens its own connection, which try-with-resources closes. A SQLException
        // is only logged, and setAutoList is then not reached, so the popup keeps whatever it held
        // before.
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList();

            //  order no
            String q = "SELECT order_no FROM tbl_purchase_return WHERE order_no != 0";
            ResultSet rs = dbCon.csExecuteQuery(con, q);
            while (rs.next()) {
                list.add(rs.getString("order_no"));
            }
            //  settings auto list
            sql.setAutoList(txtOrder, list, orderNoAutoList, this::refresh);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    //  auto fill
    private void purchaseIdAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList();

            //  purchase return id
            String q = "SELECT id FROM tbl_purchase_return";
            ResultSet rs = dbCon.csExecuteQuery(con, q);
            while (rs.next()) {
                list.add(rs.getString("id"));
            }
            //  settings auto list
            sql.setAutoList(txtPurchaseId, list, purchaseIdAutoList, this::refresh);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    //  auto fill
    private void supplierAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList();

            //  supplier
            String q = "SELECT DISTINCT(name) FROM tbl_supplier, tbl_purchase_return WHERE tbl_purchase_return.supplier_id = tbl_supplier.id";
            ResultSet rs = dbCon.csExecuteQuery(con, q);
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            //  settings auto list
            sql.setAutoList(txtSearchBySupplier, list, supplierAutoList, this::refresh);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    //  refresh
    private void refresh() {
        Func fn = new Func(model);
        // Read before setItems replaces the list; it is -1 when no row is selected. That index is
        // then handed to selectTableRow.
        int tableRow = tblPurchase.getSelectionModel().getSelectedIndex();
        //  get list
        ObservableList<PurchaseReturnDetailModel> list = getOrderlList();
        //  set value
        tblPurchase.setItems(list);
        fn.selectTableRow(tblPurchase, tableRow);
    }

    //  get list
    private ObservableList<PurchaseReturnDetailModel> getOrderlList() {
        // On a SQLException the list returned is empty or partly filled, and the table shows what
        // was collected.
        ObservableList<PurchaseReturnDetailModel> list = FXCollections.observableArrayList();
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            //  get list
            double qty = 0 ;
            // Supplier text and date criteria are built into the string. The id and order filters
            // below are appended as placeholders. The CASE column mirrors the discount choice made
            // in Java below, although Java reads the raw columns instead.
            String query = "SELECT pr.id, pr.date, pr.order_no, s.name, pr.payable, pr.paid, pr.discount_in_amt,"
                    + "pr.discount_in_per, "
                    + "\tCASE "
                    + "\tWHEN pr.discount_in_amt = 0 THEN pr.discount_in_per "
                    + "\tELSE pr.discount_in_amt "
                    + "\tEND discount, pr.tax, pr.description, pr.payment_method, pr.bank_name,"
                    + " pr.slip_no, pr.invoice_no  FROM tbl_purchase_return AS pr"
                    + " LEFT JOIN tbl_supplier AS s ON pr.supplier_id = s.id "
                    + " WHERE s.name LIKE " + sql.getLString(txtSearchBySupplier) + " "
                    + searchRecord.getDateCriteria("pr.date");
            // Values are collected in the same order their placeholders are appended. JDBC numbers
            // placeholders from 1, so the i-th value is bound at i + 1.
            ArrayList<String> params = new ArrayList<>();
            //  purchase id
            if (!txtPurchaseId.getText().isEmpty()) {
                // With id "7" and order "A1", the query gains " AND pr.id = ? AND pr.order_no = ?"
                // and params becomes ["7", "A1"].
                query += " AND pr.id = ?";
                params.add(txtPurchaseId.getText());
            }
            //  order no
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
               String invoiceNo=rs.getString("invoice_no");
                double discount = 0.0;
                double tax = rs.getDouble("tax");
                double payable = rs.getDouble("payable");
                double paid = rs.getDouble("paid");

                // Uses the fixed amount when it is non-zero, otherwise the percentage.
                // discount_in_amt 0 with discount_in_per 5 gives 5, and discount_in_amt 250 gives
                // 250, so the column can hold either kind of value.
                if (rs.getDouble("discount_in_amt") == 0) {
                    discount = rs.getDouble("discount_in_per");
                } else {
                    discount = rs.getDouble("discount_in_amt");
                }

                // Payable 1000 with paid 600 gives a balance of 400. Paying more than payable
                // gives a negative balance.
                double balance = (payable - paid);
                String description = rs.getString("description");
                String paymentMethod = rs.getString("payment_method");
                String bankName = rs.getString("bank_name");
                String slipNo = rs.getString("slip_no");
                
            	// Reset for each row so the sum covers only this return. The detail rows are read
            	// on a separately opened connection while the outer result set is still being
            	// iterated.
            	qty = 0;
    			try (java.sql.Connection con1 = dbCon.getConnection()) {
    				ResultSet rs2 = dbCon.csExecuteQuery(con1, "SELECT * FROM tbl_purchase_return_detail where purchase_id = '"+rs.getInt("id")+"'");
    				while(rs2.next()) {
    					qty += rs2.getDouble("rec_qty");
    				}
    			}catch (SQLException ex) {
    				Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
    			}


                //  pass order model
                PurchaseReturnDetailModel orderModel = new PurchaseReturnDetailModel(id, date, orderNo,invoiceNo, supplierName,discount, tax, paid, balance, description, paymentMethod, bankName, slipNo);
                //  add
                list.add(orderModel);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * Each PropertyValueFactory name must match a property or getter on PurchaseReturnDetailModel.
     * If a name has no match, the column shows empty cells and no error is thrown.
     */
    private void cellFactory() {
        TableViewSerialNo views = new TableViewSerialNo();
        TableValueFormatter formatter = new TableValueFormatter();

        //  table cellfactory
        clmSrNo.setCellFactory(views.new LineNumbersCellFactory());
        clmPurId.setCellValueFactory(new PropertyValueFactory("id"));
        clmDate.setCellValueFactory(new PropertyValueFactory("date"));
        // The formatter is applied after the value factory, for the date column and each money
        // column.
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
