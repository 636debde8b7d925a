/*
 * Backs a purchase edit form. getPurchaseData fills the fields from tbl_purchase_detail,
 * tbl_purchase and tbl_order for one purchase id, and updatePurchase writes the edited fields back
 * to that tbl_purchase row. Listener-style handlers keep the figures chained: table rows give the
 * total, total with advance, discount and tax gives payable, and payable minus paid gives
 * remaining. Nested product and supplier forms open over paneForSupplier inside view; closing one
 * refreshes the matching autocomplete and rebinds the save and discard shortcuts. All methods
 * share the UI fields and the dbCon helper, so the fields must be built before any handler runs.
 */
package com.briverio.esalesanalyst.module.purchase;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextField;
import com.briverio.esalesanalyst.custom.controls.TextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.product.ProductInsert;
import com.briverio.esalesanalyst.module.supplier.SupplierInsert;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

public class PurchaseInsert{
    
    private StackPane view;
    private JFXDatePicker dpkDate;
    private JFXComboBox cboOrderNo;
    private JFXTextField txtSupplier;
    private JFXTextField txtInvoiceNo;
    private TableView<PurchaseInsertModel> tblPurchase ;
    private JFXButton btnSave;
    private JFXButton btnDiscard;
    private JFXTextField txtAdvancePaid;
    private JFXTextField txtDiscountInAmount;
    private JFXTextField txtDiscountInPurctage;
    private JFXTextField txtTax;
    private JFXTextField txtPayableAmount;
    private JFXTextField txtPaidAmount;
    private JFXTextField txtRemainingAmount;
    private JFXComboBox cboPaymentMethod;
    private JFXTextField txtDiscription;
    private JFXTextField txtBankName;
    private JFXTextField txtSlipNo;
    private TextField txtTotalAmount;
    public StackPane root;
    public Pane pane;
    public Pane paneForSupplier;
    public String supplierName;
    private JFXAutoCompletePopup supplierAutoList;
    private JFXAutoCompletePopup bankAutoList;
    private Model model;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;
    
    /**
     * Loads an existing purchase in two phases. Each detail row for the id goes to the ResultSet
     * overload of getPurchaseData, and then the single header row fills the date, order, payment,
     * discount, tax, paid and invoice fields. Each query gets its own connection in
     * try-with-resources, so a logged SQLException in one phase still lets the next phase run.
     */
    private void getPurchaseData(int purchaseId){
        Formatter formatter = new Formatter();
        txtSupplier.setText(supplierName);
        // runLater queues the hide behind pending UI events, so the supplier popup is closed after
        // the text change above has been processed.
        Platform.runLater(() -> {
            supplierAutoList.hide();
        });
        try(java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs3 = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_purchase_detail WHERE purchase_id = "+purchaseId);
            while (rs3.next()) {
                getPurchaseData(rs3);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        try(java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT date, order_no, payment_method, discount_in_amt, discount_in_per, bank_name, slip_no, paid, description, invoice_no, tax FROM tbl_purchase WHERE id = "+purchaseId+"");
            if (rs.next()) {
                // The date column must hold ISO text such as yyyy-MM-dd; LocalDate.parse throws an
                // unchecked DateTimeParseException on anything else, and the SQLException handler
                // does not catch that.
                dpkDate.setValue(LocalDate.parse(rs.getString("date")));
                // getInt returns 0 for a SQL NULL, so a purchase with no linked order leaves
                // cboOrderNo unset.
                if(rs.getInt("order_no")!=0 || rs.getInt("order_no")!=0)
                cboOrderNo.setValue(rs.getInt("order_no"));
                cboPaymentMethod.setValue(rs.getString("payment_method"));
                txtDiscription.setText(rs.getString("description"));
                // Bank name and slip number are only restored when the stored method equals the
                // translated "bank" text, which is the value updatePurchase writes for every
                // non-cash payment.
                if (rs.getString("payment_method").equals(hTrans.trans("bank"))) {
                    txtBankName.setText(rs.getString("bank_name"));
                    txtSlipNo.setText(rs.getString("slip_no"));
                    Platform.runLater(() -> {
                        bankAutoList.hide();
                    });
                }
                // Only one discount field is filled, and the amount wins. For example,
                // discount_in_amt 50 with discount_in_per 10 shows 50 and leaves the percentage
                // blank. This matches the handlers, which disable whichever discount field is not
                // in use.
                if (rs.getDouble("discount_in_amt")>0)
                    txtDiscountInAmount.setText(formatter.getAmtVal(rs.getDouble("discount_in_amt")).toPlainString());
                else if(rs.getDouble("discount_in_per")>0)
                    txtDiscountInPurctage.setText(formatter.getAmtVal(rs.getDouble("discount_in_per")).toPlainString());
                // Advance paid comes from the linked order. A second connection is opened while
                // the outer one is still open. When no order row matches, txtAdvancePaid keeps its
                // current text.
                try (java.sql.Connection con1 = dbCon.getConnection()) {
                    ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT adv_payment FROM tbl_order WHERE order_no = "+rs.getString("order_no")+"");
                    if (rs1.next()){
                        txtAdvancePaid.setText(formatter.getAmtVal(rs1.getDouble("adv_payment")).toPlainString());
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                txtTax.setText(formatter.getAmtVal(rs.getDouble("tax")).toPlainString());
                txtPaidAmount.setText(formatter.getAmtVal(rs.getDouble("paid")).toPlainString());
                txtInvoiceNo.setText(rs.getString("invoice_no"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    /**
     * Resolves the supplier id by the typed supplier name and binds the 13 placeholders in the
     * order of the SET list. The purchase id is embedded in the WHERE text rather than bound.
     */
    private void updatePurchase(int purchaseId){
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);
        int supplierId = sql.getEntityId("tbl_supplier", "name ="+sql.getPString(txtSupplier));
        try {
            PreparedStatement ps1 = dbCon.prepareStatement("UPDATE tbl_purchase SET  date=?, order_no=?, supplier_id=?, discount_in_amt=?, discount_in_per=?, payable=?, paid=?, payment_method=?, bank_name=?, slip_no=?, description=?, invoice_no=?, tax=? WHERE id = '"+ purchaseId+"'");
            ps1.setString(1,String.valueOf(dpkDate.getValue()));
            // With no order selected, order_no is stored as SQL NULL; type 0 is
            // java.sql.Types.NULL.
            if (!cboOrderNo.getSelectionModel().isEmpty() && !cboOrderNo.getSelectionModel().getSelectedItem().equals(null)) {
                ps1.setInt(2, rv.getValuInt(cboOrderNo));
            }else
                ps1.setNull(2, 0);
            ps1.setString(3, String.valueOf(supplierId));
            ps1.setDouble(4, rv.getValuDouble(txtDiscountInAmount));
            ps1.setDouble(5, rv.getValuDouble(txtDiscountInPurctage));
            ps1.setDouble(6, rv.getValuDouble(txtPayableAmount));
            ps1.setDouble(7, rv.getValuDouble(txtPaidAmount));
            // Payment is two-valued. The translated cash value stores NULL bank_name and slip_no,
            // and any other selection is stored as the translated bank value together with the
            // bank and slip fields.
            if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
                ps1.setString(8, hTrans.trans("cash"));
                ps1.setString(9, null);
                ps1.setString(10, null);
            }else{
                ps1.setString(8, hTrans.trans("bank"));
                ps1.setString(9, txtBankName.getText());
                ps1.setString(10, txtSlipNo.getText());
            }
            ps1.setString(11, txtDiscription.getText());
            ps1.setString(12, txtInvoiceNo.getText());
            ps1.setDouble(13, rv.getValuDouble(txtTax));

            ps1.executeUpdate();
            // The connection is reached through the statement and closed after the update has run.
            ps1.getConnection().close();

        } catch (SQLException ex) {
            Logger.getLogger(PurchaseInsert.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    /**
     * Needs a selected row. With none, getSelectedIndex returns -1 and remove throws. After the
     * removal it re-sums the amount text of every remaining row. For example, rows of 100 and 250
     * with 250 removed give a total of 100.
     */
    private void removeRowAndUpdateTotal(ReturnValue retVal, Formatter formatter, MouseEvent event){
        int selRow ;
        selRow = tblPurchase.getSelectionModel().getSelectedIndex();
        tblPurchase.getItems().remove(selRow);
        double totalAmountForDelete = 0;

        int as = tblPurchase.getItems().size();
        for (int i = 0; i < as; i++) {
            PurchaseInsertModel model =  tblPurchase.getItems().get(i);
            totalAmountForDelete += retVal.getValuDouble(model.getAmount().getText());
        }
        txtTotalAmount.setText(formatter.getAmtVal(totalAmountForDelete).toPlainString());
        // Once the table is empty, the total field is cleared rather than left showing 0.
        if (tblPurchase.getItems().isEmpty()) 
            txtTotalAmount.clear();
    
    }
    /**
     * getTableView().getItems() is the full row list, not the selection, so this re-sums every
     * row. The text is rewritten after each row, so the last write holds the full sum. With an
     * empty table the loop never runs and the old total stays.
     */
    private void updateTotalOnSelectionChange(ReturnValue retVal, Formatter formatter, ObservableValue observable, String oldValue, String newValue){
        double TotalAmount1 = 0;
        ObservableList<PurchaseInsertModel> sel2 = tblPurchase.getSelectionModel().getTableView().getItems();
        for (PurchaseInsertModel model1 : sel2) {
            TotalAmount1 += retVal.getValuDouble(model1.getAmount().getText());
            txtTotalAmount.setText(formatter.getAmtVal(TotalAmount1).toPlainString());
        }
    
    }
    /**
     * Runs as a focus listener and acts only when focus is lost (newValue false). It sums stock
     * quantity for the product, restricted to the typed batch when the batch field is enabled, and
     * rejects a return that would leave more than that stock.
     */
    private void checkReturnQuantity(int productId, TextField txtBatchNo, ReturnValue retVal, TextField txtReturnQty, AtomicReference quantity, Formatter formatter, ObservableValue observable, Boolean oldValue, Boolean newValue){
        if (newValue == false) {
            double quantity_For_product = 0;
            String query = "SELECT SUM(quantity) as qty  FROM tbl_stock as s where product_id = '" + productId + "'";
            if (!txtBatchNo.isDisable()) {
                query += "AND batch_no != '' AND batch_no = ?";
            }
            try (java.sql.Connection con = dbCon.getConnection()) {
                PreparedStatement ps = con.prepareStatement(query);
                // The batch placeholder exists only when the clause was appended above, so the
                // same isDisable check must guard the binding.
                if (!txtBatchNo.isDisable()) {
                    ps.setString(1, txtBatchNo.getText());
                }
                ResultSet rs3 = ps.executeQuery();
                while (rs3.next()) {
                    quantity_For_product += rs3.getDouble("qty");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            // quantity must hold a Double for the cast to unbox. The test is quantity minus return
            // quantity > stock. For example, quantity 10, return 2 and stock 5 give 8 > 5, so the
            // alert is shown and the return field is reset to 10.
            if (-(retVal.getValuDouble(txtReturnQty) - (double)quantity.get()) > quantity_For_product) {
                // English users get a message built in English. Every other language goes through
                // showErrorAlertUrdu with its own text carrying the same available quantity. Both
                // branches restore the original quantity.
                if ("English".equals(model.getLanguageName())) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + formatter.getQtyVal(quantity_For_product).toPlainString()+" quantity available");
                    txtReturnQty.setText(formatter.getQtyVal((double)quantity.get()).toPlainString());
                }else {
                    alerts.showErrorAlertUrdu("", "\u0635\u0631\u0641 " + formatter.getQtyVal(quantity_For_product).toPlainString() +" \u0645\u0642\u062f\u0627\u0631 \u0645\u0648\u062c\u0648\u062f \u06c1\u06d2");
                    txtReturnQty.setText(formatter.getQtyVal((double)quantity.get()).toPlainString());
                }
            }
        }
    }
    /**
     * Removes the selected row and re-sums all remaining rows, the same way
     * updateTotalOnSelectionChange does. When the last row is removed the loop does not run, so
     * unlike removeRowAndUpdateTotal the old total text is kept.
     */
    private void removeRowFromProductOrder(ReturnValue rv, Formatter formatter, MouseEvent event){
        int selRow;
        selRow = tblPurchase.getSelectionModel().getSelectedIndex();
        tblPurchase.getItems().remove(selRow);
        double totalAmount1 = 0;
        ObservableList<PurchaseInsertModel> sel11 = tblPurchase.getSelectionModel().getTableView().getItems();
        for (PurchaseInsertModel model1 : sel11) {
            totalAmount1 += rv.getValuDouble(model1.getAmount().getText());
            txtTotalAmount.setText(formatter.getAmtVal(totalAmount1).toPlainString());
        }
    
    }
    /**
     * Behaves exactly like removeRowFromProductOrder: it needs a selected row, and the total is
     * left unchanged once the table becomes empty.
     */
    private void removeRowFromOrderNo(ReturnValue rv, Formatter formatter, MouseEvent event){
        int selRow;

        selRow = tblPurchase.getSelectionModel().getSelectedIndex();

        tblPurchase.getItems().remove(selRow);

        double totalAmount1 = 0;
        ObservableList<PurchaseInsertModel> sel11 = tblPurchase.getSelectionModel().getTableView().getItems();
        for (PurchaseInsertModel model1 : sel11) {
            totalAmount1 += rv.getValuDouble(model1.getAmount().getText());
            txtTotalAmount.setText(formatter.getAmtVal(totalAmount1).toPlainString());
        }
    
    }
    /**
     * Opens the product form as an overlay. paneForSupplier is shown and the new form's view is
     * added to this form's view. The form receives view and paneForSupplier as its root and pane,
     * so its own close logic can remove it from this form. Its close button is wired to
     * closeProductInsert.
     */
    private void openProductInsert(ActionEvent event){
        paneForSupplier.setVisible(true);
        ProductInsert productInsert = new ProductInsert(model);
        view.getChildren().add(productInsert.getView());
        productInsert.root=view;
        productInsert.pane=paneForSupplier;
        productInsert.statusForm=true;
        productInsert.view.setStyle("-fx-background-color:transparent");
        productInsert.hbxRight.setVisible(true);
        productInsert.btnClose.setVisible(true);
        productInsert.btnClose.setOnAction(e->closeProductInsert(productInsert,(ActionEvent)e));
    }
    /**
     * Reverses openProductInsert, refreshes the product autocomplete so a newly saved product can
     * be picked, and passes btnSave and btnDiscard to buttonShortcut again.
     */
    private void closeProductInsert(ProductInsert productInsert, ActionEvent event){
        paneForSupplier.setVisible(false);
        view.getChildren().remove(productInsert.getView());
        productAutoFill();
        hView.buttonShortcut(btnSave, null, null, null, btnDiscard, null);
    }
    /**
     * Same overlay pattern as openProductInsert, using the supplier form.
     */
    private void openSupplierInsert(ActionEvent event){
        paneForSupplier.setVisible(true);
        SupplierInsert supplier = new SupplierInsert(model);
        view.getChildren().add(supplier.getView());
        supplier.root = view;
        supplier.pane = paneForSupplier;
        supplier.statusForm = true;
        supplier.view.setStyle("-fx-background-color:transparent");
        supplier.hbxRight.setVisible(true);
        supplier.btnClose.setVisible(true);
        supplier.btnClose.setOnAction(e->closeSupplierInsert(supplier,(ActionEvent)e));
    }
    /**
     * Removes the supplier overlay, reloads the supplier autocomplete so a new supplier can be
     * picked, and passes this form's save and discard buttons to buttonShortcut again.
     */
    private void closeSupplierInsert(SupplierInsert supplier, ActionEvent event){
        paneForSupplier.setVisible(false);
        view.getChildren().remove(supplier.getView());
        supplierAutoFill();
        hView.buttonShortcut(btnSave, null, null, null, btnDiscard, null);
    }
    private void onSaveClicked(ActionEvent event){
        saveRecord(event);
    }
    /**
     * The true argument is passed to clearFields for a full reset of the form.
     */
    private void onDiscardClicked(ActionEvent event){
        clearFields(true);
    }
    /**
     * Payable is total minus advance, minus the discount, plus tax, and a percentage discount
     * takes precedence over an amount. The percentage applies to total minus advance. For example,
     * total 1000, advance 200, 10% and tax 50 give a discount of 80 and a payable of 770. The last
     * two branches are the same formula with a zero discount, and the final one also has zero tax.
     */
    private void recalcPayableAmount(ReturnValue rv, Formatter formatter, ObservableValue observable, String oldValue, String newValue){
        // if dicount_in_per is not Zero then dicount_in_per will be caculat.
        if (rv.getValuDouble(txtDiscountInPurctage) != 0) {
            double discount_in_percentage = (rv.getValuDouble(txtTotalAmount) - rv.getValuDouble(txtAdvancePaid)) * rv.getValuDouble(txtDiscountInPurctage) / 100;
            txtPayableAmount.setText(formatter.getAmtVal((rv.getValuDouble(txtTotalAmount) - (rv.getValuDouble(txtAdvancePaid))) - (discount_in_percentage) + rv.getValuDouble(txtTax)).toPlainString());
        }
        // else if dicount_in_amt is not zero then disout_in_amt will be caculat.
        else if (rv.getValuDouble(txtDiscountInAmount) != 0) {
            txtPayableAmount.setText(formatter.getAmtVal((rv.getValuDouble(txtTotalAmount) - (rv.getValuDouble(txtAdvancePaid))) - (rv.getValuDouble(txtDiscountInAmount)) + rv.getValuDouble(txtTax)).toPlainString());
        }
        // else dicount_in_amt and dicount_in_per is zero.
        else if (rv.getValuDouble(txtTax) != 0) {
            txtPayableAmount.setText(formatter.getAmtVal((rv.getValuDouble(txtTotalAmount)) - (rv.getValuDouble(txtAdvancePaid)) + rv.getValuDouble(txtTax)).toPlainString());
        } else {
            txtPayableAmount.setText(formatter.getAmtVal((rv.getValuDouble(txtTotalAmount)) - (rv.getValuDouble(txtAdvancePaid))).toPlainString());
        }
    }
    /**
     * A zero percentage re-enables the amount field and drops the discount. A nonzero percentage
     * disables the amount field so only one discount can apply, and uses the same percentage
     * formula as recalcPayableAmount.
     */
    private void onDiscountPercentChanged(ReturnValue rv, Formatter formatter, ObservableValue observable, String oldValue, String newValue){
        if (rv.getValuDouble(txtDiscountInPurctage) == 0) {
            txtDiscountInAmount.setDisable(false);
            txtPayableAmount.setText(formatter.getAmtVal((rv.getValuDouble(txtTotalAmount)- (rv.getValuDouble(txtAdvancePaid))) + rv.getValuDouble(txtTax)).toPlainString());
        }else{
            txtDiscountInAmount.setDisable(true);
            double discount_in_percentage=((rv.getValuDouble(txtTotalAmount)- (rv.getValuDouble(txtAdvancePaid)))*rv.getValuDouble(txtDiscountInPurctage))/100;
            txtPayableAmount.setText(formatter.getAmtVal((rv.getValuDouble(txtTotalAmount)-(rv.getValuDouble(txtAdvancePaid)) - (discount_in_percentage))+ rv.getValuDouble(txtTax)).toPlainString());
        }
    }
    private void recalcRemainingAmount(Formatter formatter, ReturnValue rv, ObservableValue observable, String oldValue, String newValue){
        // Remaining is payable minus paid. For example, 770 payable and 500 paid give 270. A
        // negative result shows overpayment.
        txtRemainingAmount.setText(formatter.getAmtVal(rv.getValuDouble(txtPayableAmount) - rv.getValuDouble(txtPaidAmount)).toPlainString());
    }
    /**
     * This handler tests for empty text, not for zero. Typing "0" still disables the percentage
     * field. Text such as 100, with total 1000, advance 200 and tax 50, gives a payable of 750.
     */
    private void onDiscountAmountChanged(Formatter formatter, ReturnValue rv, ObservableValue observable, String oldValue, String newValue){
        if (txtDiscountInAmount.getText().isEmpty()) {
            txtDiscountInPurctage.setDisable(false);
            txtPayableAmount.setText(formatter.getAmtVal((rv.getValuDouble(txtTotalAmount)- (rv.getValuDouble(txtAdvancePaid))) + rv.getValuDouble(txtTax)).toPlainString());
        }else{
            txtDiscountInPurctage.setDisable(true);
            txtPayableAmount.setText(formatter.getAmtVal((rv.getValuDouble(txtTotalAmount)-(rv.getValuDouble(txtAdvancePaid))) - (rv.getValuDouble(txtDiscountInAmount)) + rv.getValuDouble(txtTax)).toPlainString());
        }
    }
    /**
     * root and pane must have been set by whoever opened this form, the way openProductInsert sets
     * them on nested forms. All shortcut buttons are passed as null on close.
     */
    private void closeForm(ActionEvent event) {
        pane.setVisible(false);
        root.getChildren().removeAll(view);
        hView.buttonShortcut(null, null, null, null, null, null);
    }
}
