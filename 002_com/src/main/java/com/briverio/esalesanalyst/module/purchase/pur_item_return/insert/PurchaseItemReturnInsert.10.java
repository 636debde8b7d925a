package com.briverio.esalesanalyst.module.purchase.pur_item_return.insert;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXTextField;
import com.briverio.esalesanalyst.custom.controls.DatePicker;
import com.briverio.esalesanalyst.custom.controls.TextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.product.detail.insert.ProductInsert;
import com.briverio.esalesanalyst.module.supplier.detail.insert.SupplierInsert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

public class PurchaseItemReturnInsert {

    //JFX Controls
    private final StackPane view;
    private JFXComboBox<Integer> cboOrderNo;
    private JFXTextField txtSupplier;
    private JFXTextField txtSupplierCurrentBal;

    private JFXTextField txtBarcode;

    private TableView<PurchaseItemReturnInsertModel> tblPurchase;

    private JFXButton btnSave;

    private JFXButton btnDiscard;

    private JFXTextField txtAdvancePaid;
    private JFXTextField txtDiscountInAmount;
    private JFXTextField txtDiscountInPercentage;
    private JFXTextField txtTax;
    private JFXTextField txtPayableAmount;
    private JFXTextField txtPaidAmount;
    private JFXTextField txtRemainingAmount;

    private TextField txtTotalAmount;

    //Controls/object cleared on form closing
    public StackPane root;
    public Pane pane;
    public Pane paneForSupplier;

    //Variables
    public int editPurchaseId;
    public boolean isEdit;
    public int orderNo;

    private JFXAutoCompletePopup<String> productAutoList;
    private JFXAutoCompletePopup<AnchorPane> supplierAutoList;
    private JFXAutoCompletePopup<AnchorPane> bankAutoList;

    private final Model model;
    private final View hView;
    private final DbConnection dbCon;

    /**
     * Recomputes the batch's prices and booked quantity for the entered pack size. Prices are
     * multiplied by the size and stock quantity is divided by it, so a size of 12 with a stored
     * sales price of 5.00 shows 60.00 and 24 units in stock shows 2. A size below one is reset to
     * "1" before any lookup, which also keeps the division away from zero.
     */
    private void fillBatchDetails(ReturnValue rv, TextField txtSize, int productId, SQL sql, TextField txtBatch, TextField txtRetail, Formatter formatter, TextField txtWholeSale, TextField txtComment, TextField txtPurPrice, Label lblBkdQty, AtomicReference quantity, ObservableValue observable, String oldValue, String newValue) {
        if (rv.getValueDouble(txtSize) >= 1) {
            try (Connection con1 = dbCon.getConnection()) {
                PreparedStatement ps4 = con1.prepareStatement("SELECT purchase_price, comment, whole_sale_price, sales_price FROM tbl_price_list WHERE p_id = '" + productId + "' and batch_no = ?");
                ps4.setString(1, txtBatch.getText());
                ResultSet rs4 = ps4.executeQuery();

                // A price list row for this product and batch takes precedence. Without one, only
                // the purchase price is filled, and the retail, wholesale and comment fields keep
                // their earlier text.
                if (rs4.next()) {
                    txtRetail.setText(formatter.getAmtVal(rs4.getDouble("sales_price") * rv.getValueDouble(txtSize.getText())).toPlainString());
                    txtWholeSale.setText(formatter.getAmtVal(rs4.getDouble("whole_sale_price") * rv.getValueDouble(txtSize.getText())).toPlainString());
                    // The comment column is read as a number and scaled by the size like the
                    // prices, so the comment field ends up holding a formatted amount.
                    txtComment.setText(formatter.getAmtVal(rs4.getDouble("comment") * rv.getValueDouble(txtSize.getText())).toPlainString());
                    txtPurPrice.setText(formatter.getPurPriceVal(rs4.getDouble("purchase_price") * rv.getValueDouble(txtSize.getText())).toPlainString());
                } else {
                    // This fallback takes the purchase price from the newest incoming stock row
                    // for the product, ordered by date and then id, whatever its batch. Rows with
                    // no purchase price are skipped.
                    ResultSet rs2 = dbCon.csExecuteQuery(con1, "SELECT pur_price FROM tbl_stock AS s WHERE product_id = '" + productId + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') AND pur_price IS NOT Null ORDER BY Date DESC, ID DESC LIMIT 1");
                    if (rs2.next()) {
                        txtPurPrice.setText(formatter.getPurPriceVal(rs2.getDouble("pur_price") * rv.getValueDouble(txtSize.getText())).toPlainString());
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // The booked quantity is read on a second connection after the first has closed, so a
            // failure in the price lookup above still lets the quantity refresh.
            try (Connection con2 = dbCon.getConnection()) {
                PreparedStatement ps6 = con2.prepareStatement("SELECT SUM(quantity) as qty FROM tbl_stock WHERE product_id = '" + productId + "' and batch_no = ?");
                ps6.setString(1, txtBatch.getText());
                ResultSet rs6 = ps6.executeQuery();

                // SUM always returns one row, so the else branch is not reached when the batch has
                // no stock rows. In that case getDouble reads the NULL sum as 0.0, and the label
                // and quantity become 0 anyway.
                if (rs6.next()) {
                    lblBkdQty.setText(formatter.getQtyVal(rs6.getDouble("qty") / rv.getValueDouble(txtSize.getText())).toPlainString());
                    quantity.set(rs6.getDouble("qty") / rv.getValueDouble(txtSize.getText()));
                } else {
                    lblBkdQty.setText("0");
                    quantity.set(0.0);
                }
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            txtSize.setText("1");//Reset a size below one back to one
        }
    }

    /**
     * Drops the selected row and recomputes the total from the rows that remain. The total is
     * shown without decimals, so rows of 10.40 and 5.30 give 16.
     */
    private void removeSelectedItemFromProduct(ReturnValue rv, Formatter formatter, MouseEvent event) {
        int selRow = tblPurchase.getSelectionModel().getSelectedIndex();
        tblPurchase.getItems().remove(selRow);
        double totalAmount1 = 0;
        // This list is the table's own item list, so the sum only covers rows left after the
        // removal above.
        ObservableList<PurchaseItemReturnInsertModel> sel11 = tblPurchase.getSelectionModel().getTableView().getItems();
        for (PurchaseItemReturnInsertModel model1 : sel11) {
            totalAmount1 = totalAmount1 + rv.getValueDouble(model1.getAmount().getText());
        }
        txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmount1).toPlainString());
    }

    /**
     * Each of the amount and tax listeners recalculates the row total from all three fields. It
     * ignores which field changed and what the old and new values were.
     */
    private void onProductAmountChanged(TextField txtAmount, TextField txtSalesTax, TextField txtWithholdingTax, Label lblTotal, ObservableValue observable, String oldValue, String newValue) {
        calcTotal(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal);
    }

    private void onProductSalesTaxChanged(TextField txtAmount, TextField txtSalesTax, TextField txtWithholdingTax, Label lblTotal, ObservableValue observable, String oldValue, String newValue) {
        calcTotal(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal);
    }

    private void onProductWithholdingTaxChanged(TextField txtAmount, TextField txtSalesTax, TextField txtWithholdingTax, Label lblTotal, ObservableValue observable, String oldValue, String newValue) {
        calcTotal(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal);
    }

    /**
     * Whatever table it is given, the result is false.
     */
    private static Boolean alwaysFalse(TableView table) {
        return false;
    }

    /**
     * The batch popup is built once per showing. It is made when the list first shows and dropped
     * when it hides, so the next showing starts with a fresh popup over the current list. The Ref
     * holder lets the popup outlive a single call.
     */
    private void showBatchNoAutoList(Ref ref, SQL sql, TextField txtBatch, ArrayList list, int productId, TextField txtRetail, Formatter formatter, TextField txtWholeSale, TextField txtComment, DatePicker dpkExpiryDate, ObservableValue observable, Boolean oldValue, Boolean showing) {
        if (showing && ref.batchNoAutoList == null) {
            ref.batchNoAutoList = new JFXAutoCompletePopup<>();
            // Choosing a batch clears the table selection and returns focus to the barcode field
            // before loading that batch's latest prices, comment and expiry date.
            sql.setAutoList(txtBatch, list, ref.batchNoAutoList, null, () -> {
                tblPurchase.getSelectionModel().clearSelection();
                txtBarcode.requestFocus();
                try (Connection con1 = dbCon.getConnection()) {
                    PreparedStatement ps7 = con1.prepareStatement("SELECT pl.sales_price, pl.whole_sale_price, comment, expiry_date FROM tbl_stock as s LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id AND s.batch_no = pl.batch_no AND s.batch_no = pl.batch_no WHERE product_id = '" + productId + "' and batch_no = ? AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                    ps7.setString(1, txtBatch.getText());
                    ResultSet rs7 = ps7.executeQuery();

                    // When nothing is found, the prices and comment are cleared. The expiry date
                    // is left at whatever it held before.
                    if (rs7.next()) {
                        txtRetail.setText(formatter.getAmtVal(rs7.getDouble("sales_price")).toPlainString());
                        txtWholeSale.setText(formatter.getAmtVal(rs7.getDouble("whole_sale_price")).toPlainString());
                        txtComment.setText(rs7.getString("comment"));
                        // A missing expiry date sets the picker to null. Otherwise the stored text
                        // is parsed as an ISO date.
                        dpkExpiryDate.setValue(rs7.getDate("expiry_date") == null ? null : LocalDate.parse(rs7.getString("expiry_date")));
                    } else {
                        txtRetail.clear();
                        txtWholeSale.clear();
                        txtComment.clear();
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }
            });
        } else {
            ref.batchNoAutoList = null;
        }
    }

    /**
     * This does the same as the product variant. It removes the selected row and resums the
     * remaining row amounts into a whole-number total.
     */
    private void removeSelectedItemFromOrder(ReturnValue rv, Formatter formatter, MouseEvent event) {
        int selRow = tblPurchase.getSelectionModel().getSelectedIndex();
        tblPurchase.getItems().remove(selRow);
        double totalAmount1 = 0;
        ObservableList<PurchaseItemReturnInsertModel> sel11 = tblPurchase.getSelectionModel().getTableView().getItems();
        for (PurchaseItemReturnInsertModel model1 : sel11) {
            totalAmount1 = totalAmount1 + rv.getValueDouble(model1.getAmount().getText());
        }
        txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmount1).toPlainString());
    }

    private void onOrderAmountChanged(TextField txtAmount, TextField txtSalesTax, TextField txtWithholdingTax, Label lblTotal, ObservableValue observable, String oldValue, String newValue) {
        calcTotal(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal);
    }

    private void onOrderSalesTaxChanged(TextField txtAmount, TextField txtSalesTax, TextField txtWithholdingTax, Label lblTotal, ObservableValue observable, String oldValue, String newValue) {
        calcTotal(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal);
    }

    private void onOrderWithholdingTaxChanged(TextField txtAmount, TextField txtSalesTax, TextField txtWithholdingTax, Label lblTotal, ObservableValue observable, String oldValue, String newValue) {
        calcTotal(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal);
    }

    /**
     * Dropping the reference when the popup hides makes the next showing build a new one. The bank
     * and product popups follow the same rule.
     */
    private void onSupplierAutoListShowing(ObservableValue observable, Boolean oldValue, Boolean showing) {
        if (!showing) {
            supplierAutoList = null;
        }
    }

    private void onBankAutoListShowing(ObservableValue observable, Boolean oldValue, Boolean showing) {
        if (!showing) {
            bankAutoList = null;
        }
    }

    /**
     * Opens the product form inside this view. The shared overlay pane covers this form while it
     * is open, and the child form's own close button is shown.
     */
    private void openProductInsert(ActionEvent event) {
        paneForSupplier.setVisible(true);
        ProductInsert productInsert = new ProductInsert(model);
        view.getChildren().add(productInsert.getView());
        productInsert.root = view;
        productInsert.pane = paneForSupplier;
        productInsert.statusForm = true;
        productInsert.view.setStyle("-fx-background-color:transparent");
        productInsert.hbxRight.setVisible(true);
        productInsert.btnClose.setVisible(true);
        productInsert.btnClose.setOnAction((ActionEvent closeEvent) -> {
            closeProductInsert(productInsert, (ActionEvent) closeEvent);
        });
    }

    /**
     * After closing, the product suggestions are reloaded so a product just added can be picked.
     * The save and discard shortcuts are handed back to this form.
     */
    private void closeProductInsert(ProductInsert productInsert, ActionEvent event) {
        paneForSupplier.setVisible(false);
        view.getChildren().remove(productInsert.getView());
        productAutoFill();
        hView.buttonShortcut(btnSave, null, null, null, btnDiscard, null);
    }

    /**
     * The supplier form is given this form's supplier field, so a supplier saved there can be
     * written straight into it.
     */
    private void openSupplierInsert(Formatter formatter, ActionEvent event) {
        paneForSupplier.setVisible(true);
        SupplierInsert supplier = new SupplierInsert(model);
        view.getChildren().add(supplier.getView());
        supplier.root = view;
        supplier.pane = paneForSupplier;
        supplier.statusForm = true;
        supplier.view.setStyle("-fx-background-color:transparent");
        supplier.hbxRight.setVisible(true);
        supplier.btnClose.setVisible(true);
        supplier.txtPurchaseSupplier = txtSupplier;
        supplier.btnClose.setOnAction((ActionEvent closeEvent) -> {
            closeSupplierInsert(supplier, formatter, (ActionEvent) closeEvent);
        });
    }

    /**
     * After the supplier form closes, the suggestions are refreshed and the balance is reloaded
     * for the supplier name now in the field.
     */
    private void closeSupplierInsert(SupplierInsert supplier, Formatter formatter, ActionEvent event) {
        paneForSupplier.setVisible(false);
        view.getChildren().remove(supplier.getView());
        supplierAutoFill();
        hView.buttonShortcut(btnSave, null, null, null, btnDiscard, null);

        try (Connection con = dbCon.getConnection()) {
            // The balance is the sum of all ledger amounts for the supplier with that exact name.
            // A supplier with no ledger rows yields NULL, which shows as zero.
            PreparedStatement ps1 = con.prepareStatement("SELECT SUM(sl.amount) AS amount FROM tbl_supplier AS s LEFT JOIN tbl_supplier_ledger AS sl ON s.id = sl.supplier_id" + " WHERE s.name = ?");
            ps1.setString(1, txtSupplier.getText());
            ResultSet rs1 = ps1.executeQuery();
            // An aggregate query always returns a row, so an unknown name still shows zero rather
            // than clearing the field.
            if (rs1.next()) {
                txtSupplierCurrentBal.setText(formatter.getAmtVal(rs1.getDouble("amount")).toPlainString());
            } else {
                txtSupplierCurrentBal.clear();
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void clearFieldsOnAction(ActionEvent event) {
        clearFields(true);
    }

    /**
     * Remaining equals payable minus paid, shown without decimals. For example, payable 1,000 and
     * paid 600 leave 400.
     */
    private void updateRemainingAmount(Formatter formatter, ReturnValue rv, ObservableValue observable, String oldValue, String newValue) {
        txtRemainingAmount.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtPayableAmount) - rv.getValueDouble(txtPaidAmount)).toPlainString());
    }

    /**
     * Payable is total minus advance, less any discount, plus tax. A fixed discount amount takes
     * priority over a percentage. For example, total 1,000, advance 200, 10 percent and tax 50
     * give 800 - 80 + 50 = 770.
     */
    private void updatePayableAmount(ReturnValue rv, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {
        if (rv.getValueDouble(txtDiscountInAmount) != 0) {
            txtPayableAmount.setText(formatter.getValWithoutDecimal((rv.getValueDouble(txtTotalAmount) - rv.getValueDouble(txtAdvancePaid)) - rv.getValueDouble(txtDiscountInAmount) + rv.getValueDouble(txtTax)).toPlainString());
        } else if (rv.getValueDouble(txtDiscountInPercentage) != 0) {
            double discountInPercentage = ((rv.getValueDouble(txtTotalAmount) - rv.getValueDouble(txtAdvancePaid)) * rv.getValueDouble(txtDiscountInPercentage)) / 100.0;
            txtPayableAmount.setText(formatter.getValWithoutDecimal((rv.getValueDouble(txtTotalAmount) - rv.getValueDouble(txtAdvancePaid)) - discountInPercentage + rv.getValueDouble(txtTax)).toPlainString());
        } else if (rv.getValueDouble(txtTax) != 0) {
            txtPayableAmount.setText(formatter.getValWithoutDecimal((rv.getValueDouble(txtTotalAmount) - rv.getValueDouble(txtAdvancePaid)) + rv.getValueDouble(txtTax)).toPlainString());
        } else {
            txtPayableAmount.setText(formatter.getValWithoutDecimal((rv.getValueDouble(txtTotalAmount) - rv.getValueDouble(txtAdvancePaid))).toPlainString());
        }
    }

    /**
     * A discount percentage above zero disables the fixed amount field so only one kind of
     * discount applies. Setting the percentage to 0 re-enables it and drops the discount from
     * payable.
     */
    private void onDiscountPercentageChanged(ReturnValue rv, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {
        if (rv.getValueDouble(txtDiscountInPercentage) == 0) {
            txtDiscountInAmount.setDisable(false);
            txtPayableAmount.setText(formatter.getValWithoutDecimal((rv.getValueDouble(txtTotalAmount) - rv.getValueDouble(txtAdvancePaid)) + rv.getValueDouble(txtTax)).toPlainString());
        } else {
            txtDiscountInAmount.setDisable(true);
            double discountInPercentage = ((rv.getValueDouble(txtTotalAmount) - rv.getValueDouble(txtAdvancePaid)) * rv.getValueDouble(txtDiscountInPercentage)) / 100.0;
            txtPayableAmount.setText(formatter.getValWithoutDecimal((rv.getValueDouble(txtTotalAmount) - rv.getValueDouble(txtAdvancePaid)) - discountInPercentage + rv.getValueDouble(txtTax)).toPlainString());
        }
    }

    /**
     * An empty amount field counts as no discount and re-enables the percentage field. Any other
     * text, even "0", disables the percentage field.
     */
    private void onDiscountAmountChanged(Formatter formatter, ReturnValue rv, ObservableValue observable, String oldValue, String newValue) {
        if (txtDiscountInAmount.getText().isEmpty()) {
            txtDiscountInPercentage.setDisable(false);
            txtPayableAmount.setText(formatter.getValWithoutDecimal((rv.getValueDouble(txtTotalAmount) - rv.getValueDouble(txtAdvancePaid)) + rv.getValueDouble(txtTax)).toPlainString());
        } else {
            txtDiscountInPercentage.setDisable(true);
            txtPayableAmount.setText(formatter.getValWithoutDecimal((rv.getValueDouble(txtTotalAmount) - rv.getValueDouble(txtAdvancePaid)) - rv.getValueDouble(txtDiscountInAmount) + rv.getValueDouble(txtTax)).toPlainString());
        }
    }

    /**
     * Clears the discard prompt before removing this view from its root and drops every keyboard
     * shortcut.
     */
    private void closeView(ActionEvent event) {
        model.setShowDiscardAlert(false);
        pane.setVisible(false);
        root.getChildren().removeAll(new Node[]{view});
        hView.buttonShortcut(null, null, null, null, null, null);
    }

    /**
     * When editing and the selection is the order being edited, the table is reloaded from the
     * saved return lines. Any other order number loads that order's details instead. A null
     * selection does nothing.
     */
    private void onOrderNoChanged(ObservableValue observable, Integer oldValue, Integer newValue) {
        if (cboOrderNo.getValue() != null) {
            if (isEdit && cboOrderNo.getSelectionModel().getSelectedItem().equals(orderNo)) {
                try (Connection con = dbCon.getConnection()) {
                    // The table is emptied before the saved lines are added back, so rows are
                    // never duplicated.
                    tblPurchase.getItems().clear();
                    ResultSet rs3 = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_purchase_item_return_detail WHERE purchase_id = " + editPurchaseId);
                    while (rs3.next()) {
                        getPurchaseData(rs3);
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }

            } else {
                getOrderDetailByOrderNo();
            }
        }
    }

    private void onProductAutoListShowing(ObservableValue observable, Boolean oldValue, Boolean showing) {
        if (!showing) {
            productAutoList = null;
        }
    }

    static class Ref {

        private JFXAutoCompletePopup<String> batchNoAutoList = null;
    }
}
