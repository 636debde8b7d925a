/*
 * Builds a JavaFX screen that lists prescription records from tbl_prescription and filters them by
 * name, CNIC, phone number and a date criterion, with toolbar actions to add, edit, delete, report
 * and refresh. The constructor creates helpers that share one Model and then calls initUI, which
 * builds the controls and layout and finally calls load. load wires the hide/show toggle, fills
 * the table through refresh, binds the columns in cellFactory and attaches every listener and
 * handler in otherVariableAction. refresh re-queries through getPrescriptionList and keeps the
 * selected row index. Edit reuses the NewPrescription form filled from the selected row, and
 * delete goes through a remarks overlay before removing the rows.
 */
package com.briverio.esalesanalyst.module.hospital.prescription;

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
import com.briverio.esalesanalyst.module.hospital.prescription.insert.NewPrescription;
import com.briverio.esalesanalyst.module.reports.extra.TokenReport;
import com.briverio.esalesanalyst.setting.Setting;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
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
import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import static javafx.scene.layout.Priority.ALWAYS;

/**
 * Every overlay (the new or edit form, the loading bar and the delete remarks form) is added as an
 * extra child of the root StackPane, so it draws over the list until it is removed.
 */
public class PrescriptionDetail {

    /**
     * Root returned by getView. It holds vbxMain first and the back pane second, and overlays are
     * appended after them.
     */
    private final StackPane view;
    private VBox vbxMain;
    private Label lblHeader;
    public JFXButton btnAdd;
    private JFXButton btnEdit;
    private JFXButton btnDelete;
    private JFXButton btnReport;
    private JFXButton btnRefresh;
    private JFXButton btnHideShow;

    /**
     * Declared as Pane because it is an HBox on desktop and in the first orientation layout but a
     * VBox in the second. It is reassigned each time the layout is rebuilt.
     */
    private Pane hbxContent;
    private JFXButton btnClose;
    private JFXComboBox<String> cbxSearchRecord;
    private JFXDatePicker dpkStartDate;
    private JFXDatePicker dpkEndDate;
    private JFXTextField txtName;
    private JFXTextField txtPhoneNo;
    private JFXTextField txtCNIC;

    /**
     * Back pane that starts hidden. delete shows it while the remarks form is open, and edit
     * passes it to the form as paneEdit. Because it is added after vbxMain, it lies above the list
     * when visible.
     */
    private Pane pane;

    private TableView<PrescriptionDetailModel> tblPrescription;
    private TableColumn<PrescriptionDetailModel, Integer> clmSerial;
    private TableColumn<PrescriptionDetailModel, String> clmMrNo;
    private TableColumn<PrescriptionDetailModel, ObjectProperty<LocalDate>> clmDate;
    private TableColumn<PrescriptionDetailModel, String> clmName;
    private TableColumn<PrescriptionDetailModel, String> clmCNIC;
    private TableColumn<PrescriptionDetailModel, String> clmOPDNumber;
    private TableColumn<PrescriptionDetailModel, String> clmAge;
    private TableColumn<PrescriptionDetailModel, String> clmGender;
    private TableColumn<PrescriptionDetailModel, String> clmAddress;
    private TableColumn<PrescriptionDetailModel, String> clmContactNo;
    private TableColumn<PrescriptionDetailModel, String> clmDoctorName;
    private TableColumn<PrescriptionDetailModel, Double> clmDoctorFee;
    private TableColumn<PrescriptionDetailModel, String> clmStatus;
    /**
     * The two icon columns display MaterialDesignIconView nodes built per row in
     * getPrescriptionList, not plain values.
     */
    private TableColumn<PrescriptionDetailModel, MaterialDesignIconView> clmReport;
    private TableColumn<PrescriptionDetailModel, MaterialDesignIconView> clmTokenReport;

    private final Model model;
    private final SearchRecord searchRecord;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    /**
     * All helpers receive the same model. initUI runs here, so the returned object already holds a
     * populated table with its handlers wired.
     */
    public PrescriptionDetail(Model model) {
        this.model = model;
        searchRecord = new SearchRecord(model);
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new DbConnection(model);
        view = new StackPane();

        initUI(this.view);
    }

    private void initUI(StackPane view) {
        view.getStyleClass().add("form-root");

        vbxMain = new VBox();
        vbxMain.getStyleClass().add("view-form");

        lblHeader = new Label(hTrans.trans("prescription_detail"));

        HBox hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, ALWAYS);

        btnAdd = new JFXButton(hTrans.trans("new"));
        btnEdit = new JFXButton(hTrans.trans("edit"));
        btnDelete = new JFXButton(hTrans.trans("delete"));
        btnReport = new JFXButton(hTrans.trans("report"));
        btnRefresh = new JFXButton(hTrans.trans("refresh"));
        // Starts with the up glyph because the filter bar starts visible. load swaps the glyph on
        // each toggle.
        btnHideShow = new JFXButton("˄");

        hbxRight.getChildren().addAll(btnAdd, btnEdit, btnDelete, btnReport, btnRefresh, btnHideShow);

        btnClose = new JFXButton("X");

        // These three controls come from the SearchRecord instance, so its getDateCriteria,
        // checkComboBoxVal and setDefaultCriteria act on the same controls shown here.
        cbxSearchRecord = searchRecord.getComboBoxCriteria();
        dpkStartDate = searchRecord.getStartDateCriteria();
        dpkEndDate = searchRecord.getEndDateCriteria();

        txtName = new JFXTextField();
        txtName.setPromptText(hTrans.trans("by_name"));
        txtName.setId("name");

        txtPhoneNo = new JFXTextField();
        txtPhoneNo.setPromptText(hTrans.trans("by_phone"));
        txtPhoneNo.setId("phone");

        txtCNIC = new JFXTextField();
        txtCNIC.setPromptText(hTrans.trans("by_cnic"));
        txtCNIC.setId("cnic");

        tblPrescription = new TableView<>();
        tblPrescription.setMinHeight(85);
        tblPrescription.setPrefWidth(500);
        // Shows the table's built-in menu, from which columns can be shown or hidden.
        tblPrescription.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblPrescription, ALWAYS);

        clmSerial = new TableColumn<>(hTrans.trans("serial"));
        clmMrNo = new TableColumn<>(hTrans.trans("mr_no"));
        clmDate = new TableColumn<>(hTrans.trans("date"));
        clmName = new TableColumn<>(hTrans.trans("name"));
        clmCNIC = new TableColumn<>(hTrans.trans("cnic"));
        clmOPDNumber = new TableColumn<>(hTrans.trans("opd_number"));
        clmAge = new TableColumn<>(hTrans.trans("age"));
        clmGender = new TableColumn<>(hTrans.trans("gender"));
        clmAddress = new TableColumn<>(hTrans.trans("address"));
        clmContactNo = new TableColumn<>(hTrans.trans("phone_no"));
        clmDoctorName = new TableColumn<>(hTrans.trans("doctor_name"));
        clmDoctorFee = new TableColumn<>(hTrans.trans("doctor_fee"));
        clmStatus = new TableColumn<>(hTrans.trans("status"));
        clmReport = new TableColumn<>(hTrans.trans("report"));
        clmTokenReport = new TableColumn<>(hTrans.trans("token_report"));

        TableSettingsManager manager = new TableSettingsManager(model);
        // The first list gives the columns in display order, with doctor name before contact
        // number. The second list is a subset that leaves out serial, date, OPD number, doctor fee
        // and both icon columns. Both lists are stored under the key "tblPrescription".
        manager.initialize(tblPrescription, "tblPrescription",
                Arrays.asList(
                        clmSerial, clmMrNo, clmDate, clmName, clmCNIC, clmOPDNumber, clmAge, clmGender, clmAddress,
                        clmDoctorName, clmContactNo, clmDoctorFee, clmStatus, clmReport, clmTokenReport
                ),
                Arrays.asList(
                        clmMrNo, clmName, clmCNIC, clmAge, clmGender, clmAddress,
                        clmDoctorName, clmContactNo, clmStatus
                )
        );

        pane = new Pane();
        pane.getStyleClass().add("back-pane");
        pane.setVisible(false);

        // Desktop gets one fixed horizontal layout built once, and the hide/show button is not
        // used there.
        if (Setting.DESKTOP_RUN()) {
            btnHideShow.setVisible(false);
            // Binding managed to visible makes the hidden button give up its space in hbxRight
            // instead of leaving a gap.
            btnHideShow.managedProperty().bind(btnHideShow.visibleProperty());

            HBox hbxHeader = new HBox();
            hbxHeader.getStyleClass().add("header");

            hbxContent = new HBox();
            hbxContent.getStyleClass().add("hbx-content");
            hbxContent.getChildren().addAll(
                    btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtName, txtPhoneNo, txtCNIC
            );

            hbxHeader.getChildren().addAll(lblHeader, hbxRight);

            vbxMain.getChildren().addAll(hbxHeader, hbxContent, tblPrescription);
        } else {
            // Outside desktop only the add button gets a different label key. The edit label is
            // set again with the same key it already had.
            btnAdd.setText(hTrans.trans("add"));
            btnEdit.setText(hTrans.trans("edit"));

            // Two callbacks are passed. The first builds a row layout with all filters in one
            // HBox, and the second builds a stacked VBox layout that groups the filters into rows.
            // Each callback creates fresh containers and reassigns hbxContent. Adding a node to a
            // new parent detaches it from the old one, so the same controls move rather than being
            // duplicated.
            PlatformSpecific.runOnOrientationChanged(() -> {
                HBox hbxHeader = new HBox();
                hbxHeader.getStyleClass().add("header");
                hbxHeader.getChildren().addAll(lblHeader, hbxRight);

                hbxContent = new HBox();
                hbxContent.getStyleClass().add("hbx-content");
                hbxContent.getChildren().addAll(
                        btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtName, txtPhoneNo, txtCNIC
                );

                // Clearing first drops the header and content containers from the previous layout
                // before the new ones are added.
                vbxMain.getChildren().clear();
                vbxMain.getChildren().addAll(hbxHeader, hbxContent, tblPrescription);
            }, () -> {
                VBox hbxHeader = new VBox();
                hbxHeader.getStyleClass().add("header");
                hbxHeader.getChildren().addAll(lblHeader, hbxRight);

                hbxContent = new VBox();
                hbxContent.getStyleClass().add("hbx-content");

                HBox hbxDatePicker = new HBox();
                hbxDatePicker.getStyleClass().addAll("field-spacing", "center-field");
                HBox.setHgrow(dpkStartDate, ALWAYS);
                HBox.setHgrow(dpkEndDate, ALWAYS);
                // The whole date row follows the start picker's visibility. When btnClose hides
                // the start picker, the row collapses instead of leaving empty space.
                hbxDatePicker.managedProperty().bind(dpkStartDate.visibleProperty());
                hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);

                HBox hbxCustomerArea = new HBox();
                hbxCustomerArea.getStyleClass().addAll("field-spacing", "center-field");
                HBox.setHgrow(txtPhoneNo, ALWAYS);
                HBox.setHgrow(txtCNIC, ALWAYS);
                hbxCustomerArea.getChildren().addAll(txtPhoneNo, txtCNIC);

                HBox hbxButtons = new HBox();
                hbxButtons.getStyleClass().addAll("field-spacing", "center-field");
                HBox.setHgrow(cbxSearchRecord, ALWAYS);
                hbxButtons.getChildren().addAll(cbxSearchRecord, btnClose);

                hbxContent.getChildren().addAll(
                        hbxButtons, hbxDatePicker, txtName, hbxCustomerArea
                );

                vbxMain.getChildren().clear();
                vbxMain.getChildren().addAll(hbxHeader, hbxContent, tblPrescription);
            });
        }

        // Order matters: pane is added after vbxMain, so the back pane is stacked on top of the
        // list.
        view.getChildren().addAll(vbxMain, pane);

        // The table is loaded and the handlers are attached before user permissions are applied to
        // the buttons, filter bar and table.
        load();

        hView.getUserPermissions(view, hbxContent, tblPrescription,
                btnAdd, btnEdit, btnDelete, btnReport, btnRefresh, 16);
    }

    public StackPane getView() {
        return view;
    }

    /**
     * Reads the selected index before the items are replaced, then selects that index in the new
     * list. For example, if row 4 is selected before a refresh, row 4 of the reloaded list is
     * selected afterwards, whatever record now occupies it.
     */
    private void refresh() {
        Func fn = new Func(model);
        int tableRow = tblPrescription.getSelectionModel().getSelectedIndex();

        ObservableList<PrescriptionDetailModel> list = getPrescriptionList();
        tblPrescription.setItems(list);

        fn.selectTableRow(tblPrescription, tableRow);
    }

    /**
     * Returns a new list on every call. If an SQLException occurs, it is logged and the rows read
     * so far are returned, so the result may be partial or empty, never null.
     */
    private ObservableList<PrescriptionDetailModel> getPrescriptionList() {
        ObservableList<PrescriptionDetailModel> list = FXCollections.observableArrayList();

        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {
            // mr_no is the smallest tbl_customer id whose name equals the prescription's name, or
            // null when no customer matches. The three LIKE filters come from the text fields
            // through getLString, and SearchRecord appends the date condition for the "date"
            // column.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT p.*, (SELECT MIN(c.id) FROM tbl_customer AS c WHERE c.name = p.name) AS mr_no"
                                                     + " FROM tbl_prescription AS p"
                                                     + " WHERE p.name LIKE " + sql.getLString(txtName)
                                                     + " AND p.cnic LIKE " + sql.getLString(txtCNIC)
                                                     + " AND p.phone_number LIKE " + sql.getLString(txtPhoneNo)
                                                     + searchRecord.getDateCriteria("date")
            );
            while (rs.next()) {
                String mrNo = rs.getString("mr_no");
                LocalDate date = sql.getDateFormat(rs, "date");
                Time invTime = rs.getTime("inv_time");
                String name = rs.getString("name");
                String cnic = rs.getString("cnic");
                // The OPD number is the prescription's own id read as text. Edit later parses it
                // back to an int for editId, and delete uses it as the row key.
                String opdNumber = rs.getString("id");
                int tokenNumber = rs.getInt("token_number");
                String age = rs.getString("age");
                // Gender is stored already translated, so both the table and the edit form show
                // the translated value.
                String gender = hTrans.transToUrdu(rs.getString("gender"));
                String address = rs.getString("address");
                String phoneNumber = rs.getString("phone_number");
                String doctorName = rs.getString("doctor_name");
                double doctorFee = rs.getDouble("doctor_fee");
                String status = rs.getString("status");

                // The vital-sign and history fields have no table column. They are carried in the
                // row model so that edit can prefill the form and the reports can read them.
                String temp = rs.getString("temp");
                String bp = rs.getString("bp");
                String hrPulse = rs.getString("hr_pulse");
                String o2Sat = rs.getString("o2_sat");
                String weight = rs.getString("weight");
                String height = rs.getString("height");
                String rr = rs.getString("rr");
                String clinicalHistory = rs.getString("clinical_history");
                String drugAllergies = rs.getString("drug_allergies");
                String pDiag = rs.getString("p_diag");

                // This local btnReport is the per-row PDF icon and shadows the toolbar field of
                // the same name inside this loop.
                MaterialDesignIconView btnReport = new MaterialDesignIconView(MaterialDesignIcon.FILE_PDF);
                MaterialDesignIconView btnTokenReport = new MaterialDesignIconView(MaterialDesignIcon.TICKET_CONFIRMATION);

                // The handler reads the table's selection when clicked; it does not capture this
                // row's record. With nothing selected it shows an error instead of building a
                // report.
                btnReport.setOnMouseClicked((MouseEvent event) -> {
                    PrescriptionDetailModel sel = tblPrescription.getSelectionModel().getSelectedItem();

                    if (sel == null) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_report"), hTrans.trans("no_row_selected"));
                    } else {
                        LoadingBar progressBar = new LoadingBar(model);
                        view.getChildren().add(progressBar.getView());

                        // The loading bar view is added to the root first, and the prescription
                        // report for the selected record is then built through progressBar.task.
                        progressBar.task(view, () -> {
                            PrescriptionReport prescriptionReport = new PrescriptionReport(model, sel);
                            prescriptionReport.reportGenerate();
                        });
                    }
                });
                // Same flow as the PDF icon, but it builds a TokenReport for the selected record.
                btnTokenReport.setOnMouseClicked((MouseEvent event) -> {
                    PrescriptionDetailModel sel = tblPrescription.getSelectionModel().getSelectedItem();

                    if (sel == null) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_report"), hTrans.trans("no_row_selected"));
                    } else {
                        LoadingBar progressBar = new LoadingBar(model);
                        view.getChildren().add(progressBar.getView());

                        progressBar.task(view, () -> {
                            TokenReport tokenReport = new TokenReport(model, sel);
                            tokenReport.reportGenerate();
                        });
                    }
                });

                // The argument order must match the PrescriptionDetailModel constructor. Both icon
                // nodes go last and become the values of the iconReport and iconTokenReport
                // properties.
                list.add(new PrescriptionDetailModel(mrNo, date, invTime, name, cnic, opdNumber, tokenNumber, age, gender,
                        address, phoneNumber, doctorName, doctorFee, status,
                        temp, bp, hrPulse, o2Sat, weight, height, rr, clinicalHistory, drugAllergies, pDiag,
                        btnReport, btnTokenReport
                ));
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return list;
    }

    /**
     * PropertyValueFactory finds each value through a matching xxxProperty() or getXxx() member,
     * so these strings must follow the model's names. For example, the phone column reads
     * "contactNumber", not the SQL column phone_number. The serial column uses a cell factory
     * instead, because its number comes from the row position rather than the model.
     */
    private void cellFactory() {
        TableValueFormatter formatter = new TableValueFormatter();

        clmSerial.setCellFactory(new LineNumbersCellFactory<>());
        clmMrNo.setCellValueFactory(new PropertyValueFactory<>("mrNo"));
        clmDate.setCellValueFactory(new PropertyValueFactory<>("date"));
        clmName.setCellValueFactory(new PropertyValueFactory<>("name"));
        clmCNIC.setCellValueFactory(new PropertyValueFactory<>("cnic"));
        clmOPDNumber.setCellValueFactory(new PropertyValueFactory<>("opdNumber"));
        clmAge.setCellValueFactory(new PropertyValueFactory<>("age"));
        clmGender.setCellValueFactory(new PropertyValueFactory<>("gender"));
        clmAddress.setCellValueFactory(new PropertyValueFactory<>("address"));
        clmDoctorName.setCellValueFactory(new PropertyValueFactory<>("doctorName"));
        clmContactNo.setCellValueFactory(new PropertyValueFactory<>("contactNumber"));
        clmDoctorFee.setCellValueFactory(new PropertyValueFactory<>("doctorFee"));
        clmStatus.setCellValueFactory(new PropertyValueFactory<>("status"));
        clmReport.setCellValueFactory(new PropertyValueFactory<>("iconReport"));
        clmTokenReport.setCellValueFactory(new PropertyValueFactory<>("iconTokenReport"));

        // Date cells and doctor fee cells are shown through the shared date and amount formatters.
        formatter.getClmReturnValueDate(clmDate);
        formatter.getClmReturnValueAmount(clmDoctorFee);
    }

    /**
     * Called once from load after the first refresh, so the initial fill triggers none of these
     * listeners. It also loads the three autocomplete lists.
     */
    private void otherVariableAction() {
        nameAutoList();
        phoneNoAutoList();
        cnicAutoFill();

        // The end-date listener is attached only while a start date is set, so picking an end date
        // alone never reloads.
        InvalidationListener dpkEndDateListener = observable -> refresh();

        // Example: the start is set while the end is empty, so there is no reload, and the end
        // picker is enabled and listened to. Setting the end then reloads. Clearing the start
        // removes the end listener before nulling the end value, so clearing does not fire a
        // second reload.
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

        // Selecting the "custom" criterion only lets checkComboBoxVal update the criteria controls
        // and skips the reload, leaving the date pickers to trigger it. Any other criterion
        // reloads at once.
        InvalidationListener cbxSearchRecordListener = (Observable observable) -> {
            searchRecord.checkComboBoxVal();
            
            if (!cbxSearchRecord.getSelectionModel().getSelectedItem().equals(hTrans.trans("custom"))) {
                refresh();
            }
        };
        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

        // Each listener is removed around its programmatic reset and re-added afterwards, so the
        // resets do not each start a query. A single refresh at the end reloads once with every
        // filter cleared.
        btnClose.setOnAction((ActionEvent t) -> {
            cbxSearchRecord.valueProperty().removeListener(cbxSearchRecordListener);
            searchRecord.setDefaultCriteria();
            searchRecord.checkComboBoxVal();
            cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

            dpkStartDate.valueProperty().removeListener(dpkStartDateListener);
            dpkStartDate.setValue(null);
            dpkStartDate.valueProperty().addListener(dpkStartDateListener);

            // The start picker is hidden unless the default criterion is "custom". Through the
            // managed binding, this also collapses the date row in the stacked layout.
            if (!Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("custom"))) {
                dpkStartDate.setVisible(false);
            }
            dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
            dpkEndDate.setValue(null);
            dpkEndDate.setDisable(true);
            txtName.clear();
            txtPhoneNo.clear();
            txtCNIC.clear();

            refresh();
        });

        // Opens an empty NewPrescription form over this screen and gives the shared model this
        // screen's refresh button.
        btnAdd.setOnAction((ActionEvent event) -> {
            NewPrescription newPrescription = new NewPrescription(model);
            view.getChildren().add(newPrescription.getView());
            model.setBtnRefresh(btnRefresh);
        });

        // Opens the same form in edit mode, filled field by field from the selected row. editId is
        // the row's id column parsed as an int.
        btnEdit.setOnAction((ActionEvent event) -> {
            PrescriptionDetailModel sel = tblPrescription.getSelectionModel().getSelectedItem();

            if (sel == null) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("no_row_selected"));
            } else {
                Formatter formatter = new Formatter();

                NewPrescription newPrescription = new NewPrescription(model);
                view.getChildren().add(newPrescription.getView());

                newPrescription.isEdit = true;
                newPrescription.editId = Integer.parseInt(sel.getOpdNumber());

                newPrescription.lblHeader.setText(hTrans.trans("edit_prescription"));
                newPrescription.dpkDate.setValue(sel.getDate());
                newPrescription.txtPatientName.setText(sel.getName());
                newPrescription.txtCNIC.setText(sel.getCnic());
                newPrescription.txtOPDNumber.setText(sel.getOpdNumber());
                newPrescription.txtTokenNumber.setText(String.valueOf(sel.getTokenNumber()));
                newPrescription.txtAge.setText(sel.getAge());
                newPrescription.cbxGender.setValue(sel.getGender());
                newPrescription.txtAddress.setText(sel.getAddress());
                newPrescription.txtContactNumber.setText(sel.getContactNumber());
                newPrescription.txtDoctorName.setText(sel.getDoctorName());
                // getAmtVal's result is turned into text with toPlainString, so a fee such as 1500
                // appears as 1500 and not in exponent form like 1.5E+3.
                newPrescription.txtDoctorFee.setText(formatter.getAmtVal(sel.getDoctorFee()).toPlainString());
                newPrescription.txtStatus.setText(sel.getStatus());

                newPrescription.txtTemp.setText(sel.getTemp());
                newPrescription.txtBP.setText(sel.getBp());
                newPrescription.txtHRPulse.setText(sel.getHrPulse());
                newPrescription.txtO2Sat.setText(sel.getO2Sat());
                newPrescription.txtWeight.setText(sel.getWeight());
                newPrescription.txtHeight.setText(sel.getHeight());
                newPrescription.txtRR.setText(sel.getRr());
                newPrescription.txtClinicalHistory.setText(sel.getClinicalHistory());
                newPrescription.txtDrugAllergies.setText(sel.getDrugAllergies());
                newPrescription.txtPDiag.setText(sel.getpDiag());

                // Hands the form this screen's root and back pane. The refresh button is
                // registered on the model just as in add.
                newPrescription.root = view;
                newPrescription.paneEdit = pane;

                model.setBtnRefresh(btnRefresh);
            }
        });

        btnDelete.setOnAction(this::delete);

        // Besides reloading the table, this rebuilds the three autocomplete lists so that newly
        // saved names, phones and CNICs are offered.
        btnRefresh.setOnAction((ActionEvent event) -> {
            refresh();

            nameAutoList();
            phoneNoAutoList();
            cnicAutoFill();
        });

        // Builds a report of the whole table with the current criteria controls, not of one
        // record. It still refuses to run when no row is selected.
        btnReport.setOnAction((ActionEvent event) -> {
            PrescriptionDetailModel sel = tblPrescription.getSelectionModel().getSelectedItem();

            if (sel == null) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_report"), hTrans.trans("no_row_selected"));
            } else {
                LoadingBar progressBar = new LoadingBar(model);
                view.getChildren().add(progressBar.getView());

                progressBar.task(view, () -> {
                    PrescriptionDetailReport prescriptionReport = new PrescriptionDetailReport(model,
                            tblPrescription, cbxSearchRecord, dpkStartDate, dpkEndDate);
                    prescriptionReport.reportGenerate();
                });
            }
        });

    }

    /**
     * The local variable model holds the selected row and shadows the Model field, which is why
     * the remarks form is built with this.model. The steps are: show the back pane, open the
     * remarks form, require remarks on Save, ask for confirmation, then save the remarks and
     * delete the rows.
     */
    private void delete(ActionEvent event) {
        PrescriptionDetailModel model = tblPrescription.getSelectionModel().getSelectedItem();

        if (model == null) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("no_row_selected"));
        } else {
            pane.setVisible(true);
            DeleteRemarksInsert remarks = new DeleteRemarksInsert(this.model);
            view.getChildren().add(remarks.getView());
            remarks.root = view;
            remarks.pane = pane;
            remarks.txtRemarks.requestFocus();
            // Labels the saved remarks record with the kind of record being deleted.
            remarks.details = "Prescription";

            remarks.btnSave.setOnAction((ActionEvent e) -> {

                // Empty remarks show an error and leave the overlay open, so nothing is deleted.
                if (remarks.txtRemarks.getText().isEmpty()) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("must_remarks"));
                } else {
                    if (alerts.showConfirmationAlert(hTrans.trans("a_title_conformation"), hTrans.trans("delete_conformation"),
                            event::consume)) {
                        try {
                            // The remarks are saved before either DELETE runs. If a DELETE then
                            // fails, the SQLException is only logged, and the overlay still closes
                            // and the table still refreshes.
                            remarks.savedDetails();

                            // The prescription row is removed first and then its detail rows by
                            // prescription_id. Each statement closes its own connection after
                            // running.
                            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_prescription WHERE id = " + model.getOpdNumber());
                            ps.executeUpdate();
                            ps.getConnection().close();

                            PreparedStatement ps1 = dbCon.prepareStatement("DELETE FROM tbl_prescription_detail WHERE prescription_id = " + model.getOpdNumber());
                            ps1.executeUpdate();
                            ps1.getConnection().close();
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }

                        // Keeps the selection near the deleted row. For example, with 5 rows and
                        // index 4 (the last) selected, selRow becomes 3. With index 2 selected it
                        // stays 2, which after refresh holds the next record. refresh then selects
                        // that index again.
                        int selRow = tblPrescription.getSelectionModel().getSelectedIndex();
                        if (tblPrescription.getSelectionModel().getSelectedIndex() == tblPrescription.getItems().size() - 1) {
                            selRow--;
                        }
                        tblPrescription.getSelectionModel().select(selRow);

                        // Removes the remarks form from the root and hides the back pane before
                        // reloading.
                        remarks.root.getChildren().remove(remarks.view);
                        remarks.pane.setVisible(false);

                        refresh();
                    }
                }
            });
        }
    }

    /**
     * Fills the name field's autocomplete with every distinct prescription name. Choosing an entry
     * calls refresh through the callback passed to setAutoList.
     */
    private void nameAutoList() {
        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(name) FROM tbl_prescription"
            );
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            sql.setAutoList(txtName, list, null, this::refresh);

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same as nameAutoList, but for distinct phone numbers in the phone filter field.
     */
    private void phoneNoAutoList() {
        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(phone_number) FROM tbl_prescription");
            while (rs.next()) {
                list.add(rs.getString("phone_number"));
            }
            sql.setAutoList(txtPhoneNo, list, null, this::refresh);

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same as nameAutoList, but for distinct CNIC values in the CNIC filter field.
     */
    private void cnicAutoFill() {
        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(cnic) FROM tbl_prescription");
            while (rs.next()) {
                list.add(rs.getString("cnic"));
            }
            sql.setAutoList(txtCNIC, list, null, this::refresh);

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Order matters: the table is filled first, then the columns are bound, and the listeners are
     * attached last, so none of the listeners fires during the first load.
     */
    private void load() {
        btnHideShow.setOnAction((ActionEvent event) -> {
            // Binding managed to visible makes the hidden filter bar give up its space so the
            // table grows into it. Binding it again on later clicks keeps the same binding.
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

        hView.buttonShortcut(null, null, null, null, null,null);
    }

}
