package com.briverio.esalesanalyst.module.purchase.detail.insert;

import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXTextField;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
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
import java.sql.Types;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.ObservableList;
import javafx.scene.control.TableView;

/**
 * Edits a saved purchase. Each stored detail, stock, bank and ledger row is tied to table rows by
 * position, or to the purchase through an "ids" tag: "P" + id for stock, "PB" + id for bank
 * entries and "PC" + id for cash entries.
 */
public class PurchaseInsert {

    private JFXDatePicker dpkDate;
    public JFXComboBox<Integer> cboOrderNo;
    private JFXTextField txtSupplier;
    private TableView<PurchaseInsertModel> tblPurchase;
    private JFXTextField txtDiscountInAmount;
    private JFXTextField txtDiscountInPercentage;
    private JFXTextField txtPaidAmount;
    private JFXTextField txtRemainingAmount;
    private JFXComboBox<String> cboPaymentMethod;
    private JFXTextField txtDescription;
    private JFXTextField txtBankName;
    private JFXTextField txtSlipNo;

    int[] productIdArray = null;
    double[] productQtyArray = null;
    String[] productSizeArray = null;

    private final Model model;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    /**
     * A bankStatementId of 0 means no "PB" entry exists yet, so a new one is created. Otherwise a
     * nonzero paid amount rewrites the entry, and a paid amount of 0 removes it.
     */
    private void bankStatementUpdate(int purchaseId, int bankStatementId) {
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);
        if (bankStatementId == 0) {
            bankLedger(purchaseId);
        } else {
            int bankId = sql.getEntityId("tbl_bank", "bank_name =" + sql.getPString(txtBankName));
            if (rv.getValueDouble(txtPaidAmount) != 0) {
                try {
                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_bank_statement SET date=?, ids=?, bank_name=?, slip=?,"
                            + " payment_in=?, payment_out=?, description=?"
                            + " WHERE id = " + bankStatementId);
                    ps.setString(1, dpkDate.getValue().toString());
                    ps.setString(2, "PB" + purchaseId);
                    ps.setString(3, String.valueOf(bankId));
                    ps.setString(4, txtSlipNo.getText());
                    ps.setDouble(5, 0.00);
                    // The purchase is money going out, so payment_in is fixed at 0 and the paid
                    // amount goes to payment_out.
                    ps.setDouble(6, rv.getValueDouble(txtPaidAmount));
                    ps.setString(7, "Purchase # " + purchaseId);

                    ps.executeUpdate();
                    ps.getConnection().close();
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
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
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * A supplierLedgerId of 0 means no ledger row exists, so a new one is made. Otherwise the row
     * is rewritten, and its tag switches between "PC" and "PB" to follow the chosen payment
     * method.
     */
    private void supplierLedgerUpdate(int purchaseId, int supplierLedgerId) {
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);
        if (supplierLedgerId == 0) {
            supplierLedger(purchaseId);
        } else {
            int supplierId = sql.getEntityId("tbl_supplier", "name =" + sql.getPString(txtSupplier));

            try {
                PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_supplier_ledger SET supplier_id=?, date=?, description=?,"
                        + " comment=?, amount=?, ids=? "
                        + "WHERE id=" + supplierLedgerId);

                // The payment method is compared with the translated label, so this matches only
                // while the combo items use the same translation.
                if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
                    ps.setInt(1, supplierId);
                    ps.setString(2, dpkDate.getValue().toString());
                    ps.setString(3, "Purchase # " + purchaseId + " (Cash)");
                    ps.setString(4, txtDescription.getText());
                    // Float.parseFloat throws NumberFormatException on an empty or non-numeric
                    // remaining amount. That exception is not caught by the SQLException handler.
                    ps.setFloat(5, Float.parseFloat(txtRemainingAmount.getText()));
                    ps.setString(6, "PC" + purchaseId);

                    ps.executeUpdate();
                    ps.getConnection().close();
                } else {

                    ps.setInt(1, supplierId);
                    ps.setString(2, dpkDate.getValue().toString());
                    ps.setString(3, "Purchase # " + purchaseId + " (Bank)");
                    ps.setString(4, txtDescription.getText());
                    ps.setFloat(5, Float.parseFloat(txtRemainingAmount.getText()));
                    ps.setString(6, "PB" + purchaseId);

                    ps.executeUpdate();
                    ps.getConnection().close();
                }

            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Pairs stored detail ids with table rows by index, so purchaseDetailIds must be in the same
     * order as the table items. Equal counts update every row in place. Fewer stored rows update
     * the overlap. Extra stored rows beyond the table size are deleted.
     */
    private void purchaseDetailUpdate(ArrayList<Integer> purchaseDetailIds, int purchaseRow, int tableRow, int purchaseId) {
        if (tableRow == purchaseRow) {
            for (int i = 0; i < purchaseRow; i++) {
                updatePurchaseDetail(purchaseDetailIds.get(i), i, purchaseId);
            }

        } else if (tableRow >= purchaseRow) {
            for (int i = 0; i < tableRow; i++) {
                // At the first table row with no stored id, the identity is restarted and
                // savePurchaseDetail is called once with that row index. The loop then stops, so
                // this branch makes no more per-row calls.
                if (i >= purchaseRow) {
                    // Restarts the identity at the current max id + 1 so the next inserted detail
                    // id directly follows the highest existing one. For example, a max of 41
                    // restarts at 42.
                    updatePurchaseAutoIncrementId();
                    savePurchaseDetail(purchaseId, i);
                    break;
                }
                updatePurchaseDetail(purchaseDetailIds.get(i), i, purchaseId);
            }
        } else {
            for (int i = 0; i < purchaseRow; i++) {
                if (i < tableRow) {
                    updatePurchaseDetail(purchaseDetailIds.get(i), i, purchaseId);
                } else {
                    deleteIPurchaseDetailRow(purchaseDetailIds.get(i));
                }
            }
        }
    }

    private void updatePurchaseAutoIncrementId() {
        try {
            SQL sql = new SQL(model);
            int id = sql.getModuleMaxId("tbl_purchase_detail") + 1;
            PreparedStatement ps = dbCon.prepareStatement("ALTER TABLE tbl_purchase_detail ALTER COLUMN id RESTART WITH " + id);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void deleteIPurchaseDetailRow(int id) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_purchase_detail WHERE id = " + id);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void updatePurchaseDetail(int id, int row, int purchaseId) {
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);
        try {
            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_purchase_detail SET "
                    + " order_no=?, product_id=?, purchase_id=?, batch_no=?, pur_price=?, rec_qty=?, amount=?, expiry_date=?, uom=?, packing=?, sales_tax=?, wht_tax=?"
                    + " WHERE id=?");
            ObservableList<PurchaseInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();
            PurchaseInsertModel model = sel.get(row);
            int uomId = sql.getEntityId("tbl_uom", " category_name = " + sql.getPString(model.getUom().getSelectionModel().getSelectedItem()));

            // With no order number selected, the column is bound as SQL NULL; type code 0 is
            // Types.NULL.
            if (!cboOrderNo.getSelectionModel().isEmpty() && cboOrderNo.getSelectionModel().getSelectedItem() != null) {
                ps.setInt(1, rv.getValueInt(cboOrderNo));
            } else {
                ps.setNull(1, 0);
            }

            ps.setInt(2, model.getProductId());
            ps.setInt(3, purchaseId);
            ps.setString(4, model.getBatchNo().getText());
            ps.setDouble(5, rv.getValueDouble(model.getPurchasePrice()));
            ps.setDouble(6, rv.getValueDouble(model.getReceiveQty()));
            ps.setDouble(7, rv.getValueDouble(model.getAmount().getText()));
            // An expiry date that is not set is stored as NULL rather than as text.
            if (model.getExpiryDate().getValue() == null) {
                ps.setNull(8, Types.DATE);
            } else {
                ps.setString(8, model.getExpiryDate().getValue().toString());
            }
            ps.setInt(9, uomId);
            ps.setInt(10, rv.getValueInt(model.getSize()));
            ps.setDouble(11, rv.getValueDouble(model.getSalesTax()));
            ps.setDouble(12, rv.getValueDouble(model.getWithholdingTax()));
            ps.setInt(13, id);

            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same index pairing as purchaseDetailUpdate, applied to tbl_stock rows tagged "P" +
     * purchaseId. stockDetailIds must follow the table row order.
     */
    private void stockDetailUpdate(ArrayList<Integer> stockDetailIds, int stockRow, int tableRow, int purchaseId) {
        if (tableRow == stockRow) {
            for (int i = 0; i < stockRow; i++) {
                updateStockDetail(stockDetailIds.get(i), i, purchaseId);
            }
        } else if (tableRow >= stockRow) {
            for (int i = 0; i < tableRow; i++) {
                if (i >= stockRow) {
                    updateStockAutoIncrementId();
                    insertCompleteStock(purchaseId, i);
                    break;
                }
                updateStockDetail(stockDetailIds.get(i), i, purchaseId);
            }
        } else {
            for (int i = 0; i < stockRow; i++) {
                if (i < tableRow) {
                    updateStockDetail(stockDetailIds.get(i), i, purchaseId);
                } else {
                    deleteStockDetailRow(stockDetailIds.get(i));
                }
            }
        }

    }

    private void updateStockAutoIncrementId() {
        try {
            SQL sql = new SQL(model);
            int id = sql.getModuleMaxId("tbl_stock") + 1;
            PreparedStatement ps = dbCon.prepareStatement("ALTER TABLE tbl_stock ALTER COLUMN id RESTART WITH " + id);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void deleteStockDetailRow(int id) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_stock WHERE id = " + id);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void updateStockDetail(int id, int row, int purchaseId) {
        ReturnValue rv = new ReturnValue();
        try {
            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_stock SET date=?, "
                    + "batch_no=?, quantity=?,pur_price=?, expiry_date=?, expiry_status=?,"
                    + "stock_type=?, product_id=?,description=?, ids=?, balance=? "
                    + "WHERE id=?");
            ObservableList<PurchaseInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();
            PurchaseInsertModel model = sel.get(row);

            // The purchase price is worked out from the row total and received qty, then divided
            // by the packing size to give a price per single unit. A size of 0 divides by zero and
            // yields Infinity or NaN rather than throwing.
            double purchasePriceFromTotal = rv.getPurchasePriceFromTotal(rv.getValueDouble(model.getTotal()), rv.getValueDouble(model.getReceiveQty()));
            double purPrice = purchasePriceFromTotal / rv.getValueDouble(model.getSize());

            // A percentage discount takes precedence. An amount discount is used only when the
            // percentage field is 0 or empty.
            if (rv.getValueDouble(txtDiscountInPercentage) > 0) {
                purPrice = (purchasePriceFromTotal / rv.getValueDouble(model.getSize())) - (purchasePriceFromTotal / rv.getValueDouble(model.getSize())) * rv.getValueDouble(txtDiscountInPercentage) / 100;
            } else if (rv.getValueDouble(txtDiscountInAmount) > 0) {
                double sumOfAllAmt = 0.00;
                for (PurchaseInsertModel model1 : tblPurchase.getItems()) {
                    sumOfAllAmt = sumOfAllAmt + rv.getValueDouble(model1.getAmount());
                }
                // Turns the amount discount into a percentage of the sum of all row amounts so
                // every row is reduced in the same proportion. For example, a discount of 50 on a
                // total of 1000 is 5%, so a unit price of 20 becomes 19. An all-zero amount sum
                // divides by zero.
                double percentage = (rv.getValueDouble(txtDiscountInAmount) / sumOfAllAmt) * 100;
                purPrice = (purchasePriceFromTotal / rv.getValueDouble(model.getSize())) - (purchasePriceFromTotal / rv.getValueDouble(model.getSize())) * percentage / 100;
            }

            ps.setString(1, dpkDate.getValue().toString());
            ps.setString(2, model.getBatchNo().getText());
            // The stored quantity is in single units: received qty × packing size. For example, 10
            // packs of 12 gives 120.
            ps.setDouble(3, rv.getValueDouble(model.getReceiveQty().getText()) * rv.getValueDouble(model.getSize()));
            ps.setDouble(4, purPrice);
            if (model.getExpiryDate().getValue() == null) {
                ps.setNull(5, Types.DATE);
            } else {
                ps.setString(5, model.getExpiryDate().getValue().toString());
            }
            // Every stock row edited here is reset to a non-expired status with stock type
            // "Purchase".
            ps.setString(6, "OFF");
            ps.setString(7, "Purchase");
            ps.setInt(8, model.getProductId());
            ps.setString(9, "# " + purchaseId);
            ps.setString(10, "P" + purchaseId);
            // The balance is the discounted unit price × unit quantity. For example, 19 × 120 =
            // 2280.
            ps.setDouble(11, purPrice * (rv.getValueDouble(model.getReceiveQty().getText()) * rv.getValueDouble(model.getSize())));
            ps.setInt(12, id);

            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Checks, per table row, that lowering a received qty does not take more out of stock than the
     * product and batch currently hold. Returns false and shows one numbered line per short row.
     * Returns true when nothing is short.
     */
    private boolean checkProductWiseQty() {
        Formatter formatter = new Formatter();
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);
        int num = 0;
        StringBuilder msg = new StringBuilder();
        ObservableList<PurchaseInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();
        int rows = tblPurchase.getItems().size();
        for (int j = 0; j < rows; j++) {
            PurchaseInsertModel model = sel.get(j);
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(quantity) AS qty FROM tbl_stock as s "
                        + "INNER JOIN tbl_product as p ON s.product_id = p.id "
                        + "WHERE p_name = " + sql.getPString(model.getProduct().getText())
                        + " AND barcode = " + sql.getPString(model.getBarcode().getText())
                        + " AND batch_no = " + sql.getPString(model.getBatchNo().getText()));

                while (rs.next()) {
                    // getTotalQty is compared against the new received qty. A reduction is counted
                    // as positive. For example, a previous qty of 50 changed to 30 removes 20,
                    // which is flagged when only 15 are in stock. An increase gives a negative
                    // value and always passes.
                    if (-(rv.getValueDouble(model.getReceiveQty().getText()) - model.getTotalQty()) > rs.getDouble("qty")) {
                        num++;
                        msg.append(num).append(". Product \"").append(model.getProduct().getText()).append("\" with BatchNo \"").append(model.getBatchNo().getText()).append("\" have only available Qty of ").append(formatter.getQtyVal(rs.getDouble("qty")).toPlainString()).append("\n");
                    }

                }

            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }

        // The error is raised only after all rows are checked, so the user sees every shortage at
        // once.
        if (!msg.toString().equals("")) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_save") + "\n \t\t Low Quantity Available", msg.toString());
            return false;
        }
        return true;
    }

    /**
     * Subtracts qty × size for each product from tbl_product.qty. productIdArray, productQtyArray
     * and productSizeArray are parallel and must all be filled with equal lengths before this
     * runs. A null array throws NullPointerException.
     */
    private void updateOverallStock() {
        try (Connection con = dbCon.getConnection()) {
            ReturnValue rv = new ReturnValue();
            for (int i = 0; i < productIdArray.length; i++) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_product WHERE id ='" + productIdArray[i] + "'");
                while (rs.next()) {
                    double product_Wise_quantity = rs.getDouble("qty");
                    // For example, a stored qty of 500 with 3 packs of 12 becomes 464.
                    double total_Quantity = product_Wise_quantity - (productQtyArray[i] * rv.getValueDouble(productSizeArray[i]));

                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_product SET qty=?"
                            + " WHERE id=?");
                    ps.setDouble(1, total_Quantity);
                    ps.setInt(2, productIdArray[i]);
                    ps.executeUpdate();
                    ps.getConnection().close();
                }

            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns ids in the order the database yields them. This order is what the index pairing in
     * purchaseDetailUpdate depends on. The list is empty when nothing matches or the query fails.
     */
    private ArrayList<Integer> getPurchaseDetailIds(int purchaseId) {
        ArrayList<Integer> list = new ArrayList<>();

        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_purchase_detail WHERE purchase_id = '" + purchaseId + "'");
            while (rs.next()) {
                list.add(rs.getInt("id"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return list;
    }

    private ArrayList<Integer> getStockDetailIds(int purchaseId) {
        ArrayList<Integer> list = new ArrayList<>();

        try (Connection con = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_stock WHERE ids = 'P" + purchaseId + "'");
            while (rs1.next()) {
                list.add(rs1.getInt("id"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * Returns 0 when no "PB" entry exists or the query fails, and 0 is read by callers as "create
     * new". If several rows share the tag, only the first is used.
     */
    private int getBankStatementId(int purchaseId) {
        int id = 0;

        try (Connection con = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_bank_statement WHERE ids = 'PB" + purchaseId + "'");
            if (rs1.next()) {
                id = rs1.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }

    private int getCashRegisterId(int purchaseId) {
        int id = 0;

        try (Connection con = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_cash_register WHERE ids = 'PC" + purchaseId + "'");
            if (rs1.next()) {
                id = rs1.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }

    /**
     * Matches either tag because the ledger row may have been saved under cash or bank. Returns 0
     * when neither exists.
     */
    private int getSupplierLedgerId(int purchaseId) {
        int id = 0;

        try (Connection con = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_supplier_ledger WHERE ids = 'PC" + purchaseId + "' OR ids = 'PB" + purchaseId + "'");
            if (rs1.next()) {
                id = rs1.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }

}
