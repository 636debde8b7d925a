package com.briverio.esalesanalyst.module.invoice.memorized.insert;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.fbr.FBRInvoiceHandler;
import com.briverio.esalesanalyst.helper.fbr.FBRInvoiceModel;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.helper.xml_writer.XMLSettingManager;
import com.briverio.esalesanalyst.helper.xml_writer.XMLSettingModel;
import com.briverio.esalesanalyst.module.customer.detail.insert.CustomerInsert;
import com.briverio.esalesanalyst.module.invoice.detail.insert.AltProductSelect;
import com.briverio.esalesanalyst.module.invoice.detail.insert.CashOnChange;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.scene.control.TableView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

public class MemorizedInvoiceInsert {

    private final StackPane view;

    private JFXComboBox<String> cboSearchByType;

    public JFXComboBox<String> cboInvoiceOn;

    public JFXComboBox<String> cboInvoiceType;

    private JFXTextField txtBarcode;

    private JFXTextField txtCustomerName;

    private JFXTextField txtCustomerCurrentBal;

    private TableView<MemorizedInvoiceModel> tblInvoice;

    private JFXTextField txtTotalAmount;

    private JFXTextField txtDiscount;

    private JFXTextField txtDiscountInPercentage;

    private JFXTextField txtTax;

    private JFXTextField txtPayable;

    private JFXTextField txtPaidAmount;

    private JFXButton btnUpdate;

    private JFXButton btnSaveAndPrint;

    private JFXButton btnSave;

    private JFXButton btnDiscard;

    private JFXCheckBox chkEnableCashChange;

    private Pane paneForCustomer;

    private int invoiceId;

    private boolean isAvgPurPrice;

    private JFXAutoCompletePopup<AnchorPane> productAutoList;

    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final DbConnection dbCon;
    private final XMLSettingManager xmlSettingManager;
    private final FBRInvoiceHandler fbrInvoiceHandler;

    private boolean isCashChangedOpened;
    private double cashChangePaid;

    private void getPurPriceInInvoiceSetting() {

        try (Connection con = dbCon.getConnection()) {

            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_setting WHERE pur_price_status = 'Avg Purchase Price'");
            // The flag is true only when at least one settings row has the average purchase price
            // status. A failed query leaves the previous value in place.
            isAvgPurPrice = rs.next();

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    // Builds the FBR invoice from the table rows, sends it and stores the returned FBR invoice number
    private boolean sendFBRData(Time invTime, int customerId) {

        ReturnValue rv = new ReturnValue();

        String reason = "";
        String cnic = "";
        String phone = "";
        String buyerProvince = "";
        String buyerAddress = "";
        String buyerRegistrationType = "";

        try (Connection con = dbCon.getConnection()) {

            // If the customer row is missing, or the query fails and is only logged, the buyer
            // fields stay as empty strings and the invoice is still sent with them.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT cnic, phone, address, province, reg_status FROM tbl_customer WHERE id = " + customerId);

            if (rs.next()) {

                cnic = rs.getString("cnic");
                phone = rs.getString("phone");
                buyerProvince = rs.getString("province");
                buyerAddress = rs.getString("address");
                buyerRegistrationType = rs.getString("reg_status");
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        String sellerNTNCNIC = null;
        String sellerBusinessName = null;
        String sellerProvince = null;
        String sellerAddress = null;

        try (Connection con1 = dbCon.getConnection()) {

            // Only the first row of tbl_expire_project is used. If there is none, or the query
            // fails, the seller fields are passed on as null.
            ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT business_reg, business_name, province, address FROM tbl_expire_project");

            if (rs1.next()) {

                sellerNTNCNIC = rs1.getString("business_reg");
                sellerBusinessName = rs1.getString("business_name");
                sellerProvince = rs1.getString("province");
                sellerAddress = rs1.getString("address");
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        double totalSalePrice = 0;
        double totalTax = 0;

        ObservableList<MemorizedInvoiceModel> invoiceModels = tblInvoice.getItems();

        for (MemorizedInvoiceModel model : invoiceModels) {

            totalSalePrice += (rv.getValueDouble(model.getClmPrice()) * rv.getValueDouble(model.getClmQty()));
            // Row tax is (price × qty / 100) × tax percent. For example, a price of 200, qty 3 and
            // tax 17 gives 600 / 100 × 17 = 102.
            totalTax += (((rv.getValueDouble(model.getClmPrice()) * rv.getValueDouble(model.getClmQty())) / 100) * rv.getValueDouble(model.getClmTax()));
        }

        double totalDiscount;

        // A percentage discount above zero takes precedence over the fixed discount field. For
        // example, a total of 2000 at 5% gives a discount of 100, and txtDiscount is then ignored.
        if (rv.getValueDouble(txtDiscountInPercentage) > 0) {

            totalDiscount = (rv.getValueDouble(txtTotalAmount) / 100 * rv.getValueDouble(txtDiscountInPercentage));
        } else {

            totalDiscount = rv.getValueDouble(txtDiscount);
        }

        // The payable amount is treated as tax-inclusive, so dividing by (100 + tax) and
        // multiplying by 100 gives the amount before tax. The difference is what gets reported.
        // For example, with a payable of 1150 and a tax of 15, this gives 1000 and the value sent
        // is 150.
        double furtherTax = (rv.getValueDouble(txtPayable) / (100 + rv.getValueDouble(txtTax))) * 100;

        // The item count sent is the number of table rows, whatever the quantity in each row.
        FBRInvoiceModel fbrInvoiceModel = new FBRInvoiceModel(
                "",
                0L,
                "Inv # " + invoiceId,
                null,
                LocalDate.now().atTime(invTime.toLocalTime()),
                txtCustomerName.getText(),
                "",
                cnic,
                phone,
                totalSalePrice,
                totalTax,
                tblInvoice.getItems().size(),
                totalDiscount,
                rv.getValueDouble(txtPayable) - furtherTax,
                rv.getValueDouble(txtPayable),
                FBRInvoiceHandler.getInvOnCode(hTrans.transToEng(cboInvoiceOn.getSelectionModel().getSelectedItem())),
                1,
                sellerNTNCNIC,
                sellerBusinessName,
                sellerProvince,
                sellerAddress,
                buyerProvince,
                buyerAddress,
                buyerRegistrationType,
                reason,
                fbrInvoiceHandler.setFbrScenarioId()
        );

        List<FBRInvoiceModel.InvoiceItem> invoiceItems = new ArrayList<>();

        for (MemorizedInvoiceModel model : invoiceModels) {

            double retailPrice;

            if ("3rd Schedule Goods".equalsIgnoreCase(model.getSaleType())) {

                // For third-schedule goods, the retail value comes from the MRP with tax removed,
                // multiplied by the quantity. For example, qty 2, MRP 118 and tax 18 give 2 × 118
                // / 1.18 = 200. Every other sale type reports 0.
                retailPrice = rv.getValueDouble(model.getClmQty()) * (rv.getValueDouble(model.getLblMrpPrice()) / (1 + (rv.getValueDouble(model.getClmTax()) / 100)));
            } else {

                retailPrice = 0;
            }

            double taxCharged;

            if ("3rd Schedule Goods".equalsIgnoreCase(model.getSaleType())) {

                // Third-schedule tax is charged on the retail value rather than the sale price.
                // With the numbers above, 200 × 18 / 100 = 36.
                taxCharged = (retailPrice * rv.getValueDouble(model.getClmTax()) / 100);
            } else {

                taxCharged = (((rv.getValueDouble(model.getClmPrice()) * rv.getValueDouble(model.getClmQty())) / 100) * rv.getValueDouble(model.getClmTax()));
            }

            double saleValue;

            // Both branches compute qty × price, so the sale value is the same whatever the sale
            // type.
            if (("3rd Schedule Goods".equals(model.getSaleType()))) {

                saleValue = rv.getValueDouble(model.getClmQty()) * rv.getValueDouble(model.getClmPrice());
            } else {

                saleValue = rv.getValueDouble(model.getClmQty()) * rv.getValueDouble(model.getClmPrice());
            }

            double totalValues;

            // Third-schedule totals are rebuilt as sale value plus tax, while other rows take the
            // table's own total column as it stands.
            if (("3rd Schedule Goods".equals(model.getSaleType()))) {

                totalValues = (saleValue + taxCharged);
            } else {

                totalValues = rv.getValueDouble(model.getClmTotal());
            }

            FBRInvoiceModel.InvoiceItem invoiceItem = new FBRInvoiceModel.InvoiceItem(
                    model.getClmBarCode().getText(),
                    model.getClmProduct().getText(),
                    model.getPctCode(),
                    rv.getValueDouble(model.getClmQty()),
                    rv.getValueDouble(model.getClmTax()),
                    saleValue,
                    rv.getValueDouble(model.getClmDiscountInRs()),
                    0,
                    taxCharged,
                    totalValues,
                    1,
                    null,
                    model.getSaleType(),
                    model.getDescription(),
                    model.getSroScheduleNo(),
                    model.getClmUom().getValue(),
                    retailPrice,
                    model.getSroItemSerialNo()
            );

            invoiceItems.add(invoiceItem);
        }

        fbrInvoiceModel.setItems(invoiceItems);

        fbrInvoiceHandler.setFbrInvoiceModel(fbrInvoiceModel);

        boolean isSent = fbrInvoiceHandler.sendFBRData();

        if (isSent) {

            // The FBR number is written later on the FX thread, so this method returns isSent
            // before the invoice row is updated. Callers must not read fbr_invoice_no straight
            // after this returns.
            Platform.runLater(() -> {

                try {

                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_invoice SET fbr_invoice_no=? WHERE id=?");
                    ps.setString(1, fbrInvoiceModel.getInvoiceNumber());
                    ps.setInt(2, invoiceId);
                    ps.executeUpdate();
                    ps.getConnection().close();

                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            });
        }

        return isSent;
    }

    private void readSetting() {

        XMLSettingModel xmlSettingModel = new XMLSettingModel();
        xmlSettingManager.readInvoiceSettings(xmlSettingModel);

        String barcodeValue = xmlSettingModel.getInvBarcode();

        // When no barcode setting is stored, the current selection is left alone. Any stored value
        // that is neither barcode nor batch number selects the combined barcode/product-name
        // search.
        if (barcodeValue != null) {

            if (barcodeValue.equals(hTrans.trans("barcode"))) {
                cboSearchByType.getSelectionModel().select(hTrans.trans("barcode"));
            } else if (barcodeValue.equals(hTrans.trans("batch_no"))) {
                cboSearchByType.getSelectionModel().select(hTrans.trans("batch_no"));
            } else {
                cboSearchByType.getSelectionModel().select(hTrans.trans("barcode_product_name"));
            }
        }

        String enableCashChange = xmlSettingModel.getEnableCashChange();
        // A missing setting parses as false, so cash change starts disabled.
        chkEnableCashChange.setSelected(Boolean.parseBoolean(enableCashChange));
    }

    private String getInvTaxAsSetting() {

        try (Connection con = dbCon.getConnection()) {

            // Only rows with a non-null inv_tax_as are read, so the value returned here is never
            // null from the database. With no such row, or on failure, the translated tax-percent
            // label is used instead.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT inv_tax_as FROM tbl_setting WHERE inv_tax_as IS NOT NULL");

            if (rs.next()) {

                return rs.getString("inv_tax_as");
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return hTrans.trans("tax_in_per");
    }

    private String getInvTaxAsSettingReport() {

        try (Connection con = dbCon.getConnection()) {

            // The IS NOT NULL filter ensures the equals call below always has a string to work on.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT inv_tax_as FROM tbl_setting WHERE inv_tax_as IS NOT NULL");

            if (rs.next()) {

                String invTaxAs = rs.getString("inv_tax_as");

                // shorter label for the report
                if (invTaxAs.equals("Service Charges (%)")) {
                    invTaxAs = "Charges(%)";
                }

                return invTaxAs;

            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return hTrans.trans("tax_in_per");
    }

    private void _lambda$showCashChange$65(CashOnChange cashOnChange, javafx.event.ActionEvent event1) {

        paneForCustomer.setVisible(false);
        view.getChildren().remove(cashOnChange.getView());
        isCashChangedOpened = false;

        // Closing the cash-change form clears the flag and gives the shortcuts back to the invoice
        // buttons.
        hView.buttonShortcut(btnSave, btnUpdate, btnSaveAndPrint, null, btnDiscard, null);
    }

    private void _lambda$showCashChange$64(CashOnChange cashOnChange, ReturnValue rv, javafx.event.ActionEvent event1) {

        // When the required fields are empty, nothing is saved and focus returns to the paid
        // amount field.
        if (cashOnChange.isNotFieldsEmpty()) {

            cashChangePaid = rv.getValueDouble(cashOnChange.txtPaidAmount);
            isCashChangedOpened = true;

            // The paid amount and the flag are set before firing save, so the save handler can see
            // the cash tendered. Closing the form afterwards resets isCashChangedOpened to false,
            // so the flag is only true for the duration of this save.
            btnSaveAndPrint.fire();
            cashOnChange.btnClose.fire();
        } else {
            cashOnChange.txtPaidAmount.requestFocus();
        }
    }

    private void _lambda$showCashChange$63(CashOnChange cashOnChange, ReturnValue rv, javafx.event.ActionEvent event1) {

        if (cashOnChange.isNotFieldsEmpty()) {

            cashChangePaid = rv.getValueDouble(cashOnChange.txtPaidAmount);
            isCashChangedOpened = true;

            // Same order as the save-and-print path: record the paid amount and set the flag, then
            // save, then close.
            btnSave.fire();
            cashOnChange.btnClose.fire();
        } else {
            cashOnChange.txtPaidAmount.requestFocus();
        }
    }

    private void _lambda$load$59(javafx.event.ActionEvent event) {
        // Discard passes true to clearFields.
        clearFields(true);
    }

    private void _lambda$load$58(javafx.event.ActionEvent event) {
        // This and the handler at 469 share savePrintInvoice and differ only in the boolean
        // passed.
        savePrintInvoice(event, false);
    }

    /**
     * The checkbox state is saved to the invoice settings on every change. Enabling it clears and
     * locks the customer name and paid amount, and disabling it unlocks them without restoring the
     * old name.
     */
    private void _lambda$load$57(ObservableValue observable, Boolean oldValue, Boolean newValue) {

        XMLSettingModel xmlSettingModel = new XMLSettingModel();
        xmlSettingModel.setEnableCashChange(String.valueOf(chkEnableCashChange.isSelected()));
        xmlSettingManager.storeInvoiceSettings(xmlSettingModel);

        if (newValue) {

            txtCustomerName.clear();
            txtCustomerName.setDisable(true);
            txtPaidAmount.setDisable(true);
        } else {

            txtCustomerName.setDisable(false);
            txtPaidAmount.setDisable(false);
        }
    }

    /**
     * The chosen search type is saved on every change. Barcode and batch searches discard the
     * autocomplete popup so its suggestions stop appearing. Any other choice builds the
     * product/barcode autofill again.
     */
    private void _lambda$load$56(ObservableValue observable, String oldValue, String newValue) {

        XMLSettingModel xmlSettingModel = new XMLSettingModel();
        xmlSettingModel.setInvBarcode(newValue);
        xmlSettingManager.storeInvoiceSettings(xmlSettingModel);

        if (hTrans.trans("barcode").equals(newValue)) {

            if (productAutoList != null) {
                productAutoList.getSuggestions().clear();
                productAutoList = null;
            }

            txtBarcode.setPromptText(hTrans.trans("barcode"));
        } else if (hTrans.trans("batch_no").equals(newValue)) {

            if (productAutoList != null) {
                productAutoList.getSuggestions().clear();
                productAutoList = null;
            }

            txtBarcode.setPromptText(hTrans.trans("batch_no"));
        } else {

            txtBarcode.setPromptText(hTrans.trans("barcode_product_name"));
            productAndBarcodeAutofill();
        }
    }

    private void _lambda$load$55(javafx.event.ActionEvent event) {
        savePrintInvoice(event, true);
    }

    // Reprices every invoice row for the selected invoice type
    private void _lambda$otherVariableAction$53(SQL sql, Formatter formatter, ReturnValue rv, ObservableValue observable, String oldValue, String newValue) {

        // Each row's price becomes the list price for the chosen invoice type multiplied by the
        // row's size. For example, a sales price of 50 with size 12 gives 600. The batch-specific
        // price is tried first. If neither lookup finds a row, the price is left unchanged.
        if (!tblInvoice.getItems().isEmpty()) {

            ObservableList<MemorizedInvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            int count = sel.size();

            for (int i = 0; i < count; i++) {

                MemorizedInvoiceModel model = sel.get(i);

                try (Connection con = dbCon.getConnection()) {

                    PreparedStatement ps4 = con.prepareStatement("SELECT p.purchase_price,p.sales_price,p.whole_sale_price,p.comment FROM tbl_price_list as p where p_id = ? AND batch_no = ?");
                    ps4.setString(1, String.valueOf(model.getProductId()));
                    ps4.setString(2, model.getClmBatchNo().getText());
                    ResultSet rs4 = ps4.executeQuery();
                    if (rs4.next()) {

                        if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("retail"))) {
                            model.getClmPrice().setText(formatter.getAmtVal(rs4.getDouble("sales_price") * rv.getValueDouble(model.getClmSize().getText())).toPlainString());
                        } else if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("comment"))) {
                            model.getClmPrice().setText(formatter.getAmtVal(rs4.getDouble("comment") * rv.getValueDouble(model.getClmSize())).toPlainString());
                        } else {
                            model.getClmPrice().setText(formatter.getAmtVal(rs4.getDouble("whole_sale_price") * rv.getValueDouble(model.getClmSize().getText())).toPlainString());
                        }
                        // The comment price is refreshed on every match, whichever invoice type is
                        // selected.
                        model.getLblComment().setText(formatter.getAmtVal(rs4.getDouble("comment") * rv.getValueDouble(model.getClmSize())).toPlainString());

                    } else {
                        // no price for this batch: fall back to the latest stock entry's price
                        try (Connection con1 = dbCon.getConnection()) {

                            // The fallback takes the price joined to the product's most recent
                            // incoming stock entry, ordered by date and then id, so the latest
                            // entry wins when dates are equal.
                            PreparedStatement ps5 = con1.prepareStatement("SELECT pl.sales_price, pl.whole_sale_price, pl.comment FROM tbl_stock as s LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id WHERE product_id = ? AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                            ps5.setString(1, String.valueOf(model.getProductId()));
                            ResultSet rs5 = ps5.executeQuery();

                            if (rs5.next()) {
                                if (Objects.equals(cboInvoiceType.getSelectionModel().getSelectedItem(), hTrans.trans("retail"))) {
                                    model.getClmPrice().setText(formatter.getAmtVal(rs5.getDouble("sales_price") * rv.getValueDouble(model.getClmSize().getText())).toPlainString());
                                } else if (cboInvoiceType.getSelectionModel().getSelectedItem().equals(hTrans.trans("comment"))) {
                                    model.getClmPrice().setText(formatter.getAmtVal(rs5.getDouble("comment") * rv.getValueDouble(model.getClmSize())).toPlainString());
                                } else {
                                    model.getClmPrice().setText(formatter.getAmtVal(rs5.getDouble("whole_sale_price") * rv.getValueDouble(model.getClmSize().getText())).toPlainString());
                                }
                                model.getLblComment().setText(formatter.getAmtVal(rs5.getDouble("comment") * rv.getValueDouble(model.getClmSize())).toPlainString());
                            }

                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }

                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    private void _lambda$otherVariableAction$52(SQL sql, Formatter formatter, javafx.event.ActionEvent event) {

        paneForCustomer.setVisible(true);
        // The customer form is shown as an overlay on this view. It writes back into
        // txtCustomerName, and its close button is rewired to refresh this screen.
        CustomerInsert customer = new CustomerInsert(model);
        view.getChildren().add(customer.getView());
        customer.root = view;
        customer.pane = paneForCustomer;
        customer.statusForm = true;
        customer.view.setStyle("-fx-background-color:transparent");
        customer.hbxRight.setVisible(true);
        customer.btnClose.setVisible(true);
        customer.txtInvoiceCustomerName = txtCustomerName;
        customer.btnClose.setOnAction(e -> _lambda$otherVariableAction$51(customer, sql, formatter, e));
    }

    private void _lambda$otherVariableAction$51(CustomerInsert customer, SQL sql, Formatter formatter, javafx.event.ActionEvent event1) {

        paneForCustomer.setVisible(false);
        view.getChildren().remove(customer.getView());

        // The customer list is reloaded first so that a customer just added can be found, before
        // the balance is looked up by name.
        customerRecord();

        // Keyboard shortcuts are rebound to this screen's buttons after the overlay closes.
        hView.buttonShortcut(btnSave, btnUpdate, btnSaveAndPrint, null, btnDiscard, null);

        try (Connection con1 = dbCon.getConnection()) {

            // The balance is the sum of all ledger amounts for customers with this name. A
            // customer with no ledger rows gives a null sum, which shows as 0.
            PreparedStatement ps1 = con1.prepareStatement("SELECT SUM(cl.amount) AS amount FROM tbl_customer AS c LEFT JOIN tbl_customer_ledger AS cl ON c.id = cl.customer_id WHERE c.name = ?");
            ps1.setString(1, txtCustomerName.getText());
            ResultSet rs1 = ps1.executeQuery();
            if (rs1.next()) {
                txtCustomerCurrentBal.setText(formatter.getAmtVal(rs1.getDouble("amount")).toPlainString());
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void _lambda$otherVariableAction$50(javafx.event.ActionEvent event) {

        paneForCustomer.setVisible(true);
        AltProductSelect altProductSelect = new AltProductSelect(model);
        view.getChildren().add(altProductSelect.getView());
        altProductSelect.root = view;
        altProductSelect.pane = paneForCustomer;
        altProductSelect.getView().setStyle("-fx-background-color:transparent");
        altProductSelect.lblHeader.setText(hTrans.trans("select_alt_product"));

        // Focus is requested on a later pulse, after the overlay has been added to the scene, so
        // that the request takes effect.
        Platform.runLater(() -> altProductSelect.txtSearchByProductName.requestFocus());

        altProductSelect.tblAltProductDetails.setOnMouseClicked(e -> _lambda$otherVariableAction$46(altProductSelect, e));

        altProductSelect.tblAltProductDetails.setOnKeyPressed(e -> _lambda$otherVariableAction$47(altProductSelect, e));

        altProductSelect.btnSelect.setOnAction(e -> _lambda$otherVariableAction$48(altProductSelect, e));

        altProductSelect.btnCancel.setOnAction(e -> _lambda$otherVariableAction$49(altProductSelect, e));
    }

    private void _lambda$otherVariableAction$49(AltProductSelect altProductSelect, javafx.event.ActionEvent event1) {

        paneForCustomer.setVisible(false);
        view.getChildren().remove(altProductSelect.getView());

        // Shortcuts are restored to this screen once the alternative-product overlay is removed.
        hView.buttonShortcut(btnSave, btnUpdate, btnSaveAndPrint, null, btnDiscard, null);
    }
}
