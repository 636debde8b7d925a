/*
 * Lists item-wise sale returns in a filterable table and lets the user add, edit, inspect and
 * print them. The constructor creates helpers from the shared model. initUI then lays out the
 * controls for desktop or for the two mobile orientation layouts, and calls load, which fills the
 * table, binds the columns and wires the listeners. Every filter change (period combo box, date
 * range, customer, area, return number) leads back to refresh, which rebuilds the query in
 * getInvoiceList and restores the selected row index. Printing goes through create_Invoice_bill,
 * which collects header values from calculateBalance and calcPreviousBalance and line items from
 * getTableList, then hands them to the receipt service.
 */
package com.briverio.esalesanalyst.module.item_wise_return;

import com.gluonhq.charm.down.Services;
import com.gluonhq.charm.down.plugins.ReceiptBillService;
import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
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
import com.briverio.esalesanalyst.module.item_wise_return.insert.ItemWiseReturnInsert;
import com.briverio.esalesanalyst.module.item_wise_return.overall.ItemWiseReturnOverallDetail;
import com.briverio.esalesanalyst.module.item_wise_return.overall.ItemWiseReturnOverallModel;
import com.briverio.esalesanalyst.setting.Setting;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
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

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

/**
 * Each instance owns one StackPane root. The insert, edit and overall-detail panels are pushed
 * onto it as extra children, so they appear layered above the list.
 */
public class ItemWiseReturnDetail {

    /**
     * Final, and assigned inside the constructor's call to initUI, so it is set before any layout
     * code runs.
     */
    private final StackPane view;
    private VBox vbxMain;
    /**
     * hbxHeader and content are typed as Pane so they can hold either an HBox or a VBox. On
     * mobile, the orientation callbacks replace them with new instances each time they run.
     */
    private Pane hbxHeader;
    private Pane content;
    private JFXButton btnClose;
    private HBox hbxButtons;
    private HBox hbxDatePicker;
    private HBox hbxCustomerArea;
    public JFXButton btnAdd;
    private JFXButton btnEdit;
    private JFXButton btnRefresh;

    private JFXComboBox cbxSearchRecord;
    private JFXDatePicker dpkStartDate;
    private JFXDatePicker dpkEndDate;
    private JFXTextField txtCustomer;
    private JFXTextField txtCustomerArea;
    private JFXTextField txtInvoiceNo;

    private Label labelhader;
    private HBox hbxRight;

    /**
     * Semi-transparent black overlay, hidden at first. It is made visible before the
     * overall-detail panel opens and is also handed to the edit screen.
     */
    private Pane pane;

    /**
     * Rows come from getInvoiceList, and cellFactory binds each column to a property of
     * ItemWiseReturnDetailModel.
     */
    private TableView<ItemWiseReturnDetailModel> tblInvoice;
    private TableColumn clmSerial;
    private TableColumn clmDate;
    private TableColumn clmCustomerName;
    private TableColumn clmCustomerArea;
    private TableColumn clmTotalBill;
    private TableColumn clmPrint;
    private TableColumn clmReport;

    private Model model;
    private SearchRecord searchRecord;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;


    /**
     * Every helper receives the same model, so translations, permissions, search criteria and
     * database access share its settings. initUI is called last because it reads all of these
     * helpers.
     */
    public ItemWiseReturnDetail(Model model) {
        this.model = model;
        searchRecord = new SearchRecord(model);
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new Connection(model);
        // The assignment inside the argument sets the final field and passes the same StackPane on
        // to initUI.
        initUI(this.view = new StackPane());
    }

    private void initUI(StackPane view) {
        view.setStyle("-fx-background-color: #DBE0E7");
        vbxMain = new VBox(10);
        vbxMain.setPadding(new Insets(20));

        pane = new Pane();

        // On desktop the header and filter rows are created once here. On mobile only the sub-row
        // boxes are made now, and the header and content panes are created later by the
        // orientation callbacks.
        if (Setting.DESKTOP_RUN) {
            hbxHeader = new HBox();
            content = new HBox();
        } else {
            hbxButtons = new HBox(10);
            hbxDatePicker = new HBox(10);
            hbxCustomerArea = new HBox(10);
            vbxMain.getStyleClass().add("view-form");

            hbxButtons.setStyle("-fx-alignment:center;");
            hbxDatePicker.setStyle("-fx-alignment:center;");
            hbxCustomerArea.setStyle("-fx-alignment:center;");
        }
        btnClose = new JFXButton("X");
        // The period combo box and both date pickers come from SearchRecord, which later turns
        // their values into the date clause appended in getInvoiceList.
        cbxSearchRecord = searchRecord.getComboBoxCriteria();
        dpkStartDate = searchRecord.getStartDateCriteria();
        dpkEndDate = searchRecord.getEndDateCriteria();
        txtCustomer = new JFXTextField();
        txtCustomer.setId("name");
        txtCustomerArea = new JFXTextField();
        txtCustomerArea.setId("area");
        txtInvoiceNo = new JFXTextField();
        txtInvoiceNo.setId("id");
        hbxRight = new HBox();

        pane.setStyle("-fx-background-color: black; -fx-opacity: 0.30");
        pane.setVisible(false);


        tblInvoice = new TableView<>();

        labelhader = new Label(hTrans.trans("sale_item_return"));
        labelhader.setStyle("-fx-text-fill: black;");
        btnAdd = new JFXButton(hTrans.trans("add"));
        btnEdit = new JFXButton(hTrans.trans("edit"));
        btnRefresh = new JFXButton(hTrans.trans("refresh"));


        clmSerial = new TableColumn(hTrans.trans("serial"));
        clmDate = new TableColumn(hTrans.trans("date"));
        clmCustomerName = new TableColumn(hTrans.trans("customer_name"));
        clmCustomerArea = new TableColumn(hTrans.trans("area"));
        clmTotalBill = new TableColumn(hTrans.trans("total_bill"));
        clmPrint = new TableColumn(hTrans.trans("print"));
        clmReport = new TableColumn(hTrans.trans("report"));


        txtCustomer.setPromptText(hTrans.trans("by_customer_name"));
        txtCustomerArea.setPromptText(hTrans.trans("by_customer_area"));
        txtInvoiceNo.setPromptText(hTrans.trans("by_invoice_no"));

        tblInvoice.setPlaceholder(new Label(hTrans.trans("no_content")));


        // hbxHeader is only created in the desktop branch above. The Urdu header style here is
        // applied only when it exists.
        if ("Urdu".equals(model.getLanguageName())) {
            if (hbxHeader != null) {
                hbxHeader.getStyleClass().add("header-ur");
            }
            hbxRight.getStyleClass().add("hbxRight-ur");
        } else {
            hbxRight.getStyleClass().add("hbxRight");
        }
        tblInvoice.setMinHeight(85);
        VBox.setVgrow(tblInvoice, Priority.ALWAYS);
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        tblInvoice.setTableMenuButtonVisible(true);
        tblInvoice.setPrefWidth(500);


        // The order given here sets the left-to-right order of the columns.
        tblInvoice.getColumns().addAll(clmSerial, clmDate, clmCustomerName, clmCustomerArea, clmTotalBill,clmPrint,clmReport);

        hbxRight.getChildren().addAll(btnAdd, btnEdit, btnRefresh);

        // Desktop layout has three rows: a header with the title and the add/edit/refresh buttons,
        // a filter row with the close button, period box, two date pickers and three text filters,
        // and then the table.
        if (Setting.DESKTOP_RUN) {
            if ("Urdu".equals(model.getLanguageName())) {
                hbxHeader.getStyleClass().add("header-ur");
            } else {
                hbxHeader.getStyleClass().add("header");
            }
            content.getStyleClass().add("hbx-content");
            hbxHeader.getChildren().addAll(labelhader, hbxRight);
            content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtCustomer, txtCustomerArea, txtInvoiceNo);
            vbxMain.getChildren().addAll(hbxHeader, content, tblInvoice);
        } else {
            btnAdd.setText(hTrans.trans("add"));
            btnEdit.setText(hTrans.trans("edit"));
            // Two layouts are handed over. One puts all filters in a single horizontal row. The
            // other stacks them, grouping the date pickers, the area and number fields, and the
            // combo box with the close button into their own sub-rows.
            PlatformSpecific.runOnOrientationChanged(
                    () -> {
                        // New panes are created on every call and vbxMain is emptied first. A
                        // JavaFX node can have only one parent, so re-adding the shared controls
                        // moves them into the new layout.
                        content = new HBox();
                        hbxHeader = new HBox();
                        content.getChildren().clear();
                        vbxMain.getChildren().clear();
                        hbxHeader.getChildren().clear();

                        hbxHeader.getStyleClass().add("header");
                        content.getStyleClass().add("hbx-content");

                        hbxHeader.getChildren().addAll(labelhader, hbxRight);
                        content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtCustomer, txtCustomerArea, txtInvoiceNo);
                        vbxMain.getChildren().addAll(hbxHeader, content, tblInvoice);
                    },
                    () -> {
                        content = new VBox();
                        hbxHeader = new VBox();
                        vbxMain.getChildren().clear();
                        hbxHeader.getChildren().clear();
                        content.getChildren().clear();

                        // Hgrow lets these controls stretch to fill the width of their sub-rows in
                        // the stacked layout.
                        HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                        HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                        HBox.setHgrow(txtCustomerArea, Priority.ALWAYS);
                        HBox.setHgrow(txtInvoiceNo, Priority.ALWAYS);
                        HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);


                        hbxHeader.getStyleClass().add("header");
                        content.getStyleClass().add("hbx-content");

                        // Managed follows the start picker's visibility, so when the start picker
                        // is hidden the whole date row stops taking layout space.
                        hbxDatePicker.managedProperty().bind(dpkStartDate.visibleProperty());

                        hbxHeader.getChildren().addAll(labelhader, hbxRight);
                        hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);
                        hbxCustomerArea.getChildren().addAll(txtCustomerArea, txtInvoiceNo);
                        hbxButtons.getChildren().addAll(cbxSearchRecord, btnClose);
                        content.getChildren().addAll(hbxButtons, hbxDatePicker, txtCustomer, hbxCustomerArea);
                        vbxMain.getChildren().addAll(hbxHeader, content, tblInvoice);
                    }
            );
        }
        // The overlay is added after vbxMain, so it sits on top of the list when it is made
        // visible.
        view.getChildren().addAll(vbxMain, pane);

        load();
        // Permissions are applied after load, so View receives the finished table and the buttons
        // with their handlers already wired.
        hView.getUserPermissions(view, content, tblInvoice, btnAdd, btnEdit, null, null, btnRefresh, 2);
    }

    public StackPane getView() {
        return view;
    }

    /**
     * The selected index is read before the items are replaced, because a new item list drops the
     * selection. Func.selectTableRow then reselects by position, not by return, so after a filter
     * change the same position may hold a different return.
     */
    private void refresh() {
        final Func fn = new Func(model);
        int tableRow = tblInvoice.getSelectionModel().getSelectedIndex();
        ObservableList<ItemWiseReturnDetailModel> list = getInvoiceList();
        this.tblInvoice.setItems(list);
        fn.selectTableRow(this.tblInvoice, tableRow);
    }

    /**
     * COALESCE makes returns that have no customer compare as empty text rather than NULL. LIKE
     * never matches NULL, so without it the LEFT JOIN rows with no customer would always be
     * filtered out.
     */
    private ObservableList<ItemWiseReturnDetailModel> getInvoiceList() {
        ObservableList<ItemWiseReturnDetailModel> list = FXCollections.observableArrayList();

        SQL sql = new SQL(model);
        final LoadingBar loadingBar = new LoadingBar(model);

        String qry = "SELECT i.id, i.date, i.payable, "
                + "CASE WHEN c.name IS NULL THEN '' ELSE c.name END AS name, "
                + "CASE WHEN c.area IS NULL THEN '' ELSE c.area END AS area, "
                + "c.id AS c_id "
                + "FROM tbl_item_wise_return AS i "
                + "LEFT JOIN tbl_customer AS c ON i.customer = c.id "
                + "WHERE COALESCE(c.area, '') LIKE " + sql.getLString(txtCustomerArea) + ""
                + "AND COALESCE(c.name, '') LIKE " + sql.getLString(txtCustomer) + "";
        // The return-number condition is added only when the field has text. restrictTextFields
        // limits that field to numeric input.
        if (!txtInvoiceNo.getText().isEmpty()) {
            qry += "AND i.id = " + sql.getPString(txtInvoiceNo.getText()) + "";
        }
        // SearchRecord appends the clause for the chosen period on i.date. The final ORDER BY
        // lists returns by ascending id.
        qry += searchRecord.getDateCriteria("i.date");
        qry += "ORDER BY i.id";



        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            while (rs.next()) {
                int invNo = rs.getInt("id");
                LocalDate date = sql.getDateFormat(rs, "date");
                String customer = rs.getString("name");
                String area = rs.getString("area");
                double totalBill = rs.getDouble("payable");
                // Each row gets its own icon nodes because a JavaFX node can be shown in only one
                // place. The print and report columns display these nodes through the row model.
                MaterialDesignIconView btnPrint = new MaterialDesignIconView(MaterialDesignIcon.PRINTER);
                MaterialDesignIconView btnReport = new MaterialDesignIconView(MaterialDesignIcon.FILE_PDF);



                ItemWiseReturnDetailModel invoice_Model = new ItemWiseReturnDetailModel(invNo, date, customer, area, totalBill, btnPrint, btnReport);
                list.add(invoice_Model);

                // Permissions are checked per row on the two icons, so they may be disabled or
                // hidden individually.
                hView.getUserPermissions(btnPrint,btnReport, null, 3);


                // The report action uses the table's selected row, not the row whose icon was
                // clicked. With no selection it shows an error. The report also receives both date
                // pickers.
                btnReport.setOnMouseClicked((event) -> {
                    ItemWiseReturnDetailModel model = tblInvoice.getSelectionModel().getSelectedItem();
                    if (model == null) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_report"), hTrans.trans("no_row_selected"));
                    } else {
                        // Inside this lambda the local variable named model is the row, so
                        // this.model is used to reach the shared application model.
                        final LoadingBar progressBar = new LoadingBar(this.model);
                        view.getChildren().add(progressBar.getView());
                        progressBar.task(view, () -> {
                            ItemWiseReturnDetailReport report = new ItemWiseReturnDetailReport(this.model, tblInvoice, dpkStartDate, dpkEndDate);
                            report.reportGenerate();
                        });
                    }
                });

                // All rows share the one LoadingBar created at the start of getInvoiceList.
                // create_Invoice_bill also reads the table selection rather than the clicked row.
                btnPrint.setOnMouseClicked((MouseEvent event) -> {
                    view.getChildren().add(loadingBar.getView());
                    loadingBar.task(view, () -> {
                        create_Invoice_bill();
                    });
                });

            }
        } catch (SQLException ex) {
            // When a query fails, the error is logged and the rows read before the failure are
            // returned, so the table can end up partly filled or empty.
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * PropertyValueFactory looks up the named property or getter on ItemWiseReturnDetailModel, so
     * each string must match an accessor there exactly. The serial column has no value factory and
     * numbers the rows through its cell factory instead.
     */
    private void cellFactory() {
        /*
         * create object of helper's class for table view serial number column and get values
         */
        final TableViewSerialNo views = new TableViewSerialNo();
        final TableValueFormatter formatter = new TableValueFormatter();

        // LineNumbersCellFactory is an inner class of TableViewSerialNo, hence it is created
        // through the views instance.
        clmSerial.setCellFactory(views.new LineNumbersCellFactory<>());
        clmDate.setCellValueFactory(new PropertyValueFactory<>("clmDate"));
        // The formatter helpers install the date and amount display for these columns after their
        // value factories are set.
        formatter.getClmReturnValueDate(clmDate);
        clmCustomerName.setCellValueFactory(new PropertyValueFactory<>("clmCustomerName"));
        // Unlike the other columns, this one binds to a property named area, which must match the
        // model's accessor.
        clmCustomerArea.setCellValueFactory(new PropertyValueFactory<>("area"));
        clmTotalBill.setCellValueFactory(new PropertyValueFactory<>("clmTotalBill"));
        formatter.getClmReturnValueAmount(clmTotalBill);
        clmPrint.setCellValueFactory(new PropertyValueFactory<>("clmPrint"));
        clmReport.setCellValueFactory(new PropertyValueFactory<>("clmReport"));

    }

    //*-------------------------------Button Cell(for print and report)--------------------------------*//
    private class ButtonCell extends TableCell<ItemWiseReturnDetailModel, Boolean> {

        final JFXButton cellButtonPrint = new JFXButton("Print");
        final JFXButton cellButtonReport = new JFXButton("Report");
        ObservableList<ItemWiseReturnDetailModel> removeSelectedRow = FXCollections.observableArrayList();

        /**
         * Each handler finds its row's model by taking getIndex() from the table's current item
         * list.
         */
        ButtonCell() {//Constructor
            //action when the button is pressed
            this.cellButtonPrint.setOnAction(
                    (ActionEvent t) -> {
                        // get Selected Item
                        ItemWiseReturnDetailModel currentPerson = (ItemWiseReturnDetailModel) getTableView().getItems().get(getIndex());
                    }
            );
            this.cellButtonReport.setOnAction(
                    (ActionEvent t) -> {
                        // get Selected Item
                        ItemWiseReturnDetailModel currentPerson = (ItemWiseReturnDetailModel) getTableView().getItems().get(getIndex());
                    }
            );
        }

        //Display button if the row is not empty
        @Override
        protected void updateItem(Boolean t, boolean empty) {
            super.updateItem(t, empty);
            if (!empty) {
                setGraphic(cellButtonPrint);
                setGraphic(cellButtonReport);
            }
        }
    }

    //Action of Variables
    private void otherVariableAction() {
        // The suggestion lists are loaded once here and reloaded by the Refresh button. Each one
        // calls refresh when a suggestion is used.
        customerAutoFill();
        areaAutoFill();
        invoiceNoAutoFill();

        // This listener is attached only while a start date is set, so choosing an end date on its
        // own never triggers a reload. As an InvalidationListener it fires on any change,
        // including clearing.
        InvalidationListener dpkEndDateListener = (observable) -> {
            refresh();
        };

        // A change to the start date reloads only when an end date already exists. Setting a start
        // date enables the end picker and attaches its listener. Clearing it detaches the listener
        // before resetting the end date, so that reset causes no reload, and then disables the
        // picker.
        final ChangeListener dpkStartDateListener = (ChangeListener<LocalDate>) (observable, oldValue, newValue) -> {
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

        // checkComboBoxVal lets SearchRecord adjust its date controls for the chosen period before
        // the table is reloaded.
        InvalidationListener cbxSearchRecordListener = (Observable observable) -> {
            searchRecord.checkComboBoxVal();
            refresh();
        };
        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);
        // Close resets every filter. Each listener is removed around its programmatic reset so
        // that no reset triggers its own reload, and a single refresh runs at the end.
        btnClose.setOnAction(
                (ActionEvent event) -> {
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
                    // The end-date listener is not re-attached here. It comes back only when a
                    // start date is picked again.
                    dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
                    dpkEndDate.setValue(null);
                    dpkEndDate.setDisable(true);
                    txtCustomer.clear();
                    txtCustomerArea.clear();
                    txtInvoiceNo.clear();

                    refresh();
                }
        );

        // The insert panel is stacked on this view's root, and btnRefresh is stored in the shared
        // model.
        btnAdd.setOnAction(
                (ActionEvent event) -> {
                    ItemWiseReturnInsert invoice = new ItemWiseReturnInsert(this.model);//craete object
                    view.getChildren().add(invoice.getView());
                    model.setBtnRefresh(btnRefresh);
                }
        );
        //Action of edit button

        btnEdit.setOnAction(
                (ActionEvent event) -> {
                    //Get Selected item
                    ItemWiseReturnDetailModel model = tblInvoice.getSelectionModel().getSelectedItem();
                    // The local variable model shadows the field, so the shared model is reached
                    // as this.model below.
                    if (model == null) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("no_row_selected"));
                    } else {
                        ItemWiseReturnInsert invoice = new ItemWiseReturnInsert(this.model);//craete object
                        view.getChildren().add(invoice.getView());
                        ObservableList<ItemWiseReturnDetailModel> selected = tblInvoice.getSelectionModel().getSelectedItems();
                        // With the default single-row selection mode this loop runs at most once.
                        // If several rows were selected, the last one's id would win.
                        for (ItemWiseReturnDetailModel model1 : selected) {
                            invoice.editInvoiceId = model1.getClmNo1();
                        }
                        // These fields are set after the insert view is already shown, so the edit
                        // state, overlay and root are given to a panel that is already on screen.
                        invoice.isEdit = true;
                        invoice.paneEdit = pane;
                        invoice.root = view;
                        this.model.setBtnRefresh(btnRefresh);
                    }
                }
        );
        // Refresh also reloads the three suggestion lists, so customers, areas and return numbers
        // added since startup appear.
        btnRefresh.setOnAction(
                (ActionEvent event) -> {
                    refresh();
                    customerAutoFill();
                    areaAutoFill();
                    invoiceNoAutoFill();
                }
        );
        tblInvoice.setOnMouseClicked(
                (MouseEvent event) -> {
                    // Only a double click opens the overall detail. A single click just changes
                    // the selection.
                    if (event.getClickCount() == 2) {
                        ObservableList<ItemWiseReturnDetailModel> model = tblInvoice.getSelectionModel().getSelectedItems();

                        if (model.isEmpty()) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("no_row_selected"));
                        } else {
                            SQL sql = new SQL(this.model);//craete object
                            //Make the pane visible
                            pane.setVisible(true);
                            // Customer name, date and id come from the selected row. The date is
                            // converted with SQL.getDateFormate. getAmountDetails runs after these
                            // fields are set and before the panel is added to the root.
                            ItemWiseReturnOverallDetail invoice = new ItemWiseReturnOverallDetail(this.model);
                            invoice.root = view;
                            invoice.pane = pane;
                            ObservableList<ItemWiseReturnDetailModel> selected = tblInvoice.getSelectionModel().getSelectedItems();
                            for (ItemWiseReturnDetailModel model1 : selected) {
                                invoice.customerName = model1.getClmCustomerName();
                                invoice.date = sql.getDateFormate(model1.getClmDate());
                                invoice.orderId = model1.getClmNo1();
                            }
                            invoice.getAmountDetails();
                            view.getChildren().add(invoice.getView());
                        }
                    }
                }
        );
        restrictTextFields();


        // Edit is only allowed while the return still has stock entries
        tblInvoice.getSelectionModel().selectedItemProperty().addListener((observable, oldSelection, newSelection) -> {
            // When isEditData is false the edit button is left as the permission setup made it.
            // For example, selecting return 12 looks up a stock row with ids 'SIR12'.
            if (newSelection != null && hView.isEditData) {
                try (java.sql.Connection con = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_stock where ids = 'SIR"+newSelection.getClmNo1()+"'");
                    if (rs.next()) {
                        btnEdit.setDisable(false);
                    } else {
                        btnEdit.setDisable(true);
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(ItemWiseReturnDetail.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });

    }
    //Restrict numeric fields

    private void restrictTextFields() {
        InputRestrict input = new InputRestrict();
        // The key-typed filter on the return-number field applies the numeric validation from
        // InputRestrict before any character is inserted.
        txtInvoiceNo.addEventFilter(KeyEvent.KEY_TYPED, input.numeric_validation());
    }
    //Customer AutoFill

    private void customerAutoFill() {
        // Suggests the distinct names of customers that appear on at least one return, skipping
        // empty names.
        SQL sql = new SQL(model);

        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(tbl_customer.name) FROM tbl_item_wise_return, tbl_customer WHERE tbl_customer.name != '' AND tbl_item_wise_return.customer = tbl_customer.id");
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            sql.setAutoList(txtCustomer, list, null, this::refresh);
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void areaAutoFill() {
        SQL sql = new SQL(model);

        try (java.sql.Connection con = dbCon.getConnection()) {

            ArrayList<String> list = new ArrayList<>();
            // Same approach as customerAutoFill, but for distinct non-empty customer areas.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(tbl_customer.area) FROM tbl_item_wise_return, tbl_customer WHERE tbl_customer.area != '' AND tbl_item_wise_return.customer = tbl_customer.id");
            while (rs.next()) {
                list.add(rs.getString("area"));
            }
            sql.setAutoList(txtCustomerArea, list, null, this::refresh);
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void invoiceNoAutoFill() {
        SQL sql = new SQL(model);

        try (java.sql.Connection con = dbCon.getConnection()) {

            ArrayList<String> list = new ArrayList<>();
            // Every return id is read as a string, so it can be used as a suggestion in the text
            // field.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_item_wise_return");
            while (rs.next()) {
                list.add(rs.getString("id"));
            }
            sql.setAutoList(txtInvoiceNo, list, null, this::refresh);
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * The table is filled before the listeners are wired, so the first load does not fire them.
     * Column factories are bound right after the first fill. The table and the key
     * "tblItemWiseReturn" are passed to Func's read and write helpers.
     */
    private void load() {
        refresh();
        cellFactory();
        otherVariableAction();
        final Func fn = new Func(this.model);
        fn.getTForRead(tblInvoice, "tblItemWiseReturn");
        fn.getTForWrite(tblInvoice, "tblItemWiseReturn");
        hView.buttonShortcut(null, null, null, null, null, null);

    }

    /**
     * Runs only when a ReceiptBillService is available. Otherwise the Optional is empty and
     * nothing is printed.
     */
    public void create_Invoice_bill() {
        Services.get(ReceiptBillService.class).ifPresent(receiptService -> {
            receiptService.setModel(this.model);

            SQL sql = new SQL(this.model);

            String reportName = "";

            String customerName = "";
            String invoiceNo = "";
            Map parameters = new HashMap();

            ObservableList<ItemWiseReturnDetailModel> selected = this.tblInvoice.getSelectionModel().getSelectedItems();
            // Takes the last selected row. With no selection, customerName and invoiceNo stay
            // empty strings.
            for (ItemWiseReturnDetailModel model : selected) {
                customerName = model.getClmCustomerName();
                invoiceNo = String.valueOf(model.getClmNo1());
            }

            // get customer id by passing selected customer name 
            int customerId = 0;

            // The customer id is found by name. If no customer matches it stays 0, and if several
            // share the name the first row returned is used.
            try (java.sql.Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_customer WHERE name = " + sql.getPString(customerName) + "");
                if (rs.next()) {
                    customerId = rs.getInt("id");
                }
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }

            parameters.put("invoiceNo", invoiceNo);
            parameters.put("customerName", customerName);

            // calculateBalance adds the date, amount, balance and note entries to the same
            // parameters map.
            calculateBalance(parameters, customerId, invoiceNo);

            PrintService printServices = PrintServiceLookup.lookupDefaultPrintService();

            // The template is chosen from the default printer and the language. A printer whose
            // name contains the given receipt-printer text picks the templates ending in 1. Any
            // language other than English picks the Urdu templates. With no default printer, the
            // plain templates are used, for example ItemWiseReturnEng.jasper for English.
            if (printServices != null && printServices.getName().contains("CognitiveTPG Receipt")) {
                if ("English".equals(this.model.getLanguageName())) {
                    reportName = "ItemWiseReturnEng1.jasper";
                } else {
                    reportName = "ItemWiseReturnUrdu1.jasper";
                }
            } else {
                if ("English".equals(this.model.getLanguageName())) {
                    reportName = "ItemWiseReturnEng.jasper";
                } else {
                    reportName = "ItemWiseReturnUrdu.jasper";
                }
            }
            receiptService.itemWiseReturnDetail(reportName, parameters, getTableList(invoiceNo), invoiceNo);


        });

    }

    /**
     * Reads the return's header row. If no row matches, every amount stays 0 and the date stays
     * empty, but the parameters are still filled in.
     */
    private void calculateBalance(Map parameters, int customerId, String invoiceNo) {
        Formatter formatter = new Formatter();
        SQL sql = new SQL(this.model);

        String date = "";
        double totalAmount = 0;
        double paidAmount = 0;
        double charges = 0;
        double discount = 0;
        double payable = 0;
        double balance = 0;
        double tax = 0;
        // The previous balance is taken from the customer ledger before the return row is read. It
        // is then added into the balance below.
        double previousBalance = calcPreviousBalance(customerId, invoiceNo);
        String invReceiptNote = "";

        try (java.sql.Connection con = dbCon.getConnection()) {
            String qury = "SELECT *  FROM tbl_item_wise_return WHERE id='" + invoiceNo + "'";

            ResultSet rs = dbCon.csExecuteQuery(con, qury);
            while (rs.next()) {
                date = sql.getDateFormateForReceipt(rs, "date", "inv_time");
                totalAmount = rs.getDouble("total");
                paidAmount = rs.getDouble("paid");
                charges = rs.getDouble("charges");
                payable = rs.getDouble("payable");
                tax = rs.getDouble("tax");
                double afterChares = totalAmount + charges;

                // A stored discount of zero or less means a percentage is used on total plus
                // charges: total 1000, charges 50 and 10 percent give 1050 * 10 / 100 = 105. The
                // balance is computed the same way in both branches: payable 945, previous 200 and
                // paid 500 give 645.
                if (rs.getDouble("discount") <= 0) {
                    discount = (afterChares * rs.getDouble("discount_in_per") / 100);
                    balance = (payable + previousBalance) - paidAmount;
                } else {
                    discount = rs.getDouble("discount");
                    balance = (payable + previousBalance) - paidAmount;
                }
                if (rs.getString("inv_receipt_note") != null) {
                    invReceiptNote = rs.getString("inv_receipt_note");
                }
            }
            // Every amount passes through Formatter.getAmtVal before it becomes a report string.
            parameters.put("inv_date", date);
            parameters.put("tax", formatter.getAmtVal(tax).toPlainString());
            parameters.put("pervious_bal", formatter.getAmtVal(previousBalance).toPlainString());
            parameters.put("totalAmt", formatter.getAmtVal(totalAmount).toPlainString());
            parameters.put("charges", formatter.getAmtVal(charges).toPlainString());
            parameters.put("discount", formatter.getAmtVal(discount).toPlainString());
            parameters.put("payable", formatter.getAmtVal(payable).toPlainString());
            parameters.put("paid", formatter.getAmtVal(paidAmount).toPlainString());
            parameters.put("balance", formatter.getAmtVal(balance).toPlainString());
            // Both note keys are always set. The heading is filled only when the return has a
            // non-empty receipt note.
            if (invReceiptNote.isEmpty()) {
                parameters.put("noteHeading", "");
                parameters.put("note", "");
            } else {
                parameters.put("noteHeading", "Note");
                parameters.put("note", invReceiptNote);
            }

        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Scans the ledger in the order the database returns it. If an entry's description matches
     * this return's cash text, the scan stops and uses ids strictly below that entry. Otherwise it
     * ends at "<=" the last id read. An empty ledger keeps "= 0". For example, with ids 1 to 10
     * and a match at 7, the condition is "id < 7".
     */
    private double calcPreviousBalance(int customerId, String invoiceId) {
        double totalBalance = 0;
        String oprationledgerId = "= 0";

        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs2 = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_customer_ledger");
            while (rs2.next()) {
                if (rs2.getString("description").equals("Invoice # " + invoiceId + " (Cash)")) {
                    oprationledgerId = " < " + rs2.getInt("id");
                    break;
                }
                oprationledgerId = " <= " + rs2.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }

        // Sums this customer's ledger amounts within the id bound. If the customer lookup failed,
        // customerId is 0 and that value is used as given.
        String qry1 = "SELECT amount FROM tbl_customer_ledger WHERE customer_id = " + customerId + " AND id " + oprationledgerId + "";
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs2 = dbCon.csExecuteQuery(con, qry1);
            while (rs2.next()) {
                totalBalance += rs2.getDouble("amount");

            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return totalBalance;
    }

    /**
     * Returns one report line per product on the return. The INNER JOIN leaves out lines whose
     * product row is missing, and an unknown return number gives an empty list.
     */
    private List<ItemWiseReturnOverallModel> getTableList(String invoiceNo) {

        List<ItemWiseReturnOverallModel> list = new ArrayList<>();
        ReturnValue returnValue = new ReturnValue();
        Formatter formatter = new Formatter();

        SQL sql = new SQL(this.model);

        String qury = "SELECT p.p_name, i.qty, i.price, i.tax, i.discount, i.amt "
                + "FROM tbl_item_wise_return_detail AS i "
                + "INNER JOIN tbl_product AS p ON i.product_id = p.id "
                + "WHERE i.return_id ='" + invoiceNo + "' ";

        try (java.sql.Connection con = dbCon.getConnection()) {

            ResultSet rs = dbCon.csExecuteQuery(con, qury);
            while (rs.next()) {
                String productName = rs.getString("p_name");
                double qty = rs.getDouble("qty");
                double price = rs.getDouble("price");
                double discount = rs.getDouble("discount");
                double tax = rs.getDouble("tax");
                double amt = rs.getDouble("amt");

                // Quantity is formatted with getQtyVal and money with getAmtVal. The constructor
                // takes tax before discount, which differs from the order the columns are read.
                ItemWiseReturnOverallModel product_Wise_invoice = new ItemWiseReturnOverallModel(productName, formatter.getQtyVal(qty).toPlainString(), formatter.getAmtVal(price).toPlainString(), formatter.getAmtVal(tax).toPlainString(), formatter.getAmtVal(discount).toPlainString(), formatter.getAmtVal(amt).toPlainString());
                list.add(product_Wise_invoice);
            }
            // The result set is closed explicitly before the connection is closed by
            // try-with-resources.
            rs.close();

        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }
}
