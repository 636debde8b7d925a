package com.briverio.esalesanalyst.module.setting;
import com.jfoenix.controls.JFXCheckBox;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.xml_writer.XMLSettingManager;
import com.briverio.esalesanalyst.helper.xml_writer.XMLSettingModel;
import com.briverio.esalesanalyst.module.login.Login;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

public class Setting {

    private JFXComboBox<String> cbxSelectLanguage, cbxReceiptReportPrinterSetting, cbxBarcodeLabelsPrinterSetting;
    private JFXComboBox<String> cbxFBRIntegration, cbxFBRIntegrationFor, cbxFBREnvironment;
    private JFXTextField txtFBRScenarioId, txtFBRPOSId, txtFBRTokenPos, txtFBRTokenDigital;
    private JFXCheckBox chkShowPctCode;
    private JFXTextField txtTax;
    private JFXComboBox<String> cbxDecimalPoint, cboProductExpiryAlert;
    private JFXTextField txtOverduePayment;
    private JFXComboBox<String> cbxSaleInvoiceSetting, cbxPurPriceInInvSetting, cbxPurPriceChangeAfterEditSetting;
    private JFXComboBox<String> cbxUomSetting, cbxDefaultBillingUom;
    private JFXComboBox<String> cbxSMSIntegration;
    private JFXTextField txtSMSAccountId;
    private JFXTextField txtSMSToken;
    private JFXCheckBox cbxInvoiceDefault, cbxAccountReceivable, cbxAccountPayable;

    //HELPER CLASS
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;
    private final XMLSettingManager xmlSettingManager;

    /**
     * Saves UOM options, updating the first existing settings row or inserting one if the table is
     * empty. Values are stored in English and translated back when loaded.
     */
    private void saveUomSetting() {

        // Only the UOM selection is required. A null default billing UOM is passed on to
        // transToEng as is.
        if (cbxUomSetting.getSelectionModel().getSelectedItem() == null) {
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), "1. " + cbxUomSetting.getPromptText());
        } else {

            String uomSettingSelectedValue = cbxUomSetting.getSelectionModel().getSelectedItem();
            String defaultBillingUomSelectedValue = cbxDefaultBillingUom.getSelectionModel().getSelectedItem();

            try (Connection con = dbCon.getConnection()) {
                // The id comes from the first row returned, and only that row is updated.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_setting");
                if (rs.next()) {
                    String query = "UPDATE tbl_setting SET uom_status=?, billing_default_uom=? WHERE id=?";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setString(1, hTrans.transToEng(uomSettingSelectedValue));
                    ps.setString(2, hTrans.transToEng(defaultBillingUomSelectedValue));
                    ps.setInt(3, rs.getInt("id"));
                    ps.executeUpdate();
                    ps.getConnection().close();

                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    cbxUomSetting.requestFocus();
                } else {
                    String query = "INSERT INTO tbl_setting (uom_status, billing_default_uom) VALUES "
                            + "(?,?)";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setString(1, hTrans.transToEng(uomSettingSelectedValue));
                    ps.setString(2, hTrans.transToEng(defaultBillingUomSelectedValue));
                    ps.executeUpdate();
                    ps.getConnection().close();

                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    cbxUomSetting.requestFocus();
                }
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Nothing is written unless validation passes.
     */
    private void saveFBRSetting() {
        if (isFBRSettingFieldEmpty()) {
            try {
                // This writes only row id 1 and never inserts. If that row does not exist, nothing
                // is saved.
                PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_setting SET "
                        + "fbr_integration=?, fbr_integration_for=?, fbr_environment=?, show_pct_code=? WHERE id=?");
                // Integration is stored as a boolean by comparing with the translated "yes". Any
                // other selection stores false.
                ps.setBoolean(1, cbxFBRIntegration.getSelectionModel().getSelectedItem().equals(hTrans.trans("yes")));
                // FOR SQL
                String integrationFor = hTrans.transToEng(cbxFBRIntegrationFor.getSelectionModel().getSelectedItem());
                String fbrEnvironment = hTrans.transToEng(cbxFBREnvironment.getSelectionModel().getSelectedItem());

                ps.setString(2, integrationFor);
                ps.setString(3, fbrEnvironment);
                ps.setBoolean(4, chkShowPctCode.isSelected());
                ps.setInt(5, 1);
                ps.executeUpdate();
                ps.getConnection().close();

                // Digital invoicing token goes to the database, POS credentials to the XML settings
                if ("Digital Invoicing".equalsIgnoreCase(integrationFor)) {
                    // The digital token and scenario ID go to row id 1, like the main update
                    // above. POS credentials never reach the database.
                    PreparedStatement psToken = dbCon.prepareStatement("UPDATE tbl_setting SET fbr_token=?, fbr_scenario_id=? WHERE id=?");
                    psToken.setString(1, txtFBRTokenDigital.getText());
                    psToken.setString(2, txtFBRScenarioId.getText());
                    psToken.setInt(3, 1);
                    psToken.executeUpdate();
                    psToken.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                } else {
                    // In POS mode only the XML store is written, and no save alert is shown on
                    // this path.
                    XMLSettingModel xmlSettingModel = new XMLSettingModel();
                    xmlSettingModel.setPosRegId(txtFBRPOSId.getText());
                    xmlSettingModel.setFbrToken(txtFBRTokenPos.getText());
                    xmlSettingManager.storeFBRSettings(xmlSettingModel);
                }
                cbxFBRIntegration.requestFocus();

            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }

    }

    /**
     * Returns true when the FBR form may be saved and false after showing an error alert that
     * lists each missing field by number.
     */
    private boolean isFBRSettingFieldEmpty() {
        // This shortcut accepts a selection other than "yes" only when the POS ID and both tokens
        // are filled in. Every other case goes through the numbered checks below.
        if (cbxFBRIntegration.getSelectionModel().getSelectedItem() != null
                && !cbxFBRIntegration.getSelectionModel().getSelectedItem().equals(hTrans.trans("yes"))
                && !txtFBRPOSId.getText().isEmpty()
                && !txtFBRTokenPos.getText().isEmpty()
                && !txtFBRTokenDigital.getText().isEmpty()) {
            return true;

        } else {
            // Error Handling
            int num = 0;
            String msg = "";
            if (cbxFBRIntegration.getSelectionModel().getSelectedItem() == null) {
                // The counter numbers each missing field in the alert. For example, a missing POS
                // ID and token give "1. ..." and "2. ...".
                msg += (num += 1) + ". " + hTrans.trans("fbr_integration") + "\n";
            }

            // Validation logic based on Dropdown selections
            if (cbxFBRIntegration.getSelectionModel().getSelectedItem() != null && cbxFBRIntegration.getSelectionModel().getSelectedItem().equals(hTrans.trans("yes"))) {
                // Both values are compared with translated labels, so they must use the same
                // language as the combo box items. Comparing them with English keys would never
                // match in Urdu.
                String integrationFor = (String) cbxFBRIntegrationFor.getSelectionModel().getSelectedItem();
                String fbrMode = (String) cbxFBREnvironment.getSelectionModel().getSelectedItem();

                // POS Mode requires POS ID
                if (hTrans.trans("tier_1_retailer").equals(integrationFor)) {
                    if (txtFBRPOSId.getText().isEmpty()) {
                        msg += (num += 1) + ". " + hTrans.trans("pos_reg_id") + "\n";
                    }
                }

                // Digital + Sandbox requires Scenario ID
                if (hTrans.trans("digital_invoicing").equals(integrationFor)
                        && hTrans.trans("fbr_sandbox").equals(fbrMode)) {
                    if (txtFBRScenarioId.getText().isEmpty()) {
                        msg += (num += 1) + ". " + hTrans.trans("fbr_scenario_id") + "\n";
                    }
                }

                // POS Mode requires POS Token
                if (hTrans.trans("tier_1_retailer").equals(integrationFor)) {
                    if (txtFBRTokenPos.getText().isEmpty()) {
                        msg += (num += 1) + ". " + hTrans.trans("fbr_token") + "\n";
                    }
                }

                // Digital Mode requires Digital Token
                if (hTrans.trans("digital_invoicing").equals(integrationFor)) {
                    if (txtFBRTokenDigital.getText().isEmpty()) {
                        msg += (num += 1) + ". " + hTrans.trans("fbr_token") + "\n";
                    }
                }
            }

            // Final check to see if we found errors
            if (msg.isEmpty()) {
                return true;
            } else {
                alerts.showErrorAlert(hTrans.trans("a_error_empty"), msg);
                return false;
            }
        }

    }

    private void saveSMSSetting() {
        if (isSMSSettingFieldEmpty()) {
            try {
                PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_setting SET "
                        + "sms_provider=?, sms_api_id=?, sms_token_key=?, sms_invoice_default=?, sms_payable_default=?, sms_receivable_default=? WHERE id=?");
                // The provider is stored as displayed, without transToEng, and it is loaded back
                // the same way.
                ps.setString(1, cbxSMSIntegration.getSelectionModel().getSelectedItem());
                ps.setString(2, txtSMSAccountId.getText());
                ps.setString(3, txtSMSToken.getText());
                ps.setBoolean(4, cbxInvoiceDefault.isSelected());
                // Parameter 5 is the payable column and parameter 6 is the receivable column.
                // These must stay in line with the SQL column order.
                ps.setBoolean(5, cbxAccountPayable.isSelected());
                ps.setBoolean(6, cbxAccountReceivable.isSelected());
                ps.setInt(7, 1);
                ps.executeUpdate();
                ps.getConnection().close();

                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                cbxSMSIntegration.requestFocus();
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }

    }

    /**
     * Returns true when the SMS form may be saved. The token is not required on the error path, so
     * a blank token alone is accepted.
     */
    private boolean isSMSSettingFieldEmpty() {
        if (cbxSMSIntegration.getSelectionModel().getSelectedItem() != null && !txtSMSAccountId.getText().isEmpty()
                && !txtSMSToken.getText().isEmpty()) {
            return true;

        } else {
            int num = 0;
            String msg = "";

            if (cbxSMSIntegration.getSelectionModel().getSelectedItem() == null) {
                msg += (num += 1) + ". " + cbxSMSIntegration.getPromptText() + "\n";
            }
            // "No Service Provider" is compared with the raw item text because the provider is
            // stored untranslated. With that provider an empty account ID is allowed.
            if (txtSMSAccountId.getText().isEmpty() && !"No Service Provider".equals(cbxSMSIntegration.getSelectionModel().getSelectedItem())) {
                msg += (num += 1) + ". " + txtSMSAccountId.getPromptText() + "\n";
            }

            if (msg.isEmpty()) {
                return true;
            } else {
                alerts.showErrorAlert(hTrans.trans("a_error_empty"), msg);
                return false;
            }
        }
    }

    /**
     * Loads a stored English value and shows it in the UI language. With no non-null row, the
     * combo box keeps its current value.
     */
    private void getPurPriceInInvoiceSetting() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT pur_price_status FROM tbl_setting "
                    + "WHERE pur_price_status IS NOT NULL");
            if (rs.next()) {
                String purPriceStatus = rs.getString("pur_price_status");
                cbxPurPriceInInvSetting.setValue(hTrans.transToUrdu(purPriceStatus));
            }

        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void getSaleInvoiceSetting() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT qty_status FROM tbl_setting "
                    + "WHERE qty_status IS NOT NULL");
            if (rs.next()) {
                String qtystatus = rs.getString("qty_status");
                cbxSaleInvoiceSetting.setValue(hTrans.transToUrdu(qtystatus));
            }

        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Shows "no" when there is no row, when the value is false, or when the stored value is null,
     * which the WHERE clause filters out.
     */
    private void getPurPriceUpdateSetting() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT update_price_status FROM tbl_setting "
                    + "WHERE update_price_status IS NOT NULL");
            if (rs.next() && rs.getBoolean("update_price_status")) {
                cbxPurPriceChangeAfterEditSetting.setValue(hTrans.trans("yes"));
            } else {
                cbxPurPriceChangeAfterEditSetting.setValue(hTrans.trans("no"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Both UOM values come from the same row. The billing UOM is not filtered for null.
     */
    private void getUomSetting() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT uom_status, billing_default_uom FROM tbl_setting "
                    + "WHERE uom_status IS NOT NULL");
            if (rs.next()) {
                cbxUomSetting.setValue(hTrans.transToUrdu(rs.getString("uom_status")));
                cbxDefaultBillingUom.setValue(hTrans.transToUrdu(rs.getString("billing_default_uom")));
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The POS token and POS registration ID are read from XML before the query. This way they fill
     * in even though they are never stored in the table.
     */
    private void getFBRSetting() {
        // Read existing settings
        XMLSettingModel xmlSettingModel = new XMLSettingModel();
        xmlSettingManager.readFBRSettings(xmlSettingModel);
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con,
                    "SELECT fbr_integration, fbr_integration_for, fbr_environment, fbr_token, fbr_scenario_id, show_pct_code FROM tbl_setting");

            if (rs.next()) {
                // A null fbr_integration reads as false, which shows "no".
                cbxFBRIntegration.setValue(rs.getBoolean("fbr_integration") ? hTrans.trans("yes") : hTrans.trans("no"));
                cbxFBREnvironment.setValue(hTrans.transToUrdu(rs.getString("fbr_environment")));
                String integrationFor = rs.getString("fbr_integration_for");
                cbxFBRIntegrationFor.setValue(hTrans.transToUrdu(integrationFor));

                // Null columns become empty strings so that the isEmpty checks during validation
                // do not receive null.
                txtFBRScenarioId.setText(rs.getString("fbr_scenario_id") == null ? "" : rs.getString("fbr_scenario_id"));
                txtFBRTokenDigital.setText(rs.getString("fbr_token") == null ? "" : rs.getString("fbr_token"));
                txtFBRTokenPos.setText(xmlSettingModel.getFbrToken() == null ? "" : xmlSettingModel.getFbrToken());
                txtFBRPOSId.setText(xmlSettingModel.getPosRegId() == null ? "" : xmlSettingModel.getPosRegId());
                chkShowPctCode.setSelected(rs.getBoolean("show_pct_code"));

            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void getSMSSetting() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT "
                    + "sms_provider, sms_api_id, sms_token_key, sms_invoice_default, sms_payable_default, sms_receivable_default FROM tbl_setting");
            if (rs.next()) {
                txtSMSAccountId.setText(rs.getString("sms_api_id") == null ? "" : rs.getString("sms_api_id"));
                txtSMSToken.setText(rs.getString("sms_token_key") == null ? "" : rs.getString("sms_token_key"));
                // The provider is set without translation, matching how it is saved.
                cbxSMSIntegration.setValue(rs.getString("sms_provider"));
                cbxInvoiceDefault.setSelected(rs.getBoolean("sms_invoice_default"));
                cbxAccountPayable.setSelected(rs.getBoolean("sms_payable_default"));
                cbxAccountReceivable.setSelected(rs.getBoolean("sms_receivable_default"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Printer names are appended to the current items, so calling this more than once adds the
     * same names again.
     */
    private void getPrintersName() {
        PrintService[] printServices = PrintServiceLookup.lookupPrintServices(null, null);

        for (PrintService printer : printServices) {
            cbxReceiptReportPrinterSetting.getItems().add(printer.getName());
            cbxBarcodeLabelsPrinterSetting.getItems().add(printer.getName());
        }
        // The default printer is preselected only when one exists. Otherwise both combo boxes keep
        // their prior value.
        if (PrintServiceLookup.lookupDefaultPrintService() != null) {
            cbxReceiptReportPrinterSetting.setValue(PrintServiceLookup.lookupDefaultPrintService().getName());
            cbxBarcodeLabelsPrinterSetting.setValue(PrintServiceLookup.lookupDefaultPrintService().getName());
        }
    }

    /**
     * Iterates every row, so the last row's language ends up selected.
     */
    private void getLanguage() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT lang FROM tbl_setting");
            while (rs.next()) {
                cbxSelectLanguage.setValue(hTrans.transToUrdu(rs.getString("lang")));
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * A stored rate is formatted through Formatter and shown in plain notation, with no exponent.
     */
    private void getGSTTax() {
        Formatter formatter = new Formatter();
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT gst_rate FROM tbl_setting WHERE gst_rate IS NOT NULL");
            if (rs.next()) {
                txtTax.setText(formatter.getAmtVal(rs.getDouble("gst_rate")).toPlainString());
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void getProductExpiryStatus() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT expiry_status FROM tbl_setting "
                    + "WHERE expiry_status IS NOT NULL");
            if (rs.next()) {
                String expiryStatus = rs.getString("expiry_status");
                cboProductExpiryAlert.setValue(hTrans.transToUrdu(expiryStatus));
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Besides filling the combo box, this updates the static Login.DECIMAL_POINT used elsewhere.
     * Loading settings therefore changes global formatting state.
     */
    private void getDecimalPoint() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT decimal_point FROM tbl_setting "
                    + "WHERE decimal_point IS NOT NULL");
            if (rs.next()) {
                cbxDecimalPoint.setValue(rs.getString("decimal_point"));
                Login.DECIMAL_POINT = rs.getInt("decimal_point");
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Overdue days are shown as stored text. The field stays unchanged when no non-null value
     * exists.
     */
    private void getOverdueDays() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT overdue_days FROM tbl_setting "
                    + "WHERE overdue_days IS NOT NULL");
            if (rs.next()) {
                txtOverduePayment.setText(rs.getString("overdue_days"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
