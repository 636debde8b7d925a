/*
 * Builds and runs the X-ray bill list screen. The screen is a StackPane holding a header of action
 * buttons, a filter strip (a period combo, a date range and four text filters), a table of bills
 * and a footer total. The constructor creates the helpers, then initUI lays out the controls,
 * passes them to View.getUserPermissions and calls load, which wires the handlers and fills the
 * table. refresh is the central path: it re-queries tbl_xray joined with customers and detail
 * lines using the current filters, replaces the table items, restores the selected index and
 * recomputes the total. The add, edit, detail and delete-remarks forms are stacked onto the same
 * StackPane over a shared back pane, and printing and reports run inside LoadingBar tasks.
 */
package com.briverio.esalesanalyst.module.hospital.xray;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.ReceiptBillService;
import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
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
import com.briverio.esalesanalyst.module.hospital.xray.insert.XrayInsert;
import com.briverio.esalesanalyst.module.hospital.xray.overall.XrayOverAllDetail;
import com.briverio.esalesanalyst.module.hospital.xray.overall.XrayOverAllModel;
import com.briverio.esalesanalyst.setting.Setting;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import static de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon.FILE_PDF;
import static de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon.PRINTER;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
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

import static one.jpro.platform.treeshowing.TreeShowing.treeShowing;

public class XrayDetail {

    /**
     * Root node of the screen and the container that every overlay (insert form, detail view,
     * delete remarks, loading bars) is added to.
     */
    private final StackPane view;
    /**
     * hbxHeader and content are reassigned on each orientation change outside desktop runs;
     * content is the filter strip that btnHideShow toggles, so it must point at the strip
     * currently shown.
     */
    private Pane pane, hbxHeader, content;
    private VBox vbxMain;
    private Label lblHeader;
    public JFXButton btnAdd;
    private JFXButton btnEdit, btnReport, btnDelete, btnRefresh, btnHideShow, btnClose;
    /**
     * These filter controls are owned by SearchRecord, which later turns their values into the
     * date criterion appended to the list query.
     */
    private JFXComboBox<String> cbxSearchRecord;
    private JFXDatePicker dpkStartDate, dpkEndDate;
    private JFXTextField txtSearchByXrayNo, txtSearchByDoctor, txtSearchByPatientName, txtSearchByPhoneNo;
    private HBox hbxRight;
    private TableView<XrayDetailModel> tblXray;
    private TableColumn<XrayDetailModel, Integer> clmSerialNo, clmXrayNo;
    private TableColumn<XrayDetailModel, String> clmMrNo, clmDoctorName, clmPatientName;
    private TableColumn<XrayDetailModel, ObjectProperty<LocalDate>> clmDate;
    private TableColumn<XrayDetailModel, Double> clmPayable, clmPaid;
    private TableColumn<XrayDetailModel, MaterialDesignIconView> clmPrint, clmReport;

    /**
     * Shows the sum of the paid amounts of the rows currently in the table, as computed by
     * getTotal.
     */
    Label lblTotal;
    /**
     * Each popup is replaced on every auto-fill call and set to null once its text field leaves
     * the showing scene tree.
     */
    private JFXAutoCompletePopup<String> xrayNoAutoList, doctorAutoList, patientAutoList, phoneNoAutoList;

    private final Model model;
    private final SearchRecord searchRecord;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    /**
     * The helpers are created before initUI because initUI translates labels through hTrans and
     * ends by calling load, which queries through dbCon.
     */
    public XrayDetail(Model model) {
        this.model = model;

        searchRecord = new SearchRecord(model);
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new DbConnection(model);

        // The view is assigned inside the argument so the final field is set before initUI adds
        // children to it.
        initUI(view = new StackPane());
    }

    private void initUI(StackPane view) {
        view.getStyleClass().add("form-root");

        vbxMain = new VBox();
        vbxMain.getStyleClass().add("view-form");

        lblHeader = new Label(hTrans.trans("xray_detail"));

        hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);

        btnAdd = new JFXButton(hTrans.trans("add"));
        btnEdit = new JFXButton(hTrans.trans("edit"));
        btnDelete = new JFXButton(hTrans.trans("delete"));
        btnReport = new JFXButton(hTrans.trans("report"));
        btnRefresh = new JFXButton(hTrans.trans("refresh"));
        // The arrow text is switched between ˄ (strip shown) and ˅ (strip hidden) by the handler
        // set in load.
        btnHideShow = new JFXButton("˄");
        hbxRight.getChildren().addAll(btnAdd, btnEdit, btnDelete, btnReport, btnRefresh, btnHideShow);

        btnClose = new JFXButton("X");
        cbxSearchRecord = searchRecord.getComboBoxCriteria();
        dpkStartDate = searchRecord.getStartDateCriteria();
        dpkEndDate = searchRecord.getEndDateCriteria();

        txtSearchByXrayNo = new JFXTextField();
        txtSearchByXrayNo.setPromptText(hTrans.trans("xray_no"));
        txtSearchByXrayNo.setId("id");
        txtSearchByDoctor = new JFXTextField();
        txtSearchByDoctor.setPromptText(hTrans.trans("doctor_name"));
        txtSearchByDoctor.setId("name");
        txtSearchByPatientName = new JFXTextField();
        txtSearchByPatientName.setPromptText(hTrans.trans("patient_name"));
        txtSearchByPatientName.setId("name");
        txtSearchByPhoneNo = new JFXTextField();
        txtSearchByPhoneNo.setPromptText(hTrans.trans("phone_no"));
        txtSearchByPhoneNo.setId("id");

        tblXray = new TableView<>();
        tblXray.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblXray, Priority.ALWAYS);

        clmSerialNo = new TableColumn<>(hTrans.trans("serial"));
        clmXrayNo = (new TableColumn<>(hTrans.trans("medical_test_no")));
        clmMrNo = new TableColumn<>(hTrans.trans("mr_no"));
        clmDate = (new TableColumn<>(hTrans.trans("date")));
        clmDoctorName = new TableColumn<>(hTrans.trans("doctor_name"));
        clmPatientName = new TableColumn<>(hTrans.trans("patient_name"));
        clmPayable = (new TableColumn<>(hTrans.trans("payable")));
        clmPaid = (new TableColumn<>(hTrans.trans("paid")));
        clmPrint = new TableColumn<>(hTrans.trans("print"));
        clmReport = new TableColumn<>(hTrans.trans("report"));

        // The first list gives every column in display order under the key tblXray; the second
        // list passes the MR number, doctor and patient columns.
        TableSettingsManager tableSettingsManager = new TableSettingsManager(model);
        tableSettingsManager.initialize(tblXray, "tblXray", Arrays.asList(clmSerialNo, clmXrayNo, clmMrNo, clmDate, clmDoctorName, clmPatientName, clmPayable, clmPaid, clmPrint, clmReport), Arrays.asList(clmMrNo, clmDoctorName, clmPatientName));

        HBox hbxFooter = new HBox();
        hbxFooter.getStyleClass().add("hbxFooter");

        Label lblTotalHeading = new Label(hTrans.trans("total"));
        lblTotalHeading.setMinWidth(Region.USE_PREF_SIZE);
        lblTotalHeading.getStyleClass().add("size_22");

        lblTotal = new Label();
        lblTotal.setMinWidth(Region.USE_PREF_SIZE);
        lblTotal.getStyleClass().add("size_22");

        hbxFooter.getChildren().addAll(lblTotalHeading, lblTotal);

        // On desktop there is one fixed layout; the hide/show button is hidden, and binding
        // managed to visible makes it take no space.
        if (Setting.DESKTOP_RUN()) {
            btnHideShow.setVisible(false);
            btnHideShow.managedProperty().bind(btnHideShow.visibleProperty());

            // This local variable shadows the field, so the hbxHeader field stays null in a
            // desktop run.
            HBox hbxHeader = new HBox();
            hbxHeader.getStyleClass().add("header");
            hbxHeader.getChildren().addAll(lblHeader, hbxRight);

            content = new HBox();
            content.getStyleClass().add("hbx-content");
            content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtSearchByXrayNo, txtSearchByDoctor, txtSearchByPatientName, txtSearchByPhoneNo);

            vbxMain.getChildren().addAll(hbxHeader, content, tblXray, hbxFooter);
        } else {
            // Each of the two layouts clears vbxMain and rebuilds it from the same control
            // instances, so filter values and listeners survive a rotation; the first uses
            // horizontal boxes, the second stacks rows vertically.
            PlatformSpecific.runOnOrientationChanged(() -> {
                vbxMain.getChildren().clear();

                hbxHeader = new HBox();
                hbxHeader.getStyleClass().add("header");
                hbxHeader.getChildren().addAll(lblHeader, hbxRight);

                content = new HBox();
                content.getStyleClass().add("hbx-content");
                content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtSearchByXrayNo, txtSearchByDoctor, txtSearchByPatientName, txtSearchByPhoneNo);

                vbxMain.getChildren().addAll(hbxHeader, content, tblXray, hbxFooter);
            }, () -> {
                vbxMain.getChildren().clear();

                // Assigning new boxes to the hbxHeader and content fields keeps the hide/show
                // button acting on the strip that is on screen.
                hbxHeader = new VBox();
                hbxHeader.getStyleClass().add("header");
                hbxHeader.getChildren().addAll(lblHeader, hbxRight);

                content = new VBox();
                content.getStyleClass().add("hbx-content");

                HBox hbxButtons = new HBox();
                hbxButtons.getStyleClass().add("field-spacing");
                // Hgrow stays set on these controls if the layout later switches back to the
                // horizontal arrangement.
                HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);
                hbxButtons.getChildren().addAll(cbxSearchRecord, btnClose);

                HBox hbxDatePicker = new HBox();
                hbxDatePicker.getStyleClass().add("field-spacing");
                HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);

                HBox hbxSearchBy = new HBox();
                hbxSearchBy.getStyleClass().add("field-spacing");
                HBox.setHgrow(txtSearchByXrayNo, Priority.ALWAYS);
                HBox.setHgrow(txtSearchByDoctor, Priority.ALWAYS);
                HBox.setHgrow(txtSearchByPatientName, Priority.ALWAYS);
                HBox.setHgrow(txtSearchByPhoneNo, Priority.ALWAYS);
                hbxSearchBy.getChildren().addAll(txtSearchByDoctor, txtSearchByPatientName, txtSearchByPhoneNo);

                // The X-ray number field takes a row of its own, while the other three text
                // filters share one row.
                content.getChildren().addAll(hbxButtons, hbxDatePicker, txtSearchByXrayNo, hbxSearchBy);

                vbxMain.getChildren().addAll(hbxHeader, content, tblXray, hbxFooter);

                // The whole date row stops taking space whenever the start date picker is hidden.
                hbxDatePicker.managedProperty().bind(dpkStartDate.visibleProperty());
            });
        }

        // The back pane starts hidden; overlays receive it and show it while they are open, and
        // the delete flow hides it again when the remarks form closes.
        pane = new Pane();
        pane.getStyleClass().add("back-pane");
        pane.setVisible(false);

        view.getChildren().addAll(vbxMain, pane);

        // load runs last because it wires handlers to, and queries with, controls that must all
        // exist by this point.
        hView.getUserPermissions(view, content, hbxFooter, tblXray, btnAdd, btnEdit, btnDelete, btnReport, btnRefresh, 19);
        load();
    }

    public StackPane getView() {
        return view;
    }

    /**
     * Order matters: otherVariableActions creates the popups and listeners, cellFactory installs
     * the column formatters before refresh fills the first rows, and restrictTextFields is applied
     * afterwards.
     */
    private void load() {
        btnHideShow.setOnAction(event -> {
            // The binding is re-applied on every click, so a content box rebuilt after a rotation
            // also frees its layout space when hidden.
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
        hView.buttonShortcut(null, null, null, null, null, null);
    }

    /**
     * Only the X-ray number field is limited to digits as keys are typed; any other text that
     * reaches it is handled by the digit check in getXrayDetailList.
     */
    private void restrictTextFields() {
        InputRestrict input = new InputRestrict();
        txtSearchByXrayNo.addEventFilter(KeyEvent.KEY_TYPED, input.numeric_validation());
    }

    /**
     * Loads every X-ray id into a fresh popup and attaches it to the number field through
     * SQL.setAutoList, with refresh as the callback; the old popup's suggestions are cleared
     * first.
     */
    private void xrayNoAutoFill() {
        SQL sql = new SQL(model);

        if (xrayNoAutoList != null) {
            xrayNoAutoList.getSuggestions().clear();
            xrayNoAutoList = null;
        }
        xrayNoAutoList = new JFXAutoCompletePopup<>();

        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // All ids are loaded regardless of the active filters; an empty table gives an empty
            // suggestion list.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_xray");
            while (rs.next()) {
                list.add(rs.getString("id"));
            }
            sql.setAutoList(txtSearchByXrayNo, list, xrayNoAutoList, this::refresh);
            // The cast selects the ChangeListener overload of addListener rather than the
            // InvalidationListener one.
            treeShowing(txtSearchByXrayNo).addListener((ChangeListener<? super Boolean>) (observable, oldValue, showing) -> {
                if (!showing) {
                    xrayNoAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void doctorAutoFill() {
        SQL sql = new SQL(model);

        if (doctorAutoList != null) {
            doctorAutoList.getSuggestions().clear();
            doctorAutoList = null;
        }
        doctorAutoList = new JFXAutoCompletePopup<>();

        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // DISTINCT removes repeated doctor names, and the != '' test drops blank names; in
            // SQL, NULL != '' is not true, so NULL names are dropped as well.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(doctor_name) FROM tbl_xray WHERE doctor_name != ''");
            while (rs.next()) {
                list.add(rs.getString("doctor_name"));
            }
            sql.setAutoList(txtSearchByDoctor, list, doctorAutoList, this::refresh);
            treeShowing(txtSearchByDoctor).addListener((ChangeListener<? super Boolean>) (observable, oldValue, showing) -> {
                if (!showing) {
                    doctorAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void patientAutoFill() {
        SQL sql = new SQL(model);

        if (patientAutoList != null) {
            patientAutoList.getSuggestions().clear();
            patientAutoList = null;
        }
        patientAutoList = new JFXAutoCompletePopup<>();

        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // Suggestions come from every customer, not only patients who have an X-ray record.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(name) FROM tbl_customer WHERE name != ''");
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            sql.setAutoList(txtSearchByPatientName, list, patientAutoList, this::refresh);
            treeShowing(txtSearchByPatientName).addListener((ChangeListener<? super Boolean>) (observable, oldValue, showing) -> {
                if (!showing) {
                    patientAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void phoneNoAutoFill() {
        SQL sql = new SQL(model);

        if (phoneNoAutoList != null) {
            phoneNoAutoList.getSuggestions().clear();
            phoneNoAutoList = null;
        }
        phoneNoAutoList = new JFXAutoCompletePopup<>();

        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // Phone suggestions follow the same rule as patient names: distinct and non-blank,
            // drawn from every customer.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(phone) FROM tbl_customer WHERE phone != ''");
            while (rs.next()) {
                list.add(rs.getString("phone"));
            }
            sql.setAutoList(txtSearchByPhoneNo, list, phoneNoAutoList, this::refresh);
            treeShowing(txtSearchByPhoneNo).addListener((ChangeListener<? super Boolean>) (observable, oldValue, showing) -> {
                if (!showing) {
                    phoneNoAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The selected index is read before setItems replaces the list, and selectTableRow reapplies
     * it by position. After a filter change the same index can therefore point at a different
     * bill. getTotal runs last because it reads the new items.
     */
    private void refresh() {
        Func fn = new Func(model);

        int tableRow = tblXray.getSelectionModel().getSelectedIndex();
        ObservableList<XrayDetailModel> list = getXrayDetailList();
        tblXray.setItems(list);
        fn.selectTableRow(tblXray, tableRow);

        getTotal();
    }

    /**
     * Builds one XrayDetailModel per bill. The LEFT JOIN to tbl_xray_detail with GROUP BY folds
     * the detail lines into a COUNT and a SUM per bill, and the icons and their handlers are
     * created per row.
     */
    private ObservableList<XrayDetailModel> getXrayDetailList() {
        ObservableList<XrayDetailModel> list = FXCollections.observableArrayList();
        SQL sql = new SQL(model);

        try (Connection con = dbCon.getConnection()) {
            // The fragments are joined with no spaces around LIKE and AND, so the text that
            // getLString returns must supply them; the date condition from SearchRecord is
            // appended after the three LIKE tests.
            String query = "SELECT x.id, c.id AS mr_no, x.doctor_name, c.name AS patient_name, c.address, c.phone, COUNT(xd.id) AS no_of_item, SUM(xd.price) AS total, x.discount_in_per, x.discount_in_rs, x.paid, x.date FROM tbl_xray AS x LEFT JOIN tbl_customer AS c ON x.patient_id = c.id LEFT JOIN tbl_xray_detail AS xd ON x.id = xd.xray_id WHERE x.doctor_name LIKE" + sql.getLString(txtSearchByDoctor) + "AND c.name LIKE" + sql.getLString(txtSearchByPatientName) + "AND c.phone LIKE" + sql.getLString(txtSearchByPhoneNo) + searchRecord.getDateCriteria("x.date");

            String xrayNo = txtSearchByXrayNo.getText();
            if (!xrayNo.isEmpty()) {
                // the number goes straight into the query, so anything but digits matches no row
                query += " AND x.id = " + (xrayNo.matches("\\d+") ? xrayNo : "-1");
            }

            // Every non-aggregated column is listed so that each bill collapses to one row, with
            // the COUNT and SUM computed over its detail lines.
            query += " GROUP BY x.id, c.id, x.doctor_name, c.name, c.address, c.phone, x.discount_in_per, x.discount_in_rs, x.paid, x.date";

            ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {
                int xrayId = rs.getInt("id");
                String mrNo = rs.getString("mr_no");
                LocalDate date = sql.getDateFormat(rs, "date");
                String doctorName = rs.getString("doctor_name");
                String patientName = rs.getString("patient_name");
                String patientAddress = rs.getString("address");
                String patientPhoneNo = rs.getString("phone");
                // A bill with no detail lines has a SUM of NULL, and getDouble returns 0 for it,
                // while COUNT(xd.id) gives 0 for the item count.
                double total = rs.getDouble("total");
                double paid = rs.getDouble("paid");
                int noOfItem = rs.getInt("no_of_item");
                double discountInPer = rs.getDouble("discount_in_per");
                double discountInRs = rs.getDouble("discount_in_rs");

                // Icons are stored in the model and shown as cell values; their click handlers are
                // attached after the row is added.
                MaterialDesignIconView btnPrint = new MaterialDesignIconView(PRINTER);
                MaterialDesignIconView btnReport = new MaterialDesignIconView(FILE_PDF);

                XrayDetailModel testDetailModel = new XrayDetailModel(xrayId, mrNo, date, doctorName, patientName, patientAddress, patientPhoneNo, total, paid, btnPrint, btnReport, noOfItem, discountInPer, discountInRs);
                list.add(testDetailModel);

                // The print handler runs createReportBill, which reads the table's current
                // selection rather than the row captured in this loop iteration.
                btnPrint.setOnMouseClicked(event -> {
                    LoadingBar loadingBar = new LoadingBar(model);
                    view.getChildren().add(loadingBar.getView());
                    loadingBar.task(view, this::createReportBill);
                });

                btnReport.setOnMouseClicked(event -> {
                    // This local variable shadows the model field, which is why the else branch
                    // uses this.model.
                    XrayDetailModel model = tblXray.getSelectionModel().getSelectedItem();
                    if (model == null) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_report"), hTrans.trans("no_row_selected"));
                    } else {
                        LoadingBar progressBar = new LoadingBar(this.model);
                        view.getChildren().add(progressBar.getView());
                        progressBar.task(view, () -> {
                            // XrayReport is given the whole table, not only the selected row.
                            XrayReport report = new XrayReport(this.model, tblXray);
                            report.reportGenerate();
                        });
                    }
                });
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * PropertyValueFactory names must match getters on XrayDetailModel, such as getId and getMrNo;
     * the serial column gets its numbers from LineNumbersCellFactory rather than from data.
     */
    private void cellFactory() {
        TableValueFormatter formatter = new TableValueFormatter();

        clmSerialNo.setCellFactory(new LineNumbersCellFactory<>());
        clmXrayNo.setCellValueFactory(new PropertyValueFactory<>("id"));
        clmMrNo.setCellValueFactory(new PropertyValueFactory<>("mrNo"));

        clmDate.setCellValueFactory(new PropertyValueFactory<>("date"));
        formatter.getClmReturnValueDate(clmDate);

        clmDoctorName.setCellValueFactory(new PropertyValueFactory<>("doctorName"));
        clmPatientName.setCellValueFactory(new PropertyValueFactory<>("patientName"));
        // Payable is total minus the percentage discount, then minus the flat discount. Example:
        // total 1000, 10 percent and 50 off gives 1000 × 90 / 100 − 50 = 850. putFooterValues uses
        // the same formula, so the two must change together.
        clmPayable.setCellValueFactory(cellData -> new SimpleObjectProperty<>(cellData.getValue().getTotal() * (100 - cellData.getValue().getDiscountInPer()) / 100 - cellData.getValue().getDiscountInRs()));
        formatter.getClmReturnValueAmount(clmPayable);

        clmPaid.setCellValueFactory(new PropertyValueFactory<>("paid"));

        clmPrint.setCellValueFactory(new PropertyValueFactory<>("print"));

        clmReport.setCellValueFactory(new PropertyValueFactory<>("report"));
    }

    /**
     * Fills the four suggestion lists, then wires the date, period and reset listeners and every
     * button and table handler.
     */
    private void otherVariableActions() {

        xrayNoAutoFill();
        doctorAutoFill();
        patientAutoFill();
        phoneNoAutoFill();

        // The end-date listener is attached only while a start date is set, so picking an end date
        // alone never refreshes.
        InvalidationListener dpkEndDateListener = observable -> refresh();
        // Example: with no end date, setting a start date does not refresh, but it enables the end
        // picker and attaches its listener. Choosing an end date then refreshes. Clearing the
        // start date detaches that listener before clearing the end date, so the clear does not
        // refresh a second time.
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

        // SearchRecord reacts to the new period first; for the custom period the refresh waits for
        // the date pickers instead.
        InvalidationListener cbxSearchRecordListener = observable -> {
            searchRecord.checkComboBoxVal();
            if (!cbxSearchRecord.getSelectionModel().getSelectedItem().equals(hTrans.trans("custom"))) {
                refresh();
            }
        };
        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

        // Each listener is detached while its control is reset, so the resets do not each refresh
        // the table; a single refresh runs at the end.
        btnClose.setOnAction(event -> {

            cbxSearchRecord.valueProperty().removeListener(cbxSearchRecordListener);
            searchRecord.setDefaultCriteria();
            searchRecord.checkComboBoxVal();
            cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

            dpkStartDate.valueProperty().removeListener(dpkStartDateListener);
            dpkStartDate.setValue(null);
            dpkStartDate.valueProperty().addListener(dpkStartDateListener);
            // The start picker stays visible only if the default criteria leave the custom period
            // selected.
            if (!Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("custom"))) {
                dpkStartDate.setVisible(false);
            }

            // This leaves the end picker in the same state the start-date listener gives it when
            // the start date is cleared: listener detached, value null, disabled.
            dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
            dpkEndDate.setValue(null);
            dpkEndDate.setDisable(true);

            txtSearchByXrayNo.clear();
            txtSearchByDoctor.clear();
            txtSearchByPatientName.clear();
            txtSearchByPhoneNo.clear();

            refresh();
        });

        // The insert form receives the root and back pane so it can remove itself and hide the
        // pane; the refresh button is registered on the shared Model.
        btnAdd.setOnAction(event -> {
            XrayInsert testInsert = new XrayInsert(model);
            view.getChildren().add(testInsert.getView());
            testInsert.root = view;
            testInsert.pane = pane;
            model.setBtnRefresh(btnRefresh);
        });

        // In edit mode the form takes the bill id from the loop; with several rows selected, the
        // last one's id is used.
        btnEdit.setOnAction(event -> {
            XrayDetailModel model = tblXray.getSelectionModel().getSelectedItem();
            if (model == null) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("no_row_selected"));
            } else {
                XrayInsert testInsert = new XrayInsert(this.model);
                view.getChildren().add(testInsert.getView());
                testInsert.lblHeader.setText(hTrans.trans("mc_edit_xray_cm"));
                testInsert.root = view;
                testInsert.pane = pane;
                testInsert.isEdit = true;
                pane.setVisible(true);
                ObservableList<XrayDetailModel> sel = tblXray.getSelectionModel().getSelectedItems();
                for (XrayDetailModel model1 : sel) {
                    testInsert.xrayNo = model1.getId();
                }
                this.model.setBtnRefresh(btnRefresh);
            }
        });

        // On a double-click, opens the detail view over the back pane and titles it with the bill
        // id; with several rows selected, the last one's id is used.
        tblXray.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                ObservableList<XrayDetailModel> selectedItems = tblXray.getSelectionModel().getSelectedItems();
                if (selectedItems.isEmpty()) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("no_row_selected"));
                } else {
                    pane.setVisible(true);
                    XrayOverAllDetail testOverAllDetail = new XrayOverAllDetail(model);
                    view.getChildren().add(testOverAllDetail.getView());
                    testOverAllDetail.root = view;
                    testOverAllDetail.pane = pane;

                    for (XrayDetailModel selectedItem : selectedItems) {
                        testOverAllDetail.xrayNo = selectedItem.getId();
                        testOverAllDetail.lblHeader.setText(hTrans.trans("xray_detail") + " : " + selectedItem.getId());
                    }
                }
            }
        });

        // The suggestion lists are rebuilt after the table so that newly saved ids, doctors and
        // customers appear in them.
        btnRefresh.setOnAction(event -> {
            refresh();
            xrayNoAutoFill();
            doctorAutoFill();
            patientAutoFill();
            phoneNoAutoFill();
        });

        // Opens one remarks form per selected row, each capturing its own bill id. Saving needs
        // non-empty remarks and a confirmation. The remarks are then saved, the bill row is
        // deleted, and then its detail lines are deleted, each statement closing its own
        // connection.
        btnDelete.setOnAction(event -> {
            ObservableList<XrayDetailModel> selected = tblXray.getSelectionModel().getSelectedItems();
            if (selected.isEmpty()) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("no_row_selected"));
            } else {
                for (XrayDetailModel model : selected) {
                    int testNo = model.getId();

                    pane.setVisible(true);
                    DeleteRemarksInsert remarks = new DeleteRemarksInsert(this.model);
                    view.getChildren().add(remarks.getView());
                    remarks.root = view;
                    remarks.pane = pane;

                    remarks.txtRemarks.requestFocus();
                    remarks.details = hTrans.trans("xray_detail");

                    remarks.btnSave.setOnAction(saveEvent -> {
                        if (remarks.txtRemarks.getText().isEmpty()) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("must_remarks"));
                        } else {
                            if (alerts.showConfirmationAlert(hTrans.trans("a_title_conformation"), hTrans.trans("delete_conformation"), event::consume)) {
                                try {
                                    remarks.savedDetails();

                                    PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_xray WHERE id=?");
                                    ps.setInt(1, testNo);
                                    ps.executeUpdate();
                                    ps.getConnection().close();

                                    PreparedStatement ps1 = dbCon.prepareStatement("DELETE FROM tbl_xray_detail WHERE xray_id=?");
                                    ps1.setInt(1, testNo);
                                    ps1.executeUpdate();
                                    ps1.getConnection().close();
                                } catch (SQLException ex) {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                                // The selection is moved before refresh because refresh restores
                                // it by index. Example: with 5 rows and index 4 selected, index 3
                                // is selected, and it stays in range once the row is gone.
                                int selRow = tblXray.getSelectionModel().getSelectedIndex();
                                if (tblXray.getSelectionModel().getSelectedIndex() == tblXray.getItems().size() - 1) {
                                    selRow = selRow - 1;
                                }
                                tblXray.getSelectionModel().select(selRow);
                                remarks.root.getChildren().remove(remarks.view);
                                remarks.pane.setVisible(false);
                                refresh();
                            }
                        }
                    });
                }
            }
        });

        // A selected row is required, but the report receives the whole table along with the
        // period combo and date pickers.
        btnReport.setOnAction(event -> {
            XrayDetailModel model = tblXray.getSelectionModel().getSelectedItem();
            if (model == null) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_report"), hTrans.trans("no_row_selected"));
            } else {
                LoadingBar progressBar = new LoadingBar(this.model);
                view.getChildren().add(progressBar.getView());
                progressBar.task(view, () -> {
                    XrayDetailReport report = new XrayDetailReport(this.model, tblXray, cbxSearchRecord, dpkStartDate, dpkEndDate);
                    report.reportGenerate();
                });
            }
        });
    }

    /**
     * Runs only when Gluon Attach can supply a ReceiptBillService; otherwise nothing happens. The
     * header values come from the selected rows, the last one winning, and the bill id selects the
     * line items and names the output.
     */
    public void createReportBill() {
        Services.get(ReceiptBillService.class).ifPresent(t -> {
            t.setModel(this.model);

            String patientName = "", doctorName = "";
            int reportNo = 0;
            LocalDate date = null;
            Map<String, Object> parameters = new HashMap<>();
            ObservableList<XrayDetailModel> selected = tblXray.getSelectionModel().getSelectedItems();
            for (XrayDetailModel model : selected) {
                patientName = model.getPatientName();
                doctorName = model.getDoctorName();
                reportNo = model.getId();
                date = model.getDate();
            }
            parameters.put("reportNo", reportNo);
            parameters.put("patientName", patientName);
            parameters.put("doctorName", doctorName);
            // The pattern gives a two-digit day, a short month name, a comma and a four-digit
            // year.
            parameters.put("testDate", date.format(DateTimeFormatter.ofPattern("dd MMM, yyyy")));

            putFooterValues(parameters);

            List<XrayOverAllModel> list = getXrayList(reportNo);

            Func fn = new Func(this.model);
            // The Jasper report name is resolved through Func from the XrayReceipt base name.
            String reportName = fn.jasperReport("XrayReceipt", "");

            t.xrayDetail(reportName, parameters, list, String.valueOf(reportNo));
        });
    }

    /**
     * Takes the amounts from the selected rows, the last one winning, and adds them to the
     * parameters as plain strings. Example: total 1000, 10 percent, 50 off and 600 paid give a
     * payable of 850 and a balance of 250.
     */
    private void putFooterValues(Map<String, Object> parameters) {
        Formatter formatter = new Formatter();
        int noOfItem = 0;
        double total = 0.0, discountInPer = 0, discountInRs = 0, payable = 0, paid = 0, balance = 0;

        ObservableList<XrayDetailModel> selected = tblXray.getSelectionModel().getSelectedItems();
        for (XrayDetailModel model : selected) {
            noOfItem = model.getNoOfItem();
            total = model.getTotal();
            discountInPer = model.getDiscountInPer();
            discountInRs = model.getDiscountInRs();
            payable = total * (100 - discountInPer) / 100 - discountInRs;
            paid = model.getPaid();
            balance = payable - paid;
        }
        parameters.put("noOfItem", noOfItem);
        parameters.put("totalPrice", formatter.getValWithoutDecimal(total).toPlainString());
        parameters.put("discountInPer", formatter.getValWithoutDecimal(discountInPer).toPlainString());
        parameters.put("discountInRs", formatter.getValWithoutDecimal(discountInRs).toPlainString());
        parameters.put("payable", formatter.getValWithoutDecimal(payable).toPlainString());
        parameters.put("paid", formatter.getValWithoutDecimal(paid).toPlainString());
        parameters.put("balance", formatter.getValWithoutDecimal(balance).toPlainString());
    }

    /**
     * Returns one line per detail row of the bill, numbered by ROW_NUMBER() with an empty OVER(),
     * so the numbering follows whatever order the database returns. A detail row with no matching
     * rate gets a NULL name through the LEFT JOIN.
     */
    private ObservableList<XrayOverAllModel> getXrayList(int xrayId) {
        ObservableList<XrayOverAllModel> list = FXCollections.observableArrayList();
        new SQL(model);

        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT ROW_NUMBER() OVER() AS report_no, xr.name, xd.price FROM tbl_xray_detail xd LEFT JOIN tbl_xray_rates xr ON xd.xray_rates_id = xr.id WHERE xd.xray_id = " + xrayId);
            while (rs.next()) {
                int reportNo = rs.getInt("report_no");
                String testName = rs.getString("name");
                double price = rs.getDouble("price");

                XrayOverAllModel testOverAllModel = new XrayOverAllModel(reportNo, testName, price);
                list.add(testOverAllModel);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return list;
    }

    /**
     * Sums the paid amounts, not the payable ones, of the rows now in the table, which are the
     * rows left by the current filters. An empty table shows the formatted zero.
     */
    private void getTotal() {
        Formatter formatter = new Formatter();

        double total = 0.0;
        ObservableList<XrayDetailModel> items = tblXray.getItems();
        for (XrayDetailModel model : items) {
            total += model.getPaid();
        }
        lblTotal.setText(formatter.getAmtVal(total).toPlainString());
    }
}
