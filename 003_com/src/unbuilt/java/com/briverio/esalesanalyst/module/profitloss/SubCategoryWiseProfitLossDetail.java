/*
 * Builds a form for a sub-category profit and loss report and hands the user's choices to
 * SubCategoryWiseProfitLossReport. The constructor creates Trans, SearchRecord, View and
 * Connection helpers from the shared Model, then initUI lays out the controls, applies permissions
 * and calls otherVariableAction to load the auto-complete list and attach listeners. The listeners
 * keep the layout consistent: the sub-category name field appears only for the search-by option,
 * and the date pickers appear only for a custom duration. The report button passes the live
 * controls to the report, which then reads their current values.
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
import com.briverio.esalesanalyst.module.reports.SubCategoryWiseProfitLossReport;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class SubCategoryWiseProfitLossDetail {

    public final StackPane view;

    private VBox vbxMain;
    private VBox content;
    private HBox hbxHeader;
    private Label lblHeader;
    private JFXComboBox cbxType;
    private JFXTextField txtSubCategoryName;
    private JFXComboBox cbxDuration;
    private JFXDatePicker dpkStartDate;
    private JFXDatePicker dpkEndDate;
    private HBox hbxFooter;
    private JFXButton btnReport;

    public Pane pane;
    public StackPane root;
    public StackPane getView() {
        return view;
    }

    /**
     * Filled once at startup by subCategoryAutoFill; afterwards the popup keeps suggesting the
     * names loaded at that moment.
     */
    private final JFXAutoCompletePopup subCategoryAutoList = new JFXAutoCompletePopup();
    private Model model;
    private Trans hTrans;
    private SearchRecord searchRecord;
    private View hView;
    private Connection dbCon;

    public SubCategoryWiseProfitLossDetail(Model model) {

        this.model = model;
        hTrans = new Trans(model);
        searchRecord = new SearchRecord(model);
        hView = new View(model);
        dbCon = new Connection(model);

        // The final field is assigned inside the call, so initUI's parameter and the field refer
        // to the same StackPane.
        initUI(view = new StackPane());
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

        txtSubCategoryName = new JFXTextField();
        txtSubCategoryName.setVisible(false);

        cbxDuration = new JFXComboBox();
        cbxDuration.setMaxWidth(Double.POSITIVE_INFINITY);

        hbxFooter = new HBox(10);

        lblHeader = new Label(hTrans.trans("sub_category_wise_profitloss"));

        cbxType.setPromptText(hTrans.trans("type"));
        // The default value and the items are built from the same translated strings, so the type
        // listener's equals check matches them.
        cbxType.setValue(hTrans.trans("all_sub_categories"));
        cbxType.getItems().addAll(hTrans.trans("all_sub_categories"), hTrans.trans("serch_by_sub_category"));

        txtSubCategoryName.setPromptText(hTrans.trans("sub_category_name"));

        cbxDuration.setPromptText(hTrans.trans("duration"));
        cbxDuration.setValue(hTrans.trans("monthly"));
        // Monthly is the default duration, so the date pickers start hidden once checkComboBoxVal
        // runs.
        cbxDuration.getItems().addAll(hTrans.trans("monthly"),hTrans.trans("yearly"), hTrans.trans("custom"),hTrans.trans("overall"));

        btnReport = new JFXButton(hTrans.trans("report")); 

        // The date pickers come ready-made from SearchRecord rather than being created here.
        dpkStartDate = searchRecord.getStartDateCriteria(); 
        dpkStartDate.setId("");
        dpkEndDate = searchRecord.getEndDateCriteria(); 
        dpkEndDate.setId("");

        // Only the exact language name "Urdu" selects the Urdu header style; every other language
        // gets the default style.
        if ("Urdu".equals(model.getLanguageName())) {
            lblHeader.getStyleClass().add("label_urdhader");
        } else {
            lblHeader.getStyleClass().add("label_hader");
        }

        content.getStyleClass().add("component-spacing");
        view.setStyle("-fx-background-color: #DBE0E7");
        view.getChildren().addAll(vbxMain);
        vbxMain.getChildren().add(content);
        // The order of this list is the top-to-bottom order of the form.
        content.getChildren().addAll(hbxHeader, cbxType, txtSubCategoryName, cbxDuration, dpkStartDate, dpkEndDate, hbxFooter);
        hbxHeader.getChildren().addAll(lblHeader);
        hbxFooter.getChildren().addAll(btnReport);

        styleFields();

        // Called after every control is attached, so it receives the finished view, main box and
        // report button.
        hView.getUserPermissionsProfitLoss(view, vbxMain, btnReport, 13);

        // Hidden sub category field takes no space in the layout
        txtSubCategoryName.managedProperty().bind(txtSubCategoryName.visibleProperty());
        // Runs last because its listeners and the initial visibility check touch every control
        // created above.
        otherVariableAction();
    }

    private void styleFields() {
        content.getStyleClass().add("Contentradius");
        hbxFooter.getStyleClass().add("hbx_Futter");
    }

    // Date pickers are shown only for a custom duration
    public void checkComboBoxVal() {
        // For any duration other than custom, the values are cleared before the pickers are
        // hidden, so a hidden picker never passes an old date to the report.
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

    /**
     * Loads the sub-category names for the name field's auto-complete popup. The connection is
     * closed by try-with-resources. On an SQLException the error is logged and the popup is left
     * unfilled.
     */
    private void subCategoryAutoFill() {
        SQL sql = new SQL(model);
        
        try (java.sql.Connection con = dbCon.getConnection()) {          
            ArrayList<String> list = new ArrayList<>();
            // The inner join keeps only sub-categories that at least one product points to, and
            // DISTINCT lists each name once.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(sb.name) AS sub_category FROM tbl_product as p INNER JOIN tbl_sub_category AS sb ON p.sub_category = sb.id");
            while (rs.next()) {
                list.add(rs.getString("sub_category"));
            }
            sql.setAutoList(txtSubCategoryName, list, subCategoryAutoList);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void otherVariableAction() {
        
        subCategoryAutoFill();
        // Runs once at startup to set the initial picker visibility, because the listener below
        // reacts only to later changes.
        checkComboBoxVal();

        cbxDuration.valueProperty().addListener(observable -> {
            checkComboBoxVal();
        });

        // End date is only editable once a start date is chosen
        dpkStartDate.valueProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                // When the start date is cleared, the end date is cleared and locked as well, so
                // an end date cannot remain without a start date.
                dpkEndDate.setDisable(false);
            } else {
                dpkEndDate.setValue(null);
                dpkEndDate.setDisable(true);
            }
        });

        // Selecting the search option shows the name field. Since the field's managed state
        // follows its visibility, choosing all sub-categories collapses the gap it leaves.
        cbxType.valueProperty().addListener((ChangeListener) (observable, oldValue, newValue) -> {
            if (newValue.equals(hTrans.trans("serch_by_sub_category"))) {
                txtSubCategoryName.setVisible(true);
            } else {
                txtSubCategoryName.setVisible(false);
            }
        });

        // Each click creates a new LoadingBar, stacks its view over the form, and runs report
        // generation through the bar's task.
        btnReport.setOnAction(event -> {
            LoadingBar loadingBar = new LoadingBar(model);
            view.getChildren().add(loadingBar.getView());
            loadingBar.task(view, () -> {
                // The report receives the controls themselves, not copies of their values, and
                // reads them when it is generated.
                SubCategoryWiseProfitLossReport report = new SubCategoryWiseProfitLossReport(model, cbxType, txtSubCategoryName, cbxDuration, dpkStartDate, dpkEndDate);
                report.generateReport();
            });
        });
        
        hView.buttonShortcut(null, null, null, null, null, null);
    }
}
