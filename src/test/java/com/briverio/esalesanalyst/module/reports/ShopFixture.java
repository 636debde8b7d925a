/*
 * Seeds a small shop into the test database by writing the same tables that the invoice, purchase
 * and return screens write, so that report tests can check their totals against numbers worked by
 * hand. seed builds the whole shop. invoice and purchase each write one document, with its stock
 * movement through stock and its cash-register row through cash. Every statement goes through run,
 * which borrows its own pooled connection. The rows of one document share an ids value such as
 * "I1", "IC1", "P2" or "PC2".
 */
package com.briverio.esalesanalyst.module.reports;

import com.briverio.esalesanalyst.helper.Model;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.time.LocalDate;

/**
 * A small shop whose profit is known, written as the invoice, return and purchase screens write
 * their rows.
 *
 * <p>In March 2024: purchase of 10 Alpha Soap at 50 (Beta Oil, 5 at 100, came in February and one
 * Beta left on a February invoice). Invoice 1 to Ali: 4 Alpha at 80 = 320 and 2 Beta at 150 less
 * 10% = 270. Invoice 2 to Bilal: 2 Alpha at 80 = 160, paid 100, of which 1 (80) comes back on an
 * invoice return. Ali returns 1 Beta item-wise (135). Profit: Alpha 400 - 250 = 150, Beta 135 - 100 = 35.
 */
public final class ShopFixture {

    /**
     * The dates the seeded rows fall on: February holds the Beta purchase and invoice 3, March
     * holds the rest, and MAR_1 and MAR_31 bound that month.
     */
    public static final LocalDate FEB_1 = LocalDate.of(2024, 2, 1);
    public static final LocalDate FEB_20 = LocalDate.of(2024, 2, 20);
    public static final LocalDate MAR_1 = LocalDate.of(2024, 3, 1);
    public static final LocalDate MAR_10 = LocalDate.of(2024, 3, 10);
    public static final LocalDate MAR_12 = LocalDate.of(2024, 3, 12);
    public static final LocalDate MAR_31 = LocalDate.of(2024, 3, 31);

    private ShopFixture() {
    }

    /**
     * Uses fixed ids, such as 1 and 2 for the categories, products and customers; the later rows
     * refer to these ids as text, such as '1'.
     */
    public static void seed(Model model) throws Exception {
        run(model, "INSERT INTO tbl_category (id, category_name) VALUES (1, 'Soaps'), (2, 'Oils')");
        run(model, "INSERT INTO tbl_sub_category (id, name) VALUES (1, 'Bars'), (2, 'Bottles')");
        // Product 1 is Alpha Soap and product 2 is Beta Oil; category and sub_category hold the
        // ids inserted above, as strings.
        run(model, "INSERT INTO tbl_product (id, p_name, company_name, category, sub_category, size, qty, tax)"
                + " VALUES (1, 'Alpha Soap', 'Acme', '1', '1', '1', 5, 0), (2, 'Beta Oil', 'Zenith', '2', '2', '1', 2, 0)");
        run(model, "INSERT INTO tbl_customer (id, name, area, cnic, phone) VALUES (1, 'Ali', 'North', '11111', '0300'),"
                + " (2, 'Bilal', 'South', '22222', '0301')");
        run(model, "INSERT INTO tbl_supplier (id, name) VALUES (1, 'Supply Co')");

        // Beta comes in on FEB_1 (5 at 100 = 500) and Alpha on MAR_1 (10 at 50 = 500), and each
        // purchase is paid out in full through the cash register.
        purchase(model, 1, FEB_1, 2, 5, 100);
        purchase(model, 2, MAR_1, 1, 10, 50);
        // Invoice 3 is the February sale of one Beta. Invoice 1 is paid in full, so its ledger
        // amount is 590 - 590 = 0. Invoice 2 leaves 160 - 100 = 60 on Bilal's ledger and puts 100
        // into the cash register.
        invoice(model, 3, FEB_20, 1, 150, 150, line(2, 1, 150, 0, 150, 100));
        invoice(model, 1, MAR_10, 1, 590, 590, line(1, 4, 80, 0, 320, 50), line(2, 2, 150, 10, 270, 100));
        invoice(model, 2, MAR_10, 2, 160, 100, line(1, 2, 80, 0, 160, 50));

        // Invoice return of invoice 2: the return and its detail carry the invoice's id.
        run(model, "INSERT INTO tbl_invoice_return (id, invoice_id, date, customer, payable, paid, total, tax)"
                + " VALUES (1, 2, ?, '2', 80, 80, 80, 0)", MAR_12);
        run(model, "INSERT INTO tbl_invoice_return_detail (invoice_id, product_id, batch_no, qty, bonus_qty, price, amt, tax, packing)"
                + " VALUES (2, 1, '', 1, 0, 80, 80, 0, 1)");
        // The returned Alpha goes back into stock at its purchase price of 50, and the 80 refunded
        // leaves the cash register.
        stock(model, MAR_12, "Invoice Return", 1, 1, 50, "# 2", "IR2");
        cash(model, MAR_12, "Invoice Return # 2", 0, 80, "IRC2");

        // Item-wise return 1 by Ali of one Beta Oil sold at 150 less 10%.
        run(model, "INSERT INTO tbl_item_wise_return (id, date, customer, payable, paid, total, tax)"
                + " VALUES (1, ?, '1', 135, 135, 135, 0)", MAR_12);
        // Discount 10 is the percent and discount_in_amt 15 is the amount it takes off the price
        // of 150, which leaves the 135 refunded.
        run(model, "INSERT INTO tbl_item_wise_return_detail (return_id, product_id, batch_no, qty, bonus_qty, price, amt, tax,"
                + " discount, discount_in_amt, packing) VALUES (1, 2, '', 1, 0, 150, 135, 0, 10, 15, 1)");
        // The returned Beta goes back into stock at its purchase price of 100, and the 135 refund
        // leaves the cash register.
        stock(model, MAR_12, "Sale Item Return", 2, 1, 100, "#1", "SIR1");
        cash(model, MAR_12, "Sale Item Return # 1", 0, 135, "SIRC1");
    }

    /** One invoice line: product, qty, price, discount %, amount, purchase price. */
    public static double[] line(double product, double qty, double price, double discount, double amount, double purPrice) {
        return new double[]{product, qty, price, discount, amount, purPrice};
    }

    /**
     * Writes the invoice header with balance = payable - paid and items = the number of lines,
     * stored as text. It then writes a detail row and an outgoing stock row for each line, and
     * finally the ledger and cash rows, all keyed by the invoice id.
     */
    public static void invoice(Model model, int id, LocalDate date, int customer, double payable, double paid, double[]... lines)
            throws Exception {
        run(model, "INSERT INTO tbl_invoice (id, date, customer, invoice_on, paid, balance, total, items, discount, payable, tax)"
                + " VALUES (?, ?, ?, 'Cash', ?, ?, ?, ?, 0, ?, 0)", id, date, String.valueOf(customer), paid, payable - paid, payable,
                String.valueOf(lines.length), payable);
        for (double[] l : lines) {
            // discount_in_amt is worked out as qty × price − amount: for line(2, 2, 150, 10, 270,
            // 100) that gives 2 × 150 − 270 = 30.
            run(model, "INSERT INTO tbl_invoice_detail (invoice_id, product_id, batch_no, qty, bonus_qty, price, amt, tax,"
                    + " pur_price, discount, discount_in_amt, packing) VALUES (?, ?, '', ?, 0, ?, ?, 0, ?, ?, ?, 1)",
                    id, (int) l[0], l[1], l[2], l[4], l[5], l[3], l[1] * l[2] - l[4]);
            // Sold quantity is stored as a negative number, so two Beta at 100 give a quantity of
            // −2 and a balance of −200.
            stock(model, date, "Invoice", (int) l[0], -l[1], l[5], "#" + id, "I" + id);
        }
        // The ledger row holds only the unpaid part and the cash row only the part paid, and both
        // are stored under "IC" + id.
        run(model, "INSERT INTO tbl_customer_ledger (customer_id, date, description, amount, ids) VALUES (?, ?, ?, ?, ?)",
                customer, date, "Invoice # " + id + " (Cash)", payable - paid, "IC" + id);
        cash(model, date, "Invoice # " + id, paid, 0, "IC" + id);
    }

    /**
     * Writes the header, one detail line worth qty × price, an incoming stock row and a cash
     * payment of the whole amount; paid is passed as text, while payable is passed as a number.
     */
    static void purchase(Model model, int id, LocalDate date, int product, double qty, double price) throws Exception {
        run(model, "INSERT INTO tbl_purchase (id, date, supplier_id, payable, paid, tax, adv_payment, discount_in_amt, discount_in_per)"
                + " VALUES (?, ?, '1', ?, ?, 0, 0, 0, 0)", id, date, qty * price, String.valueOf(qty * price));
        run(model, "INSERT INTO tbl_purchase_detail (product_id, purchase_id, batch_no, pur_price, rec_qty, amount, packing)"
                + " VALUES (?, ?, '', ?, ?, ?, 1)", String.valueOf(product), String.valueOf(id), price, qty, qty * price);
        stock(model, date, "Purchase", product, qty, price, "# " + id, "P" + id);
        cash(model, date, "Purchase # " + id, 0, qty * price, "PC" + id);
    }

    /**
     * balance is the value of the movement, qty × purPrice, so it has the same sign as qty.
     */
    static void stock(Model model, LocalDate date, String type, int product, double qty, double purPrice, String description,
            String ids) throws Exception {
        run(model, "INSERT INTO tbl_stock (date, batch_no, quantity, expiry_status, stock_type, product_id, description, ids,"
                + " balance, pur_price) VALUES (?, '', ?, 'OFF', ?, ?, ?, ?, ?, ?)", date, qty, type, product, description, ids,
                qty * purPrice, purPrice);
    }

    static void cash(Model model, LocalDate date, String description, double in, double out, String ids) throws Exception {
        run(model, "INSERT INTO tbl_cash_register (description, payment_in, payment_out, date, ids) VALUES (?, ?, ?, ?, ?)",
                description, in, out, date, ids);
    }

    /**
     * Binds the params in order to the ? marks, turning each LocalDate into java.sql.Date so that
     * the driver gets a SQL date; other values go to setObject as they are. The connection is
     * closed again after its single update.
     */
    public static void run(Model model, String sql, Object... params) throws Exception {
        try (Connection con = model.getHikariPool().getConnection();
             PreparedStatement ps = con.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i] instanceof LocalDate ? java.sql.Date.valueOf((LocalDate) params[i]) : params[i]);
            }
            ps.executeUpdate();
        }
    }
}
