package com.briverio.esalesanalyst.module.purchase.detail.insert;

import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXTextField;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.TextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDate;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.util.Pair;

@SuppressWarnings("ALL")
public class PurchaseInsert {

    //<editor-fold defaultstate="collapsed" desc=" Variables Purchase Model ">
    private JFXDatePicker dpkDate;
    public JFXComboBox<Integer> cboOrderNo;
    private JFXTextField txtSupplier, txtInvoiceNo;
    private TableView<PurchaseInsertModel> tblPurchase;
    private TableColumn<PurchaseInsertModel, TextField> clmBatchNo;
    private TableColumn<PurchaseInsertModel, ComboBox<String>> clmUom;
    private TableColumn<PurchaseInsertModel, TextField> clmPurchasePrice;
    private TableColumn<PurchaseInsertModel, TextField> clmRecQty;
    private JFXTextField txtAdvancePaid, txtDiscountInAmount, txtDiscountInPercentage, txtTax, txtPayableAmount,
            txtPaidAmount, txtRemainingAmount;
    private JFXComboBox<String> cboPaymentMethod;
    private JFXTextField txtDescription, txtBankName, txtSlipNo;

    private int purchaseId;

    private final Model model;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    //</editor-fold>
    private void savePurchaseDetail(int purchaseId, int startRow) {
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);
        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_purchase_detail( order_no, product_id, purchase_id,"
                    + " batch_no, pur_price, rec_qty, amount, expiry_date, uom, packing, sales_tax,"
                    + " wht_tax)VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?)");
            ObservableList<PurchaseInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();
            int uomId;
            int rows = tblPurchase.getItems().size();
            for (int j = startRow; j < rows; j++) {
                PurchaseInsertModel model = sel.get(j);
                uomId = sql.getEntityId("tbl_uom", " category_name = "
                        + sql.getPString(model.getUom().getSelectionModel().getSelectedItem()));
                if (!cboOrderNo.getSelectionModel().isEmpty() && cboOrderNo.getSelectionModel().getSelectedItem() != null) {
                    ps.setInt(1, rv.getValueInt(cboOrderNo));
                } else {
                    ps.setNull(1, Types.NULL);
                }
                ps.setInt(2, model.getProductId());
                ps.setInt(3, purchaseId);
                ps.setString(4, model.getBatchNo().getText());
                ps.setDouble(5, rv.getValueDouble(model.getPurchasePrice()));
                ps.setDouble(6, rv.getValueDouble(model.getReceiveQty()));
                ps.setDouble(7, rv.getValueDouble(model.getAmount().getText()));
                if (model.getExpiryDate().getValue() == null) {
                    ps.setNull(8, Types.DATE);
                } else {
                    ps.setString(8, model.getExpiryDate().getValue().toString());
                }
                ps.setInt(9, uomId);
                ps.setInt(10, rv.getValueInt(model.getSize()));
                ps.setDouble(11, rv.getValueDouble(model.getSalesTax()));
                ps.setDouble(12, rv.getValueDouble(model.getWithholdingTax()));
                ps.addBatch();
            }
            ps.executeBatch();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void savePurchase() {
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);
        int supplierId = sql.getEntityId("tbl_supplier", "name =" + sql.getPString(txtSupplier));
        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_purchase( date, order_no, supplier_id, discount_in_amt,"
                    + " discount_in_per, payable, paid, payment_method, bank_name, slip_no, "
                    + "description, invoice_no, tax, adv_payment)VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            ps.setString(1, String.valueOf(dpkDate.getValue()));
            if (!cboOrderNo.getSelectionModel().isEmpty() && cboOrderNo.getSelectionModel().getSelectedItem() != null) {
                ps.setInt(2, rv.getValueInt(cboOrderNo));
            } else {
                ps.setNull(2, Types.NULL);
            }
            ps.setString(3, String.valueOf(supplierId));
            ps.setDouble(4, rv.getValueDouble(txtDiscountInAmount));
            ps.setDouble(5, rv.getValueDouble(txtDiscountInPercentage));
            ps.setDouble(6, rv.getValueDouble(txtPayableAmount));
            ps.setDouble(7, rv.getValueDouble(txtPaidAmount));
            if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
                ps.setString(8, "Cash");
                ps.setString(9, null);
                ps.setString(10, null);
            } else {
                ps.setString(8, "Bank");
                ps.setString(9, txtBankName.getText());
                ps.setString(10, txtSlipNo.getText());
            }
            ps.setString(11, txtDescription.getText());
            ps.setString(12, txtInvoiceNo.getText());
            ps.setDouble(13, rv.getValueDouble(txtTax));
            ps.setDouble(14, rv.getValueDouble(txtAdvancePaid));
            ps.executeUpdate();
            ps.getConnection().close();
            this.purchaseId = sql.getModuleMaxId("tbl_purchase");
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void cashRegister(int purchaseId) {
        ReturnValue val = new ReturnValue();
        String supplierName = txtSupplier.getText().isEmpty() ? "" : " [" + txtSupplier.getText() + "]";

        //<editor-fold defaultstate="collapsed" desc=" Payment Out ">
        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_cash_register(description, payment_in, payment_out, date,"
                    + " ids) VALUES (?,?,?,?,?)");
            ps.setString(1, "Purchase # " + purchaseId + supplierName);
            ps.setDouble(2, 0);
            ps.setDouble(3, val.getValueDouble(txtPaidAmount));
            ps.setString(4, dpkDate.getValue().toString());
            ps.setString(5, "PC" + purchaseId);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        //</editor-fold>
    }

    private void bankLedger(int purchaseId) {
        SQL sql = new SQL(model);
        int bankId;
        ReturnValue ret_Val = new ReturnValue();
        try {
            bankId = sql.getEntityId("tbl_bank", "bank_name =" + sql.getPString(txtBankName));

            //<editor-fold defaultstate="collapsed" desc=" Payment Out ">
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_bank_statement(date, ids, bank_name, slip, payment_in,"
                    + " payment_out, description) VALUES (?,?,?,?,?,?,?)");
            ps.setString(1, dpkDate.getValue().toString());
            ps.setString(2, "PB" + purchaseId);
            ps.setString(3, String.valueOf(bankId));
            ps.setString(4, txtSlipNo.getText());
            ps.setDouble(5, 0);
            ps.setDouble(6, ret_Val.getValueDouble(txtPaidAmount));
            ps.setString(7, "Purchase # " + purchaseId);
            ps.executeUpdate();
            ps.getConnection().close();
            //</editor-fold>

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private boolean isSupplierExit() {
        SQL sql = new SQL(model);
        try {
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_supplier where name = " + sql.getPString(txtSupplier));
                if (rs.next()) {
                    return true;
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    private boolean isNotFieldsEmpty() {
        if (dpkDate.getValue() != null
                && !txtSupplier.getText().isEmpty()
                && !tblPurchase.getItems().isEmpty()
                && tblPurchase.getItems().isEmpty()
                && !txtPaidAmount.getText().isEmpty()
                && cboPaymentMethod.getSelectionModel().getSelectedItem() != null
                && !txtBankName.getText().isEmpty()) {
            return true;
        }
        String message = "";
        int num = 0;
        if (dpkDate.getValue() == null) {
            num = num + 1;
            message += num + ". " + dpkDate.getPromptText() + "\n";
        }
        if (txtSupplier.getText().isEmpty()) {
            num = num + 1;
            message += num + ". " + txtSupplier.getPromptText() + "\n";
        }
        if (tblPurchase.getItems().isEmpty()) {
            num = num + 1;
            message += num + ". " + hTrans.trans("at_least_one_product") + "\n";
        } else {
            Pair<Integer, String> pair;
            pair = isTableViewNotFieldsEmpty(num);
            num = pair.getKey();
            message += pair.getValue();
        }

        if (txtPaidAmount.getText().isEmpty()) {
            num = num + 1;
            message += num + ". " + txtPaidAmount.getPromptText() + "\n";
        }
        if (cboPaymentMethod.getSelectionModel().getSelectedItem() == null) {
            num = num + 1;
            message += num + ". " + cboPaymentMethod.getPromptText() + "\n";
        }
        if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))) {
            if (txtBankName.getText().isEmpty()) {
                num = num + 1;
                message += num + ". " + txtBankName.getPromptText() + "\n";
            }
        }
        if (message.isEmpty()) {
            return true;
        } else {
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", "")
                    .replaceAll(":", ""));
        }
        return false;
    }

    private Pair<Integer, String> isTableViewNotFieldsEmpty(int num) {
        ObservableList<PurchaseInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();
        int rows = sel.size();
        String message = "";

        for (int j = 0; j < rows; j++) {
            PurchaseInsertModel model = sel.get(j);
            if (!model.getBatchNo().isDisable()) {
                if (model.getUom().getSelectionModel().getSelectedItem() == null
                        || model.getBatchNo().getText().trim().isEmpty()
                        || model.getReceiveQty().getText().isEmpty() || model.getPurchasePrice().getText().isEmpty()) {
                    if (model.getUom().getSelectionModel().getSelectedItem() == null) {
                        num = num + 1;
                        message += num + ". " + clmUom.getText() + "\n";
                    }
                    if (model.getBatchNo().getText().trim().isEmpty()) {
                        num = num + 1;
                        message += num + ". " + clmBatchNo.getText() + "\n";
                    }
                    if (model.getPurchasePrice().getText().isEmpty()) {
                        num = num + 1;
                        message += num + ". " + clmPurchasePrice.getText() + "\n";
                    }
                    if (model.getReceiveQty().getText().isEmpty()) {
                        num = num + 1;
                        message += num + ". " + clmRecQty.getText() + "\n";
                    }
                    break;
                }
            } else {
                if (model.getUom().getSelectionModel().getSelectedItem() == null
                        || model.getReceiveQty().getText().isEmpty() || model.getPurchasePrice().getText().isEmpty()) {
                    if (model.getUom().getSelectionModel().getSelectedItem() == null) {
                        num = num + 1;
                        message += num + ". " + clmUom.getText() + "\n";
                    }
                    if (model.getPurchasePrice().getText().isEmpty()) {
                        num = num + 1;
                        message += num + ". " + clmPurchasePrice.getText() + "\n";
                    }
                    if (model.getReceiveQty().getText().isEmpty()) {
                        num = num + 1;
                        message += num + ". " + clmRecQty.getText() + "\n";
                    }
                    break;
                }
            }
        }
        return new Pair<>(num, message);
    }

    private void supplierLedger(int purchaseNo) {
        try {
            SQL sql = new SQL(model);
            int supplierId = sql.getEntityId("tbl_supplier", "name =" + sql.getPString(txtSupplier));
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_supplier_ledger "
                    + "(supplier_id, date, description, comment, amount, ids) VALUES (?,?,?,?,?,?)");
            if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
                ps.setInt(1, supplierId);
                ps.setString(2, dpkDate.getValue().toString());
                ps.setString(3, "Purchase # " + purchaseNo + " (Cash)");
                ps.setString(4, txtDescription.getText());
                double amount = Float.parseFloat(txtRemainingAmount.getText());
                ps.setFloat(5, (float) amount);
                ps.setString(6, "PC" + purchaseNo);
                ps.executeUpdate();
                ps.getConnection().close();
            } else {
                ps.setInt(1, supplierId);
                ps.setString(2, dpkDate.getValue().toString());
                ps.setString(3, "Purchase # " + purchaseNo + " (Bank)");
                ps.setString(4, txtDescription.getText());
                double amount = Float.parseFloat(txtRemainingAmount.getText());
                ps.setFloat(5, (float) amount);
                ps.setString(6, "PB" + purchaseNo);
                ps.executeUpdate();
                ps.getConnection().close();
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void updateStock() {
        ResultSet rs;
        try {
            ReturnValue rv = new ReturnValue();
            double productQty = 0;
            ObservableList<PurchaseInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();
            int rowCount = sel.size();
            for (int i = 0; i < rowCount; i++) {
                PurchaseInsertModel model = sel.get(i);
                try {
                    try (Connection con = dbCon.getConnection()) {
                        rs = dbCon.csExecuteQuery(con, "SELECT qty FROM tbl_product where id = '" + model.getProductId() + "'");
                        if (rs.next()) {
                            productQty = rs.getDouble("qty");
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_product SET qty=?, location=? WHERE id='" + model.getProductId() + "'");
                ps.setDouble(1, productQty + (rv.getValueDouble(model.getReceiveQty()) * rv.getValueDouble(model.getSize())));
                ps.setString(2, model.getLocation().getText());
                ps.executeUpdate();
                ps.getConnection().close();
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
