package com.briverio.esalesanalyst.module.invoice.detail.insert;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.fbr.FBRInvoiceHandler;
import com.briverio.esalesanalyst.helper.fbr.FBRInvoiceModel;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.helper.xml_writer.XMLSettingManager;
import com.briverio.esalesanalyst.helper.xml_writer.XMLSettingModel;
import java.sql.Connection;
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

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.scene.control.TableView;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

public class InvoiceInsert {

    // region Variables
    private final StackPane view;
    public Pane pane;

    //View Variables
    private JFXComboBox<String> cboSearchByType;
    private JFXDatePicker dpkDate;
    public JFXComboBox<String> cboInvoiceOn;
    public JFXComboBox<String> cboInvoiceType;
    private JFXTextField txtBank;
    private JFXTextField txtSlipNo;
    private JFXTextField txtDescription;
    private JFXTextField txtSalesMan;
    private JFXTextField txtCustomerName;
    private TableView<InvoiceModel> tblInvoice;
    private JFXTextField txtTotalAmount;
    private JFXTextField txtCharges;
    private JFXTextField txtDiscount;
    private JFXTextField txtDiscountInPercentage;
    private JFXTextField txtTax;
    private JFXTextField txtPayable;
    private JFXTextField txtPaidAmount;
    private JFXTextField txtTotalBalance;
    private JFXCheckBox cbxPrintNote;
    private JFXCheckBox cbxSendSMS;
    public JFXButton btnMemorize;
    private JFXButton btnSaveAndPrint, btnSave, btnDiscard;
    private JFXCheckBox chkEnableCashChange;
    private int invoiceId;
    public boolean isEdit;
    private boolean isAvgPurPrice;
    private boolean isSaleManOptional;

    //Other Variables
    private final Model model;

    private final View hView;
    private final Trans hTrans;
    private final DbConnection dbCon;
    private final XMLSettingManager xmlSettingManager;
    private final FBRInvoiceHandler fbrInvoiceHandler;

    //Cash Change Variables
    private boolean isCashChangedOpened;
    private double cashChangePaid;
    // endregion


    // region Memorize Invoice

    private void saveMemorizeInvoiceDetails(final int invoice_Id) {
        final SQL sql = new SQL(model);
        ReturnValue retVal = new ReturnValue();
        try {
            // region Save Memorize Invoice into the Database
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_memorize_invoice_detail(invoice_id, p_id, qty, bonus_qty, price, amt, batch_no, tax, mrp, discount, discount_in_amt, uom, packing) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)");
            // Every row in the grid is saved, not only the selected ones; getItems returns all
            // items.
            ObservableList<InvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            for (int i = 0; i < sel.size(); i++) {
                InvoiceModel model = sel.get(i);
                // The UOM is looked up by its category name and stored as text.
                int uomId = sql.getEntityId("tbl_uom", " category_name = " + sql.getPString(model.getClmUom().getSelectionModel().getSelectedItem()));
                ps.setInt(1, invoice_Id);
                ps.setInt(2, model.getProductId());
                ps.setDouble(3, retVal.getValueDouble(model.getClmQty()));
                ps.setDouble(4, retVal.getValueDouble(model.getClmBonusQty()));
                ps.setDouble(5, retVal.getValueDouble(model.getClmPrice()));
                ps.setDouble(6, retVal.getValueDouble(model.getClmTotal()));
                ps.setString(7, model.getClmBatchNo().getText());
                ps.setDouble(8, retVal.getValueDouble(model.getClmTax().getText()));
                ps.setDouble(9, retVal.getValueDouble(model.getMrpPrice().getText()));
                // Zero or negative discounts are stored as NULL rather than 0, so readers must
                // treat NULL as no discount.
                if (retVal.getValueDouble(model.getClmDiscount()) > 0.0) {
                    ps.setDouble(10, retVal.getValueDouble(model.getClmDiscount().getText()));
                } else {
                    ps.setNull(10, Types.NULL);
                }
                if (retVal.getValueDouble(model.getClmDiscountInRs()) > 0.0) {
                    ps.setDouble(11, retVal.getValueDouble(model.getClmDiscountInRs().getText()));
                } else {
                    ps.setNull(11, Types.NULL);
                }
                ps.setString(12, String.valueOf(uomId));
                ps.setInt(13, retVal.getValueInt(model.getClmSize()));
                ps.addBatch();
            }
            // All rows go in a single batch; a failure is only logged, so the header may exist
            // with partial or no details.
            ps.executeBatch();
            // endregion
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    // endregion


    // region Invoice
    private void updateInvoice(int invoiceId) {
        try {
            final SQL sql = new SQL(model);
            // Get Salesman ID
            String salesManID = null;
            String salesMan = null;
            // A name that matches a staff row stores only its id; a free-typed name that matches
            // nothing is stored as text with a null id.
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_staff WHERE name = " + sql.getPString(txtSalesMan));
                if (rs1.next()) {
                    salesManID = rs1.getString("id");
                } else {
                    if (!txtSalesMan.getText().isEmpty()) {
                        salesMan = txtSalesMan.getText();
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Bank Condition
            String bankId = null;
            String slipNo = null;
            // The slip number is kept only when the bank name resolves, so a slip with no known
            // bank is stored as null.
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs2 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_bank WHERE bank_name = " + sql.getPString(txtBank));
                if (rs2.next()) {
                    bankId = rs2.getString("id");
                    slipNo = txtSlipNo.getText();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            //get customer ID
            int customerId = sql.getEntityId("tbl_customer", "name =" + sql.getPString(txtCustomerName));

            ReturnValue retVal = new ReturnValue();
            // The invoice id is built into the SQL text while every other value is bound as a
            // parameter.
            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_invoice SET date=?, customer=?, sales_man=?, sales_man_id=?, paid=?, balance=?, total=?, items=?, charges=?, discount=?, discount_in_per=?, payable=?, invoice_type=?, invoice_on=?, inv_note=?, inv_note_status=?, inv_receipt_note=?, bank_id=?, slip_no=?, inv_time=?, tax=?, inv_description=? WHERE id = '" + invoiceId + "'");
            try {
                ObservableList<InvoiceModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
                int row_Count = sel.size();

                // dpkDate must hold a value here, otherwise toString throws before the update
                // runs.
                ps.setString(1, dpkDate.getValue().toString());
                ps.setString(2, String.valueOf(customerId));
                ps.setString(3, salesMan);
                ps.setString(4, salesManID);
                ps.setDouble(5, retVal.getValueDouble(txtPaidAmount));
                ps.setDouble(6, retVal.getValueDouble(txtTotalBalance));
                ps.setDouble(7, retVal.getValueDouble(txtTotalAmount));
                // The item count is the number of grid rows, stored as text.
                ps.setString(8, String.valueOf(row_Count));
                ps.setDouble(9, retVal.getValueDouble(txtCharges));
                ps.setDouble(10, retVal.getValueDouble(txtDiscount));
                ps.setDouble(11, retVal.getValueDouble(txtDiscountInPercentage));
                ps.setDouble(12, retVal.getValueDouble(txtPayable));
                ps.setString(13, hTrans.transToEng(retVal.getValInString(cboInvoiceType.getSelectionModel().getSelectedItem())));
                ps.setString(14, hTrans.transToEng(retVal.getValInString(cboInvoiceOn.getSelectionModel().getSelectedItem())));
                // With the print note on, column 15 gets the note from settings; if tbl_setting
                // has no row, parameter 15 is never bound and executeUpdate fails.
                if (cbxPrintNote.isSelected()) {
                    try (Connection con = dbCon.getConnection()) {
                        ResultSet rs = dbCon.csExecuteQuery(con, "SELECT inv_note FROM tbl_setting");
                        if (rs.next()) {
                            ps.setString(15, rs.getString("inv_note"));
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    // "Show" is the marker stored for a printed note; an empty string means the
                    // note is off.
                    ps.setString(16, "Show");
                } else {
                    ps.setString(15, "");
                    ps.setString(16, "");
                }
                String invReceiptNote = "";
                // The receipt note is saved on every update, whether or not the print note is
                // selected, and falls back to an empty string.
                try (Connection con = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT inv_receipt_note FROM tbl_setting");
                    if (rs.next()) {
                        invReceiptNote = rs.getString("inv_receipt_note");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                ps.setString(17, invReceiptNote);
                ps.setString(18, bankId);
                ps.setString(19, slipNo);
                // Each update overwrites inv_time with the current clock time rather than keeping
                // the original time.
                ps.setTime(20, Time.valueOf(LocalTime.now()));
                ps.setDouble(21, retVal.getValueDouble(txtTax));
                ps.setString(22, txtDescription.getText());

                ps.executeUpdate();
                ps.getConnection().close();
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void getInvReceiptNoteStatus() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT inv_note_status, sms_invoice_default FROM tbl_setting");
            if (rs.next()) {
                cbxPrintNote.setSelected(rs.getBoolean("inv_note_status"));
                cbxSendSMS.setSelected(rs.getBoolean("sms_invoice_default"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    // endregion

    // region Other Methods

    private void getSalesmanName() {
        final SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {
            // The salesman field is locked whenever this setting is active, but the user's full
            // name is filled in only for new invoices so an edited invoice keeps its stored
            // salesman.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT salesman_setting FROM tbl_setting WHERE salesman_setting = " + sql.getPString("Mandatory (User's Full Name)"));
            if (rs.next()) {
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
            // Only the presence of a matching row matters, so any value other than 'Avg Purchase
            // Price' counts as false.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_setting WHERE pur_price_status = 'Avg Purchase Price'");
            isAvgPurPrice = rs.next();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    // endregion


    // region FBR Methods
    private boolean sendFBRData(Time invTime, int customerId) {
        ReturnValue rv = new ReturnValue();
        String reason = "";
        String cnic = "";
        String phone = "";
        String buyerProvince = "";
        String buyerAddress = "";
        String buyerRegistrationType = "";

        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT cnic, phone, address, province, reg_status FROM tbl_customer WHERE id = " + customerId);
            // If the customer row is missing these stay empty strings; a row with null columns
            // sets them to null.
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

        try (Connection con1 = dbCon.getConnection()){
            ResultSet rs1 = dbCon.csExecuteQuery(con1,"SELECT business_reg, business_name, province, address FROM tbl_expire_project");
            // Only the first row of tbl_expire_project is read; with no row the seller fields stay
            // null.
            if (rs1.next()) {
                sellerNTNCNIC = rs1.getString("business_reg");
                sellerBusinessName = rs1.getString("business_name");
                sellerProvince = rs1.getString("province");
                sellerAddress = rs1.getString("address");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        double totalSalePrice = 0.0;
        double totalTax = 0.0;
        ObservableList<InvoiceModel> invoiceModels = tblInvoice.getItems();
        for (InvoiceModel model : invoiceModels) {
            totalSalePrice += (rv.getValueDouble(model.getClmPrice()) * rv.getValueDouble(model.getClmQty()));
            // Tax per row is price times quantity times the tax percentage, e.g. price 50, qty 4,
            // tax 17 gives 200 / 100 * 17 = 34.
            totalTax += (((rv.getValueDouble(model.getClmPrice()) * rv.getValueDouble(model.getClmQty()) / 100) * rv.getValueDouble(model.getClmTax())));
        }

        double totalDiscount;
        // A percentage discount takes precedence over the flat discount field whenever it is above
        // zero, e.g. a total of 2000 at 5% gives 100.
        if (rv.getValueDouble(txtDiscountInPercentage) > 0) {
            totalDiscount = rv.getValueDouble(txtTotalAmount) / 100 * rv.getValueDouble(txtDiscountInPercentage);
        } else {
            totalDiscount = rv.getValueDouble(txtDiscount);
        }

        // Treats the payable as tax-inclusive and strips the tax percentage out, e.g. payable 1170
        // with tax 17 gives 1170 / 117 * 100 = 1000, so the value passed next is 170.
        double furtherTax = (rv.getValueDouble(txtPayable) / (100 + rv.getValueDouble(txtTax)) * 100);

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
        for (InvoiceModel model : invoiceModels) {
            double retailPrice;
            // The first two checks ignore case, but the saleValue and totalValues checks match
            // "3rd Schedule Goods" exactly, so a differently cased sale type takes mixed branches.
            if ("3rd Schedule Goods".equalsIgnoreCase(model.getSaleType())) {
                // For third-schedule goods the retail value comes from the MRP with its tax
                // removed, times the quantity, e.g. MRP 117, tax 17, qty 2 gives 2 * (117 / 1.17)
                // = 200.
                retailPrice = rv.getValueDouble(model.getClmQty()) * (rv.getValueDouble(model.getMrpPrice()) / (1 + rv.getValueDouble(model.getClmTax()) / 100));
            } else {
                retailPrice = 0;
            }

            double taxCharged;
            if ("3rd Schedule Goods".equalsIgnoreCase(model.getSaleType())) {
                // Third-schedule tax is charged on the derived retail value, not on the sale
                // price; with the numbers above it is 200 * 17 / 100 = 34.
                taxCharged = (retailPrice * rv.getValueDouble(model.getClmTax()) / 100);
            } else {
                taxCharged = (rv.getValueDouble(model.getClmPrice()) * rv.getValueDouble(model.getClmQty()) / 100) * rv.getValueDouble(model.getClmTax());
            }

            double saleValue;
            if ("3rd Schedule Goods".equals(model.getSaleType())) {
                saleValue = (rv.getValueDouble(model.getClmQty()) * (rv.getValueDouble(model.getClmPrice())));
            } else {
                saleValue = (rv.getValueDouble(model.getClmQty()) * (rv.getValueDouble(model.getClmPrice())));
            }

            double totalValues;
            if ("3rd Schedule Goods".equals(model.getSaleType())) {
                totalValues = (saleValue) + (taxCharged);
            } else {
                // Outside the third schedule the row total already shown in the grid is sent as
                // is, rather than being recomputed from the sale value and tax.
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
                    0.0,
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
        // The return value is this method's result, so callers can tell whether the invoice
        // reached FBR.
        boolean isSent = fbrInvoiceHandler.sendFBRData();
        if (isSent) {
            // The FBR invoice number is written back on the JavaFX thread only after a successful
            // send, so a failed send leaves fbr_invoice_no untouched.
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
    // endregion


    // region Invoice Setting

    private void readSetting() {
        XMLSettingModel xmlSettingModel = new XMLSettingModel();
        xmlSettingManager.readInvoiceSettings(xmlSettingModel);
        String barcodeValue = xmlSettingModel.getInvBarcode();
        // With no stored barcode setting the search type is left as it is; any unknown value falls
        // back to barcode plus product name.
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
        // Boolean.valueOf gives false for null or any text other than "true", ignoring case.
        chkEnableCashChange.setSelected(Boolean.valueOf(enableCashChange));
    }

    private String getInvTaxAsSetting() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT inv_tax_as FROM tbl_setting WHERE inv_tax_as IS NOT NULL");
            if (rs.next()) {
                return rs.getString("inv_tax_as");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // With no non-null setting, or on error, the tax label defaults to the translated
        // percentage label.
        return hTrans.trans("tax_in_per");
    }

    private String getInvTaxAsSettingReport() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT inv_tax_as FROM tbl_setting WHERE inv_tax_as IS NOT NULL");
            if (rs.next()) {
                String inv_tax_as = rs.getString("inv_tax_as");
                // The report shows a shorter label for service charges.
                if (inv_tax_as.equals("Service Charges (%)")) {
                    inv_tax_as = "Charges(%)";
                }
                return inv_tax_as;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return hTrans.trans("tax_in_per");
    }
    // endregion


    // region Cash Change Handlers
    private void onCashChangeClose(CashOnChange cashOnChange, ActionEvent event) {
        pane.setVisible(false);
        view.getChildren().remove(cashOnChange.getView());
        isCashChangedOpened = false;
        if (!isEdit) {
            // The memorize shortcut is bound only for new invoices, matching the buttons available
            // outside edit mode.
            hView.buttonShortcut(btnSave, null, btnSaveAndPrint, btnMemorize, btnDiscard, null);
        } else {
            hView.buttonShortcut(btnSave, null, btnSaveAndPrint, null, btnDiscard, null);
        }
    }


    private void onCashChangePrintAndSave(CashOnChange cashOnChange, ReturnValue rv, ActionEvent event) {
        if (cashOnChange.isNotFieldsEmpty()) {
            cashChangePaid = rv.getValueDouble(cashOnChange.txtPaidAmount);
            // The flag and paid amount must be set before the save is fired so the save handler
            // sees the cash-change values; the popup is closed afterward.
            isCashChangedOpened = true;
            btnSaveAndPrint.fire();
            cashOnChange.btnClose.fire();
        } else {
            // With required fields empty nothing is saved and focus returns to the paid amount.
            cashOnChange.txtPaidAmount.requestFocus();
        }
    }


    private void onCashChangeSave(CashOnChange cashOnChange, ReturnValue rv, ActionEvent event) {
        if (cashOnChange.isNotFieldsEmpty()) {
            cashChangePaid = rv.getValueDouble(cashOnChange.txtPaidAmount);
            isCashChangedOpened = true;
            btnSave.fire();
            cashOnChange.btnClose.fire();
        } else {
            cashOnChange.txtPaidAmount.requestFocus();
        }
    }
    // endregion

}
