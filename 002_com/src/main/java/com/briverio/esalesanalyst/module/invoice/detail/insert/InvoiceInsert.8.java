package com.briverio.esalesanalyst.module.invoice.detail.insert;
import com.jfoenix.controls.JFXCheckBox;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.LoadingBar;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.SmsSender;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.fbr.FBRInvoiceHandler;
import com.briverio.esalesanalyst.helper.view.Alerts;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.scene.control.TableView;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.util.Pair;

public class InvoiceInsert {

    public StackPane root;
    public Pane paneEdit;

    public boolean isEdit;
    public int editInvoiceId;

    private final StackPane view;
    private final Model model;
    //control
    public Pane pane;
    public JFXComboBox<String> cboInvoiceOn;
    private JFXTextField txtSalesMan;
    private JFXTextField txtCustomerName;
    private TableView<InvoiceModel> tblInvoice;
    private JFXTextField txtPayable;
    private JFXTextField txtTotalBalance;
    private JFXCheckBox cbxSendSMS;
    private JFXCheckBox chkEnableCashChange;
    //class
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;
    private final FBRInvoiceHandler fbrInvoiceHandler;
    private boolean isCashChangedOpened;

    private void sendSMS(int invoiceId) {
        if (cbxSendSMS.isSelected()) {
            // Initialize the SMS sender and helper classes
            SmsSender smsSender = new SmsSender(model);
            Func fn = new Func(model);
            SQL sql = new SQL(model);

            // Check if the device is reachable via internet (Google ping)
            if (!fn.isReachableByPing("https://www.google.com")) {
                return;
            }

            // Format utility for proper amount format
            Formatter formatter = new Formatter();
            ReturnValue rv = new ReturnValue();

            // Step 1: Fetch customer's phone number
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT phone FROM tbl_customer WHERE name =" + sql.getPString(txtCustomerName));
                if (rs.next()) {
                    double payable = rv.getValueDouble(txtPayable);

                    // Step 2: Fetch the current balance of the customer
                    double customerBalance = 0.0;
                    try (Connection con1 = dbCon.getConnection()) {
                        ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT SUM(cl.amount) AS amount FROM tbl_customer AS c LEFT JOIN tbl_customer_ledger AS cl ON c.id = cl.customer_id WHERE c.name = " + sql.getPString(txtCustomerName));
                        if (rs1.next()) {
                            customerBalance = rs1.getDouble("amount");
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }

                    // Step 3: Build the message with payable and balance amounts
                    String messageBody = "Assalam-o-Alaikum, " + txtCustomerName.getText()
                            + "!\nYou have made a purchase of Rs. " + formatter.getAmtVal(payable).toPlainString()
                            + " at " + model.getFullBusinessName()
                            + " (Invoice #" + invoiceId + "). Your Remaining Account Balance is Rs. "
                            + formatter.getAmtVal(customerBalance).toPlainString() + ".";

                    // Step 4: Send SMS to the customer
                    smsSender.sendSMS(rs.getString("phone"), messageBody);
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    private Pair<Boolean, Double> checkCustomerBalance() { // return -> credit limit status, amount left in credit customer
        double sumOfBalance = 0;
        double creditLimit = 0;
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);
        int customerId = sql.getEntityId("tbl_customer", "name =" + sql.getPString(txtCustomerName));
        //get credit limit of customer
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT credit_limit FROM tbl_customer WHERE id = " + customerId);
            if (rs.next()) {
                creditLimit = rs.getDouble("credit_limit");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        //get total amount of customer balance
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT sum(amount) amt FROM tbl_customer_ledger WHERE customer_id = " + customerId + "");
            if (rs.next()) {
                sumOfBalance = rs.getDouble("amt");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        boolean isCreditLimit = !(creditLimit > 0) || !(rv.getValueDouble(txtTotalBalance) + sumOfBalance > creditLimit);
        return new Pair<>(isCreditLimit, creditLimit - sumOfBalance);
    }

    private void savePrintInvoice(Event event, boolean printStatus) {
        if (isEdit) {
            model.setShowDiscardAlert(false);
        }
        if (chkEnableCashChange.isSelected() && !isCashChangedOpened) {
            showCashChange(event, printStatus);
            return;
        }
        ReturnValue retVal = new ReturnValue();
        if (isNotFieldsEmpty() && compareBatchNo() && compareExpiryDate(event)) {
            //fbr check
            if (!fbrInvoiceHandler.validateFBRCredentials()) {
                return;
            }
            if (txtCustomerName.getText().isEmpty() && retVal.getValueDouble(txtTotalBalance) != 0) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("save_invoice_is_zero"));
            } else if (!isEdit) {
                if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("bank")) && isBankIsExit()) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("bank_not_exit"));
                } else {
                    if (txtCustomerName.getText().isEmpty()) {
                        saveWhenCustomerIsEmpty(printStatus);
                    } else if (isCustomerIsExit()) {
                        saveWhenCustomerNotEmpty(printStatus);
                    } else {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("customer_not_exit"));
                    }
                }
            } else if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("bank")) && isBankIsExit()) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("bank_not_exit"));
            } else {
                if (txtCustomerName.getText().isEmpty()) {
                    editInvoice(editInvoiceId, printStatus, false);
                } else if (isCustomerIsExit()) {
                    editInvoice(editInvoiceId, printStatus, true);
                } else {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("customer_not_exit"));
                }
            }
        }
    }

    private void showCashChange(Event event, boolean isPrint) {
        ReturnValue rv = new ReturnValue();
        pane.setVisible(true);
        CashOnChange cashOnChange = new CashOnChange(model);
        view.getChildren().add(cashOnChange.getView());
        //assign
        cashOnChange.root = view;
        cashOnChange.pane = pane;
        cashOnChange.view.setStyle("-fx-background-color:transparent");
        //cash on change control
        cashOnChange.txtPayable.setText(txtPayable.getText());

        // only the button matching the requested action stays in the layout
        if (isPrint) {
            cashOnChange.btnSave.setManaged(false);
        } else {
            cashOnChange.btnSaveAndPrint.setManaged(false);
        }

        cashOnChange.btnSave.setOnAction((ActionEvent event1) -> _lambda$showCashChange$66(cashOnChange, rv, event1));

        cashOnChange.btnSaveAndPrint.setOnAction((ActionEvent event1) -> _lambda$showCashChange$67(cashOnChange, rv, event1));

        cashOnChange.btnClose.setOnAction((ActionEvent event1) -> _lambda$showCashChange$68(cashOnChange, event1));
    }

    private boolean compareBatchNo() {
        SQL sql = new SQL(model);
        StringBuilder msg = new StringBuilder();
        int num = 0;
        ObservableList<InvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
        int rows = tblInvoice.getItems().size();
        for (int j = 0; j < rows; j++) {
            InvoiceModel model = sel.get(j);
            try (Connection con = dbCon.getConnection()) {
                ResultSet resultSet = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_stock WHERE product_id = " + model.getProductId() + " AND batch_no = " + sql.getPString(model.getClmBatchNo()) + "");
                if (!resultSet.next()) {
                    msg.append(++num).append(". Batch No \"").append(model.getClmBatchNo().getText()).append("\" of the Product \"").append(model.getClmProduct().getText()).append("\" does not exists\n");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
        if (msg.length() > 0) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), msg.toString());
            return false;
        }
        return true;
    }

    private boolean compareExpiryDate(Event event) {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_setting WHERE expiry_status = 'ON'");
            if (rs.next()) {
                SQL sql = new SQL(model);
                StringBuilder msg = new StringBuilder();
                int num = 0;
                ObservableList<InvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
                int rows = tblInvoice.getItems().size();
                for (int j = 0; j < rows; j++) {
                    InvoiceModel model = sel.get(j);
                    try (Connection con1 = dbCon.getConnection()) {
                        ResultSet resultSet = dbCon.csExecuteQuery(con1, "SELECT * FROM tbl_stock WHERE product_id = " + model.getProductId() + " AND batch_no = " + sql.getPString(model.getClmBatchNo()) + " and batch_no != ''");
                        if (resultSet.next()) {
                            // Check if expiry_date is not null and is before the current date
                            if (resultSet.getDate("expiry_date") != null && resultSet.getDate("expiry_date").toLocalDate().isBefore(LocalDate.now())) {
                                msg.append(++num).append(". Product you entered \"").append(model.getClmProduct().getText())
                                        .append("\" is expired. Would you like to continue?\n");
                            }
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }
                if (msg.length() > 0) {
                    boolean status = alerts.showConfirmationAlert(hTrans.trans("a_title_error_save"), msg.toString(), event::consume);
                    if (!status) {
                        return false;
                    }
                }
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return true;
    }

    private void editInvoice(int invoiceId, boolean printStatus, boolean isCustomerEnter) {
        if (txtSalesMan.getText().isEmpty() && isSalesManIsExit()) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("salesman_not_exit"));
        } else {
            if (checkProductWiseQty()) {
                int tableRow = tblInvoice.getItems().size();
                ArrayList<Integer> invoiceDetailIds = getInvoiceDetailIds(invoiceId);
                int invoiceRow = invoiceDetailIds.size();
                int cashRegisterId = getCashRegisterId(invoiceId);
                int bankStatementId = getBankStatementId(invoiceId);
                int customerLedgerId = getCustomerLedgerId(invoiceId);
                updateOverallStock();
                ArrayList<Integer> stockIds = getStockDetailIds(invoiceId);
                int stockRow = stockIds.size();
                invoiceDetailUpdate(invoiceDetailIds, invoiceRow, tableRow, invoiceId);
                updateInvoice(invoiceId);
                stockDetailUpdate(stockIds, stockRow, tableRow, invoiceId);
                updateStock();
                if (isCustomerEnter) {
                    customerLedgerUpdate(invoiceId, customerLedgerId);
                } else {
                    deleteCustomerLedgerEntry(customerLedgerId);
                }
                if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))) {
                    deleteCashRegisterEntry(cashRegisterId);
                    bankStatementUpdate(invoiceId, bankStatementId);
                } else if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
                    deleteBankStatementEntry(bankStatementId);
                    cashRegisterUpdate(invoiceId, cashRegisterId);
                }
                sendSMS(invoiceId);
                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                if (printStatus) {
                    String finalCustomerName = txtCustomerName.getText();
                    String finalSalesman = txtSalesMan.getText();
                    LoadingBar loadingBar = new LoadingBar(model);
                    view.getChildren().add(loadingBar.getView());
                    loadingBar.task(view, () -> createInvoiceBill(invoiceId, finalCustomerName, finalSalesman));
                }
                clearFields(false);
                paneEdit.setVisible(false);
                root.getChildren().remove(view);
                model.getBtnRefresh().fire();
            }
        }

    }

    private void invoiceDetailUpdate(ArrayList<Integer> invoiceDetailIds, int invoiceRow, int tableRow, int invoiceId) {
        if (tableRow == invoiceRow) {
            for (int i = 0; i < invoiceRow; i++) {
                updateInvoiceDetail(invoiceDetailIds.get(i), i);
            }
        } else if (tableRow >= invoiceRow) {
            for (int i = 0; i < tableRow; i++) {
                if (i >= invoiceRow) {
                    updateInvoiceAutoIncrementId();
                    saveInvoiceDetails(invoiceId, i);
                    break;
                }
                updateInvoiceDetail(invoiceDetailIds.get(i), i);
            }
        } else {
            for (int i = 0; i < invoiceRow; i++) {
                if (i < tableRow) {
                    updateInvoiceDetail(invoiceDetailIds.get(i), i);
                } else {
                    deleteInvoiceDetailRow(invoiceDetailIds.get(i));
                }
            }
        }
    }

    private void updateInvoiceAutoIncrementId() {
        try {
            SQL sql = new SQL(model);
            int id = sql.getModuleMaxId("tbl_invoice_detail") + 1;
            PreparedStatement ps = dbCon.prepareStatement("ALTER TABLE tbl_invoice_detail ALTER COLUMN id RESTART WITH " + id);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void deleteInvoiceDetailRow(int id) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_invoice_detail WHERE id = " + id);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void updateInvoiceDetail(int id, int row) {
        SQL sql = new SQL(model);
        ReturnValue rv = new ReturnValue();
        try {
            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_invoice_detail SET qty=?, bonus_qty=?, price=?, amt=?, batch_no=?, tax=?, product_id=?, pur_price=?, discount=?, discount_in_amt=?, uom=?, packing=?, mrp=? WHERE id=?");
            ObservableList<InvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            InvoiceModel model = sel.get(row);
            int uomId = sql.getEntityId("tbl_uom", " category_name = " + sql.getPString((String) model.getClmUom().getSelectionModel().getSelectedItem()));
            ps.setDouble(1, rv.getValueDouble(model.getClmQty()));
            ps.setDouble(2, rv.getValueDouble(model.getClmBonusQty()));
            ps.setDouble(3, rv.getValueDouble(model.getClmPrice()));
            ps.setDouble(4, rv.getValueDouble(model.getClmTotal()));
            ps.setString(5, model.getClmBatchNo().getText());
            ps.setDouble(6, rv.getValueDouble(model.getClmTax()));
            ps.setInt(7, model.getProductId());
            ps.setDouble(8, rv.getValueDouble(model.getClmAvgPurchasePrice()));
            if (rv.getValueDouble(model.getClmDiscount()) > 0) {
                ps.setDouble(9, rv.getValueDouble(model.getClmDiscount()));
            } else {
                ps.setNull(9, Types.NULL);
            }
            if (rv.getValueDouble(model.getClmDiscountInRs()) > 0) {
                ps.setDouble(10, rv.getValueDouble(model.getClmDiscountInRs()));
            } else {
                ps.setNull(10, Types.NULL);
            }
            ps.setInt(11, uomId);
            ps.setInt(12, rv.getValueInt(model.getClmSize()));
            ps.setDouble(13, rv.getValueDouble(model.getMrpPrice()));
            ps.setInt(14, id);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void stockDetailUpdate(ArrayList<Integer> stockDetailIds, int stockRow, int tableRow, int invoiceId) {
        if (tableRow == stockRow) {
            for (int i = 0; i < stockRow; i++) {
                updateStockDetail(stockDetailIds.get(i), i, invoiceId);
            }
        } else if (tableRow >= stockRow) {
            for (int i = 0; i < tableRow; i++) {
                if (i >= stockRow) {
                    updateStockAutoIncrementId();
                    insertCompleteStock(invoiceId, i);
                    break;
                }
                updateStockDetail(stockDetailIds.get(i), i, invoiceId);
            }
        } else {
            for (int i = 0; i < stockRow; i++) {
                if (i < tableRow) {
                    updateStockDetail(stockDetailIds.get(i), i, invoiceId);
                } else {
                    deleteStockDetailRow(stockDetailIds.get(i));
                }
            }
        }
    }

    private void updateStockAutoIncrementId() {
        try {
            SQL sql = new SQL(model);
            int id = sql.getModuleMaxId("tbl_stock") + 1;
            PreparedStatement ps = dbCon.prepareStatement("ALTER TABLE tbl_stock ALTER COLUMN id RESTART WITH " + id);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void deleteStockDetailRow(int id) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_stock WHERE id = " + id);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

}
