/*
 * Builds a JavaFX screen that lists lab test rate records from tbl_lab_test, filtered by name,
 * description and a date criterion, and lets the user add, edit, delete or report on them. The
 * constructor creates helpers that share one Model, then initUI builds the layout, applies
 * permissions and calls load. load sets up the cell factories, fills the table through refresh and
 * getList, and then attaches every listener in otherVariableAction. Add, edit and delete each push
 * a child form onto the root StackPane and show the shared dimming pane. The form receives that
 * pane and root so it can remove itself, and the model receives this screen's refresh button.
 */
package com.briverio.esalesanalyst.module.hospital.lab_test;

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
import com.briverio.esalesanalyst.module.hospital.lab_test.insert.LabTestInsert;
import com.briverio.esalesanalyst.setting.Setting;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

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
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import one.jpro.platform.treeshowing.TreeShowing;

/**
 * Screen controller whose only entry points are the constructor and getView; all wiring happens
 * inside the constructor's call chain.
 */
public class LabTestDetail {

    /**
     * Root stack: vbxMain sits at the bottom, the dimming pane above it, and child forms or the
     * loading bar are pushed on top at run time.
     */
    public StackPane view;
    public VBox vbxMain;
    public Pane hbxHeader;
    /**
     * Container of the filter controls; on mobile it is replaced on every orientation callback, so
     * code that uses it reads the field at the moment it runs.
     */
    public Pane content;
    public Label lblHeader;
    public HBox hbxRight;
    public JFXButton btnAdd;
    private JFXButton btnEdit;
    private JFXButton btnDelete;
    private JFXButton btnReport;
    public JFXButton btnRefresh;
    public JFXButton btnHideShow;
    public JFXButton btnClose;
    //Date
    private JFXComboBox<String> cbxSearchRecord;
    /**
     * Both date pickers come from SearchRecord, whose getDateCriteria later reads them to build
     * the SQL date fragment; the end picker is enabled only while a start date exists.
     */
    private JFXDatePicker dpkStartDate;
    private JFXDatePicker dpkEndDate;

    /**
     * Filter text fields; their contents go into the LIKE clauses in getList and each also carries
     * an autocomplete popup.
     */
    public JFXTextField txtName;
    public JFXTextField txtDescription;

    public TableView<LabTestModel> tblLabTest;
    private TableColumn<LabTestModel, Integer> clmSrNo;
    private TableColumn<LabTestModel, ObjectProperty<LocalDate>> clmDate;
    private TableColumn<LabTestModel, String> clmName;
    private TableColumn<LabTestModel, Double> clmAmount;
    private TableColumn<LabTestModel, String> clmDescription;
    /**
     * Holds the per-row edit icon that getList creates together with its click handler.
     */
    private TableColumn<LabTestModel, MaterialDesignIconView> clmEdit;

    /**
     * Overlay shown behind child forms to block the list; child forms are handed this reference so
     * they can hide it again when they close.
     */
    Pane pane;

    /**
     * Suggestion popups rebuilt by the autofill methods; each is set to null when its text field
     * leaves the showing scene tree.
     */
    private JFXAutoCompletePopup<String> nameAutoList;
    private JFXAutoCompletePopup<String> descriptionAutoList;

    private final Model model;
    private final SearchRecord searchRecord;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;
    /**
     * Used only to turn a stored amount into text when filling the edit form.
     */
    Formatter formatter = new Formatter();

    /**
     * Every helper is built before initUI runs, because initUI and the load it triggers use
     * hTrans, searchRecord, hView and dbCon straight away.
     */
    public LabTestDetail(Model model) {
        this.model = model;
        searchRecord = new SearchRecord(model);
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new DbConnection(model);
        // The new StackPane is assigned to the field and passed in at the same time, so initUI can
        // also be called with another root.
        this.initUI(view = new StackPane());
    }

    public StackPane getView() {
        return view;
    }

    /**
     * Builds every control, then picks a desktop layout or a mobile layout that follows
     * orientation, stacks the dimming pane, applies permissions and finally calls load.
     */
    public void initUI(StackPane view) {
        view.getStyleClass().add("form-root");

        vbxMain = new VBox();
        vbxMain.getStyleClass().add("view-form");

        lblHeader = new Label(hTrans.trans("medical_test_rates"));

        hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);

        btnAdd = new JFXButton(hTrans.trans("add"));
        btnEdit = new JFXButton(hTrans.trans("edit"));
        btnDelete = new JFXButton(hTrans.trans("delete"));
        btnReport = new JFXButton(hTrans.trans("report"));
        btnRefresh = new JFXButton(hTrans.trans("refresh"));
        // Initial caret label; the handler in load swaps it between two arrow glyphs each time the
        // filter row is toggled.
        btnHideShow = new JFXButton("^");
        hbxRight.getChildren().addAll(btnAdd, btnEdit, btnDelete, btnReport, btnRefresh, btnHideShow);

        btnClose = new JFXButton("X");
        // These filter controls are owned by SearchRecord, so its reset and criteria methods act
        // on the same instances placed in this layout.
        cbxSearchRecord = searchRecord.getComboBoxCriteria();
        dpkStartDate = searchRecord.getStartDateCriteria();
        dpkEndDate = searchRecord.getEndDateCriteria();

        txtName = new JFXTextField();
        txtName.setPromptText(hTrans.trans("name"));
        txtName.setId("task");

        txtDescription = new JFXTextField();
        txtDescription.setPromptText(hTrans.trans("description"));
        txtDescription.setId("name");

        //Create Table View
        tblLabTest = new TableView<>();
        tblLabTest.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblLabTest.setMinHeight(190);
        tblLabTest.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblLabTest, Priority.ALWAYS);

        clmSrNo = new TableColumn<>(hTrans.trans("serial"));
        clmDate = new TableColumn<>(hTrans.trans("date"));
        clmName = new TableColumn<>(hTrans.trans("name"));
        clmAmount = new TableColumn<>(hTrans.trans("amount"));
        clmDescription = new TableColumn<>(hTrans.trans("description"));
        clmEdit = new TableColumn<>(hTrans.trans("edit"));

        TableSettingsManager tbManager = new TableSettingsManager(model);
        // Hands the table, its key "tblLabTest", all six columns and a second list holding the
        // name and description columns to the shared table settings helper.
        tbManager.initialize(tblLabTest, "tblLabTest", Arrays.asList(clmSrNo, clmDate, clmName, clmAmount, clmDescription, clmEdit), Arrays.asList(clmName, clmDescription));
        //Desktop Layout
        if (Setting.DESKTOP_RUN()) {
            btnHideShow.setVisible(false);
            btnHideShow.managedProperty().bind(btnHideShow.visibleProperty());

            HBox hbxHeader = new HBox();
            hbxHeader.getStyleClass().add("header");
            hbxHeader.getChildren().addAll(lblHeader, hbxRight);

            content = new HBox();
            content.getStyleClass().add("hbx-content");
            content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtName, txtDescription);

            vbxMain.getChildren().addAll(hbxHeader, content, tblLabTest);
        } else {
            // The two runnables build alternative layouts for orientation changes. Each one clears
            // vbxMain first, so re-running does not add the header, content and table twice.
            PlatformSpecific.runOnOrientationChanged(
                    () -> {
                        vbxMain.getChildren().clear();
                        HBox hbxHeader = new HBox();
                        hbxHeader.getStyleClass().add("header");
                        hbxHeader.getChildren().addAll(lblHeader, hbxRight);

                        content = new HBox();
                        content.getStyleClass().add("hbx-content");

                        HBox hbxButtons = new HBox();
                        hbxButtons.getStyleClass().add("field-spacing");
                        hbxButtons.getChildren().addAll(btnClose, cbxSearchRecord);

                        HBox hbxDatePicker = new HBox();
                        hbxDatePicker.getStyleClass().add("field-spacing");
                        hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);

                        content.getChildren().addAll(hbxButtons, hbxDatePicker, txtName, txtDescription);
                        vbxMain.getChildren().addAll(hbxHeader, content, tblLabTest);
                    },
                    () -> {
                        vbxMain.getChildren().clear();
                        VBox hbxHeader = new VBox();
                        hbxHeader.getStyleClass().add("header");
                        hbxHeader.getChildren().addAll(lblHeader, hbxRight);

                        content = new VBox();
                        content.getStyleClass().add("hbx-content");
                        // Lets the combo box and both pickers stretch to share the width of their
                        // rows in this layout.
                        HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);
                        HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                        HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                        HBox hbxButtons = new HBox();
                        hbxButtons.getStyleClass().add("field-spacing");
                        hbxButtons.getChildren().addAll(cbxSearchRecord, btnClose);

                        HBox hbxDatePicker = new HBox();
                        hbxDatePicker.getStyleClass().add("field-spacing");
                        hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);

                        content.getChildren().addAll(hbxButtons, hbxDatePicker, txtName, txtDescription);

                        vbxMain.getChildren().addAll(hbxHeader, content, tblLabTest);
                        // When btnClose hides the start picker, this collapses the whole date row
                        // instead of leaving an empty gap.
                        hbxDatePicker.managedProperty().bind(dpkStartDate.visibleProperty());
                    });
        }

        // Added after vbxMain so it is drawn above the list but below any child form added later.
        pane = new Pane();
        pane.getStyleClass().add("back-pane");
        pane.setVisible(false);
        view.getChildren().addAll(vbxMain, pane);

        //Permission which is apply on this form
        hView.getUserPermissions(view, content, tblLabTest, btnAdd, btnEdit, btnDelete, btnReport, btnRefresh, 17);
        // Called last so the cell factories, first query and listeners all act on controls that
        // are fully built.
        this.load();
    }

    /**
     * Names passed to PropertyValueFactory must match LabTestModel's property or getter names,
     * otherwise the column shows empty cells without an error.
     */
    private void cellFactory() {
        TableValueFormatter formatter = new TableValueFormatter();
        //Sr No
        clmSrNo.setCellFactory(new LineNumbersCellFactory<>());
        clmDate.setCellValueFactory(new PropertyValueFactory<>("date"));
        // Installs the date display formatting on the column after its value factory is set.
        formatter.getClmReturnValueDate(clmDate);
        clmName.setCellValueFactory(new PropertyValueFactory<>("name"));
        clmAmount.setCellValueFactory(new PropertyValueFactory<>("amount"));
        clmDescription.setCellValueFactory(new PropertyValueFactory<>("description"));
        clmEdit.setCellValueFactory(new PropertyValueFactory<>("edit"));
    }

    /**
     * Reloads the table from the database while keeping the cursor position. The index is read
     * before setItems because replacing the items clears the selection. For example, with row 3
     * selected the new list is loaded and selectTableRow is asked for row 3 again, which restores
     * the position, not the record.
     */
    private void refresh() {
        Func fn = new Func(model);
        //remember selected row to reselect it after reload
        int tableRow = tblLabTest.getSelectionModel().getSelectedIndex();
        ObservableList<LabTestModel> list = this.getList();
        tblLabTest.setItems(list);
        fn.selectTableRow(tblLabTest, tableRow);
    }

    /**
     * Builds one SELECT from the two LIKE fragments and the date fragment and maps each row to a
     * LabTestModel with its own edit icon. The fixed text adds no spaces around the inserted
     * fragments. On SQLException the error is logged and the rows read so far, possibly none, are
     * returned, so the table shows an empty or partial list rather than failing.
     */
    private ObservableList<LabTestModel> getList() {
        ObservableList<LabTestModel> list = FXCollections.observableArrayList();
        try (Connection con = dbCon.getConnection()) {
            SQL sql = new SQL(model);
            String query = "SELECT * FROM tbl_lab_test "
                    + "WHERE name LIKE" + sql.getLString(txtName) + "AND description LIKE" + sql.getLString(txtDescription) + searchRecord.getDateCriteria("date") + "ORDER BY id";
            ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {
                int id = rs.getInt("id");
                String name = rs.getString("name");
                LocalDate date = sql.getDateFormat(rs, "date");
                double amount = rs.getDouble("amount");
                String description = rs.getString("description");
                // A fresh icon is made per row so each one can carry a handler bound to that row's
                // id.
                MaterialDesignIconView btnEdit = new MaterialDesignIconView(MaterialDesignIcon.TOOLTIP_EDIT);
                // In web runs, Android runs, or while the model reports financial-year viewing,
                // the icon ignores the mouse, so its click handler below can never fire.
                if (Setting.WEB_RUN || model.getIsViewFinancialYear() || Setting.ANDROID_RUN()) {
                    btnEdit.setMouseTransparent(true);
                    btnEdit.setFocusTraversable(false);
                }
                LabTestModel labTestModel = new LabTestModel(id, date, name, amount, description, btnEdit);
                list.add(labTestModel);
                // The form's header fields come from the table's current selection, while the
                // detail query uses the id captured for this icon's row. Because clicking a cell
                // normally selects its row first, the two usually match.
                btnEdit.setOnMouseClicked((MouseEvent me) -> {
                    LabTestModel selectedRow = tblLabTest.getSelectionModel().getSelectedItem();
                    if (selectedRow == null) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("no_row_selected"));
                    } else {
                        LabTestInsert labTestInsert = new LabTestInsert(model);
                        // Loads the parameter lines of this test so the edit form opens with them
                        // already filled in.
                        String query1 = "SELECT id, test, unit, low_range, high_range, sub_heading FROM tbl_lab_test_detail "
                                + "WHERE lab_test_id = " + id;
                        try (Connection con2 = dbCon.getConnection()) {
                            ResultSet rs1 = dbCon.csExecuteQuery(con2, query1);
                            while (rs1.next()) {
                                int labTestDetailId = rs1.getInt("id");
                                String test = rs1.getString("test");
                                String unit = rs1.getString("unit");
                                String lowRange = rs1.getString("low_range");
                                String highRange = rs1.getString("high_range");
                                String subHeading = rs1.getString("sub_heading");
                                // Each detail row is pushed into the insert form's inner table
                                // before the form is shown, and the form's own detail id is kept
                                // for later updates.
                                labTestInsert.textFieldInsideTable(labTestDetailId, test, unit, lowRange, highRange, subHeading);
                            }
                        } catch (SQLException ex) {
                            // A failed detail load is only logged; the form still opens with
                            // whatever rows were added before the failure.
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                        // This path sets isEditDetails as well as isEdit and uses a different
                        // header text; btnEdit sets only isEdit and loads no detail rows.
                        labTestInsert.isEditDetails = true;
                        pane.setVisible(true);
                        labTestInsert.isEdit = true;
                        labTestInsert.view.setStyle("-fx-background-color:transparent");
                        labTestInsert.pane = pane;
                        labTestInsert.root = view;
                        labTestInsert.lblHeader.setText(hTrans.trans("mc_edit_medical_test_rate_parameters_cm"));
                        // editId tells the insert form which existing record to update instead of
                        // inserting a new one.
                        labTestInsert.editId = selectedRow.getId();//set value to edit
                        labTestInsert.dpkDate.setValue(selectedRow.getDate());
                        labTestInsert.txtTestName.setText(selectedRow.getName());
                        // The stored double is passed through getAmtVal and written as plain digit
                        // text for the amount field.
                        labTestInsert.txtAmount.setText(formatter.getAmtVal(selectedRow.getAmount()).toPlainString());
                        labTestInsert.txtDescription.setText(selectedRow.getDescription());
                        labTestInsert.hbxRight.setVisible(true);
                        labTestInsert.btnDiscard.setVisible(false);//set button visible false
                        // The form goes on top of the root stack, above the now visible dimming
                        // pane.
                        view.getChildren().add(labTestInsert.getView());
                        // Registers this screen's refresh button on the shared model before the
                        // form is used.
                        model.setBtnRefresh(btnRefresh);
                    }
                });
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * Rebuilds the name suggestions from the distinct names in tbl_lab_test. The old popup's list
     * is cleared before it is replaced, and setAutoList links the new popup to txtName with
     * refresh as its callback. The showing listener drops the popup reference once the field is no
     * longer in a showing scene.
     */
    private void nameAutoFill() {
        SQL sql = new SQL(model);
        if (nameAutoList != null) {
            nameAutoList.getSuggestions().clear();
            nameAutoList = null;
        }
        nameAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "Select DISTINCT(name) FROM tbl_lab_test");
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            //set list at name textfield
            sql.setAutoList(txtName, list, nameAutoList, this::refresh);
            TreeShowing.treeShowing(txtName).
                    addListener((ChangeListener<Boolean>) (ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean showing) -> {
                        if (!showing) {
                            nameAutoList = null;
                        }
                    });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Does the same as nameAutoFill, using the distinct descriptions and txtDescription.
     */
    private void descriptionAutoFill() {
        SQL sql = new SQL(model);
        if (descriptionAutoList != null) {
            descriptionAutoList.getSuggestions().clear();
            descriptionAutoList = null;
        }
        descriptionAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "Select DISTINCT(description) FROM tbl_lab_test");
            while (rs.next()) {
                list.add(rs.getString("description"));
            }
            //set list at description textfield
            sql.setAutoList(txtDescription, list, descriptionAutoList, this::refresh);
            TreeShowing.treeShowing(txtDescription).
                    addListener((ChangeListener<Boolean>) (ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean showing) -> {
                        if (!showing) {
                            descriptionAutoList = null;
                        }
                    });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Wires all filter listeners and button handlers. It runs once from load, after the first
     * refresh, so building the initial list triggers none of them.
     */
    private void otherVariableAction() {
        this.nameAutoFill();
        this.descriptionAutoFill();
        // Attached to the end picker only while a start date exists, so changing the end date
        // alone never queries with half a range.
        InvalidationListener dpkEndDateListener = observable -> {
            this.refresh();
        };//InvalidationListener()==>End
        // Example: picking a start date while the end is empty causes no refresh but enables the
        // end picker and attaches its listener. Picking an end date then triggers one refresh.
        // Clearing the start date removes the end listener before nulling the end date, so that
        // reset does not refresh again.
        ChangeListener<LocalDate> dpkStartDateListener = (ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) -> {
            if (dpkEndDate.getValue() != null) {
                this.refresh();
            }
            if (newValue != null) {
                dpkEndDate.setDisable(false);
                dpkEndDate.valueProperty().addListener(dpkEndDateListener);
            } else {
                dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
                dpkEndDate.setValue(null);
                dpkEndDate.setDisable(true);
            }
        };//ChangeListener<LocalDate>==>End
        dpkStartDate.valueProperty().addListener(dpkStartDateListener);

        // checkComboBoxVal updates the criteria first. The "custom" choice does not refresh here
        // because its range comes from the date pickers, whose listeners refresh instead.
        InvalidationListener cbxSearchRecordListener = observable -> {
            searchRecord.checkComboBoxVal();
            if (!cbxSearchRecord.getSelectionModel().getSelectedItem().equals(hTrans.trans("custom"))) {
                this.refresh();
            }
        };//InvalidationListener()==>End
        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);
        // Resets every filter and refreshes once. Each listener is removed while its control is
        // changed in code and re-added afterwards, so the reset does not fire a separate query per
        // control. The end listener stays detached because the start date is now null, which
        // matches the state the start listener would leave.
        btnClose.setOnAction(event -> {
            cbxSearchRecord.valueProperty().removeListener(cbxSearchRecordListener);
            searchRecord.setDefaultCriteria();//set default combo box record
            searchRecord.checkComboBoxVal();
            cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);
            dpkStartDate.valueProperty().removeListener(dpkStartDateListener);
            dpkStartDate.setValue(null);
            dpkStartDate.valueProperty().addListener(dpkStartDateListener);
            // The start picker stays visible only when the default criterion is "custom"; on
            // mobile the date row's managed binding collapses with it.
            if (!Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("custom"))) {
                dpkStartDate.setVisible(false);
            }
            dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
            dpkEndDate.setValue(null);
            dpkEndDate.setDisable(true);
            txtName.clear();
            txtDescription.clear();
            this.refresh();
        });
        //Add Button Action
        btnAdd.setOnAction(event -> {
            pane.setVisible(true);
            LabTestInsert labTestInsert = new LabTestInsert(model);
            labTestInsert.view.setStyle("-fx-background-color:transparent");
            labTestInsert.pane = pane;
            labTestInsert.root = view;
            view.getChildren().add(labTestInsert.getView());
            labTestInsert.hbxRight.setVisible(true);
            model.setBtnRefresh(btnRefresh);
        });
        //Edit Button Action
        btnEdit.setOnAction(event -> {
            LabTestModel select = tblLabTest.getSelectionModel().getSelectedItem();
            if (select == null) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("no_row_selected"));
            } else {
                pane.setVisible(true);
                LabTestInsert labTestInsert = new LabTestInsert(model);
                labTestInsert.isEdit = true;
                labTestInsert.view.setStyle("-fx-background-color:transparent");
                labTestInsert.pane = pane;
                labTestInsert.root = view;
                labTestInsert.lblHeader.setText(hTrans.trans("mc_edit_medical_test_rate_cm"));
                labTestInsert.editId = select.getId();//set value to edit
                labTestInsert.dpkDate.setValue(select.getDate());
                labTestInsert.txtTestName.setText(select.getName());
                labTestInsert.txtAmount.setText(formatter.getAmtVal(select.getAmount()).toPlainString());
                labTestInsert.txtDescription.setText(select.getDescription());
                labTestInsert.hbxRight.setVisible(true);
                labTestInsert.btnDiscard.setVisible(false);//set button visible false
                view.getChildren().add(labTestInsert.getView());
                model.setBtnRefresh(btnRefresh);
            }
        });
        // Refuses when tbl_medical_test_detail has any row whose test_id matches the selected
        // record. Otherwise it opens the remarks form, whose save handler runs the delete.
        btnDelete.setOnAction(event -> {
            LabTestModel selectedRow = tblLabTest.getSelectionModel().getSelectedItem();
            if (selectedRow == null) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("no_row_selected"));
            } else {
                ObservableList<LabTestModel> selected = tblLabTest.getSelectionModel().getSelectedItems();
                for (LabTestModel model1 : selected) {//select multiple row for delete item
                    try (Connection con = dbCon.getConnection()) {
                        // GROUP BY with HAVING COUNT(*) >= 1 returns one row when references exist
                        // and none otherwise, so rs.next() alone decides the branch.
                        ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_medical_test_detail WHERE test_id = " + selectedRow.getId() + " GROUP BY test_id HAVING COUNT(*) >= 1");
                        if (rs.next()) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("test_can_not_be_deleted"));
                        } else {
                            pane.setVisible(true);
                            DeleteRemarksInsert deleteRemarksInsert = new DeleteRemarksInsert(model);
                            deleteRemarksInsert.details = "Lab Test Details";
                            deleteRemarksInsert.root = view;
                            deleteRemarksInsert.pane = pane;
                            view.getChildren().add(deleteRemarksInsert.getView());
                            deleteRemarksInsert.btnSave.setOnAction(saveEvent -> {
                                // Remarks are required; an empty text field only shows an error
                                // and leaves the remarks form open.
                                if (deleteRemarksInsert.txtRemarks.getText().isEmpty()) {
                                    alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("must_remarks"));
                                } else {
                                    // After confirmation the remarks are saved, then the header
                                    // row and its detail rows are deleted by id. Each statement's
                                    // connection is closed once it has run.
                                    if (alerts.showConfirmationAlert(hTrans.trans("a_title_conformation"), hTrans.trans("delete_conformation"), event::consume)) {
                                        deleteRemarksInsert.savedDetails();
                                        try {
                                            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_lab_test WHERE id = " + selectedRow.getId());
                                            ps.executeUpdate();
                                            ps.getConnection().close();

                                            PreparedStatement ps1 = dbCon.prepareStatement("DELETE FROM tbl_lab_test_detail WHERE lab_test_id = " + selectedRow.getId());
                                            ps1.executeUpdate();
                                            ps1.getConnection().close();
                                        } catch (SQLException ex) {
                                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                        }
                                    }
                                    // Runs after the confirmation branch either way. It sets the
                                    // selection that refresh will read, so the reload lands on a
                                    // row that still exists.
                                    int selRow = tblLabTest.getSelectionModel().getSelectedIndex();
                                    //check if selected item is last then select previous row
                                    if (tblLabTest.getSelectionModel().getSelectedIndex() == (tblLabTest.getItems().size() - 1)) {
                                        selRow--;
                                    }
                                    //select table row
                                    tblLabTest.getSelectionModel().select(selRow);
                                    // The remarks form and dimming pane are removed through the
                                    // references that were handed to the form.
                                    deleteRemarksInsert.root.getChildren().remove(deleteRemarksInsert.view);
                                    deleteRemarksInsert.pane.setVisible(false);
                                    this.refresh();
                                }
                            });
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        });
        // Requires a selected row, then builds the report inside the LoadingBar task while its
        // view covers the screen. The report receives the table and the criteria controls, so it
        // reflects the current filters.
        btnReport.setOnAction(event -> {
            LabTestModel sel = tblLabTest.getSelectionModel().getSelectedItem();
            if (sel == null) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_report"), hTrans.trans("no_row_selected"));
            } else {
                LoadingBar progressBar = new LoadingBar(model);
                view.getChildren().add(progressBar.getView());
                progressBar.task(view, () -> {
                    LabTestDetailReport labTestDetailReport = new LabTestDetailReport(model, tblLabTest, cbxSearchRecord, dpkStartDate, dpkEndDate);
                    labTestDetailReport.reportGenerate();
                });
            }
        });
        // Also rebuilds both suggestion lists, so names and descriptions saved from child forms
        // show up in autocomplete.
        btnRefresh.setOnAction(event -> {
            this.refresh();
            this.nameAutoFill();
            this.descriptionAutoFill();
        });
    }

    /**
     * Connects the hide/show toggle, formats columns, loads the first rows and then wires the
     * remaining listeners. Cell factories come before the first refresh so the first rows already
     * render formatted.
     */
    private void load() {
        btnHideShow.setOnAction(event -> {
            // The binding is made at click time because the mobile layout may have replaced
            // content since startup. Binding managed to visible makes the hidden filter row free
            // its space for the table.
            content.managedProperty().bind(content.visibleProperty());
            if (content.isVisible()) {
                content.setVisible(false);
                btnHideShow.setText("\u02c5");
            } else {
                content.setVisible(true);
                btnHideShow.setText("\u02c4");
            }
        });
        this.cellFactory();
        this.refresh();
        this.otherVariableAction();
        hView.buttonShortcut(null, null, null, null, null, null);
    }
}
