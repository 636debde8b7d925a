/*
 * Builds a JavaFX screen that lists invoices in a table, with filter controls (search-range combo,
 * start and end date pickers, customer name, area and invoice-number fields) and, on each row,
 * print, PDF-report and return icons plus a checkbox that marks the row for printing. The
 * constructor creates shared helpers and calls initUI, which lays out the controls and ends with
 * load; load fills the table through refresh and getInvoiceList, binds the columns in cellFactory,
 * and wires the handlers in otherVariableAction. The filter controls are read every time
 * getInvoiceList builds its query, and their listeners call refresh. Printing a receipt runs
 * create_Invoice_bill, which gathers header values through calculateBalance and
 * calcPreviousBalance and line items through getTableList, then passes them to the platform
 * ReceiptBillService. The root StackPane is shared state: loading bars, the dimming pane and the
 * insert, return and detail screens are all pushed onto it.
 */
package com.briverio.esalesanalyst.module.invoice;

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
import com.briverio.esalesanalyst.module.invoice.insert.InvoiceInsert;
import com.briverio.esalesanalyst.module.invoice.overall.InvoiceOverallDetail;
import com.briverio.esalesanalyst.module.invoice.overall.InvoiceOverallModel;
import com.briverio.esalesanalyst.module.invoice_return.insert.InvoiceReturnInsert;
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
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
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
 * Screen controller; the host attaches the StackPane returned by getView, and every overlay this
 * class opens is added to that same StackPane.
 */
public class InvoiceDetail {
    /**
     * Root of the screen; besides vboxMane and the dimming pane it receives loading bars and child
     * screens, and its reference is handed to those screens as their root.
     */
    private final StackPane view;
    private VBox vboxMane;
    /**
     * Declared as Pane so the orientation callbacks can swap in either an HBox or a VBox.
     */
    private Pane hboxhader;
    private Pane content;
    private JFXButton btnClose;
    private HBox hbxButtons;
    private HBox hbxDatePicker;
    private HBox hbxCustomerArea;
    public JFXButton btnAdd;
    private JFXButton btnEdit;
    private JFXButton btnReport;
    private JFXButton btnMultipleInvoice;
    private JFXButton btnRefresh;
    private JFXComboBox cbxSearchRecord;
    private JFXDatePicker dpkStartDate;
    private JFXDatePicker dpkEndDate;
    private JFXTextField txtCustomer;
    private JFXTextField txtCustomerArea;
    private JFXTextField txtInvoiceNo;
    private Label labelhader;
    private HBox hbxRight;
    private HBox hbxCbxCombobox;
    private JFXCheckBox chboxSelectAll;
    /**
     * Translucent black layer over the list, hidden until a return or overall-detail screen opens;
     * those screens are given this reference.
     */
    private Pane pane;
    private TableView<InvoiceDetailModel> tblInvoice;
    private TableColumn clmSerial;
    private TableColumn clmNo1;
    private TableColumn clmDate;
    private TableColumn clmCustomerName;
    private TableColumn clmCustomerArea;
    private TableColumn clmTotalBill;
    private TableColumn clmPrint;
    private TableColumn clmReport;
    private TableColumn clmReturn;
    private TableColumn clmPrintStatus;
    /**
     * Overwritten for every row read in getInvoiceList, so after a load it holds the customer id
     * of the last row, or null when that invoice has no matching customer in the LEFT JOIN.
     */
    public String customerId = "";
    private Model model;
    private SearchRecord searchRecord;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;


    /**
     * Helpers are created before initUI because initUI and the load it triggers already use
     * hTrans, searchRecord, hView, alerts and dbCon.
     */
    public InvoiceDetail(Model model){
        this.model = model;
        this.searchRecord = new SearchRecord(model);
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.alerts = new Alerts(model);
        this.dbCon = new Connection(model);
        initUI(view = new StackPane());
    }

    /**
     * On desktop the header and filter row are HBoxes built once; on other platforms they are
     * built inside orientation callbacks, so hboxhader and content stay null until a callback
     * runs.
     */
    private void initUI(StackPane view){
        pane = new Pane();
         
        vboxMane = new VBox(10);

        if(Setting.DESKTOP_RUN) {
            hboxhader = new HBox();
            content = new HBox();
        }else {
            hbxButtons = new HBox(10);
            hbxDatePicker = new HBox(10);
            hbxCustomerArea = new HBox(10);
            vboxMane.getStyleClass().add("view-form");

            hbxButtons.setStyle("-fx-alignment:center;");
            hbxDatePicker.setStyle("-fx-alignment:center;");
            hbxCustomerArea.setStyle("-fx-alignment:center;");
        }

        btnClose = new JFXButton("X");
        // The combo and both date pickers come from searchRecord, so searchRecord.getDateCriteria
        // later reads the same controls the user edits here.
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
        // The dimming pane starts hidden; it is shown by the return and double-click handlers.
        pane.setStyle("-fx-background-color: black; -fx-opacity: 0.30");
        pane.setVisible(false);
        tblInvoice = new TableView();
        hbxCbxCombobox = new HBox();
        // Letting this box grow and right-aligning it pushes the select-all checkbox to the far
        // end of the filter row.
        HBox.setHgrow(hbxCbxCombobox, Priority.ALWAYS);
        hbxCbxCombobox.setAlignment(Pos.CENTER_RIGHT);
        chboxSelectAll = new JFXCheckBox();
        labelhader = new Label(hTrans.trans("invoices_details"));
        labelhader.setStyle("-fx-text-fill: black;");

        btnAdd = new JFXButton(hTrans.trans("new_invoice"));
        btnEdit = new JFXButton(hTrans.trans("edit_invoice"));
        btnReport = new JFXButton(hTrans.trans("report"));
        btnMultipleInvoice = new JFXButton(hTrans.trans("multiple_invoice"));
        btnRefresh = new JFXButton(hTrans.trans("refresh"));
        clmSerial = new TableColumn(hTrans.trans("serial"));
        clmNo1 = new TableColumn(hTrans.trans("bill#"));
        clmDate = new TableColumn(hTrans.trans("date"));
        clmCustomerName = new TableColumn(hTrans.trans("customer_name"));
        clmCustomerArea = new TableColumn(hTrans.trans("area"));
        clmTotalBill = new TableColumn(hTrans.trans("total_bill"));
        clmPrint = new TableColumn(hTrans.trans("print"));
        clmReport = new TableColumn(hTrans.trans("report"));
        clmReturn = new TableColumn(hTrans.trans("return"));
        clmPrintStatus = new TableColumn(hTrans.trans("print_status"));

        txtCustomer.setPromptText(hTrans.trans("by_customer_name"));
        txtCustomerArea.setPromptText(hTrans.trans("by_customer_area"));
        txtInvoiceNo.setPromptText(hTrans.trans("by_invoice_no"));
        tblInvoice.setPlaceholder(new Label(hTrans.trans("no_content")));
        chboxSelectAll.setText(hTrans.trans("select_all"));

        // hboxhader is only created here on desktop, so this Urdu branch styles it only when it
        // already exists; on other platforms the orientation callback creates it later.
        if ("Urdu".equals(this.model.getLanguageName())) {
            if (hboxhader != null)
                hboxhader.getStyleClass().add("header-ur");
            hbxRight.getStyleClass().add("hbxRight-ur");
            hbxCbxCombobox.getStyleClass().add("hbxRight-ur");
        } else {
            hbxRight.getStyleClass().add("hbxRight");
            hbxCbxCombobox.getStyleClass().add("hbxRight");
        }

        // A minimum height keeps at least a header and a row or so visible, while Vgrow lets the
        // table take the remaining vertical space.
        tblInvoice.setMinHeight(85);
        view.setStyle("-fx-background-color: #DBE0E7");
        vboxMane.setPadding(new Insets(20));
        VBox.setVgrow(tblInvoice, Priority.ALWAYS);

        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        tblInvoice.setTableMenuButtonVisible(true);
        tblInvoice.setPrefWidth(500);
        tblInvoice.getColumns().addAll(clmSerial, clmNo1, clmDate, clmCustomerName, clmCustomerArea, clmTotalBill,
                                                                            clmPrint, clmReport, clmReturn, clmPrintStatus);
        hbxRight.getChildren().addAll(btnAdd, btnEdit, btnReport, btnMultipleInvoice, btnRefresh);
        hbxCbxCombobox.getChildren().addAll(chboxSelectAll);

        // Desktop layout: header (title plus action buttons) above the filter row, both above the
        // table, with the header style chosen by language.
        if(Setting.DESKTOP_RUN) {
            if ("Urdu".equals(this.model.getLanguageName()))
                hboxhader.getStyleClass().add("header-ur");
            else
                hboxhader.getStyleClass().add("header");

            content.getStyleClass().add("hbx-content");
            hboxhader.getChildren().addAll(labelhader, hbxRight);
            content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtCustomer, txtCustomerArea,
                                                                                                    txtInvoiceNo, hbxCbxCombobox);
            vboxMane.getChildren().addAll(hboxhader, content, tblInvoice);
        }else {
            // Non-desktop screens use shorter captions for the add and edit buttons.
            btnAdd.setText(hTrans.trans("add"));
            btnEdit.setText(hTrans.trans("edit"));
            // Each callback creates new header and content boxes and clears vboxMane before
            // re-adding, so the previous arrangement is dropped instead of being stacked under the
            // new one.
            PlatformSpecific.runOnOrientationChanged(()-> {
                content = new HBox();
                hboxhader = new HBox();
                content.getChildren().clear();
                vboxMane.getChildren().clear();
                hboxhader.getChildren().clear();

                hboxhader.getStyleClass().add("header");
                content.getStyleClass().add("hbx-content");
                hboxhader.getChildren().addAll(labelhader, hbxRight);
                content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtCustomer, txtCustomerArea,
                                                                                                        txtInvoiceNo, hbxCbxCombobox);
                vboxMane.getChildren().addAll(hboxhader, content, tblInvoice);

            }, () -> {
                // The second callback stacks the filters into rows: combo with close button, the
                // two date pickers, the customer field, area with invoice number, then the
                // checkbox.
                content = new VBox();
                hboxhader = new VBox();
                vboxMane.getChildren().clear();
                hboxhader.getChildren().clear();
                content.getChildren().clear();

                HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                HBox.setHgrow(txtCustomerArea , Priority.ALWAYS);
                HBox.setHgrow(txtInvoiceNo, Priority.ALWAYS);
                HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);

                hboxhader.getStyleClass().add("header");
                content.getStyleClass().add("hbx-content");
                // Binding managed to the start picker's visibility makes the date row take no
                // space whenever the start picker is hidden, as btnClose does for non-custom
                // ranges.
                hbxDatePicker.managedProperty().bind(dpkStartDate.visibleProperty());
                hboxhader.getChildren().addAll(labelhader, hbxRight);
                hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);
                hbxCustomerArea.getChildren().addAll(txtCustomerArea, txtInvoiceNo);
                hbxButtons.getChildren().addAll(cbxSearchRecord, btnClose);
                content.getChildren().addAll(hbxButtons, hbxDatePicker, txtCustomer, hbxCustomerArea, hbxCbxCombobox);
                vboxMane.getChildren().addAll(hboxhader, content, tblInvoice);
            });

        }
        // The dimming pane is added after vboxMane so it draws above the list; overlays added
        // later draw above both.
        view.getChildren().addAll(vboxMane, pane);
        // load must run after the columns, text fields and buttons exist, because refresh reads
        // the text fields and otherVariableAction attaches handlers to the buttons.
        load();

        hView.getUserPermissions(view, content, tblInvoice, btnAdd, btnEdit, null, btnReport, btnRefresh, 2);
    }

    public StackPane getView(){
        return view;
    }

    /**
     * Reselects by index, not by invoice: if row 3 was selected and a filter removes earlier rows,
     * whatever is now at index 3 becomes selected.
     */
    private void refresh(){
        Func fn = new Func(model);
        int tableRow = tblInvoice.getSelectionModel().getSelectedIndex();
        ObservableList<InvoiceDetailModel> list = getInvoiceList();
        tblInvoice.setItems(list);
        fn.selectTableRow(tblInvoice, tableRow);
    }

    /**
     * Builds one query from all filters and turns each result row into an InvoiceDetailModel with
     * its own icons and checkbox; the filters are ANDed together.
     */
    private ObservableList<InvoiceDetailModel> getInvoiceList(){
        ObservableList<InvoiceDetailModel> list = FXCollections.observableArrayList();
        SQL sql = new SQL(model);
        LoadingBar loadingBar = new LoadingBar(model);

        // LEFT JOINs keep invoices with no customer, and the CASE and COALESCE expressions turn a
        // missing name or area into an empty string, so those rows still match the LIKE filters;
        // ret_status is non-null only when a return row exists for the invoice.
        String qry = "SELECT i.id, i.date, i.payable, CASE WHEN c.name IS NULL THEN '' ELSE c.name END AS name," +
                " CASE WHEN c.area IS NULL THEN '' ELSE c.area END AS area, c.id AS c_id, ir.invoice_id AS ret_status FROM tbl_invoice AS i " +
                " LEFT JOIN tbl_customer AS c ON i.customer = c.id" +
                " LEFT JOIN tbl_invoice_return AS ir ON i.id = ir.invoice_id" +
                " WHERE COALESCE(c.area, '') LIKE " + sql.getLString(txtCustomerArea) + "AND COALESCE(c.name, '') LIKE " + sql.getLString(txtCustomer);
        // Invoice-number text that Long.parseLong rejects, such as a value too large for a long,
        // is logged and the empty list is returned, so the table shows its placeholder.
        if (!txtInvoiceNo.getText().isEmpty()) {
            long invoiceNo;
            try {
                invoiceNo = Long.parseLong(txtInvoiceNo.getText().trim());
            } catch (NumberFormatException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                return list;
            }
            qry += "AND i.id = " + invoiceNo;
        }
        // The date condition comes from searchRecord for column i.date, and rows come back in
        // ascending invoice number.
        qry += searchRecord.getDateCriteria("i.date") + "ORDER BY i.id";

        // The connection closes when the block ends; a SQLException is logged and whatever rows
        // were already added are still returned.
        try(java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qry);

            while(rs.next()) {
                int invNo = rs.getInt("id");
                LocalDate date = sql.getDateFormat(rs, "date");
                String customer = rs.getString("name");
                String area = rs.getString("area");
                double totalBill = rs.getDouble("payable");
                customerId = rs.getString("c_id");
                String retStatus = rs.getString("ret_status");

                // A JavaFX node can have one parent at a time, so every row gets its own icon
                // nodes and handlers.
                MaterialDesignIconView btnPrint = new MaterialDesignIconView(MaterialDesignIcon.PRINTER);
                MaterialDesignIconView btnReport = new MaterialDesignIconView(MaterialDesignIcon.FILE_PDF);
                MaterialDesignIconView btnReturn = new MaterialDesignIconView(MaterialDesignIcon.UNDO_VARIANT);
                // An invoice that already has a return gets its return icon disabled and styled as
                // disabled.
                if(retStatus != null) {
                    btnReturn.setDisable(true);
                    btnReturn.getStyleClass().add("glyph-icon-disable");
                }
                JFXCheckBox cbxPrintStatus = new JFXCheckBox();
                InvoiceDetailModel invoice_Model = new InvoiceDetailModel(invNo,date, customer, area, totalBill, btnPrint, btnReport, btnReturn, cbxPrintStatus);
                list.add(invoice_Model);

                // Permissions are applied to each row's icons as they are created.
                hView.getUserPermissions(btnPrint, btnReport, btnReturn, 3);

                // The PDF icon works on the table's current selection, not on the row the icon
                // belongs to, and shows an error when nothing is selected.
                btnReport.setOnMouseClicked(event -> {
                    InvoiceDetailModel model = (InvoiceDetailModel) tblInvoice.getSelectionModel().getSelectedItem();

                    if (model == null)
                        alerts.showErrorAlert(hTrans.trans("a_title_error_report"), hTrans.trans("no_row_selected"));
                    else {
                        LoadingBar progressBar = new LoadingBar(this.model);
                        view.getChildren().add(progressBar.getView());
                        progressBar.task(view, ()-> {
                        InvoiceDetailReport report = new InvoiceDetailReport(this.model, tblInvoice, dpkStartDate, dpkEndDate);
                        report.reportGenerate();
                    });
                    }
                });

                // The print icon reuses the loadingBar created once per getInvoiceList call and
                // prints whatever row is selected when it is clicked.
                btnPrint.setOnMouseClicked(event -> {
                    view.getChildren().add(loadingBar.getView());
                    loadingBar.task(view, ()-> create_Invoice_bill());
                });

                // Opens the return screen over the dimmed list; with several rows selected the
                // loop assigns each in turn, so the last selected invoice's number and customer
                // remain.
                btnReturn.setOnMouseClicked(event -> {
                    pane.setVisible(true);
                    InvoiceReturnInsert returnInsert = new InvoiceReturnInsert(this.model);
                    view.getChildren().add(returnInsert.getView());
                    ObservableList<InvoiceDetailModel> sel = tblInvoice.getSelectionModel().getSelectedItems();
                    for (InvoiceDetailModel model : sel) {
                        returnInsert.invoiceId = model.getClmNo1();
                        returnInsert.customerName = model.getClmCustomerName();
                        returnInsert.root = view;
                        returnInsert.pane = pane;
                    }
                    // btnRefresh is registered on the model, as the add and edit handlers also do.
                    this.model.setBtnRefresh(btnRefresh);
                });
           }
         }catch(SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * PropertyValueFactory looks up a property or getter by the given name on InvoiceDetailModel,
     * so each string must match a member there; the area column uses "area" rather than a
     * clm-prefixed name.
     */
    private void cellFactory(){
        TableViewSerialNo views = new TableViewSerialNo();
        TableValueFormatter formatter = new TableValueFormatter();
        clmSerial.setCellFactory(views.new LineNumbersCellFactory());
        clmNo1.setCellValueFactory(new PropertyValueFactory<>("clmNo1"));
        clmDate.setCellValueFactory(new PropertyValueFactory<>("clmDate"));
        // The date and amount columns get their display formatting from TableValueFormatter after
        // their value factories are set.
        formatter.getClmReturnValueDate(clmDate);
        clmCustomerName.setCellValueFactory(new PropertyValueFactory<>("clmCustomerName"));
        clmCustomerArea.setCellValueFactory(new PropertyValueFactory<>("area"));
        clmTotalBill.setCellValueFactory(new PropertyValueFactory<>("clmTotalBill"));
        formatter.getClmReturnValueAmount(clmTotalBill);
        clmPrint.setCellValueFactory(new PropertyValueFactory<>("clmPrint"));
        clmReport.setCellValueFactory(new PropertyValueFactory<>("clmReport"));
        clmReturn.setCellValueFactory(new PropertyValueFactory<>("clmReturn"));
        clmPrintStatus.setCellValueFactory(new PropertyValueFactory<>("clmPrintStatus"));
    }

    /**
     * Wires every listener and button handler; called once from load.
     */
    private void otherVariableAction(){
        customerAutoFill();
        areaAutoFill();
        invoiceNoAutoFill();

        // The end picker stays disabled and unobserved until a start date exists. Example:
        // choosing a start date with no end date runs no refresh but enables the end picker;
        // choosing an end date then refreshes through dpkEndDateListener.
        InvalidationListener dpkEndDateListener = observable -> refresh();
        ChangeListener dpkStartDateListener = (observable, oldValue, newValue) -> {
            if(dpkEndDate.getValue() != null)
                refresh();
            if(newValue != null) {
                dpkEndDate.setDisable(false);
                dpkEndDate.valueProperty().addListener(dpkEndDateListener);
            } else {
                // Clearing the start date detaches the end-date listener before clearing the end
                // date, so that clear does not trigger another refresh.
                dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
                dpkEndDate.setValue(null);
                dpkEndDate.setDisable(true);
            }
        };
        dpkStartDate.valueProperty().addListener(dpkStartDateListener);

        // Any change of the search-range combo lets searchRecord react to the new value before the
        // list is reloaded.
        InvalidationListener cbxSearchRecordListener = observable -> {
            searchRecord.checkComboBoxVal();
            refresh();
        };
        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

        // Resets every filter. Listeners are detached around the programmatic changes so the combo
        // reset and start-date clear do not each reload the list; one refresh runs at the end.
        btnClose.setOnAction(event -> {
            cbxSearchRecord.valueProperty().removeListener(cbxSearchRecordListener);
            searchRecord.setDefaultCriteria();
            searchRecord.checkComboBoxVal();
            cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);
            dpkStartDate.valueProperty().removeListener(dpkStartDateListener);
            dpkStartDate.setValue(null);
            dpkStartDate.valueProperty().addListener(dpkStartDateListener);

            // The start picker is hidden unless the reset selection is the translated "custom"
            // entry, compared here by reference.
            if(!(cbxSearchRecord.getSelectionModel().getSelectedItem() == hTrans.trans("custom")))
                dpkStartDate.setVisible(false);
            dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
            dpkEndDate.setValue(null);
            dpkEndDate.setDisable(true);
            txtCustomer.clear();
            txtCustomerArea.clear();
            txtInvoiceNo.clear();
            refresh();
        });

        // Opens the new-invoice screen on top of the list.
        btnAdd.setOnAction(event -> {
            InvoiceInsert invoice = new InvoiceInsert(model);
            view.getChildren().add(invoice.getView());
            model.setBtnRefresh(btnRefresh);
        });

        // Opens the insert screen in edit mode for the selected invoice; with several rows
        // selected the last one's number is used.
        btnEdit.setOnAction(event -> {
            InvoiceDetailModel model = (InvoiceDetailModel) tblInvoice.getSelectionModel().getSelectedItem();

            if(model == null)
                alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("no_row_selected"));
            else {
                InvoiceInsert invoice = new InvoiceInsert(this.model);

                view.getChildren().add(invoice.getView());
                invoice.labelhader.setText(hTrans.trans("edit_invoice"));
                ObservableList<InvoiceDetailModel> selected = tblInvoice.getSelectionModel().getSelectedItems();
                for (InvoiceDetailModel model1 : selected) {
                    invoice.editInvoiceId = model1.getClmNo1();
                }
                invoice.isEdit = true;
                // Hiding the memorize button and binding managed to visible removes it from the
                // edit form's layout entirely.
                invoice.btnMemorize.setVisible(false);
                invoice.btnMemorize.managedProperty().bind(invoice.btnMemorize.visibleProperty());
                invoice.paneEdit = pane;
                invoice.root = view;

                this.model.setBtnRefresh(btnRefresh);
            }
        });

        // Besides the list, the three autocomplete lists are rebuilt so names, areas and invoice
        // numbers added elsewhere become suggestions.
        btnRefresh.setOnAction(event -> {
            refresh();
            customerAutoFill();
            areaAutoFill();
            invoiceNoAutoFill();
        });

        // Requires a selected row before building the sales report, which also receives the combo
        // and both date pickers.
        btnReport.setOnAction(event -> {
            InvoiceDetailModel model = (InvoiceDetailModel) tblInvoice.getSelectionModel().getSelectedItem();

            if (model == null)
                alerts.showErrorAlert(hTrans.trans("a_title_error_report"), hTrans.trans("no_row_selected"));
            else {
                LoadingBar progressBar = new LoadingBar(this.model);
                view.getChildren().add(progressBar.getView());
                progressBar.task(view, ()-> {
                    SalesReport report = new SalesReport(this.model, tblInvoice, cbxSearchRecord, dpkStartDate, dpkEndDate);
                    report.reportGenrate();
                });
            }
        });

        // Needs a selected row, then counts rows whose print checkbox is ticked across all loaded
        // rows. Example: 0 ticked shows an error, 30 ticked shows the limit message with 30, and 1
        // to 25 builds one combined PDF.
        btnMultipleInvoice.setOnAction(event -> {
            InvoiceDetailModel model = (InvoiceDetailModel) tblInvoice.getSelectionModel().getSelectedItem();

            if (model == null)
                alerts.showErrorAlert(hTrans.trans("a_title_error_report"), hTrans.trans("no_row_selected"));
            else {
                int count = 0;

                for(InvoiceDetailModel model1 : tblInvoice.getItems()) {
                    if (model1.getClmPrintStatus().isSelected())
                        count++;
                }
                if(count == 0)
                    alerts.showErrorAlert(hTrans.trans("a_title_error_report"), "You must select at least one invoice for print");
                else if (count > 25)
                    alerts.showErrorAlert(hTrans.trans("a_title_error_report"), "You have selected " + count + " invoices for print. Maximum invoices which can be printed in a single pdf file are 25");
                else {
                    LoadingBar progressBar = new LoadingBar(this.model);
                    view.getChildren().add(progressBar.getView());
                    progressBar.task(view, ()-> {
                        MultipleInvoiceDetailReport report = new MultipleInvoiceDetailReport(this.model, tblInvoice, dpkStartDate, dpkEndDate);
                        report.reportGenerate();
                    });
                }
            }
        });

        // Sets the print checkbox of every row currently loaded; rows created by a later refresh
        // get new unchecked boxes while this checkbox keeps its state.
        chboxSelectAll.selectedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
            ObservableList<InvoiceDetailModel> models = tblInvoice.getItems();
            for(InvoiceDetailModel model : models) {
                model.getClmPrintStatus().setSelected(newValue);
            }
        });

        // A double-click opens the overall-detail screen for the selection; its amounts are loaded
        // through getAmountDetails before its view is added to the root.
        tblInvoice.setOnMouseClicked(event -> {
            if (event.getClickCount() ==2 ) {
                ObservableList<InvoiceDetailModel> model = tblInvoice.getSelectionModel().getSelectedItems();

                if (model.isEmpty())
                    alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("no_row_selected"));
                else {
                    SQL sql = new SQL(this.model);
                    pane.setVisible(true);
                    InvoiceOverallDetail invoice = new InvoiceOverallDetail(this.model);
                    invoice.root = view;
                    invoice.pane = pane;

                    ObservableList<InvoiceDetailModel> selected = tblInvoice.getSelectionModel().getSelectedItems();
                    for (InvoiceDetailModel model1 : selected) {
                        invoice.customerName = model1.getClmCustomerName();
                        invoice.date = sql.getDateFormate(model1.getClmDate());
                        invoice.orderId = model1.getClmNo1();
                    }
                    invoice.getAmountDetails();
                    view.getChildren().add(invoice.getView());
                }
            }
        });

        restrictTextFields();

        // Editing is only allowed when the invoice still has stock entries
        tblInvoice.getSelectionModel().selectedItemProperty().addListener(
                (observable, oldSelection, newSelection) -> {
                   // The stock lookup only runs when hView.isEditData is true; otherwise, and when
                   // the query fails, btnEdit keeps its current disabled state. Invoice 42 is
                   // looked up as ids 'I42'.
                   if(newSelection != null && hView.isEditData) {
                        try (java.sql.Connection con = dbCon.getConnection()) {
                            ResultSet rs = null;
                            rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_stock where ids = 'I"+ newSelection.getClmNo1() + "'");
                            if (rs.next()) {
                                btnEdit.setDisable(false);
                            }
                            else {
                                btnEdit.setDisable(true);
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(InvoiceDetail.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                });
    }

    /**
     * A KEY_TYPED filter lets the numeric validator consume keystrokes before they reach the
     * invoice-number field.
     */
    private void restrictTextFields(){
        InputRestrict input = new InputRestrict();
        txtInvoiceNo.addEventFilter(KeyEvent.KEY_TYPED, input.numeric_validation());
    }

    /**
     * Suggests only names of customers that appear on at least one invoice, with empty names
     * excluded and duplicates removed; choosing a suggestion calls refresh through the callback
     * given to setAutoList.
     */
    private void customerAutoFill(){
        SQL sql = new SQL(model);

        try(java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(tbl_customer.name) FROM " +
                                        "tbl_invoice, tbl_customer WHERE tbl_customer.name != ''" +
                                        " AND tbl_invoice.customer = tbl_customer.id");

            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            sql.setAutoList(txtCustomer, list, null, ()-> refresh());
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same as customerAutoFill, for distinct non-empty areas of customers that have invoices.
     */
    private void areaAutoFill(){
        SQL sql = new SQL(model);

        try(java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(tbl_customer.area) FROM " +
                                "tbl_invoice, tbl_customer WHERE tbl_customer.area != ''" +
                                " AND tbl_invoice.customer = tbl_customer.id");

            while (rs.next()) {
                list.add(rs.getString("area"));
            }
            sql.setAutoList(txtCustomerArea, list, null, ()-> refresh());
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Suggests every invoice id with no filtering; ids are read as strings for the text field.
     */
    private void invoiceNoAutoFill(){
        SQL sql = new SQL(model);

        try(java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_invoice");

            while (rs.next()) {
                list.add(rs.getString("id"));
            }
            sql.setAutoList(txtInvoiceNo, list, null, ()-> refresh());
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Order matters: refresh loads the rows, cellFactory binds the columns to them,
     * otherVariableAction attaches the listeners, then Func applies its read and write handling
     * for the table under the key "tblInvoice".
     */
    private void load(){
        refresh();
        cellFactory();
        otherVariableAction();
        Func fn = new Func(model);
        fn.getTForRead(tblInvoice, "tblInvoice");
        fn.getTForWrite(tblInvoice, "tblInvoice");
        hView.buttonShortcut(null, null, null, null, null, null);
    }

    /**
     * Does nothing when no ReceiptBillService is available, since the work runs inside
     * Optional.ifPresent. Customer name and invoice number come from the last selected row.
     */
    public void create_Invoice_bill() {
        Services.get(ReceiptBillService.class).ifPresent(service -> {
            service.setModel(model);
            SQL sql = new SQL(model);
            String report_Name = "",  customerName = "", invoiceNo = "";
            Map<String, Object> parameters = new HashMap<>();

            ObservableList<InvoiceDetailModel> selected = tblInvoice.getSelectionModel().getSelectedItems();

            for (InvoiceDetailModel model : selected) {
                customerName = model.getClmCustomerName();
                invoiceNo = String.valueOf(model.getClmNo1());
            }
            // This local customerId shadows the field; it stays 0 when no customer has the
            // selected name, and with duplicate names the first row returned is used.
            int customerId = 0;
            try (java.sql.Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_customer WHERE name = " + sql.getPString(customerName) + "");

                if (rs.next()) {
                    customerId = rs.getInt("id");
                }

            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            parameters.put("invoiceNo", invoiceNo);
            parameters.put("customerName", customerName);
            calculateBalance(parameters, customerId, invoiceNo);

            // lookupDefaultPrintService returns null when no default printer is set, which falls
            // through to the standard layout.
            PrintService printServices = PrintServiceLookup.lookupDefaultPrintService();
            
            // Receipt printers get the narrow report layout
            if (printServices != null && printServices.getName().contains("CognitiveTPG Receipt")) {
                // Any language other than English selects the Urdu report, in both branches.
                if ("English".equals(this.model.getLanguageName()))
                    report_Name = "InvoiceReceiptEng1.jasper";
                else
                    report_Name = "InvoiceReceiptUrdu1.jasper";
            }else {
                if ("English".equals(this.model.getLanguageName()))
                    report_Name = "InvoiceReceiptEng.jasper";
                else
                    report_Name = "InvoiceReceiptUrdu.jasper";
            }

            // The service receives the report file name, the header parameters from
            // calculateBalance and the line items from getTableList.
            service.invoiceDetail(report_Name, parameters, getTableList(invoiceNo), invoiceNo);

        });
    }

    /**
     * Reads the invoice row and puts date, amounts and note into parameters as plain strings
     * formatted by Formatter.getAmtVal; if no row matches, every amount is 0 and the date is
     * empty, and on a SQLException none of these keys are added.
     */
    private void calculateBalance(Map parameters, int customerId, String invoiceNo) {

        Formatter formatter = new Formatter();

        SQL sql = new SQL(model);

        String date = "";

        double totalAmount = 0;
        double paidAmount = 0;
        double charges = 0;
        double discount = 0;
        double payable = 0;
        double balance = 0;
        double tax = 0;

        // The previous balance is computed first, so it is available to the balance formula for
        // each row read.
        double previousBalance = calcPreviousBalance(customerId, invoiceNo);
        String invReceiptNote = "";

        try (java.sql.Connection con = dbCon.getConnection()) {
            String qury = "SELECT *  FROM tbl_invoice WHERE id='" + invoiceNo + "'";
            ResultSet rs = dbCon.csExecuteQuery(con, qury);
            while (rs.next()) {
                date = sql.getDateFormateForReceipt(rs, "date", "inv_time");

                totalAmount = rs.getDouble("total");
                paidAmount = rs.getDouble("paid");
                charges = rs.getDouble("charges");
                payable = rs.getDouble("payable");
                tax = rs.getDouble("tax");

                double afterChares = totalAmount + charges;
                // A stored discount of zero or less means the percentage applies to total plus
                // charges. Example: total 1000, charges 50, discount_in_per 10 gives 105. Balance
                // is payable plus previous balance minus paid, such as 945 + 200 - 500 = 645.
                if (rs.getDouble("discount") <= 0) {
                    discount = (afterChares * rs.getDouble("discount_in_per")) / 100;
                    balance = (payable + previousBalance) - paidAmount;
                } else {
                    discount = rs.getDouble("discount");
                    balance = (payable + previousBalance) - paidAmount;
                }

                if(rs.getString("inv_receipt_note") != null)
                    invReceiptNote = rs.getString("inv_receipt_note");
            }
            parameters.put("inv_date", date);
            parameters.put("tax", formatter.getAmtVal(tax).toPlainString());
            parameters.put("pervious_bal", formatter.getAmtVal(previousBalance).toPlainString());
            parameters.put("totalAmt", formatter.getAmtVal(totalAmount).toPlainString());
            parameters.put("charges", formatter.getAmtVal(charges).toPlainString());
            parameters.put("discount", formatter.getAmtVal(discount).toPlainString());
            parameters.put("payable", formatter.getAmtVal(payable).toPlainString());
            parameters.put("paid", formatter.getAmtVal(paidAmount).toPlainString());
            parameters.put("balance", formatter.getAmtVal(balance).toPlainString());

            // An empty note yields empty heading and note values, so the report can show nothing
            // instead of a bare heading.
            if(invReceiptNote.isEmpty()) {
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
     * Sums the customer's ledger amounts from before this invoice. It walks the whole ledger in
     * the order returned until it reaches this invoice's cash or bank entry.
     */
    private double calcPreviousBalance(int customerId, String invoiceId) {

        double totalBalance = 0;
        // The bound starts as "= 0", so an empty ledger restricts the sum to id 0.
        String oprationledgerId = "= 0";

        // Find the ledger id bound: entries before this invoice's cash or bank entry, or all entries if none matches
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet ledgerRs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_customer_ledger");

            // Reads ledger rows for all customers in the order returned; each non-matching row
            // moves the bound to "<= its id", and the matching cash or bank row sets "< its id"
            // and stops. Example: ledger ids 1 to 5 where id 4 reads "Invoice # 7 (Cash)" gives "<
            // 4", so only ids 1 to 3 are summed.
            while (ledgerRs.next()) {

                if (ledgerRs.getString("description").equals("Invoice # " + invoiceId + " (Cash)") || ledgerRs.getString("description").equals("Invoice # " + invoiceId + " (Bank)")) {
                    oprationledgerId = " < " + ledgerRs.getInt("id");
                    break;
                } else {
                    oprationledgerId = " <= " + ledgerRs.getInt("id");
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        // The bound is then applied to this customer's ledger rows only, and their signed amounts
        // are added up.
        String qry1 = "SELECT amount FROM tbl_customer_ledger WHERE customer_id = " + customerId + " AND id " + oprationledgerId;

        try (java.sql.Connection con = dbCon.getConnection()) {

            ResultSet balanceRs = dbCon.csExecuteQuery(con, qry1);
            while (balanceRs.next()) {

                totalBalance = totalBalance + balanceRs.getDouble("amount");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return totalBalance;
    }


    /**
     * Builds the receipt line items for one invoice; the INNER JOIN drops lines whose product row
     * is missing, and a SQLException returns the items read so far.
     */
    private List<InvoiceOverallModel> getTableList(String invoiceNo) {
        List<InvoiceOverallModel> list = new ArrayList<>();

        ReturnValue returnedValues = new ReturnValue();
        Formatter formatter = new Formatter();
        SQL sql = new SQL(model);


        String qury = "SELECT p.p_name, i.qty, i.price, i.tax, i.discount, i.amt FROM tbl_invoice_detail AS i INNER JOIN tbl_product AS p ON i.product_id = p.id WHERE i.invoice_id ='" + invoiceNo + "' ";
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qury);
            while (rs.next()) {
                String productName = rs.getString("p_name");
                double qty = rs.getDouble("qty");
                double price = rs.getDouble("price");
                double discount = rs.getDouble("discount");
                double tax = rs.getDouble("tax");
                double amt = rs.getDouble("amt");

                // Quantity uses the quantity formatter and the money fields the amount formatter;
                // the constructor takes tax before discount, though they are read in the other
                // order.
                InvoiceOverallModel product_Wise_invoice = new InvoiceOverallModel(productName, formatter.getQtyVal(qty).toPlainString(), formatter.getAmtVal(price).toPlainString(), formatter.getAmtVal(tax).toPlainString(), formatter.getAmtVal(discount).toPlainString(), formatter.getAmtVal(amt).toPlainString());
                list.add(product_Wise_invoice);
            }

            rs.close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }


    /**
     * Table cell that owns three buttons; each handler looks up the row item at the cell's current
     * index.
     */
    private class ButtonCell extends TableCell<InvoiceDetailModel, Boolean> {

        final JFXButton cellButtonView = new JFXButton("Return");
        final JFXButton cellButtonPrint = new JFXButton("Print");
        final JFXButton cellButtonReport = new JFXButton("Report");

        ObservableList<InvoiceDetailModel> removeSelectedRow = FXCollections.observableArrayList();

        ButtonCell() {
            cellButtonView.setOnAction(event -> {
                InvoiceDetailModel currentPerson = (InvoiceDetailModel) getTableView().getItems().get(getIndex());
            });

            cellButtonPrint.setOnAction(event -> {
                InvoiceDetailModel currentPerson = (InvoiceDetailModel) getTableView().getItems().get(getIndex());
            });

            cellButtonReport.setOnAction(event -> {
                InvoiceDetailModel currentPerson = (InvoiceDetailModel) getTableView().getItems().get(getIndex());
            });
        }

        /**
         * setGraphic replaces the previous graphic, so a non-empty cell ends up showing
         * cellButtonReport; empty cells leave the graphic unchanged.
         */
        @Override
        protected void updateItem(Boolean item, boolean empty) {
            super.updateItem(item, empty);
            if (!empty) {
                setGraphic(cellButtonView);
                setGraphic(cellButtonPrint);
                setGraphic(cellButtonReport);
            }
        }
    }

}
