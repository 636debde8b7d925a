package com.briverio.esalesanalyst.module.purchase.pur_item_return.insert;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextField;
import com.briverio.esalesanalyst.custom.controls.TextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.InputRestrict;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.TableView;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;

import one.jpro.platform.treeshowing.TreeShowing;

public class PurchaseItemReturnInsert {

    private JFXButton btnClose;
    private JFXDatePicker dpkDate;
    private JFXComboBox<Integer> cboOrderNo;
    private JFXTextField txtSupplier;
    private JFXTextField txtSupplierCurrentBal;
    private JFXButton btnAddSupplier;
    private JFXTextField txtBarcode;
    private JFXButton btnAddProduct;
    private TableView<PurchaseItemReturnInsertModel> tblPurchase;
    private JFXButton btnSave;
    private JFXButton btnDiscard;
    private GridPane grdPanAmount;
    private JFXTextField txtAdvancePaid;
    private JFXTextField txtDiscountInAmount;
    private JFXTextField txtDiscountInPercentage;
    private JFXTextField txtTax;
    private JFXTextField txtPayableAmount;
    private JFXTextField txtPaidAmount;
    private JFXTextField txtRemainingAmount;
    private JFXComboBox<String> cboPaymentMethod;
    private JFXTextField txtBankName;
    private JFXTextField txtSlipNo;
    private TextField txtTotalAmount;
    public int editPurchaseId;
    public boolean isEdit;

    private JFXAutoCompletePopup<String> productAutoList;
    private JFXAutoCompletePopup<AnchorPane> supplierAutoList;
    private JFXAutoCompletePopup<AnchorPane> bankAutoList;
    HBox hbxDesButton;
    int[] productIdArray = null;
    double[] productQtyArray = null;
    String[] productSizeArray = null;
    String[] productBatch = null;
    LocalDate[] productExpiryDate = null;
    public final ObservableList<Integer> orderNoList = FXCollections.observableArrayList();

    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    private void productAutoFill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        ArrayList<AnchorPane> list = new ArrayList<>();
        // Old suggestions are cleared and the popup is replaced, so a repeat call does not add a
        // second copy of every product.
        if (productAutoList != null) {
            productAutoList.getSuggestions().clear();
            productAutoList = null;
        }
        productAutoList = new JFXAutoCompletePopup<>();

        // Only the first settings row is read. An empty table leaves qtyStatus null, which falls
        // through to the unfiltered product list.
        String qry1 = "SELECT qty_status FROM tbl_setting";
        String qtyStatus = null;
        String qry;
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qry1);
            if (rs.next()) {
                qtyStatus = rs.getString("qty_status");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        // This must match the stored setting text exactly. Any other value, including a null from
        // a missing settings row or a failed query, lists every product, even those with zero or
        // negative quantity.
        if (Objects.equals(qtyStatus, "Show products having Qty > 0")) {
            qry = "SELECT qty, p_name, barcode FROM tbl_product WHERE qty > 0";
        } else {
            qry = "SELECT qty, p_name, barcode FROM tbl_product";
        }
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            while (rs.next()) {
                Text lblProduct = new Text(rs.getString("p_name") + "ˑ" + "\n" + rs.getString("barcode"));
                Text lblQty = new Text("[Qty " + formatter.getQtyVal(rs.getDouble("qty")).toPlainString() + "]");
                list.add(sql.getListItem(lblProduct, lblQty));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        // Runs when a suggestion is chosen. The field is first reduced to the barcode, then
        // checked, then used to load order details for that product. It is cleared on success and
        // on failure alike.
        sql.setAutoList1(txtBarcode, list, productAutoList, () -> {
            String text = txtBarcode.getText();
            // The suggestion text is "name" + "ˑ" + newline + barcode, so splitting on the "ˑ"
            // marker and keeping the last part leaves only the barcode line in the field. A picked
            // row "Soap ˑ\n8901" becomes "\n8901". Product names must not contain this marker, or
            // the wrong part ends up in the field.
            String[] textParts = text.split("ˑ");
            for (String textPart : textParts) {
                txtBarcode.setText(textPart);
            }
            //Validation------------------------------------------------------------------------
            if (productExists()) {
                try (Connection con = dbCon.getConnection();
                        PreparedStatement ps = con.prepareStatement("SELECT * FROM tbl_product Where barcode= ?")) {
                    ps.setString(1, txtBarcode.getText());
                    ResultSet rs = ps.executeQuery();
                    // The barcode field is cleared after the first matching row, so any later row
                    // with the same barcode is compared against an empty field.
                    while (rs.next()) {
                        if (compareBarcode()) {
                            //Get specific product-----
                            getOrderDetailByProduct(rs.getInt("id"));
                        }
                        txtBarcode.clear();
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                txtBarcode.clear();
                alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("is_product_not_exit"));
            }
        }, null);

        TreeShowing.treeShowing(txtBarcode).addListener((observable, oldValue, showing)
                -> _lambda$productAutoFill$2(observable, oldValue, showing));
    }

    private void load() {
        otherVariableAction();
        productAutoFill();
        SQL sql = new SQL(model);
        sql.configDatePicker(dpkDate);
        Func fn = new Func(model);
        fn.showDateOnClicked(dpkDate);
        dpkDate.setValue(LocalDate.now());

        checkOrderStatus();
        hView.buttonShortcut(btnSave, null, null, null, btnDiscard, null);

        // This runs on the next pulse so the controls exist in the scene before focus and
        // shortcuts are applied and orderNoList has been filled by the caller. The order-number
        // listener is attached last, so filling the combo box and loading edit data do not trigger
        // it.
        Platform.runLater(() -> {
            txtBarcode.requestFocus();

            fn.setShortcutKey(txtDiscountInAmount, KeyCode.F12);
            fn.setShortcutKey(txtPaidAmount, KeyCode.F8);
            fn.setShortcutKey(txtSupplier, KeyCode.F3);
            fn.cursorSmoothScroll(tblPurchase);

            // The order numbers are sorted before duplicates are removed, so the combo box shows
            // each order number once, in ascending order. The shared list itself stays sorted but
            // keeps its duplicates.
            Collections.sort(orderNoList);
            List<Integer> finalOrderNoList = orderNoList
                    .stream()
                    .distinct()
                    .collect(Collectors.toList());
            cboOrderNo.getItems().addAll(finalOrderNoList);

            // In edit mode the rows already loaded into the table are copied into parallel arrays
            // indexed by table row. Position i in each array describes the same row: id, received
            // quantity, size, batch and expiry.
            if (isEdit) {
                getPurchaseData(editPurchaseId);
                ReturnValue rv = new ReturnValue();
                int index = 0;
                ObservableList<PurchaseItemReturnInsertModel> sel = tblPurchase.getItems();
                productIdArray = new int[sel.size()];
                productQtyArray = new double[sel.size()];
                productSizeArray = new String[sel.size()];
                productBatch = new String[sel.size()];
                productExpiryDate = new LocalDate[sel.size()];
                for (var model : sel) {
                    productIdArray[index] = model.getProductId();
                    productQtyArray[index] = rv.getValueDouble(model.getReceiveQty());
                    productSizeArray[index] = model.getSize().getText();
                    productBatch[index] = model.getBatchNo().getText();
                    productExpiryDate[index] = model.getExpiryDate().getValue();
                    index++;
                }
            }
            cboOrderNo.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue)
                    -> _lambda$load$3(observable, oldValue, newValue));
        });
    }

    /**
     * Returns true when at least one product has the exact text now in the barcode field. A
     * database error is logged and treated as not found.
     */
    private boolean productExists() {
        String qry = "SELECT null FROM tbl_product WHERE barcode = ?";
        try (Connection con = dbCon.getConnection();
                PreparedStatement ps = con.prepareStatement(qry)) {
            ps.setString(1, txtBarcode.getText());
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                return true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    private void otherVariableAction() {
        InputRestrict input = new InputRestrict();
        input.setFloatingPointValidation(txtDiscountInAmount);
        input.setFloatingPointValidation(txtDiscountInPercentage);
        input.setFloatingPointValidation(txtPaidAmount);
        input.setFloatingPointValidation(txtTax);

        cboOrderNo.setValue(null);
        // Switching to cash hides and empties the bank fields and moves the button box up into
        // their place. Bank shows them and moves the box to a full-width row below. Any other
        // value leaves the layout as it is.
        cboPaymentMethod.valueProperty().addListener((InvalidationListener) event -> {
            if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
                txtBankName.setVisible(false);
                txtBankName.clear();
                txtSlipNo.setVisible(false);
                txtSlipNo.clear();
                // The box is removed before it is re-added because a node can sit in a GridPane
                // only once.
                grdPanAmount.getChildren().remove(hbxDesButton);
                grdPanAmount.add(hbxDesButton, 1, 2, 2, 1);
            } else if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))) {
                txtBankName.setVisible(true);
                txtSlipNo.setVisible(true);
                grdPanAmount.getChildren().remove(hbxDesButton);
                grdPanAmount.add(hbxDesButton, 0, 3, 3, 1);
            }
        });

        btnClose.setOnAction(event -> _lambda$otherVariableAction$6(event));

        ReturnValue rv = new ReturnValue();
        Formatter formatter = new Formatter();
        // Payable is recomputed whenever the total text changes. Each result is passed through
        // getValWithoutDecimal, so the displayed payable has no fractional part.
        txtTotalAmount.textProperty().addListener((InvalidationListener) observable -> {
            // The discount amount takes priority over the percentage. If both are non-zero, the
            // percentage is ignored. Tax is added in every branch where it is non-zero, and a zero
            // tax field changes nothing.
            if (rv.getValueDouble(txtDiscountInAmount) != 0.0) {
                txtPayableAmount.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtTotalAmount) - rv.getValueDouble(txtAdvancePaid) - rv.getValueDouble(txtDiscountInAmount) + rv.getValueDouble(txtTax)).toPlainString());
            } else if (rv.getValueDouble(txtDiscountInPercentage) != 0.0) {
                // The percentage discount applies to total minus advance, not the full total. With
                // total 1000, advance 200 and 10%, the discount is 80 and payable is 720 plus tax.
                double discountInPercentage = ((rv.getValueDouble(txtTotalAmount) - rv.getValueDouble(txtAdvancePaid)) * rv.getValueDouble(txtDiscountInPercentage)) / 100;
                txtPayableAmount.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtTotalAmount) - rv.getValueDouble(txtAdvancePaid) - discountInPercentage + rv.getValueDouble(txtTax)).toPlainString());
            } else if (rv.getValueDouble(txtTax) != 0.0) {
                txtPayableAmount.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtTotalAmount) - rv.getValueDouble(txtAdvancePaid) + rv.getValueDouble(txtTax)).toPlainString());
            } else {
                txtPayableAmount.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtTotalAmount) - rv.getValueDouble(txtAdvancePaid)).toPlainString());
            }
        });
        txtDiscountInAmount.textProperty().addListener((observable, oldValue, newValue) ->
                _lambda$otherVariableAction$8(formatter, rv, observable, oldValue, newValue));
        txtDiscountInPercentage.textProperty().addListener((observable, oldValue, newValue)
                -> _lambda$otherVariableAction$9(rv, formatter, observable, oldValue, newValue));
        txtTax.textProperty().addListener((observable, oldValue, newValue)
                -> _lambda$otherVariableAction$10(rv, formatter, observable, oldValue, newValue));
        // Remaining is always payable minus paid and follows every change to payable.
        txtPayableAmount.textProperty().addListener((InvalidationListener) number -> {
            txtRemainingAmount.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtPayableAmount) - rv.getValueDouble(txtPaidAmount)).toPlainString());
        });
        txtPaidAmount.textProperty().addListener((observable, oldValue, newValue) ->
                _lambda$otherVariableAction$12(formatter, rv, observable, oldValue, newValue));
        btnDiscard.setOnAction(event -> _lambda$otherVariableAction$13(event));
        btnSave.setOnAction(event -> saveRecord(event));
        bankAutoFill();
        supplierAutoFill();
        btnAddSupplier.setOnAction(event -> _lambda$otherVariableAction$15(formatter, event));
        btnAddProduct.setOnAction(event -> _lambda$otherVariableAction$17(event));

        // These fields hold derived values, so they are left out of Tab traversal.
        txtAdvancePaid.setFocusTraversable(false);
        txtPayableAmount.setFocusTraversable(false);
        txtRemainingAmount.setFocusTraversable(false);
    }

    private void bankAutoFill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        if (bankAutoList != null) {
            bankAutoList.getSuggestions().clear();
            bankAutoList = null;
        }
        bankAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<AnchorPane> list = new ArrayList<>();
            // The inner join lists only banks that have at least one statement row. A bank's
            // balance is money in minus money out over all its statement rows.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT bank_name, SUM(payment_in) - SUM(payment_out) AS total FROM tbl_bank AS b INNER JOIN tbl_bank_statement AS bs ON bs.bank_name = b.id GROUP BY bank_name");
            while (rs.next()) {
                Text lblProduct = new Text(rs.getString("bank_name"));
                Text lblQty = new Text("[Bal " + formatter.getQtyVal(rs.getDouble("total")).toPlainString() + "]");
                list.add(sql.getListItem(lblProduct, lblQty));
            }
            // The setup for the bank popup sits inside the try block, so a failed query leaves the
            // bank field without a suggestion popup.
            sql.setAutoList1(txtBankName, list, bankAutoList, null, null);

            TreeShowing.treeShowing(txtBankName).addListener((observable, oldValue, showing)
                    -> _lambda$bankAutoFill$18(observable, oldValue, showing));
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void supplierAutoFill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        ArrayList<AnchorPane> list = new ArrayList<>();
        if (supplierAutoList != null) {
            supplierAutoList.getSuggestions().clear();
            supplierAutoList = null;
        }
        supplierAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            // The left join keeps suppliers with no ledger rows. Their SUM is SQL NULL, which
            // getDouble reads as 0.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT name, SUM(sl.amount) AS amount FROM tbl_supplier AS s LEFT JOIN tbl_supplier_ledger AS sl ON s.id = sl.supplier_id GROUP BY s.name");
            while (rs.next()) {
                Text lblProduct = new Text(rs.getString("name"));
                Text lblQty = new Text("[Bal " + formatter.getAmtVal(rs.getDouble("amount")).toPlainString() + "]");
                list.add(sql.getListItem(lblProduct, lblQty));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        // Selecting a supplier fills the percentage discount and the current balance by name. Two
        // suppliers with the same name give only the first row's discount and a combined balance.
        sql.setAutoList1(txtSupplier, list, supplierAutoList, () -> {
            //Set discount
            try (Connection con = dbCon.getConnection();
                    PreparedStatement ps = con.prepareStatement("SELECT discount FROM tbl_supplier WHERE name = ?")) {
                ps.setString(1, txtSupplier.getText());
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    txtDiscountInPercentage.setText(formatter.getAmtVal(rs.getDouble("discount")).toPlainString());
                } else {
                    txtDiscountInPercentage.clear();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            //Set current bal
            try (Connection con = dbCon.getConnection();
                    PreparedStatement ps = con.prepareStatement("SELECT SUM(sl.amount) AS amount FROM tbl_supplier AS s LEFT JOIN tbl_supplier_ledger AS sl ON s.id = sl.supplier_id WHERE s.name = ?")) {
                ps.setString(1, txtSupplier.getText());
                ResultSet rs = ps.executeQuery();
                // The aggregate query always returns one row, so the else branch only runs if the
                // query returns nothing. An unknown name still yields a NULL sum, which is shown
                // as 0.
                if (rs.next()) {
                    txtSupplierCurrentBal.setText(formatter.getAmtVal(rs.getDouble("amount")).toPlainString());
                } else {
                    txtSupplierCurrentBal.clear();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }, null);
        TreeShowing.treeShowing(txtSupplier).addListener((observable, oldValue, showing)
                -> _lambda$supplierAutoFill$20(observable, oldValue, showing));
    }

}
