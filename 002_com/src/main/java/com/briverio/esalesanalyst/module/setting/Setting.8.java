package com.briverio.esalesanalyst.module.setting;
import com.jfoenix.controls.JFXCheckBox;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.xml_writer.XMLSettingManager;
import com.briverio.esalesanalyst.helper.xml_writer.XMLSettingModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.stage.FileChooser;

public class Setting {

    private JFXComboBox<String> cbxReceiptReportPrinterSetting;
    private JFXComboBox<String> cbxBarcodeLabelsPrinterSetting;
    private JFXTextField txtPrintCopies;
    private JFXTextField txtWidth;
    private JFXTextField txtMarginTop;
    private JFXTextField txtMarginBottom;
    private JFXTextField txtMarginLeft;
    private JFXTextField txtMarginRight;
    private ImageView imgSignatureForInvoice;
    private JFXComboBox<String> cbxFBRIntegration;
    private JFXComboBox<String> cbxFBRIntegrationFor;
    private JFXComboBox<String> cbxFBREnvironment;
    private JFXTextField txtFBRScenarioId;
    private JFXTextField txtFBRPOSId;
    private JFXTextField txtFBRTokenPos;
    private JFXTextField txtFBRTokenDigital;
    private JFXCheckBox chkShowPctCode;
    private JFXTextField txtTax;
    private ImageView imgBusinessLogo;
    private boolean isImageCleared = false;
    private ImageView imgPrescriptionHeader;
    private ImageView imgPrescriptionWaterMark;
    private ImageView imgPrescriptionFooter;
    private final Model model;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;
    private final XMLSettingManager xmlSettingManager;
    private File inputBusinessLogo, inputSignature, inputPrescriptionHeader, inputPrescriptionWaterMark, inputPrescriptionFooter;
    Formatter formatter = new Formatter();

    private void readWidthAndMargin() {
        XMLSettingModel xmlSettingModel = new XMLSettingModel();
        xmlSettingManager.readWidthAndMargin(xmlSettingModel);

        // Each field shows the stored value passed through the amount formatter as plain text, or
        // a fixed default when the stored value is null: width 210.0, top 2.0, bottom 0.0, left
        // 5.0, right 6.0. A null is not an error here.
        txtWidth.setText(xmlSettingModel.getWidth() != null ? formatter.getAmtVal(xmlSettingModel.getWidth().floatValue()).toPlainString() : String.valueOf(210.0));
        txtMarginTop.setText(xmlSettingModel.getMarginTop() != null ? formatter.getAmtVal(xmlSettingModel.getMarginTop().floatValue()).toPlainString() : String.valueOf(2.0));
        txtMarginBottom.setText(xmlSettingModel.getMarginBottom() != null ? formatter.getAmtVal(xmlSettingModel.getMarginBottom().floatValue()).toPlainString() : String.valueOf(0.0));
        txtMarginLeft.setText(xmlSettingModel.getMarginLeft() != null ? formatter.getAmtVal(xmlSettingModel.getMarginLeft().floatValue()).toPlainString() : String.valueOf(5.0));
        txtMarginRight.setText(xmlSettingModel.getMarginRight() != null ? formatter.getAmtVal(xmlSettingModel.getMarginRight().floatValue()).toPlainString() : String.valueOf(6.0));
    }

    private void readPrinterSetting() {
        XMLSettingModel xmlSettingModel = new XMLSettingModel();
        xmlSettingManager.readPrinterSettings(xmlSettingModel);

        cbxBarcodeLabelsPrinterSetting.setValue(xmlSettingModel.getBarcode());
        cbxReceiptReportPrinterSetting.setValue(xmlSettingModel.getReceipt());
        // A stored copy count that is null falls back to 1. The printer combo boxes take the
        // stored values as they are, null included.
        if (xmlSettingModel.getPrintNoOfCopies() != null) {
            txtPrintCopies.setText(String.valueOf(xmlSettingModel.getPrintNoOfCopies()));
        } else {
            txtPrintCopies.setText(String.valueOf(1));
        }
    }

    private void getBusinessLogo() {
        try (Connection con = dbCon.getConnection()) {
            PreparedStatement ps = con.prepareStatement(
                    "SELECT buiz_image FROM tbl_expire_project WHERE business_name_and_id = ?"
            );
            // The business id is compared as a string, because business_name_and_id is bound with
            // setString.
            ps.setString(1, String.valueOf(model.getBusinessId()));
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                // Each getBinaryStream call asks the result set for the column again, so the null
                // check, the available() probe and the Image read each get a separate stream. The
                // logo is only replaced when the column is non-null and reports readable bytes;
                // otherwise the view keeps whatever image it already shows.
                if (rs.getBinaryStream("buiz_image") != null && rs.getBinaryStream("buiz_image").available() > 0) {
                    imgBusinessLogo.setImage(new Image(rs.getBinaryStream("buiz_image")));
                }
            }
        } catch (SQLException | IOException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void getPrescriptionSetting() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(
                    con,
                    "SELECT prescription_header, prescription_watermark, prescription_footer FROM tbl_setting"
            );
            // Only the first row is read. Each of the three images is set on its own, so a missing
            // column leaves only that view unchanged.
            if (rs.next()) {
                if (rs.getBinaryStream("prescription_header") != null && rs.getBinaryStream("prescription_header").available() > 0) {
                    imgPrescriptionHeader.setImage(new Image(rs.getBinaryStream("prescription_header")));
                }
                if (rs.getBinaryStream("prescription_watermark") != null && rs.getBinaryStream("prescription_watermark").available() > 0) {
                    imgPrescriptionWaterMark.setImage(new Image(rs.getBinaryStream("prescription_watermark")));
                }
                if (rs.getBinaryStream("prescription_footer") != null && rs.getBinaryStream("prescription_footer").available() > 0) {
                    imgPrescriptionFooter.setImage(new Image(rs.getBinaryStream("prescription_footer")));
                }
            }
        } catch (SQLException | IOException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void getInvoiceSignature() {
        try (Connection con = dbCon.getConnection()) {
            PreparedStatement ps = con.prepareStatement(
                    "SELECT signature FROM tbl_expire_project WHERE business_name_and_id = ?"
            );
            ps.setString(1, String.valueOf(model.getBusinessId()));
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                // Same rule as the business logo: the signature view is only replaced when the
                // stored value is non-null and reports readable bytes.
                if (rs.getBinaryStream("signature") != null && rs.getBinaryStream("signature").available() > 0) {
                    imgSignatureForInvoice.setImage(new Image(rs.getBinaryStream("signature")));
                }
            }
        } catch (SQLException | IOException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void onTaxInputChanged(ReturnValue returnValue, ObservableValue observable, String oldValue, String newValue) {
        // When the entered tax is above 100, an error alert is shown and the field is cleared.
        // Exactly 100 is accepted.
        if (returnValue.getValueDouble(txtTax) > 100) {
            alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("tax_not_grater_than_hundred"));
            txtTax.clear();
        }
    }

    private void onUnsavedConfirmationAction(ActionEvent event) {
        saveUnsavedConfirmationAlertSetting();
    }

    private void onPrefixMrNoAction(ActionEvent event) {
        savePrefixMrNo();
    }

    /**
     * Only clears the view and the pending file; nothing is written to the database here.
     * isImageCleared carries the clear over to the business logo save.
     */
    private void onClearBusinessLogo(ActionEvent event) {
        imgBusinessLogo.setImage(null);
        inputBusinessLogo = null;
        isImageCleared = true;
    }

    /**
     * The signature column is set to null in the database first. The view is only cleared once the
     * update runs without an SQLException.
     */
    private void onClearSignature(ActionEvent event) {
        try {
            PreparedStatement ps = this.dbCon.prepareStatement(
                    "UPDATE tbl_expire_project SET signature=null WHERE business_name_and_id = ?"
            );
            ps.setString(1, String.valueOf(model.getBusinessId()));
            ps.executeUpdate();
            ps.getConnection().close();
            imgSignatureForInvoice.setImage(null);
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void onChoosePrescriptionFooter(ActionEvent event) {
        FileChooser fileChooser = new FileChooser();
        fileChooser.getExtensionFilters().addAll(new FileChooser.ExtensionFilter("Image File (PNG)", "*.png"), new FileChooser.ExtensionFilter("Image File (JPG)", "*.jpg"));
        File selectedFile = fileChooser.showOpenDialog(model.getStageMdi());

        if (selectedFile != null) {
            // The view shows the new file right away, even if the database write below then fails.
            // In that case the failure is only logged, and the save alert at the end still
            // appears.
            imgPrescriptionFooter.setImage(new Image("file:///" + selectedFile.getAbsolutePath()));
            this.inputPrescriptionFooter = new File(selectedFile.getAbsolutePath());
            try {
                InputStream inputStream = new FileInputStream(this.inputPrescriptionFooter);
                // This update has no WHERE clause, so every row of tbl_setting gets the new
                // footer. getPrescriptionSetting reads only the first row returned.
                PreparedStatement ps = this.dbCon.prepareStatement("UPDATE tbl_setting SET prescription_footer=?");
                // The file length is cast to int, which matches the length parameter of
                // setBinaryStream(int, InputStream, int).
                ps.setBinaryStream(1, inputStream, (int) this.inputPrescriptionFooter.length());
                ps.executeUpdate();
                ps.getConnection().close();
            } catch (SQLException | FileNotFoundException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }
            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
        }
    }

    private void onChoosePrescriptionWaterMark(ActionEvent event) {
        FileChooser fileChooser = new FileChooser();
        fileChooser.getExtensionFilters().addAll(new FileChooser.ExtensionFilter("Image File (PNG)", "*.png"), new FileChooser.ExtensionFilter("Image File (JPG)", "*.jpg"));
        File selectedFile = fileChooser.showOpenDialog(model.getStageMdi());

        if (selectedFile != null) {
            imgPrescriptionWaterMark.setImage(new Image("file:///" + selectedFile.getAbsolutePath()));
            this.inputPrescriptionWaterMark = new File(selectedFile.getAbsolutePath());
            try {
                InputStream inputStream = new FileInputStream(this.inputPrescriptionWaterMark);
                // This has the same rules as the footer upload: the update has no WHERE clause, so
                // every tbl_setting row gets the watermark, and the save alert appears whether or
                // not the write succeeded.
                PreparedStatement ps = this.dbCon.prepareStatement("UPDATE tbl_setting SET prescription_watermark=?");
                ps.setBinaryStream(1, inputStream, (int) this.inputPrescriptionWaterMark.length());
                ps.executeUpdate();
                ps.getConnection().close();
            } catch (SQLException | FileNotFoundException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }
            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
        }
    }

    private void onChoosePrescriptionHeader(ActionEvent event) {
        FileChooser fileChooser = new FileChooser();
        fileChooser.getExtensionFilters().addAll(new FileChooser.ExtensionFilter("Image File (PNG)", "*.png"), new FileChooser.ExtensionFilter("Image File (JPG)", "*.jpg"));
        File selectedFile = fileChooser.showOpenDialog(model.getStageMdi());

        if (selectedFile != null) {
            imgPrescriptionHeader.setImage(new Image("file:///" + selectedFile.getAbsolutePath()));
            this.inputPrescriptionHeader = new File(selectedFile.getAbsolutePath());
            try {
                InputStream inputStream = new FileInputStream(this.inputPrescriptionHeader);
                // This has the same rules as the footer upload: the update has no WHERE clause, so
                // every tbl_setting row gets the header, and the save alert appears whether or not
                // the write succeeded.
                PreparedStatement ps = this.dbCon.prepareStatement("UPDATE tbl_setting SET prescription_header=?");
                ps.setBinaryStream(1, inputStream, (int) this.inputPrescriptionHeader.length());
                ps.executeUpdate();
                ps.getConnection().close();
            } catch (SQLException | FileNotFoundException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }
            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
        }
    }

    private void onChooseSignature(ActionEvent event) {
        FileChooser fileChooser = new FileChooser();
        fileChooser.getExtensionFilters().addAll(new FileChooser.ExtensionFilter("Image File (PNG)", "*.png"), new FileChooser.ExtensionFilter("Image File (JPG)", "*.jpg"));
        File selectedFile = fileChooser.showOpenDialog(model.getStageMdi());

        if (selectedFile != null) {
            imgSignatureForInvoice.setImage(new Image("file:///" + selectedFile.getAbsolutePath()));
            this.inputSignature = new File(selectedFile.getAbsolutePath());
            try {
                InputStream inputStream = new FileInputStream(this.inputSignature);
                // Unlike the prescription images, the signature is written only to the row whose
                // business_name_and_id equals the business id as text.
                PreparedStatement ps = this.dbCon.prepareStatement(
                        "UPDATE tbl_expire_project SET signature=? WHERE business_name_and_id = ?"
                );
                ps.setBinaryStream(1, inputStream, (int) this.inputSignature.length());
                ps.setString(2, String.valueOf(model.getBusinessId()));
                ps.executeUpdate();
                ps.getConnection().close();
            } catch (SQLException | FileNotFoundException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }
            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
        } else {
            // Reached when the dialog is closed without choosing a file. The message text is a
            // fixed string rather than a translation key.
            alerts.showSaveAlert(hTrans.trans("a_title_error_save"), "1. Select Business Logo");
        }
    }

    private void onSaveBusinessLogo(ActionEvent event) {
        saveBusinessLogoSetting();
    }

    private void onChooseBusinessLogo(ActionEvent event) {
        FileChooser fileChooser = new FileChooser();

// Define image filters
        FileChooser.ExtensionFilter jpgFilter = new FileChooser.ExtensionFilter("JPEG / JPG (*.jpeg / *.jpg)", "*.jpeg", "*.jpg");
        FileChooser.ExtensionFilter pngFilter = new FileChooser.ExtensionFilter("PNG (*.png)", "*.png");
        FileChooser.ExtensionFilter gifFilter = new FileChooser.ExtensionFilter("GIF (*.gif)", "*.gif");
        FileChooser.ExtensionFilter bmpFilter = new FileChooser.ExtensionFilter("BMP (*.bmp)", "*.bmp");
        FileChooser.ExtensionFilter allImagesFilter = new FileChooser.ExtensionFilter(
                "All Picture Files", "*.jpeg", "*.jpg", "*.png", "*.gif", "*.bmp"
        );

// Add filters to the FileChooser
        fileChooser.getExtensionFilters().addAll(jpgFilter, pngFilter, gifFilter, bmpFilter, allImagesFilter);

// Set default filter
        fileChooser.setSelectedExtensionFilter(allImagesFilter);

// Show open dialog
        File selectedFile = fileChooser.showOpenDialog(model.getStageMdi());

// Handle selected file
        if (selectedFile != null) {
            // The logo is only previewed and remembered here. It reaches the database later,
            // through saveBusinessLogoSetting.
            imgBusinessLogo.setImage(new Image("file:///" + selectedFile.getAbsolutePath()));
            this.inputBusinessLogo = selectedFile;
        }
    }

    private void onSaveSms(ActionEvent event) {
        saveSMSSetting();
    }

    private void onSaveFbr(ActionEvent event) {
        saveFBRSetting();
    }

    private void onStoreReceiptSetting(ActionEvent event) {
        storeRecieptSetting();
    }

    private void onStorePrinter(ActionEvent event) {
        storePrinter();
    }

    private void onSaveUom(ActionEvent event) {
        saveUomSetting();
    }

    private void onSavePurPriceUpdate(ActionEvent event) {
        savePurPriceUpdateSetting();
    }

    private void onSaveSaleInvoice(ActionEvent event) {
        saveSaleInvoiceSetting();
    }

    private void onSavePurPriceInInv(ActionEvent event) {
        savePurPriceInInvSetting();
    }

    private void onSaveSalesman(ActionEvent event) {
        saveSalesmanSetting();
    }

    private void onSaveSearchingMethod(ActionEvent event) {
        saveSearchingMethodSetting();
    }

    private void onSaveSearchCriteria(ActionEvent event) {
        saveSearchCriteriaSetting();
    }

    private void onSaveInvoiceReportStatus(ActionEvent event) {
        saveInvoiceReportStatus();
    }

    private void onSaveInvoiceReceiptNote(ActionEvent event) {
        saveInvoiceReceiptNote();
    }

    private void onSaveInvoiceNote(ActionEvent event) {
        saveInvoiceNote();
    }

    private void onSaveAccountReceivableReportType(ActionEvent event) {
        saveAccountReceivableReportType();
    }

    private void onSaveOverdueDaysQty(ActionEvent event) {
        saveOverdueDaysQty();
    }

    private void onSaveProductExpiryAlert(ActionEvent event) {
        saveProductExpiryAlert();
    }

    private void onSaveDecimalPoint(ActionEvent event) {
        saveDecimalPoint();
    }

    private void onSaveGstTax(ActionEvent event) {
        saveGSTTax();
    }

    private void onSavePassword(ActionEvent event) {
        savePassword();
    }

    private void onSaveChart(ActionEvent event) {
        saveChart();
    }

    private void onSaveLanguage(ActionEvent event) {
        saveLanguage();
    }

    private void onFbrSelectionChanged(ObservableValue observable, String oldValue, String newValue) {
        // Returns when the combo box that fired is cleared. The values of all three boxes are then
        // read fresh, so any one of them can drive the whole update.
        if (newValue == null) {
            return;
        }
        String fbrIntegration = cbxFBRIntegration.getSelectionModel().getSelectedItem();
        String integrationFor = cbxFBRIntegrationFor.getSelectionModel().getSelectedItem();
        String environment = cbxFBREnvironment.getSelectionModel().getSelectedItem();

        // Choosing "yes" forces the PCT code on and locks the checkbox. Any other value unlocks it
        // and also clears it, so switching back from "yes" drops the earlier tick.
        if (hTrans.trans("yes").equals(fbrIntegration)) {
            chkShowPctCode.setSelected(true);
            chkShowPctCode.setDisable(true);
        } else {
            chkShowPctCode.setDisable(false);
            chkShowPctCode.setSelected(false);
        }

        // With setManaged(false) a hidden field also gives up its layout space. Digital invoicing
        // shows only the digital token. Every other choice, including no selection, shows the POS
        // token and POS id instead.
        boolean isDigitalInvoicing = hTrans.trans("digital_invoicing").equals(integrationFor);
        if (isDigitalInvoicing) {
            txtFBRTokenDigital.setVisible(true);
            txtFBRTokenDigital.setManaged(true);

            txtFBRTokenPos.setVisible(false);
            txtFBRTokenPos.setManaged(false);

            txtFBRPOSId.setVisible(false);
            txtFBRPOSId.setManaged(false);
        } else {
            txtFBRTokenDigital.setVisible(false);
            txtFBRTokenDigital.setManaged(false);

            txtFBRTokenPos.setVisible(true);
            txtFBRTokenPos.setManaged(true);

            txtFBRPOSId.setVisible(true);
            txtFBRPOSId.setManaged(true);
        }

        // The PCT checkbox and token fields above are updated before this check. Only the scenario
        // id field stays as it was while either combo box has no selection.
        if (integrationFor == null || environment == null) {
            return;
        }
        // The scenario id is only needed outside production and for non tier-1 integrations
        if (hTrans.trans("tier_1_retailer").equals(integrationFor) || hTrans.trans("fbr_production").equals(environment)) {
            txtFBRScenarioId.setVisible(false);
            txtFBRScenarioId.setManaged(false);

        } else {
            txtFBRScenarioId.setVisible(true);
            txtFBRScenarioId.setManaged(true);
        }
    }

}
