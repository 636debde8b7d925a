package com.briverio.esalesanalyst.module.invoice.memorized.insert;

import com.jfoenix.controls.JFXCheckBox;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.module.invoice.detail.overall.InvoiceOverallModel;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.scene.control.TableView;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

public class MemorizedInvoiceInsert {

    private final StackPane view;
    private JFXDatePicker dpkDate;
    public JFXComboBox<String> cboInvoiceOn;
    public JFXComboBox<String> cboInvoiceType;
    private JFXTextField txtDescription;
    private JFXTextField txtSalesMan;
    private JFXTextField txtBank;
    private JFXTextField txtSlipNo;
    private JFXTextField txtBankDescription;
    private JFXTextField txtCustomerName;
    private TableView<MemorizedInvoiceModel> tblInvoice;
    private JFXTextField txtTotalAmount;
    private JFXTextField txtCharges;
    private JFXTextField txtDiscount;
    private JFXTextField txtDiscountInPercentage;
    private JFXTextField txtTax;
    private JFXTextField txtPayable;
    private JFXTextField txtPaidAmount;
    private JFXTextField txtTotalBalance;
    private JFXCheckBox cbxPrintNote;
    private JFXCheckBox chkEnableCashChange;
    public Pane pane;
    public StackPane root;
    public int memorizeInvId;
    private final Model model;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;
    private boolean fbrIntegrationStatus;
    private double cashChangePaid;

    private void calculateBalance(Map<String, Object> parameters, int customerId, String invoiceNo) {
        Formatter formatter = new Formatter();
        SQL sql = new SQL(model);
        String date = "";
        double totalAmount = 0;
        double paidAmount = 0;
        double charges = 0;
        double discount = 0;
        double tax = 0;
        double previousBalance = calcPreviousBalance(customerId, invoiceNo);
        double payable = 0;
        double balance = 0;
        String invReceiptNote = "";
        String invDescription = "";
        String fbrInvoiceNo = "";
        try (Connection con = dbCon.getConnection()) {
            String query = "SELECT * "
                    + " FROM tbl_invoice WHERE id=?";
            PreparedStatement ps = con.prepareStatement(query);
            ps.setString(1, invoiceNo);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                date = sql.getDateFormatForReceipt(rs, "date", "inv_time");
                totalAmount = rs.getDouble("total");
                if (chkEnableCashChange.isSelected()) {
                    paidAmount = cashChangePaid;
                } else {
                    paidAmount = rs.getDouble("paid");
                }
                charges = rs.getDouble("charges");
                payable = rs.getDouble("payable");
                tax = rs.getDouble("tax");
                double afterCharges = totalAmount + charges;
                if (rs.getDouble("discount") <= 0) {
                    discount = (afterCharges * rs.getDouble("discount_in_per") / 100.00);
                } else {
                    discount = rs.getDouble("discount");
                }
                balance = payable + previousBalance - paidAmount;
                if (rs.getString("inv_receipt_note") != null) {
                    invReceiptNote = rs.getString("inv_receipt_note");
                }
                invDescription = rs.getString("inv_description");
                fbrInvoiceNo = rs.getString("fbr_invoice_no");
            }
            parameters.put("inv_date", date);
            parameters.put("totalAmt", formatter.getValWithoutDecimal(totalAmount).toPlainString());
            parameters.put("pervious_bal", formatter.getValWithoutDecimal(previousBalance).toPlainString());
            parameters.put("tax_or_charges_per", getInvTaxAsSettingReport());
            parameters.put("tax", formatter.getAmtVal(tax).toPlainString());
            parameters.put("charges", formatter.getValWithoutDecimal(charges).toPlainString());
            parameters.put("discount", formatter.getValWithoutDecimal(discount).toPlainString());
            parameters.put("payable", formatter.getValWithoutDecimal(payable).toPlainString());
            parameters.put("paid", formatter.getValWithoutDecimal(paidAmount).toPlainString());
            parameters.put("balance", formatter.getValWithoutDecimal(balance).toPlainString());
            parameters.put("description", invDescription);
            if (invReceiptNote.isEmpty()) {
                parameters.put("noteHeading", "");
                parameters.put("note", "");
            } else {
                parameters.put("noteHeading", "Note");
                parameters.put("note", invReceiptNote);
            }
            Func fn = new Func(model);
            fn.jasperReportFBRLogo(fbrIntegrationStatus, parameters, fbrInvoiceNo);
        } catch (SQLException | IOException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private double calcPreviousBalance(int customerId, String invoiceId) {
        double totalBalance = 0;
        String ledgerIdCondition = "";
        try (Connection con = dbCon.getConnection()) {
            String qry = "SELECT id FROM tbl_customer_ledger WHERE description = ? "
                    + " OR description = ?";
            PreparedStatement ps = con.prepareStatement(qry);
            ps.setString(1, "Invoice # " + invoiceId + " (Cash)");
            ps.setString(2, "Invoice # " + invoiceId + " (Bank)");
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                ledgerIdCondition = " AND id < " + rs.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        try (Connection con = dbCon.getConnection()) {
            String qry = "SELECT SUM(amount) AS total FROM tbl_customer_ledger WHERE customer_id = " + customerId + ledgerIdCondition;
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            if (rs.next()) {
                totalBalance = rs.getDouble("total");
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return totalBalance;
    }

    private List<InvoiceOverallModel> getTableList(String invoiceNo) {

        List<InvoiceOverallModel> list = new ArrayList<>();
        Formatter formatter = new Formatter();
        String query
                = "SELECT p.p_name, i.qty, i.bonus_qty, i.price, i.tax, i.discount, i.discount_in_amt, i.amt, u.category_name"
                + " FROM tbl_invoice_detail AS i"
                + " INNER JOIN tbl_product AS p ON i.product_id = p.id"
                + " INNER JOIN tbl_uom as u on i.uom = u.id"
                + " WHERE i.invoice_id = ? ";

        try (Connection con = dbCon.getConnection()) {
            PreparedStatement ps = con.prepareStatement(query);
            ps.setString(1, invoiceNo);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                String productName = rs.getString("p_name");
                String categoryName = rs.getString("category_name");
                double qty = rs.getDouble("qty");
                double bonusQty = rs.getDouble("bonus_qty");
                double price = rs.getDouble("price");
                double discount = rs.getDouble("discount");
                double discountInAmt = rs.getDouble("discount_in_amt");
                double tax = rs.getDouble("tax");
                double amt = rs.getDouble("amt");

                InvoiceOverallModel product_Wise_invoice = new InvoiceOverallModel(productName, categoryName, null, formatter.getQtyVal(qty).toPlainString(), formatter.getQtyVal(bonusQty).toPlainString(), formatter.getAmtVal(price).toPlainString(), formatter.getAmtVal(tax).toPlainString(), formatter.getAmtVal(discount).toPlainString(), formatter.getAmtVal(discountInAmt).toPlainString(), formatter.getAmtVal(amt).toPlainString());
                list.add(product_Wise_invoice);
            }
            rs.close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    private void saveMemorizeInvoice(Event event) {
        model.setShowDiscardAlert(false);
        if (!compareExpiryDate(event)) {
            return;
        }
        SQL sql = new SQL(model);
        String salesManID = null;
        String salesMan = null;
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_staff WHERE name = " + sql.getPString(txtSalesMan));
            if (rs1.next()) {
                salesManID = rs1.getString("id");
            } else {
                if (!txtSalesMan.getText().isEmpty()) {
                    salesMan = txtSalesMan.getText();
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        try {
            if (cboInvoiceOn.getSelectionModel().getSelectedItem().equals(hTrans.trans("cash"))) {
                int customerId = sql.getEntityId("tbl_customer", "name =" + sql.getPString(txtCustomerName));
                ReturnValue retVal = new ReturnValue();
                PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_memorize_invoice SET date=?, customer=?, sales_man=?, sales_man_id=?, paid=?, balance=?, total=?, items=?, charges=?, discount=?, discount_in_per=?, payable=?, invoice_type=?, invoice_on=?, inv_note=?, inv_note_status=?, description=?, inv_receipt_note=?, tax=?, inv_description=? WHERE id = " + memorizeInvId);
                ObservableList<MemorizedInvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
                int row_Count = sel.size();

                ps.setString(1, dpkDate.getValue().toString());
                ps.setString(2, String.valueOf(customerId));
                ps.setString(3, salesMan);
                ps.setString(4, salesManID);

                if (txtPaidAmount.getText().isEmpty()) {
                    ps.setNull(5, 0);
                } else {
                    ps.setDouble(5, retVal.getValueDouble(txtPaidAmount));
                }
                if (txtTotalBalance.getText().isEmpty()) {
                    ps.setNull(6, 0);
                } else {
                    ps.setDouble(6, retVal.getValueDouble(txtTotalBalance));
                }
                if (txtTotalAmount.getText().isEmpty()) {
                    ps.setNull(7, 0);
                } else {
                    ps.setDouble(7, retVal.getValueDouble(txtTotalAmount));
                }
                ps.setString(8, String.valueOf(row_Count));
                if (txtCharges.getText().isEmpty()) {
                    ps.setNull(9, 0);
                } else {
                    ps.setDouble(9, retVal.getValueDouble(txtCharges));
                }
                if (txtDiscount.getText().isEmpty()) {
                    ps.setNull(10, 0);
                } else {
                    ps.setDouble(10, retVal.getValueDouble(txtDiscount));
                }
                if (txtDiscountInPercentage.getText().isEmpty()) {
                    ps.setNull(11, 0);
                } else {
                    ps.setDouble(11, retVal.getValueDouble(txtDiscountInPercentage));
                }
                if (txtPayable.getText().isEmpty()) {
                    ps.setNull(12, 0);
                } else {
                    ps.setDouble(12, retVal.getValueDouble(txtPayable));
                }
                ps.setString(13, hTrans.transToUrdu(retVal.getValInString(cboInvoiceType.getSelectionModel().getSelectedItem())));
                ps.setString(14, hTrans.transToUrdu(retVal.getValInString(cboInvoiceOn.getSelectionModel().getSelectedItem())));
                if (cbxPrintNote.isSelected()) {
                    try (Connection con1 = dbCon.getConnection()) {
                        ResultSet rs = dbCon.csExecuteQuery(con1, "SELECT inv_note FROM tbl_setting");
                        if (rs.next()) {
                            ps.setString(15, rs.getString("inv_note"));
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    ps.setString(16, "Show");
                } else {
                    ps.setString(15, "");
                    ps.setString(16, "");
                }
                ps.setString(17, txtBankDescription.getText());
                try (Connection con1 = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con1, "SELECT inv_receipt_note FROM tbl_setting");
                    if (rs.next()) {
                        ps.setString(18, rs.getString("inv_receipt_note"));
                    } else {
                        ps.setString(18, "");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }
                if (txtTax.getText().isEmpty()) {
                    ps.setNull(19, 0);
                } else {
                    ps.setDouble(19, retVal.getValueDouble(txtTax));
                }

                ps.setString(20, txtDescription.getText());

                ps.executeUpdate();
                ps.getConnection().close();
                saveMemorizeInvoiceDetails();
                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("update_msg"));
                clearFields(false);
                root.getChildren().remove(view);
                pane.setVisible(false);
                model.getBtnRefresh().fire();
            } else {
                try (Connection con = dbCon.getConnection()) {
                    ResultSet rs2 = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_bank WHERE bank_name=" + sql.getPString(txtBank));
                    if (rs2.next()) {
                        int customerId = sql.getEntityId("tbl_customer", "name =" + sql.getPString(txtCustomerName));
                        ReturnValue retVal = new ReturnValue();
                        PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_memorize_invoice SET date=?, customer=?, sales_man=?, sales_man_id=?, paid=?, balance=?, total=?, items=?, charges=?, discount=?, discount_in_per=?, payable=?, invoice_type=?, invoice_on=?, inv_note=?, inv_note_status=?, bank_name=?, slip_no=?, description=?, inv_receipt_note=?, tax=?, inv_description=? WHERE id = " + memorizeInvId);
                        ObservableList<MemorizedInvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
                        int rowCount = sel.size();

                        ps.setString(1, dpkDate.getValue().toString());
                        ps.setString(2, String.valueOf(customerId));
                        ps.setString(3, salesMan);
                        ps.setString(4, salesManID);

                        if (txtPaidAmount.getText().isEmpty()) {
                            ps.setNull(5, 0);
                        } else {
                            ps.setDouble(5, retVal.getValueDouble(txtPaidAmount));
                        }
                        if (txtTotalBalance.getText().isEmpty()) {
                            ps.setNull(6, 0);
                        } else {
                            ps.setDouble(6, retVal.getValueDouble(txtTotalBalance));
                        }
                        if (txtTotalAmount.getText().isEmpty()) {
                            ps.setNull(7, 0);
                        } else {
                            ps.setDouble(7, retVal.getValueDouble(txtTotalAmount));
                        }
                        ps.setString(8, String.valueOf(rowCount));
                        if (txtCharges.getText().isEmpty()) {
                            ps.setNull(9, 0);
                        } else {
                            ps.setDouble(9, retVal.getValueDouble(txtCharges));
                        }
                        if (txtDiscount.getText().isEmpty()) {
                            ps.setNull(10, 0);
                        } else {
                            ps.setDouble(10, retVal.getValueDouble(txtDiscount));
                        }
                        if (txtDiscountInPercentage.getText().isEmpty()) {
                            ps.setNull(11, 0);
                        } else {
                            ps.setDouble(11, retVal.getValueDouble(txtDiscountInPercentage));
                        }
                        if (txtPayable.getText().isEmpty()) {
                            ps.setNull(12, 0);
                        } else {
                            ps.setDouble(12, retVal.getValueDouble(txtPayable));
                        }
                        ps.setString(13, hTrans.transToEng(retVal.getValInString(cboInvoiceType.getSelectionModel().getSelectedItem())));
                        ps.setString(14, hTrans.transToEng(retVal.getValInString(cboInvoiceOn.getSelectionModel().getSelectedItem())));
                        if (cbxPrintNote.isSelected()) {
                            try (Connection con1 = dbCon.getConnection()) {
                                ResultSet rs = dbCon.csExecuteQuery(con1, "SELECT inv_note FROM tbl_setting");
                                if (rs.next()) {
                                    ps.setString(15, rs.getString("inv_note"));
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                            ps.setString(16, "Show");
                        } else {
                            ps.setString(15, "");
                            ps.setString(16, "");
                        }
                        ps.setString(17, txtBank.getText());
                        ps.setString(18, txtSlipNo.getText());
                        ps.setString(19, txtBankDescription.getText());
                        try (Connection con1 = dbCon.getConnection()) {
                            ResultSet rs = dbCon.csExecuteQuery(con1, "SELECT inv_receipt_note FROM tbl_setting");
                            if (rs.next()) {
                                ps.setString(20, rs.getString("inv_receipt_note"));
                            } else {
                                ps.setString(20, "");
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                        if (txtTax.getText().isEmpty()) {
                            ps.setNull(21, 0);
                        } else {
                            ps.setDouble(21, retVal.getValueDouble(txtTax));
                        }

                        ps.setString(22, txtDescription.getText());

                        ps.executeUpdate();
                        ps.getConnection().close();
                        saveMemorizeInvoiceDetails();
                        alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                        clearFields(false);
                        root.getChildren().remove(view);
                        pane.setVisible(false);
                        model.getBtnRefresh().fire();
                    } else {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("bank_not_exit"));
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void saveMemorizeInvoiceDetails() {
        try {
            SQL sql = new SQL(model);
            ReturnValue retVal = new ReturnValue();
            // Replace all detail lines of the memorized invoice with the table's current rows
            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_memorize_invoice_detail WHERE invoice_id = " + memorizeInvId);
            ps.executeUpdate();
            ps.getConnection().close();
            PreparedStatement ps1 = dbCon.prepareStatement("INSERT INTO tbl_memorize_invoice_detail (invoice_id, p_id, qty, bonus_qty, price, amt, batch_no, tax, discount, discount_in_amt, uom, packing, mrp) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)");
            ObservableList<MemorizedInvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            int s = sel.size();
            for (int i = 0; i < s; i++) {
                MemorizedInvoiceModel model = sel.get(i);
                int uomId = sql.getEntityId("tbl_uom", " category_name = " + sql.getPString(model.getClmUom().getSelectionModel().getSelectedItem()));
                ps1.setInt(1, memorizeInvId);
                ps1.setInt(2, model.getProductId());
                ps1.setDouble(3, retVal.getValueDouble(model.getClmQty()));
                ps1.setDouble(4, retVal.getValueDouble(model.getClmBonusQty()));
                ps1.setDouble(5, retVal.getValueDouble(model.getClmPrice()));
                ps1.setDouble(6, retVal.getValueDouble(model.getClmTotal().getText()));
                ps1.setString(7, model.getClmBatchNo().getText());
                ps1.setDouble(8, retVal.getValueDouble(model.getClmTax().getText()));
                if (retVal.getValueDouble(model.getClmDiscount()) > 0) {
                    ps1.setDouble(9, retVal.getValueDouble(model.getClmDiscount()));
                } else {
                    ps1.setNull(9, 0);
                }
                if (retVal.getValueDouble(model.getClmDiscountInRs()) > 0) {
                    ps1.setDouble(10, retVal.getValueDouble(model.getClmDiscountInRs().getText()));
                } else {
                    ps1.setNull(10, 0);
                }
                ps1.setString(11, String.valueOf(uomId));
                ps1.setInt(12, retVal.getValueInt(model.getClmSize()));
                ps1.setDouble(13, retVal.getValueDouble(model.getLblMrpPrice()));
                ps1.addBatch();
            }
            ps1.executeBatch();
            ps1.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void getSalesmanName() {
        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT salesman_setting FROM tbl_setting WHERE salesman_setting = " + sql.getPString("Mandatory (User's Full Name)"));
            if (rs.next()) {
                txtSalesMan.setDisable(true);
                txtSalesMan.setText((model.getFullName() == null) ? "" : model.getFullName());
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

}
