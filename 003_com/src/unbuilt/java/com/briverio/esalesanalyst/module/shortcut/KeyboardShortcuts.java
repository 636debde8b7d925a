/*
 * Builds a JavaFX screen that lists buttons in pairs, a key-label button beside a module button,
 * and turns a double-click on either button of a pair into opening that module in the same pane.
 * The constructor runs init_UI once. It builds a fixed tree of title, heading and body rows, fills
 * the four body columns through createShortcut, then attaches hover and click handlers. Both
 * buttons of a pair sit at the same index of their two columns, and set_Button_hover and openForm
 * give both of them the same behaviour. Opening a module clears the StackPane returned by getView
 * and puts that module's view in its place, passing along the shared model. On Android or web
 * runs, four buttons are made mouse transparent after all handlers are attached.
 */
package com.briverio.esalesanalyst.module.shortcut;

import com.briverio.esalesanalyst.helper.Css;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.module.backup.BackupDetail;
import com.briverio.esalesanalyst.module.cash.CashRegisterDetail;
import com.briverio.esalesanalyst.module.customer.ledger.CustomerLedgerDetail;
import com.briverio.esalesanalyst.module.dashboard.normal.DashboardNormal;
import com.briverio.esalesanalyst.module.expense.ExpenseDetail;
import com.briverio.esalesanalyst.module.generate_barcode.GenerateBarcode;
import com.briverio.esalesanalyst.module.invoice.InvoiceDetail;
import com.briverio.esalesanalyst.module.invoice.memorized.MemorizedInvoiceDetail;
import com.briverio.esalesanalyst.module.invoice_return.InvoiceReturnDetail;
import com.briverio.esalesanalyst.module.order.OrderDetail;
import com.briverio.esalesanalyst.module.product.ProductDetail;
import com.briverio.esalesanalyst.module.purchase.PurchaseDetail;
import com.briverio.esalesanalyst.module.stock.StockDetail;
import com.briverio.esalesanalyst.module.supplier.ledger.SupplierLedgerDetail;
import com.briverio.esalesanalyst.setting.Setting;

import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class KeyboardShortcuts {

    /**
     * Root pane handed out by getView. The double-click handlers clear it and put an opened
     * module's view in its place, so the list is gone from it after any module opens.
     */
    private final StackPane view;

    /**
     * Column of the four rows (title, first heading row, second heading row, body), and the only
     * child init_UI gives to view.
     */
    private VBox vbxMain;
    /**
     * Top row holding the translated title label; its preferred height depends on whether the
     * desktop flag is set.
     */
    private HBox hbxHarder;

    /**
     * Title label; its style class depends on whether the model's language name is Urdu.
     */
    private Label lblHader;
    /**
     * The fields down to lblViewFormDescription make up the two heading rows. hbxNewViewheding
     * splits into two grey cells with one label each, and hbxShortcuts splits into two halves,
     * each holding a shortcuts cell and a description cell.
     */
    private HBox hbxNewViewheding;
    private HBox hbxNewForms;
    private Label lblOpenViewForms;
    private HBox hbxViewForms;
    private Label lblOpenAddForms;
    private HBox hbxShortcuts;
    private HBox hbxAddFormShortcut;
    private HBox hbhAddFormShortvuts;
    private Label lblShortCuts;
    private HBox hbhAddFormDescription;
    private Label lblDescripution;
    private HBox hbxViewFormShortcuts;
    private HBox hbxViewFormShortcutsHader;
    private Label lblViewFormShortcuts;
    private HBox hbxViewFormDescription;
    private Label lblViewFormDescription;

    /**
     * Body row. hbxShortcutLeft holds hbxShortcutGroups, which holds the two left columns, and
     * hbxShortcutRight holds the two right columns.
     */
    private HBox hbxShortcutBody;
    private HBox hbxShortcutLeft;
    private HBox hbxShortcutGroups;

    /**
     * Left key column. Its buttons are paired by position with those of vbxDetailShortcuts, so
     * btnAlt_i goes with btnInvoiceDetail and btnAlt_B with btnBackup.
     */
    private VBox vbxAltShortcuts;
    private Button btnAlt_i;
    private Button btnAlt_P;
    private Button btnAlt_H;
    private Button btnAlt_M;
    private Button btnAlt_S;
    private Button btnAlt_R;
    private Button btnAlt_D;
    private Button btnAlt_C;
    private Button btnAlt_X;
    private Button btnAlt_B;

    /**
     * Left module column: ten buttons in the same order as vbxAltShortcuts, each opening a
     * module's view on double-click.
     */
    private VBox vbxDetailShortcuts;
    private Button btnInvoiceDetail;
    private Button btnProductDetail;
    private Button btnPurchaseDetail;
    private Button btnMemorizeInvoiceDetail;
    private Button btnStockDetail;
    private Button btnInvoiceReturn;
    private Button btnDashBoard;
    private Button btnCashRegister;
    private Button btnExpensesDetail;
    private Button btnBackup;

    /**
     * Right body half; it takes vbxAltShortcutsRight and vbxNewShortcuts as direct children, with
     * no extra wrapper like the left half's hbxShortcutGroups.
     */
    private HBox hbxShortcutRight;
    /**
     * Right key column of seven buttons, paired by position with vbxNewShortcuts, for example
     * btnAlt_U with btnNewPurchase and btnAlt_G with btnBarcode.
     */
    private VBox vbxAltShortcutsRight;
    private Button btnAlt_U;
    private Button btnAlt_O;
    private Button btnAlt_E;
    private Button btnAlt_N;
    private Button btnAlt_Q;
    private Button btnAlt_Y;
    private Button btnAlt_G;
    /**
     * Right action column. On double-click, every button but btnBarcode opens a module and then
     * fires that module's btnAdd.
     */
    private VBox vbxNewShortcuts;

    private Button btnNewPurchase;
    private Button btnNewOrder;
    private Button btnNewExpense;
    private Button btnNewInvoice;
    private Button btnSupplierPayable;
    private Button btnCustomerReceivable;
    private Button btnBarcode;

    /**
     * Shared model, passed unchanged to every module opened here and read once for the language
     * name during init_UI.
     */
    private Model model;
    /**
     * Translator built from model; every visible text on this screen comes from its trans lookups
     * by key.
     */
    private Trans hTrans;

    /**
     * Order matters here: model and hTrans must be set before init_UI, which reads the language
     * name and translates every label, and view must exist because init_UI fills it. All building
     * and wiring happens in this call, so getView returns a finished screen.
     */
    public KeyboardShortcuts(Model model) {
        this.model = model;
        hTrans = new Trans(model);
        view = new StackPane();
        init_UI(view);
    }

    /**
     * Builds the whole node tree in a fixed order. It creates every node, styles and sizes the
     * containers, links the heading rows, fills the four columns through createShortcut, then
     * attaches hover and click handlers and applies the platform restrictions.
     */
    private void init_UI(StackPane view) {
        new Css();
        // Every node field is created before any is configured or linked, so later steps can refer
        // to any of them. btnAlt_X, btnAlt_C, btnAlt_B, btnExpensesDetail, btnCashRegister and
        // btnBackup come further down this list, but still before createShortcut uses them.
        vbxMain = new VBox();
        hbxHarder = new HBox();
        lblHader = new Label();
        hbxNewViewheding = new HBox();
        hbxNewForms = new HBox();
        lblOpenViewForms = new Label();
        hbxViewForms = new HBox();
        lblOpenAddForms = new Label();
        hbxShortcuts = new HBox();
        hbxAddFormShortcut = new HBox();
        hbhAddFormShortvuts = new HBox();
        lblShortCuts = new Label();
        hbhAddFormDescription = new HBox();
        lblDescripution = new Label();
        hbxViewFormShortcuts = new HBox();
        hbxViewFormShortcutsHader = new HBox();
        lblViewFormShortcuts = new Label();
        hbxViewFormDescription = new HBox();
        lblViewFormDescription = new Label();
        hbxShortcutBody = new HBox();
        hbxShortcutLeft = new HBox();
        hbxShortcutGroups = new HBox();
        btnAlt_i = new Button();
        btnAlt_P = new Button();
        btnAlt_H = new Button();
        btnAlt_M = new Button();
        btnAlt_S = new Button();
        btnAlt_R = new Button();
        btnAlt_D = new Button();
        vbxDetailShortcuts = new VBox();
        btnInvoiceDetail = new Button();
        btnProductDetail = new Button();
        btnPurchaseDetail = new Button();
        btnMemorizeInvoiceDetail = new Button();
        btnStockDetail = new Button();
        btnInvoiceReturn = new Button();
        btnDashBoard = new Button();
        hbxShortcutRight = new HBox();
        vbxAltShortcutsRight = new VBox();
        btnAlt_U = new Button();
        btnAlt_O = new Button();
        btnAlt_E = new Button();
        btnAlt_X = new Button();
        btnAlt_N = new Button();
        btnAlt_Q = new Button();
        btnAlt_Y = new Button();
        btnAlt_G = new Button();
        btnAlt_C = new Button();
        btnAlt_B = new Button();
        vbxNewShortcuts = new VBox();
        btnNewPurchase = new Button();
        btnNewOrder = new Button();
        btnNewExpense = new Button();
        btnExpensesDetail = new Button();
        btnNewInvoice = new Button();
        btnSupplierPayable = new Button();
        btnCustomerReceivable = new Button();
        btnBarcode = new Button();
        btnCashRegister = new Button();
        btnBackup = new Button();

        // Inline backdrop style for the root pane itself, behind vbxMain.
        view.setStyle("-fx-background-color: #DBE0E7;");

        vbxMain.setPrefHeight(200.0);
        vbxMain.setPrefWidth(100.0);
        // White background for the list. On non-desktop runs a later setStyle call replaces this
        // whole inline style string with a padding rule, because setStyle replaces rather than
        // merges.
        vbxMain.setStyle("-fx-background-color: white;");

        hbxHarder.setAlignment(javafx.geometry.Pos.CENTER);
        // NEGATIVE_INFINITY is the JavaFX USE_PREF_SIZE marker, so the title row keeps at least
        // its preferred height (42 or 64, set below).
        hbxHarder.setMinHeight(Double.NEGATIVE_INFINITY);
        hbxHarder.setPrefWidth(900.0);
        hbxHarder.setStyle("-fx-background-color: white; -fx-border-color: #808080;");

        // Only the title label differs by language: Urdu gets label_urdhader, and any other
        // language name gets label_hader. The six heading labels get label_shortcut_hader in both
        // branches. Calling equals on the literal keeps a null language name on the non-Urdu
        // branch instead of throwing.
        if ("Urdu".equals(model.getLanguageName())) {
            lblHader.getStyleClass().add("label_urdhader");
            lblOpenViewForms.getStyleClass().add("label_shortcut_hader");
            lblOpenAddForms.getStyleClass().add("label_shortcut_hader");
            lblShortCuts.getStyleClass().add("label_shortcut_hader");
            lblDescripution.getStyleClass().add("label_shortcut_hader");
            lblViewFormShortcuts.getStyleClass().add("label_shortcut_hader");
            lblViewFormDescription.getStyleClass().add("label_shortcut_hader");
        } else {
            lblHader.getStyleClass().add("label_hader");
            lblOpenViewForms.getStyleClass().add("label_shortcut_hader");
            lblOpenAddForms.getStyleClass().add("label_shortcut_hader");
            lblShortCuts.getStyleClass().add("label_shortcut_hader");
            lblDescripution.getStyleClass().add("label_shortcut_hader");
            lblViewFormShortcuts.getStyleClass().add("label_shortcut_hader");
            lblViewFormDescription.getStyleClass().add("label_shortcut_hader");
        }

        // Platform switch. When the desktop flag is false, the title row is 42 high and vbxMain's
        // inline style becomes a 6 px padding rule; desktop runs keep the white style and use a
        // 64-high title row.
        if (!Setting.DESKTOP_RUN) {
            vbxMain.setStyle("-fx-padding: 6;");
            hbxHarder.setPrefHeight(42.0);
        } else {
            hbxHarder.setPrefHeight(64.0);
        }

        lblHader.setText(hTrans.trans("mc_short_cut_list_cm"));

        // First heading row: two bordered grey cells that both grow, each centring one translated
        // label.
        hbxNewViewheding.setPrefHeight(52.0);
        hbxNewViewheding.setPrefWidth(900.0);

        // Hgrow ALWAYS on both cells makes hbxNewViewheding split spare width between them, and
        // their equal preferred widths of 200 keep the two cells the same size.
        HBox.setHgrow(hbxNewForms, Priority.ALWAYS);
        hbxNewForms.setAlignment(javafx.geometry.Pos.CENTER);
        hbxNewForms.setPrefHeight(100.0);
        hbxNewForms.setPrefWidth(200.0);
        hbxNewForms.setStyle("-fx-background-color: #E1E1E1; -fx-border-color: #808080;");

        lblOpenViewForms.setText(hTrans.trans("to_open_view_forms"));

        HBox.setHgrow(hbxViewForms, Priority.ALWAYS);
        hbxViewForms.setAlignment(javafx.geometry.Pos.CENTER);
        hbxViewForms.setLayoutX(10.0);
        hbxViewForms.setLayoutY(10.0);
        hbxViewForms.setPrefHeight(100.0);
        hbxViewForms.setPrefWidth(200.0);
        hbxViewForms.setStyle("-fx-background-color: #E1E1E1; -fx-border-color: #808080;");

        lblOpenAddForms.setText(hTrans.trans("to_open_new_forms"));

        // Second heading row: two halves in the same left-right order as the body halves, each
        // split into a shortcuts cell and a description cell.
        hbxShortcuts.setLayoutX(10.0);
        hbxShortcuts.setLayoutY(74.0);
        hbxShortcuts.setPrefHeight(52.0);
        hbxShortcuts.setPrefWidth(900.0);

        // Left half of the second heading row; it grows, so the two halves of this row share width
        // the way the body halves do below.
        HBox.setHgrow(hbxAddFormShortcut, Priority.ALWAYS);
        hbxAddFormShortcut.setPrefHeight(100.0);
        hbxAddFormShortcut.setPrefWidth(200.0);
        hbxAddFormShortcut.setStyle("-fx-background-color: #E1E1E1; -fx-border-color: #808080;");

        // Shortcuts heading cell of the left half, centring the translated shortcuts label.
        HBox.setHgrow(hbhAddFormShortvuts, Priority.ALWAYS);
        hbhAddFormShortvuts.setAlignment(javafx.geometry.Pos.CENTER);
        hbhAddFormShortvuts.setPrefHeight(100.0);
        hbhAddFormShortvuts.setPrefWidth(200.0);
        hbhAddFormShortvuts.setStyle("-fx-background-color: #E1E1E1; -fx-border-color: #808080;");

        lblShortCuts.setText(hTrans.trans("shortcuts"));

        // Description heading cell. Its preferred width is 205, five more than the shortcuts cell,
        // so with both growing equally it stays 5 wider.
        HBox.setHgrow(hbhAddFormDescription, Priority.ALWAYS);
        hbhAddFormDescription.setAlignment(javafx.geometry.Pos.CENTER);
        hbhAddFormDescription.setLayoutX(11.0);
        hbhAddFormDescription.setLayoutY(11.0);
        hbhAddFormDescription.setPrefHeight(100.0);
        hbhAddFormDescription.setPrefWidth(205.0);
        hbhAddFormDescription.setStyle("-fx-background-color: #E1E1E1; -fx-border-color: #808080;");

        lblDescripution.setText(hTrans.trans("description"));

        // Right half of the second heading row, built the same way as the left half.
        HBox.setHgrow(hbxViewFormShortcuts, Priority.ALWAYS);
        hbxViewFormShortcuts.setLayoutX(10.0);
        hbxViewFormShortcuts.setLayoutY(10.0);
        hbxViewFormShortcuts.setPrefHeight(100.0);
        hbxViewFormShortcuts.setPrefWidth(200.0);
        hbxViewFormShortcuts.setStyle("-fx-background-color: #E1E1E1; -fx-border-color: #808080;");

        HBox.setHgrow(hbxViewFormShortcutsHader, Priority.ALWAYS);
        hbxViewFormShortcutsHader.setAlignment(javafx.geometry.Pos.CENTER);
        hbxViewFormShortcutsHader.setPrefHeight(100.0);
        hbxViewFormShortcutsHader.setPrefWidth(200.0);
        hbxViewFormShortcutsHader.setStyle("-fx-background-color: #E1E1E1; -fx-border-color: #808080;");
        // The right-half heading cells get a 10 px left inset that the left-half cells do not,
        // which moves their centred labels to the right.
        hbxViewFormShortcutsHader.setPadding(new Insets(0.0, 0.0, 0.0, 10.0));

        lblViewFormShortcuts.setText(hTrans.trans("shortcuts"));

        HBox.setHgrow(hbxViewFormDescription, Priority.ALWAYS);
        hbxViewFormDescription.setAlignment(javafx.geometry.Pos.CENTER);
        hbxViewFormDescription.setLayoutX(11.0);
        hbxViewFormDescription.setLayoutY(11.0);
        hbxViewFormDescription.setPrefHeight(100.0);
        hbxViewFormDescription.setPrefWidth(205.0);
        hbxViewFormDescription.setStyle("-fx-background-color: #E1E1E1; -fx-border-color: #808080;");
        hbxViewFormDescription.setPadding(new Insets(0.0, 0.0, 0.0, 10.0));

        lblViewFormDescription.setText(hTrans.trans("description"));

        // Vgrow ALWAYS gives the body all spare height in vbxMain, so the title and heading rows
        // stay at their preferred heights.
        VBox.setVgrow(hbxShortcutBody, Priority.ALWAYS);
        hbxShortcutBody.setPrefHeight(100.0);
        hbxShortcutBody.setPrefWidth(200.0);

        // Both body halves grow horizontally inside hbxShortcutBody, so the left pair of columns
        // and the right pair share the width.
        HBox.setHgrow(hbxShortcutLeft, Priority.ALWAYS);
        hbxShortcutLeft.setPrefHeight(100.0);
        hbxShortcutLeft.setPrefWidth(200.0);

        // Holds the left key and module columns side by side; 432 is its preferred height, while
        // the body around it grows.
        HBox.setHgrow(hbxShortcutGroups, Priority.ALWAYS);
        hbxShortcutGroups.setPrefHeight(432.0);
        hbxShortcutGroups.setPrefWidth(210.0);

        HBox.setHgrow(hbxShortcutRight, Priority.ALWAYS);
        hbxShortcutRight.setLayoutX(10.0);
        hbxShortcutRight.setLayoutY(10.0);
        hbxShortcutRight.setPrefHeight(100.0);
        hbxShortcutRight.setPrefWidth(200.0);
        // A minimum width of 750 stops vbxMain, and the four columns inside it, from being
        // squeezed narrower when the pane is small.
        vbxMain.setMinWidth(750);
        vbxMain.setPadding(new Insets(0.0, 0.0, 0.0, 10.0));
        // Linking starts here: vbxMain becomes view's only child, then each row and cell is filled
        // from the top down.
        view.getChildren().add(vbxMain);
        // The order of children here is the on-screen order from top to bottom: title, first
        // heading row, second heading row, body.
        vbxMain.getChildren().addAll(hbxHarder, hbxNewViewheding, hbxShortcuts, hbxShortcutBody);
        hbxHarder.getChildren().add(lblHader);
        // The left cell holds the to_open_view_forms label and the right cell the
        // to_open_new_forms label. This matches the body, where the left columns open module views
        // and the right columns open modules with btnAdd fired.
        hbxNewViewheding.getChildren().addAll(hbxNewForms, hbxViewForms);
        hbxNewForms.getChildren().add(lblOpenViewForms);
        hbxViewForms.getChildren().add(lblOpenAddForms);
        hbxShortcuts.getChildren().addAll(hbxAddFormShortcut, hbxViewFormShortcuts);
        // Each half of the second heading row is a shortcuts cell followed by a description cell,
        // the same left-to-right order as the key column and the module column beneath it.
        hbxAddFormShortcut.getChildren().addAll(hbhAddFormShortvuts, hbhAddFormDescription);
        hbhAddFormShortvuts.getChildren().add(lblShortCuts);
        hbhAddFormDescription.getChildren().add(lblDescripution);
        hbxViewFormShortcuts.getChildren().addAll(hbxViewFormShortcutsHader, hbxViewFormDescription);
        hbxViewFormShortcutsHader.getChildren().add(lblViewFormShortcuts);
        hbxViewFormDescription.getChildren().add(lblViewFormDescription);
        hbxShortcutBody.getChildren().addAll(hbxShortcutLeft, hbxShortcutRight);
        // Adds the shortcut style class to the body; the inline styles later set on the buttons by
        // the hover handlers take precedence over stylesheet rules for those buttons.
        hbxShortcutBody.getStyleClass().add("shortcut");
        // Only the left half gets an extra wrapper, hbxShortcutGroups; the right half takes its
        // two columns directly further down.
        hbxShortcutLeft.getChildren().add(hbxShortcutGroups);

        // The three arrays are read by index, so button i, layoutY[i] and text i describe the same
        // row; for example, row 0 is btnAlt_i with the text for key alt_i. The order must stay
        // matched with vbxDetailShortcuts so each key button sits on the same row as the module
        // button its handlers are paired with.
        vbxAltShortcuts = createShortcut(new Button[]{
                        btnAlt_i,
                        btnAlt_P,
                        btnAlt_H,
                        btnAlt_M,
                        btnAlt_S,
                        btnAlt_R,
                        btnAlt_D,
                        btnAlt_C,
                        btnAlt_X,
                        btnAlt_B,
                },
                new double[]{
                        0,
                        10,
                        45,
                        80,
                        115,
                        150,
                        185,
                        220,
                        255,
                        290
                },
                new String[]{
                        hTrans.trans("alt_i"),
                        hTrans.trans("alt_p"),
                        hTrans.trans("alt_h"),
                        hTrans.trans("alt_m"),
                        hTrans.trans("alt_s"),
                        hTrans.trans("alt_r"),
                        hTrans.trans("alt_d"),
                        hTrans.trans("alt_c"),
                        hTrans.trans("alt_x"),
                        hTrans.trans("alt_b"),
                });

        // Left module column, built in the same order as the key column: index 3 is
        // btnMemorizeInvoiceDetail beside btnAlt_M, and index 7 is btnCashRegister beside
        // btnAlt_C.
        vbxDetailShortcuts = createShortcut(new Button[]{
                        btnInvoiceDetail,
                        btnProductDetail,
                        btnPurchaseDetail,
                        btnMemorizeInvoiceDetail,
                        btnStockDetail,
                        btnInvoiceReturn,
                        btnDashBoard,
                        btnCashRegister,
                        btnExpensesDetail,
                        btnBackup
                },
                new double[]{
                        0,
                        10,
                        45,
                        80,
                        115,
                        150,
                        185,
                        220,
                        255,
                        290
                },
                new String[]{
                        hTrans.trans("invoice_details"),
                        hTrans.trans("product_detail"),
                        hTrans.trans("purchase_details"),
                        hTrans.trans("memorize_invoice_detail"),
                        hTrans.trans("stock_details"),
                        hTrans.trans("invoices_return_details"),
                        hTrans.trans("dashboard"),
                        hTrans.trans("cash_in_out_details"),
                        hTrans.trans("expense_details"),
                        hTrans.trans("backup")
                });
        // Key column first, then module column, so each row reads key then module, in the same
        // order as the left heading half.
        hbxShortcutGroups.getChildren().addAll(vbxAltShortcuts, vbxDetailShortcuts);

        // Right key column of seven rows. All three arrays have seven entries, and createShortcut
        // reads only as many entries as there are buttons.
        vbxAltShortcutsRight = createShortcut(new Button[]{
                btnAlt_U,
                btnAlt_O,
                btnAlt_E,
                btnAlt_N,
                btnAlt_Q,
                btnAlt_Y,
                btnAlt_G,
        }, new double[]{
                0,
                10,
                45,
                80,
                115,
                150,
                185
        }, new String[]{
                hTrans.trans("alt_u"),
                hTrans.trans("alt_o"),
                hTrans.trans("alt_e"),
                hTrans.trans("alt_n"),
                hTrans.trans("alt_q"),
                hTrans.trans("alt_y"),
                hTrans.trans("alt_g"),
        });

        // Right action column, in the same order as vbxAltShortcutsRight: index 3 is btnNewInvoice
        // beside btnAlt_N, and index 6 is btnBarcode beside btnAlt_G.
        vbxNewShortcuts = createShortcut(new Button[]{
                        btnNewPurchase,
                        btnNewOrder,
                        btnNewExpense,
                        btnNewInvoice,
                        btnSupplierPayable,
                        btnCustomerReceivable,
                        btnBarcode,
                },
                new double[]{
                        0,
                        10,
                        45,
                        80,
                        115,
                        150,
                        185
                },
                new String[]{
                        hTrans.trans("new_purchase"),
                        hTrans.trans("new_order"),
                        hTrans.trans("new_expense"),
                        hTrans.trans("new_invoice"),
                        hTrans.trans("supplier_payable"),
                        hTrans.trans("customer_receivable"),
                        hTrans.trans("generate_barcode"),
                });

        HBox.setHgrow(vbxNewShortcuts, Priority.ALWAYS);
        vbxNewShortcuts.setLayoutX(10.0);
        vbxNewShortcuts.setLayoutY(10.0);
        vbxNewShortcuts.setPrefHeight(200.0);
        vbxNewShortcuts.setPrefWidth(100.0);

        // The right half gets its key column, then its action column, in the same order as the
        // left half.
        hbxShortcutRight.getChildren().addAll(vbxAltShortcutsRight, vbxNewShortcuts);

        // Set Button Action Events Here
        set_Button_hover();
        // The handlers capture only fields, so the order of hover wiring and click wiring does not
        // matter. Each button gets one entered, one exited and one clicked handler, and any later
        // setOn call for the same event would replace that handler, not add to it.
        button_Action();
        // On Android or web runs, the order pair (btnAlt_O, btnNewOrder) and the invoice pair
        // (btnAlt_N, btnNewInvoice) become mouse transparent. Pointer events then go to whatever
        // lies beneath, so neither the hover highlight nor the double-click handler of these four
        // buttons runs there, even though both are attached.
        if (Setting.ANDROID_RUN || Setting.WEB_RUN) {
            btnAlt_O.setMouseTransparent(true);
            btnNewOrder.setMouseTransparent(true);
            btnAlt_N.setMouseTransparent(true);
            btnNewInvoice.setMouseTransparent(true);
        }
    }//  init UI end here

    /**
     * Gives each of the seventeen pairs a shared highlight: entering either button paints both
     * with the #d8f7fe background, and leaving either paints both white (#fff). Border, text
     * colour and the 18px font are the same in both styles, because setStyle replaces the whole
     * inline string and each call must restate them. Until a pair is first hovered, its buttons
     * have no inline style and show only stylesheet styling.
     */
    private void set_Button_hover() {

        // Example of the pattern: moving the pointer from btnAlt_i onto btnInvoiceDetail fires
        // exited on the first (both white) and entered on the second (both highlighted), so the
        // pair stays lit while the pointer is on either button.
        btnAlt_i.setOnMouseEntered(event -> {
            btnInvoiceDetail.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_i.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });
        btnInvoiceDetail.setOnMouseEntered(event -> {
            btnInvoiceDetail.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_i.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });
        // Exited handlers reset both buttons, not just the one the pointer left, so a pair is
        // never shown half lit.
        btnInvoiceDetail.setOnMouseExited(event -> {
            btnInvoiceDetail.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_i.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });
        btnAlt_i.setOnMouseExited(event -> {
            btnInvoiceDetail.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_i.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });

        // Product pair, with the same four handlers as the invoice pair. The order in which the
        // four are registered has no effect, since each sets a separate event property.
        btnAlt_P.setOnMouseEntered(event -> {
            btnProductDetail.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_P.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });
        btnProductDetail.setOnMouseEntered(event -> {
            btnProductDetail.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_P.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });
        btnProductDetail.setOnMouseExited(event -> {
            btnProductDetail.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_P.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });
        btnAlt_P.setOnMouseExited(event -> {
            btnProductDetail.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_P.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });

        // Purchase detail pair, btnAlt_H with btnPurchaseDetail, the third row of the left
        // columns.
        btnAlt_H.setOnMouseEntered(event -> {
            btnPurchaseDetail.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_H.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });
        btnPurchaseDetail.setOnMouseEntered(event -> {
            btnPurchaseDetail.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_H.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });
        btnPurchaseDetail.setOnMouseExited(event -> {
            btnPurchaseDetail.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_H.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });
        btnAlt_H.setOnMouseExited(event -> {
            btnPurchaseDetail.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_H.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });

        // Memorized invoice pair, btnAlt_M with btnMemorizeInvoiceDetail, the fourth row of the
        // left columns.
        btnAlt_M.setOnMouseEntered(event -> {
            btnMemorizeInvoiceDetail.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_M.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });
        btnMemorizeInvoiceDetail.setOnMouseEntered(event -> {
            btnMemorizeInvoiceDetail.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_M.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });
        btnMemorizeInvoiceDetail.setOnMouseExited(event -> {
            btnMemorizeInvoiceDetail.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_M.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });
        btnAlt_M.setOnMouseExited(event -> {
            btnMemorizeInvoiceDetail.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_M.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });

        // From the stock pair on, the module button's handlers are registered before the key
        // button's; the result is still the same four handlers per pair.
        btnStockDetail.setOnMouseEntered(event -> {
            btnStockDetail.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_S.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });
        btnStockDetail.setOnMouseExited(event -> {
            btnStockDetail.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_S.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });
        btnAlt_S.setOnMouseExited(event -> {
            btnStockDetail.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_S.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });
        btnAlt_S.setOnMouseEntered(event -> {
            btnStockDetail.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_S.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });

        // Invoice return pair, the sixth row of the left columns, with the same highlight and
        // reset styles.
        btnInvoiceReturn.setOnMouseEntered(event -> {
            btnInvoiceReturn.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_R.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });
        btnInvoiceReturn.setOnMouseExited(event -> {
            btnInvoiceReturn.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_R.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });
        btnAlt_R.setOnMouseExited(event -> {
            btnInvoiceReturn.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_R.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });
        btnAlt_R.setOnMouseEntered(event -> {
            btnInvoiceReturn.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_R.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });

        // Dashboard pair, the seventh row of the left columns.
        btnDashBoard.setOnMouseEntered(event -> {
            btnDashBoard.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_D.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });
        btnDashBoard.setOnMouseExited(event -> {
            btnDashBoard.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_D.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });
        btnAlt_D.setOnMouseExited(event -> {
            btnDashBoard.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_D.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });
        btnAlt_D.setOnMouseEntered(event -> {
            btnDashBoard.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_D.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });

        // Right-half pairs start here with btnNewPurchase and btnAlt_U, the first row of the right
        // columns.
        btnNewPurchase.setOnMouseEntered(event -> {
            btnNewPurchase.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_U.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });
        btnNewPurchase.setOnMouseExited(event -> {
            btnNewPurchase.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_U.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });
        btnAlt_U.setOnMouseExited(event -> {
            btnNewPurchase.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_U.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });
        btnAlt_U.setOnMouseEntered(event -> {
            btnNewPurchase.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_U.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });

        // Expense add pair, btnNewExpense with btnAlt_E. Its highlight is separate from the
        // btnExpensesDetail and btnAlt_X pair further down, although both pairs open
        // ExpenseDetail.
        btnNewExpense.setOnMouseEntered(event -> {
            btnNewExpense.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_E.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });
        btnNewExpense.setOnMouseExited(event -> {
            btnNewExpense.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_E.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });
        btnAlt_E.setOnMouseExited(event -> {
            btnNewExpense.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_E.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });
        btnAlt_E.setOnMouseEntered(event -> {
            btnNewExpense.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_E.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });

        // Order add pair. On Android or web runs these two buttons are mouse transparent, so these
        // handlers never fire there.
        btnNewOrder.setOnMouseEntered(event -> {
            btnNewOrder.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_O.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });
        btnNewOrder.setOnMouseExited(event -> {
            btnNewOrder.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_O.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });
        btnAlt_O.setOnMouseExited(event -> {
            btnNewOrder.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_O.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });
        btnAlt_O.setOnMouseEntered(event -> {
            btnNewOrder.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_O.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });

        // Expense detail pair from the left columns, registered among the right-half pairs; where
        // it is registered has no effect on the screen.
        btnExpensesDetail.setOnMouseEntered(event -> {
            btnExpensesDetail.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_X.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });
        btnExpensesDetail.setOnMouseExited(event -> {
            btnExpensesDetail.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_X.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });
        btnAlt_X.setOnMouseExited(event -> {
            btnExpensesDetail.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_X.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });
        btnAlt_X.setOnMouseEntered(event -> {
            btnExpensesDetail.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_X.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });

        // Invoice add pair; like the order pair, it is made mouse transparent on Android or web
        // runs.
        btnNewInvoice.setOnMouseEntered(event -> {
            btnNewInvoice.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_N.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });
        btnNewInvoice.setOnMouseExited(event -> {
            btnNewInvoice.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_N.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });
        btnAlt_N.setOnMouseExited(event -> {
            btnNewInvoice.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_N.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });
        btnAlt_N.setOnMouseEntered(event -> {
            btnNewInvoice.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_N.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });

        // Supplier payable pair, btnSupplierPayable with btnAlt_Q, the fifth row of the right
        // columns.
        btnSupplierPayable.setOnMouseEntered(event -> {
            btnSupplierPayable.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_Q.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });
        btnSupplierPayable.setOnMouseExited(event -> {
            btnSupplierPayable.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_Q.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });
        btnAlt_Q.setOnMouseExited(event -> {
            btnSupplierPayable.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_Q.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });
        btnAlt_Q.setOnMouseEntered(event -> {
            btnSupplierPayable.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_Q.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });

        // Customer receivable pair, btnCustomerReceivable with btnAlt_Y, the sixth row of the
        // right columns.
        btnCustomerReceivable.setOnMouseEntered(event -> {
            btnCustomerReceivable.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_Y.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });
        btnCustomerReceivable.setOnMouseExited(event -> {
            btnCustomerReceivable.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_Y.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });
        btnAlt_Y.setOnMouseExited(event -> {
            btnCustomerReceivable.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_Y.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });
        btnAlt_Y.setOnMouseEntered(event -> {
            btnCustomerReceivable.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_Y.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });

        // Barcode pair, btnBarcode with btnAlt_G, the last row of the right columns.
        btnBarcode.setOnMouseEntered(event -> {
            btnBarcode.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_G.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });
        btnBarcode.setOnMouseExited(event -> {
            btnBarcode.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_G.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });
        btnAlt_G.setOnMouseExited(event -> {
            btnBarcode.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_G.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });
        btnAlt_G.setOnMouseEntered(event -> {
            btnBarcode.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_G.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });

        // Cash register pair, btnCashRegister with btnAlt_C, the eighth row of the left columns.
        btnCashRegister.setOnMouseEntered(event -> {
            btnCashRegister.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_C.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });
        btnCashRegister.setOnMouseExited(event -> {
            btnCashRegister.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_C.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });
        btnAlt_C.setOnMouseExited(event -> {
            btnCashRegister.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_C.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });
        btnAlt_C.setOnMouseEntered(event -> {
            btnCashRegister.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_C.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });

        // Backup pair, btnBackup with btnAlt_B, the last row of the left columns.
        btnBackup.setOnMouseEntered(event -> {
            btnBackup.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_B.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });
        btnBackup.setOnMouseExited(event -> {
            btnBackup.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_B.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });
        btnAlt_B.setOnMouseExited(event -> {
            btnBackup.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_B.setStyle("-fx-background-color:  #fff; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });
        btnAlt_B.setOnMouseEntered(event -> {
            btnBackup.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
            btnAlt_B.setStyle("-fx-background-color:  #d8f7fe; -fx-border-color: #E1E1E1; -fx-text-fill: black;  -fx-font-size: 18px");
        });
    }

    /**
     * Single call through to openForm, where all click wiring lives.
     */
    private void button_Action() {

        openForm();
    }

    /**
     * Attaches a clicked handler to all 34 buttons, and both buttons of a pair open the same
     * module class. Each handler acts only when the click count is exactly 2, so a single click
     * does nothing and the second click of a double-click opens the target. Opening clears view,
     * builds a new module with the shared model and adds its view as view's only child. For six of
     * the seven right-half pairs, the module's btnAdd is then fired.
     */
    private void openForm() {
        // Clearing first detaches vbxMain, and the clicked button with it; nothing in this class
        // adds vbxMain back to view afterwards.
        btnAlt_i.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                view.getChildren().clear();
                // A new InvoiceDetail is built on every double-click; no module instance is kept
                // or reused by this class.
                InvoiceDetail invoiceDetail = new InvoiceDetail(model);
                view.getChildren().add(invoiceDetail.getView());
            }
        });
        // Module-side twin of the btnAlt_i handler, with identical steps.
        btnInvoiceDetail.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                view.getChildren().clear();
                InvoiceDetail invoiceDetail = new InvoiceDetail(model);
                view.getChildren().add(invoiceDetail.getView());
            }
        });

        // Product pair: both buttons open ProductDetail.
        btnAlt_P.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                view.getChildren().clear();
                ProductDetail productDetail = new ProductDetail(model);
                view.getChildren().add(productDetail.getView());
            }
        });
        btnProductDetail.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                view.getChildren().clear();
                ProductDetail productDetail = new ProductDetail(model);
                view.getChildren().add(productDetail.getView());
            }
        });

        // The purchase pair opens PurchaseDetail only; the right-half btnAlt_U pair opens the same
        // class and also fires its btnAdd.
        btnAlt_H.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                view.getChildren().clear();
                PurchaseDetail purchaseDetail = new PurchaseDetail(model);
                view.getChildren().add(purchaseDetail.getView());
            }
        });
        btnPurchaseDetail.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                view.getChildren().clear();
                PurchaseDetail purchaseDetail = new PurchaseDetail(model);
                view.getChildren().add(purchaseDetail.getView());
            }
        });

        // Memorized invoice pair: both buttons open MemorizedInvoiceDetail with the shared model.
        btnAlt_M.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                view.getChildren().clear();
                MemorizedInvoiceDetail memorizedInvoiceDetail = new MemorizedInvoiceDetail(model);
                view.getChildren().add(memorizedInvoiceDetail.getView());
            }
        });
        btnMemorizeInvoiceDetail.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                view.getChildren().clear();
                MemorizedInvoiceDetail memorizedInvoiceDetail = new MemorizedInvoiceDetail(model);
                view.getChildren().add(memorizedInvoiceDetail.getView());
            }
        });

        // Stock pair: both buttons open StockDetail.
        btnAlt_S.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                view.getChildren().clear();
                StockDetail stockDetail = new StockDetail(model);
                view.getChildren().add(stockDetail.getView());
            }
        });
        btnStockDetail.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                view.getChildren().clear();
                StockDetail stockDetail = new StockDetail(model);
                view.getChildren().add(stockDetail.getView());
            }
        });

        // Invoice return pair: both buttons open InvoiceReturnDetail.
        btnAlt_R.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                view.getChildren().clear();
                InvoiceReturnDetail invoiceReturnDetail = new InvoiceReturnDetail(model);
                view.getChildren().add(invoiceReturnDetail.getView());
            }
        });
        btnInvoiceReturn.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                view.getChildren().clear();
                InvoiceReturnDetail invoiceReturnDetail = new InvoiceReturnDetail(model);
                view.getChildren().add(invoiceReturnDetail.getView());
            }
        });

        // Dashboard pair: both buttons open DashboardNormal.
        btnAlt_D.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                view.getChildren().clear();
                DashboardNormal dashboardNormal = new DashboardNormal(model);
                view.getChildren().add(dashboardNormal.getView());
            }
        });
        btnDashBoard.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                view.getChildren().clear();
                DashboardNormal dashboardNormal = new DashboardNormal(model);
                view.getChildren().add(dashboardNormal.getView());
            }
        });

        // Cash register pair: both buttons open CashRegisterDetail.
        btnAlt_C.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                view.getChildren().clear();
                CashRegisterDetail cashRegisterDetail = new CashRegisterDetail(model);
                view.getChildren().add(cashRegisterDetail.getView());
            }
        });
        btnCashRegister.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                view.getChildren().clear();
                CashRegisterDetail cashRegisterDetail = new CashRegisterDetail(model);
                view.getChildren().add(cashRegisterDetail.getView());
            }
        });

        // The expense detail pair opens ExpenseDetail without firing btnAdd, unlike the btnAlt_E
        // pair below, which opens the same class.
        btnExpensesDetail.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                view.getChildren().clear();
                ExpenseDetail expenseDetail = new ExpenseDetail(model);
                view.getChildren().add(expenseDetail.getView());
            }
        });
        btnAlt_X.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                view.getChildren().clear();
                ExpenseDetail expenseDetail = new ExpenseDetail(model);
                view.getChildren().add(expenseDetail.getView());
            }
        });

        // Backup pair: both buttons open BackupDetail.
        btnBackup.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                view.getChildren().clear();
                BackupDetail backupDetail = new BackupDetail(model);
                view.getChildren().add(backupDetail.getView());
            }
        });
        btnAlt_B.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                view.getChildren().clear();
                BackupDetail backupDetail = new BackupDetail(model);
                view.getChildren().add(backupDetail.getView());
            }
        });

        // Right-half pattern: the module's view is added to view before btnAdd is fired, so the
        // action triggered by btnAdd runs with the module already under view.
        btnAlt_U.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                view.getChildren().clear();
                PurchaseDetail purchaseDetail = new PurchaseDetail(model);
                view.getChildren().add(purchaseDetail.getView());
                // fire() runs btnAdd's action as if it were pressed, and does nothing while that
                // button is disabled.
                purchaseDetail.btnAdd.fire();
            }
        });
        btnNewPurchase.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                view.getChildren().clear();
                PurchaseDetail purchaseDetail = new PurchaseDetail(model);
                view.getChildren().add(purchaseDetail.getView());
                purchaseDetail.btnAdd.fire();
            }
        });

        // The order pair opens OrderDetail and fires its btnAdd; on Android or web runs both
        // buttons are mouse transparent, so this path runs only on other platforms.
        btnAlt_O.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                view.getChildren().clear();
                OrderDetail orderDetail = new OrderDetail(model);
                view.getChildren().add(orderDetail.getView());
                orderDetail.btnAdd.fire();
            }
        });
        btnNewOrder.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                view.getChildren().clear();
                OrderDetail orderDetail = new OrderDetail(model);
                view.getChildren().add(orderDetail.getView());
                orderDetail.btnAdd.fire();
            }
        });

        // The expense add pair opens ExpenseDetail and fires its btnAdd.
        btnAlt_E.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                view.getChildren().clear();
                ExpenseDetail expenseDetail = new ExpenseDetail(model);
                view.getChildren().add(expenseDetail.getView());
                expenseDetail.btnAdd.fire();
            }
        });
        btnNewExpense.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                view.getChildren().clear();
                ExpenseDetail expenseDetail = new ExpenseDetail(model);
                view.getChildren().add(expenseDetail.getView());
                expenseDetail.btnAdd.fire();
            }
        });

        // The invoice add pair opens InvoiceDetail and fires btnAdd. The btnAlt_i pair opens the
        // same class without firing it, and this pair cannot be reached by the pointer on Android
        // or web runs.
        btnAlt_N.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                view.getChildren().clear();
                InvoiceDetail invoiceDetail = new InvoiceDetail(model);
                view.getChildren().add(invoiceDetail.getView());
                invoiceDetail.btnAdd.fire();
            }
        });
        btnNewInvoice.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                view.getChildren().clear();
                InvoiceDetail invoiceDetail = new InvoiceDetail(model);
                view.getChildren().add(invoiceDetail.getView());
                invoiceDetail.btnAdd.fire();
            }
        });

        // The supplier payable pair opens SupplierLedgerDetail and fires its btnAdd.
        btnAlt_Q.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                view.getChildren().clear();
                SupplierLedgerDetail supplierLedgerDetail = new SupplierLedgerDetail(model);
                view.getChildren().add(supplierLedgerDetail.getView());
                supplierLedgerDetail.btnAdd.fire();
            }
        });
        btnSupplierPayable.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                view.getChildren().clear();
                SupplierLedgerDetail supplierLedgerDetail = new SupplierLedgerDetail(model);
                view.getChildren().add(supplierLedgerDetail.getView());
                supplierLedgerDetail.btnAdd.fire();
            }
        });

        // The customer receivable pair opens CustomerLedgerDetail and fires its btnAdd.
        btnAlt_Y.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                view.getChildren().clear();
                CustomerLedgerDetail customerLedgerDetail = new CustomerLedgerDetail(model);
                view.getChildren().add(customerLedgerDetail.getView());
                customerLedgerDetail.btnAdd.fire();
            }
        });
        btnCustomerReceivable.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                view.getChildren().clear();
                CustomerLedgerDetail customerLedgerDetail = new CustomerLedgerDetail(model);
                view.getChildren().add(customerLedgerDetail.getView());
                customerLedgerDetail.btnAdd.fire();
            }
        });

        // The barcode pair is the only right-half pair that opens its module without firing a
        // btnAdd.
        btnAlt_G.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                view.getChildren().clear();
                GenerateBarcode generateBarcode = new GenerateBarcode(model);
                view.getChildren().add(generateBarcode.getView());
            }
        });
        btnBarcode.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                view.getChildren().clear();
                GenerateBarcode generateBarcode = new GenerateBarcode(model);
                view.getChildren().add(generateBarcode.getView());
            }
        });
    }

    /**
     * Returns the same pane for the object's whole life; after any double-click its content is the
     * opened module instead of the list.
     */
    public StackPane getView() {
        return view;
    }

    /**
     * Builds one column. For each index i it sizes btnShortCut[i], sets its text to btnText[i],
     * wraps it in a centred HBox whose layoutY is layoutY[i], and appends that HBox to a new VBox,
     * so rows appear in array order. The loop runs over btnShortCut's length, so the other two
     * arrays must be at least that long or an ArrayIndexOutOfBoundsException is thrown; empty
     * arrays give an empty VBox. A node can have only one parent, so passing the same button to
     * two calls moves it to the later column.
     */
    public VBox createShortcut(Button[] btnShortCut, double[] layoutY, String[] btnText) {
        VBox vbx = new VBox();
        // Hgrow takes effect once this VBox is placed in an HBox, as all four columns are, so
        // sibling columns share spare width.
        HBox.setHgrow(vbx, Priority.ALWAYS);
        vbx.setPrefHeight(200.0);
        vbx.setPrefWidth(100.0);
        for (int i = 0; i < btnShortCut.length; i++) {
            HBox.setHgrow(btnShortCut[i], Priority.ALWAYS);
            // NEGATIVE_INFINITY means use the preferred size, so the button's height stays at its
            // preferred height, while MAX_VALUE lets its width stretch across the row.
            btnShortCut[i].setMaxHeight(Double.NEGATIVE_INFINITY);
            btnShortCut[i].setMaxWidth(Double.MAX_VALUE);
            // The minimum width follows the preferred 252, so the button is not shrunk below that
            // width.
            btnShortCut[i].setMinWidth(Double.NEGATIVE_INFINITY);
            // With mnemonic parsing off, underscores in the translated text are shown as written
            // instead of marking a mnemonic key.
            btnShortCut[i].setMnemonicParsing(false);
            btnShortCut[i].setPrefWidth(252.0);
            btnShortCut[i].setPadding(new Insets(7));
            btnShortCut[i].setText(btnText[i]);

            // One wrapper row per button; the button's own Hgrow makes it fill this HBox's width.
            HBox hbx = new HBox();
            hbx.getChildren().add(btnShortCut[i]);
            hbx.setAlignment(javafx.geometry.Pos.CENTER);
            hbx.setLayoutX(10.0);
            // The row's layoutY comes from the matching entry, for example 45 for index 2 in every
            // column built here.
            hbx.setLayoutY(layoutY[i]);
            hbx.setPrefHeight(0.0);
            hbx.setPrefWidth(225.0);
            // Appending in loop order fixes the row order, so index 0 is the top row.
            vbx.getChildren().add(hbx);
        }
        // The caller adds the returned VBox to a body half; createShortcut keeps no reference to
        // it.
        return vbx;
    }
}
