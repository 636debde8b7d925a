/*
 * Builds and runs the form that records a hospital prescription: patient details, a table of
 * prescribed products with frequency, duration and instructions, vital signs, and buttons that
 * save the record and can print a prescription or token report. The constructor lays out every
 * control and then wires handlers, suggestion popups and the OPD and token numbers. A save writes
 * one row to tbl_prescription and then one tbl_prescription_detail row per table line. In edit
 * mode, which the caller turns on through public fields after construction, the header row is
 * updated and its detail rows are deleted and written again. The deferred tasks in load are what
 * let edit mode see those fields.
 */
package com.briverio.esalesanalyst.module.hospital.prescription.insert;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.custom.controls.TextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.InputRestrict;
import com.briverio.esalesanalyst.helper.LineNumbersCellFactory;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.table.TableSettingsManager;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.customer.detail.insert.CustomerInsert;
import com.briverio.esalesanalyst.module.hospital.prescription.PrescriptionDetailModel;
import com.briverio.esalesanalyst.module.hospital.prescription.PrescriptionReport;
import com.briverio.esalesanalyst.module.reports.extra.TokenReport;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import one.jpro.platform.treeshowing.TreeShowing;

/**
 * The form keeps its state in its controls and in a few public fields that the opening screen
 * fills. Apart from the database, the only other state is the suggestion popups, which are rebuilt
 * each time their data may have changed. Table rows are PrescriptionModel objects that hold live
 * TextField controls, so edits typed into a cell are read directly when the form is saved.
 */
public class NewPrescription {
    /**
     * Root of this form. It holds the main layout and, above it, the backdrop pane and any
     * customer-insert view opened from the add-patient button.
     */
    private final StackPane view;
    /**
     * Backdrop layered over the form while the customer-insert view is open. It starts hidden, is
     * shown when that view opens and is hidden again when it closes.
     */
    public Pane pane;
    public Label lblHeader;
    public JFXDatePicker dpkDate;
    public JFXTextField txtPatientName;
    private JFXButton btnAddPatient;
    public JFXTextField txtContactNumber;
    public JFXTextField txtCNIC;
    /**
     * Read-only. getOPDNumber fills it with the next prescription id, and it is printed on the
     * report. The insert statements do not write it to tbl_prescription.
     */
    public JFXTextField txtOPDNumber;
    /**
     * Read-only. getTokenNumber fills it with the next token number for today. Save writes it as a
     * string, and the print path parses it back to an int.
     */
    public JFXTextField txtTokenNumber;
    public JFXTextField txtAge;
    public JFXComboBox<String> cbxGender;
    public JFXTextField txtAddress;
    /**
     * Product search field. Choosing a suggestion runs checkProductAvailQty, which adds the
     * product as a table row and then empties this field.
     */
    private JFXTextField txtBarcode;
    public JFXTextField txtDoctorName;
    public JFXTextField txtDoctorFee;
    public JFXTextField txtStatus;
    /**
     * Lines of the prescription in display order. Save writes them in this same order, and the row
     * delete handlers remove items by selection index.
     */
    private TableView<PrescriptionModel> tblPrescription;
    private TableColumn<PrescriptionModel, Integer> clmSrNo;
    private TableColumn<PrescriptionModel, String> clmProductName;
    private TableColumn<PrescriptionModel, String> clmFrequency;
    private TableColumn<PrescriptionModel, String> clmDuration;
    private TableColumn<PrescriptionModel, String> clmInstruction;
    /**
     * Shows each row's delete icon. The icon's own click handler does the removal, so this column
     * only displays it.
     */
    private TableColumn<PrescriptionModel, MaterialDesignIconView> clmAction;
    public JFXTextField txtTemp;
    public JFXTextField txtBP;
    public JFXTextField txtHRPulse;
    public JFXTextField txtO2Sat;
    public JFXTextField txtWeight;
    public JFXTextField txtHeight;
    public JFXTextField txtRR;
    public JFXTextField txtClinicalHistory;
    public JFXTextField txtDrugAllergies;
    public JFXTextField txtPDiag;
    private JFXButton btnSave;
    private JFXButton btnSaveAndPrint;
    private JFXButton btnSaveAndGetToken;
    private JFXButton btnDiscard;

    /**
     * Container this form sits in when editing. After an edit is saved the form removes itself
     * from it, so it must be set whenever isEdit is true.
     */
    public StackPane root;
    /**
     * Overlay hidden after an edit is saved. Like root, it must be set before an edit can be
     * saved.
     */
    public Pane paneEdit;
    /**
     * Chooses UPDATE over INSERT on save, makes the deferred task in load fetch this
     * prescription's detail rows, and makes savePrescriptionDetail delete the old rows first. It
     * is read only after the constructor returns, so setting it straight after construction takes
     * effect.
     */
    public boolean isEdit;
    /**
     * Id of the tbl_prescription row being edited. It is used for the UPDATE, for the detail
     * delete and reinsert, and for loading the detail rows.
     */
    public int editId;

    private final Model model;
    private final Trans hTrans;
    private final Alerts alerts;
    /**
     * Supplies the connections used throughout. Each query either opens one in try-with-resources
     * or closes it through the statement's connection after executing.
     */
    private final DbConnection dbCon;
    /**
     * Each of these four popups is replaced by its autofill method and set to null once its field
     * leaves the scene. A new popup is therefore created on every refresh instead of being reused.
     */
    private JFXAutoCompletePopup<AnchorPane> barcodeAutoList;
    private JFXAutoCompletePopup<AnchorPane> patientAutoList;
    private JFXAutoCompletePopup<String> doctorAutoList;
    private JFXAutoCompletePopup<String> statusAutoList;

    /**
     * Helpers are created before initUI because the layout code already needs hTrans for its
     * labels, and load needs dbCon for the numbers and suggestion lists.
     */
    public NewPrescription(Model model) {
        this.model = model;
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new DbConnection(model);
        view = new StackPane();
        initUI(view);
    }

    public StackPane getView() {
        return view;
    }

    /**
     * Builds the layout from top to bottom: header, three rows of patient and doctor fields, the
     * prescription table, two rows of vitals and notes, and the button row. It ends by calling
     * load, which attaches behaviour to the controls made here.
     */
    private void initUI(StackPane view) {
        view.getStyleClass().add("form-root");

        // Turns the model's discard warning on for this form. A successful save in edit mode turns
        // it off again.
        model.setShowDiscardAlert(true);

        pane = new Pane();
        // Hidden until the add-patient button opens the customer form. It is added after vbxMain
        // so it draws on top of the form.
        pane.setVisible(false);
        pane.getStyleClass().add("back-pane");

        VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("full-insert-form");

        HBox hbxHeader = new HBox();
        hbxHeader.getStyleClass().add("hbxHeader");
        lblHeader = new Label(hTrans.trans("new_prescription"));
        lblHeader.getStyleClass().add("lblHeader");
        hbxHeader.getChildren().addAll(lblHeader);

        VBox vbxContentMain = new VBox();
        vbxContentMain.getStyleClass().add("component-spacing");
        VBox.setVgrow(vbxContentMain, Priority.ALWAYS);

        HBox hbxDateNameCnic = new HBox();
        hbxDateNameCnic.getStyleClass().add("field-spacing");
        // Pref, min and max width are all set to 200, so the picker keeps a fixed width even
        // though it is also given ALWAYS horizontal grow.
        dpkDate = new JFXDatePicker();
        dpkDate.setPromptText(hTrans.trans("a_date"));
        dpkDate.setPrefWidth(200.0);
        dpkDate.setMaxWidth(200.0);
        dpkDate.setMinWidth(200.0);
        HBox.setHgrow(dpkDate, Priority.ALWAYS);
        txtPatientName = new JFXTextField();
        txtPatientName.setPromptText(hTrans.trans("a_name"));
        HBox.setHgrow(txtPatientName, Priority.ALWAYS);
        // Opens the customer-insert form over this one. It is kept out of focus traversal so
        // tabbing moves from the name field straight to the contact number.
        btnAddPatient = new JFXButton("+");
        btnAddPatient.setFocusTraversable(false);
        txtContactNumber = new JFXTextField();
        txtContactNumber.setPromptText(hTrans.trans("phone_no"));
        HBox.setHgrow(txtContactNumber, Priority.ALWAYS);
        txtCNIC = new JFXTextField();
        txtCNIC.setPromptText(hTrans.trans("cnic"));
        HBox.setHgrow(txtCNIC, Priority.ALWAYS);
        hbxDateNameCnic.getChildren().addAll(dpkDate, txtPatientName, btnAddPatient, txtContactNumber, txtCNIC);

        HBox hbxOPDAgeGender = new HBox();
        hbxOPDAgeGender.getStyleClass().add("field-spacing");
        HBox.setHgrow(hbxOPDAgeGender, Priority.ALWAYS);
        // OPD and token numbers are computed, not typed. Discard and load refill them from the
        // database.
        txtOPDNumber = new JFXTextField();
        txtOPDNumber.setPromptText(hTrans.trans("opd_or_er_no"));
        txtOPDNumber.setEditable(false);
        HBox.setHgrow(txtOPDNumber, Priority.ALWAYS);
        txtTokenNumber = new JFXTextField();
        txtTokenNumber.setPromptText(hTrans.trans("token_no"));
        txtTokenNumber.setEditable(false);
        HBox.setHgrow(txtTokenNumber, Priority.ALWAYS);
        txtAge = new JFXTextField();
        txtAge.setPromptText(hTrans.trans("age"));
        HBox.setHgrow(txtAge, Priority.ALWAYS);
        cbxGender = new JFXComboBox<>();
        cbxGender.setPromptText(hTrans.trans("gender"));
        // Items are translated labels. Save converts the chosen label with transToEng before
        // storing it, while the printed report receives the translated label unchanged.
        cbxGender.getItems().addAll(hTrans.trans("male"), hTrans.trans("female"), hTrans.trans("other"));
        cbxGender.setPrefWidth(200.0);
        cbxGender.setMaxWidth(200.0);
        cbxGender.setMinWidth(200.0);
        HBox.setHgrow(cbxGender, Priority.ALWAYS);
        txtAddress = new JFXTextField();
        txtAddress.setPromptText(hTrans.trans("address"));
        HBox.setHgrow(txtAddress, Priority.ALWAYS);
        hbxOPDAgeGender.getChildren().addAll(txtOPDNumber, txtTokenNumber, txtAge, cbxGender, txtAddress);

        HBox hbxAddressContact = new HBox();
        hbxAddressContact.getStyleClass().add("field-spacing");
        HBox.setHgrow(hbxAddressContact, Priority.ALWAYS);
        txtBarcode = new JFXTextField();
        txtBarcode.setPromptText(hTrans.trans("barcode_product_name"));
        HBox.setHgrow(txtBarcode, Priority.ALWAYS);
        txtDoctorName = new JFXTextField();
        txtDoctorName.setPromptText(hTrans.trans("a_doctor_name"));
        HBox.setHgrow(txtDoctorName, Priority.ALWAYS);
        txtDoctorFee = new JFXTextField();
        // The asterisk marks the field as required. isNotFieldsEmpty strips it from the prompt
        // when it lists missing fields.
        txtDoctorFee.setPromptText("*" + hTrans.trans("doctor_fee"));
        HBox.setHgrow(txtDoctorFee, Priority.ALWAYS);
        txtStatus = new JFXTextField();
        txtStatus.setPromptText(hTrans.trans("status"));
        HBox.setHgrow(txtStatus, Priority.ALWAYS);
        hbxAddressContact.getChildren().addAll(txtBarcode, txtDoctorName, txtDoctorFee, txtStatus);

        // A minimum height keeps the table visible when the window is short. The placeholder is
        // shown while no product has been added.
        tblPrescription = new TableView<>();
        tblPrescription.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblPrescription.setMinHeight(160.0);
        tblPrescription.setTableMenuButtonVisible(true);
        // A sort policy that returns false refuses every sort, so rows stay in the order they were
        // added. The serial numbers, the delete-by-index handlers and the saved detail order all
        // follow that order.
        tblPrescription.setSortPolicy(table -> false);
        VBox.setVgrow(tblPrescription, Priority.ALWAYS);
        clmSrNo = new TableColumn<>(hTrans.trans("serial"));
        clmProductName = new TableColumn<>(hTrans.trans("product_name"));
        clmFrequency = new TableColumn<>(hTrans.trans("frequency"));
        clmDuration = new TableColumn<>(hTrans.trans("duration"));
        clmInstruction = new TableColumn<>(hTrans.trans("instructions"));
        clmAction = new TableColumn<>(hTrans.trans("action"));
        // Registers the table and its six columns with the settings manager under the key
        // "tblPrescription", before load sets the cell factories.
        new TableSettingsManager(model).initialize(
                tblPrescription,
                "tblPrescription",
                Arrays.asList(clmSrNo, clmProductName, clmFrequency, clmDuration, clmInstruction, clmAction),
                Arrays.asList(clmProductName)
        );

        HBox hbxFooterFields = new HBox();
        hbxFooterFields.getStyleClass().add("field-spacing");
        HBox.setHgrow(hbxFooterFields, Priority.ALWAYS);
        txtTemp = new JFXTextField();
        txtTemp.setPromptText(hTrans.trans("temp"));
        txtTemp.getStyleClass().add("center-field");
        HBox.setHgrow(txtTemp, Priority.ALWAYS);
        txtBP = new JFXTextField();
        txtBP.setPromptText(hTrans.trans("bp"));
        txtBP.getStyleClass().add("center-field");
        HBox.setHgrow(txtBP, Priority.ALWAYS);
        txtHRPulse = new JFXTextField();
        txtHRPulse.setPromptText(hTrans.trans("hr_pulse"));
        txtHRPulse.getStyleClass().add("center-field");
        HBox.setHgrow(txtHRPulse, Priority.ALWAYS);
        txtO2Sat = new JFXTextField();
        txtO2Sat.setPromptText(hTrans.trans("o2_sat"));
        txtO2Sat.getStyleClass().add("center-field");
        HBox.setHgrow(txtO2Sat, Priority.ALWAYS);
        txtWeight = new JFXTextField();
        txtWeight.setPromptText(hTrans.trans("weight"));
        txtWeight.getStyleClass().add("center-field");
        HBox.setHgrow(txtWeight, Priority.ALWAYS);
        txtHeight = new JFXTextField();
        txtHeight.setPromptText(hTrans.trans("height"));
        txtHeight.getStyleClass().add("center-field");
        HBox.setHgrow(txtHeight, Priority.ALWAYS);
        hbxFooterFields.getChildren().addAll(txtTemp, txtBP, txtHRPulse, txtO2Sat, txtWeight, txtHeight);

        HBox hbxFooterFields1 = new HBox();
        hbxFooterFields1.getStyleClass().add("field-spacing");
        HBox.setHgrow(hbxFooterFields1, Priority.ALWAYS);
        txtRR = new JFXTextField();
        txtRR.setPromptText(hTrans.trans("rr"));
        txtRR.getStyleClass().add("center-field");
        HBox.setHgrow(txtRR, Priority.ALWAYS);
        txtClinicalHistory = new JFXTextField();
        txtClinicalHistory.setPromptText(hTrans.trans("clinical_history"));
        txtClinicalHistory.getStyleClass().add("center-field");
        HBox.setHgrow(txtClinicalHistory, Priority.ALWAYS);
        txtDrugAllergies = new JFXTextField();
        txtDrugAllergies.setPromptText(hTrans.trans("drug_allergies"));
        txtDrugAllergies.getStyleClass().add("center-field");
        HBox.setHgrow(txtDrugAllergies, Priority.ALWAYS);
        txtPDiag = new JFXTextField();
        txtPDiag.setPromptText(hTrans.trans("p_diag"));
        txtPDiag.getStyleClass().add("center-field");
        HBox.setHgrow(txtPDiag, Priority.ALWAYS);
        hbxFooterFields1.getChildren().addAll(txtRR, txtClinicalHistory, txtDrugAllergies, txtPDiag);

        // Save stores the record only. Save and print also generates the prescription report. Save
        // and get token always generates the token report, because its handler passes true.
        HBox hbxBtnSaveDiscard = new HBox();
        hbxBtnSaveDiscard.getStyleClass().add("hbxRight");
        btnSave = new JFXButton(hTrans.trans("save"));
        btnSaveAndPrint = new JFXButton(hTrans.trans("save_and_print"));
        btnSaveAndPrint.getStyleClass().add("bigButton");
        btnSaveAndGetToken = new JFXButton(hTrans.trans("save_and_get_token"));
        btnSaveAndGetToken.getStyleClass().add("bigButton");
        // Labelled reset. It clears the form through btnDiscardOnAction and fetches fresh OPD and
        // token numbers.
        btnDiscard = new JFXButton(hTrans.trans("reset"));
        hbxBtnSaveDiscard.getChildren().addAll(btnSave, btnSaveAndPrint, btnSaveAndGetToken, btnDiscard);

        // The order of children here sets the vertical order on screen: identity rows, product
        // row, table, then the vitals rows and the buttons.
        vbxContentMain.getChildren().addAll(hbxDateNameCnic, hbxOPDAgeGender, hbxAddressContact, tblPrescription,
                hbxFooterFields, hbxFooterFields1, hbxBtnSaveDiscard);

        vbxMain.getChildren().addAll(hbxHeader, vbxContentMain);
        view.getChildren().addAll(vbxMain, pane);
        // Called last so every control referenced by handlers and queries already exists.
        load();
    }
    /**
     * Wires behaviour after the layout exists: date picker, input rules, table cell factories,
     * button actions and shortcuts, the two computed numbers, the four suggestion lists and the
     * add-patient overlay. Work that depends on fields the caller sets after construction is
     * deferred with Platform.runLater.
     */
    private void load() {
        Func fn = new Func(model);
        fn.showDateOnClicked(dpkDate);
        SQL sql = new SQL(model);
        // Configures the picker through the shared SQL helper before it is given today's date as
        // its default.
        sql.configDatePicker(dpkDate);
        dpkDate.setValue(LocalDate.now());
        InputRestrict input = new InputRestrict();
        // Only the doctor fee gets numeric input validation. The vitals fields accept free text
        // and are stored as strings.
        input.setFloatingPointValidation(txtDoctorFee);

        // The serial column has no value factory. LineNumbersCellFactory draws the row position,
        // so numbers shift when a row is deleted.
        clmSrNo.setCellFactory(new LineNumbersCellFactory<>());
        // Property names must match PrescriptionModel getters. For example, "txtFrequency"
        // resolves to getTxtFrequency, which returns the live TextField placed in the cell.
        clmProductName.setCellValueFactory(new PropertyValueFactory<>("lblProductName"));
        clmFrequency.setCellValueFactory(new PropertyValueFactory<>("txtFrequency"));
        clmDuration.setCellValueFactory(new PropertyValueFactory<>("txtDuration"));
        clmInstruction.setCellValueFactory(new PropertyValueFactory<>("txtInstruction"));
        clmAction.setCellValueFactory(new PropertyValueFactory<>("btnDelete"));

        fn.cursorSmoothScroll(tblPrescription);

        // Deferred so the focus request runs after the view has been added to a scene by the
        // caller.
        Platform.runLater(() -> txtPatientName.requestFocus());

        btnDiscard.setOnAction(this::btnDiscardOnAction);
        // Save and Save and print share one method. The flag only decides whether the prescription
        // report is generated after the save succeeds.
        btnSave.setOnAction(e -> saveAndPrint(false));
        btnSaveAndPrint.setOnAction(e -> saveAndPrint(true));
        btnSaveAndGetToken.setOnAction(e -> saveAndGetToken(true));
        View hView = new View(model);
        // Registers keyboard shortcuts for save, save-and-print and discard. The same call is
        // repeated when the customer overlay closes.
        hView.buttonShortcut(btnSave, null, btnSaveAndPrint
                , null, btnDiscard, null);

        // Both numbers come from the database at open time. The token number counts only today's
        // prescriptions.
        getOPDNumber();
        getTokenNumber();
        // Each autofill loads its suggestions from the database once. Patient, doctor and status
        // lists are reloaded after saves or after the customer overlay closes, so new entries
        // appear.
        patientAutoFill();
        productAndBarcodeAutofill();
        doctorAutoFill();
        statusAutoFill();
        // Opens the customer-insert form on top of this form, sharing this form's root and
        // backdrop pane with it and handing it txtPatientName. A new CustomerInsert is created on
        // each click.
        btnAddPatient.setOnAction(event -> {
            pane.setVisible(true);
            CustomerInsert customer = new CustomerInsert(model);
            view.getChildren().add(customer.getView());
            customer.root= view;
            customer.pane = pane;
            customer.statusForm=true;
            customer.view.setStyle("-fx-background-color:transparent");
            customer.hbxRight.setVisible(true);
            customer.btnClose.setVisible(true);
            customer.txtInvoiceCustomerName = txtPatientName;
            // Replaces the customer form's close action. It hides the backdrop, removes the
            // overlay, reloads patient suggestions, and copies CNIC, address and phone of the
            // customer whose name matches the name field.
            customer.btnClose.setOnAction(event1 -> {
                pane.setVisible(false);
                view.getChildren().remove(customer.getView());
                patientAutoFill();
                // Exact match on the name text. If several customers share a name, whichever row
                // the database returns first fills the fields, and with no match the fields are
                // left unchanged.
                try (Connection con=dbCon.getConnection();
                     PreparedStatement ps = con.prepareStatement("SELECT * FROM " +
                            "tbl_customer WHERE name = ?")){
                    ps.setString(1, txtPatientName.getText());
                    ResultSet rs = ps.executeQuery();
                    if (rs.next()){
                        txtCNIC.setText(rs.getString("cnic"));
                        txtAddress.setText(rs.getString("address"));
                        txtContactNumber.setText(rs.getString("phone"));
                    }
                }catch (SQLException ex){
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                // Registers this form's save, print and discard shortcuts again after the overlay
                // has been open.
                hView.buttonShortcut(btnSave, null, btnSaveAndPrint
                        , null, btnDiscard, null);
            });
        });
        // isEdit and editId are public fields the caller sets after the constructor returns.
        // Running this check later on the FX thread lets it see those values; checked
        // synchronously it would always be false.
        Platform.runLater(() -> {
            if (isEdit) {
                loadPrescriptionDetails();
            }
        });

    }
    /**
     * Restores the form to its just-opened state: today's date, every field and the table emptied.
     * The OPD and token numbers are then computed again so the next record gets current values.
     */
    private void btnDiscardOnAction(ActionEvent event) {
        dpkDate.setValue(LocalDate.now());
        txtPatientName.clear();
        txtCNIC.clear();
        txtOPDNumber.clear();
        txtTokenNumber.clear();
        txtAge.clear();
        // Setting the value to null shows the prompt text again; the selection is not kept.
        cbxGender.setValue(null);
        txtAddress.clear();
        txtContactNumber.clear();
        txtDoctorName.clear();
        txtDoctorFee.clear();
        txtStatus.clear();
        // Clearing the items drops every row's TextFields and delete icon along with them.
        tblPrescription.getItems().clear();
        txtTemp.clear();
        txtBP.clear();
        txtHRPulse.clear();
        txtO2Sat.clear();
        txtWeight.clear();
        txtHeight.clear();
        txtRR.clear();
        txtClinicalHistory.clear();
        txtDrugAllergies.clear();
        txtPDiag.clear();

        getOPDNumber();
        getTokenNumber();
    }
    /**
     * Rebuilds the table rows of the prescription being edited, one row per detail record, in the
     * order the query returns them. Only detail rows are read here; the header fields of the edit
     * are not loaded from the database in this class.
     */
    private void loadPrescriptionDetails() {
        try (Connection con = dbCon.getConnection()) {
            // LEFT JOIN keeps a detail row even when its product is missing. In that case getInt
            // on the null id returns 0, and barcode and name come back null.
            ResultSet rs = dbCon.csExecuteQuery(con,
                    "SELECT p.id, p.barcode, p.p_name, pd.frequency, pd.duration, pd.instructions " +
                            "FROM tbl_prescription_detail AS pd " +
                            "LEFT JOIN tbl_product AS p ON pd.product_id=p.id " +
                            "WHERE pd.prescription_id=" + editId);
            while (rs.next()) {
                int productId = rs.getInt("id");
                String barcode = rs.getString("barcode");
                String productName = rs.getString("p_name");
                String frequency = rs.getString("frequency");
                String duration = rs.getString("duration");
                String instructions = rs.getString("instructions");
                // The same row builder as for new items, but prefilled, and with no
                // duplicate-barcode check.
                textFieldInsideTable(productId, barcode, productName, frequency, duration, instructions);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    /**
     * Adds one table row with given values, used when loading an existing prescription. It creates
     * the row's controls, hooks focus movement and deletion, then gathers frequency suggestions
     * and attaches them lazily to this row's frequency field.
     */
    private void textFieldInsideTable(int productId, String barcode,
                                      String productName, String frequency,
                                      String duration,
                                      String instructions) {
        SQL sql = new SQL(model);
        Func fn = new Func(model);
        Label lblProductName = new Label(productName);
        TextField txtFrequency = new TextField(frequency);
        TextField txtDuration = new TextField(duration);
        TextField txtInstructions = new TextField(instructions);
        MaterialDesignIconView btnDelete = new MaterialDesignIconView(MaterialDesignIcon.DELETE_FOREVER);

        // Lets keyboard focus move among the barcode field and this row's three editable cells.
        fn.switchFocus(tblPrescription, txtBarcode, null, txtFrequency, txtDuration, txtInstructions);
        // The last argument names the PrescriptionModel getter for the matching cell control, so
        // it must match the getter names exactly.
        fn.focusChangeOnTextFieldClick(txtFrequency, tblPrescription, "getTxtFrequency");
        fn.focusChangeOnTextFieldClick(txtDuration, tblPrescription, "getTxtDuration");
        fn.focusChangeOnTextFieldClick(txtInstructions, tblPrescription, "getTxtInstruction");

        // The table's own item list, so adding to it shows the row at once. The setItems call that
        // follows passes the same list back.
        ObservableList<PrescriptionModel> sel = tblPrescription.getSelectionModel().getTableView().getItems();
        sel.add(new PrescriptionModel(productId, lblProductName, barcode, txtFrequency, txtDuration, txtInstructions, btnDelete));
        tblPrescription.setItems(sel);
        // Removes the row at the table's current selection index, which is not looked up from this
        // icon's row.
        btnDelete.setOnMouseClicked((event -> {
            int selRow = tblPrescription.getSelectionModel().getSelectedIndex();
            tblPrescription.getItems().remove(selRow);
        }));
        // A lambda cannot reassign a local variable, so the popup reference lives in a holder
        // object.
        Ref ref = new Ref();
        ArrayList<String> list = new ArrayList<>();
        try (Connection con = dbCon.getConnection()) {
            // Earlier frequencies are distinct, non-empty values from every saved prescription
            // line, queried once per added row.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(frequency) FROM tbl_prescription_detail WHERE frequency != ''");
            while (rs.next()) {
                list.add(rs.getString("frequency"));
            }
            // Five translated defaults are appended only if absent. With past values ["1+0+1"],
            // the list becomes that value followed by the five defaults, six entries in total.
            if (!list.contains(hTrans.trans("once_a_day"))) {
                list.add(hTrans.trans("once_a_day"));
            }
            if (!list.contains(hTrans.trans("twice_a_day"))) {
                list.add(hTrans.trans("twice_a_day"));
            }
            if (!list.contains(hTrans.trans("three_time_a_day"))) {
                list.add(hTrans.trans("three_time_a_day"));
            }
            if (!list.contains(hTrans.trans("once_a_week"))) {
                list.add(hTrans.trans("once_a_week"));
            }
            if (!list.contains(hTrans.trans("once_a_month"))) {
                list.add(hTrans.trans("once_a_month"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // Table cells attach and detach their controls as rows scroll. The popup is created when
        // the field starts showing and dropped when it stops, so it is rebuilt from the same list
        // each time the cell becomes visible again.
        TreeShowing.treeShowing(txtFrequency).addListener((observable, oldValue, showing) -> {
            if (showing && ref.frequencyAutoList == null) {
                ref.frequencyAutoList = new JFXAutoCompletePopup<>();
                sql.setAutoList(txtFrequency, list, ref.frequencyAutoList, null);

            } else {
                ref.frequencyAutoList = null;
            }
        });
    }
    /**
     * Rebuilds the patient name suggestions from every customer. Choosing one runs getPatientData,
     * which splits the chosen text back into name and id.
     */
    private void patientAutoFill() {
        SQL sql = new SQL(model);
        // Empties and drops any earlier popup before a new one is made, since this method runs
        // again after the customer overlay closes.
        if (patientAutoList != null) {
            patientAutoList.getSuggestions().clear();
            patientAutoList = null;
        }
        patientAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<AnchorPane> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT name, id FROM tbl_customer");
            while (rs.next()) {
                // Suggestion text is name, the separator, a newline, then the customer id.
                // getPatientData depends on this order when it splits the text.
                Text txtPatientName = new Text(rs.getString("name") + "ˑ" + "\n" + rs.getString("id"));
                Text txtEmpty = new Text();
                list.add(sql.getListItem(txtPatientName, txtEmpty));
            }
            sql.setAutoList1(txtPatientName, list, patientAutoList, this::getPatientData, null);
            // Drops the reference once the name field is no longer showing. The next call creates
            // a fresh popup either way.
            TreeShowing.treeShowing(txtPatientName).addListener((observable, oldValue, showing) -> {
                if (!showing) {
                    patientAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    /**
     * Fills product suggestions from every product, each showing name, barcode and stock quantity.
     * Choosing one runs checkProductAvailQty.
     */
    private void productAndBarcodeAutofill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();

        if (barcodeAutoList != null) {
            barcodeAutoList.getSuggestions().clear();
            barcodeAutoList = null;
        }
        barcodeAutoList = new JFXAutoCompletePopup<>();
        ArrayList<AnchorPane> list = new ArrayList<>();
        String qry;
        // All products are listed regardless of stock.
        qry = "SELECT qty, p_name, barcode " +
                "FROM tbl_product ";
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            while (rs.next()) {

                Text lblProduct = new Text(rs.getString("p_name") + "ˑ" + "\n" + rs.getString("barcode"));
                // The quantity part is a separate piece shown beside the name. Only the name and
                // barcode text goes through the separator split in checkProductAvailQty.
                Text lblQty = new Text("[Qty " + formatter.getQtyVal(rs.getDouble("qty")).toPlainString() + "]");
                list.add(sql.getListItem(lblProduct, lblQty));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // Set up outside the try, so if the query fails the field still gets a popup, with an
        // empty or partial list.
        sql.setAutoList1(txtBarcode, list, barcodeAutoList, this::checkProductAvailQty, null);
        TreeShowing.treeShowing(txtBarcode).addListener((observable, oldValue, showing) -> {
            if (!showing) {
                barcodeAutoList = null;
            }
        });
    }
    /**
     * Suggests doctor names already used on saved prescriptions. It is rerun after each new save
     * so a new name appears.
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
            // Blank names are excluded, and DISTINCT keeps each name once.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(doctor_name) FROM tbl_prescription WHERE doctor_name != ''");
            while (rs.next()) {
                list.add(rs.getString("doctor_name"));
            }
            // This setAutoList overload takes no callback; choosing a suggestion only fills the
            // text.
            sql.setAutoList(txtDoctorName, list, doctorAutoList);
            TreeShowing.treeShowing(txtDoctorName).addListener((observable, oldValue, showing) -> {
                if (!showing) {
                    doctorAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    /**
     * Suggests status values: distinct non-empty ones from saved prescriptions, plus four
     * translated defaults appended when missing.
     */
    private void statusAutoFill() {
        SQL sql = new SQL(model);
        if (statusAutoList != null) {
            statusAutoList.getSuggestions().clear();
            statusAutoList = null;
        }
        statusAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(status) FROM tbl_prescription WHERE status != ''");
            while (rs.next()) {
                list.add(rs.getString("status"));
            }
            // The defaults are compared in translated form. A status stored under a different
            // language is kept as a separate entry.
            if (!list.contains(hTrans.trans("discharged"))) {
                list.add(hTrans.trans("discharged"));
            }
            if (!list.contains(hTrans.trans("admit"))) {
                list.add(hTrans.trans("admit"));
            }
            if (!list.contains(hTrans.trans("refer"))) {
                list.add(hTrans.trans("refer"));
            }
            if (!list.contains(hTrans.trans("death"))) {
                list.add(hTrans.trans("death"));
            }
            sql.setAutoList(txtStatus, list, statusAutoList);
            TreeShowing.treeShowing(txtStatus).addListener((observable, oldValue, showing) -> {
                if (!showing) {
                    statusAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    /**
     * Runs when a product suggestion is chosen. It reduces the field text to the last piece after
     * the separator, checks that a product with that barcode exists, then adds a row or reports an
     * error. The field is cleared in both cases.
     */
    private void checkProductAvailQty() {
        String text = txtBarcode.getText();
        // For "nameˑ123" the pieces are "name" and "123". Each piece is written in turn, so the
        // last one remains. Text without the separator stays as typed, which lets a barcode typed
        // directly be looked up.
        String[] textParts = text.split("ˑ");
        for (String textPart : textParts) {
            txtBarcode.setText(textPart);
        }
        // Adding reads txtBarcode, so the row is added before the field is cleared.
        if (productExists()) {
            textFieldInsideTable(txtBarcode.getText());
            txtBarcode.clear();
        } else {
            txtBarcode.clear();
            alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("is_product_not_exit"));
        }
    }
    /**
     * True when at least one product row has exactly the text of the barcode field. A query
     * failure is logged and returns false, which shows the same error as an unknown barcode.
     */
    private boolean productExists() {
        // Selects null because only the presence of a row matters.
        String qry = "SELECT null FROM tbl_product WHERE barcode = ?";
        try (Connection con = dbCon.getConnection();
             PreparedStatement ps = con.prepareStatement(qry)) {
            ps.setString(1, txtBarcode.getText());
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                return true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }
    @SuppressWarnings("unused")
    private double productQuantityAvailable() {
        double quantity = 0.0;
        String qry = "SELECT SUM(quantity) AS qty "
                + "FROM tbl_stock AS s "
                + "INNER JOIN tbl_product AS p ON s.product_id = p.id "
                + "WHERE barcode = ?";
        try (Connection con = dbCon.getConnection();
             PreparedStatement ps = con.prepareStatement(qry)) {
            ps.setString(1, txtBarcode.getText());
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                quantity = rs.getDouble("qty");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return quantity;
    }
    /**
     * Adds a new empty row for a chosen barcode unless that barcode is already in the table, so
     * each product appears at most once. The id and name come from tbl_product, and frequency
     * suggestions are attached the same way as in the prefilled overload.
     */
    private void textFieldInsideTable(String barcode) {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        ReturnValue returnValue = new ReturnValue();
        Func fn = new Func(model);
        // The duplicate check reads txtBarcode rather than the parameter. The only caller passes
        // txtBarcode's text, so the two agree.
        if (!productWithoutBatchExists()) {
            int productId = 0;
            Label lblProductName = new Label();
            TextField txtFrequency = new TextField();
            TextField txtDuration = new TextField();
            TextField txtInstructions = new TextField();
            MaterialDesignIconView btnDelete = new MaterialDesignIconView(MaterialDesignIcon.DELETE_FOREVER);

            // If no product matches, productId stays 0 and the name label stays empty. The caller
            // has already checked that the barcode exists.
            try (Connection con = dbCon.getConnection();
                 PreparedStatement ps = con.prepareStatement("SELECT id, p_name FROM tbl_product WHERE barcode = ?")) {
                ps.setString(1, barcode);
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    productId = rs.getInt("id");
                    lblProductName.setText(rs.getString("p_name"));
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            fn.switchFocus(tblPrescription, txtBarcode, null, txtFrequency, txtDuration, txtInstructions);
            fn.focusChangeOnTextFieldClick(txtFrequency, tblPrescription, "getTxtFrequency");
            fn.focusChangeOnTextFieldClick(txtDuration, tblPrescription, "getTxtDuration");
            fn.focusChangeOnTextFieldClick(txtInstructions, tblPrescription, "getTxtInstruction");
            ObservableList<PrescriptionModel> sel = tblPrescription.getSelectionModel().getTableView().getItems();
            // The barcode is stored on the row so later duplicate checks can compare against it.
            sel.add(new PrescriptionModel(productId, lblProductName, barcode, txtFrequency, txtDuration, txtInstructions, btnDelete));
            tblPrescription.setItems(sel);
            btnDelete.setOnMouseClicked((event -> {
                int selRow = tblPrescription.getSelectionModel().getSelectedIndex();
                tblPrescription.getItems().remove(selRow);
            }));
            Ref ref = new Ref();
            ArrayList<String> list = new ArrayList<>();
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(frequency) FROM tbl_prescription_detail WHERE frequency != ''");
                while (rs.next()) {
                    list.add(rs.getString("frequency"));
                }
                if (!list.contains(hTrans.trans("once_a_day"))) {
                    list.add(hTrans.trans("once_a_day"));
                }
                if (!list.contains(hTrans.trans("twice_a_day"))) {
                    list.add(hTrans.trans("twice_a_day"));
                }
                if (!list.contains(hTrans.trans("three_time_a_day"))) {
                    list.add(hTrans.trans("three_time_a_day"));
                }
                if (!list.contains(hTrans.trans("once_a_week"))) {
                    list.add(hTrans.trans("once_a_week"));
                }
                if (!list.contains(hTrans.trans("once_a_month"))) {
                    list.add(hTrans.trans("once_a_month"));
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            TreeShowing.treeShowing(txtFrequency).addListener((observable, oldValue, showing) -> {
                if (showing && ref.frequencyAutoList == null) {
                    ref.frequencyAutoList = new JFXAutoCompletePopup<>();
                    sql.setAutoList(txtFrequency, list, ref.frequencyAutoList, null);

                } else {
                    ref.frequencyAutoList = null;
                }
            });
        }
    }
    /**
     * Linear scan of the rows comparing stored barcodes with the field text. It returns on the
     * first match and is false for an empty table.
     */
    private boolean productWithoutBatchExists() {
        int rows = tblPrescription.getItems().size();
        // equals is called on the field text, so a row whose barcode is null, for example a loaded
        // detail with a missing product, never matches.
        String barcode = txtBarcode.getText();
        for (int i = 0; i < rows; i++) {
            PrescriptionModel model = tblPrescription.getItems().get(i);
            String barcode1 = model.getBarcode();
            if (barcode.equals(barcode1)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Splits chosen suggestion text into name and id, keeps the name in the field, and copies
     * CNIC, address and phone from that customer row.
     */
    private void getPatientData() {
        String text = txtPatientName.getText();
        String[] textParts = text.split("ˑ");
        int firstPart = 0;
        int id = 0;
        // For "nameˑ42", the first piece becomes the name and the second is parsed to id 42. Text
        // with no separator leaves id at 0. A second piece that is not a number makes parseInt
        // throw.
        for (String textPart : textParts) {
            if (firstPart < 1) {
                txtPatientName.setText(textPart);
            } else {
                id = Integer.parseInt(textPart);
            }
            firstPart++;
        }
        try (Connection con = dbCon.getConnection()) {
            // Looks the customer up by id, unlike the overlay close and save paths, which match by
            // name.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT cnic, address, phone FROM tbl_customer WHERE id = " + id);
            if (rs.next()) {
                txtCNIC.setText(rs.getString("cnic"));
                txtAddress.setText(rs.getString("address"));
                txtContactNumber.setText(rs.getString("phone"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    /**
     * Predicts the next prescription id as the current maximum plus one. A maximum of 57 gives 58.
     * In an empty table MAX returns NULL, getInt reads it as 0, and the result is 1, which is also
     * the value kept if the query fails.
     */
    private void getOPDNumber() {
        int id = 1;
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT MAX(id) AS id FROM tbl_prescription");
            if (rs.next()) {
                id = rs.getInt("id") + 1;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        txtOPDNumber.setText(String.valueOf(id));
    }
    /**
     * Token numbers restart each day: the highest token among rows dated CURRENT_DATE, plus one.
     * COALESCE makes the first prescription of the day get 1. CURRENT_DATE is the database's date,
     * not the picker's value.
     */
    private void getTokenNumber() {
        int tokenNumber = 1;
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT COALESCE(MAX(token_number), 0) + 1" +
                    " AS token_number FROM tbl_prescription WHERE date = CURRENT_DATE");
            if (rs.next()) {
                tokenNumber = rs.getInt("token_number");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        txtTokenNumber.setText(String.valueOf(tokenNumber));
    }
    /**
     * Saves the form after validation. New records are inserted and the form is reset for the next
     * patient. Edits update the existing row and then close the form and refresh the caller's
     * list. The flag adds a prescription report built from the field values. A patient name that
     * matches no customer stops the save with an error.
     */
    private void saveAndPrint(boolean isPrint) {
        // Validation covers only date, patient name, doctor name and doctor fee; every other field
        // may be empty.
        if (isNotFieldsEmpty()) {
            SQL sql = new SQL(model);
            if (!isEdit) {
                try {
                    // The patient must already exist as a customer with exactly this name. A
                    // result of 0 means no match or a failed lookup.
                    int customerId = getCustomerId();
                    if (customerId!=0) {
                            ReturnValue rv = new ReturnValue();
                            // Twenty-two placeholders, bound by position. Any column added here
                            // needs its index and every later index kept in step.
                            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_prescription (date, inv_time, name, cnic, token_number, age, gender, address, phone_number, doctor_name, doctor_fee, status, temp, bp, hr_pulse, o2_sat, weight, height, rr, drug_allergies, clinical_history, p_diag) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                            ps.setDate(1, java.sql.Date.valueOf(dpkDate.getValue()));
                            ps.setTime(2, java.sql.Time.valueOf(java.time.LocalTime.now()));
                            ps.setString(3, txtPatientName.getText());
                            ps.setString(4, txtCNIC.getText());
                            ps.setString(5, txtTokenNumber.getText());
                            ps.setString(6, txtAge.getText());
                            // Stores the English form of the translated gender label, so saved
                            // values do not depend on the display language. No selection passes
                            // null.
                            ps.setString(7, hTrans.transToEng(cbxGender.getValue()));
                            ps.setString(8, txtAddress.getText());
                            ps.setString(9, txtContactNumber.getText());
                            ps.setString(10, txtDoctorName.getText());
                            // The field only accepts floating-point input, and emptiness is
                            // already rejected by validation.
                            ps.setDouble(11, rv.getValueDouble(txtDoctorFee));
                            ps.setString(12, txtStatus.getText());
                            ps.setString(13, txtTemp.getText());
                            ps.setString(14, txtBP.getText());
                            ps.setString(15, txtHRPulse.getText());
                            ps.setString(16, txtO2Sat.getText());
                            ps.setString(17, txtWeight.getText());
                            ps.setString(18, txtHeight.getText());
                            ps.setString(19, txtRR.getText());
                            ps.setString(20, txtDrugAllergies.getText());
                            ps.setString(21, txtClinicalHistory.getText());
                            ps.setString(22, txtPDiag.getText());
                            ps.executeUpdate();
                            // Closes the connection the statement was opened on, which also
                            // releases the statement.
                            ps.getConnection().close();
                            // The new prescription's id is taken from getModuleMaxId on
                            // tbl_prescription after the insert, and the detail rows are attached
                            // to it.
                            int prescriptionId = sql.getModuleMaxId("tbl_prescription");
                            // If writing details fails, it throws IllegalStateException. That is
                            // not a SQLException, so it leaves this method before the save alert
                            // and the reset.
                            savePrescriptionDetail(prescriptionId, 0);
                            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                            if (isEdit) {
                                model.setShowDiscardAlert(false);
                            }
                            // Report values are read from the fields again before the reset below
                            // clears them. The invoice time is taken afresh, not the value just
                            // stored.
                            if (isPrint) {
                                java.time.LocalDate date = dpkDate.getValue();
                                java.sql.Time invTime = java.sql.Time.valueOf(java.time.LocalTime.now());
                                String name = txtPatientName.getText();
                                String cnic = txtCNIC.getText();
                                String opdNumber = txtOPDNumber.getText();
                                // The token field is filled only by getTokenNumber, so it holds
                                // digits here.
                                int tokenNumber = Integer.parseInt(txtTokenNumber.getText());
                                String age = txtAge.getText();
                                // The report receives the translated gender label, not the English
                                // value stored in the database.
                                String gender = cbxGender.getValue();
                                String address = txtAddress.getText();
                                String phoneNumber = txtContactNumber.getText();
                                String doctorName = txtDoctorName.getText();
                                double doctorFee = rv.getValueDouble(txtDoctorFee);
                                String status = txtStatus.getText();
                                String temp = txtTemp.getText();
                                String bp = txtBP.getText();
                                String hrPulse = txtHRPulse.getText();
                                String o2Sat = txtO2Sat.getText();
                                String weight = txtWeight.getText();
                                String height = txtHeight.getText();
                                String rr = txtRR.getText();
                                String clinicalHistory = txtClinicalHistory.getText();
                                String drugAllergies = txtDrugAllergies.getText();
                                String pDiag = txtPDiag.getText();
                                PrescriptionDetailModel detailModel = new PrescriptionDetailModel(
                                        String.valueOf(customerId), date, invTime, name, cnic,
                                        opdNumber, tokenNumber, age, gender, address, phoneNumber,
                                        doctorName, doctorFee, status, temp, bp, hrPulse, o2Sat, weight,
                                        height, rr, clinicalHistory, drugAllergies, pDiag, null, null);
                                PrescriptionReport prescriptionReport = new PrescriptionReport(model, detailModel);
                                prescriptionReport.reportGenerate();
                            }
                            // Passing null is enough because the discard handler never reads its
                            // event. This clears the form and fetches the next OPD and token
                            // numbers.
                            btnDiscardOnAction(null);
                            // Reloads doctor and status suggestions so values from this save are
                            // offered next time.
                            doctorAutoFill();
                            statusAutoFill();
                    }else {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("customer_not_exit"));
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                // Edit path: the same checks and fields as the insert, but updating row editId.
                // The detail rows are then replaced and the form closes itself.
                ReturnValue rv = new ReturnValue();
                int customerId = getCustomerId();
                if (customerId != 0) {
                    try {
                        // The same column order as the insert, with editId bound as the 23rd
                        // parameter.
                        PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_prescription SET date=?, inv_time=?, name=?, cnic=?, token_number=?, age=?, gender=?, address=?, phone_number=?, doctor_name=?, doctor_fee=?, status=?,  temp=?, bp=?, hr_pulse=?, o2_sat=?, weight=?, height=?, rr=?, drug_allergies=?, clinical_history=?, p_diag=? WHERE id=?");
                        ps.setDate(1, java.sql.Date.valueOf(dpkDate.getValue()));
                        ps.setTime(2, java.sql.Time.valueOf(java.time.LocalTime.now()));
                        ps.setString(3, txtPatientName.getText());
                        ps.setString(4, txtCNIC.getText());
                        ps.setString(5, txtTokenNumber.getText());
                        ps.setString(6, txtAge.getText());
                        ps.setString(7, hTrans.transToEng(cbxGender.getValue()));
                        ps.setString(8, txtAddress.getText());
                        ps.setString(9, txtContactNumber.getText());
                        ps.setString(10, txtDoctorName.getText());
                        ps.setDouble(11, rv.getValueDouble(txtDoctorFee));
                        ps.setString(12, txtStatus.getText());
                        ps.setString(13, txtTemp.getText());
                        ps.setString(14, txtBP.getText());
                        ps.setString(15, txtHRPulse.getText());
                        ps.setString(16, txtO2Sat.getText());
                        ps.setString(17, txtWeight.getText());
                        ps.setString(18, txtHeight.getText());
                        ps.setString(19, txtRR.getText());
                        ps.setString(20, txtDrugAllergies.getText());
                        ps.setString(21, txtClinicalHistory.getText());
                        ps.setString(22, txtPDiag.getText());
                        ps.setInt(23, editId);
                        ps.executeUpdate();
                        ps.getConnection().close();
                        // In edit mode savePrescriptionDetail first deletes this prescription's
                        // old detail rows, then writes the current table rows.
                        savePrescriptionDetail(editId, 0);
                        alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                        if (isEdit) {
                            model.setShowDiscardAlert(false);
                        }
                        if (isPrint) {
                            java.time.LocalDate date = dpkDate.getValue();
                            java.sql.Time invTime = java.sql.Time.valueOf(java.time.LocalTime.now());
                            String name = txtPatientName.getText();
                            String cnic = txtCNIC.getText();
                            String opdNumber = txtOPDNumber.getText();
                            int tokenNumber = Integer.parseInt(txtTokenNumber.getText());
                            String age = txtAge.getText();
                            String gender = cbxGender.getValue();
                            String address = txtAddress.getText();
                            String phoneNumber = txtContactNumber.getText();
                            String doctorName = txtDoctorName.getText();
                            double doctorFee = rv.getValueDouble(txtDoctorFee);
                            String status = txtStatus.getText();
                            String temp = txtTemp.getText();
                            String bp = txtBP.getText();
                            String hrPulse = txtHRPulse.getText();
                            String o2Sat = txtO2Sat.getText();
                            String weight = txtWeight.getText();
                            String height = txtHeight.getText();
                            String rr = txtRR.getText();
                            String clinicalHistory = txtClinicalHistory.getText();
                            String drugAllergies = txtDrugAllergies.getText();
                            String pDiag = txtPDiag.getText();
                            PrescriptionDetailModel detailModel = new PrescriptionDetailModel(
                                    String.valueOf(customerId), date, invTime, name, cnic, opdNumber,
                                    tokenNumber, age, gender, address, phoneNumber, doctorName,
                                    doctorFee, status, temp, bp, hrPulse, o2Sat, weight, height, rr,
                                    clinicalHistory, drugAllergies, pDiag, null, null);
                            PrescriptionReport prescriptionReport = new PrescriptionReport(model, detailModel);
                            prescriptionReport.reportGenerate();
                        }
                        // The form is cleared before it is removed from root, then the refresh
                        // button on the model is fired.
                        btnDiscardOnAction(null);
                        // Uses the caller-supplied root and paneEdit, which must not be null in
                        // edit mode.
                        paneEdit.setVisible(false);
                        root.getChildren().remove(view);
                        model.getBtnRefresh().fire();
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                } else {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("customer_not_exit"));
                }
            }
        }
    }

    /**
     * The same save flow as saveAndPrint, except that when the flag is set it generates the token
     * report instead of the prescription report. Its only handler passes true.
     */
    private void saveAndGetToken(boolean isPrint) {
        if (isNotFieldsEmpty()) {
            SQL sql = new SQL(model);
            if (!isEdit) {
                try {
                    int customerId = getCustomerId();
                    if (customerId!=0) {
                        ReturnValue rv = new ReturnValue();
                        // The insert statement and bindings match saveAndPrint, so column changes
                        // must be made in both methods.
                        PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_prescription (date, inv_time, name, cnic, token_number, age, gender, address, phone_number, doctor_name, doctor_fee, status, temp, bp, hr_pulse, o2_sat, weight, height, rr, drug_allergies, clinical_history, p_diag) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                        ps.setDate(1, java.sql.Date.valueOf(dpkDate.getValue()));
                        ps.setTime(2, java.sql.Time.valueOf(java.time.LocalTime.now()));
                        ps.setString(3, txtPatientName.getText());
                        ps.setString(4, txtCNIC.getText());
                        ps.setString(5, txtTokenNumber.getText());
                        ps.setString(6, txtAge.getText());
                        ps.setString(7, hTrans.transToEng(cbxGender.getValue()));
                        ps.setString(8, txtAddress.getText());
                        ps.setString(9, txtContactNumber.getText());
                        ps.setString(10, txtDoctorName.getText());
                        ps.setDouble(11, rv.getValueDouble(txtDoctorFee));
                        ps.setString(12, txtStatus.getText());
                        ps.setString(13, txtTemp.getText());
                        ps.setString(14, txtBP.getText());
                        ps.setString(15, txtHRPulse.getText());
                        ps.setString(16, txtO2Sat.getText());
                        ps.setString(17, txtWeight.getText());
                        ps.setString(18, txtHeight.getText());
                        ps.setString(19, txtRR.getText());
                        ps.setString(20, txtDrugAllergies.getText());
                        ps.setString(21, txtClinicalHistory.getText());
                        ps.setString(22, txtPDiag.getText());
                        ps.executeUpdate();
                        ps.getConnection().close();
                        // The detail rows are linked through the id from getModuleMaxId, as in
                        // saveAndPrint.
                        int prescriptionId = sql.getModuleMaxId("tbl_prescription");
                        savePrescriptionDetail(prescriptionId, 0);
                        alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                        if (isEdit) {
                            model.setShowDiscardAlert(false);
                        }
                        if (isPrint) {
                            java.time.LocalDate date = dpkDate.getValue();
                            java.sql.Time invTime = java.sql.Time.valueOf(java.time.LocalTime.now());
                            String name = txtPatientName.getText();
                            String cnic = txtCNIC.getText();
                            String opdNumber = txtOPDNumber.getText();
                            int tokenNumber = Integer.parseInt(txtTokenNumber.getText());
                            String age = txtAge.getText();
                            String gender = cbxGender.getValue();
                            String address = txtAddress.getText();
                            String phoneNumber = txtContactNumber.getText();
                            String doctorName = txtDoctorName.getText();
                            double doctorFee = rv.getValueDouble(txtDoctorFee);
                            String status = txtStatus.getText();
                            String temp = txtTemp.getText();
                            String bp = txtBP.getText();
                            String hrPulse = txtHRPulse.getText();
                            String o2Sat = txtO2Sat.getText();
                            String weight = txtWeight.getText();
                            String height = txtHeight.getText();
                            String rr = txtRR.getText();
                            String clinicalHistory = txtClinicalHistory.getText();
                            String drugAllergies = txtDrugAllergies.getText();
                            String pDiag = txtPDiag.getText();
                            PrescriptionDetailModel detailModel = new PrescriptionDetailModel(
                                    String.valueOf(customerId), date, invTime, name, cnic,
                                    opdNumber, tokenNumber, age, gender, address, phoneNumber,
                                    doctorName, doctorFee, status, temp, bp, hrPulse, o2Sat, weight,
                                    height, rr, clinicalHistory, drugAllergies, pDiag, null, null);
                            // The token report is built from the same detail model as the
                            // prescription report.
                            TokenReport tokenReport = new TokenReport(model, detailModel);
                            tokenReport.reportGenerate();
                        }
                        // Resets the form and refreshes the doctor and status suggestions, as
                        // after a plain save.
                        btnDiscardOnAction(null);
                        doctorAutoFill();
                        statusAutoFill();
                    }else {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("customer_not_exit"));
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                // Edit path matching saveAndPrint's, ending with the token report when the flag is
                // set.
                ReturnValue rv = new ReturnValue();
                int customerId = getCustomerId();
                if (customerId != 0) {
                    try {
                        // The UPDATE text is the same as in saveAndPrint, with editId bound last.
                        PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_prescription SET date=?, inv_time=?, name=?, cnic=?, token_number=?, age=?, gender=?, address=?, phone_number=?, doctor_name=?, doctor_fee=?, status=?,  temp=?, bp=?, hr_pulse=?, o2_sat=?, weight=?, height=?, rr=?, drug_allergies=?, clinical_history=?, p_diag=? WHERE id=?");
                        ps.setDate(1, java.sql.Date.valueOf(dpkDate.getValue()));
                        ps.setTime(2, java.sql.Time.valueOf(java.time.LocalTime.now()));
                        ps.setString(3, txtPatientName.getText());
                        ps.setString(4, txtCNIC.getText());
                        ps.setString(5, txtTokenNumber.getText());
                        ps.setString(6, txtAge.getText());
                        ps.setString(7, hTrans.transToEng(cbxGender.getValue()));
                        ps.setString(8, txtAddress.getText());
                        ps.setString(9, txtContactNumber.getText());
                        ps.setString(10, txtDoctorName.getText());
                        ps.setDouble(11, rv.getValueDouble(txtDoctorFee));
                        ps.setString(12, txtStatus.getText());
                        ps.setString(13, txtTemp.getText());
                        ps.setString(14, txtBP.getText());
                        ps.setString(15, txtHRPulse.getText());
                        ps.setString(16, txtO2Sat.getText());
                        ps.setString(17, txtWeight.getText());
                        ps.setString(18, txtHeight.getText());
                        ps.setString(19, txtRR.getText());
                        ps.setString(20, txtDrugAllergies.getText());
                        ps.setString(21, txtClinicalHistory.getText());
                        ps.setString(22, txtPDiag.getText());
                        ps.setInt(23, editId);
                        ps.executeUpdate();
                        ps.getConnection().close();
                        savePrescriptionDetail(editId, 0);
                        alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                        if (isEdit) {
                            model.setShowDiscardAlert(false);
                        }
                        if (isPrint) {
                            java.time.LocalDate date = dpkDate.getValue();
                            java.sql.Time invTime = java.sql.Time.valueOf(java.time.LocalTime.now());
                            String name = txtPatientName.getText();
                            String cnic = txtCNIC.getText();
                            String opdNumber = txtOPDNumber.getText();
                            int tokenNumber = Integer.parseInt(txtTokenNumber.getText());
                            String age = txtAge.getText();
                            String gender = cbxGender.getValue();
                            String address = txtAddress.getText();
                            String phoneNumber = txtContactNumber.getText();
                            String doctorName = txtDoctorName.getText();
                            double doctorFee = rv.getValueDouble(txtDoctorFee);
                            String status = txtStatus.getText();
                            String temp = txtTemp.getText();
                            String bp = txtBP.getText();
                            String hrPulse = txtHRPulse.getText();
                            String o2Sat = txtO2Sat.getText();
                            String weight = txtWeight.getText();
                            String height = txtHeight.getText();
                            String rr = txtRR.getText();
                            String clinicalHistory = txtClinicalHistory.getText();
                            String drugAllergies = txtDrugAllergies.getText();
                            String pDiag = txtPDiag.getText();
                            PrescriptionDetailModel detailModel = new PrescriptionDetailModel(
                                    String.valueOf(customerId), date, invTime, name, cnic, opdNumber,
                                    tokenNumber, age, gender, address, phoneNumber, doctorName,
                                    doctorFee, status, temp, bp, hrPulse, o2Sat, weight, height, rr,
                                    clinicalHistory, drugAllergies, pDiag, null, null);
                            TokenReport tokenReport = new TokenReport(model, detailModel);
                            tokenReport.reportGenerate();
                        }
                        // After an edit the form clears itself, leaves its root and fires the
                        // caller's refresh.
                        btnDiscardOnAction(null);
                        paneEdit.setVisible(false);
                        root.getChildren().remove(view);
                        model.getBtnRefresh().fire();
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                } else {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("customer_not_exit"));
                }
            }
        }
    }
    /**
     * Writes the table rows as detail records of prescriptionId, starting at row startRow; the
     * callers pass 0. In edit mode the existing details for editId are deleted first, so rows
     * removed from the table disappear from the database.
     */
    private void savePrescriptionDetail(int prescriptionId, int startRow) {
        // The delete uses editId, not the prescriptionId argument. Both callers pass editId in
        // edit mode, so they match.
        if (isEdit) {
            try {
                PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_prescription_detail WHERE prescription_id = " + editId);
                ps.executeUpdate();
                ps.getConnection().close();
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
        try {
            // One prepared statement is reused for every row and sent as a single batch.
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_prescription_detail(prescription_id, product_id," +
                    " frequency, duration, instructions) VALUES (?,?,?,?,?)"
            );
            // Reads the table's item list directly, so the live cell text at save time is what
            // gets stored.
            ObservableList<PrescriptionModel> sel = tblPrescription.getSelectionModel().getTableView().getItems();
            int size = sel.size();
            // Each row binds the shared prescription id, its product id and its three cell texts.
            // Three rows with startRow 0 add three batch entries.
            for (int i = startRow; i < size; i++) {
                PrescriptionModel model = sel.get(i);
                ps.setInt(1, prescriptionId);
                ps.setInt(2, model.getProductId());
                ps.setString(3, model.getTxtFrequency().getText());
                ps.setString(4, model.getTxtDuration().getText());
                ps.setString(5, model.getTxtInstruction().getText());
                ps.addBatch();
            }
            // The batch runs only if the table has rows. An empty table saves a prescription with
            // no details, and in edit mode its old details are already deleted.
            if (size > 0) {
                ps.executeBatch();
            }
            // Closes the connection that owns the batch statement.
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            // Unlike other failures in this class, a detail failure is shown to the user and then
            // rethrown.
            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), ex.getMessage());
            // Wrapping in an unchecked exception stops the calling save method before its success
            // alert and reset.
            throw new IllegalStateException(ex);
        }
    }
    /**
     * Finds a customer whose name equals the patient name field exactly. The first match's id is
     * returned, and 0 stands for no match or a query error.
     */
    private int getCustomerId() {
        try (Connection con = dbCon.getConnection();
             PreparedStatement ps = con.prepareStatement("SELECT id FROM tbl_customer WHERE name = ?")) {
            // The field text as entered, with no trimming, so extra spaces prevent a match.
            ps.setString(1, txtPatientName.getText());
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                return rs.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // Callers treat 0 as "customer not found" and refuse to save.
        return 0;
    }
    /**
     * Returns true when date, patient name, doctor name and doctor fee are all filled. Otherwise
     * it shows one error listing the prompts of the missing fields, numbered in form order, and
     * returns false.
     */
    private boolean isNotFieldsEmpty() {
        if (dpkDate.getValue() == null || txtPatientName.getText().isEmpty() || txtDoctorName.getText().isEmpty() || txtDoctorFee.getText().isEmpty()) {
            // Each missing field adds a line numbered from 1. With the patient name and doctor fee
            // empty, the message is "1." with the name prompt, then "2." with the fee prompt, one
            // per line.
            String message = "";
            int num = 0;
            if (dpkDate.getValue() == null) {
                num++;
                message += num + ". " + dpkDate.getPromptText() + "\n";
            }
            if (txtPatientName.getText().isEmpty()) {
                num++;
                message += num + ". " + txtPatientName.getPromptText() + "\n";
            }
            if (txtDoctorName.getText().isEmpty()) {
                num++;
                message += num + ". " + txtDoctorName.getPromptText() + "\n";
            }
            if (txtDoctorFee.getText().isEmpty()) {
                num++;
                message += num + ". " + txtDoctorFee.getPromptText() + "\n";
            }

            if (!message.isEmpty()) {
                // Removes asterisks so the required-field marker on the doctor fee prompt does not
                // appear in the message.
                alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
            } else {
                return true;
            }
            return false;
        } else {
            return true;
        }
    }
    // Holds the per-row frequency popup so the TreeShowing listener can replace it
    static class Ref {
        /**
         * Null until the field first shows, set back to null when it stops showing. Each row gets
         * its own Ref, so rows never share a popup.
         */
        private JFXAutoCompletePopup<String> frequencyAutoList = null;
    }
}
