/*
 * Stores a purchase entered on a JavaFX form: a header row in tbl_purchase, one
 * tbl_purchase_detail row per table line, and a cash register row, all through the project's
 * Connection wrapper. When a purchase is edited, lookup helpers find the ids the purchase already
 * uses, either by purchase_id or by an ids tag built as a prefix plus the purchase id ('P' stock,
 * 'PC' cash, 'PB' bank). reInsertDataInTable then shifts the rows that come after the purchase so
 * a new number of detail lines fits in one consecutive id range. Each method catches SQLException,
 * logs it and falls back to 0 or does nothing.
 */
package com.briverio.esalesanalyst.module.purchase;

import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Types;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.ObservableList;
import javafx.scene.control.TableView;
import javafx.util.Pair;

public class PurchaseInsert {
    private JFXDatePicker dpkDate;

    private JFXComboBox cboOrderNo;

    private JFXTextField txtSupplier;

    private JFXTextField txtInvoiceNo;

    private TableView<PurchaseInsertModel> tblPurchase;

    private JFXTextField txtDiscountInAmount;

    private JFXTextField txtDiscountInPurctage;

    private JFXTextField txtTax;

    private JFXTextField txtPayableAmount;

    private JFXTextField txtPaidAmount;

    private JFXComboBox cboPaymentMethod;

    private JFXTextField txtDiscription;

    private JFXTextField txtBankName;

    private JFXTextField txtSlipNo;

    /**
     * Parallel arrays read together by updateOverallStock: entry i of productQtyArray is the
     * quantity for product productIdArray[i]. Both must be set, and the quantity array must be at
     * least as long, before that method runs.
     */
    int[] productIdArray = null;
    double[] productQtyArray = null;

    private Model model;
    private Trans hTrans;
    private Connection dbCon;

    /**
     * Makes room for a purchase whose line count changed. Rows with id above maxId are copied with
     * their ID moved by tableRow - purchaseRow. Every row from pKey upward is deleted, and the
     * copies are inserted again. Example: 5 lines on screen and 3 stored moves ID 20 to 22. 2 on
     * screen and 3 stored moves it to 19. With equal counts the else branch shifts by 0.
     */
    private void reInsertDataInTable(String tableName, int maxId, int purchaseRow, int pKey) {
        try {
            int tableRow = tblPurchase.getItems().size();
            // Both branches compute the same net shift. The first adds the growth, and the second
            // subtracts the shrink, which also covers the equal case.
            if (tableRow > purchaseRow) {
                Statement statement = dbCon.getConnection().createStatement();
                try (java.sql.Connection con = dbCon.getConnection()) {
                    // Reads every row stored after maxId, normally the last id the edited purchase
                    // holds, so those rows can be rebuilt with their new ids.
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM "+ tableName +" WHERE id > '"+ maxId +"'");
                    while (rs.next()) {
                        String columnName = "";
                        String value = "";
                        ResultSetMetaData metaData = rs.getMetaData();
                        for (int i = 1; i <= metaData.getColumnCount(); i ++) {
                            columnName += metaData.getColumnName(i) + ", ";
                            // Only a column reported with exactly the name "ID" is shifted. A name
                            // in any other letter case is copied unchanged as an ordinary value.
                            if (metaData.getColumnName(i).equals("ID")) {
                                value += (rs.getInt(metaData.getColumnName(i)) + (tableRow - purchaseRow)) + ", ";
                            } else if (rs.getObject(metaData.getColumnName(i)) instanceof String) {
                                // Backslashes are doubled, newlines become the two characters \n,
                                // and single quotes are doubled, so the text stays intact inside a
                                // quoted SQL literal.
                                value += "'"+ rs.getObject(metaData.getColumnName(i)).toString().replaceAll("\\\\", "\\\\\\\\").replaceAll("\n", "\\\\n").replaceAll("'", "''") +"', ";
                            } else if (rs.getObject(metaData.getColumnName(i)) instanceof Date || rs.getObject(metaData.getColumnName(i)) instanceof Time) {
                                // Dates and times are written in their toString form (yyyy-mm-dd,
                                // hh:mm:ss) inside quotes.
                                value += "'"+ rs.getObject(metaData.getColumnName(i)) + "', ";
                            } else {
                                // Numbers go in unquoted. A null column becomes the word null,
                                // which SQL reads as NULL.
                                value += rs.getObject(metaData.getColumnName(i)) + ", ";
                            }
                        }
                        // Both lists end with ", ", so two characters are cut. For example, "a, b,
                        // " becomes "a, b".
                        String qury = "INSERT INTO "+ tableName +" ("+ columnName.substring(0, columnName.length() - 2) +") VALUES ("+ value.substring(0, value.length() - 2) +")";
                        // Inserts are only queued here. They run after the delete below, because
                        // the shifted ids overlap ids that still exist until then.
                        statement.addBatch(qury);
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                // Removes the edited purchase's old rows and the rows just copied, everything from
                // pKey upward, so the queued inserts and the new detail rows can take those ids.
                PreparedStatement ps = dbCon.prepareStatement("DELETE FROM "+tableName+" WHERE id >= "+ pKey);
                ps.executeUpdate();
                ps.getConnection().close();
                // Runs all queued inserts in one batch on the statement's own connection, which is
                // then closed.
                statement.executeBatch();
                statement.getConnection().close();
            } else {
                Statement statement = dbCon.getConnection().createStatement();
                try (java.sql.Connection con = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM "+ tableName +" WHERE id > '"+ maxId +"'");
                    while (rs.next()) {
                        String columnName = "";
                        String value = "";
                        ResultSetMetaData metaData = rs.getMetaData();
                        for (int i = 1; i <= metaData.getColumnCount(); i ++) {
                            columnName += metaData.getColumnName(i) + ", ";
                            if (metaData.getColumnName(i).equals("ID")) {
                                value += (rs.getInt(metaData.getColumnName(i)) - (purchaseRow - tableRow)) + ", ";
                            } else if (rs.getObject(metaData.getColumnName(i)) instanceof String) {
                                value += "'"+ rs.getObject(metaData.getColumnName(i)).toString().replaceAll("\\\\", "\\\\\\\\").replaceAll("\n", "\\\\n").replaceAll("'", "''") +"', ";
                            } else if (rs.getObject(metaData.getColumnName(i)) instanceof Date || rs.getObject(metaData.getColumnName(i)) instanceof Time) {
                                value += "'"+ rs.getObject(metaData.getColumnName(i)) + "', ";
                            } else {
                                value += rs.getObject(metaData.getColumnName(i)) + ", ";
                            }
                        }
                        String qury = "INSERT INTO "+ tableName +" ("+ columnName.substring(0, columnName.length() - 2) +") VALUES ("+ value.substring(0, value.length() - 2) +")";
                        statement.addBatch(qury);
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                PreparedStatement ps = dbCon.prepareStatement("DELETE FROM "+tableName+" WHERE id >= "+ pKey);
                ps.executeUpdate();
                ps.getConnection().close();
                statement.executeBatch();
                statement.getConnection().close();
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns the highest detail id of the purchase. JDBC getInt gives 0 for the NULL that MAX
     * returns when no rows exist, and 0 is also returned on error.
     */
    private int getMaxPurchaseId(int purchaseId) {
        int pKey = 0;
        try (java.sql.Connection con = dbCon.getConnection()) {
//            Get Current Max Id from Purchase details table
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT MAX(id) AS id FROM tbl_purchase_detail WHERE purchase_id = "+ purchaseId +"");
            if (rs.next()) {
                pKey = rs.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return pKey;
    }

    /**
     * Same as getMaxPurchaseId, but for stock rows tagged 'P' plus the purchase id.
     */
    private int getMaxStockId(int purchaseId) {
        int pKey = 0;
        try (java.sql.Connection con = dbCon.getConnection()) {
//            Get Current Max Id from Stock table
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT MAX(id) AS id FROM tbl_stock WHERE ids = 'P"+ purchaseId +"'");
            if (rs.next()) {
                pKey = rs.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return pKey;
    }

    /**
     * For each product, reads its current qty and queues an update to qty minus the array
     * quantity. For example, a stored 10 with 3 in the array becomes 7. A product id with no row
     * adds nothing. All updates run in one batch after the loop.
     */
    private void updateOverallStock() {
        try (java.sql.Connection con = dbCon.getConnection()) {
            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_product SET qty=? Where id =?");
            for (int i = 0; i < productIdArray.length; i++) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_product WHERE id ='"+productIdArray[i]+"'");
                while (rs.next()) {
                    double total_Quantity = 0;
                    double product_Wise_quantity = rs.getDouble("qty");
                    total_Quantity = product_Wise_quantity - productQtyArray[i];
                    ps.setDouble(1 , total_Quantity);
                    ps.setInt(2, productIdArray[i]);
                    ps.addBatch();
                }
            }
            ps.executeBatch();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Deletes the side entries of a purchase: the cash register row ('PC'), the bank statement row
     * ('PB'), and supplier ledger rows under either tag. The connection behind each statement is
     * closed after its delete.
     */
    private void deletePurchaseContainData(int purchaseId) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_cash_register WHERE ids = 'PC"+ purchaseId +"'");
            ps.execute();
            ps.getConnection().close();
            PreparedStatement ps1 = dbCon.prepareStatement("DELETE FROM tbl_bank_statement WHERE ids = 'PB"+ purchaseId +"'");
            ps1.execute();
            ps1.getConnection().close();
            PreparedStatement ps2 = dbCon.prepareStatement("DELETE FROM tbl_supplier_ledger WHERE ids = 'PC"+ purchaseId +"'");
            ps2.execute();
            ps2.getConnection().close();
            PreparedStatement ps3 = dbCon.prepareStatement("DELETE FROM tbl_supplier_ledger WHERE ids = 'PB"+ purchaseId +"'");
            ps3.execute();
            ps3.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns the lowest detail id and the number of detail rows of the purchase. For example, ids
     * 40 to 44 give (40, 5), and no rows give (0, 0). These are the pKey and purchaseRow values
     * that reInsertDataInTable and savePurchaseDetail work with.
     */
    private Pair<Integer, Integer> getPurchaseIdAndRowCount(int purchaseId) {
        int pKey = 0, invoiceRow = 0;
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT MIN(id) AS id, count(*) AS tableRow FROM tbl_purchase_detail WHERE purchase_id = '"+ purchaseId +"'");
            if (rs.next()) {
                pKey = rs.getInt("id");
                invoiceRow = rs.getInt("tableRow");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return new Pair<>(pKey, invoiceRow);
    }

    /**
     * Stock equivalent of getPurchaseIdAndRowCount, matching rows tagged 'P' plus the purchase id.
     * It returns (0, 0) when none exist.
     */
    private Pair<Integer, Integer> getStockIdAndRowCount(int purchaseId) {
        int stockId = 0, stockRow = 0;
        try (java.sql.Connection con = dbCon.getConnection()) {
//        Get Current Min id and row count from Stock table
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT MIN(id) AS id, count(*) AS tableRow FROM tbl_stock WHERE ids = 'P"+ purchaseId +"'");
            if (rs1.next()) {
                stockId = rs1.getInt("id");
                stockRow = rs1.getInt("tableRow");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return new Pair<>(stockId, stockRow);
    }

    /**
     * Returns the id of the first bank statement row tagged 'PB' plus the purchase id, or 0 when
     * there is none.
     */
    private int getBankStatementId(int purchaseId) {
        int id = 0;
        try (java.sql.Connection con = dbCon.getConnection()) {
//        Get Current id from Bank Statement table
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_bank_statement WHERE ids = 'PB"+ purchaseId +"'");
            if (rs1.next()) {
                id = rs1.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }

    /**
     * Returns the id of the first cash register row tagged 'PC' plus the purchase id, or 0.
     * cashRegister can reuse this id for an edited purchase.
     */
    private int getCashRegistId(int purchaseId) {
        int id = 0;
        try (java.sql.Connection con = dbCon.getConnection()) {
//        Get Current id from Cash Register table
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_cash_register WHERE ids = 'PC"+ purchaseId +"'");
            if (rs1.next()) {
                id = rs1.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }

    /**
     * Returns the first customer ledger id whose tag is 'PC' or 'IB' plus the given id, or 0 when
     * none match.
     */
    private int getCustomerLedgerId(int purchaseId) {
        int id = 0;
        try (java.sql.Connection con = dbCon.getConnection()) {
//        Get Current id from Customer Ledger table
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_customer_ledger WHERE ids = 'PC"+ purchaseId +"' OR ids = 'IB"+ purchaseId +"'");
            if (rs1.next()) {
                id = rs1.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }

    /**
     * Inserts one detail row per table line with consecutive ids. A pKey of 0 takes a fresh id
     * from getIncId. Otherwise the purchase's old starting id is reused, so pKey 40 with 5 lines
     * writes 40 to 44. That is the range reInsertDataInTable clears.
     */
    private void savePurchaseDetail(int purchaseId, int pKey) {
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);
        try {
            int purchaseDetailId = ((pKey == 0)? sql.getIncId("tbl_purchase_detail") : pKey);
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_purchase_detail( id, order_no, product_id, purchase_id, " +
                "batch_no, pur_price, rec_qty, amount, expiry_date)VALUES ( ?,?,?,?,?,?,?,?,?)");
//          Purchase Detail Table
            ObservableList<PurchaseInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();
            int rows = tblPurchase.getItems().size();
            for(int j = 0; j < rows; j++) {
                PurchaseInsertModel model = sel.get(j);
                ps.setInt(1, purchaseDetailId++);
                // With no order number chosen, the column is stored as SQL NULL. Otherwise the
                // same order number goes on every line.
                if(cboOrderNo.getSelectionModel().isEmpty() || cboOrderNo.getSelectionModel().getSelectedItem().equals(null)) {
                    ps.setNull(2, 0);
                } else {
                    ps.setInt(2, rv.getValuInt(cboOrderNo));
                }
                ps.setInt(3, model.getProductId());
                ps.setInt(4, purchaseId);
                ps.setString(5, model.getBatchNo().getText());
                ps.setDouble(6, rv.getValuDouble(model.getPurchasePrice()));
                ps.setDouble(7, rv.getValuDouble(model.getReceiveQty()));
                ps.setDouble(8, rv.getValuDouble(model.getAmount().getText()));
                // A missing expiry date is stored as NULL. A picked date is sent in ISO form,
                // yyyy-mm-dd.
                if(model.getExpiryDate().getValue() == null) {
                    ps.setNull(9, Types.DATE);
                } else {
                    ps.setString(9, model.getExpiryDate().getValue().toString());
                }
                ps.addBatch();
            }
            // All line inserts run in one batch, then the statement's connection is closed.
            ps.executeBatch();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(PurchaseInsert.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Inserts the purchase header under the given id, using form values. getSupplierId is called
     * before the insert is built.
     */
    private void savePurchase(int purchaseId) {
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);
        int supplierId = getSupplierId(txtSupplier.getText());
        try {
            PreparedStatement ps1 = dbCon.prepareStatement("INSERT INTO tbl_purchase( id, date, order_no, supplier_id, discount_in_amt, " +
            "discount_in_per, payable, paid, payment_method, bank_name, slip_no, description, invoice_no, tax)VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            ps1.setInt(1, purchaseId);
            // String.valueOf turns an unset date into the text "null" rather than a SQL NULL.
            ps1.setString(2, String.valueOf(dpkDate.getValue()));
            if(cboOrderNo.getSelectionModel().isEmpty() || cboOrderNo.getSelectionModel().getSelectedItem().equals(null)) {
                ps1.setNull(3, 0);
            } else {
                ps1.setInt(3, rv.getValuInt(cboOrderNo));
            }

            // The supplier id is sent as text. When no supplier matches the typed name it is "0".
            ps1.setString(4, String.valueOf(supplierId));
            ps1.setDouble(5, rv.getValuDouble(txtDiscountInAmount));
            ps1.setDouble(6, rv.getValuDouble(txtDiscountInPurctage));
            ps1.setDouble(7, rv.getValuDouble(txtPayableAmount));
            ps1.setDouble(8, rv.getValuDouble(txtPaidAmount));


            // For the cash method, bank name and slip number are stored as NULL. Any other
            // selection is stored as the bank method with the bank fields from the form.
            if(cboPaymentMethod.getSelectionModel().getSelectedItem() == hTrans.trans("cash")) {
                ps1.setString(9, hTrans.trans("cash"));
                ps1.setString(10, null);
                ps1.setString(11, null);
            } else {
                ps1.setString(9, hTrans.trans("bank"));
                ps1.setString(10, txtBankName.getText());
                ps1.setString(11, txtSlipNo.getText());
            }

            ps1.setString(12, txtDiscription.getText());
            ps1.setString(13, txtInvoiceNo.getText());
            ps1.setDouble(14, rv.getValuDouble(txtTax));
            ps1.executeUpdate();
            ps1.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(PurchaseInsert.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Finds a supplier by exact name and returns the first match's id, or 0 when none matches or
     * the query fails.
     */
    private int getSupplierId(String supplierName) {
        int id = 0;
        try {
            PreparedStatement ps = dbCon.prepareStatement("SELECT id FROM tbl_supplier WHERE name = ?");
            ps.setString(1, supplierName);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                id = rs.getInt("id");
            }
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }

    /**
     * Records the amount paid for a purchase as money going out (payment_in 0) on the purchase
     * date. The row is tagged 'PC' plus the id, so purchase 12 gets "Purchase # 12" and "PC12".
     * deletePurchaseContainData and getCashRegistId find the row by that tag.
     */
    private void cashRegister(int purchaseId, int editCashId) {
        ReturnValue val = new ReturnValue();
        SQL sql = new SQL(model);
        try {
            // A non-zero editCashId, such as one returned by getCashRegistId, keeps an edited
            // purchase's cash row at its previous id. A zero takes a new id from getIncId.
            int cashId = editCashId == 0 ? sql.getIncId("tbl_cash_register") : editCashId;
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_cash_register(id, description, payment_in, payment_out, date, ids"+ ") VALUES (?,?,?,?,?,?)");
            ps.setInt(1, cashId);
            ps.setString(2, "Purchase # "+ purchaseId);
            ps.setDouble(3, 0);
            ps.setDouble(4, val.getValuDouble(txtPaidAmount));
            // dpkDate must hold a date here. Unlike savePurchase, this call has no String.valueOf
            // guard.
            ps.setString(5 , dpkDate.getValue().toString());
            ps.setString(6, "PC"+ purchaseId);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
