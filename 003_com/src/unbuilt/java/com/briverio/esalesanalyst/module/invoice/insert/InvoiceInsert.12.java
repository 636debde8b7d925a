/*
 * Handles an invoice-entry screen: it writes an edited invoice back to the database and keeps the
 * form's money fields in step while the user types. Per-row listeners work out each line total
 * from quantity, price, tax and discount. Table-level handlers add the line totals into the total
 * and after-charges fields, and the discount, percentage, payable and paid listeners then derive
 * the payable and balance from those. updateInvoice turns the salesman, bank and customer names
 * into ids through separate lookups, reads the note settings, then writes every field in one
 * UPDATE. Key handlers move focus on TAB, and the add-customer flow lays a customer form over the
 * shared StackPane and refreshes the form when it closes.
 */
package com.briverio.esalesanalyst.module.invoice.insert;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextArea;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.custom.controls.TextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.customer.CustomerInsert;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.time.LocalTime;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

public class InvoiceInsert {

    /**
     * Root stack of the screen; the add-customer form is pushed onto it as an extra child and
     * removed again on close.
     */
    private StackPane view;

    private JFXDatePicker date;

    /**
     * The selected items of both combos are turned into text with ReturnValue.getValInString and
     * stored as invoice_type and invoice_on.
     */
    public JFXComboBox cboInvoiceOn;
    public JFXComboBox cboInvoiceType;

    private JFXTextArea txtDescription;

    private JFXTextField txtSalesMan;
    private JFXTextField txtBank;
    private JFXTextField txtSlipNo;

    private JFXTextField txtBarcode;
    private JFXTextField txtCustomerName;

    /**
     * Each row exposes a total label through getClmTotal; the text of those labels is what gets
     * summed into txtTotalAmount.
     */
    private TableView<InvoiceModel> tblInvoice;

    private JFXTextField txtTotalAmount;
    private JFXTextField txtCharges;
    /**
     * Holds total plus charges; the percentage discount and the tax are applied to this value when
     * no flat discount is set.
     */
    private JFXTextField txtAfterCharges;
    private JFXTextField txtDiscount;
    private JFXTextField txtDiscountInPercentage;
    private JFXTextField txtTax;
    /**
     * Derived by the discount listeners and never typed directly here; each change feeds
     * onPayableChanged, which updates the balance.
     */
    private JFXTextField txtPayable;

    
    private JFXTextField txtPaidAmount;
    private JFXTextField txtTotalBalance;

    /**
     * Seeded from settings by getInvReceiptNoteStatus; when ticked, updateInvoice copies the
     * settings note into inv_note.
     */
    private JFXCheckBox cbxPrintNote;

    public JFXButton btnMemorize;
    private JFXButton btnSaveAndPrint;
    private JFXButton btnSave;
    private JFXButton btnDiscard;

    /**
     * Overlay made visible while the customer form is open and hidden again when it closes.
     */
    public Pane pane;

    private Model model;
    private View hView;
    private Trans hTrans;

    private Alerts alerts;

    /**
     * Each lookup takes its own connection from this object inside try-with-resources, so every
     * query closes its connection independently.
     */
    private Connection dbCon;
    
    
    //Update Invoice Query
    private void updateInvoice(int invoice_id) {
        // Name lookups run before the UPDATE so that form text can become ids. Salesman and bank
        // lookup failures are only logged and leave nulls, while a customer lookup failure falls
        // to the outer catch and skips the update entirely.
        try {
            SQL sql = new SQL(model);

            // Get Select Sales Man ID 
            String salesManID = null;
            // salesManID and SalesMan are exclusive: a known name stores the id with a null name,
            // an unknown non-empty name stores the name with a null id, and an empty field leaves
            // both null.
            String SalesMan = null;
            try (java.sql.Connection con = dbCon.getConnection();
                    PreparedStatement st = con.prepareStatement("SELECT id FROM tbl_staff WHERE name = ?")) {
                st.setString(1, txtSalesMan.getText());
                ResultSet rs = st.executeQuery();
                if (rs.next()) {
                    salesManID = rs.getString("id");    // Existing sales man: store ID
                } else if (!(txtSalesMan.getText().isEmpty())) {
                    SalesMan = txtSalesMan.getText();   // New sales man: store name
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            
            
            
            // Select Bank ID
            String bankId = null;              
            // The slip number is kept only when the bank name matches a row; otherwise both
            // bank_id and slip_no are written as null.
            String Slip_No = null;
            try (java.sql.Connection con = dbCon.getConnection();
                    PreparedStatement st = con.prepareStatement("SELECT id FROM tbl_bank WHERE bank_name = ?")) {
                st.setString(1, txtBank.getText());
                ResultSet rs = st.executeQuery();
                if (rs.next()) {
                    bankId = rs.getString("id");
                    Slip_No = txtSlipNo.getText();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            
            
            
            // Get Customer ID
            int cutomerId;
            // This block has no catch, so an SQLException here reaches the outer catch at the end
            // and no UPDATE is run.
            try (java.sql.Connection con = dbCon.getConnection();
                    PreparedStatement st = con.prepareStatement("SELECT id FROM tbl_customer WHERE name = ?")) {
                st.setString(1, txtCustomerName.getText());
                ResultSet rs = st.executeQuery();
                // With no matching name, the id comes from sql.getEntityId with the condition "1 =
                // 0", which no row satisfies.
                cutomerId = rs.next() ? rs.getInt("id") : sql.getEntityId("tbl_customer", "1 = 0");
            }


            ReturnValue ret_Val = new ReturnValue();
            // The statement has 22 placeholders; every setter index below must line up with this
            // column order.
            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_invoice SET date=?, customer=?, sales_man=?,sales_man_id=?, paid=?, balance=?, total=?, items=?, charges=?, discount=?,discount_in_per=?,payable=?,invoice_type=?,invoice_on=?,inv_note=?,inv_note_status=?,inv_receipt_note=?, bank_id=?, slip_no=?, inv_time=?, tax=?, inv_description=? WHERE id = '" + invoice_id + "'");
            try {
                ObservableList<InvoiceModel> sel;
                // This is the same list as tblInvoice.getItems(); its size is stored as the item
                // count.
                sel = tblInvoice.getSelectionModel().getTableView().getItems();

                int row_Count = sel.size();

                // A date must be chosen, because a null value makes toString throw a
                // NullPointerException, which neither catch handles.
                ps.setString(1, date.getValue().toString());
                ps.setString(2, String.valueOf(cutomerId));
                ps.setString(3, SalesMan);                                   // Sales MAN
                ps.setString(4, salesManID);                                 // Sales MAN ID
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

                //Get Invoice Note ( Sale Receipt note )
                if (cbxPrintNote.isSelected()) {
                    try (java.sql.Connection con = dbCon.getConnection()) {
                        ResultSet rs = dbCon.csExecuteQuery(con, "SELECT inv_note FROM tbl_setting");
                        if (rs.next()) {
                            ps.setString(15, rs.getString("inv_note"));
                        } else {
                            ps.setString(15, "");
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    ps.setString(16, "Show");
                } else {
                    ps.setString(15, "");
                    ps.setString(16, "");
                }

                //Bottom Invoice Note
                String invReceiptNote = "";
                // The receipt note is read whatever the checkbox says; it stays empty when there
                // is no settings row or the query fails.
                try (java.sql.Connection con = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT inv_receipt_note FROM tbl_setting");
                    if (rs.next()) {
                        invReceiptNote = rs.getString("inv_receipt_note");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                ps.setString(17, invReceiptNote);
                
                ps.setString(18, bankId);
                ps.setString(19, Slip_No);
                // inv_time is the clock time at the moment of saving, not a value taken from the
                // date picker.
                ps.setTime(20, Time.valueOf(LocalTime.now()));
                ps.setDouble(21, ret_Val.getValuDouble(txtTax));
                ps.setString(22, txtDescription.getText());
                ps.executeUpdate();
                
                // Closes the connection behind ps once the update has succeeded.
                ps.getConnection().close();
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                // Failures of the UPDATE itself are rethrown unchecked so the caller sees them,
                // unlike the lookup failures above, which are only logged.
                throw new IllegalStateException(ex);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    
    
    
    
    /**
     * Ticks or clears the checkbox from the first settings row; with no row the checkbox keeps its
     * current state.
     */
    private void getInvReceiptNoteStatus(){
        try (java.sql.Connection con = dbCon.getConnection()) {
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
     * Save and save-and-print share savePrintInvoice; the boolean only selects whether printing
     * follows.
     */
    private void onSaveClicked(ActionEvent event) {
        savePrintInvoice(event, false);
    }

    private void onMemorizeClicked(ActionEvent event) {
        // A memorized invoice is saved only after isNotFieldsEmptyMemorized accepts the form.
        if (isNotFieldsEmptyMemorized()) {
            saveMemorizeInvoice(event);
        }
    }

    private void onSaveAndPrintClicked(ActionEvent event) {
        savePrintInvoice(event, true);
    }

    private void onAddCustomerClicked(ActionEvent event) {
        //Add Customer
        pane.setVisible(true);

        // A new customer form is built with the same model and stacked on top of this screen's
        // view.
        CustomerInsert customer = new CustomerInsert(model);
        view.getChildren().add(customer.getView());

        // The form is handed the root stack and overlay, and statusForm is set to true, so that it
        // runs embedded in this screen.
        customer.root = view;
        customer.pane = pane;
        customer.statusForm = true;

        customer.view.setStyle("-fx-background-color:transparent");
        customer.hbxRight.setVisible(true);
        customer.btnClose.setVisible(true);
        // The close button is routed here so that this screen can tear the form down and refresh
        // its own fields.
        customer.btnClose.setOnAction(event1 -> {
            onCustomerFormClosed(customer,event1);
        });
    }
    
    /**
     * Order matters: hide the overlay, detach the form, refill the customer data, then re-register
     * the button shortcuts through hView with the same buttons.
     */
    private void onCustomerFormClosed(CustomerInsert customer,ActionEvent event1) {
        pane.setVisible(false);
        view.getChildren().remove(customer.getView());
        customerAutoFill();
        hView.buttonShortcut(btnSave, null, btnSaveAndPrint, btnMemorize, btnDiscard, null);
    }
    
    
    /**
     * The cases are checked in order: flat discount, then percentage, then charges, then tax, then
     * none. With a flat discount, total 100, charges 10, discount 5 and tax 10 give 105 plus 10.5,
     * so payable is 115.5.
     */
    private void onDiscountChanged(ReturnValue rv,Formatter formatter,ObservableValue observable, String oldValue, String newValue) {
        
        if (rv.getValuDouble(txtDiscount) != 0) {
            double value = (rv.getValuDouble(txtTotalAmount) + rv.getValuDouble(txtCharges)) - rv.getValuDouble(txtDiscount);
            double result = value * rv.getValuDouble(txtTax) / 100;
            txtPayable.setText(formatter.getAmtVal(value + result).toPlainString());
        } else if (rv.getValuDouble(txtDiscountInPercentage) != 0) {
            double discount_in_percentage = (rv.getValuDouble(txtAfterCharges) * rv.getValuDouble(txtDiscountInPercentage)) / 100;
            double value = rv.getValuDouble(txtAfterCharges) - discount_in_percentage;
            double result = value * rv.getValuDouble(txtTax) / 100;
            txtPayable.setText(formatter.getAmtVal(value + result).toPlainString());
        } else if (rv.getValuDouble(txtCharges) != 0) {
            double result = (rv.getValuDouble(txtAfterCharges) * rv.getValuDouble(txtTax)) / 100;
            txtPayable.setText(formatter.getAmtVal(rv.getValuDouble(txtAfterCharges) + result).toPlainString());
        } else if (rv.getValuDouble(txtTax) != 0) {
            double result = (rv.getValuDouble(txtAfterCharges) * rv.getValuDouble(txtTax)) / 100;
            txtPayable.setText(formatter.getAmtVal(rv.getValuDouble(txtAfterCharges) + result).toPlainString());
        } else {
            // With nothing set, payable simply mirrors after charges.
            txtPayable.setText(formatter.getAmtVal(rv.getValuDouble(txtAfterCharges)).toPlainString());
        }
    }

    /**
     * Keeps the two discount kinds exclusive: a non-zero percentage locks the flat discount field,
     * and zero unlocks it.
     */
    private void onDiscountPercentageChanged(ReturnValue rv, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {
        
        if (rv.getValuDouble(txtDiscountInPercentage) == 0) {
            txtDiscount.setDisable(false);

            // A zero percentage falls back to the flat formula, total plus charges minus discount,
            // with tax then added on top.
            double value = (rv.getValuDouble(txtTotalAmount) + rv.getValuDouble(txtCharges)) - rv.getValuDouble(txtDiscount);
            double result = value * rv.getValuDouble(txtTax) / 100;
            txtPayable.setText(formatter.getAmtVal(value + result).toPlainString());
        } else {
            txtDiscount.setDisable(true);

            double discount_in_percentage = (rv.getValuDouble(txtAfterCharges) * rv.getValuDouble(txtDiscountInPercentage)) / 100;
            double value = rv.getValuDouble(txtAfterCharges) - discount_in_percentage;
            double result = value * rv.getValuDouble(txtTax) / 100;
            txtPayable.setText(formatter.getAmtVal(value + result).toPlainString());
        }
    }

    private void onPayableChanged(Formatter formatter, ReturnValue rv, ObservableValue observable, String oldValue, String newValue) {
        
        // With no customer named, the paid amount follows the payable, so the balance then works
        // out to zero.
        if (txtCustomerName.getText().isEmpty()) {
            txtPaidAmount.setText(formatter.getAmtVal(rv.getValuDouble(txtPayable)).toPlainString());
        }

        // Balance is payable minus paid; a payable of 115.5 with 100 paid gives 15.5.
        txtTotalBalance.setText(formatter.getAmtVal(rv.getValuDouble(txtPayable) - rv.getValuDouble(txtPaidAmount)).toPlainString());
    }

    private void onPaidAmountChanged(Formatter formatter, ReturnValue rv, ObservableValue observable, String oldValue, String newValue) {
        txtTotalBalance.setText(formatter.getAmtVal(rv.getValuDouble(txtPayable) - rv.getValuDouble(txtPaidAmount)).toPlainString());
    }

    private void onDiscountTextChanged(ReturnValue rv,Formatter formatter,ObservableValue observable, String oldValue, String newValue) {
        // Both branches compute the same payable; the branch only decides whether the percentage
        // field is locked. Any text in the flat discount field locks it, mirroring
        // onDiscountPercentageChanged.
        if (txtDiscount.getText().isEmpty()) {
            txtDiscountInPercentage.setDisable(false);

            double value = (rv.getValuDouble(txtTotalAmount) + rv.getValuDouble(txtCharges)) - rv.getValuDouble(txtDiscount);
            double result = value * rv.getValuDouble(txtTax) / 100;
            txtPayable.setText(formatter.getAmtVal(value + result).toPlainString());
        } else {
            txtDiscountInPercentage.setDisable(true);

            double value = (rv.getValuDouble(txtTotalAmount) + rv.getValuDouble(txtCharges)) - rv.getValuDouble(txtDiscount);
            double result = value * rv.getValuDouble(txtTax) / 100;
            txtPayable.setText(formatter.getAmtVal(value + result).toPlainString());
        }
    }

    /**
     * Save Button Tab
     *
     * @param event
     */
    private void onSaveButtonTab(KeyEvent event) {
        // Only TAB moves focus; every other key is left alone. The handlers below follow the same
        // pattern.
        if (event.getCode() == KeyCode.TAB) {
            btnSave.requestFocus();
        }
    }

    /**
     * Paid Amount Txt Tab
     *
     * @param event
     */
    private void onPaidAmountTab(KeyEvent event) {
        if (event.getCode() == KeyCode.TAB) {
            txtPaidAmount.requestFocus();
        }
    }

    /**
     * Discount Txt Tab
     *
     * @param event
     */
    private void onDiscountTab(KeyEvent event) {
        if (event.getCode() == KeyCode.TAB) {
            txtDiscount.requestFocus();
        }
    }

    /**
     * Discount in Per Txt Tab
     *
     * @param event
     */
    private void onDiscountPercentageTab(KeyEvent event) {
        if (event.getCode() == KeyCode.TAB) {
            txtDiscountInPercentage.requestFocus();
        }
    }

    /**
     * Charges Txt Tab
     *
     * @param event
     */
    private void onChargesTab(KeyEvent event) {
        if (event.getCode() == KeyCode.TAB) {
            txtCharges.requestFocus();
        }
    }

    /**
     * Remove row from a table
     *
     * @param event
     */
    private void onDeleteRowClicked(ReturnValue retVal, Formatter formatter, MouseEvent event) {
        
        // A row must be selected: with no selection the index is -1 and remove throws.
        int selRow = tblInvoice.getSelectionModel().getSelectedIndex();
        tblInvoice.getItems().remove(selRow);

        // The total is rebuilt from the remaining rows rather than by subtracting the removed row.
        double totalAmountForDelete = 0;
        int as = tblInvoice.getItems().size();
        for (int i = 0; i < as; i++) {
            InvoiceModel model = tblInvoice.getItems().get(i);
            totalAmountForDelete += retVal.getValuDouble(model.getClmTotal().getText());
        }

        txtTotalAmount.setText(formatter.getAmtVal(totalAmountForDelete).toPlainString());
        txtAfterCharges.setText(formatter.getAmtVal(totalAmountForDelete).toPlainString());

        // An empty table clears the fields instead of showing a zero.
        if (tblInvoice.getItems().isEmpty()) {
            txtTotalAmount.clear();
            txtAfterCharges.clear();
            txtPayable.clear();
        }
    }

    /**
     * Recalculate Total if Quantity, Price, Discount, Tax Changed
     */
    private void onTotalRecalculated(ReturnValue retVal, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {
        
        
        // The fields are set inside the loop, so an empty table leaves them unchanged instead of
        // clearing them.
        double TotalAmount1 = 0;

        ObservableList<InvoiceModel> sel2;
        sel2 = tblInvoice.getSelectionModel().getTableView().getItems();

        for (InvoiceModel model1 : sel2) {
            TotalAmount1 += retVal.getValuDouble(model1.getClmTotal().getText());
            txtTotalAmount.setText(formatter.getAmtVal(TotalAmount1).toPlainString());
            txtAfterCharges.setText(formatter.getAmtVal(TotalAmount1).toPlainString());
        }
    }

    /**
     * Calculate After Charges if Charges or Total Changed
     */
    private void onChargesOrTotalChanged(Formatter formatter, ReturnValue retVal, ObservableValue observable, String oldValue, String newValue) {
        // After charges is charges plus total; for example, 100 plus 10 gives 110.
        txtAfterCharges.setText(formatter.getAmtVal(retVal.getValuDouble(txtCharges) + retVal.getValuDouble(txtTotalAmount)).toPlainString());
    }

    private static void onDeleteButtonTab(MaterialDesignIconView btnDelete, KeyEvent event) {
        if (event.getCode() == KeyCode.TAB) {
            btnDelete.requestFocus();
        }
    }

    /**
     * A row discount above 100 raises an error alert and clears the field, which fires this
     * listener again with empty text.
     */
    private void onDiscountFieldChanged(ReturnValue retVal, TextField txtDiscount, TextField txtQuantity, TextField txtPrice, TextField txtTax, Label lblTotal, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {
        
        if (retVal.getValuDouble(txtDiscount) > 100) {
            alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("tax_not_graterthan_handred"));
            txtDiscount.clear();
        } else {
            // The discount is taken after tax: quantity 2 at 50 with 10 percent tax gives 110, and
            // a 5 percent discount removes 5.5, giving 104.5.
            double totalPrice = retVal.getValuDouble(txtQuantity) * retVal.getValuDouble(txtPrice);
            double result = totalPrice * retVal.getValuDouble(txtTax) / 100;           // Tax amount
            double afterTax = totalPrice + result;
            double afterDiscount = (afterTax * retVal.getValuDouble(txtDiscount)) / 100;                     //Total Amt Sub-Dis

            lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());

        }
    }

    private void onTaxFieldChanged(ReturnValue retVal, TextField txtTax, TextField txtQuantity, TextField txtPrice, TextField txtDiscount, Label lblTotal, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {

        
        // A tax above 100 is rejected the same way, and the row total is left as it was.
        if (retVal.getValuDouble(txtTax) > 100) {
            alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("tax_not_graterthan_handred"));
            txtTax.clear();
        } else {
            double totalPrice = retVal.getValuDouble(txtQuantity) * retVal.getValuDouble(txtPrice);
            double result = totalPrice * retVal.getValuDouble(txtTax) / 100;           // Tax amount
            double afterTax = totalPrice + result;
            double afterDiscount = (afterTax * retVal.getValuDouble(txtDiscount)) / 100;                     //Total Amt Sub-Dis

            lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
        }
    }

    /**
     * The same row formula without a range check, used for changes that need no upper limit.
     */
    private static void recalculateRowTotal(ReturnValue retVal, TextField txtQuantity, TextField txtPrice, TextField txtTax, TextField txtDiscount, Label lblTotal, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {

        
        
        double totalPrice = retVal.getValuDouble(txtQuantity) * retVal.getValuDouble(txtPrice);
        double result = totalPrice * retVal.getValuDouble(txtTax) / 100;           // Tax amount
        double afterTax = totalPrice + result;
        double afterDiscount = (afterTax * retVal.getValuDouble(txtDiscount)) / 100;                     //Total Amt Sub-Dis

        lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
    }

    private void onShiftEnterPressed(KeyEvent event) {
        // Shift+Enter drops the table selection and sends focus back to the barcode field for the
        // next scan.
        if (event.isShiftDown() && event.getCode() == KeyCode.ENTER) {
            tblInvoice.getSelectionModel().clearSelection();
            txtBarcode.requestFocus();
        }
    }
}
