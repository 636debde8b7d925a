/*
 * Builds and runs the application's side navigation: a scroll pane of collapsible titled menus
 * whose buttons replace the screen shown in a central stack pane. The constructor builds the menu
 * tree and wires one-open-at-a-time menu handling. It adds Alt shortcuts on desktop and attaches
 * the button handlers, then fires the normal dashboard button so a screen shows at start. Every
 * button handler goes through confirmDiscardChanges, which may ask before leaving unsaved changes,
 * based on a model flag and a database setting. navStatus, translate animations on the nav and, on
 * Android, a dim overlay pane track whether the nav is wide, narrow or hidden. The static
 * restoreBackup and taskKill extract an HSQLDB tar backup over the database folder.
 */
package com.briverio.esalesanalyst.module.mdi;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.FileChooserService;
import com.jfoenix.transitions.hamburger.HamburgerSlideCloseTransition;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.audit.AuditDetail;
import com.briverio.esalesanalyst.module.backup.BackupDetail;
import com.briverio.esalesanalyst.module.bank.detail.BankDetail;
import com.briverio.esalesanalyst.module.bank.statement.BankLedgerDetail;
import com.briverio.esalesanalyst.module.bank.summary.BankSummaryDetail;
import com.briverio.esalesanalyst.module.cash.CashRegisterDetail;
import com.briverio.esalesanalyst.module.customer.detail.CustomerDetail;
import com.briverio.esalesanalyst.module.customer.outstanding.CustomerOutstandingDetail;
import com.briverio.esalesanalyst.module.customer.receivable.CustomerLedgerDetail;
import com.briverio.esalesanalyst.module.dashboard.graphical.DashboardGraphical;
import com.briverio.esalesanalyst.module.dashboard.normal.DashboardNormal;
import com.briverio.esalesanalyst.module.delete.DeleteHistoryDetail;
import com.briverio.esalesanalyst.module.expense.category.ExpenseCategoryDetail;
import com.briverio.esalesanalyst.module.expense.detail.ExpenseDetail;
import com.briverio.esalesanalyst.module.expense.salary.SalaryDetail;
import com.briverio.esalesanalyst.module.financial_closing.FinancialClosing;
import com.briverio.esalesanalyst.module.generate_barcode.GenerateBarcode;
import com.briverio.esalesanalyst.module.hospital.lab_test.LabTestDetail;
import com.briverio.esalesanalyst.module.hospital.medical_test.MedicalTestDetail;
import com.briverio.esalesanalyst.module.hospital.prescription.PrescriptionDetail;
import com.briverio.esalesanalyst.module.hospital.xray.XrayDetail;
import com.briverio.esalesanalyst.module.hospital.xray_rates.XrayRatesDetail;
import com.briverio.esalesanalyst.module.invoice.detail.InvoiceDetail;
import com.briverio.esalesanalyst.module.invoice.inv_return.InvoiceReturnDetail;
import com.briverio.esalesanalyst.module.invoice.memorized.MemorizedInvoiceDetail;
import com.briverio.esalesanalyst.module.invoice.sale_item_return.ItemWiseReturnDetail;
import com.briverio.esalesanalyst.module.onlinestore.insert.StoreInsert;
import com.briverio.esalesanalyst.module.order.OrderDetail;
import com.briverio.esalesanalyst.module.product.assign_supplier.ProductAssignDetail;
import com.briverio.esalesanalyst.module.product.category.CategoryDetail;
import com.briverio.esalesanalyst.module.product.detail.ProductDetail;
import com.briverio.esalesanalyst.module.product.pricelist.PriceListDetail;
import com.briverio.esalesanalyst.module.product.units.UnitsDetails;
import com.briverio.esalesanalyst.module.profitloss.BalanceSheetDetail;
import com.briverio.esalesanalyst.module.profitloss.BonusClaimAndDiscountDetail;
import com.briverio.esalesanalyst.module.profitloss.CategoryWiseProfitLossDetail;
import com.briverio.esalesanalyst.module.profitloss.CompanyWiseProfitLossDetail;
import com.briverio.esalesanalyst.module.profitloss.CustomerWiseProfitLossDetail;
import com.briverio.esalesanalyst.module.profitloss.ProductWiseProfitLossDetail;
import com.briverio.esalesanalyst.module.profitloss.ProductWiseSaleDetail;
import com.briverio.esalesanalyst.module.profitloss.ProfitLossDetail;
import com.briverio.esalesanalyst.module.profitloss.SubCategoryWiseProfitLossDetail;
import com.briverio.esalesanalyst.module.profitloss.TaxCertificateDetail;
import com.briverio.esalesanalyst.module.purchase.detail.PurchaseDetail;
import com.briverio.esalesanalyst.module.purchase.pur_item_return.PurchaseItemReturnDetail;
import com.briverio.esalesanalyst.module.purchase.pur_return.PurchaseReturnDetail;
import com.briverio.esalesanalyst.module.reports.TrialBalanceReport;
import com.briverio.esalesanalyst.module.reports.detail.CategoryWiseSaleDetail;
import com.briverio.esalesanalyst.module.revenue.category.RevenueCategoryDetail;
import com.briverio.esalesanalyst.module.revenue.detail.RevenueDetail;
import com.briverio.esalesanalyst.module.saleman.SalesManDetail;
import com.briverio.esalesanalyst.module.shortcut.KeyboardShortcuts;
import com.briverio.esalesanalyst.module.staff.detail.StaffDetail;
import com.briverio.esalesanalyst.module.staff.ledger.EmployeeLedgerDetail;
import com.briverio.esalesanalyst.module.stock.StockDetail;
import com.briverio.esalesanalyst.module.supplier.detail.SupplierDetail;
import com.briverio.esalesanalyst.module.supplier.outstanding.SupplierOutstandingDetail;
import com.briverio.esalesanalyst.module.supplier.payable.SupplierLedgerDetail;
import com.briverio.esalesanalyst.module.task.TaskDetail;
import com.briverio.esalesanalyst.module.view_business_info.ViewBusinessDetail;
import com.briverio.esalesanalyst.setting.Setting;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.animation.TranslateTransition;
import javafx.application.Platform;
import javafx.event.Event;
import javafx.geometry.Insets;
import javafx.geometry.NodeOrientation;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TitledPane;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

import org.hsqldb.lib.tar.DbBackupMain;
import org.hsqldb.lib.tar.TarMalformatException;

/**
 * One instance is bound to the layout nodes its creator passes in. The creator places getView in
 * its layout and opens and closes the nav through the package-private btnNavOnAction,
 * navOpenOnAndroid and navCloseAndroid. Nearly everything else is private and set up once from the
 * constructor through initUI.
 */
public class Navbar {

    // <editor-fold defaultstate="collapsed" desc="Class Constructor Veriable">
    //stkRoot
    private final StackPane stkRoot, stkMain;
    /**
     * Main column whose left BorderPane margin navOpen and navClose change on desktop. A negative
     * left margin equal to the nav width pulls it over the space the hidden nav leaves, and
     * Insets.EMPTY restores it. BorderPane.setMargin is only a layout constraint, so this works
     * only while vbxMain is a direct child of a BorderPane.
     */
    private final VBox vbxMain;
    /**
     * Translucent black overlay, 30 percent opacity from the style set in initUI, that
     * navOpenOnAndroid stacks under the nav. Clicking it closes the nav, and the translateX
     * listener registered in navClose hides it once the nav is fully off screen.
     */
    private final Pane pane;
    /**
     * The nav itself. initUI fills it with menus, navOpen and navClose animate its translateX, and
     * getView hands it to the creator. On Android navOpenOnAndroid also moves it into stkRoot.
     */
    private final ScrollPane view;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Global Veriable">
    // <editor-fold defaultstate="collapsed" desc="Dashboard Nav Menu Object">
    private TitledPane titlePaneDashboard;
    /**
     * Menu buttons are public fields, so code holding this object can reach or fire them directly.
     * btnNormalDashboard is fired once at the end of initUI to put the first screen into stkMain.
     */
    public Button btnNormalDashboard;
    public Button btnGraphical;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Invoices Nav Menu Object">
    private TitledPane titlePaneInvoices;
    public Button btnInvoicesDetails;
    public Button btnInvoiceReturnDetails;
    public Button btnItemWiseReturnDetail;
    public Button btnMemorizeInvoiceDetails;
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="Hospital Nav Menu Object">
    private TitledPane titlePaneHospital;
    public Button btnPrescriptionDetails;
    public Button btnMedicalTestDetails;
    public Button btnXrayDetails;
    public Button btnLabTestDetails;
    public Button btnXrayRatesDetails;
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="Booking Nav Menu Object">
    private TitledPane titlePaneBooking;
    public Button btnBookingDetails;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Purchase Nav Menu Object">
    private TitledPane titlePanePurchase;
    public Button btnPurchaseDetails;
    public Button btnPurchaseReturnDetails;
    public Button btnPurchaseItemWiseReturnDetail;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Products Nav Menu Object">
    private TitledPane titlePaneProduct;
    public Button btnProductDetail;
    public Button btnPriceList;
    public Button btnUnitsDetail;
    public Button btnCategoriesDetails;
    public Button btnAssignProductToSupplier;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Stock Nav Menu Object">
    private TitledPane titlePaneStock;
    public Button btnStockDetail;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Customers Nav Menu Object">
    private TitledPane titlePaneCustomers;
    public Button btnCustomerDetail;
    public Button btnAccountsReceivable;
    public Button btnCustomerOutStandings;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Suppliers Nav Menu Object">
    private TitledPane titlePaneSuppliers;
    public Button btnSupplierDetail;
    public Button btnAccountsPayable;
    public Button btnSupplierOutStandings;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Cash Register Menu Object">
    private TitledPane titlePaneCashRegister;
    public Button btnCashInOutDetail;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Bank Menu Object">
    private TitledPane titlePaneBank;
    public Button btnBankDetail;
    public Button btnBankListDetails;
    public Button btnBankSummary;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Expense Nav Menu Object">
    private TitledPane titlePaneExpenses;
    public Button btnExpensesDetails;
    public Button btnExpenseCategoryDetails;
    public Button btnSalaryDetails;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Revenue Nav Menu Object">
    private TitledPane titlePaneRevenue;
    public Button btnRevenueDetails;
    public Button btnRevenueCategoryDetails;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Task Nav Menu Object">
    private TitledPane titlePaneTask;
    public Button btnTaskDetails;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Staff Nav Menu Object">
    private TitledPane titlePaneStaff;
    public Button btnStaffDetails;
    public Button btnEmployeeLedger;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Salesman Record Nav Menu Object">
    private TitledPane titlePaneSalesManRecord;
    public Button btnSalesMan;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Profit Loss Reports Nav Menu Object">
    private TitledPane titlePaneReports;
    public Button btnProfitLossReport;
    public Button btnProductWiseProfitLossReport;
    public Button btnCompaniesWiseProfitLossReport;
    public Button btnCategoryWiseProfitLossReport;
    public Button btnSubCategoryWiseProfitLossReport;
    public Button btnCustomerWiseProfitLossReport;
    public Button btnTaxCertificateReport;
    public Button btnBonusClaimAndDiscountReport;
    public Button btnProductWiseSaleReport;
    public Button btnCategoryWiseSales;
    public Button btnTrialBalanceReport;
    public Button btnBalanceSheetReport;

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Utilites Nav Menu Object">
    private TitledPane titlePaneUtilities;
    public Button btnDeleteHistory;
    public Button btnViewBusinessInfo;
    public Button btnSystemShortcuts;
    public Button btnGenerateBarcode;
    public Button btnFinancialClosing;
    public Button btnViewFinancialClosing;
    public Button btnAuditDetail;
    /**
     * Compared with the user name and business name read from the database in initUI.
     * btnViewBusinessInfo is put into the Utilities menu only when both match and Setting.WEB_RUN
     * is true.
     */
    private final String businessName = "Demo Gernal Store";
    private final String userName = "admin";

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="Settings Nav Menu Object">
    private TitledPane titlePaneSettings;
    public Button btnGeneralSettings;
    public Button btnMyOnlineStore;
    public Button btnBackUp;
    public Button btnRestore;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Global Objects of Others Class">
    private final HamburgerSlideCloseTransition hamburgerTrans;
    /**
     * Scroll pane whose horizontal and vertical positions navCloseAndroid sets back to 0, its
     * top-left corner, whenever a screen is opened on Android while the nav is showing.
     */
    private final ScrollPane scrollMain;
    // </editor-fold>

    String navStatus = "max";
    /**
     * Makes navClose register its translateX listener on view only once. Without the guard, each
     * Android close would add another listener, and every listener would react to every later
     * movement of the nav.
     */
    private boolean navPositionListenerAdded = false;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Global Object of Models And Controllers">
    private final Model model;
    /**
     * Helpers built from the shared model before initUI runs. hTrans.trans supplies the text of
     * every button and menu title from a key. dbCon opens the connections for the two queries in
     * this class. alerts is created here but not used by the instance methods shown.
     */
    private final Trans hTrans;
    private final View hView;
    private final DbConnection dbCon;
    private final Alerts alerts;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Class Constructor">
    /**
     * Parameterized Controller Constructor
     *
     * @param model Model Object to persist Application Data.
     * @param stkRoot stkRoot StackPane Object
     * @param stkMain stkMain StackPane Object
     * @param vbxMain vbxMain VBox Object
     * @param hamburgerTrans HamburgerSlideCloseTransition Object
     * @param scrollMain ScrollPane Object
     */
    public Navbar(Model model, StackPane stkRoot, StackPane stkMain, VBox vbxMain, HamburgerSlideCloseTransition hamburgerTrans, ScrollPane scrollMain) {
        // The helpers must exist before initUI, which needs hTrans for labels and dbCon for its
        // query. pane and view are created here and view is filled by initUI, so every final field
        // is set when construction ends. Unless the discard prompt is answered No, the dashboard
        // screen is already in stkMain by then.
        this.model = model;
        this.hTrans = new Trans(this.model);
        this.hView = new View(this.model);
        this.dbCon = new DbConnection(this.model);
        this.alerts = new Alerts(this.model);

        this.stkRoot = stkRoot;
        this.stkMain = stkMain;
        this.vbxMain = vbxMain;
        this.hamburgerTrans = hamburgerTrans;
        this.scrollMain = scrollMain;
        this.pane = new Pane();
        this.view = new ScrollPane();
        initUI(this.view);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Get Data From Global Setting Setup">
    // <editor-fold defaultstate="collapsed" desc="Get Unsaved Confirmation Alert Setting">
    public boolean isShowUnsavedConfirmationAlert() {
        // Reads the first row of tbl_setting through a new connection on each call, and
        // try-with-resources closes that connection. Returns false when the table has no rows or
        // the query throws SQLException. The exception is only logged, so a database failure means
        // no discard prompt is shown.
        boolean isShowConfirmationAlert = false;
        try (Connection con = this.dbCon.getConnection()) {
            ResultSet rs = this.dbCon.csExecuteQuery(con, "SELECT show_unsaved_confirmation_alert FROM tbl_setting");
            if (rs.next()) {
                isShowConfirmationAlert = rs.getBoolean("show_unsaved_confirmation_alert");
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return isShowConfirmationAlert;
    }
    // </editor-fold>
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="showDiscardAlert Method">
    /**
     * Asks before discarding unsaved changes, then runs onConfirm.
     * @param event Event Object, may be null
     * @param onConfirm Runnable intreface Object
     */
    public void confirmDiscardChanges(Event event, Runnable onConfirm) {
        // Because of the short-circuit &&, the database is queried only when the model's flag says
        // there are unsaved changes. If the flag or the stored setting is false, no dialog appears
        // and onConfirm runs at once.
        if (this.model.getShowDiscardAlert() && isShowUnsavedConfirmationAlert()) {
            Alert confirm = new Alert(Alert.AlertType.CONFIRMATION, "You have unsaved changes. Do you want to discard them?", ButtonType.YES, ButtonType.NO);
            // The dialog is owned by the MDI stage held in the model, which ties it to that
            // window. showAndWait then blocks this handler until the dialog closes.
            confirm.initOwner(this.model.getStageMdi());

            Optional<ButtonType> result = confirm.showAndWait();
            // Only an explicit No cancels. Yes, and an empty result, both fall through and go
            // ahead. For example, clicking Yes clears the flag below and builds the target screen.
            // Clicking No keeps the current screen, leaves the flag set and consumes the event.
            // event is null when a keyboard shortcut calls this, which is why it is checked before
            // consume.
            if (result.isPresent() && result.get() == ButtonType.NO) {
                if (event != null) {
                    event.consume();
                }
                return;
            }
            // Clearing the flag means the next navigation will not prompt again until some other
            // code sets the flag anew.
            this.model.setShowDiscardAlert(false);
        }
        // Runs on the calling thread right after the check. The handlers in nabButtonsAction pass
        // code that replaces the screen in stkMain, so a cancelled prompt leaves the current
        // screen in place.
        onConfirm.run();
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Initalize UI">
    /**
     * Builds the navbar menus inside the given scroll pane.
     *
     * @param navbar ScrollPane that holds the menus
     */
    private void initUI(ScrollPane navbar) {
        // <editor-fold defaultstate="collapsed" desc="Set Media Background">
        this.pane.setStyle("-fx-background-color: black; -fx-opacity: 0.30");
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="Language Base Css">
        navbar.getStylesheets().add("assets/css/NavStyle.css");
        navbar.getStylesheets().add("assets/css/ScrollPane.css");
        // The language decides which extra stylesheet the nav gets and whether it carries the
        // "urdu" or the "eng" style class. Any language name other than "Urdu", including null,
        // takes the English branch. Writing "Urdu".equals keeps a null name from throwing.
        if ("Urdu".equals(this.model.getLanguageName())) {
            navbar.getStylesheets().add("assets/css/NavUrduStyle.css");
            altStyleClass(navbar, "urdu", "eng");
        } else {
            navbar.getStylesheets().add("assets/css/NavEngStyle.css");
            altStyleClass(navbar, "eng", "urdu");
        }
        // Starts the nav in its wide style, matching navStatus's initial "max". btnNavOnAction
        // later swaps the "max" and "min" classes as the user cycles the nav.
        altStyleClass(navbar, "max", "min");
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="Nav Contents">
        VBox vbxNavContent = new VBox(2.0);
        // Menus are stacked 2 px apart in this box, which later becomes the scroll pane's content.
        vbxNavContent.getStyleClass().add("nav-content");

        // <editor-fold defaultstate="collapsed" desc="Heading Nav buttons">
        this.btnNormalDashboard = new Button(hTrans.trans("normal"));
        this.btnNormalDashboard.setTooltip(getTooltip("Alt + D"));
        this.btnGraphical = new Button(hTrans.trans("graphical"));
        // Each getNavMenu call returns a finished TitledPane that is stored in a field.
        // navMenusAction and navMenusToggle later refer to it through that field, so the field
        // must be set here before those methods run.
        this.titlePaneDashboard = getNavMenu(hTrans.trans("dashboard"), new Button[]{this.btnNormalDashboard, this.btnGraphical}, "Dashboard.jpg");
        
        this.btnInvoicesDetails = new Button(hTrans.trans("invoices_details"));
        this.btnInvoicesDetails.setTooltip(getTooltip("Alt + I"));
        this.btnInvoiceReturnDetails = new Button(hTrans.trans("invoices_return_details"));
        this.btnInvoiceReturnDetails.setTooltip(getTooltip("Alt + R"));
        this.btnItemWiseReturnDetail = new Button(hTrans.trans("sale_item_return"));
        this.btnMemorizeInvoiceDetails = new Button(hTrans.trans("memorize_invoice_detail"));
        this.btnMemorizeInvoiceDetails.setTooltip(getTooltip("Alt + M"));
        // The buttons appear in the menu in array order. Here that is invoice details, invoice
        // returns, item-wise returns and memorized invoices.
        this.titlePaneInvoices = getNavMenu(hTrans.trans("invoices"), new Button[]{btnInvoicesDetails, btnInvoiceReturnDetails, this.btnItemWiseReturnDetail, this.btnMemorizeInvoiceDetails}, "invoices.jpg");
        
        this.btnPrescriptionDetails = new Button(hTrans.trans("prescription_detail"));
        this.btnMedicalTestDetails = new Button(hTrans.trans("medical_test_detail"));
        this.btnXrayDetails = new Button(hTrans.trans("xray_detail"));
        this.btnLabTestDetails = new Button(hTrans.trans("medical_test_rates"));
        this.btnXrayRatesDetails = new Button(hTrans.trans("xray_rates"));
        this.titlePaneHospital = getNavMenu(hTrans.trans("hospital"), new Button[]{this.btnPrescriptionDetails, this.btnMedicalTestDetails, this.btnXrayDetails, this.btnLabTestDetails, this.btnXrayRatesDetails}, "invoices.jpg");
        
        this.btnBookingDetails = new Button(hTrans.trans("order_details"));
        this.titlePaneBooking = getNavMenu(hTrans.trans("order"), new Button[]{this.btnBookingDetails}, "invoices.jpg");
        
        this.btnPurchaseDetails = new Button(hTrans.trans("purchase_details"));
        this.btnPurchaseDetails.setTooltip(getTooltip("Alt + H"));
        this.btnPurchaseReturnDetails = new Button(hTrans.trans("purchase_return_details"));
        this.btnPurchaseItemWiseReturnDetail = new Button(hTrans.trans("purchase_item_return"));
        this.titlePanePurchase = getNavMenu(hTrans.trans("purchase"), new Button[]{this.btnPurchaseDetails, this.btnPurchaseReturnDetails, this.btnPurchaseItemWiseReturnDetail}, "invoices.jpg");
        
        this.btnProductDetail = new Button(hTrans.trans("product_detail"));
        this.btnProductDetail.setTooltip(getTooltip("Alt + P"));
        this.btnPriceList = new Button(hTrans.trans("price_list"));
        this.btnUnitsDetail = new Button(hTrans.trans("uom_details"));
        this.btnCategoriesDetails = new Button(hTrans.trans("categories_details"));
        this.btnAssignProductToSupplier = new Button(hTrans.trans("assign_products_to_supplier"));
        this.titlePaneProduct = getNavMenu(hTrans.trans("products"), new Button[]{this.btnProductDetail, this.btnPriceList, this.btnUnitsDetail, this.btnCategoriesDetails, this.btnAssignProductToSupplier}, "products.jpg");
        
        this.btnStockDetail = new Button(hTrans.trans("stock_details"));
        this.btnStockDetail.setTooltip(getTooltip("Alt + S"));
        this.titlePaneStock = getNavMenu(hTrans.trans("stock"), new Button[]{this.btnStockDetail}, "stock.jpg");
        
        this.btnCustomerDetail = new Button(hTrans.trans("customers_detail"));
        this.btnAccountsReceivable = new Button(hTrans.trans("accounts_receivable"));
        // The customer and supplier menus both use the "outstanding" key, so their outstanding
        // buttons show the same text. They are still two separate buttons with separate handlers.
        this.btnCustomerOutStandings = new Button(hTrans.trans("outstanding"));
        this.titlePaneCustomers = getNavMenu(hTrans.trans("customers"), new Button[]{this.btnCustomerDetail, this.btnAccountsReceivable, this.btnCustomerOutStandings}, "Customer.jpg");
        
        this.btnSupplierDetail = new Button(hTrans.trans("supplier_details"));
        this.btnAccountsPayable = new Button(hTrans.trans("accounts_payable"));
        this.btnSupplierOutStandings = new Button(hTrans.trans("outstanding"));
        this.titlePaneSuppliers = getNavMenu(hTrans.trans("suppliers"), new Button[]{this.btnSupplierDetail, this.btnAccountsPayable, this.btnSupplierOutStandings}, "suppliers.jpg");
        
        this.btnCashInOutDetail = new Button(hTrans.trans("cash_in_out_details"));
        this.btnCashInOutDetail.setTooltip(getTooltip("Alt + C"));
        this.titlePaneCashRegister = getNavMenu(hTrans.trans("cash_register"), new Button[]{this.btnCashInOutDetail}, "cashbook.jpg");

        this.btnBankDetail = new Button(hTrans.trans("bank_details"));
        this.btnBankListDetails = new Button(hTrans.trans("bank_statement"));
        this.btnBankSummary = new Button(hTrans.trans("bank_summary"));
        this.titlePaneBank = getNavMenu(hTrans.trans("banks"), new Button[]{this.btnBankDetail, this.btnBankListDetails, this.btnBankSummary}, "Bank.jpg");
        
        this.btnExpensesDetails = new Button(hTrans.trans("expenses_details"));
        this.btnExpensesDetails.setTooltip(getTooltip("Alt + X"));
        this.btnExpenseCategoryDetails = new Button(hTrans.trans("expense_category_detail"));
        this.btnSalaryDetails = new Button(hTrans.trans("salary_details"));
        this.titlePaneExpenses = getNavMenu(hTrans.trans("expenses"), new Button[]{this.btnExpensesDetails, this.btnExpenseCategoryDetails, this.btnSalaryDetails}, "Expenses.jpg");
        
        this.btnRevenueDetails = new Button(hTrans.trans("revenue_details"));
        this.btnRevenueCategoryDetails = new Button(hTrans.trans("revenue_category_detail"));
        this.titlePaneRevenue = getNavMenu(hTrans.trans("other_revenue"), new Button[]{this.btnRevenueDetails, this.btnRevenueCategoryDetails}, "Expenses.jpg");
        
        this.btnTaskDetails = new Button(hTrans.trans("task_details"));
        this.titlePaneTask = getNavMenu(hTrans.trans("tasks"), new Button[]{this.btnTaskDetails}, "Task.jpg");
        
        this.btnStaffDetails = new Button(hTrans.trans("staff_details"));
        this.btnEmployeeLedger = new Button(hTrans.trans("employee_ledger"));
        this.titlePaneStaff = getNavMenu(hTrans.trans("staff"), new Button[]{this.btnStaffDetails, this.btnEmployeeLedger}, "staff.png");
        
        this.btnSalesMan = new Button(hTrans.trans("salesmen_record"));
        this.titlePaneSalesManRecord = getNavMenu(hTrans.trans("sales_man"), new Button[]{this.btnSalesMan}, "saleman.jpg");
        
        this.btnProfitLossReport = new Button(hTrans.trans("business_wise_profit_loss"));
        this.btnProductWiseProfitLossReport = new Button(hTrans.trans("product_wise_profit_loss"));
        this.btnCompaniesWiseProfitLossReport = new Button(hTrans.trans("company_wise_profit_loss"));
        this.btnCategoryWiseProfitLossReport = new Button(hTrans.trans("category_wise_profit_loss"));
        this.btnSubCategoryWiseProfitLossReport = new Button(hTrans.trans("sub_category_wise_profit_loss"));
        this.btnCustomerWiseProfitLossReport = new Button(hTrans.trans("customer_wise_profit_loss"));
        this.btnTaxCertificateReport = new Button(hTrans.trans("tax_reports"));
        this.btnBonusClaimAndDiscountReport = new Button(hTrans.trans("bonus_claim_and_discount_report"));
        this.btnProductWiseSaleReport = new Button(hTrans.trans("product_wise_sales_report"));
        this.btnCategoryWiseSales = new Button(hTrans.trans("category_wise_sales"));
        this.btnTrialBalanceReport = new Button(hTrans.trans("trial_balance_report"));
        this.btnBalanceSheetReport = new Button(hTrans.trans("balance_sheet"));
        // The reports menu holds twelve buttons in the order given. The trial balance and balance
        // sheet buttons are also passed to the permission check near the end of initUI.
        this.titlePaneReports = getNavMenu(hTrans.trans("reports"), new Button[]{this.btnProfitLossReport, this.btnProductWiseProfitLossReport, this.btnCompaniesWiseProfitLossReport, this.btnCategoryWiseProfitLossReport, this.btnSubCategoryWiseProfitLossReport, this.btnCustomerWiseProfitLossReport, this.btnTaxCertificateReport, this.btnBonusClaimAndDiscountReport, this.btnProductWiseSaleReport, this.btnCategoryWiseSales, this.btnTrialBalanceReport, this.btnBalanceSheetReport}, "utilities.jpg");
        
        this.btnDeleteHistory = new Button(hTrans.trans("delete_history"));
        this.btnViewBusinessInfo = new Button(hTrans.trans("view_business_info"));
        this.btnSystemShortcuts = new Button(hTrans.trans("system_shortcuts"));
        this.btnGenerateBarcode = new Button(hTrans.trans("generate_barcode"));
        this.btnFinancialClosing = new Button(hTrans.trans("financial_closing"));
        this.btnViewFinancialClosing = new Button(hTrans.trans("view_financial_closing"));
        this.btnAuditDetail = new Button(hTrans.trans("audit_detail"));
        String name = "", buizName = "";
        // Reads the first row of a user joined to its project row. When there are no rows, or a
        // SQLException occurs, both strings stay empty, so the comparison below fails and the
        // shorter Utilities menu is built.
        try (Connection con = this.dbCon.getConnection()) {
            ResultSet rs = this.dbCon.csExecuteQuery(con, "SELECT u.name, ep.business_name FROM tbl_user AS u JOIN tbl_expire_project ep ON u.business_id = ep.business_name_and_id");
            if (rs.next()) {
                name = rs.getString("name");
                buizName = rs.getString("business_name");
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // For example, name "admin", a business name equal to businessName, and WEB_RUN true give
        // seven Utilities buttons with btnViewBusinessInfo second. Any other combination gives
        // six. In that case btnViewBusinessInfo still gets a handler in nabButtonsAction but sits
        // in no menu, so it cannot be clicked.
        if (buizName.equals(this.businessName) && name.equals(this.userName) && Setting.WEB_RUN) {
            this.titlePaneUtilities = getNavMenu(hTrans.trans("utilities"), new Button[]{this.btnDeleteHistory, this.btnViewBusinessInfo, this.btnSystemShortcuts, this.btnGenerateBarcode, this.btnFinancialClosing, this.btnViewFinancialClosing, this.btnAuditDetail}, "utilities.jpg");
        } else {
            this.titlePaneUtilities = getNavMenu(hTrans.trans("utilities"), new Button[]{this.btnDeleteHistory, this.btnSystemShortcuts, this.btnGenerateBarcode, this.btnFinancialClosing, this.btnViewFinancialClosing, this.btnAuditDetail}, "utilities.jpg");
        }
        
        this.btnGeneralSettings = new Button(hTrans.trans("general_settings"));
        this.btnMyOnlineStore = new Button(hTrans.trans("my_online_store"));
        this.btnBackUp = new Button(hTrans.trans("backup"));
        this.btnBackUp.setTooltip(getTooltip("Alt + B"));
        this.btnRestore = new Button(hTrans.trans("restore"));
        // btnBackUp carries the Alt + B tooltip, and shortcutsAssign gives it the matching
        // accelerator. btnRestore's handler ends in btnRestoreOnAction rather than opening a
        // screen.
        this.titlePaneSettings = getNavMenu(hTrans.trans("settings"), new Button[]{this.btnGeneralSettings, this.btnMyOnlineStore, this.btnBackUp, this.btnRestore}, "Setting.jpg");
        
        // </editor-fold>

        vbxNavContent.getChildren().addAll(this.titlePaneDashboard, this.titlePaneInvoices, this.titlePaneHospital, this.titlePaneBooking, this.titlePanePurchase, this.titlePaneProduct, this.titlePaneStock, this.titlePaneCustomers, this.titlePaneSuppliers, this.titlePaneStaff, this.titlePaneCashRegister, this.titlePaneBank, this.titlePaneExpenses, this.titlePaneRevenue, this.titlePaneTask, this.titlePaneSalesManRecord, this.titlePaneReports, this.titlePaneUtilities, this.titlePaneSettings);

        // The order in the addAll call above sets the on-screen order of the menus. It differs
        // from the field order: Staff, for example, comes before Cash Register. A menu left out of
        // that call would never be shown.
        navbar.setContent(vbxNavContent);
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="Call All Listeners Methods">
        if(Setting.IS_DESKTOP && !Setting.WEB_RUN){
            // Order matters from here on. nabButtonsAction attaches the handlers before
            // btnNormalDashboard.fire, because fire on a button without a handler does nothing.
            // shortcutsAssign runs while view is not yet in any scene, so the scene listeners it
            // adds can fire later, when the nav is attached.
            shortcutsAssign();
        }
        // <editor-fold defaultstate="collapsed" desc="Nav Buttons Action On Method">
        nabButtonsAction();
        // </editor-fold>
        // <editor-fold defaultstate="collapsed" desc="Nav Menu Action On Method">
        navMenusAction();
        // </editor-fold>
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="Calling Programatically Private Method">
        // call btnDashboard.fire methods on start time
        this.btnNormalDashboard.fire();// btnNormalDashboard Objecte firing here

        // A non-empty user id in the model disables restore, the online store and both financial
        // closing buttons. They stay in their menus, greyed out, unless a branch below also hides
        // them.
        if (!this.model.getUserId().isEmpty()) {
            this.btnRestore.setDisable(true);
            this.btnMyOnlineStore.setDisable(true);

            this.btnFinancialClosing.setDisable(true);
            this.btnViewFinancialClosing.setDisable(true);
        }

        // Web runs and financial-year viewing hide restore, both financial closing buttons,
        // barcode generation and general settings. Otherwise, only on Android, the nav itself
        // starts hidden and the online store, financial closing, barcode and settings buttons are
        // hidden. Desktop keeps them all.
        if (Setting.WEB_RUN || this.model.getIsViewFinancialYear()) {
            // <editor-fold defaultstate="collapsed" desc="Get Backup and Restore Buttons">
            // Restore Backup Toggle
            this.btnRestore.setVisible(false);
            // Binding managed to visible makes a hidden button also drop out of layout, so the
            // menu closes up instead of leaving an empty slot. The same pairing is used for every
            // hide below.
            this.btnRestore.managedProperty().bind(this.btnRestore.visibleProperty());
            // </editor-fold>

            // <editor-fold defaultstate="collapsed" desc="Financial Closing">
            // Financial Closing Toggle
            this.btnFinancialClosing.setVisible(false);
            this.btnFinancialClosing.managedProperty().bind(this.btnFinancialClosing.visibleProperty());

            this.btnViewFinancialClosing.setVisible(false);
            this.btnViewFinancialClosing.managedProperty().bind(this.btnViewFinancialClosing.visibleProperty());
            // </editor-fold>

            // <editor-fold defaultstate="collapsed" desc="Android Fields">
            // Generate Barcode
            this.btnGenerateBarcode.setVisible(false);
            this.btnGenerateBarcode.managedProperty().bind(this.btnGenerateBarcode.visibleProperty());

            // General Settings
            this.btnGeneralSettings.setVisible(false);
            this.btnGeneralSettings.managedProperty().bind(this.btnGeneralSettings.visibleProperty());
            // </editor-fold>
        } else {
            if (Setting.ANDROID_RUN()) {
                // <editor-fold defaultstate="collapsed" desc="Navbar View">
                // Navbar hidden until opened
                this.view.setVisible(false);
                // On Android the nav starts hidden and takes no layout space. navOpen sets it
                // visible again when the user opens it.
                this.view.managedProperty().bind(this.view.visibleProperty());
                // </editor-fold>

                // <editor-fold defaultstate="collapsed" desc="Online Store">
                // My Store Toggle
                this.btnMyOnlineStore.setVisible(false);
                this.btnMyOnlineStore.managedProperty().bind(this.btnMyOnlineStore.visibleProperty());
                // </editor-fold>

                // <editor-fold defaultstate="collapsed" desc="Financial Closing">
                // Financial Closing Toggle
                this.btnFinancialClosing.setVisible(false);
                // Same hiding as in the web branch, applied on Android to both financial closing
                // buttons. A button hidden here while also disabled above stays both hidden and
                // disabled.
                this.btnFinancialClosing.managedProperty().bind(this.btnFinancialClosing.visibleProperty());

                this.btnViewFinancialClosing.setVisible(false);
                this.btnViewFinancialClosing.managedProperty().bind(this.btnViewFinancialClosing.visibleProperty());
                // </editor-fold>

                // <editor-fold defaultstate="collapsed" desc="Android Fields">
                // Generate Barcode
                this.btnGenerateBarcode.setVisible(false);
                this.btnGenerateBarcode.managedProperty().bind(this.btnGenerateBarcode.visibleProperty());

                // General Settings
                this.btnGeneralSettings.setVisible(false);
                this.btnGeneralSettings.managedProperty().bind(this.btnGeneralSettings.visibleProperty());
                // </editor-fold>
            }
        }

        // <editor-fold defaultstate="collapsed" desc="Get User Account Roles For BUttons">
        this.hView.getUserPermissionsProfitLoss(null, null, btnTrialBalanceReport, 13);
        // The trial balance and balance sheet buttons are each passed with 13, and the two
        // financial closing buttons and general settings with 18, to View's permission helpers.
        // These calls run after the visibility changes above.
        this.hView.getUserPermissionsProfitLoss(null, null, btnBalanceSheetReport, 13);

        // utility exception
        this.hView.getUserPermissionsNavbar(this.btnFinancialClosing, this.btnViewFinancialClosing, this.btnGeneralSettings, 18);
        // </editor-fold>
        
        if(!this.model.getHospitalModule()){
            // Without the hospital module, the whole Hospital menu is hidden and unmanaged.
            // navMenusToggle still collapses it along with the others, which has no visible
            // effect.
            this.titlePaneHospital.setVisible(false);
            this.titlePaneHospital.managedProperty().bind(this.titlePaneHospital.visibleProperty());
        }
        // </editor-fold>
    }

    // <editor-fold defaultstate="collapsed" desc="Public Getter Method">
    /**
     * this method return Navbar view like ScrollPane layout.
     *
     * @return view object of type ScrollPane.
     */
    public ScrollPane getView() {
        return this.view;
    }

    /**
     * The dim overlay is exposed through this getter. navOpenOnAndroid also adds it to stkRoot by
     * itself.
     */
    public Pane getPane() {
        return this.pane;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Set A Navbar Menu Method">
    private TitledPane getNavMenu(String title, Button[] navSubMenus, String icon) {
        // Builds one collapsible menu: the title text, a small icon and a box holding the given
        // buttons in array order. A new TitledPane is returned on each call, so each menu keeps
        // its own content box.
        TitledPane titlePan = new TitledPane();
        titlePan.setText(title);

        // The icon path is "/assets/icon/" followed by the given file name, so "Dashboard.jpg"
        // becomes "/assets/icon/Dashboard.jpg". The 16 by 16 fit with preserved ratio keeps wide
        // or tall images inside a 16 px box.
        Image img = new Image("/assets/icon/" + icon);
        ImageView imgIcon = new ImageView();
        imgIcon.setImage(img);
        imgIcon.setFitHeight(16.0);
        imgIcon.setFitWidth(16.0);
        imgIcon.setPreserveRatio(true);
        titlePan.setGraphic(imgIcon);

        VBox vbx = new VBox();
        vbx.getStyleClass().add("vcont");

        for (Button navSubMenu : navSubMenus) {
            // A JavaFX node has only one parent, and adding it to another parent moves it. So each
            // button belongs to exactly one menu; passing the same button to two getNavMenu calls
            // would leave it only in the later menu.
            vbx.getChildren().addAll(navSubMenu);
        }
        // <editor-fold defaultstate="collapsed" desc="Language support">
        if ("Urdu".equals(this.model.getLanguageName())) {
            // Title and content get opposite orientations. With Urdu the header stays left to
            // right while the buttons read right to left. In English the header is right to left
            // while the buttons stay left to right.
            titlePan.setNodeOrientation(NodeOrientation.LEFT_TO_RIGHT);
            vbx.setNodeOrientation(NodeOrientation.RIGHT_TO_LEFT);
        } else {
            titlePan.setNodeOrientation(NodeOrientation.RIGHT_TO_LEFT);
            vbx.setNodeOrientation(NodeOrientation.LEFT_TO_RIGHT);
        }
        // </editor-fold>

        titlePan.setContent(vbx);
        return titlePan;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Action On Navbar Menu Method">
    private void navMenusAction() {
        // Collapses every menu once, so the nav starts with all menus closed, then sends clicks on
        // each menu to navMenusToggle. A new menu must be added here, in navMenusToggle's array,
        // in the Android list below and in initUI's addAll, or it will not take part in the
        // one-open-at-a-time behaviour.
        navMenusToggle(null);
        this.titlePaneDashboard.setOnMouseClicked(this::navMenusToggle);
        this.titlePaneInvoices.setOnMouseClicked(this::navMenusToggle);
        this.titlePaneHospital.setOnMouseClicked(this::navMenusToggle);
        this.titlePaneBooking.setOnMouseClicked(this::navMenusToggle);
        this.titlePanePurchase.setOnMouseClicked(this::navMenusToggle);
        this.titlePaneProduct.setOnMouseClicked(this::navMenusToggle);
        this.titlePaneStock.setOnMouseClicked(this::navMenusToggle);
        this.titlePaneExpenses.setOnMouseClicked(this::navMenusToggle);
        this.titlePaneRevenue.setOnMouseClicked(this::navMenusToggle);
        this.titlePaneCustomers.setOnMouseClicked(this::navMenusToggle);
        this.titlePaneSuppliers.setOnMouseClicked(this::navMenusToggle);
        this.titlePaneSalesManRecord.setOnMouseClicked(this::navMenusToggle);
        this.titlePaneTask.setOnMouseClicked(this::navMenusToggle);
        this.titlePaneStaff.setOnMouseClicked(this::navMenusToggle);
        this.titlePaneCashRegister.setOnMouseClicked(this::navMenusToggle);
        this.titlePaneBank.setOnMouseClicked(this::navMenusToggle);
        this.titlePaneReports.setOnMouseClicked(this::navMenusToggle);
        this.titlePaneUtilities.setOnMouseClicked(this::navMenusToggle);
        this.titlePaneSettings.setOnMouseClicked(this::navMenusToggle);
        
        //if android is running
        if (Setting.ANDROID_RUN()) {
            // On Android each header also gets a release handler, titleOnMouseReleasedDisable,
            // which reacts when the pointer moved between press and release.
            this.titlePaneDashboard.setOnMouseReleased(this::titleOnMouseReleasedDisable);
            this.titlePaneInvoices.setOnMouseReleased(this::titleOnMouseReleasedDisable);
            this.titlePaneHospital.setOnMouseReleased(this::titleOnMouseReleasedDisable);
            this.titlePaneBooking.setOnMouseReleased(this::titleOnMouseReleasedDisable);
            this.titlePanePurchase.setOnMouseReleased(this::titleOnMouseReleasedDisable);
            this.titlePaneProduct.setOnMouseReleased(this::titleOnMouseReleasedDisable);
            this.titlePaneStock.setOnMouseReleased(this::titleOnMouseReleasedDisable);
            this.titlePaneExpenses.setOnMouseReleased(this::titleOnMouseReleasedDisable);
            this.titlePaneRevenue.setOnMouseReleased(this::titleOnMouseReleasedDisable);
            this.titlePaneCustomers.setOnMouseReleased(this::titleOnMouseReleasedDisable);
            this.titlePaneSuppliers.setOnMouseReleased(this::titleOnMouseReleasedDisable);
            this.titlePaneSalesManRecord.setOnMouseReleased(this::titleOnMouseReleasedDisable);
            this.titlePaneTask.setOnMouseReleased(this::titleOnMouseReleasedDisable);
            this.titlePaneStaff.setOnMouseReleased(this::titleOnMouseReleasedDisable);
            this.titlePaneCashRegister.setOnMouseReleased(this::titleOnMouseReleasedDisable);
            this.titlePaneBank.setOnMouseReleased(this::titleOnMouseReleasedDisable);
            this.titlePaneReports.setOnMouseReleased(this::titleOnMouseReleasedDisable);
            this.titlePaneUtilities.setOnMouseReleased(this::titleOnMouseReleasedDisable);
            this.titlePaneSettings.setOnMouseReleased(this::titleOnMouseReleasedDisable);
        }
    }

    /**
     * Gives accordion behaviour. On a click, every pane except the one clicked is collapsed, and
     * the clicked pane's own expand or collapse is left to the TitledPane. A null event collapses
     * all panes. For example, with Invoices open and Stock clicked, Invoices collapses here and
     * Stock toggles itself open.
     */
    private void navMenusToggle(MouseEvent event) {
        TitledPane[] titlePanes = {
            this.titlePaneDashboard, this.titlePaneInvoices, this.titlePaneHospital,
            this.titlePaneBooking, this.titlePanePurchase, this.titlePaneProduct,
            this.titlePaneStock, this.titlePaneCustomers, this.titlePaneSuppliers,
            this.titlePaneCashRegister,
            this.titlePaneBank,
            this.titlePaneExpenses,
            this.titlePaneRevenue,
            this.titlePaneTask, this.titlePaneStaff,
            this.titlePaneSalesManRecord, this.titlePaneReports,
            this.titlePaneUtilities, this.titlePaneSettings};

        if (event != null) {
            // The cast holds because this method is registered only on TitledPane instances in
            // navMenusAction, and the call with a null event takes the other branch.
            TitledPane titlePan = (TitledPane) event.getSource();
            for (TitledPane titlePane : titlePanes) {
                if (titlePane != titlePan) {
                    titlePane.setExpanded(false);
                }
            }
        } else {
            for (TitledPane titlePane : titlePanes) {
                titlePane.setExpanded(false);
            }
        }
    }

    /**
     * Used only on Android. When the pointer moved between press and release, as in a drag to
     * scroll the nav, the pane's expanded state is inverted. A release at the press position
     * leaves the state to the pane's own handling. A null event is ignored.
     */
    private void titleOnMouseReleasedDisable(MouseEvent event) {
        if (event != null) {
            TitledPane titlePan = (TitledPane) event.getSource();
            if (event.isStillSincePress() == false) {
                titlePan.setExpanded(!titlePan.expandedProperty().get());
            }
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Action On Nav Buttons and Menus Method">
    private void nabButtonsAction() {
        // <editor-fold defaultstate="collapsed" desc="Dashboard Nav Buttons">
        // <editor-fold defaultstate="collapsed" desc="Normal Dashboard Button">
        this.btnNormalDashboard.setOnAction(event -> confirmDiscardChanges(event, () -> {
            // Every screen button follows this pattern: clear the central stack, build the screen
            // object with the shared model, add its view, then close the nav if it is open on
            // Android. Clearing first leaves stkMain with one child. If the screen's constructor
            // throws, the area stays empty.
            this.stkMain.getChildren().clear();
            DashboardNormal normalDashboard = new DashboardNormal(this.model);
            this.stkMain.getChildren().add(normalDashboard.getView());
            navCloseAndroid();
        }));
        // </editor-fold>
        // <editor-fold defaultstate="collapsed" desc="Graphical Dashboard Button">
        this.btnGraphical.setOnAction(event -> confirmDiscardChanges(event, () -> {
            this.stkMain.getChildren().clear();
            DashboardGraphical graphical = new DashboardGraphical(this.model);
            this.stkMain.getChildren().add(graphical.getView());
            navCloseAndroid();
        }));
        // </editor-fold>
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="Invoices Nav Buttons">
        this.btnInvoicesDetails.setOnAction(event -> confirmDiscardChanges(event, () -> {
            this.stkMain.getChildren().clear();
            InvoiceDetail invoice = new InvoiceDetail(this.model);
            this.stkMain.getChildren().add(invoice.getView());
            navCloseAndroid();
        }));
        this.btnInvoiceReturnDetails.setOnAction(event -> confirmDiscardChanges(event, () -> {
            this.stkMain.getChildren().clear();
            InvoiceReturnDetail invoice = new InvoiceReturnDetail(this.model);
            this.stkMain.getChildren().add(invoice.getView());
            navCloseAndroid();
        }));

        this.btnItemWiseReturnDetail.setOnAction(event -> confirmDiscardChanges(event, () -> {
            this.stkMain.getChildren().clear();
            ItemWiseReturnDetail invoice = new ItemWiseReturnDetail(this.model);
            this.stkMain.getChildren().add(invoice.getView());
            navCloseAndroid();
        }));
        this.btnMemorizeInvoiceDetails.setOnAction(event -> confirmDiscardChanges(event, () -> {
            this.stkMain.getChildren().clear();
            MemorizedInvoiceDetail invoice = new MemorizedInvoiceDetail(this.model);
            this.stkMain.getChildren().add(invoice.getView());
            navCloseAndroid();
        }));
        // </editor-fold>
        
        // <editor-fold defaultstate="collapsed" desc="Hospital Nav Buttons">
        this.btnPrescriptionDetails.setOnAction(event -> confirmDiscardChanges(event, () -> {
            this.stkMain.getChildren().clear();
            PrescriptionDetail prescriptionDetail = new PrescriptionDetail(this.model);
            this.stkMain.getChildren().add(prescriptionDetail.getView());
            navCloseAndroid();
        }));
        this.btnMedicalTestDetails.setOnAction(event -> confirmDiscardChanges(event, () -> {
            this.stkMain.getChildren().clear();
            MedicalTestDetail labTestDetail = new MedicalTestDetail(this.model);
            this.stkMain.getChildren().add(labTestDetail.getView());
            navCloseAndroid();
        }));
        this.btnXrayDetails.setOnAction(event -> confirmDiscardChanges(event, () -> {
            this.stkMain.getChildren().clear();
            XrayDetail xrayDetail = new XrayDetail(this.model);
            this.stkMain.getChildren().add(xrayDetail.getView());
            navCloseAndroid();
        }));
        this.btnLabTestDetails.setOnAction(event -> confirmDiscardChanges(event, () -> {
            this.stkMain.getChildren().clear();
            LabTestDetail labTestDetail = new LabTestDetail(this.model);
            this.stkMain.getChildren().add(labTestDetail.getView());
            navCloseAndroid();
        }));
        this.btnXrayRatesDetails.setOnAction(event -> confirmDiscardChanges(event, () -> {
            this.stkMain.getChildren().clear();
            XrayRatesDetail xrayRatesDetail = new XrayRatesDetail(this.model);
            this.stkMain.getChildren().add(xrayRatesDetail.getView());
            navCloseAndroid();
        }));
        // </editor-fold>
        
        // <editor-fold defaultstate="collapsed" desc="Booking Nav Buttons">
        this.btnBookingDetails.setOnAction(event -> confirmDiscardChanges(event, () -> {
            this.stkMain.getChildren().clear();
            OrderDetail orderDetail = new OrderDetail(this.model);
            this.stkMain.getChildren().add(orderDetail.getView());
            navCloseAndroid();
        }));
        // </editor-fold>
        
        // <editor-fold defaultstate="collapsed" desc="Purchase Nav Buttons">
        this.btnPurchaseDetails.setOnAction(event -> confirmDiscardChanges(event, () -> {
            this.stkMain.getChildren().clear();
            PurchaseDetail purchaseDetail = new PurchaseDetail(this.model);
            this.stkMain.getChildren().add(purchaseDetail.getView());
            navCloseAndroid();
        }));
        this.btnPurchaseReturnDetails.setOnAction(event -> confirmDiscardChanges(event, () -> {
            this.stkMain.getChildren().clear();
            PurchaseReturnDetail purchaseReturnDetail = new PurchaseReturnDetail(this.model);
            this.stkMain.getChildren().add(purchaseReturnDetail.getView());
            navCloseAndroid();
        }));

        this.btnPurchaseItemWiseReturnDetail.setOnAction(event -> confirmDiscardChanges(event, () -> {
            this.stkMain.getChildren().clear();
            PurchaseItemReturnDetail itemReturnDetail = new PurchaseItemReturnDetail(this.model);
            this.stkMain.getChildren().add(itemReturnDetail.getView());
            navCloseAndroid();
        }));
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="Stock Nav Buttons">
        this.btnStockDetail.setOnAction(event -> confirmDiscardChanges(event, () -> {
            this.stkMain.getChildren().clear();
            StockDetail stkDetail = new StockDetail(this.model);
            this.stkMain.getChildren().add(stkDetail.getView());
            navCloseAndroid();
        }));
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="Products Nav Buttons">
        this.btnProductDetail.setOnAction(event -> confirmDiscardChanges(event, () -> {
            this.stkMain.getChildren().clear();
            ProductDetail productDetail = new ProductDetail(this.model);
            this.stkMain.getChildren().add(productDetail.getView());
            navCloseAndroid();
        }));
        this.btnPriceList.setOnAction(event -> confirmDiscardChanges(event, () -> {
            this.stkMain.getChildren().clear();
            PriceListDetail priceListDetail = new PriceListDetail(this.model);
            this.stkMain.getChildren().add(priceListDetail.getView());
            navCloseAndroid();
        }));

        this.btnUnitsDetail.setOnAction(event -> confirmDiscardChanges(event, () -> {
            this.stkMain.getChildren().clear();
            UnitsDetails unitsDetails = new UnitsDetails(this.model);
            this.stkMain.getChildren().add(unitsDetails.getView());
            navCloseAndroid();
        }));
        // </editor-fold>
        
        // <editor-fold defaultstate="collapsed" desc="Expenses Nav Buttons">
        this.btnExpensesDetails.setOnAction(event -> confirmDiscardChanges(event, () -> {
            this.stkMain.getChildren().clear();
            ExpenseDetail expenseDetail = new ExpenseDetail(this.model);
            this.stkMain.getChildren().add(expenseDetail.getView());
            navCloseAndroid();
        }));
        // </editor-fold>
        
        // <editor-fold defaultstate="collapsed" desc="Revenue Nav Buttons">
        this.btnRevenueDetails.setOnAction(event -> confirmDiscardChanges(event, () -> {
            this.stkMain.getChildren().clear();
            RevenueDetail revenueDetail = new RevenueDetail(this.model);
            this.stkMain.getChildren().add(revenueDetail.getView());
            navCloseAndroid();
        }));
        // </editor-fold>
        
        // <editor-fold defaultstate="collapsed" desc="Customers Nav Buttons">
        this.btnCustomerDetail.setOnAction(event -> confirmDiscardChanges(event, () -> {
            this.stkMain.getChildren().clear();
            CustomerDetail CustomerDet = new CustomerDetail(this.model);
            this.stkMain.getChildren().add(CustomerDet.getView());
            navCloseAndroid();
        }));
        this.btnAccountsReceivable.setOnAction(event -> confirmDiscardChanges(event, () -> {
            this.stkMain.getChildren().clear();
            CustomerLedgerDetail LedgerView = new CustomerLedgerDetail(this.model);
            this.stkMain.getChildren().add(LedgerView.getView());
            navCloseAndroid();
        }));
        this.btnCustomerOutStandings.setOnAction(event -> confirmDiscardChanges(event, () -> {
            this.stkMain.getChildren().clear();
            CustomerOutstandingDetail outstanding = new CustomerOutstandingDetail(this.model);
            this.stkMain.getChildren().add(outstanding.getView());
            navCloseAndroid();
        }));
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="Suppliers Nav Buttons">
        this.btnSupplierOutStandings.setOnAction(event -> confirmDiscardChanges(event, () -> {
            this.stkMain.getChildren().clear();
            SupplierOutstandingDetail outstanding = new SupplierOutstandingDetail(this.model);
            this.stkMain.getChildren().add(outstanding.getView());
            navCloseAndroid();
        }));
        this.btnSupplierDetail.setOnAction(event -> confirmDiscardChanges(event, () -> {
            this.stkMain.getChildren().clear();
            SupplierDetail supplierDet = new SupplierDetail(this.model);
            this.stkMain.getChildren().add(supplierDet.getView());
            navCloseAndroid();
        }));
        this.btnAccountsPayable.setOnAction(event -> confirmDiscardChanges(event, () -> {
            this.stkMain.getChildren().clear();
            SupplierLedgerDetail Payable = new SupplierLedgerDetail(this.model);
            this.stkMain.getChildren().add(Payable.getView());
            navCloseAndroid();
        }));
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="Sales Man Nav Buttons">
        this.btnSalesMan.setOnAction(event -> confirmDiscardChanges(event, () -> {
            this.stkMain.getChildren().clear();
            SalesManDetail empForm = new SalesManDetail(this.model);
            this.stkMain.getChildren().add(empForm.getView());
            navCloseAndroid();
        }));
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="Categories Nav Buttons">
        this.btnCategoriesDetails.setOnAction(event -> confirmDiscardChanges(event, () -> {
            this.stkMain.getChildren().clear();
            CategoryDetail categoryDetail = new CategoryDetail(this.model);
            this.stkMain.getChildren().add(categoryDetail.getView());
            navCloseAndroid();
        }));
        // </editor-fold>
        
        // <editor-fold defaultstate="collapsed" desc="Assign Nav Buttons">
        this.btnAssignProductToSupplier.setOnAction(event -> confirmDiscardChanges(event, () -> {
            this.stkMain.getChildren().clear();
            ProductAssignDetail form = new ProductAssignDetail(this.model);
            this.stkMain.getChildren().add(form.getView());
            navCloseAndroid();
        }));
        // </editor-fold>
        
        // <editor-fold defaultstate="collapsed" desc="Task Nav Buttons">
        this.btnTaskDetails.setOnAction(event -> confirmDiscardChanges(event, () -> {
            this.stkMain.getChildren().clear();
            TaskDetail taskView = new TaskDetail(this.model);
            this.stkMain.getChildren().add(taskView.getView());
            navCloseAndroid();
        }));
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="Staff Nav Buttons">
        this.btnStaffDetails.setOnAction(event -> confirmDiscardChanges(event, () -> {
            this.stkMain.getChildren().clear();
            StaffDetail staffDetail = new StaffDetail(this.model);
            this.stkMain.getChildren().add(staffDetail.getView());
            navCloseAndroid();
        }));

        this.btnEmployeeLedger.setOnAction(event -> confirmDiscardChanges(event, () -> {
            this.stkMain.getChildren().clear();
            EmployeeLedgerDetail employeeLedgerDetail = new EmployeeLedgerDetail(this.model);
            this.stkMain.getChildren().add(employeeLedgerDetail.getView());
            navCloseAndroid();
        }));
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="Cash Register Nav Buttons">
        this.btnCashInOutDetail.setOnAction(event -> confirmDiscardChanges(event, () -> {
            this.stkMain.getChildren().clear();
            CashRegisterDetail cashRegisterDetail = new CashRegisterDetail(this.model);
            this.stkMain.getChildren().add(cashRegisterDetail.getView());
            navCloseAndroid();
        }));
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="Bank Nav Buttons">
        this.btnBankDetail.setOnAction(event -> confirmDiscardChanges(event, () -> {
            this.stkMain.getChildren().clear();
            BankDetail bankDetail = new BankDetail(this.model);
            this.stkMain.getChildren().add(bankDetail.getView());
            navCloseAndroid();
        }));
        
        this.btnBankListDetails.setOnAction(event -> confirmDiscardChanges(event, () -> {
            this.stkMain.getChildren().clear();
            BankLedgerDetail ledger = new BankLedgerDetail(this.model);
            this.stkMain.getChildren().add(ledger.getView());
            navCloseAndroid();
        }));
        
        this.btnBankSummary.setOnAction(event -> confirmDiscardChanges(event, () -> {
            this.stkMain.getChildren().clear();
            BankSummaryDetail bankSummaryDetail = new BankSummaryDetail(this.model);
            this.stkMain.getChildren().add(bankSummaryDetail.getView());
            navCloseAndroid();
        }));
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="Utilities Nav Buttons">
        this.btnDeleteHistory.setOnAction(event -> confirmDiscardChanges(event, () -> {
            this.stkMain.getChildren().clear();
            DeleteHistoryDetail deleteHistory = new DeleteHistoryDetail(this.model);
            this.stkMain.getChildren().add(deleteHistory.getView());
            navCloseAndroid();
        }));
        
        this.btnViewBusinessInfo.setOnAction(event -> confirmDiscardChanges(event, () -> {
            this.stkMain.getChildren().clear();
            ViewBusinessDetail viewBusinessDetail = new ViewBusinessDetail(this.model);
            this.stkMain.getChildren().add(viewBusinessDetail.getView());
            navCloseAndroid();
        }));
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="Reports Nav Buttons">
        this.btnProfitLossReport.setOnAction(event -> confirmDiscardChanges(event, () -> {
            this.stkMain.getChildren().clear();
            ProfitLossDetail profitLossReports = new ProfitLossDetail(this.model);
            this.stkMain.getChildren().add(profitLossReports.getView());
            navCloseAndroid();
        }));
        
        this.btnProductWiseProfitLossReport.setOnAction(event -> confirmDiscardChanges(event, () -> {
            this.stkMain.getChildren().clear();
            ProductWiseProfitLossDetail profitLossReports = new ProductWiseProfitLossDetail(this.model);
            this.stkMain.getChildren().add(profitLossReports.getView());
            navCloseAndroid();
        }));

        this.btnCompaniesWiseProfitLossReport.setOnAction(event -> confirmDiscardChanges(event, () -> {
            this.stkMain.getChildren().clear();
            CompanyWiseProfitLossDetail profitLossReports = new CompanyWiseProfitLossDetail(this.model);
            this.stkMain.getChildren().add(profitLossReports.getView());
            navCloseAndroid();
        }));
        
        this.btnCategoryWiseProfitLossReport.setOnAction(event -> confirmDiscardChanges(event, () -> {
            this.stkMain.getChildren().clear();
            CategoryWiseProfitLossDetail profitLossReports = new CategoryWiseProfitLossDetail(this.model);
            this.stkMain.getChildren().add(profitLossReports.getView());
            navCloseAndroid();
        }));

        this.btnSubCategoryWiseProfitLossReport.setOnAction(event -> confirmDiscardChanges(event, () -> {
            this.stkMain.getChildren().clear();
            SubCategoryWiseProfitLossDetail profitLossReports = new SubCategoryWiseProfitLossDetail(this.model);
            this.stkMain.getChildren().add(profitLossReports.getView());
            navCloseAndroid();
        }));
        
        this.btnCustomerWiseProfitLossReport.setOnAction(event -> confirmDiscardChanges(event, () -> {
            this.stkMain.getChildren().clear();
            CustomerWiseProfitLossDetail profitLossReports = new CustomerWiseProfitLossDetail(this.model);
            this.stkMain.getChildren().add(profitLossReports.getView());
            navCloseAndroid();
        }));
        
        this.btnTaxCertificateReport.setOnAction(event -> confirmDiscardChanges(event, () -> {
            this.stkMain.getChildren().clear();
            TaxCertificateDetail taxCertificateDetail = new TaxCertificateDetail(this.model);
            this.stkMain.getChildren().add(taxCertificateDetail.getView());
            navCloseAndroid();
        }));
        
        this.btnBonusClaimAndDiscountReport.setOnAction(event -> confirmDiscardChanges(event, () -> {
            this.stkMain.getChildren().clear();
            BonusClaimAndDiscountDetail bonusClaimAndDiscountDetail = new BonusClaimAndDiscountDetail(this.model);
            this.stkMain.getChildren().add(bonusClaimAndDiscountDetail.getView());
            navCloseAndroid();
        }));
        
        this.btnProductWiseSaleReport.setOnAction(event -> confirmDiscardChanges(event, () -> {
            this.stkMain.getChildren().clear();
            ProductWiseSaleDetail productWiseSaleDetail = new ProductWiseSaleDetail(this.model);
            this.stkMain.getChildren().add(productWiseSaleDetail.getView());
            navCloseAndroid();
        }));
        
        this.btnCategoryWiseSales.setOnAction(event -> confirmDiscardChanges(event, () -> {
            this.stkMain.getChildren().clear();
            CategoryWiseSaleDetail categoryWiseSaleDetail = new CategoryWiseSaleDetail(this.model);
            this.stkMain.getChildren().add(categoryWiseSaleDetail.getView());
            navCloseAndroid();
        }));

        this.btnTrialBalanceReport.setOnAction(event -> confirmDiscardChanges(event, () -> {
            // The trial balance button does not touch stkMain and does not close the nav. It only
            // builds the report object and calls generateReport.
            TrialBalanceReport trialBalanceReport = new TrialBalanceReport(this.model);
            trialBalanceReport.generateReport();
        }));
        
        this.btnBalanceSheetReport.setOnAction(event -> confirmDiscardChanges(event, () -> {
            this.stkMain.getChildren().clear();
            BalanceSheetDetail balanceSheetDetail = new BalanceSheetDetail(this.model);
            this.stkMain.getChildren().add(balanceSheetDetail.getView());
            navCloseAndroid();
        }));
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="System Shortcuts Nav Buttons">
        this.btnSystemShortcuts.setOnAction(event -> confirmDiscardChanges(event, () -> {
            this.stkMain.getChildren().clear();
            KeyboardShortcuts Keyboard = new KeyboardShortcuts(this.model);
            this.stkMain.getChildren().add(Keyboard.getView());
            navCloseAndroid();
        }));
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc="System Barcode Nav Buttons">
        this.btnGenerateBarcode.setOnAction(event -> confirmDiscardChanges(event, () -> {
            this.stkMain.getChildren().clear();
            GenerateBarcode Keyboard = new GenerateBarcode(this.model);
            this.stkMain.getChildren().add(Keyboard.getView());
            navCloseAndroid();
        }));
        // </editor-fold>

        this.btnFinancialClosing.setOnAction(event -> confirmDiscardChanges(event, () -> {
            // Both financial closing buttons work the same way: a new FinancialClosing is built
            // and one of its methods called, with stkMain and the nav left as they are.
            FinancialClosing financialClosing = new FinancialClosing(this.model);
            financialClosing.showFinancialClosing();
        }));
        
        this.btnViewFinancialClosing.setOnAction(event -> confirmDiscardChanges(event, () -> {
            FinancialClosing financialClosing = new FinancialClosing(this.model);
            financialClosing.viewFinancialClosing();
        }));
        
        this.btnAuditDetail.setOnAction(event -> confirmDiscardChanges(event, () -> {
            this.stkMain.getChildren().clear();
            AuditDetail auditDetail = new AuditDetail(this.model);
            this.stkMain.getChildren().add(auditDetail.getView());
            // Same pattern as the other screen buttons. The Alt+A accelerator in shortcutsAssign
            // opens this screen too, and then also presses its add button.
            navCloseAndroid();
        }));

        // <editor-fold defaultstate="collapsed" desc="Settings Nav Buttons">
        this.btnGeneralSettings.setOnAction(event -> confirmDiscardChanges(event, () -> {
            this.stkMain.getChildren().clear();
            // The discard flag is cleared again here, inside the confirmed action. So it is false
            // when the settings screen is built, even when confirmDiscardChanges skipped its
            // prompt without touching the flag.
            this.model.setShowDiscardAlert(false);
            com.briverio.esalesanalyst.module.setting.Setting setting = new com.briverio.esalesanalyst.module.setting.Setting(this.model);
            this.stkMain.getChildren().add(setting.getView());
            navCloseAndroid();
        }));
        this.btnMyOnlineStore.setOnAction(event -> confirmDiscardChanges(event, () -> {
            this.stkMain.getChildren().clear();
            StoreInsert onlineStore = new StoreInsert(this.model);
            this.stkMain.getChildren().add(onlineStore.getView());
            navCloseAndroid();
        }));
        this.btnExpenseCategoryDetails.setOnAction(event -> confirmDiscardChanges(event, () -> {
            this.stkMain.getChildren().clear();
            ExpenseCategoryDetail expenseCategoryDetail = new ExpenseCategoryDetail(this.model);
            this.stkMain.getChildren().add(expenseCategoryDetail.getView());
            navCloseAndroid();
        }));
        
        this.btnSalaryDetails.setOnAction(event -> confirmDiscardChanges(event, () -> {
            this.stkMain.getChildren().clear();
            SalaryDetail salaryDetail = new SalaryDetail(this.model);
            this.stkMain.getChildren().add(salaryDetail.getView());
            navCloseAndroid();
        }));
        
        this.btnRevenueCategoryDetails.setOnAction(event -> confirmDiscardChanges(event, () -> {
            this.stkMain.getChildren().clear();
            RevenueCategoryDetail revenueCategoryDetail = new RevenueCategoryDetail(this.model);
            this.stkMain.getChildren().add(revenueCategoryDetail.getView());
            navCloseAndroid();
        }));
        // Opens the backup screen like any other. Its Alt+B accelerator fires this button, so the
        // same discard check applies.
        this.btnBackUp.setOnAction(event -> confirmDiscardChanges(event, () -> {
            this.stkMain.getChildren().clear();
            BackupDetail backupDetail = new BackupDetail(this.model);
            this.stkMain.getChildren().add(backupDetail.getView());
            navCloseAndroid();
        }));
        // Restore has no screen of its own. After the discard check it goes to btnRestoreOnAction,
        // which closes the Android nav and starts file selection.
        this.btnRestore.setOnAction(event -> confirmDiscardChanges(event, () -> btnRestoreOnAction()));
        // </editor-fold>
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="navbar Button Action Method">
    /**
     * Assigns the Alt keyboard shortcuts to the nav buttons.
     */
    private void shortcutsAssign() {
        // These Alt+letter accelerators simply fire the button, so they go through the same
        // handler and discard check as a click. A disabled button ignores its accelerator, because
        // Button.fire does nothing while disabled.
        setShortcutKey(this.btnInvoicesDetails, KeyCode.I);
        setShortcutKey(this.btnProductDetail, KeyCode.P);
        setShortcutKey(this.btnPurchaseDetails, KeyCode.H);
        setShortcutKey(this.btnMemorizeInvoiceDetails, KeyCode.M);
        setShortcutKey(this.btnStockDetail, KeyCode.S);
        setShortcutKey(this.btnInvoiceReturnDetails, KeyCode.R);
        setShortcutKey(this.btnNormalDashboard, KeyCode.D);
        setShortcutKey(this.btnCashInOutDetail, KeyCode.C);
        setShortcutKey(this.btnExpensesDetails, KeyCode.X);
        setShortcutKey(this.btnBackUp, KeyCode.B);
        
        // <editor-fold defaultstate="collapsed" desc="Alt Shortcuts That Open Add Forms">
        if(!this.model.getIsViewFinancialYear()){
            // These shortcuts open a screen and press its add button at once, and are registered
            // only when not viewing a financial year. Alt+U is separate from the Alt+H that fires
            // btnPurchaseDetails; here the button only supplies the scene. confirmDiscardChanges
            // gets null because there is no event to consume.
            setShortcutKey(this.btnPurchaseDetails, KeyCode.U,()->confirmDiscardChanges(null,()->{
                this.stkMain.getChildren().clear();
                PurchaseDetail purchaseDetail = new PurchaseDetail(this.model);
                this.stkMain.getChildren().add(purchaseDetail.getView());
                // btnAdd is fired only after the view has been added to stkMain, so the add action
                // runs with the screen already attached. Unlike the click handlers, these actions
                // do not call navCloseAndroid; they are registered on desktop only.
                purchaseDetail.btnAdd.fire();
            }));
            setShortcutKey(this.btnBankListDetails, KeyCode.W,()->confirmDiscardChanges(null,()->{
                this.stkMain.getChildren().clear();
                BankLedgerDetail bankLedgerDetail = new BankLedgerDetail(this.model);
                this.stkMain.getChildren().add(bankLedgerDetail.getView());
                bankLedgerDetail.btnAdd.fire();
            }));
            setShortcutKey(this.btnBookingDetails, KeyCode.O,()->confirmDiscardChanges(null,()->{
                this.stkMain.getChildren().clear();
                OrderDetail orderDetail = new OrderDetail(this.model);
                this.stkMain.getChildren().add(orderDetail.getView());
                orderDetail.btnAdd.fire();
            }));
            setShortcutKey(this.btnExpensesDetails, KeyCode.E,()->confirmDiscardChanges(null,()->{
                this.stkMain.getChildren().clear();
                ExpenseDetail expenseDetail = new ExpenseDetail(this.model);
                this.stkMain.getChildren().add(expenseDetail.getView());
                expenseDetail.btnAdd.fire();
            }));
            setShortcutKey(this.btnInvoicesDetails, KeyCode.N,()->confirmDiscardChanges(null,()->{
                this.stkMain.getChildren().clear();
                InvoiceDetail invoiceDetail = new InvoiceDetail(this.model);
                this.stkMain.getChildren().add(invoiceDetail.getView());
                invoiceDetail.btnAdd.fire();
            }));
            setShortcutKey(this.btnAccountsPayable, KeyCode.Q,()->confirmDiscardChanges(null,()->{
                this.stkMain.getChildren().clear();
                SupplierLedgerDetail supplierLedgerDetail = new SupplierLedgerDetail(this.model);
                this.stkMain.getChildren().add(supplierLedgerDetail.getView());
                supplierLedgerDetail.btnAdd.fire();
            }));
            setShortcutKey(this.btnAccountsReceivable, KeyCode.Y,()->confirmDiscardChanges(null,()->{
                this.stkMain.getChildren().clear();
                CustomerLedgerDetail customerLedgerDetail = new CustomerLedgerDetail(this.model);
                this.stkMain.getChildren().add(customerLedgerDetail.getView());
                customerLedgerDetail.btnAdd.fire();
            }));
            setShortcutKey(this.btnAuditDetail, KeyCode.A,()->confirmDiscardChanges(null,()->{
                this.stkMain.getChildren().clear();
                AuditDetail auditDetail = new AuditDetail(this.model);
                this.stkMain.getChildren().add(auditDetail.getView());
                auditDetail.btnAdd.fire();
            }));
        }
        
        // Alt+G is registered even while viewing a financial year. It opens the barcode screen
        // without pressing any add button.
        setShortcutKey(this.btnGenerateBarcode, KeyCode.G,()->confirmDiscardChanges(null,()->{
            this.stkMain.getChildren().clear();
            GenerateBarcode generateBarcode = new GenerateBarcode(this.model);
            this.stkMain.getChildren().add(generateBarcode.getView());
        }));
        // </editor-fold>
    }

    /**
     * Registers Alt+key as a scene accelerator that fires btn. The put happens only when btn's
     * scene changes to a non-null scene, so btn must not already be in a scene when this is
     * called; initUI calls it before the nav is attached. Accelerators are keyed by combination,
     * so a second registration of the same keys in that scene replaces the first.
     */
    private void setShortcutKey(Button btn, KeyCode key) {
        btn.sceneProperty().addListener((observable, oldValue, newScene) -> {
            if (newScene != null) {
                newScene.getAccelerators().put(new KeyCodeCombination(key, KeyCombination.ALT_DOWN), btn::fire);
            }
        });
    }

    /**
     * Same registration, but the accelerator runs action directly rather than btn.fire. btn only
     * serves to find the scene, and its disabled or visible state does not stop the action.
     */
    private void setShortcutKey(Button btn, KeyCode key, Runnable action) {
        btn.sceneProperty().addListener((observable, oldValue, newScene) -> {
            if (newScene != null) {
                newScene.getAccelerators().put(new KeyCodeCombination(key, KeyCombination.ALT_DOWN), action);
            }
        });
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Nav Open/Close Method">
    /**
     * an event handler method to do work for navbar menu transiction.
     */
    void btnNavOnAction() {
        //if run on desktop
        if (Setting.DESKTOP_RUN()) {
            // On desktop navStatus cycles through three states. "max" (wide) goes to "min" (narrow
            // style class, still shown). "min" goes to "none" (slid out by navClose). Any other
            // value opens the nav and widens it back to "max". Starting from "max", three presses
            // therefore return to "max".
            switch (this.navStatus) {
                case "max":
                    altStyleClass(view, "min", "max");
                    this.navStatus = "min";
                    break;
                case "min":
                    navClose();
                    this.navStatus = "none";
                    break;
                default:
                    navOpen();
                    altStyleClass(view, "max", "min");
                    this.navStatus = "max";
                    break;
            }
        } else { // else if run on android
            // On Android every press opens the nav fully, whatever navStatus was. Closing happens
            // through the overlay click or navCloseAndroid.
            navOpen();
            navOpenOnAndroid();
            altStyleClass(view, "max", "min");
            this.navStatus = "max";
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Method For Open Nav On Android">
    void navOpenOnAndroid() {
        // Removing before adding avoids adding a node twice to the same parent, which JavaFX
        // rejects. Re-adding puts pane and then view last among stkRoot's children, so both are
        // drawn above the rest, with the nav above the overlay.
        this.stkRoot.getChildren().removeAll(this.pane, this.view);
        this.stkRoot.getChildren().addAll(this.pane, this.view);

        // Double.NEGATIVE_INFINITY is the value of Region.USE_PREF_SIZE, so the nav is held at its
        // preferred width instead of stretching across the stack pane. CENTER_LEFT then keeps it
        // at the left edge.
        this.view.setMaxWidth(Double.NEGATIVE_INFINITY);
        this.stkRoot.setAlignment(Pos.CENTER_LEFT);

        this.pane.setVisible(true);
        // setOnMouseClicked replaces any earlier handler, so repeated opens still leave one click
        // handler on the overlay.
        this.pane.setOnMouseClicked((event) -> navClose());

        // Two margin setters, one with a 49 px top inset and one with 63 px, are passed to
        // PlatformSpecific.runOnOrientationChanged. Each setter changes only the nav's top margin
        // within stkRoot.
        PlatformSpecific.runOnOrientationChanged(
                () -> StackPane.setMargin(
                        this.view,
                        new Insets(49.0, 0.0, 0.0, 0.0)
                ),
                () -> StackPane.setMargin(
                        this.view,
                        new Insets(63.0, 0.0, 0.0, 0.0)
                )
        );
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Methods For Open Close Nab Bar Menu">
    /**
     * this method initialize a throw some variables for open navbar menu.
     */
    private void navOpen() {
        if (Setting.DESKTOP_RUN()) {
            // On desktop the slide lasts as many milliseconds as the nav is wide, since Duration
            // takes milliseconds: a 240 px nav slides back to 0 in 240 ms. The main column's
            // margin is reset at once, not when the slide ends.
            double navWidth = this.view.getWidth();
            Duration navDuration = new Duration(navWidth);
            TranslateTransition transTransition = new TranslateTransition(navDuration, this.view);
            transTransition.setToX(0);
            transTransition.play();

            BorderPane.setMargin(this.vbxMain, Insets.EMPTY);
            this.view.setVisible(true);
        } else {
            this.view.setVisible(true);
            // Android first puts the nav one full width to the left and then slides it to 0 over
            // 350 ms. So each open animates in from off screen, wherever the nav was before.
            this.view.setTranslateX(-this.view.getWidth());

            TranslateTransition openNav = new TranslateTransition(new Duration(350.0), this.view);
            openNav.setToX(0.0);
            openNav.play();

            BorderPane.setMargin(this.vbxMain, Insets.EMPTY);
        }
    }

    /**
     * this method initialize a throw some variables for colse navbar menu.
     */
    private void navClose() {
        if (Setting.DESKTOP_RUN()) {
            // The width is read once, before the slide, and the same value sets both the end point
            // and the duration. A 240 px nav moves to -240 over 240 ms. Only when that finishes is
            // vbxMain given a -240 left margin and the nav hidden.
            double navWidth = this.view.getWidth();
            Duration navDuration = new Duration(navWidth);
            TranslateTransition transTransition = new TranslateTransition(navDuration, this.view);
            transTransition.setToX(-navWidth);
            transTransition.play();

            // Changing the margin and visibility in onFinished keeps the nav on screen for the
            // whole slide. Done earlier, the nav would vanish before it moved.
            transTransition.setOnFinished(event -> {
                BorderPane.setMargin(this.vbxMain, new Insets(0.0, 0, 0, -navWidth));
                this.view.setVisible(false);
            });
        } else {
            // The slide starts only when translateX is above -0.1, in practice at the open
            // position 0. For a 240 px nav, a nav at 0 slides to -240, while one already at -240,
            // or part way at -120, is not animated again.
            if (this.view.getTranslateX() > -0.1) {
                TranslateTransition closeNav = new TranslateTransition(new Duration(350.0), this.view);
                closeNav.setToX(-this.view.getWidth());
                closeNav.play();
            }

            // The listener is added on the first close only; it hides the dim pane and reverses
            // the hamburger icon once translateX reaches exactly minus the nav width.
            if (!navPositionListenerAdded) {
                navPositionListenerAdded = true;
                this.view.translateXProperty().addListener((observable, oldValue, newValue) -> {
                    if (this.view.getTranslateX() == -this.view.getWidth()) {
                        this.pane.setVisible(false);
                        // A rate of -1 makes the hamburger transition play backwards when the nav
                        // reaches its fully closed position.
                        this.hamburgerTrans.setRate(-1);
                        this.hamburgerTrans.play();
                    } else {
                        this.pane.setVisible(true);
                    }
                });
            }
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Calling Method In main Controller">
    void navCloseAndroid() {
        // Acts only when running on Android and the overlay is visible. On desktop every screen
        // button leaves the nav as it is. The main scroll pane goes back to its top-left corner,
        // the nav slides away and navStatus becomes "none", so btnNavOnAction opens it again on
        // the next press.
        if (this.pane.isVisible() && Setting.ANDROID_RUN()) {
            this.scrollMain.setHvalue(0);
            this.scrollMain.setVvalue(0);
            navClose();
            this.navStatus = "none";
        }
    }
    // </editor-fold>

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Alternate Class Method">
    /**
     * Toggle Node using setClass Method
     *
     * @param node
     * @param add
     * @param sub
     */
    private void altStyleClass(Node node, String add, String sub) {
        // Adds add and removes sub only when add is missing; if add is already present nothing
        // changes. For example, classes [max] with add "min" and sub "max" give [min], and a
        // second identical call does nothing. If both classes were present, sub would stay.
        if (!node.getStyleClass().contains(add)) {
            node.getStyleClass().add(add);
            node.getStyleClass().remove(sub);
        }
    }

    /**
     * Builds the black tooltip used for the Alt shortcut hints. The text is shown exactly as
     * given.
     */
    private Tooltip getTooltip(String text) {
        Tooltip tooltip = new Tooltip();
        tooltip.setStyle("-fx-background-color: black");
        tooltip.setText(text);
        return tooltip;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Restore BackUp Method Fires">
    private void btnRestoreOnAction() {
        // Closes the Android nav first. Then, on non-web runs, it looks up FileChooserService
        // through Services, hands it the model and asks it to choose a file. When no such service
        // is available, nothing else happens.
        navCloseAndroid();
        if (!Setting.WEB_RUN) {
            Services.get(FileChooserService.class).ifPresent(t -> {
                t.setModel(this.model);
                t.chooseFile();
            });
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Restore BackUp Method">
    public static void restoreBackup(Model model, File path) {
        // Does nothing, and shows no alert, when path is null or does not exist. Otherwise the
        // connection pool is closed first, so the database files are no longer held open. Then the
        // tar backup is extracted over the database folder.
        if (path != null && path.exists()) {

            new DbConnection(model).closeHikariPool();
            Alerts alerts = new Alerts(model);
            Trans hTrans = new Trans(model);
            PlatformSpecific platformSpecific = new PlatformSpecific();
            if (Setting.DESKTOP_RUN()) {
                // On desktop every process named "Database Runner.exe" and every "javaw.exe"
                // process is force-ended before extraction. taskKill waits for each command to
                // finish.
                taskKill("Database Runner.exe");
                taskKill("javaw.exe");
                // The arguments tell HSQLDB's tar tool to extract the backup over the existing
                // database folder, the Database Runner's (esales.db.folder, as in DBInfo).
                String args[] = {"--extract", "--overwrite", path.getAbsolutePath(), System.getProperty("esales.db.folder", "C:\\eSales Analyst Database")};
                try {
                    // DbBackupMain.main runs the extraction on this thread. On IOException or
                    // TarMalformatException the error is logged and the method returns before the
                    // success alert, with the pool already closed.
                    DbBackupMain.main(args);
                } catch (IOException | TarMalformatException ex) {
                    Logger.getLogger(Navbar.class.getName()).log(Level.SEVERE, null, ex);
                    return;
                }
            } else {
                // Other platforms extract into the folder PlatformSpecific.getFile resolves for
                // "eSales Analyst/eSales Analyst Database", and no processes are ended first.
                String args[] = {"--extract", "--overwrite", path.getAbsolutePath(), platformSpecific.getFile("eSales Analyst/eSales Analyst Database").getAbsolutePath()};
                try {
                    DbBackupMain.main(args);
                } catch (IOException | TarMalformatException ex) {
                    Logger.getLogger(Navbar.class.getName()).log(Level.SEVERE, null, ex);
                    return;
                }
            }
            // The alert is posted to the FX thread, so this method can be called from another
            // thread; it is not reached when extraction logged an error.
            Platform.runLater(() -> {
                alerts.showSaveAlert(hTrans.trans("a_title_info"), hTrans.trans("backup_restore_msg"));
            });

        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="TaskKill Static Method">
    public static void taskKill(String strProcessName) {
        try {
            // Builds the Windows taskkill command. /F forces termination and /IM picks processes
            // by image name, so every process with that name is ended, not just one.
            String strCmdLine = String.format("TaskKill /F /IM \"" + strProcessName + "\"");/*xyz.exe is name of process*/
            // The command is awaited, so the process has ended before extraction starts.
            Runtime.getRuntime().exec(strCmdLine).waitFor();
        } catch (IOException ex) {
            Logger.getLogger(Navbar.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InterruptedException ex) {
            // Sets the interrupt flag again so callers further up can still see the interruption,
            // then logs it. An IOException, such as when the command cannot be started, is only
            // logged.
            Thread.currentThread().interrupt();
            Logger.getLogger(Navbar.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    // </editor-fold>

}
