/*
 * Builds a JavaFX supplier-ledger screen with two tables. The left table lists suppliers that have
 * ledger rows in the chosen period, filtered by a name field. The right table lists the ledger
 * entries of the selected supplier. A footer shows the opening balance before the period and a
 * running balance. Construction creates helpers, builds and lays out controls, then load() fills
 * both tables and wires listeners. Any change to the period or the supplier selection refreshes
 * the ledger, then getOpeningBalance, then getBalance, which reads the label the former wrote.
 * Adjust, edit, delete and purchase-detail screens open as overlays on the same StackPane, dimmed
 * by the shared pane.
 */
package com.briverio.esalesanalyst.module.supplier.ledger;

import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.LoadingBar;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.SearchRecord;
import com.briverio.esalesanalyst.helper.TableValueFormatter;
import com.briverio.esalesanalyst.helper.TableViewSerialNo;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.DialogController;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.delete.DeleteRemarksInsert;
import com.briverio.esalesanalyst.module.purchase.overall.PurchaseOverAllDetail;
import com.briverio.esalesanalyst.module.purchase_return.overall.PurchaseReturnOverAllDetail;
import com.briverio.esalesanalyst.setting.Setting;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * Every refresh is pulled from the database on the FX thread, and the selection of the supplier
 * table drives what the ledger table, footer and edit/delete actions work on.
 */
public class SupplierLedgerDetail {
    /**
     * Root StackPane handed out by getView; overlays for insert, edit, delete remarks, loading and
     * purchase details are added to it as extra children so they sit above vbxMain.
     */
    private final StackPane view;
    private VBox vbxMain;  
    /**
     * Declared as Pane rather than HBox because the mobile orientation callbacks replace these
     * three containers with either HBox or VBox instances.
     */
    private Pane hbxHader;
    private Pane content;
    private Pane contents; 
    private HBox hbxButtons; 
    private HBox hbxDatePicker; 
    private JFXButton btnClose;
    private JFXComboBox cbxSearchRecord;
    private JFXDatePicker dpkStartDate;
    private JFXDatePicker dpkEndDate;
    private JFXTextField searchByName; 
    private Label lblHader;
    private HBox hbxRight;
    /**
     * Public, like pane, so code holding this object can reach the adjustment button.
     */
    public JFXButton btnAdd;
    private JFXButton btnEdit;
    private JFXButton btnDelete;
    private JFXButton btnRefresh;
    private JFXButton btnReport;
    /**
     * Supplier list; each row's serial getter returns the supplier id, which getLedgerList,
     * getOpeningBalance and delete use as the key.
     */
    private TableView <SupplierLedgerModel>tblSupplierLedger;
    private TableColumn clmSerialSupplier;
    private TableColumn clmName;
    private TableColumn clmPhone;
    /**
     * Ledger entries of the selected supplier; rows carry the ledger id, signed amount and an ids
     * reference string.
     */
    private TableView <SupplierLedgerModel>tblSupplierLedger1;
    private TableColumn clmSerialLedger;
    private TableColumn clmDate;
    private TableColumn clmInvoiceNo;
    private TableColumn clmDescription;
    private TableColumn clmAmount;
    private TableColumn clmComment;
    private HBox hbxFtrMain;   
    private Label lblOpeningBalanceOnDate;
    private Label lblOpeningBalanceOnDateAmount;
    private Separator sep;
    private Label lblBalance;
    /**
     * This initial label is replaced in initUI before it is placed in the footer, so only the
     * second instance is ever shown.
     */
    private Label lblRemainingAmount = new Label();
    /**
     * Semi-transparent black layer stacked over vbxMain; made visible while an overlay is open and
     * hidden again by the overlay or the delete handler.
     */
    public Pane pane;
    private Model model;
    private SearchRecord searchRecord;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;
    
    /**
     * The helpers must exist before initUI runs, because initUI reads translations, search
     * criteria and permissions through them and finally calls load().
     */
    public SupplierLedgerDetail(Model model){
        this.model = model;
        searchRecord = new SearchRecord(model);
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new Connection(model);
        // The field is assigned inside the call, so initUI and everything it triggers already see
        // the final view.
        initUI(view = new StackPane());
    }
    
    /**
     * Creates every control, fills labels with translated text, picks a desktop or mobile layout,
     * applies user permissions and then loads the data; the method is built to run once, from the
     * constructor.
     */
    private void initUI(StackPane view) {   
        pane = new Pane();
        vbxMain = new VBox(10);
        // The desktop layout gets fixed HBox containers here; the mobile branch leaves them to the
        // orientation callbacks further down.
        if(Setting.DESKTOP_RUN) {
            hbxHader = new HBox();
            content = new HBox();
            contents = new HBox(10);
            contents.getStyleClass().add("contents"); 
        } else {
            vbxMain.getStyleClass().add("view-form");
            hbxButtons = new HBox(10);
            hbxDatePicker = new HBox(10);
            hbxButtons.setStyle("-fx-alignment:center;");
            hbxDatePicker.setStyle("-fx-alignment:center;");
        }
        btnClose = new JFXButton("X");
        // The combo box and both date pickers belong to searchRecord, so getDateCriteria and
        // checkComboBoxVal see whatever the user sets on them here.
        cbxSearchRecord = searchRecord.getComboBoxCriteria();
        dpkStartDate = searchRecord.getStartDateCriteria();
        dpkEndDate = searchRecord.getEndDateCriteria();
        searchByName = new JFXTextField();
        searchByName.setId("name");
        hbxRight = new HBox();
        tblSupplierLedger = new TableView();
        tblSupplierLedger1 = new TableView();
        hbxFtrMain = new HBox(20);
        lblOpeningBalanceOnDate = new Label(hTrans.trans("opening_balance_on_date"));
        lblOpeningBalanceOnDateAmount = new Label();
        // Replaces the instance created at field declaration; the footer below receives this one.
        lblRemainingAmount = new Label();
        // The dimming layer starts hidden; only overlays turn it on.
        pane.setVisible(false);

        lblHader = new Label(hTrans.trans("accounts_payable_details"));        
        btnAdd = new JFXButton(hTrans.trans("adjustment")); 
        btnEdit = new JFXButton(hTrans.trans("edit_adjustment"));
        btnDelete = new JFXButton(hTrans.trans("delete"));
        btnRefresh = new JFXButton(hTrans.trans("refresh"));
        btnReport = new JFXButton(hTrans.trans("report"));       
        clmSerialSupplier = new TableColumn(hTrans.trans("serial"));
        clmName = new TableColumn(hTrans.trans("name"));
        clmPhone = new TableColumn(hTrans.trans("phone"));
        clmSerialLedger = new TableColumn(hTrans.trans("serial"));
        clmDate = new TableColumn(hTrans.trans("date"));
        clmInvoiceNo = new TableColumn(hTrans.trans("invoice_no"));
        clmDescription = new TableColumn(hTrans.trans("description"));
        clmAmount = new TableColumn(hTrans.trans("amount_for_ledger")); 
        clmComment = new TableColumn(hTrans.trans("comment"));
        lblBalance = new Label(hTrans.trans("current_balance"));

        searchByName.setPromptText(hTrans.trans("by_supplier")); 
        lblBalance.setStyle("-fx-text-fill: black");
        lblOpeningBalanceOnDateAmount.setStyle("-fx-text-fill: black;");
        lblOpeningBalanceOnDate.getStyleClass().add("size_22");
        lblOpeningBalanceOnDate.setStyle("-fx-text-fill: black;");
        lblOpeningBalanceOnDateAmount.getStyleClass().add("size_22");
        tblSupplierLedger.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblSupplierLedger1.setPlaceholder(new Label(hTrans.trans("no_content")));
        lblBalance.getStyleClass().add("size_22");
        
        // Urdu gets a separate style class, presumably for right-to-left alignment of the button
        // bar; other languages share the default class.
        if("Urdu".equals(model.getLanguageName())) {
            hbxRight.getStyleClass().add("hbxRight-ur");
        } else {
            hbxRight.getStyleClass().add("hbxRight");       
        }
        sep = new Separator(Orientation.VERTICAL);
        // The footer reads left to right as the opening balance caption and amount, a divider,
        // then the current balance caption and amount.
        hbxFtrMain.getChildren().addAll(lblOpeningBalanceOnDate,lblOpeningBalanceOnDateAmount,sep,lblBalance,lblRemainingAmount);
         
        tblSupplierLedger1.setMinHeight(190);
        tblSupplierLedger.setMinHeight(190);

        view.setStyle("-fx-background-color: #DBE0E7");
        vbxMain.setPadding(new Insets(20));
        pane.setStyle("-fx-background-color: black; -fx-opacity: 0.30");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        tblSupplierLedger.setTableMenuButtonVisible(true); 
        tblSupplierLedger.setPrefWidth(1100);
        VBox.setVgrow(tblSupplierLedger, Priority.ALWAYS);
        tblSupplierLedger1.setTableMenuButtonVisible(true); 
        tblSupplierLedger1.setPrefWidth(1100);
        VBox.setVgrow(tblSupplierLedger1, Priority.ALWAYS);
        hbxFtrMain.setPadding(new Insets(10));
        hbxFtrMain.setAlignment(Pos.CENTER);
        hbxFtrMain.setStyle("-fx-background-color: white;");
        lblRemainingAmount.setStyle("-fx-text-fill: black;");
        tblSupplierLedger.getColumns().addAll(clmSerialSupplier, clmName, clmPhone);
        tblSupplierLedger1.getColumns().addAll(clmSerialLedger, clmDate, clmInvoiceNo, clmDescription, clmAmount, clmComment);
        hbxRight.getChildren().addAll(btnAdd, btnEdit, btnDelete, btnReport, btnRefresh);
        
        // On desktop the header, filter row, the two side-by-side tables and the footer are
        // stacked once in vbxMain.
        if(Setting.DESKTOP_RUN){
            if("Urdu".equals(model.getLanguageName())) {
                hbxHader.getStyleClass().add("header-ur");
            } else {
                hbxHader.getStyleClass().add("header");       
            }
            content.getStyleClass().add("hbx-content"); 
            VBox.setVgrow(contents, Priority.ALWAYS);
            contents.getChildren().addAll(tblSupplierLedger,tblSupplierLedger1);
            hbxHader.getChildren().addAll(lblHader,hbxRight);
            content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate,searchByName);
            vbxMain.getChildren().addAll(hbxHader,content,contents,hbxFtrMain);
        } else {
            // The mobile layout uses shorter captions for the add and edit buttons than the
            // desktop strings set earlier.
            btnAdd.setText(hTrans.trans("add"));
            btnEdit.setText(hTrans.trans("edit"));
            // Two layouts are passed, one per orientation: the first arranges the containers as
            // rows (HBox) and the second as columns (VBox), each rebuilt from scratch when the
            // orientation changes.
            PlatformSpecific.runOnOrientationChanged(
                () -> {
                    // Clearing the old parents first detaches the shared controls, because a
                    // JavaFX node may belong to only one parent when it is re-added below.
                    hbxButtons.getChildren().clear();
                    hbxDatePicker.getChildren().clear();
                    vbxMain.getChildren().clear();
                    // Fresh containers are created on each orientation change so the previous
                    // layout's HBox or VBox instances are simply dropped.
                    hbxHader = new HBox();     
                    content = new HBox(15); 
                    contents = new HBox(15); 
                    hbxHader.getStyleClass().add("header");       
                    content.getStyleClass().add("hbx-content");
                    HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);
                    HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                    HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                    hbxButtons.getChildren().addAll(btnClose,cbxSearchRecord);
                    hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);
                    content.getChildren().addAll(hbxButtons,hbxDatePicker,searchByName);
                    contents.getChildren().addAll(tblSupplierLedger,tblSupplierLedger1);
                    hbxHader.getChildren().addAll(lblHader,hbxRight);
                    vbxMain.getChildren().addAll(hbxHader,content,contents,hbxFtrMain);
                },
                () -> {
                    // Same teardown as the other layout, so switching back and forth never leaves
                    // a control attached to two parents.
                    hbxButtons.getChildren().clear();
                    hbxDatePicker.getChildren().clear();
                    vbxMain.getChildren().clear();
                    hbxHader = new VBox();     
                    content = new VBox(15); 
                    contents = new VBox(15);
                    hbxHader.getStyleClass().add("header");       
                    content.getStyleClass().add("hbx-content");
                    HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);
                    HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                    HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                    contents.getChildren().addAll(tblSupplierLedger,tblSupplierLedger1);
                    // In this layout the close button comes after the combo box instead of before
                    // it.
                    hbxButtons.getChildren().addAll(cbxSearchRecord,btnClose);
                    hbxHader.getChildren().addAll(lblHader,hbxRight);
                    hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);
                    content.getChildren().addAll(hbxButtons,hbxDatePicker,searchByName);
                    vbxMain.getChildren().addAll(hbxHader,content,contents,hbxFtrMain);  
                    // The date row takes layout space only while the start picker is visible, so a
                    // hidden custom range collapses instead of leaving a gap.
                    hbxDatePicker.managedProperty().bind(dpkStartDate.visibleProperty());
                }
            );
        }
        // The pane goes after vbxMain so that, when visible, it covers the whole form.
        view.getChildren().addAll(vbxMain,pane);
        // Permissions are applied twice with different node groups: first the filter row and
        // supplier table, then the table container and footer.
        hView.getUserPermissions(view, content, tblSupplierLedger, btnAdd, btnEdit, btnDelete, btnReport, btnRefresh, 9);
        hView.getUserPermissions(view,contents, hbxFtrMain, tblSupplierLedger,btnAdd, btnEdit, btnDelete, btnReport, btnRefresh, 9);
        // Runs last because refreshing and listener wiring need all controls and the chosen layout
        // in place.
        load();
    }

    public StackPane getView() {
        return this.view; 
    }  
    
    /**
     * Data is loaded before the column factories and listeners are installed, so the initial fill
     * triggers none of the selection listeners defined later.
     */
    private void load() {
        refreshSupplier();  
        cellFactory();
        otherVariablesAction();
        Func fn = new Func(model);
        // Each table is passed to the read and write helpers with its own key string, one key for
        // the supplier table and one for the ledger table.
        fn.getTForRead(tblSupplierLedger,"tblAccountSupplier");
        fn.getTForWrite(tblSupplierLedger,"tblAccountSupplier");    
        fn.getTForRead(tblSupplierLedger1,"tblAccountPayable");
        fn.getTForWrite(tblSupplierLedger1,"tblAccountPayable");
        hView.buttonShortcut(null, null, null, null, null, null); 
    } 
    
    /**
     * Reloads suppliers while trying to keep the same row index selected, then reloads the ledger,
     * because the ledger depends on which supplier is selected.
     */
    private void refreshSupplier(){
        Func fn = new Func(model);
        // Captured before setItems, which replaces the list and clears the current selection.
        int tableRow = tblSupplierLedger.getSelectionModel().getSelectedIndex();
        ObservableList<SupplierLedgerModel> list = getSupplierList();
        tblSupplierLedger.setItems(list);
        fn.selectTableRow(tblSupplierLedger, tableRow);
        refreshLedger(); 
    }
    
    /**
     * Returns one row per supplier that has at least one ledger entry matching the name filter and
     * the period criteria. On SQLException it logs and returns whatever was collected, possibly an
     * empty list.
     */
    private ObservableList<SupplierLedgerModel> getSupplierList() {
        ObservableList<SupplierLedgerModel> list = FXCollections.observableArrayList();
        String qury;
        try(java.sql.Connection con = dbCon.getConnection()) {            
            SQL sql = new SQL(model);
            // DISTINCT on the joined supplier id removes duplicates that would otherwise appear
            // once per ledger row; the LIKE value comes from sql.getLString on the name field, and
            // the date criteria from searchRecord is applied to the ledger date.
            qury = "SELECT DISTINCT (s.id), name, phone_no FROM tbl_supplier_ledger AS sl "
                        + "INNER JOIN tbl_supplier AS s ON sl.supplier_id = s.id "
                        + "WHERE name LIKE "+sql.getLString(searchByName)+searchRecord.getDateCriteria("sl.date")+"ORDER BY id";
            ResultSet rs = dbCon.csExecuteQuery(con, qury); 
            while (rs.next()) {           
                int supplier_Id = rs.getInt("id");
                String name = rs.getString("name");
                String phone = rs.getString("phone_no");
                SupplierLedgerModel ledgerModel = new SupplierLedgerModel(supplier_Id, name, phone);
                list.add(ledgerModel);
            }    
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;  
    } 
    
    private void refreshLedger(){
        Func fn = new Func(model);
        int tableRow = tblSupplierLedger1.getSelectionModel().getSelectedIndex();
        ObservableList<SupplierLedgerModel> list = getLedgerList();
        tblSupplierLedger1.setItems(list);
        fn.selectTableRow(tblSupplierLedger1, tableRow);       
    }
    
    /**
     * Loads the ledger rows of the selected supplier within the period, ordered by id so amounts
     * appear in insertion order.
     */
    private ObservableList<SupplierLedgerModel> getLedgerList() {
        ObservableList<SupplierLedgerModel> list = FXCollections.observableArrayList();
        ObservableList<SupplierLedgerModel> selected = tblSupplierLedger.getSelectionModel().getSelectedItems();
        int supplier_Id = 0;
        int i = 0;
        SQL sql = new SQL(model);
        // The loop leaves supplier_Id at the last selected supplier; with nothing selected it
        // stays 0 and the query filters on that value.
        for (SupplierLedgerModel model : selected) {
            supplier_Id = model.getClmSerialSupplier();
        }   
        String qury;
        try (java.sql.Connection con = dbCon.getConnection()) {
            // The ids column is kept on each row; the double-click handler parses it to find the
            // linked purchase or purchase return.
            qury = "SELECT id, date, description, invoice_no, amount, comment, ids FROM tbl_supplier_ledger "
                    + "WHERE supplier_id='"+supplier_Id+"'"+searchRecord.getDateCriteria("date")+" ORDER BY id";
            ResultSet rs = dbCon.csExecuteQuery(con, qury);
            while (rs.next()) {
                int id = rs.getInt("id");
                LocalDate date = sql.getDateFormat(rs, "date");
                String discription = rs.getString("description");
                String invoice = rs.getString("invoice_no");
                // Amounts are signed; getBalance adds them as they are, and the edit handler flips
                // negatives to positive for display.
                double amount = rs.getDouble("amount");
                String comment = rs.getString("comment");
                String ids = rs.getString("ids");
                SupplierLedgerModel ledgerModel = new SupplierLedgerModel(id, date, invoice, discription, amount, comment,ids);
                list.add(ledgerModel);

            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;      
    } 
    
    /**
     * Serial columns show row numbers rather than a stored value, while the other columns are
     * bound by property name. Those names must match SupplierLedgerModel accessors (for example
     * "clmname" maps to getClmname, used by the edit handler), otherwise the cells stay empty.
     */
    private void cellFactory() {
        TableViewSerialNo views = new TableViewSerialNo();
        TableValueFormatter formatter = new TableValueFormatter();
        clmSerialSupplier.setCellFactory(views.new LineNumbersCellFactory<>());
        clmName.setCellValueFactory(new PropertyValueFactory("clmname"));
        clmPhone.setCellValueFactory(new PropertyValueFactory("clmphone")); 
        clmSerialLedger.setCellFactory(views.new LineNumbersCellFactory<>());
        clmDate.setCellValueFactory(new PropertyValueFactory("clmDate"));
        // Date and amount columns additionally get the shared display formatting after their value
        // factories are set.
        formatter.getClmReturnValueDate(clmDate);
        clmInvoiceNo.setCellValueFactory(new PropertyValueFactory("clminvoiceno"));
        clmDescription.setCellValueFactory(new PropertyValueFactory("clmDescription"));
        clmAmount.setCellValueFactory(new PropertyValueFactory("clmAmount"));
        formatter.getClmReturnValueAmount(clmAmount);
        clmComment.setCellValueFactory(new PropertyValueFactory("clmComment"));
    } 
    
    /**
     * Feeds the names of every supplier, including those with no ledger rows, to the name field's
     * auto-complete. Picking a suggestion reloads both tables.
     */
    private void supplierAutoFill() {
        SQL sql = new SQL(model);
        String qury;
        try (java.sql.Connection con = dbCon.getConnection()) {
            qury = "SELECT name FROM tbl_supplier";
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, qury);
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            // refreshSupplier already ends by calling refreshLedger, so choosing a suggestion
            // reloads the ledger twice.
            sql.setAutoList(searchByName, list, null, () -> {
                refreshSupplier();
                refreshLedger();
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Deletes the selected ledger entry after the user gives remarks and confirms, removing any
     * linked cash register and bank statement rows as well. A row must be selected in both tables,
     * and only entries whose description is exactly "Payable" or "Discount", or contains
     * "Adjustment", are accepted.
     */
    private void delete() {   
        DialogController controller = new DialogController();
        ObservableList<SupplierLedgerModel> selected1 = tblSupplierLedger.getSelectionModel().getSelectedItems();
        SupplierLedgerModel model = tblSupplierLedger.getSelectionModel().getSelectedItem();
        if (model == null || tblSupplierLedger1.getSelectionModel().getSelectedItem() == null) {
            if("Urdu".equals(this.model.getLanguageName())) {
                // Urdu users get the same no-selection error as the English message below, written
                // in Urdu.
                alerts.showErrorAlert("", "ریکارڈ سلیکٹ نہیں ہوا");
            } else {
                alerts.showErrorAlert("Delete Failed!", "No Row Selected");
            }
        } else {
            for (SupplierLedgerModel model1 : selected1) {
                // The check uses the ledger table's selected item each time, not the loop
                // variable, so every pass tests the same entry.
                boolean payable = tblSupplierLedger1.getSelectionModel().getSelectedItem().getClmDescription().equals("Payable");
                boolean adjustment = tblSupplierLedger1.getSelectionModel().getSelectedItem().getClmDescription().contains("Adjustment");
                boolean discount = tblSupplierLedger1.getSelectionModel().getSelectedItem().getClmDescription().equals("Discount");
                if (payable || adjustment || discount) {
                    // The remarks overlay is added to the root, and its save handler below does
                    // the actual deletion; closing without saving deletes nothing.
                    pane.setVisible(true);
                    DeleteRemarksInsert controller1 = new DeleteRemarksInsert(this.model);
                    controller1.details = "Supplier Ledger";
                    controller1.root = view;
                    controller1.pane = pane;
                    view.getChildren().add(controller1.getView());
                    controller1.btnSave.setOnAction(event -> {
                        if("Urdu".equals(this.model.getLanguageName())) {
                            // The Urdu and English branches follow the same steps with localized
                            // messages. The English branch's ledger DELETE also carries a NOT LIKE
                            // '%Opening Balance%' condition that this branch lacks.
                            if (controller1.txtRemarks.getText().isEmpty()) {
                                alerts.showErrorAlertUrdu("", " ریمارکس لازمی دیں");
                            } else {
                                if (controller.isMsgDeleteOkUrdu()) {
                                    controller1.savedDetails();
                                    int supllier_Ledger_id = 0;
                                    // The ledger id comes from the last selected row of the ledger
                                    // table, while the supplier id comes from the outer loop's
                                    // supplier row; both must match for the ledger DELETE to
                                    // remove anything.
                                    ObservableList<SupplierLedgerModel> selected2 = tblSupplierLedger1.getSelectionModel().getSelectedItems();
                                    for (SupplierLedgerModel model2 : selected2) {
                                        supllier_Ledger_id = model2.getClmSerialLedger();
                                    }                                             
                                    try (java.sql.Connection con = dbCon.getConnection()) {
                                        PreparedStatement ps = dbCon.prepareStatement(
                                                "DELETE From tbl_supplier_ledger Where id='"
                                                + supllier_Ledger_id + "' AND supplier_id='" + model1.getClmSerialSupplier() + "'");
                                        // A linked cash register row is tagged "SLC" plus the
                                        // ledger id; for id 15 the tag is 'SLC15'. It is removed
                                        // before the ledger row itself.
                                        ResultSet rs = dbCon.csExecuteQuery(con,"SELECT * From tbl_cash_register Where ids='SLC" + supllier_Ledger_id + "'");
                                        if (rs.next()) {
                                            rs.getInt("id");
                                            PreparedStatement ps1 = dbCon.prepareStatement("DELETE From tbl_cash_register Where ids='SLC" + supllier_Ledger_id + "'");
                                            ps1.executeUpdate();
                                            ps1.getConnection().close();
                                        }
                                        ps.executeUpdate();
                                        ps.getConnection().close();
                                    } catch (SQLException ex) {
                                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                    }
                                    try (java.sql.Connection con = dbCon.getConnection()) {
                                        // Bank transfers are linked with "SLB" plus the ledger id
                                        // and are looked up on a second connection after the
                                        // ledger delete.
                                        ResultSet rs = dbCon.csExecuteQuery(con,"SELECT * From tbl_bank_statement Where ids='SLB" + supllier_Ledger_id + "'");
                                        if(rs.next()) {
                                            rs.getInt("id");
                                            PreparedStatement ps = dbCon.prepareStatement("DELETE From tbl_bank_statement Where ids='SLB" + supllier_Ledger_id + "'");
                                            ps.executeUpdate();
                                            ps.getConnection().close();
                                        }
                                    } catch (SQLException ex) {
                                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                    }                                                
                                    // If the deleted row was the last one, the selection moves up
                                    // one. For 5 rows with index 4 selected, index 3 is selected,
                                    // which stays valid once the list shrinks on refresh.
                                    int selRow2 = tblSupplierLedger1.getSelectionModel().getSelectedIndex();
                                    if (tblSupplierLedger1.getSelectionModel().getSelectedIndex() == tblSupplierLedger1.getItems().size() - 1) {
                                        selRow2--;
                                    }
                                    tblSupplierLedger1.getSelectionModel().select(selRow2);
                                    controller1.root.getChildren().remove(controller1.view);
                                    controller1.pane.setVisible(false);
                                    // Firing refresh reloads both tables through the refresh
                                    // button's action.
                                    btnRefresh.fire();
                                }
                            }
                        } else {
                            if (controller1.txtRemarks.getText().isEmpty()) {
                                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Must enter remarks");
                            } else {
                                if (controller.isMsgDeleteOk(this.model.getLanguageName())) {
                                    controller1.savedDetails();
                                    int supllier_Ledger_id = 0;
                                    ObservableList<SupplierLedgerModel> selected2 = tblSupplierLedger1.getSelectionModel().getSelectedItems();
                                    for (SupplierLedgerModel model2 : selected2) {
                                        supllier_Ledger_id = model2.getClmSerialLedger();
                                    }                                                
                                    try (java.sql.Connection con = dbCon.getConnection()) {
                                        // Entries whose description contains "Opening Balance" are
                                        // excluded by this condition even if they reached this
                                        // point.
                                        PreparedStatement ps = dbCon.prepareStatement("DELETE From tbl_supplier_ledger Where id='"
                                                + supllier_Ledger_id + "' AND description NOT LIKE '%Opening Balance%' AND supplier_id='" + model1.getClmSerialSupplier() + "'");
                                        ResultSet rs = dbCon.csExecuteQuery(con,"SELECT * From tbl_cash_register Where ids='SLC" + supllier_Ledger_id + "'");
                                        if(rs.next()) {
                                            rs.getInt("id");
                                            PreparedStatement ps1 = dbCon.prepareStatement(
                                                    "DELETE From tbl_cash_register Where ids='SLC" + supllier_Ledger_id + "'");
                                            ps1.executeUpdate();
                                            ps1.getConnection().close();
                                        }
                                        ps.executeUpdate();
                                        ps.getConnection().close();
                                    } catch (SQLException ex) {
                                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                    }                                                
                                    try (java.sql.Connection con = dbCon.getConnection()) {
                                        ResultSet rs = dbCon.csExecuteQuery(con,
                                                "SELECT * From tbl_bank_statement Where ids='SLB" + supllier_Ledger_id + "'");
                                        if(rs.next()) {
                                            rs.getInt("id");
                                            PreparedStatement ps = dbCon.prepareStatement("DELETE From tbl_bank_statement Where ids='SLB" + supllier_Ledger_id + "'");
                                            ps.executeUpdate();
                                            ps.getConnection().close();
                                        }
                                    } catch (SQLException ex) {
                                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                    }                                                
                                    int selRow2 = tblSupplierLedger1.getSelectionModel().getSelectedIndex();
                                    if (tblSupplierLedger1.getSelectionModel().getSelectedIndex() == tblSupplierLedger1.getItems().size() - 1) {
                                        selRow2--;
                                    }
                                    tblSupplierLedger1.getSelectionModel().select(selRow2);
                                    controller1.root.getChildren().remove(controller1.view);
                                    controller1.pane.setVisible(false);
                                    btnRefresh.fire();
                                }
                            }
                        }
                    });
                } else if("Urdu".equals(this.model.getLanguageName())) {
                    // Shown, in Urdu, when the entry is not an adjustment, payable or discount; it
                    // matches the English message below.
                    alerts.showErrorAlertUrdu("", "صرف ایڈجسٹمنٹ / قابل ادائیگی / ڈسکاؤنٹ کو حذف کیا جاسکتا ہے۔");
                } else {
                    alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only Adjustments / Payable / Discount can be deleted.");
                }
            }
        }
    } 
    
    /**
     * Wires the period filters, buttons and table listeners; called once from load().
     */
    private void otherVariablesAction() {
        supplierAutoFill();
        // Reacts to any end-date change; it is attached only while a start date is set, so a lone
        // end date never triggers a query.
        InvalidationListener dpkEndDateListener = (observable) -> {
            refreshSupplier();
            getOpeningBalance();
            getBalance();
        };
        // A new start date refreshes immediately only if an end date already exists, then enables
        // the end picker and attaches the end listener. Clearing the start date detaches the
        // listener, clears and disables the end picker.
        ChangeListener dpkStartDateListener = (observable, oldValue, newValue) -> {
            if (dpkEndDate.getValue() != null) {
                refreshSupplier();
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
        // checkComboBoxVal runs first so searchRecord's date criteria match the new choice before
        // the suppliers are reloaded.
        InvalidationListener cbxSearchRecordListener = (observable) -> {
            searchRecord.checkComboBoxVal();
            refreshSupplier();
            getOpeningBalance();
            getBalance();
        };
        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);
        // Resets all filters to their defaults. Each listener is detached while its control is
        // changed, so the reset triggers no refresh. A single refreshSupplier runs at the end.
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
            dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
            dpkEndDate.setValue(null);
            dpkEndDate.setDisable(true);
            searchByName.clear();
            refreshSupplier();
        });
        // Opens the insert form for a new adjustment with the amount starting at 0 and the bank
        // details row hidden and taking no space. btnRefresh is stored on the shared model.
        btnAdd.setOnAction(event -> {
            pane.setVisible(true);
            SupplierLedgerInsert controll = new SupplierLedgerInsert(model);
            view.getChildren().add(controll.getView());
            controll.pane = pane;
            controll.root = view;
            controll.amount = new AtomicReference<>(0.0);
            controll.hbxbankdetails.managedProperty().bind(controll.hbxbankdetails.visibleProperty());
            controll.cboInvoiceOn.managedProperty().bind(controll.cboInvoiceOn.visibleProperty());
            controll.hbxbankdetails.setVisible(false);
            controll.view.setStyle("-fx-background-color: transparent");
            model.setBtnRefresh(btnRefresh);
                        
        });
        // Opens the same insert form in edit mode, prefilled from the selected ledger row and the
        // selected supplier. Only a supplier selection is checked; with no ledger row selected the
        // loop below does nothing and the fields stay blank.
        btnEdit.setOnAction(event -> {
            SupplierLedgerModel model1 = tblSupplierLedger.getSelectionModel().getSelectedItem();
            if (model1 == null) {
                if("Urdu".equals(this.model.getLanguageName())) {
                    alerts.showErrorAlert("", "ریکارڈ سلیکٹ نہیں ہوا");
                } else {
                    alerts.showErrorAlert("Adjustment Failed!", "No Row Selected");
                }
            } else {
                Formatter formatter1 = new Formatter();
                ObservableList<SupplierLedgerModel> selected = tblSupplierLedger.getSelectionModel().getSelectedItems();
                SQL sql = new SQL(this.model);
                pane.setVisible(true);
                SupplierLedgerInsert controll = new SupplierLedgerInsert(this.model);
                view.getChildren().add(controll.getView());
                controll.pane = pane;
                controll.root = view;
                controll.view.setStyle("-fx-background-color: transparent");
                controll.isEdit = true;
                controll.lblAddUser.setText(hTrans.trans("mc_edit_adjustment_cm"));
                ObservableList<SupplierLedgerModel> model11 = tblSupplierLedger1.getSelectionModel().getSelectedItems();
                for (SupplierLedgerModel model : model11) {
                    controll.dpkDate.setValue(model.getClmDate());
                    controll.txtComment.setText(model.getClmComment());
                    controll.txtInvoice.setText(model.getClminvoiceno());
                    controll.supplierLedgerId = model.getClmSerialLedger();
                    // The form always shows a positive amount: a stored amount of -250 is shown
                    // and kept as 250, while 250 stays 250.
                    if (model.getClmAmount() < 0) {
                        controll.amount = new AtomicReference<>(model.getClmAmount() * -1);
                        controll.txtPaidAmount.setText(formatter1.getAmtVal(model.getClmAmount() * -1).toPlainString());
                    } else {
                        controll.amount = new AtomicReference<>(model.getClmAmount());
                        controll.txtPaidAmount.setText(formatter1.getAmtVal(model.getClmAmount()).toPlainString());
                    }
                }
                ObservableList<SupplierLedgerModel> ledgerModels = tblSupplierLedger.getSelectionModel().getSelectedItems();
                for (SupplierLedgerModel ledgerModel : ledgerModels) {
                    controll.txtSupplierName.setText(ledgerModel.getClmname());
                    // Hiding the supplier suggestion popup is deferred to a later FX pulse, so it
                    // runs after the setText just above has been processed.
                    Platform.runLater(() -> {
                        controll.supplierAutoList.hide();
                    });
                }
                this.model.setBtnRefresh(btnRefresh);  
            }
        });
        btnDelete.setOnAction(event -> delete());
        btnRefresh.setOnAction(event -> {
            refreshSupplier();
            refreshLedger();
        });
        // Builds the report in the loading bar's task from both tables and the current period
        // controls; it needs a supplier selected.
        btnReport.setOnAction(event -> {
            SupplierLedgerModel model = tblSupplierLedger.getSelectionModel().getSelectedItem();
            if (model == null) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_report"), "No Row Selected");
            } else {
                LoadingBar loadingBar = new LoadingBar(this.model);
                view.getChildren().add(loadingBar.getView());
                loadingBar.task(view, () -> {
                    SupplierLedgerReport report = new SupplierLedgerReport(this.model,tblSupplierLedger1,tblSupplierLedger,cbxSearchRecord,dpkStartDate,dpkEndDate);
                    report.reportGenerate();
                });
            }
        });
        // A new supplier selection reloads its ledger, then the opening balance, then the running
        // balance, in that order, because getBalance reads the label getOpeningBalance sets.
        tblSupplierLedger.getSelectionModel().selectedItemProperty().addListener(
            (obs, oldSelection, newSelection) -> {
                refreshLedger();
                getOpeningBalance();
                getBalance();
            }
        );
        // A second listener on the combo box; it recomputes the balances on value changes
        // alongside the one registered earlier.
        cbxSearchRecord.valueProperty().addListener((ChangeListener) (observable, oldValue, newValue) -> {
            getOpeningBalance();
            getBalance();
        });
        tblSupplierLedger1.getSelectionModel().selectedItemProperty().addListener(
            (obs, oldSelection, newSelection) -> {
                // With no ledger row selected, editing stays disabled.
                if (newSelection != null) {
                    // editing is only enabled for entries that have a matching SLC/SLB/SL reference
                    try (java.sql.Connection con = dbCon.getConnection()) {
                        // The three tag forms are matched against the ledger's own ids column,
                        // using the selected row's id as the suffix.
                        ResultSet rs = dbCon.csExecuteQuery(con, "SELECT NULL FROM tbl_supplier_ledger WHERE ids = 'SLC" + newSelection.getClmSerialLedger() 
                                + "' OR ids = 'SLB"+newSelection.getClmSerialLedger()+"' OR ids = 'SL"+newSelection.getClmSerialLedger()+"'");
                        if (rs.next()) {
                            btnEdit.setDisable(false);
                        } else {
                            btnEdit.setDisable(true);
                        }
                     } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                     }  
                } else {
                    btnEdit.setDisable(true);
                }
            }
        );
        // A double-click on a purchase or purchase return entry opens its detail screen as an
        // overlay, with the header showing the record id and order number.
        tblSupplierLedger1.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                ObservableList<SupplierLedgerModel> list = tblSupplierLedger1.getSelectionModel().getSelectedItems();
                for (SupplierLedgerModel model : list) {
                    // "Purchase Return #" does not contain "Purchase #", so return entries fall
                    // through to the second branch.
                    if(model.getClmDescription().contains("Purchase #")) {
                        try (java.sql.Connection con = dbCon.getConnection()) {
                            PreparedStatement ps = con.prepareStatement("SELECT id, order_no FROM tbl_purchase WHERE id = ?");
                            // The ids reference is stripped of its tag to get the purchase id:
                            // "PC42" or "PB42" both become "42".
                            ps.setString(1, model.getClmIDS().replaceAll("PC", "").replaceAll("PB", ""));
                            ResultSet rs = ps.executeQuery(); 
                            if (rs.next()) {
                                pane.setVisible(true);
                                PurchaseOverAllDetail purchaseOverAll = new PurchaseOverAllDetail(this.model);                          
                                view.getChildren().add(purchaseOverAll.getView());
                                purchaseOverAll.root = view;
                                purchaseOverAll.pane = pane;
                                purchaseOverAll.lblHader.setText(hTrans.trans("purchase_details")+": "+hTrans.trans("p_id")+": "+rs.getInt("id")+" | "+hTrans.trans("order_no")+": "+rs.getString("order_no"));
                                purchaseOverAll.purchaseId = rs.getInt("id");
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    } else if(model.getClmDescription().contains("Purchase Return #")) {
                        try (java.sql.Connection con = dbCon.getConnection()) {
                            PreparedStatement ps = con.prepareStatement("SELECT id, order_no FROM tbl_purchase_return WHERE id = ?");
                            // Return references lose their "PRC" or "PRB" tag: "PRB7" becomes "7".
                            ps.setString(1, model.getClmIDS().replaceAll("PRC", "").replaceAll("PRB", ""));
                            ResultSet rs = ps.executeQuery(); 
                            if (rs.next()) {
                                pane.setVisible(true);
                                PurchaseReturnOverAllDetail purchaseOverAll = new PurchaseReturnOverAllDetail(this.model);                          
                                view.getChildren().add(purchaseOverAll.getView());
                                purchaseOverAll.root = view;
                                purchaseOverAll.pane = pane;
                                purchaseOverAll.lblHader.setText(hTrans.trans("purchase_return_details")+" : "+hTrans.trans("p_id")+": "+rs.getInt("id")+" | "+hTrans.trans("order_no")+": "+rs.getString("order_no"));
                                purchaseOverAll.purchaseId = rs.getInt("id");
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            }
        });
    } 
    
    /**
     * Running balance is the opening balance plus every signed amount currently in the ledger
     * table. For example, 1000 opening with entries -300 and 500 gives 1200. It parses the opening
     * balance back from the label text, so getOpeningBalance must run first.
     */
    private void getBalance() {
        Formatter formatter = new Formatter();
        ReturnValue rv = new ReturnValue();
        double totalAmount = 0;
        ObservableList<SupplierLedgerModel> sel = tblSupplierLedger1.getItems();
        for (SupplierLedgerModel model : sel) {
            totalAmount = totalAmount + model.getClmAmount();
        }
        double openingBalance = rv.getValuDouble(lblOpeningBalanceOnDateAmount.getText());
        lblRemainingAmount.setText(formatter.getAmtVal(openingBalance + totalAmount).toPlainString());
    }

    /**
     * Sums the selected supplier's ledger amounts dated before the start of the chosen period. If
     * the choice matches none of the cases, or is "overall", or is custom without both dates, no
     * query runs and the balance is 0.
     */
    private void getOpeningBalance() {
        Formatter formatter = new Formatter();
        double openingBalance = 0;
        String statement = "";
        // Each preset builds a strict "date <" cutoff at its period start: today for daily, the
        // first of the current month for monthly, the first of last month for previous month, and
        // the first of the year for yearly.
        if (cbxSearchRecord.getSelectionModel().getSelectedItem() == hTrans.trans("daily")) {
            statement = " AND date < '" + LocalDate.now() + "' ";
        } else if (cbxSearchRecord.getSelectionModel().getSelectedItem() == hTrans.trans("monthly")) {
            LocalDate localDate1 = LocalDate.now();
            // Months below 10 get a leading zero, so month 7 becomes "07" and month 11 stays "11",
            // giving a cutoff on day "01" of that month.
            statement = " AND date < '" + localDate1.getYear() + "-"
                    + (localDate1.getMonthValue() < 10 ? "0" + (localDate1.getMonthValue()) : (localDate1.getMonthValue())) + "-01' ";
        } else if (cbxSearchRecord.getSelectionModel().getSelectedItem() == hTrans.trans("previous_month")) {
            // minusMonths rolls back the year too, so in January the cutoff is the first of
            // December of the previous year.
            LocalDate localDate1 = LocalDate.now().minusMonths(1);
            statement = " AND date < '" + localDate1.getYear() + "-"
                    + (localDate1.getMonthValue() < 10 ? "0" + (localDate1.getMonthValue()) : (localDate1.getMonthValue())) + "-01' ";
        } else if (cbxSearchRecord.getSelectionModel().getSelectedItem() == hTrans.trans("yearly")) {
            LocalDate localDate1 = LocalDate.now();
            statement = " AND date < '" + localDate1.getYear() + "-01-01' ";
        } else if (cbxSearchRecord.getSelectionModel().getSelectedItem() == hTrans.trans("custom")) {
            if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {
                // A custom range counts everything before its start date, but only when both
                // pickers have a value.
                statement = " AND date < '" + dpkStartDate.getValue() + "'";
            }
        } else if (cbxSearchRecord.getSelectionModel().getSelectedItem() == hTrans.trans("overall")) {
            statement = "";
        }
        if (!statement.isEmpty()) {
            ObservableList<SupplierLedgerModel> sel = tblSupplierLedger.getSelectionModel().getSelectedItems();
            // With several suppliers selected, each one's sum replaces the previous one, so the
            // last supplier's total is used.
            for (SupplierLedgerModel model : sel) {
                try (java.sql.Connection con = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con,
                            "SELECT SUM(amount) as amt FROM tbl_supplier_ledger WHERE supplier_id = '"
                            + model.getClmSerialSupplier() + "' " + statement);
                    if (rs.next()) {
                        // SUM over no matching rows yields SQL NULL, which getDouble returns as 0.
                        openingBalance = rs.getDouble("amt");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        lblOpeningBalanceOnDateAmount.setText(formatter.getAmtVal(openingBalance).toPlainString());
    }    
}
