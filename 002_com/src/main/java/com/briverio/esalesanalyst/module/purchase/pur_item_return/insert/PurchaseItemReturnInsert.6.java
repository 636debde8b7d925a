package com.briverio.esalesanalyst.module.purchase.pur_item_return.insert;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextField;
import com.briverio.esalesanalyst.custom.controls.TextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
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
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableView;

public class PurchaseItemReturnInsert {

    private JFXButton btnClose;
    private JFXDatePicker dpkDate;
    private JFXComboBox<Integer> cboOrderNo;
    private JFXTextField txtSupplier;
    private JFXTextField txtSupplierCurrentBal;
    private JFXTextField txtBarcode;
    private JFXTextField txtInvoiceNo;
    private TableView<PurchaseItemReturnInsertModel> tblPurchase;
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
    private JFXTextField txtSlipNo;

    public int purchaseId;
    public int editPurchaseId;
    public boolean isEdit;
    public String supplierName;

    int[] productIdArray = null;
    double[] productQtyArray = null;
    String[] productSizeArray = null;
    String[] productBatch = null;
    LocalDate[] productExpiryDate = null;
    public final ObservableList<Integer> orderNoList = FXCollections.observableArrayList();
    private final Model model;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    /**
     * Fills the unit choices with the product's base unit followed by its secondary unit. Nothing
     * is added when the product id matches no row. A missing unit join adds null in its place.
     */
    private void getProductUom(int productId, ComboBox<String> cbxUom) {
        cbxUom.getItems().clear();
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT bUnit.category_name AS baseUnit, secUnit.category_name AS secUnit "
                + "FROM tbl_product AS p "
                + "LEFT JOIN tbl_uom AS bUnit ON bUnit.id = p.uom "
                + "LEFT JOIN tbl_uom AS secUnit ON secUnit.id = p.sec_unit "
                + "WHERE p.id = " + productId);
            if (rs.next()) {
                // The base unit is always first, so index 0 is the base unit and index 1 is the
                // secondary unit.
                cbxUom.getItems().addAll(rs.getString("baseUnit"), rs.getString("secUnit"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Clears the form for a new entry. Only a true status resets the date to today. Saves pass
     * false, so the chosen date carries over to the next entry.
     */
    private void clearFields(boolean status) {
        if (status) {
            dpkDate.setValue(LocalDate.now());
        }
        cboOrderNo.setValue(null);
        txtSupplier.clear();
        txtSupplierCurrentBal.clear();
        txtSupplier.setEditable(true);
        txtBarcode.clear();
        txtInvoiceNo.clear();
        txtAdvancePaid.clear();
        txtDiscountInAmount.clear();
        txtTax.clear();
        txtDiscountInPercentage.clear();
        txtPayableAmount.clear();
        txtPaidAmount.clear();
        txtRemainingAmount.clear();
        cboPaymentMethod.setValue(hTrans.trans("cash"));
        txtDescription.clear();
        tblPurchase.getItems().clear();
        cboOrderNo.requestFocus();
        checkOrderStatus();
        // Sorting puts equal order numbers next to each other, and distinct drops the repeats. The
        // combo box then gets each order number once, in ascending order.
        Collections.sort(orderNoList);
        List<Integer> finalOrderNo = orderNoList.stream()
            .distinct()
            .collect(Collectors.toList());
        cboOrderNo.getItems().addAll(finalOrderNo);
        if (isEdit) {
            // The saved return must be loaded into the table before the snapshot below is taken.
            // Otherwise the arrays would be sized from an empty table.
            getPurchaseData(editPurchaseId);
            ReturnValue rv = new ReturnValue();
            int index = 0;
            ObservableList<PurchaseItemReturnInsertModel> sel = tblPurchase.getItems();
            // In edit mode, record each loaded row's product, received quantity, size, batch and
            // expiry in table order. This gives a snapshot of the saved return before the user
            // changes anything. The arrays are rebuilt on every call, and row i of the table
            // matches index i.
            productIdArray = new int[sel.size()];
            productQtyArray = new double[sel.size()];
            productSizeArray = new String[sel.size()];
            productBatch = new String[sel.size()];
            productExpiryDate = new LocalDate[sel.size()];
            for (PurchaseItemReturnInsertModel model : sel) {
                productIdArray[index] = model.getProductId();
                productQtyArray[index] = rv.getValueDouble(model.getReceiveQty());
                productSizeArray[index] = model.getSize().getText();
                productBatch[index] = model.getBatchNo().getText();
                productExpiryDate[index] = model.getExpiryDate().getValue();
                index++;
            }
        }
    }

    private boolean productWithBatchExists(String product, TextField txtBatch) {
        int rows = tblPurchase.getItems().size();
        for (int i = 0; i < rows; i++) {
            PurchaseItemReturnInsertModel model = tblPurchase.getItems().get(i);
            TextField txtBatch1 = model.getBatchNo();
            String product1 = model.getProduct().getText();
            String batch = model.getBatchNo().getText();
            // Reference comparison skips the row that owns the batch field being checked, so a row
            // never matches itself.
            if (txtBatch != txtBatch1) {
                // An empty batch never counts as a duplicate, however many rows share the product.
                if (!txtBatch.getText().isEmpty()) {
                    if (product.equals(product1) && txtBatch.getText().equals(batch)) {
                        return true;
                    }
                }

            }
        }
        return false;
    }

    private boolean isQtyGreater() {
        Formatter formatter = new Formatter();
        StringBuilder msg = new StringBuilder();
        int num = 0;
        ReturnValue rv = new ReturnValue();
        ObservableList<PurchaseItemReturnInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();
        int rows = tblPurchase.getItems().size();
        for (int j = 0; j < rows; j++) {
            PurchaseItemReturnInsertModel model = sel.get(j);
            try (Connection con = dbCon.getConnection();
                PreparedStatement ps = con.prepareStatement("SELECT SUM(quantity) as quantity FROM tbl_stock as s INNER JOIN tbl_product as p ON s.product_id = p.id "
                    + "WHERE p_name = ? AND batch_no = ?")) {
                ps.setString(1, model.getProduct().getText());
                ps.setString(2, model.getBatchNo().getText());
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    // Stock is summed per product name and batch. That sum is then divided by the
                    // row's size to get the quantity available in the row's unit. For example, 120
                    // in stock with size 12 gives 10 available, so a return quantity of 11 is
                    // reported.
                    if (rv.getValueDouble(model.getReceiveQty()) > rs.getDouble("quantity") / rv.getValueDouble(model.getSize().getText())) {
                        num++;
                        if ("English".equals(this.model.getLanguageName())) {
                            // Both language branches build the same English text.
                            msg
                                .append(num)
                                .append(". Product \"")
                                .append(model.getProduct().getText())
                                .append("\" with BatchNo \"")
                                .append(model.getBatchNo().getText())
                                .append("\" have only available Qty of ")
                                .append(formatter.getQtyVal(rs.getDouble("quantity") / rv.getValueDouble(model.getSize().getText())).toPlainString())
                                .append("\n");
                        } else {
                            msg
                                .append(num)
                                .append(". Product \"")
                                .append(model.getProduct().getText())
                                .append("\" with BatchNo \"")
                                .append(model.getBatchNo().getText())
                                .append("\" have only available Qty of ")
                                .append(formatter.getQtyVal(rs.getDouble("quantity") / rv.getValueDouble(model.getSize().getText())).toPlainString())
                                .append("\n");
                        }
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

        }
        // Any row over its available quantity blocks the whole save. The alert lists every
        // offending row, numbered from 1.
        if (!msg.toString().equals("")) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), msg.toString());
            return false;
        }
        return true;
    }


    private void saveRecord(Event event) {
        if (isNotFieldsEmpty()) {
            ReturnValue rv = new ReturnValue();
            // Saving is only attempted when the supplier name matches an existing supplier.
            // Otherwise an error is shown in the current language.
            if (isSupplierExit()) {
                if (!isEdit) {
                    // The cash and bank paths run the same steps in the same order. The only
                    // difference is where a non-zero paid amount is posted: the cash register or
                    // the bank ledger.
                    if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
                        if (isQtyGreater()) {
                            savePurchase();
                            // The following steps all key their rows on the purchaseId field, so
                            // the header must be saved first.
                            savePurchaseDetail(purchaseId, 0);
                            updateStock();
                            insertCompleteStock(purchaseId, 0);
                            // A cash register entry is written only when something was actually
                            // paid. The supplier ledger entry is always written.
                            if (!txtPaidAmount.getText().isEmpty() && rv.getValueDouble(txtPaidAmount) > 0) {
                                cashRegister(purchaseId);
                            }
                            supplierLedger(purchaseId);
                            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                            clearFields(false);
                            supplierAutoFill();
                            bankAutoFill();

                            model.getBtnRefresh().fire();
                        }
                    } else {
                        if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))) {
                            if (isQtyGreater()) {
                                savePurchase();
                                savePurchaseDetail(purchaseId, 0);
                                updateStock();
                                insertCompleteStock(purchaseId, 0);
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
                        }
                    }
                } else if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
                    editPurchase(editPurchaseId);
                } else if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))) {
                    editPurchase(editPurchaseId);
                }

            } else if ("English".equals(model.getLanguageName())) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_save"), "Supplier name does not exists");
            } else {
                alerts.showErrorAlertUrdu("", "فروخت کارموجود نہیں ہے");
            }
        }
    }


    private void editPurchase(int purchaseId) {
        if (checkProductWiseQty()) {
            int tableRow = tblPurchase.getItems().size();
            ArrayList<Integer> purchaseDetailIds = getPurchaseDetailIds(purchaseId);
            int purchaseRow = purchaseDetailIds.size();
            // Every existing ledger and detail id is read before anything is changed. The update
            // steps below depend on those ids, and an id of 0 means no row exists yet.
            int cashRegisterId = getCashRegisterId(purchaseId);
            int bankStatementId = getBankStatementId(purchaseId);
            int supplierLedgerId = getSupplierLedgerId(purchaseId);
            // Overall stock is adjusted before the stock detail ids are read and the detail rows
            // are rewritten.
            updateOverallStock();
            ArrayList<Integer> stockIds = getStockDetailIds(purchaseId);
            int stockRow = stockIds.size();

            //update purchase return detail
            purchaseDetailUpdate(purchaseDetailIds, purchaseRow, tableRow, purchaseId);
            //update purchase return
            updatePurchase(purchaseId);
            stockDetailUpdate(stockIds, stockRow, tableRow, purchaseId);
            updateStock();
            supplierLedgerUpdate(purchaseId, supplierLedgerId);
            // Switching the payment method moves the payment. The entry for the other method is
            // deleted, and the entry for the chosen method is updated or created.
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
            // Deferred so that the close fires after the save alert and the refresh have been
            // handled.
            Platform.runLater(() -> btnClose.fire());
        }
    }

    /**
     * Id 0 means there is no cash entry for this return yet, so one is inserted. An existing entry
     * is rewritten with the paid amount, or deleted when the paid amount is now zero.
     */
    private void cashRegisterUpdate(int purchaseId, int cashRegisterId) {
        ReturnValue rv = new ReturnValue();
        if (cashRegisterId == 0) {
            cashRegister(purchaseId);
        } else {
            if (rv.getValueDouble(txtPaidAmount) != 0) {
                String supplierName = txtSupplier.getText().isEmpty() ? "" : " [" + txtSupplier.getText() + "]";
                try {
                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_cash_register "
                        + "SET description=?, payment_in=?, payment_out=?, date=?, ids=? WHERE id = " + cashRegisterId);
                    ps.setString(1, "Purchase Item Return # " + purchaseId + supplierName);
                    ps.setDouble(2, rv.getValueDouble(txtPaidAmount));
                    ps.setDouble(3, 0);
                    ps.setString(4, dpkDate.getValue().toString());
                    // The PIRC prefix tags cash rows of a purchase item return, and PIRB tags bank
                    // rows. Other ledgers use the same tags.
                    ps.setString(5, "PIRC" + purchaseId);
                    ps.executeUpdate();
                    ps.getConnection().close();
                } catch (SQLException exception) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, exception);
                }
            } else {
                deleteCashRegisterEntry(cashRegisterId);
            }
        }
    }

    private void deleteCashRegisterEntry(int cashRegisterId) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_cash_register WHERE id = " + cashRegisterId);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException exception) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, exception);
        }
    }

    /**
     * Follows the same rule as cashRegisterUpdate: insert when the id is 0, update when paid is
     * non-zero, delete when paid is zero.
     */
    private void bankStatementUpdate(int purchaseId, int bankStatementId) {
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);
        if (bankStatementId == 0) {
            bankLedger(purchaseId);
        } else {
            // The bank is looked up by the name in the text field, and its id is stored as text in
            // bank_name.
            int bankId = sql.getEntityId("tbl_bank", "bank_name =" + sql.getPString(txtBankName));
            if (rv.getValueDouble(txtPaidAmount) != 0) {
                try {
                    // Create prepared statement
                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_bank_statement SET "
                        + "date=?, ids=?, bank_name=?, slip=?, payment_in=?, payment_out=?, description=? "
                        + "WHERE id = " + bankStatementId);
                    ps.setString(1, dpkDate.getValue().toString());
                    ps.setString(2, "PIRB" + purchaseId);
                    ps.setString(3, String.valueOf(bankId));
                    ps.setString(4, txtSlipNo.getText());
                    ps.setDouble(5, rv.getValueDouble(txtPaidAmount));
                    ps.setDouble(6, 0);
                    ps.setString(7, "Purchase Item Return # " + purchaseId);
                    ps.executeUpdate();
                    ps.getConnection().close();
                } catch(SQLException exception) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, exception);
                }
            } else {
                deleteBankStatementEntry(bankStatementId);
            }
        }
    }

    private void deleteBankStatementEntry(int bankStatementId) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_bank_statement WHERE id = " + bankStatementId);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch(SQLException exception) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, exception);
        }
    }

    /**
     * A zero id inserts a new ledger row. Otherwise the existing row is rewritten, and its tag and
     * description follow the selected payment method.
     */
    private void supplierLedgerUpdate(int purchaseId, int supplierLedgerId) {
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);
        if (supplierLedgerId == 0) {
            supplierLedger(purchaseId);
        } else {
            int supplierId = sql.getEntityId("tbl_supplier", "name =" + sql.getPString(txtSupplier));
            try {
                // Create prepared statement
                PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_supplier_ledger SET "
                    + "supplier_id=?, date=?, description=?, amount=?, ids=? WHERE id=" + supplierLedgerId);
                if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
                    ps.setInt(1, supplierId);
                    ps.setString(2, dpkDate.getValue().toString());
                    ps.setString(3, "Purchase Item Return # " + purchaseId + " (Cash)");
                    // The remaining amount is stored negated, so a return reduces what is owed to
                    // the supplier. For example, 500 remaining is stored as -500.
                    ps.setFloat(4, -Float.parseFloat(txtRemainingAmount.getText()));
                    ps.setString(5, "PIRC" + purchaseId);
                    ps.executeUpdate();
                    ps.getConnection().close();
                } else {
                    ps.setInt(1, supplierId);
                    ps.setString(2, dpkDate.getValue().toString());
                    ps.setString(3, "Purchase Item Return # " + purchaseId + " (Bank)");
                    ps.setFloat(4, -Float.parseFloat(txtRemainingAmount.getText()));
                    ps.setString(5, "PIRB" + purchaseId);
                    ps.executeUpdate();
                    ps.getConnection().close();
                }
            } catch (SQLException exception) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, exception);
            }
        }
    }

    /**
     * Table rows are paired with detail ids by position. Existing ids are updated in order, and
     * any ids beyond the table's row count are deleted.
     */
    private void purchaseDetailUpdate(ArrayList<Integer> purchaseDetailIds, int purchaseRow, int tableRow, int purchaseId) {
        if (tableRow == purchaseRow) {
            for (int i = 0; i < purchaseRow; i++) {
                    updatePurchaseDetail(purchaseDetailIds.get(i), i, purchaseId);
            }
        }  else if (tableRow < purchaseRow) {
            for (int i = 0; i < purchaseRow; i++) {
                if (i < tableRow) {
                    // update existing row
                    updatePurchaseDetail(purchaseDetailIds.get(i), i, purchaseId);
                } else {
                    // delete associate row with table
                    deleteIPurchaseDetailRow(purchaseDetailIds.get(i));
                }
            }
        } else if (tableRow >= purchaseRow) {
            // When the table has more rows than the saved detail, the overlapping rows are updated
            // first. A new detail row is then saved from the first table row past the saved count.
            for (int i = 0; i < tableRow; i++) {
                if (i >= purchaseRow) {
                    //add new row
                    updatePurchaseAutoIncrementId();
                    savePurchaseDetail(purchaseId, i);
                    break;
                } else {
                    updatePurchaseDetail(purchaseDetailIds.get(i), i, purchaseId);
                }
            }
        }
    }

    /**
     * Restarts the detail id column at the current maximum plus one, so the next inserted row
     * follows the highest existing id. For example, a max of 41 restarts at 42.
     */
    private void updatePurchaseAutoIncrementId() {
        try {
            SQL sql = new SQL(model);
            int id = sql.getModuleMaxId("tbl_purchase_item_return_detail") + 1;
            PreparedStatement ps = dbCon.prepareStatement("ALTER TABLE tbl_purchase_item_return_detail ALTER COLUMN id RESTART WITH " + id);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException exception) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, exception);
        }
    }

    private void deleteIPurchaseDetailRow(int id) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_purchase_item_return_detail WHERE id = " + id);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException exception) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, exception);
        }
    }
}
