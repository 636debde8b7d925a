/*
 * Shows business records from tbl_buiz_info in a filterable JavaFX table and opens an edit form
 * for the selected row. The constructor creates the helpers and calls initUI, which builds the
 * header, the filter strip and the table, then calls load to wire the actions and fill the table.
 * Every filter (name text, search-record combo, start and end date pickers) ends in refresh, which
 * reruns getBusinessData and reselects the previous row index. The combo and pickers belong to
 * searchRecord, which adds the date clause to each query from its own state.
 */
package com.briverio.esalesanalyst.module.view_business_info;

import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.db.server.estore.ConnectionEStore;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.LineNumbersCellFactory;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.SearchRecord;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.table.TableSettingsManager;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.setting.Setting;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.InvalidationListener;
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

/**
 * The root StackPane holds vbxMain, then the overlay pane, then any edit form added later, so
 * later children draw on top of earlier ones.
 */
public class ViewBusinessDetail {

    private final StackPane view;
    private VBox vbxMain;
    /**
     * Reassigned each time the mobile layout is rebuilt, so handlers that read this field act on
     * whichever container the latest layout created.
     */
    private Pane content; //HBox on desktop and in landscape, VBox in portrait
    private JFXButton btnClose, btnEdit, btnRefresh, btnHideShow;
    private JFXComboBox<String> cbxSearchRecord;
    private JFXDatePicker dpkStartDate, dpkEndDate;
    private JFXTextField txtBusinessName;
    private TableView<ViewBusinessModel> tblViewBusinessDetail;
    private TableColumn<ViewBusinessModel, Integer> clmSerial;
    private TableColumn<ViewBusinessModel, String> clmBusinessName;
    private TableColumn<ViewBusinessModel, String> clmContact;
    private TableColumn<ViewBusinessModel, String> clmAddress;
    private TableColumn<ViewBusinessModel, String> clmBusinessType;
    private TableColumn<ViewBusinessModel, String> clmDescription;
    private TableColumn<ViewBusinessModel, LocalDate> clmStartingDate;
    private TableColumn<ViewBusinessModel, LocalDate> clmExpiryDate;
    private TableColumn<ViewBusinessModel, String> clmExpiryStatus;
    private final Model model;
    private final SearchRecord searchRecord;
    private final View hView;
    private final Trans hTrans;
    private final DbConnection dbCon;
    private final ConnectionEStore dbConEStore;
    private final Alerts alerts;
    /**
     * Package-private and handed to the edit form, which receives it as its overlay.
     */
    Pane pane;

    /**
     * Everything is built during construction: initUI ends by calling load, so the database is
     * queried before getView is first called.
     */
    public ViewBusinessDetail(Model model) {
        this.model = model;
        searchRecord = new SearchRecord(model);
        hView = new View(model);
        hTrans = new Trans(model);
        dbCon = new DbConnection(model);
        dbConEStore = new ConnectionEStore(model);
        alerts = new Alerts(model);
        view = new StackPane();
        initUI(view);
    }

    private void initUI(StackPane view) {

        view.getStyleClass().add("form-root");

        vbxMain = new VBox();
        vbxMain.getStyleClass().add("view-form");

        //header
        Label lblHeader = new Label(hTrans.trans("view_business_info"));
        HBox hbxRight = new HBox();
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        hbxRight.getStyleClass().add("hbxRight");
        //edit btn
        btnEdit = new JFXButton(hTrans.trans("edit"));
        //refresh
        btnRefresh = new JFXButton(hTrans.trans("refresh"));
        // The up arrow means the filter strip is showing; the hide/show handler swaps it for a
        // down arrow when the strip is hidden.
        btnHideShow = new JFXButton("˄");
        hbxRight.getChildren().addAll(btnEdit, btnRefresh, btnHideShow);

        //content
        btnClose = new JFXButton("X");
        // The combo and date pickers come from searchRecord instead of being created here, so its
        // criteria methods and this screen work on the same controls.
        cbxSearchRecord = searchRecord.getComboBoxCriteria();
        dpkStartDate = searchRecord.getStartDateCriteria();
        dpkEndDate = searchRecord.getEndDateCriteria();
        txtBusinessName = new JFXTextField();
        txtBusinessName.setPromptText(hTrans.trans("by_business_name"));
        txtBusinessName.setId("description");

        //table
        tblViewBusinessDetail = new TableView<>();
        tblViewBusinessDetail.setPlaceholder(new Label(hTrans.trans("no_content")));
        // Keeps at least 190 px of table visible when the stacked portrait filters take up
        // vertical space.
        tblViewBusinessDetail.setMinHeight(190);
        tblViewBusinessDetail.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblViewBusinessDetail, Priority.ALWAYS);
        //columns
        clmSerial = new TableColumn<>(hTrans.trans("serial"));
        clmBusinessName = new TableColumn<>(hTrans.trans("business_name"));
        clmContact = new TableColumn<>(hTrans.trans("contact_no"));
        clmAddress = new TableColumn<>(hTrans.trans("address"));
        clmBusinessType = new TableColumn<>(hTrans.trans("business_type"));
        clmDescription = new TableColumn<>(hTrans.trans("description"));
        clmStartingDate = new TableColumn<>(hTrans.trans("starting_date"));
        clmExpiryDate = new TableColumn<>(hTrans.trans("expiry_date"));
        clmExpiryStatus = new TableColumn<>(hTrans.trans("expiry_status"));

        TableSettingsManager tms = new TableSettingsManager(model);
        // The second list leaves out clmSerial, the only column with no model property behind it.
        tms.initialize(tblViewBusinessDetail, "tblViewBusinessDetail", Arrays.asList(clmSerial, clmBusinessName, clmContact, clmAddress,
                clmBusinessType, clmDescription, clmStartingDate, clmExpiryDate, clmExpiryStatus),
                Arrays.asList(clmBusinessName, clmContact, clmAddress, clmBusinessType, clmDescription, clmStartingDate, clmExpiryDate, clmExpiryStatus));

        //runtime
        if (Setting.DESKTOP_RUN()) {
            //hide hide-show button
            btnHideShow.setVisible(false);
            // Binding managed to visible takes the hidden button out of layout, so it leaves no
            // empty gap in the header.
            btnHideShow.managedProperty().bind(btnHideShow.visibleProperty());

            HBox hbxHeader = new HBox();
            hbxHeader.getStyleClass().add("header");
            hbxHeader.getChildren().addAll(lblHeader, hbxRight);
            //content
            content = new HBox();
            content.getStyleClass().add("hbx-content");
            content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate,
                    txtBusinessName);

            vbxMain.getChildren().addAll(hbxHeader, content, tblViewBusinessDetail);
        } else {
            // The first runnable builds the landscape layout with an HBox strip and the second the
            // portrait layout with a VBox strip; both reuse the same controls and only recreate
            // the containers around them.
            PlatformSpecific.runOnOrientationChanged(() -> {
                // Without clearing, the previous header and content containers would stay in
                // vbxMain beside the new ones.
                vbxMain.getChildren().clear();

                HBox hbxHeader = new HBox();
                hbxHeader.getStyleClass().add("header");
                hbxHeader.getChildren().addAll(lblHeader, hbxRight);

                //content
                content = new HBox();
                content.getStyleClass().add("hbx-content");
                HBox hbxButtons = new HBox();
                hbxButtons.getStyleClass().add("field-spacing");
                hbxButtons.getChildren().addAll(btnClose, cbxSearchRecord);
                HBox hbxDatePicker = new HBox();
                hbxDatePicker.getStyleClass().add("field-spacing");
                hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);
                content.getChildren().addAll(hbxButtons, hbxDatePicker, txtBusinessName);

                vbxMain.getChildren().addAll(hbxHeader, content, tblViewBusinessDetail);

            }, () -> {
                vbxMain.getChildren().clear();

                VBox hbxHeader = new VBox();
                hbxHeader.getStyleClass().add("header");
                hbxHeader.getChildren().addAll(lblHeader, hbxRight);

                //content
                content = new VBox();
                content.getStyleClass().add("hbx-content");
                // Lets the pickers and the combo stretch to share the narrow portrait width within
                // their rows.
                HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);
                HBox hbxButtons = new HBox();
                hbxButtons.getStyleClass().add("field-spacing");
                // In portrait the combo comes first and the close button last, the reverse of the
                // landscape order.
                hbxButtons.getChildren().addAll(cbxSearchRecord, btnClose);
                HBox hbxDatePicker = new HBox();
                hbxDatePicker.getStyleClass().add("field-spacing");
                hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);
                content.getChildren().addAll(hbxButtons, hbxDatePicker, txtBusinessName);

                vbxMain.getChildren().addAll(hbxHeader, content, tblViewBusinessDetail);

                // When btnClose hides the start picker, this binding collapses the whole date row
                // instead of leaving blank space.
                hbxDatePicker.managedProperty().bind(dpkStartDate.visibleProperty());
            });

        }
        // A dimming overlay, hidden until the edit form opens; it is added after vbxMain so it
        // covers the form once visible.
        pane = new Pane();
        pane.getStyleClass().add("back-pane");
        pane.setVisible(false); //initially
        view.getChildren().addAll(vbxMain, pane);

        //get user logged roles/permissions
        hView.getUserPermissions(view, content, tblViewBusinessDetail, null, null, null, null, btnRefresh, 14);

        // Must run after content and the controls exist, because the handlers set up in load use
        // them.
        load();
    }

    public StackPane getView() {
        return view;
    }

    private void load() {
        // Managed is bound to visible inside the handler, so a strip created by a later
        // orientation change is bound on its first toggle.
        btnHideShow.setOnAction((t) -> {
            content.managedProperty().bind(content.visibleProperty());
            if (content.isVisible()) {
                content.setVisible(false);
                btnHideShow.setText("˅");
            } else {
                content.setVisible(true);
                btnHideShow.setText("˄");
            }
        });

        //methods
        refresh();
        // Cell factories are set after the items; the table applies them to the rows it already
        // holds.
        cellFactory();
        // Listeners are attached only after the first load, so filling the table at startup
        // triggers none of them.
        otherVariableActions();
        hView.buttonShortcut(null, null, null, null, null, null);
    }

    /**
     * The selected index is read before setItems replaces the list. For example, if row 3 was
     * selected, fn.selectTableRow selects index 3 again, which may now hold a different record if
     * the filters changed.
     */
    private void refresh() {

        Func fn = new Func(model);
        int tableRow = tblViewBusinessDetail.getSelectionModel().getSelectedIndex();

        //table view
        ObservableList<ViewBusinessModel> list = getBusinessData();
        tblViewBusinessDetail.setItems(list);

        //reselect the previously selected row
        fn.selectTableRow(tblViewBusinessDetail, tableRow);
    }

    /**
     * The name filter comes from sql.getLString on the text field, and searchRecord adds the date
     * condition on the starting_date column. Rows keep database id order. On SQLException the
     * error is logged and the rows collected so far are returned, so the table shows empty or
     * partial data instead of an error.
     */
    private ObservableList<ViewBusinessModel> getBusinessData() {
        ObservableList<ViewBusinessModel> list = FXCollections.observableArrayList();
        try (Connection con = dbConEStore.getConnection()) {
            SQL sql = new SQL(model);
            String query = "SELECT buiz_name, serial_code, phone_no, address, category, description, starting_date, expiry_date, expiry_status"
                    + " FROM tbl_buiz_info"
                    + " WHERE buiz_name LIKE " + sql.getLString(txtBusinessName) + searchRecord.getDateCriteria("starting_date")
                    + " ORDER BY id";
            ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {
                String businessName = rs.getString("buiz_name");
                String serialCode = rs.getString("serial_code");
                String contact = rs.getString("phone_no");
                String address = rs.getString("address");
                String businessType = rs.getString("category");
                String description = rs.getString("description");
                // A null SQL date maps to a null LocalDate, so records with no dates still load.
                LocalDate startingDate = rs.getDate("starting_date") != null ? rs.getDate("starting_date").toLocalDate() : null;
                LocalDate expiryDate = rs.getDate("expiry_date") != null ? rs.getDate("expiry_date").toLocalDate() : null;
                String expiryStatus = rs.getString("expiry_status");
                ViewBusinessModel gateViewModel = new ViewBusinessModel(businessName, serialCode, contact, address, businessType, description, startingDate, expiryDate, expiryStatus);
                list.add(gateViewModel);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * The distinct names are read once, when otherVariableActions runs, and refresh is passed to
     * setAutoList as its callback. Names added after the screen opens are not offered until the
     * screen is built again.
     */
    private void businessNameAutoFill() {
        SQL sql = new SQL(model);
        try (Connection con = dbConEStore.getConnection()) {
            ArrayList<String> list = new ArrayList();
            ResultSet rs = dbConEStore.csExecuteQuery(con, "SELECT DISTINCT(buiz_name) FROM tbl_buiz_info");
            while (rs.next()) {
                list.add(rs.getString("buiz_name"));
            }
            sql.setAutoList(txtBusinessName, list, null, this::refresh);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void cellFactory() {
        clmSerial.setCellFactory(new LineNumbersCellFactory<>());//custom line numbers
        //column values
        clmBusinessName.setCellValueFactory(new PropertyValueFactory("businessName"));
        clmContact.setCellValueFactory(new PropertyValueFactory("contact"));
        clmAddress.setCellValueFactory(new PropertyValueFactory("address"));
        clmBusinessType.setCellValueFactory(new PropertyValueFactory("businessType"));
        clmDescription.setCellValueFactory(new PropertyValueFactory("description"));
        clmStartingDate.setCellValueFactory(new PropertyValueFactory("startingDate"));
        clmExpiryDate.setCellValueFactory(new PropertyValueFactory("expiryDate"));
        clmExpiryStatus.setCellValueFactory(new PropertyValueFactory("expiryStatus"));
    }

    private void otherVariableActions() {
        //business name autofill
        businessNameAutoFill();

        btnRefresh.setOnAction((var t) -> {
            refresh();
        });

        // The form object is created before the selection check, but it is only put on screen when
        // a row is selected.
        btnEdit.setOnAction((var event) -> {
            UpdateBusinessInfo ubi = new UpdateBusinessInfo(model);

            ViewBusinessModel select = tblViewBusinessDetail.getSelectionModel().getSelectedItem();
            if (select == null) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("no_row_selected"));
            } else {
                // The form is stacked above the overlay pane and made transparent so the dimmed
                // table shows behind it. It gets the pane and this screen's root, then each field
                // is copied from the selected row.
                view.getChildren().add(ubi.getView());
                pane.setVisible(true);
                ubi.view.setStyle("-fx-background-color:transparent");
                ubi.pane = pane;
                ubi.root = view;

                ubi.txtBusinessName.setText(select.getBusinessName());
                ubi.txtSerialKey.setText(select.getSerialCode());
                ubi.txtContactNo.setText(select.getContact());
                ubi.txtAddress.setText(select.getAddress());
                ubi.txtBusinessType.setText(select.getBusinessType());
                ubi.txtDescription.setText(select.getDescription());
                ubi.dpkStartingDate.setValue(select.getStartingDate());
                ubi.dpkExpiryDate.setValue(select.getExpiryDate());
                ubi.cbxExpiryStatus.setValue(select.getExpiryStatus());
                ubi.hbxRight.setVisible(true);

                // Stores this screen's refresh button in the shared model.
                model.setBtnRefresh(btnRefresh);
            }
        });

        //date-picker filter
        InvalidationListener dpkEndDateListener = (var observable) -> {
            refresh();
        };
        // A range needs both ends, so a new start date reloads only when an end date already
        // exists. Clearing the start date detaches the end listener first, so clearing and
        // disabling the end picker does not fire a reload.
        ChangeListener<LocalDate> dpkStartDateListener = (var observable, var oldValue, var newValue) -> {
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

        //filter choice box
        InvalidationListener cbxSearchRecordListener = (var observable) -> {
            searchRecord.checkComboBoxVal();
            if (!cbxSearchRecord.getSelectionModel().getSelectedItem().equals(hTrans.trans("custom"))) {
                refresh();
            }
        };
        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

        //close
        btnClose.setOnAction((var t) -> {
            cbxSearchRecord.valueProperty().removeListener(cbxSearchRecordListener);
            //search record combobox
            searchRecord.setDefaultCriteria();
            searchRecord.checkComboBoxVal();
            cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);
            //date picker
            dpkStartDate.valueProperty().removeListener(dpkStartDateListener);
            dpkStartDate.setValue(null); //initial value
            dpkStartDate.valueProperty().addListener(dpkStartDateListener);

            if (!Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("custom"))) {
                // Unless "custom" is still selected, hiding the start picker also collapses the
                // portrait date row through the managed binding set in initUI.
                dpkStartDate.setVisible(false);
            }
            dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
            dpkEndDate.setValue(null); //initial value
            dpkEndDate.setDisable(true);
            txtBusinessName.clear();
            refresh(); //For resetting the table
        });
    }

}
