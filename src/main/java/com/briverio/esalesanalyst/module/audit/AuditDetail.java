/*
 * Shows the audit list screen: a filter bar (search period, start and end date, select-all), a
 * table of audits read from tbl_audit, and buttons that open the insert form, an audit's detail
 * view or reports. The constructor builds the layout and then calls load(), which wires every
 * handler and fills the table through refresh() and getAuditList(). Child views are stacked onto
 * the root StackPane above a shaded back pane that is made visible when they open. The ticked "not
 * in audit" boxes are tracked by audit id in selectedAuditIds, so ticks survive each reload of the
 * table.
 */
package com.briverio.esalesanalyst.module.audit;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.LineNumbersCellFactory;
import com.briverio.esalesanalyst.helper.LoadingBar;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.SearchRecord;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.table.TableSettingsManager;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.audit.insert.AuditInsert;
import com.briverio.esalesanalyst.module.audit.overall.AuditOverAllDetail;
import com.briverio.esalesanalyst.setting.Setting;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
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

public class AuditDetail {

    private final StackPane view;

    private Pane pane;
    private VBox vbxMain;
    private Label lblHeader;
    private HBox hbxRight;
    public JFXButton btnAdd;
    private JFXButton btnReport, btnProductsNotInAudit, btnRefresh, btnHideShow;
    private Pane content;
    private JFXButton btnClose;
    private JFXComboBox<String> cbxSearchRecord;
    private JFXCheckBox chkSelectAll;
    private Pane empty;
    private JFXDatePicker dpkStartDate, dpkEndDate;
    private TableView<AuditDetailModel> tblAudit;
    private TableColumn<AuditDetailModel, Integer> clmSrNo;
    private TableColumn<AuditDetailModel, ObjectProperty<LocalDate>> clmDate;
    private TableColumn<AuditDetailModel, String> clmAuditId, clmDescription;
    private TableColumn<AuditDetailModel, JFXCheckBox> clmNotInAudit;

    private final Model model;
    private final SearchRecord searchRecord;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    // Ids of the ticked audits, kept across table reloads
    private final Set<Integer> selectedAuditIds = new HashSet<>();

    /**
     * Helper objects are created before initUI, because initUI and the handlers it installs use
     * all of them.
     */
    public AuditDetail(Model model) {
        this.model = model;
        searchRecord = new SearchRecord(model);
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new DbConnection(model);
        view = new StackPane();
        initUI(view);
    }

    private void initUI(StackPane view) {

        view.getStyleClass().add("form-root");

        vbxMain = new VBox();
        vbxMain.getStyleClass().add("view-form");

        // Every visible text goes through hTrans using a key, so labels follow the translation
        // tables.
        lblHeader = new Label(hTrans.trans("audit_detail"));

        hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);

        btnAdd = new JFXButton(hTrans.trans("add"));
        btnReport = new JFXButton(hTrans.trans("report"));
        btnProductsNotInAudit = new JFXButton(hTrans.trans("products_not_in_audit"));
        btnRefresh = new JFXButton(hTrans.trans("refresh"));
        // The arrow shows the filter bar's state: up while it is shown, down while it is hidden
        // (see load()).
        btnHideShow = new JFXButton("˄");
        hbxRight.getChildren().addAll(btnAdd, btnReport, btnProductsNotInAudit, btnRefresh, btnHideShow);

        btnClose = new JFXButton("X");

        cbxSearchRecord = searchRecord.getComboBoxCriteria();
        dpkStartDate = searchRecord.getStartDateCriteria();
        dpkEndDate = searchRecord.getEndDateCriteria();

        chkSelectAll = new JFXCheckBox();
        chkSelectAll.setText(hTrans.trans("select_all"));

        empty = new Pane();
        HBox.setHgrow(empty, Priority.ALWAYS);

        tblAudit = new TableView<>();
        tblAudit.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblAudit.setTableMenuButtonVisible(true);
        tblAudit.setMinHeight(190);
        tblAudit.setPrefWidth(1000);
        VBox.setVgrow(tblAudit, Priority.ALWAYS);
        clmSrNo = new TableColumn<>(hTrans.trans("serial"));
        clmDate = new TableColumn<>(hTrans.trans("date"));
        clmAuditId = new TableColumn<>(hTrans.trans("audit_name"));
        clmDescription = new TableColumn<>(hTrans.trans("description"));
        clmNotInAudit = new TableColumn<>(hTrans.trans("not_in_audit"));
        new TableSettingsManager(model).initialize(tblAudit, "tblAudit",
                Arrays.asList(clmSrNo, clmDate, clmAuditId, clmDescription, clmNotInAudit),
                Arrays.asList(clmAuditId, clmDescription));


        // On desktop the layout is built once. The hide/show button is hidden, and binding managed
        // to visible means it takes no space in the header.
        if (Setting.DESKTOP_RUN()) {

            btnHideShow.setVisible(false);
            btnHideShow.managedProperty().bind(btnHideShow.visibleProperty());

            HBox hbxHeader = new HBox();
            hbxHeader.getStyleClass().add("header");
            hbxHeader.getChildren().addAll(lblHeader, hbxRight);

            content = new HBox();
            content.getStyleClass().add("hbx-content");
            content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate,
                    dpkEndDate, empty, chkSelectAll);

            vbxMain.getChildren().addAll(hbxHeader, content, tblAudit);
        } else {

            // On other platforms the layout is rebuilt on each orientation change. The first
            // callback gives a single filter row like the desktop one; the second stacks the
            // search box, select-all and close on one row and the two date pickers on another.
            PlatformSpecific.runOnOrientationChanged(() -> {

                // The children are cleared first because the same lblHeader, hbxRight, filter
                // controls and table are moved into new containers, and a node cannot sit in two
                // parents.
                vbxMain.getChildren().clear();

                HBox hbxHeader = new HBox();
                hbxHeader.getStyleClass().add("header");
                hbxHeader.getChildren().addAll(lblHeader, hbxRight);

                content = new HBox();
                content.getStyleClass().add("hbx-content");
                content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate,
                        dpkEndDate, empty, chkSelectAll);

                vbxMain.getChildren().addAll(hbxHeader, content, tblAudit);
            }, () -> {

                vbxMain.getChildren().clear();

                VBox hbxHeader = new VBox();
                hbxHeader.getStyleClass().add("header");
                hbxHeader.getChildren().addAll(lblHeader, hbxRight);

                content = new VBox();
                content.getStyleClass().add("hbx-content");

                HBox hbxButtons = new HBox();
                hbxButtons.getStyleClass().addAll("field-spacing", "center-field");
                HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);
                hbxButtons.getChildren().addAll(cbxSearchRecord, chkSelectAll, btnClose);
                HBox hbxDatePicker = new HBox();
                hbxDatePicker.getStyleClass().addAll("field-spacing", "center-field");
                HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                // The date row takes no space while the start date picker is hidden.
                hbxDatePicker.managedProperty().bind(dpkStartDate.visibleProperty());
                hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);
                content.getChildren().addAll(hbxButtons, hbxDatePicker);

                vbxMain.getChildren().addAll(hbxHeader, content, tblAudit);
            });

            if (Setting.ANDROID_RUN()) {

                // Unmanaged, the Add button is left out of the header's layout on Android.
                btnAdd.setManaged(false);
            }
        }

        // Back pane stacked above vbxMain; it is made visible whenever an insert or detail view is
        // opened over this screen.
        pane = new Pane();
        pane.setVisible(false);
        pane.getStyleClass().add("back-pane");

        view.getChildren().addAll(vbxMain, pane);

        // load() runs after all controls exist, since its handlers and the first refresh() use the
        // table, the pickers and content.
        load();

        hView.getUserPermissions(view, content, null, tblAudit,
                btnAdd, null, null, btnReport, btnRefresh, 0);
    }

    public StackPane getView() {
        return view;
    }

    private void load() {

        // Binding managed to visible lets the table take the space that the filter bar frees when
        // it is hidden.
        btnHideShow.setOnAction(event -> {
            content.managedProperty().bind(content.visibleProperty());
            if (content.isVisible()) {
                content.setVisible(false);
                btnHideShow.setText("˅");
            } else {
                content.setVisible(true);
                btnHideShow.setText("˄");
            }
        });

        // Listeners are registered before the first refresh. The table columns get their factories
        // only after the items are set.
        otherVariableAction();

        refresh();

        cellFactory();

        btnRefresh.setOnAction(event -> refresh());

        btnReport.setOnAction(event -> reportGenerate());

        btnProductsNotInAudit.setOnAction(event -> productsNotInAuditReportGenerate());

        hView.buttonShortcut(null, null, null, null, null, null);
    }

    /**
     * Wires the Add button, double-click on a row, the select-all box, the date pickers and the
     * search combo box.
     */
    private void otherVariableAction() {

        btnAdd.setOnAction(event -> {
            pane.setVisible(true);
            AuditInsert auditInsert = new AuditInsert(model);
            view.getChildren().add(auditInsert.getView());
            // The child gets the root and the back pane so that it can work with this screen's
            // stack.
            auditInsert.root = view;
            auditInsert.pane = pane;
            // The shared model is given this screen's refresh button.
            model.setBtnRefresh(btnRefresh);
        });

        tblAudit.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                // This local list hides the model field, which is why the view below is built with
                // this.model.
                ObservableList<AuditDetailModel> model = tblAudit.getSelectionModel().getSelectedItems();
                if (model.isEmpty()) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("no_row_selected"));
                } else {
                    pane.setVisible(true);
                    AuditOverAllDetail auditOverAllDetail = new AuditOverAllDetail(this.model);
                    view.getChildren().add(auditOverAllDetail.getView());
                    auditOverAllDetail.root = view;
                    auditOverAllDetail.pane = pane;
                    // The table's selection is single-row by default, so the loop runs once. With
                    // more selected rows, the last one sets the header and auditId.
                    for (AuditDetailModel item : model) {
                        auditOverAllDetail.lblHeader.setText(hTrans.trans("audit_details") + ": " + item.getAuditId());
                        // This reverses the "Audit-" prefix added in getAuditList, e.g. "Audit-42"
                        // becomes 42. Any change to that label format must be mirrored here, or
                        // parseInt throws.
                        auditOverAllDetail.auditId = Integer.parseInt(item.getAuditId().replace("Audit-", ""));
                    }
                }
            }
        });

        // End-date changes trigger a reload only while this listener is attached, which is while a
        // start date is set.
        InvalidationListener dpkEndDateListener = observable -> refresh();
        ChangeListener<LocalDate> dpkStartDateListener = (observable, oldValue, newValue) -> {
            // The table is reloaded on a start-date change only when an end date is already
            // chosen.
            if (dpkEndDate.getValue() != null) {
                refresh();
            }
            if (newValue != null) {
                dpkEndDate.setDisable(false);
                dpkEndDate.valueProperty().addListener(dpkEndDateListener);
            } else {
                // The listener is removed before the end date is cleared, so clearing it does not
                // start an extra reload.
                dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
                dpkEndDate.setValue(null);
                dpkEndDate.setDisable(true);
            }
        };

        chkSelectAll.selectedProperty().addListener((observable, oldValue, newValue) -> {
            // Each row's checkbox is set to match. Each row checkbox listener then adds or removes
            // that row's id in selectedAuditIds.
            for (AuditDetailModel model : tblAudit.getItems()) {
                model.getChkSelectAll().setSelected(newValue);
            }
            chkSelectAll.selectedProperty().addListener((obs, oldVal, newVal) -> {
                for (AuditDetailModel model : tblAudit.getItems()) {
                    model.getChkSelectAll().setSelected(newVal);
                    if (newVal) {
                        selectedAuditIds.add(model.getId());
                    } else {
                        selectedAuditIds.remove(model.getId());
                    }
                }
            });
        });

        dpkStartDate.valueProperty().addListener(dpkStartDateListener);

        // checkComboBoxVal runs before the check. Choosing "custom" does not reload; the table
        // waits for the date pickers instead.
        InvalidationListener cbxSearchRecordListener = observable -> {
            searchRecord.checkComboBoxVal();
            if (!cbxSearchRecord.getSelectionModel().getSelectedItem().equals(hTrans.trans("custom"))) {
                refresh();
            }
        };

        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);
    }

    /**
     * Rebuilds the items from the database and selects the same row index again. For example,
     * index 3 stays selected, even if a different audit is now in that position after filtering.
     */
    private void refresh() {
        ObservableList<AuditDetailModel> auditList = getAuditList();
        Func fn = new Func(model);
        int tableRow = tblAudit.getSelectionModel().getSelectedIndex();
        tblAudit.setItems(auditList);
        fn.selectTableRow(tblAudit, tableRow);
    }

    /**
     * Builds one row per tbl_audit record within the chosen date range, ordered by id. On an
     * SQLException the error is logged and the rows read so far are returned, so the table is left
     * partly filled or empty.
     */
    private ObservableList<AuditDetailModel> getAuditList() {
        ObservableList<AuditDetailModel> list = FXCollections.observableArrayList();
        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {
            String query = "SELECT * FROM tbl_audit"
                    + searchRecord.getDateCriteriaW("date")
                    + "ORDER BY id";
            ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {

                int id = rs.getInt("id");
                // The label shown to users is built from the id, so id 42 becomes "Audit-42". The
                // double-click handler parses this format back.
                String auditId = "Audit-" + rs.getInt("id");
                LocalDate date = sql.getDateFormat(rs, "date");
                String description = rs.getString("description");

                JFXCheckBox checkBox = new JFXCheckBox();
                // A fresh checkbox is made on each reload, and its state comes from
                // selectedAuditIds. This is how ticks survive a refresh or a change of filter.
                checkBox.setSelected(selectedAuditIds.contains(id));
                // Ticking or unticking the box keeps selectedAuditIds in step with it, whether the
                // user clicks it or select-all changes it.
                checkBox.selectedProperty().addListener((obs, oldVal, newVal) -> {
                    if (newVal) {
                        selectedAuditIds.add(id);
                    } else {
                        selectedAuditIds.remove(id);
                    }
                });

                AuditDetailModel auditDetailModel = new AuditDetailModel(id, auditId, date, description, checkBox);

                list.add(auditDetailModel);
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * PropertyValueFactory finds values by name: "auditId" calls getAuditId(), "date" uses
     * dateProperty(), and "chkSelectAll" returns the checkbox node itself, so the column shows a
     * live box. If a getter is renamed, its column shows nothing.
     */
    private void cellFactory() {

        // The serial column has no value factory. LineNumbersCellFactory supplies the row numbers.
        clmSrNo.setCellFactory(new LineNumbersCellFactory<>());
        clmAuditId.setCellValueFactory(new PropertyValueFactory<>("auditId"));
        clmDate.setCellValueFactory(new PropertyValueFactory<>("date"));
        clmDescription.setCellValueFactory(new PropertyValueFactory<>("description"));
        clmNotInAudit.setCellValueFactory(new PropertyValueFactory<>("chkSelectAll"));
    }

    /**
     * A selected row is required, but only as a check. The report is given the whole table and the
     * current filter controls.
     */
    private void reportGenerate() {
        AuditDetailModel model = tblAudit.getSelectionModel().getSelectedItem();
        if (model == null) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_report"), hTrans.trans("no_row_selected"));
        } else {
            LoadingBar loadingBar = new LoadingBar(this.model);
            view.getChildren().add(loadingBar.getView());
            // The report runs inside the loading bar's task, and the bar's view is added to the
            // stack first.
            loadingBar.task(view, () -> {
                AuditDetailReport reports = new AuditDetailReport(this.model, tblAudit, cbxSearchRecord, dpkStartDate, dpkEndDate);
                reports.reportGenerate();
            });
        }
    }

    /**
     * It needs a selected row in the same way as reportGenerate, then passes the whole table to
     * ProductsNotInAuditReport.
     */
    private void productsNotInAuditReportGenerate() {
        AuditDetailModel model = tblAudit.getSelectionModel().getSelectedItem();
        if (model == null) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_report"), hTrans.trans("no_row_selected"));
        } else {
            LoadingBar loadingBar = new LoadingBar(this.model);
            view.getChildren().add(loadingBar.getView());
            loadingBar.task(view, () -> {
                ProductsNotInAuditReport reports = new ProductsNotInAuditReport(this.model, tblAudit);
                reports.reportGenerate();
            });
        }
    }
}
