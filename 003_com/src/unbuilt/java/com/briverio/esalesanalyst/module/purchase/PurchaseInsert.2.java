/*
 * Builds the behaviour of a purchase entry form. It limits numeric fields, shows or hides the bank
 * fields by payment method and keeps payable and remaining amounts in step as amounts are typed.
 * It also fills the supplier and bank autocomplete lists from the database. A change to the total
 * rewrites the payable field, and that change in turn rewrites the remaining field. Picking a
 * supplier writes its discount percentage and current balance into the form. The controls, model,
 * hTrans and dbCon must all be set before otherVariableAction runs, since it uses each of them
 * directly.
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
import javafx.beans.value.ChangeListener;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

public class PurchaseInsert {

    private JFXButton btnClose;
    private JFXComboBox cboOrderNo;
    private JFXTextField txtSupplier;
    private JFXTextField txtSupplierCurrentBal;
    private JFXButton btnAddSupplier;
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
    private JFXComboBox cboPaymentMethod;
    private JFXTextField txtDiscription;
    private JFXTextField txtBankName;
    private JFXTextField txtSlipNo;
    private TextField txtTotalAmount;

    /**
     * Popups that hold one row per supplier or bank, each row a name label that stretches plus a
     * bracketed balance label.
     */
    private JFXAutoCompletePopup<HBox> supplierAutoList, bankAutoList;

    private Model model;
    private Trans hTrans;
    private Connection dbCon;

    /**
     * sets up input validation, listeners and button actions of the form
     */
    private void otherVariableAction() {

        InputRestrict input = new InputRestrict();

        input.setFloatingPointValidation(txtDiscountInAmount);
        input.setFloatingPointValidation(txtDiscountInPurctage);
        input.setFloatingPointValidation(txtPaidAmount);
        input.setFloatingPointValidation(txtTax);

        // Starts the order number combo with nothing selected.
        cboOrderNo.setValue(null);

        cboPaymentMethod.valueProperty().addListener((InvalidationListener) (event) -> {
            // The selected item is compared by text with the translated labels; any other value
            // leaves the fields as they are.
            if (hTrans.trans("cash").equals(cboPaymentMethod.getSelectionModel().getSelectedItem())) {
                txtBankName.setVisible(false);
                txtBankName.clear();
                txtSlipNo.setVisible(false);
                txtSlipNo.clear();
                // A GridPane refuses to hold the same child twice, so the description field is
                // removed before it is placed again.
                grdPanAmount.getChildren().remove(txtDiscription);
                // With cash it sits at column 1, row 2 and spans two columns, beside the hidden
                // bank fields.
                grdPanAmount.add(txtDiscription, 1, 2, 2, 1);
            } else if (hTrans.trans("bank").equals(cboPaymentMethod.getSelectionModel().getSelectedItem())) {
                txtBankName.setVisible(true);
                txtSlipNo.setVisible(true);
                grdPanAmount.getChildren().remove(txtDiscription);
                // With bank it moves down to column 0, row 3 and spans three columns, leaving row
                // 2 to the bank name and slip number.
                grdPanAmount.add(txtDiscription, 0, 3, 3, 1);
            }
        });

        btnClose.setOnAction(event -> _lambda$otherVariableAction$5(event));

        // Recomputes the payable amount whenever the total text changes; tax plays no part here.
        txtTotalAmount.textProperty().addListener((InvalidationListener) observable -> {
            Formatter f = new Formatter();
            ReturnValue r = new ReturnValue();
            // A fixed discount wins whenever its field is not empty, even if a percentage is also
            // entered. For example, total 1000, advance 100 and discount 50 give 850 before
            // formatting.
            if (!txtDiscountInAmount.getText().isEmpty()) {
                txtPayableAmount.setText(f.getAmtVal(r.getValuDouble(txtTotalAmount) - r.getValuDouble(txtAdvancePaid) - r.getValuDouble(txtDiscountInAmount)).toPlainString());
            } else if (!txtDiscountInPurctage.getText().isEmpty()) {
                // The percentage is taken of the total alone, before the advance is taken off:
                // total 1000 at 10 gives 100, so with advance 100 the payable is 800.
                double discount_in_percentage = r.getValuDouble(txtTotalAmount) * r.getValuDouble(txtDiscountInPurctage) / 100;
                txtPayableAmount.setText(f.getAmtVal(r.getValuDouble(txtTotalAmount) - r.getValuDouble(txtAdvancePaid) - discount_in_percentage).toPlainString());
            } else {
                txtPayableAmount.setText(f.getAmtVal(r.getValuDouble(txtTotalAmount) - r.getValuDouble(txtAdvancePaid)).toPlainString());
            }
        });

        // This one parser and formatter are shared by every listener added below.
        ReturnValue rv = new ReturnValue();
        Formatter formatter = new Formatter();

        txtDiscountInAmount.textProperty().addListener((ChangeListener) (observable, oldValue, newValue)
                -> _lambda$otherVariableAction$7(formatter, rv, observable, (String) oldValue, (String) newValue));

        // Remaining is payable minus paid, so payable 800 with paid 300 shows 500; it runs after
        // any change to the payable text, including those made by the total listener.
        txtPayableAmount.textProperty().addListener((InvalidationListener) observable -> {
            txtRemainingAmount.setText(formatter.getAmtVal(rv.getValuDouble(txtPayableAmount) - rv.getValuDouble(txtPaidAmount)).toPlainString());
        });

        txtPaidAmount.textProperty().addListener((ChangeListener) (observable, oldValue, newValue)
                -> _lambda$otherVariableAction$9(formatter, rv, observable, (String) oldValue, (String) newValue));

        txtDiscountInPurctage.textProperty().addListener((ChangeListener) (observable, oldValue, newValue)
                -> _lambda$otherVariableAction$10(rv, formatter, observable, (String) oldValue, (String) newValue));

        txtTax.textProperty().addListener((ChangeListener) (observable, oldValue, newValue)
                -> _lambda$otherVariableAction$11(rv, formatter, observable, (String) oldValue, (String) newValue));

        btnDiscard.setOnAction(event -> _lambda$otherVariableAction$12(event));

        btnSave.setOnAction(event -> _lambda$otherVariableAction$13(event));

        // Both lists are loaded once, here, so banks or suppliers added later stay out of them
        // until this runs again.
        bankAutoFill();

        supplierAutoFill();

        btnAddSupplier.setOnAction((event) -> _lambda$otherVariableAction$15(event));

        btnAddProduct.setOnAction((event) -> _lambda$otherVariableAction$17(event));

        // Tab skips the advance, payable and remaining fields, whose values come from code rather
        // than from typing.
        txtAdvancePaid.setFocusTraversable(false);
        txtPayableAmount.setFocusTraversable(false);
        txtRemainingAmount.setFocusTraversable(false);
    }

    /**
     * fills the bank name autocomplete list with each bank and its balance
     */
    private void bankAutoFill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<HBox> list = new ArrayList<>();
            // The INNER JOIN leaves out any bank that has no statement rows, and each balance is
            // total payments in minus total payments out.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT bank_name, SUM(payment_in) - SUM(payment_out) AS total FROM tbl_bank AS b INNER JOIN tbl_bank_statement AS bs ON bs.bank_name = b.id GROUP BY bank_name");
            while (rs.next()) {
                HBox hbx = new HBox();
                Label lblProduct = new Label(rs.getString("bank_name"));
                // This balance goes through getQtyVal, while the supplier list formats its balance
                // with getAmtVal.
                Label lblQty = new Label("[Bal " + formatter.getQtyVal(rs.getDouble("total")).toPlainString() + "]");
                lblProduct.setMaxWidth(Double.MAX_VALUE);
                HBox.setHgrow(lblProduct, Priority.ALWAYS);
                hbx.getChildren().addAll(lblProduct, lblQty);
                list.add(hbx);
            }
            // This runs inside the try, so if the query fails no list is attached to the bank
            // field.
            sql.setAutoList1(txtBankName, list, bankAutoList, () -> {
            }, () -> {
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * fills the supplier autocomplete list with each supplier and its balance;
     * choosing a supplier loads its discount and current balance
     */
    private void supplierAutoFill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        ArrayList<HBox> list = new ArrayList<>();
        try (java.sql.Connection con = dbCon.getConnection()) {
            // The LEFT JOIN keeps suppliers that have no ledger rows; their SUM is SQL NULL, which
            // getDouble reads as 0, so they show a zero balance.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT name, SUM(sl.amount) AS amount FROM tbl_supplier AS s LEFT JOIN tbl_supplier_ledger AS sl ON s.id = sl.supplier_id GROUP BY s.name");
            while (rs.next()) {
                HBox hbx = new HBox();
                Label lblProduct = new Label(rs.getString("name"));
                Label lblQty = new Label("[Bal " + formatter.getAmtVal(rs.getDouble("amount")).toPlainString() + "]");
                lblProduct.setMaxWidth(Double.MAX_VALUE);
                HBox.setHgrow(lblProduct, Priority.ALWAYS);
                hbx.getChildren().addAll(lblProduct, lblQty);
                list.add(hbx);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // The list is attached outside the try, so a failed query still attaches whatever rows
        // were read before the failure.
        sql.setAutoList1(txtSupplier, list, supplierAutoList, () -> {
            // Both lookups match the exact text in txtSupplier when the callback runs, so a name
            // typed by hand that differs from the stored one finds nothing.
            try (java.sql.Connection con = dbCon.getConnection();
                    PreparedStatement ps = con.prepareStatement("SELECT discount FROM tbl_supplier WHERE name = ?")) {
                ps.setString(1, txtSupplier.getText());
                ResultSet rs = ps.executeQuery();
                // If more than one supplier has this name, only the first row returned is used.
                // With no match the percentage field is cleared, and that change fires its own
                // listener.
                if (rs.next()) {
                    txtDiscountInPurctage.setText(formatter.getAmtVal(rs.getDouble("discount")).toPlainString());
                } else {
                    txtDiscountInPurctage.clear();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            // Each lookup opens its own connection, so a failure in the discount query does not
            // stop the balance query.
            try (java.sql.Connection con = dbCon.getConnection();
                    PreparedStatement ps = con.prepareStatement("SELECT SUM(sl.amount) AS amount FROM tbl_supplier AS s LEFT JOIN tbl_supplier_ledger AS sl ON s.id = sl.supplier_id WHERE s.name = ?")) {
                ps.setString(1, txtSupplier.getText());
                ResultSet rs = ps.executeQuery();
                // A SUM without GROUP BY always returns one row, so this branch is always taken;
                // an unknown name gets NULL, read as 0, and the clear below is never reached.
                if (rs.next()) {
                    txtSupplierCurrentBal.setText(formatter.getAmtVal(rs.getDouble("amount")).toPlainString());
                } else {
                    txtSupplierCurrentBal.clear();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }, () -> {
        });
    }

}
