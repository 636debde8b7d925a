package com.briverio.esalesanalyst.module.invoice.sale_item_return.insert;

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
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.scene.layout.AnchorPane;
import javafx.scene.text.Text;

import one.jpro.platform.treeshowing.TreeShowing;

public class ItemWiseReturnInsert {

    //TextField Variable ---------------------//
    private JFXTextField txtDescription;
    private JFXTextField txtSalesMan;
    private JFXTextField txtBarcode;
    private JFXTextField txtCustomerName;
    private JFXTextField txtCustomerCurrentBal;
    private JFXTextField txtDiscountInPercentage;
    private JFXTextField txtTax;
    private JFXTextField txtPayable;
    private JFXTextField txtPaidAmount;

    private JFXAutoCompletePopup<AnchorPane> barcodeAutoList;

    private JFXAutoCompletePopup<AnchorPane> customerAutoList;

    private JFXAutoCompletePopup<String> salesManAutoList;

    private JFXAutoCompletePopup<String> descriptionAutoList;

    //Model Variable --------------------//
    private final Model model;

    //DbConnection variable -----------//
    private final DbConnection dbCon;

    //Auto fill barcode textField with product name, barcode and available quantity ---//
    private void productAndBarcodeAutofill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        // Suggestions from an earlier call are cleared and the popup replaced, so repeated calls
        // rebuild the list from current table data instead of adding duplicates.
        if (barcodeAutoList != null) {
            barcodeAutoList.getSuggestions().clear();
            barcodeAutoList = null;
        }
        barcodeAutoList = new JFXAutoCompletePopup<>();
        ArrayList<AnchorPane> list = new ArrayList<>();
        String qry = "SELECT qty, p_name, barcode FROM tbl_product";
        // A SQLException here is only logged; the popup is still wired below with whatever rows
        // were read before the failure, possibly none.
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            while (rs.next()) {
                // The "ˑ" marker ahead of the newline separates the product name from the barcode
                // in the suggestion text.
                Text lblProduct = new Text(rs.getString("p_name") + "ˑ\n" + rs.getString("barcode"));
                Text lblQty = new Text("[Qty " + formatter.getQtyVal(rs.getDouble("qty")).toPlainString() + "]");
                list.add(sql.getListItem(lblProduct, lblQty));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // Selecting a suggestion triggers the available-quantity check for the chosen product.
        sql.setAutoList1(txtBarcode, list, barcodeAutoList, () -> checkProductAvailQty(), null);
        // Each call attaches another listener to the field's showing state, so calling this
        // repeatedly stacks listeners on the same field.
        TreeShowing.treeShowing(txtBarcode)
                .addListener((observable, oldValue, showing) -> _lambda$productAndBarcodeAutofill$4(observable,
                (Boolean) oldValue, (Boolean) showing));
    }

    //Salesman autoFill -----------//
    private void salesmanAutoFill() {
        SQL sql = new SQL(model);
        if (salesManAutoList != null) {
            salesManAutoList.getSuggestions().clear();
            salesManAutoList = null;
        }
        salesManAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // UNION removes duplicate names, so a person who is both staff and a recorded salesman
            // appears once.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT name FROM tbl_staff UNION SELECT sales_man FROM vew_salesman_name");
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            sql.setAutoList(txtSalesMan, list, salesManAutoList);
            TreeShowing.treeShowing(txtSalesMan)
                    .addListener((observable, oldValue, showing) -> _lambda$salesmanAutoFill$5(observable,
                    (Boolean) oldValue, (Boolean) showing));
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    //Description autoFill -----------//
    private void descriptionAutoFill() {
        SQL sql = new SQL(model);
        if (descriptionAutoList != null) {
            descriptionAutoList.getSuggestions().clear();
            descriptionAutoList = null;
        }
        descriptionAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // Blank descriptions are filtered out and DISTINCT collapses repeats, leaving one
            // suggestion per description already used on returns.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(inv_description) FROM tbl_item_wise_return WHERE inv_description != ''");
            while (rs.next()) {
                list.add(rs.getString("inv_description"));
            }
            sql.setAutoList(txtDescription, list, descriptionAutoList);
            TreeShowing.treeShowing(txtDescription)
                    .addListener((observable, oldValue, showing) -> _lambda$descriptionAutoFill$6(observable,
                    (Boolean) oldValue, (Boolean) showing));
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    //Customer-Name AutoFill --------//
    private void customerAutoFill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        if (customerAutoList != null) {
            customerAutoList.getSuggestions().clear();
            customerAutoList = null;
        }
        customerAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<AnchorPane> list = new ArrayList<>();
            // GROUP BY id and name keeps customers who share a name as separate suggestions, each
            // with its own ledger total; customers without ledger rows still appear, with a zero
            // balance.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT c.id, c.name, SUM(cl.amount) AS amount FROM tbl_customer AS c LEFT JOIN tbl_customer_ledger AS cl ON c.id = cl.customer_id GROUP BY c.id, c.name");
            while (rs.next()) {
                Text lblCustomer = new Text(rs.getString("name") + "ˑ\n" + rs.getInt("id"));
                Text lblAmount = new Text("[Bal " + formatter.getAmtVal(rs.getDouble("amount")).toPlainString() + "]");
                list.add(sql.getListItem(lblCustomer, lblAmount));
            }
            sql.setAutoList1(txtCustomerName, list, customerAutoList,
                    () -> {
                        //Keep only the customer name from the selected entry
                        getCustomerData();
                        ReturnValue rv = new ReturnValue();
                        //Paid amount by customer
                        if (txtCustomerName.getText().isEmpty()) {
                            txtPaidAmount.setText(formatter.getAmtVal(rv.getValueDouble(txtPayable)).toPlainString());
                        } else {
                            txtPaidAmount.clear();
                            txtCustomerCurrentBal.clear();
                        }
                        //Customer discount in percentage and tax-------//
                        try (Connection con1 = dbCon.getConnection();
                                PreparedStatement ps1 = con1.prepareStatement("SELECT discount, reg_status FROM tbl_customer WHERE name = ?")) {
                            ps1.setString(1, txtCustomerName.getText());
                            ResultSet rs1 = ps1.executeQuery();
                            // If no customer row matches the name, discount and tax are left with
                            // whatever they held before.
                            if (rs1.next()) {
                                txtDiscountInPercentage.setText(formatter.getAmtVal(rs1.getDouble("discount")).toPlainString());
                                // Tax rate depends on registration status: "Filer" gives 0.5,
                                // "Non-Filer" gives 2.5, and any other or null status clears the
                                // field.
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
                        //Customer currentBal
                        try (Connection con1 = dbCon.getConnection();
                                PreparedStatement ps1 = con1.prepareStatement("SELECT SUM(cl.amount) AS amount FROM tbl_customer AS c LEFT JOIN tbl_customer_ledger AS cl ON c.id = cl.customer_id WHERE c.name = ?")) {
                            ps1.setString(1, txtCustomerName.getText());
                            ResultSet rs1 = ps1.executeQuery();
                            if (rs1.next()) {
                                txtCustomerCurrentBal.setText(formatter.getAmtVal(rs1.getDouble("amount")).toPlainString());
                            }
                        } catch (SQLException ex1) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex1);
                        }
                    }, null);

            TreeShowing.treeShowing(txtCustomerName)
                    .addListener((observable, oldValue, showing) -> _lambda$customerAutoFill$8(observable,
                    (Boolean) oldValue, (Boolean) showing));
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    //fetching data from customer textField -------------------//
    private void getCustomerData() {
        String text = txtCustomerName.getText();
        // Suggestion text is built as name + "ˑ" + newline + id, so splitting on that separator
        // leaves the bare name in the first part; a name that itself contains "ˑ" would be cut
        // short.
        String[] textParts = text.split("ˑ");
        int firstPart = 0;
        for (String textPart : textParts) {
            // Only the first part is written back into the field; later parts (the newline and id)
            // are ignored. With no separator present the text is set to itself.
            if (firstPart < 1) {
                txtCustomerName.setText(textPart);
            }
            ++firstPart;
        }
    }
}
