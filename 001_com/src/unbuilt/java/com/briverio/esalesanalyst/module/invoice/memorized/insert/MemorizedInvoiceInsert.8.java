/*
 * Saves edits to an existing memorized invoice and keeps its payable amount current. The save
 * handler first writes the header fields into the tbl_memorize_invoice row identified by
 * memorizeInvId, then deletes and re-inserts that invoice's detail rows from the table. After that
 * it shows an alert, clears the form, removes the view from root, hides pane and fires the model's
 * refresh button. The invoice-on selection picks the path: the cash path writes nineteen columns,
 * while any other choice must name a bank found in tbl_bank and also writes bank name and slip
 * number. The caller must set memorizeInvId, root and pane before any save runs.
 */
package com.briverio.esalesanalyst.module.invoice.memorized.insert;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.customer.CustomerInsert;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.scene.control.TableView;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

/**
 * Edit form for one memorized invoice; the form's values are read straight from the JFoenix
 * controls at save time.
 */
public class MemorizedInvoiceInsert {

    /**
     * Form node that the caller adds under root; it is removed again after a successful save and
     * also hosts the customer form overlay.
     */
    private final StackPane view;
    private JFXDatePicker date;
    /**
     * Its selected item is stored as invoice_type through getValInString.
     */
    public JFXComboBox cboInvoiceType;
    private JFXTextField txtSalesMan;
    /**
     * Its selected item is compared with the translated "cash" to choose the update path, so an
     * item must be selected before saving.
     */
    public JFXComboBox cboInvoiceOn;
    
    //Bank 
    private JFXTextField txtBank;
    /**
     * Slip number and bank name are written only on the non-cash path.
     */
    private JFXTextField txtSlipNo;
    //Bank
    private JFXTextField txtDiscription;
    /**
     * The typed name is looked up in tbl_customer and stored as a customer id.
     */
    private JFXTextField txtCustomerName;
    
    /**
     * Every row in this table, not just the selected ones, becomes a detail row; the row count is
     * stored as the invoice's items.
     */
    private TableView<MemorizedInvoiceModel> tblInvoice;
    
    //Right bottom
    private JFXTextField txtTotalAmount;
    private JFXTextField txtCharges;
    /**
     * Not written to the database; updatePayable uses it as the base amount in every branch except
     * the fixed-discount one.
     */
    private JFXTextField txtAfterCharges;
    private JFXTextField txtDiscount;
    private JFXTextField txtDiscountInPercentage;
    private JFXTextField txtTax;
    private JFXTextField txtPayable;
    private JFXTextField txtPaidAmount;
    private JFXTextField txtTotalBalance;
    //Right bottom
    
    private JFXCheckBox cbxPrintNote;
    
    /**
     * Save, update, save-and-print and discard buttons are re-registered with hView.buttonShortcut
     * when the customer form closes.
     */
    private JFXButton btnUpdate;
    private JFXButton btnSaveAndPrint;
    private JFXButton btnSave;
    private JFXButton btnDiscard;
    /**
     * Hidden after a successful save; set by the caller.
     */
    public Pane pane;
    /**
     * Parent container from which view is removed after a successful save; set by the caller.
     */
    public StackPane root;
    /**
     * Overlay shown while the customer form is open and hidden when that form's close button is
     * pressed.
     */
    private Pane paneForCusomer;
    /**
     * Row id used in the header UPDATE, in the detail DELETE and as invoice_id of every inserted
     * detail row.
     */
    public int memorizeInvId;
    /**
     * Passed to SQL and CustomerInsert; its refresh button is fired after a successful save.
     */
    private Model model;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    /**
     * Supplies both pooled connections and prepared statements for every query here.
     */
    private Connection dbCon;  
    
    /**
     * Updates the header row and then its details; on any SQLException the error is only logged
     * and the form stays open.
     */
    private void saveMemorizeInvoice(Event event) {
        // Nothing is read or written unless compareExpiryDate accepts the event.
        if(compareExpiryDate(event))
        {
            SQL sql = new SQL(model);
            String salesManID = null;
            String salesMan = null;
            // A known staff member is stored by id, otherwise the typed name is stored
            try (java.sql.Connection con = dbCon.getConnection()) {
                PreparedStatement psStaff = con.prepareStatement("SELECT id FROM tbl_staff WHERE name = ?");
                psStaff.setString(1, txtSalesMan.getText());
                ResultSet rs1 = psStaff.executeQuery();
                // With no matching staff row and an empty field, both salesMan and salesManID stay
                // null, so both sales-man columns are written as null.
                if(rs1.next())
                {       
                  salesManID = rs1.getString("id");             
                }else if(!(txtSalesMan.getText().isEmpty()))
                {                
                  salesMan=txtSalesMan.getText();                
                }
            }
            catch (SQLException ex) {
                // The lookup failure is logged and the save continues with both sales-man values
                // null.
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            try {
                // Cash skips the bank check and the bank columns; any other value goes through the
                // tbl_bank lookup below.
                if (cboInvoiceOn.getSelectionModel().getSelectedItem().equals(hTrans.trans("cash"))) {
                    // The customer id comes from getEntityId with a where clause built from the
                    // quoted customer name.
                    int cutomerId = sql.getEntityId("tbl_customer", "name =" + sql.getPString(txtCustomerName));
                    ReturnValue ret_Val = new ReturnValue();
                    // Placeholder indexes below must follow this SET list exactly: nineteen
                    // parameters, with id fixed by memorizeInvId.
                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_memorize_invoice SET date=?, customer=?, sales_man=?,sales_man_id=?,paid=?, balance=?, total=?, items=?, charges=?, discount=?,discount_in_per=?,payable=?,invoice_type=?,invoice_on=?,inv_note=?,inv_note_status=?,description=?,inv_receipt_note=?, tax=? WHERE id = " + memorizeInvId);
                    // Takes the table's whole item list through its selection model, so the count
                    // covers all rows.
                    ObservableList<MemorizedInvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
                    int row_Count = sel.size();
                    // Requires a chosen date, since the date value is converted with toString.
                    ps.setString(1, date.getValue().toString());
                    ps.setString(2, String.valueOf(cutomerId));
                    ps.setString(3, salesMan);
                    ps.setString(4, salesManID);
                    // Each numeric field follows one rule: empty text is stored as SQL NULL,
                    // otherwise the value parsed by getValuDouble is stored.
                    if (txtPaidAmount.getText().isEmpty()) {
                        ps.setNull(5, 0);
                    } else {
                        ps.setDouble(5, ret_Val.getValuDouble(txtPaidAmount));
                    }
                    if (txtTotalBalance.getText().isEmpty()) {
                        ps.setNull(6, 0);
                    } else {
                        ps.setDouble(6, ret_Val.getValuDouble(txtTotalBalance));
                    }
                    if (txtTotalAmount.getText().isEmpty()) {
                        ps.setNull(7, 0);
                    } else {
                        ps.setDouble(7, ret_Val.getValuDouble(txtTotalAmount));
                    }
                    // Items holds the row count as text; for example, three rows in the table
                    // store "3".
                    ps.setString(8, String.valueOf(row_Count));
                    if (txtCharges.getText().isEmpty()) {
                        ps.setNull(9, 0);
                    } else {
                        ps.setDouble(9, ret_Val.getValuDouble(txtCharges));
                    }
                    if (txtDiscount.getText().isEmpty()) {
                        ps.setNull(10, 0);
                    } else {
                        ps.setDouble(10, ret_Val.getValuDouble(txtDiscount));
                    }
                    if (txtDiscountInPercentage.getText().isEmpty()) {
                        ps.setNull(11, 0);
                    } else {
                        ps.setDouble(11, ret_Val.getValuDouble(txtDiscountInPercentage));
                    }
                    if (txtPayable.getText().isEmpty()) {
                        ps.setNull(12, 0);
                    } else {
                        ps.setDouble(12, ret_Val.getValuDouble(txtPayable));
                    }
                    ps.setString(13, ret_Val.getValInString(cboInvoiceType.getSelectionModel().getSelectedItem()));
                    ps.setString(14, ret_Val.getValInString(cboInvoiceOn.getSelectionModel().getSelectedItem()));
                    // When checked, the current inv_note from tbl_setting is copied into the
                    // invoice and its status set to "Show"; when unchecked, both are empty
                    // strings.
                    if (cbxPrintNote.isSelected()) {
                        try (java.sql.Connection con = dbCon.getConnection()) {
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
                    ps.setString(17, txtDiscription.getText());
                    // The receipt note is copied from tbl_setting on every save, or set empty when
                    // no settings row exists.
                    try (java.sql.Connection con = dbCon.getConnection()) {
                            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT inv_receipt_note FROM tbl_setting");
                            if (rs.next()) {
                                ps.setString(18, rs.getString("inv_receipt_note"));
                            } else {
                                ps.setString(18, "");
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }                
                    if (txtTax.getText().isEmpty()) {
                        ps.setNull(19, 0);
                    } else {
                        ps.setDouble(19, ret_Val.getValuDouble(txtTax));
                    }
                    // The header is updated before the details are rewritten, and the form is
                    // closed only after both have run.
                    ps.executeUpdate();
                    ps.getConnection().close();
                    // Rewrites details for the same memorizeInvId; its own errors are only logged,
                    // so the success alert still follows.
                    saveMemorizeInvoiceDetails();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("update_msg"));
                    clearFields(false);
                    root.getChildren().remove(view);
                    pane.setVisible(false);
                    // Lets the parent list reload so it shows the edited invoice.
                    model.getBtnRefresh().fire();
                }else {
                    // Non-cash invoices need a bank whose bank_name exactly matches the typed
                    // text; otherwise an error alert is shown and nothing is written.
                    try (java.sql.Connection con = dbCon.getConnection()) {
                        PreparedStatement psBank = con.prepareStatement("SELECT * FROM tbl_bank WHERE bank_name=?");
                        psBank.setString(1, txtBank.getText());
                        ResultSet rs2 = psBank.executeQuery();
                        if(rs2.next()) {                           
                            int cutomerId = sql.getEntityId("tbl_customer", "name =" + sql.getPString(txtCustomerName));
                            ReturnValue ret_Val = new ReturnValue();
                            // Same columns as the cash path plus bank_name and slip_no at 17 and
                            // 18, which moves description, receipt note and tax to 19, 20 and 21.
                            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_memorize_invoice SET date=?, customer=?, sales_man=?,sales_man_id=?,paid=?, balance=?, total=?, items=?, charges=?, discount=?,discount_in_per=?,payable=?,invoice_type=?,invoice_on=?,inv_note=?,inv_note_status=?,bank_name=?,slip_no=?,description=?,inv_receipt_note=?, tax=? WHERE id = "+memorizeInvId);
                            ObservableList<MemorizedInvoiceModel> sel_2 = tblInvoice.getSelectionModel().getTableView().getItems();
                            int row_Count_2 = sel_2.size();
                            ps.setString(1, date.getValue().toString());
                            ps.setString(2, String.valueOf(cutomerId));
                            ps.setString(3, salesMan);
                            ps.setString(4, salesManID);
                            if (txtPaidAmount.getText().isEmpty()) {
                                ps.setNull(5, 0);
                            } else {
                                ps.setDouble(5, ret_Val.getValuDouble(txtPaidAmount));
                            }
                            if (txtTotalBalance.getText().isEmpty()) {
                                ps.setNull(6, 0);
                            } else {
                                ps.setDouble(6, ret_Val.getValuDouble(txtTotalBalance));
                            }
                            if (txtTotalAmount.getText().isEmpty()) {
                                ps.setNull(7, 0);
                            } else {
                                ps.setDouble(7, ret_Val.getValuDouble(txtTotalAmount));
                            }
                            ps.setString(8, String.valueOf(row_Count_2));
                            if (txtCharges.getText().isEmpty()) {
                                ps.setNull(9, 0);
                            } else {
                                ps.setDouble(9, ret_Val.getValuDouble(txtCharges));
                            }
                            if (txtDiscount.getText().isEmpty()) {
                                ps.setNull(10, 0);
                            } else {
                                ps.setDouble(10, ret_Val.getValuDouble(txtDiscount));
                            }
                            if (txtDiscountInPercentage.getText().isEmpty()) {
                                ps.setNull(11, 0);
                            } else {
                                ps.setDouble(11, ret_Val.getValuDouble(txtDiscountInPercentage));
                            }
                            if (txtPayable.getText().isEmpty()) {
                                ps.setNull(12, 0);
                            } else {
                                ps.setDouble(12, ret_Val.getValuDouble(txtPayable));
                            }
                            ps.setString(13, ret_Val.getValInString(cboInvoiceType.getSelectionModel().getSelectedItem()));
                            ps.setString(14, ret_Val.getValInString(cboInvoiceOn.getSelectionModel().getSelectedItem()));
                            // Same note handling as the cash path: copied setting and "Show", or
                            // two empty strings.
                            if (cbxPrintNote.isSelected()) {
                                try (java.sql.Connection con_1 = dbCon.getConnection()) {
                                    ResultSet rs = dbCon.csExecuteQuery(con_1, "SELECT inv_note FROM tbl_setting");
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
                            // Bank and slip number are stored as typed; the bank text has already
                            // matched a tbl_bank row.
                            ps.setString(17, txtBank.getText());
                            ps.setString(18, txtSlipNo.getText());
                            ps.setString(19, txtDiscription.getText());
                            try (java.sql.Connection con_1 = dbCon.getConnection()) {
                                    ResultSet rs = dbCon.csExecuteQuery(con_1, "SELECT inv_receipt_note FROM tbl_setting");
                                    if (rs.next()) {
                                        ps.setString(20, rs.getString("inv_receipt_note"));
                                    } else {
                                        ps.setString(20, "");
                                    }
                                } catch (SQLException ex) {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }                           
                            if (txtTax.getText().isEmpty()) {
                                ps.setNull(21, 0);
                            } else {
                                ps.setDouble(21, ret_Val.getValuDouble(txtTax));
                            }
                            ps.executeUpdate();
                            ps.getConnection().close();
                            saveMemorizeInvoiceDetails();
                            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                            clearFields(false);
                            root.getChildren().remove(view);
                            pane.setVisible(false);
                            model.getBtnRefresh().fire();
                        }else
                        {                        
                            // The form stays open with its values kept so the bank can be
                            // corrected.
                            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("bank_not_exit"));
                        }
                    }
                    catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }                   
                }
            }
            catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }  
    }  
    
    // Replaces all detail rows of the memorized invoice with the table's current rows
    private void saveMemorizeInvoiceDetails() {
        try {   
            SQL sql = new SQL(model);
            ReturnValue ret_Val = new ReturnValue();   
            // Old rows are deleted first, so rows removed from the table do not survive the save.
            PreparedStatement ps1 = dbCon.prepareStatement("DELETE From tbl_memorize_invoice_detail Where invoice_id ="+memorizeInvId);
            ps1.executeUpdate();
            ps1.getConnection().close();
            // Ids are assigned consecutively from the value getIncId returns; for example, 50 with
            // three rows gives ids 50, 51 and 52.
            int id = sql.getIncId("tbl_memorize_invoice_detail");
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_memorize_invoice_detail(invoice_id, p_id, qty, price, amt,batch_no,tax,comment, id) VALUES (?,?,?,?,?,?,?,?,?)");
            ObservableList<MemorizedInvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            int a = sel.size();
            for(int i = 0; i < a; i++) {                 
                // This local variable shadows the model field inside the loop.
                MemorizedInvoiceModel model = sel.get(i);
                ps.setInt(1,memorizeInvId);
                ps.setInt(2,model.getProductId());
                // Quantity, total and tax are parsed from the cell controls' text, while price is
                // parsed from getClmPrice directly.
                ps.setDouble(3, ret_Val.getValuDouble(model.getClmQty().getText()));
                ps.setDouble(4, ret_Val.getValuDouble(model.getClmPrice()));
                ps.setDouble(5, ret_Val.getValuDouble(model.getClmTotal().getText()));
                ps.setString(6, model.getClmBatchNo().getText());
                ps.setDouble(7, ret_Val.getValuDouble(model.getClmTax().getText()));
                ps.setString(8, model.getClmComment().getText());                                
                ps.setInt(9, id++);
                ps.addBatch();
            }
            // All rows go in one batch; an empty table inserts nothing, which leaves the invoice
            // with no detail rows after the delete.
            ps.executeBatch();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Discard passes true to clearFields, whereas a successful save passes false.
     */
    private void clearAction(ActionEvent event) {
        clearFields(true);
    }
    
    private void saveAction(ActionEvent event) {    
        saveMemorizeInvoice(event);
    }
    
    /**
     * Both save-with-print-option handlers share savePrintInvoice and differ only in the print
     * flag.
     */
    private void saveWithoutPrintAction(ActionEvent event) {
        savePrintInvoice(event, false);
    }
    
    private void saveAndPrintAction(ActionEvent event) {        
        savePrintInvoice(event, true);        
    } 
    
    /**
     * Opens the customer form inside this form's view, with this view as its root and
     * paneForCusomer as its pane, so it shows as an overlay.
     */
    private void openCustomerAction(ActionEvent event) {
        paneForCusomer.setVisible(true);
        CustomerInsert customer = new CustomerInsert(model);
        view.getChildren().add(customer.getView());
        customer.root = view;
        customer.pane = paneForCusomer;
        customer.statusForm = true;
        customer.view.setStyle("-fx-background-color:transparent");
        customer.hbxRight.setVisible(true);
        customer.btnClose.setVisible(true);        
        // On close the overlay is hidden and removed first, then customerRecord runs and this
        // form's shortcuts are restored.
        customer.btnClose.setOnAction((e) -> {
            paneForCusomer.setVisible(false);
            view.getChildren().remove(customer.getView());
            customerRecord();
            hView.buttonShortcut(btnSave, btnUpdate, btnSaveAndPrint, null, btnDiscard, null);     
        });
    }  

    // Recomputes the payable amount from totals, charges, discount and tax
    private void updatePayable(ReturnValue rv, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {
        if (rv.getValuDouble(txtDiscount) != 0) {
            // Example: total 1000, charges 50, discount 100 and tax 10 give 950, then 95 of tax,
            // so payable is 1045.
            double value = (rv.getValuDouble(txtTotalAmount) + rv.getValuDouble(txtCharges)) - rv.getValuDouble(txtDiscount);
            double result = (value * rv.getValuDouble(txtTax)) / 100;
            txtPayable.setText(formatter.getAmtVal(value + result).toPlainString());
        } else if (rv.getValuDouble(txtDiscountInPercentage) != 0) {
            // Example: after-charges 1050 at 10 percent gives a discount of 105 and 945, then 10
            // percent tax adds 94.5, so payable is 1039.5.
            double discount_in_percentage = (rv.getValuDouble(txtAfterCharges) * rv.getValuDouble(txtDiscountInPercentage)) / 100;
            double value = rv.getValuDouble(txtAfterCharges) - discount_in_percentage;
            double result = (value * rv.getValuDouble(txtTax)) / 100;
            txtPayable.setText(formatter.getAmtVal(value + result).toPlainString());
        } else if (rv.getValuDouble(txtCharges) != 0) {
            // The charges and tax branches compute the same thing: the after-charges amount plus
            // its tax percentage.
            double result = (rv.getValuDouble(txtAfterCharges) * rv.getValuDouble(txtTax)) / 100;
            txtPayable.setText(formatter.getAmtVal(rv.getValuDouble(txtAfterCharges) + result).toPlainString());
        } else if (rv.getValuDouble(txtTax) != 0) {
            double result = (rv.getValuDouble(txtAfterCharges) * rv.getValuDouble(txtTax)) / 100;
            txtPayable.setText(formatter.getAmtVal(rv.getValuDouble(txtAfterCharges) + result).toPlainString());
        } else {
            // With no discount, charges or tax, payable is just the after-charges amount,
            // formatted by getAmtVal.
            txtPayable.setText(formatter.getAmtVal(rv.getValuDouble(txtAfterCharges)).toPlainString());
        }
    }
    
}
