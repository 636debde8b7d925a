/*
 * Builds a form for a customer-wise profit and loss report. The form has a type selector, an area
 * field with suggestions loaded from the database, a duration selector, start and end date pickers
 * and a report button. The constructor creates the helpers, and initUI then builds the node tree
 * and finishes with otherVariableAction, which loads the area suggestions and attaches listeners.
 * The listeners show the area field for the by-area type, tie the date pickers to the duration and
 * tie the end date to the start date. The button shows a loading bar and passes the live controls
 * to CustomerWiseProfitLossReport.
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
import com.briverio.esalesanalyst.module.reports.CustomerWiseProfitLossReport;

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

public class CustomerWiseProfitLossDetail {

    /**
     * Root of the form returned by getView. It is final, so it is assigned once, inside the
     * constructor's call to initUI.
     */
    public final StackPane view;
    private VBox vbxMain;
    private VBox content;
    private HBox hbxHeader;
    private Label lblHeader;
    private JFXComboBox cbxType;
    private JFXTextField txtArea;
    private JFXComboBox cbxDuration;
    private JFXDatePicker dpkStartDate, dpkEndDate;
    private HBox hbxFooter;
    private JFXButton btnReport;
    public Pane pane;
    public StackPane root;
    /**
     * One popup is kept for the area field and is handed to SQL.setAutoList along with the
     * suggestion list.
     */
    private final JFXAutoCompletePopup customerAreaAutoList = new JFXAutoCompletePopup();

    //Interface of other class
    private Model model;
    private Trans hTrans;
    private SearchRecord searchRecord;
    private View hView;
    private Connection dbCon;

    public StackPane getView() {
        return this.view;
    }

    /**
     * The helpers are created before initUI because the layout code calls hTrans for every text
     * and searchRecord for the date pickers.
     */
    public CustomerWiseProfitLossDetail(Model model) {
        this.model = model;
        hTrans = new Trans(model);
        searchRecord = new SearchRecord(model);
        hView = new View(model);
        dbCon = new Connection(model);

        // The assignment sits inside the argument so the final field is set before initUI runs.
        // The initUI parameter shadows the field with the same node.
        initUI(view = new StackPane());
    }

    private void initUI(StackPane view) {
        //Layouts=================================================
        vbxMain = new VBox(20);
        vbxMain.setPadding(new Insets(10));
        vbxMain.setAlignment(Pos.CENTER);

        content = new VBox(15);
        content.setPadding(new Insets(10));
        // Equal preferred and maximum widths keep the form a fixed 550-pixel column that vbxMain
        // centres instead of stretching.
        content.setPrefWidth(550);
        content.setMaxWidth(550);

        hbxHeader = new HBox();
        hbxHeader.setPadding(new Insets(10));

        cbxType = new JFXComboBox();
        cbxType.setMaxWidth(Double.POSITIVE_INFINITY);

        txtArea = new JFXTextField();
        // Starts hidden because the default type is all customers; the cbxType listener shows it.
        txtArea.setVisible(false);
        txtArea.setPromptText(hTrans.trans("area"));

        cbxDuration = new JFXComboBox();
        cbxDuration.setMaxWidth(Double.POSITIVE_INFINITY);

        hbxFooter = new HBox(10);

        //Controls=====================================================
        lblHeader = new Label(hTrans.trans("customer_wise_profitloss"));

        cbxType.setPromptText(hTrans.trans("type"));
        // The cbxType listener compares values with translated strings, so the default and the
        // items must come from hTrans.trans with the same keys.
        cbxType.setValue(hTrans.trans("all_customers"));
        cbxType.getItems().addAll(
                hTrans.trans("all_customers"),
                hTrans.trans("by_customer_area")
        );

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
        // Blank ids replace any id the pickers carried, so CSS id selectors no longer match them.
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

        //Adding nodes to panes================================================
        view.getChildren().addAll(vbxMain);
        vbxMain.getChildren().add(content);
        content.getChildren().addAll(
                hbxHeader,
                cbxType,
                txtArea,
                cbxDuration,
                dpkStartDate, dpkEndDate,
                hbxFooter
        );

        hbxHeader.getChildren().addAll(lblHeader);

        hbxFooter.getChildren().addAll(btnReport);

        styleFields();

        // This is called only after the root, the main box and the report button it receives have
        // been built and placed in the tree.
        hView.getUserPermissionsProfitLoss(view, vbxMain, btnReport, 13);

        // Binding managed to visible means the hidden area field takes no layout space, so the
        // duration box moves up instead of leaving a gap.
        txtArea.managedProperty().bind(txtArea.visibleProperty());

        // The listeners are attached last, once every control they touch exists.
        otherVariableAction();
    }

    private void styleFields() {
        content.getStyleClass().add("Contentradius");
        hbxFooter.getStyleClass().add("hbx_Futter");
    }

    /**
     * When the test fails, both dates are cleared before being hidden, so a report built from
     * these pickers sees null dates rather than an earlier custom range.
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

    private void customerAreaAutoFill() {
        SQL sql = new SQL(model);
        // The try-with-resources closes the connection once the list is built or a SQLException is
        // thrown.
        try (java.sql.Connection con = dbCon.getConnection()) {

            ArrayList<String> list = new ArrayList<>();
            // The LEFT JOIN gives a NULL area to invoices with no customer, and NULL != '' is not
            // true. So only invoiced customers with a nonempty area are listed, each area once.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(area) AS area "
                    + "FROM tbl_invoice AS i LEFT JOIN tbl_customer AS c ON i.customer = c.id "
                    + "WHERE c.area != ''");
            while (rs.next()) {
                list.add(rs.getString("area"));
            }
            sql.setAutoList(txtArea, list, customerAreaAutoList);

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void otherVariableAction() {
        //AutoFill customer areas as text
        customerAreaAutoFill();

        //Open specified controls on current selection
        checkComboBoxVal();
        // The first call above applies the default duration to the pickers at start. This listener
        // repeats the call on every later change.
        cbxDuration.valueProperty().addListener((observable) -> {
            checkComboBoxVal();
        });

        //Disable show finish date field if start date is null
        dpkStartDate.valueProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                dpkEndDate.setDisable(false);
            } else {
                // Clearing the end date when the start is removed stops a lone end date from
                // reaching the report.
                dpkEndDate.setValue(null);
                dpkEndDate.setDisable(true);
            }
        });

        //Change ui when show type is changed
        cbxType.valueProperty().addListener((observable, oldValue, newValue) -> {
            // Only the by-area choice shows the area field. Switching back hides it but keeps its
            // text.
            if (newValue.equals(hTrans.trans("by_customer_area"))) {
                txtArea.setVisible(true);
            } else {
                txtArea.setVisible(false);
            }
        });

        btnReport.setOnAction(event -> {
            LoadingBar loadingBar = new LoadingBar(model);
            // The loading bar is stacked over the form inside the StackPane before the task
            // starts.
            view.getChildren().add(loadingBar.getView());
            loadingBar.task(view, () -> {
                // The report receives the controls themselves, not copies of their values.
                CustomerWiseProfitLossReport report = new CustomerWiseProfitLossReport(model,
                        cbxType, txtArea, cbxDuration, dpkStartDate, dpkEndDate
                );
                report.generateReport();
            });
        });

        hView.buttonShortcut(null, null, null, null, null, null);
    }

}
