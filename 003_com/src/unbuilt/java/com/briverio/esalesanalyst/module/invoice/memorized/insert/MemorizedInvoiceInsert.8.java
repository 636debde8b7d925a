/*
 * Edits an existing memorized invoice in tbl_memorize_invoice, identified by memorizeInvId, and
 * rewrites its line items in tbl_memorize_invoice_detail from the rows of tblInvoice. Saving first
 * resolves the salesman against tbl_staff and the customer against tbl_customer. It then runs one
 * of two UPDATE statements, chosen by whether the invoice-on choice equals the translated "cash"
 * label; the other path also needs a bank name that exists in tbl_bank, and it stores the bank and
 * slip number. The header update runs first, its statement's connection is closed, and only then
 * does saveMemorizeInvoiceDetails replace the detail rows in one transaction. Change handlers
 * recompute the payable field from total, charges, discount, percentage discount and tax, and a
 * customer form can be opened over this view and closed back into it.
 */
package com.briverio.esalesanalyst.module.invoice.memorized.insert;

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
 * The caller must set root, pane and memorizeInvId before a save, because the save reads the
 * invoice id and closes the form by removing view from root and hiding pane.
 */
public class MemorizedInvoiceInsert
{

    /**
     * Container that hosts view; a successful save removes view from it.
     */
    public StackPane root;
    /**
     * Overlay pane that a successful save hides.
     */
    public Pane pane;
    /**
     * This form's own stack; the nested customer form is added to it and removed from it again.
     */
    private final StackPane view;
    /**
     * Primary key of the memorized invoice being edited. It is concatenated into the UPDATE and
     * DELETE text and bound as invoice_id of each new detail row.
     */
    public int memorizeInvId;
    /**
     * Shared application model. It is passed to SQL and CustomerInsert, and its refresh button is
     * fired after a save.
     */
    private Model model;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;
    /**
     * Overlay shown while the customer form is open and hidden when that form closes.
     */
    private Pane paneForCusomer;

    private void saveMemorizeInvoice(javafx.event.Event event)
    {
        // Nothing is saved unless compareExpiryDate returns true for this event.
        if (compareExpiryDate(event))
        {
            SQL sql = new SQL(model);
            String salesManID = null;
            String salesMan = null;
            // A salesman name found in tbl_staff is stored by id. An unknown non-empty name is
            // stored as free text in sales_man, and an empty name leaves both values null. A
            // failed lookup is only logged, so the save goes on with both values null.
            try (java.sql.Connection con = dbCon.getConnection())
            {
                PreparedStatement staffPs = con.prepareStatement("SELECT id FROM tbl_staff WHERE name = ?");
                staffPs.setString(1, txtSalesMan.getText());
                ResultSet rs = staffPs.executeQuery();
                if (rs.next())
                    salesManID = rs.getString("id");
                else if (!txtSalesMan.getText().isEmpty())
                    salesMan = txtSalesMan.getText();

            } catch (SQLException ex)
            {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            try
            {
                // Picks the payment path: the translated cash label leads to a 20-parameter update
                // with no bank data, and any other selection leads to the bank path, which adds
                // bank_name and slip_no.
                if (cboInvoiceOn.getSelectionModel().getSelectedItem().equals(hTrans.trans("cash")))
                {

                    int cutomerId;
                    // A customer name not found in tbl_customer yields 0, and that 0 is written as
                    // the customer.
                    cutomerId = customerIdByName(txtCustomerName.getText());

                    ReturnValue ret_Val = new ReturnValue();
                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_memorize_invoice SET date=?,"
                            + " customer=?, sales_man=?,sales_man_id=?,paid=?, balance=?, total=?, items=?,"
                            + " charges=?, discount=?,discount_in_per=?,payable=?," +
                            "invoice_type=?,invoice_on=?,inv_note=?,inv_note_status=?,description=?,inv_receipt_note=?,"
                            + " tax=?, inv_description=?" +
                            " WHERE id = " + memorizeInvId
                    );
                    int row_Count;
                    // items holds the number of rows in the invoice table; for example, three
                    // product rows are written as "3".
                    ObservableList<MemorizedInvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
                    row_Count = sel.size();

                    ps.setString(1, date.getValue().toString());
                    ps.setString(2, String.valueOf(cutomerId));
                    ps.setString(3, salesMan);
                    ps.setString(4, salesManID);
                    // Each amount field follows the same rule: empty text binds SQL NULL (type
                    // code 0 is Types.NULL), and any other text binds the parsed double.
                    if (txtPaidAmount.getText().isEmpty())
                        ps.setNull(5, 0);
                    else
                        ps.setDouble(5, ret_Val.getValuDouble(txtPaidAmount));

                    if (txtTotalBalance.getText().isEmpty())
                        ps.setNull(6, 0);
                    else
                        ps.setDouble(6, ret_Val.getValuDouble(txtTotalBalance));

                    if (txtTotalAmount.getText().isEmpty())
                        ps.setNull(7, 0);
                    else
                        ps.setDouble(7, ret_Val.getValuDouble(txtTotalAmount));

                    ps.setString(8, String.valueOf(row_Count));

                    if (txtCharges.getText().isEmpty())
                        ps.setNull(9, 0);
                    else
                        ps.setDouble(9, ret_Val.getValuDouble(txtCharges));

                    if (txtDiscount.getText().isEmpty())
                        ps.setNull(10, 0);
                    else
                        ps.setDouble(10, ret_Val.getValuDouble(txtDiscount));

                    if (txtDiscountInPercentage.getText().isEmpty())
                        ps.setNull(11, 0);
                    else
                        ps.setDouble(11, ret_Val.getValuDouble(txtDiscountInPercentage));

                    if (txtPayable.getText().isEmpty())
                        ps.setNull(12, 0);
                    else
                        ps.setDouble(12, ret_Val.getValuDouble(txtPayable));

                    // Invoice type and invoice-on selections are stored as strings through
                    // getValInString.
                    ps.setString(13, ret_Val.getValInString(cboInvoiceType.getSelectionModel().getSelectedItem()));
                    ps.setString(14, ret_Val.getValInString(cboInvoiceOn.getSelectionModel().getSelectedItem()));
                    // With the print-note box ticked, inv_note is copied from the first
                    // tbl_setting row (an empty string if that table has no row) and the status is
                    // "Show". Unticked, both are empty strings.
                    if (cbxPrintNote.isSelected())
                    {
                        try (java.sql.Connection con = dbCon.getConnection())
                        {
                            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT inv_note FROM tbl_setting");
                            if (rs.next())
                            {
                                ps.setString(15, rs.getString("inv_note"));
                            } else
                            {
                                ps.setString(15, "");
                            }
                        } catch (SQLException ex)
                        {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                        ps.setString(16, "Show");
                    } else
                    {
                        ps.setString(15, "");
                        ps.setString(16, "");
                    }
                    // txtDiscription fills the description column, while txtDescription fills
                    // inv_description at index 20.
                    ps.setString(17, txtDiscription.getText());
                    // The receipt note is copied from settings whether or not the print-note box
                    // is ticked.
                    try (java.sql.Connection con = dbCon.getConnection())
                    {
                        ResultSet rs = dbCon.csExecuteQuery(con, "SELECT inv_receipt_note FROM tbl_setting");
                        if (rs.next())
                        {
                            ps.setString(18, rs.getString("inv_receipt_note"));
                        } else
                        {
                            ps.setString(18, "");
                        }
                    } catch (SQLException ex)
                    {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    if (txtTax.getText().isEmpty())
                        ps.setNull(19, 0);
                    else
                        ps.setDouble(19, ret_Val.getValuDouble(txtTax));

                    ps.setString(20, txtDescription.getText());

                    // The header row is updated before the details are rewritten. If the details
                    // step fails, its rows are rolled back and it throws, but the header keeps its new values.
                    ps.executeUpdate();

                    // Closes the connection the statement was prepared on before the details step
                    // opens its own.
                    ps.getConnection().close();
                    // saveMemorizeInvoiceDetails wraps a failure in IllegalStateException, which
                    // the SQLException handlers here do not catch. In that case the alert,
                    // clearing and closing steps are skipped and the exception reaches the caller.
                    saveMemorizeInvoiceDetails();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("update_msg"));
                    // After clearing, the form closes itself by leaving root and hiding pane, then
                    // fires the model's refresh button.
                    clearFields(false);
                    root.getChildren().remove(view);
                    pane.setVisible(false);
                    model.getBtnRefresh().fire();
                } else
                {
                    // The bank name must match a row in tbl_bank; otherwise nothing is written and
                    // an error alert is shown.
                    try (java.sql.Connection con = dbCon.getConnection())
                    {
                        PreparedStatement bankPs = con.prepareStatement("SELECT * FROM tbl_bank WHERE bank_name=?");
                        bankPs.setString(1, txtBank.getText());
                        ResultSet rs = bankPs.executeQuery();
                        if (rs.next())
                        {
                            int cutomerId;
                            cutomerId = customerIdByName(txtCustomerName.getText());

                            ReturnValue ret_Val = new ReturnValue();
                            // Same as the cash update plus bank_name and slip_no at indexes 17 and
                            // 18. These shift description, receipt note, tax and inv_description
                            // to indexes 19 through 22.
                            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_memorize_invoice SET date=?,"
                                    + " customer=?, sales_man=?,sales_man_id=?,paid=?, balance=?, total=?, items=?,"
                                    + " charges=?, discount=?,discount_in_per=?,payable=?,"
                                    + "invoice_type=?,invoice_on=?,inv_note=?,inv_note_status=?,bank_name=?,slip_no=?,description=?,inv_receipt_note=?," +
                                    " tax=?, inv_description=?" +
                                    " WHERE id = " + memorizeInvId
                            );
                            int row_Count;
                            ObservableList<MemorizedInvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
                            row_Count = sel.size();

                            ps.setString(1, date.getValue().toString());
                            ps.setString(2, String.valueOf(cutomerId));
                            ps.setString(3, salesMan);
                            ps.setString(4, salesManID);
                            if (txtPaidAmount.getText().isEmpty())
                                ps.setNull(5, 0);
                            else
                                ps.setDouble(5, ret_Val.getValuDouble(txtPaidAmount));

                            if (txtTotalBalance.getText().isEmpty())
                                ps.setNull(6, 0);
                            else
                                ps.setDouble(6, ret_Val.getValuDouble(txtTotalBalance));

                            if (txtTotalAmount.getText().isEmpty())
                                ps.setNull(7, 0);
                            else
                                ps.setDouble(7, ret_Val.getValuDouble(txtTotalAmount));

                            ps.setString(8, String.valueOf(row_Count));

                            if (txtCharges.getText().isEmpty())
                                ps.setNull(9, 0);
                            else
                                ps.setDouble(9, ret_Val.getValuDouble(txtCharges));

                            if (txtDiscount.getText().isEmpty())
                                ps.setNull(10, 0);
                            else
                                ps.setDouble(10, ret_Val.getValuDouble(txtDiscount));

                            if (txtDiscountInPercentage.getText().isEmpty())
                                ps.setNull(11, 0);
                            else
                                ps.setDouble(11, ret_Val.getValuDouble(txtDiscountInPercentage));

                            if (txtPayable.getText().isEmpty())
                                ps.setNull(12, 0);
                            else
                                ps.setDouble(12, ret_Val.getValuDouble(txtPayable));

                            ps.setString(13, ret_Val.getValInString(cboInvoiceType.getSelectionModel().getSelectedItem()));
                            ps.setString(14, ret_Val.getValInString(cboInvoiceOn.getSelectionModel().getSelectedItem()));
                            if (cbxPrintNote.isSelected())
                            {
                                // Uses con2 because con, the bank lookup connection, is still open
                                // in the enclosing try.
                                try (java.sql.Connection con2 = dbCon.getConnection())
                                {
                                    ResultSet r = dbCon.csExecuteQuery(con2, "SELECT inv_note FROM tbl_setting");
                                    if (r.next())
                                    {
                                        ps.setString(15, r.getString("inv_note"));
                                    } else
                                    {
                                        ps.setString(15, "");
                                    }
                                } catch (SQLException ex)
                                {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                                ps.setString(16, "Show");
                            } else
                            {
                                ps.setString(15, "");
                                ps.setString(16, "");
                            }
                            ps.setString(17, txtBank.getText());
                            ps.setString(18, txtSlipNo.getText());
                            ps.setString(19, txtDiscription.getText());
                            try (java.sql.Connection con2 = dbCon.getConnection())
                            {
                                ResultSet r = dbCon.csExecuteQuery(con2, "SELECT inv_receipt_note FROM tbl_setting");
                                if (r.next())
                                {
                                    ps.setString(20, r.getString("inv_receipt_note"));
                                } else
                                {
                                    ps.setString(20, "");
                                }
                            } catch (SQLException ex)
                            {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                            if (txtTax.getText().isEmpty())
                                ps.setNull(21, 0);
                            else
                                ps.setDouble(21, ret_Val.getValuDouble(txtTax));

                            ps.setString(22, txtDescription.getText());
                            ps.executeUpdate();
                            ps.getConnection().close();
                            saveMemorizeInvoiceDetails();
                            // This path reports save_msg, while the cash path reports update_msg.
                            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                            clearFields(false);
                            root.getChildren().remove(view);
                            pane.setVisible(false);
                            model.getBtnRefresh().fire();
                        } else
                        {
                            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("bank_not_exit"));
                        }
                    } catch (SQLException ex)
                    {
                        // A SQLException on the bank path is only logged, and the form stays open.
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }

                }
            } catch (SQLException ex)
            {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Returns the id of the first tbl_customer row whose name matches exactly, or 0 when none
     * does. The finally block closes the statement's connection whether the query succeeds or
     * throws, and SQL errors propagate to the caller.
     */
    private int customerIdByName(String name) throws SQLException
    {
        PreparedStatement ps = dbCon.prepareStatement("SELECT id FROM tbl_customer WHERE name = ?");
        try
        {
            ps.setString(1, name);
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getInt("id") : 0;
        } finally
        {
            ps.getConnection().close();
        }
    }

    /**
     * Replaces all detail rows of memorizeInvId with one row per table item in a single
     * transaction: delete, batch insert, commit. A SQLException is rolled back and rethrown, then
     * logged and wrapped in IllegalStateException, so the caller sees a failure rather than a
     * partial item list.
     */
    private void saveMemorizeInvoiceDetails()
    {
        try (java.sql.Connection con = dbCon.getConnection())
        {
            SQL sql = new SQL(model);
            ReturnValue ret_Val = new ReturnValue();
            // Auto-commit is switched off so the delete and the inserts commit together. The
            // finally block turns it back on before try-with-resources closes the connection.
            con.setAutoCommit(false);
            try
            {
            // Deleting first means repeated saves never pile up duplicate rows. An empty table
            // leaves the invoice with no detail rows.
            PreparedStatement ps1 = con.prepareStatement("DELETE From tbl_memorize_invoice_detail Where invoice_id =" + memorizeInvId);
            ps1.executeUpdate();

            PreparedStatement ps = con.prepareStatement("INSERT INTO tbl_memorize_invoice_detail(invoice_id,"
                    + " p_id, qty, price, amt,batch_no,tax,comment, discount) VALUES (?,?,?,?,?,?,?,?,?)");
            ObservableList<MemorizedInvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            int rowCount = sel.size();
            for (int i = 0; i < rowCount; i++)
            {
                // This local model is the row and shadows the Model field inside the loop body.
                MemorizedInvoiceModel model = sel.get(i);
                ps.setInt(1, memorizeInvId);
                ps.setInt(2, model.getProductId());
                // Quantity, total, tax and discount are parsed from the row's column controls, and
                // the value returned by getClmPrice is passed straight to getValuDouble.
                ps.setDouble(3, ret_Val.getValuDouble(model.getClmQty().getText()));
                ps.setDouble(4, ret_Val.getValuDouble(model.getClmPrice()));
                ps.setDouble(5, ret_Val.getValuDouble(model.getClmTotal().getText()));
                ps.setString(6, model.getClmBatchNo().getText());
                ps.setDouble(7, ret_Val.getValuDouble(model.getClmTax().getText()));
                ps.setString(8, model.getClmComment().getText());
                ps.setDouble(9, ret_Val.getValuDouble(model.getClmDiscount().getText()));
                ps.addBatch();

            }
            // All rows are sent in one batch before the commit.
            ps.executeBatch();

            con.commit();
            } catch (SQLException ex)
            {
                // Rolls back so the delete never survives without its inserts, then rethrows so
                // the outer handler logs and wraps the error.
                con.rollback();
                throw ex;
            } finally
            {
                con.setAutoCommit(true);
            }
        } catch (SQLException ex)
        {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            throw new IllegalStateException(ex);
        }
    }
    /**
     * Controls of the form. The save reads them, and the payable handlers read and write the
     * amount fields.
     */
    private JFXDatePicker date;
    public JFXComboBox cboInvoiceOn;
    public JFXComboBox cboInvoiceType;
    private JFXTextArea txtDescription;
    private JFXTextField txtSalesMan;
    private JFXTextField txtBank;
    private JFXTextField txtSlipNo;
    private JFXTextField txtDiscription;
    private JFXTextField txtCustomerName;
    /**
     * Each row is one line item: the row count becomes items, and each row becomes a detail
     * record.
     */
    private TableView<MemorizedInvoiceModel> tblInvoice;
    private JFXTextField txtTotalAmount;
    private JFXTextField txtCharges;
    /**
     * Holds the total with charges applied. The percentage, charges-only, tax-only and default
     * payable cases use it as their base.
     */
    private JFXTextField txtAfterCharges;
    private JFXTextField txtDiscount;
    private JFXTextField txtDiscountInPercentage;
    private JFXTextField txtTax;
    private JFXTextField txtPayable;
    private JFXTextField txtPaidAmount;
    private JFXTextField txtTotalBalance;
    /**
     * Decides whether the settings invoice note is copied and marked "Show".
     */
    private JFXCheckBox cbxPrintNote;
    private JFXButton btnUpdate;
    private JFXButton btnSaveAndPrint;
    private JFXButton btnSave;
    private JFXButton btnDiscard;

    /**
     * Resets with true, unlike the false passed after a save.
     */
    private void onClearClicked(ActionEvent event)
    {
        clearFields(true);
    }

    /**
     * Saves the edited memorized invoice; the two print handlers below call savePrintInvoice with
     * a print flag instead.
     */
    private void onSaveClicked(ActionEvent event)
    {
        saveMemorizeInvoice(event);
    }

    private void onSaveWithoutPrintClicked(ActionEvent event)
    {
        savePrintInvoice(event, false);
    }

    private void onSaveAndPrintClicked(ActionEvent event)
    {
        savePrintInvoice(event, true);
    }

    /**
     * Opens a customer form on top of this form's view. The child's root and pane point at this
     * view and overlay so it is hosted here, and its close button is wired to
     * onCustomerFormClosed.
     */
    private void onOpenCustomerClicked(ActionEvent event)
    {
        paneForCusomer.setVisible(true);
        CustomerInsert customer = new CustomerInsert(model);
        view.getChildren().add(customer.getView());
        customer.root = view;
        customer.pane = paneForCusomer;
        customer.statusForm = true;
        // The transparent background lets this form show through behind the child.
        customer.view.setStyle("-fx-background-color:transparent");
        customer.hbxRight.setVisible(true);
        customer.btnClose.setVisible(true);
        customer.btnClose.setOnAction(actionEvent -> onCustomerFormClosed(customer, actionEvent));
    }

    /**
     * Reverses onOpenCustomerClicked: hides the overlay and removes the child view. It then calls
     * customerRecord and passes this form's save, update, save-and-print and discard buttons to
     * buttonShortcut again.
     */
    private void onCustomerFormClosed(CustomerInsert customer, ActionEvent event)
    {
        paneForCusomer.setVisible(false);
        view.getChildren().remove(customer.getView());
        customerRecord();
        hView.buttonShortcut(btnSave, btnUpdate, btnSaveAndPrint, null, btnDiscard, null);
    }

    /**
     * Recalculates the payable amount from the discount, charges and tax fields.
     *
     * @param rv
     * @param formatter
     * @param observable
     * @param oldValue
     * @param newValue
     */
    private void updatePayableOnDiscountChange(ReturnValue rv, Formatter formatter, ObservableValue observable, String oldValue, String newValue)
    {
        // The first nonzero field wins, in this order: amount discount, percentage, charges, then
        // tax. observable, oldValue and newValue are ignored, and every value is read from the
        // fields. With an amount discount, value = total + charges - discount and tax is a
        // percentage of that value; for example, total 1000, charges 50, discount 100 and tax 10
        // give 950 + 95 = 1045.
        if (rv.getValuDouble(txtDiscount) != 0)
        {
            double value = rv.getValuDouble(txtTotalAmount) + rv.getValuDouble(txtCharges) - rv.getValuDouble(txtDiscount);
            double result = (value * rv.getValuDouble(txtTax) / 100);
            txtPayable.setText(formatter.getAmtVal(value + result).toPlainString());
        } else if (rv.getValuDouble(txtDiscountInPercentage) != 0)
        {
            // A percentage applies to the after-charges total: after-charges 1050 at 10% gives
            // 1050 - 105 = 945, and tax 10 adds 94.5 for a payable of 1039.5.
            double discount_in_percentage = rv.getValuDouble(txtAfterCharges) * rv.getValuDouble(txtDiscountInPercentage) / 100;
            double value = rv.getValuDouble(txtAfterCharges) - discount_in_percentage;
            double result = (value * rv.getValuDouble(txtTax) / 100);
            txtPayable.setText(formatter.getAmtVal(value + result).toPlainString());
        } else if (rv.getValuDouble(txtCharges) != 0)
        {
            // The charges-only and tax-only cases compute the same result, the after-charges total
            // plus tax percent of it; for example, 1050 with tax 10 gives 1155.
            double result = (rv.getValuDouble(txtAfterCharges) * rv.getValuDouble(txtTax) / 100);
            txtPayable.setText(formatter.getAmtVal(rv.getValuDouble(txtAfterCharges) + result).toPlainString());
        } else if (rv.getValuDouble(txtTax) != 0)
        {
            double result = (rv.getValuDouble(txtAfterCharges) * rv.getValuDouble(txtTax) / 100);
            txtPayable.setText(formatter.getAmtVal(rv.getValuDouble(txtAfterCharges) + result).toPlainString());
        } else
        {
            // With every adjustment zero, payable equals the after-charges total.
            txtPayable.setText(formatter.getAmtVal(rv.getValuDouble(txtAfterCharges)).toPlainString());
        }
    }

    /**
     * Listener for the percentage field. A zero percentage re-enables the amount discount field
     * and prices from total + charges - discount. A nonzero percentage disables the amount field,
     * so only one kind of discount is entered at a time, and takes that share off the
     * after-charges total. In both cases tax is then added as a percentage of the discounted
     * value.
     */
    private void updatePayableOnPercentageChange(ReturnValue rv, Formatter formatter, ObservableValue observable, String oldValue, String newValue)
    {
        if (rv.getValuDouble(txtDiscountInPercentage) == 0)
        {
            txtDiscount.setDisable(false);
            double value = rv.getValuDouble(txtTotalAmount) + rv.getValuDouble(txtCharges) - rv.getValuDouble(txtDiscount);
            double result = (value * rv.getValuDouble(txtTax) / 100);
            txtPayable.setText(formatter.getAmtVal(value + result).toPlainString());
        } else
        {
            // For example, after-charges 500 at 20% gives 400, and tax 5 then gives a payable of
            // 420.
            txtDiscount.setDisable(true);
            double discount_in_percentage = rv.getValuDouble(txtAfterCharges) * rv.getValuDouble(txtDiscountInPercentage) / 100;
            double value = rv.getValuDouble(txtAfterCharges) - discount_in_percentage;
            double result = (value * rv.getValuDouble(txtTax) / 100);
            txtPayable.setText(formatter.getAmtVal(value + result).toPlainString());
        }
    }

}
