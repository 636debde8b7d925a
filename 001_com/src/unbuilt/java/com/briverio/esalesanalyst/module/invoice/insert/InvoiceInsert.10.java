/*
 * Saves the invoice on screen as a memorized invoice: one header row in tbl_memorize_invoice, then
 * one row per table line in tbl_memorize_invoice_detail. saveMemorizeInvoice reads the form
 * controls, looks up the salesman and customer in the database, and binds and inserts the header.
 * It then passes the new header id to saveMemorizeInvoiceDetails, which reads the same table
 * items. The cboInvoiceOn choice picks one of two paths: the cash path writes no bank fields,
 * while the other path first needs a matching tbl_bank row and also writes bank_name and slip_no.
 * Both methods share the controls, model, translator, alerts and connection held in fields.
 */
package com.briverio.esalesanalyst.module.invoice.insert;
import com.jfoenix.controls.JFXCheckBox;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.scene.control.TableView;

/**
 * Both methods read the form controls and helpers straight from these fields, so every field must
 * be set before a save runs or the first access throws NullPointerException.
 */
public class InvoiceInsert {
    
    private JFXDatePicker date;
    
    public JFXComboBox cboInvoiceType;
    
    private JFXTextField txtSalesMan;
    
    /**
     * The selected item here decides whether the cash path or the bank path of saveMemorizeInvoice
     * runs.
     */
    public JFXComboBox cboInvoiceOn;
    
    private JFXTextField txtBank, txtSlipNo, txtDiscription , txtCustomerName;
    
    private TableView<InvoiceModel> tblInvoice;
    
    /**
     * In the header insert, an empty field is stored as SQL NULL rather than zero; any other text
     * is converted through ReturnValue.getValuDouble.
     */
    private JFXTextField txtTotalAmount, txtCharges, txtDiscount, txtDiscountInPercentage, txtTax, txtPayable, txtPaidAmount, txtTotalBalance;
    
    /**
     * When ticked, the first tbl_setting row's inv_note is copied into the header and
     * inv_note_status becomes "Show"; when unticked, both are empty strings.
     */
    private JFXCheckBox cbxPrintNote;
    
    /**
     * Passed to each new SQL helper and used to fire the refresh button after a save.
     */
    private Model model;
    /**
     * Translates keys for alert texts and for the "cash" value that the invoice-on selection is
     * compared against.
     */
    private Trans hTrans;
    private Alerts alerts;
    /**
     * Supplies connections for the lookups and the prepared statements for both inserts.
     */
    private Connection dbCon;
    
    
    /**
     * Inserts the header only after compareExpiryDate(event) returns true; a false result ends the
     * method without any alert from here. Each path builds its full insert, executes it, writes
     * the details, shows the save alert, clears the form and fires refresh.
     */
    private void saveMemorizeInvoice(Event event) {
        SQL sql = new SQL(model);

        try {
            if (compareExpiryDate(event)) {
                // The cash path runs only when the selected item is the same object as the
                // translated "cash" text; any other selection, including none, goes to the bank
                // path.
                if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("cash")) {
                    String SalesManID = null;
                    String SalesMan = null;
                    // If the typed name matches a tbl_staff row, only its id is stored. Otherwise
                    // a non-empty name goes into sales_man as free text. For example, "Ali" with
                    // no staff row gives sales_man "Ali" and sales_man_id null, and a blank name
                    // leaves both null.
                    try (java.sql.Connection con = dbCon.getConnection()) {
                        PreparedStatement psStaff = con.prepareStatement("SELECT id FROM tbl_staff WHERE name = ?");
                        psStaff.setString(1, txtSalesMan.getText());
                        ResultSet rs1 = psStaff.executeQuery();
                        if (rs1.next()) {
                            SalesManID = rs1.getString("id");
                        } else if (!txtSalesMan.getText().isEmpty()) {
                            SalesMan = txtSalesMan.getText();
                        }
                    } catch (SQLException ex) {
                        // A failed lookup is only logged; the save carries on with both salesman
                        // values null.
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    // The same id becomes the header's primary key and the invoice_id of every
                    // detail row.
                    int memorizeInvoiceId = sql.getIncId("tbl_memorize_invoice");
                    // The customer is found by name through a condition string built from
                    // getPString, and the resulting int is stored as text in the customer column.
                    int cutomerId = sql.getEntityId("tbl_customer", "name =" + sql.getPString(txtCustomerName) + "");
                    ReturnValue ret_Val = new ReturnValue();
                    // The 22 placeholders follow the column list in order; this insert has
                    // m_status but no bank_name or slip_no.
                    PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_memorize_invoice("
                            + "id, "
                            + "date, "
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
                            + "m_status, inv_time, tax) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

                    // getTableView().getItems() returns every row in the table, not only the
                    // selected ones, so with 3 rows and 1 selected, items is stored as "3".
                    ObservableList< InvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
                    int row_Count = sel.size();

                    ps.setInt(1, memorizeInvoiceId);
                    // The picker value is cast to LocalDate and stored as its ISO text; an empty
                    // picker gives null here and throws NullPointerException, which the
                    // SQLException handlers do not catch.
                    ps.setString(2, ((LocalDate) date.getValue()).toString());
                    ps.setString(3, String.valueOf(cutomerId));                    
                    ps.setString(4, SalesMan);
                    ps.setString(5, SalesManID);
                    if (txtPaidAmount.getText().isEmpty()) {
                        // Type code 0 is java.sql.Types.NULL; the same empty-to-NULL rule repeats
                        // for balance, total, charges, discount, discount percent, payable and
                        // tax.
                        ps.setNull(6, 0);
                    } else {
                        ps.setDouble(6, ret_Val.getValuDouble(txtPaidAmount));
                    }

                    if (txtTotalBalance.getText().isEmpty()) {
                        ps.setNull(7, 0);
                    } else {
                        ps.setDouble(7, ret_Val.getValuDouble(txtTotalBalance));
                    }

                    if (txtTotalAmount.getText().isEmpty()) {
                        ps.setNull(8, 0);
                    } else {
                        ps.setDouble(8, ret_Val.getValuDouble(txtTotalAmount));
                    }

                    ps.setString(9, String.valueOf(row_Count));

                    if (txtCharges.getText().isEmpty()) {
                        ps.setNull(10, 0);
                    } else {
                        ps.setDouble(10, ret_Val.getValuDouble(txtCharges));
                    }

                    if (txtDiscount.getText().isEmpty()) {
                        ps.setNull(11, 0);
                    } else {
                        ps.setDouble(11, ret_Val.getValuDouble(txtDiscount));
                    }

                    if (txtDiscountInPercentage.getText().isEmpty()) {
                        ps.setNull(12, 0);
                    } else {
                        ps.setDouble(12, ret_Val.getValuDouble(txtDiscountInPercentage));
                    }

                    if (txtPayable.getText().isEmpty()) {
                        ps.setNull(13, 0);
                    } else {
                        ps.setDouble(13, ret_Val.getValuDouble(txtPayable));
                    }

                    // Both combo selections go through getValInString before they are stored as
                    // text.
                    ps.setString(14, ret_Val.getValInString(cboInvoiceType.getSelectionModel().getSelectedItem()));

                    ps.setString(15, ret_Val.getValInString(cboInvoiceOn.getSelectionModel().getSelectedItem()));

                    if (cbxPrintNote.isSelected()) {
                        // Starts as an empty string so the note is "" if tbl_setting has no row or
                        // the query fails.
                        ps.setString(16, "");
                        try (java.sql.Connection con = dbCon.getConnection()) {
                            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT inv_note FROM tbl_setting");
                            if (rs.next()) {
                                ps.setString(16, rs.getString("inv_note"));
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }

                        ps.setString(17, "Show");
                    } else {
                        ps.setString(16, "");
                        ps.setString(17, "");
                    }
                    
                    ps.setString(18, txtDiscription.getText());
                    
                    // The receipt note comes from the first tbl_setting row, or "" when there is
                    // none; an SQLException here is only logged.
                    try (java.sql.Connection con = dbCon.getConnection()) {
                        ResultSet rs = dbCon.csExecuteQuery(con, "SELECT inv_receipt_note FROM tbl_setting");
                        if (rs.next()) {
                            ps.setString(19, rs.getString("inv_receipt_note"));
                        } else {
                            ps.setString(19, "");
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }                    
                    
                    // The literal "Panding" is written as it stands; only this cash-path insert
                    // sets m_status.
                    ps.setString(20, "Panding");
                    // inv_time holds the local wall-clock time of the save, separately from the
                    // picked date.
                    ps.setTime(21, Time.valueOf(LocalTime.now()));
                    if (txtTax.getText().isEmpty()) {
                        ps.setNull(22, 0);
                    } else {
                        ps.setDouble(22, ret_Val.getValuDouble(txtTax));
                    }

                    // The header goes in before the details, so each detail row's invoice_id
                    // points to an existing header id. Closing ps.getConnection() releases the
                    // connection that dbCon.prepareStatement opened.
                    ps.executeUpdate();
                    ps.getConnection().close();
                    // The details are written while tblInvoice still holds the rows counted into
                    // items, before clearFields runs.
                    saveMemorizeInvoiceDetails(memorizeInvoiceId);
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    
                    // The false argument is passed as it stands, after which salesmanAutoFill runs
                    // and the refresh button is fired so other views reload.
                    clearFields(false);
                    salesmanAutoFill();
                    model.getBtnRefresh().fire();
                } else {
                    // The bank path saves nothing unless the typed bank name matches a tbl_bank
                    // row; a blank name matches only if such a row exists.
                    try (java.sql.Connection con = dbCon.getConnection()) {
                        PreparedStatement psBank = con.prepareStatement("SELECT * FROM tbl_bank WHERE  bank_name=?");
                        psBank.setString(1, txtBank.getText());
                        ResultSet rs = psBank.executeQuery();
                        if (rs.next()) {
                            String SalesManID = null;
                            String SalesMan = null;
                            // This second connection opens while con is still held; the salesman
                            // rule is the same as on the cash path.
                            try (java.sql.Connection con1 = dbCon.getConnection()) {
                                PreparedStatement psStaff = con1.prepareStatement("SELECT id FROM tbl_staff WHERE name = ?");
                                psStaff.setString(1, txtSalesMan.getText());
                                ResultSet rs1 = psStaff.executeQuery();
                                if (rs1.next()) {
                                    SalesManID = rs1.getString("id");
                                } else if (!txtSalesMan.getText().isEmpty()) {
                                    SalesMan = txtSalesMan.getText();
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                            int memorizeInvoiceId = sql.getIncId("tbl_memorize_invoice");
                            int cutomerId = sql.getEntityId("tbl_customer", "name =" + sql.getPString(txtCustomerName) + "");
                            ReturnValue ret_Val = new ReturnValue();
                            // There are 23 placeholders: bank_name and slip_no sit between
                            // inv_note_status and description, and there is no m_status column.
                            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_memorize_invoice("
                                    + "id, "
                                    + "date, "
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
                                    + "inv_receipt_note, inv_time, tax) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

                            ObservableList< InvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
                            int row_Count = sel.size();

                            ps.setInt(1, memorizeInvoiceId);
                            ps.setString(2, ((LocalDate) date.getValue()).toString());
                            ps.setString(3, String.valueOf(cutomerId));
                            ps.setString(4, SalesMan);
                            ps.setString(5, SalesManID);

                            if (txtPaidAmount.getText().isEmpty()) {
                                ps.setNull(6, 0);
                            } else {
                                ps.setDouble(6, ret_Val.getValuDouble(txtPaidAmount));
                            }

                            if (txtTotalBalance.getText().isEmpty()) {
                                ps.setNull(7, 0);
                            } else {
                                ps.setDouble(7, ret_Val.getValuDouble(txtTotalBalance));
                            }

                            if (txtTotalAmount.getText().isEmpty()) {
                                ps.setNull(8, 0);
                            } else {
                                ps.setDouble(8, ret_Val.getValuDouble(txtTotalAmount));
                            }

                            ps.setString(9, String.valueOf(row_Count));

                            if (txtCharges.getText().isEmpty()) {
                                ps.setNull(10, 0);
                            } else {
                                ps.setDouble(10, ret_Val.getValuDouble(txtCharges));
                            }

                            if (txtDiscount.getText().isEmpty()) {
                                ps.setNull(11, 0);
                            } else {
                                ps.setDouble(11, ret_Val.getValuDouble(txtDiscount));
                            }

                            if (txtDiscountInPercentage.getText().isEmpty()) {
                                ps.setNull(12, 0);
                            } else {
                                ps.setDouble(12, ret_Val.getValuDouble(txtDiscountInPercentage));
                            }

                            if (txtPayable.getText().isEmpty()) {
                                ps.setNull(13, 0);
                            } else {
                                ps.setDouble(13, ret_Val.getValuDouble(txtPayable));
                            }

                            ps.setString(14, ret_Val.getValInString(cboInvoiceType.getSelectionModel().getSelectedItem()));

                            ps.setString(15, ret_Val.getValInString(cboInvoiceOn.getSelectionModel().getSelectedItem()));

                            // Same note rule as the cash path: the settings note plus "Show" when
                            // ticked, or two empty strings when not.
                            if (cbxPrintNote.isSelected()) {
                                ps.setString(16, "");
                                try (java.sql.Connection con2 = dbCon.getConnection()) {
                                    ResultSet rs2 = dbCon.csExecuteQuery(con2, "SELECT inv_note FROM tbl_setting");
                                    if (rs2.next()) {
                                        ps.setString(16, rs2.getString("inv_note"));
                                    }
                                } catch (SQLException ex) {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                }

                                ps.setString(17, "Show");
                            } else {
                                ps.setString(16, "");
                                ps.setString(17, "");
                            }

                            // Bank name and slip number are stored as typed; the bank name has
                            // already been checked against tbl_bank above.
                            ps.setString(18, txtBank.getText());

                            ps.setString(19, txtSlipNo.getText());
                            
                            ps.setString(20, txtDiscription.getText());
                            
                            // Same receipt-note lookup as the cash path, on its own connection.
                            try (java.sql.Connection con3 = dbCon.getConnection()) {
                                ResultSet rs3 = dbCon.csExecuteQuery(con3, "SELECT inv_receipt_note FROM tbl_setting");
                                if (rs3.next()) {
                                    ps.setString(21, rs3.getString("inv_receipt_note"));
                                }else {
                                    ps.setString(21, "");
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                            
                            ps.setTime(22, Time.valueOf(LocalTime.now()));
                            if (txtTax.getText().isEmpty()) {
                                ps.setNull(23, 0);
                            } else {
                                ps.setDouble(23, ret_Val.getValuDouble(txtTax));
                            }

                            // Header first, then details, alert, clearing and refresh, in the same
                            // order as the cash path.
                            ps.executeUpdate();
                            ps.getConnection().close();
                            saveMemorizeInvoiceDetails(memorizeInvoiceId);
                            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                            clearFields(false);                                
                            salesmanAutoFill();
                            model.getBtnRefresh().fire();
                        } else {
                            // Nothing is inserted; the user gets the bank_not_exit message.
                            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("bank_not_exit"));
                        }
                    } catch (SQLException ex) {
                        // SQL failures anywhere in the bank path are logged here with no alert, so
                        // the user sees no save message.
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        } catch (SQLException ex) {
            // Catches SQLException from the cash-path insert and its helpers; it is only logged
            // and no alert is shown.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Writes one detail row per table item in a single JDBC batch. Ids are consecutive from a
     * single getIncId call: if it returns 50 and there are 3 rows, the rows get 50, 51 and 52.
     * With an empty table, an empty batch is executed.
     */
    private void saveMemorizeInvoiceDetails(int invoice_Id) {
        SQL sql = new SQL(model);
        ReturnValue ret_Val = new ReturnValue();

        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_memorize_invoice_detail("
                    + "id, "
                    + "invoice_id, "
                    + "p_id, "
                    + "qty, "
                    + "price, "
                    + "amt,"
                    + "batch_no,"
                    + "tax,"
                    + "comment) VALUES (?,?,?,?,?,?,?,?,?)");
            int id = sql.getIncId("tbl_memorize_invoice_detail");

            ObservableList< InvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            int rowCount = sel.size();

            for (int i = 0; i < rowCount; i++) {
                // This local model hides the model field for the rest of the loop body.
                InvoiceModel model = sel.get(i);
                ps.setInt(1, id++);
                ps.setInt(2, invoice_Id);
                ps.setInt(3, model.getProductId());
                // Quantity is stored as the cell control's raw text. Price is converted from the
                // column object itself, while total and tax are converted from their getText()
                // values.
                ps.setString(4, model.getClmQty().getText());
                ps.setDouble(5, ret_Val.getValuDouble(model.getClmPrice()));
                ps.setDouble(6, ret_Val.getValuDouble(model.getClmTotal().getText()));
                ps.setString(7, model.getClmBatchNo().getText());
                ps.setDouble(8, ret_Val.getValuDouble(model.getClmTax().getText()));
                ps.setString(9, model.getClmComment().getText());
                // Rows are queued and sent together, so nothing reaches the table until
                // executeBatch runs.
                ps.addBatch();
            }

            ps.executeBatch();
            // Closes the connection behind the statement, the same way as the header insert.
            ps.getConnection().close();
        } catch (SQLException ex) {
            // A batch failure is only logged; the header row inserted earlier stays in
            // tbl_memorize_invoice.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }    

}
