/*
 * Recalculates the amounts on an invoice-entry screen as its fields change: each row's total from
 * quantity, price, tax and discount percentages, the summed invoice total, the amount after
 * charges, the payable amount and the balance, plus stock checks, Tab focus moves and row
 * deletion. Every figure is read from a field with getValuDouble and written back as plain text
 * through Formatter rounding, so steps feed each other only through the text fields: row totals
 * sum into total and after-charges, total with charges, discount and tax gives payable, and
 * payable with paid gives balance. Most handlers end with an observable, old value and new value,
 * the shape of a text change listener, but read the fields directly instead. Ten handlers have a
 * twin ending in Memorize that repeats the same steps, differing in how the stock check resets
 * quantity and in row removal.
 */
package com.briverio.esalesanalyst.module.invoice.memorized.insert;
import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.custom.controls.TextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;

/**
 * No method here assigns the fields, so they must be set before any handler runs, since each
 * instance handler dereferences them directly.
 */
public class MemorizedInvoiceInsert {
    /**
     * Summary fields: txtTotalAmount holds the summed row totals, txtAfterCharges that sum plus
     * charges, txtPayable that amount minus discount with tax added, and txtTotalBalance payable
     * minus paid.
     */
    private JFXTextField txtBarcode;
    private JFXTextField txtCustomerName;
    private TableView<MemorizedInvoiceModel> tblInvoice;
    private JFXTextField txtTotalAmount;
    private JFXTextField txtCharges;
    private JFXTextField txtAfterCharges;
    private JFXTextField txtDiscount;
    private JFXTextField txtDiscountInPercentage;
    private JFXTextField txtTax;
    private JFXTextField txtPayable;
    private JFXTextField txtPaidAmount;
    private JFXTextField txtTotalBalance;
    private JFXButton btnSave;
    
    /**
     * model supplies the interface language name, hTrans looks up message text by key, alerts
     * shows error dialogs, and dbCon opens connections and runs the stock queries.
     */
    private Model model;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;
    
    /** Fills paid amount from payable when no customer is set, then updates the balance */
    private void updatePaidAndBalance(Formatter formatter, ReturnValue retVal,
            ObservableValue<? extends String> observable, String oldValue, String newValue) {
        // With no customer named, the whole payable is copied into paid; with a customer, the paid
        // amount already in the field is kept.
        if (txtCustomerName.getText().isEmpty()) {
            txtPaidAmount.setText(formatter.getAmtVal(retVal.getValuDouble(txtPayable)).toPlainString());
        }
        // Paid is read after the possible update above, so with a customer and payable 150, paid
        // 100 the balance is 50, while without a customer it is payable minus its own formatted
        // copy.
        txtTotalBalance.setText(formatter
                .getAmtVal(retVal.getValuDouble(txtPayable) - retVal.getValuDouble(txtPaidAmount)).toPlainString());
    }
    
    /** Recalculates the balance */
    private void updateBalance(Formatter formatter, ReturnValue retVal,
            ObservableValue<? extends String> observable, String oldValue, String newValue) {
        // Same balance formula, but paid is never overwritten here; a paid amount above payable
        // gives a negative balance.
        txtTotalBalance.setText(formatter
                .getAmtVal(retVal.getValuDouble(txtPayable) - retVal.getValuDouble(txtPaidAmount)).toPlainString());
    }
    
    /** Recalculates payable; discount percentage is disabled while a discount amount is entered */
    private void updatePayableOnDiscountChange(ReturnValue retVal, Formatter formatter,
            ObservableValue<? extends String> observable, String oldValue, String newValue) {
        // Text in the discount amount disables the percentage field and an empty amount enables it
        // again, so only one can be edited while the amount holds text. Both branches compute
        // payable the same way.
        if (txtDiscount.getText().isEmpty()) {
            txtDiscountInPercentage.setDisable(false);
            // Discount comes off before tax, so tax is charged on the discounted amount. Example:
            // total 200, charges 20, discount 10 and tax 5 give value 210, tax 10.5 and payable
            // 220.5.
            double value = retVal.getValuDouble(txtTotalAmount) + retVal.getValuDouble(txtCharges) - retVal.getValuDouble(txtDiscount);
            double result = (value*retVal.getValuDouble(txtTax))/100;
            txtPayable.setText(formatter.getAmtVal(value + result).toPlainString());
        } else {
            // Same payable as the empty branch; only the disabled state differs.
            txtDiscountInPercentage.setDisable(true);
            double value = retVal.getValuDouble(txtTotalAmount) + retVal.getValuDouble(txtCharges) - retVal.getValuDouble(txtDiscount);
            double result = (value*retVal.getValuDouble(txtTax))/100;
            txtPayable.setText(formatter.getAmtVal(value + result).toPlainString());
        }
    }
    
    /** Move cursor to [save button] on tab */
    private void moveFocusToSaveOnTab(KeyEvent event) {
        // Only Tab is acted on; any other key leaves focus where it is.
        if (event.getCode() == KeyCode.TAB) {
            btnSave.requestFocus();
        }
    }
    
    /** Move cursor to [paid field] on tab */
    private void moveFocusToPaidOnTab(KeyEvent event) {
        if (event.getCode() == KeyCode.TAB) {
            txtPaidAmount.requestFocus();
        }
    }
    
    /** Move cursor to [discount field] on tab */
    private void moveFocusToDiscountOnTab(KeyEvent event) {
        if (event.getCode() == KeyCode.TAB) {
            txtDiscount.requestFocus();
        }
    }
    
    /** Move cursor to [discount percent field] on tab */
    private void moveFocusToDiscountPercentOnTab(KeyEvent event) {
        if (event.getCode() == KeyCode.TAB) {
            txtDiscountInPercentage.requestFocus();
        }
    }
    
    /** Move cursor to [charges field] on tab */
    private void moveFocusToChargesOnTab(KeyEvent event) {
        if (event.getCode() == KeyCode.TAB) {
            txtCharges.requestFocus();
        }
    }
    
    /** remove selected row from table on click */
    private void removeSelectedRowOnClick(ReturnValue retVal, Formatter formatter, MouseEvent event) {
        // A negative index means no row is selected, so the method returns before touching the
        // list or totals.
        int selRow = tblInvoice.getSelectionModel().getSelectedIndex();
        if (selRow < 0) {
            return;
        }
        // Removing by index shifts later rows up; the totals below are rebuilt from the rows that
        // remain rather than reduced by the removed row.
        tblInvoice.getItems().remove(selRow);
        //when delete a row calculate total again
        double totalAmountForDelete = 0.0; // temp var
        // Sums each remaining row's total label text; rows of 104.5 and 54 give 158.5.
        int itemCount = tblInvoice.getItems().size();
        for (int i = 0; i < itemCount; i++) {
            MemorizedInvoiceModel model = tblInvoice.getItems().get(i);
            totalAmountForDelete += retVal.getValuDouble(model.getClmTotal().getText());
        }
        txtTotalAmount.setText(formatter.getAmtVal(totalAmountForDelete).toPlainString());
        // After-charges is set to the bare row sum, so charges added earlier are not included, and
        // payable is not recomputed here.
        txtAfterCharges.setText(formatter.getAmtVal(totalAmountForDelete).toPlainString());
        // if table is empty clear the totals
        if (tblInvoice.getItems().isEmpty()) {
            // With no rows left, the zero written above is replaced by empty fields and payable is
            // emptied as well.
            txtTotalAmount.clear();
            txtAfterCharges.clear();
            txtPayable.clear();
        }
    }

    /** sum the totals of all rows in the table */
    private void recalculateTotalsOnSelection(ReturnValue retVal, Formatter formatter,
            ObservableValue<? extends String> observable, String oldValue, String newValue) {
        double totalAmount = 0.0; //temp var hold total
        // This list is every row of the table, not only the selected ones, so the sum covers the
        // whole invoice.
        ObservableList<MemorizedInvoiceModel> selectedItems = 
                tblInvoice.getSelectionModel().getTableView().getItems();
        for (MemorizedInvoiceModel item : selectedItems) {
            totalAmount += retVal.getValuDouble(item.getClmTotal().getText());
            // The fields are written inside the loop, so the last pass leaves the full sum; on an
            // empty table the loop never runs and both fields keep their earlier text.
            txtTotalAmount.setText(formatter.getAmtVal(totalAmount).toPlainString());
            txtAfterCharges.setText(formatter.getAmtVal(totalAmount).toPlainString());
        }
    }

    /** calculate amount after charges */
    private void recalculateAfterChargesOnChange(Formatter formatter, ReturnValue retVal,
            ObservableValue<? extends String> observable, String oldValue, String newValue) {
        // Charges are added to the row sum only; discount and tax come later in the payable step.
        // Total 158.5 with charges 10 gives 168.5.
        txtAfterCharges.setText(formatter.getAmtVal(
                retVal.getValuDouble(txtCharges) + retVal.getValuDouble(txtTotalAmount)).toPlainString());
    }

    /** Move cursor to [delete button] on tab */
    private static void moveFocusToDeleteOnTab(MaterialDesignIconView btnDelete, KeyEvent event) {
        // Static, so the target button comes in as a parameter instead of a field.
        if (event.getCode() == KeyCode.TAB) {
            btnDelete.requestFocus();
        }
    }

    /** when discount change update total */
    private void updateTotalOnDiscountChange(ReturnValue retVal, TextField txtDiscount, TextField txtQuantity,
            TextField txtPrice, TextField txtTax, Label lblTotal, Formatter formatter,
            ObservableValue<? extends String> observable, String oldValue, String newValue) {
        // Discount is a percentage capped at 100; exactly 100 passes and makes the row total 0,
        // while anything larger shows a translated error, empties the field and leaves the total
        // as it was.
        if ( retVal.getValuDouble(txtDiscount) > 100) {
            alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("discount_not_graterthan_handred"));
            txtDiscount.clear();
        } else {
            double totalPrice = retVal.getValuDouble(txtQuantity) * retVal.getValuDouble(txtPrice);
            // As in updateRowTotalOnChange, the percentage is taken off the amount after tax.
            // Example: 100 with tax 10 and discount 5 gives 110 - 5.5 = 104.5.
            double result = (totalPrice*retVal.getValuDouble(txtTax))/100;
            double afterTax = totalPrice + result;
            double afterDiscount = (afterTax*retVal.getValuDouble(txtDiscount))/100;
            lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
        }
    }
    
    /** when tax change update total */
    private void updateTotalOnTaxChange(ReturnValue retVal, TextField txtTax, TextField txtQuantity,
            TextField txtPrice, TextField txtDiscount, Label lblTotal, Formatter formatter,
            ObservableValue<? extends String> observable, String oldValue, String newValue) {
        // Tax has the same cap of 100 as discount; above it the field is emptied and the row total
        // is not recomputed.
        if ( retVal.getValuDouble(txtTax) > 100) {
            alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("tax_not_graterthan_handred"));
            txtTax.clear();
        } else {
            double totalPrice = retVal.getValuDouble(txtQuantity) * retVal.getValuDouble(txtPrice);
            // The row discount applies to the amount after tax, as in updateRowTotalOnChange.
            double result = (totalPrice*retVal.getValuDouble(txtTax))/100;
            double afterTax = totalPrice + result;
            double afterDiscount = (afterTax*retVal.getValuDouble(txtDiscount))/100;
            lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
        }
    }
    
    /** recalculate row total from quantity, price, tax and discount */
    private static void updateRowTotalOnChange(ReturnValue retVal, TextField txtQuantity, TextField txtPrice,
            TextField txtTax, TextField txtDiscount, Label lblTotal, Formatter formatter,
            ObservableValue<? extends String> observable, String oldValue, String newValue) {
        // No caps are checked here, so a discount over 100 yields a negative total. Example:
        // quantity 3, price 20, tax 0 and discount 10 give 60, then 60 - 6 = 54.
        double totalPrice = retVal.getValuDouble(txtQuantity) * retVal.getValuDouble(txtPrice);
        double result = (totalPrice*retVal.getValuDouble(txtTax))/100;
        double afterTax = totalPrice + result;
        double afterDiscount = (afterTax*retVal.getValuDouble(txtDiscount))/100;
        lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
    }
    
    /** clear table selection when shift.enter */
    private void clearSelectionOnShiftEnter(KeyEvent event) {
        // Shift and Enter are both required; Enter alone does nothing. Focus then returns to the
        // barcode field.
        if (event.isShiftDown() && event.getCode() == KeyCode.ENTER) {
            tblInvoice.getSelectionModel().clearSelection();
            txtBarcode.requestFocus();
        }
    }

    /** check quantity available in stock or not on quantity change */
    private void checkQuantityAndUpdateRowTotal(int finalProductId, TextField txtBatchNo, SQL sql,
            ReturnValue retVal, TextField txtQuantity, Label lblAvailable, Formatter formatter,
            TextField txtPrice, TextField txtTax, TextField txtDiscount, Label lblTotal,
            ObservableValue<? extends String> observable, String oldValue, String newValue) {
        // Declared outside the try, so if the query fails it stays 0 for the check below.
        double quantityForProduct = 0.0; // temp var
        String query = "";
        // try-with-resources closes the connection after the query, also when it throws.
        try (java.sql.Connection con = dbCon.getConnection()) {
            // get quantity of item from Product stock table.
            query = "SELECT SUM(quantity) as qty  FROM tbl_stock as s where product_id = '"
                    + finalProductId + "'";

            // filter by batch no when the batch no field is enabled.
            if (txtBatchNo.isDisable() != true) {
                // Applied only when the batch field is enabled; rows with an empty batch number
                // are excluded, so the sum covers only the given batch.
                query += "AND batch_no != '' AND batch_no = " + sql.getPString(txtBatchNo.getText()) + "";
            }

            ResultSet stockRs = dbCon.csExecuteQuery(con, query);
            // SUM without GROUP BY returns a single row, so this adds one value; when no stock
            // rows match the sum is SQL NULL, which getDouble reads as 0.
            while (stockRs.next()) {
                quantityForProduct += stockRs.getDouble("qty");
            }
        } catch (SQLException ex) {
            // The error is only logged; the check below then runs with stock 0, so any positive
            // quantity is rejected.
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        
        // A quantity above the stock sum is rejected: 12 asked with 10 in stock sets the field
        // back to 10. The alert shows the number parsed from lblAvailable's text, not the queried
        // sum.
        if (retVal.getValuDouble(txtQuantity) > quantityForProduct) {
            // Only an exact "English" language name gets the English alert; any other name gets
            // the Urdu one.
            if ("English".equals(model.getLanguageName())) {
                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + retVal.getValuDouble(lblAvailable.getText()) + " quantity available");
                txtQuantity.setText(formatter.getQtyVal(quantityForProduct).toPlainString());
            } else {
                alerts.showErrorAlertUrdu("", "صرف " + retVal.getValuDouble(lblAvailable.getText()) + " مقدار موجود ہے");
                txtQuantity.setText(formatter.getQtyVal(quantityForProduct).toPlainString());
            }
        } else {
            // calculate total on quantity change
            double totalPrice = retVal.getValuDouble(txtQuantity) * retVal.getValuDouble(txtPrice);
            // Same row formula as updateRowTotalOnChange; no total is written when the quantity
            // was rejected.
            double result = (totalPrice*retVal.getValuDouble(txtTax))/100;
            double afterTax = totalPrice + result;
            double afterDiscount = (afterTax*retVal.getValuDouble(txtDiscount))/100;
            lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
        }
    }

    /** Move cursor to [charges field] on tab */
    private void moveFocusToChargesOnTabMemorize(KeyEvent event) {
        // Same jump to charges as moveFocusToChargesOnTab.
        if (event.getCode() == KeyCode.TAB) {
            txtCharges.requestFocus();
        }
    }

    /** remove selected row from table on click */
    private void removeSelectedRowOnClickMemorize(ReturnValue retVal, Formatter formatter, MouseEvent event) {
        // Same removal and re-summing steps as removeSelectedRowOnClick.
        int selRow = tblInvoice.getSelectionModel().getSelectedIndex();
        tblInvoice.getItems().remove(selRow);
        //when delete a row calculate total again
        double totalAmountForDelete = 0.0; // temp var
        int itemCount = tblInvoice.getItems().size();
        for (int i = 0; i < itemCount; i++) {
            MemorizedInvoiceModel model = tblInvoice.getItems().get(i);
            totalAmountForDelete += retVal.getValuDouble(model.getClmTotal().getText());
        }
        txtTotalAmount.setText(formatter.getAmtVal(totalAmountForDelete).toPlainString());
        txtAfterCharges.setText(formatter.getAmtVal(totalAmountForDelete).toPlainString());
        // if table is empty clear the totals
        if (tblInvoice.getItems().isEmpty()) {
            txtTotalAmount.clear();
            txtAfterCharges.clear();
            txtPayable.clear();
        }
    }
    
    /** calculate amount after charges */
    private void recalculateAfterChargesOnChangeMemorize(Formatter formatter, ReturnValue retVal,
            ObservableValue<? extends String> observable, String oldValue, String newValue) {
        // Same charges-plus-total sum as recalculateAfterChargesOnChange.
        txtAfterCharges.setText(formatter.getAmtVal(
                retVal.getValuDouble(txtCharges) + retVal.getValuDouble(txtTotalAmount)).toPlainString());
    }
     
    /** Move cursor to [delete button] on tab */
    private static void moveFocusToDeleteOnTabMemorize(MaterialDesignIconView btnDelete, KeyEvent event) {
        // Same static Tab jump to the passed-in delete button as moveFocusToDeleteOnTab.
        if (event.getCode() == KeyCode.TAB) {
            btnDelete.requestFocus();
        }
    }
    
    /** when discount change update total */
    private void updateTotalOnDiscountChangeMemorize(ReturnValue retVal, TextField txtDiscount, TextField txtQuantity,
            TextField txtPrice, TextField txtTax, Label lblTotal, Formatter formatter,
            ObservableValue<? extends String> observable, String oldValue, String newValue) {
        // Same 100 limit and total as the non-memorized version: tax is added, then the discount
        // is taken off the amount after tax.
        if ( retVal.getValuDouble(txtDiscount) > 100) {
            alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("discount_not_graterthan_handred"));
            txtDiscount.clear();
        } else {
            // Example: quantity 4, price 25, tax 8 and discount 0 give 100 + 8 = 108.
            double totalPrice = retVal.getValuDouble(txtQuantity) * retVal.getValuDouble(txtPrice);
            double result = (totalPrice*retVal.getValuDouble(txtTax))/100;
            double afterTax = totalPrice + result;
            double afterDiscount = (afterTax*retVal.getValuDouble(txtDiscount))/100;
            lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
        }
    }
    
    /** when tax change update total */
    private void updateTotalOnTaxChangeMemorize(ReturnValue retVal, TextField txtTax, TextField txtQuantity,
            TextField txtPrice, TextField txtDiscount, Label lblTotal, Formatter formatter,
            ObservableValue<? extends String> observable, String oldValue, String newValue) {
        // Same tax cap of 100 as updateTotalOnTaxChange; above it the field is emptied and the
        // total is left unchanged.
        if ( retVal.getValuDouble(txtTax) > 100) {
            alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("tax_not_graterthan_handred"));
            txtTax.clear();
        } else {
            double totalPrice = retVal.getValuDouble(txtQuantity) * retVal.getValuDouble(txtPrice);
            double result = (totalPrice*retVal.getValuDouble(txtTax))/100;
            double afterTax = totalPrice + result;
            double afterDiscount = (afterTax*retVal.getValuDouble(txtDiscount))/100;
            lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
        }
    }

    /** clear table selection when shift.enter */
    private void clearSelectionOnShiftEnterMemorize(KeyEvent event) {
        // Same Shift+Enter rule as clearSelectionOnShiftEnter.
        if (event.isShiftDown() && event.getCode() == KeyCode.ENTER) {
            tblInvoice.getSelectionModel().clearSelection();
            txtBarcode.requestFocus();
        }
    }
    
    /** recalculate row total from quantity, price, tax and discount */
    private static void updateRowTotalOnChangeMemorize(ReturnValue retVal, TextField txtQuantity, TextField txtPrice,
            TextField txtTax, TextField txtDiscount, Label lblTotal, Formatter formatter,
            ObservableValue<? extends String> observable, String oldValue, String newValue) {
        // Identical formula to updateRowTotalOnChange, with no caps on tax or discount.
        double totalPrice = retVal.getValuDouble(txtQuantity) * retVal.getValuDouble(txtPrice);
        double result = (totalPrice*retVal.getValuDouble(txtTax))/100;
        double afterTax = totalPrice + result;
        double afterDiscount = (afterTax*retVal.getValuDouble(txtDiscount))/100;
        lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
    }
    
    /** check quantity available in stock or not on quantity change */
    private void checkQuantityMemorize(int productId, TextField txtBatchNo, SQL sql,
            ReturnValue retVal, TextField txtQuantity, Label lblAvailable, TextField txtPrice, TextField txtTax,
            TextField txtDiscount, Label lblTotal, Formatter formatter,
            ObservableValue<? extends String> observable, String oldValue, String newValue) {
        // Here the stock check and the total update both sit inside the try, so a failed query
        // logs the error and skips them, leaving quantity and total unchanged.
        try (java.sql.Connection con = dbCon.getConnection()) {
            double quantityForProduct = 0.0; // temp var
            String query = "";
            // get quantity of item from Product stock table.
            query = "SELECT SUM(quantity) as qty  FROM tbl_stock as s where product_id = '"
                    + productId + "'";

            // filter by batch no when the batch no field is enabled.
            if (txtBatchNo.isDisable() != true) {
                query += "AND batch_no != '' AND batch_no = " + sql.getPString(txtBatchNo.getText()) + "";
            }

            // One summed row, read as in checkQuantityAndUpdateRowTotal; a NULL sum reads as 0.
            ResultSet stockRs = dbCon.csExecuteQuery(con, query);
            while (stockRs.next()) {
                quantityForProduct += stockRs.getDouble("qty");
            }

            // if stock is less than the quantity show messages.
            if (retVal.getValuDouble(txtQuantity) > quantityForProduct) {
                // Here a rejected quantity empties the field rather than being set to the stock
                // sum; the language choice is the same exact "English" match.
                if ("English".equals(model.getLanguageName())) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + retVal.getValuDouble(lblAvailable.getText()) + " quantity available");
                    txtQuantity.clear();
                } else {
                    alerts.showErrorAlertUrdu("", "صرف " + retVal.getValuDouble(lblAvailable.getText()) + " مقدار موجود ہے");
                    txtQuantity.clear();
                }
            } else {
                // calculate total on quantity change
                double totalPrice = retVal.getValuDouble(txtQuantity) * retVal.getValuDouble(txtPrice);
                // Row formula as elsewhere: tax added first, then the discount percentage taken
                // off the taxed amount.
                double result = (totalPrice*retVal.getValuDouble(txtTax))/100;
                double afterTax = totalPrice + result;
                double afterDiscount = (afterTax*retVal.getValuDouble(txtDiscount))/100;
                lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
            }
        } catch (SQLException ex) {
            // Only logged; the fields keep whatever they held before the change.
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /** sum the totals of all rows in the table */
    private void recalculateTotalsOnSelectionMemorize(ReturnValue retVal, Formatter formatter,
            ObservableValue<? extends String> observable, String oldValue, String newValue) {
        // Sums every row of the table, as recalculateTotalsOnSelection does, and leaves the fields
        // untouched on an empty table.
        double totalAmount = 0.0; //temp var hold total
        ObservableList<MemorizedInvoiceModel> selectedItems = 
                tblInvoice.getSelectionModel().getTableView().getItems();
        for (MemorizedInvoiceModel item : selectedItems) {
            totalAmount += retVal.getValuDouble(item.getClmTotal().getText());
            txtTotalAmount.setText(formatter.getAmtVal(totalAmount).toPlainString());
            txtAfterCharges.setText(formatter.getAmtVal(totalAmount).toPlainString());
        }
    }

    /**
     * Table cell showing a Delete button; a click removes that row's item from the table's list,
     * and nothing in this class recalculates the total fields afterwards.
     */
    private class ButtonCell extends TableCell<MemorizedInvoiceModel, Boolean> {

        /**
         * One button per cell object; the row it acts on is looked up at click time because a cell
         * can show different rows over its life.
         */
        final JFXButton cellButton = new JFXButton("Delete");
        ObservableList<MemorizedInvoiceModel> removeSelectedRow = FXCollections.observableArrayList();

        ButtonCell() {

            // getIndex() is read when clicked, so it names the row the cell currently shows;
            // remove(Object) then drops the first item equal to it.
            cellButton.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent t) {
                    // get the item of this row
                    MemorizedInvoiceModel currentItem = 
                            (MemorizedInvoiceModel) ButtonCell.this.getTableView().getItems().get(ButtonCell.this.getIndex());
                    // remove it from the table
                    ButtonCell.this.getTableView().getItems().remove(currentItem);
                }
            });
        }

        //Display button if the row is not empty
        @Override
        protected void updateItem(Boolean t, boolean empty) {
            super.updateItem(t, empty);
            // Only non-empty rows are given the button as their graphic.
            if (!empty) {
                setGraphic(cellButton);
            }
        }
    }
}
