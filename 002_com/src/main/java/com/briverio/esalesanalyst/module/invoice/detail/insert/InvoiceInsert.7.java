package com.briverio.esalesanalyst.module.invoice.detail.insert;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.LoadingBar;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.fbr.FBRInvoiceHandler;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDate;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.scene.control.TableView;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.StackPane;
import javafx.util.Pair;

public class InvoiceInsert {

    private JFXComboBox<String> cboSearchByType;
    private JFXTextField txtSlipNo;
    private JFXDatePicker dpkDate;
    public JFXComboBox<String> cboInvoiceOn;
    public JFXComboBox<String> cboInvoiceType;
    private JFXTextField txtBank;
    private JFXTextField txtBankDescription;
    private JFXTextField txtDescription;
    private JFXTextField txtSalesMan;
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
    private JFXCheckBox chkEnableCashChange;

    public JFXButton btnMemorize;
    private JFXButton btnSaveAndPrint;
    private JFXButton btnSave;
    private JFXButton btnDiscard;
    private int invoiceId;
    //use for edit
    public boolean isEdit;
    public int editInvoiceId;

    int[] productIdArray = null;
    double[] productQtyArray = null;
    double[] productBonusQtyArray = null;
    String[] productSizeArray = null;

    private void clearFields(boolean status) {
        if (status) {

            // The invoice type and payment mode are reset only when status is true.
            // clearFields(false) after a save keeps the user's choices for the next invoice.
            cboInvoiceType.setValue(hTrans.trans("retail"));
            cboInvoiceOn.setValue(hTrans.trans("cash"));

            // The salesman is cleared only when it is optional. Otherwise the previous name stays
            // for the next invoice.
            if(isSaleManOptional) {
                txtSalesMan.clear();
            }
        }
        dpkDate.setValue(LocalDate.now());
        txtBank.clear();

        txtTotalAmount.clear();
        // With FBR integration on, charges are preset to 1, because load() disables editing of
        // that field. Otherwise charges are blank.
        if (fbrIntegrationStatus) {
            txtCharges.setText("1");
        } else {
            txtCharges.clear();
        }
        txtAfterCharges.clear();
        txtDiscount.clear();
        txtTax.clear();
        txtDiscountInPercentage.clear();
        txtBankDescription.clear();
        txtPaidAmount.clear();
        txtCustomerCurrentBal.clear();
        txtPayable.clear();
        txtSlipNo.clear();
        txtDescription.clear();
        txtTotalBalance.clear();

        //table view data clear
        tblInvoice.getItems().clear();

        txtCustomerName.clear();
        txtBarcode.requestFocus();

        // In edit mode, after clearing, the stored invoice is reloaded. Its original product ids,
        // quantities, bonus quantities and sizes are kept in parallel arrays. All four arrays
        // share the table's row order and length.
        if (isEdit) {
            getInvoiceData();
            ReturnValue rv = new ReturnValue();
            int index = 0;
            ObservableList<InvoiceModel> sel = tblInvoice.getItems();
            productIdArray = new int[sel.size()];
            productQtyArray = new double[sel.size()];
            productBonusQtyArray = new double[sel.size()];
            productSizeArray = new String[sel.size()];
            // The arrays are filled in item order. Index i in every array describes the same table
            // row.
            for (InvoiceModel model : sel) {
                productIdArray[index] = model.getProductId();
                productQtyArray[index] = rv.getValueDouble(model.getClmQty());
                productBonusQtyArray[index] = rv.getValueDouble(model.getClmBonusQty());
                productSizeArray[index] = model.getClmSize().getText();
                index++;
            }

        }
    }

    private void insertCompleteStock(int invoice_Id, int startFrom) {
        ReturnValue rv = new ReturnValue();
        try {
            ObservableList<InvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            int size = sel.size();

            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_stock(date, batch_no, quantity, expiry_date, expiry_status, stock_type, product_id, description, ids, balance, pur_price) VALUES (?,?,?,?,?,?,?,?,?,?,?)");

            // startFrom lets the caller skip rows already written; the callers shown pass 0, so
            // every table row is inserted.
            for (int i = startFrom; i < size; i++) {
                InvoiceModel model = sel.get(i);
                double perPrice = 0.0;
                // The purchase price is read per row from existing stock of the same product and
                // batch. When summed balance and quantity are both positive it is their average
                // (balance / quantity). When only the balance is positive it is the balance
                // itself. Otherwise it is the latest positive pur_price for that batch. When there
                // is no matching row, perPrice stays 0.
                try (Connection con = dbCon.getConnection();
                        PreparedStatement psPrice = con.prepareStatement("SELECT "
                                + "CASE"
                                + " WHEN SIGN(SUM(balance)) > 0 AND SIGN(SUM(quantity)) > 0 THEN SUM(balance) / SUM(quantity)"
                                + " WHEN 1 * SIGN(SUM(balance)) > 0 THEN 1 * SUM(balance) ELSE (SELECT pur_price FROM tbl_stock WHERE product_id = '" + model.getProductId() + "' AND batch_no = ? AND pur_price > 0 ORDER BY id DESC, date DESC LIMIT 1)"
                                + " END AS pur_price "
                                + "FROM tbl_stock WHERE product_id = '" + model.getProductId() + "' AND batch_no = ?")) {
                    // The same batch number fills both placeholders: the inner subquery and the
                    // outer WHERE.
                    psPrice.setString(1, model.getClmBatchNo().getText());
                    psPrice.setString(2, model.getClmBatchNo().getText());
                    ResultSet rs = psPrice.executeQuery();
                    if (rs.next()) {
                        perPrice = rs.getDouble("pur_price");
                    }
                }
                ps.setString(1, dpkDate.getValue().toString());
                ps.setString(2, model.getClmBatchNo().getText());
                // Stock leaving on an invoice is stored as a negative quantity: (qty + bonus) ×
                // size, negated. With qty 3, bonus 1 and size 12, the row records -48 units.
                ps.setDouble(3, -(rv.getValueDouble(model.getClmQty()) + rv.getValueDouble(model.getClmBonusQty())) * rv.getValueDouble(model.getClmSize()));
                ps.setNull(4, Types.DATE);
                ps.setString(5, "OFF");
                ps.setString(6, "Invoice");
                ps.setInt(7, model.getProductId());
                // Column 8 holds "#id" and column 9 holds "Iid". Both tie the stock row back to
                // this invoice.
                ps.setString(8, "#" + invoice_Id);
                ps.setString(9, "I" + invoice_Id);
                // Balance is the per-unit purchase price times the same negative quantity, so it
                // is also negative. With perPrice 2.5 and quantity -48, the balance is -120.
                ps.setDouble(10, perPrice * (-(rv.getValueDouble(model.getClmQty()) + rv.getValueDouble(model.getClmBonusQty())) * rv.getValueDouble(model.getClmSize())));
                ps.setDouble(11, perPrice);
                ps.addBatch();

            }
            // All rows go in one batch. A SQLException is only logged, so the caller cannot tell
            // the stock rows were not written.
            ps.executeBatch();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private final StackPane view;
    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;
    private final FBRInvoiceHandler fbrInvoiceHandler;

    private boolean fbrIntegrationStatus;
    
    private boolean isSaleManOptional;

    private void load() {
        btnSaveAndPrint.setOnAction(event -> _lambda$load$55((ActionEvent) event));
        cboSearchByType.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> _lambda$load$56(observable, oldValue, newValue));
        chkEnableCashChange.selectedProperty().addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> _lambda$load$57(observable, oldValue, newValue));
        btnMemorize.setOnAction(event -> _lambda$load$58((ActionEvent) event));
        btnSave.setOnAction(event -> _lambda$load$59((ActionEvent) event));
        btnDiscard.setOnAction(event -> _lambda$load$60((ActionEvent) event));
        // In edit mode no shortcut is bound to Memorize.
        if (!isEdit) {
            hView.buttonShortcut(btnSave, null, btnSaveAndPrint, btnMemorize, btnDiscard, null);
        } else {
            hView.buttonShortcut(btnSave, null, btnSaveAndPrint, null, btnDiscard, null);
        }

        otherVariableAction();

        // These steps are deferred to the FX thread's next pulse. fbrIntegrationStatus is
        // therefore still false while otherVariableAction() and readSetting() run synchronously.
        Platform.runLater(() -> {
            getPurPriceInInvoiceSetting();

            fbrIntegrationStatus = fbrInvoiceHandler.getFBRStatus();
            // With FBR on, charges are fixed at 1 and both charges and tax are locked against
            // edits.
            if (fbrIntegrationStatus) {
                txtCharges.setText("1");
                txtCharges.setDisable(true);
                txtTax.setDisable(true);
            }
            Func fn = new Func(model);
            fn.setShortcutKey(cboSearchByType, KeyCode.F10);
            fn.setShortcutKey(cboInvoiceType, KeyCode.F9);
            fn.setShortcutKey(txtCustomerName, KeyCode.F3);
            fn.setShortcutKey(txtDiscount, KeyCode.F12);
            fn.setShortcutKey(txtPaidAmount, KeyCode.F8);
            fn.cursorSmoothScroll(tblInvoice);
            txtBarcode.requestFocus();

            //use for edit action
            if (isEdit) {
                getInvoiceData();
                ReturnValue rv = new ReturnValue();
                int index = 0;
                ObservableList<InvoiceModel> sel = tblInvoice.getItems();
                productIdArray = new int[sel.size()];
                productQtyArray = new double[sel.size()];
                productBonusQtyArray = new double[sel.size()];
                productSizeArray = new String[sel.size()];
                for (InvoiceModel model : sel) {
                    productIdArray[index] = model.getProductId();
                    productQtyArray[index] = rv.getValueDouble(model.getClmQty());
                    productBonusQtyArray[index] = rv.getValueDouble(model.getClmBonusQty());
                    productSizeArray[index] = model.getClmSize().getText();
                    index++;
                }
            } else {
                getInvReceiptNoteStatus();
            }

            getSalesmanName();
        });

        readSetting();
    }

    private void getInvoiceData() {
        Formatter formatter = new Formatter();
        ReturnValue rv = new ReturnValue();
        try (Connection con = dbCon.getConnection()) {
            // The invoice header is loaded by editInvoiceId. If no row matches, the form stays as
            // cleared.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id, date, invoice_type, invoice_on, charges, discount, discount_in_per, paid, inv_note_status, customer, slip_no, bank_id, tax, inv_description FROM tbl_invoice WHERE id = '" + editInvoiceId + "'");
            if (rs.next()) {
                dpkDate.setValue(LocalDate.parse(rs.getString("date")));
                cboInvoiceOn.setValue(hTrans.transToUrdu(rs.getString("invoice_on")));
                cboInvoiceType.setValue(hTrans.transToUrdu(rs.getString("invoice_type")));
                // The bank name and slip number are filled only when the stored invoice_on is
                // exactly "Bank". This compares the raw column value, not the translated one.
                if (rs.getString("invoice_on").equals("Bank")) {
                    txtSlipNo.setText(rs.getString("slip_no"));

                    try (Connection con1 = dbCon.getConnection();
                            PreparedStatement psBank = con1.prepareStatement("SELECT bank_name FROM tbl_bank WHERE id = ?")) {
                        psBank.setString(1, rs.getString("bank_id"));
                        ResultSet rs1 = psBank.executeQuery();
                        if (rs1.next()) {
                            txtBank.setText(rs1.getString("bank_name"));
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }
                txtDescription.setText(rs.getString("inv_description"));

                try (Connection con1 = dbCon.getConnection()) {
                    // The salesman lookup is keyed by the invoice id. When no row is found, it
                    // falls back to the current user's full name, or "" when that is null.
                    ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT sales_man FROM vew_salesman WHERE id = " + rs.getInt("id"));
                    if (rs1.next()) {
                        txtSalesMan.setText(rs1.getString("sales_man"));
                    } else {
                        txtSalesMan.setText(model.getFullName() == null ? "" : model.getFullName());
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                try (Connection con2 = dbCon.getConnection()) {
                    ResultSet rs2 = dbCon.csExecuteQuery(con2, "SELECT name FROM tbl_customer WHERE id='" + rs.getInt("customer") + "'");
                    if (rs2.next()) {
                        txtCustomerName.setText(rs2.getString("name"));
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                try (Connection con2 = dbCon.getConnection()) {
                    // Detail rows are loaded into the table before the totals are computed.
                    // txtAfterCharges is derived from txtTotalAmount, which these rows presumably
                    // fill.
                    ResultSet rs3 = dbCon.csExecuteQuery(con2, "SELECT * FROM tbl_invoice_detail WHERE invoice_id = " + editInvoiceId);
                    while (rs3.next()) {
                        textFieldInsideTableInvoice(rs3);
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                txtCharges.setText(formatter.getAmtVal(rs.getDouble("charges")).toPlainString());
                // After-charges is total plus charges, without decimals. For example, total 1000
                // and charges 1 give 1001.
                txtAfterCharges.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtTotalAmount) + rv.getValueDouble(txtCharges)).toPlainString());
                // Only one kind of discount is restored. An absolute discount takes precedence,
                // and the percentage is used only when the absolute discount is not above 0.
                if (rs.getDouble("discount") > 0) {
                    txtDiscount.setText(formatter.getAmtVal(rs.getDouble("discount")).toPlainString());
                } else if (rs.getDouble("discount_in_per") > 0) {
                    txtDiscountInPercentage.setText(formatter.getAmtVal(rs.getDouble("discount_in_per")).toPlainString());
                }
                txtTax.setText(formatter.getAmtVal(rs.getDouble("tax")).toPlainString());

                txtPaidAmount.setText(formatter.getAmtVal(rs.getDouble("paid")).toPlainString());
                // An exact "Show" ticks the print-note box. Any other value leaves it as it was.
                if (rs.getString("inv_note_status").equals("Show")) {
                    cbxPrintNote.selectedProperty().set(true);
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns true when a customer with exactly the typed name exists, and false when none exists
     * or the query fails.
     */
    private boolean isCustomerIsExit() {
        try (Connection con = dbCon.getConnection();
                PreparedStatement ps = con.prepareStatement("SELECT null FROM tbl_customer WHERE name=?")) {
            ps.setString(1, txtCustomerName.getText());
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                return true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /**
     * This has inverted polarity: it returns false when the bank name exists, and true when it is
     * missing or the query fails.
     */
    private boolean isBankIsExit() {
        try (Connection con = dbCon.getConnection();
                PreparedStatement ps = con.prepareStatement("SELECT null FROM tbl_bank WHERE bank_name =?")) {
            ps.setString(1, txtBank.getText());
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                return false;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return true;
    }

    /**
     * Returns false when the salesman name exists. When the name is not found, it returns true
     * only if the text is non-empty. A query failure returns true.
     */
    private boolean isSalesManIsExit() {
        try (Connection con = dbCon.getConnection();
                PreparedStatement ps = con.prepareStatement("SELECT null FROM tbl_staff WHERE name =?")) {
            ps.setString(1, txtSalesMan.getText());
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                return false;
            }
            if (!txtSalesMan.getText().isEmpty()) {
                return true;
            }
            return false;
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return true;
    }

    private void saveWhenCustomerIsEmpty(boolean printStatus) {
        ReturnValue retVal = new ReturnValue();
        // For an empty salesman field, isSalesManIsExit() returns false unless an empty-named
        // staff row exists. With no such row, the alert is skipped and the save proceeds.
        if (txtSalesMan.getText().isEmpty() && isSalesManIsExit()) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("salesman_not_exit"));
        } else if (checkProductWiseQty()) {
            // The remaining steps run only after the invoice header is saved, because they all use
            // the invoiceId it sets.
            if (saveInvoice()) {

                saveInvoiceDetails(invoiceId, 0);

                // A ledger entry is written only when the paid amount is non-zero. Bank payments
                // go to the bank ledger and cash payments to the cash register. Any other payment
                // mode writes neither.
                if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))) {
                    if (retVal.getValueDouble(txtPaidAmount) != 0) {
                        bankLedger(invoiceId);
                    }
                } else if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
                    if (retVal.getValueDouble(txtPaidAmount) != 0) {
                        cashRegister(invoiceId);
                    }
                }

                // updateStock() runs before the per-batch stock rows are inserted.
                updateStock();
                insertCompleteStock(invoiceId, 0);
                sendSMS(invoiceId);

                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));

                if (printStatus) {
                    // The names are copied before clearFields runs. The print task may run after
                    // the fields are emptied, so it must not read them later.
                    String customerName = txtCustomerName.getText();
                    String salesman = txtSalesMan.getText();

                    LoadingBar loadingBar = new LoadingBar(model);
                    view.getChildren().add(loadingBar.getView());
                    loadingBar.task(view, () -> createInvoiceBill(invoiceId, customerName, salesman));
                }

                // false keeps the invoice type and payment mode for the next invoice.
                clearFields(false);

                salesmanAutoFill();
                descriptionAutoFill();

                // The autofill sources are refreshed on the next FX pulse, after clearing. This
                // picks up the data just saved.
                Platform.runLater(() -> {
                    if (Objects.equals(cboSearchByType.getSelectionModel().getSelectedItem(), hTrans.trans("barcode_product_name"))) {
                        productAndBarcodeAutofill();
                    }
                    bankAutoFill();
                });

            } else {
                return;
            }
        }
    }

    /**
     * Same flow as saveWhenCustomerIsEmpty, with two additions: a credit-limit check before
     * saving, and a customer ledger entry after the details.
     */
    private void saveWhenCustomerNotEmpty(boolean printStatus) {
        ReturnValue retVal = new ReturnValue();
        if (txtSalesMan.getText().isEmpty() && isSalesManIsExit()) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("salesman_not_exit"));
        } else if (checkProductWiseQty()) {
            Pair<Boolean, Double> checkCustomerPair = checkCustomerBalance();
            // The key reports whether the invoice fits the customer's credit. The value is the
            // available credit, which is shown in the error message when the invoice is refused.
            if (checkCustomerPair.getKey()) {
                if (saveInvoice()) {
                    saveInvoiceDetails(invoiceId, 0);
                    // The customer ledger is written after the details and before any bank or cash
                    // entry.
                    customerLedger(invoiceId);

                    if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))) {
                        if (retVal.getValueDouble(txtPaidAmount) != 0) {
                            bankLedger(invoiceId);
                        }
                    } else if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
                        if (retVal.getValueDouble(txtPaidAmount) != 0) {
                            cashRegister(invoiceId);
                        }
                    }
                    updateStock();
                    insertCompleteStock(invoiceId, 0);
                    sendSMS(invoiceId);

                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));

                    if (printStatus) {
                        String customerName = txtCustomerName.getText();
                        String salesman = txtSalesMan.getText();

                        LoadingBar loadingBar = new LoadingBar(model);
                        view.getChildren().add(loadingBar.getView());
                        loadingBar.task(view, () -> createInvoiceBill(invoiceId, customerName, salesman));
                    }

                    clearFields(false);

                    salesmanAutoFill();
                    descriptionAutoFill();
                    Platform.runLater(() -> {
                        if (Objects.equals(cboSearchByType.getSelectionModel().getSelectedItem(), hTrans.trans("barcode_product_name"))) {
                            productAndBarcodeAutofill();
                        }
                        // Customer suggestions are refreshed only on this path, because a customer
                        // name was entered.
                        customerAutoFill();
                        bankAutoFill();
                    });
                } else {
                    return;
                }
            } else {
                alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("customer_credit_limit_exceeded"), "Credit limit of only '" + checkCustomerPair.getValue() + "' is available. " + hTrans.trans("change_credit_limit"));
            }

        }
    }
}
