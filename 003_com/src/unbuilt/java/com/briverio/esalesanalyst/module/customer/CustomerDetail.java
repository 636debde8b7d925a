/*
 * Builds a JavaFX customer list screen: a header row of add, edit, delete, report and refresh
 * buttons, a filter bar, and a table of customers read from the database. The constructor creates
 * the helper objects and calls initUI. initUI lays out the nodes, as one fixed row on desktop or a
 * layout rebuilt on each orientation change on mobile, then calls load, which fills the table,
 * sets the column factories and wires the listeners and auto-complete lists. Every filter change
 * ends in refresh, which re-runs the query in getCustomerList and restores the selected row index.
 * Add, edit and delete stack a form over this view and share the translucent pane as its backdrop.
 */
package com.briverio.esalesanalyst.module.customer;

import com.jfoenix.controls.JFXAutoCompletePopup;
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
import com.briverio.esalesanalyst.setting.Setting;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.scene.Node;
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
 * One instance owns one StackPane; callers take it through getView and add it to their own scene
 * graph.
 */
public class CustomerDetail {
    
    //---------------------------------------------------Global Declaration---------------------------------------------------//
    private final StackPane view;
    /**
     * Root column holding the header, the filter bar and the table, in that order, on both desktop
     * and mobile.
     */
    private VBox vbxMain;
    /**
     * On mobile, hbxHeader and content are replaced with new containers each time the orientation
     * callback runs. pane is the dimming overlay that this view and every form it opens show and
     * hide.
     */
    private Pane hbxHeader, content, pane;
    /**
     * The five row boxes after hbxRight exist only on mobile, where the second orientation layout
     * fills them; on desktop they stay null.
     */
    private HBox hbxRight, hbxDate, hbxButtons, hbxCustomerName, hbxCustomerAddress, hbxCustomerCNIC;
    private Label lblHeader;
    private JFXTextField txtName, txtPhone, txtAddress, txtEmail,txtCNIC, txtArea;
    private TableView<CustomerModel> tblCustomer;
    private JFXComboBox cbxSearchRecord;
    private JFXDatePicker dpkStartDate, dpkEndDate;
    private TableColumn clmSerial , clmDate, clmName, clmPhone, clmAddress, clmCNIC, clmEmail, clmArea, clmDescription, clmOpeningBalance;
    private JFXButton btnEdit, btnClose, btnAdd, btnDelete, btnRefresh, btnReport;
    /**
     * One suggestion popup per filter field, kept for the life of the screen so each auto-fill
     * method can refill the same popup.
     */
    private final JFXAutoCompletePopup<String> customerAutoList = new JFXAutoCompletePopup<>(), addressAutoList = new JFXAutoCompletePopup<>(),
    phoneAutoList = new JFXAutoCompletePopup<>(), cnicAutoList = new JFXAutoCompletePopup<>(), emailAutoList = new JFXAutoCompletePopup<>(), areaAutoList = new JFXAutoCompletePopup<>();
    private Model model;
    /**
     * Supplies the criteria combo box, both date pickers and the SQL date clause, so filtering and
     * display read the same controls.
     */
    private SearchRecord searchRecord;
    //---------------------------------------------------Helper Class---------------------------------------------------//
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    /**
     * Each database method opens its own connection from this helper and closes it in
     * try-with-resources.
     */
    private Connection dbCon;
    //---------------------------------------------------End---------------------------------------------------//
    //---------------------------------------------------Constructor---------------------------------------------------//
    public CustomerDetail(Model model) {
        this.model = model;
        searchRecord = new SearchRecord(model);
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new Connection(model);
        // The StackPane must exist before initUI, which styles it and adds vbxMain and the overlay
        // pane to it.
        view = new StackPane();
        initUI(view);
    }
    //---------------------------------------------------Design Method---------------------------------------------------//
    private void initUI(StackPane view) {
        //---------------------------------------------------Layout---------------------------------------------------//
        vbxMain = new VBox(10);
        // Desktop builds its containers once here. Mobile leaves hbxHeader and content unset until
        // the orientation callback creates them.
        if(Setting.DESKTOP_RUN){
            hbxHeader = new HBox();
            content = new HBox();
        }
        else{
            // Mobile only: the row boxes are built once and reused by the second orientation
            // layout, which moves the controls into them.
            vbxMain.getStyleClass().add("view-form");
            hbxButtons = new HBox(10);
            hbxDate = new HBox(10);
            hbxCustomerName = new HBox(10);
            hbxCustomerAddress = new HBox(10);
            hbxCustomerCNIC = new HBox(10);
                    
            // Centres each mobile row so paired controls such as name and phone sit in the middle
            // of the form.
            hbxButtons.setStyle("-fx-alignment:center;");
            hbxDate.setStyle("-fx-alignment:center;");
            hbxCustomerName.setStyle("-fx-alignment:center;");
            hbxCustomerAddress.setStyle("-fx-alignment:center;");
            hbxCustomerCNIC.setStyle("-fx-alignment:center;");
        }
        //---------------------------------------------------TextFields---------------------------------------------------//
        txtName = new JFXTextField();
        txtName.setId("name");
        txtPhone = new JFXTextField();
        txtPhone.setId("phoneNumber");
        txtAddress = new JFXTextField();
        txtAddress.setId("address");
        txtEmail = new JFXTextField();
        txtEmail.setId("email");
        txtCNIC = new JFXTextField();
        txtCNIC.setId("cnic");
        txtArea = new JFXTextField();
        txtArea.setId("area");
        //---------------------------------------------------HBox---------------------------------------------------//
        hbxRight = new HBox();
        //---------------------------------------------------TableView---------------------------------------------------//
        tblCustomer = new TableView<>();
        //---------------------------------------------------ComboBoxes---------------------------------------------------//
        cbxSearchRecord = searchRecord.getComboBoxCriteria();
        // These controls come from searchRecord rather than being built here, so its
        // checkComboBoxVal and getDateCriteria see the user's current choices.
        dpkStartDate = searchRecord.getStartDateCriteria();
        dpkEndDate = searchRecord.getEndDateCriteria();
        //---------------------------------------------------Pane---------------------------------------------------//
        pane = new Pane();
        //---------------------------------------------------Button---------------------------------------------------//
        btnClose = new JFXButton("X");
        btnClose.setStyle("");
        //---------------------------------------------------Labels---------------------------------------------------//
        lblHeader = new Label(hTrans.trans("customer_details"));
        //---------------------------------------------------Other Button---------------------------------------------------//
        btnEdit = new JFXButton(hTrans.trans("edit"));
        btnRefresh = new JFXButton(hTrans.trans("refresh"));
        btnReport = new JFXButton(hTrans.trans("report"));
        btnAdd = new JFXButton(hTrans.trans("add"));
        btnDelete = new JFXButton(hTrans.trans("delete"));
        //---------------------------------------------------Table Column---------------------------------------------------//
        clmSerial = new TableColumn<>(hTrans.trans("serial"));
        clmDate = new TableColumn<>(hTrans.trans("date"));
        clmName = new TableColumn<>(hTrans.trans("name"));
        clmPhone = new TableColumn<>(hTrans.trans("phone"));
        clmAddress = new TableColumn<>(hTrans.trans("address"));
        clmCNIC = new TableColumn<>(hTrans.trans("cnic"));
        clmEmail = new TableColumn<>(hTrans.trans("email"));
        clmDescription = new TableColumn<>(hTrans.trans("description"));
        clmOpeningBalance = new TableColumn<>(hTrans.trans("opening_balance"));
        clmArea = new TableColumn(hTrans.trans("area"));
        //---------------------------------------------------Place Holder---------------------------------------------------//
        tblCustomer.setPlaceholder(new Label(hTrans.trans("no_content")));
        //---------------------------------------------------Prompt Text---------------------------------------------------//
        txtName.setPromptText(hTrans.trans("customer_name"));
        txtPhone.setPromptText(hTrans.trans("phone"));
        txtAddress.setPromptText(hTrans.trans("address"));
        txtEmail.setPromptText(hTrans.trans("email"));
        txtCNIC.setPromptText(hTrans.trans("cnic"));
        txtArea.setPromptText(hTrans.trans("area"));
        //---------------------------------------------------Style Sheets---------------------------------------------------//
        if ("Urdu".equals(model.getLanguageName())) {
            hbxRight.getStyleClass().add("hbxRight-ur");
        } else {
            hbxRight.getStyleClass().add("hbxRight");
        }
        //---------------------------------------------------Style Design---------------------------------------------------//
        view.setStyle("-fx-background-color: #DBE0E7");
        vbxMain.setPadding(new Insets(20));
        vbxMain.setStyle("-fx-background-color:#DBE0E7");
        // The overlay starts hidden. It is shown as a black layer at 30% opacity whenever an
        // insert, edit or delete-remarks form is stacked above the table.
        pane.setVisible(false);
        pane.setStyle("-fx-background-color: black; -fx-opacity: 0.30");
        //---------------------------------------------------Grow Properties---------------------------------------------------//
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        //---------------------------------------------------Property For Table View---------------------------------------------------//
        tblCustomer.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblCustomer, Priority.ALWAYS);
        //---------------------------------------------------Adding Columns to Table---------------------------------------------------//
        tblCustomer.getColumns().addAll(clmSerial, clmDate, clmName, clmPhone, clmCNIC, clmAddress, clmEmail, clmArea, clmDescription, clmOpeningBalance);
        //---------------------------------------------------Adding Nodes Into Their HBox and VBox---------------------------------------------------//
        hbxRight.getChildren().addAll(btnAdd, btnEdit, btnDelete, btnReport, btnRefresh);
        // Desktop layout: one header row and one filter row, built a single time, with the header
        // style class chosen by language as for hbxRight.
        if(Setting.DESKTOP_RUN){
            //---------------------------------------------------Style Sheet - Custom---------------------------------------------------//
            if ("Urdu".equals(model.getLanguageName())) {
                hbxHeader.getStyleClass().add("header-ur");
            } else {
                hbxHeader.getStyleClass().add("header");
            }
            //----------------------------------------------------------------------------------------
            content.getStyleClass().add("hbx-content");
            hbxHeader.getChildren().addAll(lblHeader, hbxRight);
            content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtName, txtPhone, txtAddress, txtEmail, txtCNIC, txtArea);
            // The table goes last, and its VBox grow priority lets it take all remaining height.
            vbxMain.getChildren().addAll(hbxHeader, content, tblCustomer);
        }
        else{
            //Mobile Run: layout is rebuilt on orientation change
            PlatformSpecific.runOnOrientationChanged(() -> {
                // The first orientation callback lays the filters out in one horizontal row.
                // vbxMain is cleared first so re-adding the same nodes never puts a child in the
                // list twice.
                vbxMain.getChildren().clear();
                hbxHeader = new HBox();
                content = new HBox(15);
                //---------------------------------------------------Style Sheet - Custom---------------------------------------------------//
                hbxHeader.getStyleClass().add("header");
                content.getStyleClass().add("hbx-content");
                // Lets the date pickers and text fields stretch to share the row width. The combo
                // box is not given grow here.
                HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                HBox.setHgrow(txtName, Priority.ALWAYS);
                HBox.setHgrow(txtPhone, Priority.ALWAYS);
                HBox.setHgrow(txtAddress, Priority.ALWAYS);
                HBox.setHgrow(txtEmail, Priority.ALWAYS);
                HBox.setHgrow(txtCNIC, Priority.ALWAYS);
                HBox.setHgrow(txtArea, Priority.ALWAYS);
                //----------------------------------------------------------------------------------------
                hbxHeader.getChildren().addAll(lblHeader, hbxRight);
                content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtName, txtPhone, txtAddress, txtEmail, txtCNIC, txtArea);
                vbxMain.getChildren().addAll(hbxHeader, content, tblCustomer);
            }, () -> {
                // The second orientation callback stacks the controls vertically, two per row.
                // Adding a node to a new row box moves it out of its previous parent.
                vbxMain.getChildren().clear();
                // hbxHeader and content are typed as Pane, so either an HBox or a VBox can be
                // stored in them.
                hbxHeader = new VBox();
                content = new VBox(15);
                //---------------------------------------------------Style Sheet - Custom---------------------------------------------------//
                hbxHeader.getStyleClass().add("header");
                content.getStyleClass().add("hbx-content");
                HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);
                HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                HBox.setHgrow(txtName, Priority.ALWAYS);
                HBox.setHgrow(txtPhone, Priority.ALWAYS);
                HBox.setHgrow(txtAddress, Priority.ALWAYS);
                HBox.setHgrow(txtEmail, Priority.ALWAYS);
                HBox.setHgrow(txtCNIC, Priority.ALWAYS);
                HBox.setHgrow(txtArea, Priority.ALWAYS);
                //----------------------------------------------------------------------------------------
                hbxHeader.getChildren().addAll(lblHeader, hbxRight);
                // Pairs are start/end date, criteria combo/close button, name/phone, address/email
                // and CNIC/area.
                hbxDate.getChildren().addAll(dpkStartDate, dpkEndDate);
                hbxButtons.getChildren().addAll(cbxSearchRecord, btnClose);
                hbxCustomerName.getChildren().addAll(txtName, txtPhone);
                hbxCustomerAddress.getChildren().addAll(txtAddress, txtEmail);
                hbxCustomerCNIC.getChildren().addAll(txtCNIC, txtArea);
                content.getChildren().addAll(hbxButtons, hbxDate, hbxCustomerName, hbxCustomerAddress, hbxCustomerCNIC);
                vbxMain.getChildren().addAll(hbxHeader, content, tblCustomer);
                // Binds the date row's layout space to the start picker's visibility, so the row
                // collapses whenever the date pickers are hidden.
                hbxDate.managedProperty().bind(dpkStartDate.visibleProperty());
            });
        }
        // The overlay is added after vbxMain, so when visible it draws on top of the table and
        // filters.
        view.getChildren().addAll(vbxMain, pane);
       
        // Hands the view, filter container, table and the five action buttons to the View helper
        // for permission handling before any data loads.
        hView.getUserPermissions(view, content, tblCustomer, btnAdd, btnEdit, btnDelete, btnReport, btnRefresh, 9);
        // Runs only after every control exists, because load reads the filter fields and attaches
        // listeners to them.
        load();

    }
    
    //--------------------------------------------------Other Function---------------------------------------------------//
    //Return View
    public StackPane getView(){
        return this.view;
    }
    
    //Edit
    private void edit() {
        // Takes the selected items as a list, which may hold more than one row.
        ObservableList<CustomerModel> selected = tblCustomer.getSelectionModel().getSelectedItems();
        // With nothing selected, an error alert is shown in the interface language and no form
        // opens.
        if (selected.isEmpty()) {
            if ("Urdu".equals(model.getLanguageName())) {
                alerts.showErrorAlertUrdu("", "\u06a9\u0648\u0626\u06cc \u0631\u06cc\u06a9\u0627\u0631\u0688 \u0633\u0644\u06cc\u06a9\u0679 \u0646\u06be\u06cc\u06ba \u06a9\u06cc\u0627");
            } else {
                alerts.showErrorAlert("", "No Row Selected");
            }
        } else {
            Formatter formatter = new Formatter();
            // A new insert form is built for each edit and reused for editing by setting IsEdit
            // and customerIdForEdit below.
            CustomerInsert customer = new CustomerInsert(model);
            
            // The form is stacked over this view. Its root and pane fields get this StackPane and
            // the shared backdrop.
            view.getChildren().add(customer.getView());
            customer.root = view;
            customer.pane = pane;
            // Shows the dimming backdrop, and the form background is made transparent so the dim
            // table stays visible around the form.
            pane.setVisible(true);
            customer.view.setStyle("-fx-background-color:transparent");
            
            // Each pass overwrites the same form fields. With several rows selected, the form ends
            // up showing the last selected customer.
            for (CustomerModel model : selected) {
                customer.IsEdit = true;
                int del_id = model.getId();
                customer.dpkDate.setValue(model.getDate());
                customer.txtCustomerName.setText(model.getName());
                customer.txtContactNo.setText(model.getPhone());
                customer.txtAddress.setText(model.getAddress());
                customer.hbxRight.setVisible(true);
                customer.btnClose.setVisible(true);
                customer.txtCNIC.setText(model.getCnic());
                customer.txtEmail.setText(model.getEmail());
                customer.txtDescription.setText(model.getDescription());
                // The row's id is stored on the form so an edit targets this customer instead of
                // inserting a new one.
                customer.customerIdForEdit = del_id;
                customer.txtArea.setText(model.getArea());
                // Discard is hidden in edit mode, while the close button and header buttons are
                // made visible.
                customer.btnDiscard.setVisible(false);
                // getAmtVal produces a value whose toPlainString avoids exponent notation; for
                // example, 1500 becomes "1500" rather than "1.5E+3".
                customer.txtDiscount.setText(formatter.getAmtVal(model.getDiscount()).toPlainString());
                customer.txtCreditLimit.setText(formatter.getAmtVal(model.getCreditLimit()).toPlainString());

                // The loop variable model shadows the field, so this.model is needed to read the
                // interface language and to set the refresh button.
                if ("Urdu".equals(this.model.getLanguageName())) {
                    customer.lblAddCustomer.setText("-:\u062e\u0631\u06cc\u062f\u0627\u0631 \u0645\u06cc\u06ba \u062a\u0631\u0645\u06cc\u0645 \u06a9\u0631\u06cc\u06ba:-");
                } else {
                    customer.lblAddCustomer.setText("-:Edit Customer:-");
                }
                
                // runLater defers hiding the form's name and area popups until after the current
                // event, so a popup opened by the setText calls above is closed.
                Platform.runLater(() -> customer.customerAutoList.hide());
                Platform.runLater(() -> customer.areaAutoList.hide());
                // Publishes this screen's refresh button on the shared Model.
                this.model.setBtnRefresh(btnRefresh);
            }
        }
    }

    //All Other Functions
    private void otherVariableActions() {
        //Auto List of Customer Info
        customerInfoAutoList();
        //date picker listener
        InvalidationListener dpkEndDateListener = (observable) -> {
            // Any change of the end date, including clearing it, re-queries the table.
            refresh();
        };
        // The table is re-queried only when an end date already exists; a start date alone leaves
        // the current rows in place.
        ChangeListener dpkStartDateListener = (observable, oldValue, newValue) -> {
            if (dpkEndDate.getValue() != null) {
                refresh();
            }
            // The end picker stays disabled and unwatched until a start date is chosen.
            if (newValue != null) {
                dpkEndDate.setDisable(false);
                dpkEndDate.valueProperty().addListener(dpkEndDateListener);
            } else {
                // The listener is removed before the end date is cleared, so clearing it does not
                // trigger an extra refresh.
                dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
                dpkEndDate.setValue(null);
                dpkEndDate.setDisable(true);
            }

        };

        // Only this listener is attached up front; the end-date listener is attached once a start
        // date is chosen.
        dpkStartDate.valueProperty().addListener(dpkStartDateListener);
        //Combo Box Listener
        InvalidationListener cbxSearchRecordListener = (observable) -> {
            // SearchRecord first adjusts to the new criterion, then the table is re-queried with
            // the updated date clause.
            searchRecord.checkComboBoxVal();
            refresh();
        };
        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);
        //Close Button Action
        btnClose.setOnAction((e) -> {
            // Listeners are detached while the criteria are reset, so the reset fires no query of
            // its own; one refresh runs after all fields are cleared.
            cbxSearchRecord.valueProperty().removeListener(cbxSearchRecordListener);
            searchRecord.setDefaultCriteria();
            searchRecord.checkComboBoxVal();
            cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);
            // Same pattern for the start date: clearing it with the listener attached would also
            // tear down the end picker and might refresh.
            dpkStartDate.valueProperty().removeListener(dpkStartDateListener);
            dpkStartDate.setValue(null);
            dpkStartDate.valueProperty().addListener(dpkStartDateListener);
            if (cbxSearchRecord.getSelectionModel().getSelectedItem() != hTrans.trans("custom")) {
                dpkStartDate.setVisible(false);
            }
            // The end picker is cleared and disabled, matching its state before any start date was
            // chosen.
            dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
            dpkEndDate.setValue(null);
            dpkEndDate.setDisable(true);
            //Clearing Fields
            txtName.clear();
            txtPhone.clear();
            txtAddress.clear();
            txtEmail.clear();
            txtCNIC.clear();
            txtArea.clear();
            //Reloading Table
            refresh();
        });
 
        //Add Button Action
        btnAdd.setOnAction((e) -> {            
            // A new blank form is stacked over the view with the same backdrop handling as edit,
            // but IsEdit is left unset.
            CustomerInsert customer = new CustomerInsert(model);
            
            view.getChildren().add(customer.getView());
            customer.root = view;
            customer.pane = pane;
            pane.setVisible(true);
            customer.view.setStyle("-fx-background-color:transparent");
            // Shows the form's header buttons and close button.
            customer.hbxRight.setVisible(true);
            customer.btnClose.setVisible(true);
            
            // Publishes this screen's refresh button on the shared Model, as edit does.
            model.setBtnRefresh(btnRefresh);
        });
        
        //Delete Button Action
        btnDelete.setOnAction((e) -> {
            delete();
        });
        
        //Edit Button Action
        btnEdit.setOnAction((e) -> {
            edit();

        });

        //Report / Print Button Action
        btnReport.setOnAction((e) -> {
            // Reads a single selected row. The local name model shadows the field, so the language
            // check and LoadingBar use this.model.
            CustomerModel model = (CustomerModel) tblCustomer.getSelectionModel().getSelectedItem();
            if (model == null) {
                if ("Urdu".equals(this.model.getLanguageName())) {
                    alerts.showErrorAlertUrdu("", "\u06a9\u0648\u0626\u06cc \u0631\u06cc\u06a9\u0627\u0631\u0688 \u0646\u06be\u06cc\u06ba \u0633\u0644\u06cc\u06a9\u0679 \u06c1\u0648\u0627");
                } else {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_report"), "No Row Selected");
                }
            } else {
                // The loading bar is added on top of the view, and report generation runs through
                // its task method.
                LoadingBar loadingBar = new LoadingBar(this.model);
                view.getChildren().add(loadingBar.getView());
                loadingBar.task(view, () -> {
                    // The report receives the table itself and the area field instead of a copied
                    // list of rows.
                    CustomerDetailReport report = new CustomerDetailReport(this.model, tblCustomer, txtArea);
                    report.reportGenrate();
                });
            }
        });

        //Refresh Button Action
        btnRefresh.setOnAction((e) -> {
            // Also reloads every auto-complete list, so customers added or changed since the last
            // load appear in the suggestions.
            refresh();
            customerInfoAutoList();
        });

    }
    
    //On Load
    private void load(){
        // Fills the table before the column factories are set; the cells pick up the factories
        // when they render.
        refresh();
        
        cellFactory();

        // Listeners and auto-lists are wired after the first fill, so building the screen causes
        // no extra queries.
        otherVariableActions();

        Func fn = new Func(model);
        fn.getTForRead(tblCustomer, "tblCustomer");
        fn.getTForWrite(tblCustomer, "tblCustomer");
        
        hView.buttonShortcut(null, null, null, null, null, null);
    }
    
    //Customer information Auto List
    private void customerInfoAutoList() {
        customerAutoFill();
        addressAutoFill();
        phoneAutoFill();
        cnicAutoFill();
        emailAutoFill();
        areaAutoFill();
    }
    
    //Refresh Data
    private void refresh(){
        // Replaces the table items with a fresh query result filtered by all six text fields and
        // the date criteria.
        Func fn = new Func(model);
        // The selected index is saved because setItems drops the selection. For example, if row 3
        // was selected, row 3 is selected again afterwards even when a different customer now sits
        // there.
        int tableRow = tblCustomer.getSelectionModel().getSelectedIndex();
        ObservableList<CustomerModel> mylist = getCustomerList();
        tblCustomer.setItems(mylist);
        fn.selectTableRow(tblCustomer, tableRow);
    }
    
    //Values For TableView
    private ObservableList<CustomerModel> getCustomerList() {

        // Starts empty and is returned as is on a SQL error, so a failed query shows the
        // placeholder text.
        ObservableList<CustomerModel> mylist = FXCollections.observableArrayList();
        try (java.sql.Connection con = dbCon.getConnection();) {
            SQL sql = new SQL(model);
            String search_query = "";
            // Each text field adds a LIKE condition on its column. The join keeps one ledger row
            // per customer whose description contains "Opening Balance", and that row's amount is
            // shown as the opening balance. Customers without such a ledger row fail the last
            // condition and are not listed.
            search_query = "SELECT c.id, name, email, phone, cnic, address, c.description, date_created, area, discount, amount, credit_limit FROM tbl_customer AS c LEFT JOIN tbl_customer_ledger AS cl ON cl.customer_id = c.id "
                        +"WHERE phone LIKE"+sql.getLString(txtPhone)+"AND area LIKE"+sql.getLString(txtArea)+"AND email LIKE"+sql.getLString(txtEmail)+"AND address LIKE"+sql.getLString(txtAddress)+"AND cnic LIKE"+sql.getLString(txtCNIC)+"AND name LIKE"+sql.getLString(txtName)+"AND cl.description LIKE '%Opening Balance%'"
                        +searchRecord.getDateCriteria("date_created")
                        +"ORDER BY c.id";
         
            
            ResultSet rs = dbCon.csExecuteQuery(con,search_query);
            while (rs.next()) {
                int id = rs.getInt("id");
                String name = rs.getString("name");
                String email = rs.getString("email");
                String cont = rs.getString("phone");
                String cnic = rs.getString("cnic");
                String address = rs.getString("address");
                String description = rs.getString("description");
                // The date goes through the SQL helper rather than rs.getDate, so this column is
                // converted the same way as on other screens.
                LocalDate date = sql.getDateFormat(rs,"date_created");
                String area = rs.getString("area");
                double discount = rs.getDouble("discount");
                // amount comes from the joined ledger row, not from tbl_customer.
                double openingBalance = rs.getDouble("amount");
                double creditLimit = rs.getDouble("credit_limit");

                // The argument order must match the CustomerModel constructor: id, date, name,
                // phone, address, cnic, email, area, description, discount, opening balance,
                // credit limit.
                CustomerModel for_search = new CustomerModel(id, date, name, cont, address, cnic, email, area, description, discount, openingBalance, creditLimit);
               
                mylist.add(for_search);
            }

        } catch (SQLException ex) {
            // The error is logged and the rows read so far are still returned.
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return mylist;
    }
    
    //Table Column Factory
    private void cellFactory() {
        // Sets how each column gets and shows its value; load calls it after the first refresh.
        TableValueFormatter formatter = new TableValueFormatter();
        TableViewSerialNo views = new TableViewSerialNo();
        
        // The serial column has no value factory; it shows each row's line number, so the
        // numbering follows the current sort.
        clmSerial.setCellFactory(views.new LineNumbersCellFactory<>());
        // PropertyValueFactory looks up the named property by reflection. For example, "date"
        // reads dateProperty() or getDate() on CustomerModel, so renaming a getter breaks a column
        // silently.
        clmDate.setCellValueFactory(new PropertyValueFactory("date"));
        // Sets the date column's display format after its value factory is in place.
        formatter.getClmReturnValueDate(clmDate);
        clmName.setCellValueFactory(new PropertyValueFactory("name"));
        clmPhone.setCellValueFactory(new PropertyValueFactory("phone"));
        clmAddress.setCellValueFactory(new PropertyValueFactory("address"));
        clmCNIC.setCellValueFactory(new PropertyValueFactory("cnic"));
        clmEmail.setCellValueFactory(new PropertyValueFactory("email"));
        clmArea.setCellValueFactory(new PropertyValueFactory("area"));
        clmDescription.setCellValueFactory(new PropertyValueFactory("description"));
        clmOpeningBalance.setCellValueFactory(new PropertyValueFactory("openingBalance"));
        // The opening balance column is displayed in amount format.
        formatter.getClmReturnValueAmount(clmOpeningBalance);
    }
    
    //Customer Name Auto List
    private void customerAutoFill() {
        // Name suggestions include every row, with no DISTINCT and no empty-value filter, unlike
        // address and area.
        SQL sql = new SQL(model);
        
        try (java.sql.Connection con = dbCon.getConnection();) {
            ArrayList<String> list = new ArrayList<>();
            //Customer Name
            ResultSet rs = dbCon.csExecuteQuery(con,"SELECT name FROM tbl_customer");
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            // Attaches the list to the name field with refresh as the callback, so picking a
            // suggestion filters the table.
            sql.setAutoList(txtName, list, customerAutoList, this::refresh);
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    //Address Auto List
    private void addressAutoFill() {
        SQL sql = new SQL(model);        
        try (java.sql.Connection con = dbCon.getConnection();) {
            ArrayList<String> list = new ArrayList<>();
            //Customer Address
            ResultSet rs = dbCon.csExecuteQuery(con,"SELECT DISTINCT(address) FROM tbl_customer WHERE address != ''");
            while (rs.next()) {
                list.add(rs.getString("address"));
            }
            sql.setAutoList(txtAddress, list, addressAutoList, this::refresh);
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    //Phone Number Auto List
    private void phoneAutoFill() {
        SQL sql = new SQL(model);
        
        try (java.sql.Connection con = dbCon.getConnection();) {

            ArrayList<String> list = new ArrayList<>();
            //Customer Phone Number
            ResultSet rs = dbCon.csExecuteQuery(con,"SELECT phone FROM tbl_customer WHERE phone != ''");
            while (rs.next()) {
                list.add(rs.getString("phone"));
            }
            sql.setAutoList(txtPhone, list, phoneAutoList, this::refresh);
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    //CNIC Auto List
    private void cnicAutoFill() {
        SQL sql = new SQL(model);
        
        try (java.sql.Connection con = dbCon.getConnection();) {

            ArrayList<String> list = new ArrayList<>();
            //CNIC
            ResultSet rs = dbCon.csExecuteQuery(con,"SELECT cnic FROM tbl_customer WHERE cnic != ''");
            while (rs.next()) {
                list.add(rs.getString("cnic"));
            }
            sql.setAutoList(txtCNIC, list, cnicAutoList, this::refresh);
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    //Email Auto List
    private void emailAutoFill() {
        SQL sql = new SQL(model);
        
        try (java.sql.Connection con = dbCon.getConnection();) {

            ArrayList<String> list = new ArrayList<>();
            //Customer Email
            ResultSet rs = dbCon.csExecuteQuery(con,"SELECT email FROM tbl_customer WHERE email != ''");
            while (rs.next()) {
                list.add(rs.getString("email"));
            }
            
            sql.setAutoList(txtEmail, list, emailAutoList, this::refresh);
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    //Area Auto List
    private void areaAutoFill() {
        SQL sql = new SQL(model);
        
        try (java.sql.Connection con = dbCon.getConnection();) {
            ArrayList<String> list = new ArrayList<>();
            //Customer Area
            ResultSet rs = dbCon.csExecuteQuery(con,"SELECT DISTINCT(area) FROM tbl_customer WHERE area != ''");
            while (rs.next()) {
                list.add(rs.getString("area"));
            }
            sql.setAutoList(txtArea, list, areaAutoList, this::refresh);
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    //Delete
    private void delete() {
        // Delete works on the selection list, which may be empty.
        ObservableList<CustomerModel> selected = tblCustomer.getSelectionModel().getSelectedItems();
        DialogController controller = new DialogController();
        // A missing or empty selection stops here with an error alert, and no query runs.
        if (selected == null || selected.isEmpty()) {
            if ("Urdu".equals(model.getLanguageName())) {
                alerts.showErrorAlert("", "\u0631\u06cc\u06a9\u0627\u0631\u0688 \u0633\u0644\u06cc\u06a9\u0679 \u0646\u06c1\u06cc\u06ba \u06c1\u0648\u0627");
            } else {
                alerts.showErrorAlert("Delete Failed!", "No Row Selected");
            }
        } else {
            // Keeps the id of the last selected row; with a single selection that is the chosen
            // customer.
            int id = 0;
            for (CustomerModel model : selected) {
                id = model.getId();
            }
            try (java.sql.Connection con = dbCon.getConnection();) {
                // Each flag starts true and is cleared by a blocking record, so deletion needs all
                // three checks to pass.
                boolean isLedger = true, isInvoice = true, isMemorize = true;
                // One ledger row, the opening balance entry, is allowed. For example, a count of 1
                // leaves isLedger true, while a count of 2 blocks deletion.
                ResultSet rs = dbCon.csExecuteQuery(con,"SELECT count(*) AS row FROM tbl_customer_ledger WHERE customer_id = '"+id+"'");
                if(rs.next()){
                    if(rs.getInt("row") > 1){
                        isLedger = false;
                    }
                }
                
                // Any invoice row for this customer blocks deletion; only whether a row exists
                // matters.
                ResultSet rs1 = dbCon.csExecuteQuery(con,"SELECT null FROM tbl_invoice WHERE customer = '"+id+"'");
                if(rs1.next()){
                    isInvoice = false;
                }
                
                // Memorized invoices block deletion the same way as real invoices.
                ResultSet rs2 = dbCon.csExecuteQuery(con,"SELECT null FROM tbl_memorize_invoice WHERE customer = '"+id+"'");
                if(rs2.next()){
                    isMemorize = false;
                }
               
                // The remarks form opens only when all three checks pass, with the backdrop shown
                // behind it.
                if(isLedger && isInvoice && isMemorize){
                    pane.setVisible(true);
                    DeleteRemarksInsert deleteRemarks = new DeleteRemarksInsert(model);
                    // Tags the saved remarks with this screen's name.
                    deleteRemarks.details = "Customer Detail";
                    deleteRemarks.root = view;
                    deleteRemarks.pane = pane;
                    view.getChildren().add(deleteRemarks.getView());
                    // Saving requires non-empty remarks and a confirmation before any row is
                    // removed. The Urdu and other-language branches run the same steps with their
                    // own messages.
                    deleteRemarks.btnSave.setOnAction((ActionEvent event) -> {
                        if ("Urdu".equals(model.getLanguageName())) {
                            if (deleteRemarks.txtRemarks.getText().isEmpty()) {
                                alerts.showErrorAlertUrdu("", " \u0631\u06cc\u0645\u0627\u0631\u06a9\u0633 \u0644\u0627\u0632\u0645\u06cc \u062f\u06cc\u06ba");
                            } else {
                                if (controller.isMsgDeleteOkUrdu()) {
                                    // Remarks are saved before the customer rows are deleted.
                                    deleteRemarks.savedDetails();
                                    //deleting customer
                                    int customerId = 0;
                                    // The id is read again from the selection when Save is
                                    // pressed, so it reflects the selection at that moment.
                                    for (CustomerModel model : selected) {
                                        customerId = model.getId();
                                    }
                                    try{                
                                        // Deletes the customer row, then all of its ledger rows,
                                        // closing each statement's connection after use. A SQL
                                        // error is logged and the dialog still closes.
                                        PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_customer WHERE id = " + customerId);
                                        ps.executeUpdate();
                                        ps.getConnection().close();
                                        PreparedStatement ps1 = dbCon.prepareStatement("DELETE FROM tbl_customer_ledger WHERE customer_id = '"+customerId+"'");
                                        ps1.executeUpdate();
                                        ps1.getConnection().close();
                                    }
                                    catch (SQLException ex) {
                                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                                    }                        
                                    //If the last row was selected, the previous row is selected
                                    int selRow = tblCustomer.getSelectionModel().getSelectedIndex();
                                    if(tblCustomer.getSelectionModel().getSelectedIndex() == tblCustomer.getItems().size()-1) {
                                        selRow = selRow-1;
                                    }
                                    tblCustomer.getSelectionModel().select(selRow);

                                    // Removes the remarks form from the stack and hides the
                                    // backdrop, then firing refresh reloads the table and the
                                    // auto-complete lists.
                                    deleteRemarks.root.getChildren().remove(deleteRemarks.view);
                                    deleteRemarks.pane.setVisible(false);
                                    //Reload table
                                    btnRefresh.fire();
                                }
                            }
                        } else {
                            // Other-language branch: same steps as the Urdu branch, except that
                            // the confirmation receives the language name.
                            if (deleteRemarks.txtRemarks.getText().isEmpty()) {
                                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Must enter remarks");
                            } else {
                                if (controller.isMsgDeleteOk(model.getLanguageName())) {
                                    deleteRemarks.savedDetails();
                                    //deleting customer
                                    int customerId = 0;
                                    for (CustomerModel model : selected) {
                                        customerId = model.getId();
                                    }
                                    try{                
                                        PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_customer WHERE id = " + customerId);
                                        ps.executeUpdate();
                                        ps.getConnection().close();
                                        PreparedStatement ps1 = dbCon.prepareStatement("DELETE FROM tbl_customer_ledger WHERE customer_id = '"+customerId+"'");
                                        ps1.executeUpdate();
                                        ps1.getConnection().close();
                                    }
                                    catch (SQLException ex) {
                                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                                    }                        
                                    //If the last row was selected, the previous row is selected
                                    int selRow = tblCustomer.getSelectionModel().getSelectedIndex();
                                    if(tblCustomer.getSelectionModel().getSelectedIndex() == tblCustomer.getItems().size()-1) {
                                        selRow = selRow-1;
                                    }
                                    tblCustomer.getSelectionModel().select(selRow);

                                    deleteRemarks.root.getChildren().remove(deleteRemarks.view);
                                    deleteRemarks.pane.setVisible(false);
                                    //Reload table
                                    btnRefresh.fire();
                                }
                            }
                        }
                    });
                }
                else{
                    // Shown when any of the three checks found a blocking ledger row, invoice or
                    // memorized invoice.
                    alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), "Customer cannot be deleted because other than opening balance entries are available in account receivable or any invoice has been created against customer name.");
                }
                
                        
            } catch (SQLException ex) {
                // Errors from the three checks are logged; no alert is shown and the remarks form
                // does not open.
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            } 
        }
    }

    //---------------------------------------------------End---------------------------------------------------//
    
    
}
