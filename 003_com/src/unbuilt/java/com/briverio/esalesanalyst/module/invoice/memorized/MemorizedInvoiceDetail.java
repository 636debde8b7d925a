/*
 * Shows a searchable table of memorized invoices from tbl_memorize_invoice and handles converting,
 * deleting, printing and PDF reporting for them. The constructor builds the helpers, then initUI
 * lays out the controls and ends by calling load, which fills the table, binds the columns and
 * attaches every listener. Every filter change, and the close and refresh buttons, go through
 * refresh, which rebuilds the rows with getInvoiceList and restores the selected row index.
 * Printing runs create_Invoice_bill, which builds header values with calculateBalance and
 * calcPreviousBalance and line items with getTableList, then passes them to a ReceiptBillService
 * if one is registered. Child dialogs are stacked on the shared StackPane view, and the
 * translucent pane overlay is shown behind them while they are open.
 */
package com.briverio.esalesanalyst.module.invoice.memorized;

import com.gluonhq.charm.down.Services;
import com.gluonhq.charm.down.plugins.ReceiptBillService;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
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
import com.briverio.esalesanalyst.module.delete.DeleteRemarksInsert;
import com.briverio.esalesanalyst.module.invoice.memorized.insert.MemorizedInvoiceInsert;
import com.briverio.esalesanalyst.module.invoice.memorized.overall.MemorizedOverallDetail;
import com.briverio.esalesanalyst.module.invoice.memorized.overall.MemorizedOverallModel;
import com.briverio.esalesanalyst.setting.Setting;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import java.sql.PreparedStatement;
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
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

/**
 * One instance owns one StackPane. Every other screen opened from here is added to that StackPane
 * as an extra child instead of replacing it.
 */
public class MemorizedInvoiceDetail {

    /**
     * Root node returned by getView. The convert, overall-detail and delete-remarks dialogs are
     * added to its children, and each receives this node as its root so that it can remove itself
     * later.
     */
    private final StackPane view;
    private VBox vboxMane;
    /**
     * Declared as Pane so they can hold either an HBox or a VBox. The mobile orientation callbacks
     * replace them with new instances each time the layout is rebuilt.
     */
    private Pane hboxhader, content;
    private HBox hbxButtons, hbxSearchBy, hbxDatePicker;
    private JFXButton btnClose, btnMemorizeInvoice, btnDelete, btnMultipleInvoice, btnRefresh;
    private JFXComboBox cbxSearchRecord;
    private JFXDatePicker dpkStartDate, dpkEndDate;
    private JFXTextField txtCustomer, txtCustomerArea, txtMemorizedId;
    private TableColumn clmReport;
    private Label labelhader;
    private HBox hbxRight, hbxConverted;
    private JFXCheckBox chkConverted, chboxSelectAll;
    /**
     * Semi-transparent black overlay that is hidden at start. It is made visible while a child
     * dialog is open, and it is handed to those dialogs so they can hide it again when they close.
     */
    private Pane pane;
    private TableView<MemorizedInvoiceDetailModel> tblInvoice;
    private TableColumn clmSerial, clmNo1, clmDate, clmInvoiceId, clmInvoiceType, clmSalesMan, clmInvoiceOn, clmCustomerName, clmCustomerArea, clmTotalBill, clmPrint, clmPrintStatus;

    /**
     * id_Customer is overwritten for every row that getInvoiceList reads, so after a load it holds
     * the customer id of the last row returned, or null if that invoice has no customer.
     */
    public String id_Customer = "", customer_Name = "", customer_area = "";

    private Model model;
    private SearchRecord searchRecord;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    /**
     * Every helper shares the same Model. The view field is assigned inside the initUI call
     * argument, so it is already set while initUI and load run, and the button lambdas created
     * there can use it.
     */
    public MemorizedInvoiceDetail(Model model) {
        this.model = model;
        searchRecord = new SearchRecord(model);
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new Connection(model);
        initUI(view = new StackPane());
    }

    /**
     * Builds all controls and then arranges them in one of two ways. On desktop there is a fixed
     * header row plus one filter row. On other platforms the arrangement is rebuilt whenever the
     * screen orientation changes. The final call to load needs every control to exist first.
     */
    private void initUI(StackPane view) {
        pane = new Pane();
        vboxMane = new VBox(10);
        // Only the non-desktop path needs the extra grouping boxes. They are used by the vertical
        // layout callback to put the date pickers, the search fields and the combo box with the
        // close button on separate centered rows.
        if (Setting.DESKTOP_RUN) {
            hboxhader = new HBox();
        } else {
            hbxButtons = new HBox(10);
            hbxDatePicker = new HBox(10);
            hbxSearchBy = new HBox(10);
            hbxConverted = new HBox(10);
            vboxMane.getStyleClass().add("view-form");
            hbxButtons.setStyle("-fx-alignment:center;");
            hbxDatePicker.setStyle("-fx-alignment:center;");
            hbxSearchBy.setStyle("-fx-alignment:center;");
        }
        btnClose = new JFXButton("X");
        // The combo box and both date pickers are taken from SearchRecord rather than created
        // here. SearchRecord's getDateCriteria and checkComboBoxVal can then read and adjust the
        // same controls the user edits.
        cbxSearchRecord = searchRecord.getComboBoxCriteria();
        dpkStartDate = searchRecord.getStartDateCriteria();
        dpkEndDate = searchRecord.getEndDateCriteria();
        txtCustomer = new JFXTextField();
        txtCustomer.setId("name");
        txtCustomerArea = new JFXTextField();
        txtCustomer.setId("area");
        txtMemorizedId = new JFXTextField();
        txtCustomer.setId("id");
        hbxRight = new HBox();
        hbxConverted = new HBox();
        chkConverted = new JFXCheckBox();
        chboxSelectAll = new JFXCheckBox();
        // The overlay starts hidden. Because it is added after vboxMane, it sits on top of the
        // form when shown and greys it out behind any dialog.
        pane.setStyle("-fx-background-color: black; -fx-opacity: 0.30");
        pane.setVisible(false);
        tblInvoice = new TableView<>();
        labelhader = new Label(hTrans.trans("memorize_invoice_detail"));
        labelhader.setStyle("-fx-text-fill: black;");
        btnMemorizeInvoice = new JFXButton(hTrans.trans("convert_to_invoice"));
        btnDelete = new JFXButton(hTrans.trans("delete"));
        btnMultipleInvoice = new JFXButton(hTrans.trans("multiple_invoice"));
        btnRefresh = new JFXButton(hTrans.trans("refresh"));
        clmSerial = new TableColumn(hTrans.trans("serial"));
        clmNo1 = new TableColumn(hTrans.trans("m_id"));
        clmDate = new TableColumn(hTrans.trans("date"));
        clmInvoiceId = new TableColumn(hTrans.trans("invoice_no"));
        clmInvoiceType = new TableColumn(hTrans.trans("invoice_type"));
        clmSalesMan = new TableColumn(hTrans.trans("sales_man"));
        clmInvoiceOn = new TableColumn(hTrans.trans("invoice_on"));
        clmCustomerName = new TableColumn(hTrans.trans("customer_name"));
        clmCustomerArea = new TableColumn(hTrans.trans("area"));
        clmTotalBill = new TableColumn(hTrans.trans("total_bill"));
        clmPrint = new TableColumn(hTrans.trans("print"));
        clmReport = new TableColumn(hTrans.trans("report"));
        clmPrintStatus = new TableColumn(hTrans.trans("print_status"));
        chkConverted.setText(hTrans.trans("show_converted_invoice"));
        chboxSelectAll.setText(hTrans.trans("select_all"));
        txtCustomer.setPromptText(hTrans.trans("by_customer_name"));
        txtCustomerArea.setPromptText(hTrans.trans("by_customer_area"));
        txtMemorizedId.setPromptText(hTrans.trans("by_memorized_no"));
        tblInvoice.setPlaceholder(new Label(hTrans.trans("no_content")));
        // The language name picks between the -ur style classes and the plain ones for the button
        // and checkbox rows. Only the exact name "Urdu" selects the -ur variants.
        if ("Urdu".equals(model.getLanguageName())) {
            hbxRight.getStyleClass().add("hbxRight-ur");
            hbxConverted.getStyleClass().add("hbxRight-ur");
        } else {
            hbxRight.getStyleClass().add("hbxRight");
            hbxConverted.getStyleClass().add("hbxRight");
        }
        tblInvoice.setMinHeight(85);
        view.setStyle("-fx-background-color: #DBE0E7");
        vboxMane.setPadding(new Insets(20));
        // The table takes all spare vertical height, and the button row takes spare horizontal
        // width, so the buttons are pushed to the header's far side.
        VBox.setVgrow(tblInvoice, Priority.ALWAYS);
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        tblInvoice.setTableMenuButtonVisible(true);
        tblInvoice.setPrefWidth(500);
        hbxConverted.setAlignment(Pos.CENTER_RIGHT);
        HBox.setHgrow(hbxConverted, Priority.ALWAYS);
        // The order of columns here is the default display order. Their values are bound later in
        // cellFactory. Because the table menu button is visible, users can hide columns
        // themselves.
        tblInvoice.getColumns().addAll(clmSerial, clmNo1, clmDate, clmInvoiceId, clmInvoiceType, clmSalesMan, clmInvoiceOn, clmCustomerName, clmCustomerArea, clmTotalBill, clmPrint, clmReport, clmPrintStatus);
        hbxRight.getChildren().addAll(btnMemorizeInvoice, btnDelete, btnMultipleInvoice, btnRefresh);
        hbxConverted.getChildren().addAll(chkConverted, chboxSelectAll);

        // When both the desktop and web flags are set, the convert and delete buttons are still
        // shown but made mouse-transparent, so clicks pass through them.
        if (Setting.DESKTOP_RUN) {
            if (Setting.WEB_RUN) {
                btnMemorizeInvoice.setMouseTransparent(true);
                btnDelete.setMouseTransparent(true);
            }
            content = new HBox();
            if ("Urdu".equals(model.getLanguageName())) {
                hboxhader.getStyleClass().add("header-ur");
            } else {
                hboxhader.getStyleClass().add("header");
            }
            content.getStyleClass().add("hbx-content");
            hboxhader.getChildren().addAll(labelhader, hbxRight);
            content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtCustomer, txtCustomerArea, txtMemorizedId, hbxConverted);
            vboxMane.getChildren().addAll(hboxhader, content, tblInvoice);
        } else {
            // On non-desktop platforms the convert label is shorter, and both convert and delete
            // are always mouse-transparent.
            btnMemorizeInvoice.setText(hTrans.trans("convert"));
            btnMemorizeInvoice.setMouseTransparent(true);
            btnDelete.setMouseTransparent(true);
            // The first callback rebuilds a single-row HBox layout and the second stacks grouped
            // rows in a VBox. Each callback creates new header and content containers and clears
            // vboxMane before refilling it, so the shared controls appear only once in the visible
            // tree.
            PlatformSpecific.runOnOrientationChanged(() -> {
                content = new HBox();
                hboxhader = new HBox();
                content.getChildren().clear();
                vboxMane.getChildren().clear();
                hboxhader.getChildren().clear();
                hboxhader.getStyleClass().add("header");
                content.getStyleClass().add("hbx-content");
                hboxhader.getChildren().addAll(labelhader, hbxRight);
                content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtCustomer, txtCustomerArea, txtMemorizedId, hbxConverted);
                vboxMane.getChildren().addAll(hboxhader, content, tblInvoice);
            }, () -> {
                content = new VBox();
                hboxhader = new VBox();
                vboxMane.getChildren().clear();
                hboxhader.getChildren().clear();
                content.getChildren().clear();
                // The Hgrow hints apply inside the grouping HBoxes, where the paired controls
                // split the row width between them.
                HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                HBox.setHgrow(txtCustomerArea, Priority.ALWAYS);
                HBox.setHgrow(txtMemorizedId, Priority.ALWAYS);
                HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);
                hboxhader.getStyleClass().add("header");
                content.getStyleClass().add("hbx-content");
                hboxhader.getChildren().addAll(labelhader, hbxRight);
                hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);
                hbxSearchBy.getChildren().addAll(txtCustomerArea, txtMemorizedId);
                hbxButtons.getChildren().addAll(cbxSearchRecord, btnClose);
                content.getChildren().addAll(hbxButtons, hbxDatePicker, txtCustomer, hbxSearchBy, hbxConverted);
                vboxMane.getChildren().addAll(hboxhader, content, tblInvoice);
                // The date row takes layout space only while the start picker is visible. When
                // SearchRecord hides the picker for a non-custom range, the row collapses instead
                // of leaving a gap.
                hbxDatePicker.managedProperty().bind(dpkStartDate.visibleProperty());
            });
        }

        // Stacking order matters: the form comes first and the overlay second, so the overlay
        // covers the form.
        view.getChildren().addAll(vboxMane, pane);
        load();
    }

    public StackPane getView() {
        return view;
    }

    /**
     * setItems replaces the whole list, which drops the selection. The selected index is therefore
     * read first and reapplied through Func.selectTableRow. The restore is by position, so after
     * rows are added or removed it can land on a different record. With no selection the saved
     * index is -1.
     */
    private void refresh() {
        Func fn = new Func(model);
        int tableRow = tblInvoice.getSelectionModel().getSelectedIndex();
        ObservableList<MemorizedInvoiceDetailModel> list = getInvoiceList();
        tblInvoice.setItems(list);
        fn.selectTableRow(tblInvoice, tableRow);
    }

    /**
     * Builds one SQL string from the filter controls. LEFT JOINs keep invoices that have no
     * customer or no salesman. Null customer names and areas become '' in both the select list and
     * the LIKE tests, so rows without a customer still match an empty filter. A missing status is
     * shown as 'Panding'.
     */
    private ObservableList<MemorizedInvoiceDetailModel> getInvoiceList() {
        ObservableList<MemorizedInvoiceDetailModel> list = FXCollections.observableArrayList();
        SQL sql = new SQL(model);
        String qury = "SELECT i.id, i.date, i.invoice_id, i.payable, i.invoice_on, i.invoice_type, s.sales_man AS slaesMan , COALESCE(i.m_status, 'Panding') AS m_status, "
                + "CASE WHEN c.name IS NULL THEN '' ELSE c.name END AS name, CASE WHEN c.area IS NULL THEN '' ELSE c.area END AS area, c.id AS c_id "
                + "FROM tbl_memorize_invoice AS i "
                + "LEFT JOIN tbl_customer AS c ON i.customer = c.id "
                + "LEFT JOIN vew_salesman_memorize_invoice AS s ON s.id = i.id "
                + "WHERE COALESCE(c.area, '') LIKE " + sql.getLString(txtCustomerArea)
                + " AND COALESCE(c.name, '') LIKE  " + sql.getLString(txtCustomer)
                + " " + searchRecord.getDateCriteria("i.date");
        // Only digits are put into the query, the key filter can be bypassed by pasting
        if (txtMemorizedId.getText().matches("\\d+")) {
            qury += "AND i.id = " + txtMemorizedId.getText();
        }
        // Unless the converted checkbox is ticked, rows are limited to the 'Panding' status.
        // Ticking the box removes that condition, so every status is shown, converted rows
        // included.
        if (!chkConverted.isSelected()) {
            qury += " AND m_status = 'Panding'";
        }
        qury += " ORDER BY id";

        // A new connection is opened for each load and closed by try-with-resources. Rows are read
        // in id order, as set by the ORDER BY.
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qury);
            while (rs.next()) {
                int invoice_No_for_Table = rs.getInt("id");
                LocalDate date = sql.getDateFormat(rs, "date");
                double total_Bill = rs.getDouble("payable");
                String invoiceNo = rs.getString("invoice_id");
                String invoiceOn = rs.getString("invoice_on");
                String invoiceType = rs.getString("invoice_type");
                String salesMan = rs.getString("slaesMan");
                // This assigns the field, not a local, so each row overwrites the previous value.
                id_Customer = rs.getString("c_id");
                String customer_Name_for_Model = rs.getString("name");
                String customerArea = rs.getString("area");
                String memorizedStatus = rs.getString("m_status");
                // Every row gets its own printer icon, PDF icon and print-status checkbox. These
                // are stored in the row model so that the print, report and print-status columns
                // can show them through PropertyValueFactory.
                MaterialDesignIconView btnPrint = new MaterialDesignIconView(MaterialDesignIcon.PRINTER);
                MaterialDesignIconView btnReport = new MaterialDesignIconView(MaterialDesignIcon.FILE_PDF);
                JFXCheckBox cbxPrintStatus = new JFXCheckBox();
                MemorizedInvoiceDetailModel invoice_Model = new MemorizedInvoiceDetailModel(invoice_No_for_Table, date, invoiceNo, memorizedStatus, invoiceOn, invoiceType, salesMan, customer_Name_for_Model, customerArea, total_Bill, btnPrint, btnReport, cbxPrintStatus);
                list.add(invoice_Model);
                // The report handler uses the table's current selection, not the row whose icon
                // was clicked. If nothing is selected it shows an error instead of starting the
                // task. The report work runs inside a LoadingBar task attached to the view.
                btnReport.setOnMouseClicked(event -> {
                    // This local named model shadows the field, which is why the outer Model is
                    // reached through MemorizedInvoiceDetail.this.model in this handler.
                    MemorizedInvoiceDetailModel model = tblInvoice.getSelectionModel().getSelectedItem();
                    if (model == null) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_report"), hTrans.trans("no_row_selected"));
                    } else {
                        LoadingBar progressBar = new LoadingBar(MemorizedInvoiceDetail.this.model);
                        view.getChildren().add(progressBar.getView());
                        progressBar.task(view, () -> {
                            MemorizedInvoiceDetailReport report = new MemorizedInvoiceDetailReport(MemorizedInvoiceDetail.this.model, tblInvoice, dpkStartDate, dpkEndDate);
                            report.reportGenerate();
                        });
                    }
                });
                // The print icon has no null-selection check. create_Invoice_bill reads the
                // selected items itself and falls back to empty strings when nothing is selected.
                btnPrint.setOnMouseClicked(event -> {
                    LoadingBar loadingBar = new LoadingBar(model);
                    view.getChildren().add(loadingBar.getView());
                    loadingBar.task(view, () -> {
                        create_Invoice_bill();
                    });
                });
            }
        } catch (SQLException ex) {
            // On an SQL error the exception is logged and the rows read so far are still returned
            // and shown.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return list;
    }

    /**
     * Each PropertyValueFactory name must match a property or getter on
     * MemorizedInvoiceDetailModel, because JavaFX looks it up reflectively by that name. A name
     * with no match leaves the column blank and raises no error. The serial column has no value
     * factory, because its cell factory numbers the rows itself.
     */
    private void cellFactory() {
        TableViewSerialNo views = new TableViewSerialNo();
        TableValueFormatter formatter = new TableValueFormatter();
        clmSerial.setCellFactory(views.new LineNumbersCellFactory());
        clmNo1.setCellValueFactory(new PropertyValueFactory<>("clmNo1"));
        clmDate.setCellValueFactory(new PropertyValueFactory<>("clmDate"));
        // The date and total columns also get cell factories from TableValueFormatter, which
        // controls how their values are displayed.
        formatter.getClmReturnValueDate(clmDate);
        clmInvoiceId.setCellValueFactory(new PropertyValueFactory<>("clmInvoiceNo"));
        clmInvoiceOn.setCellValueFactory(new PropertyValueFactory<>("clmInvoiceOn"));
        clmInvoiceType.setCellValueFactory(new PropertyValueFactory<>("clmInvoiceType"));
        clmSalesMan.setCellValueFactory(new PropertyValueFactory<>("clmSalesMan"));
        clmCustomerName.setCellValueFactory(new PropertyValueFactory<>("clmCustomerName"));
        // Unlike its neighbours, the area column binds to "area" rather than a clm-prefixed name,
        // so the model's property must use that name.
        clmCustomerArea.setCellValueFactory(new PropertyValueFactory<>("area"));
        clmTotalBill.setCellValueFactory(new PropertyValueFactory<>("clmTotalBill"));
        formatter.getClmReturnValueAmount(clmTotalBill);
        clmPrint.setCellValueFactory(new PropertyValueFactory<>("btnPrint"));
        clmReport.setCellValueFactory(new PropertyValueFactory<>("clmReport"));
        clmPrintStatus.setCellValueFactory(new PropertyValueFactory<>("clmPrintStatus"));
    }

    /**
     * Wires every listener and button. It runs once, from load, after the first refresh, so
     * filling the table at start does not fire any of these listeners.
     */
    private void otherVariableAction() {
        customerAutoFill();
        areaAutoFill();
        // The end-date listener is attached only while a start date is set, and it is kept in a
        // variable so the start-date listener and the close button can detach it.
        InvalidationListener dpkEndDateListener = observable -> refresh();
        // Example: picking a start date while the end date is empty enables the end picker without
        // a refresh. Picking an end date then refreshes through dpkEndDateListener. Clearing the
        // start date refreshes once, because the end date is still set, then detaches the end
        // listener before clearing the end date, so that clearing does not trigger a second
        // refresh.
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
        // checkComboBoxVal runs first, so SearchRecord can adjust the date pickers for the newly
        // chosen range before refresh builds the query from them.
        InvalidationListener cbxSearchRecordListener = observable -> {
            searchRecord.checkComboBoxVal();
            refresh();
        };
        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);
        // This listener is stored in a variable but attached further down. Keeping a reference
        // lets btnClose detach it while resetting the checkbox.
        InvalidationListener chkConvertedListener = observable -> refresh();

        // Resets every filter to its default. Each control's listener is removed before the value
        // is changed in code and added back afterwards, so the reset ends in exactly one refresh
        // instead of one per control.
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
            // The end-date listener is not re-added here. The start-date listener attaches it
            // again once a new start date is chosen.
            dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
            dpkEndDate.setValue(null);
            dpkEndDate.setDisable(true);
            txtCustomer.clear();
            txtCustomerArea.clear();
            txtMemorizedId.clear();
            chkConverted.selectedProperty().removeListener(chkConvertedListener);
            chkConverted.setSelected(false);
            chkConverted.selectedProperty().addListener(chkConvertedListener);
            refresh();
        });

        // Besides reloading the rows, this rebuilds the three autocomplete lists, so customers,
        // areas and ids added since the screen opened become suggestions.
        btnRefresh.setOnAction(event -> {
            refresh();
            customerAutoFill();
            areaAutoFill();
            memorizedNoAutoFill();
        });
        // Opens the convert screen on top of this view. memorizeInvId is assigned inside a loop
        // over the selected items, so with several rows selected the last one wins. The btnRefresh
        // reference is also stored on the shared Model.
        btnMemorizeInvoice.setOnAction(event -> {
            MemorizedInvoiceDetailModel song = tblInvoice.getSelectionModel().getSelectedItem();
            if (song == null) {
                alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("no_row_selected"));
            } else {
                MemorizedInvoiceInsert invoice = new MemorizedInvoiceInsert(model);
                view.getChildren().add(invoice.getView());
                ObservableList<MemorizedInvoiceDetailModel> selected1 = tblInvoice.getSelectionModel().getSelectedItems();
                for (MemorizedInvoiceDetailModel model : selected1) {
                    invoice.memorizeInvId = model.getClmNo1();
                }
                invoice.pane = pane;
                invoice.root = view;
                model.setBtnRefresh(btnRefresh);
            }
        });
        btnDelete.setOnAction(event -> {
            delete(event);
        });
        // Two checks come first: a row must be selected, and at least one print-status box must be
        // ticked across all loaded rows. Example: 30 ticked boxes produce the error naming 30, and
        // 25 or fewer start the combined report. The report receives the table itself and reads
        // the ticked rows from it.
        btnMultipleInvoice.setOnAction(event -> {
            MemorizedInvoiceDetailModel model = tblInvoice.getSelectionModel().getSelectedItem();
            if (model == null) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_report"), hTrans.trans("no_row_selected"));
            } else {
                int count = 0;
                for (MemorizedInvoiceDetailModel model1 : tblInvoice.getItems()) {
                    if (model1.getClmPrintStatus().isSelected()) {
                        count++;
                    }
                }
                if (count == 0) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_report"), "You must select at least one invoice for print");
                } else if (count > 25) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_report"), "You have selected " + count + " invoices for print. Maximum invoices which can be printed in a single pdf file are 25");
                } else {
                    LoadingBar progressBar = new LoadingBar(this.model);
                    view.getChildren().add(progressBar.getView());
                    progressBar.task(view, () -> {
                        MultipleMemorizedInvoiceDetailReport report = new MultipleMemorizedInvoiceDetailReport(this.model, tblInvoice, dpkStartDate, dpkEndDate);
                        report.reportGenerate();
                    });
                }
            }
        });
        // Ticks or unticks the checkbox on every row currently loaded. A later refresh creates new
        // unticked checkboxes regardless of the state of this box.
        chboxSelectAll.selectedProperty().addListener((observable, oldValue, newValue) -> {
            ObservableList<MemorizedInvoiceDetailModel> models = tblInvoice.getItems();
            for (MemorizedInvoiceDetailModel model : models) {
                model.getClmPrintStatus().setSelected(newValue);
            }
        });
        chkConverted.selectedProperty().addListener(chkConvertedListener);
        // A double click opens the overall detail view for the selection. Date, customer, id and
        // salesman are copied in a loop, so the last selected row wins, and a null salesman
        // becomes an empty string. The overlay is shown before the view is added.
        tblInvoice.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                ObservableList<MemorizedInvoiceDetailModel> model = tblInvoice.getSelectionModel().getSelectedItems();
                if (model.isEmpty()) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("no_row_selected"));
                } else {
                    pane.setVisible(true);
                    SQL sql = new SQL(this.model);
                    MemorizedOverallDetail invoice = new MemorizedOverallDetail(this.model);
                    invoice.root = view;
                    invoice.pane = pane;
                    ObservableList<MemorizedInvoiceDetailModel> selected = tblInvoice.getSelectionModel().getSelectedItems();
                    for (MemorizedInvoiceDetailModel model1 : selected) {
                        invoice.date = sql.getDateFormate(model1.getClmDate());
                        invoice.customerName = model1.getClmCustomerName();
                        invoice.orderId = model1.getClmNo1();
                        if (model1.getClmSalesMan() != null) {
                            invoice.salesMan = model1.getClmSalesMan();
                        } else {
                            invoice.salesMan = "";
                        }
                    }
                    view.getChildren().add(invoice.getView());
                }
            }
        });
        // Convert and delete are disabled for rows whose status is exactly "Converted" and enabled
        // for any other status. When the selection becomes null, the buttons keep whatever state
        // they had.
        tblInvoice.getSelectionModel().selectedItemProperty().addListener((obs, oldSelection, newSelection) -> {
            if (newSelection != null) {
                if (newSelection.getMemorizedStatus().equals("Converted")) {
                    btnMemorizeInvoice.setDisable(true);
                    btnDelete.setDisable(true);
                } else {
                    btnMemorizeInvoice.setDisable(false);
                    btnDelete.setDisable(false);
                }
            }
        });
    }

    /**
     * Suggests the distinct names of customers that have at least one memorized invoice.
     * setAutoList receives refresh as its callback, so choosing a suggestion reloads the table.
     */
    private void customerAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(tbl_customer.name) FROM tbl_memorize_invoice, tbl_customer WHERE tbl_memorize_invoice.customer = tbl_customer.id");
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            sql.setAutoList(txtCustomer, list, null, this::refresh);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same as the customer list, except that customers with an empty area are left out, so '' is
     * never offered as a suggestion.
     */
    private void areaAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(tbl_customer.area) FROM tbl_memorize_invoice, tbl_customer WHERE tbl_customer.area != '' AND tbl_memorize_invoice.customer = tbl_customer.id");
            while (rs.next()) {
                list.add(rs.getString("area"));
            }
            sql.setAutoList(txtCustomerArea, list, null, this::refresh);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The order of calls matters. refresh fills the rows before any listener exists, so the
     * initial load triggers nothing. Only then are the columns bound and the listeners wired. The
     * two Func calls use the key "tblMemorizeInvoiceDetail", which is shared with Func.
     */
    private void load() {
        refresh();
        cellFactory();
        otherVariableAction();
        Func fn = new Func(model);
        fn.getTForRead(tblInvoice, "tblMemorizeInvoiceDetail");
        fn.getTForWrite(tblInvoice, "tblMemorizeInvoiceDetail");
        restrictTextFields();
        memorizedNoAutoFill();
        hView.buttonShortcut(null, null, null, null, null, null);
    }

    /**
     * Attaches InputRestrict's numeric filter to typed keys in the id field. getInvoiceList still
     * checks for digits before it uses the text.
     */
    private void restrictTextFields() {
        InputRestrict input = new InputRestrict();
        txtMemorizedId.addEventFilter(KeyEvent.KEY_TYPED, input.numeric_validation());
    }

    /**
     * Suggests every memorized invoice id, and choosing one triggers refresh.
     */
    private void memorizedNoAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_memorize_invoice");
            while (rs.next()) {
                list.add(rs.getString("id"));
            }
            sql.setAutoList(txtMemorizedId, list, null, this::refresh);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Does nothing unless a ReceiptBillService is registered with Gluon's Services. Name, id and
     * invoice number are taken from the last selected row, and they stay empty strings when
     * nothing is selected.
     */
    public void create_Invoice_bill() {
        Services.get(ReceiptBillService.class).ifPresent(receiptService -> {
            receiptService.setModel(model);

            String reportName = "", customerName = "", invoiceNo = "", invoiceId = "";
            Map parameters = new HashMap();
            ObservableList<MemorizedInvoiceDetailModel> selected = tblInvoice.getSelectionModel().getSelectedItems();
            for (MemorizedInvoiceDetailModel model : selected) {
                customerName = model.getClmCustomerName();
                invoiceNo = String.valueOf(model.getClmNo1());
                invoiceId = model.getClmInvoiceNo();
            }
            int customerId = 0;
            SQL sql = new SQL(model);
            try (java.sql.Connection con = dbCon.getConnection()) {
                // The customer is found by name, not by id. When several customers share a name,
                // the first row the database returns is used. If none matches, customerId stays 0.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_customer WHERE name = " + sql.getPString(customerName) + "");
                if (rs.next()) {
                    customerId = rs.getInt("id");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            parameters.put("invoiceNo", invoiceNo);
            parameters.put("customerName", customerName);

            // calculateBalance adds the date, amount, balance and note entries to the same map
            // that already holds invoiceNo and customerName.
            calculateBalance(parameters, customerId, invoiceId, invoiceNo);

            // The report file depends on two things. A default printer whose name contains the
            // given marker selects the variants ending in 1, and any other printer, or no default
            // printer, selects the plain ones. "English" picks the Eng file and every other
            // language picks the Urdu file. Example: no default printer with language "Urdu" gives
            // InvoiceMemorizedUrdu.jasper.
            PrintService printServices = PrintServiceLookup.lookupDefaultPrintService();
            if (printServices != null && printServices.getName().contains("CognitiveTPG Receipt")) {
                if ("English".equals(model.getLanguageName())) {
                    reportName = "InvoiceMemorizedEng1.jasper";
                } else {
                    reportName = "InvoiceMemorizedUrdu1.jasper";
                }
            } else if ("English".equals(model.getLanguageName())) {
                reportName = "InvoiceMemorizedEng.jasper";
            } else {
                reportName = "InvoiceMemorizedUrdu.jasper";
            }
            // invoiceNo here is the memorized id, and it is used both to load the line items and
            // as the last argument to the service.
            receiptService.invoiceMemorize(reportName, parameters, getTableList(invoiceNo), invoiceNo);
        });
    }

    /**
     * Fills parameters in place. At the call site, invoiceId is the invoice number shown in the
     * table and invoiceNo is the memorized id. invoiceId is only used to find the ledger cut-off;
     * invoiceNo selects the tbl_memorize_invoice row. If no row matches, every amount stays 0 and
     * the date stays "".
     */
    private void calculateBalance(Map parameters, int customerId, String invoiceId, String invoiceNo) {
        Formatter formatter = new Formatter();
        SQL sql = new SQL(model);
        String date = "";
        double totalAmount = 0, paidAmount = 0, charges = 0, discount = 0, tax = 0, payable = 0;
        // The previous balance is computed before the invoice row is read, because the balance
        // formula below needs it.
        double previousBalance = calcPreviousBalance(customerId, invoiceId);
        double balance = 0.0;
        String invReceiptNote = "";
        try (java.sql.Connection con = dbCon.getConnection()) {
            String qury = "SELECT *  FROM tbl_memorize_invoice "
                    + "WHERE id='" + invoiceNo + "'";
            ResultSet rs = dbCon.csExecuteQuery(con, qury);
            while (rs.next()) {
                date = sql.getDateFormateForReceipt(rs, "date", "inv_time");
                totalAmount = rs.getDouble("total");
                paidAmount = rs.getDouble("paid");
                charges = rs.getDouble("charges");
                payable = rs.getDouble("payable");
                tax = rs.getDouble("tax");
                double afterChares = totalAmount + charges;
                // When the stored discount is zero or less, the discount is a percentage of total
                // plus charges. Example: total 1000, charges 50 and discount_in_per 10 give 105.
                // Both branches compute the balance the same way: payable 945, previous 200 and
                // paid 500 give 645.
                if (rs.getDouble("discount") <= 0) {
                    discount = (afterChares * rs.getDouble("discount_in_per")) / 100;
                    balance = ((payable + previousBalance) - paidAmount);
                } else {
                    discount = rs.getDouble("discount");
                    balance = ((payable + previousBalance) - paidAmount);
                }
                // A null note stays "", which the check below then treats as no note.
                if (rs.getString("inv_receipt_note") != null) {
                    invReceiptNote = rs.getString("inv_receipt_note");
                }
            }
            // The keys must match the parameter names in the report files, including
            // "pervious_bal" as spelled. Every amount goes through Formatter.getAmtVal and then
            // toPlainString before it is stored.
            parameters.put("inv_date", date);
            parameters.put("pervious_bal", formatter.getAmtVal(previousBalance).toPlainString());
            parameters.put("totalAmt", formatter.getAmtVal(totalAmount).toPlainString());
            parameters.put("tax", formatter.getAmtVal(tax).toPlainString());
            parameters.put("charges", formatter.getAmtVal(charges).toPlainString());
            parameters.put("discount", formatter.getAmtVal(discount).toPlainString());
            parameters.put("payable", formatter.getAmtVal(payable).toPlainString());
            parameters.put("paid", formatter.getAmtVal(paidAmount).toPlainString());
            parameters.put("balance", formatter.getAmtVal(balance).toPlainString());
            // The note heading is filled only when there is note text, so a report without a note
            // shows neither the heading nor the text.
            if (invReceiptNote.isEmpty()) {
                parameters.put("noteHeading", "");
                parameters.put("note", "");
            } else {
                parameters.put("noteHeading", "Note");
                parameters.put("note", invReceiptNote);
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns the sum of the customer's ledger amounts before this invoice. The first query walks
     * every ledger row in the order the database returns them and stops at the first Cash or Bank
     * entry for invoiceId.
     */
    private double calcPreviousBalance(int customerId, String invoiceId) {
        double totalBalance = 0;
        String oprationledgerId = "= 0";
        // Sum only the ledger entries that come before this invoice's cash or bank entry
        try (
                 final java.sql.Connection con = dbCon.getConnection()) {

            ResultSet rs2 = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_customer_ledger");
            while (rs2.next()) {
                if (rs2.getString("description").equals("Invoice # " + invoiceId + " (Cash)") || rs2.getString("description").equals("Invoice # " + invoiceId + " (Bank)")) {
                    // Example: if that entry has id 7, the cut-off becomes " < 7". If no such
                    // entry exists, the cut-off ends as " <= " plus the last id read, which
                    // includes every row. If the ledger is empty, it stays "= 0".
                    oprationledgerId = " < " + rs2.getInt("id");
                    break;
                } else {
                    oprationledgerId = " <= " + rs2.getInt("id");
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // The cut-off text is appended right after "id", which gives conditions such as "id < 7".
        // A customerId of 0, from a failed name lookup, sums the ledger rows stored under
        // customer_id 0.
        String qry1 = "SELECT amount FROM tbl_customer_ledger WHERE customer_id = " + customerId + " AND id " + oprationledgerId;
        try (
                 final java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs2 = dbCon.csExecuteQuery(con, qry1);
            while (rs2.next()) {
                totalBalance += rs2.getDouble("amount");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return totalBalance;
    }

    /**
     * Joins the memorized invoice lines to their header, restricted to one memorized id. A
     * separate connection and query per line look up the product name, which stays "" when the
     * product row is missing. Quantities use getQtyVal and money values use getAmtVal, both stored
     * as plain strings.
     */
    private List<MemorizedOverallModel> getTableList(String invoiceNo) {
        List<MemorizedOverallModel> list = new ArrayList<>();
        ReturnValue _return = new ReturnValue();
        Formatter formatter = new Formatter();
        SQL sql = new SQL(model);
        String qury = "SELECT *  FROM tbl_memorize_invoice_detail,tbl_memorize_invoice "
                + "WHERE tbl_memorize_invoice_detail.invoice_id=tbl_memorize_invoice.id AND tbl_memorize_invoice_detail.invoice_id='" + invoiceNo + "' ";
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qury);
            while (rs.next()) {
                double qty = rs.getDouble("qty");
                double tax = rs.getDouble("tax");
                double amt = rs.getDouble("amt");
                double discount = rs.getDouble("discount");
                double price = rs.getDouble("price");
                String productName = "";
                String qury1 = "SELECT *  FROM tbl_product WHERE id=" + rs.getInt("p_id");
                try (java.sql.Connection con1 = dbCon.getConnection()) {
                    ResultSet rs1 = dbCon.csExecuteQuery(con1, qury1);
                    while (rs1.next()) {
                        productName = rs1.getString("p_name");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                MemorizedOverallModel product_Wise_invoice = new MemorizedOverallModel(productName,
                        formatter.getQtyVal(qty).toPlainString(), formatter.getAmtVal(price).toPlainString(), formatter.getAmtVal(tax).toPlainString(),
                        formatter.getAmtVal(discount).toPlainString(), formatter.getAmtVal(amt).toPlainString()
                );
                list.add(product_Wise_invoice);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * Needs a selected row. For each selected row it opens a remarks dialog with the overlay
     * shown. Nothing is deleted until Save is pressed with non-empty remarks and the confirmation
     * alert returns true.
     */
    private void delete(Event event) {
        SQL sql = new SQL(model);
        MemorizedInvoiceDetailModel song = tblInvoice.getSelectionModel().getSelectedItem();
        if (song == null) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("no_row_selected"));
        } else {
            ObservableList<MemorizedInvoiceDetailModel> selected1 = tblInvoice.getSelectionModel().getSelectedItems();
            for (MemorizedInvoiceDetailModel model : selected1) {
                int invoiceId = model.getClmNo1();
                pane.setVisible(true);
                DeleteRemarksInsert controller1 = new DeleteRemarksInsert(this.model);
                controller1.details = "Memorized Details";
                controller1.root = view;
                controller1.pane = pane;
                view.getChildren().add(controller1.getView());
                controller1.btnSave.setOnAction((ActionEvent buttonEvent) -> {
                    if (controller1.txtRemarks.getText().isEmpty()) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("must_remarks"));
                    } else {
                        if (alerts.showConfirmationAlert(hTrans.trans("a_title_conformation"), hTrans.trans("delete_conformation"), () -> {
                            event.consume();
                        })) {
                            try {
                                // The header row is deleted first and the detail rows second. Each
                                // statement's connection is closed right after it runs. An SQL
                                // error is logged, and the steps after the catch block still run.
                                PreparedStatement ps = dbCon.prepareStatement("DELETE From tbl_memorize_invoice Where id=" + invoiceId);
                                ps.executeUpdate();
                                ps.getConnection().close();
                                PreparedStatement ps1 = dbCon.prepareStatement("DELETE From tbl_memorize_invoice_detail Where invoice_id=" + invoiceId);
                                ps1.executeUpdate();
                                ps1.getConnection().close();
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                            // Picks the row to select after the delete. Example: with 5 rows and
                            // index 4 deleted, index 3 is selected. Any other index is kept, so
                            // the next row moves into that position.
                            int selRow2 = tblInvoice.getSelectionModel().getSelectedIndex();
                            if (tblInvoice.getSelectionModel().getSelectedIndex() == tblInvoice.getItems().size() - 1) {
                                selRow2--;
                            }
                            controller1.savedDetails();
                            // The selection is set before refresh, because refresh saves the
                            // selected index and restores it after reloading.
                            tblInvoice.getSelectionModel().select(selRow2);
                            controller1.root.getChildren().remove(controller1.view);
                            controller1.pane.setVisible(false);
                            refresh();
                        }
                    }
                });
            }
        }
    }

    /**
     * Table cell that shows a "Report" button in every non-empty row of a Boolean-typed column.
     */
    private class ButtonCell extends TableCell<MemorizedInvoiceDetailModel, Boolean> {

        final JFXButton cellButtonReport = new JFXButton("Report");
        ObservableList<MemorizedInvoiceDetailModel> removeSelectedRow = FXCollections.observableArrayList();

        ButtonCell() {
            cellButtonReport.setOnAction((ActionEvent t) -> {
                // The row item is found by the cell's current index in the table's items, because
                // cells are reused for different rows as the table scrolls.
                MemorizedInvoiceDetailModel currentPerson = (MemorizedInvoiceDetailModel) getTableView().getItems().get(getIndex());
            });
        }

        @Override
        protected void updateItem(Boolean t, boolean empty) {
            // super.updateItem must run first so the cell's item and empty state are up to date
            // before the graphic is set.
            super.updateItem(t, empty);
            if (!empty) {
                setGraphic(cellButtonReport);
            }
        }
    }
}
