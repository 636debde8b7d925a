/*
 * Builds the application's side navigation drawer: a scroll pane of collapsible titled sections,
 * each holding buttons that swap a freshly built module screen into the main content stack. The
 * constructor runs initUI once, and that creates every section, wires accordion-style expansion,
 * button actions and, on desktop, Alt-key accelerators, then fires the normal-dashboard button to
 * show a home screen. btnNavOnAction drives opening and closing. On desktop it cycles through a
 * wide drawer, a compact one and one slid out of view; on other platforms it slides the drawer
 * over a dim overlay pane that closes it when clicked. The static restoreBackup and taskKill
 * methods extract a backup archive over the local database folder and use none of the instance
 * fields.
 */
package com.briverio.esalesanalyst.module.mdi;

import com.gluonhq.charm.down.Services;
import com.gluonhq.charm.down.plugins.FileChooserService;
import com.jfoenix.transitions.hamburger.HamburgerSlideCloseTransition;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.helper.Css;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.module.backup.BackupDetail;
import com.briverio.esalesanalyst.module.bank.BankDetail;
import com.briverio.esalesanalyst.module.bank.ledger.BankLedgerDetail;
import com.briverio.esalesanalyst.module.cash.CashRegisterDetail;
import com.briverio.esalesanalyst.module.category.CategoryDetail;
import com.briverio.esalesanalyst.module.customer.CustomerDetail;
import com.briverio.esalesanalyst.module.customer.ledger.CustomerLedgerDetail;
import com.briverio.esalesanalyst.module.customer.outstanding.CustomerOutstandingDetail;
import com.briverio.esalesanalyst.module.dashboard.graphical.DashboardGraphical;
import com.briverio.esalesanalyst.module.dashboard.normal.DashboardNormal;
import com.briverio.esalesanalyst.module.delete.DeleteHistoryDetail;
import com.briverio.esalesanalyst.module.expense.ExpenseDetail;
import com.briverio.esalesanalyst.module.expense.category.ExpenseCategoryDetail;
import com.briverio.esalesanalyst.module.generate_barcode.GenerateBarcode;
import com.briverio.esalesanalyst.module.invoice.InvoiceDetail;
import com.briverio.esalesanalyst.module.invoice.memorized.MemorizedInvoiceDetail;
import com.briverio.esalesanalyst.module.invoice_return.InvoiceReturnDetail;
import com.briverio.esalesanalyst.module.item_wise_return.ItemWiseReturnDetail;
import com.briverio.esalesanalyst.module.onlinestore.insert.StoreInsert;
import com.briverio.esalesanalyst.module.order.OrderDetail;
import com.briverio.esalesanalyst.module.pricelist.PriceListDetail;
import com.briverio.esalesanalyst.module.product.ProductDetail;
import com.briverio.esalesanalyst.module.product.assign.ProductAssignDetail;
import com.briverio.esalesanalyst.module.profitloss.CategoryWiseProfitLossDetail;
import com.briverio.esalesanalyst.module.profitloss.CompanyWiseProfitLossDetail;
import com.briverio.esalesanalyst.module.profitloss.CustomerWiseProfitLossDetail;
import com.briverio.esalesanalyst.module.profitloss.ProductWiseProfitLossDetail;
import com.briverio.esalesanalyst.module.profitloss.ProductWiseSaleDetail;
import com.briverio.esalesanalyst.module.profitloss.ProfitLossDetail;
import com.briverio.esalesanalyst.module.profitloss.SubCategoryWiseProfitLossDetail;
import com.briverio.esalesanalyst.module.profitloss.TaxCertificateDetail;
import com.briverio.esalesanalyst.module.purchase.PurchaseDetail;
import com.briverio.esalesanalyst.module.purchase.item_wise_return.PurchaseItemReturnDetail;
import com.briverio.esalesanalyst.module.purchase_return.PurchaseRetrunDetail;
import com.briverio.esalesanalyst.module.reports.TrialBalanceReport;
import com.briverio.esalesanalyst.module.revenue.RevenueDetail;
import com.briverio.esalesanalyst.module.revenue.category.RevenueCategoryDetail;
import com.briverio.esalesanalyst.module.saleman.SalesManDetail;
import com.briverio.esalesanalyst.module.shortcut.KeyboardShortcuts;
import com.briverio.esalesanalyst.module.staff.StaffDetail;
import com.briverio.esalesanalyst.module.stock.StockDetail;
import com.briverio.esalesanalyst.module.supplier.SupplierDetail;
import com.briverio.esalesanalyst.module.supplier.ledger.SupplierLedgerDetail;
import com.briverio.esalesanalyst.module.supplier.outstanding.SupplierOutstandingDetail;
import com.briverio.esalesanalyst.module.task.TaskDetail;
import com.briverio.esalesanalyst.module.units.UnitsDetails;
import com.briverio.esalesanalyst.setting.Setting;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.animation.TranslateTransition;
import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.NodeOrientation;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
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

public class Navbar {

    //  EXTERNAL FREQUENTLY USED NODES AND VARIABLES
    private final StackPane stkRoot;
    /**
     * Host for the active module screen. Each screen-opening handler clears it before adding the
     * new view, so it holds one child right after such a handler runs.
     */
    private final StackPane stkMain;

    /**
     * Main content column. A desktop close sets its left margin to minus the drawer width, and a
     * later open resets it to zero, so the content slides into the space the drawer leaves.
     */
    private final VBox vbxMain;
    /**
     * Dim overlay that initUI styles black at 30 percent opacity. On non-desktop platforms it is
     * stacked under the drawer; clicking it closes the drawer, and its visibility follows whether
     * the drawer has reached its off-screen position.
     */
    private final Pane pane;
    /**
     * The drawer itself, returned by getView. The constructor assigns it inside its call to
     * initUI, so the field is already set while initUI runs.
     */
    private final ScrollPane view;

    //  Navbar components

    //  DASHBOARD 
    private TitledPane titlePanDashboard;
    /**
     * Fired once by initUI to load the home screen; on desktop Alt+D also fires it.
     */
    public Button btnNormalDashboard;
    public Button btnGraphical;

    //  INVOICES REGION 
    private TitledPane titlePanInvoices;
    public Button btnInvoicesDetails;
    public Button btnInvoiceReturnDetails;
    public Button btnItemWiseReturnDetail;
    public Button btnMemorizeInvoiceDetails;

    //  BOOKINGS REGION
    private TitledPane titlePanBooking;
    /**
     * On desktop Alt+O opens the order screen and fires its btnAdd; this button has no plain-fire
     * shortcut.
     */
    public Button btnBookingDetails;

    //  PURCHASES REGION
    private TitledPane titlePanPurchase;
    /**
     * Anchors two accelerators: Alt+H fires it like a click, and Alt+U opens the purchase screen
     * and fires its btnAdd.
     */
    public Button btnPurchaseDetails;
    public Button btnPurchaseReturnDetails;
    public Button btnPurchaseItemWiseReturnDetail;

    //  PRODUCTS REGION
    private TitledPane titlePaneProduct;
    public Button btnProductDetail;
    public Button btnPriceList;
    public Button btnUnitsDetail;
    public Button btnCategoriesDetails;
    public Button btnAssignProductToSupplier;

    //  STOCK REGION
    private TitledPane titlePaneStock;
    public Button btnStockDetail;

    //  CUSTOMERS REGION
    private TitledPane titlePaneCustomers;
    public Button btnCustomerDetail;
    /**
     * Opens the customer ledger screen; Alt+Y opens it and fires its btnAdd.
     */
    public Button btnAccountsReceivable;
    public Button btnCustomerOutStandings;

    //  SUPPLIERS REGION
    private TitledPane titlePaneSuppliers;
    public Button btnSupplierDetail;
    /**
     * Opens the supplier ledger screen; Alt+Q opens it and fires its btnAdd.
     */
    public Button btnAccountsPayable;
    public Button btnSupplierOutStandings;

    //  CASH REGISTER REGION
    private TitledPane titlePaneCashregister;
    public Button btnCashIn_OutDetail;

    //  BANKS REGION
    private TitledPane titlePaneBank;
    public Button btnBankDetail;
    public Button btnBankListDetails;

    //  EXPENSES REGION
    private TitledPane titlePaneExpenses;
    /**
     * Alt+X fires it, and Alt+E opens the expense screen and fires its btnAdd.
     */
    public Button btnExpensesDetails;
    public Button btnExpenseCateroyDetails;

    //  REVENUE REGION
    private TitledPane titlePaneRevenue;
    public Button btnRevenueDetails;
    public Button btnRevenueCateroyDetails;

    //  TASKS REGION
    private TitledPane titlePaneTask;
    public Button btnTaskDetails;

    //  STAFF REGION
    private TitledPane titlePaneStaff;
    public Button btnStaffDetails;

    //  SALES MAN REGION
    private TitledPane titlePaneSalesManRecord;
    public Button btnSalesMan;

    //  REPORTS REGION
    private TitledPane titlePaneReports;
    public Button btnProfitLossReport;
    public Button btnProductWiseProfitLossReport;
    public Button btnCompaniesWiseProfitLossReport;
    public Button btnCategoryWiseProfitLossReport;
    public Button btnSubCategoryWiseProfitLossReport;
    public Button btnCustomerWiseProfitLossReport;
    public Button btnTaxCertificateReport;
    public Button btnProductWiseSaleReport;
    /**
     * Unlike the other report buttons, its handler leaves the current screen in place and only
     * calls generateReport on a new report object.
     */
    public Button btnTrialBalanceReport;


    //  UTILITIES REGION
    private TitledPane titlePaneUtilities;
    public Button btnDeleteHistroy;
    public Button btnSystemShortcuts;
    /**
     * Alt+G opens the barcode screen without firing any add action.
     */
    public Button btnGenerateBarcode;

    //  SETTINGS REGION
    private TitledPane titlePaneSettings;
    /**
     * Hidden and unmanaged on web and Android runs, so it takes no space in the Settings section
     * there.
     */
    public Button btnGeneralSettings;
    /**
     * Hidden and unmanaged on Android runs only.
     */
    public Button btnMyOnlineStore;
    public Button btnBackUp;
    /**
     * initUI disables it when the model reports a user id, and hides it on web runs; its handler
     * goes through btnRestoreOnAction.
     */
    public Button btnRestore;

    /**
     * Hamburger icon animation passed in by the caller. This class only plays it backwards, at
     * rate -1, once a non-desktop close has moved the drawer fully off screen.
     */
    private HamburgerSlideCloseTransition hamburgerTrans;
    /**
     * Outer scroll pane whose horizontal and vertical positions navCloseAndroid resets to 0 before
     * it closes the drawer.
     */
    private ScrollPane scrollMain;
    /**
     * Desktop drawer state read by btnNavOnAction. "max" is the full drawer and "min" the compact
     * style class; any other value, which the code sets to "none", means slid away. It starts at
     * "max" to match the style class initUI adds.
     */
    String navStatus = "max";
    /**
     * Guards the one-time registration of the translateX listener in navClose, so repeated closes
     * do not stack duplicate listeners.
     */
    private boolean navPositionListenerAdded = false;
    private Model model;
    /**
     * Translator built from the model. Every button and section label is looked up through trans
     * with a key.
     */
    private Trans hTrans;

    /**
     * Keeps the shared containers and builds the whole drawer at once, so when the constructor
     * returns, all public buttons exist and the dashboard screen is already in stkMain.
     */
    public Navbar(Model model, StackPane stkRoot, StackPane stkMain, VBox vbxMain, HamburgerSlideCloseTransition hamburgerTrans, ScrollPane scrollMain) {
        this.model = model;
        hTrans = new Trans(model);
        this.stkRoot = stkRoot;
        this.stkMain = stkMain;
        this.vbxMain = vbxMain;
        this.hamburgerTrans = hamburgerTrans;
        this.scrollMain = scrollMain;
        // The overlay must exist before initUI runs, because initUI styles it first.
        pane = new Pane();
        // The field is assigned within the argument expression, so initUI can already read view
        // when it reaches its Android branch.
        initUI(view = new ScrollPane());
    }

    private void initUI(ScrollPane navbar) {
        pane.setStyle("-fx-background-color: black; -fx-opacity: 0.30");

        // Sheets go in this order: shared navigation styles, the scroll pane sheet from Css, then
        // one language-specific sheet. Where selectors tie, the later sheet's rules apply.
        navbar.getStylesheets().add("res/css/NavStyle.css");
        navbar.getStylesheets().add(Css.getScrollPan());
        // Urdu is the only language with its own sheet and style class. Any other language name,
        // null included, takes the English branch, because the literal is the receiver of equals.
        if ("Urdu".equals(model.getLanguageName())) {
            navbar.getStylesheets().add("res/css/NavUrduStyle.css");
            altStyleClass(navbar, "urdu", "eng");
        } else {
            navbar.getStylesheets().add("res/css/NavEngStyle.css");
            altStyleClass(navbar, "eng", "urdu");
        }
        // The drawer starts with the "max" class, matching the initial navStatus.
        altStyleClass(navbar, "max", "min");
        // Leaves 2 pixels between the titled sections.
        VBox vbxNavContent = new VBox(2);
        vbxNavContent.getStyleClass().add("nav-content");

        //====== Start Creationg dashbord navbars ==========//
        btnNormalDashboard = new Button(hTrans.trans("normal"));
        // Tooltips only advertise shortcuts. The accelerators themselves are registered in
        // shortcutsAssign, and only for desktop runs that are not web runs.
        btnNormalDashboard.setTooltip(getTooltip("Alt + D"));
        btnGraphical = new Button(hTrans.trans("graphical"));
        // getNavMenu turns a translated title, its buttons in display order and an icon file name
        // into one titled section.
        titlePanDashboard = getNavMenu(hTrans.trans("dashboard"), new Button[]{
                btnNormalDashboard,
                btnGraphical
        }, "Dashboard.jpg");

        //====== Start Creationg invoices navbars ==========//
        btnInvoicesDetails = new Button(hTrans.trans("invoices_details"));
        btnInvoiceReturnDetails = new Button(hTrans.trans("invoices_return_details"));
        btnInvoiceReturnDetails.setTooltip(getTooltip("Alt + R"));
        btnItemWiseReturnDetail = new Button(hTrans.trans("sale_item_return"));
        btnMemorizeInvoiceDetails = new Button(hTrans.trans("memorize_invoice_detail"));
        btnMemorizeInvoiceDetails.setTooltip(getTooltip("Alt + M"));
        btnInvoicesDetails.setTooltip(getTooltip("Alt + I"));
        titlePanInvoices = getNavMenu(hTrans.trans("invoices"), new Button[]{
                btnInvoicesDetails,
                btnInvoiceReturnDetails,
                btnItemWiseReturnDetail,
                btnMemorizeInvoiceDetails
        }, "invoices.jpg");


        //====== Start Creationg orders navbars ==========//
        btnBookingDetails = new Button(hTrans.trans("order_details"));
        // Orders and purchases reuse the invoices icon.
        titlePanBooking = getNavMenu(hTrans.trans("order"), new Button[]{
                btnBookingDetails
        }, "invoices.jpg");

        //====== Start Creationg purchases navbars ==========//
        btnPurchaseDetails = new Button(hTrans.trans("purchase_details"));
        btnPurchaseDetails.setTooltip(getTooltip("Alt + H"));
        btnPurchaseReturnDetails = new Button(hTrans.trans("purchase_return_details"));
        btnPurchaseItemWiseReturnDetail = new Button(hTrans.trans("purchase_item_return"));
        titlePanPurchase = getNavMenu(hTrans.trans("purchase"), new Button[]{
                btnPurchaseDetails,
                btnPurchaseReturnDetails,
                btnPurchaseItemWiseReturnDetail
        }, "invoices.jpg");

        //====== Start Creationg Products navbars ==========//
        btnProductDetail = new Button(hTrans.trans("product_detail"));
        btnProductDetail.setTooltip(getTooltip("Alt + P"));
        btnPriceList = new Button(hTrans.trans("price_list"));
        btnUnitsDetail = new Button(hTrans.trans("uom_details"));
        btnCategoriesDetails = new Button(hTrans.trans("categories_details"));
        btnAssignProductToSupplier = new Button(hTrans.trans("assign_products_to_supplier"));
        titlePaneProduct = getNavMenu(hTrans.trans("products"), new Button[]{
                btnProductDetail,
                btnPriceList,
                btnUnitsDetail,
                btnCategoriesDetails,
                btnAssignProductToSupplier
        }, "products.jpg");

        //====== Start Creationg Stocks navbars ==========//
        btnStockDetail = new Button(hTrans.trans("stock_details"));
        btnStockDetail.setTooltip(getTooltip("Alt + S"));
        titlePaneStock = getNavMenu(hTrans.trans("stock"), new Button[]{
                btnStockDetail
        }, "stock.jpg");

        //====== Start Creationg Customers navbars ==========//
        btnCustomerDetail = new Button(hTrans.trans("customers_detail"));
        btnAccountsReceivable = new Button(hTrans.trans("accounts_receivable"));
        // Customer and supplier outstandings use the same translation key, so only their section
        // tells the two buttons apart.
        btnCustomerOutStandings = new Button(hTrans.trans("outstandings"));

        titlePaneCustomers = getNavMenu(hTrans.trans("customers"), new Button[]{
                btnCustomerDetail,
                btnAccountsReceivable,
                btnCustomerOutStandings
        }, "Customer.jpg");

        //====== Start Creationg Suppliers navbars ==========//
        btnSupplierDetail = new Button(hTrans.trans("supplier_detail"));
        btnAccountsPayable = new Button(hTrans.trans("accounts_payable"));
        btnSupplierOutStandings = new Button(hTrans.trans("outstandings"));
        titlePaneSuppliers = getNavMenu(hTrans.trans("suppliers"), new Button[]{
                btnSupplierDetail,
                btnAccountsPayable,
                btnSupplierOutStandings
        }, "suppliers.jpg");

        //====== Start Creationg Cash Register navbars ==========//
        btnCashIn_OutDetail = new Button(hTrans.trans("cash_in_out_details"));
        btnCashIn_OutDetail.setTooltip(getTooltip("Alt + C"));
        titlePaneCashregister = getNavMenu(hTrans.trans("cash_register"), new Button[]{
                btnCashIn_OutDetail
        }, "cashbook.jpg");

        //====== Start Creationg Banks navbars ==========//
        btnBankDetail = new Button(hTrans.trans("bank_details"));
        btnBankListDetails = new Button(hTrans.trans("bank_statement"));
        titlePaneBank = getNavMenu(hTrans.trans("banks"), new Button[]{
                btnBankDetail,
                btnBankListDetails
        }, "Bank.jpg");


        //====== Start Creationg Expenses navbars ==========//
        btnExpensesDetails = new Button(hTrans.trans("expenses_details"));
        btnExpensesDetails.setTooltip(getTooltip("Alt + X"));
        btnExpenseCateroyDetails = new Button(hTrans.trans("expense_category_detail"));
        titlePaneExpenses = getNavMenu(hTrans.trans("expenses"), new Button[]{
                btnExpensesDetails,
                btnExpenseCateroyDetails
        }, "Expenses.jpg");

        //====== Start Creationg Revenue navbars ==========//
        btnRevenueDetails = new Button(hTrans.trans("revenue_details"));
        btnRevenueCateroyDetails = new Button(hTrans.trans("revenue_category_detail"));
        titlePaneRevenue = getNavMenu(hTrans.trans("other_revenue"), new Button[]{
                btnRevenueDetails,
                btnRevenueCateroyDetails
        }, "Expenses.jpg");

        //====== Start Creationg Tasks navbars ==========//
        btnTaskDetails = new Button(hTrans.trans("task_details"));
        titlePaneTask = getNavMenu(hTrans.trans("tasks"), new Button[]{
                btnTaskDetails
        }, "Task.jpg");

        //====== Start Creationg Staff navbars ==========//
        btnStaffDetails = new Button(hTrans.trans("staff_details"));
        titlePaneStaff = getNavMenu(hTrans.trans("staff"), new Button[]{
                btnStaffDetails
        }, "staff.png");

        //====== Start Creationg Sales Man navbars ==========//
        btnSalesMan = new Button(hTrans.trans("salesmen_record"));
        titlePaneSalesManRecord = getNavMenu(hTrans.trans("sales_man"), new Button[]{
                btnSalesMan
        }, "saleman.jpg");

        // All nine report buttons go into the Reports section. Eight of them swap the main screen,
        // and trial balance only generates a report.
        btnProfitLossReport = new Button(hTrans.trans("business_wise_profit_loss"));
        btnProductWiseProfitLossReport = new Button(hTrans.trans("product_wise_profitloss"));
        btnCompaniesWiseProfitLossReport = new Button(hTrans.trans("company_wise_profitloss"));
        btnCategoryWiseProfitLossReport = new Button(hTrans.trans("category_wise_profitloss"));
        btnSubCategoryWiseProfitLossReport = new Button(hTrans.trans("sub_category_wise_profitloss"));
        btnCustomerWiseProfitLossReport = new Button(hTrans.trans("customer_wise_profitloss"));
        btnTaxCertificateReport = new Button(hTrans.trans("tax_certificate"));
        btnProductWiseSaleReport = new Button(hTrans.trans("product_wise_sales_report"));
        btnTrialBalanceReport = new Button(hTrans.trans("trial_balance_report"));

        // Reports and utilities share the same icon file.
        titlePaneReports = getNavMenu(hTrans.trans("reports"), new Button[]{
                btnProfitLossReport,
                btnProductWiseProfitLossReport,
                btnCompaniesWiseProfitLossReport,
                btnCategoryWiseProfitLossReport,
                btnSubCategoryWiseProfitLossReport,
                btnCustomerWiseProfitLossReport,
                btnTaxCertificateReport,
                btnProductWiseSaleReport,
                btnTrialBalanceReport
        }, "utilities.jpg");

        //====== Start Creationg Utilities navbars ==========//
        btnDeleteHistroy = new Button(hTrans.trans("delete_histroy"));
        btnSystemShortcuts = new Button(hTrans.trans("system_shortcuts"));
        btnGenerateBarcode = new Button(hTrans.trans("generate_barcode"));
        titlePaneUtilities = getNavMenu(hTrans.trans("utilities"), new Button[]{
                btnDeleteHistroy,
                btnSystemShortcuts,
                btnGenerateBarcode
        }, "utilities.jpg");

        //====== Start Creationg  Settings navbars ==========//
        btnGeneralSettings = new Button(hTrans.trans("general_settings"));
        btnMyOnlineStore = new Button(hTrans.trans("my_online_store"));
        btnBackUp = new Button(hTrans.trans("backup"));
        btnBackUp.setTooltip(getTooltip("Alt + B"));
        btnRestore = new Button(hTrans.trans("restore"));
        titlePaneSettings = getNavMenu(hTrans.trans("settings"), new Button[]{
                btnGeneralSettings,
                btnMyOnlineStore,
                btnBackUp,
                btnRestore
        }, "Setting.jpg");

        // This order is the visual order. navMenusToggle, navMenusAction and
        // disable_Button_and_Title_pan each list the same 18 sections themselves, so a new section
        // has to be added to all four places.
        vbxNavContent.getChildren().addAll(
                titlePanDashboard,
                titlePanInvoices,
                titlePanBooking,
                titlePanPurchase,
                titlePaneProduct,
                titlePaneStock,
                titlePaneCustomers,
                titlePaneSuppliers,
                titlePaneCashregister,
                titlePaneBank,
                titlePaneExpenses,
                titlePaneRevenue,
                titlePaneTask,
                titlePaneStaff,
                titlePaneSalesManRecord,
                titlePaneReports,
                titlePaneUtilities,
                titlePaneSettings
        );
        navbar.setContent(vbxNavContent);
        // The tooltips above appear on every platform, but the accelerators they name are only
        // bound here.
        if (Setting.IS_DESKTOP && !Setting.WEB_RUN) {
            shortcutsAssign();
        }
        // Handlers have to be attached before the fire below, because firing a button that has no
        // action handler does nothing.
        nabButtonsAction();
        // navMenusAction begins by collapsing every section, so the drawer opens with all sections
        // closed.
        navMenusAction();

        // The fire runs synchronously, so the dashboard screen is built inside the constructor and
        // its construction cost is paid there.
        btnNormalDashboard.fire(); //Setting Home panNav

        // Restore is disabled for users with a user id
        if (!model.getUserId().equals("")) {
            btnRestore.setDisable(true); //Settings
        }

        // Hide menus that are not available on the current platform
        if (Setting.WEB_RUN) {
            btnRestore.setVisible(false); //Settings
            // Binding managed to visible removes a hidden button from layout, so it leaves no
            // blank slot; with visibility alone its space would still be reserved.
            btnRestore.managedProperty().bind(btnRestore.visibleProperty());
            btnGeneralSettings.setVisible(false);
            btnGeneralSettings.managedProperty().bind(btnGeneralSettings.visibleProperty());
        } else if (Setting.ANDROID_RUN) {
            // On Android the whole drawer starts hidden and unmanaged until btnNavOnAction opens
            // it.
            view.setVisible(false);
            view.managedProperty().bind(view.visibleProperty());
            btnMyOnlineStore.setVisible(false); //Settings
            btnMyOnlineStore.managedProperty().bind(btnMyOnlineStore.visibleProperty());
            btnGeneralSettings.setVisible(false);
            btnGeneralSettings.managedProperty().bind(btnGeneralSettings.visibleProperty());
        }
    }

    public ScrollPane getView() {
        return view;
    }

    public Pane getPane() {
        return pane;
    }

    private TitledPane getNavMenu(String title, Button[] navSubMenues, String icon) {

        TitledPane titlePan = new TitledPane();
        titlePan.setText(title);
        // A path without a scheme is loaded as a classpath resource. If the icon resource cannot
        // be found, the Image constructor throws, and initUI stops at that section.
        Image img = new Image("/res/icon/" + icon);
        ImageView imgIcon = new ImageView();
        imgIcon.setImage(img);
        // The icon fits a 16 by 16 box with its ratio kept; for example, a 32 by 24 image renders
        // at 16 by 12.
        imgIcon.setFitHeight(16);
        imgIcon.setFitWidth(16);
        imgIcon.setPreserveRatio(true);
        titlePan.setGraphic(imgIcon);

        VBox vbx = new VBox();
        vbx.getStyleClass().add("vcont");
        // Buttons are added in array order, which is the order they appear in inside the section.
        for (Button navSubMenu : navSubMenues) {
            vbx.getChildren().addAll(navSubMenu);
        }
        // Header and content always get opposite orientations. Urdu gets a left-to-right header
        // over right-to-left buttons, and other languages get the reverse.
        if ("Urdu".equals(model.getLanguageName())) {
            titlePan.setNodeOrientation(NodeOrientation.LEFT_TO_RIGHT);
            vbx.setNodeOrientation(NodeOrientation.RIGHT_TO_LEFT);
        } else {
            titlePan.setNodeOrientation(NodeOrientation.RIGHT_TO_LEFT);
            vbx.setNodeOrientation(NodeOrientation.LEFT_TO_RIGHT);
        }
        titlePan.setContent(vbx);

        return titlePan;
    }

    /**
     * Wires accordion behaviour: every section starts collapsed, and clicking a header collapses
     * every other section.
     */
    private void navMenusAction() {
        // A null event takes the collapse-all branch.
        navMenusToggle(null);
        titlePanDashboard.setOnMouseClicked(this::navMenusToggle);
        titlePanInvoices.setOnMouseClicked(this::navMenusToggle);
        titlePanBooking.setOnMouseClicked(this::navMenusToggle);
        titlePanPurchase.setOnMouseClicked(this::navMenusToggle);
        titlePaneProduct.setOnMouseClicked(this::navMenusToggle);
        titlePaneStock.setOnMouseClicked(this::navMenusToggle);
        titlePaneExpenses.setOnMouseClicked(this::navMenusToggle);
        titlePaneRevenue.setOnMouseClicked(this::navMenusToggle);
        titlePaneCustomers.setOnMouseClicked(this::navMenusToggle);
        titlePaneSuppliers.setOnMouseClicked(this::navMenusToggle);
        titlePaneSalesManRecord.setOnMouseClicked(this::navMenusToggle);
        titlePaneTask.setOnMouseClicked(this::navMenusToggle);
        titlePaneStaff.setOnMouseClicked(this::navMenusToggle);
        titlePaneCashregister.setOnMouseClicked(this::navMenusToggle);
        titlePaneBank.setOnMouseClicked(this::navMenusToggle);
        titlePaneReports.setOnMouseClicked(this::navMenusToggle);
        titlePaneUtilities.setOnMouseClicked(this::navMenusToggle);
        titlePaneSettings.setOnMouseClicked(this::navMenusToggle);
        // On Android each header also gets a release handler, added alongside its click handler.
        if (Setting.ANDROID_RUN) {
            titlePanDashboard.setOnMouseReleased(this::titleOnMouseReleasedDissable);
            titlePanInvoices.setOnMouseReleased(this::titleOnMouseReleasedDissable);
            titlePanBooking.setOnMouseReleased(this::titleOnMouseReleasedDissable);
            titlePanPurchase.setOnMouseReleased(this::titleOnMouseReleasedDissable);
            titlePaneProduct.setOnMouseReleased(this::titleOnMouseReleasedDissable);
            titlePaneStock.setOnMouseReleased(this::titleOnMouseReleasedDissable);
            titlePaneExpenses.setOnMouseReleased(this::titleOnMouseReleasedDissable);
            titlePaneRevenue.setOnMouseReleased(this::titleOnMouseReleasedDissable);
            titlePaneCustomers.setOnMouseReleased(this::titleOnMouseReleasedDissable);
            titlePaneSuppliers.setOnMouseReleased(this::titleOnMouseReleasedDissable);
            titlePaneSalesManRecord.setOnMouseReleased(this::titleOnMouseReleasedDissable);
            titlePaneTask.setOnMouseReleased(this::titleOnMouseReleasedDissable);
            titlePaneStaff.setOnMouseReleased(this::titleOnMouseReleasedDissable);
            titlePaneCashregister.setOnMouseReleased(this::titleOnMouseReleasedDissable);
            titlePaneBank.setOnMouseReleased(this::titleOnMouseReleasedDissable);
            titlePaneReports.setOnMouseReleased(this::titleOnMouseReleasedDissable);
            titlePaneUtilities.setOnMouseReleased(this::titleOnMouseReleasedDissable);
            titlePaneSettings.setOnMouseReleased(this::titleOnMouseReleasedDissable);
        }
    }

    /**
     * Builds the section list on each call. With a click event, every section except the clicked
     * one is collapsed, and the clicked one's own expansion is left to the TitledPane.
     */
    private void navMenusToggle(MouseEvent event) {

        TitledPane[] titlePanes = {
                titlePanDashboard,
                titlePanInvoices,
                titlePanBooking,
                titlePanPurchase,
                titlePaneProduct,
                titlePaneStock,
                titlePaneCustomers,
                titlePaneSuppliers,
                titlePaneCashregister,
                titlePaneBank,
                titlePaneExpenses,
                titlePaneRevenue,
                titlePaneTask,
                titlePaneStaff,
                titlePaneSalesManRecord,
                titlePaneReports,
                titlePaneUtilities,
                titlePaneSettings};

        if (event != null) {
            // The cast depends on this handler being registered only on TitledPane nodes. The loop
            // below compares sections by identity.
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
     * Flips the pressed section's expanded flag only when the pointer moved between press and
     * release, as in a touch drag. A release where the pointer stayed still changes nothing here.
     */
    private void titleOnMouseReleasedDissable(MouseEvent event) {
        if (event != null) {
            TitledPane titlePan = (TitledPane) event.getSource();
            if (!event.isStillSincePress()) {
                titlePan.setExpanded(!titlePan.expandedProperty().get());
            }
        }
    }

    /**
     * Every screen-opening handler follows one pattern: clear stkMain, build a new module object
     * with the shared model, add its view, then call navCloseAndroid. A new object is built on
     * each click, so reopening a screen starts it from its initial state.
     */
    private void nabButtonsAction() {
        btnNormalDashboard.setOnAction((ActionEvent event1) -> {
            stkMain.getChildren().clear();
            DashboardNormal normalDashboard = new DashboardNormal(model);
            stkMain.getChildren().add(normalDashboard.getView());
            // navCloseAndroid does nothing unless the run is on Android with the overlay showing,
            // so on desktop the drawer stays open after navigation.
            navCloseAndroid();
        });

        btnGraphical.setOnAction((ActionEvent event1) -> {
            stkMain.getChildren().clear();
            DashboardGraphical graphical = new DashboardGraphical(model);
            stkMain.getChildren().add(graphical.getView());
            navCloseAndroid();
        });

        //====== Start Invoices Details ==========//
        btnInvoicesDetails.setOnAction((ActionEvent event) -> {
            stkMain.getChildren().clear();
            InvoiceDetail invoice = new InvoiceDetail(model);
            stkMain.getChildren().add(invoice.getView());
            navCloseAndroid();
        });
        btnInvoiceReturnDetails.setOnAction((ActionEvent event) -> {
            stkMain.getChildren().clear();
            InvoiceReturnDetail invoice = new InvoiceReturnDetail(model);
            stkMain.getChildren().add(invoice.getView());
            navCloseAndroid();
        });
        btnItemWiseReturnDetail.setOnAction(event -> {
            stkMain.getChildren().clear();
            ItemWiseReturnDetail invoice = new ItemWiseReturnDetail(model);
            stkMain.getChildren().add(invoice.getView());
            navCloseAndroid();
        });
        btnMemorizeInvoiceDetails.setOnAction((ActionEvent event) -> {
            stkMain.getChildren().clear();
            MemorizedInvoiceDetail invoice = new MemorizedInvoiceDetail(model);
            stkMain.getChildren().add(invoice.getView());
            navCloseAndroid();
        });
        //====== End Invoices Details ==========//

        //====== Start Orders Details ==========//
        btnBookingDetails.setOnAction((ActionEvent event) -> {
            stkMain.getChildren().clear();
            OrderDetail invoice = new OrderDetail(model);
            stkMain.getChildren().add(invoice.getView());
            navCloseAndroid();
        });
        //====== End Orders Details ==========

        //====== Start Purchases Details ==========//
        btnPurchaseDetails.setOnAction((ActionEvent event) -> {
            stkMain.getChildren().clear();
            PurchaseDetail invoice = new PurchaseDetail(model);
            stkMain.getChildren().add(invoice.getView());
            navCloseAndroid();
        });
        btnPurchaseReturnDetails.setOnAction((ActionEvent event) -> {
            stkMain.getChildren().clear();
            PurchaseRetrunDetail invoice = new PurchaseRetrunDetail(model);
            stkMain.getChildren().add(invoice.getView());
            navCloseAndroid();
        });
        btnPurchaseItemWiseReturnDetail.setOnAction((ActionEvent event) -> {
            stkMain.getChildren().clear();
            PurchaseItemReturnDetail itemReturnDetail = new PurchaseItemReturnDetail(model);
            stkMain.getChildren().add(itemReturnDetail.getView());
            navCloseAndroid();
        });
        //====== End Purchases Details ==========//

        //====== Start Stock Details ==========//
        btnStockDetail.setOnAction((ActionEvent event) -> {
            stkMain.getChildren().clear();
            StockDetail stkDetail = new StockDetail(model);
            stkMain.getChildren().add(stkDetail.getView());
            navCloseAndroid();
        });
        //====== End Stock Details ==========//

        //====== Start Products Detail ==========//
        btnProductDetail.setOnAction((ActionEvent event) -> {
            stkMain.getChildren().clear();
            ProductDetail priceview = new ProductDetail(model);
            stkMain.getChildren().add(priceview.getView());
            navCloseAndroid();
        });
        btnPriceList.setOnAction((ActionEvent event) -> {
            stkMain.getChildren().clear();
            PriceListDetail priceview = new PriceListDetail(model);
            stkMain.getChildren().add(priceview.getView());
            navCloseAndroid();
        });
        btnUnitsDetail.setOnAction(event -> {
            stkMain.getChildren().clear();
            UnitsDetails price = new UnitsDetails(model);
            stkMain.getChildren().add(price.getView());
            navCloseAndroid();
        });
        //====== End Products Detail ==========//

        //====== Start Expences Details ==========//
        btnExpensesDetails.setOnAction((ActionEvent event) -> {
            stkMain.getChildren().clear();
            ExpenseDetail expview = new ExpenseDetail(model);
            stkMain.getChildren().add(expview.getView());
            navCloseAndroid();
        });
        //====== End Expences Details ==========//

        //====== Start Revenue Details ==========//
        btnRevenueDetails.setOnAction((ActionEvent event) -> {
            stkMain.getChildren().clear();
            RevenueDetail expview = new RevenueDetail(model);
            stkMain.getChildren().add(expview.getView());
            navCloseAndroid();
        });
        //====== End Revenue Details ==========//

        //====== Start Customers Details ==========//
        btnCustomerDetail.setOnAction((ActionEvent event) -> {
            stkMain.getChildren().clear();
            CustomerDetail CustomerDet = new CustomerDetail(model);
            stkMain.getChildren().add(CustomerDet.getView());
            navCloseAndroid();
        });

        // Accounts receivable opens the customer ledger screen; accounts payable, further down,
        // opens the supplier ledger.
        btnAccountsReceivable.setOnAction((ActionEvent event) -> {
            stkMain.getChildren().clear();
            CustomerLedgerDetail LedgerView = new CustomerLedgerDetail(model);
            stkMain.getChildren().add(LedgerView.getView());
            navCloseAndroid();
        });

        btnCustomerOutStandings.setOnAction((ActionEvent event) -> {
            stkMain.getChildren().clear();
            CustomerOutstandingDetail outstanding = new CustomerOutstandingDetail(model);
            stkMain.getChildren().add(outstanding.getView());
            navCloseAndroid();
        });

        //====== End Customers Details ==========//
        //====== Start Suppliers Details ==========//
        btnSupplierOutStandings.setOnAction((ActionEvent event) -> {
            stkMain.getChildren().clear();
            SupplierOutstandingDetail outstanding = new SupplierOutstandingDetail(model);
            stkMain.getChildren().add(outstanding.getView());
            navCloseAndroid();
        });

        btnSupplierDetail.setOnAction((ActionEvent event) -> {
            stkMain.getChildren().clear();
            SupplierDetail supplierDet = new SupplierDetail(model);
            stkMain.getChildren().add(supplierDet.getView());
            navCloseAndroid();
        });

        btnAccountsPayable.setOnAction((ActionEvent event) -> {
            stkMain.getChildren().clear();
            SupplierLedgerDetail Payable = new SupplierLedgerDetail(model);
            stkMain.getChildren().add(Payable.getView());
            navCloseAndroid();
        });
        //====== End Suppliers Details ==========//

        //====== Start Sales Man Detail ==========//
        btnSalesMan.setOnAction((ActionEvent event) -> {
            stkMain.getChildren().clear();
            SalesManDetail empForm = new SalesManDetail(model);
            stkMain.getChildren().add(empForm.getView());
            navCloseAndroid();
        });
        //====== End Sales Man Details ==========//

        //====== Start Categories Detail ==========//
        btnCategoriesDetails.setOnAction((ActionEvent event) -> {
            stkMain.getChildren().clear();
            CategoryDetail empview = new CategoryDetail(model);
            stkMain.getChildren().add(empview.getView());
            navCloseAndroid();
        });
        //====== End Categories Details ==========//

        //====== Start Assign Product To Supplier Detail ==========//
        btnAssignProductToSupplier.setOnAction(event -> {
            stkMain.getChildren().clear();
            ProductAssignDetail form = new ProductAssignDetail(model);
            stkMain.getChildren().add(form.getView());
            navCloseAndroid();
        });
        //====== End Assign Product To Supplier Details ==========//

        //====== Start Tasks Details ==========//
        btnTaskDetails.setOnAction((ActionEvent event) -> {
            stkMain.getChildren().clear();
            TaskDetail taskView = new TaskDetail(model);
            stkMain.getChildren().add(taskView.getView());
            navCloseAndroid();
        });
        //====== End Tasks Details ==========//   

        //====== Start Staff Details ==========//
        btnStaffDetails.setOnAction((ActionEvent event) -> {
            stkMain.getChildren().clear();
            StaffDetail taskView = new StaffDetail(model);
            stkMain.getChildren().add(taskView.getView());
            navCloseAndroid();
        });
        //====== End Staff Details ==========//  

        //====== Start Cash Register Details ==========//
        btnCashIn_OutDetail.setOnAction((ActionEvent event) -> {
            stkMain.getChildren().clear();
            CashRegisterDetail cashregister = new CashRegisterDetail(model);
            stkMain.getChildren().add(cashregister.getView());
            navCloseAndroid();
        });

        //====== End Cash Register Details ==========//   
        //====== Start Banks Details ==========//
        btnBankDetail.setOnAction((ActionEvent event) -> {
            stkMain.getChildren().clear();
            BankDetail bankview = new BankDetail(model);
            stkMain.getChildren().add(bankview.getView());
            navCloseAndroid();
        });

        // The bank statement button opens the bank ledger screen.
        btnBankListDetails.setOnAction((ActionEvent event) -> {
            stkMain.getChildren().clear();
            BankLedgerDetail ledger = new BankLedgerDetail(model);
            stkMain.getChildren().add(ledger.getView());
            navCloseAndroid();
        });
        //====== End Banks Details ==========//  
        //====== Start Delete History Details ==========//
        btnDeleteHistroy.setOnAction(event -> {
            stkMain.getChildren().clear();
            DeleteHistoryDetail histroy = new DeleteHistoryDetail(model);
            stkMain.getChildren().add(histroy.getView());
            navCloseAndroid();
        });
        //====== End Delete History Details ==========//         

        //====== Start Profit Loss Report ==========//
        btnProfitLossReport.setOnAction(event -> {
            stkMain.getChildren().clear();
            ProfitLossDetail profitLossReports = new ProfitLossDetail(model);
            stkMain.getChildren().add(profitLossReports.getView());
            navCloseAndroid();
        });

        btnProductWiseProfitLossReport.setOnAction(event -> {
            stkMain.getChildren().clear();
            ProductWiseProfitLossDetail profitLossReports = new ProductWiseProfitLossDetail(model);
            stkMain.getChildren().add(profitLossReports.getView());
            navCloseAndroid();
        });

        btnCompaniesWiseProfitLossReport.setOnAction(event -> {
            stkMain.getChildren().clear();
            CompanyWiseProfitLossDetail profitLossReports = new CompanyWiseProfitLossDetail(model);
            stkMain.getChildren().add(profitLossReports.getView());
            navCloseAndroid();
        });

        btnCategoryWiseProfitLossReport.setOnAction(event -> {
            stkMain.getChildren().clear();
            CategoryWiseProfitLossDetail profitLossReports = new CategoryWiseProfitLossDetail(model);
            stkMain.getChildren().add(profitLossReports.getView());
            navCloseAndroid();
        });

        btnSubCategoryWiseProfitLossReport.setOnAction(event -> {
            stkMain.getChildren().clear();
            SubCategoryWiseProfitLossDetail profitLossReports = new SubCategoryWiseProfitLossDetail(model);
            stkMain.getChildren().add(profitLossReports.getView());
            navCloseAndroid();
        });

        btnCustomerWiseProfitLossReport.setOnAction(event -> {
            stkMain.getChildren().clear();
            CustomerWiseProfitLossDetail profitLossReports = new CustomerWiseProfitLossDetail(model);
            stkMain.getChildren().add(profitLossReports.getView());
            navCloseAndroid();
        });

        btnTaxCertificateReport.setOnAction(event -> {
            stkMain.getChildren().clear();
            TaxCertificateDetail taxCertificateDetail = new TaxCertificateDetail(model);
            stkMain.getChildren().add(taxCertificateDetail.getView());
            navCloseAndroid();
        });
        btnProductWiseSaleReport.setOnAction(event -> {
            stkMain.getChildren().clear();
            ProductWiseSaleDetail productWiseSaleDetail = new ProductWiseSaleDetail(model);
            stkMain.getChildren().add(productWiseSaleDetail.getView());
            navCloseAndroid();
        });
        btnTrialBalanceReport.setOnAction(event -> {
            // Leaves stkMain and the drawer untouched; only generateReport is called on the new
            // report object.
            TrialBalanceReport trialBalanceReport = new TrialBalanceReport(model);
            trialBalanceReport.generateReport();
        });
        //====== End Profit Loss Report ==========//

        //====== Start System Shortcuts FORM ==========//
        btnSystemShortcuts.setOnAction((ActionEvent event) -> {
            stkMain.getChildren().clear();
            KeyboardShortcuts Keyboard = new KeyboardShortcuts(model);
            stkMain.getChildren().add(Keyboard.getView());
            navCloseAndroid();
        });
        //====== End System Shortcuts FORM ==========//
        //====== Start Generate Bar Code FORM ==========//
        btnGenerateBarcode.setOnAction(event -> {
            stkMain.getChildren().clear();
            GenerateBarcode Keyboard = new GenerateBarcode(model);
            stkMain.getChildren().add(Keyboard.getView());
            navCloseAndroid();
        });
        //====== End Generate Bar Code FORM ==========//

        //====== Start Settings FORM ==========//
        btnGeneralSettings.setOnAction(event -> {
            stkMain.getChildren().clear();
            // The fully qualified name is needed because Setting in this class already refers to
            // the platform flags class.
            com.briverio.esalesanalyst.module.setting.Setting setting = new com.briverio.esalesanalyst.module.setting.Setting(model);
            stkMain.getChildren().add(setting.getView());
            navCloseAndroid();
        });

        btnMyOnlineStore.setOnAction((ActionEvent event) -> {
            stkMain.getChildren().clear();
            StoreInsert onlineStore = new StoreInsert(model);
            stkMain.getChildren().add(onlineStore.getView());
            navCloseAndroid();
        });

        //====== End Settings FORM ==========//
        //====== Start Category Details ==========//
        btnExpenseCateroyDetails.setOnAction((ActionEvent event) -> {
            stkMain.getChildren().clear();
            ExpenseCategoryDetail category_Add = new ExpenseCategoryDetail(model);
            stkMain.getChildren().add(category_Add.getView());
            navCloseAndroid();
        });
        //====== End Category Details ==========//  
        //====== Start Category Details ==========//
        btnRevenueCateroyDetails.setOnAction((ActionEvent event) -> {
            stkMain.getChildren().clear();
            RevenueCategoryDetail category_Add = new RevenueCategoryDetail(model);
            stkMain.getChildren().add(category_Add.getView());
            navCloseAndroid();
        });
        //====== End Category Details ==========//  
        //====== Start Back Up Details ==========//
        btnBackUp.setOnAction((ActionEvent event) -> {
            stkMain.getChildren().clear();
            BackupDetail lowStock = new BackupDetail(model);
            stkMain.getChildren().add(lowStock.getView());
            navCloseAndroid();
        });
        // Restore gets its own method because it opens a file chooser instead of a screen.
        btnRestore.setOnAction(event -> btnRestoreOnAction());
    }

    /**
     * Registers Alt-key accelerators in two groups. The first group fires the named buttons, so a
     * shortcut does exactly what a click does. The second group uses a button only to find its
     * scene and then runs a custom action that opens a screen and fires its btnAdd. The seventeen
     * letters are all distinct, so no combination replaces another in the scene's accelerator map.
     */
    private void shortcutsAssign() {
        setShortcutKey(btnInvoicesDetails, KeyCode.I);
        setShortcutKey(btnProductDetail, KeyCode.P);
        setShortcutKey(btnPurchaseDetails, KeyCode.H);
        setShortcutKey(btnMemorizeInvoiceDetails, KeyCode.M);
        setShortcutKey(btnStockDetail, KeyCode.S);
        setShortcutKey(btnInvoiceReturnDetails, KeyCode.R);
        setShortcutKey(btnNormalDashboard, KeyCode.D);
        setShortcutKey(btnCashIn_OutDetail, KeyCode.C);
        setShortcutKey(btnExpensesDetails, KeyCode.X);
        setShortcutKey(btnBackUp, KeyCode.B);
        //FOR FORM SHORTCUTS
        setShortcutKey(btnPurchaseDetails, KeyCode.U, () -> {
            stkMain.getChildren().clear();
            PurchaseDetail purchaseDetail = new PurchaseDetail(model);
            stkMain.getChildren().add(purchaseDetail.getView());
            purchaseDetail.btnAdd.fire();
        });
        setShortcutKey(btnBookingDetails, KeyCode.O, () -> {
            stkMain.getChildren().clear();
            OrderDetail orderDetail = new OrderDetail(model);
            stkMain.getChildren().add(orderDetail.getView());
            orderDetail.btnAdd.fire();
        });
        setShortcutKey(btnExpensesDetails, KeyCode.E, () -> {
            stkMain.getChildren().clear();
            ExpenseDetail expenseDetail = new ExpenseDetail(model);
            stkMain.getChildren().add(expenseDetail.getView());
            expenseDetail.btnAdd.fire();
        });
        setShortcutKey(btnInvoicesDetails, KeyCode.N, () -> {
            stkMain.getChildren().clear();
            InvoiceDetail invoiceDetail = new InvoiceDetail(model);
            stkMain.getChildren().add(invoiceDetail.getView());
            invoiceDetail.btnAdd.fire();
        });
        setShortcutKey(btnAccountsPayable, KeyCode.Q, () -> {
            stkMain.getChildren().clear();
            SupplierLedgerDetail supplierLedgerDetail = new SupplierLedgerDetail(model);
            stkMain.getChildren().add(supplierLedgerDetail.getView());
            supplierLedgerDetail.btnAdd.fire();
        });
        setShortcutKey(btnAccountsReceivable, KeyCode.Y, () -> {
            stkMain.getChildren().clear();
            CustomerLedgerDetail customerLedgerDetail = new CustomerLedgerDetail(model);
            stkMain.getChildren().add(customerLedgerDetail.getView());
            customerLedgerDetail.btnAdd.fire();
        });
        // Unlike the other custom actions, this one opens the screen without firing an add button.
        // None of the custom actions calls navCloseAndroid, which only matters on Android, where
        // no shortcuts are registered.
        setShortcutKey(btnGenerateBarcode, KeyCode.G, () -> {
            stkMain.getChildren().clear();
            GenerateBarcode generateBarcode = new GenerateBarcode(model);
            stkMain.getChildren().add(generateBarcode.getView());
        });
    }

    /**
     * Registration waits for scene changes. Each time the button joins a scene, Alt plus the key
     * is put into that scene's accelerators, mapped to btn.fire. It therefore has to be set up
     * before the button enters a scene, as the constructor does.
     */
    private void setShortcutKey(Button btn, KeyCode key) {
        btn.sceneProperty().addListener((observable, oldValue, newScene) -> {
            if (newScene != null) {
                newScene.getAccelerators().put(
                        new KeyCodeCombination(key, KeyCombination.ALT_DOWN),
                        btn::fire);
            }
        });
    }

    /**
     * Same deferred registration, but the given runnable is the accelerator action, so the button
     * only serves to locate the scene.
     */
    private void setShortcutKey(Button btn, KeyCode key, Runnable v) {
        btn.sceneProperty().addListener((observable, oldValue, newScene) -> {
            if (newScene != null) {
                newScene.getAccelerators().put(
                        new KeyCodeCombination(key, KeyCombination.ALT_DOWN), v);
            }
        });
    }

    /**
     * On desktop, a trace from "max": the first press applies the compact "min" class, the second
     * slides the drawer away and sets "none", and the third reaches the default branch, which
     * slides it back and restores "max". On other platforms every press opens the drawer with the
     * overlay, whatever navStatus holds.
     */
    void btnNavOnAction() {
        if (Setting.DESKTOP_RUN) {
            switch (navStatus) {
                case "max": {
                    // Only the style class changes here, so the drawer narrows through CSS without
                    // any slide animation.
                    altStyleClass(view, "min", "max");
                    navStatus = "min";
                    break;
                }
                case "min": {
                    navClose();
                    navStatus = "none";
                    break;
                }
                default: {
                    navOpen();
                    altStyleClass(view, "max", "min");
                    navStatus = "max";
                    break;
                }
            }
        } else {
            // navOpen starts the slide, then navOpenOnAndroid restacks the overlay and drawer and
            // shows the overlay.
            navOpen();
            navOpenOnAndroid();
            altStyleClass(view, "max", "min");
            navStatus = "max";
        }
    }

    /**
     * Restacks so the overlay and drawer sit above everything else in stkRoot, with the overlay
     * below the drawer. Removing first prevents a duplicate-child error when they are already
     * present, and re-adding moves them to the top.
     */
    void navOpenOnAndroid() {

        stkRoot.getChildren().removeAll(pane, view);
        stkRoot.getChildren().addAll(pane, view);
        // NEGATIVE_INFINITY is the Region USE_PREF_SIZE value, so the drawer keeps its preferred
        // width instead of stretching across the stack.
        view.setMaxWidth(Double.NEGATIVE_INFINITY);
        // Left alignment pins the drawer to the edge where the slide animations start and end.
        stkRoot.setAlignment(Pos.CENTER_LEFT);
        pane.setVisible(true);
        // Replaces any earlier overlay click handler, so a tap outside the drawer closes it.
        pane.setOnMouseClicked(event -> navClose());
        // runOnOrientationChanged receives two runnables that set a top margin of 55 or 70 pixels
        // on the drawer.
        PlatformSpecific.runOnOrientationChanged(
                () -> StackPane.setMargin(view, new Insets(55, 0, 0, 0)),
                () -> StackPane.setMargin(view, new Insets(70, 0, 0, 0))
        );
    }

    private void navOpen() {
        if (Setting.DESKTOP_RUN) {
            // The duration in milliseconds equals the drawer width in pixels, so a 260-pixel
            // drawer slides in 260 milliseconds, one pixel per millisecond.
            double navWidth = view.getWidth();
            Duration navDuration = new Duration(navWidth);
            TranslateTransition transTransition = new TranslateTransition(navDuration, view);
            transTransition.setToX(0);//0- true view
            transTransition.play();
            // Clears the negative margin that a desktop close left, so the content moves back
            // beside the drawer.
            BorderPane.setMargin(vbxMain, Insets.EMPTY);
            view.setVisible(true);
        } else {
            // The drawer is made visible first, placed fully off the left edge, and slid to 0 over
            // a fixed 350 milliseconds. Once navClose has registered its listener, these moves
            // also show the overlay.
            view.setVisible(true);
            view.setTranslateX(-view.getWidth());
            TranslateTransition openNav = new TranslateTransition(new Duration(350), view);
            openNav.setToX(0);
            openNav.play();
            BorderPane.setMargin(vbxMain, Insets.EMPTY);
        }
    }

    /**
     * On desktop the drawer slides to minus its width; for example, a 260-pixel drawer takes 260
     * milliseconds. Only after the animation finishes is the content margin set to -260 and the
     * drawer hidden, so the content does not move while the drawer is still sliding.
     */
    private void navClose() {
        if (Setting.DESKTOP_RUN) {
            double navWidth = view.getWidth();
            Duration navDuration = new Duration(navWidth);
            TranslateTransition transTransition = new TranslateTransition(navDuration, view);
            transTransition.setToX(-navWidth);//-ve for in visible view
            transTransition.play();
            // Setting the finish handler just after play still takes effect, because the animation
            // only advances on later pulses.
            transTransition.setOnFinished((ActionEvent event) -> {
                BorderPane.setMargin(vbxMain, new Insets(0, 0, 0, -navWidth));
                view.setVisible(false);
            });
        } else {
            // Animates only when translateX is above -0.1, which means the drawer sits at its open
            // position of 0. A drawer already off screen, for example at -260, gets no animation.
            if (view.getTranslateX() > -0.1) {
                TranslateTransition closeNav = new TranslateTransition(new Duration(350), view);
                closeNav.setToX(-view.getWidth());
                closeNav.play();
            }
            if (!navPositionListenerAdded) {
                navPositionListenerAdded = true;
                // Runs on every translateX change, whether opening or closing. At exactly minus
                // the width it hides the overlay and reverses the hamburger animation; at any
                // other position it shows the overlay.
                view.translateXProperty().addListener((obs, oldval, newVal) -> {
                    if (view.getTranslateX() == -view.getWidth()) {
                        pane.setVisible(false);
                        hamburgerTrans.setRate(-1);
                        hamburgerTrans.play();
                    } else {
                        pane.setVisible(true);
                    }
                });
            }

        }
    }

    /**
     * Called by the screen handlers and by restore. It acts only on Android while the overlay is
     * visible: it scrolls the outer pane back to its top-left, closes the drawer and records
     * "none".
     */
    void navCloseAndroid() {
        if (pane.isVisible() && Setting.ANDROID_RUN) {
            scrollMain.setHvalue(0);
            scrollMain.setVvalue(0);
            navClose();
            navStatus = "none";
        }
    }

    /**
     * Swaps classes only when add is missing. For example, [eng, max] with ("min", "max") becomes
     * [eng, min], and repeating the call changes nothing. If add is already present, sub is kept
     * even when it is also present.
     */
    private void altStyleClass(Node node, String add, String sub) {
        if (!node.getStyleClass().contains(add)) {
            node.getStyleClass().add(add);
            if (node.getStyleClass().contains(sub)) {
                node.getStyleClass().remove(sub);
            }
        }
    }

    /**
     * Every shortcut tooltip gets a black background and the shortcut text.
     */
    private Tooltip getTooltip(String text) {
        Tooltip tooltip = new Tooltip();
        tooltip.setStyle("-fx-background-color: black");
        tooltip.setText(text);
        return tooltip;
    }

    /**
     * Closes the drawer on Android first. Then, on non-web runs, it asks the Charm Down service
     * registry for a FileChooserService; when none is registered, nothing happens. The chooser
     * receives the model before chooseFile is called.
     */
    private void btnRestoreOnAction() {
        navCloseAndroid();
        if (!Setting.WEB_RUN) {
            Services.get(FileChooserService.class).ifPresent(t -> {
                t.setModel(model);
                t.chooseFile();
            });
        }
    }

    /**
     * Restores from a backup archive. A null or nonexistent path does nothing and shows no alert.
     * Otherwise it closes the connection pool, kills the named processes on desktop, extracts the
     * archive over the database folder, and finally queues an info alert.
     */
    public static void restoreBackup(Model model, File path) {
        if (path != null && path.exists()) {
            // The pool is closed before any extraction starts, on every platform.
            new Connection(null).closeHikariPool();
            Alerts alerts = new Alerts(model);
            Trans hTrans = new Trans(model);

            // Used only by the non-desktop branch, to find the target folder.
            PlatformSpecific platformSpecific = new PlatformSpecific();
            if (Setting.DESKTOP_RUN) {
                // Both named processes are force-killed before extraction, and each call waits for
                // TaskKill to exit.
                taskKill("Database Runner.exe");
                taskKill("javaw.exe");
                // These are HSQLDB DbBackupMain command-line arguments: extract mode, overwrite
                // existing files, the archive path, then the target folder. On desktop the target
                // is a fixed folder on drive C.
                String[] dbArgs = {
                        "--extract",
                        "--overwrite",
                        // .tar.gz backup file path
                        path.getAbsolutePath(),
                        // folder the database is extracted to
                        "C:\\eSales Analyst Database"
                };
                try {
                    // A failed or malformed archive is logged, and the info alert below is not
                    // shown.
                    DbBackupMain.main(dbArgs);
                } catch (IOException | TarMalformatException ex) {
                    Logger.getLogger(Navbar.class.getName()).log(Level.SEVERE, null, ex);
                    return;
                }
            } else {
                // Same arguments, but the target folder comes from PlatformSpecific.getFile with a
                // relative path.
                String[] dbArgs = {
                        "--extract",
                        "--overwrite",
                        // .tar.gz backup file path
                        path.getAbsolutePath(),
                        // folder the database is extracted to
                        platformSpecific.getFile("eSales Analyst/eSales Analyst Database").getAbsolutePath()
                };
                try {
                    DbBackupMain.main(dbArgs);
                } catch (IOException | TarMalformatException ex) {
                    Logger.getLogger(Navbar.class.getName()).log(Level.SEVERE, null, ex);
                    return;
                }
            }

            // runLater posts the alert to the JavaFX application thread, so restoreBackup can be
            // called from another thread. The alert appears after this method has returned.
            Platform.runLater(()
                    -> alerts.showSaveAlert(
                    hTrans.trans("a_title_info"),
                    hTrans.trans("backup_restore_msg")));
        }
    }

    /**
     * Runs the Windows TaskKill command: /F forces termination, /IM matches by image name, and the
     * name is quoted so names containing spaces work. The command is awaited; launch failures are
     * only logged, and the exit code is not checked.
     */
    public static void taskKill(String strProcessName) {
        try {
            String strCmdLine = null;
            strCmdLine = String.format("TaskKill /F /IM \"" + strProcessName + "\"");
            // waitFor blocks the calling thread until the command exits, so restoreBackup moves on
            // only after each kill attempt has finished.
            Runtime.getRuntime().exec(strCmdLine).waitFor();
        } catch (IOException ex) {
            Logger.getLogger(Navbar.class
                    .getName()).log(Level.SEVERE, null, ex);
        } catch (InterruptedException ex) {
            // Restoring the interrupt flag lets code further up the stack still see the
            // interruption that waitFor consumed.
            Thread.currentThread().interrupt();
            Logger.getLogger(Navbar.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Locks the drawer: all 18 sections lose their collapse toggle, and the buttons listed below
     * are disabled. No method in this class re-enables them.
     */
    public void disable_Button_and_Title_pan() {
        titlePanDashboard.setCollapsible(false);
        titlePanInvoices.setCollapsible(false);
        titlePanBooking.setCollapsible(false);
        titlePanPurchase.setCollapsible(false);
        titlePaneStock.setCollapsible(false);
        titlePaneExpenses.setCollapsible(false);
        titlePaneRevenue.setCollapsible(false);
        titlePaneCustomers.setCollapsible(false);
        titlePaneSuppliers.setCollapsible(false);
        titlePaneTask.setCollapsible(false);
        titlePaneBank.setCollapsible(false);
        titlePaneReports.setCollapsible(false);
        titlePaneUtilities.setCollapsible(false);
        titlePaneSettings.setCollapsible(false);

        titlePaneProduct.setCollapsible(false);
        titlePaneCashregister.setCollapsible(false);
        titlePaneStaff.setCollapsible(false);
        titlePaneSalesManRecord.setCollapsible(false);

        // The disabled buttons cover the main screens, settings, backup, restore and the graphical
        // dashboard, so neither clicks nor their Alt accelerators, which go through fire, can open
        // those screens.
        btnNormalDashboard.setDisable(true);
        btnInvoicesDetails.setDisable(true);
        btnStockDetail.setDisable(true);
        btnProductDetail.setDisable(true);
        btnUnitsDetail.setDisable(true);
        btnExpensesDetails.setDisable(true);
        btnCustomerDetail.setDisable(true);
        btnAccountsReceivable.setDisable(true);
        btnSupplierDetail.setDisable(true);
        btnAccountsPayable.setDisable(true);
        btnSalesMan.setDisable(true);
        btnCategoriesDetails.setDisable(true);
        btnExpenseCateroyDetails.setDisable(true);
        btnStaffDetails.setDisable(true);
        btnTaskDetails.setDisable(true);
        btnCashIn_OutDetail.setDisable(true);
        btnBankDetail.setDisable(true);
        btnBankListDetails.setDisable(true);
        btnDeleteHistroy.setDisable(true);
        btnSystemShortcuts.setDisable(true);
        btnGeneralSettings.setDisable(true);

        btnBackUp.setDisable(true);
        btnRestore.setDisable(true);
        btnGraphical.setDisable(true);

    }

}
