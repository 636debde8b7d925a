/*
 * Drives an invoice-entry form: its fields hold the invoice header, a table of line items and the
 * money totals, and its helpers read and write invoice, product and stock rows through the shared
 * dbCon. load wires the buttons and table settings, then on the FX thread either fills the form
 * from the stored invoice when isEdit is set or loads the default note status. In edit mode the
 * rows read back are copied into productIdArray and productQtyArray, which updateOverallStock adds
 * back to product quantities. updateStock subtracts the current table quantities, and
 * insertCompleteStock records them as negative stock movements.
 */
package com.briverio.esalesanalyst.module.invoice.insert;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.View;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.scene.control.TableView;

/**
 * Holds every form control as a field; isEdit and editInvoiceId decide whether the form starts
 * empty or is refilled from a stored invoice.
 */
public class InvoiceInsert {

    private JFXDatePicker date;
    public JFXComboBox cboInvoiceType;
    private JFXTextField txtSalesMan;
    public JFXComboBox cboInvoiceOn;
    private JFXTextField txtBank;
    private JFXTextField txtSlipNo;
    private JFXTextField txtDiscription;
    private JFXTextField txtBarcode;
    private JFXTextField txtCustomerName;
    private TableView<InvoiceModel> tblInvoice;
    private JFXTextField txtTotalAmount;
    private JFXTextField txtCharges;
    private JFXTextField txtAfterCharges;
    private JFXTextField txtDiscount;
    private JFXTextField txtDiscountInPercentage;
    private JFXTextField txtTax;
    private JFXTextField txtPayable;
    private JFXTextField txtPaidAmount;
    private JFXTextField txtTotalBalance;
    private JFXCheckBox cbxPrintNote;
    public JFXButton btnMemorize;
    private JFXButton btnSaveAndPrint;
    private JFXButton btnSave;
    private JFXButton btnDiscard;
    /**
     * Starts at 0 and is overwritten by getInvoiceId with the id of the last tbl_invoice row it
     * reads.
     */
    private int invoiceId = 0;
    public boolean isEdit;
    /**
     * Key used by getInvoiceData for both the header query and the tbl_invoice_detail query.
     */
    public int editInvoiceId;
    /**
     * Stays null until edit mode fills it in load or clearFields; paired by index with
     * productQtyArray, and updateOverallStock walks it by length, so it must be filled first.
     */
    int[] productIdArray = null;
    double[] productQtyArray = null;
    /**
     * Hidden after getInvoiceData writes into the matching field, so the filled text does not
     * leave a suggestion list open.
     */
    private final JFXAutoCompletePopup customerAutoList;
    private final JFXAutoCompletePopup salesManAutoList;
    private final JFXAutoCompletePopup bankNameAutoList;
    //Framework instances
    private Model model;
    private View hView;
    /**
     * trans turns keys such as retail, cash and bank into the strings compared with stored invoice
     * values.
     */
    private Trans hTrans;
    private Connection dbCon;

    /**
     * For each table row, reads the product's current qty and writes back qty minus the row
     * quantity, e.g. stock 10 and row quantity 3 give 7. productQty is declared outside the loop,
     * so when the SELECT finds no row the value from the previous row, or 0 for the first, is
     * used.
     */
    private void updateStock() {
        try (java.sql.Connection con = dbCon.getConnection()) {
            ReturnValue rv = new ReturnValue();
            double productQty = 0;
            // Going through the selection model back to the table returns every row, not only the
            // selected ones.
            ObservableList<InvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            int count = sel.size();
            for (int i = 0; i < count; i++) {
                InvoiceModel model = sel.get(i);
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT qty FROM tbl_product where id = '" + model.getProductId() + "'");
                if (rs.next()) {
                    productQty = rs.getDouble("qty");
                }
                PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_product SET qty=? WHERE id='" + model.getProductId() + "'");
                // The row quantity is read from the row's qty control through ReturnValue.
                ps.setDouble(1, (productQty - rv.getValuDouble(model.getClmQty())));
                ps.executeUpdate();
                ps.getConnection().close();
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Reverses the quantities saved when the invoice was loaded for editing, e.g. stock 7 plus a
     * saved quantity of 3 gives 10. All updates go into one batch sent by a single executeBatch.
     */
    private void updateOverallStock() {
        try (java.sql.Connection con = dbCon.getConnection()) {
            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_product SET qty=? Where id =?");
            ResultSet rs;
            for (int i = 0; i < productIdArray.length; i++) {
                rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_product WHERE id ='" + productIdArray[i] + "'");
                // One batch entry is added for each product row the SELECT returns for this id.
                while (rs.next()) {
                    double total_Quantity = 0;
                    double product_Wise_quantity = rs.getDouble("qty");
                    total_Quantity = product_Wise_quantity + productQtyArray[i];
                    ps.setDouble(1, total_Quantity);
                    ps.setInt(2, productIdArray[i]);
                    ps.addBatch();
                }
            }
            ps.executeBatch();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Inserts one tbl_stock row per table line, with consecutive ids starting at stockId, or at
     * sql.getIncId("tbl_stock") when stockId is 0. If that call gives 50, three lines get ids 50,
     * 51 and 52.
     */
    private void insertCompleteStock(int invoice_Id, int stockId) {
        ReturnValue rv = new ReturnValue();
        try {
            ObservableList<InvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            int count = sel.size();
            SQL sql = new SQL(model);
            int newProductId = (stockId == 0 ? sql.getIncId("tbl_stock") : stockId);
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_stock(id,date, batch_no, quantity, expiry_date,expiry_status,stock_type,product_id,description, ids) "
                    + "VALUES (?,?,?,?,?,?,?,?,?,?)");
            for (int i = 0; i < count; i++) {
                InvoiceModel model = sel.get(i);
                ps.setInt(1, newProductId++);
                ps.setString(2, date.getValue().toString());
                ps.setString(3, model.getClmBatchNo().getText());
                // Stored negative to mark stock leaving, so a row quantity of 3 is written as -3.
                ps.setDouble(4, -rv.getValuDouble(model.getClmQty()));
                ps.setNull(5, Types.DATE);
                ps.setString(6, "OFF");
                ps.setString(7, "Invoice");
                ps.setInt(8, model.getProductId());
                // For invoice 12 the description is "#12" and ids is "I12", which ties the stock
                // rows back to their invoice.
                ps.setString(9, "#" + invoice_Id);
                ps.setString(10, "I" + invoice_Id);
                ps.addBatch();
            }
            ps.executeBatch();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * With status true, also resets the date to today, type to retail, payment to cash and the
     * salesman. The other fields and the table are cleared every time, and in edit mode the stored
     * invoice is reloaded and the quantity snapshot taken again, so the form goes back to the
     * saved invoice instead of staying empty.
     */
    private void clearFields(boolean status) {
        if (status) {
            date.setValue(LocalDate.now());
            cboInvoiceType.setValue(hTrans.trans("retail"));
            cboInvoiceOn.setValue(hTrans.trans("cash"));
            txtSalesMan.clear();
        }
        txtBank.clear();
        txtTotalAmount.clear();
        txtCharges.clear();
        txtAfterCharges.clear();
        txtDiscount.clear();
        txtTax.clear();
        txtDiscountInPercentage.clear();
        txtDiscription.clear();
        txtPaidAmount.clear();
        txtPayable.clear();
        txtSlipNo.clear();
        txtTotalBalance.clear();
        tblInvoice.getItems().clear();
        txtCustomerName.clear();
        // Focus returns to the barcode field, where the next line item is entered.
        txtBarcode.requestFocus();
        if (isEdit) {
            getInvoiceData();
            ReturnValue rv = new ReturnValue();
            int index = 0;
            ObservableList<InvoiceModel> sel = tblInvoice.getItems();
            productIdArray = new int[sel.size()];
            productQtyArray = new double[sel.size()];
            for (InvoiceModel model : sel) {
                productIdArray[index] = model.getProductId();
                productQtyArray[index] = rv.getValuDouble(model.getClmQty());
                index++;
            }
        }
    }

    /**
     * Routes each button's action to its own handler, registers keyboard shortcuts and applies the
     * table's read and write settings under the key "tblNewInvoice".
     */
    private void load() {
        btnSaveAndPrint.setOnAction(event -> _lambda$load$39(event));

        btnMemorize.setOnAction(event -> _lambda$load$40(event));
        btnSave.setOnAction(event -> _lambda$load$41(event));

        btnDiscard.setOnAction(event -> _lambda$load$42(event));

        hView.buttonShortcut(btnSave, null, btnSaveAndPrint, btnMemorize, btnDiscard, null);
        otherVariableAction();
        Func fn = new Func(model);
        fn.getTForRead(tblInvoice, "tblNewInvoice");
        fn.getTForWrite(tblInvoice, "tblNewInvoice");

        //EDIT Invoice
        Platform.runLater(() -> {
            // Because Platform.runLater defers this branch, isEdit and editInvoiceId are read when
            // the queued task runs, not when load is called.
            if (isEdit) {
                //all invoice data get
                getInvoiceData();
                ReturnValue rv = new ReturnValue();
                int index = 0;
                ObservableList<InvoiceModel> sel = tblInvoice.getItems();
                productIdArray = new int[sel.size()];
                productQtyArray = new double[sel.size()];
                // Snapshots each loaded row's product id and quantity by position, the same way
                // clearFields does.
                for (InvoiceModel model : sel) {
                    productIdArray[index] = model.getProductId();
                    productQtyArray[index] = rv.getValuDouble(model.getClmQty());
                    index++;
                }
            } else {
                getInvReceiptNoteStatus();//default value when no invoice Edit
            }
        });
    }

    /**
     * Reads the header row for editInvoiceId and fills the form. The salesman, customer and bank
     * names and the detail rows are then looked up on separate connections, and the totals are set
     * last.
     */
    private void getInvoiceData() {
        Formatter formatter = new Formatter();
        ResultSet rs;
        ReturnValue rv = new ReturnValue();
        try (java.sql.Connection con = dbCon.getConnection()) {
            rs = dbCon.csExecuteQuery(con, "SELECT id, date, invoice_type, invoice_on, charges, discount, discount_in_per, paid, inv_note_status, customer, slip_no, bank_id, tax FROM tbl_invoice WHERE id = '" + editInvoiceId + "'");
            while (rs.next()) {
                date.setValue(LocalDate.parse(rs.getString("date")));
                cboInvoiceType.setValue(rs.getString("invoice_type"));
                cboInvoiceOn.setValue(rs.getString("invoice_on"));
                txtCharges.setText(formatter.getAmtVal(rs.getDouble("charges")).toPlainString());
                // Only one discount field is filled, and an amount wins over a percentage: stored
                // discount 5 with percentage 10 shows only 5.
                if (rs.getDouble("discount") > 0) {
                    txtDiscount.setText(formatter.getAmtVal(rs.getDouble("discount")).toPlainString());
                } else if (rs.getDouble("discount_in_per") > 0) {
                    txtDiscountInPercentage.setText(formatter.getAmtVal(rs.getDouble("discount_in_per")).toPlainString());
                }
                // Any stored type other than the translated retail string is shown as whole_sale.
                if (rs.getString("invoice_type").equals(hTrans.trans("retail"))) {
                    cboInvoiceType.setValue(hTrans.trans("retail"));
                } else {
                    cboInvoiceType.setValue(hTrans.trans("whole_sale"));
                }
                // Slip number and bank name are filled only when the payment type equals the
                // translated bank string.
                if (rs.getString("invoice_on").equals(hTrans.trans("bank"))) {
                    txtSlipNo.setText(rs.getString("slip_no"));
                    try (java.sql.Connection con1 = dbCon.getConnection()) {
                        ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT bank_name FROM tbl_bank WHERE id = '" + rs.getString("bank_id") + "'");
                        if (rs1.next()) {
                            txtBank.setText(rs1.getString("bank_name"));
                            Platform.runLater(() -> bankNameAutoList.hide());
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }
                // The checkbox is only ever set to true here; a status other than "Show" leaves
                // its current state.
                if (rs.getString("inv_note_status").equals("Show")) {
                    cbxPrintNote.selectedProperty().set(true);
                }
                try (java.sql.Connection con1 = dbCon.getConnection()) {
                    // vew_salesman is looked up by the invoice id, not by a staff id.
                    ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT sales_man FROM vew_salesman WHERE id = " + rs.getInt("id"));
                    if (rs1.next()) {
                        txtSalesMan.setText(rs1.getString("sales_man"));
                        Platform.runLater(() -> salesManAutoList.hide());
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                try (java.sql.Connection con2 = dbCon.getConnection()) {
                    ResultSet rs2 = dbCon.csExecuteQuery(con2, "SELECT name  FROM tbl_customer "
                            + "WHERE id='" + rs.getInt("customer") + "'");
                    if (rs2.next()) {
                        txtCustomerName.setText(rs2.getString("name"));
                        Platform.runLater(() -> customerAutoList.hide());
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                try (java.sql.Connection con2 = dbCon.getConnection()) {
                    // Each detail row is handed to textFieldInsideTableInvoice one at a time.
                    ResultSet rs3 = dbCon.csExecuteQuery(con2, "SELECT * FROM tbl_invoice_detail WHERE invoice_id = " + editInvoiceId);
                    while (rs3.next()) {
                        textFieldInsideTableInvoice(rs3);
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                // Reads txtTotalAmount as it stands after the detail rows were processed, so this
                // must follow that loop; charges 20 and total 500 give 520.
                txtAfterCharges.setText(formatter.getAmtVal(rv.getValuDouble(txtCharges) + rv.getValuDouble(txtTotalAmount)).toPlainString());
                txtPaidAmount.setText(formatter.getAmtVal(rs.getDouble("paid")).toPlainString());
                txtTax.setText(formatter.getAmtVal(rs.getDouble("tax")).toPlainString());
            }
        } catch (SQLException ex) {
            Logger.getLogger(InvoiceInsert.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * True only when a customer with exactly the typed name exists; false when no row matches or
     * the query fails.
     */
    private boolean isCustomerIsExit() {
        boolean status = false;
        try (java.sql.Connection con = dbCon.getConnection();
                PreparedStatement ps = con.prepareStatement("SELECT null FROM tbl_customer WHERE name=?")) {
            ps.setString(1, txtCustomerName.getText());
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                status = true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return status;
    }

    /**
     * True only when a bank with exactly the typed name exists; false on no match or a SQL error.
     */
    private boolean isBankIsExit() {
        boolean status = false;
        try (java.sql.Connection con = dbCon.getConnection();
                PreparedStatement ps = con.prepareStatement("SELECT null FROM tbl_bank WHERE bank_name =?")) {
            ps.setString(1, txtBank.getText());
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                status = true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return status;
    }

    /**
     * True when a staff member has the typed name, and also when the field is empty; false
     * otherwise or on a SQL error.
     */
    private boolean isSalesManIsExit() {
        boolean status = false;
        try (java.sql.Connection con = dbCon.getConnection();
                PreparedStatement ps = con.prepareStatement("SELECT null FROM tbl_staff WHERE name =?")) {
            ps.setString(1, txtSalesMan.getText());
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                status = true;
            } else {
                // an empty sales man is accepted
                if (txtSalesMan.getText().isEmpty()) {
                    status = true;
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return status;
    }

    /**
     * Walks every tbl_invoice row and keeps the last id seen. There is no ORDER BY, so the result
     * follows whatever order the database returns, and an empty table leaves the previous value.
     */
    private void getInvoiceId() {
        // keeps the id of the last invoice row read
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs2 = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_invoice");
            while (rs2.next()) {
                invoiceId = rs2.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

}
