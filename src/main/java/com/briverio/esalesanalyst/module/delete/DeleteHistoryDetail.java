/*
 * Shows a filterable table of deletion records from tbl_delete_history, with date, source, reason
 * and who deleted. The constructor builds the layout in initUI, which ends by calling load. load
 * wires the hide/show toggle, fills the table and attaches cell factories and filter listeners.
 * Every filter input funnels into refresh: the criteria combo box, both date pickers, the details
 * text with its suggestion list, and the refresh and close buttons. refresh rebuilds the query
 * from the current control values and swaps in the new rows while keeping the selected row
 * position.
 */
package com.briverio.esalesanalyst.module.delete;

import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.LineNumbersCellFactory;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.SearchRecord;
import com.briverio.esalesanalyst.helper.TableValueFormatter;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.table.TableSettingsManager;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.setting.Setting;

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
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class DeleteHistoryDetail {

    private final StackPane view;
    private VBox vbxMain;
    /**
     * Reassigned each time the layout is rebuilt, so the hide/show handler acts on the filter bar
     * currently shown.
     */
    private Pane content;

    private JFXButton btnClose;
    private JFXButton btnRefresh;
    private JFXButton btnHideShow;

    private JFXComboBox<String> cbxSearchRecord;
    private JFXDatePicker dpkStartDate;
    private JFXDatePicker dpkEndDate;
    private JFXTextField txtDetails;

    private TableView<DeleteHistoryModel> tblDeleteHistory;

    private TableColumn<DeleteHistoryModel, Integer> clmSerial;
    private TableColumn<DeleteHistoryModel, ObjectProperty<LocalDate>> clmDate;
    private TableColumn<DeleteHistoryModel, String> clmDetails;
    private TableColumn<DeleteHistoryModel, String> clmReason;
    private TableColumn<DeleteHistoryModel, String> clmDeleteBy;

    private final Model model;
    private final SearchRecord searchRecord;
    private final View hView;
    private final Trans hTrans;
    private final DbConnection dbCon;

    public DeleteHistoryDetail(Model model) {

        this.model = model;
        this.searchRecord = new SearchRecord(model);
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.dbCon = new DbConnection(model);
        view = new StackPane();
        initUI(view);

    }

    private void initUI(StackPane view) {

        view.getStyleClass().add("form-root");
        vbxMain = new VBox();
        vbxMain.getStyleClass().add("view-form");

        Label lblHeader = new Label(hTrans.trans("delete_history_details"));

        HBox hbxRight = new HBox();
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        hbxRight.getStyleClass().add("hbxRight");

        btnRefresh = new JFXButton(hTrans.trans("refresh"));
        btnHideShow = new JFXButton("˄");

        hbxRight.getChildren().addAll(btnRefresh, btnHideShow);

        btnClose = new JFXButton("X");

        // These controls come from the shared SearchRecord, so getDateCriteria later reads their
        // current state when building the query.
        cbxSearchRecord = searchRecord.getComboBoxCriteria();
        dpkStartDate = searchRecord.getStartDateCriteria();
        dpkEndDate = searchRecord.getEndDateCriteria();
        txtDetails = new JFXTextField();
        txtDetails.setPromptText(hTrans.trans("by_details"));
        txtDetails.setId("description");

        tblDeleteHistory = new TableView<>();
        tblDeleteHistory.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblDeleteHistory.setMinHeight(230 - 40);
        tblDeleteHistory.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblDeleteHistory, Priority.ALWAYS);

        clmSerial = new TableColumn<>(hTrans.trans("serial"));
        clmDate = new TableColumn<>(hTrans.trans("date"));

        clmReason = new TableColumn<>(hTrans.trans("reason"));
        clmDetails = new TableColumn<>(hTrans.trans("delete_from"));

        clmDeleteBy = new TableColumn<>(hTrans.trans("delete_by"));

        TableSettingsManager tableSettingsManager = new TableSettingsManager(model);
        // The table is registered under the key tblDeleteHistory with all five columns, plus a
        // second list holding the details, deleted-by and reason columns. Value factories are
        // attached later in cellFactory.
        tableSettingsManager.initialize(tblDeleteHistory, "tblDeleteHistory",
                Arrays.asList(clmSerial, clmDate, clmDetails, clmDeleteBy, clmReason),
                Arrays.asList(clmDetails, clmDeleteBy, clmReason));

        // The desktop layout shows the filter bar permanently. The toggle is therefore hidden, and
        // binding managed to visible keeps it from taking space.
        if (Setting.DESKTOP_RUN()) {

            btnHideShow.setVisible(false);
            btnHideShow.managedProperty().bind(btnHideShow.visibleProperty());

            HBox hbxHeader = new HBox();
            hbxHeader.getStyleClass().add("header");
            hbxHeader.getChildren().addAll(lblHeader, hbxRight);

            content = new HBox();
            content.getStyleClass().add("hbx-content");
            content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtDetails);

            vbxMain.getChildren().addAll(hbxHeader, content, tblDeleteHistory);

        } else {

            // Each callback rebuilds vbxMain from the same controls. It clears vbxMain first
            // because adding tblDeleteHistory again to a list that still holds it would throw a
            // duplicate-children error.
            PlatformSpecific.runOnOrientationChanged(() -> {

                vbxMain.getChildren().clear();
                HBox hbxHeader1 = new HBox();
                hbxHeader1.getStyleClass().add("header");
                hbxHeader1.getChildren().addAll(lblHeader, hbxRight);

                content = new HBox();
                content.getStyleClass().add("hbx-content");

                HBox hbxButtons = new HBox();
                hbxButtons.getStyleClass().add("field-spacing");
                hbxButtons.getChildren().addAll(btnClose, cbxSearchRecord);

                HBox hbxDatePicker = new HBox();
                hbxDatePicker.getStyleClass().add("field-spacing");
                hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);

                content.getChildren().addAll(hbxButtons, hbxDatePicker, txtDetails);

                vbxMain.getChildren().addAll(hbxHeader1, content, tblDeleteHistory);

            }, () -> {

                vbxMain.getChildren().clear();

                VBox hbxHeader1 = new VBox();
                hbxHeader1.getStyleClass().add("header");
                hbxHeader1.getChildren().addAll(lblHeader, hbxRight);

                content = new VBox();
                content.getStyleClass().add("hbx-content");

                HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);

                HBox hbxButtons = new HBox();
                hbxButtons.getStyleClass().add("field-spacing");
                hbxButtons.getChildren().addAll(cbxSearchRecord, btnClose);

                HBox hbxDatePicker = new HBox();
                hbxDatePicker.getStyleClass().add("field-spacing");
                hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);

                content.getChildren().addAll(hbxButtons, hbxDatePicker, txtDetails);

                vbxMain.getChildren().addAll(hbxHeader1, content, tblDeleteHistory);

                // Collapses the date row when the start picker is hidden, as the close button does
                // for non-custom criteria.
                hbxDatePicker.managedProperty().bind(dpkStartDate.visibleProperty());

            });

        }

        view.getChildren().addAll(vbxMain);

        hView.getUserPermissions(view, content, tblDeleteHistory, null, null, null, null, btnRefresh, 14);
        load();
    }

    public StackPane getView() {
        return view;
    }


    private void load() {

        btnHideShow.setOnAction(event -> {
            // The binding is made on every click so it targets the current content, which an
            // orientation rebuild may have replaced. A hidden bar then gives its space to the
            // table.
            content.managedProperty().bind(content.visibleProperty());
            if (content.isVisible()) {
                content.setVisible(false);
                btnHideShow.setText("˅");
            } else {
                content.setVisible(true);
                btnHideShow.setText("˄");
            }
        });

        // The table is filled once here. The listeners attached afterwards in otherVariableActions
        // only refresh on later changes.
        refresh();
        cellFactory();
        otherVariableActions();
        hView.buttonShortcut(null, null, null, null, null, null);

    }

    private void refresh() {

        Func fn = new Func(model);

        // getSelectedIndex gives -1 when nothing is selected. That index is passed to
        // selectTableRow after setItems replaces the list.
        int tableRow = tblDeleteHistory.getSelectionModel().getSelectedIndex();
        ObservableList<DeleteHistoryModel> list = getDeleteHistoryModelList();
        tblDeleteHistory.setItems(list);
        fn.selectTableRow(tblDeleteHistory, tableRow);
    }

    private ObservableList<DeleteHistoryModel> getDeleteHistoryModelList() {
        ObservableList<DeleteHistoryModel> list = FXCollections.observableArrayList();
        try (var con = dbCon.getConnection()) {

            SQL sql = new SQL(model);

            // A LIKE match on delete_from, built by sql.getLString from the details field, is
            // joined with whatever date condition SearchRecord derives from the combo box and
            // pickers. Rows are ordered by id, not by date.
            String query = "SELECT date, delete_from, delete_reason, delete_by FROM tbl_delete_history " +
                    " Where delete_from LIKE" + sql.getLString(txtDetails) + searchRecord.getDateCriteria("date")
                    + "ORDER BY id";

            ResultSet rs = dbCon.csExecuteQuery(con, query);

            while (rs.next()) {

                LocalDate date = sql.getDateFormat(rs, "date");
                String details = rs.getString("delete_from");
                String reason = rs.getString("delete_reason");
                String delete_By = rs.getString("delete_by");

                // The model takes date, details, deleteBy, reason, while the SELECT lists the
                // reason before deleted-by.
                DeleteHistoryModel gateViewModel = new DeleteHistoryModel(date, details, delete_By, reason);
                list.add(gateViewModel);
            }

        } catch (SQLException ex) {
            // On a database error the failure is logged and the rows read so far are returned,
            // possibly none, instead of an exception.
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return list;
    }

    private void detailAutoFill() {

        SQL sql = new SQL(model);

        try (var con = dbCon.getConnection()) {

            ArrayList<String> list = new ArrayList<>();
            // The distinct delete_from values become the suggestion list for the details field,
            // and refresh is passed to setAutoList as its callback.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(delete_from) FROM tbl_delete_history");
            while (rs.next()) {
                list.add(rs.getString("delete_from"));
            }

            sql.setAutoList(txtDetails, list, null, this::refresh);

        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void cellFactory() {

        TableValueFormatter formatter = new TableValueFormatter();

        clmSerial.setCellFactory(new LineNumbersCellFactory<>());

        // PropertyValueFactory resolves each name by reflection against DeleteHistoryModel:
        // getDate, getDetails, getDeleteBy, getReason. Renaming a getter without changing its
        // string leaves that column blank.
        clmDate.setCellValueFactory(new PropertyValueFactory<>("date"));
        formatter.getClmReturnValueDate(clmDate);

        clmDetails.setCellValueFactory(new PropertyValueFactory<>("details"));
        clmDeleteBy.setCellValueFactory(new PropertyValueFactory<>("deleteBy"));
        clmReason.setCellValueFactory(new PropertyValueFactory<>("reason"));
    }

    private void otherVariableActions() {

        detailAutoFill();

        btnRefresh.setOnAction(event -> refresh());

        // This listener is attached to the end picker only while a start date exists, so choosing
        // an end date alone never runs a query.
        InvalidationListener dpkEndDateListener = observable -> refresh();

        ChangeListener<LocalDate> dpkStartDateListener = (observable, oldValue, newValue) -> {

            // A start change queries only once the end date is also set.
            if (dpkEndDate.getValue() != null) {
                refresh();
            }

            // Clearing the start date detaches the end listener before nulling the end date, so
            // that reset adds no extra refresh.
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

        InvalidationListener cbxSearchRecordListener = observable -> {

            searchRecord.checkComboBoxVal();

            // The custom choice does not refresh by itself; the date-picker listeners run the
            // query once the range is chosen.
            if (!cbxSearchRecord.getSelectionModel().getSelectedItem().equals(hTrans.trans("custom"))) {
                refresh();
            }
        };
        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

        // Resets every filter with its listener detached, so the reset ends in a single refresh.
        // The combo and start-date listeners are reattached, but the end-date listener stays off
        // until a new start date adds it.
        btnClose.setOnAction(event -> {
            cbxSearchRecord.valueProperty().removeListener(cbxSearchRecordListener);
            searchRecord.setDefaultCriteria();
            searchRecord.checkComboBoxVal();
            cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

            dpkStartDate.valueProperty().removeListener(dpkStartDateListener);
            dpkStartDate.setValue(null);
            dpkStartDate.valueProperty().addListener(dpkStartDateListener);

            if (!Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), (hTrans.trans("custom")))) {
                dpkStartDate.setVisible(false);
            }

            dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
            dpkEndDate.setValue(null);
            dpkEndDate.setDisable(true);

            txtDetails.clear();

            refresh();
        });

    }

}
