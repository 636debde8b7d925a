package com.briverio.esalesanalyst.module.setting;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXPasswordField;
import com.briverio.esalesanalyst.custom.controls.JFXTextArea;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.helper.InputRestrict;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * This builds the settings screen as cards, each pairing its inputs with a save button, split into
 * a left and a right column.
 */
public class Setting {

    private JFXComboBox<String> cbxSelectLanguage;
    private JFXButton btnSaveLanguage;

    private JFXTextArea txtInvoiceNote;
    private JFXCheckBox chkSetAsDefault;
    private JFXButton btnSaveInvoiceNote;

    private JFXTextArea txtReceiptInvoiceNote;
    private JFXButton btnSaveReceiptInvoiceNote;

    private JFXComboBox<String> cbxReportSetting;
    private JFXComboBox<String> cbxA4InvoicePaperSize;
    private JFXComboBox<String> memorizedInvoiceHeader;
    private JFXTextField txtTableContentFontSize;
    private JFXCheckBox chkIsShowBonusQty;
    private JFXCheckBox chkIsShowUom;
    private JFXCheckBox chkIsShowTax;
    private JFXCheckBox chkIsShowBatchNo;
    private JFXCheckBox chkIsShowExpiry;
    private JFXComboBox<String> cbkIsShowDiscount;
    private JFXCheckBox chkIsInvoiceDiscount;
    private JFXCheckBox chkIsInvoiceCharges;
    private JFXCheckBox chkIsInvoiceTax;
    private JFXCheckBox chkIsInvoicePreviousBalance;
    private JFXButton btnSaveReportSetting;

    private JFXComboBox<String> cbxSearchCriteriaSetting;
    private JFXButton btnSaveSearchCriteriaSetting;

    private JFXComboBox<String> cbxSearchingMethodSetting;
    private JFXButton btnSaveSearchingMethodSetting;

    private JFXComboBox<String> cbxReceiptReportPrinterSetting;
    private JFXComboBox<String> cbxBarcodeLabelsPrinterSetting;
    private JFXTextField txtPrintCopies;
    private JFXComboBox<String> cbxInvTaxAsSetting;
    private JFXButton btnSaveReportsDefaultPrinterSetting;

    private JFXComboBox<String> cbkIsShowDiscountReceipt;
    private JFXCheckBox chkIsInvoiceDiscountReceipt;
    private JFXCheckBox chkIsInvoiceChargesReceipt;
    private JFXCheckBox chkIsInvoiceTaxReceipt;
    private JFXCheckBox chkIsInvoicePreviousBalanceReceipt;
    private JFXButton btnSaveReceiptReportSetting;

    private JFXTextField txtWidth;
    private JFXTextField txtMarginTop;
    private JFXTextField txtMarginBottom;
    private JFXTextField txtMarginLeft;
    private JFXTextField txtMarginRight;

    private ImageView imgSignatureForInvoice;
    private JFXButton btnChooseSignatureForInvoice;
    private JFXButton btnClearSignatureForInvoice;
    private JFXComboBox<String> cbxFBRIntegration;
    private JFXComboBox<String> cbxFBRIntegrationFor;
    private JFXComboBox<String> cbxFBREnvironment;
    private JFXTextField txtFBRScenarioId;
    private JFXTextField txtFBRPOSId;
    private JFXTextField txtFBRTokenPos;
    private JFXTextField txtFBRTokenDigital;
    private JFXCheckBox chkShowPctCode;
    private JFXButton btnSaveFBRSetting;

    private VBox vbxShowChart;
    private JFXComboBox<String> cbxSelectChart;
    private JFXButton btnSaveChart;

    private JFXPasswordField txtCurrentPassword;
    private JFXPasswordField txtConfirmPassword;
    private JFXButton btnSavePassword;

    private JFXTextField txtTax;
    private JFXButton btnSaveTax;
    private JFXComboBox<String> cbxDecimalPoint;
    private JFXButton btnSaveDecimalPoint;

    private JFXComboBox<String> cboProductExpiryAlert;
    private JFXButton btnSaveProductExpiryAlert;

    private JFXTextField txtOverduePayment;
    private JFXButton btnSaveOverduePayment;

    private JFXComboBox<String> cboAccountReceivableReportSetting;
    private JFXButton btnSaveAccountReceivableReportSetting;

    private JFXComboBox<String> cbxSaleManSetting;
    private JFXButton btnSaveSaleManSetting;

    private JFXComboBox<String> cbxSaleInvoiceSetting;
    private JFXButton btnSaveSaleInvoiceSetting;

    private JFXComboBox<String> cbxPurPriceInInvSetting;
    private JFXButton btnSavePurPriceInInvSetting;

    private JFXComboBox<String> cbxPurPriceChangeAfterEditSetting;
    private JFXButton btnSavePurPriceUpdateSetting;

    private JFXComboBox<String> cbxUomSetting;
    private JFXComboBox<String> cbxDefaultBillingUom;
    private JFXButton btnSaveUomSetting;

    private ImageView imgBusinessLogo;
    private JFXButton btnChooseLogo;
    private JFXButton btnClearBusinessLogo;
    private JFXCheckBox chkIsShowLogoInReceiptReports;
    private JFXCheckBox chkIsShowLogoInInvoiceReports;
    private JFXButton btnSaveBusinessLogoSetting;

    /**
     * This builds the whole settings tree under root and applies platform-specific placement. It
     * then applies permissions and loads the current values. It must run once, before anything
     * reads the fields.
     */
    private void initUI(StackPane root) {
        root.getStyleClass().add("form-root");

        VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("view-form");

        //Header
        HBox hbxHeader = new HBox();
        hbxHeader.getStyleClass().add("header");

        Label lblHeader = new Label();
        // The header text and every prompt come from translation keys, so labels follow the active
        // language.
        lblHeader.setText(hTrans.trans("settings"));

        hbxHeader.getChildren().add(lblHeader);
        //header

        //Body
        Pane vbxComponents;
        // Desktop places the left and right columns side by side in an HBox. Every other platform
        // stacks them in a VBox, so the right column ends up below the left one.
        if (com.briverio.esalesanalyst.setting.Setting.DESKTOP_RUN())
            vbxComponents = new HBox();
        else
            vbxComponents = new VBox();
        vbxComponents.getStyleClass().add("sub-content");

        //Left
        VBox vbxLeft = new VBox();
        vbxLeft.getStyleClass().add("sub-content");

        //Set Language Setting
        btnSaveLanguage = new JFXButton();

        cbxSelectLanguage = new JFXComboBox<>();
        cbxSelectLanguage.setPromptText(hTrans.trans("select_language_name"));
        // Items are translated strings. Any code that matches the selected value depends on the
        // active language, so the order of these entries is the reliable key.
        cbxSelectLanguage.getItems().addAll(
                hTrans.trans("english"),
                hTrans.trans("urdu")
        );

        VBox vbxLanguage = card(hTrans.trans("language_settings"), btnSaveLanguage, cbxSelectLanguage);

        //Make All Invoice Note Default Setting
        txtInvoiceNote = new JFXTextArea();
        txtInvoiceNote.setPromptText(hTrans.trans("a_note_invoice"));
        txtInvoiceNote.setMinHeight(100);

        chkSetAsDefault = new JFXCheckBox();
        chkSetAsDefault.setText(hTrans.trans("set_as_default"));

        btnSaveInvoiceNote = new JFXButton();
        // The array form of card takes two groups of nodes: the checkbox goes in the first group
        // and the text area in the second.
        VBox vbxMainInvoiceNote = card(hTrans.trans("disclaimer_warranty_invoice"), btnSaveInvoiceNote,
                new Node[]{chkSetAsDefault}, new Node[]{txtInvoiceNote});

        //Make Invoice Receipt Note Default Setting
        txtReceiptInvoiceNote = new JFXTextArea();
        txtReceiptInvoiceNote.setPromptText(hTrans.trans("a_note_receipt"));
        txtReceiptInvoiceNote.setMinHeight(100);

        btnSaveReceiptInvoiceNote = new JFXButton();
        VBox vbxMainInvoiceReceiptNote = card(hTrans.trans("disclaimer_warranty_receipt"), btnSaveReceiptInvoiceNote, txtReceiptInvoiceNote);

        //Desktop A4 Invoice Report Setting
        cbxReportSetting = new JFXComboBox<>();
        cbxReportSetting.setPromptText(hTrans.trans("select_invoice_report"));
        // The first entry is the A4 layout and the second the receipt layout. Keep this order in
        // step with whatever reads the selection index.
        cbxReportSetting.getItems().addAll(
                hTrans.trans("a4_invoice"),
                hTrans.trans("receipt_invoice")
        );

        cbxA4InvoicePaperSize = new JFXComboBox<>();
        cbxA4InvoicePaperSize.setPromptText(hTrans.trans("select_a4_paper_size"));
        cbxA4InvoicePaperSize.getItems().addAll(
                hTrans.trans("a4"),
                hTrans.trans("a5"),
                hTrans.trans("legal"),
                hTrans.trans("double_postcard")
        );

        memorizedInvoiceHeader = new JFXComboBox<>();
        memorizedInvoiceHeader.setPromptText(hTrans.trans("memorized_invoice_header"));
        memorizedInvoiceHeader.getItems().addAll(
                hTrans.trans("with_business_header"),
                hTrans.trans("without_business_header")
        );

        txtTableContentFontSize = new JFXTextField();
        txtTableContentFontSize.setPromptText(hTrans.trans("table_content_font_size"));

        // ITEM WISE
        Label lblItemWiseSetting = new Label();
        lblItemWiseSetting.setText(hTrans.trans("item_wise_setting"));
        lblItemWiseSetting.setStyle("-fx-font-weight: bold;");
        // The unbounded max width lets the label span the card, so the left alignment applies
        // across the full width.
        lblItemWiseSetting.setMaxWidth(Double.MAX_VALUE);
        lblItemWiseSetting.setAlignment(Pos.CENTER_LEFT);

        HBox hbxItemWiseSettings = new HBox();
        hbxItemWiseSettings.setSpacing(10);
        hbxItemWiseSettings.setAlignment(Pos.CENTER_LEFT);

        chkIsShowUom = new JFXCheckBox(hTrans.trans("is_show_uom"));
        chkIsShowBatchNo = new JFXCheckBox(hTrans.trans("is_show_batch_no"));
        chkIsShowBonusQty = new JFXCheckBox(hTrans.trans("is_show_bonus_qty"));
        chkIsShowTax = new JFXCheckBox(hTrans.trans("is_show_tax"));

        hbxItemWiseSettings.getChildren().addAll(chkIsShowUom, chkIsShowBatchNo, chkIsShowBonusQty, chkIsShowTax);

        //For Expiry date and discount section
        HBox hbxDiscountExpirySettings = new HBox();
        hbxDiscountExpirySettings.setSpacing(10);
        hbxDiscountExpirySettings.setAlignment(Pos.CENTER_LEFT);

        chkIsShowExpiry = new JFXCheckBox(hTrans.trans("is_show_expiry"));

        cbkIsShowDiscount = new JFXComboBox<>();
        cbkIsShowDiscount.setPromptText(hTrans.trans("show_discount"));
        // There are three options, from always shown to always hidden. The receipt combo below
        // repeats the same list and order, so change both together.
        cbkIsShowDiscount.getItems().addAll(
                hTrans.trans("always_show"),
                hTrans.trans("show_when_used"),
                hTrans.trans("always_hide")
        );
        // The minimum width keeps the prompt text from being squeezed next to the expiry checkbox.
        cbkIsShowDiscount.setStyle("-fx-min-width: 150;");

        hbxDiscountExpirySettings.getChildren().addAll(chkIsShowExpiry, cbkIsShowDiscount);

        // INVOICE WISE
        Label lblInvoiceWiseSetting = new Label();
        lblInvoiceWiseSetting.setText(hTrans.trans("invoice_wise_setting"));
        lblInvoiceWiseSetting.setStyle("-fx-font-weight: bold;");
        lblInvoiceWiseSetting.setMaxWidth(Double.MAX_VALUE);
        lblInvoiceWiseSetting.setAlignment(Pos.CENTER_LEFT);

        HBox hbxInvoiceWiseSettings = new HBox();
        hbxInvoiceWiseSettings.setSpacing(10);

        chkIsInvoiceDiscount = new JFXCheckBox(hTrans.trans("is_show_discount"));
        chkIsInvoiceCharges = new JFXCheckBox(hTrans.trans("is_show_charges"));
        chkIsInvoiceTax = new JFXCheckBox(hTrans.trans("is_show_tax"));
        chkIsInvoicePreviousBalance = new JFXCheckBox(hTrans.trans("is_show_previous_balance"));
        hbxInvoiceWiseSettings.getChildren().addAll(chkIsInvoiceDiscount, chkIsInvoiceCharges, chkIsInvoiceTax, chkIsInvoicePreviousBalance);

        btnSaveReportSetting = new JFXButton();

        VBox vbxMainReportSetting = card(hTrans.trans("invoice_report_setting"), btnSaveReportSetting,
                cbxReportSetting,
                cbxA4InvoicePaperSize,
                memorizedInvoiceHeader,
                txtTableContentFontSize,
                lblItemWiseSetting,
                hbxItemWiseSettings,
                hbxDiscountExpirySettings,
                lblInvoiceWiseSetting,
                hbxInvoiceWiseSettings
        );

        //Default Search Criteria Setting
        cbxSearchCriteriaSetting = new JFXComboBox<>();
        cbxSearchCriteriaSetting.setPromptText(hTrans.trans("select_search_criteria"));
        cbxSearchCriteriaSetting.getItems().addAll(
                hTrans.trans("daily"),
                hTrans.trans("monthly"),
                hTrans.trans("previous_month"),
                hTrans.trans("yearly"),
                hTrans.trans("custom"),
                hTrans.trans("overall")
        );

        btnSaveSearchCriteriaSetting = new JFXButton();
        btnSaveSearchCriteriaSetting.setText(hTrans.trans("save_changes"));

        VBox vbxMainSearchCriteriaSetting = card(hTrans.trans("default_search_criteria"), btnSaveSearchCriteriaSetting, cbxSearchCriteriaSetting);

        //Default Searching Method Setting
        cbxSearchingMethodSetting = new JFXComboBox<>();
        cbxSearchingMethodSetting.setPromptText(hTrans.trans("select_search_method"));
        cbxSearchingMethodSetting.getItems().addAll(
                hTrans.trans("smart_search"),
                hTrans.trans("left_to_right_search")
        );

        btnSaveSearchingMethodSetting = new JFXButton();

        VBox vbxMainSearchingMethodSetting = card(hTrans.trans("default_search_method"), btnSaveSearchingMethodSetting, cbxSearchingMethodSetting);

        //Make Default Printer Setting
        cbxReceiptReportPrinterSetting = new JFXComboBox<>();
        cbxReceiptReportPrinterSetting.setPromptText(hTrans.trans("receipt_report"));

        cbxBarcodeLabelsPrinterSetting = new JFXComboBox<>();
        cbxBarcodeLabelsPrinterSetting.setPromptText(hTrans.trans("barcode_labels"));

        // This starts at "1" so a single copy prints when the field is left untouched.
        txtPrintCopies = new JFXTextField("1");
        txtPrintCopies.setPromptText(hTrans.trans("print_no_of_copies"));

        cbxInvTaxAsSetting = new JFXComboBox<>();
        cbxInvTaxAsSetting.setPromptText(hTrans.trans("act_invoice_tax_as"));
        cbxInvTaxAsSetting.getItems().addAll(hTrans.trans("tax_in_per"), hTrans.trans("service_charges_per"));

        btnSaveReportsDefaultPrinterSetting = new JFXButton();

        VBox vbxMainReportsDefaultPrinterSetting = card(hTrans.trans("default_printer_setting"), btnSaveReportsDefaultPrinterSetting, cbxReceiptReportPrinterSetting, txtPrintCopies,
                cbxInvTaxAsSetting, cbxBarcodeLabelsPrinterSetting);

        // One InputRestrict is shared by every numeric field. The font-size field, created
        // earlier, only gets its floating-point filter here.
        InputRestrict inputRestrict = new InputRestrict();
        inputRestrict.setFloatingPointValidation(txtTableContentFontSize);

        txtWidth = new JFXTextField();
        txtWidth.setPromptText(hTrans.trans("width"));
        // Width and the four margins accept floating-point input only, so fractional sizes are
        // allowed.
        inputRestrict.setFloatingPointValidation(txtWidth);

        HBox marginRow = new HBox(5);
        txtMarginTop = new JFXTextField();
        txtMarginTop.setPromptText(hTrans.trans("margin_top"));
        inputRestrict.setFloatingPointValidation(txtMarginTop);

        txtMarginBottom = new JFXTextField();
        txtMarginBottom.setPromptText(hTrans.trans("margin_bottom"));
        inputRestrict.setFloatingPointValidation(txtMarginBottom);

        txtMarginLeft = new JFXTextField();
        txtMarginLeft.setPromptText(hTrans.trans("margin_left"));
        inputRestrict.setFloatingPointValidation(txtMarginLeft);

        txtMarginRight = new JFXTextField();
        txtMarginRight.setPromptText(hTrans.trans("margin_right"));
        inputRestrict.setFloatingPointValidation(txtMarginRight);

        marginRow.getChildren().addAll(txtMarginTop, txtMarginBottom, txtMarginLeft, txtMarginRight);

        Label lblItemWiseReceiptSetting = new Label();
        lblItemWiseReceiptSetting.setText(hTrans.trans("item_wise_setting"));
        lblItemWiseReceiptSetting.setStyle("-fx-font-weight: bold;");
        lblItemWiseReceiptSetting.setMaxWidth(Double.MAX_VALUE);
        lblItemWiseReceiptSetting.setAlignment(Pos.CENTER_LEFT);

        HBox hbxItemWiseReceiptSettings = new HBox();
        hbxItemWiseReceiptSettings.setSpacing(10);
        hbxItemWiseReceiptSettings.setAlignment(Pos.BOTTOM_LEFT);

        cbkIsShowDiscountReceipt = new JFXComboBox<>();
        cbkIsShowDiscountReceipt.setPromptText(hTrans.trans("show_discount"));
        // This must match the invoice discount combo's three entries, in the same order.
        cbkIsShowDiscountReceipt.getItems().addAll(
                hTrans.trans("always_show"),
                hTrans.trans("show_when_used"),
                hTrans.trans("always_hide")
        );
        // Horizontal grow lets the discount combo fill the whole row, since it is the row's only
        // child.
        HBox.setHgrow(cbkIsShowDiscountReceipt, Priority.ALWAYS);

        hbxItemWiseReceiptSettings.getChildren().addAll(cbkIsShowDiscountReceipt);

        VBox itemWiseBox = new VBox(6);  // 6px between label and row
        itemWiseBox.getChildren().addAll(
                lblItemWiseReceiptSetting,
                hbxItemWiseReceiptSettings
        );

        Label lblInvoiceWiseReceiptSetting = new Label();
        lblInvoiceWiseReceiptSetting.setText(hTrans.trans("invoice_wise_setting"));
        lblInvoiceWiseReceiptSetting.setStyle("-fx-font-weight: bold;");
        lblInvoiceWiseReceiptSetting.setMaxWidth(Double.MAX_VALUE);
        lblInvoiceWiseReceiptSetting.setAlignment(Pos.CENTER_LEFT);

        HBox hbxInvoiceWiseReceiptSettings = new HBox();
        hbxInvoiceWiseReceiptSettings.setSpacing(10);

        chkIsInvoiceChargesReceipt = new JFXCheckBox(hTrans.trans("is_show_charges"));
        chkIsInvoiceDiscountReceipt = new JFXCheckBox(hTrans.trans("is_show_discount"));
        chkIsInvoiceTaxReceipt = new JFXCheckBox(hTrans.trans("is_show_tax"));
        chkIsInvoicePreviousBalanceReceipt = new JFXCheckBox(hTrans.trans("is_show_previous_balance"));
        hbxInvoiceWiseReceiptSettings.getChildren().addAll(chkIsInvoiceChargesReceipt, chkIsInvoiceDiscountReceipt, chkIsInvoiceTaxReceipt, chkIsInvoicePreviousBalanceReceipt);

        VBox invoiceWiseBox = new VBox(6);
        invoiceWiseBox.getChildren().addAll(
                lblInvoiceWiseReceiptSetting,
                hbxInvoiceWiseReceiptSettings
        );

        btnSaveReceiptReportSetting = new JFXButton();
        VBox vbxMainReceipReportSetting = card(hTrans.trans("receipt_report_setting"), btnSaveReceiptReportSetting,
                txtWidth,
                marginRow,
                itemWiseBox,
                invoiceWiseBox);

        HBox hbxContentSignature = new HBox();
        hbxContentSignature.getStyleClass().add("hbx-buiz-logo");
        // The container's max size matches the image fit box, so the frame hugs the preview.
        hbxContentSignature.setMaxWidth(150);
        hbxContentSignature.setMaxHeight(150);

        imgSignatureForInvoice = new ImageView();
        imgSignatureForInvoice.setSmooth(true);
        imgSignatureForInvoice.setPreserveRatio(true);
        // The fit box is 150 by 150 with the ratio preserved. A 300 x 150 image is drawn at 150 x
        // 75, and nothing is ever stretched past the box.
        imgSignatureForInvoice.setFitWidth(150);
        imgSignatureForInvoice.setFitHeight(150);

        hbxContentSignature.getChildren().add(imgSignatureForInvoice);

        // These button captions are fixed English text, unlike the translated labels used
        // elsewhere.
        btnChooseSignatureForInvoice = new JFXButton("Choose Signature");
        btnClearSignatureForInvoice = new JFXButton("X");

        // This card overload takes two buttons (choose and clear), then the content. The trailing
        // nulls fill the remaining slots.
        VBox vbxSignatureForInvoiceLogo = card(hTrans.trans("signature_for_invoice"), btnChooseSignatureForInvoice, btnClearSignatureForInvoice,
                hbxContentSignature,
                null,
                null,
                null
        );

        //Make FBR Setting
        cbxFBRIntegration = new JFXComboBox<>();
        cbxFBRIntegration.setPromptText(hTrans.trans("fbr_integration"));
        cbxFBRIntegration.getItems().addAll(
                hTrans.trans("yes"),
                hTrans.trans("no")
        );

        cbxFBRIntegrationFor = new JFXComboBox<>();
        cbxFBRIntegrationFor.setPromptText(hTrans.trans("fbr_integration_for"));
        cbxFBRIntegrationFor.getItems().addAll(
                hTrans.trans("tier_1_retailer"),
                hTrans.trans("digital_invoicing")
        );

// ---------------------------------------------------------------
// Environment + Scenario (SAME ROW – TEXT FIELD FULL WIDTH)
// ---------------------------------------------------------------

        HBox hbxFBRModeSelector = new HBox();
        hbxFBRModeSelector.getStyleClass().add("field-spacing");
        hbxFBRModeSelector.setMaxWidth(Double.MAX_VALUE);
        // With vertical grow, this row can take extra height when the card has room to spare.
        VBox.setVgrow(hbxFBRModeSelector, Priority.ALWAYS);

        cbxFBREnvironment = new JFXComboBox<>();
        cbxFBREnvironment.setPromptText(hTrans.trans("fbr_environment"));
        cbxFBREnvironment.getItems().addAll(
                hTrans.trans("fbr_sandbox"),
                hTrans.trans("fbr_production")
        );
        // The environment combo and the scenario field both grow, so they split the row's width
        // between them.
        HBox.setHgrow(cbxFBREnvironment, Priority.ALWAYS);

        txtFBRScenarioId = new JFXTextField();
        txtFBRScenarioId.setPromptText(hTrans.trans("fbr_scenario_id"));
        HBox.setHgrow(txtFBRScenarioId, Priority.ALWAYS);


        hbxFBRModeSelector.getChildren().addAll(
                cbxFBREnvironment,
                txtFBRScenarioId
        );

        txtFBRPOSId = new JFXTextField();
        txtFBRPOSId.setPromptText(hTrans.trans("pos_reg_id"));
        // The POS id accepts only numeric keystrokes through a key-typed filter. The token fields
        // below have no restriction.
        txtFBRPOSId.addEventFilter(KeyEvent.KEY_TYPED, inputRestrict.numeric_validation());

        txtFBRTokenPos = new JFXTextField();
        txtFBRTokenPos.setPromptText(hTrans.trans("fbr_token"));

        txtFBRTokenDigital = new JFXTextField();
        txtFBRTokenDigital.setPromptText(hTrans.trans("fbr_token"));

        chkShowPctCode = new JFXCheckBox(hTrans.trans("show_pct_code"));
        chkShowPctCode.setMaxWidth(Double.MAX_VALUE);
        chkShowPctCode.setAlignment(Pos.CENTER_LEFT);

        btnSaveFBRSetting = new JFXButton();

        VBox vbxFBRSetting = card(
                hTrans.trans("fbr_setting"),
                btnSaveFBRSetting,
                cbxFBRIntegration,
                cbxFBRIntegrationFor,
                hbxFBRModeSelector,
                txtFBRPOSId,
                txtFBRTokenPos,
                txtFBRTokenDigital,
                chkShowPctCode
        );

        //Make Prescription setting

        txtPrefixMrNo = new JFXTextField();
        txtPrefixMrNo.setPromptText(hTrans.trans("prefix_mr_no"));
        btnSavePrescription = new JFXButton(hTrans.trans("save_changes"));

        // --- Header Horizontal Section ---
        HBox hbxMainContentPrescriptionHeader = new HBox();
        hbxMainContentPrescriptionHeader.getStyleClass().add("hbx_left");

        HBox hbxContentPrescriptionHeader = new HBox();
        hbxContentPrescriptionHeader.getStyleClass().add("hbx-buiz-logo");
        hbxContentPrescriptionHeader.setMaxWidth(150);
        hbxContentPrescriptionHeader.setMaxHeight(50);

        imgPrescriptionHeader = new ImageView();
        imgPrescriptionHeader.setSmooth(true);
        imgPrescriptionHeader.setPreserveRatio(true);
        imgPrescriptionHeader.setFitWidth(150);
        // The header preview is capped at 150 x 50. An image of the labelled 1120 x 258 size
        // scales to about 150 x 34.6 and is limited by width, not height.
        imgPrescriptionHeader.setFitHeight(50);

        hbxContentPrescriptionHeader.getChildren().add(imgPrescriptionHeader);

        btnChoosePrescriptionHeader = new JFXButton("Choose Header");

        // The dimension text is shown next to the chooser as fixed, untranslated text.
        Label lblPrescriptionHeaderSize = new Label("1120 x 258");
        lblPrescriptionHeaderSize.getStyleClass().add("size_16");

        hbxMainContentPrescriptionHeader.getChildren().addAll(
                hbxContentPrescriptionHeader,
                lblPrescriptionHeaderSize,
                btnChoosePrescriptionHeader
        );

        // --- Watermark Horizontal Section ---
        HBox hbxMainContentPrescriptionWaterMark = new HBox();
        hbxMainContentPrescriptionWaterMark.getStyleClass().add("hbx_left");

        HBox hbxContentPrescriptionWaterMark = new HBox();
        hbxContentPrescriptionWaterMark.getStyleClass().add("hbx-buiz-logo");
        hbxContentPrescriptionWaterMark.setMaxWidth(150);
        hbxContentPrescriptionWaterMark.setMaxHeight(150);

        imgPrescriptionWaterMark = new ImageView();
        imgPrescriptionWaterMark.setSmooth(true);
        imgPrescriptionWaterMark.setPreserveRatio(true);
        imgPrescriptionWaterMark.setFitWidth(150);
        // A 200 x 200 watermark scales evenly to 150 x 150 inside this box.
        imgPrescriptionWaterMark.setFitHeight(150);

        hbxContentPrescriptionWaterMark.getChildren().add(imgPrescriptionWaterMark);

        btnChoosePrescriptionWaterMark = new JFXButton("Choose Watermark");

        Label lblPrescriptionWaterMarkSize = new Label("200 x 200");
        lblPrescriptionWaterMarkSize.getStyleClass().add("size_16");

        hbxMainContentPrescriptionWaterMark.getChildren().addAll(
                hbxContentPrescriptionWaterMark,
                lblPrescriptionWaterMarkSize,
                btnChoosePrescriptionWaterMark
        );

        // --- Footer Horizontal Section ---
        HBox hbxMainContentPrescriptionFooter = new HBox();
        hbxMainContentPrescriptionFooter.getStyleClass().add("hbx_left");

        HBox hbxContentPrescriptionFooter = new HBox();
        hbxContentPrescriptionFooter.getStyleClass().add("hbx-buiz-logo");
        hbxContentPrescriptionFooter.setMaxWidth(150);
        hbxContentPrescriptionFooter.setMaxHeight(50);

        imgPrescriptionFooter = new ImageView();
        imgPrescriptionFooter.setSmooth(true);
        imgPrescriptionFooter.setPreserveRatio(true);
        imgPrescriptionFooter.setFitWidth(150);
        // A footer of the labelled 1120 x 332 size scales to about 150 x 44.5 inside the 150 x 50
        // box.
        imgPrescriptionFooter.setFitHeight(50);

        hbxContentPrescriptionFooter.getChildren().add(imgPrescriptionFooter);

        btnChoosePrescriptionFooter = new JFXButton("Choose Footer");

        Label lblPrescriptionFooterSize = new Label("1120 x 332");
        lblPrescriptionFooterSize.getStyleClass().add("size_16");

        hbxMainContentPrescriptionFooter.getChildren().addAll(
                hbxContentPrescriptionFooter,
                lblPrescriptionFooterSize,
                btnChoosePrescriptionFooter
        );

        // --- Assemble Vertical Card ---
        vbxPrescriptionSetting = card(hTrans.trans("prescription_setting"),
                null,
                txtPrefixMrNo,
                btnSavePrescription,
                hbxMainContentPrescriptionHeader,
                hbxMainContentPrescriptionWaterMark,
                hbxMainContentPrescriptionFooter
        );
        // Because managed follows visible, hiding this card also collapses its space in the column
        // instead of leaving a blank gap. This card is only ever added in the desktop layout.
        vbxPrescriptionSetting.managedProperty().bind(vbxPrescriptionSetting.visibleProperty());


        chkIsShowUnsavedConfirmationAlert = new JFXCheckBox(hTrans.trans("is_show_unsaved_confirmation_alert"));
        btnSaveUnsavedConfirmationAlertSetting = new JFXButton();
        VBox vbxUnsavedConfirmationAlertSetting = card(hTrans.trans("confirmation_alert_setting"), btnSaveUnsavedConfirmationAlertSetting, chkIsShowUnsavedConfirmationAlert);

        //Right
        VBox vbxRight = new VBox();
        vbxRight.getStyleClass().add("sub-content");

        //Make Dashboard Setting
        vbxShowChart = new VBox();
        //Chart selection
        cbxSelectChart = new JFXComboBox<>();
        cbxSelectChart.setPromptText(hTrans.trans("select_chart"));
        cbxSelectChart.getItems().addAll(
                hTrans.trans("pie_chart"),
                hTrans.trans("line_chart"),
                hTrans.trans("column_chart")
        );
        btnSaveChart = new JFXButton(hTrans.trans("save_changes"));

        // The chart card holds an empty VBox above the selector. It is filled elsewhere.
        VBox vbxChart = card(hTrans.trans("graphical_chart_setting"), btnSaveChart, vbxShowChart, cbxSelectChart);

        //Change Password Setting
        HBox hbxCurrent = new HBox();
        hbxCurrent.getStyleClass().add("field-spacing");

        txtCurrentPassword = new JFXPasswordField();
        txtCurrentPassword.setPromptText(hTrans.trans("current_password"));
        // Both the password field and its plain-text twin grow. Whichever is shown then fills the
        // row beside the checkbox.
        HBox.setHgrow(txtCurrentPassword, Priority.ALWAYS);

        JFXTextField txtShowCurrentPassword = new JFXTextField();
        txtShowCurrentPassword.setPromptText(hTrans.trans("current_password"));
        // The bidirectional binding keeps the plain-text copy and the password field holding the
        // same text. Toggling visibility therefore never loses what was typed, and either field
        // can be read for the value.
        txtShowCurrentPassword.textProperty().bindBidirectional(txtCurrentPassword.textProperty());
        HBox.setHgrow(txtShowCurrentPassword, Priority.ALWAYS);

        // A plain CheckBox with its own style class serves as the show-password toggle.
        CheckBox chkCurrentPassword = new CheckBox();
        chkCurrentPassword.getStyleClass().add("check-box1");

        // The checkbox decides which of the two fields is shown. Binding managed as well as
        // visible means the hidden field gives up its layout space, so only one field takes up the
        // row.
        txtCurrentPassword.managedProperty().bind(chkCurrentPassword.selectedProperty().not());
        // This must stay the exact inverse of the plain field's binding, or both fields (or
        // neither) would show at once.
        txtCurrentPassword.visibleProperty().bind(chkCurrentPassword.selectedProperty().not());

        txtShowCurrentPassword.managedProperty().bind(chkCurrentPassword.selectedProperty());
        txtShowCurrentPassword.visibleProperty().bind(chkCurrentPassword.selectedProperty());

        hbxCurrent.getChildren().addAll(txtCurrentPassword, txtShowCurrentPassword, chkCurrentPassword);

        HBox hbxNewPassword = new HBox();
        hbxNewPassword.getStyleClass().add("field-spacing");

        txtNewPassword = new JFXPasswordField();
        txtNewPassword.setPromptText(hTrans.trans("new_password"));
        HBox.setHgrow(txtNewPassword, Priority.ALWAYS);

        JFXTextField txtShowNewPassword = new JFXTextField();
        txtShowNewPassword.setPromptText(hTrans.trans("new_password"));
        txtShowNewPassword.textProperty().bindBidirectional(txtNewPassword.textProperty());
        HBox.setHgrow(txtShowNewPassword, Priority.ALWAYS);

        CheckBox chkNewPassword = new CheckBox();
        chkNewPassword.getStyleClass().add("check-box1");

        // Same show/hide pairing as the current password row. While the checkbox is selected the
        // new password appears as plain text.
        txtNewPassword.managedProperty().bind(chkNewPassword.selectedProperty().not());
        txtNewPassword.visibleProperty().bind(chkNewPassword.selectedProperty().not());

        txtShowNewPassword.managedProperty().bind(chkNewPassword.selectedProperty());
        txtShowNewPassword.visibleProperty().bind(chkNewPassword.selectedProperty());

        hbxNewPassword.getChildren().addAll(txtNewPassword, txtShowNewPassword, chkNewPassword);

        HBox hbxConfirmPassword = new HBox();
        hbxConfirmPassword.getStyleClass().add("field-spacing");

        txtConfirmPassword = new JFXPasswordField();
        txtConfirmPassword.setPromptText(hTrans.trans("confirm_password"));
        HBox.setHgrow(txtConfirmPassword, Priority.ALWAYS);

        JFXTextField txtShowConfirmPassword = new JFXTextField();
        txtShowConfirmPassword.setPromptText(hTrans.trans("confirm_password"));
        txtShowConfirmPassword.textProperty().bindBidirectional(txtConfirmPassword.textProperty());
        HBox.setHgrow(txtShowConfirmPassword, Priority.ALWAYS);

        CheckBox chkConfirmPassword = new CheckBox();
        chkConfirmPassword.getStyleClass().add("check-box1");

        // Same pairing for the confirm row. The visible and managed bindings both follow the
        // inverse of the checkbox.
        txtConfirmPassword.visibleProperty().bind(chkConfirmPassword.selectedProperty().not());
        txtConfirmPassword.managedProperty().bind(chkConfirmPassword.selectedProperty().not());

        txtShowConfirmPassword.managedProperty().bind(chkConfirmPassword.selectedProperty());
        txtShowConfirmPassword.visibleProperty().bind(chkConfirmPassword.selectedProperty());

        hbxConfirmPassword.getChildren().addAll(txtConfirmPassword, txtShowConfirmPassword, chkConfirmPassword);

        btnSavePassword = new JFXButton();
        btnSavePassword.setText(hTrans.trans("save_changes"));

        VBox vbxChangePassword = card(hTrans.trans("change_password"), btnSavePassword, hbxCurrent, hbxNewPassword, hbxConfirmPassword);

        //Make Tax Setting
        txtTax = new JFXTextField();
        txtTax.setPromptText(hTrans.trans("gst_rate_per"));
        btnSaveTax = new JFXButton();
        VBox vbxMainTax = card(hTrans.trans("tax_rate_info"), btnSaveTax, txtTax);

        //Make Decimal Point Setting
        cbxDecimalPoint = new JFXComboBox<>();
        cbxDecimalPoint.setPromptText(hTrans.trans("decimal_point"));
        // Decimal places are plain digits rather than translations. The selected text is therefore
        // the same in every language and can be parsed straight to a number from 0 to 3.
        cbxDecimalPoint.getItems().addAll(
                "0",
                "1",
                "2",
                "3"
        );
        btnSaveDecimalPoint = new JFXButton();
        VBox vbxMainDecimalPoint = card(hTrans.trans("decimal_point_setting"), btnSaveDecimalPoint, cbxDecimalPoint);

        //Product Expiry Alert Setting
        cboProductExpiryAlert = new JFXComboBox<>();
        cboProductExpiryAlert.setPromptText(hTrans.trans("select_status"));
        cboProductExpiryAlert.getItems().addAll(
                hTrans.trans("on"),
                hTrans.trans("off")
        );
        btnSaveProductExpiryAlert = new JFXButton();
        VBox vbxMainProductExpiryAlert = card(hTrans.trans("product_expiry_alert"), btnSaveProductExpiryAlert, cboProductExpiryAlert);

        //Customer Overdue Payment
        txtOverduePayment = new JFXTextField();
        txtOverduePayment.setPromptText(hTrans.trans("number_of_over_days"));

        btnSaveOverduePayment = new JFXButton();

        VBox vbxMainOverduePayment = card(hTrans.trans("customer_overdue_payment"), btnSaveOverduePayment, txtOverduePayment);

        //Accounts Statement Report Setting
        cboAccountReceivableReportSetting = new JFXComboBox<>();
        cboAccountReceivableReportSetting.setPromptText(hTrans.trans("open_report_as"));
        cboAccountReceivableReportSetting.getItems().addAll(
                hTrans.trans("summarized_ledger"),
                hTrans.trans("detailed_ledger"),
                hTrans.trans("ask_every_time")
        );
        btnSaveAccountReceivableReportSetting = new JFXButton();
        VBox vbxMainAccountReceivableReportSetting = card(hTrans.trans("account_receivable_report"), btnSaveAccountReceivableReportSetting, cboAccountReceivableReportSetting);

        //Make Sale Man Setting
        cbxSaleManSetting = new JFXComboBox<>();
        cbxSaleManSetting.setPromptText(hTrans.trans("select_salesman_setting"));
        cbxSaleManSetting.getItems().addAll(
                hTrans.trans("mandatory_user_full_name"),
                hTrans.trans("optional")
        );

        btnSaveSaleManSetting = new JFXButton();
        VBox vbxMainSaleManSetting = card(hTrans.trans("sales_man_setting"), btnSaveSaleManSetting, cbxSaleManSetting);

        //Make Sale Invoice Product Dropdown List Setting
        cbxSaleInvoiceSetting = new JFXComboBox<>();
        cbxSaleInvoiceSetting.setPromptText(hTrans.trans("barcode_product_drop_down_list"));
        cbxSaleInvoiceSetting.getItems().addAll(
                hTrans.trans("show_all_products"),
                hTrans.trans("show_products_having_qty_greater_than_0")
        );
        btnSaveSaleInvoiceSetting = new JFXButton();
        VBox vbxMainSaleInvoiceSetting = card(hTrans.trans("sale_invoice_settings"), btnSaveSaleInvoiceSetting, cbxSaleInvoiceSetting);

        //Make Purchase Price in Invoice Setting
        cbxPurPriceInInvSetting = new JFXComboBox<>();
        cbxPurPriceInInvSetting.setPromptText(hTrans.trans("select_pur_price_setting"));
        cbxPurPriceInInvSetting.getItems().addAll(
                hTrans.trans("last_purchase_price"),
                hTrans.trans("avg_purchase_price")
        );
        btnSavePurPriceInInvSetting = new JFXButton();
        VBox vbxMainPurPriceInInvSetting = card(hTrans.trans("purchase_price_in_invoice"), btnSavePurPriceInInvSetting, cbxPurPriceInInvSetting);

        //Make Purchase Price Update After Edit Invoice Setting
        cbxPurPriceChangeAfterEditSetting = new JFXComboBox<>();
        cbxPurPriceChangeAfterEditSetting.setPromptText(hTrans.trans("purchase_price_change_after_edit"));
        cbxPurPriceChangeAfterEditSetting.getItems().addAll(
                hTrans.trans("yes"),
                hTrans.trans("no")
        );
        btnSavePurPriceUpdateSetting = new JFXButton();
        VBox vbxMainPurPriceUpdateSetting = card(hTrans.trans("purchase_price_update_setting"), btnSavePurPriceUpdateSetting, cbxPurPriceChangeAfterEditSetting);

        //Make UOM Setting
        cbxUomSetting = new JFXComboBox<>();
        cbxUomSetting.setPromptText(hTrans.trans("select_uom_setting"));
        cbxUomSetting.getItems().addAll(
                hTrans.trans("single_uom"),
                hTrans.trans("multiple_uom")
        );

        cbxDefaultBillingUom = new JFXComboBox<>();
        cbxDefaultBillingUom.setPromptText(hTrans.trans("select_default_billing_uom"));
        cbxDefaultBillingUom.getItems().addAll(
                hTrans.trans("base_unit"),
                hTrans.trans("secondary_unit"),
                hTrans.trans("retail_unit_wholesale_unit")
        );

        btnSaveUomSetting = new JFXButton();
        VBox vbxMainUomSetting = card(hTrans.trans("uom_setting"), btnSaveUomSetting, cbxUomSetting, cbxDefaultBillingUom);

        //Make Business Logo Setting
        HBox hbxContentLogo = new HBox();
        hbxContentLogo.getStyleClass().add("hbx-buiz-logo");
        hbxContentLogo.setMaxHeight(150);
        hbxContentLogo.setMaxWidth(150);

        imgBusinessLogo = new ImageView();
        imgBusinessLogo.setSmooth(true);
        imgBusinessLogo.setPreserveRatio(true);
        imgBusinessLogo.setFitWidth(150);
        imgBusinessLogo.setFitHeight(150);

        btnSaveBusinessLogoSetting = new JFXButton(hTrans.trans("save_changes"));

        hbxContentLogo.getChildren().add(imgBusinessLogo);

        HBox hbxClearBusinessLogo = new HBox();
        hbxClearBusinessLogo.getStyleClass().add("hbx-center");

        btnChooseLogo = new JFXButton("Choose Business Logo");
        btnClearBusinessLogo = new JFXButton("X");

        chkIsShowLogoInReceiptReports = new JFXCheckBox(hTrans.trans("is_show_in_receipt_reports"));
        chkIsShowLogoInInvoiceReports = new JFXCheckBox(hTrans.trans("is_show_in_invoice_reports"));

        // The business logo card uses the two-button overload: choose and clear. Its own save
        // button sits among the content nodes.
        VBox vbxBusinessLogo = card(hTrans.trans("business_logo_setting"), btnChooseLogo, btnClearBusinessLogo,
                hbxContentLogo,
                chkIsShowLogoInReceiptReports,
                chkIsShowLogoInInvoiceReports,
                btnSaveBusinessLogoSetting
        );

        //Sms module setting
        cbxSMSIntegration = new JFXComboBox<>();
        cbxSMSIntegration.setPromptText(hTrans.trans("service_provider"));
        cbxSMSIntegration.getItems().addAll(
                "Vonage",
                "Twilio",
                "Veevo Tech",
                "No Service Provider"
        );

        txtSMSAccountId = new JFXTextField();
        txtSMSAccountId.setPromptText(hTrans.trans("account_id_api_key"));

        txtSMSToken = new JFXTextField();
        txtSMSToken.setPromptText(hTrans.trans("secret_key_token"));

        cbxInvoiceDefault = new JFXCheckBox();
        cbxInvoiceDefault.setText("Invoice");

        cbxAccountPayable = new JFXCheckBox();
        cbxAccountPayable.setText("Account Payable");

        cbxAccountReceivable = new JFXCheckBox();
        cbxAccountReceivable.setText("Account Receivable");

        btnSaveSMSSetting = new JFXButton();

        // Same two-group form. The checkboxes form the first group and the provider and credential
        // fields the second.
        VBox vbxSMSSetting = card(hTrans.trans("sms_module"), btnSaveSMSSetting,
                new Node[]{cbxInvoiceDefault, cbxAccountPayable, cbxAccountReceivable},
                new Node[]{cbxSMSIntegration, txtSMSAccountId, txtSMSToken}
        );

        // The two layouts differ, not just in direction. Only the desktop branch adds the
        // prescription, unsaved-confirmation-alert and purchase-price-update cards. In the stacked
        // layout, chart, tax and SMS move to the first column, and password, signature and the FBR
        // cards move to the second.
        if (com.briverio.esalesanalyst.setting.Setting.DESKTOP_RUN()) {
            //Set in S1
            HBox.setHgrow(vbxLeft, Priority.ALWAYS);
            vbxLeft.getChildren().addAll(
                    vbxLanguage,
                    vbxMainInvoiceNote,
                    vbxMainInvoiceReceiptNote,
                    vbxMainReportSetting,
                    vbxMainSearchCriteriaSetting,
                    vbxMainSearchingMethodSetting,
                    vbxMainReportsDefaultPrinterSetting,
                    vbxMainReceipReportSetting,
                    vbxSignatureForInvoiceLogo,
                    vbxFBRSetting,
                    vbxPrescriptionSetting,
                    vbxUnsavedConfirmationAlertSetting
            );
            // On desktop the left column is added first, so it appears on the left.
            vbxComponents.getChildren().add(vbxLeft);

            //Set in S2
            HBox.setHgrow(vbxRight, Priority.ALWAYS);
            vbxRight.getChildren().addAll(
                    vbxChart,
                    vbxChangePassword,
                    vbxMainTax,
                    vbxMainDecimalPoint,
                    vbxMainProductExpiryAlert,
                    vbxMainOverduePayment,
                    vbxMainAccountReceivableReportSetting,
                    vbxMainSaleManSetting,
                    vbxMainSaleInvoiceSetting,
                    vbxMainPurPriceInInvSetting,
                    vbxMainPurPriceUpdateSetting,
                    vbxMainUomSetting,
                    vbxBusinessLogo,
                    vbxSMSSetting
            );
            vbxComponents.getChildren().add(vbxRight);
        } else {
            // In the stacked layout both columns and several short cards get vertical grow. Spare
            // height is then shared among them rather than left at the bottom.
            VBox.setVgrow(vbxLeft, Priority.ALWAYS);
            VBox.setVgrow(vbxRight, Priority.ALWAYS);
            // This lets the stacked body take the full width of its parent HBox, if it has one.
            HBox.setHgrow(vbxComponents, Priority.ALWAYS);
            VBox.setVgrow(vbxMainTax, Priority.ALWAYS);
            VBox.setVgrow(vbxMainDecimalPoint, Priority.ALWAYS);
            VBox.setVgrow(vbxMainSearchCriteriaSetting, Priority.ALWAYS);
            VBox.setVgrow(vbxMainSearchingMethodSetting, Priority.ALWAYS);
            VBox.setVgrow(vbxMainReportsDefaultPrinterSetting, Priority.ALWAYS);
            VBox.setVgrow(vbxMainReceipReportSetting, Priority.ALWAYS);
            VBox.setVgrow(vbxMainProductExpiryAlert, Priority.ALWAYS);
            VBox.setVgrow(vbxChangePassword, Priority.ALWAYS);

            //Set in S1
            vbxLeft.getChildren().addAll(
                    vbxLanguage,
                    vbxChart,
                    vbxMainInvoiceNote,
                    vbxMainInvoiceReceiptNote,
                    vbxMainReportSetting,
                    vbxMainSearchCriteriaSetting,
                    vbxMainSearchingMethodSetting,
                    vbxMainReportsDefaultPrinterSetting,
                    vbxMainReceipReportSetting,
                    vbxMainTax,
                    vbxSMSSetting
            );
            // In the stacked layout the left column is added first and appears above the right
            // one.
            vbxComponents.getChildren().add(vbxLeft);

            //Set in S2
            vbxRight.getChildren().addAll(
                    vbxMainDecimalPoint,
                    vbxMainProductExpiryAlert,
                    vbxMainOverduePayment,
                    vbxMainAccountReceivableReportSetting,
                    vbxMainSaleManSetting,
                    vbxMainSaleInvoiceSetting,
                    vbxMainPurPriceInInvSetting,
                    vbxMainUomSetting,
                    vbxBusinessLogo,
                    vbxChangePassword,
                    vbxSignatureForInvoiceLogo,
                    vbxFBRSetting
            );
            vbxComponents.getChildren().add(vbxRight);
        }

        //Body
        vbxMain.getChildren().addAll(hbxHeader, vbxComponents);
        // Root receives the finished tree in one step, after both columns are filled.
        root.getChildren().add(vbxMain);

        // Permissions are applied after the whole tree is attached to root, so they reach every
        // card built above. The trailing 18 is passed through as given.
        hView.getUserPermissions(root, null, null, null, null, null, null, null, 18);
        // On Android, on web, or while a financial year is being viewed, the language card is
        // disabled. This runs after the permission pass, so it holds whatever that pass did.
        if (com.briverio.esalesanalyst.setting.Setting.ANDROID_RUN()
                || com.briverio.esalesanalyst.setting.Setting.WEB_RUN || model.getIsViewFinancialYear()) {
            vbxLanguage.setDisable(true);
        }
        // Values are loaded last, once every control exists. Loading earlier would leave fields
        // assigned here still null.
        load();
    }
}
