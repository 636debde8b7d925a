/*
 * Saves a new purchase or edits an existing one from a JavaFX form. saveRecord first checks the
 * fields and product expiry dates, then checks that the supplier exists, then checks that the cash
 * register or the named bank holds enough money for the paid amount. Each balance is the sum of
 * payment_in minus the sum of payment_out. A new purchase is written in a fixed order: purchase,
 * detail rows, stock, complete stock, price list, then cash or bank ledger and supplier ledger
 * entries. An edit goes through editPurchase, which reads the existing row ids first and then
 * updates or inserts each table. The fields isEdit, editPurchaseId, productExpiryDate and
 * purchaseAmount carry the edit state between these methods.
 */
package com.briverio.esalesanalyst.module.purchase;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.scene.control.TableView;

/**
 * Holds the form controls and the state that saveRecord and its helpers share. Database access
 * goes through dbCon, and messages are translated through hTrans.
 */
public class PurchaseInsert {

    private JFXButton btnClose;
    private JFXDatePicker dpkDate;
    private TableView<PurchaseInsertModel> tblPurchase;
    private JFXTextField txtPaidAmount;
    private JFXTextField txtRemainingAmount;
    private JFXComboBox cboPaymentMethod;
    private JFXTextField txtBankName;
    private JFXTextField txtSlipNo;

    /**
     * Passed to the detail, stock, ledger and register writes in the insert path, which read it
     * only after savePurchase has run.
     */
    private int purchaseId;
    
    /**
     * Id of the purchase being edited; saveRecord passes it to editPurchase only when isEdit is
     * true.
     */
    public int editPurchaseId;
    /**
     * Chooses between the insert and edit branches in saveRecord, and changes how
     * compareExpiryDate judges each row.
     */
    public boolean isEdit;
    /**
     * Stored expiry dates, indexed by table row position and read only in edit mode. Its length is
     * read then, so it must be non-null before an edit is saved. A row past its end or with a null
     * entry is checked like a new row.
     */
    LocalDate[] productExpiryDate = null;
    /**
     * In edit mode the balance check uses the paid amount minus this value. With a paid amount of
     * 500 and this value at 300, only 200 must be available.
     */
    public AtomicReference<Double> purchaseAmount;
    private Model model;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    /**
     * Runs on the save action; the event is passed so that compareExpiryDate can consume it when
     * the user declines.
     */
    private void saveRecord(Event event) {
        // Short-circuit order means the expiry confirmation dialog appears only after the fields
        // pass isNotFieldsEmpty.
        if (isNotFieldsEmpty() && compareExpiryDate(event)) {
            SQL sql = new SQL(model);
            ReturnValue rv = new ReturnValue();
            if (isSupplierExit()) {
                //insert
                if (!isEdit) {
                    // Cash branch: the selected item is compared by identity with the object
                    // hTrans.trans("cash") returns.
                    if (cboPaymentMethod.getSelectionModel().getSelectedItem() == hTrans.trans("cash")) {
                        double cashIn = 0;
                        double paymentIn = 0;
                        double paymentOut = 0;
                        try (java.sql.Connection connection = dbCon.getConnection()) {
                            // Sums every row of the cash register. If the query throws, the error
                            // is logged and the sums keep whatever was added so far, which is zero
                            // if no row was read.
                            ResultSet rs = dbCon.csExecuteQuery(connection, "SELECT * FROM tbl_cash_register");
                            while (rs.next()) {
                                paymentIn += rs.getDouble("payment_in");
                                paymentOut += rs.getDouble("payment_out");
                            }
                            rs.close();
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                        // Example: 1000 paid in and 400 paid out gives 600 available, so a paid
                        // amount of 700 is rejected and nothing is written.
                        cashIn = paymentIn - paymentOut;
                        if (rv.getValuDouble(txtPaidAmount) > cashIn) {
                            if ("English".equals(model.getLanguageName())) {
                                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + cashIn + " cash  avaialable");
                            } else {
                                // Urdu-language form of the same shortage message, with the
                                // available amount inserted.
                                alerts.showErrorAlertUrdu("", "صرف '" + cashIn + "' رقم موجود ہے");
                            }
                        } else {
                            // The insert runs in this order. savePurchase comes first, so
                            // purchaseId is read only after the purchase row has been written.
                            savePurchase();
                            savePurchaseDetail(purchaseId, 0);
                            updateStock();
                            insertCompleteStock(purchaseId, 0);
                            saveUpdatePriceList();
                            // A register entry is written only for a positive paid amount. The
                            // empty-text check comes first, so a blank field never reaches
                            // getValuDouble.
                            if (!txtPaidAmount.getText().isEmpty() && rv.getValuDouble(txtPaidAmount) > 0) {
                                cashRegister(purchaseId);
                            }
                            // Any nonzero remaining amount, negative included, gets a supplier
                            // ledger entry; zero or blank skips it.
                            if (!txtRemainingAmount.getText().isEmpty() && rv.getValuDouble(txtRemainingAmount) != 0) {
                                supplierLedger(purchaseId);
                            }
                            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                            // After a successful save the form is cleared, the supplier and bank
                            // suggestions are reloaded, and the shared refresh button is fired so
                            // other views reload.
                            clearFields(false);
                            supplierAutoFill();
                            bankAutoFill();
                            model.getBtnRefresh().fire();
                        }
                    } else if (cboPaymentMethod.getSelectionModel().getSelectedItem() == hTrans.trans("bank")) {
                        // Bank branch: the bank name must first match a row in tbl_bank, or the
                        // save fails with a bank_not_exit error.
                        try (java.sql.Connection connection = dbCon.getConnection()) {
                            double paymentInBank = 0;
                            double paymentOutBank = 0;
                            double cashInBank = 0;
                            PreparedStatement bankPs = connection.prepareStatement("SELECT * FROM tbl_bank WHERE bank_name=?");
                            bankPs.setString(1, txtBankName.getText());
                            ResultSet ress = bankPs.executeQuery();
                            if (ress.next()) {
                                try (java.sql.Connection conn = dbCon.getConnection()) {
                                    // tbl_bank_statement.bank_name holds the bank's id, so the
                                    // join matches statement rows to the bank chosen by name.
                                    PreparedStatement statementPs = conn.prepareStatement("SELECT * FROM tbl_bank_statement,tbl_bank WHERE tbl_bank_statement.bank_name=tbl_bank.id AND tbl_bank.bank_name=?");
                                    statementPs.setString(1, txtBankName.getText());
                                    ResultSet res = statementPs.executeQuery();
                                    while (res.next()) {
                                        paymentInBank += res.getDouble("payment_in");
                                        paymentOutBank += res.getDouble("payment_out");
                                    }
                                } catch (SQLException ex) {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                                // Same rule as for cash: a paid amount above deposits minus
                                // withdrawals for this bank blocks the save.
                                cashInBank = paymentInBank - paymentOutBank;
                                if (rv.getValuDouble(txtPaidAmount) > cashInBank) {
                                    if ("English".equals(model.getLanguageName())) {
                                        alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + cashInBank + " cash in bank avaialable");
                                    } else {
                                        alerts.showErrorAlertUrdu("", " بینک میں صرف '" + cashInBank + "' رقم موجود ہے");
                                    }
                                } else {
                                    savePurchase();
                                    savePurchaseDetail(purchaseId, 0);
                                    updateStock();
                                    insertCompleteStock(purchaseId, 0);
                                    saveUpdatePriceList();
                                    if (!txtPaidAmount.getText().isEmpty() && rv.getValuDouble(txtPaidAmount) > 0) {
                                        // Bank payments go to the bank ledger instead of the cash
                                        // register; the supplier ledger rule is the same as in the
                                        // cash branch.
                                        bankLedger(purchaseId);
                                    }
                                    if (!txtRemainingAmount.getText().isEmpty() && rv.getValuDouble(txtRemainingAmount) != 0) {
                                        supplierLedger(purchaseId);
                                    }
                                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                                    clearFields(false);
                                    supplierAutoFill();
                                    bankAutoFill();
                                    model.getBtnRefresh().fire();
                                }
                            } else {
                                alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("bank_not_exit"));
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                } else {
                    // Edit branch: the same cash and bank checks, but against the paid amount
                    // minus purchaseAmount, and the writes are left to editPurchase.
                    if (cboPaymentMethod.getSelectionModel().getSelectedItem() == hTrans.trans("cash")) {
                        double cashIn = 0;
                        double paymentIn = 0;
                        double paymentOut = 0;
                        try (java.sql.Connection connection = dbCon.getConnection()) {
                            ResultSet rs = dbCon.csExecuteQuery(connection, "SELECT * FROM tbl_cash_register");
                            while (rs.next()) {
                                paymentIn += rs.getDouble("payment_in");
                                paymentOut += rs.getDouble("payment_out");
                            }
                            rs.close();
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                        cashIn = paymentIn - paymentOut;
                        // Example: 200 available in cash, paid field 450, purchaseAmount 300, so
                        // 150 is needed and the edit goes ahead.
                        if ((rv.getValuDouble(txtPaidAmount) - purchaseAmount.get()) > cashIn) {
                            if ("English".equals(model.getLanguageName())) {
                                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + cashIn + " cash  avaialable");
                            } else {
                                alerts.showErrorAlertUrdu("", "صرف '" + cashIn + "' رقم موجود ہے");
                            }
                        } else {
                            editPurchase(editPurchaseId);
                        }
                    } else if (cboPaymentMethod.getSelectionModel().getSelectedItem() == hTrans.trans("bank")) {
                        try (java.sql.Connection connection = dbCon.getConnection()) {
                            double paymentInBank = 0;
                            double paymentOutBank = 0;
                            double cashInBank = 0;
                            PreparedStatement bankPs = connection.prepareStatement("SELECT * FROM tbl_bank WHERE bank_name=?");
                            bankPs.setString(1, txtBankName.getText());
                            ResultSet ress = bankPs.executeQuery();
                            // An unknown bank name stops the edit with the same error as the
                            // insert path.
                            if (ress.next()) {
                                try (java.sql.Connection conn = dbCon.getConnection()) {
                                    PreparedStatement statementPs = conn.prepareStatement("SELECT * FROM tbl_bank_statement,tbl_bank WHERE tbl_bank_statement.bank_name=tbl_bank.id AND tbl_bank.bank_name=?");
                                    statementPs.setString(1, txtBankName.getText());
                                    ResultSet res = statementPs.executeQuery();
                                    while (res.next()) {
                                        paymentInBank += res.getDouble("payment_in");
                                        paymentOutBank += res.getDouble("payment_out");
                                    }
                                } catch (SQLException ex) {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                                cashInBank = paymentInBank - paymentOutBank;
                                if ((rv.getValuDouble(txtPaidAmount) - purchaseAmount.get()) > cashInBank) {
                                    if ("English".equals(model.getLanguageName())) {
                                        alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + cashInBank + " cash in bank avaialable");
                                    } else {
                                        alerts.showErrorAlertUrdu("", " بینک میں صرف '" + cashInBank + "' رقم موجود ہے");
                                    }
                                } else {
                                    editPurchase(editPurchaseId);
                                }
                            } else {
                                alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("bank_not_exit"));
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            } else {
                // Shown when isSupplierExit returns false; the English and Urdu branches differ
                // only in language.
                if ("English".equals(model.getLanguageName())) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), "Supplier name does not exists");
                } else {
                    alerts.showErrorAlertUrdu("", "فروخت کارموجود نہیں ہے");
                }
            }
        }
    }

    /**
     * Checks expiry dates only when a tbl_setting row has expiry_status equal to the translated
     * "on". Every expired row gets one numbered line in a single confirmation message. It returns
     * the user's choice; when the setting is off, no row is expired, or the query throws, it
     * returns true.
     */
    private boolean compareExpiryDate(Event event) {
        try (java.sql.Connection connection = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(connection, "SELECT * FROM tbl_setting WHERE expiry_status = '" + hTrans.trans("on") + "'");
            if (rs.next()) {
                String msg = "";
                int num = 0;
                int index = 0;
                // The row list comes from the table's items, and n is the table's item count.
                ObservableList<PurchaseInsertModel> data = tblPurchase.getSelectionModel().getTableView().getItems();
                int n = tblPurchase.getItems().size();
                for (int i = 0; i < n; i++) {
                    // This local model shadows the Model field for the rest of the loop.
                    PurchaseInsertModel model = data.get(i);
                    if (isEdit) {
                        // In edit mode, a row with a stored date is flagged only if its new date
                        // is in the past and differs from the stored one. Example: stored date
                        // 2020-01-01 and date unchanged, so the row is not reported; changed to
                        // another past date, so it is reported.
                        if ((productExpiryDate.length - 1) >= index && productExpiryDate[index] != null) {
                            if (model.getExpiryDate().getValue() != null && model.getExpiryDate().getValue().isBefore(LocalDate.now()) && !model.getExpiryDate().getValue().isEqual(productExpiryDate[index])) {
                                num++;
                                msg += num + ". Product you entered \"" + model.getProduct().getText() + "\" is expired. Would you like to continue?\n";
                            }
                        } else {
                            if (model.getExpiryDate().getValue() != null && model.getExpiryDate().getValue().isBefore(LocalDate.now())) {
                                num++;
                                msg += num + ". Product you entered \"" + model.getProduct().getText() + "\" is expired. Would you like to continue?\n";
                            }
                        }
                        // index grows once per row, so in edit mode it always equals i.
                        index++;
                    } else {
                        if (model.getExpiryDate().getValue() != null && model.getExpiryDate().getValue().isBefore(LocalDate.now())) {
                            num++;
                            msg += num + ". Product you entered \"" + model.getProduct().getText() + "\" is expired. Would you like to continue?\n";
                        }
                    }
                }
                if (!msg.isEmpty()) {
                    // The lambda consumes the event; whether and when it runs is up to
                    // showConfirmationAlert.
                    boolean status = alerts.showConfirmationAlert(hTrans.trans("a_title_error_save"), msg, () -> {
                        event.consume();
                    });
                    if (status) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // Reached when the setting is off, no row is expired, or the query threw.
        return true;
    }

    /**
     * Does nothing unless checkProductWiseQty passes. Every existing id and row count is read
     * before the first write, so the update helpers get the rows as they stood before this edit.
     */
    private void editPurchase(int purchaseId) {
        if (checkProductWiseQty()) {
            ReturnValue rv = new ReturnValue();
            int tableRow = tblPurchase.getItems().size();
            ArrayList<Integer> purchaseDetailIds = getPurchaseDetailIds(purchaseId);
            int purchaseRow = purchaseDetailIds.size();
            int cashRegisterId = getCashRegistId(purchaseId);
            int bankStatementId = getBankStatementId(purchaseId);
            int supplierLedgerId = getSupplierLedgerId(purchaseId);
            // Runs before the stock detail ids are read and before the purchase detail rows are
            // rewritten.
            updateOverallStock();
            ArrayList<Integer> stockIds = getStockDetailIds(purchaseId);
            int stockRow = stockIds.size();
            //update purchase & purchase detail
            purchaseDetailUpdate(purchaseDetailIds, purchaseRow, tableRow, purchaseId);
            updatePurchase(purchaseId);
            //update stock & stock detail
            stockDetailUpdate(stockIds, stockRow, tableRow, purchaseId);
            updateStock();
            saveUpdatePriceList();
            //supplier ledger
            supplierLedgerUpdate(purchaseId, supplierLedgerId);
            //cash register & bank statement
            if (cboPaymentMethod.getSelectionModel().getSelectedItem() == hTrans.trans("bank")) {
                bankStatementUpdate(purchaseId, bankStatementId);
            } else if (cboPaymentMethod.getSelectionModel().getSelectedItem() == hTrans.trans("cash")) {
                cashRegisterUpdate(purchaseId, cashRegisterId);
            }

            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
            clearFields(false);
            supplierAutoFill();
            bankAutoFill();
            model.getBtnRefresh().fire();
            // Unlike the insert path, a finished edit also closes the window.
            btnClose.fire();
        }
    }

    /**
     * An id of 0 means the purchase has no register row, so a new entry is made through
     * cashRegister. Otherwise the row is updated with the paid amount as payment_out, or deleted
     * when the paid amount is 0.
     */
    private void cashRegisterUpdate(int purchaseId, int cashRegisterId) {
        ReturnValue rv = new ReturnValue();
        if (cashRegisterId == 0) {
            cashRegister(purchaseId);
        } else {
            if (rv.getValuDouble(txtPaidAmount) != 0) {
                try {
                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_cash_register SET description=?, payment_in=?, payment_out=?, date=?, ids=? WHERE id = " + cashRegisterId);
                    // Tags the row with the purchase number. Example: purchase 42 gives "Purchase
                    // # 42" and ids "PC42".
                    ps.setString(1, "Purchase # " + purchaseId);
                    ps.setDouble(2, 0);
                    ps.setDouble(3, rv.getValuDouble(txtPaidAmount));
                    ps.setString(4, dpkDate.getValue().toString());
                    ps.setString(5, "PC" + purchaseId);
                    ps.executeUpdate();
                    // Closes the statement's connection after the write.
                    ps.getConnection().close();
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                try {
                    // A paid amount of 0 removes the purchase's register row.
                    PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_cash_register WHERE id = " + cashRegisterId);
                    ps.executeUpdate();
                    ps.getConnection().close();
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * Same pattern as cashRegisterUpdate, but for the bank statement. An id of 0 inserts through
     * bankLedger, a nonzero paid amount updates the row, and 0 deletes it.
     */
    private void bankStatementUpdate(int purchaseId, int bankStatementId) {
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);
        if (bankStatementId == 0) {
            bankLedger(purchaseId);
        } else {
            // Looked up from the bank name currently in the form, so changing the bank during an
            // edit moves the statement row to that bank.
            int bankId = getBankId();
            if (rv.getValuDouble(txtPaidAmount) != 0) {
                try {
                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_bank_statement SET date=?, ids=?, bank_name=?, slip=?, payment_in=?, payment_out=?, description=? WHERE id = " + bankStatementId);
                    ps.setString(1, dpkDate.getValue().toString());
                    // The "PB" prefix marks bank payments, as "PC" marks cash payments.
                    ps.setString(2, "PB" + purchaseId);
                    // The bank id is stored as text in the bank_name column, which the join in
                    // saveRecord matches against tbl_bank.id.
                    ps.setString(3, String.valueOf(bankId));
                    ps.setString(4, txtSlipNo.getText());
                    ps.setDouble(5, 0);
                    ps.setDouble(6, rv.getValuDouble(txtPaidAmount));
                    ps.setString(7, "Purchase # " + purchaseId);
                    ps.executeUpdate();
                    ps.getConnection().close();
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                try {
                    PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_bank_statement WHERE id = " + bankStatementId);
                    ps.executeUpdate();
                    ps.getConnection().close();
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * Returns the id of the first tbl_bank row whose name equals the form's bank name. It returns
     * 0 when no row matches or the query throws, so 0 stands for "not found".
     */
    private int getBankId() {
        try (java.sql.Connection connection = dbCon.getConnection();
                PreparedStatement ps = connection.prepareStatement("SELECT id FROM tbl_bank WHERE bank_name=?")) {
            ps.setString(1, txtBankName.getText());
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    return rs.getInt("id");
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return 0;
    }

}
