/*
 * Backs a screen for entering or editing an item-wise sales return: it loads a stored return into
 * the form, checks typed names against the database and writes stock rows. In edit mode, load and
 * clearFields both fill the form through getInvoiceData and then copy each table row's product id
 * and quantity into two parallel arrays, which updateOverallStock later subtracts from product
 * stock. insertCompleteStock adds one tbl_stock row per table row, priced from the batch's average
 * cost. The name checks read the customer, bank and sales man fields and report whether a matching
 * record exists.
 */
package com.briverio.esalesanalyst.module.item_wise_return.insert;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextArea;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;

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
import javafx.event.ActionEvent;
import javafx.scene.control.TableView;
import javafx.scene.input.KeyCode;

public class ItemWiseReturnInsert {

    private JFXDatePicker date;
    public JFXComboBox cboInvoiceOn;
    public JFXComboBox cboInvoiceType;
    private JFXTextArea txtDescription;
    private JFXTextField txtSalesMan;
    private JFXTextField txtBank;
    private JFXTextField txtSlipNo;
    private JFXTextField txtDiscription;
    private JFXTextField txtBarcode;

    private JFXTextField txtCustomerName;
    private TableView<ItemWiseReturnModel> tblInvoice;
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
    private JFXButton btnSaveAndPrint;
    private JFXButton btnSave;
    private JFXButton btnDiscard;

    /**
     * When true, load and clearFields refill the form from the return whose id is editInvoiceId
     * instead of leaving it blank.
     */
    public boolean isEdit;
    public int editInvoiceId;

    /**
     * Product ids of the edited return's rows, in table order, captured right after getInvoiceData
     * fills the table; index i matches productQtyArray[i]. Stays null until an edit-mode load or
     * clear has run.
     */
    int[] productIdArray = null;

    /**
     * Quantities parsed through ReturnValue from each row's quantity cell, parallel to
     * productIdArray.
     */
    double[] productQtyArray = null;

    /**
     * Suggestion popups for the customer, sales man and bank fields; getInvoiceData hides each one
     * after filling its field from the database.
     */
    private final JFXAutoCompletePopup customerAutoList, salesManAutoList, bankNameAutoList;

    private Model model;
    private View hView;
    private Trans hTrans;
    private Connection dbCon;

    // Deducts the remembered quantities of the edited return from each product's stock
    private void updateOverallStock() {
        try {
            try (java.sql.Connection con = dbCon.getConnection()) {
                // Expects both arrays to be filled and of equal length, which clearFields and load
                // ensure by building them from one list in edit mode only.
                for (int i = 0; i < productIdArray.length; i++) {
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_product WHERE id ='" + productIdArray[i] + "'");
                    while (rs.next()) {
                        // The update runs through dbCon.prepareStatement rather than con, and that
                        // statement's own connection is closed after each product row.
                        PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_product SET qty=? Where id =?");
                        double total_Quantity = 0;
                        final double product_Wise_quantity = rs.getDouble("qty");
                        // Example: a stored qty of 40 and a remembered return quantity of 5 leave
                        // qty 35.
                        total_Quantity = product_Wise_quantity - productQtyArray[i];
                        ps.setDouble(1, total_Quantity);
                        ps.setInt(2, productIdArray[i]);
                        ps.executeUpdate();
                        ps.getConnection().close();
                    }
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }


    /**
     * Appends one tbl_stock row per table row from index startFrom to the end, sent as a single
     * batch; startFrom 0 covers the whole table. invoice_Id tags each row as "#id" in description
     * and "SIR" plus the id in ids.
     */
    private void insertCompleteStock(int invoice_Id, int startFrom) {
        ReturnValue rv = new ReturnValue();
        try {
            // This yields every row the table holds, not only the selected ones.
            final ObservableList<ItemWiseReturnModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            final int count = sel.size();
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_stock(date, batch_no, quantity, expiry_date,expiry_status,stock_type,product_id,description, ids, balance, pur_price) VALUES (?,?,?,?,?,?,?,?,?,?,?)");
            for (int i = startFrom; i < count; i++) {
                ItemWiseReturnModel model = sel.get(i);
                double perPrice = 0;
                // Average purchase price per unit of this product's batch
                try (java.sql.Connection con = dbCon.getConnection();
                        PreparedStatement pst = con.prepareStatement("SELECT SUM(balance) / SUM(quantity) as total FROM tbl_stock WHERE product_id = ? AND batch_no = ?")) {
                    pst.setInt(1, model.getProductId());
                    pst.setString(2, model.getClmBatchNo().getText());
                    ResultSet rs = pst.executeQuery();
                    // SUM over no matching rows gives SQL NULL, which getDouble reads as 0, so a
                    // batch with no stock history is priced at 0.
                    if (rs.next()) {
                        perPrice = rs.getDouble("total");
                    }
                }
                ps.setString(1, date.getValue().toString());
                ps.setString(2, model.getClmBatchNo().getText());
                ps.setDouble(3, rv.getValuDouble(model.getClmQty()));
                ps.setNull(4, Types.DATE);
                ps.setString(5, "OFF");
                ps.setString(6, "Sale Item Return");
                ps.setInt(7, model.getProductId());
                ps.setString(8, "#" + invoice_Id);
                ps.setString(9, "SIR" + invoice_Id);
                // Balance is unit cost times returned quantity: a batch with balance 500 over
                // quantity 50 gives perPrice 10, so returning 3 stores balance 30 and pur_price
                // 10.
                ps.setDouble(10, perPrice * rv.getValuDouble(model.getClmQty()));
                ps.setDouble(11, perPrice);
                ps.addBatch();
            }
            // Nothing is written until every row has been added; an SQLException raised before
            // this point is only logged and no row is sent.
            ps.executeBatch();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }


    /**
     * status true also resets the date to today, the type to retail, the payment mode to cash and
     * the sales man; false keeps those header fields as they are.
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
        txtDescription.clear();
        txtTotalBalance.clear();

        tblInvoice.getItems().clear();

        txtCustomerName.clear();
        txtBarcode.requestFocus();

        // In edit mode the form is refilled from the stored return and the row snapshot used by
        // updateOverallStock is taken again, the same steps load runs.
        if (isEdit) {
            getInvoiceData();
            ReturnValue rv = new ReturnValue();
            int index = 0;
            ObservableList<ItemWiseReturnModel> sel = tblInvoice.getItems();
            productIdArray = new int[sel.size()];
            productQtyArray = new double[sel.size()];

            for (ItemWiseReturnModel model : sel) {
                productIdArray[index] = model.getProductId();
                productQtyArray[index] = rv.getValuDouble(model.getClmQty());
                index++;
            }
        }
    }

    /**
     * Wires the three buttons and their shortcuts, then applies the table settings stored under
     * tblNewItemWiseReturn through Func before any rows are loaded.
     */
    private void load() {

        btnSaveAndPrint.setOnAction((ActionEvent event) -> {
            _lambda$load$43(event);
        });

        btnSave.setOnAction((ActionEvent event) -> {
            _lambda$load$44(event);
        });


        btnDiscard.setOnAction((ActionEvent event) -> {
            _lambda$load$45(event);
        });

        hView.buttonShortcut(btnSave, null, btnSaveAndPrint, null, btnDiscard, null);

        otherVariableAction();

        final Func fn = new Func(model);
        fn.getTForRead(tblInvoice, "tblNewItemWiseReturn");
        fn.getTForWrite(tblInvoice, "tblNewItemWiseReturn");

        // Queued to the FX thread, this binds F12, F8 and F3 to the discount, paid amount and
        // customer fields and then does the initial fill.
        Platform.runLater(() -> {
            fn.setShortcutKey(txtDiscount, KeyCode.F12);
            fn.setShortcutKey(txtPaidAmount, KeyCode.F8);
            fn.setShortcutKey(txtCustomerName, KeyCode.F3);

            // The snapshot is taken only after getInvoiceData has filled the table, so the arrays
            // match the stored rows; a new return calls getInvReceiptNoteStatus instead.
            if (isEdit) {
                getInvoiceData();
                ReturnValue rv = new ReturnValue();
                int index = 0;
                ObservableList<ItemWiseReturnModel> sel = tblInvoice.getItems();
                productIdArray = new int[sel.size()];
                productQtyArray = new double[sel.size()];

                for (ItemWiseReturnModel model : sel) {
                    productIdArray[index] = model.getProductId();
                    productQtyArray[index] = rv.getValuDouble(model.getClmQty());
                    index++;
                }

            } else {
                getInvReceiptNoteStatus();

            }
        });
    }

    /**
     * Fills the header fields and the table from tbl_item_wise_return and its detail rows for
     * editInvoiceId. Each lookup opens its own connection and has its own catch, so one failed
     * lookup leaves only its own field unset.
     */
    private void getInvoiceData() {
        Formatter formatter = new Formatter();
        ReturnValue rv = new ReturnValue();
        try {
            try (java.sql.Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id, date, invoice_type, invoice_on, charges, discount, discount_in_per, paid, inv_note_status, customer, slip_no, bank_id, tax, inv_description FROM tbl_item_wise_return WHERE id = '" + editInvoiceId + "'");
                while (rs.next()) {
                    date.setValue(LocalDate.parse(rs.getString("date")));
                    cboInvoiceType.setValue(rs.getString("invoice_type"));
                    cboInvoiceOn.setValue(rs.getString("invoice_on"));
                    txtCharges.setText(formatter.getAmtVal(rs.getDouble("charges")).toPlainString());
                    txtDescription.setText(rs.getString("inv_description"));

                    // Only one discount field is filled: a positive amount wins, otherwise a
                    // positive percentage; zero in both leaves both fields blank.
                    if (rs.getDouble("discount") > 0) {
                        txtDiscount.setText(formatter.getAmtVal(rs.getDouble("discount")).toPlainString());
                    } else if (rs.getDouble("discount_in_per") > 0) {
                        txtDiscountInPercentage.setText(formatter.getAmtVal(rs.getDouble("discount_in_per")).toPlainString());
                    }


                    // Any stored type other than the translated retail label is shown as whole
                    // sale.
                    if (rs.getString("invoice_type").equals(hTrans.trans("retail"))) {
                        cboInvoiceType.setValue(hTrans.trans("retail"));
                    } else {
                        cboInvoiceType.setValue(hTrans.trans("whole_sale"));
                    }
                    // Slip number and bank name are loaded only for bank returns, with bank_id
                    // looked up by id in tbl_bank.
                    if (rs.getString("invoice_on").equals(hTrans.trans("bank"))) {
                        txtSlipNo.setText(rs.getString("slip_no"));
                        try {

                            try (java.sql.Connection con1 = dbCon.getConnection();
                                    PreparedStatement pst = con1.prepareStatement("SELECT bank_name FROM tbl_bank WHERE id = ?")) {
                                pst.setString(1, rs.getString("bank_id"));
                                ResultSet rs1 = pst.executeQuery();
                                if (rs1.next()) {
                                    txtBank.setText(rs1.getString("bank_name"));
                                    // The popup is hidden on a later FX pulse, after the text has
                                    // been set.
                                    Platform.runLater(bankNameAutoList::hide);
                                }
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    if (rs.getString("inv_note_status").equals("Show")) {
                        cbxPrintNote.selectedProperty().set(true);
                    }

                    try {

                        try (java.sql.Connection con1 = dbCon.getConnection()) {
                            // The sales man is looked up in vew_salesman by the return's own id,
                            // not by a staff id column.
                            ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT sales_man FROM vew_salesman WHERE id = " + rs.getInt("id"));
                            if (rs1.next()) {
                                txtSalesMan.setText(rs1.getString("sales_man"));
                                Platform.runLater(salesManAutoList::hide);
                            }
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }

                    try {

                        try (java.sql.Connection con2 = dbCon.getConnection()) {
                            ResultSet rs2 = dbCon.csExecuteQuery(con2, "SELECT name  FROM tbl_customer WHERE id='" + rs.getInt("customer") + "'");
                            if (rs2.next()) {
                                txtCustomerName.setText(rs2.getString("name"));
                                Platform.runLater(customerAutoList::hide);
                            }
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }

                    try {
                        try (java.sql.Connection con2 = dbCon.getConnection()) {
                            ResultSet rs3 = dbCon.csExecuteQuery(con2, "SELECT * FROM tbl_item_wise_return_detail WHERE return_id = " + editInvoiceId);
                            while (rs3.next()) {
                                // Each detail row is handed to textFieldInsideTableInvoice in the
                                // order the query returns them.
                                textFieldInsideTableInvoice(rs3);
                            }
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }

                    // This runs after the detail rows so it uses txtTotalAmount as it stands at
                    // that point: charges 20 and a total of 480 give 500.
                    txtAfterCharges.setText(formatter.getAmtVal(rv.getValuDouble(txtCharges) + rv.getValuDouble(txtTotalAmount)).toPlainString());
                    txtPaidAmount.setText(formatter.getAmtVal(rs.getDouble("paid")).toPlainString());
                    txtTax.setText(formatter.getAmtVal(rs.getDouble("tax")).toPlainString());
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * True when a customer with exactly the typed name exists; no match or an SQL error returns
     * false.
     */
    private boolean isCustomerIsExit() {
        try {
            try (java.sql.Connection con = dbCon.getConnection();
                    PreparedStatement ps = con.prepareStatement("SELECT null FROM tbl_customer WHERE name = ?")) {
                ps.setString(1, txtCustomerName.getText());
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    return true;
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return false;
    }

    /**
     * True when a bank with exactly the typed name exists; no match or an SQL error returns false.
     */
    private boolean isBankIsExit() {
        try {
            try (java.sql.Connection con = dbCon.getConnection();
                    PreparedStatement ps = con.prepareStatement("SELECT null FROM tbl_bank WHERE bank_name = ?")) {
                ps.setString(1, txtBank.getText());
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    return true;
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return false;
    }

    // An empty sales man field is accepted as valid
    private boolean isSalesManIsExit() {
        try {
            try (java.sql.Connection con = dbCon.getConnection();
                    PreparedStatement ps = con.prepareStatement("SELECT null FROM tbl_staff WHERE name = ?")) {
                ps.setString(1, txtSalesMan.getText());
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    return true;
                } else if(txtSalesMan.getText().isEmpty()){
                    return true;
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }
}
