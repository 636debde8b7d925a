/*
 * Shows the cash register as a filterable table with footer totals, and lets the user add, edit,
 * delete, report on and open the source of entries. The constructor builds the layout. load then
 * wires the handlers, and firing the refresh button reloads rows from tbl_cash_register through
 * getCashRegisterModelList, recomputes the footer through searchByDate and rebuilds the
 * description suggestions. The period combo box, date pickers, description text and summarize
 * check box all feed the same queries. The footer's cash in and cash out are summed from the rows
 * the table holds at that moment, so each handler reloads the table before it recomputes totals.
 * Child forms are stacked onto the root StackPane above a shared dimming pane.
 */
package com.briverio.esalesanalyst.module.cash;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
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
import com.briverio.esalesanalyst.module.cash.insert.CashRegisterInsert;
import com.briverio.esalesanalyst.module.delete.DeleteRemarksInsert;
import com.briverio.esalesanalyst.module.invoice.detail.overall.InvoiceOverallDetail;
import com.briverio.esalesanalyst.module.invoice.inv_return.overall.InvoiceReturnOverallDetail;
import com.briverio.esalesanalyst.module.invoice.sale_item_return.overall.ItemWiseReturnOverallDetail;
import com.briverio.esalesanalyst.module.purchase.detail.overall.PurchaseOverAllDetail;
import com.briverio.esalesanalyst.module.purchase.pur_item_return.overall.PurchaseItemReturnOverAllDetail;
import com.briverio.esalesanalyst.module.purchase.pur_return.overall.PurchaseReturnOverAllDetail;
import com.briverio.esalesanalyst.setting.Setting;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import one.jpro.platform.treeshowing.TreeShowing;

/**
 * Screen controller that owns its node tree. Callers embed it through getView; building it already
 * queries the database, because initUI loads data.
 */
public class CashRegisterDetail {

    /**
     * Root StackPane: vbxMain sits at the bottom, then the back pane, then any insert,
     * delete-remarks, detail or loading views pushed on top of it.
     */
    private final StackPane view; 
    //Main Variables
    private VBox vbxMain;
    /**
     * Typed as Pane because the mobile layouts put either an HBox or a VBox here. On desktop the
     * header is a local HBox, so this field is not set there.
     */
    private Pane hbxHeader;
    /**
     * Filter row (close button, period combo, date pickers, description, check box). btnHideShow
     * toggles its visibility, and initUI hands it to the permission helper.
     */
    private Pane content;

    /**
     * btnHideShow collapses or expands the filter row. It is hidden on desktop, where its managed
     * property follows visibility so it takes no space.
     */
    private JFXButton btnClose, btnAdd, btnEdit, btnDelete, btnReport,btnRefresh,btnHideShow;

    /**
     * These three controls come from SearchRecord, which also turns their values into the date SQL
     * criteria used by the queries below.
     */
    private JFXComboBox<String> cbxSearchRecord;
    private JFXDatePicker dpkStartDate, dpkEndDate;
    private JFXTextField txtDescription;

    //CheckBox
    private Pane hbxCheckBox;
    /**
     * When selected, the table and the suggestions switch to grouped rows keyed by a trimmed
     * description prefix. See getCashRegisterModelList.
     */
    private JFXCheckBox chkSummarizeView;

    //Table Variables
    private Label lblHeader;
    private HBox hbxRight;
    /**
     * Items are replaced wholesale on every refresh. The footer sums are computed over these
     * items, so they follow the current filters.
     */
    private TableView<CashRegisterModel> tblCashRegister;
    private TableColumn<CashRegisterModel, Integer> clmSerial;
    private TableColumn<CashRegisterModel, ObjectProperty<LocalDate>> clmDate;
    private TableColumn<CashRegisterModel, String> clmDescription;
    private TableColumn<CashRegisterModel, Double> clmPaymentIn;
    private TableColumn<CashRegisterModel, Double> clmPaymentOut;

    //Footer
    private HBox hbxFooter;
    /**
     * Footer values. searchByDate, getCashDetail, getOverallCash and calculateDescriptionWiseCash
     * each overwrite all four labels.
     */
    private Label lblOpeningCashVal, lblPaymentInVal, lblPaymentOutVal, lblClosingCashVal;

    //Back Pane
    private Pane pane;

    //Auto List
    private JFXAutoCompletePopup<String> descriptionAutoList;
 

    /**
     * Shared application model. It is handed to every helper and child form, and child forms that
     * save data receive btnRefresh through setBtnRefresh.
     */
    private final Model model;
    private final SearchRecord searchRecord;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;
 
    /**
     * Helpers are created before initUI because initUI and the load chain it starts use every one
     * of them.
     */
    public CashRegisterDetail(Model model) {
        this.hTrans = new Trans(model);
        this.model = model;
        this.searchRecord = new SearchRecord(model);
        this.hView = new View(model);
        this.alerts = new Alerts(model);
        this.dbCon = new DbConnection(model);
        this.view = new StackPane();
        initUI(view);
    }


    /**
     * Builds a desktop layout or, on other platforms, two alternative layouts chosen by
     * orientation. It then applies permissions, wires handlers and triggers the first data load.
     */
    private void initUI(StackPane view) {

        view.getStyleClass().add("form-root");

        vbxMain = new VBox();
        vbxMain.getStyleClass().add("view-form");

        lblHeader = new Label(hTrans.trans("cash_details"));

        hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);

        btnAdd = new JFXButton(hTrans.trans("in_out"));
        btnEdit = new JFXButton(hTrans.trans("edit"));
        btnDelete = new JFXButton(hTrans.trans("delete"));
        btnReport = new JFXButton(hTrans.trans("report"));
        btnRefresh = new JFXButton(hTrans.trans("refresh"));
        
        // Starts with the up-arrow glyph because the filter row starts visible; the load handler
        // swaps it for the down glyph when collapsing.
        btnHideShow = new JFXButton("˄");

        hbxRight.getChildren().addAll(btnAdd, btnEdit, btnDelete, btnReport,btnRefresh,btnHideShow);

        btnClose = new JFXButton("X");
        // The combo box and date pickers are provided already configured by SearchRecord, not
        // created here.
        cbxSearchRecord = searchRecord.getComboBoxCriteria();
        dpkStartDate = searchRecord.getStartDateCriteria();
        dpkEndDate = searchRecord.getEndDateCriteria();
        txtDescription = new JFXTextField();
        txtDescription.setPromptText(hTrans.trans("description"));
        txtDescription.setId("description");

        hbxCheckBox = new HBox();
        hbxCheckBox.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxCheckBox, Priority.ALWAYS);

        chkSummarizeView = new JFXCheckBox();
        chkSummarizeView.setText(hTrans.trans("summarize_view"));

        hbxCheckBox.getChildren().addAll(chkSummarizeView);

        tblCashRegister = new TableView<>();
        tblCashRegister.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblCashRegister.setMinHeight(190);
        tblCashRegister.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblCashRegister, Priority.ALWAYS);

        clmSerial = new TableColumn<>(hTrans.trans("serial"));
        clmDate = new TableColumn<>(hTrans.trans("date"));
        clmDescription = new TableColumn<>(hTrans.trans("description"));
        clmPaymentIn = new TableColumn<>(hTrans.trans("payment_in"));
        clmPaymentOut = new TableColumn<>(hTrans.trans("payment_out"));

        TableSettingsManager tsm = new TableSettingsManager(model);
        // The table, a key and all five columns go to TableSettingsManager; clmDescription is
        // passed separately in the second list.
        tsm.initialize(tblCashRegister, "tblCashRegister", Arrays.asList(clmSerial, clmDate, clmDescription, clmPaymentIn, clmPaymentOut),
                Arrays.asList(clmDescription));

        hbxFooter = new HBox();
        hbxFooter.getStyleClass().add("hbxFooter");
        HBox.setHgrow(hbxFooter, Priority.ALWAYS);

        Label lblOpeningCash = new Label(hTrans.trans("opening_cash_c"));
        lblOpeningCash.setMinWidth(Region.USE_PREF_SIZE);
        lblOpeningCash.getStyleClass().add("size_22");
        // The value labels start at "0" until searchByDate, called from btnRefresh.fire at the end
        // of initUI, fills them.
        lblOpeningCashVal = new Label("0");
        lblOpeningCashVal.setMinWidth(Region.USE_PREF_SIZE);
        lblOpeningCashVal.getStyleClass().add("size_22");

        Label lblPaymentIn = new Label(hTrans.trans("cash_in_c"));
        lblPaymentIn.setMinWidth(Region.USE_PREF_SIZE);
        lblPaymentIn.getStyleClass().add("size_22");
        lblPaymentInVal = new Label("0");
        lblPaymentInVal.setMinWidth(Region.USE_PREF_SIZE);
        lblPaymentInVal.getStyleClass().add("size_22");

        Label lblPaymentOut = new Label(hTrans.trans("cash_out_c"));
        lblPaymentOut.setMinWidth(Region.USE_PREF_SIZE);
        lblPaymentOut.getStyleClass().add("size_22");
        lblPaymentOutVal = new Label("0");
        lblPaymentOutVal.setMinWidth(Region.USE_PREF_SIZE);
        lblPaymentOutVal.getStyleClass().add("size_22");

        Label lblClosingCash = new Label(hTrans.trans("closing_cash_c"));
        lblClosingCash.setMinWidth(Region.USE_PREF_SIZE);
        lblClosingCash.getStyleClass().add("size_22");
        lblClosingCashVal = new Label("0");
        lblClosingCashVal.setMinWidth(Region.USE_PREF_SIZE);
        lblClosingCashVal.getStyleClass().add("size_22");

        hbxFooter.getChildren().addAll(lblOpeningCash, lblOpeningCashVal, lblPaymentIn, lblPaymentInVal, lblPaymentOut, lblPaymentOutVal, lblClosingCash, lblClosingCashVal);

        // Desktop gets a single fixed horizontal layout. Other platforms rebuild the layout each
        // time the orientation changes.
        if (Setting.DESKTOP_RUN()) {
          
            lblOpeningCash.getStyleClass().add("size_22");
            lblOpeningCashVal.getStyleClass().add("size_22");
            lblPaymentIn.getStyleClass().add("size_22");
            lblPaymentInVal.getStyleClass().add("size_22");
            lblPaymentOut.getStyleClass().add("size_22");
            lblPaymentOutVal.getStyleClass().add("size_22");
            lblClosingCash.getStyleClass().add("size_22");
            lblClosingCashVal.getStyleClass().add("size_22");

            btnHideShow.setVisible(false);
            // Binding managed to visible keeps the hidden button from reserving space in hbxRight.
            btnHideShow.managedProperty().bind(btnHideShow.visibleProperty());

            // A local HBox is used here; the hbxHeader field is only assigned in the orientation
            // callbacks.
            HBox hbxHeader = new HBox();
            hbxHeader.getStyleClass().add("header");
            HBox.setHgrow(hbxRight, Priority.ALWAYS);
            hbxHeader.getChildren().addAll( lblHeader, hbxRight);

            content = new HBox();
            content.getStyleClass().add("hbx-content");
            content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtDescription, hbxCheckBox);
            vbxMain.getChildren().addAll(hbxHeader, content, tblCashRegister, hbxFooter);

        } else {

            // Two layouts are passed to runOnOrientationChanged. Each one first clears vbxMain and
            // hbxFooter, because re-adding a node that is already in a children list would fail
            // with a duplicate-child error. The same table, controls and labels are reused, so
            // nothing is lost across rotations.
            PlatformSpecific.runOnOrientationChanged(() -> {                 

                    vbxMain.getChildren().clear();
                    hbxFooter.getChildren().clear();

                    lblOpeningCash.getStyleClass().add("size_22");
                    lblOpeningCashVal.getStyleClass().add("size_22");
                    lblPaymentIn.getStyleClass().add("size_22");
                    lblPaymentInVal.getStyleClass().add("size_22");
                    lblPaymentOut.getStyleClass().add("size_22");
                    lblPaymentOutVal.getStyleClass().add("size_22");
                    lblClosingCash.getStyleClass().add("size_22");
                    lblClosingCashVal.getStyleClass().add("size_22");

                    // The header and filter containers are recreated on each rebuild, so only new
                    // containers hold the reused nodes.
                    this.hbxHeader = new HBox();
                    this.hbxHeader.getStyleClass().add("header");                      
                    this.hbxHeader.getChildren().addAll(lblHeader, hbxRight);

                    content = new HBox();
                    content.getStyleClass().add("hbx-content");
                    content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtDescription, hbxCheckBox);

                    hbxFooter.getChildren().addAll(lblOpeningCash, lblOpeningCashVal, lblPaymentIn, lblPaymentInVal,lblPaymentOut, lblPaymentOutVal, lblClosingCash, lblClosingCashVal);
                    vbxMain.getChildren().addAll(this.hbxHeader, content, tblCashRegister, hbxFooter);

                    // Lets the two date pickers share the spare width of the horizontal filter
                    // row.
                    HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                    HBox.setHgrow(dpkEndDate, Priority.ALWAYS);

                },() -> {

                    // Stacked variant: each footer caption sits above its value in its own VBox,
                    // and the filter fields wrap onto several rows.
                    vbxMain.getChildren().clear();
                    hbxFooter.getChildren().clear();

                    // All existing style classes are cleared before size_21 is added, so repeated
                    // rebuilds do not pile up classes from the other layout.
                    lblOpeningCash.getStyleClass().clear();
                    lblOpeningCashVal.getStyleClass().clear();
                    lblPaymentIn.getStyleClass().clear();
                    lblPaymentInVal.getStyleClass().clear();
                    lblPaymentOut.getStyleClass().clear();
                    lblPaymentOutVal.getStyleClass().clear();
                    lblClosingCash.getStyleClass().clear();
                    lblClosingCashVal.getStyleClass().clear();

                    lblOpeningCash.getStyleClass().add("size_21");
                    lblOpeningCashVal.getStyleClass().add("size_21");
                    lblPaymentIn.getStyleClass().add("size_21");
                    lblPaymentInVal.getStyleClass().add("size_21");
                    lblPaymentOut.getStyleClass().add("size_21");
                    lblPaymentOutVal.getStyleClass().add("size_21");
                    lblClosingCash.getStyleClass().add("size_21");
                    lblClosingCashVal.getStyleClass().add("size_21");

                    VBox vbxOpeningCash = new VBox();
                    vbxOpeningCash.setAlignment(Pos.CENTER);
                    vbxOpeningCash.getChildren().addAll(lblOpeningCash, lblOpeningCashVal);

                    VBox vbxPayment = new VBox();
                    vbxPayment.setAlignment(Pos.CENTER);
                    vbxPayment.getChildren().addAll(lblPaymentIn, lblPaymentInVal);

                    VBox vbxPaymentOut = new VBox();
                    vbxPaymentOut.setAlignment(Pos.CENTER);
                    vbxPaymentOut.getChildren().addAll(lblPaymentOut, lblPaymentOutVal);

                    VBox vbxClosingCash = new VBox();
                    vbxClosingCash.setAlignment(Pos.CENTER);
                    vbxClosingCash.getChildren().addAll(lblClosingCash, lblClosingCashVal);

                    // The header becomes a VBox here, so the title sits above the buttons; this is
                    // why the hbxHeader field is typed as Pane.
                    this.hbxHeader = new VBox();
                    this.hbxHeader.getStyleClass().add("header");
                    this.hbxHeader.getChildren().addAll( lblHeader, hbxRight);

                    content = new VBox();
                    content.getStyleClass().add("hbx-content");

                    HBox hbxButtons = new HBox();
                    hbxButtons.getStyleClass().add("field-spacing");

                    hbxButtons.getChildren().addAll(cbxSearchRecord, btnClose);

                    HBox hbxDatePicker = new HBox();
                    hbxDatePicker.getStyleClass().add("field-spacing");
                    hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);

                    content.getChildren().addAll( hbxButtons, hbxDatePicker,txtDescription, hbxCheckBox );

                    hbxFooter.getChildren().addAll(vbxOpeningCash, vbxPayment, vbxPaymentOut, vbxClosingCash);
                    vbxMain.getChildren().addAll(this.hbxHeader, content, tblCashRegister, hbxFooter);

                    HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);
                    HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                    HBox.setHgrow(dpkEndDate, Priority.ALWAYS);

                    // The date row stops taking space whenever the start picker is hidden, for
                    // example after btnClose resets a non-custom period.
                    hbxDatePicker.managedProperty().bind(dpkStartDate.visibleProperty());

                });

            // Android replaces the opening caption with a shorter translation key.
            if (Setting.ANDROID_RUN()) {

                lblOpeningCash.setText(hTrans.trans("opening_c"));
                lblPaymentOutVal.setText(hTrans.trans("cash_out_c"));

            }

        }

        // Back pane used as the dimming layer behind pushed forms. Handlers make it visible before
        // adding a form, and the forms receive it so they can hide it again.
        pane = new Pane();
        pane.getStyleClass().add("back-pane");
        pane.setVisible(false);

        view.getChildren().addAll(vbxMain, pane);

        // Runs after the layout exists because it receives the built containers, table and
        // buttons. The selection listener later reads its isEditData and isDeleteData flags.
        hView.getUserPermissions(view, content, hbxFooter, tblCashRegister, btnAdd, btnEdit, btnDelete, btnReport, btnRefresh,11);

        // load must run before fire: load installs the btnRefresh handler through
        // otherVariablesAction, and fire would do nothing without it.
        load();
 
        // Fires the refresh handler so the first screen shows rows, footer totals and suggestions
        // together.
        btnRefresh.fire();

    }

    public StackPane getView() {
        return view;
    }

    /**
     * Reloads the table while trying to keep the current selection position. The index is read
     * before setItems replaces the list, then reapplied by Func.selectTableRow. The footer is not
     * touched here; callers follow with searchByDate or another total method.
     */
    private void refresh() {

        Func fn = new Func(model);

        int tableRow = tblCashRegister.getSelectionModel().getSelectedIndex();
        ObservableList<CashRegisterModel> list = getCashRegisterModelList();
        tblCashRegister.setItems(list);
        fn.selectTableRow(tblCashRegister, tableRow);

    }

    /**
     * Runs one query and maps each result row to a CashRegisterModel. On an SQLException the error
     * is logged and the rows collected so far are returned, which may be an empty list, so the
     * table shows its placeholder instead of failing.
     */
    private ObservableList<CashRegisterModel> getCashRegisterModelList() {

        ObservableList<CashRegisterModel> list = FXCollections.observableArrayList();
        SQL sql = new SQL(model);

        try (Connection con = dbCon.getConnection()) {

            String query;

            // Detail mode lists each stored entry, filtered by the description LIKE text and the
            // SearchRecord date criteria, in insertion (id) order.
            if (!chkSummarizeView.isSelected()) {

                query = "SELECT id, date, description, payment_in, payment_out, ids "
                        + "FROM tbl_cash_register WHERE description LIKE" + sql.getLString(txtDescription) + searchRecord.getDateCriteria("date") + " ORDER BY id";

            } else {

                // Groups entries by the description text before any '(', '[' or '#' suffix
                query = " WITH ExtractedDescriptions AS ("
                        + "    SELECT date, TRIM("
                        + "            CASE"
                        + "                WHEN POSITION('(' IN description) > 0 AND (POSITION('[' IN description) = 0 OR POSITION('(' IN description) < POSITION('[' IN description)) THEN SUBSTRING(description FROM 1 FOR POSITION('(' IN description) - 1)"
                        + "                WHEN POSITION('[' IN description) > 0 AND (POSITION('(' IN description) = 0 OR POSITION('[' IN description) < POSITION('(' IN description)) THEN"
                        + "                    CASE"
                        + "                        WHEN POSITION('#' IN description) > 0 AND POSITION('#' IN description) < POSITION('[' IN description) THEN SUBSTRING(description FROM 1 FOR POSITION('#' IN description) - 1)"
                        + "                        ELSE SUBSTRING(description FROM 1 FOR POSITION('[' IN description) - 1)"
                        + "                    END"
                        + "                WHEN POSITION('#' IN description) > 0 THEN SUBSTRING(description FROM 1 FOR POSITION('#' IN description) - 1)"
                        + "                ELSE description"
                        + "            END"
                        + "        ) AS description, payment_in, payment_out"
                        + "    FROM tbl_cash_register"
                        + " )"
                        + " SELECT"
                        + "    0 AS id,"
                        + "    MAX(date) AS date,"
                        + "    description,"
                        + "    SUM(payment_in) AS payment_in,"
                        + "    SUM(payment_out) AS payment_out,"
                        + "    '' AS ids"
                        + " FROM ExtractedDescriptions WHERE description LIKE" + sql.getLString(txtDescription) + searchRecord.getDateCriteria("date")
                        + " GROUP BY description ORDER BY description";

            }
            // The same column names are produced by both queries, so one mapping loop serves both
            // modes.
            ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {

                int id = rs.getInt("id");
                LocalDate date = sql.getDateFormat(rs, "date");
                String description = rs.getString("description");
                double payment_In = rs.getDouble("payment_in");
                double payment_Out = rs.getDouble("payment_out");
                String ids = rs.getString("ids");

                CashRegisterModel gateViewModel = new CashRegisterModel(id, date, description, payment_In, payment_Out, ids);

                list.add(gateViewModel);
            }

        } catch (SQLException ex) {
            java.util.logging.Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return list;

    }

    /**
     * Binds the columns to CashRegisterModel properties by name. The property strings must match
     * the model getters, so renaming a getter breaks a column silently. Serial numbers come from
     * LineNumbersCellFactory, so they follow the displayed row order, not ids.
     */
    private void cellFactory() {

        TableValueFormatter formatter = new TableValueFormatter();

        clmSerial.setCellFactory(new LineNumbersCellFactory<>());

        clmDate.setCellValueFactory(new PropertyValueFactory<>("date"));
        formatter.getClmReturnValueDate(clmDate);

        clmDescription.setCellValueFactory(new PropertyValueFactory<>("description"));

        clmPaymentIn.setCellValueFactory(new PropertyValueFactory<>("paymentIn"));
        formatter.getClmReturnValueAmount(clmPaymentIn);

        clmPaymentOut.setCellValueFactory(new PropertyValueFactory<>("paymentOut"));
        formatter.getClmReturnValueAmount(clmPaymentOut);

    }

    /**
     * Footer for a description-filtered view. Cash in and cash out are summed over the table rows,
     * and opening and closing are set to "0" because no balance before the period is computed
     * here. For rows of 100/0 and 0/30 the labels read 100, 30 and 0 for both balances.
     */
    private void calculateDescriptionWiseCash() {

        double cashIn = 0;
        double cashOut = 0;
        Formatter formatter = new Formatter();
        // getTableView().getItems() is the same list as tblCashRegister.getItems(), so the loop
        // bound and the list agree.
        ObservableList<CashRegisterModel> sel = tblCashRegister.getSelectionModel().getTableView().getItems();
        int rows = tblCashRegister.getItems().size();

        for (int j = 0; j < rows; j++) {

            CashRegisterModel model = sel.get(j);

            cashIn += model.getPaymentIn();
            cashOut += model.getPaymentOut();

        }

        lblOpeningCashVal.setText("0");
        lblPaymentInVal.setText(formatter.getAmtVal(cashIn).toPlainString());
        lblPaymentOutVal.setText(formatter.getAmtVal(cashOut).toPlainString());
        lblClosingCashVal.setText("0");

    }

    /**
     * Rebuilds the description suggestion popup from the database. In detail mode it offers
     * distinct raw descriptions; in summarized mode it offers the same trimmed prefixes used for
     * grouping. Empty descriptions are excluded in both modes. Called on start, on refresh and
     * whenever the summarize check box changes.
     */
    private void descriptionAutoFill() {

        SQL sql = new SQL(model);

        // The old popup's suggestions are cleared and the reference dropped so the new popup
        // starts empty.
        if (descriptionAutoList != null) {

            descriptionAutoList.getSuggestions().clear();
            descriptionAutoList = null;

        }

        descriptionAutoList = new JFXAutoCompletePopup<>();

        try (Connection con = dbCon.getConnection()) {

            ArrayList<String> list = new ArrayList<>();
            String query;

            if (!chkSummarizeView.isSelected()) {

                query = "SELECT DISTINCT(description) FROM tbl_cash_register WHERE description != ''";

            } else {

                query = " WITH ExtractedDescriptions AS (" 
                        + "    SELECT" 
                        + "        TRIM(" 
                        + "            CASE"
                        + "                WHEN POSITION('(' IN description) > 0 AND (POSITION('[' IN description) = 0 OR POSITION('(' IN description) < POSITION('[' IN description)) THEN SUBSTRING(description FROM 1 FOR POSITION('(' IN description) - 1)"
                        + "                WHEN POSITION('[' IN description) > 0 AND (POSITION('(' IN description) = 0 OR POSITION('[' IN description) < POSITION('(' IN description)) THEN"
                        + "                    CASE"
                        + "                        WHEN POSITION('#' IN description) > 0 AND POSITION('#' IN description) < POSITION('[' IN description) THEN SUBSTRING(description FROM 1 FOR POSITION('#' IN description) - 1)"
                        + "                        ELSE SUBSTRING(description FROM 1 FOR POSITION('[' IN description) - 1)"
                        + "                    END"
                        + "                WHEN POSITION('#' IN description) > 0 THEN SUBSTRING(description FROM 1 FOR POSITION('#' IN description) - 1)"
                        + "                ELSE description"
                        + "            END"
                        + "        ) AS description"
                        + "    FROM tbl_cash_register"
                        + " )" 
                        + " SELECT DISTINCT(description) FROM ExtractedDescriptions WHERE description != ''";

            }

            ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {

                list.add(rs.getString("description"));

            }

            // Picking a suggestion reloads the table with the new description filter and shows
            // description-wise totals instead of the period opening and closing balance.
            sql.setAutoList(txtDescription, list, descriptionAutoList, () -> {

                refresh();
                calculateDescriptionWiseCash();

            });

            // When the text field stops being shown in the scene, the popup reference is dropped.
            TreeShowing.treeShowing(txtDescription).
                    addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
                        if (!newValue) {

                            descriptionAutoList = null;

                        }
                    });

        } catch (SQLException ex) {
            java.util.logging.Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Installs the hide/show toggle, loads the first rows, configures the columns and then
     * installs all other handlers. The refresh before cellFactory only sets items; the cells
     * render once the factories are in place.
     */
    private void load() {

        btnHideShow.setOnAction(event -> {

            // Binding managed to visible makes the hidden filter row give its space to the table.
            content.managedProperty().bind(content.visibleProperty());

            if(content.isVisible()){

                content.setVisible(false);
                btnHideShow.setText("˅");

            } else {

                content.setVisible(true);
                btnHideShow.setText("˄");

            }

        });

        refresh();

        cellFactory();
        otherVariablesAction();
        hView.buttonShortcut(null, null, null, null, null, null);

    }

    /**
     * Wires the filter controls, the action buttons, table selection and double-click, then
     * computes the first footer totals. Listeners on date and combo values are kept in locals so
     * btnClose can detach them while it resets values programmatically.
     */
    private void otherVariablesAction() {

        descriptionAutoFill();

        // End-date change: reloads rows and, when a start date exists, sets the opening balance to
        // the sum of entries dated before it.
        InvalidationListener dpkEndDateListener = (Observable observable) -> {
            refresh();
            if (dpkStartDate.getValue() != null) {
                getCashDetail("date < '" + dpkStartDate.getValue() + "'");
            }
        };

        // Start-date change. If an end date is already set it reloads and recomputes, as the
        // end-date listener does. A non-null start enables the end picker and attaches the end
        // listener. Clearing the start detaches the end listener before clearing the end date, so
        // that reset does not trigger another reload, and then disables the end picker.
        ChangeListener<LocalDate> dpkStartDateListener = (ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) -> {

            if (dpkEndDate.getValue() != null) {
                refresh();
                if (dpkStartDate.getValue() != null) {
                    getCashDetail("date < '" + dpkStartDate.getValue() + "'");
                }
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

        // Period change: SearchRecord first updates its own state from the combo value. For any
        // period except custom the table and footer reload at once; custom waits for the date
        // pickers.
        InvalidationListener cbxSearchRecordListener = (Observable e) -> {
            searchRecord.checkComboBoxVal();
            if (!cbxSearchRecord.getSelectionModel().getSelectedItem().equals(hTrans.trans("custom"))) {
                refresh();
                searchByDate();
            }
        };
        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

        // Switching modes changes both the row query and the suggestion source, so both are
        // rebuilt; the footer is left as it was.
        chkSummarizeView.setOnAction(actionEvent -> {
            refresh();
            descriptionAutoFill();
        });

        // Resets every filter. Listeners are detached around each programmatic change so the
        // resets do not each trigger a reload, then one refresh runs. The opening balance is
        // computed as entries before today. dpkEndDateListener stays detached until a start date
        // is chosen again.
        btnClose.setOnAction(event -> {

            cbxSearchRecord.valueProperty().removeListener(cbxSearchRecordListener);
            searchRecord.setDefaultCriteria();
            searchRecord.checkComboBoxVal();
            cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

            dpkStartDate.valueProperty().removeListener(dpkStartDateListener);
            dpkStartDate.setValue(null);
            dpkStartDate.valueProperty().addListener(dpkStartDateListener);
            // Objects.equals is used so a null combo selection does not throw here.
            if (!Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("custom"))) {
                dpkStartDate.setVisible(false);
            }

            dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
            dpkEndDate.setValue(null);
            dpkEndDate.setDisable(true);

            txtDescription.clear();

            refresh();

            getCashDetail("date < '" + LocalDate.now() + "'");

        });

        // Opens the insert form over the dimmed screen. The form gets the root and back pane so it
        // can remove itself, and an amount of 0.0 since nothing is being edited.
        btnAdd.setOnAction(event -> {

            pane.setVisible(true);
            CashRegisterInsert controller = new CashRegisterInsert(model);
            view.getChildren().add(controller.getView());
            controller.pane = pane;
            controller.root = view;
            controller.amount = new AtomicReference<>(0.0);
            controller.view.setStyle("-fx-background-color:transparent");

            // Registers this screen's refresh button on the shared model, where the form can reach
            // it.
            model.setBtnRefresh(btnRefresh);

        });

        // Opens the insert form in edit mode and fills it from the selected row. A positive
        // payment in is loaded as a cash-in entry, otherwise as cash out with the payment-out
        // amount. The form's description text comes from the register row whose ids equals "C"
        // followed by the row id; the two queries take a substring starting at different fixed
        // offsets.
        btnEdit.setOnAction(event -> {

            ObservableList<CashRegisterModel> sel = tblCashRegister.getSelectionModel().getSelectedItems();
            if (!sel.isEmpty()) {

                Formatter formatter = new Formatter();
                pane.setVisible(true);
                CashRegisterInsert controller = new CashRegisterInsert(this.model);
                view.getChildren().add(controller.getView());
                controller.pane = pane;
                controller.root = view;
                controller.view.setStyle("-fx-background-color:transparent");

                controller.lblHeader.setText(hTrans.trans("mc_edit_cash_cm"));

                //Select Value For Edit
                ObservableList<CashRegisterModel> sel1 = tblCashRegister.getSelectionModel().getSelectedItems();
                // The table uses its default single selection, so this normally runs once; the
                // loop variable shadows the model field, hence this.model elsewhere.
                for (CashRegisterModel model : sel1) {

                    try (Connection con = dbCon.getConnection()) {

                        controller.isEdit = true;
                        controller.cashId = model.getId();
                        controller.dpkDate.setValue(model.getDate());

                        if (model.getPaymentIn() > 0) {

                            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT substring(description FROM 10 FOR LENGTH(description)-10) as des FROM tbl_cash_register WHERE ids = 'C" + model.getId() + "' and description != ''");

                            if (rs.next()) {
                                controller.txtDescription.setText(rs.getString("des"));
                            }

                            controller.txtAmount.setText(formatter.getAmtVal(model.getPaymentIn()).toPlainString());
                            controller.cbxTransaction.setValue(hTrans.trans("cash_in"));
                            // amount keeps the original value so the form can compare it with the
                            // edited amount.
                            controller.amount = new AtomicReference<>(model.getPaymentIn());

                        } else {

                            try (Connection con1 = dbCon.getConnection()) {

                                ResultSet rs = dbCon.csExecuteQuery(con1, "SELECT substring(description FROM 11 FOR LENGTH(description)-11) as des FROM tbl_cash_register WHERE ids = 'C" + model.getId() + "' and description != ''");

                                if (rs.next()) {
                                    controller.txtDescription.setText(rs.getString("des"));
                                }

                            }
                            controller.amount = new AtomicReference<>(model.getPaymentOut());
                            controller.txtAmount.setText(formatter.getAmtVal(model.getPaymentOut()).toPlainString());
                            controller.cbxTransaction.setValue(hTrans.trans("cash_out"));

                        }

                    } catch (SQLException ex) {
                        java.util.logging.Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }

                }
                model.setBtnRefresh(btnRefresh);

            }
        });

        // Each selected row gets a remarks dialog. Saving requires non-empty remarks and a
        // confirmation, then stores the remarks, deletes the entry by id and reloads.
        btnDelete.setOnAction(event -> {

            ObservableList<CashRegisterModel> sel = tblCashRegister.getSelectionModel().getSelectedItems();
            if (sel.isEmpty()) {

                alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("no_row_selected"));

            } else {

                ObservableList<CashRegisterModel> selected = tblCashRegister.getSelectionModel().getSelectedItems();
                for (CashRegisterModel model : selected) {

                    // The id is captured before the dialog opens because the save handler runs
                    // later, after the selection may have changed.
                    int id = model.getId();

                    pane.setVisible(true);
                    DeleteRemarksInsert remarks = new DeleteRemarksInsert(this.model);
                    view.getChildren().add(remarks.getView());
                    remarks.root = view;
                    remarks.pane = pane;
                    remarks.txtRemarks.requestFocus();
                    remarks.details = "Cash Register";
                    remarks.btnSave.setOnAction(saveEvent -> {

                        if (remarks.txtRemarks.getText().isEmpty()) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("must_remarks"));
                        } else {

                            if (alerts.showConfirmationAlert(hTrans.trans("a_title_conformation"), hTrans.trans("delete_conformation"), event::consume)){

                            try {

                                remarks.savedDetails();

                                PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_cash_register WHERE id=?");
                                ps.setInt(1, id);
                                ps.executeUpdate();
                                ps.getConnection().close();

                            } catch (SQLException ex) {
                                java.util.logging.Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                            // Keeps a nearby row selected after the delete: if the last row was
                            // selected, selection moves one up. For example, with five rows and
                            // index 4 selected, index 3 is selected before the reload.
                            int selRow = tblCashRegister.getSelectionModel().getSelectedIndex();
                            if (tblCashRegister.getSelectionModel().getSelectedIndex() == tblCashRegister.getItems().size() - 1) {
                                selRow = selRow - 1;
                            }
                            tblCashRegister.getSelectionModel().select(selRow);
                            remarks.root.getChildren().remove(remarks.view);
                            remarks.pane.setVisible(false);
                            // refresh keeps the chosen index, and searchByDate then recomputes the
                            // footer from the reloaded rows.
                            refresh();
                            searchByDate();
                        }
                    }
                    });

                }

            }

        });

        // Requires a selected row, though the report is built from the whole table, the period
        // controls and the opening value. Generation runs inside the LoadingBar task while its
        // view covers the screen.
        btnReport.setOnAction(event -> {

            CashRegisterModel model = tblCashRegister.getSelectionModel().getSelectedItem();
            if (model == null) {
                alerts.showErrorAlert(hTrans.trans("a_title_error"), "No Row Selected");
            } else {

                LoadingBar loadingBar = new LoadingBar(this.model);
                view.getChildren().add(loadingBar.getView());

                loadingBar.task(view, () -> {

                    CashRegisterReport report = new CashRegisterReport(this.model, tblCashRegister, cbxSearchRecord, dpkStartDate, dpkEndDate, lblOpeningCashVal);
                    report.reportGenerate();

                });
            }
        });

        // Full reload: rows, footer totals for the current period, then suggestions. initUI fires
        // this once at startup.
        btnRefresh.setOnAction(event -> {
            refresh();
            searchByDate();
            descriptionAutoFill();
        });

        // Edit and delete are enabled only when a register row exists whose ids is "C" followed by
        // the selected id, and only if the user holds the matching permission; otherwise both are
        // disabled. When the selection becomes empty, the buttons keep their last state.
        tblCashRegister.getSelectionModel().selectedItemProperty().addListener((observable, oldSelection, newSelection) -> {

            if (newSelection != null) {

                try (Connection con = dbCon.getConnection()) {

                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_cash_register WHERE ids = 'C" + newSelection.getId() + "'");
                    if (rs.next()) {
                        if (hView.isEditData) {
                            btnEdit.setDisable(false);
                        }
                        if (hView.isDeleteData) {
                            btnDelete.setDisable(false);
                        }
                    } else {
                        btnEdit.setDisable(true);
                        btnDelete.setDisable(true);
                    }
                } catch (SQLException ex) {
                    java.util.logging.Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

            }

        });

        // Double-click opens the source document of an entry. The description marker picks the
        // document type. The ids value, with its type letters removed (for example "IC42" becomes
        // 42), is the key looked up in that document's table. The first marker matched wins, and
        // nothing opens when no document row is found.
        tblCashRegister.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                ObservableList<CashRegisterModel> list = tblCashRegister.getSelectionModel().getSelectedItems();
                for (CashRegisterModel model : list) {
                    if (model.getDescription().contains("Invoice #")) {
                        try {
                            try (Connection con = dbCon.getConnection()) {
                                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT i.id, c.name FROM tbl_invoice AS i LEFT JOIN tbl_customer AS c ON i.customer = c.id WHERE i.id = "
                                        + model.getIds().replaceAll("IC", "").replaceAll("IB", ""));
                                if (rs.next()) {
                                    pane.setVisible(true);
                                    InvoiceOverallDetail invoice = new InvoiceOverallDetail(this.model);
                                    invoice.root = view;
                                    invoice.pane = pane;
                                    invoice.customerName = rs.getString("name");
                                    invoice.orderId = rs.getInt("id");
                                    invoice.getAmountDetails();
                                    view.getChildren().add(invoice.getView());
                                }
                            }
                        } catch (SQLException ex) {
                           java.util.logging.Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    } else if (model.getDescription().contains("Invoice Return #")) {
                        try {
                            try (Connection con = dbCon.getConnection()) {
                                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT ir.invoice_id, c.name FROM tbl_invoice_return AS ir LEFT JOIN tbl_customer AS c ON ir.customer = c.id WHERE ir.invoice_id = "
                                        + model.getIds().replaceAll("IRC", "").replaceAll("IRB", ""));
                                if (rs.next()) {
                                    pane.setVisible(true);
                                    InvoiceReturnOverallDetail invoice = new InvoiceReturnOverallDetail(this.model);
                                    invoice.root = view;
                                    invoice.pane = pane;
                                    invoice.customerName = rs.getString("name");
                                    invoice.orderId = rs.getInt("invoice_id");
                                    invoice.getAmountDetails();
                                    view.getChildren().add(invoice.getView());
                                }
                            }
                        } catch (SQLException ex) {
                            java.util.logging.Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    } else if (model.getDescription().contains("Sale Item Return #")) {
                        try {
                            try (Connection con = dbCon.getConnection()) {
                                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT iwr.id, c.name FROM tbl_item_wise_return AS iwr LEFT JOIN tbl_customer AS c ON iwr.customer = c.id WHERE iwr.id = "
                                        + model.getIds().replaceAll("SIRC", "").replaceAll("SIRB", ""));
                                if (rs.next()) {
                                    pane.setVisible(true);
                                    ItemWiseReturnOverallDetail invoice = new ItemWiseReturnOverallDetail(this.model);
                                    invoice.root = view;
                                    invoice.pane = pane;
                                    invoice.customerName = rs.getString("name");
                                    invoice.orderId = rs.getInt("id");
                                    invoice.getAmountDetails();
                                    view.getChildren().add(invoice.getView());
                                }
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    } else if (model.getDescription().contains("Purchase #")) {
                        try {
                            try (Connection con = dbCon.getConnection()) {
                                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id, order_no FROM tbl_purchase WHERE id = "
                                        + model.getIds().replaceAll("PC", "").replaceAll("PB", ""));

                                if (rs.next()) {

                                    pane.setVisible(true);
                                    PurchaseOverAllDetail purchaseOverAll = new PurchaseOverAllDetail(this.model);
                                    purchaseOverAll.root = view;
                                    purchaseOverAll.pane = pane;
                                    purchaseOverAll.lblHeader.setText(hTrans.trans("purchase_details"));
                                    purchaseOverAll.purchaseId = rs.getInt("id");
                                    purchaseOverAll.getPurchaseDetails();
                                    view.getChildren().add(purchaseOverAll.getView());

                                }
                            }

                        } catch (SQLException ex) {
                            // The purchase, purchase return and purchase item return views receive
                            // only the id and a translated header; the sale views also receive the
                            // customer name from the join.
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    } else if (model.getDescription().contains("Purchase Return #")) {

                        try {
                            try (Connection con = dbCon.getConnection()) {
                                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id, order_no FROM tbl_purchase_return WHERE id = "
                                        + model.getIds().replaceAll("PRC", "").replaceAll("PRB", ""));

                                if (rs.next()) {

                                    pane.setVisible(true);
                                    PurchaseReturnOverAllDetail purchaseOverAll = new PurchaseReturnOverAllDetail(this.model);
                                    purchaseOverAll.root = view;
                                    purchaseOverAll.pane = pane;
                                    purchaseOverAll.lblHeader.setText(hTrans.trans("purchase_return_details"));
                                    purchaseOverAll.purchaseId = rs.getInt("id");
                                    purchaseOverAll.getPurchaseReturnDetails();
                                    view.getChildren().add(purchaseOverAll.getView());

                                }
                            }

                        } catch (SQLException ex) {
                            java.util.logging.Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }

                    } else if (model.getDescription().contains("Purchase Item Return #")) {

                        try (Connection con = dbCon.getConnection()) {
                            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_purchase_item_return WHERE id = "
                                    + model.getIds().replaceAll("PIRC", "").replaceAll("PIRB", ""));

                            if (rs.next()) {

                                pane.setVisible(true);
                                PurchaseItemReturnOverAllDetail purchaseOverAll = new PurchaseItemReturnOverAllDetail(this.model);
                                purchaseOverAll.root = view;
                                purchaseOverAll.pane = pane;
                                purchaseOverAll.lblHeader.setText(hTrans.trans("purchase_item_return"));
                                purchaseOverAll.purchaseId = rs.getInt("id");
                                purchaseOverAll.getPurchaseItemReturnDetails();
                                view.getChildren().add(purchaseOverAll.getView());
                            }
                        } catch (SQLException ex) {
                            java.util.logging.Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }

                    }
                }
            }
        });

        // Computes the initial footer once every handler is in place.
        searchByDate();

    }

    /**
     * Maps the period choice to a condition selecting entries before the period starts, which
     * getCashDetail sums as the opening balance. Daily means before today, monthly before the
     * first of this month, yearly before 1 January. In January, previous month rolls back to
     * December of the prior year. Overall, custom without both dates, and any unmatched selection
     * leave the condition empty and fall through to getOverallCash.
     */
    private void searchByDate() {

        String statement = "";

        LocalDate localDate1 = LocalDate.now();

        String selectedItem = cbxSearchRecord.getSelectionModel().getSelectedItem();

        if (selectedItem.equals(hTrans.trans("daily"))) {

            statement = " date < '" + localDate1 + "' ";
        } else if (selectedItem.equals(hTrans.trans("monthly"))) {

            statement = " date < '" + localDate1.getYear() + "-" + String.format("%02d", localDate1.getMonthValue()) + "-01' ";

        } else if (selectedItem.equals(hTrans.trans("previous_month"))) {

            int year = (localDate1.getMonthValue() == 1) ? (localDate1.getYear() - 1) : localDate1.getYear();
            int previousMonth = (localDate1.getMonthValue() == 1) ? 12 : (localDate1.getMonthValue() - 1);

            statement = " date < '" + year + "-" + String.format("%02d", previousMonth) + "-01' ";

        } else if (selectedItem.equals(hTrans.trans("yearly"))) {

            statement = " date < '" + localDate1.getYear() + "-01-01' ";

        } else if (selectedItem.equals(hTrans.trans("custom"))) {

            if ((dpkStartDate.getValue() != null) && (dpkEndDate.getValue() != null)){
                statement = " date < '" + dpkStartDate.getValue() + "'";
            }

        } else if (selectedItem.equals(hTrans.trans("overall"))) {

            statement = "";

        }

        if (statement.isEmpty()) {
            getOverallCash();
        } else {
            getCashDetail(statement);
        }

    }

    /**
     * Opening balance is the net of all stored entries matching the condition; cash in and cash
     * out are summed from the current table rows. For example, earlier entries of 500 in and 200
     * out give opening 300; table rows of 100 in and 40 out then give closing 300 + 100 − 40 =
     * 360. Values are formatted without decimals, unlike getOverallCash. On an SQLException the
     * labels keep their previous text.
     */
    private void getCashDetail(String statement) {

        double cashInForOpening = 0;
        double cashOutForOpening = 0;
        double cashIn = 0;
        double cashOut = 0;

        Formatter formatter = new Formatter();

        ResultSet rs;
        try (Connection con = dbCon.getConnection()) {

            // The condition is appended after WHERE, so an empty string would leave the query
            // incomplete; searchByDate routes empty conditions to getOverallCash.
            rs = dbCon.csExecuteQuery(con, "SELECT payment_in, payment_out FROM tbl_cash_register WHERE " + statement);
            while (rs.next()) {
                cashInForOpening += rs.getDouble("payment_in");
                cashOutForOpening += rs.getDouble("payment_out");
            }

            ObservableList<CashRegisterModel> sel = tblCashRegister.getSelectionModel().getTableView().getItems();
            int rows = tblCashRegister.getItems().size();

            for (int j = 0; j < rows; j++) {

                CashRegisterModel model = sel.get(j);

                cashIn += model.getPaymentIn();
                cashOut += model.getPaymentOut();

            }

            double openingCash = cashInForOpening - cashOutForOpening;
            double closingCash = (openingCash + cashIn) - (cashOut);

            lblOpeningCashVal.setText(formatter.getValWithoutDecimal(openingCash).toPlainString());
            lblPaymentInVal.setText(formatter.getValWithoutDecimal(cashIn).toPlainString());
            lblPaymentOutVal.setText(formatter.getValWithoutDecimal(cashOut).toPlainString());
            lblClosingCashVal.setText(formatter.getValWithoutDecimal(closingCash).toPlainString());

        } catch (SQLException ex) {
            java.util.logging.Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Overall mode has no earlier period, so opening is shown as "0.0" and closing is simply cash
     * in minus cash out over the table rows. For example, 800 in and 300 out give a closing of
     * 500.
     */
    private void getOverallCash() {

        double cashIn = 0;
        double cashOut = 0;

        Formatter formatter = new Formatter();

        ObservableList<CashRegisterModel> sel = tblCashRegister.getSelectionModel().getTableView().getItems();
        int rows = tblCashRegister.getItems().size();

        for (int j = 0; j < rows; j++) {

            CashRegisterModel model = sel.get(j);

            cashIn += model.getPaymentIn();
            cashOut += model.getPaymentOut();

        }

        double closingCash = cashIn - cashOut;

        lblOpeningCashVal.setText("0.0");
        lblPaymentInVal.setText(formatter.getAmtVal(cashIn).toPlainString());
        lblPaymentOutVal.setText(formatter.getAmtVal(cashOut).toPlainString());
        lblClosingCashVal.setText(formatter.getAmtVal(closingCash).toPlainString());

    }


}
