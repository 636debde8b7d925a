/*
 * Builds the JavaFX form for the category-wise profit and loss report: a type selector, a category
 * name field with database-backed autocomplete, a duration selector, start and end date pickers, a
 * unit selector and a report button. The constructor creates the helpers, then initUI lays out the
 * controls, applies the permission check and calls otherVariableAction to wire the listeners.
 * Duration, start date and type listeners keep the dependent controls visible, enabled or cleared.
 * Clicking the report button passes the controls themselves, not their current values, to
 * CategoryWiseProfitLossReport inside a loading-bar task.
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
import com.briverio.esalesanalyst.module.reports.CategoryWiseProfitLossReport;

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

public class CategoryWiseProfitLossDetail {
    public Pane pane;
    public StackPane root;

    /**
     * Root of the form, returned by getView; initUI places the form and any loading bar inside
     * this same pane.
     */
    public final StackPane view;

    public StackPane getView() {
        return this.view;
    }

    private JFXComboBox<String> cbxType, cbxDuration, cbxProductUom;
    private JFXTextField txtCategoryName;
    private JFXDatePicker dpkStartDate, dpkEndDate;
    private JFXButton btnReport;

    private final Model model;
    private final Trans hTrans;
    private final SearchRecordReports searchRecord;
    private final View hView;
    private final DbConnection dbCon;

    private JFXAutoCompletePopup<String> categoryAutoList;

    /**
     * The helpers are assigned before initUI because initUI uses hTrans, searchRecord and hView,
     * and the view must exist before children are added to it.
     */
    public CategoryWiseProfitLossDetail(Model model) {
        this.model = model;
        this.hTrans = new Trans(model);
        this.searchRecord = new SearchRecordReports(model);
        this.hView = new View(model);
        this.dbCon = new DbConnection(model);
        view = new StackPane();
        initUI(view);
    }

    private void initUI(StackPane view) {
        view.getStyleClass().add("form-root");

        VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("popup-form");

        VBox content = new VBox();
        content.getStyleClass().addAll("Contentradius", "component-spacing", "content-550");

        HBox hbxHeader = new HBox();
        hbxHeader.getStyleClass().add("header-white");
        Label lblHeader = new Label(hTrans.trans("category_wise_profit_loss"));
        lblHeader.getStyleClass().add("lblHeader");
        hbxHeader.getChildren().addAll(lblHeader);

        //////////////// FORM
        cbxType = new JFXComboBox<>();
        cbxType.setPromptText(hTrans.trans("type"));
        // The default and the items are translated strings, so the type listener compares against
        // the same hTrans.trans output rather than a fixed key.
        cbxType.setValue(hTrans.trans("all_categories"));
        cbxType.getItems().addAll(hTrans.trans("all_categories"), hTrans.trans("search_by_category"));
        cbxType.setMaxWidth(Double.POSITIVE_INFINITY);

        txtCategoryName = new JFXTextField();
        txtCategoryName.setPromptText(hTrans.trans("category_name"));
        txtCategoryName.setVisible(false);
        // Binding managed to visible means the hidden field takes no space in the VBox instead of
        // leaving a blank gap.
        txtCategoryName.managedProperty().bind(txtCategoryName.visibleProperty());

        cbxDuration = new JFXComboBox<>();
        cbxDuration.setPromptText(hTrans.trans("duration"));
        cbxDuration.setValue(hTrans.trans("daily"));
        cbxDuration.getItems().addAll(hTrans.trans("daily"), hTrans.trans("monthly"), hTrans.trans("yearly"),
                hTrans.trans("custom"), hTrans.trans("overall"));
        cbxDuration.setMaxWidth(Double.POSITIVE_INFINITY);

        // The pickers come from the shared report search helper rather than being created here.
        dpkStartDate = searchRecord.getStartDateCriteria();

        dpkEndDate = searchRecord.getEndDateCriteria();

        cbxProductUom = new JFXComboBox<>();
        cbxProductUom.getItems().addAll(hTrans.trans("base_unit"), hTrans.trans("secondary_unit"));
        cbxProductUom.setValue(hTrans.trans("base_unit"));

        //////////////// FOOTER
        HBox hbxFooter = new HBox();
        hbxFooter.getStyleClass().add("hbxRight");
        btnReport = new JFXButton(hTrans.trans("report"));
        hbxFooter.getChildren().addAll(btnReport);

        //////////////// FINALIZE CONTENT
        content.getChildren().addAll(hbxHeader, cbxType, txtCategoryName, cbxDuration, dpkStartDate, dpkEndDate,
                cbxProductUom, hbxFooter);
        vbxMain.getChildren().add(content);
        view.getChildren().addAll(vbxMain);
        // Runs once the form is fully assembled and before any listener is wired.
        hView.getUserPermissionsProfitLoss(view, vbxMain, btnReport, 13);
        otherVariableAction();
    }

    /**
     * Shows the date pickers only when "custom" is selected. Any other duration clears both dates
     * before hiding them, so picking "monthly" after a custom range leaves both pickers null and
     * hidden. Once the start-date listener exists, clearing the start date also disables the end
     * picker.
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
     * Replaces any previous popup, then loads every distinct category name that at least one
     * product uses. The rows are read while the connection is still open, and the list is handed
     * to SQL.setAutoList for the name field. If the query fails, the error is logged and the field
     * gets no suggestions.
     */
    private void categoryAutoFill() {
        SQL sql = new SQL(model);
        if (categoryAutoList != null) {
            categoryAutoList.getSuggestions().clear();
            categoryAutoList = null;
        }
        categoryAutoList = new JFXAutoCompletePopup<>();

        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con,
                    "SELECT DISTINCT(c.category_name) AS category FROM tbl_product as p INNER JOIN tbl_category AS c ON p.category = c.id");

            while (rs.next()) {
                list.add(rs.getString("category"));
            }
            sql.setAutoList(txtCategoryName, list, categoryAutoList);
            // Drops the popup reference once the field is no longer part of a showing scene.
            TreeShowing.treeShowing(txtCategoryName).addListener((observable, oldValue, showing) -> {
                if (!showing) {
                    categoryAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The autocomplete is loaded first. checkComboBoxVal runs once before its listener is added,
     * so the initial "daily" duration hides the pickers right away.
     */
    private void otherVariableAction() {
        categoryAutoFill();

        checkComboBoxVal();
        cbxDuration.valueProperty().addListener(observable -> {
            checkComboBoxVal();
        });

        // The end date is enabled only while a start date exists, and clearing the start also
        // clears the end, so an end date is never left set without a start date.
        dpkStartDate.valueProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                dpkEndDate.setDisable(false);
            } else {
                dpkEndDate.setValue(null);
                dpkEndDate.setDisable(true);
            }
        });

        // Shows the category name field only for the "search by category" type; because managed is
        // bound to visible, the field enters and leaves the layout with it.
        cbxType.valueProperty().addListener((observable, oldValue, newValue) -> txtCategoryName
                .setVisible(newValue.equals(hTrans.trans("search_by_category"))));

        // report button
        btnReport.setOnAction(event -> {
            LoadingBar loadingBar = new LoadingBar(model);
            view.getChildren().add(loadingBar.getView());
            loadingBar.task(view, () -> {
                CategoryWiseProfitLossReport report = new CategoryWiseProfitLossReport(model, cbxType,
                        txtCategoryName,
                        cbxDuration, dpkStartDate, dpkEndDate, cbxProductUom);
                report.generateReport();
            });
        });

        hView.buttonShortcut(null, null, null, null, null, null);
    }
}
