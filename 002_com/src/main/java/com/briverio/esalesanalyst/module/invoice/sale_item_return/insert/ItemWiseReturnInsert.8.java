package com.briverio.esalesanalyst.module.invoice.sale_item_return.insert;

import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.LoadingBar;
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
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.scene.control.TableView;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

public class ItemWiseReturnInsert {
    private final StackPane view;
    private JFXDatePicker dpkDate;
    public JFXComboBox<String> cboInvoiceOn;
    private JFXTextField txtCustomerName, txtSalesMan, txtBank;
    private TableView<ItemWiseReturnModel> tblInvoice;
    private JFXTextField txtPaidAmount;
    public StackPane root;
    public Pane paneEdit;

    private final Model model;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;


    private boolean compareExpiryDate(Event event) {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con
                    , "SELECT null FROM tbl_setting WHERE expiry_status = 'ON'");
            if (rs.next()) {
                SQL sql = new SQL(model);

                StringBuilder msg = new StringBuilder();
                int num = 0;
                ObservableList<ItemWiseReturnModel> sel = this.tblInvoice.getSelectionModel().getTableView().getItems();
                int rows = tblInvoice.getItems().size();
                for (int j = 0; j < rows; j++) {
                    ItemWiseReturnModel model = sel.get(j);
                    try (Connection con1 = dbCon.getConnection()) {
                        ResultSet resultSet = dbCon.csExecuteQuery(con1
                                , "SELECT * FROM tbl_stock WHERE product_id = "
                                + model.getProductId() + " AND batch_no = " + sql.getPString(model.getClmBatchNo()) + " and batch_no != ''");
                        if (resultSet.next() && resultSet.getDate("expiry_date") != null) {
                            if (resultSet.getDate("expiry_date").toLocalDate().isBefore(LocalDate.now())) {
                                num++;
                                msg.append(num).append(". Product you entered \"").append(model.getClmProduct().getText()).append("\" is expired. Would you like to continue?\n");
                            }
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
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
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return true;
    }

    private void editInvoice(int invoiceId, boolean printStatus, boolean isCustomerEnter) {
        if (txtSalesMan.getText().isEmpty() && isSalesManIsExit()) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("salesman_not_exit"));
        } else if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))) {
            if (compareBankCash()) {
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
                }
                deleteCashRegisterEntry(cashRegisterId);
                bankStatementUpdate(invoiceId, bankStatementId);

                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                if (printStatus) {
                    String customerName = txtCustomerName.getText();
                    String salesman = txtSalesMan.getText();
                    LoadingBar loadingBar = new LoadingBar(model);
                    view.getChildren().add(loadingBar.getView());
                    loadingBar.task(view, () -> createInvoiceBill(invoiceId, customerName, salesman));
                }
                clearFields(false);
                paneEdit.setVisible(false);
                root.getChildren().remove(view);
                model.getBtnRefresh().fire();
            }
        } else if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
            if (compareCash()) {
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
                }
                deleteBankStatementEntry(bankStatementId);
                cashRegisterUpdate(invoiceId, cashRegisterId);

                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                if (printStatus) {
                    String customerName = txtCustomerName.getText();
                    String salesman = txtSalesMan.getText();
                    LoadingBar loadingBar = new LoadingBar(model);
                    view.getChildren().add(loadingBar.getView());
                    loadingBar.task(view, () -> createInvoiceBill(invoiceId, customerName, salesman));
                }
                clearFields(false);
                paneEdit.setVisible(false);
                root.getChildren().remove(view);
                model.getBtnRefresh().fire();
            }
        }
    }

    private String paymentMethod;
    public AtomicReference<Double> amount;

    private boolean compareBankCash() {
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();

        double paymentInBank = 0;
        double paymentOutBank = 0;

        try (Connection con = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con
                    , "SELECT * FROM tbl_bank_statement,tbl_bank " +
                    "WHERE tbl_bank_statement.bank_name=tbl_bank.id AND tbl_bank.bank_name =" + sql.getPString(txtBank));
            while (rs1.next()) {
                paymentInBank += rs1.getFloat("payment_in");
                paymentOutBank += rs1.getFloat("payment_out");
            }
            rs1.close();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        double cashInBank = paymentInBank - paymentOutBank;
        if (rv.getValueDouble(txtPaidAmount) - (paymentMethod.equals(cboInvoiceOn.getSelectionModel().getSelectedItem()) ? amount.get() : 0) > cashInBank) {
            if ("English".equals(model.getLanguageName())) {
                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + formatter.getAmtVal(cashInBank).toPlainString() + " cash in bank available");
            } else {
                alerts.showErrorAlertUrdu("", " بینک میں صرف '" + formatter.getAmtVal(cashInBank).toPlainString() + "' رقم موجود ہے");
            }
            return false;
        }
        return true;
    }

    private boolean compareCash() {
        ReturnValue rv = new ReturnValue();
        Formatter formatter = new Formatter();
        double paymentIn = 0;
        double paymentOut = 0;
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con
                    , "SELECT * FROM tbl_cash_register");
            while (rs1.next()) {
                paymentIn += rs1.getDouble("payment_in");
                paymentOut += rs1.getDouble("payment_out");
            }
            rs1.close();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        double cashIn = paymentIn - paymentOut;
        if (rv.getValueDouble(txtPaidAmount) - (paymentMethod.equals(cboInvoiceOn.getSelectionModel().getSelectedItem()) ? amount.get() : 0) > cashIn) {
            if ("English".equals(model.getLanguageName())) {
                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + formatter.getAmtVal(cashIn).toPlainString() + " cash  available");
            } else {
                alerts.showErrorAlertUrdu("", "صرف '" + formatter.getAmtVal(cashIn).toPlainString() + "' رقم موجود ہے");
            }
            return false;
        }
        return true;
    }

    private void invoiceDetailUpdate(ArrayList<Integer> invoiceDetailIds, int invoiceRow, int tableRow, int invoiceId) {
        if (tableRow == invoiceRow) {
            for (int i = 0; i < invoiceRow; i++) {
                updateInvoiceDetail(invoiceDetailIds.get(i), i);
            }
        } else if (tableRow >= invoiceRow) {
            for (int i = 0; i < tableRow; i++) {
                if (i < invoiceRow) {
                    updateInvoiceDetail(invoiceDetailIds.get(i), i);
                } else {
                    updateInvoiceAutoIncrementId();
                    saveInvoiceDetails(invoiceId, i);
                    break;
                }
            }
        } else if (invoiceRow > tableRow) {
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
            int id = sql.getModuleMaxId("tbl_item_wise_return_detail") + 1;
            PreparedStatement ps = dbCon.prepareStatement("ALTER TABLE tbl_item_wise_return_detail ALTER COLUMN id RESTART WITH " + id);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void deleteInvoiceDetailRow(int id) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_item_wise_return_detail WHERE id = " + id);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void updateInvoiceDetail(int id, int row) {
        SQL sql = new SQL(model);
        ReturnValue rv = new ReturnValue();
        try {
            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_item_wise_return_detail SET " +
                    "qty=?, price=?, amt=?,batch_no=?,tax=?,mrp=?,product_id=?, pur_price=?, discount=?, discount_in_amt=?, " +
                    "uom=?, packing=? WHERE id=?");
            ObservableList<ItemWiseReturnModel> sel = this.tblInvoice.getSelectionModel().getTableView().getItems();
            ItemWiseReturnModel model = sel.get(row);
            int uomId = sql.getEntityId("tbl_uom", " category_name = " + sql.getPString(model.getClmUom().getSelectionModel().getSelectedItem()));

            ps.setString(1, model.getClmQty().getText());
            ps.setDouble(2, rv.getValueDouble(model.getClmPrice()));
            ps.setDouble(3, rv.getValueDouble(model.getClmTotal()));
            ps.setString(4, model.getClmBatchNo().getText());
            ps.setDouble(5, rv.getValueDouble(model.getClmTax()));
            ps.setDouble(6, rv.getValueDouble(model.getMrpPrice()));
            ps.setInt(7, model.getProductId());
            ps.setDouble(8, rv.getValueDouble(model.getClmAvgPurchasePrice()));
            if (rv.getValueDouble(model.getClmDiscount()) > 0)
                ps.setDouble(9, rv.getValueDouble(model.getClmDiscount()));
            else ps.setNull(9, Types.NULL);

            if (rv.getValueDouble(model.getClmDiscountInRs()) > 0)
                ps.setDouble(10, rv.getValueDouble(model.getClmDiscountInRs()));
            else ps.setNull(10, Types.NULL);
            ps.setInt(11, uomId);
            ps.setInt(12, rv.getValueInt(model.getClmSize()));
            ps.setInt(13, id);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void stockDetailUpdate(ArrayList<Integer> stockDetailIds, int stockRow, int tableRow, int invoiceId) {
        if (tableRow == stockRow) {
            for (int i = 0; i < stockRow; i++) {
                updateStockDetail(stockDetailIds.get(i), i, invoiceId);
            }
        } else if (tableRow >= stockRow) {
            for (int i = 0; i < tableRow; i++) {
                if (i < stockRow) {
                    updateStockDetail(stockDetailIds.get(i), i, invoiceId);
                } else {
                    updateStockAutoIncrementId();
                    insertCompleteStock(invoiceId, i);
                    break;
                }
            }
        } else if (stockRow > tableRow) {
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
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void deleteStockDetailRow(int id) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_stock WHERE id = " + id);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void updateStockDetail(int id, int row, int invoiceId) {
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);
        try {
            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_stock SET date=?, batch_no=?, quantity=?, " +
                    "expiry_date=?,expiry_status=?,stock_type=?,product_id=?,description=?, ids=?, balance=?, pur_price=? " +
                    "WHERE id=?");
            ObservableList<ItemWiseReturnModel> sel = this.tblInvoice.getSelectionModel().getTableView().getItems();
            ItemWiseReturnModel model = sel.get(row);
            // per-unit price of the batch: average of the stock balance, or else the last purchase price
            double perPrice = 0;
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs1 = dbCon.csExecuteQuery(con
                        , "SELECT NULL FROM tbl_stock WHERE product_id = '" + model.getProductId() + "' AND batch_no = " + sql.getPString(model.getClmBatchNo()) + " and ids = 'SIR' + " + invoiceId);
                if (rs1.next()) {
                    ResultSet rs = dbCon.csExecuteQuery(con
                            , "SELECT CASE WHEN SIGN(SUM(balance)) > 0 AND SIGN(SUM(quantity)) > 0 THEN SUM(balance) / SUM(quantity) WHEN 1 * SIGN(SUM(balance)) > 0 THEN 1 * SUM(balance) ELSE (SELECT pur_price FROM tbl_stock WHERE product_id = '" + model.getProductId() + "' AND batch_no = " + sql.getPString(model.getClmBatchNo()) + " AND pur_price > 0 AND id < (SELECT id FROM tbl_stock WHERE ids = 'SIR' + " + invoiceId + " and product_id = '" + model.getProductId() + "' AND batch_no = " + sql.getPString(model.getClmBatchNo()) + ") ORDER BY id DESC, date DESC LIMIT 1) END AS total " +
                                    "FROM tbl_stock WHERE product_id = '" + model.getProductId() + "' AND batch_no = " + sql.getPString(model.getClmBatchNo()) + " AND id < (SELECT id FROM tbl_stock WHERE ids = 'SIR' + " + invoiceId + " and product_id = '" + model.getProductId() + "' AND batch_no = " + sql.getPString(model.getClmBatchNo()) + ")");
                    if (rs.next()) {
                        perPrice = rs.getDouble("total");
                    }
                } else {
                    ResultSet rs = dbCon.csExecuteQuery(con
                            , "SELECT CASE WHEN SIGN(SUM(balance)) > 0 AND SIGN(SUM(quantity)) > 0 THEN SUM(balance) / SUM(quantity) WHEN 1 * SIGN(SUM(balance)) > 0 THEN 1 * SUM(balance) ELSE (SELECT pur_price FROM tbl_stock WHERE product_id = '" + model.getProductId() + "' AND batch_no = " + sql.getPString(model.getClmBatchNo()) + " AND pur_price > 0 ORDER BY id DESC, date DESC LIMIT 1) END AS total " +
                                    "FROM tbl_stock WHERE product_id = '" + model.getProductId() + "' AND batch_no = " + sql.getPString(model.getClmBatchNo()));
                    if (rs.next()) {
                        perPrice = rs.getDouble("total");
                    }
                }
            }
            ps.setString(1, dpkDate.getValue().toString());
            ps.setString(2, model.getClmBatchNo().getText());
            ps.setDouble(3, (rv.getValueDouble(model.getClmQty()) + rv.getValueDouble(model.getClmBonusQty())) * rv.getValueDouble(model.getClmSize()));
            ps.setNull(4, Types.DATE);
            ps.setString(5, "OFF");
            ps.setString(6, "Sale Item Return");
            ps.setInt(7, model.getProductId());
            ps.setString(8, "#" + invoiceId);
            ps.setString(9, "SIR" + invoiceId);
            ps.setDouble(10, perPrice * ((rv.getValueDouble(model.getClmQty()) + rv.getValueDouble(model.getClmBonusQty())) * rv.getValueDouble(model.getClmSize())));
            ps.setDouble(11, perPrice);
            ps.setInt(12, id);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

}
