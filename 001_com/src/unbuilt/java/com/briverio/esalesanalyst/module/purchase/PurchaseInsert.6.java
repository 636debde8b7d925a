/*
 * Saves a purchase made of product rows from tblPurchase. saveRecord runs the empty-field check
 * and the expiry check, confirms the supplier exists, and compares the paid amount with the
 * cash-register balance or the chosen bank's statement balance before it writes anything. New
 * purchases get a fresh id from SQL.getIncId and pass through the save helpers. Edits use
 * editPurchaseId and go through editPurchase, which reads the stored row ids, deletes and
 * re-inserts data, then rewrites the purchase under those ids. isEdit, editPurchaseId,
 * purchaseAmount and productExpiryDate must be set by the caller before saveRecord runs in edit
 * mode.
 */
package com.briverio.esalesanalyst.module.purchase;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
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
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.scene.control.TableView;

public class PurchaseInsert  {

    private JFXButton btnClose;
    private TableView<PurchaseInsertModel> tblPurchase;
    private JFXTextField txtPaidAmount;
    private JFXTextField txtRemainingAmount;
    private JFXComboBox cboPaymentMethod;
    private JFXTextField txtBankName;
    /**
     * Set by getIncId only on the new-purchase path; every save helper and ledger call in that
     * path receives this same key.
     */
    private int purchaseId;
    /**
     * Read only on the edit path, where it is handed to editPurchase as the purchase to rewrite.
     */
    public int editPurchaseId;
    /**
     * Chooses between the new and edit branches in saveRecord and changes how compareExpiryDate
     * treats each row.
     */
    public boolean isEdit;
    /**
     * Starts null; compareExpiryDate reads its length when isEdit is true, so it must be assigned
     * before an edit is saved. Its slots line up with table rows by position.
     */
    LocalDate[] productExpiryDate = null;
    /**
     * Subtracted from the entered paid amount in both edit balance checks, so it must hold a value
     * whenever isEdit is true.
     */
    public AtomicReference<Double> purchaseAmount;
    private Model model;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    /**
     * Saves a new purchase or updates the edited one, after checking that
     * enough cash (or cash in the selected bank) is available for the paid amount.
     */
    private void saveRecord(Event event) {
        // Short-circuit evaluation means the expiry confirmation dialog is shown only after the
        // field check has passed.
        if (isNotFieldsEmpty() && compareExpiryDate(event)) {
            SQL sql = new SQL(model);
            ReturnValue rv = new ReturnValue();
            if (isSupplierExit()) {
                if (!isEdit) {
                    // The id is taken before any insert so the detail, header, stock and ledger
                    // rows all share one key.
                    purchaseId = sql.getIncId("tbl_purchase");
                    // The branch is picked by the translated label of the selected payment method;
                    // a selection that matches neither "cash" nor "bank" saves nothing and shows
                    // no message.
                    if (cboPaymentMethod.getSelectionModel().getSelectedItem() == hTrans.trans("cash")) {
                        double cashIn = 0.0;
                        double paymentIn = 0.0;
                        double paymentOut = 0.0;
                        try (java.sql.Connection con = dbCon.getConnection()) {
                            // The balance is the sum of payment_in minus the sum of payment_out
                            // over every register row. For example, rows (1000 in, 0 out) and (0
                            // in, 300 out) give 700.
                            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_cash_register");
                            while (rs1.next()) {
                                paymentIn += rs1.getDouble("payment_in");
                                paymentOut += rs1.getDouble("payment_out");
                            }
                            rs1.close();
                        } catch (SQLException ex) {
                            // On a query failure the sums stay 0, so cashIn becomes 0 and any
                            // positive paid amount is rejected at the next check.
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                        cashIn = paymentIn - paymentOut;
                        // The test is strictly greater-than. With 700 available, paying 700 is
                        // accepted and paying 800 shows the error.
                        if (rv.getValuDouble(txtPaidAmount) > cashIn) {
                            if ("English".equals(model.getLanguageName())) {
                                alerts.showErrorAlert(hTrans.trans("a_title_error"),
                                        "Only " + cashIn + " cash  avaialable");
                            } else {
                                alerts.showErrorAlertUrdu("",
                                        "\u0635\u0631\u0641 '" + cashIn
                                        + "' \u0631\u0642\u0645 \u0645\u0648\u062c\u0648\u062f \u06c1\u06d2");
                            }
                        } else {
                            // Detail rows are written first, then the header, stock, complete
                            // stock and price list. The 0 passed here is where editPurchase passes
                            // the stored ids instead.
                            savePurchaseDetail(purchaseId, 0);
                            savePurchase(purchaseId);
                            updateStock();
                            insertCompleteStock(purchaseId, 0);
                            saveUpdatePriceList();
                            // A register entry is made only for a positive paid amount. A ledger
                            // entry is made for any non-zero remaining amount, including a
                            // negative one.
                            if (!txtPaidAmount.getText().isEmpty() && rv.getValuDouble(txtPaidAmount) > 0.0) {
                                cashRegister(purchaseId, 0);
                            }
                            if (!txtRemainingAmount.getText().isEmpty() && rv.getValuDouble(txtRemainingAmount) != 0.0) {
                                supplierLedger(purchaseId, 0);
                            }
                            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                            // The form is cleared, the supplier suggestions are reloaded, and the
                            // shared refresh button is fired so other views reload.
                            clearFields(false);
                            supplierAutoFill();
                            model.getBtnRefresh().fire();
                        }
                    } else if (cboPaymentMethod.getSelectionModel().getSelectedItem() == hTrans.trans("bank")) {
                        try (java.sql.Connection con = dbCon.getConnection()) {
                            double paymentInBank = 0.0;
                            double paymentOutBank = 0.0;
                            double cashInBank = 0.0;
                            // The bank must exist by name before its balance is summed. If no row
                            // matches, the error alert in the else branch is shown and nothing is
                            // saved.
                            PreparedStatement bankPs = con.prepareStatement("SELECT * FROM tbl_bank WHERE bank_name=?");
                            bankPs.setString(1, txtBankName.getText());
                            ResultSet rs2 = bankPs.executeQuery();
                            if (rs2.next()) {
                                try (java.sql.Connection con1 = dbCon.getConnection()) {
                                    // A second connection is opened while the outer one is still
                                    // open. The join matches statement rows whose bank_name column
                                    // holds the bank's id.
                                    PreparedStatement statementPs = con1.prepareStatement(
                                            "SELECT * FROM tbl_bank_statement,tbl_bank WHERE tbl_bank_statement.bank_name=tbl_bank.id AND tbl_bank.bank_name=?");
                                    statementPs.setString(1, txtBankName.getText());
                                    ResultSet rs1 = statementPs.executeQuery();
                                    while (rs1.next()) {
                                        paymentInBank += rs1.getDouble("payment_in");
                                        paymentOutBank += rs1.getDouble("payment_out");
                                    }
                                } catch (SQLException ex) {
                                    // On failure both sums stay 0, so cashInBank is 0 and any
                                    // positive payment is rejected.
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                                cashInBank = paymentInBank - paymentOutBank;
                                if (rv.getValuDouble(txtPaidAmount) > cashInBank) {
                                    if ("English".equals(model.getLanguageName())) {
                                        alerts.showErrorAlert(hTrans.trans("a_title_error"),
                                                "Only " + cashInBank + " cash in bank avaialable");
                                    } else {
                                        alerts.showErrorAlertUrdu("",
                                                " \u0628\u06cc\u0646\u06a9 \u0645\u06cc\u06ba \u0635\u0631\u0641 '"
                                                + cashInBank
                                                + "' \u0631\u0642\u0645 \u0645\u0648\u062c\u0648\u062f \u06c1\u06d2");
                                    }
                                } else {
                                    savePurchaseDetail(purchaseId, 0);
                                    savePurchase(purchaseId);
                                    updateStock();
                                    insertCompleteStock(purchaseId, 0);
                                    saveUpdatePriceList();
                                    if (!txtPaidAmount.getText().isEmpty() && rv.getValuDouble(txtPaidAmount) > 0.0) {
                                        // Bank purchases record the payment through bankLedger
                                        // instead of cashRegister; the other steps match the cash
                                        // path.
                                        bankLedger(purchaseId, 0);
                                    }
                                    if (!txtRemainingAmount.getText().isEmpty()
                                            && rv.getValuDouble(txtRemainingAmount) != 0.0) {
                                        supplierLedger(purchaseId, 0);
                                    }
                                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                                    clearFields(false);
                                    supplierAutoFill();
                                    model.getBtnRefresh().fire();
                                }
                            } else {
                                alerts.showErrorAlert(hTrans.trans("a_title_error_save"),
                                        hTrans.trans("bank_not_exit"));
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                } else if (cboPaymentMethod.getSelectionModel().getSelectedItem() == hTrans.trans("cash")) {
                    double cashIn = 0.0;
                    double paymentIn = 0.0;
                    double paymentOut = 0.0;
                    try (java.sql.Connection con = dbCon.getConnection()) {
                        ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_cash_register");
                        while (rs1.next()) {
                            paymentIn += rs1.getDouble("payment_in");
                            paymentOut += rs1.getDouble("payment_out");
                        }
                        rs1.close();
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    cashIn = paymentIn - paymentOut;
                    // Only the difference to the previously paid amount has to be available
                    if (rv.getValuDouble(txtPaidAmount) - purchaseAmount.get().doubleValue() > cashIn) {
                        if ("English".equals(model.getLanguageName())) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + cashIn + " cash  avaialable");
                        } else {
                            alerts.showErrorAlertUrdu("",
                                    "\u0635\u0631\u0641 '" + cashIn
                                    + "' \u0631\u0642\u0645 \u0645\u0648\u062c\u0648\u062f \u06c1\u06d2");
                        }
                    } else {
                        // No save alert is shown here; editPurchase shows it after rewriting the
                        // data.
                        editPurchase(editPurchaseId);
                    }
                } else if (cboPaymentMethod.getSelectionModel().getSelectedItem() == hTrans.trans("bank")) {
                    try (java.sql.Connection con = dbCon.getConnection()) {
                        double paymentInBank = 0.0;
                        double paymentOutBank = 0.0;
                        double cashInBank = 0.0;
                        PreparedStatement bankPs = con.prepareStatement("SELECT * FROM tbl_bank WHERE bank_name=?");
                        bankPs.setString(1, txtBankName.getText());
                        ResultSet rs2 = bankPs.executeQuery();
                        if (rs2.next()) {
                            try (java.sql.Connection con1 = dbCon.getConnection()) {
                                PreparedStatement statementPs = con1.prepareStatement(
                                        "SELECT * FROM tbl_bank_statement,tbl_bank WHERE tbl_bank_statement.bank_name=tbl_bank.id AND tbl_bank.bank_name=?");
                                statementPs.setString(1, txtBankName.getText());
                                ResultSet rs1 = statementPs.executeQuery();
                                while (rs1.next()) {
                                    paymentInBank += rs1.getDouble("payment_in");
                                    paymentOutBank += rs1.getDouble("payment_out");
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                            cashInBank = paymentInBank - paymentOutBank;
                            // For example, if 500 was paid before and 800 is entered now, only 300
                            // must be available. A bank balance of 250 rejects the edit, and 300
                            // or more accepts it.
                            if (rv.getValuDouble(txtPaidAmount) - purchaseAmount.get().doubleValue() > cashInBank) {
                                if ("English".equals(model.getLanguageName())) {
                                    alerts.showErrorAlert(hTrans.trans("a_title_error"),
                                            "Only " + cashInBank + " cash in bank avaialable");
                                } else {
                                    alerts.showErrorAlertUrdu("",
                                            " \u0628\u06cc\u0646\u06a9 \u0645\u06cc\u06ba \u0635\u0631\u0641 '"
                                            + cashInBank
                                            + "' \u0631\u0642\u0645 \u0645\u0648\u062c\u0648\u062f \u06c1\u06d2");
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
            } else if ("English".equals(model.getLanguageName())) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_save"), "Supplier name does not exists");
            } else {
                alerts.showErrorAlertUrdu("",
                        "\u0641\u0631\u0648\u062e\u062a \u06a9\u0627\u0631\u0645\u0648\u062c\u0648\u062f \u0646\u06c1\u06cc\u06ba \u06c1\u06d2");
            }
        }
    }

    /**
     * When expiry checking is on, asks for confirmation if expired products are entered.
     * Returns false only when the user declines.
     */
    private boolean compareExpiryDate(Event event) {
        try (java.sql.Connection con = dbCon.getConnection()) {
            // Rows are scanned only when a settings row has expiry_status equal to the translated
            // "on". Otherwise no rows are checked and the method returns true.
            ResultSet rs = dbCon.csExecuteQuery(con,
                    "SELECT * FROM tbl_setting WHERE expiry_status = '" + hTrans.trans("on") + "'");
            if (rs.next()) {
                String msg = "";
                int num = 0;
                int index = 0;
                // sel is the table's item list, the same list whose size bounds the loop, so j
                // stays within it.
                ObservableList<PurchaseInsertModel> sel = tblPurchase.getSelectionModel().getTableView()
                        .getItems();
                int rows = tblPurchase.getItems().size();
                for (int j = 0; j < rows; j++) {
                    PurchaseInsertModel item = sel.get(j);
                    if (isEdit) {
                        // An expiry date left unchanged while editing is not reported again
                        if (productExpiryDate.length - 1 >= index && productExpiryDate[index] != null) {
                            if (item.getExpiryDate().getValue() != null
                                    && ((LocalDate) item.getExpiryDate().getValue()).isBefore(LocalDate.now())
                                    && !((LocalDate) item.getExpiryDate().getValue())
                                    .isEqual(productExpiryDate[index])) {
                                num++;
                                // num counts only expired rows, so the messages are numbered 1, 2,
                                // 3 in order even when valid rows lie between them.
                                msg = msg + num + ". Product you entered \"" + item.getProduct().getText()
                                        + "\" is expired. Would you like to continue?\n";
                            }
                        } else if (item.getExpiryDate().getValue() != null
                                && ((LocalDate) item.getExpiryDate().getValue()).isBefore(LocalDate.now())) {
                            num++;
                            msg = msg + num + ". Product you entered \"" + item.getProduct().getText()
                                    + "\" is expired. Would you like to continue?\n";
                        }
                        // index moves once per row in edit mode, keeping it in step with j so row
                        // positions match productExpiryDate slots.
                        index++;
                    } else if (item.getExpiryDate().getValue() != null
                            && ((LocalDate) item.getExpiryDate().getValue()).isBefore(LocalDate.now())) {
                        num++;
                        msg = msg + num + ". Product you entered \"" + item.getProduct().getText()
                                + "\" is expired. Would you like to continue?\n";
                    }
                }
                if (!msg.isEmpty()) {
                    // A callback that consumes the triggering event is passed along. A false
                    // result stops saveRecord before anything is written.
                    boolean status = alerts.showConfirmationAlert(hTrans.trans("a_title_error_save"), msg,
                            () -> event.consume());
                    if (!status) {
                        return false;
                    }
                }
            }
        } catch (SQLException ex) {
            // A database error here is logged and the method still returns true, so the save goes
            // ahead without the expiry check.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return true;
    }

    /**
     * Replaces the stored purchase with the edited one, keeping the original ids.
     */
    private void editPurchase(int purchaseId) {
        ReturnValue rv = new ReturnValue();
        // The key is used as the starting id and the value as the row count for
        // tbl_purchase_detail in reInsertDataInTable.
        int pKey = getPurchaseIdAndRowCount(purchaseId).getKey();
        int purchaseRow = getPurchaseIdAndRowCount(purchaseId).getValue();
        // Every id is read before deletePurchaseContainData runs, so the lookups see the stored
        // rows; the ids are then passed back to the writers below.
        int cashRegisterId = getCashRegistId(purchaseId);
        int bankStatementId = getBankStatementId(purchaseId);
        int customerLedgerId = getCustomerLedgerId(purchaseId);
        int purchaseMaxId = getMaxPurchaseId(purchaseId);
        int stockMaxId = getMaxStockId(purchaseId);
        // updateOverallStock runs after the maximum ids are read and before the stock ids and the
        // delete step.
        updateOverallStock();
        int stockId = getStockIdAndRowCount(purchaseId).getKey();
        int stockRow = getStockIdAndRowCount(purchaseId).getValue();
        deletePurchaseContainData(purchaseId);
        // Each table gets its own maximum id, row count and start key, gathered above from the
        // stored data.
        reInsertDataInTable("tbl_purchase_detail", purchaseMaxId, purchaseRow, pKey);
        reInsertDataInTable("tbl_stock", stockMaxId, stockRow, stockId);
        // pKey and stockId take the place of the zeros used on the new-purchase path.
        // updatePurchase is called here instead of savePurchase.
        savePurchaseDetail(purchaseId, pKey);
        updatePurchase(purchaseId);
        insertCompleteStock(purchaseId, stockId);
        updateStock();
        saveUpdatePriceList();
        // Unlike the new path, these checks have no empty-text guard and test the paid amount for
        // non-zero rather than positive.
        if (rv.getValuDouble(txtRemainingAmount) != 0.0) {
            supplierLedger(purchaseId, customerLedgerId);
        }
        if (cboPaymentMethod.getSelectionModel().getSelectedItem() == hTrans.trans("bank")
                && rv.getValuDouble(txtPaidAmount) != 0.0) {
            bankLedger(purchaseId, bankStatementId);
        } else if (cboPaymentMethod.getSelectionModel().getSelectedItem() == hTrans.trans("cash")
                && rv.getValuDouble(txtPaidAmount) != 0.0) {
            cashRegister(purchaseId, cashRegisterId);
        }
        alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
        clearFields(false);
        supplierAutoFill();
        model.getBtnRefresh().fire();
        // Only the edit path fires btnClose; the new-purchase path does not.
        btnClose.fire();
    }
}
