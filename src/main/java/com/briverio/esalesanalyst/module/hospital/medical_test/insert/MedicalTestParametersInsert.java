/*
 * Builds a popup form for editing a recorded medical test: date, test name, patient and
 * description fields, and, in details mode, a table of the test's parameters with an editable
 * result per row plus a remarks field. The constructor builds the controls, then a deferred step
 * picks the layout from isEditDetails and calls load, which wires the test-name suggestions,
 * buttons and date default. Picking a suggested test refills the table through
 * textFieldInsideTable. Saving acts only when isEdit and isEditDetails are both set: it updates
 * the header and remarks, then replaces the stored parameter results with one row per table line.
 */
package com.briverio.esalesanalyst.module.hospital.medical_test.insert;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.custom.controls.TextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.LineNumbersCellFactory;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.table.TableSettingsManager;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;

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
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import one.jpro.platform.treeshowing.TreeShowing;

public class MedicalTestParametersInsert {

    /**
     * Root node of the form; getView hands it to the opener, and the Close handler detaches it
     * from root.
     */
    public StackPane view;
    public Label lblHeader;
    public HBox hbxRight;
    public JFXButton btnClose;
    public JFXDatePicker dpkDate;
    public JFXTextField txtTestName;
    public JFXTextField txtPatientName;
    public JFXTextField txtDescription;
    public JFXTextField txtRemarks;
    private JFXButton btnSave;
    public JFXButton btnDiscard;
    /**
     * root and pane are never assigned in this class; the opener must set them before Close is
     * pressed, since its handler hides pane and removes view from root.
     */
    public StackPane root;
    public Pane pane;

    /**
     * Read by the date default and the save: when true the date is left as set and the save takes
     * its update path.
     */
    public boolean isEdit;
    /**
     * Chooses the layout in initUI's deferred step, so it has to be set right after construction,
     * before the FX thread runs that step.
     */
    public boolean isEditDetails;
    /**
     * Id of the tbl_medical_test row being edited; it filters the test suggestions and keys every
     * update, delete and insert in the save.
     */
    public int editId;

    public StackPane getView() {
        return view;
    }

    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    /**
     * Suggestion popup for txtTestName; rebuilt on each testAutoFill call and dropped once the
     * field stops showing.
     */
    private JFXAutoCompletePopup<String> labTestAutoList;

    static class Ref {

        private JFXAutoCompletePopup<Object> subHeadingAutoList;
    }

    public MedicalTestParametersInsert(Model model) {
        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new DbConnection(model);

        view = new StackPane();

        // initUI only builds controls and schedules the layout; nothing is attached to view until
        // the FX thread runs the deferred step.
        initUI(view);
    }

    /**
     * Columns show the getters of MedicalTestParametersInsertModel; their cell value factories are
     * bound in textFieldInsideTable, not in initUI.
     */
    private TableView<MedicalTestParametersInsertModel> tblTestDetails;
    private TableColumn<MedicalTestParametersInsertModel, Integer> clmSrNo;
    private TableColumn<MedicalTestParametersInsertModel, TextField> clmTest;
    private TableColumn<MedicalTestParametersInsertModel, TextField> clmResult;
    private TableColumn<MedicalTestParametersInsertModel, TextField> clmUnit;
    private TableColumn<MedicalTestParametersInsertModel, TextField> clmLowRange;
    private TableColumn<MedicalTestParametersInsertModel, TextField> clmHighRange;
    private TableColumn<MedicalTestParametersInsertModel, TextField> clmHeading;
    private TableColumn<MedicalTestParametersInsertModel, MaterialDesignIconView> clmAction;

    @SuppressWarnings("unchecked")
    public void initUI(StackPane view) {
        //---- Root -------
        view.getStyleClass().add("form-root");
        VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("view");
        vbxMain.getStyleClass().add("popup-form");

        VBox vbxContent = new VBox();
        vbxContent.getStyleClass().add("Contentradius");
        vbxContent.getStyleClass().add("component-spacing");
        vbxContent.getStyleClass().add("content-550");

        {
            //---- Header -------
            HBox hbxHeader = new HBox();
            hbxHeader.getStyleClass().add("header");
            {
                lblHeader = new Label(hTrans.trans("mc_add_medical_test_rate_cm"));
                lblHeader.getStyleClass().add("lblHeader");

                hbxRight = new HBox();
                hbxRight.getStyleClass().add("hbxRight");
                HBox.setHgrow(hbxRight, Priority.ALWAYS);
                {
                    btnClose = new JFXButton();
                    btnClose.getStyleClass().add("btnCancel");

                    HBox hbxImage = new HBox();
                    hbxImage.setPrefWidth(35);
                    hbxImage.setPrefHeight(35);
                    hbxImage.getStyleClass().add("ImgClose");
                    btnClose.setGraphic(hbxImage);

                    hbxRight.getChildren().add(btnClose);
                }
                hbxHeader.getChildren().addAll(lblHeader, hbxRight);
            }
            //#-- Header -------

            //+ Date and test -------
            HBox hbxDateTest = new HBox();
            hbxDateTest.getStyleClass().add("field-spacing");
            {
                dpkDate = new JFXDatePicker();
                dpkDate.setPromptText(hTrans.trans("a_date"));
                HBox.setHgrow(dpkDate, Priority.ALWAYS);

                txtTestName = new JFXTextField();
                txtTestName.setPromptText(hTrans.trans("a_test_name"));
                // Not editable by typing; the save resolves the test name and patient name to ids
                // by exact name, so their text must match stored names.
                txtTestName.setEditable(false);
                HBox.setHgrow(txtTestName, Priority.ALWAYS);

                hbxDateTest.getChildren().addAll(dpkDate, txtTestName);
            }
            //#- Date and test -------

            //+ Patient name -------
            txtPatientName = new JFXTextField();
            txtPatientName.setPromptText(hTrans.trans("a_patient_name"));
            txtPatientName.setEditable(false);
            //#- Patient name -------

            //+ Description -------
            txtDescription = new JFXTextField();
            txtDescription.setPromptText(hTrans.trans("description"));
            txtDescription.setEditable(false);
            //#- Description -------

            VBox vbxTblTestDetails = new VBox();
            {
                // The table and the remarks field are placed in the layout only in details mode;
                // the minimum height keeps some rows visible there.
                tblTestDetails = new TableView();
                tblTestDetails.setPlaceholder(new Label(hTrans.trans("no_content")));
                tblTestDetails.setMinHeight(190d);
                tblTestDetails.setTableMenuButtonVisible(true);
                tblTestDetails.setEditable(true);
                VBox.setVgrow(tblTestDetails, Priority.ALWAYS);
                {
                    clmSrNo = new TableColumn(hTrans.trans("serial"));
                    clmTest = new TableColumn(hTrans.trans("test"));
                    clmResult = new TableColumn(hTrans.trans("result"));
                    clmUnit = new TableColumn(hTrans.trans("unit"));
                    clmLowRange = new TableColumn(hTrans.trans("low_range"));
                    clmHighRange = new TableColumn(hTrans.trans("high_range"));
                    clmHeading = new TableColumn(hTrans.trans("sub_heading"));
                    clmAction = new TableColumn(hTrans.trans("action"));

                    // Add Table Colum And Settings Manage.
                    new TableSettingsManager(model)
                            .initialize(
                                    tblTestDetails,
                                    "tblTestDetails",
                                    Arrays.asList(
                                            clmSrNo,
                                            clmTest,
                                            clmResult,
                                            clmUnit,
                                            clmLowRange,
                                            clmHighRange,
                                            clmHeading,
                                            clmAction
                                    ),
                                    Arrays.asList(
                                            clmTest,
                                            clmUnit,
                                            clmHeading
                                    )
                            );
                }
                vbxTblTestDetails.getChildren().add(tblTestDetails);
            }

            //+ Remarks -------
            txtRemarks = new JFXTextField();
            txtRemarks.setPromptText(hTrans.trans("remarks"));
            //#- Remarks -------

            //##################
            //## Buttons Part ##
            //################
            HBox hbxFooter = new HBox();
            hbxFooter.getStyleClass().add("hbxRight");
            {
                btnSave = new JFXButton(hTrans.trans("save"));
                btnDiscard = new JFXButton(hTrans.trans("reset"));

                // Binding managed to visible makes a hidden Reset button give up its space in the
                // footer.
                btnDiscard.managedProperty().bind(btnDiscard.visibleProperty());

                hbxFooter.getChildren().addAll(btnSave, btnDiscard);
            }
            //##^ Buttons Part ^##
            //##################

            Platform.runLater(() -> {
                // Deferred so that isEditDetails, set by the opener after construction, is read
                // here; the plain layout leaves out the parameter table and the remarks.
                if (!isEditDetails) {
                    vbxContent.getChildren().addAll(hbxHeader, hbxDateTest, txtPatientName, txtDescription, hbxFooter);

                    vbxMain.getChildren().add(vbxContent);

                    view.getChildren().addAll(vbxMain);

                    // load runs only from this deferred step, once per form, after the nodes are
                    // attached to view.
                    load();
                } else {
                    // Details mode turns on the discard alert and adds the content-700 style class
                    // to the content box.
                    model.setShowDiscardAlert(true);

                    vbxContent.getStyleClass().add("content-700");

                    vbxContent.getChildren().addAll(hbxHeader, hbxDateTest, txtPatientName, txtDescription, vbxTblTestDetails, txtRemarks, hbxFooter);

                    vbxMain.getChildren().add(vbxContent);

                    view.getChildren().addAll(vbxMain);

                    load();
                }
            });
        }
    }

    /**
     * Appends one parameter row holding a new result TextField prefilled with result and a delete
     * icon, then sets up focus movement, click-to-focus and scrolling on the table for that field.
     */
    public void textFieldInsideTable(String test, String result, String unit, String lowRange, String highRange, String subHeading) {
        Ref ref = new Ref();
        SQL sql = new SQL(model);
        // sel is the table's own item list, so adding to it shows the row at once.
        ObservableList<MedicalTestParametersInsertModel> sel = tblTestDetails.getItems();
        TextField txtResult = new TextField(result);
        {
            MaterialDesignIconView btnDelete = new MaterialDesignIconView(MaterialDesignIcon.DELETE_FOREVER);
            sel.add(new MedicalTestParametersInsertModel(
                    test,
                    txtResult,
                    unit,
                    lowRange,
                    highRange,
                    subHeading,
                    btnDelete
            ));

            tblTestDetails.setItems(sel);

            Func fn = new Func(model);
            fn.switchFocus(tblTestDetails, txtTestName, null, txtResult);
            fn.focusChangeOnTextFieldClick(txtResult, tblTestDetails, "getTxtResult");
            fn.cursorSmoothScroll(tblTestDetails);

            // Factories are set again on every call; each PropertyValueFactory key maps to a
            // getter, e.g. "txtResult" to getTxtResult and "action" to getAction.
            clmSrNo.setCellFactory(new LineNumbersCellFactory<>());
            clmTest.setCellValueFactory(new PropertyValueFactory<>("test"));
            clmResult.setCellValueFactory(new PropertyValueFactory<>("txtResult"));
            clmUnit.setCellValueFactory(new PropertyValueFactory<>("unit"));
            clmLowRange.setCellValueFactory(new PropertyValueFactory<>("lowRange"));
            clmHighRange.setCellValueFactory(new PropertyValueFactory<>("highRange"));
            clmHeading.setCellValueFactory(new PropertyValueFactory<>("subHeading"));
            clmAction.setCellValueFactory(new PropertyValueFactory<>("action"));

            // Removes the table's currently selected row; with no selection nothing is removed.
            btnDelete.setOnMouseClicked((MouseEvent event) -> {
                MedicalTestParametersInsertModel selectedModel = tblTestDetails.getSelectionModel().getSelectedItem();
                if (selectedModel != null) {
                    tblTestDetails.getItems().remove(selectedModel);
                }
            });
        }
    }

    /**
     * Configures the date picker and, outside edit mode, sets today's date; the runLater lets
     * isEdit be read after the opener sets it.
     */
    private void otherVariableActions() {
        SQL sql = new SQL(model);
        sql.configDatePicker(dpkDate);

        Func functions = new Func(model);
        functions.showDateOnClicked(dpkDate);

        Platform.runLater(() -> {
            // Date as local date
            if (!isEdit) {
                dpkDate.setValue(LocalDate.now());
            }
        });

        dpkDate.setTooltip(new Tooltip(hTrans.trans("date")));
    }

    /**
     * Returns true at once when date, test name and patient are all filled. Otherwise each empty
     * one becomes a numbered line of its prompt text, e.g. date and patient missing give "1. <date
     * prompt>" then "2. <patient prompt>"; asterisks are stripped, the list is shown in an error
     * alert and false is returned. The description is not checked.
     */
    private boolean isNotFieldsEmpty() {
        if (dpkDate.getValue() != null && !txtTestName.getText().isEmpty() && !txtPatientName.getText().isEmpty()) {
            return true;
        }

        String message = "";
        int num = 0;

        if (dpkDate.getValue() == null) {
            num++;
            message += num + ". " + dpkDate.getPromptText() + "\n";
        }
        if (txtTestName.getText().isEmpty()) {
            num++;
            message += num + ". " + txtTestName.getPromptText() + "\n";
        }
        if (txtPatientName.getText().isEmpty()) {
            num++;
            message += num + ". " + txtPatientName.getPromptText() + "\n";
        }

        if (message.isEmpty()) {
            return true;
        }

        alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
        return false;
    }

    /**
     * Wires the form once its layout is attached: suggestions, initial focus, Save, Reset and
     * Close handlers, keyboard shortcuts, then the date default.
     */
    private void load() {
        testAutoFill();

        Platform.runLater(() -> txtTestName.requestFocus());

        btnSave.setOnAction(event -> btnSaveOnAction(0));

        // Reset clears the header fields and puts today's date back; the parameter table and
        // remarks are left as they are.
        btnDiscard.setOnAction(event -> {
            txtTestName.clear();
            txtPatientName.clear();
            dpkDate.setValue(LocalDate.now());
            txtDescription.clear();
            txtTestName.requestFocus();
        });

        // Close turns the discard alert off, hides the backing pane, detaches view from root and
        // releases the shortcuts bound at the end of load.
        btnClose.setOnAction(event -> {
            model.setShowDiscardAlert(false);
            pane.setVisible(false);
            root.getChildren().removeAll(view);
            hView.buttonShortcut(null, null, null, null, null, null);
        });

        // Binds Save, Reset and Close to shortcut slots; the Close handler passes all nulls to
        // release them.
        hView.buttonShortcut(btnSave, null, null, null, btnDiscard, btnClose);

        otherVariableActions();
    }

    /**
     * Validates the required fields, then in edit-details mode writes the form back in order:
     * header date and patient, remarks on the detail row, then the parameter results. Each
     * statement's connection is closed after use. Outside edit mode nothing is written.
     */
    private void btnSaveOnAction(int startRow) {
        SQL sql = new SQL(model);
        if (isNotFieldsEmpty()) {
            ReturnValue rv = new ReturnValue();

            if (isEdit) {
                // Inside the isEdit check this condition reduces to isEditDetails.
                if (isEditDetails || !isEdit) {
                    // medical test
                    try {
                        // The id written is that of the tbl_customer row whose name equals the
                        // patient field text.
                        int customerId = sql.getEntityId("tbl_customer", "name = " + sql.getPString(txtPatientName.getText()));
                        String qry = "UPDATE tbl_medical_test SET date=?, patient_id=? WHERE id=?";
                        PreparedStatement pst = dbCon.prepareStatement(qry);

                        pst.setString(1, dpkDate.getValue().toString());
                        pst.setInt(2, customerId);
                        pst.setInt(3, editId);
                        pst.executeUpdate();
                        pst.getConnection().close();

                        // medical test detail
                        int testId = sql.getEntityId("tbl_lab_test", "name = " + sql.getPString(txtTestName.getText()));
                        // Remarks are stored on the detail row joining this medical test to the
                        // lab test whose id was just looked up by the test name.
                        qry = "UPDATE tbl_medical_test_detail SET remarks=? WHERE medical_test_id=? AND test_id=?";
                        PreparedStatement pst1 = dbCon.prepareStatement(qry);

                        pst1.setString(1, txtRemarks.getText());
                        pst1.setInt(2, editId);
                        pst1.setInt(3, testId);
                        pst1.executeUpdate();
                        pst1.getConnection().close();

                        // replace the test parameter results
                        try {
                            // Old results for this medical test and lab test are deleted first so
                            // the inserts below replace them rather than add to them; a failure
                            // here is only logged and the inserts still run.
                            PreparedStatement pst2 = dbCon.prepareStatement("DELETE FROM tbl_medical_test_detail_parameters WHERE medical_test_id = " + editId + " AND lab_test_id = " + testId);
                            pst2.executeUpdate();
                            pst2.getConnection().close();
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }

                        // One insert per table row is batched; each parameter is resolved to its
                        // tbl_lab_test_detail id by name within the selected lab test, and its
                        // result is the current text of that row's TextField.
                        qry = "INSERT INTO tbl_medical_test_detail_parameters (medical_test_id, lab_test_id, lab_test_detail_id, result) VALUES (?,?,?,?)";
                        PreparedStatement pst3 = dbCon.prepareStatement(qry);

                        ObservableList<MedicalTestParametersInsertModel> items = tblTestDetails.getItems();
                        for (MedicalTestParametersInsertModel testParametersInsertModel : items) {
                            int testDetailId = sql.getEntityId("tbl_lab_test_detail", "test = " + sql.getPString(testParametersInsertModel.getTest()) + " AND lab_test_id = " + testId);
                            pst3.setInt(1, editId);
                            pst3.setInt(2, testId);
                            pst3.setInt(3, testDetailId);
                            pst3.setString(4, testParametersInsertModel.getTxtResult().getText());
                            pst3.addBatch();
                        }

                        // The batch runs only when the table has rows; with an empty table the old
                        // results are deleted and none are written.
                        if (!items.isEmpty()) {
                            pst3.executeBatch();
                        }
                        pst3.getConnection().close();

                        // An SQLException in any step above jumps to the outer catch, so no alert,
                        // close or refresh follows, and updates already executed are not undone
                        // here.
                        alerts.showSaveAlert(hTrans.trans("a_title_update"), hTrans.trans("update_msg"));

                        // Close is queued on the FX thread while refresh fires right away, so the
                        // refresh runs before the form is removed.
                        Platform.runLater(() -> {
                            btnClose.fire();
                        });
                        model.getBtnRefresh().fire();
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the test-name suggestions from the tests recorded on medical test editId and hooks
     * choosing one to reload the parameter table.
     */
    private void testAutoFill() {
        SQL sql = new SQL(model);

        // A previous popup's suggestions are cleared before a new popup replaces it.
        if (labTestAutoList != null) {
            labTestAutoList.getSuggestions().clear();
            labTestAutoList = null;
        }

        labTestAutoList = new JFXAutoCompletePopup<>();

        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // Suggestions are only the lab tests already attached to this medical test.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT lt.name FROM tbl_medical_test_detail AS mtd LEFT JOIN tbl_lab_test AS lt ON mtd.test_id = lt.id WHERE mtd.medical_test_id = " + editId);
            while (rs.next()) {
                list.add(rs.getString("name"));
            }

            // Choosing a suggestion (or Enter in the field) puts that test's parameter rows in
            // the table in place of the rows it held, with blank results; the test name stays,
            // as the save reads it.
            sql.setAutoList(txtTestName, list, labTestAutoList,
                    () -> {
                        // Parameter definitions are looked up by the test name currently in the
                        // field.
                        String qry1 = "SELECT ltd.test, ltd. unit, ltd.low_range, ltd.high_range, ltd.sub_heading FROM tbl_lab_test_detail AS ltd LEFT JOIN tbl_lab_test AS lt ON ltd.lab_test_id = lt.id WHERE lt.name = " + sql.getPString(txtTestName.getText());
                        try (Connection con1 = dbCon.getConnection()) {
                            ResultSet rs1 = dbCon.csExecuteQuery(con1, qry1);
                            // Rows are cleared only after the query has run, so a failed query
                            // leaves the old rows; each result row becomes a table row with an
                            // empty result.
                            tblTestDetails.getItems().clear();
                            while (rs1.next()) {
                                textFieldInsideTable(
                                        rs1.getString("test"),
                                        "",
                                        rs1.getString("unit"),
                                        rs1.getString("low_range"),
                                        rs1.getString("high_range"),
                                        rs1.getString("sub_heading")
                                );
                            }
                        } catch (SQLException ex1) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex1);
                        }
                    },
                    () -> {
                        Platform.runLater(() -> {

                        });
                    }
            );

            // When the field stops showing, the popup reference is dropped; the next testAutoFill
            // call builds a fresh one.
            TreeShowing.treeShowing(txtTestName).addListener((ChangeListener<Boolean>) (ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean showing) -> {
                if (!showing) {
                    labTestAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

}
