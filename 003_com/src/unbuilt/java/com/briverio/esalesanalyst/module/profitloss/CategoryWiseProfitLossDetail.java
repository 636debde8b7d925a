/*
 * Builds the screen for a category-wise profit and loss report. It has a type choice (all
 * categories or one category), a category name field with auto-complete, a duration choice, and
 * start and end dates that appear only for a custom duration. The constructor builds the controls.
 * otherVariableAction then loads the category list and sets the initial visibility of the date
 * pickers. It also attaches the listeners that keep the fields consistent. The report button hands
 * the live controls to CategoryWiseProfitLossReport on a background task behind a loading bar.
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
import com.briverio.esalesanalyst.module.reports.CategoryWiseProfitLossReport;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.Observable;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class CategoryWiseProfitLossDetail {
    /**
     * Assigned inside the constructor call to initUI, which fills it with the whole layout.
     */
    public final StackPane view;
    private VBox vbxMain,content;
    private HBox hbxHeader, hbxFooter;
    private Label lblHeader;
    private JFXComboBox cbxType,cbxDuration;
    private JFXTextField txtCategoryName;
    private JFXDatePicker dpkStartDate, dpkEndDate;
    private JFXButton btnReport;
    public Pane pane;
    public StackPane root;
    /**
     * Filled with category names by categoryAutoFill and attached to the category text field.
     */
    private final JFXAutoCompletePopup categoryAutoList = new JFXAutoCompletePopup();
    
    private Model model;
    private Trans hTrans;
    private SearchRecord searchRecord;
    private View hView;
    private Connection dbCon;

    public StackPane getView() {
        return view;
    }

    public CategoryWiseProfitLossDetail(Model model) {
        this.model = model; 
        hTrans = new Trans(model);
        searchRecord = new SearchRecord(model);
        hView = new View(model);
        dbCon = new Connection(model);
        initUI((view=(new StackPane())));
    }

    private void initUI(StackPane view) {
        
        vbxMain = new VBox(20);
        vbxMain.setPadding(new Insets(10));
        vbxMain.setAlignment(Pos.CENTER);
        
        content = new VBox(15);
        content.setPadding(new Insets(10));
        content.setPrefWidth(550);
        content.setMaxWidth(550);
        
        hbxHeader = new HBox();
        hbxHeader.setPadding(new Insets(10));
        
        cbxType = new JFXComboBox();
        cbxType.setMaxWidth(Double.POSITIVE_INFINITY);
        
        txtCategoryName = new JFXTextField();
        txtCategoryName.setVisible(false);
        txtCategoryName.setPromptText(hTrans.trans("category_name"));
        
        cbxDuration = new JFXComboBox();
        cbxDuration.setMaxWidth(Double.POSITIVE_INFINITY);
        
        hbxFooter = new HBox(10);
        lblHeader = new Label(hTrans.trans("category_wise_profitloss"));
        
        cbxType.setPromptText(hTrans.trans("type"));
        cbxType.setValue(hTrans.trans("all_categories"));
        cbxType.getItems().addAll(hTrans.trans("all_categories"),hTrans.trans("serch_by_category"));
        
        cbxDuration.setPromptText(hTrans.trans("duration"));
        cbxDuration.setValue(hTrans.trans("monthly"));
        cbxDuration.getItems().addAll(hTrans.trans("monthly"),hTrans.trans("yearly"),hTrans.trans("custom"),hTrans.trans("overall"));
        
        btnReport = new JFXButton(hTrans.trans("report"));
        
        // Both pickers come from SearchRecord, and their ids are cleared so the ids from there are
        // not kept on this screen.
        this.dpkStartDate = searchRecord.getStartDateCriteria();
        this.dpkStartDate.setId("");
        this.dpkEndDate = searchRecord.getEndDateCriteria();
        this.dpkEndDate.setId("");

        if ("Urdu".equals(this.model.getLanguageName())) {
            lblHeader.getStyleClass().add("label_urdhader");
        } else {
            lblHeader.getStyleClass().add("label_hader");
        }

        content.getStyleClass().add("component-spacing");
        
        view.setStyle("-fx-background-color: #DBE0E7");
        view.getChildren().addAll(new Node[]{vbxMain});
        vbxMain.getChildren().add(content);
        // This order is the vertical order on screen; the hidden category field sits between the
        // two combo boxes.
        content.getChildren().addAll(hbxHeader,cbxType,txtCategoryName,cbxDuration,dpkStartDate, dpkEndDate,hbxFooter);
        hbxHeader.getChildren().addAll(lblHeader);
        hbxFooter.getChildren().addAll(btnReport);
        
        styleFields();
        this.hView.getUserPermissionsProfitLoss(view, vbxMain, btnReport, 13);
        
        // Binding managed to visible makes the hidden category field take no layout space instead
        // of leaving a gap.
        txtCategoryName.managedProperty().bind(txtCategoryName.visibleProperty());
        otherVariableAction();
    }

    private void styleFields() {
        content.getStyleClass().add("Contentradius");
        hbxFooter.getStyleClass().add("hbx_Futter");
    }
    
    /**
     * Public so it can be run again from outside. Leaving the custom duration clears both dates
     * before hiding them, so stale dates never reach the report.
     */
    public void checkComboBoxVal(){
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

    private void categoryAutoFill() {
        SQL sql = new SQL(model);
        try (
                java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // The inner join limits the suggestions to categories that have at least one product,
            // and DISTINCT removes repeats.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(c.category_name) AS category FROM tbl_product as p INNER JOIN tbl_category AS c ON p.category = c.id");
            while (rs.next()) {
                list.add(rs.getString("category"));
            }
            sql.setAutoList(txtCategoryName, list, categoryAutoList);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    private void otherVariableAction(){
        categoryAutoFill();
        // Run once before the listeners are attached, so the default duration ("monthly") starts
        // with both date pickers hidden.
        checkComboBoxVal();
        cbxDuration.valueProperty().addListener((Observable observable) -> {
            checkComboBoxVal();
        });
        // The end date can only be chosen after a start date. Clearing the start date also clears
        // and disables the end date.
        dpkStartDate.valueProperty().addListener((ChangeListener<LocalDate>) (ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) -> {
            if(newValue != null){
                dpkEndDate.setDisable(false);
            }else{
                dpkEndDate.setValue(null);
                dpkEndDate.setDisable(true);
            }
        });
        cbxType.valueProperty().addListener((observable, oldValue, newValue) -> {
            // The category field appears only for the translated "search by category" entry; any
            // other value hides it.
            if(newValue.equals(hTrans.trans("serch_by_category"))){
                txtCategoryName.setVisible(true);
            }else{
                txtCategoryName.setVisible(false);
            }
        });
        // The loading bar is added to the view before the task starts, so it overlays the form
        // while the report is being built.
        btnReport.setOnAction(event -> {
            LoadingBar loadingBar = new LoadingBar(model);
            view.getChildren().add(loadingBar.getView());
            loadingBar.task(view,()->{
                // The report receives the controls themselves, not copies of their values, so it
                // reads whatever they hold when it runs.
                CategoryWiseProfitLossReport report = new CategoryWiseProfitLossReport(model, cbxType, txtCategoryName, cbxDuration, dpkStartDate, dpkEndDate);
                report.generateReport();
            });
        });
        hView.buttonShortcut(null,null,null, null, null, null);
    }
}
