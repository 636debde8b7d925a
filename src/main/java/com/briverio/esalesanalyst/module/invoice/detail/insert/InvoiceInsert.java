package com.briverio.esalesanalyst.module.invoice.detail.insert;
import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.briverio.esalesanalyst.custom.controls.ComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.custom.controls.TextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.fbr.FBRInvoiceHandler;
import com.briverio.esalesanalyst.helper.table.TableSettingsManager;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.helper.xml_writer.XMLSettingManager;
import com.briverio.esalesanalyst.setting.Setting;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import one.jpro.platform.treeshowing.TreeShowing;
import com.briverio.esalesanalyst.helper.ReturnValue;
import java.sql.PreparedStatement;
import java.util.Objects;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.InputRestrict;
import com.briverio.esalesanalyst.helper.LineNumbersCellFactory;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import java.util.concurrent.atomic.AtomicReference;
import javafx.collections.ObservableList;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.beans.value.ChangeListener;
import javafx.collections.ListChangeListener;
import java.time.LocalDate;
import javafx.application.Platform;
import javafx.util.Pair;
import java.sql.Time;
import java.sql.Types;
import java.time.LocalTime;
import com.briverio.esalesanalyst.helper.LoadingBar;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.scene.input.KeyCode;
import com.briverio.esalesanalyst.helper.SmsSender;
import javafx.event.Event;
import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.ReceiptBillService;
import com.briverio.esalesanalyst.module.invoice.detail.InvoiceDetailModel;
import com.briverio.esalesanalyst.module.invoice.detail.InvoiceDetailReport;
import com.briverio.esalesanalyst.module.invoice.detail.overall.InvoiceOverallModel;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.io.IOException;
import com.briverio.esalesanalyst.helper.fbr.FBRInvoiceModel;
import com.briverio.esalesanalyst.helper.xml_writer.XMLSettingModel;
import com.briverio.esalesanalyst.module.customer.detail.insert.CustomerInsert;

/**
 * Screen for creating an invoice. The constructor builds the whole form once, so every field
 * exists before load() runs and before the table settings are applied.
 * Invoice entry screen. It handles adding rows by barcode, batch number or product name, picking
 * an alternative product, opening the customer form on top of the invoice, and re-pricing rows
 * when the invoice type changes. Overlay dialogs are pushed onto the shared StackPane, and the
 * pane field is shown behind them while they are open.
 * Builds invoice rows from scanned barcodes. Each row holds its own editable controls, and
 * listeners wired to those controls keep the row and invoice totals up to date.
 */
public class InvoiceInsert {
    private final StackPane view;
    public Pane pane;
    public Label lblHeader;
    private JFXComboBox<String> cboSearchByType;
    private String batchNo;
    private JFXDatePicker dpkDate;
    public JFXComboBox<String> cboInvoiceOn;
    public JFXComboBox<String> cboInvoiceType;
    public HBox hbxBankDetails;
    private JFXTextField txtBank;
    private JFXTextField txtSlipNo;
    private JFXTextField txtBankDescription;
    private JFXTextField txtDescription;
    private JFXTextField txtSalesMan;
    private JFXTextField txtBarcode;
    private JFXButton btnAltProduct;
    private JFXTextField txtCustomerName;
    private JFXTextField txtCustomerCurrentBal;
    private JFXButton btnAddCustomer;
    private TableView<InvoiceModel> tblInvoice;
    private TableColumn<InvoiceModel, Integer> clmNo;
    private TableColumn<InvoiceModel, Label> clmItemName;
    private TableColumn<InvoiceModel, TextField> clmSize;
    private TableColumn<InvoiceModel, ComboBox<String>> clmUom;
    private TableColumn<InvoiceModel, TextField> clmBatchNo;
    private TableColumn<InvoiceModel, TextField> clmQuantity;
    private TableColumn<InvoiceModel, TextField> clmBonusQty;
    private TableColumn<InvoiceModel, Label> clmQuantityAvailable;
    private TableColumn<InvoiceModel, Label> clmPurchasePrice;
    private TableColumn<InvoiceModel, TextField> clmPrice;
    private TableColumn<InvoiceModel, TextField> clmTax;
    private TableColumn<InvoiceModel, TextField> clmTaxInRs;
    private TableColumn<InvoiceModel, TextField> clmDiscount;
    private TableColumn<InvoiceModel, TextField> clmDiscountInRs;
    private TableColumn<InvoiceModel, Label> clmTotal;
    private TableColumn<InvoiceModel, Label> clmComment;
    private TableColumn<InvoiceModel, Label> clmLocation;
    private TableColumn<InvoiceModel, MaterialDesignIconView> clmSelectRecord;
    private JFXTextField txtTotalAmount;
    private JFXTextField txtCharges;
    private JFXTextField txtAfterCharges;
    private JFXTextField txtDiscount;
    private JFXTextField txtDiscountInPercentage;
    private JFXTextField txtTax;
    private JFXTextField txtPayable;
    private JFXTextField txtPaidAmount;
    private JFXTextField txtTotalBalance;
    private JFXCheckBox cbxPrintNote;
    private JFXCheckBox cbxSendSMS;
    public JFXButton btnMemorize;
    private JFXButton btnSaveAndPrint;
    private JFXButton btnSave;
    private JFXButton btnDiscard;
    private JFXCheckBox chkEnableCashChange;
    public StackPane root;
    public Pane paneEdit;
    private int invoiceId;
    public boolean isEdit;
    public int editInvoiceId;
    private boolean isAvgPurPrice;
    int[] productIdArray = null;
    double[] productQtyArray = null;
    double[] productBonusQtyArray = null;
    String[] productSizeArray = null;
    private boolean isSaleManOptional;
    private JFXAutoCompletePopup<AnchorPane> barcodeAutoList;
    private JFXAutoCompletePopup<AnchorPane> customerAutoList;
    private JFXAutoCompletePopup<String> salesManAutoList;
    private JFXAutoCompletePopup<String> descriptionAutoList;
    private JFXAutoCompletePopup<AnchorPane> bankAutoList;
    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;
    private final XMLSettingManager xmlSettingManager;
    private final FBRInvoiceHandler fbrInvoiceHandler;
    private boolean fbrIntegrationStatus;
    private boolean isCashChangedOpened;
    private double cashChangePaid;
    private String saleType;

    public InvoiceInsert(Model model) {
        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new DbConnection(model);
        xmlSettingManager = new XMLSettingManager(model);
        fbrInvoiceHandler = new FBRInvoiceHandler(model);
        // The view is assigned inside the call so the final field is set before initUI adds
        // children to it. initUI must stay the last step of the constructor because it relies on
        // every helper above being constructed.
        initUI(view = new StackPane());
    }

    public StackPane getView() {
        return view;
    }

    /**
     * Builds the form top to bottom and then applies permissions and loads data. The order of the
     * children added to vbxContentMain is the order the rows appear on screen.
     */
    private void initUI(StackPane view) {
        view.getStyleClass().add("form-root");
        // The flag is set here, before any field is filled, so leaving this form asks for
        // confirmation.
        model.setShowDiscardAlert(true);
        pane = new Pane();
        // This overlay starts hidden and is added after vbxMain, so it is drawn on top of the form
        // whenever it is made visible.
        pane.setVisible(false);
        pane.getStyleClass().add("back-pane");
        VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("full-insert-form");
        //Header
        HBox hbxHeader = new HBox();
        hbxHeader.getStyleClass().add("hbxHeader");
        lblHeader = new Label(hTrans.trans("create_invoice"));
        lblHeader.getStyleClass().add("lblHeader");
        HBox hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        chkEnableCashChange = new JFXCheckBox();
        chkEnableCashChange.setText(hTrans.trans("enable_cash_change"));
        cboSearchByType = new JFXComboBox<>();
        cboSearchByType.setPromptText(hTrans.trans("search_by_type") + " (F10)");
        cboSearchByType.getItems().addAll(hTrans.trans("barcode_product_name"), hTrans.trans("barcode"), hTrans.trans("batch_no"));
        cboSearchByType.setId("barcode-and-product");
        hbxRight.getChildren().addAll(chkEnableCashChange, cboSearchByType);
        hbxHeader.getChildren().addAll(lblHeader, hbxRight);
        //Content
        VBox vbxContentMain = new VBox();
        vbxContentMain.getStyleClass().add("component-spacing");
        VBox.setVgrow(vbxContentMain, Priority.ALWAYS);
        //Invoice Type
        HBox hbxInvoiceType = new HBox();
        hbxInvoiceType.getStyleClass().add("field-spacing");
        dpkDate = new JFXDatePicker();
        dpkDate.setPromptText(hTrans.trans("a_date"));
        // The minimum and maximum width are both 200, so the picker stays 200 wide. The preferred
        // width of 400 and the grow priority have no effect.
        dpkDate.setPrefWidth(400);
        dpkDate.setMaxWidth(200);
        dpkDate.setMinWidth(200);
        HBox.setHgrow(dpkDate, Priority.ALWAYS);
        cboInvoiceOn = new JFXComboBox<>();
        cboInvoiceOn.setPromptText(hTrans.trans("a_invoice_on"));
        cboInvoiceOn.getItems().addAll(hTrans.trans("cash"), hTrans.trans("bank"));
        // The default must be one of the items just added. The value is compared as translated
        // text, so it has to come from the same trans key.
        cboInvoiceOn.setValue(hTrans.trans("cash"));
        HBox.setHgrow(cboInvoiceOn, Priority.ALWAYS);
        cboInvoiceType = new JFXComboBox<>();
        cboInvoiceType.setPromptText(hTrans.trans("invoice_type") + " (F9)");
        // The value is set before the items are added. A JavaFX ComboBox accepts a value that is
        // not yet in its items, so this order still works.
        cboInvoiceType.setValue(hTrans.trans("retail"));
        cboInvoiceType.getItems().addAll(hTrans.trans("retail"), hTrans.trans("whole_sale"), hTrans.trans("comment"));
        HBox.setHgrow(cboInvoiceType, Priority.ALWAYS);
        hbxInvoiceType.getChildren().addAll(dpkDate, cboInvoiceOn, cboInvoiceType);
        //Description Sales man
        HBox hbxDescriptionSalesman = new HBox();
        hbxDescriptionSalesman.getStyleClass().add("field-spacing");
        HBox.setHgrow(hbxDescriptionSalesman, Priority.ALWAYS);
        txtDescription = new JFXTextField();
        txtDescription.setPromptText(hTrans.trans("description"));
        HBox.setHgrow(txtDescription, Priority.ALWAYS);
        txtSalesMan = new JFXTextField();
        txtSalesMan.setPromptText(hTrans.trans("sales_man_optional"));
        HBox.setHgrow(txtSalesMan, Priority.ALWAYS);
        hbxDescriptionSalesman.getChildren().addAll(txtDescription, txtSalesMan);
        //Bank details
        hbxBankDetails = new HBox();
        hbxBankDetails.getStyleClass().add("field-spacing");
        // Binding managed to visible means the hidden bank row takes no space in the layout.
        // Without it, a gap would remain where the row is.
        hbxBankDetails.managedProperty().bind(hbxBankDetails.visibleProperty());
        hbxBankDetails.setVisible(false);
        txtBank = new JFXTextField();
        txtBank.setPromptText(hTrans.trans("a_bank_name"));
        HBox.setHgrow(txtBank, Priority.ALWAYS);
        txtSlipNo = new JFXTextField();
        txtSlipNo.setPromptText(hTrans.trans("slip_no"));
        HBox.setHgrow(txtSlipNo, Priority.ALWAYS);
        txtBankDescription = new JFXTextField();
        txtBankDescription.setPromptText(hTrans.trans("description"));
        HBox.setHgrow(txtBankDescription, Priority.ALWAYS);
        hbxBankDetails.getChildren().addAll(txtBank, txtSlipNo, txtBankDescription);
        //Barcode or Product Name and Customer Name
        HBox hbxBarcodeCustomerDetail = new HBox();
        hbxBarcodeCustomerDetail.getStyleClass().add("field-spacing");
        HBox.setHgrow(hbxBarcodeCustomerDetail, Priority.ALWAYS);
        txtBarcode = new JFXTextField();
        txtBarcode.setPromptText(hTrans.trans("barcode_product_name"));
        HBox.setHgrow(txtBarcode, Priority.ALWAYS);
        btnAltProduct = new JFXButton(hTrans.trans("add_alt_product"));
        txtCustomerName = new JFXTextField();
        txtCustomerName.setPromptText(hTrans.trans("customer_name") + " (F3)");
        HBox.setHgrow(txtCustomerName, Priority.ALWAYS);
        //Customer Current Balance
        txtCustomerCurrentBal = new JFXTextField();
        // This field is read-only and skipped by Tab. It only shows the selected customer's
        // balance, and a fixed width of 100 keeps the row from reflowing as the number changes.
        txtCustomerCurrentBal.setEditable(false);
        txtCustomerCurrentBal.setMinWidth(100);
        txtCustomerCurrentBal.setPrefWidth(100);
        txtCustomerCurrentBal.setMaxWidth(100);
        txtCustomerCurrentBal.setFocusTraversable(false);
        txtCustomerCurrentBal.setPromptText(hTrans.trans("current_balance"));
        btnAddCustomer = new JFXButton(hTrans.trans("add_customer"));
        btnAddCustomer.getStyleClass().add("bigButton");
        hbxBarcodeCustomerDetail.getChildren().addAll(txtBarcode, btnAltProduct, txtCustomerName, txtCustomerCurrentBal, btnAddCustomer);
        //Table
        tblInvoice = new TableView();
        tblInvoice.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblInvoice.setMinHeight(160);
        tblInvoice.setTableMenuButtonVisible(true);
        // Sorting is routed through a custom policy, so clicking a header does not reorder rows in
        // the default way.
        tblInvoice.setSortPolicy(param -> disallowSelection(param));
        VBox.setVgrow(tblInvoice, Priority.ALWAYS);
        clmNo = new TableColumn(hTrans.trans("serial"));
        clmItemName = new TableColumn(hTrans.trans("product_name"));
        clmSize = new TableColumn(hTrans.trans("size"));
        clmUom = new TableColumn(hTrans.trans("uom"));
        clmBatchNo = new TableColumn(hTrans.trans("batch_no"));
        clmQuantity = new TableColumn(hTrans.trans("qty"));
        clmBonusQty = new TableColumn(hTrans.trans("bonus_qty"));
        clmPrice = new TableColumn(hTrans.trans("sale_price"));
        clmTotal = new TableColumn(hTrans.trans("total"));
        clmSelectRecord = new TableColumn(hTrans.trans("action"));
        clmQuantityAvailable = new TableColumn(hTrans.trans("avail_qty"));
        clmPurchasePrice = new TableColumn(hTrans.trans("purchase_item"));
        clmComment = new TableColumn(hTrans.trans("comment"));
        clmLocation = new TableColumn(hTrans.trans("location"));
        clmTax = new TableColumn(hTrans.trans("tax_in_per"));
        clmTaxInRs = new TableColumn(hTrans.trans("tax_in_rs"));
        clmDiscount = new TableColumn(hTrans.trans("discount_in_per"));
        clmDiscountInRs = new TableColumn(hTrans.trans("disc_in_amount"));
        TableSettingsManager tHelper = new TableSettingsManager(model);
        // The column list passed here fixes the default column order, which differs from the order
        // the columns were created. "tblInvoice" is the key the saved settings are stored under,
        // so renaming it loses saved layouts. Every column must be constructed before this call.
        tHelper.initialize(tblInvoice, "tblInvoice", Arrays.asList(clmNo, clmItemName, clmSize, clmUom, clmBatchNo,
                clmQuantityAvailable, clmQuantity, clmBonusQty, clmPurchasePrice, clmPrice, clmTax, clmTaxInRs, clmDiscount,
                clmDiscountInRs, clmTotal, clmComment, clmLocation, clmSelectRecord));
        //Invoice Charges
        HBox hbxCharges = new HBox();
        hbxCharges.getStyleClass().add("field-spacing");
        HBox.setHgrow(hbxCharges, Priority.ALWAYS);
        txtTotalAmount = new JFXTextField();
        txtTotalAmount.setPromptText(hTrans.trans("total"));
        txtTotalAmount.getStyleClass().add("center-field");
        HBox.setHgrow(txtTotalAmount, Priority.ALWAYS);
        txtCharges = new JFXTextField();
        txtCharges.setPromptText(hTrans.trans("invoice_charges"));
        txtCharges.getStyleClass().add("center-field");
        HBox.setHgrow(txtCharges, Priority.ALWAYS);
        // This field is created but never added to any container here, so it is not shown on the
        // form.
        txtAfterCharges = new JFXTextField();
        txtDiscountInPercentage = new JFXTextField();
        txtDiscountInPercentage.setPromptText(hTrans.trans("disc_in_%"));
        txtDiscountInPercentage.getStyleClass().add("center-field");
        HBox.setHgrow(txtDiscountInPercentage, Priority.ALWAYS);
        txtDiscount = new JFXTextField();
        txtDiscount.setPromptText(hTrans.trans("disc_in_amount") + " (F12)");
        txtDiscount.getStyleClass().add("center-field");
        HBox.setHgrow(txtDiscount, Priority.ALWAYS);
        hbxCharges.getChildren().addAll(txtTotalAmount, txtCharges, txtDiscountInPercentage, txtDiscount);
        //Invoice Balances
        HBox hbxBalance = new HBox();
        hbxBalance.getStyleClass().add("field-spacing");
        HBox.setHgrow(hbxBalance, Priority.ALWAYS);
        txtTax = new JFXTextField();
        // The tax prompt comes from the current setting instead of a fixed translation, so it
        // reflects how invoice tax is configured.
        txtTax.setPromptText(getInvTaxAsSetting());
        txtTax.getStyleClass().add("center-field");
        HBox.setHgrow(txtTax, Priority.ALWAYS);
        txtPayable = new JFXTextField();
        txtPayable.setPromptText(hTrans.trans("payable"));
        txtPayable.getStyleClass().add("center-field");
        HBox.setHgrow(txtPayable, Priority.ALWAYS);
        txtPaidAmount = new JFXTextField();
        txtPaidAmount.setPromptText(hTrans.trans("a_paid") + " (F8)");
        txtPaidAmount.getStyleClass().add("center-field");
        HBox.setHgrow(txtPaidAmount, Priority.ALWAYS);
        txtTotalBalance = new JFXTextField();
        txtTotalBalance.setPromptText(hTrans.trans("invoice_insert_balance"));
        txtTotalBalance.getStyleClass().add("center-field");
        HBox.setHgrow(txtTotalBalance, Priority.ALWAYS);
        hbxBalance.getChildren().addAll(txtTax, txtPayable, txtPaidAmount, txtTotalBalance);
        //Save Details
        cbxPrintNote = new JFXCheckBox(hTrans.trans("print_notes_invoice"));
        cbxSendSMS = new JFXCheckBox(hTrans.trans("send_sms"));
        btnSave = new JFXButton(hTrans.trans("save"));
        btnSaveAndPrint = new JFXButton(hTrans.trans("save_and_print"));
        btnSaveAndPrint.getStyleClass().add("bigButton");
        btnMemorize = new JFXButton(hTrans.trans("memorize"));
        btnMemorize.getStyleClass().add("bigButton");
        btnDiscard = new JFXButton(hTrans.trans("reset"));
        HBox hbxInvoice = new HBox();
        hbxInvoice.setSpacing(5);
        hbxInvoice.setAlignment(Pos.BASELINE_RIGHT);
        hbxInvoice.getChildren().addAll(cbxPrintNote, cbxSendSMS);
        HBox hbxsavePrint = new HBox();
        hbxsavePrint.setSpacing(5);
        hbxsavePrint.setAlignment(Pos.BASELINE_RIGHT);
        hbxsavePrint.getChildren().addAll(btnSave, btnSaveAndPrint, btnMemorize, btnDiscard);
        // On desktop, the checkboxes and buttons share one row. On other targets they are split
        // into two right-aligned rows stacked in a VBox. Both branches add the same content rows
        // in the same order.
        if (Setting.DESKTOP_RUN()) {
            HBox hbxBtnSaveDiscard = new HBox();
            hbxBtnSaveDiscard.getStyleClass().add("hbxRight");
            hbxBtnSaveDiscard.getChildren().addAll(cbxPrintNote, cbxSendSMS, btnSave, btnSaveAndPrint, btnMemorize, btnDiscard);
            vbxContentMain.getChildren().addAll(hbxInvoiceType, hbxBankDetails, hbxDescriptionSalesman, hbxBarcodeCustomerDetail,
                    tblInvoice, hbxCharges, hbxBalance, hbxBtnSaveDiscard);
        } else {
            VBox hbxBtnSaveDiscard = new VBox();
            hbxBtnSaveDiscard.getStyleClass().add("hbxRight");
            hbxBtnSaveDiscard.getChildren().addAll(hbxInvoice, hbxsavePrint);
            vbxContentMain.getChildren().addAll(hbxInvoiceType, hbxBankDetails, hbxDescriptionSalesman, hbxBarcodeCustomerDetail,
                    tblInvoice, hbxCharges, hbxBalance, hbxBtnSaveDiscard);
        }
        vbxMain.getChildren().addAll(hbxHeader, vbxContentMain);
        view.getChildren().addAll(vbxMain, pane);
        // Permissions are applied after the whole tree is built, so every control they might
        // disable or hide already exists.
        hView.getUserPermissionsInvoice(view, vbxMain, 2);
        // Data loading comes last because it fills controls created above.
        load();
    }

    /**
     * Rebuilds the bank suggestion popup from current statement totals each time it is called.
     */
    private void bankAutoFill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        // The old popup's suggestions are cleared before a new popup replaces it, so stale entries
        // from an earlier call are not left in it.
        if (bankAutoList != null) {
            bankAutoList.getSuggestions().clear();
            bankAutoList = null;
        }
        bankAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<AnchorPane> list = new ArrayList<>();
            // Each bank's balance is total payments in minus total payments out. For example, 5000
            // in and 1200 out gives a balance of 3800. The inner join means a bank with no
            // statement rows does not appear in the list at all.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT bank_name, SUM(payment_in) - SUM(payment_out) AS total FROM tbl_bank AS b INNER JOIN "
                    + "tbl_bank_statement AS bs ON bs.bank_name = b.id GROUP BY bank_name");
            while (rs.next()) {
                Text lblProduct = new Text(rs.getString("bank_name"));
                // Using toPlainString keeps large or small balances out of scientific notation, so
                // the label shows 3800 rather than 3.8E+3.
                Text lblQty = new Text("[Bal " + formatter.getQtyVal(rs.getDouble("total")).toPlainString() + "]");
                list.add(sql.getListItem(lblProduct, lblQty));
            }
            sql.setAutoList1(txtBank, list, bankAutoList, null, null);
            // This adds a listener on whether txtBank is actually showing in the scene tree. Each
            // call to this method adds another listener to a new observable.
            TreeShowing.treeShowing(txtBank).addListener((observable, oldValue, showing) -> onBankPopupShowingChanged(observable, oldValue, showing));
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void productAndBarcodeAutofill() {
        SQL sql = new SQL(model);
        // Formatter
        Formatter formatter = new Formatter();
        // Clear the barcodes list if it has been used before
        if (barcodeAutoList != null) {
            barcodeAutoList.getSuggestions().clear();
            barcodeAutoList = null;
        }
        /* Initializing the "barcodesList" */
        barcodeAutoList = new JFXAutoCompletePopup<>();
        ArrayList<AnchorPane> list = new ArrayList<>();
        // Text for qty
        Text lblProduct, lblQty;
        // Getting qty status
        String qry1 = "SELECT qty_status FROM tbl_setting";
        // Stays null if tbl_setting has no row or the query fails, which falls through to the
        // all-products query below.
        String qtyStatus = null;
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qry1);
            if (rs.next()) {
                qtyStatus = rs.getString("qty_status");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        String qry;
        /*If products having qty > 0*/
        if (Objects.equals(qtyStatus, "Show products having Qty > 0")) {
            qry = "SELECT qty, p_name, barcode FROM tbl_product WHERE qty > 0";
        } else /*If all products*/ {
            qry = "SELECT qty, p_name, barcode FROM tbl_product";
        }
        try (Connection con = dbCon.getConnection()) {

            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            while (rs.next()) {
                // The "ˑ" after the name is the split point getCustomerData relies on; the line
                // break then puts the barcode under the name in the popup item.
                lblProduct = new Text(rs.getString("p_name")
                        + "ˑ" + "\n" + rs.getString("barcode"));
                lblQty = new Text("[Qty "
                        + formatter.getQtyVal(rs.getDouble("qty")).toPlainString() + "]");
                list.add(sql.getListItem(lblProduct, lblQty));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // Initialize the barcode text field and list
        sql.setAutoList1(txtBarcode, list, barcodeAutoList, this::checkProductAvailQty, null);

        // Register an onTree showing listener using TreeShowing
        TreeShowing.treeShowing(txtBarcode).addListener(this::onBarcodePopupShowingChanged);
    }

    private void salesmanAutoFill() {
        SQL sql = new SQL(model);
        // Clear the salesman list if it has been used before
        if (salesManAutoList != null) {
            salesManAutoList.getSuggestions().clear();
            salesManAutoList = null;
        }
        salesManAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // UNION also removes duplicates, so a name found both in the staff table and in past
            // sales shows up once.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT name FROM tbl_staff UNION SELECT sales_man FROM vew_salesman_name");
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            sql.setAutoList(txtSalesMan, list, salesManAutoList);

            // Register an onTree showing listener using TreeShowing
            TreeShowing.treeShowing(txtSalesMan).addListener(this::onSalesmanPopupShowingChanged);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    private void descriptionAutoFill() {
        SQL sql = new SQL(model);
        // Clear the description list if it has been used before
        if (descriptionAutoList != null) {
            descriptionAutoList.getSuggestions().clear();
            descriptionAutoList = null;
        }
        descriptionAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // Blank descriptions are left out so the suggestion list has no empty entry; DISTINCT
            // keeps each earlier description only once.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(inv_description) FROM tbl_invoice WHERE inv_description != ''");
            while (rs.next()) {
                list.add(rs.getString("inv_description"));
            }
            sql.setAutoList(txtDescription, list, descriptionAutoList);
            // Register an onTree showing listener using TreeShowing
            TreeShowing.treeShowing(txtDescription).addListener(this::onDescriptionPopupShowingChanged);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    private void customerAutoFill() {
        SQL sql = new SQL(model);
        // Formatter
        Formatter formatter = new Formatter();
        // Clear the customer list if it has been used before
        if (customerAutoList != null) {
            customerAutoList.getSuggestions().clear();
            customerAutoList = null;
        }
        customerAutoList = new JFXAutoCompletePopup<>();
        // Text for customer and balance
        Text lblCustomer, lblAmount;
        try (Connection con = dbCon.getConnection()) {
            ArrayList<AnchorPane> list = new ArrayList<>();
            // LEFT JOIN keeps customers with no ledger rows; their SUM is SQL NULL, which
            // getDouble reads as 0, so they show a balance of 0.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT c.id, c.name, SUM(cl.amount) AS amount FROM tbl_customer AS c "
                    + "LEFT JOIN tbl_customer_ledger AS cl ON c.id = cl.customer_id GROUP BY c.id, c.name");
            while (rs.next()) {
                // Initialize
                lblCustomer = new Text(rs.getString("name")
                        + "ˑ" + "\n" + rs.getInt("id"));
                lblAmount = new Text("[Bal "
                        + formatter.getAmtVal(rs.getDouble("amount")).toPlainString() + "]");
                list.add(sql.getListItem(lblCustomer, lblAmount));
            }
            sql.setAutoList1(txtCustomerName, list, customerAutoList, () -> {
                // Getting customer data after on action
                getCustomerData();
                ReturnValue rv = new ReturnValue();
                // Auto payable amount
                if (txtCustomerName.getText().isEmpty()) {
                    txtPaidAmount.setText(formatter.getAmtVal(rv.getValueDouble(txtPayable)).toPlainString());
                } else {
                    // Cleanup
                    txtPaidAmount.clear();
                    txtCustomerCurrentBal.clear();
                }

                /* Auto selection discount, tax percentage */
                try (Connection con1 = dbCon.getConnection()) {
                    // Matched by name, not id, so if two customers share a name only the first row
                    // returned sets discount and tax.
                    PreparedStatement ps1 = con1.prepareStatement("SELECT discount, reg_status FROM tbl_customer WHERE name = ?");
                    ps1.setString(1, txtCustomerName.getText());
                    ResultSet rs1 = ps1.executeQuery();
                    if (rs1.next()) {
                        txtDiscountInPercentage.setText(formatter.getAmtVal(rs1.getDouble("discount")).toPlainString());
                        // Tax is 0.5 for "Filer" and 2.5 for "Non-Filer"; any other or null status
                        // clears the tax field. When no customer matches, discount and tax keep
                        // their previous values.
                        if (rs1.getString("reg_status") != null && rs1.getString("reg_status").equals("Filer")) {
                            txtTax.setText("0.5");
                        } else if (rs1.getString("reg_status") != null && rs1.getString("reg_status").equals("Non-Filer")) {
                            txtTax.setText("2.5");
                        } else {
                            txtTax.clear();
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                /* Auto selection current blance */
                try (Connection con1 = dbCon.getConnection()) {
                    // With no ledger rows the SUM is NULL and the balance shows 0; with no
                    // matching customer an aggregate still returns one row, so the balance is also
                    // set to 0.
                    PreparedStatement ps1 = con1.prepareStatement("SELECT SUM(cl.amount) AS amount FROM tbl_customer AS c "
                            + "LEFT JOIN tbl_customer_ledger AS cl ON c.id = cl.customer_id WHERE c.name = ?");
                    ps1.setString(1, txtCustomerName.getText());
                    ResultSet rs1 = ps1.executeQuery();
                    if (rs1.next()) {
                        txtCustomerCurrentBal.setText(formatter.getAmtVal(rs1.getDouble("amount")).toPlainString());
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }, null);
            // Register an onTree showing listener using TreeShowing
            TreeShowing.treeShowing(txtCustomerName).addListener(this::onCustomerPopupShowingChanged);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Keeps only the text before the first "ˑ" separator, so a picked suggestion like "name ˑ\nid"
     * becomes just the name. The loop sets the field only on its first pass; text without the
     * separator is written back as it is, and an empty field stays empty.
     */
    private void getCustomerData() {
        String text = txtCustomerName.getText();
        String[] textParts = text.split("ˑ");
        int firstPart = 0;
        for (String textPart : textParts) {
            if (firstPart < 1) {
                txtCustomerName.setText(textPart);
            }
            firstPart++;
        }

    }

    private void getProductUom(int productId, ComboBox<String> cbxUom) {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT "
                    + "bUnit.category_name AS baseUnit, secUnit.category_name AS secUnit "
                    + "FROM tbl_product AS p "
                    + "LEFT JOIN tbl_uom AS bUnit ON bUnit.id = p.uom "
                    + "LEFT JOIN tbl_uom AS secUnit ON secUnit.id = p.sec_unit "
                    + "WHERE p.id = " + productId + "");
            if (rs.next()) {
                // Always adds two entries, base unit then secondary unit; either is null when the
                // product has no such unit, because of the LEFT JOINs. Items are appended, so the
                // combo box needs to be cleared first to avoid repeats.
                cbxUom.getItems().addAll(rs.getString("baseUnit"), rs.getString("secUnit"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * This block of code stores and shows the product details of one row
     * into the table.
     *
     * @param rs row holding the product and its invoice values.
     */
    private void textFieldInsideTableInvoice(ResultSet rs) {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        ReturnValue retVal = new ReturnValue();
        Func fn = new Func(model);
        // These holders carry the row's saved quantity, bonus quantity and batch number into the
        // listener lambdas, which can only capture effectively final variables. The lambdas may
        // then read or replace the held values.
        AtomicReference<Double> quantity = new AtomicReference<>();
        AtomicReference<Double> bonusQty = new AtomicReference<>();
        AtomicReference<String> batchNo = new AtomicReference<>();
        // Every read from rs below takes a column of the caller's current row. The method never
        // advances rs, so the caller must have positioned it on one invoice detail row first.
        try (Connection con = dbCon.getConnection();) {
            int productId = rs.getInt("product_id");

            int finalProductId = productId;
            String pctCode = "";
            String saleType = null;
            String description = null;
            String sroScheduleNo = null;
            String sroItemSerialNo = null;
            Label lblBarcode = new Label();
            Label lblItemName = new Label();
            String category = "";
            ComboBox<String> cbxUom = new ComboBox<>();
            TextField txtSize = new TextField("1");
            TextField txtBatchNo = new TextField();
            TextField txtQuantity = new TextField();
            TextField txtBonusQty = new TextField();

            Label lblAvailable = new Label();
            Label lblAvgPurchasePrice = new Label();
            Label lblPurchasePrice = new Label();
            Label lblMrpPrice = new Label();
            TextField txtPrice = new TextField();
            TextField txtTax = new TextField();
            TextField txtTaxInRs = new TextField();
            txtTaxInRs.setDisable(true);
            TextField txtDiscount = new TextField();
            TextField txtDiscountInRs = new TextField();
            Label lblTotal = new Label();
            Label lblComment = new Label();
            Label lblLocation = new Label();
            MaterialDesignIconView btnDelete = new MaterialDesignIconView(MaterialDesignIcon.DELETE_FOREVER);
            // The LEFT JOIN keeps a product that has no category, and category_name then comes
            // back null. If the product id is missing, the labels stay empty and category stays
            // "".
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT p_name, sale_type, sro_schedule_no, description, "
                    + "barcode, category_name, location, pct_code, sro_item_serial_no FROM "
                    + "tbl_product LEFT JOIN tbl_category ON tbl_product.category = "
                    + "tbl_category.id WHERE id = " + productId);

            if (rs1.next()) {
                lblBarcode.setText(rs1.getString("barcode"));
                lblLocation.setText(rs1.getString("location"));
                lblItemName.setText(rs1.getString("p_name"));
                category = rs1.getString("category_name");
                pctCode = rs1.getString("pct_code");
                saleType = rs1.getString("sale_type");
                description = rs1.getString("description");
                sroScheduleNo = rs1.getString("sro_schedule_no");
                sroItemSerialNo = rs1.getString("sro_item_serial_no");
            }
            getProductUom(productId, cbxUom);

            txtBatchNo.setText(rs.getString("batch_no"));

            //getting quantity value from Database
            txtQuantity.setText(formatter.getQtyVal(rs.getDouble("qty")).toPlainString());
            txtBonusQty.setText(formatter.getQtyVal(rs.getDouble("bonus_qty")).toPlainString());
            quantity.set(rs.getDouble("qty"));
            bonusQty.set(rs.getDouble("bonus_qty"));
            //setting value of batchNo to be used for price of particular batch in Auto completed list
            batchNo.set(rs.getString("batch_no"));

            // A batch-wise product shows the stock of the saved batch only. Other products disable
            // the batch field, and the block below then shows stock summed across all batches.
            if (!productIsBatchWise(productId)) {
                //disabling the batch no field for products that are not batch wise
                txtBatchNo.setDisable(true);
            } else {
                try (Connection con1 = dbCon.getConnection();) {
                    if (productIsBatchWise(productId)) {
                        ResultSet rs3 = dbCon.csExecuteQuery(con1, "SELECT SUM(quantity) AS qty FROM "
                                + "tbl_stock AS s "
                                + "WHERE product_id = '" + productId + "' AND batch_no = " + sql.getPString(batchNo.get()));
                        while (rs3.next()) {
                            // A batch whose summed quantity is zero or negative is shown as "0"
                            // rather than as a negative stock figure.
                            if (rs3.getDouble("qty") > 0) {
                                //used to get stock available
                                lblAvailable.setText(formatter.getQtyVal(rs3.getDouble("qty") / retVal.getValueDouble(txtSize)).toPlainString());
                            } else {
                                lblAvailable.setText("0");
                            }
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);

                }
            }

            // This relies on the disabled state set just above, so it runs exactly for products
            // that are not batch-wise.
            if (txtBatchNo.isDisable()) {
                try (Connection con1 = dbCon.getConnection();) {
                    ResultSet rs3 = dbCon.csExecuteQuery(con1, "SELECT SUM(quantity) AS qty FROM tbl_stock as s WHERE product_id = '" + productId + "'");
                    while (rs3.next()) {
                        // Stock is kept in base units and divided by the size to show it in packs.
                        // For example, 120 units with a size of 12 show as 10. Here the size is
                        // still the initial "1".
                        lblAvailable.setText(formatter.getQtyVal(rs3.getDouble("qty") / retVal.getValueDouble(txtSize)).toPlainString());
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);

                }
            }

            //used to set avg purchase prrice of stock
            lblAvgPurchasePrice.setText(formatter.getAmtVal(rs.getDouble("pur_price")).toPlainString());
            //retrieved price from price list like purchase and mrp
            try (Connection con1 = dbCon.getConnection();) {
                // The price-list lookup uses the batch field's text, which was set from the saved
                // row. For a non-batch product the field is disabled but still holds that saved
                // batch number.
                ResultSet rs3 = dbCon.csExecuteQuery(con1, "SELECT p.purchase_price, p.comment, p.mrp FROM "
                        + "tbl_price_list AS p "
                        + "WHERE p.p_id = '" + productId + "' "
                        + "AND p.batch_no = " + sql.getPString(txtBatchNo)
                );
                if (rs3.next()) {
                    lblPurchasePrice.setText(formatter.getAmtVal(rs3.getDouble("purchase_price")).toPlainString());
                    lblComment.setText(formatter.getAmtVal(rs3.getDouble("comment")).toPlainString());
                    lblMrpPrice.setText(formatter.getAmtVal(rs3.getDouble("mrp")).toPlainString());
                } else {
                    //used to get last stock pur price in complete batch
                    ResultSet rs5 = dbCon.csExecuteQuery(con1, "SELECT pur_price FROM tbl_stock AS s WHERE"
                            + " product_id = '" + productId + "'"
                            + " AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') "
                            + "AND pur_price IS NOT Null "
                            + "ORDER BY Date DESC, ID DESC "
                            + "LIMIT 1");
                    if (rs5.next()) {
                        lblPurchasePrice.setText(formatter.getAmtVal(rs5.getDouble("pur_price")).toPlainString());
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // These listeners are attached before txtSize and cbxUom are given their saved values
            // further down, so setting those values from the row runs the same recalculation as a
            // user edit would.
            txtSize.textProperty().addListener((observable, oldValue, newValue) -> onSizeChanged(retVal,
                    txtSize, productId, sql, txtBatchNo, lblAvailable, formatter, lblPurchasePrice, txtPrice,
                    lblComment, lblMrpPrice, observable, oldValue, newValue));
            cbxUom.valueProperty().addListener((observable, oldValue, newValue) -> onUomChanged(sql,
                    cbxUom, productId, txtSize, observable, oldValue, newValue));
            // Changing the size from its initial "1" to the saved packing fires the size listener
            // above. The available quantity shown earlier was divided by 1, so the listener is
            // relied on to reapply the real size.
            txtSize.setText(rs.getString("packing"));
            // The uom lookup uses the row's saved uom id. If the id has no match, cbxUom keeps
            // whatever getProductUom left in it.
            ResultSet rs2 = dbCon.csExecuteQuery(con, "SELECT category_name FROM tbl_uom WHERE id = " + rs.getInt("uom"));
            if (rs2.next()) {
                cbxUom.setValue(rs2.getString("category_name"));
            }

            /**
             * Getting The List of maintained in the table view
             */
            ObservableList<InvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            /**
             * Adding product to the List
             */
            sel.add(new InvoiceModel(productId, lblBarcode, pctCode, lblItemName, category, txtSize, txtBatchNo, txtQuantity, txtBonusQty, lblAvailable, quantity, lblAvgPurchasePrice, lblPurchasePrice, txtPrice, txtTax, txtTaxInRs, txtDiscount, txtDiscountInRs, lblTotal, lblComment, lblMrpPrice, lblLocation, btnDelete, saleType, description, sroScheduleNo, cbxUom, sroItemSerialNo));

            //Filling data into Table View
            tblInvoice.setItems(sel);

            //Switching Focus from One TextField to Another
            fn.switchFocus(tblInvoice, txtBarcode, null, txtQuantity, txtBonusQty, txtBatchNo, txtPrice, txtQuantity, txtTax, txtTaxInRs, txtDiscount);

            /**
             * Restricting User to enter only float
             */
            InputRestrict input = new InputRestrict();
            input.setFloatingPointValidation(txtQuantity);
            input.setFloatingPointValidation(txtBonusQty);
            input.setFloatingPointValidation(txtPrice);
            input.setFloatingPointValidation(txtTax);
            input.setFloatingPointValidation(txtTaxInRs);
            input.setFloatingPointValidation(txtDiscount);
            txtSize.addEventFilter(KeyEvent.KEY_TYPED, input.numeric_validation());

            /**
             * whenever the value of totalAmount changed it will be automatically
             * updated
             */
            lblTotal.textProperty().addListener((observable, oldValue, newValue) -> updateTotalAmount(retVal,
                    formatter, observable, oldValue, newValue));

            /**
             * Used for checking the bonus and Quantity value to see if it's
             * greater than the Available or not
             */
            int productIdFinal = productId;
            // rowSaleType keeps this product's sale type for the listeners, because the lambdas
            // need an effectively final variable. It is the local saleType, not the field of the
            // same name.
            String rowSaleType = saleType;
            txtQuantity.textProperty().addListener((observable, oldValue, newValue) -> onQuantityChanged(retVal,
                    lblAvailable, txtQuantity, txtBonusQty, quantity, bonusQty, formatter, txtPrice, rowSaleType,
                    lblMrpPrice, txtTax, txtDiscountInRs, txtDiscount, txtTaxInRs, lblTotal, productId, txtBatchNo, sql,
                    observable, oldValue, newValue));

            //  Used to Calculate Bonus value in selected Size
            txtBonusQty.textProperty().addListener((observable, oldValue, newValue) -> validateQuantityAgainstStock(retVal,
                    lblAvailable, txtQuantity, txtBonusQty, quantity, bonusQty, formatter, productId, txtBatchNo, sql,
                    observable, oldValue, newValue));

            //summing the row totals into the invoice total
            double totalAmount = 0;
            ObservableList<InvoiceModel> sel1 = tblInvoice.getSelectionModel().getTableView().getItems();
            // The totals are written inside the loop, so only the last pass matters. For an empty
            // table neither field is touched.
            for (InvoiceModel model1 : sel1) {
                totalAmount += retVal.getValueDouble(model1.getClmTotal());
                txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmount).toPlainString());
                txtAfterCharges.setText(formatter.getValWithoutDecimal(totalAmount + retVal.getValueDouble(txtCharges)).toPlainString());
            }

            //used to calculate the price on change value of price
            txtPrice.textProperty().addListener((observable, oldValue, newValue) -> recalcRowTotalAndTaxInRs(retVal,
                    txtQuantity, txtPrice, rowSaleType, lblMrpPrice, txtTax, txtTaxInRs, formatter, txtDiscountInRs,
                    txtDiscount, lblTotal, observable, oldValue, newValue));
            //used to calculate the price on change value of MRP
            lblMrpPrice.textProperty().addListener((observable, oldValue, newValue) -> recalcRowTotalAndTaxInRsListener(retVal,
                    txtQuantity, txtPrice, rowSaleType, lblMrpPrice, txtTax, txtTaxInRs, formatter, txtDiscountInRs,
                    txtDiscount, lblTotal, observable, oldValue, newValue));
            //used to calculate the amount on change value of tax
            txtTax.textProperty().addListener((observable, oldValue, newValue) -> updateTotalOnTaxChange(retVal,
                    txtTax, txtQuantity, txtPrice, rowSaleType, lblMrpPrice, txtTaxInRs, formatter, txtDiscountInRs,
                    txtDiscount, lblTotal, observable, oldValue, newValue));
            // calculation the amount on change value of discount
            txtDiscount.textProperty().addListener((observable, oldValue, newValue) -> updateTotalOnDiscountChange(retVal,
                    txtDiscount, txtDiscountInRs, txtQuantity, txtPrice, rowSaleType, lblMrpPrice, txtTax, lblTotal,
                    formatter, observable, oldValue, newValue));
            txtDiscountInRs.textProperty().addListener((observable, oldValue, newValue) -> updateTotalOnDiscountInRsChange(txtDiscountInRs,
                    txtDiscount, retVal, txtQuantity, txtPrice, rowSaleType, lblMrpPrice, txtTax, lblTotal, formatter,
                    observable, oldValue, newValue));
            //used to get the price from database
            txtPrice.setText(formatter.getAmtVal(rs.getDouble("price")).toPlainString());
            // Tax and both discounts are read as strings first because getDouble returns 0 for SQL
            // NULL. A null column therefore leaves the field empty rather than showing zero.
            if (rs.getString("tax") != null) {
                //used to get the tax from database
                txtTax.setText(formatter.getAmtVal(rs.getDouble("tax")).toPlainString());
            }
            if (rs.getString("discount") != null) {
                //used to get the discount
                txtDiscount.setText(formatter.getAmtVal(rs.getDouble("discount")).toPlainString());
            }
            if (rs.getString("discount_in_amt") != null) {
                //used to get the discount in rs
                txtDiscountInRs.setText(formatter.getAmtVal(rs.getDouble("discount_in_amt")).toPlainString());
            }

            //recalculating the amounts when the charges change
            txtCharges.textProperty().addListener((observable, oldValue, newValue) -> updateAfterChargesOnTotalChange(formatter,
                    retVal, observable, oldValue, newValue));

            /**
             * Deleting a particular record from the table view.
             */
            btnDelete.setOnMouseClicked((MouseEvent event) -> removeSelectedInvoiceRow(retVal, formatter, event));
            // The delete action removes the selected row and then sums the totals of the rows that
            // remain. If no row is selected, nothing is removed.
            fn.deleteTableRow(tblInvoice,
                    () -> {
                        int selRow = tblInvoice.getSelectionModel().getSelectedIndex();
                        if (selRow < 0) {
                            return;
                        }
                        tblInvoice.getItems().remove(selRow);
                        double totalAmountForDelete = 0;
                        int rows = tblInvoice.getItems().size();
                        for (int i = 0; i < rows; i++) {
                            InvoiceModel model = tblInvoice.getItems().get(i);
                            totalAmountForDelete += retVal.getValueDouble(model.getClmTotal());
                        }
                        txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmountForDelete).toPlainString());
                        txtAfterCharges.setText(formatter.getValWithoutDecimal(totalAmountForDelete + retVal.getValueDouble(txtCharges)).toPlainString());

                        // When the last row is removed, the total fields are cleared instead of
                        // being left at "0", and the payable field is cleared along with them.
                        if (tblInvoice.getItems().isEmpty()) {
                            //clearing the values at last record remove from table 
                            txtTotalAmount.clear();
                            txtAfterCharges.clear();
                            txtPayable.clear();
                        }
                    });
            //used to change the data in table View on changing the value in TextField from User End
            fn.focusChangeOnTextFieldClick(txtBatchNo, tblInvoice, "getClmBatchNo");
            fn.focusChangeOnTextFieldClick(txtQuantity, tblInvoice, "getClmQty");
            fn.focusChangeOnTextFieldClick(txtBonusQty, tblInvoice, "getClmBonusQty");
            fn.focusChangeOnTextFieldClick(txtPrice, tblInvoice, "getClmPrice");
            fn.focusChangeOnTextFieldClick(txtTax, tblInvoice, "getClmTax");
            fn.focusChangeOnTextFieldClick(txtTaxInRs, tblInvoice, "getClmTaxInRs");
            fn.focusChangeOnTextFieldClick(txtDiscountInRs, tblInvoice, "getClmDiscountInRs");
            fn.focusChangeOnTextFieldClick(txtDiscount, tblInvoice, "getClmDiscount");

            /* This Block of code is Related to TableView 
             * Setting  value to all columns inside the tableView Calling From InvoiceModel
             */
            clmNo.setCellFactory(new LineNumbersCellFactory<>());
            clmItemName.setCellValueFactory(new PropertyValueFactory("clmProduct"));
            clmSize.setCellValueFactory(new PropertyValueFactory("clmSize"));
            clmUom.setCellValueFactory(new PropertyValueFactory("clmUom"));
            clmBatchNo.setCellValueFactory(new PropertyValueFactory("clmBatchNo"));
            clmQuantity.setCellValueFactory(new PropertyValueFactory("clmQty"));
            clmBonusQty.setCellValueFactory(new PropertyValueFactory("clmBonusQty"));
            clmPrice.setCellValueFactory(new PropertyValueFactory("clmPrice"));
            clmTotal.setCellValueFactory(new PropertyValueFactory("clmTotal"));
            clmSelectRecord.setCellValueFactory(new PropertyValueFactory("clmSelectRecord"));

            // The purchase-price column is bound to one of two model properties, so the same
            // column shows either the stock's average purchase price or the price-list purchase
            // price, depending on isAvgPurPrice.
            if (isAvgPurPrice) {
                clmPurchasePrice.setCellValueFactory(new PropertyValueFactory("clmAvgPurchasePrice"));
            } else {
                clmPurchasePrice.setCellValueFactory(new PropertyValueFactory("clmPurchasePrice"));
            }

            clmComment.setCellValueFactory(new PropertyValueFactory("comment"));
            clmLocation.setCellValueFactory(new PropertyValueFactory("clmLocation"));
            clmQuantityAvailable.setCellValueFactory(new PropertyValueFactory("clmQuantityAvailable"));
            clmTax.setCellValueFactory(new PropertyValueFactory("clmTax"));
            clmTaxInRs.setCellValueFactory(new PropertyValueFactory("clmTaxInRs"));
            clmDiscount.setCellValueFactory(new PropertyValueFactory("clmDiscount"));
            clmDiscountInRs.setCellValueFactory(new PropertyValueFactory("clmDiscountInRs"));

            // The batch popup is built once per row from batches whose summed stock is positive.
            // Batches with an empty batch number are skipped.
            if (productIsBatchWise(productId)) {
                //holder for the batch number popup
                Ref ref = new Ref();
                ArrayList<AnchorPane> list = new ArrayList<>();
                try (Connection con1 = dbCon.getConnection();) {
                    //used to get the batches that still have stock
                    ResultSet rs3 = dbCon.csExecuteQuery(con1, "SELECT DISTINCT(batch_no), SUM(quantity) AS qty FROM tbl_stock AS s WHERE product_id = '" + productId + "' AND batch_no != '' GROUP BY batch_no HAVING SUM(quantity) > 0");
                    while (rs3.next()) {
                        Text lblBatchNo = new Text(rs3.getString("batch_no"));
                        Text lblQty = new Text("[Qty " + formatter.getQtyVal(rs3.getDouble("qty")).toPlainString() + "]");
                        //used to store the result in specific AnchorPane format to hold text and label
                        AnchorPane popUpPane = sql.getListItem(lblBatchNo, lblQty);
                        list.add(popUpPane);
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);

                }
                // If the saved batch has no stock left, it would be missing from the query above.
                // It is added as a "[Qty 0]" entry so the row's current batch still appears in the
                // list.
                if (retVal.getValueDouble(lblAvailable) == 0) {
                    Text lblBatchNo = new Text(txtBatchNo.getText());
                    Text lblQty = new Text("[Qty 0]");
                    //used to store the result in specific AnchorPane format to hold text and label
                    AnchorPane popUpPane = sql.getListItem(lblBatchNo, lblQty);
                    list.add(popUpPane);
                }
                //Used to display the List of entity stored in ArrayList
                TreeShowing.treeShowing(txtBatchNo).addListener((observable, oldValue, newValue) -> setupBatchNoAutoList(ref,
                        sql, txtBatchNo, list, batchNo, productId, txtPrice, formatter, txtTax, txtDiscount,
                        txtDiscountInRs, lblAvailable, retVal, txtSize, lblPurchasePrice, finalProductId, lblItemName,
                        txtQuantity, txtBonusQty, lblTotal, lblAvgPurchasePrice, lblComment, lblMrpPrice,
                        observable, oldValue, newValue));

            }

        } catch (SQLException e) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
        }
    }

    /**
     * Ref is a mutable holder, because a lambda cannot reassign a captured local. The popup starts
     * out null until the listener first creates it.
     */
    static class Ref {
        //popup listing the batch numbers for the batch no field

        private JFXAutoCompletePopup<AnchorPane> batchNoAutoList = null;

    }

    // Adds the product with the given barcode as a new invoice row, or raises the quantity of its existing row
    private void textFieldInsideTable(String barcode) {
        // Helpers made per call are captured by the row listeners created below.
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        ReturnValue retVal = new ReturnValue();
        Func fn = new Func(model);

        // When this holds, no new row is built: every existing row with the same barcode text has
        // its quantity raised by one, and the method ends.
        if (productWithoutBatchExists()) {
            int rows = tblInvoice.getItems().size();
            for (int i = 0; i < rows; i++) {
                InvoiceModel model = tblInvoice.getItems().get(i);
                if (model.getClmBarCode().getText().equals(barcode)) {
                    // The sum is a double, so a quantity of "2" becomes "3.0" and an empty
                    // quantity becomes "1.0".
                    model.getClmQty().setText(String.valueOf(retVal.getValueDouble(model.getClmQty()) + retVal.getValueInt("1")));
                }
            }
        } else {
            int productId = 0;
            String saleType = null;
            String description = null;
            String sroScheduleNo = null;
            String sroItemSerialNo = null;
            Label lblBarcode = new Label(barcode);
            Label lblItemName = new Label();
            String category = "";
            String pctCode = "";
            ComboBox<String> cbxUom = new ComboBox<>();
            TextField txtSize = new TextField("1");
            TextField txtBatchNo = new TextField();
            TextField txtQuantity = new TextField();
            TextField txtBonusQty = new TextField();
            Label lblAvailable = new Label();
            Label lblAvgPurchasePrice = new Label();
            Label lblPurchasePrice = new Label();
            Label lblMrpPrice = new Label();
            TextField txtPrice = new TextField();
            TextField txtTax = new TextField();
            TextField txtTaxInRs = new TextField();
            // Tax amount is never typed in; it only shows a value derived from the tax rate.
            txtTaxInRs.setDisable(true);
            TextField txtDiscount = new TextField();
            TextField txtDiscountInRs = new TextField();
            Label lblTotal = new Label();
            Label lblComment = new Label();
            Label lblLocation = new Label();
            MaterialDesignIconView btnDelete = new MaterialDesignIconView(MaterialDesignIcon.DELETE_FOREVER);

            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id, p_name, category_name, tax, location, pct_code, "
                        + "flat_discount_per, sale_type, description, sro_schedule_no, sro_item_serial_no FROM tbl_product "
                        + "LEFT JOIN tbl_category ON tbl_product.category = tbl_category.id WHERE barcode = "
                        + sql.getPString(barcode));
                // If no product matches the barcode, productId stays 0 and the name, category, tax
                // and location stay empty, but the row is still built and added further down.
                if (rs.next()) {
                    productId = rs.getInt("id");
                    lblItemName.setText(rs.getString("p_name"));
                    category = rs.getString("category_name");
                    lblLocation.setText(rs.getString("location"));
                    if (rs.getString("tax") != null) {
                        txtTax.setText(formatter.getAmtVal(rs.getDouble("tax")).toPlainString());
                    }
                    pctCode = rs.getString("pct_code");
                    // The product's flat discount percentage is prefilled only when FBR
                    // integration is off. When it is on, both discount fields are disabled just
                    // below.
                    if (!fbrIntegrationStatus) {
                        txtDiscount.setText(retVal.getValInString(rs.getDouble("flat_discount_per")));
                    }
                    saleType = rs.getString("sale_type");
                    description = rs.getString("description");
                    sroScheduleNo = rs.getString("sro_schedule_no");
                    sroItemSerialNo = rs.getString("sro_item_serial_no");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            if (fbrIntegrationStatus) {
                txtDiscount.setDisable(true);
                txtDiscountInRs.setDisable(true);
            }
            // The unit choices are loaded before the default unit is selected further down, and
            // before the unit listener is attached.
            getProductUom(productId, cbxUom);
            //<editor-fold defaultstate="collapsed" desc="Get Batch">
            if (!productIsBatchWise(productId)) {
                txtBatchNo.setDisable(true);
            } else {
                // When searching by batch number, only the batch held in batchNo is tried. Its
                // number is filled in only if that batch has positive stock, and only if that
                // product and batch are not already in the table.
                if (Objects.equals(cboSearchByType.getSelectionModel().getSelectedItem(), hTrans.trans("batch_no"))) {
                    if (!productAndBatchExistsInTable()) {
                        // Get Batch
                        try (Connection con = dbCon.getConnection()) {
                            ResultSet rs = dbCon.csExecuteQuery(con,
                                    "SELECT SUM(quantity) AS qty FROM tbl_stock AS s WHERE product_id = '" + productId + "' AND batch_no = " + sql.getPString(batchNo) + " GROUP BY batch_no");
                            while (rs.next()) {
                                // Quantity is passed through the quantity formatter before it is
                                // compared with zero, so the check uses the formatted value.
                                if (retVal.getValueDouble(formatter.getQtyVal(rs.getDouble("qty")).toPlainString()) > 0) {
                                    txtBatchNo.setText(batchNo);
                                    calcBatchWiseProduct(productId, lblItemName, txtBatchNo, lblAvailable, txtQuantity, txtBonusQty, txtPrice, lblTotal, lblAvgPurchasePrice, txtSize, lblComment, lblMrpPrice);
                                    break;
                                }
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                } else if (!productExistsInTable()) {
                    // Get Batch
                    try (Connection con = dbCon.getConnection()) {
                        // Without a batch search, the first batch the query returns with a
                        // positive total quantity is used. No ORDER BY is given, so which batch
                        // comes first depends on the database.
                        ResultSet rs = dbCon.csExecuteQuery(con, "SELECT batch_no, SUM(quantity) AS qty FROM tbl_stock AS s WHERE product_id = '" + productId + "' GROUP BY batch_no");
                        while (rs.next()) {
                            if (retVal.getValueDouble(formatter.getQtyVal(rs.getDouble("qty")).toPlainString()) > 0) {
                                txtBatchNo.setText(rs.getString("batch_no"));
                                calcBatchWiseProduct(productId, lblItemName, txtBatchNo, lblAvailable, txtQuantity, txtBonusQty, txtPrice, lblTotal, lblAvgPurchasePrice, txtSize, lblComment, lblMrpPrice);
                                break;
                            }
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
            //</editor-fold>

            // Get Qantity
            if (txtBatchNo.isDisable()) {
                try (Connection con = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(quantity) AS qty FROM tbl_stock as s WHERE product_id = '" + productId + "'");
                    while (rs.next()) {
                        // A SQL SUM over no rows yields NULL, which getDouble reads as 0, so a
                        // product with no stock rows also raises this alert. The continue skips
                        // the price lookups, so the row is still added but holds no price, average
                        // cost or available quantity.
                        if (rs.getDouble("qty") <= 0) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("zero_qty_available"));
                            txtBatchNo.clear();
                            lblAvailable.setText("");
                            txtQuantity.clear();
                            txtBonusQty.clear();
                            txtPrice.clear();
                            lblAvgPurchasePrice.setText("");
                            lblTotal.setText("");
                            continue;
                        }
                        // Available quantity is shown formatted, and the same text is later read
                        // back as the row's starting stock figure.
                        lblAvailable.setText(formatter.getQtyVal(rs.getDouble("qty")).toPlainString());

                        // Get Selling price from price list by product and invoice type
                        try (Connection conAux = dbCon.getConnection()) {
                            ResultSet rsPriceList = dbCon.csExecuteQuery(conAux, "SELECT p.purchase_price, p.sales_price, p.whole_sale_price, p.comment, mrp FROM tbl_price_list "
                                    + "AS p WHERE p_id = '" + productId + "'");
                            if (rsPriceList.next()) {
                                // Price column chosen by invoice type: retail uses sales_price,
                                // "comment" uses the comment price, and any other type uses
                                // whole_sale_price. The comment and MRP labels are filled whatever
                                // the type.
                                if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("retail"))) {
                                    txtPrice.setText(formatter.getAmtVal(rsPriceList.getDouble("sales_price")).toPlainString());
                                } else if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("comment"))) {
                                    txtPrice.setText(formatter.getAmtVal(rsPriceList.getDouble("comment")).toPlainString());
                                } else {
                                    txtPrice.setText(formatter.getAmtVal(rsPriceList.getDouble("whole_sale_price")).toPlainString());
                                }
                                lblComment.setText(formatter.getAmtVal(rsPriceList.getDouble("comment")).toPlainString());
                                lblMrpPrice.setText(formatter.getAmtVal(rsPriceList.getDouble("mrp")).toPlainString());
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }

                        // Get weighted average purchase price from stock where product and batch nos are matching
                        try (Connection conAux = dbCon.getConnection()) {
                            // Weighted average cost for this product and batch: total balance
                            // divided by total quantity when both are positive (balance 1000 over
                            // quantity 40 gives 25). When only the balance is positive, the
                            // balance itself is used. Otherwise it falls back to the newest
                            // positive pur_price for the batch, taking the highest id first and
                            // then the latest date.
                            ResultSet rsAvgPurchase = dbCon.csExecuteQuery(conAux, "SELECT "
                                    + "CASE WHEN SIGN(SUM(balance)) > 0 AND SIGN(SUM(quantity)) > 0 THEN SUM(balance) / SUM(quantity) "
                                    + "WHEN 1 * SIGN(SUM(balance)) > 0 THEN 1 * SUM(balance) "
                                    + "ELSE (SELECT pur_price FROM tbl_stock WHERE product_id = '" + productId + "' AND batch_no = " + sql.getPString(txtBatchNo) + " AND pur_price > 0 ORDER BY id DESC, date DESC LIMIT 1) END "
                                    + "AS pur_price FROM tbl_stock WHERE product_id = '" + productId + "' AND batch_no = " + sql.getPString(txtBatchNo));
                            if (rsAvgPurchase.next()) {
                                lblAvgPurchasePrice.setText(formatter.getAmtVal(rsAvgPurchase.getDouble("pur_price")).toPlainString());
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
            // Purchase price is taken from the price list entry for this product and batch.
            // Failing that, it comes from the latest stock row of type Opening Stock, Purchase or
            // Stock In that has a pur_price, newest date first.
            try (Connection conAux = dbCon.getConnection()) {
                ResultSet rs2 = dbCon.csExecuteQuery(conAux, "SELECT p.purchase_price FROM tbl_price_list as p WHERE p.p_id = '" + productId + "' and p.batch_no = " + sql.getPString(txtBatchNo));
                if (rs2.next()) {
                    lblPurchasePrice.setText(formatter.getAmtVal(rs2.getDouble("purchase_price")).toPlainString());
                } else {
                    ResultSet rsPurPrice = dbCon.csExecuteQuery(conAux, "SELECT pur_price FROM tbl_stock AS s WHERE product_id = '" + productId + "' AND "
                            + "STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') AND pur_price IS NOT Null ORDER BY Date DESC, ID DESC LIMIT 1");
                    if (rsPurPrice.next()) {
                        lblPurchasePrice.setText(formatter.getAmtVal(rsPurPrice.getDouble("pur_price")).toPlainString());
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            // All three finals hold the same product id and are handed to the size listener as
            // separate arguments.
            final int productIdForSize = productId;
            final int productIdForSizeAux = productId;
            final int productIdForSizeAux2 = productId;
            // A size change runs the size handler with the row's controls and product id.
            txtSize.textProperty().addListener((observable, oldValue, newValue) -> updatePriceOnSizeChange(retVal,
                    txtSize, productIdForSize, sql, txtBatchNo, lblAvailable, formatter, txtQuantity, txtBonusQty,
                    lblPurchasePrice, txtPrice, lblComment, lblMrpPrice, productIdForSizeAux, productIdForSizeAux2,
                    lblAvgPurchasePrice, observable, oldValue, newValue));
            // A unit change runs the unit handler with the size field and product id.
            cbxUom.valueProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> loadProductSize(sql,
                    cbxUom, productIdForSize, txtSize, observable, oldValue, newValue));

            final String uomColumn;
            // This stays empty when the settings table has no row, and then the base unit column
            // is used.
            String billingDefaultUOM = "";
            try (Connection con = dbCon.getConnection()) {
                ResultSet rsSetting = dbCon.csExecuteQuery(con, "SELECT billing_default_uom FROM tbl_setting");
                if (rsSetting.next()) {
                    billingDefaultUOM = rsSetting.getString("billing_default_uom");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // The setting string must match exactly. For the mixed setting, retail invoices use
            // the secondary unit column and every other invoice type uses the base unit.
            if ("Retail (Sec Unit), Wholesale (Base Unit)".equals(billingDefaultUOM)) {
                // getSelectedItem is called without a null check here, unlike the Objects.equals
                // comparisons above.
                if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("retail"))) {
                    uomColumn = "sec_unit";
                } else {
                    uomColumn = "uom";
                }
            } else if ("Secondary Unit".equals(billingDefaultUOM)) {
                uomColumn = "sec_unit";
            } else {
                uomColumn = "uom";
            }
            try (Connection con = dbCon.getConnection()) {
                ResultSet rsUom = dbCon.csExecuteQuery(con,
                        "SELECT category_name FROM tbl_product AS p LEFT JOIN tbl_uom AS u ON u.id = p." + uomColumn + " WHERE id = " + productId);
                if (rsUom.next()) {
                    cbxUom.setValue(rsUom.getString("category_name"));
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Focus change on the element
            fn.switchFocus(tblInvoice, txtBarcode, null, txtQuantity, txtBonusQty, txtBatchNo, txtPrice, txtQuantity, txtTax, txtTaxInRs, txtDiscount, txtDiscountInRs);
            // This is the table's own item list, so adding to it shows the row at once. Setting it
            // back on the table below hands over the same list.
            ObservableList<InvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            // The AtomicReference records the available quantity read when the row is built,
            // separate from the label that listeners may change later.
            sel.add(new InvoiceModel(productId, lblBarcode, pctCode, lblItemName, category, txtSize, txtBatchNo, txtQuantity, txtBonusQty,
                    lblAvailable, new AtomicReference<>(retVal.getValueDouble(lblAvailable)), lblAvgPurchasePrice, lblPurchasePrice,
                    txtPrice, txtTax, txtTaxInRs, txtDiscount, txtDiscountInRs, lblTotal, lblComment, lblMrpPrice, lblLocation, btnDelete, saleType, description, sroScheduleNo, cbxUom, sroItemSerialNo));
            tblInvoice.setItems(sel);

            // Field Validations
            InputRestrict input = new InputRestrict();
            input.setFloatingPointValidation(txtQuantity);
            input.setFloatingPointValidation(txtBonusQty);
            input.setFloatingPointValidation(txtPrice);
            input.setFloatingPointValidation(txtTax);
            input.setFloatingPointValidation(txtDiscount);
            input.setFloatingPointValidation(txtDiscountInRs);
            // Size accepts numeric key input only, while quantity, bonus, price, tax and both
            // discount fields take floating point values.
            txtSize.addEventFilter(KeyEvent.KEY_TYPED, input.numeric_validation());

            //<editor-fold defaultstate="collapsed" desc="Run Time Listeners">
            final int productIdFinal = productId;
            // A final copy of the product's sale type, passed to the listeners that recompute the
            // total.
            final String rowSaleType = saleType;
            // Quantity text listener
            txtQuantity.textProperty().addListener((observable, oldValue1, newValue1) -> checkQtyAvailable(retVal,
                    txtQuantity, txtBonusQty, lblAvailable, formatter, txtPrice, rowSaleType, lblMrpPrice, txtTax,
                    txtTaxInRs, txtDiscountInRs, txtDiscount, lblTotal, observable, oldValue1, newValue1));

            // Bonus quantity text listener
            txtBonusQty.textProperty().addListener((ChangeListener<? super String>) (observable, oldValue1, newValue1) -> checkBonusQtyAvailable(retVal,
                    txtBonusQty, txtQuantity, lblAvailable, formatter, observable, oldValue1, newValue1));
            // Set Default quantity
            if (!lblAvailable.getText().isEmpty()) {
                txtQuantity.setText(String.valueOf(1));
            }
            // The loop rewrites both text fields on every pass, so only the last pass counts. The
            // total is the sum of all row totals without decimals, and the after-charges figure
            // adds the charges field to it.
            double totalAmount = 0;
            ObservableList<InvoiceModel> sel1 = tblInvoice.getSelectionModel().getTableView().getItems();
            for (InvoiceModel invoiceModel : sel1) {
                totalAmount += retVal.getValueDouble(invoiceModel.getClmTotal());
                txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmount).toPlainString());
                txtAfterCharges.setText(formatter.getValWithoutDecimal((totalAmount) + retVal.getValueDouble(txtCharges)).toPlainString());
            }
            // Price text listener
            txtPrice.textProperty().addListener((ChangeListener<? super String>) (observable, oldValue1, newValue1) -> applyRowTaxAndTotal(retVal,
                    txtQuantity, txtPrice, rowSaleType, lblMrpPrice, txtTax, txtTaxInRs, formatter, txtDiscountInRs,
                    txtDiscount, lblTotal, observable, oldValue1, newValue1));

            // mrp Price text listener
            lblMrpPrice.textProperty().addListener((ChangeListener<? super String>) (observable, oldValue1, newValue1) -> applyRowTaxAndTotalAgain(retVal,
                    txtQuantity, txtPrice, rowSaleType, lblMrpPrice, txtTax, txtTaxInRs, formatter, txtDiscountInRs,
                    txtDiscount, lblTotal, observable, oldValue1, newValue1));

            // Tax text listener
            txtTax.textProperty().addListener((ChangeListener<? super String>) (observable, oldValue1, newValue1) -> onRowTaxChanged(retVal,
                    txtTax, txtQuantity, txtPrice, rowSaleType, lblMrpPrice, txtTaxInRs, formatter, txtDiscountInRs,
                    txtDiscount, lblTotal, observable, oldValue1, newValue1));

            // discount text listener
            txtDiscount.textProperty().addListener((ChangeListener<? super String>) (observable, oldValue1, newValue1) -> onRowDiscountChanged(retVal,
                    txtDiscount, txtDiscountInRs, txtQuantity, txtPrice, rowSaleType, lblMrpPrice, txtTax, lblTotal,
                    formatter, observable, oldValue1, newValue1));

            // discountInRs text listener
            txtDiscountInRs.textProperty().addListener((ChangeListener<? super String>) (observable, oldValue1, newValue1) -> updateRowTotalFromDiscountInRs(txtDiscountInRs,
                    txtDiscount, retVal, txtQuantity, txtPrice, rowSaleType, lblMrpPrice, txtTax, lblTotal, formatter,
                    observable, oldValue1, newValue1));

            // Charges text listener
            txtCharges.textProperty().addListener((ChangeListener<? super String>) (observable, oldValue1, newValue1) -> updateAfterCharges(formatter,
                    retVal, observable, oldValue1, newValue1));

            // Total change listener
            lblTotal.textProperty().addListener((observable, oldValue1, newValue1) -> recalcTotalsFromTable(retVal,
                    formatter, observable, oldValue1, newValue1));

            // The delete icon runs the row delete handler, which receives the shared helpers.
            btnDelete.setOnMouseClicked(event -> removeSelectedRowAndRecalc(retVal, formatter, event));

            // Removes the selected row and recomputes the totals from the rows left. Once the
            // table is empty, total, after-charges and payable are cleared instead of showing 0.
            fn.deleteTableRow(tblInvoice, () -> {
                int selRow = tblInvoice.getSelectionModel().getSelectedIndex();
                if (selRow < 0) {
                    return;
                }
                tblInvoice.getItems().remove(selRow);
                double totalAmount2 = 0;
                int size = tblInvoice.getItems().size();
                for (int i1 = 0; i1 < size; i1++) {
                    InvoiceModel invoiceModel = tblInvoice.getItems().get(i1);
                    totalAmount2 += retVal.getValueDouble(invoiceModel.getClmTotal());
                }
                txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmount2).toPlainString());
                txtAfterCharges.setText(formatter.getValWithoutDecimal(totalAmount2 + retVal.getValueDouble(txtCharges)).toPlainString());
                if (tblInvoice.getItems().isEmpty()) {
                    txtTotalAmount.clear();
                    txtAfterCharges.clear();
                    txtPayable.clear();
                }
            });

            //</editor-fold>
            //<editor-fold defaultstate="collapsed" desc="Focus go To Table When Item is added">
            tblInvoice.getItems().addListener((ListChangeListener<InvoiceModel>) c -> {
                // Only the first change in the batch is checked. Any time rows are added, the view
                // scrolls to the last row.
                c.next();
                if (c.wasAdded()) {
                    int size = tblInvoice.getItems().size();
                    if (size > 0) {
                        tblInvoice.scrollTo(size - 1);
                    }
                }
            });
            //</editor-fold>
            //<editor-fold defaultstate="collapsed" desc="Focus On Table Text Fields Click">
            fn.focusChangeOnTextFieldClick(txtBatchNo, tblInvoice, "getClmBatchNo");
            fn.focusChangeOnTextFieldClick(txtQuantity, tblInvoice, "getClmQty");
            fn.focusChangeOnTextFieldClick(txtBonusQty, tblInvoice, "getClmBonusQty");
            fn.focusChangeOnTextFieldClick(txtPrice, tblInvoice, "getClmPrice");
            fn.focusChangeOnTextFieldClick(txtTax, tblInvoice, "getClmTax");
            fn.focusChangeOnTextFieldClick(txtDiscountInRs, tblInvoice, "getClmDiscountInRs");
            fn.focusChangeOnTextFieldClick(txtDiscount, tblInvoice, "getClmDiscount");
            //</editor-fold>
            //<editor-fold defaultstate="collapsed" desc="Display Fields On Tables">
            clmNo.setCellFactory(new LineNumbersCellFactory<>());
            clmItemName.setCellValueFactory(new PropertyValueFactory<>("clmProduct"));
            clmSize.setCellValueFactory(new PropertyValueFactory<>("clmSize"));
            clmUom.setCellValueFactory(new PropertyValueFactory<>("clmUom"));
            clmBatchNo.setCellValueFactory(new PropertyValueFactory<>("clmBatchNo"));
            clmQuantity.setCellValueFactory(new PropertyValueFactory<>("clmQty"));
            clmBonusQty.setCellValueFactory(new PropertyValueFactory<>("clmBonusQty"));
            clmPrice.setCellValueFactory(new PropertyValueFactory<>("clmPrice"));
            clmTotal.setCellValueFactory(new PropertyValueFactory<>("clmTotal"));
            clmSelectRecord.setCellValueFactory(new PropertyValueFactory<>("clmSelectRecord"));
            // The purchase price column shows either the weighted average cost or the last
            // purchase price, depending on isAvgPurPrice.
            if (isAvgPurPrice) {
                clmPurchasePrice.setCellValueFactory(new PropertyValueFactory<>("clmAvgPurchasePrice"));
            } else {
                clmPurchasePrice.setCellValueFactory(new PropertyValueFactory<>("clmPurchasePrice"));
            }
            clmComment.setCellValueFactory(new PropertyValueFactory<>("comment"));
            clmLocation.setCellValueFactory(new PropertyValueFactory<>("clmLocation"));
            clmQuantityAvailable.setCellValueFactory(new PropertyValueFactory<>("clmQuantityAvailable"));
            clmTax.setCellValueFactory(new PropertyValueFactory<>("clmTax"));
            clmTaxInRs.setCellValueFactory(new PropertyValueFactory<>("clmTaxInRs"));
            clmDiscount.setCellValueFactory(new PropertyValueFactory<>("clmDiscount"));
            clmDiscountInRs.setCellValueFactory(new PropertyValueFactory<>("clmDiscountInRs"));
            //</editor-fold>

            if (productIsBatchWise(productId)) {
                try (Connection con = dbCon.getConnection()) {
                    final int finalProductId = productId;
                    final Ref ref = new Ref();
                    final ArrayList<AnchorPane> list = new ArrayList<>();
                    // Suggestions list only non-empty batch numbers whose total stock is positive,
                    // each shown with its quantity.
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(batch_no), SUM(quantity) as qty FROM tbl_stock as s WHERE product_id = '" + productId + "' AND batch_no != '' GROUP BY batch_no HAVING SUM(quantity) > 0");
                    while (rs.next()) {
                        Text lblBatchNo = new Text(rs.getString("batch_no"));
                        Text lblQty = new Text("[Qty " + formatter.getQtyVal(rs.getDouble("qty")).toPlainString() + "]");
                        list.add(sql.getListItem(lblBatchNo, lblQty));
                    }
                    // The listener is tied to whether the batch field is actually on screen, so
                    // the popup held in ref can be set up only once the row is rendered.
                    TreeShowing.treeShowing(txtBatchNo).addListener((observable, oldValue, newValue) -> setupBatchNoAutoList(ref,
                            sql, txtBatchNo, list, productIdFinal, lblItemName, lblAvailable, txtQuantity, txtBonusQty,
                            txtPrice, lblTotal, lblAvgPurchasePrice, txtSize, lblComment, lblMrpPrice, finalProductId,
                            lblPurchasePrice, formatter, retVal, observable, oldValue, newValue));
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }

        }

    }

    /**
     * Returns true if tbl_stock has any row for this product and batch; a query error is logged
     * and gives false, the same as no match.
     */
    private boolean productWithBatchExistsInDb(int productId, String batch) {
        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs3 = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_stock as s WHERE product_id = '" + productId + "' AND batch_no = " + sql.getPString(batch));
            if (rs3.next()) {
                return true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /**
     * Checks an entered batch, then fills its available quantity, sale price, comment price, MRP
     * and average purchase price. A batch already on the invoice is checked before the database,
     * so a duplicate is rejected without a query.
     */
    private void calcBatchWiseProduct(int productId, Label lblItemName, TextField txtBatchNo, Label lblAvailable, TextField txtQuantity, TextField txtBonusQty, TextField txtPrice, Label lblTotal, Label lblAvgPurchasePrice, TextField txtSize, Label lblComment, Label lblMrpPrice) {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        ReturnValue rv = new ReturnValue();
        String item = lblItemName.getText();
        String batch = txtBatchNo.getText();
        // Duplicate and unknown batches both clear the batch, quantity, bonus, price and total
        // fields, so no row keeps a half-filled batch.
        if (productWithBatchExists(item, txtBatchNo)) {
            if ("English".equals(model.getLanguageName())) {
                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Same Batch No cannot be added again.");
            } else {
                alerts.showErrorAlertUrdu("", "\u0627\u06cc\u06a9 \u06c1\u06cc \u0628\u06cc\u0686 \u0646\u0645\u0628\u0631 \u062f\u0648\u0628\u0627\u0631\u06c1 \u0634\u0627\u0645\u0644 \u0646\u06c1\u06cc\u06ba \u06a9\u0631 \u0633\u06a9\u062a\u06d2 \u06c1\u06cc\u06ba\u06d4");
            }
            txtBatchNo.clear();
            lblAvailable.setText("");
            txtQuantity.clear();
            txtBonusQty.clear();
            txtPrice.clear();
            lblAvgPurchasePrice.setText("");
            lblTotal.setText("");
        } else if (productWithBatchExistsInDb(productId, batch) == false) {
            if ("English".equals(model.getLanguageName())) {
                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Batch No with this product does not exists.");
            } else {
                alerts.showErrorAlertUrdu("", "\u0627\u0633 \u067e\u0631\u0648\u0688\u06a9\u0679 \u06a9\u06d2 \u0633\u0627\u062a\u06be \u0628\u06cc\u0686 \u0645\u0648\u062c\u0648\u062f \u0646\u06c1\u06cc\u06ba \u06c1\u06d2\u06d4");
            }
            txtBatchNo.clear();
            lblAvailable.setText("");
            txtQuantity.clear();
            txtBonusQty.clear();
            txtPrice.clear();
            lblAvgPurchasePrice.setText("");
            lblTotal.setText("");
        } else {
            try (Connection con = dbCon.getConnection()) {
                // Rows with an empty batch_no are left out. The sum includes the sign of each row,
                // so stock out lowers the available figure.
                ResultSet rs3 = dbCon.csExecuteQuery(con, "SELECT SUM(quantity) AS qty FROM tbl_stock as s WHERE product_id = '" + productId + "' AND batch_no != '' AND batch_no = " + sql.getPString(txtBatchNo));
                // An aggregate query returns one row, so this loop body runs at most once.
                while (rs3.next()) {
                    if (rs3.getDouble("qty") > 0) {
                        // Available stock is shown in units of the entered size, e.g. 120 pieces
                        // with size 12 shows 10.
                        lblAvailable.setText((formatter.getQtyVal(rs3.getDouble("qty") / rv.getValueDouble(txtSize))).toPlainString());
                        try (Connection con1 = dbCon.getConnection()) {
                            ResultSet rs4 = dbCon.csExecuteQuery(con1, "SELECT p.purchase_price, p.sales_price, p.whole_sale_price, p.comment, p.mrp FROM tbl_price_list AS p WHERE p_id = '" + productId + "' AND batch_no = " + sql.getPString(txtBatchNo));
                            if (rs4.next()) {
                                // The price column depends on the invoice type: retail uses
                                // sales_price, comment uses the comment column, and every other
                                // type uses whole_sale_price. Each price is multiplied by size,
                                // e.g. 5.00 with size 12 gives 60.00.
                                if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("retail"))) {
                                    txtPrice.setText(formatter.getAmtVal(rs4.getDouble("sales_price") * rv.getValueDouble(txtSize)).toPlainString());
                                } else if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("comment"))) {
                                    txtPrice.setText(formatter.getAmtVal(rs4.getDouble("comment") * rv.getValueDouble(txtSize)).toPlainString());
                                } else {
                                    txtPrice.setText(formatter.getAmtVal(rs4.getDouble("whole_sale_price") * rv.getValueDouble(txtSize)).toPlainString());
                                }
                                lblComment.setText(formatter.getAmtVal(rs4.getDouble("comment") * rv.getValueDouble(txtSize)).toPlainString());
                                lblMrpPrice.setText(formatter.getAmtVal(rs4.getDouble("mrp") * rv.getValueDouble(txtSize)).toPlainString());
                            } else {
                                // No price for this batch: fall back to the latest stock entry's prices
                                try (Connection con2 = dbCon.getConnection()) {
                                    // This fallback ignores the batch. It takes the newest
                                    // incoming stock row (Opening Stock, Purchase or Stock In) by
                                    // date and then id. If that row has no price-list match, the
                                    // LEFT JOIN gives nulls, which getDouble reads as 0.
                                    ResultSet rs5 = dbCon.csExecuteQuery(con2, "SELECT pl.sales_price, pl.whole_sale_price, pl.comment, pl.mrp FROM tbl_stock as s LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id WHERE product_id = '" + productId + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                                    if (rs5.next()) {
                                        if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("retail"))) {
                                            txtPrice.setText(formatter.getAmtVal(rs5.getDouble("sales_price") * rv.getValueDouble(txtSize)).toPlainString());
                                        } else if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("comment"))) {
                                            txtPrice.setText(formatter.getAmtVal(rs5.getDouble("comment") * rv.getValueDouble(txtSize)).toPlainString());
                                        } else {
                                            txtPrice.setText(formatter.getAmtVal(rs5.getDouble("whole_sale_price") * rv.getValueDouble(txtSize)).toPlainString());
                                        }
                                        lblComment.setText(formatter.getAmtVal(rs5.getDouble("comment") * rv.getValueDouble(txtSize)).toPlainString());
                                        lblMrpPrice.setText(formatter.getAmtVal(rs5.getDouble("mrp") * rv.getValueDouble(txtSize)).toPlainString());
                                    }
                                } catch (SQLException ex) {
                                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                        try (Connection con1 = dbCon.getConnection()) {
                            // Average purchase price for the batch. When both the balance and
                            // quantity sums are positive it is balance / quantity, e.g. 1200 / 100
                            // = 12. When only the balance is positive it is the balance itself.
                            // Otherwise it is the latest positive pur_price recorded for the
                            // batch.
                            ResultSet rs5 = dbCon.csExecuteQuery(con1, "SELECT CASE WHEN SIGN(SUM(balance)) > 0 AND SIGN(SUM(quantity)) > 0 THEN SUM(balance) / SUM(quantity) WHEN 1 * SIGN(SUM(balance)) > 0 THEN 1 * SUM(balance) "
                                    + "ELSE (SELECT pur_price FROM tbl_stock WHERE product_id = '" + productId + "' AND batch_no = " + sql.getPString(txtBatchNo) + " AND pur_price > 0 ORDER BY id DESC, date DESC LIMIT 1) END AS pur_price "
                                    + "FROM tbl_stock WHERE product_id = '" + productId + "' AND batch_no = " + sql.getPString(txtBatchNo));
                            if (rs5.next()) {
                                // Scaled by size like the sale prices, so every label uses the
                                // same unit.
                                lblAvgPurchasePrice.setText(formatter.getAmtVal(rs5.getDouble("pur_price") * rv.getValueDouble(txtSize)).toPlainString());
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    } else {
                        // A batch whose summed quantity is zero or negative cannot be sold.
                        alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("zero_qty_available"));
                        txtBatchNo.clear();
                        lblAvailable.setText("");
                        txtQuantity.clear();
                        txtPrice.clear();
                        lblAvgPurchasePrice.setText("");
                        lblTotal.setText("");
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    private void otherVariableAction() {
        bankAutoFill();
        descriptionAutoFill();
        salesmanAutoFill();
        customerAutoFill();
        Func fn = new Func(model);
        fn.showDateOnClicked(dpkDate);
        SQL sql = new SQL(model);
        sql.configDatePicker(dpkDate);
        // The invoice date starts as today.
        dpkDate.setValue(LocalDate.now());
        productAndBarcodeAutofill();
        cboInvoiceOn.setOnAction(event -> onInvoiceOnChanged(event));
        // These totals are computed by the listeners below, so they are read-only and skipped by
        // Tab.
        txtTotalAmount.setEditable(false);
        txtAfterCharges.setEditable(false);
        txtPayable.setEditable(false);
        txtTotalBalance.setEditable(false);
        txtTotalAmount.setFocusTraversable(false);
        txtAfterCharges.setFocusTraversable(false);
        txtPayable.setFocusTraversable(false);
        txtTotalBalance.setFocusTraversable(false);
        InputRestrict input = new InputRestrict();
        // Only floating-point input is accepted in the amount fields that feed the listeners.
        input.setFloatingPointValidation(txtCharges);
        input.setFloatingPointValidation(txtDiscountInPercentage);
        input.setFloatingPointValidation(txtDiscount);
        input.setFloatingPointValidation(txtTax);
        input.setFloatingPointValidation(txtPaidAmount);
        ReturnValue rv = new ReturnValue();
        Formatter formatter = new Formatter();
        // Each change to an amount field recalculates the values that depend on it.
        txtAfterCharges.textProperty().addListener((observable, oldValue, newValue) -> updatePayableFromAmounts(rv, formatter, observable, oldValue, newValue));
        txtDiscountInPercentage.textProperty().addListener((observable, oldValue, newValue) -> onDiscountInPercentageChanged(rv, formatter, observable, oldValue, newValue));
        txtDiscount.textProperty().addListener((observable, oldValue, newValue) -> onDiscountChanged(rv, formatter, observable, oldValue, newValue));
        txtTax.textProperty().addListener((observable, oldValue, newValue) -> recalcPayableOnPercentDiscount(rv, formatter, observable, oldValue, newValue));
        txtPayable.textProperty().addListener((observable, oldValue, newValue) -> updatePaidAmountAndBalance(formatter, rv, observable, oldValue, newValue));
        txtPaidAmount.textProperty().addListener((observable, oldValue, newValue) -> updateTotalBalance(formatter, rv, observable, oldValue, newValue));
        // Changing the invoice type re-runs its handler, since the price column depends on the
        // type.
        cboInvoiceType.valueProperty().addListener((observable, oldValue, newValue) -> invoiceTypeChanged(sql, formatter, rv, observable, oldValue, newValue));
        btnAltProduct.setOnAction(event -> openAltProductAction(event));
        btnAddCustomer.setOnAction(event -> openCustomerAction(sql, formatter, event));
    }

    private void checkProductAvailQty() {
        String text = txtBarcode.getText();
        // A scanned value may hold several segments; the last one is kept
        String[] textParts = text.split("\u02d1");
        for (String textPart : textParts) {
            txtBarcode.setText(textPart);
        }
        // Both failure paths clear the barcode field, so the next scan starts empty.
        if (productExists()) {
            if (productQuantityAvailable() > 0) {
                textFieldInsideTable(txtBarcode.getText());
                txtBarcode.clear();
            } else {
                txtBarcode.clear();
                alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("zero_qty_available"));
            }
        } else {
            txtBarcode.clear();
            alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("is_product_not_exit"));
        }
        // Deferred to run after the current event, so the last row is selected after any row just
        // added. It runs on every path, including failed lookups.
        Platform.runLater(() -> {
            tblInvoice.getSelectionModel().selectLast();
            ObservableList<InvoiceModel> selected = tblInvoice.getSelectionModel().getSelectedItems();
            for (InvoiceModel model : selected) {
                // Only batch-wise products move focus to the quantity cell of the selected row.
                if (productIsBatchWise(model.getProductId())) {
                    model.getClmQty().requestFocus();
                }
            }
        });
    }

    /**
     * In batch search mode, this first swaps the batch text for the product's barcode. It then
     * reports whether that barcode exists in tbl_product.
     */
    private boolean productExists() {
        SQL sql = new SQL(model);
        if (Objects.equals(cboSearchByType.getSelectionModel().getSelectedItem(), hTrans.trans("batch_no"))) {
            // Searching by batch: remember the batch and swap in the product's barcode
            String qry = "SELECT p.barcode FROM tbl_product AS p LEFT JOIN tbl_stock AS s ON p.id = s.product_id WHERE s.batch_no =" + sql.getPString(txtBarcode);
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, qry);
                if (rs.next()) {
                    batchNo = txtBarcode.getText();
                    txtBarcode.setText(rs.getString("barcode"));
                }
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
        String qry = "SELECT null FROM tbl_product WHERE barcode =" + sql.getPString(txtBarcode);
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            if (rs.next()) {
                return true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /**
     * Sums stock for the barcode now in the field; no row or a query error gives 0. In batch
     * search mode it relies on productExists having run first to set batchNo and swap in the
     * barcode.
     */
    private double productQuantityAvailable() {
        SQL sql = new SQL(model);
        double quantity = 0;
        String qry = "SELECT SUM(quantity) AS qty FROM tbl_stock AS s INNER JOIN tbl_product AS p ON s.product_id = p.id WHERE barcode =" + sql.getPString(txtBarcode);
        if (Objects.equals(cboSearchByType.getSelectionModel().getSelectedItem(), hTrans.trans("batch_no"))) {
            qry += "AND batch_no=" + sql.getPString(batchNo);
        }
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            if (rs.next()) {
                quantity = rs.getDouble("qty");
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return quantity;
    }

    private boolean productIsBatchWise(int productId) {
        // Only an exact product_type of 'Batch wise' counts; any other value means the product is
        // not batch-wise.
        String qry = "SELECT null FROM tbl_product WHERE id = '" + productId + "' AND product_type = 'Batch wise'";
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            if (rs.next()) {
                return true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /**
     * Validation for a memorized invoice. Unlike isNotFieldsEmpty, it does not require a paid
     * amount, salesman, customer or description. Missing items are listed with running numbers,
     * e.g. "1. <prompt>", and the method returns true only when the list is empty.
     */
    private boolean isNotFieldsEmptyMemorized() {
        if (dpkDate.getValue() != null
                && cboInvoiceOn.getSelectionModel().getSelectedItem() != null
                && !txtBank.getText().isEmpty()
                && !tblInvoice.getItems().isEmpty()
                && tblInvoice.getItems().isEmpty()) {
            return true;
        } else {
            String message = "";
            int num = 0;
            if (dpkDate.getValue() == null) {
                num += 1;
                message += num + ". " + dpkDate.getPromptText() + "\n";
            }
            if (cboInvoiceOn.getSelectionModel().getSelectedItem() == null) {
                num += 1;
                message += num + ". " + cboInvoiceOn.getPromptText() + "\n";
            }
            // A bank is required only when the invoice is on bank.
            if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("bank")) && txtBank.getText().isEmpty()) {
                num += 1;
                message += num + ". " + txtBank.getPromptText() + "\n";
            }
            if (tblInvoice.getItems().isEmpty()) {
                num += 1;
                message += num + ". " + hTrans.trans("at_least_one_product") + "\n";
            } else {
                Pair<Integer, String> pair;
                pair = isTableViewNotFieldsEmpty(num);
                message += pair.getValue();
            }
            if (message.isEmpty()) {
                return true;
            } else {
                // Asterisks are removed from the prompts so required-field markers do not show in
                // the alert.
                alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
            }
        }
        return false;
    }

    /**
     * Full validation before saving. It collects every missing item into one numbered message
     * instead of stopping at the first.
     */
    private boolean isNotFieldsEmpty() {
        if (dpkDate.getValue() != null
                && cboInvoiceOn.getSelectionModel().getSelectedItem() != null
                && !txtBank.getText().isEmpty()
                && !tblInvoice.getItems().isEmpty()
                && tblInvoice.getItems().isEmpty()
                && !txtPaidAmount.getText().isEmpty()
                && !txtSalesMan.getText().isEmpty()
                && !txtCustomerName.getText().isEmpty()
                && !txtDescription.getText().isEmpty()) {
            return true;
        } else {
            String message = "";
            int num = 0;
            if (dpkDate.getValue() == null) {
                num += 1;
                message += num + ". " + dpkDate.getPromptText() + "\n";
            }
            if (cboInvoiceOn.getSelectionModel().getSelectedItem() == null) {
                num += 1;
                message += num + ". " + cboInvoiceOn.getPromptText() + "\n";
            }
            if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("bank")) && txtBank.getText().isEmpty()) {
                num += 1;
                message += num + ". " + txtBank.getPromptText() + "\n";
            }
            // A salesman is reported as missing only when the field is empty and also disabled.
            if (txtSalesMan.getText().isEmpty() && txtSalesMan.isDisable()) {
                num += 1;
                message += num + ". " + hTrans.trans("sales_man") + "\n";
            }
            // Narcotics items need a description and a customer
            for (InvoiceModel invoiceModel : tblInvoice.getItems()) {
                // The check stops at the first matching row, so each missing field is listed once
                // however many such items the invoice holds. The category text is compared exactly
                // as written.
                if (invoiceModel.getClmCategory().equals("NORCOTICS")) {
                    if (txtDescription.getText().isEmpty()) {
                        num += 1;
                        message += num + ". " + txtDescription.getPromptText() + "\n";
                    }
                    if (txtCustomerName.getText().isEmpty()) {
                        num += 1;
                        message += num + ". " + txtCustomerName.getPromptText() + "\n";
                    }
                    break;
                }
            }
            if (tblInvoice.getItems().isEmpty()) {
                num += 1;
                message += num + ". " + hTrans.trans("at_least_one_product") + "\n";
            } else {
                Pair<Integer, String> pair;
                pair = isTableViewNotFieldsEmpty(num);
                // The counter from the table check is carried forward, so later items continue the
                // same numbering.
                num = pair.getKey();
                message += pair.getValue();
            }
            if (txtPaidAmount.getText().isEmpty()) {
                num += 1;
                message += num + ". " + txtPaidAmount.getPromptText() + "\n";
            }
            if (message.isEmpty()) {
                return true;
            } else {
                alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
            }
        }
        return false;
    }
    
    // Lists the empty required cells of the first incomplete row, numbered on from num.
    private Pair<Integer, String> isTableViewNotFieldsEmpty(int num) {
        String message = "";
        ObservableList<InvoiceModel> sel
                = tblInvoice.getSelectionModel().getTableView().getItems();
        int rows = sel.size();
        for (int j = 0; j < rows; j++) {
            InvoiceModel mdl = sel.get(j);
            // A row with its batch field disabled needs no batch number, so only unit, quantity
            // and price are checked for it.
            if (!mdl.getClmBatchNo().isDisable()) {
                if (mdl.getClmUom().getSelectionModel().getSelectedItem() == null
                        || mdl.getClmBatchNo().getText().trim().isEmpty()
                        || mdl.getClmQty().getText().isEmpty()
                        || mdl.getClmPrice().getText().isEmpty()) {
                    if (mdl.getClmUom().getSelectionModel().getSelectedItem() == null) {
                        num = num + 1;
                        message = message + num + ". " + clmUom.getText() + "\n";
                    }
                    if (mdl.getClmBatchNo().getText().trim().isEmpty()) {
                        num = num + 1;
                        message = message + num + ". " + clmBatchNo.getText() + "\n";
                    }
                    if (mdl.getClmQty().getText().isEmpty()) {
                        num = num + 1;
                        message = message + num + ". " + clmQuantity.getText() + "\n";
                    }
                    if (mdl.getClmPrice().getText().isEmpty()) {
                        num = num + 1;
                        message = message + num + ". " + clmPrice.getText() + "\n";
                    }
                    // Only the first incomplete row is listed. Rows after it are not checked until
                    // this one is filled in.
                    break;
                }
            } else if (mdl.getClmUom().getSelectionModel().getSelectedItem() == null
                    || mdl.getClmQty().getText().isEmpty()
                    || mdl.getClmPrice().getText().isEmpty()) {
                if (mdl.getClmUom().getSelectionModel().getSelectedItem() == null) {
                    num = num + 1;
                    message = message + num + ". " + clmUom.getText() + "\n";
                }
                if (mdl.getClmQty().getText().isEmpty()) {
                    num = num + 1;
                    message = message + num + ". " + clmQuantity.getText() + "\n";
                }
                if (mdl.getClmPrice().getText().isEmpty()) {
                    num = num + 1;
                    message = message + num + ". " + clmPrice.getText() + "\n";
                }
                break;
            }
        }
        // The returned count lets the caller keep numbering further messages. For example, with
        // num = 2 and a row missing its unit and price, the message is "3. <unit header>" and "4.
        // <price header>", and 4 is returned.
        return new Pair<>(num, message);
    }

    /**
     * True when the product whose barcode is in txtBarcode is already in the table as a row with
     * its batch field disabled, meaning it is sold without batch numbers.
     */
    private boolean productWithoutBatchExists() {
        int rows = tblInvoice.getItems().size();
        String barcode = txtBarcode.getText();
        for (int i = 0; i < rows; i++) {
            InvoiceModel model = tblInvoice.getItems().get(i);
            String barcode1 = model.getClmBarCode().getText();
            TextField txtBatchNo = model.getClmBatchNo();
            if (barcode.equals(barcode1)
                    && txtBatchNo.isDisable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches on barcode alone and ignores batch.
     */
    private boolean productExistsInTable() {
        String barcode = txtBarcode.getText();
        for (InvoiceModel model : tblInvoice.getItems()) {
            String barcode1 = model.getClmBarCode().getText();
            if (barcode.equals(barcode1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * batchNo must be set before this is called, because it is dereferenced for every row whose
     * barcode matches.
     */
    private boolean productAndBatchExistsInTable() {
        String barcode = txtBarcode.getText();
        for (InvoiceModel model : tblInvoice.getItems()) {
            String barcode1 = model.getClmBarCode().getText();
            String batchNo1 = model.getClmBatchNo().getText();
            if (barcode.equals(barcode1) && batchNo.equals(batchNo1)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Checks whether another row already uses the same product name and the same batch number as
     * txtBatch.
     */
    private boolean productWithBatchExists(String product, TextField txtBatch) {
        int rows = tblInvoice.getItems().size();

        for (int i = 0; i < rows; i++) {
              InvoiceModel model = tblInvoice.getItems().get(i);
            TextField txtBatch1 = model.getClmBatchNo();
            String product1 = model.getClmProduct().getText();
            String batch = model.getClmBatchNo().getText();
            
            // The reference comparison skips the row that owns txtBatch itself, so a row never
            // counts as a duplicate of its own batch number. An empty batch number is never
            // reported as a duplicate.
            if (txtBatch != txtBatch1
                    && !txtBatch.getText().isEmpty()
                    && product.equals(product1) 
                    && txtBatch.getText().equals(batch)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The customer is looked up by the name typed in txtCustomerName.
     */
    private void customerLedger(int invoiceNo) {
        try {
            SQL sql = new SQL(model);
            int customerId = sql.getEntityId("tbl_customer", "name =" + sql.getPString(txtCustomerName));

            PreparedStatement ps = dbCon.prepareStatement(
                    "INSERT INTO tbl_customer_ledger (customer_id, date, description, amount, ids, comment) VALUES (?,?,?,?,?,?)");
            // The selected item is compared with the translated "cash" label, not an English
            // constant, so this works in whichever language the combo box is showing.
            if(Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
                ps.setInt(1, customerId);
                ps.setString(2, dpkDate.getValue().toString());
                ps.setString(3, "Invoice # " + invoiceNo + " (Cash)");
                // txtTotalBalance must hold a number. Float.parseFloat throws
                // NumberFormatException on empty or non-numeric text, and only SQLException is
                // caught here.
                ps.setFloat(4, Float.parseFloat(txtTotalBalance.getText()));
                // The ids value "IC" or "IB" plus the invoice number links this ledger row to the
                // matching cash register or bank statement entry, which use the same prefix.
                ps.setString(5, "IC" + invoiceNo);
                ps.setString(6, txtDescription.getText());
                ps.executeUpdate();
                ps.getConnection().close();
            } else {
                ps.setInt(1, customerId);
                ps.setString(2, dpkDate.getValue().toString());
                ps.setString(3, "Invoice # " + invoiceNo + " (Bank)");
                ps.setFloat(4, Float.parseFloat(txtTotalBalance.getText()));
                ps.setString(5, "IB" + invoiceNo);
                ps.setString(6, txtDescription.getText());
                ps.executeUpdate();
                ps.getConnection().close();
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void cashRegister(int invoiceNo) {
        ReturnValue val = new ReturnValue();
        // The customer name is appended in brackets only when one was entered. For example,
        // invoice 15 for Ali gives "Invoice # 15 [Ali]", and with no name it gives "Invoice # 15".
        String customerName = txtCustomerName.getText().isEmpty() ? "" : " [" + txtCustomerName.getText() + "]";
        try {
            PreparedStatement ps = dbCon.prepareStatement(
                    "INSERT INTO tbl_cash_register(description, payment_in, payment_out, date, ids) VALUES (?,?,?,?,?)");
            ps.setString(1, "Invoice # " + invoiceNo + customerName);
            ps.setDouble(2, val.getValueDouble(txtPaidAmount));
            // A sale only brings money in, so payment_out is always 0.
            ps.setInt(3, 0);
            ps.setString(4, dpkDate.getValue().toString());
            ps.setString(5, "IC" + invoiceNo);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }


    }

    private void bankLedger(int invoiceNo) {
        SQL sql = new SQL(model);
        ReturnValue retVal = new ReturnValue();
        // The bank is resolved from the name in txtBank.
        int bankId = sql.getEntityId("tbl_bank", "bank_name =" + sql.getPString(this.txtBank));

        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_bank_statement(date, ids, bank_name, slip, payment_in, payment_out, description) VALUES (?,?,?,?,?,?,?)");
            ps.setString(1, dpkDate.getValue().toString());
            ps.setString(2, "IB" + invoiceNo);
            // The bank_name column receives the bank's id as text, not its name.
            ps.setString(3, String.valueOf(bankId));
            ps.setString(4, txtSlipNo.getText());
            ps.setDouble(5, retVal.getValueDouble(txtPaidAmount));
            ps.setInt(6, 0);
            ps.setString(7, "Invoice # " + invoiceNo);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private boolean saveInvoice() {

        try {
            SQL sql = new SQL(model);
            // The time is taken once, so the value sent to FBR and the inv_time stored locally are
            // the same.
            Time invTime = Time.valueOf(LocalTime.now());

            int customerId = sql.getEntityId("tbl_customer", "name =" + sql.getPString(txtCustomerName));

            //FBR
            if (fbrIntegrationStatus) {
                invoiceId = sql.getModuleMaxId("tbl_invoice") + 1;
                boolean valid = sendFBRData(invTime, customerId);
                if (!valid) {
                    System.out.println("FBR data sending failed. Stop local save.");
                    return false;
                }
            }


            String salesManID = null;
            String salesMan = null;
            String bankId = null;
            String slipNo = null;

            try (Connection con = dbCon.getConnection()) {
                PreparedStatement psStaff = con.prepareStatement("SELECT id FROM tbl_staff WHERE name = ?");
                psStaff.setString(1, txtSalesMan.getText());
                ResultSet rs1 = psStaff.executeQuery();
                // If the salesman is a known staff member, only the id is stored. If the name is
                // new and not empty, only the name is stored. If the field is empty, both stay
                // null.
                if (rs1.next()) {
                    salesManID = rs1.getString("id");

                } else if (!txtSalesMan.getText().isEmpty()) {
                    salesMan = txtSalesMan.getText();
                    // new sales man
                }
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }
            try (Connection con = dbCon.getConnection()) {
                PreparedStatement psBank = con.prepareStatement("SELECT id FROM tbl_bank WHERE bank_name = ?");
                psBank.setString(1, this.txtBank.getText());
                ResultSet rs2 = psBank.executeQuery();
                // The slip number is kept only when the bank name matches a row. Without a known
                // bank, bank_id and slip_no are both stored as null.
                if (rs2.next()) {
                    bankId = rs2.getString("id");
                    slipNo = txtSlipNo.getText();
                }
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }

            ReturnValue retVal = new ReturnValue();
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_invoice(date, customer, sales_man, sales_man_id, paid, balance, total, items, charges, discount, discount_in_per, payable, invoice_type, invoice_on, inv_note, inv_note_status, inv_receipt_note, bank_id, slip_no, inv_time, tax, inv_description) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            try {
                ObservableList<InvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
                int row_Count = sel.size();
                ps.setString(1, dpkDate.getValue().toString());
                ps.setString(2, String.valueOf(customerId));
                ps.setString(3, salesMan);
                ps.setString(4, salesManID);
                ps.setDouble(5, retVal.getValueDouble(txtPaidAmount));
                ps.setDouble(6, retVal.getValueDouble(txtTotalBalance));
                ps.setDouble(7, retVal.getValueDouble(txtTotalAmount));
                // items holds the number of table rows, not the total quantity sold.
                ps.setString(8, String.valueOf(row_Count));
                ps.setDouble(9, retVal.getValueDouble(txtCharges));
                ps.setDouble(10, retVal.getValueDouble(txtDiscount));
                ps.setDouble(11, retVal.getValueDouble(txtDiscountInPercentage));
                ps.setDouble(12, retVal.getValueDouble(txtPayable));
                // The combo box values are stored in English through transToEng, whatever the
                // display language is.
                ps.setString(13, hTrans.transToEng(retVal.getValInString(cboInvoiceType.getSelectionModel().getSelectedItem())));
                ps.setString(14, hTrans.transToEng(retVal.getValInString(cboInvoiceOn.getSelectionModel().getSelectedItem())));

                if (cbxPrintNote.isSelected()) {
                    ps.setString(15, "");
                    try (Connection con = dbCon.getConnection()) {
                        ResultSet rs = dbCon.csExecuteQuery(con, "SELECT inv_note FROM tbl_setting");
                        if (rs.next()) {
                            ps.setString(15, rs.getString("inv_note"));
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    // With the print note on, the note text comes from tbl_setting and the status
                    // is "Show". With it off, both columns are empty strings.
                    ps.setString(16, "Show");
                } else {
                    ps.setString(15, "");
                    ps.setString(16, "");
                }
                // If tbl_setting has no row or the query fails, the receipt note is stored as an
                // empty string.
                String invReceiptNote = "";
                try (Connection con = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT inv_receipt_note FROM tbl_setting");
                    if (rs.next()) {
                        invReceiptNote = rs.getString("inv_receipt_note");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }
                ps.setString(17, invReceiptNote);
                ps.setString(18, bankId);
                ps.setString(19, slipNo);
                ps.setTime(20, invTime);
                ps.setDouble(21, retVal.getValueDouble(txtTax));
                ps.setString(22, txtDescription.getText());
                ps.executeUpdate();
                ps.getConnection().close();
                // The new invoice id is read back as the table's highest id right after the
                // insert. Callers then pass invoiceId on to the detail, ledger and register
                // writes.
                invoiceId = sql.getModuleMaxId("tbl_invoice");
                return true;

            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }


        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return false;
    }

    /**
     * Rows from startRow to the end of the table are inserted for invoice_Id. Rows before startRow
     * are skipped, so a caller can append only rows that are not yet saved.
     */
    private void saveInvoiceDetails(int invoice_Id, int startRow) {
        ReturnValue retVal = new ReturnValue();
         SQL sql = new SQL(model);

        try {

            PreparedStatement ps = dbCon.prepareStatement(
                    "INSERT INTO tbl_invoice_detail(invoice_id, qty, bonus_qty, price, amt, batch_no, tax, product_id, pur_price, discount, discount_in_amt, uom, packing, mrp) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            ObservableList<InvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            int count = sel.size();
            for (int i = startRow; i < count; i++) {
                InvoiceModel model = sel.get(i);

                // The unit is resolved by its category name, and its id is stored as text in the
                // uom column.
                int uomId = sql.getEntityId("tbl_uom", " category_name = " + sql.getPString(model.getClmUom().getSelectionModel().getSelectedItem()));

                ps.setInt(1, invoice_Id);
                ps.setDouble(2, retVal.getValueDouble(model.getClmQty()));
                ps.setDouble(3, retVal.getValueDouble(model.getClmBonusQty()));
                ps.setDouble(4, retVal.getValueDouble(model.getClmPrice()));
                ps.setDouble(5, retVal.getValueDouble(model.getClmTotal()));
                ps.setString(6, model.getClmBatchNo().getText());
                ps.setDouble(7, retVal.getValueDouble(model.getClmTax()));
                ps.setInt(8, model.getProductId());
                ps.setDouble(9, retVal.getValueDouble(model.getClmAvgPurchasePrice()));
                // A discount of zero or less is stored as NULL rather than 0, in both the
                // percentage and the amount column.
                if (retVal.getValueDouble(model.getClmDiscount()) > 0) {
                    ps.setDouble(10, retVal.getValueDouble(model.getClmDiscount()));
                } else {
                    ps.setNull(10, Types.NULL);
                }
                if (retVal.getValueDouble(model.getClmDiscountInRs()) > 0) {
                    ps.setDouble(11, retVal.getValueDouble(model.getClmDiscountInRs()));
                } else {
                    ps.setNull(11, Types.NULL);
                }
                ps.setString(12, String.valueOf(uomId));
                ps.setInt(13, retVal.getValueInt(model.getClmSize()));
                ps.setDouble(14, retVal.getValueDouble(model.getMrpPrice()));
                ps.addBatch();

            }
            // All rows go out in one batch. If the table has no rows from startRow onward, the
            // batch is empty and nothing is inserted.
            ps.executeBatch();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Deducts every table row from product stock, counting bonus quantity as sold stock.
     */
    private void updateStock() {
        try (Connection con = dbCon.getConnection()) {
            ReturnValue rv = new ReturnValue();
            double productQty = 0;
            ObservableList<InvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            int count = sel.size();
            for (int i = 0; i < count; i++) {
                InvoiceModel model = sel.get(i);
                // The current qty is read first because the update writes an absolute value, not
                // an increment.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT qty FROM tbl_product where id = '" + model.getProductId() + "'");
                if (rs.next()) {
                    productQty = rs.getDouble("qty");
                }
                PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_product SET qty=? WHERE id='"
                        + model.getProductId() + "'");

                // Stock falls by (qty + bonus) × packing size. For example, qty 2, bonus 1 and
                // size 12 on a stock of 100 leaves 100 − 36 = 64.
                ps.setDouble(1, productQty - ((rv.getValueDouble(model.getClmQty()) + rv.getValueDouble(model.getClmBonusQty())) * rv.getValueDouble(model.getClmSize())));
                ps.executeUpdate();
                ps.getConnection().close();
            }

        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    // Adds the quantities held in the product arrays back to the stock.
    private void updateOverallStock() {
        ReturnValue rv = new ReturnValue();
        try (Connection con = dbCon.getConnection()) {

            for (int i = 0; i < productIdArray.length; i++) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_product WHERE id ='" + productIdArray[i] + "'");

                while (rs.next()) {
                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_product SET qty=? Where id =?");
                    double productWiseQuantity = rs.getDouble("qty");
                    // For example, stock 64 plus (2 + 1) × 12 gives 100 again.
                    double totalQuantity = productWiseQuantity + ((productQtyArray[i] + productBonusQtyArray[i]) * rv.getValueDouble(productSizeArray[i]));
                    ps.setDouble(1, totalQuantity);
                    ps.setInt(2, productIdArray[i]);
                    ps.executeUpdate();
                    ps.getConnection().close();
                }
            }

        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void clearFields(boolean status) {
        if (status) {

            // The invoice type and payment mode are reset only when status is true.
            // clearFields(false) after a save keeps the user's choices for the next invoice.
            cboInvoiceType.setValue(hTrans.trans("retail"));
            cboInvoiceOn.setValue(hTrans.trans("cash"));

            // The salesman is cleared only when it is optional. Otherwise the previous name stays
            // for the next invoice.
            if(isSaleManOptional) {
                txtSalesMan.clear();
            }
        }
        dpkDate.setValue(LocalDate.now());
        txtBank.clear();

        txtTotalAmount.clear();
        // With FBR integration on, charges are preset to 1, because load() disables editing of
        // that field. Otherwise charges are blank.
        if (fbrIntegrationStatus) {
            txtCharges.setText("1");
        } else {
            txtCharges.clear();
        }
        txtAfterCharges.clear();
        txtDiscount.clear();
        txtTax.clear();
        txtDiscountInPercentage.clear();
        txtBankDescription.clear();
        txtPaidAmount.clear();
        txtCustomerCurrentBal.clear();
        txtPayable.clear();
        txtSlipNo.clear();
        txtDescription.clear();
        txtTotalBalance.clear();

        //table view data clear
        tblInvoice.getItems().clear();

        txtCustomerName.clear();
        txtBarcode.requestFocus();

        // In edit mode, after clearing, the stored invoice is reloaded. Its original product ids,
        // quantities, bonus quantities and sizes are kept in parallel arrays. All four arrays
        // share the table's row order and length.
        if (isEdit) {
            getInvoiceData();
            ReturnValue rv = new ReturnValue();
            int index = 0;
            ObservableList<InvoiceModel> sel = tblInvoice.getItems();
            productIdArray = new int[sel.size()];
            productQtyArray = new double[sel.size()];
            productBonusQtyArray = new double[sel.size()];
            productSizeArray = new String[sel.size()];
            // The arrays are filled in item order. Index i in every array describes the same table
            // row.
            for (InvoiceModel model : sel) {
                productIdArray[index] = model.getProductId();
                productQtyArray[index] = rv.getValueDouble(model.getClmQty());
                productBonusQtyArray[index] = rv.getValueDouble(model.getClmBonusQty());
                productSizeArray[index] = model.getClmSize().getText();
                index++;
            }

        }
    }

    private void insertCompleteStock(int invoice_Id, int startFrom) {
        ReturnValue rv = new ReturnValue();
        try {
            ObservableList<InvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            int size = sel.size();

            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_stock(date, batch_no, quantity, expiry_date, expiry_status, stock_type, product_id, description, ids, balance, pur_price) VALUES (?,?,?,?,?,?,?,?,?,?,?)");

            // startFrom lets the caller skip rows already written; the callers shown pass 0, so
            // every table row is inserted.
            for (int i = startFrom; i < size; i++) {
                InvoiceModel model = sel.get(i);
                double perPrice = 0.0;
                // The purchase price is read per row from existing stock of the same product and
                // batch. When summed balance and quantity are both positive it is their average
                // (balance / quantity). When only the balance is positive it is the balance
                // itself. Otherwise it is the latest positive pur_price for that batch. When there
                // is no matching row, perPrice stays 0.
                try (Connection con = dbCon.getConnection();
                        PreparedStatement psPrice = con.prepareStatement("SELECT "
                                + "CASE"
                                + " WHEN SIGN(SUM(balance)) > 0 AND SIGN(SUM(quantity)) > 0 THEN SUM(balance) / SUM(quantity)"
                                + " WHEN 1 * SIGN(SUM(balance)) > 0 THEN 1 * SUM(balance) ELSE (SELECT pur_price FROM tbl_stock WHERE product_id = '" + model.getProductId() + "' AND batch_no = ? AND pur_price > 0 ORDER BY id DESC, date DESC LIMIT 1)"
                                + " END AS pur_price "
                                + "FROM tbl_stock WHERE product_id = '" + model.getProductId() + "' AND batch_no = ?")) {
                    // The same batch number fills both placeholders: the inner subquery and the
                    // outer WHERE.
                    psPrice.setString(1, model.getClmBatchNo().getText());
                    psPrice.setString(2, model.getClmBatchNo().getText());
                    ResultSet rs = psPrice.executeQuery();
                    if (rs.next()) {
                        perPrice = rs.getDouble("pur_price");
                    }
                }
                ps.setString(1, dpkDate.getValue().toString());
                ps.setString(2, model.getClmBatchNo().getText());
                // Stock leaving on an invoice is stored as a negative quantity: (qty + bonus) ×
                // size, negated. With qty 3, bonus 1 and size 12, the row records -48 units.
                ps.setDouble(3, -(rv.getValueDouble(model.getClmQty()) + rv.getValueDouble(model.getClmBonusQty())) * rv.getValueDouble(model.getClmSize()));
                ps.setNull(4, Types.DATE);
                ps.setString(5, "OFF");
                ps.setString(6, "Invoice");
                ps.setInt(7, model.getProductId());
                // Column 8 holds "#id" and column 9 holds "Iid". Both tie the stock row back to
                // this invoice.
                ps.setString(8, "#" + invoice_Id);
                ps.setString(9, "I" + invoice_Id);
                // Balance is the per-unit purchase price times the same negative quantity, so it
                // is also negative. With perPrice 2.5 and quantity -48, the balance is -120.
                ps.setDouble(10, perPrice * (-(rv.getValueDouble(model.getClmQty()) + rv.getValueDouble(model.getClmBonusQty())) * rv.getValueDouble(model.getClmSize())));
                ps.setDouble(11, perPrice);
                ps.addBatch();

            }
            // All rows go in one batch. A SQLException is only logged, so the caller cannot tell
            // the stock rows were not written.
            ps.executeBatch();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void load() {
        btnSaveAndPrint.setOnAction(event -> saveAndPrintAction(event));
        cboSearchByType.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> barcodeTypeChanged(observable, oldValue, newValue));
        chkEnableCashChange.selectedProperty().addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> cashChangeToggled(observable, oldValue, newValue));
        btnMemorize.setOnAction(event -> memorizeInvoiceAction(event));
        btnSave.setOnAction(event -> saveInvoiceAction(event));
        btnDiscard.setOnAction(event -> clearFieldsAction(event));
        // In edit mode no shortcut is bound to Memorize.
        if (!isEdit) {
            hView.buttonShortcut(btnSave, null, btnSaveAndPrint, btnMemorize, btnDiscard, null);
        } else {
            hView.buttonShortcut(btnSave, null, btnSaveAndPrint, null, btnDiscard, null);
        }

        otherVariableAction();

        // These steps are deferred to the FX thread's next pulse. fbrIntegrationStatus is
        // therefore still false while otherVariableAction() and readSetting() run synchronously.
        Platform.runLater(() -> {
            getPurPriceInInvoiceSetting();

            fbrIntegrationStatus = fbrInvoiceHandler.getFBRStatus();
            // With FBR on, charges are fixed at 1 and both charges and tax are locked against
            // edits.
            if (fbrIntegrationStatus) {
                txtCharges.setText("1");
                txtCharges.setDisable(true);
                txtTax.setDisable(true);
            }
            Func fn = new Func(model);
            fn.setShortcutKey(cboSearchByType, KeyCode.F10);
            fn.setShortcutKey(cboInvoiceType, KeyCode.F9);
            fn.setShortcutKey(txtCustomerName, KeyCode.F3);
            fn.setShortcutKey(txtDiscount, KeyCode.F12);
            fn.setShortcutKey(txtPaidAmount, KeyCode.F8);
            fn.cursorSmoothScroll(tblInvoice);
            txtBarcode.requestFocus();

            //use for edit action
            if (isEdit) {
                getInvoiceData();
                ReturnValue rv = new ReturnValue();
                int index = 0;
                ObservableList<InvoiceModel> sel = tblInvoice.getItems();
                productIdArray = new int[sel.size()];
                productQtyArray = new double[sel.size()];
                productBonusQtyArray = new double[sel.size()];
                productSizeArray = new String[sel.size()];
                for (InvoiceModel model : sel) {
                    productIdArray[index] = model.getProductId();
                    productQtyArray[index] = rv.getValueDouble(model.getClmQty());
                    productBonusQtyArray[index] = rv.getValueDouble(model.getClmBonusQty());
                    productSizeArray[index] = model.getClmSize().getText();
                    index++;
                }
            } else {
                getInvReceiptNoteStatus();
            }

            getSalesmanName();
        });

        readSetting();
    }

    private void getInvoiceData() {
        Formatter formatter = new Formatter();
        ReturnValue rv = new ReturnValue();
        try (Connection con = dbCon.getConnection()) {
            // The invoice header is loaded by editInvoiceId. If no row matches, the form stays as
            // cleared.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id, date, invoice_type, invoice_on, charges, discount, discount_in_per, paid, inv_note_status, customer, slip_no, bank_id, tax, inv_description FROM tbl_invoice WHERE id = '" + editInvoiceId + "'");
            if (rs.next()) {
                dpkDate.setValue(LocalDate.parse(rs.getString("date")));
                cboInvoiceOn.setValue(hTrans.transToUrdu(rs.getString("invoice_on")));
                cboInvoiceType.setValue(hTrans.transToUrdu(rs.getString("invoice_type")));
                // The bank name and slip number are filled only when the stored invoice_on is
                // exactly "Bank". This compares the raw column value, not the translated one.
                if (rs.getString("invoice_on").equals("Bank")) {
                    txtSlipNo.setText(rs.getString("slip_no"));

                    try (Connection con1 = dbCon.getConnection();
                            PreparedStatement psBank = con1.prepareStatement("SELECT bank_name FROM tbl_bank WHERE id = ?")) {
                        psBank.setString(1, rs.getString("bank_id"));
                        ResultSet rs1 = psBank.executeQuery();
                        if (rs1.next()) {
                            txtBank.setText(rs1.getString("bank_name"));
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }
                txtDescription.setText(rs.getString("inv_description"));

                try (Connection con1 = dbCon.getConnection()) {
                    // The salesman lookup is keyed by the invoice id. When no row is found, it
                    // falls back to the current user's full name, or "" when that is null.
                    ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT sales_man FROM vew_salesman WHERE id = " + rs.getInt("id"));
                    if (rs1.next()) {
                        txtSalesMan.setText(rs1.getString("sales_man"));
                    } else {
                        txtSalesMan.setText(model.getFullName() == null ? "" : model.getFullName());
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                try (Connection con2 = dbCon.getConnection()) {
                    ResultSet rs2 = dbCon.csExecuteQuery(con2, "SELECT name FROM tbl_customer WHERE id='" + rs.getInt("customer") + "'");
                    if (rs2.next()) {
                        txtCustomerName.setText(rs2.getString("name"));
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                try (Connection con2 = dbCon.getConnection()) {
                    // Detail rows are loaded into the table before the totals are computed.
                    // txtAfterCharges is derived from txtTotalAmount, which these rows presumably
                    // fill.
                    ResultSet rs3 = dbCon.csExecuteQuery(con2, "SELECT * FROM tbl_invoice_detail WHERE invoice_id = " + editInvoiceId);
                    while (rs3.next()) {
                        textFieldInsideTableInvoice(rs3);
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                txtCharges.setText(formatter.getAmtVal(rs.getDouble("charges")).toPlainString());
                // After-charges is total plus charges, without decimals. For example, total 1000
                // and charges 1 give 1001.
                txtAfterCharges.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtTotalAmount) + rv.getValueDouble(txtCharges)).toPlainString());
                // Only one kind of discount is restored. An absolute discount takes precedence,
                // and the percentage is used only when the absolute discount is not above 0.
                if (rs.getDouble("discount") > 0) {
                    txtDiscount.setText(formatter.getAmtVal(rs.getDouble("discount")).toPlainString());
                } else if (rs.getDouble("discount_in_per") > 0) {
                    txtDiscountInPercentage.setText(formatter.getAmtVal(rs.getDouble("discount_in_per")).toPlainString());
                }
                txtTax.setText(formatter.getAmtVal(rs.getDouble("tax")).toPlainString());

                txtPaidAmount.setText(formatter.getAmtVal(rs.getDouble("paid")).toPlainString());
                // An exact "Show" ticks the print-note box. Any other value leaves it as it was.
                if (rs.getString("inv_note_status").equals("Show")) {
                    cbxPrintNote.selectedProperty().set(true);
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns true when a customer with exactly the typed name exists, and false when none exists
     * or the query fails.
     */
    private boolean isCustomerIsExit() {
        try (Connection con = dbCon.getConnection();
                PreparedStatement ps = con.prepareStatement("SELECT null FROM tbl_customer WHERE name=?")) {
            ps.setString(1, txtCustomerName.getText());
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                return true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /**
     * This has inverted polarity: it returns false when the bank name exists, and true when it is
     * missing or the query fails.
     */
    private boolean isBankIsExit() {
        try (Connection con = dbCon.getConnection();
                PreparedStatement ps = con.prepareStatement("SELECT null FROM tbl_bank WHERE bank_name =?")) {
            ps.setString(1, txtBank.getText());
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                return false;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return true;
    }

    /**
     * Returns false when the salesman name exists. When the name is not found, it returns true
     * only if the text is non-empty. A query failure returns true.
     */
    private boolean isSalesManIsExit() {
        try (Connection con = dbCon.getConnection();
                PreparedStatement ps = con.prepareStatement("SELECT null FROM tbl_staff WHERE name =?")) {
            ps.setString(1, txtSalesMan.getText());
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                return false;
            }
            if (!txtSalesMan.getText().isEmpty()) {
                return true;
            }
            return false;
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return true;
    }

    private void saveWhenCustomerIsEmpty(boolean printStatus) {
        ReturnValue retVal = new ReturnValue();
        // For an empty salesman field, isSalesManIsExit() returns false unless an empty-named
        // staff row exists. With no such row, the alert is skipped and the save proceeds.
        if (txtSalesMan.getText().isEmpty() && isSalesManIsExit()) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("salesman_not_exit"));
        } else if (checkProductWiseQty()) {
            // The remaining steps run only after the invoice header is saved, because they all use
            // the invoiceId it sets.
            if (saveInvoice()) {

                saveInvoiceDetails(invoiceId, 0);

                // A ledger entry is written only when the paid amount is non-zero. Bank payments
                // go to the bank ledger and cash payments to the cash register. Any other payment
                // mode writes neither.
                if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))) {
                    if (retVal.getValueDouble(txtPaidAmount) != 0) {
                        bankLedger(invoiceId);
                    }
                } else if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
                    if (retVal.getValueDouble(txtPaidAmount) != 0) {
                        cashRegister(invoiceId);
                    }
                }

                // updateStock() runs before the per-batch stock rows are inserted.
                updateStock();
                insertCompleteStock(invoiceId, 0);
                sendSMS(invoiceId);

                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));

                if (printStatus) {
                    // The names are copied before clearFields runs. The print task may run after
                    // the fields are emptied, so it must not read them later.
                    String customerName = txtCustomerName.getText();
                    String salesman = txtSalesMan.getText();

                    LoadingBar loadingBar = new LoadingBar(model);
                    view.getChildren().add(loadingBar.getView());
                    loadingBar.task(view, () -> createInvoiceBill(invoiceId, customerName, salesman));
                }

                // false keeps the invoice type and payment mode for the next invoice.
                clearFields(false);

                salesmanAutoFill();
                descriptionAutoFill();

                // The autofill sources are refreshed on the next FX pulse, after clearing. This
                // picks up the data just saved.
                Platform.runLater(() -> {
                    if (Objects.equals(cboSearchByType.getSelectionModel().getSelectedItem(), hTrans.trans("barcode_product_name"))) {
                        productAndBarcodeAutofill();
                    }
                    bankAutoFill();
                });

            } else {
                return;
            }
        }
    }

    /**
     * Same flow as saveWhenCustomerIsEmpty, with two additions: a credit-limit check before
     * saving, and a customer ledger entry after the details.
     */
    private void saveWhenCustomerNotEmpty(boolean printStatus) {
        ReturnValue retVal = new ReturnValue();
        if (txtSalesMan.getText().isEmpty() && isSalesManIsExit()) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("salesman_not_exit"));
        } else if (checkProductWiseQty()) {
            Pair<Boolean, Double> checkCustomerPair = checkCustomerBalance();
            // The key reports whether the invoice fits the customer's credit. The value is the
            // available credit, which is shown in the error message when the invoice is refused.
            if (checkCustomerPair.getKey()) {
                if (saveInvoice()) {
                    saveInvoiceDetails(invoiceId, 0);
                    // The customer ledger is written after the details and before any bank or cash
                    // entry.
                    customerLedger(invoiceId);

                    if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))) {
                        if (retVal.getValueDouble(txtPaidAmount) != 0) {
                            bankLedger(invoiceId);
                        }
                    } else if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
                        if (retVal.getValueDouble(txtPaidAmount) != 0) {
                            cashRegister(invoiceId);
                        }
                    }
                    updateStock();
                    insertCompleteStock(invoiceId, 0);
                    sendSMS(invoiceId);

                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));

                    if (printStatus) {
                        String customerName = txtCustomerName.getText();
                        String salesman = txtSalesMan.getText();

                        LoadingBar loadingBar = new LoadingBar(model);
                        view.getChildren().add(loadingBar.getView());
                        loadingBar.task(view, () -> createInvoiceBill(invoiceId, customerName, salesman));
                    }

                    clearFields(false);

                    salesmanAutoFill();
                    descriptionAutoFill();
                    Platform.runLater(() -> {
                        if (Objects.equals(cboSearchByType.getSelectionModel().getSelectedItem(), hTrans.trans("barcode_product_name"))) {
                            productAndBarcodeAutofill();
                        }
                        // Customer suggestions are refreshed only on this path, because a customer
                        // name was entered.
                        customerAutoFill();
                        bankAutoFill();
                    });
                } else {
                    return;
                }
            } else {
                alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("customer_credit_limit_exceeded"), "Credit limit of only '" + checkCustomerPair.getValue() + "' is available. " + hTrans.trans("change_credit_limit"));
            }

        }
    }

    private void sendSMS(int invoiceId) {
        if (cbxSendSMS.isSelected()) {
            // Initialize the SMS sender and helper classes
            SmsSender smsSender = new SmsSender(model);
            Func fn = new Func(model);
            SQL sql = new SQL(model);

            // Check if the device is reachable via internet (the site set in esales.online.url)
            if (!fn.isReachableByPing(System.getProperty("esales.online.url", "https://www.google.com"))) {
                return;
            }

            // Format utility for proper amount format
            Formatter formatter = new Formatter();
            ReturnValue rv = new ReturnValue();

            // Step 1: Fetch customer's phone number
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT phone FROM tbl_customer WHERE name =" + sql.getPString(txtCustomerName));
                if (rs.next()) {
                    double payable = rv.getValueDouble(txtPayable);

                    // Step 2: Fetch the current balance of the customer
                    double customerBalance = 0.0;
                    try (Connection con1 = dbCon.getConnection()) {
                        ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT SUM(cl.amount) AS amount FROM tbl_customer AS c LEFT JOIN tbl_customer_ledger AS cl ON c.id = cl.customer_id WHERE c.name = " + sql.getPString(txtCustomerName));
                        if (rs1.next()) {
                            customerBalance = rs1.getDouble("amount");
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }

                    // Step 3: Build the message with payable and balance amounts
                    String messageBody = "Assalam-o-Alaikum, " + txtCustomerName.getText()
                            + "!\nYou have made a purchase of Rs. " + formatter.getAmtVal(payable).toPlainString()
                            + " at " + model.getFullBusinessName()
                            + " (Invoice #" + invoiceId + "). Your Remaining Account Balance is Rs. "
                            + formatter.getAmtVal(customerBalance).toPlainString() + ".";

                    // Step 4: Send SMS to the customer
                    smsSender.sendSMS(rs.getString("phone"), messageBody);
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    private Pair<Boolean, Double> checkCustomerBalance() { // return -> credit limit status, amount left in credit customer
        double sumOfBalance = 0;
        double creditLimit = 0;
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);
        int customerId = sql.getEntityId("tbl_customer", "name =" + sql.getPString(txtCustomerName));
        //get credit limit of customer
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT credit_limit FROM tbl_customer WHERE id = " + customerId);
            if (rs.next()) {
                creditLimit = rs.getDouble("credit_limit");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        //get total amount of customer balance
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT sum(amount) amt FROM tbl_customer_ledger WHERE customer_id = " + customerId + "");
            if (rs.next()) {
                sumOfBalance = rs.getDouble("amt");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        boolean isCreditLimit = !(creditLimit > 0) || !(rv.getValueDouble(txtTotalBalance) + sumOfBalance > creditLimit);
        return new Pair<>(isCreditLimit, creditLimit - sumOfBalance);
    }

    private void savePrintInvoice(Event event, boolean printStatus) {
        if (isEdit) {
            model.setShowDiscardAlert(false);
        }
        if (chkEnableCashChange.isSelected() && !isCashChangedOpened) {
            showCashChange(event, printStatus);
            return;
        }
        ReturnValue retVal = new ReturnValue();
        if (isNotFieldsEmpty() && compareBatchNo() && compareExpiryDate(event)) {
            //fbr check
            if (!fbrInvoiceHandler.validateFBRCredentials()) {
                return;
            }
            if (txtCustomerName.getText().isEmpty() && retVal.getValueDouble(txtTotalBalance) != 0) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("save_invoice_is_zero"));
            } else if (!isEdit) {
                if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("bank")) && isBankIsExit()) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("bank_not_exit"));
                } else {
                    if (txtCustomerName.getText().isEmpty()) {
                        saveWhenCustomerIsEmpty(printStatus);
                    } else if (isCustomerIsExit()) {
                        saveWhenCustomerNotEmpty(printStatus);
                    } else {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("customer_not_exit"));
                    }
                }
            } else if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("bank")) && isBankIsExit()) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("bank_not_exit"));
            } else {
                if (txtCustomerName.getText().isEmpty()) {
                    editInvoice(editInvoiceId, printStatus, false);
                } else if (isCustomerIsExit()) {
                    editInvoice(editInvoiceId, printStatus, true);
                } else {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("customer_not_exit"));
                }
            }
        }
    }

    private void showCashChange(Event event, boolean isPrint) {
        ReturnValue rv = new ReturnValue();
        pane.setVisible(true);
        CashOnChange cashOnChange = new CashOnChange(model);
        view.getChildren().add(cashOnChange.getView());
        //assign
        cashOnChange.root = view;
        cashOnChange.pane = pane;
        cashOnChange.view.setStyle("-fx-background-color:transparent");
        //cash on change control
        cashOnChange.txtPayable.setText(txtPayable.getText());

        // only the button matching the requested action stays in the layout
        if (isPrint) {
            cashOnChange.btnSave.setManaged(false);
        } else {
            cashOnChange.btnSaveAndPrint.setManaged(false);
        }

        cashOnChange.btnSave.setOnAction((ActionEvent event1) -> onCashChangeSave(cashOnChange, rv, event1));

        cashOnChange.btnSaveAndPrint.setOnAction((ActionEvent event1) -> onCashChangePrintAndSave(cashOnChange, rv, event1));

        cashOnChange.btnClose.setOnAction((ActionEvent event1) -> onCashChangeClose(cashOnChange, event1));
    }

    private boolean compareBatchNo() {
        SQL sql = new SQL(model);
        StringBuilder msg = new StringBuilder();
        int num = 0;
        ObservableList<InvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
        int rows = tblInvoice.getItems().size();
        for (int j = 0; j < rows; j++) {
            InvoiceModel model = sel.get(j);
            try (Connection con = dbCon.getConnection()) {
                ResultSet resultSet = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_stock WHERE product_id = " + model.getProductId() + " AND batch_no = " + sql.getPString(model.getClmBatchNo()) + "");
                if (!resultSet.next()) {
                    msg.append(++num).append(". Batch No \"").append(model.getClmBatchNo().getText()).append("\" of the Product \"").append(model.getClmProduct().getText()).append("\" does not exists\n");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
        if (msg.length() > 0) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), msg.toString());
            return false;
        }
        return true;
    }

    private boolean compareExpiryDate(Event event) {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_setting WHERE expiry_status = 'ON'");
            if (rs.next()) {
                SQL sql = new SQL(model);
                StringBuilder msg = new StringBuilder();
                int num = 0;
                ObservableList<InvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
                int rows = tblInvoice.getItems().size();
                for (int j = 0; j < rows; j++) {
                    InvoiceModel model = sel.get(j);
                    try (Connection con1 = dbCon.getConnection()) {
                        ResultSet resultSet = dbCon.csExecuteQuery(con1, "SELECT * FROM tbl_stock WHERE product_id = " + model.getProductId() + " AND batch_no = " + sql.getPString(model.getClmBatchNo()) + " and batch_no != ''");
                        if (resultSet.next()) {
                            // Check if expiry_date is not null and is before the current date
                            if (resultSet.getDate("expiry_date") != null && resultSet.getDate("expiry_date").toLocalDate().isBefore(LocalDate.now())) {
                                msg.append(++num).append(". Product you entered \"").append(model.getClmProduct().getText())
                                        .append("\" is expired. Would you like to continue?\n");
                            }
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }
                if (msg.length() > 0) {
                    boolean status = alerts.showConfirmationAlert(hTrans.trans("a_title_error_save"), msg.toString(), event::consume);
                    if (!status) {
                        return false;
                    }
                }
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return true;
    }

    private void editInvoice(int invoiceId, boolean printStatus, boolean isCustomerEnter) {
        if (txtSalesMan.getText().isEmpty() && isSalesManIsExit()) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("salesman_not_exit"));
        } else {
            if (checkProductWiseQty()) {
                int tableRow = tblInvoice.getItems().size();
                ArrayList<Integer> invoiceDetailIds = getInvoiceDetailIds(invoiceId);
                int invoiceRow = invoiceDetailIds.size();
                int cashRegisterId = getCashRegisterId(invoiceId);
                int bankStatementId = getBankStatementId(invoiceId);
                int customerLedgerId = getCustomerLedgerId(invoiceId);
                updateOverallStock();
                ArrayList<Integer> stockIds = getStockDetailIds(invoiceId);
                int stockRow = stockIds.size();
                invoiceDetailUpdate(invoiceDetailIds, invoiceRow, tableRow, invoiceId);
                updateInvoice(invoiceId);
                stockDetailUpdate(stockIds, stockRow, tableRow, invoiceId);
                updateStock();
                if (isCustomerEnter) {
                    customerLedgerUpdate(invoiceId, customerLedgerId);
                } else {
                    deleteCustomerLedgerEntry(customerLedgerId);
                }
                if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))) {
                    deleteCashRegisterEntry(cashRegisterId);
                    bankStatementUpdate(invoiceId, bankStatementId);
                } else if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
                    deleteBankStatementEntry(bankStatementId);
                    cashRegisterUpdate(invoiceId, cashRegisterId);
                }
                sendSMS(invoiceId);
                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                if (printStatus) {
                    String finalCustomerName = txtCustomerName.getText();
                    String finalSalesman = txtSalesMan.getText();
                    LoadingBar loadingBar = new LoadingBar(model);
                    view.getChildren().add(loadingBar.getView());
                    loadingBar.task(view, () -> createInvoiceBill(invoiceId, finalCustomerName, finalSalesman));
                }
                clearFields(false);
                paneEdit.setVisible(false);
                root.getChildren().remove(view);
                model.getBtnRefresh().fire();
            }
        }

    }

    private void invoiceDetailUpdate(ArrayList<Integer> invoiceDetailIds, int invoiceRow, int tableRow, int invoiceId) {
        if (tableRow == invoiceRow) {
            for (int i = 0; i < invoiceRow; i++) {
                updateInvoiceDetail(invoiceDetailIds.get(i), i);
            }
        } else if (tableRow >= invoiceRow) {
            for (int i = 0; i < tableRow; i++) {
                if (i >= invoiceRow) {
                    updateInvoiceAutoIncrementId();
                    saveInvoiceDetails(invoiceId, i);
                    break;
                }
                updateInvoiceDetail(invoiceDetailIds.get(i), i);
            }
        } else {
            for (int i = 0; i < invoiceRow; i++) {
                if (i < tableRow) {
                    updateInvoiceDetail(invoiceDetailIds.get(i), i);
                } else {
                    deleteInvoiceDetailRow(invoiceDetailIds.get(i));
                }
            }
        }
    }

    private void updateInvoiceAutoIncrementId() {
        try {
            SQL sql = new SQL(model);
            int id = sql.getModuleMaxId("tbl_invoice_detail") + 1;
            PreparedStatement ps = dbCon.prepareStatement("ALTER TABLE tbl_invoice_detail ALTER COLUMN id RESTART WITH " + id);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void deleteInvoiceDetailRow(int id) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_invoice_detail WHERE id = " + id);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void updateInvoiceDetail(int id, int row) {
        SQL sql = new SQL(model);
        ReturnValue rv = new ReturnValue();
        try {
            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_invoice_detail SET qty=?, bonus_qty=?, price=?, amt=?, batch_no=?, tax=?, product_id=?, pur_price=?, discount=?, discount_in_amt=?, uom=?, packing=?, mrp=? WHERE id=?");
            ObservableList<InvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            InvoiceModel model = sel.get(row);
            int uomId = sql.getEntityId("tbl_uom", " category_name = " + sql.getPString(model.getClmUom().getSelectionModel().getSelectedItem()));
            ps.setDouble(1, rv.getValueDouble(model.getClmQty()));
            ps.setDouble(2, rv.getValueDouble(model.getClmBonusQty()));
            ps.setDouble(3, rv.getValueDouble(model.getClmPrice()));
            ps.setDouble(4, rv.getValueDouble(model.getClmTotal()));
            ps.setString(5, model.getClmBatchNo().getText());
            ps.setDouble(6, rv.getValueDouble(model.getClmTax()));
            ps.setInt(7, model.getProductId());
            ps.setDouble(8, rv.getValueDouble(model.getClmAvgPurchasePrice()));
            if (rv.getValueDouble(model.getClmDiscount()) > 0) {
                ps.setDouble(9, rv.getValueDouble(model.getClmDiscount()));
            } else {
                ps.setNull(9, Types.NULL);
            }
            if (rv.getValueDouble(model.getClmDiscountInRs()) > 0) {
                ps.setDouble(10, rv.getValueDouble(model.getClmDiscountInRs()));
            } else {
                ps.setNull(10, Types.NULL);
            }
            ps.setInt(11, uomId);
            ps.setInt(12, rv.getValueInt(model.getClmSize()));
            ps.setDouble(13, rv.getValueDouble(model.getMrpPrice()));
            ps.setInt(14, id);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void stockDetailUpdate(ArrayList<Integer> stockDetailIds, int stockRow, int tableRow, int invoiceId) {
        if (tableRow == stockRow) {
            for (int i = 0; i < stockRow; i++) {
                updateStockDetail(stockDetailIds.get(i), i, invoiceId);
            }
        } else if (tableRow >= stockRow) {
            for (int i = 0; i < tableRow; i++) {
                if (i >= stockRow) {
                    updateStockAutoIncrementId();
                    insertCompleteStock(invoiceId, i);
                    break;
                }
                updateStockDetail(stockDetailIds.get(i), i, invoiceId);
            }
        } else {
            for (int i = 0; i < stockRow; i++) {
                if (i < tableRow) {
                    updateStockDetail(stockDetailIds.get(i), i, invoiceId);
                } else {
                    deleteStockDetailRow(stockDetailIds.get(i));
                }
            }
        }
    }

    private void updateStockAutoIncrementId() {
        try {
            SQL sql = new SQL(model);
            int id = sql.getModuleMaxId("tbl_stock") + 1;
            PreparedStatement ps = dbCon.prepareStatement("ALTER TABLE tbl_stock ALTER COLUMN id RESTART WITH " + id);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void deleteStockDetailRow(int id) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_stock WHERE id = " + id);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Update Stock Detail
     */
    private void updateStockDetail(int id, int row, int invoiceId) {
        ReturnValue rv = new ReturnValue();
        try {
            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_stock SET date=?, batch_no=?, quantity=?, " +
                    "expiry_date=?, expiry_status=?, stock_type=?, product_id=?, description=?, ids=?, balance=?, pur_price=? WHERE id=?");
            // The row index refers to the table's full item list, not to the current selection.
            ObservableList<InvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            InvoiceModel model = sel.get(row);
            double perPrice = 0;
            try (Connection con = dbCon.getConnection()) {
                int productId = model.getProductId();
                String batchNo = model.getClmBatchNo().getText();
                // Stock rows written for an invoice are tagged "I" plus the invoice id;
                // getStockDetailIds and the price queries look them up by this tag.
                String stockIds = "I" + invoiceId;
                boolean stockExists;
                try (PreparedStatement ps1 = con.prepareStatement("SELECT NULL FROM tbl_stock WHERE product_id = ? AND batch_no = ? and ids = ?")) {
                    ps1.setInt(1, productId);
                    ps1.setString(2, batchNo);
                    ps1.setString(3, stockIds);
                    try (ResultSet rs1 = ps1.executeQuery()) {
                        stockExists = rs1.next();
                    }
                }
                if (stockExists) {
                    // When this invoice already owns a stock row for the product and batch, only
                    // rows with a smaller id are averaged, so the invoice's own outgoing row is
                    // excluded from its cost price. The unit price is total balance divided by
                    // total quantity when both sums are positive; with a positive balance but no
                    // positive quantity it is the balance itself; otherwise it falls back to the
                    // latest positive purchase price recorded before this invoice's row.
                    try (PreparedStatement ps2 = con.prepareStatement("SELECT CASE WHEN SIGN(SUM(balance)) > 0 AND SIGN(SUM(quantity)) > 0 THEN SUM(balance) / SUM(quantity)" +
                            " WHEN 1 * SIGN(SUM(balance)) > 0 THEN 1 * SUM(balance) ELSE (SELECT pur_price FROM tbl_stock" +
                            " WHERE product_id = ? AND batch_no = ?" +
                            " AND pur_price > 0 AND id < (SELECT id FROM tbl_stock WHERE ids = ? and product_id = ?" +
                            " AND batch_no = ?" +
                            ") ORDER BY id DESC, date DESC LIMIT 1) END AS total FROM tbl_stock WHERE product_id = ? AND batch_no = ?"
                            + " AND id < (SELECT id FROM tbl_stock WHERE ids = ? and product_id = ?"
                            + " AND batch_no = ?)"
                    )) {
                        // Parameters 1-5 feed the fallback subquery and 6-10 the outer query; the
                        // order follows the placeholders in the SQL text, so any edit to the query
                        // must renumber these binds.
                        ps2.setInt(1, productId);
                        ps2.setString(2, batchNo);
                        ps2.setString(3, stockIds);
                        ps2.setInt(4, productId);
                        ps2.setString(5, batchNo);
                        ps2.setInt(6, productId);
                        ps2.setString(7, batchNo);
                        ps2.setString(8, stockIds);
                        ps2.setInt(9, productId);
                        ps2.setString(10, batchNo);
                        try (ResultSet rs = ps2.executeQuery()) {
                            if (rs.next()) {
                                // If the CASE yields SQL NULL, getDouble returns 0, so the stock
                                // row is stored with a zero price and zero balance.
                                perPrice = rs.getDouble("total");
                            }
                        }
                    }
                } else {
                    // With no existing row for this invoice, every row of the product and batch is
                    // averaged. For example, a balance of 500 over a quantity of 50 gives a unit
                    // price of 10.
                    try (PreparedStatement ps2 = con.prepareStatement("SELECT CASE WHEN SIGN(SUM(balance)) > 0 AND SIGN(SUM(quantity)) > 0 THEN SUM(balance) / SUM(quantity)" +
                            " WHEN 1 * SIGN(SUM(balance)) > 0 THEN 1 * SUM(balance) ELSE (SELECT pur_price FROM tbl_stock" +
                            " WHERE product_id = ? AND batch_no = ?" +
                            " AND pur_price > 0 ORDER BY id DESC, date DESC LIMIT 1) END AS total FROM tbl_stock WHERE product_id = ?"
                            + " AND batch_no = ?"
                    )) {
                        ps2.setInt(1, productId);
                        ps2.setString(2, batchNo);
                        ps2.setInt(3, productId);
                        ps2.setString(4, batchNo);
                        try (ResultSet rs = ps2.executeQuery()) {
                            if (rs.next()) {
                                perPrice = rs.getDouble("total");
                            }
                        }
                    }
                }
            }

            ps.setString(1, dpkDate.getValue().toString());
            ps.setString(2, model.getClmBatchNo().getText());
            // Stock leaving on an invoice is stored as a negative quantity in base units: (qty +
            // bonus) * size. For example, qty 3, bonus 1 and size 12 give -48.
            ps.setDouble(3, -(rv.getValueDouble(model.getClmQty()) + rv.getValueDouble(model.getClmBonusQty())) * rv.getValueDouble(model.getClmSize()));
            ps.setNull(4, java.sql.Types.DATE);
            ps.setString(5, "OFF");
            ps.setString(6, "Invoice");
            ps.setInt(7, model.getProductId());
            ps.setString(8, "#" + invoiceId);
            ps.setString(9, "I" + invoiceId);
            // Balance is the unit price times the same negative quantity, so a price of 10 with
            // -48 units gives -480. Bonus units are valued at cost like sold units.
            ps.setDouble(10, perPrice * (-(rv.getValueDouble(model.getClmQty()) + rv.getValueDouble(model.getClmBonusQty())) * rv.getValueDouble(model.getClmSize())));
            ps.setDouble(11, perPrice);
            ps.setInt(12, id);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Update Customer Ledger
     */
    private void customerLedgerUpdate(int invoiceId, int customerLedgerId) {
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);

        //If Customer Ledger is not available
        if (customerLedgerId == 0) {
            customerLedger(invoiceId);
        } else {
            int customerId = sql.getEntityId("tbl_customer", "name =" + sql.getPString(txtCustomerName));
            try {
                PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_customer_ledger SET " +
                        "customer_id=?, date=?, description=?, amount=?, ids=?,comment=? WHERE id = " + customerLedgerId);
                // Cash and bank invoices differ only in their description and tag, "IC" or "IB";
                // getCustomerLedgerId searches for both tags, so switching the payment type still
                // finds the row.
                if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
                    ps.setInt(1, customerId);
                    ps.setString(2, dpkDate.getValue().toString());
                    ps.setString(3, "Invoice # " + invoiceId + " (Cash)");
                    // The ledger amount is the total balance field, not the paid amount.
                    ps.setDouble(4, rv.getValueDouble(txtTotalBalance));
                    ps.setString(5, "IC" + invoiceId);
                    ps.setString(6,txtDescription.getText());
                    ps.executeUpdate();
                    ps.getConnection().close();
                } else {
                    ps.setInt(1, customerId);
                    ps.setString(2, dpkDate.getValue().toString());
                    ps.setString(3, "Invoice # " + invoiceId + " (Bank)");
                    ps.setDouble(4, rv.getValueDouble(txtTotalBalance));
                    ps.setString(5, "IB" + invoiceId);
                    ps.setString(6,txtDescription.getText());
                    ps.executeUpdate();
                    ps.getConnection().close();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Update Bank Statement
     */
    private void bankStatementUpdate(int invoiceId, int bankStatementId) {
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);

        //If Bank Statement is not available
        if (bankStatementId == 0) {
            bankLedger(invoiceId);
        } else {
            int bankId = sql.getEntityId("tbl_bank", "bank_name =" + sql.getPString(txtBank));
            // A paid amount of zero removes the existing bank entry instead of keeping a
            // zero-valued row.
            if (rv.getValueDouble(txtPaidAmount) != 0) {
                try {
                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_bank_statement SET " +
                            "date=?, ids=?, bank_name=?, slip=?, payment_in=?, payment_out=?, description=? WHERE id = " + bankStatementId);
                    ps.setString(1, dpkDate.getValue().toString());
                    ps.setString(2, "IB" + invoiceId);
                    // The bank column receives the bank's id as text, not its name.
                    ps.setString(3, String.valueOf(bankId));
                    ps.setString(4, txtSlipNo.getText());
                    ps.setDouble(5, rv.getValueDouble(txtPaidAmount));
                    ps.setInt(6, 0);
                    ps.setString(7, "Invoice # " + invoiceId);
                    ps.executeUpdate();
                    ps.getConnection().close();
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                deleteBankStatementEntry(bankStatementId);
            }
        }
    }

    /**
     * Delete Bank Statement
     */
    private void deleteBankStatementEntry(int bankStatementId) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_bank_statement WHERE id = " + bankStatementId);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Update Cash Register
     */
    private void cashRegisterUpdate(int invoiceId, int cashRegisterId) {
        ReturnValue rv = new ReturnValue();

        if (cashRegisterId == 0) {
            cashRegister(invoiceId);
        } else {
            // As with the bank statement, a zero paid amount deletes the cash register entry.
            if (rv.getValueDouble(txtPaidAmount) != 0) {
                // The customer name is appended in brackets only when it is not empty.
                String customerName = txtCustomerName.getText().isEmpty() ? "" : " [" + txtCustomerName.getText() + "]";
                try {
                    PreparedStatement ps = dbCon.prepareStatement
                            ("UPDATE tbl_cash_register SET description=?, payment_in=?, payment_out=?, date=?, ids=? WHERE id = " + cashRegisterId);
                    ps.setString(1, "Invoice # " + invoiceId + customerName);
                    ps.setDouble(2, rv.getValueDouble(txtPaidAmount));
                    ps.setInt(3, 0);
                    ps.setString(4, dpkDate.getValue().toString());
                    // Cash register rows use the "IC" tag, the same tag as cash customer ledger
                    // rows.
                    ps.setString(5, "IC" + invoiceId);
                    ps.executeUpdate();
                    ps.getConnection().close();
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                deleteCashRegisterEntry(cashRegisterId);
            }
        }
    }

    /**
     * Delete Customer Ledger Entry
     */
    private void deleteCustomerLedgerEntry(int customerLedgerId) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_customer_ledger WHERE id = " + customerLedgerId);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Delete Cash Register Entry
     */
    private void deleteCashRegisterEntry(int cashRegisterId) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_cash_register WHERE id = " + cashRegisterId);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns the ids of this invoice's detail rows, or an empty list when there are none or the
     * query fails.
     */
    private ArrayList<Integer> getInvoiceDetailIds(int invoiceId) {
        ArrayList<Integer> list = new ArrayList<>();
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_invoice_detail WHERE invoice_id = '" + invoiceId + "'");
            while (rs.next()) {
                list.add(rs.getInt("id"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    private ArrayList<Integer> getStockDetailIds(int invoiceId) {
        ArrayList<Integer> list = new ArrayList<>();
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_stock WHERE ids = 'I" + invoiceId + "'");
            while (rs.next()) {
                list.add(rs.getInt("id"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * Returns 0 when there is no "IB" bank row; callers treat 0 as "create new".
     */
    private int getBankStatementId(int invoiceId) {
        int id = 0;
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_bank_statement WHERE ids = 'IB" + invoiceId + "'");
            if (rs1.next()) {
                id = rs1.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }

    /**
     * Returns 0 when there is no "IC" cash row; callers treat 0 as "create new".
     */
    private int getCashRegisterId(int invoiceId) {
        int id = 0;
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_cash_register WHERE ids = 'IC" + invoiceId + "'");
            if (rs1.next()) {
                id = rs1.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }

    /**
     * Only the first matching row is used, whether it carries the cash or the bank tag.
     */
    private int getCustomerLedgerId(int invoiceId) {
        int id = 0;
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_customer_ledger WHERE ids = 'IC" + invoiceId + "' OR ids = 'IB" + invoiceId + "'");
            if (rs1.next()) {
                id = rs1.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }

    /**
     * Returns false and shows a single alert listing every table row whose extra requested
     * quantity is more than the available stock. Rows whose query fails are logged and skipped, so
     * they never block a save.
     */
    private boolean checkProductWiseQty() {
        Formatter formatter = new Formatter();
        ReturnValue rv = new ReturnValue();
        int num = 0;
        StringBuilder msg = new StringBuilder();

        ObservableList<InvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
        int rows = tblInvoice.getItems().size();
        for (int j = 0; j < rows; j++) {
            InvoiceModel model = sel.get(j);
            try (Connection con = dbCon.getConnection();
                 PreparedStatement ps = con.prepareStatement("SELECT SUM(quantity) AS qty FROM tbl_stock as s INNER JOIN tbl_product as p ON s.product_id = p.id " +
                        "WHERE p_name = ?" +
                        " AND barcode = ?" +
                        " AND batch_no = ?")) {
                ps.setString(1, model.getClmProduct().getText());
                ps.setString(2, model.getClmBarCode().getText());
                ps.setString(3, model.getClmBatchNo().getText());
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    // Only the increase over the row's earlier quantity, given by getTotalQty, is
                    // checked. Stock is summed in base units and divided by size; for example, 48
                    // units with size 12 means 4 available. A size of zero makes this division
                    // produce infinity or NaN instead of throwing.
                    if (rv.getValueDouble(model.getClmQty()) - model.getTotalQty().get() > (rs.getDouble("qty") / rv.getValueDouble(model.getClmSize()))) {
                        ++num;
                        msg.append(num).append(". Product \"").append(model.getClmProduct().getText()).append("\" with BatchNo \"").append(model.getClmBatchNo().getText()).append("\" have only available Qty of ").append(formatter.getQtyVal(rs.getDouble("qty") / rv.getValueDouble(model.getClmSize())).toPlainString()).append("\n");
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
        // Nothing is reported until every row has been checked, so the user sees all shortages at
        // once.
        if (!msg.toString().isEmpty()) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_save") + "\n \t\t Low Quantity Available", msg.toString());
            return false;
        }
        return true;
    }

    /**
     * Prints an invoice. The first non-null report setting picks an A4 report; any other value
     * sends the receipt to the receipt service, if one is present. When no setting row exists,
     * nothing is printed.
     */
    public void createInvoiceBill(int invoiceId, String customerName, String salesman) {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT invoice_report_status FROM tbl_setting WHERE invoice_report_status IS NOT NULL");

            if (rs.next()) {
                if (rs.getString("invoice_report_status").equals("A4 Invoice")) {
                    try (Connection con1 = dbCon.getConnection()) {
                        String invoiceNo = String.valueOf(invoiceId);
                        SQL sql = new SQL(model);
                        InvoiceDetailModel detailModel = null;
                        String qry = "SELECT i.id, i.date, i.payable, " +
                                "CASE WHEN c.name IS NULL THEN '' ELSE c.name END AS name, " +
                                "CASE WHEN c.area IS NULL THEN '' ELSE c.area END AS area, c.id AS c_id, " +
                                "i.inv_description, (SELECT SALES_MAN FROM vew_salesman WHERE id = i.id) AS salesman " +
                                "FROM tbl_invoice AS i LEFT JOIN tbl_customer AS c ON i.customer = c.id " +
                                "WHERE i.id = " + invoiceNo;
                        ResultSet rs1 = dbCon.csExecuteQuery(con1, qry);
                        // If the invoice id has no row, detailModel stays null and is still passed
                        // to the report.
                        while (rs1.next()) {
                            int invNo = rs1.getInt("id");
                            LocalDate date = sql.getDateFormat(rs1, "date");
                            String customer = rs1.getString("name");
                            String area = rs1.getString("area");
                            String description = rs1.getString("inv_description");
                            String salesMan = rs1.getString("salesman");
                            double totalBill = rs1.getDouble("payable");
                            detailModel = new InvoiceDetailModel(invNo, date, salesMan, customer, area, description, totalBill, null, null, null, null);
                        }
                        InvoiceDetailReport report = new InvoiceDetailReport(model, detailModel);
                        report.reportGenerate();
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                } else {
                    // The receipt template name gets "FBR" when integration is on, and an empty
                    // suffix otherwise.
                    String fileName = fbrIntegrationStatus ? "FBR" : "";
                    Services.get(ReceiptBillService.class).ifPresent(receiptService -> {
                        receiptService.setModel(model);
                        ReturnValue rv = new ReturnValue();
                        Formatter formatter = new Formatter();
                        String invoiceNo = String.valueOf(invoiceId);
                        Map<String, Object> parameters = new HashMap<>();

                        // The customer number stays 0 when the name matches no customer or the
                        // lookup fails.
                        int customerId = 0;
                        try (Connection con1 = dbCon.getConnection();
                             PreparedStatement ps1 = con1.prepareStatement("SELECT id FROM tbl_customer WHERE name = ?")) {
                            ps1.setString(1, customerName);
                            ResultSet rs1 = ps1.executeQuery();
                            if (rs1.next()) {
                                customerId = rs1.getInt("id");
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }

                        parameters.put("invoiceNo", invoiceNo);
                        parameters.put("customerName", customerName);
                        parameters.put("customerMrNo", customerId);
                        parameters.put("salesman", salesman);

                        calculateBalance(parameters, customerId, invoiceNo);

                        List<InvoiceOverallModel> list = getTableList(invoiceNo);
                        // Item count, total quantity and total discount are added to the
                        // parameters only for receipts without integration.
                        if (!fbrIntegrationStatus) {
                            double totalQty = 0;
                            double totalDiscount = 0;
                            for (InvoiceOverallModel model : list) {
                                totalQty = totalQty + rv.getValueDouble(model.getClmQty());
                                if (rv.getValueDouble(model.getClmDiscount()) >= 100) {
                                    // A 100% discount leaves a total of 0 to recover from: the
                                    // discount is the whole price * qty plus its tax percent.
                                    totalDiscount = totalDiscount + rv.getValueDouble(model.getClmPrice()) * rv.getValueDouble(model.getClmQty()) * (100 + rv.getValueDouble(model.getClmTax())) / 100;
                                } else if (rv.getValueDouble(model.getClmDiscount()) > 0) {
                                    // A percentage discount is recovered from the discounted
                                    // total: total / (100 - d) * d. For example, a total of 90 at
                                    // 10% gives 90 / 90 * 10 = 10. Rows without a percentage add
                                    // their fixed discount amount instead.
                                    totalDiscount = totalDiscount + ((rv.getValueDouble(model.getClmTotal()) / (100 - rv.getValueDouble(model.getClmDiscount()))) * rv.getValueDouble(model.getClmDiscount()));
                                } else {
                                    totalDiscount = totalDiscount + rv.getValueDouble(model.getClmDiscountInAmt());
                                }
                            }
                            parameters.put("noOfItem", list.size());
                            parameters.put("totalQty", formatter.getValWithoutDecimal(totalQty).toPlainString());
                            parameters.put("totalDiscount", formatter.getValWithoutDecimal(totalDiscount).toPlainString());
                        }

                        Func fn = new Func(model);
                        String reportName = fn.jasperReport("InvoiceReceipt", fileName);

                        receiptService.invoiceDetail(reportName, parameters, list, invoiceNo);
                    });
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void calculateBalance(Map<String, Object> parameters, int customerId, String invoiceNo) {
        Formatter formatter = new Formatter();
        SQL sql = new SQL(model);
        String date = "";
        double totalAmount = 0.00; //total amount of invoice
        double paidAmount = 0.00; //amount paid
        double charges = 0.00; //additional charges
        double discount = 0.00; //discount
        double payable = 0.00; //amount payable
        double balance = 0.00; //actual balance
        double tax = 0.00;
        double previousBalance = calcPreviousBalance(customerId, invoiceNo); //previous balance
        String invReceiptNote = "";
        String invDescription = "";
        String fbrInvoiceNo = "";
        try (Connection con = dbCon.getConnection()) {
            String query = "SELECT total, paid, charges, discount, discount_in_per, inv_receipt_note,date, inv_time, payable, tax, inv_description, fbr_invoice_no FROM tbl_invoice WHERE id=?";
            PreparedStatement ps = con.prepareStatement(query);
            ps.setString(1, invoiceNo);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                date = sql.getDateFormatForReceipt(rs, "date", "inv_time");
                totalAmount = rs.getDouble("total") ;
                paidAmount = chkEnableCashChange.isSelected() ? cashChangePaid : rs.getDouble("paid");
                charges = rs.getDouble("charges");
                payable = rs.getDouble("payable");
                tax = rs.getDouble("tax");
                double afterCharges = totalAmount + charges;
                if (rs.getDouble("discount") <= 0) {
                    discount = afterCharges * rs.getDouble("discount_in_per") / 100;
                } else {
                    discount = rs.getDouble("discount");
                }
                balance = payable + previousBalance - paidAmount;
                if (rs.getString("inv_receipt_note") != null) {
                    invReceiptNote = rs.getString("inv_receipt_note");
                }

                invDescription = rs.getString("inv_description");
                fbrInvoiceNo = rs.getString("fbr_invoice_no");
            }

            parameters.put("inv_date", date);
            parameters.put("tax_or_charges_per", getInvTaxAsSettingReport());
            parameters.put("tax", formatter.getAmtVal(tax).toPlainString());
            parameters.put("pervious_bal", formatter.getValWithoutDecimal(previousBalance).toPlainString());
            parameters.put("totalAmt", formatter.getValWithoutDecimal(totalAmount).toPlainString());
            parameters.put("charges", formatter.getValWithoutDecimal(charges).toPlainString());
            parameters.put("discount", formatter.getValWithoutDecimal(discount).toPlainString());
            parameters.put("payable", formatter.getValWithoutDecimal(payable).toPlainString());
            parameters.put("paid", formatter.getValWithoutDecimal(paidAmount).toPlainString());
            parameters.put("balance", formatter.getValWithoutDecimal(balance).toPlainString());
            parameters.put("description", invDescription);
            if (invReceiptNote.isEmpty()) {
                parameters.put("noteHeading", "");
                parameters.put("note", "");
            } else {
                parameters.put("noteHeading", hTrans.trans("note"));
                parameters.put("note", invReceiptNote);
            }
            Func fn = new Func(model);
            fn.jasperReportFBRLogo(fbrIntegrationStatus, parameters, fbrInvoiceNo);
        } catch (SQLException | IOException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private double calcPreviousBalance(int customerId, String invoiceId) {
        double totalBalance = 0.0;
        String ledgerIdCondition = "";
        try (Connection con = dbCon.getConnection()) {
            String qry = "SELECT id FROM tbl_customer_ledger WHERE description = ?  OR description = ?";
            PreparedStatement ps = con.prepareStatement(qry);
            ps.setString(1, "Invoice # " + invoiceId + " (Cash)");
            ps.setString(2, "Invoice # " + invoiceId + " (Bank)");
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                ledgerIdCondition = " AND id < " + rs.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        try (Connection con = dbCon.getConnection()) {
            String qry = "SELECT SUM(amount) AS total FROM tbl_customer_ledger WHERE customer_id = " + customerId + ledgerIdCondition;
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            if (rs.next()) {
                totalBalance = rs.getDouble("total");
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return totalBalance;
    }

    private List<InvoiceOverallModel> getTableList(String invoiceNo) {
        List<InvoiceOverallModel> list = new ArrayList<>();
        com.briverio.esalesanalyst.helper.Formatter formatter = new Formatter();
        String pName, query;
        String categoryName;
        double qty, bonusQty, price, discount, discountInAmt, tax, amt;
        InvoiceOverallModel product_Wise_invoice;
        query = "SELECT p.p_name, i.qty, i.bonus_qty, i.price, i.tax, i.discount, i.discount_in_amt, i.amt, u.category_name FROM tbl_invoice_detail AS i INNER JOIN tbl_product AS p ON i.product_id = p.id INNER JOIN tbl_uom as u on i.uom = u.id WHERE i.invoice_id = ? ";

        try (Connection con = dbCon.getConnection()) {
            PreparedStatement ps = con.prepareStatement(query);
            ps.setString(1, invoiceNo);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {

                pName = rs.getString("p_name");
                categoryName = rs.getString("category_name");
                qty = rs.getDouble("qty");
                bonusQty = rs.getDouble("bonus_qty");
                price = rs.getDouble("price");
                discount = rs.getDouble("discount");
                discountInAmt = rs.getDouble("discount_in_amt");
                tax = rs.getDouble("tax");
                amt = rs.getDouble("amt");

                product_Wise_invoice = new InvoiceOverallModel(pName, categoryName, null,
                        formatter.getQtyVal(qty).toPlainString(), formatter.getQtyVal(bonusQty).toPlainString(),
                        formatter.getAmtVal(price).toPlainString(), formatter.getAmtVal(tax).toPlainString(), formatter.getAmtVal(discount).toPlainString(),
                        formatter.getAmtVal(discountInAmt).toPlainString(), formatter.getAmtVal(amt).toPlainString());
                list.add(product_Wise_invoice);
            }

        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    private void saveMemorizeInvoice(Event event) {
        String query = "";
        String query1 = "";
        ResultSet rs, rs1, rs2;
        PreparedStatement ps;
        String salesManID = null, salesMan = null;
        int customerId;
        ReturnValue retVal;
        int row_Count;
        SQL sql = new SQL(model);
        try {
            if (compareExpiryDate(event)) {
                if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {

                    //Find Salesman Id (ID goes to sales_man id) col and NAME will goes in sales_man col
                    query = "SELECT id FROM tbl_staff WHERE name = " + sql.getPString(txtSalesMan);
                    try (Connection con1 = dbCon.getConnection()) {
                        rs1 = dbCon.csExecuteQuery(con1, query);
                        if (rs1.next()) {
                            salesManID = rs1.getString("id");
                        } else if (!txtSalesMan.getText().isEmpty()) {
                            salesMan = txtSalesMan.getText();
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    customerId = sql.getEntityId("tbl_customer", "name =" + sql.getPString(txtCustomerName));
                    retVal = new ReturnValue();
                    query = "INSERT INTO tbl_memorize_invoice (date, customer, sales_man, sales_man_id, paid, balance, total, items, charges, discount, discount_in_per, payable, invoice_type, invoice_on, inv_note, inv_note_status, description,"
                            + " inv_receipt_note, m_status, inv_time, tax, inv_description) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

                    //create the java statement
                    ps = dbCon.prepareStatement(query);

                    //Find items no in table
                    ObservableList<InvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
                    row_Count = sel.size();

                    //Set the query parameters
                    ps.setString(1, dpkDate.getValue().toString());
                    ps.setString(2, String.valueOf(customerId));      //customer ID looked up by customer name
                    ps.setString(3, salesMan);
                    ps.setString(4, salesManID);
                    if (txtPaidAmount.getText().isEmpty()) {
                        ps.setNull(5, Types.NULL);
                    } else {
                        ps.setDouble(5, retVal.getValueDouble(txtPaidAmount));
                    }
                    if (txtTotalBalance.getText().isEmpty()) {
                        ps.setNull(6, Types.NULL);
                    } else {
                        ps.setDouble(6, retVal.getValueDouble(txtTotalBalance));
                    }
                    if (txtTotalAmount.getText().isEmpty()) {
                        ps.setNull(7, Types.NULL);
                    } else {
                        ps.setDouble(7, retVal.getValueDouble(txtTotalAmount));
                    }
                    ps.setString(8, String.valueOf(row_Count));
                    if (txtCharges.getText().isEmpty()) {
                        ps.setNull(9, Types.NULL);
                    } else {
                        ps.setDouble(9, retVal.getValueDouble(txtCharges));
                    }
                    if (txtDiscount.getText().isEmpty()) {
                        ps.setNull(10, Types.NULL);
                    } else {
                        ps.setDouble(10, retVal.getValueDouble(txtDiscount));
                    }
                    if (txtDiscountInPercentage.getText().isEmpty()) {
                        ps.setNull(11, Types.NULL);
                    } else {
                        ps.setDouble(11, retVal.getValueDouble(txtDiscountInPercentage));
                    }
                    if (txtPayable.getText().isEmpty()) {
                        ps.setNull(12, Types.NULL);
                    } else {
                        ps.setDouble(12, retVal.getValueDouble(txtPayable));
                    }
                    ps.setString(13, hTrans.transToEng(retVal.getValInString(cboInvoiceType.getSelectionModel().getSelectedItem())));
                    ps.setString(14, hTrans.transToEng(retVal.getValInString(cboInvoiceOn.getSelectionModel().getSelectedItem())));
                    if (cbxPrintNote.isSelected()) {
                        ps.setString(15, "");
                        try ( Connection con1 = dbCon.getConnection()) {
                            query1 = "SELECT inv_note FROM tbl_setting";
                            rs = dbCon.csExecuteQuery(con1, query1);
                            if (rs.next()) {
                                ps.setString(15, rs.getString("inv_note"));
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                        ps.setString(16, "Show");
                    } else {
                        ps.setString(15, "");
                        ps.setString(16, "");
                    }
                    ps.setString(17, (txtBankDescription.getText()));
                    try ( Connection con1 = dbCon.getConnection()) {
                        query1 = "SELECT inv_receipt_note FROM tbl_setting";
                        rs = dbCon.csExecuteQuery(con1, query1);
                        if (rs.next()) {
                            ps.setString(18, rs.getString("inv_receipt_note"));
                        } else {
                            ps.setString(18, "");
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    ps.setString(19, "Pending");
                    ps.setTime(20, Time.valueOf(LocalTime.now())); //invoice time
                    if (txtTax.getText().isEmpty()) {
                        ps.setNull(21, Types.NULL);
                    } else {
                        ps.setDouble(21, retVal.getValueDouble(txtTax));
                    }
                    ps.setString(22, txtDescription.getText());

                    ps.executeUpdate();

                    //Close the resource to avoid memory leaks
                    ps.getConnection().close();

                    int memorizeInvoiceId = sql.getModuleMaxId("tbl_memorize_invoice");
                    saveMemorizeInvoiceDetails(memorizeInvoiceId);

                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    clearFields(false);
                    salesmanAutoFill();
                    descriptionAutoFill();
                    model.getBtnRefresh().fire();
                } else {
                    try ( Connection con2 = dbCon.getConnection()) {
                        query1 = "SELECT * FROM tbl_bank WHERE  bank_name=" + sql.getPString(txtBank);
                        rs2 = dbCon.csExecuteQuery(con2, query1);
                        if (rs2.next()) {
                            salesManID = null;
                            salesMan = null;
                            //Find Salesman Id (ID goes to sales_man id) col and NAME will goes in sales_man col
                            query = "SELECT id FROM tbl_staff WHERE name = " + sql.getPString(txtSalesMan);
                            try ( Connection con1 = dbCon.getConnection()) {
                                rs1 = dbCon.csExecuteQuery(con1, query);
                                if (rs1.next()) {
                                    salesManID = rs1.getString("id");
                                } else if (!txtSalesMan.getText().isEmpty()) {
                                    salesMan = txtSalesMan.getText();
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                            customerId = sql.getEntityId("tbl_customer", "name =" + sql.getPString(txtCustomerName));
                            retVal = new ReturnValue();
                            query = "INSERT INTO tbl_memorize_invoice (date, customer, sales_man, sales_man_id, paid, balance, total, items, charges, discount, discount_in_per, payable, invoice_type,"
                                    + " invoice_on, inv_note, inv_note_status, bank_name, slip_no, description, inv_receipt_note, inv_time, tax, inv_description, m_status) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

                            //create the java statement
                            ps = dbCon.prepareStatement(query);

                            //Find items no in table
                            ObservableList<InvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
                            row_Count = sel.size();

                            //Set the query parameters
                            ps.setString(1, dpkDate.getValue().toString());
                            ps.setString(2, String.valueOf(customerId));      //customer ID looked up by customer name
                            ps.setString(3, salesMan);
                            ps.setString(4, salesManID);
                            if (txtPaidAmount.getText().isEmpty()) {
                                ps.setNull(5, Types.NULL);
                            } else {
                                ps.setDouble(5, retVal.getValueDouble(txtPaidAmount));
                            }
                            if (txtTotalBalance.getText().isEmpty()) {
                                ps.setNull(6, Types.NULL);
                            } else {
                                ps.setDouble(6, retVal.getValueDouble(txtTotalBalance));
                            }
                            if (txtTotalAmount.getText().isEmpty()) {
                                ps.setNull(7, Types.NULL);
                            } else {
                                ps.setDouble(7, retVal.getValueDouble(txtTotalAmount));
                            }
                            ps.setString(8, String.valueOf(row_Count));
                            if (txtCharges.getText().isEmpty()) {
                                ps.setNull(9, Types.NULL);
                            } else {
                                ps.setDouble(9, retVal.getValueDouble(txtCharges));
                            }
                            if (txtDiscount.getText().isEmpty()) {
                                ps.setNull(10, Types.NULL);
                            } else {
                                ps.setDouble(10, retVal.getValueDouble(txtDiscount));
                            }
                            if (txtDiscountInPercentage.getText().isEmpty()) {
                                ps.setNull(11, Types.NULL);
                            } else {
                                ps.setDouble(11, retVal.getValueDouble(txtDiscountInPercentage));
                            }
                            if (txtPayable.getText().isEmpty()) {
                                ps.setNull(12, Types.NULL);
                            } else {
                                ps.setDouble(12, retVal.getValueDouble(txtPayable));
                            }
                            ps.setString(13, hTrans.transToEng(retVal.getValInString(cboInvoiceType.getSelectionModel().getSelectedItem())));
                            ps.setString(14, hTrans.transToEng(retVal.getValInString(cboInvoiceOn.getSelectionModel().getSelectedItem())));
                            if (cbxPrintNote.isSelected()) {
                                ps.setString(15, "");
                                try ( Connection con3 = dbCon.getConnection()) {
                                    query1 = "SELECT inv_note FROM tbl_setting";
                                    rs = dbCon.csExecuteQuery(con3, query1);
                                    if (rs.next()) {
                                        ps.setString(15, rs.getString("inv_note"));
                                    }
                                } catch (SQLException ex) {
                                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                                ps.setString(16, "Show");
                            } else {
                                ps.setString(15, "");
                                ps.setString(16, "");
                            }
                            ps.setString(17, txtBank.getText());
                            ps.setString(18, txtSlipNo.getText());
                            ps.setString(19, (txtBankDescription.getText()));
                            try ( Connection con4 = dbCon.getConnection()) {
                                query1 = "SELECT inv_receipt_note FROM tbl_setting";
                                rs = dbCon.csExecuteQuery(con4, query1);
                                if (rs.next()) {
                                    ps.setString(20, rs.getString("inv_receipt_note"));
                                } else {
                                    ps.setString(20, "");
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                            ps.setTime(21, Time.valueOf(LocalTime.now())); //invoice time
                            if (txtTax.getText().isEmpty()) {
                                ps.setNull(22, Types.NULL);
                            } else {
                                ps.setDouble(22, retVal.getValueDouble(txtTax));
                            }
                            ps.setString(23, txtDescription.getText());
                            ps.setString(24, "Pending");

                            ps.executeUpdate();

                            //Close the resource to avoid memory leaks
                            ps.getConnection().close();

                            int memorizeInvoiceId = sql.getModuleMaxId("tbl_memorize_invoice");
                            saveMemorizeInvoiceDetails(memorizeInvoiceId);

                            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                            clearFields(false);
                            salesmanAutoFill();
                            descriptionAutoFill();
                            model.getBtnRefresh().fire();

                        } else {
                            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("bank_not_exit"));
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                    }

                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    // endregion


    // region Memorize Invoice

    private void saveMemorizeInvoiceDetails(final int invoice_Id) {
        final SQL sql = new SQL(model);
        ReturnValue retVal = new ReturnValue();
        try {
            // region Save Memorize Invoice into the Database
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_memorize_invoice_detail(invoice_id, p_id, qty, bonus_qty, price, amt, batch_no, tax, mrp, discount, discount_in_amt, uom, packing) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)");
            // Every row in the grid is saved, not only the selected ones; getItems returns all
            // items.
            ObservableList<InvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            for (int i = 0; i < sel.size(); i++) {
                InvoiceModel model = sel.get(i);
                // The UOM is looked up by its category name and stored as text.
                int uomId = sql.getEntityId("tbl_uom", " category_name = " + sql.getPString(model.getClmUom().getSelectionModel().getSelectedItem()));
                ps.setInt(1, invoice_Id);
                ps.setInt(2, model.getProductId());
                ps.setDouble(3, retVal.getValueDouble(model.getClmQty()));
                ps.setDouble(4, retVal.getValueDouble(model.getClmBonusQty()));
                ps.setDouble(5, retVal.getValueDouble(model.getClmPrice()));
                ps.setDouble(6, retVal.getValueDouble(model.getClmTotal()));
                ps.setString(7, model.getClmBatchNo().getText());
                ps.setDouble(8, retVal.getValueDouble(model.getClmTax().getText()));
                ps.setDouble(9, retVal.getValueDouble(model.getMrpPrice().getText()));
                // Zero or negative discounts are stored as NULL rather than 0, so readers must
                // treat NULL as no discount.
                if (retVal.getValueDouble(model.getClmDiscount()) > 0.0) {
                    ps.setDouble(10, retVal.getValueDouble(model.getClmDiscount().getText()));
                } else {
                    ps.setNull(10, Types.NULL);
                }
                if (retVal.getValueDouble(model.getClmDiscountInRs()) > 0.0) {
                    ps.setDouble(11, retVal.getValueDouble(model.getClmDiscountInRs().getText()));
                } else {
                    ps.setNull(11, Types.NULL);
                }
                ps.setString(12, String.valueOf(uomId));
                ps.setInt(13, retVal.getValueInt(model.getClmSize()));
                ps.addBatch();
            }
            // All rows go in a single batch; a failure is only logged, so the header may exist
            // with partial or no details.
            ps.executeBatch();
            // endregion
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    // endregion


    // region Invoice
    private void updateInvoice(int invoiceId) {
        try {
            final SQL sql = new SQL(model);
            // Get Salesman ID
            String salesManID = null;
            String salesMan = null;
            // A name that matches a staff row stores only its id; a free-typed name that matches
            // nothing is stored as text with a null id.
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_staff WHERE name = " + sql.getPString(txtSalesMan));
                if (rs1.next()) {
                    salesManID = rs1.getString("id");
                } else {
                    if (!txtSalesMan.getText().isEmpty()) {
                        salesMan = txtSalesMan.getText();
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Bank Condition
            String bankId = null;
            String slipNo = null;
            // The slip number is kept only when the bank name resolves, so a slip with no known
            // bank is stored as null.
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs2 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_bank WHERE bank_name = " + sql.getPString(txtBank));
                if (rs2.next()) {
                    bankId = rs2.getString("id");
                    slipNo = txtSlipNo.getText();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            //get customer ID
            int customerId = sql.getEntityId("tbl_customer", "name =" + sql.getPString(txtCustomerName));

            ReturnValue retVal = new ReturnValue();
            // The invoice id is built into the SQL text while every other value is bound as a
            // parameter.
            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_invoice SET date=?, customer=?, sales_man=?, sales_man_id=?, paid=?, balance=?, total=?, items=?, charges=?, discount=?, discount_in_per=?, payable=?, invoice_type=?, invoice_on=?, inv_note=?, inv_note_status=?, inv_receipt_note=?, bank_id=?, slip_no=?, inv_time=?, tax=?, inv_description=? WHERE id = '" + invoiceId + "'");
            try {
                ObservableList<InvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
                int row_Count = sel.size();

                // dpkDate must hold a value here, otherwise toString throws before the update
                // runs.
                ps.setString(1, dpkDate.getValue().toString());
                ps.setString(2, String.valueOf(customerId));
                ps.setString(3, salesMan);
                ps.setString(4, salesManID);
                ps.setDouble(5, retVal.getValueDouble(txtPaidAmount));
                ps.setDouble(6, retVal.getValueDouble(txtTotalBalance));
                ps.setDouble(7, retVal.getValueDouble(txtTotalAmount));
                // The item count is the number of grid rows, stored as text.
                ps.setString(8, String.valueOf(row_Count));
                ps.setDouble(9, retVal.getValueDouble(txtCharges));
                ps.setDouble(10, retVal.getValueDouble(txtDiscount));
                ps.setDouble(11, retVal.getValueDouble(txtDiscountInPercentage));
                ps.setDouble(12, retVal.getValueDouble(txtPayable));
                ps.setString(13, hTrans.transToEng(retVal.getValInString(cboInvoiceType.getSelectionModel().getSelectedItem())));
                ps.setString(14, hTrans.transToEng(retVal.getValInString(cboInvoiceOn.getSelectionModel().getSelectedItem())));
                // With the print note on, column 15 gets the note from settings, or an empty string
                // if tbl_setting has no row.
                if (cbxPrintNote.isSelected()) {
                    ps.setString(15, "");
                    try (Connection con = dbCon.getConnection()) {
                        ResultSet rs = dbCon.csExecuteQuery(con, "SELECT inv_note FROM tbl_setting");
                        if (rs.next()) {
                            ps.setString(15, rs.getString("inv_note"));
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    // "Show" is the marker stored for a printed note; an empty string means the
                    // note is off.
                    ps.setString(16, "Show");
                } else {
                    ps.setString(15, "");
                    ps.setString(16, "");
                }
                String invReceiptNote = "";
                // The receipt note is saved on every update, whether or not the print note is
                // selected, and falls back to an empty string.
                try (Connection con = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT inv_receipt_note FROM tbl_setting");
                    if (rs.next()) {
                        invReceiptNote = rs.getString("inv_receipt_note");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                ps.setString(17, invReceiptNote);
                ps.setString(18, bankId);
                ps.setString(19, slipNo);
                // Each update overwrites inv_time with the current clock time rather than keeping
                // the original time.
                ps.setTime(20, Time.valueOf(LocalTime.now()));
                ps.setDouble(21, retVal.getValueDouble(txtTax));
                ps.setString(22, txtDescription.getText());

                ps.executeUpdate();
                ps.getConnection().close();
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                throw new IllegalStateException(ex);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void getInvReceiptNoteStatus() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT inv_note_status, sms_invoice_default FROM tbl_setting");
            if (rs.next()) {
                cbxPrintNote.setSelected(rs.getBoolean("inv_note_status"));
                cbxSendSMS.setSelected(rs.getBoolean("sms_invoice_default"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    // endregion

    // region Other Methods

    private void getSalesmanName() {
        final SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {
            // The salesman field is locked whenever this setting is active, but the user's full
            // name is filled in only for new invoices so an edited invoice keeps its stored
            // salesman.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT salesman_setting FROM tbl_setting WHERE salesman_setting = " + sql.getPString("Mandatory (User's Full Name)"));
            if (rs.next()) {
                txtSalesMan.setDisable(true);
                if (!isEdit) {
                    txtSalesMan.setText(model.getFullName() == null ? "" : model.getFullName());
                    isSaleManOptional = false;
                }
            } else {
                isSaleManOptional = true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void getPurPriceInInvoiceSetting() {
        try (Connection con = dbCon.getConnection()) {
            // Only the presence of a matching row matters, so any value other than 'Avg Purchase
            // Price' counts as false.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_setting WHERE pur_price_status = 'Avg Purchase Price'");
            isAvgPurPrice = rs.next();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    // endregion


    // region FBR Methods
    private boolean sendFBRData(Time invTime, int customerId) {
        ReturnValue rv = new ReturnValue();
        String reason = "";
        String cnic = "";
        String phone = "";
        String buyerProvince = "";
        String buyerAddress = "";
        String buyerRegistrationType = "";

        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT cnic, phone, address, province, reg_status FROM tbl_customer WHERE id = " + customerId);
            // If the customer row is missing these stay empty strings; a row with null columns
            // sets them to null.
            if (rs.next()) {
                cnic = rs.getString("cnic");
                phone = rs.getString("phone");
                buyerProvince = rs.getString("province");
                buyerAddress = rs.getString("address");
                buyerRegistrationType = rs.getString("reg_status");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        String sellerNTNCNIC = null;
        String sellerBusinessName = null;
        String sellerProvince = null;
        String sellerAddress = null;

        try (Connection con1 = dbCon.getConnection()){
            ResultSet rs1 = dbCon.csExecuteQuery(con1,"SELECT business_reg, business_name, province, address FROM tbl_expire_project");
            // Only the first row of tbl_expire_project is read; with no row the seller fields stay
            // null.
            if (rs1.next()) {
                sellerNTNCNIC = rs1.getString("business_reg");
                sellerBusinessName = rs1.getString("business_name");
                sellerProvince = rs1.getString("province");
                sellerAddress = rs1.getString("address");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        double totalSalePrice = 0.0;
        double totalTax = 0.0;
        ObservableList<InvoiceModel> invoiceModels = tblInvoice.getItems();
        for (InvoiceModel model : invoiceModels) {
            totalSalePrice += (rv.getValueDouble(model.getClmPrice()) * rv.getValueDouble(model.getClmQty()));
            // Tax per row is price times quantity times the tax percentage, e.g. price 50, qty 4,
            // tax 17 gives 200 / 100 * 17 = 34.
            totalTax += (((rv.getValueDouble(model.getClmPrice()) * rv.getValueDouble(model.getClmQty()) / 100) * rv.getValueDouble(model.getClmTax())));
        }

        double totalDiscount;
        // A percentage discount takes precedence over the flat discount field whenever it is above
        // zero, e.g. a total of 2000 at 5% gives 100.
        if (rv.getValueDouble(txtDiscountInPercentage) > 0) {
            totalDiscount = rv.getValueDouble(txtTotalAmount) / 100 * rv.getValueDouble(txtDiscountInPercentage);
        } else {
            totalDiscount = rv.getValueDouble(txtDiscount);
        }

        // Treats the payable as tax-inclusive and strips the tax percentage out, e.g. payable 1170
        // with tax 17 gives 1170 / 117 * 100 = 1000, so the value passed next is 170.
        double furtherTax = (rv.getValueDouble(txtPayable) / (100 + rv.getValueDouble(txtTax)) * 100);

        FBRInvoiceModel fbrInvoiceModel = new FBRInvoiceModel(
                "",
                0L,
                "Inv # " + invoiceId,
                null,
                LocalDate.now().atTime(invTime.toLocalTime()),
                txtCustomerName.getText(),
                "",
                cnic,
                phone,
                totalSalePrice,
                totalTax,
                tblInvoice.getItems().size(),
                totalDiscount,
                rv.getValueDouble(txtPayable) - furtherTax,
                rv.getValueDouble(txtPayable),
                FBRInvoiceHandler.getInvOnCode(hTrans.transToEng(cboInvoiceOn.getSelectionModel().getSelectedItem())),
                1,
                sellerNTNCNIC,
                sellerBusinessName,
                sellerProvince,
                sellerAddress,
                buyerProvince,
                buyerAddress,
                buyerRegistrationType,
                reason,
                fbrInvoiceHandler.setFbrScenarioId()
        );

        List<FBRInvoiceModel.InvoiceItem> invoiceItems = new ArrayList<>();
        for (InvoiceModel model : invoiceModels) {
            double retailPrice;
            // The first two checks ignore case, but the saleValue and totalValues checks match
            // "3rd Schedule Goods" exactly, so a differently cased sale type takes mixed branches.
            if ("3rd Schedule Goods".equalsIgnoreCase(model.getSaleType())) {
                // For third-schedule goods the retail value comes from the MRP with its tax
                // removed, times the quantity, e.g. MRP 117, tax 17, qty 2 gives 2 * (117 / 1.17)
                // = 200.
                retailPrice = rv.getValueDouble(model.getClmQty()) * (rv.getValueDouble(model.getMrpPrice()) / (1 + rv.getValueDouble(model.getClmTax()) / 100));
            } else {
                retailPrice = 0;
            }

            double taxCharged;
            if ("3rd Schedule Goods".equalsIgnoreCase(model.getSaleType())) {
                // Third-schedule tax is charged on the derived retail value, not on the sale
                // price; with the numbers above it is 200 * 17 / 100 = 34.
                taxCharged = (retailPrice * rv.getValueDouble(model.getClmTax()) / 100);
            } else {
                taxCharged = (rv.getValueDouble(model.getClmPrice()) * rv.getValueDouble(model.getClmQty()) / 100) * rv.getValueDouble(model.getClmTax());
            }

            double saleValue;
            if ("3rd Schedule Goods".equals(model.getSaleType())) {
                saleValue = (rv.getValueDouble(model.getClmQty()) * (rv.getValueDouble(model.getClmPrice())));
            } else {
                saleValue = (rv.getValueDouble(model.getClmQty()) * (rv.getValueDouble(model.getClmPrice())));
            }

            double totalValues;
            if ("3rd Schedule Goods".equals(model.getSaleType())) {
                totalValues = (saleValue) + (taxCharged);
            } else {
                // Outside the third schedule the row total already shown in the grid is sent as
                // is, rather than being recomputed from the sale value and tax.
                totalValues = rv.getValueDouble(model.getClmTotal());
            }

            FBRInvoiceModel.InvoiceItem invoiceItem = new FBRInvoiceModel.InvoiceItem(
                    model.getClmBarCode().getText(),
                    model.getClmProduct().getText(),
                    model.getPctCode(),
                    rv.getValueDouble(model.getClmQty()),
                    rv.getValueDouble(model.getClmTax()),
                    saleValue,
                    rv.getValueDouble(model.getClmDiscountInRs()),
                    0.0,
                    taxCharged,
                    totalValues,
                    1,
                    null,
                    model.getSaleType(),
                    model.getDescription(),
                    model.getSroScheduleNo(),
                    model.getClmUom().getValue(),
                    retailPrice,
                    model.getSroItemSerialNo()
            );
            invoiceItems.add(invoiceItem);
        }

        fbrInvoiceModel.setItems(invoiceItems);
        fbrInvoiceHandler.setFbrInvoiceModel(fbrInvoiceModel);
        // The return value is this method's result, so callers can tell whether the invoice
        // reached FBR.
        boolean isSent = fbrInvoiceHandler.sendFBRData();
        if (isSent) {
            // The FBR invoice number is written back on the JavaFX thread only after a successful
            // send, so a failed send leaves fbr_invoice_no untouched.
            Platform.runLater(() -> {
                try {
                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_invoice SET fbr_invoice_no=? WHERE id=?");
                    ps.setString(1, fbrInvoiceModel.getInvoiceNumber());
                    ps.setInt(2, invoiceId);
                    ps.executeUpdate();
                    ps.getConnection().close();
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            });
        }
        return isSent;
    }
    // endregion


    // region Invoice Setting

    private void readSetting() {
        XMLSettingModel xmlSettingModel = new XMLSettingModel();
        xmlSettingManager.readInvoiceSettings(xmlSettingModel);
        String barcodeValue = xmlSettingModel.getInvBarcode();
        // With no stored barcode setting the search type is left as it is; any unknown value falls
        // back to barcode plus product name.
        if (barcodeValue != null) {
            if (barcodeValue.equals(hTrans.trans("barcode"))) {
                cboSearchByType.getSelectionModel().select(hTrans.trans("barcode"));
            } else if (barcodeValue.equals(hTrans.trans("batch_no"))) {
                cboSearchByType.getSelectionModel().select(hTrans.trans("batch_no"));
            } else {
                cboSearchByType.getSelectionModel().select(hTrans.trans("barcode_product_name"));
            }
        }
        String enableCashChange = xmlSettingModel.getEnableCashChange();
        // Boolean.valueOf gives false for null or any text other than "true", ignoring case.
        chkEnableCashChange.setSelected(Boolean.valueOf(enableCashChange));
    }

    private String getInvTaxAsSetting() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT inv_tax_as FROM tbl_setting WHERE inv_tax_as IS NOT NULL");
            if (rs.next()) {
                return rs.getString("inv_tax_as");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // With no non-null setting, or on error, the tax label defaults to the translated
        // percentage label.
        return hTrans.trans("tax_in_per");
    }

    private String getInvTaxAsSettingReport() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT inv_tax_as FROM tbl_setting WHERE inv_tax_as IS NOT NULL");
            if (rs.next()) {
                String inv_tax_as = rs.getString("inv_tax_as");
                // The report shows a shorter label for service charges.
                if (inv_tax_as.equals("Service Charges (%)")) {
                    inv_tax_as = "Charges(%)";
                }
                return inv_tax_as;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return hTrans.trans("tax_in_per");
    }
    // endregion


    // region Cash Change Handlers
    private void onCashChangeClose(CashOnChange cashOnChange, ActionEvent event) {
        pane.setVisible(false);
        view.getChildren().remove(cashOnChange.getView());
        isCashChangedOpened = false;
        if (!isEdit) {
            // The memorize shortcut is bound only for new invoices, matching the buttons available
            // outside edit mode.
            hView.buttonShortcut(btnSave, null, btnSaveAndPrint, btnMemorize, btnDiscard, null);
        } else {
            hView.buttonShortcut(btnSave, null, btnSaveAndPrint, null, btnDiscard, null);
        }
    }


    private void onCashChangePrintAndSave(CashOnChange cashOnChange, ReturnValue rv, ActionEvent event) {
        if (cashOnChange.isNotFieldsEmpty()) {
            cashChangePaid = rv.getValueDouble(cashOnChange.txtPaidAmount);
            // The flag and paid amount must be set before the save is fired so the save handler
            // sees the cash-change values; the popup is closed afterward.
            isCashChangedOpened = true;
            btnSaveAndPrint.fire();
            cashOnChange.btnClose.fire();
        } else {
            // With required fields empty nothing is saved and focus returns to the paid amount.
            cashOnChange.txtPaidAmount.requestFocus();
        }
    }


    private void onCashChangeSave(CashOnChange cashOnChange, ReturnValue rv, ActionEvent event) {
        if (cashOnChange.isNotFieldsEmpty()) {
            cashChangePaid = rv.getValueDouble(cashOnChange.txtPaidAmount);
            isCashChangedOpened = true;
            btnSave.fire();
            cashOnChange.btnClose.fire();
        } else {
            cashOnChange.txtPaidAmount.requestFocus();
        }
    }
    // endregion

    /**
     * Passing true to clearFields resets the whole form.
     */
    private void clearFieldsAction(ActionEvent event) {
        clearFields(true);
    }

    private void saveInvoiceAction(ActionEvent event) {
        // Same save path as Save and Print, with printing turned off.
        savePrintInvoice(event, false);
    }

    /**
     * Memorizing is allowed only when the required fields pass their check. Otherwise nothing is
     * saved.
     */
    private void memorizeInvoiceAction(ActionEvent event) {
        if (isNotFieldsEmptyMemorized()) {
            saveMemorizeInvoice(event);
        }
    }

    /**
     * The new state is saved to the invoice settings file before the fields are updated, so the
     * choice persists across sessions.
     */
    private void cashChangeToggled(ObservableValue observable, Boolean oldValue, Boolean newValue) {
        XMLSettingModel xmlSettingModel = new XMLSettingModel();
        xmlSettingModel.setEnableCashChange(String.valueOf(chkEnableCashChange.isSelected()));
        xmlSettingManager.storeInvoiceSettings(xmlSettingModel);

        // With cash change on, the sale is anonymous: the customer name is cleared and locked
        // along with the paid amount.
        if (newValue) {
            txtCustomerName.clear();
            txtCustomerName.setDisable(true);
            txtPaidAmount.setDisable(true);
        } else {
            txtCustomerName.setDisable(false);
            txtPaidAmount.setDisable(false);
        }
    }

    /**
     * The selected search mode is persisted first. Modes are compared against translated labels,
     * so they only match while the same language is active.
     */
    private void barcodeTypeChanged(ObservableValue observable, String oldValue, String newValue) {
        XMLSettingModel xmlSettingModel = new XMLSettingModel();
        xmlSettingModel.setInvBarcode(newValue);
        xmlSettingManager.storeInvoiceSettings(xmlSettingModel);
        if (hTrans.trans("barcode").equals(newValue)) {
            // Barcode and batch-number modes need exact input, so any product-name autocomplete
            // popup is emptied and dropped.
            if (barcodeAutoList != null) {
                barcodeAutoList.getSuggestions().clear();
                barcodeAutoList = null;
            }
            txtBarcode.setPromptText(hTrans.trans("barcode"));
        } else if (hTrans.trans("batch_no").equals(newValue)) {
            if (barcodeAutoList != null) {
                barcodeAutoList.getSuggestions().clear();
                barcodeAutoList = null;
            }
            txtBarcode.setPromptText(hTrans.trans("batch_no"));
        } else {
            txtBarcode.setPromptText(hTrans.trans("barcode_product_name"));
            // Any other mode builds the autocomplete list of products and barcodes.
            productAndBarcodeAutofill();
        }
    }

    private void saveAndPrintAction(ActionEvent event) {
        savePrintInvoice(event, true);
    }

    private void openCustomerAction(SQL sql, Formatter formatter, ActionEvent event) {
        pane.setVisible(true);
        CustomerInsert customer = new CustomerInsert(model);
        view.getChildren().add(customer.getView());
        customer.root = view;
        customer.pane = pane;
        customer.statusForm = true;
        customer.view.setStyle("-fx-background-color:transparent");

        customer.hbxRight.setVisible(true);
        customer.btnClose.setVisible(true);

        // The customer form writes the saved customer's name straight into this invoice field.
        customer.txtInvoiceCustomerName = txtCustomerName;

        //CLOSING CUSTOMER
        customer.btnClose.setOnAction(e -> closeCustomerAction(customer, sql, formatter, e));
    }

    private void closeCustomerAction(CustomerInsert customer, SQL sql, Formatter formatter, ActionEvent event) {
        pane.setVisible(false);
        view.getChildren().remove(customer.getView());
        // The customer list is reloaded so a customer just created in the form is offered by
        // autocomplete.
        customerAutoFill();
        if (!isEdit) {
            // Shortcut bindings are restored after the overlay is removed. The Memorize shortcut
            // is left out while editing an existing invoice.
            hView.buttonShortcut(btnSave, null, btnSaveAndPrint, btnMemorize, btnDiscard, null);
        } else {
            hView.buttonShortcut(btnSave, null, btnSaveAndPrint, null, btnDiscard, null);
        }
        try (Connection con1 = dbCon.getConnection()) {
            // The balance is the sum of ledger amounts for the customer with this exact name. When
            // the name matches no one, or the customer has no ledger rows, SUM yields SQL NULL,
            // and getDouble reads that as 0.
            ResultSet rs1 = executeQuery(con1, "SELECT SUM(cl.amount) AS amount FROM tbl_customer AS c LEFT JOIN tbl_customer_ledger AS cl ON c.id = cl.customer_id WHERE c.name = ?", txtCustomerName.getText());
            if (rs1.next()) {
                txtCustomerCurrentBal.setText(formatter.getAmtVal(rs1.getDouble("amount")).toPlainString());
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void openAltProductAction(ActionEvent event) {
        pane.setVisible(true);
        AltProductSelect altProductSelect = new AltProductSelect(model);
        view.getChildren().add(altProductSelect.getView());
        altProductSelect.root = view;
        altProductSelect.pane = pane;
        altProductSelect.getView().setStyle("-fx-background-color:transparent");

        altProductSelect.lblHeader.setText(hTrans.trans("select_alt_product"));

        // Deferred so the focus request runs after the newly added dialog view has been laid out.
        Platform.runLater(() -> altProductSelect.txtSearchByProductName.requestFocus());

        altProductSelect.tblAltProductDetails.setOnMouseClicked(e -> altProductMouseClicked(altProductSelect, e));
        altProductSelect.tblAltProductDetails.setOnKeyPressed(e -> altProductKeyPressed(altProductSelect, e));

        altProductSelect.btnSelect.setOnAction(e -> selectAltProductAction(altProductSelect, e));

        altProductSelect.btnCancel.setOnAction(e -> closeAltProductAction(altProductSelect, e));

    }

    /**
     * Closing the picker restores the invoice's keyboard shortcuts. The Memorize shortcut is only
     * re-bound for a new invoice, not while editing.
     */
    private void closeAltProductAction(AltProductSelect altProductSelect, ActionEvent event) {
        pane.setVisible(false);
        view.getChildren().remove(altProductSelect.getView());
        if (!isEdit) {
            hView.buttonShortcut(btnSave, null, btnSaveAndPrint, btnMemorize, btnDiscard, null);
        } else {
            hView.buttonShortcut(btnSave, null, btnSaveAndPrint, null, btnDiscard, null);
        }
    }

    private void selectAltProductAction(AltProductSelect altProductSelect, ActionEvent event) {
        ObservableList<AltProductModel> list = altProductSelect.tblAltProductDetails.getSelectionModel().getSelectedItems();
        for (AltProductModel model : list) {
            txtBarcode.setText(model.getBarcode());
            // Simulates pressing ENTER in the barcode field, so the chosen alternative goes
            // through the same row-adding handler as a scanned or typed barcode.
            txtBarcode.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, KeyCode.ENTER.toString(), KeyCode.ENTER.toString(), KeyCode.ENTER, false, false, false, false));

            // The picker closes only when the chosen product has stock left. With zero or negative
            // quantity the dialog stays open so another alternative can be picked.
            if (model.getAvailQuantity() > 0) {
                altProductSelect.btnCancel.fire();
            }
        }
    }

    /**
     * Same selection flow as the Select button, triggered by ENTER in the alternatives table.
     */
    private void altProductKeyPressed(AltProductSelect altProductSelect, KeyEvent event) {
        if (event.getCode() == KeyCode.ENTER) {
            ObservableList<AltProductModel> selectedItems = altProductSelect.tblAltProductDetails.getSelectionModel().getSelectedItems();
            for (AltProductModel model : selectedItems) {
                txtBarcode.setText(model.getBarcode());
                txtBarcode.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, KeyCode.ENTER.toString(), KeyCode.ENTER.toString(), KeyCode.ENTER, false, false, false, false));

                if (model.getAvailQuantity() > 0) {
                    altProductSelect.btnCancel.fire();
                }
            }
        }
    }

    private void altProductMouseClicked(AltProductSelect altProductSelect, MouseEvent event) {
        // Only a double click picks a product. Single clicks just move the selection.
        if (event.getClickCount() == 2) {
            ObservableList<AltProductModel> list = altProductSelect.tblAltProductDetails.getSelectionModel().getSelectedItems();
            for (AltProductModel model : list) {
                txtBarcode.setText(model.getBarcode());
                txtBarcode.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, KeyCode.ENTER.toString(), KeyCode.ENTER.toString(), KeyCode.ENTER, false, false, false, false));

                if (model.getAvailQuantity() > 0) {
                    altProductSelect.btnCancel.fire();
                }
            }
        }
    }

    // Re-prices every row of the invoice table for the selected invoice type
    private void invoiceTypeChanged(SQL sql, Formatter formatter, ReturnValue rv, ObservableValue observable, String oldValue, String newValue) {
        // Nothing to re-price on an empty table. The selected type is re-read for every row, not
        // taken from newValue.
        if (!tblInvoice.getItems().isEmpty()) {
            ObservableList<InvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            for (int i = 0, itemSize = sel.size(); i < itemSize; i++) {
                InvoiceModel model = sel.get(i);
                if (!isEdit) {
                    try (Connection con = dbCon.getConnection()) {
                        ResultSet rs4 = executeQuery(con, "SELECT p.purchase_price, p.sales_price, p.whole_sale_price, p.comment FROM tbl_price_list as p where p_id = ? AND batch_no = ?", String.valueOf(model.getProductId()), model.getClmBatchNo().getText());
                        if (rs4.next()) {
                            if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("retail"))) {
                                // Unit prices are scaled by the row's size factor. For example, a
                                // sales_price of 50 with size 12 gives a row price of 600.
                                model.getClmPrice().setText(formatter.getAmtVal(rs4.getDouble("sales_price") * rv.getValueDouble(model.getClmSize())).toPlainString());
                            } else if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("comment"))) {
                                model.getClmPrice().setText(formatter.getAmtVal(rs4.getDouble("comment") * rv.getValueDouble(model.getClmSize())).toPlainString());
                            } else {
                                model.getClmPrice().setText(formatter.getAmtVal(rs4.getDouble("whole_sale_price") * rv.getValueDouble(model.getClmSize())).toPlainString());
                            }
                            // In new-invoice mode the comment column is always refreshed from the
                            // comment price, whatever type is selected. The edit branch below
                            // leaves that column unchanged.
                            model.getComment().setText(formatter.getAmtVal(rs4.getDouble("comment") * rv.getValueDouble(model.getClmSize())).toPlainString());
                        } else {
                            try (Connection con1 = dbCon.getConnection()) {
                                ResultSet rs5 = dbCon.csExecuteQuery(con1, "SELECT pl.sales_price, pl.whole_sale_price, pl.comment FROM tbl_stock as s LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id WHERE product_id = '" + model.getProductId() + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                                // If neither lookup finds a row, the row keeps its current price.
                                if (rs5.next()) {
                                    if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("retail"))) {
                                        model.getClmPrice().setText(formatter.getAmtVal(rs5.getDouble("sales_price") * rv.getValueDouble(model.getClmSize())).toPlainString());
                                    } else if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("comment"))) {
                                        model.getClmPrice().setText(formatter.getAmtVal(rs5.getDouble("comment") * rv.getValueDouble(model.getClmSize())).toPlainString());
                                    } else {
                                        model.getClmPrice().setText(formatter.getAmtVal(rs5.getDouble("whole_sale_price") * rv.getValueDouble(model.getClmSize())).toPlainString());
                                    }
                                    model.getComment().setText(formatter.getAmtVal(rs5.getDouble("comment") * rv.getValueDouble(model.getClmSize())).toPlainString());
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                } else {
                    // Retail uses sales_price in both fallbacks.
                    if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("retail"))) {
                        try (Connection con = dbCon.getConnection()) {
                            ResultSet rs5 = executeQuery(con, "SELECT price FROM tbl_invoice_detail AS invd LEFT JOIN tbl_invoice AS inv ON inv.id = invd.invoice_id WHERE price IS NOT NULL AND invoice_type = 'Retail' AND inv.id = ? AND product_id = ? AND batch_no = ?", editInvoiceId, String.valueOf(model.getProductId()), model.getClmBatchNo().getText());
                            if (rs5.next()) {
                                model.getClmPrice().setText(formatter.getAmtVal(rs5.getDouble("price") * rv.getValueDouble(model.getClmSize())).toPlainString());
                            } else {
                                try (Connection con1 = dbCon.getConnection()) {
                                    ResultSet rs4 = executeQuery(con1, "SELECT p.purchase_price, p.sales_price, p.whole_sale_price, p.comment FROM tbl_price_list as p where p_id = ? AND batch_no = ?", String.valueOf(model.getProductId()), model.getClmBatchNo().getText());
                                    if (rs4.next()) {
                                        model.getClmPrice().setText(formatter.getAmtVal(rs4.getDouble("sales_price") * rv.getValueDouble(model.getClmSize())).toPlainString());
                                    } else {
                                        try (Connection con2 = dbCon.getConnection()) {
                                            ResultSet rs6 = dbCon.csExecuteQuery(con2, "SELECT pl.sales_price, pl.whole_sale_price FROM tbl_stock as s LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id WHERE product_id = '" + model.getProductId() + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                                            if (rs6.next()) {
                                                model.getClmPrice().setText(formatter.getAmtVal(rs6.getDouble("sales_price") * rv.getValueDouble(model.getClmSize())).toPlainString());
                                            }
                                        } catch (SQLException ex) {
                                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                        }
                                    }
                                } catch (SQLException ex) {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    } else if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("comment"))) {
                        try (Connection con = dbCon.getConnection()) {
                            ResultSet rs5 = executeQuery(con, "SELECT price FROM tbl_invoice_detail AS invd LEFT JOIN tbl_invoice AS inv ON inv.id = invd.invoice_id WHERE price IS NOT NULL AND invoice_type = 'Retail' AND inv.id = ? AND product_id = ? AND batch_no = ?", editInvoiceId, String.valueOf(model.getProductId()), model.getClmBatchNo().getText());
                            if (rs5.next()) {
                                model.getClmPrice().setText(formatter.getAmtVal(rs5.getDouble("price") * rv.getValueDouble(model.getClmSize())).toPlainString());
                            } else {
                                try (Connection con1 = dbCon.getConnection()) {
                                    ResultSet rs4 = executeQuery(con1, "SELECT p.purchase_price, p.sales_price, p.whole_sale_price, p.comment FROM tbl_price_list as p where p_id = ? AND batch_no = ?", String.valueOf(model.getProductId()), model.getClmBatchNo().getText());
                                    if (rs4.next()) {
                                        model.getClmPrice().setText(formatter.getAmtVal(rs4.getDouble("comment") * rv.getValueDouble(model.getClmSize())).toPlainString());
                                    } else {
                                        try (Connection con2 = dbCon.getConnection()) {
                                            ResultSet rs6 = dbCon.csExecuteQuery(con2, "SELECT pl.sales_price, pl.whole_sale_price, pl.comment FROM tbl_stock as s LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id WHERE product_id = '" + model.getProductId() + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                                            if (rs6.next()) {
                                                model.getClmPrice().setText(formatter.getAmtVal(rs6.getDouble("comment") * rv.getValueDouble(model.getClmSize())).toPlainString());
                                            }
                                        } catch (SQLException ex) {
                                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                        }
                                    }
                                } catch (SQLException ex) {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    } else {
                        try (Connection con = dbCon.getConnection()) {
                            ResultSet rs5 = executeQuery(con, "SELECT price FROM tbl_invoice_detail AS invd LEFT JOIN tbl_invoice AS inv ON inv.id = invd.invoice_id WHERE price IS NOT NULL AND invoice_type = 'Whole Sale' AND inv.id = ? AND product_id = ? AND batch_no = ?", editInvoiceId, String.valueOf(model.getProductId()), model.getClmBatchNo().getText());
                            if (rs5.next()) {
                                model.getClmPrice().setText(formatter.getAmtVal(rs5.getDouble("price") * rv.getValueDouble(model.getClmSize())).toPlainString());
                            } else {
                                try (Connection con1 = dbCon.getConnection()) {
                                    ResultSet rs4 = executeQuery(con1, "SELECT p.whole_sale_price FROM tbl_price_list as p where p_id = ? AND batch_no = ?", String.valueOf(model.getProductId()), model.getClmBatchNo().getText());
                                    if (rs4.next()) {
                                        model.getClmPrice().setText(formatter.getAmtVal(rs4.getDouble("whole_sale_price") * rv.getValueDouble(model.getClmSize())).toPlainString());
                                    } else {
                                        try (Connection con2 = dbCon.getConnection()) {
                                            ResultSet rs6 = dbCon.csExecuteQuery(con2, "SELECT pl.whole_sale_price FROM tbl_stock as s LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id WHERE product_id = '" + model.getProductId() + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                                            if (rs6.next()) {
                                                model.getClmPrice().setText(formatter.getAmtVal(rs6.getDouble("whole_sale_price") * rv.getValueDouble(model.getClmSize())).toPlainString());
                                            }
                                        } catch (SQLException ex) {
                                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                        }
                                    }
                                } catch (SQLException ex) {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            }
        }
    }

    /**
     * Binds each parameter by position, so params[0] fills the first "?". The number of arguments
     * must match the placeholders in the query. The ResultSet depends on the connection passed in,
     * so callers read it inside their try-with-resources block before that connection is closed.
     */
    private ResultSet executeQuery(Connection con, String query, Object... params) throws SQLException {
        PreparedStatement ps = con.prepareStatement(query);
        for (int i = 0; i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
        return ps.executeQuery();
    }

    /**
     * Balance is payable minus paid, passed through getValWithoutDecimal. With payable 1500 and
     * paid 1000 it shows 500.
     */
    private void updateTotalBalance(Formatter formatter, ReturnValue rv, ObservableValue observable, String oldValue, String newValue) {

        txtTotalBalance.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtPayable) - rv.getValueDouble(txtPaidAmount)).toPlainString());
    }

    /**
     * When no customer name is entered, the paid amount is forced to the full payable, so the
     * balance always comes out as zero. With a customer named, paid is left as typed and any
     * difference stays as balance.
     */
    private void updatePaidAmountAndBalance(Formatter formatter, ReturnValue rv, ObservableValue observable, String oldValue, String newValue) {

        if (txtCustomerName.getText().isEmpty()) {
            txtPaidAmount.setText(formatter.getAmtVal(rv.getValueDouble(txtPayable)).toPlainString());
        }
        txtTotalBalance.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtPayable) - rv.getValueDouble(txtPaidAmount)).toPlainString());
    }

    /**
     * The first non-zero field picks the formula, so the fixed discount wins over the percentage
     * discount. A fixed discount is taken off total plus charges before tax. With total 1000,
     * charges 50, discount 50 and tax 5, that is 1000 and then 1050.
     */
    private void updatePayableFromAmounts(ReturnValue rv, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {

        if (rv.getValueDouble(txtDiscount) != 0) {
            double value = rv.getValueDouble(txtTotalAmount) + rv.getValueDouble(txtCharges) - rv.getValueDouble(txtDiscount);
            double result = value * rv.getValueDouble(txtTax) / 100;
            txtPayable.setText(formatter.getValWithoutDecimal(value + result).toPlainString());
        } else if (rv.getValueDouble(txtDiscountInPercentage) != 0) {
            double discountInPercentage = rv.getValueDouble(txtAfterCharges) * rv.getValueDouble(txtDiscountInPercentage) / 100;
            double value = rv.getValueDouble(txtAfterCharges) - discountInPercentage;
            double result = value * rv.getValueDouble(txtTax) / 100;
            txtPayable.setText(formatter.getValWithoutDecimal(value + result).toPlainString());
        } else if (rv.getValueDouble(txtCharges) != 0) {
            double result = rv.getValueDouble(txtAfterCharges) * rv.getValueDouble(txtTax) / 100;
            txtPayable.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtAfterCharges) + result).toPlainString());
        } else if (rv.getValueDouble(txtTax) != 0) {
            double result = rv.getValueDouble(txtAfterCharges) * rv.getValueDouble(txtTax) / 100;
            txtPayable.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtAfterCharges) + result).toPlainString());
        } else {
            txtPayable.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtAfterCharges)).toPlainString());
        }
    }

    /**
     * Only one invoice discount may be in use at a time. A non-empty fixed discount disables the
     * percentage field, and clearing it enables the field again. Payable is recomputed the same
     * way in both cases.
     */
    private void onDiscountChanged(ReturnValue rv, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {

        if (txtDiscount.getText().isEmpty()) {
            txtDiscountInPercentage.setDisable(false);
            double value = rv.getValueDouble(txtTotalAmount) + rv.getValueDouble(txtCharges) - rv.getValueDouble(txtDiscount);
            double result = value * rv.getValueDouble(txtTax) / 100;
            txtPayable.setText(formatter.getValWithoutDecimal(value + result).toPlainString());
        } else {
            txtDiscountInPercentage.setDisable(true);
            double value = rv.getValueDouble(txtTotalAmount) + rv.getValueDouble(txtCharges) - rv.getValueDouble(txtDiscount);
            double result = value * rv.getValueDouble(txtTax) / 100;
            txtPayable.setText(formatter.getValWithoutDecimal(value + result).toPlainString());
        }
    }

    /**
     * This mirrors onDiscountChanged. A non-zero percentage disables the fixed discount field, and
     * payable is then based on after-charges.
     */
    private void onDiscountInPercentageChanged(ReturnValue rv, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {

        if (rv.getValueDouble(txtDiscountInPercentage) == 0) {
            txtDiscount.setDisable(false);
            double value = rv.getValueDouble(txtTotalAmount) + rv.getValueDouble(txtCharges) - rv.getValueDouble(txtDiscount);
            double result = value * rv.getValueDouble(txtTax) / 100;
            txtPayable.setText(formatter.getValWithoutDecimal(value + result).toPlainString());
        } else {
            txtDiscount.setDisable(true);
            double discountInPercentage = rv.getValueDouble(txtAfterCharges) * rv.getValueDouble(txtDiscountInPercentage) / 100;
            double value = rv.getValueDouble(txtAfterCharges) - discountInPercentage;
            double result = value * rv.getValueDouble(txtTax) / 100;
            txtPayable.setText(formatter.getValWithoutDecimal(value + result).toPlainString());
        }
    }

    /**
     * This recalculates payable like onDiscountInPercentageChanged but leaves the enabled state of
     * the discount fields alone.
     */
    private void recalcPayableOnPercentDiscount(ReturnValue rv, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {

        if (rv.getValueDouble(txtDiscountInPercentage) == 0) {
            double value = rv.getValueDouble(txtTotalAmount) + rv.getValueDouble(txtCharges) - rv.getValueDouble(txtDiscount);
            double result = value * rv.getValueDouble(txtTax) / 100;
            txtPayable.setText(formatter.getValWithoutDecimal(value + result).toPlainString());
        } else {
            double discountInPercentage = rv.getValueDouble(txtAfterCharges) * rv.getValueDouble(txtDiscountInPercentage) / 100;
            double value = rv.getValueDouble(txtAfterCharges) - discountInPercentage;
            double result = value * rv.getValueDouble(txtTax) / 100;
            txtPayable.setText(formatter.getValWithoutDecimal(value + result).toPlainString());
        }
    }

    /**
     * This compares against the translated labels, so the "cash" and "bank" keys must match the
     * combo items. Any other selection leaves the bank details visibility as it was.
     */
    private void onInvoiceOnChanged(ActionEvent event) {

        if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
            hbxBankDetails.setVisible(false);
        } else if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))) {
            hbxBankDetails.setVisible(true);
        }
    }

    /**
     * The popup is built lazily the first time the field shows and reused while it stays non-null.
     * The value of showing comes from the listener.
     */
    private void setupBatchNoAutoList(Ref ref, SQL sql, TextField txtBatchNo, ArrayList list, int productIdFinal, Label lblItemName, Label lblAvailable, TextField txtQuantity, TextField txtBonusQty, TextField txtPrice, Label lblTotal, Label lblAvgPurchasePrice, TextField txtSize, Label lblComment, Label lblMrpPrice, int finalProductId, Label lblPurchasePrice, Formatter formatter, ReturnValue retVal, ObservableValue observable, Boolean oldValue, Boolean showing) {
        if (showing && ref.batchNoAutoList == null) {
            ref.batchNoAutoList = new JFXAutoCompletePopup<>();
            sql.setAutoList1(txtBatchNo, list, ref.batchNoAutoList, () -> {
                String text = txtBatchNo.getText();
                // A suggestion carries extra text after the separator character. Only the part
                // before it is kept as the batch number.
                String[] textParts = text.split("\u02d1");
                txtBatchNo.setText(textParts[0]);
                // A blank batch clears the row's quantity, price and totals instead of looking up
                // stock for an empty batch.
                if (!txtBatchNo.getText().trim().isEmpty()) {
                    calcBatchWiseProduct(productIdFinal, lblItemName, txtBatchNo, lblAvailable, txtQuantity,
                                         txtBonusQty, txtPrice, lblTotal, lblAvgPurchasePrice, txtSize,
                                         lblComment, lblMrpPrice);
                } else {
                    lblAvailable.setText("");
                    txtQuantity.clear();
                    txtBonusQty.clear();
                    txtPrice.clear();
                    lblAvgPurchasePrice.setText("");
                    lblTotal.setText("");
                }

                // The purchase price shown is per unit times size. The batch's price list entry is
                // used first.
                try (Connection con1 = dbCon.getConnection();
                     PreparedStatement psPrice = con1.prepareStatement("SELECT p.purchase_price FROM tbl_price_list as p WHERE p.p_id = ? and p.batch_no = ?")){
                    psPrice.setString(1, String.valueOf(finalProductId));
                    psPrice.setString(2, txtBatchNo.getText().trim());
                    ResultSet rs2 = psPrice.executeQuery();
                    if (rs2.next()) {
                        lblPurchasePrice.setText(formatter.getAmtVal(rs2.getDouble("purchase_price") * retVal.getValueDouble(txtSize)).toPlainString());
                    } else {
                        // With no price list row for this batch, the fallback is the most recent
                        // purchase-type stock entry for the product, newest by date and then id.
                        // If that finds nothing too, the label keeps its previous text.
                        ResultSet rs5 = dbCon.csExecuteQuery(con1, "SELECT pur_price FROM tbl_stock AS s WHERE product_id = '" + finalProductId + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') AND pur_price IS NOT Null ORDER BY Date DESC, ID DESC LIMIT 1");
                        if (rs5.next()) {
                            lblPurchasePrice.setText(formatter.getAmtVal(rs5.getDouble("pur_price") * retVal.getValueDouble(txtSize)).toPlainString());
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            });
        }
        // remove auto-suggestions list. if it's not being used.
        else {
            ref.batchNoAutoList = null;
        }
    }

    /**
     * The total is re-summed from the rows that remain, rather than subtracting the removed row.
     */
    private void removeSelectedRowAndRecalc(ReturnValue retVal, Formatter formatter, MouseEvent event) {
        int selRow = tblInvoice.getSelectionModel().getSelectedIndex();
        tblInvoice.getItems().remove(selRow);

        double totalAmountForDelete = 0;
        int rows = tblInvoice.getItems().size();
        for (int i = 0; i < rows; i++) {
            InvoiceModel model = tblInvoice.getItems().get(i);
            totalAmountForDelete += retVal.getValueDouble(model.getClmTotal());
        }
        txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmountForDelete).toPlainString());
        txtAfterCharges.setText(formatter.getValWithoutDecimal(totalAmountForDelete + retVal.getValueDouble(txtCharges)).toPlainString());

        // With no rows left, the fields are cleared instead of showing zero.
        if (tblInvoice.getItems().isEmpty()) {
            txtTotalAmount.clear();
            txtAfterCharges.clear();
            txtPayable.clear();
        }
    }

    /**
     * The text fields are written inside the loop, so an empty table leaves them unchanged.
     */
    private void recalcTotalsFromTable(ReturnValue retVal, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {

        double totalAmount1 = 0;
        ObservableList<InvoiceModel> sel2 = tblInvoice.getSelectionModel().getTableView().getItems();
        for (InvoiceModel model1 : sel2) {
            totalAmount1 += retVal.getValueDouble(model1.getClmTotal());
            txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmount1).toPlainString());
            txtAfterCharges.setText(formatter.getValWithoutDecimal(totalAmount1 + retVal.getValueDouble(txtCharges)).toPlainString());
        }
    }

    /**
     * After-charges is always total plus charges, with no discount or tax.
     */
    private void updateAfterCharges(Formatter formatter, ReturnValue retVal, ObservableValue observable, String oldValue, String newValue) {

        txtAfterCharges.setText(formatter.getValWithoutDecimal(retVal.getValueDouble(txtTotalAmount) + retVal.getValueDouble(txtCharges)).toPlainString());
    }

    /**
     * A flat row discount is subtracted after tax and disables the percentage discount field. With
     * qty 2, price 100 and tax 10, afterTax is 220, and a discount of 20 gives a total of 200.
     */
    private static void updateRowTotalFromDiscountInRs(TextField txtDiscountInRs, TextField txtDiscount, ReturnValue retVal, TextField txtQuantity, TextField txtPrice, String rowSaleType, Label lblMrpPrice, TextField txtTax, Label lblTotal, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {

        if (txtDiscountInRs.getText().isEmpty()) {
            txtDiscount.setDisable(false);
            double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
            double result;
            // For "3rd Schedule Goods", tax is taken out of the MRP, which is treated as
            // tax-inclusive, and the row price is ignored. With MRP 118, tax 18 and qty 2, that is
            // 2 * (118 - 100) = 36.
            if ("3rd Schedule Goods".equals(rowSaleType)) {
                result = retVal.getValueDouble(txtQuantity) * (retVal.getValueDouble(lblMrpPrice) - (retVal.getValueDouble(lblMrpPrice) / (1.0 + (retVal.getValueDouble(txtTax) / 100.0))));
            } else {
                result = totalPrice * retVal.getValueDouble(txtTax) / 100;
            }
            double afterTax = totalPrice + result;
            lblTotal.setText(formatter.getAmtVal(afterTax).toPlainString());

        } else {
            txtDiscount.setDisable(true);
            double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
            double result;
            if ("3rd Schedule Goods".equals(rowSaleType)) {
                result = retVal.getValueDouble(txtQuantity) * (retVal.getValueDouble(lblMrpPrice) - (retVal.getValueDouble(lblMrpPrice) / (1.0 + (retVal.getValueDouble(txtTax) / 100.0))));
            } else {
                result = totalPrice * retVal.getValueDouble(txtTax) / 100;
            }
            double afterTax = totalPrice + result;
            double afterDiscount = retVal.getValueDouble(txtDiscountInRs);
            lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
        }
    }

    /**
     * A percentage above 100 is rejected and the field is cleared. Clearing fires this listener
     * again with empty text, which re-enables the flat discount field.
     */
    private void onRowDiscountChanged(ReturnValue retVal, TextField txtDiscount, TextField txtDiscountInRs, TextField txtQuantity, TextField txtPrice, String rowSaleType, Label lblMrpPrice, TextField txtTax, Label lblTotal, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {

        if (retVal.getValueDouble(txtDiscount) > 100) {
            alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("discount_not_grater_than_hundred"));
            txtDiscount.clear();
        } else {
            if (txtDiscount.getText().isEmpty()) {
                txtDiscountInRs.setDisable(false);
                double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
                double result;
                if ("3rd Schedule Goods".equals(rowSaleType)) {
                    result = retVal.getValueDouble(txtQuantity) * (retVal.getValueDouble(lblMrpPrice) - (retVal.getValueDouble(lblMrpPrice) / (1.0 + (retVal.getValueDouble(txtTax) / 100.0))));
                } else {
                    result = totalPrice * retVal.getValueDouble(txtTax) / 100;
                }
                double afterTax = totalPrice + result;
                lblTotal.setText(formatter.getAmtVal(afterTax).toPlainString());

            } else {
                txtDiscountInRs.setDisable(true);
                double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
                double result;
                if ("3rd Schedule Goods".equals(rowSaleType)) {
                    result = retVal.getValueDouble(txtQuantity) * (retVal.getValueDouble(lblMrpPrice) - (retVal.getValueDouble(lblMrpPrice) / (1.0 + (retVal.getValueDouble(txtTax) / 100.0))));
                } else {
                    result = totalPrice * retVal.getValueDouble(txtTax) / 100;
                }
                double afterTax = totalPrice + result;
                // The percentage discount applies to the after-tax amount. With afterTax 220 and
                // 5%, the discount is 11 and the total is 209.
                double afterDiscount = afterTax * retVal.getValueDouble(txtDiscount) / 100;
                lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
            }
        }
    }

    /**
     * Tax above 100 is rejected and the field is cleared, which triggers a recalculation at zero
     * tax.
     */
    private void onRowTaxChanged(ReturnValue retVal, TextField txtTax, TextField txtQuantity, TextField txtPrice, String rowSaleType, Label lblMrpPrice, TextField txtTaxInRs, Formatter formatter, TextField txtDiscountInRs, TextField txtDiscount, Label lblTotal, ObservableValue observable, String oldValue, String newValue) {

        if (retVal.getValueDouble(txtTax) > 100) {
            alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("tax_not_grater_than_hundred"));
            txtTax.clear();
        } else {
            double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
            double result;
            if ("3rd Schedule Goods".equals(rowSaleType)) {
                result = retVal.getValueDouble(txtQuantity) * (retVal.getValueDouble(lblMrpPrice) - (retVal.getValueDouble(lblMrpPrice) / (1.0 + (retVal.getValueDouble(txtTax) / 100.0))));
            } else {
                result = totalPrice * retVal.getValueDouble(txtTax) / 100;
            }
            // The tax amount is shown separately so the row can keep it apart from the total.
            txtTaxInRs.setText(formatter.getAmtVal(result).toPlainString());
            double afterTax = totalPrice + result;
            double afterDiscount;
            // An empty flat discount means the percentage discount is used. Only one of the two
            // can be enabled at a time.
            if (txtDiscountInRs.getText().isEmpty()) {
                afterDiscount = afterTax * retVal.getValueDouble(txtDiscount) / 100;
            } else {
                afterDiscount = retVal.getValueDouble(txtDiscountInRs);
            }
            lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
        }
    }

    /**
     * This is the same row calculation as onRowTaxChanged without the range check. It is static,
     * so it can be bound to quantity and price changes without an instance.
     */
    private static void applyRowTaxAndTotal(ReturnValue retVal, TextField txtQuantity, TextField txtPrice, String rowSaleType, Label lblMrpPrice, TextField txtTax, TextField txtTaxInRs, Formatter formatter, TextField txtDiscountInRs, TextField txtDiscount, Label lblTotal, ObservableValue observable, String oldValue, String newValue) {

        double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
        double result;
        if ("3rd Schedule Goods".equals(rowSaleType)) {
            result = retVal.getValueDouble(txtQuantity) * (retVal.getValueDouble(lblMrpPrice) - (retVal.getValueDouble(lblMrpPrice) / (1.0 + (retVal.getValueDouble(txtTax) / 100.0))));
        } else {
            result = totalPrice * retVal.getValueDouble(txtTax) / 100;
        }
        txtTaxInRs.setText(formatter.getAmtVal(result).toPlainString());
        double afterTax = totalPrice + result;
        double afterDiscount;
        if (txtDiscountInRs.getText().isEmpty()) {
            afterDiscount = afterTax * retVal.getValueDouble(txtDiscount) / 100;
        } else {
            afterDiscount = retVal.getValueDouble(txtDiscountInRs);
        }
        txtTaxInRs.setText(formatter.getAmtVal(result).toPlainString());
        lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
    }

    /**
     * This is the same row calculation as applyRowTaxAndTotal and is kept in step with it.
     */
    private static void applyRowTaxAndTotalAgain(ReturnValue retVal, TextField txtQuantity, TextField txtPrice, String rowSaleType, Label lblMrpPrice, TextField txtTax, TextField txtTaxInRs, Formatter formatter, TextField txtDiscountInRs, TextField txtDiscount, Label lblTotal, ObservableValue observable, String oldValue, String newValue) {

        double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
        double result;
        if ("3rd Schedule Goods".equals(rowSaleType)) {
            result = retVal.getValueDouble(txtQuantity) * (retVal.getValueDouble(lblMrpPrice) - (retVal.getValueDouble(lblMrpPrice) / (1.0 + (retVal.getValueDouble(txtTax) / 100.0))));
        } else {
            result = totalPrice * retVal.getValueDouble(txtTax) / 100;
        }
        txtTaxInRs.setText(formatter.getAmtVal(result).toPlainString());
        double afterTax = totalPrice + result;
        double afterDiscount;
        if (txtDiscountInRs.getText().isEmpty()) {
            afterDiscount = afterTax * retVal.getValueDouble(txtDiscount) / 100;
        } else {
            afterDiscount = retVal.getValueDouble(txtDiscountInRs);
        }
        txtTaxInRs.setText(formatter.getAmtVal(result).toPlainString());
        lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
    }

    
    /**
     * On a bonus quantity change, caps the bonus so that bonus plus quantity never goes past the
     * available stock; the regular quantity is left as it is.
     */
    private void checkBonusQtyAvailable(ReturnValue retVal, TextField txtBonusQty, TextField txtQuantity, Label lblAvailable, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {
        if (retVal.getValueDouble(txtBonusQty) + retVal.getValueDouble(txtQuantity) > retVal.getValueDouble(lblAvailable)) {
            if ("English".equals(model.getLanguageName())) {
                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + formatter.getQtyVal(retVal.getValueDouble(lblAvailable)).toPlainString() + " quantity available");
                // The bonus is reduced to the room left after the quantity, for example 10
                // available with 7 ordered gives a bonus of 3.
                txtBonusQty.setText(formatter.getQtyVal(retVal.getValueDouble(lblAvailable) - retVal.getValueDouble(txtQuantity)).toPlainString());
            } else {
                alerts.showErrorAlertUrdu("", "صرف " + formatter.getQtyVal(retVal.getValueDouble(lblAvailable)).toPlainString() + " مقدار موجود ہے");
                txtBonusQty.setText(formatter.getQtyVal(retVal.getValueDouble(lblAvailable) - retVal.getValueDouble(txtQuantity)).toPlainString());
            }
        }
    }

    /**
     * On a quantity change, rejects a total of quantity plus bonus above the available stock,
     * otherwise recomputes tax, discount and the line total from the current fields.
     */
    private void checkQtyAvailable(ReturnValue retVal, TextField txtQuantity, TextField txtBonusQty, Label lblAvailable, Formatter formatter, TextField txtPrice, String rowSaleType, Label lblMrpPrice, TextField txtTax, TextField txtTaxInRs, TextField txtDiscountInRs, TextField txtDiscount, Label lblTotal, ObservableValue observable, String oldValue, String newValue) {
        // Quantity and bonus draw on the same stock, so their sum is compared with the available
        // figure; for example 8 plus 3 against 10 fails and the quantity is reset to 10 - 3 = 7.
        if (retVal.getValueDouble(txtQuantity) + retVal.getValueDouble(txtBonusQty) > retVal.getValueDouble(lblAvailable)) {
            if ("English".equals(model.getLanguageName())) {
                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + formatter.getQtyVal(retVal.getValueDouble(lblAvailable)).toPlainString() + " quantity available");
                txtQuantity.setText(formatter.getQtyVal(retVal.getValueDouble(lblAvailable) - retVal.getValueDouble(txtBonusQty)).toPlainString());
            } else {
                alerts.showErrorAlertUrdu(hTrans.trans("a_title_error"), "صرف " + formatter.getQtyVal(retVal.getValueDouble(lblAvailable)).toPlainString() + " مقدار موجود ہے");
                txtQuantity.setText(formatter.getQtyVal(retVal.getValueDouble(lblAvailable) - retVal.getValueDouble(txtBonusQty)).toPlainString());
            }
        } else {
            double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
            double result;
            if ("3rd Schedule Goods".equals(rowSaleType)) {
                // tax is taken out of the MRP, which already includes it
                result = retVal.getValueDouble(txtQuantity) * (retVal.getValueDouble(lblMrpPrice) - ((retVal.getValueDouble(lblMrpPrice) / (1 + (retVal.getValueDouble(txtTax) / 100)))));
            } else {
                // Other sale types add tax on top of the price: quantity 5 at price 100 and 10%
                // tax gives 50.
                result = (totalPrice * retVal.getValueDouble(txtTax)) / 100;
            }
            txtTaxInRs.setText(formatter.getAmtVal(result).toPlainString());
            double afterTax = totalPrice + result;
            double afterDiscount;
            // A rupee discount, when present, wins over the percentage discount; the percentage
            // applies to the amount after tax, so 550 at 10% gives 55 off.
            if (txtDiscountInRs.getText().isEmpty()) {
                afterDiscount = (afterTax * retVal.getValueDouble(txtDiscount)) / 100;
            } else {
                afterDiscount = retVal.getValueDouble(txtDiscountInRs);
            }

            txtTaxInRs.setText(formatter.getAmtVal(result).toPlainString());
            // The total is price plus tax minus discount, for example 500 + 50 - 55 = 495.
            lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
        }
    }

    /**
     * On a unit change, loads the product's size for the chosen unit; with no matching product row
     * the size is fixed at "1" and made read-only, so the unit counts as a single piece.
     */
    private void loadProductSize(SQL sql, ComboBox cbxUom, int finalProductId1, TextField txtSize, ObservableValue observable, String oldValue, String newValue) {

        // The unit id is looked up by the category name shown in the combo box, so it relies on
        // names in tbl_uom being unique.
        int uomId = sql.getEntityId("tbl_uom", " category_name = " + sql.getPString((String) cbxUom.getSelectionModel().getSelectedItem()));

        try (Connection con1 = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT size FROM tbl_product WHERE uom = " + uomId + " AND id = " + finalProductId1);
            if (rs1.next()) {
                txtSize.setEditable(true);
                txtSize.setText(rs1.getString("size"));
            } else {
                txtSize.setEditable(false);
                txtSize.setText("1");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    private void updatePriceOnSizeChange(ReturnValue retVal, TextField txtSize, int finalProductId1, SQL sql, TextField txtBatchNo, Label lblAvailable, Formatter formatter, TextField txtQuantity, TextField txtBonusQty, Label lblPurchasePrice, TextField txtPrice, Label lblComment, Label lblMrpPrice, int finalProductId2, int finalProductId3, Label lblAvgPurchasePrice, ObservableValue observable, String oldValue, String newValue) {
        // Size scales stock and prices: below 1 is reset to "1", which fires this listener again,
        // exactly 1 uses per-unit values, above 1 divides stock and multiplies every price by the
        // size.
        if (retVal.getValueDouble(txtSize) < 1) {
            txtSize.setText("1");
        } else if (retVal.getValueDouble(txtSize) == 1) {
            try (Connection con = dbCon.getConnection()) {
                // Available stock is the sum of all stock movements for this product and batch.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(quantity) as qty FROM tbl_stock WHERE product_id = '" + finalProductId1
                        + "' and batch_no = " + sql.getPString(txtBatchNo));
                if (rs.next()) {
                    lblAvailable.setText(formatter.getQtyVal(rs.getDouble("qty")).toPlainString());
                }
                // Once the available figure is refreshed, the quantity is cut back so that
                // quantity plus bonus fits, in the same way as the quantity listener.
                if (retVal.getValueDouble(txtQuantity) + retVal.getValueDouble(txtBonusQty) > retVal.getValueDouble(lblAvailable)) {
                    txtQuantity.setText(formatter.getQtyVal(retVal.getValueDouble(lblAvailable) - retVal.getValueDouble(txtBonusQty)).toPlainString());
                }

                ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT purchase_price, sales_price, whole_sale_price, comment, mrp FROM tbl_price_list WHERE p_id = '"
                        + finalProductId1 + "' and batch_no = " + sql.getPString(txtBatchNo));
                if (rs1.next()) {

                    lblPurchasePrice.setText(formatter.getAmtVal(rs1.getDouble("purchase_price")).toPlainString());
                    // The price column depends on the invoice type: retail uses sales_price,
                    // "comment" uses the comment price, and any other type uses the wholesale
                    // price.
                    if (cboInvoiceType.getSelectionModel().getSelectedItem()
                            .equals(hTrans.trans("retail"))) {
                        txtPrice.setText(formatter.getAmtVal(rs1.getDouble("sales_price")).toPlainString());
                    } else if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("comment"))) {
                        txtPrice.setText(formatter.getAmtVal(rs1.getDouble("comment")).toPlainString());
                    } else {
                        txtPrice.setText(formatter.getAmtVal(rs1.getDouble("whole_sale_price")).toPlainString());
                    }
                    lblComment.setText(formatter.getAmtVal(rs1.getDouble("comment")).toPlainString());
                    lblMrpPrice.setText(formatter.getAmtVal(rs1.getDouble("mrp")).toPlainString());

                } else {
                    // When the batch has no price list row, prices come from the newest incoming
                    // stock entry of the product (opening stock, purchase or stock in), newest by
                    // date and then id.
                    ResultSet rs5 = dbCon.csExecuteQuery(con, "SELECT pl.sales_price, pl.whole_sale_price, pl.comment, pl.mrp, pl.purchase_price FROM tbl_stock as s "
                            + "LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id WHERE product_id = '" + finalProductId1 + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                    if (rs5.next()) {

                        lblPurchasePrice.setText(formatter.getAmtVal(rs5.getDouble("purchase_price")).toPlainString());
                        if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("retail"))) {
                            txtPrice.setText(formatter.getAmtVal(rs5.getDouble("sales_price")).toPlainString());
                        } else if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("comment"))) {
                            txtPrice.setText(formatter.getAmtVal(rs5.getDouble("comment")).toPlainString());
                        } else {
                            txtPrice.setText(formatter.getAmtVal(rs5.getDouble("whole_sale_price")).toPlainString());
                        }

                        lblComment.setText(formatter.getAmtVal(rs5.getDouble("comment")).toPlainString());
                        lblMrpPrice.setText(formatter.getAmtVal(rs5.getDouble("mrp")).toPlainString());
                    }
                }

                // This query runs on its own connection, and its failure is logged without undoing
                // the fields already filled above.
                try (Connection con1 = dbCon.getConnection()) {
                    // Average purchase price: total balance divided by total quantity when both
                    // are positive, the balance alone when only it is positive, otherwise the
                    // latest positive pur_price of the batch.
                    ResultSet rs5 = dbCon.csExecuteQuery(con1, "SELECT CASE WHEN SIGN(SUM(balance)) > 0 AND SIGN(SUM(quantity)) > 0 THEN SUM(balance) / SUM(quantity) "
                            + "WHEN 1 * SIGN(SUM(balance)) > 0 THEN 1 * SUM(balance) ELSE (SELECT pur_price FROM tbl_stock WHERE "
                            + "product_id = '" + finalProductId2 + "' AND batch_no = " + sql.getPString(txtBatchNo) + " AND pur_price > 0 ORDER BY id DESC, date DESC LIMIT 1) END AS pur_price FROM tbl_stock WHERE product_id = '"
                            + finalProductId3 + "' AND batch_no = " + sql.getPString(txtBatchNo));

                    if (rs5.next()) {
                        lblAvgPurchasePrice.setText(formatter.getAmtVal(rs5.getDouble("pur_price")).toPlainString());
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            try (Connection con = dbCon.getConnection()) {

                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(quantity) as qty FROM tbl_stock WHERE product_id = '" + finalProductId1
                        + "' and batch_no = " + sql.getPString(txtBatchNo));
                if (rs.next()) {
                    // Stock is held in single units, so it is shown in packs of the current size:
                    // 120 units at size 12 gives 10 available.
                    lblAvailable.setText(formatter.getQtyVal(rs.getDouble("qty") / retVal.getValueDouble(txtSize)).toPlainString());
                }
                if (retVal.getValueDouble(txtQuantity) + retVal.getValueDouble(txtBonusQty) > retVal.getValueDouble(lblAvailable)) {
                    txtQuantity.setText(formatter.getQtyVal(retVal.getValueDouble(lblAvailable) - retVal.getValueDouble(txtBonusQty)).toPlainString());
                }

                ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT purchase_price, sales_price, whole_sale_price, comment, mrp FROM tbl_price_list WHERE p_id = '"
                        + finalProductId1 + "' and batch_no = " + sql.getPString(txtBatchNo));
                if (rs1.next()) {
                    // Per-unit prices are multiplied by the size, so a unit price of 5 at size 12
                    // becomes 60 per pack; the comment, MRP and average purchase price below are
                    // scaled in the same way.
                    lblPurchasePrice.setText(formatter.getAmtVal(rs1.getDouble("purchase_price") * retVal.getValueDouble(txtSize)).toPlainString());
                    if (cboInvoiceType.getSelectionModel().getSelectedItem()
                            .equals(hTrans.trans("retail"))) {
                        txtPrice.setText(formatter.getAmtVal(rs1.getDouble("sales_price") * retVal.getValueDouble(txtSize)).toPlainString());
                    } else if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("comment"))) {
                        txtPrice.setText(formatter.getAmtVal(rs1.getDouble("comment") * retVal.getValueDouble(txtSize)).toPlainString());
                    } else {
                        txtPrice.setText(formatter.getAmtVal(rs1.getDouble("whole_sale_price") * retVal.getValueDouble(txtSize)).toPlainString());
                    }
                    lblComment.setText(formatter.getAmtVal(rs1.getDouble("comment") * retVal.getValueDouble(txtSize)).toPlainString());
                    lblMrpPrice.setText(formatter.getAmtVal(rs1.getDouble("mrp") * retVal.getValueDouble(txtSize)).toPlainString());

                } else {
                    ResultSet rs5 = dbCon.csExecuteQuery(con, "SELECT pl.sales_price, pl.whole_sale_price, pl.comment, pl.mrp, pl.purchase_price FROM tbl_stock as s "
                            + "LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id WHERE product_id = '" + finalProductId1 + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                    if (rs5.next()) {
                        lblPurchasePrice.setText(formatter.getAmtVal(rs5.getDouble("purchase_price") * retVal.getValueDouble(txtSize)).toPlainString());
                        if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("retail"))) {
                            txtPrice.setText(formatter.getAmtVal(rs5.getDouble("sales_price") * retVal.getValueDouble(txtSize)).toPlainString());
                        } else if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("comment"))) {
                            txtPrice.setText(formatter.getAmtVal(rs5.getDouble("comment") * retVal.getValueDouble(txtSize)).toPlainString());
                        } else {
                            txtPrice.setText(formatter.getAmtVal(rs5.getDouble("whole_sale_price") * retVal.getValueDouble(txtSize)).toPlainString());
                        }
                        lblComment.setText(formatter.getAmtVal(rs5.getDouble("comment") * retVal.getValueDouble(txtSize)).toPlainString());
                        lblMrpPrice.setText(formatter.getAmtVal(rs5.getDouble("mrp") * retVal.getValueDouble(txtSize)).toPlainString());
                    }
                }

                try (Connection con1 = dbCon.getConnection()) {
                    ResultSet rs5 = dbCon.csExecuteQuery(con1, "SELECT CASE WHEN SIGN(SUM(balance)) > 0 AND SIGN(SUM(quantity)) > 0 THEN SUM(balance) / SUM(quantity) "
                            + "WHEN 1 * SIGN(SUM(balance)) > 0 THEN 1 * SUM(balance) ELSE (SELECT pur_price FROM tbl_stock WHERE "
                            + "product_id = '" + finalProductId2 + "' AND batch_no = " + sql.getPString(txtBatchNo) + " AND pur_price > 0 ORDER BY id DESC, date DESC LIMIT 1) END AS pur_price FROM tbl_stock WHERE product_id = '"
                            + finalProductId3 + "' AND batch_no = " + sql.getPString(txtBatchNo));

                    if (rs5.next()) {
                        lblAvgPurchasePrice.setText(formatter.getAmtVal(rs5.getDouble("pur_price") * retVal.getValueDouble(txtSize)).toPlainString());
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    private void setupBatchNoAutoList(Ref ref, SQL sql, TextField txtBatchNo, ArrayList list, AtomicReference batchNo, int productId, TextField txtPrice, Formatter formatter, TextField txtTax, TextField txtDiscount, TextField txtDiscountInRs, Label lblAvailable, ReturnValue retVal, TextField txtSize, Label lblPurchasePrice, int finalProductId, Label lblItemName, TextField txtQuantity, TextField txtBonusQty, Label lblTotal, Label lblAvgPurchasePrice, Label lblComment, Label lblMrpPrice, ObservableValue observable, Boolean oldValue, Boolean showing) {
        // Autocomplete for Batch No.
        if (showing && ref.batchNoAutoList == null) {
            ref.batchNoAutoList = new JFXAutoCompletePopup();
            sql.setAutoList1(txtBatchNo, list, ref.batchNoAutoList, () -> {
                String text = txtBatchNo.getText();
                // Autocomplete entries carry extra text after the "ˑ" separator; only the part
                // before it is kept as the batch number. With no separator, the whole text is
                // kept.
                String[] textParts = text.split("ˑ");
                text = textParts[0];
                txtBatchNo.setText(text);

                if (!txtBatchNo.getText().isEmpty()) {
                    try (Connection con1 = dbCon.getConnection()) {
                        // When the batch typed matches the batch held for this row, the saved
                        // invoice-detail values are restored rather than the price-list values
                        // being recalculated.
                        if (txtBatchNo.getText().equals(batchNo.get())) {
                            ResultSet rs3 = dbCon.csExecuteQuery(con1, "SELECT batch_no, qty, price, tax, discount, discount_in_amt FROM tbl_invoice_detail WHERE invoice_id = '" + editInvoiceId + "' AND product_id = '" + productId + "' AND batch_no = " + sql.getPString((String) batchNo.get()));
                            while (rs3.next()) {
                                txtBatchNo.setText(rs3.getString("batch_no"));
                                txtPrice.setText(formatter.getAmtVal(rs3.getDouble("price")).toPlainString());

                                if (rs3.getString("tax") != null)
                                    txtTax.setText(formatter.getAmtVal(rs3.getDouble("tax")).toPlainString());
                                if (rs3.getString("discount") != null)
                                    txtDiscount.setText(formatter.getAmtVal(rs3.getDouble("discount")).toPlainString());
                                if (rs3.getString("discount_in_amt") != null)
                                    txtDiscountInRs.setText(formatter.getAmtVal(rs3.getDouble("discount_in_amt")).toPlainString());
                            }

                            // Populate Stock
                            try (Connection con2 = dbCon.getConnection()) {
                                ResultSet rs4 = dbCon.csExecuteQuery(con2, "SELECT SUM(quantity) AS qty FROM tbl_stock as s WHERE product_id = '" + productId + "' AND batch_no = " + sql.getPString((String) batchNo.get()));
                                while (rs4.next()) {
                                    if (rs4.getDouble("qty") > 0)
                                        lblAvailable.setText(formatter.getQtyVal(rs4.getDouble("qty") / retVal.getValueDouble(txtSize)).toPlainString());
                                    else
                                        lblAvailable.setText("0");
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                        } else {
                            // Purchase Rate
                            try (Connection con2 = dbCon.getConnection()) {
                                ResultSet rs3 = dbCon.csExecuteQuery(con2, "SELECT p.purchase_price FROM tbl_price_list as p WHERE p.p_id = '" + productId + "' and p.batch_no = " + sql.getPString(txtBatchNo));
                                if (rs3.next()) {
                                    lblPurchasePrice.setText(formatter.getAmtVal(rs3.getDouble("purchase_price") * retVal.getValueDouble(txtSize)).toPlainString());
                                } else {
                                    // Get Purchase Rate on tbl_stock
                                    try (Connection con3 = dbCon.getConnection()) {
                                        // If no price-list entry exists for the batch, the newest
                                        // purchase-type stock row for the product is used, with
                                        // any batch. If none is found, the label keeps its
                                        // previous value.
                                        ResultSet rs5 = dbCon.csExecuteQuery(con3, "SELECT pur_price FROM tbl_stock AS s WHERE product_id = '" + productId + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') AND pur_price IS NOT Null ORDER BY Date DESC, ID DESC LIMIT 1");
                                        if (rs5.next()) {
                                            lblPurchasePrice.setText(formatter.getAmtVal(rs5.getDouble("pur_price") * retVal.getValueDouble(txtSize)).toPlainString());
                                        }
                                    }
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }

                            // Batch-wise item details are recalculated only when a different batch
                            // is chosen. Reselecting the row's own batch restores the values saved
                            // with the invoice instead.
                            calcBatchWiseProduct(finalProductId, lblItemName, txtBatchNo, lblAvailable, txtQuantity, txtBonusQty, txtPrice, lblTotal, lblAvgPurchasePrice, txtSize, lblComment, lblMrpPrice);
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                } else {
                    // An empty batch resets the quantity, price and totals so that no values from
                    // the previous batch stay behind.
                    lblAvailable.setText("");
                    txtQuantity.clear();
                    txtBonusQty.clear();
                    txtPrice.clear();
                    lblAvgPurchasePrice.setText("");
                    lblTotal.setText("");
                }
            });
        } else {
            ref.batchNoAutoList = null;
        }
    }

    private void removeSelectedInvoiceRow(ReturnValue retVal, Formatter formatter, MouseEvent event) {
        // Remove Selected Row
        int selRow = tblInvoice.getSelectionModel().getSelectedIndex();

        // The selected index is used without a check; the totals below are recomputed from the
        // rows that remain.
        tblInvoice.getItems().remove(selRow);

        // Calculate Total Amount
        double totalAmountForDelete = 0;

        int rows = tblInvoice.getItems().size();
        for (int i = 0; i < rows; i++) {
            InvoiceModel model = tblInvoice.getItems().get(i);
            totalAmountForDelete += retVal.getValueDouble(model.getClmTotal());
        }

        txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmountForDelete).toPlainString());
        // The after-charges total is the total amount plus the charges.
        txtAfterCharges.setText(formatter.getValWithoutDecimal(totalAmountForDelete + retVal.getValueDouble(txtCharges)).toPlainString());

        // When no rows are left, the totals are cleared rather than shown as 0.
        if (tblInvoice.getItems().isEmpty()) {
            txtTotalAmount.clear();
            txtAfterCharges.clear();
            txtPayable.clear();
        }
    }

    private void updateAfterChargesOnTotalChange(Formatter formatter, ReturnValue retVal, ObservableValue observable, String oldValue, String newValue) {
        txtAfterCharges.setText(formatter.getValWithoutDecimal(retVal.getValueDouble(txtTotalAmount) + retVal.getValueDouble(txtCharges)).toPlainString());
    }

    private static void updateTotalOnDiscountInRsChange(TextField txtDiscountInRs, TextField txtDiscount, ReturnValue retVal, TextField txtQuantity, TextField txtPrice, String rowSaleType, Label lblMrpPrice, TextField txtTax, Label lblTotal, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {
        if (txtDiscountInRs.getText().isEmpty()) {
            txtDiscount.setDisable(false);
            double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
            // Calc for Tax
            double result;
            // For "3rd Schedule Goods" the tax is taken from the MRP, which already includes tax,
            // so the tax per unit is MRP − MRP/(1+rate). For example, with MRP 118 and tax 18, tax
            // = 18 per unit, times the quantity. Other goods are taxed on quantity × price.
            if ("3rd Schedule Goods".equals(rowSaleType))
                result = retVal.getValueDouble(txtQuantity) * (retVal.getValueDouble(lblMrpPrice) - (retVal.getValueDouble(lblMrpPrice) / (1 + (retVal.getValueDouble(txtTax) / 100))));
            else {
                result = (totalPrice * retVal.getValueDouble(txtTax)) / 100;
            }
            double afterTax = totalPrice + result;

            lblTotal.setText(formatter.getAmtVal(afterTax).toPlainString());
        } else {
            txtDiscount.setDisable(true);
            double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
            // Calc for Tax
            double result;
            if ("3rd Schedule Goods".equals(rowSaleType))
                result = retVal.getValueDouble(txtQuantity) * (retVal.getValueDouble(lblMrpPrice) - (retVal.getValueDouble(lblMrpPrice) / (1 + (retVal.getValueDouble(txtTax) / 100))));
            else {
                result = (totalPrice * retVal.getValueDouble(txtTax)) / 100;
            }
            double afterTax = totalPrice + result;
            double afterDiscount = retVal.getValueDouble(txtDiscountInRs);

            // A discount in Rs is taken off the taxed total as a flat amount. In this branch the
            // percentage field is disabled, so only one kind of discount applies.
            lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
        }
    }

    private void updateTotalOnDiscountChange(ReturnValue retVal, TextField txtDiscount, TextField txtDiscountInRs, TextField txtQuantity, TextField txtPrice, String rowSaleType, Label lblMrpPrice, TextField txtTax, Label lblTotal, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {
        // Discounts over 100% are rejected and the field is cleared. Clearing it sets off this
        // listener again, and the empty branch then rebuilds the total and enables the Rs discount
        // field again.
        if (retVal.getValueDouble(txtDiscount) > 100) {
            alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("discount_not_grater_than_hundred"));
            txtDiscount.clear();
        } else if (txtDiscount.getText().isEmpty()) {
            txtDiscountInRs.setDisable(false);
            double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
            // Calc for Tax
            double result = 0.0;
            if ("3rd Schedule Goods".equals(rowSaleType))
                result = retVal.getValueDouble(txtQuantity) * (retVal.getValueDouble(lblMrpPrice) - (retVal.getValueDouble(lblMrpPrice) / (1 + (retVal.getValueDouble(txtTax) / 100))));
            else {
                result = ((totalPrice * retVal.getValueDouble(txtTax)) / 100);
            }
            double afterTax = totalPrice + result;

            lblTotal.setText(formatter.getAmtVal(afterTax).toPlainString());
        } else {
            txtDiscountInRs.setDisable(true);
            double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
            // Calc for Tax
            double result = 0.0;
            if ("3rd Schedule Goods".equals(rowSaleType))
                result = retVal.getValueDouble(txtQuantity) * (retVal.getValueDouble(lblMrpPrice) - (retVal.getValueDouble(lblMrpPrice) / (1 + (retVal.getValueDouble(txtTax) / 100))));
            else {
                result = ((totalPrice * retVal.getValueDouble(txtTax)) / 100);
            }
            double afterTax = totalPrice + result;
            // A percentage discount is applied after tax. For example, a 1000 total with 10% tax
            // gives 1100; with 5% off that becomes 1100 − 55 = 1045.
            double afterDiscount = (afterTax * retVal.getValueDouble(txtDiscount)) / 100;

            lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
        }
    }

    private void updateTotalOnTaxChange(ReturnValue retVal, TextField txtTax, TextField txtQuantity, TextField txtPrice, String rowSaleType, Label lblMrpPrice, TextField txtTaxInRs, Formatter formatter, TextField txtDiscountInRs, TextField txtDiscount, Label lblTotal, ObservableValue observable, String oldValue, String newValue) {
        // Tax over 100% is rejected and the field is cleared. The listener then runs again with
        // tax 0.
        if (retVal.getValueDouble(txtTax) > 100) {
            alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("tax_not_grater_than_hundred"));
            txtTax.clear();
        } else {
            double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
            // Calc for Tax
            double result = 0.0;
            if ("3rd Schedule Goods".equals(rowSaleType))
                result = retVal.getValueDouble(txtQuantity) * (retVal.getValueDouble(lblMrpPrice) - (retVal.getValueDouble(lblMrpPrice) / (1 + (retVal.getValueDouble(txtTax) / 100))));
            else {
                result = ((totalPrice * retVal.getValueDouble(txtTax)) / 100);
            }
            txtTaxInRs.setText(formatter.getAmtVal(result).toPlainString());
            double afterTax = (totalPrice + result);
            double afterDiscount;
            // A discount in Rs takes priority; the percentage discount is used only while the Rs
            // field is empty. An empty percentage field counts as 0.
            if (txtDiscountInRs.getText().isEmpty()) {
                afterDiscount = ((afterTax * retVal.getValueDouble(txtDiscount)) / 100);
            } else
                afterDiscount = retVal.getValueDouble(txtDiscountInRs);

            lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
        }
    }

    private static void recalcRowTotalAndTaxInRs(ReturnValue retVal, TextField txtQuantity, TextField txtPrice, String rowSaleType, Label lblMrpPrice, TextField txtTax, TextField txtTaxInRs, Formatter formatter, TextField txtDiscountInRs, TextField txtDiscount, Label lblTotal, ObservableValue observable, String oldValue, String newValue) {
        double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);

        double result = 0.0;
        // Calc for Tax
        if ("3rd Schedule Goods".equals(rowSaleType))
            result = retVal.getValueDouble(txtQuantity) * (retVal.getValueDouble(lblMrpPrice) - (retVal.getValueDouble(lblMrpPrice) / (1 + (retVal.getValueDouble(txtTax) / 100))));
        else {
            result = ((totalPrice * retVal.getValueDouble(txtTax)) / 100);
        }
        txtTaxInRs.setText(formatter.getAmtVal(result).toPlainString());

        double afterTax = totalPrice + result;
        double afterDiscount;

        // Percentage discount unless a discount in Rs is given.
        if (txtDiscountInRs.getText().isEmpty())
            afterDiscount = (afterTax * retVal.getValueDouble(txtDiscount)) / 100;
        else
            afterDiscount = retVal.getValueDouble(txtDiscountInRs);

        lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
    }

    private static void recalcRowTotalAndTaxInRsListener(ReturnValue retVal, TextField txtQuantity, TextField txtPrice, String rowSaleType, Label lblMrpPrice, TextField txtTax, TextField txtTaxInRs, Formatter formatter, TextField txtDiscountInRs, TextField txtDiscount, Label lblTotal, ObservableValue observable, String oldValue, String newValue) {
        double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);

        double result = 0.0;
        // Calc for Tax
        if ("3rd Schedule Goods".equals(rowSaleType))
            result = retVal.getValueDouble(txtQuantity) * (retVal.getValueDouble(lblMrpPrice) - (retVal.getValueDouble(lblMrpPrice) / (1 + (retVal.getValueDouble(txtTax) / 100))));
        else {
            result = ((totalPrice * retVal.getValueDouble(txtTax)) / 100);
        }
        txtTaxInRs.setText(formatter.getAmtVal(result).toPlainString());

        double afterTax = totalPrice + result;
        double afterDiscount;

        // Percentage discount unless a discount in Rs is given.
        if (txtDiscountInRs.getText().isEmpty())
            afterDiscount = (afterTax * retVal.getValueDouble(txtDiscount)) / 100;
        else
            afterDiscount = retVal.getValueDouble(txtDiscountInRs);

        lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
    }

    private void validateQuantityAgainstStock(ReturnValue retVal, Label lblAvailable, TextField txtQuantity, TextField txtBonusQty, AtomicReference quantity, AtomicReference bonusQty, Formatter formatter, int productId, TextField txtBatchNo, SQL sql, ObservableValue observable, String oldValue, String newValue) {
        // Allow to sell only available stock.
        if (retVal.getValueDouble(lblAvailable) == 0) {
            // The quantities already on this row (quantity, bonusQty) are subtracted first, so an
            // edited row is only checked for the extra amount it asks for. For example, with 5+1
            // already taken and 8+1 typed, only 3 more is needed.
            if ((retVal.getValueDouble(txtQuantity) + retVal.getValueDouble(txtBonusQty)) - ((Double) quantity.get() + (Double) bonusQty.get()) > retVal.getValueDouble(lblAvailable)) {
                if ("English".equals(model.getLanguageName())) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + formatter.getQtyVal(retVal.getValueDouble(lblAvailable)).toPlainString() + " quantity available");
                    // When no stock is available, the bonus field is set to the old total minus
                    // the new quantity, so quantity plus bonus goes back to the earlier total.
                    txtBonusQty.setText(formatter.getQtyVal((Double) quantity.get() + (Double) bonusQty.get() - retVal.getValueDouble(txtQuantity)).toPlainString());
                } else {
                    alerts.showErrorAlertUrdu("", "صرف " + formatter.getQtyVal(retVal.getValueDouble(lblAvailable)).toPlainString() + " مقدار موجود ہے");
                    txtBonusQty.setText(formatter.getQtyVal((Double) quantity.get() + (Double) bonusQty.get() - retVal.getValueDouble(txtQuantity)).toPlainString());
                }
            }
        } else {//Product Has Any Quantity
            double quantityForProduct = 0.0;

            String query = "SELECT SUM(quantity) AS qty FROM tbl_stock AS s WHERE product_id = '" + productId + "'";

            if (!txtBatchNo.isDisable()) {
                // The batch filter is added only while the batch field is enabled; otherwise stock
                // is summed across all batches. Empty batch numbers are excluded.
                query += "AND batch_no != '' AND batch_no = " + sql.getPString(txtBatchNo);
            }

            try (Connection con1 = dbCon.getConnection()) {
                ResultSet rs3 = dbCon.csExecuteQuery(con1, query);

                while (rs3.next()) {
                    quantityForProduct += rs3.getDouble("qty");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            if ((retVal.getValueDouble(txtQuantity) + retVal.getValueDouble(txtBonusQty)) - ((Double) quantity.get() + (Double) bonusQty.get()) > quantityForProduct) {
                if ("English".equals(model.getLanguageName())) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + formatter.getQtyVal(retVal.getValueDouble(lblAvailable)).toPlainString() + " quantity available");
                    // The clear is deferred with runLater so the bonus field is not changed while
                    // its own change listener is still running.
                    Platform.runLater(txtBonusQty::clear);
                } else {
                    alerts.showErrorAlertUrdu("", "صرف " + formatter.getQtyVal(retVal.getValueDouble(lblAvailable)).toPlainString() + " مقدار موجود ہے");
                    Platform.runLater(txtBonusQty::clear);
                }
            }
        }
    }

    // Checks the entered quantity against the available stock and recalculates the row's tax and total
    private void onQuantityChanged ( ReturnValue retVal,
                        Label lblAvailable,
                        TextField txtQuantity,
                        TextField txtBonusQty,
                        AtomicReference<Double> quantity,
                        AtomicReference<Double> bonusQty,
                        Formatter formatter,
                        TextField txtPrice,
                        String rowSaleType,
                        Label lblMrpPrice,
                        TextField txtTax,
                        TextField txtDiscountInRs,
                        TextField txtDiscount,
                        TextField txtTaxInRs,
                        Label lblTotal,
                        int productId,
                        TextField txtBatchNo,
                        SQL sql,
                        ObservableValue observable,
                        String oldValue,
                        String newValue) {

        // When the available label reads zero, the stock check uses that label instead of querying
        // the stock table.
        if (retVal.getValueDouble(lblAvailable) == 0) {
            // Only the increase over the row's previous quantity plus bonus is checked against
            // stock. For example, a previous 3 + 1 = 4 and a new 5 + 1 = 6 means 2 extra units
            // must be available.
            if ((retVal.getValueDouble(txtQuantity) + retVal.getValueDouble(txtBonusQty)) - (quantity.get() + bonusQty.get()) > retVal.getValueDouble(lblAvailable)) {
                if ("English".equals(model.getLanguageName())) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + formatter.getQtyVal(retVal.getValueDouble(lblAvailable)).toPlainString() + " quantity available");
                    // Puts back the quantity so that quantity plus bonus again equals the previous
                    // total. For example, a previous total of 4 with a bonus of 1 gives a quantity
                    // of 3.
                    txtQuantity.setText(formatter.getQtyVal((quantity.get() + bonusQty.get()) - retVal.getValueDouble(txtBonusQty)).toPlainString());
                } else {
                    alerts.showErrorAlertUrdu("", "صرف " + formatter.getQtyVal(retVal.getValueDouble(lblAvailable)).toPlainString() + " مقدار موجود ہے");
                    txtQuantity.setText(formatter.getQtyVal((quantity.get() + bonusQty.get()) - retVal.getValueDouble(txtBonusQty)).toPlainString());
                }
            } else {

                // Despite its name, this holds the tax-exclusive line amount, quantity times
                // price.
                double taxInRs = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
                double result;

                // For third schedule goods, tax is taken out of the MRP, which already includes
                // it, rather than added to the price. For example, MRP 118 at 18% gives 118 - 118
                // / 1.18 = 18 per unit, so 36 for a quantity of 2.
                if ("3rd Schedule Goods".equals(rowSaleType)) {
                    result = retVal.getValueDouble(txtQuantity) * (retVal.getValueDouble(lblMrpPrice)
                            - retVal.getValueDouble(lblMrpPrice)
                            / (1 + (retVal.getValueDouble(txtTax) / 100)));
                } else {
                    // For other goods, tax is a percentage of the line amount. For example, 2 × 50
                    // = 100 at 10% gives 10.
                    result = taxInRs * retVal.getValueDouble(txtTax) / 100;
                }

                double totalAmount = taxInRs + result;
                double discountAmount = 0;

                // A rupee discount takes priority. The percentage is used only when the rupee
                // field is empty. For example, 5% of 110 is 5.5, giving a total of 104.5.
                if (txtDiscountInRs.getText().isEmpty()) {
                    discountAmount = totalAmount * retVal.getValueDouble(txtDiscount) / 100;
                } else {
                    discountAmount = retVal.getValueDouble(txtDiscountInRs);
                }

                txtTaxInRs.setText(formatter.getAmtVal(result).toPlainString());
                lblTotal.setText(formatter.getAmtVal(totalAmount - discountAmount).toPlainString());
            }
        } else {

            // Stays zero if the query fails or returns no row. In that case any increase in
            // quantity fails the stock check.
            double availableStockQuantity = 0;

            String stockLedgerQuery = "SELECT SUM(quantity) AS qty FROM tbl_stock AS s WHERE product_id = '"
                    + productId + "'";

            // While the batch field is enabled, only stock in that non-empty batch counts.
            if(!txtBatchNo.isDisable()){
                stockLedgerQuery += " AND batch_no != '' AND batch_no = " + sql.getPString(txtBatchNo);
            }

            try (Connection con = dbCon.getConnection()) {

                ResultSet stockRs = dbCon.csExecuteQuery(con, stockLedgerQuery);

                while (stockRs.next()) {
                    availableStockQuantity += stockRs.getDouble("qty");
                }

            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName())
                        .log(Level.SEVERE, null, ex);
            }

            // The same delta check as above, but against the stock summed from the database.
            if ((retVal.getValueDouble(txtQuantity) + retVal.getValueDouble(txtBonusQty)) - (quantity.get() + bonusQty.get()) > availableStockQuantity) {
                if ("English".equals(model.getLanguageName())) {
                    // The message shows the label value, not the queried stock figure.
                    alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + formatter.getQtyVal(retVal.getValueDouble(lblAvailable)).toPlainString() + " quantity available");
                    // The clear is deferred until this change notification has finished, instead
                    // of editing the field from inside its own listener.
                    Platform.runLater(txtQuantity::clear);
                } else {
                    alerts.showErrorAlertUrdu("", "صرف " + formatter.getQtyVal(retVal.getValueDouble(lblAvailable)).toPlainString() + " مقدار موجود ہے");
                    Platform.runLater(txtQuantity::clear);
                }
            } else {

                // This repeats the tax and total calculation of the first branch, so changes to
                // one branch should be made in both.
                double taxInRs = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
                double result;

                if ("3rd Schedule Goods".equals(rowSaleType)) {
                    result = retVal.getValueDouble(txtQuantity)
                            * (retVal.getValueDouble(lblMrpPrice)
                            - retVal.getValueDouble(lblMrpPrice)
                            / (1 + (retVal.getValueDouble(txtTax) / 100)));
                } else {
                    result = taxInRs * retVal.getValueDouble(txtTax) / 100;
                }

                double totalAmount = taxInRs + result;
                double discountAmount = 0;

                if (txtDiscountInRs.getText().isEmpty()) {
                    discountAmount = totalAmount * retVal.getValueDouble(txtDiscount) / 100;
                } else {
                    discountAmount = retVal.getValueDouble(txtDiscountInRs);
                }

                txtTaxInRs.setText(formatter.getAmtVal(result).toPlainString());
                lblTotal.setText(formatter.getAmtVal(totalAmount - discountAmount).toPlainString());
            }
        }
    }

    // Sums the row totals of the invoice table into the total and after-charges fields
    private void updateTotalAmount ( ReturnValue retVal,
                                     Formatter formatter,
                                     ObservableValue observable,
                                     String oldValue,
                                     String newValue) {

        double totalAmount = 0;
        
        // This is every row of the table, not only the selected rows.
        ObservableList<InvoiceModel> selectedItems = tblInvoice
                .getSelectionModel()
                .getTableView()
                .getItems();
        
        // The fields are rewritten on every pass, and the last pass leaves the full sum. With an
        // empty table, neither field is changed.
        for (InvoiceModel invoiceModel : selectedItems) {
            totalAmount = totalAmount + retVal.getValueDouble(invoiceModel.getClmTotal());

            txtTotalAmount.setText(formatter
                    .getValWithoutDecimal(totalAmount)
                    .toPlainString());

            txtAfterCharges.setText(formatter
                    .getValWithoutDecimal(totalAmount + retVal.getValueDouble(txtCharges))
                    .toPlainString());
        }
    }

    // Sets the packing size for the selected unit of measure
    private void onUomChanged ( SQL sql,
                                ComboBox cbxUom,
                                int productId,
                                TextField txtSize,
                                ObservableValue observable,
                                String oldValue,
                                String newValue) {


        // Resolves the selected unit name to its id in tbl_uom.
        int uomId = sql.getEntityId("tbl_uom", 
                " category_name = "
                + sql.getPString((String) cbxUom
                        .getSelectionModel()
                        .getSelectedItem()));
        
        try (Connection con = dbCon.getConnection()) {
            
            ResultSet productRs = dbCon
                    .csExecuteQuery(con, 
                            "SELECT size FROM tbl_product WHERE uom = "
                            + uomId + " AND id = " + productId);

            // A row exists only when the product's own unit is the selected one. Only then can the
            // packing size be edited.
            if (productRs.next()) {
                
                txtSize.setEditable(true);

                // A packing above 1 already saved on this invoice for the product wins over the
                // product's default size.
                ResultSet packingRs = dbCon
                        .csExecuteQuery(con,
                                "SELECT packing FROM tbl_invoice_detail WHERE invoice_id = "
                                + invoiceId + " AND product_id = "
                                + productId + " AND packing > 1");

                if (packingRs.next()) {
                    txtSize.setText(packingRs.getString("packing"));
                } else {
                    txtSize.setText(productRs.getString("size"));
                }

            } else {
                // Other units are fixed at a size of 1, meaning single pieces.
                txtSize.setEditable(false);
                txtSize.setText("1");
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName())
                    .log(Level.SEVERE, null, ex);
        }
    }

    // Reloads available stock and prices scaled by the packing size
    private void onSizeChanged ( ReturnValue retVal,
                          TextField txtSize,
                          int productId,
                          SQL sql,
                          TextField txtBatchNo,
                          Label lblAvailable,
                          Formatter formatter,
                          Label lblPurchasePrice,
                          TextField txtPrice,
                          Label lblComment,
                          Label lblMrpPrice,
                          ObservableValue observable,
                          String oldValue,
                          String newValue) {

        // Sizes below 1 are forced to 1. The field's change will run this handler again with a
        // size of 1.
        if (retVal.getValueDouble(txtSize) < 1) {
            txtSize.setText("1");
        } else if (retVal.getValueDouble(txtSize) == 1) {

            // A size of 1 shows stock and prices per single unit, with no scaling.
            try (Connection con = dbCon.getConnection()) {
                ResultSet stockRs = dbCon.csExecuteQuery(con,
                        "SELECT SUM(quantity) AS qty FROM tbl_stock WHERE product_id = '"
                        + productId + "' AND batch_no = "
                        + sql.getPString(txtBatchNo));

                if (stockRs.next()) {
                    lblAvailable.setText(formatter.getQtyVal(stockRs.getDouble("qty")).toPlainString());
                }

                ResultSet priceRs = dbCon.csExecuteQuery(con,
                        "SELECT purchase_price, sales_price, whole_sale_price, comment, mrp FROM tbl_price_list WHERE p_id = '"
                        + productId + "' AND batch_no = " + sql.getPString(txtBatchNo));

                if (priceRs.next()) {

                    lblPurchasePrice.setText(formatter.getAmtVal(priceRs.getDouble("purchase_price")).toPlainString());

                    // The invoice type decides which price list column fills the price: retail,
                    // comment, or wholesale for anything else.
                    if (cboInvoiceType.getSelectionModel()
                            .getSelectedItem()
                            .equals(hTrans.trans("retail"))) {

                        txtPrice.setText(formatter.getAmtVal(priceRs.getDouble("sales_price")).toPlainString());
                    }
                    else if (cboInvoiceType.getSelectionModel()
                            .getSelectedItem()
                            .equals(hTrans.trans("comment"))) {
                        txtPrice.setText(formatter.getAmtVal(priceRs.getDouble("comment")).toPlainString());
                    }
                    else {
                        txtPrice.setText(formatter.getAmtVal(priceRs.getDouble("whole_sale_price")).toPlainString());
                    }

                    lblComment.setText(formatter.getAmtVal(priceRs.getDouble("comment")).toPlainString());
                    lblMrpPrice.setText(formatter.getAmtVal(priceRs.getDouble("mrp")).toPlainString());

                } else {
                    // When the batch has no price list entry, the fallback is the latest inbound
                    // stock record of the product (opening stock, purchase or stock in). It is
                    // ordered by date, then by id, newest first.
                    ResultSet detailRs = dbCon.csExecuteQuery(con, "SELECT pl.sales_price, pl.whole_sale_price, pl.comment, pl.mrp, pl.purchase_price FROM tbl_stock as s "
                            + "LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id "
                            + "WHERE product_id = '" + productId + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') "
                            + "ORDER BY Date DESC , ID DESC LIMIT 1");

                    if (detailRs.next()) {

                        lblPurchasePrice.setText(formatter.getAmtVal(detailRs.getDouble("purchase_price")).toPlainString());

                        // Objects.equals is used here so that having no invoice type selected
                        // falls through to wholesale.
                        if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("retail"))) {
                            txtPrice.setText(formatter.getAmtVal(detailRs.getDouble("sales_price")).toPlainString());
                        }
                        else if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("comment"))) {
                            txtPrice.setText(formatter.getAmtVal(detailRs.getDouble("comment")).toPlainString());
                        }
                        else {
                            txtPrice.setText(formatter.getAmtVal(detailRs.getDouble("whole_sale_price")).toPlainString());
                        }

                        lblComment.setText(formatter.getAmtVal(detailRs.getDouble("comment")).toPlainString());
                        lblMrpPrice.setText(formatter.getAmtVal(detailRs.getDouble("mrp")).toPlainString());
                    }

                }

            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName())
                        .log(Level.SEVERE, null, ex);
            }
        } else {

            // For a size above 1, stock is divided by the size and prices are multiplied by it.
            // For example, 120 units at size 12 shows 10 available, and a unit price of 5 becomes
            // 60.
            try (Connection con = dbCon.getConnection()) {
                ResultSet stockRs = dbCon.csExecuteQuery(con, "SELECT SUM(quantity) AS qty FROM tbl_stock WHERE product_id = '" + productId + "' AND batch_no = " + sql.getPString(txtBatchNo));

                if (stockRs.next()) {
                    lblAvailable.setText(formatter.getQtyVal(stockRs.getDouble("qty") / retVal.getValueDouble(txtSize)).toPlainString());
                }

                ResultSet rsItem = dbCon.csExecuteQuery(con, "SELECT purchase_price, sales_price, whole_sale_price, comment, mrp FROM tbl_price_list WHERE p_id = '" + productId + "' and batch_no = " + sql.getPString(txtBatchNo));
                if (rsItem.next()) {

                    lblPurchasePrice.setText(
                            formatter.getAmtVal(rsItem.getDouble("purchase_price") * retVal.getValueDouble(txtSize)).toPlainString());

                    // Unlike the other branches, this comparison calls equals on the selected item
                    // directly.
                    if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("retail"))) {

                        txtPrice.setText(formatter.getAmtVal(rsItem.getDouble("sales_price") * retVal.getValueDouble(txtSize)).toPlainString());
                    }
                    else if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("comment"))) {
                        txtPrice.setText(formatter.getAmtVal(rsItem.getDouble("comment") * retVal.getValueDouble(txtSize)).toPlainString());
                    }
                    else {
                        txtPrice.setText(formatter.getAmtVal(rsItem.getDouble("whole_sale_price") * retVal.getValueDouble(txtSize)).toPlainString());
                    }

                    lblComment.setText(formatter.getAmtVal(rsItem.getDouble("comment") * retVal.getValueDouble(txtSize)).toPlainString()
                    );

                    lblMrpPrice.setText(formatter.getAmtVal(rsItem.getDouble("mrp") * retVal.getValueDouble(txtSize)).toPlainString());

                } else {
                    // Same fallback as for size 1, but with every price scaled by the size.
                    ResultSet detailRs = dbCon.csExecuteQuery(con, "SELECT pl.sales_price, pl.whole_sale_price, pl.comment, mrp, pl.purchase_price FROM tbl_stock as s " +
                            "LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id " +
                            "WHERE product_id = '" + productId + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') " +
                            "ORDER BY Date DESC , ID DESC LIMIT 1");

                    if (detailRs.next()) {

                        lblPurchasePrice.setText(formatter.getAmtVal(detailRs.getDouble("purchase_price") * retVal.getValueDouble(txtSize)).toPlainString());

                        if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("retail"))) {
                            txtPrice.setText(formatter.getAmtVal(detailRs.getDouble("sales_price") * retVal.getValueDouble(txtSize)).toPlainString());
                        }
                        else if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("comment"))) {
                            txtPrice.setText(formatter.getAmtVal(detailRs.getDouble("comment") * retVal.getValueDouble(txtSize)).toPlainString());
                        }
                        else {
                            txtPrice.setText(formatter.getAmtVal(detailRs.getDouble("whole_sale_price") * retVal.getValueDouble(txtSize)).toPlainString());
                        }

                        lblComment.setText(formatter.getAmtVal(detailRs.getDouble("comment") * retVal.getValueDouble(txtSize)).toPlainString());
                        lblMrpPrice.setText(formatter.getAmtVal(detailRs.getDouble("mrp") * retVal.getValueDouble(txtSize)).toPlainString());
                    }

                }

            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName())
                        .log(Level.SEVERE, null, ex);
            }
        }
    }
    
    // Drops the customer popup once it is hidden
    private void onCustomerPopupShowingChanged(ObservableValue observable, Boolean oldValue, Boolean showing) {
        if (!showing) {
            customerAutoList = null;
        }
    }

    // Drops the description popup once it is hidden
    private void onDescriptionPopupShowingChanged(ObservableValue observable, Boolean oldValue, Boolean showing) {
        if (!showing) {
            descriptionAutoList = null;
        }
    }

    // Drops the salesman popup once it is hidden
    private void onSalesmanPopupShowingChanged(ObservableValue observable, Boolean oldValue, Boolean showing) {
        if (!showing) {
            salesManAutoList = null;
        }
    }

    // Drops the barcode popup once it is hidden
    private void onBarcodePopupShowingChanged(ObservableValue observable, Boolean oldValue, Boolean showing) {
        if (!showing) {
            barcodeAutoList = null;
        }
    }

    // Drops the bank popup once it is hidden
    private void onBankPopupShowingChanged(ObservableValue observable, Boolean oldValue, Boolean showing) {
        if (!showing) {
            bankAutoList = null;
        }
    }

    /**
     * Always returns false, whatever table is passed.
     */
    private static Boolean disallowSelection(TableView table) {
        return false;
    }
}
