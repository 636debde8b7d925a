/*
 * Closes a financial year in the embedded HSQLDB database and lets the user open an archived year
 * later. showFinancialClosing asks for a typed password and a batch policy, then writes a full
 * database backup to a folder the user picks. Only after the backup succeeds does it call
 * financialClosing, which reads every running balance, wipes the transactional tables, resets
 * their id counters and writes the balances back as dated opening entries.
 * getProductsFromStockQuery turns the batch policy into the stock query. viewFinancialClosing
 * unpacks a backup archive into FINANCIAL_CLOSING_FOLDER and starts a second App instance over it.
 */
package com.briverio.esalesanalyst.module.financial_closing;

import com.briverio.esalesanalyst.App;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Loggers;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.TextInputAndComboBoxDialog;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.hsqldb.lib.tar.DbBackupMain;
import org.hsqldb.lib.tar.TarMalformatException;

/**
 * Holds no state of its own beyond helpers built from one Model, so each instance works on
 * whatever database that Model points at.
 */
public class FinancialClosing {

    /**
     * The folder that viewFinancialClosing extracts a closed year into, and that DbConnection
     * opens for a Model in the financial-year view.
     */
    public static final String FINANCIAL_CLOSING_FOLDER = "C:\\eSales Analyst Database (Financial Closing)";

    private final Model model;
    /**
     * Gives both the prepared statements for the backup and the raw Connection used for the whole
     * closing run.
     */
    private final DbConnection dbCon;
    private final Alerts alerts;
    private final Trans hTrans;

    /**
     * Builds every helper from the same Model so alerts, translations and database access share
     * one context.
     */
    public FinancialClosing(Model model) {
        this.model = model;
        dbCon = new DbConnection(model);
        alerts = new Alerts(model);
        hTrans = new Trans(model);
    }

    /**
     * Entry point for closing a year. It runs only when the dialog returns a matching password, a
     * batch option is selected and a backup folder is chosen; any other path shows an error or
     * does nothing, and no data is changed.
     */
    public void showFinancialClosing() {

        // The same value is printed in the dialog's prompt, so the user confirms by typing back
        // what is displayed.
        String password = "27KGY31";

        TextInputAndComboBoxDialog dialog = new TextInputAndComboBoxDialog();
        dialog.setTitle("Alert!");
        dialog.setHeaderText("You are going to close financial year: Confirm before closing");
        dialog.setContentText("Enter Password (" + password + "):");
        dialog.setComboBoxLabelText("What should we do about Batches?");
        dialog.setComboBoxItems("Reserve Batches with 0 value", "Delete extra Batches with 0 value");
        dialog.initOwner(model.getStageMdi()); // Set parent stage of the dialog.
        dialog.initModality(Modality.APPLICATION_MODAL); // Block input to other windows.
        // An empty Optional means the dialog was cancelled, and the method then ends without any
        // alert.
        Optional<String> result = dialog.showAndWait();

        if (result.isPresent()) {

            // Both checks are needed: the selected combo index later picks the stock query, so an
            // empty selection must not reach financialClosing.
            if (result.get().equals(password) && !dialog.getComboBox().getSelectionModel().isEmpty()) {

                DirectoryChooser chooser = new DirectoryChooser();
                chooser.setTitle("Save Financial Closing Year Data");
                // Returns null when the user cancels the folder dialog, which is handled as a
                // missing backup below.
                File backupDir = chooser.showDialog(model.getStage());
                if (backupDir != null) {

                    // Gives a timestamp such as yyyyMMdd-hhmmss; the dash is replaced by T when
                    // the file name is built, so the name has no dashes in its time part.
                    String pattern = "yyyyMMdd-hhmmss";
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
                    String date = simpleDateFormat.format(new Date());
                    // The .tar.gz suffix matches the filter that viewFinancialClosing uses when
                    // the archive is opened again.
                    String fileName = "eSales-Analyst-Financial-Closing-" + date.replaceAll("-", "T") + ".tar.gz";
                    File destination = new File(backupDir.getAbsolutePath());
                    // HSQLDB's BACKUP DATABASE statement writes the archive straight to the chosen
                    // path, so no file copying happens in Java.
                    String backup = "BACKUP DATABASE TO '" + destination + "/" + fileName + "'";
                    try {
                        PreparedStatement ps = dbCon.prepareStatement(backup);
                        ps.execute();
                        // Closes the connection behind the prepared statement; financialClosing
                        // opens a fresh one.
                        ps.getConnection().close();
                    } catch (SQLException e) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
                        // A failed backup returns here, before financialClosing is reached, so no
                        // table is deleted without an archive.
                        alerts.showErrorAlert(hTrans.trans("a_title_err_at_error"), hTrans.trans("first_you_must_have_a_backup_before_closing_financial_year"));
                        return;
                    }

                    // now call the financial closing year stuff
                    financialClosing(dialog.getComboBox().getSelectionModel().getSelectedIndex());
                } else {
                    // Reached when the folder dialog was cancelled; nothing is backed up or
                    // deleted.
                    alerts.showErrorAlert(hTrans.trans("a_title_err_at_error"), hTrans.trans("first_you_must_have_a_backup_before_closing_financial_year"));
                }
            } else {
                // Covers both a wrong password and a missing batch choice, because both fail the
                // same condition.
                alerts.showErrorAlert("Wrong Password!", "Your entered a wrong Password or you have not told about Batches. Please try again.");
            }
        }
    }

    /**
     * Works in three phases on one connection: read every balance, open order and id maximum into
     * local lists; run the DELETE and id-restart batches; then insert opening rows and re-insert
     * the saved orders. No transaction is started here, so each executed batch takes effect as it
     * runs. selectedIndex 0 keeps all stock batches; any other value applies the zero-batch
     * pruning query.
     */
    private void financialClosing(int selectedIndex) {
        // The try-with-resources closes this connection when the method ends, including on an
        // SQLException.
        try (Connection con = dbCon.getConnection()) {

            // Stays 0 when there are no cash rows, since SUM over no rows is NULL and getDouble
            // returns 0 for NULL.
            double openingCashRegister = 0;
            // opening cash register
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(payment_in) - sum(payment_out) FROM tbl_cash_register");
            if (rs.next()) {
                openingCashRegister = rs.getDouble(1);
            }

            // opening bank ledger balance
            ArrayList<Double> openingBackLedger = new ArrayList<>();
            ArrayList<Integer> bankId = new ArrayList<>();
            // One row per bank_name group, so each bank gets a single net balance; the two lists
            // are filled in step and share an index.
            rs = dbCon.csExecuteQuery(con, "SELECT SUM(payment_in) - sum(payment_out), bank_name FROM tbl_bank_statement GROUP BY bank_name");
            while (rs.next()) {
                openingBackLedger.add(rs.getDouble(1));
                bankId.add(rs.getInt(2));
            }

            // opening customer balance
            ArrayList<Double> customerOpeningBalance = new ArrayList<>();
            ArrayList<Integer> customerId = new ArrayList<>();
            // Sums every ledger amount per customer, e.g. entries of 300 and -120 give an opening
            // balance of 180.
            rs = dbCon.csExecuteQuery(con, "SELECT SUM(amount), customer_id FROM tbl_customer_ledger GROUP BY customer_id");
            while (rs.next()) {
                customerOpeningBalance.add(rs.getDouble(1));
                customerId.add(rs.getInt(2));
            }

            // opening supplier balance
            ArrayList<Double> supplierOpeningBalance = new ArrayList<>();
            ArrayList<Integer> supplierId = new ArrayList<>();
            // Same per-party net as the customer ledger, keyed by supplier_id.
            rs = dbCon.csExecuteQuery(con, "SELECT SUM(amount), supplier_id FROM tbl_supplier_ledger GROUP BY supplier_id");
            while (rs.next()) {
                supplierOpeningBalance.add(rs.getDouble(1));
                supplierId.add(rs.getInt(2));
            }

            // opening employee balance
            ArrayList<Double> employeeOpeningBalance = new ArrayList<>();
            ArrayList<Integer> employeeId = new ArrayList<>();
            // Same per-party net, keyed by employee_id.
            rs = dbCon.csExecuteQuery(con, "SELECT SUM(amount), employee_id FROM tbl_employee_ledger GROUP BY employee_id");
            while (rs.next()) {
                employeeOpeningBalance.add(rs.getDouble(1));
                employeeId.add(rs.getInt(2));
            }

            // opening stock products
            ArrayList<Double> productOpeningStock = new ArrayList<>();
            ArrayList<Integer> productId = new ArrayList<>();
            ArrayList<String> productBatchNo = new ArrayList<>();
            ArrayList<Double> productBalance = new ArrayList<>();
            ArrayList<String> productExpiryDate = new ArrayList<>();

            // get the products from stock based on either reserving 0 value batches or deleting the extra ones
            rs = dbCon.csExecuteQuery(con, getProductsFromStockQuery(selectedIndex));

            // Columns are read by alias name, so both query variants must return product_id,
            // batch_no, quantity, balance and expiry_date.
            while (rs.next()) {
                productId.add(rs.getInt("product_id"));
                productBatchNo.add(rs.getString("batch_no"));

                productOpeningStock.add(rs.getDouble("quantity"));
                productBalance.add(rs.getDouble("balance"));
                productExpiryDate.add(rs.getString("expiry_date"));
            }

            // Created before the deletes but executed last: the order rows are captured as INSERT
            // text now, while tbl_order still holds them, and replayed after the tables are
            // cleared.
            Statement stmtInsertOrder = con.createStatement();

            // keep the order details which have not been purchased yet
            ArrayList<Integer> orderNoArray = new ArrayList<>();
            // Selects order lines whose order number has no purchase row for the same product,
            // meaning orders still waiting to be received.
            rs = dbCon.csExecuteQuery(con, "SELECT order_no, product_id, pur_price, qty, max_quantity, avail_qty, uom, packing FROM tbl_order_detail AS od WHERE order_no NOT IN (SELECT order_no FROM tbl_purchase_detail AS p WHERE p.order_no = od.order_no AND p.product_id = od.product_id)");
            while (rs.next()) {
                int orderNo = rs.getInt("order_no");
                int orderProductId = rs.getInt("product_id");
                double purPrice = rs.getDouble("pur_price");
                double qty = rs.getDouble("qty");
                double maxQuantity = rs.getDouble("max_quantity");
                double availQty = rs.getDouble("avail_qty");
                String uom = rs.getString("uom");
                int packing = rs.getInt("packing");

                // remember the order no to restore the order too
                orderNoArray.add(orderNo);

                // now add all the order records to restore the order detail
                stmtInsertOrder.addBatch("INSERT INTO tbl_order_detail (order_no, product_id, pur_price, qty, max_quantity, avail_qty, uom, packing) VALUES("
                        + orderNo + ", " + orderProductId + ", " + purPrice + ", " + qty + ", " + maxQuantity + ", " + availQty + ", '" + escapeQuotes(uom) + "', " + packing + ");");
            }
            // remove all the duplicated order nos from order array
            HashSet<Integer> set = new HashSet<>(orderNoArray);
            // One order can have several detail lines, so its number appears several times; the
            // set leaves one entry per order so each header is inserted once.
            orderNoArray.clear();
            orderNoArray.addAll(set);

            // now add all the order records now
            for (int i = 0; i < orderNoArray.size(); i++) {
                // Reads the header for each kept order so it can be recreated alongside its detail
                // lines.
                rs = dbCon.csExecuteQuery(con, "SELECT date, order_no, supplier_id, adv_payment, payment_method, bank_name, slip_no, description, order_type FROM tbl_order AS o WHERE o.order_no = " + orderNoArray.get(i));
                while (rs.next()) {
                    String date = rs.getString("date");
                    int orderNo = rs.getInt("order_no");
                    int orderSupplierId = rs.getInt("supplier_id");
                    double advPayment = rs.getDouble("adv_payment");
                    String paymentMethod = rs.getString("payment_method");
                    String bankName = rs.getString("bank_name");
                    String slipNo = rs.getString("slip_no");
                    String description = rs.getString("description");
                    String orderType = rs.getString("order_type");

                    // now add all the order records to restore the order
                    stmtInsertOrder.addBatch("INSERT INTO tbl_order (date, order_no, supplier_id, adv_payment, payment_method, bank_name, slip_no, description, order_type) VALUES ('"
                            + escapeQuotes(date) + "', " + orderNo + ", " + orderSupplierId + ", " + advPayment + ", '" + escapeQuotes(paymentMethod) + "', '" + escapeQuotes(bankName) + "', '" + escapeQuotes(slipNo) + "', '" + escapeQuotes(description) + "', '" + escapeQuotes(orderType) + "')");
                }
            }
            // keep the memorize invoice ids to continue from
            int memorizeId = 1;
            // If the table is empty, MAX returns NULL and getInt gives 0, so the restart value
            // becomes 1.
            rs = dbCon.csExecuteQuery(con, "SELECT max(id) FROM tbl_memorize_invoice");
            while (rs.next()) {
                memorizeId = rs.getInt(1);
            }
            // Same handling as the invoice maximum: an empty table yields 0 and a restart at 1.
            int memorizeDetailId = 1;
            // This reads the highest detail id, and one past that value becomes the restart value
            // of the detail table's id column.
            rs = dbCon.csExecuteQuery(con, "SELECT max(id) FROM tbl_memorize_invoice_detail");
            while (rs.next()) {
                memorizeDetailId = rs.getInt(1);
            }

            // Clears every transactional table; the balances and orders needed afterwards are
            // already held in memory.
            Statement statement = con.createStatement();

            // The order of these deletes matters only if the schema has foreign keys between the
            // tables; all of them run in one batch.
            statement.addBatch("DELETE FROM tbl_invoice;");
            statement.addBatch("DELETE FROM tbl_invoice_detail;");
            statement.addBatch("DELETE FROM tbl_item_wise_return;");
            statement.addBatch("DELETE FROM tbl_item_wise_return_detail;");
            statement.addBatch("DELETE FROM tbl_invoice_return;");
            statement.addBatch("DELETE FROM tbl_invoice_return_detail;");
            // Only converted memorized invoices are removed, and the next line deletes detail rows
            // left without a parent.
            statement.addBatch("DELETE FROM tbl_memorize_invoice WHERE m_status = 'Converted';");
            // Must follow the header delete in the batch so the orphan check sees the remaining
            // memorized invoices.
            statement.addBatch("DELETE FROM tbl_memorize_invoice_detail WHERE invoice_id NOT IN (SELECT id FROM tbl_memorize_invoice);");
            statement.addBatch("DELETE FROM tbl_order_detail;");
            statement.addBatch("DELETE FROM tbl_order;");
            statement.addBatch("DELETE FROM tbl_purchase;");
            statement.addBatch("DELETE FROM tbl_purchase_detail;");
            statement.addBatch("DELETE FROM tbl_purchase_return;");
            statement.addBatch("DELETE FROM tbl_purchase_return_detail;");
            statement.addBatch("DELETE FROM tbl_purchase_item_return;");
            statement.addBatch("DELETE FROM tbl_purchase_item_return_detail;");
            statement.addBatch("DELETE FROM tbl_expense;");
            statement.addBatch("DELETE FROM tbl_salary;");
            statement.addBatch("DELETE FROM tbl_revenue;");
            statement.addBatch("DELETE FROM tbl_backup;");
            statement.addBatch("DELETE FROM tbl_delete_history;");

            statement.addBatch("DELETE FROM tbl_cash_register;");
            statement.addBatch("DELETE FROM tbl_bank_statement;");
            statement.addBatch("DELETE FROM tbl_customer_ledger;");
            statement.addBatch("DELETE FROM tbl_supplier_ledger;");
            statement.addBatch("DELETE FROM tbl_employee_ledger;");
            statement.addBatch("DELETE FROM tbl_stock;");

            // After this call the source rows are gone; any failure from here on leaves the
            // database partly cleared, with only the earlier backup to restore from.
            statement.executeBatch();

            // now change all the tables id from 1
            Statement stmtChangeTableId = con.createStatement();
            // Restarting identity columns at 1 makes the new year's invoices and ledger rows
            // number from 1.
            stmtChangeTableId.addBatch("ALTER TABLE tbl_invoice ALTER COLUMN id RESTART WITH 1;");
            stmtChangeTableId.addBatch("ALTER TABLE tbl_invoice_detail ALTER COLUMN id RESTART WITH 1;");
            stmtChangeTableId.addBatch("ALTER TABLE tbl_item_wise_return ALTER COLUMN id RESTART WITH 1;");
            stmtChangeTableId.addBatch("ALTER TABLE tbl_item_wise_return_detail ALTER COLUMN id RESTART WITH 1;");
            stmtChangeTableId.addBatch("ALTER TABLE tbl_invoice_return ALTER COLUMN id RESTART WITH 1;");
            stmtChangeTableId.addBatch("ALTER TABLE tbl_invoice_return_detail ALTER COLUMN id RESTART WITH 1;");

            // The memorized invoices that were not converted keep their ids. The counter restarts
            // from one past the captured maximum rather than from 1, so it continues past them.
            stmtChangeTableId.addBatch("ALTER TABLE tbl_memorize_invoice ALTER COLUMN id RESTART WITH " + (memorizeId + 1) + ";");
            // Continues past the kept memorized detail rows, e.g. a maximum id of 57 gives a
            // restart at 58, so new rows do not collide.
            stmtChangeTableId.addBatch("ALTER TABLE tbl_memorize_invoice_detail ALTER COLUMN id RESTART WITH " + (memorizeDetailId + 1) + ";");

            stmtChangeTableId.addBatch("ALTER TABLE tbl_purchase ALTER COLUMN id RESTART WITH 1;");
            stmtChangeTableId.addBatch("ALTER TABLE tbl_purchase_detail ALTER COLUMN id RESTART WITH 1;");
            stmtChangeTableId.addBatch("ALTER TABLE tbl_purchase_return ALTER COLUMN id RESTART WITH 1;");
            stmtChangeTableId.addBatch("ALTER TABLE tbl_purchase_return_detail ALTER COLUMN id RESTART WITH 1;");
            stmtChangeTableId.addBatch("ALTER TABLE tbl_purchase_item_return ALTER COLUMN id RESTART WITH 1;");
            stmtChangeTableId.addBatch("ALTER TABLE tbl_purchase_item_return_detail ALTER COLUMN id RESTART WITH 1;");
            stmtChangeTableId.addBatch("ALTER TABLE tbl_expense ALTER COLUMN id RESTART WITH 1;");
            stmtChangeTableId.addBatch("ALTER TABLE tbl_salary ALTER COLUMN id RESTART WITH 1;");
            stmtChangeTableId.addBatch("ALTER TABLE tbl_revenue ALTER COLUMN id RESTART WITH 1;");
            stmtChangeTableId.addBatch("ALTER TABLE tbl_backup ALTER COLUMN id RESTART WITH 1;");
            stmtChangeTableId.addBatch("ALTER TABLE tbl_delete_history ALTER COLUMN id RESTART WITH 1;");

            stmtChangeTableId.addBatch("ALTER TABLE tbl_cash_register ALTER COLUMN id RESTART WITH 1;");
            stmtChangeTableId.addBatch("ALTER TABLE tbl_bank_statement ALTER COLUMN id RESTART WITH 1;");
            stmtChangeTableId.addBatch("ALTER TABLE tbl_customer_ledger ALTER COLUMN id RESTART WITH 1;");
            stmtChangeTableId.addBatch("ALTER TABLE tbl_supplier_ledger ALTER COLUMN id RESTART WITH 1;");
            stmtChangeTableId.addBatch("ALTER TABLE tbl_employee_ledger ALTER COLUMN id RESTART WITH 1;");
            stmtChangeTableId.addBatch("ALTER TABLE tbl_stock ALTER COLUMN id RESTART WITH 1;");

            stmtChangeTableId.executeBatch();

            // Every opening entry written below is dated with the day the closing runs.
            LocalDate localDate = LocalDate.now();

            // Now recreate tables records
            // insert all the opening balances now
            // insert opening cash register first
            Statement stmtInsert = con.createStatement();
            // The net cash is written as one payment_in row, so a negative net appears as a
            // negative inflow rather than an outflow.
            stmtInsert.addBatch("INSERT INTO tbl_cash_register(description, payment_in, payment_out, date, ids) VALUES ('Cash In (Opening Balance)', "
                    + openingCashRegister + ", 0, '" + localDate + "', 'C1');");

            // insert bank balance now
            for (int i = 0; i < bankId.size(); i++) {
                // bankId and openingBackLedger share an index, so each bank gets a row with its
                // own net as payment_in and 0 as payment_out.
                stmtInsert.addBatch("INSERT INTO tbl_bank_statement(date,  bank_name, slip, payment_in, payment_out, description) VALUES ('"
                        + localDate + "'," + bankId.get(i) + ",null, " + openingBackLedger.get(i) + " ,0, 'Opening Balance')");
            }

            // insert customer balance now
            for (int i = 0; i < customerId.size(); i++) {
                // The sign picks the label: a net below zero is marked Payable, zero or above
                // Receivable; the amount keeps its sign.
                if (customerOpeningBalance.get(i) < 0) {
                    stmtInsert.addBatch("INSERT INTO tbl_customer_ledger(customer_id, date, description, amount) VALUES ("
                            + customerId.get(i) + ",'" + localDate + "','Opening Balance (Payable)', " + customerOpeningBalance.get(i) + ")");
                } else {
                    stmtInsert.addBatch("INSERT INTO tbl_customer_ledger(customer_id, date, description, amount) VALUES ("
                            + customerId.get(i) + ",'" + localDate + "','Opening Balance (Receivable)', " + customerOpeningBalance.get(i) + ")");
                }
            }

            // insert supplier balance now
            for (int i = 0; i < supplierId.size(); i++) {
                // Labels run the opposite way to customers: a negative supplier net is Receivable,
                // zero or above is Payable.
                if (supplierOpeningBalance.get(i) < 0) {
                    stmtInsert.addBatch("INSERT INTO tbl_supplier_ledger(supplier_id, date, description, amount) VALUES ("
                            + supplierId.get(i) + ",'" + localDate + "','Opening Balance (Receivable)', " + supplierOpeningBalance.get(i) + ")");
                } else {
                    stmtInsert.addBatch("INSERT INTO tbl_supplier_ledger(supplier_id, date, description, amount) VALUES ("
                            + supplierId.get(i) + ",'" + localDate + "','Opening Balance (Payable)', " + supplierOpeningBalance.get(i) + ")");
                }
            }

            // insert employee balance now
            for (int i = 0; i < employeeId.size(); i++) {
                // Negative employee nets are Receivable, others Payable; the ids value is OB
                // followed by the employee id.
                if (employeeOpeningBalance.get(i) < 0) {
                    stmtInsert.addBatch("INSERT INTO tbl_employee_ledger(employee_id, date, description, amount, ids) VALUES("
                            + employeeId.get(i) + ",'" + localDate + "','Opening Balance (Receivable)'," + employeeOpeningBalance.get(i) + ",'OB" + employeeId.get(i) + "')");
                } else {
                    stmtInsert.addBatch("INSERT INTO tbl_employee_ledger(employee_id, date, description, amount, ids) VALUES("
                            + employeeId.get(i) + ",'" + localDate + "','Opening Balance (Payable)'," + employeeOpeningBalance.get(i) + ",'OB" + employeeId.get(i) + "')");
                }
            }

            // insert opening stock now
            for (int i = 0; i < productId.size(); i++) {
                // If the products is negative then not need to add the products
                if (productOpeningStock.get(i) >= 0) {

                    // Only when quantity and value are both positive can the unit price be
                    // derived, e.g. balance 500 over quantity 20 gives a pur_price of 25.
                    if (productBalance.get(i) > 0 && productOpeningStock.get(i) > 0) {
                        stmtInsert.addBatch(Loggers.constructAndLogQuery(("INSERT INTO tbl_stock (date, batch_no, quantity, pur_price, expiry_status, stock_type, product_id, balance, expiry_date) VALUES ('" + localDate + "', '" + escapeQuotes(productBatchNo.get(i)) + "',"
                                + " " + productOpeningStock.get(i) + ", " + (productBalance.get(i) / productOpeningStock.get(i)) + ", 'OFF', 'Opening Stock', " + productId.get(i) + ", " + productBalance.get(i) + ", "
                                + (productExpiryDate.get(i) == null ? "null" : "'" + productExpiryDate.get(i) + "'") + ")")));
                    } else {
                        // Covers zero quantity, or a zero or negative balance, where dividing
                        // would give no usable price.
                        SQL sql = new SQL(model);
                        // I need to get the Purchase price and put it in the stock for avoiding divsions with 0

                        double purchasePrice = 0.0D;
                        // If several price rows match, the last one read wins; with none, the
                        // purchase price stays 0.0.
                        rs = dbCon.csExecuteQuery(con, "SELECT purchase_price FROM tbl_price_list WHERE p_id = " + productId.get(i) + " AND batch_no = " + sql.getPString(productBatchNo.get(i)));
                        while (rs.next()) {
                            purchasePrice = rs.getDouble("purchase_price");
                        }

                        stmtInsert.addBatch(Loggers.constructAndLogQuery(("INSERT INTO tbl_stock (date, batch_no, quantity, pur_price, expiry_status, stock_type, product_id, balance, expiry_date) VALUES ('" + localDate + "', '" + escapeQuotes(productBatchNo.get(i)) + "',"
                                + " " + productOpeningStock.get(i) + ", " + purchasePrice + ", 'OFF', 'Opening Stock', " + productId.get(i) + ", " + productBalance.get(i) + ", "
                                + (productExpiryDate.get(i) == null ? "null" : "'" + productExpiryDate.get(i) + "'") + ")")));
                    }
                }
            }

            // Writes all opening balances and stock in one batch after the ids were restarted, so
            // these rows take the first ids.
            stmtInsert.executeBatch();

            // Delete the Price List products which are not in the Stock
            Statement deletePriceList = con.createStatement();
            // Runs after the stock insert, so price-list rows survive only for products that
            // received an opening stock row.
            deletePriceList.addBatch(Loggers.constructAndLogQuery("DELETE FROM tbl_price_list WHERE CAST (p_id AS INT) NOT IN (SELECT product_id FROM tbl_stock)"));
            // Recomputes product quantity from the newly inserted stock rows.
            deletePriceList.addBatch(Loggers.constructAndLogQuery("UPDATE tbl_product AS p SET qty = SELECT SUM(quantity) FROM tbl_stock AS s WHERE s.product_id = p.id WHERE id IN (id)"));

            // Runs before the order batch, so any price-list cleanup is already done when the
            // saved orders return.
            deletePriceList.executeBatch();

            // Insert order detail here
            stmtInsertOrder.executeBatch();
            // now close the connection
            deletePriceList.getConnection().close();

            // Shown only when every batch ran without an SQLException.
            alerts.showSaveAlert(hTrans.trans("a_title_info"), hTrans.trans("financial_year_closing_has_completed_to_counties_the_software"));
        } catch (SQLException ex) {
            // Any SQL failure in any phase lands here and its message is shown; batches already
            // executed stay applied.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            alerts.showErrorAlert(hTrans.trans("a_title_err_at_error"), ex.getMessage());
        }
    }

    // Doubles single quotes so the value can be placed inside an SQL string literal
    private static String escapeQuotes(String value) {
        // Returns null for null input; otherwise it's becomes it''s, which the SQL parser reads
        // back as a single quote.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Builds the SELECT whose rows become opening stock. Index 0 matches the first combo item and
     * keeps every product and batch; any other index drops surplus zero-quantity batches of
     * batch-wise products.
     */
    private static String getProductsFromStockQuery(int selectedIndex) {
        String query;
        // Groups all stock rows per product and batch, so a batch with entries of 10 and -10 is
        // kept with quantity 0.
        if (selectedIndex == 0) {
            // This is the normal query
            query = "SELECT product_id, batch_no, SUM(quantity) AS quantity, SUM(balance) AS balance, MAX(expiry_date) AS expiry_date FROM tbl_stock GROUP BY product_id, batch_no";
        } else {
            // this keeps the batchwise products with quantity and only the latest zero quantity batch of products without any quantity
            query = " -- CTE to aggregate batches for batchwise products\n"
                    + " WITH AggregatedBatchwiseProducts AS ("
                    + "     SELECT s.product_id, s.batch_no, SUM(s.quantity) AS quantity, SUM(s.balance) AS balance, "
                    + "      MAX(s.expiry_date) AS expiry_date, MAX(s.date) AS latest_date"
                    + "     FROM TBL_STOCK s JOIN TBL_PRODUCT p ON s.product_id = p.id"
                    + "     WHERE p.product_type = 'Batch wise' GROUP BY s.product_id, s.batch_no"
                    + " ), \n"
                    + " -- CTE to select batchwise products with quantity > 0\n"
                    + " BatchwiseProductsWithQuantity AS ("
                    + "     SELECT abp.product_id, abp.batch_no, abp.quantity, abp.balance, abp.expiry_date, abp.latest_date"
                    + "     FROM AggregatedBatchwiseProducts abp"
                    + "     WHERE abp.quantity > 0"
                    + " ), \n"
                    + " -- CTE to select at least one batch for each product if all batches have quantity 0\n"
                    + " LatestBatchwiseProductsWithZeroQuantity AS ("
                    + "     SELECT abp.product_id, abp.batch_no, abp.quantity, abp.balance, abp.expiry_date, abp.latest_date"
                    + "     FROM AggregatedBatchwiseProducts abp"
                    + "     WHERE abp.quantity = 0"
                    + "     AND abp.latest_date = ("
                    + "         SELECT MAX(subabp.latest_date) FROM AggregatedBatchwiseProducts subabp"
                    + "         WHERE subabp.product_id = abp.product_id"
                    + "     )"
                    + " ), \n"
                    + " -- CTE to select the latest batch with zero quantity for products where all batches have zero quantity\n"
                    + " BatchwiseProductsWithZeroQuantity AS ("
                    + "     SELECT abp.product_id, abp.batch_no, abp.quantity, abp.balance, abp.expiry_date, abp.latest_date"
                    + "     FROM AggregatedBatchwiseProducts abp"
                    + "     WHERE abp.quantity = 0 AND abp.batch_no = ("
                    + "         SELECT subabp.batch_no FROM AggregatedBatchwiseProducts subabp"
                    + "         WHERE subabp.product_id = abp.product_id"
                    + "         ORDER BY subabp.latest_date DESC LIMIT 1"
                    + "     ) AND abp.product_id NOT IN ("
                    + "         SELECT DISTINCT product_id FROM BatchwiseProductsWithQuantity"
                    + "     )"
                    + " ), \n"
                    + " -- CTE to get non-batchwise products\n"
                    + " NonBatchwiseProducts AS ("
                    + "     SELECT s.product_id, s.batch_no, s.quantity, s.balance, s.expiry_date, s.date AS latest_date"
                    + "     FROM TBL_STOCK s JOIN TBL_PRODUCT p ON s.product_id = p.id"
                    + "     WHERE p.product_type = 'Without Batch'"
                    + " ) \n"
                    + " -- Combine and aggregate results\n"
                    + " SELECT product_id, batch_no, SUM(quantity) AS quantity, SUM(balance) AS balance, MAX(expiry_date) AS expiry_date FROM ("
                    + "     SELECT * FROM NonBatchwiseProducts"
                    + "     UNION ALL"
                    + "     SELECT * FROM BatchwiseProductsWithQuantity"
                    + "     UNION ALL"
                    + "     SELECT * FROM BatchwiseProductsWithZeroQuantity"
                    + " ) AS combined GROUP BY product_id, batch_no ORDER BY product_id, batch_no";
        }
        // In the pruning variant a batch-wise product with batches of quantity 5 and 0 keeps only
        // the first; one with two zero batches keeps only the one with the latest date. Only rows
        // of products typed Batch wise or Without Batch are returned there.
        return query;
    }

    /**
     * Opens an archived year read back from a backup. The extraction folder is reused, so a second
     * call opens whatever was extracted before without asking for a file.
     */
    public void viewFinancialClosing() {
        File destinationDirectory = new File(FINANCIAL_CLOSING_FOLDER);
        // Skips extraction when the folder already exists and starts the second App over its
        // contents.
        if (destinationDirectory.exists()) {
            new App(true).start(new Stage());
        } else {
            FileChooser fileChooser = new FileChooser();
            fileChooser.setTitle("Open Financial Year Closing Data");
            // Set extension filter for tar gz files
            FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("Tar GZ File", "*.tar.gz");
            fileChooser.getExtensionFilters().add(extFilter);

            // Show open file dialog
            File selectedFile = fileChooser.showOpenDialog(model.getStage());

            if (selectedFile != null) {
                // HSQLDB's DbBackupMain takes these command-line style arguments: extract the
                // archive, overwrite existing files, then the source archive and the target
                // directory.
                String[] dbArgs = new String[4];
                dbArgs[0] = "--extract";
                dbArgs[1] = "--overwrite";
                dbArgs[2] = selectedFile.getAbsolutePath();
                dbArgs[3] = destinationDirectory.getPath();
                try {
                    // Extraction finishes before the App starts, so the view never opens a
                    // half-written folder.
                    DbBackupMain.main(dbArgs);
                    new App(true).start(new Stage());
                } catch (IOException | TarMalformatException ex) {
                    // Errors are only logged here, so a failed extraction gives the user no alert.
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }
}
