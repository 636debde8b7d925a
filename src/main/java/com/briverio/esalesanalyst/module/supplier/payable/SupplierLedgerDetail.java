/*
 * Builds a two-table screen for supplier payables: the left table lists suppliers that have ledger
 * rows matching the name filter and the chosen period, and the right table lists the selected
 * supplier's ledger entries. Selecting a supplier reloads its entries and then recomputes the
 * footer. In the footer, the opening balance is summed from entries dated before the period, and
 * the current balance adds the visible entries to it. Adjustment, edit and delete open overlay
 * dialogs on the same StackPane behind a dimming pane, and double-clicking a purchase-related
 * entry opens its detail view. Most loading is driven by listeners wired in otherVariablesAction,
 * which must be in place before the final refresh in initUI fires.
 */
package com.briverio.esalesanalyst.module.supplier.payable;

import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.LineNumbersCellFactory;
import com.briverio.esalesanalyst.helper.LoadingBar;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.SearchRecord;
import com.briverio.esalesanalyst.helper.TableValueFormatter;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.table.TableSettingsManager;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.DialogController;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.delete.DeleteRemarksInsert;
import com.briverio.esalesanalyst.module.purchase.detail.overall.PurchaseOverAllDetail;
import com.briverio.esalesanalyst.module.purchase.pur_item_return.overall.PurchaseItemReturnOverAllDetail;
import com.briverio.esalesanalyst.module.purchase.pur_return.overall.PurchaseReturnOverAllDetail;
import com.briverio.esalesanalyst.module.supplier.payable.insert.SupplierLedgerInsert;
import com.briverio.esalesanalyst.setting.Setting;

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
import javafx.geometry.Orientation;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import static javafx.geometry.Pos.CENTER;
import static javafx.scene.layout.Priority.ALWAYS;

/**
 * Everything is built and loaded in the constructor, so an instance already holds data by the time
 * getView hands out its root node.
 */
public class SupplierLedgerDetail {

    /**
     * Root node holding the main layout and the dimming pane; every dialog opened from this screen
     * is pushed onto it as an extra child and removed from it on close.
     */
    private final StackPane view;
    private VBox vbxMain;
    /**
     * Typed as Pane because the mobile layout replaces them with an HBox or a VBox on each
     * orientation change.
     */
    private Pane hbxContent, hbxContentTable;
    private JFXButton btnClose;
    private JFXComboBox<String> cbxSearchRecord;
    private JFXDatePicker dpkStartDate, dpkEndDate;
    private JFXTextField searchByName;
    private Label lblHeader;
    private HBox hbxRight;
    public JFXButton btnAdd;
    private JFXButton btnEdit, btnDelete, btnRefresh, btnHideShow, btnReport;
    /**
     * Left table of suppliers; its rows carry only id, name and phone.
     */
    private TableView<SupplierLedgerModel> tblSupplierLedger;
    /**
     * The cell shows a row number, but the model value behind this column holds the supplier id
     * that every ledger and balance query filters on.
     */
    private TableColumn<SupplierLedgerModel, Integer> clmSerialSupplier;
    private TableColumn<SupplierLedgerModel, String> clmName;
    private TableColumn<SupplierLedgerModel, String> clmPhone;
    /**
     * Right table of ledger entries for the selected supplier.
     */
    private TableView<SupplierLedgerModel> tblSupplierLedger1;
    /**
     * Also displays row numbers, while the model's serial field holds the ledger row id used by
     * edit, delete and the edit-enable check.
     */
    private TableColumn<SupplierLedgerModel, Integer> clmSerialLedger;
    private TableColumn<SupplierLedgerModel, ObjectProperty<LocalDate>> clmDate;
    private TableColumn<SupplierLedgerModel, String> clmInvoiceNo;
    private TableColumn<SupplierLedgerModel, String> clmDescription;
    private TableColumn<SupplierLedgerModel, Double> clmAmount;
    private TableColumn<SupplierLedgerModel, String> clmComment;
    private HBox hbxFooter;
    /**
     * getBalance parses the opening amount back out of the first label's text, so that label must
     * hold a formatted number before the second is computed.
     */
    private Label lblOpeningBalanceOnDateAmount, lblRemainingAmount = new Label();
    /**
     * Semi-transparent overlay shown while a dialog is open; each dialog is handed this pane so it
     * can hide it again when it closes.
     */
    public Pane pane;

    private final Model model;
    private final SearchRecord searchRecord;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    /**
     * The helper objects are created before initUI because building the UI already translates
     * labels, takes controls from SearchRecord and queries the database.
     */
    public SupplierLedgerDetail(Model model) {
        this.model = model;

        searchRecord = new SearchRecord(model);
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new DbConnection(model);

        view = new StackPane();
        initUI(view);
    }

    /**
     * Creates the controls, lays them out either once for desktop or per orientation on mobile,
     * wires behaviour through load, and finally fires the refresh button to fill both tables.
     */
    private void initUI(StackPane view) {

        view.getStyleClass().add("form-root");

        // Main Layout VBox
        vbxMain = new VBox();
        vbxMain.getStyleClass().add("view-form");

        // Header
        lblHeader = new Label(hTrans.trans("accounts_payable_details"));
        hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, ALWAYS);

        // Header Right Buttons
        btnAdd = new JFXButton(hTrans.trans("adjustment"));
        btnEdit = new JFXButton(hTrans.trans("edit_adjustment"));
        btnDelete = new JFXButton(hTrans.trans("delete"));
        btnReport = new JFXButton(hTrans.trans("report"));
        btnRefresh = new JFXButton(hTrans.trans("refresh"));
        // On desktop this toggle is hidden; on mobile it collapses the filter row, as wired in
        // load.
        btnHideShow = new JFXButton("˄");

        // Add to HBox
        hbxRight.getChildren().addAll(btnAdd, btnEdit, btnDelete, btnReport, btnRefresh, btnHideShow);

        // Create Filter Controls
        btnClose = new JFXButton("X");

        // Initialize Search Components
        cbxSearchRecord = searchRecord.getComboBoxCriteria();
        dpkStartDate = searchRecord.getStartDateCriteria();
        dpkEndDate = searchRecord.getEndDateCriteria();

        // Text Fields
        searchByName = new JFXTextField();
        searchByName.setPromptText(hTrans.trans("by_supplier"));
        searchByName.setId("name");

        // Table View
        tblSupplierLedger = new TableView<>();
        tblSupplierLedger.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblSupplierLedger.setMinHeight(190);
        tblSupplierLedger.setPrefWidth(1100);
        tblSupplierLedger.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblSupplierLedger, Priority.ALWAYS);
        // Columns
        clmSerialSupplier = new TableColumn<>(hTrans.trans("serial"));
        clmName = new TableColumn<>(hTrans.trans("name"));
        clmPhone = new TableColumn<>(hTrans.trans("phone_no"));

        TableSettingsManager tblSupplierLedgerSettingsManager = new TableSettingsManager(model);
        tblSupplierLedgerSettingsManager.initialize(
                tblSupplierLedger,
                "tblSupplierLedger",
                Arrays.asList(clmSerialSupplier, clmName, clmPhone),
                Arrays.asList(clmName, clmPhone)
        );

        // Supplier Ledger Table View
        tblSupplierLedger1 = new TableView<>();
        tblSupplierLedger1.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblSupplierLedger1.setMinHeight(190);
        tblSupplierLedger1.setPrefWidth(1100);
        tblSupplierLedger1.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblSupplierLedger1, Priority.ALWAYS);
        // Columns
        clmSerialLedger = new TableColumn<>(hTrans.trans("serial"));
        clmDate = new TableColumn<>(hTrans.trans("date"));
        clmInvoiceNo = new TableColumn<>(hTrans.trans("invoice_no"));
        clmDescription = new TableColumn<>(hTrans.trans("description"));
        clmAmount = new TableColumn<>(hTrans.trans("amount"));
        clmComment = new TableColumn<>(hTrans.trans("comment"));

        // Initialize the manager for table
        TableSettingsManager tblSupplierLedger1SettingsManager = new TableSettingsManager(model);
        tblSupplierLedger1SettingsManager.initialize(
                tblSupplierLedger1,
                "tblSupplierLedger1",
                Arrays.asList(clmSerialLedger, clmDate, clmInvoiceNo, clmDescription, clmAmount, clmComment),
                Arrays.asList(clmInvoiceNo, clmDescription, clmComment)
        );

        // Footer (Opening Balance on Date)
        hbxFooter = new HBox();
        hbxFooter.getStyleClass().add("hbxFooter");

        Label lblOpeningBalanceOnDate = new Label(hTrans.trans("opening_balance_on_date"));
        lblOpeningBalanceOnDate.setMinWidth(Region.USE_PREF_SIZE);
        lblOpeningBalanceOnDateAmount = new Label();
        lblOpeningBalanceOnDateAmount.setMinWidth(Region.USE_PREF_SIZE);
        Separator sep = new Separator(Orientation.VERTICAL);
        Label lblBalance = new Label(hTrans.trans("current_balance"));

        lblRemainingAmount = new Label();

        // Assemble UI
        if (Setting.DESKTOP_RUN()) { // desktop
            btnHideShow.setVisible(false);
            // Binding managed to visible makes the hidden button give up its space in the header
            // instead of leaving a gap.
            btnHideShow.managedProperty().bind(btnHideShow.visibleProperty());

            // Header HBox
            HBox hbxHeader = new HBox();
            hbxHeader.getStyleClass().add("header");
            hbxHeader.getChildren().addAll(lblHeader, hbxRight);
            // Content HBox
            hbxContent = new HBox();
            hbxContent.getStyleClass().add("hbx-content");
            hbxContent.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, searchByName);
            // Table Content HBox
            hbxContentTable = new HBox();
            hbxContentTable.getStyleClass().add("sub-content");
            VBox.setVgrow(hbxContentTable, Priority.ALWAYS);
            hbxContentTable.getChildren().addAll(tblSupplierLedger, tblSupplierLedger1);

            lblOpeningBalanceOnDate.getStyleClass().add("size_22");
            lblOpeningBalanceOnDateAmount.getStyleClass().add("size_22");
            lblBalance.getStyleClass().add("size_22");
            lblRemainingAmount.getStyleClass().add("size_22");

            hbxFooter.getChildren().addAll(lblOpeningBalanceOnDate, lblOpeningBalanceOnDateAmount, sep, lblBalance, lblRemainingAmount);
            vbxMain.getChildren().addAll(hbxHeader, hbxContent, hbxContentTable, hbxFooter);
        } else {
            // Mobile uses shorter captions for the two header buttons.
            btnAdd.setText(hTrans.trans("add"));
            btnEdit.setText(hTrans.trans("edit"));
            // Both callbacks first clear vbxMain and the footer and then rebuild them from the
            // same controls, so repeated orientation changes never leave duplicate rows; the first
            // lays the filters out in one row, the second stacks them in three.
            PlatformSpecific.runOnOrientationChanged(
                    () -> {
                vbxMain.getChildren().clear();
                hbxFooter.getChildren().clear();

                // Header HBox
                HBox hbxHeader = new HBox();
                hbxHeader.getStyleClass().add("header");
                hbxHeader.getChildren().addAll(lblHeader, hbxRight);
                // Content HBox
                hbxContent = new HBox();
                hbxContent.getStyleClass().add("hbx-content");
                hbxContent.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, searchByName);
                // Table Content HBox
                hbxContentTable = new HBox();
                hbxContentTable.getStyleClass().add("sub-content");
                VBox.setVgrow(hbxContentTable, Priority.ALWAYS);
                hbxContentTable.getChildren().addAll(tblSupplierLedger, tblSupplierLedger1);

                // Let the date pickers and the name field stretch to fill the single filter row.
                HBox.setHgrow(dpkStartDate, ALWAYS);
                HBox.setHgrow(dpkEndDate, ALWAYS);
                HBox.setHgrow(searchByName, ALWAYS);

                lblOpeningBalanceOnDate.getStyleClass().add("size_22");
                lblOpeningBalanceOnDateAmount.getStyleClass().add("size_22");
                lblBalance.getStyleClass().add("size_22");
                lblRemainingAmount.getStyleClass().add("size_22");

                hbxFooter.getChildren().addAll(lblOpeningBalanceOnDate, lblOpeningBalanceOnDateAmount, sep, lblBalance, lblRemainingAmount);
                vbxMain.getChildren().addAll(hbxHeader, hbxContent, hbxContentTable, hbxFooter);
            },
                    () -> {
                vbxMain.getChildren().clear();
                hbxFooter.getChildren().clear();

                // Header VBox
                VBox hbxHeader = new VBox();
                hbxHeader.getStyleClass().add("header");
                hbxHeader.getChildren().addAll(lblHeader, hbxRight);
                // Content VBox
                hbxContent = new VBox();
                hbxContent.getStyleClass().add("hbx-content");

                HBox hbxCustomerArea = new HBox();
                hbxCustomerArea.getStyleClass().addAll("field-spacing", "center-field");
                hbxCustomerArea.getChildren().addAll(searchByName);

                // Date Picker Row
                HBox hbxDatePicker = new HBox();
                hbxDatePicker.getStyleClass().addAll("field-spacing", "center-field");
                hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);

                HBox hbxButtons = new HBox();
                hbxButtons.getStyleClass().addAll("field-spacing", "center-field");
                HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);
                HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                HBox.setHgrow(searchByName, Priority.ALWAYS);

                hbxButtons.getChildren().addAll(cbxSearchRecord, btnClose);

                hbxContent.getChildren().addAll(hbxButtons, hbxDatePicker, hbxCustomerArea);

                // Table Content VBox
                hbxContentTable = new VBox();
                hbxContentTable.getStyleClass().add("sub-content");
                VBox.setVgrow(hbxContentTable, Priority.ALWAYS);
                hbxContentTable.getChildren().addAll(tblSupplierLedger, tblSupplierLedger1);

                // Clearing the style classes before adding size_21 removes the size_22 classes an
                // earlier run of the first callback left on the same labels.
                lblOpeningBalanceOnDate.getStyleClass().clear();
                lblOpeningBalanceOnDateAmount.getStyleClass().clear();
                lblBalance.getStyleClass().clear();
                lblRemainingAmount.getStyleClass().clear();

                lblOpeningBalanceOnDate.getStyleClass().add("size_21");
                lblOpeningBalanceOnDate.setAlignment(CENTER);
                lblOpeningBalanceOnDateAmount.getStyleClass().add("size_21");
                lblOpeningBalanceOnDateAmount.setAlignment(CENTER);
                lblBalance.getStyleClass().add("size_21");
                lblBalance.setAlignment(CENTER);
                lblRemainingAmount.getStyleClass().add("size_21");
                lblRemainingAmount.setAlignment(CENTER);

                // Balance Row
                VBox hbxBalance = new VBox();
                hbxBalance.setAlignment(CENTER);
                hbxBalance.getChildren().addAll(lblOpeningBalanceOnDate, lblOpeningBalanceOnDateAmount);

                // Amount Row
                VBox hbxAmount = new VBox();
                hbxAmount.setAlignment(CENTER);
                hbxAmount.getChildren().addAll(lblBalance, lblRemainingAmount);

                hbxFooter.getChildren().addAll(hbxBalance, sep, hbxAmount);
                vbxMain.getChildren().addAll(hbxHeader, hbxContent, hbxContentTable, hbxFooter);

                // Bind visibility
                hbxDatePicker.managedProperty().bind(dpkStartDate.visibleProperty());
            }
            );
        }

        // Starts hidden; it is made visible just before each dialog is added to view.
        pane = new Pane();
        pane.setStyle("-fx-background-color: black; -fx-opacity: 0.30");
        pane.setVisible(false);
        view.getChildren().addAll(vbxMain, pane);

        // Apply permissions
        hView.getUserPermissions(view, hbxContent, tblSupplierLedger, btnAdd, btnEdit, btnDelete, btnReport, btnRefresh, 10);
        hView.getUserPermissions(view, hbxContentTable, hbxFooter, tblSupplierLedger, btnAdd, btnEdit, btnDelete, btnReport, btnRefresh, 10);

        // load must run before the fire below, because the refresh button's handler is only set
        // inside otherVariablesAction.
        load();
        
        // Fills both tables once through the handler that load has just attached.
        btnRefresh.fire();
    }

    public StackPane getView() {
        return view;
    }

    /**
     * Wires the hide toggle, loads suppliers and both balances, then attaches column factories and
     * listeners; getOpeningBalance reads the combo's current value here, so the combo must already
     * have a selected item.
     */
    private void load() {
        btnHideShow.setOnAction(e -> {
            // Rebinding managed on each click keeps the hidden filter row from reserving space,
            // and the arrow caption flips to show which way the next click goes.
            hbxContent.managedProperty().bind(hbxContent.visibleProperty());
            if (hbxContent.isVisible()) {
                hbxContent.setVisible(false);
                btnHideShow.setText("˅");
            } else {
                hbxContent.setVisible(true);
                btnHideShow.setText("˄");
            }
        });
        refreshSupplier();
        getOpeningBalance();
        getBalance();
        cellFactory();
        otherVariablesAction();
        hView.buttonShortcut(null, null, null, null, null, null);
    }

    /**
     * Reloads the supplier table and then the ledger table for whatever supplier ends up selected.
     */
    private void refreshSupplier() {
        Func fn = new Func(model);
        // Read before setItems, since replacing the items drops the selection; the old index is
        // then handed to fn.selectTableRow, so the match is by position rather than by supplier.
        int tableRow = tblSupplierLedger.getSelectionModel().getSelectedIndex();
        ObservableList<SupplierLedgerModel> list = getSupplierList();
        tblSupplierLedger.setItems(list);
        fn.selectTableRow(tblSupplierLedger, tableRow);
        refreshLedger();
    }

    /**
     * The inner join means only suppliers with at least one ledger row in the chosen period
     * appear, and DISTINCT collapses their rows to one per supplier id. On an SQLException the
     * error is logged and the rows read so far are returned, so the table may show a partial or
     * empty list.
     */
    private ObservableList<SupplierLedgerModel> getSupplierList() {
        ObservableList<SupplierLedgerModel> list = FXCollections.observableArrayList();
        try (Connection con = dbCon.getConnection()) {
            SQL sql = new SQL(model);
            // The name filter and the date fragment are joined straight into the text with no
            // spaces added between them and ORDER BY, so each fragment must carry its own spacing.
            String query = "SELECT DISTINCT (s.id), name, phone_no "
                    + "FROM tbl_supplier_ledger AS sl INNER JOIN tbl_supplier AS s ON sl.supplier_id = s.id WHERE name "
                    + "LIKE " + sql.getLString(searchByName)
                    + searchRecord.getDateCriteria("sl.date")
                    + "ORDER BY id";
            ResultSet rs = dbCon.csExecuteQuery(con, query);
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

    /**
     * Same reload-and-reselect pattern as refreshSupplier for the right table; it leaves the
     * footer alone, so callers that need fresh balances call getOpeningBalance and getBalance
     * afterwards.
     */
    private void refreshLedger() {
        Func fn = new Func(model);
        int tableRow = tblSupplierLedger1.getSelectionModel().getSelectedIndex();
        ObservableList<SupplierLedgerModel> list = getLedgerList();
        tblSupplierLedger1.setItems(list);
        fn.selectTableRow(tblSupplierLedger1, tableRow);
    }

    /**
     * Returns the ledger entries of the selected supplier in the current period, ordered by id;
     * errors are logged and give a partial or empty list.
     */
    private ObservableList<SupplierLedgerModel> getLedgerList() {
        ObservableList<SupplierLedgerModel> list = FXCollections.observableArrayList();
        ObservableList<SupplierLedgerModel> selected = tblSupplierLedger.getSelectionModel().getSelectedItems();
        int supplier_Id = 0;
        SQL sql = new SQL(model);
        // The loop variable shadows the model field and leaves supplier_Id at the last selected
        // supplier; with nothing selected it stays 0 and the query filters on supplier_id = 0.
        for (SupplierLedgerModel model : selected) {
            supplier_Id = model.getClmSerialSupplier();
        }
        try (Connection con = dbCon.getConnection()) {
            // Purchase / return entries with a zero amount are hidden
            String query
                    = "SELECT id, date, description, invoice_no, amount, comment, ids FROM tbl_supplier_ledger "
                    + "WHERE supplier_id = "
                    + supplier_Id
                    + " AND NOT ("
                    + "   (description LIKE 'Purchase # %' "
                    + "    OR description LIKE 'Purchase Return # %' "
                    + "    OR description LIKE 'Purchase Item Return # %') "
                    + "   AND CAST(amount AS DECIMAL) = 0 "
                    + ")"
                    + searchRecord.getDateCriteria("date") + " ORDER BY id";
            // Each LIKE pattern needs a space after the '#', and the CAST compares amount
            // numerically, so an entry is hidden only when both its description prefix and its
            // zero value match.
            ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {
                int id = rs.getInt("id");
                LocalDate date = sql.getDateFormat(rs, "date");
                String description = rs.getString("description");
                String invoice = rs.getString("invoice_no");
                double amount = rs.getDouble("amount");
                String comment = rs.getString("comment");
                // ids ties the entry to its source record; the double-click handler strips
                // prefixes from it to find a purchase or return id.
                String ids = rs.getString("ids");
                SupplierLedgerModel ledgerModel = new SupplierLedgerModel(id, date, invoice, description, amount, comment, ids);
                list.add(ledgerModel);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * PropertyValueFactory resolves each name as a property or getter on SupplierLedgerModel, e.g.
     * "clmName" maps to clmNameProperty() or getClmName(), so renaming a model member leaves its
     * column blank without any error; the serial columns get row numbers instead of values.
     */
    private void cellFactory() {
        TableValueFormatter formatter = new TableValueFormatter();

        clmSerialSupplier.setCellFactory(new LineNumbersCellFactory<>());
        clmName.setCellValueFactory(new PropertyValueFactory<>("clmName"));
        clmPhone.setCellValueFactory(new PropertyValueFactory<>("clmPhone"));

        clmSerialLedger.setCellFactory(new LineNumbersCellFactory<>());
        clmDate.setCellValueFactory(new PropertyValueFactory<>("clmDate"));
        // The date and amount columns get their display formatting from TableValueFormatter after
        // their value factories are set.
        formatter.getClmReturnValueDate(clmDate);
        clmInvoiceNo.setCellValueFactory(new PropertyValueFactory<>("clmInvoiceNo"));
        clmDescription.setCellValueFactory(new PropertyValueFactory<>("clmDescription"));
        clmAmount.setCellValueFactory(new PropertyValueFactory<>("clmAmount"));
        formatter.getClmReturnValueAmount(clmAmount);
        clmComment.setCellValueFactory(new PropertyValueFactory<>("clmComment"));
    }

    /**
     * Offers every supplier name in tbl_supplier as suggestions for the name field, including
     * suppliers that have no ledger rows; the callback given to setAutoList reloads both tables.
     * If reading the names fails, the error is logged and setAutoList is not reached.
     */
    private void supplierAutoFill() {
        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT name FROM tbl_supplier");
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            sql.setAutoList(searchByName, list, null,
                    () -> {
                        refreshSupplier();
                        refreshLedger();
                    }
            );
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Only entries whose description is exactly Payable or Discount, or contains Adjustment, can
     * be deleted, and only after remarks are entered in DeleteRemarksInsert and the delete is
     * confirmed. The ledger row and its linked cash register and bank statement rows are then
     * removed in one transaction.
     */
    private void delete() {
        DialogController controller = new DialogController();
        // This local shadows the model field, which is reached as this.model throughout the
        // method.
        SupplierLedgerModel model = tblSupplierLedger.getSelectionModel().getSelectedItem();
        // Both a supplier and a ledger entry must be selected; the Urdu branch shows its own
        // message.
        if (model == null || tblSupplierLedger1.getSelectionModel().getSelectedItem() == null) {
            if ("Urdu".equals(this.model.getLanguageName())) {
                alerts.showErrorAlert("", "ریکارڈ سلیکٹ نہیں ہوا");
            } else {
                alerts.showErrorAlert("Delete Failed!", "No Row Selected");
            }
        } else {
            boolean payable = tblSupplierLedger1.getSelectionModel().getSelectedItem().getClmDescription().equals("Payable");
            boolean adjustment = tblSupplierLedger1.getSelectionModel().getSelectedItem().getClmDescription().contains("Adjustment");
            boolean discount = tblSupplierLedger1.getSelectionModel().getSelectedItem().getClmDescription().equals("Discount");
            if (payable || adjustment || discount) {
                // The overlay and the remarks dialog are pushed onto the root; the save handler
                // below does the actual deletion.
                pane.setVisible(true);
                DeleteRemarksInsert controller1 = new DeleteRemarksInsert(this.model);
                controller1.details = "Supplier Ledger";
                controller1.root = view;
                controller1.pane = pane;
                view.getChildren().add(controller1.getView());

                // The Urdu and other-language branches run the same deletion and differ only in
                // their messages and in which confirmation method is called.
                controller1.btnSave.setOnAction(e -> {
                    if ("Urdu".equals(this.model.getLanguageName())) {
                        if (controller1.txtRemarks.getText().isEmpty()) {
                            alerts.showErrorAlertUrdu("", " ریمارکس لازمی دیں");
                        } else if (controller.isMsgDeleteOkUrdu()) {
                            // With several ledger rows selected, the loop keeps the last one's id.
                            int supplierLedgerId = 0;
                            ObservableList<SupplierLedgerModel> selected2 = tblSupplierLedger1.getSelectionModel().getSelectedItems();
                            for (SupplierLedgerModel model2 : selected2) {
                                supplierLedgerId = model2.getClmSerialLedger();
                            }

                            try (Connection con = dbCon.getConnection()) {
                                // Auto-commit is off so the three deletes commit together; if any
                                // statement throws, commit is never reached, the error is shown
                                // and the handler returns with the dialog still open.
                                con.setAutoCommit(false);
                                PreparedStatement ps = con.prepareStatement("DELETE From tbl_supplier_ledger Where id='" + supplierLedgerId + "'");
                                ps.executeUpdate();

                                // Cash and bank rows made for a ledger entry are keyed by 'SLC' or
                                // 'SLB' plus the ledger id, e.g. ledger id 42 maps to SLC42 and
                                // SLB42.
                                PreparedStatement ps1 = con.prepareStatement("DELETE From tbl_cash_register Where ids='SLC" + supplierLedgerId + "'");
                                ps1.executeUpdate();

                                PreparedStatement ps2 = con.prepareStatement("DELETE From tbl_bank_statement Where ids='SLB" + supplierLedgerId + "'");
                                ps2.executeUpdate();
                                con.commit();
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), ex.getMessage());
                                return;
                            }
                            controller1.savedDetails();

                            // The selection moves before the refresh because refreshLedger
                            // reselects by index; if the last of five rows (index 4) was deleted,
                            // index 3 is chosen so the reselect lands on the new last row.
                            int selRow2 = tblSupplierLedger1.getSelectionModel().getSelectedIndex();
                            if (tblSupplierLedger1.getSelectionModel().getSelectedIndex() == tblSupplierLedger1.getItems().size() - 1) {
                                selRow2--;
                            }
                            tblSupplierLedger1.getSelectionModel().select(selRow2);
                            // The dialog is closed here by removing its view from the root and
                            // hiding the overlay.
                            controller1.root.getChildren().remove(controller1.view);
                            controller1.pane.setVisible(false);
                            btnRefresh.fire();
                        }
                    } else if (controller1.txtRemarks.getText().isEmpty()) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error"), "Must enter remarks");
                    } else if (controller.isMsgDeleteOk(this.model.getLanguageName())) {
                        int supplierLedgerId = 0;
                        ObservableList<SupplierLedgerModel> selected2 = tblSupplierLedger1.getSelectionModel().getSelectedItems();
                        for (SupplierLedgerModel model2 : selected2) {
                            supplierLedgerId = model2.getClmSerialLedger();
                        }

                        try (Connection con = dbCon.getConnection()) {
                            con.setAutoCommit(false);
                            PreparedStatement ps = con.prepareStatement("DELETE From tbl_supplier_ledger Where id='" + supplierLedgerId + "'");
                            ps.executeUpdate();

                            PreparedStatement ps1 = con.prepareStatement("DELETE From tbl_cash_register Where ids='SLC" + supplierLedgerId + "'");
                            ps1.executeUpdate();

                            PreparedStatement ps2 = con.prepareStatement("DELETE From tbl_bank_statement Where ids='SLB" + supplierLedgerId + "'");
                            ps2.executeUpdate();
                            con.commit();
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), ex.getMessage());
                            return;
                        }
                        controller1.savedDetails();

                        int selRow2 = tblSupplierLedger1.getSelectionModel().getSelectedIndex();
                        if (tblSupplierLedger1.getSelectionModel().getSelectedIndex() == tblSupplierLedger1.getItems().size() - 1) {
                            selRow2--;
                        }
                        tblSupplierLedger1.getSelectionModel().select(selRow2);
                        // Same close-and-refresh steps as the Urdu branch above.
                        controller1.root.getChildren().remove(controller1.view);
                        controller1.pane.setVisible(false);
                        btnRefresh.fire();
                    }
                });
            } else {
                // Any other entry, such as a purchase or return entry, is refused with a message.
                if ("Urdu".equals(this.model.getLanguageName())) {
                    alerts.showErrorAlertUrdu("", "صرف ایڈجسٹمنٹ / قابل ادائیگی / ڈسکاؤنٹ کو حذف کیا جاسکتا ہے۔");
                } else {
                    alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only Adjustments / Payable / Discount can be deleted.");
                }
            }
        }
    }

    /**
     * Wires the filter controls, the buttons and the table listeners. The end-date listener stays
     * attached only while a start date is set, and btnClose detaches listeners around its resets
     * so the reset values do not set off their reloads.
     */
    private void otherVariablesAction() {
        supplierAutoFill();

        // While attached, each change of the end date reloads suppliers and both balance labels.
        InvalidationListener dpkEndDateListener = (listener) -> {
            refreshSupplier();
            getOpeningBalance();
            getBalance();
        };

        // Picking a start date enables the end date and attaches its listener. Clearing it
        // detaches that listener before the setValue(null) below, so the reset causes no reload,
        // and then disables the end date. Suppliers reload at once only when an end date is
        // already set.
        ChangeListener<LocalDate> dpkStartDateListener = (observable, oldValue, newValue) -> {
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

        // For custom nothing reloads here and loading waits for the date pickers; the check
        // compares translated text, so it relies on the combo items coming from the same
        // translations.
        InvalidationListener cbxSearchRecordListener = (listener) -> {
            searchRecord.checkComboBoxVal();
            if (!cbxSearchRecord.getSelectionModel().getSelectedItem().equals(hTrans.trans("custom"))) {
                refreshSupplier();
                getOpeningBalance();
                getBalance();
            }
        };

        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

        // Resets every filter without firing the usual reload listeners, then reloads suppliers
        // once. The end-date listener is left detached because the start date is now null;
        // choosing a start date attaches it again.
        btnClose.setOnAction(e -> {
            cbxSearchRecord.valueProperty().removeListener(cbxSearchRecordListener);
            searchRecord.setDefaultCriteria();
            searchRecord.checkComboBoxVal();
            cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

            dpkStartDate.valueProperty().removeListener(dpkStartDateListener);
            dpkStartDate.setValue(null);
            dpkStartDate.valueProperty().addListener(dpkStartDateListener);
            // The start picker stays visible only when the default period is custom.
            if (!Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("custom"))) {
                dpkStartDate.setVisible(false);
            }
            dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
            dpkEndDate.setValue(null);
            dpkEndDate.setDisable(true);

            searchByName.clear();
            refreshSupplier();
        });

        // Opens an empty adjustment dialog: amount starts at 0.0, and the bank-details row is
        // hidden and, through its managed binding, takes no space.
        btnAdd.setOnAction(e -> {
            pane.setVisible(true);
            SupplierLedgerInsert controller = new SupplierLedgerInsert(model);
            view.getChildren().add(controller.getView());
            controller.pane = pane;
            controller.root = view;
            controller.amount = new AtomicReference<>(0.0);
            controller.hbxBankDetails.managedProperty().bind(controller.hbxBankDetails.visibleProperty());
            controller.cboInvoiceOn.managedProperty().bind(controller.cboInvoiceOn.visibleProperty());
            controller.hbxBankDetails.setVisible(false);

            controller.view.setStyle("-fx-background-color: transparent");
            // Registers this screen's refresh button on the shared model.
            model.setBtnRefresh(btnRefresh);
        });

        // Only a supplier selection is checked; the entry fields are copied from the selected
        // ledger rows, the last one winning, and the supplier name from the selected supplier.
        btnEdit.setOnAction(e -> {
            SupplierLedgerModel model1 = tblSupplierLedger.getSelectionModel().getSelectedItem();
            if (model1 == null) {
                if ("Urdu".equals(this.model.getLanguageName())) {
                    alerts.showErrorAlert("", "ریکارڈ سلیکٹ نہیں ہوا");
                } else {
                    alerts.showErrorAlert("Adjustment Failed!", "No Row Selected");
                }
            } else {
                Formatter formatter1 = new Formatter();
                pane.setVisible(true);
                SupplierLedgerInsert controller = new SupplierLedgerInsert(this.model);
                view.getChildren().add(controller.getView());

                controller.pane = pane;
                controller.root = view;
                controller.view.setStyle("-fx-background-color: transparent");
                controller.isEdit = true;
                controller.lblHeading.setText(hTrans.trans("mc_edit_adjustment_cm"));

                ObservableList<SupplierLedgerModel> selectedLedgerRows = tblSupplierLedger1.getSelectionModel().getSelectedItems();
                for (SupplierLedgerModel model : selectedLedgerRows) {
                    controller.dpkDate.setValue(model.getClmDate());
                    controller.txtComment.setText(model.getClmComment());
                    controller.txtInvoice.setText(model.getClmInvoiceNo());
                    controller.supplierLedgerId = model.getClmSerialLedger();
                    // Negative ledger amounts are shown positive in the dialog, e.g. -250 sets
                    // both amount and the paid-amount text to 250.
                    if (model.getClmAmount() < 0) {
                        controller.amount = new AtomicReference<>(model.getClmAmount() * -1);
                        controller.txtPaidAmount.setText(formatter1.getAmtVal(model.getClmAmount() * -1).toPlainString());
                    } else {
                        controller.amount = new AtomicReference<>(model.getClmAmount());
                        controller.txtPaidAmount.setText(formatter1.getAmtVal(model.getClmAmount()).toPlainString());
                    }
                }
                ObservableList<SupplierLedgerModel> ledgerModels = tblSupplierLedger.getSelectionModel().getSelectedItems();
                for (SupplierLedgerModel ledgerModel : ledgerModels) {
                    controller.txtSupplierName.setText(ledgerModel.getClmName());
                }

                this.model.setBtnRefresh(btnRefresh);
            }
        });

        btnDelete.setOnAction(e -> delete());

        // refreshSupplier already ends with refreshLedger, so the ledger query runs twice per
        // click.
        btnRefresh.setOnAction(e -> {
            refreshSupplier();
            refreshLedger();
        });

        // A supplier must be selected; the report is built inside a LoadingBar task that is given
        // both tables and the period controls.
        btnReport.setOnAction(e -> {
            SupplierLedgerModel model = tblSupplierLedger.getSelectionModel().getSelectedItem();
            if (model == null) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_report"), "No Row Selected");
            } else {
                LoadingBar loadingBar = new LoadingBar(this.model);
                view.getChildren().add(loadingBar.getView());
                loadingBar.task(
                        view,
                        () -> {
                            SupplierLedgerReport report = new SupplierLedgerReport(this.model, tblSupplierLedger1, tblSupplierLedger, cbxSearchRecord, dpkStartDate, dpkEndDate);
                            report.reportGenerate();
                        }
                );
            }
        });

        // Order matters: the ledger reloads first because getBalance sums the ledger table's
        // items, and getOpeningBalance must set its label before getBalance reads it.
        tblSupplierLedger.getSelectionModel().selectedItemProperty().addListener((obs, oldSelection, newSelection) -> {
            refreshLedger();
            getOpeningBalance();
            getBalance();
        });

        // This second combo listener recomputes the balances on every change, including custom and
        // the resets done by btnClose, which only detaches the first listener.
        cbxSearchRecord.valueProperty().addListener((observable, oldValue, newValue) -> {
            getOpeningBalance();
            getBalance();
        });

        // Edit is enabled only when hView.isEditData is set and some tbl_supplier_ledger row has
        // ids equal to 'SLC', 'SLB' or 'SL' plus the selected entry's id; on an SQLException the
        // button keeps its previous state.
        tblSupplierLedger1.getSelectionModel().selectedItemProperty().addListener((obs, oldSelection, newSelection) -> {
            if (newSelection != null && hView.isEditData) {
                try ( Connection con = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT NULL FROM tbl_supplier_ledger WHERE ids = 'SLC" + newSelection.getClmSerialLedger() + "' OR ids = 'SLB" + newSelection.getClmSerialLedger() + "' OR ids = 'SL" + newSelection.getClmSerialLedger() + "'");
                    btnEdit.setDisable(!rs.next());
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                btnEdit.setDisable(true);
            }
        });

        // Opens the source record of a purchase, purchase return or purchase item return entry on
        // double click. 'Purchase #' cannot match the return descriptions, since there another
        // word follows Purchase, so the three branches do not overlap.
        tblSupplierLedger1.setOnMouseClicked((event) -> {
            if (event.getClickCount() == 2) { // Check if double-clicked
                ObservableList<SupplierLedgerModel> list = tblSupplierLedger1.getSelectionModel().getSelectedItems();
                for (SupplierLedgerModel model : list) {
                    if (model.getClmDescription().contains("Purchase #")) {
                        try {
                            try ( Connection con = dbCon.getConnection()) {
                                // The purchase id is recovered by deleting the PC and PB prefixes
                                // from ids, e.g. PB17 becomes 17; if no row has that id, nothing
                                // opens.
                                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id, order_no FROM tbl_purchase WHERE id = "
                                        + model.getClmIDS().replaceAll("PC", "").replaceAll("PB", ""));
                                if (rs.next()) {
                                    pane.setVisible(true);
                                    PurchaseOverAllDetail purchaseOverAll = new PurchaseOverAllDetail(this.model);
                                    purchaseOverAll.root = view;
                                    purchaseOverAll.pane = pane;
                                    purchaseOverAll.lblHeader.setText(hTrans.trans("purchase_details"));
                                    purchaseOverAll.purchaseId = rs.getInt("id");
                                    purchaseOverAll.getPurchaseDetails();
                                    view.getChildren().add(purchaseOverAll.getView());
                                }
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    } else if (model.getClmDescription().contains("Purchase Return #")) {
                        try {
                            try ( Connection con = dbCon.getConnection()) {
                                // Same lookup with the PRC and PRB prefixes, e.g. PRC8 becomes 8.
                                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id, order_no FROM tbl_purchase_return WHERE id = "
                                        + model.getClmIDS().replaceAll("PRC", "").replaceAll("PRB", ""));
                                if (rs.next()) {
                                    pane.setVisible(true);
                                    PurchaseReturnOverAllDetail purchaseOverAll = new PurchaseReturnOverAllDetail(this.model);
                                    purchaseOverAll.root = view;
                                    purchaseOverAll.pane = pane;
                                    purchaseOverAll.lblHeader.setText(hTrans.trans("purchase_return_details"));
                                    purchaseOverAll.purchaseId = rs.getInt("id");
                                    purchaseOverAll.getPurchaseReturnDetails();
                                    view.getChildren().add(purchaseOverAll.getView());
                                }
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    } else if (model.getClmDescription().contains("Purchase Item Return #")) {
                        try ( Connection con = dbCon.getConnection()) {
                            // Same lookup with the PIRC and PIRB prefixes, e.g. PIRB3 becomes 3.
                            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_purchase_item_return WHERE id = "
                                    + model.getClmIDS().replaceAll("PIRC", "").replaceAll("PIRB", ""));
                            if (rs.next()) {
                                pane.setVisible(true);
                                PurchaseItemReturnOverAllDetail purchaseOverAll = new PurchaseItemReturnOverAllDetail(this.model);
                                purchaseOverAll.root = view;
                                purchaseOverAll.pane = pane;
                                purchaseOverAll.lblHeader.setText(hTrans.trans("purchase_item_return"));
                                purchaseOverAll.purchaseId = rs.getInt("id");
                                purchaseOverAll.getPurchaseItemReturnDetails();
                                view.getChildren().add(purchaseOverAll.getView());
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
     * Adds the sum of the ledger table's current rows to the opening balance parsed back from its
     * label; an opening 500 with rows 200 and -50 gives 650. It must run after the ledger is
     * refreshed and after getOpeningBalance, or old and new values get mixed.
     */
    private void getBalance() {
        Formatter formatter = new Formatter();
        ReturnValue rv = new ReturnValue();
        double totalAmount = 0.0;
        ObservableList<SupplierLedgerModel> sel = tblSupplierLedger1.getItems();
        for (SupplierLedgerModel model : sel) {
            totalAmount += model.getClmAmount();
        }
        double openingBalance = rv.getValueDouble(lblOpeningBalanceOnDateAmount.getText());
        lblRemainingAmount.setText(formatter.getAmtVal((openingBalance + totalAmount)).toPlainString());
    }

    /**
     * Sums the selected supplier's entries dated before the start of the chosen period. For
     * overall, for an item that matches no case, or for custom without both dates, the statement
     * stays empty, no query runs and the opening balance is 0.
     */
    private void getOpeningBalance() {
        Formatter formatter = new Formatter();
        double openingBalance = 0;
        String statement = "";
        LocalDate localDate1 = LocalDate.now();

        String selectedItem = cbxSearchRecord.getSelectionModel().getSelectedItem();

        // Each period sets a cutoff date: daily uses today, monthly the 1st of this month,
        // previous_month the 1st of the month before, yearly January 1 of this year, and custom
        // the chosen start date.
        if (selectedItem.equals(hTrans.trans("daily"))) {
            statement = " AND date < '" + localDate1 + "' ";
        } else if (selectedItem.equals(hTrans.trans("monthly"))) {
            // The month is zero-padded so the literal keeps the yyyy-MM-dd form, e.g. month 3 is
            // written as 03.
            statement = " AND date < '" + localDate1.getYear() + "-" + String.format("%02d", localDate1.getMonthValue()) + "-01' ";
        } else if (selectedItem.equals(hTrans.trans("previous_month"))) {
            LocalDate previousMonthStart = localDate1.minusMonths(1).withDayOfMonth(1);
            statement = " AND date < '" + previousMonthStart + "' ";
        } else if (selectedItem.equals(hTrans.trans("yearly"))) {
            statement = " AND date < '" + localDate1.getYear() + "-01-01' ";
        } else if (selectedItem.equals(hTrans.trans("custom"))) {
            if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {
                statement = " AND date < '" + dpkStartDate.getValue() + "'";
            }
        } else if (selectedItem.equals(hTrans.trans("overall"))) {
            statement = "";
        }

        if (!statement.isEmpty()) {
            // With several suppliers selected, each query overwrites openingBalance, so the last
            // one wins; SUM over no rows gives SQL NULL, which getDouble reads as 0.
            ObservableList<SupplierLedgerModel> sel = tblSupplierLedger.getSelectionModel().getSelectedItems();
            for (SupplierLedgerModel model : sel) {
                try ( Connection con = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(amount) as amt FROM tbl_supplier_ledger WHERE supplier_id = '" + model.getClmSerialSupplier() + "' " + statement);
                    if (rs.next()) {
                        openingBalance = rs.getDouble("amt");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        // getBalance parses this text back, so it must stay a plain number string.
        lblOpeningBalanceOnDateAmount.setText(formatter.getAmtVal(openingBalance).toPlainString());
    }
}
