package com.briverio.esalesanalyst.module.purchase;

import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.module.customer.AccountsTestKit;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.time.LocalDate;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import javafx.application.Platform;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextInputControl;
import javafx.scene.layout.StackPane;
import javafx.stage.Window;

/**
 * A supplier, two batch products and cash in hand, written as the product, supplier and cash
 * screens write them, and the calls the purchase screens' tests share.
 */
public final class PurchaseFixture {

    /**
     * Only static helpers, so no instances.
     */
    private PurchaseFixture() {
    }

    /** Suppliers 1 "Supply Co" and 2 "Zenith Traders" (no opening balance); Alpha Soap (5 in stock) and Beta Oil (none), unit PCS; 10000 cash. */
    public static Model shop() throws Exception {
        Model model = AccountsTestKit.model();
        run(model, "INSERT INTO tbl_supplier (id, date, name, company_name, phone_no, cnic, email, address, description, discount)"
                + " VALUES (1, CURRENT_DATE, 'Supply Co', '', '0300', '', '', '', '', 0),"
                + " (2, CURRENT_DATE, 'Zenith Traders', '', '0301', '', '', '', '', 0)");
        // Each supplier gets a zero opening balance row in the ledger, as the supplier screen
        // writes one.
        run(model, "INSERT INTO tbl_supplier_ledger (supplier_id, date, description, amount) VALUES (1, CURRENT_DATE,"
                + " 'Opening Balance(Payable)', 0), (2, CURRENT_DATE, 'Opening Balance(Payable)', 0)");
        run(model, "INSERT INTO tbl_category (id, category_name) VALUES (1, 'Household')");
        run(model, "INSERT INTO tbl_sub_category (id, name) VALUES (1, 'Cleaning')");
        // category, sub_category and uom hold the id 1 as text. Both products are batch products.
        run(model, "INSERT INTO tbl_product (id, p_name, company_name, category, sub_category, barcode, uom, size, qty, tax, product_type,"
                + " location) VALUES (1, 'Alpha Soap', 'Acme', '1', '1', 'A1', '1', '1', 5, 0, 'With Batch', 'R1'),"
                + " (2, 'Beta Oil', 'Zenith', '1', '1', 'B1', '1', '1', 0, 0, 'With Batch', 'R2')");
        // Purchase tests depend on this 10000, such as the refused payment above cash.
        run(model, "INSERT INTO tbl_cash_register (description, payment_in, payment_out, date, ids) VALUES ('Opening', 10000, 0, CURRENT_DATE, 'O1')");
        // The program opens its pool long before a screen; a screen started while this pool still
        // fills its first connections leaves it unable to grow.
        for (int i = 0; i < 100 && model.getHikariPool().getTotalConnections() < 2; i++) {
            // At most 100 waits of 50 ms, or 5 s. The model is returned even if the pool never
            // reaches two connections.
            Thread.sleep(50);
        }
        return model;
    }

    /** A purchase of one batch line as the purchase screen writes it: purchase, detail, stock, ledger, cash. */
    public static void purchase(Model model, int id, LocalDate date, int supplier, int product, String batch, double qty,
            double price, double paid) throws Exception {
        // Payable is qty x price, for example 10 x 50 = 500. supplier_id and paid are stored as
        // text.
        run(model, "INSERT INTO tbl_purchase (id, date, supplier_id, discount_in_amt, discount_in_per, payable, paid, payment_method,"
                + " invoice_no, tax, adv_payment) VALUES (?, ?, ?, 0, 0, ?, ?, 'Cash', ?, 0, 0)",
                id, Date.valueOf(date), String.valueOf(supplier), qty * price, String.valueOf(paid), "INV-" + id);
        run(model, "INSERT INTO tbl_purchase_detail (product_id, purchase_id, batch_no, pur_price, rec_qty, amount, uom, packing,"
                + " sales_tax, wht_tax) VALUES (?, ?, ?, ?, ?, ?, '1', 1, 0, 0)",
                String.valueOf(product), String.valueOf(id), batch, price, qty, qty * price);
        // ids "P" + id ties the stock row to its purchase. The balance is qty x price.
        run(model, "INSERT INTO tbl_stock (date, batch_no, quantity, pur_price, expiry_status, stock_type, product_id, description, ids,"
                + " balance) VALUES (?, ?, ?, ?, 'OFF', 'Purchase', ?, ?, ?, ?)",
                Date.valueOf(date), batch, qty, price, product, "# " + id, "P" + id, qty * price);
        run(model, "UPDATE tbl_product SET qty = qty + ? WHERE id = ?", qty, product);
        // The ledger takes the unpaid part, for example 500 - 200 = 300. It shares ids "PC" + id
        // with the cash row, which is written even when paid is 0.
        run(model, "INSERT INTO tbl_supplier_ledger (supplier_id, date, description, amount, ids) VALUES (?, ?, ?, ?, ?)",
                supplier, Date.valueOf(date), "Purchase # " + id + " (Cash)", qty * price - paid, "PC" + id);
        run(model, "INSERT INTO tbl_cash_register (description, payment_in, payment_out, date, ids) VALUES (?, 0, ?, ?, ?)",
                "Purchase # " + id, paid, Date.valueOf(date), "PC" + id);
    }

    /**
     * Binds the parameters in order from index 1 and runs a statement that changes rows. Each call
     * borrows a pooled connection and gives it back.
     */
    public static void run(Model model, String sql, Object... params) throws Exception {
        try (Connection con = model.getHikariPool().getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            ps.executeUpdate();
        }
    }

    /** Shows a screen in the program's window, as the menu opens it in the main window. */
    public static <T> T open(Model model, Callable<T> screen, Function<T, Parent> view) throws Exception {
        return AccountsTestKit.fx(() -> {
            T opened = screen.call();
            // Sets a 1280 x 800 scene on the program's stage. This runs inside fx because the
            // stage may only be touched on the JavaFX thread.
            model.getStage().setScene(new Scene(view.apply(opened), 1280, 800));
            model.getStage().show();
            return opened;
        });
    }

    /**
     * Text of the report that the program's PDF viewer window shows, once it opens, with its white
     * space taken out (the viewer gives a table's cells on lines of their own); the window is closed.
     */
    public static String shownReport() throws Exception {
        String text = AccountsTestKit.viewerText();
        // Empty text means no viewer window came up.
        if (text.isEmpty()) {
            throw new AssertionError("no report window opened");
        }
        // Removing all white space lets assertions match run-together text such as
        // "SupplyCo200300500".
        return text.replaceAll("\\s", "");
    }

    /**
     * Answers the delete remarks form that a list's Delete button lays over its view, then the
     * program's confirmation dialog with OK.
     */
    public static void deleteWithRemarks(StackPane view, String remarks) throws Exception {
        // Delete lays its remarks form on top, so the form is the view's last child.
        Parent form = AccountsTestKit.fx(() -> (Parent) view.getChildren().get(view.getChildren().size() - 1));
        TextInputControl text = AccountsTestKit.fx(() -> (TextInputControl) form.lookup(".text-field"));
        // The save button is the first button with text, which skips buttons without text. get()
        // throws if there is none.
        ButtonBase save = AccountsTestKit.fx(() -> (ButtonBase) form.lookupAll(".button").stream()
                .filter(b -> b instanceof ButtonBase && !((ButtonBase) b).getText().isEmpty()).findFirst().get());
        AccountsTestKit.fx(() -> text.setText(remarks));
        // The fire is queued without waiting, so this thread can go on to find and answer the
        // confirmation dialog it opens.
        Platform.runLater(save::fire);
        await(() -> Window.getWindows().stream().anyMatch(w -> w.getScene() != null && w.getScene().getRoot() instanceof DialogPane));
        AccountsTestKit.fx(() -> Window.getWindows().stream()
                .filter(w -> w.getScene() != null && w.getScene().getRoot() instanceof DialogPane)
                .map(w -> (Button) ((DialogPane) w.getScene().getRoot()).lookupButton(ButtonType.OK))
                .findFirst().get().fire());
        // Lets the work queued after OK run before returning.
        AccountsTestKit.fx(() -> { });
    }

    /** Calls a screen's own private method on the JavaFX thread, as its handlers call it. */
    public static Object call(Object screen, String name, Object... args) throws Exception {
        // Only methods declared on the screen's own class are searched. The first one matching the
        // name and parameter count is used, and none throws NoSuchMethodException.
        for (Method method : screen.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                return AccountsTestKit.fx(() -> method.invoke(screen, args));
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Waits, letting the JavaFX thread run, until the condition holds (screens load in a task). */
    public static void await(BooleanSupplier condition) throws Exception {
        // Checks up to 200 times, 50 ms apart, or 10 s. A timeout does not fail here; the caller's
        // assertions then fail.
        for (int i = 0; i < 200 && !AccountsTestKit.fx(condition::getAsBoolean); i++) {
            Thread.sleep(50);
        }
        // Lets work still queued on the JavaFX thread run before returning.
        AccountsTestKit.fx(() -> { });
    }
}
