/*
 * Builds a tax certificate form with an auto-completing customer name field, a duration selector
 * and start and end date pickers, and hands them to TaxCertificateReport. The constructor creates
 * helpers from the shared Model, then initUI builds the layout, applies permissions and calls
 * otherVariableAction. That method fills the customer suggestions and wires listeners that show
 * the date pickers only for a custom duration. A further listener keeps the end date locked while
 * no start date is set. The report button runs the report inside a LoadingBar task over this view.
 */
package com.briverio.esalesanalyst.module.profitloss;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.LoadingBar;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.SearchRecord;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.reports.TaxCertificateReport;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class TaxCertificateDetail {

    public final StackPane view;

    private VBox vbxMain;
    private VBox content;
    private HBox hbxHeader;
    private Label lblHeader;
    private JFXTextField txtCustomerName;
    private JFXComboBox cbxDuration;
    private JFXDatePicker dpkStartDate;
    private JFXDatePicker dpkEndDate;
    private HBox hbxFooter;
    private JFXButton btnReport;

    public Pane pane;
    public StackPane root;
    public StackPane getView() {
        return view;
    }

    /**
     * Filled once by companyAutoFill with the customer names found at startup.
     */
    private final JFXAutoCompletePopup customerAutoList = new JFXAutoCompletePopup();
    private Model model;
    private Trans hTrans;
    private SearchRecord searchRecord;
    private View hView;
    private Connection dbCon;

    public TaxCertificateDetail(Model model) {

        this.model = model;
        hTrans = new Trans(model);
        searchRecord = new SearchRecord(model);
        hView = new View(model);
        dbCon = new Connection(model);

        // Assigning the final field inside the call means initUI's parameter and the field refer
        // to the same StackPane.
        initUI(view = new StackPane());
    }
    private void initUI(StackPane view) {

        vbxMain = new VBox(20);
        vbxMain.setPadding(new Insets(10));
        vbxMain.setAlignment(Pos.CENTER);

        content = new VBox(15);
        content.setPadding(new Insets(10));
        content.setPrefWidth(550);
        content.setMaxWidth(550);

        hbxHeader = new HBox();
        hbxHeader.setPadding(new Insets(10));

        txtCustomerName = new JFXTextField();
        txtCustomerName.setPromptText(hTrans.trans("customer_name"));

        cbxDuration = new JFXComboBox();
        cbxDuration.setMaxWidth(Double.POSITIVE_INFINITY);

        hbxFooter = new HBox(10);

        lblHeader = new Label(hTrans.trans("tax_certificate"));

        cbxDuration.setPromptText(hTrans.trans("duration"));
        // Monthly is the default duration, so the pickers start hidden after the first
        // checkComboBoxVal call.
        cbxDuration.setValue(hTrans.trans("monthly"));
        cbxDuration.getItems().addAll(hTrans.trans("monthly"),hTrans.trans("yearly"), hTrans.trans("custom"),hTrans.trans("overall"));

        btnReport = new JFXButton(hTrans.trans("report")); 

        dpkStartDate = searchRecord.getStartDateCriteria(); 
        dpkStartDate.setId("");
        dpkEndDate = searchRecord.getEndDateCriteria(); 
        dpkEndDate.setId("");

        // The Urdu header style applies only when the language name equals "Urdu" exactly.
        if ("Urdu".equals(model.getLanguageName())) {
            lblHeader.getStyleClass().add("label_urdhader");
        } else {
            lblHeader.getStyleClass().add("label_hader");
        }

        content.getStyleClass().add("component-spacing");
        view.setStyle("-fx-background-color: #DBE0E7");
        view.getChildren().addAll(vbxMain);
        vbxMain.getChildren().add(content);
        // Unlike the sub-category form, the customer field is always in the layout, with no type
        // selector to hide it.
        content.getChildren().addAll(hbxHeader, txtCustomerName, cbxDuration, dpkStartDate, dpkEndDate, hbxFooter);
        hbxHeader.getChildren().addAll(lblHeader);
        hbxFooter.getChildren().addAll(btnReport);
        
        styleFields();

        // Called after all controls are attached, so it receives the finished view, main box and
        // report button.
        hView.getUserPermissionsProfitLoss(view, vbxMain, btnReport, 13);

        // The field is never hidden in this class, so the binding just keeps it managed as long as
        // it stays visible.
        txtCustomerName.managedProperty().bind(txtCustomerName.visibleProperty());
        otherVariableAction();
    }

    private void styleFields() {
        content.getStyleClass().add("Contentradius");
        hbxFooter.getStyleClass().add("hbx_Futter");
    }

    // Date pickers are shown only for a custom duration
    public void checkComboBoxVal() {
        // Any non-custom duration clears both dates before hiding them, so no leftover date
        // reaches the report.
        if (cbxDuration.getSelectionModel().getSelectedItem() == hTrans.trans("custom")) {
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
     * Fetches each distinct customer name into the auto-complete list. The connection closes
     * automatically, and an SQLException is only logged, leaving the popup without suggestions.
     */
    private void companyAutoFill() {
        SQL sql = new SQL(model);
        
        try (java.sql.Connection con = dbCon.getConnection()) {          
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(name) FROM tbl_customer");
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            sql.setAutoList(txtCustomerName, list, customerAutoList);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void otherVariableAction() {
        
        companyAutoFill();
        // Runs once to set the initial picker visibility, because the duration listener fires only
        // on later changes.
        checkComboBoxVal();

        cbxDuration.valueProperty().addListener(observable -> {
            checkComboBoxVal();
        });

        // End date is only editable once a start date is chosen
        dpkStartDate.valueProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                // Clearing the start date also clears and locks the end date.
                dpkEndDate.setDisable(false);
            } else {
                dpkEndDate.setValue(null);
                dpkEndDate.setDisable(true);
            }
        });

        // Each click adds a fresh LoadingBar view on top of the form and generates the report
        // inside its task.
        btnReport.setOnAction(event -> {
            LoadingBar loadingBar = new LoadingBar(model);
            view.getChildren().add(loadingBar.getView());
            loadingBar.task(view, () -> {
                // The report gets the live controls and reads the customer name and dates from
                // them when it runs.
                TaxCertificateReport report = new TaxCertificateReport(model, txtCustomerName, cbxDuration, dpkStartDate, dpkEndDate);
                report.generateReport();
            });
        });
        
        hView.buttonShortcut(null, null, null, null, null, null);
    }
}
