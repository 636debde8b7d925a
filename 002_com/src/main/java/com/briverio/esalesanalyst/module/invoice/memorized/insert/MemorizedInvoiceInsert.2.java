package com.briverio.esalesanalyst.module.invoice.memorized.insert;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.beans.value.ChangeListener;
import javafx.scene.layout.AnchorPane;
import javafx.scene.text.Text;

import one.jpro.platform.treeshowing.TreeShowing;

public class MemorizedInvoiceInsert {

    private JFXTextField txtDescription;
    private JFXTextField txtSalesMan;

    private JFXTextField txtBank;
    private JFXTextField txtBarcode;
    private JFXTextField txtCustomerName;
    private JFXTextField txtCustomerCurrentBal, txtTax;

    private JFXTextField txtPayable;
    private JFXTextField txtPaidAmount;
    private JFXAutoCompletePopup<String> salesManAutoList;
    private JFXAutoCompletePopup<AnchorPane> customerAutoList, bankAutoList, productAutoList;
    private JFXAutoCompletePopup<String> descriptionAutoList;
    private final Model model;
    private final DbConnection dbCon;

    //SET BANK AUTO LIST
    private void bankAutoFill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        // Each refill clears the old suggestions and builds a new popup, so reloading never stacks
        // duplicate entries.
        if (bankAutoList != null) {
            bankAutoList.getSuggestions().clear();
            bankAutoList = null;
        }
        bankAutoList = new JFXAutoCompletePopup<>();

        try (Connection con = dbCon.getConnection();) {
            ArrayList<AnchorPane> list = new ArrayList<>();
            // The INNER JOIN leaves out banks with no statement rows. The balance is the total
            // paid in minus the total paid out, e.g. 500 in and 200 out shows 300.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT bank_name, SUM(payment_in) - SUM(payment_out) AS total FROM tbl_bank AS b INNER JOIN tbl_bank_statement AS bs ON bs.bank_name = b.id GROUP BY bank_name");
            while (rs.next()) {
                Text lblProduct = new Text(rs.getString("bank_name"));
                Text lblQty = new Text("[Bal " + formatter.getQtyVal(rs.getDouble("total")).toPlainString() + "]");
                list.add(sql.getListItem(lblProduct, lblQty));
            }
            sql.setAutoList1(txtBank, list, bankAutoList, null, null);
            TreeShowing.treeShowing(txtBank)
                    .addListener((ChangeListener) (observable, oldValue, newValue) -> _lambda$bankAutoFill$1(observable,
                    (Boolean) oldValue, (Boolean) newValue));
        } catch (SQLException ex) {
            // Failures are only logged, so the field is left with an empty or partial suggestion
            // list.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    //SET PRODUCTS AUTO LIST
    private void productAndBarcodeAutofill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        ArrayList<AnchorPane> list = new ArrayList<>();
        if (productAutoList != null) {
            productAutoList.getSuggestions().clear();
            productAutoList = null;
        }
        productAutoList = new JFXAutoCompletePopup<>();
        String qry1 = "SELECT qty_status FROM tbl_setting";
        String qtyStatus = null;
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qry1);
            if (rs.next()) {
                qtyStatus = rs.getString("qty_status");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        String qry;
        // The setting must match this text exactly to filter out zero-stock products. A missing
        // settings row or a failed read leaves qtyStatus null, which lists every product.
        if (Objects.equals(qtyStatus, "Show products having Qty > 0")) {
            qry = "SELECT qty, p_name, barcode FROM tbl_product WHERE qty > 0";
        } else {
            qry = "SELECT qty, p_name, barcode FROM tbl_product";
        }
        // This uses a second connection, so a failure reading the setting still lets the product
        // list load.
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            while (rs.next()) {
                // The name and barcode share one label, split by "ˑ" and a newline, matching the
                // customer label format.
                Text lblProduct = new Text(rs.getString("p_name") + "ˑ\n" + rs.getString("barcode"));
                Text lblQty = new Text("[Qty " + formatter.getQtyVal(rs.getDouble("qty")).toPlainString() + "]");
                list.add(sql.getListItem(lblProduct, lblQty));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        // After a product is chosen, checkProductAvailQty runs against the selected entry.
        sql.setAutoList1(txtBarcode, list, productAutoList, () -> checkProductAvailQty(), null);
        TreeShowing.treeShowing(txtBarcode)
                .addListener((ChangeListener) (observable, oldValue, newValue) -> _lambda$productAndBarcodeAutofill$2(observable,
                (Boolean) oldValue, (Boolean) newValue));
    }

    //SET STAFF AUTO LIST
    private void salesmanAutoFill() {
        SQL sql = new SQL(model);
        if (salesManAutoList != null) {
            salesManAutoList.getSuggestions().clear();
            salesManAutoList = null;
        }
        salesManAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // UNION drops names that appear both as staff and as past salesmen. The result column
            // takes the name of the first SELECT, hence "name".
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT name FROM tbl_staff UNION SELECT sales_man FROM vew_salesman_name");
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            sql.setAutoList(txtSalesMan, list, salesManAutoList);
            TreeShowing.treeShowing(txtSalesMan)
                    .addListener((ChangeListener) (observable, oldValue, newValue) -> _lambda$salesmanAutoFill$3(observable,
                    (Boolean) oldValue, (Boolean) newValue));
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    //SET Description AUTO LIST
    private void descriptionAutoFill() {
        SQL sql = new SQL(model);
        if (descriptionAutoList != null) {
            descriptionAutoList.getSuggestions().clear();
            descriptionAutoList = null;
        }
        descriptionAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // DISTINCT lists each description once. The != '' test drops empty descriptions, and
            // it also drops NULL ones, since a comparison with NULL is never true.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(inv_description) FROM tbl_memorize_invoice WHERE inv_description != ''");
            while (rs.next()) {
                list.add(rs.getString("inv_description"));
            }
            sql.setAutoList(txtDescription, list, descriptionAutoList);
            TreeShowing.treeShowing(txtDescription)
                    .addListener((ChangeListener) (observable, oldValue, newValue) -> _lambda$descriptionAutoFill$4(observable,
                    (Boolean) oldValue, (Boolean) newValue));
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void customerRecord() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        if (customerAutoList != null) {
            customerAutoList.getSuggestions().clear();
            customerAutoList = null;
        }
        customerAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<AnchorPane> list = new ArrayList<>();
            // The LEFT JOIN keeps customers with no ledger entries in the list. Their NULL sum
            // reads as 0, so they show a zero balance.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT c.id, c.name, SUM(cl.amount) AS amount FROM tbl_customer AS c LEFT JOIN tbl_customer_ledger AS cl ON c.id = cl.customer_id GROUP BY c.id, c.name");
            while (rs.next()) {
                Text lblCustomer = new Text(rs.getString("name") + "ˑ\n" + rs.getInt("id"));
                Text lblAmount = new Text("[Bal " + formatter.getAmtVal(rs.getDouble("amount")).toPlainString() + "]");
                list.add(sql.getListItem(lblCustomer, lblAmount));
            }
            sql.setAutoList1(txtCustomerName, list, customerAutoList, () -> {
                // This must run before the lookups below, because they match tbl_customer by exact
                // name. The selected text still carries the "ˑ" and id suffix.
                getCustomerData();
                ReturnValue rv = new ReturnValue();
                // An empty customer name fills paid with the full payable amount. A named customer
                // starts with paid and current balance cleared until the balance query refills the
                // balance.
                if (txtCustomerName.getText().isEmpty()) {
                    txtPaidAmount.setText(formatter.getAmtVal(rv.getValueDouble(txtPayable)).toPlainString());
                } else {
                    txtPaidAmount.clear();
                    txtCustomerCurrentBal.clear();
                }
                try (Connection con1 = dbCon.getConnection();
                        PreparedStatement ps1 = con1.prepareStatement("SELECT reg_status FROM tbl_customer WHERE name = ?")) {
                    ps1.setString(1, txtCustomerName.getText());
                    ResultSet rs1 = ps1.executeQuery();
                    if (rs1.next()) {
                        // Filer gives a tax value of 0.5 and Non-Filer gives 2.5. Any other or
                        // null status clears it. If no customer has this name, txtTax keeps its
                        // previous value.
                        if (rs1.getString("reg_status") != null && rs1.getString("reg_status").equals("Filer")) {
                            txtTax.setText("0.5");
                        } else if (rs1.getString("reg_status") != null && rs1.getString("reg_status").equals("Non-Filer")) {
                            txtTax.setText("2.5");
                        } else {
                            txtTax.clear();
                        }
                    }
                } catch (SQLException ex1) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex1);
                }
                try (Connection con1 = dbCon.getConnection();
                        PreparedStatement ps1 = con1.prepareStatement("SELECT SUM(cl.amount) AS amount FROM tbl_customer AS c LEFT JOIN tbl_customer_ledger AS cl ON c.id = cl.customer_id WHERE c.name = ?")) {
                    ps1.setString(1, txtCustomerName.getText());
                    ResultSet rs1 = ps1.executeQuery();
                    // The SUM always returns one row, even for an unknown name or a customer
                    // without ledger rows. Its NULL reads as 0 through getDouble, so the balance
                    // shows zero.
                    if (rs1.next()) {
                        txtCustomerCurrentBal.setText(formatter.getAmtVal(rs1.getDouble("amount")).toPlainString());
                    }
                } catch (SQLException ex1) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex1);
                }
            }, null);
            TreeShowing.treeShowing(txtCustomerName)
                    .addListener((ChangeListener) (observable, oldValue, newValue) -> _lambda$customerRecord$6(observable,
                    (Boolean) oldValue, (Boolean) newValue));
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    // Keeps only the name part of a selected "name ˑ id" entry
    private void getCustomerData() {
        String text = txtCustomerName.getText();
        // The list label is "name", then "ˑ", a newline and the id, so the first element is the
        // bare name. Text without "ˑ" is written back unchanged, and empty text stays empty.
        String[] textParts = text.split("ˑ");
        int firstPart = 0;
        for (String textPart : textParts) {
            // Only the first element is written back. Every later part, such as the id, is
            // dropped.
            if (firstPart < 1) {
                txtCustomerName.setText(textPart);
            }
            firstPart++;
        }
    }
}
