/*
 * Drives a sales-invoice entry screen: it loads an existing invoice into the form when editing,
 * checks that the typed customer, bank and salesman names exist, and saves a new invoice together
 * with its stock movements. The invoice table's items are the shared working data. The edit load
 * fills that table from tbl_invoice_detail, and the save flow reads it back to write one negative
 * tbl_stock row per line. The save flow has a fixed order: saveInvoice, then getInvoiceId to learn
 * the new id, then the details, the ledger or cash entry, updateStock and insertCompleteStock.
 * After saving it partly clears the form and reloads the autofill sources.
 */
package com.briverio.esalesanalyst.module.invoice.insert;
import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextArea;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.LoadingBar;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.scene.control.TableView;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.StackPane;

public class InvoiceInsert {

    private final StackPane view;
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
    private JFXTextField txtCustomerCurrentBal;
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
     * Set only by getInvoiceId, and then used as the key for every row written after the invoice
     * header.
     */
    private int invoiceId;
    /**
     * Both are read when load's deferred block runs and again in clearFields, so they must be set
     * before load queues that block.
     */
    public boolean isEdit;
    public int editInvoiceId;
    /**
     * Parallel snapshots, index for index, of each table row's product id and quantity, taken
     * right after an invoice is loaded for editing; they stay null for a new invoice.
     */
    int[] productIdArray = null;
    double[] productQtyArray = null;
    private final JFXAutoCompletePopup customerAutoList;
    private final JFXAutoCompletePopup salesManAutoList;
    private final JFXAutoCompletePopup bankNameAutoList;

    private Model model;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    /**
     * Writes one outgoing tbl_stock row for each invoice table row from index startFrom onward, so
     * a caller can skip rows already written; a table with no rows past startFrom runs an empty
     * batch.
     */
    private void insertCompleteStock(int invoice_Id, int startFrom) {

        ReturnValue rv = new ReturnValue();
        try {
            // Going through the selection model back to its TableView yields all of the table's
            // items, not only the selected ones.
            ObservableList<InvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            int count = sel.size();
            // Built from the field before the loop variable below shadows the name model with the
            // current row.
            final SQL sql = new SQL(model);

            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_stock(date, batch_no, quantity, expiry_date,expiry_status,stock_type,product_id,description, ids, balance, pur_price) VALUES (?,?,?,?,?,?,?,?,?,?,?)");
            for (int i = startFrom; i < count; i++) {
                InvoiceModel model = sel.get(i);
                double perPrice = 0;
                try (java.sql.Connection con = dbCon.getConnection()) {
                    // The row's average unit cost for this product and batch; for balances 500 and
                    // 300 over quantities 10 and 5 it is 800 / 15 = 53.33. An aggregate with no
                    // GROUP BY still returns one row, and a SQL NULL sum reads as 0, so a batch
                    // with no stock yields perPrice 0.
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(balance) / SUM(quantity) as total FROM tbl_stock "
                            + "WHERE product_id = '" + model.getProductId() + "' AND batch_no = " + sql.getPString(model.getClmBatchNo()));
                    if (rs.next()) {
                        perPrice = rs.getDouble("total");
                    }
                }
                ps.setString(1, date.getValue().toString());
                ps.setString(2, model.getClmBatchNo().getText());//get batch no
                // The quantity is negated so the sale lowers the batch's summed quantity; selling
                // 3 stores -3.
                ps.setDouble(3, -rv.getValuDouble(model.getClmQty()));//get qty
                ps.setNull(4, java.sql.Types.DATE); //no expiry date
                ps.setString(5, "OFF");
                ps.setString(6, "Invoice");
                ps.setInt(7, model.getProductId());
                // For invoice 42 the description becomes "#42" and the ids column "I42", tying the
                // movement back to the invoice.
                ps.setString(8, "#" + invoice_Id);
                ps.setString(9, "I" + invoice_Id); // Get invoice id
                // Balance is cost times the negative quantity, so with the 53.33 average and 3
                // sold it stores about -160, reducing the batch's stock value.
                ps.setDouble(10, (perPrice * -rv.getValuDouble(model.getClmQty())));
                ps.setDouble(11, perPrice);
                ps.addBatch();
            }
            ps.executeBatch();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * With status true it also resets the date to today, the type to retail, the mode to cash and
     * the salesman; with false those stay, so consecutive invoices keep their header choices.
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
        txtCustomerCurrentBal.clear();
        txtPayable.clear();
        txtSlipNo.clear();
        txtDescription.clear();
        txtTotalBalance.clear();
        tblInvoice.getItems().clear();
        txtCustomerName.clear();
        txtBarcode.requestFocus();
        // In edit mode the cleared form is refilled from the stored invoice, and the original
        // quantities are captured again as in load.
        if (isEdit) {
            getInvoiceData();
            ReturnValue rv = new ReturnValue();
            int i = 0;
            ObservableList<InvoiceModel> sel = tblInvoice.getItems();
            productIdArray = new int[sel.size()];
            productQtyArray = new double[sel.size()];
            for (InvoiceModel model : sel) {
                productIdArray[i] = model.getProductId();
                productQtyArray[i] = rv.getValuDouble(model.getClmQty());
                i++;
            }
        }
    }

    /**
     * Wires the four buttons and their shortcuts right away, and defers the field work with
     * Platform.runLater so it runs on the FX thread after the current event finishes.
     */
    private void load() {

        btnSaveAndPrint.setOnAction((ActionEvent event) -> _lambda$load$43(event));
        btnMemorize.setOnAction((ActionEvent event) -> _lambda$load$44(event));
        btnSave.setOnAction((ActionEvent event) -> _lambda$load$45(event));
        btnDiscard.setOnAction((ActionEvent event) -> _lambda$load$46(event));
        hView.buttonShortcut(btnSave, null, btnSaveAndPrint, btnMemorize, btnDiscard, null);
        otherVariableAction();
        Func fn = new Func(model);
        fn.getTForRead(tblInvoice, "tblNewInvoice");
        fn.getTForWrite(tblInvoice, "tblNewInvoice");
        Platform.runLater(() -> {
            // Binds F12, F8 and F3 to the discount, paid-amount and customer fields through Func.
            fn.setShortcutKey(txtDiscount, KeyCode.F12);
            fn.setShortcutKey(txtPaidAmount, KeyCode.F8);
            fn.setShortcutKey(txtCustomerName, KeyCode.F3);
            txtBarcode.requestFocus();
            // Editing loads the stored invoice and records each line's original product and
            // quantity; a new invoice instead calls getInvReceiptNoteStatus.
            if (isEdit) {
                getInvoiceData();
                ReturnValue rv = new ReturnValue();
                int i = 0;
                ObservableList<InvoiceModel> sel = tblInvoice.getItems();
                productIdArray = new int[sel.size()];
                productQtyArray = new double[sel.size()];
                for (InvoiceModel model : sel) {
                    productIdArray[i] = model.getProductId();
                    productQtyArray[i] = rv.getValuDouble(model.getClmQty());
                    i++;
                }
            } else {
                getInvReceiptNoteStatus();
            }
        });
    }

    /**
     * Fills the form from the tbl_invoice row whose id is editInvoiceId. Each lookup of bank,
     * salesman, customer and detail lines opens its own connection and has its own catch, so one
     * failing lookup is logged and the rest still run while the header result set stays open.
     */
    private void getInvoiceData() {
        String query;
        Formatter formatter = new Formatter();
        ReturnValue rv = new ReturnValue();
        ResultSet rs;
        ResultSet rs1;
        try (java.sql.Connection con = dbCon.getConnection()) {
            query = "SELECT id, date, invoice_type, invoice_on, charges, discount, discount_in_per, paid, inv_note_status, customer, slip_no, bank_id, tax, inv_description "
                    + "FROM tbl_invoice WHERE id = '" + editInvoiceId + "'";
            rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {
                date.setValue(LocalDate.parse(rs.getString("date")));
                cboInvoiceType.setValue(rs.getString("invoice_type"));
                cboInvoiceOn.setValue(rs.getString("invoice_on"));
                txtCharges.setText(formatter.getAmtVal(rs.getDouble("charges")).toPlainString());
                txtDescription.setText(rs.getString("inv_description"));
                // A fixed discount wins; the percentage is shown only when the stored fixed
                // discount is not above zero, so at most one of the two fields gets a value.
                if (rs.getDouble("discount") > 0) {
                    txtDiscount.setText(formatter.getAmtVal(rs.getDouble("discount")).toPlainString());
                } else if (rs.getDouble("discount_in_per") > 0) {
                    txtDiscountInPercentage.setText(formatter.getAmtVal(rs.getDouble("discount_in_per")).toPlainString());
                }
                // Any stored type other than the translated retail label is shown as wholesale.
                if (rs.getString("invoice_type").equals(hTrans.trans("retail"))) {
                    cboInvoiceType.setValue(hTrans.trans("retail"));
                } else {
                    cboInvoiceType.setValue(hTrans.trans("whole_sale"));
                }
                // Slip number and bank name are filled only for bank invoices; for other modes
                // those fields stay as clearFields left them.
                if (rs.getString("invoice_on").equals(hTrans.trans("bank"))) {
                    txtSlipNo.setText(rs.getString("slip_no"));
                    try (java.sql.Connection bankCon = dbCon.getConnection()) {
                        rs1 = dbCon.csExecuteQuery(bankCon, "SELECT bank_name FROM tbl_bank WHERE id = '" + rs.getString("bank_id") + "'");
                        if (rs1.next()) {
                            txtBank.setText(rs1.getString("bank_name"));
                            // Hides the bank suggestion popup after its text is filled in from
                            // code; customer and salesman do the same below.
                            Platform.runLater(() -> {
                                bankNameAutoList.hide();
                            });
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }
                if (rs.getString("inv_note_status").equals("Show")) {
                    cbxPrintNote.selectedProperty().set(true);
                }
                try (java.sql.Connection salesManCon = dbCon.getConnection()) {
                    // The salesman view is looked up by the invoice id rather than by a staff id.
                    rs1 = dbCon.csExecuteQuery(salesManCon, "SELECT sales_man FROM vew_salesman WHERE id = " + rs.getInt("id"));
                    if (rs1.next()) {
                        txtSalesMan.setText(rs1.getString("sales_man"));
                        Platform.runLater(() -> {
                            salesManAutoList.hide();
                        });
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }
                try (java.sql.Connection customerCon = dbCon.getConnection()) {
                    rs1 = dbCon.csExecuteQuery(customerCon, "SELECT name  FROM tbl_customer WHERE id='" + rs.getInt("customer") + "'");
                    if (rs1.next()) {
                        txtCustomerName.setText(rs1.getString("name"));
                        Platform.runLater(() -> {
                            customerAutoList.hide();
                        });
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }

                try (java.sql.Connection detailCon = dbCon.getConnection()) {
                    rs1 = dbCon.csExecuteQuery(detailCon, "SELECT * FROM tbl_invoice_detail WHERE invoice_id = " + editInvoiceId);
                    while (rs1.next()) {
                        // Each detail row is handed to textFieldInsideTableInvoice, which works
                        // from that row.
                        textFieldInsideTableInvoice(rs1);
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }
                // After-charges is charges plus the total amount field, so charges 50 on a total
                // of 1000 gives 1050.
                txtAfterCharges.setText(formatter.getAmtVal(rv.getValuDouble(txtCharges) + rv.getValuDouble(txtTotalAmount)).toPlainString());
                txtPaidAmount.setText(formatter.getAmtVal(rs.getDouble("paid")).toPlainString());
                txtTax.setText(formatter.getAmtVal(rs.getDouble("tax")).toPlainString());
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * True only when a customer with exactly the typed name exists; no match or a SQL error gives
     * false.
     */
    private boolean isCustomerIsExit() {

        ResultSet rs;
        final SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_customer WHERE name=" + sql.getPString(txtCustomerName));
            return rs.next();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /**
     * Same exact-name check against tbl_bank; errors also return false.
     */
    private boolean isBankIsExit() {

        final SQL sql = new SQL(model);
        ResultSet rs;
        try (java.sql.Connection con = dbCon.getConnection()) {
            rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_bank WHERE bank_name =" + sql.getPString(txtBank));
            return rs.next();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /**
     * A blank salesman field also counts as valid, so naming a salesman is optional; only an
     * unknown non-empty name or a SQL error returns false.
     */
    private boolean isSalesManIsExit() {

        SQL sql = new SQL(model);
        ResultSet rs;
        try (java.sql.Connection con = dbCon.getConnection()) {
            rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_staff WHERE name =" + sql.getPString(txtSalesMan));
            if (rs.next()) {
                return true;
            } else {
                return txtSalesMan.getText().isEmpty();
            }

        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /**
     * Walks every invoice row and keeps the id of the last one returned; an empty table leaves
     * invoiceId unchanged. Errors are rethrown, which stops the save flow before any details are
     * written.
     */
    private void getInvoiceId() {
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_invoice");
            while (rs.next()) {
                invoiceId = rs.getInt("id");
            }

        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Saves only when the salesman check passes and checkProductWiseQty returns true; a failed
     * quantity check ends the method with no further step here, and an unknown salesman shows an
     * error alert.
     */
    private void saveWhenCustomerIsEmpty(boolean printStatus) {
        ReturnValue retVal = new ReturnValue();
        if (isSalesManIsExit()) {
            if (checkProductWiseQty()) {
                // Stops before any detail or stock writes when the header insert reports failure.
                if (!saveInvoice())
                    return;
                // Must follow saveInvoice, because the id read here is used as the new invoice's
                // id by every write below.
                getInvoiceId();
                saveInvoiceDetails(invoiceId, 0);
                // A paid amount of zero, or a mode other than bank or cash, writes neither a
                // bank-ledger nor a cash-register entry.
                if (hTrans.trans("bank").equals(cboInvoiceOn.getSelectionModel().getSelectedItem()) && retVal.getValuDouble(txtPaidAmount) != 0) { // if payment mode is bank than insert data to bank ledger
                    bankLedger(invoiceId);
                } else if (hTrans.trans("cash").equals(cboInvoiceOn.getSelectionModel().getSelectedItem()) && retVal.getValuDouble(txtPaidAmount) != 0) { // if payment mode is cash than insert data to cash register
                    cashRegister(invoiceId);
                }
                updateStock();
                // Starts at row 0 so every table line gets its outgoing stock row.
                insertCompleteStock(invoiceId, 0);// insert product quantity in complete stock
                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                if (printStatus) {
                    LoadingBar loadingBar = new LoadingBar(model);
                    view.getChildren().add(loadingBar.getView());
                    // Bill creation runs inside the LoadingBar's task, which is added to the view
                    // before the task starts.
                    loadingBar.task(view, () -> {
                        createInvoiceBill(invoiceId, txtCustomerName.getText());
                    });
                }

                // Keeps the date, type, payment mode and salesman for the next invoice, then
                // refreshes through the model's refresh button and reloads the autofill lists on a
                // later FX pass.
                clearFields(false);
                salesmanAutoFill();
                model.getBtnRefresh().fire();
                Platform.runLater(() -> {
                    productAndBarcodeAutofill();//get product information for auto fill
                    customerAutoFill();
                    bankAutoFill();
                });
            }
        } else {
            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("salesman_not_exit"));

        }
    }

}
