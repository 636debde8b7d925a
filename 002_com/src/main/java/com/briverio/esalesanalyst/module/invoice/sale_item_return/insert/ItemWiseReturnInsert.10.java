package com.briverio.esalesanalyst.module.invoice.sale_item_return.insert;
import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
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
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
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

public class ItemWiseReturnInsert {

    private final StackPane view;
    public Pane pane;
    public boolean isEdit;

    private JFXComboBox<String> cboSearchByType;
    private JFXDatePicker dpkDate;
    public JFXComboBox<String> cboInvoiceOn;
    public JFXComboBox<String> cboInvoiceType;
    private JFXTextField txtBank;
    private JFXTextField txtSlipNo;
    private JFXTextField txtDescription;
    private JFXTextField txtSalesMan;
    private JFXTextField txtBarcode;
    private JFXTextField txtCustomerName;
    private JFXTextField txtCustomerCurrentBal;
    private TableView<ItemWiseReturnModel> tblInvoice;
    private JFXTextField txtTotalAmount;
    private JFXTextField txtCharges;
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

    private final View hView;
    private final Trans hTrans;
    private final Model model;
    private final DbConnection dbCon;
    private final FBRInvoiceHandler fbrInvoiceHandler;
    private final XMLSettingManager xmlSettingManager;

    private int invoiceId;
    private boolean isAvgPurPrice;
    private boolean isSaleManOptional;
    private JFXAutoCompletePopup<AnchorPane> barcodeAutoList;

    /**
     * Overwrites every header column of an existing return with the current form values. Lookup
     * failures are logged and the update goes ahead with null ids.
     */
    private void updateInvoice(int invoiceId) {

        try {
            SQL sql = new SQL(model);
            String salesManID = null;
            String salesMan = null;
            String bankId = null;
            String slipNo = null;
            try (Connection con = dbCon.getConnection()) {
                // A salesman name that matches a staff row is stored as sales_man_id with
                // sales_man left null; an unmatched non-empty name is stored as free text in
                // sales_man, and an empty name leaves both null.
                ResultSet res = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_staff WHERE name = " + sql.getPString(txtSalesMan));
                if (res.next()) {
                    salesManID = res.getString("id");
                } else {
                    if (!txtSalesMan.getText().isEmpty()) {
                        salesMan = txtSalesMan.getText();
                    }
                }

            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            try (Connection con = dbCon.getConnection()) {
                // The bank id and slip number are saved only when the typed bank name matches a
                // tbl_bank row; otherwise both columns are written as null, and any slip number
                // typed is dropped.
                ResultSet bankResult = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_bank WHERE bank_name = " + sql.getPString(txtBank));
                if (bankResult.next()) {
                    bankId = bankResult.getString("id");
                    slipNo = txtSlipNo.getText();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            int customerId = sql.getEntityId("tbl_customer", "name =" + sql.getPString(txtCustomerName));
            ReturnValue retVal = new ReturnValue();
            // The WHERE clause carries the id while the 22 placeholders carry the field values, so
            // each setter index below must follow the column order in this SET list.
            PreparedStatement insInvoice = dbCon.prepareStatement(""
                    + "UPDATE tbl_item_wise_return SET "
                    + "date=?, customer=?, sales_man=?, sales_man_id=?, paid=?, balance=?, total=?, "
                    + "items=?, charges=?, discount=?, discount_in_per=?, payable=?, invoice_type=?, "
                    + "invoice_on=?, inv_note=?, inv_note_status=?, inv_receipt_note=?, "
                    + "bank_id=?, slip_no=?, inv_time=?, tax=?, inv_description=? WHERE id = '" + invoiceId + "'");

            try {
                ObservableList<ItemWiseReturnModel> data = tblInvoice.getSelectionModel().getTableView().getItems();
                // The items column holds the number of table rows, not a sum of quantities: three
                // rows of 5 units each are stored as 3.
                int rowCount = data.size();

                insInvoice.setString(1, dpkDate.getValue().toString());
                insInvoice.setString(2, String.valueOf(customerId));
                insInvoice.setString(3, salesMan);
                insInvoice.setString(4, salesManID);
                insInvoice.setDouble(5, retVal.getValueDouble(txtPaidAmount));
                insInvoice.setDouble(6, retVal.getValueDouble(txtTotalBalance));
                insInvoice.setDouble(7, retVal.getValueDouble(txtTotalAmount));
                insInvoice.setString(8, String.valueOf(rowCount));
                insInvoice.setDouble(9, retVal.getValueDouble(txtCharges));
                insInvoice.setDouble(10, retVal.getValueDouble(txtDiscount));
                insInvoice.setDouble(11, retVal.getValueDouble(txtDiscountInPercentage));
                insInvoice.setDouble(12, retVal.getValueDouble(txtPayable));
                insInvoice.setString(13, hTrans.transToEng(retVal.getValInString(cboInvoiceType.getSelectionModel().getSelectedItem())));
                insInvoice.setString(14, hTrans.transToEng(retVal.getValInString(cboInvoiceOn.getSelectionModel().getSelectedItem())));

                if (cbxPrintNote.isSelected()) {
                    try (Connection con = dbCon.getConnection()) {
                        ResultSet invNote = dbCon.csExecuteQuery(con, "SELECT inv_note FROM tbl_setting");
                        if (invNote.next()) {
                            insInvoice.setString(15, invNote.getString("inv_note"));
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    insInvoice.setString(16, "Show");
                } else {
                    insInvoice.setString(15, "");
                    insInvoice.setString(16, "");
                }
                String invReceiptNote = "";
                try (Connection con = dbCon.getConnection()) {
                    ResultSet invNote = dbCon.csExecuteQuery(con, "SELECT inv_receipt_note FROM tbl_setting");
                    if (invNote.next()) {
                        invReceiptNote = invNote.getString("inv_receipt_note");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                insInvoice.setString(17, invReceiptNote);
                insInvoice.setString(18, bankId);
                insInvoice.setString(19, slipNo);
                // inv_time is set to the moment of saving, so editing an invoice moves its stored
                // time to now.
                insInvoice.setTime(20, Time.valueOf(LocalTime.now()));
                insInvoice.setDouble(21, retVal.getValueDouble(txtTax));
                insInvoice.setString(22, txtDescription.getText());
                insInvoice.executeUpdate();
                // The statement's connection is closed by hand because the statement was not
                // opened in a try-with-resources block; without this call the connection stays
                // open after the update.
                insInvoice.getConnection().close();
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void getInvReceiptNoteStatus() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet set = dbCon.csExecuteQuery(con, "SELECT inv_note_status FROM tbl_setting");
            if (set.next()) {
                cbxPrintNote.setSelected(set.getBoolean("inv_note_status"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void getSalesmanName() {
        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {
            // The text field is locked whenever this mode is set, but it is filled from the
            // logged-in user only for a new return; in edit mode the stored name is kept, and
            // isSaleManOptional stays unchanged.
            ResultSet setting = dbCon.csExecuteQuery(con, "SELECT salesman_setting FROM tbl_setting WHERE salesman_setting = " + sql.getPString("Mandatory (User's Full Name)"));
            if (setting.next()) {
                txtSalesMan.setDisable(true);
                if (!isEdit) {
                    txtSalesMan.setText(model.getFullName() == null ? "" : model.getFullName());
                    isSaleManOptional = false;
                }
            } else {
                isSaleManOptional = true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void getPurPriceInInvoiceSetting() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet set = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_setting WHERE pur_price_status = "
                    + "'Avg Purchase Price'");
            // True when any settings row selects average purchase price; the selected null column
            // is never read, only whether a row exists.
            isAvgPurPrice = set.next();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Builds the tax authority invoice from the form and the table rows and sends it. On success
     * the returned invoice number is saved later on the FX thread, so the method can return before
     * that write runs.
     */
    private boolean sendFBRData(Time invTime, int customerId) {
        ReturnValue rv = new ReturnValue();
        String reason = "";
        String buyerNTNCNIC = "";
        String buyerPhoneNumber = "";
        String buyerProvince = "";
        String buyerAddress = "";
        String buyerRegistrationType = "";

        try (Connection con = dbCon.getConnection()) {
            ResultSet cus = dbCon.csExecuteQuery(con, "SELECT cnic, phone, address, province, reg_status FROM tbl_customer WHERE id = " + customerId);
            if (cus.next()) {
                buyerNTNCNIC = cus.getString("cnic");
                buyerPhoneNumber = cus.getString("phone");
                buyerProvince = cus.getString("province");
                buyerAddress = cus.getString("address");
                buyerRegistrationType = cus.getString("reg_status");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        String sellerNTNCNIC = null;
        String sellerBusinessName = null;
        String sellerProvince = null;
        String sellerAddress = null;
        try (Connection con1 = dbCon.getConnection()) {
            ResultSet expiresPro = dbCon.csExecuteQuery(con1, "SELECT business_reg, business_name, province, address FROM tbl_expire_project");
            if (expiresPro.next()) {
                sellerNTNCNIC = expiresPro.getString("business_reg");
                sellerBusinessName = expiresPro.getString("business_name");
                sellerProvince = expiresPro.getString("province");
                sellerAddress = expiresPro.getString("address");
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        double totalSalePrice = 0;
        double totalTax = 0;
        ObservableList<ItemWiseReturnModel> invoiceModels = tblInvoice.getItems();
        for (ItemWiseReturnModel model : invoiceModels) {
            totalSalePrice += rv.getValueDouble(model.getClmPrice()) * rv.getValueDouble(model.getClmQty());
            // Per-row tax is price × qty × rate / 100, for example 200 × 3 × 17 / 100 = 102.
            totalTax += (rv.getValueDouble(model.getClmPrice()) * rv.getValueDouble(model.getClmQty())) / 100 * rv.getValueDouble(model.getClmTax());
        }
        double totalDiscount;
        // A positive percentage takes precedence over the fixed discount: a total of 1000 at 5%
        // gives 50, whatever txtDiscount holds.
        if (rv.getValueDouble(txtDiscountInPercentage) > 0) {
            totalDiscount = (rv.getValueDouble(txtTotalAmount)) / 100 * rv.getValueDouble(txtDiscountInPercentage);
        } else {
            totalDiscount = rv.getValueDouble(txtDiscount);
        }

        // Takes the tax percentage out of the payable: a payable of 1170 with a tax of 17 gives
        // 1170 / 117 × 100 = 1000, and 170 is passed as the difference.
        double furtherTax = ((rv.getValueDouble(txtPayable)) / (100 + rv.getValueDouble(txtTax))) * 100;

        reason = txtDescription.getText();
        FBRInvoiceModel fbrInvoiceModel = new FBRInvoiceModel("", 0L, "Sale Item R. # " + invoiceId, null, LocalDate.now().atTime(invTime.toLocalTime()),
                txtCustomerName.getText(), "", buyerNTNCNIC, buyerPhoneNumber, totalSalePrice, totalTax, tblInvoice.getItems().size(),
                totalDiscount, (rv.getValueDouble(txtPayable) - furtherTax), rv.getValueDouble(txtPayable), FBRInvoiceHandler.getInvOnCode
                (hTrans.transToEng(cboInvoiceOn.getSelectionModel().getSelectedItem())), 3, sellerNTNCNIC, sellerBusinessName, sellerProvince, sellerAddress,
                buyerProvince, buyerAddress, buyerRegistrationType, reason, fbrInvoiceHandler.setFbrScenarioId());
        List<FBRInvoiceModel.InvoiceItem> invoiceItems = new ArrayList<>();
        for (ItemWiseReturnModel model : invoiceModels) {
            double retailPrice;
            //set retail price for retailer inv
            if ("3rd Schedule Goods".equalsIgnoreCase(model.getSaleType())) {
                // For 3rd Schedule goods the retail value is qty × MRP with the tax taken out: 2 ×
                // 118 / 1.18 = 200.
                retailPrice = rv.getValueDouble(model.getClmQty()) * (rv.getValueDouble(model.getMrpPrice())
                        / (1 + (rv.getValueDouble(model.getClmTax()) / 100)));
            } else {
                retailPrice = 0.0;
            }

            double taxCharged;
            //set tax charged for retailer inv
            if ("3rd Schedule Goods".equalsIgnoreCase(model.getSaleType())) {
                // Tax on 3rd Schedule goods is worked out from the retail value, not the sale
                // price: 200 × 18 / 100 = 36.
                taxCharged = (retailPrice * rv.getValueDouble(model.getClmTax())) / 100;
            } else {
                taxCharged = (rv.getValueDouble(model.getClmPrice()) * rv.getValueDouble(model.getClmQty()))
                        / 100 * rv.getValueDouble(model.getClmTax());
            }

            double saleValue;

            //set sale value for retailer inv
            if ("3rd Schedule Goods".equals(model.getSaleType())) {
                saleValue = rv.getValueDouble(model.getClmQty()) * rv.getValueDouble(model.getClmPrice());
            } else {
                saleValue = (rv.getValueDouble(model.getClmQty()) * rv.getValueDouble(model.getClmPrice()));
            }

            double totalValues;

            //set total amount for retailer inv
            if ("3rd Schedule Goods".equals(model.getSaleType())) {
                totalValues = saleValue + taxCharged;
            } else {
                // Non-3rd Schedule rows send the table's own total column instead of sale value
                // plus tax.
                totalValues = (rv.getValueDouble(model.getClmTotal()));
            }
            FBRInvoiceModel.InvoiceItem invoiceItem = new FBRInvoiceModel.InvoiceItem(model.getClmBarCode().getText(), model.getClmProduct().getText(), model.getPctCode(),
                    rv.getValueDouble(model.getClmQty()), rv.getValueDouble(model.getClmTax()),
                    saleValue, rv.getValueDouble(model.getClmDiscountInRs()),
                    0.0, taxCharged, totalValues, 3, null, model.getSaleType(), model.getDescription(),
                    model.getSroScheduleNo(), model.getClmUom().getValue(), retailPrice, model.getSroItemSerialNo());
            invoiceItems.add(invoiceItem);
        }
        fbrInvoiceModel.setItems(invoiceItems);
        fbrInvoiceHandler.setFbrInvoiceModel(fbrInvoiceModel);
        boolean isSent = fbrInvoiceHandler.sendFBRData();
        if (isSent) {
            // The update is posted to the FX thread, so the FBR number is written after
            // sendFBRData has returned.
            Platform.runLater(() -> {
                try {
                    PreparedStatement updateInvPrint = dbCon.prepareStatement("UPDATE tbl_item_wise_return SET fbr_invoice_no=? WHERE id=?");
                    updateInvPrint.setString(1, fbrInvoiceModel.getInvoiceNumber());
                    updateInvPrint.setInt(2, invoiceId);
                    updateInvPrint.executeUpdate();
                    updateInvPrint.getConnection().close();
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
        if (barcodeValue != null) {
            // Only the barcode and batch number settings map to themselves; any other non-null
            // stored value selects the combined barcode/product name search. A null value leaves
            // the selection unchanged.
            if (barcodeValue.equals(hTrans.trans("barcode"))) {
                cboSearchByType.getSelectionModel().select(hTrans.trans("barcode"));
            } else if (barcodeValue.equals(hTrans.trans("batch_no"))) {
                cboSearchByType.getSelectionModel().select(hTrans.trans("batch_no"));
            } else {
                cboSearchByType.getSelectionModel().select(hTrans.trans("barcode_product_name"));
            }
        }
    }

    private String getInvTaxAsSetting() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet res = dbCon.csExecuteQuery(con, "SELECT inv_tax_as FROM tbl_setting WHERE inv_tax_as IS NOT NULL");
            if (res.next()) {
                return res.getString("inv_tax_as");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // Falls back to the translated percentage label when no non-null inv_tax_as is configured
        // or the query fails.
        return hTrans.trans("tax_in_per");
    }

    private String getInvTaxAsSettingReport() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet res = dbCon.csExecuteQuery(con, "SELECT inv_tax_as FROM tbl_setting WHERE inv_tax_as IS NOT NULL");
            if (res.next()) {
                String invTaxAs = res.getString("inv_tax_as");
                // Shortens the service charges label for report headers; every other value is
                // returned as stored.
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

    private void onClearAction(ActionEvent event) {
        clearFields(true);
    }

    private void onSaveAction(ActionEvent event) {
        savePrintInvoice(event, false);
    }

    // Stores the chosen search type and switches the barcode field's autocomplete accordingly
    private void onSearchByTypeChanged(ObservableValue observable, String oldValue, String newValue) {
        XMLSettingModel xmlSettingModel = new XMLSettingModel();
        xmlSettingModel.setInvBarcode(newValue);
        xmlSettingManager.storeInvoiceSettings(xmlSettingModel);
        if (hTrans.trans("barcode").equals(newValue)) {
            // Barcode and batch searches take no suggestion popup, so the old popup's list is
            // emptied and the field released before the mode switch.
            if (barcodeAutoList != null) {
                barcodeAutoList.getSuggestions().clear();
                barcodeAutoList = null;
            }
            txtBarcode.setPromptText(hTrans.trans("barcode"));

        } else if (hTrans.trans("batch_no").equals(newValue)) {
            if (barcodeAutoList != null) {
                barcodeAutoList.getSuggestions().clear();
                barcodeAutoList = null;
            }
            txtBarcode.setPromptText(hTrans.trans("batch_no"));

        } else {
            txtBarcode.setPromptText(hTrans.trans("barcode_product_name"));
            productAndBarcodeAutofill();
        }
    }

    private void onSaveAndPrintAction(ActionEvent event) {
        savePrintInvoice(event, true);
    }

    private void openCustomerInsert(SQL sql, Formatter formatter, ActionEvent event) {
        pane.setVisible(true);
        CustomerInsert customer = new CustomerInsert(model);
        view.getChildren().add(customer.getView());
        customer.root = view;
        customer.pane = pane;
        customer.statusForm = true;
        customer.view.setStyle("-fx-background-color:transparent");
        customer.hbxRight.setVisible(true);
        customer.btnClose.setVisible(true);
        customer.txtInvoiceCustomerName = txtCustomerName;
        // Closing the customer form refreshes the name autocomplete, reassigns the invoice
        // shortcut buttons and reloads the balance of the customer now named in the field.
        customer.btnClose.setOnAction(e -> {
            pane.setVisible(false);
            view.getChildren().remove(customer.getView());
            customerAutoFill();
            hView.buttonShortcut(btnSave, null,
                    btnSaveAndPrint, null,
                    btnDiscard, null);
            try (Connection con1 = dbCon.getConnection()) {
                // The LEFT JOIN keeps a customer that has no ledger rows; SUM is then SQL NULL,
                // which getDouble reads as 0, so the balance shows zero.
                ResultSet resultSet = dbCon.csExecuteQuery(con1, "SELECT SUM(cl.amount) AS amount FROM tbl_customer AS c LEFT JOIN tbl_customer_ledger AS cl "
                        + "ON c.id = cl.customer_id WHERE c.name = " + sql.getPString(txtCustomerName));
                if (resultSet.next()) {
                    txtCustomerCurrentBal.setText(formatter.getAmtVal(resultSet.getDouble("amount")).toPlainString());
                }
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }
        });
    }

}
