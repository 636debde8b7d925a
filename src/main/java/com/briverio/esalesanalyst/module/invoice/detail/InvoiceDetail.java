/*
 * Shows the invoice list screen: a StackPane whose base layer is a header of action buttons, a
 * filter bar and a table of invoices read from the database, with overlay forms and loading bars
 * added on top of it. The constructor builds its helpers and calls initUI, which lays out the
 * controls and then calls load. load fills the table through refresh and getInvoiceList, binds the
 * cell factories and, in otherVariableAction, wires the filter listeners and button actions. Every
 * filter change ends in refresh, which rebuilds the whole list from one query and restores the
 * selected row index. The print icon builds a receipt through createInvoiceBill, which takes
 * header values from calculateBalance and calcPreviousBalance and line items from getTableList,
 * while the overlays share the backdrop pane and get btnRefresh through the shared model.
 */
package com.briverio.esalesanalyst.module.invoice.detail;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.ReceiptBillService;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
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
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.SearchRecord;
import com.briverio.esalesanalyst.helper.TableValueFormatter;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.fbr.FBRInvoiceHandler;
import com.briverio.esalesanalyst.helper.table.TableSettingsManager;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.delete.DeleteRemarksInsert;
import com.briverio.esalesanalyst.module.invoice.detail.insert.InvoiceInsert;
import com.briverio.esalesanalyst.module.invoice.detail.overall.InvoiceOverallDetail;
import com.briverio.esalesanalyst.module.invoice.detail.overall.InvoiceOverallModel;
import com.briverio.esalesanalyst.module.invoice.inv_return.insert.InvoiceReturnInsert;
import com.briverio.esalesanalyst.setting.Setting;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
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
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import javax.imageio.ImageIO;

public class InvoiceDetail {

    /**
     * Root of the screen. vbxMain is its first child and the backdrop pane its second; every
     * overlay opened from this class (insert, edit, return, delete remarks, report type, loading
     * bars) is added as a further child so it is drawn above both.
     */
    private final StackPane view;
    private VBox vbxMain;
    private Label lblHeader;
    /**
     * Public, unlike the other buttons, so code outside this class can reach it directly.
     */
    public JFXButton btnAdd;
    private JFXButton btnEdit, btnDelete, btnReport, btnMultipleInvoice, btnRefresh;
    /**
     * Toggles the filter bar on non-desktop runs; its caret text tracks whether hbxContent is
     * shown.
     */
    private JFXButton btnHideShow;
    /**
     * Declared as Pane because it holds an HBox on desktop and in the row layout but a VBox in the
     * column layout; it is reassigned each time the orientation callback rebuilds the layout, and
     * load's hide/show handler always acts on the current instance.
     */
    private Pane hbxContent;
    private JFXButton btnClose;
    private JFXComboBox<String> cbxSearchRecord;
    private JFXDatePicker dpkStartDate, dpkEndDate;
    private JFXTextField txtCustomer, txtCustomerArea, txtInvoiceNo, txtInvoiceNoTo, txtDescription;
    private HBox hbxRightContent;
    /**
     * Copies its checked state onto the print-status checkbox of every row currently in the table.
     */
    private JFXCheckBox chkSelectAll;
    /**
     * Shared backdrop, hidden until an overlay opens; overlays receive this same instance so they
     * can hide it again when they close.
     */
    private Pane pane;
    private TableView<InvoiceDetailModel> tblInvoice;
    private TableColumn<InvoiceDetailModel, Integer> clmSerial, clmNo1;
    private TableColumn<InvoiceDetailModel, ObjectProperty<LocalDate>> clmDate;
    private TableColumn<InvoiceDetailModel, String> clmSalesman, clmCustomerName, clmCustomerArea, clmDescription;
    private TableColumn<InvoiceDetailModel, Double> clmTotalBill;
    private TableColumn<InvoiceDetailModel, MaterialDesignIconView> clmPrint, clmReport, clmReturn;
    private TableColumn<InvoiceDetailModel, JFXCheckBox> clmPrintStatus;
    /**
     * Written for each row read in getInvoiceList, so after a load it holds the customer id of the
     * last row; createInvoiceBill declares its own local of the same name and looks the id up
     * again.
     */
    private int customerId;
    private final Model model;
    private final SearchRecord searchRecord;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;
    private final FBRInvoiceHandler fbrInvoiceHandler;
    /**
     * Read once in otherVariableAction. When true, edit and delete stay disabled,
     * createInvoiceBill asks for the "FBR" report variant and calculateBalance adds the FBR logo
     * and invoice number to the receipt parameters.
     */
    private boolean fbrIntegrationStatus;

    /**
     * Every helper is built before initUI runs, because initUI calls load, which translates labels
     * and queries the database through these objects straight away.
     */
    public InvoiceDetail(Model model) {
        this.model = model;
        this.searchRecord = new SearchRecord(model);
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.alerts = new Alerts(model);
        this.dbCon = new DbConnection(model);
        this.fbrInvoiceHandler = new FBRInvoiceHandler(model);
        this.view = new StackPane();
        initUI(this.view);
    }

    /**
     * Creates all controls, then arranges them: on desktop as one fixed header row plus a filter
     * row, elsewhere through orientation callbacks that rebuild either a row or a column
     * arrangement. Ends by calling load and then applying user permissions.
     */
    private void initUI(StackPane view) {
        view.getStyleClass().add("form-root");

        vbxMain = new VBox();
        vbxMain.getStyleClass().add("view-form");
        lblHeader = new Label(hTrans.trans("invoices_details"));

        HBox hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);

        btnAdd = new JFXButton(hTrans.trans("new_invoice"));
        btnEdit = new JFXButton(hTrans.trans("edit_invoice"));
        btnDelete = new JFXButton(hTrans.trans("delete"));
        btnReport = new JFXButton(hTrans.trans("report"));
        btnMultipleInvoice = new JFXButton(hTrans.trans("multiple_invoice"));
        btnRefresh = new JFXButton(hTrans.trans("refresh"));
        // The up caret marks the filter bar as shown; load's handler swaps it for a down caret
        // when the bar is hidden.
        btnHideShow = new JFXButton("˄");
        hbxRight.getChildren().addAll(btnAdd, btnEdit, btnDelete, btnReport, btnMultipleInvoice, btnRefresh, btnHideShow);

        // Filtration Controller
        btnClose = new JFXButton("X");
        // The period combo box and both date pickers come from SearchRecord, which also builds the
        // date clause that getInvoiceList appends to its query.
        this.cbxSearchRecord = searchRecord.getComboBoxCriteria();
        dpkStartDate = searchRecord.getStartDateCriteria();
        dpkEndDate = searchRecord.getEndDateCriteria();
        txtCustomer = new JFXTextField();
        txtCustomer.setPromptText(hTrans.trans("by_customer_name"));
        txtCustomer.setId("name");
        txtCustomerArea = new JFXTextField();
        txtCustomerArea.setPromptText(hTrans.trans("by_customer_area"));
        txtCustomerArea.setId("area");
        txtInvoiceNo = new JFXTextField();
        txtInvoiceNo.setPromptText(hTrans.trans("from_invoice_no"));
        // Both invoice-number fields get the same id.
        txtInvoiceNo.setId("id");
        txtInvoiceNoTo = new JFXTextField();
        txtInvoiceNoTo.setPromptText(hTrans.trans("to_invoice_no"));
        txtInvoiceNoTo.setId("id");
        txtDescription = new JFXTextField();
        txtDescription.setPromptText(hTrans.trans("description"));

        hbxRightContent = new HBox();
        hbxRightContent.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRightContent, Priority.ALWAYS);
        chkSelectAll = new JFXCheckBox();
        chkSelectAll.setText(hTrans.trans("select_all"));
        hbxRightContent.getChildren().addAll(chkSelectAll);

        // TableView
        tblInvoice = new TableView<>();
        tblInvoice.setMinHeight(85.0);
        tblInvoice.setPrefWidth(500.0);
        tblInvoice.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblInvoice, Priority.ALWAYS);

        // The columns are created raw; the generic types come from the field declarations, and the
        // cell value factories are bound later in cellFactory.
        clmSerial = new TableColumn(hTrans.trans("serial"));
        clmNo1 = new TableColumn(hTrans.trans("bill#"));
        clmDate = new TableColumn(hTrans.trans("date"));
        clmSalesman = new TableColumn(hTrans.trans("sales_man"));
        clmCustomerName = new TableColumn(hTrans.trans("customer_name"));
        clmCustomerArea = new TableColumn(hTrans.trans("area"));
        clmDescription = new TableColumn(hTrans.trans("description"));
        clmTotalBill = new TableColumn(hTrans.trans("total_bill"));
        clmPrint = new TableColumn(hTrans.trans("print"));
        clmReport = new TableColumn(hTrans.trans("report"));
        clmReturn = new TableColumn(hTrans.trans("return"));
        clmPrintStatus = new TableColumn(hTrans.trans("print_status"));

        TableSettingsManager manager = new TableSettingsManager(model);
        // Registers the table under the key "tblInvoice" with all twelve columns; the second list
        // names the four text columns, a subset of the first.
        manager.initialize(
                tblInvoice,
                "tblInvoice",
                Arrays.asList(clmSerial, clmNo1, clmDate, clmSalesman, clmCustomerName, clmCustomerArea, clmDescription, clmTotalBill,
                        clmPrint, clmReport, clmReturn, clmPrintStatus),
                Arrays.asList(clmSalesman, clmCustomerName, clmCustomerArea, clmDescription)
        );
        // Backdrop shown behind overlay views
        pane = new Pane();
        pane.getStyleClass().add("back-pane");
        // Stays hidden until an overlay opens, so the list is usable on first display.
        pane.setVisible(false);

        // Desktop gets a single static layout: the filter row is always present and the hide/show
        // button is hidden and, through the managed binding, takes no space.
        if (Setting.DESKTOP_RUN()) {
            btnHideShow.setVisible(false);
            btnHideShow.managedProperty().bind(btnHideShow.visibleProperty());

            HBox hbxHeader = new HBox();
            hbxHeader.getStyleClass().add("header");

            hbxContent = new HBox();
            hbxContent.getStyleClass().add("hbx-content");
            hbxContent.getChildren().addAll(
                    btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtCustomer, txtCustomerArea,
                    txtInvoiceNo, txtInvoiceNoTo, txtDescription, hbxRightContent
            );

            hbxHeader.getChildren().addAll(lblHeader, hbxRight);
            vbxMain.getChildren().addAll(hbxHeader, hbxContent, tblInvoice);
        } else {
            // Shorter captions are used outside desktop, where the header has less width.
            btnAdd.setText(hTrans.trans("add"));
            btnEdit.setText(hTrans.trans("edit"));
            btnMultipleInvoice.setText(hTrans.trans("multi_invoice"));
            // Each callback builds a new header and a new hbxContent and moves the same controls
            // into them. Adding a node to a new parent detaches it from its old one in JavaFX, so
            // controls are moved rather than duplicated.
            PlatformSpecific.runOnOrientationChanged(
                    () -> {
                        // HBox UI - Set Row
                        HBox hbxHeader = new HBox();
                        hbxHeader.getStyleClass().add("header");
                        hbxHeader.getChildren().addAll(lblHeader, hbxRight);
                        hbxContent = new HBox();
                        hbxContent.getStyleClass().add("hbx-content");
                        hbxContent.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtCustomer, txtCustomerArea,
                                txtInvoiceNo, txtInvoiceNoTo, txtDescription, hbxRightContent
                        );
                        // vbxMain is cleared first so the containers from the previous orientation
                        // do not stay next to the new ones.
                        vbxMain.getChildren().clear();
                        vbxMain.getChildren().addAll(hbxHeader, hbxContent, tblInvoice);
                    },
                    () -> {
                        // VBox UI - Set Columns
                        VBox hbxHeader = new VBox();
                        hbxHeader.getStyleClass().add("header");
                        hbxHeader.getChildren().addAll(lblHeader, hbxRight);
                        hbxContent = new VBox();
                        hbxContent.getStyleClass().add("hbx-content");

                        HBox hbxButtons = new HBox();
                        hbxButtons.getStyleClass().addAll("field-spacing", "center-field");
                        // Inside the column layout each row's fields get ALWAYS grow so they share
                        // the full width of their row.
                        HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);
                        hbxButtons.getChildren().addAll(cbxSearchRecord, btnClose);

                        HBox hbxDatePicker = new HBox();
                        hbxDatePicker.getStyleClass().addAll("field-spacing", "center-field");
                        HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                        HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                        // The date row's managed state follows the start picker's visibility, so
                        // the row collapses entirely when btnClose hides the start picker for a
                        // non-custom period.
                        hbxDatePicker.managedProperty().bind(dpkStartDate.visibleProperty());
                        hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);

                        HBox hbxCustomer = new HBox();
                        hbxCustomer.getStyleClass().addAll("field-spacing", "center-field");
                        HBox.setHgrow(txtCustomer, Priority.ALWAYS);
                        HBox.setHgrow(txtCustomerArea, Priority.ALWAYS);
                        hbxCustomer.getChildren().addAll(txtCustomer, txtCustomerArea);

                        HBox hbxInvoice = new HBox();
                        hbxInvoice.getStyleClass().addAll("field-spacing", "center-field");
                        HBox.setHgrow(txtInvoiceNo, Priority.ALWAYS);
                        HBox.setHgrow(txtInvoiceNoTo, Priority.ALWAYS);
                        HBox.setHgrow(txtDescription, Priority.ALWAYS);
                        hbxInvoice.getChildren().addAll(txtInvoiceNo, txtInvoiceNoTo, txtDescription);
                        hbxContent.getChildren().addAll(hbxButtons, hbxDatePicker, hbxCustomer, hbxInvoice, hbxRightContent);

                        vbxMain.getChildren().clear();
                        vbxMain.getChildren().addAll(hbxHeader, hbxContent, tblInvoice);

                    });
            // On Android the return column is taken out of the table, so the return icons built in
            // getInvoiceList are never shown there.
            if (Setting.ANDROID_RUN()) {tblInvoice.getColumns().remove(clmReturn);}
        }
        // pane is added after vbxMain so the backdrop covers the list when it is made visible.
        view.getChildren().addAll(vbxMain, pane);
        // load runs before getUserPermissions, so the buttons and the table passed to it already
        // have their actions and data.
        load();
        hView.getUserPermissions(view, hbxContent, tblInvoice,
                btnAdd, btnEdit, btnDelete,
                btnReport, btnRefresh, 2);
    }

    public StackPane getView() {return view;}

    /**
     * Keeps the selected index, swaps in a freshly queried list and reselects by that index
     * through Func.selectTableRow. Selection therefore follows position rather than invoice: after
     * a delete the row at the same index, now another invoice, becomes selected.
     */
    private void refresh() {
        Func fn = new Func(model);
        int tableRow = tblInvoice.getSelectionModel().getSelectedIndex();
        ObservableList<InvoiceDetailModel> list = getInvoiceList();
        tblInvoice.setItems(list);
        fn.selectTableRow(tblInvoice, tableRow);
    }

    /**
     * Builds and runs the invoice query from the current filter values and returns one
     * InvoiceDetailModel per invoice, each carrying new icon and checkbox nodes with their
     * handlers already attached.
     */
    private ObservableList<InvoiceDetailModel> getInvoiceList() {
        ObservableList<InvoiceDetailModel> list = FXCollections.observableArrayList();
        SQL sql = new SQL(model);
        LoadingBar loadingBar = new LoadingBar(model);
        // LEFT JOINs keep invoices that have no customer; the CASE and COALESCE expressions turn a
        // missing name or area into '' so those rows still match the LIKE filters. ret_status is
        // non-null only when a return row exists for the invoice, and the salesman comes from
        // vew_salesman matched on the invoice id.
        String qry = "SELECT i.id, i.date, i.payable, CASE WHEN c.name IS NULL THEN '' ELSE c.name END AS name, CASE " +
                "WHEN c.area IS NULL THEN '' ELSE c.area END AS area, c.id AS c_id, ir.invoice_id AS ret_status, " +
                "i.inv_description, (SELECT SALES_MAN FROM vew_salesman WHERE id = i.id) AS salesman FROM tbl_invoice AS i " +
                "LEFT JOIN tbl_customer AS c ON i.customer = c.id LEFT JOIN tbl_invoice_return AS ir " +
                "ON i.id = ir.invoice_id WHERE COALESCE(c.area, '') LIKE " + sql.getLString(txtCustomerArea) +
                " AND i.inv_description LIKE " + sql.getLString(txtDescription) + "AND COALESCE(c.name, '') LIKE " +
                sql.getLString(txtCustomer);
        // Invoice numbers are bound as parameters instead of being concatenated. Only "from" or
        // only "to" filled gives an equality test; both filled gives an inclusive range, e.g. 10
        // and 20 gives BETWEEN ? AND ? with parameters [10, 20]; neither filled adds no clause.
        List<String> invoiceNoParams = new ArrayList<>();
        if (!txtInvoiceNo.getText().isEmpty() && txtInvoiceNoTo.getText().isEmpty()) {
            qry += "AND i.id = ?";
            invoiceNoParams.add(txtInvoiceNo.getText());
        }
        if (!txtInvoiceNoTo.getText().isEmpty() && txtInvoiceNo.getText().isEmpty()) {
            qry += "AND i.id = ?";
            invoiceNoParams.add(txtInvoiceNoTo.getText());
        }
        if (!txtInvoiceNoTo.getText().isEmpty() && !txtInvoiceNo.getText().isEmpty()) {
            qry += "AND i.id BETWEEN ? AND ?";
            invoiceNoParams.add(txtInvoiceNo.getText());
            invoiceNoParams.add(txtInvoiceNoTo.getText());
        }
        // Appends the period clause built by SearchRecord for the i.date column, then sorts by
        // invoice number ascending.
        qry += " " + searchRecord.getDateCriteria("i.date") + "ORDER BY i.id";
        try (Connection con = dbCon.getConnection()) {
            PreparedStatement ps = con.prepareStatement(qry);
            // Parameters are bound in the order they were added and parsed after trimming; a value
            // that does not parse raises NumberFormatException, which the catch below logs,
            // leaving the list empty.
            for (int p = 0; p < invoiceNoParams.size(); p++) {
                ps.setLong(p + 1, Long.parseLong(invoiceNoParams.get(p).trim()));
            }
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                int invNo = rs.getInt("id");
                LocalDate date = sql.getDateFormat(rs, "date");
                String customer = rs.getString("name");
                String area = rs.getString("area");
                String description = rs.getString("inv_description");
                double totalBill = rs.getDouble("payable");
                customerId = rs.getInt("c_id");
                String retStatus = rs.getString("ret_status");
                String salesMan = rs.getString("salesman");

                // New icon nodes are made for every row because a JavaFX node can be shown in only
                // one cell at a time.
                MaterialDesignIconView btnPrint = new MaterialDesignIconView(MaterialDesignIcon.PRINTER);
                MaterialDesignIconView btnReport = new MaterialDesignIconView(MaterialDesignIcon.FILE_PDF);
                MaterialDesignIconView btnReturn = new MaterialDesignIconView(MaterialDesignIcon.UNDO_VARIANT);
                // A returned invoice gets a disabled return icon; btnDelete later reads this same
                // disabled state to refuse deleting it.
                if (retStatus != null) {
                    btnReturn.setDisable(true);
                    btnReturn.getStyleClass().add("glyph-icon-disable");
                }
                // Unchecked on every load; btnMultipleInvoice counts the checked boxes and
                // chkSelectAll sets them.
                JFXCheckBox cbxPrintStatus = new JFXCheckBox();
                InvoiceDetailModel invoice_Model = new InvoiceDetailModel(invNo, date, salesMan, customer, area,
                        description, totalBill, btnPrint, btnReport, btnReturn, cbxPrintStatus);
                list.add(invoice_Model);
                // Permission level 3 is applied to the three row icons.
                hView.getUserPermissions(btnPrint, btnReport, btnReturn, 3);
                // The handler acts on the table's current selection, not on the row the icon was
                // built for; with nothing selected it shows an error instead of a report.
                btnReport.setOnMouseClicked(event -> {
                    InvoiceDetailModel model = tblInvoice.getSelectionModel().getSelectedItem();
                    if (model == null) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_report"), hTrans.trans("no_row_selected"));
                    } else {
                        LoadingBar progressBar = new LoadingBar(this.model);
                        view.getChildren().add(progressBar.getView());
                        // The report is generated inside the LoadingBar task, whose view has been
                        // added above the list for the duration.
                        progressBar.task(view, () -> {
                            InvoiceDetailReport report = new InvoiceDetailReport(this.model, tblInvoice);
                            report.reportGenerate();
                        });
                    }
                });
                // Uses the single LoadingBar created at the top of this method for every print
                // icon; createInvoiceBill also reads the table selection.
                btnPrint.setOnMouseClicked(event -> {
                    view.getChildren().add(loadingBar.getView());
                    loadingBar.task(view, this::createInvoiceBill);
                });
                // Shows the backdrop, opens the return form and fills it from the selected rows;
                // the loop leaves the form with the id and customer name of the last selected row,
                // plus the root and backdrop it needs to close itself.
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
                    this.model.setBtnRefresh(btnRefresh);
                });
            }
        } catch (SQLException | NumberFormatException ex) {Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);}
        return list;
    }

    /**
     * Binds each column to an InvoiceDetailModel property by name; the serial column instead
     * numbers rows through LineNumbersCellFactory, so it needs no value. The area and description
     * columns use the property names "area" and "description", unlike the "clm" names of the rest.
     */
    private void cellFactory() {
        TableValueFormatter formatter = new TableValueFormatter();
        clmSerial.setCellFactory(new LineNumbersCellFactory<>());
        clmNo1.setCellValueFactory(new PropertyValueFactory("clmNo1"));
        clmDate.setCellValueFactory(new PropertyValueFactory("clmDate"));
        clmSalesman.setCellValueFactory(new PropertyValueFactory("clmSalesman"));
        clmCustomerName.setCellValueFactory(new PropertyValueFactory("clmCustomerName"));
        clmCustomerArea.setCellValueFactory(new PropertyValueFactory("area"));
        clmDescription.setCellValueFactory(new PropertyValueFactory("description"));
        clmTotalBill.setCellValueFactory(new PropertyValueFactory("clmTotalBill"));
        clmPrint.setCellValueFactory(new PropertyValueFactory("clmPrint"));
        clmReport.setCellValueFactory(new PropertyValueFactory("clmReport"));
        clmReturn.setCellValueFactory(new PropertyValueFactory("clmReturn"));
        clmPrintStatus.setCellValueFactory(new PropertyValueFactory("clmPrintStatus"));

        // Date and total columns are then given TableValueFormatter's display formats.
        formatter.getClmReturnValueDate(clmDate);
        formatter.getClmReturnValueAmount(clmTotalBill);
    }

    /**
     * Reads the FBR status first, because the selection listener and the runLater block at the end
     * both depend on it. Then loads the suggestion lists and attaches every listener and action;
     * load calls it after the first refresh.
     */
    private void otherVariableAction() {
        fbrIntegrationStatus = this.fbrInvoiceHandler.getFBRStatus();
        customerAutoFill();
        areaAutoFill();
        invoiceNoAutoFill();
        invoiceNoToAutoFill();
        invoiceDescriptionAutoFill();

        // Attached to the end picker only while a start date exists, so picking an end date alone
        // never triggers a reload.
        InvalidationListener dpkEndDateListener = observable -> refresh();
        // A new start date reloads only when an end date is already set; a set start enables the
        // end picker and attaches its listener. Clearing the start detaches that listener before
        // clearing the end date, so the clear does not cause a second reload. Example: pick a
        // start date with no end date, nothing reloads; pick an end date, the end listener
        // reloads.
        ChangeListener<LocalDate> dpkStartDateListener = (observable, oldValue, newValue) -> {
            if (dpkEndDate.getValue() != null) {refresh();}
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

        // SearchRecord is told about the new period first. A "custom" period does not reload here,
        // because its range comes from the date pickers, whose listeners reload instead.
        InvalidationListener cbxSearchRecordListener = observable -> {
            searchRecord.checkComboBoxVal();
            if (!cbxSearchRecord.getSelectionModel().getSelectedItem().equals(hTrans.trans("custom"))) {refresh();}
        };
        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);
        // Resets every filter to its default and reloads exactly once at the end; listeners are
        // detached around each programmatic reset so the resets themselves trigger no extra
        // reloads.
        btnClose.setOnAction(event -> {
            // Remove The Old Listeners
            cbxSearchRecord.valueProperty().removeListener(cbxSearchRecordListener);
            searchRecord.setDefaultCriteria();
            searchRecord.checkComboBoxVal();
            // Add the New Listeners
            cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);
            // With its listener detached, clearing the start date does not run the start
            // listener's clear branch.
            dpkStartDate.valueProperty().removeListener(dpkStartDateListener);
            dpkStartDate.setValue(null);
            dpkStartDate.valueProperty().addListener(dpkStartDateListener);
            // Hiding the start picker also collapses the date row in the column layout through the
            // managed binding set in initUI.
            if (!Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("custom"))) {dpkStartDate.setVisible(false);}
            // The end-date listener is left detached; choosing a start date again re-attaches it.
            dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
            dpkEndDate.setValue(null);
            dpkEndDate.setDisable(true);
            txtCustomer.clear();
            txtCustomerArea.clear();
            txtInvoiceNo.clear();
            txtInvoiceNoTo.clear();
            txtDescription.clear();
            refresh();
        });
        // Opens the insert form above the list and hands btnRefresh to the shared model, as the
        // other overlay openers here do.
        btnAdd.setOnAction(event -> {
            InvoiceInsert invoice = new InvoiceInsert(model);
            view.getChildren().add(invoice.getView());
            model.setBtnRefresh(btnRefresh);
        });
        // Opens the same insert form in edit mode. The loop leaves editInvoiceId set to the last
        // selected invoice; the memorize button is hidden and unmanaged so it takes no space, and
        // the form gets the backdrop and root to close itself with.
        btnEdit.setOnAction(event -> {
            InvoiceDetailModel model = tblInvoice.getSelectionModel().getSelectedItem();
            if (model == null) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("no_row_selected"));
            } else {
                InvoiceInsert invoice = new InvoiceInsert(this.model);
                view.getChildren().add(invoice.getView());
                invoice.lblHeader.setText(hTrans.trans("edit_invoice"));
                ObservableList<InvoiceDetailModel> selected = tblInvoice.getSelectionModel().getSelectedItems();
                for (InvoiceDetailModel model1 : selected) {
                    invoice.editInvoiceId = model1.getClmNo1();
                }
                invoice.isEdit = true;
                invoice.btnMemorize.setVisible(false);
                invoice.btnMemorize.managedProperty().bind(invoice.btnMemorize.visibleProperty());
                invoice.paneEdit = pane;
                invoice.root = view;
                this.model.setBtnRefresh(btnRefresh);
            }
        });
        // Deletion is refused in two cases: the invoice has a return (its return icon is
        // disabled), or the amount paid on it exceeds the current balance of the account it was
        // paid into. Only then does the remarks form open, and a non-empty remark plus a
        // confirmation are needed before rows are removed.
        btnDelete.setOnAction(event -> {
            InvoiceDetailModel model = tblInvoice.getSelectionModel().getSelectedItem();
            if (model == null) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("no_row_selected"));
            } else {
                if (model.getClmReturn().isDisable()) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), "Return of Invoice " + model.getClmNo1() + " is available So, it cannot be deleted.");
                } else {
                    // invoice_on selects the account: "Cash" sums the cash register, anything else
                    // sums the bank statement, each as payments in minus payments out.
                    double totalCash = 0;
                    double invoicePaid = 0;
                    String invoiceOn = "";
                    try (Connection con = dbCon.getConnection()) {
                        ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT paid, invoice_on FROM tbl_invoice WHERE id = " + model.getClmNo1());
                        if (rs1.next()) {
                            invoicePaid = rs1.getDouble("paid");
                            invoiceOn = rs1.getString("invoice_on");
                        }
                        if (invoiceOn.equals("Cash")) {
                            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(payment_in) - SUM(payment_out) FROM tbl_cash_register");
                            while (rs.next()) {totalCash = rs.getDouble(1);}
                        } else {
                            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(payment_in) - SUM(payment_out) AS total_payment FROM tbl_bank_statement");
                            while (rs.next()) {totalCash = rs.getDouble("total_payment");}
                        }
                    } catch (SQLException ex) {Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);}
                    // The deletion below removes the invoice's IC and IB payment rows, so the paid
                    // amount is compared with what is available. Example: paid 500 against a cash
                    // balance of 300 is refused; paid 200 goes ahead.
                    if (invoicePaid > totalCash) {
                        // Only the English language setting gets the detailed message; any other
                        // language gets the shorter alternative text.
                        if ("English".equals(this.model.getLanguageName())) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + totalCash + " cash available " + (invoiceOn.equals("Bank") ? "in bank" : "") + " So, the invoice cannot be deleted.");
                        } else {
                            alerts.showErrorAlertUrdu("", "??? '" + totalCash + "' ??? ????? ??");
                        }
                    } else {
                        // The backdrop is shown and the remarks form is given the record
                        // description, the root and the backdrop; its own save handler is replaced
                        // by the one below.
                        pane.setVisible(true);
                        DeleteRemarksInsert remarks = new DeleteRemarksInsert(this.model);
                        view.getChildren().addAll(remarks.getView());
                        remarks.details = "Delete record in invoice(" + model.getClmNo1() + ")";
                        remarks.root = view;
                        remarks.pane = pane;
                        remarks.btnSave.setOnAction(event1 -> {
                            if (remarks.txtRemarks.getText().isEmpty()) {
                                alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("must_remarks"));
                            } else {
                                if (alerts.showConfirmationAlert(hTrans.trans("a_title_conformation"), hTrans.trans("delete_conformation"),
                                        event::consume)) {
                                    // The remark is saved before any row is removed.
                                    remarks.savedDetails();
                                    try {
                                        // Each statement takes its own connection and closes it
                                        // after executing. Related rows are found by prefixed
                                        // keys: for invoice 42 the stock rows use 'I42', cash rows
                                        // 'IC42', bank rows 'IB42', and the ledger delete matches
                                        // both IC42 and IB42.
                                        PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_invoice WHERE id = " + model.getClmNo1());
                                        ps.executeUpdate();
                                        ps.getConnection().close();
                                        PreparedStatement ps1 = dbCon.prepareStatement("DELETE FROM tbl_invoice_detail WHERE invoice_id = " + model.getClmNo1());
                                        ps1.executeUpdate();
                                        ps1.getConnection().close();
                                        PreparedStatement ps2 = dbCon.prepareStatement("DELETE FROM tbl_stock WHERE ids = 'I" + model.getClmNo1() + "'");
                                        ps2.executeUpdate();
                                        ps2.getConnection().close();
                                        PreparedStatement ps3 = dbCon.prepareStatement("DELETE FROM tbl_cash_register WHERE ids = 'IC" + model.getClmNo1() + "'");
                                        ps3.executeUpdate();
                                        ps3.getConnection().close();
                                        PreparedStatement ps4 = dbCon.prepareStatement("DELETE FROM tbl_bank_statement WHERE ids = 'IB" + model.getClmNo1() + "'");
                                        ps4.executeUpdate();
                                        ps4.getConnection().close();
                                        PreparedStatement ps5 = dbCon.prepareStatement("DELETE FROM tbl_customer_ledger WHERE ids = 'IC" + model.getClmNo1() + "' OR ids = 'IB" + model.getClmNo1() + "'");
                                        ps5.executeUpdate();
                                        ps5.getConnection().close();
                                        PreparedStatement ps6 = dbCon.prepareStatement("UPDATE tbl_product AS p SET qty = " +
                                                "SELECT SUM(quantity) FROM tbl_stock AS s WHERE s.product_id = p.id " +
                                                "WHERE id IN (id)");
                                        ps6.executeUpdate();
                                        ps6.getConnection().close();
                                        // When the deleted row was the last one, the selection
                                        // moves up one so that refresh, which reselects by index,
                                        // lands on a row that still exists. Example: ten rows with
                                        // index 9 deleted selects index 8 of the remaining nine.
                                        int selRow2 = tblInvoice.getSelectionModel().getSelectedIndex();
                                        if (tblInvoice.getSelectionModel().getSelectedIndex() == tblInvoice.getItems().size() - 1) {
                                            selRow2 = selRow2 - 1;
                                        }
                                        tblInvoice.getSelectionModel().select(selRow2);
                                        // Closes the remarks form and hides the backdrop before
                                        // the list is reloaded.
                                        remarks.root.getChildren().remove(remarks.view);
                                        remarks.pane.setVisible(false);
                                        refresh();
                                    } catch (SQLException ex) {Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);}
                                }
                            }
                        });
                    }
                }
            }
        });
        // Reloads the list together with the customer, area and both invoice-number suggestion
        // lists.
        btnRefresh.setOnAction(event -> {
            refresh();
            customerAutoFill();
            areaAutoFill();
            invoiceNoAutoFill();
            invoiceNoToAutoFill();
        });
        // The report-type form receives the table and the period controls so it can work from the
        // current filter state.
        btnReport.setOnAction(event -> {
            pane.setVisible(true);
            InvoiceReportType invoiceReportType = new InvoiceReportType(model, tblInvoice, cbxSearchRecord, dpkStartDate, dpkEndDate);
            view.getChildren().add(invoiceReportType.getView());
            invoiceReportType.root = view;
            invoiceReportType.pane = pane;
            invoiceReportType.hbxRight.setVisible(true);
        });
        // A selected row is required, but what gets printed is every row whose print-status box is
        // checked. With none checked an error is shown, and more than 50 checked is refused before
        // any report is built.
        btnMultipleInvoice.setOnAction(event -> {
            InvoiceDetailModel model = tblInvoice.getSelectionModel().getSelectedItem();
            if (model == null) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_report"), hTrans.trans("no_row_selected"));
            } else {
                int count = 0;
                for (InvoiceDetailModel model1 : tblInvoice.getItems()) {
                    if (model1.getClmPrintStatus().isSelected()) {
                        count = count + 1;
                    }
                }
                if (count == 0) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_report"), "You must select at least one invoice for print");
                } else if (count > 50) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_report"), "You have selected " + count + " invoices for print. Maximum invoices which can be printed in a single pdf file are 25");
                } else {
                    LoadingBar progressBar = new LoadingBar(this.model);
                    view.getChildren().add(progressBar.getView());
                    progressBar.task(view, () -> {MultipleInvoiceDetailReport report = new MultipleInvoiceDetailReport(this.model, tblInvoice);
                        report.reportGenerate();});
                }
            }
        });
        // Affects only the rows currently loaded; a reload creates new, unchecked boxes while this
        // checkbox keeps its state.
        chkSelectAll.selectedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
            ObservableList<InvoiceDetailModel> models = tblInvoice.getItems();
            for (InvoiceDetailModel model : models) {
                model.getClmPrintStatus().setSelected(newValue);
            }
        });
        // A double-click opens the overall-detail view for the selection, which takes the customer
        // name and id of the last selected row. Its amounts are loaded before the view is added
        // above the list.
        tblInvoice.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                ObservableList<InvoiceDetailModel> model = tblInvoice.getSelectionModel().getSelectedItems();
                if (model.isEmpty()) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("no_row_selected"));
                } else {
                    pane.setVisible(true);
                    InvoiceOverallDetail invoice = new InvoiceOverallDetail(this.model);
                    invoice.root = view;
                    invoice.pane = pane;
                    ObservableList<InvoiceDetailModel> selected = tblInvoice.getSelectionModel().getSelectedItems();
                    for (InvoiceDetailModel model1 : selected) {
                        invoice.customerName = model1.getClmCustomerName();
                        invoice.orderId = model1.getClmNo1();
                    }
                    invoice.getAmountDetails();
                    view.getChildren().add(invoice.getView());
                }
            }
        });
        restrictTextFields();
        // Edit and delete stay enabled only for invoices that still have stock entries
        tblInvoice.getSelectionModel().selectedItemProperty().addListener((observable, oldSelection, newSelection) -> {
            // A null selection, as can happen when the items are replaced, leaves both buttons as
            // they were. When stock rows exist, each button's state is set from the FBR status,
            // but only if the matching permission flag on View allows that action.
            if (newSelection != null) {
                try (Connection con = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_stock where ids = 'I" + newSelection.getClmNo1() + "'");
                    if (rs.next()) {
                        if (hView.isEditData) {btnEdit.setDisable(fbrIntegrationStatus);}
                        if (hView.isDeleteData) {btnDelete.setDisable(fbrIntegrationStatus);}
                    } else {
                        btnEdit.setDisable(true);
                        btnDelete.setDisable(true);
                    }
                } catch (SQLException ex) {Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);}
            }
        });
        // Deferred to a later pulse, so it runs after initUI has applied user permissions; with
        // FBR on, both buttons start disabled even before any row is selected.
        Platform.runLater(() -> {
            if (fbrIntegrationStatus) {
                btnEdit.setDisable(fbrIntegrationStatus);
                btnDelete.setDisable(fbrIntegrationStatus);
            }
        });
    }

    /**
     * Typed keys in both invoice-number fields pass through the numeric filter, which keeps the
     * values getInvoiceList parses as long mostly to digits.
     */
    private void restrictTextFields() {
        InputRestrict input = new InputRestrict();
        txtInvoiceNo.addEventFilter(KeyEvent.KEY_TYPED, input.numeric_validation());
        txtInvoiceNoTo.addEventFilter(KeyEvent.KEY_TYPED, input.numeric_validation());
    }

    /**
     * Suggests the distinct non-blank names of customers who have at least one invoice. Choosing a
     * suggestion calls refresh through the callback passed to setAutoList.
     */
    private void customerAutoFill() {
        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(tbl_customer.name) FROM tbl_invoice, tbl_customer WHERE " +
                    "tbl_customer.name != '' AND tbl_invoice.customer = tbl_customer.id");
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            sql.setAutoList(txtCustomer, list, null, this::refresh);
        } catch (SQLException ex) {Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);}
    }

    /**
     * Same as customerAutoFill, but for the distinct non-blank areas of invoiced customers.
     */
    private void areaAutoFill() {
        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(tbl_customer.area) FROM tbl_invoice, tbl_customer WHERE " +
                    "tbl_customer.area != '' AND tbl_invoice.customer = tbl_customer.id");
            while (rs.next()) {
                list.add(rs.getString("area"));
            }
            sql.setAutoList(txtCustomerArea, list, null, this::refresh);
        } catch (SQLException ex) {Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);}

    }

    /**
     * Suggests every invoice id; the "to" field below runs its own identical query so each field
     * gets its own list.
     */
    private void invoiceNoAutoFill() {
        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_invoice");
            while (rs.next()) {
                list.add(rs.getString("id"));
            }
            sql.setAutoList(txtInvoiceNo, list, null, this::refresh);
        } catch (SQLException ex) {Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);}

    }

    private void invoiceNoToAutoFill() {
        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_invoice");
            while (rs.next()) {
                list.add(rs.getString("id"));
            }
            sql.setAutoList(txtInvoiceNoTo, list, null, this::refresh);
        } catch (SQLException ex) {Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);}
    }

    /**
     * Suggests each distinct non-empty invoice description and reloads the list when one is
     * chosen.
     */
    private void invoiceDescriptionAutoFill() {
        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(inv_description) FROM tbl_invoice WHERE inv_description != ''");
            while (rs.next()) {
                list.add(rs.getString("inv_description"));
            }
            sql.setAutoList(txtDescription, list, null, this::refresh);
        } catch (SQLException ex) {Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);}
    }

    /**
     * Wires the hide/show button, fills the table, binds the column factories and then attaches
     * the listeners, so the first fill runs before any selection or filter listener exists.
     */
    private void load() {
        btnHideShow.setOnAction(event -> {
            // Binding managed to visible makes the hidden filter bar give up its space in vbxMain;
            // the binding is applied to whichever hbxContent the current orientation built.
            hbxContent.managedProperty().bind(hbxContent.visibleProperty());
            if (hbxContent.isVisible()) {
                hbxContent.setVisible(false);
                btnHideShow.setText("˅");
            } else {
                hbxContent.setVisible(true);
                btnHideShow.setText("˄");
            }
        });
        refresh();
        cellFactory();
        otherVariableAction();
        hView.buttonShortcut(null, null, null,
                null, null, null);
    }

    /**
     * Does nothing unless Gluon Attach finds a ReceiptBillService. Otherwise it gathers the
     * invoice header, balances and line items for the selected invoice into a parameter map and
     * passes them, with the resolved report name, to the service.
     */
    public void createInvoiceBill() {
        Services.get(ReceiptBillService.class).ifPresent(t -> {
            String fileName = fbrIntegrationStatus ? "FBR" : "";
            ReturnValue rv = new ReturnValue();
            Formatter formatter = new Formatter();
            t.setModel(model);
            SQL sql = new SQL(model);
            String customerName = "", salesman = "", invoiceNo = "";
            Map<String, Object> parameters = new HashMap<>();
            ObservableList<InvoiceDetailModel> selected = tblInvoice.getSelectionModel().getSelectedItems();
            // The loop leaves the name and number of the last selected row.
            for (InvoiceDetailModel model : selected) {
                customerName = model.getClmCustomerName();
                invoiceNo = String.valueOf(model.getClmNo1());
            }
            int customerId = 0;
            try (Connection con = dbCon.getConnection()) {
                // The customer id is looked up again by name and the first match is kept; if none
                // matches it stays 0.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_customer WHERE name = " + sql.getPString(customerName));
                if (rs.next()) {customerId = rs.getInt("id");}
            } catch (SQLException ex) {Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);}
            try (Connection con = dbCon.getConnection()) {
                // The salesman comes from vew_salesman, matched on the invoice id.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT sales_man FROM vew_salesman WHERE id = '" + invoiceNo + "'");
                if (rs.next()) {salesman = rs.getString("sales_man");}
            } catch (SQLException ex) {Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);}
            parameters.put("invoiceNo", invoiceNo);
            parameters.put("customerName", customerName);
            parameters.put("customerMrNo", customerId);
            parameters.put("salesman", salesman);
            calculateBalance(parameters, customerId, invoiceNo);
            List<InvoiceOverallModel> list = getTableList(invoiceNo);
            // Item count, total quantity and total discount are added only for the non-FBR
            // receipt.
            if (!fbrIntegrationStatus) {
                double totalQty = 0, totalDiscount = 0;
                for (InvoiceOverallModel model : list) {
                    totalQty += rv.getValueDouble(model.getClmQty());
                    // A 100% discount leaves a total of 0 to recover from: the discount is the
                    // whole price * qty plus its tax percent.
                    if (rv.getValueDouble(model.getClmDiscount()) >= 100) {
                        // Example: price 50, qty 2 and tax 10 give 50 × 2 × 110 / 100 = 110 as the
                        // discount.
                        totalDiscount += rv.getValueDouble(model.getClmPrice()) * rv.getValueDouble(model.getClmQty()) * (100 + rv.getValueDouble(model.getClmTax())) / 100;
                    } else if (rv.getValueDouble(model.getClmDiscount()) > 0) {
                        // For a discount d between 0 and 100 the stored total is already net of
                        // it, so total / (100 − d) × d gives the amount back. Example: total 90 at
                        // 10% gives 90 / 90 × 10 = 10.
                        totalDiscount += (rv.getValueDouble(model.getClmTotal()) / (100 - rv.getValueDouble(model.getClmDiscount()))) *
                                rv.getValueDouble(model.getClmDiscount());
                    } else {
                        // No percentage discount, so the line's fixed discount amount is added
                        // instead.
                        totalDiscount += rv.getValueDouble(model.getClmDiscountInAmt());
                    }
                }
                parameters.put("noOfItem", list.size());
                parameters.put("totalQty", formatter.getValWithoutDecimal(totalQty).toPlainString());
                parameters.put("totalDiscount", formatter.getValWithoutDecimal(totalDiscount).toPlainString());
            }
            Func fn = new Func(model);
            // fileName is "FBR" or empty, which picks the FBR or plain variant of the
            // InvoiceReceipt report.
            String reportName = fn.jasperReport("InvoiceReceipt", fileName);
            t.invoiceDetail(reportName, parameters, list, invoiceNo);
        });
    }

    /**
     * Puts the invoice's header values into the receipt parameters: date, totals, tax, charges,
     * discount, payable, paid, previous balance and running balance, plus the optional note and
     * the FBR data. If the invoice row is missing the zero and empty defaults are still put in.
     */
    private void calculateBalance(Map<String, Object> parameters, int customerId, String invoiceNo) {
        Formatter formatter = new Formatter();
        SQL sql = new SQL(model);
        String date = "";
        double totalAmount = 0, paidAmount = 0, charges = 0, discount = 0, payable = 0, balance = 0, tax = 0;
        // The previous balance is computed first because the running balance below depends on it.
        double previousBalance = calcPreviousBalance(customerId, invoiceNo);
        String invReceiptNote = "", invDescription = "", fbrInvoiceNo = "";
        try (Connection con = dbCon.getConnection()) {
            String query = "SELECT * FROM tbl_invoice WHERE id='" + invoiceNo + "'";
            ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {
                date = sql.getDateFormatForReceipt(rs, "date", "inv_time");
                totalAmount = rs.getDouble("total");
                paidAmount = rs.getDouble("paid");
                charges = rs.getDouble("charges");
                payable = rs.getDouble("payable");
                tax = rs.getDouble("tax");
                // A stored discount of zero or less means the percentage applies, taken on total
                // plus charges. Example: total 1000, charges 100 and 5% give 1100 × 5 / 100 = 55.
                double afterCharges = totalAmount + charges;
                if (rs.getDouble("discount") <= 0) {
                    discount = (afterCharges * rs.getDouble("discount_in_per")) / 100;
                } else {
                    discount = rs.getDouble("discount");
                }
                // Example: payable 1100, previous balance 200 and paid 800 give a balance of 500.
                balance = payable + previousBalance - paidAmount;
                if (rs.getString("inv_receipt_note") != null) {
                    invReceiptNote = rs.getString("inv_receipt_note");
                }
                invDescription = rs.getString("inv_description");
                fbrInvoiceNo = rs.getString("fbr_invoice_no");
            }
            parameters.put("inv_date", date);
            parameters.put("tax_or_charges_per", getInvTaxAsSettingReport());
            parameters.put("tax", formatter.getAmtVal(tax).toPlainString());
            parameters.put("pervious_bal", formatter.getValWithoutDecimal(previousBalance).toPlainString());
            parameters.put("totalAmt", formatter.getValWithoutDecimal(totalAmount).toPlainString());
            parameters.put("charges", formatter.getValWithoutDecimal(charges).toPlainString());
            parameters.put("discount", formatter.getValWithoutDecimal(discount).toPlainString());
            parameters.put("payable", formatter.getValWithoutDecimal(payable).toPlainString());
            parameters.put("paid", formatter.getValWithoutDecimal(paidAmount).toPlainString());
            parameters.put("balance", formatter.getValWithoutDecimal(balance).toPlainString());
            parameters.put("description", invDescription);
            // An empty note also blanks the heading, so the receipt shows no empty "note" label.
            if (invReceiptNote.isEmpty()) {
                parameters.put("noteHeading", "");
                parameters.put("note", "");
            } else {
                parameters.put("noteHeading", hTrans.trans("note"));
                parameters.put("note", invReceiptNote);
            }
            if (fbrIntegrationStatus) {
                // With FBR on, the logo is read from the classpath resource; requireNonNull fails
                // at once if that resource is not packaged.
                BufferedImage image = ImageIO.read(Objects.requireNonNull(getClass().getResource("/assets/image/FBRLogo.png")));
                parameters.put("fbrLogo", image);
                parameters.put("fbrInvoiceNo", fbrInvoiceNo);
            }
        } catch (SQLException | IOException ex) {Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);}
    }

    /**
     * Sums the customer's ledger amounts recorded before this invoice. The ledger row whose
     * description names this invoice with "(Cash)" or "(Bank)" sets an id cutoff; without such a
     * row every entry of the customer is summed. Example: ledger ids 1 to 5 with the invoice at id
     * 4 sums ids 1 to 3.
     */
    private double calcPreviousBalance(int customerId, String invoiceId) {
        double totalBalance = 0;
        String ledgerIdCondition = "";
        try (Connection con = dbCon.getConnection()) {
            String qry = "SELECT id FROM tbl_customer_ledger WHERE description = 'Invoice # " + invoiceId + " (Cash)'  OR " +
                    "description = 'Invoice # " + invoiceId + " (Bank)'";
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            if (rs.next()) {ledgerIdCondition = " AND id < " + rs.getInt("id");}
        } catch (SQLException ex) {Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);}
        try (Connection con = dbCon.getConnection()) {
            String qry = "SELECT SUM(amount) AS total FROM tbl_customer_ledger WHERE customer_id = " + customerId + ledgerIdCondition;
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            // SUM over no rows yields SQL NULL, which getDouble reads as 0, so a customer with no
            // earlier entries gets a previous balance of 0.
            if (rs.next()) {totalBalance = rs.getDouble("total");}
        } catch (SQLException ex) {Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);}
        return totalBalance;
    }

    /**
     * Reads the invoice's line items, joined to product name and unit, and returns them as
     * formatted strings. The inner joins leave out any detail row whose product or unit has no
     * match; createInvoiceBill parses the strings back to numbers for its totals.
     */
    private List<InvoiceOverallModel> getTableList(String invoiceNo) {
        List<InvoiceOverallModel> list = new ArrayList<>();
        Formatter formatter = new Formatter();
        String query = "SELECT p.p_name, i.qty, i.bonus_qty, i.price, i.tax, i.discount, i.discount_in_amt, i.amt, " +
                "u.category_name FROM tbl_invoice_detail AS i INNER JOIN tbl_product AS p ON i.product_id = p.id " +
                "INNER JOIN tbl_uom as u on i.uom = u.id WHERE i.invoice_id ='" + invoiceNo + "' ";
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {
                String productName = rs.getString("p_name");
                String categoryName = rs.getString("category_name");
                double qty = rs.getDouble("qty");
                double bonusQty = rs.getDouble("bonus_qty");
                double price = rs.getDouble("price");
                double discount = rs.getDouble("discount");
                double discountInAmt = rs.getDouble("discount_in_amt");
                double tax = rs.getDouble("tax");
                double amt = rs.getDouble("amt");
                InvoiceOverallModel invoiceOverallModel = new InvoiceOverallModel(productName, categoryName, null, formatter.getQtyVal(qty).toPlainString(),
                        formatter.getQtyVal(bonusQty).toPlainString(), formatter.getAmtVal(price).toPlainString(), formatter.getAmtVal(tax).toPlainString(),
                        formatter.getAmtVal(discount).toPlainString(), formatter.getAmtVal(discountInAmt).toPlainString(),
                        formatter.getAmtVal(amt).toPlainString());
                list.add(invoiceOverallModel);
            }
            rs.close();
        } catch (SQLException ex) {Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);}
        return list;
    }

    /**
     * Gives the receipt's label for the tax-or-charges percentage: the first non-null inv_tax_as
     * setting, with "Service Charges (%)" shortened to "Charges(%)". With no such setting, or on a
     * database error, the translated "tax_in_per" text is used.
     */
    private String getInvTaxAsSettingReport() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT inv_tax_as FROM tbl_setting WHERE inv_tax_as IS NOT NULL");
            if (rs.next()) {
                String invTaxAs = rs.getString("inv_tax_as");
                if (invTaxAs.equals("Service Charges (%)")) {invTaxAs = "Charges(%)";}
                return invTaxAs;
            }
        } catch (SQLException ex) {Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);}
        return hTrans.trans("tax_in_per");
    }
}
