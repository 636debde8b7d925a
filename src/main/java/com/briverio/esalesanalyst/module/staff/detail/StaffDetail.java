/*
 * Shows staff records from tbl_staff in a filterable table and opens overlay forms to add, edit
 * and delete them, plus a report. The constructor builds every control in initUI, which lays them
 * out and ends by calling load. load fills the table, binds the columns, then attaches the filter
 * listeners and button actions. Every filter change or refresh runs getStaffList again, replaces
 * the table items and restores the previous selection index. The shared back pane and root
 * StackPane are handed to each overlay, and btnRefresh is stored on the model while the add or
 * edit form is open.
 */
package com.briverio.esalesanalyst.module.staff.detail;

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
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.delete.DeleteRemarksInsert;
import com.briverio.esalesanalyst.module.staff.detail.insert.StaffInsert;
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
import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.Event;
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
 * Owns a single StackPane root: the form sits at the bottom, the dimming pane above it, and any
 * overlay form is pushed on top as a further child.
 */
public class StaffDetail {
   
    /**
     * Overlays are added to this stack as extra children, so they draw above vbxMain and the back
     * pane.
     */
    private final StackPane view;

    /**
     * Hidden by default; add, edit and delete make it visible and pass it to the overlay they
     * open.
     */
    private Pane pane;

    private VBox vbxMain;
    /**
     * Declared as Pane because the orientation callbacks assign either an HBox or a VBox. The
     * desktop branch uses its own local HBox, so on desktop this field stays null.
     */
    private Pane hbxHeader;
    /**
     * The filter bar; the hide/show button toggles its visibility, and the permission check
     * receives it as the editable area.
     */
    private Pane content;

    private JFXButton btnClose;
    private JFXButton btnRefresh;
    private JFXButton btnHideShow;

    private JFXComboBox<String> cbxSearchRecord;

    private JFXDatePicker dpkStartDate;
    private JFXDatePicker dpkEndDate;

    private JFXTextField txtName;
    private JFXTextField txtContact;
    private JFXTextField txtAddress;
    private JFXTextField txtCnic;
    private JFXTextField txtDesignation;
    private JFXTextField txtBasicPay;

    private Label lblHeader;

    private HBox hbxRight;

    private JFXButton btnAdd;
    private JFXButton btnEdit;
    private JFXButton btnReport;

    private TableView<StaffModel> tblStaff;

    private TableColumn<StaffModel, Integer> clmId;
    private TableColumn<StaffModel, String> clmName;
    private TableColumn<StaffModel, String> clmDesignation;
    private TableColumn<StaffModel, String> clmPhone;
    private TableColumn<StaffModel, String> clmCnic;
    private TableColumn<StaffModel, String> clmAddress;
    private TableColumn<StaffModel, ObjectProperty<LocalDate>> clmDateJoining;

    private JFXButton btnDelete;

    /**
     * Each popup is rebuilt whenever staffDetailList runs, and set to null again once its text
     * field stops showing.
     */
    private JFXAutoCompletePopup<String> staffAutoList;
    private JFXAutoCompletePopup<String> designationAutoList;
    private JFXAutoCompletePopup<String> cnicAutoList;
    private JFXAutoCompletePopup<String> addressAutoList;
    private JFXAutoCompletePopup<String> contactAutoList;

    private final Model model;
    private final SearchRecord searchRecord;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    /**
     * All helpers share the same model. initUI runs last and calls load, so the table is already
     * filled with data when the constructor returns.
     */
    public StaffDetail(Model model) {
        this.model = model;
        this.searchRecord = new SearchRecord(model);
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.alerts = new Alerts(model);
        this.dbCon = new DbConnection(model);
        
        view = new StackPane();
        initUI(view);
    }

    /**
     * Initialize UI controls
     */
    private void initUI(StackPane view) {
        view.getStyleClass().add("form-root");

        vbxMain = new VBox();
        vbxMain.getStyleClass().add("view-form");

        lblHeader = new Label(hTrans.trans("staff_details"));

        hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);

        btnAdd = new JFXButton(hTrans.trans("add"));
        btnEdit = new JFXButton(hTrans.trans("edit"));
        btnDelete = new JFXButton(hTrans.trans("delete"));
        btnReport = new JFXButton(hTrans.trans("report"));
        btnRefresh = new JFXButton(hTrans.trans("refresh"));
        // The up glyph marks the filter bar as expanded; the handler in load swaps it for the down
        // glyph when the bar is collapsed.
        btnHideShow = new JFXButton("˄");

        hbxRight.getChildren().addAll(btnAdd, btnEdit, btnDelete, btnReport, btnRefresh, btnHideShow);

        btnClose = new JFXButton("X");

        // The combo box and both date pickers come from SearchRecord, which also builds the date
        // clause used in getStaffList, so the controls and the query stay in step.
        cbxSearchRecord = searchRecord.getComboBoxCriteria();

        dpkStartDate = searchRecord.getStartDateCriteria();
        dpkEndDate = searchRecord.getEndDateCriteria();
        
        txtName = new JFXTextField();
        txtName.setPromptText(hTrans.trans("name"));
        txtName.setId("name");

        txtContact = new JFXTextField();
        txtContact.setPromptText(hTrans.trans("phone_no"));
        txtContact.setId("phoneNumber");

        txtAddress = new JFXTextField();
        txtAddress.setPromptText(hTrans.trans("address"));
        txtAddress.setId("address");
        
        txtCnic = new JFXTextField();
        txtCnic.setPromptText(hTrans.trans("cnic"));
        txtCnic.setId("cnic");
        
        txtDesignation = new JFXTextField();
        txtDesignation.setPromptText(hTrans.trans("designation"));
        txtDesignation.setId("designation");
        
        txtBasicPay = new JFXTextField();
        txtBasicPay.setPromptText(hTrans.trans("a_basic_pay"));
        txtBasicPay.setId("basic_pay");

        tblStaff = new TableView<>();
        tblStaff.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblStaff.setMinHeight(190.0);
        tblStaff.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblStaff, Priority.ALWAYS);

        clmId = new TableColumn(hTrans.trans("serial"));

        clmName = new TableColumn(hTrans.trans("name"));

        clmDesignation = new TableColumn(hTrans.trans("designation"));

        clmPhone = new TableColumn(hTrans.trans("phone_no"));

        clmCnic = new TableColumn<>(hTrans.trans("cnic"));

        clmAddress = new TableColumn(hTrans.trans("address"));

        clmDateJoining = new TableColumn(hTrans.trans("date_of_joining"));
        
        // The first list names all seven columns; the second leaves out the serial and
        // joining-date columns.
        new TableSettingsManager(model).initialize(
                tblStaff,
                "tblStaff",
                Arrays.asList(clmId, clmName, clmDesignation, clmPhone, clmCnic, clmAddress, clmDateJoining),
                Arrays.asList(clmName, clmDesignation, clmPhone, clmCnic, clmAddress));

        // Desktop runs use one fixed horizontal layout and hide the hide/show button. Binding
        // managed to visible removes the button's space from the header as well.
        if (Setting.DESKTOP_RUN()) {
            btnHideShow.setVisible(false);
            btnHideShow.managedProperty().bind(btnHideShow.visibleProperty());

            HBox hbxHeader = new HBox();
            hbxHeader.getStyleClass().add("header");
            hbxHeader.getChildren().addAll(lblHeader, hbxRight);

            content = new HBox();
            content.getStyleClass().add("hbx-content");
            content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtName, txtContact,
                    txtAddress, txtCnic, txtDesignation);

            vbxMain.getChildren().addAll(hbxHeader, content, tblStaff);
        } else {
            // On other platforms two layout callbacks are registered. Each clears vbxMain and
            // rebuilds the containers around the same control instances, so typed values and
            // listeners survive a switch. The first is a single row; the second stacks the fields
            // in paired rows.
            PlatformSpecific.runOnOrientationChanged(()->{
                vbxMain.getChildren().clear();

                hbxHeader = new HBox();
                hbxHeader.getStyleClass().add("header");
                hbxHeader.getChildren().addAll(lblHeader, hbxRight);

                content = new HBox();
                content.getStyleClass().add("hbx-content");
                content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtName, txtContact,
                        txtAddress, txtCnic, txtDesignation);
                vbxMain.getChildren().addAll(hbxHeader, content, tblStaff);
            }, ()->{
                // Clearing first is required because a node can have only one parent; the same
                // controls are re-added to new containers below.
                vbxMain.getChildren().clear();
                
                hbxHeader = new VBox();
                hbxHeader.getStyleClass().add("header");
                hbxHeader.getChildren().addAll(lblHeader, hbxRight);
                
                content = new VBox();
                content.getStyleClass().add("hbx-content");
                
                HBox hbxButtons = new HBox();
                hbxButtons.getStyleClass().add("field-spacing");
                HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);
                hbxButtons.getChildren().addAll(cbxSearchRecord, btnClose);
                
                HBox hbxDatePicker = new HBox();
                hbxDatePicker.getStyleClass().add("field-spacing");
                HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);
                
                HBox hbxPhone = new HBox();
                hbxPhone.getStyleClass().add("field-spacing");
                HBox.setHgrow(txtContact, Priority.ALWAYS);
                HBox.setHgrow(txtAddress, Priority.ALWAYS);
                hbxPhone.getChildren().addAll(txtContact, txtAddress);
                
                HBox hbxCNIC = new HBox();
                hbxCNIC.getStyleClass().add("field-spacing");
                HBox.setHgrow(txtCnic, Priority.ALWAYS);
                HBox.setHgrow(txtDesignation, Priority.ALWAYS);
                hbxCNIC.getChildren().addAll(txtCnic, txtDesignation);
                
                content.getChildren().addAll(hbxButtons, hbxDatePicker, txtName, hbxCNIC, hbxPhone);
                
                vbxMain.getChildren().addAll(hbxHeader, content, tblStaff);
                
                // Ties the date row's layout space to the start picker's visibility, so the whole
                // row collapses when btnClose hides that picker.
                hbxDatePicker.managedProperty().bind(dpkStartDate.visibleProperty());
            });
        }

        // Added after vbxMain in the stack, so when shown it covers the form beneath any overlay.
        pane = new Pane();
        pane.getStyleClass().add("back-pane");
        pane.setVisible(false);
        
        view.getChildren().addAll(vbxMain, pane);

        // Runs after layout and before load, with the root, the filter bar, the table and all five
        // action buttons passed in.
        hView.getUserPermissions(view, content, tblStaff, btnAdd, btnEdit, btnDelete, btnReport, btnRefresh, 9);

        load();
    }

    public StackPane getView(){
        return view;
    }

    /**
     * refresh the table to load the items
     */
    private void refresh(){
        // Saves the selected index before the items are replaced. After the reload it selects the
        // first row, then asks selectTableRow for the old index. For example, with row 4 selected,
        // a reload ends with index 4 passed back. With no selection the saved index is -1 and is
        // passed as is.
        Func fn = new Func(model);
        int tableRow = tblStaff.getSelectionModel().getSelectedIndex();

        ObservableList<StaffModel> list = getStaffList();

        tblStaff.setItems(list);

        tblStaff.getSelectionModel().selectFirst();
        fn.selectTableRow(tblStaff, tableRow);
    }

    /**
     * fetch the staff from the database
     * @return a list of staff
     */
    private ObservableList<StaffModel> getStaffList() {
        // Builds one query from the five text filters and SearchRecord's date clause, ordered by
        // id, and maps each row to a StaffModel. On SQLException the error is logged and the rows
        // read so far are returned, which may be none; an empty list shows the no_content
        // placeholder.
        ObservableList<StaffModel> staffList = FXCollections.observableArrayList();
        
        SQL sql = new SQL(model);
        String qry = "SELECT * FROM tbl_staff WHERE name LIKE" + sql.getLString(txtName)
                + "AND cnic LIKE" + sql.getLString(txtCnic)
                + "AND address LIKE" + sql.getLString(txtAddress)
                + "AND contact LIKE" + sql.getLString(txtContact)
                + "AND designation LIKE" + sql.getLString(txtDesignation)
                + searchRecord.getDateCriteria("date_of_joining") + "ORDER BY id ";

        // try-with-resources closes the connection once the loop ends, including when getString or
        // getDouble throws partway through.
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            
            while (rs.next()) {
                int id = rs.getInt("id");
                String name = rs.getString("name");
                String designation = rs.getString("designation");
                String contact = rs.getString("contact");
                String cnic = rs.getString("cnic");
                String address = rs.getString("address");
                double salary = rs.getDouble("salary");
                // The salary type is stored already translated, so edit puts this translated text
                // into the form's payment combo.
                String salaryType = hTrans.transToUrdu(rs.getString("salary_type"));
                LocalDate doj = sql.getDateFormat(rs, "date_of_joining");
                double basicPay = rs.getDouble("basic_pay");

                StaffModel staff = new StaffModel(id, name, designation, contact, cnic, address, salary, salaryType, doj, basicPay);
                staffList.add(staff);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        
        return staffList;
    }

    /**
     * set the values of table
     */
    private void cellFactory() {
        // clmId draws line numbers through its cell factory rather than reading a model value. The
        // other columns use PropertyValueFactory, which resolves a name such as "clmName" to
        // clmNameProperty() or getClmName() on StaffModel. These strings must therefore match the
        // model's accessors, or the cells stay empty.
        TableValueFormatter formatter = new TableValueFormatter();

        clmId.setCellFactory(new LineNumbersCellFactory<>());

        clmName.setCellValueFactory(new PropertyValueFactory("clmName"));
        
        clmPhone.setCellValueFactory(new PropertyValueFactory("clmPhone"));
        
        clmCnic.setCellValueFactory(new PropertyValueFactory("clmCnic"));

        clmDateJoining.setCellValueFactory(new PropertyValueFactory("clmDateJoining"));
        // The date column is given its display formatting by TableValueFormatter after its value
        // factory is set.
        formatter.getClmReturnValueDate(clmDateJoining);

        clmAddress.setCellValueFactory(new PropertyValueFactory("clmAddress"));

        clmDesignation.setCellValueFactory(new PropertyValueFactory("clmDesignation"));
    }

    /**
     * fetch tables contents and shows in the table
     */
    private void load() {
        // The managed binding is made on the first click, so from then on the collapsed bar gives
        // up its layout space instead of leaving a gap.
        btnHideShow.setOnAction((ActionEvent event) -> {
            content.managedProperty().bind(content.visibleProperty());
            if (content.isVisible()) {
                content.setVisible(false);
                btnHideShow.setText("˅");
            } else {
                content.setVisible(true);
                btnHideShow.setText("˄");
            }
        });
        // The data is loaded before the columns are bound and before any listener exists, so
        // building the filter controls never triggers an extra reload.
        refresh();
        cellFactory();
        otherVariableAction();

        hView.buttonShortcut(null, null, null, null, null, null);
    }

    private void otherVariableAction() {
        // The autocomplete lists are filled before the filter listeners are attached.
        staffDetailList();
        
        //search criteria
        InvalidationListener dpkEndDateListener = (o) -> {
            refresh();
        };

        // Choosing a start date alone runs no query unless an end date already exists. For
        // example, setting a start with the end empty enables the end picker and attaches its
        // listener, and picking an end then reloads. Clearing the start detaches the end listener
        // before nulling the end value, so that reset causes no second reload.
        ChangeListener<LocalDate> dpkStartDateListener = (ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) -> {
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

        // The "custom" choice waits for the user to pick dates instead of reloading. Every other
        // choice reloads at once, after checkComboBoxVal has run.
        InvalidationListener cbxSearchRecordListener = (o) -> {
            searchRecord.checkComboBoxVal();

            if (!cbxSearchRecord.getSelectionModel().getSelectedItem().equals(hTrans.trans("custom"))) {
                refresh();
            }
        };

        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

        // Resets every filter. Each listener is detached around its own programmatic change, so
        // the reset triggers a single refresh at the end instead of one per control. The end-date
        // listener is not re-added here; it comes back when a start date is next chosen.
        btnClose.setOnAction((ActionEvent event) -> {
            cbxSearchRecord.valueProperty().removeListener(cbxSearchRecordListener);
            searchRecord.setDefaultCriteria();
            searchRecord.checkComboBoxVal();
            cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

            dpkStartDate.valueProperty().removeListener(dpkStartDateListener);
            dpkStartDate.setValue(null);
            dpkStartDate.valueProperty().addListener(dpkStartDateListener);

            // The start picker stays visible only when the default criteria leave the combo on the
            // translated "custom" value.
            if (!Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("custom"))) {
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

        // Shows the back pane and pushes a new StaffInsert view onto the root. It then hands that
        // form the root and the pane, and stores btnRefresh on the model.
        btnAdd.setOnAction((ActionEvent event) -> {
            pane.setVisible(true);

            StaffInsert staff = new StaffInsert(model);
            view.getChildren().add(staff.getView());
            staff.root = view;
            staff.pane = pane;
            staff.view.setStyle("-fx-background-color:transparent");
            staff.hbxRight.setVisible(true);
            model.setBtnRefresh(btnRefresh);
        });

        btnEdit.setOnAction((ActionEvent t) -> edit());

        btnDelete.setOnAction(this::delete);

        // The lambda's local variable named model shadows the field, so this.model is used for the
        // helpers. A row must be selected, although the report is built from the whole table and
        // runs as a LoadingBar task on the root.
        btnReport.setOnAction((ActionEvent t) -> {
            StaffModel model = tblStaff.getSelectionModel().getSelectedItem();
            
            if (model == null) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_report"), hTrans.trans("no_row_selected"));
            } else{
                LoadingBar loadingBar = new LoadingBar(this.model);
                view.getChildren().add(loadingBar.getView());

                loadingBar.task(view, () -> {
                    StaffReport report = new StaffReport(this.model);
                    report.reportGenerate(tblStaff);
                });
            }
        });

        // Also rebuilds the autocomplete lists, so rows added or changed elsewhere appear in the
        // suggestions.
        btnRefresh.setOnAction((ActionEvent f) -> {
            refresh();
            staffDetailList();
        });
    }

    /**
     * auto fill staff details
     */
    private void staffDetailList() {
        // Each call replaces one popup and reloads its suggestions from tbl_staff.
        addressAutoFill();
        cnicAutoFill();
        contactAutoFill();
        nameAutoFill();
        designationAutoFill();
    }

    /**
     * auto fill contact number dynamically
     */
    private void contactAutoFill() {
        // Any earlier popup is emptied and replaced. Contacts are read without DISTINCT, so a
        // number shared by two staff rows is offered twice, unlike the address and designation
        // lists. refresh is passed to setAutoList as its callback.
        SQL sql = new SQL(model);

        if (contactAutoList != null) {
            contactAutoList.getSuggestions().clear();
            contactAutoList = null;
        }

        contactAutoList = new JFXAutoCompletePopup<>();

        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT contact FROM tbl_staff");

            while (rs.next()) {
                list.add(rs.getString("contact"));
            }
            
            sql.setAutoList(txtContact, list, contactAutoList, this::refresh);
            
            // Drops the reference to the popup once the field is no longer showing in the scene;
            // the next staffDetailList call creates a fresh one.
            TreeShowing.treeShowing(txtContact).addListener((observable, oldValue, showing) -> {
                if (!showing) {
                    contactAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * auto fill address dynamically
     */
    private void addressAutoFill() {
        SQL sql = new SQL(model);

        if (addressAutoList != null) {
            addressAutoList.getSuggestions().clear();
            addressAutoList = null;
        }

        addressAutoList = new JFXAutoCompletePopup<>();

        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // DISTINCT collapses repeated addresses into a single suggestion each.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(address) FROM tbl_staff");
            
            while (rs.next()) {
                list.add(rs.getString("address"));
            }
            
            sql.setAutoList(txtAddress, list, addressAutoList, this::refresh);
            
            TreeShowing.treeShowing(txtAddress).addListener((observable, oldValue, showing) -> {
                if (!showing) {
                    addressAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * auto fill CNIC dynamically
     */
    private void cnicAutoFill() {
        SQL sql = new SQL(model);
        
        if (cnicAutoList != null) {
            cnicAutoList.getSuggestions().clear();
            cnicAutoList = null;
        }
        
        cnicAutoList = new JFXAutoCompletePopup<>();
        
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // Read without DISTINCT, so every row's CNIC is added, repeats included.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT cnic FROM tbl_staff");

            while (rs.next()) {
                list.add(rs.getString("cnic"));
            }
            
            sql.setAutoList(txtCnic, list, cnicAutoList, this::refresh);
            
            TreeShowing.treeShowing(txtCnic).addListener((observable, oldValue, showing) -> {
                if (!showing) {
                    cnicAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * auto fill staff names dynamically
     */
    private void nameAutoFill() {
        SQL sql = new SQL(model);
        if (staffAutoList != null) {
            staffAutoList.getSuggestions().clear();
            staffAutoList = null;
        }

        staffAutoList = new JFXAutoCompletePopup<>();

        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // Read without DISTINCT, so every row's name is added, repeats included.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT name FROM tbl_staff");

            while (rs.next()) {
                list.add(rs.getString("name"));
            }

            sql.setAutoList(txtName, list, staffAutoList, this::refresh);

            TreeShowing.treeShowing(txtName).addListener((observable, oldValue, showing) -> {
                if (!showing) {
                    staffAutoList = null;
                }
            });

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * auto fill designations dynamically
     */
    private void designationAutoFill() {
        SQL sql = new SQL(model);
        if (designationAutoList != null) {
            designationAutoList.getSuggestions().clear();
            designationAutoList = null;
        }

        designationAutoList = new JFXAutoCompletePopup<>();

        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // DISTINCT collapses repeated designations into a single suggestion each.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(designation) FROM tbl_staff");

            while (rs.next()) {
                list.add(rs.getString("designation"));
            }

            sql.setAutoList(txtDesignation, list, designationAutoList, this::refresh);

            TreeShowing.treeShowing(txtDesignation).addListener((observable, oldValue, showing) -> {
                if (!showing) {
                    designationAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * edit selected row
     */
    private void edit() {
        // Opens the same StaffInsert overlay as add, then fills it from each selected item. With
        // one selected row the loop runs once. The amounts go through getAmtVal and toPlainString,
        // so they show digits without exponent form, for example 1000 rather than 1E+3.
        StaffModel staff = tblStaff.getSelectionModel().getSelectedItem();
        if (staff == null) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("no_row_selected"));
        } else {
            Formatter formatter1 = new Formatter();
            pane.setVisible(true);
            StaffInsert controller = new StaffInsert(model);
            view.getChildren().add(controller.getView());
            controller.root = view;
            controller.pane = pane;
            controller.view.setStyle("-fx-background-color:transparent");
            ObservableList<StaffModel> Selected = tblStaff.getSelectionModel().getSelectedItems();
            for (StaffModel model : Selected) {
                controller.txtName.setText(model.getClmName());
                controller.txtAddress.setText(model.getClmAddress());
                controller.txtPhone.setText(model.getClmPhone());
                controller.txtCNIC.setText(model.getClmCnic());
                controller.txtDesignation.setText(model.getClmDesignation());
                controller.dpkDate.setValue(model.getClmDateJoining());
                controller.txtOpeningBalance.setText(formatter1.getAmtVal(model.getSalary()).toPlainString());
                controller.cbxPayment.setValue(model.getSalaryType());
                controller.dpkDate.setValue(model.getClmDateJoining());
                controller.txtBasicPay.setText(formatter1.getAmtVal(model.getBasicPay()).toPlainString());
                controller.hbxRight.setVisible(true);
                // The flag and id mark the form as editing an existing row.
                controller.IsEdit = true;
                controller.id = model.getId();
                controller.lblHeader.setText(hTrans.trans("edit_staff"));
                controller.btnDiscard.setVisible(false);
                // Stored so the open form can reach this screen's refresh button.
                this.model.setBtnRefresh(btnRefresh);
            }
        }
    }

    /**
     * For each selected row, four lookups run in order: tasks assigned to the person, tasks
     * assigned by them, their expenses, and invoices naming them as sales man. The first match
     * shows an error and moves on to the next row, and a query failure also skips the row. Only a
     * row that passes all four opens a remarks overlay, and nothing is deleted until Save passes
     * its checks.
     */
    private void delete(Event event) {
        StaffModel staffModel = tblStaff.getSelectionModel().getSelectedItem();

        if (staffModel == null) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("no_row_selected"));
            return;
        }

        ObservableList<StaffModel> selectedItems = tblStaff.getSelectionModel().getSelectedItems();
        for (StaffModel staffItem : selectedItems) {

            int staffId = staffItem.getId();

            try (Connection con = dbCon.getConnection()) {
                // SELECT NULL only tests whether any row exists; rs.next() being true is enough to
                // block the delete.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT NULL FROM tbl_task WHERE asignto = '" + staffId + "'");

                if (rs.next()) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("delete_first_task"));
                    continue;
                }
            } catch (SQLException e) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
                continue;
            }

            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT NULL FROM tbl_task WHERE asignby = '" + staffId + "'");

                if (rs.next()) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("delete_first_task"));
                    continue;
                }
            } catch (SQLException e) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
                continue;
            }

            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT NULL FROM tbl_expense WHERE expense_by = '" + staffId + "'");

                if (rs.next()) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("delete_first_expense"));
                    continue;
                }
            } catch (SQLException e) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
                continue;
            }

            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT NULL FROM tbl_invoice WHERE sales_man_id = '" + staffId + "'");

                if (rs.next()) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("delete_first_invoice"));
                    continue;
                }
            } catch (SQLException e) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
                continue;
            }

            pane.setVisible(true);
            DeleteRemarksInsert controller1 = new DeleteRemarksInsert(model);
            // This label is passed to the remarks form as the source of the deletion.
            controller1.details = "Staff Details";
            controller1.root = view;
            controller1.pane = pane;
            view.getChildren().add(controller1.getView());

            controller1.btnSave.setOnAction((ActionEvent actionEvent) -> {
                // An empty remarks field blocks the delete and leaves the overlay open for input.
                if (controller1.txtRemarks.getText().isEmpty()) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("must_remarks"));
                } else {
                    boolean isConfirmed = alerts.showConfirmationAlert(hTrans.trans("a_title_conformation"), hTrans.trans("delete_conformation"), event::consume);

                    if (isConfirmed) {
                        try {
                            // The staff row is deleted first. If that fails, the handler returns,
                            // leaving the ledger rows and the open overlay untouched.
                            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_staff WHERE id = '" + staffItem.getId() + "'");
                            ps.executeUpdate();
                            ps.getConnection().close();
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            return;
                        }

                        try {
                            // Ledger rows for the same id are removed next. A failure here is only
                            // logged, and the overlay still closes and the table reloads.
                            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_employee_ledger WHERE employee_id = '" + staffItem.getId() + "'");
                            ps.executeUpdate();
                            ps.getConnection().close();
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }

                        // Picks the index that refresh will restore. If the deleted row was the
                        // last one, the index steps back one. For example, with 5 rows and index 4
                        // selected, 3 is selected here; refresh then reads 3, reloads 4 rows and
                        // restores index 3.
                        int selRow2 = tblStaff.getSelectionModel().getSelectedIndex();

                        if (tblStaff.getSelectionModel().getSelectedIndex() == tblStaff.getItems().size() - 1) {
                            selRow2--;
                        }

                        controller1.savedDetails();
                        tblStaff.getSelectionModel().select(selRow2);

                        // Removes the remarks overlay from the root and hides the back pane before
                        // the table is reloaded.
                        controller1.root.getChildren().remove(controller1.view);
                        controller1.pane.setVisible(false);

                        refresh();
                    }
                }
            });
        }
    }
}
