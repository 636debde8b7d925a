/*
 * Builds the stock expiry report form and launches the chosen report. The form offers a type
 * choice among product, company and supplier reports, a name field shown only for the company or
 * supplier choice, and a numeric day limit. The report button hands these fields to the matching
 * report class and runs it inside a LoadingBar task. Company and supplier suggestions are loaded
 * once, when the form is built. Closing removes the view from root, which this class never
 * assigns, so the code that shows the form must set root first.
 */
package com.briverio.esalesanalyst.module.stock.expirydetail;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.InputRestrict;
import com.briverio.esalesanalyst.helper.LoadingBar;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.View;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class StockExpiryDetail {

    /**
     * Outer container that holds the form and the dimming overlay pane; getView returns it.
     */
    public final StackPane view;
    private VBox vbxMain, content;
    private HBox hbxHeader;
    public Label lblTitle;
    public HBox hbxRight;
    public JFXButton btnClose;
    private HBox hbxImage;
    public JFXComboBox cboReportType;
    public JFXTextField txtCompanyName, txtSupplierName, txtExpiryLimit;
    private HBox hbxFooter;
    private JFXButton btnReport;
    public StackPane root;
    public boolean IsEdit;
    public int ID;
    /**
     * Semi-transparent black overlay, hidden at start and hidden again on close.
     */
    public Pane pane;
    /**
     * Suggestion popups for the two name fields, filled by companyAutoFill and supplierAutoFill.
     */
    private JFXAutoCompletePopup companyAutoList, supplierAutoList;

    private Model model;
    private Trans hTrans;
    private View hView;
    private Connection dbCon;

    public StockExpiryDetail(Model model) {
        this.model = model;
        hTrans = new Trans(model);
        hView = new View(model);
        dbCon = new Connection(model);
        companyAutoList = new JFXAutoCompletePopup();
        supplierAutoList = new JFXAutoCompletePopup();
        view = new StackPane();
        initUI(view);
    }

    private void initUI(StackPane view) {
        vbxMain = new VBox(20);
        vbxMain.setPadding(new Insets(10, 10, 10, 10));
        vbxMain.setAlignment(Pos.CENTER);

        content = new VBox(10);
        content.setPadding(new Insets(10, 10, 10, 10));
        // Preferred and maximum width are both 350, so the form never stretches wider than that.
        content.setPrefWidth(350);
        content.setMaxWidth(350);
        hbxHeader = new HBox();
        hbxRight = new HBox(10);
        btnClose = new JFXButton();
        hbxImage = new HBox();
        cboReportType = new JFXComboBox();
        txtCompanyName = new JFXTextField();
        txtSupplierName = new JFXTextField();
        txtExpiryLimit = new JFXTextField();
        hbxFooter = new HBox();
        pane = new Pane();
        pane.setStyle("-fx-background-color: BLACK; -fx-opacity: 0.30");
        pane.setVisible(false);

        lblTitle = new Label(hTrans.trans("mc_stock_expiry_cm"));
        cboReportType.setPromptText(hTrans.trans("type"));
        txtCompanyName.setPromptText(hTrans.trans("company_name"));
        txtSupplierName.setPromptText(hTrans.trans("supplier_name"));
        txtExpiryLimit.setPromptText(hTrans.trans("stock_expiry_limit_no_days"));

        btnReport = new JFXButton(hTrans.trans("report"));

        if ("Urdu".equals(model.getLanguageName())) {
            lblTitle.getStyleClass().add("label_urdhader");
        } else {
            lblTitle.getStyleClass().add("label_hader");
        }
        styleFields();

        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        hbxImage.setPrefWidth(35);
        hbxImage.setPrefHeight(35);

        content.getStyleClass().add("component-spacing");
        hbxRight.getStyleClass().add("hbxRight-Button");
        btnClose.setGraphic(hbxImage);

        hbxRight.setVisible(false);
        // The items are translated strings, and load identifies the chosen report by comparing
        // against the same translations, so the keys here and there must match.
        cboReportType.getItems().addAll(hTrans.trans("product_wise"), hTrans.trans("company_wise"), hTrans.trans("supplier_wise"));
        // This is set before load registers the value listener, so the listener does not run for
        // it; the name fields are hidden by hand further down instead.
        cboReportType.setValue(hTrans.trans("product_wise"));

        view.getChildren().addAll(vbxMain, pane);
        vbxMain.getChildren().add(content);
        content.getChildren().addAll(hbxHeader, cboReportType, txtCompanyName, txtSupplierName, txtExpiryLimit, hbxFooter);
        hbxHeader.getChildren().addAll(lblTitle, hbxRight);
        hbxRight.getChildren().add(btnClose);
        hbxFooter.getChildren().add(btnReport);

        // Binding managed to visible makes a hidden field give up its space in the layout instead
        // of leaving a gap.
        txtCompanyName.managedProperty().bind(txtCompanyName.visibleProperty());
        txtCompanyName.setVisible(false);
        txtSupplierName.managedProperty().bind(txtSupplierName.visibleProperty());
        txtSupplierName.setVisible(false);
        // load runs last because it wires handlers to controls created and placed above.
        load();
    }

    public StackPane getView() {
        return view;
    }

    private void styleFields() {
        lblTitle.getStyleClass().add("label_Header");
        content.getStyleClass().add("Contentradius");
        hbxHeader.getStyleClass().add("hbx_Header");
        hbxRight.getStyleClass().add("hbx_Right");
        btnClose.getStyleClass().add("btnCancel");
        hbxImage.getStyleClass().add("ImgClose");
        hbxFooter.getStyleClass().add("hbx_Futter");
    }

    private void companyAutoFill() {
        SQL sql = new SQL(model);
        // Each fill opens its own connection, closed by try-with-resources; on SQLException the
        // error is logged and the field gets no suggestion list.
        try (java.sql.Connection conn = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // DISTINCT collapses repeated company names so each suggestion appears once.
            ResultSet rs = dbCon.csExecuteQuery(conn, "SELECT DISTINCT(company_name) FROM tbl_product");
            while (rs.next()) {
                list.add(rs.getString("company_name"));
            }
            sql.setAutoList(txtCompanyName, list, companyAutoList);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void supplierAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection conn = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(conn, "SELECT DISTINCT(name) FROM tbl_supplier");
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            sql.setAutoList(txtSupplierName, list, supplierAutoList);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void load() {
        btnReport.setOnAction(event -> {
            // The selected item is compared by value against the translated label each time the
            // button is pressed.
            if (cboReportType.getSelectionModel().getSelectedItem().equals(hTrans.trans("product_wise"))) {
                LoadingBar loadingBar = new LoadingBar(model);
                view.getChildren().add(loadingBar.getView());
                // The loading bar's view is added on top first, then the report is built inside
                // its task.
                loadingBar.task(view, () -> {
                    // The text field itself is passed, so the product report reads the day limit's
                    // text only while it runs.
                    ProductWiseStockExpiryReports reports = new ProductWiseStockExpiryReports(model, txtExpiryLimit);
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

        // Shows only the name field the selected report uses; since managed is bound to visible,
        // the form closes up around the hidden one.
        cboReportType.valueProperty().addListener((ChangeListener) (ObservableValue observable, Object oldValue, Object newValue) -> {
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
        // Closing hides the overlay, detaches this view from root, and clears the button shortcuts
        // by passing null in every slot.
        btnClose.setOnAction(event -> {
            pane.setVisible(false);
            root.getChildren().removeAll(view);
            hView.buttonShortcut(null, null, null, null, null, null);
        });
        // Registers btnClose in the last shortcut slot and leaves the other five null.
        hView.buttonShortcut(null, null, null, null, null, btnClose);

        // Suggestions are read once here, so names added to the database later appear only in a
        // newly built form.
        companyAutoFill();
        supplierAutoFill();

        InputRestrict input = new InputRestrict();
        // The KEY_TYPED filter from numeric_validation screens what can be typed; an empty field
        // still reaches the product report, which treats it as zero days.
        txtExpiryLimit.addEventFilter(KeyEvent.KEY_TYPED, input.numeric_validation());
    }

}
