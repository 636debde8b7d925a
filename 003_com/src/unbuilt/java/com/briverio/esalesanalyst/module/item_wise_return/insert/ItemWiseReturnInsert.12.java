/*
 * Event and change handlers for an item-wise return form: they keep a table of return lines, each
 * line's total and the form's totals in step as the user types. Each row's total label is worked
 * out from its quantity, price, tax percent and discount percent. The table's row totals are
 * summed into the total and after-charges fields. Charges, discount and tax then give the payable
 * amount, and payable minus paid gives the balance. Most handlers have the (observable, old, new)
 * shape of a change listener, and each gets its ReturnValue parser and Formatter as arguments. The
 * methods ending in Invoice repeat the bodies of their unsuffixed twins.
 */
package com.briverio.esalesanalyst.module.item_wise_return.insert;
import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.custom.controls.TextField;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;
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

public class ItemWiseReturnInsert {

    //region Controllers
    private JFXTextField txtBarcode;
    /**
     * Rows of the return; each row's getClmTotal label text is what the table-wide totals are
     * summed from.
     */
    private TableView<ItemWiseReturnModel> tblInvoice;
    /**
     * Sum of the row totals, set by the delete and selection handlers and read by the charges and
     * payable calculations.
     */
    private JFXTextField txtTotalAmount;
    private JFXTextField txtCharges;
    /**
     * Row-total sum plus charges; the delete and selection handlers also overwrite it with the
     * bare sum until a charges change recomputes it.
     */
    private JFXTextField txtAfterCharges;
    private JFXTextField txtDiscount;
    /**
     * Enabled only while the amount-discount field is empty, so the form switches between the two
     * kinds of discount entry.
     */
    private JFXTextField txtDiscountInPercentage;
    private JFXTextField txtTax;
    private JFXTextField txtPayable;
    private JFXTextField txtPaidAmount;
    private JFXTextField txtTotalBalance;
    private JFXButton btnSave;
    //endregion

    //region Fields
    private Model model;
    /**
     * Looks up the alert title and message keys shown when a row's tax or discount percent is over
     * 100.
     */
    private Trans hTrans;
    private Alerts alerts;

    //endregion

    private void updateTotalBalance(Formatter formatter, ReturnValue retVal, javafx.beans.value.ObservableValue observable, String oldValue, String newValue) {
        // Balance is payable minus paid, e.g. payable 220.5 and paid 200 give 20.5; an overpayment
        // gives a negative balance.
        this.txtTotalBalance.setText(formatter.getAmtVal((
                retVal.getValuDouble(this.txtPayable) - retVal.getValuDouble(this.txtPaidAmount)
        )).toPlainString());
    }

    private void updatePayableAmount(ReturnValue retVal, Formatter formatter, javafx.beans.value.ObservableValue observable, String oldValue, String newValue) {
        // The branch only toggles the percentage field; both branches compute the payable amount
        // the same way.
        if (this.txtDiscount.getText().isEmpty()) {
            this.txtDiscountInPercentage.setDisable(false);
            // The discount here is an amount taken off before tax, e.g. total 200 plus charges 20
            // minus discount 10 gives 210, and a 5 percent tax adds 10.5 for a payable of 220.5.
            double value = (retVal.getValuDouble(this.txtTotalAmount) + retVal.getValuDouble(this.txtCharges)) - retVal.getValuDouble(this.txtDiscount);
            double result = value * (retVal.getValuDouble(this.txtTax)) / 100;
            this.txtPayable.setText(
                    (formatter.getAmtVal((value + result)).toPlainString()));
        } else {
            // A typed amount discount locks the percentage field.
            this.txtDiscountInPercentage.setDisable(true);
            double value = (retVal.getValuDouble(this.txtTotalAmount) + retVal.getValuDouble(this.txtCharges)) - retVal.getValuDouble(this.txtDiscount);
            double result = value * (retVal.getValuDouble(this.txtTax)) / 100;
            this.txtPayable.setText(
                    (formatter.getAmtVal((value + result)).toPlainString()));
        }

    }

    /**
     * @param event Moves focus when tab clicked
     */
    private void moveFocusToSaveOnTab(javafx.scene.input.KeyEvent event) {
        // Like the other Tab handlers below, this reacts only to Tab and moves focus to a fixed
        // control, so the order of fields is set by which handler each control gets.
        if (event.getCode() == KeyCode.TAB) {
            this.btnSave.requestFocus();
        }
    }

    /**
     * @param event Moves focus when tab clicked
     */
    private void moveFocusToPaidOnTab(javafx.scene.input.KeyEvent event) {
        if (event.getCode() == KeyCode.TAB) {
            this.txtPaidAmount.requestFocus();
        }
    }

    /**
     * @param event Moves focus when tab clicked
     */
    private void moveFocusToDiscountOnTab(javafx.scene.input.KeyEvent event) {
        if (event.getCode() == KeyCode.TAB) {
            this.txtDiscount.requestFocus();
        }
    }

    /**
     * @param event Moves focus when tab clicked
     */
    private void moveFocusToDiscountPercentOnTab(javafx.scene.input.KeyEvent event) {
        if (event.getCode() == KeyCode.TAB) {
            this.txtDiscountInPercentage.requestFocus();
        }
    }

    /**
     * @param event Moves focus when tab clicked
     */
    private void moveFocusToChargesOnTab(javafx.scene.input.KeyEvent event) {
        if (event.getCode() == KeyCode.TAB) {
            this.txtCharges.requestFocus();
        }
    }

    /**
     * Removes the selected row and sums the remaining row totals back into the total and
     * after-charges fields.
     */
    private void removeSelectedItemAndRecalc(ReturnValue retVal, Formatter formatter,MouseEvent event) {
        // This expects a selected row. With no selection the index is -1 and nothing is done.
        int selRow = tblInvoice.getSelectionModel().getSelectedIndex();
        // A negative index means no row is selected, and the method returns before touching the
        // table or the totals.
        if (selRow < 0) {
            return;
        }
        // The row is removed before summing, so the loop below only sees the rows that remain.
        tblInvoice.getItems().remove(selRow);
        //region Calculate total
        double totalAmountForDelete = 0;
        int size = tblInvoice.getItems().size();
        // Row totals are read back from each row's label text, so they must already hold the row's
        // computed total.
        for (int i = 0; i < size; i++) {
            ItemWiseReturnModel model = tblInvoice.getItems().get(i);
            totalAmountForDelete += retVal.getValuDouble(model.getClmTotal().getText());
        }

        // After-charges gets the bare sum here, without charges, until the charges listener runs
        // again.
        this.txtTotalAmount.setText(formatter.getAmtVal(totalAmountForDelete).toPlainString());
        this.txtAfterCharges.setText(formatter.getAmtVal(totalAmountForDelete).toPlainString());
        //endregion
        if (tblInvoice.getItems().isEmpty()) {
            // With no rows left the fields are cleared rather than showing a zero amount, and
            // payable is cleared as well.
            this.txtTotalAmount.clear();
            this.txtAfterCharges.clear();
            this.txtPayable.clear();
        }
    }

    /**
     * Despite taking the selection model, this sums every row of the table, because
     * getTableView().getItems() returns all items, not only the selected ones.
     */
    private void recalcTotalOnSelectionChange(ReturnValue retVal, Formatter formatter,
                                              ObservableValue observableValue, String ov, String nv) {
        double totalAmount = 0;
        ObservableList<ItemWiseReturnModel> selectedItems = this.tblInvoice.getSelectionModel().getTableView().getItems();
        for (ItemWiseReturnModel model1 : selectedItems) {
            totalAmount += retVal.getValuDouble(model1.getClmTotal().getText());
            // The fields are written inside the loop, so the last pass leaves the full sum; with
            // an empty table the loop never runs and the fields keep their previous text.
            this.txtTotalAmount.setText(formatter.getAmtVal(totalAmount).toPlainString());
            this.txtAfterCharges.setText(formatter.getAmtVal(totalAmount).toPlainString());
        }
    }

    /**
     * After-charges is total plus charges, e.g. 200 plus 20 gives 220.
     */
    private void recalcAfterChargesOnChange(Formatter formatter,ReturnValue retVal,javafx.beans.value.ObservableValue observable, String oldValue, String newValue) {
        this.txtAfterCharges
                .setText(formatter.getAmtVal(retVal.getValuDouble(this.txtCharges) + retVal.getValuDouble(this.txtTotalAmount))
                        .toPlainString());
    }

    /**
     * Move to delete on Tab pressed
     *
     * @param btnDelete
     * @param event
     */
    private static void moveFocusToDeleteOnTab(MaterialDesignIconView btnDelete, javafx.scene.input.KeyEvent event) {
        // The delete control is passed in because it belongs to a row, not to this class's fields.
        if (event.getCode() == KeyCode.TAB) {
            btnDelete.requestFocus();
        }
    }

    private void recalcRowOnDiscountChange(ReturnValue retVal, TextField txtDiscount, TextField txtQuantity, TextField txtPrice, TextField txtTax,
                                           Label lblTotal, Formatter formatter,ObservableValue observableValue, String ov, String nv) {

        // A discount percent above 100 raises an error alert and clears the field; clearing
        // changes the text again, which can run this listener once more on the empty value.
        if (retVal.getValuDouble(txtDiscount) > 100) {

            this.alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("tax_not_graterthan_handred"));
            txtDiscount.clear();
        } else {

            // Tax is applied first and the discount is then taken off the after-tax amount.
            double totalPrice = retVal.getValuDouble(txtQuantity) * retVal.getValuDouble(txtPrice);
            double result = totalPrice * retVal.getValuDouble(txtTax) / 100;
            double afterTax = totalPrice + result;

            double afterDiscount = (afterTax * retVal.getValuDouble(txtDiscount) / 100);

            // Example: quantity 2 at price 50 is 100, a 10 percent tax makes 110, a 5 percent
            // discount takes off 5.5, so the label shows 104.5.
            lblTotal.setText(formatter.getAmtVal((afterTax - afterDiscount)).toPlainString());
        }
    }

    private void recalcRowOnTaxChange(ReturnValue retVal, TextField txtTax, TextField txtQuantity, TextField txtPrice, TextField txtDiscount,
                                      Label lblTotal, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {

        // Same limit as the discount: a tax above 100 percent is rejected with an alert and the
        // field is cleared instead of recomputing the row.
        if (retVal.getValuDouble(txtTax) > 100) {
            this.alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("tax_not_graterthan_handred"));
            txtTax.clear();
        } else {
            double totalPrice = retVal.getValuDouble(txtQuantity) * retVal.getValuDouble(txtPrice);
            double result = totalPrice * retVal.getValuDouble(txtTax) / 100;
            double afterTax = totalPrice + result;

            double afterDiscount = (afterTax * retVal.getValuDouble(txtDiscount) / 100);

            lblTotal.setText(formatter.getAmtVal((afterTax - afterDiscount)).toPlainString());
        }

    }

    private static void recalcRowTotal(ReturnValue retVal,TextField txtQuantity, TextField txtPrice, TextField txtTax, TextField txtDiscount, Label lblTotal, Formatter formatter,
                                       ObservableValue observable, String oldValue, String newValue) {
        // Same row formula as the tax and discount handlers but with no range check, e.g. quantity
        // 3 at price 10 with 0 tax and 0 discount gives 30.
        double totalPrice = retVal.getValuDouble(txtQuantity) * retVal.getValuDouble(txtPrice);
        double result = totalPrice * retVal.getValuDouble(txtTax) / 100;
        double afterTax = totalPrice + result;

        double afterDiscount = (afterTax * retVal.getValuDouble(txtDiscount) / 100);

        lblTotal.setText(formatter.getAmtVal((afterTax - afterDiscount)).toPlainString());
    }

    private void clearSelectionOnShiftEnter(KeyEvent event) {
        // Only Shift+Enter counts; it drops the row selection and returns focus to the barcode
        // field for the next scan.
        if (event.isShiftDown() && event.getCode() == KeyCode.ENTER) {
            this.tblInvoice.getSelectionModel().clearSelection();
            this.txtBarcode.requestFocus();
        }
    }

    //region Methods

    private static void recalcRowTotalOnQuantity(ReturnValue retVal, TextField txtQuantity, TextField txtPrice, TextField txtTax, TextField txtDiscount,
                                                 Label lblTotal, Formatter formatter,ObservableValue observable, String oldValue, String newValue) {

        // Same computation as recalcRowTotal, meant for changes to the quantity field.
        double totalPrice = retVal.getValuDouble(txtQuantity) * retVal.getValuDouble(txtPrice);
        double result = totalPrice * retVal.getValuDouble(txtTax) / 100;
        double afterTax = totalPrice + result;

        double afterDiscount = (afterTax * retVal.getValuDouble(txtDiscount) / 100);

        lblTotal.setText(formatter.getAmtVal((afterTax - afterDiscount)).toPlainString());
    }
    //endregion


    /**
     * @param event Moves focus when tab clicked
     */
    private void moveFocusToChargesOnTabInvoice(javafx.scene.input.KeyEvent event) {
        // Same behaviour as moveFocusToChargesOnTab.
        if (event.getCode() == KeyCode.TAB) {
            this.txtCharges.requestFocus();
        }
    }

    /**
     * This expects a selected row. With no selection the index is -1 and nothing is done.
     */
    private void removeSelectedItemAndRecalcInvoice(ReturnValue retVal, Formatter formatter,MouseEvent event) {
        int selRow = tblInvoice.getSelectionModel().getSelectedIndex();
        if (selRow < 0) {
            return;
        }
        // As in removeSelectedItemAndRecalc, the row is removed first so the sum below covers only
        // the remaining rows.
        tblInvoice.getItems().remove(selRow);
        //region Calculate total
        double totalAmountForDelete = 0;
        int size = tblInvoice.getItems().size();
        // Each remaining row's label text is parsed and added to the running total.
        for (int i = 0; i < size; i++) {
            ItemWiseReturnModel model = tblInvoice.getItems().get(i);
            totalAmountForDelete += retVal.getValuDouble(model.getClmTotal().getText());
        }

        this.txtTotalAmount.setText(formatter.getAmtVal(totalAmountForDelete).toPlainString());
        this.txtAfterCharges.setText(formatter.getAmtVal(totalAmountForDelete).toPlainString());
        //endregion
        if (tblInvoice.getItems().isEmpty()) {
            // An empty table clears total, after-charges and payable instead of writing zero.
            this.txtTotalAmount.clear();
            this.txtAfterCharges.clear();
            this.txtPayable.clear();
        }
    }


    /**
     * Same as recalcAfterChargesOnChange: charges plus total.
     */
    private void recalcAfterChargesOnChangeInvoice(Formatter formatter,ReturnValue retVal,javafx.beans.value.ObservableValue observable, String oldValue, String newValue) {
        this.txtAfterCharges
                .setText(formatter.getAmtVal(retVal.getValuDouble(this.txtCharges) + retVal.getValuDouble(this.txtTotalAmount))
                        .toPlainString());
    }
    /**
     * Move to delete on Tab pressed
     *
     * @param btnDelete
     * @param event
     */
    private static void moveFocusToDeleteOnTabInvoice(MaterialDesignIconView btnDelete, javafx.scene.input.KeyEvent event) {
        // Same as moveFocusToDeleteOnTab, moving focus to the given row delete control on Tab.
        if (event.getCode() == KeyCode.TAB) {
            btnDelete.requestFocus();
        }
    }

    private void recalcRowOnDiscountChangeInvoice(ReturnValue retVal,TextField txtDiscount, TextField txtQuantity, TextField txtPrice, TextField txtTax,
                                           Label lblTotal,Formatter formatter,ObservableValue observableValue, String ov, String nv) {

        // Values above 100 are rejected with the same alert and field clear as in
        // recalcRowOnDiscountChange; otherwise the row total is recomputed with tax first and
        // discount second.
        if (retVal.getValuDouble(txtDiscount) > 100) {

            this.alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("tax_not_graterthan_handred"));
            txtDiscount.clear();
        } else {

            double totalPrice = retVal.getValuDouble(txtQuantity) * retVal.getValuDouble(txtPrice);
            double result = totalPrice * retVal.getValuDouble(txtTax) / 100;
            double afterTax = totalPrice + result;

            double afterDiscount = (afterTax * retVal.getValuDouble(txtDiscount) / 100);

            lblTotal.setText(formatter.getAmtVal((afterTax - afterDiscount)).toPlainString());
        }
    }

    private void recalcRowOnTaxChangeInvoice(ReturnValue retVal,TextField txtTax, TextField txtQuantity, TextField txtPrice, TextField txtDiscount,
                                      Label lblTotal,Formatter formatter, ObservableValue observable, String oldValue, String newValue) {

        // Mirrors recalcRowOnTaxChange: a tax above 100 percent alerts and clears, anything else
        // recomputes the row label.
        if (retVal.getValuDouble(txtTax) > 100) {
            this.alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("tax_not_graterthan_handred"));
            txtTax.clear();
        } else {
            double totalPrice = retVal.getValuDouble(txtQuantity) * retVal.getValuDouble(txtPrice);
            double result = totalPrice * retVal.getValuDouble(txtTax) / 100;
            double afterTax = totalPrice + result;

            double afterDiscount = (afterTax * retVal.getValuDouble(txtDiscount) / 100);

            lblTotal.setText(formatter.getAmtVal((afterTax - afterDiscount)).toPlainString());
        }

    }

    private void clearSelectionOnShiftEnterInvoice(KeyEvent event) {
        if (event.isShiftDown() && event.getCode() == KeyCode.ENTER) {
            this.tblInvoice.getSelectionModel().clearSelection();
            this.txtBarcode.requestFocus();
        }
    }

    //region Methods

    private static void recalcRowTotalInvoice(ReturnValue retVal,TextField txtQuantity, TextField txtPrice, TextField txtTax, TextField txtDiscount,
                                       Label lblTotal, Formatter formatter,ObservableValue observable, String oldValue, String newValue) {
        // Same formula as recalcRowTotal, e.g. quantity 2 at price 50 with 10 percent tax and 5
        // percent discount gives 104.5.
        double totalPrice = retVal.getValuDouble(txtQuantity) * retVal.getValuDouble(txtPrice);
        double result = totalPrice * retVal.getValuDouble(txtTax) / 100;
        double afterTax = totalPrice + result;

        double afterDiscount = (afterTax * retVal.getValuDouble(txtDiscount) / 100);

        lblTotal.setText(formatter.getAmtVal((afterTax - afterDiscount)).toPlainString());
    }

    private static void recalcRowTotalOnQuantityInvoice(ReturnValue retVal,TextField txtQuantity, TextField txtPrice, TextField txtTax, TextField txtDiscount,
                                                 Label lblTotal, Formatter formatter,ObservableValue observable, String oldValue, String newValue) {

        // Identical to recalcRowTotalOnQuantity.
        double totalPrice = retVal.getValuDouble(txtQuantity) * retVal.getValuDouble(txtPrice);
        double result = totalPrice * retVal.getValuDouble(txtTax) / 100;
        double afterTax = totalPrice + result;

        double afterDiscount = (afterTax * retVal.getValuDouble(txtDiscount) / 100);

        lblTotal.setText(formatter.getAmtVal((afterTax - afterDiscount)).toPlainString());
    }
    //endregion


    private void recalcTotalOnSelectionChangeInvoice(ReturnValue retVal, Formatter formatter,
                                                     ObservableValue observableValue, String ov, String nv) {
        double totalAmount = 0;
        // As in recalcTotalOnSelectionChange, every table row is summed, not just the selected
        // ones.
        ObservableList<ItemWiseReturnModel> selectedItems = this.tblInvoice.getSelectionModel().getTableView().getItems();
        for (ItemWiseReturnModel model1 : selectedItems) {
            totalAmount += retVal.getValuDouble(model1.getClmTotal().getText());
            // Written on each pass, so an empty table leaves the previous text in place.
            this.txtTotalAmount.setText(formatter.getAmtVal(totalAmount).toPlainString());
            this.txtAfterCharges.setText(formatter.getAmtVal(totalAmount).toPlainString());
        }
    }

    /**
     * Table cell that shows a Delete button in each non-empty row and removes that row's item when
     * the button is pressed.
     */
    private class ButtonCell extends TableCell<ItemWiseReturnModel, Boolean> {
        /**
         * One button per cell instance, reused as the cell is recycled across rows.
         */
        final JFXButton cellButton = new JFXButton("Delete");
        ObservableList<ItemWiseReturnModel> removeSelectedRow =
                FXCollections.observableArrayList();
        ButtonCell() {
            cellButton.setOnAction(new EventHandler<ActionEvent>() {

                @Override
                public void handle(ActionEvent t) {
                    // The row is found by the cell's current index at click time, so it matches
                    // whichever item the recycled cell now shows.
                    ItemWiseReturnModel currentPerson =
                            (ItemWiseReturnModel) ButtonCell.this.getTableView().getItems().
                                    get(ButtonCell.this.getIndex());
                    // Removal is by object, from the table's own item list, so the table view
                    // drops the row directly; the form totals are not recomputed here.
                    ButtonCell.this.getTableView().getItems().remove(currentPerson);
                }
            });
        }

        //Display button if the row is not empty
        @Override
        protected void updateItem(Boolean t, boolean empty) {
            super.updateItem(t, empty);
            // Empty rows have their graphic removed, so a cell reused from a filled row shows no
            // button.
            if (!empty) {
                setGraphic(cellButton);
            } else {
                setGraphic(null);
            }
        }
    }

}
