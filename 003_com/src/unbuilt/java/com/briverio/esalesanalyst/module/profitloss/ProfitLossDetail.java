/*
 * Builds a form for a business-wide profit and loss report, with a cash or accrual type selector,
 * a duration selector, start and end date pickers and a report button. It has no free-text field
 * and does no database lookup. initUI builds the node tree and ends in otherVariableAction, which
 * ties the pickers to the duration choice and the end date to the start date. The button shows a
 * loading bar and passes the selectors and pickers to ProfitLossReport.
 */
package com.briverio.esalesanalyst.module.profitloss;

import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.helper.LoadingBar;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.SearchRecord;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.reports.ProfitLossReport;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class ProfitLossDetail {

    /**
     * Root of the form returned by getView. It is final and is set once, through the argument of
     * the initUI call.
     */
    public final StackPane view;
    private VBox vbxMain;
    private VBox content;
    private HBox hbxHeader;
    private Label lblHeader;
    private JFXComboBox cbxType;
    private JFXComboBox cbxDuration;
    private JFXDatePicker dpkStartDate, dpkEndDate;
    private HBox hbxFooter;
    private JFXButton btnReport;
    public Pane pane;
    public StackPane root;

    //Interface of other class
    private Model model;
    private SearchRecord searchRecord;
    private View hView;
    private Trans hTrans;

    public StackPane getView() {
        return this.view;
    }

    /**
     * The helpers are created before initUI because the layout code uses hTrans for every text and
     * searchRecord for the pickers.
     */
    public ProfitLossDetail(Model model) {
        this.model = model;
        searchRecord = new SearchRecord(model);
        hView = new View(model);
        hTrans = new Trans(model);

        // Assigning inside the argument sets the final field before initUI runs; the initUI
        // parameter shadows the field with the same node.
        initUI(view = new StackPane());
    }

    private void initUI(StackPane view) {
        //Initialization=================================================
        vbxMain = new VBox(20);
        vbxMain.setPadding(new Insets(10));
        vbxMain.setAlignment(Pos.CENTER);

        //top region
        content = new VBox(15);
        content.setPadding(new Insets(10));
        content.setPrefWidth(550);
        // Equal preferred and maximum widths keep the form a fixed 550-pixel column centred by
        // vbxMain.
        content.setMaxWidth(550);

        hbxHeader = new HBox();
        hbxHeader.setPadding(new Insets(10));

        cbxType = new JFXComboBox();
        cbxType.setMaxWidth(Double.POSITIVE_INFINITY);

        cbxDuration = new JFXComboBox();
        cbxDuration.setMaxWidth(Double.POSITIVE_INFINITY);

        hbxFooter = new HBox(10);

        //Controls=====================================================
        lblHeader = new Label(hTrans.trans("business_wise_profit_loss"));

        cbxType.setPromptText(hTrans.trans("type"));
        // Cash is the default type, and the default and both items use translated strings from the
        // same keys.
        cbxType.setValue(hTrans.trans("cash"));
        cbxType.getItems().addAll(
                hTrans.trans("cash"),
                hTrans.trans("accrual")
        );

        cbxDuration.setPromptText(hTrans.trans("duration"));
        cbxDuration.setValue(hTrans.trans("monthly"));
        cbxDuration.getItems().addAll(
                hTrans.trans("monthly"),
                hTrans.trans("yearly"),
                hTrans.trans("custom"),
                hTrans.trans("overall")
        );

        btnReport = new JFXButton(hTrans.trans("report"));
        dpkStartDate = searchRecord.getStartDateCriteria();
        // Blank ids replace any id the pickers carried, so CSS id selectors no longer match them.
        dpkStartDate.setId("");
        dpkEndDate = searchRecord.getEndDateCriteria();
        dpkEndDate.setId("");

        //Accessing Control via css================================================
        if ("Urdu".equals(model.getLanguageName())) {
            lblHeader.getStyleClass().add("label_urdhader");
        } else {
            lblHeader.getStyleClass().add("label_hader");
        }
        content.getStyleClass().add("component-spacing");
        view.setStyle("-fx-background-color: #DBE0E7");

        //Adding nodes to parent container================================================
        view.getChildren().addAll(vbxMain);
        vbxMain.getChildren().add(content);
        content.getChildren().addAll(
                hbxHeader,
                cbxType,
                cbxDuration,
                dpkStartDate, dpkEndDate,
                hbxFooter
        );

        hbxHeader.getChildren().addAll(lblHeader);

        hbxFooter.getChildren().addAll(btnReport);

        styleFields();

        // This runs after the root, the main box and the report button are built and placed, since
        // it receives all three.
        hView.getUserPermissionsProfitLoss(view, vbxMain, btnReport, 13);

        otherVariableAction();
    }

    private void styleFields() {
        content.getStyleClass().add("Contentradius");
        hbxFooter.getStyleClass().add("hbx_Futter");
    }

    /**
     * When the test fails, both dates are cleared before being hidden, so ProfitLossReport sees
     * null dates rather than an earlier custom range.
     */
    public void checkComboBoxVal() {
        if (cbxDuration.getSelectionModel().getSelectedItem() == hTrans.trans("custom")) {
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
        //Open specified controls on current selection
        checkComboBoxVal();
        // The call above applies the default duration to the pickers, and this listener repeats it
        // on each later change.
        cbxDuration.valueProperty().addListener((observable) -> {
            checkComboBoxVal();
        });

        //Disable show finish date field if start date is null
        dpkStartDate.valueProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                dpkEndDate.setDisable(false);
            } else {
                // Clearing and disabling the end date when the start is removed keeps a lone end
                // date out of the report.
                dpkEndDate.setValue(null);
                dpkEndDate.setDisable(true);
            }
        });

        btnReport.setOnAction(event -> {
            LoadingBar loadingBar = new LoadingBar(model);
            // The loading bar is stacked over the form inside the StackPane before the task
            // starts.
            view.getChildren().add(loadingBar.getView());
            loadingBar.task(view, () -> {
                // The report gets the combo boxes and pickers themselves rather than copies of
                // their values.
                ProfitLossReport report = new ProfitLossReport(model,
                        cbxType, cbxDuration, dpkStartDate, dpkEndDate
                );
                report.generateReport();
            });
        });

        hView.buttonShortcut(null, null, null, null, null, null);
    }

}
