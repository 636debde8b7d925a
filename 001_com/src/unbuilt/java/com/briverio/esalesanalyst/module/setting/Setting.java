/*
 * Builds the JavaFX settings screen and saves each chosen value through JDBC into the tbl_setting,
 * tbl_user, tbl_expiry_alert and tbl_product tables. The constructor creates the helpers and then
 * calls initUI. initUI builds every control, arranges them as white cards in two columns on
 * desktop or stacked otherwise, and ends by calling load. load wires each save button, reads the
 * stored values into the current-value labels, and adds input listeners. Most save methods read
 * the first tbl_setting id, then update that row or insert a new one, clear the input, and call
 * the matching getter so its label shows the saved value. The language and chart saves instead
 * rebuild the main window through createMdi.
 */
package com.briverio.esalesanalyst.module.setting;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXPasswordField;
import com.briverio.esalesanalyst.custom.controls.JFXTextArea;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.InputRestrict;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.AccessRole;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.dashboard.graphical.chart.column.ColumnChartCash;
import com.briverio.esalesanalyst.module.dashboard.graphical.chart.line.LineChartCash;
import com.briverio.esalesanalyst.module.dashboard.graphical.chart.pie.PieChartCash;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.effect.BoxBlur;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * Keeps every control as a field so that the save methods and getters can read inputs and rewrite
 * labels long after initUI has built them. Outside code only gets the root pane, through getView;
 * everything else happens in event handlers wired by load.
 */
public class Setting {

    /**
     * Root pane handed out by getView. It holds vbxMain and, when the model has a user id, the
     * AccessRole form stacked above it. Because it is final, it is assigned exactly once, inside
     * the initUI argument of the constructor.
     */
    private final StackPane view;

    private VBox vbxMain;
    private HBox hbxHader;
    private Label lblHader;

    /**
     * Typed as Pane because initUI sets it to an HBox on desktop, which puts vbxLeft and vbxRight
     * side by side, or to a VBox otherwise, which stacks vbxRight under vbxLeft.
     */
    private Pane hbxforAlignment;
    private VBox vbxLeft;

    private VBox vbxLanguage;
    private Label lblLanguageHader;
    private HBox hbxmainLable;
    private Label lblCurrentSetting;
    private HBox hbxLaguageLabel;
    private Label lblLanguage;
    /**
     * Offers the translated names of English and Urdu. saveLanguage uses its selection both for
     * the lang column and for the language name kept in the model.
     */
    private JFXComboBox cbxSelectLanguage;
    private JFXButton btnSaveLanguage;
    private VBox vbxMainInvoiceNote;
    /**
     * Saved together with the invoice note as inv_note_status, and set back from that column by
     * getInvNote.
     */
    private JFXCheckBox cbxSetDefult;
    private HBox hbxReceipt;
    private Label lblInvoiceNote;
    private JFXTextArea txtInvoiceNote;
    private JFXButton btnSaveInvoiceNote;

    private VBox vbxMainInvoiceReceiptNote;
    private Label lblReceiptInvoiceNote;
    private JFXTextArea txtReceiptInvoiceNote;
    private JFXButton btnSaveReceiptInvoiceNote;

    private VBox vbxMainReportSetting;
    private Label lblReportSettingHeading;
    private HBox hbxReportSettingSetting;
    private Label lblReportSettingSettingHeading;
    private HBox hbxSettingReportSetting;
    private Label lblReportSettingVal;
    private JFXComboBox cbxReportSetting;
    private JFXButton btnSaveReportSetting;

    private VBox vbxMainSearchCateriaSetting;
    private Label lblSearchCateriaSettingHeading;
    private HBox hbxSearchCateriaSettingSetting;
    private Label lblSearchCateriaSettingSettingHeading;
    private HBox hbxSettingSearchCateriaSetting;
    private Label lblSearchCateriaSettingVal;
    private JFXComboBox cbxSearchCateriaSetting;
    private JFXButton btnSaveSearchCateriaSetting;

    private VBox vbxMainSearchingMethodSetting;
    private Label lblSearchingMethodSettingHeading;
    private HBox hbxSearchingMethodSettingSetting;
    private Label lblSearchingMethodSettingSettingHeading;
    private HBox hbxSettingSearchingMethodSetting;
    private Label lblSearchingMethodSettingVal;
    private JFXComboBox cbxSearchingMethodSetting;
    private JFXButton btnSaveSearchingMethodSetting;

    private VBox vbxRight;
    private VBox vbxChart;
    /**
     * lblchartname starts with the translated pie-chart text. getChartName then overwrites it with
     * the raw chart_name stored in tbl_setting.
     */
    private Label lblChart, lblCurrentChart, lblchartname;
    private HBox hbxmainChart, hbxChartLable;
    /**
     * Empty box that getChartName fills with one chart view, built from the bank statement totals.
     */
    private VBox vbxShowChart;
    private JFXComboBox cbxSelectChart;
    private JFXButton btnSaveChart;

    private VBox vbxChangePassword;
    private Label lblChangePassword;
    private HBox hbxCurent;
    /**
     * Masked entry for the current password. textFieldPassword1 shares its text, so savePassword
     * reads whatever was typed into either field.
     */
    private JFXPasswordField txtCurrentPassword;
    private ImageView imgecurentpassword;
    private HBox hbxNewPassword;
    private ImageView imgNewPassword;
    private HBox hbxConfirmPassword;
    private JFXPasswordField txtConfirmPassword;
    private ImageView imgConfirmPassword;
    private JFXButton btnSavePassword;

    private VBox vbxAlertSetting;
    private Label label;
    private HBox hbxAlertSettinglabel;
    private Label lblAlertlable;
    private HBox hbxAlert;
    /**
     * Despite its name this is a Label. initUI gives it the translated off text, and nothing else
     * in this class changes it.
     */
    private Label hbxAlertStatus;
    /**
     * On/off choice for a product expiry alert. isNotFieldsEmptyExpiryAlert rejects saving while
     * it has no selection.
     */
    private JFXComboBox cbxSelectStatus;
    /**
     * Batch field backed by batchNoAutoList. A focus listener trims its text down to the last
     * double-space-separated piece.
     */
    private JFXTextField txtBatchNo;
    private JFXTextField txtProtuctName;
    private JFXTextField txtNumberOfDays;

    private VBox vbxMainTax;
    private Label  lblTaxHeading;
    private HBox hbxTaxSetting;
    private Label lblTaxSettingHeading;
    private HBox hbxSettingTax;
    private Label lblTaxVal;
    private JFXTextField txtTax;
    private JFXButton btnSaveTax;

    private VBox vbxMainLowStock;
    private Label  lblLowStockHeading;
    private HBox hbxLowStockSetting;
    private Label lblLowStockSettingHeading;
    private HBox hbxSettingLowStock;
    private Label lblLowStockVal;
    private JFXTextField txtLowStock;
    private JFXButton btnSaveLowStock;

    private VBox vbxMainProductExpiryAlert;
    private Label  lblProductExpiryAlertHeading;
    private HBox hbxProductExpiryAlertSetting;
    private Label lblProductExpiryAlertSettingHeading;
    private HBox hbxSettingProductExpiryAlert;
    private Label lblProductExpiryAlertVal;
    /**
     * Offers the translated on and off items. load also adds a numeric-only key filter to this
     * combo box.
     */
    private JFXComboBox cboProductExpiryAlert;
    private JFXButton btnSaveProductExpiryAlert;

    private VBox vbxMainOverduePayment;
    private Label  lblOverduePaymentHeading;
    private HBox hbxOverduePaymentSetting;
    private Label lblOverduePaymentSettingHeading;
    private HBox hbxSettingOverduePayment;
    private Label lblOverduePaymentVal;
    private JFXTextField txtOverduePayment;
    private JFXButton btnSaveOverduePayment;

    /**
     * Plain-text twins of the three masked password fields. Each one's text is bound both ways to
     * its masked partner, and a checkbox decides which of the pair is shown.
     */
    private JFXTextField textFieldPassword1;
    private JFXTextField textFieldPassword2;
    private JFXTextField textFieldPassword3;

    private JFXButton btnSaveAlertSetting;

    /**
     * Masked entry for the new password. savePassword requires it to equal txtConfirmPassword
     * before anything is written.
     */
    private JFXPasswordField textField_NewPassword;
    /**
     * Checkboxes that switch a password row between its masked field and its plain twin. They get
     * the check-box1 style class.
     */
    private CheckBox checkBox_NewPassword;
    private CheckBox checkBoxCurrentPassword;
    private CheckBox checkBoxConfirmPassword;

    /**
     * Autocomplete popup created once in the constructor. batchNoAutoFill attaches it to
     * txtBatchNo, filled with product-and-batch entries.
     */
    private final JFXAutoCompletePopup  batchNoAutoList;

    /**
     * Shared application state: the language name, the user id and the main stage. It is passed to
     * every helper and chart this class creates.
     */
    private Model model;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    /**
     * Database helper that hands out java.sql connections, runs plain queries through
     * csExecuteQuery and prepares statements for the writes.
     */
    private Connection dbCon;

    /**
     * The helpers must exist before initUI runs, because initUI translates every label through
     * hTrans, and load, which it calls at the end, uses dbCon and alerts.
     */
    public Setting(Model model) {
        this.model = model;

        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new Connection(model);
        batchNoAutoList = new JFXAutoCompletePopup();
        // The new StackPane is stored in the final field and passed to initUI in the same
        // expression, so the parameter and the field refer to one instance.
        initUI(view = new StackPane());
    }

    /**
     * Creates every control, sets translated texts, applies language- and platform-specific sizes
     * and styles, nests the cards into the two columns, sets up the password visibility bindings,
     * and finishes by calling load. The steps depend on each other: controls must exist before
     * they are styled or added to parents.
     */
    private void initUI(StackPane view) {

        vbxMain = new VBox();

        // Desktop gets a styled form 900 wide with a 650 minimum width, and an HBox for the two
        // columns. Other platforms get a VBox and a 335 minimum, which the language branch below
        // may still override.
        if (com.briverio.esalesanalyst.setting.Setting.DESKTOP_RUN) {
            vbxMain.getStyleClass().add("view-form");
            hbxforAlignment = new HBox();

            vbxMain.setMinWidth(650.0);
            vbxMain.setPrefHeight(1274.0);
            vbxMain.setPrefWidth(900.0);
            vbxMain.setSpacing(10);

            hbxforAlignment.setStyle("-fx-spacing:10");
        } else {
            // Without the desktop flag the columns stack vertically, so vbxRight appears below
            // vbxLeft.
            hbxforAlignment = new VBox();
            vbxMain.setMinWidth(335.0);
        }

        hbxHader = new HBox();
        lblHader = new Label();

        textField_NewPassword=new JFXPasswordField();

        vbxLeft = new VBox();

        vbxLanguage = new VBox();
        vbxMainInvoiceNote = new VBox();
        hbxReceipt = new HBox(10);
        cbxSetDefult = new JFXCheckBox();
        vbxMainInvoiceReceiptNote = new VBox();
        lblLanguageHader = new Label();
        lblInvoiceNote = new Label();
        lblReceiptInvoiceNote = new Label();
        hbxmainLable = new HBox();
        lblCurrentSetting = new Label();
        // Double.NEGATIVE_INFINITY equals Region.USE_PREF_SIZE in JavaFX. The label's minimum
        // width therefore follows its preferred width, so the label does not shrink below its
        // text.
        lblCurrentSetting.setMinWidth(Double.NEGATIVE_INFINITY);
        hbxLaguageLabel = new HBox();
        lblLanguage = new Label();
        cbxSelectLanguage = new JFXComboBox();
        txtInvoiceNote = new JFXTextArea();
        txtReceiptInvoiceNote = new JFXTextArea();
        btnSaveLanguage = new JFXButton();
        btnSaveInvoiceNote = new JFXButton();
        btnSaveReceiptInvoiceNote = new JFXButton();

        vbxRight = new VBox();
        vbxChart = new VBox();
        lblChart = new Label();
        hbxmainChart = new HBox();
        lblCurrentChart = new Label();
        hbxChartLable = new HBox();
        lblchartname = new Label();
        vbxShowChart = new VBox();
        cbxSelectChart = new JFXComboBox();
        btnSaveChart = new JFXButton();

        vbxChangePassword = new VBox();
        lblChangePassword = new Label();
        hbxCurent = new HBox();
        imgecurentpassword = new ImageView();
        hbxNewPassword = new HBox();
        txtCurrentPassword = new JFXPasswordField();
        imgNewPassword = new ImageView();
        hbxConfirmPassword = new HBox();
        txtConfirmPassword = new JFXPasswordField();
        imgConfirmPassword = new ImageView();
        btnSavePassword = new JFXButton();

        vbxAlertSetting = new VBox();
        label = new Label();
        hbxAlertSettinglabel = new HBox();

        hbxTaxSetting = new HBox();
        hbxLowStockSetting = new HBox();
        hbxReportSettingSetting = new HBox();
        hbxSearchCateriaSettingSetting = new HBox();
        hbxSearchingMethodSettingSetting = new HBox();
        hbxProductExpiryAlertSetting = new HBox();
        hbxOverduePaymentSetting = new HBox();
        lblAlertlable = new Label();

        lblTaxSettingHeading = new Label();
        lblLowStockSettingHeading = new Label();
        lblReportSettingSettingHeading = new Label();
        lblSearchCateriaSettingSettingHeading = new Label();
        lblSearchingMethodSettingSettingHeading = new Label();
        lblProductExpiryAlertSettingHeading = new Label();
        lblOverduePaymentSettingHeading = new Label();

        hbxAlert = new HBox();

        hbxSettingTax = new HBox();
        hbxSettingLowStock = new HBox();
        hbxSettingReportSetting = new HBox();
        hbxSettingSearchCateriaSetting = new HBox();
        hbxSettingSearchingMethodSetting = new HBox();
        hbxSettingProductExpiryAlert = new HBox();
        hbxSettingOverduePayment = new HBox();

        hbxAlertStatus = new Label();
        lblTaxVal = new Label();
        lblLowStockVal = new Label();
        lblReportSettingVal = new Label();
        lblSearchCateriaSettingVal = new Label();
        lblSearchingMethodSettingVal = new Label();
        lblProductExpiryAlertVal = new Label();
        lblOverduePaymentVal = new Label();

        cbxSelectStatus = new JFXComboBox();
        txtBatchNo = new JFXTextField();
        txtProtuctName = new JFXTextField();
        txtNumberOfDays = new JFXTextField();

        btnSaveAlertSetting = new JFXButton();

        vbxMainTax = new VBox();
        vbxMainLowStock = new VBox();
        vbxMainReportSetting = new VBox();
        vbxMainSearchCateriaSetting = new VBox();
        vbxMainSearchingMethodSetting = new VBox();
        vbxMainProductExpiryAlert = new VBox();
        vbxMainOverduePayment = new VBox();

        lblTaxHeading = new Label();
        lblLowStockHeading = new Label();
        lblReportSettingHeading = new Label();
        lblSearchCateriaSettingHeading = new Label();
        lblSearchingMethodSettingHeading = new Label();
        lblProductExpiryAlertHeading = new Label();
        lblOverduePaymentHeading = new Label();

        txtTax = new JFXTextField();
        txtLowStock = new JFXTextField();
        cbxReportSetting = new JFXComboBox();
        cbxSearchCateriaSetting = new JFXComboBox();
        cbxSearchingMethodSetting = new JFXComboBox();
        cboProductExpiryAlert = new JFXComboBox();
        txtOverduePayment = new JFXTextField();

        btnSaveTax = new JFXButton();
        btnSaveLowStock = new JFXButton();
        btnSaveReportSetting = new JFXButton();
        btnSaveSearchCateriaSetting = new JFXButton();
        btnSaveSearchingMethodSetting = new JFXButton();
        btnSaveProductExpiryAlert = new JFXButton();
        btnSaveOverduePayment = new JFXButton();

        // The expiry-status choices are translated text. saveProductExpiryAlert stores the
        // selected item's text as it stands, so the saved value is in the language that was active
        // at save time.
        cboProductExpiryAlert.getItems().addAll(hTrans.trans("on"), hTrans.trans("off"));

        checkBoxCurrentPassword = new CheckBox();
        checkBoxConfirmPassword = new CheckBox();
        checkBox_NewPassword = new CheckBox();
        checkBox_NewPassword.setFocusTraversable(false);

        // The later bindings against checkBoxCurrentPassword replace these two, because binding an
        // already bound JavaFX property drops its previous binding.
        txtCurrentPassword.managedProperty().bind(checkBox_NewPassword.selectedProperty());
        txtCurrentPassword.visibleProperty().bind(checkBox_NewPassword.selectedProperty());

        // An unbounded maximum width combined with Priority.ALWAYS lets the current-password field
        // take all spare width in its row, next to the checkbox.
        txtCurrentPassword.setMaxWidth(Double.POSITIVE_INFINITY);
        HBox.setHgrow(txtCurrentPassword, Priority.ALWAYS);

        textFieldPassword1 = new JFXTextField();
        textFieldPassword2 = new JFXTextField();
        textFieldPassword3 = new JFXTextField();

        // Every visible text comes from a translation key through hTrans, so the whole screen
        // follows the model's language chosen at construction.
        lblHader.setText(hTrans.trans("settings"));
        lblLanguageHader.setText(hTrans.trans("language_settings"));
        lblInvoiceNote.setText(hTrans.trans("disclaimer_warranty_invoice"));
        lblReceiptInvoiceNote.setText(hTrans.trans("disclaimer_warranty_receipt"));
        cbxSetDefult.setText(hTrans.trans("set_as_default"));
        lblCurrentSetting.setText(hTrans.trans("current_settings"));
        lblLanguage.setText(hTrans.trans("english"));
        cbxSelectLanguage.setPromptText(hTrans.trans("select_language_name"));
        // These two items are the only choices. saveLanguage maps them back to the stored names
        // English and Urdu.
        cbxSelectLanguage.getItems().addAll(hTrans.trans("english"), hTrans.trans("urdu"));

        txtInvoiceNote.setPromptText(hTrans.trans("a_note_invoice"));
        txtReceiptInvoiceNote.setPromptText(hTrans.trans("a_note_receipt"));
        btnSaveLanguage.setText(hTrans.trans("save_changes"));
        btnSaveInvoiceNote.setText(hTrans.trans("save_changes"));
        btnSaveReceiptInvoiceNote.setText(hTrans.trans("save_changes"));

        lblChart.setText(hTrans.trans("graphical_cahrt_setting"));
        lblCurrentChart.setText(hTrans.trans("current_chart"));
        lblchartname.setText(hTrans.trans("pie_chart"));
        cbxSelectChart.setPromptText(hTrans.trans("select_chart"));

        // The combo box lists pie, line and column charts in that order. saveChart turns the
        // selection into the names Pie Chart, Line Chart or Column Chart, which getChartName
        // switches on.
        cbxSelectChart.getItems().addAll(hTrans.trans("pie_chart"), hTrans.trans("line_chart"), hTrans.trans("column_chart"));
        btnSaveChart.setText(hTrans.trans("save_changes"));

        lblChangePassword.setText(hTrans.trans("change_password"));

        txtCurrentPassword.setPromptText(hTrans.trans("current_password"));
        textField_NewPassword.setPromptText(hTrans.trans("new_password"));
        txtConfirmPassword.setPromptText(hTrans.trans("confirm_password"));
        btnSavePassword.setText(hTrans.trans("save_changes"));

        textFieldPassword1.setPromptText(hTrans.trans("current_password"));
        textFieldPassword2.setPromptText(hTrans.trans("new_password"));
        textFieldPassword3.setPromptText(hTrans.trans("confirm_password"));

        label.setText(hTrans.trans("product_expiry_alert"));
        lblTaxHeading.setText(hTrans.trans("tax_rate_info"));
        lblLowStockHeading.setText(hTrans.trans("low_stock_info"));
        lblReportSettingHeading.setText(hTrans.trans("invoice_report_setting"));
        lblSearchCateriaSettingHeading.setText(hTrans.trans("default_search_criteria"));
        lblSearchingMethodSettingHeading.setText(hTrans.trans("default_search_method"));
        lblProductExpiryAlertHeading.setText(hTrans.trans("product_expiry_alert"));
        lblOverduePaymentHeading.setText(hTrans.trans("customer_overdue_payment"));
        lblAlertlable.setText(hTrans.trans("alert_status"));

        lblTaxSettingHeading.setText(hTrans.trans("old_gst_rate"));
        lblLowStockSettingHeading.setText(hTrans.trans("old_low_stock"));
        lblReportSettingSettingHeading.setText(hTrans.trans("invoice_report_status"));
        lblSearchCateriaSettingSettingHeading.setText(hTrans.trans("default_search_criteria"));
        lblSearchingMethodSettingSettingHeading.setText(hTrans.trans("default_search_method"));
        lblProductExpiryAlertSettingHeading.setText(hTrans.trans("alert_status"));
        lblOverduePaymentSettingHeading.setText(hTrans.trans("old_overdue_payment_limit"));

        hbxAlertStatus.setText(hTrans.trans("off"));
        cbxSelectStatus.setPromptText(hTrans.trans("select_status"));
        cbxSelectStatus.getItems().addAll(hTrans.trans("on"), hTrans.trans("off"));
        txtBatchNo.setPromptText(hTrans.trans("batch_no"));
        txtProtuctName.setPromptText(hTrans.trans("a_product_name"));
        txtNumberOfDays.setPromptText(hTrans.trans("number_of_days"));

        txtTax.setPromptText(hTrans.trans("gst_rate_per"));
        txtLowStock.setPromptText(hTrans.trans("low_stock_quantity"));
        cbxReportSetting.setPromptText(hTrans.trans("select_invoice_report"));
        cbxSearchCateriaSetting.setPromptText(hTrans.trans("select_search_cateria"));
        cbxSearchingMethodSetting.setPromptText(hTrans.trans("select_search_method"));
        cboProductExpiryAlert.setPromptText(hTrans.trans("select_status"));
        txtOverduePayment.setPromptText(hTrans.trans("number_of_over_days"));

        btnSaveAlertSetting.setText(hTrans.trans("save_changes"));

        btnSaveTax.setText(hTrans.trans("save_changes"));
        btnSaveLowStock.setText(hTrans.trans("save_changes"));
        btnSaveReportSetting.setText(hTrans.trans("save_changes"));
        btnSaveSearchCateriaSetting.setText(hTrans.trans("save_changes"));
        btnSaveSearchingMethodSetting.setText(hTrans.trans("save_changes"));
        btnSaveProductExpiryAlert.setText(hTrans.trans("save_changes"));
        btnSaveOverduePayment.setText(hTrans.trans("save_changes"));


        // The component-spacing style class is applied to every card, so the stylesheet can space
        // their contents the same way.
        vbxLanguage.getStyleClass().add("component-spacing");
        vbxMainInvoiceNote.getStyleClass().add("component-spacing");
        vbxMainInvoiceReceiptNote.getStyleClass().add("component-spacing");
        vbxChart.getStyleClass().add("component-spacing");
        vbxAlertSetting.getStyleClass().add("component-spacing");

        vbxMainTax.getStyleClass().add("component-spacing");
        vbxMainLowStock.getStyleClass().add("component-spacing");
        vbxMainReportSetting.getStyleClass().add("component-spacing");
        vbxMainSearchCateriaSetting.getStyleClass().add("component-spacing");
        vbxMainSearchingMethodSetting.getStyleClass().add("component-spacing");
        vbxMainProductExpiryAlert.getStyleClass().add("component-spacing");
        vbxMainOverduePayment.getStyleClass().add("component-spacing");
        vbxChangePassword.getStyleClass().add("component-spacing");


        // The Urdu branch replaces the header with a literal string instead of the translated key
        // and adds the header-ur style. It forces a minimum width of 650 on every platform and
        // uses size_25 headings with size_16 body text. The English branch uses size_28 headings
        // with size_25 subheadings.
        if ("Urdu".equals(model.getLanguageName())) {
            lblHader.setText("\u062a\u0631\u062a\u06cc\u0628\u0627\u062a");
            hbxHader.getStyleClass().add("header-ur");
            vbxMain.setMinWidth(650.0);
            lblLanguageHader.getStyleClass().add("size_25");
            lblInvoiceNote.getStyleClass().add("size_25");
            lblReceiptInvoiceNote.getStyleClass().add("size_25");
            lblCurrentSetting.getStyleClass().add("size_16");
            lblLanguage.getStyleClass().add("size_16");
            btnSaveLanguage.getStyleClass().add("size_16");
            btnSaveInvoiceNote.getStyleClass().add("size_16");
            btnSaveReceiptInvoiceNote.getStyleClass().add("size_16");

            lblChart.getStyleClass().add("size_25");
            lblCurrentChart.getStyleClass().add("size_16");
            lblchartname.getStyleClass().add("size_16");
            btnSaveChart.getStyleClass().add("size_16");

            lblChangePassword.getStyleClass().add("size_25");
            btnSavePassword.getStyleClass().add("size_16");

            label.getStyleClass().add("size_25");

            lblTaxHeading.getStyleClass().add("size_25");
            lblLowStockHeading.getStyleClass().add("size_25");
            lblReportSettingHeading.getStyleClass().add("size_25");
            lblSearchCateriaSettingHeading.getStyleClass().add("size_25");
            lblSearchingMethodSettingHeading.getStyleClass().add("size_25");
            lblProductExpiryAlertHeading.getStyleClass().add("size_25");
            lblOverduePaymentHeading.getStyleClass().add("size_25");
            lblAlertlable.getStyleClass().add("size_16");

            lblTaxSettingHeading.getStyleClass().add("size_16");
            lblLowStockSettingHeading.getStyleClass().add("size_16");
            lblReportSettingSettingHeading.getStyleClass().add("size_16");
            lblSearchCateriaSettingSettingHeading.getStyleClass().add("size_16");
            lblSearchingMethodSettingSettingHeading.getStyleClass().add("size_16");
            lblProductExpiryAlertSettingHeading.getStyleClass().add("size_16");
            lblOverduePaymentSettingHeading.getStyleClass().add("size_16");

            hbxAlertStatus.getStyleClass().add("size_16");
            lblTaxVal.getStyleClass().add("size_16");
            lblLowStockVal.getStyleClass().add("size_16");
            lblReportSettingVal.getStyleClass().add("size_16");
            lblSearchCateriaSettingVal.getStyleClass().add("size_16");
            lblSearchingMethodSettingVal.getStyleClass().add("size_16");
            lblProductExpiryAlertVal.getStyleClass().add("size_16");
            lblOverduePaymentVal.getStyleClass().add("size_16");

            txtBatchNo.getStyleClass().add("size_16");
            txtProtuctName.getStyleClass().add("size_16");
            txtNumberOfDays.getStyleClass().add("size_16");

            txtTax.getStyleClass().add("size_16");
            txtLowStock.getStyleClass().add("size_16");
            cbxReportSetting.getStyleClass().add("size_16");
            cbxSearchCateriaSetting.getStyleClass().add("size_16");
            cbxSearchingMethodSetting.getStyleClass().add("size_16");
            cboProductExpiryAlert.getStyleClass().add("size_16");
            txtOverduePayment.getStyleClass().add("size_16");

            btnSaveAlertSetting.getStyleClass().add("size_16");
            btnSaveTax.getStyleClass().add("size_16");
            btnSaveLowStock.getStyleClass().add("size_16");
            btnSaveReportSetting.getStyleClass().add("size_16");
            btnSaveSearchCateriaSetting.getStyleClass().add("size_16");
            btnSaveSearchingMethodSetting.getStyleClass().add("size_16");
            btnSaveProductExpiryAlert.getStyleClass().add("size_16");
            btnSaveOverduePayment.getStyleClass().add("size_16");

        } else {
            // English styling. lblCurrentChart is given a minimum width of 134 so that it keeps
            // room beside the chart name box.
            hbxHader.getStyleClass().add("header");
            lblCurrentChart.setMinWidth(134.0);
            lblLanguageHader.getStyleClass().add("size_28");
            lblInvoiceNote.getStyleClass().add("size_28");
            lblReceiptInvoiceNote.getStyleClass().add("size_28");
            lblCurrentSetting.getStyleClass().add("size_25");
            // This overrides the width chosen earlier. For example, a non-desktop run in English
            // first gets 335 and ends with 200, while a desktop run keeps 650.
            if (com.briverio.esalesanalyst.setting.Setting.DESKTOP_RUN) {
                vbxMain.setMinWidth(650.0);
            }else
                vbxMain.setMinWidth(200.0);
            lblChart.getStyleClass().add("size_28");
            lblCurrentChart.getStyleClass().add("size_25");
            lblChangePassword.getStyleClass().add("size_28");
            label.getStyleClass().add("size_28");
            lblTaxHeading.getStyleClass().add("size_28");
            lblLowStockHeading.getStyleClass().add("size_28");
            lblReportSettingHeading.getStyleClass().add("size_28");
            lblSearchCateriaSettingHeading.getStyleClass().add("size_28");
            lblSearchingMethodSettingHeading.getStyleClass().add("size_28");
            lblProductExpiryAlertHeading.getStyleClass().add("size_28");
            lblOverduePaymentHeading.getStyleClass().add("size_28");
            lblAlertlable.getStyleClass().add("size_25");

            lblTaxSettingHeading.getStyleClass().add("size_25");
            lblLowStockSettingHeading.getStyleClass().add("size_25");
            lblReportSettingSettingHeading.getStyleClass().add("size_25");
            lblSearchCateriaSettingSettingHeading.getStyleClass().add("size_25");
            lblSearchingMethodSettingSettingHeading.getStyleClass().add("size_25");
            lblProductExpiryAlertSettingHeading.getStyleClass().add("size_25");
            lblOverduePaymentSettingHeading.getStyleClass().add("size_25");

        }

        // A fixed 25 by 17 minimum keeps each eye-toggle checkbox from collapsing when the
        // password field next to it grows.
        checkBoxConfirmPassword.setMinSize(25, 17);
        checkBoxCurrentPassword.setMinSize(25, 17);
        checkBox_NewPassword.setMinSize(25, 17);

        view.setStyle("-fx-background-color: #DBE0E7;");

        // Showing the plain field is tied to checkBoxCurrentPassword. The two-way text binding
        // means typing in either field updates the other, so the typed password is not lost when
        // the box is toggled. The same pattern follows for the new and confirm rows.
        textFieldPassword1.setManaged(false);
        textFieldPassword1.setVisible(false);
        textFieldPassword1.managedProperty().bind(checkBoxCurrentPassword.selectedProperty());
        textFieldPassword1.visibleProperty().bind(checkBoxCurrentPassword.selectedProperty());
        textFieldPassword1.textProperty().bindBidirectional(txtCurrentPassword.textProperty());
        textFieldPassword1.setMaxWidth(Double.POSITIVE_INFINITY);

        HBox.setHgrow(textFieldPassword1, Priority.ALWAYS);

        // The new-password twin follows checkBox_NewPassword. Its text stays equal to
        // textField_NewPassword, which savePassword compares against the confirm field.
        textFieldPassword2.setManaged(false);
        textFieldPassword2.setVisible(false);
        textFieldPassword2.managedProperty().bind(checkBox_NewPassword.selectedProperty());
        textFieldPassword2.visibleProperty().bind(checkBox_NewPassword.selectedProperty());
        textFieldPassword2.textProperty().bindBidirectional(textField_NewPassword.textProperty());
        textFieldPassword2.setMaxWidth(Double.POSITIVE_INFINITY);

        HBox.setHgrow(textFieldPassword2, Priority.ALWAYS);
        HBox.setHgrow(textField_NewPassword, Priority.ALWAYS);

        // The confirm twin follows checkBoxConfirmPassword. savePassword writes
        // txtConfirmPassword's text, which this binding keeps equal to whatever was typed here.
        textFieldPassword3.setManaged(false);
        textFieldPassword3.setVisible(false);
        textFieldPassword3.managedProperty().bind(checkBoxConfirmPassword.selectedProperty());
        textFieldPassword3.visibleProperty().bind(checkBoxConfirmPassword.selectedProperty());
        textFieldPassword3.textProperty().bindBidirectional(txtConfirmPassword.textProperty());
        textFieldPassword3.setMaxWidth(Double.POSITIVE_INFINITY);

        HBox.setHgrow(textFieldPassword3, Priority.ALWAYS);
        HBox.setHgrow(txtConfirmPassword, Priority.ALWAYS);

        // Preferred sizes for the column container. The unbounded maximums let it fill vbxMain as
        // the window grows.
        hbxforAlignment.setLayoutX(10.0);
        hbxforAlignment.setLayoutY(10.0);
        hbxforAlignment.setMaxHeight(Double.MAX_VALUE);
        hbxforAlignment.setMaxWidth(Double.MAX_VALUE);
        hbxforAlignment.setPrefHeight(799.0);
        hbxforAlignment.setPrefWidth(880.0);

        // vbxLeft grows horizontally inside the desktop HBox, so both columns share the spare
        // width.
        HBox.setHgrow(vbxLeft, Priority.ALWAYS);
        vbxLeft.setPrefHeight(200.0);
        vbxLeft.setPrefWidth(100.0);
        vbxLeft.setSpacing(10.0);

        // The language card grows vertically, centres its content at the top, and gets the shared
        // white card look with a grey border.
        VBox.setVgrow(vbxLanguage, Priority.ALWAYS);
        vbxLanguage.setAlignment(Pos.TOP_CENTER);
        vbxLanguage.setMaxHeight(Double.MAX_VALUE);
        vbxLanguage.setMaxWidth(Double.MAX_VALUE);
        vbxLanguage.setPrefWidth(600.0);
        vbxLanguage.setSpacing(10.0);
        vbxLanguage.setStyle("-fx-background-color: white; -fx-border-color: #CED4DA;");

        VBox.setVgrow(vbxMainInvoiceNote, Priority.ALWAYS);
        vbxMainInvoiceNote.setAlignment(Pos.TOP_CENTER);
        vbxMainInvoiceNote.setMaxHeight(Double.MAX_VALUE);
        vbxMainInvoiceNote.setMaxWidth(Double.MAX_VALUE);
        vbxMainInvoiceNote.setPrefWidth(600.0);
        vbxMainInvoiceNote.setSpacing(10.0);
        vbxMainInvoiceNote.setStyle("-fx-background-color: white; -fx-border-color: #CED4DA;");

        VBox.setVgrow(vbxMainInvoiceReceiptNote, Priority.ALWAYS);
        vbxMainInvoiceReceiptNote.setAlignment(Pos.TOP_CENTER);
        vbxMainInvoiceReceiptNote.setMaxHeight(Double.MAX_VALUE);
        vbxMainInvoiceReceiptNote.setMaxWidth(Double.MAX_VALUE);
        vbxMainInvoiceReceiptNote.setPrefWidth(600.0);
        vbxMainInvoiceReceiptNote.setSpacing(10.0);
        vbxMainInvoiceReceiptNote.setStyle("-fx-background-color: white; -fx-border-color: #CED4DA;");

        // Fixed preferred sizes for the header and the current-setting row of the language card.
        lblLanguageHader.setPrefHeight(36.0);
        lblLanguageHader.setPrefWidth(152.0);

        hbxmainLable.setPrefHeight(0.0);
        hbxmainLable.setPrefWidth(368.0);

        lblCurrentSetting.setPrefHeight(41.0);
        lblCurrentSetting.setPrefWidth(139.0);

        // The grey box that shows the stored language stretches to fill the row beside its
        // caption.
        HBox.setHgrow(hbxLaguageLabel, Priority.ALWAYS);
        hbxLaguageLabel.setAlignment(Pos.CENTER_LEFT);
        hbxLaguageLabel.setPrefHeight(46.0);
        hbxLaguageLabel.setPrefWidth(220.0);
        hbxLaguageLabel.setStyle("-fx-border-color: #CED4DA; -fx-background-color: #E9ECEF;");

        lblLanguage.setPadding(new Insets(10.0));

        cbxSelectLanguage.setMaxWidth(Double.MAX_VALUE);
        cbxSelectLanguage.setPrefWidth(150.0);

        btnSaveLanguage.setMnemonicParsing(false);

        btnSaveInvoiceNote.setMnemonicParsing(false);

        btnSaveReceiptInvoiceNote.setMnemonicParsing(false);

        // Insets are given as top, right, bottom, left, so each card gets 10 above and below and
        // 25 at the sides.
        vbxLanguage.setPadding(new Insets(10.0, 25.0, 10.0, 25.0));
        vbxMainInvoiceNote.setPadding(new Insets(10.0, 25.0, 10.0, 25.0));
        vbxMainInvoiceReceiptNote.setPadding(new Insets(10.0, 25.0, 10.0, 25.0));

        // The right column mirrors vbxLeft: it grows horizontally and spaces its cards 10 apart.
        HBox.setHgrow(vbxRight, Priority.ALWAYS);
        vbxRight.setLayoutX(10.0);
        vbxRight.setLayoutY(10.0);
        vbxRight.setMaxHeight(Double.MAX_VALUE);
        vbxRight.setMaxWidth(Double.MAX_VALUE);
        vbxRight.setPrefHeight(200.0);
        vbxRight.setPrefWidth(100.0);
        vbxRight.setSpacing(10.0);

        VBox.setVgrow(vbxChart, Priority.ALWAYS);
        vbxChart.setAlignment(Pos.TOP_CENTER);
        vbxChart.setSpacing(10.0);
        vbxChart.setStyle("-fx-background-color: white; -fx-border-color: #CED4DA;");

        hbxmainChart.setPrefHeight(17.0);
        hbxmainChart.setPrefWidth(397.0);

        HBox.setHgrow(hbxChartLable, Priority.ALWAYS);
        hbxChartLable.setAlignment(Pos.CENTER_LEFT);

        hbxChartLable.setStyle("-fx-border-color: #CED4DA; -fx-background-color: #E9ECEF;");

        lblchartname.setPadding(new Insets(10.0));
        vbxShowChart.setAlignment(Pos.CENTER);
        btnSaveChart.setMnemonicParsing(false);

        // vbxChart has no bottom padding, so this 10 bottom margin on the save button gives the
        // chart card the same bottom gap as the other cards.
        VBox.setMargin(btnSaveChart, new Insets(0.0, 0.0, 10.0, 0.0));

        vbxChart.setPadding(new Insets(10.0, 25.0, 0.0, 25.0));

        vbxChangePassword.setAlignment(Pos.TOP_CENTER);
        vbxChangePassword.setSpacing(10.0);
        vbxChangePassword.setStyle("-fx-background-color: white; -fx-border-color: #CED4DA;");

        hbxCurent.setSpacing(10.0);

        imgecurentpassword.setFitHeight(37.0);
        imgecurentpassword.setFitWidth(35.0);

        imgecurentpassword.setPickOnBounds(true);
        imgecurentpassword.setPreserveRatio(true);

        hbxNewPassword.setLayoutX(36.0);
        hbxNewPassword.setLayoutY(155.0);
        hbxNewPassword.setPrefHeight(0.0);
        hbxNewPassword.setPrefWidth(384.0);
        hbxNewPassword.setSpacing(10.0);

        HBox.setHgrow(textField_NewPassword, Priority.ALWAYS);

        imgNewPassword.setFitHeight(37.0);
        imgNewPassword.setFitWidth(35.0);

        imgNewPassword.setPickOnBounds(true);
        imgNewPassword.setPreserveRatio(true);

        hbxConfirmPassword.setLayoutX(36.0);
        hbxConfirmPassword.setLayoutY(245.0);
        hbxConfirmPassword.setPrefHeight(0.0);
        hbxConfirmPassword.setPrefWidth(384.0);
        hbxConfirmPassword.setSpacing(10.0);

        HBox.setHgrow(txtConfirmPassword, Priority.ALWAYS);

        imgConfirmPassword.setFitHeight(37.0);
        imgConfirmPassword.setFitWidth(35.0);

        imgConfirmPassword.setPickOnBounds(true);
        imgConfirmPassword.setPreserveRatio(true);

        btnSavePassword.setMnemonicParsing(false);
        vbxChangePassword.setPadding(new Insets(10.0, 25.0, 10.0, 25.0));
        vbxAlertSetting.setAlignment(Pos.TOP_CENTER);
        // With the maximum height set to USE_PREF_SIZE, the alert and setting cards keep their
        // content height instead of stretching to fill the column.
        vbxAlertSetting.setMaxHeight(Double.NEGATIVE_INFINITY);
        vbxAlertSetting.setMaxWidth(Double.MAX_VALUE);
        vbxAlertSetting.setSpacing(10.0);
        vbxAlertSetting.setStyle("-fx-background-color: white; -fx-border-color: #CED4DA;");

        vbxMainTax.setAlignment(Pos.TOP_CENTER);
        vbxMainTax.setMaxHeight(Double.NEGATIVE_INFINITY);
        vbxMainTax.setMaxWidth(Double.MAX_VALUE);
        vbxMainTax.setSpacing(10.0);
        vbxMainTax.setStyle("-fx-background-color: white; -fx-border-color: #CED4DA;");

        vbxMainLowStock.setAlignment(Pos.TOP_CENTER);
        vbxMainLowStock.setMaxHeight(Double.NEGATIVE_INFINITY);
        vbxMainLowStock.setMaxWidth(Double.MAX_VALUE);
        vbxMainLowStock.setSpacing(10.0);
        vbxMainLowStock.setStyle("-fx-background-color: white; -fx-border-color: #CED4DA;");

        vbxMainReportSetting.setAlignment(Pos.TOP_CENTER);
        vbxMainReportSetting.setMaxHeight(Double.NEGATIVE_INFINITY);
        vbxMainReportSetting.setMaxWidth(Double.MAX_VALUE);
        vbxMainReportSetting.setSpacing(10.0);
        vbxMainReportSetting.setStyle("-fx-background-color: white; -fx-border-color: #CED4DA;");

        vbxMainSearchCateriaSetting.setAlignment(Pos.TOP_CENTER);
        vbxMainSearchCateriaSetting.setMaxHeight(Double.NEGATIVE_INFINITY);
        vbxMainSearchCateriaSetting.setMaxWidth(Double.MAX_VALUE);
        vbxMainSearchCateriaSetting.setSpacing(10.0);
        vbxMainSearchCateriaSetting.setStyle("-fx-background-color: white; -fx-border-color: #CED4DA;");

        vbxMainSearchingMethodSetting.setAlignment(Pos.TOP_CENTER);
        vbxMainSearchingMethodSetting.setMaxHeight(Double.NEGATIVE_INFINITY);
        vbxMainSearchingMethodSetting.setMaxWidth(Double.MAX_VALUE);
        vbxMainSearchingMethodSetting.setSpacing(10.0);
        vbxMainSearchingMethodSetting.setStyle("-fx-background-color: white; -fx-border-color: #CED4DA;");

        vbxMainProductExpiryAlert.setAlignment(Pos.TOP_CENTER);
        vbxMainProductExpiryAlert.setMaxHeight(Double.NEGATIVE_INFINITY);
        vbxMainProductExpiryAlert.setMaxWidth(Double.MAX_VALUE);
        vbxMainProductExpiryAlert.setSpacing(10.0);
        vbxMainProductExpiryAlert.setStyle("-fx-background-color: white; -fx-border-color: #CED4DA;");

        vbxMainOverduePayment.setAlignment(Pos.TOP_CENTER);
        vbxMainOverduePayment.setMaxHeight(Double.NEGATIVE_INFINITY);
        vbxMainOverduePayment.setMaxWidth(Double.MAX_VALUE);
        vbxMainOverduePayment.setSpacing(10.0);
        vbxMainOverduePayment.setStyle("-fx-background-color: white; -fx-border-color: #CED4DA;");

        // Each caption row puts a heading label beside a grey box holding the stored value,
        // vertically centred.
        hbxAlertSettinglabel.setAlignment(Pos.CENTER_LEFT);
        hbxAlertSettinglabel.setPrefHeight(59.0);
        hbxAlertSettinglabel.setPrefWidth(376.0);

        hbxTaxSetting.setAlignment(Pos.CENTER_LEFT);
        hbxTaxSetting.setPrefHeight(59.0);
        hbxTaxSetting.setPrefWidth(376.0);

        hbxLowStockSetting.setAlignment(Pos.CENTER_LEFT);
        hbxLowStockSetting.setPrefHeight(59.0);
        hbxLowStockSetting.setPrefWidth(376.0);

        hbxReportSettingSetting.setAlignment(Pos.CENTER_LEFT);
        hbxReportSettingSetting.setPrefHeight(59.0);
        hbxReportSettingSetting.setPrefWidth(376.0);

        hbxSearchCateriaSettingSetting.setAlignment(Pos.CENTER_LEFT);
        hbxSearchCateriaSettingSetting.setPrefHeight(59.0);
        hbxSearchCateriaSettingSetting.setPrefWidth(376.0);

        hbxSearchingMethodSettingSetting.setAlignment(Pos.CENTER_LEFT);
        hbxSearchingMethodSettingSetting.setPrefHeight(59.0);
        hbxSearchingMethodSettingSetting.setPrefWidth(376.0);

        hbxProductExpiryAlertSetting.setAlignment(Pos.CENTER_LEFT);
        hbxProductExpiryAlertSetting.setPrefHeight(59.0);
        hbxProductExpiryAlertSetting.setPrefWidth(376.0);

        hbxOverduePaymentSetting.setAlignment(Pos.CENTER_LEFT);
        hbxOverduePaymentSetting.setPrefHeight(59.0);
        hbxOverduePaymentSetting.setPrefWidth(376.0);

        // Caption labels are capped at 300 wide. The report, search and expiry captions get a 180
        // preferred width, while the first three get 123.
        lblAlertlable.setMaxWidth(300.0);
        lblAlertlable.setPrefHeight(57.0);
        lblAlertlable.setPrefWidth(123.0);

        lblTaxSettingHeading.setMaxWidth(300.0);
        lblTaxSettingHeading.setPrefHeight(57.0);
        lblTaxSettingHeading.setPrefWidth(123.0);

        lblLowStockSettingHeading.setMaxWidth(300.0);
        lblLowStockSettingHeading.setPrefHeight(57.0);
        lblLowStockSettingHeading.setPrefWidth(123.0);
        // The low-stock caption gets 10 of right padding, and its value box gets a 10 right margin
        // below, unlike the other rows.
        lblLowStockSettingHeading.setPadding(new Insets(0, 10, 0, 0));

        lblReportSettingSettingHeading.setMaxWidth(300.0);
        lblReportSettingSettingHeading.setPrefHeight(57.0);
        lblReportSettingSettingHeading.setPrefWidth(180.0);

        lblSearchCateriaSettingSettingHeading.setMaxWidth(300.0);
        lblSearchCateriaSettingSettingHeading.setPrefHeight(57.0);
        lblSearchCateriaSettingSettingHeading.setPrefWidth(180.0);

        lblSearchingMethodSettingSettingHeading.setMaxWidth(300.0);
        lblSearchingMethodSettingSettingHeading.setPrefHeight(57.0);
        lblSearchingMethodSettingSettingHeading.setPrefWidth(180.0);

        lblProductExpiryAlertSettingHeading.setMaxWidth(300.0);
        lblProductExpiryAlertSettingHeading.setPrefHeight(57.0);
        lblProductExpiryAlertSettingHeading.setPrefWidth(180.0);

        lblOverduePaymentSettingHeading.setMaxWidth(300.0);
        lblOverduePaymentSettingHeading.setPrefHeight(57.0);
        lblOverduePaymentSettingHeading.setPrefWidth(180.0);

        // The grey value boxes grow into the remaining width of their caption rows. They share the
        // same border and fill as the language box.
        HBox.setHgrow(hbxAlert, Priority.ALWAYS);
        hbxAlert.setAlignment(Pos.CENTER_LEFT);
        hbxAlert.setPrefHeight(39.0);
        hbxAlert.setPrefWidth(226.0);
        hbxAlert.setStyle("-fx-border-color: #CED4DA; -fx-background-color: #E9ECEF;");

        HBox.setHgrow(hbxSettingTax, Priority.ALWAYS);
        hbxSettingTax.setAlignment(Pos.CENTER_LEFT);
        hbxSettingTax.setPrefHeight(39.0);
        hbxSettingTax.setPrefWidth(226.0);
        hbxSettingTax.setStyle("-fx-border-color: #CED4DA; -fx-background-color: #E9ECEF;");

        HBox.setHgrow(hbxSettingLowStock, Priority.ALWAYS);
        hbxSettingLowStock.setAlignment(Pos.CENTER_LEFT);
        hbxSettingLowStock.setPrefHeight(39.0);
        hbxSettingLowStock.setPrefWidth(226.0);
        hbxSettingLowStock.setStyle("-fx-border-color: #CED4DA; -fx-background-color: #E9ECEF;");

        HBox.setHgrow(hbxSettingReportSetting, Priority.ALWAYS);
        hbxSettingReportSetting.setAlignment(Pos.CENTER_LEFT);
        hbxSettingReportSetting.setPrefHeight(39.0);
        hbxSettingReportSetting.setPrefWidth(226.0);
        hbxSettingReportSetting.setStyle("-fx-border-color: #CED4DA; -fx-background-color: #E9ECEF;");

        HBox.setHgrow(hbxSettingSearchCateriaSetting, Priority.ALWAYS);
        hbxSettingSearchCateriaSetting.setAlignment(Pos.CENTER_LEFT);
        hbxSettingSearchCateriaSetting.setPrefHeight(39.0);
        hbxSettingSearchCateriaSetting.setPrefWidth(226.0);
        hbxSettingSearchCateriaSetting.setStyle("-fx-border-color: #CED4DA; -fx-background-color: #E9ECEF;");

        HBox.setHgrow(hbxSettingSearchingMethodSetting, Priority.ALWAYS);
        hbxSettingSearchingMethodSetting.setAlignment(Pos.CENTER_LEFT);
        hbxSettingSearchingMethodSetting.setPrefHeight(39.0);
        hbxSettingSearchingMethodSetting.setPrefWidth(226.0);
        hbxSettingSearchingMethodSetting.setStyle("-fx-border-color: #CED4DA; -fx-background-color: #E9ECEF;");

        HBox.setHgrow(hbxSettingProductExpiryAlert, Priority.ALWAYS);
        hbxSettingProductExpiryAlert.setAlignment(Pos.CENTER_LEFT);
        hbxSettingProductExpiryAlert.setPrefHeight(39.0);
        hbxSettingProductExpiryAlert.setPrefWidth(226.0);
        hbxSettingProductExpiryAlert.setStyle("-fx-border-color: #CED4DA; -fx-background-color: #E9ECEF;");

        HBox.setHgrow(hbxSettingOverduePayment, Priority.ALWAYS);
        hbxSettingOverduePayment.setAlignment(Pos.CENTER_LEFT);
        hbxSettingOverduePayment.setPrefHeight(39.0);
        hbxSettingOverduePayment.setPrefWidth(226.0);
        hbxSettingOverduePayment.setStyle("-fx-border-color: #CED4DA; -fx-background-color: #E9ECEF;");

        // Uniform 10 padding inside each value label keeps the stored text clear of the grey box
        // border.
        hbxAlertStatus.setPadding(new Insets(10));
        lblTaxVal.setPadding(new Insets(10));
        lblLowStockVal.setPadding(new Insets(10));
        lblReportSettingVal.setPadding(new Insets(10));
        lblSearchCateriaSettingVal.setPadding(new Insets(10));
        lblSearchingMethodSettingVal.setPadding(new Insets(10));
        lblProductExpiryAlertVal.setPadding(new Insets(10));
        lblOverduePaymentVal.setPadding(new Insets(10));

        // Vertical margins of 10 separate each value box from the card's other rows.
        HBox.setMargin(hbxAlert, new Insets(10.0, 0.0, 10.0, 0.0));
        HBox.setMargin(hbxSettingTax, new Insets(10.0, 0.0, 10.0, 0.0));
        HBox.setMargin(hbxSettingLowStock, new Insets(10.0, 10.0, 10.0, 0.0));
        HBox.setMargin(hbxSettingReportSetting, new Insets(10.0, 0.0, 10.0, 0.0));
        HBox.setMargin(hbxSettingSearchCateriaSetting, new Insets(10.0, 0.0, 10.0, 0.0));
        HBox.setMargin(hbxSettingSearchingMethodSetting, new Insets(10.0, 0.0, 10.0, 0.0));
        HBox.setMargin(hbxSettingProductExpiryAlert, new Insets(10.0, 0.0, 10.0, 0.0));
        HBox.setMargin(hbxSettingOverduePayment, new Insets(10.0, 0.0, 10.0, 0.0));

        // The status combo box may stretch across the alert card, from a preferred width of 150.
        cbxSelectStatus.setMaxWidth(Double.MAX_VALUE);
        cbxSelectStatus.setPrefWidth(150.0);
        txtProtuctName.setLayoutX(36.0);
        txtProtuctName.setLayoutY(202.0);
        txtNumberOfDays.setLayoutX(36.0);
        txtNumberOfDays.setLayoutY(247.0);

        btnSaveAlertSetting.setMnemonicParsing(false);

        btnSaveTax.setMnemonicParsing(false);
        btnSaveLowStock.setMnemonicParsing(false);
        btnSaveReportSetting.setMnemonicParsing(false);
        btnSaveSearchCateriaSetting.setMnemonicParsing(false);
        btnSaveSearchingMethodSetting.setMnemonicParsing(false);
        btnSaveProductExpiryAlert.setMnemonicParsing(false);
        btnSaveOverduePayment.setMnemonicParsing(false);

        vbxAlertSetting.setPadding(new Insets(10.0, 25.0, 10.0, 25.0));

        vbxMainTax.setPadding(new Insets(10.0, 25.0, 10.0, 25.0));
        vbxMainLowStock.setPadding(new Insets(10.0, 25.0, 10.0, 25.0));
        vbxMainReportSetting.setPadding(new Insets(10.0, 25.0, 10.0, 25.0));
        vbxMainSearchCateriaSetting.setPadding(new Insets(10.0, 25.0, 10.0, 25.0));
        vbxMainSearchingMethodSetting.setPadding(new Insets(10.0, 25.0, 10.0, 25.0));
        vbxMainProductExpiryAlert.setPadding(new Insets(10.0, 25.0, 10.0, 25.0));
        vbxMainOverduePayment.setPadding(new Insets(10.0, 25.0, 10.0, 25.0));

        // The outer padding of vbxMain sets the 10 gap between the window edge and the cards.
        vbxMain.setPadding(new Insets(10.0));


        // From here, controls are nested into their cards. The order of each addAll call is the
        // top-to-bottom order on screen.
        hbxHader.getChildren().add(lblHader);
        vbxMain.getChildren().add(hbxHader);
        hbxmainLable.getChildren().add(lblCurrentSetting);
        hbxLaguageLabel.getChildren().add(lblLanguage);
        hbxmainLable.getChildren().add(hbxLaguageLabel);
        vbxLanguage.getChildren().addAll(lblLanguageHader, hbxmainLable, cbxSelectLanguage, btnSaveLanguage);

        // The set-as-default checkbox sits beside the invoice-note save button, centred under the
        // text area.
        hbxReceipt.getChildren().addAll(cbxSetDefult, btnSaveInvoiceNote);
        vbxMainInvoiceNote.getChildren().addAll(lblInvoiceNote, txtInvoiceNote, hbxReceipt);
        hbxReceipt.setAlignment(Pos.CENTER);
        vbxMainInvoiceReceiptNote.getChildren().addAll(lblReceiptInvoiceNote, txtReceiptInvoiceNote, btnSaveReceiptInvoiceNote);

        // The alert card stacks its heading, a status row, the status choice, batch, product and
        // days fields, and its save button.
        hbxAlertSettinglabel.getChildren().add(lblAlertlable);
        hbxAlertSettinglabel.getChildren().add(hbxAlert);
        vbxAlertSetting.getChildren().add(label);
        vbxAlertSetting.getChildren().addAll(hbxAlertSettinglabel, cbxSelectStatus, txtBatchNo, txtProtuctName, txtNumberOfDays, btnSaveAlertSetting);


        // On desktop the left column holds language, both notes, report, search criteria, search
        // method and the alert card. The right column holds chart, password, tax, low stock,
        // expiry and overdue payment.
        if (com.briverio.esalesanalyst.setting.Setting.DESKTOP_RUN) {
            vbxLeft.getChildren().addAll(vbxLanguage, vbxMainInvoiceNote, vbxMainInvoiceReceiptNote,vbxMainReportSetting,vbxMainSearchCateriaSetting,vbxMainSearchingMethodSetting, vbxAlertSetting);
            hbxforAlignment.getChildren().add(vbxLeft);
            vbxRight.getChildren().addAll(vbxChart, vbxChangePassword, vbxMainTax, vbxMainLowStock, vbxMainProductExpiryAlert, vbxMainOverduePayment);
            hbxforAlignment.getChildren().add(vbxRight);

        } else {
            // USE_PREF_SIZE maximums stop these labels from growing past their text on narrow
            // screens. The negative header padding pulls the surrounding rows closer to the
            // header.
            lblInvoiceNote.setMaxWidth(Double.NEGATIVE_INFINITY);
            lblCurrentSetting.setMaxWidth(Double.NEGATIVE_INFINITY);
            lblReceiptInvoiceNote.setMaxWidth(Double.NEGATIVE_INFINITY);
            hbxHader.setPadding(new Insets(-20, 3, -20, 3));
            vbxMain.setSpacing(10);
            VBox.setVgrow(vbxLeft, Priority.ALWAYS);
            VBox.setVgrow(vbxLanguage, Priority.ALWAYS);
            VBox.setVgrow(vbxMainInvoiceNote, Priority.ALWAYS);
            VBox.setVgrow(vbxMainInvoiceReceiptNote, Priority.ALWAYS);
            VBox.setVgrow(vbxMainTax, Priority.ALWAYS);
            HBox.setHgrow(hbxforAlignment, Priority.ALWAYS);

            VBox.setVgrow(vbxRight, Priority.ALWAYS);
            VBox.setVgrow(vbxMainLowStock, Priority.ALWAYS);
            VBox.setVgrow(vbxMainReportSetting, Priority.ALWAYS);
            VBox.setVgrow(vbxMainSearchCateriaSetting, Priority.ALWAYS);
            VBox.setVgrow(vbxMainSearchingMethodSetting, Priority.ALWAYS);
            VBox.setVgrow(vbxMainProductExpiryAlert, Priority.ALWAYS);
            VBox.setVgrow(vbxAlertSetting, Priority.ALWAYS);
            VBox.setVgrow(vbxChangePassword, Priority.ALWAYS);
            // On other platforms the chart and tax cards move into the left column, and low stock,
            // expiry, overdue, alert and password cards go into the right column, which then sits
            // below the left one.
            vbxLeft.getChildren().addAll(vbxLanguage, vbxChart, vbxMainInvoiceNote, vbxMainInvoiceReceiptNote,vbxMainReportSetting,vbxMainSearchCateriaSetting,vbxMainSearchingMethodSetting, vbxMainTax);
            hbxforAlignment.getChildren().add(vbxLeft);
            vbxRight.getChildren().addAll(vbxMainLowStock, vbxMainProductExpiryAlert, vbxMainOverduePayment, vbxAlertSetting, vbxChangePassword);
            hbxforAlignment.getChildren().add(vbxRight);

        }

        // The chart card shows its heading, the current-chart row, the chart box filled by
        // getChartName, the selector and the save button.
        hbxmainChart.getChildren().add(lblCurrentChart);
        hbxChartLable.getChildren().add(lblchartname);
        hbxmainChart.getChildren().add(hbxChartLable);
        vbxChart.getChildren().addAll(lblChart, hbxmainChart, vbxShowChart, cbxSelectChart, btnSaveChart);

        // A negative top padding lifts the checkboxes so they line up with the underline of the
        // JFoenix field beside them.
        checkBoxConfirmPassword.setPadding(new Insets(-15, 0, 0, 0));
        checkBoxCurrentPassword.setPadding(new Insets(-15, 0, 0, 0));
        checkBox_NewPassword.setPadding(new Insets(-15, 0, 0, 0));

        // Each password row holds the masked field, its plain twin and the toggle. The bindings
        // around it show only one of the two fields at a time.
        hbxCurent.getChildren().addAll(txtCurrentPassword, textFieldPassword1, checkBoxCurrentPassword);
        hbxNewPassword.getChildren().addAll(textField_NewPassword, textFieldPassword2, checkBox_NewPassword);
        hbxConfirmPassword.getChildren().addAll(txtConfirmPassword, textFieldPassword3, checkBoxConfirmPassword);
        vbxChangePassword.getChildren().addAll(lblChangePassword, hbxCurent, hbxNewPassword, hbxConfirmPassword, btnSavePassword);

        // These bindings replace the ones made earlier. Each masked field is shown and laid out
        // only while its own checkbox is clear, which is exactly the opposite of its plain twin.
        // For example, ticking checkBoxCurrentPassword hides txtCurrentPassword and shows
        // textFieldPassword1.
        txtCurrentPassword.managedProperty().bind(checkBoxCurrentPassword.selectedProperty().not());
           txtCurrentPassword.visibleProperty().bind(checkBoxCurrentPassword.selectedProperty().not());
            textField_NewPassword.managedProperty().bind(checkBox_NewPassword.selectedProperty().not());
             textField_NewPassword.visibleProperty().bind(checkBox_NewPassword.selectedProperty().not());
        txtConfirmPassword.visibleProperty().bind(checkBoxConfirmPassword.selectedProperty().not());
        txtConfirmPassword.managedProperty().bind(checkBoxConfirmPassword.selectedProperty().not());

        // The tax card is assembled from its heading, a caption row with the stored rate, the rate
        // input and the save button. The low-stock, expiry, report, search and overdue cards below
        // follow the same four-part layout.
        vbxMainTax.getChildren().add(lblTaxHeading);
        hbxSettingTax.getChildren().addAll(lblTaxVal);
        hbxTaxSetting.getChildren().addAll(lblTaxSettingHeading, hbxSettingTax);
        vbxMainTax.getChildren().addAll(hbxTaxSetting, txtTax, btnSaveTax);

        // The alert card is disabled and hidden. Binding managed to visible also removes it from
        // layout, so it takes no space in its column.
        vbxAlertSetting.setDisable(true);
        vbxAlertSetting.setVisible(false);
        vbxAlertSetting.managedProperty().bind(vbxAlertSetting.visibleProperty());

        vbxMainLowStock.getChildren().add(lblLowStockHeading);
        hbxSettingLowStock.getChildren().addAll(lblLowStockVal);
        hbxLowStockSetting.getChildren().addAll(lblLowStockSettingHeading, hbxSettingLowStock);
        vbxMainLowStock.getChildren().addAll(hbxLowStockSetting, txtLowStock, btnSaveLowStock);

        vbxMainProductExpiryAlert.getChildren().add(lblProductExpiryAlertHeading);
        hbxSettingProductExpiryAlert.getChildren().addAll(lblProductExpiryAlertVal);
        hbxProductExpiryAlertSetting.getChildren().addAll(lblProductExpiryAlertSettingHeading, hbxSettingProductExpiryAlert);
        vbxMainProductExpiryAlert.getChildren().addAll(hbxProductExpiryAlertSetting, cboProductExpiryAlert, btnSaveProductExpiryAlert);

        vbxMainReportSetting.getChildren().add(lblReportSettingHeading);
        hbxSettingReportSetting.getChildren().addAll(lblReportSettingVal);
        hbxReportSettingSetting.getChildren().addAll(lblReportSettingSettingHeading, hbxSettingReportSetting);
        vbxMainReportSetting.getChildren().addAll(hbxReportSettingSetting, cbxReportSetting, btnSaveReportSetting);

        vbxMainSearchCateriaSetting.getChildren().add(lblSearchCateriaSettingHeading);
        hbxSettingSearchCateriaSetting.getChildren().addAll(lblSearchCateriaSettingVal);
        hbxSearchCateriaSettingSetting.getChildren().addAll(lblSearchCateriaSettingSettingHeading, hbxSettingSearchCateriaSetting);
        vbxMainSearchCateriaSetting.getChildren().addAll(hbxSearchCateriaSettingSetting, cbxSearchCateriaSetting, btnSaveSearchCateriaSetting);

        vbxMainSearchingMethodSetting.getChildren().add(lblSearchingMethodSettingHeading);
        hbxSettingSearchingMethodSetting.getChildren().addAll(lblSearchingMethodSettingVal);
        hbxSearchingMethodSettingSetting.getChildren().addAll(lblSearchingMethodSettingSettingHeading, hbxSettingSearchingMethodSetting);
        vbxMainSearchingMethodSetting.getChildren().addAll(hbxSearchingMethodSettingSetting, cbxSearchingMethodSetting, btnSaveSearchingMethodSetting);

        vbxMainOverduePayment.getChildren().add(lblOverduePaymentHeading);
        hbxSettingOverduePayment.getChildren().addAll(lblOverduePaymentVal);
        hbxOverduePaymentSetting.getChildren().addAll(lblOverduePaymentSettingHeading, hbxSettingOverduePayment);
        vbxMainOverduePayment.getChildren().addAll(hbxOverduePaymentSetting, txtOverduePayment, btnSaveOverduePayment);

        // The column container goes below the header. Only after this does vbxMain hold the whole
        // form.
        vbxMain.getChildren().add(hbxforAlignment);
        hbxAlert.getChildren().add(hbxAlertStatus);

        // vbxMain is the first child of the StackPane, so an access overlay added afterwards is
        // drawn above it.
        view.getChildren().add(vbxMain);

        // Like the expiry choices, these items are translated text. The save methods store the
        // selected item's text directly, so tbl_setting holds wording in the language active at
        // save time.
        cbxReportSetting.getItems().addAll(hTrans.trans("a4_invoice"), hTrans.trans("receipt_invoice"));
        cbxSearchCateriaSetting.getItems().addAll(hTrans.trans("daily"), hTrans.trans("monthly"), hTrans.trans("previous_month"), hTrans.trans("yearly"), hTrans.trans("custom"), hTrans.trans("overall"));
        cbxSearchingMethodSetting.getItems().addAll(hTrans.trans("smart_search"), hTrans.trans("left_to_right_search"));

        // A non-empty user id blurs the form with a 15 by 15 box blur, repeated twice, and stacks
        // the AccessRole form on top. An empty user id shows the form unblurred and with no
        // overlay.
        if (!model.getUserId().equals("")) {
            vbxMain.setEffect(new BoxBlur(15, 15, 2));
            AccessRole form = new AccessRole();
            view.getChildren().addAll(form.getView());
        }

        // on focus change keep only the last part separated by a double space
        txtBatchNo.focusedProperty().addListener((observable) -> {
            String s1 = txtBatchNo.getText();
            String[] words = s1.split("  ");
            for (String w : words) {
                txtBatchNo.setText(w);
            }
        });

        // Same trimming for the product name. "Soap  Large" becomes "Large" after the field gains
        // or loses focus.
        txtProtuctName.focusedProperty().addListener((observable) -> {
            String s1 = txtProtuctName.getText();
            String[] words = s1.split("  ");
            for (String w : words) {
                txtProtuctName.setText(w);
            }
        });

        checkBox_NewPassword.getStyleClass().add("check-box1");
        checkBoxCurrentPassword.getStyleClass().add("check-box1");
        checkBoxConfirmPassword.getStyleClass().add("check-box1");

        // On Android or web runs the language card stays visible but disabled, so the language
        // cannot be changed there.
        if (com.briverio.esalesanalyst.setting.Setting.ANDROID_RUN
                || com.briverio.esalesanalyst.setting.Setting.WEB_RUN) {
            vbxLanguage.setDisable(true);
        }

        // load runs last because its getters write into labels and the chart box that the code
        // above has just created.
        load();
    }

    /**
     * Returns the root pane built by initUI, ready to be placed in a window.
     */
    public StackPane getView() {
        return view;
    }

    /**
     * Connects each save button to its method, fills every current-value label and field from the
     * database, loads the batch autocomplete list, and adds the tax limit and numeric key filters.
     */
    private void load() {
        hView.buttonShortcut(null, null, null, null, null, null);

        // Each handler just delegates to one save method. The methods validate the input first and
        // show an error alert instead of writing when it is missing.
        btnSaveLanguage.setOnAction((ActionEvent event) -> {
            saveLanguage();
        });
        btnSaveAlertSetting.setOnAction((ActionEvent event) -> {
            expiryAlert();
        });
        btnSaveChart.setOnAction((ActionEvent event) -> {

            saveChart();
        });
        btnSavePassword.setOnAction((ActionEvent event) -> {
            savePassword();
        });

        btnSaveTax.setOnAction((ActionEvent event) -> {
            saveGSTTax();
        });

        btnSaveLowStock.setOnAction((ActionEvent event) -> {
            saveLowStockQty();
        });
        btnSaveProductExpiryAlert.setOnAction((ActionEvent event) -> {
            saveProductExpiryAlert();
        });
        btnSaveOverduePayment.setOnAction((ActionEvent event) -> {
            saveOverdueDaysQty();
        });
        btnSaveInvoiceNote.setOnAction((ActionEvent event) -> {
            saveInvoiceNote();
        });

        btnSaveReceiptInvoiceNote.setOnAction((ActionEvent event) -> {
            saveInvoiceReceiptNote();
        });

        btnSaveReportSetting.setOnAction((ActionEvent event) -> {
            saveInvoiceReportStatus();
        });
        btnSaveSearchCateriaSetting.setOnAction((ActionEvent event) -> {
            saveSearchCateriaSetting();
        });
        btnSaveSearchingMethodSetting.setOnAction((ActionEvent event) -> {
            saveSearchingMethodSetting();
        });

        // getChartName runs first. It adds the chart to vbxShowChart and replaces the chart label,
        // then the remaining getters fill their labels and fields.
        getChartName();
        getLanguage();

        getGSTTax();
        getLowStockQty();
        getProductExpiryStatus();
        getInvNote();

        getInvReceiptNote();
        getOverdueDays();

        getInvoiceReportStatus();
        getSearchCateriaSetting();
        getSearchMethodSetting();

        batchNoAutoFill();
        ReturnValue rv = new ReturnValue();
        // The rate is checked on every edit. Typing 1, 0, 0 passes, because 100 is not above 100,
        // but entering 100.5 exceeds 100, so an error alert is shown and the field is cleared.
        txtTax.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
            if (rv.getValuDouble(txtTax) > 100) {
                alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("tax_not_graterthan_handred"));
                txtTax.clear();
            }
        });

        // The KEY_TYPED filter is added to the expiry-status combo box and the overdue-days field
        // through InputRestrict's numeric_validation.
        InputRestrict input = new InputRestrict();
        cboProductExpiryAlert.addEventFilter(KeyEvent.KEY_TYPED, input.numeric_validation());
        txtOverduePayment.addEventFilter(KeyEvent.KEY_TYPED, input.numeric_validation());

    }

    /**
     * The loop rewrites the label for every row of tbl_setting, so the last row's lang wins. With
     * no rows, the label keeps the translated English text set in initUI.
     */
    private void getLanguage() {

        new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT lang From tbl_setting");
            while (rs.next()) {
                lblLanguage.setText(rs.getString("lang"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Shows the first gst_rate that is not null, read as a double and passed through
     * Formatter.getAmtVal. With no such row, the label stays empty.
     */
    private void getGSTTax() {
        new SQL(model);
        Formatter formatter = new Formatter();

        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT gst_rate FROM tbl_setting WHERE gst_rate IS NOT NULL");

            if (rs.next()) {
                lblTaxVal.setText(formatter.getAmtVal(rs.getDouble("gst_rate")).toPlainString());
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);

        }
    }

    /**
     * Low-stock quantity is read as a double and formatted like the tax rate, from the first row
     * where qty is set.
     */
    private void getLowStockQty() {

        new SQL(model);
        Formatter formatter = new Formatter();

        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT qty FROM tbl_setting WHERE qty IS NOT NULL");

            if (rs.next()) {
                lblLowStockVal.setText(formatter.getAmtVal(rs.getDouble("qty")).toPlainString());
            }

        } catch (SQLException ex) {

            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);

        }

    }

    /**
     * The stored expiry status is shown as text, as saved by saveProductExpiryAlert.
     */
    private void getProductExpiryStatus() {
        new SQL(model);

        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT expiry_status FROM tbl_setting WHERE expiry_status IS NOT NULL");

            if (rs.next()) {
                lblProductExpiryAlertVal.setText(rs.getString("expiry_status"));
            }

        } catch (SQLException ex) {

            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);

        }

    }

    /**
     * Overdue days are read as an integer and shown as its decimal string, so 15 appears as "15".
     */
    private void getOverdueDays() {
        new SQL(model);

        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT overdue_days FROM tbl_setting WHERE overdue_days IS NOT NULL");

            if (rs.next()) {
                lblOverduePaymentVal.setText(String.valueOf(rs.getInt("overdue_days")));
            }

        } catch (SQLException ex) {

            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);

        }
    }

    /**
     * Shows the first stored invoice report status. The stored value is the text the combo box
     * held when it was saved.
     */
    private void getInvoiceReportStatus() {
        new SQL(model);

        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT invoice_report_status FROM tbl_setting WHERE invoice_report_status IS NOT NULL");

            if (rs.next()) {
                lblReportSettingVal.setText(rs.getString("invoice_report_status"));
            }

        } catch (SQLException ex) {

            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);

        }

    }

    /**
     * Shows the first stored default search criteria, as written by saveSearchCateriaSetting.
     */
    private void getSearchCateriaSetting() {
        new SQL(model);

        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT search_criteria FROM tbl_setting WHERE search_criteria IS NOT NULL");

            if (rs.next()) {
                lblSearchCateriaSettingVal.setText(rs.getString("search_criteria"));
            }

        } catch (SQLException ex) {

            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);

        }
    }

    /**
     * Shows the first stored search method, as written by saveSearchingMethodSetting.
     */
    private void getSearchMethodSetting() {

        new SQL(model);

        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT search_method FROM tbl_setting WHERE search_method IS NOT NULL");

            if (rs.next()) {
                lblSearchingMethodSettingVal.setText(rs.getString("search_method"));
            }

        } catch (SQLException ex) {

            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);

        }

    }

    /**
     * Puts the stored note into the editable text area, not into a label, and ticks the default
     * checkbox from inv_note_status. With no non-null note, both controls keep their current
     * state.
     */
    private void getInvNote() {

        new SQL(model);

        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT inv_note, inv_note_status FROM tbl_setting WHERE inv_note IS NOT NULL");
            if (rs.next()) {
                cbxSetDefult.setSelected(rs.getBoolean("inv_note_status"));
                txtInvoiceNote.setText(rs.getString("inv_note"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Restores the receipt note into its text area from the first row where it is set.
     */
    private void getInvReceiptNote() {
        new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT inv_receipt_note FROM tbl_setting WHERE inv_receipt_note IS NOT NULL");
            if (rs.next()) {

                txtReceiptInvoiceNote.setText(rs.getString("inv_receipt_note"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Builds the dashboard preview. It first sums all bank statement money in and out, then reads
     * chart_name and adds the matching chart, built from balance, in and out, to vbxShowChart.
     */
    private void getChartName() {

        new SQL(model);
        double payment_In = 0.0;
        double payment_Out = 0.0;

        String qury = "SELECT SUM(payment_in) as paymentIn , SUM(payment_out) as paymentOut FROM tbl_bank_statement";

        try (java.sql.Connection con = dbCon.getConnection()) {

            ResultSet rs1 = dbCon.csExecuteQuery(con, qury);

            // An aggregate SUM query returns a single row. On an empty table SUM yields SQL NULL,
            // which JDBC's getDouble turns into 0, so both totals stay 0.0.
            while (rs1.next()) {
                payment_In = rs1.getDouble("paymentIn");
                payment_Out = rs1.getDouble("paymentOut");

            }
            rs1.close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        // A second connection reads the chart choice. Only the first tbl_setting row is used.
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT chart_name From tbl_setting");
            if (rs.next()) {
                String chart_Name = rs.getString("chart_name");

                lblchartname.setText(chart_Name);

                if (null != chart_Name) {

                    // The cases match the exact names written by saveChart. With 5000 in and 1200
                    // out, each chart gets a balance of 3800, plus 5000 and 1200. Any other stored
                    // name adds no chart.
                    switch (chart_Name) {
                        case "Pie Chart":
                            PieChartCash chart = new PieChartCash(model, payment_In - payment_Out, payment_In, payment_Out);
                            vbxShowChart.getChildren().add(chart.getView());

                            break;
                        case "Line Chart":
                            LineChartCash chart1 = new LineChartCash(model, payment_In - payment_Out, payment_In, payment_Out);
                            vbxShowChart.getChildren().add(chart1.getView());
                            break;
                        case "Column Chart":
                            ColumnChartCash chart2 = new ColumnChartCash(model, payment_In - payment_Out, payment_In, payment_Out);
                            vbxShowChart.getChildren().add(chart2.getView());
                            break;
                    }

                }

            } else {

                // When tbl_setting has no rows at all, a pie chart is shown by default. A row
                // whose chart_name is null instead sets the label to null and adds no chart.
                PieChartCash chart = new PieChartCash(model, payment_In - payment_Out, payment_In, payment_Out);
                vbxShowChart.getChildren().add(chart.getView());
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Stores the chosen language, switches the model's language name to match, and rebuilds the
     * main window through createMdi so the new language takes effect. Without a selection it only
     * shows an error.
     */
    private void saveLanguage() {
        SQL sql = new SQL(model);
        String query = "";

        if (cbxSelectLanguage.getSelectionModel().getSelectedItem() == null) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("select_not_language"));

        } else {
            try (java.sql.Connection con = dbCon.getConnection()) {
                // Only the first row's id is used, so a table with several rows has only its first
                // row updated.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_setting");
                if (rs.next()) {
                    query = "UPDATE tbl_setting SET lang = ? WHERE id = ?";

                    PreparedStatement ps = dbCon.prepareStatement(query);

                    if (cbxSelectLanguage.getSelectionModel().getSelectedItem() == hTrans.trans("english")) {
                        ps.setString(1, "English");
                    } else if (cbxSelectLanguage.getSelectionModel().getSelectedItem() == hTrans.trans("urdu")) {
                        ps.setString(1, "Urdu");
                    }
                    ps.setInt(2, rs.getInt("id"));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));

                    // The model gets Urdu when the selection equals the translated Urdu text and
                    // English in every other case.
                    if ((cbxSelectLanguage.getSelectionModel().getSelectedItem().equals(hTrans.trans("urdu")))) {
                        model.setLanguageName("Urdu");
                    } else {
                        model.setLanguageName("English");
                    }
                    // Rebuilding the main window through createMdi is what applies the new
                    // language, because every screen translates its texts when it is built.
                    hView.createMdi(model.getStageMdi());
                } else {
                    // With no row yet, a fresh id from getIncId is inserted together with the
                    // language alone. The other settings columns stay null until their own save
                    // methods fill them.
                    int settingId = sql.getIncId("tbl_setting");
                    query = "INSERT INTO tbl_setting(id, lang) VALUES (?,?)";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setInt(1, settingId);

                    if (cbxSelectLanguage.getSelectionModel().getSelectedItem() == hTrans.trans("english")) {
                        ps.setString(2, "English");
                    } else if (cbxSelectLanguage.getSelectionModel().getSelectedItem() == hTrans.trans("urdu")) {
                        ps.setString(2, "Urdu");
                    }
                    ps.executeUpdate();
                    ps.getConnection().close();

                    if ((cbxSelectLanguage.getSelectionModel().getSelectedItem().equals(hTrans.trans("urdu")))) {
                        model.setLanguageName("Urdu");
                    } else {
                        model.setLanguageName("English");
                    }
                    hView.createMdi(model.getStageMdi());
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

        }
    }

    /**
     * Saves the rate typed in txtTax. The load listener has already cleared any value above 100,
     * so only an empty field is rejected here, with the prompt text listed as item 1.
     */
    private void saveGSTTax() {
        SQL sql = new SQL(model);
        ReturnValue rv = new ReturnValue();
        String query = "";

        if (txtTax.getText().isEmpty()) {
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), "1. " + txtTax.getPromptText());

        } else {
            try (java.sql.Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_setting");
                if (rs.next()) {
                    query = "UPDATE tbl_setting SET gst_rate = ? WHERE id = ?";

                    PreparedStatement ps = dbCon.prepareStatement(query);
                    // The text is converted by ReturnValue.getValuDouble, the same conversion the
                    // limit listener uses.
                    ps.setDouble(1, rv.getValuDouble(txtTax));
                    ps.setInt(2, rs.getInt("id"));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    // The input is cleared and getGSTTax re-reads the rate, so the label shows
                    // what the database now holds rather than what was typed.
                    txtTax.clear();
                    getGSTTax();
                    txtTax.requestFocus();
                } else {
                    int settingId = sql.getIncId("tbl_setting");
                    query = "INSERT INTO tbl_setting(id, gst_rate) VALUES (?,?)";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setInt(1, settingId);
                    ps.setDouble(2, rv.getValuDouble(txtTax));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    txtTax.clear();
                    getGSTTax();
                    txtTax.requestFocus();

                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

        }
    }

    /**
     * Same update-or-insert flow as the tax rate. The low-stock quantity is stored as a double in
     * qty and then shown again through getLowStockQty.
     */
    private void saveLowStockQty() {
        SQL sql = new SQL(model);
        ReturnValue rv = new ReturnValue();
        String query = "";

        if (txtLowStock.getText().isEmpty()) {
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), "1. " + txtLowStock.getPromptText());

        } else {
            try (java.sql.Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_setting");
                if (rs.next()) {
                    query = "UPDATE tbl_setting SET qty = ? WHERE id = ?";

                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setDouble(1, rv.getValuDouble(txtLowStock));
                    ps.setInt(2, rs.getInt("id"));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    txtLowStock.clear();
                    getLowStockQty();
                    txtLowStock.requestFocus();
                } else {
                    int settingId = sql.getIncId("tbl_setting");
                    query = "INSERT INTO tbl_setting(id, qty) VALUES (?,?)";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setInt(1, settingId);
                    ps.setDouble(2, rv.getValuDouble(txtLowStock));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    txtLowStock.clear();
                    getLowStockQty();
                    txtLowStock.requestFocus();

                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

        }

    }

    /**
     * Requires a selection, stores its text in expiry_status, resets the combo box to no value,
     * and reloads the label through getProductExpiryStatus.
     */
    private void saveProductExpiryAlert() {
        SQL sql = new SQL(model);
        new ReturnValue();
        String query = "";

        if (cboProductExpiryAlert.getSelectionModel().getSelectedItem() == null) {
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), "1. " + cboProductExpiryAlert.getPromptText());

        } else {
            try (java.sql.Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_setting");
                if (rs.next()) {
                    query = "UPDATE tbl_setting SET expiry_status = ? WHERE id = ?";

                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setString(1, cboProductExpiryAlert.getSelectionModel().getSelectedItem().toString());

                    ps.setInt(2, rs.getInt("id"));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    cboProductExpiryAlert.setValue(null);
                    getProductExpiryStatus();
                    cboProductExpiryAlert.requestFocus();
                } else {
                    int settingId = sql.getIncId("tbl_setting");
                    query = "INSERT INTO tbl_setting(id, expiry_status) VALUES (?,?)";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setInt(1, settingId);
                    ps.setString(2, cboProductExpiryAlert.getSelectionModel().getSelectedItem().toString());

                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    cboProductExpiryAlert.setValue(null);
                    getProductExpiryStatus();
                    cboProductExpiryAlert.requestFocus();

                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

        }

    }

    /**
     * Stores the overdue limit as an integer from getValuInt. The field only accepts keys passing
     * the numeric filter set in load.
     */
    private void saveOverdueDaysQty() {
        SQL sql = new SQL(model);
        ReturnValue rv = new ReturnValue();
        String query = "";

        if (txtOverduePayment.getText().isEmpty()) {
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), "1. " + txtOverduePayment.getPromptText());

        } else {
            try (java.sql.Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_setting");
                if (rs.next()) {
                    query = "UPDATE tbl_setting SET overdue_days = ? WHERE id = ?";

                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setInt(1, rv.getValuInt(txtOverduePayment));
                    ps.setInt(2, rs.getInt("id"));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    txtOverduePayment.clear();
                    getOverdueDays();
                    txtOverduePayment.requestFocus();

                } else {
                    int settingId = sql.getIncId("tbl_setting");
                    query = "INSERT INTO tbl_setting(id, overdue_days) VALUES (?,?)";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setInt(1, settingId);
                    ps.setInt(2, rv.getValuInt(txtOverduePayment));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    txtOverduePayment.clear();
                    getOverdueDays();
                    txtOverduePayment.requestFocus();

                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

        }
    }
    // SAVE OR UPDATE INVOICE NNOTE

    private void saveInvoiceNote() {
        // Both the note text and the set-as-default flag go into the same row, so unticking the
        // box and saving stores false alongside the note.
        SQL sql = new SQL(model);
        String query = "";

        // An empty note is rejected with the prompt text as item 1. Text made only of spaces is
        // not empty and passes this check.
        if (txtInvoiceNote.getText().isEmpty()) {
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), "1. " + txtInvoiceNote.getPromptText());

        } else {
            try (java.sql.Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_setting");
                if (rs.next()) {
                    query = "UPDATE tbl_setting SET inv_note = ?, inv_note_status = ? WHERE id = ?";

                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setString(1, txtInvoiceNote.getText());
                    ps.setBoolean(2, cbxSetDefult.isSelected());

                    ps.setInt(3, rs.getInt("id"));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    // After saving, the text area is cleared, but getInvNote immediately refills
                    // it from the database, so the saved note reappears.
                    txtInvoiceNote.clear();
                    getInvNote();
                    txtInvoiceNote.requestFocus();
                } else {
                    int settingId = sql.getIncId("tbl_setting");
                    query = "INSERT INTO tbl_setting(id, inv_note, inv_note_status) VALUES (?,?,?)";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setInt(1, settingId);
                    ps.setString(2, txtInvoiceNote.getText());
                    ps.setBoolean(3, cbxSetDefult.isSelected());

                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    txtInvoiceNote.clear();
                    getInvNote();
                    txtInvoiceNote.requestFocus();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

        }

    }

    /**
     * Same flow for the receipt note, which uses a single column without a status flag.
     * getInvReceiptNote refills the text area after saving.
     */
    private void saveInvoiceReceiptNote() {
        SQL sql = new SQL(model);
        String query = "";

        if (txtReceiptInvoiceNote.getText().isEmpty()) {
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), "1. " + txtReceiptInvoiceNote.getPromptText());

        } else {
            try (java.sql.Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_setting");
                if (rs.next()) {
                    query = "UPDATE tbl_setting SET inv_receipt_note = ? WHERE id = ?";

                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setString(1, txtReceiptInvoiceNote.getText());
                    ps.setInt(2, rs.getInt("id"));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    txtReceiptInvoiceNote.clear();
                    getInvReceiptNote();
                    txtReceiptInvoiceNote.requestFocus();
                } else {
                    int settingId = sql.getIncId("tbl_setting");
                    query = "INSERT INTO tbl_setting(id, inv_receipt_note) VALUES (?,?)";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setInt(1, settingId);
                    ps.setString(2, txtReceiptInvoiceNote.getText());

                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    txtReceiptInvoiceNote.clear();
                    getInvReceiptNote();
                    txtReceiptInvoiceNote.requestFocus();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

        }

    }

    /**
     * Stores the selected invoice report type as text, then clears the selection and reloads the
     * label through getInvoiceReportStatus.
     */
    private void saveInvoiceReportStatus() {
        SQL sql = new SQL(model);
        String query = "";

        if (cbxReportSetting.getSelectionModel().getSelectedItem() == null) {
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), "1. " + cbxReportSetting.getPromptText());

        } else {
            try (java.sql.Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_setting");
                if (rs.next()) {
                    query = "UPDATE tbl_setting SET invoice_report_status = ? WHERE id = ?";

                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setString(1, cbxReportSetting.getSelectionModel().getSelectedItem().toString());

                    ps.setInt(2, rs.getInt("id"));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    cbxReportSetting.setValue(null);
                    getInvoiceReportStatus();
                    cbxReportSetting.requestFocus();
                } else {
                    int settingId = sql.getIncId("tbl_setting");
                    query = "INSERT INTO tbl_setting(id, invoice_report_status) VALUES (?,?)";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setInt(1, settingId);
                    ps.setString(2, cbxReportSetting.getSelectionModel().getSelectedItem().toString());

                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    cbxReportSetting.setValue(null);
                    getInvoiceReportStatus();
                    cbxReportSetting.requestFocus();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

        }

    }

    /**
     * Stores the selected default period, one of daily, monthly, previous month, yearly, custom or
     * overall, as its displayed text.
     */
    private void saveSearchCateriaSetting() {
        SQL sql = new SQL(model);
        String query = "";

        if (cbxSearchCateriaSetting.getSelectionModel().getSelectedItem() == null) {
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), "1. " + cbxSearchCateriaSetting.getPromptText());

        } else {
            try (java.sql.Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_setting");
                if (rs.next()) {
                    query = "UPDATE tbl_setting SET search_criteria = ? WHERE id = ?";

                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setString(1, cbxSearchCateriaSetting.getSelectionModel().getSelectedItem().toString());

                    ps.setInt(2, rs.getInt("id"));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    cbxSearchCateriaSetting.setValue(null);
                    getSearchCateriaSetting();
                    cbxSearchCateriaSetting.requestFocus();

                } else {
                    int settingId = sql.getIncId("tbl_setting");
                    query = "INSERT INTO tbl_setting(id, search_criteria) VALUES (?,?)";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setInt(1, settingId);
                    ps.setString(2, cbxSearchCateriaSetting.getSelectionModel().getSelectedItem().toString());

                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    cbxSearchCateriaSetting.setValue(null);
                    getSearchCateriaSetting();
                    cbxSearchCateriaSetting.requestFocus();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

        }

    }

    /**
     * Stores the chosen search method, smart search or left-to-right search, as its displayed
     * text.
     */
    private void saveSearchingMethodSetting() {
        SQL sql = new SQL(model);
        String query = "";

        if (cbxSearchingMethodSetting.getSelectionModel().getSelectedItem() == null) {
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), "1. " + cbxSearchingMethodSetting.getPromptText());

        } else {
            try (java.sql.Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_setting");
                if (rs.next()) {
                    query = "UPDATE tbl_setting SET search_method = ? WHERE id = ?";

                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setString(1, cbxSearchingMethodSetting.getSelectionModel().getSelectedItem().toString());

                    ps.setInt(2, rs.getInt("id"));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    cbxSearchingMethodSetting.setValue(null);
                    getSearchMethodSetting();
                    cbxSearchingMethodSetting.requestFocus();
                } else {
                    int settingId = sql.getIncId("tbl_setting");
                    query = "INSERT INTO tbl_setting(id, search_method) VALUES (?,?)";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setInt(1, settingId);
                    ps.setString(2, cbxSearchingMethodSetting.getSelectionModel().getSelectedItem().toString());
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    cbxSearchingMethodSetting.setValue(null);
                    getSearchMethodSetting();
                    cbxSearchingMethodSetting.requestFocus();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

        }
    }

    /**
     * Returns true only when status, product name and day count are all filled. Otherwise it lists
     * every missing item, numbered, in one alert. For example, a missing status and missing days
     * give "1. status" and "2. days". The batch number is never required.
     */
    private boolean isNotFieldsEmptyExpiryAlert() {

        if (cbxSelectStatus.getSelectionModel().getSelectedItem() == null
                || txtProtuctName.getText().isEmpty() || txtNumberOfDays.getText().isEmpty()) {
            String message = "";
            int num = 0;

            if (cbxSelectStatus.getSelectionModel().getSelectedItem() == null) {
                num++;
                message += num + ". " + hTrans.trans("select_status") + "\n";
            }
            if (txtProtuctName.getText().isEmpty()) {
                num++;
                message += num + ".  " + hTrans.trans("product_name") + "\n";
            }
            if (txtNumberOfDays.getText().isEmpty()) {
                num++;
                message += num + ".  " + hTrans.trans("number_of_days") + "\n";
            }

            alerts.showErrorAlert(hTrans.trans("a_error_empty"), message);
            return false;

        }
        return true;
    }

    /**
     * Saves an expiry alert for the product named in txtProtuctName. An existing alert for that
     * name is updated; otherwise a new one is inserted, but only for a product that already has an
     * expiry date. Either way, the product's own expiry_date is set to today plus the entered
     * number of days.
     */
    private void expiryAlert() {
        SQL sql = new SQL(model);

        String query = "";
        if (isNotFieldsEmptyExpiryAlert()) {

            try (java.sql.Connection con = dbCon.getConnection()) {
                ReturnValue rv = new ReturnValue();
                // Alerts are matched by product name, not by id. Every alert row with that name is
                // found and updated together.
                PreparedStatement psFind = con.prepareStatement("SELECT null FROM tbl_expiry_alert WHERE p_name = ?");
                psFind.setString(1, txtProtuctName.getText());
                ResultSet rs45 = psFind.executeQuery();
                if (rs45.next()) {
                    query = "UPDATE tbl_expiry_alert SET expire_status=?,expiry_days=?, expiry_date=? WHERE p_name = ?";
                    PreparedStatement ps = dbCon.prepareStatement(query);

                    if (cbxSelectStatus.getSelectionModel().getSelectedItem() == hTrans.trans("on")) {
                        ps.setString(1, "ON");
                    } else if (cbxSelectStatus.getSelectionModel().getSelectedItem() == hTrans.trans("off")) {
                        ps.setString(1, "OFF");
                    }

                    // The day count is stored twice: as an integer, and as a date computed from
                    // today. Non-numeric text makes Long.valueOf throw NumberFormatException,
                    // which the SQLException handlers do not catch.
                    ps.setInt(2, rv.getValuInt(txtNumberOfDays));
                    // LocalDate.toString gives yyyy-MM-dd. For example, entering 30 on the first
                    // of a month stores the date 30 days later, as text in that form.
                    ps.setString(3, String.valueOf(LocalDate.now().plusDays(Long.valueOf((txtNumberOfDays.getText()))) + ""));
                    ps.setString(4, txtProtuctName.getText());
                    ps.executeUpdate();
                    ps.getConnection().close();

                    // Every product row with the same name gets the same computed expiry date,
                    // keeping the product table in line with the alert.
                    query = "UPDATE tbl_product SET  expiry_date=? WHERE p_name = ?";
                    PreparedStatement ps1 = dbCon.prepareStatement(query);

                    ps1.setString(1, String.valueOf(LocalDate.now().plusDays(Long.valueOf((txtNumberOfDays.getText()))) + ""));
                    ps1.setString(2, txtProtuctName.getText());
                    ps1.executeUpdate();
                    ps1.getConnection().close();

                    query = "UPDATE tbl_product SET  expiry_date=? WHERE p_name = ?";
                    PreparedStatement ps2 = dbCon.prepareStatement(query);

                    ps2.setString(1, String.valueOf(LocalDate.now().plusDays(Long.valueOf((txtNumberOfDays.getText()))) + ""));
                    ps2.setString(2, txtProtuctName.getText());
                    ps2.executeUpdate();
                    ps2.getConnection().close();

                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));

                    // After a successful save, all four alert inputs are reset so the next entry
                    // starts blank.
                    cbxSelectStatus.setValue(null);
                    txtProtuctName.clear();
                    txtNumberOfDays.clear();
                    txtBatchNo.clear();

                } else {
                    // The new alert id is reserved before the product lookup. The product must
                    // have a non-null expiry_date to get an alert.
                    int expiryAlertId = sql.getIncId("tbl_expiry_alert");
                    try (java.sql.Connection con1 = dbCon.getConnection()) {
                        PreparedStatement psProduct = con1.prepareStatement("SELECT id FROM tbl_product WHERE p_name = ? AND expiry_date IS NOT NULL");
                        psProduct.setString(1, txtProtuctName.getText());
                        ResultSet rs = psProduct.executeQuery();

                        if (rs.next()) {

                            // The inserted row links to the first matching product's id. It also
                            // stores whatever text is in txtBatchNo, which may be empty.
                            query = "INSERT INTO tbl_expiry_alert(id, expire_status,p_name,expiry_days,batch_no, expiry_date, product_id) VALUES (?,?,?,?,?,?,?)";
                            PreparedStatement ps = dbCon.prepareStatement(query);
                            ps.setInt(1, expiryAlertId);

                            if (cbxSelectStatus.getSelectionModel().getSelectedItem() == hTrans.trans("on")) {
                                ps.setString(2, "ON");
                            } else if (cbxSelectStatus.getSelectionModel().getSelectedItem() == hTrans.trans("off")) {
                                ps.setString(2, "OFF");
                            }
                            ps.setString(3, txtProtuctName.getText());

                            ps.setInt(4, rv.getValuInt(txtNumberOfDays));
                            ps.setString(5, txtBatchNo.getText());
                            ps.setString(6, String.valueOf(LocalDate.now().plusDays(Long.valueOf((txtNumberOfDays.getText()))) + ""));
                            ps.setInt(7, rs.getInt("id"));
                            ps.executeUpdate();
                            ps.getConnection().close();

                            query = "UPDATE tbl_product SET  expiry_date=? WHERE p_name = ?";
                            PreparedStatement ps1 = dbCon.prepareStatement(query);

                            ps1.setString(1, String.valueOf(LocalDate.now().plusDays(Long.valueOf((txtNumberOfDays.getText()))) + ""));
                            ps1.setString(2, txtProtuctName.getText());
                            ps1.executeUpdate();
                            ps1.getConnection().close();

                            query = "UPDATE tbl_product SET  expiry_date=? WHERE p_name = ?";
                            PreparedStatement ps2 = dbCon.prepareStatement(query);

                            ps2.setString(1, String.valueOf(LocalDate.now().plusDays(Long.valueOf((txtNumberOfDays.getText()))) + ""));
                            ps2.setString(2, txtProtuctName.getText());
                            ps2.executeUpdate();
                            ps2.getConnection().close();

                            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));

                            cbxSelectStatus.setValue(null);
                            txtProtuctName.clear();
                            txtNumberOfDays.clear();
                            txtBatchNo.clear();
                        } else {
                            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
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
     * Stores the selected chart type and rebuilds the main window so the dashboard uses it.
     * Without a selection it only shows an error.
     */
    private void saveChart() {
        SQL sql = new SQL(model);
        String query = "";
        if (cbxSelectChart.getSelectionModel().getSelectedItem() == null) {
            alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("chart_name_select"));

        } else {

            try (java.sql.Connection con = dbCon.getConnection()) {
                // SELECT null only tests whether any row exists; no column value is read.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_setting");
                if (rs.next()) {

                    // The UPDATE has no WHERE clause, so chart_name is set on every row of
                    // tbl_setting.
                    query = "UPDATE tbl_setting SET chart_name = ?";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    if (cbxSelectChart.getSelectionModel().getSelectedItem() == hTrans.trans("pie_chart")) {
                        ps.setString(1, "Pie Chart");
                    } else if (cbxSelectChart.getSelectionModel().getSelectedItem() == hTrans.trans("line_chart")) {
                        ps.setString(1, "Line Chart");
                    } else if (cbxSelectChart.getSelectionModel().getSelectedItem() == hTrans.trans("column_chart")) {
                        ps.setString(1, "Column Chart");
                    }

                    ps.executeUpdate();
                    ps.getConnection().close();

                    // The main window is rebuilt right after saving, so the dashboard picks up the
                    // new chart choice when it is created again.
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    hView.createMdi(model.getStageMdi());

                } else {
                    // An empty table gets a first row holding only the chart name, with an id from
                    // getIncId.
                    int settingId = sql.getIncId("tbl_setting");
                    query = "INSERT INTO tbl_setting(id, chart_name) VALUES (?,?)";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setInt(1, settingId);

                    if (cbxSelectChart.getSelectionModel().getSelectedItem() == hTrans.trans("pie_chart")) {
                        ps.setString(2, "Pie Chart");
                    } else if (cbxSelectChart.getSelectionModel().getSelectedItem() == hTrans.trans("line_chart")) {
                        ps.setString(2, "Line Chart");
                    } else if (cbxSelectChart.getSelectionModel().getSelectedItem() == hTrans.trans("column_chart")) {
                        ps.setString(2, "Column Chart");
                    }
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    hView.createMdi(model.getStageMdi());
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

        }

    }

    /**
     * All three fields must be filled. The current password must match the stored one, and the new
     * and confirm entries must be equal, before the password is replaced. Each failed check shows
     * its own alert and writes nothing.
     */
    private void savePassword() {
        if (!txtConfirmPassword.getText().isEmpty() && !txtCurrentPassword.getText().isEmpty() && !textField_NewPassword.getText().isEmpty()) {

            try (java.sql.Connection con = dbCon.getConnection()) {

                // With a user id in the model, that user's row is checked and changed. With an
                // empty id, the fixed row whose id is 1 is used instead.
                if (!model.getUserId().equals("")) {
                    SQL sql = new SQL(model);
                    // The row is found only when both the id and the typed current password match,
                    // so a wrong password returns no row and leads to the error alert.
                    PreparedStatement psCheck = con.prepareStatement("SELECT null FROM tbl_user WHERE id = ? AND password = ?");
                    psCheck.setString(1, model.getUserId());
                    psCheck.setString(2, txtCurrentPassword.getText());
                    ResultSet rs = psCheck.executeQuery();
                    if (rs.next()) {

                        // Typed values are compared with equals, so "abc" and "abc " differ and
                        // the save is refused.
                        if (!textField_NewPassword.getText().equals(txtConfirmPassword.getText())) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("password_not_match"));
                        } else {
                            String query = "UPDATE tbl_user SET password = ? WHERE id = ?";
                            PreparedStatement ps = dbCon.prepareStatement(query);
                            // The confirm text is written, which at this point equals the new
                            // password.
                            ps.setString(1, txtConfirmPassword.getText());
                            ps.setString(2, model.getUserId());
                            ps.executeUpdate();
                            ps.getConnection().close();
                            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                            // All three fields are cleared and focus returns to the
                            // current-password field, ready for another change.
                            txtCurrentPassword.clear();
                            textField_NewPassword.clear();
                            txtConfirmPassword.clear();
                            txtCurrentPassword.requestFocus();

                        }
                    } else {
                        alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("enter_correct_password"));
                    }

                } else {

                    // Without a user id the check targets the row with id 1. A nested connection
                    // is opened while the outer one is still held.
                    SQL sql = new SQL(model);

                    try (java.sql.Connection con1 = dbCon.getConnection()) {
                        PreparedStatement psCheck = con1.prepareStatement("SELECT null FROM tbl_user WHERE id = '1' AND password = ?");
                        psCheck.setString(1, txtCurrentPassword.getText());
                        ResultSet rs = psCheck.executeQuery();
                        if (rs.next()) {

                            if (!textField_NewPassword.getText().equals(txtConfirmPassword.getText())) {
                                alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("password_not_match"));
                            } else {
                                String query = "UPDATE tbl_user SET password = ? WHERE id = '1'";
                                PreparedStatement ps = dbCon.prepareStatement(query);
                                ps.setString(1, txtConfirmPassword.getText());
                                ps.executeUpdate();
                                ps.getConnection().close();
                                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                                txtCurrentPassword.clear();
                                textField_NewPassword.clear();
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
            // Reached when any of the three fields is empty; no database work is done.
            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("no_field_empty"));
        }

    }

    /**
     * Collects each distinct product name and batch pair from stock joined to products with an
     * expiry date. It hands the list to sql.setAutoList, which ties it to txtBatchNo through
     * batchNoAutoList.
     */
    private void batchNoAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {

            ArrayList<String> list = new ArrayList<>();

            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT p_name,batch_no FROM tbl_stock as s INNER JOIN tbl_product as p ON s.product_id = p.id WHERE expiry_date IS NOT NULL");
            while (rs.next()) {
                // Each entry joins the name and the batch with a space, a newline and a space. For
                // example, product Soap with batch B7 gives "Soap \n B7".
                list.add(rs.getString("p_name") + " \n " + rs.getString("batch_no"));
            }
            sql.setAutoList(txtBatchNo, list, batchNoAutoList);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

}
