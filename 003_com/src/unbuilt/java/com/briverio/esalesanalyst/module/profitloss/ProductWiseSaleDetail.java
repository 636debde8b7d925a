/*
 * Builds a form for a product-wise sales report. The form has a product name field with
 * suggestions from the product table, a duration selector, start and end date pickers and a report
 * button. The constructor creates the helpers, including Alerts, and initUI then builds the node
 * tree and ends in otherVariableAction, which loads the suggestions and attaches listeners. The
 * date pickers follow the duration choice, and the end date follows the start date. The button
 * rejects an empty product name with an error alert; otherwise it shows a loading bar and passes
 * the live controls to ProductWiseSaleReport.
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
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.reports.ProductWiseSaleReport;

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

public class ProductWiseSaleDetail {

    /**
     * Root of the form returned by getView. As a final field, it is set once, through the argument
     * of the initUI call.
     */
    public final StackPane view;
    private VBox vbxMain;
    private VBox content;
    private HBox hbxHeader;
    private Label lblHeader;
    private JFXTextField txtProductName;
    private JFXComboBox cbxDuration;
    private JFXDatePicker dpkStartDate, dpkEndDate;
    private HBox hbxFooter;
    private JFXButton btnReport;
    public Pane pane;
    public StackPane root;
    /**
     * A single popup instance is reused by setAutoList for the product name field.
     */
    private final JFXAutoCompletePopup productAutoList = new JFXAutoCompletePopup();

    //Interface of other class
    private Model model;
    private Trans hTrans;
    private SearchRecord searchRecord;
    private View hView;
    private Connection dbCon;
    private Alerts alerts;

    public StackPane getView() {
        return this.view;
    }

    public ProductWiseSaleDetail(Model model) {
        this.model = model;
        hTrans = new Trans(model);
        searchRecord = new SearchRecord(model);
        hView = new View(model);
        dbCon = new Connection(model);
        // Alerts is needed only by the report button, which rejects an empty product name.
        alerts = new Alerts(model);

        // Assigning inside the argument sets the final field before initUI runs; the initUI
        // parameter shadows the field with the same node.
        initUI(view = new StackPane());
    }

    private void initUI(StackPane view) {
        //Initialization=================================================
        vbxMain = new VBox(20);
        vbxMain.setPadding(new Insets(10));
        vbxMain.setAlignment(Pos.CENTER);

        //top region
        content = new VBox(15);
        content.setPadding(new Insets(10));
        content.setPrefWidth(550);
        // Equal preferred and maximum widths fix the form at 550 pixels, and vbxMain centres it.
        content.setMaxWidth(550);

        hbxHeader = new HBox();
        hbxHeader.setPadding(new Insets(10));

        txtProductName = new JFXTextField();
        txtProductName.setPromptText(hTrans.trans("product_name"));

        cbxDuration = new JFXComboBox();
        cbxDuration.setMaxWidth(Double.POSITIVE_INFINITY);

        hbxFooter = new HBox(10);

        //Controls=====================================================
        lblHeader = new Label(hTrans.trans("product_wise_sales_report"));

        cbxDuration.setPromptText(hTrans.trans("duration"));
        cbxDuration.setValue(hTrans.trans("monthly"));
        cbxDuration.getItems().addAll(
                hTrans.trans("monthly"),
                hTrans.trans("yearly"),
                hTrans.trans("custom"),
                hTrans.trans("overall")
        );

        btnReport = new JFXButton(hTrans.trans("report"));
        dpkStartDate = searchRecord.getStartDateCriteria();
        // Blank ids replace any id the pickers had, so CSS id selectors no longer match them.
        dpkStartDate.setId("");
        dpkEndDate = searchRecord.getEndDateCriteria();
        dpkEndDate.setId("");

        //Accessing Control via css================================================
        if ("Urdu".equals(model.getLanguageName())) {
            lblHeader.getStyleClass().add("label_urdhader");
        } else {
            lblHeader.getStyleClass().add("label_hader");
        }
        content.getStyleClass().add("component-spacing");
        view.setStyle("-fx-background-color: #DBE0E7");

        //Adding nodes to parent container================================================
        view.getChildren().addAll(vbxMain);
        vbxMain.getChildren().add(content);
        content.getChildren().addAll(
                hbxHeader,
                txtProductName,
                cbxDuration,
                dpkStartDate, dpkEndDate,
                hbxFooter
        );

        hbxHeader.getChildren().addAll(lblHeader);

        hbxFooter.getChildren().addAll(btnReport);

        styleFields();

        // This call runs after the root, the main box and the report button have been built and
        // added, since it receives all three.
        hView.getUserPermissionsProfitLoss(view, vbxMain, btnReport, 13);

        txtProductName.managedProperty().bind(txtProductName.visibleProperty());

        otherVariableAction();
    }

    private void styleFields() {
        content.getStyleClass().add("Contentradius");
        hbxFooter.getStyleClass().add("hbx_Futter");
    }

    /**
     * When the test fails, both dates are cleared as well as hidden, so the report never receives
     * an earlier custom range.
     */
    public void checkComboBoxVal() {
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

    private void productAutoList() {
        SQL sql = new SQL(model);
        // The try-with-resources closes the connection after the names are read or when a
        // SQLException is thrown.
        try (java.sql.Connection con = dbCon.getConnection()) {

            ArrayList<String> list = new ArrayList<>();
            // Every row of tbl_product is read without DISTINCT, so a name stored twice appears
            // twice in the suggestions.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT p_name FROM tbl_product");
            while (rs.next()) {
                list.add(rs.getString("p_name"));
            }
            sql.setAutoList(txtProductName, list, productAutoList);

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void otherVariableAction() {
        //AutoFill product names as text
        productAutoList();

        //Open specified controls on current selection
        checkComboBoxVal();
        // The call above sets up the pickers for the default duration. The listener keeps them in
        // step with later choices.
        cbxDuration.valueProperty().addListener((observable) -> {
            checkComboBoxVal();
        });

        //Disable show finish date field if start date is null
        dpkStartDate.valueProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                dpkEndDate.setDisable(false);
            } else {
                // Removing the start date also clears and disables the end date, so a lone end
                // date is not passed on.
                dpkEndDate.setValue(null);
                dpkEndDate.setDisable(true);
            }
        });

        btnReport.setOnAction(event -> {
            // An empty name stops here with an alert, and no loading bar is added.
            if (txtProductName.getText().isEmpty()) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_report"),
                        hTrans.trans("first_select_product_generate_report")
                );
            } else {
                LoadingBar loadingBar = new LoadingBar(model);
                // The loading bar is stacked over the form inside the StackPane before the task
                // starts.
                view.getChildren().add(loadingBar.getView());
                loadingBar.task(view, () -> {
                    // The report receives the text field, combo box and pickers themselves rather
                    // than their values.
                    ProductWiseSaleReport report = new ProductWiseSaleReport(model,
                            txtProductName, cbxDuration, dpkStartDate, dpkEndDate
                    );
                    report.reportGenerate();
                });
            }
        });

        hView.buttonShortcut(null, null, null, null, null, null);
    }

}
