/*
 * Saves a memorized invoice form as a new invoice. It checks the entered customer, bank and
 * salesman names against the database, then writes the invoice, its detail rows, payment and
 * customer ledger entries, product quantity updates and negative stock movements. savePrintInvoice
 * picks one of two save paths depending on whether a customer name is entered. Both paths call
 * saveInvoice first and then getInvoiceId, so the shared invoiceId field holds the new row's id
 * before any dependent insert uses it. Every detail, quantity and stock write iterates over all
 * rows of tblInvoice. After a save the form is cleared, hidden and removed from root, and the
 * model's refresh button is fired.
 */
package com.briverio.esalesanalyst.module.invoice.memorized.insert;

import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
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

public class MemorizedInvoiceInsert  {

    /**
     * The form's own container: the loading bar is added to it when printing, and it is removed
     * from root after a successful save.
     */
    private final StackPane view;
    private JFXDatePicker date;
    public JFXComboBox cboInvoiceType;
    private JFXTextField txtSalesMan;
    public JFXComboBox cboInvoiceOn;
    private JFXTextField txtBank;
    private JFXTextField txtSlipNo;
    private JFXTextField txtDiscription;
    private JFXTextField txtBarcode;
    private JFXTextField txtCustomerName;
    private TableView<MemorizedInvoiceModel> tblInvoice;
    private JFXTextField txtTotalAmount;
    private JFXTextField txtCharges;
    private JFXTextField txtAfterCharges;
    private JFXTextField txtDiscount;
    private JFXTextField txtDiscountInPercentage;
    private JFXTextField txtPayable;
    private JFXTextField txtPaidAmount;
    private JFXTextField txtTotalBalance;
    private JFXButton btnUpdate;
    private JFXButton btnSaveAndPrint;
    private JFXButton btnSave;
    private JFXButton btnDiscard;
    public Pane pane;
    public StackPane root;
    /**
     * Shared state: getInvoiceId sets it to the newest invoice id right after saveInvoice, and the
     * detail, ledger and stock writes and the bill all read it from here.
     */
    private int invoiceId = 0;
    private Model model;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    /**
     * Inserts one tbl_invoice_detail row per table line, linked to invoice_Id, with quantity,
     * price, total, batch, tax, comment, product and purchase price taken from that line's cells.
     */
    private void saveInvoiceDetails(int invoice_Id) {
        ReturnValue ret_Val = new ReturnValue();
        SQL sql = new SQL(this.model);
        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_invoice_detail(id, invoice_id, qty, price, amt,batch_no,tax,comment,product_id, pur_price) VALUES (?,?,?,?,?,?,?,?,?,?)");
            // getIncId supplies the first free id, and the loop increments it per row; a start of
            // 120 with three lines gives ids 120, 121 and 122.
            int id = sql.getIncId("tbl_invoice_detail");
            // getTableView().getItems() is the table's full item list, not the selected rows, so
            // every line on the invoice is written.
            ObservableList<MemorizedInvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            int size = sel.size();
            for (int i = 0; i < size; i++) {
                MemorizedInvoiceModel  model = (MemorizedInvoiceModel) sel.get(i);
                ps.setInt(1, id++);
                ps.setInt(2, invoice_Id);
                // Quantity is bound as the cell's raw text, while price, total, tax and purchase
                // price are bound as parsed doubles.
                ps.setString(3, (model.getClmQty()).getText());
                ps.setDouble(4, ret_Val.getValuDouble(model.getClmPrice()));
                ps.setDouble(5, ret_Val.getValuDouble(model.getClmTotal().getText()));
                ps.setString(6, (model.getClmBatchNo()).getText());
                ps.setDouble(7, ret_Val.getValuDouble(model.getClmTax().getText()));
                ps.setString(8, (model.getClmComment()).getText());
                ps.setInt(9, model.getProductId());
                ps.setDouble(10, ret_Val.getValuDouble(model.getClmPurchasePrice().getText()));
                ps.addBatch();
            }
            // All rows are sent in one batch. An SQLException is only logged, and the method
            // returns normally, so the save paths go on to the ledger and stock steps.
            ps.executeBatch();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    // Subtracts each invoiced quantity from the product's stock quantity
    private void updateStock() {
        new SQL(this.model);
        ReturnValue ret_Val = new ReturnValue();
        try {
            // Reads every table row, as saveInvoiceDetails does, so each invoice line queues one
            // quantity update for its product.
            ObservableList<MemorizedInvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            int size = sel.size();
            // Updates are only queued inside the loop and run together by executeBatch after it.
            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_product SET qty=? Where id =?");
            for (int i = 0; i < size; i++) {
                MemorizedInvoiceModel  model = (MemorizedInvoiceModel) sel.get(i);
                try {
                    // Each row's product lookup uses its own connection, closed in the finally
                    // block; if closing fails after an earlier error, the close error is attached
                    // to that error as suppressed.
                    java.sql.Connection con3 = dbCon.getConnection();
                    Throwable thrown = null;
                    try {
                        // The product row is read before any batched update runs, so the
                        // quantities of earlier table rows for the same product are subtracted
                        // too and the last batched update holds the full total; a quantity of 10
                        // with rows selling 2 and 3 ends at 5.
                        ResultSet rs = dbCon.csExecuteQuery(con3, ("SELECT * FROM tbl_product WHERE id ='" + model.getProductId()) + "'");
                        while (rs.next()) {
                            double product_Wise_quantity = rs.getDouble("qty");
                            double total_Quantity = product_Wise_quantity - ret_Val.getValuDouble((model.getClmQty()).getText());
                            for (int j = 0; j < i; j++) {
                                if (sel.get(j).getProductId() == (int) model.getProductId()) {
                                    total_Quantity -= ret_Val.getValuDouble((sel.get(j).getClmQty()).getText());
                                }
                            }
                            ps.setDouble(1, total_Quantity);
                            ps.setInt(2, model.getProductId());
                            ps.addBatch();
                        }
                    } catch (Throwable t) {
                        thrown = t;
                        throw t;
                    } finally {
                        if (con3 != null) {
                            if (thrown != null) {
                                try {
                                    con3.close();
                                } catch (Throwable t) {
                                    thrown.addSuppressed(t);
                                }
                            } else {
                                con3.close();
                            }
                        }
                    }
                } catch (SQLException ex) {
                    // A failure on one row is logged and the loop moves on, so that row's product
                    // gets no queued update.
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
            ps.executeBatch();
            ps.getConnection().close();
        } catch (SQLException ex2) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex2);
        }
    }

    /**
     * Records the invoice as stock movements: one tbl_stock row per table line, with the quantity
     * negated and tagged with stock type "Invoice" and the invoice id.
     */
    private void insertCompleteStock(final int invoice_Id) {
        SQL sql = new SQL(this.model);
        ReturnValue rv = new ReturnValue();
        try {
            int newProductId = sql.getIncId("tbl_stock");
            ObservableList<MemorizedInvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            int size = sel.size();
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_stock(id,date, batch_no, quantity, expiry_date,expiry_status,stock_type,product_id,description, ids) VALUES (?,?,?,?,?,?,?,?,?,?)");
            for (int i = 0; i < size; i++) {
                MemorizedInvoiceModel model = (MemorizedInvoiceModel) sel.get(i);
                // Ids follow the same rule as the detail rows: the first free id from getIncId,
                // then one more per line.
                ps.setInt(1, newProductId++);
                // The picker's LocalDate is stored as text in ISO yyyy-MM-dd form.
                ps.setString(2, date.getValue().toString());
                ps.setString(3, (model.getClmBatchNo()).getText());
                // A sold quantity of 4 becomes -4, so the line counts as stock leaving.
                ps.setDouble(4, -rv.getValuDouble(model.getClmQty()));
                // 91 is the JDBC type code for DATE (java.sql.Types.DATE), so the expiry date is
                // stored as SQL NULL.
                ps.setNull(5, 91);
                ps.setString(6, "OFF");
                ps.setString(7, "Invoice");
                ps.setInt(8, model.getProductId());
                // For invoice 57, description is "#57" and ids is "I57".
                ps.setString(9, "#" + invoice_Id);
                ps.setString(10, "I" + invoice_Id);
                ps.addBatch();
            }
            ps.executeBatch();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Resets the form. With status true it also restores today's date, the retail type, cash
     * payment and an empty salesman. With false those header fields keep their values.
     */
    private void clearFields(boolean status) {
        Trans hTrans = this.hTrans;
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
        txtDiscription.clear();
        txtPaidAmount.clear();
        txtPayable.clear();
        txtSlipNo.clear();
        txtTotalBalance.clear();
        tblInvoice.getItems().clear();
        txtCustomerName.clear();
        // Clearing ends by focusing the barcode field for the next entry.
        txtBarcode.requestFocus();
    }

    /**
     * Wires the four buttons and their shortcuts, runs the remaining control setup, binds
     * tblInvoice through Func under the key "tblNewInvoice", and then loads the memorized invoice.
     */
    private void load() {
        btnSaveAndPrint.setOnAction((ActionEvent event) -> _lambda$load$41(event));
        btnSave.setOnAction((ActionEvent event) -> _lambda$load$42(event));
        btnUpdate.setOnAction((ActionEvent event) -> _lambda$load$43(event));
        btnDiscard.setOnAction((ActionEvent event) -> _lambda$load$44(event));
        hView.buttonShortcut(btnSave, btnUpdate, btnSaveAndPrint, null, btnDiscard, null);
        otherVariableAction();
        Func fn = new Func(model);
        fn.getTForRead(tblInvoice, "tblNewInvoice");
        fn.getTForWrite(tblInvoice, "tblNewInvoice");
        // runLater queues the data load on the JavaFX application thread after the current setup
        // work has finished.
        Platform.runLater(() -> {
            getMemorizeInvoiceData();
        });
    }

    /**
     * Returns true when tbl_customer has a row whose name equals the customer field exactly. A
     * database error is logged and gives false.
     */
    private boolean isCustomerIsExit() {
        Model model = this.model;
        boolean customer_status = false;
        SQL sql = new SQL(model);
        try {
            java.sql.Connection con = dbCon.getConnection();
            // thrown records any failure so the finally block can close the connection without
            // hiding that failure, in the same way try-with-resources does.
            Throwable thrown = null;
            try {
                // Selecting null is enough here: only whether a row exists matters.
                PreparedStatement ps = con.prepareStatement("SELECT null FROM tbl_customer WHERE name=?");
                ps.setString(1, txtCustomerName.getText());
                ResultSet result = ps.executeQuery();
                if (result.next()) {
                    customer_status = true;
                }
            } catch (Throwable t) {
                thrown = t;
                throw t;
            } finally {
                if (con != null) {
                    if (thrown != null) {
                        try {
                            con.close();
                        } catch (Throwable t) {
                            thrown.addSuppressed(t);
                        }
                    } else {
                        con.close();
                    }
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return customer_status;
    }

    /**
     * Returns true when tbl_bank has a bank_name equal to the bank field. It uses the same
     * connection handling as isCustomerIsExit and returns false on error.
     */
    private boolean isBankIsExit() {
        boolean bank_status = false;
        Model model = this.model;
        SQL sql = new SQL(model);
        try {
            java.sql.Connection con = dbCon.getConnection();
            Throwable thrown = null;
            try {
                PreparedStatement ps = con.prepareStatement("SELECT null FROM tbl_bank WHERE bank_name =?");
                ps.setString(1, txtBank.getText());
                ResultSet result = ps.executeQuery();
                if (result.next()) {
                    bank_status = true;
                }
            } catch (Throwable t) {
                thrown = t;
                throw t;
            } finally {
                if (con != null) {
                    if (thrown != null) {
                        try {
                            con.close();
                        } catch (Throwable t) {
                            thrown.addSuppressed(t);
                        }
                    } else {
                        con.close();
                    }
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return bank_status;
    }

    // An empty salesman name also counts as valid
    private boolean isSalesManIsExit() {
        Model model = this.model;
        SQL sql = new SQL(model);
        try {
            java.sql.Connection con = dbCon.getConnection();
            Throwable thrown = null;
            try {
                PreparedStatement ps = con.prepareStatement("SELECT null FROM tbl_staff WHERE name =?");
                ps.setString(1, txtSalesMan.getText());
                ResultSet result = ps.executeQuery();
                if (result.next()) {
                    return true;
                }
                // This is reached only when no staff row matched the name.
                if (txtSalesMan.getText().isEmpty()) {
                    return true;
                }
            } catch (Throwable t) {
                thrown = t;
                throw t;
            } finally {
                if (con != null) {
                    if (thrown != null) {
                        try {
                            con.close();
                        } catch (Throwable t) {
                            thrown.addSuppressed(t);
                        }
                    } else {
                        con.close();
                    }
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // Reached when a non-empty name matches no staff row, or when the query failed.
        return false;
    }

    // Leaves invoiceId at the highest id in tbl_invoice
    private void getInvoiceId() {
        try {
            java.sql.Connection con = dbCon.getConnection();
            Throwable thrown = null;
            try {
                ResultSet rs2 = dbCon.csExecuteQuery(con, "SELECT MAX(id) AS id FROM tbl_invoice");
                while (rs2.next()) {
                    // Only the highest id is read, which is the newly saved invoice; with an empty
                    // table the maximum is NULL and invoiceId becomes 0.
                    invoiceId = rs2.getInt("id");
                }
            } catch (Throwable t) {
                thrown = t;
                throw t;
            } finally {
                if (con != null) {
                    if (thrown != null) {
                        try {
                            con.close();
                        } catch (Throwable t) {
                            thrown.addSuppressed(t);
                        }
                    } else {
                        con.close();
                    }
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Saves an invoice that has no customer name. The detail rows, the payment entry, the product
     * quantities and the stock movements are written in that order after the invoice itself.
     */
    private void saveWhenCustomerIsEmpty(boolean printStatus) {
        Model model = this.model;
        Trans hTrans = this.hTrans;
        Alerts alerts = this.alerts;
        ReturnValue retVal = new ReturnValue();
        // A typed salesman must exist; an empty salesman field skips this check.
        if (!txtSalesMan.getText().isEmpty() && !isSalesManIsExit()) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("salesman_not_exit"));
        } else if (checkProductWiseQty()) {
            // If saveInvoice reports failure, nothing else is written and the form stays open.
            if (!saveInvoice())
                return;
            // This must run before any dependent insert, because those inserts link to the id it
            // loads into invoiceId.
            getInvoiceId();
            saveInvoiceDetails(invoiceId);
            // A payment entry is written only for a non-zero paid amount: a bank ledger entry for
            // bank invoices, a cash register entry for cash invoices, and neither for other
            // payment types.
            if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("bank") && retVal.getValuDouble(txtPaidAmount) != 0.0d) {
                bankLedger(invoiceId);
            } else if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("cash") && retVal.getValuDouble(txtPaidAmount) != 0.0d) {
                cashRegister(invoiceId);
            }
            updateStock();
            insertCompleteStock(invoiceId);
            // When reached from savePrintInvoice, a nameless invoice with a non-zero balance has
            // already been rejected, so this branch only runs if the balance reads as zero there
            // but non-zero here.
            if (retVal.getValuDouble(txtTotalBalance) != 0.0d) {
                customerLedger(invoiceId);
            }
            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
            // Printing runs createInvoiceBill inside the loading bar's task, with the loading
            // bar's view shown on this form.
            if (printStatus) {
                LoadingBar loadingBar = new LoadingBar(model);
                StackPane stackPane = view;
                stackPane.getChildren().add(loadingBar.getView());
                StackPane stackPane2 = view;
                loadingBar.task(stackPane2, () -> {
                    createInvoiceBill(invoiceId, txtCustomerName.getText());
                });
            }
            // The header fields are kept (false), then the form is hidden, detached from root, and
            // the host list is refreshed through the model's refresh button.
            clearFields(false);
            pane.setVisible(false);
            root.getChildren().remove(view);
            model.getBtnRefresh().fire();
        }
    }

    /**
     * Same save sequence as saveWhenCustomerIsEmpty, for a name that exists in tbl_customer,
     * except that the customer ledger entry is written before the payment entries.
     */
    private void saveWhenCustomerNotEmpty(boolean printStatus) {
        Model model = this.model;
        Trans hTrans = this.hTrans;
        Alerts alerts = this.alerts;
        ReturnValue retVal = new ReturnValue();
        if (!txtSalesMan.getText().isEmpty() && !isSalesManIsExit()) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("salesman_not_exit"));
        } else if (checkProductWiseQty()) {
            if (!saveInvoice())
                return;
            getInvoiceId();
            saveInvoiceDetails(invoiceId);
            // Any non-zero balance, positive or negative, is posted to the named customer's
            // ledger.
            if (retVal.getValuDouble(txtTotalBalance) != 0.0d) {
                customerLedger(invoiceId);
            }
            if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("bank") && retVal.getValuDouble(txtPaidAmount) != 0.0d) {
                bankLedger(invoiceId);
            } else if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("cash") && retVal.getValuDouble(txtPaidAmount) != 0.0d) {
                cashRegister(invoiceId);
            }
            updateStock();
            insertCompleteStock(invoiceId);
            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
            if (printStatus) {
                LoadingBar loadingBar = new LoadingBar(model);
                StackPane stackPane = view;
                stackPane.getChildren().add(loadingBar.getView());
                StackPane stackPane2 = view;
                loadingBar.task(stackPane2, () -> {
                    createInvoiceBill(invoiceId, txtCustomerName.getText());
                });
            }
            clearFields(false);
            pane.setVisible(false);
            root.getChildren().remove(view);
            model.getBtnRefresh().fire();
        }
    }

    /**
     * Entry point for Save and Save & Print; printStatus only decides whether a bill is printed
     * after a successful save.
     */
    private void savePrintInvoice(Event event, boolean printStatus) {
        Trans hTrans = this.hTrans;
        Alerts alerts = this.alerts;
        ReturnValue retVal = new ReturnValue();
        // Nothing is checked or saved unless the required fields are filled and the expiry date
        // comparison passes.
        if (isNotFieldsEmpty() && compareExpiryDate(event)) {
            // A walk-in sale must be fully settled: for example, no customer name with a balance
            // of 150 is refused, because there is no customer to hold the balance.
            if (txtCustomerName.getText().isEmpty() && retVal.getValuDouble(txtTotalBalance) != 0.0d) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("save_invoice_is_zero"));
            } else if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("bank") && !isBankIsExit()) {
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
}
