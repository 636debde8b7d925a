/*
 * Builds a centred form for a product-wise profit report, with a duration selector, start and end
 * date pickers and a report button. The constructor prepares helpers from the model. initUI
 * assembles the tree, applies styles and the permission check, then calls otherVariableAction to
 * wire listeners. The date pickers appear only for the custom duration, and the end picker is
 * usable only while a start date is set. The button runs ProductWiseProfitReport inside a
 * loading-bar task and passes it the live duration and date controls.
 */
package com.briverio.esalesanalyst.module.profitloss;

import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.helper.LoadingBar;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.SearchRecord;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.reports.ProductWiseProfitReport;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class ProductWiseProfitLossDetail {
    
    private VBox vbxMain;
    private VBox content;
    private HBox hbxHeader;
    private Label lblHeader;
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
    private Trans hTrans;
    private SearchRecord searchRecord;
    private View hView;
    private Connection dbCon;
    
    /**
     * The helpers are created first because initUI uses them while building. Assigning view inside
     * the argument fills the final field and hands the same pane to initUI.
     */
    public ProductWiseProfitLossDetail(Model model) {
        this.model = model;
        this.hTrans = new Trans(model);
        this.searchRecord = new SearchRecord(model);
        this.hView = new View(model);
        this.dbCon = new Connection(model);
        
        initUI(view = new StackPane());
    }
    
    /**
     * Values and items are set before any listener exists, so the monthly default fires no
     * handler; otherVariableAction applies its effect explicitly at the end.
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
                
                cbxDuration = new JFXComboBox();
                {
                    cbxDuration.setMaxWidth(Double.POSITIVE_INFINITY);
                }
                
                hbxFooter = new HBox(10);
                
                lblHeader = new Label(hTrans.trans("product_wise_profitloss"));
                cbxDuration.setPromptText(hTrans.trans("duration"));
                // Monthly is the default, so both date pickers start hidden and empty.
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
                
                // Only the exact name Urdu selects the alternative header style; a null name falls
                // to the default class.
                if ("Urdu".equals(model.getLanguageName())) {
                    lblHeader.getStyleClass().add("label_urdhader");
                } else {
                    lblHeader.getStyleClass().add("label_hader");
                }
                
                content.getStyleClass().add("component-spacing");
                
                view.setStyle("-fx-background-color: #DBE0E7");
                view.getChildren().addAll(vbxMain);
                vbxMain.getChildren().add(content);
                // Children are stacked in this order from top to bottom.
                content.getChildren().addAll(hbxHeader, cbxDuration, dpkStartDate, dpkEndDate, hbxFooter);
                hbxHeader.getChildren().addAll(lblHeader);
                hbxFooter.getChildren().addAll(btnReport);
            }
        }
        styleFields();
        // Called after the tree is assembled, with the outer pane, the main box and the report
        // button as arguments.
        hView.getUserPermissionsProfitLoss(view, vbxMain, btnReport, 13);
        
        otherVariableAction();
        
    }
    
    private void styleFields() {
        content.getStyleClass().add("Contentradius");
        hbxFooter.getStyleClass().add("hbx_Futter");
    }
    
    /**
     * Shows the pickers only when the selected item is, by ==, the value trans("custom") returns.
     * Any other choice clears both dates and then hides them, so a stale range is never handed to
     * the report.
     */
    public void checkComboBoxVal() {
        if (cbxDuration.getSelectionModel().getSelectedItem() == hTrans.trans("custom")) {
            dpkStartDate.setVisible(true);
            dpkEndDate.setVisible(true);
        } else {
            // After setup, clearing the start date also triggers the start-date listener, which
            // clears and disables the end picker as well.
            dpkStartDate.setValue(null);
            dpkEndDate.setValue(null);
            dpkStartDate.setVisible(false);
            dpkEndDate.setVisible(false);
        }
    }
    
    private void otherVariableAction() {
        // Runs before the duration listener is attached, because that listener reacts only to
        // changes and would not apply the initial monthly state.
        checkComboBoxVal();
         {
            cbxDuration.valueProperty().addListener(c -> {
                checkComboBoxVal();
            });
            // The end picker is enabled only while the start date is non-null. A null start also
            // empties the end date, so a range without a start cannot remain.
            dpkStartDate.valueProperty().addListener((observable, oldValue, newValue) -> {
                if (newValue != null) {
                    dpkEndDate.setDisable(false);
                } else {
                    dpkEndDate.setValue(null);
                    dpkEndDate.setDisable(true);
                }
            });            
            // Every press adds a fresh loading bar on top of the form. The report is built inside
            // the task from the controls themselves, so it uses the duration and dates current at
            // that moment.
            btnReport.setOnAction(e -> {
                LoadingBar loadingBar = new LoadingBar(model);
                view.getChildren().add(loadingBar.getView());
                loadingBar.task(view, () -> {
                    ProductWiseProfitReport report = new ProductWiseProfitReport(model, cbxDuration, dpkStartDate, dpkEndDate);
                    report.reportGenerate();
                });
            });
        }
        hView.buttonShortcut(null, null, null, null, null, null);
    }
}
