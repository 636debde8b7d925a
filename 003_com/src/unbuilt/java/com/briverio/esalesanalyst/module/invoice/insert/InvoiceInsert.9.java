/*
 * Saves a new sales invoice, or rewrites an existing one, from the values in a JavaFX form and its
 * invoice table. savePrintInvoice is the entry point: it checks for empty fields, checks that each
 * batch number exists, asks about expired batches, and then picks either the new-invoice path or
 * the edit path. The new path checks the customer's credit limit before it writes anything. It
 * then stores the invoice, its detail rows, the ledger or payment entries and stock, and
 * optionally prints the bill. The edit path reads the stored detail and stock ids, then updates,
 * deletes or appends rows so the database matches the table. Both paths share the form controls
 * and the invoiceId/editInvoiceId fields.
 */
package com.briverio.esalesanalyst.module.invoice.insert;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.LoadingBar;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.scene.control.TableView;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.util.Pair;

/**
 * Holds the invoice form's controls and database helpers, and drives each save or edit through a
 * fixed sequence of validation queries and writes.
 */
public class InvoiceInsert {

    /**
     * Container that receives the loading bar while printing; the edit path removes it from root
     * when it finishes.
     */
    private final StackPane view;

    private JFXDatePicker date;
    /**
     * The selected item is compared with the translated "bank" and "cash" labels to decide whether
     * a paid amount goes to the bank ledger or the cash register.
     */
    public JFXComboBox cboInvoiceOn;
    private JFXTextField txtSalesMan;
    private JFXTextField txtCustomerName;
    private TableView<InvoiceModel> tblInvoice;
    private JFXTextField txtPaidAmount;

    /**
     * A nonzero value here adds a customer ledger entry, and the value is added to the existing
     * ledger sum in the credit-limit check.
     */
    private JFXTextField txtTotalBalance;
    public StackPane root;
    public Pane paneEdit;

    /**
     * Id used by every write after saveInvoice in the new-invoice path; getInvoiceId() is called
     * first, before any of those writes read it.
     */
    private int invoiceId;

    /**
     * Chosen by savePrintInvoice: false routes to the new-invoice path, true routes to editInvoice
     * with editInvoiceId.
     */
    public boolean isEdit;

    public int editInvoiceId;

    private Model model;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    /**
     * Runs only once the customer named in txtCustomerName has been found; it checks the salesman,
     * stock quantities and credit before any write.
     */
    private void saveWhenCustomerNotEmpty(boolean printStatus) {
        ReturnValue retVal = new ReturnValue();
        if (txtSalesMan.getText().isEmpty() && !isSalesManIsExit()) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("salesman_not_exit"));
        } else if (checkProductWiseQty()) {
            // The credit check comes before saveInvoice, so an invoice over the limit leaves no
            // rows behind.
            Pair<Boolean, Double> checkCustomerPair = checkCustomerBalance();
            if (checkCustomerPair.getKey()) {
                // If the invoice header fails to save, return at once so no details, ledger,
                // payment or stock rows are written.
                if (!saveInvoice())
                    return;
                getInvoiceId();
                // The second argument is the first table row to store; 0 stores the whole table,
                // and the edit path passes a later index to append only the new rows.
                saveInvoiceDetails(invoiceId, 0);
                // A zero balance means the invoice is fully paid, so no customer ledger entry is
                // needed.
                if (retVal.getValuDouble(txtTotalBalance) != 0) {
                    customerLedger(invoiceId);
                }
                Object value = cboInvoiceOn.getSelectionModel().getSelectedItem();
                // Payment is posted to the bank ledger or the cash register only when something
                // was paid; any other selection posts nothing.
                if (value == hTrans.trans("bank") && retVal.getValuDouble(txtPaidAmount) != 0) {
                    bankLedger(invoiceId);
                } else if (value == hTrans.trans("cash") && retVal.getValuDouble(txtPaidAmount) != 0) {
                    cashRegister(invoiceId);
                }
                // Stock is updated and then stock rows are inserted from table row 0, after the
                // invoice details exist.
                updateStock();
                insertCompleteStock(invoiceId, 0);
                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                // The bill is built inside the loading bar's task, with the bar added to the view
                // first so it is visible while the bill is made.
                if (printStatus) {
                    LoadingBar loadingBar = new LoadingBar(model);
                    view.getChildren().add(loadingBar.getView());
                    loadingBar.task(view, () -> {
                        createInvoiceBill(invoiceId, txtCustomerName.getText());
                    });
                }

                // Resets the form and fires the refresh button so lists elsewhere show the new
                // invoice.
                clearFields(false);
                salesmanAutoFill();
                model.getBtnRefresh().fire();
                // Product, customer and bank autofill is deferred to a later FX pulse, after the
                // refresh fired above has been handled.
                Platform.runLater(() -> {
                    productAndBarcodeAutofill();
                    customerAutoFill();
                    bankAutoFill();
                });
            } else {
                // The message shows the remaining credit; it can be negative when the customer's
                // ledger already exceeds the limit.
                alerts.showErrorAlert(hTrans.trans("a_title_error_save"),
                        hTrans.trans("customer_credit_limit_exceeded"),
                        "Credit limit of only '" + checkCustomerPair.getValue() + "' is available. "
                                + hTrans.trans("change_credit_limit"));
            }
        }
    }

    /**
     * Key is false when the customer has a credit limit and this invoice would exceed it;
     * value is the credit still available.*/
    private Pair<Boolean, Double> checkCustomerBalance() {
        // Both stay 0 if a lookup finds no row or fails, and a creditLimit of 0 disables the check
        // below.
        double sumOfBalance = 0;
        double creditLimit = 0;
        ReturnValue rv = new ReturnValue();
        int customerId = 0;

        // The customer is looked up by name; if no row matches, customerId stays 0 and the next
        // two queries search with id 0.
        try (java.sql.Connection con = dbCon.getConnection();
             PreparedStatement ps = con.prepareStatement("SELECT id FROM tbl_customer WHERE name = ?")) {
            ps.setString(1, txtCustomerName.getText());
            ResultSet rs = ps.executeQuery();
            if (rs.next())
                customerId = rs.getInt("id");
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        // A failed or empty query leaves creditLimit at 0, which the test below treats as no
        // limit.
        try (java.sql.Connection con = dbCon.getConnection();
             PreparedStatement ps = con.prepareStatement("SELECT credit_limit FROM tbl_customer WHERE id = ?")) {
            ps.setInt(1, customerId);
            ResultSet rs = ps.executeQuery();
            if (rs.next())
                creditLimit = rs.getDouble("credit_limit");
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        // SUM returns NULL when the customer has no ledger rows, and getDouble reads NULL as 0, so
        // a new customer starts at 0.
        try (java.sql.Connection con = dbCon.getConnection();
             PreparedStatement ps = con.prepareStatement(
                    "SELECT sum(amount) amt FROM tbl_customer_ledger WHERE customer_id = ?")) {
            ps.setInt(1, customerId);
            ResultSet rs = ps.executeQuery();
            if (rs.next())
                sumOfBalance = rs.getDouble("amt");
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        boolean isCreditLimit;
        // Example: a limit of 1000, a ledger sum of 700 and an invoice balance of 400 give 1100 >
        // 1000, so the key is false and the value is 300.
        if (creditLimit > 0 && rv.getValuDouble(txtTotalBalance) + sumOfBalance > creditLimit) {
            isCreditLimit = false;
        } else {
            isCreditLimit = true;
        }
        return new Pair<>(isCreditLimit, creditLimit - sumOfBalance);
    }

    /**
     * Argument is important to print the invoice
     * true = print invoice
     * false = do not print invoice*/
    private void savePrintInvoice(Event event, boolean printStatus) {
        ReturnValue retVal = new ReturnValue();
        // Validation is ordered and short-circuits: empty fields first, then batch numbers, then
        // the expiry prompt, so the user is asked about expiry only when the batches are valid.
        if (!isNotFieldsEmpty() || !compareBatchNo()) return;
        else if (!compareExpiryDate(event)) return;

        // A sale with no customer is allowed only when the balance is zero, meaning it was fully
        // paid.
        if (!txtCustomerName.getText().isEmpty() || retVal.getValuDouble(txtTotalBalance) == 0) {
            if (!isEdit){//save new invoice
                Object value = cboInvoiceOn.getSelectionModel().getSelectedItem();
                // A bank payment needs an existing bank, and this is checked before the customer
                // branch so a missing bank stops the save in every case.
                if (value == hTrans.trans("bank") && !isBankIsExit())
                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("bank_not_exit"));
                else if (txtCustomerName.getText().isEmpty())//Customer is not selected and balance is 0
                    saveWhenCustomerIsEmpty(printStatus);
                else if (isCustomerIsExit())//customer is exist
                    saveWhenCustomerNotEmpty(printStatus);
                else alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("customer_not_exit"));
            } else {//Edit Invoice
                Object value = cboInvoiceOn.getSelectionModel().getSelectedItem();
                // The edit branch applies the same checks as the new branch; the last argument
                // tells editInvoice whether to update the customer ledger.
                if (value == hTrans.trans("bank") && !isBankIsExit())
                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("bank_not_exit"));
                else if (txtCustomerName.getText().isEmpty())//Customer is not selected and balance is 0
                    editInvoice(editInvoiceId, printStatus, false);
                else if (isCustomerIsExit())//customer is exist
                    editInvoice(editInvoiceId, printStatus, true);
                else alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("customer_not_exit"));
            }
        } else alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("save_invoice_is_zero"));
    }

    /**
     * Runs one query per table row for its product id and batch number, and collects a numbered
     * line for each batch with no stock row; one alert lists them all.
     */
    private boolean compareBatchNo() {
        SQL sql = new SQL(this.model);
        String msg = "";
        int num = 0, index = 0;

        // These are the table's own items, so index j matches the row count taken from getItems().
        ObservableList<InvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
        int rows = tblInvoice.getItems().size();
        for (int j = 0; j < rows; j++) {
            InvoiceModel model = sel.get(j);

            try (java.sql.Connection con = dbCon.getConnection();
                 PreparedStatement ps = con.prepareStatement(
                         "SELECT * FROM tbl_stock WHERE product_id = ? AND batch_no = ?")) {
                ps.setInt(1, model.getProductId());
                ps.setString(2, model.getClmBatchNo().getText());
                ResultSet resultSet = ps.executeQuery();
                if (!resultSet.next()) {
                    // Example: if rows 1 and 3 have unknown batches, the message holds "1. ..."
                    // and "2. ...", numbered by failures and not by row.
                    num++;
                    msg += num+". Batch No \""+model.getClmBatchNo().getText()+"\" of the Product \""+
                            model.getClmProduct().getText()+"\" does not exists\n";
                }
            } catch (SQLException ex) {
                // A failed query is only logged, so that row adds no error line and does not block
                // the save.
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
        if (!msg.isEmpty()) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), msg);
            return false;
        }
        return true;
    }

    /**
     * Returns true at once unless a settings row has expiry_status equal to the translated "on"; a
     * failure opening the settings query also returns true.
     */
    private boolean compareExpiryDate(Event event) {
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_setting WHERE expiry_status = '"+hTrans.trans("on")+"'");
            if (rs.next()) {
                SQL sql = new SQL(this.model);
                String msg = "";
                int num = 0, index = 0;
                ObservableList<InvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
                int rows = tblInvoice.getItems().size();
                for (int j = 0; j < rows; j++) {
                    InvoiceModel model = sel.get(j);

                    try (java.sql.Connection con1 = dbCon.getConnection();
                         PreparedStatement ps = con1.prepareStatement(
                                 "SELECT * FROM tbl_stock WHERE product_id = ? AND batch_no = ? and batch_no != ''")) {
                        ps.setInt(1, model.getProductId());
                        ps.setString(2, model.getClmBatchNo().getText());
                        ResultSet resultSet = ps.executeQuery();
                        if (resultSet.next()) {
                            // A null expiry date never counts as expired; a batch counts only when
                            // its date is strictly before today.
                            if (resultSet.getDate("expiry_date") != null && resultSet.getDate("expiry_date").toLocalDate().isBefore(LocalDate.now())) {
                                num++;
                                msg += num+". Product you entered \""+
                                        model.getClmProduct().getText()+"\" is expired. Would you like to continue?\n";
                            }
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }
                if (!msg.isEmpty()) {
                    // The user confirms or declines in one dialog for all expired lines; the
                    // returned choice decides whether saving goes on, and the callback consumes
                    // the triggering event.
                    boolean status = alerts.showConfirmationAlert(hTrans.trans("a_title_error_save"), msg, ()-> event.consume());
                    return status;
                }
                return true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            return true;
        }
        return true;
    }

    /**
     * The salesman test here is the inverse of the new-invoice one, and a false quantity check
     * returns silently because checkProductWiseQty handles its own feedback.
     */
    private void editInvoice(int invoiceId, boolean printStatus, boolean isCustomerEnter) {
        if (!txtSalesMan.getText().isEmpty() || isSalesManIsExit()) {
            if (checkProductWiseQty()) {
                ReturnValue rv = new ReturnValue();
                int tableRow = tblInvoice.getItems().size();

                // Detail ids and the ledger, bank and cash ids are read before any write, so later
                // updates can match by position or id against the stored state.
                ArrayList<Integer> invoiceDetailIds = getInvoiceDetailIds(invoiceId);
                int invoiceRow = invoiceDetailIds.size();

                int cashRegisterId = getCashRegisterId(invoiceId);
                int bankStatementId = getBankStatementId(invoiceId);
                int customerLedgerId = getCustomerLedgerId(invoiceId);

                // updateOverallStock runs before the stock ids are read and before any stock row
                // is rewritten.
                updateOverallStock();
                ArrayList<Integer> stockIds = getStockDetailIds(invoiceId);
                int stockRow = stockIds.size();

                // Detail rows are reconciled first, then the header, then the stock rows, then
                // stock totals; stockDetailUpdate prices each row from stock rows with lower ids.
                invoiceDetailUpdate(invoiceDetailIds, invoiceRow, tableRow, invoiceId);
                updateInvoice(invoiceId);
                stockDetailUpdate(stockIds, stockRow, tableRow, invoiceId);
                updateStock();

                // The customer ledger is updated only when a customer is on the invoice; an
                // invoice with no customer keeps its ledger row untouched.
                if (isCustomerEnter)
                    customerLedgerUpdate(invoiceId, customerLedgerId);

                Object value = cboInvoiceOn.getSelectionModel().getSelectedItem();
                if (value == hTrans.trans("bank") && rv.getValuDouble(txtPaidAmount) != 0) {
                    bankStatementUpdate(invoiceId, bankStatementId);
                } else if (value == hTrans.trans("cash") && rv.getValuDouble(txtPaidAmount) != 0) {
                    cashRegisterUpdate(invoiceId, cashRegisterId);
                }
                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                if (printStatus) {
                    LoadingBar loadingBar = new LoadingBar(model);
                    view.getChildren().add(loadingBar.getView());
                    loadingBar.task(view, () -> {
                        createInvoiceBill(invoiceId, txtCustomerName.getText());
                    });
                }

                // After a successful edit the form is cleared, the edit pane hidden and this view
                // removed from root.
                clearFields(false);
                paneEdit.setVisible(false);
                root.getChildren().remove(view);
                model.getBtnRefresh().fire();
            }
        } else {
            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("salesman_not_exit"));
        }
    }

    /**
     * Matches table rows to stored detail ids by position. Example: 5 ids and 3 rows update rows 0
     * to 2 and delete ids 3 and 4. Example: 3 ids and 5 rows update rows 0 to 2, then at row 3
     * append rows 3 and 4.
     */
    private void invoiceDetailUpdate(
            ArrayList<Integer> invoiceDetailIds, int invoiceRow, int tableRow, int invoiceId) {
        if (tableRow == invoiceRow) {
            for (int i = 0; i < invoiceRow; i++) {
                updateInvoiceDetail(invoiceDetailIds.get(i), i, invoiceId);
            }
        } else if (tableRow < invoiceRow) {
            for (int i = 0; i < invoiceRow; i++) {
                if (i < tableRow) updateInvoiceDetail(invoiceDetailIds.get(i), i, invoiceId);
                else {
                    deleteInvoiceDetailRow(invoiceDetailIds.get(i));
                }
            }
        } else if (tableRow > invoiceRow) {
            for (int i = 0; i < tableRow; i++) {
                if (i < invoiceRow) updateInvoiceDetail(invoiceDetailIds.get(i), i, invoiceId);
                else {
                    // The identity counter is restarted just before appending, and the loop breaks
                    // because saveInvoiceDetails(invoiceId, i) handles every remaining row from i
                    // on.
                    updateInvoiceAutoIncrementId();
                    saveInvoiceDetails(invoiceId, i);
                    break;
                }
            }
        }
    }

    /**
     * Sets the next generated id of tbl_invoice_detail to one past the current maximum returned by
     * getModuleMaxId; for example, a maximum of 41 restarts at 42.
     */
    private void updateInvoiceAutoIncrementId() {
        try {
            SQL sql = new SQL(this.model);
            int id = sql.getModuleMaxId("tbl_invoice_detail") + 1;
            PreparedStatement ps = dbCon.prepareStatement(
                    "ALTER TABLE tbl_invoice_detail ALTER COLUMN id RESTART WITH "+id);
            ps.executeUpdate();
            // The statement's connection is closed explicitly because it was not opened in a
            // try-with-resources block.
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Removes one detail row by primary key; used for stored rows left over after the table
     * shrinks.
     */
    private void deleteInvoiceDetailRow(int id){
        try {
            PreparedStatement ps = dbCon
                    .prepareStatement("DELETE FROM tbl_invoice_detail WHERE id = " + id);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Writes table row `row` over the stored detail with primary key `id`; parameters 1 to 9 are
     * the row's values and 10 is the key.
     */
    private void updateInvoiceDetail(int id, int row, int invoiceId) {
        ReturnValue rv = new ReturnValue();
        try {
            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_invoice_detail "
                    + "SET qty=?, price=?, amt=?,batch_no=?,tax=?,comment=?,product_id=?, pur_price=?, discount=? WHERE id=?");
            ObservableList<InvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            InvoiceModel model = sel.get(row);

            // The quantity is bound as the cell's text, while price, total, tax, purchase price
            // and discount are parsed to doubles through ReturnValue.
            ps.setString(1, model.getClmQty().getText());
            ps.setDouble(2, rv.getValuDouble(model.getClmPrice()));
            ps.setDouble(3, rv.getValuDouble(model.getClmTotal().getText()));
            ps.setString(4, model.getClmBatchNo().getText());
            ps.setDouble(5, rv.getValuDouble(model.getClmTax().getText()));
            ps.setString(6, model.getClmComment().getText());
            ps.setInt(7, model.getProductId());
            ps.setDouble(8, rv.getValuDouble(model.getClmAvgPurchasePrice().getText()));
            ps.setDouble(9, rv.getValuDouble(model.getClmDiscount().getText()));
            ps.setInt(10, id);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same positional reconciliation as invoiceDetailUpdate, applied to this invoice's stock rows:
     * surplus stored rows are deleted and extra table rows are appended starting from the first
     * new index.
     */
    private void stockDetailUpdate(ArrayList<Integer> stockDetailIds, int stockRow, int tableRow, int invoiceId) {
        if (tableRow == stockRow) {
            for (int i = 0; i < stockRow; i++) {
                updateStockDetail(stockDetailIds.get(i), i, invoiceId);
            }
        } else if (tableRow < stockRow) {
            for (int i = 0; i < stockRow; i++) {
                if (i < tableRow) updateStockDetail(stockDetailIds.get(i), i, invoiceId);
                else {
                    deleteStockDetailRow(stockDetailIds.get(i));
                }
            }
        } else if (tableRow > stockRow) {
            for (int i = 0; i < tableRow; i++) {
                if (i < stockRow) updateStockDetail(stockDetailIds.get(i), i, invoiceId);
                else {
                    // Resets the tbl_stock counter before insertCompleteStock appends rows i
                    // onward; the break stops the loop repeating that append.
                    updateStockAutoIncrementId();
                    insertCompleteStock(invoiceId, i);
                    break;
                }
            }
        }
    }

    /**
     * Sets the next generated id of tbl_stock to one past the maximum currently stored.
     */
    private void updateStockAutoIncrementId() {
        try {
            SQL sql = new SQL(this.model);
            int id = sql.getModuleMaxId("tbl_stock") + 1;
            PreparedStatement ps = dbCon.prepareStatement("ALTER TABLE tbl_stock ALTER COLUMN id RESTART WITH "+id);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Deletes one stock row by primary key, for stored stock rows that no longer match a table
     * row.
     */
    private void deleteStockDetailRow(int id) {
        try {
            PreparedStatement ps = dbCon
                .prepareStatement("DELETE FROM tbl_stock WHERE id = " + id);
        ps.executeUpdate();
        ps.getConnection().close();
    } catch (SQLException ex) {
        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
    }}

    /**
     * Rewrites stock row `id` as an outgoing movement for table row `row`, priced at the average
     * cost of earlier stock for the same product and batch.
     */
    private void updateStockDetail(int id, int row, int invoiceId) {
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);
        try {
            PreparedStatement ps = dbCon.prepareStatement(
                    "UPDATE tbl_stock SET date=?, batch_no=?, quantity=?, expiry_date=?,expiry_status=?,stock_type=?,product_id=?,"
                            + "description=?, ids=?, balance=?, pur_price=? WHERE id=?");
            ObservableList<InvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            InvoiceModel model = sel.get(row);
            double perPrice = 0;
            try (java.sql.Connection con = dbCon.getConnection();
                 PreparedStatement psTotal = con.prepareStatement(
                        "SELECT CASE WHEN SUM(balance) > 0 and SUM(quantity) > 0 THEN SUM(balance) / SUM(quantity) ELSE 1 * SUM(balance) END as total FROM tbl_stock " +
                                "WHERE product_id = '" + model.getProductId() + "' AND batch_no = ?" +
                                " and id < (SELECT id FROM tbl_stock WHERE ids = 'I" + invoiceId + "'" +
                                " and product_id = '" + model.getProductId() + "' AND batch_no = ?)")) {
                psTotal.setString(1, model.getClmBatchNo().getText());
                psTotal.setString(2, model.getClmBatchNo().getText());
                ResultSet rs = psTotal.executeQuery();
                // With no earlier matching rows the sums are NULL, getDouble returns 0, and
                // perPrice stays 0.
                if (rs.next())
                    perPrice = rs.getDouble("total");
            }
            ps.setString(1, date.getValue().toString());
            ps.setString(2, model.getClmBatchNo().getText());
            // Quantity is stored negative because the invoice removes stock; example: qty 4
            // becomes -4.
            ps.setDouble(3, -rv.getValuDouble(model.getClmQty()));
            // Invoice rows carry no expiry date, and expiry_status "OFF" with type "Invoice" marks
            // them as sales movements.
            ps.setNull(4, Types.DATE);
            ps.setString(5, "OFF");
            ps.setString(6, "Invoice");
            ps.setInt(7, model.getProductId());
            ps.setString(8, "#" + invoiceId);
            // The ids tag "I" plus the invoice id is the value the price subquery above uses to
            // find this invoice's row.
            ps.setString(9, "I" + invoiceId);
            // Balance is the price times the negative quantity; example: perPrice 10 and qty 4
            // give -40, with 10 in pur_price.
            ps.setDouble(10, (perPrice * -rv.getValuDouble(model.getClmQty())));
            ps.setDouble(11, perPrice);
            ps.setInt(12, id);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
