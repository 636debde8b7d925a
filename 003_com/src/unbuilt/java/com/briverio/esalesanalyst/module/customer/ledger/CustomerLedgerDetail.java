/*
 * Shows customers that have ledger entries in one table and the ledger rows of the selected
 * customer in a second table. Both tables are filtered by a period from the search combo box (or a
 * custom start/end date range) and by name, phone and area text. The constructor builds helpers,
 * then initUI creates and arranges the controls. Finally load fills the customer table, binds the
 * columns and wires every listener. Changing the selected customer runs refreshLedger,
 * getOpeningBalance and getBalance in that order, because getBalance reads both the ledger table
 * items and the opening-balance label that the other two have just written. Add, edit and delete
 * open dialogs on the same StackPane over a shared dimming pane.
 */
package com.briverio.esalesanalyst.module.customer.ledger;

import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.LoadingBar;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.SearchRecord;
import com.briverio.esalesanalyst.helper.TableValueFormatter;
import com.briverio.esalesanalyst.helper.TableViewSerialNo;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.DialogController;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.delete.DeleteRemarksInsert;
import com.briverio.esalesanalyst.module.invoice.overall.InvoiceOverallDetail;
import com.briverio.esalesanalyst.module.invoice_return.overall.InvoiceReturnOverallDetail;
import com.briverio.esalesanalyst.setting.Setting;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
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

public class CustomerLedgerDetail {

    /* Layout and In Line Tabel Column */
    private final StackPane view;
    private VBox vbxMain;
    /**
     * Typed as Pane rather than HBox because the stacked mobile layout replaces these three
     * containers with VBox instances at runtime.
     */
    private Pane hbxHeader;
    private Pane content;
    private Pane contents;
    /**
     * These three row boxes are created only when not running on desktop and are filled only by
     * the stacked layout, so they stay null on desktop.
     */
    private HBox hbxButtons;
    private HBox hbxDatePicker;
    private HBox hbxCustomerArea;
    /* Component inline */
    private JFXButton btnClose;
    private JFXButton btnReport;
    public JFXButton btnAdd;
    private JFXButton btnEdit;
    private JFXButton btnDelete;
    private JFXButton btnRefresh;
    /**
     * The combo box and both date pickers come from SearchRecord, so its setDefaultCriteria,
     * checkComboBoxVal and getDateCriteria act on these same controls.
     */
    private JFXComboBox cbxSearchRecord;
    private JFXDatePicker dpkStartDate;
    private JFXDatePicker dpkEndDate;
    private JFXTextField txtCustomer;
    private JFXTextField txtPhone;
    private JFXTextField txtArea;
    private Label lblHeader;
    private HBox hbxRight;
    /* Table Vies and In Line Table Column */
    private TableView<CustomerLedgerModel> tblCustomerLedger;
    private TableColumn clmSerial;
    private TableColumn clmName;
    private TableColumn clmPhone;
    private TableColumn clmArea;
    /**
     * Ledger table for the selected customer: rows use the seven-argument constructor carrying
     * ledger id, serial, date, description, amount, comment and ids.
     */
    private TableView<CustomerLedgerModel> tblCustomerLedger1;
    private TableColumn clmSerialNo;
    private TableColumn clmDate;
    private TableColumn clmDescription;
    private TableColumn clmAmount;
    private TableColumn clmComment;
    private HBox hbxFtrMain;
    private Label lblOpeningBalanceOnDate;
    /**
     * Its text is written by getOpeningBalance and parsed back by getBalance, so the label itself
     * carries the opening balance between the two methods.
     */
    private Label lblOpeningBalanceOnDateAmount;
    private Separator sep;
    private Label lblTotalReceivable;
    /**
     * Shows the current balance, which is the opening balance plus the sum of all amounts in the
     * ledger table.
     */
    private Label lblReceivable;
    // Global Variable
    private int receivable = 0;
    private String name = "";
    private Model model;
    private SearchRecord searchRecord;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    // Overlay shown behind dialogs
    private Pane pane;
    /**
     * Each query below opens its own connection from this helper inside try-with-resources, so no
     * connection is held between calls.
     */
    private Connection dbCon;

    /**
     * The helpers are created before initUI because initUI and the load it triggers use hTrans,
     * searchRecord, hView, alerts and dbCon straight away.
     */
    public CustomerLedgerDetail(Model model) {
        this.model = model;
        this.searchRecord = new SearchRecord(model);
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.alerts = new Alerts(model);
        this.dbCon = new Connection(model);
        view = new StackPane();
        initUI(this.view);
    }
/**
 * Builds every control, lays them out for desktop or mobile, adds the main box and overlay to the
 * stack, then calls load to fill data and attach listeners.
 */
private void initUI(StackPane view) {
    vbxMain = new VBox(10);

    // On desktop these containers are replaced again in the desktop layout block further down. On
    // mobile the extra row boxes are made here for later use by the stacked layout.
    if (Setting.DESKTOP_RUN) {
        hbxHeader = new HBox();
        content = new HBox();
        contents = new HBox();
    } else {
        vbxMain.getStyleClass().add("view-form");
        hbxButtons = new HBox(10);
        hbxDatePicker = new HBox(10);
        hbxCustomerArea = new HBox(10);
        hbxButtons.setStyle("-fx-alignment:center;");
        hbxDatePicker.setStyle("-fx-alignment:center;");
        hbxCustomerArea.setStyle("-fx-alignment:center;");
    }

    /* Component Inline */
    btnClose = new JFXButton("X");
    // Taken from searchRecord instead of being created here, so the search helper and this view
    // share the same controls.
    cbxSearchRecord = searchRecord.getComboBoxCriteria();
    dpkStartDate = searchRecord.getStartDateCriteria();
    dpkEndDate = searchRecord.getEndDateCriteria();
    txtCustomer = new JFXTextField();
    txtCustomer.setId("name");
    txtPhone = new JFXTextField();
    txtPhone.setId("phoneNumber");
    txtArea = new JFXTextField();
    txtArea.setId("area");
    hbxRight = new HBox();

    /* Table View and Columns */
    tblCustomerLedger = new TableView();
    tblCustomerLedger1 = new TableView();
    hbxFtrMain = new HBox(20);
    sep = new Separator(Orientation.VERTICAL);
    lblReceivable = new Label();
    // Starts hidden. Dialogs make it visible, and because it is added to the stack after vbxMain
    // it covers and dims the main content.
    pane = new Pane();
    pane.setVisible(false);

    /* Component To Initilize */
    lblHeader = new Label(hTrans.trans("account_receivable_details"));
    clmSerial = new TableColumn(hTrans.trans("serial"));
    clmName = new TableColumn(hTrans.trans("name"));
    clmPhone = new TableColumn(hTrans.trans("phone"));
    clmArea = new TableColumn(hTrans.trans("area"));
    clmSerialNo = new TableColumn(hTrans.trans("serial"));
    clmDate = new TableColumn(hTrans.trans("date"));
    clmDescription = new TableColumn(hTrans.trans("description"));
    clmAmount = new TableColumn(hTrans.trans("amount"));
    clmComment = new TableColumn(hTrans.trans("comment"));
    lblOpeningBalanceOnDate = new Label(hTrans.trans("opening_balance_on_date"));
    lblOpeningBalanceOnDateAmount = new Label();
    lblTotalReceivable = new Label(hTrans.trans("current_balance"));
    txtCustomer.setPromptText(hTrans.trans("customer_name"));
    txtPhone.setPromptText(hTrans.trans("phone"));
    txtArea.setPromptText(hTrans.trans("area"));
    btnReport = new JFXButton(hTrans.trans("report"));
    btnDelete = new JFXButton(hTrans.trans("delete"));
    btnAdd = new JFXButton(hTrans.trans("adjustment"));
    btnEdit = new JFXButton(hTrans.trans("edit_adjustment"));
    btnRefresh = new JFXButton(hTrans.trans("refresh"));
    tblCustomerLedger.setPlaceholder(new Label(hTrans.trans("no_content")));
    tblCustomerLedger1.setPlaceholder(new Label(hTrans.trans("no_content")));
    lblOpeningBalanceOnDate.setStyle("-fx-text-fill: black;");
    lblTotalReceivable.setStyle("-fx-text-fill: black;");
    lblReceivable.setStyle("-fx-text-fill: black;");
    lblOpeningBalanceOnDateAmount.setStyle("-fx-text-fill: black;");
    lblOpeningBalanceOnDate.getStyleClass().add("size_22");
    lblTotalReceivable.getStyleClass().add("size_22");
    lblReceivable.getStyleClass().add("size_22");
    lblOpeningBalanceOnDateAmount.getStyleClass().add("size_22");

    /* Apply Property */
    if ("Urdu".equals(model.getLanguageName())) {
        hbxRight.getStyleClass().add("hbxRight-ur");
    } else {
        hbxRight.getStyleClass().add("hbxRight");
    }

    tblCustomerLedger.setMinHeight(190);
    pane.setStyle("-fx-background-color: black; -fx-opacity: 0.30");
    view.setStyle("-fx-background-color: #DBE0E7;");
    vbxMain.setPadding(new Insets(20));

    // Lets the button box take all remaining header width beside the title label.
    HBox.setHgrow(hbxRight, Priority.ALWAYS);
    tblCustomerLedger.setTableMenuButtonVisible(true);
    tblCustomerLedger.setPrefWidth(1100);
    VBox.setVgrow(tblCustomerLedger, Priority.ALWAYS);

    tblCustomerLedger1.setTableMenuButtonVisible(true);
    tblCustomerLedger1.setPrefWidth(1100);
    VBox.setVgrow(tblCustomerLedger1, Priority.ALWAYS);

    hbxFtrMain.setPadding(new Insets(10));
    hbxFtrMain.setAlignment(Pos.CENTER);
    hbxFtrMain.setStyle("-fx-background-color: white;");

    /* Add all components */
    tblCustomerLedger1.getColumns().addAll(clmSerialNo, clmDate, clmDescription, clmAmount, clmComment);
    tblCustomerLedger.getColumns().addAll(clmSerial, clmName, clmPhone, clmArea);
    hbxRight.getChildren().addAll(btnAdd, btnEdit, btnDelete, btnReport, btnRefresh);
    hbxFtrMain.getChildren().addAll(lblOpeningBalanceOnDate, lblOpeningBalanceOnDateAmount, sep, lblTotalReceivable, lblReceivable);

    /* Layouts: Desktop Run */
    if (Setting.DESKTOP_RUN) {
        hbxHeader = new HBox();
        content = new HBox();
        contents = new HBox(10);
        contents.getStyleClass().add("contents");

        if ("Urdu".equals(model.getLanguageName())) {
            hbxHeader.getStyleClass().add("header-ur");
        } else {
            hbxHeader.getStyleClass().add("header");
        }

        hbxHeader.getChildren().addAll(lblHeader, hbxRight);
        VBox.setVgrow(contents, Priority.ALWAYS);
        contents.getChildren().addAll(tblCustomerLedger, tblCustomerLedger1);
        content.getStyleClass().add("hbx-content");
        content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtCustomer, txtPhone, txtArea);
        vbxMain.getChildren().addAll(hbxHeader, content, contents, hbxFtrMain);
    } else {
        // On mobile the add and edit buttons get shorter labels than the adjustment wording set
        // above.
        btnAdd.setText(hTrans.trans("add"));
        btnEdit.setText(hTrans.trans("edit"));
        // Takes two layouts: the first is the horizontal arrangement and the second is the stacked
        // one. Each clears vbxMain and builds fresh containers, so switching orientation moves the
        // same controls into new parents instead of copying them.
        PlatformSpecific.runOnOrientationChanged(() -> {
            // Horizontal layout
            vbxMain.getChildren().clear();
            hbxHeader = new HBox();
            content = new HBox();
            contents = new HBox(10);
            hbxHeader.getStyleClass().add("header");
            content.getStyleClass().add("hbx-content");
            hbxHeader.getChildren().addAll(lblHeader, hbxRight);
            HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
            HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
            HBox.setHgrow(txtCustomer, Priority.ALWAYS);
            HBox.setHgrow(txtArea, Priority.ALWAYS);
            VBox.setVgrow(contents, Priority.ALWAYS);
            contents.getChildren().addAll(tblCustomerLedger, tblCustomerLedger1);
            content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtCustomer, txtPhone, txtArea);
            vbxMain.getChildren().addAll(hbxHeader, content, contents, hbxFtrMain);
        }, () -> {
            // Stacked layout
            vbxMain.getChildren().clear();
            hbxCustomerArea.getChildren().clear();
            hbxHeader = new VBox();
            content = new VBox();
            contents = new VBox(10);
            content.getStyleClass().add("hbx-content");
            hbxHeader.getStyleClass().add("header");
            HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);
            HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
            HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
            HBox.setHgrow(txtCustomer, Priority.ALWAYS);
            HBox.setHgrow(txtArea, Priority.ALWAYS);
            VBox.setVgrow(contents, Priority.ALWAYS);
            contents.getChildren().addAll(tblCustomerLedger, tblCustomerLedger1);
            hbxHeader.getChildren().addAll(lblHeader, hbxRight);
            hbxCustomerArea.getChildren().addAll(txtCustomer, txtArea);
            hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);
            hbxButtons.getChildren().addAll(cbxSearchRecord, btnClose);
            content.getChildren().addAll(hbxButtons, hbxDatePicker, hbxCustomerArea, txtPhone);
            vbxMain.getChildren().addAll(hbxHeader, content, contents, hbxFtrMain);
            // The date row takes layout space only while the start picker is visible, so hiding
            // the start picker collapses the whole row.
            hbxDatePicker.managedProperty().bind(dpkStartDate.visibleProperty());
        });
    }

    // The stack order matters: vbxMain is at the bottom, the overlay sits above it, and dialogs
    // added later sit above both.
    view.getChildren().addAll(vbxMain, pane);
    hView.getUserPermissions(view, content, tblCustomerLedger, btnAdd, btnEdit, btnDelete, btnReport, btnRefresh, 10);
    hView.getUserPermissions(view, contents, hbxFtrMain, tblCustomerLedger1, btnAdd, btnEdit, btnDelete, btnReport, btnRefresh, 10);
    // Called last so every control and column already exists when data is loaded and listeners are
    // attached.
    load();
}

    public StackPane getView() {
        return view;
    }

    /**
     * Called once from load. It fills the three autocomplete lists and attaches the listeners for
     * the date pickers, combo box, buttons and both table selections.
     */
    private void otherVariableAction() {
        customerAutoFill();
        contactAutoFill();
        areaAutoFill();

        // Attached to the end date only while a start date is set. Each end date change reloads
        // customers and recalculates both balances.
        InvalidationListener dpkEndDateListener = observable -> {
            refreshCustomer();
            getOpeningBalance();
            getBalance();
        };

        // A start date change reloads customers only if an end date is already present. A non-null
        // start date enables the end picker and attaches its listener. Clearing the start date
        // detaches that listener first, so clearing and disabling the end picker does not trigger
        // a reload.
        ChangeListener dpkStartDateListener = (observable, oldValue, newValue) -> {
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

        // A criterion change lets searchRecord react to the new value first, then reloads the
        // customers (which also reloads the ledger) and recalculates the balances.
        InvalidationListener cbxSearchRecordListener = observable -> {
            searchRecord.checkComboBoxVal();
            refreshCustomer();
            getOpeningBalance();
            getBalance();
        };

        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

        // Resets all filters. Each listener is removed around its programmatic reset so the reset
        // does not fire intermediate reloads, and one refreshCustomer runs at the end. The
        // end-date listener stays detached until a start date is chosen again.
        btnClose.setOnAction(event -> {
            cbxSearchRecord.valueProperty().removeListener(cbxSearchRecordListener);
            searchRecord.setDefaultCriteria();
            searchRecord.checkComboBoxVal();
            cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

            dpkStartDate.valueProperty().removeListener(dpkStartDateListener);
            dpkStartDate.setValue(null);
            dpkStartDate.valueProperty().addListener(dpkStartDateListener);

            if (cbxSearchRecord.getSelectionModel().getSelectedItem() != hTrans.trans("custom")) {
                dpkStartDate.setVisible(false);
            }

            dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
            dpkEndDate.setValue(null);
            dpkEndDate.setDisable(true);

            txtCustomer.clear();
            txtPhone.clear();
            txtArea.clear();
            refreshCustomer();
        });

        // Shows the overlay and adds a CustomerLedgerInsert view to this stack. The dialog
        // receives the overlay and root stack, and the refresh button is stored on the shared
        // model.
        btnAdd.setOnAction(event -> {
            pane.setVisible(true);
            CustomerLedgerInsert controller = new CustomerLedgerInsert(model);
            view.getChildren().add(controller.getView());
            controller.pane = pane;
            controller.root = view;
            controller.view.setStyle("-fx-background-color:transparent");
            model.setBtnRefresh(btnRefresh);
        });
        // Editing needs a selected ledger row; with no ledger selection only an error alert is
        // shown. The dialog is filled from the selected customer's name and the selected ledger
        // row before isEdit is set.
        btnEdit.setOnAction(event -> {
            CustomerLedgerModel sel = tblCustomerLedger1.getSelectionModel().getSelectedItem();
            if (sel == null) {
                if ("Urdu".equals(this.model.getLanguageName())) {
                    alerts.showErrorAlert("", "ریکارڈ سلیکٹ نہیں ہوا");
                } else {
                    this.alerts.showErrorAlert("Adjustment Failed!", "No Row Selected");
                }
            } else {
                DateTimeFormatter.ofPattern("dd/MM/yyyy");
                Formatter amountFormatter = new Formatter();
                pane.setVisible(true);
                CustomerLedgerInsert controller = new CustomerLedgerInsert(this.model);
                view.getChildren().add(controller.getView());
                controller.pane = pane;
                controller.root = view;
                controller.lblHeader.setText(hTrans.trans("mc_edit_adjustment_cm"));
                controller.view.setStyle("-fx-background-color:transparent");

                ObservableList<CustomerLedgerModel> model2 = tblCustomerLedger.getSelectionModel().getSelectedItems();
                for (CustomerLedgerModel model : model2) {
                    controller.txtCustomerName.setText(model.getName());
                    // The hide is queued with runLater, so it runs after the text assignment above
                    // has been processed.
                    Platform.runLater(() -> controller.customerAutoList.hide());
                }
                ObservableList<CustomerLedgerModel> model1 = tblCustomerLedger1.getSelectionModel().getSelectedItems();
                for (CustomerLedgerModel model : model1) {
                    // The ledger id lets the dialog identify the row being edited. Date and
                    // comment are copied as they are.
                    controller.customerLedgerId = model.getIdLedger();
                    controller.dpkDate.setValue(model.getDate());
                    controller.txtComment.setText(model.getComment());

                    // Amounts are shown unsigned; for example a stored -250 appears as 250 and a
                    // stored 250 also appears as 250.
                    if (model.getAmount() < 0) {
                        controller.txtPaidAmount.setText(amountFormatter.getAmtVal(model.getAmount() * -1).toPlainString());
                    } else {
                        controller.txtPaidAmount.setText(amountFormatter.getAmtVal(model.getAmount()).toPlainString());
                    }
                }
                controller.isEdit = true;
                this.model.setBtnRefresh(btnRefresh);
            }
        });

        btnDelete.setOnAction(event -> {
            delete();
        });

        // A report needs a selected customer. Generation runs inside LoadingBar.task with the
        // loading view added on top of this stack, and it receives both tables and the current
        // period controls.
        btnReport.setOnAction(event -> {
            CustomerLedgerModel model = tblCustomerLedger.getSelectionModel().getSelectedItem();
            if (model == null) {
                if ("Urdu".equals(this.model.getLanguageName())) {
                    alerts.showErrorAlert("", "ریکارڈ سلیکٹ نہیں ہوا");
                } else {
                    this.alerts.showErrorAlert(hTrans.trans("a_title_error_report"), "No Row Selected");
                }
            } else {
                LoadingBar loadingBar = new LoadingBar(this.model);
                view.getChildren().add(loadingBar.getView());

                loadingBar.task(view, () -> {
                    CustomerLedgerReport report = new CustomerLedgerReport(this.model, tblCustomerLedger, tblCustomerLedger1, cbxSearchRecord, dpkStartDate, dpkEndDate);
                    report.reportGenrate();
                });
            }
        });

        // Reloads the customer list, then the ledger of the selected customer; each reload keeps
        // the previously selected row index.
        btnRefresh.setOnAction(event -> {
            refreshCustomer();
            refreshLedger();
        });

        // The order matters: the ledger must be reloaded before getBalance sums its items, and
        // getOpeningBalance must set the label before getBalance reads it.
        tblCustomerLedger.getSelectionModel().selectedItemProperty().addListener((obs, oldSelection, newSelection) -> {
            refreshLedger();
            getOpeningBalance();
            getBalance();
        });

        cbxSearchRecord.valueProperty().addListener((ChangeListener) (observable, oldValue, newValue) -> {
            getOpeningBalance();
            getBalance();
        });

        // Edit is enabled only for ledger rows whose ids matches one of three prefixed forms of
        // its ledger id; for id 42 those are CLC42, CLB42 or CL42. An empty selection disables
        // Edit.
        tblCustomerLedger1.getSelectionModel().selectedItemProperty().addListener((obs, oldSelection, newSelection) -> {
            if (newSelection != null) {
                try (java.sql.Connection con = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT NULL FROM tbl_customer_ledger WHERE ids = 'CLC" + newSelection.getIdLedger() + "' OR ids = 'CLB" + newSelection.getIdLedger() + "' OR ids = 'CL" + newSelection.getIdLedger() + "'");
                    if (rs.next()) {
                        btnEdit.setDisable(false);
                    } else {
                        btnEdit.setDisable(true);
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(CustomerLedgerDetail.class.getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                btnEdit.setDisable(true);
            }
        });
        // A double-click on a ledger row opens the invoice or invoice return detail named by its
        // description. The customer name comes from the selected customer row.
        tblCustomerLedger1.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                String customerName = "";
                ObservableList<CustomerLedgerModel> selectedCustomers = tblCustomerLedger.getSelectionModel().getSelectedItems();
                for (CustomerLedgerModel model : selectedCustomers) {
                    customerName = model.getName();
                }
                ObservableList<CustomerLedgerModel> ledgerRows = tblCustomerLedger1.getSelectionModel().getSelectedItems();
                for (CustomerLedgerModel model : ledgerRows) {
                    // For invoice rows the IC or IB prefix is stripped from ids to get the invoice
                    // id, for example IC15 becomes 15. The detail opens only if that invoice still
                    // exists.
                    if (model.getDescription().contains("Invoice #")) {
                        try (java.sql.Connection con = dbCon.getConnection()) {
                            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_invoice WHERE id = " + model.getIds().replaceAll("IC", "").replaceAll("IB", ""));
                            if (rs.next()) {
                                SQL sql = new SQL(this.model);
                                pane.setVisible(true);
                                InvoiceOverallDetail invoice = new InvoiceOverallDetail(this.model);
                                invoice.root = view;
                                invoice.pane = pane;
                                invoice.customerName = customerName;
                                invoice.date = sql.getDateFormate(model.getDate());
                                invoice.orderId = rs.getInt("id");
                                invoice.getAmountDetails();
                                view.getChildren().add(invoice.getView());
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                        // Skips the return check for this row once it has been handled as an
                        // invoice.
                        continue;
                    }
                    // For return rows IRC or IRB is stripped instead, and the lookup is against
                    // the return table's invoice_id.
                    if (model.getDescription().contains("Invoice Return #")) {
                        try (java.sql.Connection con = dbCon.getConnection()) {
                            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT invoice_id FROM tbl_invoice_return WHERE invoice_id = " + model.getIds().replaceAll("IRC", "").replaceAll("IRB", ""));
                            if (rs.next()) {
                                SQL sql = new SQL(this.model);
                                pane.setVisible(true);
                                InvoiceReturnOverallDetail invoice = new InvoiceReturnOverallDetail(this.model);
                                invoice.root = view;
                                invoice.pane = pane;
                                invoice.customerName = customerName;
                                invoice.date = sql.getDateFormate(model.getDate());
                                invoice.orderId = rs.getInt("invoice_id");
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
     * The customer table is filled and the columns bound before the listeners exist, so this first
     * load does not fire the selection or criterion handlers.
     */
    private void load() {

        refreshCustomer();
        cellFactory();
        otherVariableAction();

        Func fn = new Func(model);
        fn.getTForRead(tblCustomerLedger, "tblAccountCustomer");
        fn.getTForWrite(tblCustomerLedger, "tblAccountCustomer");

        fn.getTForRead(tblCustomerLedger1, "tblAccountReceivable");
        fn.getTForWrite(tblCustomerLedger1, "tblAccountReceivable");

        hView.buttonShortcut(null, null, null, null, null, null);
    }

    // Global Methods

    private void refreshLedger() {
        Func fn = new Func(model);
        int tableRow = tblCustomerLedger1.getSelectionModel().getSelectedIndex();
        ObservableList<CustomerLedgerModel> list = getLedgerlist();
        tblCustomerLedger1.setItems(list);
        fn.selectTableRow(tblCustomerLedger1, tableRow);
    }

    /**
     * Uses the id of the selected customer row, or 0 when none is selected. Rows are limited by
     * the current period criterion on the date column and sorted by id. Serial numbers count 1, 2,
     * 3 in that order.
     */
    private ObservableList<CustomerLedgerModel> getLedgerlist() {
        ObservableList<CustomerLedgerModel> list = FXCollections.observableArrayList();

        ObservableList<CustomerLedgerModel> selected = tblCustomerLedger.getSelectionModel().getSelectedItems();
        int customer_Id = 0;
        for (CustomerLedgerModel model : selected) {
            customer_Id = model.getId();
        }
        int serial_No = 0;
        SQL sql = new SQL(this.model);
        String qury = "";

        try (java.sql.Connection con = dbCon.getConnection()) {
            qury = "SELECT id, date, description, amount, comment, ids FROM tbl_customer_ledger WHERE customer_id='" + customer_Id + "'" + searchRecord.getDateCriteria("date") + " ORDER BY id";
            ResultSet rs = dbCon.csExecuteQuery(con, qury);
            while (rs.next()) {
                serial_No++;
                int id_Customer = rs.getInt("id");
                LocalDate date = sql.getDateFormat(rs, "date");
                String discription = rs.getString("description");
                double balance = rs.getDouble("amount");
                String comment = rs.getString("comment");
                String ids = rs.getString("ids");

                CustomerLedgerModel ledgerModel = new CustomerLedgerModel(id_Customer, String.valueOf(serial_No), date, discription, balance, comment, ids);
                list.add(ledgerModel);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * Reloads customers and restores the previous row index, then reloads the ledger, which
     * depends on the restored customer selection.
     */
    private void refreshCustomer() {
        Func fn = new Func(model);
        int tableRow = tblCustomerLedger.getSelectionModel().getSelectedIndex();
        ObservableList<CustomerLedgerModel> list = getCustomersList();
        tblCustomerLedger.setItems(list);
        fn.selectTableRow(tblCustomerLedger, tableRow);
        refreshLedger();
    }

    /**
     * The inner join lists only customers with at least one ledger row inside the current period,
     * and DISTINCT collapses one customer's many ledger rows into a single row. Name, phone and
     * area patterns come from the text fields via getLString.
     */
    private ObservableList<CustomerLedgerModel> getCustomersList() {
        ObservableList<CustomerLedgerModel> list = FXCollections.observableArrayList();
        int id = 0;
        SQL sql = new SQL(model);
        String query = "";

        query = "SELECT DISTINCT (c.id) AS cus_id,name,phone,area FROM tbl_customer AS c "
                + "INNER JOIN tbl_customer_ledger AS cl ON c.id  = cl.customer_id "
                + "WHERE name LIKE  " + sql.getLString(txtCustomer) + "AND phone LIKE " + sql.getLString(txtPhone) + "AND area LIKE " + sql.getLString(txtArea) + searchRecord.getDateCriteria("cl.date");

        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {
                id = rs.getInt("cus_id");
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

    /**
     * Offers every customer name as suggestions. refreshCustomer is passed as the callback to
     * setAutoList, so the list reloads through it.
     */
    private void customerAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT name FROM tbl_customer");
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            sql.setAutoList(txtCustomer, list, null, this::refreshCustomer);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same as the name list but for phone numbers, leaving out empty ones.
     */
    private void contactAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT phone FROM tbl_customer WHERE phone != ''");
            while (rs.next()) {
                list.add(rs.getString("phone"));
            }
            sql.setAutoList(txtPhone, list, null, this::refreshCustomer);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Area suggestions are distinct and exclude empty areas.
     */
    private void areaAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(area) FROM tbl_customer WHERE area != ''");
            while (rs.next()) {
                list.add(rs.getString("area"));
            }
            sql.setAutoList(txtArea, list, null, this::refreshCustomer);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Deletes selected ledger rows of the selected customer after remarks and confirmation. With
     * no customer selected an error is shown; with a customer but no ledger row selected, nothing
     * happens.
     */
    private void delete() {
        new SQL(this.model);
        DialogController controller = new DialogController();
        CustomerLedgerModel model = tblCustomerLedger.getSelectionModel().getSelectedItem();
        if (model == null) {
            if ("Urdu".equals(this.model.getLanguageName())) {
                alerts.showErrorAlert("", "ریکارڈ سلیکٹ نہیں ہوا");
            } else {
                this.alerts.showErrorAlert("Delete Failed!", "No Row Selected");
            }
        } else {

            ObservableList<CustomerLedgerModel> selectedCustomers = tblCustomerLedger.getSelectionModel().getSelectedItems();
            for (CustomerLedgerModel customerRow : selectedCustomers) {

                ObservableList<CustomerLedgerModel> selectedLedgers = tblCustomerLedger1.getSelectionModel().getSelectedItems();
                for (CustomerLedgerModel ledgerRow : selectedLedgers) {
                    // Only rows described exactly as Cash Out or Discount, or containing
                    // Adjustment, may be deleted; any other row gets an error alert.
                    boolean receivable = tblCustomerLedger1.getSelectionModel().getSelectedItem().getDescription().equals("Cash Out");
                    boolean adjustment = tblCustomerLedger1.getSelectionModel().getSelectedItem().getDescription().contains("Adjustment");

                    boolean discount = tblCustomerLedger1.getSelectionModel().getSelectedItem().getDescription().equals("Discount");

                    if (receivable || adjustment || discount) {
                        pane.setVisible(true);
                        DeleteRemarksInsert remarksDialog = new DeleteRemarksInsert(this.model);

                        remarksDialog.details = "Customer Ledger";
                        remarksDialog.root = view;
                        remarksDialog.pane = pane;
                        view.getChildren().add(remarksDialog.getView());

                        // The Urdu and other-language branches do the same work and differ only in
                        // alert text and confirmation call. Empty remarks stop the delete, and a
                        // confirmed delete saves the remarks first.
                        remarksDialog.btnSave.setOnAction(event -> {
                            if ("Urdu".equals(this.model.getLanguageName())) {
                                if (remarksDialog.txtRemarks.getText().isEmpty()) {
                                    alerts.showErrorAlertUrdu("", " ریمارکس لازمی دیں");
                                } else if (controller.isMsgDeleteOkUrdu()) {
                                    remarksDialog.savedDetails();
                                    try (java.sql.Connection con = dbCon.getConnection()) {
                                        // The ledger row is matched on both its id and the
                                        // customer id. The linked cash register row with ids CLC
                                        // plus the ledger id is removed before this statement
                                        // executes.
                                        PreparedStatement ps = dbCon.prepareStatement("DELETE From tbl_customer_ledger Where id='" + ledgerRow.getIdLedger() + "' AND customer_id='" + customerRow.getId() + "'");
                                        ResultSet cashRegister = dbCon.csExecuteQuery(con, "SELECT id From tbl_cash_register Where ids='CLC" + ledgerRow.getIdLedger() + "'");
                                        if (cashRegister.next()) {
                                            cashRegister.getInt("id");
                                            PreparedStatement deleteCashRegister = dbCon.prepareStatement("DELETE From tbl_cash_register Where ids='CLC" + ledgerRow.getIdLedger() + "'");
                                            deleteCashRegister.executeUpdate();
                                            deleteCashRegister.getConnection().close();
                                        }
                                        ps.executeUpdate();
                                        ps.getConnection().close();
                                    } catch (SQLException ex) {
                                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                    }
                                    // In a second connection, a bank statement row with ids CLB
                                    // plus the ledger id is removed if present.
                                    try (java.sql.Connection con = dbCon.getConnection()) {
                                        ResultSet bankStatement = dbCon.csExecuteQuery(con, "SELECT id From tbl_bank_statement Where ids='CLB" + ledgerRow.getIdLedger() + "'");
                                        if (bankStatement.next()) {
                                            bankStatement.getInt("id");
                                            PreparedStatement deleteBankStatement = dbCon.prepareStatement("DELETE From tbl_bank_statement Where ids='CLB" + ledgerRow.getIdLedger() + "'");
                                            deleteBankStatement.executeUpdate();
                                            deleteBankStatement.getConnection().close();
                                        }
                                    } catch (SQLException ex) {
                                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                    }
                                    // If the deleted row was the last, selection moves up one; for
                                    // example with 5 rows and index 4 selected, index 3 is
                                    // selected before the refresh restores it.
                                    int selRow2 = tblCustomerLedger1.getSelectionModel().getSelectedIndex();
                                    if (tblCustomerLedger1.getSelectionModel().getSelectedIndex() == tblCustomerLedger1.getItems().size() - 1) {
                                        selRow2 = selRow2 - 1;
                                    }
                                    tblCustomerLedger1.getSelectionModel().select(selRow2);
                                    remarksDialog.root.getChildren().remove(remarksDialog.view);
                                    remarksDialog.pane.setVisible(false);
                                    // Closes the remarks dialog and overlay, then reloads both
                                    // tables through the refresh button handler.
                                    btnRefresh.fire();
                                }
                            } else {
                                if (remarksDialog.txtRemarks.getText().isEmpty()) {
                                    this.alerts.showErrorAlert(hTrans.trans("a_title_error"), "Must enter remarks");
                                } else if (controller.isMsgDeleteOk(this.model.getLanguageName())) {
                                    remarksDialog.savedDetails();
                                    try (java.sql.Connection con = dbCon.getConnection()) {

                                        PreparedStatement ps = dbCon.prepareStatement("DELETE From tbl_customer_ledger Where id='" + ledgerRow.getIdLedger() + "' AND customer_id='" + customerRow.getId() + "'");
                                        ResultSet cashRegister = dbCon.csExecuteQuery(con, "SELECT id From tbl_cash_register Where ids='CLC" + ledgerRow.getIdLedger() + "'");
                                        if (cashRegister.next()) {
                                            cashRegister.getInt("id");
                                            PreparedStatement deleteCashRegister = dbCon.prepareStatement("DELETE From tbl_cash_register Where ids='CLC" + ledgerRow.getIdLedger() + "'");
                                            deleteCashRegister.executeUpdate();
                                            deleteCashRegister.getConnection().close();
                                        }
                                        ps.executeUpdate();
                                        ps.getConnection().close();
                                    } catch (SQLException ex) {
                                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                    }
                                    try (java.sql.Connection con = dbCon.getConnection()) {

                                        ResultSet bankStatement = dbCon.csExecuteQuery(con, "SELECT id From tbl_bank_statement Where ids='CLB" + ledgerRow.getIdLedger() + "'");
                                        if (bankStatement.next()) {
                                            bankStatement.getInt("id");
                                            PreparedStatement deleteBankStatement = dbCon.prepareStatement("DELETE From tbl_bank_statement Where ids='CLB" + ledgerRow.getIdLedger() + "'");
                                            deleteBankStatement.executeUpdate();
                                            deleteBankStatement.getConnection().close();
                                        }
                                    } catch (SQLException ex) {
                                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                    }
                                    int selRow2 = tblCustomerLedger1.getSelectionModel().getSelectedIndex();
                                    if (tblCustomerLedger1.getSelectionModel().getSelectedIndex() == tblCustomerLedger1.getItems().size() - 1) {
                                        selRow2 = selRow2 - 1;
                                    }
                                    tblCustomerLedger1.getSelectionModel().select(selRow2);
                                    remarksDialog.root.getChildren().remove(remarksDialog.view);
                                    remarksDialog.pane.setVisible(false);
                                    btnRefresh.fire();
                                }
                            }
                        });
                    } else {
                        if ("Urdu".equals(this.model.getLanguageName())) {
                            alerts.showErrorAlertUrdu("", "صرف ایڈجسٹمنٹ / قابل وصول / ڈسکاؤنٹ کو حذف کیا جاسکتا ہے۔");
                        } else {
                            this.alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only Adjustments / Cash Out / Discount can be deleted.");
                        }
                    }
                }
            }
        }
    }

    /**
     * Both serial columns number the visible rows through LineNumbersCellFactory. The property
     * names must match CustomerLedgerModel's getters, and the date and amount columns get display
     * formatting from TableValueFormatter.
     */
    private void cellFactory() {
        TableViewSerialNo views = new TableViewSerialNo();
        TableValueFormatter formatter = new TableValueFormatter();
        /* Customers Table */
        clmSerial.setCellFactory(views.new LineNumbersCellFactory());
        clmName.setCellValueFactory(new PropertyValueFactory("name"));
        clmPhone.setCellValueFactory(new PropertyValueFactory("phone"));
        clmArea.setCellValueFactory(new PropertyValueFactory("area"));

        /* Ledger Table */
        clmSerialNo.setCellFactory(views.new LineNumbersCellFactory());

        clmDate.setCellValueFactory(new PropertyValueFactory("date"));
        formatter.getClmReturnValueDate(clmDate);

        clmDescription.setCellValueFactory(new PropertyValueFactory("description"));

        clmAmount.setCellValueFactory(new PropertyValueFactory("amount"));
        formatter.getClmReturnValueAmount(clmAmount);

        clmComment.setCellValueFactory(new PropertyValueFactory("comment"));
    }

    /**
     * Adds every amount in the ledger table to the opening balance parsed from its label. For
     * example, an opening of 1000 with rows +500 and -200 gives 1300.
     */
    private void getBalance() {
        double totalAmt = 0;
        Formatter formatter = new Formatter();
        ReturnValue rv = new ReturnValue();
        ObservableList<CustomerLedgerModel> list = tblCustomerLedger1.getItems();
        for (CustomerLedgerModel model : list) {
            totalAmt += model.getAmount();
        }
        double openingBalance = rv.getValuDouble(lblOpeningBalanceOnDateAmount.getText());

        lblReceivable.setText(formatter.getAmtVal(openingBalance + totalAmt).toPlainString());
    }

    /**
     * Sums the selected customer's ledger amounts dated before the start of the chosen period.
     * Overall, or custom without both dates, leaves the statement empty, so the opening balance is
     * 0.
     */
    private void getOpeningBalance() {
        Formatter formatter = new Formatter();
        double openingBalance = 0;

        String statement = "";
        if (cbxSearchRecord.getSelectionModel().getSelectedItem() == hTrans.trans("daily")) {
            // Daily: the cutoff is today, so every earlier entry counts toward the opening
            // balance.
            statement = " AND date < '" + LocalDate.now() + "' ";
        } else if (cbxSearchRecord.getSelectionModel().getSelectedItem() == hTrans.trans("monthly")) {
            LocalDate today = LocalDate.now();
            // Monthly: the cutoff is the first of the current month, with the month padded to two
            // digits, so month 3 becomes 03.
            statement = " AND date < '" + today.getYear() + "-" + (today.getMonthValue() < 10 ? "0" + today.getMonthValue() : today.getMonthValue()) + "-01' ";
        } else if (cbxSearchRecord.getSelectionModel().getSelectedItem() == hTrans.trans("previous_month")) {
            LocalDate previousMonth = LocalDate.now().minusMonths(1);
            // Previous month: the cutoff is the first of last month, so last month's entries are
            // excluded from the opening balance.
            statement = " AND date < '" + previousMonth.getYear() + "-" + (previousMonth.getMonthValue() < 10 ? "0" + previousMonth.getMonthValue() : previousMonth.getMonthValue()) + "-01' ";
        } else if (cbxSearchRecord.getSelectionModel().getSelectedItem() == hTrans.trans("yearly")) {
            LocalDate today = LocalDate.now();
            statement = " AND date < '" + today.getYear() + "-01-01' ";
        } else if (cbxSearchRecord.getSelectionModel().getSelectedItem() == hTrans.trans("custom")) {
            if (dpkStartDate.getValue() != null && dpkEndDate.getValue() != null) {
                // Custom: the cutoff is the chosen start date, applied only when an end date is
                // set as well.
                statement = " AND date < '" + dpkStartDate.getValue() + "'";
            }
        } else if (cbxSearchRecord.getSelectionModel().getSelectedItem() == hTrans.trans("overall")) {
            statement = "";
        }

        if (!statement.isEmpty()) {
            ObservableList<CustomerLedgerModel> sel = tblCustomerLedger.getSelectionModel().getSelectedItems();
            for (CustomerLedgerModel model : sel) {
                try (java.sql.Connection con = dbCon.getConnection()) {
                    // When no rows precede the cutoff, SUM is NULL and JDBC getDouble returns 0.
                    // With no customer selected the loop does not run and the balance stays 0.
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
