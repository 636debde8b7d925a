/*
 * Builds a supplier list screen as a StackPane with a header of action buttons, a row of filters
 * (a search-period combo, two date pickers and five text filters) and a table of suppliers with
 * their opening balance. The constructor creates the helpers, and initUI lays the controls out,
 * either in one fixed desktop arrangement or in one rebuilt on each orientation change, then calls
 * load. Filter changes, autocomplete picks and the refresh button all go through refresh, which
 * reruns getSupplierList with the current filter values and keeps the selected row. Add and edit
 * place a SupplierInsert form over the view with the dimming pane shown. Delete checks the ledger,
 * purchase and order tables before it asks for remarks and confirmation. The pane and btnRefresh
 * are handed to each child form.
 */
package com.briverio.esalesanalyst.module.supplier;

import com.jfoenix.controls.JFXAutoCompletePopup;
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
import com.briverio.esalesanalyst.setting.Setting;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class SupplierDetail {

    //View
    private final StackPane view;
    // Element
    private Pane pane;
    /**
     * Outer column holding header, filter row and table, in that order, in every layout.
     */
    private VBox vbxMain;
    /**
     * Typed as Pane so it can hold an HBox on desktop and in landscape or a VBox in portrait; the
     * orientation callbacks replace it with a new instance each time.
     */
    private Pane hbxHader;
    /**
     * Same as the header: an HBox or a VBox depending on layout, and it is the node passed to
     * getUserPermissions.
     */
    private Pane content;

    /**
     * The four row boxes here are created only when not running on desktop and stay null on
     * desktop; only the portrait layout fills them.
     */
    private HBox hbxButtons;
    private HBox hbxDatePicker;
    private HBox hbxCompany;
    private HBox hbxPhone;
    private JFXButton btnClose;
    private JFXTextField txtSupplier;
    private JFXTextField txtCompany;
    private JFXTextField txtCnic;
    private JFXTextField txtPhone;
    private JFXTextField txtAddress;
    private Label lblHader;
    private HBox hbxRight;
    private JFXButton btnAdd;
    private JFXButton btnEdit;
    private JFXButton btnDelete;
    private JFXButton btnRefresh;
    private JFXButton btnReport;
    private TableView<SupplierModel> tblSupplierView;
    private TableColumn clmSrNo;
    private TableColumn clmDate;
    private TableColumn clmName;
    private TableColumn clmCompany;
    private TableColumn clmEmail;
    private TableColumn clmPhone;
    private TableColumn clmCNIC;
    private TableColumn clmAddress;
    private TableColumn clmDescription;
    private TableColumn clmOpeningBalance;
    /**
     * The combo and the two date pickers are not built here but taken from searchRecord, so the
     * date clause it builds reads the same controls the user edits.
     */
    private JFXComboBox cbxSearchRecord;
    private JFXDatePicker dpkStartDate;
    private JFXDatePicker dpkEndDate;
    //Serach
    private final JFXAutoCompletePopup supplierAutoList = new JFXAutoCompletePopup();
    /**
     * Each text filter has its own popup, so suggestions for one field never appear under another.
     */
    private final JFXAutoCompletePopup companyAutoList = new JFXAutoCompletePopup();
    private final JFXAutoCompletePopup cnicAutoList = new JFXAutoCompletePopup();
    private final JFXAutoCompletePopup phoneAutoList = new JFXAutoCompletePopup();
    private final JFXAutoCompletePopup addressAutoList = new JFXAutoCompletePopup();
    // Helpers
    private Model model;
    /**
     * Owns the search-period combo and date pickers and produces the date SQL clause used in
     * getSupplierList.
     */
    private SearchRecord searchRecord;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    /**
     * Source of a fresh JDBC connection for each query; every method opens and closes its own.
     */
    private Connection dbCon;

    /**
     * Helpers are created before initUI because it calls hTrans, searchRecord and hView straight
     * away, and view must exist before it is passed in.
     */
    public SupplierDetail(Model model) {
        this.model = model;
        searchRecord = new SearchRecord(model);
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new Connection(model);
        // Object Declared
        view = new StackPane();
        // Methods Calling
        initUI(view);
    }

    // Init Element
    private void initUI(StackPane view) {
        // Dim overlay (black at 30% opacity) that starts hidden; add, edit and delete show it
        // under their child form.
        pane = new Pane();
        vbxMain = new VBox(10);

        // Desktop gets one fixed horizontal layout built below; tablet and mobile get layouts
        // rebuilt by orientation callbacks.
        if (Setting.DESKTOP_RUN) {
            hbxHader = new HBox();
            content = new HBox();
        } else {
            // Portrait stacks the filters in short centred rows, so the row boxes are made here
            // for that case only.
            vbxMain.getStyleClass().add("view-form");
            // Object Declared
            hbxButtons = new HBox(10);
            hbxDatePicker = new HBox(10);
            hbxCompany = new HBox(10);
            hbxPhone = new HBox(10);
            // Style Class Applying
            hbxButtons.setStyle("-fx-alignment:center;");
            hbxDatePicker.setStyle("-fx-alignment:center;");
            hbxCompany.setStyle("-fx-alignment:center;");
            hbxPhone.setStyle("-fx-alignment:center;");
        }

        //Init Element
        btnClose = new JFXButton("X");
        txtSupplier = new JFXTextField();
        txtSupplier.setId("name");
        txtCompany = new JFXTextField();
        txtCompany.setId("company");
        txtCnic = new JFXTextField();
        txtCnic.setId("cnic");
        txtPhone = new JFXTextField();
        txtPhone.setId("phoneNumber");
        txtAddress = new JFXTextField();
        txtAddress.setId("address");
        hbxRight = new HBox();
        tblSupplierView = new TableView();
        // These come from searchRecord, so they must be fetched after it is built in the
        // constructor.
        cbxSearchRecord = searchRecord.getComboBoxCriteria();
        dpkStartDate = searchRecord.getStartDateCriteria();
        dpkEndDate = searchRecord.getEndDateCriteria();
        lblHader = new Label(hTrans.trans("supplier_detail"));
        btnAdd = new JFXButton(hTrans.trans("add"));
        btnEdit = new JFXButton(hTrans.trans("edit"));
        btnDelete = new JFXButton(hTrans.trans("delete"));
        btnRefresh = new JFXButton(hTrans.trans("refresh"));
        btnReport = new JFXButton(hTrans.trans("report"));
        clmSrNo = new TableColumn(hTrans.trans("serial"));
        clmDate = new TableColumn(hTrans.trans("date"));
        clmName = new TableColumn(hTrans.trans("supplier_name"));
        clmCompany = new TableColumn(hTrans.trans("company_name"));
        clmEmail = new TableColumn(hTrans.trans("email"));
        clmPhone = new TableColumn(hTrans.trans("phone"));
        clmCNIC = new TableColumn(hTrans.trans("cnic"));
        clmAddress = new TableColumn(hTrans.trans("address"));
        clmDescription = new TableColumn(hTrans.trans("description"));
        clmOpeningBalance = new TableColumn(hTrans.trans("opening_balance"));

        // Set Defaults
        txtSupplier.setPromptText(hTrans.trans("by_supplier"));
        txtAddress.setPromptText(hTrans.trans("by_address"));
        txtCnic.setPromptText(hTrans.trans("by_cnic"));
        txtPhone.setPromptText(hTrans.trans("by_phone"));
        txtCompany.setPromptText(hTrans.trans("by_company"));

        tblSupplierView.setPlaceholder(new Label(hTrans.trans("no_content")));
        // Style Class Applying
        if ("Urdu".equals(model.getLanguageName())) {
            hbxRight.getStyleClass().add("hbxRight-ur");
        } else {
            hbxRight.getStyleClass().add("hbxRight");
        }
        view.setStyle("-fx-background-color: #DBE0E7");
        pane.setStyle("-fx-background-color: black; -fx-opacity: 0.30");
        // Kept hidden until a child form opens over the list.
        pane.setVisible(false);
        // Set Padding
        vbxMain.setPadding(new Insets(20));
        // Set Property
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        // Table Properties
        tblSupplierView.setTableMenuButtonVisible(true);
        // The table takes all spare height in vbxMain, so the filters keep their natural size.
        VBox.setVgrow(tblSupplierView, Priority.ALWAYS);
        // Adding Columns
        tblSupplierView.getColumns().addAll(clmSrNo, clmDate, clmName, clmCompany, clmEmail,
                clmPhone, clmCNIC, clmAddress, clmDescription, clmOpeningBalance);
        // Adding Elements to Parent
        hbxRight.getChildren().addAll(btnAdd, btnEdit, btnDelete, btnReport, btnRefresh);
        //For Desktop
        if (Setting.DESKTOP_RUN) {
            if ("Urdu".equals(model.getLanguageName())) {
                hbxHader.getStyleClass().add("header-ur");
            } else {
                hbxHader.getStyleClass().add("header");
            }
            content.getStyleClass().add("hbx-content");
            hbxHader.getChildren().addAll(lblHader, hbxRight);
            content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtSupplier,
                    txtCompany, txtCnic, txtPhone, txtAddress);
            // Desktop order is header, filter row, then table.
            vbxMain.getChildren().addAll(hbxHader, content, tblSupplierView);
        } else {
            //Tablet And Mobile
            PlatformSpecific.runOnOrientationChanged(() -> {
                //Landscape
                vbxMain.getChildren().clear();
                // Each orientation change first clears vbxMain and builds new header and content
                // boxes, so nodes from the previous layout are not left behind in the column.
                hbxHader = new HBox();
                content = new HBox(15);
                hbxHader.getStyleClass().add("header");
                content.getStyleClass().add("hbx-content");
                HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                HBox.setHgrow(txtCompany, Priority.ALWAYS);
                HBox.setHgrow(txtCnic, Priority.ALWAYS);
                HBox.setHgrow(txtPhone, Priority.ALWAYS);
                HBox.setHgrow(txtAddress, Priority.ALWAYS);
                hbxHader.getChildren().addAll(lblHader, hbxRight);
                content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtSupplier,
                        txtCompany, txtCnic, txtPhone, txtAddress);
                vbxMain.getChildren().addAll(hbxHader, content, tblSupplierView);
            }, () -> {
                //Portrait
                vbxMain.getChildren().clear();
                // Portrait uses VBoxes so the filter rows stack downward instead of spreading
                // across one line.
                hbxHader = new VBox();
                content = new VBox(15);
                hbxHader.getStyleClass().add("header");
                content.getStyleClass().add("hbx-content");
                HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);
                HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                HBox.setHgrow(txtCompany, Priority.ALWAYS);
                HBox.setHgrow(txtCnic, Priority.ALWAYS);
                HBox.setHgrow(txtPhone, Priority.ALWAYS);
                HBox.setHgrow(txtAddress, Priority.ALWAYS);
                // Pairs filters into rows: combo with close button, company with CNIC, phone with
                // address, start date with end date; the supplier name field stands alone.
                hbxButtons.getChildren().addAll(cbxSearchRecord, btnClose);
                hbxCompany.getChildren().addAll(txtCompany, txtCnic);
                hbxPhone.getChildren().addAll(txtPhone, txtAddress);
                hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);
                content.getChildren().addAll(hbxButtons, hbxDatePicker, txtSupplier, hbxCompany, hbxPhone);
                hbxHader.getChildren().addAll(lblHader, hbxRight);
                vbxMain.getChildren().addAll(hbxHader, content, tblSupplierView);
                //Data Picker
                hbxDatePicker.managedProperty().bind(dpkStartDate.visibleProperty());
            });
        }
        // The overlay pane is added after vbxMain so it sits above the list when shown.
        view.getChildren().addAll(vbxMain, pane);
        // Runs after the layout is in place and before load, so the table is first filled only
        // after this call.
        hView.getUserPermissions(view, content, tblSupplierView, btnAdd, btnEdit, btnDelete, btnReport, btnRefresh, 9);
        // Called last because refresh, cellFactory and the listeners all need every control
        // created above.
        load();
    }

    //Getview
    public StackPane getView() {
        // The same StackPane for the life of this object; child forms are added to and removed
        // from it.
        return view;
    }

    // Table Refresh
    private void refresh() {
        // Remembers the selected index before the items are replaced, then passes it to
        // Func.selectTableRow; with row 4 selected, index 4 is handed back after reload, and -1
        // when nothing was selected.
        Func fn = new Func(model);
        int tableRow = tblSupplierView.getSelectionModel().getSelectedIndex();
        ObservableList<SupplierModel> list = getSupplierList();
        tblSupplierView.setItems(list);
        fn.selectTableRow(tblSupplierView, tableRow);
    }

    // Data Fill in tables
    private ObservableList<SupplierModel> getSupplierList() {
        // On a SQL error the exception is logged and the rows read so far are returned, so the
        // table may show a partial or empty list rather than failing.
        ObservableList<SupplierModel> list = FXCollections.observableArrayList();
        try (java.sql.Connection con = dbCon.getConnection()) {
            SQL sql = new SQL(model);
            String qury = "";
            // The WHERE test on sl.description drops any supplier whose joined ledger rows lack an
            // Opening Balance entry, because NULL from the LEFT JOIN fails LIKE; discount and
            // amount come from that matching ledger row.
            qury = "SELECT s.id, s.date, name, phone_no, address, company_name, email,"
                    + " cnic, s.description, discount, amount FROM tbl_supplier as s"
                    + " LEFT JOIN tbl_supplier_ledger AS sl ON sl.supplier_id = s.id"
                    + " WHERE name LIKE ? AND address LIKE ?"
                    + " AND cnic LIKE ? AND company_name LIKE ?"
                    + " AND phone_no LIKE ? AND sl.description" + " LIKE '%Opening Balance%'"
                    + searchRecord.getDateCriteria("s.date") + "ORDER BY s.id";
            PreparedStatement ps = con.prepareStatement(qury);
            // Placeholder order is name, address, CNIC, company, phone, which differs from the
            // on-screen filter order; keep these indexes in step with the query text.
            ps.setString(1, likePattern(txtSupplier));
            ps.setString(2, likePattern(txtAddress));
            ps.setString(3, likePattern(txtCnic));
            ps.setString(4, likePattern(txtCompany));
            ps.setString(5, likePattern(txtPhone));
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                int id = rs.getInt("id");
                // The date goes through SQL.getDateFormat instead of rs.getDate, so parsing of the
                // stored date stays in one place.
                LocalDate date = sql.getDateFormat(rs, "date");
                String supplier = rs.getString("name");
                String contect = rs.getString("phone_no");
                String address = rs.getString("address");
                String company = rs.getString("company_name");
                String email = rs.getString("email");
                String cnic = rs.getString("cnic");
                String description = rs.getString("description");
                double discount = rs.getDouble("discount");
                double amount = rs.getDouble("amount");
                // Argument order here (id, date, name, company, email, phone, CNIC, address,
                // description, discount, amount) differs from the query's column order.
                SupplierModel supplierModel = new SupplierModel(id, date, supplier, company,
                        email, contect, cnic, address, description, discount, amount);
                list.add(supplierModel);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * Wraps the field text in percent signs for a contains-match: "ali" gives "%ali%", and empty
     * or null text gives "%%", which matches any non-null value but not a NULL column.
     */
    private String likePattern(JFXTextField field) {
        String text = field.getText();
        return "%" + (text == null ? "" : text) + "%";
    }

    // Calling Required Methods
    private void load() {
        // The table is filled first, then the cell factories are set, and the listeners are
        // attached only after that, so this first load does not trigger any filter listener.
        refresh();
        cellFactory();
        otherVariableAction();
        Func fn = new Func(model);
        // The same key "tblSupplier" is used for both calls, so they work on the same stored entry
        // for this table.
        fn.getTForRead(tblSupplierView, "tblSupplier");
        fn.getTForWrite(tblSupplierView, "tblSupplier");
        hView.buttonShortcut(null, null, null, null, null, null);
    }

    // Variables Data Fill
    private void otherVariableAction() {
        // Methods Calling
        supplierAutoFill();
        addressAutoFill();
        cnicAutoFill();
        phoneAutoFill();
        companyAutoFill();
        // Attached to the end picker only while a start date is set, so an end date alone never
        // triggers a reload.
        InvalidationListener dpkEndDateListener = observable -> refresh();
        // A new start date reloads only if an end date already exists, then enables the end
        // picker. Clearing the start date removes the end listener before nulling the end value,
        // so the clear does not cause an extra reload, and then disables the picker.
        ChangeListener dpkStartDateListener = (ChangeListener) (observable, oldValue, newValue) -> {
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
        // Added Listener
        dpkStartDate.valueProperty().addListener(dpkStartDateListener);
        // checkComboBoxVal runs before refresh so the period chosen in the combo is applied to the
        // date criteria before the query is built.
        InvalidationListener cbxSearchRecordListener = observable -> {
            searchRecord.checkComboBoxVal();
            refresh();
        };
        // Added Listener
        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);
        //Action Button
        btnClose.setOnAction((ActionEvent event) -> {
            // Combo Box
            cbxSearchRecord.valueProperty().removeListener(cbxSearchRecordListener);
            // The combo listener is removed around the reset so setting default criteria does not
            // fire a reload halfway through; one refresh runs at the end.
            searchRecord.setDefaultCriteria();
            searchRecord.checkComboBoxVal();
            cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);
            // Date Pickers
            dpkStartDate.valueProperty().removeListener(dpkStartDateListener);
            // The start-date listener is removed for the same reason, so nulling it neither
            // reloads nor touches the end picker.
            dpkStartDate.setValue(null);
            dpkStartDate.valueProperty().addListener(dpkStartDateListener);
            // Visibility
            if (cbxSearchRecord.getSelectionModel().getSelectedItem() != hTrans.trans("custom")) {
                // The start picker is hidden unless the combo shows the translated custom item; in
                // portrait this also collapses the date row through the managed binding.
                dpkStartDate.setVisible(false);
            }
            // The end-date listener stays detached after a reset; only a new start date attaches
            // it again.
            dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
            dpkEndDate.setValue(null);
            dpkEndDate.setDisable(true);
            // Clear Search Fields
            txtSupplier.clear();
            txtCompany.clear();
            txtCnic.clear();
            txtPhone.clear();
            txtAddress.clear();
            // A single reload after every filter is cleared, so the table shows the unfiltered
            // list for the default criteria.
            refresh();
        });
        btnAdd.setOnAction((ActionEvent event) -> {
            // Shows the overlay, places a new insert form on top of this view, and gives it this
            // view and the overlay. btnRefresh is stored on the model for the form.
            pane.setVisible(true);
            SupplierInsert supplier = new SupplierInsert(model);
            view.getChildren().add(supplier.getView());
            supplier.root = view;
            supplier.pane = pane;
            supplier.view.setStyle("-fx-background-color:transparent");
            supplier.hbxRight.setVisible(true);
            model.setBtnRefresh(btnRefresh);
        });
        btnEdit.setOnAction((ActionEvent event) -> {
            edit();
        });
        btnDelete.setOnAction((ActionEvent event) -> {
            delete();
        });
        btnReport.setOnAction((ActionEvent event) -> {
            // This local name hides the model field, so the helpers below use this.model
            // explicitly.
            SupplierModel model = (SupplierModel) tblSupplierView.getSelectionModel().getSelectedItem();
            if (model == null) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_report"), "No Row Selected");
            } else {
                // A row must be selected, but the report receives the whole table and the filter
                // controls. It is built inside the loading bar's task.
                LoadingBar loadingBar = new LoadingBar(this.model);
                view.getChildren().add(loadingBar.getView());
                loadingBar.task(view, () -> {
                    SupplierDetailReports reports = new SupplierDetailReports(this.model, tblSupplierView,
                            cbxSearchRecord, dpkStartDate, dpkEndDate);
                    reports.reportGenerate();
                });
            }
        });
        btnRefresh.setOnAction((ActionEvent event) -> {
            // Besides reloading rows, rebuilds all five suggestion lists so added or deleted
            // suppliers show up in autocomplete.
            refresh();
            supplierAutoFill();
            addressAutoFill();
            cnicAutoFill();
            phoneAutoFill();
            companyAutoFill();
        });
    }

    //Cell Factory
    private void cellFactory() {
        // The serial column numbers rows by position instead of showing a database value, so it
        // stays 1..n after filtering.
        TableViewSerialNo views = new TableViewSerialNo();
        TableValueFormatter formatter = new TableValueFormatter();
        clmSrNo.setCellFactory(views.new LineNumbersCellFactory<>());
        clmDate.setCellValueFactory(new PropertyValueFactory("clmDate"));
        formatter.getClmReturnValueDate(clmDate);
        clmName.setCellValueFactory(new PropertyValueFactory("clmName"));
        clmCompany.setCellValueFactory(new PropertyValueFactory("clmCompany"));
        // PropertyValueFactory looks up a getter from this exact name, so "clmemail" matches the
        // lower-case getClmemail used in edit; renaming either side blanks the column.
        clmEmail.setCellValueFactory(new PropertyValueFactory("clmemail"));
        clmPhone.setCellValueFactory(new PropertyValueFactory("clmPhone"));
        clmCNIC.setCellValueFactory(new PropertyValueFactory("clmCNIC"));
        clmAddress.setCellValueFactory(new PropertyValueFactory("clmAddress"));
        clmDescription.setCellValueFactory(new PropertyValueFactory("clmDescription"));
        clmOpeningBalance.setCellValueFactory(new PropertyValueFactory("clmOpeningBalance"));
        // The date and opening-balance columns get display formatting from TableValueFormatter
        // after their value factories are set.
        formatter.getClmReturnValueAmount(clmOpeningBalance);
    }

    //Make List Of Supplier Name
    private void supplierAutoFill() {
        // Suggests every supplier name (not DISTINCT, unlike address and company), and picking a
        // suggestion reloads the table. On a SQL error it is logged and the popup is left unset.
        SQL sql = new SQL(model);
        //Make List Of Supplier Name
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT name FROM tbl_supplier");
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            sql.setAutoList(txtSupplier, list, supplierAutoList, () -> {
                refresh();
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    //Make List Of Supplier Address
    private void addressAutoFill() {
        SQL sql = new SQL(model);
        //Make List Of Supplier Address
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // DISTINCT keeps a shared address from appearing more than once in the suggestions.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(address) FROM tbl_supplier");
            while (rs.next()) {
                list.add(rs.getString("address"));
            }
            sql.setAutoList(txtAddress, list, addressAutoList, () -> {
                refresh();
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    // Make list of supplier cnic
    private void cnicAutoFill() {
        SQL sql = new SQL(model);
        //Make List Of Supplier CNIC
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // Empty CNICs are excluded so the popup offers no blank entry.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT cnic FROM tbl_supplier WHERE cnic != ''");
            while (rs.next()) {
                list.add(rs.getString("cnic"));
            }
            sql.setAutoList(txtCnic, list, cnicAutoList, () -> {
                refresh();
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    // Make List of Supplier phone
    private void phoneAutoFill() {
        SQL sql = new SQL(model);
        //Make List Of Supplier phone
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // Empty phone numbers are left out, as with CNIC.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT phone_no FROM tbl_supplier WHERE phone_no != ''");
            while (rs.next()) {
                list.add(rs.getString("phone_no"));
            }
            sql.setAutoList(txtPhone, list, phoneAutoList, () -> {
                refresh();
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    // Make List Of Supplier company
    private void companyAutoFill() {
        SQL sql = new SQL(model);
        //Make List Of Supplier company
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // Distinct, non-empty company names only.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(company_name) FROM tbl_supplier WHERE company_name != ''");
            while (rs.next()) {
                list.add(rs.getString("company_name"));
            }
            sql.setAutoList(txtCompany, list, companyAutoList, () -> {
                refresh();
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    // Edit 
    private void edit() {
        // The single selected item decides whether a row is chosen; the list below is then used to
        // fill the form.
        SupplierModel selected1 = (SupplierModel) tblSupplierView.getSelectionModel().getSelectedItem();
        ObservableList<SupplierModel> selected = tblSupplierView.getSelectionModel().getSelectedItems();
        // With no row selected, an error alert is shown in Urdu or English and no form opens.
        if (selected1 == null) {
            if ("Urdu".equals(model.getLanguageName())) {
                alerts.showErrorAlertUrdu("", "\u0631\u06cc\u06a9\u0627\u0631\u0688 \u0633\u0644\u06cc\u06a9\u0679 \u06a9\u0631\u06cc\u06ba");
            } else {
                alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), "No Row Selected");
            }
        } else {
            Formatter formatter = new Formatter();
            //Add Panel
            pane.setVisible(true);
            // Opens the same insert form used by Add, switched into edit mode with isEdit and
            // filled from the selected row.
            SupplierInsert supplier = new SupplierInsert(model);
            view.getChildren().add(supplier.getView());
            supplier.root = view;
            supplier.pane = pane;
            // Style Class Applying
            supplier.view.setStyle("-fx-background-color:transparent");
            // Each selected row overwrites the same form fields, so with several rows the last one
            // wins; with the table's default single selection the loop runs once.
            for (SupplierModel model : selected) {
                supplier.isEdit = true;
                // The value from getClmSrNo is the supplier id the form edits; delete reads the
                // same getter for the row to remove.
                int edit_Id = model.getClmSrNo();
                supplier.txtSupplierName.setText(model.getClmName());
                supplier.dpkDate.setValue(model.getClmDate());
                supplier.txtPhone.setText(model.getClmPhone());
                supplier.txtAddress.setText(model.getClmAddress());
                supplier.txtCnic.setText(model.getClmCNIC());
                supplier.txtCompany.setText(model.getClmCompany());
                supplier.txtEmail.setText(model.getClmemail());
                supplier.txtDescription.setText(model.getClmDescription());
                // The stored discount is written through Formatter as plain digits so the form
                // gets editable text.
                supplier.txtDiscount.setText(formatter.getAmtVal(model.getClmDiscount()).toPlainString());
                supplier.id = edit_Id;
                supplier.hbxRight.setVisible(true);
                // Discard is hidden in edit mode; the button bar is shown, as it is for Add.
                supplier.btnDiscard.setVisible(false);
                if ("Urdu".equals(this.model.getLanguageName())) {
                    supplier.lblHader.setText("-:\u0641\u0631\u0648\u062e\u062a \u06a9\u0627\u0631 \u0645\u06cc\u06ba \u062a\u0631\u0645\u06cc\u0645 \u06a9\u0631\u06cc\u06ba:-");
                } else {
                    supplier.lblHader.setText("-:Edit Supplier:-");
                }
                // The hide is deferred with runLater so it runs after the UI work queued by the
                // setText calls above.
                Platform.runLater(() -> {
                    supplier.supplierAutoList.hide();
                });
            }
            // Stored on the model so the edit form can reach this screen's refresh button.
            model.setBtnRefresh(btnRefresh);
        }
    }

    //Delete 
    private void delete() {
        // An empty selection shows an alert; otherwise the id is taken from the last selected row.
        ObservableList<SupplierModel> model1 = tblSupplierView.getSelectionModel().getSelectedItems();
        DialogController controller = new DialogController();
        if (model1 == null || model1.isEmpty()) {
            if ("Urdu".equals(model.getLanguageName())) {
                alerts.showErrorAlert("", "\u0631\u06cc\u06a9\u0627\u0631\u0688 \u0633\u0644\u06cc\u06a9\u0679 \u0646\u06c1\u06cc\u06ba \u06c1\u0648\u0627");
            } else {
                alerts.showErrorAlert("Delete Failed!", "No Row Selected");
            }
        } else {
            int id = 0;
            for (SupplierModel model : model1) {
                id = model.getClmSrNo();
            }
            try (java.sql.Connection con = dbCon.getConnection()) {
                // Each flag starts true and is cleared when its table shows a blocking reference;
                // all three must stay true to allow the delete.
                boolean isLedger = true;
                boolean isPurchase = true;
                boolean isOrder = true;

                // More than one ledger row blocks deletion, so a supplier with only its
                // opening-balance entry passes: a count of 1 is allowed, 2 or more is refused.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT count(*) AS row FROM tbl_supplier_ledger WHERE supplier_id = '" + id + "'");
                if (rs.next()) {
                    if (rs.getInt("row") > 1) {
                        isLedger = false;
                    }

                }
                // Any purchase row for this supplier blocks deletion; only whether a row exists is
                // checked.
                ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT null AS row FROM tbl_purchase WHERE supplier_id = '" + id + "'");
                if (rs1.next()) {
                    isPurchase = false;
                }

                // Any order row blocks deletion in the same way.
                ResultSet rs2 = dbCon.csExecuteQuery(con, "SELECT null AS row FROM tbl_order WHERE supplier_id = '" + id + "'");
                if (rs2.next()) {
                    isOrder = false;
                }
                if (isLedger && isPurchase && isOrder) {
                    // Opens the remarks dialog over the dimmed list; nothing is deleted until its
                    // save button passes the checks below.
                    pane.setVisible(true);
                    DeleteRemarksInsert controller1 = new DeleteRemarksInsert(model);
                    controller1.details = "Customer Ledger";
                    controller1.root = view;
                    controller1.pane = pane;
                    view.getChildren().add(controller1.getView());
                    // Save needs non-empty remarks and a confirmation. It then records the
                    // remarks, deletes the supplier row and then its ledger rows, and closes each
                    // statement's connection after it runs.
                    controller1.btnSave.setOnAction((event) -> {
                        if ("Urdu".equals(model.getLanguageName())) {
                            if (controller1.txtRemarks.getText().isEmpty()) {
                                alerts.showErrorAlertUrdu("", " \u0631\u06cc\u0645\u0627\u0631\u06a9\u0633 \u0644\u0627\u0632\u0645\u06cc \u062f\u06cc\u06ba");
                            } else {
                                if (controller.isMsgDeleteOkUrdu()) {
                                    controller1.savedDetails();
                                    int supplierId = 0;
                                    for (SupplierModel model : model1) {
                                        supplierId = model.getClmSrNo();
                                    }
                                    // Delete
                                    try {
                                        PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_supplier WHERE id = " + supplierId);
                                        ps.executeUpdate();
                                        ps.getConnection().close();
                                        PreparedStatement ps1 = dbCon.prepareStatement("DELETE FROM tbl_supplier_ledger WHERE supplier_id = '" + supplierId + "'");
                                        ps1.executeUpdate();
                                        ps1.getConnection().close();
                                    } catch (SQLException ex) {
                                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                    }
                                    //Refresh
                                    int selRow2 = tblSupplierView.getSelectionModel().getSelectedIndex();
                                    if (tblSupplierView.getSelectionModel().getSelectedIndex() == (tblSupplierView.getItems().size() - 1)) {
                                        selRow2--;
                                    }
                                    tblSupplierView.getSelectionModel().select(selRow2);
                                    controller1.root.getChildren().remove(controller1.view);
                                    controller1.pane.setVisible(false);
                                    // Firing the refresh button reloads the rows and all
                                    // suggestion lists after the dialog is removed and the overlay
                                    // hidden.
                                    btnRefresh.fire();
                                }
                            }
                        } else {
                            // The English branch mirrors the Urdu one, differing only in alert
                            // text and the confirmation method.
                            if (controller1.txtRemarks.getText().isEmpty()) {
                                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Must enter remarks");
                            } else {
                                if (controller.isMsgDeleteOk(model.getLanguageName())) {
                                    controller1.savedDetails();
                                    int supplierId = 0;
                                    for (SupplierModel model : model1) {
                                        supplierId = model.getClmSrNo();
                                    }
                                    // Delete
                                    try {
                                        PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_supplier WHERE id = " + supplierId);
                                        ps.executeUpdate();
                                        ps.getConnection().close();
                                        PreparedStatement ps1 = dbCon.prepareStatement("DELETE FROM tbl_supplier_ledger WHERE supplier_id = '" + supplierId + "'");
                                        ps1.executeUpdate();
                                        ps1.getConnection().close();
                                    } catch (SQLException ex) {
                                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                    }
                                    //Refresh
                                    int selRow2 = tblSupplierView.getSelectionModel().getSelectedIndex();
                                    if (tblSupplierView.getSelectionModel().getSelectedIndex() == (tblSupplierView.getItems().size() - 1)) {
                                        selRow2--;
                                    }
                                    tblSupplierView.getSelectionModel().select(selRow2);
                                    controller1.root.getChildren().remove(controller1.view);
                                    controller1.pane.setVisible(false);
                                    btnRefresh.fire();
                                }
                            }
                        }
                    });
                } else {
                    // Shown when any of the three checks found ledger entries beyond the opening
                    // balance, purchases or orders; the supplier is kept.
                    alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), "Supplier cannot be deleted because other than opening balance entries are available in account payable or any purchasing has been created against supplier name.");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

}
