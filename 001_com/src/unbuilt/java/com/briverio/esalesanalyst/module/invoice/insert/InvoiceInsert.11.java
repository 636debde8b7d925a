/*
 * Holds the fields and handlers of an invoice entry screen, with JavaFX controls for the invoice
 * header, a table of line items, and a chain of amount fields. The amount handlers compute that
 * chain in steps. Row totals are summed into the total amount, and charges are added to give the
 * after-charges amount. Fixed or percentage discount and tax then give payable, and payable minus
 * paid gives balance. updateInvoice looks up staff, bank, customer and settings rows, then writes
 * the current field values into an existing tbl_invoice row. Button and key handlers route to
 * save, memorize, clear and focus moves, and the add-customer handler overlays a customer form on
 * the shared stack pane.
 */
package com.briverio.esalesanalyst.module.invoice.insert;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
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
     * Stack pane that the add-customer form is added to and later removed from.
     */
    private final StackPane view;

    private JFXDatePicker date;

    public JFXComboBox cboInvoiceType;

    private JFXTextField txtSalesMan;

    public JFXComboBox cboInvoiceOn;

    private JFXTextField txtBank;

    private JFXTextField txtSlipNo;

    private JFXTextField txtBarcode;

    private JFXTextField txtCustomerName;

    private TableView<InvoiceModel> tblInvoice;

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

    public JFXButton btnMemorize;

    private JFXButton btnSaveAndPrint;

    private JFXButton btnSave;

    private JFXButton btnDiscard;

    /**
     * Overlay made visible while the add-customer form is open and hidden again when it closes.
     */
    public Pane pane;

    private Model model;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    /**
     * Source of connections; each lookup below opens its own connection in try-with-resources, so
     * it is closed even when a query fails.
     */
    private Connection dbCon;

    /**
     * Overwrites the tbl_invoice row whose id is given with the screen's current values; a failed
     * lookup is only logged and leaves its value null or empty, so the update still runs with the
     * rest.
     */
    private void updateInvoice(int invoiceId) {

        try {

            SQL sql = new SQL(model);
            // These four stay null unless a lookup fills them, and null is what gets bound for
            // those columns.
            String salesManID = null;
            String salesMan = null;
            String bankId = null;
            String slipNo = null;

            // get sales man id, otherwise keep the typed sales man name
            try (java.sql.Connection con = dbCon.getConnection()) {

                // A staff match stores only the id; otherwise the typed name goes into sales_man,
                // so at most one of the two columns gets a value, and an empty name with no match
                // leaves both null.
                ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_staff WHERE name = " + sql.getPString(txtSalesMan));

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

            // get bank id and slip number if the bank exists
            try (java.sql.Connection con = dbCon.getConnection()) {

                // A bank name matching a tbl_bank row keeps both the bank id and the typed slip
                // number; with no match both are written as null even if a slip number was typed.
                ResultSet rs2 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_bank WHERE bank_name = " + sql.getPString(txtBank));

                if (rs2.next()) {

                    bankId = rs2.getString("id");
                    slipNo = txtSlipNo.getText();
                }

            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }

            int cutomerId = sql.getEntityId("tbl_customer", "name =" + sql.getPString(txtCustomerName));

            ReturnValue ret_Val = new ReturnValue();
            PreparedStatement ps;
            // The invoice id is placed in the WHERE text; the 21 placeholders are bound below in
            // the order of the SET list.
            ps = dbCon.prepareStatement("UPDATE tbl_invoice SET date=?, customer=?, sales_man=?,sales_man_id=?, paid=?, balance=?, total=?, items=?, charges=?, discount=?,discount_in_per=?,payable=?,invoice_type=?,invoice_on=?,inv_note=?,inv_note_status=?,inv_receipt_note=?, bank_id=?, slip_no=?, inv_time=?, tax=? WHERE id = '" + invoiceId + "'");

            try {

                // Takes every row of the table, not only selected ones; the count becomes the
                // items column, so three line items store "3".
                ObservableList<InvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
                int row_Count = sel.size();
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

                // When the print-note box is checked the note text comes from the first
                // tbl_setting row and the status is "Show"; the empty string is bound first so
                // parameter 15 stays set if no row is found or the query fails.
                if (cbxPrintNote.isSelected()) {
                    ps.setString(15, "");

                    try (java.sql.Connection con = dbCon.getConnection()) {

                        ResultSet rs = dbCon.csExecuteQuery(con, "SELECT inv_note FROM tbl_setting");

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

                // The receipt note is read from settings whether or not the print-note box is
                // checked, and defaults to empty.
                String invReceiptNote = "";

                try (java.sql.Connection con = dbCon.getConnection()) {

                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT inv_receipt_note FROM tbl_setting");

                    if (rs.next()) {

                        invReceiptNote = rs.getString("inv_receipt_note");
                    }

                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }

                ps.setString(17, invReceiptNote);
                ps.setString(18, bankId);
                ps.setString(19, slipNo);
                // inv_time records the clock time of this update, independent of the picked
                // invoice date.
                ps.setTime(20, Time.valueOf(LocalTime.now()));
                ps.setDouble(21, ret_Val.getValuDouble(txtTax));
                ps.executeUpdate();
                // The statement was not opened in try-with-resources, so the connection it came
                // from is closed here after the update.
                ps.getConnection().close();

            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }

        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Sets the print-note checkbox from inv_note_status of the first settings row; with no row it
     * keeps its current state.
     */
    private void getInvReceiptNoteStatus() {

        try (java.sql.Connection con = dbCon.getConnection()) {

            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT inv_note_status FROM tbl_setting");

            if (rs.next()) {

                cbxPrintNote.setSelected(rs.getBoolean("inv_note_status"));
            }

        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    // event handling methods
    private void onClearAction(ActionEvent event) {

        clearFields(true);
    }

    private void onSaveAction(ActionEvent event) {

        savePrintInvoice(event, false);
    }

    /**
     * Memorize proceeds only when isNotFieldsEmptyMemorized returns true, while save and
     * save-and-print both go through savePrintInvoice and differ only in the print flag.
     */
    private void onMemorizeAction(ActionEvent event) {

        if (isNotFieldsEmptyMemorized()) {

            saveMemorizeInvoice(event);
        }
    }

    private void onSaveAndPrintAction(ActionEvent event) {

        savePrintInvoice(event, true);
    }

    /**
     * Shows the overlay and places a CustomerInsert form in the same stack pane with a transparent
     * background and its close button visible.
     */
    private void onAddCustomerAction(ActionEvent event) {

        pane.setVisible(true);
        CustomerInsert customer = new CustomerInsert(model);
        view.getChildren().add(customer.getView());
        customer.root = view;
        customer.pane = pane;
        customer.statusForm = true;
        customer.view.setStyle("-fx-background-color:transparent");
        customer.hbxRight.setVisible(true);
        customer.btnClose.setVisible(true);
        // Closing removes the form and hides the overlay. It then refills the customer through
        // customerAutoFill and calls buttonShortcut again with this screen's buttons.
        customer.btnClose.setOnAction((ActionEvent customerEvent) -> {

            pane.setVisible(false);
            view.getChildren().remove(customer.getView());
            customerAutoFill();
            hView.buttonShortcut(btnSave, null, btnSaveAndPrint, btnMemorize, btnDiscard, null);
        });
    }

    /**
     * Branches are checked in order: fixed discount, then percentage, then charges, then tax, else
     * after-charges is copied. For example, total 200, charges 20, discount 10 and tax 5 give
     * value 210, tax 10.5 and payable 220.5. The charges and tax branches use the same formula.
     */
    private void updatePayableOnDiscountChange(ReturnValue rv, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {
        if (rv.getValuDouble(txtDiscount) != 0) {
            double value = rv.getValuDouble(txtTotalAmount) + rv.getValuDouble(txtCharges) - rv.getValuDouble(txtDiscount);
            double result = value * rv.getValuDouble(txtTax) / 100;
            txtPayable.setText(formatter.getAmtVal(value + result).toPlainString());

        } else if (rv.getValuDouble(txtDiscountInPercentage) != 0) {
            // Percentage branch: after-charges 220 at 10% gives a discount of 22 and a value of
            // 198; tax 5% adds 9.9, so payable is 207.9.
            double discount_in_percentage = rv.getValuDouble(txtAfterCharges) * rv.getValuDouble(txtDiscountInPercentage) / 100;
            double value = rv.getValuDouble(txtAfterCharges) - discount_in_percentage;
            double result = value * rv.getValuDouble(txtTax) / 100;
            txtPayable.setText(formatter.getAmtVal(value + result).toPlainString());

        } else if (rv.getValuDouble(txtCharges) != 0) {
            double result = rv.getValuDouble(txtAfterCharges) * rv.getValuDouble(txtTax) / 100;
            txtPayable.setText(formatter.getAmtVal(rv.getValuDouble(txtAfterCharges) + result).toPlainString());

        } else if (rv.getValuDouble(txtTax) != 0) {
            double result = rv.getValuDouble(txtAfterCharges) * rv.getValuDouble(txtTax) / 100;
            txtPayable.setText(formatter.getAmtVal(rv.getValuDouble(txtAfterCharges) + result).toPlainString());

        } else {

            txtPayable.setText(formatter.getAmtVal(rv.getValuDouble(txtAfterCharges)).toPlainString());
        }
    }

    /**
     * A zero percentage re-enables the fixed discount field and recomputes from the fixed
     * discount; any other value disables it and discounts by the percentage of after-charges.
     */
    private void onDiscountInPercentageChange(ReturnValue rv, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {
        if (rv.getValuDouble(txtDiscountInPercentage) == 0) {

            txtDiscount.setDisable(false);
            double value = rv.getValuDouble(txtTotalAmount) + rv.getValuDouble(txtCharges) - rv.getValuDouble(txtDiscount);
            double result = value * rv.getValuDouble(txtTax) / 100;
            txtPayable.setText(formatter.getAmtVal(value + result).toPlainString());
        } else {

            txtDiscount.setDisable(true);
            double discount_in_percentage = rv.getValuDouble(txtAfterCharges) * rv.getValuDouble(txtDiscountInPercentage) / 100;
            double value = rv.getValuDouble(txtAfterCharges) - discount_in_percentage;
            double result = value * rv.getValuDouble(txtTax) / 100;
            txtPayable.setText(formatter.getAmtVal(value + result).toPlainString());
        }
    }

    /**
     * With no customer named, paid follows payable, so the balance comes out zero. With a
     * customer, paid stays as typed, and payable 500 with paid 300 leaves a balance of 200.
     */
    private void onPayableChangeWithCustomer(Formatter formatter, ReturnValue rv, ObservableValue observable, String oldValue, String newValue) {

        if (txtCustomerName.getText().isEmpty()) {

            txtPaidAmount.setText(formatter.getAmtVal(rv.getValuDouble(txtPayable)).toPlainString());
        }

        txtTotalBalance.setText(formatter.getAmtVal(rv.getValuDouble(txtPayable) - rv.getValuDouble(txtPaidAmount)).toPlainString());
    }

    /**
     * Same balance rule, without filling in the paid amount.
     */
    private void onPayableChange(Formatter formatter, ReturnValue rv, ObservableValue observable, String oldValue, String newValue) {

        txtTotalBalance.setText(formatter.getAmtVal(rv.getValuDouble(txtPayable) - rv.getValuDouble(txtPaidAmount)).toPlainString());
    }

    /**
     * Both branches compute the same payable; only the disabled field differs, so a fixed discount
     * and a percentage cannot both be entered.
     */
    private void onDiscountChange(ReturnValue rv, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {
        if (txtDiscount.getText().isEmpty()) {
            txtDiscountInPercentage.setDisable(false);
            double value = rv.getValuDouble(txtTotalAmount) + rv.getValuDouble(txtCharges) - rv.getValuDouble(txtDiscount);
            double result = value * rv.getValuDouble(txtTax) / 100;
            txtPayable.setText(formatter.getAmtVal(value + result).toPlainString());

        } else {

            txtDiscountInPercentage.setDisable(true);
            double value = rv.getValuDouble(txtTotalAmount) + rv.getValuDouble(txtCharges) - rv.getValuDouble(txtDiscount);
            double result = value * rv.getValuDouble(txtTax) / 100;
            txtPayable.setText(formatter.getAmtVal(value + result).toPlainString());
        }
    }

    /**
     * Each Tab handler below moves focus to one fixed control and ignores every other key.
     */
    private void onSaveKeyTab(KeyEvent event) {

        if (event.getCode() == KeyCode.TAB) {

            btnSave.requestFocus();
        }
    }

    private void onPaidAmountKeyTab(KeyEvent event) {

        if (event.getCode() == KeyCode.TAB) {

            txtPaidAmount.requestFocus();
        }
    }

    private void onDiscountKeyTab(KeyEvent event) {

        if (event.getCode() == KeyCode.TAB) {

            txtDiscount.requestFocus();
        }
    }

    private void onDiscountPercentageKeyTab(KeyEvent event) {

        if (event.getCode() == KeyCode.TAB) {

            txtDiscountInPercentage.requestFocus();
        }
    }

    private void onChargesKeyTab(KeyEvent event) {

        if (event.getCode() == KeyCode.TAB) {

            txtCharges.requestFocus();
        }

    }

    /**
     * Removes the selected row and re-sums the remaining rows' total labels into total and
     * after-charges.
     */
    private void onDeleteRowClicked(ReturnValue retVal, Formatter formatter, MouseEvent event) {

        int selRow = tblInvoice.getSelectionModel().getSelectedIndex();
        tblInvoice.getItems().remove(selRow);

        double totalAmountForDelete = 0;
        int as = tblInvoice.getItems().size();

        for (int i = 0; i < as; i++) {
            InvoiceModel model = tblInvoice.getItems().get(i);

            totalAmountForDelete += retVal.getValuDouble(model.getClmTotal().getText());
        }

        txtTotalAmount.setText(formatter.getAmtVal(totalAmountForDelete).toPlainString());
        txtAfterCharges.setText(formatter.getAmtVal(totalAmountForDelete + retVal.getValuDouble(txtCharges)).toPlainString());

        // When the last row is removed the sum is 0, but total, after-charges and payable are
        // cleared to empty instead of showing zero.
        if (tblInvoice.getItems().isEmpty()) {

            txtTotalAmount.clear();
            txtAfterCharges.clear();
            txtPayable.clear();
        }

    }

    /**
     * Sums every row's total label; the fields are rewritten on each pass, so after the loop they
     * hold the full sum, for example rows 100 and 50 with charges 20 give total 150 and
     * after-charges 170.
     */
    private void recalculateTotal(ReturnValue retVal, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {

        double TotalAmount1 = 0;
        ObservableList<InvoiceModel> sel2 = tblInvoice.getSelectionModel().getTableView().getItems();

        for (InvoiceModel model1 : sel2) {

            TotalAmount1 += retVal.getValuDouble(model1.getClmTotal().getText());
            txtTotalAmount.setText(formatter.getAmtVal(TotalAmount1).toPlainString());
            txtAfterCharges.setText(formatter.getAmtVal(TotalAmount1 + retVal.getValuDouble(txtCharges)).toPlainString());
        }

    }

    /**
     * After-charges is charges plus total, so 20 plus 200 gives 220.
     */
    private void onChargesChange(Formatter formatter, ReturnValue retVal, ObservableValue observable, String oldValue, String newValue) {

        txtAfterCharges.setText(formatter.getAmtVal(retVal.getValuDouble(txtCharges) + retVal.getValuDouble(txtTotalAmount)).toPlainString());
    }

    private static void onDeleteIconKeyTab(MaterialDesignIconView btnDelete, KeyEvent event) {

        if (event.getCode() == KeyCode.TAB) {

            btnDelete.requestFocus();
        }

    }

    /**
     * The txtTax parameter is the row's own tax field and shadows the invoice tax field. Above 100
     * it shows an error and clears that row field. Otherwise the row total is quantity times price
     * plus the tax percentage, so 3 × 50 at 10% gives 150 + 15 = 165.
     */
    private void onTaxChange(ReturnValue retVal, TextField txtTax, TextField txtQuantity, TextField txtPrice, Label lblTotal, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {

        if (retVal.getValuDouble(txtTax) > 100) {

            alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("tax_not_graterthan_handred"));
            txtTax.clear();

        } else {

            double totalPrice = retVal.getValuDouble(txtQuantity) * retVal.getValuDouble(txtPrice);
            double result = totalPrice * retVal.getValuDouble(txtTax) / 100;
            lblTotal.setText(formatter.getAmtVal(totalPrice + result).toPlainString());
        }
    }

    /**
     * Same row formula as onTaxChange but without the 100 limit, so 2 × 40 at 5% gives 80 + 4 =
     * 84.
     */
    private static void updateRowTotal(ReturnValue retVal, TextField txtQuantity, TextField txtPrice, TextField txtTax, Label lblTotal, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {

        double totalPrice = retVal.getValuDouble(txtQuantity) * retVal.getValuDouble(txtPrice);
        double result = totalPrice * retVal.getValuDouble(txtTax) / 100;
        lblTotal.setText(formatter.getAmtVal(totalPrice + result).toPlainString());
    }

    /**
     * Shift+Enter drops the table selection and returns focus to the barcode field.
     */
    private void onShiftEnterKey(KeyEvent event) {

        if (event.isShiftDown() && event.getCode() == KeyCode.ENTER) {

            tblInvoice.getSelectionModel().clearSelection();
            txtBarcode.requestFocus();
        }
    }

}
