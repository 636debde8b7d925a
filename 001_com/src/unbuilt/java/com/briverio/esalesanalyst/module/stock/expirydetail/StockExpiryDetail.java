/*
 * Builds the stock expiry screen: a card with a report type choice, a company name field, a
 * day-limit field and a report button that runs one of two PDF generators behind a loading bar.
 * The constructor calls initUI, which creates, styles and nests the controls into the StackPane
 * returned by getView. initUI finishes by calling load, which wires the handlers, the close
 * shortcut, company autocomplete and a numeric filter. The company field is visible only while the
 * company-wise type is selected, and both generators receive the live text fields and read them
 * when the report runs.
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
     * Root of this screen; the loading bar is added to it and the close button removes it from
     * root.
     */
    public final StackPane view;
    private VBox vbxMain, content;
    private HBox hbxHeader;
    public Label lblTitle;
    public HBox hbxRight;
    public JFXButton btnClose;
    private HBox hbxImage;
    public JFXComboBox cboReportType;
    public JFXTextField txtCompanyName, txtExpiryLimit;
    private HBox hbxFooter;
    private JFXButton btnReport;
    /**
     * Must be assigned by the caller before the close button is pressed, since the close handler
     * removes view from it.
     */
    public StackPane root;
    public boolean IsEdit;
    public int ID;
    /**
     * Translucent black overlay stacked above the form; it starts hidden, and closing hides it
     * again.
     */
    public Pane pane;
    private JFXAutoCompletePopup companyAutoList;
    private Model model;
    private Trans hTrans;
    private View hView;
    private Connection dbCon;

    public StockExpiryDetail(Model model) {
        this.model = model;
        this.hTrans = new Trans(model);
        this.hView = new View(model);
        this.dbCon = new Connection(model);
        companyAutoList = new JFXAutoCompletePopup();
        view = new StackPane();
        initUI(view);
    }

    private void initUI(StackPane view) {
        //init elements
        vbxMain = new VBox(20);
        vbxMain.setPadding(new Insets(10));
        vbxMain.setAlignment(Pos.CENTER);

        content = new VBox(10);
        content.setPadding(new Insets(10));
        content.setPrefWidth(350);
        content.setMaxWidth(350);

        hbxHeader = new HBox();
        hbxRight = new HBox(10);
        btnClose = new JFXButton();
        hbxImage = new HBox();

        cboReportType = new JFXComboBox();

        txtCompanyName = new JFXTextField();

        txtExpiryLimit = new JFXTextField();

        hbxFooter = new HBox();

        //pane
        pane = new Pane();
        pane.setStyle("-fx-background-color: BLACK; -fx-opacity: 0.30");
        pane.setVisible(false);

        // All visible texts come from translation keys, so they follow the current language.
        lblTitle = new Label(hTrans.trans("mc_stock_expiry_cm"));

        cboReportType.setPromptText(hTrans.trans("type"));

        txtCompanyName.setPromptText(hTrans.trans("company_name"));

        txtExpiryLimit.setPromptText(hTrans.trans("stock_expiry_limit_no_days"));

        btnReport = new JFXButton(hTrans.trans("report"));

        // Picks a language-specific title style; styleFields later adds a further class, so the
        // title carries both.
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
        // The default selection is product-wise, which matches the company field starting hidden
        // below.
        cboReportType.getItems().addAll(hTrans.trans("product_wise"), hTrans.trans("company_wise"));
        cboReportType.setValue(hTrans.trans("product_wise"));
        //hbx settings
        view.getChildren().addAll(vbxMain, pane);

        vbxMain.getChildren().add(content);
        // Children stack top to bottom in this order inside the fixed 350-pixel-wide card.
        content.getChildren().addAll(hbxHeader, cboReportType, txtCompanyName, txtExpiryLimit, hbxFooter);

        hbxHeader.getChildren().addAll(lblTitle, hbxRight);
        hbxRight.getChildren().add(btnClose);

        hbxFooter.getChildren().add(btnReport);
        // Binding managed to visible makes the hidden company field take no layout space instead
        // of leaving a gap.
        txtCompanyName.managedProperty().bind(txtCompanyName.visibleProperty());
        txtCompanyName.setVisible(false);

        // Called last because its handlers and the autocomplete use controls created above.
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

    /**
     * Loads every distinct company name once, when the screen is built, into the company field's
     * autocomplete popup; companies added later do not appear until the screen is created again.
     */
    private void companyAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // DISTINCT removes duplicate company names across products; a database error only
            // logs, leaving the popup without suggestions.
            String bcode = "SELECT DISTINCT(company_name) FROM tbl_product";
            ResultSet rs = dbCon.csExecuteQuery(con, bcode);
            while (rs.next()) {
                list.add(rs.getString("company_name"));
            }
            sql.setAutoList(txtCompanyName, list, companyAutoList);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void load() {
        btnReport.setOnAction(event -> {
            // Both sides come from the same translation call, so the comparison works in any
            // language; any selection other than product-wise runs the company report.
            if (cboReportType.getSelectionModel().getSelectedItem().equals(hTrans.trans("product_wise"))) {
                LoadingBar loadingBar = new LoadingBar(model);
                // The loading bar is placed over the form, and the generator runs in the task
                // given to it.
                view.getChildren().add(loadingBar.getView());
                loadingBar.task(view, () -> {
                    // A new generator is created on each click, so the current limit text is read
                    // at report time.
                    ProductWiseStockExpiryReports reports = new ProductWiseStockExpiryReports(model, txtExpiryLimit);
                    reports.reportGenerate();
                });
            } else {
                LoadingBar loadingBar = new LoadingBar(model);
                view.getChildren().add(loadingBar.getView());
                loadingBar.task(view, () -> {
                    CompanyWiseStockExpiryReports reports = new CompanyWiseStockExpiryReports(model, txtCompanyName,txtExpiryLimit);
                    reports.reportGenerate();
                });
            }
        });
        // Shows the company field only for the company-wise type, so its value is entered only
        // when that report will use it.
        cboReportType.valueProperty().addListener((ChangeListener) (observable, oldValue, newValue) -> {
            if (cboReportType.getSelectionModel().getSelectedItem().equals(hTrans.trans("product_wise"))) {
                txtCompanyName.setVisible(false);
            } else {
                txtCompanyName.setVisible(true);
            }
        });

        btnClose.setOnAction((event) -> {
            pane.setVisible(false);
            // Detaches this screen from the caller's root and clears the keyboard shortcuts
            // registered for it.
            root.getChildren().removeAll(view);
            hView.buttonShortcut(null, null, null, null, null, null);
        });
        // Registers btnClose as the shortcut target while the screen is open; the close handler
        // resets all six slots to null.
        hView.buttonShortcut(null, null, null, null, null, btnClose);
        companyAutoFill();
        InputRestrict input = new InputRestrict();
        // A key-typed filter on the limit field applies the numeric validation from InputRestrict,
        // which the product-wise report then reads as an integer.
        txtExpiryLimit.addEventFilter(KeyEvent.KEY_TYPED, input.numeric_validation());
    }

}
