/*
 * Builds a supplier list screen whose rows pair each supplier with its opening-balance ledger
 * amount, with filters and add, edit, delete, report and refresh actions. The constructor creates
 * helpers from the shared Model, then initUI lays out the controls and calls load, which fills the
 * table, binds the columns and wires every listener in otherVariableAction. Each filter change
 * ends in refresh, which rebuilds the query from the five text fields and the date criteria and
 * restores the selected row index. Add and edit stack a SupplierInsert dialog over a dimming pane
 * inside the same StackPane. Delete first checks the ledger, purchase and order tables, then asks
 * for remarks and a confirmation.
 */
package com.briverio.esalesanalyst.module.supplier.detail;

import com.jfoenix.controls.JFXAutoCompletePopup;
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
import com.briverio.esalesanalyst.helper.SearchRecord;
import com.briverio.esalesanalyst.helper.TableValueFormatter;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.table.TableSettingsManager;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.DialogController;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.delete.DeleteRemarksInsert;
import com.briverio.esalesanalyst.module.supplier.detail.insert.SupplierInsert;
import com.briverio.esalesanalyst.setting.Setting;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import one.jpro.platform.treeshowing.TreeShowing;

/**
 * Every control is a field so that the listeners made in otherVariableAction and the add, edit and
 * delete handlers can reach it after initUI has run.
 */
public class SupplierDetail {

    /**
     * Root returned by getView; it stacks vbxMain, the dimming pane and any dialog or loading bar
     * added later, so children added later draw on top.
     */
    private final StackPane view;
    /**
     * Starts hidden; add, edit and delete make it visible before stacking a dialog on view, and
     * the dialog or the delete save handler hides it again through the pane reference it is given.
     */
    private Pane pane;

    private VBox vbxMain;
    /**
     * Typed as Pane because it is an HBox on desktop and in one orientation but a VBox in the
     * other; it is reassigned on each orientation change, and the hide/show button acts on
     * whichever instance is current.
     */
    private Pane hbxContent;

    private JFXButton btnClose;

    /**
     * Each field's text feeds one LIKE condition in getSupplierList and draws suggestions from its
     * matching auto list below.
     */
    private JFXTextField txtSupplier, txtCompany, txtCnic, txtPhone, txtAddress;

    private Label lblHeader;
    private HBox hbxRight;
    private JFXButton btnAdd;
    private JFXButton btnEdit;
    private JFXButton btnDelete;
    private JFXButton btnRefresh;
    private JFXButton btnHideShow;
    private JFXButton btnReport;

    private TableView<SupplierModel> tblSupplierView;
    private TableColumn<SupplierModel, Integer> clmSrNo;;
    private TableColumn<SupplierModel, ObjectProperty<LocalDate>> clmDate;
    private TableColumn<SupplierModel, String> clmName, clmCompany, clmEmail, clmPhone, clmCNIC, clmAddress, clmDescription;

    private TableColumn<SupplierModel, Double> clmOpeningBalance;

    /**
     * Taken from SearchRecord rather than built here, so their state is shared with the helper
     * that writes the date condition for the query.
     */
    private JFXComboBox<String> cbxSearchRecord;
    private JFXDatePicker dpkStartDate, dpkEndDate;

    /**
     * Rebuilt by the AutoFill methods on load and on every refresh button press, and set to null
     * once their text field leaves the showing scene tree.
     */
    private JFXAutoCompletePopup<String> supplierAutoList, companyAutoList, cnicAutoList, phoneAutoList, addressAutoList;

    private final Model model;
    private final SearchRecord searchRecord;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    /**
     * All helpers share the given Model; initUI runs last because it needs them, and it ends by
     * loading data, so the table is filled as soon as the object is built.
     */
    public SupplierDetail(Model model) {
        this.model = model;
        this.searchRecord = new SearchRecord(model);
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.alerts = new Alerts(model);
        this.dbCon = new DbConnection(model);
        this.view = new StackPane();
        this.initUI(view);

    }

    /**
     * Creates the controls, picks a layout for the platform, adds the hidden back pane, passes the
     * controls to the permission check and only then calls load.
     */
    private void initUI(StackPane view) {
        view.getStyleClass().add("form-root");

        //main vbox
        vbxMain = new VBox();
        vbxMain.getStyleClass().add("view-form");

        //header section
        lblHeader = new Label(hTrans.trans("supplier_details"));

        hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");

        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        btnAdd = new JFXButton(hTrans.trans("add"));
        btnEdit = new JFXButton(hTrans.trans("edit"));
        btnDelete = new JFXButton(hTrans.trans("delete"));
        btnReport = new JFXButton(hTrans.trans("report"));
        btnRefresh = new JFXButton(hTrans.trans("refresh"));
        // Its text switches between the up and down arrow in load's hide/show handler; on desktop
        // the button is hidden.
        btnHideShow = new JFXButton("˄");

        hbxRight.getChildren().addAll(btnAdd, btnEdit, btnDelete, btnReport, btnRefresh, btnHideShow);

        //main section
        btnClose = new JFXButton("X");

        // The same three instances are placed in whichever layout is built below, so their values
        // survive a layout rebuild.
        cbxSearchRecord = searchRecord.getComboBoxCriteria();
        dpkStartDate = searchRecord.getStartDateCriteria();
        dpkEndDate = searchRecord.getEndDateCriteria();

        txtSupplier = new JFXTextField();
        txtSupplier.setPromptText(hTrans.trans("by_supplier"));
        txtSupplier.setId("name");

        txtCompany = new JFXTextField();
        txtCompany.setPromptText(hTrans.trans("by_company"));
        txtCompany.setId("company");

        txtCnic = new JFXTextField();
        txtCnic.setPromptText(hTrans.trans("by_cnic"));
        txtCnic.setId("cnic");

        txtPhone = new JFXTextField();
        txtPhone.setPromptText(hTrans.trans("by_phone"));
        txtPhone.setId("phoneNumber");

        txtAddress = new JFXTextField();
        txtAddress.setPromptText(hTrans.trans("by_address"));
        txtAddress.setId("address");

        //table view
        tblSupplierView = new TableView<>();
        // Column order here is the default display order, and the same ten columns are passed to
        // TableSettingsManager below.
        clmSrNo = new TableColumn<>(hTrans.trans("serial"));
        clmDate = new TableColumn<>(hTrans.trans("date"));
        clmName = new TableColumn<>(hTrans.trans("supplier_name"));
        clmCompany = new TableColumn<>(hTrans.trans("company_name"));
        clmEmail = new TableColumn<>(hTrans.trans("email"));
        clmPhone = new TableColumn<>(hTrans.trans("phone_no"));
        clmCNIC = new TableColumn<>(hTrans.trans("cnic"));
        clmAddress = new TableColumn<>(hTrans.trans("address"));
        clmDescription = new TableColumn<>(hTrans.trans("description"));
        clmOpeningBalance = new TableColumn<>(hTrans.trans("opening_balance"));

        tblSupplierView.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblSupplierView.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblSupplierView, Priority.ALWAYS);

        // Initialize table settings
        new TableSettingsManager(model).initialize(
                tblSupplierView,
                "tblSupplierView",
                Arrays.asList(clmSrNo, clmDate, clmName, clmCompany, clmEmail, clmPhone,
                        clmCNIC, clmAddress, clmDescription, clmOpeningBalance),
                Arrays.asList(clmName, clmCompany, clmEmail, clmPhone, clmCNIC,
                        clmAddress, clmDescription)
        );

        // On desktop the layout is built once with all filters in one row; binding managed to
        // visible makes the hidden hide/show button take no space.
        if (Setting.DESKTOP_RUN()) {
            btnHideShow.setVisible(false);
            btnHideShow.managedProperty().bind(btnHideShow.visibleProperty());

            HBox hbxHeader = new HBox();
            hbxHeader.getStyleClass().add("header");
            hbxHeader.getChildren().addAll(lblHeader, hbxRight);

            hbxContent = new HBox();
            hbxContent.getStyleClass().add("hbx-content");
            hbxContent.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtSupplier, txtCompany, txtCnic, txtPhone, txtAddress);

            vbxMain.getChildren().addAll(hbxHeader, hbxContent, tblSupplierView);
        } else {

            // The first callback builds the filters as one row and the second stacks them in rows
            // of two. Each clears vbxMain first so a later orientation change does not add the
            // header and table twice; since a JavaFX node has one parent, adding the same controls
            // to new boxes moves them out of the old ones.
            PlatformSpecific.runOnOrientationChanged(()
                    -> {
                vbxMain.getChildren().clear();
                HBox hbxHeader = new HBox();
                hbxHeader.getStyleClass().add("header");
                hbxHeader.getChildren().addAll(lblHeader, hbxRight);

                // hbxContent is replaced here, so a managed binding made by an earlier hide/show
                // click does not carry over; the next click binds the new instance.
                hbxContent = new HBox();
                hbxContent.getStyleClass().add("hbx-content");
                HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                HBox.setHgrow(txtCompany, Priority.ALWAYS);
                HBox.setHgrow(txtCnic, Priority.ALWAYS);
                HBox.setHgrow(txtPhone, Priority.ALWAYS);
                HBox.setHgrow(txtAddress, Priority.ALWAYS);

                hbxContent.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtSupplier, txtCompany, txtCnic, txtPhone, txtAddress);

                vbxMain.getChildren().addAll(hbxHeader, hbxContent, tblSupplierView);
            }, () -> {
                vbxMain.getChildren().clear();
                VBox hbxHeader = new VBox();
                hbxHeader.getStyleClass().add("header");
                hbxHeader.getChildren().addAll(lblHeader, hbxRight);

                hbxContent = new VBox();
                hbxContent.getStyleClass().add("hbx-content");
                // These grow settings take effect inside the two-field HBoxes built below, where
                // the controls end up, not in the VBox itself.
                HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);
                HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                HBox.setHgrow(txtCompany, Priority.ALWAYS);
                HBox.setHgrow(txtCnic, Priority.ALWAYS);
                HBox.setHgrow(txtPhone, Priority.ALWAYS);
                HBox.setHgrow(txtAddress, Priority.ALWAYS);

                HBox hbxButtons = new HBox();
                hbxButtons.getStyleClass().addAll("field-spacing", "center-field");
                hbxButtons.getChildren().addAll(cbxSearchRecord, btnClose);

                HBox hbxCompany = new HBox();
                hbxCompany.getStyleClass().addAll("field-spacing", "center-field");
                hbxCompany.getChildren().addAll(txtCompany, txtCnic);

                HBox hbxPhone = new HBox();
                hbxPhone.getStyleClass().addAll("field-spacing", "center-field");
                hbxPhone.getChildren().addAll(txtPhone, txtAddress);

                HBox hbxDatePicker = new HBox();
                hbxDatePicker.getStyleClass().addAll("field-spacing", "center-field");
                hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);

                hbxContent.getChildren().addAll(hbxButtons, hbxDatePicker, txtSupplier, hbxCompany, hbxPhone);

                vbxMain.getChildren().addAll(hbxHeader, hbxContent, tblSupplierView);

                // The date row takes space only while the start picker is visible; btnClose hides
                // that picker unless the criterion is custom.
                hbxDatePicker.managedProperty().bind(dpkStartDate.visibleProperty());
            });

        }

        // Sits above vbxMain in the StackPane and is shown behind dialogs so the list underneath
        // is covered while one is open.
        pane = new Pane();
        pane.getStyleClass().add("back-pane");
        pane.setVisible(false);

        view.getChildren().addAll(vbxMain, pane);

        // Gets the filter area, the table and the five action buttons; it runs before load, so
        // data is fetched only after this call.
        hView.getUserPermissions(view, hbxContent, tblSupplierView, btnAdd, btnEdit, btnDelete, btnReport, btnRefresh, 9);

        load();
    }

    public StackPane getView() {
        return view;
    }

    /**
     * Keeps the user's place across reloads: it saves the selected index, sets the fresh query
     * result and passes the old index to Func.selectTableRow. For example, with row 4 selected the
     * new list is set and index 4 is handed back; with nothing selected JavaFX reports -1.
     */
    private void refresh() {
        var hFunc = new Func(model);
        int tableRow = tblSupplierView.getSelectionModel().getSelectedIndex();

        ObservableList<SupplierModel> list = getSupplierList();

        tblSupplierView.setItems(list);

        hFunc.selectTableRow(tblSupplierView, tableRow);
    }

    /**
     * Joins each supplier to its ledger rows, keeps only the row whose description contains
     * Opening Balance, and maps every result row to a SupplierModel. Because the WHERE clause
     * tests sl.description, a supplier with no such ledger row is not listed. On SQLException the
     * error is logged and the rows read so far are returned, possibly none.
     */
    private ObservableList<SupplierModel> getSupplierList() {

        ObservableList<SupplierModel> list = FXCollections.observableArrayList();

        try (Connection con = dbCon.getConnection()) {
            ResultSet rs;
            SQL sql = new SQL(model);

            // The pieces are joined with no added spaces, so the text from getLString and
            // getDateCriteria must supply the spacing around each AND and before ORDER BY.
            String query = "SELECT s.id, s.date, name, phone_no, address, company_name, email, cnic, s.description, discount, amount FROM tbl_supplier as s "
                    + "LEFT JOIN tbl_supplier_ledger AS sl ON sl.supplier_id = s.id "
                    + "WHERE name LIKE" + sql.getLString(txtSupplier) + "AND address LIKE" + sql.getLString(txtAddress)
                    + "AND cnic LIKE" + sql.getLString(txtCnic) + "AND company_name LIKE" + sql.getLString(txtCompany)
                    + "AND phone_no LIKE" + sql.getLString(txtPhone) + "AND sl.description LIKE '%Opening Balance%'"
                    + searchRecord.getDateCriteria("s.date")
                    + "ORDER BY s.id";
            rs = dbCon.csExecuteQuery(con, query);

            while (rs.next()) {
                int id = rs.getInt("id");
                // The date goes through the SQL helper rather than rs.getDate, so how the stored
                // value is parsed is decided there.
                LocalDate date = sql.getDateFormat(rs, "date");
                String supplier = rs.getString("name");
                String contact = rs.getString("phone_no");
                String address = rs.getString("address");
                String company = rs.getString("company_name");
                String email = rs.getString("email");
                String cnic = rs.getString("cnic");
                String description = rs.getString("description");
                // amount comes from the joined opening-balance ledger row; discount has no column
                // here but is copied into the edit dialog.
                double discount = rs.getDouble("discount");
                double amount = rs.getDouble("amount");

                SupplierModel supplierModel = new SupplierModel(id, date,
                        supplier, company, email, contact,
                        cnic, address, description, discount,
                        amount);

                list.add(supplierModel);
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return list;
    }

    /**
     * Sets the hide/show handler, fills the table, binds the column factories and wires the
     * listeners, in that order; setting the value factories after the items still works because
     * cells read them when they render.
     */
    private void load() {

        //hide show filter
        btnHideShow.setOnAction(event -> {
            // Binding managed to visible on each click targets the current hbxContent, which a
            // layout rebuild may have replaced, and lets the table take the space of a hidden
            // filter area.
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
        hView.buttonShortcut(null, null, null, null, null, null);
    }

    /**
     * Loads the five suggestion lists, then wires the date, criterion and button handlers; every
     * path that changes the filters ends in refresh.
     */
    private void otherVariableAction() {

        supplierAutoFill();
        addressAutoFill();
        cnicAutoFill();
        phoneAutoFill();
        companyAutoFill();

        // Reloads on any end date change; it is attached only while a start date is set, so
        // picking an end date alone never queries.
        InvalidationListener dpkEndDateListener = (Observable o) -> {
            refresh();
        };

        // Reloads only when an end date already exists, so a half-filled range does not query.
        // Setting a start date enables the end picker and attaches its listener; clearing it
        // detaches that listener before nulling the end date, so the reset causes no extra reload,
        // then disables the picker.
        ChangeListener<LocalDate> dpkStartDateListener = (observable, oldValue, newValue) -> {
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

        // With custom chosen nothing reloads here; the table reloads through the date listeners
        // once the range is picked.
        InvalidationListener cbxSearchRecordListener = (o) -> {
            searchRecord.checkComboBoxVal();
            if (!cbxSearchRecord.getSelectionModel().getSelectedItem().equals(hTrans.trans("custom"))) {
                refresh();
            }
        };

        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

        // Resets every filter to its default and reloads once at the end. Each listener is removed
        // before its control changes and added back after, so the reset does not reload once per
        // control; the end date listener stays off, matching the rule that it is attached only
        // while a start date is set.
        btnClose.setOnAction(event -> {
            cbxSearchRecord.valueProperty().removeListener(cbxSearchRecordListener);

            searchRecord.setDefaultCriteria();
            searchRecord.checkComboBoxVal();

            cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

            dpkStartDate.valueProperty().removeListener(dpkStartDateListener);
            dpkStartDate.setValue(null);

            dpkStartDate.valueProperty().addListener(dpkStartDateListener);

            //Check visibility of startDate DatePicker
            if (!Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("custom"))) {
                // When the default criterion is not custom the start picker is hidden, which also
                // collapses the stacked date row through the binding made in initUI.
                dpkStartDate.setVisible(false);
            }

            dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
            dpkEndDate.setValue(null);
            dpkEndDate.setDisable(true);

            //clear all textField value
            txtSupplier.clear();
            txtCompany.clear();
            txtCnic.clear();
            txtPhone.clear();
            txtAddress.clear();

            refresh();
        });

        // Shows the dimming pane, stacks a new SupplierInsert view on top and hands it view and
        // pane so it can remove itself and hide the pane again.
        btnAdd.setOnAction(event -> {
            pane.setVisible(true);

            SupplierInsert supplier = new SupplierInsert(model);
            view.getChildren().add(supplier.getView());

            //control required root and pane from dialog
            supplier.root = view;
            supplier.pane = pane;
            supplier.view.setStyle("-fx-background-color:transparent");
            supplier.hbxRight.setVisible(true);

            //Refresh table when a record is inserted
            model.setBtnRefresh(btnRefresh);
        });

        btnEdit.setOnAction(event -> {

            edit();
        });

        btnDelete.setOnAction(event -> {
            delete();
        });

        btnReport.setOnAction(event -> {

            // This local shadows the model field, so the Model is reached through this.model
            // below.
            SupplierModel model = tblSupplierView.getSelectionModel().getSelectedItem();

            if (model == null) {

                alerts.showErrorAlert(hTrans.trans("a_title_error_report"), "No Row Selected");

            } else {
                LoadingBar hLoadingBar = new LoadingBar(this.model);
                view.getChildren().add(hLoadingBar.getView());
                // The report is built inside LoadingBar.task with view as host, and is given the
                // table and the criteria controls as they are at click time.
                hLoadingBar.task(view, () -> {
                    var reports = new SupplierDetailReports(this.model, tblSupplierView, cbxSearchRecord, dpkStartDate, dpkEndDate);
                    reports.reportGenerate();
                });

            }
        });

        // Besides the table, all five suggestion lists are rebuilt so values saved since the last
        // load appear in the popups.
        btnRefresh.setOnAction(event -> {
            refresh();
            supplierAutoFill();
            addressAutoFill();
            cnicAutoFill();
            phoneAutoFill();
            companyAutoFill();
        });
    }

    /**
     * PropertyValueFactory looks up a property or getter on SupplierModel named after each string,
     * for example clmName needs clmNameProperty or getClmName; a name with no match leaves that
     * column's cells empty instead of throwing.
     */
    private void cellFactory() {
        var hTableValFormat = new TableValueFormatter();

        // The serial column gets only a cell factory and no value factory, so it shows a row
        // number rather than a SupplierModel value.
        clmSrNo.setCellFactory(new LineNumbersCellFactory<>());

        clmDate.setCellValueFactory(new PropertyValueFactory<>("clmDate"));
        // TableValueFormatter then sets how the date and the opening balance cells display their
        // values.
        hTableValFormat.getClmReturnValueDate(clmDate);

        clmName.setCellValueFactory(new PropertyValueFactory<>("clmName"));
        clmCompany.setCellValueFactory(new PropertyValueFactory<>("clmCompany"));
        clmEmail.setCellValueFactory(new PropertyValueFactory<>("clmEmail"));
        clmPhone.setCellValueFactory(new PropertyValueFactory<>("clmPhone"));
        clmCNIC.setCellValueFactory(new PropertyValueFactory<>("clmCNIC"));
        clmAddress.setCellValueFactory(new PropertyValueFactory<>("clmAddress"));
        clmDescription.setCellValueFactory(new PropertyValueFactory<>("clmDescription"));
        clmOpeningBalance.setCellValueFactory(new PropertyValueFactory<>("clmOpeningBalance"));
        hTableValFormat.getClmReturnValueAmount(clmOpeningBalance);
    }

    /**
     * Clears the old popup's suggestions, makes a new popup, reads every supplier name and passes
     * the list to SQL.setAutoList with refresh as callback, so choosing a suggestion reloads the
     * table. The other four AutoFill methods repeat these steps for their own field and column.
     */
    private void supplierAutoFill() {
        SQL hSql = new SQL(model);

        if (supplierAutoList != null) {
            supplierAutoList.getSuggestions().clear();
            supplierAutoList = null;
        }
        supplierAutoList = new JFXAutoCompletePopup<>();

        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> aList = new ArrayList<>();
            ResultSet rSet;

            // Names are read as stored, with no DISTINCT and no filter on empty values.
            String query = "SELECT name FROM tbl_supplier";
            rSet = dbCon.csExecuteQuery(con, query);

            while (rSet.next()) {
                aList.add(rSet.getString("name"));
            }

            hSql.setAutoList(txtSupplier, aList, supplierAutoList, () -> {
                refresh();
            });

            // Once the field leaves the showing scene tree, the popup reference is dropped; the
            // next AutoFill call builds a new one.
            TreeShowing.treeShowing(txtSupplier).addListener((ChangeListener<Boolean>) (observable, oldValue, showing) -> {
                if (!showing) {
                    supplierAutoList = null;
                }
            });

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void addressAutoFill() {
        SQL hSql = new SQL(model);

        if (addressAutoList != null) {
            addressAutoList.getSuggestions().clear();
            addressAutoList = null;
        }

        addressAutoList = new JFXAutoCompletePopup<>();

        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> aList = new ArrayList<>();
            ResultSet rSet;

            // DISTINCT removes repeated addresses, but empty addresses are kept, unlike the cnic,
            // phone and company lists.
            String query = "SELECT DISTINCT(address) FROM tbl_supplier";
            rSet = dbCon.csExecuteQuery(con, query);

            while (rSet.next()) {
                aList.add(rSet.getString("address"));
            }

            hSql.setAutoList(txtAddress, aList, addressAutoList, () -> {
                refresh();
            });

            TreeShowing.treeShowing(txtAddress).addListener((ChangeListener<Boolean>) (observable, oldValue, showing) -> {
                if (!showing) {
                    addressAutoList = null;
                }
            });

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void cnicAutoFill() {
        SQL hSql = new SQL(model);

        if (cnicAutoList != null) {
            cnicAutoList.getSuggestions().clear();
            cnicAutoList = null;
        }
        cnicAutoList = new JFXAutoCompletePopup<>();

        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> aList = new ArrayList<>();
            ResultSet rSet;

            // Empty CNIC values are skipped, but repeated ones are kept because there is no
            // DISTINCT.
            String query = "SELECT cnic FROM tbl_supplier WHERE cnic != ''";
            rSet = dbCon.csExecuteQuery(con, query);

            while (rSet.next()) {
                aList.add(rSet.getString("cnic"));
            }

            hSql.setAutoList(txtCnic, aList, cnicAutoList, () -> {
                refresh();
            });

            TreeShowing.treeShowing(txtCnic).addListener((ChangeListener<Boolean>) (observable, oldValue, showing) -> {
                if (!showing) {
                    cnicAutoList = null;
                }
            });

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void phoneAutoFill() {
        SQL hSql = new SQL(model);

        if (phoneAutoList != null) {
            phoneAutoList.getSuggestions().clear();
            phoneAutoList = null;
        }

        phoneAutoList = new JFXAutoCompletePopup<>();

        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> aList = new ArrayList<>();
            ResultSet rSet;

            // Like the CNIC list: empty numbers are skipped and repeated numbers are kept.
            String query = "SELECT phone_no FROM tbl_supplier WHERE phone_no != ''";
            rSet = dbCon.csExecuteQuery(con, query);

            while (rSet.next()) {
                aList.add(rSet.getString("phone_no"));
            }

            hSql.setAutoList(txtPhone, aList, phoneAutoList, () -> {
                refresh();
            });

            TreeShowing.treeShowing(txtPhone).addListener((ChangeListener<Boolean>) (observable, oldValue, showing) -> {
                if (!showing) {
                    phoneAutoList = null;
                }
            });

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void companyAutoFill() {
        SQL hSql = new SQL(model);

        if (companyAutoList != null) {
            companyAutoList.getSuggestions().clear();
            companyAutoList = null;
        }

        companyAutoList = new JFXAutoCompletePopup<>();

        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> aList = new ArrayList<>();
            ResultSet rSet;

            // Both rules apply here: repeated company names are merged and empty ones are skipped.
            String query = "SELECT DISTINCT(company_name) FROM tbl_supplier WHERE company_name != ''";
            rSet = dbCon.csExecuteQuery(con, query);

            while (rSet.next()) {
                aList.add(rSet.getString("company_name"));
            }

            hSql.setAutoList(txtCompany, aList, companyAutoList, () -> {
                refresh();
            });

            TreeShowing.treeShowing(txtCompany).addListener((ChangeListener<Boolean>) (observable, oldValue, showing) -> {
                if (!showing) {
                    companyAutoList = null;
                }
            });

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The focused row decides only whether the error appears; the dialog is then filled from every
     * selected row in turn, so with several rows selected each pass overwrites the fields and the
     * last row's values remain.
     */
    private void edit() {

        SupplierModel selMdl = tblSupplierView.getSelectionModel().getSelectedItem();
        ObservableList<SupplierModel> selected = tblSupplierView.getSelectionModel().getSelectedItems();

        if (selMdl == null) {
            // The Urdu branch uses a fixed message with no title; other languages get a translated
            // title and an English message.
            if ("Urdu".equals(model.getLanguageName())) {
                alerts.showErrorAlertUrdu("", "ریکارڈ سلیکٹ کریں");
            } else {
                alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), "No Row Selected");
            }
        } else {

            Formatter format = new Formatter();

            pane.setVisible(true);

            SupplierInsert supplier = new SupplierInsert(model);
            view.getChildren().add(supplier.getView());

            //control required root and pane from dialog
            supplier.root = view;
            supplier.pane = pane;
            supplier.view.setStyle("-fx-background-color:transparent");

            for (SupplierModel mdl : selected) {

                //setting dialog to edit mode
                supplier.isEdit = true;

                // The value from getClmSrNo is used as the record id here and in delete, and
                // becomes the dialog's id.
                int edit_Id = mdl.getClmSrNo();

                supplier.txtSupplierName.setText(mdl.getClmName());
                supplier.dpkDate.setValue(mdl.getClmDate());
                supplier.txtPhone.setText(mdl.getClmPhone());
                supplier.txtAddress.setText(mdl.getClmAddress());
                supplier.txtCnic.setText(mdl.getClmCNIC());
                supplier.txtCompany.setText(mdl.getClmCompany());
                supplier.txtEmail.setText(mdl.getClmEmail());
                supplier.txtDescription.setText(mdl.getClmDescription());
                // The stored discount passes through Formatter.getAmtVal and is written to the
                // field in plain digits.
                supplier.txtDiscount.setText(format.getAmtVal(mdl.getClmDiscount()).toPlainString());

                supplier.id = edit_Id;

                supplier.hbxRight.setVisible(true);
                // In edit mode the action row is shown without the discard button.
                supplier.btnDiscard.setVisible(false);

                if ("Urdu".equals(model.getLanguageName())) {
                    supplier.lblHeader.setText("-:فروخت کار میں ترمیم کریں:-");
                } else {
                    supplier.lblHeader.setText("-:Edit Supplier:-");
                }
            }
            // btnRefresh is stored on the shared Model, as in add, so code holding the Model can
            // fire it and reload this table.
            model.setBtnRefresh(btnRefresh);
        }

    }

    /**
     * Only the last selected row is checked and removed, because each loop leaves the last id.
     * Deletion is allowed only when the supplier has at most one ledger row and no purchase or
     * order rows; then remarks must be entered and a confirmation accepted before the supplier and
     * its ledger rows are deleted.
     */
    private void delete() {
        ObservableList<SupplierModel> selected = tblSupplierView.getSelectionModel().getSelectedItems();

        DialogController dialog = new DialogController();
        if (selected == null || selected.isEmpty()) {
            if ("Urdu".equals(model.getLanguageName())) {
                alerts.showErrorAlert("", "ریکارڈ سلیکٹ نہیں ہوا");
            } else {
                alerts.showErrorAlert("Delete Failed!", "No Row Selected");
            }
        } else {

            int id = 0;
            for (SupplierModel mdl : selected) {
                id = mdl.getClmSrNo();
            }
            // The three flags start true and each check can only turn one false; all three must
            // stay true for the remarks dialog to open.
            try (Connection con = dbCon.getConnection()) {
                boolean isLedger = true;
                boolean isPurchase = true;
                boolean isOrder = true;

                // count(*) always returns one row; a count above one means more than the single
                // opening balance entry, so 1 passes and 2 blocks deletion.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT count(*) AS row FROM tbl_supplier_ledger WHERE supplier_id = '" + id + "'");
                if (rs.next()) {
                    if (rs.getInt("row") > 1) {
                        isLedger = false;
                    }
                }

                // Only whether a row exists matters, so the selected value is null; one purchase
                // row is enough to block deletion.
                ResultSet rsPurchase = dbCon.csExecuteQuery(con, "SELECT null AS row FROM tbl_purchase WHERE supplier_id = '" + id + "'");
                if (rsPurchase.next()) {
                    isPurchase = false;
                }

                ResultSet rsOrder = dbCon.csExecuteQuery(con, "SELECT null AS row FROM tbl_order WHERE supplier_id = '" + id + "'");
                if (rsOrder.next()) {
                    isOrder = false;
                }

                if (isLedger && isPurchase && isOrder) {
                    pane.setVisible(true);
                    DeleteRemarksInsert remarksInsert = new DeleteRemarksInsert(model);
                    remarksInsert.details = "Customer Ledger";
                    remarksInsert.root = view;
                    remarksInsert.pane = pane;
                    view.getChildren().add(remarksInsert.getView());

                    // The Urdu branch and the other branch do the same work and differ only in
                    // messages and in which confirmation method is called.
                    remarksInsert.btnSave.setOnAction(ev -> {
                        if ("Urdu".equals(model.getLanguageName())) {
                            if (remarksInsert.txtRemarks.getText().isEmpty()) {
                                alerts.showErrorAlertUrdu("", " ریمارکس لازمی دیں");
                            } else if (dialog.isMsgDeleteOkUrdu()) {
                                remarksInsert.savedDetails();

                                // The id is read again from the selection at click time, not taken
                                // from the checks above, so it follows whatever is selected when
                                // Save is pressed.
                                int supplierId = 0;
                                for (SupplierModel mdl : selected) {
                                    supplierId = mdl.getClmSrNo();
                                }
                                try {
                                    // Prepared Statement
                                    PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_supplier WHERE id = " + supplierId);
                                    //execute preparedStatement
                                    ps.executeUpdate();
                                    ps.getConnection().close();

                                    // Supplier Ledger delete
                                    PreparedStatement psLedger = dbCon.prepareStatement("DELETE FROM tbl_supplier_ledger WHERE supplier_id = '" + supplierId + "'");
                                    psLedger.executeUpdate();
                                    psLedger.getConnection().close();

                                } catch (SQLException ex) {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                }

                                // Moves the selection up one when the last row was selected, so
                                // the index that refresh saves and restores after the reload is
                                // still in range; with 5 rows and index 4 selected, index 3 is
                                // selected.
                                int selRow = tblSupplierView.getSelectionModel().getSelectedIndex();
                                if (tblSupplierView.getSelectionModel().getSelectedIndex() == tblSupplierView.getItems().size() - 1) {
                                    selRow -= 1;
                                }
                                tblSupplierView.getSelectionModel().select(selRow);
                                // Removes the remarks dialog and hides the dimming pane before
                                // firing refresh, which reloads the table and the five suggestion
                                // lists.
                                remarksInsert.root.getChildren().remove(remarksInsert.view);
                                remarksInsert.pane.setVisible(false);
                                btnRefresh.fire();
                            }

                        } else {
                            if (remarksInsert.txtRemarks.getText().isEmpty()) {
                                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Must enter remarks");
                            } else if (dialog.isMsgDeleteOk(model.getLanguageName())) {
                                remarksInsert.savedDetails();

                                // Same steps as the Urdu branch above, with the message and
                                // confirmation for other languages.
                                int supplierId = 0;
                                for (SupplierModel mdl : selected) {
                                    supplierId = mdl.getClmSrNo();
                                }
                                try {
                                    // Prepared Statement
                                    PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_supplier WHERE id = " + supplierId);
                                    //execute preparedStatement
                                    ps.executeUpdate();
                                    ps.getConnection().close();

                                    // Supplier Ledger delete
                                    PreparedStatement psLedger = dbCon.prepareStatement("DELETE FROM tbl_supplier_ledger WHERE supplier_id = '" + supplierId + "'");
                                    psLedger.executeUpdate();
                                    psLedger.getConnection().close();

                                } catch (SQLException ex) {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                }

                                int selRow = tblSupplierView.getSelectionModel().getSelectedIndex();
                                if (tblSupplierView.getSelectionModel().getSelectedIndex() == tblSupplierView.getItems().size() - 1) {
                                    selRow -= 1;
                                }
                                tblSupplierView.getSelectionModel().select(selRow);
                                remarksInsert.root.getChildren().remove(remarksInsert.view);
                                remarksInsert.pane.setVisible(false);
                                btnRefresh.fire();
                            }
                        }
                    });
                } else {
                    // Reached when any of the three checks finds blocking rows; the remarks dialog
                    // is never opened in that case.
                    alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), "Supplier cannot be deleted because other than opening balance entries are available in account payable or any purchasing has been created against supplier name.");
                }

            } catch (SQLException ex) {
                // An exception from the checks is only logged, so the user sees no dialog and no
                // message.
                Logger.getLogger(getClass().getName()
                ).log(Level.SEVERE, null, ex);
            }

        }
    }
}
