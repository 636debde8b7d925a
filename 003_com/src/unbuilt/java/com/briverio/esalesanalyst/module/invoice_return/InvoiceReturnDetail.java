/*
 * Shows a filterable list of invoice returns, filtered by customer name, area, invoice number and
 * a date range, and lets the user open, report on or print any of them. The constructor builds
 * helpers that share one Model; initUI lays out the controls for desktop or by screen orientation,
 * then load fills the table and wires listeners. Every filter change ends in refresh, which reruns
 * getInvoiceList's query and restores the selected row index. Printing runs create_Invoice_bill.
 * It collects receipt values from calculateBalance and calcPreviousBalance and product lines from
 * getTableList, then passes them to the platform receipt service. The root StackPane and the dim
 * overlay pane are shared with the loading bars and the detail popup stacked on top of the list.
 */
package com.briverio.esalesanalyst.module.invoice_return;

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
import com.briverio.esalesanalyst.helper.SearchRecord;
import com.briverio.esalesanalyst.helper.TableValueFormatter;
import com.briverio.esalesanalyst.helper.TableViewSerialNo;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.invoice_return.overall.InvoiceReturnOverallDetail;
import com.briverio.esalesanalyst.module.invoice_return.overall.InvoiceReturnOverallModel;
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

public class InvoiceReturnDetail {
    
    /**
     * Root of the screen: the main VBox and the dim overlay sit in it, and loading bars and the
     * double-click detail popup are added as further children on top.
     */
    private final StackPane view;
    
    private VBox vboxMane;
    private Pane hboxhader;
    private Pane content;
    private HBox hbxDatePicker;
    private HBox hbxButtons;
    private HBox hbxCustomerArea;
    
    private JFXButton btnClose;
    
    private JFXComboBox cbxSearchRecord;
    
    private JFXDatePicker dpkStartDate;
    private JFXDatePicker dpkEndDate;
    
    private JFXTextField txtCustomer;
    private JFXTextField txtCustomerArea;
    private JFXTextField txtInvoiceNo;
    
    private Label labelhader;
    
    private Pane pane;
    
    private TableView<InvoiceReturnDetailModel> tblInvoice;
    
    private TableColumn clmSerial;
    private TableColumn clmNo1;
    private TableColumn clmDate;
    private TableColumn clmCustomerName;
    private TableColumn clmCustomerArea;
    private TableColumn clmTotalBill;
    private TableColumn clmPrint;
    private TableColumn clmReport;
    /**
     * Overwritten for every row read in getInvoiceList, so after a load it holds the last row's
     * c_id. It is null when that row had no matching customer, and it keeps its old value when the
     * query returns no rows.
     */
    public String customerId = "";
    private Model model;
    private SearchRecord searchRecord;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    /**
     * Every helper receives the same Model. Layout, the first load and the permission check all
     * run before the constructor returns, so getView always hands out an already filled screen.
     */
    public InvoiceReturnDetail(Model model) {
        this.model=model;
        
        searchRecord=new SearchRecord(this.model);
        hView=new View(this.model);
        hTrans=new Trans(this.model);
        alerts=new Alerts(this.model);
        dbCon=new Connection(this.model);
        
        // The field is assigned inside the argument, before initUI runs. This matters because the
        // row handlers created during load capture the field view, not initUI's parameter.
        this.initUI(view = new StackPane());
    }

    private void initUI(StackPane view) {
        
        pane=new Pane();
        
        vboxMane = new VBox(10);
         
        // Desktop gets a fixed header and a single control row. Other platforms build three
        // centered rows here because the vertical layout below places controls into them.
        if(Setting.DESKTOP_RUN){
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
        btnClose=new JFXButton("X");
       
        // The combo box and both date pickers come from SearchRecord, which later turns their
        // values into the date clause, so the screen and the query read the same controls.
        cbxSearchRecord=searchRecord.getComboBoxCriteria();
        
        dpkStartDate=searchRecord.getStartDateCriteria();
        dpkEndDate=searchRecord.getEndDateCriteria();
        
        txtCustomer=new JFXTextField();
        txtCustomerArea=new JFXTextField();
        txtInvoiceNo=new JFXTextField();
        
        txtCustomer.setId("name");
        txtCustomerArea.setId("area");
        txtInvoiceNo.setId("id");
        
        // Translucent overlay kept hidden until a row is double-clicked; it is then shown behind
        // the detail popup to dim the list.
        pane.setStyle("-fx-background-color: black; -fx-opacity: 0.30");
        pane.setVisible(false);
        tblInvoice=new TableView<>();
        labelhader = new Label(hTrans.trans("invoices_return_details"));
        labelhader.setStyle("-fx-text-fill: black;");
        clmSerial=new TableColumn(hTrans.trans("serial"));
        clmNo1=new TableColumn(hTrans.trans("bill#"));
        clmDate=new TableColumn(hTrans.trans("date"));
        clmCustomerName=new TableColumn(hTrans.trans("customer_name"));
        clmCustomerArea=new TableColumn(hTrans.trans("area"));
        clmTotalBill=new TableColumn(hTrans.trans("total_bill"));
        clmPrint=new TableColumn(hTrans.trans("print"));
        clmReport=new TableColumn(hTrans.trans("report"));
        
        txtCustomer.setPromptText(hTrans.trans("by_customer_name"));
        txtCustomerArea.setPromptText(hTrans.trans("by_customer_area"));
        txtInvoiceNo.setPromptText(hTrans.trans("by_invoice_no"));
        
        tblInvoice.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblInvoice.setMinHeight(85);
        
        view.setStyle("-fx-background-color: #DBE0E7");
        vboxMane.setPadding(new Insets(20));
        
        VBox.setVgrow(tblInvoice, Priority.ALWAYS);
        
        tblInvoice.setTableMenuButtonVisible(true);
        tblInvoice.setPrefWidth(500);
        // This order is the display order of the columns. cellFactory binds each column to a model
        // property afterwards.
        tblInvoice.getColumns().addAll(clmSerial,clmNo1,clmDate,clmCustomerName,clmCustomerArea,clmTotalBill,clmPrint,clmReport);
        
        if (Setting.DESKTOP_RUN){

            // An exact match on "Urdu" selects the header-ur style class; any other language name
            // takes header.
            if ("Urdu".equals(model.getLanguageName())) {
                hboxhader.getStyleClass().add("header-ur");
            }
            else{
                hboxhader.getStyleClass().add("header");
            }
            content.getStyleClass().add("hbx-content");
            
            hboxhader.getStyleClass().add("header");
            hboxhader.getChildren().addAll(labelhader);
            
            content.getChildren().addAll(btnClose,cbxSearchRecord,dpkStartDate,dpkEndDate,txtCustomer,txtCustomerArea,txtInvoiceNo);
            vboxMane.getChildren().addAll(hboxhader,content,tblInvoice);        
        }else {
            // Two layouts are passed, one per orientation. Both create fresh content and header
            // containers and clear vboxMane before re-adding, so vboxMane holds exactly header,
            // controls and table after each switch. The first lays the controls in one row; the
            // second stacks them in the shared sub-rows.
            PlatformSpecific.runOnOrientationChanged(()->{
                content = new HBox();
                hboxhader = new HBox();
                content.getChildren().clear();
                vboxMane.getChildren().clear();
                hboxhader.getChildren().clear();
                hboxhader.getStyleClass().add("header");
                content.getStyleClass().add("hbx-content");
                hboxhader.getChildren().addAll(labelhader);
                content.getChildren().addAll(btnClose,cbxSearchRecord,dpkStartDate,dpkEndDate,txtCustomer,txtCustomerArea,txtInvoiceNo);
                vboxMane.getChildren().addAll(hboxhader,content,tblInvoice);
            },()->{
                content = new VBox();
                hboxhader = new VBox();
                vboxMane.getChildren().clear();
                hboxhader.getChildren().clear();
                content.getChildren().clear();
                // Lets these controls stretch to fill their row in the stacked layout.
                HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                HBox.setHgrow(txtCustomerArea, Priority.ALWAYS);
                HBox.setHgrow(txtInvoiceNo, Priority.ALWAYS);
                HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);
                hboxhader.getStyleClass().add("header");
                content.getStyleClass().add("hbx-content");
                hboxhader.getChildren().addAll(labelhader);
                hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);
                hbxCustomerArea.getChildren().addAll(txtCustomerArea, txtInvoiceNo);
                hbxButtons.getChildren().addAll(cbxSearchRecord, btnClose);
                content.getChildren().addAll(hbxButtons, hbxDatePicker, txtCustomer, hbxCustomerArea);
                vboxMane.getChildren().addAll(hboxhader,content,tblInvoice);
                // When the start picker is hidden (any criterion other than custom, see btnClose),
                // the date row stops taking up layout space.
                hbxDatePicker.managedProperty().bind(dpkStartDate.visibleProperty());
            });
        }
        
        view.getChildren().addAll(vboxMane, pane);
        
        // load runs once the nodes are attached to view. The permission call follows, so it acts
        // on a table that is already filled and wired.
        load();
        hView.getUserPermissions(view, content, tblInvoice, null, null, null, null, null, 4);

    }

    public StackPane getView() {                         
        return view;
    }
    
    /**
     * The selected index is read before setItems because replacing the items resets the selection.
     * selectTableRow then selects the same index in the new list. It works by position, not by
     * record, so if filtering moves rows, a different return ends up selected.
     */
    private void refresh(){
        Func fn=new Func(this.model);
        int tableRow=tblInvoice.getSelectionModel().getSelectedIndex();
        ObservableList<InvoiceReturnDetailModel> list=getInvoiceList();
        tblInvoice.setItems(list);
        fn.selectTableRow(tblInvoice, tableRow);
    }
    
    /**
     * Builds the list query from the current filters and creates one model per row, each with its
     * own print and report icon handlers. The LEFT JOIN keeps returns that have no customer. The
     * CASE columns show such rows with an empty name and area, and COALESCE lets them pass the
     * LIKE filters instead of comparing against NULL, which LIKE never matches.
     */
    private ObservableList<InvoiceReturnDetailModel> getInvoiceList() {
        ObservableList<InvoiceReturnDetailModel> list = FXCollections.observableArrayList();
        String qury = "";
        SQL sql=new SQL(model);
        
        qury += "SELECT i.invoice_id, i.date, i.payable, "
                + "CASE WHEN c.name IS NULL THEN '' ELSE c.name END AS name, "
                + "CASE WHEN c.area IS NULL THEN '' ELSE c.area END AS area, "
                + "c.id AS c_id "
                + "FROM tbl_invoice_return AS i LEFT JOIN tbl_customer AS c ON i.customer = c.id "
                + "WHERE COALESCE(c.area, '') LIKE " + sql.getLString(txtCustomerArea)
                + "AND COALESCE(c.name, '') LIKE " + sql.getLString(txtCustomer);
        
        // An empty invoice field adds no invoice filter, so all numbers pass.
        if(!txtInvoiceNo.getText().isEmpty()){
            // Only digits may reach the query, pasted text bypasses the key filter.
            qury+="AND i.invoice_id = "+txtInvoiceNo.getText().replaceAll("[^0-9]", "");
        }
       
        // The date clause is appended last; its text depends on the combo box choice and the two
        // pickers.
        qury+=searchRecord.getDateCriteria("i.date");
        
        // try-with-resources closes the connection once the loop has read every row.
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qury);

            while (rs.next()) {
                int invNo = rs.getInt("invoice_id");
                LocalDate date = sql.getDateFormat(rs, "date");
                String customer = rs.getString("name");
                String area = rs.getString("area");
                double totalBill = rs.getDouble("payable");
                // c_id is not wrapped in CASE, so it comes back null for returns whose customer
                // did not join.
                customerId = rs.getString("c_id");
                
                // Each row gets its own icon nodes. A node can have only one parent, so the icons
                // cannot be shared between rows.
                MaterialDesignIconView btnPrint = new MaterialDesignIconView(MaterialDesignIcon.PRINTER);
                MaterialDesignIconView btnReport = new MaterialDesignIconView(MaterialDesignIcon.FILE_PDF);
                
                InvoiceReturnDetailModel invoice_Model = new InvoiceReturnDetailModel(invNo, date, customer, area, totalBill, btnPrint, btnReport);

                // Acts on the table's current selection, not necessarily on the row that owns this
                // icon. With no selection it shows an error and does not start the report.
                // Otherwise the report receives the whole table and the search controls and is
                // built inside the loading bar's task.
                btnReport.setOnMouseClicked((event) -> {
                    InvoiceReturnDetailModel model = tblInvoice.getSelectionModel().getSelectedItem();
                    if (model == null) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_report"),
                                hTrans.trans("no_row_selected"));
                    } else {
                        LoadingBar progressBar = new LoadingBar(this.model);
                        view.getChildren().add(progressBar.getView());
                        progressBar.task(view, () -> {
                            InvoiceReturnDetailReport report = new InvoiceReturnDetailReport(this.model, tblInvoice, cbxSearchRecord, dpkStartDate, dpkEndDate);
                            report.reportGenerate();
                        });
                    }
                });
                // No selection check runs here. With nothing selected, create_Invoice_bill works
                // with an empty customer name and invoice number.
                btnPrint.setOnMouseClicked((MouseEvent event) -> {
                    // Show a loading bar while the receipt is printed.
                    LoadingBar loadingBar = new LoadingBar(model);
                    view.getChildren().add(loadingBar.getView());
                    
                    loadingBar.task(view, () -> {
                        create_Invoice_bill();
                    });
                });
                
                // Permissions are applied to each row's icons as they are created.
                hView.getUserPermissions(btnPrint, btnReport, null, 0);
                list.add(invoice_Model);
            }
        } catch (SQLException ex) {
            // On failure the error is logged and the rows read so far are returned, so the table
            // shows a partial or empty list instead of an error.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return list;
    }

    /**
     * PropertyValueFactory finds a getter or property by name, for example "clmNo1" maps to
     * getClmNo1() or clmNo1Property() and "area" maps to getArea(). If a name does not match
     * InvoiceReturnDetailModel, that column just shows empty cells.
     */
    private void cellFactory(){
        TableViewSerialNo views = new TableViewSerialNo();
        TableValueFormatter formatter = new TableValueFormatter();
        
        // The serial column has no value factory; its cell factory numbers the rows itself.
        clmSerial.setCellFactory(views.new LineNumbersCellFactory<>());
                        
        clmNo1.setCellValueFactory(new PropertyValueFactory<>("clmNo1"));
        clmDate.setCellValueFactory(new PropertyValueFactory<>("clmDate"));
        clmCustomerName.setCellValueFactory(new PropertyValueFactory<>("clmCustomerName"));
        clmCustomerArea.setCellValueFactory(new PropertyValueFactory<>("area"));
        clmTotalBill.setCellValueFactory(new PropertyValueFactory<>("clmTotalBill"));        
        // The formatter is applied after the value factory and controls how the total amount is
        // shown.
        formatter.getClmReturnValueAmount(clmTotalBill);
        clmPrint.setCellValueFactory(new PropertyValueFactory<>("clmPrint"));
        clmReport.setCellValueFactory(new PropertyValueFactory<>("clmReport"));

    }

    /**
     * Called once from load, after the first refresh, so building the table does not trigger these
     * listeners.
     */
    private void otherVariableAction() {
        customerAutoFill();
        customerAreaAutoFill();
        invoiceNoAutoFill();
        
        // Attached to the end picker only while a start date is set. Because it is an invalidation
        // listener, every change of the end date reloads the table.
        InvalidationListener dpkEndDateListener = (Observable observable)->{
            refresh();
        };
        
        // If an end date already exists, a new start date reloads at once. A non-null start
        // enables the end picker and listens to it. Clearing the start detaches the end listener
        // before nulling the end date, so that reset causes no extra reload, and then disables the
        // picker.
        ChangeListener<LocalDate> dpkStartDateListener=(observable,oldValue,newValue)->{
            if (dpkEndDate.getValue() != null) {
                refresh();
            }
            if (newValue != null) {
                dpkEndDate.setDisable(false);
                dpkEndDate.valueProperty().addListener(dpkEndDateListener);
            } 
            else {
                dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
                dpkEndDate.setValue(null);
                dpkEndDate.setDisable(true);

            }
        };
        
        dpkStartDate.valueProperty().addListener(dpkStartDateListener);
        
        // SearchRecord checks the new choice before the reload, so getDateCriteria reflects it.
        InvalidationListener cbxSearchRecordListener=(observable)->{
            searchRecord.checkComboBoxVal();
            refresh();
        };
        
        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

        // Each listener is detached while its control is reset, so the resets do not each cause a
        // reload, and a single refresh runs at the end. The start listener is attached again right
        // away. The end listener stays off until a new start date is picked.
        btnClose.setOnAction((ActionEvent event) -> {
            cbxSearchRecord.valueProperty().removeListener(cbxSearchRecordListener);
            searchRecord.setDefaultCriteria();
            searchRecord.checkComboBoxVal();
            cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);
            
            dpkStartDate.valueProperty().removeListener(dpkStartDateListener);
            dpkStartDate.setValue(null);
            dpkStartDate.valueProperty().addListener(dpkStartDateListener);
            // The start picker is hidden unless the combo box shows the translated custom entry.
            if(cbxSearchRecord.getSelectionModel().getSelectedItem()!=hTrans.trans("custom"))dpkStartDate.setVisible(false);
            
            dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
            dpkEndDate.setValue(null);
            dpkEndDate.setDisable(true);
            
           
            txtCustomer.clear();
            txtCustomerArea.clear();
            txtInvoiceNo.clear();
            refresh();
        });

        // On a double click, shows the overlay and opens the overall detail popup. It receives the
        // root and the overlay, then its customer, date and order id. getAmountDetails must run
        // after those fields are set and before the popup's view is stacked on top.
        tblInvoice.setOnMouseClicked((event)-> {
            SQL sql=new SQL(model);
            if(event.getClickCount()==2){
                ObservableList<InvoiceReturnDetailModel> model=tblInvoice.getSelectionModel().getSelectedItems();
                if(model.isEmpty()){
                    alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("no_row_selected"));
                }else {
                    pane.setVisible(true);
                    InvoiceReturnOverallDetail invoice=new InvoiceReturnOverallDetail(this.model); 
                    invoice.root=view;
                    invoice.pane=pane;
                    ObservableList<InvoiceReturnDetailModel> selected=tblInvoice.getSelectionModel().getSelectedItems();
                    // With several rows selected, the last one's values remain; the default single
                    // selection gives exactly one.
                    for(InvoiceReturnDetailModel model1:selected){
                        invoice.customerName=model1.getClmCustomerName();
                        invoice.date=sql.getDateFormate(model1.getClmDate());
                        invoice.orderId=model1.getClmNo1();
                    }
                    invoice.getAmountDetails();
                    view.getChildren().add(invoice.getView());
                }
            }
             
        });

        restrictTextFields();
    }
    
    /**
     * The KEY_TYPED filter runs before the field handles the key, so typed characters the numeric
     * check rejects never reach the text.
     */
    private void restrictTextFields() {
        InputRestrict input = new InputRestrict();
        txtInvoiceNo.addEventFilter(KeyEvent.KEY_TYPED, input.numeric_validation());
    }
    
    /**
     * The comma join keeps only customers that have at least one return, and DISTINCT drops
     * repeated names. Picking a suggestion calls refresh.
     */
    private void customerAutoFill() {
        SQL sql=new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs;
            ArrayList<String> list = new ArrayList<>();
            rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(tbl_customer.name) FROM tbl_invoice_return, tbl_customer WHERE tbl_invoice_return.customer = tbl_customer.id");

            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            sql.setAutoList(txtCustomer, list, null, this::refresh);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Same as customerAutoFill, but empty areas are excluded so that no blank suggestion appears.
     */
    private void customerAreaAutoFill() {
        SQL sql=new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(tbl_customer.area) FROM tbl_invoice_return, tbl_customer WHERE tbl_customer.area != '' AND tbl_invoice_return.customer = tbl_customer.id");

            while (rs.next()) {
                list.add(rs.getString("area"));
            }
            sql.setAutoList(txtCustomerArea, list, null, this::refresh);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Suggests every return id, read as a string; there is no DISTINCT here.
     */
    private void invoiceNoAutoFill() {
        SQL sql=new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT invoice_id FROM tbl_invoice_return");

            while (rs.next()) {
                list.add(rs.getString("invoice_id"));
            }
            sql.setAutoList(txtInvoiceNo, list, null, this::refresh);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Order matters: refresh fills the items first, cellFactory binds the columns, and only then
     * are listeners added, so setup does not cause extra reloads. Both table helpers use the same
     * key.
     */
    private void load(){
        refresh();
        cellFactory();
        otherVariableAction();
        Func fn=new Func(model);
        fn.getTForRead(tblInvoice, "tblInvoiceReturn");
        fn.getTForWrite(tblInvoice, "tblInvoiceReturn");
        hView.buttonShortcut(null, null, null, null, null, null);
    }

    /**
     * Runs inside the print icon's loading bar task. If the platform offers no ReceiptBillService,
     * ifPresent skips everything. Otherwise it takes the selected return, looks up the customer id
     * by name, fills the parameters through calculateBalance, picks a template by printer and
     * language, and passes the product lines from getTableList.
     */
    public void create_Invoice_bill() {
        Services.get(ReceiptBillService.class)
                .ifPresent(receiptBill -> {
                    receiptBill.setModel(model);
                    String reportName = "";

                    String customerName = "";
                    String invoiceNo = "";

                    ObservableList<InvoiceReturnDetailModel> selected = tblInvoice.getSelectionModel().getSelectedItems();
                    for (InvoiceReturnDetailModel model : selected) {
                        customerName = model.getClmCustomerName();
                        invoiceNo = String.valueOf(model.getClmNo1());
                    }
                    SQL sql = new SQL(this.model);
                    // This local shadows the customerId field; the field is not read here.
                    int customerId = 0;

                    try ( java.sql.Connection con = dbCon.getConnection()) {
                        // Only the first matching row is used, so when customers share a name the
                        // first one returned wins. With no match the id stays 0, and
                        // calcPreviousBalance then sums the ledger for id 0.
                        ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_customer WHERE name = " + sql.getPString(customerName) + "");
                        if (rs.next()) {
                            customerId = rs.getInt("id");
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }

                    Map parameters = new HashMap<>();
                    parameters.put("invoiceNo", invoiceNo);
                    parameters.put("customerName", customerName);

                    calculateBalance(parameters, customerId, invoiceNo);

                    // The default printer's name decides the layout: a name containing the matched
                    // receipt-printer text selects the templates ending in 1; any other printer
                    // gets the standard ones.
                    PrintService printServices = PrintServiceLookup.lookupDefaultPrintService();

                    if (printServices.getName().contains("CognitiveTPG Receipt")) {
                        // Only the exact name "English" gets the English template; every other
                        // language gets the Urdu one.
                        if ("English".equals(model.getLanguageName())) {
                            reportName = "InvoiceReturnReceiptEng1.jasper";
                        } else {
                            reportName = "InvoiceReturnReceiptUrdu1.jasper";
                        }
                    } else {
                        if ("English".equals(model.getLanguageName())) {
                            reportName = "InvoiceReturnReceiptEng.jasper";
                        } else {
                            reportName = "InvoiceReturnReceiptUrdu.jasper";
                        }
                    }

                    receiptBill.invoiceReturn(reportName, parameters, getTableList(invoiceNo), invoiceNo);
                });
    }
    
    /**
     * Computes the previous balance first, on its own connections, then reads the return row. If
     * several rows share the invoice id, the last row's values remain. If none match, every amount
     * stays 0 and the date stays empty, yet all parameters are still put.
     */
    private void calculateBalance(Map parameters, int customerId, String invoiceNo) {
        Formatter formatter = new Formatter();
        SQL sql = new SQL(model);
        double totalAmount = 0, tax = 0, paidAmount = 0, charges = 0, discount = 0, payable = 0, balance = 0;
        double previousBalance = calcPreviousBalance(customerId, invoiceNo);
        String date = "";

        try ( java.sql.Connection con = dbCon.getConnection()) {
            String qury = "SELECT *  FROM tbl_invoice_return WHERE invoice_id='" + invoiceNo + "'";
            ResultSet rs = dbCon.csExecuteQuery(con, qury);
            while (rs.next()) {
                date = sql.getDateFormateForReceipt(rs, "date", "inv_time");
                totalAmount = rs.getDouble("total");
                paidAmount = rs.getDouble("paid");
                charges = rs.getDouble("charges");
                payable = rs.getDouble("payable");
                tax = rs.getDouble("tax");
                // Total plus charges is the base for a percentage discount. For example, total
                // 1000, charges 50 and discount_in_per 10 give 1050 × 10 / 100 = 105.
                double afterChares = totalAmount + charges;
                if (rs.getDouble("discount") <= 0) {
                    discount = (afterChares) * (rs.getDouble("discount_in_per")) / 100;
                    // The ledger takes the return as -(payable - paid). For example, payable 900,
                    // previous 200 and paid 500 give a balance of -200.
                    balance = previousBalance - (payable - paidAmount);
                } else {
                    // A positive flat discount is used as stored and the percentage is ignored;
                    // the balance is computed the same way in both branches.
                    discount = rs.getDouble("discount");
                    balance = previousBalance - (payable - paidAmount);
                }
            }
            // Every amount goes through getAmtVal, so the receipt gets the same formatting for
            // each value.
            parameters.put("inv_date", date);
            parameters.put("pervious_bal", formatter.getAmtVal(previousBalance).toPlainString());
            parameters.put("totalAmt", formatter.getAmtVal(totalAmount).toPlainString());
            parameters.put("tax", formatter.getAmtVal(tax).toPlainString());
            parameters.put("charges", formatter.getAmtVal(charges).toPlainString());
            parameters.put("discount", formatter.getAmtVal(discount).toPlainString());
            parameters.put("payable", formatter.getAmtVal(payable).toPlainString());
            parameters.put("paid", formatter.getAmtVal(paidAmount).toPlainString());
            parameters.put("balance", formatter.getAmtVal(balance).toPlainString());
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Sums the customer's ledger amounts that come before this return's "Invoice Return # N (Cash)"
     * or "(Bank)" entry.
     */
    private double calcPreviousBalance(int customerId, String invoiceId) {
        // Works in two passes. The first scans the whole ledger, for all customers and in the
        // order the database returns, recording the last id seen; it stops at this return's cash
        // or bank entry with "< id". With no such entry the bound ends as "<= last id", and an
        // empty ledger leaves "= 0". The second pass sums this customer's amounts under that
        // bound. For example, ids 1 to 10 with the entry at 7 give "id < 7".
        double totalBalance = 0;
        // This value is kept when the ledger is empty or the first query fails, so then only rows
        // with id 0 are summed.
        String oprationledgerId = "= 0";

        try ( java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs2 = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_customer_ledger");

            while (rs2.next()) {
                if (rs2.getString("description").equals("Invoice Return # " + invoiceId + " (Cash)") || rs2.getString("description").equals("Invoice Return # " + invoiceId + " (Bank)")) {
                    oprationledgerId = " < " + rs2.getInt("id");
                    break;
                } else {
                    oprationledgerId = " <= " + rs2.getInt("id");
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        // The bound built above is appended as raw SQL text after "id".
        String qry1 = "SELECT amount FROM tbl_customer_ledger WHERE customer_id = " + customerId + " AND id " + oprationledgerId;
        try ( java.sql.Connection con = dbCon.getConnection()) {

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
     * Collects the product lines of one return for the receipt. The inner join keeps only lines
     * whose product_id matches a product. Quantities go through getQtyVal and money through
     * getAmtVal. The model takes them in the order name, qty, price, tax, discount, amount, which
     * is not the order of the SELECT columns.
     */
    private List<InvoiceReturnOverallModel> getTableList(String invoiceNo) {
        List<InvoiceReturnOverallModel> list = new ArrayList<>();

        Formatter formatter = new Formatter();

        String qury = "SELECT i.qty, i.price, p.p_name, i.amt, i.tax, i.discount "
                + "FROM tbl_invoice_return_detail AS i INNER JOIN tbl_product AS p "
                + "ON i.product_id = p.id WHERE i.invoice_id='" + invoiceNo + "' ";

        try ( java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qury);

            while (rs.next()) {
                double qty = rs.getDouble("qty");
                double price = rs.getDouble("price");
                double amt = rs.getDouble("amt");
                double tax = rs.getDouble("tax");
                double discount = rs.getDouble("discount");
                String productName = rs.getString("p_name");

                InvoiceReturnOverallModel product_Wise_invoice = new InvoiceReturnOverallModel(productName, formatter.getQtyVal(qty).toPlainString(), formatter.getAmtVal(price).toPlainString(), formatter.getAmtVal(tax).toPlainString(), formatter.getAmtVal(discount).toPlainString(), formatter.getAmtVal(amt).toPlainString());
                list.add(product_Wise_invoice);
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return list;
    }

    /**
     * A cell with three buttons; each handler looks up the row model by the cell's index.
     */
    private class ButtonCell extends TableCell<InvoiceReturnDetailModel, Boolean> {

        final JFXButton cellButtonView = new JFXButton("Return");
        final JFXButton cellButtonPrint = new JFXButton("Print");
        final JFXButton cellButtonReport = new JFXButton("Report");
        ObservableList<InvoiceReturnDetailModel> removeSelectedRow = FXCollections.observableArrayList();

        ButtonCell() {

            cellButtonView.setOnAction((t) -> {
                InvoiceReturnDetailModel currentPerson = (InvoiceReturnDetailModel) ButtonCell.this.getTableView().getItems().get(ButtonCell.this.getIndex());
            });
            cellButtonPrint.setOnAction((t) -> {
                InvoiceReturnDetailModel currentPerson = (InvoiceReturnDetailModel) ButtonCell.this.getTableView().getItems().get(ButtonCell.this.getIndex());
            });
            cellButtonReport.setOnAction((t) -> {
                InvoiceReturnDetailModel currentPerson = (InvoiceReturnDetailModel) ButtonCell.this.getTableView().getItems().get(ButtonCell.this.getIndex());
            });
        }

        @Override
        protected void updateItem(Boolean t, boolean empty) {
            super.updateItem(t, empty);
            // setGraphic holds one node, so each call replaces the last and a non-empty cell ends
            // up showing only the Report button.
            if (!empty) {
                setGraphic(cellButtonView);          
                setGraphic(cellButtonPrint);
                setGraphic(cellButtonReport);
            }
        }
    }

}
