/*
 * Builds a JavaFX form that reopens one stored memorized invoice, lets the user edit its rows, and
 * then either writes the edits back to the memorized tables or turns the invoice into a new sale.
 * The constructor lays out the controls and calls load. load wires the handlers and auto-complete
 * lists, then defers loading the stored header and rows to a later FX run, so values the opener
 * assigns to memorizeInvId, pane and root right after construction are in place when that load
 * runs. Each table row is a MemorizedInvoiceModel that holds live controls. Text listeners on
 * those controls recompute the row total, and every row total rolls up into the total,
 * after-charges, payable, paid and balance fields. Save runs savePrintInvoice's checks, then
 * writes the invoice header, details, cash or bank receipt, stock changes and customer ledger, can
 * print, and closes the view; Update instead rewrites the memorized header and replaces its detail
 * rows.
 */
package com.briverio.esalesanalyst.module.invoice.memorized.insert;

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
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;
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
import com.briverio.esalesanalyst.helper.ReturnValue;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Objects;
import javafx.beans.value.ChangeListener;
import javafx.scene.text.Text;
import one.jpro.platform.treeshowing.TreeShowing;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.InputRestrict;
import com.briverio.esalesanalyst.helper.LineNumbersCellFactory;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import java.util.concurrent.atomic.AtomicReference;
import javafx.collections.ObservableList;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.collections.ListChangeListener;
import java.time.LocalDate;
import javafx.application.Platform;
import javafx.util.Pair;
import java.sql.Time;
import java.sql.Types;
import java.time.LocalTime;
import javafx.event.ActionEvent;
import javafx.scene.input.KeyCode;
import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.ReceiptBillService;
import com.briverio.esalesanalyst.helper.LoadingBar;
import com.briverio.esalesanalyst.module.invoice.detail.insert.CashOnChange;
import com.briverio.esalesanalyst.module.invoice.detail.overall.InvoiceOverallModel;
import com.briverio.esalesanalyst.module.invoice.memorized.MemorizedInvoiceDetailModel;
import com.briverio.esalesanalyst.module.invoice.memorized.MemorizedInvoiceDetailReport;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javafx.event.Event;
import java.io.IOException;
import com.briverio.esalesanalyst.helper.fbr.FBRInvoiceModel;
import com.briverio.esalesanalyst.helper.xml_writer.XMLSettingModel;
import com.briverio.esalesanalyst.module.customer.detail.insert.CustomerInsert;
import com.briverio.esalesanalyst.module.invoice.detail.insert.AltProductSelect;
import javafx.beans.value.ObservableValue;
import com.briverio.esalesanalyst.module.invoice.detail.insert.AltProductModel;

@SuppressWarnings("unchecked")
public class MemorizedInvoiceInsert {

    /**
     * Root node returned by getView. It stacks the form under the overlay dialogs (customer,
     * alternate product, cash change) and the loading bar, which are added to and removed from its
     * children as they open and close.
     */
    private final StackPane view;
    /**
     * Decides how text in txtBarcode is matched: product name with barcode, barcode only, or batch
     * number. The choice is persisted through XMLSettingManager by barcodeTypeChanged and restored
     * by readSetting, and productExists and textFieldInsideTable compare against the translated
     * batch_no label to pick the batch path.
     */
    private JFXComboBox<String> cboSearchByType;
    /**
     * Holds the batch number typed when searching by batch. productExists stores it before
     * replacing the field text with that product's barcode. productQuantityAvailable,
     * productAndBatchExistsInTable and textFieldInsideTable read it afterwards, so it must be set
     * in that order for batch searches.
     */
    private String batchNo;

    private JFXDatePicker dpkDate;
    /**
     * Holds the translated Cash or Bank label. On save the value goes through transToEng, so the
     * database keeps one form. getMemorizeInvoiceData converts the stored value back with
     * transToUrdu before selecting it here.
     */
    public JFXComboBox<String> cboInvoiceOn;
    /**
     * Retail, whole sale or comment. The choice selects which price-list column (sales_price,
     * whole_sale_price or comment) fills each row's price when rows are added or resized. Changing
     * it reprices every existing row through invoiceTypeChanged.
     */
    public JFXComboBox<String> cboInvoiceType;
    private JFXTextField txtDescription, txtSalesMan;

    public HBox hbxBankDetails;
    private JFXTextField txtBank, txtSlipNo, txtBankDescription;

    /**
     * Entry point for adding products. Choosing an auto-complete suggestion runs
     * checkProductAvailQty, which adds a row or raises the quantity of an existing one through
     * textFieldInsideTable. The alternate-product dialog also feeds this field, by firing a
     * synthetic Enter key at it.
     */
    private JFXTextField txtBarcode;
    private JFXButton btnAltProduct;
    private JFXTextField txtCustomerName;
    private JFXButton btnAddCustomer;
    /**
     * Read-only display of the selected customer's ledger sum. It is refreshed when a stored
     * invoice loads, when a customer suggestion is picked and when the add-customer dialog closes.
     */
    private JFXTextField txtCustomerCurrentBal;
    /**
     * Rows are MemorizedInvoiceModel objects that hold the row's own editable controls. The cells
     * render those controls directly, and every total, validation and save reads the values
     * straight out of them rather than out of a separate data copy.
     */
    private TableView<MemorizedInvoiceModel> tblInvoice;
    private TableColumn<MemorizedInvoiceModel, Integer> clmNo;
    private TableColumn<MemorizedInvoiceModel, Label> clmItemName;
    private TableColumn<MemorizedInvoiceModel, TextField> clmSize;
    private TableColumn<MemorizedInvoiceModel, ComboBox<String>> clmUom;
    private TableColumn<MemorizedInvoiceModel, TextField> clmBatchNo;
    private TableColumn<MemorizedInvoiceModel, TextField> clmQuantity;
    private TableColumn<MemorizedInvoiceModel, TextField> clmBonusQty;
    private TableColumn<MemorizedInvoiceModel, Label> clmQuantityAvailable;
    private TableColumn<MemorizedInvoiceModel, Label> clmPurchasePrice;
    private TableColumn<MemorizedInvoiceModel, TextField> clmPrice,
            clmTax, clmTaxInRs, clmDiscount, clmDiscountInRs;
    private TableColumn<MemorizedInvoiceModel, Label> clmTotal,
            clmComment, clmLocation;
    private TableColumn<MemorizedInvoiceModel, MaterialDesignIconView> clmSelectRecord;

    /**
     * The footer amounts are chained by listeners. Row totals set txtTotalAmount and
     * txtAfterCharges; after-charges, the discount fields and the tax field set txtPayable;
     * payable and paid set txtTotalBalance. txtAfterCharges is never placed in the layout and only
     * carries total plus charges between those listeners.
     */
    private JFXTextField txtTotalAmount, txtCharges, txtAfterCharges, txtDiscount,
            txtDiscountInPercentage, txtTax, txtPayable, txtPaidAmount, txtTotalBalance;

    /**
     * When this is checked at save or update, the inv_note text from settings is copied into the
     * invoice and inv_note_status is stored as Show. getMemorizeInvoiceData re-checks the box only
     * when it reads that exact status back.
     */
    private JFXCheckBox cbxPrintNote;
    private JFXButton btnUpdate, btnSaveAndPrint, btnSave, btnDiscard;
    /**
     * When selected, the first Save or Save and Print click opens the CashOnChange dialog instead
     * of saving, the customer and paid fields are cleared or locked, and the paid amount printed
     * on the receipt comes from cashChangePaid.
     */
    private JFXCheckBox chkEnableCashChange;

    /**
     * Set by the opener of this form. Both save paths and the update path hide pane and remove
     * this view from root, so both fields must be assigned before any of those buttons is used.
     */
    public Pane pane;
    public StackPane root;
    /**
     * Dimming backdrop shown under the customer, alternate product and cash change overlays. Each
     * close handler hides it again.
     */
    private Pane paneForCustomer;

    /**
     * Id of the tbl_invoice row being created. With FBR on, saveInvoice first sets it to the
     * current maximum id plus one so the FBR document can quote it. After the insert, saveInvoice
     * reads the maximum id again, and the detail, stock, ledger and print steps all use that
     * value.
     */
    private int invoiceId;
    /**
     * Primary key of the tbl_memorize_invoice row being edited. It must be set before load's
     * deferred block runs. Every read, header update and detail replacement of the memorized
     * invoice filters on it.
     */
    public int memorizeInvId;
    /**
     * True when the pur_price_status setting is Avg Purchase Price. It decides whether the
     * purchase price column binds to each row's average or last purchase price. It is read in
     * load's deferred block before the stored rows are built.
     */
    private boolean isAvgPurPrice;

    /**
     * Each auto-complete popup is rebuilt by its fill method. A matching clear method sets the
     * field to null once its text field leaves the showing scene tree, so a later fill call starts
     * with a fresh popup instead of adding to an old one.
     */
    private JFXAutoCompletePopup<String> salesManAutoList;
    private JFXAutoCompletePopup<AnchorPane> customerAutoList, bankAutoList;
    private JFXAutoCompletePopup<AnchorPane> productAutoList;
    private JFXAutoCompletePopup<String> descriptionAutoList;

    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final DbConnection dbCon;
    private final Alerts alerts;

    private final XMLSettingManager xmlSettingManager;
    private final FBRInvoiceHandler fbrInvoiceHandler;
    /**
     * Set from FBRInvoiceHandler in load's deferred block. When true, the invoice charges are
     * fixed at 1 and locked, the invoice tax field is locked, new rows get no flat discount and
     * have both discount fields disabled, and saveInvoice must get a successful FBR submission
     * before it writes anything locally.
     */
    private boolean fbrIntegrationStatus;
    /**
     * True only while a cash-change confirmation re-fires Save or Save and Print, so that
     * savePrintInvoice saves directly instead of opening the dialog a second time. handleCashClose
     * sets it back to false.
     */
    private boolean isCashChangedOpened;
    /**
     * Paid amount typed in the cash change dialog. calculateBalance prints it in place of the
     * stored paid value whenever cash change is enabled, because the form's own paid field is
     * locked in that mode.
     */
    private double cashChangePaid;

    /**
     * Every helper receives the shared Model. view is assigned inside the initUI call expression,
     * so the final field is already set when the layout code and load use it.
     */
    public MemorizedInvoiceInsert(Model model) {
        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new DbConnection(model);
        xmlSettingManager = new XMLSettingManager(model);
        fbrInvoiceHandler = new FBRInvoiceHandler(model);
        initUI(view = new StackPane());
    }

    /**
     * Builds the control tree from top to bottom: header, date and type row, bank row, description
     * row, barcode and customer row, table, amount rows and buttons. It ends by calling load,
     * which needs every one of these controls to exist.
     */
    private void initUI(StackPane view) {
        view.getStyleClass().add("form-root");
        // Turns the model's discard-alert flag on for this form. Both save paths and the update
        // path turn it off again once data has been written.
        model.setShowDiscardAlert(true);

        paneForCustomer = new Pane();
        paneForCustomer.setVisible(false);
        paneForCustomer.getStyleClass().add("back-pane");

        VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("full-insert-form");

        HBox hbxHeader = new HBox();
        hbxHeader.getStyleClass().add("hbxHeader");

        //hbx.header.left
        Label lblHeader = new Label(hTrans.trans("memorize_invoice"));
        lblHeader.getStyleClass().add("lblHeader");

        HBox hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        chkEnableCashChange = new JFXCheckBox();
        chkEnableCashChange.setText(hTrans.trans("enable_cash_change"));
        cboSearchByType = new JFXComboBox<>();
        // The F10 in the prompt matches the shortcut that load's deferred block binds to this
        // combo box. The same pattern applies to F9, F3, F12 and F8 on the other prompts.
        cboSearchByType.setPromptText(hTrans.trans("search_by_type") + " (F10)");
        cboSearchByType.getItems().addAll(
                hTrans.trans("barcode_product_name"),
                hTrans.trans("barcode"),
                hTrans.trans("batch_no")
        );
        cboSearchByType.setId("barcode-and-product");

        hbxRight.getChildren().addAll(
                chkEnableCashChange,
                cboSearchByType
        );

        hbxHeader.getChildren().addAll(
                lblHeader,
                hbxRight
        );

        VBox vbxContentMain = new VBox();
        vbxContentMain.getStyleClass().add("component-spacing");
        VBox.setVgrow(vbxContentMain, Priority.ALWAYS);

        //hbx.invType
        HBox hbxInvoiceType = new HBox();
        hbxInvoiceType.getStyleClass().add("field-spacing");

        dpkDate = new JFXDatePicker();
        dpkDate.setPromptText(hTrans.trans("a_date"));
        // The minimum and maximum widths are both 200, which fixes the picker at 200 despite the
        // larger preferred width.
        dpkDate.setPrefWidth(400);
        dpkDate.setMaxWidth(200);
        dpkDate.setMinWidth(200);
        HBox.setHgrow(dpkDate, Priority.ALWAYS);

        cboInvoiceOn = new JFXComboBox<>();
        cboInvoiceOn.setPromptText(hTrans.trans("a_invoice_on"));
        cboInvoiceOn.getItems().addAll(
                hTrans.trans("cash"),
                hTrans.trans("bank")
        );
        // Cash is the default, so the bank row starts hidden. onInvoiceOnSelectionChanged reveals
        // the row only when Bank is chosen.
        cboInvoiceOn.setValue(hTrans.trans("cash"));
        HBox.setHgrow(cboInvoiceOn, Priority.ALWAYS);

        cboInvoiceType = new JFXComboBox<>();
        cboInvoiceType.setPromptText(hTrans.trans("invoice_type") + " (F9)");
        // Retail is the starting type, so rows added before the user changes it are priced from
        // sales_price. clearFields(true) restores this same value.
        cboInvoiceType.setValue(hTrans.trans("retail"));
        cboInvoiceType.getItems().addAll(
                hTrans.trans("retail"),
                hTrans.trans("whole_sale"),
                hTrans.trans("comment")
        );
        HBox.setHgrow(cboInvoiceType, Priority.ALWAYS);

        hbxInvoiceType.getChildren().addAll(
                dpkDate,
                cboInvoiceOn,
                cboInvoiceType
        );

        //hbx.desc
        HBox hbxDescriptionSalesman = new HBox();
        hbxDescriptionSalesman.getStyleClass().add("field-spacing");
        HBox.setHgrow(hbxDescriptionSalesman, Priority.ALWAYS);

        txtDescription = new JFXTextField();
        txtDescription.setPromptText(hTrans.trans("description"));
        HBox.setHgrow(txtDescription, Priority.ALWAYS);

        txtSalesMan = new JFXTextField();
        txtSalesMan.setPromptText(hTrans.trans("sales_man_optional"));
        HBox.setHgrow(txtSalesMan, Priority.ALWAYS);

        hbxDescriptionSalesman.getChildren().addAll(
                txtDescription,
                txtSalesMan
        );

        //hbx.banks
        hbxBankDetails = new HBox();
        hbxBankDetails.getStyleClass().add("field-spacing");
        // Binding managed to visible means that hiding the bank row for cash invoices also frees
        // its space in the VBox, instead of leaving an empty gap.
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

        hbxBankDetails.getChildren().addAll(
                txtBank,
                txtSlipNo,
                txtBankDescription
        );

        //hbx.pro.cus
        HBox hbxBarcodeCustomerDetail = new HBox();
        hbxBarcodeCustomerDetail.getStyleClass().add("field-spacing");
        HBox.setHgrow(hbxBarcodeCustomerDetail, Priority.ALWAYS);

        txtBarcode = new JFXTextField();
        txtBarcode.setPromptText(hTrans.trans("barcode_product_name"));
        HBox.setHgrow(txtBarcode, Priority.ALWAYS);

        btnAltProduct = new JFXButton(hTrans.trans("add_alt_product"));

        txtCustomerName = new JFXTextField();
        // The F3 shown here is bound to this field in load's deferred block.
        txtCustomerName.setPromptText(hTrans.trans("customer_name") + " (F3)");
        HBox.setHgrow(txtCustomerName, Priority.ALWAYS);

        txtCustomerCurrentBal = new JFXTextField();
        txtCustomerCurrentBal.setPromptText(hTrans.trans("current_balance"));
        // The current balance is only displayed. It is neither editable nor reachable with Tab,
        // and the customer pick and dialog handlers fill it.
        txtCustomerCurrentBal.setEditable(false);
        txtCustomerCurrentBal.setMinWidth(100d);
        txtCustomerCurrentBal.setPrefWidth(100d);
        txtCustomerCurrentBal.setMaxWidth(100d);
        txtCustomerCurrentBal.setFocusTraversable(false);

        btnAddCustomer = new JFXButton(hTrans.trans("add_customer"));
        btnAddCustomer.getStyleClass().add("bigButton");

        hbxBarcodeCustomerDetail.getChildren().addAll(
                txtBarcode,
                btnAltProduct,
                txtCustomerName,
                txtCustomerCurrentBal,
                btnAddCustomer
        );

        //table
        tblInvoice = new TableView<>();
        tblInvoice.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblInvoice.setMinHeight(160D);
        tblInvoice.setTableMenuButtonVisible(true);
        // The sort policy never sorts, so clicking a column header leaves the rows in the order
        // they were entered. Totals, stock deductions in updateStock and the line-number column
        // all follow that order.
        tblInvoice.setSortPolicy(table -> notSelectable((TableView) table));
        VBox.setVgrow(tblInvoice, Priority.ALWAYS);

        clmNo = new TableColumn<>(hTrans.trans("serial"));
        clmItemName = new TableColumn<>(hTrans.trans("product_name"));
        clmSize = new TableColumn<>(hTrans.trans("size"));
        clmUom = new TableColumn<>(hTrans.trans("uom"));
        clmBatchNo = new TableColumn<>(hTrans.trans("batch_no"));
        clmQuantity = new TableColumn<>(hTrans.trans("qty"));
        clmBonusQty = new TableColumn<>(hTrans.trans("bonus_qty"));
        clmPrice = new TableColumn<>(hTrans.trans("sale_price"));
        clmTotal = new TableColumn<>(hTrans.trans("total"));
        clmSelectRecord = new TableColumn<>(hTrans.trans("action"));
        clmQuantityAvailable = new TableColumn<>(hTrans.trans("avail_qty"));
        clmPurchasePrice = new TableColumn<>(hTrans.trans("purchase_item"));
        clmComment = new TableColumn<>(hTrans.trans("comment"));
        clmLocation = new TableColumn<>(hTrans.trans("location"));
        clmTax = new TableColumn(hTrans.trans("tax_in_per"));
        clmTaxInRs = new TableColumn(hTrans.trans("tax_in_rs"));
        clmDiscount = new TableColumn(hTrans.trans("discount_in_per"));
        clmDiscountInRs = new TableColumn(hTrans.trans("disc_in_amount"));

        // TableSettingsManager receives the columns under the key tblInvoice in their default
        // order. The same column objects give the titles that isTableViewNotFieldsEmpty uses in
        // its messages.
        TableSettingsManager settingsManager = new TableSettingsManager(model);
        settingsManager.initialize(tblInvoice, "tblInvoice", Arrays.asList(
                clmNo,
                clmItemName,
                clmSize,
                clmUom,
                clmBatchNo,
                clmQuantityAvailable,
                clmQuantity,
                clmBonusQty,
                clmPurchasePrice,
                clmPrice,
                clmTax,
                clmTaxInRs,
                clmDiscount,
                clmDiscountInRs,
                clmTotal,
                clmComment,
                clmLocation,
                clmSelectRecord
        ));

        //hbx.rates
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

        // After-charges is created but never added to any container. It only carries total plus
        // charges, so that recalculatePayableFromDiscounts and the percentage-discount listeners
        // can read that sum.
        txtAfterCharges = new JFXTextField();

        txtDiscountInPercentage = new JFXTextField();
        txtDiscountInPercentage.setPromptText(hTrans.trans("disc_in_%"));
        txtDiscountInPercentage.getStyleClass().add("center-field");
        HBox.setHgrow(txtDiscountInPercentage, Priority.ALWAYS);

        txtDiscount = new JFXTextField();
        txtDiscount.setPromptText(hTrans.trans("disc_in_amount") + " (F12)");
        txtDiscount.getStyleClass().add("center-field");
        HBox.setHgrow(txtDiscount, Priority.ALWAYS);

        hbxCharges.getChildren().addAll(
                txtTotalAmount,
                txtCharges,
                txtDiscountInPercentage,
                txtDiscount
        );

        //hbx.balance
        HBox hbxBalance = new HBox();
        hbxBalance.getStyleClass().add("field-spacing");
        HBox.setHgrow(hbxBalance, Priority.ALWAYS);

        txtTax = new JFXTextField();
        // The tax field's prompt comes from the inv_tax_as setting, with the tax-in-percent label
        // as fallback. The same field feeds the percentage that every payable formula adds on top.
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

        hbxBalance.getChildren().addAll(
                txtTax,
                txtPayable,
                txtPaidAmount,
                txtTotalBalance
        );

        //hbx.saveDiscard
        HBox hbxBtnSaveDiscard = new HBox();
        hbxBtnSaveDiscard.getStyleClass().add("hbxRight");

        cbxPrintNote = new JFXCheckBox(hTrans.trans("print_notes_invoice"));
        btnSave = new JFXButton(hTrans.trans("save"));
        btnSaveAndPrint = new JFXButton(hTrans.trans("save_and_print"));
        btnSaveAndPrint.getStyleClass().add("bigButton");
        // Update writes the form back into the memorized invoice through saveMemorizeInvoice. Save
        // and Save and Print instead create a new invoice from it.
        btnUpdate = new JFXButton(hTrans.trans("update"));
        // Labelled reset. It runs clearFields(true), which also restores the invoice type, cash
        // mode and salesman that a clear after saving keeps.
        btnDiscard = new JFXButton(hTrans.trans("reset"));

        hbxBtnSaveDiscard.getChildren().addAll(
                cbxPrintNote,
                btnSave,
                btnSaveAndPrint,
                btnUpdate,
                btnDiscard
        );

        vbxContentMain.getChildren().addAll(
                hbxInvoiceType,
                hbxBankDetails,
                hbxDescriptionSalesman,
                hbxBarcodeCustomerDetail,
                tblInvoice,
                hbxCharges,
                hbxBalance,
                hbxBtnSaveDiscard
        );

        vbxMain.getChildren().addAll(
                hbxHeader,
                vbxContentMain
        );

        // paneForCustomer is added after the form, so it lies on top of the form when it is made
        // visible.
        view.getChildren().addAll(
                vbxMain,
                paneForCustomer
        );

        // load runs last because it wires listeners and shortcuts to controls that all have to be
        // created first.
        load();
    }

    /**
     * Fills the form from the memorized invoice row in this order: header choices, bank details,
     * description, salesman, customer and balance, then one table row per stored detail line, then
     * charges, discount, tax, paid and the note flag. Rows come before the amounts so that the
     * total already exists when the amount fields' listeners recompute payable and balance.
     */
    private void getMemorizeInvoiceData() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_memorize_invoice WHERE id = " + memorizeInvId);
            if (rs.next()) {
                // The stored values are converted with transToUrdu, so the combo gets the same
                // form as its own items in the current language.
                cboInvoiceOn.setValue(hTrans.transToUrdu(rs.getString("invoice_on")));
                cboInvoiceType.setValue(hTrans.transToUrdu(rs.getString("invoice_type")));
                // This test uses the raw stored value, not the translated text just placed in the
                // combo, so it depends on the database holding Bank in that exact form.
                if (rs.getString("invoice_on").equals("Bank")) {
                    txtBank.setText(rs.getString("bank_name"));
                    txtSlipNo.setText(rs.getString("slip_no"));
                    txtBankDescription.setText(rs.getString("description"));
                }
                txtDescription.setText(rs.getString("inv_description"));

                try (Connection con1 = dbCon.getConnection()) {
                    // The salesman comes from the view keyed by the memorized invoice id, so both
                    // staff ids and free-text names appear here as one name.
                    ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT sales_man FROM vew_salesman_memorize_invoice WHERE id = " + rs.getInt("id"));
                    if (rs1.next()) {
                        txtSalesMan.setText(rs1.getString("sales_man"));
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }
                try (Connection con1 = dbCon.getConnection()) {
                    // The invoice stores the customer as an id. Only the name is shown, and the
                    // balance query that follows matches customers by that name.
                    ResultSet rs2 = dbCon.csExecuteQuery(con1, "SELECT *  FROM tbl_customer WHERE id='" + rs.getInt("customer") + "'");
                    if (rs2.next()) {
                        txtCustomerName.setText(rs2.getString("name"));
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }
                try (Connection con1 = dbCon.getConnection()) {
                    // The LEFT JOIN keeps a customer who has no ledger rows. Its SUM is then NULL,
                    // and getDouble returns 0 for NULL, so the field shows zero.
                    ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT SUM(cl.amount) AS amount FROM tbl_customer AS c LEFT JOIN tbl_customer_ledger AS cl ON c.id = cl.customer_id "
                            + "WHERE c.name = " + sql.getPString(txtCustomerName));
                    if (rs1.next()) {
                        txtCustomerCurrentBal.setText(formatter.getAmtVal(rs1.getDouble("amount")).toPlainString());
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }
                //*************************************GETTING TABLE DATA*****************************************************

                try (Connection con1 = dbCon.getConnection()) {
                    // Each stored detail line becomes a live table row.
                    // textFieldInsideTableMemorize reads only the cursor's current row, so it is
                    // called once per step of this loop.
                    ResultSet rs3 = dbCon.csExecuteQuery(con1, "SELECT * FROM tbl_memorize_invoice_detail WHERE invoice_id = " + memorizeInvId);
                    while (rs3.next()) {
                        textFieldInsideTableMemorize(rs3);
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }

                //*************************************GETTING TABLE DATA*****************************************************
                if (rs.getString("charges") != null) {
                    txtCharges.setText(formatter.getAmtVal(rs.getDouble("charges")).toPlainString());
                }
                // A stored amount discount above zero is shown. Otherwise the percentage is shown.
                // Only one of the two is filled, because each of those fields disables the other
                // while it holds a value.
                if (rs.getDouble("discount") <= 0d) {
                    if (rs.getString("discount_in_per") != null) {
                        txtDiscountInPercentage.setText(formatter.getAmtVal(rs.getDouble("discount_in_per")).toPlainString());
                    }
                } else {
                    if (rs.getString("discount") != null) {
                        txtDiscount.setText(formatter.getAmtVal(rs.getDouble("discount")).toPlainString());
                    }
                }
                if (rs.getString("tax") != null) {
                    txtTax.setText(formatter.getAmtVal(rs.getDouble("tax")).toPlainString());
                }
                if (rs.getString("paid") != null) {
                    txtPaidAmount.setText(formatter.getAmtVal(rs.getDouble("paid")).toPlainString());
                }
                // The note box is checked only for the exact value Show, which is what the update
                // path writes when the box was checked.
                if (rs.getString("inv_note_status").equals("Show")) {
                    cbxPrintNote.selectedProperty().set(true);
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Node that the opener places in its container. The same node is removed from root after a
     * successful save or update.
     */
    public StackPane getView() {
        return view;
    }

    //SET BANK AUTO LIST
    private void bankAutoFill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        // The previous popup and its suggestions are dropped first, so calling this again does not
        // stack a second list onto the field.
        if (bankAutoList != null) {
            bankAutoList.getSuggestions().clear();
            bankAutoList = null;
        }
        bankAutoList = new JFXAutoCompletePopup<>();

        try (Connection con = dbCon.getConnection();) {
            ArrayList<AnchorPane> list = new ArrayList<>();
            // Each bank's balance is the sum of payments in minus the sum of payments out on its
            // statement rows. The INNER JOIN leaves out banks that have no statement rows, so
            // those banks are not suggested. The statement's bank_name column holds the bank id,
            // as bankLedger writes it.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT bank_name, SUM(payment_in) - SUM(payment_out) AS total FROM tbl_bank AS b INNER JOIN tbl_bank_statement AS bs ON bs.bank_name = b.id GROUP BY bank_name");
            while (rs.next()) {
                Text lblProduct = new Text(rs.getString("bank_name"));
                Text lblQty = new Text("[Bal " + formatter.getQtyVal(rs.getDouble("total")).toPlainString() + "]");
                // sql.getListItem pairs the bank name with its balance text into one suggestion
                // node.
                list.add(sql.getListItem(lblProduct, lblQty));
            }
            sql.setAutoList1(txtBank, list, bankAutoList, null, null);
            // When txtBank stops showing, clearBankAutoList drops the popup reference, so the next
            // bankAutoFill call builds a fresh one.
            TreeShowing.treeShowing(txtBank)
                    .addListener((ChangeListener) (observable, oldValue, newValue) -> clearBankAutoList(observable,
                    (Boolean) oldValue, (Boolean) newValue));
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    //SET PRODUCTS AUTO LIST
    private void productAndBarcodeAutofill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        ArrayList<AnchorPane> list = new ArrayList<>();
        if (productAutoList != null) {
            productAutoList.getSuggestions().clear();
            productAutoList = null;
        }
        productAutoList = new JFXAutoCompletePopup<>();
        // The qty_status setting decides whether out-of-stock products are hidden from the product
        // suggestions.
        String qry1 = "SELECT qty_status FROM tbl_setting";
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
        // Only this exact setting text switches to the qty > 0 filter. Any other value, or no
        // setting row at all, lists every product.
        if (Objects.equals(qtyStatus, "Show products having Qty > 0")) {
            qry = "SELECT qty, p_name, barcode FROM tbl_product WHERE qty > 0";
        } else {
            qry = "SELECT qty, p_name, barcode FROM tbl_product";
        }
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            while (rs.next()) {
                // The name and barcode are joined with a separator character and a line break.
                // checkProductAvailQty later splits on that separator to get the barcode part
                // back.
                Text lblProduct = new Text(rs.getString("p_name") + "ˑ\n" + rs.getString("barcode"));
                Text lblQty = new Text("[Qty " + formatter.getQtyVal(rs.getDouble("qty")).toPlainString() + "]");
                list.add(sql.getListItem(lblProduct, lblQty));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        // Choosing a suggestion runs checkProductAvailQty, which checks that the product exists
        // and has stock before adding the row. The TreeShowing listener clears the popup reference
        // once the field stops showing.
        sql.setAutoList1(txtBarcode, list, productAutoList, () -> checkProductAvailQty(), null);
        TreeShowing.treeShowing(txtBarcode)
                .addListener((ChangeListener) (observable, oldValue, newValue) -> clearProductAutoList(observable,
                (Boolean) oldValue, (Boolean) newValue));
    }

    //SET STAFF AUTO LIST
    private void salesmanAutoFill() {
        SQL sql = new SQL(model);
        if (salesManAutoList != null) {
            salesManAutoList.getSuggestions().clear();
            salesManAutoList = null;
        }
        salesManAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // UNION merges staff names with the names in vew_salesman_name and removes duplicates,
            // so each name is offered once whichever table it came from.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT name FROM tbl_staff UNION SELECT sales_man FROM vew_salesman_name");
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            sql.setAutoList(txtSalesMan, list, salesManAutoList);
            TreeShowing.treeShowing(txtSalesMan)
                    .addListener((ChangeListener) (observable, oldValue, newValue) -> clearSalesManAutoList(observable,
                    (Boolean) oldValue, (Boolean) newValue));
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    //SET Description AUTO LIST
    private void descriptionAutoFill() {
        SQL sql = new SQL(model);
        if (descriptionAutoList != null) {
            descriptionAutoList.getSuggestions().clear();
            descriptionAutoList = null;
        }
        descriptionAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // Offers each distinct non-empty description already used on memorized invoices.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(inv_description) FROM tbl_memorize_invoice WHERE inv_description != ''");
            while (rs.next()) {
                list.add(rs.getString("inv_description"));
            }
            sql.setAutoList(txtDescription, list, descriptionAutoList);
            TreeShowing.treeShowing(txtDescription)
                    .addListener((ChangeListener) (observable, oldValue, newValue) -> clearDescriptionAutoList(observable,
                    (Boolean) oldValue, (Boolean) newValue));
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Rebuilds the customer suggestions and defines what picking one does. The id suffix is
     * stripped, paid and balance are reset, the invoice tax is preset from the customer's
     * registration status, and the current balance is shown. It is also called again after the
     * add-customer dialog closes.
     */
    private void customerRecord() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        if (customerAutoList != null) {
            customerAutoList.getSuggestions().clear();
            customerAutoList = null;
        }
        customerAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<AnchorPane> list = new ArrayList<>();
            // The LEFT JOIN with GROUP BY lists every customer once, including customers with no
            // ledger rows, whose SUM is NULL and displays as 0.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT c.id, c.name, SUM(cl.amount) AS amount FROM tbl_customer AS c LEFT JOIN tbl_customer_ledger AS cl ON c.id = cl.customer_id GROUP BY c.id, c.name");
            while (rs.next()) {
                // The id after the separator keeps customers with the same name apart in the list.
                // getCustomerData removes it when a suggestion is picked.
                Text lblCustomer = new Text(rs.getString("name") + "ˑ\n" + rs.getInt("id"));
                Text lblAmount = new Text("[Bal " + formatter.getAmtVal(rs.getDouble("amount")).toPlainString() + "]");
                list.add(sql.getListItem(lblCustomer, lblAmount));
            }
            sql.setAutoList1(txtCustomerName, list, customerAutoList, () -> {
                getCustomerData();
                ReturnValue rv = new ReturnValue();
                // With an empty name after picking, the sale has no customer and must balance to
                // zero, so paid is set to the full payable. For a named customer, paid and the
                // balance display start empty, so part of the amount can be left on credit.
                if (txtCustomerName.getText().isEmpty()) {
                    txtPaidAmount.setText(formatter.getAmtVal(rv.getValueDouble(txtPayable)).toPlainString());
                } else {
                    txtPaidAmount.clear();
                    txtCustomerCurrentBal.clear();
                }
                try (Connection con1 = dbCon.getConnection();
                        PreparedStatement ps1 = con1.prepareStatement("SELECT reg_status FROM tbl_customer WHERE name = ?")) {
                    ps1.setString(1, txtCustomerName.getText());
                    ResultSet rs1 = ps1.executeQuery();
                    if (rs1.next()) {
                        // Filer customers get 0.5 and Non-Filer customers get 2.5 in the invoice
                        // tax field, and its listener then recomputes payable. Any other status
                        // clears the field. If no customer matches the name, the field is left as
                        // it was.
                        if (rs1.getString("reg_status") != null && rs1.getString("reg_status").equals("Filer")) {
                            txtTax.setText("0.5");
                        } else if (rs1.getString("reg_status") != null && rs1.getString("reg_status").equals("Non-Filer")) {
                            txtTax.setText("2.5");
                        } else {
                            txtTax.clear();
                        }
                    }
                } catch (SQLException ex1) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex1);
                }
                try (Connection con1 = dbCon.getConnection();
                        PreparedStatement ps1 = con1.prepareStatement("SELECT SUM(cl.amount) AS amount FROM tbl_customer AS c LEFT JOIN tbl_customer_ledger AS cl ON c.id = cl.customer_id WHERE c.name = ?")) {
                    ps1.setString(1, txtCustomerName.getText());
                    ResultSet rs1 = ps1.executeQuery();
                    if (rs1.next()) {
                        txtCustomerCurrentBal.setText(formatter.getAmtVal(rs1.getDouble("amount")).toPlainString());
                    }
                } catch (SQLException ex1) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex1);
                }
            }, null);
            TreeShowing.treeShowing(txtCustomerName)
                    .addListener((ChangeListener) (observable, oldValue, newValue) -> clearCustomerAutoList(observable,
                    (Boolean) oldValue, (Boolean) newValue));
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    // Keeps only the name part of a selected "name ˑ id" entry
    private void getCustomerData() {
        String text = txtCustomerName.getText();
        String[] textParts = text.split("ˑ");
        int firstPart = 0;
        for (String textPart : textParts) {
            // Only the first piece, the name before the separator, is written back. Text without a
            // separator is written back unchanged.
            if (firstPart < 1) {
                txtCustomerName.setText(textPart);
            }
            firstPart++;
        }
    }

    /**
     * Mutable holder that lets a row's batch-number popup be created and cleared inside lambdas,
     * which can only capture effectively final locals. Each row creates its own Ref, so rows never
     * share a popup.
     */
    static class Ref {

        private JFXAutoCompletePopup<AnchorPane> batchNoAutoList = null;
    }
    
    // Adds one table row built from a stored memorized invoice line and wires up its fields.
    private void textFieldInsideTableMemorize(ResultSet rs) {
        // Builds a table row from the stored detail line. The unit, size, batch, quantities and
        // price are restored in an order that lets the stored values win over anything the
        // listeners load from the price list.
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        ReturnValue retVal = new ReturnValue();
        Func fn = new Func(model);
        // These hold the stored quantity, bonus and batch. The quantity and bonus listeners
        // compare new entries against them, so only an increase over what the memorized invoice
        // already had is checked against stock.
        AtomicReference<Double> quantity = new AtomicReference<>();
        AtomicReference<Double> bonusQty = new AtomicReference<>();
        AtomicReference<String> batchNo = new AtomicReference<>();

        try (Connection con = dbCon.getConnection()) {
            int productId = rs.getInt("p_id");
            int finalProductId = productId;
            String saleType = null;
            String description = null;
            String sroScheduleNo = null;
            String sroItemSerialNo = null;
            
            Label lblBarcode = new Label();
            Label lblItemName = new Label();
            String category = "";
            ComboBox<String> cbxUom = new ComboBox<>();
            TextField txtSize = new TextField();
            TextField txtBatchNo = new TextField();
            TextField txtQuantity = new TextField();
            TextField txtBonusQty = new TextField();
            Label lblAvailable = new Label();
            Label lblAvgPurchasePrice = new Label();
            Label lblPurchasePrice = new Label();
            TextField txtPrice = new TextField();
            TextField txtTax = new TextField();
            TextField txtTaxInRs = new TextField();
            txtTaxInRs.setDisable(true);
            TextField txtDiscount = new TextField();
            TextField txtDiscountInRs = new TextField();
            Label lblTotal = new Label();
            Label lblComment = new Label();
            Label lblLocation = new Label();
            Label lblMrpPrice = new Label();
            String pctCode = "";
            MaterialDesignIconView btnDelete = new MaterialDesignIconView(MaterialDesignIcon.DELETE_FOREVER);
            
            // Reads the product by id. The sale type, description and SRO fields are carried into
            // the row model for the FBR submission, and pct_code for the same purpose.
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT p_name, barcode, category_name, location,"
                    + " pct_code, sale_type, sro_schedule_no, description, sro_item_serial_no FROM tbl_product LEFT JOIN tbl_category"
                    + " ON tbl_product.category = tbl_category.id WHERE id = " + productId);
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

            // The unit choices are filled before any unit is selected, so the stored unit can be
            // selected below.
            getProductUom(productId, cbxUom);

            // The batch is set before the listeners are attached and before any size change,
            // because loadStockAndPrices reads it to find stock and prices.
            txtBatchNo.setText(rs.getString("batch_no"));
            // After loading, any size change re-reads stock and prices for the row's batch and
            // scales them by the size.
            txtSize.textProperty().addListener((observable, oldValue, newValue) -> loadStockAndPrices(retVal,
                    txtSize, productId, sql, txtBatchNo, lblAvailable, formatter, lblPurchasePrice, txtPrice,
                    lblComment, lblMrpPrice, observable, oldValue, newValue));
            // Choosing a unit runs loadSizeForUom, which writes the size and so triggers the size
            // listener above.
            cbxUom.valueProperty().addListener((observable, oldValue, newValue) -> loadSizeForUom(sql,
                    cbxUom, productId, txtSize, observable, oldValue, newValue));
            // Selecting the stored unit fires the unit listener. The stored packing then
            // overwrites whatever size that produced, and the stored price is applied last,
            // further down, so it replaces any price these listeners loaded.
            ResultSet rs2 = dbCon.csExecuteQuery(con, "SELECT category_name FROM tbl_uom WHERE id = " + rs.getInt("uom"));
            if (rs2.next()) {
                cbxUom.setValue(rs2.getString("category_name"));
            }
            txtSize.setText(rs.getString("packing"));
            // Quantity and bonus are filled before their listeners exist, so loading a stored row
            // does not run the stock check.
            txtQuantity.setText(formatter.getQtyVal(rs.getDouble("qty")).toPlainString());
            txtBonusQty.setText(formatter.getQtyVal(rs.getDouble("bonus_qty")).toPlainString());
            quantity.set(rs.getDouble("qty"));
            bonusQty.set(rs.getDouble("bonus_qty"));
            batchNo.set(rs.getString("batch_no"));
            
            // Non-batch products get a disabled batch field. isTableViewNotFieldsEmpty,
            // productWithoutBatchExists and onBonusQtyChanged all use that disabled state to tell
            // the two kinds of row apart.
            if(!productIsBatchWise(productId)) {
                txtBatchNo.setDisable(true);
            } else {
                try (Connection con1 = dbCon.getConnection()) {
                    if (productIsBatchWise(productId)) { 
                        //for show available qty in a cartoon/bulk
                        ResultSet rs3 = dbCon.csExecuteQuery(con1, "SELECT SUM(quantity) AS qty FROM tbl_stock as s WHERE product_id = '" + productId + "'"
                                + " AND batch_no = " + sql.getPString(batchNo.get()));
                        while (rs3.next()) {
                            if (rs3.getDouble("qty") > 0) {
                                // Stock is summed in base units and divided by the row's size to
                                // show it in the selected unit. For example, 240 units at size 12
                                // show 20. A batch with no stock shows 0.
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
            // For non-batch rows the product's whole stock is used. When it is zero or below the
            // label stays empty, whereas the batch branch writes 0.
            if (txtBatchNo.isDisable()) {
                try (Connection con1 = dbCon.getConnection()) {
                    ResultSet rs3 = dbCon.csExecuteQuery(con1, "SELECT SUM(quantity) AS qty FROM tbl_stock as s WHERE product_id = '" + productId + "'");
                    while (rs3.next()) {
                        if (rs3.getDouble("qty") > 0) {
                            lblAvailable.setText(formatter.getQtyVal(rs3.getDouble("qty") / retVal.getValueDouble(txtSize)).toPlainString());
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
            // Average cost per unit for the row's batch. For example, a balance of 1200 over 100
            // units gives 12.
            try (Connection con1 = dbCon.getConnection()) {
                // Average purchase price, falling back to the last purchase price of the batch
                ResultSet rs5 = dbCon.csExecuteQuery(con1, "SELECT CASE WHEN SIGN(SUM(balance)) > 0 AND SIGN(SUM(quantity)) > 0"
                        + " THEN SUM(balance) / SUM(quantity)"
                        + " WHEN 1 * SIGN(SUM(balance)) > 0 THEN 1 * SUM(balance)"
                        + " ELSE (SELECT pur_price FROM tbl_stock WHERE product_id = '" + productId + "'"
                        + " AND batch_no = " + sql.getPString(txtBatchNo) + ""
                        + " AND pur_price > 0 ORDER BY id DESC, date DESC LIMIT 1)"
                        + " END AS pur_price"
                        + " FROM tbl_stock"
                        + " WHERE product_id = '" + productId + "' AND batch_no = " + sql.getPString(txtBatchNo) + "");
                // The per-unit price is multiplied by the size to match the shown unit, so 12 per
                // unit at size 12 shows 144.
                if (rs5.next()) {
                    lblAvgPurchasePrice.setText(formatter.getAmtVal(rs5.getDouble("pur_price") * retVal.getValueDouble(txtSize)).toPlainString());
                }
            }
            try (Connection con1 = dbCon.getConnection()) {
            //Condition:  Get Last Purchase Price
                ResultSet rs3 = dbCon.csExecuteQuery(con1, "SELECT p.purchase_price FROM tbl_price_list as p WHERE p.p_id = '" + productId + "'"
                        + " and p.batch_no = " + sql.getPString(txtBatchNo.getText()) + "");
                // When the batch has no price-list entry, the price falls back to the newest
                // opening, purchase or stock-in entry for the product, whatever its batch, scaled
                // by size.
                if (rs3.next()) {
                    lblPurchasePrice.setText(formatter.getAmtVal(rs3.getDouble("purchase_price") * retVal.getValueDouble(txtSize)).toPlainString());
                } else {
                    ResultSet rs5 = dbCon.csExecuteQuery(con1, "SELECT pur_price FROM tbl_stock AS s"
                            + " WHERE product_id = '" + productId + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In')"
                            + " AND pur_price IS NOT Null ORDER BY Date DESC, ID DESC LIMIT 1");
                    if (rs5.next()) {
                        lblPurchasePrice.setText(formatter.getAmtVal(rs5.getDouble("pur_price") * retVal.getValueDouble(txtSize)).toPlainString());
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // getSelectionModel().getTableView().getItems() is the table's own item list, so add
            // puts the row straight into the table. The following setItems passes the same list
            // back.
            ObservableList<MemorizedInvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            sel.add(new MemorizedInvoiceModel(
                    productId, lblBarcode, pctCode, lblItemName, category, cbxUom, txtSize,
                    txtBatchNo, txtQuantity, txtBonusQty, lblAvailable,
                    lblAvgPurchasePrice, lblPurchasePrice, txtPrice, txtTax, txtTaxInRs,
                    txtDiscount, txtDiscountInRs, lblTotal, lblComment, lblLocation,
                    lblMrpPrice, btnDelete, saleType, description, sroScheduleNo, sroItemSerialNo));
            tblInvoice.setItems(sel);

            fn.switchFocus(tblInvoice, txtBarcode, null, txtQuantity, txtBonusQty, txtBatchNo, txtPrice, txtQuantity, txtTax, txtDiscount);

            // These fields accept only decimal input. Size gets a separate key filter on typed
            // characters.
            InputRestrict input = new InputRestrict();
            input.setFloatingPointValidation(txtQuantity);
            input.setFloatingPointValidation(txtBonusQty);
            input.setFloatingPointValidation(txtPrice);
            input.setFloatingPointValidation(txtTax);
            input.setFloatingPointValidation(txtDiscount);
            input.setFloatingPointValidation(txtDiscountInRs);
            txtSize.addEventFilter(KeyEvent.KEY_TYPED, input.numeric_validation());

            // Every change to this row's total recomputes the invoice total. The listener is
            // attached before the price is set, so the first total is counted too.
            lblTotal.textProperty().addListener((observable, oldValue, newValue) -> recalculateTotalAmount(retVal,
                    formatter, observable, oldValue, newValue));

            // saleType is reassigned inside the lookup above, so a final copy is needed for the
            // lambdas to capture.
            String rowSaleType = saleType;
            // Quantity and bonus changes go through listeners that know the stored amounts, so
            // they check stock only against the increase over the memorized line.
            txtQuantity.textProperty().addListener((observable, oldValue, newValue) -> updateRowTotalsOnQuantityChange(retVal,
                    lblAvailable, txtQuantity, txtBonusQty, quantity, bonusQty, formatter, txtPrice, rowSaleType,
                    lblMrpPrice, txtTax, txtTaxInRs, txtDiscountInRs, txtDiscount, lblTotal, productId, txtBatchNo, sql,
                    observable, oldValue, newValue));

            txtBonusQty.textProperty().addListener((observable, oldValue, newValue) -> onBonusQtyChanged(retVal,
                    lblAvailable, txtQuantity, txtBonusQty, quantity, bonusQty, formatter, productId, txtBatchNo, sql,
                    observable, oldValue, newValue));
            // Running sum over all rows. The fields are rewritten on every pass, so after the loop
            // they hold the full sum.
            double totalAmount = 0;
            ObservableList<MemorizedInvoiceModel> sel1 = tblInvoice.getSelectionModel().getTableView().getItems();
            for (MemorizedInvoiceModel model : sel1) {
                totalAmount += retVal.getValueDouble(model.getClmTotal().getText());
                txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmount).toPlainString());
                txtAfterCharges.setText(formatter.getValWithoutDecimal(totalAmount + retVal.getValueDouble(txtCharges)).toPlainString());
            }

            // Price, MRP, tax and both discount fields each recompute the row's tax and total.
            // With sale type 3rd Schedule Goods the tax is taken out of the MRP instead of being
            // added as a percentage of the price.
            txtPrice.textProperty().addListener((observable, oldValue, newValue) -> recalcRowTaxAndTotal(retVal,
                    txtQuantity, txtPrice, rowSaleType, lblMrpPrice, txtTax, txtTaxInRs, formatter, txtDiscountInRs,
                    txtDiscount, lblTotal, observable, oldValue, newValue));
            lblMrpPrice.textProperty().addListener((observable, oldValue, newValue) -> recalcRowTaxAndTotalOnMrpChange(retVal,
                    txtQuantity, txtPrice, rowSaleType, lblMrpPrice, txtTax, txtTaxInRs, formatter, txtDiscountInRs,
                    txtDiscount, lblTotal, observable, oldValue, newValue));
            txtTax.textProperty().addListener((observable, oldValue, newValue) -> onTaxChanged(retVal,
                    txtTax, txtQuantity, txtPrice, rowSaleType, lblMrpPrice, txtTaxInRs, formatter, txtDiscountInRs,
                    txtDiscount, lblTotal, observable, oldValue, newValue));
            txtDiscount.textProperty().addListener((observable, oldValue, newValue) -> onDiscountChanged(retVal,
                    txtDiscount, txtDiscountInRs, txtQuantity, txtPrice, rowSaleType, lblMrpPrice, txtTax, lblTotal,
                    formatter, observable, oldValue, newValue));
            txtDiscountInRs.textProperty().addListener((observable, oldValue, newValue) -> onDiscountInRsChanged(txtDiscountInRs,
                    txtDiscount, retVal, txtQuantity, txtPrice, rowSaleType, lblMrpPrice, txtTax, lblTotal, formatter,
                    observable, oldValue, newValue));

            // Setting the stored price here fires the price listener and produces the row total.
            // It also replaces any price that the unit and size listeners loaded earlier.
            txtPrice.setText(formatter.getAmtVal(rs.getDouble("price")).toPlainString());

            // Optional values are tested with getString, so NULL leaves the field empty instead of
            // writing 0. A discount written here locks the other discount field through its
            // listener.
            if (rs.getString("tax") != null) {
                txtTax.setText(formatter.getAmtVal(rs.getDouble("tax")).toPlainString());
            }
            if (rs.getString("discount") != null) {
                txtDiscount.setText(formatter.getAmtVal(rs.getDouble("discount")).toPlainString());
            }
            if (rs.getString("discount_in_amt") != null) {
                txtDiscountInRs.setText(formatter.getAmtVal(rs.getDouble("discount_in_amt")).toPlainString());
            }

            // Each loaded row adds its own listener to the shared charges field. Every one of them
            // writes the same total plus charges, so the result does not depend on how many rows
            // were added.
            txtCharges.textProperty().addListener((observable, oldValue, newValue) -> onChargesOrTotalChanged(formatter,
                    retVal, observable, oldValue, newValue));

            // Clicking the delete icon removes the selected row and recomputes the totals through
            // onDeleteRowClicked.
            btnDelete.setOnMouseClicked((MouseEvent event) -> onDeleteRowClicked(retVal, formatter, event));
            // Callback given to Func.deleteTableRow. It does nothing when no row is selected,
            // recomputes total and after-charges from the remaining rows, and clears total,
            // after-charges and payable once the last row is gone.
            fn.deleteTableRow(tblInvoice, () -> {
                int selRow = tblInvoice.getSelectionModel().getSelectedIndex();
                if (selRow < 0) {
                    return;
                }
                tblInvoice.getItems().remove(selRow);
                double totalAmount2 = 0;
                int rows = tblInvoice.getItems().size();
                for (int i = 0; i < rows; i++) {
                    MemorizedInvoiceModel model = tblInvoice.getItems().get(i);
                    totalAmount2 += retVal.getValueDouble(model.getClmTotal().getText());
                }
                txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmount2).toPlainString());
                txtAfterCharges.setText(formatter.getValWithoutDecimal(totalAmount2 + retVal.getValueDouble(txtCharges)).toPlainString());

                if (tblInvoice.getItems().isEmpty()) {
                    txtTotalAmount.clear();
                    txtAfterCharges.clear();
                    txtPayable.clear();
                }
            });

            fn.focusChangeOnTextFieldClick(txtBatchNo, tblInvoice, "getClmBatchNo");
            fn.focusChangeOnTextFieldClick(txtQuantity, tblInvoice, "getClmQty");
            fn.focusChangeOnTextFieldClick(txtBonusQty, tblInvoice, "getClmBonusQty");
            fn.focusChangeOnTextFieldClick(txtPrice, tblInvoice, "getClmPrice");
            fn.focusChangeOnTextFieldClick(txtTax, tblInvoice, "getClmTax");
            fn.focusChangeOnTextFieldClick(txtDiscountInRs, tblInvoice, "getClmDiscountInRs");
            fn.focusChangeOnTextFieldClick(txtDiscount, tblInvoice, "getClmDiscount");
            fn.cursorSmoothScroll(tblInvoice);

            // The cell value factories are assigned again for every row added. They read named
            // properties of MemorizedInvoiceModel, and the purchase price column binds to the
            // average or the last price according to isAvgPurPrice.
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
            if (isAvgPurPrice) {
                clmPurchasePrice.setCellValueFactory(new PropertyValueFactory<>("clmAvgPurchasePrice"));
            } else {
                clmPurchasePrice.setCellValueFactory(new PropertyValueFactory<>("clmPurchasePrice"));
            }
            clmComment.setCellValueFactory(new PropertyValueFactory<>("lblComment"));
            clmLocation.setCellValueFactory(new PropertyValueFactory<>("clmLocation"));
            clmQuantityAvailable.setCellValueFactory(new PropertyValueFactory<>("clmQuantityAvailable"));
            clmTax.setCellValueFactory(new PropertyValueFactory<>("clmTax"));
            clmTaxInRs.setCellValueFactory(new PropertyValueFactory<>("clmTaxInRs"));
            clmDiscount.setCellValueFactory(new PropertyValueFactory<>("clmDiscount"));
            clmDiscountInRs.setCellValueFactory(new PropertyValueFactory<>("clmDiscountInRs"));
            
            // Batch-wise rows get an auto-complete of this product's non-empty batches that still
            // have positive stock, each shown with its quantity in base units.
            if (productIsBatchWise(productId)) {
                Ref ref = new Ref();   
                final ArrayList<AnchorPane> list = new ArrayList<>();
                try (Connection con1 = dbCon.getConnection()) {
                    ResultSet rs3 = dbCon.csExecuteQuery(con1, "SELECT DISTINCT(batch_no), SUM(quantity) as qty FROM tbl_stock as s WHERE product_id = '" + productId + "'"
                            + " AND batch_no != '' GROUP BY batch_no HAVING SUM(quantity) > 0");
                    while (rs3.next()) {
                        Text lblBatchNo = new Text(rs3.getString("batch_no"));
                        Text lblQty = new Text("[Qty " + formatter.getQtyVal(rs3.getDouble("qty")).toPlainString() + "]");
                        list.add(sql.getListItem(lblBatchNo, lblQty));
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                // When the stored batch has run out, it is appended with a zero quantity, so the
                // user can still pick the row's original batch and get its stored values back.
                if (retVal.getValueDouble(lblAvailable) == 0.0) {
                    Text lblBatchNo = new Text(txtBatchNo.getText());
                    Text lblQty = new Text("[Qty 0]");
                    list.add(sql.getListItem(lblBatchNo, lblQty));
                }
                // The popup is created when the batch field starts showing and dropped when it
                // stops. Picking a batch is handled by onBatchNoShowingChanged, which treats the
                // stored batch differently from any other.
                TreeShowing.treeShowing(txtBatchNo).addListener((observable, oldValue, newValue) -> onBatchNoShowingChanged(ref,
                        sql, txtBatchNo, list, batchNo, productId, txtPrice, formatter, txtTax, txtDiscount,
                        txtDiscountInRs, lblMrpPrice, lblAvailable, retVal, txtSize, lblPurchasePrice, finalProductId,
                        lblItemName, txtQuantity, txtBonusQty, lblTotal, lblAvgPurchasePrice, lblComment, observable,
                        oldValue, newValue));
            }
        }catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Adds the product's base unit and secondary unit names to the given unit combo box.
     */
    private void getProductUom(int productId, javafx.scene.control.ComboBox<String> cbxUom) {
        // The LEFT JOINs return NULL for a unit the product lacks, such as a missing secondary
        // unit, and both values are added to the items as they come.
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT bUnit.category_name AS baseUnit, secUnit.category_name AS secUnit FROM tbl_product AS p LEFT JOIN tbl_uom AS bUnit ON bUnit.id = p.uom "
                    + "LEFT JOIN tbl_uom AS secUnit ON secUnit.id = p.sec_unit "
                    + "WHERE p.id = " + productId);
            if (rs.next()) {
                cbxUom.getItems().addAll(rs.getString("baseUnit"), rs.getString("secUnit"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    // Adds a row for the product with the given barcode, or raises the quantity of its existing row.
    private void textFieldInsideTable(String barcode) {
        // Builds a new row from a barcode, or raises the quantity of an existing non-batch row.
        // Listeners are attached before the default unit and quantity are set, so those settings
        // load the size, prices and total.
        SQL sql;
        sql = new SQL(model);

        String findQuery;
        String findQuery1;

        ArrayList<AnchorPane> list;

        Text lblBatchNo;
        Text lblQty;

        Formatter formatter = new Formatter();
        ReturnValue retVal = new ReturnValue();
        Func fn = new Func(model);

        // A non-batch product already in the table is not added again; the else branch at the end
        // raises its quantity instead. Batch-wise products always get a new row.
        if (!productWithoutBatchExists()) {

            int productId = 0;
            String saleType = null, description = null, sroScheduleNo = null, sroItemSerialNo = null;
            Label lblBarcode = new Label(barcode);
            Label lblItemName = new Label();
            String category = "";
            ComboBox<String> cbxUom = new ComboBox<>();
            TextField txtSize = new TextField();
            TextField txtBatchNo = new TextField();
            TextField txtQuantity = new TextField();
            TextField txtBonusQty = new TextField();
            Label lblAvailable = new Label();
            Label lblAvgPurchasePrice = new Label();
            Label lblPurchasePrice = new Label();
            TextField txtPrice = new TextField();
            TextField txtTax = new TextField();
            TextField txtTaxInRs = new TextField();
            txtTaxInRs.setDisable(true);
            TextField txtDiscount = new TextField();
            TextField txtDiscountInRs = new TextField();
            Label lblTotal = new Label();
            Label lblComment = new Label();
            Label lblLocation = new Label();
            Label lblMrpPrice = new Label();
            MaterialDesignIconView btnDelete = new MaterialDesignIconView(MaterialDesignIcon.DELETE_FOREVER);
            String pctCode = "";

            // Looks the product up by the barcode text. Its tax and, when FBR is off, its flat
            // discount percent become the row's starting values.
            findQuery = "SELECT id, p_name, category_name, tax, location, pct_code, flat_discount_per, sale_type, sro_schedule_no, description, sro_item_serial_no FROM tbl_product LEFT JOIN tbl_category ON tbl_product.category = tbl_category.id WHERE barcode = " + sql.getPString(barcode);

            try (
                    Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, findQuery);
                if (rs.next()) {
                    productId = rs.getInt("id");
                    lblItemName.setText(rs.getString("p_name"));
                    category = rs.getString("category_name");
                    lblLocation.setText(rs.getString("location"));
                    if (rs.getString("tax") != null) {
                        txtTax.setText(formatter.getAmtVal(rs.getDouble("tax")).toPlainString());
                    }
                    pctCode = rs.getString("pct_code");
                    // With FBR integration on, no flat discount is applied, and both discount
                    // fields are locked just below.
                    if (!fbrIntegrationStatus) {
                        txtDiscount.setText(retVal.getValInString(rs.getDouble("flat_discount_per")));
                    }
                    saleType = rs.getString("sale_type");
                    description = rs.getString("description");
                    sroScheduleNo = rs.getString("sro_schedule_no");
                    sroItemSerialNo = rs.getString("sro_item_serial_no");
                }
            } catch (SQLException ex) {
                Logger.getLogger(
                        getClass().getName()).log(Level.SEVERE, null, ex);
            }

            if (fbrIntegrationStatus) {
                txtDiscount.setDisable(true);
                txtDiscountInRs.setDisable(true);
            }

            // productId stays 0 if the barcode was not found, and the later lookups then match no
            // product.
            getProductUom(productId, cbxUom);

            if (!productIsBatchWise(productId)) {
                txtBatchNo.setDisable(true);
            } else {
                // Searched by batch number: take the given batch if it has stock
                if (Objects.equals(cboSearchByType.getSelectionModel().getSelectedItem(), hTrans.trans("batch_no"))) {
                    // The batch is taken only when this barcode and batch do not already have a
                    // row. Otherwise the new row keeps an empty batch for the user to fill.
                    if (!productAndBatchExistsInTable()) {
                        String batchNoAndStockQuery = "SELECT SUM(quantity) AS qty FROM tbl_stock AS s WHERE product_id = " + "'" + productId + "'" + " AND batch_no = " + sql.getPString(batchNo) + " GROUP BY batch_no";

                        // The labelled block lets the first positive stock result fill the row and
                        // end the scan.
                        searchBatch:
                        {
                            try (Connection con = dbCon.getConnection()) {
                                ResultSet rs = dbCon.csExecuteQuery(con, batchNoAndStockQuery);
                                while (rs.next()) {
                                    if (retVal.getValueDouble(formatter.getQtyVal(rs.getDouble("qty")).toPlainString()) > 0) {
                                        txtBatchNo.setText(batchNo);
                                        calcBatchWiseProduct(productId, lblItemName, txtBatchNo, lblAvailable, txtQuantity, txtBonusQty, txtPrice, lblTotal, lblAvgPurchasePrice, txtSize, lblComment);
                                        break searchBatch;
                                    }
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(
                                        getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    }
                    // Otherwise take the first batch of the product that has stock
                } else {
                    // If the product already has a row, the new row is left without a batch, so a
                    // second batch can be picked from the batch list.
                    if (!productExistsInTable()) {
                        // The batches come back in whatever order the database returns the groups,
                        // since there is no ORDER BY. The first batch with positive stock is used.
                        String batchNoAndStockQuery = "SELECT batch_no, SUM(quantity) AS qty FROM tbl_stock AS s WHERE product_id = " + "'" + productId + "'" + " GROUP BY batch_no";

                        searchProduct:
                        {
                            try (Connection con = dbCon.getConnection()) {
                                ResultSet rs = dbCon.csExecuteQuery(con, batchNoAndStockQuery);
                                while (rs.next()) {
                                    if (retVal.getValueDouble(formatter.getQtyVal(rs.getDouble("qty")).toPlainString()) > 0) {
                                        txtBatchNo.setText(rs.getString("batch_no"));
                                        calcBatchWiseProduct(productId, lblItemName, txtBatchNo, lblAvailable, txtQuantity, txtBonusQty, txtPrice, lblTotal, lblAvgPurchasePrice, txtSize, lblComment);
                                        break searchProduct;
                                    }
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(
                                        getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    }
                }
            }

            // Non-batch rows read the product's total stock. Available is shown in base units
            // here, and the size listener converts it once the unit is set.
            if (txtBatchNo.isDisable()) {
                findQuery1 = "SELECT SUM(quantity) AS qty FROM tbl_stock as s WHERE product_id = '" + productId + "'";

                try (
                        Connection con = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con, findQuery1);
                    while (rs.next()) {

                        if (rs.getDouble("qty") > 0) {
                            lblAvailable.setText(formatter.getQtyVal(rs.getDouble("qty")).toPlainString());

                            findQuery1
                                    = "SELECT p.purchase_price, p.sales_price, p.whole_sale_price, p.comment, p.mrp FROM tbl_price_list AS p WHERE p_id = '" + productId + "'";

                            try (
                                    Connection con1 = dbCon.getConnection()) {
                                ResultSet rs4 = dbCon.csExecuteQuery(con1, findQuery1);
                                if (rs4.next()) {
                                    // Retail takes sales_price, Comment takes the comment price
                                    // and any other type takes whole_sale_price. The comment and
                                    // MRP labels are filled whichever type is chosen.
                                    if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("retail"))) {
                                        txtPrice.setText(formatter.getAmtVal(rs4.getDouble("sales_price")).toPlainString());
                                    } else if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("comment"))) {
                                        txtPrice.setText(formatter.getAmtVal(rs4.getDouble("comment")).toPlainString());
                                    } else {
                                        txtPrice.setText(formatter.getAmtVal(rs4.getDouble("whole_sale_price")).toPlainString());
                                    }

                                    lblComment.setText(formatter.getAmtVal(rs4.getDouble("comment")).toPlainString());
                                    lblMrpPrice.setText(formatter.getAmtVal(rs4.getDouble("mrp")).toPlainString());
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(
                                        getClass().getName()).log(Level.SEVERE, null, ex);
                            }

                            findQuery1
                                    = "SELECT CASE WHEN SIGN(SUM(balance)) > 0 AND SIGN(SUM(quantity)) > 0 THEN SUM(balance) / SUM(quantity) WHEN 1 * SIGN(SUM(balance)) > 0 THEN 1 * SUM(balance) ELSE (SELECT pur_price FROM tbl_stock WHERE product_id = '" + productId + "' AND batch_no = " + sql.getPString(txtBatchNo) + " AND pur_price > 0 ORDER BY id DESC, date DESC LIMIT 1) END AS pur_price FROM tbl_stock WHERE product_id = '" + productId + "' AND batch_no = " + sql.getPString(txtBatchNo);

                            try (
                                    Connection con1 = dbCon.getConnection()) {
                                ResultSet rs5 = dbCon.csExecuteQuery(con1, findQuery1);
                                if (rs5.next()) {
                                    lblAvgPurchasePrice.setText(formatter.getAmtVal(rs5.getDouble("pur_price")).toPlainString());
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(
                                        getClass().getName()).log(Level.SEVERE, null, ex);
                            }

                        } else {
                            // With no stock, the error is shown and the row's fields are cleared,
                            // but the row is still added below.
                            alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("zero_qty_available"));
                            txtBatchNo.clear();
                            lblAvailable.setText("");
                            txtQuantity.clear();
                            txtBonusQty.clear();
                            txtPrice.clear();
                            lblAvgPurchasePrice.setText("");
                            lblTotal.setText("");
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(
                            getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }

            // The last purchase price comes from the price list for this product and batch, or
            // else from the newest opening, purchase or stock-in record.
            findQuery1 = "SELECT p.purchase_price FROM tbl_price_list as p WHERE p.p_id = '" + productId + "' and p.batch_no = " + sql.getPString(txtBatchNo.getText());

            try (
                    Connection con1 = dbCon.getConnection()) {
                ResultSet rs2 = dbCon.csExecuteQuery(con1, findQuery1);
                if (rs2.next()) {
                    lblPurchasePrice.setText(formatter.getAmtVal(rs2.getDouble("purchase_price")).toPlainString());
                } else {
                    ResultSet rs5 = dbCon.csExecuteQuery(con1, "SELECT pur_price FROM tbl_stock AS s WHERE product_id = '" + productId + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') AND pur_price IS NOT Null ORDER BY Date DESC, ID DESC LIMIT 1");
                    if (rs5.next()) {
                        lblPurchasePrice.setText(formatter.getAmtVal(rs5.getDouble("pur_price")).toPlainString());
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(
                        getClass().getName()).log(Level.SEVERE, null, ex);
            }

            int finalProductId1 = productId;
            // Size listener for new rows. It rescales stock, prices and quantity whenever the size
            // changes.
            txtSize.textProperty().addListener((observable, oldValue, newValue)
                    -> loadRowPricesAndStock(retVal, txtSize, finalProductId1, sql, txtBatchNo, lblAvailable,
                            formatter, lblPurchasePrice, txtPrice, lblComment, lblMrpPrice, lblAvgPurchasePrice,
                            txtQuantity, observable, oldValue, newValue));

            // The unit listener writes the size, which in turn fires the size listener above.
            cbxUom.valueProperty().addListener((observable, oldValue, newValue)
                    -> loadRowSize(sql, cbxUom, finalProductId1, txtSize, observable, oldValue,
                            newValue));

            // billing_default_uom decides which of the product's units a new row starts in. With
            // Retail (Sec Unit), Wholesale (Base Unit), a retail invoice starts in the secondary
            // unit and every other type starts in the base unit.
            String billingDefaultUOM = "";

            try (Connection con = dbCon.getConnection();) {

                ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT billing_default_uom FROM tbl_setting");
                if (rs1.next()) {
                    billingDefaultUOM = rs1.getString("billing_default_uom");
                }
            } catch (SQLException ex) {
                Logger.getLogger(
                        getClass().getName()).log(Level.SEVERE, null, ex);
            }

            String uomColumn;
            if ("Retail (Sec Unit), Wholesale (Base Unit)".equals(billingDefaultUOM)) {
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

            try (Connection con = dbCon.getConnection();) {
                // Setting the unit fires loadRowSize, which sets the size and, through the size
                // listener, reloads prices and stock. Both listeners are attached above, so this
                // first selection runs them.
                ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT category_name FROM tbl_product AS p LEFT JOIN tbl_uom AS u ON u.id = p." + uomColumn + " WHERE id = " + productId);
                if (rs1.next()) {
                    cbxUom.setValue(rs1.getString("category_name"));
                }
            } catch (SQLException ex) {
                Logger.getLogger(
                        getClass().getName()).log(Level.SEVERE, null, ex);
            }

            fn.switchFocus(tblInvoice, txtBarcode, null, txtQuantity, txtBonusQty, txtBatchNo, txtPrice, txtQuantity, txtTax, txtTaxInRs, txtDiscount,
                    txtDiscountInRs);

            // The row is added before the quantity is set, so the quantity listener's total
            // roll-up already includes it.
            ObservableList<MemorizedInvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            sel.add(new MemorizedInvoiceModel(productId, lblBarcode, pctCode, lblItemName, category, cbxUom, txtSize, txtBatchNo, txtQuantity,
                    txtBonusQty,
                    lblAvailable,
                    lblAvgPurchasePrice,
                    lblPurchasePrice,
                    txtPrice,
                    txtTax,
                    txtTaxInRs,
                    txtDiscount,
                    txtDiscountInRs,
                    lblTotal,
                    lblComment,
                    lblLocation,
                    lblMrpPrice,
                    btnDelete, saleType, description, sroScheduleNo, sroItemSerialNo));

            tblInvoice.setItems(sel);

            InputRestrict input = new InputRestrict();
            input.setFloatingPointValidation(txtQuantity);
            input.setFloatingPointValidation(txtBonusQty);
            input.setFloatingPointValidation(txtPrice);
            input.setFloatingPointValidation(txtTax);
            input.setFloatingPointValidation(txtDiscount);
            input.setFloatingPointValidation(txtDiscountInRs);

            txtSize.addEventFilter(KeyEvent.KEY_TYPED, input.numeric_validation());

            // Final copies of values reassigned above, so the lambdas below can capture them.
            int productIdFinal = productId;
            String rowSaleType = saleType;
            // The quantity listener caps qty plus bonus at the available stock and otherwise
            // recomputes the row total.
            txtQuantity.textProperty().addListener((observable, oldValue, newValue)
                    -> checkQuantityAvailable(retVal, txtQuantity, txtBonusQty, lblAvailable, formatter,
                            txtPrice, rowSaleType, lblMrpPrice, txtTax, txtTaxInRs, txtDiscountInRs, txtDiscount,
                            lblTotal, observable, oldValue, newValue));

            txtBonusQty.textProperty().addListener((observable, oldValue, newValue)
                    -> checkBonusQuantityAvailable(retVal, txtBonusQty, txtQuantity, lblAvailable, formatter,
                            observable, oldValue, newValue));

            // Quantity 1 is set only after the quantity listener is attached, so it runs the stock
            // check and computes the row total. With an empty available label the quantity stays
            // blank.
            if (!lblAvailable.getText().isEmpty()) {
                txtQuantity.setText(String.valueOf(1));
            }

            double totalAmount = 0.00;
            String amount;
            sel = tblInvoice.getSelectionModel().getTableView().getItems();
            for (MemorizedInvoiceModel model : sel) {
                amount = model.getClmTotal().getText();
                totalAmount += retVal.getValueDouble(amount);

                txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmount).toPlainString());
                txtAfterCharges.setText(formatter.getValWithoutDecimal(totalAmount + retVal.getValueDouble(txtCharges)).toPlainString());
            }

            // Price, MRP, tax and discount listeners each recompute the row's tax and total, with
            // the same formulas as for loaded rows.
            txtPrice.textProperty().addListener((observable, oldValue, newValue)
                    -> recalculateTotalForRow(retVal, txtQuantity, txtPrice, rowSaleType, lblMrpPrice, txtTax,
                            txtTaxInRs, formatter, txtDiscountInRs, txtDiscount, lblTotal, observable, oldValue,
                            newValue));

            lblMrpPrice.textProperty().addListener((observable, oldValue, newValue)
                    -> recalcRowTaxAndTotal(retVal, txtQuantity, txtPrice, rowSaleType, lblMrpPrice, txtTax,
                            txtTaxInRs, formatter, txtDiscountInRs, txtDiscount, lblTotal, observable, oldValue,
                            newValue));

            txtTax.textProperty().addListener((observable, oldValue, newValue)
                    -> validateTaxAndRecalcRow(retVal, txtTax, txtQuantity, txtPrice, rowSaleType, lblMrpPrice,
                            txtTaxInRs, formatter, txtDiscountInRs, txtDiscount, lblTotal, observable, oldValue,
                            newValue));

            txtDiscount.textProperty().addListener((observable, oldValue, newValue)
                    -> validateDiscountAndRecalcRow(retVal, txtDiscount, txtDiscountInRs, txtQuantity, txtPrice,
                            rowSaleType, lblMrpPrice, txtTax, lblTotal, formatter, observable, oldValue, newValue));

            txtDiscountInRs.textProperty().addListener((observable, oldValue, newValue)
                    -> recalcRowTotalWithDiscountInRs(txtDiscountInRs, txtDiscount, retVal, txtQuantity, txtPrice,
                            rowSaleType, lblMrpPrice, txtTax, lblTotal, formatter, observable, oldValue, newValue));

            txtCharges.textProperty().addListener((observable, oldValue, newValue)
                    -> updateAfterChargesOnTotalChange(formatter, retVal, observable, oldValue, newValue));

            // Row total changes roll up into the invoice total. This listener is attached after
            // the first total, which the loop above already counted.
            lblTotal.textProperty().addListener((observable, oldValue, newValue)
                    -> recalculateTotalOnItemsChange(retVal, formatter, observable, oldValue, newValue));

            // The delete icon removes the selected row and recomputes totals through
            // removeSelectedInvoiceRow.
            btnDelete.setOnMouseClicked(event -> removeSelectedInvoiceRow(retVal, formatter, event));

            fn.deleteTableRow(tblInvoice, () -> {

                int selRow = tblInvoice.getSelectionModel().getSelectedIndex();
                if (selRow < 0) {
                    return;
                }
                tblInvoice.getItems().remove(selRow);

                double netTotal = 0.00;

                for (int i = 0; i < tblInvoice.getItems().size(); i++) {

                    MemorizedInvoiceModel model = tblInvoice.getItems().get(i);

                    netTotal += retVal.getValueDouble(model.getClmTotal().getText());
                }

                txtTotalAmount.setText(formatter.getValWithoutDecimal(netTotal).toPlainString());

                txtAfterCharges.setText(formatter.getValWithoutDecimal(netTotal + retVal.getValueDouble(txtCharges)).toPlainString());

                if (tblInvoice.getItems().isEmpty()) {

                    txtTotalAmount.clear();
                    txtAfterCharges.clear();
                    txtPayable.clear();
                }
            });

            // Each new row adds another list listener. Each one scrolls to the last row after an
            // addition, so the newest row is brought into view. Only the first change in a
            // notification is inspected.
            tblInvoice.getItems().addListener((ListChangeListener.Change<? extends MemorizedInvoiceModel> c) -> {
                c.next();

                if (c.wasAdded()) {
                    int size = tblInvoice.getItems().size();
                    if (size > 0) {
                        tblInvoice.scrollTo(size - 1);
                    }
                }
            });

            fn.focusChangeOnTextFieldClick(txtBatchNo, tblInvoice, "getClmBatchNo");
            fn.focusChangeOnTextFieldClick(txtQuantity, tblInvoice, "getClmQty");
            fn.focusChangeOnTextFieldClick(txtBonusQty, tblInvoice, "getClmBonusQty");
            fn.focusChangeOnTextFieldClick(txtPrice, tblInvoice, "getClmPrice");
            fn.focusChangeOnTextFieldClick(txtTax, tblInvoice, "getClmTax");
            fn.focusChangeOnTextFieldClick(txtDiscountInRs, tblInvoice, "getClmDiscountInRs");
            fn.focusChangeOnTextFieldClick(txtDiscount, tblInvoice, "getClmDiscount");

            // Line Numbers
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

            if (isAvgPurPrice) {
                clmPurchasePrice.setCellValueFactory(new PropertyValueFactory<>("clmAvgPurchasePrice"));
            } else {
                clmPurchasePrice.setCellValueFactory(new PropertyValueFactory<>("clmPurchasePrice"));
            }

            clmComment.setCellValueFactory(new PropertyValueFactory("lblComment"));
            clmLocation.setCellValueFactory(new PropertyValueFactory<>("clmLocation"));
            clmQuantityAvailable.setCellValueFactory(new PropertyValueFactory<>("clmQuantityAvailable"));
            clmTax.setCellValueFactory(new PropertyValueFactory("clmTax"));
            clmDiscount.setCellValueFactory(new PropertyValueFactory("clmDiscount"));
            clmDiscountInRs.setCellValueFactory(new PropertyValueFactory("clmDiscountInRs"));

            // Batch list for new rows. Unlike loaded rows, no zero-quantity entry is added,
            // because a new row has no original batch to return to.
            if (productIsBatchWise(productId)) {
                try (
                        Connection con = dbCon.getConnection()) {
                    Ref ref = new Ref();
                    int finalProductId = productId;
                    list = new ArrayList<>();

                    String getAllBatchAndQtyQuery = "SELECT DISTINCT(batch_no), SUM(quantity) as qty FROM tbl_stock as s WHERE product_id = " + "'" + productId + "'" + " AND batch_no != '' GROUP BY batch_no HAVING SUM(quantity) > 0";

                    ResultSet rs = dbCon.csExecuteQuery(con, getAllBatchAndQtyQuery);
                    while (rs.next()) {
                        lblBatchNo = new Text(rs.getString("batch_no"));
                        lblQty = new Text("[Qty " + formatter.getQtyVal(rs.getDouble("qty")).toPlainString() + "]");
                        list.add(sql.getListItem(lblBatchNo, lblQty));
                    }

                    TreeShowing.treeShowing(txtBatchNo).addListener((observable, oldValue, newValue)
                            -> setupBatchNoAutoComplete(ref, sql, txtBatchNo, list, productIdFinal, lblItemName,
                                    lblAvailable, txtQuantity, txtBonusQty, txtPrice, lblTotal, lblAvgPurchasePrice,
                                    txtSize, lblComment, finalProductId, lblPurchasePrice, formatter, retVal,
                                    observable, oldValue, newValue));
                } catch (SQLException ex) {
                    Logger.getLogger(
                            getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        } else {
            // Adds 1 to the quantity of every row with this barcode. The quantity listener then
            // checks stock and updates the total.
            for (int i = 0; i < tblInvoice.getItems().size(); i++) {
                MemorizedInvoiceModel model = tblInvoice.getItems().get(i);

                if (model.getClmBarCode().getText().equals(barcode)) {
                    model.getClmQty().setText(String.valueOf(retVal.getValueDouble(model.getClmQty()) + retVal.getValueInt("1")));
                }
            }
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Functions">
    private boolean productWithBatchExistsInDb(int p_id, String batchNo) {
        // True when tbl_stock has any record for this product and batch, whatever its quantity.
        // calcBatchWiseProduct uses it to reject batch numbers that were never stocked.
        SQL sql = new SQL(this.model);

        try (Connection con = dbCon.getConnection()) {
            String qrySelectTBLStock = "SELECT * FROM tbl_stock as s WHERE product_id = '" + p_id + "' AND batch_no = " + sql.getPString(batchNo);
            ResultSet rsSelectTBLStock = dbCon.csExecuteQuery(con, qrySelectTBLStock);

            if (rsSelectTBLStock.next()) {
                return true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return false;
    }

    /**
     * Checks the batch in a batch-wise row and fills its stock and prices. As callers pass the
     * arguments, clmPurPrice receives the row's total label and clmLQty its size field, so the
     * prices are multiplied by size. clmAvblQty shows the batch stock in base units.
     */
    private void calcBatchWiseProduct(int p_id, Label clmProduct, TextField clmBatchNo, Label clmAvblQty, TextField clmQty, TextField clmBonusQty, TextField clmLsPrice, Label clmPurPrice, Label clmAvgPurPrice, TextField clmLQty, Label clmComment) {
        SQL sql = new SQL(this.model);
        Formatter formatter = new Formatter();
        ReturnValue rv = new ReturnValue();
        String product = clmProduct.getText();
        String batchNo = clmBatchNo.getText();

        // The first rejection is another row of the same product that already holds this batch.
        // The alert wording depends on the language setting.
        if (productWithBatchExists(product, clmBatchNo)) {
            if ("English".equals(model.getLanguageName())) {
                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Same Batch No cannot be added again.");
            } else {
                alerts.showErrorAlertUrdu("", "\u0627\u06cc\u06a9 \u06c1\u06cc \u0628\u06cc\u0686 \u0646\u0645\u0628\u0631 \u062f\u0648\u0628\u0627\u0631\u06c1 \u0634\u0627\u0645\u0644 \u0646\u06c1\u06cc\u06ba \u06a9\u0631 \u0633\u06a9\u062a\u06d2 \u06c1\u06cc\u06ba\u06d4");
            }

            clmBatchNo.clear();
            clmAvblQty.setText("");
            clmQty.clear();
            clmBonusQty.clear();
            clmLsPrice.clear();
            clmAvgPurPrice.setText("");
            clmPurPrice.setText("");
        } else if (!productWithBatchExistsInDb(p_id, batchNo)) {
            if ("English".equals(model.getLanguageName())) {
                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Batch No with this product does not exists.");
            } else {
                alerts.showErrorAlertUrdu("", "\u0627\u0633 \u067e\u0631\u0648\u0688\u06a9\u0679 \u06a9\u06d2 \u0633\u0627\u062a\u06be \u0628\u06cc\u0686 \u0645\u0648\u062c\u0648\u062f \u0646\u06c1\u06cc\u06ba \u06c1\u06d2\u06d4");
            }

            clmBatchNo.clear();
            clmAvblQty.setText("");
            clmQty.clear();
            clmBonusQty.clear();
            clmLsPrice.clear();
            clmAvgPurPrice.setText("");
            clmPurPrice.setText("");
        } else {
            try (Connection con = dbCon.getConnection()) {
                // Sums the batch's stock. Positive stock fills the prices. Zero or less shows the
                // zero-quantity error and clears the row.
                String qrySelectTBLStock = "SELECT SUM(quantity) AS qty FROM tbl_stock as s WHERE product_id = '" + p_id + "' "
                        + "AND batch_no != '' AND batch_no = " + sql.getPString(clmBatchNo);
                ResultSet rsSelectTBLStock = dbCon.csExecuteQuery(con, qrySelectTBLStock);

                while (rsSelectTBLStock.next()) {
                    if (rsSelectTBLStock.getDouble("qty") > 0) {
                        clmAvblQty.setText(formatter.getQtyVal(rsSelectTBLStock.getDouble("qty")).toPlainString());

                        try (Connection con1 = dbCon.getConnection()) {
                            String qrySelectTBLPriceList = "SELECT p.purchase_price, p.sales_price, p.whole_sale_price, p.comment "
                                    + "FROM tbl_price_list AS p WHERE p_id = '" + p_id + "' AND batch_no = " + sql.getPString(clmBatchNo);
                            ResultSet rsSelectTBLPriceList = dbCon.csExecuteQuery(con1, qrySelectTBLPriceList);

                            if (rsSelectTBLPriceList.next()) {
                                // The price is taken per the invoice type and multiplied by size.
                                // For example, a sales_price of 10 at size 12 gives 120.
                                if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("retail"))) {
                                    clmLsPrice.setText(formatter.getAmtVal(rsSelectTBLPriceList.getDouble("sales_price") * rv.getValueDouble(clmLQty)).toPlainString());
                                } else if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("comment"))) {
                                    clmLsPrice.setText(formatter.getAmtVal(rsSelectTBLPriceList.getDouble("comment") * rv.getValueDouble(clmLQty)).toPlainString());
                                } else {
                                    clmLsPrice.setText(formatter.getAmtVal(rsSelectTBLPriceList.getDouble("whole_sale_price") * rv.getValueDouble(clmLQty)).toPlainString());
                                }
                                clmComment.setText(formatter.getAmtVal(rsSelectTBLPriceList.getDouble("comment") * rv.getValueDouble(clmLQty)).toPlainString());
                            } else {
                                // Without a price-list entry for the batch, the prices come from
                                // the price list joined to the product's newest opening, purchase
                                // or stock-in record.
                                try (Connection con2 = dbCon.getConnection()) {
                                    String qrySelectTBLStockPriceList = "SELECT pl.sales_price, pl.whole_sale_price, pl.comment "
                                            + "FROM tbl_stock AS s LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id "
                                            + "WHERE product_id = '" + p_id + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY date DESC, id DESC LIMIT 1";
                                    ResultSet rsSelectTBLStockPriceList = dbCon.csExecuteQuery(con2, qrySelectTBLStockPriceList);

                                    if (rsSelectTBLStockPriceList.next()) {
                                        if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("retail"))) {
                                            clmLsPrice.setText(formatter.getAmtVal(rsSelectTBLStockPriceList.getDouble("sales_price") * rv.getValueDouble(clmLQty)).toPlainString());
                                        } else if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("comment"))) {
                                            clmLsPrice.setText(formatter.getAmtVal(rsSelectTBLStockPriceList.getDouble("comment") * rv.getValueDouble(clmLQty)).toPlainString());
                                        } else {
                                            clmLsPrice.setText(formatter.getAmtVal(rsSelectTBLStockPriceList.getDouble("whole_sale_price") * rv.getValueDouble(clmLQty)).toPlainString());
                                        }
                                    }

                                    clmComment.setText(formatter.getAmtVal(rsSelectTBLStockPriceList.getDouble("comment") * rv.getValueDouble(clmLQty)).toPlainString());
                                } catch (SQLException ex) {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }

                        try (Connection con1 = dbCon.getConnection()) {
                            String qrySelectAvgPurPrice = "SELECT CASE WHEN SIGN(SUM(balance)) > 0 AND SIGN(SUM(quantity)) > 0 THEN SUM(balance) / SUM(quantity) "
                                    + "WHEN 1 * SIGN(SUM(balance)) > 0 THEN 1 * SUM(balance) "
                                    + "ELSE (SELECT pur_price FROM tbl_stock WHERE product_id = '" + p_id + "' AND batch_no = " + sql.getPString(clmBatchNo) + " AND pur_price > 0 ORDER BY id DESC, date DESC LIMIT 1) END AS pur_price "
                                    + "FROM tbl_stock WHERE product_id = '" + p_id + "' AND batch_no = " + sql.getPString(clmBatchNo);
                            ResultSet rsSelectTBLStock1 = dbCon.csExecuteQuery(con1, qrySelectAvgPurPrice);

                            if (rsSelectTBLStock1.next()) {
                                // The average cost per unit of the batch, times size, goes into
                                // the average purchase label.
                                clmAvgPurPrice.setText(formatter.getAmtVal(rsSelectTBLStock1.getDouble("pur_price") * rv.getValueDouble(clmLQty)).toPlainString());
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    } else {
                        alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("zero_qty_available"));

                        clmBatchNo.clear();
                        clmAvblQty.setText("");
                        clmQty.clear();
                        clmBonusQty.clear();
                        clmLsPrice.clear();
                        clmAvgPurPrice.setText("");
                        clmPurPrice.setText("");
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Second stage of setup, called from load. It builds the auto-complete lists, sets today's
     * date, locks the computed footer fields, restricts numeric input and attaches the listeners
     * that chain the footer amounts together.
     */
    private void otherVariableAction() {

        customerRecord();

        bankAutoFill();

        salesmanAutoFill();

        descriptionAutoFill();

        Func fn = new Func(this.model);
        SQL sql = new SQL(model);

        fn.showDateOnClicked(dpkDate);
        sql.configDatePicker(dpkDate);

        // New invoices default to today. The stored memorized date is not restored by
        // getMemorizeInvoiceData.
        dpkDate.setValue(LocalDate.now());

        productAndBarcodeAutofill();

        Formatter formatter = new Formatter();
        ReturnValue rv = new ReturnValue();

        cboInvoiceOn.setOnAction(t -> onInvoiceOnSelectionChanged(t));

        // Total, after-charges, payable and balance are computed only, so they can be neither
        // typed in nor reached with Tab.
        txtTotalAmount.setEditable(false);
        txtAfterCharges.setEditable(false);
        txtPayable.setEditable(false);
        txtTotalBalance.setEditable(false);

        txtTotalAmount.setFocusTraversable(false);
        txtAfterCharges.setFocusTraversable(false);
        txtPayable.setFocusTraversable(false);
        txtTotalBalance.setFocusTraversable(false);

        InputRestrict input = new InputRestrict();
        input.setFloatingPointValidation(txtCharges);
        input.setFloatingPointValidation(txtDiscountInPercentage);
        input.setFloatingPointValidation(txtDiscount);
        input.setFloatingPointValidation(txtTax);
        input.setFloatingPointValidation(txtPaidAmount);

        // Any change to after-charges recomputes payable through the discount-priority rules of
        // recalculatePayableFromDiscounts.
        txtAfterCharges.textProperty().addListener((observable, oldValue, newValue)
                -> recalculatePayableFromDiscounts(rv, formatter, observable, oldValue, newValue));

        txtDiscountInPercentage.textProperty().addListener((observable, oldValue, newValue)
                -> onDiscountInPercentageChanged(rv, formatter, observable, oldValue, newValue));

        txtDiscount.textProperty().addListener((observable, oldValue, newValue)
                -> onDiscountTextChanged(rv, formatter, observable, oldValue, newValue));

        // The invoice-level tax field feeds payable through recalculatePayableOnPercentChange.
        txtTax.textProperty().addListener((observable, oldValue, newValue)
                -> recalculatePayableOnPercentChange(rv, formatter, observable, oldValue, newValue));

        // Payable changes copy into paid when there is no customer, and always recompute the
        // balance.
        txtPayable.textProperty().addListener((observable, oldValue, newValue)
                -> updatePaidAmountOnPayableChange(formatter, rv, observable, oldValue, newValue));

        txtPaidAmount.textProperty().addListener((observable, oldValue, newValue)
                -> updateTotalBalanceOnPaidChange(formatter, rv, observable, oldValue, newValue));

        btnAltProduct.setOnAction(t -> openAltProductAction(t));

        btnAddCustomer.setOnAction(t -> openCustomerAction(sql, formatter, t));

        // Switching the invoice type reprices the rows already in the table. New rows read the
        // type when they are added.
        cboInvoiceType.valueProperty().addListener((observable, oldValue, newValue)
                -> invoiceTypeChanged(sql, formatter, rv, observable, oldValue, newValue));
    }

    /**
     * Runs when a product suggestion is chosen. It extracts the barcode, checks that the product
     * exists and has stock, adds the row, then focuses the quantity of the last row when that
     * product is batch-wise.
     */
    private void checkProductAvailQty() {
        String text = txtBarcode.getText();
        // The text is split on the separator placed after the product name in each suggestion,
        // giving the name part and the barcode part.
        String[] textParts = text.split("\u02d1");

        // leaves only the last part of the scanned text in the field
        for (String textPart : textParts) {
            txtBarcode.setText(textPart);
        }

        // productExists may replace a typed batch number with its barcode, so it must run before
        // the stock check and the row builder read the field.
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

        // Deferred so the table has updated before the last row is selected and its quantity field
        // focused.
        Platform.runLater(() -> {
            tblInvoice.getSelectionModel().selectLast();
            ObservableList<MemorizedInvoiceModel> sel = tblInvoice.getSelectionModel().getSelectedItems();

            for (MemorizedInvoiceModel item : sel) {
                if (productIsBatchWise(item.getProductId())) {
                    item.getClmQty().requestFocus();
                }
            }
        });
    }

    /**
     * In batch mode, a batch number found in stock is stored in batchNo and the field is rewritten
     * to that product's barcode. After that, the field is checked against the product barcodes.
     */
    private boolean productExists() {
        SQL sql = new SQL(this.model);

        if (Objects.equals(cboSearchByType.getSelectionModel().getSelectedItem(), hTrans.trans("batch_no"))) {
            // The WHERE on s.batch_no keeps only products that have a stock row for the typed
            // batch. The first such product is used.
            String qrySelectBarcode = "SELECT p.barcode FROM tbl_product AS p LEFT JOIN tbl_stock AS s ON p.id = s.product_id WHERE s.batch_no ="
                    + sql.getPString(txtBarcode);

            try (Connection con = dbCon.getConnection()) {
                ResultSet rsSelectBarcode = dbCon.csExecuteQuery(con, qrySelectBarcode);

                if (rsSelectBarcode.next()) {
                    batchNo = txtBarcode.getText();
                    txtBarcode.setText(rsSelectBarcode.getString("barcode"));
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }

        String qrySelectTBLProduct = "SELECT null FROM tbl_product WHERE barcode =" + sql.getPString(txtBarcode);

        try (Connection con = dbCon.getConnection()) {
            ResultSet rsSelectTBLProduct = dbCon.csExecuteQuery(con, qrySelectTBLProduct);

            if (rsSelectTBLProduct.next()) {
                return true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return false;
    }

    /**
     * Total stock for the barcode in base units, limited to the remembered batch in batch mode. It
     * stays 0 when nothing is found or the query fails.
     */
    private double productQuantityAvailable() {
        SQL sql = new SQL(this.model);
        double quantity = 0;

        String qrySelectTBLStock = "SELECT SUM(quantity) AS qty FROM tbl_stock AS s INNER JOIN tbl_product AS p ON s.product_id = p.id WHERE barcode ="
                + sql.getPString(txtBarcode);

        if (Objects.equals(cboSearchByType.getSelectionModel().getSelectedItem(), hTrans.trans("batch_no"))) {
            qrySelectTBLStock += "AND batch_no=" + sql.getPString(batchNo);
        }

        try (Connection con = dbCon.getConnection()) {
            ResultSet rsSelectTBLStock = dbCon.csExecuteQuery(con, qrySelectTBLStock);

            if (rsSelectTBLStock.next()) {
                quantity = rsSelectTBLStock.getDouble("qty");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return quantity;
    }

    /**
     * True only when product_type is exactly Batch wise. Errors and unknown ids count as not
     * batch-wise. Each call runs its own query.
     */
    private boolean productIsBatchWise(int p_id) {
        String qrySelectTBLProduct = "SELECT null FROM tbl_product WHERE id = '" + p_id + "' AND product_type = 'Batch wise'";

        try (Connection con = dbCon.getConnection()) {
            ResultSet rsSelectTBLProduct = dbCon.csExecuteQuery(con, qrySelectTBLProduct);

            if (rsSelectTBLProduct.next()) {
                return true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return false;
    }

    /**
     * Collects every missing required value into one numbered message and shows it. Returns true
     * only when nothing is missing.
     */
    private boolean isNotFieldsEmpty() {
        if (dpkDate.getValue() != null && cboInvoiceOn.getSelectionModel().getSelectedItem() != null
                && !txtBank.getText().isEmpty() && !tblInvoice.getItems().isEmpty() && tblInvoice.getItems().isEmpty()
                && !txtPaidAmount.getText().isEmpty() && !txtSalesMan.getText().isEmpty()
                && !txtCustomerName.getText().isEmpty() && !txtDescription.getText().isEmpty()) {

                return true;

        }

        // Example: with no date and no paid amount, the message reads 1. followed by the date
        // prompt, and 2. followed by the paid prompt, on separate lines.
        String message = "";
        int num = 0;

        if (dpkDate.getValue() == null) {
            message += ++num + ". " + dpkDate.getPromptText() + "\n";
        }

        if (cboInvoiceOn.getSelectionModel().getSelectedItem() == null) {
            message += ++num + ". " + cboInvoiceOn.getPromptText() + "\n";
        }

        // The salesman is demanded only when the field is empty and disabled, which is the state
        // getSalesmanName leaves it in when the setting requires the user's full name.
        if (txtSalesMan.getText().isEmpty() && txtSalesMan.isDisable()) {
            message += ++num + ". " + hTrans.trans("sales_man") + "\n";
        }

        // If any row is in the NORCOTICS category, the description and customer become required.
        // The break keeps them from being listed once per such row.
        for (MemorizedInvoiceModel invoiceModel : tblInvoice.getItems()) {
            if (invoiceModel.getClmCategory().equals("NORCOTICS")) {
                if (txtDescription.getText().isEmpty()) {

                    message += ++num + ". " + txtDescription.getPromptText() + "\n";
                }

                if (txtCustomerName.getText().isEmpty()) {

                    message += ++num + ". " + txtCustomerName.getPromptText() + "\n";
                }

                break;

            }

        }

        if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("bank")) && txtBank.getText().isEmpty()) {
            message += ++num + ". " + txtBank.getPromptText() + "\n";
        }

        if (tblInvoice.getItems().isEmpty()) {
            message += ++num + ". " + hTrans.trans("at_least_one_product") + "\n";
        } else {
            // The row checks continue the numbering from num, so the message reads as a single
            // list.
            Pair<Integer, String> pair = isTableViewNotFieldsEmpty(num);
            num = pair.getKey();
            message += pair.getValue();
        }

        if (txtPaidAmount.getText().isEmpty()) {

                message += ++num + ". " + txtPaidAmount.getPromptText() + "\n";

        }

        if (message.isEmpty()) {
            return true;
        } else {
            // Any asterisks in the collected prompt texts are removed before the message is shown.
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
            return false;
        }
    }

    /**
     * Continues the numbering from num and returns the new count with the text. Batch-wise rows
     * also need a batch. Each missing item is named by its column title, without saying which row
     * it is in.
     */
    private Pair<Integer, String> isTableViewNotFieldsEmpty(int num) {
        ObservableList<MemorizedInvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
        int rows = sel.size();
        StringBuilder message = new StringBuilder();

        for (int r = 0; r < rows; r++) {
            MemorizedInvoiceModel item = sel.get(r);

            if (!item.getClmBatchNo().isDisable()) {
                if (item.getClmUom().getSelectionModel().getSelectedItem() == null
                        || item.getClmBatchNo().getText().trim().isEmpty()
                        || item.getClmQty().getText().isEmpty()
                        || item.getClmPrice().getText().isEmpty()) {

                    if (item.getClmUom().getSelectionModel().getSelectedItem() == null) {
                        message.append(++num).append(". ").append(clmUom.getText()).append("\n");
                    }

                    if (item.getClmBatchNo().getText().trim().isEmpty()) {
                        message.append(++num).append(". ").append(clmBatchNo.getText()).append("\n");
                    }

                    if (item.getClmQty().getText().isEmpty()) {
                        message.append(++num).append(". ").append(clmQuantity.getText()).append("\n");
                    }

                    if (item.getClmPrice().getText().isEmpty()) {
                        message.append(++num).append(". ").append(clmPrice.getText()).append("\n");
                    }

                }
            } else {
                if (item.getClmUom().getSelectionModel().getSelectedItem() == null
                        || item.getClmQty().getText().isEmpty()
                        || item.getClmPrice().getText().isEmpty()) {

                    if (item.getClmUom().getSelectionModel().getSelectedItem() == null) {
                        message.append(++num).append(". ").append(clmUom.getText()).append("\n");
                    }

                    if (item.getClmQty().getText().isEmpty()) {
                        message.append(++num).append(". ").append(clmQuantity.getText()).append("\n");
                    }

                    if (item.getClmPrice().getText().isEmpty()) {
                        message.append(++num).append(". ").append(clmPrice.getText()).append("\n");
                    }

                }
            }
        }
        return new Pair<>(num, message.toString());
    }

    /**
     * True when a non-batch row, identified by its disabled batch field, already has the barcode
     * currently in txtBarcode.
     */
    private boolean productWithoutBatchExists() {
        int rows = tblInvoice.getItems().size();
        String barcode = txtBarcode.getText();

        for (int r = 0; r < rows; r++) {
            MemorizedInvoiceModel item = tblInvoice.getItems().get(r);
            String barcodeT = item.getClmBarCode().getText();
            TextField batchNo = item.getClmBatchNo();

            if (barcode.equals(barcodeT) && batchNo.isDisable()) {
                return true;
            }
        }

        return false;
    }
    //</editor-fold>

    //==============================================================================================================================
    /*
     * Before insert into table
     */
    private boolean productExistsInTable() {
        // True when any row, batch-wise or not, already has this barcode. textFieldInsideTable
        // uses it to leave a repeated product's new row without a preset batch.
        String barcode = txtBarcode.getText();
        for (MemorizedInvoiceModel mim : tblInvoice.getItems()) {
            String rowBarcode = mim.getClmBarCode().getText();
            if (barcode.equals(rowBarcode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when a row has both this barcode and the batch stored in the batchNo field, which
     * productExists sets during a batch search.
     */
    private boolean productAndBatchExistsInTable() {
        String barcode = txtBarcode.getText();                                      // barcode    
        for (MemorizedInvoiceModel mim : tblInvoice.getItems()) {
            String rowBarcode = mim.getClmBarCode().getText();                               //barcode of the table row          
            String rowBatchNo = mim.getClmBatchNo().getText();                           //check batch
            if (barcode.equals(rowBarcode) && batchNo.equals(rowBatchNo)) {                    //if barcode and batch match
                return true;
            }
        }
        return false;
    }

    /**
     * True when another row (a different batch field instance) has the same product name and the
     * same non-empty batch text. The row being edited is excluded by object identity.
     */
    private boolean productWithBatchExists(String product, TextField txtBatch) {
        int rows = tblInvoice.getItems().size();
        for (int i = 0; i < rows; i++) {
            MemorizedInvoiceModel mim = tblInvoice.getItems().get(i);
            TextField txtBatch1 = mim.getClmBatchNo();
            String product1 = mim.getClmProduct().getText();
            String batch = mim.getClmBatchNo().getText();

            if (txtBatch != txtBatch1 && !txtBatch.getText().isEmpty() && product.equals(product1) && txtBatch.getText().equals(batch)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Posts the invoice balance to the customer's ledger. The description Invoice # n (Cash) or
     * (Bank) is what calcPreviousBalance searches for, and the ids code IC or IB plus the number
     * matches what cashRegister or bankLedger writes for the same invoice.
     */
    private void customerLedger(int invoiceNo) {
        try {
            SQL sql = new SQL(model);
            // The customer is resolved by the typed name, so the ledger entry goes to whichever
            // customer getEntityId returns for that name.
            int customerId = sql.getEntityId("tbl_customer", "name =" + sql.getPString(txtCustomerName));
            //for new record
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_customer_ledger(customer_id, date, description, amount, ids,comment) VALUES (?,?,?,?,?,?)");
            if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
                ps.setInt(1, customerId);
                ps.setString(2, dpkDate.getValue().toString());
                ps.setString(3, "Invoice # " + invoiceNo + " (Cash)");
                // The ledger amount is the invoice balance, the part not paid: payable 1045 with
                // 1000 paid posts 45.
                ps.setFloat(4, Float.parseFloat(txtTotalBalance.getText()));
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
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Records the paid amount as money in to the cash register, tagged IC plus the invoice number.
     * The description adds the customer name in brackets when there is one. Callers run it only
     * for cash invoices with a non-zero paid amount.
     */
    private void cashRegister(int invoiceNo) {
        ReturnValue retVal = new ReturnValue();
        String customerName = txtCustomerName.getText().isEmpty() ? "" : " [" + txtCustomerName.getText() + "]";       //for cashRegister         
        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_cash_register(description, payment_in, payment_out, date, ids) VALUES (?,?,?,?,?)");
            ps.setString(1, "Invoice # " + invoiceNo + customerName);
            ps.setDouble(2, retVal.getValueDouble(txtPaidAmount));
            ps.setInt(3, 0);
            ps.setString(4, dpkDate.getValue().toString());
            ps.setString(5,  "IC" + invoiceNo);

            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Records the paid amount as a deposit on the chosen bank's statement, with the slip number.
     * The bank is resolved by name, and its id is what the bank_name column stores.
     */
    private void bankLedger(int invoiceNo) {
        SQL sql = new SQL(model);
        ReturnValue retVal = new ReturnValue();
        int bankId = sql.getEntityId("tbl_bank", "bank_name =" + sql.getPString(txtBank));     //for bankId
        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_bank_statement(date, ids, bank_name, slip, payment_in, payment_out, description) VALUES (?,?,?,?,?,?,?)");
            ps.setString(1, dpkDate.getValue().toString());
            ps.setString(2, "IB" + invoiceNo);
            ps.setString(3, String.valueOf(bankId));
            ps.setString(4, txtSlipNo.getText());
            ps.setDouble(5, retVal.getValueDouble(txtPaidAmount));
            ps.setInt(6, 0);
            ps.setString(7, "Invoice # " + invoiceNo);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Inserts the tbl_invoice header and links the memorized invoice to it. Returns false when the
     * FBR submission or the insert fails, and the callers then stop before writing any detail,
     * stock or ledger rows.
     */
    private boolean saveInvoice() {
        // One time value is shared by the FBR document and the stored inv_time.
        Time invTime = Time.valueOf(LocalTime.now());
        try {
            SQL sql = new SQL(model);
            int customerId = sql.getEntityId("tbl_customer", "name =" + sql.getPString(txtCustomerName));

            if (fbrIntegrationStatus) {
                // With FBR on, the id the new row is expected to get is computed in advance, so
                // the FBR document can quote the invoice number before the row exists.
                invoiceId = sql.getModuleMaxId("tbl_invoice") + 1;
                boolean success = sendFBRData(invTime, customerId);

                if (!success) {
                    System.out.println("FBR data sending failed. Stop local save.");
                    return false;                   
                }
            }            
            
            // A salesman found in tbl_staff is stored by id, and any other non-empty name is
            // stored as free text. At most one of the two columns gets a value.
            String salesManID = null, salesMan = null, bankId = null, slipNo = null;
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_staff WHERE name = " + sql.getPString(txtSalesMan));
                if (rs1.next()) {
                    salesManID = rs1.getString("id");
                } else if (!txtSalesMan.getText().isEmpty()) {
                    salesMan = txtSalesMan.getText();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            try (Connection con = dbCon.getConnection()) {
                // The bank id and slip are stored only when the bank name matches a bank, so cash
                // invoices with an empty bank field store NULL in both.
                ResultSet rs2 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_bank WHERE bank_name = " + sql.getPString(txtBank));
                if (rs2.next()) {
                    bankId = rs2.getString("id");
                    slipNo = txtSlipNo.getText();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            ReturnValue retVal = new ReturnValue();
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_invoice (date, customer, sales_man, sales_man_id, paid, balance, total, items, charges, discount, discount_in_per,"
                        + " payable, invoice_type, invoice_on, inv_note, inv_note_status, inv_receipt_note, bank_id, slip_no, inv_time, tax, inv_description) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            
            try {
                ObservableList<MemorizedInvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
                int row_Count = sel.size();
                ps.setString(1, dpkDate.getValue().toString());
                ps.setString(2, String.valueOf(customerId));
                ps.setString(3, salesMan);
                ps.setString(4, salesManID);
                ps.setDouble(5, retVal.getValueDouble(txtPaidAmount));
                ps.setDouble(6, retVal.getValueDouble(txtTotalBalance));
                ps.setDouble(7, retVal.getValueDouble(txtTotalAmount));
                // items is the number of table rows, stored as text.
                ps.setString(8, String.valueOf(row_Count));
                ps.setDouble(9, retVal.getValueDouble(txtCharges));
                ps.setDouble(10, retVal.getValueDouble(txtDiscount));
                ps.setDouble(11, retVal.getValueDouble(txtDiscountInPercentage));
                ps.setDouble(12, retVal.getValueDouble(txtPayable));
                ps.setString(13, hTrans.transToEng(retVal.getValInString(cboInvoiceType.getSelectionModel().getSelectedItem())));            //invoice_type stored in English form
                ps.setString(14, hTrans.transToEng(retVal.getValInString(cboInvoiceOn.getSelectionModel().getSelectedItem())));            //invoice_on stored in English form
                // With the note box checked, the note text comes from settings, with an empty
                // fallback, and the status is Show. Otherwise both are empty.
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
                    ps.setString(16, "Show");
                } else {
                    ps.setString(15, "");
                    ps.setString(16, "");
                }
                // The receipt note is always copied from settings, whatever the note box says.
                try (Connection con = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT inv_receipt_note FROM tbl_setting");
                    if (rs.next()) {
                        ps.setString(17, rs.getString("inv_receipt_note"));
                    } else {
                        ps.setString(17, "");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                ps.setString(18, bankId);
                ps.setString(19, slipNo);
                ps.setTime(20, invTime);
                ps.setDouble(21, retVal.getValueDouble(txtTax));
                ps.setString(22, txtDescription.getText());
                ps.executeUpdate();
                ps.getConnection().close();

                //insert invoice id in memorize
                invoiceId = sql.getModuleMaxId("tbl_invoice");
                // Marks the memorized invoice Converted and records the new invoice id.
                // createInvoiceBill's A4 path finds the memorized invoice again through that id.
                PreparedStatement ps1 = dbCon.prepareStatement("UPDATE tbl_memorize_invoice SET invoice_id=?, m_status=?, "
                        + "sales_man=?,sales_man_id=? WHERE id = " + memorizeInvId);
                ps1.setInt(1, invoiceId);
                ps1.setString(2, "Converted");
                ps1.setString(3, salesMan);
                ps1.setString(4, salesManID);
                ps1.executeUpdate();
                ps1.getConnection().close();

            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                return false;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            return false;
        }
        return true;
    }

    /**
     * Writes one tbl_invoice_detail row per table row in a single batch. The unit is stored as its
     * tbl_uom id, found by name; packing is the size as an integer; pur_price is the row's average
     * purchase price label.
     */
    private void saveInvoiceDetails(int invoice_Id) {
        ReturnValue retVal = new ReturnValue();
        SQL sql = new SQL(model);
        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_invoice_detail(invoice_id, qty,"
                        + " bonus_qty, price, amt, batch_no, tax, mrp, product_id, pur_price, discount, discount_in_amt, uom, packing) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            //iteration Starts
            ObservableList<MemorizedInvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            int rowCount = sel.size();
            for (int i = 0; i < rowCount; i++) {
                MemorizedInvoiceModel model = sel.get(i);
                int uomId = sql.getEntityId("tbl_uom", " category_name = " + sql.getPString(model.getClmUom().getSelectionModel().getSelectedItem()));
                ps.setInt(1, invoice_Id);
                ps.setDouble(2, retVal.getValueDouble(model.getClmQty()));
                ps.setDouble(3, retVal.getValueDouble(model.getClmBonusQty()));
                ps.setDouble(4, retVal.getValueDouble(model.getClmPrice()));
                ps.setDouble(5, retVal.getValueDouble(model.getClmTotal().getText()));
                ps.setString(6, model.getClmBatchNo().getText());
                ps.setDouble(7, retVal.getValueDouble(model.getClmTax().getText()));
                ps.setDouble(8, retVal.getValueDouble(model.getLblMrpPrice().getText()));
                ps.setInt(9, model.getProductId());
                ps.setDouble(10, retVal.getValueDouble(model.getClmAvgPurchasePrice()));
                //discount
                if (retVal.getValueDouble(model.getClmDiscount()) > 0) {
                    ps.setDouble(11, retVal.getValueDouble(model.getClmDiscount()));
                } else {
                    // Zero discounts are stored as NULL instead of 0, so only the discount kind
                    // that was actually used has a value.
                    ps.setNull(11, 0);
                }
                //discount in rs
                if (retVal.getValueDouble(model.getClmDiscountInRs()) > 0) {
                    ps.setDouble(12, retVal.getValueDouble(model.getClmDiscountInRs().getText()));
                } else {
                    ps.setNull(12, 0);
                }
                //uom
                
                ps.setString(13, String.valueOf(uomId));
                ps.setInt(14, retVal.getValueInt(model.getClmSize()));
                ps.addBatch();
            }
            //iteration ends
            ps.executeBatch();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Sets each product's qty column to its current value minus what the rows sell, in base units,
     * as one batched UPDATE. All rows read the same quantity from before the batch.
     */
    private void updateStock() {
        ReturnValue retVal = new ReturnValue();
        try {
            ObservableList<MemorizedInvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            int rowCount = sel.size();
            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_product SET qty=? Where id =?");
            for (int i = 0; i < rowCount; i++) {
                MemorizedInvoiceModel model = sel.get(i);
                try (Connection con = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_product WHERE id ='" + model.getProductId() + "'");
                    while (rs.next()) {

                        double productWiseQuantity = rs.getDouble("qty");
                        // Example: qty 2 plus bonus 1 at size 12 removes 36, so a product holding
                        // 100 is set to 64. A second row of that product with qty 1 at size 1 is
                        // set to 100 − 1 − 36 = 63.
                        double totalQuantity = productWiseQuantity - (retVal.getValueDouble(model.getClmQty()) + retVal.getValueDouble(model.getClmBonusQty()))
                                * retVal.getValueDouble(model.getClmSize());
                        // Earlier rows of the same product are in the batch too; only the last update counts.
                        for (int j = 0; j < i; j++) {
                            if (sel.get(j).getProductId() == model.getProductId()) {
                                totalQuantity -= (retVal.getValueDouble(sel.get(j).getClmQty()) + retVal.getValueDouble(sel.get(j).getClmBonusQty()))
                                        * retVal.getValueDouble(sel.get(j).getClmSize());
                            }
                        }
                        ps.setDouble(1, totalQuantity);
                        ps.setInt(2, model.getProductId());

                        ps.addBatch();

                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

            }
            ps.executeBatch();
            ps.getConnection().close();

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Adds one negative Invoice movement to tbl_stock per row, so SUM(quantity) stock totals drop
     * by what was sold. The cost per unit uses the same average-or-last purchase price rule as the
     * row display.
     */
    private void insertCompleteStock(int invoice_Id) {
        SQL sql = new SQL(model);
        ReturnValue rv = new ReturnValue();

        try {
            ObservableList<MemorizedInvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            int rowCount = sel.size();
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_stock(date, batch_no, quantity, expiry_date, expiry_status, stock_type, product_id, description, ids, balance, pur_price) VALUES (?,?,?,?,?,?,?,?,?,?,?)");
            for (int i = 0; i < rowCount; i++) {
                MemorizedInvoiceModel model = sel.get(i);
                //purchase price of the product's batch from its stock records
                double perPrice = 0;
                try (Connection con = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT CASE WHEN SIGN(SUM(balance)) > 0 AND SIGN(SUM(quantity)) > 0 THEN SUM(balance) / SUM(quantity)"
                            + " WHEN 1 * SIGN(SUM(balance)) > 0 THEN 1 * SUM(balance) ELSE (SELECT pur_price FROM tbl_stock WHERE product_id = '" + model.getProductId() + "'"
                            + " AND batch_no = " + sql.getPString(model.getClmBatchNo()) + " AND pur_price > 0 ORDER BY id DESC, date DESC LIMIT 1) END AS pur_price"
                            + " FROM tbl_stock WHERE product_id = '" + model.getProductId() + "' AND batch_no = " + sql.getPString(model.getClmBatchNo()));

                    if (rs.next()) {
                        perPrice = rs.getDouble("pur_price");
                    }
                }

                ps.setString(1, dpkDate.getValue().toString());
                ps.setString(2, model.getClmBatchNo().getText());
                // Example: qty 2, bonus 1 and size 12 give quantity −36. With a cost of 5 per
                // unit, the balance column gets −180.
                ps.setDouble(3, -(rv.getValueDouble(model.getClmQty()) + rv.getValueDouble(model.getClmBonusQty())) * rv.getValueDouble(model.getClmSize()));
                // Sales carry no expiry date, and expiry_status is OFF for these movements.
                ps.setNull(4, Types.DATE);
                ps.setString(5, "OFF");
                ps.setString(6, "Invoice");
                ps.setInt(7, model.getProductId());
                ps.setString(8, "#" + invoice_Id);
                ps.setString(9, "I" + invoice_Id);
                ps.setDouble(10, perPrice * (-(rv.getValueDouble(model.getClmQty()) + rv.getValueDouble(model.getClmBonusQty())) * rv.getValueDouble(model.getClmSize())));// - balance
                ps.setDouble(11, perPrice);          //for pur_price
                ps.addBatch();
            }
            //iteration ends
            ps.executeBatch();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    //==============================================================================================================================

    private void clearFields(boolean status) {
        // status true is the Reset button, which also restores retail, cash and an empty salesman.
        // After a save those three are kept. In both cases every row is removed and focus returns
        // to the barcode field.
        if (status) {
            cboInvoiceType.setValue(hTrans.trans("retail"));  //translated value
            cboInvoiceOn.setValue(hTrans.trans("cash"));  //translated value         
            txtSalesMan.clear();
        }
        dpkDate.setValue(LocalDate.now());
        txtBank.clear();
        txtTotalAmount.clear();
        txtCharges.clear();
        txtAfterCharges.clear();
        txtDiscount.clear();
        txtDiscountInPercentage.clear();
        txtDescription.clear();
        txtBankDescription.clear();
        txtPaidAmount.clear();
        txtPayable.clear();
        txtSlipNo.clear();
        txtTotalBalance.clear();
        tblInvoice.getItems().clear();
        txtCustomerName.clear();
        txtCustomerCurrentBal.clear();
        txtBarcode.requestFocus();

    }

    //==============================================================================================================================    
    private void load() {
        /*
        * Others Actions
         */
        btnSaveAndPrint.setOnAction(event -> saveAndPrintAction(event));
        // Wires the buttons, the search-type and cash-change toggles and the keyboard shortcuts,
        // then runs otherVariableAction. Settings, FBR status and the memorized invoice load are
        // deferred to a later FX run, while readSetting runs before that deferred block.
        cboSearchByType.getSelectionModel().selectedItemProperty().addListener((ob, o, n) -> barcodeTypeChanged(ob, o, n));

        /*
            * Actions on Save & Update Button
         */
        chkEnableCashChange.selectedProperty().addListener((ob, o, n) -> cashChangeToggled(ob, o, n));
        // Save and Save and Print share savePrintInvoice and differ only in whether the bill is
        // printed.
        btnSave.setOnAction(event -> saveInvoiceAction(event));

        //updateAction
        btnUpdate.setOnAction(this::saveMemorizeInvoice);

        // Reset clears everything, including type, mode and salesman.
        btnDiscard.setOnAction(event -> clearFieldsAction(event));

        /*
        * All Shortcut
         */
        hView.buttonShortcut(btnSave, btnUpdate, btnSaveAndPrint, null, btnDiscard, null);

        // The auto-complete lists and footer listeners must exist before the stored invoice loads,
        // so that loading the amounts recomputes payable and balance.
        otherVariableAction();

        //remaining setup runs later on the FX thread
        Platform.runLater(() -> {
            // Read before the stored rows are built, so they bind the purchase price column to the
            // right value.
            getPurPriceInInvoiceSetting();

            // With FBR on, charges are fixed at 1 and locked, and the invoice tax field is locked
            // too.
            fbrIntegrationStatus = fbrInvoiceHandler.getFBRStatus();
            if (fbrIntegrationStatus) {
                txtCharges.setText("1");                
                txtCharges.setDisable(true);                           //make it non editable 
                txtTax.setDisable(true);
            }

            txtBarcode.requestFocus();
            Func fn = new Func(model);
            // The function keys named in the prompts are bound here, after the controls are shown.
            fn.setShortcutKey(cboSearchByType, KeyCode.F10);
            fn.setShortcutKey(cboInvoiceType, KeyCode.F9);
            fn.setShortcutKey(txtCustomerName, KeyCode.F3);
            fn.setShortcutKey(txtDiscount, KeyCode.F12);
            fn.setShortcutKey(txtPaidAmount, KeyCode.F8);

            //Render Memorize Invoice Product Details            
            getMemorizeInvoiceData();
            // getSalesmanName runs after the stored salesman is shown, so when the setting
            // requires the user's full name it replaces the stored name.
            getSalesmanName();
        });
        // Runs synchronously before the deferred block. Restoring the search type and the
        // cash-change choice fires their listeners, which store the same settings back and, with
        // cash change on, clear and lock the customer and paid fields.
        readSetting();
    }

    /**
     * True when a customer with exactly the typed name exists. savePrintInvoice refuses to save
     * for an unknown name.
     */
    private boolean isCustomerIsExit() {
        SQL sql = new SQL(model);
        String selectQuery = "SELECT null FROM tbl_customer WHERE name=" + sql.getPString(txtCustomerName);
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, selectQuery);
            if (rs.next()) {
                return true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /**
     * True when a bank with exactly the typed name exists. Bank invoices are refused otherwise.
     */
    private boolean isBankIsExit() {
        SQL sql = new SQL(model);
        String selectQuery = "SELECT null FROM tbl_bank WHERE bank_name =" + sql.getPString(txtBank);
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, selectQuery);
            if (rs.next()) {
                return true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    // Returns true when a salesman name is entered but not found in the staff table
    private boolean isSalesManIsExit() {
        SQL sql = new SQL(model);
        String selectQuery = "SELECT null FROM tbl_staff WHERE name =" + sql.getPString(txtSalesMan);
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, selectQuery);
            if (rs.next()) {
                return false;
            } else return !txtSalesMan.getText().isEmpty();

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // A failed query reports the salesman as unknown, which blocks saving.
        return true;
    }

    /**
     * Save path with no customer. It checks the salesman and stock, then writes the header,
     * details, cash or bank receipt, stock and ledger in that order, confirms, optionally prints
     * in a LoadingBar task, and closes the form.
     */
    private void saveWhenCustomerIsEmpty(boolean printStatus) {
        ReturnValue retVal = new ReturnValue();
        if (!txtSalesMan.getText().isEmpty() && isSalesManIsExit()) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("salesman_not_exit"));
        } else if (checkProductWiseQty()) {
            // When the header is not written, nothing after it runs, so no detail, stock or ledger
            // rows are created.
            if (!saveInvoice())
                return;

            saveInvoiceDetails(invoiceId);
            // Paid money is posted only when it is non-zero, to the bank statement or the cash
            // register according to the invoice mode.
            if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("bank")) && retVal.getValueDouble(txtPaidAmount) != 0)
                bankLedger(invoiceId);
            else if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("cash")) && retVal.getValueDouble(txtPaidAmount) != 0)
                cashRegister(invoiceId);

            updateStock();
            insertCompleteStock(invoiceId);
            customerLedger(invoiceId);
            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
            model.setShowDiscardAlert(false);

            if (printStatus) {
                // The names are copied into locals before clearFields empties the fields, because
                // the print task may run after that.
                String customerName = txtCustomerName.getText();
                String salesmanName = txtSalesMan.getText();
                LoadingBar loadingBar = new LoadingBar(model);
                view.getChildren().add(loadingBar.getView());
                loadingBar.task(view, () -> createInvoiceBill(invoiceId, customerName, salesmanName));
            }

            // clearFields(false) keeps the type, mode and salesman. The view is then hidden and
            // removed, and the opener's refresh button is fired.
            clearFields(false);
            pane.setVisible(false);
            root.getChildren().remove(view);
            model.getBtnRefresh().fire();
        }
    }

    /**
     * Same as the path without a customer, but with a credit-limit check first, and with the
     * customer ledger posted right after the details.
     */
    private void saveWhenCustomerNotEmpty(boolean printStatus) {
        ReturnValue retVal = new ReturnValue();
        if (!txtSalesMan.getText().isEmpty() && isSalesManIsExit()) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("salesman_not_exit"));
        } else if (checkProductWiseQty()) {
            Pair<Boolean, Double> checkCustomerPair = checkCustomerBalance();
            // A refused credit check leaves everything unsaved and shows how much credit is left.
            if (checkCustomerPair.getKey()) {
                if (!saveInvoice())
                    return;

                saveInvoiceDetails(invoiceId);
                customerLedger(invoiceId);
                if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("bank")) && retVal.getValueDouble(txtPaidAmount) != 0)
                    bankLedger(invoiceId);
                else if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("cash")) && retVal.getValueDouble(txtPaidAmount) != 0)
                    cashRegister(invoiceId);

                updateStock();
                insertCompleteStock(invoiceId);

                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                model.setShowDiscardAlert(false);

                if (printStatus) {
                    String customerName = txtCustomerName.getText();
                    String salesman = txtSalesMan.getText();
                    LoadingBar loadingBar = new LoadingBar(model);
                    view.getChildren().add(loadingBar.getView());
                    loadingBar.task(view, () -> createInvoiceBill(invoiceId, customerName, salesman));
                }
                clearFields(false);
                pane.setVisible(false);
                root.getChildren().remove(view);
                model.getBtnRefresh().fire();
            } else
                alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("customer_credit_limit_exceeded"),
                        "Credit limit of only '" + checkCustomerPair.getValue() + "' is available. " + hTrans.trans("change_credit_limit"));
        }
    }

    // Key: whether the new balance stays within the credit limit; value: the remaining credit
    private Pair<Boolean, Double> checkCustomerBalance() {
        // The credit limit and the ledger sum are both read by customer id.
        double sumOfBalance = 0.0;
        double creditLimit = 0.0;
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);
        int customerId = sql.getEntityId("tbl_customer", "name =" + sql.getPString(txtCustomerName));

        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT credit_limit FROM tbl_customer WHERE id = " + customerId);
            if (rs.next()) {
                creditLimit = rs.getDouble("credit_limit");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT sum(amount) amt FROM tbl_customer_ledger WHERE customer_id = "
                    + customerId);
            if (rs.next()) {
                sumOfBalance = rs.getDouble("amt");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        // A limit of 0 or less means no limit. Example: limit 5000, ledger sum 4000 and balance
        // 1500 give 5500 > 5000, so the save is refused and 1000 is reported as still available.
        boolean isCreditLimit = !(creditLimit > 0) || !(rv.getValueDouble(txtTotalBalance) + sumOfBalance > creditLimit);
        return new Pair<>(isCreditLimit, (creditLimit - sumOfBalance));
    }


    /**
     * Shared handler of Save and Save and Print. With cash change on, the first click only opens
     * the dialog, whose confirm re-fires the button with isCashChangedOpened set. After that,
     * required fields, expiry, FBR credentials, the balance without a customer, the bank and the
     * customer are checked in turn before the matching save path runs.
     */
    private void savePrintInvoice(Event event, boolean printStatus) {
        if (chkEnableCashChange.isSelected() && !isCashChangedOpened) {
            showCashChange(event, printStatus);
        } else {
            ReturnValue retVal = new ReturnValue();
            if (isNotFieldsEmpty() && compareExpiryDate(event)) {
                if (!fbrInvoiceHandler.validateFBRCredentials())
                    return;

                // Without a customer the balance must be zero. updatePaidAmountOnPayableChange
                // normally ensures this by copying payable into paid.
                if (txtCustomerName.getText().isEmpty() && retVal.getValueDouble(txtTotalBalance) != 0)
                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("save_invoice_is_zero"));
                else if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("bank")) && !isBankIsExit())
                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("bank_not_exit"));
                else if (txtCustomerName.getText().isEmpty())
                    saveWhenCustomerIsEmpty(printStatus);
                else if (isCustomerIsExit())
                    saveWhenCustomerNotEmpty(printStatus);
                else
                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("customer_not_exit"));
            }
        }
    }

    /**
     * Opens CashOnChange over the form with payable copied in. Only the button that matches the
     * action that opened it stays managed. The dialog's handlers store the paid amount and re-fire
     * the original button.
     */
    private void showCashChange(Event event, boolean isPrint) {
        ReturnValue rv = new ReturnValue();
        paneForCustomer.setVisible(true);
        CashOnChange cashOnChange = new CashOnChange(model);
        view.getChildren().add(cashOnChange.getView());
        cashOnChange.root = view;
        cashOnChange.pane = paneForCustomer;
        cashOnChange.view.setStyle("-fx-background-color:transparent");
        cashOnChange.txtPayable.setText(txtPayable.getText());
        if (isPrint)
            cashOnChange.btnSave.setManaged(false);
        else
            cashOnChange.btnSaveAndPrint.setManaged(false);

        cashOnChange.btnSave.setOnAction((ActionEvent event1) -> handleCashSave(cashOnChange, rv, event1));
        cashOnChange.btnSaveAndPrint.setOnAction((ActionEvent event1) -> handleCashSaveAndPrint(cashOnChange, rv, event1));
        cashOnChange.btnClose.setOnAction((ActionEvent event1) -> handleCashClose(cashOnChange, event1));
    }

    /**
     * Runs only when the expiry_status setting is ON. It lists each row whose stock record for its
     * batch has a past expiry date and asks for confirmation. It returns true when nothing is
     * expired, when the setting is off, or when the setting query fails.
     */
    private boolean compareExpiryDate(Event event) {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_setting WHERE expiry_status = 'ON'");
            if (rs.next()) {
                SQL sql = new SQL(model);
                StringBuilder msg = new StringBuilder();
                int num = 0;

                ObservableList<MemorizedInvoiceModel> items;
                items = tblInvoice.getSelectionModel().getTableView().getItems();
                int rows = tblInvoice.getItems().size();
                for (int j = 0; j < rows; j++) {
                    MemorizedInvoiceModel model = items.get(j);
                    try (Connection con1 = dbCon.getConnection()) {
                        ResultSet resultSet = dbCon.csExecuteQuery(con1,
                                "SELECT * FROM tbl_stock WHERE product_id = " + model.getProductId()
                                        + " AND batch_no = " + sql.getPString(model.getClmBatchNo()) + " and batch_no != ''");
                        if (resultSet.next()) {
                            if (resultSet.getDate("expiry_date") != null) {
                                if (resultSet.getDate("expiry_date").toLocalDate().isBefore(LocalDate.now())) {
                                    num++;
                                    msg.append(num).append(". Product you entered \"").append(model.getClmProduct().getText())
                                            .append("\" is expired. Would you like to continue?").append("\n");
                                }
                            }
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }
                if (!(msg.length() <= 0)) {
                    return alerts.showConfirmationAlert(hTrans.trans("a_title_error_save"), msg.toString(), event::consume);
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return true;
    }

    /**
     * Final stock check before saving. For each row, (qty + bonus) × size in base units must not
     * exceed the stock of its batch. Example: qty 2, bonus 1 and size 12 need 36 units; with 30 in
     * stock the row is listed and saving stops.
     */
    private boolean checkProductWiseQty() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        ReturnValue retVal = new ReturnValue();
        int num = 0;
        StringBuilder msg = new StringBuilder();
        ObservableList<MemorizedInvoiceModel> items;
        items = tblInvoice.getSelectionModel().getTableView().getItems();
        int rows = tblInvoice.getItems().size();
        for (int j = 0; j < rows; j++) {
            MemorizedInvoiceModel model = items.get(j);
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(quantity) AS qty FROM tbl_stock as s WHERE " +
                        "product_id = '" + model.getProductId() + "'" +
                        " AND batch_no = " + sql.getPString(model.getClmBatchNo().getText()));

                while (rs.next()) {
                    if ((retVal.getValueDouble(model.getClmQty().getText()) + retVal.getValueDouble(model.getClmBonusQty().getText()))
                            * retVal.getValueDouble(model.getClmSize().getText()) > rs.getDouble("qty")) {
                        num++;
                        msg.append(num).append(". ").append("Product \"").append(model.getClmProduct().getText()).append("\" with BatchNo \"").append(model.getClmBatchNo().getText())
                                .append("\" have only available Qty of ").append(formatter.getQtyVal(rs.getDouble("qty")).toPlainString()).append("\n");
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
        if (!msg.toString().equals("")) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_save") + "\n" + " \t\t Low Quantity Available", msg.toString());
            return false;
        } else {
            return true;
        }
    }

    /**
     * Prints the saved invoice. When invoice_report_status is A4 Invoice, a memorized-invoice
     * detail report is built. Any other value sends a receipt through ReceiptBillService when the
     * platform provides one, with header amounts from calculateBalance and lines from
     * getTableList.
     */
    public void createInvoiceBill(int invoiceId, String customerName, String salesman) {
        try (Connection con = dbCon.getConnection()) {
            SQL sql = new SQL(model);
            ResultSet rs;
            rs = dbCon.csExecuteQuery(con, "SELECT invoice_report_status FROM tbl_setting WHERE " +
                    "invoice_report_status IS NOT NULL");
            if (rs.next()) {

                if (rs.getString("invoice_report_status").equals("A4 Invoice")) {
                    int invoice_No_for_Table;
                    LocalDate date;
                    String invoiceNo = String.valueOf(invoiceId);
                    double total_Bill;
                    String salesMan;
                    String invoiceOn;
                    String invoiceType;
                    String customer_Name_for_Model;
                    String customerArea;
                    String description;
                    String memorizedStatus;
                    MemorizedInvoiceDetailModel detailModel = null;

                    String query = "SELECT i.id, i.date, i.invoice_id, i.payable, i.invoice_on, i.invoice_type, s.sales_man AS slaesMan ," +
                            " COALESCE(i.m_status, 'Pending') AS m_status, CASE WHEN c.name IS NULL THEN '' ELSE c.name END AS name, CASE WHEN c.area IS NULL THEN '' ELSE c.area END AS area, c.id AS c_id, i.inv_description FROM tbl_memorize_invoice AS i LEFT JOIN tbl_customer AS c" +
                            " ON i.customer = c.id LEFT JOIN vew_salesman_memorize_invoice" +
                            " AS s ON s.id = i.id WHERE i.invoice_id = " + invoiceId;

                    try (Connection con1 = dbCon.getConnection()) {
                        ResultSet rs1;
                        rs1 = dbCon.csExecuteQuery(con1, query);

                        // The query reads the memorized invoice converted into this invoice;
                        // invoiceNo still comes from the parameter.
                        while (rs1.next()) {

                            invoice_No_for_Table = rs1.getInt("id");
                            date = sql.getDateFormat(rs1, "date");
                            total_Bill = rs1.getDouble("payable");
                            invoiceOn = hTrans.transToUrdu(rs1.getString("invoice_on"));
                            invoiceType = hTrans.transToUrdu(rs1.getString("invoice_type"));
                            salesMan = rs1.getString("slaesMan");
                            customer_Name_for_Model = rs1.getString("name");
                            customerArea = rs1.getString("area");
                            description = rs1.getString("inv_description");
                            memorizedStatus = rs1.getString("m_status");
                            detailModel = new MemorizedInvoiceDetailModel(invoice_No_for_Table, date, invoiceNo, memorizedStatus, invoiceOn, invoiceType, salesMan, customer_Name_for_Model, customerArea, description, total_Bill, null, null, null);
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }

                    MemorizedInvoiceDetailReport detailReport = new MemorizedInvoiceDetailReport(model, detailModel);
                    detailReport.reportGenerate();

                } else {
                    Services.get(ReceiptBillService.class).ifPresent(t -> {
                        // The report lookup is given FBR as its name part when integration is on,
                        // and an empty string otherwise.
                        String fileName = fbrIntegrationStatus ? "FBR" : "";
                        ReturnValue rv = new ReturnValue();
                        Formatter formatter = new Formatter();

                        t.setModel(model);
                        String invoiceNo = String.valueOf(invoiceId);
                        Map<String, Object> parameters = new HashMap<>();
                        // customerMrNo stays 0 when the name is empty or unknown.
                        int customerId = 0;
                        try (Connection con1 = dbCon.getConnection()) {
                            ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT id FROM tbl_customer WHERE name = " + sql.getPString(customerName));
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
                        // The item count, total quantity and total discount parameters are added
                        // only when FBR is off.
                        if (!fbrIntegrationStatus) {
                            double totalQty = 0, totalDiscount = 0;
                            for (InvoiceOverallModel model : list) {
                                totalQty += rv.getValueDouble(model.getClmQty());
                                // A percentage discount is recovered from the discounted line
                                // total: total 900 at 10% gives 900 / 90 * 10 = 100; at 100% the
                                // total is 0, so the discount is the whole price * qty plus its
                                // tax percent; lines without a percentage add the amount discount
                                // instead.
                                if (rv.getValueDouble(model.getClmDiscount()) >= 100)
                                    totalDiscount += rv.getValueDouble(model.getClmPrice()) * rv.getValueDouble(model.getClmQty()) * (100 + rv.getValueDouble(model.getClmTax())) / 100;
                                else if (rv.getValueDouble(model.getClmDiscount()) > 0)
                                    totalDiscount += rv.getValueDouble(model.getClmTotal()) / (100 - rv.getValueDouble(model.getClmDiscount()))
                                            * rv.getValueDouble(model.getClmDiscount());
                                else
                                    totalDiscount += rv.getValueDouble(model.getClmDiscountInAmt());
                            }
                            parameters.put("noOfItem", list.size());
                            parameters.put("totalQty", formatter.getValWithoutDecimal(totalQty).toPlainString());
                            parameters.put("totalDiscount", formatter.getValWithoutDecimal(totalDiscount).toPlainString());
                        }
                        Func fn = new Func(model);
                        String reportName = fn.jasperReport("InvoiceReceipt", fileName);
                        t.invoiceDetail(reportName, parameters, list, invoiceNo);

                    });
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Reads the saved header back and puts the receipt amounts into the parameter map. Discount
     * prints as the stored amount, or as a percentage of total plus charges when no amount was
     * stored. Balance is payable plus the balance before this invoice minus paid.
     */
    private void calculateBalance(Map<String, Object> parameters, int customerId, String invoiceNo) {
        Formatter formatter = new Formatter();
        SQL sql = new SQL(model);
        String date = "";
        double totalAmount = 0;
        double paidAmount = 0;
        double charges = 0;
        double discount = 0;
        double tax = 0;
        double previousBalance = calcPreviousBalance(customerId, invoiceNo);
        double payable = 0;
        double balance = 0;
        String invReceiptNote = "";
        String invDescription = "";
        String fbrInvoiceNo = "";
        try (Connection con = dbCon.getConnection()) {
            String query = "SELECT * "
                    + " FROM tbl_invoice WHERE id=?";
            PreparedStatement ps = con.prepareStatement(query);
            ps.setString(1, invoiceNo);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                date = sql.getDateFormatForReceipt(rs, "date", "inv_time");
                totalAmount = rs.getDouble("total");
                if (chkEnableCashChange.isSelected()) {
                    // The paid field is locked in cash-change mode, so the amount typed in the
                    // cash-change dialog is printed instead.
                    paidAmount = cashChangePaid;
                } else {
                    paidAmount = rs.getDouble("paid");
                }
                charges = rs.getDouble("charges");
                payable = rs.getDouble("payable");
                tax = rs.getDouble("tax");
                double afterCharges = totalAmount + charges;
                if (rs.getDouble("discount") <= 0) {
                    // Example: a total of 1000 plus charges of 50 at 10% prints a discount of 105.
                    discount = (afterCharges * rs.getDouble("discount_in_per") / 100.00);
                } else {
                    discount = rs.getDouble("discount");
                }
                // Example: payable 1045, previous balance 500 and paid 1000 print a balance of
                // 545.
                balance = payable + previousBalance - paidAmount;
                if (rs.getString("inv_receipt_note") != null) {
                    invReceiptNote = rs.getString("inv_receipt_note");
                }
                invDescription = rs.getString("inv_description");
                fbrInvoiceNo = rs.getString("fbr_invoice_no");
            }
            parameters.put("inv_date", date);
            parameters.put("totalAmt", formatter.getValWithoutDecimal(totalAmount).toPlainString());
            parameters.put("pervious_bal", formatter.getValWithoutDecimal(previousBalance).toPlainString());
            parameters.put("tax_or_charges_per", getInvTaxAsSettingReport());
            parameters.put("tax", formatter.getAmtVal(tax).toPlainString());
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
                parameters.put("noteHeading", "Note");
                parameters.put("note", invReceiptNote);
            }
            Func fn = new Func(model);
            fn.jasperReportFBRLogo(fbrIntegrationStatus, parameters, fbrInvoiceNo);
        } catch (SQLException | IOException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Customer's ledger sum before this invoice. When this invoice's ledger entry is found by its
     * description, only entries with smaller ids count; otherwise the whole ledger is summed.
     * Example: entries 10 (+300), 12 (+200) and this invoice's 15 (+400) give 500.
     */
    private double calcPreviousBalance(int customerId, String invoiceId) {
        double totalBalance = 0;
        String ledgerIdCondition = "";
        try (Connection con = dbCon.getConnection()) {
            String qry = "SELECT id FROM tbl_customer_ledger WHERE description = ? "
                    + " OR description = ?";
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

    /**
     * Line items for the receipt, read back from tbl_invoice_detail. The INNER JOINs drop any line
     * whose product or unit row is missing. Every value is formatted as text for the report.
     */
    private List<InvoiceOverallModel> getTableList(String invoiceNo) {

        List<InvoiceOverallModel> list = new ArrayList<>();
        Formatter formatter = new Formatter();
        String query
                = "SELECT p.p_name, i.qty, i.bonus_qty, i.price, i.tax, i.discount, i.discount_in_amt, i.amt, u.category_name"
                + " FROM tbl_invoice_detail AS i"
                + " INNER JOIN tbl_product AS p ON i.product_id = p.id"
                + " INNER JOIN tbl_uom as u on i.uom = u.id"
                + " WHERE i.invoice_id = ? ";

        try (Connection con = dbCon.getConnection()) {
            PreparedStatement ps = con.prepareStatement(query);
            ps.setString(1, invoiceNo);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                String productName = rs.getString("p_name");
                String categoryName = rs.getString("category_name");
                double qty = rs.getDouble("qty");
                double bonusQty = rs.getDouble("bonus_qty");
                double price = rs.getDouble("price");
                double discount = rs.getDouble("discount");
                double discountInAmt = rs.getDouble("discount_in_amt");
                double tax = rs.getDouble("tax");
                double amt = rs.getDouble("amt");

                InvoiceOverallModel product_Wise_invoice = new InvoiceOverallModel(productName, categoryName, null, formatter.getQtyVal(qty).toPlainString(), formatter.getQtyVal(bonusQty).toPlainString(), formatter.getAmtVal(price).toPlainString(), formatter.getAmtVal(tax).toPlainString(), formatter.getAmtVal(discount).toPlainString(), formatter.getAmtVal(discountInAmt).toPlainString(), formatter.getAmtVal(amt).toPlainString());
                list.add(product_Wise_invoice);
            }
            rs.close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * Update button. It writes the form back into the memorized invoice instead of creating a
     * sale, and runs only the expiry check, not the stock, customer or required-field checks. Cash
     * mode updates without the bank columns; bank mode first requires the bank name to exist.
     */
    private void saveMemorizeInvoice(Event event) {
        // The discard flag is cleared before any check, so it stays off even when the update is
        // later refused.
        model.setShowDiscardAlert(false);
        if (!compareExpiryDate(event)) {
            return;
        }
        SQL sql = new SQL(model);
        String salesManID = null;
        String salesMan = null;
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
        try {
            if (cboInvoiceOn.getSelectionModel().getSelectedItem().equals(hTrans.trans("cash"))) {
                int customerId = sql.getEntityId("tbl_customer", "name =" + sql.getPString(txtCustomerName));
                ReturnValue retVal = new ReturnValue();
                // memorizeInvId is concatenated into the SQL text, and every other value is bound.
                // Empty amount fields are stored as NULL.
                PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_memorize_invoice SET date=?, customer=?, sales_man=?, sales_man_id=?, paid=?, balance=?, total=?, items=?, charges=?, discount=?, discount_in_per=?, payable=?, invoice_type=?, invoice_on=?, inv_note=?, inv_note_status=?, description=?, inv_receipt_note=?, tax=?, inv_description=? WHERE id = " + memorizeInvId);
                ObservableList<MemorizedInvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
                int row_Count = sel.size();

                ps.setString(1, dpkDate.getValue().toString());
                ps.setString(2, String.valueOf(customerId));
                ps.setString(3, salesMan);
                ps.setString(4, salesManID);

                if (txtPaidAmount.getText().isEmpty()) {
                    ps.setNull(5, 0);
                } else {
                    ps.setDouble(5, retVal.getValueDouble(txtPaidAmount));
                }
                if (txtTotalBalance.getText().isEmpty()) {
                    ps.setNull(6, 0);
                } else {
                    ps.setDouble(6, retVal.getValueDouble(txtTotalBalance));
                }
                if (txtTotalAmount.getText().isEmpty()) {
                    ps.setNull(7, 0);
                } else {
                    ps.setDouble(7, retVal.getValueDouble(txtTotalAmount));
                }
                ps.setString(8, String.valueOf(row_Count));
                if (txtCharges.getText().isEmpty()) {
                    ps.setNull(9, 0);
                } else {
                    ps.setDouble(9, retVal.getValueDouble(txtCharges));
                }
                if (txtDiscount.getText().isEmpty()) {
                    ps.setNull(10, 0);
                } else {
                    ps.setDouble(10, retVal.getValueDouble(txtDiscount));
                }
                if (txtDiscountInPercentage.getText().isEmpty()) {
                    ps.setNull(11, 0);
                } else {
                    ps.setDouble(11, retVal.getValueDouble(txtDiscountInPercentage));
                }
                if (txtPayable.getText().isEmpty()) {
                    ps.setNull(12, 0);
                } else {
                    ps.setDouble(12, retVal.getValueDouble(txtPayable));
                }
                ps.setString(13, hTrans.transToEng(retVal.getValInString(cboInvoiceType.getSelectionModel().getSelectedItem())));
                ps.setString(14, hTrans.transToEng(retVal.getValInString(cboInvoiceOn.getSelectionModel().getSelectedItem())));
                if (cbxPrintNote.isSelected()) {
                    ps.setString(15, "");
                    try (Connection con1 = dbCon.getConnection()) {
                        ResultSet rs = dbCon.csExecuteQuery(con1, "SELECT inv_note FROM tbl_setting");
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
                // In cash mode the bank description field is still written to the description
                // column.
                ps.setString(17, txtBankDescription.getText());
                try (Connection con1 = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con1, "SELECT inv_receipt_note FROM tbl_setting");
                    if (rs.next()) {
                        ps.setString(18, rs.getString("inv_receipt_note"));
                    } else {
                        ps.setString(18, "");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }
                if (txtTax.getText().isEmpty()) {
                    ps.setNull(19, 0);
                } else {
                    ps.setDouble(19, retVal.getValueDouble(txtTax));
                }

                ps.setString(20, txtDescription.getText());

                ps.executeUpdate();
                ps.getConnection().close();
                // The detail rows are replaced only after the header update has run. An exception
                // before this point skips the replacement.
                saveMemorizeInvoiceDetails();
                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("update_msg"));
                clearFields(false);
                root.getChildren().remove(view);
                pane.setVisible(false);
                model.getBtnRefresh().fire();
            } else {
                try (Connection con = dbCon.getConnection()) {
                    // Bank mode needs an existing bank with the typed name. Otherwise nothing is
                    // written and an error is shown.
                    ResultSet rs2 = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_bank WHERE bank_name=" + sql.getPString(txtBank));
                    if (rs2.next()) {
                        int customerId = sql.getEntityId("tbl_customer", "name =" + sql.getPString(txtCustomerName));
                        ReturnValue retVal = new ReturnValue();
                        PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_memorize_invoice SET date=?, customer=?, sales_man=?, sales_man_id=?, paid=?, balance=?, total=?, items=?, charges=?, discount=?, discount_in_per=?, payable=?, invoice_type=?, invoice_on=?, inv_note=?, inv_note_status=?, bank_name=?, slip_no=?, description=?, inv_receipt_note=?, tax=?, inv_description=? WHERE id = " + memorizeInvId);
                        ObservableList<MemorizedInvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
                        int rowCount = sel.size();

                        ps.setString(1, dpkDate.getValue().toString());
                        ps.setString(2, String.valueOf(customerId));
                        ps.setString(3, salesMan);
                        ps.setString(4, salesManID);

                        if (txtPaidAmount.getText().isEmpty()) {
                            ps.setNull(5, 0);
                        } else {
                            ps.setDouble(5, retVal.getValueDouble(txtPaidAmount));
                        }
                        if (txtTotalBalance.getText().isEmpty()) {
                            ps.setNull(6, 0);
                        } else {
                            ps.setDouble(6, retVal.getValueDouble(txtTotalBalance));
                        }
                        if (txtTotalAmount.getText().isEmpty()) {
                            ps.setNull(7, 0);
                        } else {
                            ps.setDouble(7, retVal.getValueDouble(txtTotalAmount));
                        }
                        ps.setString(8, String.valueOf(rowCount));
                        if (txtCharges.getText().isEmpty()) {
                            ps.setNull(9, 0);
                        } else {
                            ps.setDouble(9, retVal.getValueDouble(txtCharges));
                        }
                        if (txtDiscount.getText().isEmpty()) {
                            ps.setNull(10, 0);
                        } else {
                            ps.setDouble(10, retVal.getValueDouble(txtDiscount));
                        }
                        if (txtDiscountInPercentage.getText().isEmpty()) {
                            ps.setNull(11, 0);
                        } else {
                            ps.setDouble(11, retVal.getValueDouble(txtDiscountInPercentage));
                        }
                        if (txtPayable.getText().isEmpty()) {
                            ps.setNull(12, 0);
                        } else {
                            ps.setDouble(12, retVal.getValueDouble(txtPayable));
                        }
                        ps.setString(13, hTrans.transToEng(retVal.getValInString(cboInvoiceType.getSelectionModel().getSelectedItem())));
                        ps.setString(14, hTrans.transToEng(retVal.getValInString(cboInvoiceOn.getSelectionModel().getSelectedItem())));
                        if (cbxPrintNote.isSelected()) {
                            ps.setString(15, "");
                            try (Connection con1 = dbCon.getConnection()) {
                                ResultSet rs = dbCon.csExecuteQuery(con1, "SELECT inv_note FROM tbl_setting");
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
                        ps.setString(19, txtBankDescription.getText());
                        try (Connection con1 = dbCon.getConnection()) {
                            ResultSet rs = dbCon.csExecuteQuery(con1, "SELECT inv_receipt_note FROM tbl_setting");
                            if (rs.next()) {
                                ps.setString(20, rs.getString("inv_receipt_note"));
                            } else {
                                ps.setString(20, "");
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                        if (txtTax.getText().isEmpty()) {
                            ps.setNull(21, 0);
                        } else {
                            ps.setDouble(21, retVal.getValueDouble(txtTax));
                        }

                        ps.setString(22, txtDescription.getText());

                        ps.executeUpdate();
                        ps.getConnection().close();
                        saveMemorizeInvoiceDetails();
                        alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                        clearFields(false);
                        root.getChildren().remove(view);
                        pane.setVisible(false);
                        model.getBtnRefresh().fire();
                    } else {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("bank_not_exit"));
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void saveMemorizeInvoiceDetails() {
        try {
            SQL sql = new SQL(model);
            ReturnValue retVal = new ReturnValue();
            // Replace all detail lines of the memorized invoice with the table's current rows
            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_memorize_invoice_detail WHERE invoice_id = " + memorizeInvId);
            ps.executeUpdate();
            ps.getConnection().close();
            // Same column mapping as saveInvoiceDetails, except that no purchase price is stored.
            // Removed rows disappear from the stored detail because the old lines were deleted
            // first.
            PreparedStatement ps1 = dbCon.prepareStatement("INSERT INTO tbl_memorize_invoice_detail (invoice_id, p_id, qty, bonus_qty, price, amt, batch_no, tax, discount, discount_in_amt, uom, packing, mrp) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)");
            ObservableList<MemorizedInvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            int count = sel.size();
            for (int i = 0; i < count; i++) {
                MemorizedInvoiceModel model = sel.get(i);
                int uomId = sql.getEntityId("tbl_uom", " category_name = " + sql.getPString(model.getClmUom().getSelectionModel().getSelectedItem()));
                ps1.setInt(1, memorizeInvId);
                ps1.setInt(2, model.getProductId());
                ps1.setDouble(3, retVal.getValueDouble(model.getClmQty()));
                ps1.setDouble(4, retVal.getValueDouble(model.getClmBonusQty()));
                ps1.setDouble(5, retVal.getValueDouble(model.getClmPrice()));
                ps1.setDouble(6, retVal.getValueDouble(model.getClmTotal().getText()));
                ps1.setString(7, model.getClmBatchNo().getText());
                ps1.setDouble(8, retVal.getValueDouble(model.getClmTax().getText()));
                if (retVal.getValueDouble(model.getClmDiscount()) > 0) {
                    ps1.setDouble(9, retVal.getValueDouble(model.getClmDiscount()));
                } else {
                    ps1.setNull(9, 0);
                }
                if (retVal.getValueDouble(model.getClmDiscountInRs()) > 0) {
                    ps1.setDouble(10, retVal.getValueDouble(model.getClmDiscountInRs().getText()));
                } else {
                    ps1.setNull(10, 0);
                }
                ps1.setString(11, String.valueOf(uomId));
                ps1.setInt(12, retVal.getValueInt(model.getClmSize()));
                ps1.setDouble(13, retVal.getValueDouble(model.getLblMrpPrice()));
                ps1.addBatch();
            }
            ps1.executeBatch();
            ps1.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * When salesman_setting requires the user's full name, the field is filled with it and locked.
     * A null full name becomes an empty string.
     */
    private void getSalesmanName() {
        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT salesman_setting FROM tbl_setting WHERE salesman_setting = " + sql.getPString("Mandatory (User's Full Name)"));
            if (rs.next()) {
                txtSalesMan.setDisable(true);
                txtSalesMan.setText((model.getFullName() == null) ? "" : model.getFullName());
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * isAvgPurPrice becomes true only when the setting row holds that exact value. On a query
     * error it keeps its previous value.
     */
    private void getPurPriceInInvoiceSetting() {

        try (Connection con = dbCon.getConnection()) {

            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_setting WHERE pur_price_status = 'Avg Purchase Price'");
            isAvgPurPrice = rs.next();

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    // Builds the FBR invoice from the table rows, sends it and stores the returned FBR invoice number
    private boolean sendFBRData(Time invTime, int customerId) {

        // Buyer details come from the customer row and seller details from the tbl_expire_project
        // row. Fields stay empty or null when those rows are missing.
        ReturnValue rv = new ReturnValue();

        String reason = "";
        String cnic = "";
        String phone = "";
        String buyerProvince = "";
        String buyerAddress = "";
        String buyerRegistrationType = "";

        try (Connection con = dbCon.getConnection()) {

            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT cnic, phone, address, province, reg_status FROM tbl_customer WHERE id = " + customerId);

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

        try (Connection con1 = dbCon.getConnection()) {

            ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT business_reg, business_name, province, address FROM tbl_expire_project");

            if (rs1.next()) {

                sellerNTNCNIC = rs1.getString("business_reg");
                sellerBusinessName = rs1.getString("business_name");
                sellerProvince = rs1.getString("province");
                sellerAddress = rs1.getString("address");
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        double totalSalePrice = 0;
        double totalTax = 0;

        ObservableList<MemorizedInvoiceModel> invoiceModels = tblInvoice.getItems();

        for (MemorizedInvoiceModel model : invoiceModels) {

            // Header totals: the sale value is the sum of price × qty, and the tax is the sum of
            // price × qty × tax%. For example, 3 at 100 with 10% tax adds 300 and 30.
            totalSalePrice += (rv.getValueDouble(model.getClmPrice()) * rv.getValueDouble(model.getClmQty()));
            totalTax += (((rv.getValueDouble(model.getClmPrice()) * rv.getValueDouble(model.getClmQty())) / 100) * rv.getValueDouble(model.getClmTax()));
        }

        double totalDiscount;

        // A percentage discount is turned into an amount on the total before charges, so 10% of
        // 1000 is 100. Otherwise the amount field is used.
        if (rv.getValueDouble(txtDiscountInPercentage) > 0) {

            totalDiscount = (rv.getValueDouble(txtTotalAmount) / 100 * rv.getValueDouble(txtDiscountInPercentage));
        } else {

            totalDiscount = rv.getValueDouble(txtDiscount);
        }

        // Payable with the invoice-level tax percent removed: payable 1100 at 10% gives 1100 / 110
        // × 100 = 1000. The model receives payable minus this figure, here 100, together with
        // payable itself.
        double furtherTax = (rv.getValueDouble(txtPayable) / (100 + rv.getValueDouble(txtTax))) * 100;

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

        for (MemorizedInvoiceModel model : invoiceModels) {

            double retailPrice;

            // For 3rd Schedule Goods the retail price is the tax-free MRP times the quantity: qty
            // 2, MRP 118 and tax 18% give 2 × 100 = 200, and a tax of 36. Other sale types send a
            // retail price of 0 and tax on price × qty.
            if ("3rd Schedule Goods".equalsIgnoreCase(model.getSaleType())) {

                retailPrice = rv.getValueDouble(model.getClmQty()) * (rv.getValueDouble(model.getLblMrpPrice()) / (1 + (rv.getValueDouble(model.getClmTax()) / 100)));
            } else {

                retailPrice = 0;
            }

            double taxCharged;

            if ("3rd Schedule Goods".equalsIgnoreCase(model.getSaleType())) {

                taxCharged = (retailPrice * rv.getValueDouble(model.getClmTax()) / 100);
            } else {

                taxCharged = (((rv.getValueDouble(model.getClmPrice()) * rv.getValueDouble(model.getClmQty())) / 100) * rv.getValueDouble(model.getClmTax()));
            }

            double saleValue;

            // The sale value is qty × price for every sale type.
            if (("3rd Schedule Goods".equals(model.getSaleType()))) {

                saleValue = rv.getValueDouble(model.getClmQty()) * rv.getValueDouble(model.getClmPrice());
            } else {

                saleValue = rv.getValueDouble(model.getClmQty()) * rv.getValueDouble(model.getClmPrice());
            }

            double totalValues;

            // 3rd Schedule lines report sale value plus the extracted tax. Other lines report the
            // row total shown in the table.
            if (("3rd Schedule Goods".equals(model.getSaleType()))) {

                totalValues = (saleValue + taxCharged);
            } else {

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
                    0,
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

        // A false result makes saveInvoice stop before anything is written locally.
        boolean isSent = fbrInvoiceHandler.sendFBRData();

        if (isSent) {

            // The FBR number is written in a later FX run, because the tbl_invoice row with this
            // id is inserted only after this method returns. It relies on the id computed in
            // saveInvoice being the id the row actually gets.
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

    /**
     * Restores the search type and the cash-change checkbox from the stored invoice XML settings.
     * An unrecognised search type falls back to product name with barcode, and a missing one
     * leaves the combo unselected.
     */
    private void readSetting() {

        XMLSettingModel xmlSettingModel = new XMLSettingModel();
        xmlSettingManager.readInvoiceSettings(xmlSettingModel);

        String barcodeValue = xmlSettingModel.getInvBarcode();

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
        // A missing value parses as false, so cash change stays off.
        chkEnableCashChange.setSelected(Boolean.parseBoolean(enableCashChange));
    }

    /**
     * Prompt for the invoice tax field: the inv_tax_as setting when present, otherwise the
     * tax-in-percent label.
     */
    private String getInvTaxAsSetting() {

        try (Connection con = dbCon.getConnection()) {

            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT inv_tax_as FROM tbl_setting WHERE inv_tax_as IS NOT NULL");

            if (rs.next()) {

                return rs.getString("inv_tax_as");
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return hTrans.trans("tax_in_per");
    }

    private String getInvTaxAsSettingReport() {

        try (Connection con = dbCon.getConnection()) {

            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT inv_tax_as FROM tbl_setting WHERE inv_tax_as IS NOT NULL");

            if (rs.next()) {

                String invTaxAs = rs.getString("inv_tax_as");

                // shorter label for the report
                if (invTaxAs.equals("Service Charges (%)")) {
                    invTaxAs = "Charges(%)";
                }

                return invTaxAs;

            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return hTrans.trans("tax_in_per");
    }

    /**
     * Closes the cash-change overlay and clears isCashChangedOpened, so the next save opens the
     * dialog again. The form's button shortcuts are registered again.
     */
    private void handleCashClose(CashOnChange cashOnChange, javafx.event.ActionEvent event1) {

        paneForCustomer.setVisible(false);
        view.getChildren().remove(cashOnChange.getView());
        isCashChangedOpened = false;

        hView.buttonShortcut(btnSave, btnUpdate, btnSaveAndPrint, null, btnDiscard, null);
    }

    /**
     * If the dialog is complete, stores its paid amount, sets the flag, re-fires Save and Print,
     * which now saves directly, and then closes the dialog. An incomplete dialog only refocuses
     * its paid field.
     */
    private void handleCashSaveAndPrint(CashOnChange cashOnChange, ReturnValue rv, javafx.event.ActionEvent event1) {

        if (cashOnChange.isNotFieldsEmpty()) {

            cashChangePaid = rv.getValueDouble(cashOnChange.txtPaidAmount);
            isCashChangedOpened = true;

            btnSaveAndPrint.fire();
            cashOnChange.btnClose.fire();
        } else {
            cashOnChange.txtPaidAmount.requestFocus();
        }
    }

    /**
     * Same as the Save and Print handler, but re-fires Save, so nothing is printed.
     */
    private void handleCashSave(CashOnChange cashOnChange, ReturnValue rv, javafx.event.ActionEvent event1) {

        if (cashOnChange.isNotFieldsEmpty()) {

            cashChangePaid = rv.getValueDouble(cashOnChange.txtPaidAmount);
            isCashChangedOpened = true;

            btnSave.fire();
            cashOnChange.btnClose.fire();
        } else {
            cashOnChange.txtPaidAmount.requestFocus();
        }
    }

    /**
     * Reset button: a full clear, including type, mode and salesman.
     */
    private void clearFieldsAction(javafx.event.ActionEvent event) {
        clearFields(true);
    }

    private void saveInvoiceAction(javafx.event.ActionEvent event) {
        // This and the Save & Print handler share savePrintInvoice and differ only in the boolean
        // passed.
        savePrintInvoice(event, false);
    }

    /**
     * Persists the checkbox. While it is on, the customer is cleared and both the customer and
     * paid fields are locked; paid is still filled from payable by its listener, and the receipt
     * prints the dialog's amount instead.
     */
    private void cashChangeToggled(ObservableValue observable, Boolean oldValue, Boolean newValue) {

        XMLSettingModel xmlSettingModel = new XMLSettingModel();
        xmlSettingModel.setEnableCashChange(String.valueOf(chkEnableCashChange.isSelected()));
        xmlSettingManager.storeInvoiceSettings(xmlSettingModel);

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
     * Persists the search type and adapts txtBarcode. Plain barcode and batch modes drop the
     * product suggestion popup; product-name mode rebuilds it.
     */
    private void barcodeTypeChanged(ObservableValue observable, String oldValue, String newValue) {

        XMLSettingModel xmlSettingModel = new XMLSettingModel();
        xmlSettingModel.setInvBarcode(newValue);
        xmlSettingManager.storeInvoiceSettings(xmlSettingModel);

        if (hTrans.trans("barcode").equals(newValue)) {

            if (productAutoList != null) {
                productAutoList.getSuggestions().clear();
                productAutoList = null;
            }

            txtBarcode.setPromptText(hTrans.trans("barcode"));
        } else if (hTrans.trans("batch_no").equals(newValue)) {

            if (productAutoList != null) {
                productAutoList.getSuggestions().clear();
                productAutoList = null;
            }

            txtBarcode.setPromptText(hTrans.trans("batch_no"));
        } else {

            txtBarcode.setPromptText(hTrans.trans("barcode_product_name"));
            productAndBarcodeAutofill();
        }
    }

    /**
     * Save and Print: the same checks and save as Save, followed by printing.
     */
    private void saveAndPrintAction(javafx.event.ActionEvent event) {
        savePrintInvoice(event, true);
    }

    // Reprices every invoice row for the selected invoice type
    private void invoiceTypeChanged(SQL sql, Formatter formatter, ReturnValue rv, ObservableValue observable, String oldValue, String newValue) {

        // Prices come from the row's batch entry in tbl_price_list multiplied by size, or from the
        // product's newest stock-linked price when the batch has none. MRP is left as it is. Each
        // price change fires the row's listeners. Example: whole_sale_price 9 at size 12 gives
        // 108.
        if (!tblInvoice.getItems().isEmpty()) {

            ObservableList<MemorizedInvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            int count = sel.size();

            for (int i = 0; i < count; i++) {

                MemorizedInvoiceModel model = sel.get(i);

                try (Connection con = dbCon.getConnection()) {

                    PreparedStatement ps4 = con.prepareStatement("SELECT p.purchase_price,p.sales_price,p.whole_sale_price,p.comment FROM tbl_price_list as p where p_id = ? AND batch_no = ?");
                    ps4.setString(1, String.valueOf(model.getProductId()));
                    ps4.setString(2, model.getClmBatchNo().getText());
                    ResultSet rs4 = ps4.executeQuery();
                    if (rs4.next()) {

                        if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("retail"))) {
                            model.getClmPrice().setText(formatter.getAmtVal(rs4.getDouble("sales_price") * rv.getValueDouble(model.getClmSize().getText())).toPlainString());
                        } else if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("comment"))) {
                            model.getClmPrice().setText(formatter.getAmtVal(rs4.getDouble("comment") * rv.getValueDouble(model.getClmSize())).toPlainString());
                        } else {
                            model.getClmPrice().setText(formatter.getAmtVal(rs4.getDouble("whole_sale_price") * rv.getValueDouble(model.getClmSize().getText())).toPlainString());
                        }
                        model.getLblComment().setText(formatter.getAmtVal(rs4.getDouble("comment") * rv.getValueDouble(model.getClmSize())).toPlainString());

                    } else {
                        // no price for this batch: fall back to the latest stock entry's price
                        try (Connection con1 = dbCon.getConnection()) {

                            PreparedStatement ps5 = con1.prepareStatement("SELECT pl.sales_price, pl.whole_sale_price, pl.comment FROM tbl_stock as s LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id WHERE product_id = ? AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                            ps5.setString(1, String.valueOf(model.getProductId()));
                            ResultSet rs5 = ps5.executeQuery();

                            if (rs5.next()) {
                                if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("retail"))) {
                                    model.getClmPrice().setText(formatter.getAmtVal(rs5.getDouble("sales_price") * rv.getValueDouble(model.getClmSize().getText())).toPlainString());
                                } else if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("comment"))) {
                                    model.getClmPrice().setText(formatter.getAmtVal(rs5.getDouble("comment") * rv.getValueDouble(model.getClmSize())).toPlainString());
                                } else {
                                    model.getClmPrice().setText(formatter.getAmtVal(rs5.getDouble("whole_sale_price") * rv.getValueDouble(model.getClmSize().getText())).toPlainString());
                                }
                                model.getLblComment().setText(formatter.getAmtVal(rs5.getDouble("comment") * rv.getValueDouble(model.getClmSize())).toPlainString());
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

    /**
     * Shows CustomerInsert over the form with the backdrop and hands it txtCustomerName. Closing
     * it reloads the customer list and the current balance.
     */
    private void openCustomerAction(SQL sql, Formatter formatter, javafx.event.ActionEvent event) {

        paneForCustomer.setVisible(true);
        CustomerInsert customer = new CustomerInsert(model);
        view.getChildren().add(customer.getView());
        customer.root = view;
        customer.pane = paneForCustomer;
        customer.statusForm = true;
        customer.view.setStyle("-fx-background-color:transparent");
        customer.hbxRight.setVisible(true);
        customer.btnClose.setVisible(true);
        customer.txtInvoiceCustomerName = txtCustomerName;
        customer.btnClose.setOnAction(e -> closeCustomerAction(customer, sql, formatter, e));
    }

    /**
     * customerRecord runs again so a customer created in the dialog appears in the suggestions.
     */
    private void closeCustomerAction(CustomerInsert customer, SQL sql, Formatter formatter, javafx.event.ActionEvent event1) {

        paneForCustomer.setVisible(false);
        view.getChildren().remove(customer.getView());

        customerRecord();

        hView.buttonShortcut(btnSave, btnUpdate, btnSaveAndPrint, null, btnDiscard, null);

        try (Connection con1 = dbCon.getConnection()) {

            PreparedStatement ps1 = con1.prepareStatement("SELECT SUM(cl.amount) AS amount FROM tbl_customer AS c LEFT JOIN tbl_customer_ledger AS cl ON c.id = cl.customer_id WHERE c.name = ?");
            ps1.setString(1, txtCustomerName.getText());
            ResultSet rs1 = ps1.executeQuery();
            if (rs1.next()) {
                txtCustomerCurrentBal.setText(formatter.getAmtVal(rs1.getDouble("amount")).toPlainString());
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Shows the alternate product picker. Double click, Enter or Select each feed the chosen
     * barcodes into txtBarcode; Cancel closes it.
     */
    private void openAltProductAction(javafx.event.ActionEvent event) {

        paneForCustomer.setVisible(true);
        AltProductSelect altProductSelect = new AltProductSelect(model);
        view.getChildren().add(altProductSelect.getView());
        altProductSelect.root = view;
        altProductSelect.pane = paneForCustomer;
        altProductSelect.getView().setStyle("-fx-background-color:transparent");
        altProductSelect.lblHeader.setText(hTrans.trans("select_alt_product"));

        Platform.runLater(() -> altProductSelect.txtSearchByProductName.requestFocus());

        altProductSelect.tblAltProductDetails.setOnMouseClicked(e -> handleAltProductMouseClicked(altProductSelect, e));

        altProductSelect.tblAltProductDetails.setOnKeyPressed(e -> handleAltProductKeyPressed(altProductSelect, e));

        altProductSelect.btnSelect.setOnAction(e -> handleAltProductConfirm(altProductSelect, e));

        altProductSelect.btnCancel.setOnAction(e -> closeAltProductAction(altProductSelect, e));
    }

    private void closeAltProductAction(AltProductSelect altProductSelect, javafx.event.ActionEvent event1) {

        paneForCustomer.setVisible(false);
        view.getChildren().remove(altProductSelect.getView());

        hView.buttonShortcut(btnSave, btnUpdate, btnSaveAndPrint, null, btnDiscard, null);
    }

	/**
	 * For each selected alternative, puts its barcode in txtBarcode and fires a synthetic Enter
	 * key press there, so the barcode field's own Enter handling adds the product. The dialog
	 * closes once an alternative with stock has been sent.
	 */
	private void handleAltProductConfirm(AltProductSelect altProductSelect, ActionEvent event) {

		ObservableList<AltProductModel> list = altProductSelect.tblAltProductDetails.getSelectionModel()
				.getSelectedItems();
		for (AltProductModel model : list) {
			txtBarcode.setText(model.getBarcode());
			txtBarcode.fireEvent(new KeyEvent(
					KeyEvent.KEY_PRESSED,
					KeyCode.ENTER.toString(),
					KeyCode.ENTER.toString(),
					KeyCode.ENTER,
					false,
					false,
					false,
					false));

			if (model.getAvailQuantity() > 0) {
				altProductSelect.btnCancel.fire();
			}
		}

	}

	/**
	 * Enter in the list does the same as the Select button.
	 */
	private void handleAltProductKeyPressed(AltProductSelect altProductSelect, KeyEvent event) {
		if (event.getCode() == KeyCode.ENTER) {
			ObservableList<AltProductModel> selectedItems = altProductSelect.tblAltProductDetails.getSelectionModel()
					.getSelectedItems();

			for (AltProductModel model : selectedItems) {
				txtBarcode.setText(model.getBarcode());
				txtBarcode.fireEvent(new KeyEvent(
						KeyEvent.KEY_PRESSED,
						KeyCode.ENTER.toString(),
						KeyCode.ENTER.toString(),
						KeyCode.ENTER,
						false,
						false,
						false,
						false));

				if (model.getAvailQuantity() > 0) {
					altProductSelect.btnCancel.fire();
				}
			}
		}
	}

	/**
	 * A double click in the list does the same as the Select button. A single click only selects.
	 */
	private void handleAltProductMouseClicked(AltProductSelect altProductSelect, MouseEvent event) {
		if (event.getClickCount() == 2) {
			ObservableList<AltProductModel> list = altProductSelect.tblAltProductDetails.getSelectionModel()
					.getSelectedItems();

			for (AltProductModel model : list) {
				txtBarcode.setText(model.getBarcode());
				txtBarcode.fireEvent(new KeyEvent(
						KeyEvent.KEY_PRESSED,
						KeyCode.ENTER.toString(),
						KeyCode.ENTER.toString(),
						KeyCode.ENTER,
						false,
						false,
						false,
						false));

				if (model.getAvailQuantity() > 0) {
					altProductSelect.btnCancel.fire();
				}
			}
		}
	}

	/**
	 * Balance = payable − paid. For example, payable 1045 and paid 1000 give 45.
	 */
	private void updateTotalBalanceOnPaidChange(Formatter formatter, ReturnValue rv, ObservableValue observable, String oldValue,
																							String newValue) {
		txtTotalBalance.setText(
				formatter.getValWithoutDecimal(rv.getValueDouble(txtPayable) - rv.getValueDouble(
								txtPaidAmount))
						.toPlainString());
	}

	/**
	 * Without a customer, paid follows payable, so the balance stays 0 as savePrintInvoice
	 * requires. The balance is recomputed in both cases.
	 */
	private void updatePaidAmountOnPayableChange(Formatter formatter, ReturnValue rv, ObservableValue observable,
																							 String oldValue, String newValue) {
		if (txtCustomerName.getText().isEmpty()) {
			txtPaidAmount.setText(formatter.getAmtVal(rv.getValueDouble(txtPayable)).toPlainString());
		}
		txtTotalBalance.setText(
				formatter.getValWithoutDecimal(rv.getValueDouble(txtPayable) - rv.getValueDouble(
								txtPaidAmount))
						.toPlainString());
	}

	/**
	 * Payable from after-charges: the amount discount first, else the percentage discount, then
	 * the invoice tax percent on what remains. Example: total 1000, charges 50, discount 100 and
	 * tax 10% give 950 + 95 = 1045. With a 10% discount instead: 1050 − 105 = 945, plus 94.5,
	 * before getValWithoutDecimal formats it.
	 */
	private void recalculatePayableFromDiscounts(ReturnValue rv, Formatter formatter,
																							 ObservableValue observable, String oldValue, String newValue) {
		if (rv.getValueDouble(txtDiscount) != 0.0) {
			double value = rv.getValueDouble(txtTotalAmount) + rv.getValueDouble(txtCharges) - rv.getValueDouble(
					txtDiscount);
			double result = value * rv.getValueDouble(txtTax) / 100;
			txtPayable.setText(formatter.getValWithoutDecimal(value + result).toPlainString());
		} else if (rv.getValueDouble(txtDiscountInPercentage) != 0.0) {
			double discountInPercentage = rv.getValueDouble(txtAfterCharges) * rv.getValueDouble(
					txtDiscountInPercentage) / 100;
			double value = rv.getValueDouble(txtAfterCharges) - discountInPercentage;
			double result = value * rv.getValueDouble(txtTax) / 100;
			txtPayable.setText(formatter.getValWithoutDecimal(value + result).toPlainString());
		} else if (rv.getValueDouble(txtCharges) != 0.0) {
			double result = rv.getValueDouble(txtAfterCharges) * rv.getValueDouble(txtTax) / 100;
			txtPayable.setText(
					formatter.getValWithoutDecimal(rv.getValueDouble(txtAfterCharges) + result)
							.toPlainString());
		} else if (rv.getValueDouble(txtTax) != 0.0) {
			double result = rv.getValueDouble(txtAfterCharges) * rv.getValueDouble(txtTax) / 100;
			txtPayable.setText(
					formatter.getValWithoutDecimal(rv.getValueDouble(txtAfterCharges) + result)
							.toPlainString());
		} else {
			txtPayable.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtAfterCharges)).toPlainString());
		}
	}

	/**
	 * An amount discount locks the percentage field, and clearing it unlocks that field. Both
	 * branches compute payable as total + charges − discount plus the tax percent.
	 */
	private void onDiscountTextChanged(ReturnValue rv, Formatter formatter, ObservableValue observable,
																		 String oldValue, String newValue) {
		if (txtDiscount.getText().isEmpty()) {
			txtDiscountInPercentage.setDisable(false);
			double value = rv.getValueDouble(txtTotalAmount) + rv.getValueDouble(txtCharges) - rv.getValueDouble(
					txtDiscount);
			double result = value * rv.getValueDouble(txtTax) / 100;
			txtPayable.setText(formatter.getValWithoutDecimal(value + result).toPlainString());
		} else {
			txtDiscountInPercentage.setDisable(true);
			double value = rv.getValueDouble(txtTotalAmount) + rv.getValueDouble(txtCharges) - rv.getValueDouble(
					txtDiscount);
			double result = value * rv.getValueDouble(txtTax) / 100;
			txtPayable.setText(formatter.getValWithoutDecimal(value + result).toPlainString());
		}
	}

	/**
	 * A non-zero percentage locks the amount field; at zero it unlocks it and uses the amount
	 * formula. Example: after-charges 1050 at 10% with 0 tax gives 945.
	 */
	private void onDiscountInPercentageChanged(ReturnValue rv, Formatter formatter, ObservableValue observable,
																						 String oldValue, String newValue) {
		if (rv.getValueDouble(txtDiscountInPercentage) == 0.0) {
			txtDiscount.setDisable(false);
			double value = rv.getValueDouble(txtTotalAmount) + rv.getValueDouble(txtCharges) - rv.getValueDouble(
					txtDiscount);
			double result = value * rv.getValueDouble(txtTax) / 100;
			txtPayable.setText(formatter.getValWithoutDecimal(value + result).toPlainString());
		} else {
			txtDiscount.setDisable(true);
			double discountInPercentage = rv.getValueDouble(txtAfterCharges) * rv.getValueDouble(
					txtDiscountInPercentage) / 100;
			double value = rv.getValueDouble(txtAfterCharges) - discountInPercentage;
			double result = value * rv.getValueDouble(txtTax) / 100;
			txtPayable.setText(formatter.getValWithoutDecimal(value + result).toPlainString());
		}
	}

	/**
	 * Runs when the invoice tax percent changes. It applies the percentage discount when one is
	 * set, otherwise the amount discount, and adds tax to the result.
	 */
	private void recalculatePayableOnPercentChange(ReturnValue rv, Formatter formatter,
																								 ObservableValue observable, String oldValue, String newValue) {
		if (rv.getValueDouble(txtDiscountInPercentage) == 0.0) {
			double value = rv.getValueDouble(txtTotalAmount) + rv.getValueDouble(txtCharges) - rv.getValueDouble(
					txtDiscount);
			double result = value * rv.getValueDouble(txtTax) / 100;
			txtPayable.setText(formatter.getValWithoutDecimal(value + result).toPlainString());
		} else {
			double discount_in_percentage = rv.getValueDouble(txtAfterCharges) * rv.getValueDouble(
					txtDiscountInPercentage) / 100;
			double value = rv.getValueDouble(txtAfterCharges) - discount_in_percentage;
			double result = value * rv.getValueDouble(txtTax) / 100;
			txtPayable.setText(formatter.getValWithoutDecimal(value + result).toPlainString());
		}
	}

	/**
	 * The bank row is shown only for Bank. The managed binding collapses it for Cash.
	 */
	private void onInvoiceOnSelectionChanged(ActionEvent event) {
		if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
			hbxBankDetails.setVisible(false);
		} else if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))) {
			hbxBankDetails.setVisible(true);
		}
	}

	/**
	 * Batch popup for new rows, created the first time the row's batch field is showing and
	 * dropped when it stops. Picking a batch keeps the part before the separator, runs
	 * calcBatchWiseProduct, and reloads the purchase price scaled by size.
	 */
	private void setupBatchNoAutoComplete(Ref ref, SQL sql, TextField txtBatchNo, ArrayList list, int productIdFinal,
																				Label lblItemName, Label lblAvailable, TextField txtQuantity, TextField txtBonusQty,
																				TextField txtPrice, Label lblTotal, Label lblAvgPurchasePrice, TextField txtSize,
																				Label lblComment, int finalProductId, Label lblPurchasePrice,
																				Formatter formatter, ReturnValue retVal,
																				ObservableValue observable, Boolean oldValue, Boolean showing) {
		if (showing && ref.batchNoAutoList == null) {
			ref.batchNoAutoList = new JFXAutoCompletePopup<>();
			sql.setAutoList1(txtBatchNo, list, ref.batchNoAutoList, () -> {
				String text = txtBatchNo.getText();

				// keep only the batch number in front of the separator
				String[] textParts = text.split("ˑ");

				// textParts[0] is the batch. The quantity text after the separator is discarded.
				txtBatchNo.setText(textParts[0]);

				if (!txtBatchNo.getText().isEmpty()) {
					calcBatchWiseProduct(productIdFinal, lblItemName, txtBatchNo, lblAvailable, txtQuantity,
							txtBonusQty, txtPrice, lblTotal, lblAvgPurchasePrice, txtSize, lblComment);
				} else {
					lblAvailable.setText("");
					txtQuantity.clear();
					txtBonusQty.clear();
					txtPrice.clear();
					lblAvgPurchasePrice.setText("");
					lblTotal.setText("");
				}
				try (Connection con1 = dbCon.getConnection();
						 PreparedStatement ps2 = con1.prepareStatement(
								 "SELECT p.purchase_price FROM tbl_price_list as p WHERE p.p_id = '" + finalProductId +
										 "' and p.batch_no = ?")) {

					ps2.setString(1, txtBatchNo.getText());
					ResultSet rs2 = ps2.executeQuery();
					if (rs2.next()) {
						lblPurchasePrice.setText(
								formatter.getAmtVal(rs2.getDouble("purchase_price") * retVal.getValueDouble(
										txtSize)).toPlainString());
					} else {

						ResultSet rs5 = dbCon.csExecuteQuery(con1,
								"SELECT pur_price FROM tbl_stock AS s WHERE product_id = '" + finalProductId +
										"' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') AND pur_price IS NOT Null ORDER BY Date DESC, ID DESC LIMIT 1");
						if (rs5.next()) {
							lblPurchasePrice.setText(
									formatter.getAmtVal(rs5.getDouble("pur_price") * retVal.getValueDouble(txtSize))
											.toPlainString());
						}
					}

				} catch (SQLException ex) {
					Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
				}

			});
		} else {
			ref.batchNoAutoList = null;
		}
	}

	/**
	 * Removes the selected row and recomputes total and after-charges from the remaining rows.
	 * When none remain, the three footer totals are cleared.
	 */
	private void removeSelectedInvoiceRow(ReturnValue retVal, Formatter formatter,
																				MouseEvent event) {
		int selRow = tblInvoice.getSelectionModel().getSelectedIndex();
		tblInvoice.getItems().remove(selRow);

		double totalAmountForDelete = 0.0;
		for (int i = 0, rows = tblInvoice.getItems().size(); i < rows; i++) {
			MemorizedInvoiceModel model = tblInvoice.getItems().get(i);
			totalAmountForDelete += retVal.getValueDouble(model.getClmTotal().getText());
		}
		txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmountForDelete).toPlainString());
		txtAfterCharges.setText(formatter.getValWithoutDecimal(
				totalAmountForDelete + retVal.getValueDouble(txtCharges)).toPlainString());
		if (tblInvoice.getItems().isEmpty()) {
			txtTotalAmount.clear();
			txtAfterCharges.clear();
			txtPayable.clear();
		}
	}

	/**
	 * Same roll-up as recalculateTotalAmount, used by rows added from the barcode field.
	 */
	private void recalculateTotalOnItemsChange(ReturnValue retVal, Formatter formatter, ObservableValue observable,
																							 String oldValue, String newValue) {
		double totalAmount1 = 0.0;
		ObservableList<MemorizedInvoiceModel> sel2 = tblInvoice.getSelectionModel().getTableView().getItems();
		for (MemorizedInvoiceModel model1 : sel2) {
			totalAmount1 += retVal.getValueDouble(model1.getClmTotal().getText());
			txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmount1).toPlainString());
			txtAfterCharges.setText(formatter.getValWithoutDecimal(
					totalAmount1 + retVal.getValueDouble(txtCharges)).toPlainString());
		}
	}

	/**
	 * After-charges is total plus charges, and its listener then recomputes payable.
	 */
	private void updateAfterChargesOnTotalChange(Formatter formatter, ReturnValue retVal,
																							 ObservableValue observable, String oldValue, String newValue) {
		txtAfterCharges.setText(formatter.getValWithoutDecimal(
				retVal.getValueDouble(txtTotalAmount) + retVal.getValueDouble(txtCharges)).toPlainString());
	}

	/**
	 * Amount-discount listener for new rows. A non-empty amount locks the percentage field and is
	 * subtracted from price × qty plus tax; clearing it unlocks the percentage and drops the
	 * discount. Example: 3 at 100 with 10% tax is 330, minus 30 gives 300.
	 */
	private static void recalcRowTotalWithDiscountInRs(TextField txtDiscountInRs, TextField txtDiscount,
																										 ReturnValue retVal, TextField txtQuantity,
																										 TextField txtPrice, String rowSaleType,
																										 Label lblMrpPrice, TextField txtTax, Label lblTotal,
																										 Formatter formatter, ObservableValue observable,
																										 String oldValue, String newValue) {
		if (txtDiscountInRs.getText().isEmpty()) {
			txtDiscount.setDisable(false);
			double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
			double result;
			if ("3rd Schedule Goods".equals(rowSaleType)) {
				result = retVal.getValueDouble(txtQuantity) * (retVal.getValueDouble(lblMrpPrice) - retVal.getValueDouble(
						lblMrpPrice) / (1 + retVal.getValueDouble(txtTax) / 100));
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
				result = retVal.getValueDouble(txtQuantity) * (retVal.getValueDouble(lblMrpPrice) - retVal.getValueDouble(
						lblMrpPrice) / (1 + retVal.getValueDouble(txtTax) / 100));
			} else {
				result = totalPrice * retVal.getValueDouble(txtTax) / 100;
			}
			double afterTax = totalPrice + result;
			double afterDiscount = retVal.getValueDouble(txtDiscountInRs);
			lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
		}
	}

	/**
	 * Percentage-discount listener. A value over 100 is refused and the field cleared, which fires
	 * this listener again with empty text. Otherwise the percentage applies after tax: 3 at 100
	 * with 10% tax is 330, and 10% off leaves 297.
	 */
	private void validateDiscountAndRecalcRow(ReturnValue retVal, TextField txtDiscount,
																						TextField txtDiscountInRs, TextField txtQuantity,
																						TextField txtPrice, String rowSaleType, Label lblMrpPrice,
																						TextField txtTax, Label lblTotal, Formatter formatter,
																						ObservableValue observable, String oldValue, String newValue) {
		if (retVal.getValueDouble(txtDiscount) > 100) {
			alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("discount_not_grater_than_hundred"));
			txtDiscount.clear();
		} else if (txtDiscount.getText().isEmpty()) {
			txtDiscountInRs.setDisable(false);
			double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
			double result;
			if ("3rd Schedule Goods".equals(rowSaleType)) {
				result = retVal.getValueDouble(txtQuantity) * (retVal.getValueDouble(lblMrpPrice) - retVal.getValueDouble(
						lblMrpPrice) / (1 + retVal.getValueDouble(txtTax) / 100));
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
				result = retVal.getValueDouble(txtQuantity) * (retVal.getValueDouble(lblMrpPrice) - retVal.getValueDouble(
						lblMrpPrice) / (1 + retVal.getValueDouble(txtTax) / 100));
			} else {
				result = totalPrice * retVal.getValueDouble(txtTax) / 100;
			}
			double afterTax = totalPrice + result;
			double afterDiscount = afterTax * retVal.getValueDouble(txtDiscount) / 100;
			lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
		}
	}

	/**
	 * Tax listener. Over 100 is refused; otherwise tax in amount and the total are recomputed,
	 * using the amount discount when one is entered and the percentage otherwise.
	 */
	private void validateTaxAndRecalcRow(ReturnValue retVal, TextField txtTax, TextField txtQuantity,
																			 TextField txtPrice, String rowSaleType, Label lblMrpPrice,
																			 TextField txtTaxInRs, Formatter formatter, TextField txtDiscountInRs,
																			 TextField txtDiscount, Label lblTotal, ObservableValue observable,
																			 String oldValue, String newValue) {
		if (retVal.getValueDouble(txtTax) > 100) {
			alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("tax_not_grater_than_hundred"));
			txtTax.clear();
		} else {
			double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
			double result;
			if ("3rd Schedule Goods".equals(rowSaleType)) {
				result = retVal.getValueDouble(txtQuantity) * (retVal.getValueDouble(lblMrpPrice) - retVal.getValueDouble(
						lblMrpPrice) / (1 + retVal.getValueDouble(txtTax) / 100));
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
			lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
		}
	}

	/**
	 * Shared recompute for price and MRP changes. For 3rd Schedule Goods the tax is taken out of
	 * the MRP: qty 2, MRP 118 and tax 18% give 2 × (118 − 100) = 36, added to qty × price. Other
	 * types add price × qty × tax%.
	 */
	private static void recalcRowTaxAndTotal(ReturnValue retVal, TextField txtQuantity, TextField txtPrice,
																					 String rowSaleType, Label lblMrpPrice, TextField txtTax,
																					 TextField txtTaxInRs, Formatter formatter, TextField txtDiscountInRs,
																					 TextField txtDiscount, Label lblTotal, ObservableValue observable,
																					 String oldValue, String newValue) {
		double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
		double result;
		if ("3rd Schedule Goods".equals(rowSaleType)) {
			result = retVal.getValueDouble(txtQuantity) * (retVal.getValueDouble(lblMrpPrice) - retVal.getValueDouble(
					lblMrpPrice) / (1 + retVal.getValueDouble(txtTax) / 100));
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
		lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
	}
	/**
	 * Same calculation as recalcRowTaxAndTotal, attached to the price field of rows added from the
	 * barcode field.
	 */
	private static void recalculateTotalForRow(ReturnValue retVal, TextField txtQuantity, TextField txtPrice, String rowSaleTypeToLoad, Label lblMrpPrice, TextField txtTax, TextField txtTaxInRs, Formatter formatter, TextField txtDiscountInRs, TextField txtDiscount, Label lblTotal, ObservableValue observable, String oldValue, String newValue) {
		double price;
		double taxInRs;
		double totalWithTax;
		double discount;
		double total;
		price = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);

		if ("3rd Schedule Goods".equals(rowSaleTypeToLoad)) {
			taxInRs = retVal.getValueDouble(txtQuantity) * (retVal.getValueDouble(lblMrpPrice) - (retVal.getValueDouble(lblMrpPrice) / (1 + (retVal.getValueDouble(txtTax) / 100))));
		} else {

			taxInRs = price * retVal.getValueDouble(txtTax) / 100;
		}
		txtTaxInRs.setText(formatter.getAmtVal(taxInRs).toPlainString());
		totalWithTax = price + taxInRs;
		if (txtDiscountInRs.getText().isEmpty()) {

			discount = totalWithTax * retVal.getValueDouble(txtDiscount) / 100;
		} else {
			discount = retVal.getValueDouble(txtDiscountInRs);
		}
		total = totalWithTax - discount;
		lblTotal.setText(formatter.getAmtVal(total).toPlainString());
	}

	/**
	 * Bonus listener for new rows. When qty + bonus exceeds available, the bonus is set to
	 * available − qty: available 10, qty 8 and bonus 5 give a bonus of 2, which then passes when
	 * the listener fires again.
	 */
	private void checkBonusQuantityAvailable(ReturnValue retVal, TextField txtBonusQty, TextField txtQuantity, Label lblAvailable, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {
		if ((retVal.getValueDouble(txtBonusQty) + retVal.getValueDouble(txtQuantity)) > retVal.getValueDouble(lblAvailable)) {
			if ("English".equals(model.getLanguageName())) {
				alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + formatter.getQtyVal(retVal.getValueDouble(lblAvailable)).toPlainString() + " quantity available");
				txtBonusQty.setText(formatter.getQtyVal(retVal.getValueDouble(lblAvailable) - retVal.getValueDouble(txtQuantity)).toPlainString());
			} else {
				alerts.showErrorAlertUrdu("", "صرف " + formatter.getQtyVal(retVal.getValueDouble(lblAvailable)).toPlainString() + " مقدار موجود ہے");
				txtBonusQty.setText(formatter.getQtyVal(retVal.getValueDouble(lblAvailable) - retVal.getValueDouble(txtQuantity)).toPlainString());
			}
		}
	}

	/**
	 * Quantity listener for new rows. When qty + bonus exceeds available, an alert is shown and
	 * qty is capped to available − bonus. Setting that text runs this listener again, and it then
	 * computes the total.
	 */
	private void checkQuantityAvailable(ReturnValue retVal, TextField txtQuantity, TextField txtBonusQty, Label lblAvailable, Formatter formatter, TextField txtPrice, String rowSaleTypeToLoad, Label lblMrpPrice, TextField txtTax, TextField txtTaxInRs, TextField txtDiscountInRs, TextField txtDiscount, Label lblTotal, ObservableValue observable, String oldValue, String newValue) {
		double price;
		double taxInRs;
		double totalWithTax;
		double discount;
		double total;
		if ((retVal.getValueDouble(txtQuantity) + retVal.getValueDouble(txtBonusQty)) > retVal.getValueDouble(lblAvailable)) {
			if ("English".equals(model.getLanguageName())) {
				alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + formatter.getQtyVal(retVal.getValueDouble(lblAvailable)).toPlainString() + " quantity available");
				txtQuantity.setText(formatter.getQtyVal(retVal.getValueDouble(lblAvailable) - retVal.getValueDouble(txtBonusQty)).toPlainString());
			} else {
				alerts.showErrorAlertUrdu("", "صرف " + formatter.getQtyVal(retVal.getValueDouble(lblAvailable)).toPlainString() + " مقدار موجود ہے");
				txtQuantity.setText(formatter.getQtyVal(retVal.getValueDouble(lblAvailable) - retVal.getValueDouble(txtBonusQty)).toPlainString());
			}
		} else {
			price = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
			if ("3rd Schedule Goods".equals(rowSaleTypeToLoad)) {
				taxInRs = retVal.getValueDouble(txtQuantity) * (retVal.getValueDouble(lblMrpPrice) - (retVal.getValueDouble(lblMrpPrice) / (1 + (retVal.getValueDouble(txtTax) / 100))));
			} else {
				taxInRs = price * retVal.getValueDouble(txtTax) / 100;
			}
			txtTaxInRs.setText(formatter.getAmtVal(taxInRs).toPlainString());
			totalWithTax = price + taxInRs;
			if (txtDiscountInRs.getText().isEmpty()) {
				discount = totalWithTax * retVal.getValueDouble(txtDiscount) / 100;
			} else {
				discount = retVal.getValueDouble(txtDiscountInRs);
			}
			total = totalWithTax - discount;
			lblTotal.setText(formatter.getAmtVal(total).toPlainString());
		}
	}

	/**
	 * Size for the chosen unit. When it is the product's base unit, the product's stored size is
	 * used and can be edited; any other unit fixes the size at 1. Writing the size fires the size
	 * listener, which reloads stock and prices.
	 */
	private void loadRowSize(SQL sql, ComboBox cbxUom, int finalProductId1, TextField txtSize, ObservableValue observable, String oldValue, String newValue) {
		int uomId = sql.getEntityId("tbl_uom", " category_name = " + sql.getPString((String) cbxUom.getSelectionModel().getSelectedItem()));
		try (Connection con1 = dbCon.getConnection()) {
			ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT size FROM tbl_product WHERE uom = " + uomId + " and id = " + finalProductId1);
			if (rs1.next()) {
				txtSize.setEditable(true);
				txtSize.setText(rs1.getString("size"));
			} else {
				txtSize.setEditable(false);
				txtSize.setText("1");
			}
		} catch (SQLException ex) {
			Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * Size listener for new rows. A size below 1 is reset to 1, which fires this listener again.
	 * At size 1 stock and prices are per base unit; above 1 they are multiplied by size, available
	 * is divided by it, and quantity is converted: 240 in stock at size 12 shows 20, and quantity
	 * 24 becomes 2.
	 */
	private void loadRowPricesAndStock(ReturnValue retVal, TextField txtSize, int finalProductId1, SQL sql, TextField txtBatchNo, Label lblAvailable, Formatter formatter, Label lblPurchasePrice, TextField txtPrice, Label lblComment, Label lblMrpPrice, Label lblAvgPurchasePrice, TextField txtQuantity, ObservableValue observable1, String oldValue1, String newValue1) {
		if (retVal.getValueDouble(txtSize) < 1) {
			txtSize.setText("1");
		} else if (retVal.getValueDouble(txtSize) == 1) {
			// size is 1, show prices per small unit
			try (Connection con = dbCon.getConnection()) {
				ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(quantity) as qty FROM tbl_stock WHERE product_id = '" + finalProductId1 + "' and " + "batch_no = " + sql.getPString(txtBatchNo));
				if (rs.next()) {
					lblAvailable.setText(formatter.getQtyVal(rs.getDouble("qty")).toPlainString());
				}
				// The prices for this batch come from the price list first. The fallback uses the
				// newest stock-linked price for the product.
				ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT purchase_price, sales_price, whole_sale_price, comment, mrp FROM tbl_price_list WHERE p_id = '" + finalProductId1 + "' and batch_no = " + sql.getPString(txtBatchNo));
				if (rs1.next()) {
					lblPurchasePrice.setText(formatter.getAmtVal(rs1.getDouble("purchase_price")).toPlainString());
					if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("retail"))) {
						txtPrice.setText(formatter.getAmtVal(rs1.getDouble("sales_price")).toPlainString());
					} else if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("comment"))) {
						txtPrice.setText(formatter.getAmtVal(rs1.getDouble("comment")).toPlainString());
					} else {
						txtPrice.setText(formatter.getAmtVal(rs1.getDouble("whole_sale_price")).toPlainString());
					}
					lblComment.setText(formatter.getAmtVal(rs1.getDouble("comment")).toPlainString());
					lblMrpPrice.setText(formatter.getAmtVal(rs1.getDouble("mrp")).toPlainString());
				} else {
					ResultSet rs5 = dbCon.csExecuteQuery(con, "SELECT pl.sales_price, pl.whole_sale_price, pl.comment, pl.purchase_price FROM tbl_stock as s "
							+ "LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id "
							+ "WHERE product_id = '" + finalProductId1 + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
					if (rs5.next()) {
						lblPurchasePrice.setText(formatter.getAmtVal(rs5.getDouble("purchase_price")).toPlainString());
						if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("retail"))) {
							txtPrice.setText(formatter.getAmtVal(rs5.getDouble("sales_price")).toPlainString());
						} else if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("comment"))) {
							txtPrice.setText(formatter.getAmtVal(rs5.getDouble("comment")).toPlainString());
						} else {
							txtPrice.setText(formatter.getAmtVal(rs5.getDouble("whole_sale_price")).toPlainString());
						}
						lblComment.setText(formatter.getAmtVal(rs5.getDouble("comment")).toPlainString());
					}
				}

				// to get the avg purchase price
				try (Connection con1 = dbCon.getConnection()) {
					ResultSet rs5 = dbCon.csExecuteQuery(con1, "SELECT CASE "
							+ "WHEN SIGN(SUM(balance)) > 0 AND SIGN(SUM(quantity)) > 0 "
							+ "THEN SUM(balance) / SUM(quantity) "
							+ "WHEN 1 * SIGN(SUM(balance)) > 0 "
							+ "THEN 1 * SUM(balance) "
							+ "ELSE (SELECT pur_price FROM tbl_stock WHERE product_id = '" + finalProductId1 + "' AND batch_no = " + sql.getPString(txtBatchNo) + " AND pur_price > 0 ORDER BY id DESC, date DESC LIMIT 1) END AS pur_price "
							+ "FROM tbl_stock WHERE product_id = '" + finalProductId1 + "' AND batch_no = " + sql.getPString(txtBatchNo));
					if (rs5.next()) {
						lblAvgPurchasePrice.setText(formatter.getAmtVal(rs5.getDouble("pur_price")).toPlainString());
					}
				} catch (SQLException ex) {
					Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
				}
			} catch (SQLException ex) {
				Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
			}
		} else {
			// size > 1, show prices per large unit
			try (Connection con = dbCon.getConnection()) {
				ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(quantity) as qty FROM tbl_stock WHERE product_id = '" + finalProductId1 + "' and " + "batch_no = " + sql.getPString(txtBatchNo));
				if (rs.next()) {
					lblAvailable.setText(formatter.getQtyVal(rs.getDouble("qty") / retVal.getValueDouble(txtSize)).toPlainString());
				}
				ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT purchase_price, sales_price, whole_sale_price, comment, mrp FROM tbl_price_list WHERE p_id = '" + finalProductId1 + "' and batch_no = " + sql.getPString(txtBatchNo));
				if (rs1.next()) {
					lblPurchasePrice.setText(formatter.getAmtVal(rs1.getDouble("purchase_price") * retVal.getValueDouble(txtSize)).toPlainString());
					if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("retail"))) {
						txtPrice.setText(formatter.getAmtVal(rs1.getDouble("sales_price") * retVal.getValueDouble(txtSize)).toPlainString());
					} else if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("comment"))) {
						txtPrice.setText(formatter.getAmtVal(rs1.getDouble("comment") * retVal.getValueDouble(txtSize)).toPlainString());
					} else {
						txtPrice.setText(formatter.getAmtVal(rs1.getDouble("whole_sale_price") * retVal.getValueDouble(txtSize)).toPlainString());
					}
					lblComment.setText(formatter.getAmtVal(rs1.getDouble("comment") * retVal.getValueDouble(txtSize)).toPlainString());
					lblMrpPrice.setText(formatter.getAmtVal(rs1.getDouble("mrp") * retVal.getValueDouble(txtSize)).toPlainString());
				} else {
					ResultSet rs5 = dbCon.csExecuteQuery(con, "SELECT pl.sales_price, pl.whole_sale_price, pl.comment, pl.purchase_price FROM tbl_stock as s "
							+ "LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id "
							+ "WHERE product_id = '" + finalProductId1 + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
					if (rs5.next()) {
						lblPurchasePrice.setText(formatter.getAmtVal(rs5.getDouble("purchase_price") * retVal.getValueDouble(txtSize)).toPlainString());
						if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("retail"))) {
							txtPrice.setText(formatter.getAmtVal(rs5.getDouble("sales_price") * retVal.getValueDouble(txtSize)).toPlainString());
						} else if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("comment"))) {
							txtPrice.setText(formatter.getAmtVal(rs5.getDouble("comment") * retVal.getValueDouble(txtSize)).toPlainString());
						} else {
							txtPrice.setText(formatter.getAmtVal(rs5.getDouble("whole_sale_price") * retVal.getValueDouble(txtSize)).toPlainString());
						}
						lblComment.setText(formatter.getAmtVal(rs5.getDouble("comment") * retVal.getValueDouble(txtSize)).toPlainString());
					}
				}

				// to get the avg purchase price
				try (Connection con1 = dbCon.getConnection()) {
					ResultSet rs5 = dbCon.csExecuteQuery(con1, "SELECT CASE "
							+ "WHEN SIGN(SUM(balance)) > 0 AND SIGN(SUM(quantity)) > 0 "
							+ "THEN SUM(balance) / SUM(quantity) "
							+ "WHEN 1 * SIGN(SUM(balance)) > 0 "
							+ "THEN 1 * SUM(balance) "
							+ "ELSE (SELECT pur_price FROM tbl_stock WHERE product_id = '" + finalProductId1 + "' AND batch_no = " + sql.getPString(txtBatchNo) + " AND pur_price > 0 ORDER BY id DESC, date DESC LIMIT 1) END AS pur_price "
							+ "FROM tbl_stock WHERE product_id = '" + finalProductId1 + "' AND batch_no = " + sql.getPString(txtBatchNo));
					if (rs5.next()) {
						lblAvgPurchasePrice.setText(formatter.getAmtVal(rs5.getDouble("pur_price") * retVal.getValueDouble(txtSize)).toPlainString());
					}
				} catch (SQLException ex) {
					Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
				}
			} catch (SQLException ex) {
				Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
			}
			// convert the entered quantity by the unit size
			txtQuantity.setText(formatter.getQtyVal(retVal.getValueDouble(txtQuantity) / retVal.getValueDouble(txtSize)).toPlainString());
		}
	}

    /**
     * Batch popup for rows loaded from the memorized invoice. Picking the row's original batch
     * restores its stored price, tax, discounts, MRP and stock. Any other batch looks up its
     * purchase price and goes through calcBatchWiseProduct. An empty pick clears the row's
     * amounts.
     */
    private void onBatchNoShowingChanged(
            Ref ref,
            final SQL sql,
            final TextField txtBatchNo,
            final ArrayList batchNoAutoListItems,
            final AtomicReference batchNoOld,
            final int productId,
            final TextField txtPrice,
            final Formatter formatter,
            final TextField txtTax,
            final TextField txtDiscount,
            final TextField txtDiscountInRs,
            final Label lblMrpPrice,
            final Label lblAvailable,
            final ReturnValue retVal,
            final TextField txtSize,
            final Label lblPurchasePrice,
            final int finalProductId,
            final Label lblItemName,
            final TextField txtQuantity,
            final TextField txtBonusQty,
            final Label lblTotal,
            final Label lblAvgPurchasePrice,
            final Label lblComment,
            ObservableValue observable, Boolean oldValue, Boolean showing
    ) {
        if (showing && ref.batchNoAutoList == null) {
            ref.batchNoAutoList = new JFXAutoCompletePopup<>();
            sql.setAutoList1(txtBatchNo, batchNoAutoListItems, ref.batchNoAutoList, () -> {
                String text = txtBatchNo.getText();
                String[] textParts = text.split("ˑ");
                txtBatchNo.setText(textParts[0]);
                if (!txtBatchNo.getText().isEmpty()) {
                    try (Connection con1 = dbCon.getConnection()) {
                        if (txtBatchNo.getText().equals(batchNoOld.get())) {
                            // Reads the stored detail line for this memorized invoice, product and
                            // original batch, so reselecting that batch gives back the memorized
                            // values.
                            ResultSet rs3 = dbCon.csExecuteQuery(con1, "SELECT batch_no, qty, price, tax, discount, discount_in_amt, mrp FROM tbl_memorize_invoice_detail WHERE invoice_id = '" + memorizeInvId + "' AND p_id = '" + productId + "' AND batch_no = " + sql.getPString((String) batchNoOld.get()));
                            while (rs3.next()) {
                                txtBatchNo.setText(rs3.getString("batch_no"));
                                txtPrice.setText(formatter.getAmtVal(rs3.getDouble("price")).toPlainString());
                                if (rs3.getString("tax") != null) {
                                    txtTax.setText(formatter.getAmtVal(rs3.getDouble("tax")).toPlainString());
                                }
                                if (rs3.getString("discount") != null) {
                                    txtDiscount.setText(formatter.getAmtVal(rs3.getDouble("discount")).toPlainString());
                                }
                                if (rs3.getString("discount_in_amt") != null) {
                                    txtDiscountInRs.setText(formatter.getAmtVal(rs3.getDouble("discount_in_amt")).toPlainString());
                                }
                                lblMrpPrice.setText(formatter.getAmtVal(rs3.getDouble("mrp")).toPlainString());
                                System.out.println("Mrp Price fetch from db : " + lblMrpPrice.getText());
                            }
                            try (Connection con2 = dbCon.getConnection()) {
                                ResultSet rs4 = dbCon.csExecuteQuery(con2, "SELECT SUM(quantity) AS qty FROM tbl_stock as s WHERE product_id = '" + productId + "' AND batch_no = " + sql.getPString((String) batchNoOld.get()));
                                while (rs4.next()) {
                                    if (rs4.getDouble("qty") > 0) {
                                        // Stock is shown in the row's unit, the base units divided
                                        // by size.
                                        lblAvailable.setText(formatter.getQtyVal((rs4.getDouble("qty") / retVal.getValueDouble(txtSize))).toPlainString());
                                    } else {
                                        lblAvailable.setText("0");
                                    }
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                        } else {
                            try (Connection con2 = dbCon.getConnection()) {
                                ResultSet rs3 = dbCon.csExecuteQuery(con2, "SELECT p.purchase_price FROM tbl_price_list as p WHERE p.p_id = '" + productId + "' and p.batch_no = " + sql.getPString(txtBatchNo.getText()));
                                if (rs3.next()) {
                                    lblPurchasePrice.setText(formatter.getAmtVal(rs3.getDouble("purchase_price") * retVal.getValueDouble(txtSize)).toPlainString());
                                } else {
                                    try (Connection con3 = dbCon.getConnection()) {
                                        ResultSet rs5 = dbCon.csExecuteQuery(con3, "SELECT pur_price FROM tbl_stock AS s WHERE product_id = '" + productId + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') AND pur_price IS NOT Null ORDER BY Date DESC, ID DESC LIMIT 1");
                                        if (rs5.next()) {
                                            lblPurchasePrice.setText(formatter.getAmtVal(rs5.getDouble("pur_price") * retVal.getValueDouble(txtSize)).toPlainString());
                                        }
                                    }
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                            calcBatchWiseProduct(finalProductId, lblItemName, txtBatchNo, lblAvailable, txtQuantity, txtBonusQty, txtPrice, lblTotal, lblAvgPurchasePrice, txtSize, lblComment);
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                } else {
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

    /**
     * Removes the selected row and rebuilds total and after-charges from the rows left. The footer
     * totals are cleared once the table is empty.
     */
    private void onDeleteRowClicked(ReturnValue retVal, Formatter formatter, MouseEvent event) {
        int selRow = tblInvoice.getSelectionModel().getSelectedIndex();
        tblInvoice.getItems().remove(selRow);
        // Calculate Total Amount 
        double totalAmountForDelete = 0;
        int rows = tblInvoice.getItems().size();
        for (int i = 0; i < rows; i++) {
            MemorizedInvoiceModel model = tblInvoice.getItems().get(i);
            totalAmountForDelete += retVal.getValueDouble(model.getClmTotal().getText());
        }
        txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmountForDelete).toPlainString());

        // Calculate After Charges
        txtAfterCharges.setText(formatter.getValWithoutDecimal(totalAmountForDelete + retVal.getValueDouble(txtCharges)).toPlainString());

        if (tblInvoice.getItems().isEmpty()) {
            txtTotalAmount.clear();
            txtAfterCharges.clear();
            txtPayable.clear();
        }
    }

    /**
     * After-charges is total plus charges. One such listener is added per loaded row.
     */
    private void onChargesOrTotalChanged(Formatter formatter, ReturnValue retVal, ObservableValue observable, String oldValue, String newValue) {
        txtAfterCharges.setText(formatter.getValWithoutDecimal(retVal.getValueDouble(txtTotalAmount) + retVal.getValueDouble(txtCharges)).toPlainString());
    }

    /**
     * Amount-discount listener for loaded rows, with the same effect as
     * recalcRowTotalWithDiscountInRs.
     */
    private static void onDiscountInRsChanged(
            TextField txtDiscountInRs,
            TextField txtDiscount, ReturnValue retVal,
            TextField txtQuantity,
            TextField txtPrice,
            String rowSaleType,
            Label lblMrpPrice,
            TextField txtTax,
            Label lblTotal,
            Formatter formatter,
            ObservableValue observable, String oldValue, String newValue
    ) {
        if (txtDiscountInRs.getText().isEmpty()) {
            txtDiscount.setDisable(false);

            double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
            double result;
            if ("3rd Schedule Goods".equals(rowSaleType)) {
                result = retVal.getValueDouble(txtQuantity) * (retVal.getValueDouble(lblMrpPrice) - retVal.getValueDouble(lblMrpPrice) / (1 + (retVal.getValueDouble(txtTax) / 100)));
            } else {
                result = (totalPrice * (retVal.getValueDouble(txtTax)) / 100);
            }
            double afterTax = totalPrice + result;
            lblTotal.setText(formatter.getAmtVal(afterTax).toPlainString());
        } else {
            txtDiscount.setDisable(true);

            double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
            double result;
            if ("3rd Schedule Goods".equals(rowSaleType)) {
                result = retVal.getValueDouble(txtQuantity) * (retVal.getValueDouble(lblMrpPrice) - retVal.getValueDouble(lblMrpPrice) / (1 + (retVal.getValueDouble(txtTax) / 100)));
            } else {
                result = (totalPrice * (retVal.getValueDouble(txtTax)) / 100);
            }
            double afterTax = totalPrice + result;
            double afterDiscount = retVal.getValueDouble(txtDiscountInRs);
            lblTotal.setText(formatter.getAmtVal((afterTax - afterDiscount)).toPlainString());
        }
    }

    /**
     * Percentage-discount listener for loaded rows, with the same rules as
     * validateDiscountAndRecalcRow.
     */
    private void onDiscountChanged(
            ReturnValue retVal,
            TextField txtDiscount,
            TextField txtDiscountInRs,
            TextField txtQuantity,
            TextField txtPrice,
            String rowSaleType,
            Label lblMrpPrice,
            TextField txtTax,
            Label lblTotal,
            Formatter formatter,
            ObservableValue observable, String oldValue, String newValue
    ) {
        if (retVal.getValueDouble(txtDiscount) > 100) {
            alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("discount_not_grater_than_hundred"));
            txtDiscount.clear();
        } else if (txtDiscount.getText().isEmpty()) {
            txtDiscountInRs.setDisable(false);

            double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
            double result;
            if ("3rd Schedule Goods".equals(rowSaleType)) {
                result = retVal.getValueDouble(txtQuantity) * (retVal.getValueDouble(lblMrpPrice) - retVal.getValueDouble(lblMrpPrice) / (1 + (retVal.getValueDouble(txtTax) / 100)));
            } else {
                result = (totalPrice * (retVal.getValueDouble(txtTax)) / 100);
            }
            double afterTax = totalPrice + result;
            lblTotal.setText(formatter.getAmtVal(afterTax).toPlainString());
        } else {
            txtDiscountInRs.setDisable(true);

            double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
            double result;
            if ("3rd Schedule Goods".equals(rowSaleType)) {
                result = retVal.getValueDouble(txtQuantity) * (retVal.getValueDouble(lblMrpPrice) - retVal.getValueDouble(lblMrpPrice) / (1 + (retVal.getValueDouble(txtTax) / 100)));
            } else {
                result = (totalPrice * (retVal.getValueDouble(txtTax)) / 100);
            }
            double afterTax = totalPrice + result;
            double afterDiscount = afterTax * retVal.getValueDouble(txtDiscount) / 100;
            lblTotal.setText(formatter.getAmtVal((afterTax - afterDiscount)).toPlainString());
        }
    }

    /**
     * Tax listener for loaded rows, with the same rules as validateTaxAndRecalcRow.
     */
    private void onTaxChanged(
            ReturnValue retVal,
            TextField txtTax,
            TextField txtQuantity,
            TextField txtPrice,
            String rowSaleType,
            Label lblMrpPrice,
            TextField txtTaxInRs,
            Formatter formatter,
            TextField txtDiscountInRs,
            TextField txtDiscount,
            Label lblTotal,
            ObservableValue observable, String oldValue, String newValue
    ) {
        if (retVal.getValueDouble(txtTax) > 100) {
            alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("tax_not_grater_than_hundred"));
            txtTax.clear();
        } else {
            double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
            double result;
            if ("3rd Schedule Goods".equals(rowSaleType)) {
                result = retVal.getValueDouble(txtQuantity) * (retVal.getValueDouble(lblMrpPrice) - retVal.getValueDouble(lblMrpPrice) / (1 + (retVal.getValueDouble(txtTax) / 100)));
            } else {
                result = (totalPrice * (retVal.getValueDouble(txtTax)) / 100);
            }
            txtTaxInRs.setText(formatter.getAmtVal(result).toPlainString());
            double afterTax = totalPrice + result;
            double afterDiscount;
            if (txtDiscountInRs.getText().isEmpty()) {
                afterDiscount = afterTax * retVal.getValueDouble(txtDiscount) / 100;
            } else {
                afterDiscount = retVal.getValueDouble(txtDiscountInRs);
            }
            lblTotal.setText(formatter.getAmtVal((afterTax - afterDiscount)).toPlainString());
        }
    }

    /**
     * MRP listener for loaded rows, with the same calculation as recalcRowTaxAndTotal. A changed
     * MRP changes the tax only for 3rd Schedule Goods.
     */
    private static void recalcRowTaxAndTotalOnMrpChange(
            ReturnValue retVal,
            TextField txtQuantity,
            TextField txtPrice,
            String rowSaleType,
            Label lblMrpPrice,
            TextField txtTax,
            TextField txtTaxInRs,
            Formatter formatter,
            TextField txtDiscountInRs,
            TextField txtDiscount,
            Label lblTotal,
            ObservableValue observable, String oldValue, String newValue
    ) {
        double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
        double result;
        if ("3rd Schedule Goods".equals(rowSaleType)) {
            result = retVal.getValueDouble(txtQuantity) * (retVal.getValueDouble(lblMrpPrice) - retVal.getValueDouble(lblMrpPrice) / (1 + (retVal.getValueDouble(txtTax) / 100)));
        } else {
            result = (totalPrice * (retVal.getValueDouble(txtTax)) / 100);
        }
        txtTaxInRs.setText(formatter.getAmtVal(result).toPlainString());

        double afterTax = totalPrice + result;
        double afterDiscount;
        if (txtDiscountInRs.getText().isEmpty()) {
            // This calculate if we keep discount in rs empty
            afterDiscount = afterTax * retVal.getValueDouble(txtDiscount) / 100;
        } else {
            // Discount in rs 
            afterDiscount = retVal.getValueDouble(txtDiscountInRs);
        }
        lblTotal.setText(formatter.getAmtVal((afterTax - afterDiscount)).toPlainString());
    }

    /**
     * Bonus listener for loaded rows. Only the increase over the stored qty + bonus is checked.
     * With nothing available, an increase is undone: stored 5 + 1, qty 5 and a typed bonus of 3
     * put the bonus back to 1. Otherwise the increase is checked against product or batch stock in
     * base units, and an excess bonus is cleared.
     */
    private void onBonusQtyChanged(
            ReturnValue retVal,
            Label lblAvailable,
            TextField txtQuantity,
            TextField txtBonusQty,
            AtomicReference quantity,
            AtomicReference bonusQty,
            Formatter formatter,
            int productId,
            TextField txtBatchNo,
            SQL sql,
            ObservableValue observable, String oldValue, String newValue
    ) {
        if (retVal.getValueDouble(lblAvailable) == 0) {
            if (retVal.getValueDouble(txtQuantity) + retVal.getValueDouble(txtBonusQty) - ((double) quantity.get() + (double) bonusQty.get()) > retVal.getValueDouble(lblAvailable)) {
                if ("English".equals(model.getLanguageName())) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + formatter.getQtyVal(retVal.getValueDouble(lblAvailable)).toPlainString() + " quantity available");
                    txtBonusQty.setText(formatter.getQtyVal((double) quantity.get() + (double) bonusQty.get() - retVal.getValueDouble(txtQuantity)).toPlainString());
                } else {
                    alerts.showErrorAlertUrdu("", "صرف " + formatter.getQtyVal(retVal.getValueDouble(lblAvailable)).toPlainString() + " مقدار موجود ہے");
                    txtBonusQty.setText(formatter.getQtyVal((double) quantity.get() + (double) bonusQty.get() - retVal.getValueDouble(txtQuantity)).toPlainString());
                }
            }
        } else {
            double quantityForProduct = 0;
            String query = "SELECT SUM(quantity) AS qty FROM tbl_stock AS s WHERE product_id = '" + productId + "'";
            if (!txtBatchNo.isDisable()) {
                query = query + "AND batch_no != '' AND batch_no = " + sql.getPString(txtBatchNo.getText());
            }
            try (Connection con1 = dbCon.getConnection()) {
                ResultSet rs3 = dbCon.csExecuteQuery(con1, query);
                while (rs3.next()) {
                    quantityForProduct += rs3.getDouble("qty");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            if (retVal.getValueDouble(txtQuantity) + retVal.getValueDouble(txtBonusQty) - ((double) quantity.get() + (double) bonusQty.get()) > quantityForProduct) {
                if ("English".equals(model.getLanguageName())) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + formatter.getQtyVal(retVal.getValueDouble(lblAvailable)).toPlainString() + " quantity available");
                    // The clear is deferred to a later FX run, so it happens after this change
                    // notification has finished.
                    Platform.runLater(txtBonusQty::clear);
                } else {
                    alerts.showErrorAlertUrdu("", "صرف " + formatter.getQtyVal(retVal.getValueDouble(lblAvailable)).toPlainString() + " مقدار موجود ہے");
                    Platform.runLater(txtBonusQty::clear);
                }
            }
        }
    }

    /**
     * Quantity listener for loaded rows. With stored 5 + 0 and 3 in stock, typing 7 raises the
     * demand by 2 and is accepted, while typing 9 raises it by 4 and is cleared. When available
     * shows 0, an increase is undone instead. Accepted values recompute tax and total as
     * recalcRowTaxAndTotal does.
     */
    private void updateRowTotalsOnQuantityChange(
        final ReturnValue retVal,
        final Label lblAvailable,
        final TextField txtQuantity,
        final TextField txtBonusQty,
        final AtomicReference quantity,
        final AtomicReference bonusQty,
        final Formatter formatter,
        final TextField txtPrice,
        final String rowSaleType,
        final Label lblMrpPrice,
        final TextField txtTax,
        final TextField txtTaxInRs,
        final TextField txtDiscountInRs,
        final TextField txtDiscount,
        final Label lblTotal,
        final int productId,
        final TextField txtBatchNo,
        final SQL sql,
        final ObservableValue observable,
        final String oldValue,
        final String newValue
    ) {
        if (retVal.getValueDouble(lblAvailable) == 0) {
            if (retVal.getValueDouble(txtQuantity) + retVal.getValueDouble(txtBonusQty)
                - ((double) quantity.get() + (double) bonusQty.get()) > retVal.getValueDouble(lblAvailable)) {
                if ("English".equals(model.getLanguageName())) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error"),
                        "Only " + formatter.getQtyVal(retVal.getValueDouble(lblAvailable)).toPlainString() + " quantity available");
                    txtQuantity.setText(formatter.getQtyVal((double) quantity.get() + (double) bonusQty.get() - retVal.getValueDouble(txtBonusQty)).toPlainString());
                } else {
                    alerts.showErrorAlertUrdu("",
                        "صرف " + formatter.getQtyVal(retVal.getValueDouble(lblAvailable)).toPlainString() + " مقدار موجود ہے");
                    txtQuantity.setText(formatter.getQtyVal((double) quantity.get() + (double) bonusQty.get() - retVal.getValueDouble(txtBonusQty)).toPlainString());
                }
            } else {
                double quantityPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice), tax;
                if ("3rd Schedule Goods".equals(rowSaleType)) {
                    tax = retVal.getValueDouble(txtQuantity)
                        * (retVal.getValueDouble(lblMrpPrice) - retVal.getValueDouble(lblMrpPrice) / (1 + retVal.getValueDouble(txtTax) / 100));
                } else {
                    tax = quantityPrice * retVal.getValueDouble(txtTax) / 100;
                }

                txtTaxInRs.setText(formatter.getAmtVal(tax).toPlainString());

                double total = quantityPrice + tax, discount;

                if (txtDiscountInRs.getText().isEmpty()) {
                    discount = total * retVal.getValueDouble(txtDiscount) / 100;
                } else {
                    discount = retVal.getValueDouble(txtDiscountInRs);
                }
                lblTotal.setText(formatter.getAmtVal(total - discount).toPlainString());
            }
        } else {
            double quantityForProduct = 0;
            String query = "SELECT SUM(quantity) AS qty FROM tbl_stock AS s WHERE product_id = '" + (productId) + "'";
            if (!txtBatchNo.isDisable()) {
                query += "AND batch_no != '' AND batch_no = " + sql.getPString(txtBatchNo.getText());
            }
            try (Connection con = dbCon.getConnection()) {
                ResultSet stockRs = dbCon.csExecuteQuery(con, query);
                while (stockRs.next()) {
                    quantityForProduct += stockRs.getDouble("qty");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            if (retVal.getValueDouble(txtQuantity) + retVal.getValueDouble(txtBonusQty)
                - ((double) quantity.get() + (double) bonusQty.get()) > quantityForProduct) {
                if ("English".equals(model.getLanguageName())) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error"),
                        "Only " + formatter.getQtyVal(retVal.getValueDouble(lblAvailable)).toPlainString() + " quantity available");
                    Platform.runLater(txtQuantity::clear);
                } else {
                    alerts.showErrorAlertUrdu("",
                        "صرف " + formatter.getQtyVal(retVal.getValueDouble(lblAvailable)).toPlainString() + " مقدار موجود ہے");
                    Platform.runLater(txtQuantity::clear);
                }
            } else {
                double quantityPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice), tax, discount, total;
                if ("3rd Schedule Goods".equals(rowSaleType)) {
                    tax = retVal.getValueDouble(txtQuantity)
                        * (retVal.getValueDouble(lblMrpPrice) - retVal.getValueDouble(lblMrpPrice) / (1 + retVal.getValueDouble(txtTax) / 100));
                } else {
                    tax = quantityPrice * retVal.getValueDouble(txtTax) / 100;
                }

                txtTaxInRs.setText(formatter.getAmtVal(tax).toPlainString());

                total = quantityPrice + tax;

                if (txtDiscountInRs.getText().isEmpty()) {
                    discount = total * retVal.getValueDouble(txtDiscount) / 100;
                } else {
                    discount = retVal.getValueDouble(txtDiscountInRs);
                }

                lblTotal.setText(formatter.getAmtVal(total - discount).toPlainString());
            }
        }
    }

    /**
     * Sums every row total into the total and after-charges fields. With no rows the fields are
     * left unchanged.
     */
    private void recalculateTotalAmount(
        final ReturnValue retVal,
        final Formatter formatter,
        final ObservableValue observable,
        final String oldValue,
        final String newValue
    ) {
        double totalAmount = 0;
        ObservableList<MemorizedInvoiceModel> selectedItems = tblInvoice.getSelectionModel().getTableView().getItems();
        for (MemorizedInvoiceModel rowModel : selectedItems) {
            totalAmount += retVal.getValueDouble(rowModel.getClmTotal().getText());
            txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmount).toPlainString());
            txtAfterCharges.setText(formatter.getValWithoutDecimal(totalAmount + retVal.getValueDouble(txtCharges)).toPlainString());
        }
    }

    /**
     * Same as loadRowSize, for loaded rows. The base unit gets the product's size; any other unit
     * gets a fixed size of 1.
     */
    private void loadSizeForUom(
        final SQL sql,
        final ComboBox cbxUom,
        final int productId,
        final TextField txtSize,
        final ObservableValue observable,
        final String oldValue,
        final String newValue
    ) {
        int uomId = sql.getEntityId("tbl_uom", " category_name = " + sql.getPString((String) cbxUom.getSelectionModel().getSelectedItem()));
        try (Connection con = dbCon.getConnection()) {
            ResultSet sizeRs = dbCon.csExecuteQuery(con, "SELECT size FROM tbl_product WHERE uom = " + uomId + " AND id = " + productId);
            if (sizeRs.next()) {
                txtSize.setEditable(true);
                txtSize.setText(sizeRs.getString("size"));
            } else {
                txtSize.setEditable(false);
                txtSize.setText("1");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Size listener for loaded rows. It scales like loadRowPricesAndStock but neither reloads the
     * average purchase price nor converts the quantity. It also scales the fallback MRP.
     */
    private void loadStockAndPrices(
        final ReturnValue retVal,
        final TextField txtSize,
        final int productId,
        final SQL sql,
        final TextField txtBatchNo,
        final Label lblAvailable,
        final Formatter formatter,
        final Label lblPurchasePrice,
        final TextField txtPrice,
        final Label lblComment,
        final Label lblMrpPrice,
        final ObservableValue observable,
        final String oldValue,
        final String newValue
    ) {
        if (retVal.getValueDouble(txtSize) < 1) {
            txtSize.setText("1");
        } else if (retVal.getValueDouble(txtSize) == 1) {
            try (Connection con = dbCon.getConnection()) {
                ResultSet stockRs = dbCon.csExecuteQuery(con,
                    "SELECT SUM(quantity) AS qty FROM tbl_stock WHERE product_id = '" + productId + "' AND batch_no = " + sql.getPString(txtBatchNo));
                if (stockRs.next()) {
                    lblAvailable.setText(formatter.getQtyVal(stockRs.getDouble("qty")).toPlainString());
                }

                ResultSet priceRs = dbCon.csExecuteQuery(con,
                    "SELECT purchase_price, sales_price, whole_sale_price, comment, mrp FROM tbl_price_list "
                    + "WHERE p_id = '" + productId + "' AND batch_no = " + sql.getPString(txtBatchNo));
                if (priceRs.next()) {
                    lblPurchasePrice.setText(formatter.getAmtVal(priceRs.getDouble("purchase_price")).toPlainString());
                    if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("retail"))) {
                        txtPrice.setText(formatter.getAmtVal(priceRs.getDouble("sales_price")).toPlainString());
                    } else if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("comment"))) {
                        txtPrice.setText(formatter.getAmtVal(priceRs.getDouble("comment")).toPlainString());
                    } else {
                        txtPrice.setText(formatter.getAmtVal(priceRs.getDouble("whole_sale_price")).toPlainString());
                    }
                    lblComment.setText(formatter.getAmtVal(priceRs.getDouble("comment")).toPlainString());
                    lblMrpPrice.setText(formatter.getAmtVal(priceRs.getDouble("mrp")).toPlainString());
                } else {
                    ResultSet fallbackPriceRs = dbCon.csExecuteQuery(con,
                        "SELECT pl.sales_price, pl.whole_sale_price, pl.comment, pl.purchase_price, pl.mrp FROM tbl_stock AS s "
                        + "LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id WHERE product_id = '" + productId + "' AND "
                        + "STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY date DESC, id DESC LIMIT 1");
                    if (fallbackPriceRs.next()) {
                        lblPurchasePrice.setText(formatter.getAmtVal(fallbackPriceRs.getDouble("purchase_price")).toPlainString());
                        if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("retail"))) {
                            txtPrice.setText(formatter.getAmtVal(fallbackPriceRs.getDouble("sales_price")).toPlainString());
                        } else if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("comment"))) {
                            txtPrice.setText(formatter.getAmtVal(fallbackPriceRs.getDouble("comment")).toPlainString());
                        } else {
                            txtPrice.setText(formatter.getAmtVal(fallbackPriceRs.getDouble("whole_sale_price")).toPlainString());
                        }
                        lblComment.setText(formatter.getAmtVal(fallbackPriceRs.getDouble("comment")).toPlainString());
                        lblMrpPrice.setText(formatter.getAmtVal(fallbackPriceRs.getDouble("mrp")).toPlainString());
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            try (Connection con = dbCon.getConnection()) {
                ResultSet stockRs = dbCon.csExecuteQuery(con,
                    "SELECT SUM(quantity) AS qty FROM tbl_stock WHERE product_id = '" + productId + "' AND batch_no = " + sql.getPString(txtBatchNo));
                if (stockRs.next()) {
                    lblAvailable.setText(formatter.getQtyVal(stockRs.getDouble("qty") / retVal.getValueDouble(txtSize)).toPlainString());
                }

                ResultSet priceRs = dbCon.csExecuteQuery(con,
                    "SELECT purchase_price, sales_price, whole_sale_price, comment, mrp FROM tbl_price_list "
                    + "WHERE p_id = '" + productId + "' AND batch_no = " + sql.getPString(txtBatchNo));
                if (priceRs.next()) {
                    lblPurchasePrice.setText(formatter.getAmtVal(priceRs.getDouble("purchase_price") * retVal.getValueDouble(txtSize)).toPlainString());
                    if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("retail"))) {
                        txtPrice.setText(formatter.getAmtVal(priceRs.getDouble("sales_price") * retVal.getValueDouble(txtSize)).toPlainString());
                    } else if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("comment"))) {
                        txtPrice.setText(formatter.getAmtVal(priceRs.getDouble("comment") * retVal.getValueDouble(txtSize)).toPlainString());
                    } else {
                        txtPrice.setText(formatter.getAmtVal(priceRs.getDouble("whole_sale_price") * retVal.getValueDouble(txtSize)).toPlainString());
                    }
                    lblComment.setText(formatter.getAmtVal(priceRs.getDouble("comment") * retVal.getValueDouble(txtSize)).toPlainString());
                    lblMrpPrice.setText(formatter.getAmtVal(priceRs.getDouble("mrp")  * retVal.getValueDouble(txtSize)).toPlainString());
                } else {
                    ResultSet fallbackPriceRs = dbCon.csExecuteQuery(con,
                        "SELECT pl.sales_price, pl.whole_sale_price, pl.comment, pl.purchase_price, pl.mrp FROM tbl_stock AS s "
                        + "LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id WHERE product_id = '" + productId + "' AND "
                        + "STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY date DESC, id DESC LIMIT 1");
                    if (fallbackPriceRs.next()) {
                        lblPurchasePrice.setText(formatter.getAmtVal(fallbackPriceRs.getDouble("purchase_price") * retVal.getValueDouble(txtSize)).toPlainString());
                        if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("retail"))) {
                            txtPrice.setText(formatter.getAmtVal(fallbackPriceRs.getDouble("sales_price") * retVal.getValueDouble(txtSize)).toPlainString());
                        } else if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("comment"))) {
                            txtPrice.setText(formatter.getAmtVal(fallbackPriceRs.getDouble("comment") * retVal.getValueDouble(txtSize)).toPlainString());
                        } else {
                            txtPrice.setText(formatter.getAmtVal(fallbackPriceRs.getDouble("whole_sale_price") * retVal.getValueDouble(txtSize)).toPlainString());
                        }
                        lblComment.setText(formatter.getAmtVal(fallbackPriceRs.getDouble("comment") * retVal.getValueDouble(txtSize)).toPlainString());
                        lblMrpPrice.setText(formatter.getAmtVal(fallbackPriceRs.getDouble("mrp") * retVal.getValueDouble(txtSize)).toPlainString());
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Drops the customer popup once txtCustomerName stops showing, so the next customerRecord call
     * starts fresh.
     */
    private void clearCustomerAutoList(
        final ObservableValue observable,
        final Boolean oldValue,
        final Boolean showing
    ) {
        if (!showing) {
            customerAutoList = null;
        }
    }

    /**
     * Sort policy that performs no sort, so header clicks leave the entered row order in place.
     */
    private static Boolean notSelectable(TableView param) {
        return false;
    }

    /**
     * Drops the description popup once its field stops showing.
     */
    private void clearDescriptionAutoList(
        final ObservableValue observable,
        final Boolean oldValue,
        final Boolean showing
    ) {
        if (!showing) {
            descriptionAutoList = null;
        }
    }

    /**
     * Drops the salesman popup once its field stops showing.
     */
    private void clearSalesManAutoList(
        final ObservableValue observable,
        final Boolean oldValue,
        final Boolean showing
    ) {
        if (!showing) {
            salesManAutoList = null;
        }
    }

    /**
     * Drops the product popup once txtBarcode stops showing. barcodeTypeChanged also drops it when
     * leaving product-name mode.
     */
    private void clearProductAutoList(
        final ObservableValue observable,
        final Boolean oldValue,
        final Boolean showing
    ) {
        if (!showing) {
            productAutoList = null;
        }
    }

    /**
     * Drops the bank popup once txtBank stops showing.
     */
    private void clearBankAutoList(
        final ObservableValue observable,
        final Boolean oldValue,
        final Boolean showing
    ) {
        if (!showing) {
            bankAutoList = null;
        }
    }
}
