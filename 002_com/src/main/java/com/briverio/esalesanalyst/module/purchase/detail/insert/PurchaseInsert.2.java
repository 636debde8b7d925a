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
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.InputRestrict;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.View;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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

public class PurchaseInsert {

    private JFXButton btnClose;
    private JFXDatePicker dpkDate;
    public JFXComboBox<Integer> cboOrderNo;
    private JFXTextField txtSupplier;
    private JFXTextField txtSupplierCurrentBal;
    private JFXButton btnAddSupplier;
    private JFXTextField txtBarcode;
    private JFXButton btnAddProduct;
    private TableView<PurchaseInsertModel> tblPurchase;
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
    private JFXAutoCompletePopup<AnchorPane> supplierAutoList;
    private JFXAutoCompletePopup<AnchorPane> bankAutoList;
    int[] productIdArray = null;
    double[] productQtyArray = null;
    String[] productSizeArray = null;
    String[] productBatch = null;
    LocalDate[] productExpiryDate = null;
    Map<Integer, Double> orignalPrices = new HashMap<>();
    public final ObservableList<Integer> orderNoList = FXCollections.observableArrayList();

    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final DbConnection dbCon;
    HBox hbxDesButton;

    /**
     * Builds the purchase form. Runs in two phases: listeners, auto-fill and date setup run at
     * once, then focus, shortcuts, order numbers and edit data run later on the FX thread.
     */
    private void load() {
        //Input rules, listeners and button actions
        otherVariableAction();
        //Loading product info from barcode
        productAutoFill();
        // Date picker configuration
        SQL sql = new SQL(model);
        sql.configDatePicker(dpkDate);
        // Date shortcuts keys on click
        Func fn = new Func(model);
        fn.showDateOnClicked(dpkDate);
        //Assigning date
        dpkDate.setValue(LocalDate.now());
        // Order is set before the runLater block below, so the order number combo is filled from
        // orderNoList only after that block runs.
        checkOrderStatus();
        //Button Shortcut key
        hView.buttonShortcut(btnSave, null, null, null, btnDiscard, null);

        //Wait for rendering data
        Platform.runLater(() -> {
            //Focus on barcode
            txtBarcode.requestFocus();
            //Shortcut key on txt tag
            fn.setShortcutKey(txtDiscountInAmount, KeyCode.F12);
            fn.setShortcutKey(txtPaidAmount, KeyCode.F8);
            fn.setShortcutKey(txtSupplier, KeyCode.F3);

            //Mouse scroll
            fn.cursorSmoothScroll(tblPurchase);
            //Sort order no
            Collections.sort(orderNoList);
            //remove duplicate
            List<Integer> finalOrderNoList = orderNoList.stream().distinct().collect(Collectors.toList());
            // addAll appends, so calling load again without clearing the combo would list the
            // numbers twice.
            cboOrderNo.getItems().addAll(finalOrderNoList);

            //check edit mode and  put value request data
            if (isEdit) {
                //Get data from edit
                getPurchaseData(editPurchaseId);
                // In edit mode the table holds the stored purchase only after getPurchaseData
                // returns, so the snapshot below has to follow it.
                ReturnValue rv = new ReturnValue();
                //Keep the original product values of the loaded purchase
                int i = 0;
                // The five arrays are index-aligned: position i in each one describes the same
                // table row. An empty table gives arrays of length zero.
                ObservableList<PurchaseInsertModel> sel = tblPurchase.getItems();
                productIdArray = new int[sel.size()];
                productQtyArray = new double[sel.size()];
                productSizeArray = new String[sel.size()];
                productBatch = new String[sel.size()];
                productExpiryDate = new LocalDate[sel.size()];
                for (PurchaseInsertModel model : sel) {
                    productIdArray[i] = model.getProductId();
                    productQtyArray[i] = rv.getValueDouble(model.getReceiveQty());
                    productSizeArray[i] = model.getSize().getText();
                    productBatch[i] = model.getBatchNo().getText();
                    productExpiryDate[i] = (LocalDate) model.getExpiryDate().getValue();
                    // Keyed by row id, not product id, so two rows with the same product keep
                    // separate original prices. A repeated row id would keep only the last price.
                    orignalPrices.put(model.getId(), rv.getValueDouble(model.getPurchasePrice()));
                    i++;
                }
            }

            // Added after the combo is filled and after edit data is loaded, so neither step fires
            // the order number listener.
            cboOrderNo.getSelectionModel().selectedItemProperty()
                    .addListener((observable, oldValue, newValue) -> _lambda$load$5(observable, oldValue, newValue));
        });
    }

    /**
     * True as soon as one product row carries the typed barcode. A database error is logged and
     * reported as false, the same as "not found".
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
        // Starts with no order selected, so the order number listener only reacts to a user's
        // choice.
        cboOrderNo.setValue(null);
        //Show bank fields only for bank payments and move the description buttons accordingly
        cboPaymentMethod.valueProperty().addListener((InvalidationListener) event -> {
            if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
                txtBankName.setVisible(false);
                txtBankName.clear();
                txtSlipNo.setVisible(false);
                txtSlipNo.clear();
                // hbxDesButton is removed before it is added again, because a node added twice to
                // the same GridPane throws.
                grdPanAmount.getChildren().remove(hbxDesButton);
                grdPanAmount.add(hbxDesButton, 1, 2, 2, 1);
            } else if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))) {
                txtBankName.setVisible(true);
                txtSlipNo.setVisible(true);
                grdPanAmount.getChildren().remove(hbxDesButton);
                grdPanAmount.add(hbxDesButton, 0, 3, 3, 1);
            }
        });
        btnClose.setOnAction(event -> _lambda$otherVariableAction$8(event));
        ReturnValue rv = new ReturnValue();
        Formatter formatter = new Formatter();
        //Recalculate payable amount when the total changes
        txtTotalAmount.textProperty().addListener((InvalidationListener) observable -> {
            if (rv.getValueDouble(txtDiscountInAmount) != 0.0) {
                txtPayableAmount.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtTotalAmount)
                        - rv.getValueDouble(txtAdvancePaid) - rv.getValueDouble(txtDiscountInAmount)
                        + rv.getValueDouble(txtTax)).toPlainString());
            } else if (rv.getValueDouble(txtDiscountInPercentage) != 0.0) {
                // The percentage is taken on the total after the advance. Example: total 1000,
                // advance 200, 10% gives a discount of 80, and payable is 1000 - 200 - 80 + tax.
                double discountInPercentage = (rv.getValueDouble(txtTotalAmount) - rv.getValueDouble(txtAdvancePaid))
                        * rv.getValueDouble(txtDiscountInPercentage) / 100.0;
                txtPayableAmount.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtTotalAmount)
                        - rv.getValueDouble(txtAdvancePaid) - discountInPercentage + rv.getValueDouble(txtTax))
                        .toPlainString());
            } else if (rv.getValueDouble(txtTax) != 0.0) {
                txtPayableAmount.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtTotalAmount)
                        - rv.getValueDouble(txtAdvancePaid) + rv.getValueDouble(txtTax)).toPlainString());
            } else {
                txtPayableAmount.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtTotalAmount)
                        - rv.getValueDouble(txtAdvancePaid)).toPlainString());
            }
        });
        txtDiscountInAmount.textProperty()
                .addListener((observable, oldValue, newValue) -> _lambda$otherVariableAction$10(formatter, rv,
                observable, oldValue, newValue));
        txtDiscountInPercentage.textProperty()
                .addListener((observable, oldValue, newValue) -> _lambda$otherVariableAction$11(rv, formatter,
                observable, oldValue, newValue));
        txtTax.textProperty()
                .addListener((observable, oldValue, newValue) -> _lambda$otherVariableAction$12(rv, formatter,
                observable, oldValue, newValue));
        // Remaining is payable minus paid. Because this follows every change to payable, a change
        // to the total also updates remaining.
        txtPayableAmount.textProperty()
                .addListener((InvalidationListener) observable -> txtRemainingAmount.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtPayableAmount)
                - rv.getValueDouble(txtPaidAmount)).toPlainString()));
        txtPaidAmount.textProperty()
                .addListener((observable, oldValue, newValue) -> _lambda$otherVariableAction$14(formatter, rv,
                observable, oldValue, newValue));
        btnDiscard.setOnAction(event -> _lambda$otherVariableAction$15(event));
        btnSave.setOnAction(this::saveRecord);
        bankAutoFill();
        supplierAutoFill();
        btnAddSupplier.setOnAction(event -> _lambda$otherVariableAction$17(formatter, event));
        btnAddProduct.setOnAction(event -> _lambda$otherVariableAction$19(event));
        // These fields are calculated, so Tab skips them and goes from one input to the next.
        txtAdvancePaid.setFocusTraversable(false);
        txtPayableAmount.setFocusTraversable(false);
        txtRemainingAmount.setFocusTraversable(false);
    }

    private void bankAutoFill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        // Old suggestions are dropped, so calling this again rebuilds the list and does not add to
        // it.
        if (bankAutoList != null) {
            bankAutoList.getSuggestions().clear();
            bankAutoList = null;
        }
        bankAutoList = new JFXAutoCompletePopup();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<AnchorPane> list = new ArrayList<>();
            // The inner join lists only banks that have statement rows. The balance is total
            // payments in minus total payments out.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT bank_name, SUM(payment_in) - SUM(payment_out) AS total FROM tbl_bank AS b INNER JOIN tbl_bank_statement AS bs ON bs.bank_name = b.id GROUP BY bank_name");
            while (rs.next()) {
                Text lblProduct = new Text(rs.getString("bank_name"));
                Text lblQty = new Text("[Bal " + formatter.getQtyVal(rs.getDouble("total")).toPlainString() + "]");
                // Each row becomes one suggestion item, with the name and its balance shown side
                // by side.
                list.add(sql.getListItem(lblProduct, lblQty));
            }
            //Load data to txt field
            sql.setAutoList1(txtBankName, list, bankAutoList, null, null);

            // The listener follows whether the field is actually shown in the scene, not just its
            // visible flag.
            TreeShowing.treeShowing(txtBankName)
                    .addListener((observable, oldValue, showing) -> _lambda$bankAutoFill$20(observable, oldValue, showing));
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Builds supplier suggestions with ledger balances. When a suggestion is picked, the callback
     * loads that supplier's discount and current balance.
     */
    private void supplierAutoFill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        ArrayList<AnchorPane> list = new ArrayList<>();
        if (supplierAutoList != null) {
            supplierAutoList.getSuggestions().clear();
            supplierAutoList = null;
        }
        supplierAutoList = new JFXAutoCompletePopup();
        //Load data to auto list
        try (Connection con = dbCon.getConnection()) {
            // The left join keeps suppliers that have no ledger rows. Their SUM is NULL, and
            // getDouble reads that as 0. Grouping by name merges suppliers that share a name.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT s.name, SUM(sl.amount) AS amount FROM tbl_supplier AS s LEFT JOIN tbl_supplier_ledger AS sl ON s.id = sl.supplier_id GROUP BY s.name");
            while (rs.next()) {
                Text lblSupplier = new Text(rs.getString("name"));
                Text lblAmount = new Text("[Bal " + formatter.getAmtVal(rs.getDouble("amount")).toPlainString() + "]");
                list.add(sql.getListItem(lblSupplier, lblAmount));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        //Load data to txt field
        sql.setAutoList1(txtSupplier, list, supplierAutoList, () -> {
            //Get suppiler discounts
            try (Connection con = dbCon.getConnection();
                    PreparedStatement ps = con.prepareStatement("SELECT discount FROM tbl_supplier WHERE name = ?")) {
                ps.setString(1, txtSupplier.getText());
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    // Filling the percentage field starts its listener, so a supplier's default
                    // discount changes the payable amount unless a discount amount is already set.
                    txtDiscountInPercentage.setText(formatter.getAmtVal(rs.getDouble("discount")).toPlainString());
                } else {
                    // An unknown supplier name clears the discount instead of keeping the last
                    // supplier's value.
                    txtDiscountInPercentage.clear();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            //Get current balance of supplier
            try (Connection con = dbCon.getConnection();
                    PreparedStatement ps = con.prepareStatement("SELECT SUM(sl.amount) AS amount FROM tbl_supplier AS s LEFT JOIN tbl_supplier_ledger AS sl ON s.id = sl.supplier_id WHERE s.name = ?")) {
                ps.setString(1, txtSupplier.getText());
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    // Shows the same balance figure as the suggestion label, taken again at the
                    // moment of selection.
                    txtSupplierCurrentBal.setText(formatter.getAmtVal(rs.getDouble("amount")).toPlainString());
                } else {
                    txtSupplierCurrentBal.clear();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }, null);

        TreeShowing.treeShowing(txtSupplier)
                .addListener((observable, oldValue, showing) -> _lambda$supplierAutoFill$22(observable, oldValue, showing));
    }

}
