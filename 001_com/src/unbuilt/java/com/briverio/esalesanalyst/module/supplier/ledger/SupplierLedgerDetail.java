/*
 * Builds a JavaFX screen that lists suppliers having supplier-ledger rows in one table and the
 * selected supplier's ledger rows in a second table, with a footer label showing a summed balance.
 * The constructor creates the helpers and calls initUI, which lays out the controls and ends by
 * calling load. load fills the supplier table, computes the overall balance, sets the cell
 * factories and attaches every listener and button handler. After that, the search combo, date
 * pickers, name autocomplete, table selections and the refresh button all re-run the same queries
 * and re-pick the balance. Add, edit, delete and the purchase detail views are stacked onto the
 * shared StackPane with the dimming pane shown beneath them. Deletion also removes cash register
 * and bank statement rows tagged with the ledger id.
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
import javafx.beans.Observable;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class SupplierLedgerDetail {

    /**
     * Root StackPane: vbxMain is the screen itself, and pane plus any dialog views are stacked
     * above it.
     */
    private final StackPane view;
    private VBox vbxMain;
    /**
     * Typed as Pane because, off the desktop, the orientation runnables replace these with either
     * HBox or VBox instances each time they rebuild the layout.
     */
    private Pane hbxHader, content, contents;
    private HBox hbxButtons, hbxDatePicker;
    private JFXButton btnClose;
    private JFXComboBox cbxSearchRecord;
    private JFXDatePicker dpkStartDate, dpkEndDate;
    private JFXTextField searchByName;
    private Label lblHader;
    private HBox hbxRight;
    private JFXButton btnAdd, btnEdit, btnDelete, btnRefresh, btnReport;
    /**
     * Upper table: one row per supplier with ledger entries; its model's getClmSerialSupplier
     * value is the supplier id used in every supplier-scoped query.
     */
    private TableView<SupplierLedgerModel> tblSupplierLedger;
    private TableColumn clmSerialSupplier, clmName, clmPhone;
    /**
     * Lower table: the ledger rows of the selected supplier; getClmSerialLedger is the ledger row
     * id and getClmIDS carries the "ids" column used to open linked purchases.
     */
    private TableView<SupplierLedgerModel> tblSupplierLedger1;
    private TableColumn clmSerialLedger, clmDate, clmInvoiceNo, clmDescription,
            clmAmount, clmComment;
    private HBox hbxFtrMain;
    private Label lblBalance;
    /**
     * Footer value written by overAllBalance, supplierWiseBalance and dateWiseBalance, whichever
     * ran last.
     */
    private Label lblRemainingAmount = new Label();
    /**
     * Semi-transparent black overlay, hidden by default; it is shown before a dialog is added to
     * view and handed to that dialog, whose own code or this class hides it again.
     */
    public Pane pane;

    private Model model;
    private SearchRecord searchRecord;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    /**
     * Every helper is built from the same model before initUI runs, because initUI and the load it
     * calls use searchRecord, hTrans, hView, alerts and dbCon right away.
     */
    public SupplierLedgerDetail(Model model) {
        this.model = model;
        searchRecord = new SearchRecord(model);
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new Connection(model);
        initUI(view = new StackPane());
    }

    /**
     * Creates all controls with translated texts and assembles either the desktop layout or the
     * two orientation layouts. It then stacks the overlay pane, applies user permissions and loads
     * the data. load must stay last, since its listeners and queries reference controls created
     * here.
     */
    private void initUI(StackPane view) {
        pane = new Pane();
        vbxMain = new VBox(10.0);
        // The desktop branch builds the containers once. The other branch only prepares the button
        // and date rows, because the orientation runnables create the header and content
        // containers themselves.
        if (Setting.DESKTOP_RUN) {
            hbxHader = new HBox();
            content = new HBox();
            contents = new HBox(10.0);
            contents.getStyleClass().add("contents");
        } else {
            vbxMain.getStyleClass().add("view-form");
            hbxButtons = new HBox(10.0);
            hbxDatePicker = new HBox(10.0);
            hbxButtons.setStyle("-fx-alignment:center;");
            hbxDatePicker.setStyle("-fx-alignment:center;");
        }
        btnClose = new JFXButton("X");
        // The search combo and both date pickers come from SearchRecord, so the same instances
        // drive getDateCriteria when the SQL is built.
        cbxSearchRecord = searchRecord.getComboBoxCriteria();
        dpkStartDate = searchRecord.getStartDateCriteria();
        dpkEndDate = searchRecord.getEndDateCriteria();
        searchByName = new JFXTextField();
        searchByName.setId("name");
        hbxRight = new HBox();
        tblSupplierLedger = new TableView<>();
        tblSupplierLedger1 = new TableView<>();
        hbxFtrMain = new HBox(20.0);
        lblRemainingAmount = new Label();

        // The overlay starts hidden and is made visible only while a dialog sits on top of the
        // screen.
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

        lblBalance = new Label(hTrans.trans("total_balance_amount"));

        searchByName.setPromptText(hTrans.trans("by_supplier"));

        lblBalance.setStyle("-fx-text-fill: black");

        tblSupplierLedger.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblSupplierLedger1.setPlaceholder(new Label(hTrans.trans("no_content")));

        lblBalance.getStyleClass().add("size_22");

        // For Urdu, the amount label is placed before the caption so the footer reads right to
        // left; other languages get the caption first.
        if ("Urdu".equals(model.getLanguageName())) {
            hbxRight.getStyleClass().add("hbxRight-ur");
            hbxFtrMain.getChildren().addAll(lblRemainingAmount, lblBalance);
        } else {
            hbxRight.getStyleClass().add("hbxRight");
            hbxFtrMain.getChildren().addAll(lblBalance, lblRemainingAmount);
        }

        tblSupplierLedger1.setMinHeight(190);
        tblSupplierLedger.setMinHeight(190);

        view.setStyle("-fx-background-color: #DBE0E7");
        vbxMain.setPadding(new Insets(20.0));
        pane.setStyle("-fx-background-color: black; -fx-opacity: 0.30");

        // hbxRight takes all spare width in the header, which pushes the action buttons away from
        // the title label.
        HBox.setHgrow(hbxRight, Priority.ALWAYS);

        tblSupplierLedger.setTableMenuButtonVisible(true);
        tblSupplierLedger.setPrefWidth(1100);
        VBox.setVgrow(tblSupplierLedger, Priority.ALWAYS);

        tblSupplierLedger1.setTableMenuButtonVisible(true);
        tblSupplierLedger1.setPrefWidth(1100);
        VBox.setVgrow(tblSupplierLedger1, Priority.ALWAYS);

        hbxFtrMain.setPadding(new Insets(10.0));
        hbxFtrMain.setAlignment(Pos.CENTER);
        hbxFtrMain.setStyle("-fx-background-color: white;");
        lblRemainingAmount.setStyle("-fx-text-fill: black;");

        tblSupplierLedger.getColumns().addAll(clmSerialSupplier, clmName, clmPhone);
        tblSupplierLedger1.getColumns().addAll(clmSerialLedger, clmDate, clmInvoiceNo,
                clmDescription, clmAmount, clmComment);
        hbxRight.getChildren().addAll(btnAdd, btnEdit, btnDelete, btnReport, btnRefresh);

        // The desktop layout is a header row, a filter row, both tables side by side, and the
        // footer, stacked in vbxMain.
        if (Setting.DESKTOP_RUN) {
            if ("Urdu".equals(model.getLanguageName())) {
                hbxHader.getStyleClass().add("header-ur");
            } else {
                hbxHader.getStyleClass().add("header");
            }
            content.getStyleClass().add("hbx-content");
            VBox.setVgrow(contents, Priority.ALWAYS);
            contents.getChildren().addAll(tblSupplierLedger, tblSupplierLedger1);
            hbxHader.getChildren().addAll(lblHader, hbxRight);
            content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, searchByName);
            vbxMain.getChildren().addAll(hbxHader, content, contents, hbxFtrMain);
        } else {
            // The non-desktop layout replaces the longer "adjustment" captions with the shorter
            // add/edit texts.
            btnAdd.setText(hTrans.trans("add"));
            btnEdit.setText(hTrans.trans("edit"));
            // The landscape rebuild clears every container and creates new HBox
            // header/content/contents instances. The fields therefore always point at the layout
            // built most recently, and the old containers are dropped.
            Runnable landscape = () -> {
                hbxButtons.getChildren().clear();
                hbxDatePicker.getChildren().clear();
                vbxMain.getChildren().clear();
                hbxHader = new HBox();
                content = new HBox(15.0);
                contents = new HBox(15.0);
                hbxHader.getStyleClass().add("header");
                content.getStyleClass().add("hbx-content");
                // Letting the combo and both pickers grow horizontally splits the spare width of
                // their rows among them.
                HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);
                HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                hbxButtons.getChildren().addAll(btnClose, cbxSearchRecord);
                hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);
                content.getChildren().addAll(hbxButtons, hbxDatePicker, searchByName);
                contents.getChildren().addAll(tblSupplierLedger, tblSupplierLedger1);
                hbxHader.getChildren().addAll(lblHader, hbxRight);
                vbxMain.getChildren().addAll(hbxHader, content, contents, hbxFtrMain);
            };
            // The portrait rebuild uses the same controls but VBox containers, so the header,
            // filters and the two tables stack vertically; the close button is placed after the
            // combo here.
            Runnable portrait = () -> {
                hbxButtons.getChildren().clear();
                hbxDatePicker.getChildren().clear();
                vbxMain.getChildren().clear();
                hbxHader = new VBox();
                content = new VBox(15.0);
                contents = new VBox(15.0);
                hbxHader.getStyleClass().add("header");
                content.getStyleClass().add("hbx-content");
                HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);
                HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                contents.getChildren().addAll(tblSupplierLedger, tblSupplierLedger1);
                hbxButtons.getChildren().addAll(cbxSearchRecord, btnClose);
                hbxHader.getChildren().addAll(lblHader, hbxRight);
                hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);
                content.getChildren().addAll(hbxButtons, hbxDatePicker, searchByName);

                vbxMain.getChildren().addAll(hbxHader, content, contents, hbxFtrMain);
                // Binding managed to the start picker's visibility makes the date row take no
                // space while the pickers are hidden.
                hbxDatePicker.managedProperty().bind(dpkStartDate.visibleProperty());
            };
            // Both layouts are handed to PlatformSpecific, which decides when each one is applied.
            PlatformSpecific.runOnOrientationChanged(landscape, portrait);
        }

        // pane is added after vbxMain, so when visible it lies above the screen and below any
        // dialog added later.
        view.getChildren().addAll(vbxMain, pane);
        // Permissions are applied in two calls with different node sets and the same trailing
        // argument 9; both calls pass the same buttons and the supplier table.
        hView.getUserPermissions(view, content, tblSupplierLedger, btnAdd, btnEdit, btnDelete, btnReport,
                btnRefresh, 9);
        hView.getUserPermissions(view, contents, hbxFtrMain, tblSupplierLedger, btnAdd, btnEdit, btnDelete,
                btnReport, btnRefresh, 9);

        // Data and listeners are set up only after every control exists, because load reads
        // searchByName, the pickers and both tables.
        load();
    }

    public StackPane getView() {
        return view;
    }

    /**
     * The order matters: the supplier table and the overall balance are filled first, then the
     * cell factories are set, and then otherVariablesAction attaches listeners. So the first fill
     * does not pass through the selection and filter listeners.
     */
    private void load() {
        refreshSupplier();
        overAllBalance();
        cellFactory();
        otherVariablesAction();
        Func fn = new Func(model);
        // Each table is passed to both Func calls under its own key string: "tblAccountSupplier"
        // for suppliers and "tblAccountPayable" for ledger rows.
        fn.getTForRead(tblSupplierLedger, "tblAccountSupplier");

        fn.getTForWrite(tblSupplierLedger, "tblAccountSupplier");

        fn.getTForRead(tblSupplierLedger1, "tblAccountPayable");
        fn.getTForWrite(tblSupplierLedger1, "tblAccountPayable");
        hView.buttonShortcut(null, null, null, null, null, null);
    }

    /**
     * The selected index is read before setItems, because replacing the items drops the selection.
     * Func.selectTableRow is then given that index, so the same position can be selected again
     * after a re-query.
     */
    private void refreshSupplier() {
        Func fn = new Func(model);
        int tableRow = tblSupplierLedger.getSelectionModel().getSelectedIndex();
        ObservableList<SupplierLedgerModel> list = getSupplierList();
        tblSupplierLedger.setItems(list);
        fn.selectTableRow(tblSupplierLedger, tableRow);
    }

    /**
     * Returns one row per supplier that has at least one ledger row (the inner join plus DISTINCT
     * on s.id), filtered by name and by the search record's date criteria, ordered by supplier id.
     */
    private ObservableList<SupplierLedgerModel> getSupplierList() {
        ObservableList<SupplierLedgerModel> list = FXCollections.observableArrayList();
        SupplierLedgerModel ledgerModel;
        try (java.sql.Connection con = dbCon.getConnection()) {
            SQL sql = new SQL(model);
            int supplier_Id;
            String phone, name, qury = "";
            // getDateCriteria is concatenated directly between the LIKE operand and "ORDER BY", so
            // any SQL it returns must carry its own separating spaces. The name pattern comes from
            // getLString on the search field, so an empty field still yields a LIKE operand.
            qury = "SELECT DISTINCT (s.id), name, phone_no FROM tbl_supplier_ledger AS sl "
                    + "INNER JOIN tbl_supplier AS s ON sl.supplier_id = s.id "
                    + "WHERE name LIKE " + sql.getLString(searchByName) + searchRecord.getDateCriteria("sl.date") + "ORDER BY id";
            ResultSet rs = dbCon.csExecuteQuery(con, qury);
            while (rs.next()) {
                supplier_Id = rs.getInt("id");
                name = rs.getString("name");
                phone = rs.getString("phone_no");
                ledgerModel = new SupplierLedgerModel(supplier_Id, name, phone);
                list.add(ledgerModel);

            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    private void refreshLedger() {
        Func fn = new Func(model);
        int tableRow = tblSupplierLedger1.getSelectionModel().getSelectedIndex();
        ObservableList<SupplierLedgerModel> list = getLedgerList();
        tblSupplierLedger1.setItems(list);
        fn.selectTableRow(tblSupplierLedger1, tableRow);
    }

    /**
     * Loads the ledger rows for the selected supplier, restricted by the same date criteria, in id
     * order. Each row becomes a model carrying its date, invoice, description, amount, comment and
     * the ids tag.
     */
    private ObservableList<SupplierLedgerModel> getLedgerList() {
        ObservableList<SupplierLedgerModel> list = FXCollections.observableArrayList();
        ObservableList<SupplierLedgerModel> selected = tblSupplierLedger.getSelectionModel().getSelectedItems();
        int supplier_Id = 0, id, i = 0;
        String discription, invoice, comment, ids;
        SQL sql = new SQL(model);
        LocalDate date;
        double amount;

        // The loop keeps the id of the last selected supplier. With no selection supplier_Id stays
        // 0, and the query then looks for supplier_id 0.
        for (SupplierLedgerModel model : selected) {
            supplier_Id = model.getClmSerialSupplier();
        }

        String qury = "";
        SupplierLedgerModel supplierLedgerModel;
        try (java.sql.Connection con = dbCon.getConnection()) {
            // The date criteria here use the unprefixed "date" column, because this query reads
            // tbl_supplier_ledger alone.
            qury = "SELECT id, date, description, invoice_no, amount, comment, ids FROM tbl_supplier_ledger "
                    + "WHERE supplier_id='" + supplier_Id + "'" + searchRecord.getDateCriteria("date")
                    + " ORDER BY id";
            ResultSet rs = dbCon.csExecuteQuery(con, qury);
            while (rs.next()) {
                id = rs.getInt("id");
                // Dates are converted through SQL.getDateFormat instead of rs.getDate, so the
                // column is turned into a LocalDate by that helper.
                date = sql.getDateFormat(rs, "date");
                discription = rs.getString("description");
                invoice = rs.getString("invoice_no");
                amount = rs.getDouble("amount");
                comment = rs.getString("comment");
                ids = rs.getString("ids");

                supplierLedgerModel = new SupplierLedgerModel(id, date, invoice, discription, amount, comment, ids);
                list.add(supplierLedgerModel);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * Serial columns get a line-number cell factory, so they show row positions rather than ids.
     * Every other column reads a bean property from SupplierLedgerModel by name.
     */
    private void cellFactory() {
        TableViewSerialNo views = new TableViewSerialNo();
        TableValueFormatter formatter = new TableValueFormatter();

        clmSerialSupplier.setCellFactory(views.new LineNumbersCellFactory<SupplierLedgerModel, Integer>());

        // PropertyValueFactory resolves the name to clmnameProperty() or getClmname(). For
        // example, "clmname" reads getClmname, the same getter the edit handler uses, so renaming
        // a getter empties its column without any error.
        clmName.setCellValueFactory(new PropertyValueFactory<>("clmname"));
        clmPhone.setCellValueFactory(new PropertyValueFactory<>("clmphone"));

        //Supplier Ledger Column
        clmSerialLedger.setCellFactory(views.new LineNumbersCellFactory<SupplierLedgerModel, Integer>());

        clmDate.setCellValueFactory(new PropertyValueFactory<>("clmDate"));
        // After the value factory is set, the formatter configures how the date column displays
        // its LocalDate values.
        formatter.getClmReturnValueDate(clmDate);

        clmInvoiceNo.setCellValueFactory(new PropertyValueFactory<>("clminvoiceno"));
        clmDescription.setCellValueFactory(new PropertyValueFactory<>("clmDescription"));
        clmAmount.setCellValueFactory(new PropertyValueFactory<>("clmAmount"));
        // After the value factory is set, the formatter configures how the amount column displays
        // its double values.
        formatter.getClmReturnValueAmount(clmAmount);
        clmComment.setCellValueFactory(new PropertyValueFactory<>("clmComment"));
    }

    /**
     * Sums the amount of every ledger row into the footer. With an empty name filter it covers the
     * whole table; otherwise it covers only rows whose supplier name matches the LIKE pattern. The
     * date criteria are never applied here. For example, rows of 500, -200 and 150 show 450.
     */
    private void overAllBalance() {
        Formatter formatter = new Formatter();
        SQL sql = new SQL(model);
        double totalRemainingBalance = 0D;
        try (java.sql.Connection con = dbCon.getConnection()) {
            String qry = "";
            if (searchByName.getText().isEmpty()) {
                qry = "SELECT amount FROM tbl_supplier_ledger";
            } else {
                // The LEFT JOIN keeps ledger rows whose supplier is missing, but the WHERE on
                // s.name then drops them, because their name is null.
                qry = "SELECT amount FROM tbl_supplier_ledger AS sl "
                        + "LEFT JOIN tbl_supplier s ON sl.supplier_id = s.id "
                        + "WHERE s.name LIKE " + sql.getLString(searchByName);
            }
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            while (rs.next()) {
                totalRemainingBalance += rs.getDouble("amount");
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // The double total is passed through Formatter.getAmtVal, and toPlainString prints it
        // without exponent notation.
        lblRemainingAmount.setText(formatter.getAmtVal(totalRemainingBalance).toPlainString());
    }

    /**
     * Sums all amounts of the last selected supplier across every date and ignores the date
     * filter. If nothing is selected, the query uses supplier id 0.
     */
    private void supplierWiseBalance() {
        ObservableList<SupplierLedgerModel> selected = tblSupplierLedger.getSelectionModel().getSelectedItems();
        Formatter formatter = new Formatter();
        double totalRemainingBalance = 0D;
        int supplier_Id = 0;
        for (SupplierLedgerModel model : selected) {
            supplier_Id = model.getClmSerialSupplier();
        }
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con,
                    "SELECT amount FROM tbl_supplier_ledger WHERE supplier_id='" + supplier_Id + "'");
            while (rs.next()) {
                totalRemainingBalance += rs.getDouble("amount");
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        lblRemainingAmount.setText(formatter.getAmtVal(totalRemainingBalance).toPlainString());
    }

    /**
     * Loads every supplier name once into the autocomplete on searchByName. The callback passed to
     * setAutoList re-queries the supplier table and then the ledger table of whatever is selected
     * after that.
     */
    private void supplierAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            String sup_name;
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT name FROM tbl_supplier");
            while (rs.next()) {
                sup_name = rs.getString("name");
                list.add(sup_name);
            }
            sql.setAutoList(searchByName, list, null, () -> {
                refreshSupplier();
                refreshLedger();
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Deletes one ledger row of the selected supplier after asking for remarks and a confirmation.
     * The row's cash register and bank statement entries are removed with it, and then the refresh
     * button is fired. Both a supplier and a ledger row must be selected, or an error is shown and
     * nothing else happens.
     */
    private void delete() {
        DialogController controller = new DialogController();
        ObservableList<SupplierLedgerModel> selected1 = tblSupplierLedger.getSelectionModel().getSelectedItems();
        SupplierLedgerModel model = tblSupplierLedger.getSelectionModel().getSelectedItem();
        if (model == null || tblSupplierLedger1.getSelectionModel().getSelectedItem() == null) {
            if ("Urdu".equals(this.model.getLanguageName())) {
                alerts.showErrorAlert("", "\u0631\u06cc\u06a9\u0627\u0631\u0688 \u0633\u0644\u06cc\u06a9\u0679 \u0646\u06c1\u06cc\u06ba \u06c1\u0648\u0627");
            } else {
                alerts.showErrorAlert("Delete Failed!", "No Row Selected");
            }
        } else {
            // Runs once per selected supplier, and the description test is always done on the
            // single selected ledger row.
            for (SupplierLedgerModel model1 : selected1) {
                // Only an exact "Payable" description or one containing "Adjustment" may be
                // deleted. For example, "Purchase #12" fails both tests, shows the error and skips
                // to the next selected supplier.
                boolean payable = tblSupplierLedger1.getSelectionModel().getSelectedItem().getClmDescription().equals("Payable");
                boolean adjustment = tblSupplierLedger1.getSelectionModel().getSelectedItem().getClmDescription().contains("Adjustment");
                if (!payable && !adjustment) {
                    if ("Urdu".equals(this.model.getLanguageName())) {
                        alerts.showErrorAlertUrdu("", "\u0635\u0631\u0641 \u0627\u06cc\u0688\u062c\u0633\u0679\u0645\u0646\u0679 / \u0642\u0627\u0628\u0644 \u0627\u062f\u0627\u0626\u06cc\u06af\u06cc \u06a9\u0648 \u062d\u0630\u0641 \u06a9\u06cc\u0627 \u062c\u0627\u0633\u06a9\u062a\u0627 \u06c1\u06d2\u06d4");
                        continue;
                    }
                    alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only adjustments / payable can be deleted.");
                    continue;
                }

                // A DeleteRemarksInsert dialog is stacked on the view with the overlay shown. It
                // receives root and pane so it can remove itself, and its save handler below does
                // the actual deletion.
                pane.setVisible(true);
                DeleteRemarksInsert controller1 = new DeleteRemarksInsert(this.model);
                controller1.details = "Supplier Ledger";
                controller1.root = view;
                controller1.pane = pane;
                view.getChildren().add(controller1.getView());
                controller1.btnSave.setOnAction((ActionEvent event) -> {
                    // The Urdu and other branches differ in their alert texts and confirmation
                    // call. They also differ in the ledger DELETE: only the non-Urdu statement
                    // adds the condition excluding descriptions containing "Opening Balance".
                    if ("Urdu".equals(this.model.getLanguageName())) {
                        if (controller1.txtRemarks.getText().isEmpty()) {
                            alerts.showErrorAlertUrdu("",
                                    " \u0631\u06cc\u0645\u0627\u0631\u06a9\u0633 \u0644\u0627\u0632\u0645\u06cc \u062f\u06cc\u06ba");
                        } else if (controller.isMsgDeleteOkUrdu()) {
                            // savedDetails is called only after remarks are present and the user
                            // confirmed.
                            controller1.savedDetails();
                            PreparedStatement ps;
                            int supllier_Ledger_id = 0;

                            // The ledger id comes from the last selected ledger row; it stays 0 if
                            // the selection is empty.
                            ObservableList<SupplierLedgerModel> selected2 = tblSupplierLedger1.getSelectionModel().getSelectedItems();
                            for (SupplierLedgerModel model2 : selected2) {
                                supllier_Ledger_id = model2.getClmSerialLedger();
                            }

                            try (java.sql.Connection con = dbCon.getConnection()) {
                                // The ledger DELETE is prepared first but executed only after the
                                // cash register cleanup, inside the same try block.
                                ps = dbCon.prepareStatement("DELETE From tbl_supplier_ledger Where id='" + supllier_Ledger_id + "' AND supplier_id='" + model1.getClmSerialSupplier() + "'");

                                //Delete Automatic Entry from Cash Register
                                ResultSet rs2 = dbCon.csExecuteQuery(con, "SELECT * From tbl_cash_register Where ids='SLC" + supllier_Ledger_id + "'");
                                if (rs2.next()) {
                                    rs2.getInt("id");
                                    PreparedStatement ps1 = dbCon.prepareStatement("DELETE From tbl_cash_register Where ids='SLC" + supllier_Ledger_id + "'");
                                    ps1.executeUpdate();
                                    ps1.getConnection().close();
                                }

                                // If a SQL error occurs in the cash register step, the exception
                                // is caught before this line, so the ledger row is not deleted.
                                ps.executeUpdate();
                                ps.getConnection().close();
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                            // Bank statement rows are tagged "SLB" plus the ledger id (42 gives
                            // 'SLB42'). They are removed in their own try block, so this runs even
                            // if the block above failed.
                            try (java.sql.Connection con = dbCon.getConnection()) {
                                ResultSet rs22 = dbCon.csExecuteQuery(con, "SELECT * From tbl_bank_statement Where ids='SLB" + supllier_Ledger_id + "'");
                                if (rs22.next()) {
                                    rs22.getInt("id");
                                    PreparedStatement ps2 = dbCon.prepareStatement("DELETE From tbl_bank_statement Where ids='SLB" + supllier_Ledger_id + "'");
                                    ps2.executeUpdate();
                                    ps2.getConnection().close();
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                            // If the deleted row was the last one, the selection moves up one row
                            // so the index stays within the shorter list after refresh. For
                            // example, with 5 rows and index 4 selected, index 3 is selected, and
                            // refreshLedger re-selects that index after re-querying.
                            int selRow2 = tblSupplierLedger1.getSelectionModel().getSelectedIndex();
                            if (tblSupplierLedger1.getSelectionModel().getSelectedIndex() == tblSupplierLedger1.getItems().size() - 1) {
                                selRow2--;
                            }
                            tblSupplierLedger1.getSelectionModel().select(selRow2);

                            // The dialog and the overlay are removed before firing refresh, so
                            // refresh runs with the screen uncovered.
                            controller1.root.getChildren().remove(controller1.view);
                            controller1.pane.setVisible(false);
                            btnRefresh.fire();
                        }
                    } else {
                        if (controller1.txtRemarks.getText().isEmpty()) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error"), "Must enter remarks");
                        } else if (controller.isMsgDeleteOk(this.model.getLanguageName())) {
                            controller1.savedDetails();
                            PreparedStatement ps;
                            int supllier_Ledger_id = 0;
                            ObservableList<SupplierLedgerModel> selected2 = tblSupplierLedger1.getSelectionModel().getSelectedItems();
                            for (SupplierLedgerModel model2 : selected2) {
                                supllier_Ledger_id = model2.getClmSerialLedger();
                            }

                            // Same steps as the Urdu branch above, except that this DELETE also
                            // keeps rows whose description contains "Opening Balance".
                            try (java.sql.Connection con = dbCon.getConnection()) {
                                ps = dbCon.prepareStatement("DELETE From tbl_supplier_ledger Where id='" + supllier_Ledger_id + "' AND description NOT LIKE '%Opening Balance%' AND supplier_id='" + model1.getClmSerialSupplier() + "'");

                                //Delete Automatic Entry from Cash Register
                                ResultSet rs2 = dbCon.csExecuteQuery(con,
                                        "SELECT * From tbl_cash_register Where ids='SLC" + supllier_Ledger_id + "'");
                                if (rs2.next()) {
                                    rs2.getInt("id");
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
                                ResultSet rs22 = dbCon.csExecuteQuery(con, "SELECT * From tbl_bank_statement Where ids='SLB" + supllier_Ledger_id + "'");
                                if (rs22.next()) {
                                    rs22.getInt("id");
                                    PreparedStatement ps2 = dbCon.prepareStatement("DELETE From tbl_bank_statement Where ids='SLB" + supllier_Ledger_id + "'");
                                    ps2.executeUpdate();
                                    ps2.getConnection().close();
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
                });
            }
        }
    }

    /**
     * Attaches every listener and button handler. It is called once from load, after the first
     * data fill.
     */
    private void otherVariablesAction() {
        // Autocomplete names are loaded once here, so suppliers added later do not appear in the
        // suggestions until the screen is rebuilt.
        supplierAutoFill();

        // End date changes re-query the suppliers and the overall balance. This listener is
        // attached only while a start date is set.
        InvalidationListener dpkEndDateListener = (Observable observable) -> {
            refreshSupplier();
            overAllBalance();
        };

        // When the start date changes, the supplier list is re-queried only if an end date already
        // exists. A non-null start date enables the end picker and attaches its listener. Clearing
        // the start date detaches that listener, clears the end date and disables it.
        ChangeListener dpkStartDateListener = (ObservableValue ov, Object oldValue, Object newValue) -> {
            if (dpkEndDate.getValue() != null) {
                refreshSupplier();
                overAllBalance();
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

        // Any combo change lets SearchRecord adjust its criteria controls first, so the date
        // criteria used by the re-query reflect the new choice.
        InvalidationListener cbxSearchRecordListener = (Observable ov) -> {
            searchRecord.checkComboBoxVal();
            refreshSupplier();
            overAllBalance();
        };

        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

        // Resets every filter with the relevant listeners detached so the resets do not each
        // trigger a query, re-attaches the combo and start date listeners, and then re-queries
        // once at the end.
        btnClose.setOnAction((ActionEvent event) -> {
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
            // The end date listener is removed and not re-added here; the start date listener
            // attaches it again when a new start date is chosen.
            dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
            dpkEndDate.setValue(null);
            dpkEndDate.setDisable(true);
            searchByName.clear();
            refreshSupplier();
            overAllBalance();
        });

        // Opens SupplierLedgerInsert as an overlay for a new entry, starting with an amount of 0.
        // The bank details row is hidden, and its managed flag follows visibility so it takes no
        // space.
        btnAdd.setOnAction((ActionEvent event) -> {
            pane.setVisible(true);
            SupplierLedgerInsert controll = new SupplierLedgerInsert(model);
            view.getChildren().add(controll.getView());
            controll.pane = pane;
            controll.root = view;
            controll.amount = new AtomicReference<>((double) 0);
            controll.hbxbankdetails.managedProperty().bind(controll.hbxbankdetails.visibleProperty());
            controll.cboInvoiceOn.managedProperty().bind(controll.cboInvoiceOn.visibleProperty());
            controll.hbxbankdetails.setVisible(false);
            controll.view.setStyle("-fx-background-color: transparent");
            // btnRefresh is registered on the shared model, giving other code holding the model
            // access to this screen's refresh button.
            model.setBtnRefresh(btnRefresh);
        });

        // Opens the same insert view in edit mode, prefilled from the selected ledger row and the
        // selected supplier. Only a supplier selection is checked, so with no ledger row selected
        // the form opens with only the supplier name filled.
        btnEdit.setOnAction((ActionEvent event) -> {
            SupplierLedgerModel model1 = tblSupplierLedger.getSelectionModel().getSelectedItem();
            if (model1 == null) {
                if ("Urdu".equals(this.model.getLanguageName())) {
                    alerts.showErrorAlert("", "\u0631\u06cc\u06a9\u0627\u0631\u0688 \u0633\u0644\u06cc\u06a9\u0679 \u0646\u06c1\u06cc\u06ba \u06c1\u0648\u0627");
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
                    // Amounts are shown and stored as positive in the form. For example, a ledger
                    // amount of -250 gives amount 250 and the text "250" formatted by getAmtVal,
                    // while 300 stays 300.
                    if (model.getClmAmount() < 0d) {
                        controll.amount = new AtomicReference<>((double) (model.getClmAmount() * -1));
                        controll.txtPaidAmount.setText(formatter1.getAmtVal(model.getClmAmount() * -1).toPlainString());
                    } else {
                        controll.amount = new AtomicReference<>((double) model.getClmAmount());
                        controll.txtPaidAmount.setText(formatter1.getAmtVal(model.getClmAmount()).toPlainString());
                    }

                }
                ObservableList<SupplierLedgerModel> ledgerModels = tblSupplierLedger.getSelectionModel().getSelectedItems();
                for (SupplierLedgerModel ledgerModel : ledgerModels) {
                    controll.txtSupplierName.setText(ledgerModel.getClmname());
                    // Setting the supplier name programmatically is followed by hiding
                    // supplierAutoList in runLater. This runs after the current event handling,
                    // including anything the text change set off.
                    Platform.runLater(() -> {
                        controll.supplierAutoList.hide();
                    });
                }
                this.model.setBtnRefresh(btnRefresh);
            }

        });

        btnDelete.setOnAction((ActionEvent event) -> {
            delete();
        });

        // Re-queries both tables. With no supplier selected it shows the overall balance;
        // otherwise it shows the selected supplier's all-date total, even when a custom date range
        // is active.
        btnRefresh.setOnAction((ActionEvent event) -> {
            refreshSupplier();
            refreshLedger();
            if (tblSupplierLedger.getSelectionModel().getSelectedIndex() < 0) {
                overAllBalance();
            } else {
                supplierWiseBalance();
            }
        });

        // The report is generated inside LoadingBar.task, with both tables and the filter controls
        // passed in. A supplier must be selected first.
        btnReport.setOnAction((ActionEvent e) -> {
            SupplierLedgerModel model = tblSupplierLedger.getSelectionModel().getSelectedItem();
            if (model == null) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_report"), "No Row Selected");
            } else {
                LoadingBar loadingBar = new LoadingBar(this.model);
                view.getChildren().add(loadingBar.getView());
                loadingBar.task(view, () -> {
                    SupplierLedgerReport report = new SupplierLedgerReport(this.model, tblSupplierLedger1, tblSupplierLedger,
                            cbxSearchRecord, dpkStartDate, dpkEndDate);
                    report.reportGenerate();
                });
            }
        });

        // Each supplier selection change reloads the ledger rows. When the combo's selected item
        // is the very string object returned for "custom" (compared by reference), the footer sums
        // the loaded rows. Otherwise it shows the supplier's all-date total.
        tblSupplierLedger.getSelectionModel().selectedItemProperty().addListener((ov, oldSelection, newSelection) -> {
            refreshLedger();
            if (cbxSearchRecord.getSelectionModel().getSelectedItem() == hTrans.trans("custom")) {
                dateWiseBalance();
            } else {
                supplierWiseBalance();
            }
        });

        // Edit is enabled only when some ledger row has an ids tag equal to "SLC", "SLB" or "SL"
        // followed by the selected row's id. For example, id 17 checks 'SLC17', 'SLB17' and
        // 'SL17'. Edit is disabled when nothing is selected or no such row exists.
        tblSupplierLedger1.getSelectionModel().selectedItemProperty().addListener((ov, oldSelection, newSelection) -> {
            if (newSelection != null) {
                try (java.sql.Connection con = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con,
                            "SELECT NULL FROM tbl_supplier_ledger WHERE ids = 'SLC" + newSelection.getClmSerialLedger() + "'"
                            + " OR ids = 'SLB" + newSelection.getClmSerialLedger() + "'"
                            + " OR ids = 'SL" + newSelection.getClmSerialLedger() + "'");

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
        });

        // A double click on a ledger row opens the linked purchase or purchase return detail view.
        // The record id is taken from the row's ids tag after stripping its prefix letters.
        tblSupplierLedger1.setOnMouseClicked((MouseEvent event) -> {
            if (event.getClickCount() == 2) {
                ObservableList<SupplierLedgerModel> list = tblSupplierLedger1.getSelectionModel().getSelectedItems();
                for (SupplierLedgerModel model : list) {
                    // "Purchase Return #5" does not contain the text "Purchase #", so return rows
                    // fall through to the second branch. Ordinary purchase rows are caught here
                    // first.
                    if (model.getClmDescription().contains("Purchase #")) {
                        try (java.sql.Connection con = dbCon.getConnection();
                                PreparedStatement ps = con.prepareStatement(
                                        "SELECT id, order_no FROM tbl_purchase WHERE id = ?")) {
                            // Both PC and PB prefixes are removed, so "PC31" or "PB31" both look
                            // up purchase id 31.
                            ps.setString(1, model.getClmIDS().replaceAll("PC", "").replaceAll("PB", ""));
                            ResultSet rs = ps.executeQuery();
                            if (rs.next()) {
                                pane.setVisible(true);
                                PurchaseOverAllDetail purchaseOverAll = new PurchaseOverAllDetail(this.model);
                                view.getChildren().add(purchaseOverAll.getView());
                                purchaseOverAll.root = view;
                                purchaseOverAll.pane = pane;
                                purchaseOverAll.lblHader.setText(hTrans.trans("purchase_details")
                                        + ": " + hTrans.trans("p_id") + ": " + rs.getInt("id")
                                        + " | " + hTrans.trans("order_no") + ": " + rs.getString("order_no"));
                                // purchaseId is assigned after the detail view is already added
                                // and titled, so that view's code must use it only after this
                                // point.
                                purchaseOverAll.purchaseId = rs.getInt("id");
                            }

                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    } else if (model.getClmDescription().contains("Purchase Return #")) {
                        try (java.sql.Connection con = dbCon.getConnection();
                                PreparedStatement ps = con.prepareStatement(
                                        "SELECT id, order_no FROM tbl_purchase_return WHERE id = ?")) {
                            // PRC and PRB prefixes are removed the same way, so "PRB8" looks up
                            // purchase return 8.
                            ps.setString(1, model.getClmIDS().replaceAll("PRC", "").replaceAll("PRB", ""));
                            ResultSet rs = ps.executeQuery();
                            if (rs.next()) {
                                pane.setVisible(true);
                                PurchaseReturnOverAllDetail purchaseOverAll
                                        = new PurchaseReturnOverAllDetail(this.model);
                                view.getChildren().add(purchaseOverAll.getView());
                                purchaseOverAll.root = view;
                                purchaseOverAll.pane = pane;
                                purchaseOverAll.lblHader.setText(hTrans.trans("purchase_return_details")
                                        + " : " + hTrans.trans("p_id") + ": " + rs.getInt("id")
                                        + " | " + hTrans.trans("order_no") + ": " + rs.getString("order_no"));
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
     * Sums the amounts of the rows currently shown in the ledger table, so the footer reflects the
     * active date filter. For example, rows of 300 and -100 show 200; an empty table shows 0.
     */
    private void dateWiseBalance() {
        Formatter formatter = new Formatter();
        double totalAmount = 0D;
        ObservableList<SupplierLedgerModel> sel = tblSupplierLedger1.getItems();
        for (SupplierLedgerModel model : sel) {
            totalAmount += model.getClmAmount();
        }
        lblRemainingAmount.setText(formatter.getAmtVal(totalAmount).toPlainString());
    }

}
