/*
 * Builds a small popup form that lets the user pick a summarized or detailed invoice report and
 * then generate it. The constructor stores the invoice table, search combo box and date pickers it
 * is given, builds the UI and wires the buttons. Those inputs pass unchanged to SalesReport or
 * SalesDetailReport when Report is pressed. The caller places the view in its own layout and must
 * assign the public root and pane fields, which the close handler relies on.
 */
package com.briverio.esalesanalyst.module.invoice.detail;

import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.helper.LoadingBar;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.View;

import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class InvoiceReportType {

    public final StackPane view;

    public Label lblTitle;
    public HBox hbxRight;
    public JFXButton btnClose;
    private final TableView<InvoiceDetailModel> tblInvoice;
    private final JFXComboBox<String> cbxSearchRecord;
    private final JFXDatePicker dpkStartDate, dpkEndDate; 
    /**
     * Offers exactly two translated choices and starts on the summarized one, so a selection
     * exists when Report is first pressed.
     */
    public JFXComboBox<String> cboReportType;
    private JFXButton btnReport;
    /**
     * root and pane are never set inside this class; the close button uses both, so whoever shows
     * this form must fill them in first.
     */
    public StackPane root;
    public Pane pane;

    private final Model model;
    private final Trans hTrans;
    private final View hView;

    public InvoiceReportType(Model model, TableView<InvoiceDetailModel> tblInvoice, JFXComboBox<String> cbxSearchRecord, 
            JFXDatePicker dpkStartDate, JFXDatePicker dpkEndDate) {
        this.tblInvoice = tblInvoice;
        this.cbxSearchRecord = cbxSearchRecord;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
        this.model = model;
        // Trans, built from the model, supplies every visible label; the same key is translated
        // again in load() to tell which report was chosen.
        this.hTrans = new Trans(model);        
        this.hView = new View(model);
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

        HBox hbxHeader = new HBox();
        hbxHeader.getStyleClass().add("header");
        lblTitle = new Label(hTrans.trans("mc_invoice_report_type_cm"));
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
        cboReportType.getItems().addAll(hTrans.trans("summarize_view"), hTrans.trans("detail_view"));
        cboReportType.setValue(hTrans.trans("summarize_view"));
        
        HBox hbxFooter = new HBox();
        hbxFooter.getStyleClass().add("hbxRight");
        btnReport = new JFXButton(hTrans.trans("report"));
        hbxFooter.getChildren().add(btnReport);

        content.getChildren().addAll(hbxHeader, cboReportType, hbxFooter);
        vbxMain.getChildren().add(content);
        view.getChildren().addAll(vbxMain);
        // load() runs last because its handlers refer to btnReport and btnClose, which exist only
        // once the lines above have created them.
        load();
    }

    public StackPane getView() {
        return view;
    }

    private void load() {
        btnReport.setOnAction(event -> {
            // The choice is recognized by comparing it with the translated summarize text; any
            // other selection, here the detail choice, goes to the detail report.
            if (cboReportType.getSelectionModel().getSelectedItem().equals(hTrans.trans("summarize_view"))) {
                LoadingBar loadingBar = new LoadingBar(model);
                // The loading bar's view is added to this StackPane before the task starts, so it
                // stacks above the form while the report is built inside loadingBar.task.
                view.getChildren().add(loadingBar.getView());
                loadingBar.task(view, () -> {
                    SalesReport reports = new SalesReport(model, tblInvoice, cbxSearchRecord, dpkStartDate, dpkEndDate);
                    reports.reportGenerate();
                });                
            } else {
                LoadingBar loadingBar = new LoadingBar(model);
                view.getChildren().add(loadingBar.getView());    
                loadingBar.task(view, () -> {
                    SalesDetailReport reports = new SalesDetailReport(model, tblInvoice, cbxSearchRecord, dpkStartDate, dpkEndDate);
                    reports.reportGenerate();
                });
            }
        });
        // Closing hides the caller's pane, removes this form from root, and calls buttonShortcut
        // with every argument null, replacing the call at the end of load() that passed btnClose.
        btnClose.setOnAction(event -> {
            pane.setVisible(false);
            root.getChildren().removeAll(view);
            hView.buttonShortcut(null, null, null, null, null, null);
        });
        hView.buttonShortcut(null, null, null, null, null, btnClose);
    }
       
}
