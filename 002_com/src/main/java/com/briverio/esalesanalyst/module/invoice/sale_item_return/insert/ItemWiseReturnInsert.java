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

/**
 * Entry form for item-wise sale returns.
 */
public class ItemWiseReturnInsert {

    /**
     * Root node returned by getView(); it holds the form and, on top of it, the hidden overlay
     * pane.
     */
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
    // barcode field
    private JFXTextField txtBarcode;
    private JFXTextField txtCustomerName;
    private JFXTextField txtCustomerCurrentBal;
    private JFXButton btnAddCustomer;

    private TableView<ItemWiseReturnModel> tblInvoice;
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
    private JFXButton btnSaveAndPrint;
    private JFXButton btnSave;
    private JFXButton btnDiscard;

    public StackPane root;
    public Pane paneEdit;

    private int invoiceId;

    public boolean isEdit;
    public int editInvoiceId;


    private boolean isAvgPurPrice;

    /**
     * Parallel arrays: index i of each refers to the same return line, so they must be filled and
     * read together.
     */
    int productIdArray[] = null;
    double productQtyArray[] = null;
    double productBonusQtyArray[] = null;

    String productSizeArray[] = null;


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

    private String paymentMethod = "";
    /**
     * Shared holder for an amount value; it starts at 0.0 so a read before any update never sees
     * null.
     */
    public AtomicReference<Double> amount;

    private boolean fbrIntegrationStatus;

    /**
     * Builds every helper from the same model before initUI runs, because initUI and load() use
     * them straight away.
     */
    public ItemWiseReturnInsert(Model model) {
        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new DbConnection(model);
        xmlSettingManager = new XMLSettingManager(model);
        fbrInvoiceHandler = new FBRInvoiceHandler(model);

        amount = new AtomicReference<>(0.0);
        view = new StackPane();
        initUI(view);
    }

    public StackPane getView() {
        return view;
    }

    /**
     * Builds the whole form, applies invoice permissions, then calls load(); all controls must
     * exist before load() runs.
     */
    private void initUI(StackPane view) {
        view.getStyleClass().add("form-root");
        model.setShowDiscardAlert(true);

        pane = new Pane();
        // Overlay pane added above the form in the root StackPane; it stays hidden until something
        // shows it.
        pane.setVisible(false);
        pane.getStyleClass().add("back-pane");

        VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("full-insert-form");

        HBox hbxHeader = new HBox();
        // The inline style sets this header's colour and is applied on top of the hbxHeader style
        // class.
        hbxHeader.setStyle("-fx-background-color: red;");
        hbxHeader.getStyleClass().add("hbxHeader");

        lblHeader = new Label(hTrans.trans("item_wise_return"));
        lblHeader.setStyle("-fx-text-fill: white;");
        lblHeader.getStyleClass().add("lblHeader");

        HBox hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);

        cboSearchByType = new JFXComboBox<>();
        // Options are translated strings, so any code that compares the selected value must
        // compare against the same hTrans.trans keys.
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
        // Min and max are both 200, so the 400 pref width is clamped and the picker stays at 200.
        dpkDate.setMaxWidth(200);
        dpkDate.setMinWidth(200);
        HBox.setHgrow(dpkDate, Priority.ALWAYS);

        cboInvoiceOn = new JFXComboBox<>();
        cboInvoiceOn.setPromptText(hTrans.trans("a_invoice_on"));
        cboInvoiceOn.getItems().addAll(hTrans.trans("cash"), hTrans.trans("bank"));
        // The default must match an item text exactly, so it uses the same translated "cash"
        // string as the list.
        cboInvoiceOn.setValue(hTrans.trans("cash"));
        HBox.setHgrow(cboInvoiceOn, Priority.ALWAYS);

        cboInvoiceType = new JFXComboBox<>();
        cboInvoiceType.setPromptText(hTrans.trans("invoice_type") + " (F9)");
        // The value is set before the items are added; it only shows correctly because the text
        // equals the "retail" item.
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
        // Binding managed to visible makes the hidden bank row take no layout space; it stays
        // hidden until bank details are needed.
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
        // Read-only display of the customer's balance, also left out of tab traversal so keyboard
        // entry skips it.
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
        // The menu button lets users hide columns, and TableSettingsManager saves that choice
        // under the "tblInvoice" key.
        tblInvoice.setTableMenuButtonVisible(true);
        // sorting of invoice rows is disabled
        tblInvoice.setSortPolicy(param -> false);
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

        TableSettingsManager settings = new TableSettingsManager(model);
        // The list order sets the default column order. Renaming the "tblInvoice" key drops
        // settings already saved under the old key.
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

        // This field is created but not added to any layout row here.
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
        // The prompt text comes from settings instead of a translation key.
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

        // On Android the content is rebuilt on each orientation change, so each callback clears
        // the children first to avoid duplicate rows.
        if (Setting.ANDROID_RUN()) {

            PlatformSpecific.runOnOrientationChanged(() -> {
                vbxContentMain.getChildren().clear();
                HBox hBoxSave = new HBox();
                hBoxSave.getStyleClass().add("hbxRight");
                hBoxSave.getChildren().addAll(cbxPrintNote, btnSave, btnSaveAndPrint, btnDiscard);
                vbxContentMain.getChildren().addAll(hbxInvoiceType, hbxBankDetails, hbxDescriptionSalesman,
                        hbxBarcodeCustomerDetail, tblInvoice, hbxCharges, hbxBalance, hBoxSave);
            }, () -> {
                vbxContentMain.getChildren().clear();
                HBox hbxsaveDiscord = new HBox();
                hbxsaveDiscord.setAlignment(Pos.BASELINE_RIGHT);
                hbxsaveDiscord.setSpacing(5);
                hbxsaveDiscord.getChildren().addAll(btnSave, btnSaveAndPrint, btnDiscard);
                // hbxBtnSaveDiscard is never cleared here, so every run of this callback adds
                // cbxPrintNote and the button row to it again.
                hbxBtnSaveDiscard.getChildren().addAll(cbxPrintNote, hbxsaveDiscord);
                vbxContentMain.getChildren().addAll(hbxInvoiceType, hbxBankDetails, hbxDescriptionSalesman,
                        hbxBarcodeCustomerDetail, tblInvoice, hbxCharges, hbxBalance, hbxBtnSaveDiscard);
            });
        } else {

            // On desktop the layout is built once, with the save controls in a single
            // right-aligned row.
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
        // Permissions are applied after the full tree is built so they can act on every control
        // inside vbxMain.
        hView.getUserPermissionsInvoice(view, vbxMain, 3);
        load();
    }

    /**
     * Rebuilds the bank suggestion popup from the database and adds a check that clears a bank
     * name which matches no listed bank.
     */
    private void bankAutoFill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();

        // Clears the suggestions of any earlier popup before a new one replaces it, so a reload
        // does not keep stale entries.
        if (bankAutoList != null) {
            bankAutoList.getSuggestions().clear();
            bankAutoList = null;
        }

        bankAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<AnchorPane> list = new ArrayList<>();
            // The join means only banks with at least one statement row are listed. Each total is
            // payments in minus payments out, e.g. 5000 in and 1200 out gives 3800.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT bank_name, SUM(payment_in) - SUM(payment_out) AS total "
                    + "FROM tbl_bank AS b INNER JOIN tbl_bank_statement AS bs ON bs.bank_name = b.id GROUP BY bank_name");
            while (rs.next()) {
                Text lblProduct = new Text(rs.getString("bank_name"));
                Text lblQty = new Text("[Bal " + formatter.getQtyVal(rs.getDouble("total")).toPlainString() + "]");
                // Each suggestion is an AnchorPane whose first child is the bank-name Text; the
                // check below depends on that child order.
                list.add(sql.getListItem(lblProduct, lblQty));
            }

            sql.setAutoList1(txtBank, list, bankAutoList, null, null);

            // once the field is no longer showing, clear a bank name that matches no listed bank
            TreeShowing.treeShowing(txtBank).addListener((ChangeListener<? super Boolean>) (observable, oldValue, showing) -> {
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
            // On a query failure the error is only logged; the new popup stays empty and no
            // validation listener is added.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

}
