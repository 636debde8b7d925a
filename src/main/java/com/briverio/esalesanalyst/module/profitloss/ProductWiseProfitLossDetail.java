/*
 * Builds a JavaFX form for a product-wise profit/loss report and starts that report from it. The
 * form offers a duration choice, optional custom start and end dates, and a base or secondary unit
 * choice. The constructor creates the helpers, `initUI` lays out the form, and
 * `otherVariableAction` wires its behaviour. The "custom" duration reveals the date pickers, and
 * clearing the start date clears and disables the end date. The report button runs
 * `ProductWiseProfitReport` inside a loading-bar task using the live controls.
 */
package com.briverio.esalesanalyst.module.profitloss;

import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.helper.LoadingBar;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.SearchRecordReports;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.reports.ProductWiseProfitReport;

import java.util.Objects;

import javafx.beans.Observable;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class ProductWiseProfitLossDetail {

    /**
     * Root node returned to callers; the loading bar is added to it while a report runs.
     */
    public final StackPane view;
    private JFXComboBox<String> cbxDuration, cbxProductUom;
    private JFXDatePicker dpkStartDate, dpkEndDate;
    private JFXButton btnReport;
    public Pane pane;
    public StackPane root;
    //------------ Object ----------
    private final Model model;
    private final Trans hTrans;//Translation Helper Object
    private final SearchRecordReports searchRecord;
    private final View hView;

    public StackPane getView() {
        return view;
    }

    /**
     * `initUI` uses `hTrans`, `searchRecord` and `hView`, so they must exist before it is called.
     */
    public ProductWiseProfitLossDetail(Model model) {
        this.model = model;
        hTrans = new Trans(model);// Translation Helper Object
        searchRecord = new SearchRecordReports(model);
        hView = new View(model);
        initUI(view = new StackPane());
    }

    private void initUI(StackPane view) {
        view.getStyleClass().add("form-root");

        VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("popup-form");
        VBox content = new VBox();
        content.getStyleClass().add("Contentradius");
        content.getStyleClass().add("component-spacing");
        content.getStyleClass().add("content-550");

        // header
        HBox hbxHeader = new HBox();
        hbxHeader.getStyleClass().add("header-white");

        Label lblHeader = new Label(hTrans.trans("product_wise_profit_loss"));
        lblHeader.getStyleClass().add("lblHeader");

        hbxHeader.getChildren().addAll(lblHeader);

        cbxDuration = new JFXComboBox();
        cbxDuration.setPromptText(hTrans.trans("duration"));
        cbxDuration.setValue(hTrans.trans("daily"));
        cbxDuration.getItems().addAll(hTrans.trans("daily"), hTrans.trans("monthly"), hTrans.trans("yearly"), hTrans.trans("custom"), hTrans.trans("overall"));
        cbxDuration.setMaxWidth(Double.POSITIVE_INFINITY);

        // Both date pickers come from the shared report search helper.
        dpkStartDate = searchRecord.getStartDateCriteria();
        dpkEndDate = searchRecord.getEndDateCriteria();
        cbxProductUom = new JFXComboBox();
        // The value is set before the items are added; a JavaFX combo box accepts this, and the
        // value matches the first item added.
        cbxProductUom.setValue(hTrans.trans("base_unit"));
        cbxProductUom.getItems().addAll(hTrans.trans("base_unit"), hTrans.trans("secondary_unit"));
        // footer
        HBox hbxFooter = new HBox();
        hbxFooter.getStyleClass().add("hbxRight");

        btnReport = new JFXButton(hTrans.trans("report"));

        hbxFooter.getChildren().addAll(btnReport);

        // Children are added in display order: header, duration, dates, unit, then the footer
        // button.
        content.getChildren().addAll(hbxHeader, cbxDuration, dpkStartDate, dpkEndDate, cbxProductUom, hbxFooter);
        vbxMain.getChildren().add(content);
        view.getChildren().addAll(vbxMain);

        hView.getUserPermissionsProfitLoss(view, vbxMain, btnReport, 13);
        otherVariableAction();
    }

    /**
     * Any duration other than the translated "custom" label clears both dates before hiding them,
     * so a report never gets leftover custom dates.
     */
    public void checkComboBoxVal() {// this method will check ComboBox Value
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

    private void otherVariableAction() {
        // Called before any listener exists, so it only sets the starting visibility for the
        // default "daily" duration.
        checkComboBoxVal();// call method

        cbxDuration.valueProperty().addListener((Observable observable) -> {
            checkComboBoxVal();
        });

        // Keeps the end date usable only while a start date is set; a null start also empties the
        // end date.
        dpkStartDate.valueProperty().addListener((ChangeListener) (ObservableValue observable, Object oldValue, Object newValue) -> {
            if (newValue != null) {
                dpkEndDate.setDisable(false);
            } else {
                dpkEndDate.setValue(null);
                dpkEndDate.setDisable(true);
            }
        });
        btnReport.setOnAction((e) -> {
            LoadingBar loadingBar = new LoadingBar(model);
            // The overlay is added to the form's stack before the task is started.
            view.getChildren().add(loadingBar.getView());
            loadingBar.task(view, () -> {
                // The controls are passed as they are, so the report reads their state at the
                // moment it runs.
                ProductWiseProfitReport report = new ProductWiseProfitReport(model, cbxDuration, dpkStartDate, dpkEndDate, cbxProductUom);

                report.reportGenerate();
            });
        });
        hView.buttonShortcut(null, null, null, null, null, null);
    }

}
