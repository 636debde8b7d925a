/*
 * Runs the purchase-entry form: it sets numeric input rules, switches the payment layout between
 * cash and bank, and chains text listeners so that a change to the total, discount or paid fields
 * recomputes the payable and remaining amounts. The supplier and bank fields get autocomplete
 * popups filled from database queries. Picking a supplier loads its discount percentage, and that
 * change feeds back into the payable calculation. The fields, model, hTrans and dbCon must all be
 * set before otherVariableAction runs, because it uses every one of them.
 */
package com.briverio.esalesanalyst.module.purchase;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXTextField;
import com.briverio.esalesanalyst.custom.controls.TextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.InputRestrict;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.beans.InvalidationListener;
import javafx.event.ActionEvent;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

public class PurchaseInsert  {

    private JFXButton btnClose;
    private JFXComboBox<?> cboOrderNo;
    private JFXTextField txtSupplier;
    private JFXButton btnAddSupplier;
    private JFXTextField txtBarcode;
    private JFXButton btnAddProduct;
    private JFXButton btnSave;
    private JFXButton btnDiscard;
    private GridPane grdPanAmount;
    private JFXTextField txtAdvancePaid;
    private JFXTextField txtDiscountInAmount;
    private JFXTextField txtDiscountInPurctage;
    private JFXTextField txtTax;
    private JFXTextField txtPayableAmount;
    private JFXTextField txtPaidAmount;
    private JFXTextField txtRemainingAmount;
    private JFXComboBox<?> cboPaymentMethod;
    private JFXTextField txtDiscription;
    private JFXTextField txtBankName;
    private JFXTextField txtSlipNo;
    private TextField txtTotalAmount;
    // Auto popups for supplier and bank names
    private final JFXAutoCompletePopup supplierAutoList = new JFXAutoCompletePopup();
    private final JFXAutoCompletePopup bankAutoList = new JFXAutoCompletePopup();

    private Model model;
    private Trans hTrans;
    private Connection dbCon;

    // For Checking Whether a Product With the Entered Barcode Exists Or Not
    private boolean productExists() {
        // Selecting null is enough because only whether a row exists matters; rs.next() is true
        // when at least one product has the barcode.
        String qry = "SELECT null FROM tbl_product WHERE barcode = ?";
        try (java.sql.Connection con = dbCon.getConnection()) {
            PreparedStatement ps = con.prepareStatement(qry);
            ps.setString(1, txtBarcode.getText());
            ResultSet rs = ps.executeQuery();
            return rs.next();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // Also reached after an SQLException, so a database error reads the same as an unknown
        // barcode.
        return false;
    }

    // Additional Actions On Variables (input restrictions, listeners, button actions)
    private void otherVariableAction() {

        /**
         * Set the discount and paid fields to accept only Floating Point (Numeric) Values
         */
        InputRestrict input = new InputRestrict();

        input.setFloatingPointValidation(txtDiscountInAmount);
        input.setFloatingPointValidation(txtDiscountInPurctage);
        input.setFloatingPointValidation(txtPaidAmount);
        // Clears the order number so the form opens with nothing selected.
        cboOrderNo.setValue(null);
        cboPaymentMethod.valueProperty().addListener((InvalidationListener) evt -> {
            // Compares the selected item by text with the translated labels; any other selection
            // leaves visibility and layout unchanged.
            if (hTrans.trans("cash").equals(cboPaymentMethod.getSelectionModel().getSelectedItem())) {
                txtBankName.setVisible(false);
                txtBankName.clear();
                txtSlipNo.setVisible(false);
                txtSlipNo.clear();
                // A node can appear only once among a GridPane's children, so the description is
                // removed before it is added at its new cell. In the cash case it goes to column
                // 1, row 2, spanning two columns.
                grdPanAmount.getChildren().remove(txtDiscription);
                grdPanAmount.add(txtDiscription, 1, 2, 2, 1);
            } else if (hTrans.trans("bank").equals(cboPaymentMethod.getSelectionModel().getSelectedItem())) {
                txtBankName.setVisible(true);
                txtSlipNo.setVisible(true);
                grdPanAmount.getChildren().remove(txtDiscription);
                // For bank payments the description moves to column 0, row 3, spanning three
                // columns, while the bank name and slip fields become visible.
                grdPanAmount.add(txtDiscription, 0, 3, 3, 1);
            }

        });

        btnClose.setOnAction((ActionEvent evt) -> _lambda$otherVariableAction$5(evt));
        // Payable is the total minus the advance minus the discount. A non-empty amount discount
        // takes precedence over the percentage. For example, a total of 1000, an advance of 100
        // and 10 percent give 1000 - 100 - 100 = 800.
        txtTotalAmount.textProperty().addListener((InvalidationListener) observable -> {
            Formatter localFormatter = new Formatter();
            ReturnValue localRv = new ReturnValue();

            if (!txtDiscountInAmount.getText().isEmpty()) {
                txtPayableAmount.setText(localFormatter.
                        getAmtVal(localRv.getValuDouble(txtTotalAmount)
                                - localRv.getValuDouble(txtAdvancePaid)
                                - localRv.getValuDouble(txtDiscountInAmount)).toPlainString());
            } else if (!txtDiscountInPurctage.getText().isEmpty()) {
                // The percentage is turned into an amount of the total before it is subtracted.
                double discount_in_percentage = (localRv.getValuDouble(txtTotalAmount)
                        * localRv.getValuDouble(txtDiscountInPurctage)) / 100;
                txtPayableAmount.setText(localFormatter.
                        getAmtVal(localRv.getValuDouble(txtTotalAmount)
                                - localRv.getValuDouble(txtAdvancePaid)
                                - discount_in_percentage).toPlainString());
            } else {
                txtPayableAmount.setText(localFormatter.
                        getAmtVal(localRv.getValuDouble(txtTotalAmount)
                                - localRv.getValuDouble(txtAdvancePaid)).toPlainString());
            }
        });
        // End TxtTotall Amount________
        ReturnValue rv = new ReturnValue();
        Formatter formatter = new Formatter();

        txtDiscountInAmount.textProperty().addListener((observable, oldValue, newValue)
                -> _lambda$otherVariableAction$7(formatter, rv, observable, oldValue, newValue));

        // Because payable is itself set by the total listener, a change to the total cascades
        // here. For example, a payable of 800 with 500 paid leaves 300.
        txtPayableAmount.textProperty().addListener((InvalidationListener) observable -> {
            txtRemainingAmount.setText(formatter.
                    getAmtVal(rv.getValuDouble(txtPayableAmount)
                            - rv.getValuDouble(txtPaidAmount)).toPlainString());
        });

        txtPaidAmount.textProperty().addListener((observable, oldValue, newValue)
                -> _lambda$otherVariableAction$9(formatter, rv, observable, oldValue, newValue));

        txtDiscountInPurctage.textProperty().addListener((observable, oldValue, newValue)
                -> _lambda$otherVariableAction$10(rv, formatter, observable, oldValue, newValue));

        txtTax.textProperty().addListener((observable, oldValue, newValue)
                -> _lambda$otherVariableAction$11(rv, formatter, observable, oldValue, newValue));

        btnDiscard.setOnAction(event -> _lambda$otherVariableAction$12(event));

        btnSave.setOnAction(event -> _lambda$otherVariableAction$13(event));
        // The autocomplete lists are loaded once, when the listeners are wired.
        bankAutoFill();
        supplierAutoFill();
        btnAddSupplier.setOnAction(event -> _lambda$otherVariableAction$15(event));
        btnAddProduct.setOnAction(event -> _lambda$otherVariableAction$17(event));
        // These fields hold computed values, so Tab focus skips them.
        txtAdvancePaid.setFocusTraversable(false);
        txtPayableAmount.setFocusTraversable(false);
        txtRemainingAmount.setFocusTraversable(false);
    }

    private void bankAutoFill() {
        SQL sql = new SQL(model);
        // The result set is read inside the try block so the connection is still open while the
        // rows are collected.
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            String qry = "SELECT bank_name FROM tbl_bank";
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            while (rs.next()) {
                list.add(rs.getString("bank_name"));
            }
            sql.setAutoList(txtBankName, list, bankAutoList);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void supplierAutoFill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        ArrayList<HBox> list = new ArrayList<>();
        try (java.sql.Connection con = dbCon.getConnection()) {
            // The LEFT JOIN keeps suppliers that have no ledger rows. Their SUM is SQL NULL, which
            // getDouble returns as 0, so the balance shows zero. Grouping by name merges suppliers
            // that share a name into one summed row.
            String qry = "SELECT name, SUM(sl.amount) AS amount FROM tbl_supplier AS s LEFT JOIN tbl_supplier_ledger AS sl ON s.id = sl.supplier_id GROUP BY s.name";
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            while (rs.next()) {
                HBox hbx = new HBox();
                Label lblProduct = new Label(rs.getString("name"));
                // Each entry shows the name on the left and the balance as "[Bal amount]" on the
                // right.
                Label lblQty = new Label("[Bal " + formatter.getAmtVal(rs.getDouble("amount")).toPlainString() + "]");
                // The unlimited max width plus ALWAYS grow lets the name take the spare space,
                // which pushes the balance to the right edge.
                lblProduct.setMaxWidth(Double.MAX_VALUE);
                HBox.setHgrow(lblProduct, Priority.ALWAYS);
                hbx.getChildren().addAll(lblProduct, lblQty);
                list.add(hbx);
            }
        } catch (SQLException ex) {
            // After an error the list keeps the rows read so far, and the popup is still set up
            // with them.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // On selection, fill the supplier's discount percentage
        sql.setAutoList1(txtSupplier, list, supplierAutoList, () -> {

            try (java.sql.Connection con = dbCon.getConnection()) {
                // The lookup uses the supplier field's current text, so the name must match
                // exactly. If no row is found, the percentage field is cleared.
                PreparedStatement ps = con.prepareStatement("SELECT discount FROM tbl_supplier WHERE name = ?");
                ps.setString(1, txtSupplier.getText());
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    // Setting the percentage fires that field's text listener, so the payable
                    // amounts are recomputed from the supplier's discount.
                    txtDiscountInPurctage.setText(formatter.getAmtVal(rs.getDouble("discount")).toPlainString());
                } else {
                    txtDiscountInPurctage.clear();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

        }, () -> {
        });
    }
}
