/*
 * Keeps the totals of an invoice form up to date, with the amounts held as text in JavaFX fields.
 * Every method reads the fields as doubles through ReturnValue.getValuDouble and writes results
 * back as plain strings from Formatter, so each one works from the fields' current text rather
 * than from stored numbers. Values feed each other in a chain: line totals, then the table total,
 * then the after-charges amount, then the payable after discount and tax, then the balance against
 * the paid amount. The stock checks query tbl_stock before a line quantity is accepted. The
 * KeyEvent handlers only move focus on TAB or Shift+Enter.
 */
package com.briverio.esalesanalyst.module.invoice.memorized.insert;
import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.custom.controls.TextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;

/**
 * Every handler reads and writes these shared fields directly, so what a handler produces depends
 * on what the other fields hold when it runs.
 */
public class MemorizedInvoiceInsert {

    private JFXTextField txtBarcode;

    private JFXTextField txtCustomerName;

    private TableView<MemorizedInvoiceModel> tblInvoice;

    private JFXTextField txtTotalAmount;
    private JFXTextField txtCharges;
    /**
     * Holds total amount plus charges; the percentage discount is taken from this value, not from
     * the total and charges fields.
     */
    private JFXTextField txtAfterCharges;
    /**
     * The amount discount and the percentage discount exclude each other: whichever is in use
     * disables the other field.
     */
    private JFXTextField txtDiscount;
    private JFXTextField txtDiscountInPercentage;
    private JFXTextField txtTax;
    /**
     * Grand amount after discount and tax; the balance methods read it back from here.
     */
    private JFXTextField txtPayable;

    private JFXTextField txtPaidAmount;
    private JFXTextField txtTotalBalance;
    private JFXButton btnSave;
    /**
     * Only its language name is read, to choose between the English and Urdu stock alerts.
     */
    private Model model;
    private Trans hTrans;
    private Alerts alerts;
    /**
     * Supplies JDBC connections for the stock lookups; each lookup closes its connection through
     * try-with-resources.
     */
    private Connection dbCon;

    /**
     * With a percentage of 0 the payable is total + charges − discount plus tax percent, e.g. 200
     * + 20 − 10 = 210, tax 5 gives 10.5, payable 220.5. Otherwise the discount is a percentage of
     * txtAfterCharges, e.g. 220 at 10% is 22, leaving 198, tax 5 gives 9.9, payable 207.9.
     */
    private void recalculatePayableForDiscountPercent(ReturnValue rv, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {
        if (rv.getValuDouble(txtDiscountInPercentage) == 0){
            // Re-enables the amount discount so the user can switch back to it once the percentage
            // is 0.
            txtDiscount.setDisable(false);
            double value = (rv.getValuDouble(txtTotalAmount) + rv.getValuDouble(txtCharges)
                    -rv.getValuDouble(txtDiscount));
            double result = (value*rv.getValuDouble(txtTax))/100;
            txtPayable.setText(formatter.getAmtVal(value + result).toPlainString());

        }else {
            // txtDiscount's text is not used in this branch, so disabling it keeps an old amount
            // from looking as if it applied.
            txtDiscount.setDisable(true);
            double discount_in_percentage = (rv.getValuDouble(txtAfterCharges)*rv.getValuDouble(txtDiscountInPercentage))/100;
            double value = rv.getValuDouble(txtAfterCharges)-discount_in_percentage;
            double result = (value*rv.getValuDouble(txtTax))/100;
            txtPayable.setText(formatter.getAmtVal(value +result).toPlainString());
        }

    }

    /**
     * With no customer name the sale counts as paid in full, so the paid amount is copied from the
     * payable and the balance comes out 0. With a customer name the paid amount is kept and only
     * the balance changes, e.g. payable 220.5 and paid 200 give 20.5.
     */
    private void updatePaidAmountAndBalance(Formatter formatter, ReturnValue rv, ObservableValue observable, String oldValue, String newValue) {
        if (txtCustomerName.getText().isEmpty()){
            txtPaidAmount.setText(formatter.getAmtVal(rv.getValuDouble(txtPayable)).toPlainString());

        }
        // Runs after the paid amount is written, so the balance uses the value just set.
        txtTotalBalance.setText(formatter.getAmtVal(rv.getValuDouble(txtPayable)
                - rv.getValuDouble(txtPaidAmount)).toPlainString());
    }

    /**
     * Same subtraction as above, but it never touches the paid amount; overpaying gives a negative
     * figure, e.g. payable 100 and paid 120 give −20.
     */
    private void updateTotalBalance(Formatter formatter, ReturnValue rv, ObservableValue observable, String oldValue, String newValue) {
        txtTotalBalance.setText(formatter.getAmtVal(rv.getValuDouble(txtPayable)
                - rv.getValuDouble(txtPaidAmount)).toPlainString());
    }

    /**
     * Both branches compute the same payable (total + charges − discount, plus tax percent); they
     * differ only in whether the percentage field is enabled. An empty discount text frees the
     * percentage field again.
     */
    private void recalculatePayableForDiscountAmount(ReturnValue rv, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {
        if (txtDiscount.getText().isEmpty()){
            txtDiscountInPercentage.setDisable(false);
            double value = (rv.getValuDouble(txtTotalAmount) + rv.getValuDouble(txtCharges)-rv.getValuDouble(txtDiscount));
            double result = (value*rv.getValuDouble(txtTax))/100;
            txtPayable.setText(formatter.getAmtVal(value + result).toPlainString());
        }else {
            txtDiscountInPercentage.setDisable(true);
            double value = (rv.getValuDouble(txtTotalAmount) + rv.getValuDouble(txtCharges)-rv.getValuDouble(txtDiscount));
            double result = (value*rv.getValuDouble(txtTax))/100;
            txtPayable.setText(formatter.getAmtVal(value + result).toPlainString());
        }

    }

    /**
     * This handler and the TAB handlers after it act only on TAB and then request focus on one
     * fixed control; every other key is ignored.
     */
    private void focusSaveOnTab(KeyEvent event) {
        if (event.getCode() == KeyCode.TAB){
            btnSave.requestFocus();
        }
    }

    private void focusPaidAmountOnTab(KeyEvent event) {
        if (event.getCode() == KeyCode.TAB){
            txtPaidAmount.requestFocus();
        }
    }


    private void focusDiscountOnTab(KeyEvent event) {
        if (event.getCode() == KeyCode.TAB){
            txtDiscount.requestFocus();
        }
    }
    private void focusDiscountPercentageOnTab(KeyEvent event) {
        if (event.getCode() == KeyCode.TAB){
            txtDiscountInPercentage.requestFocus();
        }
    }
    private void focusChargesOnTab(KeyEvent event) {
        if (event.getCode() == KeyCode.TAB){
            txtCharges.requestFocus();
        }
    }

    /**
     * Needs a selected row: with no selection the index is −1 and the remove throws. The total is
     * then summed again from each remaining row's total label rather than adjusted by the removed
     * amount.
     */
    private void removeSelectedRowAndRecalculate(ReturnValue retVal, Formatter formatter, MouseEvent event) {
        final int selRow = tblInvoice.getSelectionModel().getSelectedIndex();
        tblInvoice.getItems().remove(selRow);
        double totalAmountForDelete = 0;
        final int rowCount = tblInvoice.getItems().size();
        for (int i = 0; i < rowCount; i++) {
            MemorizedInvoiceModel model = tblInvoice.getItems().get(i);
            totalAmountForDelete += retVal.getValuDouble(model.getClmTotal().getText());
        }
        txtTotalAmount.setText(formatter.getAmtVal(totalAmountForDelete).toPlainString());
        // txtAfterCharges gets the bare sum here, without the charges.
        txtAfterCharges.setText(formatter.getAmtVal(totalAmountForDelete).toPlainString());
        // Once the last row is gone the fields are cleared, so an empty table shows blanks rather
        // than zero amounts.
        if (tblInvoice.getItems().isEmpty()){
            txtTotalAmount.clear();
            txtAfterCharges.clear();
            txtPayable.clear();

        }
    }

    /**
     * getTableView().getItems() is the table's full item list, not its selection, so this sums the
     * total label of every row.
     */
    private void recalculateTotalFromSelection(ReturnValue retVal, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {

        double totalAmount = 0;
        ObservableList<MemorizedInvoiceModel> selectedItems = tblInvoice.getSelectionModel().getTableView().getItems();
        for (MemorizedInvoiceModel model1 : selectedItems) {
            totalAmount += retVal.getValuDouble(model1.getClmTotal().getText());
            // The fields are rewritten on each pass, so they end up holding the full sum; with no
            // rows they are left as they were.
            txtTotalAmount.setText(formatter.getAmtVal(totalAmount).toPlainString());
            txtAfterCharges.setText(formatter.getAmtVal(totalAmount).toPlainString());
        }
    }

    /**
     * After-charges is charges plus total, e.g. 20 + 200 = 220.
     */
    private void recalculateAfterCharges(Formatter formatter, ReturnValue retVal, ObservableValue observable, String oldValue, String newValue) {
        txtAfterCharges.setText(formatter.getAmtVal(retVal.getValuDouble(txtCharges) + retVal.getValuDouble(txtTotalAmount)).toPlainString());
    }

    /**
     * Static because it needs only the button passed in, which belongs to a table row.
     */
    private static void focusDeleteButtonOnTab(MaterialDesignIconView btnDelete, KeyEvent event) {
        if (event.getCode() == KeyCode.TAB){
            btnDelete.requestFocus();
        }
    }

    /**
     * The parameter txtTax shadows the invoice field of the same name, so the row's own tax field
     * is checked and cleared here. A tax above 100 is rejected without touching the line total;
     * exactly 100 is allowed. Otherwise total = quantity × price plus tax percent, e.g. 3 × 50 =
     * 150, tax 10 gives 15, total 165.
     */
    private void recalculateLineTotalWithTaxCheck(ReturnValue retVal, TextField txtTax, TextField txtQuantity, TextField txtPrice, Label lblTotal, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {
        if (retVal.getValuDouble(txtTax) > 100) {
            alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("tax_not_graterthan_handred"));
            txtTax.clear();

        } else {
            double totalPrice = retVal.getValuDouble(txtQuantity) * retVal.getValuDouble(txtPrice);
            double result = (totalPrice * retVal.getValuDouble(txtTax)) / 100;
            lblTotal.setText(formatter.getAmtVal(totalPrice + result).toPlainString());
        }
    }

    /**
     * Same line formula as above, but without the 100 limit; being static it has no access to the
     * alerts.
     */
    private static void recalculateLineTotal(ReturnValue retVal, TextField txtQuantity, TextField txtPrice, TextField txtTax, Label lblTotal, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {
        double totalPrice = retVal.getValuDouble(txtQuantity) * retVal.getValuDouble(txtPrice);
        double result = (totalPrice * retVal.getValuDouble(txtTax)) / 100;
        lblTotal.setText(formatter.getAmtVal(totalPrice + result).toPlainString());
    }

    /**
     * Shift+Enter drops the table selection and returns focus to the barcode field for the next
     * entry.
     */
    private void clearSelectionOnShiftEnter(KeyEvent event) {
        if (event.isShiftDown() && event.getCode() == KeyCode.ENTER){
            tblInvoice.getSelectionModel().clearSelection();
            txtBarcode.requestFocus();
        }
    }

    /**
     * Sums the stock quantity of the product, limited to the entered batch (non-empty batch
     * numbers only) when the batch field is enabled. A quantity above that stock raises an alert
     * and resets the quantity to the stock level, e.g. stock 8 and entry 10 give 8; otherwise the
     * line total is computed as in recalculateLineTotal.
     */
    private void checkStockAndRecalculateLine(int finalProductId, TextField txtBatchNo, ReturnValue retVal, TextField txtQuantity, Label lblAvailable, Formatter formatter, TextField txtPrice, TextField txtTax, Label lblTotal, ObservableValue observable, String oldValue, String newValue) {

        double quantity_For_product = 0;
        String query ="";
        try (java.sql.Connection con = dbCon.getConnection()) {
            query = "SELECT SUM(quantity) as qty  FROM tbl_stock as s where product_id = '" + finalProductId + "'";

            // This check and the one before setString must agree, or the query gets a placeholder
            // with no value, or a value with no placeholder.
            if (!txtBatchNo.isDisable()){
                query += "AND batch_no != '' AND batch_no = ?";
            }
            PreparedStatement ps = con.prepareStatement(query);
            if (!txtBatchNo.isDisable()){
                ps.setString(1, txtBatchNo.getText());
            }
            ResultSet rs = ps.executeQuery();
            // SUM yields one row, and JDBC getDouble returns 0 for SQL NULL, so a product with no
            // stock rows counts as 0.
            while (rs.next()) {
                quantity_For_product += rs.getDouble("qty");
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        if (retVal.getValuDouble(txtQuantity) > quantity_For_product) {
            if ("English".equals(model.getLanguageName())){
                // The number in the message comes from lblAvailable's text, not from the quantity
                // just queried.
                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only "+retVal.getValuDouble(lblAvailable.getText())+" quantity available");
                txtQuantity.setText(formatter.getQtyVal(quantity_For_product).toPlainString());

            }else {
                // Non-English languages get a fixed message through showErrorAlertUrdu, with an
                // empty title.
                alerts.showErrorAlertUrdu("", "صرف "+retVal.getValuDouble(lblAvailable.getText())+" مقدار موجود ہے");
                txtQuantity.setText(formatter.getQtyVal(quantity_For_product).toPlainString());

            }

        } else {
            double totalPrice = retVal.getValuDouble(txtQuantity) * retVal.getValuDouble(txtPrice);
            double result = (totalPrice * retVal.getValuDouble(txtTax)) / 100;
            lblTotal.setText(formatter.getAmtVal(totalPrice + result).toPlainString());

        }

    }

    /**
     * Behaves the same as focusChargesOnTab.
     */
    private void focusChargesOnTabMemorize(KeyEvent event) {
        if (event.getCode() == KeyCode.TAB){
            txtCharges.requestFocus();
        }
    }

    /**
     * Same steps and preconditions as removeSelectedRowAndRecalculate, including clearing the
     * fields once the table is empty.
     */
    private void removeSelectedRowAndRecalculateMemorize(ReturnValue retVal, Formatter formatter, MouseEvent event) {
        final int selRow = tblInvoice.getSelectionModel().getSelectedIndex();
        tblInvoice.getItems().remove(selRow);
        double totalAmountForDelete = 0;
        final int rowCount = tblInvoice.getItems().size();
        for (int i = 0; i < rowCount; i++) {
            MemorizedInvoiceModel model = tblInvoice.getItems().get(i);
            totalAmountForDelete += retVal.getValuDouble(model.getClmTotal().getText());
        }
        txtTotalAmount.setText(formatter.getAmtVal(totalAmountForDelete).toPlainString());
        txtAfterCharges.setText(formatter.getAmtVal(totalAmountForDelete).toPlainString());
        if (tblInvoice.getItems().isEmpty()){
            txtTotalAmount.clear();
            txtAfterCharges.clear();
            txtPayable.clear();

        }
    }

    /**
     * Same sum as recalculateAfterCharges.
     */
    private void recalculateAfterChargesMemorize(Formatter formatter, ReturnValue retVal, ObservableValue observable, String oldValue, String newValue) {
        txtAfterCharges.setText(formatter.getAmtVal(retVal.getValuDouble(txtCharges) + retVal.getValuDouble(txtTotalAmount)).toPlainString());
    }

    /**
     * Same as focusDeleteButtonOnTab.
     */
    private static void focusDeleteButtonOnTabMemorize(MaterialDesignIconView btnDelete, KeyEvent event) {
        if (event.getCode() == KeyCode.TAB){
            btnDelete.requestFocus();
        }
    }

    /**
     * Same as recalculateLineTotalWithTaxCheck, including the parameter txtTax shadowing the
     * invoice tax field.
     */
    private void recalculateLineTotalWithTaxCheckMemorize(ReturnValue retVal, TextField txtTax, TextField txtQuantity, TextField txtPrice, Label lblTotal, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {
        if (retVal.getValuDouble(txtTax) > 100) {
            alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("tax_not_graterthan_handred"));
            txtTax.clear();

        } else {
            double totalPrice = retVal.getValuDouble(txtQuantity) * retVal.getValuDouble(txtPrice);
            double result = (totalPrice * retVal.getValuDouble(txtTax)) / 100;
            lblTotal.setText(formatter.getAmtVal(totalPrice + result).toPlainString());
        }
    }

    /**
     * Same as clearSelectionOnShiftEnter.
     */
    private void clearSelectionOnShiftEnterMemorize(KeyEvent event) {
        if (event.isShiftDown() && event.getCode() == KeyCode.ENTER){
            tblInvoice.getSelectionModel().clearSelection();
            txtBarcode.requestFocus();
        }
    }

    /**
     * Same formula as recalculateLineTotal.
     */
    private static void recalculateLineTotalMemorize(ReturnValue retVal, TextField txtQuantity, TextField txtPrice, TextField txtTax, Label lblTotal, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {
        double totalPrice = retVal.getValuDouble(txtQuantity) * retVal.getValuDouble(txtPrice);
        double result = (totalPrice * retVal.getValuDouble(txtTax)) / 100;
        lblTotal.setText(formatter.getAmtVal(totalPrice + result).toPlainString());
    }

    // Unlike checkStockAndRecalculateLine, clears the quantity when it exceeds the stock
    private void checkStockAndRecalculateLineMemorize(int productId, TextField txtBatchNo, ReturnValue retVal, TextField txtQuantity, Label lblAvailable, TextField txtPrice, TextField txtTax, Label lblTotal, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {
        // Here the comparison sits inside the try, so a failed query skips both the check and the
        // line total update.
        try (java.sql.Connection con = dbCon.getConnection()) {
            double quantity_For_product = 0;
            String query ="";
            query = "SELECT SUM(quantity) as qty  FROM tbl_stock as s where product_id = '" + productId + "'";

            if (!txtBatchNo.isDisable()){
                query += "AND batch_no != '' AND batch_no = ?";
            }
            PreparedStatement ps = con.prepareStatement(query);
            if (!txtBatchNo.isDisable()){
                ps.setString(1, txtBatchNo.getText());
            }
            ResultSet rs3 = ps.executeQuery();
            while (rs3.next()) {
                quantity_For_product += rs3.getDouble("qty");
            }
            if (retVal.getValuDouble(txtQuantity) > quantity_For_product) {
                if ("English".equals(model.getLanguageName())){
                    alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only "+retVal.getValuDouble(lblAvailable.getText())+" quantity available");
                    // Clearing leaves the quantity blank and the line total as it was.
                    txtQuantity.clear();

                }else {
                    alerts.showErrorAlertUrdu("", "صرف "+retVal.getValuDouble(lblAvailable.getText())+" مقدار موجود ہے");
                    txtQuantity.clear();

                }

            } else {
                double totalPrice = retVal.getValuDouble(txtQuantity) * retVal.getValuDouble(txtPrice);
                double result = (totalPrice * retVal.getValuDouble(txtTax)) / 100;
                lblTotal.setText(formatter.getAmtVal(totalPrice + result).toPlainString());

            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same as recalculateTotalFromSelection: it sums every row, not only the selection.
     */
    private void recalculateTotalFromSelectionMemorize(ReturnValue retVal, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {

        double totalAmount = 0;
        ObservableList<MemorizedInvoiceModel> selectedItems = tblInvoice.getSelectionModel().getTableView().getItems();
        for (MemorizedInvoiceModel model1 : selectedItems) {
            totalAmount += retVal.getValuDouble(model1.getClmTotal().getText());
            txtTotalAmount.setText(formatter.getAmtVal(totalAmount).toPlainString());
            txtAfterCharges.setText(formatter.getAmtVal(totalAmount).toPlainString());
        }
    }



    /**
     * Table cell that shows a Delete button on each non-empty row and removes that row from the
     * table's items when pressed.
     */
    private class ButtonCell extends TableCell<MemorizedInvoiceModel, Boolean> {

        final JFXButton cellButton = new JFXButton("Delete");
        ObservableList<MemorizedInvoiceModel> removeSelectedRow = FXCollections.observableArrayList();

        ButtonCell() {

            cellButton.setOnAction((ActionEvent t) -> {
                // getIndex is the row this cell shows at the moment, so a reused cell deletes the
                // row it currently displays.
                MemorizedInvoiceModel currentPerson = (MemorizedInvoiceModel) ButtonCell.this.getTableView().getItems().get(ButtonCell.this.getIndex());
                // Removes the row from the table's items.
                ButtonCell.this.getTableView().getItems().remove(currentPerson);

            });

        }

        /**
         * Cells without an item get no button; cells backed by a row show it.
         */
        @Override
        protected void updateItem(Boolean t, boolean empty) {
            super.updateItem(t, empty);
            if (!empty) {
                setGraphic(cellButton);
            }
        }
    }

}
