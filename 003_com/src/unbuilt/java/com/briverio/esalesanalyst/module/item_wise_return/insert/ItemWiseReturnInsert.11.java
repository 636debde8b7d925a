/*
 * Backs an item-wise sale-return form. It reads a saved return and the customer's ledger to fill
 * report parameters and item rows for a receipt, writes the form's current values back to the
 * return row, and keeps the payable, paid and balance fields in step as amounts change. On the
 * report path, calculateBalance first gets the ledger total that comes before this return from
 * calcPreviousBalance, and getTableList supplies the detail rows. updateInvoice resolves the typed
 * sales-man and bank names to ids, copies note text from the settings table and updates a single
 * return row. The text fields are shared state: recalculatePayable and onDiscountPercentageChanged
 * write txtPayable, which onPayableChanged then turns into paid and balance, and each database
 * step opens its own connection through dbCon.
 */
package com.briverio.esalesanalyst.module.item_wise_return.insert;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextArea;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.customer.CustomerInsert;
import com.briverio.esalesanalyst.module.item_wise_return.overall.ItemWiseReturnOverallModel;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.scene.control.TableView;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

public class ItemWiseReturnInsert {
    /**
     * Root stack that the add-customer form is pushed onto and later removed from.
     */
    private final StackPane view;
    public JFXComboBox cboInvoiceOn;
    public JFXComboBox cboInvoiceType;
    private JFXDatePicker date;
    private JFXTextArea txtDescription;
    private JFXTextField txtSalesMan;
    private JFXTextField txtBank;
    private JFXTextField txtSlipNo;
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
     * Overlay that is shown while the stacked customer form is open and hidden when it closes.
     */
    public Pane pane;
    private Model model;
    private View hView;
    private Connection dbCon;

    /**
     * Fills the report map with formatted figures for the return whose id is invoiceNo; customerId
     * is used only to get the prior ledger total. The balance is payable plus previous balance
     * minus paid, so payable 500, previous 200 and paid 300 give 400.
     */
    private void calculateBalance(Map parameters, int customerId, String invoiceNo) {
        Formatter formatter = new Formatter();
        SQL sql = new SQL(model);
        String qury;

        String date = "";
        double totalAmount = 0.0, paidAmount = 0.0, charges = 0.0, discount = 0.0, payable = 0.0, balance = 0.0, previousBalance = 0.0, tax = 0.0;
        // calcPreviousBalance opens its own connections, so it runs before the connection below is
        // taken.
        previousBalance = calcPreviousBalance(customerId, invoiceNo);
        String invReceiptNote = "";
        try (java.sql.Connection con = dbCon.getConnection();) {
            qury = "SELECT total, paid, charges, discount, discount_in_per, inv_receipt_note,date, inv_time, payable, tax " +
                    "FROM tbl_item_wise_return " +
                    "WHERE id=?";
            PreparedStatement query = con.prepareStatement(qury);
            query.setString(1, invoiceNo);
            ResultSet rs = query.executeQuery();
            // If several rows match, the last one wins; if none match, the date stays empty and
            // every amount stays zero.
            while (rs.next()) {
                date = sql.getDateFormateForReceipt(rs, "date", "inv_time");
                totalAmount = rs.getDouble("total");
                paidAmount = rs.getDouble("paid");
                charges = rs.getDouble("charges");
                payable = rs.getDouble("payable");
                tax = rs.getDouble("tax");
                double afterChares = totalAmount + charges;
                // A stored fixed discount takes priority. Otherwise the discount is a percentage
                // of total plus charges, so total 1000, charges 50 and 10 percent give 105. The
                // balance is worked out the same way in both branches.
                if (rs.getDouble("discount") > 0) {
                    discount = rs.getDouble("discount");
                    balance = (payable + previousBalance) - paidAmount;
                } else {
                    discount = afterChares * rs.getDouble("discount_in_per") / 100;
                    balance = (payable + previousBalance) - paidAmount;
                }
                if (rs.getString("inv_receipt_note") != null) {
                    invReceiptNote = rs.getString("inv_receipt_note");
                }
            }

            //<editor-fold desc="***************Setting Parameters For Report****************">
            parameters.put("inv_date", date);
            parameters.put("tax", formatter.getAmtVal(tax).toPlainString());
            parameters.put("pervious_bal", formatter.getAmtVal(previousBalance).toPlainString());
            parameters.put("totalAmt", formatter.getAmtVal(totalAmount).toPlainString());
            parameters.put("charges", formatter.getAmtVal(charges).toPlainString());
            parameters.put("discount", formatter.getAmtVal(discount).toPlainString());
            parameters.put("payable", formatter.getAmtVal(payable).toPlainString());
            parameters.put("paid", formatter.getAmtVal(paidAmount).toPlainString());
            parameters.put("balance", formatter.getAmtVal(balance).toPlainString());
            // With no receipt note, the heading is also blank, so the report prints neither.
            if (invReceiptNote.isEmpty()) {
                parameters.put("noteHeading", "");
                parameters.put("note", "");
            } else {
                parameters.put("noteHeading", "Note");
                parameters.put("note", invReceiptNote);
            }
            //</editor-fold>
        } catch (SQLException ex) {
            // A failure is only logged, and the map is left with none or only some of the keys
            // above.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Scans the ledger rows in the order the query returns them, looking for this return's cash
     * entry, and builds an id bound from it. With ids 1 to 10 and the match at id 7, the bound is
     * "< 7", so only entries 1 to 6 are summed. With no match it becomes "<= 10", the last id
     * scanned. With an empty ledger it stays "= 0".
     */
    private double calcPreviousBalance(int customerId, String invoiceId) {
        double totalBalance = 0.0;
        String qry1;
        String oprationledgerId = "= 0";
        try (java.sql.Connection con = dbCon.getConnection();) {
            ResultSet rs2 = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_customer_ledger");
            while (rs2.next()) {
                if (rs2.getString("description").equals("Sale Item Return # " + invoiceId + " (Cash)")) {
                    oprationledgerId = " < " + rs2.getInt("id");
                    // Stops at the first matching description, so later rows cannot move the
                    // bound.
                    break;
                } else {
                    oprationledgerId = " <= " + rs2.getInt("id");
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // The bound text from the scan is joined into the WHERE clause, and only this customer's
        // rows are summed.
        qry1 = "SELECT amount " +
                "FROM tbl_customer_ledger " +
                "WHERE customer_id = " + customerId + " " +
                "AND id " + oprationledgerId;
        try (java.sql.Connection con = dbCon.getConnection();) {
            ResultSet rs2 = dbCon.csExecuteQuery(con, qry1);
            while (rs2.next()) {
                // Amounts are added with the signs they have in the ledger, and the result is 0.0
                // if nothing matches or a query fails.
                totalBalance += rs2.getDouble("amount");
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return totalBalance;
    }

    /**
     * Turns each detail row of the return into a display model with the product name. Quantity is
     * formatted by getQtyVal and money columns by getAmtVal. The inner join drops detail rows that
     * have no matching product. The list is empty when there are no rows or the query fails.
     */
    private List<ItemWiseReturnOverallModel> getTableList(String invoiceNo) {
        List<ItemWiseReturnOverallModel> list = new ArrayList<>();
        new ReturnValue();
        Formatter formatter = new Formatter();
        new SQL(model);
        String qury;
        qury = "SELECT p.p_name, i.qty, i.price, i.tax, i.discount, i.amt " +
                "FROM tbl_item_wise_return_detail AS i " +
                "INNER JOIN tbl_product AS p ON i.product_id = p.id " +
                "WHERE i.return_id =? ";
        try (java.sql.Connection con = dbCon.getConnection();) {
            PreparedStatement query = con.prepareStatement(qury);
            query.setString(1, invoiceNo);
            ResultSet rs = query.executeQuery();
            while (rs.next()) {
                String productName = rs.getString("p_name");
                double qty = rs.getDouble("qty");
                double price = rs.getDouble("price");
                double discount = rs.getDouble("discount");
                double tax = rs.getDouble("tax");
                double amt = rs.getDouble("amt");

                ItemWiseReturnOverallModel product_Wise_invoice = new ItemWiseReturnOverallModel(productName,
                        formatter.getQtyVal(qty).toPlainString(),
                        formatter.getAmtVal(price).toPlainString(),
                        formatter.getAmtVal(tax).toPlainString(),
                        formatter.getAmtVal(discount).toPlainString(),
                        formatter.getAmtVal(amt).toPlainString());

                list.add(product_Wise_invoice);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return list;
    }

    /**
     * Overwrites every editable column of the return row with the form's current values.
     */
    private void updateInvoice(int invoiceId) {
        try {
            SQL sql = new SQL(model);
            String salesMan = null, salesManID = null, bankId = null,slipNo = null;
            try (java.sql.Connection con = dbCon.getConnection();) {
                //<editor-fold desc="***************Getting Sales Man Name****************">
                PreparedStatement staffQuery = con.prepareStatement("SELECT id FROM tbl_staff WHERE name = ?");
                staffQuery.setString(1, txtSalesMan.getText());
                ResultSet rs1 = staffQuery.executeQuery();
                // A name found in staff stores only its id. Unmatched non-empty text is stored as
                // a free name with a null id, and empty text leaves both null.
                if (rs1.next()) {
                    salesManID = rs1.getString("id");
                } else if (!txtSalesMan.getText().isEmpty()) {
                    salesMan = txtSalesMan.getText();
                }
                //</editor-fold>
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            //<editor-fold desc="***************Getting Bank ID****************">
            try (java.sql.Connection con = dbCon.getConnection();) {
                PreparedStatement bankQuery = con.prepareStatement("SELECT id FROM tbl_bank WHERE bank_name = ?");
                bankQuery.setString(1, txtBank.getText());
                ResultSet rs2 = bankQuery.executeQuery();
                // The slip number is kept only when the bank name matches a bank row. Otherwise
                // both the bank id and the slip number go in as null.
                if (rs2.next()) {
                    bankId = rs2.getString("id");
                    slipNo =  txtSlipNo.getText();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            //</editor-fold>

            int cutomerId = sql.getEntityId("tbl_customer", "name =" + sql.getPString(txtCustomerName));
            ReturnValue ret_Val = new ReturnValue();
            // This statement is prepared on dbCon rather than in a try-with-resources block, so
            // its connection is closed by hand after the update runs.
            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_item_wise_return SET date=?, customer=?, sales_man=?," +
                    "sales_man_id=?, paid=?, balance=?, total=?, items=?, charges=?, discount=?," +
                    "discount_in_per=?,payable=?,invoice_type=?,invoice_on=?,inv_note=?,inv_note_status=?,inv_receipt_note=?, " +
                    "bank_id=?, slip_no=?, inv_time=?, tax=?, inv_description=? WHERE id = '" + invoiceId + "'");
            try {
                //<editor-fold desc="***************Getting Item Count****************">
                ObservableList<ItemWiseReturnModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
                int row_Count = 0;
                row_Count = sel.size();
                //</editor-fold>

                ps.setString(1, date.getValue().toString());
                ps.setString(2, String.valueOf(cutomerId));
                ps.setString(3, salesMan);
                ps.setString(4, salesManID);
                ps.setDouble(5, ret_Val.getValuDouble(txtPaidAmount));
                ps.setDouble(6, ret_Val.getValuDouble(txtTotalBalance));
                ps.setDouble(7, ret_Val.getValuDouble(txtTotalAmount));
                ps.setString(8, String.valueOf(row_Count));
                ps.setDouble(9, ret_Val.getValuDouble(txtCharges));
                ps.setDouble(10, ret_Val.getValuDouble(txtDiscount));
                ps.setDouble(11, ret_Val.getValuDouble(txtDiscountInPercentage));
                ps.setDouble(12, ret_Val.getValuDouble(txtPayable));
                ps.setString(13, ret_Val.getValInString(cboInvoiceType.getSelectionModel().getSelectedItem()));
                ps.setString(14, ret_Val.getValInString(cboInvoiceOn.getSelectionModel().getSelectedItem()));

                //<editor-fold desc="***************Getting Note****************">

                if (cbxPrintNote.isSelected()) {
                    try (java.sql.Connection con = dbCon.getConnection();) {
                        ResultSet rs = dbCon.csExecuteQuery(con, "SELECT inv_note FROM tbl_setting");
                        if (rs.next()) {
                            ps.setString(15, rs.getString("inv_note"));
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    ps.setString(16, "Show");
                } else {
                    ps.setString(15, "");
                    ps.setString(16, "");
                }
                //</editor-fold>

                //<editor-fold desc="***************Getting Inv Receipt Note****************">
                String invReceiptNote = "";
                // The receipt note is always copied from settings, whatever the checkbox state.
                try (java.sql.Connection con = dbCon.getConnection();) {
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT inv_receipt_note FROM tbl_setting");
                    if (rs.next()) {
                        invReceiptNote = rs.getString("inv_receipt_note");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                ps.setString(17, invReceiptNote);
                //</editor-fold>

                ps.setString(18, bankId);
                ps.setString(19, slipNo);
                // The stored time is the clock time at save, not a time tied to the picked date.
                ps.setTime(20, Time.valueOf(LocalTime.now()));
                ps.setDouble(21, ret_Val.getValuDouble(txtTax));
                ps.setString(22, txtDescription.getText());

                ps.executeUpdate();
                // Closing here releases the connection that dbCon used to prepare the update.
                ps.getConnection().close();
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Sets the print-note checkbox from the first settings row; with no row, the checkbox keeps
     * its current state.
     */
    private void getInvReceiptNoteStatus() {
        try (java.sql.Connection con = dbCon.getConnection();) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT inv_note_status FROM tbl_setting");
            if (rs.next()) {
                cbxPrintNote.setSelected(rs.getBoolean("inv_note_status"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void onClearClicked(ActionEvent event) {
        clearFields(true);
    }

    /**
     * Save and save-and-print share one path and differ only in the print flag.
     */
    private void onSaveClicked(ActionEvent event) {
        savePrintInvoice(event, false);
    }

    private void onSaveAndPrintClicked(ActionEvent event) {
        savePrintInvoice(event, true);
    }

    /**
     * Stacks a customer form over this one. It hands the form the root and the overlay so the form
     * can manage itself, and routes its close button back here.
     */
    private void onAddCustomerClicked(ActionEvent event) {
        pane.setVisible(true);
        CustomerInsert customer = new CustomerInsert(model);
        view.getChildren().add(customer.getView());
        customer.root = view;
        customer.pane = pane;
        customer.statusForm = true;
        customer.view.setStyle("-fx-background-color:transparent");
        customer.hbxRight.setVisible(true);
        customer.btnClose.setVisible(true);
        customer.btnClose.setOnAction(e -> onCustomerClosed(customer, e));
    }

    /**
     * Undoes onAddCustomerClicked, then refills the customer data and re-registers the save,
     * save-and-print and discard shortcuts, which the stacked form may have replaced.
     */
    private void onCustomerClosed(CustomerInsert customer, ActionEvent event) {
        pane.setVisible(false);
        view.getChildren().remove(customer.getView());
        customerAutoFill();
        hView.buttonShortcut(btnSave, null, btnSaveAndPrint, null, btnDiscard, null);
    }

    /**
     * Has the shape of a text-change listener but reads every value from the fields, not from
     * newValue. The order of checks is fixed discount, then percentage, then charges, then tax,
     * and tax is applied after the discount.
     */
    private void recalculatePayable(ReturnValue rv, Formatter formatter,
                                    ObservableValue observable, String oldValue, String newValue) {
        if (rv.getValuDouble(txtDiscount) != 0) {
            // Uses total plus charges directly rather than txtAfterCharges. Total 1000, charges
            // 50, discount 50 and tax 10 give a base of 1000 plus 100 tax, so payable is 1100.
            double result = ((rv.getValuDouble(txtTotalAmount) + rv.getValuDouble(txtCharges)) - rv.getValuDouble(txtDiscount)) * rv.getValuDouble(txtTax) / 100;
            txtPayable.setText(formatter.getAmtVal((((rv.getValuDouble(txtTotalAmount) + rv.getValuDouble(txtCharges)) - rv.getValuDouble(txtDiscount)) + result)).toPlainString());
        } else {
            if (rv.getValuDouble(txtDiscountInPercentage) != 0) {
                // After charges of 1050 at 10 percent gives a discount of 105 and a base of 945.
                // With 5 percent tax, payable is 945 + 47.25 = 992.25.
                double discount_in_percentage = rv.getValuDouble(txtAfterCharges) * rv.getValuDouble(txtDiscountInPercentage) / 100;
                double result = ((rv.getValuDouble(txtAfterCharges) - discount_in_percentage) * rv.getValuDouble(txtTax)) / 100;
                txtPayable.setText(formatter.getAmtVal(((rv.getValuDouble(txtAfterCharges) - discount_in_percentage) + result)).toPlainString());
            } else {
                // The charges branch and the tax branch compute the same value. With no discount,
                // charges or tax, payable is simply txtAfterCharges.
                if (rv.getValuDouble(txtCharges) != 0) {
                    double result = rv.getValuDouble(txtAfterCharges) * rv.getValuDouble(txtTax) / 100;
                    txtPayable.setText(formatter.getAmtVal(rv.getValuDouble(txtAfterCharges) + result).toPlainString());
                } else {
                    if (rv.getValuDouble(txtTax) != 0) {
                        double result = rv.getValuDouble(txtAfterCharges) * rv.getValuDouble(txtTax) / 100;
                        txtPayable.setText(formatter.getAmtVal(rv.getValuDouble(txtAfterCharges) + result).toPlainString());
                    } else {
                        txtPayable.setText(formatter.getAmtVal(rv.getValuDouble(txtAfterCharges)).toPlainString());
                    }
                }
            }
        }
    }

    /**
     * Only one kind of discount can be in effect. A non-zero percentage disables the
     * fixed-discount field and uses the percentage formula, and a zero percentage re-enables it
     * and uses the fixed-discount formula.
     */
    private void onDiscountPercentageChanged(ReturnValue rv, Formatter formatter,
                                             ObservableValue observable, String oldValue, String newValue) {
        if (rv.getValuDouble(txtDiscountInPercentage) == 0) {
            txtDiscount.setDisable(false);
            double result = ((rv.getValuDouble(txtTotalAmount) + rv.getValuDouble(txtCharges)) - rv.getValuDouble(txtDiscount)) * rv.getValuDouble(txtTax) / 100;
            txtPayable.setText(formatter.getAmtVal((((rv.getValuDouble(txtTotalAmount) + rv.getValuDouble(txtCharges)) - rv.getValuDouble(txtDiscount)) + result)).toPlainString());
        } else {
            txtDiscount.setDisable(true);
            double discount_in_percentage = rv.getValuDouble(txtAfterCharges) * rv.getValuDouble(txtDiscountInPercentage) / 100;
            double result = ((rv.getValuDouble(txtAfterCharges) - discount_in_percentage) * rv.getValuDouble(txtTax)) / 100;
            txtPayable.setText(formatter.getAmtVal(((rv.getValuDouble(txtAfterCharges) - discount_in_percentage) + result)).toPlainString());
        }
    }

    /**
     * With no customer name, paid follows payable, so the balance becomes zero. With a customer,
     * paid is left as typed, so payable 992.25 and paid 500 give a balance of 492.25.
     */
    private void onPayableChanged(Formatter formatter, ReturnValue rv, ObservableValue observable, String oldValue, String newValue) {
        if (txtCustomerName.getText().isEmpty()) {
            txtPaidAmount.setText(formatter.getAmtVal(rv.getValuDouble(txtPayable)).toPlainString());
        }
        txtTotalBalance.setText(formatter.getAmtVal(rv.getValuDouble(txtPayable) - rv.getValuDouble(txtPaidAmount)).toPlainString());
    }

}
