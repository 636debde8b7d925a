/*
 * Builds a receivables screen with two tables side by side. The first lists customers who have at
 * least one ledger row, filtered by the name, phone and area fields and by the shared date
 * criteria. The second lists the ledger rows of the customer selected in the first, and a footer
 * label shows a summed amount. The constructor creates the helpers, then initUI builds the
 * controls and the platform layout and calls load, which fills the customer table, installs the
 * cell factories, shows the overall total and only then wires every listener. Add, Edit, Delete,
 * Report and double-click each open an overlay on the same StackPane, over a dimming pane shared
 * with that overlay.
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
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * The root StackPane holds the main VBox first and the dimming pane second. Overlay views such as
 * the insert form, the invoice details, the delete remarks form and the loading bar are added
 * after them, so each one sits above the dimmed content.
 */
public class CustomerLedgerDetail {

    /**
     * Root node returned by getView; every overlay is added to and removed from this node's
     * children.
     */
    private final StackPane view;

    private VBox vbxMain;
    /**
     * Declared as Pane so the portrait layout can assign VBox instances and the other layouts HBox
     * instances to the same fields.
     */
    private Pane hbxHeader, content, contents;
    /**
     * hbxButtons, hbxDatePicker and hbxCustomerArea exist only off the desktop and are used only
     * by the portrait layout.
     */
    private HBox hbxButtons, hbxDatePicker, hbxCustomerArea, hbxRight, hbxFtrMain;
    private JFXButton btnClose, btnReport, btnAdd, btnEdit, btnDelete, btnRefresh;
    /**
     * The criteria controls come from SearchRecord, so changing them changes the SQL date
     * fragments that SearchRecord builds.
     */
    private JFXComboBox cbxSearchRecord;
    private JFXDatePicker dpkStartDate, dpkEndDate;
    private JFXTextField txtCustomer, txtPhone, txtArea;

    private Label lblHeader;
    /**
     * tblCustomerLedger holds customer rows built with id, name, phone and area;
     * tblCustomerLedger1 holds ledger rows of the selected customer, built with ledger id, serial,
     * date, description, amount, comment and ids.
     */
    private TableView<CustomerLedgerModel> tblCustomerLedger, tblCustomerLedger1;
    private TableColumn clmSerial, clmName, clmPhone, clmArea, clmSerialNo, clmDate, clmDescription, clmAmount, clmComment;
    private Separator sep;
    private Label lblTotalReceivable, lblReceivable;
    /**
     * Translucent black layer, hidden until an overlay opens; overlays receive it so they can hide
     * it again when they close.
     */
    private Pane pane;

    private int receivable = 0;
    private String name = "";

    /**
     * Passed on to every helper and overlay controller created here, so they all work on the same
     * shared state.
     */
    private Model model;        // shared application model
    private SearchRecord searchRecord;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    /**
     * Helpers must exist before initUI runs, because initUI reads translations and criteria
     * controls from them and its final load call queries through dbCon.
     */
    public CustomerLedgerDetail(Model model) {

        /* *********************************************************************
         * The constructor receives the model object and assigns it to the
         * local model variable. This mechanism helps in sharing the global
         * data across different classes.
         **********************************************************************/
        this.model = model;

        // initialize the helper class objects required for this view
        searchRecord = new SearchRecord(model);
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new Connection(model);
        // Created before initUI because initUI fills it and passes it on to the permission helper.
        view = new StackPane();
        initUI(view);

    }

    /**
     * Creates every control, arranges it for desktop or phone, then calls load; nothing is queried
     * until the layout exists.
     */
    private void initUI(StackPane view) {
        vbxMain = new VBox(10);
        // On desktop these three containers are created again in the desktop branch further down,
        // so these instances are replaced before use.
        if (Setting.DESKTOP_RUN) {
            hbxHeader = new HBox();
            content = new HBox();
            contents = new HBox();
        } else {
            // Phone path: the three centred rows below are filled only when the portrait layout
            // runs.
            vbxMain.getStyleClass().add("view-form");

            /* Horizontal HBox Containers */
            hbxButtons = new HBox(10);
            hbxDatePicker = new HBox(10);
            hbxCustomerArea = new HBox(10);
            hbxButtons.setStyle("-fx-alignment:center;");
            hbxDatePicker.setStyle("-fx-alignment:center;");
            hbxCustomerArea.setStyle("-fx-alignment:center;");
        }

        btnClose = new JFXButton("X");
        // Same combo box and date picker instances that SearchRecord uses later when it builds the
        // date criteria.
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
        tblCustomerLedger = new TableView<>();
        tblCustomerLedger1 = new TableView<>();
        hbxFtrMain = new HBox(20);
        sep = new Separator(Orientation.VERTICAL);
        lblReceivable = new Label();
        pane = new Pane();
        // Hidden at start; Add, Edit, Delete and the invoice double-click make it visible before
        // adding their overlay.
        pane.setVisible(false);

        /* Declare instances */
        lblHeader = new Label(hTrans.trans("account_receivable_details"));
        clmSerial = new TableColumn(hTrans.trans("serial"));
        clmName = new TableColumn(hTrans.trans("name"));//Name
        clmPhone = new TableColumn(hTrans.trans("phone"));//phone
        clmArea = new TableColumn(hTrans.trans("area"));//Area
        clmSerialNo = new TableColumn(hTrans.trans("serial"));
        clmDate = new TableColumn(hTrans.trans("date"));//Date
        clmDescription = new TableColumn(hTrans.trans("description"));//description
        clmAmount = new TableColumn(hTrans.trans("amount"));//amount
        clmComment = new TableColumn(hTrans.trans("comment"));//comment
        lblTotalReceivable = new Label(hTrans.trans("total_amount"));

        /* Set prompt text for textfields */
        txtCustomer.setPromptText(hTrans.trans("customer_name"));
        txtPhone.setPromptText(hTrans.trans("phone"));
        txtArea.setPromptText(hTrans.trans("area"));

        /* Declare instances */
        btnReport = new JFXButton(hTrans.trans("report"));
        btnDelete = new JFXButton(hTrans.trans("delete"));
        btnAdd = new JFXButton(hTrans.trans("adjustment"));
        btnEdit = new JFXButton(hTrans.trans("edit_adjustment"));
        btnRefresh = new JFXButton(hTrans.trans("refresh"));//Refresh

        /* Set Placeholder for Table */
        tblCustomerLedger.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblCustomerLedger1.setPlaceholder(new Label(hTrans.trans("no_content")));

        /* ****************************************************************
         * Styles for the labels, the button bar and the overlay pane
         * ***************************************************************/
        lblTotalReceivable.setStyle("-fx-text-fill: black;");
        lblReceivable.setStyle("-fx-text-fill: black;");
        lblTotalReceivable.getStyleClass().add("size_22");
        lblReceivable.getStyleClass().add("size_22");
        // The Urdu language gets its own style class for the button bar; the desktop header makes
        // the same choice below.
        if ("Urdu".equals(model.getLanguageName())) {
            hbxRight.getStyleClass().add("hbxRight-ur");
        } else {
            hbxRight.getStyleClass().add("hbxRight");
        }

        // Keeps the customer table at least 190 pixels high when the window shrinks.
        tblCustomerLedger.setMinHeight(190);
        pane.setStyle("-fx-background-color: black; -fx-opacity: 0.30");
        view.setStyle("-fx-background-color: #DBE0E7;");
        vbxMain.setPadding(new Insets(20));



        /*
             * **************************************************
         * Apply setting for table
         * ***************************************************
         */
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        // The menu button lets users hide columns; the choice is stored and restored by the Func
        // calls in load.
        tblCustomerLedger.setTableMenuButtonVisible(true);
        tblCustomerLedger.setPrefWidth(1100);
        VBox.setVgrow(tblCustomerLedger, Priority.ALWAYS);

        tblCustomerLedger1.setTableMenuButtonVisible(true);
        tblCustomerLedger1.setPrefWidth(1100);
        VBox.setVgrow(tblCustomerLedger1, Priority.ALWAYS);

        hbxFtrMain.setPadding(new Insets(10));
        hbxFtrMain.setAlignment(Pos.CENTER);
        hbxFtrMain.setStyle("-fx-background-color: white;");



        /*
             * **************************************************
         * Add item in Separate Table
         * ***************************************************
         */
        tblCustomerLedger1.getColumns().addAll(clmSerialNo, clmDate, clmDescription, clmAmount, clmComment);
        tblCustomerLedger.getColumns().addAll(clmSerial, clmName, clmPhone, clmArea);
        // Button order in the bar: adjustment, edit adjustment, delete, report, refresh.
        hbxRight.getChildren().addAll(btnAdd, btnEdit, btnDelete, btnReport, btnRefresh);
        hbxFtrMain.getChildren().addAll(sep, lblTotalReceivable, lblReceivable);

        /* ****************************************************************
         * Add the controls into the containers depending upon the platform
         * ****************************************************************/
        if (Setting.DESKTOP_RUN) {

            // New containers replace those created at the start of initUI, so only these instances
            // end up in the scene.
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
            // The close button comes first, ahead of the criteria it resets.
            content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtCustomer, txtPhone, txtArea);
            vbxMain.getChildren().addAll(hbxHeader, content, contents, hbxFtrMain);

        } else {

            /*
             * *****************************************
             * For smartphone
             * *****************************************
             */
            btnAdd.setText(hTrans.trans("add"));
            btnEdit.setText(hTrans.trans("edit"));

            /* *************************************************************************
             * Register for orientation change listener for setting up controls. Call the
             * exposed static method in PlatformSpecific class with one layout for
             * landscape and one for portrait.
             * *************************************************************************/
            PlatformSpecific.runOnOrientationChanged(
                    /* Arguments required for RunnableLandscape Interface */
                    () -> {

                        // Landscape: header, criteria row, both tables side by side in an HBox,
                        // then the footer.
                        vbxMain.getChildren().clear();

                        hbxHeader = new HBox();
                        content = new HBox();
                        contents = new HBox(10);

                        hbxHeader.getStyleClass().add("header");
                        content.getStyleClass().add("hbx-content");

                        hbxHeader.getChildren().addAll(lblHeader, hbxRight);
                        // Date pickers and the customer and area fields grow to share the width of
                        // the criteria row.
                        HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                        HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                        HBox.setHgrow(txtCustomer, Priority.ALWAYS);
                        HBox.setHgrow(txtArea, Priority.ALWAYS);
                        VBox.setVgrow(contents, Priority.ALWAYS);
                        contents.getChildren().addAll(tblCustomerLedger, tblCustomerLedger1);
                        content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtCustomer, txtPhone, txtArea);
                        vbxMain.getChildren().addAll(hbxHeader, content, contents, hbxFtrMain);

                    },

                    /* runnablePortrait interface implemented below */
                    () -> {
                        // hbxCustomerArea is emptied first because it lives across orientation
                        // changes and is filled again below.
                        vbxMain.getChildren().clear();
                        hbxCustomerArea.getChildren().clear();

                        // VBox containers stack the header, the criteria rows and the two tables
                        // vertically in portrait.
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
                        // Portrait rows hold the customer and area fields, then the two date
                        // pickers, then the combo box and close button; the phone field gets a
                        // line of its own.
                        hbxCustomerArea.getChildren().addAll(txtCustomer, txtArea);
                        hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);
                        hbxButtons.getChildren().addAll(cbxSearchRecord, btnClose);
                        content.getChildren().addAll(hbxButtons, hbxDatePicker, hbxCustomerArea, txtPhone);
                        vbxMain.getChildren().addAll(hbxHeader, content, contents, hbxFtrMain);
                        // The date row takes no layout space while the start date picker is
                        // hidden, since btnClose hides that picker when the selected criterion is
                        // not the custom one.
                        hbxDatePicker.managedProperty().bind(dpkStartDate.visibleProperty());
                    });
        }

        // vbxMain is added first so the dimming pane covers it when visible.
        view.getChildren().addAll(vbxMain, pane);
        // The view, containers, tables and action buttons are handed to View.getUserPermissions
        // twice: once with the customer side, and once with the ledger side and the footer.
        hView.getUserPermissions(view, content, tblCustomerLedger, btnAdd, btnEdit, btnDelete, btnReport, btnRefresh, 10);
        hView.getUserPermissions(view, contents, hbxFtrMain, tblCustomerLedger1, btnAdd, btnEdit, btnDelete, btnReport, btnRefresh, 10);
        // Runs last, because load reads the text fields and attaches listeners to controls that
        // must already exist.
        load();

    }

    /**
     * The caller places this StackPane in its own scene graph.
     */
    public StackPane getView() {
        return view;
    }

    /**
     * Attaches every listener and button handler. load calls it once, after the first data load,
     * so that load does not fire these handlers.
     */
    private void otherVariableAction() {

        // Each text field gets a suggestion list read once here, with refreshCustomer passed to
        // SQL.setAutoList as the callback.
        customerAutoFill();
        contactAutoFill();
        areaAutoFill();

        /* End date picker listener */
        InvalidationListener dpkEndDateListener = observable -> {
            refreshCustomer();
            balanceDateWise();
        };

        /* Start date picker listener */
        ChangeListener dpkStartDateListener = (ChangeListener<LocalDate>) (observable, oldValue, newValue) -> {
            if (dpkEndDate.getValue() != null) {
                refreshCustomer();
                balanceDateWise();
            }
            if (newValue != null) {
                dpkEndDate.setDisable(false);
                dpkEndDate.valueProperty().addListener(dpkEndDateListener);
            } else {
                // The listener is removed before the value is set to null, so clearing the end
                // date does not run another refresh.
                dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
                dpkEndDate.setValue(null);
                dpkEndDate.setDisable(true);
            }
        };
        dpkStartDate.valueProperty().addListener(dpkStartDateListener);

        /* Action on Combobox variable with listener */
        InvalidationListener cbxSearchRecordListener = observable -> {
            searchRecord.checkComboBoxVal();
            refreshCustomer();
            dailyBalance();
        };
        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

        /* Action on Button Close */
        btnClose.setOnAction(event -> {
            cbxSearchRecord.valueProperty().removeListener(cbxSearchRecordListener);
            searchRecord.setDefaultCriteria();
            searchRecord.checkComboBoxVal();
            cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

            //To set null value on datepicker
            dpkStartDate.valueProperty().removeListener(dpkStartDateListener);
            dpkStartDate.setValue(null);
            dpkStartDate.valueProperty().addListener(dpkStartDateListener);
            if (cbxSearchRecord.getSelectionModel().getSelectedItem() != hTrans.trans("custom")) {
                dpkStartDate.setVisible(false);
            }

            // The end listener is not reattached here; the start listener adds it again when a new
            // start date is chosen.
            dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
            dpkEndDate.setValue(null);
            dpkEndDate.setDisable(true);

            // Clearing the filter fields before refreshCustomer makes the customer query match on
            // empty text again.
            txtCustomer.clear();
            txtPhone.clear();
            txtArea.clear();
            refreshCustomer();
            dailyBalance();

        });

        /* Action on Button add */
        btnAdd.setOnAction(event -> {
            pane.setVisible(true);

            CustomerLedgerInsert controller = new CustomerLedgerInsert(model);
            view.getChildren().add(controller.getView());

            controller.pane = pane;
            controller.root = view;
            controller.view.setStyle("-fx-background-color:transparent");
            // Puts this screen's refresh button in the shared model.
            model.setBtnRefresh(btnRefresh);

        });

        /* Action on Button edit */
        btnEdit.setOnAction(event -> {

            // Edit works on the selected ledger row; with none selected only an error alert is
            // shown, in Urdu or English.
            CustomerLedgerModel sel = tblCustomerLedger1.getSelectionModel().getSelectedItem();
            if (sel == null) {
                if ("Urdu".equals(model.getLanguageName())) {
                    alerts.showErrorAlert("", "\u0631\u06cc\u06a9\u0627\u0631\u0688 \u0633\u0644\u06cc\u06a9\u0679 \u0646\u06c1\u06cc\u06ba \u06c1\u0648\u0627");
                } else {
                    alerts.showErrorAlert("Adjustment Failed!", "No Row Selected");
                }
            } else {
                DateTimeFormatter formater = DateTimeFormatter.ofPattern("dd/MM/yyyy");
                Formatter amountFormatter = new Formatter();
                pane.setVisible(true);

                // Same overlay setup as Add, with the header changed to the edit title and the
                // fields filled from the selection.
                CustomerLedgerInsert controller = new CustomerLedgerInsert(model);
                view.getChildren().add(controller.getView());

                controller.pane = pane;
                controller.root = view;
                controller.lblHeader.setText(hTrans.trans("mc_edit_adjustment_cm"));
                controller.view.setStyle("-fx-background-color:transparent");

                /* For Cutomer Table */
                ObservableList<CustomerLedgerModel> selectedCustomers = tblCustomerLedger.getSelectionModel().getSelectedItems();
                for (CustomerLedgerModel model : selectedCustomers) {
                    controller.txtCustomerName.setText(model.getName());
                    //to hide customerAutoList 
                    Platform.runLater(() -> controller.customerAutoList.hide());

                }
    
                /* For CUstomer_Ledge Table */
                ObservableList<CustomerLedgerModel> selectedLedgers = tblCustomerLedger1.getSelectionModel().getSelectedItems();
                for (CustomerLedgerModel model : selectedLedgers) {
                    controller.customerLedgerId = model.getIdLedger();
                    controller.dpkDate.setValue(model.getDate());
                    controller.txtComment.setText(model.getComment());

                    // Ledger amounts are signed, but the form always receives the magnitude.
                    // Example: -250.0 becomes getAmtVal(250.0).toPlainString().
                    if (model.getAmount() < 0) {
                        controller.txtPaidAmount.setText(amountFormatter.getAmtVal(model.getAmount() * -1).toPlainString());
                    } else {
                        controller.txtPaidAmount.setText(amountFormatter.getAmtVal(model.getAmount()).toPlainString());
                    }
                }

                // Marks the form as editing the ledger row whose id was copied into
                // customerLedgerId above.
                controller.isEdit = true;
          

                model.setBtnRefresh(btnRefresh);

            }


        });

        /* Action on Button Delete */
        btnDelete.setOnAction(event -> {
            delete();
        });

        /* Action on Button Report */
        btnReport.setOnAction(event -> {

            // A report needs a selected customer; otherwise an error alert is shown.
            CustomerLedgerModel model = tblCustomerLedger.getSelectionModel().getSelectedItem();
            if (model == null) {

                if ("Urdu".equals(this.model.getLanguageName())) {
                    alerts.showErrorAlert("", "\u0631\u06cc\u06a9\u0627\u0631\u0688 \u0633\u0644\u06cc\u06a9\u0679 \u0646\u06c1\u06cc\u06ba \u06c1\u0648\u0627");
                } else {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_report"), "No Row Selected");
                }

            } else {
                LoadingBar loadingBar = new LoadingBar(this.model);
                view.getChildren().add(loadingBar.getView());
                // Generation runs inside LoadingBar.task with the live tables and criteria
                // controls, so the report uses the current selection and date range.
                loadingBar.task(view, () -> {

                    CustomerLedgerReport report = new CustomerLedgerReport(this.model,
                            tblCustomerLedger,
                            tblCustomerLedger1,
                            cbxSearchRecord,
                            dpkStartDate,
                            dpkEndDate);
                    report.reportGenrate();
                });

            }

        });

        /* Action on Button Refresh */
        btnRefresh.setOnAction(event -> {
            // Both reloads keep the selected row index. The footer then shows the overall total
            // when no customer is selected, otherwise that customer's total.
            refreshCustomer();
            refreshLedger();

            if (tblCustomerLedger.getSelectionModel().getSelectedIndex() < 0) {
                dailyBalance();
            } else {

                balanceCustomerWise();

            }

        });

        /* For Selected item in the Table and then Refresh */
        tblCustomerLedger.getSelectionModel().selectedItemProperty().addListener(
                (obs, oldSelection, newSelection) -> {
                    refreshLedger();
                    balanceCustomerWise();
                });

        /* For Edit Button enable condition */
        tblCustomerLedger1.getSelectionModel().selectedItemProperty().addListener(
                (obs, oldSelection, newSelection) -> {
                    // Edit is enabled only when tbl_customer_ledger has a row whose ids value is
                    // the ledger id prefixed with CLC, CLB or CL. Example: ledger id 42 checks
                    // "CLC42", "CLB42" and "CL42". If the query throws, the error is logged and
                    // the button keeps its previous state.
                    if (newSelection != null) {
                                            
                        try ( java.sql.Connection con = dbCon.getConnection()) {

                            PreparedStatement psIds = con.prepareStatement("SELECT NULL FROM tbl_customer_ledger WHERE ids = ? OR ids = ? OR ids = ?");
                            psIds.setString(1, "CLC" + newSelection.getIdLedger());
                            psIds.setString(2, "CLB" + newSelection.getIdLedger());
                            psIds.setString(3, "CL" + newSelection.getIdLedger());
                            ResultSet rs = psIds.executeQuery();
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

        /* Open invoice / invoice return details on double click */
        tblCustomerLedger1.setOnMouseClicked((MouseEvent event) -> {

            if (event.getClickCount() == 2) {
                
                // Name of the selected customer, passed to the detail view; it stays empty if no
                // customer is selected.
                String customerName = "";
                ObservableList<CustomerLedgerModel> selectedCustomers = tblCustomerLedger.getSelectionModel().getSelectedItems();
                for (CustomerLedgerModel model : selectedCustomers) {
                    customerName = model.getName();

                }
                
                ObservableList<CustomerLedgerModel> selectedLedgers = tblCustomerLedger1.getSelectionModel().getSelectedItems();
                for (CustomerLedgerModel model : selectedLedgers) {
                    if (model.getDescription().contains("Invoice #")) {
                                                
                        try ( java.sql.Connection con = dbCon.getConnection()) {
                            PreparedStatement psInvoice = con.prepareStatement("SELECT id FROM tbl_invoice WHERE id = ?");
                            // Strips the IC and IB prefixes from ids to get the invoice id, for
                            // example "IC17" becomes "17". The details open only if tbl_invoice
                            // still has that id.
                            psInvoice.setString(1, model.getIds().replaceAll("IC", "").replaceAll("IB", ""));
                            ResultSet rs = psInvoice.executeQuery();
                            if (rs.next()) {

                                SQL sql = new SQL(this.model);
                                pane.setVisible(true);
                                InvoiceOverallDetail invoice = new InvoiceOverallDetail(this.model);
                                invoice.root = view;
                                invoice.pane = pane;
                                invoice.customerName = customerName;
                                // The ledger date is converted with SQL.getDateFormate before
                                // being handed to the detail view.
                                invoice.date = sql.getDateFormate(model.getDate());
                                invoice.orderId = rs.getInt("id");
                                // Amount details are loaded before the view is added to the root.
                                invoice.getAmountDetails();
                                view.getChildren().add(invoice.getView());

                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);

                        }
                    } else if (model.getDescription().contains("Invoice Return #")) {
                        // invoice return details

                        
                        try ( java.sql.Connection con = dbCon.getConnection()) {

                            PreparedStatement psReturn = con.prepareStatement("SELECT invoice_id FROM tbl_invoice_return WHERE invoice_id = ?");
                            // Strips the IRC and IRB prefixes, for example "IRB9" becomes "9". The
                            // return details open only if tbl_invoice_return has that invoice_id.
                            psReturn.setString(1, model.getIds().replaceAll("IRC", "").replaceAll("IRB", ""));
                            ResultSet rs = psReturn.executeQuery();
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
                            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);

                        }

                    }

                }

            }

        });

    }

    /**
     * Order matters: the table is filled before the cell factories are set, the total is shown
     * next, and listeners come last, so none of this first loading runs through them.
     */
    private void load() {
        /* First Load the data into the tableviews */
        refreshCustomer();

        /* Assign the appropriate cellfactory for each column */
        cellFactory();

        /* For balance */
        dailyBalance();

        /* Perform the remaining variable actions */
        otherVariableAction();

        //for Remember tableview Column
        Func fn = new Func(model);
        // Column layout of each table is read and written under its own key, so the two tables
        // keep separate column settings.
        fn.getTForRead(tblCustomerLedger, "tblAccountCustomer");
        fn.getTForWrite(tblCustomerLedger, "tblAccountCustomer");
        fn.getTForRead(tblCustomerLedger1, "tblAccountReceivable");
        fn.getTForWrite(tblCustomerLedger1, "tblAccountReceivable");

        hView.buttonShortcut(null, null, null, null, null, null);
    }

    //for customer Ledger Refresh Data
    private void refreshLedger() {

        Func fn = new Func(model);
        int TableRow = tblCustomerLedger1.getSelectionModel().getSelectedIndex();
        ObservableList<CustomerLedgerModel> list = getLedgerlist();
        tblCustomerLedger1.setItems(list);
        fn.selectTableRow(tblCustomerLedger1, TableRow);
    }

    /**
     * Builds the ledger rows for the selected customer, or for customer id 0 when none is
     * selected, in ascending id order and within the current date criteria.
     */
    private ObservableList<CustomerLedgerModel> getLedgerlist() {
        ObservableList<CustomerLedgerModel> list = FXCollections.observableArrayList();

        /* For Customer_ID */
        ObservableList<CustomerLedgerModel> selected = tblCustomerLedger.getSelectionModel().getSelectedItems();
        // With several selected items the last one's id is used.
        int customer_Id = 0;
        for (CustomerLedgerModel model : selected) {
            customer_Id = model.getId();
        }
        
        /* For Serial No */
        int serial_No = 0;
       
        SQL sql = new SQL(model);
        String qury = "";
        
        try ( java.sql.Connection con = dbCon.getConnection()) {

            // getDateCriteria is appended straight after the customer condition, so its fragment
            // has to carry its own connecting keyword or be empty.
            qury = "SELECT id, date, description, amount, comment, ids FROM tbl_customer_ledger "
                    + "WHERE customer_id='" + customer_Id + "'" + searchRecord.getDateCriteria("date") + " ORDER BY id";

            ResultSet rs = dbCon.csExecuteQuery(con, qury);
            while (rs.next()) {
                // Serial numbers follow row order, starting at 1. Example: three rows get "1", "2"
                // and "3".
                serial_No += 1;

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
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);

        }
        return list;
    }

    //for customer Refresh Data 
    private void refreshCustomer() {

        Func fn = new Func(model);
        int TableRow = tblCustomerLedger.getSelectionModel().getSelectedIndex();

        ObservableList<CustomerLedgerModel> list = getCustomersList();
        tblCustomerLedger.setItems(list);
        fn.selectTableRow(tblCustomerLedger, TableRow);

    }

    //for Prepare data in the observablelist for customer
    private ObservableList<CustomerLedgerModel> getCustomersList() {
          
        ObservableList<CustomerLedgerModel> list = FXCollections.observableArrayList();
      
        int id = 0;
        SQL sql = new SQL(model);
        String query = "";
        
        // The INNER JOIN drops customers without ledger rows, and DISTINCT on c.id collapses the
        // one row per ledger entry that the join yields.
        query = "SELECT DISTINCT (c.id) AS cus_id,name,phone,area FROM tbl_customer AS c INNER JOIN tbl_customer_ledger AS cl ON c.id  = cl.customer_id "
                + "WHERE name LIKE  " + sql.getLString(txtCustomer) 
                + "AND phone LIKE " + sql.getLString(txtPhone) 
                + "AND area LIKE " + sql.getLString(txtArea) + searchRecord.getDateCriteria("cl.date");

        
        try ( java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con,query);
            while (rs.next()) {

                id = rs.getInt("cus_id");
                String name = rs.getString("name");
                String phone = rs.getString("phone");
                String area = rs.getString("area");

                CustomerLedgerModel customerModel = new CustomerLedgerModel(id, name, phone, area);
                list.add(customerModel);

            }

        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);

        }

        return list;
    }

    //Method For AutoFill Customer
    private void customerAutoFill() {
        SQL sql = new SQL(model);
        try ( java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con,"SELECT name FROM tbl_customer");
            while (rs.next()) {
                list.add(rs.getString("name"));

            }
            sql.setAutoList(txtCustomer, list, null, this::refreshCustomer);
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    //Method For AutoFill Customer Contact
    private void contactAutoFill() {
        SQL sql = new SQL(model);
        try ( java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // Empty phone numbers are left out of the suggestions.
            ResultSet rs = dbCon.csExecuteQuery(con,"SELECT phone FROM tbl_customer WHERE phone != ''");
            while (rs.next()) {
                list.add(rs.getString("phone"));

            }
            sql.setAutoList(txtPhone, list, null, this::refreshCustomer);

        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    //Method For AutoFill Customer Area
    private void areaAutoFill() {
        SQL sql = new SQL(model);
        try ( java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // Each non-empty area is suggested once.
            ResultSet rs = dbCon.csExecuteQuery(con,"SELECT DISTINCT(area) FROM tbl_customer WHERE area != ''");
            while (rs.next()) {
                list.add(rs.getString("area"));

            }
            sql.setAutoList(txtArea, list, null, this::refreshCustomer);

        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    //For Delete Table Records
    private void delete() {
        SQL sql = new SQL(model);
        DialogController dialogController = new DialogController();
        CustomerLedgerModel model = tblCustomerLedger.getSelectionModel().getSelectedItem();
        if (model == null) {
            if ("Urdu".equals(this.model.getLanguageName())) {
                alerts.showErrorAlert("", "\u0631\u06cc\u06a9\u0627\u0631\u0688 \u0633\u0644\u06cc\u06a9\u0679 \u0646\u06c1\u06cc\u06ba \u06c1\u0648\u0627");
            } else {
                alerts.showErrorAlert("Delete Failed!", "No Row Selected");
            }
        } else {
            // The outer loop pairs each selected customer with each selected ledger row; the
            // customer id is part of the DELETE condition.
            ObservableList<CustomerLedgerModel> selectedCustomers = tblCustomerLedger.getSelectionModel().getSelectedItems();
            for (CustomerLedgerModel customer : selectedCustomers) {
                /* For CUstomer_Ledge Table */
                ObservableList<CustomerLedgerModel> selectedLedgers = tblCustomerLedger1.getSelectionModel().getSelectedItems();
                for (CustomerLedgerModel ledger : selectedLedgers) {

                    // The delete rule is checked on the ledger table's selected item.
                    boolean receivable = tblCustomerLedger1.getSelectionModel().getSelectedItem().getDescription().equals("Receivable");
                    boolean adjustment = tblCustomerLedger1.getSelectionModel().getSelectedItem().getDescription().contains("Adjustment");
                   
                    if (receivable || adjustment) {

                        // Opens the remarks overlay and installs a save handler; no rows are
                        // removed until Save passes the checks inside it.
                        pane.setVisible(true);
                        DeleteRemarksInsert remarksInsert = new DeleteRemarksInsert(this.model);
                        remarksInsert.details = "Customer Ledger";
                        remarksInsert.root = view;
                        remarksInsert.pane = pane;
                        view.getChildren().add(remarksInsert.getView());

                        // Both language branches run the same deletion; only the alerts and the
                        // confirmation dialog differ. Remarks must not be empty, and the deletion
                        // starts only after the user confirms.
                        remarksInsert.btnSave.setOnAction(event -> {
                            if ("Urdu".equals(this.model.getLanguageName())) {
                                if (remarksInsert.txtRemarks.getText().isEmpty()) {
                                    alerts.showErrorAlertUrdu("", " \u0631\u06cc\u0645\u0627\u0631\u06a9\u0633 \u0644\u0627\u0632\u0645\u06cc \u062f\u06cc\u06ba");
                                } else {
                                    if (dialogController.isMsgDeleteOkUrdu()) {

                                        /* Maintain the delete remarks */
                                        remarksInsert.savedDetails();

                                        /* for Customer ledger */
                                        try ( java.sql.Connection con = dbCon.getConnection()) {

                                            // The ledger row is deleted after its linked cash
                                            // register row. The link is the ids value "CLC" plus
                                            // the ledger id, for example "CLC42", the same prefix
                                            // the Edit check looks for.
                                            PreparedStatement ps = dbCon.prepareStatement("DELETE From tbl_customer_ledger Where id='" + ledger.getIdLedger() + "' AND customer_id='" + customer.getId() + "'");
                                            ResultSet rsCash = dbCon.csExecuteQuery(con,"SELECT id From tbl_cash_register Where ids='CLC" + ledger.getIdLedger() + "'");
                                            if (rsCash.next()) {
                                                int cash_id = rsCash.getInt("id");
                                                PreparedStatement psCashDelete = dbCon.prepareStatement("DELETE From tbl_cash_register Where ids='CLC" + ledger.getIdLedger() + "'");
                                                psCashDelete.executeUpdate();
                                                psCashDelete.getConnection().close();
                                            }
                                            ps.executeUpdate();
                                            ps.getConnection().close();

                                        } catch (SQLException ex) {
                                            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);

                                        }
                                        //for bank statement
                                        try ( java.sql.Connection con = dbCon.getConnection()) {
                                            ResultSet rsBank = dbCon.csExecuteQuery(con,"SELECT id From tbl_bank_statement Where ids='CLB" + ledger.getIdLedger() + "'");
                                            if (rsBank.next()) {
                                                int bank_id = rsBank.getInt("id");
                                                PreparedStatement psBankDelete = dbCon.prepareStatement("DELETE From tbl_bank_statement Where ids='CLB" + ledger.getIdLedger() + "'");
                                                psBankDelete.executeUpdate();
                                                psBankDelete.getConnection().close();
                                            }
                                        } catch (SQLException ex) {
                                            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);

                                        }

                                        // If the last row was selected the selection moves up one,
                                        // so the index that refreshLedger captures still exists
                                        // after the reload. Example: 5 rows with index 4 selected
                                        // gives 3.
                                        int selRow = tblCustomerLedger1.getSelectionModel().getSelectedIndex();
                                        if (tblCustomerLedger1.getSelectionModel().getSelectedIndex() == tblCustomerLedger1.getItems().size() - 1) {
                                            selRow -= 1;
                                        }
                                        tblCustomerLedger1.getSelectionModel().select(selRow);

                                        // Takes down the remarks overlay and hides the dimming
                                        // pane before the refresh.
                                        remarksInsert.root.getChildren().remove(remarksInsert.view);
                                        remarksInsert.pane.setVisible(false);

                                        // Firing the refresh button runs its handler, which
                                        // reloads both tables and the footer total.
                                        btnRefresh.fire();

                                    }
                                }
                            } else if (remarksInsert.txtRemarks.getText().isEmpty()) {
                                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Must enter remarks");
                            } else {
                                // The non-Urdu branch passes the language name to the confirmation
                                // dialog and then repeats the same deletion steps.
                                if (dialogController.isMsgDeleteOk(this.model.getLanguageName())) {

                                    /* Maintain the delete remarks */
                                    remarksInsert.savedDetails();

                                    /* for Customer ledger */
                                    try ( java.sql.Connection con = dbCon.getConnection()) {

                                        PreparedStatement ps = dbCon.prepareStatement("DELETE From tbl_customer_ledger Where id='" + ledger.getIdLedger() + "' AND customer_id='" + customer.getId() + "'");
                                        ResultSet rsCash = dbCon.csExecuteQuery(con,"SELECT id From tbl_cash_register Where ids='CLC" + ledger.getIdLedger() + "'");
                                        if (rsCash.next()) {
                                            int cash_id = rsCash.getInt("id");
                                            PreparedStatement psCashDelete = dbCon.prepareStatement("DELETE From tbl_cash_register Where ids='CLC" + ledger.getIdLedger() + "'");
                                            psCashDelete.executeUpdate();
                                            psCashDelete.getConnection().close();
                                        }
                                        ps.executeUpdate();
                                        ps.getConnection().close();

                                    } catch (SQLException ex) {
                                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);

                                    }
                                    //for bank statement
                                    try ( java.sql.Connection con = dbCon.getConnection()) {
                                        ResultSet rsBank = dbCon.csExecuteQuery(con,"SELECT id From tbl_bank_statement Where ids='CLB" + ledger.getIdLedger() + "'");
                                        if (rsBank.next()) {
                                            int bank_id = rsBank.getInt("id");
                                            PreparedStatement psBankDelete = dbCon.prepareStatement("DELETE From tbl_bank_statement Where ids='CLB" + ledger.getIdLedger() + "'");
                                            psBankDelete.executeUpdate();
                                            psBankDelete.getConnection().close();

                                        }
                                    } catch (SQLException ex) {
                                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);

                                    }

                                    // Same selection adjustment as in the Urdu branch.
                                    int selRow = tblCustomerLedger1.getSelectionModel().getSelectedIndex();
                                    if (tblCustomerLedger1.getSelectionModel().getSelectedIndex() == tblCustomerLedger1.getItems().size() - 1) {
                                        selRow -= 1;
                                    }
                                    tblCustomerLedger1.getSelectionModel().select(selRow);

                                    remarksInsert.root.getChildren().remove(remarksInsert.view);
                                    remarksInsert.pane.setVisible(false);

                                    btnRefresh.fire();

                                }
                            }
                        });
                    } else if ("Urdu".equals(this.model.getLanguageName())) {
                        alerts.showErrorAlertUrdu("", "\u0635\u0631\u0641 \u0627\u06cc\u0688\u062c\u0633\u0679\u0645\u0646\u0679 / \u0648\u0635\u0648\u0644\u06cc\u0648\u06ba \u06a9\u0648 \u062d\u0630\u0641 \u06a9\u06cc\u0627 \u062c\u0627\u0633\u06a9\u062a\u0627 \u06c1\u06d2\u06d4");
                    } else {
                        alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only Adjustments / Receivables can be deleted.");
                    }
                }

            }

        }
    }

    //Cell & Value Factory For Table
    private void cellFactory() {
        /* Serial number cell factory helper and value formatter for the table columns */
        TableViewSerialNo views = new TableViewSerialNo();
        TableValueFormatter formatter = new TableValueFormatter();

        /* ***************************************************
         * For customer Table Value factories for each column
         * **************************************************
         */
        //to Fill the serial/Sequance NUmber Automatically in table
        clmSerial.setCellFactory(views.new LineNumbersCellFactory<>());

        // PropertyValueFactory looks up the property by its string name, so these strings must
        // match the getter or property names in CustomerLedgerModel.
        clmName.setCellValueFactory(new PropertyValueFactory("name"));//Name
        clmPhone.setCellValueFactory(new PropertyValueFactory("phone"));//Phone
        clmArea.setCellValueFactory(new PropertyValueFactory("area"));

        /* ***************************************************
         * For CUstomer_ledger Table Value factories for each column
         * ***************************************************
         */
        //to Fill the serial/Sequance NUmber Automatically in table
        clmSerialNo.setCellFactory(views.new LineNumbersCellFactory<>());

        clmDate.setCellValueFactory(new PropertyValueFactory("date"));//Date
        formatter.getClmReturnValueDate(clmDate);
        clmDescription.setCellValueFactory(new PropertyValueFactory("description"));//description
        clmAmount.setCellValueFactory(new PropertyValueFactory("amount"));//amount
        formatter.getClmReturnValueAmount(clmAmount);
        clmComment.setCellValueFactory(new PropertyValueFactory("comment"));//comment

    }

    //to show the total amount
    private void dailyBalance() {
        double balance = 0;
        Formatter formatter = new Formatter();
        try ( java.sql.Connection con = dbCon.getConnection()) {

            SQL sql = new SQL(model);
            String qury = "";

            // An empty customer field sums the whole ledger table; otherwise the join restricts
            // the sum to matching names.
            if (txtCustomer.getText().isEmpty()) {
                qury = "SELECT amount FROM tbl_customer_ledger";
            } else {
                qury = "SELECT amount FROM tbl_customer_ledger AS cl LEFT JOIN tbl_customer c ON cl.customer_id = c.id WHERE c.name LIKE " + sql.getLString(txtCustomer);

            }

            ResultSet rs = dbCon.csExecuteQuery(con,qury);
            while (rs.next()) {
                balance += rs.getDouble("amount");
            }
            // On a query error this line is skipped and the label keeps its previous text.
            lblReceivable.setText(formatter.getAmtVal(balance).toPlainString());

        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);

        }

    }

    //to show the total amount for the selected dates
    private void balanceDateWise() {
        double balance = 0;
        Formatter formatter = new Formatter();
        try ( java.sql.Connection con = dbCon.getConnection()) {

            SQL sql = new SQL(model);
            String qury = "SELECT amount FROM tbl_customer_ledger" + searchRecord.getDateCriteriaW("date");
            ResultSet rs = dbCon.csExecuteQuery(con,qury);
            while (rs.next()) {
                balance += rs.getDouble("amount");
            }
            lblReceivable.setText(formatter.getAmtVal(balance).toPlainString());

        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);

        }

    }

    //to show the total amount for the selected customer
    private void balanceCustomerWise() {
        double balance = 0;
        Formatter formatter = new Formatter();

        ObservableList<CustomerLedgerModel> selected = tblCustomerLedger.getSelectionModel().getSelectedItems();
        int customer_Id = 0;
        // As in getLedgerlist, the last selected customer's id is used, and id 0 is used when none
        // is selected.
        for (CustomerLedgerModel model : selected) {
            customer_Id = model.getId();
        }

        try ( java.sql.Connection con = dbCon.getConnection()) {

            SQL sql = new SQL(this.model);
            String qury = "";

            qury = "SELECT amount FROM tbl_customer_ledger "
                    + "WHERE customer_id='" + customer_Id + "' ";

            ResultSet rs = dbCon.csExecuteQuery(con,qury);
            while (rs.next()) {
                balance += rs.getDouble("amount");
            }
            lblReceivable.setText(formatter.getAmtVal(balance).toPlainString());

        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);

        }

    }  

}
