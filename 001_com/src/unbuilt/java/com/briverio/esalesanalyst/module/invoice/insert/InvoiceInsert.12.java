/*
 * Checks invoice-row quantities against the stock summed from tbl_stock, recomputes each row's
 * taxed line total, and keeps the total, after-charges and payable fields in step with the rows
 * and the charges. Per-row handlers receive that row's fields, label, Formatter and ReturnValue as
 * parameters, while the table and the summary fields are shared instance state. The invoice total
 * is rebuilt from each row's clmTotal text, so line totals must be current before the sums are
 * taken. Stock alerts use English text when the model's language name is "English" and Urdu text
 * otherwise.
 */
package com.briverio.esalesanalyst.module.invoice.insert;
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
    private JFXTextField txtBarcode;
    private TableView<InvoiceModel> tblInvoice;
    private JFXTextField txtTotalAmount;
    private JFXTextField txtCharges;
    private JFXTextField txtAfterCharges;
    private JFXTextField txtPayable;
    
    /**
     * Only its language name is read here, and it picks between the English and the Urdu alert for
     * stock errors.
     */
    private Model model;
    private Trans hTrans;
    private Alerts alerts;
    /**
     * Supplies a JDBC connection for each stock check; try-with-resources closes the connection
     * after each query.
     */
    private Connection dbCon;

    private void onTableQuantityChanged(int productIdFinal, TextField txtBatchNo, ReturnValue retVal, TextField txtQuantity, Label lblAvailable, Formatter formatter, TextField txtPrice, TextField txtTax, Label lblTotal, ObservableValue observable, String oldValue, String newValue) {
        double quantityForProduct = 0.0;
        String query = "";
        // Sums every stock row for the product, so the result is the total quantity on hand across
        // all its entries.
        query = "SELECT SUM(quantity) as qty FROM tbl_stock as s where product_id = '" + productIdFinal + "' ";
        // The batch filter is added only while the batch field is enabled, and the parameter is
        // bound under the same test, so the placeholder count always matches.
        if (!txtBatchNo.isDisable()) {
            query = query + "AND batch_no != '' AND batch_no = ?";
        }
        try (java.sql.Connection con = dbCon.getConnection()) {
            PreparedStatement ps = con.prepareStatement(query);
            if (!txtBatchNo.isDisable()) {
                ps.setString(1, txtBatchNo.getText());
            }
            ResultSet rs = ps.executeQuery();
            // The aggregate yields one row; with no stock rows SUM is SQL NULL, which getDouble
            // reads as 0.0.
            while (rs.next()) {
                quantityForProduct += rs.getDouble("qty");
            }
        } catch (SQLException ex) {
            // On failure quantityForProduct stays 0.0, so any positive quantity then fails the
            // stock check below.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // Example: stock 8 and entered 10, so the alert shows and the field is reset to 8, the
        // most that can be sold.
        if (retVal.getValuDouble(txtQuantity) > quantityForProduct) {
            if ("English".equals(model.getLanguageName())) {
                alerts.showErrorAlert((hTrans.trans("a_title_error")), "Only " + retVal.getValuDouble(lblAvailable.getText()) + " quantity available");
                txtQuantity.setText(formatter.getQtyVal(quantityForProduct).toPlainString());
            } else {
                alerts.showErrorAlertUrdu("", "صرف " + retVal.getValuDouble(lblAvailable.getText()) + " مقدار موجود ہے");
                txtQuantity.setText(formatter.getQtyVal(quantityForProduct).toPlainString());
            }
        } else {
            // Line total is quantity times price plus tax as a percentage, e.g. 4 × 25 = 100, tax
            // 10 gives 10, label shows 110.
            double totalPrice = retVal.getValuDouble(txtQuantity) * retVal.getValuDouble(txtPrice);
            double tax = retVal.getValuDouble(txtTax);
            double result = (totalPrice * tax) / 100;
            lblTotal.setText(formatter.getAmtVal((totalPrice + result)).toPlainString());
        }
    }

    private void onTabToCharges(KeyEvent event) {
        if (event.getCode() == KeyCode.TAB) {
            txtCharges.requestFocus();
        }
    }

    /**
     * Removes the selected row, then re-adds every remaining row total. After charges is set to
     * that total plus the entered charges.
     */
    private void onDeleteRowClicked(ReturnValue retVal, Formatter formatter, MouseEvent event) {
        // A row must be selected: with no selection the index is -1 and remove throws.
        int selRow = tblInvoice.getSelectionModel().getSelectedIndex();
        tblInvoice.getItems().remove(selRow);
        double totalAmountForDelete = 0.0;
        int count = tblInvoice.getItems().size();
        // Example: remaining row totals 110 and 40 give 150; with charges 20 the after-charges
        // field shows 170.
        for (int i = 0; i < count; i++) {
            InvoiceModel row = tblInvoice.getItems().get(i);
            totalAmountForDelete += retVal.getValuDouble(row.getClmTotal().getText());
        }
        txtTotalAmount.setText(formatter.getAmtVal(totalAmountForDelete).toPlainString());
        txtAfterCharges.setText(formatter.getAmtVal(totalAmountForDelete + retVal.getValuDouble(txtCharges)).toPlainString());
        // An empty table clears the summary fields rather than leaving them at zero, and also
        // clears payable.
        if (tblInvoice.getItems().isEmpty()) {
            txtTotalAmount.clear();
            txtAfterCharges.clear();
            txtPayable.clear();
        }
    }

    private void onChargesChanged(Formatter formatter, ReturnValue retVal, ObservableValue observable, String oldValue, String newValue) {
        // Recomputed on every charges edit from the current total, e.g. total 150 plus charges 20
        // shows 170.
        txtAfterCharges.setText(formatter.getAmtVal(retVal.getValuDouble(txtCharges) + retVal.getValuDouble(txtTotalAmount)).toPlainString());
    }

    private static void onDeleteButtonTab(MaterialDesignIconView btnDelete, KeyEvent event) {
        if(event.getCode() == KeyCode.TAB){
            btnDelete.requestFocus();
        }
    }

    private void onTableTaxChanged(ReturnValue retVal, TextField txtTax, TextField txtQuantity, TextField txtPrice, Label lblTotal, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {
        // Tax above 100 is rejected and cleared; exactly 100 is allowed and doubles the line
        // total.
        if(retVal.getValuDouble(txtTax) > 100){
            alerts.showErrorAlert(hTrans.trans("a_title_error"),hTrans.trans("tax_not_graterthan_handred"));
            txtTax.clear();
        }  else {
            double totalPrice = retVal.getValuDouble(txtQuantity) * retVal.getValuDouble(txtPrice);
            double tax = retVal.getValuDouble(txtTax);
            double result = (totalPrice * tax) / 100;
            lblTotal.setText(formatter.getAmtVal((totalPrice + result)).toPlainString());  
        }

    }

    private void onShiftEnterPressed(KeyEvent event) {
        if(event.isShiftDown() && event.getCode() == KeyCode.ENTER ){
            tblInvoice.getSelectionModel().clearSelection();
            txtBarcode.requestFocus();
        }
    }

    /**
     * Same line-total formula as the checked handlers, with no stock lookup, for fields that
     * cannot exceed stock.
     */
    private static void recalculateLineTotal(ReturnValue retVal, TextField txtQuantity, TextField txtPrice, TextField txtTax, Label lblTotal, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {
        double totalPrice = retVal.getValuDouble(txtQuantity) * retVal.getValuDouble(txtPrice);
        double tax = retVal.getValuDouble(txtTax);
        double result = (totalPrice * tax) / 100;
        lblTotal.setText(formatter.getAmtVal((totalPrice + result)).toPlainString());
    }

    private void onTableQuantityEdited(ReturnValue retVal, Label lblAvailable, TextField txtQuantity, AtomicReference quantity, Formatter formatter, TextField txtPrice, TextField txtTax, Label lblTotal, int productId, TextField txtBatchNo, ObservableValue observable, String oldValue, String newValue) {
        try {
            // When the label shows zero available, only the increase over the row's original
            // quantity, held in quantity, is tested.
            if (retVal.getValuDouble(lblAvailable.getText()) == 0.0) {
                // Example: original 5, new 7, available 0 gives an increase of 2, so the field is
                // reset to 5; lowering to 3 gives -2 and is accepted.
                if (retVal.getValuDouble(txtQuantity) - (Double) quantity.get() > retVal.getValuDouble(lblAvailable.getText())) {
                    if ("English".equals(model.getLanguageName())) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + formatter.getQtyVal(retVal.getValuDouble(lblAvailable.getText())).toPlainString() + " quantity available");
                        txtQuantity.setText((formatter.getQtyVal((Double) quantity.get())).toPlainString());
                    } else {
                        alerts.showErrorAlertUrdu("", "صرف " + formatter.getQtyVal(retVal.getValuDouble(lblAvailable.getText())).toPlainString() + " مقدار موجود ہے");
                        txtQuantity.setText(formatter.getQtyVal((Double) quantity.get())
                                .toPlainString());
                    }
                } else {
                    double totalPrice = retVal.getValuDouble(txtQuantity) * retVal.getValuDouble(txtPrice);
                    double tax = retVal.getValuDouble(txtTax);
                    double result = (totalPrice * tax) / 100;
                    lblTotal.setText(formatter.getAmtVal((totalPrice + result)).toPlainString());
                }
            } else {
                // With stock shown as available, a fresh sum is read from the database instead of
                // trusting the label.
                double quantityForProduct = 0.0;
                String query = "";
                query = "SELECT SUM(quantity) as qty  FROM tbl_stock as s where product_id = '" + productId + "'";
                if (!txtBatchNo.isDisable()) {
                    query = query + "AND batch_no != '' AND batch_no = ?";
                }
                try (java.sql.Connection connection = dbCon.getConnection()) {
                    PreparedStatement statement = connection.prepareStatement(query);
                    if (!txtBatchNo.isDisable()) {
                        statement.setString(1, txtBatchNo.getText());
                    }
                    ResultSet resultSet = statement.executeQuery();
                    while (resultSet.next()) {

                        quantityForProduct += resultSet.getDouble("qty");
                    }
                }
                // Example: original 5, stock 3, new 10 gives an increase of 5 > 3, so the alert
                // shows and the quantity is cleared rather than reset.
                if (retVal.getValuDouble(txtQuantity) - (Double) quantity.get() > quantityForProduct) {
                    if ("English".equals(model.getLanguageName())) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + formatter.getQtyVal(retVal.getValuDouble(lblAvailable.getText())).toPlainString() + " quantity available");
                        txtQuantity.clear();
                    } else {
                        alerts.showErrorAlertUrdu("", "صرف " + formatter.getQtyVal(retVal.getValuDouble(lblAvailable.getText())).toPlainString() + " مقدار موجود ہے");
                        txtQuantity.clear();
                    }
                } else {
                    double totalPrice = retVal.getValuDouble(txtQuantity) * retVal.getValuDouble(txtPrice);
                    double tax = retVal.getValuDouble(txtTax);
                    double result = (totalPrice * tax) / 100;
                    lblTotal.setText(formatter.getAmtVal((totalPrice + result)).toPlainString());
                }
            }
        } catch (SQLException ex) {
            // On a database failure the line total is left as it was.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void onSelectionTotalsChanged(ReturnValue retVal, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {
        double totalAmount = 0.0;
        // This is the table's full item list, not only the selected row, so every line counts
        // toward the total.
        ObservableList<InvoiceModel> items = tblInvoice.getSelectionModel().getTableView().getItems();
        for (InvoiceModel item : items) {
            totalAmount += retVal.getValuDouble(item.getClmTotal().getText());
            // Both fields are written on each pass, so after the last item they hold the full sum;
            // an empty table leaves them unchanged.
            txtTotalAmount.setText(formatter.getAmtVal(totalAmount).toPlainString());
            txtAfterCharges.setText(formatter.getAmtVal(totalAmount + retVal.getValuDouble(txtCharges)).toPlainString());
        }
    }

    /**
     * Table cell that shows a Delete button for its row and removes that row's item when pressed.
     */
    private class ButtonCell extends TableCell<InvoiceModel, Boolean> {

        final JFXButton cellButton = new JFXButton("Delete");
        ObservableList<InvoiceModel> removeSelectedRow = FXCollections.observableArrayList();

        ButtonCell() {

            //Action when the button is pressed
            cellButton.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent t) {
                    // get this row's item
                    InvoiceModel currentPerson = (InvoiceModel) ButtonCell.this.getTableView().getItems().get(ButtonCell.this.getIndex());
                    //remove the item from the table
                    ButtonCell.this.getTableView().getItems().remove(currentPerson);

                }
            });

        }

        //Display button if the row is not empty
        @Override
        protected void updateItem(Boolean t, boolean empty) {
            super.updateItem(t, empty);
            // The button is shown only for cells that hold a row.
            if (!empty) {
                setGraphic(cellButton);
            }
        }
    }
}
