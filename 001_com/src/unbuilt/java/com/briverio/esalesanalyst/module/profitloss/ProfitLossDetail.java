/*
 * Builds a centred form for a profit and loss report. The form has a cash or accrual type
 * selector, a duration selector, start and end date pickers and a report button. The constructor
 * creates helpers from the model. initUI lays out the tree, applies styles and the permission
 * check, then calls otherVariableAction to register listeners. Custom duration reveals the date
 * pickers, and the end picker works only once a start date is set. The button builds
 * ProfitLossReport from the live type, duration and date controls inside a loading-bar task.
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
    
 
    private VBox vbxMain;
    private VBox content;
    private HBox hbxHeader;
    private Label lblHeader;
    private JFXComboBox cbxType;
    private JFXComboBox cbxDuration;
    private JFXDatePicker dpkStartDate;
    private JFXDatePicker dpkEndDate;
    private HBox hbxFooter;
    private JFXButton btnReport;
  
    public Pane pane;
    public StackPane root;
    public final StackPane view;
    
    public StackPane getView() {
        return view;
    }
    
    private Model model;
    private SearchRecord searchRecord;
    private View hView;
    private Trans hTrans;
    
    /**
     * The helpers are built before initUI because building the form calls them. The inline
     * assignment sets the final view field and passes the same pane on.
     */
    public ProfitLossDetail(Model model) {
        this.model = model;
        this.searchRecord = new SearchRecord(model);
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        initUI(view = new StackPane());
    }
    
    /**
     * The parameter shadows the field but holds the same pane. Defaults are set while no listener
     * exists, so otherVariableAction has to apply the initial duration state itself.
     */
    private void initUI(StackPane view) {
        vbxMain = new VBox(20);
        {
            vbxMain.setPadding(new Insets(10));
            vbxMain.setAlignment(Pos.CENTER);
            
            content = new VBox(15);
            {
                content.setPadding(new Insets(10));
                content.setPrefWidth(550);
                content.setMaxWidth(550);
                
                hbxHeader = new HBox();
                {
                    hbxHeader.setPadding(new Insets(10));
                }
                
                cbxType = new JFXComboBox();
                {
                    cbxType.setMaxWidth(Double.POSITIVE_INFINITY);
                }
        
                cbxDuration = new JFXComboBox();
                {
                    cbxDuration.setMaxWidth(Double.POSITIVE_INFINITY);
                }
                
                hbxFooter = new HBox(10);
                
                lblHeader = new Label(hTrans.trans("profit_loss_reports"));
                cbxType.setPromptText(hTrans.trans("type"));
                // Cash is preselected; the type has no listener, and its value is read only when
                // the report is built.
                cbxType.setValue(hTrans.trans("cash"));
                cbxType.getItems().addAll(
                        hTrans.trans("cash"),
                        hTrans.trans("accrual")
                );
                cbxDuration.setPromptText(hTrans.trans("duration"));
                // The monthly default leaves both date pickers hidden and empty when the form
                // first appears.
                cbxDuration.setValue(hTrans.trans("monthly"));
                cbxDuration.getItems().addAll(
                        hTrans.trans("monthly"),
                        hTrans.trans("yearly"),
                        hTrans.trans("custom"),
                        hTrans.trans("overall")
                );
                btnReport = new JFXButton(hTrans.trans("report"));
                
                dpkStartDate = searchRecord.getStartDateCriteria();
                dpkStartDate.setId("");
                dpkEndDate = searchRecord.getEndDateCriteria();
                dpkEndDate.setId("");
               
                
                // Urdu selects a distinct header style class; every other name, null included,
                // gets the default one.
                if ("Urdu".equals(model.getLanguageName())) {
                    lblHeader.getStyleClass().add("label_urdhader");
                } else {
                    lblHeader.getStyleClass().add("label_hader");
                }
                
                content.getStyleClass().add("component-spacing");
                
                view.setStyle("-fx-background-color: #DBE0E7");
                view.getChildren().addAll(vbxMain);
                vbxMain.getChildren().add(content);
                // This list fixes the vertical order of the form's rows.
                content.getChildren().addAll(hbxHeader, cbxType, cbxDuration, dpkStartDate, dpkEndDate, hbxFooter);
                hbxHeader.getChildren().addAll(lblHeader);
                hbxFooter.getChildren().addAll(btnReport);
            }
        }
        styleFields();
        // Called once the tree is complete, with the outer pane, the main box and the report
        // button.
        hView.getUserPermissionsProfitLoss(view, vbxMain, btnReport, 13);
        otherVariableAction();
        
    }
    
    private void styleFields() {
        content.getStyleClass().add("Contentradius");
        hbxFooter.getStyleClass().add("hbx_Futter");
    }
    
    /**
     * Shows the pickers only when the selected duration is, by ==, the value trans("custom")
     * returns. Every other choice resets both dates to null before hiding them, so no hidden range
     * reaches the report.
     */
    public void checkComboBoxVal() {
        if (cbxDuration.getSelectionModel().getSelectedItem() == hTrans.trans("custom")) {
            dpkStartDate.setVisible(true);
            dpkEndDate.setVisible(true);
        } else {
            // Once listeners exist, this reset also fires the start-date listener, which disables
            // and clears the end picker.
            dpkStartDate.setValue(null);
            dpkEndDate.setValue(null);
            dpkStartDate.setVisible(false);
            dpkEndDate.setVisible(false);
        }
    }
    
    private void otherVariableAction() {
        // Needed before the duration listener is added, since that listener handles only later
        // changes and would miss the monthly default.
        checkComboBoxVal();
        {
            cbxDuration.valueProperty().addListener(c -> {
                checkComboBoxVal();
            });
            // A non-null start date enables the end picker. A null start date clears and disables
            // it, so an end date never stands alone.
            dpkStartDate.valueProperty().addListener((observable, oldValue, newValue) -> {
                if (newValue != null) {
                    dpkEndDate.setDisable(false);
                } else {
                    dpkEndDate.setValue(null);
                    dpkEndDate.setDisable(true);
                }
            });            
            // A new loading bar covers the form on each press. The report holds references to the
            // controls, so it reads their values when the task runs, not when the button was
            // pressed.
            btnReport.setOnAction(e -> {
                LoadingBar loadingBar = new LoadingBar(model);
                view.getChildren().add(loadingBar.getView());
                loadingBar.task(view, () -> {
                    ProfitLossReport report = new ProfitLossReport(model, cbxType, cbxDuration, dpkStartDate, dpkEndDate);
                    report.generateReport();
                });
            });
        }
        hView.buttonShortcut(null, null, null, null, null, null);
    }
}
