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

/**
 * Holds the settings screen: one control per stored preference, grouped by the block comments
 * below, plus the helpers that read and write those preferences.
 */
public class Setting {

    /**
     * Root node built once in the constructor and filled by initUI; final, so the screen is never
     * rebuilt on the same instance.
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
     * Set when the business logo is removed, so a save can tell an explicit clear apart from
     * simply not choosing a new file; starts false.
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

    /**
     * Declared apart from the other password fields but part of the same password change,
     * alongside txtCurrentPassword and txtConfirmPassword.
     */
    private JFXPasswordField txtNewPassword;

    /**
     * Shared by every helper created in the constructor, so all of them act on the same model
     * instance.
     */
    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;
    private final XMLSettingManager xmlSettingManager;

    /**
     * Files picked by the choose buttons and held until the matching save; null until a file has
     * been picked.
     */
    private File inputBusinessLogo;
    private File inputSignature;
    private File inputPrescriptionHeader;
    private File inputPrescriptionWaterMark;
    private File inputPrescriptionFooter;

    /**
     * Controls whether an alert is shown before unsaved changes are left; saved by its own button
     * like the other groups.
     */
    private JFXCheckBox chkIsShowUnsavedConfirmationAlert;
    private JFXButton btnSaveUnsavedConfirmationAlertSetting;


    /**
     * Package-private and not final, unlike the other helpers, and created at field initialisation
     * before the constructor body runs.
     */
    Formatter formatter = new Formatter();

    /**
     * Builds the helpers first and only then calls initUI, because the controls it creates use
     * them; reordering would leave those fields unset while the view is built.
     */
    public Setting(Model model) {
        this.model = model;

        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new DbConnection(model);
        xmlSettingManager = new XMLSettingManager(model);
        // Created before initUI so that method receives a ready container to fill.
        view = new StackPane();
        initUI(view);
    }

}
