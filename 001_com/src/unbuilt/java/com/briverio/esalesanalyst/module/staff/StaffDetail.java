/*
 * Shows staff records from tbl_staff in a filterable table, with buttons that open add and edit
 * forms, a guarded delete, a report and a refresh. The constructor builds the helpers and then
 * initUI, which lays out the nodes, applies user permissions and calls load to fill the table and
 * wire the listeners. Every filter change ends in refresh, which re-runs the query in getStaffList
 * with the current field values and date criteria, replaces the table items and reselects the
 * earlier row. Child forms are stacked on the root view, and the shared overlay pane is handed to
 * them together with the root.
 */
package com.briverio.esalesanalyst.module.staff;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.LoadingBar;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.SearchRecord;
import com.briverio.esalesanalyst.helper.TableValueFormatter;
import com.briverio.esalesanalyst.helper.TableViewSerialNo;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.delete.DeleteRemarksInsert;
import com.briverio.esalesanalyst.setting.Setting;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.InvalidationListener;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.Event;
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

public class StaffDetail {

    /**
     * Root stack holding the main layout and the overlay, plus any form or loading bar pushed on
     * top; assigned in the constructor as it is passed to initUI.
     */
    private final StackPane view;

    /**
     * Translucent black overlay, hidden until a child form opens; added after vbxMain so it sits
     * above the main layout.
     */
    private Pane pane;
    private VBox vbxMain;

    //HBox Header 
    private Pane hbxHader;
    /**
     * Filter container, typed as Pane because it is an HBox on desktop and a VBox otherwise; the
     * orientation callbacks replace it.
     */
    private Pane content;

    /**
     * These four grouping rows are created only in the non-desktop branch and stay null on
     * desktop.
     */
    private HBox hbxButtons;
    private HBox hbxDatePicker;
    private HBox hbxPhone;
    private HBox hbxCNIC;

    private JFXButton btnClose;
    private JFXButton btnRefresh;
    /**
     * The criteria combo box and both date pickers come from searchRecord, so getDateCriteria
     * reads the same controls the user edits.
     */
    private JFXComboBox cbxSearchRecord;
    private JFXDatePicker dpkStartDate, dpkEndDate;
    private JFXTextField txtName, txtContact, txtAddress, txtCnic, txtDesignation;

    private Label labelhader;

    private HBox hbxRight;
    private JFXButton btnAdd;
    private JFXButton btnEdit;
    private JFXButton btnReport;

    //table value Init
    private TableView<StaffModel> tblStaff;
    private TableColumn clmId;
    private TableColumn clmName;
    private TableColumn clmDesignation;
    private TableColumn clmPhone;
    private TableColumn clmCnic;
    private TableColumn clmAddress;
    private TableColumn clmDateJoing;
    private JFXButton btnDelete;
    /**
     * One auto-complete popup per filter text field, refilled by staffDetailList on load and on
     * refresh.
     */
    private final JFXAutoCompletePopup staffAutoList;
    private final JFXAutoCompletePopup designationAutoList;
    private final JFXAutoCompletePopup cnicAutoList;
    private final JFXAutoCompletePopup addressAutoList;
    private final JFXAutoCompletePopup contactAutoList;
    private Model model;
    private SearchRecord searchRecord;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    /**
     * Helpers are created before initUI because it uses searchRecord, hTrans and hView, and its
     * final call to load queries through dbCon and fills the popups.
     */
    public StaffDetail(Model model) {
        this.model = model;
        searchRecord = new SearchRecord(model);
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new Connection(model);
        staffAutoList = new JFXAutoCompletePopup();
        designationAutoList = new JFXAutoCompletePopup();
        cnicAutoList = new JFXAutoCompletePopup();
        addressAutoList = new JFXAutoCompletePopup();
        contactAutoList = new JFXAutoCompletePopup();
        initUI(view = new StackPane());
    }

    /**
     * Builds the nodes and picks a layout from Setting.DESKTOP_RUN: one filter row on desktop,
     * otherwise grouped rows inside a VBox.
     */
    private void initUI(StackPane view ) {

        pane = new Pane();
        vbxMain = new VBox(10);
        if (Setting.DESKTOP_RUN) {
            hbxHader = new HBox();
            content = new HBox();
        } else {
            vbxMain.getStyleClass().add("view-form");
            hbxHader = new VBox();
            content = new VBox(15);
            hbxButtons = new HBox(10);
            hbxDatePicker = new HBox(10);
            hbxPhone = new HBox(10);
            hbxCNIC = new HBox(10);
            hbxButtons.setStyle("-fx-alignment:center;");
            hbxDatePicker.setStyle("-fx-alignment:center;");
            hbxPhone.setStyle("-fx-alignment:center;");
            hbxCNIC.setStyle("-fx-alignment:center;");
        }
        // The "X" button resets all filters; its handler is set in otherVariableAction.
        btnClose = new JFXButton("X");

        // The criteria controls are obtained here instead of being created, which ties their state
        // to searchRecord.
        cbxSearchRecord = searchRecord.getComboBoxCriteria();
        dpkStartDate = searchRecord.getStartDateCriteria();
        dpkEndDate = searchRecord.getEndDateCriteria();
        txtName = new JFXTextField();
        txtName.setId("name");
        txtContact = new JFXTextField();
        txtContact.setId("phoneNumber");
        txtAddress = new JFXTextField();
        txtAddress.setId("address");
        txtCnic = new JFXTextField();
        txtCnic.setId("cnic");
        txtDesignation = new JFXTextField();
        txtDesignation.setId("designation");

        hbxRight = new HBox();
        tblStaff = new TableView<>();

        labelhader = new Label(hTrans.trans("staff_details"));
        btnEdit = new JFXButton(hTrans.trans("edit"));
        btnReport = new JFXButton(hTrans.trans("report"));
        btnAdd = new JFXButton(hTrans.trans("add"));
        btnDelete = new JFXButton(hTrans.trans("delete"));
        btnRefresh = new JFXButton(hTrans.trans("refresh"));

        clmId = new TableColumn(hTrans.trans("serial"));
        clmName = new TableColumn(hTrans.trans("name"));
        clmDesignation = new TableColumn(hTrans.trans("designation"));
        clmPhone = new TableColumn(hTrans.trans("phone"));
        clmCnic = new TableColumn(hTrans.trans("cnic"));
        clmAddress = new TableColumn(hTrans.trans("address"));
        clmDateJoing = new TableColumn(hTrans.trans("date_of_joining"));

        tblStaff.setPlaceholder(new Label(hTrans.trans("no_content")));
        txtName.setPromptText(hTrans.trans("name"));
        txtContact.setPromptText(hTrans.trans("phone"));
        txtAddress.setPromptText(hTrans.trans("address"));
        txtCnic.setPromptText(hTrans.trans("cnic"));
        txtDesignation.setPromptText(hTrans.trans("designation"));

        // The language name chooses between two sets of style classes for the header and the
        // button bar.
        if ("Urdu".equals(model.getLanguageName())) {
            hbxHader.getStyleClass().add("header-ur");
            hbxRight.getStyleClass().add("hbxRight-ur");
        } else {
            hbxHader.getStyleClass().add("header");
            hbxRight.getStyleClass().add("hbxRight");
        }

        tblStaff.setMinHeight(190);

        view.setStyle("-fx-background-color: #DBE0E7");
        // The overlay stays invisible until the add, edit or delete flows make it visible.
        pane.setStyle("-fx-background-color: black; -fx-opacity: 0.30");
        pane.setVisible(false);

        vbxMain.setPadding(new Insets(20));

        btnAdd.setMinWidth(60);
        btnDelete.setMinWidth(60);
        btnRefresh.setMinWidth(60);
        btnEdit.setMinWidth(60);
        btnReport.setMinWidth(60);

        content.getStyleClass().add("hbx-content");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        tblStaff.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblStaff, Priority.ALWAYS);

        // The first column shows serial numbers; it is not bound to the id property.
        tblStaff.getColumns().addAll(clmId, clmName, clmDesignation, clmPhone, clmCnic, clmAddress, clmDateJoing);
        hbxRight.getChildren().addAll(btnAdd, btnEdit, btnDelete, btnReport, btnRefresh);
        hbxHader.getChildren().addAll(labelhader, hbxRight);
        if (Setting.DESKTOP_RUN) {
            // Desktop order puts the reset button first, then the criteria controls, then the five
            // text filters.
            content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtName, txtContact, txtAddress, txtCnic, txtDesignation);
            vbxMain.getChildren().addAll(hbxHader, content, tblStaff);
        } else {
            // runOnOrientationChanged receives two callbacks: the first rebuilds a flat HBox
            // layout, the second a stacked VBox layout with paired rows.
            PlatformSpecific.runOnOrientationChanged(
                    () -> {
                        // The containers are cleared first so that the same nodes, added again on
                        // each orientation change, do not become duplicate children.
                        hbxDatePicker.getChildren().clear();
                        hbxButtons.getChildren().clear();
                        vbxMain.getChildren().clear();
                        // New header and content containers replace the fields, so their style
                        // classes and children are set again here.
                        hbxHader = new HBox();
                        content = new HBox(15);
                        hbxHader.getStyleClass().add("header");
                        content.getStyleClass().add("hbx-content");
                        hbxHader.getChildren().addAll(labelhader, hbxRight);
                        content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtName, txtContact, txtAddress, txtCnic, txtDesignation);
                        vbxMain.getChildren().addAll(hbxHader, content, tblStaff);

                    },
                    () -> {
                        hbxDatePicker.getChildren().clear();
                        hbxButtons.getChildren().clear();
                        vbxMain.getChildren().clear();
                        hbxHader = new VBox();
                        content = new VBox(15);
                        // Hgrow lets the two controls in each paired row split the row width.
                        HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                        HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                        HBox.setHgrow(txtContact, Priority.ALWAYS);
                        HBox.setHgrow(txtAddress, Priority.ALWAYS);
                        HBox.setHgrow(txtCnic, Priority.ALWAYS);
                        HBox.setHgrow(txtDesignation, Priority.ALWAYS);
                        HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);
                        hbxHader.getStyleClass().add("header");
                        content.getStyleClass().add("hbx-content");
                        hbxHader.getChildren().addAll(labelhader, hbxRight);
                        hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);
                        hbxPhone.getChildren().addAll(txtContact, txtAddress);
                        hbxButtons.getChildren().addAll(cbxSearchRecord, btnClose);
                        hbxCNIC.getChildren().addAll(txtCnic, txtDesignation);
                        // Stacked order: criteria with reset, the date pickers, name, then CNIC
                        // with designation and phone with address.
                        content.getChildren().addAll(hbxButtons, hbxDatePicker, txtName, hbxCNIC, hbxPhone);
                        vbxMain.getChildren().addAll(hbxHader, content, tblStaff);
                        // When the start date picker is hidden, the date row stops taking layout
                        // space.
                        hbxDatePicker.managedProperty().bind(dpkStartDate.visibleProperty());
                    });
        }

        view.getChildren().addAll(vbxMain, pane);

        // Permissions are applied to the root, the filter container, the table and the five action
        // buttons once the nodes are in place.
        hView.getUserPermissions(view, content, tblStaff, btnAdd, btnEdit, btnDelete, btnReport, btnRefresh, 9);
        // load runs last because it needs the table, fields and listeners targets created above.
        load();
    }

    public StackPane getView() {
        return view;
    }

    /**
     * Remembers the selected index (-1 when nothing is selected), replaces the items, selects the
     * first row as a fallback, then hands the old index to fn.selectTableRow; for example, with
     * row 4 selected before, the table is refilled and the index 4 is passed on.
     */
    private void refresh() {
        Func fn = new Func(model);
        int tableRow = tblStaff.getSelectionModel().getSelectedIndex();
        ObservableList<StaffModel> list;
        list = getStaffList();
        tblStaff.setItems(list);
        tblStaff.getSelectionModel().selectFirst();
        fn.selectTableRow(tblStaff, tableRow);
    }

    /**
     * Every text filter is a LIKE condition and the date criteria are appended; the literal pieces
     * contain no spaces around the fragments, so sql.getLString and getDateCriteria must supply
     * the spacing and quoting. Rows come back ordered by id.
     */
    private ObservableList<StaffModel> getStaffList() {
        ObservableList<StaffModel> staff_List = FXCollections.observableArrayList();

        SQL sql = new SQL(model);
        String qry = "SELECT * FROM tbl_staff "
                + "WHERE name LIKE" + sql.getLString(txtName)
                + "AND cnic LIKE" + sql.getLString(txtCnic)
                + "AND address LIKE" + sql.getLString(txtAddress)
                + "AND contact LIKE" + sql.getLString(txtContact)
                + "AND designation LIKE" + sql.getLString(txtDesignation)
                + searchRecord.getDateCriteria("date_of_joining")
                + "ORDER BY id ";

        // try-with-resources closes the connection, so all rows are read inside the block before
        // it ends.
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            while (rs.next()) {
                int id = rs.getInt("id");

                String name = rs.getString("name");
                String designation = rs.getString("designation");
                String contact = rs.getString("contact");
                String cnic = rs.getString("cnic");
                String address = rs.getString("address");
                // The joining date is converted through sql.getDateFormat instead of being read
                // raw.
                LocalDate doj = sql.getDateFormat(rs, "date_of_joining");

                StaffModel staff = new StaffModel(
                        id,
                        name,
                        designation,
                        contact,
                        cnic,
                        address,
                        doj);
                staff_List.add(staff);
            }
        } catch (SQLException ex) {
            // On a database error the rows read so far are still returned, possibly none, and the
            // table shows them.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return staff_List;
    }

    /**
     * The PropertyValueFactory names must match StaffModel accessors such as getClmname and
     * getClmDateJoing; a misspelt name shows empty cells without any error.
     */
    private void cellFactory() {
        TableValueFormatter formatter = new TableValueFormatter();
        TableViewSerialNo views = new TableViewSerialNo();
        // The serial column gets only a cell factory, so its numbers come from row position and
        // not from the record id.
        clmId.setCellFactory(views.new LineNumbersCellFactory<>());

        clmName.setCellValueFactory(new PropertyValueFactory("clmname"));
        clmPhone.setCellValueFactory(new PropertyValueFactory("clmphone"));
        clmCnic.setCellValueFactory(new PropertyValueFactory("clmcnic"));
        clmDateJoing.setCellValueFactory(new PropertyValueFactory("clmDateJoing"));
        // The date column is formatted after its value factory is set.
        formatter.getClmReturnValueDate(clmDateJoing);
        clmAddress.setCellValueFactory(new PropertyValueFactory("clmAddress"));
        clmDesignation.setCellValueFactory(new PropertyValueFactory("clmDesignation"));
    }

    /**
     * Order matters: the table is filled first, then the columns are bound, then the listeners and
     * button handlers are attached, so the initial fill fires no listener.
     */
    private void load() {

        refresh();
        cellFactory();
        otherVariableAction();
        Func fn = new Func(model);
        fn.getTForRead(tblStaff, "tblStaff");
        fn.getTForWrite(tblStaff, "tblStaff");
        // All six shortcut arguments are passed as null.
        hView.buttonShortcut(null, null, null, null, null, null);
    }

    private void otherVariableAction() {

        // The auto-complete popups are filled before any listener can call refresh.
        staffDetailList();

        // The end-date listener is attached only while a start date is set, so choosing an end
        // date alone never refreshes.
        InvalidationListener dpkEndDateListener = observable -> refresh();
        ChangeListener<LocalDate> dpkStartDateListener
                = (observable, oldValue, newValue) -> {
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

        // A criteria change lets searchRecord update the dependent controls before the table is
        // requeried.
        InvalidationListener cbxSearchRecordListener = observable -> {
            searchRecord.checkComboBoxVal();
            refresh();
        };
        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);
        // Listeners are detached around each programmatic reset so the defaults apply without
        // firing refresh, and a single refresh runs at the end; the end-date listener stays
        // detached, matching the now empty start date.
        btnClose.setOnAction((t) -> {

            cbxSearchRecord.valueProperty().removeListener(cbxSearchRecordListener);
            searchRecord.setDefaultCriteria();
            searchRecord.checkComboBoxVal();
            cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

            dpkStartDate.valueProperty().removeListener(dpkStartDateListener);
            dpkStartDate.setValue(null);
            dpkStartDate.valueProperty().addListener(dpkStartDateListener);

            // The start date picker is hidden unless the selected criteria item is the translated
            // "custom" entry.
            if (cbxSearchRecord.getSelectionModel().getSelectedItem() != hTrans.trans("custom")) {
                dpkStartDate.setVisible(false);

            }
            dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
            dpkEndDate.setValue(null);
            dpkEndDate.setDisable(true);
            txtName.clear();
            txtContact.clear();
            txtAddress.clear();
            txtCnic.clear();
            txtDesignation.clear();
            refresh();
        });
        // Shows the overlay, stacks a new StaffInsert form on the root, gives it the root and
        // overlay, and stores btnRefresh in the shared model where other code can reach it.
        btnAdd.setOnAction((ActionEvent t) -> {
            pane.setVisible(true);
            StaffInsert staff = new StaffInsert(model);
            view.getChildren().add(staff.getView());
            staff.root = view;
            staff.pane = pane;
            staff.view.setStyle("-fx-background-color:transparent");
            staff.hbxright.setVisible(true);
            model.setBtnRefresh(btnRefresh);
        });
        btnEdit.setOnAction((event) -> {
            edit();
        });
        btnDelete.setOnAction((event) -> {
            delete(event);
        });

        // The local name model shadows the field, so this.model is used for the loading bar and
        // report.
        btnReport.setOnAction(event -> {
            StaffModel model = tblStaff.getSelectionModel().getSelectedItem();
            if (model == null) {
                // A selected row is required, although the report is built from the whole table.
                alerts.showErrorAlert(hTrans.trans("a_title_error_report"), hTrans.trans("no_row_selected"));
            } else {
                LoadingBar loadingBar = new LoadingBar(this.model);
                view.getChildren().add(loadingBar.getView());
                // The report is generated inside the loading bar's task on the root view.
                loadingBar.task(view, () -> {
                    StaffReport report = new StaffReport(this.model);
                    report.reportGenerate(tblStaff);
                });
            }
        });
        // Refresh also reloads the auto-complete lists so new or changed values appear in the
        // popups.
        btnRefresh.setOnAction(event -> {
            refresh();
            staffDetailList();
        });
    }

    /**
     * Runs the five column queries, each on its own connection.
     */
    private void staffDetailList() {
        addressAutoFill();
        cnicAutoFill();
        contactAutoFill();
        nameAutoFill();
        designationAutoFill();
    }

    /**
     * Contacts and CNICs are read without DISTINCT, unlike address and designation, so repeated
     * values are all kept.
     */
    private void contactAutoFill() {
        SQL sql = new SQL(model);
        ArrayList<String> list;
        try (java.sql.Connection con = dbCon.getConnection()) {
            list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT contact FROM tbl_staff");

            while (rs.next()) {
                list.add(rs.getString("contact"));
            }
            // refresh is passed as the callback, so choosing a suggestion can requery the table.
            sql.setAutoList(txtContact, list, contactAutoList, this::refresh);

        } catch (SQLException ex) {
            // On failure setAutoList is not called and the popup keeps its previous entries.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void addressAutoFill() {
        SQL sql = new SQL(model);
        ArrayList<String> list;
        try (java.sql.Connection con = dbCon.getConnection()) {
            list = new ArrayList<>();
            // DISTINCT returns each address once.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(address) FROM tbl_staff");
            while (rs.next()) {
                list.add(rs.getString("address"));
            }
            sql.setAutoList(txtAddress, list, addressAutoList, this::refresh);

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void cnicAutoFill() {
        SQL sql = new SQL(model);
        ArrayList<String> list;
        try (java.sql.Connection con = dbCon.getConnection()) {
            list = new ArrayList<>();
            // Reads every CNIC value for the CNIC field's popup.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT cnic FROM tbl_staff");
            while (rs.next()) {
                list.add(rs.getString("cnic"));
            }
            sql.setAutoList(txtCnic, list, cnicAutoList, this::refresh);

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void nameAutoFill() {
        SQL sql = new SQL(model);
        ArrayList<String> list;
        try (java.sql.Connection con = dbCon.getConnection()) {
            list = new ArrayList<>();
            // Fills the name field's popup from every staff name.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT name FROM tbl_staff");
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            sql.setAutoList(txtName, list, staffAutoList, this::refresh);

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void designationAutoFill() {
        SQL sql = new SQL(model);
        ArrayList<String> list;
        try (java.sql.Connection con = dbCon.getConnection()) {
            list = new ArrayList<>();
            // DISTINCT returns each designation once.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(designation) FROM tbl_staff");
            while (rs.next()) {
                list.add(rs.getString("designation"));
            }
            sql.setAutoList(txtDesignation, list, designationAutoList, this::refresh);

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Opens StaffInsert in edit mode, filled from the selected row; an error alert is shown when
     * nothing is selected.
     */
    private void edit() {
        StaffModel song = tblStaff.getSelectionModel().getSelectedItem();
        if (song == null) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("no_row_selected"));
        } else {
            pane.setVisible(true);
            StaffInsert controller = new StaffInsert(model);
            view.getChildren().add(controller.getView());
            controller.root = view;
            controller.pane = pane;
            controller.view.setStyle("-fx-background-color:transparent");

            ObservableList<StaffModel> Selected = tblStaff.getSelectionModel().getSelectedItems();
            // The table's selection mode is not changed here, so the default single selection
            // gives one pass; with more rows selected, the last one would fill the form.
            for (StaffModel model : Selected) {
                DateTimeFormatter.ofPattern("dd/MM/yyyy");
                controller.txtName.setText(model.getClmname());
                controller.txtAddress.setText(model.getClmAddress());
                controller.txtPhone.setText(model.getClmphone());
                controller.txtCNIC.setText(model.getClmcnic());
                controller.txtDesignation.setText(model.getClmDesignation());
                controller.dpkDate.setValue(model.getClmDateJoing());
                controller.hbxright.setVisible(true);
                // IsEdit and the record id mark the form as editing an existing staff row.
                controller.IsEdit = true;
                controller.id = model.getId();
                controller.lblHader.setText(hTrans.trans("edit_staff"));
                controller.btnDiscard.setVisible(false);
                // btnRefresh is stored in the shared model, as in the add flow.
                this.model.setBtnRefresh(btnRefresh);

            }

        }
    }

    /**
     * Before deletion the staff id is checked against tasks assigned to it, tasks assigned by it,
     * expenses and invoices, in that order; the first match shows its error and stops. Only when
     * none match is the remarks form opened.
     */
    private void delete(Event event) {
        StaffModel song = tblStaff.getSelectionModel().getSelectedItem();
        if (song == null) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("no_row_selected"));
        } else {

            ObservableList<StaffModel> selected1;
            selected1 = tblStaff.getSelectionModel().getSelectedItems();
            for (StaffModel model1 : selected1) {
                try (java.sql.Connection con = dbCon.getConnection()) {
                    int staff_Id = model1.getId();
                    // The staff id is embedded in quotes inside the query text.
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_task "
                            + "WHERE asignto='" + staff_Id + "'");
                    if (rs.next()) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("delete_frist_task"));
                    } else {
                        try (java.sql.Connection con1 = dbCon.getConnection()) {
                            ResultSet rs3 = dbCon.csExecuteQuery(con1, "SELECT * FROM tbl_task "
                                    + "WHERE asignby='" + staff_Id + "'");
                            if (rs3.next()) {
                                alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("delete_frist_task"));
                            } else {
                                try (java.sql.Connection con2 = dbCon.getConnection()) {
                                    ResultSet rs1 = dbCon.csExecuteQuery(con2, "SELECT * FROM tbl_expense "
                                            + "WHERE expense_by='" + staff_Id + "'");
                                    if (rs1.next()) {
                                        alerts.showErrorAlert(hTrans.trans("a_title_error_delete"),
                                                hTrans.trans("delete_frist_expense"));
                                    } else {
                                        try (java.sql.Connection con3 = dbCon.getConnection()) {
                                            ResultSet rs2 = dbCon.csExecuteQuery(con3, "SELECT * FROM tbl_invoice "
                                                    + "WHERE sales_man_id='" + staff_Id + "'");
                                            if (rs2.next()) {
                                                alerts.showErrorAlert(hTrans.trans("a_title_error_delete"),
                                                        hTrans.trans("delete_frist_invoice"));
                                            } else {
                                                pane.setVisible(true);
                                                // The remarks form gets the root and overlay so it
                                                // can be removed and the overlay hidden after
                                                // saving.
                                                DeleteRemarksInsert controller1 = new DeleteRemarksInsert(model);

                                                controller1.details = "Staff Details";
                                                controller1.root = view;
                                                controller1.pane = pane;
                                                view.getChildren().add(controller1.getView());

                                                controller1.btnSave.setOnAction(actionEvent -> {
                                                    // Empty remarks block the delete; after that the
                                                    // user must also confirm.
                                                    if (controller1.txtRemarks.getText().isEmpty()) {
                                                        alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("must_remarks"));
                                                    } else if (alerts.showConfirmationAlert(hTrans.trans("a_title_conformation"),
                                                            hTrans.trans("delete_conformation"),
                                                            () -> event.consume())) {

                                                        try {
                                                            // The row is deleted by id, and the statement's
                                                            // connection is closed after the update.
                                                            PreparedStatement ps = dbCon.prepareStatement(
                                                                    "DELETE From tbl_staff "
                                                                    + "Where id='" + model1.getId() + "'");
                                                            ps.executeUpdate();
                                                            ps.getConnection().close();
                                                        } catch (SQLException ex) {
                                                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                                        }

                                                        // Example: with five rows and index 4, the last one,
                                                        // selected, the index steps back to 3 so a row still
                                                        // exists after the list shrinks.
                                                        int selRow2 = tblStaff.getSelectionModel().getSelectedIndex();
                                                        if (tblStaff.getSelectionModel().getSelectedIndex() == tblStaff.getItems().size() - 1) {
                                                            selRow2 = selRow2 - 1;
                                                        }

                                                        // The remarks are saved, the form is removed and the
                                                        // overlay hidden before the table is requeried.
                                                        controller1.savedDetails();
                                                        tblStaff.getSelectionModel().select(selRow2);
                                                        controller1.root.getChildren().remove(controller1.view);
                                                        controller1.pane.setVisible(false);
                                                        refresh();
                                                    }
                                                });
                                            }
                                        } catch (SQLException ex) {
                                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                        }
                                    }
                                } catch (SQLException ex) {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                            }

                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    }

                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

}
