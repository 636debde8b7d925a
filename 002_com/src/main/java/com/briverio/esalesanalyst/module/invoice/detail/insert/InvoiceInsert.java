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

/**
 * Screen for creating an invoice. The constructor builds the whole form once, so every field
 * exists before load() runs and before the table settings are applied.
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
        tblInvoice.setSortPolicy(param -> _lambda$initUI$0(param));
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
            TreeShowing.treeShowing(txtBank).addListener((observable, oldValue, showing) -> _lambda$bankAutoFill$1(observable, oldValue, showing));
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
