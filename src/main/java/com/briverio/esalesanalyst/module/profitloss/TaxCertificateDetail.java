/*
 * Builds a JavaFX tax-report form with three report types, a customer field, a duration and dates,
 * and two output buttons. The type listener decides which fields and buttons are available: the
 * withholding certificate needs a customer name and has no Excel output, and the sales tax report
 * has only Excel output. The report button hands the controls to TaxCertificateReport or
 * CustomerWiseTaxCertificateReport. The Excel button snapshots the current values and writes
 * either an .xlsm sales tax workbook through DomesticSalesInvoicesReport or an .xlsx certificate
 * workbook through CustomerWiseTaxCertificateReportExcel. On the web build no save dialog is
 * shown, while on the desktop build the user picks the path. Customer suggestions are loaded once,
 * from the database, when the form is built.
 */
package com.briverio.esalesanalyst.module.profitloss;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.LoadingBar;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.SearchRecordReports;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.reports.CustomerWiseTaxCertificateReport;
import com.briverio.esalesanalyst.module.reports.CustomerWiseTaxCertificateReportExcel;
import com.briverio.esalesanalyst.module.reports.DomesticSalesInvoicesReport;
import com.briverio.esalesanalyst.module.reports.TaxCertificateReport;
import com.briverio.esalesanalyst.setting.Setting;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;

import one.jpro.platform.treeshowing.TreeShowing;

public class TaxCertificateDetail {

    public Pane pane;
    public StackPane root;

    /**
     * Root node returned by getView; loading bars are added on top of it while reports run.
     */
    public final StackPane view;

    public StackPane getView() {
        return view;
    }

    private JFXComboBox<String> cbxType;
    private JFXTextField txtCustomerName;
    private JFXComboBox<String> cbxDuration;
    private JFXDatePicker dpkStartDate, dpkEndDate;
    /**
     * Which of these is enabled depends on the selected type and on the Android setting, as set in
     * otherVariableAction.
     */
    private JFXButton btnReport, btnExcelReport;

    /**
     * Suggestion popup for the customer field; it is replaced on each load and dropped when the
     * field stops showing.
     */
    private JFXAutoCompletePopup<String> customerAutoList;

    private final Model model;
    private final Trans hTrans;
    private final SearchRecordReports searchRecord;
    private final View hView;
    private final DbConnection dbCon;

    /**
     * The helpers must be assigned before initUI, which uses them to translate labels and to
     * obtain the date pickers.
     */
    public TaxCertificateDetail(Model model) {
        this.model = model;
        this.hTrans = new Trans(model);
        this.searchRecord = new SearchRecordReports(model);
        this.hView = new View(model);
        this.dbCon = new DbConnection(model);
        this.view = new StackPane();
        initUI(view);
    }

    private void initUI(StackPane view) {
        view.getStyleClass().add("form-root");

        // vbxMain top
        VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("popup-form");

        VBox content = new VBox();
        content.getStyleClass().add("Contentradius");
        content.getStyleClass().add("component-spacing");
        content.getStyleClass().add("content-550");

        //Header
        HBox hbxHeader = new HBox();
        hbxHeader.getStyleClass().add("header-white");
        Label lblHeader = new Label(hTrans.trans("tax_reports"));
        lblHeader.getStyleClass().add("lblHeader");
        hbxHeader.getChildren().addAll(lblHeader);

        cbxType = new JFXComboBox<>();
        cbxType.setPromptText(hTrans.trans("type"));
        // Setting this value before the type listener is registered means the default "income tax
        // withholding" fires no change. The name field therefore starts hidden, and both buttons
        // start enabled (apart from the Android case).
        cbxType.setValue(hTrans.trans("income_tax_withholding"));
        cbxType.getItems().addAll(hTrans.trans("income_tax_withholding"),hTrans.trans("withholding_tax_certificate"),hTrans.trans("sales_tax_report"));
        cbxType.setMaxWidth(Double.POSITIVE_INFINITY);

        txtCustomerName = new JFXTextField();
        txtCustomerName.setPromptText(hTrans.trans("customer_name"));
        // A hidden customer field collapses out of the layout because managed follows visible.
        txtCustomerName.managedProperty().bind(txtCustomerName.visibleProperty());
        txtCustomerName.setVisible(false);

        cbxDuration = new JFXComboBox<>();
        cbxDuration.setPromptText(hTrans.trans("duration"));
        // Monthly is the default, and unlike the profit and loss form there is no daily option.
        cbxDuration.setValue(hTrans.trans("monthly"));
        cbxDuration.getItems().addAll(hTrans.trans("monthly"), hTrans.trans("yearly"), hTrans.trans("custom"), hTrans.trans("overall"));
        cbxDuration.setMaxWidth(Double.POSITIVE_INFINITY);

        dpkStartDate = searchRecord.getStartDateCriteria();
        dpkEndDate = searchRecord.getEndDateCriteria();

        //Footer
        HBox hbxFooter = new HBox();
        hbxFooter.getStyleClass().add("hbxRight");
        btnReport = new JFXButton(hTrans.trans("report"));
        btnExcelReport = new JFXButton(hTrans.trans("excel-report"));
        hbxFooter.getChildren().addAll(btnReport, btnExcelReport);

        content.getChildren().addAll(hbxHeader, cbxType, txtCustomerName, cbxDuration, dpkStartDate, dpkEndDate, hbxFooter);
        vbxMain.getChildren().add(content);
        view.getChildren().addAll(vbxMain);

        // Only the report button is passed to the permission helper, and the Excel button is not.
        hView.getUserPermissionsProfitLoss(view, vbxMain, btnReport, 13);

        otherVariableAction();
    }

    /**
     * Shows the pickers only for "custom"; any other choice, or no selection, empties and hides
     * them, so old dates are not carried into a report.
     */
    public void checkComboBoxVal() {
        if (Objects.equals(cbxDuration.getSelectionModel().getSelectedItem(), hTrans.trans("custom"))) {
            dpkStartDate.setVisible(true);
            dpkEndDate.setVisible(true);

        } else {
            dpkStartDate.setValue(null);
            dpkEndDate.setValue(null);
            dpkStartDate.setVisible(false);
            dpkEndDate.setVisible(false);

        }
    }

    /**
     * Loads customer names into the suggestion popup of the customer field.
     */
    private void companyAutoFill() {
        SQL sql = new SQL(model);
        if (customerAutoList != null) {
            customerAutoList.getSuggestions().clear();
            customerAutoList = null;
        }

        customerAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // DISTINCT keeps customers that share a name to a single suggestion.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(name) FROM tbl_customer");
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            sql.setAutoList(txtCustomerName, list, customerAutoList);

            // Drop the popup once the field leaves the scene
            TreeShowing.treeShowing(txtCustomerName).addListener((obs, oldVal, newVal) -> {
                if (!newVal) {
                    customerAutoList = null;
                }
            });
        } catch (SQLException ex) {
            // A query failure is logged, and the field simply has no suggestions.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void otherVariableAction() {
        // The initial date state is applied before the start-date listener is attached, so that
        // listener does not fire for it.
        companyAutoFill();
        checkComboBoxVal();
        cbxDuration.valueProperty().addListener(observable -> {
            checkComboBoxVal();
        });
        // The end date stays disabled until a start date exists, and clearing the start clears the
        // end too.
        dpkStartDate.valueProperty().addListener((obs, ov, newValue) -> {
            if (newValue != null) {
                dpkEndDate.setDisable(false);
            } else {
                dpkEndDate.setValue(null);
                dpkEndDate.setDisable(true);
            }
        });
        
        // The type listener below never re-enables this button on Android, so Excel output stays
        // off there for every type.
        if(Setting.ANDROID_RUN()){
        btnExcelReport.setDisable(true);
        }
        
        // Withholding certificate: the name is shown, Excel is off and the report is on. Sales tax
        // report: the name is hidden, Excel is on and the report is off. Income tax withholding:
        // the name is hidden and both buttons are on.
        cbxType.valueProperty().addListener((obs, oldVal, newVal) -> {
            txtCustomerName.setVisible(newVal.equals(hTrans.trans("withholding_tax_certificate")));
            if(!Setting.ANDROID_RUN()){
            btnExcelReport.setDisable(newVal.equals(hTrans.trans("withholding_tax_certificate")));
            }
            btnReport.setDisable(newVal.equals(hTrans.trans("sales_tax_report")));
        });

        btnReport.setOnAction(e -> {
            LoadingBar loadingBar = new LoadingBar(model);
            view.getChildren().add(loadingBar.getView());
            loadingBar.task(view, () -> {
                // Only the withholding certificate uses the customer name; the other type that can
                // reach here passes the type combo so the report can read it.
                if (cbxType.getSelectionModel().getSelectedItem().equals(hTrans.trans("withholding_tax_certificate"))) {
                    TaxCertificateReport report = new TaxCertificateReport(model, txtCustomerName, cbxDuration, dpkStartDate, dpkEndDate);
                    report.generateReport();
                } else {
                    CustomerWiseTaxCertificateReport report = new CustomerWiseTaxCertificateReport(model, cbxType, cbxDuration, dpkStartDate, dpkEndDate);
                    report.generateReport();
                }

            });

        });

        btnExcelReport.setOnAction(e -> {
            // The values are read in the click handler, before any loading-bar task, so the report
            // classes get plain values instead of the controls.
            String selectedType = cbxType.getSelectionModel().getSelectedItem();
             boolean isSalesTaxReport = selectedType.equals(hTrans.trans("sales_tax_report"));

               // A sales tax report is written as a macro-enabled .xlsm and the others as .xlsx,
               // and the save-dialog filter below matches the same choice.
               String fileName;
            if (isSalesTaxReport) {
                fileName = "Sales Tax Report.xlsm";
            } else {
                fileName = "Tax Certificate Report.xlsx";
            }
               String duration = cbxDuration.getSelectionModel().getSelectedItem();
               LocalDate startDate = dpkStartDate.getValue();
               LocalDate endDate = dpkEndDate.getValue();

             // On the web build there is no save dialog, and the report receives only the default
             // file name as its path argument.
             if (Setting.WEB_RUN) {
            LoadingBar loadingBar = new LoadingBar(model);
            view.getChildren().add(loadingBar.getView());

            loadingBar.task(view, () -> {
               
                try {
                        if (isSalesTaxReport) {
                    DomesticSalesInvoicesReport report = new DomesticSalesInvoicesReport(model);
                      report.generateReport(fileName, selectedType, duration, startDate, endDate);

                        } else {
                    CustomerWiseTaxCertificateReportExcel report = new CustomerWiseTaxCertificateReportExcel(model);
                          report.generateReport(fileName, selectedType, duration, startDate, endDate);
                        }
                } catch (IOException ex) {
                       Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Failed to generate Excel report.", ex);
                    }
            });

            } else {

            
           // On the desktop build the save dialog belongs to the button's window and suggests the
           // default file name.
           FileChooser fileChooser = new FileChooser();
            fileChooser.setTitle("Save Excel Report - eSales Analyst");
                  fileChooser.getExtensionFilters().add(
                new FileChooser.ExtensionFilter("Excel Files", isSalesTaxReport ? "*.xlsm" : "*.xlsx"));
            fileChooser.setInitialFileName(fileName);
            File selectedFile = fileChooser.showSaveDialog(btnExcelReport.getScene().getWindow());

            // If the dialog is cancelled it returns null, and then no loading bar is shown and
            // nothing is generated.
            if (selectedFile != null) {
                LoadingBar loadingBar = new LoadingBar(model);
                view.getChildren().add(loadingBar.getView());

                loadingBar.task(view, () -> {
                   
                    try {
                        if (isSalesTaxReport) {
                    DomesticSalesInvoicesReport report = new DomesticSalesInvoicesReport(model);
                      // The absolute path of the chosen file is passed as the output path.
                      report.generateReport(selectedFile.getAbsolutePath(), selectedType, duration, startDate, endDate);

                        } else {
                    CustomerWiseTaxCertificateReportExcel report = new CustomerWiseTaxCertificateReportExcel(model);
                          report.generateReport(selectedFile.getAbsolutePath(), selectedType, duration, startDate, endDate);
                        }
                    } catch (IOException ex) {
                           Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Failed to generate Excel report.", ex);
                    }
                });
                }
            }
        });

        hView.buttonShortcut(null, null, null, null, null, null);

    }
}
