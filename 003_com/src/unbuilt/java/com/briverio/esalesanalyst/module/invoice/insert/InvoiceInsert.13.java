/*
 * Event handlers for an invoice-entry screen. Listener-shaped methods, which take observable,
 * oldValue and newValue, recompute a row total from quantity, price, tax percent and discount
 * percent, and check a requested quantity against stock summed from tbl_stock. Row totals are kept
 * only as label text in each InvoiceModel's clmTotal, so the summing methods parse those labels
 * again through ReturnValue instead of keeping a running sum. The fields model, dbCon, hTrans,
 * alerts, tblInvoice and the text fields are shared and must be set before the instance handlers
 * run. Key handlers move focus between the barcode field, the table, the charges field and a
 * delete icon.
 */
package com.briverio.esalesanalyst.module.invoice.insert;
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
import java.util.concurrent.atomic.AtomicReference;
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

public class InvoiceInsert {

    /**
     * Supplies the UI language name: exactly "English" selects the English alerts, and any other
     * value selects the Urdu alert variant.
     */
    private Model model;
    private Connection dbCon;

    /**
     * Translates message keys into the alert titles and texts.
     */
    private Trans hTrans;
    private Alerts alerts;

    /**
     * Invoice rows; each row's total is read back from the text of its clmTotal label.
     */
    private TableView<InvoiceModel> tblInvoice;

    private JFXTextField txtCharges, txtTotalAmount, txtAfterCharges, txtPayable, txtBarcode;

    /**
     * Caps a row's quantity at the stock summed for the product, and for the batch while the batch
     * field is enabled; within stock it recomputes the row total. The observable, oldValue and
     * newValue parameters only match a change-listener signature and are not read.
     */
    private void quantityChangedInTable(int product_id, TextField txtBatchno, SQL sql, ReturnValue retVal, TextField txtQuantity, Label lblAvailable, Formatter formatter, TextField txtPrice, TextField txtTax, TextField txtDiscount, Label lblTotal, ObservableValue observable, String oldValue, String newValue) {
        double quantity_For_product = 0.0;
        String query = "";

        // SUM yields a single row, so the loop adds at most one value, and getDouble reads a NULL
        // sum as 0.
        query = "SELECT SUM(quantity) as qty FROM tbl_stock as s where product_id = '" + product_id + "' ";
        if (txtBatchno.isDisable() == false) {
            // The batch filter is added only while the batch field is enabled, and the batch text
            // passes through sql.getPString before it is appended.
            query += "AND batch_no != '' AND batch_no = " + sql.getPString(txtBatchno.getText()) + "";
        }

        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {
                quantity_For_product += rs.getDouble("qty");
            }
        } catch (SQLException ex) {
            // On a query failure the sum stays 0, so any positive quantity then counts as
            // exceeding stock and is reset.
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }

        // The message quotes lblAvailable, but the field is reset to the queried sum; for example,
        // quantity 12 with 10 in stock becomes 10.
        if (retVal.getValuDouble(txtQuantity) > quantity_For_product) {
            if ("English".equals(model.getLanguageName())) {
                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + retVal.getValuDouble(lblAvailable.getText()) + " quantity available");
                txtQuantity.setText(formatter.getQtyVal(quantity_For_product).toPlainString());
            } else {
                alerts.showErrorAlertUrdu("", "صرف " + retVal.getValuDouble(lblAvailable.getText()) + " مقدار موجود ہے");
                txtQuantity.setText(formatter.getQtyVal(quantity_For_product).toPlainString());
            }
        } else {
            // Discount applies to the taxed amount. Example: qty 2 at price 50 gives 100, 10% tax
            // makes it 110, a 5% discount removes 5.5, and the total is 104.5.
            double totalPrice = retVal.getValuDouble(txtQuantity) * retVal.getValuDouble(txtPrice);
            double result = (totalPrice * retVal.getValuDouble(txtTax)) / 100;
            double afterTax = totalPrice + result;
            double afterDiscount = (afterTax * retVal.getValuDouble(txtDiscount)) / 100;

            lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());

        }

    }

    // moves focus to Charges on tab
    private void onChargesFieldTab(KeyEvent event) {

        if (event.getCode() == KeyCode.TAB) {
            txtCharges.requestFocus();
        }

    }

    /**
     * Removes the selected row, then sums the total label of every remaining row into the total
     * field and adds charges for the after-charges field. A row must be selected first; the event
     * is not read.
     */
    private void deleteSelectedInvoiceRow(ReturnValue retVal, Formatter formatter, MouseEvent event) {
        int selRow = tblInvoice.getSelectionModel().getSelectedIndex();
        tblInvoice.getItems().remove(selRow);

        double TotalAmountForDelete = 0.0;
        int as = tblInvoice.getItems().size();
        for (int i = 0; i < as; i++) {
            InvoiceModel model = tblInvoice.getItems().get(i);
            TotalAmountForDelete += retVal.getValuDouble(model.getClmTotal().getText());
        }
        txtTotalAmount.setText(formatter.getAmtVal(TotalAmountForDelete).toPlainString());
        // Charges are added here, so after a delete the after-charges field stays charges plus the
        // remaining total.
        txtAfterCharges.setText(formatter.getAmtVal(TotalAmountForDelete + retVal.getValuDouble(txtCharges)).toPlainString());

        // With no rows left, the three amount fields are blanked instead of showing zero.
        if (tblInvoice.getItems().isEmpty()) {
            txtTotalAmount.clear();
            txtAfterCharges.clear();
            txtPayable.clear();
        }
    }

    // recalculate the total amount after charges value 
    private void recalcAfterCharges(Formatter formatter, ReturnValue retVal, ObservableValue observable, String oldValue, String newValue) {
        txtAfterCharges.setText(formatter.getAmtVal(retVal.getValuDouble(txtCharges) + retVal.getValuDouble(txtTotalAmount)).toPlainString());
    }

    /**
     * Static because it only touches its arguments; TAB moves focus to the delete icon.
     */
    private static void onDeleteButtonKey(MaterialDesignIconView btnDelete, KeyEvent event) {
        if (event.getCode() == KeyCode.TAB) {
            btnDelete.requestFocus();
        }

    }

    // validates the discount and recalculates the row total
    private void discountChangedInTable(ReturnValue retVal, TextField txtDiscount, TextField txtQuantity, TextField txtPrice, TextField txtTax, Label lblTotal, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {
        // Above 100 percent the field is cleared and the row total is left as it was; exactly 100
        // is accepted and yields a total of 0.
        if (retVal.getValuDouble(txtDiscount) > 100) {
            alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("tax_not_graterthan_handred"));
            txtDiscount.clear();

        } else {
            double totalPrice = retVal.getValuDouble(txtQuantity) * retVal.getValuDouble(txtPrice);
            double result = (totalPrice * retVal.getValuDouble(txtTax)) / 100;
            double afterTax = totalPrice + result;
            double afterDiscount = (afterTax * retVal.getValuDouble(txtDiscount)) / 100;

            lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
        }

    }

    // validates the tax and recalculates the row total
    private void taxChangedInTable(ReturnValue retVal, TextField txtTax, TextField txtQuantity, TextField txtPrice, TextField txtDiscount, Label lblTotal, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {
        // Tax of exactly 100 is accepted and doubles the amount before discount; for example, 100
        // becomes 200.
        if (retVal.getValuDouble(txtTax) > 100) {
            alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("tax_not_graterthan_handred"));
            txtTax.clear();

        } else {
            double totalPrice = retVal.getValuDouble(txtQuantity) * retVal.getValuDouble(txtPrice);
            double result = (totalPrice * retVal.getValuDouble(txtTax)) / 100;
            double afterTax = totalPrice + result;
            double afterDiscount = (afterTax * retVal.getValuDouble(txtDiscount)) / 100;

            lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
        }

    }

    /**
     * Shift+Enter leaves the table: clearing the selection means no row stays targeted, and focus
     * returns to the barcode field for the next entry.
     */
    private void onBarcodeShiftEnter(KeyEvent event) {
        if (event.isShiftDown() && event.getCode() == KeyCode.ENTER) {
            tblInvoice.getSelectionModel().clearSelection();
            txtBarcode.requestFocus();
        }
    }

    // recalculates the row total
    private static void recalcRowTotal(ReturnValue retVal, TextField txtQuantity, TextField txtPrice, TextField txtTax, TextField txtDiscount, Label lblTotal, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {
        // Uses the same formula as the validating handlers but checks nothing, so any values,
        // including percentages over 100, go straight into the total.
        double totalPrice = retVal.getValuDouble(txtQuantity) * retVal.getValuDouble(txtPrice);
        double result = (totalPrice * retVal.getValuDouble(txtTax)) / 100;
        double afterTax = totalPrice + result;
        double afterDiscount = (afterTax * retVal.getValuDouble(txtDiscount)) / 100;

        lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
    }

    // Calculate the total row of table on quantity changed 
    private void quantityChangedInTableInvoice(ReturnValue retVal, Label lblAvailable, TextField txtQuantity, AtomicReference quantity, Formatter formatter, TextField txtPrice, TextField txtTax, TextField txtDiscount, Label lblTotal, int product_id, TextField txtBatchno, SQL sql, ObservableValue observable, String oldValue, String newValue) {

        // Limits apply to the increase over the row's previous quantity held in quantity, not to
        // the full quantity.
        try {

            // When the available label reads 0, the label itself is the limit and any increase is
            // undone. For example, a previous 3 and a new 5 give an increase of 2, which is over
            // 0, so the field goes back to 3.
            if (retVal.getValuDouble(lblAvailable.getText()) == 0) {
                // quantity must hold a Double, or this cast throws.
                if ((retVal.getValuDouble(txtQuantity) - (Double) quantity.get()) > retVal.getValuDouble(lblAvailable.getText())) {

                    if ("English".equals(model.getLanguageName())) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + formatter.getQtyVal(retVal.getValuDouble(lblAvailable.getText())).toPlainString() + " quantity available");
                        txtQuantity.setText(formatter.getQtyVal((Double) quantity.get()).toPlainString());
                    } else {
                        alerts.showErrorAlertUrdu("", "صرف " + formatter.getQtyVal(retVal.getValuDouble(lblAvailable.getText())).toPlainString() + " مقدار موجود ہے");
                        txtQuantity.setText(formatter.getQtyVal((Double) quantity.get()).toPlainString());
                    }
                } else {
                    double totalPrice = retVal.getValuDouble(txtQuantity) * retVal.getValuDouble(txtPrice);
                    double result = (totalPrice * retVal.getValuDouble(txtTax)) / 100;
                    double afterTax = totalPrice + result;
                    double afterDiscount = (afterTax * retVal.getValuDouble(txtDiscount)) / 100;

                    lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
                }
            } else {
                // Otherwise stock is summed again from tbl_stock and compared with the increase;
                // when the increase is too large, the field is cleared rather than restored.
                double quantity_For_product = 0.0;
                String query = "SELECT SUM(quantity) as qty  FROM tbl_stock as s where product_id = '" + product_id + "'";
                if (txtBatchno.isDisable() == false) {
                    query += "AND batch_no != '' AND batch_no = " + sql.getPString(txtBatchno.getText()) + "";
                }
                try (java.sql.Connection con1 = dbCon.getConnection()) {
                    ResultSet rs3 = dbCon.csExecuteQuery(con1, query);

                    while (rs3.next()) {
                        quantity_For_product += rs3.getDouble("qty");
                    }
                }
                // Example: previous 4, new 9 and stock 3 give an increase of 5, which is over 3,
                // so the quantity field is cleared.
                if ((retVal.getValuDouble(txtQuantity) - (Double) quantity.get()) > quantity_For_product) {
                    if ("English".equals(model.getLanguageName())) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + formatter.getQtyVal(retVal.getValuDouble(lblAvailable.getText())).toPlainString() + " quantity available");
                        txtQuantity.clear();
                    } else {
                        alerts.showErrorAlertUrdu("", "صرف " + formatter.getQtyVal(retVal.getValuDouble(lblAvailable.getText())).toPlainString() + " مقدار موجود ہے");
                        txtQuantity.clear();
                    }
                } else {
                    double totalPrice = retVal.getValuDouble(txtQuantity) * retVal.getValuDouble(txtPrice);
                    double result = (totalPrice * retVal.getValuDouble(txtTax)) / 100;
                    double afterTax = totalPrice + result;
                    double afterDiscount = (afterTax * retVal.getValuDouble(txtDiscount)) / 100;

                    lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
                }
            }

        } catch (SQLException ex) {
            // Failures of the stock query are only logged, which leaves the row total unchanged.
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);

        }

    }

    /**
     * Sums the total label of every row. Both fields are written inside the loop, so an empty
     * table leaves their previous text, and after-charges receives the bare sum without charges.
     */
    private void recalcTotalFromTable(ReturnValue retVal, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {

        double TotalAmount1 = 0.0;
        ObservableList<InvoiceModel> sel2;
        // getSelectionModel().getTableView() returns tblInvoice itself, so this is the full item
        // list, not only the selected rows.
        sel2 = tblInvoice.getSelectionModel().getTableView().getItems();
        for (InvoiceModel model1 : sel2) {
            TotalAmount1 += retVal.getValuDouble(model1.getClmTotal().getText());
            txtTotalAmount.setText(formatter.getAmtVal(TotalAmount1).toPlainString());
            txtAfterCharges.setText(formatter.getAmtVal(TotalAmount1).toPlainString());
        }
    }

    /**
     * Table cell that shows a Delete button removing its own row from the table items; totals are
     * not recomputed here.
     */
    private class ButtonCell extends TableCell<InvoiceModel, Boolean> {

        final JFXButton cellButton = new JFXButton("Delete");
        ObservableList<InvoiceModel> removeSelectedRow = FXCollections.observableArrayList();

        ButtonCell() {
            // getIndex() is read when the button is clicked, so the removed row is whichever one
            // this reused cell shows at that moment.
            cellButton.setOnAction(new EventHandler<ActionEvent>() {

                @Override
                public void handle(ActionEvent t) {

                    // get the item of this cell's row
                    InvoiceModel CurrentPerson = (InvoiceModel) getTableView().getItems().get(getIndex());
                    // Removes the row from the table items.
                    getTableView().getItems().remove(CurrentPerson);
                }

            });
        }

        // Display button if the row is not empty
        @Override
        protected void updateItem(Boolean t, boolean empty) {
            // The super call must come first so the cell's item and empty state are current before
            // the graphic is set.
            super.updateItem(t, empty);
            if (!empty) {
                setGraphic(cellButton);
            }
        }
    }

}
