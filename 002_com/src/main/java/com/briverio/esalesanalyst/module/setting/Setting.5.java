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
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.dashboard.graphical.chart.column.ColumnChartCash;
import com.briverio.esalesanalyst.module.dashboard.graphical.chart.line.LineChartCash;
import com.briverio.esalesanalyst.module.dashboard.graphical.chart.pie.PieChartCash;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.scene.layout.VBox;

/**
 * Reads and saves report, invoice, chart, language, tax and alert preferences
 * against the settings table.
 */
public class Setting {

    private JFXComboBox<String> cbxSelectLanguage;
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
    private JFXComboBox<String> cbxSearchCriteriaSetting;
    private JFXComboBox<String> cbxSearchingMethodSetting;
    private VBox vbxShowChart;
    private JFXComboBox<String> cbxSelectChart;
    private JFXTextField txtTax;
    private JFXComboBox<String> cboAccountReceivableReportSetting;
    private JFXComboBox<String> cbxSaleManSetting;
    private JFXCheckBox chkIsShowLogoInReceiptReports;
    private JFXCheckBox chkIsShowLogoInInvoiceReports;
    private JFXTextField txtPrefixMrNo;
    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;
    private JFXCheckBox chkIsShowUnsavedConfirmationAlert;

    private void getAccountReceivableReportType() {
        try (Connection con = dbCon.getConnection()) {
            // The IS NOT NULL filter picks the first row that has a value. If no row has one, the
            // combo is left untouched.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT account_receivable_report_type FROM tbl_setting WHERE account_receivable_report_type IS NOT NULL");
            if (rs.next()) {
                String accountReceivableReportType = rs.getString("account_receivable_report_type");
                // Values are stored in English and translated for display. The save side is
                // expected to reverse this with transToEng.
                cboAccountReceivableReportSetting.setValue(hTrans.transToUrdu(accountReceivableReportType));
            }
        } catch (final SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void getInvoiceReportStatus() {

        try (Connection con = dbCon.getConnection()) {
            // Reads only the first row. Every save method below keeps tbl_setting as a single row
            // by updating the first id it finds, so later rows, if any, are ignored.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT invoice_report_status, report_default_size, memorized_business_header, show_bonus_qty, show_uom, show_tax, show_discount, show_batch_no, show_invoice_discount, show_invoice_charges, show_invoice_tax, show_invoice_previous_balance, show_expiry, reports_font_size FROM tbl_setting");
            if (rs.next()) {
                // A null column leaves the control's current value in place rather than
                // overwriting it.
                if (rs.getString("invoice_report_status") != null) {
                    cbxReportSetting.setValue(hTrans.transToUrdu(rs.getString("invoice_report_status")));
                }
                if (rs.getString("report_default_size") != null) {
                    cbxA4InvoicePaperSize.setValue(hTrans.transToUrdu(rs.getString("report_default_size")));
                }
                // When no header choice has been stored yet, the combo falls back to the
                // translated "with_business_header" entry.
                if (rs.getString("memorized_business_header") != null) {
                    memorizedInvoiceHeader.setValue(hTrans.transToUrdu(rs.getString("memorized_business_header")));
                } else {
                    memorizedInvoiceHeader.setValue(hTrans.trans("with_business_header"));
                }
                // getString is checked first because getBoolean returns false for SQL NULL.
                // Checking it lets an unset flag keep the checkbox's existing state instead of
                // clearing it.
                if (rs.getString("show_bonus_qty") != null) {
                    chkIsShowBonusQty.setSelected(rs.getBoolean("show_bonus_qty"));
                }
                if (rs.getString("show_uom") != null) {
                    chkIsShowUom.setSelected(rs.getBoolean("show_uom"));
                }
                if (rs.getString("show_tax") != null) {
                    chkIsShowTax.setSelected(rs.getBoolean("show_tax"));
                }
                if (rs.getString("show_batch_no") != null) {
                    chkIsShowBatchNo.setSelected(rs.getBoolean("show_batch_no"));
                }
                if (rs.getString("show_discount") != null) {
                    cbkIsShowDiscount.setValue(hTrans.transToUrdu(rs.getString("show_discount")));
                }
                if (rs.getString("show_invoice_discount") != null) {
                    chkIsInvoiceDiscount.setSelected(rs.getBoolean("show_invoice_discount"));
                }
                if (rs.getString("show_invoice_charges") != null) {
                    chkIsInvoiceCharges.setSelected(rs.getBoolean("show_invoice_charges"));
                }
                if (rs.getString("show_invoice_tax") != null) {
                    chkIsInvoiceTax.setSelected(rs.getBoolean("show_invoice_tax"));
                }
                if (rs.getString("show_invoice_previous_balance") != null) {
                    chkIsInvoicePreviousBalance.setSelected(rs.getBoolean("show_invoice_previous_balance"));
                }
                if (rs.getString("show_expiry") != null) {
                    chkIsShowExpiry.setSelected(rs.getBoolean("show_expiry"));
                }
                // There is no null guard here. getFloat returns 0 for NULL, so an unset size shows
                // "0.0", and a stored 12 shows "12.0".
                txtTableContentFontSize.setText(String.valueOf(rs.getFloat("reports_font_size")));
            }
        } catch (final SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void getBusinessLogoStatus() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT show_logo_in_invoice, show_logo_in_receipt FROM tbl_setting");
            if (rs.next()) {
                if (rs.getString("show_logo_in_invoice") != null) {
                    chkIsShowLogoInInvoiceReports.setSelected(rs.getBoolean("show_logo_in_invoice"));
                }
                if (rs.getString("show_logo_in_receipt") != null) {
                    chkIsShowLogoInReceiptReports.setSelected(rs.getBoolean("show_logo_in_receipt"));
                }
            }
        } catch (final SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void getSearchCriteriaSetting() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT search_criteria FROM tbl_setting WHERE search_criteria IS NOT NULL");
            if (rs.next()) {
                cbxSearchCriteriaSetting.setValue(hTrans.transToUrdu(rs.getString("search_criteria")));
            }
        } catch (final SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void getSearchMethodSetting() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT search_method FROM tbl_setting WHERE search_method IS NOT NULL");
            if (rs.next()) {
                cbxSearchingMethodSetting.setValue(hTrans.transToUrdu(rs.getString("search_method")));
            }
        } catch (final SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void getSalesmanSetting() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT salesman_setting FROM tbl_setting WHERE salesman_setting IS NOT NULL");
            if (rs.next()) {
                String salesmanSetting = rs.getString("salesman_setting");
                cbxSaleManSetting.setValue(hTrans.transToUrdu(salesmanSetting));
            }
        } catch (final SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void getInvNote() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT inv_note, inv_note_status FROM tbl_setting WHERE inv_note IS NOT NULL");
            // The note and its default flag are loaded only when a note exists, so a stored flag
            // without a note is never shown.
            if (rs.next()) {
                chkSetAsDefault.setSelected(rs.getBoolean("inv_note_status"));
                txtInvoiceNote.setText(rs.getString("inv_note"));
            }
        } catch (final SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void getInvReceiptNote() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT inv_receipt_note FROM tbl_setting WHERE inv_receipt_note IS NOT NULL");
            if (rs.next()) {
                txtReceiptInvoiceNote.setText(rs.getString("inv_receipt_note"));
            }
        } catch (final SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Builds the dashboard cash chart from bank-statement totals, using the chart type chosen in
     * settings.
     */
    private void getChartName() {
        double payment_In = 0;
        double payment_Out = 0;
        String query = "SELECT SUM(payment_in) AS paymentIn, SUM(payment_out) AS paymentOut FROM tbl_bank_statement";
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con, query);
            // The aggregate query yields one row. SUM over an empty table gives NULL, which
            // getDouble reads as 0, so both totals stay 0.
            while (rs1.next()) {
                payment_In = rs1.getDouble("paymentIn");
                payment_Out = rs1.getDouble("paymentOut");
            }
            rs1.close();
        } catch (final SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        try (Connection con = dbCon.getConnection()) {
            // Reads the first settings row without a null filter, so a null chart_name on that row
            // still counts as found.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT chart_name FROM tbl_setting");
            if (rs.next()) {
                String chartName = rs.getString("chart_name");
                cbxSelectChart.setValue(hTrans.transToUrdu(chartName));
                // A null name skips the rebuild entirely, leaving whatever the box already shows.
                if (chartName != null) {
                    // Cleared before adding so that repeated calls do not stack several charts in
                    // the box.
                    vbxShowChart.getChildren().clear();
                    // Matches the stored English names, not the translated text placed in the
                    // combo. Any other value clears the box and adds nothing.
                    switch (chartName) {
                        case "Pie Chart" -> {
                            // The first argument is the net balance. For example, 500 in and 200
                            // out gives 300; more out than in gives a negative value.
                            PieChartCash chart = new PieChartCash(model, payment_In - payment_Out, payment_In, payment_Out);
                            vbxShowChart.getChildren().add(chart.getView());
                        }
                        case "Line Chart" -> {
                            LineChartCash chart = new LineChartCash(model, payment_In - payment_Out, payment_In, payment_Out);
                            vbxShowChart.getChildren().add(chart.getView());
                        }
                        case "Column Chart" -> {
                            ColumnChartCash chart = new ColumnChartCash(model, payment_In - payment_Out, payment_In, payment_Out);
                            vbxShowChart.getChildren().add(chart.getView());
                        }
                        default -> {
                        }
                    }
                }
            } else {
                // With no settings row at all, the pie chart is the default. The box is not
                // cleared on this path.
                PieChartCash chart = new PieChartCash(model, payment_In - payment_Out, payment_In, payment_Out);
                vbxShowChart.getChildren().add(chart.getView());
            }
        } catch (final SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Stores the chosen language, then rebuilds the main window so every label is re-translated.
     */
    private void saveLanguage() {
        // Nothing is written until a language is selected; the user gets an error alert instead.
        if (cbxSelectLanguage.getSelectionModel().getSelectedItem() == null) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("select_not_language"));
        } else {
            String selectedValue = cbxSelectLanguage.getSelectionModel().getSelectedItem();
            try (Connection con = dbCon.getConnection()) {
                // Updates the first existing row, or inserts a new one, so there is never more
                // than one settings row from this path.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_setting");
                if (rs.next()) {
                    String query = "UPDATE tbl_setting SET lang = ? WHERE id = ?";
                    // The statement comes from dbCon rather than con, so its connection is closed
                    // here explicitly; con is closed by the try block.
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setString(1, hTrans.transToEng(selectedValue));
                    ps.setInt(2, rs.getInt("id"));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    // The model is updated before createMdi so the rebuilt view uses the new
                    // language.
                    model.setLanguageName(hTrans.transToEng(selectedValue));
                    hView.createMdi(model.getStageMdi());
                } else {
                    // The insert path shows no save alert, unlike the update path.
                    String query = "INSERT INTO tbl_setting(lang) VALUES (?)";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setString(1, hTrans.transToEng(selectedValue));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    model.setLanguageName(hTrans.transToEng(selectedValue));
                    hView.createMdi(model.getStageMdi());
                }
            } catch (final SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Saves the GST rate into the single settings row.
     */
    private void saveGSTTax() {
        ReturnValue rv = new ReturnValue();
        // Only emptiness is checked here; turning the text into a number is left to
        // ReturnValue.getValueDouble.
        if (txtTax.getText().isEmpty()) {
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), "1. " + txtTax.getPromptText());
        } else {
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_setting");
                if (rs.next()) {
                    String query = "UPDATE tbl_setting SET gst_rate = ? WHERE id = ?";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setDouble(1, rv.getValueDouble(txtTax));
                    ps.setInt(2, rs.getInt("id"));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    // Focus goes back to the field so another value can be entered straight away.
                    txtTax.requestFocus();
                } else {
                    String query = "INSERT INTO tbl_setting(gst_rate) VALUES (?)";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setDouble(1, rv.getValueDouble(txtTax));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    txtTax.requestFocus();
                }
            } catch (final SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    private void getPrefixMrNo() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT prefix_mr_no FROM tbl_setting WHERE prefix_mr_no IS NOT NULL");
            if (rs.next()) {
                txtPrefixMrNo.setText(rs.getString("prefix_mr_no"));
            }
        } catch (final SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * There is no emptiness check, so an empty field is saved as an empty prefix.
     */
    private void savePrefixMrNo() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_setting");
            if (rs.next()) {
                String query = "UPDATE tbl_setting SET prefix_mr_no = ? WHERE id = ?";
                PreparedStatement ps = dbCon.prepareStatement(query);
                ps.setString(1, txtPrefixMrNo.getText());
                ps.setInt(2, rs.getInt("id"));
                ps.executeUpdate();
                ps.getConnection().close();
                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                txtPrefixMrNo.requestFocus();
            } else {
                String query = "INSERT INTO tbl_setting(prefix_mr_no) VALUES (?)";
                PreparedStatement ps = dbCon.prepareStatement(query);
                ps.setString(1, txtPrefixMrNo.getText());
                ps.executeUpdate();
                ps.getConnection().close();
                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                txtPrefixMrNo.requestFocus();
            }
        } catch (final SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The null check keeps the checkbox's existing state when the flag has never been saved.
     */
    private void getShowUnsavedConfiramtionAlertSetting() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT show_unsaved_confirmation_alert FROM tbl_setting");
            if (rs.next()) {
                if (rs.getString("show_unsaved_confirmation_alert") != null) {
                    chkIsShowUnsavedConfirmationAlert.setSelected(rs.getBoolean("show_unsaved_confirmation_alert"));
                }
            }
        } catch (final SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Writes the checkbox state to the first settings row, creating that row if none exists.
     */
    private void saveUnsavedConfirmationAlertSetting() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_setting");
            if (rs.next()) {
                String query = "UPDATE tbl_setting SET show_unsaved_confirmation_alert=? WHERE id=?";
                PreparedStatement ps = dbCon.prepareStatement(query);
                ps.setBoolean(1, chkIsShowUnsavedConfirmationAlert.isSelected());
                ps.setInt(2, rs.getInt("id"));
                ps.executeUpdate();
                ps.getConnection().close();
            } else {
                String query = "INSERT INTO tbl_setting(show_unsaved_confirmation_alert) VALUES (?)";
                PreparedStatement ps = dbCon.prepareStatement(query);
                ps.setBoolean(1, chkIsShowUnsavedConfirmationAlert.isSelected());
                ps.executeUpdate();
                ps.getConnection().close();
            }
            // Placed after both branches, so the save alert is shown whether the row was updated
            // or inserted.
            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
        } catch (final SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
