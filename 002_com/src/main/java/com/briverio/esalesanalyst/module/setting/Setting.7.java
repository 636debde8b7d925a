package com.briverio.esalesanalyst.module.setting;

import com.jfoenix.controls.JFXCheckBox;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXPasswordField;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.xml_writer.XMLSettingManager;
import com.briverio.esalesanalyst.helper.xml_writer.XMLSettingModel;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Setting {

    private JFXComboBox<String> cbxSearchCriteriaSetting;
    private JFXComboBox<String> cbxSearchingMethodSetting;
    private JFXComboBox<String> cbxReceiptReportPrinterSetting;
    private JFXComboBox<String> cbxBarcodeLabelsPrinterSetting;
    private JFXTextField txtPrintCopies;
    private JFXComboBox<String> cbxInvTaxAsSetting;
    private JFXComboBox<String> cbkIsShowDiscountReceipt;
    private JFXCheckBox chkIsInvoiceDiscountReceipt;
    private JFXCheckBox chkIsInvoiceChargesReceipt;
    private JFXCheckBox chkIsInvoiceTaxReceipt;
    private JFXCheckBox chkIsInvoicePreviousBalanceReceipt;
    private JFXTextField txtWidth;
    private JFXTextField txtMarginTop;
    private JFXTextField txtMarginBottom;
    private JFXTextField txtMarginLeft;
    private JFXTextField txtMarginRight;
    private JFXComboBox<String> cbxSelectChart;
    private JFXPasswordField txtCurrentPassword;
    private JFXPasswordField txtConfirmPassword;
    private JFXComboBox<String> cbxSaleManSetting;
    private JFXPasswordField txtNewPassword;

    private final Model model;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;
    private final XMLSettingManager xmlSettingManager;

    private void saveSearchCriteriaSetting() {
        if (cbxSearchCriteriaSetting.getSelectionModel().getSelectedItem() == null) {
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), "1. " + cbxSearchCriteriaSetting.getPromptText());
        } else {
            String selectedValue = cbxSearchCriteriaSetting.getSelectionModel().getSelectedItem();
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_setting");
                if (rs.next()) {
                    String query = "UPDATE tbl_setting SET search_criteria = ? WHERE id = ?";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setString(1, hTrans.transToEng(selectedValue));
                    ps.setInt(2, rs.getInt("id"));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    cbxSearchCriteriaSetting.requestFocus();
                } else {
                    String query = "INSERT INTO tbl_setting(search_criteria) VALUES (?)";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setString(1, hTrans.transToEng(selectedValue));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    cbxSearchCriteriaSetting.requestFocus();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    private void saveSearchingMethodSetting() {
        if (cbxSearchingMethodSetting.getSelectionModel().getSelectedItem() == null) {
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), "1. " + cbxSearchingMethodSetting.getPromptText());
        } else {
            String selectedValue = cbxSearchingMethodSetting.getSelectionModel().getSelectedItem();
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_setting");
                if (rs.next()) {
                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_setting SET search_method = ? WHERE id = ?");
                    ps.setString(1, hTrans.transToEng(selectedValue));
                    ps.setInt(2, rs.getInt("id"));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    cbxSearchingMethodSetting.requestFocus();
                } else {
                    PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_setting(search_method) VALUES (?)");
                    ps.setString(1, hTrans.transToEng(selectedValue));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    cbxSearchingMethodSetting.requestFocus();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    private void saveSalesmanSetting() {
        if (cbxSaleManSetting.getSelectionModel().getSelectedItem() == null) {
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), "1. " + cbxSaleManSetting.getPromptText());
        } else {
            String selectedValue = cbxSaleManSetting.getSelectionModel().getSelectedItem();
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_setting");
                if (rs.next()) {
                    String query = "UPDATE tbl_setting SET salesman_setting = ? WHERE id = ?";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setString(1, hTrans.transToEng(selectedValue));
                    ps.setInt(2, rs.getInt("id"));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    cbxSaleManSetting.requestFocus();
                } else {
                    String query = "INSERT INTO tbl_setting(salesman_setting) VALUES (?)";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setString(1, hTrans.transToEng(selectedValue));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    cbxSaleManSetting.requestFocus();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    private void saveChart() {
        if (cbxSelectChart.getSelectionModel().getSelectedItem() == null) {
            alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("chart_name_select"));
        } else {
            String selectedValue = cbxSelectChart.getSelectionModel().getSelectedItem();
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_setting");
                if (rs.next()) {
                    String query = "UPDATE tbl_setting SET chart_name = ?";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setString(1, hTrans.transToEng(selectedValue));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    getChartName();
                    cbxSelectChart.requestFocus();
                } else {
                    String query = "INSERT INTO tbl_setting(chart_name) VALUES (?)";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setString(1, hTrans.transToEng(selectedValue));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    getChartName();
                    cbxSelectChart.requestFocus();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    private void savePassword() {
        if (!txtConfirmPassword.getText().isEmpty()
                && !txtCurrentPassword.getText().isEmpty()
                && !txtNewPassword.getText().isEmpty()) {
            try (Connection con = dbCon.getConnection()) {
                if (!model.getUserId().isEmpty()) {
                    SQL sql = new SQL(model);
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_user WHERE id = '" + model.getUserId() + "' AND password =" + sql.getPString(txtCurrentPassword));
                    if (rs.next()) {
                        if (!txtNewPassword.getText().equals(txtConfirmPassword.getText())) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("password_not_match"));
                        } else {
                            String query = "UPDATE tbl_user SET password = " + sql.getPString(txtConfirmPassword) + "WHERE id = '" + model.getUserId() + "'";
                            PreparedStatement ps = dbCon.prepareStatement(query);
                            ps.executeUpdate();
                            ps.getConnection().close();
                            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                            txtCurrentPassword.clear();
                            txtNewPassword.clear();
                            txtConfirmPassword.clear();
                            txtCurrentPassword.requestFocus();
                        }
                    } else {
                        alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("enter_correct_password"));
                    }
                } else {
                    SQL sql = new SQL(model);
                    try (Connection con1 = dbCon.getConnection()) {
                        ResultSet rs = dbCon.csExecuteQuery(con1, "SELECT null FROM tbl_user WHERE id = '1' AND password =" + sql.getPString(txtCurrentPassword));
                        if (rs.next()) {
                            if (!txtNewPassword.getText().equals(txtConfirmPassword.getText())) {
                                alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("password_not_match"));
                            } else {
                                String query = "UPDATE tbl_user SET password = " + sql.getPString(txtConfirmPassword) + "WHERE id = '1'";
                                PreparedStatement ps = dbCon.prepareStatement(query);
                                ps.executeUpdate();
                                ps.getConnection().close();
                                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                                txtCurrentPassword.clear();
                                txtNewPassword.clear();
                                txtConfirmPassword.clear();
                                txtCurrentPassword.requestFocus();
                            }

                        } else {
                            alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("enter_correct_password"));
                        }
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("no_field_empty"));
        }
    }

    private void saveInvTaxAsSetting() {
        if (cbxInvTaxAsSetting.getSelectionModel().getSelectedItem() == null) {
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), "1. " + cbxInvTaxAsSetting.getPromptText());
        } else {
            String selectedValue = cbxInvTaxAsSetting.getSelectionModel().getSelectedItem();
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_setting");
                if (rs.next()) {
                    String query = "UPDATE tbl_setting SET inv_tax_as = ? WHERE id = ?";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setString(1, hTrans.transToEng(selectedValue));
                    ps.setInt(2, rs.getInt("id"));
                    ps.executeUpdate();
                    ps.getConnection().close();
                } else {
                    String query = "INSERT INTO tbl_setting (inv_tax_as) VALUES (?)";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setString(1, hTrans.transToEng(selectedValue));
                    ps.executeUpdate();
                    ps.getConnection().close();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    private void getInvTaxAsSetting() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT inv_tax_as FROM tbl_setting WHERE inv_tax_as IS NOT NULL");
            if (rs.next()) {
                cbxInvTaxAsSetting.setValue(hTrans.transToUrdu(rs.getString("inv_tax_as")));
            } else {
                cbxInvTaxAsSetting.setValue(hTrans.trans("tax_in_per"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void storePrinter() {
        XMLSettingModel xmlSettingModel = new XMLSettingModel();
        xmlSettingModel.setReceipt(cbxReceiptReportPrinterSetting.getSelectionModel().getSelectedItem());
        xmlSettingModel.setBarcode(cbxBarcodeLabelsPrinterSetting.getSelectionModel().getSelectedItem());
        if (txtPrintCopies.getText() != null && !txtPrintCopies.getText().trim().isEmpty()) {
            xmlSettingModel.setPrintNoOfCopies(Integer.parseInt(txtPrintCopies.getText()));
        } else {
            xmlSettingModel.setPrintNoOfCopies(1);
        }

        saveInvTaxAsSetting();

        xmlSettingManager.storePrinterSettings(xmlSettingModel);
    }

    private void storeRecieptSetting() {
        XMLSettingModel xmlSettingModel = new XMLSettingModel();
        xmlSettingModel.setWidth(parseFloatOrNull(txtWidth.getText()));
        xmlSettingModel.setMarginTop(parseFloatOrNull(txtMarginTop.getText()));
        xmlSettingModel.setMarginBottom(parseFloatOrNull(txtMarginBottom.getText()));
        xmlSettingModel.setMarginLeft(parseFloatOrNull(txtMarginLeft.getText()));
        xmlSettingModel.setMarginRight(parseFloatOrNull(txtMarginRight.getText()));

        boolean showInvoiceDiscountReceipt = chkIsInvoiceDiscountReceipt.isSelected();
        boolean showInvoiceChargesReceipt = chkIsInvoiceChargesReceipt.isSelected();
        boolean showInvoiceTaxReceipt = chkIsInvoiceTaxReceipt.isSelected();
        boolean showInvoicePreviousBalanceReceipt = chkIsInvoicePreviousBalanceReceipt.isSelected();

        xmlSettingManager.storeWidthAndMargin(xmlSettingModel);

        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_setting");
            if (rs.next()) {
                String query = "UPDATE tbl_setting SET show_discount_receipt=?, show_invoice_discount_receipt=?, show_invoice_charges_receipt=?, show_invoice_tax_receipt=?, show_invoice_previous_balance_receipt=? WHERE id=?";
                PreparedStatement ps = dbCon.prepareStatement(query);
                ps.setString(1, hTrans.transToEng(cbkIsShowDiscountReceipt.getValue()));
                ps.setBoolean(2, showInvoiceDiscountReceipt);
                ps.setBoolean(3, showInvoiceChargesReceipt);
                ps.setBoolean(4, showInvoiceTaxReceipt);
                ps.setBoolean(5, showInvoicePreviousBalanceReceipt);
                ps.setInt(6, rs.getInt("id"));
                ps.executeUpdate();
                ps.getConnection().close();
            } else {
                String query = "INSERT INTO tbl_setting (show_discount_receipt, show_invoice_discount_receipt, show_invoice_charges_receipt, show_invoice_tax_receipt, show_invoice_previous_balance_receipt) VALUES (?,?,?,?,?)";
                PreparedStatement ps = dbCon.prepareStatement(query);
                ps.setString(1, hTrans.transToEng(cbkIsShowDiscountReceipt.getValue()));
                ps.setBoolean(2, showInvoiceDiscountReceipt);
                ps.setBoolean(3, showInvoiceChargesReceipt);
                ps.setBoolean(4, showInvoiceTaxReceipt);
                ps.setBoolean(5, showInvoicePreviousBalanceReceipt);
                ps.executeUpdate();
                ps.getConnection().close();
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void getReceiptReportStatus() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT show_discount_receipt, show_invoice_discount_receipt, show_invoice_charges_receipt, show_invoice_tax_receipt, show_invoice_previous_balance_receipt FROM tbl_setting");
            if (rs.next()) {
                if (rs.getString("show_discount_receipt") != null) {
                    cbkIsShowDiscountReceipt.setValue(hTrans.transToUrdu(rs.getString("show_discount_receipt")));
                }
                if (rs.getString("show_invoice_discount_receipt") != null) {
                    chkIsInvoiceDiscountReceipt.setSelected(rs.getBoolean("show_invoice_discount_receipt"));
                }
                if (rs.getString("show_invoice_charges_receipt") != null) {
                    chkIsInvoiceChargesReceipt.setSelected(rs.getBoolean("show_invoice_charges_receipt"));
                }
                if (rs.getString("show_invoice_tax_receipt") != null) {
                    chkIsInvoiceTaxReceipt.setSelected(rs.getBoolean("show_invoice_tax_receipt"));
                }
                if (rs.getString("show_invoice_previous_balance_receipt") != null) {
                    chkIsInvoicePreviousBalanceReceipt.setSelected(rs.getBoolean("show_invoice_previous_balance_receipt"));
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    // Returns null for blank input so that the setting stays unset
    private Float parseFloatOrNull(String text) {
        if (text != null && !text.trim().isEmpty()) {
            return Float.parseFloat(text);
        }
        return null;
    }
}
