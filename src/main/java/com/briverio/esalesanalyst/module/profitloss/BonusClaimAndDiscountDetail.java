/*
 * Popup that collects the filters for the bonus claim and discount report. The filters are all
 * companies or one company, typed with autocomplete from the distinct company names in
 * tbl_product; sale or sale return; and a duration, with a date range when it is custom. Listeners
 * keep dependent controls in step. The company field shows only in search-by-company mode, the
 * date pickers show only for custom, and the end date is enabled only while a start date is set.
 * Report runs BonusClaimAndDiscountReport inside a LoadingBar task, passing the company (null
 * meaning all) and the duration controls.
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
import com.briverio.esalesanalyst.module.reports.BonusClaimAndDiscountReport;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.value.ChangeListener;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import one.jpro.platform.treeshowing.TreeShowing;

public class BonusClaimAndDiscountDetail {

    public final StackPane view;
    private JFXComboBox<String> cbxCompanyWise;
    private JFXTextField txtCompanyName;
    private JFXAutoCompletePopup<String> companyAutoList;
    private JFXComboBox<String> cbxType;
    private JFXComboBox<String> cbxDuration;
    private JFXDatePicker dpkStartDate;
    private JFXDatePicker dpkEndDate;
    private JFXButton btnReport;
    public Pane pane;
    public StackPane root;
    private final Model model;
    private final Trans hTrans;
    private final SearchRecordReports searchRecord;
    private final View hView;
    private final DbConnection dbCon;

    public StackPane getView() {
        return view;
    }

    public BonusClaimAndDiscountDetail(Model model) {
        this.model = model;
        this.hTrans = new Trans(model);
        this.searchRecord = new SearchRecordReports(model);
        this.hView = new View(model);
        this.dbCon = new DbConnection(model);
        this.initUI(view = new StackPane());
    }

    private void initUI(StackPane view) {
        view.getStyleClass().add("form-root");
        VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("popup-form");

        VBox content = new VBox();
        content.getStyleClass().add("Contentradius");
        content.getStyleClass().add("component-spacing");
        content.getStyleClass().add("content-550");
        {
            HBox hbxHeader = new HBox();
            hbxHeader.getStyleClass().add("header-white");
            {
                Label lblHeader = new Label(hTrans.trans("bonus_claim_and_discount_report"));
                lblHeader.getStyleClass().add("lblHeader");
                hbxHeader.getChildren().addAll(lblHeader);
            }
            cbxCompanyWise = new JFXComboBox<>();
            cbxCompanyWise.setPromptText(hTrans.trans("type"));
            cbxCompanyWise.setValue(hTrans.trans("all_companies"));
            cbxCompanyWise.getItems().addAll(hTrans.trans("all_companies"), hTrans.trans("search_by_company"));
            cbxCompanyWise.setMaxWidth(Double.POSITIVE_INFINITY);
            txtCompanyName = new JFXTextField();
            txtCompanyName.setPromptText(hTrans.trans("company_name"));
            txtCompanyName.setVisible(false);
            // Binding managed to visible means the hidden company field takes no layout space, so
            // the form closes up around it.
            txtCompanyName.managedProperty().bind(txtCompanyName.visibleProperty());
            cbxType = new JFXComboBox<>();
            cbxType.setPromptText(hTrans.trans("bonus_claim_and_discount_on"));
            cbxType.setValue(hTrans.trans("sale"));
            cbxType.getItems().addAll(hTrans.trans("sale"), hTrans.trans("sale_return"));
            cbxType.setMaxWidth(Double.POSITIVE_INFINITY);
            cbxDuration = new JFXComboBox<>();
            cbxDuration.setPromptText(hTrans.trans("duration"));
            cbxDuration.setValue(hTrans.trans("monthly"));
            cbxDuration.getItems().addAll(hTrans.trans("monthly"), hTrans.trans("yearly"), hTrans.trans("custom"),
                    hTrans.trans("overall"));
            cbxDuration.setMaxWidth(Double.POSITIVE_INFINITY);
            // Both pickers come from SearchRecordReports. Their visibility is driven by
            // checkComboBoxVal, and the end picker's enabled state by the start picker listener.
            dpkStartDate = searchRecord.getStartDateCriteria();
            dpkStartDate.setMaxWidth(Double.POSITIVE_INFINITY);
            dpkEndDate = searchRecord.getEndDateCriteria();
            dpkEndDate.setMaxWidth(Double.POSITIVE_INFINITY);
            HBox hbxFooter = new HBox();
            hbxFooter.getStyleClass().add("hbxRight");
            {
                btnReport = new JFXButton(hTrans.trans("report"));
                hbxFooter.getChildren().addAll(btnReport);
            }
            content.getChildren().addAll(hbxHeader, cbxCompanyWise, txtCompanyName,
                    cbxType,
                    cbxDuration, dpkStartDate, dpkEndDate,
                    hbxFooter);
        }
        vbxMain.getChildren().add(content);
        view.getChildren().addAll(vbxMain);
        hView.getUserPermissionsProfitLoss(view, vbxMain, btnReport, 13);
        otherVariableAction();
    }

    /**
     * For custom, both pickers are shown with their dates kept. For any other duration, both dates
     * are cleared and the pickers hidden, so the report receives null dates. For example,
     * switching from custom to monthly nulls both dates, and the start listener then disables the
     * end picker.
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
     * Rebuilds the autocomplete popup on every call: old suggestions are cleared, a fresh popup is
     * made, and it is filled with the distinct non-empty company names. If the query fails, the
     * error is logged and the new popup is left unattached to the field.
     */
    private void companyAutoFill() {
        SQL sql = new SQL(model);
        if (companyAutoList != null) {
            companyAutoList.getSuggestions().clear();
            companyAutoList = null;
        }
        companyAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(company_name) FROM tbl_product WHERE company_name != ''");
            while (rs.next()) {
                list.add(rs.getString("company_name"));
            }
            sql.setAutoList(txtCompanyName, list, companyAutoList);
            // Drop the popup once the field is no longer shown
            TreeShowing.treeShowing(txtCompanyName).addListener((ChangeListener<Boolean>) (observable, wasShowing, showing) -> {
                if (!showing) {
                    companyAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void otherVariableAction() {
        // Run once before the listeners are added, so the default monthly duration starts with the
        // date pickers hidden.
        checkComboBoxVal();
        cbxDuration.valueProperty().addListener((observable) -> {
            checkComboBoxVal();
        });
        // The end date depends on the start date: clearing the start also clears and disables the
        // end.
        dpkStartDate.valueProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                dpkEndDate.setDisable(false);
            } else {
                dpkEndDate.setValue(null);
                dpkEndDate.setDisable(true);
            }
        });

        // Each switch into search-by-company mode reloads the company names, so products added
        // meanwhile appear in the suggestions.
        cbxCompanyWise.valueProperty().addListener((observable, oldValue, newValue) -> {
            txtCompanyName.setVisible(newValue.equals(hTrans.trans("search_by_company")));
            if (txtCompanyName.isVisible()) {
                companyAutoFill();
            }
        });
        // The default value was set before this listener existed, so the initial visibility is
        // applied here by hand; with the default of all companies the field starts hidden.
        txtCompanyName.setVisible(cbxCompanyWise.getValue().equals(hTrans.trans("search_by_company")));

        btnReport.setOnAction(event -> {
            LoadingBar loadingBar = new LoadingBar(model);
            view.getChildren().add(loadingBar.getView());
            loadingBar.task(view, () -> {
                // Null stands for all companies. In search mode the typed text is passed as it is,
                // and it may be empty.
                String selectedCompany = null;
                if (cbxCompanyWise.getValue().equals(hTrans.trans("search_by_company"))) {
                    selectedCompany = txtCompanyName.getText();
                }
                // A report is built and generated when the selected type equals the translated
                // sale label.
                if (cbxType.getSelectionModel().getSelectedItem().equals(hTrans.trans("sale"))) {
                    BonusClaimAndDiscountReport report = new BonusClaimAndDiscountReport(model, selectedCompany, cbxDuration,
                            dpkStartDate, dpkEndDate);
                    report.generateReport();
                }
            });
        });
        // Clears the shortcut bindings; this form registers none of its own.
        hView.buttonShortcut(null, null, null, null, null, null);
    }
}
