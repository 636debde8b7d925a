/*
 * Builds a settings screen as a StackPane of titled cards, each grouping the controls for one
 * preference area, usually with its own save button. The constructor creates the helpers and calls
 * initUI, which lays the cards out in two columns (side by side on desktop, stacked otherwise) and
 * ends by calling load. load attaches button handlers, and the FBR and SMS behaviour, and then
 * fills every control from storage. Most values live in tbl_setting: savers generally update the
 * row whose id the first SELECT returns, or insert a row when the table is empty. Images go into
 * blob columns of tbl_expire_project or tbl_setting, while printer, receipt-margin and POS
 * credentials go through XMLSettingManager. Choice lists are written through transToEng and shown
 * again through transToUrdu, and missing input produces a numbered error alert instead of a write.
 */
package com.briverio.esalesanalyst.module.setting;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXPasswordField;
import com.briverio.esalesanalyst.custom.controls.JFXTextArea;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.helper.xml_writer.XMLSettingManager;

import java.io.File;
import javafx.scene.image.ImageView;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import com.briverio.esalesanalyst.helper.InputRestrict;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import com.briverio.esalesanalyst.helper.ReturnValue;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;
import com.briverio.esalesanalyst.helper.xml_writer.XMLSettingModel;
import com.briverio.esalesanalyst.module.login.Login;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import com.briverio.esalesanalyst.module.dashboard.graphical.chart.column.ColumnChartCash;
import com.briverio.esalesanalyst.module.dashboard.graphical.chart.line.LineChartCash;
import com.briverio.esalesanalyst.module.dashboard.graphical.chart.pie.PieChartCash;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import com.briverio.esalesanalyst.db.SQL;
import java.io.IOException;
import javafx.beans.value.ObservableValue;
import javafx.scene.image.Image;
import javafx.stage.FileChooser;

/**
 * Each control is a field because initUI creates it while load, the get* readers and the save*
 * writers, which all run later, work on the same instance. Each control field is assigned once, in
 * initUI, and handlers read the current state of the control when they fire.
 */
public class Setting {

    /**
     * Root handed out by getView. initUI adds to it one VBox holding the header and the card area,
     * and the permission call at the end of initUI is made against this root.
     */
    private final StackPane view;

    /*Language*/
    private JFXComboBox<String> cbxSelectLanguage;
    private JFXButton btnSaveLanguage;

    /*InvoiceSetting*/
    private JFXTextArea txtInvoiceNote;
    private JFXCheckBox chkSetAsDefault;
    private JFXButton btnSaveInvoiceNote;

    /*ReceiptSetting*/
    /*inv*/
    private JFXTextArea txtReceiptInvoiceNote;
    private JFXButton btnSaveReceiptInvoiceNote;
    /*rep*/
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
    /*search_criteria*/
    private JFXComboBox<String> cbxSearchCriteriaSetting;
    private JFXButton btnSaveSearchCriteriaSetting;
    /*search_method*/
    private JFXComboBox<String> cbxSearchingMethodSetting;
    private JFXButton btnSaveSearchingMethodSetting;
    /*reports printer*/
    private JFXComboBox<String> cbxReceiptReportPrinterSetting;
    private JFXComboBox<String> cbxBarcodeLabelsPrinterSetting;
    private JFXTextField txtPrintCopies;
    private JFXComboBox<String> cbxInvTaxAsSetting;
    private JFXButton btnSaveReportsDefaultPrinterSetting;

    /*receipt*/
    private JFXComboBox<String> cbkIsShowDiscountReceipt;
    private JFXCheckBox chkIsInvoiceDiscountReceipt;
    private JFXCheckBox chkIsInvoiceChargesReceipt;
    private JFXCheckBox chkIsInvoiceTaxReceipt;
    private JFXCheckBox chkIsInvoicePreviousBalanceReceipt;
    private JFXButton btnSaveReceiptReportSetting;
    /*margins*/
    private JFXTextField txtWidth;
    private JFXTextField txtMarginTop;
    private JFXTextField txtMarginBottom;
    private JFXTextField txtMarginLeft;
    private JFXTextField txtMarginRight;

    /*Signature*/
    private ImageView imgSignatureForInvoice;
    private JFXButton btnChooseSignatureForInvoice;
    private JFXButton btnClearSignatureForInvoice;

    /*FBR*/
    private JFXComboBox<String> cbxFBRIntegration;
    private JFXComboBox<String> cbxFBRIntegrationFor;
    private JFXComboBox<String> cbxFBREnvironment;
    private JFXTextField txtFBRScenarioId;
    private JFXTextField txtFBRPOSId;
    private JFXTextField txtFBRTokenPos;
    private JFXTextField txtFBRTokenDigital;

    private JFXCheckBox chkShowPctCode;

    private JFXButton btnSaveFBRSetting;

    /*Chart*/
    private VBox vbxShowChart;
    private JFXComboBox<String> cbxSelectChart;
    private JFXButton btnSaveChart;

    /*Password*/
    private JFXPasswordField txtCurrentPassword;
    private JFXPasswordField txtConfirmPassword;
    private JFXButton btnSavePassword;

    /*Tax*/
    private JFXTextField txtTax;
    private JFXButton btnSaveTax;

    /*Decimal Point*/
    private JFXComboBox<String> cbxDecimalPoint;
    private JFXButton btnSaveDecimalPoint;

    /*Product Expiry Alert*/
    private JFXComboBox<String> cboProductExpiryAlert;
    private JFXButton btnSaveProductExpiryAlert;

    private JFXTextField txtOverduePayment;
    private JFXButton btnSaveOverduePayment;

    /*Account Receivable Report*/
    private JFXComboBox<String> cboAccountReceivableReportSetting;
    private JFXButton btnSaveAccountReceivableReportSetting;

    /*Sale Man*/
    private JFXComboBox<String> cbxSaleManSetting;
    private JFXButton btnSaveSaleManSetting;

    /*Sale Invoice*/
    private JFXComboBox<String> cbxSaleInvoiceSetting;
    private JFXButton btnSaveSaleInvoiceSetting;

    /*purchase price*/
    private JFXComboBox<String> cbxPurPriceInInvSetting;
    private JFXButton btnSavePurPriceInInvSetting;
    private JFXComboBox<String> cbxPurPriceChangeAfterEditSetting;
    private JFXButton btnSavePurPriceUpdateSetting;

    /*UOM*/
    private JFXComboBox<String> cbxUomSetting;
    private JFXComboBox<String> cbxDefaultBillingUom;
    private JFXButton btnSaveUomSetting;

    /*Business Logo*/
    private ImageView imgBusinessLogo;
    private JFXButton btnChooseLogo;
    private JFXButton btnClearBusinessLogo;
    private JFXCheckBox chkIsShowLogoInReceiptReports;
    private JFXCheckBox chkIsShowLogoInInvoiceReports;
    private JFXButton btnSaveBusinessLogoSetting;
    /**
     * Pending-removal flag for the business logo. onClearBusinessLogo sets it and
     * onChooseBusinessLogo resets it. saveBusinessLogoSetting nulls the stored image only while
     * the flag is set, and resets the flag once that update succeeds.
     */
    private boolean isImageCleared = false;

    /*SMS*/
    private JFXComboBox<String> cbxSMSIntegration;
    private JFXTextField txtSMSAccountId;
    private JFXTextField txtSMSToken;
    private JFXCheckBox cbxInvoiceDefault;
    private JFXCheckBox cbxAccountReceivable;
    private JFXCheckBox cbxAccountPayable;
    private JFXButton btnSaveSMSSetting;

    /*prescription Setting*/
    private VBox vbxPrescriptionSetting;
    private JFXTextField txtPrefixMrNo;
    private JFXButton btnSavePrescription;
    private ImageView imgPrescriptionHeader;
    private JFXButton btnChoosePrescriptionHeader;
    private ImageView imgPrescriptionWaterMark;
    private JFXButton btnChoosePrescriptionWaterMark;
    private ImageView imgPrescriptionFooter;
    private JFXButton btnChoosePrescriptionFooter;

    private JFXPasswordField txtNewPassword;

    /**
     * Shared application state. Here it supplies the dialog stage, the user id, the business id,
     * the language name, and the hospital-module and financial-year flags.
     */
    private final Model model;
    private final View hView;
    /**
     * Translation helper. trans looks up display text by key. transToEng is applied to a displayed
     * choice before it is written, and transToUrdu is applied to stored text before it is set on a
     * combo box.
     */
    private final Trans hTrans;
    private final Alerts alerts;
    /**
     * Source of connections. Readers open one with getConnection in try-with-resources. Writers
     * mostly obtain statements from its prepareStatement and close them with
     * ps.getConnection().close().
     */
    private final DbConnection dbCon;
    /**
     * Holds the settings kept outside the database: printer names and copy count, receipt width
     * and margins, and the POS id and POS token.
     */
    private final XMLSettingManager xmlSettingManager;

    /**
     * Business logo file picked but not yet uploaded. saveBusinessLogoSetting uploads it only
     * while this is non-null, and onClearBusinessLogo resets it so a cleared logo is not uploaded.
     */
    private File inputBusinessLogo;
    /**
     * Signature file last picked. onChooseSignature uploads it as soon as it is chosen, so this
     * field only records the choice.
     */
    private File inputSignature;
    /**
     * The three prescription image files behave like the signature: each is uploaded to
     * tbl_setting the moment it is picked.
     */
    private File inputPrescriptionHeader;
    private File inputPrescriptionWaterMark;
    private File inputPrescriptionFooter;

    private JFXCheckBox chkIsShowUnsavedConfirmationAlert;
    private JFXButton btnSaveUnsavedConfirmationAlertSetting;


    /**
     * Used by readWidthAndMargin to format stored margins. getGSTTax creates its own local
     * Formatter instead.
     */
    Formatter formatter = new Formatter();

    /**
     * All database and XML reads happen during construction, because initUI ends by calling load.
     * A caller receives a fully populated view from getView.
     */
    public Setting(Model model) {
        this.model = model;

        // The helpers must exist before initUI runs, because building the cards calls hTrans for
        // every label and prompt.
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new DbConnection(model);
        xmlSettingManager = new XMLSettingManager(model);
        view = new StackPane();
        initUI(view);
    }


    /**
     * Builds every card, assigns each card to the left or right column, adds the header and body
     * to root, applies permissions, and finally calls load. Controls therefore exist before any
     * handler or reader touches them.
     */
    private void initUI(StackPane root) {
        root.getStyleClass().add("form-root");

        VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("view-form");

        //Header
        HBox hbxHeader = new HBox();
        hbxHeader.getStyleClass().add("header");

        Label lblHeader = new Label();
        lblHeader.setText(hTrans.trans("settings"));

        hbxHeader.getChildren().add(lblHeader);
        //header

        //Body
        Pane vbxComponents;
        // The same desktop flag decides both the container type and which cards are placed later.
        // An HBox gives two side-by-side columns; a VBox stacks the left column above the right.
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
        // Items are translated display strings. saveLanguage stores the choice through transToEng,
        // and getLanguage selects it again through transToUrdu.
        cbxSelectLanguage.getItems().addAll(
                hTrans.trans("english"),
                hTrans.trans("urdu")
        );

        // The varargs card appends the save button after the fields and sets its label itself, so
        // buttons created before a card call need no text of their own.
        VBox vbxLanguage = card(hTrans.trans("language_settings"), btnSaveLanguage, cbxSelectLanguage);

        //Make All Invoice Note Default Setting
        txtInvoiceNote = new JFXTextArea();
        txtInvoiceNote.setPromptText(hTrans.trans("a_note_invoice"));
        txtInvoiceNote.setMinHeight(100);

        chkSetAsDefault = new JFXCheckBox();
        chkSetAsDefault.setText(hTrans.trans("set_as_default"));

        btnSaveInvoiceNote = new JFXButton();
        // The array overload of card places chkSetAsDefault in the same centred row as the save
        // button, below the note area.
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
        // The chosen report type is the one field saveInvoiceReportStatus insists on. Paper size
        // and header choices may stay unselected and are written as they are.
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

        // Restricted to floating-point input further down. saveInvoiceReportStatus rejects it when
        // blank or exactly "0", then stores it with Float.parseFloat in reports_font_size.
        txtTableContentFontSize = new JFXTextField();
        txtTableContentFontSize.setPromptText(hTrans.trans("table_content_font_size"));

        // ITEM WISE
        Label lblItemWiseSetting = new Label();
        lblItemWiseSetting.setText(hTrans.trans("item_wise_setting"));
        lblItemWiseSetting.setStyle("-fx-font-weight: bold;");
        lblItemWiseSetting.setMaxWidth(Double.MAX_VALUE);
        lblItemWiseSetting.setAlignment(Pos.CENTER_LEFT);

        HBox hbxItemWiseSettings = new HBox();
        hbxItemWiseSettings.setSpacing(10);
        hbxItemWiseSettings.setAlignment(Pos.CENTER_LEFT);

        // These four checkboxes map one-to-one onto the boolean columns show_uom, show_batch_no,
        // show_bonus_qty and show_tax.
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

        // A three-way choice rather than a checkbox. Its translated text is stored as a string in
        // show_discount, while the checkboxes beside it are stored as booleans.
        cbkIsShowDiscount = new JFXComboBox<>();
        cbkIsShowDiscount.setPromptText(hTrans.trans("show_discount"));
        cbkIsShowDiscount.getItems().addAll(
                hTrans.trans("always_show"),
                hTrans.trans("show_when_used"),
                hTrans.trans("always_hide")
        );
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

        // Invoice-level flags saved to show_invoice_discount, show_invoice_charges,
        // show_invoice_tax and show_invoice_previous_balance.
        chkIsInvoiceDiscount = new JFXCheckBox(hTrans.trans("is_show_discount"));
        chkIsInvoiceCharges = new JFXCheckBox(hTrans.trans("is_show_charges"));
        chkIsInvoiceTax = new JFXCheckBox(hTrans.trans("is_show_tax"));
        chkIsInvoicePreviousBalance = new JFXCheckBox(hTrans.trans("is_show_previous_balance"));
        hbxInvoiceWiseSettings.getChildren().addAll(chkIsInvoiceDiscount, chkIsInvoiceCharges, chkIsInvoiceTax, chkIsInvoicePreviousBalance);

        btnSaveReportSetting = new JFXButton();

        // Controls appear top to bottom in argument order, followed by the save button added by
        // card.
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
        // card sets this same text again when the button is attached, so removing this line
        // changes nothing visible.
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
        // Both printer combos start empty. getPrintersName fills them with the installed print
        // services during load, and readPrinterSetting then selects the stored names.
        cbxReceiptReportPrinterSetting.setPromptText(hTrans.trans("receipt_report"));

        cbxBarcodeLabelsPrinterSetting = new JFXComboBox<>();
        cbxBarcodeLabelsPrinterSetting.setPromptText(hTrans.trans("barcode_labels"));

        // Starts at "1". No key filter is attached to this field, unlike the margin fields.
        // storePrinter writes 1 when it is blank and otherwise parses it with Integer.parseInt.
        txtPrintCopies = new JFXTextField("1");
        txtPrintCopies.setPromptText(hTrans.trans("print_no_of_copies"));

        cbxInvTaxAsSetting = new JFXComboBox<>();
        cbxInvTaxAsSetting.setPromptText(hTrans.trans("act_invoice_tax_as"));
        // Shown in the printer card but written to tbl_setting.inv_tax_as by saveInvTaxAsSetting,
        // which storePrinter calls before writing the XML printer settings.
        cbxInvTaxAsSetting.getItems().addAll(hTrans.trans("tax_in_per"), hTrans.trans("service_charges_per"));

        btnSaveReportsDefaultPrinterSetting = new JFXButton();

        VBox vbxMainReportsDefaultPrinterSetting = card(hTrans.trans("default_printer_setting"), btnSaveReportsDefaultPrinterSetting, cbxReceiptReportPrinterSetting, txtPrintCopies,
                cbxInvTaxAsSetting, cbxBarcodeLabelsPrinterSetting);

        // One InputRestrict instance supplies the floating-point filter for the font-size, width
        // and margin fields and the numeric filter for the POS id.
        InputRestrict inputRestrict = new InputRestrict();
        inputRestrict.setFloatingPointValidation(txtTableContentFontSize);

        // getTableContentFontSize aside, width and margins are read from XML by
        // readWidthAndMargin, which shows 210.0 here when no width is stored.
        txtWidth = new JFXTextField();
        txtWidth.setPromptText(hTrans.trans("width"));
        inputRestrict.setFloatingPointValidation(txtWidth);

        // The four margins share one row with 5 pixels between fields. storeRecieptSetting turns
        // each blank margin into null through parseFloatOrNull.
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

        // Receipt counterpart of the invoice discount combo. Its translated value goes to
        // show_discount_receipt, and the grow priority lets it fill the row.
        cbkIsShowDiscountReceipt = new JFXComboBox<>();
        cbkIsShowDiscountReceipt.setPromptText(hTrans.trans("show_discount"));
        cbkIsShowDiscountReceipt.getItems().addAll(
                hTrans.trans("always_show"),
                hTrans.trans("show_when_used"),
                hTrans.trans("always_hide")
        );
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

        // Receipt-level flags saved by storeRecieptSetting to the matching *_receipt boolean
        // columns of tbl_setting.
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
        // Width, margins and the two labelled groups stack in this order above the save button.
        VBox vbxMainReceipReportSetting = card(hTrans.trans("receipt_report_setting"), btnSaveReceiptReportSetting,
                txtWidth,
                marginRow,
                itemWiseBox,
                invoiceWiseBox);

        // Fixed 150 by 150 frame, so an oversized signature image cannot push the card wider.
        HBox hbxContentSignature = new HBox();
        hbxContentSignature.getStyleClass().add("hbx-buiz-logo");
        hbxContentSignature.setMaxWidth(150);
        hbxContentSignature.setMaxHeight(150);

        imgSignatureForInvoice = new ImageView();
        imgSignatureForInvoice.setSmooth(true);
        // preserveRatio keeps the signature undistorted while fitting it inside 150 by 150.
        imgSignatureForInvoice.setPreserveRatio(true);
        imgSignatureForInvoice.setFitWidth(150);
        imgSignatureForInvoice.setFitHeight(150);

        hbxContentSignature.getChildren().add(imgSignatureForInvoice);

        btnChooseSignatureForInvoice = new JFXButton("Choose Signature");
        btnClearSignatureForInvoice = new JFXButton("X");

        // Overload resolution tries fixed-arity methods before varargs, so this call takes the
        // logo overload. The nulls leave no checkboxes and no save button, because the signature
        // is written to the database as soon as it is picked or cleared.
        VBox vbxSignatureForInvoiceLogo = card(hTrans.trans("signature_for_invoice"), btnChooseSignatureForInvoice, btnClearSignatureForInvoice,
                hbxContentSignature,
                null,
                null,
                null
        );

        //Make FBR Setting
        cbxFBRIntegration = new JFXComboBox<>();
        cbxFBRIntegration.setPromptText(hTrans.trans("fbr_integration"));
        // Picking yes here makes onFbrSelectionChanged tick and lock the PCT-code checkbox.
        // saveFBRSetting stores the choice as a boolean.
        cbxFBRIntegration.getItems().addAll(
                hTrans.trans("yes"),
                hTrans.trans("no")
        );

        cbxFBRIntegrationFor = new JFXComboBox<>();
        cbxFBRIntegrationFor.setPromptText(hTrans.trans("fbr_integration_for"));
        // This choice decides which credential fields are shown and where they are stored: digital
        // invoicing writes to tbl_setting, anything else to the XML settings.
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
        // Lets the environment and scenario row take spare height in the card, with both children
        // growing horizontally.
        VBox.setVgrow(hbxFBRModeSelector, Priority.ALWAYS);

        cbxFBREnvironment = new JFXComboBox<>();
        cbxFBREnvironment.setPromptText(hTrans.trans("fbr_environment"));
        cbxFBREnvironment.getItems().addAll(
                hTrans.trans("fbr_sandbox"),
                hTrans.trans("fbr_production")
        );
        HBox.setHgrow(cbxFBREnvironment, Priority.ALWAYS);

        // Shown or hidden by onFbrSelectionChanged. It is required only for digital invoicing in
        // the sandbox environment.
        txtFBRScenarioId = new JFXTextField();
        txtFBRScenarioId.setPromptText(hTrans.trans("fbr_scenario_id"));
        HBox.setHgrow(txtFBRScenarioId, Priority.ALWAYS);


        hbxFBRModeSelector.getChildren().addAll(
                cbxFBREnvironment,
                txtFBRScenarioId
        );

        txtFBRPOSId = new JFXTextField();
        txtFBRPOSId.setPromptText(hTrans.trans("pos_reg_id"));
        // Key-typed filter, so only input accepted by numeric_validation reaches the POS
        // registration id.
        txtFBRPOSId.addEventFilter(KeyEvent.KEY_TYPED, inputRestrict.numeric_validation());

        txtFBRTokenPos = new JFXTextField();
        // The POS token and the digital token share the same prompt. onFbrSelectionChanged keeps
        // only one of them visible, depending on the integration type.
        txtFBRTokenPos.setPromptText(hTrans.trans("fbr_token"));

        txtFBRTokenDigital = new JFXTextField();
        txtFBRTokenDigital.setPromptText(hTrans.trans("fbr_token"));

        // Stretched to full width and left-aligned so it lines up with the text fields above it.
        // Its state is saved to show_pct_code.
        chkShowPctCode = new JFXCheckBox(hTrans.trans("show_pct_code"));
        chkShowPctCode.setMaxWidth(Double.MAX_VALUE);
        chkShowPctCode.setAlignment(Pos.CENTER_LEFT);

        btnSaveFBRSetting = new JFXButton();

        // The card lists every FBR control. Visibility changes made later in onFbrSelectionChanged
        // collapse the unused fields, because their managed flag is switched along with
        // visibility.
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
        // savePrefixMrNo writes this text with no emptiness check, so a blank prefix is saved as
        // an empty string.
        txtPrefixMrNo.setPromptText(hTrans.trans("prefix_mr_no"));
        // This card is built with a null save button, so this button is passed as an ordinary
        // field. It keeps the label given here and sits between the prefix field and the image
        // rows.
        btnSavePrescription = new JFXButton(hTrans.trans("save_changes"));

        // --- Header Horizontal Section ---
        HBox hbxMainContentPrescriptionHeader = new HBox();
        hbxMainContentPrescriptionHeader.getStyleClass().add("hbx_left");

        // The header preview is limited to 150 wide and 50 high, matching the fit size of its
        // ImageView. The watermark box below is 150 square.
        HBox hbxContentPrescriptionHeader = new HBox();
        hbxContentPrescriptionHeader.getStyleClass().add("hbx-buiz-logo");
        hbxContentPrescriptionHeader.setMaxWidth(150);
        hbxContentPrescriptionHeader.setMaxHeight(50);

        imgPrescriptionHeader = new ImageView();
        imgPrescriptionHeader.setSmooth(true);
        imgPrescriptionHeader.setPreserveRatio(true);
        imgPrescriptionHeader.setFitWidth(150);
        imgPrescriptionHeader.setFitHeight(50);

        hbxContentPrescriptionHeader.getChildren().add(imgPrescriptionHeader);

        // Choosing a header uploads it at once through onChoosePrescriptionHeader; the card has no
        // separate save step for images.
        btnChoosePrescriptionHeader = new JFXButton("Choose Header");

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
        // Binding managed to visible makes the card release its space when load hides it for
        // businesses without the hospital module.
        vbxPrescriptionSetting.managedProperty().bind(vbxPrescriptionSetting.visibleProperty());


        // Single checkbox card. saveUnsavedConfirmationAlertSetting stores its state in
        // show_unsaved_confirmation_alert.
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

        // vbxShowChart is an empty holder; getChartName puts the chosen chart into it during load
        // and again after each chart save.
        VBox vbxChart = card(hTrans.trans("graphical_chart_setting"), btnSaveChart, vbxShowChart, cbxSelectChart);

        //Change Password Setting
        HBox hbxCurrent = new HBox();
        hbxCurrent.getStyleClass().add("field-spacing");

        // Each password row pairs a masked field with a plain text field bound to the same text.
        // The row's checkbox decides which of the two is shown.
        txtCurrentPassword = new JFXPasswordField();
        txtCurrentPassword.setPromptText(hTrans.trans("current_password"));
        HBox.setHgrow(txtCurrentPassword, Priority.ALWAYS);

        JFXTextField txtShowCurrentPassword = new JFXTextField();
        txtShowCurrentPassword.setPromptText(hTrans.trans("current_password"));
        // Bidirectional binding keeps both fields holding the same text, so savePassword can read
        // the masked field whichever one the user typed into.
        txtShowCurrentPassword.textProperty().bindBidirectional(txtCurrentPassword.textProperty());
        HBox.setHgrow(txtShowCurrentPassword, Priority.ALWAYS);

        CheckBox chkCurrentPassword = new CheckBox();
        chkCurrentPassword.getStyleClass().add("check-box1");

        // Binding managed as well as visible removes the hidden field from layout, so only one
        // field occupies the row at a time.
        txtCurrentPassword.managedProperty().bind(chkCurrentPassword.selectedProperty().not());
        txtCurrentPassword.visibleProperty().bind(chkCurrentPassword.selectedProperty().not());

        txtShowCurrentPassword.managedProperty().bind(chkCurrentPassword.selectedProperty());
        txtShowCurrentPassword.visibleProperty().bind(chkCurrentPassword.selectedProperty());

        hbxCurrent.getChildren().addAll(txtCurrentPassword, txtShowCurrentPassword, chkCurrentPassword);

        HBox hbxNewPassword = new HBox();
        hbxNewPassword.getStyleClass().add("field-spacing");

        // Third password field, declared apart from the others but handled like them. savePassword
        // requires it to equal the confirm field.
        txtNewPassword = new JFXPasswordField();
        txtNewPassword.setPromptText(hTrans.trans("new_password"));
        HBox.setHgrow(txtNewPassword, Priority.ALWAYS);

        JFXTextField txtShowNewPassword = new JFXTextField();
        txtShowNewPassword.setPromptText(hTrans.trans("new_password"));
        txtShowNewPassword.textProperty().bindBidirectional(txtNewPassword.textProperty());
        HBox.setHgrow(txtShowNewPassword, Priority.ALWAYS);

        CheckBox chkNewPassword = new CheckBox();
        chkNewPassword.getStyleClass().add("check-box1");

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

        // Visible and managed are bound in the opposite order to the other rows; the effect is the
        // same.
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
        // onTaxInputChanged, added in load, clears this field whenever its value rises above 100.
        txtTax.setPromptText(hTrans.trans("gst_rate_per"));
        btnSaveTax = new JFXButton();
        VBox vbxMainTax = card(hTrans.trans("tax_rate_info"), btnSaveTax, txtTax);

        //Make Decimal Point Setting
        cbxDecimalPoint = new JFXComboBox<>();
        cbxDecimalPoint.setPromptText(hTrans.trans("decimal_point"));
        // The choices are literal digits rather than translated text. saveDecimalPoint stores the
        // selection as an integer, and getDecimalPoint also copies it into Login.DECIMAL_POINT.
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
        // The display text is stored through transToEng in expiry_status and restored through
        // transToUrdu.
        cboProductExpiryAlert.getItems().addAll(
                hTrans.trans("on"),
                hTrans.trans("off")
        );
        btnSaveProductExpiryAlert = new JFXButton();
        VBox vbxMainProductExpiryAlert = card(hTrans.trans("product_expiry_alert"), btnSaveProductExpiryAlert, cboProductExpiryAlert);

        //Customer Overdue Payment
        txtOverduePayment = new JFXTextField();
        // A numeric key filter is attached in load. saveOverdueDaysQty stores the text as an
        // integer in overdue_days.
        txtOverduePayment.setPromptText(hTrans.trans("number_of_over_days"));

        btnSaveOverduePayment = new JFXButton();

        VBox vbxMainOverduePayment = card(hTrans.trans("customer_overdue_payment"), btnSaveOverduePayment, txtOverduePayment);

        //Accounts Statement Report Setting
        cboAccountReceivableReportSetting = new JFXComboBox<>();
        cboAccountReceivableReportSetting.setPromptText(hTrans.trans("open_report_as"));
        // The choice is stored in account_receivable_report_type through transToEng, like the
        // other single-choice combos.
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
        // The salesman rule is saved as text in salesman_setting.
        cbxSaleManSetting.getItems().addAll(
                hTrans.trans("mandatory_user_full_name"),
                hTrans.trans("optional")
        );

        btnSaveSaleManSetting = new JFXButton();
        VBox vbxMainSaleManSetting = card(hTrans.trans("sales_man_setting"), btnSaveSaleManSetting, cbxSaleManSetting);

        //Make Sale Invoice Product Dropdown List Setting
        cbxSaleInvoiceSetting = new JFXComboBox<>();
        cbxSaleInvoiceSetting.setPromptText(hTrans.trans("barcode_product_drop_down_list"));
        // The product drop-down rule is saved to qty_status.
        cbxSaleInvoiceSetting.getItems().addAll(
                hTrans.trans("show_all_products"),
                hTrans.trans("show_products_having_qty_greater_than_0")
        );
        btnSaveSaleInvoiceSetting = new JFXButton();
        VBox vbxMainSaleInvoiceSetting = card(hTrans.trans("sale_invoice_settings"), btnSaveSaleInvoiceSetting, cbxSaleInvoiceSetting);

        //Make Purchase Price in Invoice Setting
        cbxPurPriceInInvSetting = new JFXComboBox<>();
        cbxPurPriceInInvSetting.setPromptText(hTrans.trans("select_pur_price_setting"));
        // The purchase price source is saved to pur_price_status.
        cbxPurPriceInInvSetting.getItems().addAll(
                hTrans.trans("last_purchase_price"),
                hTrans.trans("avg_purchase_price")
        );
        btnSavePurPriceInInvSetting = new JFXButton();
        VBox vbxMainPurPriceInInvSetting = card(hTrans.trans("purchase_price_in_invoice"), btnSavePurPriceInInvSetting, cbxPurPriceInInvSetting);

        //Make Purchase Price Update After Edit Invoice Setting
        cbxPurPriceChangeAfterEditSetting = new JFXComboBox<>();
        cbxPurPriceChangeAfterEditSetting.setPromptText(hTrans.trans("purchase_price_change_after_edit"));
        // Unlike the other combos, this yes/no choice is stored as a boolean in
        // update_price_status.
        cbxPurPriceChangeAfterEditSetting.getItems().addAll(
                hTrans.trans("yes"),
                hTrans.trans("no")
        );
        btnSavePurPriceUpdateSetting = new JFXButton();
        VBox vbxMainPurPriceUpdateSetting = card(hTrans.trans("purchase_price_update_setting"), btnSavePurPriceUpdateSetting, cbxPurPriceChangeAfterEditSetting);

        //Make UOM Setting
        cbxUomSetting = new JFXComboBox<>();
        cbxUomSetting.setPromptText(hTrans.trans("select_uom_setting"));
        // The UOM mode is required on save; the default billing unit below is optional.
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

        // Passed as the last parameter of the logo overload, so it sits below the two visibility
        // checkboxes.
        btnSaveBusinessLogoSetting = new JFXButton(hTrans.trans("save_changes"));

        hbxContentLogo.getChildren().add(imgBusinessLogo);

        HBox hbxClearBusinessLogo = new HBox();
        hbxClearBusinessLogo.getStyleClass().add("hbx-center");

        btnChooseLogo = new JFXButton("Choose Business Logo");
        // The X button only clears the preview and marks the logo for removal; the stored image
        // changes when the save button runs.
        btnClearBusinessLogo = new JFXButton("X");

        chkIsShowLogoInReceiptReports = new JFXCheckBox(hTrans.trans("is_show_in_receipt_reports"));
        chkIsShowLogoInInvoiceReports = new JFXCheckBox(hTrans.trans("is_show_in_invoice_reports"));

        VBox vbxBusinessLogo = card(hTrans.trans("business_logo_setting"), btnChooseLogo, btnClearBusinessLogo,
                hbxContentLogo,
                chkIsShowLogoInReceiptReports,
                chkIsShowLogoInInvoiceReports,
                btnSaveBusinessLogoSetting
        );

        //Sms module setting
        cbxSMSIntegration = new JFXComboBox<>();
        cbxSMSIntegration.setPromptText(hTrans.trans("service_provider"));
        // load installs a cell factory that greys out and disables the first two entries.
        // isSMSSettingFieldEmpty compares the selection to the literal last entry, so that text
        // must stay as it is.
        cbxSMSIntegration.getItems().addAll(
                "Vonage",
                "Twilio",
                "Veevo Tech",
                "No Service Provider"
        );

        txtSMSAccountId = new JFXTextField();
        // The account id is required unless the last provider entry is chosen. The token field
        // below is disabled in load.
        txtSMSAccountId.setPromptText(hTrans.trans("account_id_api_key"));

        txtSMSToken = new JFXTextField();
        txtSMSToken.setPromptText(hTrans.trans("secret_key_token"));

        // These three checkboxes are saved to sms_invoice_default, sms_payable_default and
        // sms_receivable_default.
        cbxInvoiceDefault = new JFXCheckBox();
        cbxInvoiceDefault.setText("Invoice");

        cbxAccountPayable = new JFXCheckBox();
        cbxAccountPayable.setText("Account Payable");

        cbxAccountReceivable = new JFXCheckBox();
        cbxAccountReceivable.setText("Account Receivable");

        btnSaveSMSSetting = new JFXButton();

        // The three default checkboxes share the bottom row with the save button. Provider and
        // credential fields stack above them.
        VBox vbxSMSSetting = card(hTrans.trans("sms_module"), btnSaveSMSSetting,
                new Node[]{cbxInvoiceDefault, cbxAccountPayable, cbxAccountReceivable},
                new Node[]{cbxSMSIntegration, txtSMSAccountId, txtSMSToken}
        );

        // Desktop layout: twelve cards on the left and fourteen on the right, with every card
        // built above placed once.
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
            // A Node can have only one parent, so each card is added to exactly one column in
            // either branch.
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
            VBox.setVgrow(vbxLeft, Priority.ALWAYS);
            VBox.setVgrow(vbxRight, Priority.ALWAYS);
            HBox.setHgrow(vbxComponents, Priority.ALWAYS);
            VBox.setVgrow(vbxMainTax, Priority.ALWAYS);
            VBox.setVgrow(vbxMainDecimalPoint, Priority.ALWAYS);
            VBox.setVgrow(vbxMainSearchCriteriaSetting, Priority.ALWAYS);
            VBox.setVgrow(vbxMainSearchingMethodSetting, Priority.ALWAYS);
            VBox.setVgrow(vbxMainReportsDefaultPrinterSetting, Priority.ALWAYS);
            VBox.setVgrow(vbxMainReceipReportSetting, Priority.ALWAYS);
            VBox.setVgrow(vbxMainProductExpiryAlert, Priority.ALWAYS);
            // Vertical grow hints let the listed cards share spare height when the columns are
            // stacked.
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
        root.getChildren().add(vbxMain);

        // Called once the header and every card are attached under root, so the call sees the
        // whole tree.
        hView.getUserPermissions(root, null, null, null, null, null, null, null, 18);
        // On Android or web runs, or while the model is in financial-year view, the language card
        // stays visible but cannot be used.
        if (com.briverio.esalesanalyst.setting.Setting.ANDROID_RUN()
                || com.briverio.esalesanalyst.setting.Setting.WEB_RUN || model.getIsViewFinancialYear()) {
            vbxLanguage.setDisable(true);
        }
        // Last step of construction: handlers and stored values are applied only after all
        // controls exist.
        load();
    }

    /**
     * General card: a heading, then each field in order, then the save button when one is given.
     * Fields must not be null, since a Parent's children list rejects null.
     */
    private VBox card(String heading, JFXButton btnSave, Node... fields) {
        VBox vbxMain = new VBox();

        vbxMain.getStyleClass().addAll("component-spacing", "setting-card");
        VBox.setVgrow(vbxMain, Priority.ALWAYS);

        Label lblHeading = new Label(heading);
        lblHeading.getStyleClass().add("size_28");

        vbxMain.getChildren().add(lblHeading);

        for (Node field : fields) {
            vbxMain.getChildren().add(field);
        }

        // The button's text is overwritten here, so any label set earlier on a save button passed
        // to this overload is replaced.
        if (btnSave != null) {
            btnSave.getStyleClass().add("size_16");
            btnSave.setText(hTrans.trans("save_changes"));
            vbxMain.getChildren().addAll(btnSave);
        }

        return vbxMain;

    }

    /**
     * Row card: the fields stack under the heading, and the nodes plus the save button share one
     * centred row at the bottom.
     */
    private VBox card(String heading, JFXButton btnSave, Node[] nodes, Node[] fields) {
        VBox vbxMain = new VBox();

        vbxMain.getStyleClass().addAll("component-spacing", "setting-card");
        VBox.setVgrow(vbxMain, Priority.ALWAYS);

        Label lblHeading = new Label(heading);
        lblHeading.getStyleClass().add("size_28");

        vbxMain.getChildren().add(lblHeading);

        for (Node field : fields) {
            vbxMain.getChildren().add(field);
        }

        // btnSave is used without a null check, so callers of this overload must always pass a
        // button.
        btnSave.setText(hTrans.trans("save_changes"));
        btnSave.getStyleClass().add("size_16");

        HBox hbx = new HBox();
        hbx.getStyleClass().add("hbx-center");

        // Row nodes come before the save button, so the button ends up rightmost.
        for (Node node : nodes) {
            hbx.getChildren().add(node);
        }

        hbx.getChildren().add(btnSave);

        vbxMain.getChildren().addAll(hbx);

        return vbxMain;

    }

    /**
     * Image card: the picture sits left of a column holding the clear and choose buttons. Optional
     * checkboxes and a save button go below, and nulls skip them.
     */
    private VBox card(String heading, JFXButton btnChooseLogo, JFXButton btnClearLogo, Node logo,
            JFXCheckBox chkIsShowLogoInReceiptReports, JFXCheckBox chkIsShowLogoInInvoiceReports, JFXButton btnSaveBusinessLogoSetting) {
        VBox vbxMain = new VBox();

        vbxMain.getStyleClass().addAll("component-spacing", "setting-card");
        VBox.setVgrow(vbxMain, Priority.ALWAYS);

        Label lblHeading = new Label(heading);
        lblHeading.getStyleClass().add("size_28");

        btnChooseLogo.getStyleClass().add("size_16");
        btnClearLogo.getStyleClass().add("size_16");

        HBox hbx = new HBox();
        hbx.setSpacing(10);

        VBox vBox = new VBox();
        vBox.getStyleClass().add("component-spacing");
        // The clear button is placed above the choose button in the side column.
        vBox.getChildren().addAll(btnClearLogo, btnChooseLogo);
        hbx.getChildren().addAll(logo, vBox);

        vbxMain.getChildren().addAll(lblHeading, hbx);

        HBox hbxCheckbox = new HBox();
        hbxCheckbox.setSpacing(10);

        if (chkIsShowLogoInReceiptReports != null) {
            hbxCheckbox.getChildren().add(chkIsShowLogoInReceiptReports);
        }

        if (chkIsShowLogoInInvoiceReports != null) {
            hbxCheckbox.getChildren().add(chkIsShowLogoInInvoiceReports);
        }

        // The checkbox row is added even when both checkboxes are null, leaving an empty row in
        // the signature card.
        vbxMain.getChildren().add(hbxCheckbox);

        if (btnSaveBusinessLogoSetting != null) {
            vbxMain.getChildren().add(btnSaveBusinessLogoSetting);
        }

        return vbxMain;

    }

    /**
     * Returns the root built in the constructor; the same instance is returned on every call.
     */
    public StackPane getView() {
        return view;
    }

    /**
     * Wires behaviour first and loads values second. Listeners that must react to loaded values
     * are attached before the readers run, and those that must not are attached after them.
     */
    private void load() {
        hView.buttonShortcut(null, null, null, null, null, null);

        // The first two SMS integration options are shown greyed out and cannot be selected
        cbxSMSIntegration.setCellFactory(new Callback<ListView<String>, ListCell<String>>() {
            @Override
            public ListCell<String> call(ListView<String> param) {
                // A new cell is produced on demand. The ListView reuses cells for different items,
                // so each branch sets both text and disable state.
                return new ListCell<String>() {
                    @Override
                    protected void updateItem(String item, boolean empty) {
                        super.updateItem(item, empty);
                        if (!empty && item != null) {
                            setText(item);
                            // The index of the cell in the list, not the item text, decides
                            // disabling: positions 0 and 1 are blocked.
                            if (getIndex() < 2) {
                                setStyle("-fx-text-fill: gray");
                                setDisable(true);
                            } else {
                                setDisable(false);
                            }
                        } else {
                            // Empty cells are re-enabled so a recycled cell does not stay blocked.
                            setText(null);
                            setDisable(false);
                        }
                    }
                };
            }
        });

        // The token field stays read-only. getSMSSetting still fills it from the database and
        // saveSMSSetting still writes its current text.
        txtSMSToken.setDisable(true);

        // One listener instance is shared by all three FBR combos, so a change in any of them
        // recalculates the whole FBR layout.
        ChangeListener<String> updateFBRFieldsVisibility = (obs, oldVal, newVal) -> onFbrSelectionChanged(obs, oldVal, newVal);
        
        // Attached before getFBRSetting runs, so setting the stored FBR values during load fires
        // this listener and applies the matching field visibility.
        cbxFBRIntegration.getSelectionModel().selectedItemProperty().addListener(updateFBRFieldsVisibility);
        cbxFBRIntegrationFor.getSelectionModel().selectedItemProperty().addListener(updateFBRFieldsVisibility);
        cbxFBREnvironment.getSelectionModel().selectedItemProperty().addListener(updateFBRFieldsVisibility);

        //Save language
        btnSaveLanguage.setOnAction((event) -> {
            onSaveLanguage(event);
        });

        //Save Theme
        btnSaveChart.setOnAction((event) -> {
            onSaveChart(event);
        });

        //Save Password
        btnSavePassword.setOnAction((event) -> {
            onSavePassword(event);
        });

        //Save Tax
        btnSaveTax.setOnAction((event) -> {
            onSaveGstTax(event);
        });

        //Save Decimal point
        btnSaveDecimalPoint.setOnAction((event) -> {
            onSaveDecimalPoint(event);
        });

        //Save Product Expiry Status
        btnSaveProductExpiryAlert.setOnAction((event) -> {
            onSaveProductExpiryAlert(event);
        });

        //Save Overdue Payment
        btnSaveOverduePayment.setOnAction((event) -> {
            onSaveOverdueDaysQty(event);
        });

        //Save Accound Receivable report setting
        btnSaveAccountReceivableReportSetting.setOnAction((event) -> {
            onSaveAccountReceivableReportType(event);
        });

        btnSaveInvoiceNote.setOnAction((event) -> {
            onSaveInvoiceNote(event);
        });

        btnSaveReceiptInvoiceNote.setOnAction((event) -> {
            onSaveInvoiceReceiptNote(event);
        });

        btnSaveReportSetting.setOnAction((event) -> {
            onSaveInvoiceReportStatus(event);
        });

        btnSaveSearchCriteriaSetting.setOnAction((event) -> {
            onSaveSearchCriteria(event);
        });

        btnSaveSearchingMethodSetting.setOnAction((event) -> {
            onSaveSearchingMethod(event);
        });

        btnSaveSaleManSetting.setOnAction((event) -> {
            onSaveSalesman(event);
        });

        btnSavePurPriceInInvSetting.setOnAction((event) -> {
            onSavePurPriceInInv(event);
        });

        btnSaveSaleInvoiceSetting.setOnAction((event) -> {
            onSaveSaleInvoice(event);
        });

        btnSavePurPriceUpdateSetting.setOnAction((event) -> {
            onSavePurPriceUpdate(event);
        });

        btnSaveUomSetting.setOnAction((event) -> {
            onSaveUom(event);
        });

        // The printer button saves two things: the inv_tax_as column in the database and the
        // printer names and copies in XML.
        btnSaveReportsDefaultPrinterSetting.setOnAction((event) -> {
            onStorePrinter(event);
        });

        btnSaveReceiptReportSetting.setOnAction((event) -> {
            onStoreReceiptSetting(event);
        });

        // FBR Integration setting saving
        btnSaveFBRSetting.setOnAction(event -> onSaveFbr(event));

        btnSaveSMSSetting.setOnAction((event) -> {
            onSaveSms(event);
        });

        // Choosing a logo only previews it and records the file; the upload waits for the logo
        // card's save button.
        btnChooseLogo.setOnAction((event) -> {
            onChooseBusinessLogo(event);
        });

        btnSaveBusinessLogoSetting.setOnAction((event) -> {
            onSaveBusinessLogo(event);
        });

        // Choosing a signature or a prescription image writes it to the database immediately, with
        // no save button involved.
        btnChooseSignatureForInvoice.setOnAction(event -> onChooseSignature(event));

        btnChoosePrescriptionHeader.setOnAction(event -> onChoosePrescriptionHeader(event));

        btnChoosePrescriptionWaterMark.setOnAction(event -> onChoosePrescriptionWaterMark(event));

        btnChoosePrescriptionFooter.setOnAction(event -> onChoosePrescriptionFooter(event));

        // Clearing the signature updates the database at once, while clearing the logo on the next
        // line only marks it for removal at save time.
        btnClearSignatureForInvoice.setOnAction(event -> onClearSignature(event));

        btnClearBusinessLogo.setOnAction(event -> onClearBusinessLogo(event));

        btnSavePrescription.setOnAction(event -> onPrefixMrNoAction(event));

        btnSaveUnsavedConfirmationAlertSetting.setOnAction(event -> onUnsavedConfirmationAction(event));

        //get setting
        getChartName();
        getLanguage();
        getGSTTax();
        getDecimalPoint();
        getProductExpiryStatus();
        getInvNote();
        getInvReceiptNote();
        getOverdueDays();
        getAccountReceivableReportType();
        getReceiptReportStatus();
        getInvoiceReportStatus();
        getSearchCriteriaSetting();
        getSearchMethodSetting();
        getSalesmanSetting();
        getPurPriceInInvoiceSetting();
        getSaleInvoiceSetting();
        getPurPriceUpdateSetting();
        getBusinessLogo();
        getInvoiceSignature();
        // getPrintersName must run before readPrinterSetting: it fills the printer items and
        // preselects the system default, which the stored XML choice then replaces.
        getPrintersName();
        getUomSetting();
        getBusinessLogoStatus();
        getFBRSetting();
        getSMSSetting();

        // Prescription images are read only when the hospital module is on; otherwise the card is
        // hidden and, through its managed binding, takes no space.
        if (!model.getHospitalModule()) {
            vbxPrescriptionSetting.setVisible(false);
        } else {
            getPrescriptionSetting();
        }

        // XML-backed settings are read after the database-backed ones; they touch different
        // controls.
        readPrinterSetting();
        readWidthAndMargin();
        getInvTaxAsSetting();
        getPrefixMrNo();
        getShowUnsavedConfiramtionAlertSetting();

        // One ReturnValue instance is captured by the tax listener and reused on every text
        // change.
        ReturnValue rv = new ReturnValue();

        // Added after getGSTTax, so the stored rate is not checked when it loads. Only later edits
        // above 100 are cleared.
        txtTax.textProperty().addListener((observable, oldValue, newValue) -> {
            onTaxInputChanged(rv, observable, oldValue, newValue);
        });

        InputRestrict input = new InputRestrict();

        // Key-typed filters block non-numeric keystrokes on these two controls.
        cboProductExpiryAlert.addEventFilter(KeyEvent.KEY_TYPED, input.numeric_validation());
        txtOverduePayment.addEventFilter(KeyEvent.KEY_TYPED, input.numeric_validation());
    }

    /**
     * Pattern shared by the single-choice savers. An empty selection gives a numbered error naming
     * the prompt. Otherwise the method looks up tbl_setting ids and updates the first row's
     * column, or inserts a row holding only this column when the table is empty, then shows the
     * save alert and refocuses the combo.
     */
    private void savePurPriceInInvSetting() {
        if (cbxPurPriceInInvSetting.getSelectionModel().getSelectedItem() == null) {
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), "1. " + cbxPurPriceInInvSetting.getPromptText());
        } else {
            String selectedValue = cbxPurPriceInInvSetting.getSelectionModel().getSelectedItem();
            // con serves only the id lookup and is closed by try-with-resources. The update
            // statement comes from dbCon.prepareStatement and is closed through its own
            // getConnection in each branch.
            try (Connection con = dbCon.getConnection()) {
                //Check Setting
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_setting");
                // Only the first id returned is used; any further rows in tbl_setting are left
                // unchanged.
                if (rs.next()) {
                    //Edit
                    String query = "UPDATE tbl_setting SET pur_price_status = ? WHERE id = ?";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    // The value stored is transToEng of the displayed item, and
                    // getPurPriceInInvoiceSetting converts it back with transToUrdu.
                    ps.setString(1, hTrans.transToEng(selectedValue));
                    ps.setInt(2, rs.getInt("id"));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    cbxPurPriceInInvSetting.requestFocus();
                } else {
                    //Create
                    String query = "INSERT INTO tbl_setting(pur_price_status) VALUES (?)";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setString(1, hTrans.transToEng(selectedValue));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    cbxPurPriceInInvSetting.requestFocus();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Same update-or-insert pattern as savePurPriceInInvSetting, writing the product drop-down
     * choice to qty_status.
     */
    private void saveSaleInvoiceSetting() {
        if (cbxSaleInvoiceSetting.getSelectionModel().getSelectedItem() == null) {
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), "1. " + cbxSaleInvoiceSetting.getPromptText());
        } else {
            String selectedValue = cbxSaleInvoiceSetting.getSelectionModel().getSelectedItem();
            try (Connection con = dbCon.getConnection()) {
                //Check Setting
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_setting");
                if (rs.next()) {
                    //Edit
                    String query = "UPDATE tbl_setting SET qty_status = ? WHERE id = ?";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setString(1, hTrans.transToEng(selectedValue));
                    ps.setInt(2, rs.getInt("id"));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    cbxSaleInvoiceSetting.requestFocus();
                } else {
                    //Create
                    String query = "INSERT INTO tbl_setting(qty_status) VALUES (?)";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setString(1, hTrans.transToEng(selectedValue));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    cbxSaleInvoiceSetting.requestFocus();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Same pattern, but the stored value is a boolean: true when the selection equals the
     * translated yes, false for anything else.
     */
    private void savePurPriceUpdateSetting() {
        if (cbxPurPriceChangeAfterEditSetting.getSelectionModel().getSelectedItem() == null) {
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), "1. " + cbxPurPriceChangeAfterEditSetting.getPromptText());
        } else {
            String selectedValue = cbxPurPriceChangeAfterEditSetting.getSelectionModel().getSelectedItem();
            try (Connection con = dbCon.getConnection()) {
                //Check Setting
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_setting");
                if (rs.next()) {
                    //Edit
                    String query = "UPDATE tbl_setting SET update_price_status = ? WHERE id = ?";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setBoolean(1, selectedValue.equals(hTrans.trans("yes")));
                    ps.setInt(2, rs.getInt("id"));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    cbxPurPriceChangeAfterEditSetting.requestFocus();
                } else {
                    //Create
                    String query = "INSERT INTO tbl_setting(update_price_status) VALUES (?)";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setBoolean(1, selectedValue.equals(hTrans.trans("yes")));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    cbxPurPriceChangeAfterEditSetting.requestFocus();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }


    /**
     * Only the UOM mode is validated. The default billing unit may be unselected, and its selected
     * item, possibly null, is still passed through transToEng and written in the same statement.
     */
    private void saveUomSetting() {

        if (cbxUomSetting.getSelectionModel().getSelectedItem() == null) {
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), "1. " + cbxUomSetting.getPromptText());
        } else {

            String uomSettingSelectedValue = cbxUomSetting.getSelectionModel().getSelectedItem();
            String defaultBillingUomSelectedValue = cbxDefaultBillingUom.getSelectionModel().getSelectedItem();

            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_setting");
                if (rs.next()) {
                    String query = "UPDATE tbl_setting SET uom_status=?, billing_default_uom=? WHERE id=?";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setString(1, hTrans.transToEng(uomSettingSelectedValue));
                    ps.setString(2, hTrans.transToEng(defaultBillingUomSelectedValue));
                    ps.setInt(3, rs.getInt("id"));
                    ps.executeUpdate();
                    ps.getConnection().close();

                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    cbxUomSetting.requestFocus();
                } else {
                    String query = "INSERT INTO tbl_setting (uom_status, billing_default_uom) VALUES "
                            + "(?,?)";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setString(1, hTrans.transToEng(uomSettingSelectedValue));
                    ps.setString(2, hTrans.transToEng(defaultBillingUomSelectedValue));
                    ps.executeUpdate();
                    ps.getConnection().close();

                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    cbxUomSetting.requestFocus();
                }
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Saves only when isFBRSettingFieldEmpty returns true. The shared flags go to row id 1 of
     * tbl_setting. The credentials then split by integration type: the digital token and scenario
     * id go to the same row, and the POS id and POS token go to the XML settings.
     */
    private void saveFBRSetting() {
        if (isFBRSettingFieldEmpty()) {
            try {
                PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_setting SET "
                        + "fbr_integration=?, fbr_integration_for=?, fbr_environment=?, show_pct_code=? WHERE id=?");
                // Getting here means the integration combo has a selection, because a null
                // selection makes the validator add a message and return false.
                ps.setBoolean(1, cbxFBRIntegration.getSelectionModel().getSelectedItem().equals(hTrans.trans("yes")));
                // FOR SQL
                String integrationFor = hTrans.transToEng(cbxFBRIntegrationFor.getSelectionModel().getSelectedItem());
                String fbrEnvironment = hTrans.transToEng(cbxFBREnvironment.getSelectionModel().getSelectedItem());

                ps.setString(2, integrationFor);
                ps.setString(3, fbrEnvironment);
                ps.setBoolean(4, chkShowPctCode.isSelected());
                // A fixed id of 1 is used instead of the looked-up id used by other savers. If no
                // row has that id, the update changes nothing and no error is raised.
                ps.setInt(5, 1);
                ps.executeUpdate();
                ps.getConnection().close();

                // Digital invoicing token goes to the database, POS credentials to the XML settings
                if ("Digital Invoicing".equalsIgnoreCase(integrationFor)) {
                    PreparedStatement psToken = dbCon.prepareStatement("UPDATE tbl_setting SET fbr_token=?, fbr_scenario_id=? WHERE id=?");
                    psToken.setString(1, txtFBRTokenDigital.getText());
                    psToken.setString(2, txtFBRScenarioId.getText());
                    psToken.setInt(3, 1);
                    psToken.executeUpdate();
                    psToken.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                } else {
                    // A fresh model carries just the POS id and POS token; getFBRSetting reads
                    // both back through readFBRSettings.
                    XMLSettingModel xmlSettingModel = new XMLSettingModel();
                    xmlSettingModel.setPosRegId(txtFBRPOSId.getText());
                    xmlSettingModel.setFbrToken(txtFBRTokenPos.getText());
                    xmlSettingManager.storeFBRSettings(xmlSettingModel);
                }
                // Focus returns to the first FBR combo on both branches after a successful write.
                cbxFBRIntegration.requestFocus();

            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }

    }

    /**
     * Returns true when saving may go ahead and false after showing an error alert. The quick path
     * accepts a selected non-yes choice with all three credential fields filled; every other case
     * goes through the itemised checks below.
     */
    private boolean isFBRSettingFieldEmpty() {
        if (cbxFBRIntegration.getSelectionModel().getSelectedItem() != null
                && !cbxFBRIntegration.getSelectionModel().getSelectedItem().equals(hTrans.trans("yes"))
                && !txtFBRPOSId.getText().isEmpty()
                && !txtFBRTokenPos.getText().isEmpty()
                && !txtFBRTokenDigital.getText().isEmpty()) {
            return true;

        } else {
            // Error Handling
            int num = 0;
            // num counts problems, and (num += 1) increments before concatenation, so messages are
            // numbered 1, 2, 3 in the order checked. Example: yes plus digital invoicing plus
            // sandbox, with the scenario id and digital token empty, gives "1. scenario id" and
            // "2. token".
            String msg = "";
            // No integration choice at all is itself an error; the mode checks below are then
            // skipped because they need a yes.
            if (cbxFBRIntegration.getSelectionModel().getSelectedItem() == null) {
                msg += (num += 1) + ". " + hTrans.trans("fbr_integration") + "\n";
            }

            // Validation logic based on Dropdown selections
            if (cbxFBRIntegration.getSelectionModel().getSelectedItem() != null && cbxFBRIntegration.getSelectionModel().getSelectedItem().equals(hTrans.trans("yes"))) {
                String integrationFor = cbxFBRIntegrationFor.getSelectionModel().getSelectedItem();
                String fbrMode = cbxFBREnvironment.getSelectionModel().getSelectedItem();

                // POS Mode requires POS ID
                if (hTrans.trans("tier_1_retailer").equals(integrationFor)) {
                    if (txtFBRPOSId.getText().isEmpty()) {
                        msg += (num += 1) + ". " + hTrans.trans("pos_reg_id") + "\n";
                    }
                }

                // Digital + Sandbox requires Scenario ID
                if (hTrans.trans("digital_invoicing").equals(integrationFor)
                        && hTrans.trans("fbr_sandbox").equals(fbrMode)) {
                    if (txtFBRScenarioId.getText().isEmpty()) {
                        msg += (num += 1) + ". " + hTrans.trans("fbr_scenario_id") + "\n";
                    }
                }

                // POS Mode requires POS Token
                if (hTrans.trans("tier_1_retailer").equals(integrationFor)) {
                    if (txtFBRTokenPos.getText().isEmpty()) {
                        msg += (num += 1) + ". " + hTrans.trans("fbr_token") + "\n";
                    }
                }

                // Digital Mode requires Digital Token
                if (hTrans.trans("digital_invoicing").equals(integrationFor)) {
                    if (txtFBRTokenDigital.getText().isEmpty()) {
                        msg += (num += 1) + ". " + hTrans.trans("fbr_token") + "\n";
                    }
                }
            }

            // Final check to see if we found errors
            if (msg.isEmpty()) {
                return true;
            } else {
                alerts.showErrorAlert(hTrans.trans("a_error_empty"), msg);
                return false;
            }
        }

    }

    /**
     * Writes the provider, account id, token and three default flags to row id 1 of tbl_setting
     * when isSMSSettingFieldEmpty allows it, then shows the save alert and refocuses the provider
     * combo.
     */
    private void saveSMSSetting() {
        if (isSMSSettingFieldEmpty()) {
            try {
                PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_setting SET "
                        + "sms_provider=?, sms_api_id=?, sms_token_key=?, sms_invoice_default=?, sms_payable_default=?, sms_receivable_default=? WHERE id=?");
                // The provider is stored as its displayed text without transToEng, and
                // getSMSSetting sets it back without transToUrdu.
                ps.setString(1, cbxSMSIntegration.getSelectionModel().getSelectedItem());
                ps.setString(2, txtSMSAccountId.getText());
                ps.setString(3, txtSMSToken.getText());
                ps.setBoolean(4, cbxInvoiceDefault.isSelected());
                ps.setBoolean(5, cbxAccountPayable.isSelected());
                ps.setBoolean(6, cbxAccountReceivable.isSelected());
                ps.setInt(7, 1);
                ps.executeUpdate();
                ps.getConnection().close();

                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                cbxSMSIntegration.requestFocus();
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }

    }

    /**
     * Returns true when saving may go ahead. The quick path needs a provider, an account id and a
     * token. Otherwise only two checks run, so a missing token alone does not block the save.
     * Example: provider picked, account id typed, token empty gives no messages, so the method
     * returns true.
     */
    private boolean isSMSSettingFieldEmpty() {
        if (cbxSMSIntegration.getSelectionModel().getSelectedItem() != null && !txtSMSAccountId.getText().isEmpty()
                && !txtSMSToken.getText().isEmpty()) {
            return true;

        } else {
            int num = 0;
            String msg = "";

            if (cbxSMSIntegration.getSelectionModel().getSelectedItem() == null) {
                msg += (num += 1) + ". " + cbxSMSIntegration.getPromptText() + "\n";
            }
            // The account id is required for any provider except the last entry. With no provider
            // selected, the equals test is false, so a blank account id is listed as a second
            // problem.
            if (txtSMSAccountId.getText().isEmpty() && !"No Service Provider".equals(cbxSMSIntegration.getSelectionModel().getSelectedItem())) {
                msg += (num += 1) + ". " + txtSMSAccountId.getPromptText() + "\n";
            }

            if (msg.isEmpty()) {
                return true;
            } else {
                alerts.showErrorAlert(hTrans.trans("a_error_empty"), msg);
                return false;
            }
        }
    }

    /**
     * Reader pattern: select the column from the first row where it is set, and leave the combo on
     * its prompt when none is. Stored English text passes through transToUrdu before setValue.
     */
    private void getPurPriceInInvoiceSetting() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT pur_price_status FROM tbl_setting "
                    + "WHERE pur_price_status IS NOT NULL");
            if (rs.next()) {
                String purPriceStatus = rs.getString("pur_price_status");
                cbxPurPriceInInvSetting.setValue(hTrans.transToUrdu(purPriceStatus));
            }

        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same reader pattern for qty_status, feeding the product drop-down combo.
     */
    private void getSaleInvoiceSetting() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT qty_status FROM tbl_setting "
                    + "WHERE qty_status IS NOT NULL");
            if (rs.next()) {
                String qtystatus = rs.getString("qty_status");
                cbxSaleInvoiceSetting.setValue(hTrans.transToUrdu(qtystatus));
            }

        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Shows no both when no row has the column set and when the stored flag is false, so after a
     * successful query the combo always holds a value.
     */
    private void getPurPriceUpdateSetting() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT update_price_status FROM tbl_setting "
                    + "WHERE update_price_status IS NOT NULL");
            if (rs.next() && rs.getBoolean("update_price_status")) {
                cbxPurPriceChangeAfterEditSetting.setValue(hTrans.trans("yes"));
            } else {
                cbxPurPriceChangeAfterEditSetting.setValue(hTrans.trans("no"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Both combos come from the first row whose uom_status is set. billing_default_uom is read
     * from that same row even when it is null.
     */
    private void getUomSetting() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT uom_status, billing_default_uom FROM tbl_setting "
                    + "WHERE uom_status IS NOT NULL");
            if (rs.next()) {
                cbxUomSetting.setValue(hTrans.transToUrdu(rs.getString("uom_status")));
                cbxDefaultBillingUom.setValue(hTrans.transToUrdu(rs.getString("billing_default_uom")));
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Fills the FBR card from two sources: the XML settings for the POS id and POS token, and
     * tbl_setting for everything else. Setting the combos fires onFbrSelectionChanged, which
     * arranges field visibility.
     */
    private void getFBRSetting() {
        // Read existing settings
        XMLSettingModel xmlSettingModel = new XMLSettingModel();
        // The XML values are read before the query so they are at hand when the row is found.
        xmlSettingManager.readFBRSettings(xmlSettingModel);
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con,
                    "SELECT fbr_integration, fbr_integration_for, fbr_environment, fbr_token, fbr_scenario_id, show_pct_code FROM tbl_setting");

            // The POS fields are filled only inside this branch, so with no tbl_setting row the
            // XML values are read but not shown.
            if (rs.next()) {
                // getBoolean returns false for SQL NULL, so an unset flag shows as no.
                cbxFBRIntegration.setValue(rs.getBoolean("fbr_integration") ? hTrans.trans("yes") : hTrans.trans("no"));
                cbxFBREnvironment.setValue(hTrans.transToUrdu(rs.getString("fbr_environment")));
                String integrationFor = rs.getString("fbr_integration_for");
                cbxFBRIntegrationFor.setValue(hTrans.transToUrdu(integrationFor));

                // Null columns become empty text, which keeps the later isEmpty checks in the
                // validator from failing on null.
                txtFBRScenarioId.setText(rs.getString("fbr_scenario_id") == null ? "" : rs.getString("fbr_scenario_id"));
                txtFBRTokenDigital.setText(rs.getString("fbr_token") == null ? "" : rs.getString("fbr_token"));
                txtFBRTokenPos.setText(xmlSettingModel.getFbrToken() == null ? "" : xmlSettingModel.getFbrToken());
                txtFBRPOSId.setText(xmlSettingModel.getPosRegId() == null ? "" : xmlSettingModel.getPosRegId());
                // Set after the combo values, so the stored flag replaces the tick that the
                // listener forces when integration is yes.
                chkShowPctCode.setSelected(rs.getBoolean("show_pct_code"));

            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Fills the SMS card from the first tbl_setting row. The token field is filled even though
     * load keeps it disabled.
     */
    private void getSMSSetting() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT "
                    + "sms_provider, sms_api_id, sms_token_key, sms_invoice_default, sms_payable_default, sms_receivable_default FROM tbl_setting");
            if (rs.next()) {
                // Null columns become empty strings so that the isEmpty checks in
                // isSMSSettingFieldEmpty have text to work on.
                txtSMSAccountId.setText(rs.getString("sms_api_id") == null ? "" : rs.getString("sms_api_id"));
                txtSMSToken.setText(rs.getString("sms_token_key") == null ? "" : rs.getString("sms_token_key"));
                cbxSMSIntegration.setValue(rs.getString("sms_provider"));
                cbxInvoiceDefault.setSelected(rs.getBoolean("sms_invoice_default"));
                cbxAccountPayable.setSelected(rs.getBoolean("sms_payable_default"));
                cbxAccountReceivable.setSelected(rs.getBoolean("sms_receivable_default"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Lists every print service the Java print API finds, passing null for both flavour and
     * attributes so no filter applies. The default service is preselected in both combos.
     */
    private void getPrintersName() {
        PrintService[] printServices = PrintServiceLookup.lookupPrintServices(null, null);

        // Items are appended without clearing, so running this twice would list each printer
        // twice.
        for (PrintService printer : printServices) {
            cbxReceiptReportPrinterSetting.getItems().add(printer.getName());
            cbxBarcodeLabelsPrinterSetting.getItems().add(printer.getName());
        }
        // Without a default print service, both combos stay unselected until readPrinterSetting
        // applies the stored names.
        if (PrintServiceLookup.lookupDefaultPrintService() != null) {
            cbxReceiptReportPrinterSetting.setValue(PrintServiceLookup.lookupDefaultPrintService().getName());
            cbxBarcodeLabelsPrinterSetting.setValue(PrintServiceLookup.lookupDefaultPrintService().getName());
        }
    }

    /**
     * Uses while, so with several rows the last row's language ends up selected, unlike the
     * readers that stop at the first row.
     */
    private void getLanguage() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT lang FROM tbl_setting");
            while (rs.next()) {
                cbxSelectLanguage.setValue(hTrans.transToUrdu(rs.getString("lang")));
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The local Formatter shadows the field of the same name. The rate comes from the first row
     * whose gst_rate is set.
     */
    private void getGSTTax() {
        Formatter formatter = new Formatter();
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT gst_rate FROM tbl_setting WHERE gst_rate IS NOT NULL");
            if (rs.next()) {
                // getAmtVal returns a value whose toPlainString avoids scientific notation in the
                // text field.
                txtTax.setText(formatter.getAmtVal(rs.getDouble("gst_rate")).toPlainString());
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void getProductExpiryStatus() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT expiry_status FROM tbl_setting "
                    + "WHERE expiry_status IS NOT NULL");
            if (rs.next()) {
                String expiryStatus = rs.getString("expiry_status");
                cboProductExpiryAlert.setValue(hTrans.transToUrdu(expiryStatus));
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Besides filling the combo, this refreshes the static Login.DECIMAL_POINT. saveDecimalPoint
     * writes only the database, so the static value changes when this reader runs again.
     */
    private void getDecimalPoint() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT decimal_point FROM tbl_setting "
                    + "WHERE decimal_point IS NOT NULL");
            if (rs.next()) {
                cbxDecimalPoint.setValue(rs.getString("decimal_point"));
                // Integer copy of the same column; the combo receives its text form just above.
                Login.DECIMAL_POINT = rs.getInt("decimal_point");
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * overdue_days is shown as the raw column text from the first row where it is set.
     */
    private void getOverdueDays() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT overdue_days FROM tbl_setting "
                    + "WHERE overdue_days IS NOT NULL");
            if (rs.next()) {
                txtOverduePayment.setText(rs.getString("overdue_days"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same reader pattern for account_receivable_report_type.
     */
    private void getAccountReceivableReportType() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT account_receivable_report_type FROM tbl_setting WHERE account_receivable_report_type IS NOT NULL");
            if (rs.next()) {
                String accountReceivableReportType = rs.getString("account_receivable_report_type");
                cboAccountReceivableReportSetting.setValue(hTrans.transToUrdu(accountReceivableReportType));
            }
        } catch (final SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Loads the invoice report card from the first row. Each column is null-checked so that unset
     * columns leave their control untouched instead of forcing a value.
     */
    private void getInvoiceReportStatus() {

        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT invoice_report_status, report_default_size, memorized_business_header, show_bonus_qty, show_uom, show_tax, show_discount, show_batch_no, show_invoice_discount, show_invoice_charges, show_invoice_tax, show_invoice_previous_balance, show_expiry, reports_font_size FROM tbl_setting");
            if (rs.next()) {
                // getString is used as the null test because getBoolean and similar getters return
                // false or 0 for SQL NULL and cannot tell unset from false.
                if (rs.getString("invoice_report_status") != null) {
                    cbxReportSetting.setValue(hTrans.transToUrdu(rs.getString("invoice_report_status")));
                }
                if (rs.getString("report_default_size") != null) {
                    cbxA4InvoicePaperSize.setValue(hTrans.transToUrdu(rs.getString("report_default_size")));
                }
                if (rs.getString("memorized_business_header") != null) {
                    memorizedInvoiceHeader.setValue(hTrans.transToUrdu(rs.getString("memorized_business_header")));
                } else {
                    // A missing header preference defaults the combo to the with-header option
                    // instead of leaving it empty.
                    memorizedInvoiceHeader.setValue(hTrans.trans("with_business_header"));
                }
                if (rs.getString("show_bonus_qty") != null) {
                    chkIsShowBonusQty.setSelected(rs.getBoolean("show_bonus_qty"));
                }
                if (rs.getString("show_uom") != null) {
                    chkIsShowUom.setSelected(rs.getBoolean("show_uom"));
                }
                if (rs.getString("show_tax") != null) {
                    chkIsShowTax.setSelected(rs.getBoolean("show_tax"));
                }
                if (rs.getString("show_batch_no") != null) {
                    chkIsShowBatchNo.setSelected(rs.getBoolean("show_batch_no"));
                }
                if (rs.getString("show_discount") != null) {
                    cbkIsShowDiscount.setValue(hTrans.transToUrdu(rs.getString("show_discount")));
                }
                if (rs.getString("show_invoice_discount") != null) {
                    chkIsInvoiceDiscount.setSelected(rs.getBoolean("show_invoice_discount"));
                }
                if (rs.getString("show_invoice_charges") != null) {
                    chkIsInvoiceCharges.setSelected(rs.getBoolean("show_invoice_charges"));
                }
                if (rs.getString("show_invoice_tax") != null) {
                    chkIsInvoiceTax.setSelected(rs.getBoolean("show_invoice_tax"));
                }
                if (rs.getString("show_invoice_previous_balance") != null) {
                    chkIsInvoicePreviousBalance.setSelected(rs.getBoolean("show_invoice_previous_balance"));
                }
                if (rs.getString("show_expiry") != null) {
                    chkIsShowExpiry.setSelected(rs.getBoolean("show_expiry"));
                }
                // Not null-checked: getFloat returns 0 for SQL NULL, which shows as "0.0", while a
                // stored 9 shows as "9.0".
                txtTableContentFontSize.setText(String.valueOf(rs.getFloat("reports_font_size")));
            }
        } catch (final SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Reads both logo flags from the first row, leaving a checkbox untouched when its column is
     * NULL.
     */
    private void getBusinessLogoStatus() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT show_logo_in_invoice, show_logo_in_receipt FROM tbl_setting");
            if (rs.next()) {
                if (rs.getString("show_logo_in_invoice") != null) {
                    chkIsShowLogoInInvoiceReports.setSelected(rs.getBoolean("show_logo_in_invoice"));
                }
                if (rs.getString("show_logo_in_receipt") != null) {
                    chkIsShowLogoInReceiptReports.setSelected(rs.getBoolean("show_logo_in_receipt"));
                }
            }
        } catch (final SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same reader pattern for search_criteria, converted back for display with transToUrdu.
     */
    private void getSearchCriteriaSetting() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT search_criteria FROM tbl_setting WHERE search_criteria IS NOT NULL");
            if (rs.next()) {
                cbxSearchCriteriaSetting.setValue(hTrans.transToUrdu(rs.getString("search_criteria")));
            }
        } catch (final SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same reader pattern for search_method.
     */
    private void getSearchMethodSetting() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT search_method FROM tbl_setting WHERE search_method IS NOT NULL");
            if (rs.next()) {
                cbxSearchingMethodSetting.setValue(hTrans.transToUrdu(rs.getString("search_method")));
            }
        } catch (final SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same reader pattern for salesman_setting.
     */
    private void getSalesmanSetting() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT salesman_setting FROM tbl_setting WHERE salesman_setting IS NOT NULL");
            if (rs.next()) {
                String salesmanSetting = rs.getString("salesman_setting");
                cbxSaleManSetting.setValue(hTrans.transToUrdu(salesmanSetting));
            }
        } catch (final SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The note and its default flag come from the first row whose inv_note is set. The flag reads
     * as false when NULL.
     */
    private void getInvNote() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT inv_note, inv_note_status FROM tbl_setting WHERE inv_note IS NOT NULL");
            if (rs.next()) {
                chkSetAsDefault.setSelected(rs.getBoolean("inv_note_status"));
                txtInvoiceNote.setText(rs.getString("inv_note"));
            }
        } catch (final SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Receipt note text from the first row whose inv_receipt_note is set.
     */
    private void getInvReceiptNote() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT inv_receipt_note FROM tbl_setting WHERE inv_receipt_note IS NOT NULL");
            if (rs.next()) {
                txtReceiptInvoiceNote.setText(rs.getString("inv_receipt_note"));
            }
        } catch (final SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Draws the chart preview: it totals bank statement payments, then picks the chart type stored
     * in tbl_setting. Each chart gets the net, inflow and outflow; for example, inflow 5000 and
     * outflow 3000 pass 2000, 5000, 3000.
     */
    private void getChartName() {
        double payment_In = 0;
        double payment_Out = 0;
        // Aggregates over the whole table with no filter. With no rows, SUM yields NULL and
        // getDouble returns 0, so all three chart values become 0.
        String query = "SELECT SUM(payment_in) AS paymentIn, SUM(payment_out) AS paymentOut FROM tbl_bank_statement";
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con, query);
            // The aggregate query returns one row; the loop just keeps the last values read.
            while (rs1.next()) {
                payment_In = rs1.getDouble("paymentIn");
                payment_Out = rs1.getDouble("paymentOut");
            }
            // The result set is closed explicitly before try-with-resources closes the connection.
            rs1.close();
        } catch (final SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT chart_name FROM tbl_setting");
            // With a row present, the combo shows the stored name even when it matches no chart
            // case below.
            if (rs.next()) {
                String chartName = rs.getString("chart_name");
                cbxSelectChart.setValue(hTrans.transToUrdu(chartName));
                // A null chart name leaves the holder untouched, so the preview keeps whatever it
                // held before.
                if (chartName != null) {
                    vbxShowChart.getChildren().clear();
                    // The switch matches the English names as stored through transToEng, not the
                    // translated display text.
                    switch (chartName) {
                        case "Pie Chart" -> {
                            PieChartCash chart = new PieChartCash(model, payment_In - payment_Out, payment_In, payment_Out);
                            vbxShowChart.getChildren().add(chart.getView());
                        }
                        case "Line Chart" -> {
                            LineChartCash chart = new LineChartCash(model, payment_In - payment_Out, payment_In, payment_Out);
                            vbxShowChart.getChildren().add(chart.getView());
                        }
                        case "Column Chart" -> {
                            ColumnChartCash chart = new ColumnChartCash(model, payment_In - payment_Out, payment_In, payment_Out);
                            vbxShowChart.getChildren().add(chart.getView());
                        }
                        // An unrecognised stored name leaves the holder empty, because it was
                        // cleared just before.
                        default -> {
                        }
                    }
                }
            } else {
                // With no tbl_setting row the pie chart is the default. This branch adds without
                // clearing the holder first.
                PieChartCash chart = new PieChartCash(model, payment_In - payment_Out, payment_In, payment_Out);
                vbxShowChart.getChildren().add(chart.getView());
            }
        } catch (final SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Stores the chosen language, then updates the model's language name and calls createMdi with
     * the stage from the model. Only the update branch shows a save alert.
     */
    private void saveLanguage() {
        if (cbxSelectLanguage.getSelectionModel().getSelectedItem() == null) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("select_not_language"));
        } else {
            String selectedValue = cbxSelectLanguage.getSelectionModel().getSelectedItem();
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_setting");
                // Update branch for an existing settings row; the first id returned is used.
                if (rs.next()) {
                    String query = "UPDATE tbl_setting SET lang = ? WHERE id = ?";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setString(1, hTrans.transToEng(selectedValue));
                    ps.setInt(2, rs.getInt("id"));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    // The model is updated before createMdi runs, in both branches.
                    model.setLanguageName(hTrans.transToEng(selectedValue));
                    hView.createMdi(model.getStageMdi());
                } else {
                    String query = "INSERT INTO tbl_setting(lang) VALUES (?)";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setString(1, hTrans.transToEng(selectedValue));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    model.setLanguageName(hTrans.transToEng(selectedValue));
                    hView.createMdi(model.getStageMdi());
                }
            } catch (final SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Rejects an empty field. Otherwise the ReturnValue helper reads txtTax as a double and writes
     * it to gst_rate with the usual update-or-insert pattern.
     */
    private void saveGSTTax() {
        ReturnValue rv = new ReturnValue();
        if (txtTax.getText().isEmpty()) {
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), "1. " + txtTax.getPromptText());
        } else {
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_setting");
                if (rs.next()) {
                    String query = "UPDATE tbl_setting SET gst_rate = ? WHERE id = ?";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    // The stored number is whatever text survived the over-100 listener in load.
                    ps.setDouble(1, rv.getValueDouble(txtTax));
                    ps.setInt(2, rs.getInt("id"));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    txtTax.requestFocus();
                } else {
                    String query = "INSERT INTO tbl_setting(gst_rate) VALUES (?)";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setDouble(1, rv.getValueDouble(txtTax));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    txtTax.requestFocus();
                }
            } catch (final SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Fills the MR prefix from the first row where prefix_mr_no is set; it runs even when the
     * prescription card is hidden.
     */
    private void getPrefixMrNo() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT prefix_mr_no FROM tbl_setting WHERE prefix_mr_no IS NOT NULL");
            if (rs.next()) {
                txtPrefixMrNo.setText(rs.getString("prefix_mr_no"));
            }
        } catch (final SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Update-or-insert of prefix_mr_no with no input check, so clicking save with an empty field
     * stores an empty string.
     */
    private void savePrefixMrNo() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_setting");
            if (rs.next()) {
                String query = "UPDATE tbl_setting SET prefix_mr_no = ? WHERE id = ?";
                PreparedStatement ps = dbCon.prepareStatement(query);
                ps.setString(1, txtPrefixMrNo.getText());
                ps.setInt(2, rs.getInt("id"));
                ps.executeUpdate();
                ps.getConnection().close();
                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                txtPrefixMrNo.requestFocus();
            } else {
                String query = "INSERT INTO tbl_setting(prefix_mr_no) VALUES (?)";
                PreparedStatement ps = dbCon.prepareStatement(query);
                ps.setString(1, txtPrefixMrNo.getText());
                ps.executeUpdate();
                ps.getConnection().close();
                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                txtPrefixMrNo.requestFocus();
            }
        } catch (final SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * NULL leaves the checkbox at its initial unchecked state; otherwise the stored flag is
     * applied.
     */
    private void getShowUnsavedConfiramtionAlertSetting() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT show_unsaved_confirmation_alert FROM tbl_setting");
            if (rs.next()) {
                if (rs.getString("show_unsaved_confirmation_alert") != null) {
                    chkIsShowUnsavedConfirmationAlert.setSelected(rs.getBoolean("show_unsaved_confirmation_alert"));
                }
            }
        } catch (final SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Writes the confirmation flag with the update-or-insert pattern. The save alert follows both
     * branches, so it also appears after an insert.
     */
    private void saveUnsavedConfirmationAlertSetting() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_setting");
            if (rs.next()) {
                String query = "UPDATE tbl_setting SET show_unsaved_confirmation_alert=? WHERE id=?";
                PreparedStatement ps = dbCon.prepareStatement(query);
                ps.setBoolean(1, chkIsShowUnsavedConfirmationAlert.isSelected());
                ps.setInt(2, rs.getInt("id"));
                ps.executeUpdate();
                ps.getConnection().close();
            } else {
                String query = "INSERT INTO tbl_setting(show_unsaved_confirmation_alert) VALUES (?)";
                PreparedStatement ps = dbCon.prepareStatement(query);
                ps.setBoolean(1, chkIsShowUnsavedConfirmationAlert.isSelected());
                ps.executeUpdate();
                ps.getConnection().close();
            }
            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
        } catch (final SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The value comes from getValue, not the selection model. The ReturnValue helper converts the
     * chosen digit to an int before it is stored in decimal_point.
     */
    private void saveDecimalPoint() {
        ReturnValue rv = new ReturnValue();
        if (cbxDecimalPoint.getValue() == null) {
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), "1. " + cbxDecimalPoint.getPromptText());
        } else {
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_setting");
                if (rs.next()) {
                    String query = "UPDATE tbl_setting SET decimal_point = ? WHERE id = ?";
                    PreparedStatement ps = dbCon.prepareStatement(query);

                    // Only the database changes here; Login.DECIMAL_POINT keeps its old value
                    // until getDecimalPoint runs again.
                    ps.setInt(1, rv.getValueInt(cbxDecimalPoint));
                    ps.setInt(2, rs.getInt("id"));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    cbxDecimalPoint.requestFocus();

                } else {
                    String query = "INSERT INTO tbl_setting(decimal_point) VALUES (?)";
                    PreparedStatement ps = dbCon.prepareStatement(query);

                    ps.setInt(1, rv.getValueInt(cbxDecimalPoint));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    cbxDecimalPoint.requestFocus();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Same pattern for expiry_status, with the alert and refocus shared by both branches.
     */
    private void saveProductExpiryAlert() {
        if (cboProductExpiryAlert.getSelectionModel().getSelectedItem() == null) {
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), "1. " + cboProductExpiryAlert.getPromptText());
        } else {
            String selectedValue = cboProductExpiryAlert.getSelectionModel().getSelectedItem();
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_setting");
                if (rs.next()) {
                    String query = "UPDATE tbl_setting SET expiry_status = ? WHERE id = ?";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setString(1, hTrans.transToEng(selectedValue));
                    ps.setInt(2, rs.getInt("id"));
                    ps.executeUpdate();
                    ps.getConnection().close();

                } else {
                    String query = "INSERT INTO tbl_setting(expiry_status) VALUES (?)";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setString(1, hTrans.transToEng(selectedValue));
                    ps.executeUpdate();
                    ps.getConnection().close();
                }
                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                cboProductExpiryAlert.requestFocus();

            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Rejects blank text. Otherwise the ReturnValue helper reads the digits as an int, which the
     * key filter in load keeps numeric, and stores them in overdue_days.
     */
    private void saveOverdueDaysQty() {
        ReturnValue rv = new ReturnValue();
        if (txtOverduePayment.getText().isEmpty()) {
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), "1. " + txtOverduePayment.getPromptText());
        } else {
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_setting");
                if (rs.next()) {
                    String query = "UPDATE tbl_setting SET overdue_days = ? WHERE id = ?";
                    PreparedStatement ps = dbCon.prepareStatement(query);

                    ps.setInt(1, rv.getValueInt(txtOverduePayment));
                    ps.setInt(2, rs.getInt("id"));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    txtOverduePayment.requestFocus();

                } else {
                    String query = "INSERT INTO tbl_setting(overdue_days) VALUES (?)";
                    PreparedStatement ps = dbCon.prepareStatement(query);

                    ps.setInt(1, rv.getValueInt(txtOverduePayment));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    txtOverduePayment.requestFocus();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Same update-or-insert pattern for account_receivable_report_type, with one alert after
     * either branch.
     */
    private void saveAccountReceivableReportType() {
        if (cboAccountReceivableReportSetting.getSelectionModel().getSelectedItem() == null) {
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), "1. " + cboAccountReceivableReportSetting.getPromptText());
        } else {
            String selectedValue = cboAccountReceivableReportSetting.getSelectionModel().getSelectedItem();
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_setting");
                if (rs.next()) {
                    String query = "UPDATE tbl_setting SET account_receivable_report_type = ? WHERE id = ?";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setString(1, hTrans.transToEng(selectedValue));
                    ps.setInt(2, rs.getInt("id"));
                    ps.executeUpdate();
                    ps.getConnection().close();

                } else {
                    String query = "INSERT INTO tbl_setting(account_receivable_report_type) VALUES (?)";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setString(1, hTrans.transToEng(selectedValue));
                    ps.executeUpdate();
                    ps.getConnection().close();
                }
                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                cboAccountReceivableReportSetting.requestFocus();

            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * The note text is required even when only the default checkbox has changed; both are written
     * together to inv_note and inv_note_status.
     */
    private void saveInvoiceNote() {
        if (txtInvoiceNote.getText().isEmpty()) {
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), "1. " + txtInvoiceNote.getPromptText());
        } else {
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_setting");
                if (rs.next()) {
                    String query = "UPDATE tbl_setting SET inv_note = ?, inv_note_status = ? WHERE id = ?";
                    PreparedStatement ps = dbCon.prepareStatement(query);

                    ps.setString(1, txtInvoiceNote.getText());
                    ps.setBoolean(2, chkSetAsDefault.isSelected());
                    ps.setInt(3, rs.getInt("id"));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    txtInvoiceNote.requestFocus();

                } else {
                    String query = "INSERT INTO tbl_setting(inv_note, inv_note_status) VALUES (?,?)";
                    PreparedStatement ps = dbCon.prepareStatement(query);

                    ps.setString(1, txtInvoiceNote.getText());
                    ps.setBoolean(2, chkSetAsDefault.isSelected());
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    txtInvoiceNote.requestFocus();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Saves only the receipt note text; a blank note is refused with the numbered error.
     */
    private void saveInvoiceReceiptNote() {
        if (txtReceiptInvoiceNote.getText().isEmpty()) {
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), "1. " + txtReceiptInvoiceNote.getPromptText());
        } else {
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_setting");
                if (rs.next()) {
                    String query = "UPDATE tbl_setting SET inv_receipt_note = ? WHERE id = ?";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setString(1, txtReceiptInvoiceNote.getText());
                    ps.setInt(2, rs.getInt("id"));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    txtReceiptInvoiceNote.requestFocus();

                } else {
                    String query = "INSERT INTO tbl_setting(inv_receipt_note) VALUES (?)";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setString(1, txtReceiptInvoiceNote.getText());
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    txtReceiptInvoiceNote.requestFocus();
                }

            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Requires a report type and a font size other than blank or exactly "0", then writes all
     * fourteen invoice report columns in one statement. The update binds the row id as the
     * fifteenth parameter; the insert has no id.
     */
    private void saveInvoiceReportStatus() {
        if (cbxReportSetting.getSelectionModel().getSelectedItem() == null) {
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), "1. " + cbxReportSetting.getPromptText());
        } else if (txtTableContentFontSize.getText().trim().isEmpty() || txtTableContentFontSize.getText().trim().equals("0")) {
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), "1. " + txtTableContentFontSize.getPromptText());
        } else {
            // The paper size and header selections may be null; they are passed through transToEng
            // unchecked.
            String reportSettingSelectedValue = cbxReportSetting.getSelectionModel().getSelectedItem();
            String a4InvoicePaperSizeSelectedValue = cbxA4InvoicePaperSize.getSelectionModel().getSelectedItem();
            String memorizedInvoiceHeaderSelectedValue = memorizedInvoiceHeader.getSelectionModel().getSelectedItem();
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_setting");
                if (rs.next()) {
                    // Parameter positions follow the column list exactly; adding a column means
                    // renumbering every later setter in both branches.
                    String query = "UPDATE tbl_setting SET invoice_report_status=?, report_default_size=?, memorized_business_header=?, show_bonus_qty=?, show_uom=?, show_tax=?, show_discount=?, show_batch_no=?, show_invoice_discount=?, show_invoice_charges=?, show_invoice_tax=?, show_invoice_previous_balance=?, show_expiry=?, reports_font_size=? WHERE id=?";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setString(1, hTrans.transToEng(reportSettingSelectedValue));
                    ps.setString(2, hTrans.transToEng(a4InvoicePaperSizeSelectedValue));
                    ps.setString(3, hTrans.transToEng(memorizedInvoiceHeaderSelectedValue));
                    ps.setBoolean(4, chkIsShowBonusQty.isSelected());
                    ps.setBoolean(5, chkIsShowUom.isSelected());
                    ps.setBoolean(6, chkIsShowTax.isSelected());
                    // The discount choice is text, not a boolean, so it goes through transToEng
                    // like the combos.
                    ps.setString(7, hTrans.transToEng(cbkIsShowDiscount.getValue()));
                    ps.setBoolean(8, chkIsShowBatchNo.isSelected());
                    ps.setBoolean(9, chkIsInvoiceDiscount.isSelected());
                    ps.setBoolean(10, chkIsInvoiceCharges.isSelected());
                    ps.setBoolean(11, chkIsInvoiceTax.isSelected());
                    ps.setBoolean(12, chkIsInvoicePreviousBalance.isSelected());
                    ps.setBoolean(13, chkIsShowExpiry.isSelected());
                    // parseFloat runs on the untrimmed text. Only SQLException is caught here, so
                    // a NumberFormatException from this call would leave the method.
                    ps.setFloat(14, Float.parseFloat(txtTableContentFontSize.getText()));
                    ps.setInt(15, rs.getInt("id"));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    cbxReportSetting.requestFocus();

                } else {
                    String query = "INSERT INTO tbl_setting(invoice_report_status, report_default_size, memorized_business_header, show_bonus_qty, show_uom, show_tax, show_discount, show_batch_no, show_invoice_discount, show_invoice_charges, show_invoice_tax, show_invoice_previous_balance, show_expiry, reports_font_size) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setString(1, hTrans.transToEng(reportSettingSelectedValue));
                    ps.setString(2, hTrans.transToEng(a4InvoicePaperSizeSelectedValue));
                    ps.setString(3, hTrans.transToEng(memorizedInvoiceHeaderSelectedValue));
                    ps.setBoolean(4, chkIsShowBonusQty.isSelected());
                    ps.setBoolean(5, chkIsShowUom.isSelected());
                    ps.setBoolean(6, chkIsShowTax.isSelected());
                    ps.setString(7, hTrans.transToEng(cbkIsShowDiscount.getValue()));
                    ps.setBoolean(8, chkIsShowBatchNo.isSelected());
                    ps.setBoolean(9, chkIsInvoiceDiscount.isSelected());
                    ps.setBoolean(10, chkIsInvoiceCharges.isSelected());
                    ps.setBoolean(11, chkIsInvoiceTax.isSelected());
                    ps.setBoolean(12, chkIsInvoicePreviousBalance.isSelected());
                    ps.setBoolean(13, chkIsShowExpiry.isSelected());
                    ps.setFloat(14, Float.parseFloat(txtTableContentFontSize.getText()));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    cbxReportSetting.requestFocus();
                }

            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Three steps in order: upload a newly chosen logo, save the two visibility flags, then null
     * the stored logo when a clear is pending. A save alert is shown at the end regardless of
     * which steps ran.
     */
    private void saveBusinessLogoSetting() {

        // Runs only when a file was chosen since the last clear. The logo lives in
        // tbl_expire_project, keyed by business id, not in tbl_setting.
        if (inputBusinessLogo != null) {
            try {
                InputStream inputStream = new FileInputStream(inputBusinessLogo);
                PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_expire_project SET buiz_image=? WHERE business_name_and_id = ?");
                // The file length is cast to int for setBinaryStream, so lengths beyond
                // Integer.MAX_VALUE would not fit.
                ps.setBinaryStream(1, inputStream, (int) inputBusinessLogo.length());
                // The business id is converted to text because business_name_and_id is bound as a
                // string.
                ps.setString(2, String.valueOf(model.getBusinessId()));
                ps.executeUpdate();

                ps.getConnection().close();
            } catch (SQLException | FileNotFoundException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                alerts.showSaveAlert(hTrans.trans("a_title_error_save"), "Something went wrong while saving.");
            }
        }

        // The flags use the usual update-or-insert on tbl_setting, independent of whether an image
        // was uploaded.
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_setting");
            if (rs.next()) {
                String query = "UPDATE tbl_setting SET show_logo_in_invoice=?, show_logo_in_receipt=? WHERE id=?";
                PreparedStatement ps = dbCon.prepareStatement(query);
                ps.setBoolean(1, chkIsShowLogoInInvoiceReports.isSelected());
                ps.setBoolean(2, chkIsShowLogoInReceiptReports.isSelected());
                ps.setInt(3, rs.getInt("id"));
                ps.executeUpdate();
                ps.getConnection().close();
                cbxReportSetting.requestFocus();

            } else {
                String query = "INSERT INTO tbl_setting(show_logo_in_invoice, show_logo_in_receipt) VALUES (?,?)";
                PreparedStatement ps = dbCon.prepareStatement(query);
                ps.setBoolean(1, chkIsShowLogoInInvoiceReports.isSelected());
                ps.setBoolean(2, chkIsShowLogoInReceiptReports.isSelected());
                ps.executeUpdate();
                ps.getConnection().close();
                cbxReportSetting.requestFocus();
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        // Clearing runs after the upload step. Choosing a new file resets the cleared flag, so a
        // freshly chosen logo is not set to null here.
        if (isImageCleared) {
            // Nulls the stored logo and the preview, then resets the flag. The flag reset sits
            // after executeUpdate, so a failed update leaves the removal pending for the next
            // save.
            try {
                PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_expire_project SET buiz_image=null WHERE business_name_and_id = ?");
                ps.setString(1, String.valueOf(model.getBusinessId()));
                ps.executeUpdate();
                imgBusinessLogo.setImage(null);
                isImageCleared = false;
                ps.getConnection().close();
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
        // Shown after all three steps, including when an earlier step only logged an error.
        alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
    }

    /**
     * Same update-or-insert pattern for search_criteria.
     */
    private void saveSearchCriteriaSetting() {
        if (cbxSearchCriteriaSetting.getSelectionModel().getSelectedItem() == null) {
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), "1. " + cbxSearchCriteriaSetting.getPromptText());
        } else {
            String selectedValue = cbxSearchCriteriaSetting.getSelectionModel().getSelectedItem();
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_setting");
                if (rs.next()) {
                    String query = "UPDATE tbl_setting SET search_criteria = ? WHERE id = ?";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setString(1, hTrans.transToEng(selectedValue));
                    ps.setInt(2, rs.getInt("id"));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    cbxSearchCriteriaSetting.requestFocus();
                } else {
                    String query = "INSERT INTO tbl_setting(search_criteria) VALUES (?)";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setString(1, hTrans.transToEng(selectedValue));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    cbxSearchCriteriaSetting.requestFocus();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Same pattern for search_method; the SQL text is passed straight to prepareStatement.
     */
    private void saveSearchingMethodSetting() {
        if (cbxSearchingMethodSetting.getSelectionModel().getSelectedItem() == null) {
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), "1. " + cbxSearchingMethodSetting.getPromptText());
        } else {
            String selectedValue = cbxSearchingMethodSetting.getSelectionModel().getSelectedItem();
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_setting");
                if (rs.next()) {
                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_setting SET search_method = ? WHERE id = ?");
                    ps.setString(1, hTrans.transToEng(selectedValue));
                    ps.setInt(2, rs.getInt("id"));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    cbxSearchingMethodSetting.requestFocus();
                } else {
                    PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_setting(search_method) VALUES (?)");
                    ps.setString(1, hTrans.transToEng(selectedValue));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    cbxSearchingMethodSetting.requestFocus();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Same pattern for salesman_setting.
     */
    private void saveSalesmanSetting() {
        if (cbxSaleManSetting.getSelectionModel().getSelectedItem() == null) {
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), "1. " + cbxSaleManSetting.getPromptText());
        } else {
            String selectedValue = cbxSaleManSetting.getSelectionModel().getSelectedItem();
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_setting");
                if (rs.next()) {
                    String query = "UPDATE tbl_setting SET salesman_setting = ? WHERE id = ?";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setString(1, hTrans.transToEng(selectedValue));
                    ps.setInt(2, rs.getInt("id"));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    cbxSaleManSetting.requestFocus();
                } else {
                    String query = "INSERT INTO tbl_setting(salesman_setting) VALUES (?)";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setString(1, hTrans.transToEng(selectedValue));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    cbxSaleManSetting.requestFocus();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Stores the chart choice, then calls getChartName to redraw the preview with the new type.
     */
    private void saveChart() {
        if (cbxSelectChart.getSelectionModel().getSelectedItem() == null) {
            alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("chart_name_select"));
        } else {
            String selectedValue = cbxSelectChart.getSelectionModel().getSelectedItem();
            try (Connection con = dbCon.getConnection()) {
                // Selecting null only tests whether any row exists; no id is read.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_setting");
                if (rs.next()) {
                    // With no WHERE clause, this writes chart_name to every row of tbl_setting.
                    String query = "UPDATE tbl_setting SET chart_name = ?";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setString(1, hTrans.transToEng(selectedValue));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    // Redrawing immediately replaces the preview in vbxShowChart, using fresh bank
                    // totals.
                    getChartName();
                    cbxSelectChart.requestFocus();
                } else {
                    String query = "INSERT INTO tbl_setting(chart_name) VALUES (?)";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setString(1, hTrans.transToEng(selectedValue));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    getChartName();
                    cbxSelectChart.requestFocus();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * All three fields must be filled. The current password is checked against tbl_user before new
     * and confirm are compared, so a wrong current password is reported even when the other two
     * differ.
     */
    private void savePassword() {
        if (!txtConfirmPassword.getText().isEmpty()
                && !txtCurrentPassword.getText().isEmpty()
                && !txtNewPassword.getText().isEmpty()) {
            try (Connection con = dbCon.getConnection()) {
                // With no user id on the model, both the check and the update fall back to the
                // user with id '1'.
                if (!model.getUserId().isEmpty()) {
                    SQL sql = new SQL(model);
                    // Any returned row means the current password matched for this user.
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_user WHERE id = '" + model.getUserId() + "' AND password =" + sql.getPString(txtCurrentPassword));
                    if (rs.next()) {
                        // Only after the current password matches are the new and confirm texts
                        // compared; a mismatch stops the update.
                        if (!txtNewPassword.getText().equals(txtConfirmPassword.getText())) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("password_not_match"));
                        } else {
                            // The confirm field is written, which equals the new password at this
                            // point.
                            String query = "UPDATE tbl_user SET password = " + sql.getPString(txtConfirmPassword) + "WHERE id = '" + model.getUserId() + "'";
                            PreparedStatement ps = dbCon.prepareStatement(query);
                            ps.executeUpdate();
                            ps.getConnection().close();
                            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                            // Clearing the masked fields also clears their bound plain-text twins.
                            txtCurrentPassword.clear();
                            txtNewPassword.clear();
                            txtConfirmPassword.clear();
                            txtCurrentPassword.requestFocus();
                        }
                    } else {
                        alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("enter_correct_password"));
                    }
                } else {
                    SQL sql = new SQL(model);
                    // The fallback branch opens a second connection inside the first try block;
                    // both are closed by their own try-with-resources.
                    try (Connection con1 = dbCon.getConnection()) {
                        ResultSet rs = dbCon.csExecuteQuery(con1, "SELECT null FROM tbl_user WHERE id = '1' AND password =" + sql.getPString(txtCurrentPassword));
                        if (rs.next()) {
                            if (!txtNewPassword.getText().equals(txtConfirmPassword.getText())) {
                                alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("password_not_match"));
                            } else {
                                String query = "UPDATE tbl_user SET password = " + sql.getPString(txtConfirmPassword) + "WHERE id = '1'";
                                PreparedStatement ps = dbCon.prepareStatement(query);
                                ps.executeUpdate();
                                ps.getConnection().close();
                                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                                txtCurrentPassword.clear();
                                txtNewPassword.clear();
                                txtConfirmPassword.clear();
                                txtCurrentPassword.requestFocus();
                            }

                        } else {
                            alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("enter_correct_password"));
                        }
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            // Reached when any of the three fields is blank; nothing is queried.
            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("no_field_empty"));
        }
    }

    /**
     * Called from storePrinter, not from its own button. It shows no success alert, and an empty
     * selection raises an error alert without stopping the printer save.
     */
    private void saveInvTaxAsSetting() {
        if (cbxInvTaxAsSetting.getSelectionModel().getSelectedItem() == null) {
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), "1. " + cbxInvTaxAsSetting.getPromptText());
        } else {
            String selectedValue = cbxInvTaxAsSetting.getSelectionModel().getSelectedItem();
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_setting");
                if (rs.next()) {
                    String query = "UPDATE tbl_setting SET inv_tax_as = ? WHERE id = ?";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setString(1, hTrans.transToEng(selectedValue));
                    ps.setInt(2, rs.getInt("id"));
                    ps.executeUpdate();
                    ps.getConnection().close();
                } else {
                    String query = "INSERT INTO tbl_setting (inv_tax_as) VALUES (?)";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setString(1, hTrans.transToEng(selectedValue));
                    ps.executeUpdate();
                    ps.getConnection().close();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Defaults to the tax-in-percent option when no row has inv_tax_as set.
     */
    private void getInvTaxAsSetting() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT inv_tax_as FROM tbl_setting WHERE inv_tax_as IS NOT NULL");
            if (rs.next()) {
                cbxInvTaxAsSetting.setValue(hTrans.transToUrdu(rs.getString("inv_tax_as")));
            } else {
                cbxInvTaxAsSetting.setValue(hTrans.trans("tax_in_per"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Gathers both printer names and the copy count into a fresh XML model, saves the tax-as
     * choice to the database, then writes the XML.
     */
    private void storePrinter() {
        XMLSettingModel xmlSettingModel = new XMLSettingModel();
        xmlSettingModel.setReceipt(cbxReceiptReportPrinterSetting.getSelectionModel().getSelectedItem());
        xmlSettingModel.setBarcode(cbxBarcodeLabelsPrinterSetting.getSelectionModel().getSelectedItem());
        // Blank or null text falls back to 1. Otherwise the text goes to Integer.parseInt, so "3"
        // stores 3.
        if (txtPrintCopies.getText() != null && !txtPrintCopies.getText().trim().isEmpty()) {
            xmlSettingModel.setPrintNoOfCopies(Integer.parseInt(txtPrintCopies.getText()));
        } else {
            xmlSettingModel.setPrintNoOfCopies(1);
        }

        // The tax-as write happens before the XML store; the XML printer settings are written even
        // if this write fails or shows an error.
        saveInvTaxAsSetting();

        xmlSettingManager.storePrinterSettings(xmlSettingModel);
    }

    /**
     * Builds the width and margin model from the text fields and stores it as XML, then writes the
     * receipt display flags to tbl_setting. No save alert is shown.
     */
    private void storeRecieptSetting() {
        XMLSettingModel xmlSettingModel = new XMLSettingModel();
        // A blank field becomes null, not 0, so that readWidthAndMargin can later fall back to its
        // default for that value.
        xmlSettingModel.setWidth(parseFloatOrNull(txtWidth.getText()));
        xmlSettingModel.setMarginTop(parseFloatOrNull(txtMarginTop.getText()));
        xmlSettingModel.setMarginBottom(parseFloatOrNull(txtMarginBottom.getText()));
        xmlSettingModel.setMarginLeft(parseFloatOrNull(txtMarginLeft.getText()));
        xmlSettingModel.setMarginRight(parseFloatOrNull(txtMarginRight.getText()));

        // The checkbox states are captured before any storage call, so both branches write the
        // same values.
        boolean showInvoiceDiscountReceipt = chkIsInvoiceDiscountReceipt.isSelected();
        boolean showInvoiceChargesReceipt = chkIsInvoiceChargesReceipt.isSelected();
        boolean showInvoiceTaxReceipt = chkIsInvoiceTaxReceipt.isSelected();
        boolean showInvoicePreviousBalanceReceipt = chkIsInvoicePreviousBalanceReceipt.isSelected();

        // The XML is stored before the database write; a failing database write leaves the new
        // margins already saved.
        xmlSettingManager.storeWidthAndMargin(xmlSettingModel);

        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_setting");
            if (rs.next()) {
                String query = "UPDATE tbl_setting SET show_discount_receipt=?, show_invoice_discount_receipt=?, show_invoice_charges_receipt=?, show_invoice_tax_receipt=?, show_invoice_previous_balance_receipt=? WHERE id=?";
                PreparedStatement ps = dbCon.prepareStatement(query);
                // The receipt discount option is text, stored through transToEng.
                ps.setString(1, hTrans.transToEng(cbkIsShowDiscountReceipt.getValue()));
                ps.setBoolean(2, showInvoiceDiscountReceipt);
                ps.setBoolean(3, showInvoiceChargesReceipt);
                ps.setBoolean(4, showInvoiceTaxReceipt);
                ps.setBoolean(5, showInvoicePreviousBalanceReceipt);
                ps.setInt(6, rs.getInt("id"));
                ps.executeUpdate();
                ps.getConnection().close();
            } else {
                String query = "INSERT INTO tbl_setting (show_discount_receipt, show_invoice_discount_receipt, show_invoice_charges_receipt, show_invoice_tax_receipt, show_invoice_previous_balance_receipt) VALUES (?,?,?,?,?)";
                PreparedStatement ps = dbCon.prepareStatement(query);
                ps.setString(1, hTrans.transToEng(cbkIsShowDiscountReceipt.getValue()));
                ps.setBoolean(2, showInvoiceDiscountReceipt);
                ps.setBoolean(3, showInvoiceChargesReceipt);
                ps.setBoolean(4, showInvoiceTaxReceipt);
                ps.setBoolean(5, showInvoicePreviousBalanceReceipt);
                ps.executeUpdate();
                ps.getConnection().close();
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Loads the receipt display options from the first row, skipping NULL columns so their
     * controls keep their current state.
     */
    private void getReceiptReportStatus() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT show_discount_receipt, show_invoice_discount_receipt, show_invoice_charges_receipt, show_invoice_tax_receipt, show_invoice_previous_balance_receipt FROM tbl_setting");
            if (rs.next()) {
                // The getString null test separates unset from false, as in
                // getInvoiceReportStatus.
                if (rs.getString("show_discount_receipt") != null) {
                    cbkIsShowDiscountReceipt.setValue(hTrans.transToUrdu(rs.getString("show_discount_receipt")));
                }
                if (rs.getString("show_invoice_discount_receipt") != null) {
                    chkIsInvoiceDiscountReceipt.setSelected(rs.getBoolean("show_invoice_discount_receipt"));
                }
                if (rs.getString("show_invoice_charges_receipt") != null) {
                    chkIsInvoiceChargesReceipt.setSelected(rs.getBoolean("show_invoice_charges_receipt"));
                }
                if (rs.getString("show_invoice_tax_receipt") != null) {
                    chkIsInvoiceTaxReceipt.setSelected(rs.getBoolean("show_invoice_tax_receipt"));
                }
                if (rs.getString("show_invoice_previous_balance_receipt") != null) {
                    chkIsInvoicePreviousBalanceReceipt.setSelected(rs.getBoolean("show_invoice_previous_balance_receipt"));
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    // Returns null for blank input so that the setting stays unset
    private Float parseFloatOrNull(String text) {
        if (text != null && !text.trim().isEmpty()) {
            return Float.parseFloat(text);
        }
        return null;
    }

    /**
     * Reads the stored width and margins from XML. A missing value is replaced by a default: width
     * 210.0, top 2.0, bottom 0.0, left 5.0 and right 6.0.
     */
    private void readWidthAndMargin() {
        XMLSettingModel xmlSettingModel = new XMLSettingModel();
        xmlSettingManager.readWidthAndMargin(xmlSettingModel);

        // A stored value is formatted through getAmtVal and toPlainString; a missing one shows as
        // String.valueOf of the default, for example "210.0".
        txtWidth.setText(xmlSettingModel.getWidth() != null ? formatter.getAmtVal(xmlSettingModel.getWidth().floatValue()).toPlainString() : String.valueOf(210.0));
        txtMarginTop.setText(xmlSettingModel.getMarginTop() != null ? formatter.getAmtVal(xmlSettingModel.getMarginTop().floatValue()).toPlainString() : String.valueOf(2.0));
        txtMarginBottom.setText(xmlSettingModel.getMarginBottom() != null ? formatter.getAmtVal(xmlSettingModel.getMarginBottom().floatValue()).toPlainString() : String.valueOf(0.0));
        txtMarginLeft.setText(xmlSettingModel.getMarginLeft() != null ? formatter.getAmtVal(xmlSettingModel.getMarginLeft().floatValue()).toPlainString() : String.valueOf(5.0));
        txtMarginRight.setText(xmlSettingModel.getMarginRight() != null ? formatter.getAmtVal(xmlSettingModel.getMarginRight().floatValue()).toPlainString() : String.valueOf(6.0));
    }

    /**
     * Runs after getPrintersName, so the stored printer names replace the system default that was
     * preselected.
     */
    private void readPrinterSetting() {
        XMLSettingModel xmlSettingModel = new XMLSettingModel();
        xmlSettingManager.readPrinterSettings(xmlSettingModel);

        // setValue with a null stored name clears the default selection made by getPrintersName.
        cbxBarcodeLabelsPrinterSetting.setValue(xmlSettingModel.getBarcode());
        cbxReceiptReportPrinterSetting.setValue(xmlSettingModel.getReceipt());
        if (xmlSettingModel.getPrintNoOfCopies() != null) {
            txtPrintCopies.setText(String.valueOf(xmlSettingModel.getPrintNoOfCopies()));
        } else {
            txtPrintCopies.setText(String.valueOf(1));
        }
    }

    /**
     * Loads the logo for this business from tbl_expire_project. A missing row or an empty stream
     * leaves the preview blank.
     */
    private void getBusinessLogo() {
        try (Connection con = dbCon.getConnection()) {
            // The statement comes from con itself here, so try-with-resources closing con is the
            // only close needed.
            PreparedStatement ps = con.prepareStatement(
                    "SELECT buiz_image FROM tbl_expire_project WHERE business_name_and_id = ?"
            );
            ps.setString(1, String.valueOf(model.getBusinessId()));
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                // available() greater than 0 is taken to mean image bytes are present before an
                // Image is built from the stream.
                if (rs.getBinaryStream("buiz_image") != null && rs.getBinaryStream("buiz_image").available() > 0) {
                    imgBusinessLogo.setImage(new Image(rs.getBinaryStream("buiz_image")));
                }
            }
        } catch (SQLException | IOException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Reads the three prescription images from the first tbl_setting row. Each image is loaded
     * only when its stream exists and reports available bytes.
     */
    private void getPrescriptionSetting() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(
                    con,
                    "SELECT prescription_header, prescription_watermark, prescription_footer FROM tbl_setting"
            );
            // With no tbl_setting row all three previews stay empty.
            if (rs.next()) {
                if (rs.getBinaryStream("prescription_header") != null && rs.getBinaryStream("prescription_header").available() > 0) {
                    imgPrescriptionHeader.setImage(new Image(rs.getBinaryStream("prescription_header")));
                }
                if (rs.getBinaryStream("prescription_watermark") != null && rs.getBinaryStream("prescription_watermark").available() > 0) {
                    imgPrescriptionWaterMark.setImage(new Image(rs.getBinaryStream("prescription_watermark")));
                }
                if (rs.getBinaryStream("prescription_footer") != null && rs.getBinaryStream("prescription_footer").available() > 0) {
                    imgPrescriptionFooter.setImage(new Image(rs.getBinaryStream("prescription_footer")));
                }
            }
        } catch (SQLException | IOException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same approach as getBusinessLogo, reading the signature column for this business.
     */
    private void getInvoiceSignature() {
        try (Connection con = dbCon.getConnection()) {
            PreparedStatement ps = con.prepareStatement(
                    "SELECT signature FROM tbl_expire_project WHERE business_name_and_id = ?"
            );
            ps.setString(1, String.valueOf(model.getBusinessId()));
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                if (rs.getBinaryStream("signature") != null && rs.getBinaryStream("signature").available() > 0) {
                    imgSignatureForInvoice.setImage(new Image(rs.getBinaryStream("signature")));
                }
            }
        } catch (SQLException | IOException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Guards the GST field: any value above 100 shows an error and clears the field. For example,
     * typing 150 is rejected while 100 stays.
     */
    private void onTaxInputChanged(ReturnValue returnValue, ObservableValue observable, String oldValue, String newValue) {
        if (returnValue.getValueDouble(txtTax) > 100) {
            alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("tax_not_grater_than_hundred"));
            txtTax.clear();
        }
    }

    private void onUnsavedConfirmationAction(ActionEvent event) {
        saveUnsavedConfirmationAlertSetting();
    }

    private void onPrefixMrNoAction(ActionEvent event) {
        savePrefixMrNo();
    }

    /**
     * Clears only the preview and the pending file. The stored logo is nulled by
     * saveBusinessLogoSetting, which checks isImageCleared.
     */
    private void onClearBusinessLogo(ActionEvent event) {
        imgBusinessLogo.setImage(null);
        inputBusinessLogo = null;
        isImageCleared = true;
    }

    /**
     * Nulls the stored signature for this business right away. The preview is cleared only after
     * the update succeeds.
     */
    private void onClearSignature(ActionEvent event) {
        try {
            PreparedStatement ps = this.dbCon.prepareStatement(
                    "UPDATE tbl_expire_project SET signature=null WHERE business_name_and_id = ?"
            );
            ps.setString(1, String.valueOf(model.getBusinessId()));
            ps.executeUpdate();
            ps.getConnection().close();
            imgSignatureForInvoice.setImage(null);
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Lets the user pick a PNG or JPG footer, previews it, and writes it at once to
     * prescription_footer. The update has no WHERE clause, so every tbl_setting row receives the
     * image.
     */
    private void onChoosePrescriptionFooter(ActionEvent event) {
        FileChooser fileChooser = new FileChooser();
        fileChooser.getExtensionFilters().addAll(new FileChooser.ExtensionFilter("Image File (PNG)", "*.png"), new FileChooser.ExtensionFilter("Image File (JPG)", "*.jpg"));
        File selectedFile = fileChooser.showOpenDialog(model.getStageMdi());

        if (selectedFile != null) {
            imgPrescriptionFooter.setImage(new Image("file:///" + selectedFile.getAbsolutePath()));
            this.inputPrescriptionFooter = new File(selectedFile.getAbsolutePath());
            try {
                InputStream inputStream = new FileInputStream(this.inputPrescriptionFooter);
                PreparedStatement ps = this.dbCon.prepareStatement("UPDATE tbl_setting SET prescription_footer=?");
                // The stream length comes from the file's size, cast to int.
                ps.setBinaryStream(1, inputStream, (int) this.inputPrescriptionFooter.length());
                ps.executeUpdate();
                ps.getConnection().close();
            } catch (SQLException | FileNotFoundException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }
            // The save alert is shown even when the upload only logged an exception.
            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
        }
    }

    /**
     * Watermark counterpart of onChoosePrescriptionFooter: it previews, then writes
     * prescription_watermark on every tbl_setting row.
     */
    private void onChoosePrescriptionWaterMark(ActionEvent event) {
        FileChooser fileChooser = new FileChooser();
        fileChooser.getExtensionFilters().addAll(new FileChooser.ExtensionFilter("Image File (PNG)", "*.png"), new FileChooser.ExtensionFilter("Image File (JPG)", "*.jpg"));
        File selectedFile = fileChooser.showOpenDialog(model.getStageMdi());

        if (selectedFile != null) {
            imgPrescriptionWaterMark.setImage(new Image("file:///" + selectedFile.getAbsolutePath()));
            this.inputPrescriptionWaterMark = new File(selectedFile.getAbsolutePath());
            try {
                InputStream inputStream = new FileInputStream(this.inputPrescriptionWaterMark);
                PreparedStatement ps = this.dbCon.prepareStatement("UPDATE tbl_setting SET prescription_watermark=?");
                ps.setBinaryStream(1, inputStream, (int) this.inputPrescriptionWaterMark.length());
                ps.executeUpdate();
                ps.getConnection().close();
            } catch (SQLException | FileNotFoundException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }
            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
        }
    }

    /**
     * Header counterpart: it previews the chosen file and writes prescription_header on every
     * tbl_setting row.
     */
    private void onChoosePrescriptionHeader(ActionEvent event) {
        FileChooser fileChooser = new FileChooser();
        fileChooser.getExtensionFilters().addAll(new FileChooser.ExtensionFilter("Image File (PNG)", "*.png"), new FileChooser.ExtensionFilter("Image File (JPG)", "*.jpg"));
        File selectedFile = fileChooser.showOpenDialog(model.getStageMdi());

        if (selectedFile != null) {
            imgPrescriptionHeader.setImage(new Image("file:///" + selectedFile.getAbsolutePath()));
            this.inputPrescriptionHeader = new File(selectedFile.getAbsolutePath());
            try {
                InputStream inputStream = new FileInputStream(this.inputPrescriptionHeader);
                PreparedStatement ps = this.dbCon.prepareStatement("UPDATE tbl_setting SET prescription_header=?");
                ps.setBinaryStream(1, inputStream, (int) this.inputPrescriptionHeader.length());
                ps.executeUpdate();
                ps.getConnection().close();
            } catch (SQLException | FileNotFoundException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }
            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
        }
    }

    /**
     * Previews the chosen signature and uploads it immediately into tbl_expire_project for this
     * business.
     */
    private void onChooseSignature(ActionEvent event) {
        FileChooser fileChooser = new FileChooser();
        fileChooser.getExtensionFilters().addAll(new FileChooser.ExtensionFilter("Image File (PNG)", "*.png"), new FileChooser.ExtensionFilter("Image File (JPG)", "*.jpg"));
        File selectedFile = fileChooser.showOpenDialog(model.getStageMdi());

        if (selectedFile != null) {
            imgSignatureForInvoice.setImage(new Image("file:///" + selectedFile.getAbsolutePath()));
            this.inputSignature = new File(selectedFile.getAbsolutePath());
            try {
                InputStream inputStream = new FileInputStream(this.inputSignature);
                PreparedStatement ps = this.dbCon.prepareStatement(
                        "UPDATE tbl_expire_project SET signature=? WHERE business_name_and_id = ?"
                );
                // The file length, cast to int, tells the driver how many bytes to read from the
                // stream.
                ps.setBinaryStream(1, inputStream, (int) this.inputSignature.length());
                ps.setString(2, String.valueOf(model.getBusinessId()));
                ps.executeUpdate();
                ps.getConnection().close();
            } catch (SQLException | FileNotFoundException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }
            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
        } else {
            alerts.showSaveAlert(hTrans.trans("a_title_error_save"), "1. Select Business Logo");
        }
    }

    private void onSaveBusinessLogo(ActionEvent event) {
        saveBusinessLogoSetting();
    }

    /**
     * Offers JPEG, PNG, GIF and BMP filters, with a combined filter selected by default. The
     * chosen file is only previewed and remembered until the logo card is saved.
     */
    private void onChooseBusinessLogo(ActionEvent event) {
        FileChooser fileChooser = new FileChooser();

// Define image filters
        FileChooser.ExtensionFilter jpgFilter = new FileChooser.ExtensionFilter("JPEG / JPG (*.jpeg / *.jpg)", "*.jpeg", "*.jpg");
        FileChooser.ExtensionFilter pngFilter = new FileChooser.ExtensionFilter("PNG (*.png)", "*.png");
        FileChooser.ExtensionFilter gifFilter = new FileChooser.ExtensionFilter("GIF (*.gif)", "*.gif");
        FileChooser.ExtensionFilter bmpFilter = new FileChooser.ExtensionFilter("BMP (*.bmp)", "*.bmp");
        // The combined filter repeats every pattern from the individual filters, so all four types
        // show at once.
        FileChooser.ExtensionFilter allImagesFilter = new FileChooser.ExtensionFilter(
                "All Picture Files", "*.jpeg", "*.jpg", "*.png", "*.gif", "*.bmp"
        );

// Add filters to the FileChooser
        fileChooser.getExtensionFilters().addAll(jpgFilter, pngFilter, gifFilter, bmpFilter, allImagesFilter);

// Set default filter
        fileChooser.setSelectedExtensionFilter(allImagesFilter);

// Show open dialog
        File selectedFile = fileChooser.showOpenDialog(model.getStageMdi());

// Handle selected file
        if (selectedFile != null) {
            // The preview loads from a file URL built from the absolute path, like the other image
            // pickers.
            imgBusinessLogo.setImage(new Image("file:///" + selectedFile.getAbsolutePath()));
            this.inputBusinessLogo = selectedFile;
            // Choosing a new logo cancels a pending clear, so saving uploads the new image instead
            // of nulling it.
            isImageCleared = false;
        }
    }

    private void onSaveSms(ActionEvent event) {
        saveSMSSetting();
    }

    private void onSaveFbr(ActionEvent event) {
        saveFBRSetting();
    }

    private void onStoreReceiptSetting(ActionEvent event) {
        storeRecieptSetting();
    }

    private void onStorePrinter(ActionEvent event) {
        storePrinter();
    }

    private void onSaveUom(ActionEvent event) {
        saveUomSetting();
    }

    private void onSavePurPriceUpdate(ActionEvent event) {
        savePurPriceUpdateSetting();
    }

    private void onSaveSaleInvoice(ActionEvent event) {
        saveSaleInvoiceSetting();
    }

    private void onSavePurPriceInInv(ActionEvent event) {
        savePurPriceInInvSetting();
    }

    private void onSaveSalesman(ActionEvent event) {
        saveSalesmanSetting();
    }

    private void onSaveSearchingMethod(ActionEvent event) {
        saveSearchingMethodSetting();
    }

    private void onSaveSearchCriteria(ActionEvent event) {
        saveSearchCriteriaSetting();
    }

    private void onSaveInvoiceReportStatus(ActionEvent event) {
        saveInvoiceReportStatus();
    }

    private void onSaveInvoiceReceiptNote(ActionEvent event) {
        saveInvoiceReceiptNote();
    }

    private void onSaveInvoiceNote(ActionEvent event) {
        saveInvoiceNote();
    }

    private void onSaveAccountReceivableReportType(ActionEvent event) {
        saveAccountReceivableReportType();
    }

    private void onSaveOverdueDaysQty(ActionEvent event) {
        saveOverdueDaysQty();
    }

    private void onSaveProductExpiryAlert(ActionEvent event) {
        saveProductExpiryAlert();
    }

    private void onSaveDecimalPoint(ActionEvent event) {
        saveDecimalPoint();
    }

    private void onSaveGstTax(ActionEvent event) {
        saveGSTTax();
    }

    private void onSavePassword(ActionEvent event) {
        savePassword();
    }

    private void onSaveChart(ActionEvent event) {
        saveChart();
    }

    private void onSaveLanguage(ActionEvent event) {
        saveLanguage();
    }

    /**
     * Reacts to changes in any of the three FBR combos. It ties the PCT-code checkbox to the
     * integration choice, shows either the digital token or the POS id and POS token, and shows
     * the scenario id only when both sub-choices are set and call for it.
     */
    private void onFbrSelectionChanged(ObservableValue observable, String oldValue, String newValue) {
        // A change to null, such as a cleared selection, leaves the current layout and checkbox
        // state as they are.
        if (newValue == null) {
            return;
        }
        String fbrIntegration = cbxFBRIntegration.getSelectionModel().getSelectedItem();
        String integrationFor = cbxFBRIntegrationFor.getSelectionModel().getSelectedItem();
        String environment = cbxFBREnvironment.getSelectionModel().getSelectedItem();

        // Integration yes forces PCT codes on and locks the checkbox. Any other value unlocks it
        // and unticks it, discarding the user's previous tick.
        if (hTrans.trans("yes").equals(fbrIntegration)) {
            chkShowPctCode.setSelected(true);
            chkShowPctCode.setDisable(true);
        } else {
            chkShowPctCode.setDisable(false);
            chkShowPctCode.setSelected(false);
        }

        // Any integration-for value other than digital invoicing, including none, shows the POS
        // fields and hides the digital token.
        boolean isDigitalInvoicing = hTrans.trans("digital_invoicing").equals(integrationFor);
        if (isDigitalInvoicing) {
            txtFBRTokenDigital.setVisible(true);
            txtFBRTokenDigital.setManaged(true);

            txtFBRTokenPos.setVisible(false);
            txtFBRTokenPos.setManaged(false);

            txtFBRPOSId.setVisible(false);
            txtFBRPOSId.setManaged(false);
        } else {
            txtFBRTokenDigital.setVisible(false);
            txtFBRTokenDigital.setManaged(false);

            txtFBRTokenPos.setVisible(true);
            txtFBRTokenPos.setManaged(true);

            txtFBRPOSId.setVisible(true);
            txtFBRPOSId.setManaged(true);
        }

        // Until both sub-choices are picked, the scenario id keeps its current visibility.
        if (integrationFor == null || environment == null) {
            return;
        }
        // The scenario id is only needed outside production and for non tier-1 integrations
        if (hTrans.trans("tier_1_retailer").equals(integrationFor) || hTrans.trans("fbr_production").equals(environment)) {
            txtFBRScenarioId.setVisible(false);
            txtFBRScenarioId.setManaged(false);

        } else {
            txtFBRScenarioId.setVisible(true);
            txtFBRScenarioId.setManaged(true);
        }
    }

}
