/*
 * Builds and runs the customer list screen: a header row of action buttons, a row of filter
 * controls and a table of customers read from the database. The constructor creates the helper
 * objects from the shared Model before initUI, because initUI and the load it ends with already
 * use them for labels, search criteria, permissions and the first query. After that, every change
 * to the filters ends in refresh, which rebuilds the table through getCustomerList and puts the
 * selection back by row index. Add, edit and delete open form overlays stacked on the same root
 * with a shared backdrop pane. Delete is offered only when the customer has no ledger rows beyond
 * one and no invoices, and it removes the customer and its ledger rows in one transaction.
 */
package com.briverio.esalesanalyst.module.customer.detail;

import com.jfoenix.controls.JFXAutoCompletePopup;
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
import com.briverio.esalesanalyst.helper.SearchRecord;
import com.briverio.esalesanalyst.helper.TableValueFormatter;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.table.TableSettingsManager;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.DialogController;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.customer.detail.insert.CustomerInsert;
import com.briverio.esalesanalyst.module.delete.DeleteRemarksInsert;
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
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import one.jpro.platform.treeshowing.TreeShowing;

/**
 * Screen controller that owns its whole node tree; callers only take the root from getView and
 * place it themselves.
 */
public class CustomerDetail 
{                                                   
    /**
     * Root of the screen; overlays such as the insert form, the delete-remarks form and the
     * loading bar are added here as further children so they draw above vbxMain and pane.
     */
    private final StackPane view;
    
    private VBox vbxMain;
    /**
     * Declared as Pane because the non-desktop layouts assign an HBox in one orientation and a
     * VBox in the other.
     */
    private Pane hbxHeader;
    /**
     * Filter row that btnHideShow shows and hides; reassigned each time the non-desktop layout is
     * rebuilt.
     */
    private Pane hbxContent;
    
    private JFXTextField txtName;
    private JFXTextField txtPhone;
    private JFXTextField txtAddress;
    private JFXTextField txtEmail;
    private JFXTextField txtCNIC;
    private JFXTextField txtArea;
    
    private Label lblHeader;
    
    private HBox hbxRight;
    private JFXButton btnEdit;
    private JFXButton btnClose;
    private JFXButton btnAdd;
    private JFXButton btnDelete;
    private JFXButton btnRefresh;
    private JFXButton btnHideShow;
    private JFXButton btnReport;
    
    /**
     * Obtained from SearchRecord rather than created here, so the date criteria that SearchRecord
     * builds later read the same controls the user edits.
     */
    private JFXComboBox<String> cbxSearchRecord;
    private JFXDatePicker dpkStartDate;
    private JFXDatePicker dpkEndDate;
    
/**
 * Column value types follow CustomerModel properties; clmOpeningBalance holds the amount of the
 * matched opening-balance ledger row.
 */
private TableView<CustomerModel> tblCustomer;  private TableColumn<CustomerModel, Integer> clmSerial;  private TableColumn<CustomerModel, ObjectProperty<LocalDate>> clmDate;  private TableColumn<CustomerModel, String> clmName;  private TableColumn<CustomerModel, String> clmPhone;  private TableColumn<CustomerModel, String> clmAddress;  private TableColumn<CustomerModel, String> clmCNIC;  private TableColumn<CustomerModel, String> clmEmail;  private TableColumn<CustomerModel, String> clmArea;  private TableColumn<CustomerModel, String> clmDescription;  private TableColumn<CustomerModel, Double> clmOpeningBalance;  private TableColumn<CustomerModel, String> clmRegStatus; 
     /**
      * Backdrop kept hidden until an overlay opens; it is passed to each overlay so the overlay
      * can hide it again when it closes.
      */
     private Pane pane;
     
    /**
     * One popup per filter field, rebuilt by each autofill method and set to null when its field
     * leaves a showing scene.
     */
    private JFXAutoCompletePopup<String> customerAutoList;
    private JFXAutoCompletePopup<String> addressAutoList;
    private JFXAutoCompletePopup<String> phoneAutoList;
    private JFXAutoCompletePopup<String> cnicAutoList;
    private JFXAutoCompletePopup<String> emailAutoList;
    private JFXAutoCompletePopup<String> areaAutoList;
        
    /**
     * Shared application state; language name and the refresh button hand-off are read from and
     * written to it.
     */
    private final Model model;
    private final SearchRecord searchRecord;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;
        
    /***************************************************************************
     *                                                                         *
     * Constructors                                                            *
     *                                                                         *
     **************************************************************************/
    public CustomerDetail(Model model) 
    {        
        // All helpers are assigned before initUI, because initUI reads hTrans, searchRecord and
        // hView straight away.
        this.model = model;
        this.searchRecord =  new SearchRecord(model);
        this.hView =  new View(model);
        this.hTrans = new Trans(model);
        this.alerts =  new Alerts(model);
        this.dbCon =  new DbConnection(model);
        
        view = new StackPane();
        
        // Runs last in the constructor; it ends in load, so building this object already queries
        // the database.
        initUI(view);
    }                     

    /***************************************************************************
     *                                                                         *
     * Methods                                                                 *
     *                                                                         *
     **************************************************************************/
    private void initUI(StackPane view) 
    {                
        // Style classes here and below are hooks for the application's stylesheets; renaming one
        // changes how the screen looks.
        view.getStyleClass().add("form-root");
                      
        vbxMain = new VBox();
        vbxMain.getStyleClass().add("view-form");
        
        lblHeader = new Label(hTrans.trans("customer_details"));
        
        hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);

        btnAdd = new JFXButton(hTrans.trans("add"));
        btnEdit = new JFXButton(hTrans.trans("edit"));
        btnDelete = new JFXButton(hTrans.trans("delete"));
        btnReport = new JFXButton(hTrans.trans("report"));
        btnRefresh = new JFXButton(hTrans.trans("refresh"));
        // Its text is swapped between two glyphs in load() each time the filter row is toggled.
        btnHideShow = new JFXButton("\u02c4");
        hbxRight.getChildren().addAll(btnAdd, btnEdit, btnDelete, btnReport, btnRefresh, btnHideShow);
        
        btnClose = new JFXButton("X");
        // The combo and the two date pickers come from SearchRecord; its checkComboBoxVal and
        // setDefaultCriteria act on these same instances.
        cbxSearchRecord = searchRecord.getComboBoxCriteria();
        dpkStartDate = searchRecord.getStartDateCriteria();
        dpkEndDate = searchRecord.getEndDateCriteria();
        txtName = new JFXTextField();
        txtName.setPromptText(hTrans.trans("customer_name"));
        txtName.setId("name");        
        txtPhone = new JFXTextField();
        txtPhone.setPromptText(hTrans.trans("phone_no"));
        txtPhone.setId("phoneNumber");
        txtAddress = new JFXTextField();
        txtAddress.setPromptText(hTrans.trans("address"));
        txtAddress.setId("address");        
        txtEmail = new JFXTextField();
        txtEmail.setPromptText(hTrans.trans("email"));
        txtEmail.setId("email");        
        txtCNIC = new JFXTextField();
        txtCNIC.setPromptText(hTrans.trans("cnic_or_ntn"));
        txtCNIC.setId("cnic");        
        txtArea = new JFXTextField();
        txtArea.setPromptText(hTrans.trans("area"));
        txtArea.setId("area");
                
        // The menu button lets the user hide columns; Vgrow lets the table take the height the
        // filter row gives up when hidden.
        tblCustomer = new TableView<>();
        tblCustomer.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblCustomer.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblCustomer, Priority.ALWAYS);
        
        clmSerial = new TableColumn<>(hTrans.trans("serial"));
        clmDate = new TableColumn<>(hTrans.trans("date"));
        clmName = new TableColumn<>(hTrans.trans("name"));
        clmPhone = new TableColumn<>(hTrans.trans("phone_no"));
        clmAddress = new TableColumn<>(hTrans.trans("address"));
        clmCNIC = new TableColumn<>(hTrans.trans("cnic_or_ntn"));
        clmEmail = new TableColumn<>(hTrans.trans("email"));
        clmDescription = new TableColumn<>(hTrans.trans("description"));
        clmOpeningBalance = new TableColumn<>(hTrans.trans("opening_balance"));
        clmRegStatus = new TableColumn<>(hTrans.trans("registration_status"));
        clmArea = new TableColumn<>(hTrans.trans("area"));
        
        // TableSettingsManager is keyed by "tblCustomer" and given every column, with CNIC listed
        // before Address, plus a second list of the eight text columns, which leaves out serial,
        // date and opening balance.
        new TableSettingsManager(model)
                .initialize(tblCustomer, 
                        "tblCustomer", 
                        Arrays.asList(clmSerial, clmDate, clmName, clmPhone , clmCNIC, clmAddress, clmEmail, clmArea, clmDescription, clmOpeningBalance, clmRegStatus),
                        Arrays.asList(clmName, clmPhone , clmCNIC, clmAddress, clmEmail, clmArea, clmDescription, clmRegStatus));

        // Desktop builds the layout once, and the hide/show button is both hidden and unmanaged so
        // it takes no space in the header.
        if(Setting.DESKTOP_RUN())
        {
            btnHideShow.setVisible(false);
            btnHideShow.managedProperty().bind(btnHideShow.visibleProperty());

            HBox hbxHeader = new HBox();
            hbxHeader.getStyleClass().add("header");
            hbxHeader.getChildren().addAll(lblHeader, hbxRight);
            
            hbxContent = new HBox();
            hbxContent.getStyleClass().add("hbx-content");
            hbxContent.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate,
                                            txtName, txtPhone, txtAddress, txtEmail, txtCNIC, 
                                            txtArea);

            vbxMain.getChildren().addAll(hbxHeader, hbxContent, tblCustomer);
        }
        else
        {
            // Each of the two runnables clears vbxMain and rebuilds the header and filter
            // containers around the same control instances, so typed text and chosen dates survive
            // a rebuild; clearing first matters because JavaFX refuses to add a node twice to one
            // child list.
            PlatformSpecific.runOnOrientationChanged(() -> 
            {
                vbxMain.getChildren().clear(); 
                
                hbxHeader = new HBox();
                hbxHeader.getStyleClass().add("header");
                hbxHeader.getChildren().addAll(lblHeader, hbxRight);

                hbxContent = new HBox();
                hbxContent.getStyleClass().add("hbx-content");

                // Hgrow is stored on the node itself, so a value set in one layout stays in force
                // after the other layout runs.
                HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                HBox.setHgrow(txtName, Priority.ALWAYS);
                HBox.setHgrow(txtPhone, Priority.ALWAYS);
                HBox.setHgrow(txtAddress, Priority.ALWAYS);
                HBox.setHgrow(txtEmail, Priority.ALWAYS);
                HBox.setHgrow(txtCNIC, Priority.ALWAYS);
                HBox.setHgrow(txtArea, Priority.ALWAYS);
                
                hbxContent.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate,
                                                txtName, txtPhone, txtAddress, txtEmail, txtCNIC, 
                                                txtArea);
                 
                vbxMain.getChildren().addAll(hbxHeader, hbxContent, tblCustomer);
            }, () -> 
            {
                vbxMain.getChildren().clear(); 
                
                // In this layout the header and filter containers are VBoxes, and the filter
                // controls are paired into small HBoxes so that their Hgrow settings take effect.
                hbxHeader = new VBox();
                hbxHeader.getStyleClass().add("header");
                hbxHeader.getChildren().addAll(lblHeader, hbxRight);

                hbxContent = new VBox();
                hbxContent.getStyleClass().add("hbx-content");
                
                HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);
                HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                HBox.setHgrow(txtName, Priority.ALWAYS);
                HBox.setHgrow(txtPhone, Priority.ALWAYS);
                HBox.setHgrow(txtAddress, Priority.ALWAYS);
                HBox.setHgrow(txtEmail, Priority.ALWAYS);
                HBox.setHgrow(txtCNIC, Priority.ALWAYS);
                HBox.setHgrow(txtArea, Priority.ALWAYS);                    
                    
                // The two pickers share a row so the whole row can collapse together.
                HBox hbxDatePicker = new HBox();
                hbxDatePicker.getStyleClass().addAll("field-spacing", "center-field");
                hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);

                HBox hbxButtons = new HBox();
                hbxButtons.getStyleClass().addAll("field-spacing", "center-field");
                hbxButtons.getChildren().addAll(cbxSearchRecord, btnClose);

                HBox hbxCustomerName = new HBox();
                hbxCustomerName.getStyleClass().addAll("field-spacing", "center-field");
                hbxCustomerName.getChildren().addAll(txtName, txtPhone);

                HBox hbxCustomerAddress = new HBox();
                hbxCustomerAddress.getStyleClass().addAll("field-spacing", "center-field");
                hbxCustomerAddress.getChildren().addAll(txtAddress, txtEmail);

                HBox hbxCustomerCNIC = new HBox();
                hbxCustomerCNIC.getStyleClass().addAll("field-spacing", "center-field");
                hbxCustomerCNIC.getChildren().addAll(txtCNIC, txtArea);

                hbxContent.getChildren().addAll(hbxButtons, hbxDatePicker,
                                                hbxCustomerName, hbxCustomerAddress, hbxCustomerCNIC);

                vbxMain.getChildren().addAll(hbxHeader, hbxContent, tblCustomer);

                // The date row takes layout space only while the start picker is visible; btnClose
                // hides the start picker unless the combo is on the custom choice.
                hbxDatePicker.managedProperty().bind(dpkStartDate.visibleProperty());
            });
        }
        
        // Backdrop drawn over the list while an overlay is open, so the user works only with the
        // overlay.
        pane = new Pane();
        pane.setVisible(false);
        pane.getStyleClass().add("back-pane");
        
        // pane is added after vbxMain so it draws above it; overlays added later draw above both.
        view.getChildren().addAll(vbxMain, pane);
             
        // Hands the filter row, table and action buttons, together with the numeric argument as
        // given, to View, which applies the user's permissions to them.
        hView.getUserPermissions(view, hbxContent, tblCustomer, 
                                 btnAdd, btnEdit, btnDelete, 
                                 btnReport, btnRefresh, 9);
        
        // load must run after hbxContent exists, because the hide/show handler it installs reads
        // that field.
        load();
    }

    /**
     * Returns the root built in the constructor; the same instance is returned on every call.
     */
    public StackPane getView()
    {
        return view;
    } 
    
    /**
     * Fills a CustomerInsert form with the selected customer and shows it as an overlay; with
     * nothing selected it only shows an error in the current language.
     */
    private void edit()
    {
        ObservableList<CustomerModel> selected = tblCustomer.getSelectionModel().getSelectedItems();

        if(selected.isEmpty())
        {
            if("Urdu".equals(model.getLanguageName()))
            {
                alerts.showErrorAlertUrdu("", "\u06a9\u0648\u0626\u06cc \u0631\u06cc\u06a9\u0627\u0631\u0688 \u0633\u0644\u06cc\u06a9\u0679 \u0646\u06be\u06cc\u06ba \u06a9\u06cc\u0627");
            }
            else
            {
                alerts.showErrorAlert("", "No Row Selected");
            }
        }
        else
        {
            // Used below to turn discount and credit limit into text through getAmtVal.
            Formatter formatter= new Formatter();
            
            CustomerInsert customer = new CustomerInsert(model);
            // The form joins the root stack and gets root and pane, which lets it remove itself
            // and hide the backdrop; the backdrop is shown now so the list is covered.
            view.getChildren().add(customer.getView());  
            customer.root = view;
            customer.pane = pane;
            pane.setVisible(true);
            customer.view.setStyle("-fx-background-color:transparent");

            // The loop variable model shadows the field, hence this.model below; each pass writes
            // every form field, so with more than one selected item the last one's values remain.
            for(CustomerModel model : selected)            
            {
                // Puts the form into edit mode; customerIdForEdit, set a few lines below, names
                // the row being edited.
                customer.IsEdit = true;
                int del_id= model.getId();
                customer.dpkDate.setValue(model.getDate());
                customer.txtCustomerName.setText(model.getName());
                customer.txtContactNo.setText(model.getPhone());    
                customer.txtAddress.setText(model.getAddress());    
                customer.hbxRight.setVisible(true);
                customer.btnClose.setVisible(true);
                customer.txtCNIC.setText(model.getCnic());
                customer.txtEmail.setText(model.getEmail());
                customer.txtDescription.setText(model.getDescription());
                customer.customerIdForEdit = del_id;
                customer.txtArea.setText(model.getArea());
                customer.cbxRegistrationStatus.setValue(model.getRegStatus());                
                customer.cbxProvince.setValue(model.getProvince());
                customer.txtLicense.setText(model.getLicense());
                customer.txtExpiry.setText(model.getExpiry());
                // The discard button is hidden only in edit mode; btnAdd leaves it as the form
                // sets it.
                customer.btnDiscard.setVisible(false);
                customer.txtDiscount.setText(formatter.getAmtVal(model.getDiscount()).toPlainString());
                customer.txtCreditLimit.setText(formatter.getAmtVal(model.getCreditLimit()).toPlainString());

                // The form title depends on the language name, which must equal "Urdu" exactly to
                // take the first branch.
                if("Urdu".equals(this.model.getLanguageName()))
                {
                    customer.lblAddCustomer.setText("-:\u062e\u0631\u06cc\u062f\u0627\u0631 \u0645\u06cc\u06ba \u062a\u0631\u0645\u06cc\u0645 \u06a9\u0631\u06cc\u06ba:-");
                }
                else
                {
                    customer.lblAddCustomer.setText("-:Edit Customer:-");
                }
                
                // Hands this screen's refresh button to the shared Model, as btnAdd also does.
                this.model.setBtnRefresh(btnRefresh);
            }
        }
    }
    
    /**
     * Installs all listeners and button handlers; load calls it once, after the first refresh, so
     * that first fill of the table triggers none of these listeners.
     */
    private void otherVariableActions()
    {
        // Fills the six autocomplete popups before any filter listener exists.
        customerInfoAutoList();
        
        // Attached to the end picker only while a start date is set, so choosing an end date alone
        // never refreshes.
        InvalidationListener dpkEndDateListener = observable -> refresh();

        // Trace: a start date is chosen while the end date is empty, so there is no refresh yet
        // and the end picker is enabled and watched; choosing an end date then refreshes; clearing
        // the start date refreshes once because the end date is still set, then the end listener
        // is removed before the end date is cleared, so clearing it causes no second refresh.
        ChangeListener<LocalDate> dpkStartDateListener = (observable, oldValue, newValue) ->
        {            
            if(dpkEndDate.getValue() != null)
            {
                refresh();
            }

            if(newValue != null)
            {
                dpkEndDate.setDisable(false);
                dpkEndDate.valueProperty().addListener(dpkEndDateListener);
            }
            else
            {
                dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
                dpkEndDate.setValue(null);
                dpkEndDate.setDisable(true);
            }
        };

        dpkStartDate.valueProperty().addListener(dpkStartDateListener);

        // checkComboBoxVal runs first so SearchRecord can update its date controls; the custom
        // choice skips the refresh because the user still has to pick dates.
        InvalidationListener cbxSearchRecordListener = observable -> 
        {
            searchRecord.checkComboBoxVal();

            if(!cbxSearchRecord.getSelectionModel().getSelectedItem().equals(hTrans.trans("custom")))
            {
                refresh();
            }
        };

        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

        // Resets every filter: each listener is removed before its control is changed and re-added
        // afterwards, so the reset produces a single refresh at the end instead of one per
        // control.
        btnClose.setOnAction(event -> 
        {
            cbxSearchRecord.valueProperty().removeListener(cbxSearchRecordListener);
            searchRecord.setDefaultCriteria();
            searchRecord.checkComboBoxVal();
            cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

            dpkStartDate.valueProperty().removeListener(dpkStartDateListener);
            dpkStartDate.setValue(null);
            dpkStartDate.valueProperty().addListener(dpkStartDateListener);

            // Objects.equals tolerates an empty combo selection here, unlike the combo listener
            // above.
            if(!Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("custom")))
            {
                dpkStartDate.setVisible(false);
            }

            // The end listener is not re-added here; it returns only when a start date is chosen
            // again.
            dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
            dpkEndDate.setValue(null);
            dpkEndDate.setDisable(true);

            txtName.clear();
            txtPhone.clear();
            txtAddress.clear();
            txtEmail.clear();
            txtCNIC.clear();
            txtArea.clear();            
            
            refresh();
        }); 
        
        // Opens a blank CustomerInsert form on the same root and backdrop as edit does, without
        // setting edit mode.
        btnAdd.setOnAction(event -> 
        {
            CustomerInsert customer = new CustomerInsert(model);
            view.getChildren().add(customer.getView());  
            customer.root = view;
            customer.pane = pane;
            pane.setVisible(true);
            customer.view.setStyle("-fx-background-color:transparent");
            customer.hbxRight.setVisible(true);
            customer.btnClose.setVisible(true);
            
            model.setBtnRefresh(btnRefresh);
        });
        
        btnDelete.setOnAction(event -> delete());
        
        btnEdit.setOnAction(event -> edit());
        
        // Needs a selected row only as a guard; the report itself is built from the table, the
        // area field, the combo and the date pickers.
        btnReport.setOnAction(event -> 
        {                        
            CustomerModel model = tblCustomer.getSelectionModel().getSelectedItem();
            
            if(model == null)
            {
                if("Urdu".equals(this.model.getLanguageName()))
                {
                    alerts.showErrorAlertUrdu("", "\u06a9\u0648\u0626\u06cc \u0631\u06cc\u06a9\u0627\u0631\u0688 \u0646\u06be\u06cc\u06ba \u0633\u0644\u06cc\u06a9\u0679 \u06c1\u0648\u0627");
                }
                else
                {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_report"), "No Row Selected");
                }
            }
            else
            {
                // The loading bar view is stacked on the root and the report is generated inside
                // its task, which is given the root.
                LoadingBar loadingBar = new LoadingBar(this.model);
                view.getChildren().add(loadingBar.getView());

                loadingBar.task(view, () -> 
                {
                    CustomerDetailReport report =  new CustomerDetailReport(this.model, tblCustomer, 
                                                                            txtArea, cbxSearchRecord, 
                                                                            dpkStartDate, dpkEndDate);
                    report.reportGenerate();
                });
            }           
        });
        
        // Rebuilding the autocomplete lists as well lets names and values added since the last
        // load show up as suggestions.
        btnRefresh.setOnAction(event -> 
        {
            refresh();
            customerInfoAutoList();
        });
    }
    
    /**
     * Order matters: the hide/show handler needs hbxContent, refresh fills the table before
     * cellFactory sets the columns, and the listeners come last so the first fill does not fire
     * them.
     */
    private void load()
    {    
        btnHideShow.setOnAction(event -> 
        {
            // Binding managed to visible on every click makes the hidden filter row give up its
            // space; binding the same property again changes nothing.
            hbxContent.managedProperty().bind(hbxContent.visibleProperty());

            if(hbxContent.isVisible())
            {
                hbxContent.setVisible(false);
                btnHideShow.setText("\u02c5");
            }
            else
            {
                hbxContent.setVisible(true);
                btnHideShow.setText("\u02c4");
            }
        });
                
        refresh();
        cellFactory();
        otherVariableActions();
        
        // Passes null for all six shortcut targets, as given.
        hView.buttonShortcut(null, null, 
                             null, null, 
                             null, null);
    }
    
    /**
     * Each of the six calls opens its own connection and replaces one popup.
     */
    private void customerInfoAutoList()
    {
        customerAutoFill();
        addressAutoFill();
        phoneAutoFill();
        cnicAutoFill();
        emailAutoFill();
        areaAutoFill();
    }

    /**
     * The selected index is read before setItems swaps in the new list, then selectTableRow
     * restores it by position; if index 3 was selected and the new list is shorter or ordered
     * differently, row 3 now holds a different customer or none.
     */
    private void refresh()
    {
        Func fn = new Func(model);
        int tableRow=tblCustomer.getSelectionModel().getSelectedIndex();        
        ObservableList<CustomerModel> list = getCustomerList();
        tblCustomer.setItems(list);
        fn.selectTableRow(tblCustomer,tableRow);
    }
    
    /**
     * Returns a fresh list on every call; on an SQL error it logs and returns whatever rows were
     * read before the error, which may be none.
     */
    private ObservableList<CustomerModel> getCustomerList()
    {
        ObservableList<CustomerModel> list = FXCollections.observableArrayList();
        
        try(Connection con = dbCon.getConnection())
        {
            SQL sql = new SQL(model);

            // Although the ledger join is LEFT, the WHERE test on cl.description keeps only
            // customers with a ledger row whose description contains "Opening Balance", and amount
            // comes from that row; a customer with two such rows would be listed twice.
            String search_query = "SELECT c.id, name, email, phone, cnic, address, "
                    + "c.description, date_created, area, discount, amount, "
                    + "credit_limit, reg_status, province, license, expiry "
                    + "FROM tbl_customer AS c "
                    + "LEFT JOIN tbl_customer_ledger AS cl ON cl.customer_id = c.id "
                    + "WHERE phone LIKE ? "
                    + "AND area LIKE ? "
                    + "AND email LIKE ? "
                    + "AND address LIKE ? "
                    + "AND cnic LIKE ? "
                    + "AND name LIKE ? "
                    + "AND cl.description LIKE '%Opening Balance%'"+searchRecord.getDateCriteria("date_created")
                    + "ORDER BY c.id";
            
            // The six parameters must be set in placeholder order: phone, area, email, address,
            // cnic, name. An empty field gives "%%", which matches any value but not NULL, so a
            // row whose column is NULL is left out even when that filter is empty.
            PreparedStatement ps = con.prepareStatement(search_query);
            ps.setString(1, likeValue(txtPhone));
            ps.setString(2, likeValue(txtArea));
            ps.setString(3, likeValue(txtEmail));
            ps.setString(4, likeValue(txtAddress));
            ps.setString(5, likeValue(txtCNIC));
            ps.setString(6, likeValue(txtName));
            
            ResultSet rs = ps.executeQuery();
            
            while(rs.next())
            {
                // The description column here is c.description, the customer's own text, as
                // selected in the query.
                int id = rs.getInt("id");
                String name = rs.getString("name");
                String email = rs.getString("email");
                String cont = rs.getString("phone");
                String cnic = rs.getString("cnic");
                String address = rs.getString("address");
                String description = rs.getString("description");
                // Date parsing goes through SQL.getDateFormat rather than reading a JDBC date
                // directly.
                LocalDate date = sql.getDateFormat(rs, "date_created");
                String area = rs.getString("area");
                double discount = rs.getDouble("discount");
                double openingBalance = rs.getDouble("amount");
                double creditLimit = rs.getDouble("credit_limit");
                // Registration status and province pass through transToUrdu before being stored,
                // so the table shows them as that method returns them.
                String regStatus = hTrans.transToUrdu(rs.getString("reg_status"));
                String province = hTrans.transToUrdu(rs.getString("province"));
                String license = rs.getString("license");
                String expiry = rs.getString("expiry");
                
                CustomerModel forSearch  = new CustomerModel(id, date, name, cont,  
                                                             address, cnic, email, 
                                                             area, description, discount, 
                                                             openingBalance, creditLimit, 
                                                             regStatus, province,
                                                             license, expiry);
                list.add(forSearch);
            }
        }
        catch(SQLException ex)
        {
            // The failure is only logged; the user sees whatever the list held when the error
            // occurred.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
       
        return list;
    }
    
    /**
     * Wraps the field text for a contains match, treating null as empty: "ab" becomes "%ab%". A
     * typed % or _ keeps its LIKE meaning as a wildcard.
     */
    private String likeValue(JFXTextField field)
    {
        return "%" + Objects.toString(field.getText(), "") + "%";
    }
    
    /**
     * PropertyValueFactory looks up properties by name at run time, so each string must match a
     * CustomerModel property; a wrong name leaves the column blank instead of failing to compile.
     */
    private void cellFactory()
    {
        TableValueFormatter formatter = new TableValueFormatter();
        
        // The serial column has no value factory; its cells come only from LineNumbersCellFactory.
        clmSerial.setCellFactory(new LineNumbersCellFactory<>());
        // The formatter call is given the column after its value factory is set, so it works with
        // the values that factory supplies.
        clmDate.setCellValueFactory(new PropertyValueFactory<>("date"));formatter.getClmReturnValueDate(clmDate);
        clmName.setCellValueFactory(new PropertyValueFactory<>("name"));
        clmPhone.setCellValueFactory(new PropertyValueFactory<>("phone"));
        clmAddress.setCellValueFactory(new PropertyValueFactory<>("address"));
        clmCNIC.setCellValueFactory(new PropertyValueFactory<>("cnic"));
        clmEmail.setCellValueFactory(new PropertyValueFactory<>("email"));
        clmArea.setCellValueFactory(new PropertyValueFactory<>("area"));
        clmDescription.setCellValueFactory(new PropertyValueFactory<>("description"));
        // The raw PropertyValueFactory feeds the Double column; the amount formatter is then
        // applied to it.
        clmOpeningBalance.setCellValueFactory(new PropertyValueFactory("openingBalance"));formatter.getClmReturnValueAmount(clmOpeningBalance);
        clmRegStatus.setCellValueFactory(new PropertyValueFactory<>("regStatus"));
    }
    
    
    /**
     * Replaces the name popup: the old suggestions are cleared, a new popup is filled from every
     * customer name, and setAutoList ties it to txtName with refresh as its callback. Names are
     * neither made distinct nor filtered for empty values, unlike address and area below.
     */
    private void customerAutoFill()
    {
        SQL sql = new SQL(model);
        
        if(customerAutoList != null)
        {
            customerAutoList.getSuggestions().clear();
            customerAutoList = null;
        }
        
        customerAutoList= new JFXAutoCompletePopup();
        
        try(Connection con = dbCon.getConnection()) 
        {      
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs= dbCon.csExecuteQuery(con,"SELECT name FROM tbl_customer");
            
            while(rs.next())
            {
                list.add(rs.getString("name"));
            }
            
            sql.setAutoList(txtName, list, customerAutoList, this::refresh);
             
            // When txtName stops being part of a showing window, the popup field is set to null;
            // each call of this method adds one more such listener.
            TreeShowing.treeShowing(txtName).addListener((ChangeListener<Boolean>) (observable, oldValue, showing) -> 
            {
                if(!showing)
                {
                    customerAutoList = null;
                } 
            });
        }
        catch(SQLException ex)
        {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Same steps as customerAutoFill for txtAddress, using distinct, non-empty addresses only.
     */
    private void addressAutoFill()
    {
        SQL sql = new SQL(model);
        
        if(addressAutoList != null)
        {
            addressAutoList.getSuggestions().clear();
            addressAutoList = null;
        }
        
        addressAutoList= new JFXAutoCompletePopup();
        
        try(Connection con = dbCon.getConnection()) 
        {      
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con,"SELECT DISTINCT(address) FROM tbl_customer WHERE address != ''");
            
           while(rs.next())
            {
                list.add(rs.getString("address"));
            }
            
            sql.setAutoList(txtAddress, list, addressAutoList, this::refresh);
             
            TreeShowing.treeShowing(txtAddress).addListener((ChangeListener<Boolean>) (observable, oldValue, showing) -> 
            {
                if(!showing)
                {
                    addressAutoList = null;
                } 
            });
        }
        catch(SQLException ex)
        {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Same steps for txtPhone; empty phones are skipped, but repeated numbers are kept.
     */
    private void phoneAutoFill()
    {
        SQL sql = new SQL(model);
        
        if(phoneAutoList != null)
        {
            phoneAutoList.getSuggestions().clear();
            phoneAutoList = null;
        }
        
        phoneAutoList= new JFXAutoCompletePopup();
        
        try(Connection con = dbCon.getConnection()) 
        {      
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con,"SELECT phone FROM tbl_customer WHERE phone != ''");
            
            while(rs.next())
            {
                list.add(rs.getString("phone"));
            }
            
            sql.setAutoList(txtPhone, list, phoneAutoList, this::refresh);
             
            TreeShowing.treeShowing(txtPhone).addListener((ChangeListener<Boolean>) (observable, oldValue, showing) -> 
            {
                if(!showing)
                {
                    phoneAutoList = null;
                } 
            });
        }
        catch(SQLException ex)
        {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Same steps for txtCNIC; empty values are skipped, repeats are kept.
     */
    private void cnicAutoFill()
    {
        SQL sql = new SQL(model);
        
        if(cnicAutoList != null)
        {
            cnicAutoList.getSuggestions().clear();
            cnicAutoList = null;
        }
        
        cnicAutoList= new JFXAutoCompletePopup();
        
        try(Connection con = dbCon.getConnection()) 
        {      
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con,"SELECT cnic FROM tbl_customer WHERE cnic != ''");
            
           while(rs.next())
            {
                list.add(rs.getString("cnic"));
            }
            
            sql.setAutoList(txtCNIC, list, cnicAutoList, this::refresh);
             
            TreeShowing.treeShowing(txtCNIC).addListener((ChangeListener<Boolean>) (observable, oldValue, showing) -> 
            {
                if(!showing)
                {
                    cnicAutoList = null;
                } 
            });
        }
        catch(SQLException ex)
        {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Same steps for txtEmail; empty values are skipped, repeats are kept.
     */
    private void emailAutoFill()
    {
        SQL sql = new SQL(model);
        
        if(emailAutoList != null)
        {
            emailAutoList.getSuggestions().clear();
            emailAutoList = null;
        }
        
        emailAutoList= new JFXAutoCompletePopup();
        
        try(Connection con = dbCon.getConnection()) 
        {      
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con,"SELECT email FROM tbl_customer WHERE email != ''");
            
           while(rs.next())
            {
                list.add(rs.getString("email"));
            }
            
            sql.setAutoList(txtEmail, list, emailAutoList, this::refresh);
             
            TreeShowing.treeShowing(txtEmail).addListener((ChangeListener<Boolean>) (observable, oldValue, showing) -> 
            {
                if(!showing)
                {
                    emailAutoList = null;
                } 
            });
        }
        catch(SQLException ex)
        {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Same steps for txtArea, using distinct, non-empty areas, as for address.
     */
    private void areaAutoFill()
    {
        SQL sql = new SQL(model);
        
        if(areaAutoList != null)
        {
            areaAutoList.getSuggestions().clear();
            areaAutoList = null;
        }
        
        areaAutoList = new JFXAutoCompletePopup();
        
        try(Connection con = dbCon.getConnection()) 
        {      
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con,"SELECT DISTINCT(area) FROM tbl_customer WHERE area != ''");
            
            while(rs.next())
            {
                list.add(rs.getString("area"));
            }
            
            sql.setAutoList(txtArea, list, areaAutoList, this::refresh);
             
            TreeShowing.treeShowing(txtArea).addListener((ChangeListener<Boolean>) (observable, oldValue, showing) -> 
            {
                if(!showing)
                {
                    areaAutoList = null;
                } 
            });
        }
        catch(SQLException ex)
        {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Deletes the selected customer only when nothing besides its opening balance refers to it;
     * the user must enter remarks and confirm in a dialog before any row is removed.
     */
    private void delete()
    {    
        ObservableList<CustomerModel> selected = tblCustomer.getSelectionModel().getSelectedItems();

        // Supplies the confirmation dialogs used in both language branches of the save handler.
        DialogController controller = new DialogController();      

        if(selected == null || selected.isEmpty())
        {
            if("Urdu".equals(model.getLanguageName()))
            {
                alerts.showErrorAlert("", "\u0631\u06cc\u06a9\u0627\u0631\u0688 \u0633\u0644\u06cc\u06a9\u0679 \u0646\u06c1\u06cc\u06ba \u06c1\u0648\u0627");
            }
            else
            {
                alerts.showErrorAlert("Delete Failed!", "No Row Selected");
            }
        }
        else
        {
            // Ends up as the id of the last selected item; the emptiness check above guarantees
            // the loop runs at least once.
            int id = 0;

            for(CustomerModel model : selected)            
            {
                id = model.getId();
            }
            
            try(Connection con = dbCon.getConnection())
            {
                boolean isLedger = true;
                boolean isInvoice = true;
                boolean isMemorize = true;
                
                // A customer with only its opening-balance ledger row has a count of 1 and passes;
                // a count of 2 or more blocks the delete.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT count(*) AS row FROM tbl_customer_ledger WHERE customer_id = '" + id + "'");
                
                if(rs.next() && rs.getInt("row") > 1)
                {
                    isLedger = false;
                }
                
                // Only whether any row exists matters, so nothing is selected; one invoice is
                // enough to block.
                ResultSet invoiceRs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_invoice WHERE customer = '" + id + "'");
                
                if(invoiceRs.next()) 
                {
                    isInvoice = false;
                }
                
                // Memorized invoices block the delete in the same way as invoices.
                ResultSet memorizeRs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_memorize_invoice WHERE customer = '" + id + "'");
                
                if(memorizeRs.next()) 
                {
                    isMemorize = false;
                }
                
                // All three checks must pass before the remarks form opens; otherwise the error
                // message below is shown.
                if(isLedger && isInvoice && isMemorize)
                {
                    pane.setVisible(true);
                    
                    // The remarks form is given a details label, the root and the backdrop so it
                    // can later be removed from the root.
                    DeleteRemarksInsert deleteRemarks = new DeleteRemarksInsert(model);
                    deleteRemarks.details = "Customer Detail";
                    deleteRemarks.root = view;
                    deleteRemarks.pane = pane;

                    view.getChildren().add(deleteRemarks.getView());

                    // The Urdu and the other branch run the same steps; only the alert texts and
                    // the confirm call differ. An empty remark stops at an alert and leaves the
                    // form open.
                    deleteRemarks.btnSave.setOnAction(event -> 
                    {
                        if("Urdu".equals(model.getLanguageName()))
                        {
                            if(deleteRemarks.txtRemarks.getText().isEmpty()) 
                            {
                                alerts.showErrorAlertUrdu("", " \u0631\u06cc\u0645\u0627\u0631\u06a9\u0633 \u0644\u0627\u0632\u0645\u06cc \u062f\u06cc\u06ba");
                            }
                            else if(controller.isMsgDeleteOkUrdu())
                            {
                                // Remarks are saved before the delete runs, so they are kept even
                                // if the delete then fails.
                                deleteRemarks.savedDetails();

                                // The id is read again from the live selection when Save is
                                // pressed.
                                int customerId = 0;

                                for(CustomerModel model : selected)            
                                {
                                    customerId = model.getId();
                                }

                                try(Connection delCon = dbCon.getConnection())
                                {
                                    // The customer row is removed first, then its ledger rows. Both
                                    // statements run in one transaction on one connection.
                                    delCon.setAutoCommit(false);
                                    try
                                    {
                                        // executeUpdate returns a row count that is not checked,
                                        // so an id with no row still counts as success and
                                        // commits.
                                        PreparedStatement ps = delCon.prepareStatement("DELETE FROM tbl_customer WHERE id = " + customerId);
                                        ps.executeUpdate();
                                        
                                        PreparedStatement ps1 = delCon.prepareStatement("DELETE FROM tbl_customer_ledger WHERE customer_id = '" + customerId + "'");
                                        ps1.executeUpdate();
                                        delCon.commit();
                                    }
                                    catch(SQLException ex)
                                    {
                                        // On failure both statements are rolled back and the
                                        // exception goes to the outer catch, which logs it, alerts
                                        // the user and returns with the remarks form still open.
                                        delCon.rollback();
                                        throw ex;
                                    }
                                    finally
                                    {
                                        // Restores auto-commit before the connection is closed by
                                        // the try-with-resources.
                                        delCon.setAutoCommit(true);
                                    }
                                }
                                catch(SQLException ex)
                                {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                    alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), "Customer could not be deleted.");
                                    return;
                                }

                                // Trace: with 5 rows, deleting index 4 (the last) selects 3;
                                // deleting index 2 keeps 2, which after the refresh holds the next
                                // customer. refresh then restores this index.
                                int selRow;
                                selRow = tblCustomer.getSelectionModel().getSelectedIndex();

                                if(tblCustomer.getSelectionModel().getSelectedIndex() == tblCustomer.getItems().size() -1)
                                {
                                    selRow = selRow - 1;
                                }

                                tblCustomer.getSelectionModel().select(selRow);

                                // The overlay is removed and the backdrop hidden before the list
                                // is refreshed.
                                deleteRemarks.root.getChildren().remove(deleteRemarks.view);
                                deleteRemarks.pane.setVisible(false);
                                // Firing the button runs its handler, which rebuilds both the
                                // table and the autocomplete lists.
                                btnRefresh.fire();
                            }
                        }
                        else
                        {
                            // Same remark check as the Urdu branch, with an English message.
                            if(deleteRemarks.txtRemarks.getText().isEmpty()) 
                            {
                                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Must enter remarks");
                            }
                            else if(controller.isMsgDeleteOk(model.getLanguageName()))
                            {
                                // As in the Urdu branch, remarks are saved before the delete.
                                deleteRemarks.savedDetails();

                                int customerId = 0;

                                for(CustomerModel model : selected)            
                                {
                                    customerId = model.getId();
                                }

                                try(Connection delCon = dbCon.getConnection())
                                {
                                    // Same order as the Urdu path: the customer first, then its
                                    // ledger rows, both in one transaction on one connection.
                                    delCon.setAutoCommit(false);
                                    try
                                    {
                                        // Same two deletes as the Urdu branch; the committed
                                        // result is identical.
                                        PreparedStatement ps = delCon.prepareStatement("DELETE FROM tbl_customer WHERE id = " + customerId);
                                        ps.executeUpdate();
                                        
                                        PreparedStatement ps1 = delCon.prepareStatement("DELETE FROM tbl_customer_ledger WHERE customer_id = '" + customerId + "'");
                                        ps1.executeUpdate();
                                        delCon.commit();
                                    }
                                    catch(SQLException ex)
                                    {
                                        // Rolls back both deletes and passes the exception to the
                                        // catch below, which alerts and leaves the form open.
                                        delCon.rollback();
                                        throw ex;
                                    }
                                    finally
                                    {
                                        delCon.setAutoCommit(true);
                                    }
                                }
                                catch(SQLException ex)
                                {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                    alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), "Customer could not be deleted.");
                                    return;
                                }

                                // Same selection step as the Urdu branch, so the selection stays
                                // on an existing row after the refresh.
                                int selRow;
                                selRow = tblCustomer.getSelectionModel().getSelectedIndex();

                                if(tblCustomer.getSelectionModel().getSelectedIndex() == tblCustomer.getItems().size() -1)
                                {
                                    selRow = selRow - 1;
                                }

                                tblCustomer.getSelectionModel().select(selRow);

                                // Closes the overlay and hides the backdrop before the refresh.
                                deleteRemarks.root.getChildren().remove(deleteRemarks.view);
                                deleteRemarks.pane.setVisible(false);
                                btnRefresh.fire();
                            }
                        }
                    });
                }
                else
                {
                    // Reached when any check found more than one ledger row, an invoice or a
                    // memorized invoice; nothing is deleted.
                    alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), "Customer cannot be deleted because other than opening balance entries are available in account receivable or any invoice has been created against customer name.");
                }
            }
            catch(SQLException ex)
            {
                // Errors while checking the references are only logged; no alert is shown and no
                // remarks form opens.
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
}
