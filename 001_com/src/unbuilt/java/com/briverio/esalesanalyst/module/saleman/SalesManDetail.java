/*
 * Shows a read-only table of sales records from vew_salesman, filtered by a salesman name and by
 * the date criteria held in SearchRecord. initUI builds the layout: a fixed row when
 * Setting.DESKTOP_RUN is set, otherwise boxes that the orientation callbacks rebuild. It then
 * applies user permissions and calls load. load installs the column cell factories, does a first
 * refresh, and then attaches the filter listeners in otherVariableAction. Every filter change,
 * whether name autocomplete, a date picker, the criteria combo box or the clear button, ends in
 * refresh, which re-runs the query and restores the selected row index.
 */
package com.briverio.esalesanalyst.module.saleman;

import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.SearchRecord;
import com.briverio.esalesanalyst.helper.TableValueFormatter;
import com.briverio.esalesanalyst.helper.TableViewSerialNo;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.setting.Setting;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.InvalidationListener;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class SalesManDetail {

    private final StackPane view;
    private VBox vbxMain;
    private Pane hbxHeader;
    private Label lblHeader;
    private Pane hbxContent;
    private HBox hbxButtons, hbxDatePicker;
    private JFXButton btnClose;
    /**
     * The combo box and both date pickers are obtained from searchRecord, so the date clause it
     * builds in getSalesManList reflects their current values.
     */
    private JFXComboBox cbxSearchRecord;
    private JFXDatePicker dpkStartDate, dpkEndDate;
    public JFXTextField txtSearchName;

    @SuppressWarnings("RedundantRawtypeArguments")
    private TableView<SalesManModel> tblSalesman;
    @SuppressWarnings("RedundantRawtypeArguments")
    private TableColumn clmSerial, clmInvoice, clmDate, clmName, clmItem, clmInvoiceTotal;

    private Model model;
    private SearchRecord searchRecord;
    private View hView;
    private Trans hTrans;
    private Connection dbCon;

    @SuppressWarnings("ResultOfObjectAllocationIgnored")
    public SalesManDetail(Model model) {

        this.model = model;
        searchRecord = new SearchRecord(model);
        hView = new View(model);
        hTrans = new Trans(model);
        dbCon = new Connection(model);

        initUI(view = new StackPane());
    }

    private void initUI(StackPane view) {

        vbxMain = new VBox(10);

        // On desktop the header and content are horizontal boxes; on other platforms they start as
        // vertical boxes, and two extra centred rows group the buttons and the date pickers.
        if (Setting.DESKTOP_RUN) {
            hbxHeader = new HBox();
            hbxContent = new HBox();
        } else {
            vbxMain.getStyleClass().add("view-form");
            hbxHeader = new VBox();
            hbxContent = new VBox(15);
            hbxButtons = new HBox(10);
            hbxDatePicker = new HBox(10);
            hbxButtons.setStyle("-fx-alignment:center;");
            hbxDatePicker.setStyle("-fx-alignment:center;");
        }

        btnClose = new JFXButton("X");
        // The controls belong to searchRecord, which supplies ready-made instances rather than
        // building new ones here.
        cbxSearchRecord = searchRecord.getComboBoxCriteria();
        dpkStartDate = searchRecord.getStartDateCriteria();
        dpkStartDate.getStyleClass().add("startDate");
        dpkEndDate = searchRecord.getEndDateCriteria();
        dpkEndDate.getStyleClass().add("endDate");
        txtSearchName = new JFXTextField();
        txtSearchName.setId("name");

        tblSalesman = new TableView<>();
        lblHeader = new Label(hTrans.trans("sales_man_details"));
        clmSerial = new TableColumn(hTrans.trans("serial"));
        clmInvoice = new TableColumn(hTrans.trans("invoice_no"));
        clmDate = new TableColumn(hTrans.trans("date"));
        clmName = new TableColumn(hTrans.trans("name"));
        clmItem = new TableColumn(hTrans.trans("total_products"));
        clmInvoiceTotal = new TableColumn(hTrans.trans("invoice_total"));
        txtSearchName.setPromptText(hTrans.trans("sales_man"));

        tblSalesman.setPlaceholder(new Label(hTrans.trans("no_content")));

        if ("Urdu".equals(model.getLanguageName())) {
            hbxHeader.getStyleClass().add("header-ur");
        } else {
            hbxHeader.getStyleClass().add("header");
        }

        view.setStyle("-fx-background-color: #DBE0E7");
        vbxMain.setPadding(new Insets(20));
        hbxHeader.getChildren().addAll(lblHeader);
        hbxContent.getStyleClass().add("hbx-content");
        tblSalesman.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblSalesman, Priority.ALWAYS);

        tblSalesman.getColumns().addAll(clmSerial, clmInvoice, clmDate, clmName, clmItem, clmInvoiceTotal);

        if (Setting.DESKTOP_RUN) {
            hbxContent.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtSearchName);

            vbxMain.getChildren().addAll(hbxHeader, hbxContent, tblSalesman);
        } else {
            // Each callback clears the grouping rows and vbxMain and then rebuilds hbxHeader and
            // hbxContent, because the same controls move between containers. The first callback
            // arranges them in horizontal boxes. The second uses vertical boxes with the pickers
            // and combo box set to grow across the width and the close button placed after the
            // combo box.
            PlatformSpecific.runOnOrientationChanged(
                    () -> {
                        hbxDatePicker.getChildren().clear();
                        hbxButtons.getChildren().clear();
                        vbxMain.getChildren().clear();
                        hbxHeader = new HBox();
                        hbxContent = new HBox(15);

                        hbxHeader.getStyleClass().add("header");
                        hbxContent.getStyleClass().add("hbx-content");
                        hbxHeader.getChildren().addAll(lblHeader);
                        hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);
                        hbxButtons.getChildren().addAll(btnClose, cbxSearchRecord);
                        hbxContent.getChildren().addAll(hbxButtons, hbxDatePicker, txtSearchName);

                        vbxMain.getChildren().addAll(hbxHeader, hbxContent, tblSalesman);
                    },
                    () -> {
                        hbxDatePicker.getChildren().clear();
                        hbxButtons.getChildren().clear();
                        vbxMain.getChildren().clear();
                        hbxHeader = new VBox();
                        hbxContent = new VBox(15);

                        HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                        HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                        HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);
                        hbxHeader.getStyleClass().add("header");
                        hbxContent.getStyleClass().add("hbx-content");
                        hbxHeader.getChildren().addAll(lblHeader);
                        hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);
                        hbxButtons.getChildren().addAll(cbxSearchRecord, btnClose);
                        hbxContent.getChildren().addAll(hbxButtons, hbxDatePicker, txtSearchName);

                        vbxMain.getChildren().addAll(hbxHeader, hbxContent, tblSalesman);
                        // Binding managed to the start picker's visibility means that when the
                        // close button hides that picker, the date row takes no layout space.
                        hbxDatePicker.managedProperty().bind(dpkStartDate.visibleProperty());
                    });
        }

        view.getChildren().addAll(vbxMain);
        // Hands the content box, table and close button to the permission helper together with the
        // numeric code given here.
        hView.getUserPermissions(view, hbxContent, tblSalesman, null, null, null, null, btnClose, 14);
        load();
    }

    public StackPane getView() {
        return view;
    }

    /**
     * Remembers the selected index, which is -1 when nothing is selected, replaces the whole item
     * list with fresh query results, and then asks Func to reselect the same position rather than
     * the same record.
     */
    private void refresh() {

        Func fn = new Func(model);

        int tableRow;
        tableRow = tblSalesman.getSelectionModel().getSelectedIndex();

        ObservableList<SalesManModel> list = getSalesManList();
        tblSalesman.setItems(list);

        fn.selectTableRow(tblSalesman, tableRow);
    }

    /**
     * Returns one SalesManModel per matching row, ordered by id. If a SQLException occurs, the
     * exception is logged and the rows collected before it are returned, so the list may be empty
     * or partial.
     */
    @SuppressWarnings("UseSpecificCatch")
    private ObservableList<SalesManModel> getSalesManList() {

        ObservableList<SalesManModel> list = FXCollections.observableArrayList();
        try (java.sql.Connection con = dbCon.getConnection()) {
            SQL sql = new SQL(model);

            String query = "";

            // The name filter is a LIKE fragment built from txtSearchName, and the date clause
            // comes from searchRecord for the "date" column. The query is built by plain
            // concatenation, so it relies on those fragments supplying their own spacing.
            query = "SELECT * FROM vew_salesman WHERE sales_man LIKE" + sql.getLString(txtSearchName)
                    + searchRecord.getDateCriteria("date") + "ORDER BY id";

            ResultSet rs = dbCon.csExecuteQuery(con, query);

            while (rs.next()) {
                int id;
                LocalDate date;
                String name;
                double invoiceTotal;
                String item;

                id = rs.getInt("id");
                date = sql.getDateFormat(rs, "date");
                name = rs.getString("sales_man");
                item = rs.getString("items");
                invoiceTotal = rs.getDouble("payable");

                // The row's id is passed as the model's first constructor argument, which the
                // invoice column reads.
                SalesManModel salesManModel = new SalesManModel(id, date, name, item, invoiceTotal);

                list.add(salesManModel);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return list;
    }

    /**
     * The serial column numbers rows by their display position, not by any stored value. The other
     * columns bind to SalesManModel properties by name, so those strings must match its getters.
     * The formatter then sets how dates and amounts are displayed.
     */
    @SuppressWarnings("unchecked")
    private void cellFactory() {

        TableViewSerialNo views = new TableViewSerialNo();
        TableValueFormatter formatter = new TableValueFormatter();

        clmSerial.setCellFactory(views.new LineNumbersCellFactory());

        clmInvoice.setCellValueFactory(new PropertyValueFactory<>("invoiceNumber"));
        clmDate.setCellValueFactory(new PropertyValueFactory<>("date"));
        formatter.getClmReturnValueDate(clmDate);
        clmName.setCellValueFactory(new PropertyValueFactory<>("name"));
        clmItem.setCellValueFactory(new PropertyValueFactory<>("item"));
        clmInvoiceTotal.setCellValueFactory(new PropertyValueFactory<>("invoiceTotal"));
        formatter.getClmReturnValueAmount(clmInvoiceTotal);
    }

    /**
     * Loads every distinct salesman name once, when the listeners are set up, and passes refresh
     * to setAutoList as its callback. Names added later only appear after the view is rebuilt.
     */
    private void salesmanAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {

            ArrayList<String> list = new ArrayList<>();

            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(sales_man) FROM vew_salesman");

            while (rs.next()) {
                list.add(rs.getString("sales_man"));
            }

            sql.setAutoList(txtSearchName, list, null, this::refresh);

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void load() {

        // Cell factories come first so the initial refresh renders with the formatters. The
        // listeners are attached afterwards so that setup does not trigger extra reloads.
        cellFactory();
        refresh();
        otherVariableAction();

        Func fn = new Func(model);
        fn.getTForRead(tblSalesman, "tblSalesMan");
        fn.getTForWrite(tblSalesman, "tblSalesMan");
        // All-null arguments clear the keyboard shortcuts, because this view has no save or close
        // shortcut of its own.
        hView.buttonShortcut(null, null, null, null, null, null);
    }

    private void otherVariableAction() {
        salesmanAutoFill();

        // Attached to the end picker only while a start date is set, so choosing an end date alone
        // never reloads.
        InvalidationListener dpkEndDateListener = observable -> refresh();

        // Reloads immediately only when an end date is already chosen. A non-null start then
        // enables the end picker and listens to it. Clearing the start first reloads with the old
        // end date, then detaches the end listener before clearing the end date, so that reset
        // does not cause a second reload.
        ChangeListener dpkStartDateListener = (ChangeListener<LocalDate>) (ov, oldValue, newValue) -> {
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

        // Lets searchRecord update the date controls for the newly chosen criterion before the
        // table reloads.
        InvalidationListener cbxSearchRecordListener = observable -> {
            searchRecord.checkComboBoxVal();
            refresh();
        };
        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

        // Resets every filter. Each listener is detached around its own programmatic change, so
        // the resets don't each trigger a reload and a single refresh runs at the end.
        btnClose.setOnAction(event -> {
            cbxSearchRecord.valueProperty().removeListener(cbxSearchRecordListener);
            searchRecord.setDefaultCriteria();
            searchRecord.checkComboBoxVal();
            cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

            dpkStartDate.valueProperty().removeListener(dpkStartDateListener);
            dpkStartDate.setValue(null);
            dpkStartDate.valueProperty().addListener(dpkStartDateListener);

            // The start picker stays visible only when the default criterion restored above is the
            // translated "custom" entry.
            if (cbxSearchRecord.getSelectionModel().getSelectedItem() != hTrans.trans("custom")) {
                dpkStartDate.setVisible(false);
            }
            // Leaves the end picker empty and disabled, which is the same state the start listener
            // produces when no start date is set.
            dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
            dpkEndDate.setValue(null);
            dpkEndDate.setDisable(true);

            txtSearchName.clear();
            refresh();
        });
    }

}
