package com.briverio.esalesanalyst.module.invoice.detail.insert;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.briverio.esalesanalyst.custom.controls.ComboBox;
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
import javafx.scene.layout.AnchorPane;
import javafx.scene.text.Text;

import one.jpro.platform.treeshowing.TreeShowing;

public class InvoiceInsert {

    private JFXTextField txtDescription;

    private JFXTextField txtSalesMan;

    private JFXTextField txtBarcode;

    private JFXTextField txtCustomerName;

    private JFXTextField txtCustomerCurrentBal;

    private JFXTextField txtDiscountInPercentage;

    private JFXTextField txtTax;

    private JFXTextField txtPayable;

    private JFXTextField txtPaidAmount;

    private JFXAutoCompletePopup<AnchorPane> barcodeAutoList, customerAutoList;
    private JFXAutoCompletePopup<String> salesManAutoList, descriptionAutoList;
    private final Model model;
    private final DbConnection dbCon;

    private void productAndBarcodeAutofill() {
        SQL sql = new SQL(model);
        // Formatter
        Formatter formatter = new Formatter();
        // Clear the barcodes list if it has been used before
        if (barcodeAutoList != null) {
            barcodeAutoList.getSuggestions().clear();
            barcodeAutoList = null;
        }
        /* Initializing the "barcodesList" */
        barcodeAutoList = new JFXAutoCompletePopup<>();
        ArrayList<AnchorPane> list = new ArrayList<>();
        // Text for qty
        Text lblProduct, lblQty;
        // Getting qty status
        String qry1 = "SELECT qty_status FROM tbl_setting";
        // Stays null if tbl_setting has no row or the query fails, which falls through to the
        // all-products query below.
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
        /*If products having qty > 0*/
        if (Objects.equals(qtyStatus, "Show products having Qty > 0")) {
            qry = "SELECT qty, p_name, barcode FROM tbl_product WHERE qty > 0";
        } else /*If all products*/ {
            qry = "SELECT qty, p_name, barcode FROM tbl_product";
        }
        try (Connection con = dbCon.getConnection()) {

            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            while (rs.next()) {
                // The "ˑ" after the name is the split point getCustomerData relies on; the line
                // break then puts the barcode under the name in the popup item.
                lblProduct = new Text(rs.getString("p_name")
                        + "ˑ" + "\n" + rs.getString("barcode"));
                lblQty = new Text("[Qty "
                        + formatter.getQtyVal(rs.getDouble("qty")).toPlainString() + "]");
                list.add(sql.getListItem(lblProduct, lblQty));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // Initialize the barcode text field and list
        sql.setAutoList1(txtBarcode, list, barcodeAutoList, this::checkProductAvailQty, null);

        // Register an onTree showing listener using TreeShowing
        TreeShowing.treeShowing(txtBarcode).addListener(this::_lambda$productAndBarcodeAutofill$2);
    }

    private void salesmanAutoFill() {
        SQL sql = new SQL(model);
        // Clear the salesman list if it has been used before
        if (salesManAutoList != null) {
            salesManAutoList.getSuggestions().clear();
            salesManAutoList = null;
        }
        salesManAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // UNION also removes duplicates, so a name found both in the staff table and in past
            // sales shows up once.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT name FROM tbl_staff UNION SELECT sales_man FROM vew_salesman_name");
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            sql.setAutoList(txtSalesMan, list, salesManAutoList);

            // Register an onTree showing listener using TreeShowing
            TreeShowing.treeShowing(txtSalesMan).addListener(this::_lambda$salesmanAutoFill$3);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    private void descriptionAutoFill() {
        SQL sql = new SQL(model);
        // Clear the description list if it has been used before
        if (descriptionAutoList != null) {
            descriptionAutoList.getSuggestions().clear();
            descriptionAutoList = null;
        }
        descriptionAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // Blank descriptions are left out so the suggestion list has no empty entry; DISTINCT
            // keeps each earlier description only once.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(inv_description) FROM tbl_invoice WHERE inv_description != ''");
            while (rs.next()) {
                list.add(rs.getString("inv_description"));
            }
            sql.setAutoList(txtDescription, list, descriptionAutoList);
            // Register an onTree showing listener using TreeShowing
            TreeShowing.treeShowing(txtDescription).addListener(this::_lambda$descriptionAutoFill$4);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    private void customerAutoFill() {
        SQL sql = new SQL(model);
        // Formatter
        Formatter formatter = new Formatter();
        // Clear the customer list if it has been used before
        if (customerAutoList != null) {
            customerAutoList.getSuggestions().clear();
            customerAutoList = null;
        }
        customerAutoList = new JFXAutoCompletePopup<>();
        // Text for customer and balance
        Text lblCustomer, lblAmount;
        try (Connection con = dbCon.getConnection()) {
            ArrayList<AnchorPane> list = new ArrayList<>();
            // LEFT JOIN keeps customers with no ledger rows; their SUM is SQL NULL, which
            // getDouble reads as 0, so they show a balance of 0.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT c.id, c.name, SUM(cl.amount) AS amount FROM tbl_customer AS c "
                    + "LEFT JOIN tbl_customer_ledger AS cl ON c.id = cl.customer_id GROUP BY c.id, c.name");
            while (rs.next()) {
                // Initialize
                lblCustomer = new Text(rs.getString("name")
                        + "ˑ" + "\n" + rs.getInt("id"));
                lblAmount = new Text("[Bal "
                        + formatter.getAmtVal(rs.getDouble("amount")).toPlainString() + "]");
                list.add(sql.getListItem(lblCustomer, lblAmount));
            }
            sql.setAutoList1(txtCustomerName, list, customerAutoList, () -> {
                // Getting customer data after on action
                getCustomerData();
                ReturnValue rv = new ReturnValue();
                // Auto payable amount
                if (txtCustomerName.getText().isEmpty()) {
                    txtPaidAmount.setText(formatter.getAmtVal(rv.getValueDouble(txtPayable)).toPlainString());
                } else {
                    // Cleanup
                    txtPaidAmount.clear();
                    txtCustomerCurrentBal.clear();
                }

                /* Auto selection discount, tax percentage */
                try (Connection con1 = dbCon.getConnection()) {
                    // Matched by name, not id, so if two customers share a name only the first row
                    // returned sets discount and tax.
                    PreparedStatement ps1 = con1.prepareStatement("SELECT discount, reg_status FROM tbl_customer WHERE name = ?");
                    ps1.setString(1, txtCustomerName.getText());
                    ResultSet rs1 = ps1.executeQuery();
                    if (rs1.next()) {
                        txtDiscountInPercentage.setText(formatter.getAmtVal(rs1.getDouble("discount")).toPlainString());
                        // Tax is 0.5 for "Filer" and 2.5 for "Non-Filer"; any other or null status
                        // clears the tax field. When no customer matches, discount and tax keep
                        // their previous values.
                        if (rs1.getString("reg_status") != null && rs1.getString("reg_status").equals("Filer")) {
                            txtTax.setText("0.5");
                        } else if (rs1.getString("reg_status") != null && rs1.getString("reg_status").equals("Non-Filer")) {
                            txtTax.setText("2.5");
                        } else {
                            txtTax.clear();
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                /* Auto selection current blance */
                try (Connection con1 = dbCon.getConnection()) {
                    // With no ledger rows the SUM is NULL and the balance shows 0; with no
                    // matching customer an aggregate still returns one row, so the balance is also
                    // set to 0.
                    PreparedStatement ps1 = con1.prepareStatement("SELECT SUM(cl.amount) AS amount FROM tbl_customer AS c "
                            + "LEFT JOIN tbl_customer_ledger AS cl ON c.id = cl.customer_id WHERE c.name = ?");
                    ps1.setString(1, txtCustomerName.getText());
                    ResultSet rs1 = ps1.executeQuery();
                    if (rs1.next()) {
                        txtCustomerCurrentBal.setText(formatter.getAmtVal(rs1.getDouble("amount")).toPlainString());
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }, null);
            // Register an onTree showing listener using TreeShowing
            TreeShowing.treeShowing(txtCustomerName).addListener(this::_lambda$customerAutoFill$6);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Keeps only the text before the first "ˑ" separator, so a picked suggestion like "name ˑ\nid"
     * becomes just the name. The loop sets the field only on its first pass; text without the
     * separator is written back as it is, and an empty field stays empty.
     */
    private void getCustomerData() {
        String text = txtCustomerName.getText();
        String[] textParts = text.split("ˑ");
        int firstPart = 0;
        for (String textPart : textParts) {
            if (firstPart < 1) {
                txtCustomerName.setText(textPart);
            }
            firstPart++;
        }

    }

    private void getProductUom(int productId, ComboBox<String> cbxUom) {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT "
                    + "bUnit.category_name AS baseUnit, secUnit.category_name AS secUnit "
                    + "FROM tbl_product AS p "
                    + "LEFT JOIN tbl_uom AS bUnit ON bUnit.id = p.uom "
                    + "LEFT JOIN tbl_uom AS secUnit ON secUnit.id = p.sec_unit "
                    + "WHERE p.id = " + productId + "");
            if (rs.next()) {
                // Always adds two entries, base unit then secondary unit; either is null when the
                // product has no such unit, because of the LEFT JOINs. Items are appended, so the
                // combo box needs to be cleared first to avoid repeats.
                cbxUom.getItems().addAll(rs.getString("baseUnit"), rs.getString("secUnit"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
