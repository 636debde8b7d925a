/*
 * Builds and runs a full-screen form for recording an x-ray bill, covering date, doctor, patient,
 * a table of x-ray items with editable prices, discounts and payment totals. It saves the bill to
 * tbl_xray and tbl_xray_detail and can print a receipt. Construction builds the controls, fills
 * three autocomplete popups from the database and wires listeners. Picking an x-ray name looks up
 * its rate and adds a table row whose price field feeds a chain of listeners that recompute total,
 * payable, paid and balance. Saving either inserts a new header and a batch of detail rows, or,
 * when isEdit is set, matches stored detail rows to table rows by position and updates the header.
 * The host sets root and pane, plus isEdit and xrayNo for editing, after construction, because
 * closing and edit loading read them.
 */
package com.briverio.esalesanalyst.module.hospital.xray.insert;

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
import com.briverio.esalesanalyst.module.hospital.xray.overall.XrayOverAllModel;
import com.briverio.esalesanalyst.module.hospital.xray_rates.insert.XrayRatesInsert;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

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
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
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

public class XrayInsert {

    /**
     * Root node handed to the host, created in the constructor. Besides the main layout it holds
     * the subform backdrop, any open subform, and the loading bar while a receipt is built.
     */
    public final StackPane view;
    public Label lblHeader;
    public HBox hbxRight;
    private JFXButton btnClose;
    private JFXDatePicker dpkDate;
    private JFXTextField txtDoctorName, txtPatientName;
    private JFXButton btnAddPatient;
    private JFXTextField txtXrayName;
    private JFXButton btnAddXray;
    /**
     * Each row holds a live TextField for its price, and save, update and total code all read
     * prices from those fields rather than from a stored number.
     */
    private TableView<XrayInsertModel> tblXrayDetails;
    private TableColumn<XrayInsertModel, Integer> clmSerial;
    private TableColumn<XrayInsertModel, String> clmXrayName;
    private TableColumn<XrayInsertModel, TextField> clmPrice;
    private TableColumn<XrayInsertModel, MaterialDesignIconView> clmAction;
    private JFXTextField txtTotalAmount, txtDiscountInRs, txtDiscountInPercentage;
    private JFXTextField txtPayable, txtPaidAmount, txtTotalBalance;
    private JFXButton btnSave, btnSaveAndPrint, btnDiscard;

    /**
     * Container and backdrop supplied by the host. The close handler removes view from root and
     * hides pane without null checks, so both must be assigned before the form can be closed.
     */
    public StackPane root;
    /**
     * Edit flag and bill id, assigned by the host after construction and read in the deferred
     * startup step, on reset and on save. In add mode xrayNo is overwritten with the newly
     * allocated id so the receipt prints that id.
     */
    public boolean isEdit;
    public int xrayNo;
    /**
     * paneForSubForm is this form's own backdrop, visible only while a patient or x-ray rate
     * subform is open on top of the form.
     */
    public Pane pane, paneForSubForm;

    /**
     * Autocomplete popups rebuilt by the three autofill methods. Each is set to null when its text
     * field stops showing.
     */
    private JFXAutoCompletePopup<String> doctorAutoList;
    private JFXAutoCompletePopup<AnchorPane> patientAutoList;
    private JFXAutoCompletePopup<String> xrayAutoList;

    /**
     * Helpers built once from the shared model. Every query and statement in this class goes
     * through dbCon.
     */
    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    /**
     * The helpers are assigned before initUI because building the layout already uses translation,
     * the view helper and database queries.
     */
    public XrayInsert(Model model) {
        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new DbConnection(model);
        // view is assigned inside the call, so the final field and the node that initUI fills are
        // the same object.
        initUI(view = new StackPane());
    }

    public StackPane getView() {
        return view;
    }

    /**
     * Builds the layout from top to bottom: header with close button, date/doctor/patient row,
     * x-ray selection row, item table, total and discount row, payable/paid/balance row, and
     * footer buttons. It then calls load to fill data and wire behaviour.
     */
    private void initUI(StackPane view) {

        view.getStyleClass().add("form-root");
        // Turns on the shared discard-prompt flag while this form is open. The close handler turns
        // it off again.
        model.setShowDiscardAlert(true);

        VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("full-insert-form");

        HBox hbxHeader = new HBox();
        hbxHeader.getStyleClass().add("hbxHeader");
        lblHeader = new Label(hTrans.trans("mc_add_xray_cm"));
        lblHeader.getStyleClass().add("lblHeader");
        hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        btnClose = new JFXButton();
        btnClose.getStyleClass().add("btnCancel");
        HBox hbxImage = new HBox();
        hbxImage.setPrefWidth(35);
        hbxImage.setPrefHeight(35);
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
        txtXrayName = new JFXTextField();
        txtXrayName.setPromptText(hTrans.trans("xray_name"));
        HBox.setHgrow(txtXrayName, Priority.ALWAYS);
        btnAddXray = new JFXButton(hTrans.trans("add_xray"));
        btnAddXray.setFocusTraversable(false);
        btnAddXray.getStyleClass().add("bigButton");
        hbxTestDetails.getChildren().addAll(txtXrayName, btnAddXray);

        tblXrayDetails = new TableView<>();
        tblXrayDetails.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblXrayDetails.setMinHeight(190);
        tblXrayDetails.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblXrayDetails, Priority.ALWAYS);

        clmSerial = new TableColumn<>(hTrans.trans("serial"));
        clmXrayName = new TableColumn<>(hTrans.trans("xray_name"));
        clmPrice = new TableColumn<>(hTrans.trans("price"));
        clmAction = new TableColumn<>(hTrans.trans("action"));
        
        // Registers the four columns under the key "tblXrayDetails". Their cell value factories
        // are set later, each time a row is added.
        TableSettingsManager tableSettingsManager = new TableSettingsManager(model);
        tableSettingsManager.initialize(tblXrayDetails, "tblXrayDetails", Arrays.asList(
            clmSerial,
            clmXrayName,
            clmPrice,
            clmAction
        ));

        HBox hbxTotal = new HBox();
        hbxTotal.getStyleClass().add("field-spacing");
        txtTotalAmount = new JFXTextField();
        txtTotalAmount.setPromptText(hTrans.trans("total"));
        // Total comes only from row prices, so it is read-only and skipped by focus traversal.
        // Payable, paid and balance below are set up the same way.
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
        
        // Hidden backdrop for subforms. It is added to view after vbxMain, so when shown it stacks
        // above the whole form.
        paneForSubForm = new Pane();
        paneForSubForm.getStyleClass().add("back-pane");
        paneForSubForm.setVisible(false);

        vbxContent.getChildren().addAll(hbxDateOrder, hbxTestDetails, tblXrayDetails, hbxTotal, hbxBalance, hbxFooter);
        vbxMain.getChildren().addAll(hbxHeader, vbxContent);
        view.getChildren().addAll(vbxMain, paneForSubForm);
        // Must run last, because it reads and wires the controls created above.
        load();
    }

    /**
     * Fills the three suggestion lists, wires every action, and maps the keyboard shortcuts to
     * save, save and print, reset and close. The two null slots leave those shortcut positions
     * unbound.
     */
    private void load() {
        doctorAutoFill();
        patientAutoFill();
        xrayAutoFill();
        otherVariableAction();
        hView.buttonShortcut(btnSave, null, btnSaveAndPrint, null, btnDiscard, btnClose);
        InputRestrict input = new InputRestrict();
        // Paid accepts only floating-point text, even though a listener normally fills it from
        // payable.
        input.setFloatingPointValidation(txtPaidAmount);
    }

    /**
     * Offers the distinct non-empty doctor names already stored in tbl_xray as suggestions on
     * txtDoctorName, so a name typed on one bill is suggested on later ones.
     */
    private void doctorAutoFill() {

        SQL sql = new SQL(model);

        // Clearing and dropping the previous popup first keeps repeated calls, such as the reload
        // after each save, from carrying old suggestions over.
        if (doctorAutoList != null) {
            doctorAutoList.getSuggestions().clear();
            doctorAutoList = null;
        }
        doctorAutoList = new JFXAutoCompletePopup<>();

        // check in tbl_xray to show list
        try (Connection con = dbCon.getConnection()) {
            // in TextField
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(doctor_name) FROM tbl_xray"
                    + " WHERE doctor_name != ''");
            while (rs.next()) {
                list.add(rs.getString("doctor_name"));
            }
            sql.setAutoList(txtDoctorName, list, doctorAutoList);
            // if treeShowing change update as false so that auto list will load early data
            TreeShowing.treeShowing(txtDoctorName)
                    .addListener((ChangeListener<Boolean>) (ov, t, t1) -> {
                        if (!t1) {
                            doctorAutoList = null;
                        }
                    });

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Lists every customer as a two-line item of name and id, joined by the ˑ marker. Choosing an
     * item calls getPatientData, which trims the field back to the name.
     */
    private void patientAutoFill() {

        SQL sql = new SQL(model);

        if (patientAutoList != null) {
            patientAutoList.getSuggestions().clear();
            patientAutoList = null;
        }
        patientAutoList = new JFXAutoCompletePopup<>();

        // check in customer to show list
        try (Connection con = dbCon.getConnection()) {
            // in TextField
            ArrayList<AnchorPane> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT name, id FROM tbl_customer");
            while (rs.next()) {
                // getPatientData splits on this marker, so everything before it must be the bare
                // name.
                Text txtPatientName = new Text(rs.getString("name") + "ˑ\n" + rs.getString("id"));
                Text txtEmpty = new Text();
                list.add(sql.getListItem(txtPatientName, txtEmpty));
            }
            sql.setAutoList1(txtPatientName, list, patientAutoList, this::getPatientData, null);
            // if treeShowing change update as false so that auto list will load early data
            TreeShowing.treeShowing(txtPatientName)
                    .addListener((ChangeListener<Boolean>) (ov, t, t1) -> {
                        if (!t1) {
                            patientAutoList = null;
                        }
                    });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Keeps only the text before the first ˑ marker. For selected text "nameˑ\n12" the field
     * becomes "name"; text without a marker splits into a single part and is written back
     * unchanged.
     */
    private void getPatientData() {
        String text = txtPatientName.getText();
        String[] textParts = text.split("ˑ");
        int firstPart = 0;
        for (String textPart : textParts) {
            // Only the first part is written back; later parts are counted and ignored.
            if (firstPart < 1) {
                txtPatientName.setText(textPart);
            }
            firstPart++;
        }
    }

    /**
     * Offers distinct x-ray names from tbl_xray_rates. The first callback runs on selection and
     * adds a row; the second then moves focus to that row's price field.
     */
    private void xrayAutoFill() {

        SQL sql = new SQL(model);

        if (xrayAutoList != null) {
            xrayAutoList.getSuggestions().clear();
            xrayAutoList = null;
        }
        xrayAutoList = new JFXAutoCompletePopup<>();

        // check in tbl_xray_rates to show list
        try (Connection con = dbCon.getConnection()) {
            // in TextField
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(name) FROM tbl_xray_rates"
                    + " WHERE name != ''");
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            // On selection, the rate amount is looked up by exact name. A match that is not
            // already in the table becomes a new row priced at that amount; a name with no rate
            // clears the field and shows an error.
            sql.setAutoList(txtXrayName, list, xrayAutoList, () -> {
                String qry1 = "SELECT amount FROM tbl_xray_rates"
                        + " WHERE name = " + sql.getPString(txtXrayName.getText());
                try (Connection con1 = dbCon.getConnection()) {
                    ResultSet rs1 = dbCon.csExecuteQuery(con1, qry1);
                    if (rs1.next()) {
                        // A duplicate name makes compareTest clear the field itself, so no row is
                        // added.
                        if (compareTest()) {
                            textFieldInsideTable(txtXrayName.getText(), rs1.getDouble(1));
                            txtXrayName.clear();
                        }
                    } else {
                        txtXrayName.clear();
                        alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("is_product_not_exit"));
                    }
                } catch (SQLException ex1) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex1);
                }
            }, () -> {
                // Deferred so that the row added by the selection callback is in the table before
                // the last row is selected and its price field gets focus.
                Platform.runLater(() -> {
                    tblXrayDetails.getSelectionModel().selectLast();
                    ObservableList<XrayInsertModel> selected = tblXrayDetails.getSelectionModel().getSelectedItems();
                    for (XrayInsertModel model : selected) {
                        model.getPrice().requestFocus();
                    }
                });
            });
            // if treeShowing change update as false so that auto list will load early data
            TreeShowing.treeShowing(txtXrayName)
                    .addListener((ChangeListener<Boolean>) (ov, t, t1) -> {
                        if (!t1) {
                            xrayAutoList = null;
                        }
                    });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void otherVariableAction() {

        // Closing removes this form from the host's root, clears every shortcut, and fires the
        // shared refresh button so the host view reloads.
        btnClose.setOnAction(event -> {
            model.setShowDiscardAlert(false);
            pane.setVisible(false);
            root.getChildren().removeAll(view);
            hView.buttonShortcut(null, null, null, null, null, null);
            model.getBtnRefresh().fire();
        });

        SQL sql = new SQL(model);
        sql.configDatePicker(dpkDate);

        Func fn = new Func(model);
        fn.showDateOnClicked(dpkDate);
        
        // New bills default to today, and reset restores the same default.
        dpkDate.setValue(LocalDate.now());
        
        btnSave.setOnAction(event -> saveAndPrint(false));
        
        btnSaveAndPrint.setOnAction(event -> saveAndPrint(true));
        
        btnDiscard.setOnAction(this::btnDiscardOnAction);
        
        // Opens the customer form as an overlay inside this view, wires its root and backdrop to
        // this form, and passes it txtPatientName through its txtInvoiceCustomerName field.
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
            // Replaces the subform's own close action: removes the overlay, reloads patient
            // suggestions so a newly added customer is offered, and restores this form's
            // shortcuts.
            patient.btnClose.setOnAction(innerEvent -> {
                paneForSubForm.setVisible(false);
                view.getChildren().remove(patient.getView());
                patientAutoFill();
                hView.buttonShortcut(btnSave, null, btnSaveAndPrint, null, btnDiscard, btnClose);
            });
        });
        
        // Same overlay pattern for adding an x-ray rate. On close the x-ray suggestions are
        // reloaded, and the restored shortcuts leave the save-and-print slot empty, unlike after
        // the patient subform.
        btnAddXray.setOnAction(event -> {
            paneForSubForm.setVisible(true);
            XrayRatesInsert xrayRatesInsert = new XrayRatesInsert(model);
            view.getChildren().add(xrayRatesInsert.getView());
            xrayRatesInsert.root = view;
            xrayRatesInsert.pane = paneForSubForm;
            xrayRatesInsert.view.setStyle("-fx-background-color:transparent");
            xrayRatesInsert.hbxRight.setVisible(true);
            xrayRatesInsert.btnClose.setVisible(true);
            xrayRatesInsert.btnClose.setOnAction(innerEvent -> {
                paneForSubForm.setVisible(false);
                view.getChildren().remove(xrayRatesInsert.getView());
                xrayAutoFill();
                hView.buttonShortcut(btnSave, null, null, null, btnDiscard, btnClose);
            });
        });

        // Runs later on the FX thread, after the constructor has returned, so isEdit and xrayNo
        // set by the host are already in place. In edit mode focus moves to the x-ray field and
        // the stored bill is loaded.
        Platform.runLater(() -> {
            txtDoctorName.requestFocus();

            if (isEdit) {
                txtXrayName.requestFocus();
                getXrayDetail(xrayNo);
            }
        });
        
        ReturnValue retVal = new ReturnValue();
        Formatter formatter = new Formatter();
        
        // Recomputes payable when the total changes, using whichever discount field is active. A
        // disabled amount field means a percentage is in use: total 1000 at 10% gives 1000 − 100 =
        // 900. Otherwise the amount is subtracted, so 1000 with 150 gives 850.
        txtTotalAmount.textProperty().addListener((ChangeListener<String>) (ov, t, t1) -> {
            double totalPrice = retVal.getValueDouble(t1);
            double discountInPercentage = retVal.getValueDouble(txtDiscountInPercentage);
            double discountInRs = retVal.getValueDouble(txtDiscountInRs);
            if (txtDiscountInRs.isDisable()) {
                double discountValue = (totalPrice * discountInPercentage) / 100;
                double priceAfterDiscount = totalPrice - discountValue;
                txtPayable.setText(formatter.getAmtVal(priceAfterDiscount).toPlainString());
            } else {
                double discountValue = totalPrice - discountInRs;
                txtPayable.setText(formatter.getAmtVal(discountValue).toPlainString());
            }
        });

        // Percentages outside 0–100 raise an alert and clear the field, and clearing fires this
        // listener again with empty text. Any non-empty percentage disables the amount field so
        // only one discount applies; empty text enables it again. Example: total 2000 at 5% gives
        // 2000 − 100 = 1900.
        txtDiscountInPercentage.textProperty().addListener((ChangeListener<String>) (ov, t, t1) -> {
            double totalPrice = retVal.getValueDouble(txtTotalAmount);
            double discountInPercentage = retVal.getValueDouble(t1);
            if (discountInPercentage > 100 || discountInPercentage < 0) {
                alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("discount_not_grater_than_hundred"));
                txtDiscountInPercentage.clear();
            } else {
                txtDiscountInRs.setDisable(!t1.isEmpty());
                double discountValue = (totalPrice * discountInPercentage) / 100;
                double priceAfterDiscount = totalPrice - discountValue;
                txtPayable.setText(formatter.getAmtVal(priceAfterDiscount).toPlainString());
            }
        });
        
        // Mirrors the percentage rule. Typing an amount disables the percentage field, clearing it
        // enables that field again, and payable becomes total minus the amount, for example 2000 −
        // 300 = 1700.
        txtDiscountInRs.textProperty().addListener((ChangeListener<String>) (ov, t, t1) -> {
            double totalPrice = retVal.getValueDouble(txtTotalAmount);
            double discountInRs = retVal.getValueDouble(t1);
            txtDiscountInPercentage.setDisable(!t1.isEmpty());
            double discountValue = totalPrice - discountInRs;
            txtPayable.setText(formatter.getAmtVal(discountValue).toPlainString());
        });
        
        // Paid follows payable, so every change to payable sets the balance back to zero.
        txtPayable.textProperty().addListener((ChangeListener<String>) (ov, t, t1) -> {
            txtPaidAmount.setText(t1);
        });
        
        // Balance is payable minus paid, formatted with getAmtVal. For example, payable 900 and
        // paid 900 give 0.
        txtPaidAmount.textProperty().addListener((ChangeListener<String>) (ov, t, t1) -> {
            double payable = retVal.getValueDouble(txtPayable);
            double paid = retVal.getValueDouble(t1);
            double balance = payable - paid;
            txtTotalBalance.setText(formatter.getAmtVal(balance).toPlainString());
        });    
    }
    
    /**
     * Clears every input and the item table, resets the date to today, and focuses the doctor
     * field. In edit mode the stored bill is then reloaded, so reset returns to the saved state.
     * After a new bill is saved this is also called with a null event.
     */
    private void btnDiscardOnAction(ActionEvent event) {
        dpkDate.setValue(LocalDate.now());
        txtDoctorName.clear();
        txtPatientName.clear();
        txtXrayName.clear();
        // Clearing the rows fires no price listener, which is why total, payable, paid and balance
        // are each cleared below.
        tblXrayDetails.getItems().clear();
        txtTotalAmount.clear();
        txtDiscountInPercentage.clear();
        txtDiscountInRs.clear();
        txtPayable.clear();
        txtPaidAmount.clear();
        txtTotalBalance.clear();
        txtDoctorName.requestFocus();

        if (isEdit) {
            getXrayDetail(xrayNo);
        }
    }

    /**
     * Loads one bill: header fields from tbl_xray joined to the customer name, then each detail
     * row through textFieldInsideTable, which also rebuilds the total. A non-zero percentage
     * discount is shown first; otherwise a non-zero amount discount is shown. Setting either field
     * triggers the payable and balance listeners.
     */
    private void getXrayDetail(int xrayId) {
        Formatter formatter = new Formatter();
        // get medical test
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT x.id, x.doctor_name,"
                    + " c.name AS patient_name, x.discount_in_per,"
                    + " x.discount_in_rs, x.paid, x.date FROM tbl_xray AS x"
                    + " LEFT JOIN tbl_customer AS c ON x.patient_id = c.id"
                    + " WHERE x.id = " + xrayId);
            while (rs.next()) {
                // The stored date is read as text and parsed as an ISO date, matching the
                // String.valueOf(LocalDate) value written on save.
                dpkDate.setValue(LocalDate.parse(rs.getString("date")));
                txtDoctorName.setText(rs.getString("doctor_name"));
                txtPatientName.setText(rs.getString("patient_name"));
                
                // get medical test details
                try (Connection con1 = dbCon.getConnection()) {
                    ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT xr.name, xd.price FROM tbl_xray_detail AS xd"
                            + " LEFT JOIN tbl_xray_rates xr ON xd.xray_rates_id = xr.id"
                            + " WHERE xd.xray_id = " + xrayId);
                    while (rs1.next()) {
                        textFieldInsideTable(rs1.getString(1), rs1.getDouble(2));
                    }
                } catch (SQLException ex) {
                   Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                
                // Discounts are applied after the rows are added, so the total already holds the
                // row sum when the discount listener computes payable.
                double discountInPercentage = rs.getDouble("discount_in_per");
                double discountInRs = rs.getDouble("discount_in_rs");
                if (discountInPercentage != 0) {
                    txtDiscountInPercentage.setText(formatter.getAmtVal(discountInPercentage).toPlainString());
                } else if (discountInRs != 0) {
                    txtDiscountInRs.setText(formatter.getAmtVal(discountInRs).toPlainString());
                }
            }
            
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Save path: check the required fields, require the patient name to match a customer, then
     * either insert a new bill or hand off to editXray. Nothing is written when either check
     * fails.
     */
    private void saveAndPrint(boolean isPrint) {
        if (isNotFieldsEmpty()) {
            SQL sql = new SQL(model);
            ReturnValue rv = new ReturnValue();
            
            if (isPatientExit()) {
                if (!isEdit) {
                    // save
                    int xrayId = sql.getIncId("tbl_xray", "id");
                    // The patient id is resolved from the exact name, which isPatientExit has just
                    // confirmed exists.
                    int patientId = sql.getEntityId("tbl_customer", "name =" + sql.getPString(txtPatientName));
                    // Only one discount column is written: the percentage when its field has text,
                    // else the amount. For example, an empty percentage with amount 150 stores 150
                    // in discount_in_rs.
                    String discountCol = (txtDiscountInPercentage.getText().isEmpty()) ? "discount_in_rs" : "discount_in_per";
                    double discountVal = (txtDiscountInPercentage.getText().isEmpty()) ? rv.getValueDouble(txtDiscountInRs)
                            : rv.getValueDouble(txtDiscountInPercentage);
                    // Kept so that createReportBill prints the id just saved.
                    xrayNo = xrayId;
                    
                    try {
                        PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_xray (id, doctor_name,"
                                + " patient_id, " + discountCol + ", paid, date) VALUES (?, ?, ?, ?, ?, ?)");
                        ps.setInt(1, xrayId);
                        ps.setString(2, txtDoctorName.getText());
                        ps.setInt(3, patientId);
                        ps.setDouble(4, discountVal);
                        ps.setDouble(5, rv.getValueDouble(txtPaidAmount));
                        ps.setString(6, String.valueOf(dpkDate.getValue()));
                        ps.executeUpdate();
                        ps.getConnection().close();
                        
                        // Runs after the header insert, since the detail rows carry this bill id;
                        // startFrom 0 saves every table row.
                        saveXrayDetail(xrayId, 0);
                        alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                        if (isPrint) {
                            LoadingBar loadingBar = new LoadingBar(model);
                            view.getChildren().add(loadingBar.getView());
                            // The reset is passed to the loading bar rather than run here, because
                            // createReportBill reads patient, doctor, date and totals from the
                            // form's fields.
                            loadingBar.task(view, this::createReportBill, () -> {
                                btnDiscardOnAction(null);
                                doctorAutoFill();
                                patientAutoFill();
                                xrayAutoFill();
                            });
                        } else {
                            // Without printing, the form resets at once and the three suggestion
                            // lists reload, so a new doctor name is offered next time.
                            btnDiscardOnAction(null);
                            doctorAutoFill();
                            patientAutoFill();
                            xrayAutoFill();
                        }
                        
                    } catch (SQLException e) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
                    }
                } else {
                    // edit
                    editXray(xrayNo, isPrint);
                }
            }
        }
    }
    
    /**
     * Edit save: match the detail rows to the table, update the header, show the save alert, then
     * print if asked and close the form in both cases by firing btnClose.
     */
    void editXray(int xrayId, boolean isPrint) {
        
        int tableRow = tblXrayDetails.getItems().size();
        
        ArrayList<Integer> xrayDetailIds = getXrayDetailIds(xrayId);
        int testDetailsRows = xrayDetailIds.size();
        
        xrayDetailUpdate(xrayDetailIds, testDetailsRows, tableRow, xrayId);
        updateXray(xrayId);
        
        alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
        
        if (isPrint) {
            LoadingBar loadingBar = new LoadingBar(model);
            view.getChildren().add(loadingBar.getView());
            loadingBar.task(view, this::createReportBill, () -> btnClose.fire());
        } else {
            Platform.runLater(() -> btnClose.fire());
        }
    }

    /**
     * Returns one bill's detail ids in the order the query yields them. xrayDetailUpdate pairs
     * them by index with the table rows.
     */
    private ArrayList<Integer> getXrayDetailIds(int xrayId) {
        ArrayList<Integer> list = new ArrayList<>();
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_xray_detail"
                    + " WHERE xray_id = " + xrayId);
            while (rs.next()) {
                list.add(rs.getInt("id"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        
        return list;
    }

    /**
     * Pairs stored detail ids with table rows by position. With equal counts every id is updated
     * from its row. With more rows, for example 3 ids and 5 rows, rows 0–2 are updated and rows
     * 3–4 inserted in one batch. With fewer rows, for example 4 ids and 2 rows, two ids are
     * updated and the last two deleted.
     */
    private void xrayDetailUpdate(ArrayList<Integer> xrayDetailIds, int testRows, int tableRows, int xrayId) {
        if (tableRows == testRows) {
            // update
            for (int i = 0; i < testRows; i++) {
                updateXrayDetail(xrayDetailIds.get(i), i, xrayId);
            }
        } else if (tableRows >= testRows) {
            // update and new save
            for (int i = 0; i < tableRows; i++) {
                // saveXrayDetail inserts every table row from index i to the end in one
                // batch, so the loop stops after the first new row is reached.
                if (i >= testRows) {
                    // Before the new rows are inserted, the identity counter is restarted one
                    // above the current maximum id.
                    updateTestAutoIncrementId();
                    saveXrayDetail(xrayId, i);
                    break;
                } else {
                    updateXrayDetail(xrayDetailIds.get(i), i, xrayId);
                }
            }
        } else {
            // update and delete
            for (int i = 0; i < testRows; i++) {
                if (i < tableRows) {
                    updateXrayDetail(xrayDetailIds.get(i), i, xrayId);
                } else {
                    deleteXrayDetailRow(xrayDetailIds.get(i));
                }
            }
        }
    }
    
    /**
     * Rewrites detail id from table row `row`, where orderNo is the bill id. The rate id is looked
     * up from the row's test name, and the price is read from the row's price field.
     */
    private void updateXrayDetail(int id, int row, int orderNo) {
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);
        try {
            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_xray_detail SET xray_id=?, xray_rates_id=?, price=? WHERE id=?");
            ObservableList<XrayInsertModel> sel = tblXrayDetails.getItems();
            XrayInsertModel model = sel.get(row);
            int testId = sql.getEntityId("tbl_xray_rates", "name = " + sql.getPString(model.getTestName()));
            ps.setInt(1, orderNo);
            ps.setInt(2, testId);
            ps.setDouble(3, rv.getValueDouble(model.getPrice()));
            ps.setInt(4, id);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Deletes one detail row by its primary key.
     */
    private void deleteXrayDetailRow(int testId) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_xray_detail WHERE id = " + testId);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void updateTestAutoIncrementId() {
        try {
            SQL sql = new SQL(model);
            // The restart value is the current maximum id plus one, so a highest id of 41 makes
            // the next generated id 42.
            int id = sql.getModuleMaxId("tbl_xray_detail") + 1;
            PreparedStatement ps = dbCon.prepareStatement("ALTER TABLE tbl_xray_detail ALTER COLUMN id RESTART WITH " + id);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Returns true as soon as one customer has exactly this name. With no match, or after a query
     * error, it shows an error alert and returns false.
     */
    private boolean isPatientExit() {
        SQL sql = new SQL(model);
        
        try(Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT NULL FROM tbl_customer WHERE name =" + sql.getPString(txtPatientName));
            while (rs.next()) {
                return true;
            }  
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        
        alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("patient_name_does_not_exists"));
        
        return false;
    }

    /**
     * Inserts table rows from startFrom to the end as one batch, linked to xrayId. Each
     * row's rate id is looked up by its test name, and its price is read from that row's price
     * field.
     */
    private void saveXrayDetail(int xrayId, int startFrom) {
        SQL sql = new SQL(model);
        ReturnValue rv = new ReturnValue();
        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_xray_detail (xray_id, xray_rates_id, price) VALUES (?, ?, ?)");
            ObservableList<XrayInsertModel> sel = tblXrayDetails.getItems();
            // startFrom 0 saves every row of a new bill. A later index saves only the rows
            // appended during an edit.
            int rows = tblXrayDetails.getItems().size();
            for (int j = startFrom; j < rows; j++) {
                XrayInsertModel model = sel.get(j);
                int testId = sql.getEntityId("tbl_xray_rates", "name = " + sql.getPString(model.getTestName()));
                ps.setInt(1, xrayId);
                ps.setInt(2, testId);
                ps.setDouble(3, rv.getValueDouble(model.getPrice()));
                ps.addBatch();
            }
            ps.executeBatch();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Updates the header of bill orderNo. The discount column in use gets the value and the other
     * column is set to SQL NULL, so a bill switched from percentage to amount keeps only the
     * amount.
     */
    private void updateXray(int orderNo) {
        SQL sql = new SQL(model);
        ReturnValue rv = new ReturnValue();
        
        int patientId = sql.getEntityId("tbl_customer", "name =" + sql.getPString(txtPatientName));
        String discountCol = (txtDiscountInPercentage.getText().isEmpty()) ? "discount_in_rs" : "discount_in_per";
        String otherDiscountCol = (txtDiscountInPercentage.getText().isEmpty()) ? "discount_in_per" : "discount_in_rs";
        double discountVal = (txtDiscountInPercentage.getText().isEmpty()) ? rv.getValueDouble(txtDiscountInRs)
                : rv.getValueDouble(txtDiscountInPercentage);
        
        try {
            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_xray SET doctor_name=?,"
                    + " patient_id=?, " + discountCol + "=?, " + otherDiscountCol + "=?,"
                    + "  paid=?, date=? WHERE id=?");
            ps.setString(1, txtDoctorName.getText());
            ps.setInt(2, patientId);
            ps.setDouble(3, discountVal);
            // Type code 0 is java.sql.Types.NULL. It clears whichever discount column is not in
            // use.
            ps.setNull(4, 0);
            ps.setDouble(5, rv.getValueDouble(txtPaidAmount));
            ps.setString(6, String.valueOf(dpkDate.getValue()));
            ps.setInt(7, orderNo);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        
    }
    
    /**
     * Returns false, and clears the x-ray field, when the typed name equals a row's test name. The
     * comparison uses equals, so it is case-sensitive.
     */
    private boolean compareTest() {
        boolean compareItems = true;
        int items = tblXrayDetails.getItems().size();
        String itemName = txtXrayName.getText();
        for (int i = 0; i < items; i++) {
            XrayInsertModel model = tblXrayDetails.getItems().get(i);
            String item = model.getTestName();
            if (itemName.equals(item)) {
                compareItems = false;
                txtXrayName.clear();
                break;
            }
        }
        return compareItems;
    }
    
    /**
     * Adds one item row with an editable price field and a delete icon. It registers numeric
     * validation plus the keyboard, focus and scroll helpers on the new price field, and ties that
     * field to the running total.
     */
    private void textFieldInsideTable(String testName, double price) {
        
        Formatter formatter = new Formatter();
        ReturnValue rv = new ReturnValue();
        
        ObservableList<XrayInsertModel> sel = tblXrayDetails.getItems();
        TextField txtPrice = new TextField();
        MaterialDesignIconView btnDelete = new MaterialDesignIconView(MaterialDesignIcon.DELETE_FOREVER);
        sel.add(new XrayInsertModel(testName, txtPrice, btnDelete));
        // Passing the table's own list back to setItems leaves the same items in place.
        tblXrayDetails.setItems(sel);
        
        InputRestrict input = new InputRestrict();
        input.setFloatingPointValidation(txtPrice);
        
        Func fn = new Func(model);
        fn.switchFocus(tblXrayDetails, txtXrayName, null, txtPrice, txtPrice);
        fn.focusChangeOnTextFieldClick(txtPrice, tblXrayDetails, "getPrice");
        fn.cursorSmoothScroll(tblXrayDetails);
        
        // The factories are set on every call. The serial column shows row numbers from
        // LineNumbersCellFactory, and the other three read the model properties testName, price
        // and action.
        clmSerial.setCellFactory(new LineNumbersCellFactory<>());
        clmXrayName.setCellValueFactory(new PropertyValueFactory<>("testName"));
        clmPrice.setCellValueFactory(new PropertyValueFactory<>("price"));
        clmAction.setCellValueFactory(new PropertyValueFactory<>("action"));
        
        // Removes the row that is currently selected in the table, then sums the remaining prices.
        // For example, rows of 500, 300 and 200 with the 300 row removed give a total of 700.
        btnDelete.setOnMouseClicked((MouseEvent event) -> {
            XrayInsertModel selectedModel = tblXrayDetails.getSelectionModel().getSelectedItem();
            if (selectedModel != null) {
                tblXrayDetails.getItems().remove(selectedModel);
                double totalAmountAfterDelete = 0.0;
                for (XrayInsertModel model : tblXrayDetails.getItems()) {
                    totalAmountAfterDelete += rv.getValueDouble(model.getPrice().getText());
                }
                txtTotalAmount.setText(formatter.getAmtVal(totalAmountAfterDelete).toPlainString());
            }
        });
        
        // Any price edit sums every row, not just this one, so the total matches all current
        // prices. For example, 500 and 300 give 800.
        txtPrice.textProperty().addListener((ChangeListener<String>) (ov, t, t1) -> {
            double totalAmount = 0.0;
            for (XrayInsertModel model : tblXrayDetails.getItems()) {
                totalAmount += rv.getValueDouble(model.getPrice().getText());
            }
            txtTotalAmount.setText(formatter.getAmtVal(totalAmount).toPlainString());
        });
        // Set after the listener is attached, so adding a row updates the total at once.
        txtPrice.setText(String.valueOf(price));
    }
    
    private boolean isNotFieldsEmpty() {
        if (dpkDate.getValue() != null && !txtPatientName.getText().isEmpty() 
                && !tblXrayDetails.getItems().isEmpty() && tblXrayDetails.getItems().isEmpty()) {
            return true;
        }
        // Builds one numbered line per missing item, for the date, the patient name and at least
        // one x-ray row, for example "1. " followed by the date prompt. All lines are shown in a
        // single alert.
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
        if (tblXrayDetails.getItems().isEmpty()) {
            num++;
            message += num + ". " + hTrans.trans("at_least_one_test") + "\n";
        }
        if (message.isEmpty()) {
            return true;
        } else {
            // replaceAll removes every asterisk from the message before it is shown.
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
            return false;
        }
    }
    
    /**
     * Does nothing unless Services provides a ReceiptBillService. It reads patient, doctor, date
     * and footer totals from the form and the item lines from the database, so it has to run after
     * the detail rows are saved and before the form is reset.
     */
    public void createReportBill() {
        Services.get(ReceiptBillService.class).ifPresent(service -> {
            
            service.setModel(model);
            
            String patientName = "";
            String doctorName = "";
            int reportNo = 0;
            LocalDate date = null;
            Map<String, Object> parameters = new HashMap<>();
            
            patientName = txtPatientName.getText();
            doctorName = txtDoctorName.getText();
            reportNo = xrayNo;
            date = dpkDate.getValue();
            
            parameters.put("reportNo", reportNo);
            parameters.put("patientName", patientName);
            parameters.put("doctorName", doctorName);
            // The date must not be null here, since the save checks require it. It is printed as
            // day, abbreviated month name and four-digit year.
            parameters.put("testDate", date.format(DateTimeFormatter.ofPattern("dd MMM, yyyy")));
            
            putFooterValues(parameters);
            // Receipt lines come from the stored tbl_xray_detail rows of reportNo, not from the
            // on-screen table.
            List<XrayOverAllModel> list = getXrayList(reportNo);
            
            Func fn = new Func(model);
            // The report name comes from passing "MedicalReceipt" to jasperReport.
            String reportName = fn.jasperReport("MedicalReceipt", "");
            
            service.xrayDetail(reportName, parameters, list, String.valueOf(reportNo));
        });
    }
    
    /**
     * Fills the receipt footer from the form: item count, total, both discounts, payable and paid.
     * Balance is recomputed as payable minus paid rather than read from its field. Every money
     * value is passed as a string formatted by getValWithoutDecimal.
     */
    private void putFooterValues(Map<String, Object> parameters) {
        
        Formatter formatter = new Formatter();
        ReturnValue rv = new ReturnValue();
        
        int noOfItem = 0;
        double total = 0, discountInPer = 0, discountInRs = 0,
                payable = 0, paid = 0, balance = 0;
        
        noOfItem = tblXrayDetails.getItems().size();
        total = rv.getValueDouble(txtTotalAmount.getText());
        discountInPer = rv.getValueDouble(txtDiscountInPercentage.getText());
        discountInRs = rv.getValueDouble(txtDiscountInRs.getText());
        payable = rv.getValueDouble(txtPayable.getText());
        paid = rv.getValueDouble(txtPaidAmount.getText());
        balance = payable - paid;
        
        parameters.put("noOfItem", noOfItem);
        parameters.put("totalPrice", formatter.getValWithoutDecimal(total).toPlainString());
        parameters.put("discountInPer", formatter.getValWithoutDecimal(discountInPer).toPlainString());
        parameters.put("discountInRs", formatter.getValWithoutDecimal(discountInRs).toPlainString());
        parameters.put("payable", formatter.getValWithoutDecimal(payable).toPlainString());
        parameters.put("paid", formatter.getValWithoutDecimal(paid).toPlainString());
        parameters.put("balance", formatter.getValWithoutDecimal(balance).toPlainString());
    }
    
    private ObservableList<XrayOverAllModel> getXrayList(int xrayId) {
        
        ObservableList<XrayOverAllModel> list = FXCollections.observableArrayList();
        
        new SQL(model);
        // get medical test details
        try (Connection con1 = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT ROW_NUMBER() OVER() AS report_no,"
                    + " xr.name, xd.price FROM tbl_xray_detail xd"
                    + " LEFT JOIN tbl_xray_rates xr ON xd.xray_rates_id = xr.id"
                    + " WHERE xd.xray_id = " + xrayId);
            while (rs1.next()) {
                int reportNo = rs1.getInt("report_no");
                String testName = rs1.getString("name");
                double price = rs1.getDouble("price");
                
                XrayOverAllModel testOverAllModel = new XrayOverAllModel(reportNo, testName, price);
                list.add(testOverAllModel);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }
}
