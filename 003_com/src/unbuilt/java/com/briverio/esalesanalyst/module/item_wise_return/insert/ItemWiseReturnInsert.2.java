/*
 * Builds customer autocomplete suggestions for a return-entry form. One query loads each customer
 * name with its summed ledger amount, and each result becomes a row holding a name label and a
 * "[Bal ...]" label. The rows go to SQL.setAutoList1 together with two callbacks. The first
 * callback resets the paid amount and fills in the discount stored for the typed customer name;
 * the second does nothing.
 */
package com.briverio.esalesanalyst.module.item_wise_return.insert;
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
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

public class ItemWiseReturnInsert{

    private JFXTextField txtCustomerName;
    
    private JFXTextField txtDiscountInPercentage;
    private JFXTextField txtPayable;
    private JFXTextField txtPaidAmount;
    private final JFXAutoCompletePopup<HBox> customerAutoList;
    private Model model;
    private Connection dbCon;
    
    private void customerAutoFill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        
        try(java.sql.Connection con = dbCon.getConnection();){
            ArrayList<HBox> list = new ArrayList<>();
            // The LEFT JOIN keeps customers with no ledger rows; their SUM is NULL, which
            // getDouble reads as 0. Grouping by name merges customers who share a name into one
            // suggestion.
            final ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT name, SUM(cl.amount) AS amount FROM tbl_customer AS c LEFT JOIN tbl_customer_ledger AS cl ON c.id = cl.customer_id GROUP BY c.name");
            while (rs1.next()) {
                HBox hbx = new HBox();
                Label lblProduct = new Label(rs1.getString("name"));
                Label lblQty = new Label("[Bal " + formatter.getAmtVal(rs1.getDouble("amount")).toPlainString() + "]");

                // Unbounded max width plus ALWAYS grow let the name label take all spare width,
                // pushing the balance label to the right edge.
                lblProduct.setMaxWidth(Double.MAX_VALUE);
                HBox.setHgrow(lblProduct, Priority.ALWAYS);

                hbx.getChildren().addAll(new Node[]{lblProduct, lblQty});
                list.add(hbx);
            }

            sql.setAutoList1(txtCustomerName, list, customerAutoList, () -> {
                ReturnValue rv = new ReturnValue();
                // With an empty name the paid amount defaults to the full payable value; otherwise
                // it is cleared.
                if (txtCustomerName.getText().isEmpty()) {
                    txtPaidAmount.setText(formatter.getAmtVal(rv.getValuDouble(txtPayable)).toPlainString());
                }
                else{
                    txtPaidAmount.clear();
                }
                // A fresh connection is opened because this callback may run after the outer
                // connection has been closed.
                try(java.sql.Connection con1 = dbCon.getConnection();
                        PreparedStatement ps1a = con1.prepareStatement("SELECT discount FROM tbl_customer WHERE name = ?");){
                    ps1a.setString(1, txtCustomerName.getText());
                    final ResultSet rs1a = ps1a.executeQuery();
                    // If no customer has that exact name, the discount field keeps its previous
                    // text.
                    if (rs1a.next()) {
                        txtDiscountInPercentage.setText(formatter.getAmtVal(rs1a.getDouble("discount")).toPlainString());
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }, () -> {
                //do nothing
            });
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    
}
