/*
 * Builds a JavaFX form that adds or edits a lab test (date, name, amount, description) and, in
 * detail-edit mode, a table of editable parameter rows, then writes them with JDBC. The
 * constructor builds every control but defers layout to Platform.runLater, so the caller can set
 * isEdit, isEditDetails, editId, root and pane after construction. The deferred block picks the
 * layout and calls load, which wires the buttons and sets up the date and amount fields.
 * textFieldInsideTable appends rows of live text fields, and deleting a saved row records it in
 * deletedRows. btnSaveOnAction chooses insert, header update or full detail sync from the two
 * flags, and the detail sync applies deletedRows before inserting and updating rows.
 */
package com.briverio.esalesanalyst.module.hospital.lab_test.insert;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextArea;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.custom.controls.TextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.InputRestrict;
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
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import one.jpro.platform.treeshowing.TreeShowing;

/**
 * Form controller whose public fields are read and written by the caller; the flags, editId, root
 * and pane must be set before the deferred layout block runs, since layout, saving and closing all
 * read them.
 */
public class LabTestInsert {

    /**
     * Outer node returned by getView; the close handler removes it from root.
     */
    public StackPane view;
    public Label lblHeader;
    public HBox hbxRight;
    public JFXButton btnClose;

    public JFXDatePicker dpkDate;
    public JFXTextField txtTestName, txtAmount;
    public JFXTextArea txtDescription;

    private JFXButton btnAddTest;

    private JFXButton btnSave;
    public JFXButton btnDiscard;
    public StackPane root;
    public Pane pane;
    // EDIT OPTION
    public boolean isEdit, isEditDetails;
    /**
     * Id of the tbl_lab_test row being edited: excluded from the duplicate-name check, used as the
     * UPDATE key and written as lab_test_id for new detail rows.
     */
    public int editId;
    //Common Class Objects
    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    /**
     * Each row holds live TextField controls rather than strings, so saving reads whatever text is
     * in the cells at that moment.
     */
    private TableView<LabTestInsertModel> tblTestDetails;
    private TableColumn<LabTestInsertModel, Integer> clmSrNo;
    private TableColumn<LabTestInsertModel, TextField> clmTest, clmUnit, clmLowRange, clmHighRange, clmHeading;
    private TableColumn<LabTestInsertModel, MaterialDesignIconView> clmAction;

    /**
     * Rows removed from the table that already had a database id (nonzero); unsaved rows are just
     * dropped. The detail-save branch deletes these in one batch and then clears the list.
     */
    private List<LabTestInsertModel> deletedRows = new ArrayList<>();

    public StackPane getView() {
        return view;
    }

    /**
     * Creates the helpers from the model first, because initUI uses hTrans at once for every label
     * and prompt.
     */
    public LabTestInsert(Model model) {
        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new DbConnection(model);
        initUI(this.view = new StackPane());
    }

    /**
     * Builds all controls immediately but attaches them to the view only inside runLater, once the
     * caller has set the edit flags.
     */
    public void initUI(StackPane view) {
        view.getStyleClass().add("form-root");

        VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("view");
        vbxMain.getStyleClass().add("popup-form");

        VBox vbxContent = new VBox();
        vbxContent.getStyleClass().add("Contentradius");
        vbxContent.getStyleClass().add("component-spacing");
        vbxContent.getStyleClass().add("content-550");

        HBox hbxHeader = new HBox();
        hbxHeader.getStyleClass().add("header");

        lblHeader = new Label(hTrans.trans("mc_add_medical_test_rate_cm"));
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

        // Date and test name share one row, and both are set to grow so they split the width.
        HBox hbxDate = new HBox();
        hbxDate.getStyleClass().add("field-spacing");
        dpkDate = new JFXDatePicker();
        dpkDate.setPromptText(hTrans.trans("a_date"));
        HBox.setHgrow(dpkDate, Priority.ALWAYS);
        txtTestName = new JFXTextField();
        txtTestName.setPromptText(hTrans.trans("a_test_name"));
        HBox.setHgrow(txtTestName, Priority.ALWAYS);
        hbxDate.getChildren().addAll(dpkDate, txtTestName);

        txtAmount = new JFXTextField();
        txtAmount.setPromptText(hTrans.trans("a_amount"));
        txtDescription = new JFXTextArea();
        txtDescription.setPromptText(hTrans.trans("description"));
        txtDescription.setMaxHeight(180);

        HBox hbxTestDetails = new HBox();
        hbxTestDetails.getStyleClass().add("field-spacing");

        VBox vbxTblTestDetails = new VBox();
        btnAddTest = new JFXButton(hTrans.trans("add_row"));
        btnAddTest.setFocusTraversable(false);
        btnAddTest.getStyleClass().add("bigButton");
        // A blank row gets id 0, which marks it as new, so saving inserts it rather than updating
        // it.
        btnAddTest.setOnAction((event) -> {
            textFieldInsideTable(0, "", "", "", "", "");
        });
        hbxTestDetails.getChildren().addAll(btnAddTest);

        tblTestDetails = new TableView<>();
        tblTestDetails.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblTestDetails.setMinHeight(190);
        tblTestDetails.setTableMenuButtonVisible(true);
        tblTestDetails.setEditable(true);
        VBox.setVgrow(tblTestDetails, Priority.ALWAYS);

        clmSrNo = new TableColumn<>(hTrans.trans("serial"));
        clmTest = new TableColumn<>(hTrans.trans("test"));
        clmUnit = new TableColumn<>(hTrans.trans("unit"));
        clmLowRange = new TableColumn<>(hTrans.trans("low_range"));
        clmHighRange = new TableColumn<>(hTrans.trans("high_range"));
        clmHeading = new TableColumn<>(hTrans.trans("sub_heading"));
        clmAction = new TableColumn<>(hTrans.trans("action"));

        // Registers the table under the key "tblTestDetails" with all seven columns in display
        // order.
        TableSettingsManager tableSettingsManager = new TableSettingsManager(model);
        tableSettingsManager.initialize(tblTestDetails, "tblTestDetails", Arrays.asList(clmSrNo, clmTest, clmUnit, clmLowRange,
                clmHighRange, clmHeading, clmAction));
        vbxTblTestDetails.getChildren().add(tblTestDetails);

        HBox hbxFooter = new HBox();
        hbxFooter.getStyleClass().add("hbxRight");

        btnSave = new JFXButton(hTrans.trans("save"));
        btnDiscard = new JFXButton(hTrans.trans("reset"));
        // Binding managed to visible makes a hidden Discard button give up its space in the footer
        // instead of leaving a gap.
        btnDiscard.managedProperty().bind(btnDiscard.visibleProperty());
        hbxFooter.getChildren().addAll(btnSave, btnDiscard);

        // Deferred so that flags set by the caller after the constructor returns are seen. Without
        // detail mode, only header, date row, amount, description and footer are added, so the
        // add-row button and table never appear. Detail mode widens the content with content-700
        // and turns on the model's discard alert.
        Platform.runLater(() -> {
            if (!isEditDetails) {
                vbxContent.getChildren().addAll(hbxHeader, hbxDate, txtAmount, txtDescription, hbxFooter);
                vbxMain.getChildren().add(vbxContent);
                view.getChildren().addAll(vbxMain);
                load();
            } else {
                model.setShowDiscardAlert(true);
                vbxContent.getStyleClass().add("content-700");
                vbxContent.getChildren().addAll(hbxHeader, hbxDate, txtAmount, txtDescription, hbxTestDetails,
                        vbxTblTestDetails, hbxFooter);
                vbxMain.getChildren().add(vbxContent);
                view.getChildren().addAll(vbxMain);
                load();
            }
        });
    }

    /**
     * Appends one row; id 0 means the row is new, any other id is an existing tbl_lab_test_detail
     * id. Each call also reassigns the same cell factories and wires focus handling, a delete
     * handler and sub-heading autocomplete for the new fields.
     */
    public void textFieldInsideTable(int id, String test, String unit, String lowRange, String highRange, String subHeading) {
        Func func = new Func(model);
        Ref ref = new Ref();
        SQL sql = new SQL(model);

        // This is the table's own list, so adding to it updates the view; setItems is then given
        // that same list.
        ObservableList<LabTestInsertModel> items = tblTestDetails.getItems();
        TextField txtTest = new TextField(test);
        TextField txtUnit = new TextField(unit);
        TextField txtLowRange = new TextField(lowRange);
        TextField txtHighRange = new TextField(highRange);
        TextField txtSubHeading = new TextField(subHeading);
        MaterialDesignIconView btnDelete = new MaterialDesignIconView(MaterialDesignIcon.DELETE_FOREVER);

        items.add(new LabTestInsertModel(id, txtTest, txtUnit, txtLowRange, txtHighRange, txtSubHeading, btnDelete));
        tblTestDetails.setItems(items);
        // Serial numbers come from LineNumbersCellFactory instead of a model property, so they
        // follow row position after deletions.
        clmSrNo.setCellFactory(new LineNumbersCellFactory<>());
        // PropertyValueFactory resolves these names against LabTestInsertModel by reflection, so
        // they must match its accessors; the same getter names are passed as strings to
        // focusChangeOnTextFieldClick below.
        clmTest.setCellValueFactory(new PropertyValueFactory<>("test"));
        clmUnit.setCellValueFactory(new PropertyValueFactory<>("unit"));
        clmLowRange.setCellValueFactory(new PropertyValueFactory<>("lowRange"));
        clmHighRange.setCellValueFactory(new PropertyValueFactory<>("highRange"));
        clmHeading.setCellValueFactory(new PropertyValueFactory<>("subHeading"));
        clmAction.setCellValueFactory(new PropertyValueFactory<>("action"));

        func.switchFocus(tblTestDetails, txtTest, null, txtUnit, txtLowRange, txtHighRange, txtSubHeading);
        func.focusChangeOnTextFieldClick(txtTest, tblTestDetails, "getTest");
        func.focusChangeOnTextFieldClick(txtUnit, tblTestDetails, "getUnit");
        func.focusChangeOnTextFieldClick(txtLowRange, tblTestDetails, "getLowRange");
        func.focusChangeOnTextFieldClick(txtHighRange, tblTestDetails, "getHighRange");
        func.focusChangeOnTextFieldClick(txtSubHeading, tblTestDetails, "getSubHeading");
        func.cursorSmoothScroll(tblTestDetails);

        // Clicking a row's delete icon acts on every currently selected row, copied into a new
        // list first so removing from the table doesn't disturb the loop.
        btnDelete.setOnMouseClicked((t) -> {
            ObservableList<LabTestInsertModel> selectedRow = FXCollections.observableArrayList(tblTestDetails.getSelectionModel().getSelectedItems());
            for (LabTestInsertModel row : selectedRow) {
                try (Connection con = dbCon.getConnection()) {
                    // Returns a row only when at least one tbl_medical_test_detail_parameters
                    // entry refers to this detail id; such rows are refused with an error and stay
                    // in the table.
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_medical_test_detail_parameters WHERE lab_test_detail_id = " + row.getId() + " GROUP BY lab_test_detail_id HAVING COUNT(*) >= 1");
                    if (rs.next()) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("medical_test_rate_parameter_can_not_be_deleted"));
                    } else {
                        tblTestDetails.getItems().remove(row);
                        // Only rows already saved need a DELETE on save, so unsaved rows (id 0)
                        // are not tracked.
                        if (row.getId() != 0) {
                            deletedRows.add(row);
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        });

        // Distinct non-empty sub-headings across all tests, queried again for each added row and
        // used as that row's autocomplete source; on SQL failure the list stays empty and is only
        // logged.
        ArrayList<String> list = new ArrayList<>();
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(sub_heading) FROM tbl_lab_test_detail WHERE sub_heading != ''");
            while (rs.next()) {
                list.add(rs.getString("sub_heading"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // When the sub-heading field becomes showing and has no popup yet, a popup is created and
        // bound to the list; in any other case the reference is cleared, so the next time the
        // field shows it gets a fresh popup.
        TreeShowing.treeShowing(txtSubHeading).addListener((observable, oldValue, newValue) -> {
            if (newValue && ref.subHeadingAutoList == null) {
                ref.subHeadingAutoList = new JFXAutoCompletePopup<>();
                sql.setAutoList(txtSubHeading, list, ref.subHeadingAutoList, null);
            } else {
                ref.subHeadingAutoList = null;
            }
        });
    }

    /**
     * Called at the end of load. Today's date is filled in only when not editing, so in edit mode
     * the date the caller set is kept.
     */
    private void otherVariableActions() {
        SQL sql = new SQL(model);
        sql.configDatePicker(dpkDate);
        Func functions = new Func(model);
        functions.showDateOnClicked(dpkDate);
        Platform.runLater(() -> {
            if (!isEdit) {
                dpkDate.setValue(LocalDate.now());
            }
        });
        dpkDate.setTooltip(new Tooltip(hTrans.trans("date")));
        InputRestrict input = new InputRestrict();
        // Restricts the amount field to floating-point input, which btnSaveOnAction later reads as
        // a double.
        input.setFloatingPointValidation(txtAmount);
    }

    /**
     * Returns true when date, test name and amount are all filled; description is optional.
     * Otherwise it builds a numbered list from the missing fields' prompt texts, e.g. empty date
     * and amount give "1. <date prompt>" and "2. <amount prompt>" on separate lines, strips
     * asterisks and shows it as an error.
     */
    private boolean isNotFieldsEmpty() {
        if (dpkDate.getValue() == null || txtTestName.getText().isEmpty() || txtAmount.getText().isEmpty()) {
            String str = "";
            int i = 0;
            if (dpkDate.getValue() == null) {
                i++;
                str += i + ". " + dpkDate.getPromptText() + "\n";
            }
            if (txtTestName.getText().isEmpty()) {
                i++;
                str += i + ". " + txtTestName.getPromptText() + "\n";
            }
            if (txtAmount.getText().isEmpty()) {
                i++;
                str += i + ". " + txtAmount.getPromptText() + "\n";
            }
            if (!str.isEmpty()) {
                alerts.showErrorAlert(hTrans.trans("a_error_empty"), str.replaceAll("\\*", ""));
                return false;
            }
        }
        return true;
    }

    /**
     * Called once from the deferred layout block; focus goes to the test name after layout has
     * been applied.
     */
    private void load() {
        Platform.runLater(() -> {
            txtTestName.requestFocus();
        });

        btnSave.setOnAction(event -> {
            btnSaveOnAction(0);
        });

        // Reset clears the header fields and sets the date back to today; it leaves detail table
        // rows and deletedRows unchanged.
        btnDiscard.setOnAction((event) -> {
            txtTestName.clear();
            txtAmount.clear();
            dpkDate.setValue(LocalDate.now());
            txtDescription.clear();
            txtTestName.requestFocus();
        });

        // Needs root and pane to have been set by the caller. Hides the overlay pane, detaches
        // this view and passes nulls to buttonShortcut to clear the keyboard shortcuts set up in
        // load.
        btnClose.setOnAction((event) -> {
            model.setShowDiscardAlert(false);
            pane.setVisible(false);
            root.getChildren().removeAll(view);
            hView.buttonShortcut(null, null, null, null, null, null);
        });

        // Maps the save, discard and close buttons to the view's shortcut slots; the three null
        // slots are unused by this form.
        hView.buttonShortcut(btnSave, null, null, null, btnDiscard, btnClose);
        otherVariableActions();
    }

    /**
     * Runs only after the required-field check passes. The branch comes from the flags: insert
     * when not editing, header update when editing without details, full header-plus-detail sync
     * otherwise.
     */
    private void btnSaveOnAction(int startRow) {
        SQL sql = new SQL(model);
        if (isNotFieldsEmpty()) {
            ReturnValue returnValue = new ReturnValue();
            if (!isEdit) {
                try (Connection con = dbCon.getConnection()) {
                    // Exact match on name: any existing test with the same name blocks the insert.
                    PreparedStatement checkStmt = con.prepareStatement("SELECT null FROM tbl_lab_test WHERE name = ?");
                    checkStmt.setString(1, txtTestName.getText());
                    ResultSet rs = checkStmt.executeQuery();
                    if (rs.next()) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("test_is_already_exists"));
                    } else {
                        String query = "INSERT INTO tbl_lab_test (date, name, amount, description) VALUES (?,?,?,?)";
                        // This statement comes from dbCon rather than con, so the connection it
                        // belongs to is closed explicitly after the update.
                        PreparedStatement ps = dbCon.prepareStatement(query);
                        ps.setDate(1, Date.valueOf(dpkDate.getValue()));
                        ps.setString(2, txtTestName.getText());
                        ps.setDouble(3, returnValue.getValueDouble(txtAmount));
                        ps.setString(4, txtDescription.getText());
                        ps.executeUpdate();
                        ps.getConnection().close();
                        alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                        // After an insert the form stays open for the next entry: name, amount and
                        // description are cleared, the date is kept, and the model's refresh
                        // button is fired.
                        txtTestName.clear();
                        txtAmount.clear();
                        txtDescription.clear();
                        txtTestName.requestFocus();
                        model.getBtnRefresh().fire();
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }
            } else if (!isEditDetails && isEdit) {
                try (Connection con = dbCon.getConnection()) {
                    // Excluding editId lets a test keep its own name while still rejecting a name
                    // used by another test.
                    PreparedStatement checkStmt = con.prepareStatement("SELECT null FROM tbl_lab_test WHERE name = ? AND id != ?");
                    checkStmt.setString(1, txtTestName.getText());
                    checkStmt.setInt(2, editId);
                    ResultSet rs = checkStmt.executeQuery();
                    if (rs.next()) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("test_is_already_exists"));
                    } else {
                        String query = "UPDATE tbl_lab_test SET date=?, name=?, amount=?, description=? WHERE id = ?";
                        PreparedStatement ps = dbCon.prepareStatement(query);
                        ps.setDate(1, Date.valueOf(dpkDate.getValue()));
                        ps.setString(2, txtTestName.getText());
                        ps.setDouble(3, returnValue.getValueDouble(txtAmount));
                        ps.setString(4, txtDescription.getText());
                        ps.setInt(5, editId);
                        ps.executeUpdate();
                        ps.getConnection().close();
                        alerts.showSaveAlert(hTrans.trans("a_title_update"), hTrans.trans("update_msg"));
                        // Close is queued with runLater, so it runs after this handler finishes
                        // clearing the fields and firing refresh.
                        Platform.runLater(()-> btnClose.fire());
                        txtTestName.clear();
                        txtAmount.clear();
                        txtDescription.clear();
                        txtTestName.requestFocus();
                        model.getBtnRefresh().fire();
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                // Detail sync order: update the header, batch-delete deletedRows, batch-insert
                // rows with id 0, then batch-update rows with a nonzero id. For example, rows with
                // ids 5, 0, 0 plus a deleted row 7 give one DELETE for 7, two INSERTs under editId
                // and one UPDATE for 5.
                try (Connection con = dbCon.getConnection()) {
                    PreparedStatement checkStmt = con.prepareStatement("SELECT null FROM tbl_lab_test WHERE name = ? AND id != ?");
                    checkStmt.setString(1, txtTestName.getText());
                    checkStmt.setInt(2, editId);
                    ResultSet rs = checkStmt.executeQuery();
                    if (rs.next()) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("test_is_already_exists"));
                    } else {
                        try (PreparedStatement updateStmt = dbCon.prepareStatement("UPDATE tbl_lab_test SET date=?, name=?, amount=?, description=? WHERE id=?")) {
                            updateStmt.setDate(1, Date.valueOf(dpkDate.getValue()));
                            updateStmt.setString(2, txtTestName.getText());
                            updateStmt.setDouble(3, returnValue.getValueDouble(txtAmount));
                            updateStmt.setString(4, txtDescription.getText());
                            updateStmt.setInt(5, editId);
                            updateStmt.executeUpdate();
                            updateStmt.getConnection().close();
                        }
                        // The list is cleared only after the batch runs; if it throws, the catch
                        // is reached first and the rows stay recorded for the next save.
                        if (!deletedRows.isEmpty()) {
                            try (PreparedStatement deleteStmt = dbCon.prepareStatement("DELETE FROM tbl_lab_test_detail WHERE id = ?")) {
                                for (LabTestInsertModel detail : deletedRows) {
                                    deleteStmt.setInt(1, detail.getId());
                                    deleteStmt.addBatch();
                                }
                                deleteStmt.executeBatch();
                                deleteStmt.getConnection().close();
                            }
                            deletedRows.clear();
                        }

                        // The table's current rows in display order; removed rows are no longer
                        // here, so they can't also be inserted or updated.
                        List<LabTestInsertModel> tableRows = tblTestDetails.getItems();
                        try (PreparedStatement insertStmt = dbCon.prepareStatement("INSERT INTO tbl_lab_test_detail (lab_test_id, test, unit, low_range, high_range, sub_heading) VALUES (?,?,?,?,?,?)")) {
                            int count = 0;
                            for (LabTestInsertModel detail : tableRows) {
                                if (detail.getId() == 0) {
                                    insertStmt.setInt(1, editId);
                                    insertStmt.setString(2, detail.getTest().getText());
                                    insertStmt.setString(3, detail.getUnit().getText());
                                    insertStmt.setString(4, detail.getLowRange().getText());
                                    insertStmt.setString(5, detail.getHighRange().getText());
                                    insertStmt.setString(6, detail.getSubHeading().getText());
                                    insertStmt.addBatch();
                                    count++;
                                }
                            }
                            // Executes only when at least one row was added to the batch; the
                            // statement's connection is closed either way.
                            if (count > 0) {
                                insertStmt.executeBatch();
                            }
                            insertStmt.getConnection().close();
                        }

                        // Every row with a nonzero id is rewritten from its current text fields,
                        // whether or not it was changed.
                        try (PreparedStatement updateStmt = dbCon.prepareStatement("UPDATE tbl_lab_test_detail SET test=?, unit=?, low_range=?, high_range=?, sub_heading=? WHERE id=?")) {
                            int count = 0;
                            for (LabTestInsertModel detail : tableRows) {
                                if (detail.getId() != 0) {
                                    updateStmt.setString(1, detail.getTest().getText());
                                    updateStmt.setString(2, detail.getUnit().getText());
                                    updateStmt.setString(3, detail.getLowRange().getText());
                                    updateStmt.setString(4, detail.getHighRange().getText());
                                    updateStmt.setString(5, detail.getSubHeading().getText());
                                    updateStmt.setInt(6, detail.getId());
                                    updateStmt.addBatch();
                                    count++;
                                }
                            }
                            if (count > 0) {
                                updateStmt.executeBatch();
                            }
                            updateStmt.getConnection().close();
                        }
                        alerts.showSaveAlert(hTrans.trans("a_title_update"), hTrans.trans("update_msg"));
                        Platform.runLater(()-> btnClose.fire());
                        model.getBtnRefresh().fire();
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                    alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), String.valueOf(ex.getLocalizedMessage()));
                }
            }
        }
    }

    /**
     * Mutable holder for the popup reference: the listener lambda must replace it, and a captured
     * local variable can't be reassigned. Each table row gets its own instance.
     */
    static
    class Ref {
        private JFXAutoCompletePopup<Object> subHeadingAutoList;
    }
}
