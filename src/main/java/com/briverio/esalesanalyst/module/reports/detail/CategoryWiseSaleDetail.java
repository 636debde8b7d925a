/*
 * Builds a form for a sales report grouped by category or sub-category, with a type selector, a
 * name field with autocomplete, a duration selector, optional start and end date pickers, a unit
 * selector and a report button. The constructor creates helpers from the shared model and then
 * builds the UI, which wires its listeners last. Changing the type reloads the autocomplete names
 * from the database. Changing the duration shows the date pickers, or clears and hides them. The
 * report button shows a loading bar and hands the live controls to the report inside the loading
 * bar's task.
 */
package com.briverio.esalesanalyst.module.reports.detail;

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

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.Observable;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import one.jpro.platform.treeshowing.TreeShowing;

public class CategoryWiseSaleDetail {

    /**
     * Root container returned by getView; it is created once in the constructor and filled by
     * initUI.
     */
    public final StackPane view;

    public StackPane getView() {
        return view;
    }

    public Pane pane;
    public StackPane root;

    // Input Controls
    private JFXComboBox<String> cbxType;
    private JFXTextField txtCategoryName;
    private JFXComboBox<String> cbxDuration;
    private JFXDatePicker dpkStartDate;
    private JFXDatePicker dpkEndDate;
    private JFXComboBox<String> cbxProductUom;
    // Button
    private JFXButton btnReport;
    // Class Containers
    private final Model model;
    private final Trans hTrans;
    private final SearchRecordReports searchRecord;
    private final View hView;
    private final DbConnection dbCon;
    // Autocomplete suggestions for the category name field
    private JFXAutoCompletePopup<String> categoryOrSubCategoryAutoList;

    /**
     * The helpers must be assigned before initUI runs, because initUI and the listeners it wires
     * use hTrans, searchRecord, hView and dbCon.
     */
    public CategoryWiseSaleDetail(Model model) {
        this.model = model;
        hTrans = new Trans(model);
        searchRecord = new SearchRecordReports(model);
        hView = new View(model);
        dbCon = new DbConnection(model);
        view = new StackPane();
        initUI(view);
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
        Label lblHeader = new Label(hTrans.trans("category_wise_sales"));
        lblHeader.getStyleClass().add("lblHeader");
        hbxHeader.getChildren().addAll(lblHeader);
        // ComboBox Type -->
        cbxType = new JFXComboBox<>();
        cbxType.setPromptText(hTrans.trans("type"));
        // Values are translated display strings, and later code compares the selection against the
        // same translated strings, so the visible text also acts as the selection key.
        cbxType.setValue(hTrans.trans("search_by_category"));
        cbxType.getItems().addAll(hTrans.trans("search_by_category"), hTrans.trans("search_by_sub_category"));
        cbxType.setMaxWidth(Double.POSITIVE_INFINITY);

        // Category Name TextField -->
        txtCategoryName = new JFXTextField();
        // The name field's prompt mirrors the chosen type and is refreshed by the type listener.
        txtCategoryName.setPromptText(cbxType.getSelectionModel().getSelectedItem());
        // ComboBox Duration -->
        cbxDuration = new JFXComboBox<>();
        cbxDuration.setPromptText(hTrans.trans("duration"));
        cbxDuration.setValue(hTrans.trans("daily"));
        cbxDuration.getItems().addAll(hTrans.trans("daily"), hTrans.trans("monthly"), hTrans.trans("yearly"), hTrans.trans("custom"), hTrans.trans("overall"));
        cbxDuration.setMaxWidth(Double.POSITIVE_INFINITY);
        // From Date DatePicker -->
        dpkStartDate = searchRecord.getStartDateCriteria();
        // To Date DatePicker -->
        dpkEndDate = searchRecord.getEndDateCriteria();
        // Unit ComboBox -->
        cbxProductUom = new JFXComboBox<>();
        cbxProductUom.getItems().addAll(hTrans.trans("base_unit"), hTrans.trans("secondary_unit"));
        cbxProductUom.setValue(hTrans.trans("base_unit"));
        // hbxFooter -->
        HBox hbxFooter = new HBox();
        hbxFooter.getStyleClass().add("hbxRight");
        btnReport = new JFXButton(hTrans.trans("report"));
        hbxFooter.getChildren().addAll(btnReport);
        // Both date pickers are always in the layout, and checkComboBoxVal only toggles their
        // visibility.
        content.getChildren().addAll(hbxHeader, cbxType, txtCategoryName, cbxDuration, dpkStartDate, dpkEndDate, cbxProductUom, hbxFooter);
        vbxMain.getChildren().add(content);
        view.getChildren().addAll(vbxMain);
        // ---> Set Accessibility
        hView.getUserPermissionsProfitLoss(view, vbxMain, btnReport, 13);
        // Runs last because it reads every control, including btnReport, and an unassigned control
        // would throw a NullPointerException.
        otherVariableAction();
    }

    /**
     * Only the custom duration shows the pickers. Any other duration also nulls their values, so a
     * hidden picker never passes a stale date to the report. For example, switching from custom to
     * monthly empties and hides both pickers.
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

    /**
     * Discards any previous popup and builds a new one filled with names for the current type.
     */
    private void categoryAutoFill() {
        SQL sql = new SQL(model);
        if (categoryOrSubCategoryAutoList != null) {
            categoryOrSubCategoryAutoList.getSuggestions().clear();
            categoryOrSubCategoryAutoList = null;
        }
        // The queries inner-join products, so only categories or sub-categories used by at least
        // one product are suggested, each once because of DISTINCT.
        categoryOrSubCategoryAutoList = new JFXAutoCompletePopup<>();
        // Try with resources to auto close connection.
        try ( Connection con = dbCon.getConnection()) {
            
            ArrayList<String> list = new ArrayList<>();
            // Relies on cbxType having a selection, which initUI sets before this first call. Any
            // value other than search_by_category uses the sub-category query.
            if (cbxType.getSelectionModel().getSelectedItem().equals(hTrans.trans("search_by_category"))) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(c.category_name) AS category FROM tbl_product as p INNER JOIN tbl_category AS c ON p.category = c.id");
                while (rs.next()) {
                    list.add(rs.getString("category"));
                }
            } else {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(sb.name) AS sub_category FROM tbl_product AS p INNER JOIN tbl_sub_category AS sb ON p.sub_category = sb.id");
                while (rs.next()) {
                    list.add(rs.getString("sub_category"));
                }
            }
            // The SQL helper connects the name field, the fetched names and the popup.
            sql.setAutoList(txtCategoryName, list, categoryOrSubCategoryAutoList);
            // When the name field is no longer shown, the popup reference is dropped.
            TreeShowing.treeShowing(txtCategoryName).addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean showing) -> {
                if (showing == false) {
                    categoryOrSubCategoryAutoList = null;
                }
            });
        } catch (SQLException ex) {
            // On a database error the failure is logged and the new popup keeps no suggestions.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void otherVariableAction() {
        // Autoupdate AutoComplete
        categoryAutoFill();
        // ---> Visibility of custom date pickers
        checkComboBoxVal();
        // ---> ComboBox Change Value Listener
        cbxDuration.valueProperty().addListener((Observable observable) -> {
            checkComboBoxVal();
        });
        // ---> Date Picker Change Listener
        dpkStartDate.valueProperty().addListener((ObservableValue<? extends LocalDate> observable, LocalDate oldValue, LocalDate newValue) -> {
            if (newValue != null) {
                dpkEndDate.setDisable(false);
            } else {
                dpkEndDate.setValue(null);
                dpkEndDate.setDisable(true);
            }
        });
        // Type ComboBox Value Change
        cbxType.valueProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
            // Reads the selection model rather than newValue; both hold the new type when this
            // fires.
            txtCategoryName.setPromptText(cbxType.getSelectionModel().getSelectedItem());
            categoryAutoFill();
        });
        // ---> Report Button Action
        btnReport.setOnAction((t) -> {
            // Each click creates a new loading bar and layers its view over the form.
            LoadingBar loadingBar = new LoadingBar(model);
            view.getChildren().add(loadingBar.getView());
            loadingBar.task(view, () -> {
                // The report receives the controls themselves rather than copies of their values,
                // so it sees whatever they hold when it runs.
                CategoryWiseSaleReport report = new CategoryWiseSaleReport(model, cbxType, txtCategoryName, cbxDuration, dpkStartDate, dpkEndDate, cbxProductUom);
                report.reportGenerate();
            });
        });
        // ---> Set Shortcuts
        hView.buttonShortcut(null, null, null, null, null, null);
    }

}
