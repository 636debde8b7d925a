package com.briverio.esalesanalyst.module.purchase.detail.insert;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXTextField;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

public class PurchaseInsert {

    private final StackPane view;

    public JFXComboBox<Integer> cboOrderNo;

    private JFXTextField txtSupplier;

    private JFXTextField txtSupplierCurrentBal;

    private JFXTextField txtBarcode;

    private TableView<PurchaseInsertModel> tblPurchase;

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
    public StackPane root;
    public Pane pane;
    public Pane paneForSupplier;

    public int editPurchaseId;
    /**
     * flag to know whether its a edit view or new form
     */
    public boolean isEdit;
    public int orderNo;
    private JFXAutoCompletePopup<String> productAutoList;
    private JFXAutoCompletePopup<AnchorPane> supplierAutoList;
    private JFXAutoCompletePopup<AnchorPane> bankAutoList;
    private final Model model;
    private final View hView;
    private final DbConnection dbCon;

    /**
     * Lazily builds the batch-number autocomplete the first time the popup is shown; any other
     * visibility change drops the reference so the next showing rebuilds it with fresh data.
     */
    private void onBatchNoPopupShowing(BatchNoState ref, SQL sql,
            TextField txtBatch, ArrayList list, int productId, TextField txtRetail,
            Formatter formatter, ReturnValue rv, TextField txtSize, TextField txtWholeSale,
            TextField txtComment, TextField txtPurPrice, JFXDatePicker dpkExpiryDate,
            ObservableValue observable, Boolean oldValue, Boolean showing) {
        if (showing && ref.batchNoAutoList == null) {
            ref.batchNoAutoList = new JFXAutoCompletePopup<>();
            // The first callback fills prices for the chosen batch; the second clears the table
            // selection and returns focus to the barcode field.
            sql.setAutoList(txtBatch, list, ref.batchNoAutoList, () -> {

                // Skipped for an empty batch so no lookup runs with a blank batch number.
                if (!txtBatch.getText().isEmpty()) {
                    try (Connection con2 = dbCon.getConnection()) {
                        // Price-list values are stored per unit and scaled by the size field, e.g.
                        // sales_price 12.5 with size 6 shows 75.
                        ResultSet rs4 = dbCon.csExecuteQuery(con2,
                                "SELECT purchase_price, comment, "
                                + "sales_price, whole_sale_price "
                                + "FROM tbl_price_list WHERE p_id = '" + productId + "' "
                                + "and batch_no = " + sql.getPString(txtBatch));
                        if (rs4.next()) {
                            txtRetail.setText(formatter.getAmtVal(
                                    rs4.getDouble("sales_price") * rv.getValueDouble(txtSize.getText()))
                                    .toPlainString());
                            txtWholeSale.setText(formatter.getAmtVal(
                                    rs4.getDouble("whole_sale_price") * rv.getValueDouble(txtSize.getText()))
                                    .toPlainString());
                            txtComment.setText(formatter.getAmtVal(
                                    rs4.getDouble("comment") * rv.getValueDouble(txtSize.getText()))
                                    .toPlainString());
                            txtPurPrice.setText(formatter.getPurPriceVal(
                                    rs4.getDouble("purchase_price") * rv.getValueDouble(txtSize.getText()))
                                    .toPlainString());

                        } else {
                            try (Connection con3 = dbCon.getConnection()) {
                                ResultSet rs1 = dbCon.csExecuteQuery(con3,
                                        "SELECT pur_price "
                                        + "FROM tbl_stock AS s "
                                        + "WHERE product_id = '" + productId + "' "
                                        + "AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') "
                                        + "AND pur_price IS NOT Null "
                                        + "ORDER BY Date DESC, ID DESC LIMIT 1");
                                if (rs1.next()) {
                                    txtPurPrice.setText(formatter.getPurPriceVal(
                                            rs1.getDouble("pur_price") * rv.getValueDouble(txtSize.getText()))
                                            .toPlainString());
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    // This second lookup always runs after the first and overwrites retail,
                    // wholesale and comment with the newest stock row for the batch, so its values
                    // win when both queries return a row.
                    try (Connection con2 = dbCon.getConnection()) {
                        ResultSet rs6 = dbCon.csExecuteQuery(con2,
                                "SELECT pl.sales_price, pl.whole_sale_price, "
                                + "comment, expiry_date "
                                + "FROM tbl_stock as s "
                                + "LEFT JOIN tbl_price_list AS pl "
                                + "ON s.product_id = pl.p_id "
                                + "AND s.batch_no = pl.batch_no "
                                + "AND s.batch_no = pl.batch_no "
                                + "AND s.batch_no = pl.batch_no "
                                + "WHERE product_id = '" + productId + "' "
                                + "and batch_no = " + sql.getPString(txtBatch)
                                + " AND STOCK_TYPE IN "
                                + "('Opening Stock', 'Purchase', 'Stock In') "
                                + "ORDER BY Date DESC , "
                                + "ID DESC LIMIT 1");
                        if (rs6.next()) {
                            txtRetail.setText(formatter.getAmtVal(
                                    rs6.getDouble("sales_price") * rv.getValueDouble(txtSize.getText()))
                                    .toPlainString());
                            txtWholeSale.setText(formatter.getAmtVal(
                                    rs6.getDouble("whole_sale_price") * rv.getValueDouble(txtSize.getText()))
                                    .toPlainString());
                            txtComment.setText(formatter.getAmtVal(
                                    rs6.getDouble("comment") * rv.getValueDouble(txtSize.getText()))
                                    .toPlainString());
                            // The expiry date is read as text and parsed as ISO yyyy-MM-dd; a null
                            // column leaves the picker empty.
                            dpkExpiryDate.setValue(rs6.getDate("expiry_date") == null ? null
                                    : LocalDate.parse(rs6.getString("expiry_date")));
                        } else {
                            txtRetail.clear();
                            txtWholeSale.clear();
                            txtComment.clear();
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }, () -> {
                tblPurchase.getSelectionModel().clearSelection();
                txtBarcode.requestFocus();

            });
        } else {
            ref.batchNoAutoList = null;
        }
    }

    /**
     * A product row that matches both the selected unit and the product supplies the pack size and
     * leaves it editable; otherwise the size is fixed at 1.
     */
    private void onUomChanged(SQL sql, ComboBox cbxUom, int productId, TextField txtSize,
            ObservableValue observable, String oldValue, String newValue) {
        int uomId = sql.getEntityId("tbl_uom", " category_name = " + sql.getPString((String) cbxUom.getSelectionModel().getSelectedItem()));
        try (Connection con1 = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT size FROM tbl_product WHERE uom = " + uomId + " and id = " + productId);
            if (rs1.next()) {
                txtSize.setText(rs1.getString("size"));
                txtSize.setEditable(true);
            } else {
                txtSize.setText("1");
                txtSize.setEditable(false);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Margin depends on the total label, so the total must be recomputed before the margin.
     */
    private void recalcOnAmountChange(TextField txtAmount, TextField txtSalesTax, TextField txtWithholdingTax,
            Label lblTotal, TextField txtRetail, TextField txtRecQty, TextField txtMargin,
            ObservableValue observable, String oldValue, String newValue) {
        calcTotal(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal);
        calcMargin(txtRetail, txtRecQty, lblTotal, txtMargin);
    }

    /**
     * Same order as for an amount change: total first, then margin.
     */
    private void recalcOnTaxChange(TextField txtAmount, TextField txtSalesTax, TextField txtWithholdingTax,
            Label lblTotal, TextField txtRetail, TextField txtRecQty, TextField txtMargin,
            ObservableValue observable, String oldValue, String newValue) {
        calcTotal(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal);
        calcMargin(txtRetail, txtRecQty, lblTotal, txtMargin);
    }

    /**
     * Sizes below 1 are reset to 1, and that reset fires this listener again with a valid size.
     */
    private void onSizeChanged(ReturnValue rv, TextField txtSize, int productId, SQL sql,
            TextField txtBatch, TextField txtRetail, Formatter formatter, TextField txtWholeSale,
            TextField txtComment, TextField txtPurPrice, TextField txtRecQty, Label lblTotal,
            TextField txtMargin, ObservableValue observable, String oldValue, String newValue) {
        if (rv.getValueDouble(txtSize) >= 1.0) {
            // Prices are rescaled for the new size, e.g. purchase_price 10 with size 12 gives 120;
            // the stock fallback runs on the same connection.
            try (Connection con1 = dbCon.getConnection()) {
                ResultSet rs4 = dbCon.csExecuteQuery(con1,
                        "SELECT purchase_price, whole_sale_price, sales_price, comment "
                        + "FROM tbl_price_list "
                        + "WHERE p_id = '" + productId + "' "
                        + "and batch_no = " + sql.getPString(txtBatch));
                if (rs4.next()) {
                    txtRetail.setText(formatter.getAmtVal(
                            rs4.getDouble("sales_price") * rv.getValueDouble(txtSize.getText()))
                            .toPlainString());
                    txtWholeSale.setText(formatter.getAmtVal(
                            rs4.getDouble("whole_sale_price") * rv.getValueDouble(txtSize.getText()))
                            .toPlainString());
                    txtComment.setText(formatter.getAmtVal(
                            rs4.getDouble("comment") * rv.getValueDouble(txtSize.getText()))
                            .toPlainString());
                    txtPurPrice.setText(formatter.getPurPriceVal(
                            rs4.getDouble("purchase_price") * rv.getValueDouble(txtSize.getText())).toPlainString());
                } else {
                    ResultSet rs2 = dbCon.csExecuteQuery(con1,
                            "SELECT pur_price "
                            + "FROM tbl_stock AS s "
                            + "WHERE product_id = '" + productId + "' "
                            + "AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') "
                            + "AND pur_price IS NOT Null "
                            + "ORDER BY Date DESC, ID DESC LIMIT 1");
                    if (rs2.next()) {
                        txtPurPrice.setText(formatter.getPurPriceVal(
                                rs2.getDouble("pur_price") * rv.getValueDouble(txtSize.getText()))
                                .toPlainString());
                    }
                }
                // Runs after the price update so the margin uses the rescaled retail price.
                calcMargin(txtRetail, txtRecQty, lblTotal, txtMargin);
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            txtSize.setText("1");
        }
    }

    /**
     * The selected row is removed first, and the grand total is then rebuilt from the remaining
     * rows rather than adjusted by subtraction.
     */
    private void onRowRemoved(ReturnValue rv, Formatter formatter, MouseEvent event) {
        // With no selection the index is -1, which the list removal rejects.
        int selRow = tblPurchase.getSelectionModel().getSelectedIndex();
        tblPurchase.getItems().remove(selRow);
        double totalAmount1 = 0.0;
        ObservableList<PurchaseInsertModel> sel11 = tblPurchase.getSelectionModel().getTableView().getItems();
        for (PurchaseInsertModel model1 : sel11) {
            totalAmount1 = totalAmount1 + rv.getValueDouble(model1.getAmount().getText());
        }
        txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmount1).toPlainString());
    }

    /**
     * Dropping the popup on hide lets it be rebuilt with current supplier data next time.
     */
    private void onSupplierPopupHidden(ObservableValue observable, Boolean oldValue, Boolean showing) {
        if (!showing) {
            supplierAutoList = null;
        }
    }

    private void onBankPopupHidden(ObservableValue observable, Boolean oldValue, Boolean showing) {
        if (!showing) {
            bankAutoList = null;
        }
    }

    /**
     * Opens the product form as an overlay on this view; closing it removes the overlay, reloads
     * product suggestions and restores this form's shortcuts.
     */
    private void onAddProductClicked(ActionEvent event) {
        paneForSupplier.setVisible(true);
        ProductInsert productInsert = new ProductInsert(model);
        view.getChildren().add(productInsert.getView());

        productInsert.root = view;
        productInsert.pane = paneForSupplier;
        productInsert.statusForm = true;
        productInsert.view.setStyle("-fx-background-color:transparent");
        productInsert.hbxRight.setVisible(true);
        productInsert.btnClose.setVisible(true);
        productInsert.btnClose.setOnAction(e -> {
            paneForSupplier.setVisible(false);
            view.getChildren().remove(productInsert.getView());
            productAutoFill();
            hView.buttonShortcut(btnSave, null, null, null, btnDiscard, null);
        });
    }

    /**
     * Opens the supplier form as an overlay and shares the supplier text field with it, so a
     * supplier saved there can be written back into this form.
     */
    private void onAddSupplierClicked(Formatter formatter, ActionEvent event) {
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
        supplier.btnClose.setOnAction(e -> {
            paneForSupplier.setVisible(false);
            view.getChildren().remove(supplier.getView());
            supplierAutoFill();
            hView.buttonShortcut(btnSave, null, null, null, btnDiscard, null);
            SQL sql = new SQL(model);
            // After the overlay closes, the supplier balance is reloaded as the sum of its ledger
            // amounts; a supplier with no ledger rows yields a SQL null, which getDouble reads as
            // 0.
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT SUM(sl.amount) AS amount FROM tbl_supplier AS s "
                        + "LEFT JOIN tbl_supplier_ledger AS sl "
                        + "ON s.id = sl.supplier_id "
                        + "WHERE s.name = " + sql.getPString(txtSupplier));
                if (rs1.next()) {
                    txtSupplierCurrentBal.setText(formatter.getAmtVal(rs1.getDouble("amount")).toPlainString());
                } else {
                    txtSupplierCurrentBal.clear();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        });
    }

    /**
     * Always returns false whatever table it is given.
     */
    private static Boolean alwaysFalse(TableView table) {
        return false;
    }

    private void onClearClicked(ActionEvent event) {
        clearFields(true);
    }

    /**
     * Remaining is payable minus paid, e.g. 1000 payable and 400 paid leaves 600.
     */
    private void onPaidAmountChanged(Formatter formatter, ReturnValue rv, ObservableValue observable,
            String oldValue, String newValue) {
        txtRemainingAmount.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtPayableAmount)
                - rv.getValueDouble(txtPaidAmount)).toPlainString());
    }

    /**
     * A flat discount takes priority over a percentage one, and tax is only added on top of
     * whichever applies.
     */
    private void onTotalsChanged(ReturnValue rv, Formatter formatter, ObservableValue observable,
            String oldValue, String newValue) {
        if (rv.getValueDouble(txtDiscountInAmount) != 0) {
            txtPayableAmount.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtTotalAmount)
                    - rv.getValueDouble(txtAdvancePaid)
                    - rv.getValueDouble(txtDiscountInAmount)
                    + rv.getValueDouble(txtTax)).toPlainString());
        } else if (rv.getValueDouble(txtDiscountInPercentage) != 0) {
            // The percentage applies to the total after the advance, e.g. total 1000, advance 200
            // and 10% gives a discount of 80 and, with no tax, 720 payable.
            double discountInPercentage
                    = (rv.getValueDouble(txtTotalAmount) - rv.getValueDouble(txtAdvancePaid))
                    * rv.getValueDouble(txtDiscountInPercentage) / 100;

            txtPayableAmount.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtTotalAmount)
                    - rv.getValueDouble(txtAdvancePaid)
                    - discountInPercentage + rv.getValueDouble(txtTax)).toPlainString());
        } else if (rv.getValueDouble(txtTax) != 0) {
            txtPayableAmount.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtTotalAmount)
                    - rv.getValueDouble(txtAdvancePaid) + rv.getValueDouble(txtTax)).toPlainString());
        } else {
            txtPayableAmount.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtTotalAmount)
                    - rv.getValueDouble(txtAdvancePaid)).toPlainString());
        }
    }

    /**
     * A nonzero percentage disables the flat-discount field so both discounts cannot be applied
     * together.
     */
    private void onDiscountPercentageChanged(ReturnValue rv, Formatter formatter, ObservableValue observable,
            String oldValue, String newValue) {
        if (rv.getValueDouble(txtDiscountInPercentage) == 0) {
            txtDiscountInAmount.setDisable(false);
            txtPayableAmount.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtTotalAmount)
                    - rv.getValueDouble(txtAdvancePaid) + rv.getValueDouble(txtTax)).toPlainString());
        } else {
            txtDiscountInAmount.setDisable(true);

            double discountInPercentage
                    = (rv.getValueDouble(txtTotalAmount) - rv.getValueDouble(txtAdvancePaid))
                    * rv.getValueDouble(txtDiscountInPercentage) / 100;

            txtPayableAmount.setText(formatter.getValWithoutDecimal(
                    rv.getValueDouble(txtTotalAmount)
                    - rv.getValueDouble(txtAdvancePaid)
                    - discountInPercentage + rv.getValueDouble(txtTax)).toPlainString());
        }
    }

    /**
     * Any text in the flat-discount field disables the percentage field; only an empty field
     * re-enables it, so a typed 0 still locks it.
     */
    private void onDiscountAmountChanged(Formatter formatter, ReturnValue rv, ObservableValue observable,
            String oldValue, String newValue) {
        if (txtDiscountInAmount.getText().isEmpty()) {
            txtDiscountInPercentage.setDisable(false);
            txtPayableAmount.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtTotalAmount)
                    - rv.getValueDouble(txtAdvancePaid) + rv.getValueDouble(txtTax)).toPlainString());
        } else {
            txtDiscountInPercentage.setDisable(true);

            txtPayableAmount.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtTotalAmount)
                    - rv.getValueDouble(txtAdvancePaid)
                    - rv.getValueDouble(txtDiscountInAmount) + rv.getValueDouble(txtTax)).toPlainString());
        }
    }

    /**
     * Clears the discard prompt flag before the view leaves the root, and resets global shortcuts.
     */
    private void onCloseClicked(ActionEvent event) {
        model.setShowDiscardAlert(false);
        pane.setVisible(false);
        root.getChildren().removeAll(view);
        hView.buttonShortcut(null, null, null, null, null, null);
    }

    /**
     * When editing and the original order number is chosen again, the saved purchase lines are
     * reloaded; any other choice loads that order's details instead.
     */
    private void onOrderNoChanged(ObservableValue observable, Integer oldValue, Integer newValue) {
        if (cboOrderNo.getValue() != null) {
            if (isEdit) {
                if (cboOrderNo.getSelectionModel().getSelectedItem().equals(orderNo)) {
                    try (Connection con = dbCon.getConnection()) {
                        // Clearing happens inside the try so rows are replaced rather than
                        // appended on repeated selection.
                        tblPurchase.getItems().clear();
                        ResultSet rs3 = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_purchase_detail WHERE purchase_id = " + editPurchaseId);
                        while (rs3.next()) {
                            getPurchaseData(rs3);
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                } else {
                    getOrderDetailByOrderNo();
                }
            } else {
                getOrderDetailByOrderNo();
            }
        }
    }

    private void onProductPopupHidden(ObservableValue observable, Boolean oldValue, Boolean showing) {
        if (!showing) {
            productAutoList = null;
        }
    }

    /**
     * The save button is re-enabled on the FX thread once the background task completes.
     */
    private void onTaskSucceeded(WorkerStateEvent event) {
        Platform.runLater(() -> btnSave.setDisable(false));
    }

    /**
     * Holds the batch number popup between calls of the showing listener.
     */
    static class BatchNoState {
        private JFXAutoCompletePopup<String> batchNoAutoList = null;
    }

}
