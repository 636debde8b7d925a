/*
 * Shows a small popup in which the user picks a summarized or a detailed customer ledger and then
 * runs it. The constructor stores the ledger tables, period combo and date pickers it receives and
 * builds the UI; initUI lays out the header, type combo and footer, and load wires the buttons.
 * The report button passes those same controls to CustomerLedgerReport or
 * CustomerDetailedLedgerReport inside a LoadingBar task, and the close button takes the view back
 * out of root.
 */
package com.briverio.esalesanalyst.module.customer.receivable;

import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.helper.LoadingBar;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;

import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class CustomerLedgerReportType {

    /**
     * Built in the constructor. The public root and pane fields are not set in this class, so
     * whoever shows this view must assign them before close is pressed.
     */
    public final StackPane view;
    public Label lblTitle;
    public HBox hbxRight;
    public JFXButton btnClose;
    private final TableView<CustomerLedgerModel> tblCustomerLedger;
    private final TableView<CustomerLedgerModel> tblCustomerLedger1;
    private final JFXComboBox<String> cbxSearchRecord;
    private final JFXDatePicker dpkStartDate;
    private final JFXDatePicker dpkEndDate;
    public JFXComboBox<String> cboReportType;
    private JFXButton btnReport;
    public StackPane root;
    public Pane pane;
    private final Model model;
    private final Trans hTrans;
    private final View hView;
    private final Alerts alerts;

    public CustomerLedgerReportType(Model model, TableView<CustomerLedgerModel> tblCustomerLedger, TableView<CustomerLedgerModel> tblCustomerLedger1,
            JFXComboBox<String> cbxSearchRecord, JFXDatePicker dpkStartDate, JFXDatePicker dpkEndDate) {
        this.model = model;
        this.tblCustomerLedger = tblCustomerLedger;
        this.tblCustomerLedger1 = tblCustomerLedger1;
        this.cbxSearchRecord = cbxSearchRecord;
        this.dpkStartDate = dpkStartDate;
        this.dpkEndDate = dpkEndDate;
        hTrans = new Trans(model);
        hView = new View(model);
        alerts = new Alerts(model);
        view = new StackPane();
        initUI(view);
    }

    private void initUI(StackPane view) {

        view.getStyleClass().add("form-root");
        view.setStyle("-fx-background-color:transparent");

        VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("popup-form");

        VBox content = new VBox();
        content.getStyleClass().addAll("component-spacing", "Contentradius", "content-350");

        //Content
        HBox hbxHeader = new HBox();
        hbxHeader.getStyleClass().add("header");
        lblTitle = new Label(hTrans.trans("account_receivable_report"));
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
        cboReportType.setPromptText(hTrans.trans("open_report_as"));
        cboReportType.getItems().addAll(hTrans.trans("summarized_ledger"), hTrans.trans("detailed_ledger"));
        // Preselected so that the report button works without a choice; a cleared selection still
        // reaches the error alert in load.
        cboReportType.setValue(hTrans.trans("summarized_ledger"));

        //footer
        HBox hbxFooter = new HBox();
        hbxFooter.getStyleClass().add("hbxRight");
        btnReport = new JFXButton(hTrans.trans("report"));
        hbxFooter.getChildren().add(btnReport);

        content.getChildren().addAll(hbxHeader, cboReportType, hbxFooter);

        vbxMain.getChildren().add(content);

        view.getChildren().addAll(vbxMain);
        load();
    }

    public StackPane getView() {
        return view;
    }

    private void load() {

        btnReport.setOnAction(e -> {
            String selectedType = cboReportType.getSelectionModel().getSelectedItem();
            if (selectedType == null) {
                alerts.showErrorAlert("", hTrans.trans("select_report_type_first"));
                return;
            }
            // Only the summarized label runs the summary report; every other choice runs the
            // detailed one. A new report object is built on each click, so it reads the tables'
            // selection and rows as they stand at that moment.
            if (selectedType.equals(hTrans.trans("summarized_ledger"))) {
                LoadingBar loadingBar = new LoadingBar(model);
                // The loading bar is placed on top of this view before its task is started with
                // the report work.
                view.getChildren().add(loadingBar.getView());
                loadingBar.task(view, () -> {
                    CustomerLedgerReport report = new CustomerLedgerReport(model, tblCustomerLedger, tblCustomerLedger1,
                            cbxSearchRecord, dpkStartDate, dpkEndDate);
                    report.reportGenrate();
                });
            } else {
                LoadingBar loadingBar = new LoadingBar(model);
                view.getChildren().add(loadingBar.getView());
                loadingBar.task(view, () -> {
                    CustomerDetailedLedgerReport report = new CustomerDetailedLedgerReport(model, tblCustomerLedger, tblCustomerLedger1,
                            cbxSearchRecord, dpkStartDate, dpkEndDate);
                    report.reportGenrate();
                });
            }
        });

        // Hides pane, removes this view from root, and clears the shortcut registered at the end
        // of load by passing nulls in every position.
        btnClose.setOnAction(e -> {
            pane.setVisible(false);
            root.getChildren().removeAll(view);
            hView.buttonShortcut(null, null, null, null, null, null);
        });

        // Registers btnClose in the last shortcut position, the same position that the close
        // handler clears.
        hView.buttonShortcut(null, null, null, null, null, btnClose);
    }
}
