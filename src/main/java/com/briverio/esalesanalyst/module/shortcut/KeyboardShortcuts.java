/*
 * Builds a JavaFX panel listing shortcut labels beside their descriptions in two columns, one for
 * opening detail views and one for opening entry forms. The constructor creates the translator and
 * the root StackPane, then init_UI fills it, and every visible text comes from a Trans.trans
 * lookup. createShortcutCard turns three index-aligned arrays of shortcut text, description text
 * and Runnable into rows that run the matching Runnable on double-click. Each Runnable empties the
 * shared root StackPane and puts a newly built module view in it, so opening any entry replaces
 * the whole shortcut list.
 */
package com.briverio.esalesanalyst.module.shortcut;

import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.module.audit.insert.AuditInsert;
import com.briverio.esalesanalyst.module.backup.BackupDetail;
import com.briverio.esalesanalyst.module.bank.statement.BankLedgerDetail;
import com.briverio.esalesanalyst.module.cash.CashRegisterDetail;
import com.briverio.esalesanalyst.module.customer.receivable.CustomerLedgerDetail;
import com.briverio.esalesanalyst.module.dashboard.normal.DashboardNormal;
import com.briverio.esalesanalyst.module.expense.detail.ExpenseDetail;
import com.briverio.esalesanalyst.module.generate_barcode.GenerateBarcode;
import com.briverio.esalesanalyst.module.invoice.detail.InvoiceDetail;
import com.briverio.esalesanalyst.module.invoice.inv_return.InvoiceReturnDetail;
import com.briverio.esalesanalyst.module.invoice.memorized.MemorizedInvoiceDetail;
import com.briverio.esalesanalyst.module.order.OrderDetail;
import com.briverio.esalesanalyst.module.product.detail.ProductDetail;
import com.briverio.esalesanalyst.module.purchase.detail.PurchaseDetail;
import com.briverio.esalesanalyst.module.stock.StockDetail;
import com.briverio.esalesanalyst.module.supplier.payable.SupplierLedgerDetail;
import com.briverio.esalesanalyst.setting.Setting;

import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class KeyboardShortcuts {
    /**
     * Root node handed out by getView; the row actions clear and refill this same pane, so its
     * content changes after the first double-click.
     */
    private final StackPane view;
    private final Model model;
    /**
     * Translator used for every label; shortcut texts such as "alt_i" are also lookup keys, so the
     * shown key names come from translations.
     */
    private final Trans hTrans;

    public KeyboardShortcuts(Model model) {
        this.model = model;
        // Must be assigned before init_UI runs, because init_UI calls hTrans.trans for every label
        // and would otherwise hit a null field.
        hTrans = new Trans(model);
        // Assigns the final field and passes the same pane to init_UI in one step; the lambdas
        // built there capture this pane through the parameter.
        init_UI(view = new StackPane());
    }

    /**
     * Layout is vbxMain holding the header above hbxMain, which holds the left and right columns;
     * the view parameter shadows the field but is the same object.
     */
    private void init_UI(StackPane view) {
        VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("shortcut-view-form");

        Label lblHeader = new Label();
        lblHeader.setText(hTrans.trans("mc_short_cut_list_cm"));
        lblHeader.getStyleClass().add("header");

        HBox hbxMain = new HBox();
        // Lets the two-column row take all height left below the header.
        VBox.setVgrow(hbxMain, Priority.ALWAYS);

        VBox vbxLeft = new VBox();
        // Both columns grow with Priority.ALWAYS, so extra width is split between them.
        HBox.setHgrow(vbxLeft, Priority.ALWAYS);

        
        Label lblOpenViewForms = new Label();
        lblOpenViewForms.setText(hTrans.trans("to_open_view_forms"));
        lblOpenViewForms.getStyleClass().add("sub-header");

        HBox hbxOpenViewForms = new HBox();

        Label lblOpenViewShortcuts = new Label();
        lblOpenViewShortcuts.setText(hTrans.trans("shortcuts"));
        lblOpenViewShortcuts.getStyleClass().add("sub-header");
        HBox.setHgrow(lblOpenViewShortcuts, Priority.ALWAYS);

        Label lblOpenViewDescription = new Label();
        lblOpenViewDescription.setText(hTrans.trans("description"));
        lblOpenViewDescription.getStyleClass().add("sub-header");
        HBox.setHgrow(lblOpenViewDescription, Priority.ALWAYS);

        // Column heading row placed above the shortcut rows that createShortcutCard appends next.
        hbxOpenViewForms.getChildren().addAll(lblOpenViewShortcuts, lblOpenViewDescription);

        vbxLeft.getChildren().addAll(lblOpenViewForms,hbxOpenViewForms);

        // The three arrays are matched by index, so reordering one without the others pairs wrong
        // labels and actions; for example index 0 is alt_i, invoice_details and InvoiceDetail, and
        // index 9 is alt_b, backup and BackupDetail. Each array here has 11 entries.
        createShortcutCard(vbxLeft,
                new String[]{hTrans.trans("alt_i"), hTrans.trans("alt_p"), 
                    hTrans.trans("alt_h"), hTrans.trans("alt_m"), 
                    hTrans.trans("alt_s"), hTrans.trans("alt_r"), 
                    hTrans.trans("alt_d"), hTrans.trans("alt_c"), 
                      hTrans.trans("alt_x"), hTrans.trans("alt_b"),
               hTrans.trans("ctrl_t") },
                new String[]{hTrans.trans("invoice_details"), hTrans.trans("product_detail"),
                    hTrans.trans("purchase_details"), hTrans.trans("memorize_invoice_detail"),
                    hTrans.trans("stock_details"), hTrans.trans("invoices_return_details"),
                    hTrans.trans("dashboard"), hTrans.trans("cash_in_out_details"), hTrans.trans("expense_details")
                    ,hTrans.trans("backup") ,hTrans.trans("system_calculator")},
                new Runnable[]{ () -> {
                    // Clearing also removes vbxMain, so the shortcut list disappears and the
                    // opened view becomes the pane's only child.
                    view.getChildren().clear();
                    // A new module instance is built on every double-click; nothing is kept from
                    // an earlier opening.
                    InvoiceDetail invoiceDetail = new InvoiceDetail(model);
                     view.getChildren().add(invoiceDetail.getView());
                    },()->{
                    view.getChildren().clear();
                    ProductDetail productDetail = new ProductDetail(model);
                     view.getChildren().add(productDetail.getView());
                    },()->{
                     view.getChildren().clear();
                    PurchaseDetail purchaseDetail = new PurchaseDetail(model);
                     view.getChildren().add(purchaseDetail.getView());
                    },()->{
                     view.getChildren().clear();
                    MemorizedInvoiceDetail memorizedInvoiceDetail = new MemorizedInvoiceDetail(model);
                     view.getChildren().add(memorizedInvoiceDetail.getView());
                    },()->{
                     view.getChildren().clear();
                    StockDetail stockDetail = new StockDetail(model);
                     view.getChildren().add(stockDetail.getView());
                    },()->{
                     view.getChildren().clear();
                    InvoiceReturnDetail invoiceReturnDetail = new InvoiceReturnDetail(model);
                     view.getChildren().add(invoiceReturnDetail.getView());
                    },()->{
                     view.getChildren().clear();
                    DashboardNormal dashboardNormal = new DashboardNormal(model);
                     view.getChildren().add(dashboardNormal.getView());
                    },()->{
                     view.getChildren().clear();
                    CashRegisterDetail cashRegisterDetail = new CashRegisterDetail(model);
                     view.getChildren().add(cashRegisterDetail.getView());
                    },() ->{
                     view.getChildren().clear();
                    ExpenseDetail expenseDetail = new ExpenseDetail(model);
                     view.getChildren().add(expenseDetail.getView());
                    },()->{
                      view.getChildren().clear();
                    BackupDetail backupDetail = new BackupDetail(model);
                     view.getChildren().add(backupDetail.getView());
                    },()->{
                    }
                });

        VBox vbxRight = new VBox();
        HBox.setHgrow(vbxRight, Priority.ALWAYS);

        Label lblOpenAddForms = new Label();
        lblOpenAddForms.setText(hTrans.trans("to_open_new_forms"));
        lblOpenAddForms.getStyleClass().add("sub-header");

        HBox hbxNewViewForms = new HBox();

        Label lblNewViewShortcuts = new Label();
        lblNewViewShortcuts.setText(hTrans.trans("shortcuts"));
        lblNewViewShortcuts.getStyleClass().add("sub-header");
        HBox.setHgrow(lblNewViewShortcuts, Priority.ALWAYS);

        Label lblNewViewDescription = new Label();
        lblNewViewDescription.setText(hTrans.trans("description"));
        lblNewViewDescription.getStyleClass().add("sub-header");
        HBox.setHgrow(lblNewViewDescription, Priority.ALWAYS);
        
        hbxNewViewForms.getChildren().addAll(lblNewViewShortcuts, lblNewViewDescription);
        
        vbxRight.getChildren().addAll(lblOpenAddForms,hbxNewViewForms);
        
        // Right column arrays, 9 entries each and matched by index; for example index 4 pairs
        // alt_q with supplier_payable and opens SupplierLedgerDetail.
        createShortcutCard(vbxRight,
                new String[]{hTrans.trans("alt_u"), 
                    hTrans.trans("alt_o"), hTrans.trans("alt_e"),
                    hTrans.trans("alt_n"), hTrans.trans("alt_q"),hTrans.trans("alt_y"),
                    hTrans.trans("alt_g"),hTrans.trans("alt_w"), hTrans.trans("alt_a")},
                new String[]{hTrans.trans("new_purchase"), 
                    hTrans.trans("new_order"), hTrans.trans("new_expense"),
                    hTrans.trans("new_invoice"), hTrans.trans("supplier_payable"),
                      hTrans.trans("customer_receivable"),hTrans.trans("generate_barcode"),
                hTrans.trans("bank_statement"), hTrans.trans("new_audit")
                    },
                new Runnable[]{ () -> {
                    // The body runs when either check is false, and is skipped only when
                    // ANDROID_RUN() returns true and WEB_RUN is true, in which case the
                    // double-click leaves the shortcut list in place.
                    if(!Setting.ANDROID_RUN() || !Setting.WEB_RUN){
                    view.getChildren().clear();
                    PurchaseDetail purchaseDetail = new PurchaseDetail(model);
                     view.getChildren().add(purchaseDetail.getView());
                      // Firing the add button after the detail view is attached runs its action
                      // handlers as if the user had clicked it, so this shortcut lands on the add
                      // path instead of the plain list.
                      purchaseDetail.btnAdd.fire();
                    }
                    },()->{
                    if(!Setting.ANDROID_RUN() || !Setting.WEB_RUN){
                    view.getChildren().clear();
                    OrderDetail orderDetail = new OrderDetail(model);
                     view.getChildren().add(orderDetail.getView());
                    orderDetail.btnAdd.fire();
                    }
                    },()->{
                     if(!Setting.ANDROID_RUN() || !Setting.WEB_RUN){
                    view.getChildren().clear();
                    ExpenseDetail expenseDetail = new ExpenseDetail(model);
                     view.getChildren().add(expenseDetail.getView());
                      expenseDetail.btnAdd.fire();
                     }
                    },()->{
                     if(!Setting.ANDROID_RUN() || !Setting.WEB_RUN){
                    view.getChildren().clear();
                    InvoiceDetail invoiceDetail = new InvoiceDetail(model);
                     view.getChildren().add(invoiceDetail.getView());
                      invoiceDetail.btnAdd.fire();
                     }
                    },()->{
                     if(!Setting.ANDROID_RUN() || !Setting.WEB_RUN){
                    view.getChildren().clear();
                    SupplierLedgerDetail supplierLedgerDetail = new SupplierLedgerDetail(model);
                     view.getChildren().add(supplierLedgerDetail.getView());
                      supplierLedgerDetail.btnAdd.fire();
                     }
                    },()->{
                        
                     if(!Setting.ANDROID_RUN() || !Setting.WEB_RUN){
                    view.getChildren().clear();
                    CustomerLedgerDetail customerLedgerDetail = new CustomerLedgerDetail(model);
                     view.getChildren().add(customerLedgerDetail.getView());
                      customerLedgerDetail.btnAdd.fire();
                     }
                    },()->{
                        
                     if(!Setting.ANDROID_RUN() || !Setting.WEB_RUN){
                    view.getChildren().clear();
                    // Unlike the other right-column entries, this one only shows the view and
                    // fires no add button.
                    GenerateBarcode generateBarcode = new GenerateBarcode (model);
                     view.getChildren().add(generateBarcode.getView());
                     }
                    },()-> {
                     if(!Setting.ANDROID_RUN() || !Setting.WEB_RUN){
                     view.getChildren().clear(); 
                    BankLedgerDetail bankLedgerDetail = new BankLedgerDetail(model);
                     view.getChildren().add(bankLedgerDetail.getView());
                      bankLedgerDetail.btnAdd.fire();
                     }
                    },()-> {
                     if(!Setting.ANDROID_RUN() || !Setting.WEB_RUN){
                    view.getChildren().clear();
                    AuditInsert auditInsert = new AuditInsert (model);
                      view.getChildren().add(auditInsert.getView());
                       auditInsert.btnAdd.fire();
                     }
                    }
                });
                
        

        // Columns are added only after both have their rows, so the row order seen is the array
        // order.
        hbxMain.getChildren().addAll(vbxLeft,vbxRight);

        vbxMain.getChildren().addAll(lblHeader,hbxMain);

        // The header and columns start as the pane's only child; any row action replaces them with
        // a module view.
        view.getChildren().add(vbxMain);
    }

    /**
     * Returns the live pane, not a snapshot, so a caller embedding it sees the module view once a
     * shortcut has been used.
     */
    public StackPane getView() {
        return view;
    }

    // Each row runs its action when either label is double-clicked.
    public void createShortcutCard(VBox vbxMain, String[] shortsCut, String[] description, Runnable[] rv) {
        // The loop bound is shortsCut.length, so description must be at least as long or building
        // a row throws ArrayIndexOutOfBoundsException, and rv must be as long or the double-click
        // throws it; extra trailing entries in either are ignored.
        for (int i = 0; i < shortsCut.length; i++) {
            HBox hbxCard = new HBox();
            hbxCard.getStyleClass().add("box");

            Label lblShortsCut = new Label();
            lblShortsCut.setText(shortsCut[i]);
            lblShortsCut.getStyleClass().add("custom-button");
            HBox.setHgrow(lblShortsCut, Priority.ALWAYS);
             // A per-iteration copy is needed because the click lambdas may only capture
             // effectively final locals, and i changes each pass.
             int finalI = i;
             lblShortsCut.setOnMouseClicked(event -> {
            // Only a click count of exactly 2 runs the action; on a triple click JavaFX reports
            // counts 1, 2 and 3, so the action runs once, at count 2, and single clicks do
            // nothing.
            if(event.getClickCount() == 2){
                rv[finalI].run();
               }
            });

            Label lblDescription = new Label();
            lblDescription.setText(description[i]);
            lblDescription.getStyleClass().add("custom-button");
            HBox.setHgrow(lblDescription, Priority.ALWAYS);
            // Same handler on the description, so double-clicking either label of the row opens
            // the same entry rv[finalI].
            lblDescription.setOnMouseClicked(event -> {
            if(event.getClickCount() == 2){
               rv[finalI].run();
            }
               });
            
            hbxCard.getChildren().addAll(lblShortsCut, lblDescription);

            // Rows are appended after the sub-header and heading row already in the given column.
            vbxMain.getChildren().add(hbxCard);
        }
    }
}
