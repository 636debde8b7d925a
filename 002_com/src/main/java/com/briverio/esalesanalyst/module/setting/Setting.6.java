package com.briverio.esalesanalyst.module.setting;

import com.jfoenix.controls.JFXCheckBox;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXTextArea;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.scene.image.ImageView;

// Save routines for the settings screen: decimal point, expiry alert, overdue days,
// receivable report type, invoice and receipt notes, report status and the business logo.
public class Setting {

    private JFXTextArea txtInvoiceNote;
    private JFXCheckBox chkSetAsDefault;

    private JFXTextArea txtReceiptInvoiceNote;

    private JFXComboBox<String> cbxReportSetting;
    private JFXComboBox<String> cbxA4InvoicePaperSize;
    private JFXComboBox<String> memorizedInvoiceHeader;
    private JFXTextField txtTableContentFontSize;
    private JFXCheckBox chkIsShowBonusQty;
    private JFXCheckBox chkIsShowUom;
    private JFXCheckBox chkIsShowTax;
    private JFXCheckBox chkIsShowBatchNo;
    private JFXCheckBox chkIsShowExpiry;
    private JFXComboBox<String> cbkIsShowDiscount;
    private JFXCheckBox chkIsInvoiceDiscount;
    private JFXCheckBox chkIsInvoiceCharges;
    private JFXCheckBox chkIsInvoiceTax;
    private JFXCheckBox chkIsInvoicePreviousBalance;
    private JFXComboBox<String> cbxDecimalPoint;
    private JFXComboBox<String> cboProductExpiryAlert;
    private JFXTextField txtOverduePayment;
    private JFXComboBox<String> cboAccountReceivableReportSetting;

    private ImageView imgBusinessLogo;
    /**
     * Set when the user removes the logo; the next save then nulls the stored image and resets
     * this flag.
     */
    private boolean isImageCleared = false; // check if removed logo
    private final Model model;
    private final Trans hTrans;

    /**
     * Logo file picked by the user; null means no new image is waiting to be uploaded.
     */
    private File inputBusinessLogo;
    private final Alerts alerts;
    private final DbConnection dbCon;
    private JFXCheckBox chkIsShowLogoInReceiptReports;
    private JFXCheckBox chkIsShowLogoInInvoiceReports;

    private void saveDecimalPoint() {
        ReturnValue rv = new ReturnValue();
        // A null value means nothing has been chosen; the error names the field by its prompt
        // text.
        if (cbxDecimalPoint.getValue() == null) {
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), "1. " + cbxDecimalPoint.getPromptText());
        } else {
            try (Connection con = dbCon.getConnection()) {
                // tbl_setting is treated as holding a single row: only the first id returned is
                // updated, and a row is inserted only when the table is empty.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_setting");
                if (rs.next()) {
                    String query = "UPDATE tbl_setting SET decimal_point = ? WHERE id = ?";
                    PreparedStatement ps = dbCon.prepareStatement(query);

                    // The selected decimal point text is read as an int through ReturnValue before
                    // it is stored.
                    ps.setInt(1, rv.getValueInt(cbxDecimalPoint));
                    ps.setInt(2, rs.getInt("id"));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    cbxDecimalPoint.requestFocus();

                } else {
                    String query = "INSERT INTO tbl_setting(decimal_point) VALUES (?)";
                    PreparedStatement ps = dbCon.prepareStatement(query);

                    ps.setInt(1, rv.getValueInt(cbxDecimalPoint));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    cbxDecimalPoint.requestFocus();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    private void saveProductExpiryAlert() {
        if (cboProductExpiryAlert.getSelectionModel().getSelectedItem() == null) {
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), "1. " + cboProductExpiryAlert.getPromptText());
        } else {
            String selectedValue = cboProductExpiryAlert.getSelectionModel().getSelectedItem();
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_setting");
                if (rs.next()) {
                    String query = "UPDATE tbl_setting SET expiry_status = ? WHERE id = ?";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    // The expiry choice is stored in its English form so that the saved value does
                    // not depend on the display language.
                    ps.setString(1, hTrans.transToEng(selectedValue));
                    ps.setInt(2, rs.getInt("id"));
                    ps.executeUpdate();
                    ps.getConnection().close();

                } else {
                    String query = "INSERT INTO tbl_setting(expiry_status) VALUES (?)";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setString(1, hTrans.transToEng(selectedValue));
                    ps.executeUpdate();
                    ps.getConnection().close();
                }
                // Unlike the decimal point save, the alert and focus here are shared by both the
                // update and insert paths.
                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                cboProductExpiryAlert.requestFocus();

            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    private void saveOverdueDaysQty() {
        ReturnValue rv = new ReturnValue();
        // Only an empty string is rejected; whitespace or non-numeric text is passed on to
        // getValueInt.
        if (txtOverduePayment.getText().isEmpty()) {
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), "1. " + txtOverduePayment.getPromptText());
        } else {
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_setting");
                if (rs.next()) {
                    String query = "UPDATE tbl_setting SET overdue_days = ? WHERE id = ?";
                    PreparedStatement ps = dbCon.prepareStatement(query);

                    // The overdue period is stored as a whole number of days.
                    ps.setInt(1, rv.getValueInt(txtOverduePayment));
                    ps.setInt(2, rs.getInt("id"));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    txtOverduePayment.requestFocus();

                } else {
                    String query = "INSERT INTO tbl_setting(overdue_days) VALUES (?)";
                    PreparedStatement ps = dbCon.prepareStatement(query);

                    ps.setInt(1, rv.getValueInt(txtOverduePayment));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    txtOverduePayment.requestFocus();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    private void saveAccountReceivableReportType() {
        if (cboAccountReceivableReportSetting.getSelectionModel().getSelectedItem() == null) {
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), "1. " + cboAccountReceivableReportSetting.getPromptText());
        } else {
            String selectedValue = cboAccountReceivableReportSetting.getSelectionModel().getSelectedItem();
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_setting");
                if (rs.next()) {
                    String query = "UPDATE tbl_setting SET account_receivable_report_type = ? WHERE id = ?";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    // The report type is saved in English form, the same way as the expiry status.
                    ps.setString(1, hTrans.transToEng(selectedValue));
                    ps.setInt(2, rs.getInt("id"));
                    ps.executeUpdate();
                    ps.getConnection().close();

                } else {
                    String query = "INSERT INTO tbl_setting(account_receivable_report_type) VALUES (?)";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setString(1, hTrans.transToEng(selectedValue));
                    ps.executeUpdate();
                    ps.getConnection().close();
                }
                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                cboAccountReceivableReportSetting.requestFocus();

            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    private void saveInvoiceNote() {
        if (txtInvoiceNote.getText().isEmpty()) {
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), "1. " + txtInvoiceNote.getPromptText());
        } else {
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_setting");
                if (rs.next()) {
                    // The note and its default flag are always written together, so the checkbox
                    // state is saved every time the note is saved.
                    String query = "UPDATE tbl_setting SET inv_note = ?, inv_note_status = ? WHERE id = ?";
                    PreparedStatement ps = dbCon.prepareStatement(query);

                    ps.setString(1, txtInvoiceNote.getText());
                    // The checkbox marks the note as the default for invoices; an unticked box
                    // stores false.
                    ps.setBoolean(2, chkSetAsDefault.isSelected());
                    ps.setInt(3, rs.getInt("id"));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    txtInvoiceNote.requestFocus();

                } else {
                    String query = "INSERT INTO tbl_setting(inv_note, inv_note_status) VALUES (?,?)";
                    PreparedStatement ps = dbCon.prepareStatement(query);

                    ps.setString(1, txtInvoiceNote.getText());
                    ps.setBoolean(2, chkSetAsDefault.isSelected());
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    txtInvoiceNote.requestFocus();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    private void saveInvoiceReceiptNote() {
        // An empty receipt note is refused, so this setting cannot be cleared to blank from here.
        if (txtReceiptInvoiceNote.getText().isEmpty()) {
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), "1. " + txtReceiptInvoiceNote.getPromptText());
        } else {
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_setting");
                if (rs.next()) {
                    String query = "UPDATE tbl_setting SET inv_receipt_note = ? WHERE id = ?";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setString(1, txtReceiptInvoiceNote.getText());
                    ps.setInt(2, rs.getInt("id"));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    txtReceiptInvoiceNote.requestFocus();

                } else {
                    String query = "INSERT INTO tbl_setting(inv_receipt_note) VALUES (?)";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setString(1, txtReceiptInvoiceNote.getText());
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    txtReceiptInvoiceNote.requestFocus();
                }

            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    private void saveInvoiceReportStatus() {
        if (cbxReportSetting.getSelectionModel().getSelectedItem() == null) {
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), "1. " + cbxReportSetting.getPromptText());
        } else if (txtTableContentFontSize.getText().trim().isEmpty() || txtTableContentFontSize.getText().trim().equals("0")) {
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), "1. " + txtTableContentFontSize.getPromptText());
        } else {
            String reportSettingSelectedValue = cbxReportSetting.getSelectionModel().getSelectedItem();
            // Paper size and header are not checked for null before they are passed to transToEng.
            String a4InvoicePaperSizeSelectedValue = cbxA4InvoicePaperSize.getSelectionModel().getSelectedItem();
            String memorizedInvoiceHeaderSelectedValue = memorizedInvoiceHeader.getSelectionModel().getSelectedItem();
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_setting");
                if (rs.next()) {
                    String query = "UPDATE tbl_setting SET invoice_report_status=?, report_default_size=?, memorized_business_header=?, show_bonus_qty=?, show_uom=?, show_tax=?, show_discount=?, show_batch_no=?, show_invoice_discount=?, show_invoice_charges=?, show_invoice_tax=?, show_invoice_previous_balance=?, show_expiry=?, reports_font_size=? WHERE id=?";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    // Combo box values are shown in the user's language and mapped back with
                    // transToEng, so the stored values stay the same whatever language is active.
                    ps.setString(1, hTrans.transToEng(reportSettingSelectedValue));
                    ps.setString(2, hTrans.transToEng(a4InvoicePaperSizeSelectedValue));
                    ps.setString(3, hTrans.transToEng(memorizedInvoiceHeaderSelectedValue));
                    ps.setBoolean(4, chkIsShowBonusQty.isSelected());
                    ps.setBoolean(5, chkIsShowUom.isSelected());
                    ps.setBoolean(6, chkIsShowTax.isSelected());
                    // Discount display is a combo box value stored as a translated string, not a
                    // boolean like the other show flags.
                    ps.setString(7, hTrans.transToEng(cbkIsShowDiscount.getValue()));
                    ps.setBoolean(8, chkIsShowBatchNo.isSelected());
                    ps.setBoolean(9, chkIsInvoiceDiscount.isSelected());
                    ps.setBoolean(10, chkIsInvoiceCharges.isSelected());
                    ps.setBoolean(11, chkIsInvoiceTax.isSelected());
                    ps.setBoolean(12, chkIsInvoicePreviousBalance.isSelected());
                    ps.setBoolean(13, chkIsShowExpiry.isSelected());
                    // Only the text was checked above; a non-numeric entry throws
                    // NumberFormatException here, which the SQLException handler does not catch.
                    ps.setFloat(14, Float.parseFloat(txtTableContentFontSize.getText()));
                    ps.setInt(15, rs.getInt("id"));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    cbxReportSetting.requestFocus();

                } else {
                    // A fresh settings row gets the report columns filled in from the current form
                    // state.
                    String query = "INSERT INTO tbl_setting(invoice_report_status, report_default_size, memorized_business_header, show_bonus_qty, show_uom, show_tax, show_discount, show_batch_no, show_expiry, reports_font_size) VALUES (?,?,?,?,?,?,?,?,?,?)";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setString(1, hTrans.transToEng(reportSettingSelectedValue));
                    ps.setString(2, hTrans.transToEng(a4InvoicePaperSizeSelectedValue));
                    ps.setString(3, hTrans.transToEng(memorizedInvoiceHeaderSelectedValue));
                    ps.setBoolean(4, chkIsShowBonusQty.isSelected());
                    ps.setBoolean(5, chkIsShowUom.isSelected());
                    ps.setBoolean(6, chkIsShowTax.isSelected());
                    ps.setString(7, hTrans.transToEng(cbkIsShowDiscount.getValue()));
                    ps.setBoolean(8, chkIsShowBatchNo.isSelected());
                    ps.setBoolean(9, chkIsInvoiceDiscount.isSelected());
                    ps.setBoolean(10, chkIsInvoiceCharges.isSelected());
                    ps.setBoolean(11, chkIsInvoiceTax.isSelected());
                    ps.setBoolean(12, chkIsInvoicePreviousBalance.isSelected());
                    ps.setBoolean(13, chkIsShowExpiry.isSelected());
                    ps.setFloat(14, Float.parseFloat(txtTableContentFontSize.getText()));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    cbxReportSetting.requestFocus();
                }

            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    private void saveBusinessLogoSetting() {

        // A new logo is written only when a file was chosen; when it is null, the stored image is
        // left as it is unless the cleared flag below is set.
        if (inputBusinessLogo != null) {
            try {
                InputStream inputStream = new FileInputStream(inputBusinessLogo);
                // The logo lives in tbl_expire_project, keyed by business id, and not in
                // tbl_setting.
                PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_expire_project SET buiz_image=? WHERE business_name_and_id = ?");
                // The stream length is cast from the file's long length to int, so the declared
                // length matches the file only for files under 2 GB.
                ps.setBinaryStream(1, inputStream, (int) inputBusinessLogo.length());
                // The business id is bound as text because the match column business_name_and_id
                // is compared with a string.
                ps.setString(2, String.valueOf(model.getBusinessId()));
                ps.executeUpdate();

                ps.getConnection().close();
            } catch (SQLException | FileNotFoundException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                // A failed logo upload shows an error alert but does not stop the method, so the
                // logo flags are still saved and the success alert at the end also appears.
                alerts.showSaveAlert(hTrans.trans("a_title_error_save"), "Something went wrong while saving.");
            }
        }

        // The logo flags are saved whether or not a new image was chosen, so unticking them takes
        // effect on every save.
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_setting");
            if (rs.next()) {
                String query = "UPDATE tbl_setting SET show_logo_in_invoice=?, show_logo_in_receipt=? WHERE id=?";
                PreparedStatement ps = dbCon.prepareStatement(query);
                ps.setBoolean(1, chkIsShowLogoInInvoiceReports.isSelected());
                ps.setBoolean(2, chkIsShowLogoInReceiptReports.isSelected());
                ps.setInt(3, rs.getInt("id"));
                ps.executeUpdate();
                ps.getConnection().close();
                cbxReportSetting.requestFocus();

            } else {
                String query = "INSERT INTO tbl_setting(show_logo_in_invoice, show_logo_in_receipt) VALUES (?,?)";
                PreparedStatement ps = dbCon.prepareStatement(query);
                ps.setBoolean(1, chkIsShowLogoInInvoiceReports.isSelected());
                ps.setBoolean(2, chkIsShowLogoInReceiptReports.isSelected());
                ps.executeUpdate();
                ps.getConnection().close();
                cbxReportSetting.requestFocus();
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        // Clearing runs after the upload step, so when a new file was chosen and the image was
        // also cleared in the same save, the stored logo ends up null.
        if (isImageCleared) {
            try {
                PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_expire_project SET buiz_image=null WHERE business_name_and_id = ?");
                ps.setString(1, String.valueOf(model.getBusinessId()));
                ps.executeUpdate();
                imgBusinessLogo.setImage(null);
                // The flag is reset only after the null update succeeds, so a failed clear is
                // tried again on the next save.
                isImageCleared = false;
                ps.getConnection().close();
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
        // The success alert is shown unconditionally, even after a logged SQL failure in any of
        // the steps above.
        alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
    }
}
