/*
 * Popup that asks for a balance sheet style, standard or detailed, and an as-of date. When Report
 * is pressed it first computes net profit or loss with ProfitLossReport, over an accrual,
 * custom-range period from 2000-01-01 to that date. It then passes the figure and the date to
 * BalanceSheet or BalanceSheetDetailwiseReport. The work runs inside a LoadingBar task attached to
 * the form's view. Access is gated through View.getUserPermissionsProfitLoss.
 */
package com.briverio.esalesanalyst.module.profitloss;

import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.helper.LoadingBar;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.SearchRecordReports;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.reports.BalanceSheet;
import com.briverio.esalesanalyst.module.reports.BalanceSheetDetailwiseReport;
import com.briverio.esalesanalyst.module.reports.ProfitLossReport;

import java.time.LocalDate;

import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class BalanceSheetDetail {

    public final StackPane view;
    /**
     * Static, so every initUI replaces it. The report handler of every instance reads the picker
     * set by the most recently built form.
     */
    private static JFXDatePicker dpkAsDateOf;
    private JFXButton btnReport;
    private JFXComboBox<String> reportType;
    public Pane pane;
    public StackPane root;
    private final Model model;
    private final Trans hTrans;
    private final View hView;
    private final DbConnection dbCon;
    private final SearchRecordReports searchRecord;

    public StackPane getView() {
        return view;
    }

    public BalanceSheetDetail(Model model) {
        this.model = model;
        this.hTrans = new Trans(model);
        this.hView = new View(model);
        this.dbCon = new DbConnection(model);
        this.searchRecord = new SearchRecordReports(model);
        this.initUI(view = new StackPane());
    }

    private void initUI(StackPane view) {
        view.getStyleClass().add("form-root");
        VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("popup-form");
        VBox content = new VBox();
        content.getStyleClass().add("Contentradius");
        content.getStyleClass().add("component-spacing");
        content.getStyleClass().add("content-550");
        HBox hbxHeader = new HBox();
        hbxHeader.getStyleClass().add("header-white");
        Label lblHeader = new Label(hTrans.trans("balance_sheet"));
        lblHeader.getStyleClass().add("lblHeader");
        hbxHeader.getChildren().addAll(lblHeader);

        reportType = new JFXComboBox<>();
        reportType.setPromptText(hTrans.trans("report_type"));
        reportType.setValue(hTrans.trans("standard_report"));
        reportType.getItems().addAll(hTrans.trans("standard_report"), hTrans.trans("details_report"));
        reportType.setMaxWidth(Double.POSITIVE_INFINITY);

        // The picker comes from SearchRecordReports and is then given its own id, prompt text,
        // style and today's date as the default.
        dpkAsDateOf = searchRecord.getStartDateCriteria();
        dpkAsDateOf.setId("dpkDateNow");
        dpkAsDateOf.setPromptText(hTrans.trans("as_date_of"));
        dpkAsDateOf.setValue(LocalDate.now());
        dpkAsDateOf.setMaxWidth(Double.POSITIVE_INFINITY);
        dpkAsDateOf.getStyleClass().add("custom-date-picker");
        HBox hbxFooter = new HBox();
        hbxFooter.getStyleClass().add("hbxRight");
        btnReport = new JFXButton(hTrans.trans("report"));
        hbxFooter.getChildren().addAll(btnReport);

        content.getChildren().addAll(hbxHeader, reportType, dpkAsDateOf, hbxFooter);
        vbxMain.getChildren().add(content);
        view.getChildren().addAll(vbxMain);
        // Applies the profit and loss permission check to this form with key 13, the same key
        // BonusClaimAndDiscountDetail uses.
        hView.getUserPermissionsProfitLoss(view, vbxMain, btnReport, 13);
        otherVariableAction();
    }

    private void otherVariableAction() {
        btnReport.setOnAction((var event) -> {
            LoadingBar loadingBar = new LoadingBar(model);
            view.getChildren().add(loadingBar.getView());
            loadingBar.task(view, () -> {
                // Net profit/loss from 2000-01-01 up to the chosen date feeds the balance sheet
                JFXComboBox<String> cbxType = new JFXComboBox<>();
                // These combo boxes are never shown. They only carry the accrual and custom values
                // that ProfitLossReport reads from its arguments.
                cbxType.getItems().add(hTrans.trans("accrual"));
                cbxType.setValue(hTrans.trans("accrual"));
                JFXComboBox<String> cbxDuration = new JFXComboBox<>();
                cbxDuration.getItems().add(hTrans.trans("custom"));
                cbxDuration.setValue(hTrans.trans("custom"));
                // The fixed early start date makes the net figure cover all activity up to the
                // as-of date.
                JFXDatePicker dpkStartDate = new JFXDatePicker(LocalDate.parse("2000-01-01"));
                JFXDatePicker dpkEndDate = new JFXDatePicker(dpkAsDateOf.getValue());
                LocalDate asDateOf = dpkAsDateOf.getValue();
                // The end picker may have been created with a null value. Falling back here and
                // resetting it means a cleared picker makes both the profit figure and the balance
                // sheet use today's date.
                if (asDateOf == null) {
                    asDateOf = LocalDate.now();
                }
                dpkEndDate.setValue(asDateOf);
                // Selection is compared against the translated label, so any choice other than the
                // details label produces the standard balance sheet.
                if (reportType.getSelectionModel().getSelectedItem().equals(hTrans.trans("details_report"))) {
                    ProfitLossReport profitLossReport = new ProfitLossReport(model, cbxType, cbxDuration, dpkStartDate, dpkEndDate, true);
                    // The double returned by the profit and loss run is the figure handed to the
                    // balance sheet report below.
                    double netProfitLoss = profitLossReport.generateReport();
                    BalanceSheetDetailwiseReport balanceSheetReport = new BalanceSheetDetailwiseReport(model, netProfitLoss, asDateOf);
                    balanceSheetReport.generateReport();
                } else {
                    ProfitLossReport profitLossReport = new ProfitLossReport(model, cbxType, cbxDuration, dpkStartDate, dpkEndDate, true);
                    double netProfitLoss = profitLossReport.generateReport();
                    BalanceSheet balanceSheetReport = new BalanceSheet(model, netProfitLoss, asDateOf);
                    balanceSheetReport.generateReport();
                }
            });
        });

        // Clears the shortcut bindings; this form registers none of its own.
        hView.buttonShortcut(null, null, null, null, null, null);
    }
}
