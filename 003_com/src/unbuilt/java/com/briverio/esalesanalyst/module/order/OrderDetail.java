/*
 * Shows a screen of purchase orders: a StackPane holding a vertical layout with a header of action
 * buttons, a row of search controls, a table of orders and a footer, plus a translucent overlay
 * pane above it. The constructor builds the helpers and calls initUI, which lays out the nodes
 * (fixed on desktop, rebuilt on each orientation change otherwise) and then calls load to wire
 * listeners, bind columns and fill the table. Every search control, autocomplete pick and the
 * refresh button leads to refresh, which rebuilds the table from getOrderlList. Add, edit and
 * double-click open a child screen stacked on the same root, sharing the root and the overlay pane
 * with it.
 */
package com.briverio.esalesanalyst.module.order;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.InputRestrict;
import com.briverio.esalesanalyst.helper.LoadingBar;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.SearchRecord;
import com.briverio.esalesanalyst.helper.TableValueFormatter;
import com.briverio.esalesanalyst.helper.TableViewSerialNo;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.order.overall.OrderOverAllDetail;
import com.briverio.esalesanalyst.setting.Setting;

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
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class OrderDetail {

    /**
     * Root node returned by getView; child screens are pushed onto its children above the overlay.
     */
    private final StackPane view; //main pane
    /**
     * Added after vbxMain, so it covers the list when made visible; child screens get a reference
     * to it.
     */
    private Pane pane;//flag pane
    private VBox vbxMain;//vbx content,header,tblCot,footer
    /**
     * Typed as Pane so either an HBox or a VBox can be assigned, depending on the layout in use.
     */
    private Pane hbxHeader;//label header
    private Pane content;// content of main vbx
    private HBox hbxButtons;
    private HBox hbxDatePicker;
    private HBox hbxSupplier;
    private JFXButton btnClose;
    private JFXDatePicker dpkStartDate;
    private JFXDatePicker dpkEndDate;
    private JFXTextField txtSearchByOrderNo;
    private JFXTextField txtSearchBySupplier;
    private JFXComboBox cbxSearchRecord;
    private Label lblhader;// lbl for show header
    private HBox hbxRight;
    public JFXButton btnAdd;// button for show next view to insert value
    private JFXButton btnEdit;//button for show next view to edit value
    private JFXButton btnReport;//button for report generate
    private JFXButton btnDelete;//button for delete value
    private JFXButton btnRefresh;//button for refresh table
    private HBox hbxFtrMain;//footer main
    private Label lblFtr;//label in footer
    private TableView<OrderDetailModel> tblOrder;//tbl for show value
    private TableColumn clmSerial;
    private TableColumn clmOrderNumber;
    private TableColumn clmOrderDate;
    private TableColumn clmSupplier;
    private TableColumn clmAdvancePaid;
    private TableColumn clmPaymentMethod;
    private TableColumn clmBankName;
    private TableColumn clmDiscription;

    /**
     * Created once and refilled by setAutoList each time the order and supplier lists are
     * reloaded.
     */
    private final JFXAutoCompletePopup orderNoAutoFill;
    private final JFXAutoCompletePopup supplierAutoList;

    private Model model;
    private SearchRecord searchRecord;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    /**
     * The view field is assigned inside the initUI argument, so it is set before initUI runs;
     * every helper shares this model.
     */
    public OrderDetail(Model model) {
        this.model = model;
        searchRecord = new SearchRecord(model);
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new Connection(model);
        orderNoAutoFill = new JFXAutoCompletePopup<>();
        supplierAutoList = new JFXAutoCompletePopup<>();
        initUI(view = new StackPane());
    }

    private void initUI(StackPane view) {
        pane = new Pane();
        vbxMain = new VBox(10);
        // Desktop builds the header and search row now; the other branch only prepares the row
        // boxes that the orientation callbacks fill later.
        if (Setting.DESKTOP_RUN) {
            hbxHeader = new HBox();
            content = new HBox();
        } else {
            hbxButtons = new HBox(10);
            hbxDatePicker = new HBox(10);
            hbxSupplier = new HBox(10);
            vbxMain.getStyleClass().add("view-form");
            hbxButtons.setStyle("-fx-alignment:center;");
            hbxDatePicker.setStyle("-fx-alignment:center;");
            hbxSupplier.setStyle("-fx-alignment:center;");
        }
        btnClose = new JFXButton("X");
        // The search combo box and both date pickers come from searchRecord, so the date clause it
        // builds and checkComboBoxVal read the same controls shown here.
        cbxSearchRecord = searchRecord.getComboBoxCriteria();
        dpkStartDate = searchRecord.getStartDateCriteria();
        dpkEndDate = searchRecord.getEndDateCriteria();
        txtSearchByOrderNo = new JFXTextField();
        txtSearchBySupplier = new JFXTextField();
        txtSearchByOrderNo.setId("id");
        txtSearchBySupplier.setId("name");
        hbxRight = new HBox();
        hbxFtrMain = new HBox(10);
        lblFtr = new Label();
        tblOrder = new TableView<>();
        lblhader = new Label(hTrans.trans("order_details"));
        btnAdd = new JFXButton(hTrans.trans("add"));
        btnEdit = new JFXButton(hTrans.trans("edit"));
        btnReport = new JFXButton(hTrans.trans("report"));
        btnDelete = new JFXButton(hTrans.trans("delete"));
        btnRefresh = new JFXButton(hTrans.trans("refresh"));
        clmSerial = new TableColumn(hTrans.trans("serial"));
        clmOrderNumber = new TableColumn(hTrans.trans("order_no"));
        clmOrderDate = new TableColumn(hTrans.trans("date"));
        clmSupplier = new TableColumn(hTrans.trans("supplier_name"));
        clmAdvancePaid = new TableColumn(hTrans.trans("advance_paid"));
        clmPaymentMethod = new TableColumn(hTrans.trans("pay_method_without_star"));
        clmBankName = new TableColumn(hTrans.trans("bank_name"));
        clmDiscription = new TableColumn(hTrans.trans("description"));

        txtSearchByOrderNo.setPromptText(hTrans.trans("order_no"));
        txtSearchBySupplier.setPromptText(hTrans.trans("supplier_name"));
        // The Urdu language gets its own style classes for the button bar and the header.
        if ("Urdu".equals(model.getLanguageName())) {
            hbxRight.getStyleClass().add("hbxRight-ur");
        } else {
            hbxRight.getStyleClass().add("hbxRight");
        }
        view.setStyle("-fx-background-color: #DBE0E7");
        // A black overlay at 30% opacity stays hidden until a child screen opens.
        pane.setStyle("-fx-background-color: black; -fx-opacity: 0.30");
        pane.setVisible(false);
        vbxMain.setPadding(new Insets(20));
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        VBox.setVgrow(tblOrder, Priority.ALWAYS);
        tblOrder.setTableMenuButtonVisible(true);
        hbxFtrMain.setPadding(new Insets(10));
        hbxFtrMain.setAlignment(Pos.CENTER);
        hbxFtrMain.setStyle("-fx-background-color: white;");

        tblOrder.getColumns().addAll(clmSerial, clmOrderNumber, clmOrderDate, clmSupplier, clmAdvancePaid, clmPaymentMethod, clmBankName, clmDiscription);

        // Binding managed to visible means the hidden delete button takes no space in the button
        // bar.
        btnDelete.setVisible(false);
        btnDelete.managedProperty().bind(btnDelete.visibleProperty());

        hbxRight.getChildren().addAll(btnAdd, btnEdit, btnDelete, btnReport, btnRefresh);
        hbxFtrMain.getChildren().addAll(lblFtr);

        if (Setting.DESKTOP_RUN) {
            if ("Urdu".equals(model.getLanguageName())) {
                hbxHeader.getStyleClass().add("header-ur");
            } else {
                hbxHeader.getStyleClass().add("header");
            }
            content.getStyleClass().add("hbx-content");
            hbxHeader.getChildren().addAll(lblhader, hbxRight);
            content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtSearchByOrderNo, txtSearchBySupplier);

            vbxMain.getChildren().addAll(hbxHeader, content, tblOrder, hbxFtrMain);
        } else {

            // The first callback puts all search controls in one row; the second stacks them in
            // three rows. Each clears vbxMain and creates new hbxHeader and content boxes, so the
            // fields always point at the latest containers. Re-adding a node to a new parent
            // removes it from its old one in JavaFX, so the shared controls move rather than
            // duplicate.
            PlatformSpecific.runOnOrientationChanged(
                    () -> {
                        vbxMain.getChildren().clear();

                        hbxHeader = new HBox();
                        content = new HBox(15);

                        content.setPadding(new Insets(10));

                        hbxHeader.getStyleClass().add("header");
                        content.setStyle("-fx-background-color: white;");

                        hbxHeader.getChildren().addAll(lblhader, hbxRight);
                        content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtSearchByOrderNo, txtSearchBySupplier);

                        vbxMain.getChildren().addAll(hbxHeader, content, tblOrder, hbxFtrMain);
                    },
                    () -> {
                        // The row boxes are cleared first so the controls can be added to them
                        // again without duplicates.
                        hbxDatePicker.getChildren().clear();
                        hbxSupplier.getChildren().clear();
                        hbxButtons.getChildren().clear();
                        vbxMain.getChildren().clear();

                        hbxHeader = new VBox();
                        content = new VBox(15);

                        content.setPadding(new Insets(10));

                        content.setStyle("-fx-background-color: white;");
                        hbxHeader.getStyleClass().add("header");

                        // Each control grows to share its row's width equally.
                        HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);
                        HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                        HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                        HBox.setHgrow(txtSearchByOrderNo, Priority.ALWAYS);
                        HBox.setHgrow(txtSearchBySupplier, Priority.ALWAYS);

                        hbxHeader.getChildren().addAll(lblhader, hbxRight);
                        hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);
                        hbxSupplier.getChildren().addAll(txtSearchByOrderNo, txtSearchBySupplier);
                        hbxButtons.getChildren().addAll(cbxSearchRecord, btnClose);
                        content.getChildren().addAll(hbxButtons, hbxDatePicker, hbxSupplier);

                        // This layout leaves out the footer hbxFtrMain.
                        vbxMain.getChildren().addAll(hbxHeader, content, tblOrder);
                        // The date row collapses together with the start-date picker, for example
                        // when btnClose hides it.
                        hbxDatePicker.managedProperty().bind(dpkStartDate.visibleProperty());
                    });
        }

        // vbxMain goes first and the overlay pane second, so the pane is drawn on top.
        view.getChildren().addAll(vbxMain, pane);
        hView.getUserPermissions(view, content, tblOrder, btnAdd, btnEdit, null, btnReport, btnRefresh, 4);
        load();
    }

    public StackPane getView() {
        return view;
    }

    /**
     * The listeners and autocomplete lists are set up before the first refresh fills the table.
     */
    private void load() {
        otherVariableActions();
        cellFactory();
        refresh();
        restrictTextFields();
        hView.buttonShortcut(null, null, null, null, null, null);
        Func fn = new Func(model);
        fn.getTForRead(tblOrder, "tblOrder");
        fn.getTForWrite(tblOrder, "tblOrder");
    }

    /**
     * A KEY_TYPED event filter runs before the field handles the key, so characters are checked
     * before they are inserted.
     */
    private void restrictTextFields() {
        InputRestrict input = new InputRestrict();
        txtSearchByOrderNo.addEventFilter(KeyEvent.KEY_TYPED, input.numeric_validation());

    }

    /**
     * Loads every order number into the autocomplete popup; choosing a suggestion reruns refresh.
     * The connection is closed by try-with-resources, and a failure is only logged.
     */
    private void orderNoAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT order_no FROM tbl_order");
            while (rs.next()) {
                list.add(rs.getString("order_no"));
            }
            sql.setAutoList(txtSearchByOrderNo, list, orderNoAutoFill, () -> {
                refresh();
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void supplierAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // The inner join with DISTINCT lists each supplier name once, and only suppliers that
            // have at least one order.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(s.name) FROM tbl_supplier AS s INNER JOIN tbl_order AS o ON o.supplier_id = s.id");
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            sql.setAutoList(txtSearchBySupplier, list, supplierAutoList, () -> {
                refresh();
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Keeps the selected index, not the selected order. After a reload the row at that position is
     * reselected; for example, index 2 stays selected even if a filter changed which order sits
     * there.
     */
    private void refresh() {
        Func fn = new Func(model);
        int tableRow = tblOrder.getSelectionModel().getSelectedIndex();
        ObservableList<OrderDetailModel> list = getOrderlList();
        tblOrder.setItems(list);
        fn.selectTableRow(tblOrder, tableRow);
    }

    /**
     * Builds one OrderDetailModel per order row that matches the supplier text, the date criteria
     * and the order-number field.
     */
    private ObservableList<OrderDetailModel> getOrderlList() {
        ObservableList<OrderDetailModel> list = FXCollections.observableArrayList();
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            // getLString formats the supplier text for the LIKE test, and getDateCriteria adds the
            // clause on o.date chosen through the combo box and date pickers.
            String query = "SELECT o.order_no, o.date, o.payment_method, o.bank_name, o.description, "
                    + "o.adv_payment, s.name "
                    + "FROM tbl_order AS o "
                    + "LEFT JOIN tbl_supplier AS s "
                    + "ON o.supplier_id = s.id "
                    + "WHERE s.name LIKE " + sql.getLString(txtSearchBySupplier) + ""
                    + searchRecord.getDateCriteria("o.date");
            String orderNoText = txtSearchByOrderNo.getText();
            // For the text 42 the query ends with AND o.order_no = 42; an empty field adds
            // nothing.
            if (!orderNoText.isEmpty()) {
                // only plain digits go into the query; any other text matches no order
                query = query + (orderNoText.matches("\\d+") ? " AND o.order_no = " + orderNoText : " AND 1 = 0");
            }
            ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {
                int orderNo = rs.getInt("order_no");
                LocalDate date = sql.getDateFormat(rs, "date");
                String paymentMethod = rs.getString("payment_method");
                String bankName = rs.getString("bank_name");
                String description = rs.getString("description");
                double advPayment = rs.getDouble("adv_payment");
                String supplierName = rs.getString("name");
                // Sums the quantities of the order's detail lines on a second connection while the
                // outer result set is still open. Lines of 2.0 and 3.5 give 5.0, and an order with
                // no lines keeps 0.0. If this query fails, the error is logged and the row keeps
                // whatever sum was reached.
                double qty = 0.0;
                try (java.sql.Connection con1 = dbCon.getConnection()) {
                    ResultSet rs2 = dbCon.csExecuteQuery(con1, "SELECT qty FROM tbl_order_detail WHERE order_no = " + orderNo + "");
                    while (rs2.next()) {
                        qty = qty + rs2.getDouble("qty");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                OrderDetailModel orderModel = new OrderDetailModel(orderNo, date, supplierName, qty, advPayment, paymentMethod, bankName, description);
                list.add(orderModel);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * Each PropertyValueFactory name must match a getter or property on OrderDetailModel. For
     * example, advAmount resolves to getAdvAmount, which is also used by the edit handler.
     */
    private void cellFactory() {
        TableViewSerialNo views = new TableViewSerialNo();
        TableValueFormatter formatter = new TableValueFormatter();

        // The serial column uses a line-number cell factory, so numbers follow the displayed
        // position rather than any order field.
        clmSerial.setCellFactory(views.new LineNumbersCellFactory<>());
        clmOrderNumber.setCellValueFactory(new PropertyValueFactory<>("orderNo"));
        clmOrderDate.setCellValueFactory(new PropertyValueFactory<>("date"));
        // The formatter is applied after the value factory so the date column displays a formatted
        // date.
        formatter.getClmReturnValueDate(clmOrderDate);
        clmSupplier.setCellValueFactory(new PropertyValueFactory<>("supplierName"));
        clmAdvancePaid.setCellValueFactory(new PropertyValueFactory<>("advAmount"));
        formatter.getClmReturnValueAmount(clmAdvancePaid);
        clmPaymentMethod.setCellValueFactory(new PropertyValueFactory<>("paymentMethod"));
        clmBankName.setCellValueFactory(new PropertyValueFactory<>("bankName"));
        clmDiscription.setCellValueFactory(new PropertyValueFactory<>("description"));

    }

    /**
     * Registers all event handling. It also loads both autocomplete lists once at startup.
     */
    private void otherVariableActions() {
        orderNoAutoFill();
        supplierAutoFill();
        // Attached to the end-date picker only once a start date exists, so changing the end date
        // refreshes only when the range has a start.
        InvalidationListener dpkEndDateListener = e -> {
            refresh();
        };
        // A new start date enables the end picker and attaches its listener. Clearing the start
        // date detaches that listener before clearing and disabling the end date, so the clear
        // triggers no extra refresh. Refresh runs here only when an end date is already set.
        ChangeListener dpkStartDateListener = (observable, oldValue, newValue) -> {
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
        // checkComboBoxVal runs before refresh so the table is queried with the criteria the new
        // combo value selects.
        InvalidationListener cbxSearchRecordListener = es -> {
            searchRecord.checkComboBoxVal();
            refresh();
        };
        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);
        // Resets every filter. Each listener is removed while its control is reset and then
        // re-attached, so the resets cause no intermediate reloads. A single refresh at the end
        // reloads the table.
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
            // The end-date listener stays detached; it is attached again only when a new start
            // date is picked.
            dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
            dpkEndDate.setValue(null);
            dpkEndDate.setDisable(true);
            txtSearchByOrderNo.clear();
            txtSearchBySupplier.clear();
            refresh();
        });
        // Opens the insert screen on top of this one, hands it the root and overlay pane, and
        // shows the overlay. It also stores btnRefresh in the shared model.
        btnAdd.setOnAction(event -> {
            OrderInsert booking = new OrderInsert(model);
            view.getChildren().add(booking.getView());
            booking.root = view;
            booking.pane = pane;
            pane.setVisible(true);
            booking.view.setStyle("-fx-background-color:transparent");
            model.setBtnRefresh(btnRefresh);
        });
        btnEdit.setOnAction(event -> {
            // This local variable shadows the model field, so this.model is used for the helpers
            // below.
            OrderDetailModel model = tblOrder.getSelectionModel().getSelectedItem();
            if (model == null) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("no_row_selected"));
            } else {
                // Opens the same insert screen in edit mode. The selected order's number, supplier
                // and advance payment are copied into it; the advance is wrapped in an
                // AtomicReference.
                OrderInsert booking = new OrderInsert(this.model);
                view.getChildren().add(booking.getView());
                booking.lblHeader.setText(hTrans.trans("mc_order_edit_cm"));
                booking.root = view;
                booking.pane = pane;
                booking.isEdit = true;
                pane.setVisible(true);
                booking.view.setStyle("-fx-background-color:transparent");
                ObservableList<OrderDetailModel> sel = tblOrder.getSelectionModel().getSelectedItems();
                // If several rows are selected, each one overwrites these fields, so the last
                // selected item is the one edited.
                for (OrderDetailModel model1 : sel) {
                    booking.orderNo = model1.getOrderNo();
                    booking.supplierName = model1.getSupplierName();
                    booking.advPayment = new AtomicReference<>(Double.valueOf(model1.getAdvAmount()));
                }
                this.model.setBtnRefresh(btnRefresh);
            }
        });
        tblOrder.setOnMouseClicked((MouseEvent event) -> {
            if (event.getClickCount() == 2) { // checking for double mouse click
                // A double-click opens the overall detail screen for the selected order, titled
                // for example "order_details : 42" after translation, with the overlay shown
                // beneath it.
                ObservableList<OrderDetailModel> model = tblOrder.getSelectionModel().getSelectedItems();
                if (model.isEmpty()) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("no_row_selected"));
                } else {
                    pane.setVisible(true);
                    OrderOverAllDetail orderOverAll = new OrderOverAllDetail(this.model);
                    view.getChildren().add(orderOverAll.getView());
                    orderOverAll.root = view;
                    orderOverAll.pane = pane;
                    for (OrderDetailModel model1 : model) {
                        orderOverAll.orderNo = model1.getOrderNo();
                        orderOverAll.lblHader.setText(hTrans.trans("order_details") + " : " + model1.getOrderNo());
                    }
                }
            }
        });
        // Besides reloading the table, this reloads both autocomplete lists so new orders and
        // suppliers become suggestions.
        btnRefresh.setOnAction(event -> {
            refresh();
            orderNoAutoFill();
            supplierAutoFill();
        });
        // A selection is required, but the report receives the whole table and the current
        // criteria controls. It is built inside LoadingBar.task, whose progress view is pushed
        // onto the root.
        btnReport.setOnAction(event -> {
            OrderDetailModel model = tblOrder.getSelectionModel().getSelectedItem();
            if (model == null) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_report"), hTrans.trans("no_row_selected"));
            } else {
                LoadingBar progressBar = new LoadingBar(this.model);
                view.getChildren().add(progressBar.getView());
                progressBar.task(view, () -> {
                    OrderDetailReport report = new OrderDetailReport(this.model, tblOrder, cbxSearchRecord, dpkStartDate, dpkEndDate);
                    report.reportGenerate();
                });
            }
        });
    }

}
