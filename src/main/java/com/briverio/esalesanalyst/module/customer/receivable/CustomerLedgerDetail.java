/*
 * Builds a JavaFX screen with two tables: customers that have ledger entries on the left, and the
 * selected customer's ledger rows on the right, with an opening balance and a current balance in
 * the footer. The constructor creates the helpers and calls initUI, which lays out the controls
 * for desktop or mobile and then calls load to wire the handlers and compute the first figures.
 * The search combo, the date pickers and the name, phone and area fields feed refreshCustomer,
 * which reloads the customer table and then refreshLedger. A change of customer selection reruns
 * refreshLedger, getOpeningBalance and getBalance in that order, because getBalance reads the
 * table items and the opening-balance label that the earlier two set. Adjustment, edit, delete,
 * report and invoice drill-down each push an overlay view onto the root StackPane and show the
 * shared dimming pane behind it.
 */
package com.briverio.esalesanalyst.module.customer.receivable;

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
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.SearchRecord;
import com.briverio.esalesanalyst.helper.TableValueFormatter;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.table.TableSettingsManager;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.DialogController;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.customer.receivable.insert.CustomerLedgerInsert;
import com.briverio.esalesanalyst.module.delete.DeleteRemarksInsert;
import com.briverio.esalesanalyst.module.invoice.detail.overall.InvoiceOverallDetail;
import com.briverio.esalesanalyst.module.invoice.inv_return.overall.InvoiceReturnOverallDetail;
import com.briverio.esalesanalyst.module.invoice.sale_item_return.overall.ItemWiseReturnOverallDetail;
import com.briverio.esalesanalyst.setting.Setting;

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
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * Callers get the finished screen through getView; building an instance already queries the
 * database, because the constructor runs initUI, which loads data.
 */
public class CustomerLedgerDetail {

    /**
     * Root of the screen: vbxMain and the dimming pane are its base children, and every overlay
     * opened here is added on top as an extra child.
     */
    private final StackPane view;
    private VBox vbxMain;
    /**
     * Typed as Pane because it holds an HBox on desktop and in the first mobile layout, and a VBox
     * in the second; on mobile it is replaced on every orientation change, so code that reads it
     * later sees the current instance.
     */
    private Pane hbxContent;
    private JFXButton btnClose, btnReport, btnEdit, btnDelete, btnRefresh,btnHideShow;
    public JFXButton btnAdd;
    private JFXComboBox<String> cbxSearchRecord;
    private JFXDatePicker dpkStartDate, dpkEndDate;
    private JFXTextField txtCustomer, txtPhone, txtArea;
    private Label lblHeader;
    private HBox hbxRight;
    private Pane hbxContentTable;

    /**
     * Left table of customers; its rows use the four-value CustomerLedgerModel constructor (id,
     * name, phone, area).
     */
    private TableView<CustomerLedgerModel> tblCustomerLedger;
    private TableColumn<CustomerLedgerModel, Integer> clmSerial;
    private TableColumn<CustomerLedgerModel, String> clmName, clmPhone, clmArea;

    /**
     * Right table of ledger entries for the customer selected on the left; its rows use the
     * seven-value constructor that carries the ledger id, date, amount and ids.
     */
    private TableView<CustomerLedgerModel> tblCustomerLedger1;
    private TableColumn<CustomerLedgerModel, Integer> clmSerialNo;
    private TableColumn<CustomerLedgerModel, ObjectProperty<LocalDate>> clmDate;
    private TableColumn<CustomerLedgerModel, String> clmDescription, clmComment;
    private TableColumn<CustomerLedgerModel, Double> clmAmount;

    private HBox hbxFooter;
    /**
     * The opening-balance label also stores a value: getBalance parses its text back into a
     * number, so it must be set before getBalance runs.
     */
    private Label lblOpeningBalanceOnDateAmount, lblReceivable;
    /**
     * Dimming pane shown behind any overlay; each overlay controller receives this reference so it
     * can hide it again when it closes.
     */
    private Pane pane;

    private final Model model;
    private final SearchRecord searchRecord;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    /**
     * Helpers are built before initUI because initUI uses hTrans, searchRecord and hView while it
     * builds the layout.
     */
    public CustomerLedgerDetail(Model model) {

        this.model = model;
        this.searchRecord = new SearchRecord(model);
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.alerts = new Alerts(model);
        this.dbCon = new DbConnection(model);

        view = new StackPane();
        initUI(view);

    }

    /**
     * Builds both tables and the footer once, places them for the current platform, applies user
     * permissions, then calls load and fires refresh.
     */
    private void initUI(StackPane view) {

        view.getStyleClass().add("form-root");

        vbxMain = new VBox();
        vbxMain.getStyleClass().add("view-form");

        lblHeader = new Label(hTrans.trans("account_receivable_details"));

        hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);

        btnAdd = new JFXButton(hTrans.trans("adjustment"));
        btnEdit = new JFXButton(hTrans.trans("edit_adjustment"));
        btnDelete = new JFXButton(hTrans.trans("delete"));
        btnReport = new JFXButton(hTrans.trans("report"));
        btnRefresh = new JFXButton(hTrans.trans("refresh"));
        // The arrow text is toggled in load between the up and down forms as the search area is
        // hidden and shown.
        btnHideShow = new JFXButton("˄");

        hbxRight.getChildren().addAll(btnAdd, btnEdit, btnDelete, btnReport, btnRefresh,btnHideShow);

        btnClose = new JFXButton("X");
        // The period combo and both date pickers come from SearchRecord, so the date criteria that
        // the queries append are drawn from the same controls shown here.
        cbxSearchRecord = searchRecord.getComboBoxCriteria();
        dpkStartDate = searchRecord.getStartDateCriteria();
        dpkEndDate = searchRecord.getEndDateCriteria();

        // Customer Name
        txtCustomer = new JFXTextField();
        txtCustomer.setPromptText(hTrans.trans("customer_name"));
        txtCustomer.setId("name");

        // Customer Phone
        txtPhone = new JFXTextField();
        txtPhone.setPromptText(hTrans.trans("phone_no"));
        txtPhone.setId("phoneNumber");

        // Customer Area
        txtArea = new JFXTextField();
        txtArea.setPromptText(hTrans.trans("area"));
        txtArea.setId("area");

        // Customer Preview Table
        tblCustomerLedger = new TableView<>();
        tblCustomerLedger.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblCustomerLedger.setTableMenuButtonVisible(true);
        tblCustomerLedger.setMinHeight(190);
        tblCustomerLedger.setPrefWidth(1100);
        VBox.setVgrow(tblCustomerLedger, Priority.ALWAYS);
        
        clmSerial = new TableColumn<>(hTrans.trans("serial"));
        clmName = new TableColumn<>(hTrans.trans("name"));
        clmPhone = new TableColumn<>(hTrans.trans("phone_no"));
        clmArea = new TableColumn<>(hTrans.trans("area"));

        // All four columns are registered; the second list holds only the three text columns, so
        // the serial column is left out of it.
        TableSettingsManager tableSettingsManager = new TableSettingsManager(model);
        tableSettingsManager.initialize(
                tblCustomerLedger,
                "tblCustomerLedger",
                Arrays.asList(
                        clmSerial,clmName, clmPhone, clmArea
                ),
                Arrays.asList(
                        clmName, clmPhone, clmArea
                )
        );

        // Main Table
        tblCustomerLedger1 = new TableView<>();
        tblCustomerLedger1.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblCustomerLedger1.setTableMenuButtonVisible(true);
        tblCustomerLedger1.setPrefWidth(1100);
        VBox.setVgrow(tblCustomerLedger1, Priority.ALWAYS);
        
        clmSerialNo = new TableColumn<>(hTrans.trans("serial"));
        clmDate = new TableColumn<>(hTrans.trans("date"));
        clmDescription = new TableColumn<>(hTrans.trans("description"));
        clmAmount = new TableColumn<>(hTrans.trans("amount"));
        clmComment = new TableColumn<>(hTrans.trans("comment"));

        TableSettingsManager tableSettingsManager1 = new TableSettingsManager(model);
        // The ledger table gets its own manager and key; its second list holds only the
        // description and comment columns.
        tableSettingsManager1.initialize(
                tblCustomerLedger1,
                "tblCustomerLedger1",
                Arrays.asList(
                        clmSerialNo, clmDate, clmDescription, clmAmount,clmComment
                ),
                Arrays.asList(
                        clmDescription,clmComment
                )
        );

        // Footer
        hbxFooter = new HBox();
        hbxFooter.getStyleClass().add("hbxFooter");

        Label lblOpeningBalanceOnDate = new Label(hTrans.trans("opening_balance_on_date"));
        lblOpeningBalanceOnDate.setMinWidth(Control.USE_PREF_SIZE);
        lblOpeningBalanceOnDateAmount = new Label();
        lblOpeningBalanceOnDateAmount.setMinWidth(Control.USE_PREF_SIZE);
        
        // A single Separator instance is reused by every layout; a node can have only one parent,
        // so hbxFooter is cleared before it is added again.
        Separator sep = new Separator(Orientation.VERTICAL);
        
        Label lblTotalReceivable = new Label(hTrans.trans("current_balance"));
        lblTotalReceivable.setMinWidth(Control.USE_PREF_SIZE);
        lblReceivable = new Label();
        lblReceivable.setMinWidth(Control.USE_PREF_SIZE);

        // Hidden at start; it becomes visible only when an overlay is opened.
        pane = new Pane();
        pane.setVisible(false);
        pane.getStyleClass().add("back-pane");

        // On desktop the layout is built once; on mobile it is rebuilt from scratch on each
        // orientation change.
        if (Setting.DESKTOP_RUN()) {
            // Desktop
            btnHideShow.setVisible(false);
            // Binding managed to visible makes the hidden hide/show button take up no space in the
            // header row.
            btnHideShow.managedProperty().bind(btnHideShow.visibleProperty());  

            HBox hbxHeader = new HBox();
            hbxHeader.getStyleClass().add("header");
            hbxHeader.getChildren().addAll(lblHeader, hbxRight);

            // Search Fields
            hbxContent = new HBox();
            hbxContent.getStyleClass().add("hbx-content");
            hbxContent.getChildren().addAll(
                    btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtCustomer, txtPhone, txtArea
            );

            // Main Content Table
            hbxContentTable = new HBox();
            hbxContentTable.getStyleClass().add("sub-content");
            VBox.setVgrow(hbxContentTable, Priority.ALWAYS);
            hbxContentTable.getChildren().addAll(tblCustomerLedger, tblCustomerLedger1);

            lblOpeningBalanceOnDate.getStyleClass().add("size_22");
            lblOpeningBalanceOnDateAmount.getStyleClass().add("size_22");
            lblTotalReceivable.getStyleClass().add("size_22");
            lblReceivable.getStyleClass().add("size_22");

            hbxFooter.getChildren().addAll(lblOpeningBalanceOnDate, lblOpeningBalanceOnDateAmount,sep,lblTotalReceivable, lblReceivable);

            vbxMain.getChildren().addAll(hbxHeader, hbxContent, hbxContentTable, hbxFooter);

        } else {
            // Mobile
            btnAdd.setText(hTrans.trans("add"));
            btnEdit.setText(hTrans.trans("edit"));
            // Receives two runnables; the first lays the search fields and tables out in rows like
            // the desktop version, and the second stacks them in columns with paired fields. Each
            // starts by clearing vbxMain and hbxFooter.
            PlatformSpecific.runOnOrientationChanged(
                    () -> {
                        // Without this clearing, the same labels and separator would be added to
                        // these lists a second time, and JavaFX rejects duplicate children.
                        hbxFooter.getChildren().clear();
                        vbxMain.getChildren().clear();

                        HBox hbxHeader = new HBox();
                        hbxHeader.getStyleClass().add("header");
                        hbxHeader.getChildren().addAll(lblHeader, hbxRight);

                        hbxContent = new HBox();
                        hbxContent.getStyleClass().add("hbx-content");
                        hbxContent.getChildren().addAll(
                                btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtCustomer, txtPhone, txtArea
                        );

                        hbxContentTable = new HBox();
                        hbxContentTable.getStyleClass().add("sub-content");
                        VBox.setVgrow(hbxContentTable, Priority.ALWAYS);
                        hbxContentTable.getChildren().addAll(tblCustomerLedger, tblCustomerLedger1);

                        // Lets the date pickers and the name and area fields stretch to fill the
                        // row; the phone field keeps its preferred width.
                        HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                        HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                        HBox.setHgrow(txtCustomer, Priority.ALWAYS);
                        HBox.setHgrow(txtArea, Priority.ALWAYS);

                        lblOpeningBalanceOnDate.getStyleClass().add("size_22");
                        lblOpeningBalanceOnDateAmount.getStyleClass().add("size_22");
                        lblTotalReceivable.getStyleClass().add("size_22");
                        lblReceivable.getStyleClass().add("size_22");

                        hbxFooter.getChildren().addAll(lblOpeningBalanceOnDate, lblOpeningBalanceOnDateAmount,sep,lblTotalReceivable, lblReceivable);

                        vbxMain.getChildren().addAll(hbxHeader, hbxContent, hbxContentTable, hbxFooter);
                    },
                    () -> {
                        hbxFooter.getChildren().clear();
                        vbxMain.getChildren().clear();

                        VBox hbxHeader = new VBox();
                        hbxHeader.getStyleClass().add("header");
                        hbxHeader.getChildren().addAll(lblHeader, hbxRight);

                        // A fresh container on every run; the older one is dropped along with
                        // vbxMain's cleared children.
                        hbxContent = new VBox();
                        hbxContent.getStyleClass().add("hbx-content");
                        // Search Buttons
                        HBox hbxButtons = new HBox();
                        hbxButtons.getStyleClass().addAll("field-spacing", "center-field");
                        HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);
                        hbxButtons.getChildren().addAll(cbxSearchRecord, btnClose);
                        // Search Date Picker
                        HBox hbxDatePicker = new HBox();
                        hbxDatePicker.getStyleClass().addAll("field-spacing", "center-field");
                        HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                        HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                        // The date row collapses to no space whenever the start date picker is
                        // hidden, for example after btnClose resets to a period other than custom.
                        hbxDatePicker.managedProperty().bind(dpkStartDate.visibleProperty());
                        hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);
                        // Search Customer Fields
                        HBox hbxCustomer = new HBox();
                        hbxCustomer.getStyleClass().addAll("field-spacing", "center-field");
                        HBox.setHgrow(txtCustomer, Priority.ALWAYS);
                        HBox.setHgrow(txtArea, Priority.ALWAYS);

                        hbxCustomer.getChildren().addAll(txtCustomer, txtArea);
                        // Content Node
                        hbxContent.getChildren().addAll(hbxButtons, hbxDatePicker, hbxCustomer, txtPhone);

                        hbxContentTable = new VBox();
                        hbxContentTable.getStyleClass().add("sub-content");
                        VBox.setVgrow(hbxContentTable, Priority.ALWAYS);
                        hbxContentTable.getChildren().addAll(tblCustomerLedger, tblCustomerLedger1);
                        
                        // Removes the footer spacing and padding so the two stacked balance groups
                        // fit a narrow screen.
                        hbxFooter.setSpacing(0);
                        hbxFooter.setPadding(new Insets(0));
                        
                        // Clearing first means a size_22 class added by the other layout does not
                        // stay next to size_21 after a rotation.
                        lblOpeningBalanceOnDate.getStyleClass().clear();
                        lblOpeningBalanceOnDateAmount.getStyleClass().clear();
                        lblTotalReceivable.getStyleClass().clear();
                        lblReceivable.getStyleClass().clear();
                        
                        lblOpeningBalanceOnDate.getStyleClass().add("size_21");
                        lblOpeningBalanceOnDate.setAlignment(Pos.CENTER);
                        lblOpeningBalanceOnDateAmount.getStyleClass().add("size_21");
                        lblOpeningBalanceOnDateAmount.setAlignment(Pos.CENTER);
                        lblTotalReceivable.getStyleClass().add("size_21");
                        lblTotalReceivable.setAlignment(Pos.CENTER);
                        lblReceivable.getStyleClass().add("size_21");
                        lblReceivable.setAlignment(Pos.CENTER);
                        
                        VBox vbxBalance = new VBox();
                        vbxBalance.setAlignment(Pos.CENTER);
                        vbxBalance.getChildren().addAll(lblOpeningBalanceOnDate, lblOpeningBalanceOnDateAmount);
                        
                        VBox vbxReceiviable = new VBox();
                        vbxReceiviable.setAlignment(Pos.CENTER);
                        vbxReceiviable.getChildren().addAll(lblTotalReceivable, lblReceivable);

                        hbxFooter.getChildren().addAll(vbxBalance,sep, vbxReceiviable);
                        vbxMain.getChildren().addAll(hbxHeader, hbxContent, hbxContentTable, hbxFooter);
                    }
            );
        }

        // The pane is added after vbxMain so it draws over the form when it is shown.
        view.getChildren().addAll(vbxMain, pane);

        // Permissions are applied in two calls, one for the search area and customer table and one
        // for the ledger-side containers, with the same buttons and value passed to both.
        hView.getUserPermissions(view, hbxContent, tblCustomerLedger, btnAdd, btnEdit, btnDelete, btnReport, btnRefresh, 10);
        hView.getUserPermissions(view, hbxContentTable, hbxFooter, tblCustomerLedger1, btnAdd, btnEdit, btnDelete, btnReport, btnRefresh, 10);

        // load must run first: it installs btnRefresh's handler through otherVariableAction, and
        // firing before that would do nothing.
        load();
        btnRefresh.fire();

    }

    public StackPane getView() {
        return view;
    }

    /**
     * Called once from load; it attaches every listener and button handler, so calling it again
     * would register each of them twice.
     */
    private void otherVariableAction() {

        customerAutoFill();
        contactAutoFill();
        areaAutoFill();

        // Attached to the end date only while a start date is set; any change of the end date
        // reloads the customers and recomputes both balances.
        InvalidationListener dpkEndDateListener = observable -> {
            refreshCustomer();
            getOpeningBalance();
            getBalance();
        };

        // Picking a start date enables the end picker and attaches its listener; clearing the
        // start date detaches the listener before clearing the end date, so that clearing does not
        // trigger a reload.
        ChangeListener<LocalDate> dpkStartDateListener = (observable, oldValue, newValue) -> {
            // Reloads right away only when a full range already exists; otherwise it waits for an
            // end date.
            if (dpkEndDate.getValue() != null) {
                refreshCustomer();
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

        // Lets SearchRecord react to the new period first; for custom it skips the reload, because
        // the data then waits on the two date pickers.
        InvalidationListener cbxSearchRecordListener = observable -> {
            searchRecord.checkComboBoxVal();

            if (!cbxSearchRecord.getSelectionModel().getSelectedItem().equals(hTrans.trans("custom"))) {
                refreshCustomer();
                getOpeningBalance();
                getBalance();
            }
        };

        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

        // Resets every filter. The combo and start-date listeners are detached while their values
        // are reset, so the reset does not trigger cascaded reloads, and they are reattached
        // afterwards. The whole reset ends in a single refreshCustomer.
        btnClose.setOnAction(event -> {
            cbxSearchRecord.valueProperty().removeListener(cbxSearchRecordListener);
            searchRecord.setDefaultCriteria();
            searchRecord.checkComboBoxVal();
            cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

            dpkStartDate.valueProperty().removeListener(dpkStartDateListener);
            dpkStartDate.setValue(null);
            dpkStartDate.valueProperty().addListener(dpkStartDateListener);

            // The start picker stays visible only when the default period is custom.
            if (!Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("custom"))) {
                dpkStartDate.setVisible(false);
            }
            // The end-date listener is left detached here; it is attached again when a start date
            // is picked.
            dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
            dpkEndDate.setValue(null);
            dpkEndDate.setDisable(true);
            txtCustomer.clear();
            txtPhone.clear();
            txtArea.clear();
            
            refreshCustomer();
        });

        // Opens the insert form as an overlay; the form gets pane and root so it can remove
        // itself, and btnRefresh is passed to the model.
        btnAdd.setOnAction(event -> {
            pane.setVisible(true);
            CustomerLedgerInsert controller = new CustomerLedgerInsert(model);
            view.getChildren().add(controller.getView());
            controller.pane = pane;
            controller.root = view;
            controller.view.setStyle("-fx-background-color:transparent");
            model.setBtnRefresh(btnRefresh);
        });

        // Editing needs a selected ledger row. The form is filled from the selected customer's
        // name and the entry's id, date, comment and amount.
        btnEdit.setOnAction(event -> {
            CustomerLedgerModel sel = tblCustomerLedger1.getSelectionModel().getSelectedItem();
            if (sel == null) {
                if (("Urdu").equals(model.getLanguageName())) {
                    alerts.showErrorAlert("", "ریکارڈ سلیکٹ نہیں ہوا");
                } else {
                    alerts.showErrorAlert("Adjustment Failed!", "No Row Selected");
                }
            } else {
                Formatter formatter1 = new Formatter();
                pane.setVisible(true);
                CustomerLedgerInsert controller = new CustomerLedgerInsert(model);

                view.getChildren().add(controller.getView());
                controller.pane = pane;
                controller.root = view;

                controller.lblHeader.setText(hTrans.trans("mc_edit_adjustment_cm"));
                controller.view.setStyle("-fx-background-color:transparent");

                ObservableList<CustomerLedgerModel> selectedCustomers = tblCustomerLedger.getSelectionModel().getSelectedItems();
                // Loops over the selected items, so the last selected customer's name is the one
                // kept.
                for (CustomerLedgerModel model1 : selectedCustomers) {
                    controller.txtCustomerName.setText(model1.getName());
                }

                ObservableList<CustomerLedgerModel> selectedEntries = tblCustomerLedger1.getSelectionModel().getSelectedItems();
                for (CustomerLedgerModel model : selectedEntries) {
                    controller.customerLedgerId = model.getIdLedger();
                    controller.dpkDate.setValue(model.getDate());
                    controller.txtComment.setText(model.getComment());
                    
                    // The form always receives a positive figure: an amount of -250 is shown as
                    // 250 and 250 stays 250, so the sign is not passed through this path.
                    if(model.getAmount() < 0) {
                        controller.txtPaidAmount.setText(formatter1.getAmtVal(model.getAmount() * -1).toPlainString());
                    } else {
                        controller.txtPaidAmount.setText(formatter1.getAmtVal(model.getAmount()).toPlainString());
                    }
                }
                // isEdit is set only after the fields are filled.
                controller.isEdit = true;
                this.model.setBtnRefresh(btnRefresh);
            }
        });

        btnDelete.setOnAction(event -> delete());

        // A report needs a selected customer. The report style is read from the first tbl_setting
        // row and chooses between a prompt overlay, a detailed ledger report and the default
        // ledger report.
        btnReport.setOnAction(event -> {
            CustomerLedgerModel model = tblCustomerLedger.getSelectionModel().getSelectedItem();
            if (model == null) {
                if (("Urdu").equals(this.model.getLanguageName())) {
                    alerts.showErrorAlert("", "ریکارڈ سلیکٹ نہیں ہوا");
                } else {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_report"), "No Row Selected");
                }
                return;
            }

            // Stays empty when the settings query finds no row or fails, which leads to the
            // default CustomerLedgerReport branch.
            String reportType = "";
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT account_receivable_report_type FROM tbl_setting LIMIT 1");
                if (rs.next()) {
                    reportType = rs.getString("account_receivable_report_type");
                }
            } catch (SQLException e) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
            }
            
            if ("Ask Every Time".equals(reportType)) {
                // The report-type overlay receives both tables and the search controls, so it
                // reads the same customer, ledger rows and period as this screen.
                pane.setVisible(true);
                CustomerLedgerReportType customerLedgerReportType = new CustomerLedgerReportType(
                        this.model, tblCustomerLedger, tblCustomerLedger1,
                        cbxSearchRecord, dpkStartDate, dpkEndDate);
                view.getChildren().add(customerLedgerReportType.getView());
                customerLedgerReportType.root = view;
                customerLedgerReportType.pane = pane;
                customerLedgerReportType.hbxRight.setVisible(true);
            } else if("Detailed Ledger".equals(reportType)){
                LoadingBar loadingBar = new LoadingBar(this.model);
                view.getChildren().add(loadingBar.getView());
                
                // The loading bar's view is added first and the report is generated inside
                // loadingBar.task, with view as its host.
                loadingBar.task(view, () -> {
                    CustomerDetailedLedgerReport report = new CustomerDetailedLedgerReport(this.model, tblCustomerLedger, tblCustomerLedger1,
                        cbxSearchRecord, dpkStartDate, dpkEndDate);
                    report.reportGenrate();
                });
            } else {
                LoadingBar loadingBar = new LoadingBar(this.model);
                view.getChildren().add(loadingBar.getView());
                
                loadingBar.task(view, () -> {
                    CustomerLedgerReport report = new CustomerLedgerReport(this.model, tblCustomerLedger, tblCustomerLedger1,
                            cbxSearchRecord, dpkStartDate, dpkEndDate);
                    report.reportGenrate();
                });
            }

        });

        // refreshCustomer already ends by calling refreshLedger, so the ledger query runs a second
        // time here.
        btnRefresh.setOnAction(event -> {
            refreshCustomer();
            refreshLedger();
        });

        // The order matters: the ledger items must be loaded and the opening balance set before
        // getBalance adds them together.
        tblCustomerLedger.getSelectionModel().selectedItemProperty().addListener((observable, oldSelection, newSelection) -> {
            refreshLedger();
            getOpeningBalance();
            getBalance();
        });

        // A second listener on the combo; unlike the first one it also runs for custom, so the
        // balances are recomputed on every period change.
        cbxSearchRecord.valueProperty().addListener((ChangeListener) (observable, oldValue, newValue) -> {
            getOpeningBalance();
            getBalance();
        });

        // Edit is enabled only when hView.isEditData is true and tbl_customer_ledger holds a row
        // whose ids is the selected ledger id with a CLC, CLB or CL prefix; for id 42 it checks
        // 'CLC42', 'CLB42' and 'CL42'. SELECT NULL is enough because only the existence of a row
        // is tested.
        tblCustomerLedger1.getSelectionModel().selectedItemProperty().addListener((observable, oldSelection, newSelection) -> {
            if (newSelection != null && hView.isEditData) {
                try (Connection con = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT NULL FROM tbl_customer_ledger WHERE ids = 'CLC" + newSelection.getIdLedger()
                            + "' OR ids = 'CLB" + newSelection.getIdLedger() + "' OR ids = 'CL" + newSelection.getIdLedger() + "'");
                    btnEdit.setDisable(!rs.next());
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                btnEdit.setDisable(true);
            }
        });

        // A double click opens the source document of the clicked entry. The description text
        // chooses the document type, and the ids value, with its type prefix removed, gives the
        // record id to look up.
        tblCustomerLedger1.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                String customerName = "";

                ObservableList<CustomerLedgerModel> list1 = tblCustomerLedger.getSelectionModel().getSelectedItems();
                for (CustomerLedgerModel model : list1) {
                    customerName = model.getName();
                }

                ObservableList<CustomerLedgerModel> list = tblCustomerLedger1.getSelectionModel().getSelectedItems();
                for (CustomerLedgerModel model : list) {
                    // "Invoice #" does not match "Invoice Return #" or "Sale Item Return #", so
                    // each description reaches only its own branch.
                    if (model.getDescription().contains("Invoice #")) {
                        try (Connection con = dbCon.getConnection();
                                PreparedStatement ps = con.prepareStatement("SELECT id FROM tbl_invoice WHERE id = ?")) {
                            // Removes both prefixes wherever they occur: "IC15" and "IB15" both
                            // become "15", which is then checked against tbl_invoice.
                            ps.setString(1, model.getIds().replaceAll("IC", "").replaceAll("IB", ""));
                            ResultSet rs = ps.executeQuery();
                            if (rs.next()) {
                                pane.setVisible(true);
                                InvoiceOverallDetail invoice = new InvoiceOverallDetail(this.model);
                                invoice.root = view;
                                invoice.pane = pane;
                                invoice.customerName = customerName;
                                // customerName and orderId are set before getAmountDetails is
                                // called and before the view is added.
                                invoice.orderId = rs.getInt("id");
                                invoice.getAmountDetails();

                                view.getChildren().add(invoice.getView());
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    } else if (model.getDescription().contains("Invoice Return #")) {
                        try (Connection con = dbCon.getConnection();
                                PreparedStatement ps = con.prepareStatement("SELECT invoice_id FROM tbl_invoice_return WHERE invoice_id = ?")) {
                            // Strips return prefixes: "IRC7" or "IRB7" becomes "7", looked up as
                            // invoice_id in tbl_invoice_return.
                            ps.setString(1, model.getIds().replaceAll("IRC", "").replaceAll("IRB", ""));
                            ResultSet rs = ps.executeQuery();

                            if (rs.next()) {
                                pane.setVisible(true);
                                InvoiceReturnOverallDetail invoice = new InvoiceReturnOverallDetail(this.model);
                                invoice.root = view;
                                invoice.pane = pane;
                                invoice.customerName = customerName;
                                invoice.orderId = rs.getInt("invoice_id");
                                invoice.getAmountDetails();
                                view.getChildren().add(invoice.getView());
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    } else if (model.getDescription().contains("Sale Item Return #")) {
                        try (Connection con = dbCon.getConnection();
                                PreparedStatement ps = con.prepareStatement("SELECT id FROM tbl_item_wise_return WHERE id = ?")) {
                            // "SIRC9" or "SIRB9" becomes "9", which must exist in
                            // tbl_item_wise_return before the detail overlay opens.
                            ps.setString(1, model.getIds().replaceAll("SIRC", "").replaceAll("SIRB", ""));
                            ResultSet rs = ps.executeQuery();
                            if (rs.next()) {
                                pane.setVisible(true);
                                ItemWiseReturnOverallDetail invoice = new ItemWiseReturnOverallDetail(this.model);
                                invoice.root = view;
                                invoice.pane = pane;
                                invoice.customerName = customerName;
                                invoice.orderId = rs.getInt("id");
                                invoice.getAmountDetails();
                                view.getChildren().add(invoice.getView());
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            }
        });
    }

    /**
     * Installs the hide/show toggle, fills the customer table, sets the cell factories, wires the
     * listeners and computes the first balances, in that order.
     */
    private void load() {
        btnHideShow.setOnAction(event -> {
            // Binding managed to visible lets the hidden search area give its space to the tables;
            // it binds to whichever hbxContent is current at the time of the click.
            hbxContent.managedProperty().bind(hbxContent.visibleProperty());

            if (hbxContent.isVisible()) {
                hbxContent.setVisible(false);
                btnHideShow.setText("˅");
            } else {
                hbxContent.setVisible(true);
                btnHideShow.setText("˄");
            }
        });
        
        // This first fill runs before otherVariableAction, so no selection listener fires for it.
        refreshCustomer();
        cellFactory();
        otherVariableAction();
        getOpeningBalance();
        getBalance();

        hView.buttonShortcut(null, null, null, null, null, null);
    }

    // Customer Ledger
    private void refreshLedger() {
        // Keeps the selected index (-1 if none) before replacing the items, then hands it to
        // fn.selectTableRow for the new list.
        Func fn = new Func(model);
        int tableRow = tblCustomerLedger1.getSelectionModel().getSelectedIndex();
        ObservableList<CustomerLedgerModel> list = getLedgerList();
        tblCustomerLedger1.setItems(list);
        fn.selectTableRow(tblCustomerLedger1, tableRow);
    }

    /**
     * The customer id comes from the last selected customer and stays 0 when nothing is selected,
     * so the query then filters on customer_id = 0.
     */
    private ObservableList<CustomerLedgerModel> getLedgerList() {
        ObservableList<CustomerLedgerModel> list = FXCollections.observableArrayList();

        int customer_Id = 0;
        ObservableList<CustomerLedgerModel> selected = tblCustomerLedger.getSelectionModel().getSelectedItems();
        for (CustomerLedgerModel model : selected) {
            customer_Id = model.getId();
        }

        // Numbers the rows from 1 in query order and stores the number as text in the model; the
        // serial column itself draws numbers through LineNumbersCellFactory.
        int serial_No = 0;

        SQL sql = new SQL(model);

        try (Connection con = dbCon.getConnection()) {
            // Leaves out invoice, invoice-return and sale-item-return rows whose amount is zero,
            // appends SearchRecord's date criteria for the date column, and sorts by id.
            String query = "SELECT id, date, description, amount, comment, ids FROM tbl_customer_ledger WHERE customer_id = " + customer_Id
                    + " AND NOT (   (description LIKE 'Invoice # %' OR description LIKE 'Invoice Return # %' OR description LIKE 'Sale Item Return # %')   AND CAST(amount AS DECIMAL) = 0 )"
                    + searchRecord.getDateCriteria("date") + " ORDER BY id";
            ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {
                serial_No++;
                int id_Customer = rs.getInt("id");
                LocalDate date = sql.getDateFormat(rs, "date");
                String description = rs.getString("description");
                double balance = rs.getDouble("amount");
                String comment = rs.getString("comment");
                String ids = rs.getString("ids");

                CustomerLedgerModel ledgerModel = new CustomerLedgerModel(id_Customer, String.valueOf(serial_No), date, description, balance, comment, ids);
                list.add(ledgerModel);
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return list;
    }

    // Customers
    private void refreshCustomer() {
        Func fn = new Func(model);
        int tableRow = tblCustomerLedger.getSelectionModel().getSelectedIndex();
        ObservableList<CustomerLedgerModel> list = getCustomersList();
        tblCustomerLedger.setItems(list);
        fn.selectTableRow(tblCustomerLedger, tableRow);
        refreshLedger();
    }

    private ObservableList<CustomerLedgerModel> getCustomersList() {
        ObservableList<CustomerLedgerModel> list = FXCollections.observableArrayList();
        SQL sql = new SQL(model);

        // The inner join keeps only customers with at least one ledger row inside the date
        // criteria, and DISTINCT on c.id shows each customer once. The three text fields become
        // LIKE filters through sql.getLString.
        String query = "SELECT DISTINCT (c.id) AS cus_id,name,phone,area FROM tbl_customer AS c "
                + "INNER JOIN tbl_customer_ledger AS cl ON c.id  = cl.customer_id "
                + "WHERE name LIKE  " + sql.getLString(txtCustomer)
                + "AND phone LIKE " + sql.getLString(txtPhone) + "AND area LIKE " + sql.getLString(txtArea)
                + searchRecord.getDateCriteria("cl.date");

        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, query);

            while (rs.next()) {
                int id = rs.getInt("cus_id");
                String name = rs.getString("name");
                String phone = rs.getString("phone");
                String area = rs.getString("area");

                CustomerLedgerModel customerModel = new CustomerLedgerModel(id, name, phone, area);
                list.add(customerModel);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    //--------------- Auto Fill
    private void customerAutoFill() {
        SQL sql = new SQL(model);

        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT name FROM tbl_customer");
            while (rs.next()) {
                list.add(rs.getString("name"));
            }

            sql.setAutoList(txtCustomer, list,null, this::refreshCustomer);

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void contactAutoFill() {
        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // Blank phone numbers are left out of the suggestion list.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT phone FROM tbl_customer WHERE phone != ''");
            while (rs.next()) {
                list.add(rs.getString("phone"));
            }

            sql.setAutoList(txtPhone, list,null, this::refreshCustomer);

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void areaAutoFill() {
        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // DISTINCT gives each non-blank area once.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(area) FROM tbl_customer WHERE area != ''");
            while (rs.next()) {
                list.add(rs.getString("area"));
            }
            sql.setAutoList(txtArea, list,null, this::refreshCustomer);

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Deletion needs a selected customer, and then works on the selected ledger row. Only entries
     * whose description contains "Cash Out" or "Adjustment", or is exactly "Discount", can be
     * deleted. After the remarks are entered and the user confirms, the ledger row and its linked
     * cash-register and bank-statement rows are removed.
     */
    private void delete() {
        DialogController controller = new DialogController();

        CustomerLedgerModel model = tblCustomerLedger.getSelectionModel().getSelectedItem();
        if (model == null) {
            if (("Urdu").equals(this.model.getLanguageName())) {
                alerts.showErrorAlert("", "ریکارڈ سلیکٹ نہیں ہوا");
            } else {
                alerts.showErrorAlert("Delete Failed!", "No Row Selected");
            }
        } else {
            ObservableList<CustomerLedgerModel> selected2 = tblCustomerLedger1.getSelectionModel().getSelectedItems();
            for (CustomerLedgerModel model2 : selected2) {
                // These checks read getSelectedItem, not the loop variable model2; with no ledger
                // row selected the loop does not run and nothing happens.
                boolean receivable = tblCustomerLedger1.getSelectionModel().getSelectedItem().getDescription().contains("Cash Out");
                boolean adjustment = tblCustomerLedger1.getSelectionModel().getSelectedItem().getDescription().contains("Adjustment");
                boolean discount = tblCustomerLedger1.getSelectionModel().getSelectedItem().getDescription().equals("Discount");

                if (!receivable && !adjustment && !discount) {

                    if (("Urdu").equals(this.model.getLanguageName())) {
                        alerts.showErrorAlertUrdu("", "صرف ایڈجسٹمنٹ / قابل وصول / ڈسکاؤنٹ کو حذف کیا جاسکتا ہے۔");
                    } else {
                        alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only Adjustments / Cash Out / Discount can be deleted.");
                    }
                } else {
                    pane.setVisible(true);
                    DeleteRemarksInsert controller1 = new DeleteRemarksInsert(this.model);
                    controller1.details = "Customer Ledger";
                    controller1.root = view;
                    controller1.pane = pane;
                    view.getChildren().add(controller1.getView());
                    // Remarks are required before the confirmation dialog appears; the Urdu branch
                    // uses the Urdu confirmation and messages, and otherwise both branches do the
                    // same work.
                    controller1.btnSave.setOnAction(event -> {
                        if (("Urdu").equals(this.model.getLanguageName())) {
                            if (controller1.txtRemarks.getText().isEmpty()) {
                                alerts.showErrorAlertUrdu("", " ریمارکس لازمی دیں");
                            } else if (controller.isMsgDeleteOkUrdu()) {
                                try (Connection con = dbCon.getConnection()) {
                                    // With auto-commit off, the three deletes are committed
                                    // together. If one fails, the method returns before commit,
                                    // savedDetails and closing, so the overlay stays open.
                                    con.setAutoCommit(false);
                                    PreparedStatement ps = con.prepareStatement("DELETE From tbl_customer_ledger Where id='" + model2.getIdLedger() + "'");
                                    ps.executeUpdate();

                                    // The linked rows are found by ids: cash register 'CLC' plus
                                    // the ledger id, bank statement 'CLB' plus the ledger id.
                                    PreparedStatement ps1 = con.prepareStatement("DELETE From tbl_cash_register Where ids='CLC" + model2.getIdLedger() + "'");
                                    ps1.executeUpdate();

                                    PreparedStatement ps2 = con.prepareStatement("DELETE From tbl_bank_statement Where ids='CLB" + model2.getIdLedger() + "'");
                                    ps2.executeUpdate();
                                    con.commit();
                                } catch (SQLException ex) {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                    alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), ex.getMessage());
                                    return;
                                }
                                controller1.savedDetails();
                                // Moves the selection up when the last row was deleted: with 5
                                // rows and index 4 selected, index 3 is selected before the
                                // refresh.
                                int selRow2 = tblCustomerLedger1.getSelectionModel().getSelectedIndex();
                                if (tblCustomerLedger1.getSelectionModel().getSelectedIndex() == tblCustomerLedger1.getItems().size() - 1) {
                                    selRow2--;
                                }
                                tblCustomerLedger1.getSelectionModel().select(selRow2);

                                controller1.root.getChildren().remove(controller1.view);
                                controller1.pane.setVisible(false);
                                // Firing refresh reloads both tables, so the deleted entry
                                // disappears and the row index kept above is reused.
                                btnRefresh.fire();

                            }
                        } else {
                            if (controller1.txtRemarks.getText().isEmpty()) {
                                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Must enter remarks");
                            } else {
                                if (controller.isMsgDeleteOk(this.model.getLanguageName())) {
                                    try (Connection con = dbCon.getConnection()) {
                                        con.setAutoCommit(false);
                                        PreparedStatement ps = con.prepareStatement("DELETE From tbl_customer_ledger Where id='" + model2.getIdLedger() + "'");
                                        ps.executeUpdate();

                                        PreparedStatement ps1 = con.prepareStatement("DELETE From tbl_cash_register Where ids='CLC" + model2.getIdLedger() + "'");
                                        ps1.executeUpdate();

                                        PreparedStatement ps2 = con.prepareStatement("DELETE From tbl_bank_statement Where ids='CLB" + model2.getIdLedger() + "'");
                                        ps2.executeUpdate();
                                        con.commit();
                                    } catch (SQLException ex) {
                                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                        alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), ex.getMessage());
                                        return;
                                    }
                                    controller1.savedDetails();
                                    int selRow2 = tblCustomerLedger1.getSelectionModel().getSelectedIndex();
                                    if (tblCustomerLedger1.getSelectionModel().getSelectedIndex() == tblCustomerLedger1.getItems().size() - 1) {
                                        selRow2--;
                                    }
                                    tblCustomerLedger1.getSelectionModel().select(selRow2);

                                    controller1.root.getChildren().remove(controller1.view);
                                    controller1.pane.setVisible(false);
                                    btnRefresh.fire();
                                }
                            }

                        }

                    });

                }
            }
        }
    }

    private void cellFactory() {
        TableValueFormatter formatter = new TableValueFormatter();
        // Both serial columns number rows by their display position instead of reading a model
        // property, so the numbers follow sorting.
        clmSerial.setCellFactory(new LineNumbersCellFactory<>());
        clmName.setCellValueFactory(new PropertyValueFactory<>("name"));
        clmPhone.setCellValueFactory(new PropertyValueFactory<>("phone"));
        clmArea.setCellValueFactory(new PropertyValueFactory<>("area"));

        clmSerialNo.setCellFactory(new LineNumbersCellFactory<>());
        clmDate.setCellValueFactory(new PropertyValueFactory<>("date"));
        // Date and amount columns get TableValueFormatter's cell display after their value
        // factories are set.
        formatter.getClmReturnValueDate(clmDate);
        clmDescription.setCellValueFactory(new PropertyValueFactory<>("description"));
        clmAmount.setCellValueFactory(new PropertyValueFactory<>("amount"));

        formatter.getClmReturnValueAmount(clmAmount);
        clmComment.setCellValueFactory(new PropertyValueFactory<>("comment"));
    }

    /**
     * Current balance is the opening balance plus the sum of the loaded ledger amounts; for
     * example, an opening of 1000 with rows of 500 and -200 gives 1300. It reads the label text,
     * so getOpeningBalance must run first.
     */
    private void getBalance() {
        double totalAmt = 0;
        Formatter formatter = new Formatter();
        ReturnValue rv = new ReturnValue();
        ObservableList<CustomerLedgerModel> list = tblCustomerLedger1.getItems();
        for (CustomerLedgerModel model : list) {
            double value = model.getAmount();
            totalAmt += value;
        }

        double openingBalance = rv.getValueDouble(lblOpeningBalanceOnDateAmount.getText());
        lblReceivable.setText(formatter.getAmtVal(openingBalance + totalAmt).toPlainString());
    }

    /**
     * Turns the selected period into a "date < cutoff" clause and sums the selected customer's
     * ledger amounts before that cutoff. The result is 0 for overall, for custom without both
     * dates, when nothing is selected, or when the query fails.
     */
    private void getOpeningBalance() {
        Formatter formatter = new Formatter();
        double openingBalance = 0;
        String statement = "";
        LocalDate localDate1 = LocalDate.now();
        String selectedItem = cbxSearchRecord.getSelectionModel().getSelectedItem();
        if (selectedItem.equals(hTrans.trans("daily"))) {
            statement = " AND date < '" + localDate1 + "' ";

        } else if (selectedItem.equals(hTrans.trans("monthly"))) {
            // Cutoff is the first day of the current month: in month 3 of year Y it is 'Y-03-01',
            // with the month padded to two digits.
            statement = " AND date < '" + localDate1.getYear() + "-" + String.format("%02d", localDate1.getMonthValue()) + "-01' ";

        } else if (selectedItem.equals(hTrans.trans("previous_month"))) {
            // Cutoff is the first day of the previous month; minusMonths also handles the change
            // of year, so in month 1 of year Y it becomes 'Y-1' with month 12, i.e. 'Y-1-12-01'.
            LocalDate previousMonth = localDate1.minusMonths(1);
            statement = " AND date < '" + previousMonth.getYear() + "-" + String.format("%02d", previousMonth.getMonthValue()) + "-01' ";

        } else if (selectedItem.equals(hTrans.trans("yearly"))) {
            statement = " AND date < '" + localDate1.getYear() + "-01-01' ";

        } else if (selectedItem.equals(hTrans.trans("custom"))) {
            if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {
                // Both dates must be set, but only the start date is used, because everything
                // before the range counts as the opening balance.
                statement = " AND date < '" + dpkStartDate.getValue() + "'";
            }
        } else if(selectedItem.equals(hTrans.trans("overall"))) {
            statement = "";
        }

        // An empty clause means no query is run and the opening balance stays 0.
        if (!statement.isEmpty()) {
            ObservableList<CustomerLedgerModel> sel = tblCustomerLedger.getSelectionModel().getSelectedItems();
            for (CustomerLedgerModel model : sel) {
                try (Connection con = dbCon.getConnection()) {
                    // SQL SUM over no rows gives NULL, and getDouble returns 0 for that; with
                    // several customers selected, the last one's sum is the one kept.
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(amount) as amt FROM tbl_customer_ledger WHERE customer_id = '" + model.getId() + "' " + statement);
                    if (rs.next()) {
                        openingBalance = rs.getDouble("amt");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        }

        lblOpeningBalanceOnDateAmount.setText(formatter.getAmtVal(openingBalance).toPlainString());
    }
}
