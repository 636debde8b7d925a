/*
 * Shows a searchable table of medical test records, with a footer total of the paid amounts,
 * buttons to add, edit, delete and report on records, and per-row icons for receipt and PDF
 * output. The constructor builds its helpers, then initUI lays out the controls and calls load,
 * which wires the handlers and column factories and fills the table for the first time. Each
 * refresh rebuilds the SQL query from the search fields and date criteria, creates one row model
 * per record, attaches that row's icon handlers and test links, and then recomputes the total.
 * Insert, edit, delete and detail screens are added as overlays onto the same root StackPane, and
 * the shared back pane is made visible while they are open.
 */
package com.briverio.esalesanalyst.module.hospital.medical_test;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.ReceiptBillService;
import com.jfoenix.controls.JFXAutoCompletePopup;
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
import com.briverio.esalesanalyst.helper.SearchRecord;
import com.briverio.esalesanalyst.helper.TableValueFormatter;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.table.TableSettingsManager;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.delete.DeleteRemarksInsert;
import com.briverio.esalesanalyst.module.hospital.medical_test.insert.MedicalTestInsert;
import com.briverio.esalesanalyst.module.hospital.medical_test.insert.MedicalTestParametersInsert;
import com.briverio.esalesanalyst.module.hospital.medical_test.overall.MedicalTestOverAllDetail;
import com.briverio.esalesanalyst.module.hospital.medical_test.overall.MedicalTestOverAllModel;
import com.briverio.esalesanalyst.setting.Setting;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import one.jpro.platform.treeshowing.TreeShowing;

/**
 * Screen controller that keeps every control in a field, so the layout code, the handlers and the
 * query code all reach the same instances; getView returns the root that a host container shows.
 */
public class MedicalTestDetail {

    /**
     * Root stack, with the main form at the bottom and the back pane above it; overlays and
     * loading bars are pushed on top of these at run time.
     */
    private final StackPane view;
    /**
     * pane is the shared back pane that overlays make visible; content is the search row, and it
     * is replaced with a new container each time the non-desktop orientation callbacks run.
     */
    private Pane pane, vbxHeader, content;
    private VBox vbxMain;
    private Label lblHeader;
    public JFXButton btnAdd;
    private JFXButton btnEdit, btnReport, btnTestDetailReport, btnDelete, btnRefresh;
    private JFXButton btnClose;
    private JFXComboBox<String> cbxSearchRecord;
    private JFXDatePicker dpkStartDate, dpkEndDate;
    private JFXTextField txtSearchByTestNo, txtSearchByDoctor, txtSearchByPatientName, txtSearchByPhoneNo;
    private JFXCheckBox chkShowHeader;
    private HBox hbxRight, hbxRightContent;
    private TableView<MedicalTestDetailModel> tblMedicalTest;
    private TableColumn<MedicalTestDetailModel, Integer> clmSerialNo, clmMedicalTestNo;
    private TableColumn<MedicalTestDetailModel, String> clmMrNo, clmDoctorName, clmPatientName;
    private TableColumn<MedicalTestDetailModel, ObjectProperty<LocalDate>> clmDate;
    private TableColumn<MedicalTestDetailModel, Double> clmPayable, clmPaid;
    private TableColumn<MedicalTestDetailModel, VBox> clmTests;
    private TableColumn<MedicalTestDetailModel, MaterialDesignIconView> clmPrint, clmReport, clmTestDetailReport;
    /**
     * Shows the sum of the paid column over the rows currently listed; getTotal sets it after
     * every refresh.
     */
    Label lblTotal;
    /**
     * Each popup is created again whenever its matching fill method runs, and it is set to null
     * once its text field stops showing.
     */
    private JFXAutoCompletePopup<String> testNoAutoList, doctorAutoList, patientAutoList, phoneNoAutoList;
    private final Model model;
    private final SearchRecord searchRecord;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    /**
     * The helpers are built before initUI because the layout code already uses translations, the
     * search-record controls and the database helper.
     */
    public MedicalTestDetail(Model model) {
        this.model = model;
        this.searchRecord = new SearchRecord(model);
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.alerts = new Alerts(model);
        this.dbCon = new DbConnection(model);
        view = new StackPane();
        initUI(view);
    }

    private void initUI(StackPane view) {
        view.getStyleClass().add("form-root");
        vbxMain = new VBox();
        vbxMain.getStyleClass().add("view-form");
        lblHeader = new Label(hTrans.trans("medical_test_detail"));
        hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        btnAdd = new JFXButton(hTrans.trans("add"));
        btnEdit = new JFXButton(hTrans.trans("edit"));
        btnDelete = new JFXButton(hTrans.trans("delete"));
        btnReport = new JFXButton(hTrans.trans("report"));
        btnRefresh = new JFXButton(hTrans.trans("refresh"));
        // The field is declared lower down in the class; its text flips between the up and down
        // arrows in the handler set up in load.
        btnHideShow = new JFXButton("˄");
        hbxRight.getChildren().addAll(btnAdd, btnEdit, btnDelete, btnReport, btnRefresh, btnHideShow);
        btnClose = new JFXButton("X");
        // The combo box and both date pickers come from the SearchRecord helper, and the same
        // helper later supplies the date condition appended to the list query.
        cbxSearchRecord = searchRecord.getComboBoxCriteria();
        dpkStartDate = searchRecord.getStartDateCriteria();
        dpkEndDate = searchRecord.getEndDateCriteria();
        txtSearchByTestNo = new JFXTextField();
        txtSearchByTestNo.setPromptText(hTrans.trans("medical_test_no"));
        txtSearchByTestNo.setId("id");
        txtSearchByDoctor = new JFXTextField();
        txtSearchByDoctor.setPromptText(hTrans.trans("doctor_name"));
        txtSearchByDoctor.setId("name");
        txtSearchByPatientName = new JFXTextField();
        txtSearchByPatientName.setPromptText(hTrans.trans("patient_name"));
        txtSearchByPatientName.setId("name");
        txtSearchByPhoneNo = new JFXTextField();
        txtSearchByPhoneNo.setPromptText(hTrans.trans("phone_no"));
        txtSearchByPhoneNo.setId("id");
        hbxRightContent = new HBox();
        hbxRightContent.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRightContent, Priority.ALWAYS);
        chkShowHeader = new JFXCheckBox();
        chkShowHeader.setText(hTrans.trans("show_header"));
        // Checked by default; its state is read only when a test detail report is generated from a
        // row icon.
        chkShowHeader.setSelected(true);
        hbxRightContent.getChildren().addAll(chkShowHeader);
        tblMedicalTest = new TableView<>();
        // The table menu button lets the user show or hide columns at run time.
        tblMedicalTest.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblMedicalTest, Priority.ALWAYS);
        clmSerialNo = new TableColumn<>(hTrans.trans("serial"));
        clmMedicalTestNo = new TableColumn<>(hTrans.trans("medical_test_no"));
        clmMrNo = new TableColumn<>(hTrans.trans("mr_no"));
        clmDate = new TableColumn<>(hTrans.trans("date"));
        clmDoctorName = new TableColumn<>(hTrans.trans("doctor_name"));
        clmPatientName = new TableColumn<>(hTrans.trans("patient_name"));
        clmPayable = new TableColumn<>(hTrans.trans("payable"));
        clmPaid = new TableColumn<>(hTrans.trans("paid"));
        clmTests = new TableColumn<>(hTrans.trans("tests"));
        clmPrint = new TableColumn<>(hTrans.trans("print"));
        clmReport = new TableColumn<>(hTrans.trans("report"));
        clmTestDetailReport = new TableColumn<>(hTrans.trans("test_report"));
        // The settings manager receives all twelve columns, plus a separate list holding only the
        // MR number, doctor and patient columns.
        new TableSettingsManager(model).initialize(tblMedicalTest, "tblMedicalTest", Arrays.asList(clmSerialNo, clmMedicalTestNo, clmMrNo, clmDate, clmDoctorName, clmPatientName, clmPayable, clmPaid, clmTests, clmPrint, clmReport, clmTestDetailReport), Arrays.asList(clmMrNo, clmDoctorName, clmPatientName));
        HBox hbxFooter = new HBox();
        hbxFooter.getStyleClass().add("hbxFooter");
        Label lblTotalHeading = new Label(hTrans.trans("total"));
        lblTotalHeading.setMinWidth(Region.USE_PREF_SIZE);
        lblTotalHeading.getStyleClass().add("size_22");
        lblTotal = new Label();
        lblTotal.setMinWidth(Region.USE_PREF_SIZE);
        lblTotal.getStyleClass().add("size_22");
        hbxFooter.getChildren().addAll(lblTotalHeading, lblTotal);
        // The desktop gets one fixed horizontal layout. The hide/show button is hidden there, and
        // its managed flag follows its visibility, so it also takes up no space.
        if (Setting.DESKTOP_RUN()) {
            btnHideShow.setVisible(false);
            btnHideShow.managedProperty().bind(btnHideShow.visibleProperty());
            Pane hbxHeader = new HBox();
            hbxHeader.getStyleClass().add("header");
            hbxHeader.getChildren().addAll(lblHeader, hbxRight);
            content = new HBox();
            content.getStyleClass().add("hbx-content");
            content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtSearchByTestNo, txtSearchByDoctor, txtSearchByPatientName, txtSearchByPhoneNo, hbxRightContent);
            vbxMain.getChildren().addAll(hbxHeader, content, tblMedicalTest, hbxFooter);
        } else {
            // Each orientation callback first clears the main box and then builds a new header and
            // search container. Because of this, the content field always points at the layout
            // built most recently, and the hide/show handler binds that container on every click.
            PlatformSpecific.runOnOrientationChanged(
                    () -> {
                        vbxMain.getChildren().clear();
                        vbxHeader = new HBox();
                        vbxHeader.getStyleClass().add("header");
                        vbxHeader.getChildren().addAll(lblHeader, hbxRight);
                        content = new HBox();
                        content.getStyleClass().add("hbx-content");
                        content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtSearchByTestNo, txtSearchByDoctor, txtSearchByPatientName, txtSearchByPhoneNo, hbxRightContent);
                        vbxMain.getChildren().addAll(vbxHeader, content, tblMedicalTest, hbxFooter);
                    },
                    () -> {
                        // This second layout stacks the search controls in rows: combo box with
                        // the close button, the two date pickers, the test number field, then the
                        // remaining text fields with the header check box.
                        vbxMain.getChildren().clear();
                        vbxHeader = new VBox();
                        vbxHeader.getStyleClass().add("header");
                        vbxHeader.getChildren().addAll(lblHeader, hbxRight);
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
                        HBox hbxSearchBy = new HBox();
                        hbxSearchBy.getStyleClass().add("field-spacing");
                        HBox.setHgrow(txtSearchByTestNo, Priority.ALWAYS);
                        HBox.setHgrow(txtSearchByDoctor, Priority.ALWAYS);
                        HBox.setHgrow(txtSearchByPatientName, Priority.ALWAYS);
                        HBox.setHgrow(txtSearchByPhoneNo, Priority.ALWAYS);
                        HBox.setHgrow(hbxRightContent, Priority.ALWAYS);
                        hbxSearchBy.getChildren().addAll(txtSearchByDoctor, txtSearchByPatientName, txtSearchByPhoneNo, hbxRightContent);
                        content.getChildren().addAll(hbxButtons, hbxDatePicker, txtSearchByTestNo, hbxSearchBy);
                        vbxMain.getChildren().addAll(vbxHeader, content, tblMedicalTest, hbxFooter);
                        // The date row collapses while the start date picker is hidden, so a
                        // non-custom period leaves no empty gap.
                        hbxDatePicker.managedProperty().bind(dpkStartDate.visibleProperty());
                    });
        }
        // The back pane starts hidden. The edit, delete, detail and test-link handlers make it
        // visible before they add their overlay.
        pane = new Pane();
        pane.getStyleClass().add("back-pane");
        pane.setVisible(false);
        view.getChildren().addAll(vbxMain, pane);

        // The buttons, the search area, the footer and the table go to the permission helper
        // before load attaches any handler.
        hView.getUserPermissions(view, content, hbxFooter, tblMedicalTest, btnAdd, btnEdit, btnDelete, btnReport, btnRefresh, 17);
        load();
    }

    public StackPane getView() {
        return view;
    }

    /**
     * The order is: handlers and autocomplete lists, then column factories, then the first data
     * load, then the input restriction on the test number field.
     */
    private void load() {
        btnHideShow.setOnAction(e -> {
            // Managed is bound to visible on every click, so the hidden search row gives up its
            // space. Binding again also picks up a content container that was replaced by an
            // orientation change since the last click.
            content.managedProperty().bind(content.visibleProperty());
            if (content.isVisible()) {
                content.setVisible(false);
                btnHideShow.setText("˅");
            } else {
                content.setVisible(true);
                btnHideShow.setText("˄");
            }
        });
        otherVariableActions();
        cellFactory();
        refresh();
        restrictTextFields();
        hView.buttonShortcut(null,
                null,
                null,
                null,
                null,
                null
        );
    }

    /**
     * Only the test number field is restricted, because the list query compares it to a numeric
     * id. The doctor, patient and phone fields go through LIKE matches instead.
     */
    private void restrictTextFields() {
        InputRestrict input = new InputRestrict();
        txtSearchByTestNo.addEventFilter(KeyEvent.KEY_TYPED, input.numeric_validation());
    }

    /**
     * Clears and drops any earlier popup, then loads every test id into a new popup bound to the
     * test number field. Choosing a suggestion calls refresh. When the field leaves the scene, its
     * listener sets the popup back to null.
     */
    private void testNoAutoFill() {
        SQL sql = new SQL(model);
        if (testNoAutoList != null) {
            testNoAutoList.getSuggestions().clear();
            testNoAutoList = null;
        }
        testNoAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // The query has no filter or DISTINCT, so every medical test id becomes a suggestion.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_medical_test");
            while (rs.next()) {
                list.add(rs.getString("id"));
            }
            sql.setAutoList(txtSearchByTestNo, list, testNoAutoList, this::refresh);
            TreeShowing.treeShowing(txtSearchByTestNo).addListener((observable, oldValue, showing) -> {
                if (!showing) {
                    testNoAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Uses the same pattern as testNoAutoFill, but the suggestions are the distinct, non-empty
     * doctor names stored on medical test records.
     */
    private void doctorAutoFill() {
        SQL sql = new SQL(model);
        if (doctorAutoList != null) {
            doctorAutoList.getSuggestions().clear();
            doctorAutoList = null;
        }
        doctorAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(doctor_name) FROM tbl_medical_test WHERE doctor_name != ''");
            while (rs.next()) {
                list.add(rs.getString("doctor_name"));
            }
            sql.setAutoList(txtSearchByDoctor, list, doctorAutoList, this::refresh);
            TreeShowing.treeShowing(txtSearchByDoctor).addListener((observable, oldValue, showing) -> {
                if (!showing) {
                    doctorAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Patient suggestions come from all customers with a non-empty name, including customers who
     * have no medical test yet.
     */
    private void patientAutoFill() {
        SQL sql = new SQL(model);
        if (patientAutoList != null) {
            patientAutoList.getSuggestions().clear();
            patientAutoList = null;
        }
        patientAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(name) FROM tbl_customer WHERE name != ''");
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            sql.setAutoList(txtSearchByPatientName, list, patientAutoList, this::refresh);
            TreeShowing.treeShowing(txtSearchByPatientName).addListener((observable, oldValue, showing) -> {
                if (!showing) {
                    patientAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Phone suggestions come from all customers with a non-empty phone, including customers who
     * have no medical test yet.
     */
    private void phoneNoAutoFill() {
        SQL sql = new SQL(model);
        if (phoneNoAutoList != null) {
            phoneNoAutoList.getSuggestions().clear();
            phoneNoAutoList = null;
        }
        phoneNoAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(phone) FROM tbl_customer WHERE phone != ''");
            while (rs.next()) {
                list.add(rs.getString("phone"));
            }
            sql.setAutoList(txtSearchByPhoneNo, list, phoneNoAutoList, this::refresh);
            TreeShowing.treeShowing(txtSearchByPhoneNo).addListener((observable, oldValue, showing) -> {
                if (!showing) {
                    phoneNoAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Remembers the selected index, swaps in a freshly queried list, selects the same index again,
     * then updates the footer total. A row removed by delete therefore leaves the selection on
     * whatever row now sits at that position.
     */
    private void refresh() {
        Func fn = new Func(model);
        int tableRow = tblMedicalTest.getSelectionModel().getSelectedIndex();
        ObservableList<MedicalTestDetailModel> list = getOrderList();
        tblMedicalTest.setItems(list);
        fn.selectTableRow(tblMedicalTest, tableRow);
        getTotal();
    }

    /**
     * Builds one query from the doctor, patient and phone LIKE filters, the date criteria and an
     * optional exact test number. It then turns each result row into a table model that carries
     * its test links and its three action icons.
     */
    private ObservableList<MedicalTestDetailModel> getOrderList() {
        ObservableList<MedicalTestDetailModel> list = FXCollections.observableArrayList();
        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {
            // The customer and detail tables are left-joined, so COUNT and SUM work per test
            // record. A test with no detail lines gets a count of 0 and a NULL sum, which
            // getDouble reads as 0.
            String query = "SELECT mt.id, c.id AS mr_no, mt.doctor_name, c.name AS patient_name, c.address, c.phone, c.cnic, COUNT(mtd.id) AS no_of_item, SUM(mtd.price) AS total, mt.discount_in_per, mt.discount_in_rs, mt.paid, mt.date, mt.inv_time FROM tbl_medical_test AS mt LEFT JOIN tbl_customer AS c ON mt.patient_id = c.id LEFT JOIN tbl_medical_test_detail AS mtd ON mt.id = mtd.medical_test_id WHERE mt.doctor_name LIKE" + sql.getLString(txtSearchByDoctor) + "AND c.name LIKE" + sql.getLString(txtSearchByPatientName) + "AND c.phone LIKE" + sql.getLString(txtSearchByPhoneNo) + searchRecord.getDateCriteria("mt.date");
            // Only plain digits go into the query, pasted text may bypass the key filter
            if (txtSearchByTestNo.getText().matches("\\d+")) {
                query += " AND mt.id = " + txtSearchByTestNo.getText();
            }
            // Grouping by the test id yields one table row per medical test record, however many
            // detail lines it has.
            query += " GROUP BY mt.id, c.id, mt.doctor_name, c.name, c.address, c.phone, mt.discount_in_per, mt.discount_in_rs, mt.paid, mt.date";
            ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {
                int medicalTestId = rs.getInt("id");
                String mrNo = rs.getString("mr_no");
                LocalDate date = sql.getDateFormat(rs, "date");
                Time invTime = rs.getTime("inv_time");
                String doctorName = rs.getString("doctor_name");
                String patientName = rs.getString("patient_name");
                String patientAddress = rs.getString("address");
                String patientPhoneNo = rs.getString("phone");
                String patientCNIC = rs.getString("cnic");
                double total = rs.getDouble("total");
                double paid = rs.getDouble("paid");
                // The cell holds live hyperlinks. On the web, on Android, or while a financial
                // year is being viewed, the box ignores the mouse and focus, so the test-parameter
                // editor cannot be opened.
                VBox vbxTests = new VBox();
                vbxTests.setAlignment(Pos.CENTER);
                if (Setting.WEB_RUN || model.getIsViewFinancialYear() || Setting.ANDROID_RUN()) {
                    vbxTests.setMouseTransparent(true);
                    vbxTests.setFocusTraversable(false);
                }
                // Runs one extra query per record, on its own connection, while the outer result
                // set is still open.
                vbxTests.getChildren().addAll(getMedicalTestsList(medicalTestId, date, patientName));
                int noOfItem = rs.getInt("no_of_item");
                double discountInPer = rs.getDouble("discount_in_per");
                double discountInRs = rs.getDouble("discount_in_rs");
                MaterialDesignIconView btnPrint = new MaterialDesignIconView(MaterialDesignIcon.PRINTER);
                MaterialDesignIconView btnReport = new MaterialDesignIconView(MaterialDesignIcon.FILE_PDF);
                MaterialDesignIconView btnTestDetailReport = new MaterialDesignIconView(MaterialDesignIcon.FILE_PDF_BOX);
                MedicalTestDetailModel testDetailModel = new MedicalTestDetailModel(medicalTestId, mrNo, date, invTime, doctorName, patientName, patientAddress, patientPhoneNo, patientCNIC, total, paid, vbxTests, btnPrint, btnReport, btnTestDetailReport, noOfItem, discountInPer, discountInRs);
                list.add(testDetailModel);
                // The receipt is built from the table selection inside createReportBill, not from
                // the values captured for this row.
                btnPrint.setOnMouseClicked(e -> {
                    LoadingBar loadingBar = new LoadingBar(model);
                    view.getChildren().add(loadingBar.getView());
                    loadingBar.task(view, this::createReportBill);
                });
                btnReport.setOnMouseClicked(e -> {
                    // Here the local model is the selected row and hides the field, so the
                    // screen's Model is reached as this.model.
                    MedicalTestDetailModel model = tblMedicalTest.getSelectionModel().getSelectedItem();
                    if (model == null) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_report"), hTrans.trans("no_row_selected"));
                    } else {
                        LoadingBar progressBar = new LoadingBar(this.model);
                        view.getChildren().add(progressBar.getView());
                        progressBar.task(view, () -> {
                            MedicalTestReport report = new MedicalTestReport(this.model, tblMedicalTest);
                            report.reportGenerate();
                        });
                    }
                });
                btnTestDetailReport.setOnMouseClicked(e -> {
                    MedicalTestDetailModel selectedRow = tblMedicalTest.getSelectionModel().getSelectedItem();
                    if (selectedRow == null) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_report"), hTrans.trans("no_row_selected"));
                    } else {
                        LoadingBar progressBar = new LoadingBar(model);
                        view.getChildren().add(progressBar.getView());
                        progressBar.task(view, () -> {
                            // The header check box is read when the task runs, not when the row
                            // was built.
                            TestDetailReport report = new TestDetailReport(model, selectedRow, chkShowHeader.isSelected());
                            report.reportGenerate();
                        });
                    }
                });
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * Returns one hyperlink per detail line of the given test, labelled with the lab test name.
     * Clicking a link opens the parameter editor, pre-filled with the date, patient name,
     * description and remarks captured here.
     */
    private Collection<? extends Node> getMedicalTestsList(int medicalTestId, LocalDate date, String patientName) {
        SQL sql = new SQL(model);
        List<Hyperlink> testList = new ArrayList<>();
        String query = "SELECT lt.name, lt.description, mtd.remarks FROM tbl_medical_test_detail AS mtd LEFT JOIN tbl_lab_test AS lt ON mtd.test_id = lt.id WHERE mtd.medical_test_id = " + medicalTestId;
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {
                String testName = rs.getString("name");
                String testDescription = rs.getString("description");
                String remarks = rs.getString("remarks");
                Hyperlink lnkTestName = new Hyperlink(testName);
                testList.add(lnkTestName);
                lnkTestName.setOnAction(event -> {
                    MedicalTestParametersInsert parametersInsert = new MedicalTestParametersInsert(model);
                    // Lists the parameter rows of the lab test with this name, each left-joined to
                    // the result saved for this medical test. If no results are saved yet, every
                    // parameter is listed with a null result. Otherwise only the parameters that
                    // have saved results are listed. For example, with parameters A, B and C and
                    // saved results for A and C, only A and C appear.
                    String query1 = "SELECT ltd.test, mtdp.result, ltd.unit, ltd.low_range, ltd.high_range, ltd.sub_heading "
                            + "FROM tbl_lab_test_detail AS ltd "
                            + "LEFT JOIN tbl_lab_test AS lt ON ltd.lab_test_id = lt.id "
                            + "LEFT JOIN tbl_medical_test_detail_parameters AS mtdp ON ltd.lab_test_id = mtdp.lab_test_id AND mtdp.lab_test_detail_id = ltd.id AND mtdp.medical_test_id = "+ medicalTestId +" "
                            + "WHERE lt.name = "+ sql.getPString(testName) +" "
                            + "AND ("
                            + "        NOT EXISTS (SELECT 1 "+
                            "FROM tbl_medical_test_detail_parameters "+
                            "WHERE lab_test_id = ltd.lab_test_id AND medical_test_id = "+ medicalTestId +") "
                            + "        OR "
                            + "        ltd.id IN (SELECT lab_test_detail_id FROM tbl_medical_test_detail_parameters WHERE lab_test_id = ltd.lab_test_id AND medical_test_id = "+ medicalTestId +") "
                            + "    )";
                    try (Connection con2 = dbCon.getConnection()) {
                        ResultSet rs1 = dbCon.csExecuteQuery(con2, query1);
                        while (rs1.next()) {
                            String test = rs1.getString("test");
                            String result = rs1.getString("result");
                            String unit = rs1.getString("unit");
                            String lowRange = rs1.getString("low_range");
                            String highRange = rs1.getString("high_range");
                            String subHeading = rs1.getString("sub_heading");
                            // Each parameter becomes one editable row in the editor's table, and a
                            // null result means the value has not been entered yet.
                            parametersInsert.textFieldInsideTable(test, result, unit, lowRange, highRange, subHeading);
                        }
                    } catch (SQLException ex1) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex1);
                    }
                    // The editor's flags and fields are set before its view is pushed onto the
                    // root stack. The editor also gets the back pane and the root, so it can
                    // remove itself later.
                    parametersInsert.isEditDetails = true;
                    pane.setVisible(true);
                    parametersInsert.isEdit = true;
                    parametersInsert.view.setStyle("-fx-background-color:transparent");
                    parametersInsert.pane = pane;
                    parametersInsert.root = view;
                    parametersInsert.lblHeader.setText(hTrans.trans("mc_edit_medical_test_parameters_cm"));
                    parametersInsert.editId = medicalTestId;
                    parametersInsert.dpkDate.setValue(date);
                    parametersInsert.txtTestName.setText(testName);
                    parametersInsert.txtPatientName.setText(patientName);
                    parametersInsert.txtDescription.setText(testDescription);
                    parametersInsert.txtRemarks.setText(remarks);
                    parametersInsert.hbxRight.setVisible(true);
                    parametersInsert.btnDiscard.setVisible(false);
                    view.getChildren().add(parametersInsert.getView());
                    // Registers this screen's refresh button with the shared Model before control
                    // passes to the editor.
                    model.setBtnRefresh(btnRefresh);
                });
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return testList;
    }

    /**
     * Binds each column to its row-model property. The payable column is the only one computed
     * here instead of being read from the model.
     */
    private void cellFactory() {
        TableValueFormatter formatter = new TableValueFormatter();
        // The serial column numbers rows by their position on screen, not by any stored value.
        clmSerialNo.setCellFactory(new LineNumbersCellFactory<>());
        // Each string names a property of MedicalTestDetailModel that PropertyValueFactory looks
        // up by reflection. A name that does not match shows empty cells instead of failing.
        clmMedicalTestNo.setCellValueFactory(new PropertyValueFactory<>("id"));
        clmMrNo.setCellValueFactory(new PropertyValueFactory<>("mrNo"));
        clmDate.setCellValueFactory(new PropertyValueFactory<>("date"));
        formatter.getClmReturnValueDate(clmDate);
        clmDoctorName.setCellValueFactory(new PropertyValueFactory<>("doctorName"));
        clmPatientName.setCellValueFactory(new PropertyValueFactory<>("patientName"));
        // Payable applies the percentage discount first and then the fixed discount. For example,
        // total 2000 with 10% gives 1800, and minus 50 gives 1750. putFooterValues repeats this
        // formula, so the two must change together.
        clmPayable.setCellValueFactory(cellData -> new SimpleObjectProperty<>(cellData.getValue().getTotal() * (100 - cellData.getValue().getDiscountInPer()) / 100 - cellData.getValue().getDiscountInRs()));
        formatter.getClmReturnValueAmount(clmPayable);
        clmPaid.setCellValueFactory(new PropertyValueFactory<>("paid"));
        clmTests.setCellValueFactory(new PropertyValueFactory<>("vbxTests"));
        clmPrint.setCellValueFactory(new PropertyValueFactory<>("print"));
        clmReport.setCellValueFactory(new PropertyValueFactory<>("report"));
        clmTestDetailReport.setCellValueFactory(new PropertyValueFactory<>("testReport"));
    }

    /**
     * Assigned in initUI; the handler set in load toggles the search row's visibility.
     */
    private JFXButton btnHideShow;

    /**
     * Loads the four suggestion lists, then wires the date pickers, the period combo box, the
     * reset button and every toolbar and table action.
     */
    private void otherVariableActions() {
        testNoAutoFill();
        doctorAutoFill();
        patientAutoFill();
        phoneNoAutoFill();
        // Refreshes on any change of the end date. It is attached only while a start date is set.
        InvalidationListener dpkEndDateListener = observable -> {
            refresh();
        };
        // A new start date refreshes right away only when an end date already exists. Clearing the
        // start date removes the end-date listener before the end date is cleared, so clearing
        // does not cause an extra refresh. For example, picking a start date with no end date just
        // enables the end picker, and the refresh comes when the end date is chosen.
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
        // Lets the helper react to the chosen period, then refreshes, except for the custom
        // period, which waits for the date pickers to supply the range.
        InvalidationListener cbxSearchRecordListener = observable -> {
            searchRecord.checkComboBoxVal();
            if (!cbxSearchRecord.getSelectionModel().getSelectedItem().equals(hTrans.trans("custom"))) {
                refresh();
            }
        };
        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);
        // Each listener is detached while its control is reset and attached again afterwards. This
        // prevents one refresh per reset step, so the single refresh at the end runs with every
        // criterion already back at its default.
        btnClose.setOnAction(event -> {
            cbxSearchRecord.valueProperty().removeListener(cbxSearchRecordListener);
            searchRecord.setDefaultCriteria();
            searchRecord.checkComboBoxVal();
            cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);
            dpkStartDate.valueProperty().removeListener(dpkStartDateListener);
            dpkStartDate.setValue(null);
            dpkStartDate.valueProperty().addListener(dpkStartDateListener);
            if (!Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("custom"))) {
                dpkStartDate.setVisible(false);
            }
            // The end-date listener stays detached, matching the state after a start date is
            // cleared; choosing a new start date attaches it again.
            dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
            dpkEndDate.setValue(null);
            dpkEndDate.setDisable(true);
            txtSearchByTestNo.clear();
            txtSearchByDoctor.clear();
            txtSearchByPatientName.clear();
            txtSearchByPhoneNo.clear();
            refresh();
        });
        // Opens the insert overlay on the root stack and hands it the root and back pane, so it
        // can close itself later.
        btnAdd.setOnAction(event -> {
            MedicalTestInsert testInsert = new MedicalTestInsert(model);
            view.getChildren().add(testInsert.getView());
            testInsert.root = view;
            testInsert.pane = pane;
            model.setBtnRefresh(btnRefresh);
        });
        btnEdit.setOnAction(event -> {
            // The local model is the selected row and hides the field, so the Model is reached as
            // this.model below.
            MedicalTestDetailModel model = tblMedicalTest.getSelectionModel().getSelectedItem();
            if (model == null) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("no_row_selected"));
            } else {
                MedicalTestInsert testInsert = new MedicalTestInsert(this.model);
                view.getChildren().add(testInsert.getView());
                testInsert.lblHeader.setText(hTrans.trans("mc_edit_medical_test_cm"));
                testInsert.root = view;
                testInsert.pane = pane;
                testInsert.isEdit = true;
                pane.setVisible(true);
                // If several rows are selected, the loop leaves the last one's id as the number to
                // edit. These fields are set after the overlay is added to the stack.
                ObservableList<MedicalTestDetailModel> sel = tblMedicalTest.getSelectionModel().getSelectedItems();
                for (MedicalTestDetailModel model1 : sel) {
                    testInsert.medicalTestNo = model1.getId();
                }
                this.model.setBtnRefresh(btnRefresh);
            }
        });
        // A double click opens the overall detail overlay. With several rows selected, the header
        // and the test number come from the last one.
        tblMedicalTest.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                ObservableList<MedicalTestDetailModel> selectedItems = tblMedicalTest.getSelectionModel().getSelectedItems();
                if (selectedItems.isEmpty()) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("no_row_selected"));
                } else {
                    pane.setVisible(true);
                    MedicalTestOverAllDetail testOverAllDetail = new MedicalTestOverAllDetail(model);
                    view.getChildren().add(testOverAllDetail.getView());
                    testOverAllDetail.root = view;
                    testOverAllDetail.pane = pane;
                    for (MedicalTestDetailModel selectedItem : selectedItems) {
                        testOverAllDetail.medicalTestNo = selectedItem.getId();
                        testOverAllDetail.lblHeader.setText(hTrans.trans("medical_test_detail") + " : " + selectedItem.getId());
                    }
                }
            }
        });
        // Besides reloading the rows, it rebuilds all four suggestion lists, so doctors, patients
        // and phones added since the last load become suggestions.
        btnRefresh.setOnAction(event -> {
            refresh();
            testNoAutoFill();
            doctorAutoFill();
            patientAutoFill();
            phoneNoAutoFill();
        });
        btnDelete.setOnAction(event -> {
            // One remarks overlay is opened per selected row. Each captures its own test number,
            // so each save deletes only its own record.
            ObservableList<MedicalTestDetailModel> selectedRow = tblMedicalTest.getSelectionModel().getSelectedItems();
            if (selectedRow.isEmpty()) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("no_row_selected"));
            } else {
                for (MedicalTestDetailModel model : selectedRow) {
                    int testNo = model.getId();
                    pane.setVisible(true);
                    DeleteRemarksInsert deleteRemarksInsert = new DeleteRemarksInsert(this.model);
                    view.getChildren().add(deleteRemarksInsert.getView());
                    deleteRemarksInsert.root = view;
                    deleteRemarksInsert.pane = pane;
                    deleteRemarksInsert.txtRemarks.requestFocus();
                    deleteRemarksInsert.details = hTrans.trans("medical_test_detail");
                    deleteRemarksInsert.btnSave.setOnAction(e -> {
                        // Remarks are required, and an empty remarks field stops the delete before
                        // the confirmation is shown.
                        if (deleteRemarksInsert.txtRemarks.getText().isEmpty()) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("must_remarks"));
                        } else {
                            if (alerts.showConfirmationAlert(hTrans.trans("a_title_conformation"), hTrans.trans("delete_conformation"), event::consume)) {
                                try {
                                    // The remarks are saved before the record, its detail lines
                                    // and its parameter results are deleted. Each delete uses its
                                    // own statement, whose connection is closed right after use.
                                    deleteRemarksInsert.savedDetails();
                                    //Delete from tbl_medical_test
                                    PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_medical_test WHERE id=?");
                                    ps.setInt(1, testNo);
                                    ps.executeUpdate();
                                    ps.getConnection().close();
                                    //Delete from tbl_medical_test_detail
                                    PreparedStatement ps1 = dbCon.prepareStatement("DELETE FROM tbl_medical_test_detail WHERE medical_test_id=?");
                                    ps1.setInt(1, testNo);
                                    ps1.executeUpdate();
                                    ps1.getConnection().close();
                                    //Delete from tbl_medical_test_detail_parameters
                                    PreparedStatement ps2 = dbCon.prepareStatement("DELETE FROM tbl_medical_test_detail_parameters WHERE medical_test_id=?");
                                    ps2.setInt(1, testNo);
                                    ps2.executeUpdate();
                                    ps2.getConnection().close();
                                } catch (SQLException ex) {
                                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                                // When the deleted row was the last one, the selection moves up by
                                // one. For example, with five rows and index 4 deleted, index 3 is
                                // selected, and refresh keeps that index after reloading. Deleting
                                // index 2 keeps index 2, which then shows the row that used to be
                                // below it.
                                int selRow = tblMedicalTest.getSelectionModel().getSelectedIndex();
                                if (tblMedicalTest.getSelectionModel().getSelectedIndex() == tblMedicalTest.getItems().size()
                                        - 1) {
                                    selRow--;
                                }
                                tblMedicalTest.getSelectionModel().select(selRow);
                                deleteRemarksInsert.root.getChildren().remove(deleteRemarksInsert.view);
                                deleteRemarksInsert.pane.setVisible(false);
                                refresh();
                            }
                        }
                    });
                }
            }
        });
        // A selected row is required, but the report is given the whole table and the period and
        // date controls, not that row.
        btnReport.setOnAction(event -> {
            MedicalTestDetailModel model = tblMedicalTest.getSelectionModel().getSelectedItem();
            if (model == null) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_report"), hTrans.trans("no_row_selected"));
            } else {
                LoadingBar progressBar = new LoadingBar(this.model);
                view.getChildren().add(progressBar.getView());
                progressBar.task(view, () -> {
                    MedicalTestDetailReport report = new MedicalTestDetailReport(this.model, tblMedicalTest, cbxSearchRecord, dpkStartDate, dpkEndDate);
                    report.reportGenerate();
                });
            }
        });
    }

    /**
     * Runs only when the platform provides a receipt bill service; otherwise nothing is printed.
     * The header values come from the last selected row, the line items come from
     * getMedicalTestList, and the report name comes from the Func helper.
     */
    public void createReportBill() {
        Services.get(ReceiptBillService.class).ifPresent(t -> {
            t.setModel(this.model);
            String patientName = "";
            String doctorName = "";
            int reportNo = 0;
            LocalDate date = null;
            Map<String, Object> parameters = new HashMap<>();
            ObservableList<MedicalTestDetailModel> selected = tblMedicalTest.getSelectionModel().getSelectedItems();
            for (MedicalTestDetailModel model : selected) {
                patientName = model.getPatientName();
                doctorName = model.getDoctorName();
                reportNo = model.getId();
                date = model.getDate();
            }
            parameters.put("reportNo", reportNo);
            parameters.put("patientName", patientName);
            parameters.put("doctorName", doctorName);
            // The date is printed as a two-digit day, a short month name, a comma and a four-digit
            // year.
            parameters.put("testDate", date.format(DateTimeFormatter.ofPattern("dd MMM, yyyy")));
            putFooterValues(parameters);
            List<MedicalTestOverAllModel> list = getMedicalTestList(reportNo);
            Func fn = new Func(this.model);
            String reportName = fn.jasperReport("MedicalReceipt", "");
            t.medicalTestDetail(reportName, parameters, list, String.valueOf(reportNo));
        });
    }

    /**
     * Footer values come from the last selected row.
     */
    private void putFooterValues(Map<String, Object> parameters) {
        // When no row is selected, every value stays zero, and zero is what gets printed.
        Formatter formatter = new Formatter();
        int noOfItem = 0;
        double total = 0;
        double discountInPer = 0;
        double discountInRs = 0;
        double payable = 0;
        double paid = 0;
        double balance = 0;
        ObservableList<MedicalTestDetailModel> selected = tblMedicalTest.getSelectionModel().getSelectedItems();
        for (MedicalTestDetailModel model : selected) {
            noOfItem = model.getNoOfItem();
            total = model.getTotal();
            discountInPer = model.getDiscountInPer();
            discountInRs = model.getDiscountInRs();
            payable = total * (100 - discountInPer) / 100 - discountInRs;
            paid = model.getPaid();
            // The balance is payable minus paid. For example, a payable of 1750 with 1000 paid
            // gives a balance of 750.
            balance = payable - paid;
        }
        parameters.put("noOfItem", noOfItem);
        // Each amount is formatted without decimals, and toPlainString keeps large values out of
        // exponent notation.
        parameters.put("totalPrice", formatter.getValWithoutDecimal(total).toPlainString());
        parameters.put("discountInPer", formatter.getValWithoutDecimal(discountInPer).toPlainString());
        parameters.put("discountInRs", formatter.getValWithoutDecimal(discountInRs).toPlainString());
        parameters.put("payable", formatter.getValWithoutDecimal(payable).toPlainString());
        parameters.put("paid", formatter.getValWithoutDecimal(paid).toPlainString());
        parameters.put("balance", formatter.getValWithoutDecimal(balance).toPlainString());
    }

    /**
     * Returns one line per detail entry of the given test, holding its lab test name and price.
     * The lines are numbered 1 to n by the database.
     */
    private ObservableList<MedicalTestOverAllModel> getMedicalTestList(int medicalTestNo) {
        ObservableList<MedicalTestOverAllModel> list = FXCollections.observableArrayList();
        try (Connection con = dbCon.getConnection()) {
            // ROW_NUMBER() OVER() has no ORDER BY, so the numbers follow whatever order the
            // database returns the detail lines in.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT ROW_NUMBER() OVER() AS report_no, lt.name, mtd.price "
                    + "FROM tbl_medical_test_detail mtd "
                    + "LEFT JOIN tbl_lab_test lt ON mtd.test_id = lt.id "
                    + "WHERE mtd.medical_test_id = " + medicalTestNo);
            while (rs.next()) {
                int reportNo = rs.getInt("report_no");
                String testName = rs.getString("name");
                double price = rs.getDouble("price");
                MedicalTestOverAllModel testOverAllModel = new MedicalTestOverAllModel(reportNo, testName, price);
                list.add(testOverAllModel);
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * Sums only the paid column of the rows currently listed, so it follows the active filters.
     * For example, rows with 500, 0 and 1250 paid show 1750.
     */
    private void getTotal() {
        Formatter formatter = new Formatter();
        double total = 0;
        for (MedicalTestDetailModel model : tblMedicalTest.getItems()) {
            total += model.getPaid();
        }
        lblTotal.setText(formatter.getAmtVal(total).toPlainString());
    }

}
