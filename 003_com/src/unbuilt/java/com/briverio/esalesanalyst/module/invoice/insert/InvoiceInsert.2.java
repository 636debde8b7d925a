/*
 * Builds the customer picker for invoice entry. One query loads each customer name with its summed
 * ledger balance as label rows for an auto-complete popup on the name field. A callback handed to
 * the SQL helper then queries the chosen name's discount and balance. The fields are read
 * directly, so they must be assigned before customerAutoFill runs.
 */
package com.briverio.esalesanalyst.module.invoice.insert;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

public class InvoiceInsert {
    private JFXTextField txtCustomerName;
    private JFXTextField txtCustomerCurrentBal;
    private JFXTextField txtDiscountInPercentage;
    private JFXTextField txtPayable;
    private JFXTextField txtPaidAmount;
    /**
     * One popup instance is kept per object and handed to the helper with each list it builds.
     */
    private final JFXAutoCompletePopup customerAutoList = new JFXAutoCompletePopup();
    private Model model;
    private Connection dbCon;

    /*
     * Loads customer names with their ledger balances into the auto-complete
     * list and fills discount and current balance when a customer is picked.
     */
    private void customerAutoFill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        // The try closes this connection on exit, so the callback below opens its own connections
        // instead of reusing it.
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<HBox> list = new ArrayList<>();
            // The LEFT JOIN keeps customers with no ledger rows; their SUM is NULL, which
            // getDouble reads as 0. Grouping by name merges customers that share a name into one
            // row and one balance.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT name, SUM(cl.amount) AS amount FROM tbl_customer AS c LEFT JOIN tbl_customer_ledger AS cl ON c.id = cl.customer_id GROUP BY c.name");
            while (rs.next()) {
                HBox hbx = new HBox();
                Label lblProduct = new Label(rs.getString("name"));
                Label lblQty = new Label("[Bal " + formatter.getAmtVal(rs.getDouble("amount")).toPlainString() + "]");
                lblProduct.setMaxWidth(Double.MAX_VALUE);
                // Letting the name label grow pushes the balance label to the right edge of the
                // row.
                HBox.setHgrow(lblProduct, Priority.ALWAYS);
                hbx.getChildren().addAll(lblProduct, lblQty);
                list.add(hbx);
            }
            sql.setAutoList1(txtCustomerName, list, customerAutoList, () -> {
                ReturnValue rv = new ReturnValue();
                // With an empty name the paid amount mirrors the payable total. Otherwise paid and
                // balance are cleared before the lookups refill the balance.
                if (txtCustomerName.getText().isEmpty()) {
                    txtPaidAmount.setText(formatter.getAmtVal(rv.getValuDouble(txtPayable)).toPlainString());
                } else {
                    txtPaidAmount.clear();
                    txtCustomerCurrentBal.clear();
                }
                try (java.sql.Connection con1 = dbCon.getConnection();
                        PreparedStatement ps1 = con1.prepareStatement("SELECT discount FROM tbl_customer WHERE name = ?")) {
                    ps1.setString(1, txtCustomerName.getText());
                    ResultSet rs1 = ps1.executeQuery();
                    // If no customer has this exact name, no row comes back and the discount field
                    // keeps its previous text.
                    if (rs1.next()) {
                        txtDiscountInPercentage.setText(formatter.getAmtVal(rs1.getDouble("discount")).toPlainString());
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }
                try (java.sql.Connection con1 = dbCon.getConnection();
                        PreparedStatement ps1 = con1.prepareStatement("SELECT SUM(cl.amount) AS amount FROM tbl_customer AS c LEFT JOIN tbl_customer_ledger AS cl ON c.id = cl.customer_id WHERE c.name = ?")) {
                    ps1.setString(1, txtCustomerName.getText());
                    ResultSet rs1 = ps1.executeQuery();
                    // An aggregate with no GROUP BY returns one row even when nothing matches, so
                    // an unknown name shows a balance of 0.
                    if (rs1.next()) {
                        txtCustomerCurrentBal.setText(formatter.getAmtVal(rs1.getDouble("amount")).toPlainString());
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }, () -> {
            });
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
