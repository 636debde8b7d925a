package com.briverio.esalesanalyst.module.invoice.memorized.insert;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.custom.controls.TextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.fbr.FBRInvoiceHandler;
import com.briverio.esalesanalyst.helper.view.View;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.scene.control.TableView;
import javafx.scene.input.KeyCode;

@SuppressWarnings("unchecked")
public class MemorizedInvoiceInsert {

    //==============================================================================================================================
    private JFXComboBox<String> cboSearchByType;
    private String batchNo;
    public int memorizeInvId;

    private JFXDatePicker dpkDate;
    public JFXComboBox<String> cboInvoiceOn, cboInvoiceType;
    private JFXTextField txtDescription, txtSalesMan, txtBank, txtSlipNo, txtBankDescription, txtBarcode, txtCustomerName,
      txtCustomerCurrentBal;
    private TableView<MemorizedInvoiceModel> tblInvoice;
    private JFXTextField txtTotalAmount, txtCharges, txtAfterCharges, txtDiscount, txtDiscountInPercentage, txtTax,
      txtPayable, txtPaidAmount, txtTotalBalance;
    private JFXCheckBox cbxPrintNote;
    private JFXButton btnUpdate, btnSaveAndPrint, btnSave, btnDiscard;
    private JFXCheckBox chkEnableCashChange;

    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final DbConnection dbCon;
    private final FBRInvoiceHandler fbrInvoiceHandler;
    private boolean fbrIntegrationStatus;

    //==============================================================================================================================
    /*
     * Before insert into table
     */
    private boolean productExistsInTable() {
        String barcode = txtBarcode.getText();
        for (MemorizedInvoiceModel mim : tblInvoice.getItems()) {
            String t = mim.getClmBarCode().getText();
            if (barcode.equals(t)) {
                return true;
            }
        }
        return false;
    }

    private boolean productAndBatchExistsInTable() {
        String barcode = txtBarcode.getText();                                      // barcode    
        for (MemorizedInvoiceModel mim : tblInvoice.getItems()) {
            String t = mim.getClmBarCode().getText();                               //barcode of the table row          
            String b = mim.getClmBatchNo().getText();                           //check batch
            if (barcode.equals(t) && batchNo.equals(b)) {                    //if barcode and batch match
                return true;
            }
        }
        return false;
    }

    private boolean productWithBatchExists(String product, TextField txtBatch) {
        int rows = tblInvoice.getItems().size();
        for (int i = 0; i < rows; i++) {
            MemorizedInvoiceModel mim = tblInvoice.getItems().get(i);
            TextField txtBatch1 = mim.getClmBatchNo();
            String product1 = mim.getClmProduct().getText();
            String batch = mim.getClmBatchNo().getText();

            if (txtBatch != txtBatch1 && !txtBatch.getText().isEmpty() && product.equals(product1) && txtBatch.getText().equals(batch)) {
                return true;
            }
        }
        return false;
    }

    //==============================================================================================================================
    /*
      Insert into table
     */
    private int invoiceId;

    private void customerLedger(int invoiceNo) {
        try {
            SQL sql = new SQL(model);
            int customerId = sql.getEntityId("tbl_customer", "name =" + sql.getPString(txtCustomerName));
            //for new record
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_customer_ledger(customer_id, date, description, amount, ids,comment) VALUES (?,?,?,?,?,?)");
            if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
                ps.setInt(1, customerId);
                ps.setString(2, dpkDate.getValue().toString());
                ps.setString(3, "Invoice # " + invoiceNo + " (Cash)");
                ps.setFloat(4, Float.parseFloat(txtTotalBalance.getText()));
                ps.setString(5, "IC" + invoiceNo);
                ps.setString(6, txtDescription.getText());
                ps.executeUpdate();
                ps.getConnection().close();
            } else {
                ps.setInt(1, customerId);
                ps.setString(2, dpkDate.getValue().toString());
                ps.setString(3, "Invoice # " + invoiceNo + " (Bank)");
                ps.setFloat(4, Float.parseFloat(txtTotalBalance.getText()));
                ps.setString(5, "IB" + invoiceNo);
                ps.setString(6, txtDescription.getText());
                ps.executeUpdate();
                ps.getConnection().close();
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    private void cashRegister(int invoiceNo) {
        ReturnValue retVal = new ReturnValue();
        String customerName = txtCustomerName.getText().isEmpty() ? "" : " [" + txtCustomerName.getText() + "]";       //for cashRegister         
        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_cash_register(description, payment_in, payment_out, date, ids) VALUES (?,?,?,?,?)");
            ps.setString(1, "Invoice # " + invoiceNo + customerName);
            ps.setDouble(2, retVal.getValueDouble(txtPaidAmount));
            ps.setInt(3, 0);
            ps.setString(4, dpkDate.getValue().toString());
            ps.setString(5,  "IC" + invoiceNo);

            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void bankLedger(int invoiceNo) {
        SQL sql = new SQL(model);
        ReturnValue retVal = new ReturnValue();
        int bankId = sql.getEntityId("tbl_bank", "bank_name =" + sql.getPString(txtBank));     //for bankId
        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_bank_statement(date, ids, bank_name, slip, payment_in, payment_out, description) VALUES (?,?,?,?,?,?,?)");
            ps.setString(1, dpkDate.getValue().toString());
            ps.setString(2, "IB" + invoiceNo);
            ps.setString(3, String.valueOf(bankId));
            ps.setString(4, txtSlipNo.getText());
            ps.setDouble(5, retVal.getValueDouble(txtPaidAmount));
            ps.setInt(6, 0);
            ps.setString(7, "Invoice # " + invoiceNo);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private boolean saveInvoice() {
        Time invTime = Time.valueOf(LocalTime.now());
        try {
            SQL sql = new SQL(model);
            int customerId = sql.getEntityId("tbl_customer", "name =" + sql.getPString(txtCustomerName));

            if (fbrIntegrationStatus) {
                boolean success = sendFBRData(invTime, customerId);

                if (!success) {
                    System.out.println("FBR data sending failed. Stop local save.");
                    return false;                   
                }
            }            
            
            String salesManID = null, salesMan = null, bankId = null, slipNo = null;
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_staff WHERE name = " + sql.getPString(txtSalesMan));
                if (rs1.next()) {
                    salesManID = rs1.getString("id");
                } else if (!txtSalesMan.getText().isEmpty()) {
                    salesMan = txtSalesMan.getText();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs2 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_bank WHERE bank_name = " + sql.getPString(txtBank));
                if (rs2.next()) {
                    bankId = rs2.getString("id");
                    slipNo = txtSlipNo.getText();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            ReturnValue retVal = new ReturnValue();
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_invoice (date, customer, sales_man, sales_man_id, paid, balance, total, items, charges, discount, discount_in_per,"
                        + " payable, invoice_type, invoice_on, inv_note, inv_note_status, inv_receipt_note, bank_id, slip_no, inv_time, tax, inv_description) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            
            try {
                ObservableList<MemorizedInvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
                int row_Count = sel.size();
                ps.setString(1, dpkDate.getValue().toString());
                ps.setString(2, String.valueOf(customerId));
                ps.setString(3, salesMan);
                ps.setString(4, salesManID);
                ps.setDouble(5, retVal.getValueDouble(txtPaidAmount));
                ps.setDouble(6, retVal.getValueDouble(txtTotalBalance));
                ps.setDouble(7, retVal.getValueDouble(txtTotalAmount));
                ps.setString(8, String.valueOf(row_Count));
                ps.setDouble(9, retVal.getValueDouble(txtCharges));
                ps.setDouble(10, retVal.getValueDouble(txtDiscount));
                ps.setDouble(11, retVal.getValueDouble(txtDiscountInPercentage));
                ps.setDouble(12, retVal.getValueDouble(txtPayable));
                ps.setString(13, hTrans.transToEng(retVal.getValInString(cboInvoiceType.getSelectionModel().getSelectedItem())));            //invoice_type stored in English form
                ps.setString(14, hTrans.transToEng(retVal.getValInString(cboInvoiceOn.getSelectionModel().getSelectedItem())));            //invoice_on stored in English form
                if (cbxPrintNote.isSelected()) {
                    try (Connection con = dbCon.getConnection()) {
                        ResultSet rs = dbCon.csExecuteQuery(con, "SELECT inv_note FROM tbl_setting");
                        if (rs.next()) {
                            ps.setString(15, rs.getString("inv_note"));
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    ps.setString(16, "Show");
                } else {
                    ps.setString(15, "");
                    ps.setString(16, "");
                }
                try (Connection con = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT inv_receipt_note FROM tbl_setting");
                    if (rs.next()) {
                        ps.setString(17, rs.getString("inv_receipt_note"));
                    } else {
                        ps.setString(17, "");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                ps.setString(18, bankId);
                ps.setString(19, slipNo);
                ps.setTime(20, invTime);
                ps.setDouble(21, retVal.getValueDouble(txtTax));
                ps.setString(22, txtDescription.getText());
                ps.executeUpdate();
                ps.getConnection().close();

                //insert invoice id in memorize
                invoiceId = sql.getModuleMaxId("tbl_invoice");
                PreparedStatement ps1 = dbCon.prepareStatement("UPDATE tbl_memorize_invoice SET invoice_id=?, m_status=?, "
                        + "sales_man=?,sales_man_id=? WHERE id = " + memorizeInvId);
                ps1.setInt(1, invoiceId);
                ps1.setString(2, "Converted");
                ps1.setString(3, salesMan);
                ps1.setString(4, salesManID);
                ps1.executeUpdate();
                ps1.getConnection().close();

                if (fbrIntegrationStatus) {
                    sendFBRData(invTime, customerId);
                }

            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return true;
    }

    private void saveInvoiceDetails(int invoice_Id) {
        ReturnValue retVal = new ReturnValue();
        SQL sql = new SQL(model);
        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_invoice_detail(invoice_id, qty,"
                        + " bonus_qty, price, amt, batch_no, tax, mrp, product_id, pur_price, discount, discount_in_amt, uom, packing) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            //iteration Starts
            ObservableList<MemorizedInvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            int rowCount = sel.size();
            for (int i = 0; i < rowCount; i++) {
                MemorizedInvoiceModel model = sel.get(i);
                int uomId = sql.getEntityId("tbl_uom", " category_name = " + sql.getPString((String) model.getClmUom().getSelectionModel().getSelectedItem()));
                ps.setInt(1, invoice_Id);
                ps.setDouble(2, retVal.getValueDouble(model.getClmQty()));
                ps.setDouble(3, retVal.getValueDouble(model.getClmBonusQty()));
                ps.setDouble(4, retVal.getValueDouble(model.getClmPrice()));
                ps.setDouble(5, retVal.getValueDouble(model.getClmTotal().getText()));
                ps.setString(6, model.getClmBatchNo().getText());
                ps.setDouble(7, retVal.getValueDouble(model.getClmTax().getText()));
                ps.setDouble(8, retVal.getValueDouble(model.getLblMrpPrice().getText()));
                ps.setInt(9, model.getProductId());
                ps.setDouble(10, retVal.getValueDouble(model.getClmAvgPurchasePrice()));
                //discount
                if (retVal.getValueDouble(model.getClmDiscount()) > 0) {
                    ps.setDouble(11, retVal.getValueDouble(model.getClmDiscount()));
                } else {
                    ps.setNull(11, 0);
                }
                //discount in rs
                if (retVal.getValueDouble(model.getClmDiscountInRs()) > 0) {
                    ps.setDouble(12, retVal.getValueDouble(model.getClmDiscountInRs().getText()));
                } else {
                    ps.setNull(12, 0);
                }
                //uom
                
                ps.setString(13, String.valueOf(uomId));
                ps.setInt(14, retVal.getValueInt(model.getClmSize()));
                ps.addBatch();
            }
            //iteration ends
            ps.executeBatch();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void updateStock() {
        ReturnValue retVal = new ReturnValue();
        try {
            ObservableList<MemorizedInvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            int rowCount = sel.size();
            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_product SET qty=? Where id =?");
            for (int i = 0; i < rowCount; i++) {
                MemorizedInvoiceModel model = sel.get(i);
                try (Connection con = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_product WHERE id ='" + model.getProductId() + "'");
                    while (rs.next()) {

                        double productWiseQuantity = rs.getDouble("qty");
                        double totalQuantity = productWiseQuantity - (retVal.getValueDouble(model.getClmQty()) + retVal.getValueDouble(model.getClmBonusQty()))
                                * retVal.getValueDouble(model.getClmSize());
                        ps.setDouble(1, totalQuantity);
                        ps.setInt(2, model.getProductId());

                        ps.addBatch();

                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

            }
            ps.executeBatch();
            ps.getConnection().close();

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void insertCompleteStock(int invoice_Id) {
        SQL sql = new SQL(model);
        ReturnValue rv = new ReturnValue();

        try {
            ObservableList<MemorizedInvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            int rowCount = sel.size();
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_stock(date, batch_no, quantity, expiry_date, expiry_status, stock_type, product_id, description, ids, balance, pur_price) VALUES (?,?,?,?,?,?,?,?,?,?,?)");
            for (int i = 0; i < rowCount; i++) {
                MemorizedInvoiceModel model = sel.get(i);
                //purchase price of the product's batch from its stock records
                double perPrice = 0;
                try (Connection con = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT CASE WHEN SIGN(SUM(balance)) > 0 AND SIGN(SUM(quantity)) > 0 THEN SUM(balance) / SUM(quantity)"
                            + " WHEN 1 * SIGN(SUM(balance)) > 0 THEN 1 * SUM(balance) ELSE (SELECT pur_price FROM tbl_stock WHERE product_id = '" + model.getProductId() + "'"
                            + " AND batch_no = " + sql.getPString(model.getClmBatchNo()) + " AND pur_price > 0 ORDER BY id DESC, date DESC LIMIT 1) END AS pur_price"
                            + " FROM tbl_stock WHERE product_id = '" + model.getProductId() + "' AND batch_no = " + sql.getPString(model.getClmBatchNo()));

                    if (rs.next()) {
                        perPrice = rs.getDouble("pur_price");
                    }
                }

                ps.setString(1, dpkDate.getValue().toString());
                ps.setString(2, model.getClmBatchNo().getText());
                ps.setDouble(3, -(rv.getValueDouble(model.getClmQty()) + rv.getValueDouble(model.getClmBonusQty())) * rv.getValueDouble(model.getClmSize()));
                ps.setNull(4, Types.DATE);
                ps.setString(5, "OFF");
                ps.setString(6, "Invoice");
                ps.setInt(7, model.getProductId());
                ps.setString(8, "#" + invoice_Id);
                ps.setString(9, "I" + invoice_Id);
                ps.setDouble(10, perPrice * (-(rv.getValueDouble(model.getClmQty()) + rv.getValueDouble(model.getClmBonusQty())) * rv.getValueDouble(model.getClmSize())));// - balance
                ps.setDouble(11, perPrice);          //for pur_price
                ps.addBatch();
            }
            //iteration ends
            ps.executeBatch();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    //==============================================================================================================================

    private void clearFields(boolean status) {
        if (status) {
            cboInvoiceType.setValue(hTrans.trans("retail"));  //translated value
            cboInvoiceOn.setValue(hTrans.trans("cash"));  //translated value         
            txtSalesMan.clear();
        }
        dpkDate.setValue(LocalDate.now());
        txtBank.clear();
        txtTotalAmount.clear();
        txtCharges.clear();
        txtAfterCharges.clear();
        txtDiscount.clear();
        txtDiscountInPercentage.clear();
        txtDescription.clear();
        txtBankDescription.clear();
        txtPaidAmount.clear();
        txtPayable.clear();
        txtSlipNo.clear();
        txtTotalBalance.clear();
        tblInvoice.getItems().clear();
        txtCustomerName.clear();
        txtCustomerCurrentBal.clear();
        txtBarcode.requestFocus();

    }

    //==============================================================================================================================    
    private void load() {
        /*
        * Others Actions
         */
        btnSaveAndPrint.setOnAction(event -> _lambda$load$55((ActionEvent) event));
        cboSearchByType.getSelectionModel().selectedItemProperty().addListener((ob, o, n) -> _lambda$load$56(ob, o, n));

        /*
            * Actions on Save & Update Button
         */
        chkEnableCashChange.selectedProperty().addListener((ob, o, n) -> _lambda$load$57(ob, o, n));
        btnSave.setOnAction(event -> _lambda$load$58((ActionEvent) event));

        //updateAction
        btnUpdate.setOnAction(this::saveMemorizeInvoice);

        btnDiscard.setOnAction(event -> _lambda$load$59((ActionEvent) event));

        /*
        * All Shortcut
         */
        hView.buttonShortcut(btnSave, btnUpdate, btnSaveAndPrint, null, btnDiscard, null);

        otherVariableAction();

        //remaining setup runs later on the FX thread
        Platform.runLater(() -> {
            getPurPriceInInvoiceSetting();

            fbrIntegrationStatus = fbrInvoiceHandler.getFBRStatus();
            if (fbrIntegrationStatus) {
                txtCharges.setText("1");                
                txtCharges.setDisable(true);                           //make it non editable 
                txtTax.setDisable(true);
            }

            txtBarcode.requestFocus();
            Func fn = new Func(model);
            fn.setShortcutKey(cboSearchByType, KeyCode.F10);
            fn.setShortcutKey(cboInvoiceType, KeyCode.F9);
            fn.setShortcutKey(txtCustomerName, KeyCode.F3);
            fn.setShortcutKey(txtDiscount, KeyCode.F12);
            fn.setShortcutKey(txtPaidAmount, KeyCode.F8);

            //Render Memorize Invoice Product Details            
            getMemorizeInvoiceData();
            getSalesmanName();
        });
        readSetting();
    }
}
