package com.briverio.esalesanalyst.module.invoice.detail.insert;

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
import java.sql.Time;
import java.sql.Types;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.scene.control.TableView;

public class InvoiceInsert {

    private JFXDatePicker dpkDate;

    public JFXComboBox<String> cboInvoiceOn;

    public JFXComboBox<String> cboInvoiceType;

    private JFXTextField txtBank;

    private JFXTextField txtSlipNo;

    private JFXTextField txtBankDescription;

    private JFXTextField txtDescription;

    private JFXTextField txtSalesMan;

    private JFXTextField txtCustomerName;

    private TableView<InvoiceModel> tblInvoice;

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

    //Declarations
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
        double totalAmount = 0.00; //total amount of invoice
        double paidAmount = 0.00; //amount paid
        double charges = 0.00; //additional charges
        double discount = 0.00; //discount
        double payable = 0.00; //amount payable
        double balance = 0.00; //actual balance
        double tax = 0.00;
        double previousBalance = calcPreviousBalance(customerId, invoiceNo); //previous balance
        String invReceiptNote = "";
        String invDescription = "";
        String fbrInvoiceNo = "";
        try (Connection con = dbCon.getConnection()) {
            String query = "SELECT total, paid, charges, discount, discount_in_per, inv_receipt_note,date, inv_time, payable, tax, inv_description, fbr_invoice_no FROM tbl_invoice WHERE id=?";
            PreparedStatement ps = con.prepareStatement(query);
            ps.setString(1, invoiceNo);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                date = sql.getDateFormatForReceipt(rs, "date", "inv_time");
                totalAmount = rs.getDouble("total") ;
                paidAmount = chkEnableCashChange.isSelected() ? cashChangePaid : rs.getDouble("paid");
                charges = rs.getDouble("charges");
                payable = rs.getDouble("payable");
                tax = rs.getDouble("tax");
                double afterCharges = totalAmount + charges;
                if (rs.getDouble("discount") <= 0) {
                    discount = afterCharges * rs.getDouble("discount_in_per") / 100;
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
            parameters.put("tax_or_charges_per", getInvTaxAsSettingReport());
            parameters.put("tax", formatter.getAmtVal(tax).toPlainString());
            parameters.put("pervious_bal", formatter.getValWithoutDecimal(previousBalance).toPlainString());
            parameters.put("totalAmt", formatter.getValWithoutDecimal(totalAmount).toPlainString());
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
                parameters.put("noteHeading", hTrans.trans("note"));
                parameters.put("note", invReceiptNote);
            }
            Func fn = new Func(model);
            fn.jasperReportFBRLogo(fbrIntegrationStatus, parameters, fbrInvoiceNo);
        } catch (SQLException | IOException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private double calcPreviousBalance(int customerId, String invoiceId) {
        double totalBalance = 0.0;
        String ledgerIdCondition = "";
        try (Connection con = dbCon.getConnection()) {
            String qry = "SELECT id FROM tbl_customer_ledger WHERE description = ?  OR description = ?";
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
        com.briverio.esalesanalyst.helper.Formatter formatter = new Formatter();
        String pName, query;
        String categoryName;
        double qty, bonusQty, price, discount, discountInAmt, tax, amt;
        InvoiceOverallModel product_Wise_invoice;
        query = "SELECT p.p_name, i.qty, i.bonus_qty, i.price, i.tax, i.discount, i.discount_in_amt, i.amt, u.category_name FROM tbl_invoice_detail AS i INNER JOIN tbl_product AS p ON i.product_id = p.id INNER JOIN tbl_uom as u on i.uom = u.id WHERE i.invoice_id = ? ";

        try (Connection con = dbCon.getConnection()) {
            PreparedStatement ps = con.prepareStatement(query);
            ps.setString(1, invoiceNo);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {

                pName = rs.getString("p_name");
                categoryName = rs.getString("category_name");
                qty = rs.getDouble("qty");
                bonusQty = rs.getDouble("bonus_qty");
                price = rs.getDouble("price");
                discount = rs.getDouble("discount");
                discountInAmt = rs.getDouble("discount_in_amt");
                tax = rs.getDouble("tax");
                amt = rs.getDouble("amt");

                product_Wise_invoice = new InvoiceOverallModel(pName, categoryName, null,
                        formatter.getQtyVal(qty).toPlainString(), formatter.getQtyVal(bonusQty).toPlainString(),
                        formatter.getAmtVal(price).toPlainString(), formatter.getAmtVal(tax).toPlainString(), formatter.getAmtVal(discount).toPlainString(),
                        formatter.getAmtVal(discountInAmt).toPlainString(), formatter.getAmtVal(amt).toPlainString());
                list.add(product_Wise_invoice);
            }

        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    private void saveMemorizeInvoice(Event event) {
        String query = "";
        String query1 = "";
        ResultSet rs, rs1, rs2;
        PreparedStatement ps;
        String salesManID = null, salesMan = null;
        int customerId;
        ReturnValue retVal;
        int row_Count;
        SQL sql = new SQL(model);
        try {
            if (compareExpiryDate(event)) {
                if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {

                    //Find Salesman Id (ID goes to sales_man id) col and NAME will goes in sales_man col
                    query = "SELECT id FROM tbl_staff WHERE name = " + sql.getPString(txtSalesMan);
                    try (Connection con1 = dbCon.getConnection()) {
                        rs1 = dbCon.csExecuteQuery(con1, query);
                        if (rs1.next()) {
                            salesManID = rs1.getString("id");
                        } else if (!txtSalesMan.getText().isEmpty()) {
                            salesMan = txtSalesMan.getText();
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    customerId = sql.getEntityId("tbl_customer", "name =" + sql.getPString(txtCustomerName));
                    retVal = new ReturnValue();
                    query = "INSERT INTO tbl_memorize_invoice (date, customer, sales_man, sales_man_id, paid, balance, total, items, charges, discount, discount_in_per, payable, invoice_type, invoice_on, inv_note, inv_note_status, description,"
                            + " inv_receipt_note, m_status, inv_time, tax, inv_description) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

                    //create the java statement
                    ps = dbCon.prepareStatement(query);

                    //Find items no in table
                    ObservableList<InvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
                    row_Count = sel.size();

                    //Set the query parameters
                    ps.setString(1, dpkDate.getValue().toString());
                    ps.setString(2, String.valueOf(customerId));      //customer ID looked up by customer name
                    ps.setString(3, salesMan);
                    ps.setString(4, salesManID);
                    if (txtPaidAmount.getText().isEmpty()) {
                        ps.setNull(5, Types.NULL);
                    } else {
                        ps.setDouble(5, retVal.getValueDouble(txtPaidAmount));
                    }
                    if (txtTotalBalance.getText().isEmpty()) {
                        ps.setNull(6, Types.NULL);
                    } else {
                        ps.setDouble(6, retVal.getValueDouble(txtTotalBalance));
                    }
                    if (txtTotalAmount.getText().isEmpty()) {
                        ps.setNull(7, Types.NULL);
                    } else {
                        ps.setDouble(7, retVal.getValueDouble(txtTotalAmount));
                    }
                    ps.setString(8, String.valueOf(row_Count));
                    if (txtCharges.getText().isEmpty()) {
                        ps.setNull(9, Types.NULL);
                    } else {
                        ps.setDouble(9, retVal.getValueDouble(txtCharges));
                    }
                    if (txtDiscount.getText().isEmpty()) {
                        ps.setNull(10, Types.NULL);
                    } else {
                        ps.setDouble(10, retVal.getValueDouble(txtDiscount));
                    }
                    if (txtDiscountInPercentage.getText().isEmpty()) {
                        ps.setNull(11, Types.NULL);
                    } else {
                        ps.setDouble(11, retVal.getValueDouble(txtDiscountInPercentage));
                    }
                    if (txtPayable.getText().isEmpty()) {
                        ps.setNull(12, Types.NULL);
                    } else {
                        ps.setDouble(12, retVal.getValueDouble(txtPayable));
                    }
                    ps.setString(13, hTrans.transToEng(retVal.getValInString(cboInvoiceType.getSelectionModel().getSelectedItem())));
                    ps.setString(14, hTrans.transToEng(retVal.getValInString(cboInvoiceOn.getSelectionModel().getSelectedItem())));
                    if (cbxPrintNote.isSelected()) {
                        try ( Connection con1 = dbCon.getConnection()) {
                            query1 = "SELECT inv_note FROM tbl_setting";
                            rs = dbCon.csExecuteQuery(con1, query1);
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
                    ps.setString(17, (txtBankDescription.getText()));
                    try ( Connection con1 = dbCon.getConnection()) {
                        query1 = "SELECT inv_receipt_note FROM tbl_setting";
                        rs = dbCon.csExecuteQuery(con1, query1);
                        if (rs.next()) {
                            ps.setString(18, rs.getString("inv_receipt_note"));
                        } else {
                            ps.setString(18, "");
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    ps.setString(19, "Pending");
                    ps.setTime(20, Time.valueOf(LocalTime.now())); //invoice time
                    if (txtTax.getText().isEmpty()) {
                        ps.setNull(21, Types.NULL);
                    } else {
                        ps.setDouble(21, retVal.getValueDouble(txtTax));
                    }
                    ps.setString(22, txtDescription.getText());

                    ps.executeUpdate();

                    //Close the resource to avoid memory leaks
                    ps.getConnection().close();

                    int memorizeInvoiceId = sql.getModuleMaxId("tbl_memorize_invoice");
                    saveMemorizeInvoiceDetails(memorizeInvoiceId);

                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    clearFields(false);
                    salesmanAutoFill();
                    descriptionAutoFill();
                    model.getBtnRefresh().fire();
                } else {
                    try ( Connection con2 = dbCon.getConnection()) {
                        query1 = "SELECT * FROM tbl_bank WHERE  bank_name=" + sql.getPString(txtBank);
                        rs2 = dbCon.csExecuteQuery(con2, query1);
                        if (rs2.next()) {
                            salesManID = null;
                            salesMan = null;
                            //Find Salesman Id (ID goes to sales_man id) col and NAME will goes in sales_man col
                            query = "SELECT id FROM tbl_staff WHERE name = " + sql.getPString(txtSalesMan);
                            try ( Connection con1 = dbCon.getConnection()) {
                                rs1 = dbCon.csExecuteQuery(con1, query);
                                if (rs1.next()) {
                                    salesManID = rs1.getString("id");
                                } else if (!txtSalesMan.getText().isEmpty()) {
                                    salesMan = txtSalesMan.getText();
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                            customerId = sql.getEntityId("tbl_customer", "name =" + sql.getPString(txtCustomerName));
                            retVal = new ReturnValue();
                            query = "INSERT INTO tbl_memorize_invoice (date, customer, sales_man, sales_man_id, paid, balance, total, items, charges, discount, discount_in_per, payable, invoice_type,"
                                    + " invoice_on, inv_note, inv_note_status, bank_name, slip_no, description, inv_receipt_note, inv_time, tax, inv_description, m_status) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

                            //create the java statement
                            ps = dbCon.prepareStatement(query);

                            //Find items no in table
                            ObservableList<InvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
                            row_Count = sel.size();

                            //Set the query parameters
                            ps.setString(1, dpkDate.getValue().toString());
                            ps.setString(2, String.valueOf(customerId));      //customer ID looked up by customer name
                            ps.setString(3, salesMan);
                            ps.setString(4, salesManID);
                            if (txtPaidAmount.getText().isEmpty()) {
                                ps.setNull(5, Types.NULL);
                            } else {
                                ps.setDouble(5, retVal.getValueDouble(txtPaidAmount));
                            }
                            if (txtTotalBalance.getText().isEmpty()) {
                                ps.setNull(6, Types.NULL);
                            } else {
                                ps.setDouble(6, retVal.getValueDouble(txtTotalBalance));
                            }
                            if (txtTotalAmount.getText().isEmpty()) {
                                ps.setNull(7, Types.NULL);
                            } else {
                                ps.setDouble(7, retVal.getValueDouble(txtTotalAmount));
                            }
                            ps.setString(8, String.valueOf(row_Count));
                            if (txtCharges.getText().isEmpty()) {
                                ps.setNull(9, Types.NULL);
                            } else {
                                ps.setDouble(9, retVal.getValueDouble(txtCharges));
                            }
                            if (txtDiscount.getText().isEmpty()) {
                                ps.setNull(10, Types.NULL);
                            } else {
                                ps.setDouble(10, retVal.getValueDouble(txtDiscount));
                            }
                            if (txtDiscountInPercentage.getText().isEmpty()) {
                                ps.setNull(11, Types.NULL);
                            } else {
                                ps.setDouble(11, retVal.getValueDouble(txtDiscountInPercentage));
                            }
                            if (txtPayable.getText().isEmpty()) {
                                ps.setNull(12, Types.NULL);
                            } else {
                                ps.setDouble(12, retVal.getValueDouble(txtPayable));
                            }
                            ps.setString(13, hTrans.transToEng(retVal.getValInString(cboInvoiceType.getSelectionModel().getSelectedItem())));
                            ps.setString(14, hTrans.transToEng(retVal.getValInString(cboInvoiceOn.getSelectionModel().getSelectedItem())));
                            if (cbxPrintNote.isSelected()) {
                                try ( Connection con3 = dbCon.getConnection()) {
                                    query1 = "SELECT inv_note FROM tbl_setting";
                                    rs = dbCon.csExecuteQuery(con3, query1);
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
                            ps.setString(19, (txtBankDescription.getText()));
                            try ( Connection con4 = dbCon.getConnection()) {
                                query1 = "SELECT inv_receipt_note FROM tbl_setting";
                                rs = dbCon.csExecuteQuery(con4, query1);
                                if (rs.next()) {
                                    ps.setString(20, rs.getString("inv_receipt_note"));
                                } else {
                                    ps.setString(20, "");
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                            ps.setTime(21, Time.valueOf(LocalTime.now())); //invoice time
                            if (txtTax.getText().isEmpty()) {
                                ps.setNull(22, Types.NULL);
                            } else {
                                ps.setDouble(22, retVal.getValueDouble(txtTax));
                            }
                            ps.setString(23, txtDescription.getText());
                            ps.setString(24, "Pending");

                            ps.executeUpdate();

                            //Close the resource to avoid memory leaks
                            ps.getConnection().close();

                            int memorizeInvoiceId = sql.getModuleMaxId("tbl_memorize_invoice");
                            saveMemorizeInvoiceDetails(memorizeInvoiceId);

                            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                            clearFields(false);
                            salesmanAutoFill();
                            descriptionAutoFill();
                            model.getBtnRefresh().fire();

                        } else {
                            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("bank_not_exit"));
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                    }

                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

}
