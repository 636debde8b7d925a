/*
 * Provides a JavaFX form for recording a medical test order: a date, doctor, patient, a table of
 * lab tests with editable prices, and discount, payable, paid and balance fields. It inserts or
 * updates rows in tbl_medical_test and tbl_medical_test_detail and can print a receipt. The
 * constructor builds the layout, then load wires database-fed auto-complete popups and the
 * listeners that keep total, payable, paid and balance in step. Callers must set root and pane
 * before closing, and isEdit and medicalTestNo right after construction, to edit a stored record.
 * saveAndPrint validates, then inserts a header and a detail batch, or hands off to
 * editMedicalTest, which matches stored detail rows to table rows by position.
 */
package com.briverio.esalesanalyst.module.hospital.medical_test.insert;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.ReceiptBillService;
import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.custom.controls.TextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.InputRestrict;
import com.briverio.esalesanalyst.helper.LineNumbersCellFactory;
import com.briverio.esalesanalyst.helper.LoadingBar;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.table.TableSettingsManager;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.customer.detail.insert.CustomerInsert;
import com.briverio.esalesanalyst.module.hospital.lab_test.insert.LabTestInsert;
import com.briverio.esalesanalyst.module.hospital.medical_test.overall.MedicalTestOverAllModel;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import one.jpro.platform.treeshowing.TreeShowing;

public class MedicalTestInsert {

	/**
	 * Root of the form, returned by getView. The main layout, the dimming paneForSubForm and any
	 * open sub form are stacked in it in that order.
	 */
	public final StackPane view;

    // Top
    public Label lblHeader;
    public HBox hbxRight;
    private JFXButton btnClose;

	// Date, doctor and patient
    private JFXDatePicker dpkDate;
    private JFXTextField txtDoctorName, txtPatientName;
    private JFXButton btnAddPatient;

	// Test Details
    private JFXTextField txtTestName;
    private JFXButton btnAddTest;
    /**
     * Each row model carries its own price TextField and delete icon, so the price and action
     * columns show live controls rather than plain values.
     */
    private TableView<MedicalTestInsertModel> tblTestDetails;
    private TableColumn<MedicalTestInsertModel, Integer> clmSerial;
    private TableColumn<MedicalTestInsertModel, String> clmTestName;
    private TableColumn<MedicalTestInsertModel, TextField> clmPrice;
    private TableColumn<MedicalTestInsertModel, MaterialDesignIconView> clmAction;
    /**
     * Rows removed from the table while medicalTestNo is nonzero. editMedicalTest deletes their
     * tbl_medical_test_detail_parameters rows and then empties the list.
     */
    private List<MedicalTestInsertModel> deletedRows = new ArrayList<>();

    // Total Balance
    private JFXTextField txtTotalAmount, txtDiscountInRs, txtDiscountInPercentage;
    /**
     * These three fields are read-only and are filled only by listeners: payable from the total
     * and discount, paid copied from payable, and balance as payable minus paid.
     */
    private JFXTextField txtPayable, txtPaidAmount, txtTotalBalance;
    private JFXButton btnSave,btnSaveAndPrint, btnDiscard;

	/**
	 * Container this form was added to. The close button removes view from it, so the caller must
	 * assign it before the form can close.
	 */
	public StackPane root;
	/**
	 * When true, the deferred startup task in otherVariableAction loads record medicalTestNo, and
	 * saving updates that record instead of inserting a new one.
	 */
	public boolean isEdit;
    /**
     * Id of the record being edited. After an insert it holds the new id, so createReportBill
     * prints the record just saved.
     */
    public int medicalTestNo;

	// special panes
	public Pane pane, paneForSubForm;

    /**
     * Each popup is rebuilt by its autofill method and set to null when its text field is no
     * longer part of a showing scene.
     */
    private JFXAutoCompletePopup<String> doctorAutoList;
    private JFXAutoCompletePopup<AnchorPane> patientAutoList;
    private JFXAutoCompletePopup<String> labTestAutoList;

	// Objects of another class
	private final Model model;
	private final View hView;
	private final Trans hTrans;
	private final Alerts alerts;
    private final DbConnection dbCon;

	/**
	 * Helpers are created before initUI because building the UI already runs database queries
	 * through load. isEdit cannot be set before this returns, so edit loading is deferred with
	 * Platform.runLater.
	 */
	public MedicalTestInsert(Model model) {

		this.model = model;

		hView = new View(model);
		hTrans = new Trans(model);
		alerts = new Alerts(model);
        dbCon = new DbConnection(model);

		view = new StackPane();
		initUI(view);
	}

	public StackPane getView() {
		return view;
	}

	private void initUI(StackPane view) {

		view.getStyleClass().add("form-root");
		// Set to true while the form is open and back to false by the close button.
		model.setShowDiscardAlert(true);
		// central part
		VBox vbxMain = new VBox();
		vbxMain.getStyleClass().add("full-insert-form");

		// header part
		HBox hbxHeader = new HBox();
		hbxHeader.getStyleClass().add("hbxHeader");

		// create a box to keep text info
		lblHeader = new Label(hTrans.trans("mc_add_medical_test_cm"));
		lblHeader.getStyleClass().add("lblHeader");
		// hbox for keep back button
		hbxRight = new HBox();
		hbxRight.getStyleClass().add("hbxRight");
		HBox.setHgrow(hbxRight, Priority.ALWAYS);
		btnClose = new JFXButton();
		btnClose.getStyleClass().add("btnCancel");
		HBox hbxImage = new HBox();
		hbxImage.setPrefWidth(35.0f);
		hbxImage.setPrefHeight(35.0f);
		hbxImage.getStyleClass().add("ImgClose");
		btnClose.setGraphic(hbxImage);
		hbxRight.getChildren().add(btnClose);

		hbxHeader.getChildren().addAll(lblHeader, hbxRight);

		VBox vbxContent = new VBox();
		vbxContent.getStyleClass().add("component-spacing");
        VBox.setVgrow(vbxContent, Priority.ALWAYS);

		HBox hbxDateOrder = new HBox();
		hbxDateOrder.getStyleClass().add("field-spacing");

        dpkDate = new JFXDatePicker();
		dpkDate.setPromptText(hTrans.trans("a_date"));
        HBox.setHgrow(dpkDate, Priority.ALWAYS);

        txtDoctorName = new JFXTextField();
		txtDoctorName.setPromptText(hTrans.trans("doctor_name"));
        HBox.setHgrow(txtDoctorName, Priority.ALWAYS);

        txtPatientName = new JFXTextField();
        txtPatientName.setPromptText(hTrans.trans("a_patient_name"));
        HBox.setHgrow(txtPatientName, Priority.ALWAYS);
        btnAddPatient = new JFXButton(hTrans.trans("add_patient"));
        btnAddPatient.setFocusTraversable(false);
		btnAddPatient.getStyleClass().add("bigButton");

        hbxDateOrder.getChildren().addAll(dpkDate, txtDoctorName, txtPatientName, btnAddPatient);

		HBox hbxTestDetails = new HBox();
		hbxTestDetails.getStyleClass().add("field-spacing");

        txtTestName = new JFXTextField();
        txtTestName.setPromptText(hTrans.trans("test_name"));
        HBox.setHgrow(txtTestName, Priority.ALWAYS);
        btnAddTest = new JFXButton(hTrans.trans("add_test"));
        btnAddTest.setFocusTraversable(false);
        btnAddTest.getStyleClass().add("bigButton");

        hbxTestDetails.getChildren().addAll(txtTestName, btnAddTest);

		tblTestDetails = new TableView<>();
		tblTestDetails.setPlaceholder(new Label(hTrans.trans("no_content")));
		tblTestDetails.setMinHeight(190);
		// The menu button lets the user hide columns. The four columns are handed to
		// TableSettingsManager under the key "tblTestDetails".
		tblTestDetails.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblTestDetails, Priority.ALWAYS);

		clmSerial = new TableColumn<>(hTrans.trans("serial"));

		clmTestName = new TableColumn<>(hTrans.trans("test_name"));

		clmPrice = new TableColumn<>(hTrans.trans("price"));

        clmAction = new TableColumn<>(hTrans.trans("action"));

		TableSettingsManager tableManager = new TableSettingsManager(model);
		tableManager.initialize(tblTestDetails, "tblTestDetails", Arrays.asList(clmSerial, clmTestName, clmPrice, clmAction));

		HBox hbxTotal = new HBox();
		hbxTotal.getStyleClass().add("field-spacing");

		txtTotalAmount = new JFXTextField();
		txtTotalAmount.setPromptText(hTrans.trans("total"));
		// Not editable. Its text comes only from the price listeners and the delete handler in
		// textFieldInsideTable, and each change recomputes payable.
		txtTotalAmount.setEditable(false);
		txtTotalAmount.setFocusTraversable(false);
		txtTotalAmount.getStyleClass().add("center-field");
		HBox.setHgrow(txtTotalAmount, Priority.ALWAYS);
		txtDiscountInPercentage = new JFXTextField();
		txtDiscountInPercentage.setPromptText(hTrans.trans("disc_in_%"));
		txtDiscountInPercentage.getStyleClass().add("center-field");
		HBox.setHgrow(txtDiscountInPercentage, Priority.ALWAYS);
		txtDiscountInRs = new JFXTextField();
		txtDiscountInRs.setPromptText(hTrans.trans("disc_in_amount") + " (F12)");
		txtDiscountInRs.getStyleClass().add("center-field");
        HBox.setHgrow(txtDiscountInRs, Priority.ALWAYS);

		hbxTotal.getChildren().addAll(txtTotalAmount, txtDiscountInPercentage, txtDiscountInRs);

		HBox hbxBalance = new HBox();
		hbxBalance.getStyleClass().add("field-spacing");
        HBox.setHgrow(hbxBalance, Priority.ALWAYS);

		txtPayable = new JFXTextField();
		txtPayable.setPromptText(hTrans.trans("payable"));
		txtPayable.setEditable(false);
		txtPayable.setFocusTraversable(false);
		txtPayable.getStyleClass().add("center-field");
		HBox.setHgrow(txtPayable, Priority.ALWAYS);
		txtPaidAmount = new JFXTextField();
		txtPaidAmount.setPromptText(hTrans.trans("a_paid"));
		txtPaidAmount.setEditable(false);
		txtPaidAmount.setFocusTraversable(false);
		txtPaidAmount.getStyleClass().add("center-field");
		HBox.setHgrow(txtPaidAmount, Priority.ALWAYS);
		txtTotalBalance = new JFXTextField();
		txtTotalBalance.setPromptText(hTrans.trans("invoice_insert_balance"));
		txtTotalBalance.setEditable(false);
		txtTotalBalance.setFocusTraversable(false);
		txtTotalBalance.getStyleClass().add("center-field");
		HBox.setHgrow(txtTotalBalance, Priority.ALWAYS);

		hbxBalance.getChildren().addAll(txtPayable, txtPaidAmount, txtTotalBalance);

		HBox hbxFooter = new HBox();
		hbxFooter.getStyleClass().add("hbxRight");

		btnSave = new JFXButton(hTrans.trans("save"));
        btnSaveAndPrint = new JFXButton(hTrans.trans("save_and_print"));
        btnSaveAndPrint.getStyleClass().add("bigButton");
        btnDiscard = new JFXButton(hTrans.trans("reset"));

		hbxFooter.getChildren().addAll(btnSave, btnSaveAndPrint, btnDiscard);

		// Added to view after vbxMain, so when it is made visible it covers the form. A sub form's
		// view is added after it and sits on top.
		paneForSubForm = new Pane();
		paneForSubForm.getStyleClass().add("back-pane");
		paneForSubForm.setVisible(false);

		vbxContent.getChildren().addAll(hbxDateOrder, hbxTestDetails, tblTestDetails, hbxTotal, hbxBalance, hbxFooter);
		vbxMain.getChildren().addAll(hbxHeader, vbxContent);

		view.getChildren().addAll(vbxMain, paneForSubForm);

		// Runs last because the listeners it wires refer to every control created above.
		load();
	}

	/**
	 * Call all private task to here load.
	 */
	private void load() {
        doctorAutoFill();
        patientAutoFill();
        testAutoFill();
		otherVariableAction();
		// Registers keyboard shortcuts for save, save-and-print, discard and close. The same call
		// is repeated when a sub form closes, and it is called with all nulls when this form
		// closes.
		hView.buttonShortcut(btnSave, null, btnSaveAndPrint, null, btnDiscard, btnClose);
        InputRestrict input = new InputRestrict();
        // Paid is not editable, but it still gets floating-point validation. Its text is set by
        // the payable listener.
        input.setFloatingPointValidation(txtPaidAmount);
	}

    /**
     * Fills the doctor popup with distinct non-empty doctor names from earlier tests. It runs at
     * load and after each insert, so a newly typed name is offered next time. Any earlier popup's
     * suggestions are cleared before a new popup replaces it.
     */
    private void doctorAutoFill() {
        SQL sql = new SQL(model);
        if (doctorAutoList != null) {
            doctorAutoList.getSuggestions().clear();
            doctorAutoList = null;
        }
        doctorAutoList = new JFXAutoCompletePopup();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(doctor_name) FROM tbl_medical_test WHERE doctor_name != ''");
            while (rs.next()) {
                list.add(rs.getString("doctor_name"));
            }
            sql.setAutoList(txtDoctorName, list, doctorAutoList);
            // Drops the popup reference once the field leaves a showing scene. Each call to this
            // method adds another such listener to the same field.
            TreeShowing.treeShowing(txtDoctorName).addListener((ov, n, b) -> {
                if (!b) doctorAutoList = null;
            });
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Each customer becomes a two-line list item of its name and id. Choosing one calls
     * getPatientData, which keeps only the name in the field.
     */
    private void patientAutoFill() {
        SQL sql = new SQL(model);
        if (patientAutoList != null) {
            patientAutoList.getSuggestions().clear();
            patientAutoList = null;
        }
        patientAutoList = new JFXAutoCompletePopup();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<AnchorPane> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT name, id FROM tbl_customer");

            while (rs.next()) {
                // The ˑ character separates the name from the newline and id. For example, name
                // Ali with id 7 gives "Aliˑ\n7", which getPatientData later splits.
                Text txtPatientName = new Text(rs.getString("name") + "ˑ" +"\n"+ rs.getString("id"));
                Text txtEmpty = new Text();
                list.add(sql.getListItem(txtPatientName, txtEmpty));
            }
            sql.setAutoList1(txtPatientName, list, patientAutoList, this::getPatientData, null);
            TreeShowing.treeShowing(txtPatientName).addListener((ov, n, b) -> {
                if (!b) patientAutoList = null;
            });
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Keeps only the text before the first ˑ, which is the same as taking textParts[0]. "Aliˑ\n7"
     * becomes "Ali". Text without ˑ is left as it is, an empty field stays empty, and a name that
     * itself contains ˑ is cut at its first occurrence.
     */
    private void getPatientData() {
        String text = txtPatientName.getText();
        String[] textParts = text.split("ˑ");
        int firstPart = 0;
        for (String textPart : textParts) {
            if (firstPart < 1) {
                txtPatientName.setText(textPart);
            }
            firstPart++;
        }
    }

    /**
     * Fills the popup with distinct lab test names. The first callback adds the chosen test as a
     * row with its stored amount. The second callback moves focus to the price field of the last
     * row.
     */
    private void testAutoFill() {
        SQL sql = new SQL(model);
        if (labTestAutoList != null) {
            labTestAutoList.getSuggestions().clear();
            labTestAutoList = null;
        }
        labTestAutoList = new JFXAutoCompletePopup();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(name) FROM tbl_lab_test WHERE name != ''");
            while (rs.next()) {
                list.add(rs.getString("name"));
            }

            sql.setAutoList(txtTestName, list, labTestAutoList, () -> {
                // Looks up the chosen name's amount. If no row matches, the field is cleared and
                // an error is shown. If the test is already in the table, compareTest clears the
                // field and nothing is added or shown.
                String qry1 = "SELECT amount FROM tbl_lab_test WHERE name =  " + sql.getPString(txtTestName.getText());
                try (Connection con1 = dbCon.getConnection()) {
                    ResultSet rs1 = dbCon.csExecuteQuery(con1, qry1);
                    if (rs1.next()) {
                        if (compareTest()) {
                            textFieldInsideTable(txtTestName.getText(), rs1.getDouble(1));
                            txtTestName.clear();
                        }
                    } else {
                        txtTestName.clear();
                        alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("is_product_not_exit"));
                    }
                } catch (SQLException ex1) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex1);
                }
            }, () -> Platform.runLater(() -> {
                tblTestDetails.getSelectionModel().selectLast();
                ObservableList<MedicalTestInsertModel> selected = tblTestDetails.getSelectionModel().getSelectedItems();
                for (MedicalTestInsertModel m : selected) {
                    m.getPrice().requestFocus();
                }
            }));

            TreeShowing.treeShowing(txtTestName).addListener((ov, n, b) -> {
                if (!b) labTestAutoList = null;
            });
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

	/**
	 * All other variable listener to action.
	 */
	private void otherVariableAction() {

		// close btn
		btnClose.setOnAction(event -> {
            // The close sequence turns off the discard alert, hides the caller's overlay, detaches
            // this view from root, clears the shortcuts and fires the model's refresh button.
            model.setShowDiscardAlert(false);
			pane.setVisible(false);
			root.getChildren().removeAll(view);
			hView.buttonShortcut(null, null, null, null, null, null);
			model.getBtnRefresh().fire();
		});

		// date picker set format and lang
		SQL sql = new SQL(model);
		sql.configDatePicker(dpkDate);

		// if clicked in date picker it show calendar
		Func fn = new Func(model);
		fn.showDateOnClicked(dpkDate);

		// Set current date
		dpkDate.setValue(LocalDate.now());

		btnSave.setOnAction(event -> saveAndPrint(false));

        btnSaveAndPrint.setOnAction(event -> saveAndPrint(true));

		btnDiscard.setOnAction(this::btnDiscardOnAction);

		// Opens CustomerInsert inside this form's view, using paneForSubForm as its overlay, and
		// links its txtInvoiceCustomerName to this form's patient field.
		btnAddPatient.setOnAction(event -> {
			paneForSubForm.setVisible(true);
			CustomerInsert patient = new CustomerInsert(model);
			view.getChildren().add(patient.getView());
			patient.root = view;
			patient.pane = paneForSubForm;
			patient.view.setStyle("-fx-background-color:transparent");
			patient.hbxRight.setVisible(true);
			patient.btnClose.setVisible(true);
			patient.statusForm = true;
			patient.txtInvoiceCustomerName = txtPatientName;

			// Closing the sub form re-queries tbl_customer so that a patient added there appears
			// in the popup, then restores this form's shortcuts.
			patient.btnClose.setOnAction(event1 -> {
				paneForSubForm.setVisible(false);
				view.getChildren().remove(patient.getView());
                patientAutoFill();
				hView.buttonShortcut(btnSave, null, btnSaveAndPrint, null, btnDiscard, btnClose);
			});
		});

		// Opens LabTestInsert the same way as the patient sub form. On close, testAutoFill
		// re-reads tbl_lab_test so that a new test can be picked.
		btnAddTest.setOnAction(event -> {
			paneForSubForm.setVisible(true);
			LabTestInsert testInsert = new LabTestInsert(model);
			view.getChildren().add(testInsert.getView());
			testInsert.root = view;
			testInsert.pane = paneForSubForm;
			testInsert.view.setStyle("-fx-background-color:transparent");
			testInsert.hbxRight.setVisible(true);
			testInsert.btnClose.setVisible(true);

			testInsert.btnClose.setOnAction(event1 -> {
				paneForSubForm.setVisible(false);
				view.getChildren().remove(testInsert.getView());
                testAutoFill();
				hView.buttonShortcut(btnSave, null, btnSaveAndPrint, null, btnDiscard, btnClose);
			});
		});

		// Runs after the constructor returns, so the caller's isEdit and medicalTestNo are already
		// set. In edit mode, focus moves from the doctor field to the test field and the stored
		// record is loaded.
		Platform.runLater(() -> {
			txtDoctorName.requestFocus();

			if (isEdit) {
				txtTestName.requestFocus();
				getMedicalTestDetail(medicalTestNo);
			}
		});

		ReturnValue retVal = new ReturnValue();
		Formatter formatter = new Formatter();
		// Recomputes payable from a new total. A disabled amount field means a percentage is in
		// use: a total of 1000 with 10% gives 900. Otherwise the amount is subtracted: 1000 minus
		// 150 gives 850.
		txtTotalAmount.textProperty().addListener((observable, oldValue, newValue) -> {
			double totalPrice = retVal.getValueDouble(newValue);
			double discountInPercentage = retVal.getValueDouble(txtDiscountInPercentage);
			double discountInRs = retVal.getValueDouble(txtDiscountInRs);
			// for payable
			if (txtDiscountInRs.isDisable()) {
				double discountValue = (totalPrice * discountInPercentage) / 100;
				double priceAfterDiscount = totalPrice - discountValue;
				txtPayable.setText(formatter.getAmtVal(priceAfterDiscount).toPlainString());
			} else {
				double discountValue = totalPrice - discountInRs;
				txtPayable.setText(formatter.getAmtVal(discountValue).toPlainString());
			}
		});

		// A value outside 0–100 raises an alert and clears the field. Clearing fires this listener
		// again with empty text, which re-enables the amount field and restores payable to the
		// full total. For example, 12.5% of 800 gives a payable of 700.
		txtDiscountInPercentage.textProperty().addListener((observable, oldValue, newValue) -> {
			double totalPrice = retVal.getValueDouble(txtTotalAmount);
			double discountInPercentage = retVal.getValueDouble(newValue);

			if (discountInPercentage > 100 || discountInPercentage < 0) {
				alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("discount_not_grater_than_hundred"));
				txtDiscountInPercentage.clear();
			} else {
				// The percentage and amount discounts exclude each other: any text in one field
				// disables the other until that text is cleared.
				txtDiscountInRs.setDisable(!newValue.isEmpty());
				double discountValue = (totalPrice * discountInPercentage) / 100;
				double priceAfterDiscount = totalPrice - discountValue;
				txtPayable.setText(formatter.getAmtVal(priceAfterDiscount).toPlainString());
			}
		});
		// Payable is the total minus the typed amount, and the percentage field stays disabled
		// while this field has text.
		txtDiscountInRs.textProperty().addListener((observable, oldValue, newValue) -> {

			double totalPrice = retVal.getValueDouble(txtTotalAmount);
			double discountInRs = retVal.getValueDouble(newValue);
			txtDiscountInPercentage.setDisable(!newValue.isEmpty());

			double discountValue = totalPrice - discountInRs;

			txtPayable.setText(formatter.getAmtVal(discountValue).toPlainString());

		});

		// Paid always mirrors payable. Its listener then sets the balance, so during normal entry
		// the balance shows payable minus an equal paid amount.
		txtPayable.textProperty().addListener((observable, oldValue, newValue) -> {
			txtPaidAmount.setText(newValue);
		});

		// Reads txtPayable, which already holds the new value, because this listener fires from
		// inside the payable listener's setText.
		txtPaidAmount.textProperty().addListener((observable, oldValue, newValue) -> {
			double payable = retVal.getValueDouble(txtPayable);
			double paid = retVal.getValueDouble(newValue);
			double balance = payable - paid;

			txtTotalBalance.setText(formatter.getAmtVal(balance).toPlainString());
		});
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------

	private void btnDiscardOnAction(ActionEvent event) {
		dpkDate.setValue(LocalDate.now());
		txtDoctorName.clear();
		txtPatientName.clear();
		txtTestName.clear();
		tblTestDetails.getItems().clear();
		txtTotalAmount.clear();
		txtDiscountInPercentage.clear();
		txtDiscountInRs.clear();
		txtPayable.clear();
		txtPaidAmount.clear();
		txtTotalBalance.clear();

		txtDoctorName.requestFocus();

		if (isEdit) {
			getMedicalTestDetail(medicalTestNo);
		}
	}

	/**
	 * Fills the form from a header row and its detail rows. Discount is set after the rows so
	 * payable is computed on the full total. Paid is not read from the database; it follows
	 * payable through its listener.
	 */
	private void getMedicalTestDetail(int medicalTestId) {
		Formatter formatter = new Formatter();

		try (Connection con = dbCon.getConnection()) {
			ResultSet rs = dbCon
					.csExecuteQuery(con,
							"SELECT mt.id, mt.doctor_name, c.name AS patient_name, mt.discount_in_per, " +
                                    "mt.discount_in_rs, mt.paid, mt.date FROM tbl_medical_test AS mt LEFT JOIN tbl_customer AS c ON mt.patient_id " +
                                    "= c.id WHERE mt.id = " +
									medicalTestId);
			while (rs.next()) {
				// LocalDate.parse expects the stored date as an ISO yyyy-MM-dd string.
				dpkDate.setValue(LocalDate.parse(rs.getString("date")));
				txtDoctorName.setText(rs.getString("doctor_name"));
				// Because of the LEFT JOIN, the patient name is null when the customer row is
				// missing.
				txtPatientName.setText(rs.getString("patient_name"));

				try (Connection con1 = dbCon.getConnection()) {
					ResultSet rs1 = dbCon.csExecuteQuery(con1,
							"SELECT lt.name, mtd.price FROM tbl_medical_test_detail AS mtd LEFT JOIN tbl_lab_test lt " +
                                    "ON mtd.test_id = lt.id " +
                                    "WHERE mtd.medical_test_id = " + medicalTestId);
					while (rs1.next()) {
						// Each detail row goes through textFieldInsideTable, so it gets its own
						// price field and the total is updated as it is added.
						textFieldInsideTable(rs1.getString(1), rs1.getDouble(2));
					}
				} catch (SQLException ex) {
					Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
				}
				double discountInPercentage = rs.getDouble("discount_in_per");
				double discountInRs = rs.getDouble("discount_in_rs");

				// A nonzero percentage takes precedence. The amount is used only when the
				// percentage is zero, and when both are zero neither field is set.
				if (discountInPercentage != 0) {
					txtDiscountInPercentage.setText(formatter.getAmtVal(discountInPercentage).toPlainString());
                } else if (discountInRs != 0) {
                    txtDiscountInRs.setText(formatter.getAmtVal(discountInRs).toPlainString());
                }
			}
		} catch (SQLException ex) {
			Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
		}
	}

    /**
     * Saves a new medical test or updates the edited one, then prints the receipt
     * with createReportBill if requested.
     */
    private void saveAndPrint(boolean isPrint) {
        // Checks required fields first, then that the patient name matches a customer. Either
        // failure shows an alert and stops the save.
        if (isNotFieldsEmpty()) {
            SQL sql = new SQL(model);
            ReturnValue rv = new ReturnValue();

            if (isPatientExit()) {

                if (!isEdit) {

                    // The header id comes from SQL.getIncId and is written explicitly, so the
                    // detail rows can be linked to it.
                    int medicalTestId = sql.getIncId("tbl_medical_test", "id");

                    int patientId = sql.getEntityId("tbl_customer", "name =" + sql.getPString(txtPatientName));

                    // Only one discount column is written: discount_in_per when the percentage
                    // field has text, otherwise discount_in_rs with the amount field's value.
                    String discountCol = txtDiscountInPercentage.getText().isEmpty() ? "discount_in_rs"
                            : "discount_in_per";
                    double discountVal = txtDiscountInPercentage.getText().isEmpty()
                            ? rv.getValueDouble(txtDiscountInRs)
                            : rv.getValueDouble(txtDiscountInPercentage);

                    // Stored before the insert so that createReportBill and later deletions refer
                    // to this new record.
                    medicalTestNo = medicalTestId;

                    PreparedStatement ps;
                    try {
                        ps = dbCon.prepareStatement("INSERT INTO tbl_medical_test (id, doctor_name, patient_id, "
                                + discountCol + ", " + "paid, date, inv_time) " + "VALUES (?,?,?,?,?,?,?)");
                        ps.setInt(1, medicalTestId);
                        ps.setString(2, txtDoctorName.getText());
                        ps.setInt(3, patientId);
                        ps.setDouble(4, discountVal);
                        ps.setDouble(5, rv.getValueDouble(txtPaidAmount));
                        ps.setDate(6, Date.valueOf(dpkDate.getValue()));
                        ps.setTime(7, Time.valueOf(LocalTime.now()));
                        ps.executeUpdate();
                        ps.getConnection().close();

                        // After the header, every table row from index 0 is inserted as a detail
                        // row in one batch.
                        saveMedicalTestDetail(medicalTestId, 0);

                        alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));

                        if (isPrint) {
                            LoadingBar loadingBar = new LoadingBar(model);
                            view.getChildren().add(loadingBar.getView());
                            // When printing, LoadingBar runs createReportBill first and then
                            // resets the form and rebuilds all three popups. Resetting waits until
                            // after the report because the report reads the form fields.
                            loadingBar.task(view, this::createReportBill, () -> {
                                this.btnDiscardOnAction(null);
                                doctorAutoFill();
                                patientAutoFill();
                                testAutoFill();
                            });
                        } else {
                            this.btnDiscardOnAction(null);
                            doctorAutoFill();
                            patientAutoFill();
                            testAutoFill();
                        }
                    } catch (SQLException e) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, e);
                    }
                } else {
                    // Edit mode updates the stored record. This branch is reached only after the
                    // same field and patient checks as an insert.
                    editMedicalTest(medicalTestNo, isPrint);
                }
            }
        }
    }

    /**
     * Runs in this order: delete parameter rows for tests removed from the table, match detail
     * rows to table rows, update the header, confirm, then print and/or close the form.
     */
    void editMedicalTest(int medicalTestNo, boolean isPrint) {
        int tableRow = tblTestDetails.getItems().size();

        if (!deletedRows.isEmpty()) {
            String query = "DELETE FROM tbl_medical_test_detail_parameters WHERE medical_test_id = ? AND lab_test_id = ?";
            try (PreparedStatement deleteStmt = dbCon.prepareStatement(query)) {
                for (MedicalTestInsertModel model : deletedRows) {
                    SQL sql = new SQL(this.model);
                    // Single quotes are doubled because the name is concatenated into the
                    // condition: O'Brien becomes O''Brien.
                    String deletedTestName = model.getTestName().replace("'", "''"); // Escape single quotes

                    int labTestId = sql.getEntityId("tbl_lab_test", "name = '" + deletedTestName + "'");
                    deleteStmt.setInt(1, medicalTestNo);
                    deleteStmt.setInt(2, labTestId);
                    deleteStmt.addBatch();
                }
                // All deletions run as one batch. If it fails, the error is logged and deletedRows
                // is still cleared below.
                deleteStmt.executeBatch(); // Execute all deletions in a single batch
            } catch (Exception ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }
            deletedRows.clear(); // Clear deleted rows list after processing
        }

        ArrayList<Integer> medicalTestDetailIds = getMedicalTestDetailIds(medicalTestNo);

        int testDetailsRows = medicalTestDetailIds.size();

        medicalTestDetailUpdate(medicalTestDetailIds, testDetailsRows, tableRow, medicalTestNo);

        updateMedicalTest(medicalTestNo);

        alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));

        if (isPrint) {
            LoadingBar loadingBar = new LoadingBar(this.model);
            view.getChildren().add(loadingBar.getView());
            // Closes only after the report task finishes. Without printing, the close is deferred
            // with Platform.runLater so the save alert completes first.
            loadingBar.task(view, this::createReportBill, () -> btnClose.fire());
        } else {
            Platform.runLater(() -> btnClose.fire());
        }
    }

	/**
	 * This method get all medical_test_detail's ids
	 *
	 * @param medicalTestNo - id of medical_test table
	 * @return - and return list of ids
	 */
	private ArrayList<Integer> getMedicalTestDetailIds(int medicalTestNo) {
		ArrayList<Integer> list = new ArrayList<>();

		try (Connection con = dbCon.getConnection()) {
			ResultSet rs = dbCon.csExecuteQuery(con,
					"SELECT id FROM tbl_medical_test_detail WHERE medical_test_id = " + medicalTestNo);

			while (rs.next()) {
				list.add(rs.getInt("id"));
			}
		} catch (SQLException ex) {
			Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
		}
		return list;
	}

	/**
	 * It update all medical test. if the form table's rows and medical test
	 * detail's table rows are equal rows so It update all table's rows. if the form
	 * table's rows is grater than medical test detail's table rows so It update
	 * some table's rows and save the remaining using saveMedicalTestDetail method and
	 * it starting point is from when row is less than testRows. If the form
	 * table's row is smaller than medical test detail's table rows so It update some
	 * table's rows and delete the remaining using deleteMedicalTestDetailRow method
	 * the starting point is from when row is grater than TableRows
	 *
	 * @param medicalTestDetailIds- detail ids of medical test detail table.
	 * @param testRows              - total rows of medical test detail table
	 * @param tableRows             - total rows of the form's test table
	 * @param medicalTestNo                - medical test id
	 */
	private void medicalTestDetailUpdate(ArrayList<Integer> medicalTestDetailIds, int testRows, int tableRows,
										 int medicalTestNo) {

		// Example with 3 stored rows and 5 table rows: ids 0–2 are updated in place, then at i=3
		// the id sequence is restarted and rows 3 and 4 are inserted in one batch before the loop
		// breaks. With 4 stored rows and 2 table rows, rows 0 and 1 are updated and the ids at
		// positions 2 and 3 are deleted.
		if (tableRows == testRows) {
			for (int i = 0; i < testRows; i++) {
				updateMedicalTestDetail(medicalTestDetailIds.get(i), i, medicalTestNo);
			}
		} else if (tableRows >= testRows) {
			for (int i = 0; i < tableRows; i++) {
				if (i < testRows) {
					updateMedicalTestDetail(medicalTestDetailIds.get(i), i, medicalTestNo);
				} else {
					// Restarts the identity at the current maximum detail id plus one, so a
					// maximum of 41 gives 42, before new detail rows are inserted without an
					// explicit id.
					updateTestAutoIncrementId();
					saveMedicalTestDetail(medicalTestNo, i);
					break;
				}
			}
		} else { // tableRow is smaller than testRows
			for (int i = 0; i < testRows; i++) {
				if (i < tableRows) {
					updateMedicalTestDetail(medicalTestDetailIds.get(i), i, medicalTestNo);
				} else {
					deleteMedicalTestDetailRow(medicalTestDetailIds.get(i));
				}
			}
		}
	}

	/**
	 * @param id      - table id of medical test detail
	 * @param row     - row in table
	 * @param orderNo - orderNo base table
	 */
	private void updateMedicalTestDetail(int id, int row, int orderNo) {

		ReturnValue rv = new ReturnValue();
		SQL sql = new SQL(model);
		PreparedStatement ps;
		try {
			ps = dbCon.prepareStatement("UPDATE tbl_medical_test_detail SET medical_test_id=?, test_id=?, price=? WHERE id=?");

			ObservableList<MedicalTestInsertModel> sel = tblTestDetails.getItems();
			MedicalTestInsertModel model = sel.get(row);
			int testId = sql.getEntityId("tbl_lab_test", "name = " + sql.getPString(model.getTestName()));
			ps.setInt(1, orderNo);
			ps.setInt(2, testId);
			ps.setDouble(3, rv.getValueDouble(model.getPrice()));
			ps.setInt(4, id);

			ps.executeUpdate();
			ps.getConnection().close();
		} catch (SQLException ex) {
			Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * @param testId - table's row id
	 */
	private void deleteMedicalTestDetailRow(int testId) {
		PreparedStatement ps;
		try {
			ps = dbCon.prepareStatement("DELETE FROM tbl_medical_test_detail WHERE id = " + testId);

			ps.executeUpdate();
			ps.getConnection().close();
		} catch (SQLException ex) {
			Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * It update the auto increment Primary Key from table
	 */
	private void updateTestAutoIncrementId() {
		PreparedStatement ps;
		try {
			SQL sql = new SQL(model);
			int id = sql.getModuleMaxId("tbl_medical_test_detail") + 1;
			ps = dbCon.prepareStatement("ALTER TABLE tbl_medical_test_detail ALTER COLUMN id RESTART WITH " + id);
			ps.executeUpdate();
			ps.getConnection().close();
		} catch (SQLException ex) {
			Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * It check patient name is exit in database
	 *
	 * @return - boolean true if patient exit otherwise false
	 */
	private boolean isPatientExit() {
		SQL sql = new SQL(model);
		try (Connection con = dbCon.getConnection()) {
			ResultSet rs = dbCon
					.csExecuteQuery(con, "SELECT NULL FROM tbl_customer WHERE name =" + sql.getPString(txtPatientName));

			if (rs.next()) {
				return true;
			}
		} catch (SQLException ex) {
			Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
		}
		alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("patient_name_does_not_exists"));
		return false;
	}

	/**
	 * Save all medical test detail
	 *
	 * @param medicalTestId - medical test id which medical test detail save belong to medical test
	 * @param startFrom     - Zero or number of table's row, which index number it
	 *                      will start save the data
	 */
	private void saveMedicalTestDetail(int medicalTestId, int startFrom) {
		SQL sql = new SQL(model);
		ReturnValue rv = new ReturnValue();
		PreparedStatement ps;
		try {
			ps = dbCon.prepareStatement("INSERT INTO tbl_medical_test_detail (medical_test_id, test_id, price) "
					+ "VALUES (?, ?, ?)");
			ObservableList<MedicalTestInsertModel> sel = tblTestDetails.getItems();
			int rows = tblTestDetails.getItems().size();

			for (int j = startFrom; j < rows; j++) {
				MedicalTestInsertModel model = sel.get(j);
				int testId = sql.getEntityId("tbl_lab_test", "name = " + sql.getPString(model.getTestName()));
				ps.setInt(1, medicalTestId);
				ps.setInt(2, testId);
				ps.setDouble(3, rv.getValueDouble( model.getPrice()));
				ps.addBatch();
			}

			ps.executeBatch();
			ps.getConnection().close();
		} catch (SQLException ex) {
			Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * It update medical test table
	 *
	 * @param orderNo - medical test id
	 */
	private void updateMedicalTest(int orderNo) {
		SQL sql = new SQL(model);
		ReturnValue rv = new ReturnValue();
		int patientId = sql.getEntityId("tbl_customer", "name =" + sql.getPString(txtPatientName));
		PreparedStatement ps;
		String discountCol = txtDiscountInPercentage.getText().isEmpty() ? "discount_in_rs" : "discount_in_per";
		String otherDiscountCol = txtDiscountInPercentage.getText().isEmpty() ? "discount_in_per" : "discount_in_rs";
		double discountVal = txtDiscountInPercentage.getText().isEmpty() ? rv.getValueDouble(txtDiscountInRs)
				: rv.getValueDouble(txtDiscountInPercentage);
		try {
			ps = dbCon.prepareStatement("UPDATE tbl_medical_test SET doctor_name=?, patient_id=?, "
					+ discountCol + "=?, " + otherDiscountCol + "=?,  paid=?, date=?, inv_time=? "
					+ "WHERE id=?");
			ps.setString(1, txtDoctorName.getText());
			ps.setInt(2, patientId);
			ps.setDouble(3, discountVal);
			ps.setNull(4, 0);
			ps.setDouble(5, rv.getValueDouble(txtPaidAmount));
			ps.setDate(6, Date.valueOf(dpkDate.getValue()));
			ps.setTime(7, Time.valueOf(LocalTime.now()));
            ps.setInt(8, orderNo);

			ps.executeUpdate();
			ps.getConnection().close();
		} catch (SQLException ex) {
			Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * Returns false and clears the test field when the typed name exactly equals an existing row's
	 * name, which is case-sensitive. Otherwise it returns true and leaves the field as typed.
	 */
	private boolean compareTest() {
		boolean compareItems = true;
		int items = tblTestDetails.getItems().size();
		String itemName = txtTestName.getText();
		for (int i = 0; i < items; i++) {
			MedicalTestInsertModel model = tblTestDetails.getItems().get(i);
			String item = model.getTestName();

			if (itemName.equals(item)) {
                compareItems = false;
                txtTestName.clear();
				break;
			}
		}
		return compareItems;
	}

	/**
	 * This method adds a test row to the table with an editable price TextField
	 * and a delete icon, and keeps the total amount in sync with the prices.
	 *
	 * @param price - convert this double number into string for TextField
	 */
	private void textFieldInsideTable(String testName, double price) {

		Formatter formatter = new Formatter();
		ReturnValue rv = new ReturnValue();
		ObservableList<MedicalTestInsertModel> sel = tblTestDetails.getItems();

		TextField txtPrice = new TextField();
		MaterialDesignIconView btnDelete = new MaterialDesignIconView(MaterialDesignIcon.DELETE_FOREVER);

		// The same list is passed back to setItems, so the table keeps its existing items.
		sel.add(new MedicalTestInsertModel(testName, txtPrice, btnDelete));
		tblTestDetails.setItems(sel);

		InputRestrict input = new InputRestrict();
        input.setFloatingPointValidation(txtPrice);

		Func fn = new Func(model);
		// Focus and scroll helpers are wired per row, and each gets this row's price field.
		fn.switchFocus(tblTestDetails, txtTestName, null, txtPrice, txtPrice);
		fn.focusChangeOnTextFieldClick(txtPrice, tblTestDetails, "getPrice");
        fn.cursorSmoothScroll(tblTestDetails);

		clmSerial.setCellFactory(new LineNumbersCellFactory<>());

        clmTestName.setCellValueFactory(new PropertyValueFactory<>("testName"));
        clmPrice.setCellValueFactory(new PropertyValueFactory<>("price"));
        clmAction.setCellValueFactory(new PropertyValueFactory<>("action"));

		// Removes the table's currently selected row, and does nothing when no row is selected.
		btnDelete.setOnMouseClicked(event -> {
			MedicalTestInsertModel selectedRow = tblTestDetails.getSelectionModel().getSelectedItem();
			if (selectedRow != null) {
				tblTestDetails.getItems().remove(selectedRow);

				// Removals are remembered only once a record id exists, that is, after loading or
				// saving a record.
				if (medicalTestNo != 0) {
					deletedRows.add(selectedRow);
				}
				// Recalculate the total price after removal
				double totalAmountAfterDelete = 0;
				for (MedicalTestInsertModel model : tblTestDetails.getItems()) {
					totalAmountAfterDelete += rv.getValueDouble(model.getPrice().getText());
				}

				txtTotalAmount.setText(formatter.getAmtVal(totalAmountAfterDelete).toPlainString());
			}
		});

		txtPrice.textProperty().addListener((observable, oldValue, newValue) -> {
			double totalAmount = 0;
			for (MedicalTestInsertModel model : tblTestDetails.getItems()) {
				totalAmount += rv.getValueDouble(model.getPrice().getText());
			}
			txtTotalAmount.setText(formatter.getAmtVal(totalAmount).toPlainString());
		});

		// Setting the text last fires the listener with the row already in the table.
		// String.valueOf turns 250.0 into "250.0".
		txtPrice.setText(String.valueOf(price));
	}

	/**
	 * It check empty fields of date and patient name and tblTestDetails's
	 * rows; if those fields are not empty it returns true, otherwise it gives an
	 * alert msg of which fields are empty and returns false.
	 *
	 * @return - boolean true if the required fields are not empty otherwise false.
	 */
	private boolean isNotFieldsEmpty() {
		if (dpkDate.getValue() != null && !txtPatientName.getText().isEmpty()
				&& !tblTestDetails.getItems().isEmpty() && !tblTestDetails.getItems().isEmpty()) {

			return true;
		}
		String message = "";
		int num = 0;

		if (dpkDate.getValue() == null) {
			++num;
			message += num + ". " + dpkDate.getPromptText() + "\n";
		}
		if (txtPatientName.getText().isEmpty()) {
			++num;
			message += num + ". " + txtPatientName.getPromptText() + "\n";
		}
		if (tblTestDetails.getItems().isEmpty()) {
			++num;
			message += num + ". " + hTrans.trans("at_least_one_test") + "\n";
		}
		if (message.isEmpty()) {
			return true;
		}
		alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", "")); // show error that empty
		// fields
		return false;
	}

    /**
     * This method created for insert all data to report.
     * Create a report of medical invoice.
     * Collects data related to the medical invoice, including patient and doctor
     * names, the footer amounts and the list of medical tests performed.
     */
    public void createReportBill() {
        Optional<ReceiptBillService> optionalService = Services.get(ReceiptBillService.class);
        optionalService.ifPresent(t -> {
            // Set the model in the jasperReports instance
            t.setModel(model);

            // Initialize report variables
            String patientName = "";
            String doctorName = "";
            int reportNo = 0;
            LocalDate date = null;
            Map<String, Object> parameters = new HashMap<>();

            // Take patient and test details from the form
            patientName = txtPatientName.getText();
            doctorName = txtDoctorName.getText();
            reportNo = medicalTestNo;
            date = dpkDate.getValue();

            // Add data to the report parameters
            parameters.put("reportNo", reportNo);
            parameters.put("patientName", patientName);
            parameters.put("doctorName", doctorName);
            // The date is non-null here because saving requires it. The pattern prints a two-digit
            // day, an abbreviated month name, a comma and the year.
            parameters.put("testDate", date.format(DateTimeFormatter.ofPattern("dd MMM, yyyy")));
            putFooterValues(parameters);

            // Fetch the list of medical tests
            List<MedicalTestOverAllModel> list = getMedicalTestList(reportNo);

            // Generate and process the report
            Func fn = new Func(model);
            String reportName = fn.jasperReport("MedicalReceipt", "");
            t.medicalTestDetail(reportName, parameters, list, String.valueOf(reportNo));
        });
    }

    /**
     * This method calls all each Fee fields data and add it to the parameters map.
     * @param parameters - add data as key and value pair to show data on report.
     */
    private void putFooterValues(Map<String, Object> parameters) {
        Formatter formatter = new Formatter();
        ReturnValue rv = new ReturnValue();

        // Initialize variables
        int noOfItem = 0;
        double total = 0.0;
        double discountInPer = 0.0;
        double discountInRs = 0.0;
        double payable = 0.0;
        double paid = 0.0;
        double balance = 0.0;

        // Collect data for report
        noOfItem = tblTestDetails.getItems().size();
        total = rv.getValueDouble(txtTotalAmount.getText());
        discountInPer = rv.getValueDouble(txtDiscountInPercentage.getText());
        discountInRs = rv.getValueDouble(txtDiscountInRs.getText());
        payable = rv.getValueDouble(txtPayable.getText());
        paid = rv.getValueDouble(txtPaidAmount.getText());
        balance = payable - paid;

        // Add data to parameters map
        parameters.put("noOfItem", noOfItem);
        parameters.put("totalPrice", formatter.getValWithoutDecimal(total).toPlainString());
        parameters.put("discountInPer", formatter.getValWithoutDecimal(discountInPer).toPlainString());
        parameters.put("discountInRs", formatter.getValWithoutDecimal(discountInRs).toPlainString());
        parameters.put("payable", formatter.getValWithoutDecimal(payable).toPlainString());
        parameters.put("paid", formatter.getValWithoutDecimal(paid).toPlainString());
        parameters.put("balance", formatter.getValWithoutDecimal(balance).toPlainString());
    }

    /**
     * Fetches the list of medical tests from the database
     * along with their respective details for a given medical test report number.
     *
     * @param medicalTestNo - report no which is primary key of medical test table.
     */
    private ObservableList<MedicalTestOverAllModel> getMedicalTestList(int medicalTestNo) {
        ObservableList<MedicalTestOverAllModel> list = FXCollections.observableArrayList();
        SQL sql = new SQL(model);

        try (Connection con = dbCon.getConnection()) {
            // Query to fetch medical test details
            ResultSet rs = dbCon.csExecuteQuery(con,
                    "SELECT ROW_NUMBER() OVER() AS report_no, lt.name, mtd.price FROM tbl_medical_test_detail mtd " +
                            "LEFT JOIN tbl_lab_test lt ON mtd.test_id = lt.id " +
                            "WHERE mtd.medical_test_id = " + medicalTestNo);

            // Process the result set and add the data to the list
            while (rs.next()) {
                int reportNo = rs.getInt("report_no");
                String testName = rs.getString("name");
                double price = rs.getDouble("price");

                MedicalTestOverAllModel testOverAllModel = new MedicalTestOverAllModel(reportNo, testName, price);

                list.add(testOverAllModel);
            }
        } catch (SQLException ex) {
            // Log any SQL exceptions
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }
}
