package com.briverio.esalesanalyst.module.invoice.detail.insert;

import com.jfoenix.controls.JFXCheckBox;
import com.briverio.esalesanalyst.custom.controls.ComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.custom.controls.TextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Types;
import java.time.LocalTime;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.ObservableList;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.util.Pair;

public class InvoiceInsert  {


    //ComboBoxes
    public JFXComboBox<String> cboInvoiceOn, cboInvoiceType;
    private JFXDatePicker dpkDate;
    
    private JFXTextField txtBank, txtSlipNo,
            txtDescription, txtSalesMan, txtBarcode, txtCustomerName;
    //TableView
    private TableView<InvoiceModel> tblInvoice;
    private TableColumn<InvoiceModel, ComboBox<String>> clmUom;
    private TableColumn<InvoiceModel, TextField> clmPrice, clmQuantity, clmBatchNo;
    
    private JFXTextField txtTotalAmount,
            txtCharges, txtDiscount, txtDiscountInPercentage,
            txtTax, txtPayable, txtPaidAmount, txtTotalBalance;
    private JFXCheckBox cbxPrintNote;
    
    // Lists the empty required cells of the first incomplete row, numbered on from num.
    private Pair<Integer, String> isTableViewNotFieldsEmpty(int num) {
        String message = "";
        ObservableList<InvoiceModel> sel
                = tblInvoice.getSelectionModel().getTableView().getItems();
        int rows = sel.size();
        for (int j = 0; j < rows; j++) {
            InvoiceModel mdl = sel.get(j);
            // A row with its batch field disabled needs no batch number, so only unit, quantity
            // and price are checked for it.
            if (!mdl.getClmBatchNo().isDisable()) {
                if (mdl.getClmUom().getSelectionModel().getSelectedItem() == null
                        || mdl.getClmBatchNo().getText().trim().isEmpty()
                        || mdl.getClmQty().getText().isEmpty()
                        || mdl.getClmPrice().getText().isEmpty()) {
                    if (mdl.getClmUom().getSelectionModel().getSelectedItem() == null) {
                        num = num + 1;
                        message = message + num + ". " + clmUom.getText() + "\n";
                    }
                    if (mdl.getClmBatchNo().getText().trim().isEmpty()) {
                        num = num + 1;
                        message = message + num + ". " + clmBatchNo.getText() + "\n";
                    }
                    if (mdl.getClmQty().getText().isEmpty()) {
                        num = num + 1;
                        message = message + num + ". " + clmQuantity.getText() + "\n";
                    }
                    if (mdl.getClmPrice().getText().isEmpty()) {
                        num = num + 1;
                        message = message + num + ". " + clmPrice.getText() + "\n";
                    }
                    // Only the first incomplete row is listed. Rows after it are not checked until
                    // this one is filled in.
                    break;
                }
            } else if (mdl.getClmUom().getSelectionModel().getSelectedItem() == null
                    || mdl.getClmQty().getText().isEmpty()
                    || mdl.getClmPrice().getText().isEmpty()) {
                if (mdl.getClmUom().getSelectionModel().getSelectedItem() == null) {
                    num = num + 1;
                    message = message + num + ". " + clmUom.getText() + "\n";
                }
                if (mdl.getClmQty().getText().isEmpty()) {
                    num = num + 1;
                    message = message + num + ". " + clmQuantity.getText() + "\n";
                }
                if (mdl.getClmPrice().getText().isEmpty()) {
                    num = num + 1;
                    message = message + num + ". " + clmPrice.getText() + "\n";
                }
                break;
            }
        }
        // The returned count lets the caller keep numbering further messages. For example, with
        // num = 2 and a row missing its unit and price, the message is "3. <unit header>" and "4.
        // <price header>", and 4 is returned.
        return new Pair<>(num, message);
    }

    //String
    private String batchNo;
    private int invoiceId;
    int[] productIdArray = null;
    double[] productQtyArray = null;
    double[] productBonusQtyArray = null;
    String[] productSizeArray = null;


    private final Model model;
    private final Trans hTrans;
    private final DbConnection dbCon;
    private boolean fbrIntegrationStatus;

    /**
     * True when the product whose barcode is in txtBarcode is already in the table as a row with
     * its batch field disabled, meaning it is sold without batch numbers.
     */
    private boolean productWithoutBatchExists() {
        int rows = tblInvoice.getItems().size();
        String barcode = txtBarcode.getText();
        for (int i = 0; i < rows; i++) {
            InvoiceModel model = tblInvoice.getItems().get(i);
            String barcode1 = model.getClmBarCode().getText();
            TextField txtBatchNo = model.getClmBatchNo();
            if (barcode.equals(barcode1)
                    && txtBatchNo.isDisable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches on barcode alone and ignores batch.
     */
    private boolean productExistsInTable() {
        String barcode = txtBarcode.getText();
        for (InvoiceModel model : tblInvoice.getItems()) {
            String barcode1 = model.getClmBarCode().getText();
            if (barcode.equals(barcode1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * batchNo must be set before this is called, because it is dereferenced for every row whose
     * barcode matches.
     */
    private boolean productAndBatchExistsInTable() {
        String barcode = txtBarcode.getText();
        for (InvoiceModel model : tblInvoice.getItems()) {
            String barcode1 = model.getClmBarCode().getText();
            String batchNo1 = model.getClmBatchNo().getText();
            if (barcode.equals(barcode1) && batchNo.equals(batchNo1)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Checks whether another row already uses the same product name and the same batch number as
     * txtBatch.
     */
    private boolean productWithBatchExists(String product, TextField txtBatch) {
        int rows = tblInvoice.getItems().size();

        for (int i = 0; i < rows; i++) {
              InvoiceModel model = tblInvoice.getItems().get(i);
            TextField txtBatch1 = model.getClmBatchNo();
            String product1 = model.getClmProduct().getText();
            String batch = model.getClmBatchNo().getText();
            
            // The reference comparison skips the row that owns txtBatch itself, so a row never
            // counts as a duplicate of its own batch number. An empty batch number is never
            // reported as a duplicate.
            if (txtBatch != txtBatch1
                    && !txtBatch.getText().isEmpty()
                    && product.equals(product1) 
                    && txtBatch.getText().equals(batch)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The customer is looked up by the name typed in txtCustomerName.
     */
    private void customerLedger(int invoiceNo) {
        try {
            SQL sql = new SQL(model);
            int customerId = sql.getEntityId("tbl_customer", "name =" + sql.getPString(txtCustomerName));

            PreparedStatement ps = dbCon.prepareStatement(
                    "INSERT INTO tbl_customer_ledger (customer_id, date, description, amount, ids, comment) VALUES (?,?,?,?,?,?)");
            // The selected item is compared with the translated "cash" label, not an English
            // constant, so this works in whichever language the combo box is showing.
            if(Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
                ps.setInt(1, customerId);
                ps.setString(2, dpkDate.getValue().toString());
                ps.setString(3, "Invoice # " + invoiceNo + " (Cash)");
                // txtTotalBalance must hold a number. Float.parseFloat throws
                // NumberFormatException on empty or non-numeric text, and only SQLException is
                // caught here.
                ps.setFloat(4, Float.parseFloat(txtTotalBalance.getText()));
                // The ids value "IC" or "IB" plus the invoice number links this ledger row to the
                // matching cash register or bank statement entry, which use the same prefix.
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
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void cashRegister(int invoiceNo) {
        ReturnValue val = new ReturnValue();
        // The customer name is appended in brackets only when one was entered. For example,
        // invoice 15 for Ali gives "Invoice # 15 [Ali]", and with no name it gives "Invoice # 15".
        String customerName = txtCustomerName.getText().isEmpty() ? "" : " [" + txtCustomerName.getText() + "]";
        try {
            PreparedStatement ps = dbCon.prepareStatement(
                    "INSERT INTO tbl_cash_register(description, payment_in, payment_out, date, ids) VALUES (?,?,?,?,?)");
            ps.setString(1, "Invoice # " + invoiceNo + customerName);
            ps.setDouble(2, val.getValueDouble(txtPaidAmount));
            // A sale only brings money in, so payment_out is always 0.
            ps.setInt(3, 0);
            ps.setString(4, dpkDate.getValue().toString());
            ps.setString(5, "IC" + invoiceNo);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }


    }

    private void bankLedger(int invoiceNo) {
        SQL sql = new SQL(model);
        ReturnValue retVal = new ReturnValue();
        // The bank is resolved from the name in txtBank.
        int bankId = sql.getEntityId("tbl_bank", "bank_name =" + sql.getPString(this.txtBank));

        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_bank_statement(date, ids, bank_name, slip, payment_in, payment_out, description) VALUES (?,?,?,?,?,?,?)");
            ps.setString(1, dpkDate.getValue().toString());
            ps.setString(2, "IB" + invoiceNo);
            // The bank_name column receives the bank's id as text, not its name.
            ps.setString(3, String.valueOf(bankId));
            ps.setString(4, txtSlipNo.getText());
            ps.setDouble(5, retVal.getValueDouble(txtPaidAmount));
            ps.setInt(6, 0);
            ps.setString(7, "Invoice # " + invoiceNo);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private boolean saveInvoice() {

        try {
            SQL sql = new SQL(model);
            // The time is taken once, so the value sent to FBR and the inv_time stored locally are
            // the same.
            Time invTime = Time.valueOf(LocalTime.now());

            int customerId = sql.getEntityId("tbl_customer", "name =" + sql.getPString(txtCustomerName));

            //FBR
            if (fbrIntegrationStatus) {
                boolean valid = sendFBRData(invTime, customerId);
                if (!valid) {
                    System.out.println("FBR data sending failed. Stop local save.");
                    return false;
                }
            }


            String salesManID = null;
            String salesMan = null;
            String bankId = null;
            String slipNo = null;

            try (Connection con = dbCon.getConnection()) {
                PreparedStatement psStaff = con.prepareStatement("SELECT id FROM tbl_staff WHERE name = ?");
                psStaff.setString(1, txtSalesMan.getText());
                ResultSet rs1 = psStaff.executeQuery();
                // If the salesman is a known staff member, only the id is stored. If the name is
                // new and not empty, only the name is stored. If the field is empty, both stay
                // null.
                if (rs1.next()) {
                    salesManID = rs1.getString("id");

                } else if (!txtSalesMan.getText().isEmpty()) {
                    salesMan = txtSalesMan.getText();
                    // new sales man
                }
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }
            try (Connection con = dbCon.getConnection()) {
                PreparedStatement psBank = con.prepareStatement("SELECT id FROM tbl_bank WHERE bank_name = ?");
                psBank.setString(1, this.txtBank.getText());
                ResultSet rs2 = psBank.executeQuery();
                // The slip number is kept only when the bank name matches a row. Without a known
                // bank, bank_id and slip_no are both stored as null.
                if (rs2.next()) {
                    bankId = rs2.getString("id");
                    slipNo = txtSlipNo.getText();
                }
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }

            ReturnValue retVal = new ReturnValue();
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_invoice(date, customer, sales_man, sales_man_id, paid, balance, total, items, charges, discount, discount_in_per, payable, invoice_type, invoice_on, inv_note, inv_note_status, inv_receipt_note, bank_id, slip_no, inv_time, tax, inv_description) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            try {
                ObservableList<InvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
                int row_Count = sel.size();
                ps.setString(1, dpkDate.getValue().toString());
                ps.setString(2, String.valueOf(customerId));
                ps.setString(3, salesMan);
                ps.setString(4, salesManID);
                ps.setDouble(5, retVal.getValueDouble(txtPaidAmount));
                ps.setDouble(6, retVal.getValueDouble(txtTotalBalance));
                ps.setDouble(7, retVal.getValueDouble(txtTotalAmount));
                // items holds the number of table rows, not the total quantity sold.
                ps.setString(8, String.valueOf(row_Count));
                ps.setDouble(9, retVal.getValueDouble(txtCharges));
                ps.setDouble(10, retVal.getValueDouble(txtDiscount));
                ps.setDouble(11, retVal.getValueDouble(txtDiscountInPercentage));
                ps.setDouble(12, retVal.getValueDouble(txtPayable));
                // The combo box values are stored in English through transToEng, whatever the
                // display language is.
                ps.setString(13, hTrans.transToEng(retVal.getValInString(cboInvoiceType.getSelectionModel().getSelectedItem())));
                ps.setString(14, hTrans.transToEng(retVal.getValInString(cboInvoiceOn.getSelectionModel().getSelectedItem())));

                if (cbxPrintNote.isSelected()) {
                    try (Connection con = dbCon.getConnection()) {
                        ResultSet rs = dbCon.csExecuteQuery(con, "SELECT inv_note FROM tbl_setting");
                        if (rs.next()) {
                            ps.setString(15, rs.getString("inv_note"));
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    // With the print note on, the note text comes from tbl_setting and the status
                    // is "Show". With it off, both columns are empty strings.
                    ps.setString(16, "Show");
                } else {
                    ps.setString(15, "");
                    ps.setString(16, "");
                }
                // If tbl_setting has no row or the query fails, the receipt note is stored as an
                // empty string.
                String invReceiptNote = "";
                try (Connection con = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT inv_receipt_note FROM tbl_setting");
                    if (rs.next()) {
                        invReceiptNote = rs.getString("inv_receipt_note");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }
                ps.setString(17, invReceiptNote);
                ps.setString(18, bankId);
                ps.setString(19, slipNo);
                ps.setTime(20, invTime);
                ps.setDouble(21, retVal.getValueDouble(txtTax));
                ps.setString(22, txtDescription.getText());
                ps.executeUpdate();
                ps.getConnection().close();
                // The new invoice id is read back as the table's highest id right after the
                // insert. Callers then pass invoiceId on to the detail, ledger and register
                // writes.
                invoiceId = sql.getModuleMaxId("tbl_invoice");
                return true;

            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }


        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return true;
    }

    /**
     * Rows from startRow to the end of the table are inserted for invoice_Id. Rows before startRow
     * are skipped, so a caller can append only rows that are not yet saved.
     */
    private void saveInvoiceDetails(int invoice_Id, int startRow) {
        ReturnValue retVal = new ReturnValue();
         SQL sql = new SQL(model);

        try {

            PreparedStatement ps = dbCon.prepareStatement(
                    "INSERT INTO tbl_invoice_detail(invoice_id, qty, bonus_qty, price, amt, batch_no, tax, product_id, pur_price, discount, discount_in_amt, uom, packing, mrp) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            ObservableList<InvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            int count = sel.size();
            for (int i = startRow; i < count; i++) {
                InvoiceModel model = sel.get(i);

                // The unit is resolved by its category name, and its id is stored as text in the
                // uom column.
                int uomId = sql.getEntityId("tbl_uom", " category_name = " + sql.getPString(model.getClmUom().getSelectionModel().getSelectedItem()));

                ps.setInt(1, invoice_Id);
                ps.setDouble(2, retVal.getValueDouble(model.getClmQty()));
                ps.setDouble(3, retVal.getValueDouble(model.getClmBonusQty()));
                ps.setDouble(4, retVal.getValueDouble(model.getClmPrice()));
                ps.setDouble(5, retVal.getValueDouble(model.getClmTotal()));
                ps.setString(6, model.getClmBatchNo().getText());
                ps.setDouble(7, retVal.getValueDouble(model.getClmTax()));
                ps.setInt(8, model.getProductId());
                ps.setDouble(9, retVal.getValueDouble(model.getClmAvgPurchasePrice()));
                // A discount of zero or less is stored as NULL rather than 0, in both the
                // percentage and the amount column.
                if (retVal.getValueDouble(model.getClmDiscount()) > 0) {
                    ps.setDouble(10, retVal.getValueDouble(model.getClmDiscount()));
                } else {
                    ps.setNull(10, Types.NULL);
                }
                if (retVal.getValueDouble(model.getClmDiscountInRs()) > 0) {
                    ps.setDouble(11, retVal.getValueDouble(model.getClmDiscountInRs()));
                } else {
                    ps.setNull(11, Types.NULL);
                }
                ps.setString(12, String.valueOf(uomId));
                ps.setInt(13, retVal.getValueInt(model.getClmSize()));
                ps.setDouble(14, retVal.getValueDouble(model.getMrpPrice()));
                ps.addBatch();

            }
            // All rows go out in one batch. If the table has no rows from startRow onward, the
            // batch is empty and nothing is inserted.
            ps.executeBatch();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Deducts every table row from product stock, counting bonus quantity as sold stock.
     */
    private void updateStock() {
        try (Connection con = dbCon.getConnection()) {
            ReturnValue rv = new ReturnValue();
            double productQty = 0;
            ObservableList<InvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            int count = sel.size();
            for (int i = 0; i < count; i++) {
                InvoiceModel model = sel.get(i);
                // The current qty is read first because the update writes an absolute value, not
                // an increment.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT qty FROM tbl_product where id = '" + model.getProductId() + "'");
                if (rs.next()) {
                    productQty = rs.getDouble("qty");
                }
                PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_product SET qty=? WHERE id='"
                        + model.getProductId() + "'");

                // Stock falls by (qty + bonus) × packing size. For example, qty 2, bonus 1 and
                // size 12 on a stock of 100 leaves 100 − 36 = 64.
                ps.setDouble(1, productQty - ((rv.getValueDouble(model.getClmQty()) + rv.getValueDouble(model.getClmBonusQty())) * rv.getValueDouble(model.getClmSize())));
                ps.executeUpdate();
                ps.getConnection().close();
            }

        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    // Adds the quantities held in the product arrays back to the stock.
    private void updateOverallStock() {
        ReturnValue rv = new ReturnValue();
        try (Connection con = dbCon.getConnection()) {

            for (int i = 0; i < productIdArray.length; i++) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_product WHERE id ='" + productIdArray[i] + "'");

                while (rs.next()) {
                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_product SET qty=? Where id =?");
                    double productWiseQuantity = rs.getDouble("qty");
                    // For example, stock 64 plus (2 + 1) × 12 gives 100 again.
                    double totalQuantity = productWiseQuantity + ((productQtyArray[i] + productBonusQtyArray[i]) * rv.getValueDouble(productSizeArray[i]));
                    ps.setDouble(1, totalQuantity);
                    ps.setInt(2, productIdArray[i]);
                    ps.executeUpdate();
                    ps.getConnection().close();
                }
            }

        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

}
