/*
 * Backs a JavaFX purchase form that keeps payable and remaining amounts in step with the total,
 * advance paid, discount and tax fields, and loads, updates and edits purchases stored in
 * tbl_purchase and tbl_purchase_detail. The handlers take listener or event arguments but compute
 * only from the current text of the shared form fields, so they can run in any order and each one
 * overwrites the fields it writes. The advance-paid field is read throughout, so it is in place
 * before the total is worked out. checkOrderStatus collects the orders that still have unreceived
 * quantity into orderNoList. The product and supplier insert forms open as overlays in the same
 * stack pane and hand control back through their close buttons.
 */
package com.briverio.esalesanalyst.module.purchase;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextField;
import com.briverio.esalesanalyst.custom.controls.TextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.product.ProductInsert;
import com.briverio.esalesanalyst.module.supplier.SupplierInsert;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

/**
 * Every handler reads and writes the control fields below, so the payable, remaining and total
 * fields always reflect whichever handler ran last.
 */
public class PurchaseInsert {

    private StackPane view;
    private JFXDatePicker dpkDate;
    private JFXComboBox cboOrderNo;
    private JFXTextField txtSupplier;
    private JFXTextField txtInvoiceNo;
    private TableView<PurchaseInsertModel> tblPurchase;
    private JFXButton btnSave;
    private JFXButton btnDiscard;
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
     * pane and root belong to the hosting screen; closePane hides pane and removes this form's
     * view from root, so both must be set before the form is closed.
     */
    public Pane pane;
    public StackPane root;
    /**
     * Shown as a backdrop while a product or supplier insert form is overlaid, and hidden again by
     * that form's close button.
     */
    public Pane paneForSupplier;
    /**
     * getPurchaseData copies this into txtSupplier, so it must be assigned before that method is
     * called.
     */
    public String supplierName;
    private JFXAutoCompletePopup<String> supplierAutoList;
    private JFXAutoCompletePopup<String> bankAutoList;
    /**
     * Passed unchanged to the ProductInsert and SupplierInsert forms this class opens.
     */
    private Model model;
    private View hView;
    /**
     * Its trans results for "cash" and "bank" are the payment method values both read from and
     * written to tbl_purchase.
     */
    private Trans hTrans;
    private Connection dbCon;

    /**
     * Payable is total minus advance, minus one discount, plus tax. Worked example: total 1000,
     * advance 200, 10 percent, tax 50 gives a discount of (1000 - 200) * 10 / 100 = 80 and a
     * payable of 1000 - 200 - 80 + 50 = 770.
     */
    private void recalculatePayable(ReturnValue retVal, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {
        // The percentage is checked first, so when both discount fields hold non-zero values the
        // amount discount is ignored.
        if (retVal.getValuDouble(txtDiscountInPurctage) != 0) {

            // The percentage is taken of total minus advance, never of the tax.
            double discount_in_percentage = ((retVal.getValuDouble(txtTotalAmount)) - (retVal.getValuDouble(txtAdvancePaid))) * retVal.getValuDouble(txtDiscountInPurctage) / 100;

            txtPayableAmount.setText(formatter.getAmtVal(((retVal.getValuDouble(txtTotalAmount)) - (retVal.getValuDouble(txtAdvancePaid)) - (discount_in_percentage) + (retVal.getValuDouble(txtTax)))).toPlainString());
        } else if (retVal.getValuDouble(txtDiscountInAmount) != 0) {

            txtPayableAmount.setText(formatter.getAmtVal((retVal.getValuDouble(txtTotalAmount)) - (retVal.getValuDouble(txtAdvancePaid)) - (retVal.getValuDouble(txtDiscountInAmount)) + (retVal.getValuDouble(txtTax))).toPlainString());
        } else if (retVal.getValuDouble(txtTax) != 0) {

            // This branch and the last one give the same result when tax is 0; the last branch
            // simply drops the tax term.
            txtPayableAmount.setText(formatter.getAmtVal(retVal.getValuDouble(txtTotalAmount) - (retVal.getValuDouble(txtAdvancePaid))
                    + (retVal.getValuDouble(txtTax))).toPlainString());
        } else {
            txtPayableAmount.setText(formatter.getAmtVal(retVal.getValuDouble(txtTotalAmount) - (retVal.getValuDouble(txtAdvancePaid))).toPlainString());
        }
    }

    /**
     * Keeps the two discount fields mutually exclusive: while a non-zero percentage is present the
     * amount field is disabled.
     */
    private void onDiscountPercentageChanged(ReturnValue retVal, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {
        if (retVal.getValuDouble(txtDiscountInPurctage) == 0) {
            txtDiscountInAmount.setDisable(false);

            // A zero or empty percentage leaves payable as total minus advance plus tax; the
            // amount field is re-enabled here but its value is not subtracted.
            txtPayableAmount.setText(formatter.getAmtVal((retVal.getValuDouble(txtTotalAmount)) - (retVal.getValuDouble(txtAdvancePaid)) + (retVal.getValuDouble(txtTax))).toPlainString());

        } else {
            txtDiscountInAmount.setDisable(true);

            double discount_in_percentage = ((retVal.getValuDouble(txtTotalAmount)) - (retVal.getValuDouble(txtAdvancePaid))) * retVal.getValuDouble(txtDiscountInPurctage) / 100;

            // Same formula as the percentage branch of recalculatePayable, e.g. total 500, advance
            // 0, 20 percent, tax 0 gives 500 - 100 = 400.
            txtPayableAmount.setText(formatter.getAmtVal((retVal.getValuDouble(txtTotalAmount)) - (retVal.getValuDouble(txtAdvancePaid)) - (discount_in_percentage) + (retVal.getValuDouble(txtTax))).toPlainString());
        }
    }

    //Update Remaining Amount of txtPaidAmount
    private void updateRemainingAmount(Formatter formatter, ReturnValue retVal, ObservableValue observable, String oldValue, String newValue) {
        // Remaining is payable minus paid, e.g. payable 770 and paid 500 leave 270; paying more
        // than payable produces a negative value.
        txtRemainingAmount.setText(formatter.getAmtVal(retVal.getValuDouble(txtPayableAmount) - retVal.getValuDouble(txtPaidAmount)).toPlainString());
    }

    /**
     * The opposite side of the mutual exclusion: any text in the amount field disables the
     * percentage field.
     */
    private void onDiscountAmountChanged(Formatter formatter, ReturnValue retVal, ObservableValue observable, String oldValue, String newValue) {
        // The test is on empty text, not on a numeric zero, so typing "0" still disables the
        // percentage field while subtracting nothing.
        if (txtDiscountInAmount.getText().isEmpty()) {
            txtDiscountInPurctage.setDisable(false);
            txtPayableAmount.setText(formatter.getAmtVal(retVal.getValuDouble(txtTotalAmount) - retVal.getValuDouble(txtAdvancePaid) + (retVal.getValuDouble(txtTax))).toPlainString());
        } else {
            txtDiscountInPurctage.setDisable(true);
            txtPayableAmount.setText(formatter.getAmtVal(retVal.getValuDouble(txtTotalAmount) - retVal.getValuDouble(txtAdvancePaid) - (retVal.getValuDouble(txtDiscountInAmount)) + (retVal.getValuDouble(txtTax))).toPlainString());
        }
    }

    /**
     * Filled by checkOrderStatus and cleared at the start of each run, so repeated calls do not
     * add duplicates.
     */
    final ObservableList<Integer> orderNoList = FXCollections.observableArrayList();

    /**
     * An order is listed when at least one of its products has an ordered qty greater than the sum
     * of rec_qty already recorded against that order and product. Example: ordered 10, received 4
     * and 6 totals 10, so the product is complete; received only 4 means the order is pending. The
     * method returns 0 in every case, so callers get the result from orderNoList.
     */
    private int checkOrderStatus() {
        int retId = 0;
        orderNoList.clear();
        cboOrderNo.getItems().clear();
        try {
            // Each nested query opens its own connection, which its try-with-resources block
            // closes once that level is finished.
            try (java.sql.Connection dbConcOrder = dbCon.getConnection()) {
                ResultSet rsOrderDetail = dbCon.csExecuteQuery(dbConcOrder, "SELECT order_no FROM tbl_order");
                while (rsOrderDetail.next()) {
                    try (java.sql.Connection dbConcProduct = dbCon.getConnection()) {
                        ResultSet orderProdQty = dbCon.csExecuteQuery(dbConcProduct, "SELECT p.id FROM tbl_order_detail AS od INNER JOIN tbl_product AS p ON od.product_id = p.id WHERE order_no = " + rsOrderDetail.getInt("order_no") + "");
                        while (orderProdQty.next()) {
                            // Reset for every product so received quantities from one product are
                            // never counted toward the next.
                            double quantity = 0;

                            try (java.sql.Connection rs_oqty = dbCon.getConnection()) {
                                ResultSet rs = dbCon.csExecuteQuery(rs_oqty, "SELECT * FROM tbl_purchase_detail WHERE order_no = " + rsOrderDetail.getInt("order_no") + " and tbl_purchase_detail.product_id = '" + orderProdQty.getString("id") + "'");
                                while (rs.next()) {
                                    quantity = quantity + rs.getDouble("rec_qty");
                                }
                            } catch (SQLException ex) {
                                // A failed lookup is logged and the check goes on with whatever
                                // quantity was summed so far, possibly 0.
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }

                            try (java.sql.Connection rs_oqty = dbCon.getConnection()) {
                                ResultSet rs = dbCon.csExecuteQuery(rs_oqty, "SELECT order_no FROM tbl_order_detail WHERE order_no = " + rsOrderDetail.getInt("order_no") + " and qty > " + quantity + " and product_id = '" + orderProdQty.getString("id") + "'");
                                // One product still pending is enough to list the order once
                                if (rs.next()) {
                                    orderNoList.addAll(rsOrderDetail.getInt("order_no"));
                                    // Leaves only the product loop; the outer loop continues with
                                    // the next order, so each order number is added at most once.
                                    break;
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return retId;
    }

    /**
     * Fills the form from an existing purchase: each detail row is passed to the ResultSet
     * overload, then the header row from tbl_purchase sets date, order, payment, discount,
     * advance, tax, paid and invoice fields.
     */
    private void getPurchaseData(int purchaseId) {
        Formatter formatter = new Formatter();

        txtSupplier.setText(supplierName);

        // Queued on the FX thread so the supplier suggestion popup is hidden after the current
        // event has finished.
        Platform.runLater(() -> {
            supplierAutoList.hide();
        });

        try {
            try (java.sql.Connection dbcon = dbCon.getConnection()) {
                ResultSet rsPurchase = dbCon.csExecuteQuery(dbcon, "SELECT * FROM tbl_purchase_detail WHERE purchase_id = " + purchaseId);

                while (rsPurchase.next()) {
                    getPurchaseData(rsPurchase);
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        try (java.sql.Connection dbCon2 = dbCon.getConnection()) {
            ResultSet rsPurchase2 = dbCon.csExecuteQuery(dbCon2, "SELECT date, order_no, payment_method, discount_in_amt, discount_in_per, bank_name, slip_no, paid, description, invoice_no, tax FROM tbl_purchase WHERE id = " + purchaseId + "");
            if (rsPurchase2.next()) {
                // LocalDate.parse expects ISO yyyy-MM-dd text; any other format throws an
                // unchecked DateTimeParseException, which the SQLException handler does not catch.
                dpkDate.setValue(LocalDate.parse(rsPurchase2.getString("date")));

                // getInt returns 0 for SQL NULL, so 0 is treated as a purchase without an order.
                if (rsPurchase2.getInt("order_no") != 0) {
                    cboOrderNo.setValue(rsPurchase2.getInt("order_no"));
                }

                cboPaymentMethod.setValue(rsPurchase2.getString("payment_method"));
                txtDiscription.setText(rsPurchase2.getString("description"));

                // Stored methods are compared against the translated label, so rows saved under a
                // different translation never fill the bank fields.
                if (rsPurchase2.getString("payment_method").equals(hTrans.trans("bank"))) {
                    txtBankName.setText(rsPurchase2.getString("bank_name"));
                    txtSlipNo.setText(rsPurchase2.getString("slip_no"));
                    Platform.runLater(() -> {
                        bankAutoList.hide();
                    });
                }

                // Only one discount field is filled, with the amount preferred, which matches the
                // mutual exclusion the listeners keep.
                if (rsPurchase2.getDouble("discount_in_amt") > 0) {
                    txtDiscountInAmount.setText(formatter.getAmtVal(rsPurchase2.getDouble("discount_in_amt")).toPlainString());
                } else if (rsPurchase2.getDouble("discount_in_per") > 0) {
                    txtDiscountInPurctage.setText(formatter.getAmtVal(rsPurchase2.getDouble("discount_in_per")).toPlainString());
                }

                try (java.sql.Connection dbConc = dbCon.getConnection()) {
                    // A NULL order_no makes the condition read "= null", which matches no row, so
                    // the advance field is left unchanged.
                    ResultSet rsAdvPay = dbCon.csExecuteQuery(dbConc, "SELECT adv_payment FROM tbl_order WHERE order_no = " + rsPurchase2.getString("order_no") + "");
                    if (rsAdvPay.next()) {
                        txtAdvancePaid.setText(formatter.getAmtVal(rsAdvPay.getDouble("adv_payment")).toPlainString());
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                txtTax.setText(formatter.getAmtVal(rsPurchase2.getDouble("tax")).toPlainString());
                txtPaidAmount.setText(formatter.getAmtVal(rsPurchase2.getDouble("paid")).toPlainString());
                txtInvoiceNo.setText(rsPurchase2.getString("invoice_no"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Looks up the supplier id by the typed name, then rewrites every header column of the
     * tbl_purchase row with the given id; detail rows are not touched here.
     */
    private void updatePurchase(int purchaseId) {
        ReturnValue retVal = new ReturnValue();
        int supplierId = 0;

        try {
            PreparedStatement supplierStatement = dbCon.prepareStatement("SELECT id FROM tbl_supplier WHERE name = ?");
            supplierStatement.setString(1, txtSupplier.getText());
            try (ResultSet rsSupplier = supplierStatement.executeQuery()) {
                if (rsSupplier.next()) {
                    supplierId = rsSupplier.getInt("id");
                }
            } finally {
                // Runs in finally so the lookup's connection is released even if the query fails.
                supplierStatement.getConnection().close();
            }

            PreparedStatement prepStatement = dbCon.prepareStatement("UPDATE tbl_purchase SET  date=?, order_no=?, supplier_id=?, discount_in_amt=?, discount_in_per=?, payable=?, paid=?, payment_method=?,"
                    + " bank_name=?, slip_no=?, description=?, invoice_no=?, tax=?, adv_payment=?"
                    + " WHERE id = '" + purchaseId + "'");

            prepStatement.setString(1, String.valueOf(dpkDate.getValue()));

            // The order number is bound only when a value is selected; otherwise the column gets
            // NULL, where type code 0 is java.sql.Types.NULL.
            if (cboOrderNo.getSelectionModel().isEmpty() != true && cboOrderNo.getSelectionModel().getSelectedItem().equals(null) != true) {
                prepStatement.setInt(2, retVal.getValuInt((ComboBox) cboOrderNo));
            } else {
                prepStatement.setNull(2, 0);
            }
            // Stays 0 when no supplier has exactly the typed name.
            prepStatement.setString(3, String.valueOf(supplierId));
            prepStatement.setDouble(4, retVal.getValuDouble(txtDiscountInAmount));
            prepStatement.setDouble(5, retVal.getValuDouble(txtDiscountInPurctage));
            prepStatement.setDouble(6, retVal.getValuDouble(txtPayableAmount));
            prepStatement.setDouble(7, retVal.getValuDouble(txtPaidAmount));
            // The cash branch stores NULL bank name and slip number; any other outcome saves the
            // bank label together with both bank fields.
            if (cboPaymentMethod.getSelectionModel().getSelectedItem() == hTrans.trans("cash")) {
                prepStatement.setString(8, hTrans.trans("cash"));
                prepStatement.setString(9, null);
                prepStatement.setString(10, null);
            } else {
                prepStatement.setString(8, hTrans.trans("bank"));
                prepStatement.setString(9, txtBankName.getText());
                prepStatement.setString(10, txtSlipNo.getText());
            }
            prepStatement.setString(11, txtDiscription.getText());
            prepStatement.setString(12, txtInvoiceNo.getText());
            prepStatement.setDouble(13, retVal.getValuDouble(txtTax));
            prepStatement.setDouble(14, retVal.getValuDouble(txtAdvancePaid));

            prepStatement.executeUpdate();
            prepStatement.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Needs a selected row, because an index of -1 makes remove throw. The total is then summed
     * again from the amounts of the remaining rows.
     */
    private void removeSelectedPurchaseRow(ReturnValue retVal, Formatter formatter, MouseEvent event) {
        int selRow = tblPurchase.getSelectionModel().getSelectedIndex();
        tblPurchase.getItems().remove(selRow);
        double totalAmountForDelete = 0;
        int itemCount = tblPurchase.getItems().size();
        for (int i = 0; i < itemCount; i++) {
            PurchaseInsertModel model = tblPurchase.getItems().get(i);
            totalAmountForDelete += retVal.getValuDouble(model.getAmount().getText());
        }
        txtTotalAmount.setText(formatter.getAmtVal(totalAmountForDelete).toPlainString());
        // An empty table clears the total instead of showing 0.
        if (tblPurchase.getItems().isEmpty()) {
            txtTotalAmount.clear();
        }
    }

    /**
     * getTableView().getItems() returns every row, not only the selected ones, so the total is the
     * sum of all amounts; e.g. rows of 100 and 250 give 350.
     */
    private void recalculateTotalAmount(ReturnValue retVal, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {
        double totalAmount = 0;
        ObservableList<PurchaseInsertModel> selectedItems = tblPurchase.getSelectionModel().getTableView().getItems();
        for (PurchaseInsertModel item : selectedItems) {
            totalAmount += retVal.getValuDouble(item.getAmount().getText());

            // Set on each pass, so the text ends as the full sum; with no rows the field keeps its
            // previous text.
            txtTotalAmount.setText(formatter.getAmtVal(totalAmount).toPlainString());
        }
    }

    /**
     * Removes the selected row and sums the rest; when no rows remain the loop body never runs and
     * the total field is left unchanged.
     */
    private void removeRowFromProductDetail(ReturnValue rv, Formatter formatter, MouseEvent event) {
        int selRow = tblPurchase.getSelectionModel().getSelectedIndex();
        tblPurchase.getItems().remove(selRow);
        double totalAmount1 = 0;
        ObservableList<PurchaseInsertModel> sel1 = tblPurchase.getSelectionModel().getTableView().getItems();
        for (PurchaseInsertModel model1 : sel1) {
            totalAmount1 += rv.getValuDouble(model1.getAmount().getText());
            txtTotalAmount.setText(formatter.getAmtVal(totalAmount1).toPlainString());
        }
    }

    /**
     * Same steps as removeRowFromProductDetail, with the same precondition that a row is selected.
     */
    private void removeRowFromOrderDetail(ReturnValue rv, Formatter formatter, MouseEvent event) {
        int selRow = tblPurchase.getSelectionModel().getSelectedIndex();
        tblPurchase.getItems().remove(selRow);
        double totalAmount1 = 0;
        ObservableList<PurchaseInsertModel> sel1 = tblPurchase.getSelectionModel().getTableView().getItems();
        for (PurchaseInsertModel model1 : sel1) {
            totalAmount1 += rv.getValuDouble(model1.getAmount().getText());
            txtTotalAmount.setText(formatter.getAmtVal(totalAmount1).toPlainString());
        }
    }

    /**
     * Puts a ProductInsert form on top of this view in the same stack pane with paneForSupplier as
     * its backdrop; statusForm is set to true on it.
     */
    private void openProductInsert(ActionEvent event) {
        paneForSupplier.setVisible(true);
        ProductInsert purchaseDemo = new ProductInsert(model);

        view.getChildren().add(purchaseDemo.getView());
        purchaseDemo.root = view;
        purchaseDemo.pane = paneForSupplier;
        purchaseDemo.statusForm = true;

        purchaseDemo.view.setStyle("-fx-background-color:transparent");
        purchaseDemo.hbxRight.setVisible(true);
        purchaseDemo.btnClose.setVisible(true);
        // Closing removes the overlay, calls productAutoFill and gives the shortcuts back to this
        // form's save and discard buttons.
        purchaseDemo.btnClose.setOnAction((closeEvent) -> {
            paneForSupplier.setVisible(false);
            view.getChildren().remove(purchaseDemo.getView());
            productAutoFill();
            hView.buttonShortcut(btnSave, null, null, null, btnDiscard, null);
        });

    }

    /**
     * Same overlay steps as openProductInsert, but for SupplierInsert, with supplierAutoFill run
     * on close.
     */
    private void openSupplierInsert(ActionEvent event) {
        paneForSupplier.setVisible(true);
        SupplierInsert supplier = new SupplierInsert(model);

        view.getChildren().add(supplier.getView());
        supplier.root = view;
        supplier.pane = paneForSupplier;
        supplier.statusForm = true;

        supplier.view.setStyle("-fx-background-color:transparent");
        supplier.hbxRight.setVisible(true);
        supplier.btnClose.setVisible(true);
        supplier.btnClose.setOnAction((closeEvent) -> {
            paneForSupplier.setVisible(false);
            view.getChildren().remove(supplier.getView());
            supplierAutoFill();
            hView.buttonShortcut(btnSave, null, null, null, btnDiscard, null);
        });

    }

    private void onSaveAction(ActionEvent event) {
        saveRecord(event);
    }

    /**
     * Clears the form through clearFields without saving anything.
     */
    private void onDiscardAction(ActionEvent e) {
        clearFields(true);
    }

    /**
     * Passing null for every slot removes this form's shortcuts once its view is taken off root.
     */
    private void closePane(ActionEvent event) {
        pane.setVisible(false);
        root.getChildren().removeAll(view);
        hView.buttonShortcut(null, null, null, null, null, null);
    }

}
