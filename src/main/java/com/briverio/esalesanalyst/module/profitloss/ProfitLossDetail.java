/*
 * Builds the form for the business-wise profit and loss report and launches that report. The form
 * holds a cash/accrual type, a duration and a date range that is used only for "custom". The
 * constructor creates the helpers, and `initUI` lays out the controls and applies the permission
 * helper. `otherVariableAction` then links the date pickers to the duration and checks the input
 * before `ProfitLossReport` runs inside a loading-bar task. The combo boxes and pickers themselves
 * are passed to the report, so it receives their values as they are when the button is pressed.
 */
package com.briverio.esalesanalyst.module.profitloss;

import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.helper.LoadingBar;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.SearchRecordReports;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.reports.ProfitLossReport;

import java.time.LocalDate;
import java.util.Objects;

import javafx.beans.Observable;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class ProfitLossDetail {
    public final StackPane view;
    private JFXComboBox<String> cbxType;
    private JFXComboBox<String> cbxDuration;
    private JFXDatePicker dpkStartDate;
    private JFXDatePicker dpkEndDate;
    private JFXButton btnReport;
    public Pane pane;
    public StackPane root;
    private final Model model;
    private final SearchRecordReports searchRecord;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;

    public StackPane getView() {
        return view;
    }

    /**
     * The helpers must exist before `initUI`, which uses the translator, date criteria and view
     * helper while building the form.
     */
    public ProfitLossDetail(Model model) {
        this.model = model;
        this.searchRecord = new SearchRecordReports(model);
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.alerts = new Alerts(model);
        view = new StackPane();
        initUI(view);
    }

    private void initUI(StackPane view){

        view.getStyleClass().add("form-root");
        // Main VBox
        VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("popup-form");

        // Content Wrapper
        VBox content = new VBox();
        content.getStyleClass().add("Contentradius");
        content.getStyleClass().add("component-spacing");
        content.getStyleClass().add("content-550");

        // Header
        HBox hbxHeader = new HBox();
        hbxHeader.getStyleClass().add("header-white");

        Label lblHeader = new Label(this.hTrans.trans("business_wise_profit_loss"));
        lblHeader.getStyleClass().add("lblHeader");

        hbxHeader.getChildren().addAll(lblHeader);


        // ======================= FORM FIELDS =======================

        cbxType = new JFXComboBox<>();
        cbxType.setPromptText(this.hTrans.trans("type"));
        // The defaults and items are translated strings, so any comparison elsewhere must also go
        // through `trans` with the same key.
        cbxType.setValue(this.hTrans.trans("accrual"));
        cbxType.getItems().addAll(this.hTrans.trans("cash"), this.hTrans.trans("accrual"));
        cbxType.setMaxWidth(Double.POSITIVE_INFINITY);

        cbxDuration = new JFXComboBox<>();
        cbxDuration.setPromptText(this.hTrans.trans("duration"));
        // With "daily" as the default, the first `checkComboBoxVal` call hides the date pickers
        // when the form opens.
        cbxDuration.setValue(this.hTrans.trans("daily"));
        cbxDuration.getItems().addAll(this.hTrans.trans("daily"), this.hTrans.trans("monthly"), this.hTrans.trans("yearly"),this.hTrans.trans("custom"),this.hTrans.trans("overall"));
        cbxDuration.setMaxWidth(Double.POSITIVE_INFINITY);

        // The pickers are supplied by `SearchRecordReports`; this class only sizes them and
        // toggles their visibility.
        dpkStartDate = searchRecord.getStartDateCriteria();
        dpkStartDate.setMaxWidth(Double.POSITIVE_INFINITY);

        dpkEndDate = searchRecord.getEndDateCriteria();
        dpkStartDate.setMaxWidth(Double.POSITIVE_INFINITY);

        // ======================= FOOTER BUTTONS =======================
        HBox hbxFooter = new HBox();
        hbxFooter.getStyleClass().add("hbxRight");

        btnReport = new JFXButton(this.hTrans.trans("report"));

        hbxFooter.getChildren().addAll(btnReport);

        // Add everything
        content.getChildren().addAll(hbxHeader,
                cbxType,
                cbxDuration,
                dpkStartDate,
                dpkEndDate,
                hbxFooter);

        vbxMain.getChildren().add(content);
        view.getChildren().addAll(vbxMain);

        // Applied after assembly, because the permission helper receives the finished view, form
        // box and report button.
        this.hView.getUserPermissionsProfitLoss(view, vbxMain, btnReport,13);

        otherVariableAction();
    }

    /**
     * Shows the date pickers only for "custom"; any other duration empties and hides them so no
     * earlier range is passed to the report.
     */
    public void checkComboBoxVal() {
        if (Objects.equals(cbxDuration.getSelectionModel().getSelectedItem(), this.hTrans.trans("custom"))) {
            dpkStartDate.setVisible(true);
            dpkEndDate.setVisible(true);
        } else {
            // After the start-date listener is registered, this null also clears and disables the
            // end date through that listener.
            dpkStartDate.setValue(null);
            dpkEndDate.setValue(null);
            dpkStartDate.setVisible(false);
            dpkEndDate.setVisible(false);
        }
    }
    /**
     * The initial check runs before the listeners are added, so setting up the defaults does not
     * fire the date listeners.
     */
    private void otherVariableAction() {
        this.checkComboBoxVal();
        cbxDuration.valueProperty().addListener((Observable ov) -> {
            this.checkComboBoxVal();
        });
        // The end date can be edited only while a start date is set; removing the start date also
        // removes the end date.
        dpkStartDate.valueProperty().addListener((ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) -> {
            if (newValue != null) {
                dpkEndDate.setDisable(false);
            } else {
                dpkEndDate.setValue(null);
                dpkEndDate.setDisable(true);
            }
        });

        btnReport.setOnAction(event -> {
            // A custom duration needs both dates. For example, "custom" with a start date but no
            // end date shows the error, while any other duration goes straight to the report.
            if (cbxDuration.getSelectionModel().getSelectedItem().equals(this.hTrans.trans("custom")) && (dpkStartDate.getValue() == null || dpkEndDate.getValue() == null)) {
                alerts.showErrorAlert(this.hTrans.trans("a_title_error_report"), this.hTrans.trans("select_to_and_from_dates_to_show_report"));
            } else {
                // The loading overlay is put on the view first, and then the report is built and
                // generated inside the loading bar's task.
                LoadingBar loadingBar = new LoadingBar(model);
                view.getChildren().add(loadingBar.getView());
                loadingBar.task(this.view, () -> {
                    ProfitLossReport report = new ProfitLossReport(this.model, cbxType, cbxDuration, dpkStartDate, dpkEndDate, false);
                    report.generateReport();
                });
            }
        });

        hView.buttonShortcut(null, null, null, null, null,null);
    }
}
