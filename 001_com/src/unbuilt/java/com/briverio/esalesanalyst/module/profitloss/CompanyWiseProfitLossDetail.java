/*
 * Builds a centred form for a company-wise profit and loss report. The form has a type selector, a
 * company name field, a duration selector, start and end date pickers and a report button. The
 * constructor creates helpers from the shared model. initUI then assembles the node tree, applies
 * styles and the permission check, and finally calls otherVariableAction to load company names and
 * wire listeners. Those listeners show the name field only for the search-by-company type and the
 * date pickers only for the custom duration. Pressing the button hands the live controls to
 * CompanyWiseProfitLossReport inside a loading-bar task.
 */
package com.briverio.esalesanalyst.module.profitloss;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.LoadingBar;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.SearchRecord;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.reports.CompanyWiseProfitLossReport;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class CompanyWiseProfitLossDetail {
    
    private VBox vbxMain;
    private VBox content;
    private HBox hbxHeader;
    private Label lblHeader;
    private JFXComboBox cbxType;
    private JFXTextField txtCompanyName;
    private JFXComboBox cbxDuration;
    private JFXDatePicker dpkStartDate;
    private JFXDatePicker dpkEndDate;
    private HBox hbxFooter;
    private JFXButton btnReport;
    
    /**
     * Filled by companyAutoFill through sql.setAutoList for txtCompanyName; it is created once per
     * form, so its suggestions last as long as the form does.
     */
    private final JFXAutoCompletePopup companyAutoList = new JFXAutoCompletePopup();
    
    public Pane pane;
    public StackPane root;
    /**
     * Final, so it is assigned inside the constructor's call to initUI rather than in a separate
     * statement.
     */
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
     * The helpers must exist before initUI runs, because building the form already calls hTrans,
     * searchRecord and hView. The assignment inside the argument sets the final field and passes
     * that same pane in.
     */
    public CompanyWiseProfitLossDetail(Model model) {
        this.model = model;
        this.hTrans = new Trans(model);
        this.searchRecord = new SearchRecord(model);
        this.hView = new View(model);
        this.dbCon = new Connection(model);
        
        initUI(view = new StackPane());
    }
    
    /**
     * The parameter shadows the field but refers to the same pane. Controls get their items and
     * default values before any listener is registered, so those setValue calls trigger none of
     * the handlers added in otherVariableAction.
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
                
                txtCompanyName = new JFXTextField();
                {
                    // Starts hidden because the default type is all companies; the type listener
                    // reveals it.
                    txtCompanyName.setVisible(false);
                    txtCompanyName.setPromptText(hTrans.trans("company_name"));
                }
                
                cbxDuration = new JFXComboBox();
                {
                    cbxDuration.setMaxWidth(Double.POSITIVE_INFINITY);
                }
                
                hbxFooter = new HBox(10);
                
                lblHeader = new Label(hTrans.trans("company_wise_profitloss"));
                cbxType.setPromptText(hTrans.trans("type"));
                cbxType.setValue(hTrans.trans("all_companies"));
                cbxType.getItems().addAll(
                        hTrans.trans("all_companies"),
                        hTrans.trans("serch_by_company")
                );
                cbxDuration.setPromptText(hTrans.trans("duration"));
                // With monthly as the default, the first checkComboBoxVal call hides and clears
                // both date pickers.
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

                // Urdu gets its own header style class; any other language name, including null,
                // gets the default class.
                if ("Urdu".equals(model.getLanguageName())) {
                    lblHeader.getStyleClass().add("label_urdhader");
                } else {
                    lblHeader.getStyleClass().add("label_hader");
                }

                content.getStyleClass().add("component-spacing");

                view.setStyle("-fx-background-color: #DBE0E7");
                view.getChildren().addAll(vbxMain);
                vbxMain.getChildren().add(content);
                // The order of this list is the top-to-bottom order of the form on screen.
                content.getChildren().addAll(hbxHeader, cbxType, txtCompanyName, cbxDuration, dpkStartDate, dpkEndDate, hbxFooter);
                hbxHeader.getChildren().addAll(lblHeader);
                hbxFooter.getChildren().addAll(btnReport);
            }
        }
        styleFields();
        // Runs only once the tree is complete, and receives the outer pane, the main box and the
        // report button.
        hView.getUserPermissionsProfitLoss(view, vbxMain, btnReport, 13);
        
        // Binding managed to visible makes the hidden name field take no layout space, so the
        // duration selector moves up instead of leaving a gap.
        txtCompanyName.managedProperty().bind(txtCompanyName.visibleProperty());
        
        otherVariableAction();
        
    }
    
    private void styleFields() {
        content.getStyleClass().add("Contentradius");
        hbxFooter.getStyleClass().add("hbx_Futter");
    }
    
    /**
     * Shows both pickers only when the selected duration is, by ==, the value trans("custom")
     * returns. Otherwise it clears both values before hiding them, so a hidden range is not passed
     * on to the report. It is called once at setup and again on every duration change.
     */
    public void checkComboBoxVal() {
        if (cbxDuration.getSelectionModel().getSelectedItem() == hTrans.trans("custom")) {
            dpkStartDate.setVisible(true);
            dpkEndDate.setVisible(true);
        } else {
            // On calls after setup, clearing the start date also fires the start-date listener,
            // which clears and disables the end picker.
            dpkStartDate.setValue(null);
            dpkEndDate.setValue(null);
            dpkStartDate.setVisible(false);
            dpkEndDate.setVisible(false);
        }
    }
    
    /**
     * Runs once at construction, so company names added to tbl_product later appear only in a
     * newly built form. The connection is closed by try-with-resources; on SQLException the error
     * is logged and the popup receives no list.
     */
    private void companyAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(company_name) FROM tbl_product");
            while (rs.next()) {
                list.add(rs.getString("company_name"));
            }
            sql.setAutoList(txtCompanyName, list, companyAutoList);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    private void otherVariableAction() {
        companyAutoFill();
        // Applied once by hand, because the duration listener added just below reacts only to
        // later changes.
        checkComboBoxVal();
        {
            cbxDuration.valueProperty().addListener(c -> {
                checkComboBoxVal();
            });
            // The end date can be edited only while a start date is set. Clearing the start date
            // also wipes and disables the end date, so the form never holds an end without a
            // start.
            dpkStartDate.valueProperty().addListener((observable, oldValue, newValue) -> {
                if (newValue != null) {
                    dpkEndDate.setDisable(false);
                } else {
                    dpkEndDate.setValue(null);
                    dpkEndDate.setDisable(true);
                }
            });
            cbxType.valueProperty().addListener((observable, oldValue, newValue) -> {
                // Any type other than search by company hides the field, but the text it holds is
                // kept.
                if (newValue.equals(hTrans.trans("serch_by_company"))) {
                    txtCompanyName.setVisible(true);
                } else {
                    txtCompanyName.setVisible(false);
                }
            });
            // Each press stacks a new loading bar over the form. The report gets the control
            // objects themselves, so it reads the values they hold when the task runs.
            btnReport.setOnAction(e -> {
                LoadingBar loadingBar = new LoadingBar(model);
                view.getChildren().add(loadingBar.getView());
                loadingBar.task(view, () -> {
                    CompanyWiseProfitLossReport report = new CompanyWiseProfitLossReport(model, cbxType, txtCompanyName, cbxDuration, dpkStartDate, dpkEndDate);
                    report.generateReport();
                });
            });
        }
        hView.buttonShortcut(null, null, null, null, null, null);
    }
}
