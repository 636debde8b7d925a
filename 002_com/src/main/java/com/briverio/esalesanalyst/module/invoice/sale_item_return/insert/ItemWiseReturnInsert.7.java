package com.briverio.esalesanalyst.module.invoice.sale_item_return.insert;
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.scene.control.TableView;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.StackPane;
import javafx.util.Pair;

public class ItemWiseReturnInsert {

    private final StackPane view;
    private JFXComboBox<String> cboSearchByType;
    public JFXComboBox<String> cboInvoiceOn, cboInvoiceType;
    private JFXDatePicker dpkDate;
    private JFXTextField txtBank, txtSlipNo, txtDescription, txtSalesMan, txtBarcode,txtCustomerName,
            txtTotalAmount, txtCharges, txtAfterCharges, txtDiscount, txtDiscountInPercentage, txtTax,
            txtPaidAmount, txtTotalBalance;
    private TableView<ItemWiseReturnModel> tblInvoice;

    private JFXCheckBox cbxPrintNote;
    private JFXButton btnSaveAndPrint, btnSave, btnDiscard;
    private int invoiceId;
    public boolean isEdit;
    public int editInvoiceId;
    int[] productIdArray = null;
    double[] productQtyArray = null;
    double[] productBonusQtyArray = null;
    String[] productSizeArray = null;

    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;
    private final FBRInvoiceHandler fbrInvoiceHandler;

    private String paymentMethod;
    public AtomicReference<Double> amount;

    private boolean fbrIntegrationStatus;

    private void load() {
        btnSaveAndPrint.setOnAction((ActionEvent event) -> {
            savePrintInvoice(event, true);
        });

        cboSearchByType.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            productAndBarcodeAutofill();
            model.setAutofillSearchByType(cboSearchByType.getSelectionModel().getSelectedItem());
        });

        btnSave.setOnAction((ActionEvent event) -> {
            savePrintInvoice(event, false);
        });

        // Discard leaves the current form: the edit id is reset, the lookups are refreshed and the
        // view is replaced with the return list table.
        btnDiscard.setOnAction(event -> {
            editInvoiceId = 0;
            getInvReceiptNoteStatus();
            salesmanAutoFill();
            customerAutoFill();
            productAndBarcodeAutofill();
            bankAutoFill();
            view.getChildren().clear();
            view.getChildren().add(new ItemWiseReturnTable(model).getView());
        });

        hView.buttonShortcut(btnSave, null, btnSaveAndPrint, null, btnDiscard, null);


        otherVariableAction();
        // Deferred to a later pulse of the FX thread. The FBR status lookup, the focus request and
        // the edit-mode load therefore run after the rest of load(), including readSetting(), has
        // returned.
        Platform.runLater(() -> {

            getPurPriceInInvoiceSetting();
            fbrIntegrationStatus = fbrInvoiceHandler.getFBRStatus();
            // With FBR integration on, charges and tax cannot be typed, so those fields keep
            // whatever value they already hold.
            if (fbrIntegrationStatus){
                txtCharges.setDisable(true);
                txtTax.setDisable(true);
            }
            txtBarcode.requestFocus();
            Func fn = new Func(model);
            fn.setShortcutKey(cboSearchByType, KeyCode.F10);
            fn.setShortcutKey(cboInvoiceType, KeyCode.F9);
            fn.setShortcutKey(txtCustomerName, KeyCode.F3);
            fn.setShortcutKey(txtDiscount, KeyCode.F12);
            fn.setShortcutKey(txtPaidAmount, KeyCode.F8);
            fn.cursorSmoothScroll(tblInvoice);
            // The quantities, bonus quantities and sizes already on the edited invoice are
            // captured here. They run in parallel with productIdArray, one index per table row,
            // and this must happen after getInvoiceData() has filled the table.
            if (isEdit){
                getInvoiceData();
                ReturnValue rv = new ReturnValue();
                int index = 0;
                ObservableList<ItemWiseReturnModel> sel = tblInvoice.getItems(); //Get List data from table
                productIdArray = new int[sel.size()];
                productQtyArray = new double[sel.size()];
                productBonusQtyArray = new double[sel.size()];
                productSizeArray = new String[sel.size()];
                // This loop variable shadows the model field within the loop.
                for (ItemWiseReturnModel model : sel) {
                    productIdArray[index] = model.getProductId();
                    productQtyArray[index] = rv.getValueDouble(model.getClmQty());
                    productBonusQtyArray[index] = rv.getValueDouble(model.getClmBonusQty());
                    productSizeArray[index] = model.getClmSize().getText();
                    index++;
                }
            }else{
                getInvReceiptNoteStatus();
            }
            getSalesmanName();

        });

        readSetting();
    }

    private void getInvoiceData(){
        Formatter formatter = new Formatter();
        ReturnValue rv = new ReturnValue();
        try(Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con,"SELECT id, date, invoice_type, invoice_on, charges," +
                    " discount, discount_in_per, paid, inv_note_status, customer, slip_no," +
                    " bank_id, tax, inv_description FROM tbl_item_wise_return" +
                    " WHERE id = '"+editInvoiceId+"'");
            // The query filters on id, so at most one row is expected. Each lookup below opens its
            // own connection while rs is still being read.
            while (rs.next()){

                dpkDate.setValue(LocalDate.parse(rs.getString("date")));
                cboInvoiceOn.setValue(hTrans.transToUrdu(rs.getString("invoice_on"))); /*Payment Method*/
                paymentMethod = hTrans.transToUrdu(rs.getString("invoice_on"));
                cboInvoiceType.setValue(hTrans.transToUrdu(rs.getString("invoice_type"))); /*invoice Type*/
                // This compares the raw stored value "Bank", not the translated text placed in the
                // combo box above.
                if (rs.getString("invoice_on").equals("Bank")) {
                    /*bank Name*/
                    try(Connection con1 = dbCon.getConnection()) {
                        ResultSet rs1 = dbCon.csExecuteQuery(con1,"SELECT bank_name FROM tbl_bank" +
                                " WHERE id = '"+rs.getString("bank_id")+"'");
                        if (rs1.next()){
                            txtBank.setText(rs1.getString("bank_name"));
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    /*slip no*/
                    txtSlipNo.setText(rs.getString("slip_no"));
                }
                txtDescription.setText(rs.getString("inv_description"));
                /*sales_man*/
                try(Connection con1 = dbCon.getConnection()) {
                    ResultSet rs1 = dbCon.csExecuteQuery(con1,"SELECT sales_man FROM vew_salesman_item_return" +
                            " WHERE id = "+rs.getInt("id")+"");
                    if (rs1.next()){
                        txtSalesMan.setText(rs1.getString("sales_man"));
                    }else{
                        txtSalesMan.setText(model.getFullName() == null ? "" : model.getFullName());
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                /*customer*/
                try(Connection con2 = dbCon.getConnection()) {
                    ResultSet rs2 =  dbCon.csExecuteQuery(con2,"SELECT name  FROM tbl_customer" +
                            " WHERE id='"+rs.getInt("customer")+"'");
                    if(rs2.next()){
                        txtCustomerName.setText(rs2.getString("name"));
                    }
                }catch (SQLException ex){
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                try(Connection con2 = dbCon.getConnection()) {
                    ResultSet rs3 = dbCon.csExecuteQuery(con2,"SELECT * FROM tbl_item_wise_return_detail" +
                            " WHERE return_id = "+editInvoiceId+"");
                    // Each detail row is added to the table through textFieldInsideTableInvoice.
                    // This must run before the totals below, which read txtTotalAmount.
                    while (rs3.next()){
                        textFieldInsideTableInvoice(rs3);
                    }
                }catch (SQLException ex){
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                /*charges*/
                txtCharges.setText(formatter.getAmtVal(rs.getDouble("charges")).toPlainString());
                /*total after charges*/
                txtAfterCharges.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtCharges) + rv.getValueDouble(txtTotalAmount)).toPlainString());
                /*discount in rupee or percentage*/
                if (rs.getDouble("discount") > 0.0) {
                    txtDiscount.setText(formatter.getAmtVal(rs.getDouble("discount")).toPlainString());
                }else if (rs.getDouble("discount_in_per") > 0.0){
                    txtDiscountInPercentage.setText(formatter.getAmtVal(rs.getDouble("discount_in_per")).toPlainString());
                }
                /*tax amount*/
                txtTax.setText(formatter.getAmtVal(rs.getDouble("tax")).toPlainString());
                /*paid amount*/
                txtPaidAmount.setText(formatter.getAmtVal(rs.getDouble("paid")).toPlainString());
                // The original paid amount is kept for comparison when the edit is saved.
                amount.set(rs.getDouble("paid"));
                // If inv_note_status is null, this comparison throws a NullPointerException, which
                // the SQLException handler does not catch.
                if (rs.getString("inv_note_status").equals("Show")){
                    cbxPrintNote.selectedProperty().set(true);
                }
            }
        }catch (SQLException ex){
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Unlike the bank and salesman checks, true here means the customer name matches a row in
     * tbl_customer. A database error returns false, which blocks the save.
     */
    private boolean isCustomerIsExit() {
        SQL sql = new SQL(model);
        try(Connection con = dbCon.getConnection()) {
            // Selecting null is enough, because only the presence of a row is tested.
            ResultSet rs = dbCon.csExecuteQuery(con,"SELECT null FROM tbl_customer WHERE name=" + sql.getPString(txtCustomerName));
            if (rs.next()){
                return true;
            }
        }catch (SQLException ex){
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    private boolean isBankIsExit() {
        SQL sql = new SQL(model);
        try(Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con,"SELECT null FROM tbl_bank WHERE bank_name =" + sql.getPString(txtBank));
            if (rs.next()){
                // The result is inverted: this returns false when the bank name is found and true
                // when it is missing, so callers read true as "bank does not exist". A database
                // error also returns true and blocks the save.
                return false;
            }
        }catch (SQLException ex){
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // Reached when no row matched or the query failed, so both count as "bank does not exist".
        return true;
    }

    private boolean isSalesManIsExit() {
        SQL sql = new SQL(model);
        try(Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_staff WHERE name =" + sql.getPString(txtSalesMan));
            if (rs.next()){
                // Like isBankIsExit, true means the salesman is missing. An empty name is never
                // flagged here, and a name matching a staff row returns false.
                return false;
            } else return !txtSalesMan.getText().isEmpty();
        }catch (SQLException ex){
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // Reached only when the query throws, so a database error counts as "salesman does not
        // exist".
        return true;
    }

    /**
     * A walk-in return with no customer posts no customer ledger entry. Only the bank ledger or
     * the cash register is written, and only when the paid amount is non-zero.
     */
    private void saveWhenCustomerIsEmpty(boolean printStatus){
        ReturnValue retVal = new ReturnValue();
        // The second check returns false for empty text, so this branch always runs
        // isSalesManIsExit with an empty field and shows the error only if that lookup throws.
        if (txtSalesMan.getText().isEmpty() && isSalesManIsExit()) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_save"),hTrans.trans("salesman_not_exit"));
        }else if(Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))){
            if (compareBankCash()){
                // If the header insert fails, nothing else is written. The detail, ledger and
                // stock steps below are not undone if a later one fails.
                if (!saveInvoice()) return; /*save invoice*/
                saveInvoiceDetails(invoiceId,0); /*save detail of product PK id sent*/
                if (retVal.getValueDouble(txtPaidAmount) != 0){
                    bankLedger(invoiceId);
                }
                updateStock(); /*update stock*/
                insertCompleteStock(invoiceId, 0);
                alerts.showSaveAlert(hTrans.trans("a_title_save"),hTrans.trans("save_msg"));
                if (printStatus){
                    // Names are copied before clearFields runs, because the bill is built later on
                    // the loading bar's task.
                    String customerName = txtCustomerName.getText();
                    String salesman = txtSalesMan.getText();
                    LoadingBar loadingBar = new LoadingBar(model);
                    view.getChildren().add(loadingBar.getView());
                    loadingBar.task(view, () -> createInvoiceBill(invoiceId, customerName, salesman));
                }
                clearFields(false);
                salesmanAutoFill();
                descriptionAutoFill();
                // Deferred so the autofill lists rebuild after the cleared fields settle. In the
                // bank branch, the product list is refreshed only in combined barcode/product-name
                // search mode.
                Platform.runLater(() -> {
                    if (Objects.equals(cboSearchByType.getSelectionModel().getSelectedItem(), hTrans.trans("barcode_product_name"))) {
                        productAndBarcodeAutofill();
                    }
                    customerAutoFill();
                    bankAutoFill();
                });
            }
        }else if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))){
            if (compareCash()){
                if (!saveInvoice()) return; /*save invoice*/
                saveInvoiceDetails(invoiceId,0); /*save detail of product PK id sent*/
                if (retVal.getValueDouble(txtPaidAmount) != 0){
                    cashRegister(invoiceId);
                }
                updateStock(); /*update stock*/
                insertCompleteStock(invoiceId, 0);
                alerts.showSaveAlert(hTrans.trans("a_title_save"),hTrans.trans("save_msg"));
                if (printStatus){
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
                    productAndBarcodeAutofill();
                    customerAutoFill();
                    bankAutoFill();
                });
            }
        }
    }

    /**
     * Same as saveWhenCustomerIsEmpty, plus a credit-limit check before saving and a customer
     * ledger entry after the details are written.
     */
    private void saveWhenCustomerNotEmpty(boolean printStatus){
        ReturnValue retVal = new ReturnValue();
        if (txtSalesMan.getText().isEmpty() && isSalesManIsExit()) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_save"),hTrans.trans("salesman_not_exit"));
        }else if(Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))){
            if (compareBankCash()){
                Pair<Boolean, Double> checkCustomerPair = checkCustomerBalance();
                if (checkCustomerPair.getKey()) {
                    if (!saveInvoice()) return; /*save invoice*/
                    saveInvoiceDetails(invoiceId, 0); /*save detail of product PK id sent*/
                    customerLedger(invoiceId);
                    if (retVal.getValueDouble(txtPaidAmount) != 0) {
                        bankLedger(invoiceId);
                    }
                    updateStock(); /*update stock*/
                    insertCompleteStock(invoiceId, 0);
                    alerts.showSaveAlert(hTrans.trans("a_title_save"),hTrans.trans("save_msg"));
                    if (printStatus){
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
                        customerAutoFill();
                        bankAutoFill();
                    });
                } else{
                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"),hTrans.trans("customer_credit_limit_exceeded"), "Credit limit of only '" + checkCustomerPair.getValue() + "' is available. " + hTrans.trans("change_credit_limit"));
                }

            }
        }else if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))){
            if (compareCash()){
                Pair<Boolean, Double> checkCustomerPair = checkCustomerBalance();
                if (checkCustomerPair.getKey()) {
                    if (!saveInvoice()) return; /*save invoice*/
                    saveInvoiceDetails(invoiceId, 0); /*save detail of product PK id sent*/
                    customerLedger(invoiceId);
                    if (retVal.getValueDouble(txtPaidAmount) != 0) {
                        cashRegister(invoiceId);
                    }
                    updateStock(); /*update stock*/
                    insertCompleteStock(invoiceId, 0);
                    alerts.showSaveAlert(hTrans.trans("a_title_save"),hTrans.trans("save_msg"));
                    if (printStatus){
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
                        productAndBarcodeAutofill();
                        customerAutoFill();
                        bankAutoFill();
                    });
                } else{
                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"),hTrans.trans("customer_credit_limit_exceeded"), "Credit limit of only '" + checkCustomerPair.getValue() + "' is available. " + hTrans.trans("change_credit_limit"));
                }
            }
        }
    }

    /**
     * Returns whether the invoice balance fits the customer's credit limit, with the remaining
     * credit. A missing customer or failed query leaves the limit at 0, which means unlimited.
     */
    private Pair<Boolean, Double> checkCustomerBalance(){
        double sumOfBalance = 0;
        double creditLimit = 0;
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);
        int customerId = sql.getEntityId("tbl_customer", "name =" + sql.getPString(txtCustomerName));

        try(Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con,"SELECT credit_limit FROM tbl_customer WHERE id = "+customerId);

            if (rs.next()){
                creditLimit = rs.getDouble("credit_limit");
            }
        }catch (SQLException ex){
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        try(Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con,"SELECT sum(amount) amt FROM tbl_customer_ledger WHERE customer_id = "+customerId);

            if (rs.next()){
                 sumOfBalance = rs.getDouble("amt");
            }
        }catch (SQLException ex){
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // Passes when no credit limit is set (zero or below) or when the new balance stays within
        // it. Example: a limit of 1000, a ledger sum of 700 and an invoice balance of 250 give
        // 950, which passes; an invoice balance of 400 gives 1100, which fails.
        boolean isCreditLimit = !(creditLimit > 0) || !(rv.getValueDouble(txtTotalBalance) + sumOfBalance > creditLimit);
        // The second value is the room left under the limit, shown in the error message. With the
        // numbers above it is 1000 - 700 = 300. It can be negative when the ledger is already past
        // the limit.
        return new Pair<>(isCreditLimit, creditLimit - sumOfBalance);
    }

    /**
     * Checks run in order: fields filled, batch numbers present in stock, expiry dates, then FBR
     * credentials. Only then are customer, bank and salesman checked and the save dispatched.
     */
    private void savePrintInvoice(Event event, boolean printStatus){
        ReturnValue retVal = new ReturnValue();
        if (isEdit){
            // While editing, the discard confirmation is turned off before saving.
            model.setShowDiscardAlert(false);
        }
        if (isNotFieldsEmpty() && compareBatchNo() && compareExpiryDate(event)) {
            if (fbrInvoiceHandler.validateFBRCredentials()) {
                // A non-zero balance must belong to a named customer. An unnamed return is saved
                // only when the balance is zero.
                if (txtCustomerName.getText().isEmpty() && retVal.getValueDouble(txtTotalBalance) != 0) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"),hTrans.trans("save_invoice_is_zero"));
                } else {
                    if (!isEdit) {
                        if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("bank")) && isBankIsExit()) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("bank_not_exit"));
                        } else if (txtCustomerName.getText().isEmpty()) {
                            saveWhenCustomerIsEmpty(printStatus);
                        }else {
                            if (isCustomerIsExit()) {
                                saveWhenCustomerNotEmpty(printStatus);
                            } else {
                                alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("customer_not_exit"));
                            }
                        }
                    } else {
                        if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("bank")) && isBankIsExit()) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error_save"),hTrans.trans("bank_not_exit"));
                        }else if (txtCustomerName.getText().isEmpty()){
                            // The third argument tells editInvoice whether a customer is attached.
                            editInvoice(editInvoiceId, printStatus, false);
                        }else {
                            if (isCustomerIsExit()) {
                                editInvoice(editInvoiceId, printStatus, true);
                            } else {
                                alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("customer_not_exit"));
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Every row's batch number must already exist in tbl_stock for that product. All missing rows
     * are gathered into one numbered message instead of stopping at the first.
     */
    private boolean compareBatchNo() {
        SQL sql = new SQL(model);
        StringBuilder msg = new StringBuilder();
        int num = 0;
        ObservableList<ItemWiseReturnModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();//Get List data from table
        int rows = tblInvoice.getItems().size();

        for (int i = 0; i < rows; i++) {
            ItemWiseReturnModel model1 = sel.get(i);
            try(Connection con = dbCon.getConnection()){
                ResultSet resultSet = dbCon.csExecuteQuery(con,"SELECT * FROM tbl_stock WHERE product_id = " + model1.getProductId() + " AND batch_no = " + sql.getPString(model1.getClmBatchNo()));
                if (!resultSet.next()){
                    num++;
                    msg.append(num).append(". Batch No \"").append(model1.getClmBatchNo().getText()).append("\" of the Product \"").append(model1.getClmProduct().getText()).append("\" does not exists").append("\n");
                }
            }catch (SQLException ex){
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
        if (msg.length() > 0){
            alerts.showErrorAlert(hTrans.trans("a_title_error_save"),msg.toString());
            return false;
        }
        return true;
    }

}
