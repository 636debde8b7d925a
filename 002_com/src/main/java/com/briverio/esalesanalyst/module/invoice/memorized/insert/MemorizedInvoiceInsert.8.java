package com.briverio.esalesanalyst.module.invoice.memorized.insert;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.ReceiptBillService;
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
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.fbr.FBRInvoiceHandler;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.module.invoice.detail.insert.CashOnChange;
import com.briverio.esalesanalyst.module.invoice.detail.overall.InvoiceOverallModel;
import com.briverio.esalesanalyst.module.invoice.memorized.MemorizedInvoiceDetailModel;
import com.briverio.esalesanalyst.module.invoice.memorized.MemorizedInvoiceDetailReport;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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

public class MemorizedInvoiceInsert {

    private final StackPane view;

    public JFXComboBox<String> cboInvoiceOn;
    private JFXTextField txtSalesMan;
    private JFXTextField txtBank;
    private JFXTextField txtCustomerName;
    private TableView<MemorizedInvoiceModel> tblInvoice;
    private JFXTextField txtPayable;
    private JFXTextField txtPaidAmount;
    private JFXTextField txtTotalBalance;
    private JFXCheckBox chkEnableCashChange;
    public Pane pane;
    public StackPane root;
    private Pane paneForCustomer;
    private int invoiceId;

    private final Model model;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;
    private final FBRInvoiceHandler fbrInvoiceHandler;
    private boolean fbrIntegrationStatus;
    private boolean isCashChangedOpened;

    /**
     * True only when a customer row has exactly the entered name; a query error is logged and
     * reads as "not found", which blocks the save.
     */
    private boolean isCustomerIsExit() {
        SQL sql = new SQL(model);
        String selectQuery = "SELECT null FROM tbl_customer WHERE name=" + sql.getPString(txtCustomerName);
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, selectQuery);
            if (rs.next()) {
                return true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /**
     * Same rule as the customer check: a database error reads as "bank not found".
     */
    private boolean isBankIsExit() {
        SQL sql = new SQL(model);
        String selectQuery = "SELECT null FROM tbl_bank WHERE bank_name =" + sql.getPString(txtBank);
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, selectQuery);
            if (rs.next()) {
                return true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    // Returns true when a salesman name is entered but not found in the staff table
    private boolean isSalesManIsExit() {
        SQL sql = new SQL(model);
        String selectQuery = "SELECT null FROM tbl_staff WHERE name =" + sql.getPString(txtSalesMan);
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, selectQuery);
            if (rs.next()) {
                return false;
            } else return !txtSalesMan.getText().isEmpty();

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // Reached only after an SQLException, so a failed lookup blocks the save rather than
        // letting an unchecked name through.
        return true;
    }

    private void saveWhenCustomerIsEmpty(boolean printStatus) {
        ReturnValue retVal = new ReturnValue();
        if (!txtSalesMan.getText().isEmpty() && isSalesManIsExit()) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("salesman_not_exit"));
        } else if (checkProductWiseQty()) {
            // When the invoice header fails to save, nothing else is written, so no details,
            // ledger or stock rows exist without a header.
            if (!saveInvoice())
                return;

            saveInvoiceDetails(invoiceId);
            // A bank or cash entry is written only when some amount was paid; a zero payment
            // leaves the bank ledger and cash register untouched.
            if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("bank")) && retVal.getValueDouble(txtPaidAmount) != 0)
                bankLedger(invoiceId);
            else if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("cash")) && retVal.getValueDouble(txtPaidAmount) != 0)
                cashRegister(invoiceId);

            // Stock is reduced only after checkProductWiseQty passed for every row, so quantities
            // are checked before any stock is taken.
            updateStock();
            insertCompleteStock(invoiceId);
            customerLedger(invoiceId);
            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
            model.setShowDiscardAlert(false);

            if (printStatus) {
                // The names are copied now because clearFields below empties the text fields
                // before the background print task runs.
                String customerName = txtCustomerName.getText();
                String salesmanName = txtSalesMan.getText();
                LoadingBar loadingBar = new LoadingBar(model);
                view.getChildren().add(loadingBar.getView());
                loadingBar.task(view, () -> createInvoiceBill(invoiceId, customerName, salesmanName));
            }

            // Clearing and closing the form runs right after the print task is started, so it does
            // not wait for the bill.
            clearFields(false);
            pane.setVisible(false);
            root.getChildren().remove(view);
            model.getBtnRefresh().fire();
        }
    }

    private void saveWhenCustomerNotEmpty(boolean printStatus) {
        ReturnValue retVal = new ReturnValue();
        if (!txtSalesMan.getText().isEmpty() && isSalesManIsExit()) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("salesman_not_exit"));
        } else if (checkProductWiseQty()) {
            // The credit check runs before anything is written, so a refused customer leaves no
            // partial invoice.
            Pair<Boolean, Double> checkCustomerPair = checkCustomerBalance();
            if (checkCustomerPair.getKey()) {
                if (!saveInvoice())
                    return;

                saveInvoiceDetails(invoiceId);
                // Here the customer ledger is written before the bank or cash entry, unlike the
                // walk-in path, which writes it last.
                customerLedger(invoiceId);
                if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("bank")) && retVal.getValueDouble(txtPaidAmount) != 0)
                    bankLedger(invoiceId);
                else if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("cash")) && retVal.getValueDouble(txtPaidAmount) != 0)
                    cashRegister(invoiceId);

                updateStock();
                insertCompleteStock(invoiceId);

                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                model.setShowDiscardAlert(false);

                if (printStatus) {
                    String customerName = txtCustomerName.getText();
                    String salesman = txtSalesMan.getText();
                    LoadingBar loadingBar = new LoadingBar(model);
                    view.getChildren().add(loadingBar.getView());
                    loadingBar.task(view, () -> createInvoiceBill(invoiceId, customerName, salesman));
                }
                clearFields(false);
                pane.setVisible(false);
                root.getChildren().remove(view);
                model.getBtnRefresh().fire();
            } else
                alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("customer_credit_limit_exceeded"),
                        "Credit limit of only '" + checkCustomerPair.getValue() + "' is available. " + hTrans.trans("change_credit_limit"));
        }
    }

    // Key: whether the new balance stays within the credit limit; value: the remaining credit
    private Pair<Boolean, Double> checkCustomerBalance() {
        double sumOfBalance = 0.0;
        double creditLimit = 0.0;
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);
        // When the customer name is not found, customerId is whatever getEntityId returns for no
        // match, and both queries below then read that id.
        int customerId = sql.getEntityId("tbl_customer", "name =" + sql.getPString(txtCustomerName));

        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT credit_limit FROM tbl_customer WHERE id = " + customerId);
            if (rs.next()) {
                creditLimit = rs.getDouble("credit_limit");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        // With no ledger rows, SUM gives NULL and getDouble reads it as 0, so a new customer
        // starts from a zero balance.
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT sum(amount) amt FROM tbl_customer_ledger WHERE customer_id = "
                    + customerId);
            if (rs.next()) {
                sumOfBalance = rs.getDouble("amt");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        // The save is allowed when no positive limit is set (creditLimit 0 or less) or when this
        // invoice's balance plus the ledger sum stays at or under the limit; e.g. limit 5000,
        // ledger 4200, balance 900 gives 5100 and is refused.
        boolean isCreditLimit = !(creditLimit > 0) || !(rv.getValueDouble(txtTotalBalance) + sumOfBalance > creditLimit);
        // The value is the credit still free before this invoice, shown in the refusal message; it
        // goes negative when the ledger already exceeds the limit, e.g. 5000 - 5200 = -200.
        return new Pair<>(isCreditLimit, (creditLimit - sumOfBalance));
    }


    private void savePrintInvoice(Event event, boolean printStatus) {
        // The first click opens the cash-change dialog instead of saving; the save runs on a later
        // call, once isCashChangedOpened is set.
        if (chkEnableCashChange.isSelected() && !isCashChangedOpened) {
            showCashChange(event, printStatus);
        } else {
            ReturnValue retVal = new ReturnValue();
            if (isNotFieldsEmpty() && compareExpiryDate(event)) {
                // Stops before any validation alert when the FBR credentials are rejected.
                if (!fbrInvoiceHandler.validateFBRCredentials())
                    return;

                // An invoice with a nonzero balance needs a named customer, because the unpaid
                // part has no ledger to go to otherwise.
                if (txtCustomerName.getText().isEmpty() && retVal.getValueDouble(txtTotalBalance) != 0)
                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("save_invoice_is_zero"));
                else if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("bank")) && !isBankIsExit())
                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("bank_not_exit"));
                else if (txtCustomerName.getText().isEmpty())
                    saveWhenCustomerIsEmpty(printStatus);
                else if (isCustomerIsExit())
                    saveWhenCustomerNotEmpty(printStatus);
                else
                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("customer_not_exit"));
            }
        }
    }

    /**
     * The dialog shows only the button matching the requested action; setManaged(false) also frees
     * its layout space.
     */
    private void showCashChange(Event event, boolean isPrint) {
        ReturnValue rv = new ReturnValue();
        paneForCustomer.setVisible(true);
        CashOnChange cashOnChange = new CashOnChange(model);
        view.getChildren().add(cashOnChange.getView());
        cashOnChange.root = view;
        cashOnChange.pane = paneForCustomer;
        cashOnChange.view.setStyle("-fx-background-color:transparent");
        cashOnChange.txtPayable.setText(txtPayable.getText());
        if (isPrint)
            cashOnChange.btnSave.setManaged(false);
        else
            cashOnChange.btnSaveAndPrint.setManaged(false);

        // Each handler gets the same ReturnValue and dialog so the entered cash amount reaches the
        // save.
        cashOnChange.btnSave.setOnAction((ActionEvent event1) -> handleCashSave(cashOnChange, rv, event1));
        cashOnChange.btnSaveAndPrint.setOnAction((ActionEvent event1) -> handleCashSaveAndPrint(cashOnChange, rv, event1));
        cashOnChange.btnClose.setOnAction((ActionEvent event1) -> handleCashClose(cashOnChange, event1));
    }

    private boolean compareExpiryDate(Event event) {
        try (Connection con = dbCon.getConnection()) {
            // The expiry check runs only when the setting row has expiry_status 'ON'; otherwise
            // every product passes.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_setting WHERE expiry_status = 'ON'");
            if (rs.next()) {
                SQL sql = new SQL(model);
                StringBuilder msg = new StringBuilder();
                int num = 0;

                ObservableList<MemorizedInvoiceModel> items;
                items = tblInvoice.getSelectionModel().getTableView().getItems();
                int rows = tblInvoice.getItems().size();
                for (int j = 0; j < rows; j++) {
                    MemorizedInvoiceModel model = items.get(j);
                    try (Connection con1 = dbCon.getConnection()) {
                        ResultSet resultSet = dbCon.csExecuteQuery(con1,
                                "SELECT * FROM tbl_stock WHERE product_id = " + model.getProductId()
                                        + " AND batch_no = " + sql.getPString(model.getClmBatchNo()) + " and batch_no != ''");
                        if (resultSet.next()) {
                            if (resultSet.getDate("expiry_date") != null) {
                                // A product expiring today is not counted, because only dates
                                // strictly before today count.
                                if (resultSet.getDate("expiry_date").toLocalDate().isBefore(LocalDate.now())) {
                                    num++;
                                    msg.append(num).append(". Product you entered \"").append(model.getClmProduct().getText())
                                            .append("\" is expired. Would you like to continue?").append("\n");
                                }
                            }
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }
                // The user is asked once about all expired rows together; a refusal cancels the
                // save and consumes the event.
                if (!(msg.length() <= 0)) {
                    boolean status = alerts.showConfirmationAlert(hTrans.trans("a_title_error_save"), msg.toString(), event::consume);
                    return status;
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return true;
    }

    private boolean checkProductWiseQty() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        ReturnValue retVal = new ReturnValue();
        int num = 0;
        StringBuilder msg = new StringBuilder();
        ObservableList<MemorizedInvoiceModel> items;
        items = tblInvoice.getSelectionModel().getTableView().getItems();
        int rows = tblInvoice.getItems().size();
        for (int j = 0; j < rows; j++) {
            MemorizedInvoiceModel model = items.get(j);
            try (Connection con = dbCon.getConnection()) {
                // The quantity is summed over all stock rows for the product and batch, so batch
                // stock spread over several rows counts as one total.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(quantity) AS qty FROM tbl_stock as s WHERE " +
                        "product_id = '" + model.getProductId() + "'" +
                        " AND batch_no = " + sql.getPString(model.getClmBatchNo().getText()));

                while (rs.next()) {
                    // When no stock exists, SUM is NULL, read as 0, so any positive quantity is
                    // reported as short.
                    if (retVal.getValueDouble(model.getClmQty().getText()) > rs.getDouble("qty")) {
                        num++;
                        msg.append(num).append(". ").append("Product \"").append(model.getClmProduct().getText()).append("\" with BatchNo \"").append(model.getClmBatchNo().getText())
                                .append("\" have only available Qty of ").append(formatter.getQtyVal(rs.getDouble("qty")).toPlainString()).append("\n");
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
        // Every short row is listed in one alert before the save is refused, not just the first
        // one found.
        if (!msg.toString().equals("")) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_save") + "\n" + " \t\t Low Quantity Available", msg.toString());
            return false;
        } else {
            return true;
        }
    }

    public void createInvoiceBill(int invoiceId, String customerName, String salesman) {
        try (Connection con = dbCon.getConnection()) {
            SQL sql = new SQL(model);
            ResultSet rs;
            rs = dbCon.csExecuteQuery(con, "SELECT invoice_report_status FROM tbl_setting WHERE " +
                    "invoice_report_status IS NOT NULL");
            if (rs.next()) {

                // Only the exact setting text "A4 Invoice" selects the A4 report; any other value
                // prints through the receipt service.
                if (rs.getString("invoice_report_status").equals("A4 Invoice")) {
                    int invoice_No_for_Table;
                    LocalDate date;
                    String invoiceNo = String.valueOf(invoiceId);
                    double total_Bill;
                    String salesMan;
                    String invoiceOn;
                    String invoiceType;
                    String customer_Name_for_Model;
                    String customerArea;
                    String description;
                    String memorizedStatus;
                    MemorizedInvoiceDetailModel detailModel = null;

                    String query = "SELECT i.id, i.date, i.invoice_id, i.payable, i.invoice_on, i.invoice_type, s.sales_man AS slaesMan ," +
                            " COALESCE(i.m_status, 'Pending') AS m_status, CASE WHEN c.name IS NULL THEN '' ELSE c.name END AS name, CASE WHEN c.area IS NULL THEN '' ELSE c.area END AS area, c.id AS c_id, i.inv_description FROM tbl_memorize_invoice AS i LEFT JOIN tbl_customer AS c" +
                            " ON i.customer = c.id LEFT JOIN vew_salesman_memorize_invoice" +
                            " AS s ON s.id = i.id ";

                    try (Connection con1 = dbCon.getConnection()) {
                        ResultSet rs1;
                        rs1 = dbCon.csExecuteQuery(con1, query);

                        // The query has no WHERE clause, so every memorized invoice is read and
                        // only the last row read is kept for the report; invoiceNo still comes
                        // from the parameter.
                        while (rs1.next()) {

                            invoice_No_for_Table = rs1.getInt("id");
                            date = sql.getDateFormat(rs1, "date");
                            total_Bill = rs1.getDouble("payable");
                            invoiceOn = hTrans.transToUrdu(rs1.getString("invoice_on"));
                            invoiceType = hTrans.transToUrdu(rs1.getString("invoice_type"));
                            salesMan = rs1.getString("slaesMan");
                            customer_Name_for_Model = rs1.getString("name");
                            customerArea = rs1.getString("area");
                            description = rs1.getString("inv_description");
                            memorizedStatus = rs1.getString("m_status");
                            detailModel = new MemorizedInvoiceDetailModel(invoice_No_for_Table, date, invoiceNo, memorizedStatus, invoiceOn, invoiceType, salesMan, customer_Name_for_Model, customerArea, description, total_Bill, null, null, null);
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }

                    // When no memorized invoice rows exist, detailModel is still null when it
                    // reaches the report.
                    MemorizedInvoiceDetailReport detailReport = new MemorizedInvoiceDetailReport(model, detailModel);
                    detailReport.reportGenerate();

                } else {
                    // When no ReceiptBillService is available, nothing is printed and no error is
                    // shown.
                    Services.get(ReceiptBillService.class).ifPresent(t -> {
                        // The FBR flag picks the report file variant; the item, quantity and
                        // discount totals are added only for the plain receipt.
                        String fileName = fbrIntegrationStatus ? "FBR" : "";
                        ReturnValue rv = new ReturnValue();
                        Formatter formatter = new Formatter();

                        t.setModel(model);
                        String invoiceNo = String.valueOf(invoiceId);
                        Map<String, Object> parameters = new HashMap<>();
                        int customerId = 0;
                        try (Connection con1 = dbCon.getConnection()) {
                            // A walk-in sale with an empty name leaves customerId at 0 unless a
                            // customer row has an empty name.
                            ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT id FROM tbl_customer WHERE name = " + sql.getPString(customerName));
                            if (rs1.next()) {
                                customerId = rs1.getInt("id");
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }

                        parameters.put("invoiceNo", invoiceNo);
                        parameters.put("customerName", customerName);
                        parameters.put("customerMrNo", customerId);
                        parameters.put("salesman", salesman);

                        calculateBalance(parameters, customerId, invoiceNo);

                        List<InvoiceOverallModel> list = getTableList(invoiceNo);
                        if (!fbrIntegrationStatus) {
                            double totalQty = 0, totalDiscount = 0;
                            for (InvoiceOverallModel model : list) {
                                totalQty += rv.getValueDouble(model.getClmQty());
                                // A percentage discount is recovered from the discounted line
                                // total: total 900 at 10% gives 900 / 90 * 10 = 100; lines without
                                // a percentage add the amount discount instead.
                                if (rv.getValueDouble(model.getClmDiscount()) > 0)
                                    totalDiscount += rv.getValueDouble(model.getClmTotal()) / (100 - rv.getValueDouble(model.getClmDiscount()))
                                            * rv.getValueDouble(model.getClmDiscount());
                                else
                                    totalDiscount += rv.getValueDouble(model.getClmDiscountInAmt());
                            }
                            parameters.put("noOfItem", list.size());
                            // Totals are passed as strings without decimals, so quantities like
                            // 2.5 are rounded for display.
                            parameters.put("totalQty", formatter.getValWithoutDecimal(totalQty).toPlainString());
                            parameters.put("totalDiscount", formatter.getValWithoutDecimal(totalDiscount).toPlainString());
                        }
                        Func fn = new Func(model);
                        String reportName = fn.jasperReport("InvoiceReceipt", fileName);
                        t.invoiceDetail(reportName, parameters, list, invoiceNo);

                    });
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

}
