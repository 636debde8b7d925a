/*
 * Saves a memorized invoice form as a new invoice. savePrintInvoice validates the form and passes
 * control to one of two save paths, chosen by whether a customer name was entered. Each path calls
 * the invoice and detail savers, posts a non-zero paid amount to the bank ledger or cash register,
 * lowers product quantities, and adds negative stock movements priced at the batch's average cost.
 * It then posts any remaining balance to the customer ledger and can print the bill in a
 * loading-bar task. The shared invoiceId field carries the id found after saving into every later
 * step, so getInvoiceId must run after saveInvoice and before the ledger and stock writes.
 */
package com.briverio.esalesanalyst.module.invoice.memorized.insert;

import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextArea;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.LoadingBar;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.scene.control.TableView;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.util.Pair;

public class MemorizedInvoiceInsert {

    /**
     * Passed to every SQL, Func and LoadingBar helper this class builds; its refresh button is
     * fired after a successful save.
     */
    private Model model;
   
    private JFXDatePicker date;
    /**
     * The selected cboInvoiceOn item is compared with the translated "bank" and "cash" values to
     * choose where the paid amount is posted.
     */
    public JFXComboBox cboInvoiceOn, cboInvoiceType;
    private JFXTextArea txtDescription;
    /**
     * txtPaidAmount decides whether a bank or cash entry is written, and txtTotalBalance feeds the
     * customer ledger, the credit-limit check and the walk-in rule in savePrintInvoice.
     */
    private JFXTextField txtSalesMan, txtBank, txtSlipNo, txtDiscription,
            txtBarcode, txtCustomerName, txtTotalAmount, txtCharges, txtAfterCharges,
            txtDiscount, txtDiscountInPercentage, txtPayable,
            txtPaidAmount, txtTotalBalance;
    /**
     * Every row, not just the selected ones, becomes an invoice line for the stock update and the
     * stock movement insert.
     */
    private TableView<MemorizedInvoiceModel> tblInvoice;
    private JFXButton btnUpdate, btnSaveAndPrint, btnSave, btnDiscard;
    /**
     * Closing the form means hiding pane and removing view from root; Discard and both save paths
     * do this.
     */
    public Pane pane;
    public StackPane root;
    private StackPane view;

    /**
     * Set by getInvoiceId and read by every step that follows it in a save path, including the
     * print task.
     */
    private int invoiceId;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    /**
     * Adds one batch entry for each product row found with the line's product id, then runs the
     * whole batch once. A line whose product id matches no row adds nothing. A lookup failure on
     * one line is logged, and the remaining lines are still batched.
     */
    private void updateStock() {
        new SQL(model);
        ReturnValue rv = new ReturnValue();
        double total_Quantity, product_Wise_quantity;
        // Going through getTableView().getItems() yields all rows in the table, whatever the
        // selection.
        ObservableList<MemorizedInvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
        int rowCount = sel.size();
        try {
            String sql = "UPDATE tbl_product SET qty=qty-? Where id =?";
            // This statement lives on dbCon itself, separate from the per-line connections opened
            // below, so it stays open across the loop until executeBatch.
            PreparedStatement ps = dbCon.prepareStatement(sql);
            for (int i = 0; i < rowCount; i++) {
                MemorizedInvoiceModel model = sel.get(i);
                try (java.sql.Connection con = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_product WHERE id ='" + model.getProductId() + "'");
                    while (rs.next()) {
                        product_Wise_quantity = rs.getDouble("qty");
                        // Each row subtracts its own quantity from the stored qty inside the update,
                        // so rows that share a product id each take their quantity off.
                        total_Quantity = rv.getValuDouble(model.getClmQty().getText());
                        ps.setDouble(1, total_Quantity);
                        ps.setInt(2, model.getProductId());
                        ps.addBatch();
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
            ps.executeBatch();
            // Closing the statement's connection after the batch ends the connection it was
            // prepared on.
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Writes one negative stock movement per table row, tagged with the invoice id. For invoice
     * 42, description is "#42" and ids is "I42".
     */
    private void insertCompleteStock(int invoice_Id) {
        SQL hSql = new SQL(model);
        ReturnValue rv = new ReturnValue();
        ObservableList<MemorizedInvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
        int rowCount = sel.size();
        String description = "#" + invoice_Id, ids = "I" + invoice_Id, sql;
        try {

            sql = "INSERT INTO tbl_stock(date, batch_no, quantity, expiry_date,expiry_status,stock_type,product_id,description, ids, balance, pur_price) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            PreparedStatement ps = dbCon.prepareStatement(sql);
            double perPrice;
            for (int i = 0; i < rowCount; i++) {
                // Reset for each row so a row with no result uses 0 rather than the previous row's
                // price.
                perPrice = 0;
                MemorizedInvoiceModel model = sel.get(i);
                try (java.sql.Connection con = dbCon.getConnection();
                        PreparedStatement psTotal = con.prepareStatement(
                                "SELECT CASE WHEN SUM(balance) > 0 and SUM(quantity) > 0 THEN SUM(balance) / SUM(quantity) ELSE 1 * SUM(balance) END as total FROM tbl_stock WHERE product_id = ? AND batch_no = ?")) {
                    psTotal.setInt(1, model.getProductId());
                    psTotal.setString(2, model.getClmBatchNo().getText());
                    ResultSet rs = psTotal.executeQuery();
                    if (rs.next()) {
                        perPrice = rs.getDouble("total");
                    }
                }
                // LocalDate.toString gives the ISO form yyyy-MM-dd.
                ps.setString(1, date.getValue().toString());
                ps.setString(2, model.getClmBatchNo().getText());
                // A sale takes stock out, so quantity 3 is stored as -3.
                ps.setDouble(3, -rv.getValuDouble(model.getClmQty()));
                // The outgoing movement has no expiry date, and its expiry status is set to "OFF".
                ps.setNull(4, Types.DATE);
                ps.setString(5, "OFF");
                ps.setString(6, "Invoice");
                ps.setInt(7, model.getProductId());
                ps.setString(8, description);
                ps.setString(9, ids);
                // Movement value is the average price times the negative quantity, e.g. 10 * -3 =
                // -30.
                ps.setDouble(10, perPrice * -rv.getValuDouble(model.getClmQty()));
                ps.setDouble(11, perPrice);
                ps.addBatch();
            }
            ps.executeBatch();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * With status true, it also resets the date to today, the invoice type to retail, the payment
     * mode to cash and the salesman. The save paths pass false, so those keep their values.
     */
    private void clearFields(boolean status) {
        if (status) {
            date.setValue(LocalDate.now());
            cboInvoiceType.setValue(hTrans.trans("retail"));
            cboInvoiceOn.setValue(hTrans.trans("cash"));
            txtSalesMan.clear();
        }
        txtBank.clear();
        txtTotalAmount.clear();
        txtCharges.clear();
        txtAfterCharges.clear();
        txtDiscount.clear();
        txtDiscountInPercentage.clear();
        txtDescription.clear();
        txtDiscription.clear();
        txtPaidAmount.clear();
        txtPayable.clear();
        txtSlipNo.clear();
        txtTotalBalance.clear();
        tblInvoice.getItems().clear();
        txtCustomerName.clear();
        // Focus goes back to the barcode field, ready for the next entry.
        txtBarcode.requestFocus();

    }

    private void load() {

        // Save-and-print and Save share one flow and differ only in the print flag.
        btnSaveAndPrint.setOnAction((e) -> savePrintInvoice(e, true));

        btnSave.setOnAction((e) -> savePrintInvoice(e, false));

        btnUpdate.setOnAction((ActionEvent e) -> {

        });

        // Discard closes the form without writing anything.
        btnDiscard.setOnAction((e) -> {
            pane.setVisible(false);
            root.getChildren().remove(view);


        });

        hView.buttonShortcut(btnSave, btnUpdate, btnSaveAndPrint, null, btnDiscard, null);
        

        otherVariableAction();

        Func fn = new Func(model);
        fn.getTForRead(tblInvoice, "tblNewInvoice");
        fn.getTForWrite(tblInvoice, "tblNewInvoice");

        // runLater defers the data load until after load returns, so the handlers above are in
        // place when the form is filled.
        Platform.runLater(() -> getMemorizeInvoiceData());

    }

    /**
     * True when at least one customer has exactly this name. A query failure is logged and returns
     * false, which savePrintInvoice reports as an unknown customer.
     */
    private boolean isCustomerIsExit() {
        SQL sql = new SQL(model);
        boolean customer = false;
        try (java.sql.Connection con = dbCon.getConnection();
                PreparedStatement ps = con.prepareStatement("SELECT null FROM tbl_customer WHERE name=?")) {
            ps.setString(1, txtCustomerName.getText());
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                customer = true;
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return customer;
    }

    /**
     * True when a bank with exactly the typed name exists. Errors are logged and give false.
     */
    private boolean isBankIsExit() {
        SQL sql = new SQL(model);
        boolean bank = false;
        try (java.sql.Connection con = dbCon.getConnection();
                PreparedStatement ps = con.prepareStatement("SELECT null FROM tbl_bank WHERE bank_name =?")) {
            ps.setString(1, txtBank.getText());
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                bank = true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return bank;
    }

    /**
     * True when a staff member has the typed name, or when the field is empty and no match was
     * found. Both callers only ask when the field is non-empty.
     */
    private boolean isSalesManIsExit() {
        SQL sql = new SQL(model);
        boolean isExit = false;
        try (java.sql.Connection con = dbCon.getConnection();
                PreparedStatement ps = con.prepareStatement("SELECT null FROM tbl_staff WHERE name =?")) {
            ps.setString(1, txtSalesMan.getText());
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                isExit = true;
            } else if (txtSalesMan.getText().isEmpty()) {
                isExit = true;
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return isExit;
    }

    /**
     * Leaves invoiceId as the id of the last row the full table scan returns, which the save flow
     * takes to be the invoice just inserted. If the table is empty, the previous value of
     * invoiceId stays; if the query fails, it throws.
     */
    private void getInvoiceId() {
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_invoice");
            while (rs.next()) {
                invoiceId = rs.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            throw new IllegalStateException(ex);

        }
    }

    /**
     * Walk-in path. The salesman and product-quantity checks come first; a false from
     * checkProductWiseQty stops here without an alert of its own. A failed saveInvoice returns
     * before any id lookup, ledger or stock write.
     */
    private void saveWhenCustomerIsEmpty(boolean printStatus) {
        ReturnValue retVal = new ReturnValue();
        if (!txtSalesMan.getText().isEmpty() && !isSalesManIsExit()) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("salesman_not_exit"));
        } else if (!checkProductWiseQty()) {

        } else {
            if (!saveInvoice())
                return;
            getInvoiceId();
            saveInvoiceDetails(invoiceId);
            // Only bank or cash mode with a non-zero paid amount writes a payment entry; any other
            // combination writes none.
            if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("bank")
                    && retVal.getValuDouble(txtPaidAmount) != 0) {
                bankLedger(invoiceId);
            } else if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("cash")
                    && retVal.getValuDouble(txtPaidAmount) != 0) {
                cashRegister(invoiceId);

            }
            updateStock();
            insertCompleteStock(invoiceId);
            // savePrintInvoice rejects an empty customer with a non-zero balance, so on that route
            // this test is false and no customer ledger entry is written.
            if (retVal.getValuDouble(txtTotalBalance) != 0) {
                customerLedger(invoiceId);
            }
            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
            if (printStatus) {
                LoadingBar loadingBar = new LoadingBar(model);
                view.getChildren().add(loadingBar.getView());
                // Printing runs as a loading-bar task, while clearFields and the removal of the
                // view below go ahead without waiting for it. The task captures invoiceId and
                // the customer name text read before the fields are cleared.
                String customerName = txtCustomerName.getText();
                loadingBar.task(view, () -> createInvoiceBill(invoiceId, customerName));

            }
            // Passing false keeps date, invoice type, payment mode and salesman for the next
            // invoice.
            clearFields(false);

            pane.setVisible(false);
            root.getChildren().remove(view);
            model.getBtnRefresh().fire();
        }
    }

    /**
     * Named-customer path. It runs the same steps as the walk-in path, but only after the credit
     * check passes, and it posts the customer ledger before the bank or cash entry.
     */
    private void saveWhenCustomerNotEmpty(boolean printStatus) {
        ReturnValue retVal = new ReturnValue();
        if (!txtSalesMan.getText().isEmpty() && !isSalesManIsExit()) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("salesman_not_exit"));
        } else if (!checkProductWiseQty()) {

        } else {

            Pair<Boolean, Double> checkCustomerPair = checkCustomerBalance();
            if (checkCustomerPair.getKey()) {
                if (!saveInvoice())
                    return;

                getInvoiceId();
                saveInvoiceDetails(invoiceId);
                if (retVal.getValuDouble(txtTotalBalance) != 0) {
                    customerLedger(invoiceId);
                }
                if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("bank")
                        && retVal.getValuDouble(txtPaidAmount) != 0) {
                    bankLedger(invoiceId);
                } else if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("cash")
                        && retVal.getValuDouble(txtPaidAmount) != 0) {
                    cashRegister(invoiceId);
                }
                updateStock();
                insertCompleteStock(invoiceId);
                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                if (printStatus) {
                    LoadingBar loadingBar = new LoadingBar(model);
                    view.getChildren().add(loadingBar.getView());
                    // The name is read before clearFields empties the field, for the same reason
                    // as in the walk-in path.
                    String customerName = txtCustomerName.getText();
                    loadingBar.task(view, () -> createInvoiceBill(invoiceId, customerName));

                }

                clearFields(false);

                pane.setVisible(false);
                root.getChildren().remove(view);
                model.getBtnRefresh().fire();

            } else {

                // The figure shown is creditLimit minus the ledger sum: with a limit of 1000 and a
                // ledger sum of 800, the message shows 200.0.
                alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("customer_credit_limit_exceeded"),
                        "Credit limit of only '" + checkCustomerPair.getValue() + "' is available. " + hTrans.trans("change_credit_limit"));

            }
        }
    }

    /**
     * Looks up the customer id by name, then the credit limit, then the sum of ledger amounts,
     * each on its own connection. A missing name leaves id 0. Any failed query is logged and
     * leaves its value at 0.
     */
    private Pair<Boolean, Double> checkCustomerBalance() {
        double creditLimit = 0, sumOfBalance = 0;
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);
        int customerId = 0;
        try (java.sql.Connection con = dbCon.getConnection();
                PreparedStatement ps = con.prepareStatement("SELECT id FROM tbl_customer WHERE name = ?")) {
            ps.setString(1, txtCustomerName.getText());
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                customerId = rs.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT credit_limit FROM tbl_customer WHERE id = " + customerId);
            if (rs.next()) {
                creditLimit = rs.getDouble("credit_limit");
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT sum(amount) amt FROM tbl_customer_ledger WHERE customer_id = " + customerId);
            if (rs.next()) {
                sumOfBalance = rs.getDouble("amt");
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        boolean isCreditLimit;
        // A limit of zero or less means no limit. Example: limit 1000 and ledger 800 with balance
        // 250 gives 1050 > 1000, which fails; balance 200 gives exactly 1000, which passes.
        if (creditLimit > 0) {
            if (rv.getValuDouble(txtTotalBalance) + sumOfBalance > creditLimit) {
                isCreditLimit = false;
            } else {
                isCreditLimit = true;
            }
        } else {
            isCreditLimit = true;
        }
        // The key says whether saving may go on; the value is the credit still available, used
        // only in the error message.
        return new Pair(isCreditLimit, creditLimit - sumOfBalance);

    }

    /**
     * Runs the checks in order, and the first one that fails stops the save. isNotFieldsEmpty and
     * compareExpiryDate show nothing here when they return false.
     */
    private void savePrintInvoice(Event e, boolean printStatus) {
        ReturnValue retVal = new ReturnValue();
        if (!isNotFieldsEmpty()) {

        } else if (!compareExpiryDate(e)) {

        } else if (txtCustomerName.getText().isEmpty() && retVal.getValuDouble(txtTotalBalance) != 0) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("save_invoice_is_zero"));
        } else if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("bank")
                && !isBankIsExit()) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("bank_not_exit"));
        } else if (txtCustomerName.getText().isEmpty()) {
            saveWhenCustomerIsEmpty(printStatus);
        } else if (isCustomerIsExit()) {
            saveWhenCustomerNotEmpty(printStatus);
        } else {
            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("customer_not_exit"));
        }
    }

    
}
