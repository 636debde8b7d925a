package com.briverio.esalesanalyst.module.purchase.pur_item_return.insert;

import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextField;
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

public class PurchaseItemReturnInsert {

    private JFXDatePicker dpkDate;
    private JFXComboBox<Integer> cboOrderNo;
    private JFXTextField txtSupplier;
    private JFXTextField txtInvoiceNo;
    private TableView<PurchaseItemReturnInsertModel> tblPurchase;
    private JFXTextField txtDiscountInAmount;
    private JFXTextField txtDiscountInPercentage;
    private JFXTextField txtTax;
    private JFXTextField txtPayableAmount;
    private JFXTextField txtPaidAmount;
    private JFXComboBox<String> cboPaymentMethod;
    private JFXTextField txtDescription;
    private JFXTextField txtBankName;
    private JFXTextField txtSlipNo;
    public int purchaseId;
    int[] productIdArray = null;
    double[] productQtyArray = null;
    String[] productSizeArray = null;
    private final Model model;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    private void updatePurchaseDetail(int id, int row, int purchaseId) {
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);
        try {
            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_purchase_item_return_detail SET "
                    + " order_no=?, product_id=?, purchase_id=?, batch_no=?, pur_price=?, rec_qty=?, amount=?, expiry_date=?,"
                    + " uom=?, packing=?, sales_tax=?, wht_tax=? WHERE id=?");

            ObservableList<PurchaseItemReturnInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();
            PurchaseItemReturnInsertModel model = sel.get(row);
            int uomId = sql.getEntityId("tbl_uom", " category_name = " + sql.getPString(model.getUom().getSelectionModel().getSelectedItem()));

            if (cboOrderNo.getSelectionModel().isEmpty() || cboOrderNo.getSelectionModel().getSelectedItem() == null) {
                ps.setNull(1, 0);
            } else {
                ps.setInt(1, rv.getValueInt(cboOrderNo));
            }

            ps.setInt(2, model.getProductId());
            ps.setInt(3, purchaseId);
            ps.setString(4, model.getBatchNo().getText());
            ps.setDouble(5, rv.getValueDouble(model.getPurchasePrice()));
            ps.setDouble(6, rv.getValueDouble(model.getReceiveQty()));
            ps.setDouble(7, rv.getValueDouble(model.getAmount().getText()));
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
     * Aligns existing tbl_stock rows (stockRow of them, ids in stockDetailIds order) with current
     * table rows (tableRow) by position: row i updates stock id i, extra table rows are inserted,
     * extra stock rows are deleted. Assumes stockDetailIds holds at least min(stockRow, tableRow)
     * ids.
     */
    private void stockDetailUpdate(ArrayList<Integer> stockDetailIds, int stockRow, int tableRow, int purchaseId) {

        if (tableRow == stockRow) {
            // Update Stock IDs
            for (int i = 0; i < stockRow; i++) {
                updateStockDetail(stockDetailIds.get(i), i, purchaseId);
            }
        } else if (tableRow >= stockRow) {
            // Update Stock IDs + Save Stock Detail
            for (int i = 0; i < tableRow; i++) {
                // On the first row past the existing stock ids, insertCompleteStock is handed that
                // start index and the loop stops, so every remaining row must be written by that
                // one call.
                if (i >= stockRow) {
                    // Moves the tbl_stock identity to max(id)+1 before inserting, so new rows
                    // continue after the current highest id; with max id 40 the next insert gets
                    // 41.
                    updateStockAutoIncrementId();
                    insertCompleteStock(purchaseId, i);
                    break;
                } else {
                    updateStockDetail(stockDetailIds.get(i), i, purchaseId);
                }
            }
        } else {
            // Update Stock IDs & Delete row via IDs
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

            // The id is concatenated because ALTER ... RESTART WITH takes a literal, not a bind
            // parameter.
            String str = "ALTER TABLE tbl_stock ALTER COLUMN id RESTART WITH " + id;
            PreparedStatement ps = dbCon.prepareStatement(str);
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
            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_stock "
                    + "SET date=?, batch_no=?, quantity=?,pur_price=?, expiry_date=?, expiry_status=?,"
                    + "stock_type=?, product_id=?,description=?, ids=?, balance=? WHERE id=?");

            ObservableList<PurchaseItemReturnInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();
            PurchaseItemReturnInsertModel model = sel.get(row);

            // Unit price is taken from the row total spread over the returned quantity, then split
            // per packing unit below; a packing size of 0 makes purPrice infinite or NaN.
            double purchasePriceFromTotal = rv.getPurchasePriceFromTotal(rv.getValueDouble(model.getTotal()), rv.getValueDouble(model.getReceiveQty()));

            double purPrice = purchasePriceFromTotal / rv.getValueDouble(model.getSize().getText());

            // Percentage discount wins over amount discount when both are filled; only one is ever
            // applied to the unit price.
            if (rv.getValueDouble(txtDiscountInPercentage) > 0.0) {
                purPrice = (purchasePriceFromTotal / rv.getValueDouble(model.getSize().getText()))
                        - ((purchasePriceFromTotal / rv.getValueDouble(model.getSize().getText())) * rv.getValueDouble(txtDiscountInPercentage) / 100);
            } else if (rv.getValueDouble(txtDiscountInAmount) > 0.0) {
                double sumOfAllAmt = 0.0;
                for (PurchaseItemReturnInsertModel model1 : tblPurchase.getItems()) {
                    sumOfAllAmt += rv.getValueDouble(model1.getAmount());
                }

                // An amount discount is turned into a percentage of the sum of all row amounts, so
                // each row carries its share: 50 off a 1000 total is 5%, and a unit price of 20
                // becomes 19. If all amounts are 0 this divides by zero.
                double percentage = (rv.getValueDouble(txtDiscountInAmount) / sumOfAllAmt) * 100.0;
                purPrice = (purchasePriceFromTotal / rv.getValueDouble(model.getSize().getText()))
                        - ((purchasePriceFromTotal / rv.getValueDouble(model.getSize().getText())) * percentage / 100);
            }

            ps.setString(1, dpkDate.getValue().toString());
            ps.setString(2, model.getBatchNo().getText());
            // Stock quantity is stored negative because a return takes goods out: 3 packs of 12
            // gives -36 units.
            ps.setDouble(3, -rv.getValueDouble(model.getReceiveQty().getText()) * rv.getValueDouble(model.getSize().getText()));
            ps.setDouble(4, purPrice);
            if (model.getExpiryDate().getValue() == null) {
                ps.setNull(5, Types.DATE);
            } else {
                ps.setString(5, model.getExpiryDate().getValue().toString());
            }
            ps.setString(6, "OFF");
            ps.setString(7, "Purchase Item Return");
            ps.setInt(8, model.getProductId());
            // ids "PIR" + purchaseId is the key getStockDetailIds searches on; keep both in step.
            ps.setString(9, "# " + purchaseId);
            ps.setString(10, "PIR" + purchaseId);
            // Balance is unit price times the same negative unit quantity, so it is negative too.
            ps.setDouble(11, purPrice * -(rv.getValueDouble(model.getReceiveQty().getText()) * rv.getValueDouble(model.getSize().getText())));
            ps.setInt(12, id);

            ps.executeUpdate();
            ps.getConnection().close();

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns false and shows one numbered message listing every row whose return quantity, less
     * getTotalQty, exceeds the summed stock for its product name, barcode and batch. A product
     * with no stock rows gives SUM NULL, read as 0.
     */
    private boolean checkProductWiseQty() {

        Formatter formatter = new Formatter();
        ReturnValue rv = new ReturnValue();

        int num = 0;
        StringBuilder msg = new StringBuilder();
        ObservableList<PurchaseItemReturnInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();

        int rows = tblPurchase.getItems().size();
        for (int j = 0; j < rows; j++) {
            PurchaseItemReturnInsertModel model = sel.get(j);
            try (Connection con = dbCon.getConnection();
                    PreparedStatement ps = con.prepareStatement("SELECT SUM(quantity) AS qty FROM tbl_stock as s INNER JOIN tbl_product as p ON s.product_id = p.id "
                            + "WHERE p_name = ? AND barcode = ? AND batch_no = ?")) {
                ps.setString(1, model.getProduct().getText());
                ps.setString(2, model.getBarcode().getText());
                ps.setString(3, model.getBatchNo().getText());
                ResultSet rs = ps.executeQuery();

                while (rs.next()) {
                    // getTotalQty is subtracted so quantity already counted against stock for this
                    // row is not counted twice.
                    if ((rv.getValueDouble(model.getReceiveQty().getText()) - model.getTotalQty()) > rs.getDouble("qty")) {
                        num++;
                        msg.append(num).append(". Product \"").append(model.getProduct().getText()).append("\" with BatchNo \"").append(model.getBatchNo().getText()).append("\" have only available Qty of ").append(formatter.getQtyVal(rs.getDouble("qty")).toPlainString()).append("\n");
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }

        // An empty message means every row passed, or that every query failed and was only logged.
        if (!msg.toString().equals("")) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_save") + "\n \t\t Low Quantity Available", msg.toString());
            return false;
        }
        return true;
    }

    /**
     * Adds productQtyArray[i] times packing productSizeArray[i] to each product's qty; the three
     * arrays must be filled, same length and index-aligned before this runs, or it throws.
     */
    private void updateOverallStock() {
        try (Connection con = dbCon.getConnection()) {
            ReturnValue rv = new ReturnValue();
            for (int i = 0; i < productIdArray.length; i++) {

                // The id is quoted as text, so the database compares after conversion.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_product WHERE id ='" + productIdArray[i] + "'");
                while (rs.next()) {
                    double product_Wise_quantity = rs.getDouble("qty");

                    double total_Quantity = product_Wise_quantity + productQtyArray[i] * rv.getValueDouble(productSizeArray[i]);

                    // Each product update opens and closes its own connection, separate from the
                    // read connection held by the try block.
                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_product SET qty=? Where id =?");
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

    private ArrayList<Integer> getPurchaseDetailIds(int purchaseId) {
        ArrayList<Integer> list = new ArrayList<>();
        try (Connection con = dbCon.getConnection()) {
            // Ids come back in database order; callers pair them with table rows by position.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_purchase_item_return_detail WHERE purchase_id = '" + purchaseId + "'");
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
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_stock WHERE ids = 'PIR" + purchaseId + "'");
            while (rs1.next()) {
                list.add(rs1.getInt("id"));
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * These lookups return 0 when no row matches or the query fails, so 0 means "none" to callers.
     */
    private int getBankStatementId(int purchaseId) {
        int id = 0;
        try (Connection con = dbCon.getConnection()) {
            // Bank entries are keyed "PIRB" + purchaseId and cash entries "PIRC" + purchaseId.
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_bank_statement WHERE ids = 'PIRB" + purchaseId + "'");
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
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_cash_register WHERE ids = 'PIRC" + purchaseId + "'");
            if (rs1.next()) {
                id = rs1.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return id;
    }

    private int getSupplierLedgerId(int purchaseId) {
        int id = 0;
        try (Connection con = dbCon.getConnection()) {
            // The supplier ledger entry may be under either the cash or bank key; only the first
            // match is returned.
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_supplier_ledger WHERE ids = 'PIRC" + purchaseId + "' OR ids = 'PIRB" + purchaseId + "'");
            if (rs1.next()) {
                id = rs1.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return id;
    }

    /**
     * Inserts one detail row for each table row from startRow to the end in one batch; a startRow
     * at or beyond the row count inserts nothing.
     */
    private void savePurchaseDetail(int purchaseId, int startRow) {
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);
        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_purchase_item_return_detail("
                    + " order_no, product_id, purchase_id, batch_no, pur_price, rec_qty, amount, expiry_date,"
                    + " uom, packing, sales_tax, wht_tax)"
                    + "VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?)");
            ObservableList<PurchaseItemReturnInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();

            int rows = tblPurchase.getItems().size();
            for (int j = startRow; j < rows; j++) {
                PurchaseItemReturnInsertModel model = sel.get(j);
                int uomId = sql.getEntityId("tbl_uom", " category_name = " + sql.getPString(model.getUom().getSelectionModel().getSelectedItem()));

                // With no order selected the column is written as NULL, type code 0 (Types.NULL).
                if (cboOrderNo.getSelectionModel().isEmpty() || cboOrderNo.getSelectionModel().getSelectedItem() == null) {
                    ps.setNull(1, 0);
                } else {
                    ps.setInt(1, rv.getValueInt(cboOrderNo));
                }

                ps.setInt(2, model.getProductId());
                ps.setInt(3, purchaseId);
                ps.setString(4, model.getBatchNo().getText());
                ps.setDouble(5, rv.getValueDouble(model.getPurchasePrice()));
                ps.setDouble(6, rv.getValueDouble(model.getReceiveQty()));
                ps.setDouble(7, rv.getValueDouble(model.getAmount().getText()));
                if (model.getExpiryDate().getValue() == null) {
                    ps.setNull(8, Types.DATE);
                } else {
                    ps.setString(8, model.getExpiryDate().getValue().toString());
                }
                ps.setInt(9, uomId);
                // Packing is read as an int here, while stock code reads the same field as a
                // double, so fractional packing is dropped in the detail row.
                ps.setInt(10, rv.getValueInt(model.getSize()));
                ps.setDouble(11, rv.getValueDouble(model.getSalesTax()));
                ps.setDouble(12, rv.getValueDouble(model.getWithholdingTax()));

                ps.addBatch();
            }
            ps.executeBatch();
            ps.getConnection().close();

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Writes the header row and sets purchaseId to the table's highest id afterwards, so the id is
     * right only if no other insert lands in between. If the insert fails, purchaseId keeps its
     * earlier value.
     */
    private void savePurchase() {
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);
        int supplierId = sql.getEntityId("tbl_supplier", "name =" + sql.getPString(txtSupplier));
        try {
            PreparedStatement ps1 = dbCon.prepareStatement("INSERT INTO tbl_purchase_item_return"
                    + "( date, order_no, supplier_id, discount_in_amt, discount_in_per, payable, paid,"
                    + " payment_method, bank_name, slip_no, description, invoice_no, tax)"
                    + "VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?)");
            ps1.setString(1, String.valueOf(dpkDate.getValue()));
            if (cboOrderNo.getSelectionModel().isEmpty() || cboOrderNo.getSelectionModel().getSelectedItem() == null) {
                ps1.setNull(2, 0);
            } else {
                ps1.setInt(2, rv.getValueInt(cboOrderNo));
            }
            // supplierId is 0 or whatever getEntityId returns when the supplier name is not found;
            // it is bound as text.
            ps1.setString(3, String.valueOf(supplierId));
            ps1.setDouble(4, rv.getValueDouble(txtDiscountInAmount));
            ps1.setDouble(5, rv.getValueDouble(txtDiscountInPercentage));
            ps1.setDouble(6, rv.getValueDouble(txtPayableAmount));
            ps1.setDouble(7, rv.getValueDouble(txtPaidAmount));
            // The payment method is compared against the translated label but stored as the fixed
            // words "Cash" or "Bank", so stored values do not depend on the UI language. Bank name
            // and slip number are kept only for bank payments.
            if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
                ps1.setString(8, "Cash");
                ps1.setString(9, null);
                ps1.setString(10, null);
            } else {
                ps1.setString(8, "Bank");
                ps1.setString(9, txtBankName.getText());
                ps1.setString(10, txtSlipNo.getText());
            }
            ps1.setString(11, txtDescription.getText());
            ps1.setString(12, txtInvoiceNo.getText());
            ps1.setDouble(13, rv.getValueDouble(txtTax));
            ps1.executeUpdate();
            ps1.getConnection().close();

            purchaseId = sql.getModuleMaxId("tbl_purchase_item_return");

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
