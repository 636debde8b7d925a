package com.briverio.esalesanalyst.module.purchase.detail.insert;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXTextField;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.TextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableView;

/**
 * Form logic for entering a new purchase or editing an existing one. It validates the form, checks
 * that enough cash or bank balance is available, then writes the purchase, its detail rows, stock,
 * price list, supplier ledger and the cash or bank entry.
 */
public class PurchaseInsert {

    private JFXButton btnClose;
    private JFXDatePicker dpkDate;
    public JFXComboBox<Integer> cboOrderNo;
    private JFXTextField txtSupplier;
    private JFXTextField txtSupplierCurrentBal;
    private JFXTextField txtBarcode;
    private JFXTextField txtInvoiceNo;
    private TableView<PurchaseInsertModel> tblPurchase;
    private JFXTextField txtAdvancePaid;
    private JFXTextField txtDiscountInAmount;
    private JFXTextField txtDiscountInPercentage;
    private JFXTextField txtTax;
    private JFXTextField txtPayableAmount;
    private JFXTextField txtPaidAmount;
    private JFXTextField txtRemainingAmount;
    private JFXComboBox<String> cboPaymentMethod;
    private JFXTextField txtDescription;

    private JFXTextField txtBankName;

    private int purchaseId;
    public int editPurchaseId;

    public boolean isEdit;
    public String supplierName;
    int[] productIdArray = null;
    double[] productQtyArray = null;
    String[] productSizeArray = null;
    String[] productBatch = null;
    LocalDate[] productExpiryDate = null;
    int tableIdCounter = 1;
    public final ObservableList<Integer> orderNoList = FXCollections.observableArrayList();
    public AtomicReference<Double> purchaseAmount;

    private final Model model;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    /**
     * Fills the unit combo box with the product's base unit and secondary unit. Because of the
     * LEFT JOINs, a missing unit is added as null. An unknown product id leaves the box empty.
     */
    private void getProductUom(int productId, ComboBox<String> cbxUom) {
        cbxUom.getItems().clear();
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT bUnit.category_name AS baseUnit, secUnit.category_name AS secUnit FROM tbl_product AS p LEFT JOIN tbl_uom AS bUnit ON bUnit.id = p.uom LEFT JOIN tbl_uom AS secUnit ON secUnit.id = p.sec_unit WHERE p.id = " + productId);
            if (rs.next()) {
                cbxUom.getItems().addAll(rs.getString("baseUnit"), rs.getString("secUnit"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Clears the form. The status flag controls whether the date is reset to today, and clearing
     * after a save keeps the chosen date. In edit mode the purchase is reloaded and its original
     * rows are snapshotted.
     */
    private void clearFields(boolean status) {
        if (status) {
            dpkDate.setValue(LocalDate.now());
        }
        cboOrderNo.setValue(null);
        txtSupplier.clear();
        txtSupplier.setEditable(true);
        txtBarcode.clear();
        txtInvoiceNo.clear();
        txtAdvancePaid.clear();
        txtDiscountInAmount.clear();
        txtTax.clear();
        txtDiscountInPercentage.clear();
        txtPayableAmount.clear();
        // Paid amount is reset to "0" rather than left empty, because the save paths read it as a
        // number.
        txtPaidAmount.setText("0");
        txtSupplierCurrentBal.clear();
        txtRemainingAmount.clear();
        cboPaymentMethod.setValue(hTrans.trans("cash"));
        txtDescription.clear();
        tblPurchase.getItems().clear();
        cboOrderNo.requestFocus();
        // tableIdCounter starts again at 1 so that row ids for a fresh table begin from one.
        tableIdCounter = 1;

        //set Order No
        checkOrderStatus();
        // orderNoList can hold duplicates, so it is sorted and then deduplicated before being
        // added to the combo box. Note that the combo box items are added without clearing them
        // first.
        Collections.sort(orderNoList);
        List<Integer> finalOrderNo = orderNoList.stream().distinct().collect(Collectors.toList());
        cboOrderNo.getItems().addAll(finalOrderNo);
        //reload the edited purchase and remember its original rows
        if (isEdit) {
            getPurchaseData(editPurchaseId);
            ReturnValue rv = new ReturnValue();

            int index = 0;
            ObservableList<PurchaseInsertModel> sel = tblPurchase.getItems();

            productIdArray = new int[sel.size()];
            productQtyArray = new double[sel.size()];
            productSizeArray = new String[sel.size()];
            productBatch = new String[sel.size()];
            productExpiryDate = new LocalDate[sel.size()];

            for (PurchaseInsertModel model : sel) {
                productIdArray[index] = model.getProductId();
                productQtyArray[index] = rv.getValueDouble(model.getReceiveQty());
                productSizeArray[index] = model.getSize().getText();
                productBatch[index] = model.getBatchNo().getText();
                productExpiryDate[index] = model.getExpiryDate().getValue();
                index++;
            }
        }
    }

    /**
     * Returns true when another row, not the one owning txtBatch, has the same product name and
     * the same non-empty batch number. An empty batch never counts as a duplicate, and the owning
     * row is skipped by comparing references.
     */
    private boolean productWithBatchExists(String product, TextField txtBatch) {
        int rows = tblPurchase.getItems().size();
        for (int i = 0; i < rows; i++) {
            PurchaseInsertModel model = tblPurchase.getItems().get(i);

            TextField txtBatch1 = model.getBatchNo();
            String product1 = model.getProduct().getText();
            String batch = model.getBatchNo().getText();
            // The reference comparison skips the row being edited itself, so it does not match its
            // own batch.
            if (txtBatch != txtBatch1) {
                if (!txtBatch.getText().isEmpty()) {
                    if (product.equals(product1)) {
                        if (txtBatch.getText().equals(batch)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Save is rejected unless the fields are filled, any expired products are confirmed and the
     * supplier exists. A payment method other than cash or bank does nothing.
     */
    private void saveRecord(Event event) {
        if (isNotFieldsEmpty() && compareExpiryDate(event)) {
            SQL sql = new SQL(model);
            ReturnValue rv = new ReturnValue();

            if (isSupplierExit()) {
                if (!isEdit) {
                    if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
                        double paymentIn = 0;
                        double paymentOut = 0;
                        //get cash register
                        try (Connection con = dbCon.getConnection()) {
                            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_cash_register");
                            while (rs1.next()) {
                                paymentIn += rs1.getDouble("payment_in");
                                paymentOut += rs1.getDouble("payment_out");
                            }
                            rs1.close();
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                        //check cash in
                        double cashIn = (paymentIn - paymentOut);
                        // For a new purchase the full paid amount must be covered by the cash
                        // balance, which is the total of payment_in minus payment_out over every
                        // tbl_cash_register row. If the query fails, both sums stay 0, so any
                        // positive payment is refused.
                        if (rv.getValueDouble(txtPaidAmount) > cashIn) {
                            if ("English".equals(model.getLanguageName())) {
                                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + cashIn + " cash  available");
                            } else {
                                alerts.showErrorAlertUrdu("", "\u0635\u0631\u0641 '" + cashIn + "' \u0631\u0642\u0645 \u0645\u0648\u062c\u0648\u062f \u06c1\u06d2");
                            }
                        } else {
                            //save
                            savePurchase();
                            // purchaseId is expected to be set by savePurchase, because the
                            // detail, stock and ledger writes below all use it.
                            savePurchaseDetail(purchaseId, 0);
                            updateStock();
                            insertCompleteStock(purchaseId, 0);
                            saveUpdatePriceList();

                            // A cash register entry is written only for a positive paid amount,
                            // while the supplier ledger is always written.
                            if (!txtPaidAmount.getText().isEmpty() && rv.getValueDouble(txtPaidAmount) > 0) {
                                cashRegister(purchaseId);
                            }
                            supplierLedger(purchaseId);
                            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                            // The form is cleared before the supplier and bank suggestions are
                            // reloaded and the list is refreshed.
                            clearFields(false);
                            supplierAutoFill();
                            bankAutoFill();
                            model.getBtnRefresh().fire();
                        }
                    } else if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))) {
                        try (Connection con = dbCon.getConnection()) {
                            double paymentInBank = 0;
                            double paymentOutBank = 0;
                            PreparedStatement psBank = con.prepareStatement("SELECT * FROM tbl_bank WHERE bank_name=?");
                            psBank.setString(1, txtBankName.getText());
                            ResultSet rs2 = psBank.executeQuery();
                            // The bank name must match a tbl_bank row exactly. Its balance is the
                            // total of in minus out over that bank's statement rows.
                            if (rs2.next()) {
                                //get bank statement
                                try (Connection con1 = dbCon.getConnection()) {
                                    PreparedStatement psStatement = con1.prepareStatement("SELECT * FROM tbl_bank_statement,tbl_bank WHERE tbl_bank_statement.bank_name=tbl_bank.id AND tbl_bank.bank_name=?");
                                    psStatement.setString(1, txtBankName.getText());
                                    ResultSet rs1 = psStatement.executeQuery();
                                    while (rs1.next()) {
                                        paymentInBank += rs1.getDouble("payment_in");
                                        paymentOutBank += rs1.getDouble("payment_out");
                                    }
                                } catch (SQLException ex) {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                                //check cash in bank
                                double cashInBank = (paymentInBank - paymentOutBank);
                                if (rv.getValueDouble(txtPaidAmount) > cashInBank) {
                                    if ("English".equals(model.getLanguageName())) {
                                        alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + cashInBank + " cash in bank available");
                                    } else {
                                        alerts.showErrorAlertUrdu("", " \u0628\u06cc\u0646\u06a9 \u0645\u06cc\u06ba \u0635\u0631\u0641 '" + cashInBank + "' \u0631\u0642\u0645 \u0645\u0648\u062c\u0648\u062f \u06c1\u06d2");
                                    }
                                } else {
                                    //save
                                    savePurchase();
                                    savePurchaseDetail(purchaseId, 0);
                                    updateStock();
                                    insertCompleteStock(purchaseId, 0);
                                    saveUpdatePriceList();
                                    if (!txtPaidAmount.getText().isEmpty() && rv.getValueDouble(txtPaidAmount) > 0) {
                                        bankLedger(purchaseId);
                                    }
                                    supplierLedger(purchaseId);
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
                    if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
                        double paymentIn = 0;
                        double paymentOut = 0;
                        //get cash register
                        try (Connection con = dbCon.getConnection()) {
                            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_cash_register");
                            while (rs1.next()) {
                                paymentIn += rs1.getDouble("payment_in");
                                paymentOut += rs1.getDouble("payment_out");
                            }
                            rs1.close();
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                        //check cash in
                        double cashIn = (paymentIn - paymentOut);
                        // When editing, the amount already paid (purchaseAmount) is subtracted
                        // first. For example, with 1000 saved, 1200 entered and 150 in cash, 200 >
                        // 150, so the update is refused.
                        if (rv.getValueDouble(txtPaidAmount) - purchaseAmount.get() > cashIn) {
                            if ("English".equals(model.getLanguageName())) {
                                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + cashIn + " cash  available");
                            } else {
                                alerts.showErrorAlertUrdu("", "\u0635\u0631\u0641 '" + cashIn + "' \u0631\u0642\u0645 \u0645\u0648\u062c\u0648\u062f \u06c1\u06d2");
                            }
                        } else {
                            //update
                            editPurchase(editPurchaseId);
                        }
                    } else if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))) {
                        try (Connection con = dbCon.getConnection()) {
                            double paymentInBank = 0;
                            double paymentOutBank = 0;
                            PreparedStatement psBank = con.prepareStatement("SELECT * FROM tbl_bank WHERE bank_name=?");
                            psBank.setString(1, txtBankName.getText());
                            ResultSet rs2 = psBank.executeQuery();
                            if (rs2.next()) {
                                //get bank statement
                                try (Connection con1 = dbCon.getConnection()) {
                                    PreparedStatement psStatement = con1.prepareStatement("SELECT * FROM tbl_bank_statement,tbl_bank WHERE tbl_bank_statement.bank_name=tbl_bank.id AND tbl_bank.bank_name=?");
                                    psStatement.setString(1, txtBankName.getText());
                                    ResultSet rs1 = psStatement.executeQuery();
                                    while (rs1.next()) {
                                        paymentInBank += rs1.getDouble("payment_in");
                                        paymentOutBank += rs1.getDouble("payment_out");
                                    }
                                } catch (SQLException ex) {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                                //check cash in bank
                                double cashInBank = (paymentInBank - paymentOutBank);
                                // When editing, only the increase over the previously saved amount
                                // has to be covered. For example, if 500 was paid before and 700
                                // is entered now, just 200 is checked against the bank balance.
                                if (rv.getValueDouble(txtPaidAmount) - purchaseAmount.get() > cashInBank) {
                                    if ("English".equals(model.getLanguageName())) {
                                        alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + cashInBank + " cash in bank available");
                                    } else {
                                        alerts.showErrorAlertUrdu("", " \u0628\u06cc\u0646\u06a9 \u0645\u06cc\u06ba \u0635\u0631\u0641 '" + cashInBank + "' \u0631\u0642\u0645 \u0645\u0648\u062c\u0648\u062f \u06c1\u06d2");
                                    }
                                } else {
                                    //update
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
                if ("English".equals(model.getLanguageName())) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), "Supplier name does not exists");
                } else {
                    alerts.showErrorAlertUrdu("", "\u0641\u0631\u0648\u062e\u062a \u06a9\u0627\u0631\u0645\u0648\u062c\u0648\u062f \u0646\u06c1\u06cc\u06ba \u06c1\u06d2");
                }
            }
        }
    }

    private boolean compareExpiryDate(Event event) {
        try {
            try (Connection con = dbCon.getConnection()) {
                // The expiry check runs only when some tbl_setting row has expiry_status set to
                // 'ON'. Otherwise, and also when the query fails, the method returns true and
                // saving goes ahead.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_setting WHERE expiry_status = 'ON'");
                if (rs.next()) {
                    StringBuilder msg = new StringBuilder();
                    int num = 0;
                    int index = 0;
                    ObservableList<PurchaseInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();
                    int rows = tblPurchase.getItems().size();
                    for (int j = 0; j < rows; j++) {
                        PurchaseInsertModel model = sel.get(j);
                        if (isEdit) {
                            // rows loaded with an expiry date only warn when that date was changed
                            if (productExpiryDate.length - 1 >= index) {
                                if (productExpiryDate[index] == null) {
                                    if (model.getExpiryDate().getValue() != null) {
                                        if (model.getExpiryDate().getValue().isBefore(LocalDate.now())) {
                                            num++;
                                            msg.append(num).append(". Product you entered \"").append(model.getProduct().getText()).append("\" is expired. Would you like to continue?\n");
                                        }
                                    }
                                } else {
                                    if (model.getExpiryDate().getValue() != null) {
                                        if (model.getExpiryDate().getValue().isBefore(LocalDate.now())) {
                                            // An already-expired date that came with the saved
                                            // purchase is not reported again. Only a changed date
                                            // that is in the past raises a warning.
                                            if (!model.getExpiryDate().getValue().isEqual(productExpiryDate[index])) {
                                                num++;
                                                msg.append(num).append(". Product you entered \"").append(model.getProduct().getText()).append("\" is expired. Would you like to continue?\n");
                                            }
                                        }
                                    }
                                }
                            } else {

                                if (model.getExpiryDate().getValue() != null) {
                                    if (model.getExpiryDate().getValue().isBefore(LocalDate.now())) {
                                        num++;
                                        msg.append(num).append(". Product you entered \"").append(model.getProduct().getText()).append("\" is expired. Would you like to continue?\n");
                                    }
                                }
                            }
                            index++;
                        } else {
                            if (model.getExpiryDate().getValue() != null) {
                                if (model.getExpiryDate().getValue().isBefore(LocalDate.now())) {
                                    num++;
                                    msg.append(num).append(". Product you entered \"").append(model.getProduct().getText()).append("\" is expired. Would you like to continue?\n");
                                }
                            }
                        }
                    }
                    if (msg.length() > 0) {
                        // All expired rows are listed in a single confirmation. If the user
                        // declines, the event is consumed and saving stops.
                        boolean status = alerts.showConfirmationAlert(hTrans.trans("a_title_error_save"), msg.toString(), event::consume);
                        if (!status) return false;
                    }
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return true;
    }

    private void editPurchase(int purchaseId) {
        if (checkProductWiseQty()) {
            int tableRow = tblPurchase.getItems().size();
            ArrayList<Integer> purchaseDetailIds = getPurchaseDetailIds(purchaseId);
            int purchaseRow = purchaseDetailIds.size();
            int cashRegisterId = getCashRegisterId(purchaseId);
            int bankStatementId = getBankStatementId(purchaseId);
            int supplierLedgerId = getSupplierLedgerId(purchaseId);
            // updateOverallStock runs before the stock detail ids are read and before the rows are
            // rewritten. This keeps the order as: take back the old quantities, then apply the new
            // ones through updateStock.
            updateOverallStock();
            ArrayList<Integer> stockIds = getStockDetailIds(purchaseId);
            int stockRow = stockIds.size();

            // The purchase detail rows and the stock detail rows are matched against the table row
            // count, so existing rows are reused and any surplus or missing rows are handled
            // inside these update methods.
            purchaseDetailUpdate(purchaseDetailIds, purchaseRow, tableRow, purchaseId);
            //update
            updatePurchase(purchaseId);
            stockDetailUpdate(stockIds, stockRow, tableRow, purchaseId);
            updateStock();
            saveUpdatePriceList();
            supplierLedgerUpdate(purchaseId, supplierLedgerId);
            // Only one payment record is kept per purchase. Switching to bank removes the cash
            // register entry, and switching to cash removes the bank statement entry.
            if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))) {
                deleteCashRegisterEntry(cashRegisterId);
                bankStatementUpdate(purchaseId, bankStatementId);
            } else if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
                deleteBankStatementEntry(bankStatementId);
                cashRegisterUpdate(purchaseId, cashRegisterId);
            }
            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
            clearFields(false);
            supplierAutoFill();
            bankAutoFill();
            model.getBtnRefresh().fire();
            // The close button is fired later on the FX thread, after the save alert, the form
            // reset and the refresh have run.
            Platform.runLater(() -> {
                btnClose.fire();
            });
        }
    }

    /**
     * With no earlier cash entry a new one is created. Otherwise the entry is rewritten with the
     * paid amount as payment_out, or deleted when the paid amount is 0.
     */
    private void cashRegisterUpdate(int purchaseId, int cashRegisterId) {
        ReturnValue rv = new ReturnValue();

        if (cashRegisterId == 0) {
            cashRegister(purchaseId);
        } else {
            if (rv.getValueDouble(txtPaidAmount) != 0) {
                String supplierName = txtSupplier.getText().isEmpty() ? "" : " [" + txtSupplier.getText() + "]";
                try {
                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_cash_register SET description=?, payment_in=?, payment_out=?, date=?, ids=? WHERE id = " + cashRegisterId);
                    ps.setString(1, "Purchase # " + purchaseId + supplierName);
                    ps.setDouble(2, 0);
                    ps.setDouble(3, rv.getValueDouble(txtPaidAmount));
                    ps.setString(4, dpkDate.getValue().toString());
                    // The ids value "PC" followed by the purchase id links the register entry back
                    // to this purchase.
                    ps.setString(5, "PC" + purchaseId);
                    ps.executeUpdate();
                    // The connection comes from the statement and is closed here. It is skipped
                    // when the update throws.
                    ps.getConnection().close();
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                deleteCashRegisterEntry(cashRegisterId);
            }
        }
    }

    /**
     * Deletes one cash register row by id. An id of 0 matches nothing unless such a row exists.
     */
    private void deleteCashRegisterEntry(int cashRegisterId) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_cash_register WHERE id = " + cashRegisterId);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

}
