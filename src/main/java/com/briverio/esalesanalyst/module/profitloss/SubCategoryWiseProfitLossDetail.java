/*
 * Builds a JavaFX form for choosing the criteria of a sub-category profit and loss report, then
 * hands the form's controls to SubCategoryWiseProfitLossReport when the report button is pressed.
 * The constructor creates helpers from the shared model, and initUI assembles the layout and then
 * calls otherVariableAction to wire the listeners. The duration choice shows or hides the date
 * pickers, the type choice shows or hides the name field, and the start date gates the end date.
 * Name suggestions are loaded once, from the database, when the form is built.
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
import com.briverio.esalesanalyst.module.reports.SubCategoryWiseProfitLossReport;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import one.jpro.platform.treeshowing.TreeShowing;

public class SubCategoryWiseProfitLossDetail {

    public Pane pane;
    public StackPane root;

    /**
     * Root node handed to callers; it is created in the constructor before initUI fills it, and
     * the loading bar is later stacked on top of it.
     */
    public final StackPane view;

    public StackPane getView() {
        return view;
    }

    private JFXComboBox<String> cbxType;
    private JFXTextField txtSubCategoryName;
    private JFXComboBox<String> cbxDuration;
    private JFXDatePicker dpkStartDate, dpkEndDate;
    private JFXComboBox<String> cbxProductUom;
    private JFXButton btnReport;

    /**
     * Suggestion popup for the name field; each run of subCategoryAutoFill replaces it, and it is
     * dropped when the field stops showing.
     */
    private JFXAutoCompletePopup<String> subCategoryAutoList;

    private final Model model;
    private final Trans hTrans;
    private final SearchRecordReports searchRecord;
    private final View hView;
    private final DbConnection dbCon;

    /**
     * The helpers must be assigned before initUI runs, because initUI translates every label and
     * takes its date pickers from searchRecord.
     */
    public SubCategoryWiseProfitLossDetail(Model model) {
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
        Label lblHeader = new Label(hTrans.trans("sub_category_wise_profit_loss"));
        lblHeader.getStyleClass().add("lblHeader");
        hbxHeader.getChildren().addAll(lblHeader);

        cbxType = new JFXComboBox<>();
        cbxType.setPromptText(hTrans.trans("type"));
        // The default is the same translated string as the first item, so the listener and report
        // comparisons, which also use translated text, match it.
        cbxType.setValue(hTrans.trans("all_sub_categories"));
        cbxType.getItems().addAll(hTrans.trans("all_sub_categories"), hTrans.trans("search_by_sub_category"));
        cbxType.setMaxWidth(Double.POSITIVE_INFINITY);

        txtSubCategoryName = new JFXTextField();
        txtSubCategoryName.setPromptText(hTrans.trans("sub_category_name"));
        // Binding managed to visible makes the hidden field take no layout space, so the form
        // closes up around it.
        txtSubCategoryName.managedProperty().bind(txtSubCategoryName.visibleProperty());
        txtSubCategoryName.setVisible(false);

        cbxDuration = new JFXComboBox<>();
        cbxDuration.setPromptText(hTrans.trans("duration"));
        cbxDuration.setValue(hTrans.trans("daily"));
        cbxDuration.getItems().addAll(hTrans.trans("daily"), hTrans.trans("monthly"), hTrans.trans("yearly"), hTrans.trans("custom"), hTrans.trans("overall"));
        cbxDuration.setMaxWidth(Double.POSITIVE_INFINITY);

        dpkStartDate = searchRecord.getStartDateCriteria();
        dpkEndDate = searchRecord.getEndDateCriteria();

        cbxProductUom = new JFXComboBox<>();
        cbxProductUom.getItems().addAll(hTrans.trans("base_unit"), hTrans.trans("secondary_unit"));
        cbxProductUom.setValue(hTrans.trans("base_unit"));

        //Footer
        HBox hbxFooter = new HBox();
        hbxFooter.getStyleClass().add("hbxRight");
        btnReport = new JFXButton(hTrans.trans("report"));
        hbxFooter.getChildren().addAll(btnReport);

        // Child order is the top-to-bottom order of the form.
        content.getChildren().addAll(hbxHeader, cbxType, txtSubCategoryName, cbxDuration, dpkStartDate, dpkEndDate, cbxProductUom, hbxFooter);
        vbxMain.getChildren().add(content);
        view.getChildren().addAll(vbxMain);

        hView.getUserPermissionsProfitLoss(view, vbxMain, btnReport, 13);

        // Listeners are wired only after every control exists.
        otherVariableAction();
    }

    /**
     * Objects.equals allows a null selection, which falls into the else branch. Leaving "custom"
     * clears both dates, so stale dates from an earlier custom range never reach the report. For
     * example, switching from custom to monthly empties and hides both pickers.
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

    private void subCategoryAutoFill() {
        SQL sql = new SQL(model);
        // Clears the old popup's suggestions before it is replaced.
        if (subCategoryAutoList != null) {
            subCategoryAutoList.getSuggestions().clear();
            subCategoryAutoList = null;
        }

        subCategoryAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // The inner join lists only sub-categories used by at least one product, and DISTINCT
            // lists each name once, however many products share it.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(sb.name) AS sub_category FROM tbl_product as p "
                    + "INNER JOIN tbl_sub_category AS sb ON p.sub_category = sb.id");
            while (rs.next()) {
                list.add(rs.getString("sub_category"));
            }
            sql.setAutoList(txtSubCategoryName, list, subCategoryAutoList);

            // Drop the popup once the field leaves the scene
            TreeShowing.treeShowing(txtSubCategoryName).addListener((obs, oldVal, newVal) -> {
                if (!newVal) {
                    subCategoryAutoList = null;
                }
            });
        } catch (SQLException ex) {
            // On a database error the failure is only logged, and the field has no suggestions.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void otherVariableAction() {
        // checkComboBoxVal runs once here to set the initial state (daily, so the pickers are
        // hidden). It runs before the start-date listener exists, so clearing the dates does not
        // trigger that listener.
        subCategoryAutoFill();
        checkComboBoxVal();
        cbxDuration.valueProperty().addListener(observable -> {
            checkComboBoxVal();
        });
        // The end date is usable only after a start date is picked. Clearing the start also clears
        // and disables the end.
        dpkStartDate.valueProperty().addListener((obs, ov, newValue) -> {
            if (newValue != null) {
                dpkEndDate.setDisable(false);
            } else {
                dpkEndDate.setValue(null);
                dpkEndDate.setDisable(true);
            }
        });

        cbxType.valueProperty().addListener((obs, oldVal, newVal) -> {
            // The name field is shown only for "search by sub-category", so the full list needs no
            // name.
            txtSubCategoryName.setVisible(newVal.equals(hTrans.trans("search_by_sub_category")));
        });

        // The report receives the controls themselves rather than their values, and it reads them
        // inside the loading-bar task.
        btnReport.setOnAction(e -> {
            LoadingBar loadingBar = new LoadingBar(model);
            view.getChildren().add(loadingBar.getView());
            loadingBar.task(view, () -> {
                SubCategoryWiseProfitLossReport report = new SubCategoryWiseProfitLossReport(model, cbxType, txtSubCategoryName, cbxDuration, dpkStartDate, dpkEndDate, cbxProductUom);
                report.generateReport();
            });

        });

        hView.buttonShortcut(null, null, null, null, null, null);

    }
}
