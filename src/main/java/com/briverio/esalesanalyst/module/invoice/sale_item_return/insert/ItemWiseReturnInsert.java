/*
 * Runs the item-wise sale return form: it builds the JavaFX layout, fills the autocomplete lists
 * and chains listeners so that row totals, invoice totals, payable and balance follow every edit.
 * Scanning or picking a product adds a row through textFieldInsideTable, while edit mode rebuilds
 * rows from stored detail records through textFieldInsideTableInvoice. savePrintInvoice validates
 * the form, then writes the return header, detail rows, stock entries and product quantities, plus
 * customer ledger, cash register or bank statement entries keyed by SIR, SIRC or SIRB and the
 * return id. Editing first takes back the quantities snapshotted at load, then updates, inserts or
 * deletes stored rows to match the table.
 */
package com.briverio.esalesanalyst.module.invoice.sale_item_return.insert;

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
import com.briverio.esalesanalyst.helper.PlatformSpecific;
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
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Pos;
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
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.InputRestrict;
import com.briverio.esalesanalyst.helper.LineNumbersCellFactory;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import javafx.collections.ObservableList;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import java.util.Objects;
import javafx.collections.ListChangeListener;
import java.time.LocalDate;
import javafx.application.Platform;
import javafx.util.Pair;
import java.sql.Time;
import java.sql.Types;
import java.time.LocalTime;
import com.briverio.esalesanalyst.helper.LoadingBar;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.scene.input.KeyCode;
import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.ReceiptBillService;
import com.briverio.esalesanalyst.module.invoice.sale_item_return.ItemWiseReturnDetailModel;
import com.briverio.esalesanalyst.module.invoice.sale_item_return.ItemWiseReturnDetailReport;
import com.briverio.esalesanalyst.module.invoice.sale_item_return.overall.ItemWiseReturnOverallModel;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.briverio.esalesanalyst.helper.fbr.FBRInvoiceModel;
import com.briverio.esalesanalyst.helper.xml_writer.XMLSettingModel;
import com.briverio.esalesanalyst.module.customer.detail.insert.CustomerInsert;
import javafx.beans.value.ObservableValue;

/**
 * Entry form for item-wise sale returns.
 * Records a sale item return: the return header and detail rows, stock movements, and customer,
 * cash and bank ledger entries, with an edit mode that captures the loaded rows for later stock
 * reversal.
 */
public class ItemWiseReturnInsert {

    /**
     * Root node returned by getView. Besides the form itself it hosts the hidden overlay pane, the
     * loading bar added while a bill is built, and the customer form opened by openCustomerInsert.
     * editInvoice removes this node from root when an edit is saved, so whoever embeds it must
     * hold it in root for that to work.
     */
    private final StackPane view;

    /**
     * Overlay stacked above the form and hidden at start. openCustomerInsert makes it visible
     * behind the embedded customer form and that form's close handler hides it again, so the
     * invoice controls are covered only while the customer form is open.
     */
    public Pane pane;
    public Label lblHeader;
    /**
     * Chooses how the text in txtBarcode is read: barcode with product-name suggestions, plain
     * barcode, or batch number. productExists and textFieldInsideTable branch on the batch choice,
     * onSearchByTypeChanged saves each new choice to the XML settings, and readSetting restores
     * the saved choice during load.
     */
    private JFXComboBox<String> cboSearchByType;
    /**
     * Batch number typed while searching by batch. productExists stores the entered text here
     * before it replaces the field with the matching product's barcode, and textFieldInsideTable
     * and productAndBatchExistsInTable then read it to open that batch for the new row.
     */
    private String batchNo;

    /**
     * Return date. The writes in this class store its value as text, and getInvoiceData parses the
     * stored date back into it in edit mode. otherVariableAction and clearFields reset it to
     * today.
     */
    private JFXDatePicker dpkDate;
    /**
     * Cash or bank. The choice decides whether the paid amount goes to the cash register or to a
     * bank statement line, whether the customer ledger line uses the SIRC or SIRB prefix, which
     * balance check runs before saving, and whether the bank fields row is shown.
     */
    public JFXComboBox<String> cboInvoiceOn;
    /**
     * Retail, wholesale or comment. It picks which price list column fills row prices,
     * sales_price, whole_sale_price or comment, in every row builder and size listener; changing
     * it runs updateItemPrices, which reprices every row already in the table.
     */
    public JFXComboBox<String> cboInvoiceType;
    /**
     * Holds the bank name, slip number and bank description. Its managed flag is bound to its
     * visibility, so while it is hidden for cash returns it takes no space in the layout.
     */
    public HBox hbxBankDetails;
    /**
     * Must match a bank name exactly for a bank return; bankAutoFill clears it when the field
     * stops showing with text that matches no listed bank, and saveInvoice stores the bank id only
     * when the name is found.
     */
    private JFXTextField txtBank;
    /**
     * Slip number stored on the return header and on the bank statement line; saveInvoice and
     * updateInvoice store it only when the bank name matches a bank.
     */
    private JFXTextField txtSlipNo;
    private JFXTextField txtBankDescription;
    /**
     * Free-text description saved as inv_description, copied into the customer ledger comment and
     * used as the reason in the FBR record; descriptionAutoFill offers descriptions of earlier
     * returns.
     */
    private JFXTextField txtDescription;
    /**
     * Salesman name. getSalesmanName disables and fills it when the setting makes the salesman
     * mandatory; saveInvoice stores a staff id when the text matches a staff name and otherwise
     * stores the text itself.
     */
    private JFXTextField txtSalesMan;
    // barcode field
    private JFXTextField txtBarcode;
    /**
     * Customer picked by exact name. An empty name makes a walk-in return, which gets no ledger
     * line and must end with a zero balance, and every customer lookup in this class matches on
     * this text.
     */
    private JFXTextField txtCustomerName;
    /**
     * Read-only display of the chosen customer's ledger sum, filled from tbl_customer_ledger when
     * a customer is picked or added; this class never stores it.
     */
    private JFXTextField txtCustomerCurrentBal;
    /**
     * Opens the customer form as an overlay so a missing customer can be added without leaving the
     * return.
     */
    private JFXButton btnAddCustomer;

    /**
     * Each row's ItemWiseReturnModel holds that row's live controls rather than plain values, so
     * saving, validation and totals read the current text of those controls directly and a row
     * edit is visible to them without any copy step.
     */
    private TableView<ItemWiseReturnModel> tblInvoice;
    /**
     * clmNo shows line numbers through LineNumbersCellFactory; the other columns get
     * PropertyValueFactory instances that read the row controls from the model by property name.
     */
    private TableColumn<ItemWiseReturnModel, Integer> clmNo;
    private TableColumn<ItemWiseReturnModel, Label> clmItemName;
    private TableColumn<ItemWiseReturnModel, TextField> clmSize;
    private TableColumn<ItemWiseReturnModel, ComboBox<String>> clmUom;
    private TableColumn<ItemWiseReturnModel, TextField> clmBatchNo;
    private TableColumn<ItemWiseReturnModel, TextField> clmQuantity;
    private TableColumn<ItemWiseReturnModel, TextField> clmBonusQty;
    private TableColumn<ItemWiseReturnModel, Label> clmQuantityAvailable;
    private TableColumn<ItemWiseReturnModel, Label> clmPurchasePrice;
    private TableColumn<ItemWiseReturnModel, TextField> clmPrice;
    private TableColumn<ItemWiseReturnModel, TextField> clmTax;
    private TableColumn<ItemWiseReturnModel, TextField> clmTaxInRs;
    private TableColumn<ItemWiseReturnModel, TextField> clmDiscount;
    private TableColumn<ItemWiseReturnModel, TextField> clmDiscountInRs;
    private TableColumn<ItemWiseReturnModel, Label> clmTotal;
    private TableColumn<ItemWiseReturnModel, Label> clmComment;
    private TableColumn<ItemWiseReturnModel, Label> clmLocation;

    private TableColumn<ItemWiseReturnModel, MaterialDesignIconView> clmSelectRecord;

    /**
     * Sum of the row totals without decimals. It heads the invoice chain: row totals feed this
     * field and txtAfterCharges, the after-charges listener sets txtPayable, and the payable
     * listener sets txtPaidAmount for walk-in returns and txtTotalBalance.
     */
    private JFXTextField txtTotalAmount;
    /**
     * Invoice charges added to the total before discount and tax; load disables it under FBR
     * integration.
     */
    private JFXTextField txtCharges;
    /**
     * Total plus invoice charges. It is never placed in a layout, so it is a hidden working value;
     * its text listener is what recomputes txtPayable whenever the total or the charges move.
     */
    private JFXTextField txtAfterCharges;
    /**
     * Discount as an amount. While it holds text, its listener disables the percent field, so only
     * one of the two discount inputs is active at a time.
     */
    private JFXTextField txtDiscount;
    /**
     * Discount as a percent of total plus charges; a non-zero value disables the amount field.
     * Picking a customer fills it from that customer's discount.
     */
    private JFXTextField txtDiscountInPercentage;
    /**
     * Invoice-level tax percent applied after the discount. Picking a customer sets it from the
     * filer status, and load disables it under FBR integration.
     */
    private JFXTextField txtTax;
    private JFXTextField txtPayable;
    /**
     * Amount paid back on the return. For a walk-in return the payable listener copies payable
     * here; the value becomes payment_out in the cash register or on the bank statement.
     */
    private JFXTextField txtPaidAmount;
    /**
     * Payable minus paid. It is stored as the return's balance and, negated, as the customer
     * ledger amount, so a positive balance lowers the customer's ledger sum.
     */
    private JFXTextField txtTotalBalance;

    /**
     * When ticked at save time, the invoice note from tbl_setting is stored with status Show.
     * getInvReceiptNoteStatus sets its default for a new return and getInvoiceData ticks it for a
     * stored return marked Show.
     */
    private JFXCheckBox cbxPrintNote;
    private JFXButton btnSaveAndPrint;
    private JFXButton btnSave;
    private JFXButton btnDiscard;

    public StackPane root;
    /**
     * root and paneEdit are supplied by whoever opens this form for editing; editInvoice hides
     * paneEdit and removes the view from root when it finishes, so both must be set before an edit
     * is saved.
     */
    public Pane paneEdit;

    /**
     * Id of the return being saved. saveInvoice sets it to the highest id plus one before an FBR
     * send, then to the highest id after its own insert, and the detail, stock, ledger and print
     * steps that follow all read it.
     */
    private int invoiceId;

    /**
     * Set by the caller after construction. load reads these inside Platform.runLater, so values
     * set right after the constructor returns on the FX thread are in place when the stored return
     * is loaded.
     */
    public boolean isEdit;
    public int editInvoiceId;


    /**
     * True when tbl_setting has pur_price_status 'Avg Purchase Price'. The row builders then bind
     * the purchase price column to each row's average purchase price label instead of the price
     * list purchase price.
     */
    private boolean isAvgPurPrice;

    /**
     * Parallel arrays indexed by row that snapshot each loaded row's product id, quantity, bonus
     * quantity and size text in edit mode. updateOverallStock uses them to take the old return's
     * quantities back out of tbl_product before updateStock adds the new ones; they stay null
     * outside edit mode.
     */
    int productIdArray[] = null;
    double productQtyArray[] = null;
    double productBonusQtyArray[] = null;

    String productSizeArray[] = null;


    /**
     * Cleared when the salesman is mandatory and filled from the user's full name.
     * clearFields(true) empties the salesman field only while this is true, so a mandatory name
     * survives a reset.
     */
    private boolean isSaleManOptional;

    /**
     * Popups for the autocomplete fields. Each fill method clears the old popup's suggestions
     * before creating a new one, and the hide listeners set the reference to null once the field
     * is no longer showing.
     */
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
    /**
     * Persists the chosen search type between sessions through storeInvoiceSettings and
     * readInvoiceSettings.
     */
    private final XMLSettingManager xmlSettingManager;
    /**
     * Source of the FBR switch, the credential check and the sender used by sendFBRData.
     */
    private final FBRInvoiceHandler fbrInvoiceHandler;

    /**
     * invoice_on of the loaded return, translated for display. compareCash and compareBankCash
     * subtract the originally paid amount only while the current cash or bank choice still equals
     * this value.
     */
    private String paymentMethod = "";
    /**
     * Paid amount of the loaded return in edit mode, 0.0 for a new return. Because the original
     * payment is already counted as paid out, the balance checks take it off the new paid amount
     * when the method is unchanged.
     */
    public AtomicReference<Double> amount;

    /**
     * Read from FBRInvoiceHandler in load's deferred block. When true, invoice charges, invoice
     * tax and new rows' discount fields are disabled, saveInvoice sends the return to FBR before
     * any local write, and the FBR variant of the receipt report is chosen.
     */
    private boolean fbrIntegrationStatus;

    /**
     * Helpers are built before initUI because initUI ends in load, which already queries the
     * database and registers listeners through them.
     */
    public ItemWiseReturnInsert(Model model) {
        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new DbConnection(model);
        xmlSettingManager = new XMLSettingManager(model);
        fbrInvoiceHandler = new FBRInvoiceHandler(model);

        // Starts at zero so the cash and bank checks subtract nothing for a new return;
        // getInvoiceData replaces it with the stored paid amount.
        amount = new AtomicReference<>(0.0);
        view = new StackPane();
        initUI(view);
    }

    public StackPane getView() {
        return view;
    }

    /**
     * Builds the layout top to bottom and calls load last, once every control that load wires up
     * exists.
     */
    private void initUI(StackPane view) {
        view.getStyleClass().add("form-root");
        // Turns the discard prompt on for the open form; savePrintInvoice turns it off again
        // before an edited return is saved.
        model.setShowDiscardAlert(true);

        pane = new Pane();
        pane.setVisible(false);
        pane.getStyleClass().add("back-pane");

        VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("full-insert-form");

        HBox hbxHeader = new HBox();
        hbxHeader.setStyle("-fx-background-color: red;");
        hbxHeader.getStyleClass().add("hbxHeader");

        lblHeader = new Label(hTrans.trans("item_wise_return"));
        lblHeader.setStyle("-fx-text-fill: white;");
        lblHeader.getStyleClass().add("lblHeader");

        HBox hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);

        cboSearchByType = new JFXComboBox<>();
        cboSearchByType.setPromptText(hTrans.trans("search_by_type") + " (F10)");
        cboSearchByType.getItems().addAll(hTrans.trans("barcode_product_name"), hTrans.trans("barcode"), hTrans.trans("batch_no"));
        cboSearchByType.setId("barcode-and-product");

        hbxRight.getChildren().add(cboSearchByType);

        hbxHeader.getChildren().addAll(lblHeader, hbxRight);

        VBox vbxContentMain = new VBox();
        vbxContentMain.getStyleClass().add("component-spacing");
        VBox.setVgrow(vbxContentMain, Priority.ALWAYS);

        HBox hbxInvoiceType = new HBox();
        hbxInvoiceType.getStyleClass().add("field-spacing");

        dpkDate = new JFXDatePicker();
        dpkDate.setPromptText(hTrans.trans("a_date"));
        dpkDate.setPrefWidth(400);
        dpkDate.setMaxWidth(200);
        dpkDate.setMinWidth(200);
        HBox.setHgrow(dpkDate, Priority.ALWAYS);

        cboInvoiceOn = new JFXComboBox<>();
        cboInvoiceOn.setPromptText(hTrans.trans("a_invoice_on"));
        cboInvoiceOn.getItems().addAll(hTrans.trans("cash"), hTrans.trans("bank"));
        // Cash is the starting method; clearFields(true) puts it back.
        cboInvoiceOn.setValue(hTrans.trans("cash"));
        HBox.setHgrow(cboInvoiceOn, Priority.ALWAYS);

        cboInvoiceType = new JFXComboBox<>();
        cboInvoiceType.setPromptText(hTrans.trans("invoice_type") + " (F9)");
        // The value is set before the items are added; retail is also what clearFields(true) puts
        // back.
        cboInvoiceType.setValue(hTrans.trans("retail"));
        cboInvoiceType.getItems().addAll(hTrans.trans("retail"), hTrans.trans("whole_sale"), hTrans.trans("comment"));
        HBox.setHgrow(cboInvoiceType, Priority.ALWAYS);

        hbxInvoiceType.getChildren().addAll(dpkDate, cboInvoiceOn, cboInvoiceType);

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

        hbxBankDetails = new HBox();
        hbxBankDetails.getStyleClass().add("field-spacing");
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

        HBox hbxBarcodeCustomerDetail = new HBox();
        hbxBarcodeCustomerDetail.getStyleClass().add("field-spacing");
        HBox.setHgrow(hbxBarcodeCustomerDetail, Priority.ALWAYS);

        txtBarcode = new JFXTextField();
        txtBarcode.setPromptText(hTrans.trans("barcode_product_name"));
        HBox.setHgrow(txtBarcode, Priority.ALWAYS);

        txtCustomerName = new JFXTextField();
        txtCustomerName.setPromptText(hTrans.trans("customer_name") + " (F3)");
        HBox.setHgrow(txtCustomerName, Priority.ALWAYS);

        txtCustomerCurrentBal = new JFXTextField();
        // Display only: it cannot be edited and is skipped by focus traversal, so tabbing moves
        // from the customer name to the add-customer button.
        txtCustomerCurrentBal.setEditable(false);
        txtCustomerCurrentBal.setMinWidth(100);
        txtCustomerCurrentBal.setPrefWidth(100);
        txtCustomerCurrentBal.setMaxWidth(100);
        txtCustomerCurrentBal.setFocusTraversable(false);
        txtCustomerCurrentBal.setPromptText(hTrans.trans("current_balance"));

        btnAddCustomer = new JFXButton(hTrans.trans("add_customer"));
        btnAddCustomer.getStyleClass().add("bigButton");

        hbxBarcodeCustomerDetail.getChildren().addAll(txtBarcode, txtCustomerName, txtCustomerCurrentBal, btnAddCustomer);

        tblInvoice = new TableView<>();
        tblInvoice.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblInvoice.setMinHeight(160);
        tblInvoice.setTableMenuButtonVisible(true);
        // sorting of invoice rows is disabled
        tblInvoice.setSortPolicy(param -> false);
        // Lets the table take the spare height of the content box; the minimum height keeps a few
        // rows visible on small windows.
        VBox.setVgrow(tblInvoice, Priority.ALWAYS);

        //Table Columns and its property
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
        clmTax = new TableColumn<>(hTrans.trans("tax_in_per"));
        clmTaxInRs = new TableColumn<>(hTrans.trans("tax_in_rs"));
        clmDiscount = new TableColumn<>(hTrans.trans("discount_in_per"));
        clmDiscountInRs = new TableColumn<>(hTrans.trans("disc_in_amount"));

        // Columns are handed to the settings manager in display order under the key tblInvoice.
        // The table menu button enabled above lets users show or hide columns, such as tax in Rs,
        // that rows fill whether shown or not.
        TableSettingsManager settings = new TableSettingsManager(model);
        settings.initialize(tblInvoice, "tblInvoice", Arrays.asList(
                clmNo, clmItemName, clmSize, clmUom, clmBatchNo, clmQuantityAvailable, clmQuantity, clmBonusQty,
                clmPurchasePrice, clmPrice, clmTax, clmTaxInRs, clmDiscount,
                clmDiscountInRs, clmTotal, clmComment, clmLocation, clmSelectRecord
        ));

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

        // Created without prompt text or a place in the layout; it only carries total plus charges
        // for the payable listener.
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

        HBox hbxBalance = new HBox();
        hbxBalance.getStyleClass().add("field-spacing");
        HBox.setHgrow(hbxBalance, Priority.ALWAYS);

        txtTax = new JFXTextField();
        // The prompt comes from the inv_tax_as setting, so the same field can be labelled as a tax
        // or as a charges percentage.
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


        VBox hbxBtnSaveDiscard = new VBox();
        hbxBtnSaveDiscard.getStyleClass().add("hbxRight");

        cbxPrintNote = new JFXCheckBox(hTrans.trans("print_notes_invoice"));
        btnSave = new JFXButton(hTrans.trans("save"));
        btnSaveAndPrint = new JFXButton(hTrans.trans("save_and_print"));
        btnSaveAndPrint.getStyleClass().add("bigButton");
        btnDiscard = new JFXButton(hTrans.trans("reset"));

        // On Android the content box is rebuilt on each orientation change by one of two
        // callbacks. A JavaFX node has one parent, so adding the shared buttons and checkbox to a
        // new box moves them out of the previous one.
        if (Setting.ANDROID_RUN()) {

            PlatformSpecific.runOnOrientationChanged(() -> {
                vbxContentMain.getChildren().clear();
                HBox hBoxSave = new HBox();
                hBoxSave.getStyleClass().add("hbxRight");
                hBoxSave.getChildren().addAll(cbxPrintNote, btnSave, btnSaveAndPrint, btnDiscard);
                vbxContentMain.getChildren().addAll(hbxInvoiceType, hbxBankDetails, hbxDescriptionSalesman,
                        hbxBarcodeCustomerDetail, tblInvoice, hbxCharges, hbxBalance, hBoxSave);
            }, () -> {
                // The second layout puts the print-note checkbox above a right-aligned row holding
                // the three buttons.
                vbxContentMain.getChildren().clear();
                HBox hbxsaveDiscord = new HBox();
                hbxsaveDiscord.setAlignment(Pos.BASELINE_RIGHT);
                hbxsaveDiscord.setSpacing(5);
                hbxsaveDiscord.getChildren().addAll(btnSave, btnSaveAndPrint, btnDiscard);
                hbxBtnSaveDiscard.getChildren().addAll(cbxPrintNote, hbxsaveDiscord);
                vbxContentMain.getChildren().addAll(hbxInvoiceType, hbxBankDetails, hbxDescriptionSalesman,
                        hbxBarcodeCustomerDetail, tblInvoice, hbxCharges, hbxBalance, hbxBtnSaveDiscard);
            });
        } else {

            // Desktop layout: the checkbox and the three buttons sit in one right-aligned row
            // under the totals.
            HBox hbxprintDiscord = new HBox();
            hbxprintDiscord.setSpacing(10);
            HBox.setHgrow(hbxprintDiscord, Priority.ALWAYS);
            hbxprintDiscord.setAlignment(Pos.CENTER_RIGHT);
            hbxprintDiscord.getChildren().addAll(cbxPrintNote, btnSave, btnSaveAndPrint, btnDiscard);

            vbxContentMain.getChildren().addAll(hbxInvoiceType, hbxBankDetails, hbxDescriptionSalesman,
                    hbxBarcodeCustomerDetail, tblInvoice, hbxCharges, hbxBalance, hbxprintDiscord);
        }

        vbxMain.getChildren().addAll(hbxHeader, vbxContentMain);

        view.getChildren().addAll(vbxMain, pane);
        hView.getUserPermissionsInvoice(view, vbxMain, 3);
        // load registers the handlers, fills the autocomplete lists and defers the settings and
        // edit data to Platform.runLater.
        load();
    }

    /**
     * Each suggestion pairs a bank name with its balance, payment_in minus payment_out summed over
     * the bank's statement lines. The statement's bank_name column holds the bank id, which is why
     * the join compares it with b.id.
     */
    private void bankAutoFill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();

        // A popup from an earlier call loses its suggestions before being replaced, so rebuilding
        // after a save shows current balances.
        if (bankAutoList != null) {
            bankAutoList.getSuggestions().clear();
            bankAutoList = null;
        }

        bankAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<AnchorPane> list = new ArrayList<>();
            // The inner join leaves out banks with no statement lines, so a bank appears in the
            // list only after its first statement entry.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT bank_name, SUM(payment_in) - SUM(payment_out) AS total "
                    + "FROM tbl_bank AS b INNER JOIN tbl_bank_statement AS bs ON bs.bank_name = b.id GROUP BY bank_name");
            while (rs.next()) {
                Text lblProduct = new Text(rs.getString("bank_name"));
                Text lblQty = new Text("[Bal " + formatter.getQtyVal(rs.getDouble("total")).toPlainString() + "]");
                list.add(sql.getListItem(lblProduct, lblQty));
            }

            sql.setAutoList1(txtBank, list, bankAutoList, null, null);

            // once the field is no longer showing, clear a bank name that matches no listed bank
            TreeShowing.treeShowing(txtBank).addListener((ChangeListener<? super Boolean>) (observable, oldValue, showing) -> {
                // The comparison ignores case but otherwise needs the whole field text to equal a
                // listed bank name.
                boolean match = false;
                if (!showing) {
                    for (int i = 0; i < list.size(); i++) {
                        Text txt = (Text) list.get(i).getChildren().get(0);
                        String str = txt.getText();
                        if (str.toLowerCase().equals(txtBank.getText().toLowerCase())) {
                            match = true;
                        }
                    }

                    if (!match) {
                        txtBank.setText("");
                    }
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    //Auto fill barcode textField with product name, barcode and available quantity ---//
    private void productAndBarcodeAutofill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        if (barcodeAutoList != null) {
            barcodeAutoList.getSuggestions().clear();
            barcodeAutoList = null;
        }
        barcodeAutoList = new JFXAutoCompletePopup<>();
        ArrayList<AnchorPane> list = new ArrayList<>();
        // Every product is listed whatever its stock; the quantity shown is tbl_product.qty, the
        // running figure that updateStock and updateOverallStock adjust.
        String qry = "SELECT qty, p_name, barcode FROM tbl_product";
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            while (rs.next()) {
                // Name and barcode are joined by the separator and a line break;
                // checkProductAvailQty later keeps only the text after the separator.
                Text lblProduct = new Text(rs.getString("p_name") + "ˑ\n" + rs.getString("barcode"));
                Text lblQty = new Text("[Qty " + formatter.getQtyVal(rs.getDouble("qty")).toPlainString() + "]");
                list.add(sql.getListItem(lblProduct, lblQty));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // Picking a suggestion runs checkProductAvailQty, which adds the product as a row or
        // reports an unknown product.
        sql.setAutoList1(txtBarcode, list, barcodeAutoList, () -> checkProductAvailQty(), null);
        // When the barcode field stops showing, the popup reference is dropped so the next fill
        // builds a fresh one.
        TreeShowing.treeShowing(txtBarcode)
                .addListener((observable, oldValue, showing) -> clearBarcodeAutoListOnHide(observable,
                (Boolean) oldValue, (Boolean) showing));
    }

    //Salesman autoFill -----------//
    private void salesmanAutoFill() {
        SQL sql = new SQL(model);
        if (salesManAutoList != null) {
            salesManAutoList.getSuggestions().clear();
            salesManAutoList = null;
        }
        salesManAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // UNION merges staff names with salesman names from vew_salesman_name and drops
            // duplicates; the result column takes its name, name, from the first select.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT name FROM tbl_staff UNION SELECT sales_man FROM vew_salesman_name");
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            sql.setAutoList(txtSalesMan, list, salesManAutoList);
            TreeShowing.treeShowing(txtSalesMan)
                    .addListener((observable, oldValue, showing) -> clearSalesManAutoListOnHide(observable,
                    (Boolean) oldValue, (Boolean) showing));
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    //Description autoFill -----------//
    private void descriptionAutoFill() {
        SQL sql = new SQL(model);
        if (descriptionAutoList != null) {
            descriptionAutoList.getSuggestions().clear();
            descriptionAutoList = null;
        }
        descriptionAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // Only non-empty descriptions from earlier returns are offered, each once.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(inv_description) FROM tbl_item_wise_return WHERE inv_description != ''");
            while (rs.next()) {
                list.add(rs.getString("inv_description"));
            }
            sql.setAutoList(txtDescription, list, descriptionAutoList);
            TreeShowing.treeShowing(txtDescription)
                    .addListener((observable, oldValue, showing) -> clearDescriptionAutoListOnHide(observable,
                    (Boolean) oldValue, (Boolean) showing));
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    //Customer-Name AutoFill --------//
    private void customerAutoFill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        if (customerAutoList != null) {
            customerAutoList.getSuggestions().clear();
            customerAutoList = null;
        }
        customerAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<AnchorPane> list = new ArrayList<>();
            // The left join keeps customers with no ledger lines; their SUM is null, which
            // getDouble reads as 0.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT c.id, c.name, SUM(cl.amount) AS amount FROM tbl_customer AS c LEFT JOIN tbl_customer_ledger AS cl ON c.id = cl.customer_id GROUP BY c.id, c.name");
            while (rs.next()) {
                // The customer id follows the separator, so two customers with the same name
                // appear as separate entries; getCustomerData cuts it off again on selection.
                Text lblCustomer = new Text(rs.getString("name") + "ˑ\n" + rs.getInt("id"));
                Text lblAmount = new Text("[Bal " + formatter.getAmtVal(rs.getDouble("amount")).toPlainString() + "]");
                list.add(sql.getListItem(lblCustomer, lblAmount));
            }
            sql.setAutoList1(txtCustomerName, list, customerAutoList,
                    () -> {
                        //Keep only the customer name from the selected entry
                        getCustomerData();
                        // Picking a customer: with a name left after trimming, paid and the
                        // balance display are cleared so the return's balance can go to the
                        // ledger; an empty name copies payable into paid as for a walk-in return.
                        ReturnValue rv = new ReturnValue();
                        //Paid amount by customer
                        if (txtCustomerName.getText().isEmpty()) {
                            txtPaidAmount.setText(formatter.getAmtVal(rv.getValueDouble(txtPayable)).toPlainString());
                        } else {
                            txtPaidAmount.clear();
                            txtCustomerCurrentBal.clear();
                        }
                        //Customer discount in percentage and tax-------//
                        try (Connection con1 = dbCon.getConnection();
                                PreparedStatement ps1 = con1.prepareStatement("SELECT discount, reg_status FROM tbl_customer WHERE name = ?")) {
                            // Discount percent and filer status come from the customer row matched
                            // by name: Filer sets the invoice tax to 0.5, Non-Filer to 2.5, and
                            // any other or null status clears it. A name matching no customer
                            // leaves both fields as they were.
                            ps1.setString(1, txtCustomerName.getText());
                            ResultSet rs1 = ps1.executeQuery();
                            if (rs1.next()) {
                                // Writing the percent fires updateDiscountOnPercentageChange,
                                // which disables the amount discount for a non-zero value and
                                // recomputes payable.
                                txtDiscountInPercentage.setText(formatter.getAmtVal(rs1.getDouble("discount")).toPlainString());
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
                        //Customer currentBal
                        try (Connection con1 = dbCon.getConnection();
                                PreparedStatement ps1 = con1.prepareStatement("SELECT SUM(cl.amount) AS amount FROM tbl_customer AS c LEFT JOIN tbl_customer_ledger AS cl ON c.id = cl.customer_id WHERE c.name = ?")) {
                            // The balance query repeats the list's ledger sum for the chosen name,
                            // since getCustomerData has just cut the id off the field text.
                            ps1.setString(1, txtCustomerName.getText());
                            ResultSet rs1 = ps1.executeQuery();
                            if (rs1.next()) {
                                txtCustomerCurrentBal.setText(formatter.getAmtVal(rs1.getDouble("amount")).toPlainString());
                            }
                        } catch (SQLException ex1) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex1);
                        }
                    }, null);

            // Hiding the customer field drops the popup reference.
            TreeShowing.treeShowing(txtCustomerName)
                    .addListener((observable, oldValue, showing) -> clearCustomerAutoListOnHide(observable,
                    (Boolean) oldValue, (Boolean) showing));
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    //fetching data from customer textField -------------------//
    private void getCustomerData() {
        String text = txtCustomerName.getText();
        String[] textParts = text.split("ˑ");
        int firstPart = 0;
        // Only the first part is written back; the counter skips later parts such as the appended
        // id.
        for (String textPart : textParts) {
            if (firstPart < 1) {
                txtCustomerName.setText(textPart);
            }
            ++firstPart;
        }
    }

    /**
     * Mutable holder for one row's batch popup. The batch-field listeners are lambdas that cannot
     * reassign captured locals, so they swap the popup through this field: created when the field
     * shows, set to null otherwise.
     */
    static class Ref {

        private JFXAutoCompletePopup<AnchorPane> batchNoAutoList = null;
    }

    // Builds one row of the return invoice table from the given record: loads product and stock
    // details, fills the row's cells, wires up the change listeners and column factories.
    private void textFieldInsideTableInvoice(ResultSet rs) {
        // rs must already be positioned on a tbl_item_wise_return_detail row; getInvoiceData calls
        // this once per row while iterating, and this method only reads columns from it.
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        ReturnValue retVal = new ReturnValue();
        Func fn = new Func(model);
        // Stored quantity, bonus and batch of the detail row. batchNo lets handleBatchNoFocus
        // notice when the user picks the original batch again, in which case the stored price, tax
        // and discount are restored instead of list prices.
        AtomicReference<Double> quantity = new AtomicReference<>();
        AtomicReference<Double> bonusQty = new AtomicReference<>();
        AtomicReference<String> batchNo = new AtomicReference<>();
        try (Connection con = dbCon.getConnection()) {
            int productId = rs.getInt("product_id");
            int finalProductId = productId;
            String saleType = null;
            String description = null;
            String sroScheduleNo = null;
            String sroItemSerialNo = null;

            Label lblBarcode = new Label();
            Label lblItemName = new Label();
            ComboBox<String> cbxUom = new ComboBox<>();
            // Size starts at 1 so the available-quantity divisions below act on base units until
            // the stored packing is written.
            TextField txtSize = new TextField("1");
            TextField txtBatchNo = new TextField();
            TextField txtQuantity = new TextField();
            TextField txtBonusQty = new TextField();
            Label lblAvailable = new Label();
            Label lblAvgPurchasePrice = new Label();
            Label lblPurchasePrice = new Label();
            TextField txtPrice = new TextField();
            TextField txtTax = new TextField();
            TextField txtTaxInRs = new TextField();
            // Tax in Rs is written by the row listeners and is never typed.
            txtTaxInRs.setDisable(true);
            TextField txtDiscount = new TextField();
            TextField txtDiscountInRs = new TextField();
            Label lblTotal = new Label();
            Label lblComment = new Label();
            Label lblLocation = new Label();
            Label lblMrpPrice = new Label();
            MaterialDesignIconView btnDelete = new MaterialDesignIconView(MaterialDesignIcon.DELETE_FOREVER);
            
            
            String pctCode = "";
            
            // Product details are read by id rather than barcode, because the detail row stores
            // only product_id.
            ResultSet rs1 = dbCon.csExecuteQuery(con,
                    "SELECT p_name, barcode, location, pct_code, sale_type, sro_schedule_no, description, sro_item_serial_no "
                            + "FROM tbl_product WHERE id = " + productId);
            if (rs1.next()) {
                lblBarcode.setText(rs1.getString("barcode"));
                lblLocation.setText(rs1.getString("location"));
                lblItemName.setText(rs1.getString("p_name"));
                pctCode = rs1.getString("pct_code");
                saleType = rs1.getString("sale_type");
                description = rs1.getString("description");
                sroScheduleNo = rs1.getString("sro_schedule_no");
                sroItemSerialNo = rs1.getString("sro_item_serial_no");
            }

            // Loads the product's base and secondary units before the stored unit is selected
            // further down.
            getProductUom(productId, cbxUom);
            txtBatchNo.setText(rs.getString("batch_no"));
            txtQuantity.setText(formatter.getQtyVal(rs.getDouble("qty")).toPlainString());
            txtBonusQty.setText(formatter.getQtyVal(rs.getDouble("bonus_qty")).toPlainString());

            quantity.set(rs.getDouble("qty"));
            bonusQty.set(rs.getDouble("bonus_qty"));
            batchNo.set(rs.getString("batch_no"));

            // START --- Get Available Qty
            if (productIsBatchWise(productId) == false) {//Product is not batch wise
                // A non-batch product gets a disabled batch field; later steps read that flag as
                // the non-batch signal.
                txtBatchNo.setDisable(true);
            } else {//Batch wise
                // Batch-wise product: available quantity is the summed stock of the stored batch
                // divided by size, and a sum of zero or below shows 0.
                try (Connection con1 = dbCon.getConnection()) {
                    if (productIsBatchWise(productId)) {//Batch wise
                        ResultSet rs3 = dbCon.csExecuteQuery(con1, "SELECT SUM(quantity) AS qty "
                                + "FROM tbl_stock as s "
                                + "WHERE product_id = '" + productId + "' "
                                + "AND batch_no = " + sql.getPString(batchNo.get()));
                        while (rs3.next()) {
                            if (rs3.getDouble("qty") > 0) {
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
            // This depends on the setDisable above having run first. A disabled batch field is the only signal
            // here that the product is not batch-wise. When the summed stock is not above zero,
            // this branch leaves the label empty rather than writing "0".
            if (txtBatchNo.isDisable()) {//Non batch wise.
                try (Connection con1 = dbCon.getConnection()) {
                    ResultSet rs3 = dbCon.csExecuteQuery(con1, "SELECT SUM(quantity) AS qty "
                            + "FROM tbl_stock as s "
                            + "WHERE product_id = '" + productId + "'");
                    while (rs3.next()) {
                        if (rs3.getDouble("qty") > 0) {
                            lblAvailable.setText(formatter.getQtyVal(rs3.getDouble("qty") / retVal.getValueDouble(txtSize)).toPlainString());
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
            // END --- Available Stock
            // START --- Get Average Purchase price from DB.
            lblAvgPurchasePrice.setText(formatter.getAmtVal(rs.getDouble("pur_price")).toPlainString());
            // END --- Get Average Purchase price from DB.
            // START --- Get Purchase price from price list, or else from latest stock entry.
            try (Connection con1 = dbCon.getConnection()) {
                // The batch's price list entry wins; without one, purchase price falls back to the
                // newest Opening Stock, Purchase or Stock In entry with a pur_price. Comment and
                // MRP are filled only from the price list, and the average purchase price above is
                // the value stored on the detail row.
                ResultSet rs3 = dbCon.csExecuteQuery(con1, "SELECT p.purchase_price, p.comment, p.mrp "
                        + "FROM tbl_price_list AS p WHERE p.p_id = '" + productId + "' "
                        + "AND p.batch_no = " + sql.getPString(txtBatchNo));
                if (rs3.next()) {
                    lblPurchasePrice.setText(formatter.getAmtVal(rs3.getDouble("purchase_price")).toPlainString());
                    lblComment.setText(formatter.getAmtVal(rs3.getDouble("comment")).toPlainString());
                    lblMrpPrice.setText(formatter.getAmtVal(rs3.getDouble("mrp")).toPlainString());
                } else {
                    ResultSet rs5 = dbCon.csExecuteQuery(con1, "SELECT pur_price "
                            + "FROM tbl_stock AS s WHERE product_id = '" + productId + "' "
                            + "AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') "
                            + "AND pur_price IS NOT Null "
                            + "ORDER BY Date DESC, ID DESC LIMIT 1");
                    if (rs5.next()) {
                        lblPurchasePrice.setText(formatter.getAmtVal(rs5.getDouble("pur_price")).toPlainString());
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            // END --- Get Purchase price from price list, or else from latest stock entry.
            txtSize.textProperty().addListener((observable, oldValue, newValue) -> fillRowPricesFromStock(retVal,
                    txtSize, productId, sql, txtBatchNo, lblAvailable, formatter, lblPurchasePrice, txtPrice,
                    lblComment, lblMrpPrice, observable, oldValue, newValue));
            // Both the size and unit listeners exist before the stored packing and unit are
            // written, so those writes run fillRowPricesFromStock and fillSizeFromUom and
            // recompute prices from the price list; the stored price is written afterwards, once
            // the row total listeners exist.
            cbxUom.valueProperty().addListener((observable, oldValue, newValue) -> fillSizeFromUom(sql,
                    cbxUom, productId, txtSize, observable, oldValue, newValue));
            // Writing the stored packing fires fillRowPricesFromStock; selecting the stored unit
            // next fires fillSizeFromUom, which may set size again from this return's packing or
            // the product size.
            txtSize.setText(rs.getString("packing"));
            ResultSet rs2 = dbCon.csExecuteQuery(con, "SELECT category_name FROM tbl_uom WHERE id = " + rs.getInt("uom"));
            if (rs2.next()) {
                cbxUom.setValue(rs2.getString("category_name"));
            }

            // The row is added to the table's own item list, which is the list the save,
            // validation and totals code iterate.
            ObservableList<ItemWiseReturnModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            sel.add(new ItemWiseReturnModel(productId, lblBarcode, pctCode, lblItemName, cbxUom, txtSize,
                    txtBatchNo, txtQuantity, txtBonusQty, lblAvailable, quantity.get(), lblAvgPurchasePrice, lblPurchasePrice,
                    txtPrice, txtTax, txtTaxInRs, txtDiscount, txtDiscountInRs, lblTotal, lblComment, lblLocation, lblMrpPrice, btnDelete, saleType, description, sroScheduleNo, sroItemSerialNo));
            tblInvoice.setItems(sel);

            fn.switchFocus(tblInvoice, txtBarcode, null, txtQuantity, txtBonusQty, txtBatchNo, txtPrice, txtQuantity, txtTax, txtDiscount, txtDiscountInRs);
            InputRestrict input = new InputRestrict();
            input.setFloatingPointValidation(txtQuantity);
            input.setFloatingPointValidation(txtBonusQty);
            input.setFloatingPointValidation(txtPrice);
            input.setFloatingPointValidation(txtTax);
            input.setFloatingPointValidation(txtDiscount);
            txtSize.addEventFilter(KeyEvent.KEY_TYPED, input.numeric_validation());

            // Every change of this row's total re-sums the table through updateInvoiceTotals,
            // which pushes the new total and after-charges values down the payable chain.
            lblTotal.textProperty().addListener((observable, oldValue, newValue) -> updateInvoiceTotals(retVal,
                    formatter, observable, oldValue, newValue));
            // Sale type is copied into an effectively final local for the listener lambdas; rows
            // of type 3rd Schedule Goods take their tax from MRP instead of price.
            String rowSaleType = saleType;
            // Quantity was written before this listener existed, so the row total is first
            // computed when the stored price is written further down.
            txtQuantity.textProperty().addListener((observable, oldValue, newValue) -> updateRowTotalOnQuantityChange(retVal,
                    txtQuantity, txtPrice, rowSaleType, lblMrpPrice, txtTax, txtDiscountInRs, txtDiscount, txtTaxInRs,
                    formatter, lblTotal, observable, oldValue, newValue));
            // START --- Calculate and set overall total.
            double totalAmount = 0;
            // Totals are written inside the loop, so after the last row they hold the full sum;
            // this row's total label is still empty here, because no total listener has fired yet.
            ObservableList<ItemWiseReturnModel> sel1 = tblInvoice.getSelectionModel().getTableView().getItems();
            for (ItemWiseReturnModel model : sel1) {
                totalAmount += retVal.getValueDouble(model.getClmTotal());
                txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmount).toPlainString());
                txtAfterCharges.setText(formatter.getValWithoutDecimal(totalAmount + retVal.getValueDouble(txtCharges)).toPlainString());
            }
            // END --- Calculate and set overall total.

            // START ---- Listen change in Price text field.
            txtPrice.textProperty().addListener((observable, oldValue, newValue) -> updateRowTotalOnPriceChange(retVal,
                    txtQuantity, txtPrice, rowSaleType, lblMrpPrice, txtTax, txtDiscountInRs, txtDiscount, txtTaxInRs,
                    formatter, lblTotal, observable, oldValue, newValue));
            // END ---- Listen change in Price text field.
            
            // START ---- Listen change in MRP Price label.
            lblMrpPrice.textProperty().addListener((observable, oldValue, newValue) -> updateRowTotalOnMrpChange(retVal,
                    txtQuantity, txtPrice, rowSaleType, lblMrpPrice, txtTax, txtDiscountInRs, txtDiscount, txtTaxInRs,
                    formatter, lblTotal, observable, oldValue, newValue));
            // END ---- Listen change in MRP Price label.
            
            // START ---- Listen change in Tax text field.
            txtTax.textProperty().addListener((observable, oldValue, newValue) -> taxChanged(retVal,
                    txtTax, txtQuantity, txtPrice, rowSaleType, lblMrpPrice, txtDiscountInRs, txtDiscount, txtTaxInRs,
                    formatter, lblTotal, observable, oldValue, newValue));
            // END ---- Listen change in Tax text field.
            
            // START ---- Listen change in Discount text field.
            txtDiscount.textProperty().addListener((observable, oldValue, newValue) -> discountChanged(retVal,
                    txtDiscount, txtDiscountInRs, txtQuantity, txtPrice, rowSaleType, lblMrpPrice, txtTax, lblTotal,
                    formatter, observable, oldValue, newValue));
            // END ---- Listen change in Discount text field.
            
            // START ---- Listen change in Discount in Rs text field.
            txtDiscountInRs.textProperty().addListener((observable, oldValue, newValue) -> recalcRowTotal(txtDiscountInRs,
                    txtDiscount, retVal, txtQuantity, txtPrice, rowSaleType, lblMrpPrice, txtTax, lblTotal, formatter,
                    observable, oldValue, newValue));
            // END ---- Listen change in Discount in Rs text field.
            txtPrice.setText(formatter.getAmtVal(rs.getDouble("price")).toPlainString());
            // The stored price has just been written, which fires updateRowTotalOnPriceChange.
            // Tax, discount and amount discount follow only when their stored columns are not
            // null, each firing its own listener, so each write recomputes the total from the
            // fields filled so far.
            if (rs.getString("tax") != null) {
                txtTax.setText(formatter.getAmtVal(rs.getDouble("tax")).toPlainString());
            }
            if (rs.getString("discount") != null) {
                txtDiscount.setText(formatter.getAmtVal(rs.getDouble("discount")).toPlainString());
            }
            // A stored amount discount also disables the percent field through recalcRowTotal.
            if (rs.getString("discount_in_amt") != null) {
                txtDiscountInRs.setText(formatter.getAmtVal(rs.getDouble("discount_in_amt")).toPlainString());
            }
            
            // Changing the charges recomputes total plus charges, which in turn recomputes
            // payable.
            txtCharges.textProperty().addListener((observable, oldValue, newValue) -> recalcAfterCharges(formatter,
                    retVal, observable, oldValue, newValue));
            // onDeleteRowClicked removes whichever row the table has selected and re-sums the
            // rest.
            btnDelete.setOnMouseClicked((MouseEvent event) -> onDeleteRowClicked(retVal, formatter, event));
            // Func.deleteTableRow gets the same removal as a callback; when the last row goes,
            // total, after-charges and payable are cleared.
            fn.deleteTableRow(tblInvoice, () -> {
                int selRow;
                selRow = tblInvoice.getSelectionModel().getSelectedIndex();
                // With nothing selected the index is -1 and nothing is removed.
                if (selRow < 0) {
                    return;
                }
                tblInvoice.getItems().remove(selRow);
                // START --- Calculate and set overall total.
                double totalAmount1 = 0;
                int rows = tblInvoice.getItems().size();
                for (int i = 0; i < rows; i++) {
                    ItemWiseReturnModel model = tblInvoice.getItems().get(i);
                    totalAmount1 += retVal.getValueDouble(model.getClmTotal());

                }
                txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmount1).toPlainString());
                txtAfterCharges.setText(formatter.getValWithoutDecimal(totalAmount1 + retVal.getValueDouble(txtCharges)).toPlainString());

                if (tblInvoice.getItems().isEmpty()) {
                    txtTotalAmount.clear();
                    txtAfterCharges.clear();
                    txtPayable.clear();
                }
                // END --- Calculate and set overall total.
            });
            fn.focusChangeOnTextFieldClick(txtBatchNo, tblInvoice, "getClmBatchNo");
            fn.focusChangeOnTextFieldClick(txtQuantity, tblInvoice, "getClmQty");
            fn.focusChangeOnTextFieldClick(txtBonusQty, tblInvoice, "getClmBonusQty");
            fn.focusChangeOnTextFieldClick(txtPrice, tblInvoice, "getClmPrice");
            fn.focusChangeOnTextFieldClick(txtTax, tblInvoice, "getClmTax");
            fn.focusChangeOnTextFieldClick(txtDiscountInRs, tblInvoice, "getClmDiscountInRs");
            fn.focusChangeOnTextFieldClick(txtDiscount, tblInvoice, "getClmDiscount");

            // Cell factories are set again for every row added. PropertyValueFactory looks up
            // getters by property name, such as getClmProduct for clmProduct and getComment for
            // comment, and leaves the cell empty when the getter is absent.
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
            // The purchase price column shows the average or the list purchase price according to
            // the setting read in load.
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

            // Batch-wise rows get a batch suggestion list: every non-empty batch of the product
            // with its summed stock, shown as [Qty n].
            if (productIsBatchWise(productId)) {//If Batch wise then set batch list.
                Ref ref = new Ref();
                ArrayList<AnchorPane> list = new ArrayList<>();
                try (Connection con1 = dbCon.getConnection()) {
                    ResultSet rs3 = dbCon.csExecuteQuery(con1, "SELECT DISTINCT(batch_no), SUM(quantity) as qty FROM "
                            + "tbl_stock as s WHERE product_id = '" + productId + "' AND batch_no != '' GROUP BY batch_no");
                    while (rs3.next()) {
                        Text lblBatchNo = new Text(rs3.getString("batch_no"));
                        Text lblQty = new Text("[Qty " + formatter.getQtyVal(rs3.getDouble("qty")).toPlainString() + "]");
                        list.add(sql.getListItem(lblBatchNo, lblQty));
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                // When the available quantity reads 0, the stored batch is also added to the list
                // with [Qty 0].
                if (retVal.getValueDouble(lblAvailable) == 0) {
                    Text lblBatchNo = new Text(txtBatchNo.getText());
                    Text lblQty = new Text("[Qty 0]");
                    list.add(sql.getListItem(lblBatchNo, lblQty));
                }

                // The popup is built lazily: handleBatchNoFocus creates it when the batch field
                // starts showing and drops it otherwise.
                TreeShowing.treeShowing(txtBatchNo).addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> handleBatchNoFocus(ref,
                        sql, txtBatchNo, list, batchNo, productId, txtPrice, formatter, txtTax, txtDiscount,
                        lblMrpPrice, lblAvailable, retVal, txtSize, lblPurchasePrice, finalProductId, lblItemName,
                        txtQuantity, txtBonusQty, lblTotal, lblAvgPurchasePrice, lblComment, observable, oldValue,
                        newValue));

            }// If Batch wise then set batch list. (END)
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    // Fills the combo box with the product's base unit and secondary unit.
    private void getProductUom(int productId, javafx.scene.control.ComboBox<String> cbxUom) {
        try (Connection con = dbCon.getConnection()) {
            // Left joins keep the product when a unit is missing, leaving that entry null; items
            // are added base unit first, then the secondary unit.
            ResultSet rs = dbCon.csExecuteQuery(con,
                    "SELECT bUnit.category_name AS baseUnit, secUnit.category_name AS secUnit FROM tbl_product AS p "
                            + "LEFT JOIN tbl_uom AS bUnit ON bUnit.id = p.uom "
                            + "LEFT JOIN tbl_uom AS secUnit ON secUnit.id = p.sec_unit WHERE p.id = " + productId);
            if (rs.next()) {
                cbxUom.getItems().addAll(new String[]{rs.getString("baseUnit"), rs.getString("secUnit")});
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Adds a table row for the scanned barcode, or bumps the quantity of a non-batch row that
     * already has it. It loads the product, chooses batch and prices, selects the default unit,
     * then wires the same kinds of listeners and column factories as textFieldInsideTableInvoice
     * through the on* variants.
     */
    private void textFieldInsideTable(String barcode) {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        ReturnValue retVal = new ReturnValue();
        Func fn = new Func(model);
        // productWithoutBatchExists checks txtBarcode, whose text the caller passed in as barcode,
        // against rows with a disabled batch field; batch-wise products and barcodes not yet in
        // the table get a new row.
        if (!productWithoutBatchExists()) {
            int productId = 0;
            String SaleType = null;
            String description = null;
            String SroScheduleNo = null;
            String SroItemSerialNo = null;
            Label lblBarcode = new Label(barcode);
            Label lblItemName = new Label();
            ComboBox<String> cbxUom = new ComboBox<>();
            TextField txtSize = new TextField();
            txtSize.setText("1");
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
            String PctCode = "";
            // <editor-fold defaultstate="collapsed" desc="get Product Detail">
            try (Connection con = dbCon.getConnection()) {
                // Looks up the product by barcode with its category joined. Tax and flat discount
                // come from this row, and the flat discount is skipped under FBR integration,
                // where both row discount inputs are disabled.
                ResultSet rs = dbCon.csExecuteQuery(con,
                        "SELECT id, p_name, tax, location, pct_code, flat_discount_per, sale_type, sro_schedule_no, description, sro_item_serial_no FROM tbl_product LEFT JOIN tbl_category"
                        + " ON tbl_product.category = tbl_category.id WHERE barcode = " + sql.getPString(barcode));
                if (rs.next()) {
                    productId = rs.getInt("id");
                    lblItemName.setText(rs.getString("p_name"));
                    lblLocation.setText(rs.getString("location"));
                    if (rs.getString("tax") != null) {
                        txtTax.setText(formatter.getAmtVal(rs.getDouble("tax")).toPlainString());
                    }
                    PctCode = rs.getString("pct_code");
                    if (!fbrIntegrationStatus) {
                        txtDiscount.setText(retVal.getValInString(rs.getDouble("flat_discount_per")));
                    }
                    SaleType = rs.getString("sale_type");
                    description = rs.getString("description");
                    SroScheduleNo = rs.getString("sro_schedule_no");
                    SroItemSerialNo = rs.getString("sro_item_serial_no");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            if (fbrIntegrationStatus) {
                txtDiscount.setDisable(true);
                txtDiscountInRs.setDisable(true);
            }
            // </editor-fold>
            getProductUom(productId, cbxUom);
            // Non-batch products get a disabled batch field, which the steps below read as the
            // non-batch signal.
            if (!productIsBatchWise(productId)) {
                txtBatchNo.setDisable(true);
            } else {
                // In batch search mode the batch saved in batchNo by productExists is used,
                // provided that product and batch are not already in the table and the batch has
                // stock rows.
                if (Objects.equals(cboSearchByType.getSelectionModel().getSelectedItem(), hTrans.trans("batch_no"))) {
                    if (!productAndBatchExistsInTable()) {
                        try (Connection con = dbCon.getConnection()) {
                            ResultSet rs = dbCon.csExecuteQuery(con,
                                    "SELECT SUM(quantity) AS qty FROM tbl_stock AS s WHERE product_id = '" + productId
                                    + "' AND batch_no = " + sql.getPString(batchNo) + " GROUP BY batch_no");
                            if (rs.next()) {
                                txtBatchNo.setText(batchNo);
                                // calcBatchWiseProduct checks for a duplicate and for the batch's
                                // existence, then fills available quantity, prices and average
                                // purchase price for the chosen batch.
                                calcBatchWiseProduct(productId, lblItemName, txtBatchNo, lblAvailable, txtQuantity, txtBonusQty,
                                        txtPrice, lblTotal, lblAvgPurchasePrice, txtSize, lblComment, lblMrpPrice);
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                } else {
                    // Otherwise a product not yet in the table takes the first batch row the
                    // grouped stock query returns; a product already in the table gets a row with
                    // no batch, left for the user to pick from the batch list.
                    if (!productExistsInTable()) {
                        try (Connection con = dbCon.getConnection()) {
                            ResultSet rs = dbCon.csExecuteQuery(con,
                                    "SELECT batch_no, SUM(quantity) AS qty FROM tbl_stock AS s WHERE product_id = '" + productId + "' GROUP BY batch_no");
                            if (rs.next()) {
                                txtBatchNo.setText(rs.getString("batch_no"));
                                calcBatchWiseProduct(productId, lblItemName, txtBatchNo, lblAvailable, txtQuantity, txtBonusQty,
                                        txtPrice, lblTotal, lblAvgPurchasePrice, txtSize, lblComment, lblMrpPrice);
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            }
            // Non-batch row: available quantity is all stock of the product and the price is the
            // price list column for the invoice type, unscaled because size is still 1 here.
            if (txtBatchNo.isDisable()) {
                try (Connection con = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con,
                            "SELECT SUM(quantity) AS qty FROM tbl_stock as s WHERE product_id = '" + productId + "'");
                    // An aggregate query without GROUP BY returns exactly one row, so this loop
                    // runs once even when the product has no stock.
                    while (rs.next()) {
                        lblAvailable.setText(formatter.getQtyVal(rs.getDouble("qty")).toPlainString());
                        try (Connection con1 = dbCon.getConnection()) {
                            ResultSet rs4 = dbCon.csExecuteQuery(con1,
                                    "SELECT p.purchase_price, p.sales_price, p.whole_sale_price, p.comment, p.mrp"
                                    + " FROM tbl_price_list AS p WHERE p_id = '" + productId + "'");
                            if (rs4.next()) {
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
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                        try (Connection con1 = dbCon.getConnection()) {
                            // Average purchase price: SUM(balance) / SUM(quantity) when both are
                            // positive, SUM(balance) alone when only the balance is positive, else
                            // the newest positive pur_price of the batch. For example a balance of
                            // 1200 over a quantity of 100 gives 12.
                            ResultSet rs5 = dbCon.csExecuteQuery(con1,
                                    "SELECT "
                                    + "CASE WHEN SIGN(SUM(balance)) > 0 AND SIGN(SUM(quantity)) > 0 THEN SUM(balance) / SUM(quantity) "
                                    + "WHEN 1 * SIGN(SUM(balance)) > 0 THEN 1 * SUM(balance) "
                                    + "ELSE (SELECT pur_price FROM tbl_stock WHERE product_id = '" + productId + "' AND batch_no = " + sql.getPString(txtBatchNo) + " AND pur_price > 0 ORDER BY id DESC, date DESC LIMIT 1) "
                                    + "END AS pur_price "
                                    + "FROM tbl_stock WHERE product_id = '" + productId + "' AND batch_no = " + sql.getPString(txtBatchNo));
                            if (rs5.next()) {
                                lblAvgPurchasePrice.setText(formatter.getAmtVal(rs5.getDouble("pur_price")).toPlainString());
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
            // Purchase price for every new row: the price list entry for product and batch, else
            // the newest incoming stock entry that has a pur_price.
            try (Connection con1 = dbCon.getConnection()) {
                ResultSet rs2 = dbCon.csExecuteQuery(con1,
                        "SELECT p.purchase_price FROM tbl_price_list as p WHERE p.p_id = '" + productId + "' and p.batch_no = " + sql.getPString(txtBatchNo));
                if (rs2.next()) {
                    lblPurchasePrice.setText(formatter.getAmtVal(rs2.getDouble("purchase_price")).toPlainString());
                } else {
                    ResultSet rs5 = dbCon.csExecuteQuery(con1,
                            "SELECT pur_price FROM tbl_stock AS s WHERE product_id = '" + productId + "'"
                            + " AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') AND pur_price IS NOT Null ORDER BY Date DESC, ID DESC LIMIT 1");
                    if (rs5.next()) {
                        lblPurchasePrice.setText(formatter.getAmtVal(rs5.getDouble("pur_price")).toPlainString());
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            // Two copies of the id are kept for the lambdas below, which need effectively final
            // values; productId itself was reassigned above.
            int finalProductId1 = productId;
            int finalProductId2 = productId;
            txtSize.textProperty().addListener((observable, oldValue, newValue) -> onSizeChanged(retVal,
                    txtSize, finalProductId1, sql, txtBatchNo, lblAvailable, formatter, lblPurchasePrice, txtPrice,
                    lblComment, lblMrpPrice, finalProductId2, lblAvgPurchasePrice, observable, oldValue, newValue));
            // The size and unit listeners exist before the default unit is chosen, so selecting it
            // below fires onUomChanged, which writes size, which fires onSizeChanged and reprices
            // the row.
            cbxUom.valueProperty().addListener((observable, oldValue, newValue) -> onUomChanged(sql,
                    cbxUom, finalProductId1, txtSize, observable, oldValue, newValue));
            // DEFAULT UOM
            String BillingDefaultUOM = "";
            // billing_default_uom picks the preselected unit column: the split setting uses the
            // secondary unit for retail and the base unit otherwise, Secondary Unit uses the
            // secondary unit, and any other value the base unit.
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT billing_default_uom FROM tbl_setting");
                if (rs1.next()) {
                    BillingDefaultUOM = rs1.getString("billing_default_uom");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            String uomColumn = "";
            if ("Retail (Sec Unit), Wholesale (Base Unit)".equals(BillingDefaultUOM)) {
                if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("retail"))) {
                    uomColumn = "sec_unit";
                } else {
                    uomColumn = "uom";
                }
            } else if ("Secondary Unit".equals(BillingDefaultUOM)) {
                uomColumn = "sec_unit";
            } else {
                uomColumn = "uom";
            }
            try (Connection con = dbCon.getConnection()) {
                // The unit name is read through the chosen product column, uom or sec_unit, joined
                // to tbl_uom.
                ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT category_name FROM tbl_product AS p LEFT JOIN tbl_uom AS u ON u.id = p." + uomColumn + " WHERE id = " + productId);
                if (rs1.next()) {
                    cbxUom.setValue(rs1.getString("category_name"));
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            fn.switchFocus(tblInvoice, txtBarcode, null, txtQuantity, txtBonusQty, txtBatchNo, txtPrice, txtQuantity, txtTax,
                    txtDiscount, txtDiscountInRs);
            // The row keeps the available quantity both as the live label and as the number read
            // from it at creation time.
            ObservableList<ItemWiseReturnModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            sel.add(new ItemWiseReturnModel(productId, lblBarcode, PctCode, lblItemName, cbxUom, txtSize, txtBatchNo, txtQuantity, txtBonusQty,
                    lblAvailable, retVal.getValueDouble(lblAvailable), lblAvgPurchasePrice, lblPurchasePrice, txtPrice, txtTax,
                    txtTaxInRs, txtDiscount, txtDiscountInRs, lblTotal, lblComment, lblLocation, lblMrpPrice, btnDelete,
                    SaleType, description, SroScheduleNo, SroItemSerialNo));
            tblInvoice.setItems(sel);
            InputRestrict input = new InputRestrict();
            input.setFloatingPointValidation(txtQuantity);
            input.setFloatingPointValidation(txtBonusQty);
            input.setFloatingPointValidation(txtPrice);
            input.setFloatingPointValidation(txtTax);
            input.setFloatingPointValidation(txtDiscount);
            input.setFloatingPointValidation(txtDiscountInRs);
            // <editor-fold defaultstate="collapsed" desc="Set Listener on TableColumn">
            txtSize.addEventFilter(KeyEvent.KEY_TYPED, input.numeric_validation());
            int productIdFinal = productId;
            String rowSaleType = SaleType;
            // Quantity gets its listener before the default of 1 is written, so the row total is
            // computed at once from the price, tax and discount already loaded.
            txtQuantity.textProperty().addListener((observable, oldValue, newValue) -> onQuantityChanged(retVal,
                    txtQuantity, txtPrice, rowSaleType, lblMrpPrice, txtTax, txtDiscountInRs, txtDiscount, txtTaxInRs,
                    formatter, lblTotal, observable, oldValue, newValue));
            // A row with an empty available label, such as a batch-wise row still waiting for a
            // batch, is left without a quantity.
            if (!lblAvailable.getText().isEmpty()) {
                txtQuantity.setText(String.valueOf(1));
            }
            // </editor-fold>
            double totalAmount = 0;
            // Totals are written on each pass, so after the loop they hold the sum of all row
            // totals.
            ObservableList<ItemWiseReturnModel> sel1 = tblInvoice.getSelectionModel().getTableView().getItems();
            for (ItemWiseReturnModel model : sel1) {
                totalAmount += (retVal.getValueDouble(model.getClmTotal()));
                txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmount).toPlainString());
                txtAfterCharges.setText(formatter.getValWithoutDecimal(totalAmount + retVal.getValueDouble(txtCharges)).toPlainString());
            }
            // Price, MRP, tax and both discount listeners come after those fields were filled, so
            // the earlier writes did not recompute the total; the quantity write above already
            // did.
            txtPrice.textProperty().addListener((observable, oldValue, newValue4) -> onPriceChanged(retVal,
                    txtQuantity, txtPrice, rowSaleType, lblMrpPrice, txtTax, txtDiscountInRs, txtDiscount, txtTaxInRs,
                    formatter, lblTotal, observable, oldValue, newValue4));
            lblMrpPrice.textProperty().addListener((observable, oldValue, newValue4) -> onMrpPriceChanged(retVal,
                    txtQuantity, txtPrice, rowSaleType, lblMrpPrice, txtTax, txtDiscountInRs, txtDiscount, txtTaxInRs,
                    formatter, lblTotal, observable, oldValue, newValue4));
            txtTax.textProperty().addListener((observable, oldValue, newValue4) -> onTaxChanged(retVal,
                    txtTax, txtQuantity, txtPrice, rowSaleType, lblMrpPrice, txtDiscountInRs, txtDiscount, txtTaxInRs,
                    formatter, lblTotal, observable, oldValue, newValue4));
            txtDiscount.textProperty().addListener((observable, oldValue, newValue4) -> onDiscountChanged(retVal,
                    txtDiscount, txtDiscountInRs, txtQuantity, txtPrice, rowSaleType, lblMrpPrice, txtTax, lblTotal,
                    formatter, observable, oldValue, newValue4));
            txtDiscountInRs.textProperty().addListener((observable, oldValue, newValue4) -> onDiscountInRsChanged(txtDiscountInRs,
                    txtDiscount, retVal, txtQuantity, txtPrice, rowSaleType, lblMrpPrice, txtTax, lblTotal, formatter,
                    observable, oldValue, newValue4));
            txtCharges.textProperty().addListener((observable, oldValue, newValue) -> recalcAfterCharges(formatter,
                    retVal, observable, oldValue, newValue));
            // A change of this row's total re-sums the table through recalcTableTotals.
            lblTotal.textProperty().addListener((observable, oldValue4, newValue4) -> recalcTableTotals(retVal,
                    formatter, observable, oldValue4, newValue4));
            btnDelete.setOnMouseClicked((MouseEvent event1) -> onDeleteRowClicked(retVal, formatter, event1));
            // <editor-fold defaultstate="collapsed" desc="Delete row from table">
            fn.deleteTableRow(tblInvoice, () -> {
                int selRow = tblInvoice.getSelectionModel().getSelectedIndex();
                // Nothing is removed if nothing is selected, because getSelectedIndex() is then -1.
                if (selRow < 0) {
                    return;
                }
                tblInvoice.getItems().remove(selRow);
                double sumTotal = 0.0;
                int rows = tblInvoice.getItems().size();
                for (int i = 0; i < rows; i++) {
                    ItemWiseReturnModel model1 = tblInvoice.getItems().get(i);
                    sumTotal += (retVal.getValueDouble(model1.getClmTotal()));
                }
                txtTotalAmount.setText(formatter.getValWithoutDecimal(sumTotal).toPlainString());
                txtAfterCharges.setText(formatter.getValWithoutDecimal(sumTotal + retVal.getValueDouble(txtCharges)).toPlainString());
                if (tblInvoice.getItems().isEmpty()) {
                    txtTotalAmount.clear();
                    txtAfterCharges.clear();
                    txtPayable.clear();
                }
            });
            // After an add the table scrolls to its last row. Only the first change in each
            // notification is inspected, which covers a single added row.
            tblInvoice.getItems().addListener((ListChangeListener.Change<? extends ItemWiseReturnModel> c) -> {
                c.next();
                if (c.wasAdded()) {
                    int size = tblInvoice.getItems().size();
                    if (size > 0) {
                        tblInvoice.scrollTo(size - 1);
                    }
                }
            });
// </editor-fold>
            fn.focusChangeOnTextFieldClick(txtBatchNo, tblInvoice, "getClmBatchNo");
            fn.focusChangeOnTextFieldClick(txtQuantity, tblInvoice, "getClmQty");
            fn.focusChangeOnTextFieldClick(txtBonusQty, tblInvoice, "getClmBonusQty");
            fn.focusChangeOnTextFieldClick(txtPrice, tblInvoice, "getClmPrice");
            fn.focusChangeOnTextFieldClick(txtTax, tblInvoice, "getClmTax");
            fn.focusChangeOnTextFieldClick(txtDiscountInRs, tblInvoice, "getClmDiscountInRs");
            fn.focusChangeOnTextFieldClick(txtDiscount, tblInvoice, "getClmDiscount");
            //Set Value Factory in TableView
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
            clmComment.setCellValueFactory(new PropertyValueFactory<>("comment"));
            clmLocation.setCellValueFactory(new PropertyValueFactory<>("clmLocation"));
            clmQuantityAvailable.setCellValueFactory(new PropertyValueFactory<>("clmQuantityAvailable"));
            clmTax.setCellValueFactory(new PropertyValueFactory<>("clmTax"));
            clmTaxInRs.setCellValueFactory(new PropertyValueFactory<>("clmTaxInRs"));
            clmDiscount.setCellValueFactory(new PropertyValueFactory<>("clmDiscount"));
            clmDiscountInRs.setCellValueFactory(new PropertyValueFactory<>("clmDiscountInRs"));

            // <editor-fold defaultstate="collapsed" desc="Search By Batch No Checking">
            if (productIsBatchWise(productId)) {
                // Batch-wise rows get the batch list: every non-empty batch with its summed stock.
                // onBatchNoPopupShowing creates the popup when the field shows.
                try (Connection con = dbCon.getConnection()) {
                    int finalProductId = productId;
                    Ref ref = new Ref();
                    ArrayList<AnchorPane> list = new ArrayList<>();
                    ResultSet rs = dbCon.csExecuteQuery(con,
                            "SELECT DISTINCT(batch_no), SUM(quantity) as qty FROM tbl_stock as s WHERE product_id = '"
                            + productId + "' AND batch_no != '' GROUP BY batch_no");
                    while (rs.next()) {
                        Text lblBatchNo = new Text(rs.getString("batch_no"));
                        Text lblQty = new Text("[Qty " + formatter.getQtyVal(rs.getDouble("qty")).toPlainString() + "]");
                        list.add(sql.getListItem(lblBatchNo, lblQty));
                    }
                    TreeShowing.treeShowing(txtBatchNo).addListener((observable, oldValue, newValue) -> onBatchNoPopupShowing(ref,
                            sql, txtBatchNo, list, productIdFinal, lblItemName, lblAvailable, txtQuantity, txtBonusQty,
                            txtPrice, lblTotal, lblAvgPurchasePrice, txtSize, lblComment, lblMrpPrice, finalProductId,
                            lblPurchasePrice, formatter, retVal, observable, oldValue, newValue));
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        else {
            // The barcode is already on a non-batch row, so that row's quantity is incremented
            // instead of adding a second row, and its quantity listener recomputes the total.
            // String.valueOf on a double writes a decimal point, such as 2.0.
            int rows = tblInvoice.getItems().size();
            for (int i = 0; i < rows; i++) {
                ItemWiseReturnModel model = tblInvoice.getItems().get(i);
                if (model.getClmBarCode().getText().equals(barcode)) {
                    model.getClmQty().setText(String.valueOf(retVal.getValueDouble(model.getClmQty()) + retVal.getValueInt("1")));
                }
            }
        }
    }
    /**
     * True when any stock entry exists for the product and batch, whatever its quantity; a query
     * error yields false.
     */
    private boolean productWithBatchExistsInDb(int productId, String batch) {
        boolean exist = false;
        SQL sql = new SQL(model);

        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_stock as s " +
                    "WHERE product_id = '" + productId + "' AND batch_no = " + sql.getPString(batch));

            if (rs.next()) {
                exist = true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return exist;
    }

    /**
     * Validates and fills one batch-wise row for the batch in txtBatchNo. A batch already used by
     * another row of the same product name, or one with no stock entry, shows an error and clears
     * the row; otherwise available quantity, price, comment, MRP and average purchase price are
     * filled, scaled by the row's size.
     */
    private void calcBatchWiseProduct(int productId, Label lblItemName, final TextField txtBatchNo, Label lblAvailable,
                                      TextField txtQuantity, TextField txtBonusQty, TextField txtPrice, Label lblTotal,
                                      Label lblAvgPurchasePrice, TextField txtSize, Label lblComment, Label lblMrpPrice) {
        SQL sql = new SQL(model);
        ReturnValue rv = new ReturnValue();
        Formatter formatter = new Formatter();

        // productWithBatchExists compares by product name and skips the row owning this very text
        // field, so re-checking a row's own batch is not a duplicate.
        String item = lblItemName.getText();
        String batch = txtBatchNo.getText();

        //Check batch exists
        if (productWithBatchExists(item, txtBatchNo)) {
            // English users get an English alert; any other language gets the Urdu message through
            // showErrorAlertUrdu.
            if ("English".equals(model.getLanguageName())) {
                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Same Batch No cannot be added again.");
            } else {
                alerts.showErrorAlertUrdu("",
                        "ایک ہی بیچ نمبر دوبارہ شامل نہیں کر سکتے ہیں۔");
            }
            // Clearing quantity and price fires the row listeners, which recompute the row total
            // from the emptied fields.
            txtBatchNo.clear();
            lblAvailable.setText("");
            txtQuantity.clear();
            txtBonusQty.clear();
            txtPrice.clear();
            lblAvgPurchasePrice.setText("");
            lblTotal.setText("");
        }
        //Check batch exists in databases
        else if (!productWithBatchExistsInDb(productId, batch)) {
            if ("English".equals(model.getLanguageName())) {
                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Batch No with this product does not exists.");
            } else {
                alerts.showErrorAlertUrdu("", "اس پروڈکٹ کے ساتھ بیچ موجود نہیں ہے۔");
            }
            txtBatchNo.clear();
            lblAvailable.setText("");
            txtQuantity.clear();
            txtBonusQty.clear();
            txtPrice.clear();
            lblAvgPurchasePrice.setText("");
            lblTotal.setText("");
        }
        else {
            try (Connection con = dbCon.getConnection()) {
                // Available quantity is the batch's summed stock divided by size, so stock of 120
                // with size 12 shows 10.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(quantity) AS qty FROM tbl_stock as s " +
                        "WHERE product_id = '" + productId + "' AND batch_no != '' AND batch_no = "
                        + sql.getPString(txtBatchNo));
                while (rs.next()) {
                    lblAvailable.setText(formatter.getQtyVal(rs.getDouble("qty") / rv.getValueDouble(txtSize)).toPlainString());

                    try (Connection con1 = dbCon.getConnection()) {
                        ResultSet rs4 = dbCon.csExecuteQuery(con1, "SELECT p.purchase_price, p.sales_price," +
                                " p.whole_sale_price, p.comment, p.mrp" +
                                " FROM tbl_price_list AS p" +
                                " WHERE p_id = '" + productId + "' AND" +
                                " batch_no = " + sql.getPString(txtBatchNo));

                        // Price list values are per base unit and are multiplied by size: a
                        // sales_price of 5 with size 12 gives a row price of 60.
                        if (rs4.next()) {
                            if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(),
                                    hTrans.trans("retail")))
                                txtPrice.setText(formatter.getAmtVal(rs4.getDouble("sales_price") * (rv.getValueDouble(txtSize))).toPlainString());
                            else if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("comment")))
                                txtPrice.setText(formatter.getAmtVal(rs4.getDouble("comment") * rv.getValueDouble(txtSize)).toPlainString());
                            else
                                txtPrice.setText(formatter.getAmtVal(rs4.getDouble("whole_sale_price") * (rv.getValueDouble(txtSize))).toPlainString());

                            lblComment.setText(formatter.getAmtVal(rs4.getDouble("comment") * rv.getValueDouble(txtSize)).toPlainString());
                            lblMrpPrice.setText(formatter.getAmtVal(rs4.getDouble("mrp") * rv.getValueDouble(txtSize)).toPlainString());
                        } else {
                            // Without a price list entry for the batch, prices come from the price
                            // list joined to the product's newest incoming stock entry, a join
                            // that does not filter by batch.
                            try (Connection con2 = dbCon.getConnection()) {
                                ResultSet rs5 = dbCon.csExecuteQuery(con2, "SELECT pl.sales_price, pl.whole_sale_price, pl.comment, pl.mrp" +
                                        " FROM tbl_stock as s LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id" +
                                        " WHERE product_id = '" + productId + "'" +
                                        " AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In')" +
                                        " ORDER BY Date DESC , ID DESC LIMIT 1");

                                if (rs5.next()) {
                                    if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(),
                                            hTrans.trans("retail")))
                                        txtPrice.setText(formatter.getAmtVal(rs5.getDouble("sales_price") * (rv.getValueDouble(txtSize))).toPlainString());
                                    else if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("comment")))
                                        txtPrice.setText(formatter.getAmtVal(rs5.getDouble("comment") * (rv.getValueDouble(txtSize))).toPlainString());
                                    else
                                        txtPrice.setText(formatter.getAmtVal(rs5.getDouble("whole_sale_price") * (rv.getValueDouble(txtSize))).toPlainString());

                                    lblComment.setText(formatter.getAmtVal(rs5.getDouble("comment") * rv.getValueDouble(txtSize)).toPlainString());
                                    lblMrpPrice.setText(formatter.getAmtVal(rs5.getDouble("mrp") * rv.getValueDouble(txtSize)).toPlainString());
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }

                    try (Connection con1 = dbCon.getConnection()) {
                        // Average purchase price scaled by size; a balance of 1200 over quantity
                        // 100 with size 12 shows 144.
                        ResultSet rs5 = dbCon.csExecuteQuery(con1, "SELECT CASE WHEN SIGN(SUM(balance)) > 0 AND SIGN(SUM(quantity)) > 0" +
                                " THEN SUM(balance) / SUM(quantity) " +
                                "WHEN 1 * SIGN(SUM(balance)) > 0 THEN 1 * SUM(balance) " +
                                "ELSE " +
                                "(SELECT pur_price FROM tbl_stock WHERE product_id = '" + productId + "'" +
                                " AND batch_no = " + sql.getPString(txtBatchNo) +
                                " AND pur_price > 0 ORDER BY id DESC, date DESC LIMIT 1)" +
                                " END AS pur_price FROM tbl_stock" +
                                " WHERE product_id = '" + productId + "' AND batch_no = " + sql.getPString(txtBatchNo));

                        if (rs5.next()) {
                            lblAvgPurchasePrice.setText(formatter.getAmtVal(rs5.getDouble("pur_price")
                                    * (rv.getValueDouble(txtSize))).toPlainString());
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

    /**
     * Second stage of setup, run by load: fills the autocomplete lists, sets the date, locks the
     * computed fields, restricts numeric input on the invoice fields and builds the listener chain
     * from totals to balance.
     */
    private void otherVariableAction() {
        customerAutoFill();
        bankAutoFill();
        salesmanAutoFill();
        descriptionAutoFill();

        Func fn = new Func(model);
        SQL sql = new SQL(model);

        fn.showDateOnClicked(dpkDate);
        sql.configDatePicker(dpkDate);
        // Today is the starting date; fn and sql also set how the picker opens and is configured.
        dpkDate.setValue(LocalDate.now());

        productAndBarcodeAutofill();

        // Switching between cash and bank shows or hides the bank fields row.
        cboInvoiceOn.setOnAction(event -> updateBankDetailsVisibility(event));

        // Computed fields are read-only and skipped by focus traversal, so only their listeners
        // change them.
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

        ReturnValue rv = new ReturnValue();
        Formatter formatter = new Formatter();

        // Listener chain: after-charges sets payable; discount percent, discount amount and
        // invoice tax each recompute payable; payable updates paid for walk-in returns and the
        // balance; paid updates the balance.
        txtAfterCharges.textProperty().addListener((observable, oldValue, newValue) ->
                updatePayable(rv, formatter, observable, oldValue, newValue));

        txtDiscountInPercentage.textProperty().addListener((observable, oldValue, newValue) ->
                updateDiscountOnPercentageChange(rv, formatter, observable, oldValue, newValue));

        txtDiscount.textProperty().addListener((observable, oldValue, newValue) ->
                updatePayableOnDiscountChange(rv, formatter, observable, oldValue, newValue));

        txtPayable.textProperty().addListener((observable, oldValue, newValue) ->
                updatePaidAmountAndBalance(formatter, rv, observable, oldValue, newValue));

        txtTax.textProperty().addListener((observable, oldValue, newValue) ->
                updatePayableOnPercentageChange(rv, formatter, observable, oldValue, newValue));

        txtPaidAmount.textProperty().addListener((observable, oldValue, newValue) ->
                updateTotalBalance(formatter, rv, observable, oldValue, newValue));

        // Changing the invoice type reprices every row through updateItemPrices.
        cboInvoiceType.valueProperty().addListener((obx, oldValue, newValue) ->
                updateItemPrices(sql, formatter, rv, obx, oldValue, newValue));

        // Opens the customer form as an overlay through openCustomerInsert.
        btnAddCustomer.setOnAction(event -> openCustomerInsert(sql, formatter, event));
    }
    /**
     * Runs when a barcode suggestion is chosen: trims the suggestion text to the part after the
     * separator, adds the product row or reports an unknown product, and clears the field for the
     * next scan.
     */
    private void checkProductAvailQty() {
        String text = txtBarcode.getText();
        final String delims = "\u02d1";// Delimiters can be placed in this string
        final String[] textParts = text.split(delims);
        // Leaves the last split part in txtBarcode
        for (String textPart : textParts) {
            txtBarcode.setText(textPart);
        }

        // productExists may rewrite the field first, replacing a typed batch number with its
        // product's barcode.
        if (productExists()) {
            textFieldInsideTable(txtBarcode.getText());
            txtBarcode.clear();
        } else {
            txtBarcode.clear();
            alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("is_product_not_exit"));
        }

        // Selection and focus are deferred to a later pulse, after the new row is in the table; a
        // batch-wise row then puts the cursor in its quantity cell.
        Platform.runLater(() -> {
            tblInvoice.getSelectionModel().selectLast();
            ObservableList<ItemWiseReturnModel> selected = tblInvoice.getSelectionModel().getSelectedItems();
            for (ItemWiseReturnModel model : selected) {
                if (productIsBatchWise(model.getProductId())) {
                    model.getClmQty().requestFocus();
                }
            }
        });
    }
    /**
     * True when txtBarcode holds a product barcode. In batch search mode the text is first tried
     * as a batch number: on a match the batch goes into batchNo and the field is replaced by that
     * product's barcode; without a match the text is checked as a barcode as typed.
     */
    private boolean productExists() {
        SQL sql = new SQL(model);

        if (Objects.equals(cboSearchByType.getSelectionModel().getSelectedItem(), hTrans.trans("batch_no"))) {
            // When several products share a batch number, the first stock row the query returns
            // decides the product.
            String qry = "SELECT p.barcode" +
                    " FROM tbl_product AS p" +
                    " LEFT JOIN tbl_stock AS s" +
                    " ON p.id = s.product_id" +
                    " WHERE s.batch_no =" + sql.getPString(txtBarcode);
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, qry);

                if (rs.next()) {
                    batchNo = txtBarcode.getText();
                    txtBarcode.setText(rs.getString("barcode"));
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
        String qry = "SELECT null FROM tbl_product WHERE barcode =" + sql.getPString(txtBarcode);
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qry);

            if (rs.next()) {
                return true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /**
     * True when the product's product_type is 'Batch wise'; false for any other type, an unknown
     * id or a query error. Each call opens its own connection, and the row builders call it
     * several times per row.
     */
    private boolean productIsBatchWise(int productId) {
        String qry = "SELECT null FROM tbl_product" +
                " WHERE id ='" + productId + "'" +
                " AND product_type = 'Batch wise'";
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qry);

            if (rs.next()) {
                return true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /**
     * Collects every missing required input into one numbered message and shows it as an error;
     * returns true when nothing is missing.
     */
    private boolean isNotFieldsEmpty() {
        if (dpkDate.getValue() != null
                && cboInvoiceOn.getSelectionModel().getSelectedItem() != null
                && !txtBank.getText().isEmpty()
                && !tblInvoice.getItems().isEmpty()
                && tblInvoice.getItems().isEmpty() && !txtPaidAmount.getText().isEmpty()
        && !txtSalesMan.getText().isEmpty()) {
            return true;
        }

        String message = "";
        int num = 0;

        // Each check appends its prompt text with the next number. A bank name is required for
        // bank returns only, and the salesman only while the field is disabled, which
        // getSalesmanName does when the salesman is mandatory.
        if (dpkDate.getValue() == null) {
            message += (++num) + ". " + dpkDate.getPromptText() + "\n";
        } if (cboInvoiceOn.getSelectionModel().getSelectedItem() == null) {
            message += (++num) + ". " + cboInvoiceOn.getPromptText() + "\n";
        } if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))
                && txtBank.getText().isEmpty()) {
            message += (++num) + ". " + txtBank.getPromptText() + "\n";
        } if (tblInvoice.getItems().isEmpty()) {
            message += (++num) + ". " + hTrans.trans("at_least_one_product") + "\n";
        } else {
            // Row checks continue the numbering and hand the counter back.
            Pair<Integer, String> pair = isTableViewNotFieldsEmpty(num);

            num = pair.getKey();
            message += pair.getValue();
        } if (txtPaidAmount.getText().isEmpty()) {
            message += (++num) + ". " + txtPaidAmount.getPromptText() + "\n";
        } if (txtSalesMan.getText().isEmpty() && txtSalesMan.isDisable()) {
            message += (++num) + ". " + hTrans.trans("sales_man") + "\n";
        }

        // Asterisks marking required prompts are removed before the message is shown.
        if (message.isEmpty())
            return true;
        else
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
        return false;
    }

    private Pair<Integer, String> isTableViewNotFieldsEmpty(int num) {
        ObservableList<ItemWiseReturnModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
        int rows = sel.size();

        String message = "";
        for (int j = 0; j < rows; j++) {
            ItemWiseReturnModel model = sel.get(j);

            if (!model.getClmBatchNo().isDisable()) {
                if (model.getClmUom().getSelectionModel().getSelectedItem() == null
                        || model.getClmBatchNo().getText().trim().isEmpty()
                        || model.getClmQty().getText().isEmpty()
                        || model.getClmPrice().getText().isEmpty()) {

                    if (model.getClmUom().getSelectionModel().getSelectedItem() == null) {
                        message += (++num) + ". " + clmUom.getText() + "\n";
                    } if (model.getClmBatchNo().getText().trim().isEmpty()) {
                        message += (++num) + ". " + clmBatchNo.getText() + "\n";
                    } if (model.getClmQty().getText().isEmpty()) {
                        message += (++num) + ". " + clmQuantity.getText() + "\n";
                    } if (model.getClmPrice().getText().isEmpty()) {
                        message += (++num) + ". " + clmPrice.getText() + "\n";
                    }
                    break;
                }
            } else {
                if (model.getClmUom().getSelectionModel().getSelectedItem() == null
                        || model.getClmQty().getText().isEmpty()
                        || model.getClmPrice().getText().isEmpty()) {

                    if (model.getClmUom().getSelectionModel().getSelectedItem() == null) {
                        message += (++num) + ". " + clmUom.getText() + "\n";
                    } if (model.getClmQty().getText().isEmpty()) {
                        message += (++num) + ". " + clmQuantity.getText() + "\n";
                    } if (model.getClmPrice().getText().isEmpty()) {
                        message += (++num) + ". " + clmPrice.getText() + "\n";
                    }
                    break;
                }
            }
        }
        return new Pair<>(num, message);
    }

    /**
     * True when a row with the typed barcode has a disabled batch field, that is a non-batch
     * product already in the table.
     */
    private boolean productWithoutBatchExists() {
        int rows = tblInvoice.getItems().size();
        String barcode = txtBarcode.getText();

        for (int i = 0; i < rows; i++) {
            ItemWiseReturnModel model = tblInvoice.getItems().get(i);

            String barcode1 = model.getClmBarCode().getText();
            TextField txtBatchNo = model.getClmBatchNo();

            if (barcode.equals(barcode1) && txtBatchNo.isDisable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any row has the typed barcode, batch-wise or not.
     */
    private boolean productExistsInTable() {
        String barcode = txtBarcode.getText();

        for (ItemWiseReturnModel model : tblInvoice.getItems()) {
            String barcode1 = model.getClmBarCode().getText();

            if (barcode.equals(barcode1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when a row matches both the typed barcode and the batch saved in batchNo by
     * productExists.
     */
    private boolean productAndBatchExistsInTable() {
        String barcode = txtBarcode.getText();

        for (ItemWiseReturnModel model : tblInvoice.getItems()) {
            String barcode1 = model.getClmBarCode().getText();
            String batchNo1 = model.getClmBatchNo().getText();

            if (barcode.equals(barcode1) && batchNo.equals(batchNo1))
                return true;
        }
        return false;
    }

    /**
     * Duplicate test by product name and batch text. The identity test skips the row that owns
     * txtBatch, and an empty batch never counts as a duplicate.
     */
    private boolean productWithBatchExists(String product, TextField txtBatch) {
        int rows = tblInvoice.getItems().size();

        for (int i = 0; i < rows; i++) {
            ItemWiseReturnModel model = tblInvoice.getItems().get(i);

            TextField txtBatch1 = model.getClmBatchNo();
            String product1 = model.getClmProduct().getText();
            String batch = model.getClmBatchNo().getText();

            if (txtBatch != txtBatch1 && !txtBatch.getText().isEmpty() &&
                    product.equals(product1) && txtBatch.getText().equals(batch)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the return's ledger line for the named customer: the amount is the negated balance,
     * so a balance of 500 posts -500, and the description and ids carry the cash or bank marker.
     * customerLedgerUpdate also calls it when an edited return has no ledger line yet.
     */
    private void customerLedger(int invoiceNo) {
        try {
            SQL sql=new SQL(model);
            int customerId = sql.getEntityId("tbl_customer", "name =" + sql.getPString(txtCustomerName));
            // The statement's own connection is closed after the update.
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_customer_ledger(customer_id, date, description, amount, ids,comment) VALUES (?,?,?,?,?,?)");

            if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
                ps.setInt(1,customerId);
                ps.setString(2, dpkDate.getValue().toString());
                ps.setString(3, "Sale Item Return # " + invoiceNo + " (Cash)");
                ps.setFloat(4, -Float.parseFloat(txtTotalBalance.getText()));
                ps.setString(5, "SIRC" + invoiceNo);
                ps.setString(6, txtDescription.getText());
                ps.executeUpdate();
                ps.getConnection().close();
            } else {
                ps.setInt(1,customerId);
                ps.setString(2, dpkDate.getValue().toString());
                ps.setString(3, "Sale Item Return # " + invoiceNo + " (Bank)");
                ps.setFloat(4, -Float.parseFloat(txtTotalBalance.getText()));
                ps.setString(5, "SIRB" + invoiceNo);
                ps.setString(6, txtDescription.getText());
                ps.executeUpdate();
                ps.getConnection().close();
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
//    Cash register
    private void cashRegister(int invoiceNo) {
        // Records the paid amount as cash going out: payment_in 0, payment_out the paid amount,
        // ids SIRC plus the return id, and a named customer appended in brackets to the
        // description. The save paths call it only when something is paid.
        ReturnValue val=new ReturnValue();
        String customerName = txtCustomerName.getText().isEmpty() ? "" : " [" + txtCustomerName.getText() + "]";
        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_cash_register(description, payment_in, payment_out, date, ids) VALUES (?,?,?,?,?)");
            ps.setString(1, "Sale Item Return # " + invoiceNo + customerName);
            ps.setInt(2, 0);
            ps.setDouble(3, val.getValueDouble(txtPaidAmount));
            ps.setString(4, dpkDate.getValue().toString());
            ps.setString(5, "SIRC" + invoiceNo);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

//    Bank Ledger
    private void bankLedger(int invoiceNo) {
        // Records the paid amount as money leaving the bank named in txtBank. The statement's
        // bank_name column receives the bank id as text, the form bankAutoFill and compareBankCash
        // join on.
        SQL sql=new SQL(model);
        ReturnValue retVal=new ReturnValue();
        int bankId = sql.getEntityId("tbl_bank", "bank_name =" + sql.getPString(txtBank));
        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_bank_statement(date, ids, bank_name, slip, payment_in, payment_out, description) VALUES (?,?,?,?,?,?,?)");

            ps.setString(1, dpkDate.getValue().toString());
            ps.setString(2, "SIRB" + invoiceNo);
            ps.setString(3, String.valueOf(bankId));
            ps.setString(4, txtSlipNo.getText());
            ps.setInt(5, 0);
            ps.setDouble(6,retVal.getValueDouble(txtPaidAmount));
            ps.setString(7, "Sale Item Return # " + invoiceNo);

            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Inserts the return header and sets invoiceId. Returns false when the FBR send fails or the
     * insert throws, and the save paths then stop before writing details, stock or ledgers.
     */
    private boolean saveInvoice() {
        // The time is taken once so the FBR record and the stored inv_time agree.
        Time invTime = Time.valueOf(LocalTime.now());
        try {
            SQL sql = new SQL(model);
            int customerId = sql.getEntityId("tbl_customer", "name =" + sql.getPString(txtCustomerName));
            // Under FBR the new id is predicted as the highest plus one and sent before any local
            // insert; a failed send leaves the database untouched.
            if (fbrIntegrationStatus) {
                invoiceId = sql.getModuleMaxId("tbl_item_wise_return") + 1;
                boolean success = sendFBRData(invTime, customerId);
                if (!success) {
                    System.out.println("FBR data sending failed. Stop local save.");
                    return false;
                }
            }

            String salesManID = null;
            String salesMan = null;
            String bankId = null;
            String slipNo = null;

            // A salesman matching a staff name is stored by id, any other non-empty text is stored
            // as a free name, and an empty field stores neither.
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

            // Bank id and slip number are stored only when the bank name matches a bank; a cash
            // return normally has an empty bank name and stores nulls.
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs2 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_bank WHERE bank_name = " + sql.getPString(txtBank));
                if (rs2.next()) {
                    bankId = rs2.getString("id");
                    slipNo = txtSlipNo.getText();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            ReturnValue retVal = new ReturnValue();

            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_item_wise_return (date, customer, sales_man, sales_man_id, paid, balance, total, items, charges, discount, discount_in_per, payable, invoice_type, invoice_on, inv_note, inv_note_status, inv_receipt_note, bank_id, slip_no, inv_time, tax, inv_description) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

            try {
                ObservableList<ItemWiseReturnModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
                int row_Count = sel.size();
                ps.setString(1, dpkDate.getValue().toString());
                ps.setString(2, String.valueOf(customerId));
                ps.setString(3, salesMan);
                ps.setString(4, salesManID);
                ps.setDouble(5, retVal.getValueDouble(txtPaidAmount));
                ps.setDouble(6, retVal.getValueDouble(txtTotalBalance));
                ps.setDouble(7, retVal.getValueDouble(txtTotalAmount));
                // items holds the row count as text.
                ps.setString(8, String.valueOf(row_Count));
                ps.setDouble(9, retVal.getValueDouble(txtCharges));
                ps.setDouble(10, retVal.getValueDouble(txtDiscount));
                ps.setDouble(11, retVal.getValueDouble(txtDiscountInPercentage));
                ps.setDouble(12, retVal.getValueDouble(txtPayable));
                // Invoice type and method are stored in English through transToEng; getInvoiceData
                // translates them back for display.
                ps.setString(13, hTrans.transToEng(retVal.getValInString(cboInvoiceType.getSelectionModel().getSelectedItem())));
                ps.setString(14, hTrans.transToEng(retVal.getValInString(cboInvoiceOn.getSelectionModel().getSelectedItem())));
                // The invoice note is copied from settings at save time with status Show, so later
                // setting changes do not alter saved returns.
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
                String invReceiptNote = "";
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
                ps.setTime(20, invTime);
                ps.setDouble(21, retVal.getValueDouble(txtTax));
                ps.setString(22, txtDescription.getText());
                ps.executeUpdate();
                ps.getConnection().close();
                // The new id is read back as the table's highest id after the insert.
                invoiceId = sql.getModuleMaxId("tbl_item_wise_return");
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
     * Inserts detail rows from startRow to the end as one batch: 0 for a new return, or the first
     * appended row when an edit adds rows.
     */
    private void saveInvoiceDetails(int invoice_Id, int startRow) {
        ReturnValue retVal = new ReturnValue();
        SQL sql = new SQL(model);
        try {
            // Prepare the SQL statement for bulk insertion
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_item_wise_return_detail (return_id, qty, bonus_qty, price, amt, batch_no, tax, mrp, product_id, pur_price, discount, discount_in_amt, uom, packing) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

            ObservableList<ItemWiseReturnModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            int rowCount = sel.size();

            // Loop through the table rows from startRow and add them to the batch
            for (int i = startRow; i < rowCount; i++) {
                ItemWiseReturnModel model = sel.get(i);

                // The unit is stored by id, looked up from the selected unit name.
                int uomId = sql.getEntityId("tbl_uom", " category_name = " + sql.getPString(model.getClmUom().getSelectionModel().getSelectedItem()));

                // Set the parameters for the current details
                ps.setInt(1, invoice_Id); // return_id
                ps.setDouble(2, retVal.getValueDouble(model.getClmQty())); // qty
                ps.setDouble(3, retVal.getValueDouble(model.getClmBonusQty())); // bonus_qty
                ps.setDouble(4, retVal.getValueDouble(model.getClmPrice())); // price
                ps.setDouble(5, retVal.getValueDouble(model.getClmTotal())); // amt
                ps.setString(6, model.getClmBatchNo().getText()); // batch_no
                ps.setDouble(7, retVal.getValueDouble(model.getClmTax())); // tax
                ps.setDouble(8, retVal.getValueDouble(model.getMrpPrice())); // mrp
                ps.setInt(9, model.getProductId()); // product_id
                ps.setDouble(10, retVal.getValueDouble(model.getClmAvgPurchasePrice())); // pur_price

                // Discounts of zero or below are stored as NULL; type code 0 is Types.NULL.
                if (retVal.getValueDouble(model.getClmDiscount()) > 0) {
                    ps.setDouble(11, retVal.getValueDouble(model.getClmDiscount()));
                } else {
                    ps.setNull(11, 0);
                }
                if (retVal.getValueDouble(model.getClmDiscountInRs()) > 0) {
                    ps.setDouble(12, retVal.getValueDouble(model.getClmDiscountInRs()));
                } else {
                    ps.setNull(12, 0);
                }

                ps.setString(13, String.valueOf(uomId)); // Set the UOM ID
                // Packing is stored as an integer through getValueInt.
                ps.setInt(14, retVal.getValueInt(model.getClmSize())); // packing

                ps.addBatch();
            }

            ps.executeBatch(); // Execute the batch
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

//    Update Stock
    private void updateStock() {
        // Adds each row's returned quantity in base units to tbl_product.qty: (quantity + bonus) ×
        // size, so 2 plus 1 bonus at size 12 adds 36. editInvoice calls it after
        // updateOverallStock has taken the old quantities out.
        try (Connection con = dbCon.getConnection()) {
            ReturnValue rv = new ReturnValue();
            double productQty = 0.0;
            ObservableList<ItemWiseReturnModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            int rowCount = sel.size();
            for (int i = 0; i < rowCount; i++) {
                ItemWiseReturnModel model = sel.get(i);
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT qty FROM tbl_product where id = '" + model.getProductId() + "'");
                if (rs.next()) {
                    productQty = rs.getDouble("qty");
                }
                PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_product SET qty=? WHERE id='" + model.getProductId() + "'");
                ps.setDouble(1, productQty + ((rv.getValueDouble(model.getClmQty()) + rv.getValueDouble(model.getClmBonusQty())) * rv.getValueDouble(model.getClmSize())));
                ps.executeUpdate();
                ps.getConnection().close();
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Reverses the quantities snapshotted when the edited return was loaded: for each array entry
     * tbl_product.qty drops by (quantity + bonus) × size. editInvoice calls it before updateStock,
     * so the product ends up changed by the difference between new and old return. The arrays must
     * be filled, which load and clearFields do in edit mode.
     */
    private void updateOverallStock() {
        ReturnValue rv = new ReturnValue();

        try (Connection con = dbCon.getConnection()) {
            for (int i = 0; i < productIdArray.length; i++) {

                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_product WHERE id ='" + productIdArray[i] + "'");
                while (rs.next()) {
                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_product SET qty=? Where id =?");

                    double productWiseQuantity = rs.getDouble("qty");
                    // With qty 100 on the product, an old quantity of 3, bonus 1 and size 6 leave
                    // 100 - 24 = 76.
                    double totalQuantity = productWiseQuantity - ((productQtyArray[i] + productBonusQtyArray[i]) * rv.getValueDouble(productSizeArray[i]));
                    ps.setDouble(1, totalQuantity);
                    ps.setInt(2, productIdArray[i]);
                    ps.executeUpdate();
                    ps.getConnection().close();
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Inserts one Sale Item Return stock entry per row from startFrom: positive quantity in base
     * units, ids SIR plus the return id, no expiry, and balance equal to per-unit price ×
     * quantity.
     */
    private void insertCompleteStock(int invoice_Id, int startFrom) {
        ReturnValue rv = new ReturnValue();
        try {
            ObservableList<ItemWiseReturnModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            int rowCount = sel.size();
            SQL sql = new SQL(model);
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_stock (date, batch_no, quantity, expiry_date, expiry_status, stock_type, product_id, description, ids, balance, pur_price) VALUES (?,?,?,?,?,?,?,?,?,?,?)");
            for (int i = startFrom; i < rowCount; i++) {
                ItemWiseReturnModel model = sel.get(i);

                double perPrice = 0.0;
                try (Connection con = dbCon.getConnection()) {
                    // The per-unit price is the batch's average cost before this entry is added,
                    // using the same three-way CASE as the row builders.
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT CASE WHEN SIGN(SUM(balance)) > 0 AND SIGN(SUM(quantity)) > 0 THEN SUM(balance) / SUM(quantity) WHEN 1 * SIGN(SUM(balance)) > 0 THEN 1 * SUM(balance) ELSE (SELECT pur_price FROM tbl_stock WHERE product_id = '"
                            + model.getProductId() + "' AND batch_no = " + sql.getPString(model.getClmBatchNo()) + " AND pur_price > 0 ORDER BY id DESC, date DESC LIMIT 1) END AS pur_price FROM tbl_stock WHERE product_id = '"
                            + model.getProductId() + "' AND batch_no = " + sql.getPString(model.getClmBatchNo()));

                    if (rs.next()) {
                        perPrice = rs.getDouble("pur_price");
                    }
                }

                ps.setString(1, dpkDate.getValue().toString());
                ps.setString(2, model.getClmBatchNo().getText());
                ps.setDouble(3, (rv.getValueDouble(model.getClmQty()) + rv.getValueDouble(model.getClmBonusQty())) * rv.getValueDouble(model.getClmSize()));
                ps.setNull(4, Types.DATE);
                ps.setString(5, "OFF");
                ps.setString(6, "Sale Item Return");
                ps.setInt(7, model.getProductId());
                ps.setString(8, "#" + invoice_Id);
                ps.setString(9, "SIR" + invoice_Id);
                // With perPrice 12 and 2 units plus 1 bonus at size 6, quantity is 18 and balance
                // 216.
                ps.setDouble(10, perPrice * ((rv.getValueDouble(model.getClmQty()) + rv.getValueDouble(model.getClmBonusQty())) * rv.getValueDouble(model.getClmSize())));
                ps.setDouble(11, perPrice);
                ps.addBatch();
            }
            ps.executeBatch();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Resets the form after a save or on reset. With status true, the reset button's case, invoice
     * type and method return to retail and cash and an optional salesman is cleared; a save passes
     * false so those choices carry over to the next return.
     */
    private void clearFields(boolean status) {
        if (status) {
            cboInvoiceType.setValue(hTrans.trans("retail"));
            cboInvoiceOn.setValue(hTrans.trans("cash"));
            if (isSaleManOptional) {
                txtSalesMan.clear();
            }
        }
        dpkDate.setValue(LocalDate.now());
        txtBank.clear();
        txtTotalAmount.clear();
        txtCharges.clear();
        txtAfterCharges.clear();
        txtDiscount.clear();
        txtTax.clear();
        txtDiscountInPercentage.clear();
        txtBankDescription.clear();
        txtPaidAmount.clear();
        txtPayable.clear();
        txtSlipNo.clear();
        txtDescription.clear();
        txtTotalBalance.clear();
        tblInvoice.getItems().clear();
        txtCustomerName.clear();
        txtCustomerCurrentBal.clear();
        txtBarcode.requestFocus();


//        For Edit Invoice purpose only
        if (isEdit) {
            // In edit mode the stored return is loaded again right after clearing and the quantity
            // snapshot is retaken from the reloaded rows, so reset restores the saved return
            // rather than a blank form.
            getInvoiceData();
            ReturnValue rv = new ReturnValue();
            int index = 0;

            ObservableList<ItemWiseReturnModel> sel = tblInvoice.getItems();

//            Assigning size of array
            productIdArray = new int[sel.size()];
            productQtyArray = new double[sel.size()];
            productBonusQtyArray = new double[sel.size()];
            productSizeArray = new String[sel.size()];

//            Getting data from tableView
            for (ItemWiseReturnModel model : sel) {
                productIdArray[index] = model.getProductId();
                productQtyArray[index] = rv.getValueDouble(model.getClmQty());
                productBonusQtyArray[index] = rv.getValueDouble(model.getClmBonusQty());
                productSizeArray[index] = model.getClmSize().getText();
                index++;
            }
        }

    }

    /**
     * Wires buttons, the search-type listener and keyboard shortcuts, runs otherVariableAction,
     * then defers settings-dependent work with Platform.runLater. readSetting runs before that
     * deferred block, so the stored search type is selected, and its listener fired, first.
     */
    private void load() {
        btnSaveAndPrint.setOnAction(this::onSaveAndPrintAction);

        cboSearchByType.getSelectionModel().selectedItemProperty().addListener(this::onSearchByTypeChanged);

        btnSave.setOnAction(this::onSaveAction);

        btnDiscard.setOnAction(this::onClearAction);

        hView.buttonShortcut(btnSave, null, btnSaveAndPrint, null, btnDiscard, null);


        otherVariableAction();
        // Deferred so fields the caller sets after construction, such as isEdit and editInvoiceId,
        // are in place. The settings read here come before row loading because
        // textFieldInsideTableInvoice reads isAvgPurPrice.
        Platform.runLater(() -> {

            getPurPriceInInvoiceSetting();
            fbrIntegrationStatus = fbrInvoiceHandler.getFBRStatus();
            // Under FBR the invoice charges and tax inputs are locked.
            if (fbrIntegrationStatus){
                txtCharges.setDisable(true);
                txtTax.setDisable(true);
            }
            txtBarcode.requestFocus();
            Func fn = new Func(model);
            fn.setShortcutKey(cboSearchByType, KeyCode.F10);
            fn.setShortcutKey(cboInvoiceType, KeyCode.F9);
            fn.setShortcutKey(txtCustomerName, KeyCode.F3);
            fn.setShortcutKey(txtDiscount, KeyCode.F12);
            fn.setShortcutKey(txtPaidAmount, KeyCode.F8);
            fn.cursorSmoothScroll(tblInvoice);
            // Edit mode loads the stored return and snapshots its rows for updateOverallStock; a
            // new return takes the default print-note state instead.
            if (isEdit){
                getInvoiceData();
                ReturnValue rv = new ReturnValue();
                int index = 0;
                ObservableList<ItemWiseReturnModel> sel = tblInvoice.getItems(); //Get List data from table
                productIdArray = new int[sel.size()];
                productQtyArray = new double[sel.size()];
                productBonusQtyArray = new double[sel.size()];
                productSizeArray = new String[sel.size()];
                for (ItemWiseReturnModel model : sel) {
                    productIdArray[index] = model.getProductId();
                    productQtyArray[index] = rv.getValueDouble(model.getClmQty());
                    productBonusQtyArray[index] = rv.getValueDouble(model.getClmBonusQty());
                    productSizeArray[index] = model.getClmSize().getText();
                    index++;
                }
            }else{
                getInvReceiptNoteStatus();
            }
            // Runs after the edit data is loaded; getSalesmanName fills the user's name only when
            // not editing, so a loaded salesman is kept.
            getSalesmanName();

        });

        readSetting();
    }

    /**
     * Fills the form from the return editInvoiceId and its detail rows. Header choices are set
     * before any row exists, so the invoice type listener finds an empty table and leaves stored
     * prices alone; charges, discount, tax and paid come after the rows so the totals they depend
     * on already exist.
     */
    private void getInvoiceData(){
        Formatter formatter = new Formatter();
        ReturnValue rv = new ReturnValue();
        try(Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con,"SELECT id, date, invoice_type, invoice_on, charges," +
                    " discount, discount_in_per, paid, inv_note_status, customer, slip_no," +
                    " bank_id, tax, inv_description FROM tbl_item_wise_return" +
                    " WHERE id = '"+editInvoiceId+"'");
            while (rs.next()){

                // LocalDate.parse expects ISO text, which is what the saves write from dpkDate's
                // value.
                dpkDate.setValue(LocalDate.parse(rs.getString("date")));
                cboInvoiceOn.setValue(hTrans.transToUrdu(rs.getString("invoice_on"))); /*Payment Method*/
                // Kept for the balance checks, which credit back the old payment only while the
                // method stays the same.
                paymentMethod = hTrans.transToUrdu(rs.getString("invoice_on"));
                cboInvoiceType.setValue(hTrans.transToUrdu(rs.getString("invoice_type"))); /*invoice Type*/
                // The stored method is compared in English, the form saveInvoice writes.
                if (rs.getString("invoice_on").equals("Bank")) {
                    /*bank Name*/
                    try(Connection con1 = dbCon.getConnection()) {
                        ResultSet rs1 = dbCon.csExecuteQuery(con1,"SELECT bank_name FROM tbl_bank" +
                                " WHERE id = '"+rs.getString("bank_id")+"'");
                        if (rs1.next()){
                            txtBank.setText(rs1.getString("bank_name"));
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    /*slip no*/
                    txtSlipNo.setText(rs.getString("slip_no"));
                }
                txtDescription.setText(rs.getString("inv_description"));
                /*sales_man*/
                try(Connection con1 = dbCon.getConnection()) {
                    // The salesman name comes from vew_salesman_item_return; without a row there,
                    // the logged-in user's full name, or an empty text, is used.
                    ResultSet rs1 = dbCon.csExecuteQuery(con1,"SELECT sales_man FROM vew_salesman_item_return" +
                            " WHERE id = "+rs.getInt("id")+"");
                    if (rs1.next()){
                        txtSalesMan.setText(rs1.getString("sales_man"));
                    }else{
                        txtSalesMan.setText(model.getFullName() == null ? "" : model.getFullName());
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                /*customer*/
                try(Connection con2 = dbCon.getConnection()) {
                    ResultSet rs2 =  dbCon.csExecuteQuery(con2,"SELECT name  FROM tbl_customer" +
                            " WHERE id='"+rs.getInt("customer")+"'");
                    if(rs2.next()){
                        txtCustomerName.setText(rs2.getString("name"));
                    }
                }catch (SQLException ex){
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                try(Connection con2 = dbCon.getConnection()) {
                    // Each detail row becomes a table row through textFieldInsideTableInvoice.
                    ResultSet rs3 = dbCon.csExecuteQuery(con2,"SELECT * FROM tbl_item_wise_return_detail" +
                            " WHERE return_id = "+editInvoiceId+"");
                    while (rs3.next()){
                        textFieldInsideTableInvoice(rs3);
                    }
                }catch (SQLException ex){
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                /*charges*/
                txtCharges.setText(formatter.getAmtVal(rs.getDouble("charges")).toPlainString());
                /*total after charges*/
                txtAfterCharges.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtCharges) + rv.getValueDouble(txtTotalAmount)).toPlainString());
                /*discount in rupee or percentage*/
                if (rs.getDouble("discount") > 0.0) {
                    // An amount discount takes precedence; the percent is loaded only when no
                    // amount was stored, in line with the two inputs disabling each other.
                    txtDiscount.setText(formatter.getAmtVal(rs.getDouble("discount")).toPlainString());
                }else if (rs.getDouble("discount_in_per") > 0.0){
                    txtDiscountInPercentage.setText(formatter.getAmtVal(rs.getDouble("discount_in_per")).toPlainString());
                }
                /*tax amount*/
                txtTax.setText(formatter.getAmtVal(rs.getDouble("tax")).toPlainString());
                /*paid amount*/
                txtPaidAmount.setText(formatter.getAmtVal(rs.getDouble("paid")).toPlainString());
                // The stored paid amount is remembered for the cash and bank checks.
                amount.set(rs.getDouble("paid"));
                if (rs.getString("inv_note_status").equals("Show")){
                    cbxPrintNote.selectedProperty().set(true);
                }
            }
        }catch (SQLException ex){
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * True when a customer has exactly the typed name; false otherwise or on a query error.
     */
    private boolean isCustomerIsExit() {
        SQL sql = new SQL(model);
        try(Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con,"SELECT null FROM tbl_customer WHERE name=" + sql.getPString(txtCustomerName));
            if (rs.next()){
                return true;
            }
        }catch (SQLException ex){
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /**
     * Returns true when no bank has the typed name, and also after a query error; savePrintInvoice
     * treats true as a missing bank and refuses to save.
     */
    private boolean isBankIsExit() {
        SQL sql = new SQL(model);
        try(Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con,"SELECT null FROM tbl_bank WHERE bank_name =" + sql.getPString(txtBank));
            if (rs.next()){
                return false;
            }
        }catch (SQLException ex){
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return true;
    }

    /**
     * Returns false when the text matches a staff name; otherwise true for non-empty text, false
     * for empty text, and true after a query error.
     */
    private boolean isSalesManIsExit() {
        SQL sql = new SQL(model);
        try(Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_staff WHERE name =" + sql.getPString(txtSalesMan));
            if (rs.next()){
                return false;
            } else return !txtSalesMan.getText().isEmpty();
        }catch (SQLException ex){
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return true;
    }

    /**
     * Saves a return with no customer, so no ledger line is written. The cash or bank balance
     * check runs first; then header, details, cash or bank entry when something is paid, product
     * quantities and stock entries, followed by optional printing and a reset.
     */
    private void saveWhenCustomerIsEmpty(boolean printStatus){
        ReturnValue retVal = new ReturnValue();
        if (txtSalesMan.getText().isEmpty() && isSalesManIsExit()) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_save"),hTrans.trans("salesman_not_exit"));
        }else if(Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))){
            if (compareBankCash()){
                // A failed saveInvoice, including a failed FBR send, stops here before any detail
                // or stock write.
                if (!saveInvoice()) return; /*save invoice*/
                saveInvoiceDetails(invoiceId,0); /*save detail of product PK id sent*/
                if (retVal.getValueDouble(txtPaidAmount) != 0){
                    bankLedger(invoiceId);
                }
                updateStock(); /*update stock*/
                insertCompleteStock(invoiceId, 0);
                alerts.showSaveAlert(hTrans.trans("a_title_save"),hTrans.trans("save_msg"));
                // Customer and salesman names are captured before clearFields empties them; the
                // bill is built inside a loading-bar task.
                if (printStatus){
                    String customerName = txtCustomerName.getText();
                    String salesman = txtSalesMan.getText();
                    LoadingBar loadingBar = new LoadingBar(model);
                    view.getChildren().add(loadingBar.getView());
                    loadingBar.task(view, () -> createInvoiceBill(invoiceId, customerName, salesman));
                }
                // Salesman and description lists are rebuilt at once so new entries appear;
                // product, customer and bank lists are rebuilt on a later pulse.
                clearFields(false);
                salesmanAutoFill();
                descriptionAutoFill();
                Platform.runLater(() -> {
                    // On this bank path the product list is rebuilt only in barcode-and-name mode,
                    // the mode that shows it.
                    if (Objects.equals(cboSearchByType.getSelectionModel().getSelectedItem(), hTrans.trans("barcode_product_name"))) {
                        productAndBarcodeAutofill();
                    }
                    customerAutoFill();
                    bankAutoFill();
                });
            }
        }else if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))){
            if (compareCash()){
                if (!saveInvoice()) return; /*save invoice*/
                saveInvoiceDetails(invoiceId,0); /*save detail of product PK id sent*/
                if (retVal.getValueDouble(txtPaidAmount) != 0){
                    cashRegister(invoiceId);
                }
                updateStock(); /*update stock*/
                insertCompleteStock(invoiceId, 0);
                alerts.showSaveAlert(hTrans.trans("a_title_save"),hTrans.trans("save_msg"));
                if (printStatus){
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
                    productAndBarcodeAutofill();
                    customerAutoFill();
                    bankAutoFill();
                });
            }
        }
    }

    /**
     * Same flow as saveWhenCustomerIsEmpty, with a credit limit check before saving and a customer
     * ledger line written right after the details.
     */
    private void saveWhenCustomerNotEmpty(boolean printStatus){
        ReturnValue retVal = new ReturnValue();
        if (txtSalesMan.getText().isEmpty() && isSalesManIsExit()) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_save"),hTrans.trans("salesman_not_exit"));
        }else if(Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))){
            if (compareBankCash()){
                Pair<Boolean, Double> checkCustomerPair = checkCustomerBalance();
                if (checkCustomerPair.getKey()) {
                    if (!saveInvoice()) return; /*save invoice*/
                    saveInvoiceDetails(invoiceId, 0); /*save detail of product PK id sent*/
                    customerLedger(invoiceId);
                    if (retVal.getValueDouble(txtPaidAmount) != 0) {
                        bankLedger(invoiceId);
                    }
                    updateStock(); /*update stock*/
                    insertCompleteStock(invoiceId, 0);
                    alerts.showSaveAlert(hTrans.trans("a_title_save"),hTrans.trans("save_msg"));
                    if (printStatus){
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
                        customerAutoFill();
                        bankAutoFill();
                    });
                } else{
                    // The message shows limit minus current ledger sum as returned by
                    // checkCustomerBalance.
                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"),hTrans.trans("customer_credit_limit_exceeded"), "Credit limit of only '" + checkCustomerPair.getValue() + "' is available. " + hTrans.trans("change_credit_limit"));
                }

            }
        }else if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))){
            if (compareCash()){
                Pair<Boolean, Double> checkCustomerPair = checkCustomerBalance();
                if (checkCustomerPair.getKey()) {
                    if (!saveInvoice()) return; /*save invoice*/
                    saveInvoiceDetails(invoiceId, 0); /*save detail of product PK id sent*/
                    customerLedger(invoiceId);
                    if (retVal.getValueDouble(txtPaidAmount) != 0) {
                        cashRegister(invoiceId);
                    }
                    updateStock(); /*update stock*/
                    insertCompleteStock(invoiceId, 0);
                    alerts.showSaveAlert(hTrans.trans("a_title_save"),hTrans.trans("save_msg"));
                    if (printStatus){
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
                        productAndBarcodeAutofill();
                        customerAutoFill();
                        bankAutoFill();
                    });
                } else{
                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"),hTrans.trans("customer_credit_limit_exceeded"), "Credit limit of only '" + checkCustomerPair.getValue() + "' is available. " + hTrans.trans("change_credit_limit"));
                }
            }
        }
    }

    /**
     * Reads the named customer's credit limit and ledger sum. The pair holds whether the save may
     * go ahead and limit minus sum, for example 300 for a limit of 1000 and a sum of 700.
     */
    private Pair<Boolean, Double> checkCustomerBalance(){
        double sumOfBalance = 0;
        double creditLimit = 0;
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);
        int customerId = sql.getEntityId("tbl_customer", "name =" + sql.getPString(txtCustomerName));

        try(Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con,"SELECT credit_limit FROM tbl_customer WHERE id = "+customerId);

            if (rs.next()){
                creditLimit = rs.getDouble("credit_limit");
            }
        }catch (SQLException ex){
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        try(Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con,"SELECT sum(amount) amt FROM tbl_customer_ledger WHERE customer_id = "+customerId);

            if (rs.next()){
                 sumOfBalance = rs.getDouble("amt");
            }
        }catch (SQLException ex){
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // Passes when no credit limit is set (zero or below) or when the new balance stays within
        // it. A return's balance lowers the ledger sum. Example: a limit of 1000, a ledger sum of
        // 700 and an invoice balance of 250 give 450, which passes.
        boolean isCreditLimit = !(creditLimit > 0) || !(sumOfBalance - rv.getValueDouble(txtTotalBalance) > creditLimit);
        return new Pair<>(isCreditLimit, creditLimit - sumOfBalance);
    }

    /**
     * Entry point for both save buttons. Checks run in order and stop at the first failure:
     * required fields, batch existence, expiry confirmation, FBR credentials, then a zero balance
     * for a walk-in return. New returns go to the save methods, edits to editInvoice with a flag
     * telling whether a customer is named.
     */
    private void savePrintInvoice(Event event, boolean printStatus){
        ReturnValue retVal = new ReturnValue();
        if (isEdit){
            // Edits suppress the discard prompt before saving.
            model.setShowDiscardAlert(false);
        }
        if (isNotFieldsEmpty() && compareBatchNo() && compareExpiryDate(event)) {
            if (fbrInvoiceHandler.validateFBRCredentials()) {
                // Without a customer there is no ledger to carry a balance, so payable and paid
                // must match.
                if (txtCustomerName.getText().isEmpty() && retVal.getValueDouble(txtTotalBalance) != 0) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"),hTrans.trans("save_invoice_is_zero"));
                } else {
                    if (!isEdit) {
                        // A bank return needs a bank that exists by name, and a typed customer
                        // that is not found is refused.
                        if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("bank")) && isBankIsExit()) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("bank_not_exit"));
                        } else if (txtCustomerName.getText().isEmpty()) {
                            saveWhenCustomerIsEmpty(printStatus);
                        }else {
                            if (isCustomerIsExit()) {
                                saveWhenCustomerNotEmpty(printStatus);
                            } else {
                                alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("customer_not_exit"));
                            }
                        }
                    } else {
                        if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("bank")) && isBankIsExit()) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error_save"),hTrans.trans("bank_not_exit"));
                        }else if (txtCustomerName.getText().isEmpty()){
                            editInvoice(editInvoiceId, printStatus, false);
                        }else {
                            if (isCustomerIsExit()) {
                                editInvoice(editInvoiceId, printStatus, true);
                            } else {
                                alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("customer_not_exit"));
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Every row's product and batch must have at least one stock entry; all offending rows are
     * listed together in one error.
     */
    private boolean compareBatchNo() {
        SQL sql = new SQL(model);
        StringBuilder msg = new StringBuilder();
        int num = 0;
        ObservableList<ItemWiseReturnModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();//Get List data from table
        int rows = tblInvoice.getItems().size();

        for (int i = 0; i < rows; i++) {
            ItemWiseReturnModel model1 = sel.get(i);
            try(Connection con = dbCon.getConnection()){
                ResultSet resultSet = dbCon.csExecuteQuery(con,"SELECT * FROM tbl_stock WHERE product_id = " + model1.getProductId() + " AND batch_no = " + sql.getPString(model1.getClmBatchNo()));
                if (!resultSet.next()){
                    num++;
                    msg.append(num).append(". Batch No \"").append(model1.getClmBatchNo().getText()).append("\" of the Product \"").append(model1.getClmProduct().getText()).append("\" does not exists").append("\n");
                }
            }catch (SQLException ex){
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
        if (msg.length() > 0){
            alerts.showErrorAlert(hTrans.trans("a_title_error_save"),msg.toString());
            return false;
        }
        return true;
    }


    /**
     * Runs only when expiry_status is ON in settings. For each row the first stock entry of its
     * batch is checked, and an expiry before today lists the product; the user may confirm to go
     * on, otherwise the save stops. Query errors let the save continue.
     */
    private boolean compareExpiryDate(Event event) {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con
                    , "SELECT null FROM tbl_setting WHERE expiry_status = 'ON'");
            if (rs.next()) {
                SQL sql = new SQL(model);

                StringBuilder msg = new StringBuilder();
                int num = 0;
                ObservableList<ItemWiseReturnModel> sel = this.tblInvoice.getSelectionModel().getTableView().getItems();
                int rows = tblInvoice.getItems().size();
                for (int j = 0; j < rows; j++) {
                    ItemWiseReturnModel model = sel.get(j);
                    try (Connection con1 = dbCon.getConnection()) {
                        ResultSet resultSet = dbCon.csExecuteQuery(con1
                                , "SELECT * FROM tbl_stock WHERE product_id = "
                                + model.getProductId() + " AND batch_no = " + sql.getPString(model.getClmBatchNo()) + " and batch_no != ''");
                        if (resultSet.next() && resultSet.getDate("expiry_date") != null) {
                            if (resultSet.getDate("expiry_date").toLocalDate().isBefore(LocalDate.now())) {
                                num++;
                                msg.append(num).append(". Product you entered \"").append(model.getClmProduct().getText()).append("\" is expired. Would you like to continue?\n");
                            }
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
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
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return true;
    }

    /**
     * Applies an edit of return invoiceId. Detail, ledger and cash or bank ids are read before
     * anything changes; updateOverallStock removes the old quantities, details and stock entries
     * are updated, inserted or deleted to match the table, and updateStock adds the new
     * quantities. The entry of the other payment method is deleted, so switching method moves the
     * payment.
     */
    private void editInvoice(int invoiceId, boolean printStatus, boolean isCustomerEnter) {
        if (txtSalesMan.getText().isEmpty() && isSalesManIsExit()) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("salesman_not_exit"));
        } else if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))) {
            if (compareBankCash()) {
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
                // A customer ledger line is written or updated only when a customer is named.
                if (isCustomerEnter) {
                    customerLedgerUpdate(invoiceId, customerLedgerId);
                }
                deleteCashRegisterEntry(cashRegisterId);
                bankStatementUpdate(invoiceId, bankStatementId);

                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                if (printStatus) {
                    String customerName = txtCustomerName.getText();
                    String salesman = txtSalesMan.getText();
                    LoadingBar loadingBar = new LoadingBar(model);
                    view.getChildren().add(loadingBar.getView());
                    loadingBar.task(view, () -> createInvoiceBill(invoiceId, customerName, salesman));
                }
                clearFields(false);
                // The edit overlay closes, the view leaves root, and the model's refresh button is
                // fired.
                paneEdit.setVisible(false);
                root.getChildren().remove(view);
                model.getBtnRefresh().fire();
            }
        } else if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
            if (compareCash()) {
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
                }
                deleteBankStatementEntry(bankStatementId);
                cashRegisterUpdate(invoiceId, cashRegisterId);

                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                if (printStatus) {
                    String customerName = txtCustomerName.getText();
                    String salesman = txtSalesMan.getText();
                    LoadingBar loadingBar = new LoadingBar(model);
                    view.getChildren().add(loadingBar.getView());
                    loadingBar.task(view, () -> createInvoiceBill(invoiceId, customerName, salesman));
                }
                clearFields(false);
                paneEdit.setVisible(false);
                root.getChildren().remove(view);
                model.getBtnRefresh().fire();
            }
        }
    }

    /**
     * Checks that the bank named in txtBank can cover the paid amount: its payment_in minus
     * payment_out must not be below paid, less the original payment when an edit keeps the bank
     * method. Balance 1000, original paid 300 and new paid 1200 give 900, which passes.
     */
    private boolean compareBankCash() {
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();

        double paymentInBank = 0;
        double paymentOutBank = 0;

        try (Connection con = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con
                    , "SELECT * FROM tbl_bank_statement,tbl_bank " +
                    "WHERE tbl_bank_statement.bank_name=tbl_bank.id AND tbl_bank.bank_name =" + sql.getPString(txtBank));
            while (rs1.next()) {
                paymentInBank += rs1.getFloat("payment_in");
                paymentOutBank += rs1.getFloat("payment_out");
            }
            rs1.close();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        double cashInBank = paymentInBank - paymentOutBank;
        if (rv.getValueDouble(txtPaidAmount) - (paymentMethod.equals(cboInvoiceOn.getSelectionModel().getSelectedItem()) ? amount.get() : 0) > cashInBank) {
            if ("English".equals(model.getLanguageName())) {
                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + formatter.getAmtVal(cashInBank).toPlainString() + " cash in bank available");
            } else {
                alerts.showErrorAlertUrdu("", " بینک میں صرف '" + formatter.getAmtVal(cashInBank).toPlainString() + "' رقم موجود ہے");
            }
            return false;
        }
        return true;
    }

    /**
     * Same check against the whole cash register: all payment_in minus all payment_out, less the
     * original payment when an edit keeps the cash method.
     */
    private boolean compareCash() {
        ReturnValue rv = new ReturnValue();
        Formatter formatter = new Formatter();
        double paymentIn = 0;
        double paymentOut = 0;
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con
                    , "SELECT * FROM tbl_cash_register");
            while (rs1.next()) {
                paymentIn += rs1.getDouble("payment_in");
                paymentOut += rs1.getDouble("payment_out");
            }
            rs1.close();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        double cashIn = paymentIn - paymentOut;
        if (rv.getValueDouble(txtPaidAmount) - (paymentMethod.equals(cboInvoiceOn.getSelectionModel().getSelectedItem()) ? amount.get() : 0) > cashIn) {
            if ("English".equals(model.getLanguageName())) {
                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + formatter.getAmtVal(cashIn).toPlainString() + " cash  available");
            } else {
                alerts.showErrorAlertUrdu("", "صرف '" + formatter.getAmtVal(cashIn).toPlainString() + "' رقم موجود ہے");
            }
            return false;
        }
        return true;
    }

    /**
     * Pairs stored detail ids with table rows by position. Equal counts update all; more table
     * rows update the stored ones, then reset the id counter and insert the rest; fewer table rows
     * update the leading ids and delete the surplus. With 3 stored and 5 rows, rows 0 to 2 are
     * updated and rows 3 and 4 inserted.
     */
    private void invoiceDetailUpdate(ArrayList<Integer> invoiceDetailIds, int invoiceRow, int tableRow, int invoiceId) {
        if (tableRow == invoiceRow) {
            for (int i = 0; i < invoiceRow; i++) {
                updateInvoiceDetail(invoiceDetailIds.get(i), i);
            }
        } else if (tableRow >= invoiceRow) {
            for (int i = 0; i < tableRow; i++) {
                if (i < invoiceRow) {
                    updateInvoiceDetail(invoiceDetailIds.get(i), i);
                } else {
                    updateInvoiceAutoIncrementId();
                    // saveInvoiceDetails inserts every remaining row in one batch, so the loop
                    // stops here.
                    saveInvoiceDetails(invoiceId, i);
                    break;
                }
            }
        } else if (invoiceRow > tableRow) {
            for (int i = 0; i < invoiceRow; i++) {
                if (i < tableRow) {
                    updateInvoiceDetail(invoiceDetailIds.get(i), i);
                } else {
                    deleteInvoiceDetailRow(invoiceDetailIds.get(i));
                }
            }
        }
    }

    /**
     * Restarts the detail table's id sequence at one past the current highest id before new rows
     * are inserted.
     */
    private void updateInvoiceAutoIncrementId() {
        try {
            SQL sql = new SQL(model);
            int id = sql.getModuleMaxId("tbl_item_wise_return_detail") + 1;
            PreparedStatement ps = dbCon.prepareStatement("ALTER TABLE tbl_item_wise_return_detail ALTER COLUMN id RESTART WITH " + id);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Deletes one detail row by id, used when the edited return has fewer rows than stored.
     */
    private void deleteInvoiceDetailRow(int id) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_item_wise_return_detail WHERE id = " + id);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Overwrites detail row id with the values of table row row; quantity is written as the
     * field's text, the rest as parsed numbers, and discounts of zero or below as NULL.
     */
    private void updateInvoiceDetail(int id, int row) {
        SQL sql = new SQL(model);
        ReturnValue rv = new ReturnValue();
        try {
            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_item_wise_return_detail SET " +
                    "qty=?, price=?, amt=?,batch_no=?,tax=?,mrp=?,product_id=?, pur_price=?, discount=?, discount_in_amt=?, " +
                    "uom=?, packing=?, bonus_qty=? WHERE id=?");
            ObservableList<ItemWiseReturnModel> sel = this.tblInvoice.getSelectionModel().getTableView().getItems();
            ItemWiseReturnModel model = sel.get(row);
            int uomId = sql.getEntityId("tbl_uom", " category_name = " + sql.getPString(model.getClmUom().getSelectionModel().getSelectedItem()));

            ps.setString(1, model.getClmQty().getText());
            ps.setDouble(2, rv.getValueDouble(model.getClmPrice()));
            ps.setDouble(3, rv.getValueDouble(model.getClmTotal()));
            ps.setString(4, model.getClmBatchNo().getText());
            ps.setDouble(5, rv.getValueDouble(model.getClmTax()));
            ps.setDouble(6, rv.getValueDouble(model.getMrpPrice()));
            ps.setInt(7, model.getProductId());
            ps.setDouble(8, rv.getValueDouble(model.getClmAvgPurchasePrice()));
            if (rv.getValueDouble(model.getClmDiscount()) > 0)
                ps.setDouble(9, rv.getValueDouble(model.getClmDiscount()));
            else ps.setNull(9, Types.NULL);

            if (rv.getValueDouble(model.getClmDiscountInRs()) > 0)
                ps.setDouble(10, rv.getValueDouble(model.getClmDiscountInRs()));
            else ps.setNull(10, Types.NULL);
            ps.setInt(11, uomId);
            ps.setInt(12, rv.getValueInt(model.getClmSize()));
            ps.setDouble(13, rv.getValueDouble(model.getClmBonusQty()));
            ps.setInt(14, id);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same positional pairing as invoiceDetailUpdate, applied to the return's SIR stock entries.
     */
    private void stockDetailUpdate(ArrayList<Integer> stockDetailIds, int stockRow, int tableRow, int invoiceId) {
        if (tableRow == stockRow) {
            for (int i = 0; i < stockRow; i++) {
                updateStockDetail(stockDetailIds.get(i), i, invoiceId);
            }
        } else if (tableRow >= stockRow) {
            for (int i = 0; i < tableRow; i++) {
                if (i < stockRow) {
                    updateStockDetail(stockDetailIds.get(i), i, invoiceId);
                } else {
                    updateStockAutoIncrementId();
                    insertCompleteStock(invoiceId, i);
                    break;
                }
            }
        } else if (stockRow > tableRow) {
            for (int i = 0; i < stockRow; i++) {
                if (i < tableRow) {
                    updateStockDetail(stockDetailIds.get(i), i, invoiceId);
                } else {
                    deleteStockDetailRow(stockDetailIds.get(i));
                }
            }
        }
    }

    /**
     * Restarts the stock table's id sequence at one past the current highest id before appended
     * entries are inserted.
     */
    private void updateStockAutoIncrementId() {
        try {
            SQL sql = new SQL(model);
            int id = sql.getModuleMaxId("tbl_stock") + 1;
            PreparedStatement ps = dbCon.prepareStatement("ALTER TABLE tbl_stock ALTER COLUMN id RESTART WITH " + id);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Deletes one stock entry by id, used when the edited return has fewer rows than stock
     * entries.
     */
    private void deleteStockDetailRow(int id) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_stock WHERE id = " + id);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Rewrites stock entry id from table row row with the same values insertCompleteStock would
     * insert.
     */
    private void updateStockDetail(int id, int row, int invoiceId) {
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);
        try {
            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_stock SET date=?, batch_no=?, quantity=?, " +
                    "expiry_date=?,expiry_status=?,stock_type=?,product_id=?,description=?, ids=?, balance=?, pur_price=? " +
                    "WHERE id=?");
            ObservableList<ItemWiseReturnModel> sel = this.tblInvoice.getSelectionModel().getTableView().getItems();
            ItemWiseReturnModel model = sel.get(row);
            // per-unit price of the batch: average of the stock balance, or else the last purchase price
            double perPrice = 0;
            // When this return already has an SIR entry for the product and batch, the average is
            // taken only over older entries, so the return's own entry does not feed its price;
            // otherwise all entries of the batch count.
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs1 = dbCon.csExecuteQuery(con
                        , "SELECT NULL FROM tbl_stock WHERE product_id = '" + model.getProductId() + "' AND batch_no = " + sql.getPString(model.getClmBatchNo()) + " and ids = 'SIR" + invoiceId + "'");
                if (rs1.next()) {
                    ResultSet rs = dbCon.csExecuteQuery(con
                            , "SELECT CASE WHEN SIGN(SUM(balance)) > 0 AND SIGN(SUM(quantity)) > 0 THEN SUM(balance) / SUM(quantity) WHEN 1 * SIGN(SUM(balance)) > 0 THEN 1 * SUM(balance) ELSE (SELECT pur_price FROM tbl_stock WHERE product_id = '" + model.getProductId() + "' AND batch_no = " + sql.getPString(model.getClmBatchNo()) + " AND pur_price > 0 AND id < (SELECT id FROM tbl_stock WHERE ids = 'SIR" + invoiceId + "' and product_id = '" + model.getProductId() + "' AND batch_no = " + sql.getPString(model.getClmBatchNo()) + ") ORDER BY id DESC, date DESC LIMIT 1) END AS total " +
                                    "FROM tbl_stock WHERE product_id = '" + model.getProductId() + "' AND batch_no = " + sql.getPString(model.getClmBatchNo()) + " AND id < (SELECT id FROM tbl_stock WHERE ids = 'SIR" + invoiceId + "' and product_id = '" + model.getProductId() + "' AND batch_no = " + sql.getPString(model.getClmBatchNo()) + ")");
                    if (rs.next()) {
                        perPrice = rs.getDouble("total");
                    }
                } else {
                    ResultSet rs = dbCon.csExecuteQuery(con
                            , "SELECT CASE WHEN SIGN(SUM(balance)) > 0 AND SIGN(SUM(quantity)) > 0 THEN SUM(balance) / SUM(quantity) WHEN 1 * SIGN(SUM(balance)) > 0 THEN 1 * SUM(balance) ELSE (SELECT pur_price FROM tbl_stock WHERE product_id = '" + model.getProductId() + "' AND batch_no = " + sql.getPString(model.getClmBatchNo()) + " AND pur_price > 0 ORDER BY id DESC, date DESC LIMIT 1) END AS total " +
                                    "FROM tbl_stock WHERE product_id = '" + model.getProductId() + "' AND batch_no = " + sql.getPString(model.getClmBatchNo()));
                    if (rs.next()) {
                        perPrice = rs.getDouble("total");
                    }
                }
            }
            ps.setString(1, dpkDate.getValue().toString());
            ps.setString(2, model.getClmBatchNo().getText());
            ps.setDouble(3, (rv.getValueDouble(model.getClmQty()) + rv.getValueDouble(model.getClmBonusQty())) * rv.getValueDouble(model.getClmSize()));
            ps.setNull(4, Types.DATE);
            ps.setString(5, "OFF");
            ps.setString(6, "Sale Item Return");
            ps.setInt(7, model.getProductId());
            ps.setString(8, "#" + invoiceId);
            ps.setString(9, "SIR" + invoiceId);
            ps.setDouble(10, perPrice * ((rv.getValueDouble(model.getClmQty()) + rv.getValueDouble(model.getClmBonusQty())) * rv.getValueDouble(model.getClmSize())));
            ps.setDouble(11, perPrice);
            ps.setInt(12, id);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Id 0 means no ledger line yet, so one is inserted; otherwise the line is rewritten,
     * including its SIRC or SIRB ids and description when the method changed.
     */
    private void customerLedgerUpdate(int invoiceId, int customerLedgerId) {
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);
        if (customerLedgerId == 0) {
            customerLedger(invoiceId);
        } else {
            int customerId = sql.getEntityId("tbl_customer", "name =" + sql.getPString(txtCustomerName));
            try {
                PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_customer_ledger SET customer_id=?, date=?, description=?, amount=?, ids=?, comment=? WHERE id = " + customerLedgerId);
                if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
                    ps.setInt(1, customerId);
                    ps.setString(2, dpkDate.getValue().toString());
                    ps.setString(3, "Sale Item Return # " + invoiceId + " (Cash)");
                    ps.setDouble(4, -rv.getValueDouble(txtTotalBalance));
                    ps.setString(5, "SIRC" + invoiceId);
                    ps.setString(6, txtDescription.getText());
                    ps.executeUpdate();
                    ps.getConnection().close();
                } else {
                    ps.setInt(1, customerId);
                    ps.setString(2, dpkDate.getValue().toString());
                    ps.setString(3, "Sale Item Return # " + invoiceId + " (Bank)");
                    ps.setDouble(4, -rv.getValueDouble(txtTotalBalance));
                    ps.setString(5, "SIRB" + invoiceId);
                    ps.setString(6, txtDescription.getText());
                    ps.executeUpdate();
                    ps.getConnection().close();
                }
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * No entry and something paid inserts one; an entry with something paid is rewritten; an entry
     * with nothing paid is deleted.
     */
    private void bankStatementUpdate(int invoiceId, int bankStatementId) {
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);
        if (bankStatementId == 0) {
            if (rv.getValueDouble(txtPaidAmount) != 0) {
                bankLedger(invoiceId);
            }
        } else {
            int bankId = sql.getEntityId("tbl_bank", "bank_name =" + sql.getPString(txtBank));
            if (rv.getValueDouble(txtPaidAmount) != 0) {
                try {
                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_bank_statement SET date=?, ids=?, bank_name=?, slip=?, payment_in=?, payment_out=?, description=? WHERE id = " + bankStatementId);
                    ps.setString(1, dpkDate.getValue().toString());
                    ps.setString(2, "SIRB" + invoiceId);
                    ps.setString(3, String.valueOf(bankId));
                    ps.setString(4, txtSlipNo.getText());
                    ps.setInt(5, 0);
                    ps.setDouble(6, rv.getValueDouble(txtPaidAmount));
                    ps.setString(7, "Sale Item Return # " + invoiceId);
                    ps.executeUpdate();
                    ps.getConnection().close();
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                deleteBankStatementEntry(bankStatementId);
            }
        }
    }

    /**
     * Deletes one statement line by id; editInvoice calls it on the cash path so an earlier bank
     * payment is removed.
     */
    private void deleteBankStatementEntry(int bankStatementId) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_bank_statement WHERE id = " + bankStatementId);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * No entry and something paid inserts one; an entry with something paid is rewritten; an entry
     * with nothing paid is deleted.
     */
    private void cashRegisterUpdate(int invoiceId, int cashRegisterId) {
        ReturnValue rv = new ReturnValue();
        if (cashRegisterId == 0) {
            if (rv.getValueDouble(txtPaidAmount) != 0) {
                cashRegister(invoiceId);
            }
        } else {
            if (rv.getValueDouble(txtPaidAmount) != 0) {
                String customerName = txtCustomerName.getText().isEmpty() ? "" : " [" + txtCustomerName.getText() + "]";
                try {
                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_cash_register SET description=?, payment_in=?, payment_out=?, date=?, ids=? WHERE id = " + cashRegisterId);
                    ps.setString(1, "Sale Item Return # " + invoiceId + customerName);
                    ps.setInt(2, 0);
                    ps.setDouble(3, rv.getValueDouble(txtPaidAmount));
                    ps.setString(4, dpkDate.getValue().toString());
                    ps.setString(5, "SIRC" + invoiceId);
                    ps.executeUpdate();
                    ps.getConnection().close();
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                deleteCashRegisterEntry(cashRegisterId);
            }
        }
    }

    /**
     * Deletes one cash register line by id; editInvoice calls it on the bank path so an earlier
     * cash payment is removed.
     */
    private void deleteCashRegisterEntry(int cashRegisterId) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_cash_register WHERE id = " + cashRegisterId);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Ids of the stored detail rows in the order the query returns them; invoiceDetailUpdate pairs
     * them with table rows by that position.
     */
    private ArrayList<Integer> getInvoiceDetailIds(int invoiceId) {
        ArrayList<Integer> list = new ArrayList<>();
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_item_wise_return_detail WHERE return_id = '" + invoiceId + "'");
            while (rs.next()) {
                list.add(rs.getInt("id"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * Ids of the return's SIR stock entries, paired with table rows by position in
     * stockDetailUpdate.
     */
    private ArrayList<Integer> getStockDetailIds(int invoiceId) {
        ArrayList<Integer> list = new ArrayList<>();
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_stock WHERE ids = 'SIR" + invoiceId + "'");
            while (rs.next()) {
                list.add(rs.getInt("id"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * Id of the first statement line with ids SIRB plus the return id, or 0 when there is none.
     */
    private int getBankStatementId(int invoiceId) {
        int id = 0;
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_bank_statement WHERE ids = 'SIRB" + invoiceId + "'");
            if (rs1.next()) {
                id = rs1.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }

    /**
     * Id of the first cash register line with ids SIRC plus the return id, or 0 when there is
     * none.
     */
    private int getCashRegisterId(int invoiceId) {
        int id = 0;
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_cash_register WHERE ids = 'SIRC" + invoiceId + "'");
            if (rs1.next()) {
                id = rs1.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }

    /**
     * Either prefix matches, so the ledger line is found after the payment method has changed.
     */
    private int getCustomerLedgerId(int invoiceId) {
        int id = 0;
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_customer_ledger WHERE ids = 'SIRC" + invoiceId + "' OR ids = 'SIRB" + invoiceId + "'");
            if (rs1.next()) {
                id = rs1.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }

    //For creating or generating invoice bill
    public void createInvoiceBill(int invoiceId, String customerName, String salesman) {
        // Prints the return. An invoice_report_status of A4 Invoice builds an
        // ItemWiseReturnDetailReport from the header; any other non-null setting sends parameters
        // and detail lines to ReceiptBillService; a null setting prints nothing.
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT invoice_report_status FROM tbl_setting WHERE invoice_report_status IS NOT NULL");
            if (rs.next()) {
                if (rs.getString("invoice_report_status").equals("A4 Invoice")) {
                    try (Connection con1 = dbCon.getConnection()) {
                        String invoiceNo = String.valueOf(invoiceId);
                        SQL sql = new SQL(model);
                        ItemWiseReturnDetailModel detailModel = null;
                        String qry = "SELECT i.id, i.date, i.payable, "
                                + "CASE WHEN c.name IS NULL THEN '' ELSE c.name END AS name, "
                                + "CASE WHEN c.area IS NULL THEN '' ELSE c.area END AS area, "
                                + "c.id AS c_id, i.inv_description, "
                                + "(SELECT SALES_MAN FROM vew_salesman_item_return WHERE id = i.id) AS salesman "
                                + "FROM tbl_item_wise_return AS i LEFT JOIN tbl_customer AS c ON i.customer = c.id "
                                + "WHERE i.id = " + invoiceNo;
                        ResultSet rs1 = dbCon.csExecuteQuery(con1, qry);
                        while (rs1.next()) {
                            int invNo = rs1.getInt("id");
                            LocalDate date = sql.getDateFormat(rs1, "date");
                            String customer = rs1.getString("name");
                            String area = rs1.getString("area");
                            String description = rs1.getString("inv_description");
                            double totalBill = rs1.getDouble("payable");
                            String salesMan = rs1.getString("salesman");
                            detailModel = new ItemWiseReturnDetailModel(invNo, date, salesMan, customer, area, description, totalBill, null, null);
                        }
                        ItemWiseReturnDetailReport report = new ItemWiseReturnDetailReport(model, detailModel);
                        report.reportGenerate();
                    } catch (SQLException ex) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                } else {
                    // Services.get gives an empty Optional when the platform has no such service,
                    // and ifPresent then skips printing.
                    Services.get(ReceiptBillService.class).ifPresent(receiptBillService -> {
                        // The FBR report variant is used while integration is on.
                        String fileName = fbrIntegrationStatus ? "FBR" : "";

                        receiptBillService.setModel(model);
                        SQL sql = new SQL(model);
                        ReturnValue rv = new ReturnValue();
                        Formatter formatter = new Formatter();
                        String invoiceNo = String.valueOf(invoiceId);
                        Map<String, Object> parameters = new HashMap<>();
                        int customerId = 0;
                        try (Connection con11 = dbCon.getConnection()) {
                            ResultSet rs11 = dbCon.csExecuteQuery(con11, "SELECT id FROM tbl_customer WHERE name = " + sql.getPString(customerName));
                            if (rs11.next()) {
                                customerId = rs11.getInt("id");
                            }
                        } catch (SQLException ex1) {
                            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex1);
                        }
                        parameters.put("invoiceNo", invoiceNo);
                        parameters.put("customerName", customerName);
                        parameters.put("customerMrNo", customerId);
                        parameters.put("salesman", salesman);
                        calculateBalance(parameters, customerId, invoiceNo);
                        List<ItemWiseReturnOverallModel> list = getTableList(invoiceNo);
                        // Item count, quantity total and discount total are passed only without
                        // FBR integration.
                        if (!fbrIntegrationStatus) {
                            double totalQty = 0D;
                            double totalDiscount = 0D;
                            for (ItemWiseReturnOverallModel model : list) {
                                totalQty += rv.getValueDouble(model.getClmQty());
                                if (rv.getValueDouble(model.getClmDiscount()) >= 100) {
                                    // A 100% discount leaves a total of 0 to rebuild from: the
                                    // discount is the whole price * qty plus its tax percent.
                                    totalDiscount += rv.getValueDouble(model.getClmPrice()) * rv.getValueDouble(model.getClmQty()) * (100 + rv.getValueDouble(model.getClmTax())) / 100;
                                } else if (rv.getValueDouble(model.getClmDiscount()) > 0) {
                                    // A percent discount is rebuilt from the discounted line
                                    // total: total / (100 - pct) * pct; e.g. total 900 at 10%
                                    // gives 900 / 90 * 10 = 100.
                                    totalDiscount += (rv.getValueDouble(model.getClmTotal())
                                            / (100 - rv.getValueDouble(model.getClmDiscount()))) * rv.getValueDouble(model.getClmDiscount());
                                } else {
                                    // Rows without a percent discount add their amount discount.
                                    totalDiscount += rv.getValueDouble(model.getClmDiscountInAmt());
                                }
                            }
                            parameters.put("noOfItem", list.size());
                            parameters.put("totalQty", formatter.getValWithoutDecimal(totalQty).toPlainString());
                            parameters.put("totalDiscount", formatter.getValWithoutDecimal(totalDiscount).toPlainString());
                        }
                        Func fn = new Func(model);
                        String reportName = fn.jasperReport("ItemWiseReturn", fileName);
                        receiptBillService.itemWiseReturnDetail(reportName, parameters, list, invoiceNo);
                    });
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Fills report parameters from the stored header. balance is previous balance minus the unpaid
     * part: previous 2000, payable 500 and paid 200 give 1700. discount is the stored amount, or
     * total plus charges times the stored percent when no amount was stored.
     */
    private void calculateBalance(Map<String, Object> parameters, int customerId, String invoiceNo) {
        Formatter formatter = new Formatter();
        SQL sql = new SQL(model);
        String date = "";
        double totalAmount = 0D;
        double paidAmount = 0D;
        double charges = 0D;
        double discount = 0D;
        double payable = 0D;
        double balance = 0D;
        double tax = 0D;
        double previousBalance = calcPreviousBalance(customerId, invoiceNo);
        String invReceiptNote = "";
        String invDescription = "";
        String fbrInvoiceNo = "";
        try (Connection con = dbCon.getConnection()) {
            String query = "SELECT total, paid, charges, discount, discount_in_per, inv_receipt_note,"
                    + "date, inv_time, payable, tax, inv_description, fbr_invoice_no "
                    + "FROM tbl_item_wise_return WHERE id='" + invoiceNo + "'";
            ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {
                date = sql.getDateFormatForReceipt(rs, "date", "inv_time");
                totalAmount = rs.getDouble("total");
                paidAmount = rs.getDouble("paid");
                charges = rs.getDouble("charges");
                payable = rs.getDouble("payable");
                tax = rs.getDouble("tax");
                double afterCharges = totalAmount + charges;
                discount = (rs.getDouble("discount") <= 0) ? afterCharges * rs.getDouble("discount_in_per") / 100 : rs.getDouble("discount");
                balance = previousBalance - (payable - paidAmount);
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
     * Customer ledger sum before this return: entries with ids below the return's own ledger line,
     * which is found by its description. Without that line the whole ledger of the customer is
     * summed.
     */
    private double calcPreviousBalance(int customerId, String invoiceId) {
        double totalBalance = 0D;
        String ledgerIdCondition = "";
        try (Connection con = dbCon.getConnection()) {
            String qry = "SELECT id FROM tbl_customer_ledger WHERE description = 'Sale Item Return # "
                    + invoiceId + " (Cash)'  OR description = 'Sale Item Return # " + invoiceId + " (Bank)'";
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            if (rs.next()) {
                ledgerIdCondition = " AND id < " + rs.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        try (Connection con = dbCon.getConnection()) {
            String qry = "SELECT SUM(amount) AS total FROM tbl_customer_ledger"
                    + " WHERE customer_id = " + customerId + ledgerIdCondition;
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
     * Detail lines for the receipt; the inner joins leave out rows whose product or unit id has no
     * match.
     */
    private List<ItemWiseReturnOverallModel> getTableList(String invoiceNo) {
        List<ItemWiseReturnOverallModel> list = new ArrayList<>();
        Formatter formatter = new Formatter();
        String query = "SELECT p.p_name, i.qty, i.bonus_qty, i.price, i.tax, i.discount, "
                + "i.discount_in_amt, i.amt, u.category_name FROM tbl_item_wise_return_detail AS i INNER JOIN tbl_product AS p ON i.product_id = p.id INNER JOIN tbl_uom as u on i.uom = u.id WHERE i.return_id ='" + invoiceNo + "' ";
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, query);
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
                ItemWiseReturnOverallModel itemWiseReturnOverallModel = new ItemWiseReturnOverallModel(
                        productName,
                        categoryName,
                        null,
                        formatter.getQtyVal(qty).toPlainString(),
                        formatter.getQtyVal(bonusQty).toPlainString(),
                        formatter.getAmtVal(price).toPlainString(),
                        formatter.getAmtVal(tax).toPlainString(),
                        formatter.getAmtVal(discount).toPlainString(),
                        formatter.getAmtVal(discountInAmt).toPlainString(),
                        formatter.getAmtVal(amt).toPlainString()
                );
                list.add(itemWiseReturnOverallModel);
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * Rewrites the header of an edited return with the same values saveInvoice inserts.
     */
    private void updateInvoice(int invoiceId) {

        try {
            SQL sql = new SQL(model);
            String salesManID = null;
            String salesMan = null;
            String bankId = null;
            String slipNo = null;
            try (Connection con = dbCon.getConnection()) {
                ResultSet res = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_staff WHERE name = " + sql.getPString(txtSalesMan));
                if (res.next()) {
                    salesManID = res.getString("id");
                } else {
                    if (!txtSalesMan.getText().isEmpty()) {
                        salesMan = txtSalesMan.getText();
                    }
                }

            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            try (Connection con = dbCon.getConnection()) {
                ResultSet bankResult = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_bank WHERE bank_name = " + sql.getPString(txtBank));
                if (bankResult.next()) {
                    bankId = bankResult.getString("id");
                    slipNo = txtSlipNo.getText();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            int customerId = sql.getEntityId("tbl_customer", "name =" + sql.getPString(txtCustomerName));
            ReturnValue retVal = new ReturnValue();
            PreparedStatement insInvoice = dbCon.prepareStatement(""
                    + "UPDATE tbl_item_wise_return SET "
                    + "date=?, customer=?, sales_man=?, sales_man_id=?, paid=?, balance=?, total=?, "
                    + "items=?, charges=?, discount=?, discount_in_per=?, payable=?, invoice_type=?, "
                    + "invoice_on=?, inv_note=?, inv_note_status=?, inv_receipt_note=?, "
                    + "bank_id=?, slip_no=?, inv_time=?, tax=?, inv_description=? WHERE id = '" + invoiceId + "'");

            try {
                ObservableList<ItemWiseReturnModel> data = tblInvoice.getSelectionModel().getTableView().getItems();
                int rowCount = data.size();

                insInvoice.setString(1, dpkDate.getValue().toString());
                insInvoice.setString(2, String.valueOf(customerId));
                insInvoice.setString(3, salesMan);
                insInvoice.setString(4, salesManID);
                insInvoice.setDouble(5, retVal.getValueDouble(txtPaidAmount));
                insInvoice.setDouble(6, retVal.getValueDouble(txtTotalBalance));
                insInvoice.setDouble(7, retVal.getValueDouble(txtTotalAmount));
                insInvoice.setString(8, String.valueOf(rowCount));
                insInvoice.setDouble(9, retVal.getValueDouble(txtCharges));
                insInvoice.setDouble(10, retVal.getValueDouble(txtDiscount));
                insInvoice.setDouble(11, retVal.getValueDouble(txtDiscountInPercentage));
                insInvoice.setDouble(12, retVal.getValueDouble(txtPayable));
                insInvoice.setString(13, hTrans.transToEng(retVal.getValInString(cboInvoiceType.getSelectionModel().getSelectedItem())));
                insInvoice.setString(14, hTrans.transToEng(retVal.getValInString(cboInvoiceOn.getSelectionModel().getSelectedItem())));

                if (cbxPrintNote.isSelected()) {
                    insInvoice.setString(15, "");
                    try (Connection con = dbCon.getConnection()) {
                        ResultSet invNote = dbCon.csExecuteQuery(con, "SELECT inv_note FROM tbl_setting");
                        if (invNote.next()) {
                            insInvoice.setString(15, invNote.getString("inv_note"));
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    insInvoice.setString(16, "Show");
                } else {
                    insInvoice.setString(15, "");
                    insInvoice.setString(16, "");
                }
                String invReceiptNote = "";
                try (Connection con = dbCon.getConnection()) {
                    ResultSet invNote = dbCon.csExecuteQuery(con, "SELECT inv_receipt_note FROM tbl_setting");
                    if (invNote.next()) {
                        invReceiptNote = invNote.getString("inv_receipt_note");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                insInvoice.setString(17, invReceiptNote);
                insInvoice.setString(18, bankId);
                insInvoice.setString(19, slipNo);
                // inv_time becomes the time of the edit.
                insInvoice.setTime(20, Time.valueOf(LocalTime.now()));
                insInvoice.setDouble(21, retVal.getValueDouble(txtTax));
                insInvoice.setString(22, txtDescription.getText());
                insInvoice.executeUpdate();
                insInvoice.getConnection().close();
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Default print-note checkbox state for new returns, read from the inv_note_status setting as
     * a boolean.
     */
    private void getInvReceiptNoteStatus() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet set = dbCon.csExecuteQuery(con, "SELECT inv_note_status FROM tbl_setting");
            if (set.next()) {
                cbxPrintNote.setSelected(set.getBoolean("inv_note_status"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Mandatory (User's Full Name) locks the salesman field; a new return also gets the user's
     * full name and the optional flag cleared, while an edit keeps the loaded name. Any other
     * setting marks the salesman optional.
     */
    private void getSalesmanName() {
        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {
            ResultSet setting = dbCon.csExecuteQuery(con, "SELECT salesman_setting FROM tbl_setting WHERE salesman_setting = " + sql.getPString("Mandatory (User's Full Name)"));
            if (setting.next()) {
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

    /**
     * isAvgPurPrice is true when a settings row has pur_price_status 'Avg Purchase Price'.
     */
    private void getPurPriceInInvoiceSetting() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet set = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_setting WHERE pur_price_status = "
                    + "'Avg Purchase Price'");
            isAvgPurPrice = set.next();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Builds and sends the FBR invoice model from the rows in the table before the local save, and
     * returns whether the send succeeded.
     */
    private boolean sendFBRData(Time invTime, int customerId) {
        ReturnValue rv = new ReturnValue();
        String reason = "";
        String buyerNTNCNIC = "";
        String buyerPhoneNumber = "";
        String buyerProvince = "";
        String buyerAddress = "";
        String buyerRegistrationType = "";

        // Buyer details come from the customer row; without a match they stay empty strings.
        try (Connection con = dbCon.getConnection()) {
            ResultSet cus = dbCon.csExecuteQuery(con, "SELECT cnic, phone, address, province, reg_status FROM tbl_customer WHERE id = " + customerId);
            if (cus.next()) {
                buyerNTNCNIC = cus.getString("cnic");
                buyerPhoneNumber = cus.getString("phone");
                buyerProvince = cus.getString("province");
                buyerAddress = cus.getString("address");
                buyerRegistrationType = cus.getString("reg_status");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        String sellerNTNCNIC = null;
        String sellerBusinessName = null;
        String sellerProvince = null;
        String sellerAddress = null;
        try (Connection con1 = dbCon.getConnection()) {
            // Seller details come from the first row of tbl_expire_project and stay null without
            // one.
            ResultSet expiresPro = dbCon.csExecuteQuery(con1, "SELECT business_reg, business_name, province, address FROM tbl_expire_project");
            if (expiresPro.next()) {
                sellerNTNCNIC = expiresPro.getString("business_reg");
                sellerBusinessName = expiresPro.getString("business_name");
                sellerProvince = expiresPro.getString("province");
                sellerAddress = expiresPro.getString("address");
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        double totalSalePrice = 0;
        double totalTax = 0;
        ObservableList<ItemWiseReturnModel> invoiceModels = tblInvoice.getItems();
        // Row totals: price × quantity, and tax at each row's percent; price 100, quantity 3 and
        // tax 5 add 300 and 15.
        for (ItemWiseReturnModel model : invoiceModels) {
            totalSalePrice += rv.getValueDouble(model.getClmPrice()) * rv.getValueDouble(model.getClmQty());
            totalTax += (rv.getValueDouble(model.getClmPrice()) * rv.getValueDouble(model.getClmQty())) / 100 * rv.getValueDouble(model.getClmTax());
        }
        double totalDiscount;
        // The invoice discount is the percent of the total amount when a percent is set, else the
        // amount.
        if (rv.getValueDouble(txtDiscountInPercentage) > 0) {
            totalDiscount = (rv.getValueDouble(txtTotalAmount)) / 100 * rv.getValueDouble(txtDiscountInPercentage);
        } else {
            totalDiscount = rv.getValueDouble(txtDiscount);
        }

        // Removes the invoice tax from payable: 1020 at tax 2 gives 1000, and payable minus that,
        // 20, is what the model receives next to payable.
        double furtherTax = ((rv.getValueDouble(txtPayable)) / (100 + rv.getValueDouble(txtTax))) * 100;

        reason = txtDescription.getText();
        FBRInvoiceModel fbrInvoiceModel = new FBRInvoiceModel("", 0L, "Sale Item R. # " + invoiceId, null, LocalDate.now().atTime(invTime.toLocalTime()),
                txtCustomerName.getText(), "", buyerNTNCNIC, buyerPhoneNumber, totalSalePrice, totalTax, tblInvoice.getItems().size(),
                totalDiscount, (rv.getValueDouble(txtPayable) - furtherTax), rv.getValueDouble(txtPayable), FBRInvoiceHandler.getInvOnCode
                (hTrans.transToEng(cboInvoiceOn.getSelectionModel().getSelectedItem())), 3, sellerNTNCNIC, sellerBusinessName, sellerProvince, sellerAddress,
                buyerProvince, buyerAddress, buyerRegistrationType, reason, fbrInvoiceHandler.setFbrScenarioId());
        List<FBRInvoiceModel.InvoiceItem> invoiceItems = new ArrayList<>();
        for (ItemWiseReturnModel model : invoiceModels) {
            double retailPrice;
            //set retail price for retailer inv
            if ("3rd Schedule Goods".equalsIgnoreCase(model.getSaleType())) {
                // For 3rd Schedule Goods the retail value takes the tax out of MRP: quantity 2 at
                // MRP 118 and tax 18 gives 200, and tax charged 36.
                retailPrice = rv.getValueDouble(model.getClmQty()) * (rv.getValueDouble(model.getMrpPrice())
                        / (1 + (rv.getValueDouble(model.getClmTax()) / 100)));
            } else {
                retailPrice = 0.0;
            }

            double taxCharged;
            //set tax charged for retailer inv
            if ("3rd Schedule Goods".equalsIgnoreCase(model.getSaleType())) {
                taxCharged = (retailPrice * rv.getValueDouble(model.getClmTax())) / 100;
            } else {
                // Other items are taxed on price × quantity.
                taxCharged = (rv.getValueDouble(model.getClmPrice()) * rv.getValueDouble(model.getClmQty()))
                        / 100 * rv.getValueDouble(model.getClmTax());
            }

            double saleValue;

            //set sale value for retailer inv
            if ("3rd Schedule Goods".equals(model.getSaleType())) {
                saleValue = rv.getValueDouble(model.getClmQty()) * rv.getValueDouble(model.getClmPrice());
            } else {
                saleValue = (rv.getValueDouble(model.getClmQty()) * rv.getValueDouble(model.getClmPrice()));
            }

            double totalValues;

            //set total amount for retailer inv
            if ("3rd Schedule Goods".equals(model.getSaleType())) {
                totalValues = saleValue + taxCharged;
            } else {
                // Other items report the row total, which already includes tax less discount.
                totalValues = (rv.getValueDouble(model.getClmTotal()));
            }
            FBRInvoiceModel.InvoiceItem invoiceItem = new FBRInvoiceModel.InvoiceItem(model.getClmBarCode().getText(), model.getClmProduct().getText(), model.getPctCode(),
                    rv.getValueDouble(model.getClmQty()), rv.getValueDouble(model.getClmTax()),
                    saleValue, rv.getValueDouble(model.getClmDiscountInRs()),
                    0.0, taxCharged, totalValues, 3, null, model.getSaleType(), model.getDescription(),
                    model.getSroScheduleNo(), model.getClmUom().getValue(), retailPrice, model.getSroItemSerialNo());
            invoiceItems.add(invoiceItem);
        }
        fbrInvoiceModel.setItems(invoiceItems);
        fbrInvoiceHandler.setFbrInvoiceModel(fbrInvoiceModel);
        boolean isSent = fbrInvoiceHandler.sendFBRData();
        // The FBR invoice number is stored on a later pulse; by then saveInvoice has inserted the
        // row whose id was predicted before the send.
        if (isSent) {
            Platform.runLater(() -> {
                try {
                    PreparedStatement updateInvPrint = dbCon.prepareStatement("UPDATE tbl_item_wise_return SET fbr_invoice_no=? WHERE id=?");
                    updateInvPrint.setString(1, fbrInvoiceModel.getInvoiceNumber());
                    updateInvPrint.setInt(2, invoiceId);
                    updateInvPrint.executeUpdate();
                    updateInvPrint.getConnection().close();
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            });
        }
        return isSent;

    }

    /**
     * Restores the saved search type; selecting it fires onSearchByTypeChanged, which stores it
     * again and sets the barcode field's mode. A null value leaves nothing selected.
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
    }

    /**
     * Label for the invoice tax field: the inv_tax_as setting, or the translated tax-in-percent
     * text when none is set.
     */
    private String getInvTaxAsSetting() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet res = dbCon.csExecuteQuery(con, "SELECT inv_tax_as FROM tbl_setting WHERE inv_tax_as IS NOT NULL");
            if (res.next()) {
                return res.getString("inv_tax_as");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return hTrans.trans("tax_in_per");
    }

    /**
     * Same lookup for the receipt, shortening Service Charges (%) to Charges(%).
     */
    private String getInvTaxAsSettingReport() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet res = dbCon.csExecuteQuery(con, "SELECT inv_tax_as FROM tbl_setting WHERE inv_tax_as IS NOT NULL");
            if (res.next()) {
                String invTaxAs = res.getString("inv_tax_as");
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
     * Reset button: full reset including invoice type, method and an optional salesman.
     */
    private void onClearAction(ActionEvent event) {
        clearFields(true);
    }

    /**
     * Save without printing.
     */
    private void onSaveAction(ActionEvent event) {
        savePrintInvoice(event, false);
    }

    // Stores the chosen search type and switches the barcode field's autocomplete accordingly
    private void onSearchByTypeChanged(ObservableValue observable, String oldValue, String newValue) {
        XMLSettingModel xmlSettingModel = new XMLSettingModel();
        xmlSettingModel.setInvBarcode(newValue);
        xmlSettingManager.storeInvoiceSettings(xmlSettingModel);
        // Barcode and batch modes drop the suggestion popup and change the prompt; the
        // product-name mode rebuilds the suggestion list.
        if (hTrans.trans("barcode").equals(newValue)) {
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
            productAndBarcodeAutofill();
        }
    }

    /**
     * Save, then build the bill.
     */
    private void onSaveAndPrintAction(ActionEvent event) {
        savePrintInvoice(event, true);
    }

    /**
     * Embeds CustomerInsert over the form with the overlay shown and hands it txtCustomerName.
     * Closing removes it, refreshes the customer list, registers the save and reset shortcuts
     * again and shows the ledger balance for the name now in the field.
     */
    private void openCustomerInsert(SQL sql, Formatter formatter, ActionEvent event) {
        pane.setVisible(true);
        CustomerInsert customer = new CustomerInsert(model);
        view.getChildren().add(customer.getView());
        customer.root = view;
        customer.pane = pane;
        customer.statusForm = true;
        customer.view.setStyle("-fx-background-color:transparent");
        customer.hbxRight.setVisible(true);
        customer.btnClose.setVisible(true);
        customer.txtInvoiceCustomerName = txtCustomerName;
        customer.btnClose.setOnAction(e -> {
            pane.setVisible(false);
            view.getChildren().remove(customer.getView());
            customerAutoFill();
            hView.buttonShortcut(btnSave, null,
                    btnSaveAndPrint, null,
                    btnDiscard, null);
            try (Connection con1 = dbCon.getConnection()) {
                ResultSet resultSet = dbCon.csExecuteQuery(con1, "SELECT SUM(cl.amount) AS amount FROM tbl_customer AS c LEFT JOIN tbl_customer_ledger AS cl "
                        + "ON c.id = cl.customer_id WHERE c.name = " + sql.getPString(txtCustomerName));
                if (resultSet.next()) {
                    txtCustomerCurrentBal.setText(formatter.getAmtVal(resultSet.getDouble("amount")).toPlainString());
                }
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }
        });
    }

    // Reprices every row for the selected invoice type: the saved invoice price when editing,
    // else the batch price list, else the latest stock entry's price list.
    private void updateItemPrices(SQL sql, Formatter formatter, ReturnValue rv, ObservableValue observable, String oldValue, String newValue) {
        if (!tblInvoice.getItems().isEmpty()) {
            ObservableList<ItemWiseReturnModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            int count = sel.size();
            for (int i = 0; i < count; i++) {
                ItemWiseReturnModel model = sel.get(i);
                // New returns use the batch price list, else the price list joined to the newest
                // incoming stock entry; the comment label is refreshed too. Prices are multiplied
                // by the row's size.
                if (!isEdit) {
                    try (Connection con = dbCon.getConnection()) {
                        ResultSet rs4 = dbCon.csExecuteQuery(con, "SELECT p.purchase_price, p.sales_price, p.whole_sale_price, p.comment FROM tbl_price_list as p where p_id = '" + model.getProductId() + "' AND batch_no = " + sql.getPString(model.getClmBatchNo()));
                        if (rs4.next()) {
                            if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("retail"))) {
                                model.getClmPrice().setText(formatter.getAmtVal(rs4.getDouble("sales_price") * rv.getValueDouble(model.getClmSize())).toPlainString());
                            } else if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("comment"))) {
                                model.getClmPrice().setText(formatter.getAmtVal(rs4.getDouble("comment") * rv.getValueDouble(model.getClmSize())).toPlainString());
                            } else {
                                model.getClmPrice().setText(formatter.getAmtVal(rs4.getDouble("whole_sale_price") * rv.getValueDouble(model.getClmSize())).toPlainString());
                            }
                            model.getComment().setText(formatter.getAmtVal(rs4.getDouble("comment") * rv.getValueDouble(model.getClmSize())).toPlainString());
                        } else {
                            try (Connection con1 = dbCon.getConnection()) {
                                ResultSet rs5 = dbCon.csExecuteQuery(con1, "SELECT pl.sales_price, pl.whole_sale_price, pl.comment FROM tbl_stock as s LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id WHERE product_id = '" + model.getProductId() + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                                if (rs5.next()) {
                                    if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("retail"))) {
                                        model.getClmPrice().setText(formatter.getAmtVal(rs5.getDouble("sales_price") * rv.getValueDouble(model.getClmSize())).toPlainString());
                                    } else if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("comment"))) {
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
                    // Retail in edit mode: a price stored on this return as Retail for the product
                    // and batch wins, then the batch's sales_price, then the newest incoming stock
                    // entry's.
                    if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("retail"))) {
                        try (Connection con = dbCon.getConnection()) {
                            ResultSet rs5 = dbCon.csExecuteQuery(con, "SELECT price FROM tbl_item_wise_return_detail AS invd LEFT JOIN tbl_item_wise_return AS inv ON inv.id = invd.return_id WHERE price IS NOT NULL AND invoice_type = 'Retail' AND inv.id = '" + editInvoiceId + "' AND invd.product_id = '" + model.getProductId() + "' AND invd.batch_no = " + sql.getPString(model.getClmBatchNo()));
                            if (rs5.next()) {
                                model.getClmPrice().setText(formatter.getAmtVal(rs5.getDouble("price") * rv.getValueDouble(model.getClmSize())).toPlainString());
                            } else {
                                try (Connection con1 = dbCon.getConnection()) {
                                    ResultSet rs4 = dbCon.csExecuteQuery(con1, "SELECT p.purchase_price, p.sales_price, p.whole_sale_price, p.comment FROM tbl_price_list as p where p_id = '" + model.getProductId() + "' AND batch_no = " + sql.getPString(model.getClmBatchNo()));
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
                    } else if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("comment"))) {
                        try (Connection con = dbCon.getConnection()) {
                            ResultSet rs5 = dbCon.csExecuteQuery(con, "SELECT price FROM tbl_item_wise_return_detail AS invd LEFT JOIN tbl_item_wise_return AS inv ON inv.id = invd.return_id WHERE price IS NOT NULL AND invoice_type = 'Retail' AND inv.id = '" + editInvoiceId + "' AND invd.product_id = '" + model.getProductId() + "' AND invd.batch_no = " + sql.getPString(model.getClmBatchNo()));
                            if (rs5.next()) {
                                model.getClmPrice().setText(formatter.getAmtVal(rs5.getDouble("price") * rv.getValueDouble(model.getClmSize())).toPlainString());
                            } else {
                                try (Connection con1 = dbCon.getConnection()) {
                                    ResultSet rs4 = dbCon.csExecuteQuery(con1, "SELECT p.purchase_price, p.sales_price, p.whole_sale_price, p.comment FROM tbl_price_list as p where p_id = '" + model.getProductId() + "' AND batch_no = " + sql.getPString(model.getClmBatchNo()));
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
                        // Wholesale in edit mode: a stored Whole Sale price wins, then the batch's
                        // whole_sale_price, then the newest incoming stock entry's.
                        try (Connection con = dbCon.getConnection()) {
                            ResultSet rs5 = dbCon.csExecuteQuery(con, "SELECT price FROM tbl_item_wise_return_detail AS invd LEFT JOIN tbl_item_wise_return AS inv ON inv.id = invd.return_id WHERE price IS NOT NULL AND invoice_type = 'Whole Sale' AND inv.id = '" + editInvoiceId + "' AND invd.product_id = '" + model.getProductId() + "' AND invd.batch_no = " + sql.getPString(model.getClmBatchNo()));
                            if (rs5.next()) {
                                model.getClmPrice().setText(formatter.getAmtVal(rs5.getDouble("price") * rv.getValueDouble(model.getClmSize())).toPlainString());
                            } else {
                                try (Connection con1 = dbCon.getConnection()) {
                                    ResultSet rs4 = dbCon.csExecuteQuery(con1, "SELECT p.whole_sale_price FROM tbl_price_list as p where p_id = '" + model.getProductId() + "' AND batch_no = " + sql.getPString(model.getClmBatchNo()));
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
     * Balance is payable minus paid, for example 969 - 500 = 469.
     */
    private void updateTotalBalance(Formatter formatter, ReturnValue rv, ObservableValue observable, String oldValue, String newValue) {
        txtTotalBalance.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtPayable) - rv.getValueDouble(txtPaidAmount)).toPlainString());
    }

    /**
     * Payable from total, charges, discount and tax. An amount discount comes first: total 1000,
     * charges 50, discount 100 and tax 2 give 950 + 19 = 969. A percent discount applies to total
     * plus charges: 1050 at 10% and tax 2 give 945 + 18.9. With neither, tax applies to total plus
     * charges.
     */
    private void updatePayable(ReturnValue rv, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {
        if (rv.getValueDouble(txtDiscount) != 0.0) {
            double value = rv.getValueDouble(txtTotalAmount) + rv.getValueDouble(txtCharges) - rv.getValueDouble(txtDiscount);
            double result = (value * rv.getValueDouble(txtTax)) / 100;
            txtPayable.setText(formatter.getValWithoutDecimal(value + result).toPlainString());
        } else if (rv.getValueDouble(txtDiscountInPercentage) != 0.0) {
            double discountInPercentage = (rv.getValueDouble(txtAfterCharges) * rv.getValueDouble(txtDiscountInPercentage)) / 100;
            double value = (rv.getValueDouble(txtAfterCharges) - discountInPercentage);
            double result = (value * rv.getValueDouble(txtTax)) / 100;
            txtPayable.setText(formatter.getValWithoutDecimal(value + result).toPlainString());
        } else if (rv.getValueDouble(txtCharges) != 0.0) {
            double result = (rv.getValueDouble(txtAfterCharges) * rv.getValueDouble(txtTax)) / 100;
            txtPayable.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtAfterCharges) + result).toPlainString());
        } else if (rv.getValueDouble(txtTax) != 0.0) {
            double result = (rv.getValueDouble(txtAfterCharges) * rv.getValueDouble(txtTax)) / 100;
            txtPayable.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtAfterCharges) + result).toPlainString());
        } else {
            txtPayable.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtAfterCharges)).toPlainString());
        }
    }

    /**
     * Walk-in returns mirror payable into paid, which fires updateTotalBalance; the balance is
     * then written again here.
     */
    private void updatePaidAmountAndBalance(Formatter formatter, ReturnValue rv, ObservableValue observable, String oldValue, String newValue) {
        if (txtCustomerName.getText().isEmpty()) {
            txtPaidAmount.setText(formatter.getAmtVal(rv.getValueDouble(txtPayable)).toPlainString());
        }
        txtTotalBalance.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtPayable) - rv.getValueDouble(txtPaidAmount)).toPlainString());
    }

    /**
     * An amount discount disables the percent field and clearing it enables the field again;
     * payable is recomputed with the amount in both cases.
     */
    private void updatePayableOnDiscountChange(ReturnValue rv, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {
        if (txtDiscount.getText().isEmpty()) {
            txtDiscountInPercentage.setDisable(false);
            double value = rv.getValueDouble(txtTotalAmount) + rv.getValueDouble(txtCharges) - rv.getValueDouble(txtDiscount);
            double result = (value * rv.getValueDouble(txtTax)) / 100;
            txtPayable.setText(formatter.getValWithoutDecimal(value + result).toPlainString());
        } else {
            txtDiscountInPercentage.setDisable(true);
            double value = rv.getValueDouble(txtTotalAmount) + rv.getValueDouble(txtCharges) - rv.getValueDouble(txtDiscount);
            double result = (value * rv.getValueDouble(txtTax)) / 100;
            txtPayable.setText(formatter.getValWithoutDecimal(value + result).toPlainString());
        }
    }

    /**
     * A non-zero percent disables the amount field and bases payable on total plus charges less
     * the percent; zero enables it again and uses the amount formula.
     */
    private void updateDiscountOnPercentageChange(ReturnValue rv, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {
        if (rv.getValueDouble(txtDiscountInPercentage) == 0.0) {
            txtDiscount.setDisable(false);
            double value = rv.getValueDouble(txtTotalAmount) + rv.getValueDouble(txtCharges) - rv.getValueDouble(txtDiscount);
            double result = (value * rv.getValueDouble(txtTax)) / 100;
            txtPayable.setText(formatter.getValWithoutDecimal(value + result).toPlainString());
        } else {
            txtDiscount.setDisable(true);
            double discount_in_percentage = (rv.getValueDouble(txtAfterCharges) * rv.getValueDouble(txtDiscountInPercentage)) / 100;
            double value = rv.getValueDouble(txtAfterCharges) - discount_in_percentage;
            double result = (value * rv.getValueDouble(txtTax)) / 100;
            txtPayable.setText(formatter.getValWithoutDecimal(value + result).toPlainString());
        }
    }

    /**
     * Attached to the invoice tax field: recomputes payable with the new tax, using the percent
     * discount when set, else the amount discount.
     */
    private void updatePayableOnPercentageChange(ReturnValue rv, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {
        if (rv.getValueDouble(txtDiscountInPercentage) == 0.0) {
            double value = rv.getValueDouble(txtTotalAmount) + rv.getValueDouble(txtCharges) - rv.getValueDouble(txtDiscount);
            double result = (value * rv.getValueDouble(txtTax)) / 100;
            txtPayable.setText(formatter.getValWithoutDecimal(value + result).toPlainString());
        } else {
            double discountInPercentage = (rv.getValueDouble(txtAfterCharges) * rv.getValueDouble(txtDiscountInPercentage)) / 100;
            double value = (rv.getValueDouble(txtAfterCharges) - discountInPercentage);
            double result = (value * rv.getValueDouble(txtTax)) / 100;
            txtPayable.setText(formatter.getValWithoutDecimal(value + result).toPlainString());
        }
    }

    /**
     * Shows the bank fields only for bank returns.
     */
    private void updateBankDetailsVisibility(ActionEvent event) {
        if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
            hbxBankDetails.setVisible(false);
        } else if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))) {
            hbxBankDetails.setVisible(true);
        }
    }

    /**
     * Builds the batch popup for a new row when its field starts showing; any other change drops
     * it so the next showing builds a fresh one. Choosing a batch fills the row through
     * calcBatchWiseProduct and sets purchase price × size; an empty choice clears the row.
     */
    private void onBatchNoPopupShowing(Ref ref, SQL sql, TextField txtBatchNo, ArrayList list, int productIdFinal, Label lblItemName, Label lblAvailable, TextField txtQuantity, TextField txtBonusQty, TextField txtPrice, Label lblTotal, Label lblAvgPurchasePrice, TextField txtSize, Label lblComment, Label lblMrpPrice, int finalProductId, Label lblPurchasePrice, Formatter formatter, ReturnValue retVal, ObservableValue p, Boolean o, Boolean showing) {
        if (showing && ref.batchNoAutoList == null) {
            ref.batchNoAutoList = new JFXAutoCompletePopup<>();
            sql.setAutoList1(txtBatchNo, list, ref.batchNoAutoList, () -> {
                final String text = txtBatchNo.getText();
                // keep only the batch number before the separator
                String[] textParts = text.split("\u02d1");
                txtBatchNo.setText(textParts[0]);
                if (!txtBatchNo.getText().isEmpty()) {
                    calcBatchWiseProduct(productIdFinal, lblItemName, txtBatchNo, lblAvailable, txtQuantity, txtBonusQty, txtPrice, lblTotal, lblAvgPurchasePrice, txtSize, lblComment, lblMrpPrice);
                } else {
                    lblAvailable.setText("");
                    txtQuantity.clear();
                    txtBonusQty.clear();
                    txtPrice.clear();
                    lblAvgPurchasePrice.setText("");
                    lblTotal.setText("");
                }
                try (Connection con1 = dbCon.getConnection();) {
                    ResultSet rs2 = dbCon.csExecuteQuery(con1, "SELECT p.purchase_price FROM tbl_price_list as p WHERE p.p_id = '" + finalProductId + "' and p.batch_no = " + sql.getPString(txtBatchNo));
                    if (rs2.next()) {
                        lblPurchasePrice.setText(formatter.getAmtVal(rs2.getDouble("purchase_price") * retVal.getValueDouble(txtSize)).toPlainString());
                    } else {
                        ResultSet rs5 = dbCon.csExecuteQuery(con1, "SELECT pur_price FROM tbl_stock AS s WHERE product_id = '" + finalProductId + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') AND pur_price IS NOT Null ORDER BY Date DESC, ID DESC LIMIT 1");
                        if (rs5.next()) {
                            lblPurchasePrice.setText(formatter.getAmtVal(rs5.getDouble("pur_price") * retVal.getValueDouble(txtSize)).toPlainString());
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }
            });

        } else {
            ref.batchNoAutoList = null;
        }
    }

    /**
     * Delete-icon handler shared by every row; the row removed is the table's current selection.
     */
    private void onDeleteRowClicked(ReturnValue rv, Formatter formatter,MouseEvent event) {
        // Relies on a row being selected; with no selection nothing is removed.
        int selRow = tblInvoice.getSelectionModel().getSelectedIndex();
        if (selRow < 0) {
            return;
        }
        // The remaining totals are re-summed; an empty table clears total, after-charges and
        // payable.
        tblInvoice.getItems().remove(selRow);
        ItemWiseReturnModel model;
        double totalAmountForDelete = 0;
               int rows = tblInvoice.getItems().size();
               for (int i = 0; i < rows; i++) {
                
                model = tblInvoice.getItems().get(i);
                totalAmountForDelete += rv.getValueDouble(model.getClmTotal());
            } 
                  
               
            txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmountForDelete).toPlainString());
            txtAfterCharges.setText(formatter.getValWithoutDecimal(totalAmountForDelete+rv.getValueDouble(txtCharges)).toPlainString());
            if (tblInvoice.getItems().isEmpty()) {
                txtTotalAmount.clear();
                txtAfterCharges.clear();
                txtPayable.clear();
            }
            
       

    }

    /**
     * Re-sums row totals into total and after-charges; the last pass holds the full sum, and an
     * empty table writes nothing.
     */
    private void recalcTableTotals(ReturnValue rv, Formatter formatter,ObservableValue observable, String oldValue, String newValue) {
        double totalAmount=0;
        ObservableList<ItemWiseReturnModel> sel2 = tblInvoice.getSelectionModel().getTableView().getItems();
        for (ItemWiseReturnModel model : sel2) {
            totalAmount+=rv.getValueDouble(model.getClmTotal());
            txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmount).toPlainString());
            txtAfterCharges.setText(formatter.getValWithoutDecimal(totalAmount+rv.getValueDouble(txtCharges)).toPlainString());
        }
    }

    /**
     * Total plus charges; the after-charges listener then recomputes payable.
     */
    private void recalcAfterCharges(Formatter formatter, ReturnValue rv, ObservableValue observable, String oldValue, String newValue) {
          txtAfterCharges.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtTotalAmount)+rv.getValueDouble(txtCharges)).toPlainString());
    }

    /**
     * Row total with an amount discount: price × quantity plus tax, less the amount. A non-empty
     * amount disables the percent field. Price 100, quantity 3, tax 5 and 20 off give 295. For 3rd
     * Schedule Goods the tax is quantity × (MRP − MRP / (1 + tax / 100)).
     */
    private static void onDiscountInRsChanged(TextField txtDiscountInRs, TextField txtDiscount, ReturnValue rv, TextField txtQuantity, TextField txtPrice, String rowSaleType, Label lblMrpPrice, TextField txtTax, Label lblTotal,Formatter formatter, ObservableValue observable, String oldValue, String newValue) {
        if (txtDiscountInRs.getText().isEmpty()) {
            txtDiscount.setDisable(false);
            double totalPrice = rv.getValueDouble(txtQuantity) * rv.getValueDouble(txtPrice);
            double result = 0;
            if ("3rd Schedule Goods".equals(rowSaleType)) {
                result =rv.getValueDouble(txtQuantity) * ( rv.getValueDouble(lblMrpPrice) - (rv.getValueDouble(lblMrpPrice)/(1+rv.getValueDouble(txtTax)/100)));
            } else {
                result =totalPrice * rv.getValueDouble(txtTax) / 100;
            }
            double afterTax = totalPrice + result;
            lblTotal.setText(formatter.getAmtVal(afterTax).toPlainString());
        } else {
            txtDiscount.setDisable(true);
            double totalPrice = rv.getValueDouble(txtQuantity) * rv.getValueDouble(txtPrice);
            double result = 0;
            if ("3rd Schedule Goods".equals(rowSaleType)) {
                 result = rv.getValueDouble(txtQuantity) * ( rv.getValueDouble(lblMrpPrice) - (rv.getValueDouble(lblMrpPrice)/(1+rv.getValueDouble(txtTax)/100)));
            } else {
                 result =totalPrice * rv.getValueDouble(txtTax) / 100;
            }
            double afterTax = totalPrice + result;
            double afterDiscount = rv.getValueDouble(txtDiscountInRs);
            lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());

        }
    }

    /**
     * Percent discount on the taxed row value: 315 at 10% gives 283.5. Above 100 is refused with
     * an alert and cleared, which fires this listener again with empty text and restores the
     * undiscounted total. A non-empty percent disables the amount field.
     */
    private void onDiscountChanged(ReturnValue rv, TextField txtDiscount, TextField txtDiscountInRs, TextField txtQuantity, TextField txtPrice, String rowSaleType, Label lblMrpPrice, TextField txtTax, Label lblTotal, Formatter formatter,ObservableValue observable, String oldValue, String newValue) {
        if (rv.getValueDouble(txtDiscount) > 100) {
            alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("discount_not_grater_than_hundred"));
            txtDiscount.clear();
        } else if (txtDiscount.getText().isEmpty()) {
            txtDiscountInRs.setDisable(false);
            double totalPrice = rv.getValueDouble(txtQuantity) * rv.getValueDouble(txtPrice);
            double result = 0;
            if ("3rd Schedule Goods".equals(rowSaleType)) {
                 result = rv.getValueDouble(txtQuantity) * ( rv.getValueDouble(lblMrpPrice) - (rv.getValueDouble(lblMrpPrice)/(1+rv.getValueDouble(txtTax)/100)));
            } else {
                result =totalPrice * rv.getValueDouble(txtTax) / 100;
            }
            double afterTax = totalPrice + result;
            lblTotal.setText(formatter.getAmtVal(afterTax).toPlainString());
        } else {
            txtDiscountInRs.setDisable(true);
            double totalPrice = rv.getValueDouble(txtQuantity) * rv.getValueDouble(txtPrice);
            double result = 0;
            if ("3rd Schedule Goods".equals(rowSaleType)) {
                 result = rv.getValueDouble(txtQuantity) * ( rv.getValueDouble(lblMrpPrice) - (rv.getValueDouble(lblMrpPrice)/(1+rv.getValueDouble(txtTax)/100)));
            } else {
                 result =totalPrice * rv.getValueDouble(txtTax) / 100;
            }
            double afterTax = totalPrice + result;
            double afterDiscount = afterTax * rv.getValueDouble(txtDiscount) / 100;
            lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());

        }

    }

    /**
     * Tax above 100 is refused and cleared. Otherwise tax in Rs and total are recomputed, with the
     * amount discount when present, else the percent.
     */
    private void onTaxChanged(ReturnValue rv, TextField txtTax, TextField txtQuantity, TextField txtPrice, String rowSaleType, Label lblMrpPrice, TextField txtDiscountInRs, TextField txtDiscount, TextField txtTaxInRs,Formatter formatter, Label lblTotal,ObservableValue observable, String oldValue, String newValue) {
        if (rv.getValueDouble(txtTax) > 100) {
            alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("tax_not_grater_than_hundred"));
            txtTax.clear();
        } else {
            double totalPrice = rv.getValueDouble(txtQuantity) * rv.getValueDouble(txtPrice);
            double result = 0;
            if ("3rd Schedule Goods".equals(rowSaleType)) {
                 result = rv.getValueDouble(txtQuantity) * ( rv.getValueDouble(lblMrpPrice) - (rv.getValueDouble(lblMrpPrice)/(1+rv.getValueDouble(txtTax)/100)));
            } else {
                 result =totalPrice * rv.getValueDouble(txtTax) / 100;
            }
            double afterTax = totalPrice + result;
            double afterDiscount;
            if (txtDiscountInRs.getText().isEmpty()) {
                afterDiscount = afterTax * rv.getValueDouble(txtDiscount) / 100;
            } else {
                afterDiscount = rv.getValueDouble(txtDiscountInRs);
            }
            txtTaxInRs.setText(formatter.getAmtVal(result).toPlainString());
            lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
        }
    }

    /**
     * Recomputes tax in Rs and the total: quantity 3 at price 100 and tax 5 give tax 15 and total
     * 315 before discount. For 3rd Schedule Goods the tax comes from MRP: quantity 2, MRP 118 and
     * tax 18 give 36.
     */
    private static void onQuantityChanged(ReturnValue rv, TextField txtQuantity, TextField txtPrice, String rowSaleType, Label lblMrpPrice, TextField txtTax, TextField txtDiscountInRs, TextField txtDiscount, TextField txtTaxInRs,Formatter formatter, Label lblTotal,ObservableValue observable, String oldValue, String newValue) {

        double totalPrice = rv.getValueDouble(txtQuantity) * rv.getValueDouble(txtPrice);
        double result = 0;
            if ("3rd Schedule Goods".equals(rowSaleType)) {
                 result = rv.getValueDouble(txtQuantity) * ( rv.getValueDouble(lblMrpPrice) - (rv.getValueDouble(lblMrpPrice)/(1+rv.getValueDouble(txtTax)/100)));
            } else {
                 result =totalPrice * rv.getValueDouble(txtTax) / 100;
            }
        double afterTax = totalPrice + result;
        double afterDiscount;
        if (txtDiscountInRs.getText().isEmpty()) {
            afterDiscount = afterTax * rv.getValueDouble(txtDiscount) / 100;
        } else {
            afterDiscount = rv.getValueDouble(txtDiscountInRs);
        }
        txtTaxInRs.setText(formatter.getAmtVal(result).toPlainString());
        lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());

    }

    /**
     * Same calculation as onQuantityChanged, run when the price changes.
     */
    private static void  onPriceChanged(ReturnValue rv, TextField txtQuantity, TextField txtPrice, String rowSaleType, Label lblMrpPrice, TextField txtTax, TextField txtDiscountInRs, TextField txtDiscount, TextField txtTaxInRs,Formatter formatter, Label lblTotal,ObservableValue observable, String oldValue, String newValue) {
        double totalPrice = rv.getValueDouble(txtQuantity) * rv.getValueDouble(txtPrice);
        double result = 0;
            if ("3rd Schedule Goods".equals(rowSaleType)) {
                 result = rv.getValueDouble(txtQuantity) * ( rv.getValueDouble(lblMrpPrice) - (rv.getValueDouble(lblMrpPrice)/(1+rv.getValueDouble(txtTax)/100)));
            } else {
                 result =totalPrice * rv.getValueDouble(txtTax) / 100;
            }
        double afterTax = totalPrice + result;
        double afterDiscount;
        if (txtDiscountInRs.getText().isEmpty()) {
            afterDiscount = afterTax * rv.getValueDouble(txtDiscount) / 100;
        } else {
            afterDiscount = rv.getValueDouble(txtDiscountInRs);
        }
        txtTaxInRs.setText(formatter.getAmtVal(result).toPlainString());
        lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());

    }

    /**
     * Same calculation, run when MRP changes; only 3rd Schedule Goods rows depend on MRP.
     */
    private static void onMrpPriceChanged(ReturnValue rv, TextField txtQuantity, TextField txtPrice, String rowSaleType, Label lblMrpPrice, TextField txtTax, TextField txtDiscountInRs, TextField txtDiscount, TextField txtTaxInRs, Formatter formatter,Label lblTotal,ObservableValue observable, String oldValue, String newValue) {
         double totalPrice = rv.getValueDouble(txtQuantity) * rv.getValueDouble(txtPrice);
         double result = 0;
            if ("3rd Schedule Goods".equals(rowSaleType)) {
                 result = rv.getValueDouble(txtQuantity) * ( rv.getValueDouble(lblMrpPrice) - (rv.getValueDouble(lblMrpPrice)/(1+rv.getValueDouble(txtTax)/100)));
            } else {
                 result =totalPrice * rv.getValueDouble(txtTax) / 100;
            }
        double afterTax = totalPrice + result;
        double afterDiscount;
        if (txtDiscountInRs.getText().isEmpty()) {
            afterDiscount = afterTax * rv.getValueDouble(txtDiscount) / 100;
        } else {
            afterDiscount = rv.getValueDouble(txtDiscountInRs);
        }
        txtTaxInRs.setText(formatter.getAmtVal(result).toPlainString());
        lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());

    }

    /**
     * The product's base unit gives the product's size and leaves it editable; any other unit, or
     * an unknown name, gives size 1 and locks it. Writing size fires onSizeChanged.
     */
    private void onUomChanged(SQL sql, ComboBox cbxUom, int finalProductId1, TextField txtSize, ObservableValue observable, String oldValue, String newValue) {
        int uomId = sql.getEntityId("tbl_uom", " category_name = " + sql.getPString((String) cbxUom.getSelectionModel().getSelectedItem()));
        try (Connection con1 = dbCon.getConnection();) {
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
     * Size below 1 is reset to 1, which fires this listener again. Size 1 shows unit stock and
     * unit prices; a larger size divides stock and multiplies prices: stock 120 at size 12 shows
     * 10, and sales_price 5 becomes 60.
     */
    private void onSizeChanged(final ReturnValue retVal, final TextField txtSize, final int finalProductId1,
            final SQL sql, final TextField txtBatchNo, final Label lblAvailable, final Formatter formatter,
            final Label lblPurchasePrice, final TextField txtPrice, final Label lblComment, final Label lblMrpPrice,
            final int finalProductId2, final Label lblAvgPurchasePrice, final ObservableValue observable,
            final String oldValue, final String newValue) {
        if (retVal.getValueDouble(txtSize) < 1) {
            txtSize.setText("1");
        } else {
            if (retVal.getValueDouble(txtSize) == 1) {
                try (Connection con = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(quantity) as qty FROM tbl_stock "
                            + "WHERE product_id = '" + finalProductId1 + "' and batch_no = "
                            + sql.getPString(txtBatchNo));
                    if (rs.next()) {
                        lblAvailable.setText(formatter.getQtyVal(rs.getDouble("qty")).toPlainString());
                    }
                    ResultSet rs1 = dbCon.csExecuteQuery(con,
                            "SELECT purchase_price, sales_price, whole_sale_price, comment, mrp "
                            + "FROM tbl_price_list WHERE p_id = '" + finalProductId1 + "' and batch_no = "
                            + sql.getPString(txtBatchNo));
                    if (rs1.next()) {
                        lblPurchasePrice.setText(formatter.getAmtVal(rs1.getDouble("purchase_price")).toPlainString());
                        if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("retail"))) {
                            txtPrice.setText(formatter.getAmtVal(rs1.getDouble("sales_price")).toPlainString());
                        } else if (cboInvoiceType.getSelectionModel().getSelectedItem()
                                .equals(hTrans.trans("comment"))) {
                            txtPrice.setText(formatter.getAmtVal(rs1.getDouble("comment")).toPlainString());
                        } else {
                            txtPrice.setText(formatter.getAmtVal(rs1.getDouble("whole_sale_price")).toPlainString());
                        }
                        lblComment.setText(formatter.getAmtVal(rs1.getDouble("comment")).toPlainString());
                        lblMrpPrice.setText(formatter.getAmtVal(rs1.getDouble("mrp")).toPlainString());
                    } else {
                        // No price list entry for this batch: fall back to the latest stock entry's prices
                        ResultSet rs5 = dbCon.csExecuteQuery(con,
                                "SELECT pl.sales_price, pl.whole_sale_price, pl.comment, pl.purchase_price," +
                                        " pl.mrp FROM tbl_stock as s" +
                                        " LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id " +
                                        "WHERE product_id = '" + finalProductId1 +
                                        "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                        if (rs5.next()) {
                            lblPurchasePrice.setText(formatter.getAmtVal(rs5.getDouble("purchase_price")).toPlainString());
                            if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("retail"))) {
                                txtPrice.setText(formatter.getAmtVal(rs5.getDouble("sales_price")).toPlainString());
                            } else if (cboInvoiceType.getSelectionModel().getSelectedItem()
                                    .equals(hTrans.trans("comment"))) {
                                txtPrice.setText(formatter.getAmtVal(rs5.getDouble("comment")).toPlainString());
                            } else {
                                txtPrice.setText(formatter.getAmtVal(rs5.getDouble("whole_sale_price")).toPlainString());
                            }
                            lblComment.setText(formatter.getAmtVal(rs5.getDouble("comment")).toPlainString());
                            lblMrpPrice.setText(formatter.getAmtVal(rs5.getDouble("mrp")).toPlainString());
                        }
                    }
                    // The average purchase price is recomputed for the batch at unit scale.
                    try (Connection con1 = dbCon.getConnection()) {
                        ResultSet rs5 = dbCon.csExecuteQuery(con1, "SELECT CASE WHEN SIGN(SUM(balance)) > 0"
                                + " AND SIGN(SUM(quantity)) > 0 THEN SUM(balance) / SUM(quantity) WHEN 1 * SIGN(SUM(balance)) > 0 THEN 1 * SUM(balance)"
                                + " ELSE (SELECT pur_price FROM tbl_stock WHERE product_id = '" + finalProductId2 + "'"
                                + " AND batch_no = " + sql.getPString(txtBatchNo)
                                + " AND pur_price > 0"
                                + " ORDER BY id DESC, date DESC LIMIT 1)"
                                + " END AS pur_price FROM tbl_stock WHERE product_id = '" + finalProductId2 + "'"
                                + " AND batch_no = " + sql.getPString(txtBatchNo));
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
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(quantity) as qty FROM tbl_stock "
                            + "WHERE product_id = '" + finalProductId1 + "' and batch_no = "
                            + sql.getPString(txtBatchNo));
                    if (rs.next()) {
                        lblAvailable.setText(formatter.getQtyVal(rs.getDouble("qty") / retVal.getValueDouble(txtSize)).toPlainString());
                    }
                    ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT purchase_price, sales_price,"
                            + " whole_sale_price, comment, mrp FROM tbl_price_list WHERE p_id = '"
                            + finalProductId1 + "' and batch_no = " + sql.getPString(txtBatchNo));
                    if (rs1.next()) {
                        lblPurchasePrice.setText(formatter.getAmtVal(rs1.getDouble("purchase_price") * retVal.getValueDouble(txtSize)).toPlainString());
                        if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("retail"))) {
                            txtPrice.setText(formatter.getAmtVal(rs1.getDouble("sales_price") * retVal.getValueDouble(txtSize)).toPlainString());
                        } else if (cboInvoiceType.getSelectionModel().getSelectedItem()
                                .equals(hTrans.trans("comment"))) {
                            txtPrice.setText(formatter.getAmtVal(rs1.getDouble("comment") * retVal.getValueDouble(txtSize)).toPlainString());
                        } else {
                            txtPrice.setText(formatter.getAmtVal(rs1.getDouble("whole_sale_price") * retVal.getValueDouble(txtSize)).toPlainString());
                        }
                        lblComment.setText(formatter.getAmtVal(rs1.getDouble("comment") * retVal.getValueDouble(txtSize)).toPlainString());
                        lblMrpPrice.setText(formatter.getAmtVal(rs1.getDouble("mrp") * retVal.getValueDouble(txtSize)).toPlainString());
                    } else {
                        // No price list entry for this batch: fall back to the latest stock entry's prices
                        ResultSet rs5 = dbCon.csExecuteQuery(con,
                                "SELECT pl.sales_price, pl.whole_sale_price, pl.comment, pl.purchase_price," +
                                        " pl.mrp FROM tbl_stock as s" +
                                        " LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id " +
                                        "WHERE product_id = '" + finalProductId1 +
                                        "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                        if (rs5.next()) {
                            lblPurchasePrice.setText(formatter.getAmtVal(rs5.getDouble("purchase_price") * retVal.getValueDouble(txtSize)).toPlainString());
                            if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("retail"))) {
                                txtPrice.setText(formatter.getAmtVal(rs5.getDouble("sales_price") * retVal.getValueDouble(txtSize)).toPlainString());
                            } else if (cboInvoiceType.getSelectionModel().getSelectedItem()
                                    .equals(hTrans.trans("comment"))) {
                                txtPrice.setText(formatter.getAmtVal(rs5.getDouble("comment") * retVal.getValueDouble(txtSize)).toPlainString());
                            } else {
                                txtPrice.setText(formatter.getAmtVal(rs5.getDouble("whole_sale_price") * retVal.getValueDouble(txtSize)).toPlainString());
                            }
                            lblComment.setText(formatter.getAmtVal(rs5.getDouble("comment") * retVal.getValueDouble(txtSize)).toPlainString());
                            lblMrpPrice.setText(formatter.getAmtVal(rs5.getDouble("mrp") * retVal.getValueDouble(txtSize)).toPlainString());
                        }
                    }
                    try (Connection con1 = dbCon.getConnection()) {
                        ResultSet rs5 = dbCon.csExecuteQuery(con1, "SELECT CASE WHEN SIGN(SUM(balance)) > 0"
                                + " AND SIGN(SUM(quantity)) > 0 THEN SUM(balance) / SUM(quantity) WHEN 1 * SIGN(SUM(balance)) > 0 THEN 1 * SUM(balance)"
                                + " ELSE (SELECT pur_price FROM tbl_stock WHERE product_id = '" + finalProductId2 + "'"
                                + " AND batch_no = " + sql.getPString(txtBatchNo)
                                + " AND pur_price > 0"
                                + " ORDER BY id DESC, date DESC LIMIT 1)"
                                + " END AS pur_price FROM tbl_stock WHERE product_id = '" + finalProductId2 + "'"
                                + " AND batch_no = " + sql.getPString(txtBatchNo));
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
    }

    /**
     * Batch popup for rows rebuilt in edit mode. Choosing the row's original batch restores price,
     * tax, discount and MRP from this return's detail and the batch's stock; another batch gets
     * purchase price × size and is filled by calcBatchWiseProduct.
     */
    private void handleBatchNoFocus(final Ref ref, final SQL sql, final TextField txtBatchNo,
            final ArrayList list, final AtomicReference batchNo, final int productId, final TextField txtPrice,
            final Formatter formatter, final TextField txtTax, final TextField txtDiscount, final Label lblMrpPrice,
            final Label lblAvailable, final ReturnValue retVal, final TextField txtSize, final Label lblPurchasePrice,
            final int finalProductId, final Label lblItemName, final TextField txtQuantity,
            final TextField txtBonusQty, final Label lblTotal, final Label lblAvgPurchasePrice,
            final Label lblComment, final ObservableValue observable, final Boolean oldValue, final Boolean showing) {
        if ((showing) && (ref.batchNoAutoList == null)) {
            ref.batchNoAutoList = new JFXAutoCompletePopup<>();
            sql.setAutoList1(txtBatchNo, list, ref.batchNoAutoList, () -> {
                String text = txtBatchNo.getText();
                // Keep only the batch number in front of the separator
                String[] textParts = text.split("\u02d1");
                txtBatchNo.setText(textParts[0]);
                if (!txtBatchNo.getText().isEmpty()) {
                    try (Connection con1 = dbCon.getConnection()) {
                        // Equality with the stored batch means the user went back to the original
                        // choice.
                        if (txtBatchNo.getText().equals(batchNo.get())) {
                            ResultSet rs3 = dbCon.csExecuteQuery(con1, "SELECT batch_no, qty, price, tax, "
                                    + "discount, mrp FROM tbl_item_wise_return_detail WHERE return_id = '"
                                    + editInvoiceId + "' AND product_id = '" + productId + "' "
                                    + "AND batch_no = " + sql.getPString((String) batchNo.get()));
                            while (rs3.next()) {
                                txtBatchNo.setText(rs3.getString("batch_no"));
                                txtPrice.setText(formatter.getAmtVal(rs3.getDouble("price")).toPlainString());
                                if (rs3.getString("tax") != null) {
                                    txtTax.setText(formatter.getAmtVal(rs3.getDouble("tax")).toPlainString());
                                }
                                if (rs3.getString("discount") != null) {
                                    txtDiscount.setText(formatter.getAmtVal(rs3.getDouble("discount")).toPlainString());
                                }
                                lblMrpPrice.setText(formatter.getAmtVal(rs3.getDouble("mrp")).toPlainString());
                            }
                            // Available quantity of the original batch; zero or below shows 0.
                            try (Connection con2 = dbCon.getConnection()) {
                                ResultSet rs4 = dbCon.csExecuteQuery(con2,
                                        "SELECT SUM(quantity) AS qty FROM tbl_stock as s "
                                        + "WHERE product_id = '" + productId + "' "
                                        + "AND batch_no = " + sql.getPString((String) batchNo.get()));
                                while (rs4.next()) {
                                    if (rs4.getDouble("qty") > 0.00) {
                                        lblAvailable.setText(formatter.getQtyVal(rs4.getDouble("qty") / retVal.getValueDouble(txtSize)).toPlainString());
                                    } else {
                                        lblAvailable.setText("0");
                                    }
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                        } else {
                            try (Connection con2 = dbCon.getConnection()) {
                                ResultSet rs3 = dbCon.csExecuteQuery(con2, "SELECT p.purchase_price FROM tbl_price_list as p "
                                        + "WHERE p.p_id = '" + productId + "' and p.batch_no = "
                                        + sql.getPString(txtBatchNo));
                                if (rs3.next()) {
                                    lblPurchasePrice.setText(formatter.getAmtVal(rs3.getDouble("purchase_price") * retVal.getValueDouble(txtSize)).toPlainString());
                                } else {
                                    try (Connection con3 = dbCon.getConnection()) {
                                        ResultSet rs5 = dbCon.csExecuteQuery(con3,
                                                "SELECT pur_price FROM tbl_stock AS s "
                                                + "WHERE product_id = '" + productId + "' "
                                                + "AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') "
                                                + "AND pur_price IS NOT Null "
                                                + "ORDER BY Date DESC, ID DESC LIMIT 1");
                                        if (rs5.next()) {
                                            lblPurchasePrice.setText(formatter.getAmtVal(rs5.getDouble("pur_price") * retVal.getValueDouble(txtSize)).toPlainString());
                                        }
                                    }
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                            calcBatchWiseProduct(finalProductId, lblItemName, txtBatchNo, lblAvailable, txtQuantity,
                                    txtBonusQty, txtPrice, lblTotal, lblAvgPurchasePrice,
                                    txtSize, lblComment, lblMrpPrice);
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
     * Edit-row counterpart of onDiscountInRsChanged: the same total with an amount discount, and
     * the percent field locked while an amount is present.
     */
    private static void recalcRowTotal(final TextField txtDiscountInRs, final TextField txtDiscount,
            final ReturnValue retVal,
            final TextField txtQuantity, final TextField txtPrice, final String rowSaleType, final Label lblMrpPrice,
            final TextField txtTax,
            final Label lblTotal, final Formatter formatter, final ObservableValue observable, final String oldValue,
            final String newValue) {
        if (txtDiscountInRs.getText().isEmpty()) {
            txtDiscount.setDisable(false);
            double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
            double result;
            if ("3rd Schedule Goods".equals(rowSaleType)) {
                result = (retVal.getValueDouble(txtQuantity)) * (retVal.getValueDouble(lblMrpPrice)
                        - (retVal.getValueDouble(lblMrpPrice) / (1 + retVal.getValueDouble(txtTax) / 100)));
            } else {
                result = totalPrice * retVal.getValueDouble(txtTax) / 100;
            }
            double afterTax = totalPrice + result;
            lblTotal.setText(formatter.getAmtVal(afterTax).toPlainString());
        } else {
            txtDiscount.setDisable(true);
            double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
            double result = 0;
            if ("3rd Schedule Goods".equals(rowSaleType)) {
                result = (retVal.getValueDouble(txtQuantity)) * (retVal.getValueDouble(lblMrpPrice)
                        - (retVal.getValueDouble(lblMrpPrice) / (1 + retVal.getValueDouble(txtTax) / 100)));
            } else {
                result = totalPrice * retVal.getValueDouble(txtTax) / 100;
            }
            double afterTax = totalPrice + result;
            double afterDiscount = retVal.getValueDouble(txtDiscountInRs);
            lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
        }
    }

    /**
     * Edit-row counterpart of onDiscountChanged: percent discount on the taxed value, above 100
     * refused and cleared.
     */
    private void discountChanged(ReturnValue retVal, TextField txtDiscount, TextField txtDiscountInRs, TextField txtQuantity, TextField txtPrice,
                                 String rowSaleType, Label lblMrpPrice, TextField txtTax, Label lblTotal, Formatter formatter,
                                 ObservableValue observable, String oldValue, String newValue
    ) {
        if (retVal.getValueDouble(txtDiscount) > 100) {
            alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("discount_not_grater_than_hundred"));
            txtDiscount.clear();
        } else {
            if (txtDiscount.getText().isEmpty()) {
                txtDiscountInRs.setDisable(false);
                double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
                double result;
                if ("3rd Schedule Goods".equals(rowSaleType)) {
                    result = retVal.getValueDouble(txtQuantity) * ((retVal.getValueDouble(lblMrpPrice)) - (retVal.getValueDouble(lblMrpPrice)) / (1 + (retVal.getValueDouble(txtTax) / 100)));
                } else {
                    result = (totalPrice * retVal.getValueDouble(txtTax) / 100);
                }
                double afterTax = totalPrice + result;
                lblTotal.setText(formatter.getAmtVal(afterTax).toPlainString());
            } else {
                txtDiscountInRs.setDisable(true);
                double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
                double result;
                if ("3rd Schedule Goods".equals(rowSaleType)) {
                    result = retVal.getValueDouble(txtQuantity) * ((retVal.getValueDouble(lblMrpPrice)) - (retVal.getValueDouble(lblMrpPrice)) / (1 + (retVal.getValueDouble(txtTax) / 100)));
                } else {
                    result = (totalPrice * retVal.getValueDouble(txtTax) / 100);
                }
                double afterTax = totalPrice + result;
                double afterDiscount = (afterTax * retVal.getValueDouble(txtDiscount) / 100);
                lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
            }
        }
    }

    /**
     * Edit-row counterpart of onTaxChanged: tax above 100 refused, else tax in Rs and total
     * recomputed.
     */
    private void taxChanged(ReturnValue retVal, TextField txtTax, TextField txtQuantity, TextField txtPrice, String rowSaleType,
                            Label lblMrpPrice, TextField txtDiscountInRs, TextField txtDiscount, TextField txtTaxInRs,
                            Formatter formatter, Label lblTotal, ObservableValue observable, String oldValue, String newValue
    ) {
        if (retVal.getValueDouble(txtTax) > 100) {
            alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("tax_not_grater_than_hundred"));
            txtTax.clear();
        } else {
            double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
            double result;
            if ("3rd Schedule Goods".equals(rowSaleType)) {
                result = retVal.getValueDouble(txtQuantity) * ((retVal.getValueDouble(lblMrpPrice)) - (retVal.getValueDouble(lblMrpPrice)) / (1 + (retVal.getValueDouble(txtTax) / 100)));
            } else {
                result = (totalPrice * retVal.getValueDouble(txtTax) / 100);
            }
            double afterTax = totalPrice + result;
            double afterDiscount;
            if (txtDiscountInRs.getText().isEmpty()) {
                afterDiscount = (afterTax * retVal.getValueDouble(txtDiscount) / 100);
            } else {
                afterDiscount = retVal.getValueDouble(txtDiscountInRs);
            }
            txtTaxInRs.setText(formatter.getAmtVal(result).toPlainString());
            lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
        }
    }

    /**
     * Edit-row quantity listener with the same formula as onQuantityChanged.
     */
    private static void updateRowTotalOnQuantityChange(ReturnValue retVal, TextField txtQuantity, TextField txtPrice, String rowSaleType,
                                          Label lblMrpPrice, TextField txtTax, TextField txtDiscountInRs, TextField txtDiscount,
                                          TextField txtTaxInRs, Formatter formatter, Label lblTotal, ObservableValue observable,
                                          String oldValue, String newValue
    ) {
        double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
        double result;
        if ("3rd Schedule Goods".equals(rowSaleType)) {
            result = retVal.getValueDouble(txtQuantity) * ((retVal.getValueDouble(lblMrpPrice)) - (retVal.getValueDouble(lblMrpPrice)) / (1 + (retVal.getValueDouble(txtTax) / 100)));
        } else {
            result = (totalPrice * retVal.getValueDouble(txtTax) / 100);
        }
        double afterTax = totalPrice + result;
        double afterDiscount;
        if (txtDiscountInRs.getText().isEmpty()) {
            afterDiscount = (afterTax * retVal.getValueDouble(txtDiscount) / 100);
        } else {
            afterDiscount = retVal.getValueDouble(txtDiscountInRs);
        }
        txtTaxInRs.setText(formatter.getAmtVal(result).toPlainString());
        lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
    }

    /**
     * This has the same calculation as updateRowTotalOnQuantityChange. Keep the three variants identical when
     * changing the formula.
     */
    private static void updateRowTotalOnPriceChange(ReturnValue retVal, TextField txtQuantity, TextField txtPrice,
                                          String rowSaleType, Label lblMrpPrice, TextField txtTax, TextField txtDiscountInRs,
                                          TextField txtDiscount, TextField txtTaxInRs, Formatter formatter, Label lblTotal,
                                          ObservableValue observable, String oldValue, String newValue
    ) {
        double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
        double result;
        if ("3rd Schedule Goods".equals(rowSaleType)) {
            result = retVal.getValueDouble(txtQuantity) * ((retVal.getValueDouble(lblMrpPrice)) - (retVal.getValueDouble(lblMrpPrice)) / (1 + (retVal.getValueDouble(txtTax) / 100)));
        } else {
            result = (totalPrice * retVal.getValueDouble(txtTax) / 100);
        }
        double afterTax = totalPrice + result;
        double afterDiscount;
        if (txtDiscountInRs.getText().isEmpty()) {
            afterDiscount = (afterTax * retVal.getValueDouble(txtDiscount) / 100);
        } else {
            afterDiscount = retVal.getValueDouble(txtDiscountInRs);
        }
        txtTaxInRs.setText(formatter.getAmtVal(result).toPlainString());
        lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
    }

    /**
     * This has the same calculation as updateRowTotalOnQuantityChange and updateRowTotalOnPriceChange.
     */
    private static void updateRowTotalOnMrpChange(ReturnValue retVal, TextField txtQuantity, TextField txtPrice,
                                            String rowSaleType, Label lblMrpPrice, TextField txtTax, TextField txtDiscountInRs,
                                            TextField txtDiscount, TextField txtTaxInRs, Formatter formatter, Label lblTotal,
                                            ObservableValue observable, String oldValue, String newValue
    ) {
        double totalPrice = retVal.getValueDouble(txtQuantity) * retVal.getValueDouble(txtPrice);
        double result;
        if ("3rd Schedule Goods".equals(rowSaleType)) {
            result = retVal.getValueDouble(txtQuantity) * ((retVal.getValueDouble(lblMrpPrice)) - (retVal.getValueDouble(lblMrpPrice)) / (1 + (retVal.getValueDouble(txtTax) / 100)));
        } else {
            result = (totalPrice * retVal.getValueDouble(txtTax) / 100);
        }
        double afterTax = totalPrice + result;
        double afterDiscount;
        if (txtDiscountInRs.getText().isEmpty()) {
            afterDiscount = (afterTax * retVal.getValueDouble(txtDiscount) / 100);
        } else {
            afterDiscount = retVal.getValueDouble(txtDiscountInRs);
        }
        txtTaxInRs.setText(formatter.getAmtVal(result).toPlainString());
        lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
    }

    /**
     * Re-sums row totals into total and after-charges for edit rows; the last pass holds the full
     * sum.
     */
    private void updateInvoiceTotals(ReturnValue retVal, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {

        double totalAmount = 0;
        ObservableList<ItemWiseReturnModel> selectedItems = tblInvoice.getSelectionModel().getTableView().getItems();
        for (ItemWiseReturnModel model : selectedItems) {
            totalAmount += retVal.getValueDouble(model.getClmTotal());
            txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmount).toPlainString());
            txtAfterCharges.setText(formatter.getValWithoutDecimal(totalAmount + retVal.getValueDouble(txtCharges)).toPlainString());
        }
    }

    /**
     * Edit-row unit listener: for the base unit it prefers a packing above 1 stored on this return
     * for the product, else the product size; other units lock size at 1.
     */
    private void fillSizeFromUom(SQL sql, ComboBox cbxUom, int productId, TextField txtSize, ObservableValue observable, String oldValue, String newValue) {
        /*set size*/
        try (Connection con = dbCon.getConnection()) {
            int uomId = uomIdByName(con, (String) cbxUom.getSelectionModel().getSelectedItem());
            ResultSet productRs = dbCon.csExecuteQuery(con, "SELECT size FROM tbl_product WHERE uom = " + uomId + " and id = " + productId);
            if (productRs.next()) {
                txtSize.setEditable(true);
                ResultSet returnRs = dbCon.csExecuteQuery(con, "SELECT packing FROM tbl_item_wise_return_detail WHERE return_id = " + editInvoiceId + " and product_id = " + productId + " and packing > 1");
                if (returnRs.next()) {
                    txtSize.setText(returnRs.getString("packing"));
                } else {
                    txtSize.setText(productRs.getString("size"));
                }
            } else {
                txtSize.setEditable(false);
                txtSize.setText("1");
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Unit id by exact name, 0 when none; statement and result set close with their try blocks.
     */
    private int uomIdByName(Connection con, String categoryName) throws SQLException {
        try (PreparedStatement ps = con.prepareStatement("SELECT id FROM tbl_uom WHERE category_name = ?")) {
            ps.setString(1, categoryName);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getInt("id") : 0;
            }
        }
    }

    /**
     * Binds product id and batch text to the two placeholders of query; the statement stays open
     * and is closed with the caller's connection.
     */
    private ResultSet queryByProductAndBatch(Connection con, String query, int productId, TextField txtBatchNo) throws SQLException {
        PreparedStatement ps = con.prepareStatement(query);
        ps.setInt(1, productId);
        ps.setString(2, txtBatchNo.getText());
        return ps.executeQuery();
    }

    /**
     * Edit-row size listener with the same rules as onSizeChanged, except that the average
     * purchase price is left as stored.
     */
    private void fillRowPricesFromStock(ReturnValue retVal, TextField txtSize, int productId, SQL sql, TextField txtBatchNo, Label lblAvailable,
                                        Formatter formatter, Label lblPurchasePrice, TextField txtPrice, Label lblComment, Label lblMrpPrice,
                                        ObservableValue observable, String oldValue, String newValue
    ) {
        if (retVal.getValueDouble(txtSize) < 1) {
            txtSize.setText("1");
        } else {
            if (retVal.getValueDouble(txtSize) == 1.00) {
                try (Connection con = dbCon.getConnection()) {
                    // get stock
                    ResultSet stockRs = queryByProductAndBatch(con, "SELECT SUM(quantity) as qty FROM tbl_stock WHERE product_id = ? and batch_no = ?", productId, txtBatchNo);
                    if (stockRs.next()) {
                        lblAvailable.setText(formatter.getQtyVal(stockRs.getDouble("qty")).toPlainString());
                    }

                    // get price list
                    ResultSet priceRs = queryByProductAndBatch(con, "SELECT purchase_price, sales_price, whole_sale_price, comment, mrp FROM tbl_price_list WHERE p_id = ? AND batch_no = ?", productId, txtBatchNo);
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

                        ResultSet priceListRs = dbCon.csExecuteQuery(con, "SELECT pl.sales_price, pl.whole_sale_price, pl.comment, pl.purchase_price, pl.mrp FROM tbl_stock AS s " +
                                "LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id WHERE product_id = '" + productId + "' " +
                                "AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') " +
                                "ORDER BY date DESC, id DESC LIMIT 1");
                        if (priceListRs.next()) {
                            lblPurchasePrice.setText(formatter.getAmtVal(priceListRs.getDouble("purchase_price")).toPlainString());
                            if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("retail"))) {
                                txtPrice.setText(formatter.getAmtVal(priceListRs.getDouble("sales_price")).toPlainString());
                            } else if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("comment"))) {
                                txtPrice.setText(formatter.getAmtVal(priceListRs.getDouble("comment")).toPlainString());
                            } else {
                                txtPrice.setText(formatter.getAmtVal(priceListRs.getDouble("whole_sale_price")).toPlainString());
                            }
                            lblComment.setText(formatter.getAmtVal(priceListRs.getDouble("comment")).toPlainString());
                            lblMrpPrice.setText(formatter.getAmtVal(priceListRs.getDouble("mrp")).toPlainString());
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                try (Connection con = dbCon.getConnection()) {
                    // get stock
                    ResultSet stockRs = queryByProductAndBatch(con, "SELECT SUM(quantity) as qty FROM tbl_stock WHERE product_id = ? and batch_no = ?", productId, txtBatchNo);
                    if (stockRs.next()) {
                        lblAvailable.setText(formatter.getQtyVal(stockRs.getDouble("qty") / retVal.getValueDouble(txtSize)).toPlainString());
                    }

                    // get price list
                    ResultSet priceRs = queryByProductAndBatch(con, "SELECT purchase_price, sales_price, whole_sale_price, comment, mrp FROM tbl_price_list WHERE p_id = ? AND batch_no = ?", productId, txtBatchNo);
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
                        lblMrpPrice.setText(formatter.getAmtVal(priceRs.getDouble("mrp") * retVal.getValueDouble(txtSize)).toPlainString());
                    } else {

                        ResultSet priceListRs = dbCon.csExecuteQuery(con, "SELECT pl.sales_price, pl.whole_sale_price, pl.comment, pl.mrp, pl.purchase_price FROM tbl_stock AS s " +
                                "LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id WHERE product_id = '" + productId + "' " +
                                "AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') " +
                                "ORDER BY Date DESC, ID DESC LIMIT 1");
                        if (priceListRs.next()) {
                            lblPurchasePrice.setText(formatter.getAmtVal(priceListRs.getDouble("purchase_price") * retVal.getValueDouble(txtSize)).toPlainString());
                            if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("retail"))) {
                                txtPrice.setText(formatter.getAmtVal(priceListRs.getDouble("sales_price") * retVal.getValueDouble(txtSize)).toPlainString());
                            } else if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("comment"))) {
                                txtPrice.setText(formatter.getAmtVal(priceListRs.getDouble("comment") * retVal.getValueDouble(txtSize)).toPlainString());
                            } else {
                                txtPrice.setText(formatter.getAmtVal(priceListRs.getDouble("whole_sale_price") * retVal.getValueDouble(txtSize)).toPlainString());
                            }
                            lblComment.setText(formatter.getAmtVal(priceListRs.getDouble("comment") * retVal.getValueDouble(txtSize)).toPlainString());
                            lblMrpPrice.setText(formatter.getAmtVal(priceListRs.getDouble("mrp") * retVal.getValueDouble(txtSize)).toPlainString());
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * Drops the customer popup once the field stops showing; customerAutoFill builds a new one.
     */
    private void clearCustomerAutoListOnHide(ObservableValue observable, Boolean oldValue, Boolean showing) {
        if (!showing) {
            customerAutoList = null;
        }
    }

    /**
     * Drops the description popup once the field stops showing.
     */
    private void clearDescriptionAutoListOnHide(ObservableValue observable, Boolean oldValue, Boolean showing) {
        if (!showing) {
            descriptionAutoList = null;
        }
    }

    /**
     * Drops the salesman popup once the field stops showing.
     */
    private void clearSalesManAutoListOnHide(ObservableValue observable, Boolean oldValue, Boolean showing) {
        if (!showing) {
            salesManAutoList = null;
        }
    }

    /**
     * Drops the barcode popup once the field stops showing.
     */
    private void clearBarcodeAutoListOnHide(ObservableValue observable, Boolean oldValue, Boolean showing) {
        if (!showing) {
            barcodeAutoList = null;
        }
    }

    private void clearBankAutoListOnHide(ObservableValue observable, Boolean oldValue, Boolean showing) {
        if (!showing) {
            bankAutoList = null;
        }
    }

    private static Boolean isNotSelectable(TableView param) {
        return false;
    }

}
