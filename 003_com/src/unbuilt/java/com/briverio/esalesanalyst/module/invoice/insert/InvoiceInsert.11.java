/*
 * Saves the invoice form as a memorized invoice, and reads invoice lines and a customer's earlier
 * ledger balance. saveMemorizeInvoice reads the bound form controls and resolves the salesman and
 * customer names to ids. It writes one header row to tbl_memorize_invoice, then takes the highest
 * id in that table as the new header's id and passes it to saveMemorizeInvoiceDetails, which
 * writes one detail row per item in tblInvoice. calcPreviousBalance sums a customer's ledger
 * amounts up to a given invoice's payment entry, and getTableList loads an invoice's product lines
 * as formatted strings. Each read opens its own connection from dbCon, and SQL errors are logged
 * rather than rethrown, except that getCustomerIdByName passes them to its caller.
 */
package com.briverio.esalesanalyst.module.invoice.insert;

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
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.module.invoice.overall.InvoiceOverallModel;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.scene.control.TableView;

/**
 * Every method reads the controls and services held in these fields, so all of them must be
 * assigned before any method runs.
 */
public class InvoiceInsert {

    private JFXDatePicker date;
    /**
     * Its selected item picks the cash or the bank path in saveMemorizeInvoice and is also stored
     * as invoice_on.
     */
    public JFXComboBox cboInvoiceOn;
    /**
     * The selected item is stored as the invoice_type column of the memorized header.
     */
    public JFXComboBox cboInvoiceType;
    
    /**
     * Stored in the inv_description column, the last parameter of both header inserts.
     */
    private JFXTextArea txtDescription;

    private JFXTextField txtSalesMan;
    private JFXTextField txtBank;
    private JFXTextField txtSlipNo;
    /**
     * Stored in the description column; this is a different field from txtDescription above.
     */
    private JFXTextField txtDiscription;
    private JFXTextField txtCustomerName;

    /**
     * The number of items becomes the header's items count, and each item becomes one detail row.
     */
    private TableView<InvoiceModel> tblInvoice;
  
    private JFXTextField txtTotalAmount;
    private JFXTextField txtCharges;
    private JFXTextField txtDiscount;
    private JFXTextField txtDiscountInPercentage;
    private JFXTextField txtTax;
    private JFXTextField txtPayable;
    private JFXTextField txtPaidAmount;
    private JFXTextField txtTotalBalance;

    /**
     * When selected, the invoice note is copied from the settings table and the note status is set
     * to "Show"; otherwise both are stored empty.
     */
    private JFXCheckBox cbxPrintNote;

    private Model model;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    /**
     * Returns the sum of this customer's ledger amounts that come before the given invoice's cash
     * or bank entry. Returns 0 when nothing matches or the reads fail.
     */
    private double calcPreviousBalance(int customerId, String invoiceId) {
        double totalBalance = 0;
        // This stays as "= 0" only when the ledger table returns no rows, so the second query then
        // sums just a row with id 0.
        String oprationledgerId = "= 0";

        // Ledger rows up to (but excluding) this invoice's cash or bank entry, or all rows if it has none
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs2 = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_customer_ledger");
            while (rs2.next()) {
                // This match needs the exact text "Invoice # <id> (Cash)" or "(Bank)". If the description
                // column is NULL, equals() is called on null and throws a NullPointerException,
                // which this catch block does not handle.
                if (rs2.getString("description").equals("Invoice # " + invoiceId + " (Cash)") || rs2.getString("description").equals("Invoice # " + invoiceId + " (Bank)")) {
                    // Strict "<" leaves the invoice's own payment entry out of the balance.
                    oprationledgerId = " < " + rs2.getInt("id");
                    break;
                } else {
                    // Every row that does not match moves the bound to its id. With rows 1 to 5
                    // and no match, the loop ends with " <= 5", covering every row read. The query
                    // has no ORDER BY, so the "last" row is the last one the database returns.
                    oprationledgerId = " <= " + rs2.getInt("id");
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }

        // The bound is concatenated into the SQL. For customerId 12 and a match at ledger id 40,
        // this gives "... customer_id = 12 AND id  < 40".
        String qry1 = "SELECT amount FROM tbl_customer_ledger WHERE customer_id = " + customerId + " AND id " + oprationledgerId;
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs2 = dbCon.csExecuteQuery(con, qry1);
            while (rs2.next()) {
                // Amounts are added with their stored sign, so payments and charges offset each
                // other in the returned balance.
                totalBalance += rs2.getDouble("amount");
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return totalBalance;
    }

    /**
     * Returns one display row per detail line of the given invoice. It returns an empty list if
     * there are no lines, and only the rows read so far if the query fails.
     */
    private List<InvoiceOverallModel> getTableList(String invoiceNo) {
        List<InvoiceOverallModel> list = new ArrayList<>();
        new ReturnValue();
        Formatter formatter = new Formatter();
        new SQL(model);

        InvoiceOverallModel product_Wise_invoice;
        // The inner join drops detail lines whose product id has no row in tbl_product.
        String qury = "SELECT p.p_name, i.qty, i.price, i.tax, i.discount, i.amt FROM tbl_invoice_detail AS i INNER JOIN tbl_product AS p ON i.product_id = p.id WHERE i.invoice_id = ? ";
        try (java.sql.Connection con = dbCon.getConnection()) {
            PreparedStatement ps = con.prepareStatement(qury);
            ps.setString(1, invoiceNo);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                String productName = rs.getString("p_name");
                double qty = rs.getDouble("qty");
                double price = rs.getDouble("price");
                double discount = rs.getDouble("discount");
                double tax = rs.getDouble("tax");
                double amt = rs.getDouble("amt");

                // The constructor takes name, qty, price, tax, discount and amount in that order,
                // which is not the order the values are read above. Keep this argument order when
                // changing it. Quantities and amounts go through different Formatter methods.
                product_Wise_invoice = new InvoiceOverallModel(productName, formatter.getQtyVal(qty).toPlainString(),
                        formatter.getAmtVal(price).toPlainString(), formatter.getAmtVal(tax).toPlainString(),
                        formatter.getAmtVal(discount).toPlainString(), formatter.getAmtVal(amt).toPlainString());

                list.add(product_Wise_invoice);
            }
        } catch (SQLException ex) {
            // A failure part way through is logged, and the rows added before it are still
            // returned.
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return list;
    }

    /**
     * Writes the form as a pending memorized invoice with its item lines, then resets the form and
     * fires the refresh button. The cash path saves directly. The other path first requires the
     * bank name to exist.
     */
    private void saveMemorizeInvoice(Event event) {
        SQL sql = new SQL(model);
        try {
            // Nothing is saved unless compareExpiryDate returns true for this event.
            if (compareExpiryDate(event)) {
                // The cash path inserts without bank_name and slip_no. Any other selection goes to
                // the bank path below.
                if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("cash")) {
                    int cutomerId;
                    String salesManID = null;
                    String salesMan = null;
                    try (java.sql.Connection con = dbCon.getConnection()) {
                        PreparedStatement psStaff = con.prepareStatement("SELECT id FROM tbl_staff WHERE name = ?");
                        psStaff.setString(1, txtSalesMan.getText());
                        ResultSet rs1 = psStaff.executeQuery();
                        // A known staff name stores only its id. An unknown non-empty name stores
                        // only the typed text. An empty name leaves both columns NULL.
                        if (rs1.next()) {
                            salesManID = rs1.getString("id");
                        } else {
                            if (!txtSalesMan.getText().isEmpty()) {
                                salesMan = txtSalesMan.getText();
                            }
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                    }

                    // Yields 0 when no customer has exactly this name, and 0 is then stored as the
                    // customer.
                    cutomerId = getCustomerIdByName(txtCustomerName.getText());

                    ReturnValue ret_Val = new ReturnValue();

                    // 22 placeholders. The parameter numbers set below follow this column list, so
                    // adding a column means renumbering every later parameter.
                    PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_memorize_invoice"
                            + "(date, "
                            + "customer, "
                            + "sales_man,"
                            + "sales_man_id,"
                            + "paid, "
                            + "balance, "
                            + "total, "
                            + "items, "
                            + "charges, "
                            + "discount,"
                            + "discount_in_per,"
                            + "payable,"
                            + "invoice_type,"
                            + "invoice_on,"
                            + "inv_note,"
                            + "inv_note_status,"
                            + "description,"
                            + "inv_receipt_note,"
                            + "m_status, "
                            + "inv_time, "
                            + "tax, "
                            + "inv_description) "
                            + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

                    TableView<InvoiceModel> tableView = tblInvoice;
                    ObservableList<InvoiceModel> sel = tableView.getSelectionModel().getTableView().getItems();
                    // The items column gets the row count of the whole table, not just the
                    // selected rows.
                    int row_Count = sel.size();

                    // The picked date is cast to LocalDate and stored in ISO form, such as
                    // 2024-01-31, so a date must be chosen before saving.
                    ps.setString(1, ((LocalDate) date.getValue()).toString());
                    ps.setString(2, String.valueOf(cutomerId));

                    ps.setString(3, salesMan);
                    ps.setString(4, salesManID);
                    // The numeric fields all follow this rule: empty text stores NULL, and any
                    // other text is parsed by ReturnValue.getValuDouble.
                    if (txtPaidAmount.getText().isEmpty()) {
                        ps.setNull(5, Types.NULL);
                    } else {
                        ps.setDouble(5, ret_Val.getValuDouble(txtPaidAmount));
                    }

                    if (txtTotalBalance.getText().isEmpty()) {
                        ps.setNull(6, Types.NULL);
                    } else {
                        ps.setDouble(6, ret_Val.getValuDouble(txtTotalBalance));
                    }

                    if (txtTotalAmount.getText().isEmpty()) {
                        ps.setNull(7, Types.NULL);
                    } else {
                        ps.setDouble(7, ret_Val.getValuDouble(txtTotalAmount));
                    }

                    // Stored as text, for example "3" for three table rows.
                    ps.setString(8, String.valueOf(row_Count));

                    if (txtCharges.getText().isEmpty()) {
                        ps.setNull(9, Types.NULL);
                    } else {
                        ps.setDouble(9, ret_Val.getValuDouble(txtCharges));
                    }

                    if (txtDiscount.getText().isEmpty()) {
                        ps.setNull(10, Types.NULL);
                    } else {
                        ps.setDouble(10, ret_Val.getValuDouble(txtDiscount));
                    }

                    if (txtDiscountInPercentage.getText().isEmpty()) {
                        ps.setNull(11, Types.NULL);
                    } else {
                        ps.setDouble(11, ret_Val.getValuDouble(txtDiscountInPercentage));
                    }

                    if (txtPayable.getText().isEmpty()) {
                        ps.setNull(12, Types.NULL);
                    } else {
                        ps.setDouble(12, ret_Val.getValuDouble(txtPayable));
                    }

                    ps.setString(13, ret_Val.getValInString(cboInvoiceType.getSelectionModel().getSelectedItem()));
                    ps.setString(14, ret_Val.getValInString(cboInvoiceOn.getSelectionModel().getSelectedItem()));

                    // The note is copied into the row at save time, so later changes to
                    // tbl_setting do not affect this memorized invoice.
                    if (cbxPrintNote.isSelected()) {
                        try (java.sql.Connection con = dbCon.getConnection()) {
                            // If tbl_setting has no row, an empty note is stored. If the read
                            // throws, the error is logged and parameter 15 is left unset.
                            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT inv_note FROM tbl_setting");
                            if (rs.next()) {
                                ps.setString(15, rs.getString("inv_note"));
                            } else {
                                ps.setString(15, "");
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                        // "Show" marks the copied note for display. The else branch stores empty
                        // strings for both columns.
                        ps.setString(16, "Show");
                    } else {
                        ps.setString(15, "");
                        ps.setString(16, "");
                    }

                    ps.setString(17, txtDiscription.getText());

                    try (java.sql.Connection con = dbCon.getConnection()) {
                        // The receipt note is copied whatever the checkbox says. An empty settings
                        // table stores "".
                        ResultSet rs = dbCon.csExecuteQuery(con, "SELECT inv_receipt_note FROM tbl_setting");
                        if (rs.next()) {
                            ps.setString(18, rs.getString("inv_receipt_note"));
                        } else {
                            ps.setString(18, "");
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    // The literal "Panding" is written as m_status only on the cash path, because
                    // the bank insert has no m_status column.
                    ps.setString(19, "Panding");
                    // The save time is the machine's local clock at the moment of the insert.
                    ps.setTime(20, Time.valueOf(LocalTime.now()));
                    if (txtTax.getText().isEmpty()) {
                        ps.setNull(21, Types.NULL);
                    } else {
                        ps.setDouble(21, ret_Val.getValuDouble(txtTax));
                    }

                    ps.setString(22, txtDescription.getText());
                    ps.executeUpdate();
                    // Closes the connection that dbCon.prepareStatement opened for this insert.
                    ps.getConnection().close();

                    // The header id is taken as the largest id in the table right after the
                    // insert. The detail rows therefore link to this header only if no other
                    // header was added in between.
                    int memorizeInvoiceId = sql.getModuleMaxId("tbl_memorize_invoice");
                    saveMemorizeInvoiceDetails(memorizeInvoiceId);
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    // After a successful save, the form is cleared, the salesman is filled in
                    // again, and the refresh button is fired so other views reload.
                    clearFields(false);
                    salesmanAutoFill();
                    model.getBtnRefresh().fire();

                } else {
                    // Bank path: the typed bank name must match a row in tbl_bank exactly, or
                    // nothing is saved.
                    try (java.sql.Connection con = dbCon.getConnection()) {
                        PreparedStatement psBank = con.prepareStatement("SELECT * FROM tbl_bank WHERE  bank_name= ?");
                        psBank.setString(1, txtBank.getText());
                        ResultSet rs2 = psBank.executeQuery();
                        // Everything up to the insert repeats the cash path: salesman resolution,
                        // customer lookup and numeric NULL handling.
                        if (rs2.next()) {
                            int cutomerId;
                            String salesManID = null;
                            String salesMan = null;

                            try (java.sql.Connection con1 = dbCon.getConnection()) {
                                PreparedStatement psStaff = con1.prepareStatement("SELECT id FROM tbl_staff WHERE name = ?");
                                psStaff.setString(1, txtSalesMan.getText());
                                ResultSet rs1 = psStaff.executeQuery();
                                if (rs1.next()) {
                                    salesManID = rs1.getString("id");
                                } else {
                                    if (!txtSalesMan.getText().isEmpty()) {
                                        salesMan = txtSalesMan.getText();
                                    }
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                            }

                            cutomerId = getCustomerIdByName(txtCustomerName.getText());

                            ReturnValue ret_Val = new ReturnValue();

                            // 23 placeholders. bank_name and slip_no take parameters 17 and 18,
                            // which pushes description, receipt note, time, tax and
                            // inv_description two places later than on the cash path.
                            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_memorize_invoice"
                                    + "(date, "
                                    + "customer, "
                                    + "sales_man,"
                                    + "sales_man_id,"
                                    + "paid, "
                                    + "balance, "
                                    + "total, "
                                    + "items, "
                                    + "charges, "
                                    + "discount,"
                                    + "discount_in_per,"
                                    + "payable,"
                                    + "invoice_type,"
                                    + "invoice_on,"
                                    + "inv_note,"
                                    + "inv_note_status,"
                                    + "bank_name,"
                                    + "slip_no,"
                                    + "description,"
                                    + "inv_receipt_note, "
                                    + "inv_time, "
                                    + "tax, "
                                    + "inv_description) "
                                    + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

                            TableView<InvoiceModel> tableView = tblInvoice;
                            ObservableList<InvoiceModel> sel = tableView.getSelectionModel().getTableView().getItems();
                            int row_Count = sel.size();

                            ps.setString(1, ((LocalDate) date.getValue()).toString());
                            ps.setString(2, String.valueOf(cutomerId));

                            ps.setString(3, salesMan);
                            ps.setString(4, salesManID);
                            if (txtPaidAmount.getText().isEmpty()) {
                                ps.setNull(5, Types.NULL);
                            } else {
                                ps.setDouble(5, ret_Val.getValuDouble(txtPaidAmount));
                            }

                            if (txtTotalBalance.getText().isEmpty()) {
                                ps.setNull(6, Types.NULL);
                            } else {
                                ps.setDouble(6, ret_Val.getValuDouble(txtTotalBalance));
                            }

                            if (txtTotalAmount.getText().isEmpty()) {
                                ps.setNull(7, Types.NULL);
                            } else {
                                ps.setDouble(7, ret_Val.getValuDouble(txtTotalAmount));
                            }

                            ps.setString(8, String.valueOf(row_Count));

                            if (txtCharges.getText().isEmpty()) {
                                ps.setNull(9, Types.NULL);
                            } else {
                                ps.setDouble(9, ret_Val.getValuDouble(txtCharges));
                            }

                            if (txtDiscount.getText().isEmpty()) {
                                ps.setNull(10, Types.NULL);
                            } else {
                                ps.setDouble(10, ret_Val.getValuDouble(txtDiscount));
                            }

                            if (txtDiscountInPercentage.getText().isEmpty()) {
                                ps.setNull(11, Types.NULL);
                            } else {
                                ps.setDouble(11, ret_Val.getValuDouble(txtDiscountInPercentage));
                            }

                            if (txtPayable.getText().isEmpty()) {
                                ps.setNull(12, Types.NULL);
                            } else {
                                ps.setDouble(12, ret_Val.getValuDouble(txtPayable));
                            }

                            ps.setString(13, ret_Val.getValInString(cboInvoiceType.getSelectionModel().getSelectedItem()));
                            ps.setString(14, ret_Val.getValInString(cboInvoiceOn.getSelectionModel().getSelectedItem()));

                            if (cbxPrintNote.isSelected()) {

                                try (java.sql.Connection con1 = dbCon.getConnection()) {
                                    ResultSet rs = dbCon.csExecuteQuery(con1, "SELECT inv_note FROM tbl_setting");
                                    // As in the cash branch, if there is no settings row,
                                    // an empty note is stored.
                                    if (rs.next()) {

                                        ps.setString(15, rs.getString("inv_note"));

                                    } else {
                                        ps.setString(15, "");
                                    }
                                } catch (SQLException ex) {
                                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                                }

                                ps.setString(16, "Show");
                            } else {
                                ps.setString(15, "");
                                ps.setString(16, "");
                            }

                            // Bank name and slip number are stored as typed. The bank name is
                            // known to exist from the lookup above.
                            ps.setString(17, txtBank.getText());
                            ps.setString(18, txtSlipNo.getText());
                            ps.setString(19, txtDiscription.getText());

                            try (java.sql.Connection con1 = dbCon.getConnection()) {
                                ResultSet rs = dbCon.csExecuteQuery(con1, "SELECT inv_receipt_note FROM tbl_setting");
                                if (rs.next()) {
                                    ps.setString(20, rs.getString("inv_receipt_note"));
                                } else {
                                    ps.setString(20, "");
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                            // Parameter 21 here carries the time, which is parameter 20 on the
                            // cash path, because there is no m_status value.
                            ps.setTime(21, Time.valueOf(LocalTime.now()));
                            if (txtTax.getText().isEmpty()) {
                                ps.setNull(22, Types.NULL);
                            } else {
                                ps.setDouble(22, ret_Val.getValuDouble(txtTax));
                            }

                            ps.setString(23, txtDescription.getText());
                            ps.executeUpdate();
                            ps.getConnection().close();

                            // The same max-id rule as the cash path links the detail rows to this
                            // header.
                            int memorizeInvoiceId = sql.getModuleMaxId("tbl_memorize_invoice");
                            saveMemorizeInvoiceDetails(memorizeInvoiceId);
                            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                            clearFields(false);
                            salesmanAutoFill();
                            model.getBtnRefresh().fire();

                        } else {
                            // An unknown bank only shows an error alert. The form is left as it
                            // was.
                            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("bank_not_exit"));
                        }
                    } catch (SQLException ex) {
                        // Catches SQL errors on the bank path, including those from the customer
                        // lookup and the insert.
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        } catch (SQLException ex) {
            // On the cash path, SQL errors from getCustomerIdByName and the header insert end up
            // here. They are logged, and no alert is shown.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns the id of the first customer whose name equals the given text exactly, or 0 if there
     * is none. SQL errors are thrown to the caller instead of logged.
     */
    private int getCustomerIdByName(String customerName) throws SQLException {
        try (java.sql.Connection con = dbCon.getConnection()) {
            PreparedStatement ps = con.prepareStatement("SELECT id FROM tbl_customer WHERE name = ?");
            ps.setString(1, customerName);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                return rs.getInt("id");
            }
        }
        // Reached only when the query returns no row; the customer column then stores "0".
        return 0;
    }

    /**
     * Inserts one tbl_memorize_invoice_detail row for each item in tblInvoice, all linked to the
     * given header id, as a single batch.
     */
    private void saveMemorizeInvoiceDetails(int invoice_Id) {
        new SQL(this.model);
        ReturnValue ret_Val = new ReturnValue();

        try {
            // Nine parameters, numbered in this column order: invoice_id, p_id, qty, price, amt,
            // batch_no, tax, comment, discount.
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_memorize_invoice_detail(invoice_id, p_id, qty, price, amt,batch_no,tax,comment,discount) VALUES (?,?,?,?,?,?,?,?,?)");

            TableView<InvoiceModel> tableView = tblInvoice;
            ObservableList<InvoiceModel> sel = tableView.getSelectionModel().getTableView().getItems();

            int rowCount = sel.size();

            for (int i = 0; i < rowCount; i++) {
                // This local named model hides the field of the same name inside the loop.
                InvoiceModel model = sel.get(i);
                ps.setInt(1, invoice_Id);
                ps.setInt(2, model.getProductId());
                // Quantity is stored as the cell's raw text, while price, amount, tax and discount
                // are parsed to doubles.
                ps.setString(3, model.getClmQty().getText());
                // The price column value is passed to getValuDouble as is, while the other cells
                // pass their getText() string.
                ps.setDouble(4, ret_Val.getValuDouble(model.getClmPrice()));
                ps.setDouble(5, ret_Val.getValuDouble(model.getClmTotal().getText()));
                ps.setString(6, model.getClmBatchNo().getText());
                ps.setDouble(7, ret_Val.getValuDouble(model.getClmTax().getText()));
                ps.setString(8, model.getClmComment().getText());
                ps.setDouble(9, ret_Val.getValuDouble(model.getClmDiscount().getText()));
                // Rows are only queued here. They reach the database together in the executeBatch
                // call below, and an empty table queues nothing.
                ps.addBatch();
            }
            ps.executeBatch();

            // Closes the connection behind this statement once the batch has run.
            ps.getConnection().close();

        } catch (SQLException ex) {
            // A failure is logged. The header row inserted earlier by saveMemorizeInvoice is not
            // removed here.
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
