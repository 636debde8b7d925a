/*
 * Builds a collapsible side navigation panel out of titled menu sections, each holding buttons
 * that clear the shared main stack and place a freshly constructed module view in it. The caller
 * supplies the root stack, the main content stack, the main VBox, a hamburger transition and the
 * main scroll pane, and this class changes their children, margins and alignment. The constructor
 * calls initUI, which builds the menus, wires button and section handlers, registers Alt-key
 * accelerators on desktop, and fires the normal dashboard button so a view is present from the
 * start. The navStatus string moves the desktop panel through full, narrow and hidden states via
 * btnNavOnAction, while on other platforms a dimming overlay is stacked behind the panel and
 * closes it when clicked. A static restoreBackup extracts a backup archive over the database
 * directory through HSQLDB's DbBackupMain.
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
import com.briverio.esalesanalyst.module.invoice.InvoiceDetail;
import com.briverio.esalesanalyst.module.invoice.insert.InvoiceInsert;
import com.briverio.esalesanalyst.module.invoice.memorized.MemorizedInvoiceDetail;
import com.briverio.esalesanalyst.module.invoice_return.InvoiceReturnDetail;
import com.briverio.esalesanalyst.module.onlinestore.insert.StoreInsert;
import com.briverio.esalesanalyst.module.order.OrderDetail;
import com.briverio.esalesanalyst.module.pricelist.PriceListDetail;
import com.briverio.esalesanalyst.module.product.ProductDetail;
import com.briverio.esalesanalyst.module.profitloss.CompanyWiseProfitLossDetail;
import com.briverio.esalesanalyst.module.profitloss.ProductWiseProfitLossDetail;
import com.briverio.esalesanalyst.module.profitloss.ProfitLossDetail;
import com.briverio.esalesanalyst.module.purchase.PurchaseDetail;
import com.briverio.esalesanalyst.module.purchase_return.PurchaseRetrunDetail;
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

/**
 * Keeps references to panes the caller owns rather than creating them, so every layout change made
 * here is visible in the surrounding window.
 */
public class Navbar {

    //<editor-fold defaultstate="collapsed" desc="DeClAREING FIELDS">
    private final StackPane stkRoot, stkMain;
    /**
     * Main content box whose left margin is set to minus the panel width after the desktop close
     * animation, so content slides into the freed space; navOpen resets it to Insets.EMPTY.
     */
    private final VBox vbxMain;
    /**
     * Semi-transparent overlay created here; on non-desktop opening it is stacked directly under
     * the panel and closes the panel when clicked, and its visibility is the condition
     * navCloseAndroid checks before closing.
     */
    private final Pane pane;
    /**
     * The navigation panel itself, returned by getView; its "max"/"min" style classes and its
     * translateX carry the open state that the toggle methods read and change.
     */
    private final ScrollPane view;
    private TitledPane titlePanDashboard;
    /**
     * Buttons are public so outside code can fire or disable them; all are created inside initUI,
     * so they are non-null once the constructor returns.
     */
    public Button btnNormalDashboard, btnGraphical;
    private TitledPane titlePanInvoices;
    public Button btnInvoicesDetails, btnInvoiceReturnDetails, btnMemorizeInvoiceDetails;
    private TitledPane titlePanBooking;
    public Button btnBookingDetails;
    private TitledPane titlePanPurchase;
    public Button btnPurchaseDetails, btnPurchaseReturnDetails;
    private TitledPane titlePaneProduct;
    public Button btnProductDetail, btnPriceList, btnUnitsDetail, btnCategoriesDetails;
    private TitledPane titlePaneStock;
    public Button btnStockDetail;
    private TitledPane titlePaneCustomers;
    public Button btnCustomerDetail, btnAccountsReceivable, btnCustomerOutStandings;
    private TitledPane titlePaneSuppliers;
    public Button btnSupplierDetail, btnAccountsPayable, btnSupplierOutStandings;
    private TitledPane titlePaneCashregister;
    public Button btnCashIn_OutDetail;
    private TitledPane titlePaneBank;
    public Button btnBankDetail, btnBankListDetails;
    private TitledPane titlePaneExpenses;
    public Button btnExpensesDetails, btnExpenseCateroyDetails;
    private TitledPane titlePaneRevenue;
    public Button btnRevenueDetails, btnRevenueCateroyDetails;
    private TitledPane titlePaneTask;
    public Button btnTaskDetails;
    private TitledPane titlePaneStaff;
    public Button btnStaffDetails;
    private TitledPane titlePaneSalesManRecord;
    public Button btnSalesMan;
    private TitledPane titlePaneReports;
    public Button btnProfitLossReport, btnProductWiseProfitLossReport, btnCompaniesWiseProfitLossReport;
    private TitledPane titlePaneUtilities;
    public Button btnDeleteHistroy, btnSystemShortcuts;
    private TitledPane titlePaneSettings;
    public Button btnGeneralSettings, btnMyOnlineStore, btnBackUp, btnRestore;
    /**
     * Run backwards with rate -1 when the mobile panel reaches its fully hidden position, so the
     * hamburger icon returns to its closed shape.
     */
    private HamburgerSlideCloseTransition hamburgerTrans;
    /**
     * Scrolled back to its top-left corner whenever navCloseAndroid closes the panel.
     */
    private ScrollPane scrollMain;
    //</editor-fold>

    String navStatus = "max";
    /**
     * Guards the translateX listener in navClose so it is attached once, however many times the
     * panel closes; without it each close would add another listener that replays the hamburger
     * transition.
     */
    private boolean navPositionListenerAdded = false;

    private Model model;
    private Trans hTrans;

    /**
     * hTrans must exist before initUI because every label is translated there, and view is
     * assigned inside the call argument so the field is already set when initUI's Android branch
     * hides it.
     */
    public Navbar(Model model, StackPane stkRoot, StackPane stkMain, VBox vbxMain, HamburgerSlideCloseTransition hamburgerTrans, ScrollPane scrollMain) {
        this.model = model;
        hTrans = new Trans(model);
        this.stkRoot = stkRoot;
        this.stkMain = stkMain;
        this.vbxMain = vbxMain;
        this.hamburgerTrans = hamburgerTrans;
        this.scrollMain = scrollMain;
        this.pane = new Pane();
        initUI(view = new ScrollPane());
    }

    //<editor-fold defaultstate="collapsed" desc="INIT NAVBAR">
    private void initUI(ScrollPane navbar) {
        // Black at 0.30 opacity dims the content behind the mobile panel while it is open.
        pane.setStyle("-fx-background-color: black; -fx-opacity: 0.30");
        navbar.getStylesheets().add("res/css/NavStyle.css");
        navbar.getStylesheets().add(Css.getScrollPan());

        // Calling equals on the literal means a null language name falls to the English branch
        // instead of throwing; altStyleClass adds the chosen language class and drops the other.
        if ("Urdu".equals(model.getLanguageName())) {
            navbar.getStylesheets().add("res/css/NavUrduStyle.css");
            altStyleClass(navbar, "urdu", "eng");
        } else {
            navbar.getStylesheets().add("res/css/NavEngStyle.css");
            altStyleClass(navbar, "eng", "urdu");
        }
        // Starts with the "max" class to match navStatus's initial value, so the first desktop
        // toggle narrows the panel.
        altStyleClass(navbar, "max", "min");

        VBox vbxNavContent = new VBox(2);
        vbxNavContent.getStyleClass().add("nav-content");

        {
            //<editor-fold defaultstate="collapsed" desc="    Dashboard Menu        ">
            btnNormalDashboard = new Button(hTrans.trans("normal"));
            // Tooltip text only describes the key; the accelerator itself is registered in
            // shortcutsAssign with the same letter, so changing one requires changing the other.
            btnNormalDashboard.setTooltip(getTooltip("Alt + W"));
            btnGraphical = new Button(hTrans.trans("graphical"));
            titlePanDashboard = getNavMenu(hTrans.trans("dashboard"), new Button[]{btnNormalDashboard, btnGraphical}, "Dashboard.jpg");
            //</editor-fold>

            //<editor-fold defaultstate="collapsed" desc="    Invoice Menu        ">
            btnInvoicesDetails = new Button(hTrans.trans("invoices_details"));
            btnInvoiceReturnDetails = new Button(hTrans.trans("invoices_return_details"));
            btnInvoiceReturnDetails.setTooltip(getTooltip("Alt + R"));
            btnMemorizeInvoiceDetails = new Button(hTrans.trans("memorize_invoice_detail"));
            btnInvoicesDetails.setTooltip(getTooltip("Alt + I"));
            titlePanInvoices = getNavMenu(hTrans.trans("invoices"), new Button[]{btnInvoicesDetails, btnInvoiceReturnDetails, btnMemorizeInvoiceDetails},
                    "invoices.jpg");
            //</editor-fold>

            //<editor-fold defaultstate="collapsed" desc="    Order Menu        ">
            btnBookingDetails = new Button(hTrans.trans("order_details"));
            // The order section reuses the invoices icon, as the purchase section does below.
            titlePanBooking = getNavMenu(hTrans.trans("order"), new Button[]{btnBookingDetails}, "invoices.jpg");
            //</editor-fold>

            //<editor-fold defaultstate="collapsed" desc="    Purchase Menu        ">
            btnPurchaseDetails = new Button(hTrans.trans("purchase_details"));
            btnPurchaseReturnDetails = new Button(hTrans.trans("purchase_return_details"));
            titlePanPurchase = getNavMenu(hTrans.trans("purchase"), new Button[]{btnPurchaseDetails, btnPurchaseReturnDetails},
                    "invoices.jpg");
            //</editor-fold>

            //<editor-fold defaultstate="collapsed" desc="     Product Menu        ">
            btnProductDetail = new Button(hTrans.trans("product_detail"));
            btnProductDetail.setTooltip(getTooltip("Alt + P"));
            btnPriceList = new Button(hTrans.trans("price_list"));
            btnUnitsDetail = new Button(hTrans.trans("uom_details"));
            btnUnitsDetail.setTooltip(getTooltip("Alt + U"));
            btnCategoriesDetails = new Button(hTrans.trans("categories_details"));
            btnCategoriesDetails.setTooltip(getTooltip("Alt + O"));
            titlePaneProduct = getNavMenu(hTrans.trans("products"), new Button[]{btnProductDetail, btnPriceList, btnUnitsDetail, btnCategoriesDetails},
                    "products.jpg");
            //</editor-fold>

            //<editor-fold defaultstate="collapsed" desc="     Stock Menu        ">
            btnStockDetail = new Button(hTrans.trans("stock_details"));
            btnStockDetail.setTooltip(getTooltip("Alt + S"));
            titlePaneStock = getNavMenu(hTrans.trans("stock"), new Button[]{btnStockDetail}, "stock.jpg");
            //</editor-fold>

            //<editor-fold defaultstate="collapsed" desc="     Customer Menu        ">
            btnCustomerDetail = new Button(hTrans.trans("customers_detail"));
            btnAccountsReceivable = new Button(hTrans.trans("accounts_receivable"));
            // Customer and supplier sections both use the "outstandings" translation key, so their
            // buttons show identical labels.
            btnCustomerOutStandings = new Button(hTrans.trans("outstandings"));
            titlePaneCustomers = getNavMenu(hTrans.trans("customers"), new Button[]{btnCustomerDetail, btnAccountsReceivable, btnCustomerOutStandings},
                    "Customer.jpg");
            //</editor-fold>

            //<editor-fold defaultstate="collapsed" desc="     suppliers Menu        ">
            btnSupplierDetail = new Button(hTrans.trans("supplier_detail"));
            btnAccountsPayable = new Button(hTrans.trans("accounts_payable"));
            btnAccountsPayable.setTooltip(getTooltip("Alt + Q"));
            btnSupplierOutStandings = new Button(hTrans.trans("outstandings"));
            titlePaneSuppliers = getNavMenu(hTrans.trans("suppliers"), new Button[]{btnSupplierDetail, btnAccountsPayable, btnSupplierOutStandings},
                    "suppliers.jpg");
            //</editor-fold>

            //<editor-fold defaultstate="collapsed" desc="     Cash Register Menu        ">
            btnCashIn_OutDetail = new Button(hTrans.trans("cash_in_out_details"));
            btnCashIn_OutDetail.setTooltip(getTooltip("Alt + C"));
            titlePaneCashregister = getNavMenu(hTrans.trans("cash_register"), new Button[]{btnCashIn_OutDetail}, "cashbook.jpg");
            //</editor-fold>

            //<editor-fold defaultstate="collapsed" desc="     Bank Menu        ">
            btnBankDetail = new Button(hTrans.trans("bank_details"));
            btnBankDetail.setTooltip(getTooltip("Alt + B"));
            btnBankListDetails = new Button(hTrans.trans("bank_statement"));
            btnBankListDetails.setTooltip(getTooltip("Alt + L"));
            titlePaneBank = getNavMenu(hTrans.trans("banks"), new Button[]{btnBankDetail, btnBankListDetails}, "Bank.jpg");
            //</editor-fold>

            //<editor-fold defaultstate="collapsed" desc="     Expenses Menu        ">
            btnExpensesDetails = new Button(hTrans.trans("expenses_details"));
            btnExpensesDetails.setTooltip(getTooltip("Alt + X"));
            btnExpenseCateroyDetails = new Button(hTrans.trans("expense_category_detail"));
            btnExpenseCateroyDetails.setTooltip(getTooltip("Alt + A"));
            titlePaneExpenses = getNavMenu(hTrans.trans("expenses"), new Button[]{btnExpensesDetails, btnExpenseCateroyDetails}, "Expenses.jpg");
            //</editor-fold>

            //<editor-fold defaultstate="collapsed" desc="     Revenue Menu        ">
            btnRevenueDetails = new Button(hTrans.trans("revenue_details"));
            btnRevenueCateroyDetails = new Button(hTrans.trans("revenue_category_detail"));
            titlePaneRevenue = getNavMenu(hTrans.trans("other_revenue"), new Button[]{btnRevenueDetails, btnRevenueCateroyDetails}, "Expenses.jpg");
            //</editor-fold>

            //<editor-fold defaultstate="collapsed" desc="     Task Menu        ">
            btnTaskDetails = new Button(hTrans.trans("task_details"));
            btnTaskDetails.setTooltip(getTooltip("Alt + T"));
            titlePaneTask = getNavMenu(hTrans.trans("tasks"), new Button[]{btnTaskDetails}, "Task.jpg");
            //</editor-fold>

            //<editor-fold defaultstate="collapsed" desc="     Staff Menu        ">
            btnStaffDetails = new Button(hTrans.trans("staff_details"));
            btnStaffDetails.setTooltip(getTooltip("Alt + Y"));
            titlePaneStaff = getNavMenu(hTrans.trans("staff"), new Button[]{btnStaffDetails}, "staff.png");
            //</editor-fold>

            //<editor-fold defaultstate="collapsed" desc="     Sales Man Menu        ">
            btnSalesMan = new Button(hTrans.trans("salesmen_record"));
            btnSalesMan.setTooltip(getTooltip("Alt + M"));
            titlePaneSalesManRecord = getNavMenu(hTrans.trans("sales_man"), new Button[]{btnSalesMan}, "saleman.jpg");
            //</editor-fold>

            //<editor-fold defaultstate="collapsed" desc="     Reports Menu        ">
            btnProfitLossReport = new Button(hTrans.trans("profit_loss_reports"));
            btnProductWiseProfitLossReport = new Button(hTrans.trans("product_wise_profitloss"));
            btnCompaniesWiseProfitLossReport = new Button(hTrans.trans("company_wise_profitloss"));
            titlePaneReports = getNavMenu(hTrans.trans("reports"), new Button[]{btnProfitLossReport,
                btnProductWiseProfitLossReport, btnCompaniesWiseProfitLossReport}, "utilities.jpg");
            //</editor-fold>

            //<editor-fold defaultstate="collapsed" desc="     Utilities Menu        ">
            btnDeleteHistroy = new Button(hTrans.trans("delete_histroy"));
            btnDeleteHistroy.setTooltip(getTooltip("Alt + H"));
            btnSystemShortcuts = new Button(hTrans.trans("system_shortcuts"));
            titlePaneUtilities = getNavMenu(hTrans.trans("utilities"), new Button[]{btnDeleteHistroy, btnSystemShortcuts}, "utilities.jpg");
            //</editor-fold>

            //<editor-fold defaultstate="collapsed" desc="     Settings Menu        ">
            btnGeneralSettings = new Button(hTrans.trans("general_settings"));
            btnGeneralSettings.setTooltip(getTooltip("Alt + G"));
            btnMyOnlineStore = new Button(hTrans.trans("my_online_store"));
            btnBackUp = new Button(hTrans.trans("backup"));
            btnRestore = new Button(hTrans.trans("restore"));
            titlePaneSettings = getNavMenu(hTrans.trans("settings"), new Button[]{btnGeneralSettings, btnMyOnlineStore, btnBackUp, btnRestore}, "Setting.jpg");
            //</editor-fold>

        }
        // Sets the on-screen order of sections; navMenusToggle and disable_Button_and_Title_pan
        // keep their own lists, so a new section must be added there and given handlers in
        // navMenusAction as well.
        vbxNavContent.getChildren().addAll(titlePanDashboard, titlePanInvoices, titlePanBooking, titlePanPurchase, titlePaneProduct,
                titlePaneStock, titlePaneCustomers, titlePaneSuppliers, titlePaneCashregister, titlePaneBank, titlePaneExpenses, titlePaneRevenue,
                titlePaneTask, titlePaneStaff, titlePaneSalesManRecord, titlePaneReports, titlePaneUtilities, titlePaneSettings);

        navbar.setContent(vbxNavContent);

        // Accelerators are registered only for a desktop run that is not a web run.
        if (Setting.IS_DESKTOP && !Setting.WEB_RUN) {
            shortcutsAssign();
        }

        // Button handlers must be installed before the fire call below; firing earlier would run
        // no handler and leave the main stack empty.
        nabButtonsAction();
        navMenusAction();

        // Runs the normal dashboard handler, which clears stkMain and shows a DashboardNormal view
        // as the starting screen.
        btnNormalDashboard.fire();

        // Restore is disabled whenever the user id is non-empty; getUserId must return a non-null
        // string here or this comparison throws a NullPointerException.
        if (!model.getUserId().equals("")) {
            btnRestore.setDisable(true);
        }
        // Binding managed to visible removes each hidden button from layout, so the menu shows no
        // empty gap where it was.
        if (Setting.WEB_RUN) {
            btnRestore.setVisible(false);
            btnRestore.managedProperty().bind(btnRestore.visibleProperty());

            btnMyOnlineStore.setVisible(false);
            btnMyOnlineStore.managedProperty().bind(btnMyOnlineStore.visibleProperty());

            btnGeneralSettings.setVisible(false);
            btnGeneralSettings.managedProperty().bind(btnGeneralSettings.visibleProperty());
        } else if (Setting.ANDROID_RUN) {
            // On Android the whole panel starts hidden and out of layout until btnNavOnAction
            // opens it through navOpenOnAndroid.
            view.setVisible(false);
            view.managedProperty().bind(view.visibleProperty());

            btnMyOnlineStore.setVisible(false);
            btnMyOnlineStore.managedProperty().bind(btnMyOnlineStore.visibleProperty());

            btnGeneralSettings.setVisible(false);
            btnGeneralSettings.managedProperty().bind(btnGeneralSettings.visibleProperty());
        }
    }
    //</editor-fold>

    public ScrollPane getView() {
        return view;
    }

    public Pane getPane() {
        return pane;
    }

    //<editor-fold defaultstate="collapsed" desc="Nav Menu Settings">
    private TitledPane getNavMenu(String title, Button[] navSubMenues, String icon) {
        TitledPane titlePan = new TitledPane();
        titlePan.setText(title);
        Image img = new Image("/res/icon/" + icon);
        ImageView imgIcon = new ImageView();
        imgIcon.setImage(img);
        imgIcon.setFitHeight(16);
        imgIcon.setFitWidth(16);
        imgIcon.setPreserveRatio(true);
        titlePan.setGraphic(imgIcon);

        VBox vbx = new VBox();
        vbx.getStyleClass().add("vcont");
        for (Button navSubMenu : navSubMenues) {
            vbx.getChildren().addAll(navSubMenu);
        }
        // The title pane and its button box always get opposite orientations: for Urdu the title
        // is left-to-right and the buttons right-to-left, for every other language the reverse.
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
//</editor-fold>  

    // <editor-fold defaultstate="collapsed" desc="Nav Menu Action">
    //================================Nav Menus Action=========================
    private void navMenusAction() {
        // The null event takes the branch that collapses every section, so the panel opens with
        // all sections closed.
        navMenusToggle(null);

        // Each section shares one click handler that collapses every other section, giving
        // accordion behaviour where at most the clicked section stays open.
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

        // On Android an extra release handler lets a drag across a section title toggle it, as
        // titleOnMouseReleasedDissable describes.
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
     * With a click event, collapses every section except the one clicked and leaves that one as
     * TitledPane's own handling set it; with null, collapses all of them.
     */
    private void navMenusToggle(MouseEvent event) {
        TitledPane[] titlePanes = {titlePanDashboard, titlePanInvoices, titlePanBooking, titlePanPurchase, titlePaneProduct,
            titlePaneStock, titlePaneCustomers, titlePaneSuppliers, titlePaneCashregister, titlePaneBank, titlePaneExpenses,
            titlePaneRevenue, titlePaneTask, titlePaneStaff, titlePaneSalesManRecord, titlePaneReports, titlePaneUtilities, titlePaneSettings};

        if (event != null) {
            // The cast holds because navMenusAction registers this handler only on the eighteen
            // TitledPane sections.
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
     * Flips a section's expanded state only when the pointer moved between press and release; a
     * stationary tap is left to the TitledPane's own toggling, so the section is not flipped
     * twice.
     */
    private void titleOnMouseReleasedDissable(MouseEvent event) {

        if (event != null) {
            TitledPane titlePan = (TitledPane) event.getSource();

            if (!event.isStillSincePress()) {
                titlePan.setExpanded(!titlePan.expandedProperty().get());
            }
        }
    }
//</editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Nav Button Action">
    //=================================Nav Buttons Action========================
    private void nabButtonsAction() {
        btnNormalDashboard.setOnAction(event -> {
            // Clearing before adding keeps stkMain holding exactly one module view after any
            // navigation click.
            stkMain.getChildren().clear();
            DashboardNormal normalDashboard = new DashboardNormal(model);
            stkMain.getChildren().add(normalDashboard.getView());
            navCloseAndroid();
        });

        btnGraphical.setOnAction(event -> {
            stkMain.getChildren().clear();
            DashboardGraphical graphical = new DashboardGraphical(model);
            stkMain.getChildren().add(graphical.getView());
            navCloseAndroid();
        });

        btnInvoicesDetails.setOnAction(event -> {
            stkMain.getChildren().clear();
            InvoiceDetail invoice = new InvoiceDetail(model);
            stkMain.getChildren().add(invoice.getView());
            navCloseAndroid();
        });

        btnInvoiceReturnDetails.setOnAction(event -> {
            stkMain.getChildren().clear();
            InvoiceReturnDetail invoice = new InvoiceReturnDetail(model);
            stkMain.getChildren().add(invoice.getView());
            navCloseAndroid();
        });

        btnMemorizeInvoiceDetails.setOnAction(event -> {
            stkMain.getChildren().clear();
            MemorizedInvoiceDetail invoice = new MemorizedInvoiceDetail(model);
            stkMain.getChildren().add(invoice.getView());
            navCloseAndroid();
        });

        btnBookingDetails.setOnAction(event -> {
            stkMain.getChildren().clear();
            OrderDetail invoice = new OrderDetail(model);
            stkMain.getChildren().add(invoice.getView());
            navCloseAndroid();
        });

        btnPurchaseDetails.setOnAction(event -> {
            stkMain.getChildren().clear();
            PurchaseDetail invoice = new PurchaseDetail(model);
            stkMain.getChildren().add(invoice.getView());
            navCloseAndroid();
        });

        btnPurchaseReturnDetails.setOnAction(event -> {
            stkMain.getChildren().clear();
            PurchaseRetrunDetail invoice = new PurchaseRetrunDetail(model);
            stkMain.getChildren().add(invoice.getView());
            navCloseAndroid();
        });

        btnStockDetail.setOnAction(event -> {
            stkMain.getChildren().clear();
            StockDetail stkDetail = new StockDetail(model);
            stkMain.getChildren().add(stkDetail.getView());
            navCloseAndroid();
        });

        btnProductDetail.setOnAction(event -> {
            stkMain.getChildren().clear();
            ProductDetail priceview = new ProductDetail(model);
            stkMain.getChildren().add(priceview.getView());
            navCloseAndroid();
        });

        btnPriceList.setOnAction(event -> {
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

        btnExpensesDetails.setOnAction(event -> {
            stkMain.getChildren().clear();
            ExpenseDetail expview = new ExpenseDetail(model);
            stkMain.getChildren().add(expview.getView());
            navCloseAndroid();
        });

        btnRevenueDetails.setOnAction(event -> {
            stkMain.getChildren().clear();
            RevenueDetail expview = new RevenueDetail(model);
            stkMain.getChildren().add(expview.getView());
            navCloseAndroid();
        });

        btnCustomerDetail.setOnAction(event -> {
            stkMain.getChildren().clear();
            CustomerDetail CustomerDet = new CustomerDetail(model);
            stkMain.getChildren().add(CustomerDet.getView());
            navCloseAndroid();
        });

        btnAccountsReceivable.setOnAction(event -> {
            stkMain.getChildren().clear();
            CustomerLedgerDetail LedgerView = new CustomerLedgerDetail(model);
            stkMain.getChildren().add(LedgerView.getView());
            navCloseAndroid();
        });

        btnCustomerOutStandings.setOnAction(event -> {
            stkMain.getChildren().clear();
            CustomerOutstandingDetail outstanding = new CustomerOutstandingDetail(model);
            stkMain.getChildren().add(outstanding.getView());
            navCloseAndroid();
        });

        btnSupplierOutStandings.setOnAction(event -> {
            stkMain.getChildren().clear();
            SupplierOutstandingDetail outstanding = new SupplierOutstandingDetail(model);
            stkMain.getChildren().add(outstanding.getView());
            navCloseAndroid();
        });

        btnSupplierDetail.setOnAction(event -> {
            stkMain.getChildren().clear();
            SupplierDetail supplierDet = new SupplierDetail(model);
            stkMain.getChildren().add(supplierDet.getView());
            navCloseAndroid();
        });

        btnAccountsPayable.setOnAction(event -> {
            stkMain.getChildren().clear();
            SupplierLedgerDetail Payable = new SupplierLedgerDetail(model);
            stkMain.getChildren().add(Payable.getView());
            navCloseAndroid();
        });

        btnSalesMan.setOnAction(event -> {
            stkMain.getChildren().clear();
            SalesManDetail empForm = new SalesManDetail(model);
            stkMain.getChildren().add(empForm.getView());
            navCloseAndroid();
        });

        btnCategoriesDetails.setOnAction(event -> {
            stkMain.getChildren().clear();
            CategoryDetail empview = new CategoryDetail(model);
            stkMain.getChildren().add(empview.getView());
            navCloseAndroid();
        });

        btnTaskDetails.setOnAction(event -> {
            stkMain.getChildren().clear();
            TaskDetail taskView = new TaskDetail(model);
            stkMain.getChildren().add(taskView.getView());
            navCloseAndroid();
        });

        btnStaffDetails.setOnAction(event -> {
            stkMain.getChildren().clear();
            StaffDetail taskView = new StaffDetail(model);
            stkMain.getChildren().add(taskView.getView());
            navCloseAndroid();
        });

        btnCashIn_OutDetail.setOnAction(event -> {
            stkMain.getChildren().clear();
            CashRegisterDetail cashregister = new CashRegisterDetail(model);
            stkMain.getChildren().add(cashregister.getView());
            navCloseAndroid();
        });

        btnBankDetail.setOnAction(event -> {
            stkMain.getChildren().clear();
            BankDetail bankview = new BankDetail(model);
            stkMain.getChildren().add(bankview.getView());
            navCloseAndroid();
        });

        btnBankListDetails.setOnAction(event -> {
            stkMain.getChildren().clear();
            BankLedgerDetail ledger = new BankLedgerDetail(model);
            stkMain.getChildren().add(ledger.getView());
            navCloseAndroid();
        });

        btnDeleteHistroy.setOnAction(event -> {
            stkMain.getChildren().clear();
            DeleteHistoryDetail histroy = new DeleteHistoryDetail(model);
            stkMain.getChildren().add(histroy.getView());
            navCloseAndroid();
        });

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

        btnSystemShortcuts.setOnAction(event -> {
            stkMain.getChildren().clear();
            KeyboardShortcuts Keyboard = new KeyboardShortcuts(model);
            stkMain.getChildren().add(Keyboard.getView());
            navCloseAndroid();
        });
        btnGeneralSettings.setOnAction(event -> {
            stkMain.getChildren().clear();
            // Fully qualified because the imported Setting name already refers to the
            // platform-flag class used elsewhere in this file.
            com.briverio.esalesanalyst.module.setting.Setting setting = new com.briverio.esalesanalyst.module.setting.Setting(model);
            stkMain.getChildren().add(setting.getView());
            navCloseAndroid();
        });

        btnMyOnlineStore.setOnAction(event -> {
            stkMain.getChildren().clear();
            StoreInsert onlineStore = new StoreInsert(model);
            stkMain.getChildren().add(onlineStore.getView());
            navCloseAndroid();
        });

        btnExpenseCateroyDetails.setOnAction(event -> {
            stkMain.getChildren().clear();
            ExpenseCategoryDetail category_Add = new ExpenseCategoryDetail(model);
            stkMain.getChildren().add(category_Add.getView());
            navCloseAndroid();
        });
        btnRevenueCateroyDetails.setOnAction(event -> {
            stkMain.getChildren().clear();
            RevenueCategoryDetail category_Add = new RevenueCategoryDetail(model);
            stkMain.getChildren().add(category_Add.getView());
            navCloseAndroid();
        });

        btnBackUp.setOnAction(event -> {
            stkMain.getChildren().clear();
            BackupDetail lowStock = new BackupDetail(model);
            stkMain.getChildren().add(lowStock.getView());
            navCloseAndroid();
        });

        // Restore neither clears stkMain nor builds a view; btnRestoreOnAction only closes the
        // panel and opens a file chooser.
        btnRestore.setOnAction(event -> btnRestoreOnAction());
    }

    /**
     * Each line pairs a button with an Alt+letter combination; registration happens later, when
     * each button is attached to a scene.
     */
    private void shortcutsAssign() {
        setShortcutKey(btnNormalDashboard, KeyCode.W);

        setShortcutKey(btnInvoicesDetails, KeyCode.I);
        // Alt+N uses btnInvoicesDetails only to find the scene; its action adds an InvoiceInsert
        // view on top of stkMain without clearing it, so the form stacks over whatever view is
        // showing.
        setShortcutKey(btnInvoicesDetails, KeyCode.N, () -> {
            InvoiceInsert invoice = new InvoiceInsert(model);
            stkMain.getChildren().add(invoice.getView());
        });
        setShortcutKey(btnInvoiceReturnDetails, KeyCode.R);
        setShortcutKey(btnProductDetail, KeyCode.P);
        setShortcutKey(btnUnitsDetail, KeyCode.U);
        setShortcutKey(btnCategoriesDetails, KeyCode.O);

        setShortcutKey(btnStockDetail, KeyCode.S);

        setShortcutKey(btnAccountsPayable, KeyCode.Q);
        setShortcutKey(btnCashIn_OutDetail, KeyCode.C);
        setShortcutKey(btnBankDetail, KeyCode.B);
        setShortcutKey(btnBankListDetails, KeyCode.L);

        setShortcutKey(btnExpensesDetails, KeyCode.X);
        setShortcutKey(btnExpenseCateroyDetails, KeyCode.A);

        setShortcutKey(btnTaskDetails, KeyCode.T);
        setShortcutKey(btnStaffDetails, KeyCode.Y);
        setShortcutKey(btnSalesMan, KeyCode.M);

        setShortcutKey(btnDeleteHistroy, KeyCode.H);

        setShortcutKey(btnGeneralSettings, KeyCode.G);
    }

    /**
     * Buttons are not yet in a scene while initUI runs, so the accelerator is installed from a
     * scene listener whenever the button joins a scene; the scene's map is keyed by combination,
     * so a later registration of the same keys replaces an earlier one.
     */
    private void setShortcutKey(Button btn, KeyCode key) {
        btn.sceneProperty().addListener((observable, oldScene, newScene) -> {
            if (newScene != null) {
                newScene.getAccelerators().put(new KeyCodeCombination(key, KeyCombination.ALT_DOWN), (Runnable) btn::fire);
            }
        });
    }

    /**
     * Same as the two-argument form, except the given action runs instead of firing the button;
     * the button only decides which scene receives the accelerator.
     */
    private void setShortcutKey(Button btn, KeyCode key, Runnable action) {
        btn.sceneProperty().addListener((observable, oldScene, newScene) -> {
            if (newScene != null) {
                newScene.getAccelerators().put(new KeyCodeCombination(key, KeyCombination.ALT_DOWN), action);
            }
        });
    }
//</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Nav Toggel">
    // ============================ Nav Settings ==================================
    void btnNavOnAction() {
        if (Setting.DESKTOP_RUN) {
            switch (navStatus) {
                case "max":
                    // Narrowing only swaps style classes; the actual width change comes from the
                    // stylesheets added in initUI.
                    altStyleClass(view, "min", "max");
                    navStatus = "min";
                    break;
                case "min":
                    navClose();
                    navStatus = "none";
                    break;
                default:
                    navOpen();
                    altStyleClass(view, "max", "min");
                    navStatus = "max";
                    break;
            }
        } else {
            // Off desktop the current navStatus is ignored: the panel is always opened, overlaid
            // and marked "max".
            navOpen();
            navOpenOnAndroid();
            altStyleClass(view, "max", "min");
            navStatus = "max";
        }
    }

    /**
     * Removing then re-adding pane and view puts them on top of stkRoot's children with the
     * overlay just beneath the panel, and avoids adding a child twice, which JavaFX rejects.
     */
    void navOpenOnAndroid() {
        stkRoot.getChildren().removeAll(pane, view);
        stkRoot.getChildren().addAll(pane, view);
        // Double.NEGATIVE_INFINITY is Region.USE_PREF_SIZE, so the panel keeps its preferred width
        // instead of stretching across the stack; CENTER_LEFT pins it to the left edge.
        view.setMaxWidth(Double.NEGATIVE_INFINITY);
        stkRoot.setAlignment(Pos.CENTER_LEFT);
        pane.setVisible(true);
        // Tapping the dimmed area outside the panel closes it.
        pane.setOnMouseClicked(event -> navClose());

        // PlatformSpecific is given two actions that set the panel's top margin to 55 or 70
        // pixels, chosen by that helper on orientation change.
        PlatformSpecific.runOnOrientationChanged(
                () -> StackPane.setMargin(view, new Insets(55, 0, 0, 0)),
                () -> StackPane.setMargin(view, new Insets(70, 0, 0, 0))
        );
    }

    /**
     * On desktop the slide lasts as many milliseconds as the panel is wide, e.g. a 250 px panel
     * slides back to X 0 in 250 ms, and the content margin is cleared at the start rather than at
     * the end.
     */
    private void navOpen() {
        if (Setting.DESKTOP_RUN) {
            double navWidth = view.getWidth();
            Duration navDuration = new Duration(navWidth);
            TranslateTransition transTransition = new TranslateTransition(navDuration, view);
            transTransition.setToX(0);
            transTransition.play();
            BorderPane.setMargin(vbxMain, Insets.EMPTY);
            view.setVisible(true);
        } else {
            view.setVisible(true);
            // Off desktop the panel first jumps one full width to the left, then slides to X 0
            // over a fixed 350 ms.
            view.setTranslateX(-view.getWidth());

            TranslateTransition openNav = new TranslateTransition(new Duration(350), view);
            openNav.setToX(0);
            openNav.play();
            BorderPane.setMargin(vbxMain, Insets.EMPTY);
        }
    }

    /**
     * Desktop close slides the panel to minus its width over that many milliseconds; only when the
     * slide finishes is the content margin set to the same negative width and the panel hidden,
     * e.g. width 250 gives translateX -250 and left margin -250.
     */
    private void navClose() {
        if (Setting.DESKTOP_RUN) {
            double navWidth = view.getWidth();
            Duration navDuration = new Duration(navWidth);
            TranslateTransition transTransition = new TranslateTransition(navDuration, view);
            transTransition.setToX(-navWidth);

            transTransition.play();
            transTransition.setOnFinished(event -> {
                BorderPane.setMargin(vbxMain, new Insets(0, 0, 0, -navWidth));
                view.setVisible(false);
            });
        } else {
            // Only a panel sitting at or near X 0 starts a close slide, so closing an already
            // hidden panel starts no new animation.
            if (view.getTranslateX() > -0.1) {
                TranslateTransition closeNav = new TranslateTransition(new Duration(350), view);
                closeNav.setToX(-view.getWidth());
                closeNav.play();
            }

            if (!navPositionListenerAdded) {
                navPositionListenerAdded = true;
                // Exact equality with minus the width marks the end of the close slide: the
                // overlay is hidden and the hamburger transition replays backwards, while any
                // other position, including during an open slide, shows the overlay.
                view.translateXProperty().addListener((observable, oldValue, newValue) -> {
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
     * Acts only on Android while the overlay is visible; it resets the main scroll to its
     * top-left, closes the panel and records "none" so the next toggle reopens it.
     */
    void navCloseAndroid() {
        if (pane.isVisible() && Setting.ANDROID_RUN) {
            scrollMain.setHvalue(0.00);
            scrollMain.setVvalue(0.00);
            navClose();
            navStatus = "none";
        }
    }
//</editor-fold>  

    private void altStyleClass(Node node, String add, String sub) {
        if (!node.getStyleClass().contains(add)) {
            node.getStyleClass().add(add);
            if (node.getStyleClass().contains(sub)) {
                node.getStyleClass().remove(sub);
            }
        }
    }

    /**
     * Every tooltip gets a black background; text is the shortcut hint passed in.
     */
    private Tooltip getTooltip(String text) {
        Tooltip tooltip = new Tooltip();
        tooltip.setStyle("-fx-background-color: black");
        tooltip.setText(text);
        return tooltip;
    }

    /**
     * Closes the panel on Android first, then on non-web runs asks the Charm Down service registry
     * for a FileChooserService; when none is available nothing happens.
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
     * A null or missing path does nothing. Otherwise the Hikari pool is closed before extraction
     * so the database files are not held open, and the archive is unpacked over the database
     * directory, which is fixed on desktop and resolved through PlatformSpecific elsewhere.
     */
    public static void restoreBackup(Model model, File path) {
        if (path != null && path.exists()) {
            new Connection(null).closeHikariPool();
            Alerts alerts = new Alerts(model);
            Trans hTrans = new Trans(model);
            PlatformSpecific platformSpecific = new PlatformSpecific();

            if (Setting.DESKTOP_RUN) {
                // stop running processes that may hold the database files before extracting
                taskKill("Database Runner.exe");
                // Both processes are ended before extraction, and each taskKill call waits for its
                // command to finish first.
                taskKill("javaw.exe");
                // DbBackupMain arguments: extract mode, allow overwriting existing files, the
                // archive path, then the target directory.
                String[] dbArgs = {"--extract", "--overwrite", path.getAbsolutePath(), "C:\\eSales Analyst Database"};
                try {
                    DbBackupMain.main(dbArgs);
                } catch (IOException | TarMalformatException ex) {
                    // On an extraction failure the error is logged and the method returns before
                    // the success alert, so the user sees no message.
                    Logger.getLogger(Navbar.class.getName()).log(Level.SEVERE, null, ex);
                    return;
                }
            } else {
                String[] dbArgs = {"--extract", "--overwrite", path.getAbsolutePath(), platformSpecific.getFile("eSales Analyst/eSales Analyst Database").getAbsolutePath()};
                try {
                    DbBackupMain.main(dbArgs);
                } catch (IOException | TarMalformatException ex) {
                    Logger.getLogger(Navbar.class.getName()).log(Level.SEVERE, null, ex);
                    return;
                }
            }
            // The alert is queued onto the JavaFX thread, so restoreBackup can be called from a
            // background thread; the translated strings are looked up when it runs.
            Platform.runLater(() -> {
                alerts.showSaveAlert(hTrans.trans("a_title_info"), hTrans.trans("backup_restore_msg"));
            });
        }
    }

    /**
     * Runs the Windows TaskKill command with /F to force termination and /IM to match by image
     * name, then blocks until the command exits.
     */
    public static void taskKill(String strProcessName) {
        try {
            String strCmdLine = null;
            // The name is wrapped in quotes so names with spaces stay one argument; String.format
            // is given no arguments, so it returns the concatenated string as built.
            strCmdLine = String.format("TaskKill /F /IM \"" + strProcessName + "\"");
            Runtime.getRuntime().exec(strCmdLine).waitFor();
        } catch (IOException ex) {
            Logger.getLogger(Navbar.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InterruptedException ex) {
            // The interrupt flag is restored before logging so callers further up can still see
            // that the thread was interrupted.
            Thread.currentThread().interrupt();
            Logger.getLogger(Navbar.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Makes all eighteen sections non-collapsible and disables a subset of buttons; buttons not
     * listed, such as price list, order, purchase, outstandings, revenue, reports and online
     * store, stay enabled.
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
