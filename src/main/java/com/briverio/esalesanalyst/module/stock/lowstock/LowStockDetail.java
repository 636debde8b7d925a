/*
 * Builds a popup form that picks one of three low-stock reports and starts it. initUI creates the
 * controls in a StackPane and finally calls load, which attaches the handlers. load also fills the
 * company and supplier autocomplete lists from the database and limits the quantity field to
 * numeric input. The combo shows only the name field its choice needs, and the report button runs
 * the matching report class in a loading-bar task. The caller must assign root and pane before the
 * close button is used, because its handler reads both.
 */
package com.briverio.esalesanalyst.module.stock.lowstock;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.InputRestrict;
import com.briverio.esalesanalyst.helper.LoadingBar;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.View;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.value.ObservableValue;
import javafx.scene.control.Label;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import one.jpro.platform.treeshowing.TreeShowing;

public class LowStockDetail {

    /**
     * The form's node, returned by getView; the close handler removes it from root.
     */
    public final StackPane view;

    public Label lblTitle;
    public HBox hbxRight;
    public JFXButton btnClose;

    public JFXComboBox<String> cboReportType;
    public JFXTextField txtCompanyName, txtSupplierName, txtLowStock;
    private JFXButton btnReport;
    /**
     * Not assigned in this class; the container holding view, from which the close handler removes
     * the form.
     */
    public StackPane root;
    public boolean IsEdit;
    public int ID;
    public Pane pane;
    private JFXAutoCompletePopup<String> companyAutoList, supplierAutoList;
    private final Model model;
    private final Trans hTrans;

    private final View hView;
    private final DbConnection dbCon;

    /**
     * Unit type passed unchanged to whichever report runs; it is separate from the combo's
     * product, company or supplier choice.
     */
    private final String reportType;

    /**
     * Builds the whole form at once, so view is ready to place in a scene when the constructor
     * returns.
     */
    public LowStockDetail(Model model, String reportType) {
        this.model = model;
        this.reportType = reportType;
        hTrans = new Trans(model);
        hView = new View(model);
        dbCon = new DbConnection(model);
        view = new StackPane();
        initUI(view);
    }

    private void initUI(StackPane view) {
        view.getStyleClass().add("form-root");
        view.setStyle("-fx-background-color:transparent");

        VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("popup-form");

        VBox content = new VBox();
        content.getStyleClass().add("component-spacing");
        content.getStyleClass().add("Contentradius");
        content.getStyleClass().add("content-350");

        //********************Header Box Start*****************//
        HBox hbxHeader = new HBox();
        hbxHeader.getStyleClass().add("header");

        lblTitle = new Label(hTrans.trans("mc_low_stock_report_cm"));
        lblTitle.getStyleClass().add("lblHeader");

        hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);

        btnClose = new JFXButton();
        btnClose.getStyleClass().add("btnCancel");

        HBox hbxImage = new HBox();
        hbxImage.setPrefWidth(35);
        hbxImage.setPrefHeight(35);
        hbxImage.getStyleClass().add("ImgClose");

        btnClose.setGraphic(hbxImage);

        hbxRight.getChildren().add(btnClose);

        hbxHeader.getChildren().addAll(lblTitle, hbxRight);
        //********************Header Box End*****************//

        cboReportType = new JFXComboBox();
        cboReportType.setPromptText(hTrans.trans("type"));
        // The choices are translated labels, and both handlers compare the selection against the
        // same translations. The default product_wise value matches the two name fields starting
        // hidden.
        cboReportType.getItems().addAll(hTrans.trans("product_wise"), hTrans.trans("company_wise"), hTrans.trans("supplier_wise"));
        cboReportType.setValue(hTrans.trans("product_wise"));
        txtCompanyName = new JFXTextField();
        txtCompanyName.setPromptText(hTrans.trans("company_name"));
        txtSupplierName = new JFXTextField();
        txtSupplierName.setPromptText(hTrans.trans("supplier_name"));
        txtLowStock = new JFXTextField();
        txtLowStock.setPromptText(hTrans.trans("low_stock_quantity"));

        HBox hbxFooter = new HBox();
        hbxFooter.getStyleClass().add("hbxRight");
        btnReport = new JFXButton(hTrans.trans("report"));
        hbxFooter.getChildren().add(btnReport);

        content.getChildren().addAll(hbxHeader, cboReportType, txtCompanyName, txtSupplierName, txtLowStock, hbxFooter);
        vbxMain.getChildren().add(content);
        view.getChildren().addAll(vbxMain);

        // Binding managed to visible makes a hidden field take no layout space, so the form
        // shrinks when only the quantity field is needed.
        txtCompanyName.managedProperty().bind(txtCompanyName.visibleProperty());
        txtCompanyName.setVisible(false);

        txtSupplierName.managedProperty().bind(txtSupplierName.visibleProperty());
        txtSupplierName.setVisible(false);

        // Runs last because its handlers refer to btnReport, btnClose and the fields created
        // above.
        load();

    }

    public StackPane getView() {
        return view;
    }

    /**
     * Replaces any earlier popup with a new one holding the distinct company names in tbl_product,
     * attached through setAutoList. The showing listener drops the popup reference once the field
     * leaves a displayed scene, and each call adds another such listener. A query error is logged
     * and the field gets no suggestions.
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
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(company_name) FROM tbl_product");
            while (rs.next()) {
                list.add(rs.getString("company_name"));
            }
            sql.setAutoList(txtCompanyName, list, companyAutoList);

            TreeShowing.treeShowing(txtCompanyName).addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean showing) -> {
                if (!showing) {
                    companyAutoList = null;
                }
            });

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same steps as companyAutoFill, with distinct names from tbl_supplier for the supplier field.
     */
    private void supplierAutoFill() {
        SQL sql = new SQL(model);
        if (supplierAutoList != null) {
            supplierAutoList.getSuggestions().clear();
            supplierAutoList = null;
        }
        supplierAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(name) FROM tbl_supplier");
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            sql.setAutoList(txtSupplierName, list, supplierAutoList);

            TreeShowing.treeShowing(txtSupplierName).addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean showing) -> {
                if (!showing) {
                    supplierAutoList = null;
                }
            });

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void load() {
        // Any label other than the product or company one falls through to the supplier report.
        // Each branch adds a loading view and runs its report through loadingBar.task. The product
        // report receives no name field.
        btnReport.setOnAction(e -> {
            if (cboReportType.getSelectionModel().getSelectedItem().equals(hTrans.trans("product_wise"))) {
                LoadingBar loadingBar = new LoadingBar(model);
                view.getChildren().add(loadingBar.getView());
                loadingBar.task(view, () -> {
                    ProductWiseLowStockReports reports = new ProductWiseLowStockReports(model, txtLowStock, reportType);
                    reports.reportGenerate();
                });
            } else if (cboReportType.getSelectionModel().getSelectedItem().equals(hTrans.trans("company_wise"))) {
                LoadingBar loadingBar = new LoadingBar(model);
                view.getChildren().add(loadingBar.getView());
                loadingBar.task(view, () -> {
                    // The fields are passed as controls, so the report reads their text when it
                    // generates.
                    CompanyWiseLowStockReports reports = new CompanyWiseLowStockReports(model, txtCompanyName, txtLowStock, reportType);
                    reports.reportGenerate();
                });
            } else {
                LoadingBar loadingBar = new LoadingBar(model);
                view.getChildren().add(loadingBar.getView());
                loadingBar.task(view, () -> {
                    SupplierWiseLowStockReports reports = new SupplierWiseLowStockReports(model, txtSupplierName, txtLowStock, reportType);
                    reports.reportGenerate();
                });
            }
        });

        // Shows the company field only for company_wise and the supplier field for every other
        // non-product choice, matching the field the report button passes on.
        cboReportType.valueProperty().addListener((observable, oldValue, newValue) -> {
            if (cboReportType.getSelectionModel().getSelectedItem().equals(hTrans.trans("product_wise"))) {
                txtCompanyName.setVisible(false);
                txtSupplierName.setVisible(false);
            } else if (cboReportType.getSelectionModel().getSelectedItem().equals(hTrans.trans("company_wise"))) {
                txtCompanyName.setVisible(true);
                txtSupplierName.setVisible(false);
            } else {
                txtCompanyName.setVisible(false);
                txtSupplierName.setVisible(true);
            }
        });

        // Hides the caller's pane, removes this form from root and clears the shortcut registered
        // for btnClose below.
        btnClose.setOnAction(event -> {
            pane.setVisible(false);
            root.getChildren().removeAll(view);
            hView.buttonShortcut(null, null, null, null, null, null);
        });

        // Registers btnClose in the last shortcut slot while the form is open; closing resets
        // every slot to null.
        hView.buttonShortcut(null, null, null, null, null, btnClose);

        companyAutoFill();
        supplierAutoFill();

        InputRestrict input = new InputRestrict();
        // Filters KEY_TYPED events so numeric_validation checks each typed character before the
        // field receives it, which the report's integer read of this field relies on.
        txtLowStock.addEventFilter(KeyEvent.KEY_TYPED, input.numeric_validation());
    }

}
