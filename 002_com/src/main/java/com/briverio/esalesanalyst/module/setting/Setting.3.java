package com.briverio.esalesanalyst.module.setting;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.helper.InputRestrict;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

public class Setting {

    private final StackPane view;
    //=============== *** UI Initialization *** ===============//
    //tap - language
    private JFXButton btnSaveLanguage;
    private JFXButton btnSaveInvoiceNote;
    private JFXButton btnSaveReceiptInvoiceNote;
    private JFXButton btnSaveReportSetting;
    private JFXButton btnSaveSearchCriteriaSetting;
    private JFXButton btnSaveSearchingMethodSetting;
    private JFXButton btnSaveReportsDefaultPrinterSetting;
    private JFXButton btnSaveReceiptReportSetting;
    private JFXButton btnChooseSignatureForInvoice;
    private JFXButton btnClearSignatureForInvoice;

    // FBR - Integration
    private JFXComboBox <String> cbxFBRIntegration;
    private JFXComboBox <String> cbxFBRIntegrationFor;
    private JFXComboBox <String> cbxFBREnvironment;
    private JFXButton btnSaveFBRSetting;

    
    //tap - theme
    private JFXButton btnSaveChart;
    //tap - account
    private JFXButton btnSavePassword;
    //tap - tax
    private JFXTextField txtTax;
    private JFXButton btnSaveTax;
    private JFXButton btnSaveDecimalPoint;
    private JFXComboBox<String> cboProductExpiryAlert;
    private JFXButton btnSaveProductExpiryAlert;
    private JFXTextField txtOverduePayment;
    private JFXButton btnSaveOverduePayment;
    private JFXButton btnSaveAccountReceivableReportSetting;
    private JFXButton btnSaveSaleManSetting;
    private JFXComboBox<String> cbxSaleInvoiceSetting;
    private JFXButton btnSaveSaleInvoiceSetting;
    private JFXComboBox<String> cbxPurPriceInInvSetting;
    private JFXButton btnSavePurPriceInInvSetting;
    private JFXComboBox<String> cbxPurPriceChangeAfterEditSetting;
    private JFXButton btnSavePurPriceUpdateSetting;
    private JFXButton btnSaveUomSetting;
    private JFXButton btnChooseLogo;
    private JFXButton btnClearBusinessLogo;
    private JFXButton btnSaveBusinessLogoSetting;
    //tap - SMS integration
    private JFXComboBox<String> cbxSMSIntegration;
    private JFXTextField txtSMSToken;
    private JFXButton btnSaveSMSSetting;
    private VBox vbxPrescriptionSetting;
    private JFXButton btnSavePrescription;
    private JFXButton btnChoosePrescriptionHeader;
    private JFXButton btnChoosePrescriptionWaterMark;
    private JFXButton btnChoosePrescriptionFooter;

    //=============== *** UI Initialization *** ===============//
    //============== *** Global Initialization *** ============//
    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;
    //============== *** Global Initialization *** ============//

    private JFXButton btnSaveUnsavedConfirmationAlertSetting;

    /**
     * Builds a settings card with a heading, then the fields in the order given, then an optional
     * save button. Passing null for btnSave leaves the card without a button. The fields array
     * must not be null, but it may be empty.
     */
    private VBox card(String heading, JFXButton btnSave, Node[] fields) {
        VBox vbxMain = new VBox();

        vbxMain.getStyleClass().addAll("component-spacing", "setting-card");
        VBox.setVgrow(vbxMain, Priority.ALWAYS);

        Label lblHeading = new Label(heading);
        lblHeading.getStyleClass().add("size_28");

        vbxMain.getChildren().add(lblHeading);

        for (Node field : fields) {
            vbxMain.getChildren().add(field);
        }

        // The button is restyled and relabelled here, so the same button instance should go into
        // only one card.
        if (btnSave != null) {
            btnSave.getStyleClass().add("size_16");
            btnSave.setText(hTrans.trans("save_changes"));
            vbxMain.getChildren().addAll(btnSave);
        }

        return vbxMain;

    }

    /**
     * Variant that puts extra nodes and the save button on one centred row under the fields. Here
     * btnSave is required. It is dereferenced without a null check.
     */
    private VBox card(String heading, JFXButton btnSave, Node[] nodes, Node[] fields) {
        VBox vbxMain = new VBox();

        vbxMain.getStyleClass().addAll("component-spacing", "setting-card");
        VBox.setVgrow(vbxMain, Priority.ALWAYS);

        Label lblHeading = new Label(heading);
        lblHeading.getStyleClass().add("size_28");

        vbxMain.getChildren().add(lblHeading);

        for (Node field : fields) {
            vbxMain.getChildren().add(field);
        }

        btnSave.setText(hTrans.trans("save_changes"));
        btnSave.getStyleClass().add("size_16");

        HBox hbx = new HBox();
        hbx.getStyleClass().add("hbx-center");

        for (Node node : nodes) {
            hbx.getChildren().add(node);
        }

        // The save button is always added last, to the right of the extra nodes.
        hbx.getChildren().add(btnSave);

        vbxMain.getChildren().addAll(hbx);

        return vbxMain;

    }

    /**
     * Logo card: the logo sits beside a column holding the clear button above the choose button.
     * Either checkbox and the save button may be null and are then left out.
     */
    private VBox card(String heading, JFXButton btnChooseLogo, JFXButton btnClearLogo, Node logo,
            JFXCheckBox chkIsShowLogoInReceiptReports, JFXCheckBox chkIsShowLogoInInvoiceReports, JFXButton btnSaveBusinessLogoSetting) {
        VBox vbxMain = new VBox();

        vbxMain.getStyleClass().addAll("component-spacing", "setting-card");
        VBox.setVgrow(vbxMain, Priority.ALWAYS);

        Label lblHeading = new Label(heading);
        lblHeading.getStyleClass().add("size_28");

        btnChooseLogo.getStyleClass().add("size_16");
        btnClearLogo.getStyleClass().add("size_16");

        HBox hbx = new HBox();
        hbx.setSpacing(10);

        VBox vBox = new VBox();
        vBox.getStyleClass().add("component-spacing");
        vBox.getChildren().addAll(btnClearLogo, btnChooseLogo);
        hbx.getChildren().addAll(logo, vBox);

        vbxMain.getChildren().addAll(lblHeading, hbx);

        HBox hbxCheckbox = new HBox();
        hbxCheckbox.setSpacing(10);

        if (chkIsShowLogoInReceiptReports != null) {
            hbxCheckbox.getChildren().add(chkIsShowLogoInReceiptReports);
        }

        if (chkIsShowLogoInInvoiceReports != null) {
            hbxCheckbox.getChildren().add(chkIsShowLogoInInvoiceReports);
        }

        // The checkbox row is added even when both checkboxes are null, leaving an empty row in
        // the card.
        vbxMain.getChildren().add(hbxCheckbox);

        if (btnSaveBusinessLogoSetting != null) {
            vbxMain.getChildren().add(btnSaveBusinessLogoSetting);
        }

        return vbxMain;

    }

    public StackPane getView() {
        return view;
    }

    /**
     * Wires every handler, then reads the stored values into the controls. Handlers are attached
     * before the getters run, so any listener fired while a getter fills a control sees the
     * handlers already in place.
     */
    private void load() {
        // All shortcut slots are passed as null, so this view registers no button shortcuts.
        hView.buttonShortcut(null, null, null, null, null, null);

        // The first two SMS integration options are shown greyed out and cannot be selected
        cbxSMSIntegration.setCellFactory(new Callback<ListView<String>, ListCell<String>>() {
            @Override
            public ListCell<String> call(ListView<String> param) {
                return new ListCell<String>() {
                    @Override
                    protected void updateItem(String item, boolean empty) {
                        super.updateItem(item, empty);
                        if (!empty && item != null) {
                            setText(item);
                            // Indexes 0 and 1 are greyed out and cannot be picked. Index 2 and
                            // later stay selectable.
                            if (getIndex() < 2) {
                                setStyle("-fx-text-fill: gray");
                                setDisable(true);
                            } else {
                                setDisable(false);
                            }
                        } else {
                            setText(null);
                            setDisable(false);
                        }
                    }
                };
            }
        });

        // The token field starts disabled. Only the SMS settings logic decides when it becomes
        // editable.
        txtSMSToken.setDisable(true);

        // One listener is shared by all three FBR combo boxes, so changing any of them reruns the
        // same visibility update with that box's old and new values.
        ChangeListener<String> updateFBRFieldsVisibility = (obs, oldVal, newVal) -> _lambda$load$0(obs, oldVal, newVal);
        
        cbxFBRIntegration.getSelectionModel().selectedItemProperty().addListener(updateFBRFieldsVisibility);
        cbxFBRIntegrationFor.getSelectionModel().selectedItemProperty().addListener(updateFBRFieldsVisibility);
        cbxFBREnvironment.getSelectionModel().selectedItemProperty().addListener(updateFBRFieldsVisibility);

        //Save language
        btnSaveLanguage.setOnAction((event) -> {
            _lambda$load$1(event);
        });

        //Save Theme
        btnSaveChart.setOnAction((event) -> {
            _lambda$load$2(event);
        });

        //Save Password
        btnSavePassword.setOnAction((event) -> {
            _lambda$load$3(event);
        });

        //Save Tax
        btnSaveTax.setOnAction((event) -> {
            _lambda$load$4(event);
        });

        //Save Decimal point
        btnSaveDecimalPoint.setOnAction((event) -> {
            _lambda$load$5(event);
        });

        //Save Product Expiry Status
        btnSaveProductExpiryAlert.setOnAction((event) -> {
            _lambda$load$6(event);
        });

        //Save Overdue Payment
        btnSaveOverduePayment.setOnAction((event) -> {
            _lambda$load$7(event);
        });

        //Save Accound Receivable report setting
        btnSaveAccountReceivableReportSetting.setOnAction((event) -> {
            _lambda$load$8(event);
        });

        btnSaveInvoiceNote.setOnAction((event) -> {
            _lambda$load$9(event);
        });

        btnSaveReceiptInvoiceNote.setOnAction((event) -> {
            _lambda$load$10(event);
        });

        btnSaveReportSetting.setOnAction((event) -> {
            _lambda$load$11(event);
        });

        btnSaveSearchCriteriaSetting.setOnAction((event) -> {
            _lambda$load$12(event);
        });

        btnSaveSearchingMethodSetting.setOnAction((event) -> {
            _lambda$load$13(event);
        });

        btnSaveSaleManSetting.setOnAction((event) -> {
            _lambda$load$14(event);
        });

        btnSavePurPriceInInvSetting.setOnAction((event) -> {
            _lambda$load$15(event);
        });

        btnSaveSaleInvoiceSetting.setOnAction((event) -> {
            _lambda$load$16(event);
        });

        btnSavePurPriceUpdateSetting.setOnAction((event) -> {
            _lambda$load$17(event);
        });

        btnSaveUomSetting.setOnAction((event) -> {
            _lambda$load$18(event);
        });

        btnSaveReportsDefaultPrinterSetting.setOnAction((event) -> {
            _lambda$load$19(event);
        });

        btnSaveReceiptReportSetting.setOnAction((event) -> {
            _lambda$load$20(event);
        });

        // FBR Integration setting saving
        btnSaveFBRSetting.setOnAction(event -> _lambda$load$21(event));

        btnSaveSMSSetting.setOnAction((event) -> {
            _lambda$load$22(event);
        });

        btnChooseLogo.setOnAction((event) -> {
            _lambda$load$23(event);
        });

        btnSaveBusinessLogoSetting.setOnAction((event) -> {
            _lambda$load$24(event);
        });

        btnChooseSignatureForInvoice.setOnAction(event -> _lambda$load$25(event));

        btnChoosePrescriptionHeader.setOnAction(event -> _lambda$load$26(event));

        btnChoosePrescriptionWaterMark.setOnAction(event -> _lambda$load$27(event));

        btnChoosePrescriptionFooter.setOnAction(event -> _lambda$load$28(event));

        btnClearSignatureForInvoice.setOnAction(event -> _lambda$load$29(event));

        btnClearBusinessLogo.setOnAction(event -> _lambda$load$30(event));

        btnSavePrescription.setOnAction(event -> _lambda$load$31(event));

        btnSaveUnsavedConfirmationAlertSetting.setOnAction(event -> _lambda$load$32(event));

        //get setting
        getChartName();
        getLanguage();
        getGSTTax();
        getDecimalPoint();
        getProductExpiryStatus();
        getInvNote();
        getInvReceiptNote();
        getOverdueDays();
        getAccountReceivableReportType();
        getReceiptReportStatus();
        getInvoiceReportStatus();
        getSearchCriteriaSetting();
        getSearchMethodSetting();
        getSalesmanSetting();
        getPurPriceInInvoiceSetting();
        getSaleInvoiceSetting();
        getPurPriceUpdateSetting();
        getBusinessLogo();
        getInvoiceSignature();
        getPrintersName();
        getUomSetting();
        getBusinessLogoStatus();
        getFBRSetting();
        getSMSSetting();

        // Without the hospital module, the prescription card is hidden and its settings are never
        // read. The card stays in the layout, only invisible.
        if (!model.getHospitalModule()) {
            vbxPrescriptionSetting.setVisible(false);
        } else {
            getPrescriptionSetting();
        }

        readPrinterSetting();
        readWidthAndMargin();
        getInvTaxAsSetting();
        getPrefixMrNo();
        getShowUnsavedConfiramtionAlertSetting();

        // This single instance is captured by the tax listener and reused for every text change,
        // so any state it holds carries over from one keystroke to the next.
        ReturnValue rv = new ReturnValue();

        txtTax.textProperty().addListener((observable, oldValue, newValue) -> {
            _lambda$load$33(rv, observable, oldValue, newValue);
        });

        InputRestrict input = new InputRestrict();

        // The numeric filter is applied at key-typed time, so non-numeric characters never reach
        // the editable combo box or the overdue days field.
        cboProductExpiryAlert.addEventFilter(KeyEvent.KEY_TYPED, input.numeric_validation());
        txtOverduePayment.addEventFilter(KeyEvent.KEY_TYPED, input.numeric_validation());
    }

    /**
     * Saves the purchase-price-in-invoice choice into tbl_setting, which is treated as a
     * single-row table. If a row exists, the first row returned by the id query is updated.
     * Otherwise a new row is inserted holding only this column.
     */
    private void savePurPriceInInvSetting() {
        if (cbxPurPriceInInvSetting.getSelectionModel().getSelectedItem() == null) {
            // The error names the empty field by its prompt text, numbered as item 1.
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), "1. " + cbxPurPriceInInvSetting.getPromptText());
        } else {
            String selectedValue = cbxPurPriceInInvSetting.getSelectionModel().getSelectedItem();
            try (Connection con = dbCon.getConnection()) {
                //Check Setting
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_setting");
                // Only the first row is read. With several rows in tbl_setting, just the first one
                // returned is updated.
                if (rs.next()) {
                    //Edit
                    String query = "UPDATE tbl_setting SET pur_price_status = ? WHERE id = ?";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    // The shown text is translated back to English before storing, so the saved
                    // value is the same whatever interface language is active.
                    ps.setString(1, hTrans.transToEng(selectedValue));
                    ps.setInt(2, rs.getInt("id"));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    cbxPurPriceInInvSetting.requestFocus();
                } else {
                    //Create
                    String query = "INSERT INTO tbl_setting(pur_price_status) VALUES (?)";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setString(1, hTrans.transToEng(selectedValue));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    cbxPurPriceInInvSetting.requestFocus();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Same upsert pattern as savePurPriceInInvSetting, applied to qty_status.
     */
    private void saveSaleInvoiceSetting() {
        if (cbxSaleInvoiceSetting.getSelectionModel().getSelectedItem() == null) {
            // The error names the empty field by its prompt text, numbered as item 1.
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), "1. " + cbxSaleInvoiceSetting.getPromptText());
        } else {
            String selectedValue = cbxSaleInvoiceSetting.getSelectionModel().getSelectedItem();
            try (Connection con = dbCon.getConnection()) {
                //Check Setting
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_setting");
                if (rs.next()) {
                    //Edit
                    String query = "UPDATE tbl_setting SET qty_status = ? WHERE id = ?";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setString(1, hTrans.transToEng(selectedValue));
                    ps.setInt(2, rs.getInt("id"));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    cbxSaleInvoiceSetting.requestFocus();
                } else {
                    //Create
                    String query = "INSERT INTO tbl_setting(qty_status) VALUES (?)";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setString(1, hTrans.transToEng(selectedValue));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    cbxSaleInvoiceSetting.requestFocus();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Same upsert pattern, but this column holds a boolean rather than text.
     */
    private void savePurPriceUpdateSetting() {
        if (cbxPurPriceChangeAfterEditSetting.getSelectionModel().getSelectedItem() == null) {
            // The error names the empty field by its prompt text, numbered as item 1.
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), "1. " + cbxPurPriceChangeAfterEditSetting.getPromptText());
        } else {
            String selectedValue = cbxPurPriceChangeAfterEditSetting.getSelectionModel().getSelectedItem();
            try (Connection con = dbCon.getConnection()) {
                //Check Setting
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_setting");
                if (rs.next()) {
                    //Edit
                    String query = "UPDATE tbl_setting SET update_price_status = ? WHERE id = ?";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    // Stores true only when the selection equals the translated "yes" in the
                    // current language. Any other choice is stored as false. For example, "No"
                    // gives false.
                    ps.setBoolean(1, selectedValue.equals(hTrans.trans("yes")));
                    ps.setInt(2, rs.getInt("id"));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    cbxPurPriceChangeAfterEditSetting.requestFocus();
                } else {
                    //Create
                    String query = "INSERT INTO tbl_setting(update_price_status) VALUES (?)";
                    PreparedStatement ps = dbCon.prepareStatement(query);
                    ps.setBoolean(1, selectedValue.equals(hTrans.trans("yes")));
                    ps.executeUpdate();
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    cbxPurPriceChangeAfterEditSetting.requestFocus();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

}
