/*
 * Records item-wise return invoices and edits saved ones for a JavaFX form, writing the invoice,
 * its detail rows, stock changes and the matching cash, bank or customer ledger entries.
 * savePrintInvoice is the entry point: it runs the field, batch-number and expiry checks, then
 * sends a new invoice to one of the two save methods or a saved one to editInvoice. The save paths
 * store the invoice first, then read back its id into the shared invoiceId field, and only after
 * that write detail, ledger and stock rows against it. Editing matches the stored detail ids
 * against the table rows by position, updating, deleting or adding rows as the counts differ.
 */
package com.briverio.esalesanalyst.module.item_wise_return.insert;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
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

public class ItemWiseReturnInsert {
    /**
     * Pane that hosts the loading bar while a bill prints; editInvoice removes it from root when
     * an edit finishes.
     */
    private final StackPane view;
    /**
     * Its selected item decides whether the paid amount goes to the bank ledger or the cash
     * register.
     */
    public  JFXComboBox   cboInvoiceOn;

    private JFXTextField  txtSalesMan;
    private JFXTextField  txtCustomerName;
    
    private TableView<ItemWiseReturnModel> tblInvoice;
    
    private JFXTextField txtPaidAmount;
    private JFXTextField txtTotalBalance;
    
    public StackPane root;
    public Pane paneEdit;
    
    /**
     * Id read back by getInvoiceId after a save and passed to every detail, ledger, stock and
     * print step that follows.
     */
    private int      invoiceId;
    
    /**
     * When true, savePrintInvoice edits the invoice named by editInvoiceId instead of saving a new
     * one.
     */
    public boolean isEdit;
    public int editInvoiceId;

    private Model model;
    private Trans hTrans;   
    private Alerts alerts;
    private Connection dbCon;
    
    
    /**
     * Reads every row of the return table and keeps the id of the last row returned, leaving it in
     * invoiceId; on SQLException invoiceId keeps its previous value.
     */
    private void   getInvoiceId(){
        try {
            try (java.sql.Connection con = dbCon.getConnection()) {
                ResultSet rs2 = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_item_wise_return");
                while (rs2.next()) {
                    invoiceId = rs2.getInt("id");
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }              
    }
    /**
     * Saves an invoice with no customer, so no customer ledger row is written and no credit check
     * is made.
     */
    private void saveWhenCustomerIsEmpty(boolean printStatus) {
        ReturnValue retVal = new ReturnValue();
        // The error shows only when the salesman field is empty and isSalesManIsExit also returns
        // false; every other case goes on to save.
        if (txtSalesMan.getText().isEmpty() && !isSalesManIsExit()) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("salesman_not_exit"));
        } else {
            saveInvoice();
            // Must follow saveInvoice so that invoiceId names the row just written before details
            // and ledgers use it.
            getInvoiceId();
            // Row index 0 is the starting table row handed to saveInvoiceDetails.
            saveInvoiceDetails(invoiceId, 0);
            // A zero paid amount writes no bank or cash entry, whichever payment type is selected.
            if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("bank") && retVal.getValuDouble(txtPaidAmount) != 0) {
                bankLedger(invoiceId);
            } else if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("cash") && retVal.getValuDouble(txtPaidAmount) != 0) {
                cashRegister(invoiceId);
            }
            updateStock();
            insertCompleteStock(invoiceId, 0);
            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
            if (printStatus) {
                LoadingBar loadingBar = new LoadingBar(model);
                view.getChildren().add(loadingBar.getView());
                // Printing runs as a task behind the loading bar, and the lambda reads invoiceId
                // and the customer name only when it runs.
                loadingBar.task(view, () -> {
                    createInvoiceBill(invoiceId, txtCustomerName.getText());
                });
            }
            clearFields(false);
            salesmanAutoFill();
            model.getBtnRefresh().fire();
            // The autofill reloads are queued to run later on the JavaFX thread, after the refresh
            // button has fired.
            Platform.runLater(()->{
                productAndBarcodeAutofill();
                customerAutoFill();
                bankAutoFill(); 
            });
        }
    }
    /**
     * Same flow as saving with no customer, but it first checks the customer's credit and also
     * writes a customer ledger row.
     */
    private void saveWhenCustomerNotEmpty(boolean printStatus) {
        ReturnValue retVal = new ReturnValue();
        if (txtSalesMan.getText().isEmpty() && !isSalesManIsExit()) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("salesman_not_exit"));
        } else {
            Pair<Boolean, Double> checkCustomerPair = checkCustomerBalance();

            // A false key means the new balance would pass the credit limit, so nothing is written
            // and the available credit is shown.
            if (checkCustomerPair.getKey()) {
                saveInvoice();
                getInvoiceId();
                saveInvoiceDetails(invoiceId, 0);
                // Only a non-zero outstanding balance is posted to the customer ledger.
                if (retVal.getValuDouble(txtTotalBalance) != 0) {
                    customerLedger(invoiceId);
                }
                if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("bank") && retVal.getValuDouble(txtPaidAmount) != 0) {
                    bankLedger(invoiceId);
                } else if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("cash") && retVal.getValuDouble(txtPaidAmount) != 0) {
                    cashRegister(invoiceId);
                }
                updateStock();
                insertCompleteStock(invoiceId, 0);
                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                if (printStatus) {
                    LoadingBar loadingBar = new LoadingBar(model);
                    view.getChildren().add(loadingBar.getView());
                    loadingBar.task(view, () -> {
                        createInvoiceBill(invoiceId, txtCustomerName.getText());
                    });
                }
                clearFields(false);
                salesmanAutoFill();
                model.getBtnRefresh().fire();
                Platform.runLater(()->{
                    productAndBarcodeAutofill();
                    customerAutoFill();
                    bankAutoFill(); 
                });
            } else {
                alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("customer_credit_limit_exceeded"),
                        "Credit limit of only '" + checkCustomerPair.getValue() + "' is available. " + hTrans.trans("change_credit_limit"));
            }
        }
    }
    /**
     * Looks up the customer id by name, then that customer's credit limit and the sum of its
     * ledger amounts, each in its own connection; a name not found leaves the id at 0.
     */
    private Pair<Boolean, Double> checkCustomerBalance() {
        double sumOfBalance = 0, creditLimit = 0;
        ReturnValue rv = new ReturnValue();
        int customerId = 0;
        try {
            try (java.sql.Connection con = dbCon.getConnection();
                    PreparedStatement ps = con.prepareStatement("SELECT id FROM tbl_customer WHERE name = ?")) {
                ps.setString(1, txtCustomerName.getText());
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        customerId = rs.getInt("id");
                    }
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        try {
            try (java.sql.Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT credit_limit FROM tbl_customer WHERE id = " + customerId);
                if (rs.next()) {
                    creditLimit = rs.getDouble("credit_limit");
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        try {
            try (java.sql.Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT sum(amount) amt FROM tbl_customer_ledger WHERE customer_id = " + customerId);
                if (rs.next()) {
                    sumOfBalance = rs.getDouble("amt");
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        boolean isCreditLimit;
        // A credit limit of 0 or less means no limit and always passes. Example: limit 1000,
        // ledger sum 700, balance 400 gives 1100 > 1000, so the result is false with 300
        // available.
        if (creditLimit > 0.0 && rv.getValuDouble(txtTotalBalance) + sumOfBalance > creditLimit) {
            isCreditLimit = false;
        } else {
            isCreditLimit = true;
        }
        return new Pair<>(isCreditLimit, creditLimit - sumOfBalance);
    }
    /**
     * Runs the checks in order and stops at the first that fails: required fields, batch numbers,
     * then expiry dates, which may ask the user to confirm.
     */
    private void savePrintInvoice(Event event, boolean printStatus) {
        ReturnValue retVal = new ReturnValue();
        if (isNotFieldsEmpty()) {
            if (compareBatchNo()) {
                if (compareExpiryDate(event)) {
                    // Saving without a customer is allowed only when nothing is left unpaid, that
                    // is, the total balance is zero.
                    if (!txtCustomerName.getText().isEmpty() || retVal.getValuDouble(txtTotalBalance) == 0) {
                        if (!isEdit) {
                            // With bank selected, the bank named on the form must exist before
                            // either a save or an edit.
                            if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("bank") && !isBankIsExit()) {
                                alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("bank_not_exit"));
                            } else {
                                if (txtCustomerName.getText().isEmpty()) {
                                    saveWhenCustomerIsEmpty(printStatus);
                                } else if (isCustomerIsExit()) {
                                    saveWhenCustomerNotEmpty(printStatus);
                                } else {
                                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("customer_not_exit"));
                                }
                            }
                        } else {
                            if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("bank") && !isBankIsExit()) {
                                alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("bank_not_exit"));
                            } else {
                                if (txtCustomerName.getText().isEmpty()) {
                                    // The third argument tells editInvoice whether a customer is
                                    // present and so whether to update the customer ledger.
                                    editInvoice(editInvoiceId, printStatus, false);
                                } else if (isCustomerIsExit()) {
                                    editInvoice(editInvoiceId, printStatus, true);
                                } else {
                                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("customer_not_exit"));
                                }
                            }
                        }
                    } else {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("save_invoice_is_zero"));
                    }
                }
            }
        }
    }
    /**
     * Looks up each table row's product id and batch number in tbl_stock and collects a numbered
     * line for each pair that has no stock row.
     */
    private boolean compareBatchNo() {
        SQL sql = new SQL(model);
        String msg = "";
        int num = 0, index = 0;
        ObservableList<ItemWiseReturnModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
        int rows = tblInvoice.getItems().size();
        for (int j = 0; j < rows; j++) {
            // Here model is the table row and hides the Model field of the same name.
            ItemWiseReturnModel model = sel.get(j);
            try {
                try (java.sql.Connection con = dbCon.getConnection();
                        PreparedStatement ps = con.prepareStatement("SELECT * FROM tbl_stock WHERE product_id = ? AND batch_no = ?")) {
                    ps.setInt(1, model.getProductId());
                    ps.setString(2, model.getClmBatchNo().getText());
                    ResultSet resultSet = ps.executeQuery();
                    if (!resultSet.next()) {
                        num++;
                        msg = msg + num + ". Batch No \"" + model.getClmBatchNo().getText()+ "\" of the Product \""+model.getClmProduct().getText()+"\" does not exists\n";
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
        // All rows are checked before any error shows, so one alert lists every missing batch.
        if (!msg.isEmpty()) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), msg);
            return false;
        }
        return true;
    }
    /**
     * Runs only when a settings row has expiry_status equal to the translated "on"; without one,
     * or on an SQLException, it returns true.
     */
    private boolean compareExpiryDate(Event            event) {
        try {
            try (java.sql.Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_setting WHERE expiry_status = '"+hTrans.trans("on")+"'");
                if (rs.next()) {
                    SQL sql = new SQL(model);
                    String msg = "";
                    int num = 0, index = 0;
                    ObservableList<ItemWiseReturnModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
                    int rows = tblInvoice.getItems().size();
                    for (int j = 0; j < rows; j++) {
                        ItemWiseReturnModel model = sel.get(j);
                        try {
                            try (java.sql.Connection con1 = dbCon.getConnection();
                                    PreparedStatement ps = con1.prepareStatement("SELECT * FROM tbl_stock WHERE product_id = ? AND batch_no = ? and batch_no != ''")) {
                                ps.setInt(1, model.getProductId());
                                ps.setString(2, model.getClmBatchNo().getText());
                                ResultSet resultSet = ps.executeQuery();
                                // Only the first stock row that matches is checked, and a null
                                // expiry date counts as not expired.
                                if (resultSet.next() && resultSet.getDate("expiry_date") != null && resultSet.getDate("expiry_date").toLocalDate().isBefore(LocalDate.now())) {
                                    num++;
                                    msg = msg + num + ". Product you entered \"" + model.getClmProduct().getText() + "\" is expired. Would you like to continue?\n";
                                }
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    if (!msg.isEmpty()) {
                        // Returns the user's answer to the confirmation; the callback consumes the
                        // triggering event.
                        boolean status = alerts.showConfirmationAlert(hTrans.trans("a_title_error_save"), msg, () -> {
                            event.consume();
                        });
                        return status;
                    }
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return true;
    }
    /**
     * Rewrites a saved invoice: it gathers the stored detail, ledger and stock ids first, then
     * updates or replaces each part against them.
     */
    private void   editInvoice(int      invoiceId,boolean printStatus,boolean isCustomerEnter){
        if (txtSalesMan.getText().isEmpty() && !isSalesManIsExit()) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("salesman_not_exit"));
        } else {
            ReturnValue rv = new ReturnValue();
            int tableRow = tblInvoice.getItems().size();
            // Ids are read before any detail rows change, so their order lines up with the table
            // rows by position.
            ArrayList<Integer> invoiceDetailIds = getInvoiceDetailIds(invoiceId);
            int invoiceRow = invoiceDetailIds.size();
            int cashRegisterId = getCashRegisterId(invoiceId);
            int bankStatementId = getBankStatementId(invoiceId);
            int customerLedgerId = getCustomerLedgerId(invoiceId);
            updateOverallStock();
            ArrayList<Integer> stockIds = getStockDetailIds(invoiceId);
            int stockRow = stockIds.size();
            invoiceDetailUpdate(invoiceDetailIds, invoiceRow, tableRow, invoiceId);
            updateInvoice(invoiceId);
            stockDetailUpdate(stockIds, stockRow, tableRow, invoiceId);
            updateStock();
            // The customer ledger is updated only when a customer was entered; bank or cash is
            // updated only for a non-zero paid amount.
            if (isCustomerEnter) {
                customerLedgerUpdate(invoiceId, customerLedgerId);
            }
            if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("bank") && rv.getValuDouble(txtPaidAmount) != 0) {
                bankStatementUpdate(invoiceId, bankStatementId);
            } else if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("cash") && rv.getValuDouble(txtPaidAmount) != 0) {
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
            clearFields(false);
            // After an edit the edit pane hides and this view leaves root, unlike a new save,
            // which clears the form for the next entry.
            paneEdit.setVisible(false);
            root.getChildren().remove(view);
            model.getBtnRefresh().fire();
        }
    }
    /**
     * Pairs stored detail ids with table rows by index. Example: 4 stored, 2 in table updates rows
     * 0 and 1 and deletes ids 2 and 3.
     */
    private void   invoiceDetailUpdate(ArrayList<Integer> invoiceDetailIds,int     invoiceRow,int     tableRow,int     invoiceId){
        if (tableRow == invoiceRow) {
            for (int i = 0; i < invoiceRow; i++) {
                updateInvoiceDetail(invoiceDetailIds.get(i), i, invoiceId);
            }
        } else if (tableRow < invoiceRow) {
            for (int i = 0; i < invoiceRow; i++) {
                if (i < tableRow) {
                    updateInvoiceDetail(invoiceDetailIds.get(i), i, invoiceId);
                } else {
                    deleteInvoiceDetailRow(invoiceDetailIds.get(i));
                }
            }
        } else if (tableRow > invoiceRow) {
            for (int i = 0; i < tableRow; i++) {
                if (i < invoiceRow) {
                    updateInvoiceDetail(invoiceDetailIds.get(i), i, invoiceId);
                } else {
                    updateInvoiceAutoIncrementId();
                    saveInvoiceDetails(invoiceId, i);
                    break;
                }
            }
        }
    }
    // Restarts the detail table's identity right after its current highest id
    private void   updateInvoiceAutoIncrementId(){
        try {
            SQL sql = new SQL(model);
            // Example: a highest id of 57 makes the next inserted detail row take id 58.
            int id = sql.getModuleMaxId("tbl_item_wise_return_detail") + 1;
            try (PreparedStatement ps = dbCon.prepareStatement("ALTER TABLE tbl_item_wise_return_detail ALTER COLUMN id RESTART WITH " + id)) {
                ps.executeUpdate();
                // The try block closes only the statement, so the connection it came from is
                // closed by hand.
                ps.getConnection().close();
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    private void   deleteInvoiceDetailRow(int      id){
        try {
            String q = "DELETE FROM tbl_item_wise_return_detail WHERE id = " + id;
            try (PreparedStatement ps = dbCon.prepareStatement(q)) {
                ps.executeUpdate();
                ps.getConnection().close();
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    /**
     * Overwrites detail row id with the values in table row number row; the row index must be
     * within the table's items.
     */
    private void   updateInvoiceDetail(int      id,int      row,int      invoiceId){
        ReturnValue rv = new ReturnValue();
        try {
            String q = "UPDATE tbl_item_wise_return_detail SET qty=?, price=?, amt=?,batch_no=?,tax=?,"
                    + "comment=?,product_id=?, pur_price=?, discount=? WHERE id=?";
            try (PreparedStatement ps = dbCon.prepareStatement(q)) {
                ObservableList<ItemWiseReturnModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
                ItemWiseReturnModel model = sel.get(row);
                // Quantity is bound as the cell text, while price, total, tax, average purchase
                // price and discount are converted to doubles by ReturnValue.
                ps.setString(1, model.getClmQty().getText());
                ps.setDouble(2, rv.getValuDouble(model.getClmPrice()));
                ps.setDouble(3, rv.getValuDouble(model.getClmTotal().getText()));
                ps.setString(4, model.getClmBatchNo().getText());
                ps.setDouble(5, rv.getValuDouble(model.getClmTax().getText()));
                ps.setString(6, model.getClmComment().getText());
                ps.setInt(7, model.getProductId());
                ps.setDouble(8, rv.getValuDouble(model.getClmAvgPurchasePrice().getText()));
                ps.setDouble(9, rv.getValuDouble(model.getClmDiscount().getText()));                
                // Parameter 10 is the WHERE id, matching the last placeholder in the statement.
                ps.setInt(10, id);
                ps.executeUpdate();
                ps.getConnection().close();
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    
   
    
  
    
}
