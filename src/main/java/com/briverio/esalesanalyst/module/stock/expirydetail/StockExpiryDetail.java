/*
 * Builds the stock-expiry report form. A combo box picks product-, company- or supplier-wise, the
 * company and supplier name fields appear only for the type that needs them, and a field holds the
 * day limit. The constructor builds the controls, and load() wires the handlers and fills
 * autocomplete lists from company names in tbl_product and supplier names in tbl_supplier. The
 * report button runs the matching report class inside a LoadingBar task and passes it the text
 * fields so it reads their values itself. The caller must set the public pane and root before
 * close is pressed, because the close handler hides pane and removes the view from root.
 */
package com.briverio.esalesanalyst.module.stock.expirydetail;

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

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import one.jpro.platform.treeshowing.TreeShowing;

public class StockExpiryDetail {

    public final StackPane view;
    public Label lblTitle;
    public HBox hbxRight;
    public JFXButton btnClose;
    public JFXComboBox<String> cboReportType;
    public JFXTextField txtCompanyName, txtSupplierName, txtExpiryLimit;
    private JFXButton btnReport;
    public StackPane root;
    public boolean IsEdit;
    public int ID;
    public Pane pane;
    private JFXAutoCompletePopup<String> companyAutoList;
    private JFXAutoCompletePopup<String> supplierAutoList;
    private final Model model;
    private final Trans hTrans;
    private final View hView;
    private final DbConnection dbCon;

    public StockExpiryDetail(Model model) {
        this.model = model;
        hTrans = new Trans(model);
        hView = new View(model);
        dbCon = new DbConnection(model);
        // The view is assigned inside the argument, so the final field is set before initUI runs.
        // initUI ends by calling load(), so every handler is wired by the end of construction.
        initUI(view = new StackPane());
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

        HBox hbxHeader = new HBox();
        hbxHeader.getStyleClass().add("header");

        lblTitle = new Label(hTrans.trans("mc_stock_expiry_cm"));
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

        cboReportType = new JFXComboBox<>();
        cboReportType.setPromptText(hTrans.trans("type"));
        // The items are translated strings, and load() compares the selection against the same
        // translated keys. A new item therefore needs a matching branch in both the button handler
        // and the value listener.
        cboReportType.getItems().addAll(hTrans.trans("product_wise"), hTrans.trans("company_wise"), hTrans.trans("supplier_wise"));
        // Product-wise is the default, which matches both name fields starting hidden below.
        cboReportType.setValue(hTrans.trans("product_wise"));

        txtCompanyName = new JFXTextField();
        txtCompanyName.setPromptText(hTrans.trans("company_name"));

        txtSupplierName = new JFXTextField();
        txtSupplierName.setPromptText(hTrans.trans("supplier_name"));

        txtExpiryLimit = new JFXTextField();
        txtExpiryLimit.setPromptText(hTrans.trans("stock_expiry_limit_no_days"));

        HBox hbxFooter = new HBox();
        hbxFooter.getStyleClass().add("hbxRight");
        btnReport = new JFXButton(hTrans.trans("report"));
        hbxFooter.getChildren().add(btnReport);

        content.getChildren().addAll(hbxHeader, cboReportType, txtCompanyName, txtSupplierName, txtExpiryLimit, hbxFooter);
        vbxMain.getChildren().add(content);
        view.getChildren().addAll(vbxMain);
        // Binding managed to visible means a hidden field takes no layout space, so the form
        // shrinks instead of leaving gaps.
        txtCompanyName.managedProperty().bind(txtCompanyName.visibleProperty());
        txtCompanyName.setVisible(false);
        txtSupplierName.managedProperty().bind(txtSupplierName.visibleProperty());
        txtSupplierName.setVisible(false);
        // Called last because its handlers use the controls created above.
        load();
    }

    public StackPane getView() {
        return view;
    }

    /**
     * Replaces any earlier popup with a new one and fills it with distinct company names through
     * sql.setAutoList. On a SQL failure the error is logged and the new popup is left without
     * suggestions from this query.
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
            // When the field stops being part of a showing scene, the popup reference is dropped.
            TreeShowing.treeShowing(txtCompanyName).addListener((observable, oldValue, showing) -> {
                if (!showing) {
                    companyAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Mirrors companyAutoFill for supplier names from tbl_supplier and the supplier field.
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
            TreeShowing.treeShowing(txtSupplierName).addListener((observable, oldValue, showing) -> {
                if (!showing) {
                    supplierAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void load() {
        btnReport.setOnAction(event -> {
            // The last else covers supplier_wise and any other selection. Each branch lays the
            // loading bar over the form and runs generation in its task.
            if (cboReportType.getSelectionModel().getSelectedItem().equals(hTrans.trans("product_wise"))) {
                LoadingBar loadingBar = new LoadingBar(model);
                view.getChildren().add(loadingBar.getView());
                loadingBar.task(view, () -> {
                    // The product-wise report receives the selected type text and the current
                    // limit text for its headings, and the field itself for the per-row fallback
                    // limit.
                    ProductWiseStockExpiryReports reports = new ProductWiseStockExpiryReports(model, txtExpiryLimit, cboReportType.getSelectionModel().getSelectedItem(), txtExpiryLimit.getText());
                    reports.reportGenerate();
                });
            } else if (cboReportType.getSelectionModel().getSelectedItem().equals(hTrans.trans("company_wise"))) {
                LoadingBar loadingBar = new LoadingBar(model);
                view.getChildren().add(loadingBar.getView());
                loadingBar.task(view, () -> {
                    CompanyWiseStockExpiryReports reports = new CompanyWiseStockExpiryReports(model, txtCompanyName, txtExpiryLimit);
                    reports.reportGenerate();
                });
            } else {
                LoadingBar loadingBar = new LoadingBar(model);
                view.getChildren().add(loadingBar.getView());
                loadingBar.task(view, () -> {
                    SupplierWiseStockExpiryReports reports = new SupplierWiseStockExpiryReports(model, txtSupplierName, txtExpiryLimit);
                    reports.reportGenerate();
                });
            }
        });
        // Toggles the name fields: company-wise shows only the company name, supplier-wise only
        // the supplier name, and product-wise neither. The selection is read from the selection
        // model rather than from newValue.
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
        btnClose.setOnAction(event -> {
            pane.setVisible(false);
            root.getChildren().removeAll(view);
            // Clearing every slot back to null undoes the registration made in load(), so the
            // shortcut no longer points at this closed form.
            hView.buttonShortcut(null, null, null, null, null, null);
        });
        // btnClose is registered in the last slot while the form is open; the close handler resets
        // it.
        hView.buttonShortcut(null, null, null, null, null, btnClose);

        // Both lists are loaded once, when the form is built, so names added later appear only
        // when the form is created again.
        companyAutoFill();
        supplierAutoFill();

        // numeric validation
        InputRestrict input = new InputRestrict();
        // The filter sees each typed character before the field does. The report later parses this
        // text as an int when a product has no positive limit of its own.
        txtExpiryLimit.addEventFilter(KeyEvent.KEY_TYPED, input.numeric_validation());
    }

}
