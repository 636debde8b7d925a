/*
 * Builds a popup form for choosing and launching stock reports, along with its handlers. The
 * constructor creates the helpers and the root StackPane, then initUI lays out the controls and
 * ends by calling load to wire the handlers. The report-type combo box decides which inputs are
 * visible, and the report button reads that choice to run StockSummaryReport, StockDetailReports
 * or CompanyWiseOrderFormReport inside a LoadingBar task. The hosting screen shares state through
 * the public fields root, pane, tblStock, chkEmptyStock and isEmptyStock, which are never assigned
 * in this class.
 */
package com.briverio.esalesanalyst.module.stock.detail_report;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.LoadingBar;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.SearchRecord;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.stock.StockModel;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.InvalidationListener;
import javafx.beans.value.ChangeListener;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * The public fields act as the link to the hosting screen, which must assign root, pane, tblStock
 * and chkEmptyStock before the report or close buttons are used, because the handlers read them
 * directly.
 */
public class StockDetailReportView {

    /**
     * Assigned inside the constructor's initUI call, so it is set before any handler created in
     * load can run.
     */
    public final StackPane view;
    public Label lblTitle;
    public HBox hbxRight;
    public JFXButton btnClose;
    private JFXComboBox<String> cbxType;
    public JFXComboBox<String> cboReportType;
    public JFXComboBox<String> cboProductFilter;
    private JFXComboBox<String> cbxDuration;
    private JFXDatePicker dpkStartDate;
    private JFXDatePicker dpkEndDate;
    public JFXDatePicker dpkDate;
    private JFXButton btnReport;
    public StackPane root;
    public boolean IsEdit;
    public int ID;
    public Pane pane;
    /**
     * Never created here; it is handed as-is to StockSummaryReport and StockDetailReports when a
     * report starts.
     */
    public TableView<StockModel> tblStock;
    public JFXCheckBox chkEmptyStock;

    /**
     * Passed to StockDetailReports for the detail and batch reports; on close, chkEmptyStock is
     * reset to this value, so the checkbox shows the flag the reports actually used.
     */
    public boolean isEmptyStock;
    private final Model model;
    private final Trans hTrans;
    private final View hView;
    private final DbConnection dbCon;
    private final SearchRecord searchRecord;
    private JFXTextField txtBatchNo;
    /**
     * Forwarded unchanged to every StockDetailReports instance and not read anywhere else.
     */
    private final String productUom;

    public StockDetailReportView(Model model, String productUom) {
        this.model = model;
        this.productUom = productUom;
        this.hTrans = new Trans(model);
        this.hView = new View(model);
        this.dbCon = new DbConnection(model);
        this.searchRecord = new SearchRecord(model);
        // The assignment expression finishes before initUI starts, so this.view and the parameter
        // are the same pane during layout and in every later lambda.
        this.initUI(this.view = new StackPane());
    }

    /**
     * The nested brace blocks only limit variable scope and mirror the layout nesting: header,
     * then inputs, then footer.
     */
    private void initUI(StackPane view) {
        view.getStyleClass().add("form-root");
        view.setStyle("-fx-background-color:transparent");
        {
            VBox vbxMain = new VBox();
            vbxMain.getStyleClass().add("popup-form");
            {
                VBox content = new VBox();
                content.getStyleClass().add("component-spacing");
                content.getStyleClass().add("Contentradius");
                content.getStyleClass().add("content-350");
                {
                    HBox hbxHeader = new HBox();
                    hbxHeader.getStyleClass().add("header");
                    {
                        this.lblTitle = new Label(this.hTrans.trans("mc_stock_detail_report_cm"));
                        this.lblTitle.getStyleClass().add("lblHeader");
                        this.hbxRight = new HBox();
                        this.hbxRight.getStyleClass().add("hbxRight");
                        // The right-hand box takes all spare header width, which keeps the close
                        // button apart from the title.
                        HBox.setHgrow(this.hbxRight, Priority.ALWAYS);
                        this.btnClose = new JFXButton();
                        this.btnClose.getStyleClass().add("btnCancel");
                        {
                            HBox hbxImage = new HBox();
                            hbxImage.setPrefWidth(35);
                            hbxImage.setPrefHeight(35);
                            hbxImage.getStyleClass().add("ImgClose");
                            this.btnClose.setGraphic(hbxImage);
                        }
                        this.hbxRight.getChildren().add(this.btnClose);
                        hbxHeader.getChildren().addAll(this.lblTitle, this.hbxRight);
                    }

                    this.cbxType = new JFXComboBox<>();
                    this.cbxType.setPromptText(this.hTrans.trans("stock_report_view"));
                    // Items are stored as translated text, and every later check compares against
                    // hTrans.trans of the same key, so item order does not matter.
                    this.cbxType.getItems().addAll(this.hTrans.trans("detail_wise"), this.hTrans.trans("stock_and_sales"),
                            this.hTrans.trans("specific_batch"), this.hTrans.trans("company_wise_order_form"));
                    this.cbxType.setMaxWidth(Double.POSITIVE_INFINITY);
                    this.txtBatchNo = new JFXTextField();
                    this.txtBatchNo.setPromptText(this.hTrans.trans("batch_no"));
                    // Binding managed to visible makes a hidden input give up its space in the
                    // VBox, so switching report type collapses the form instead of leaving gaps.
                    this.txtBatchNo.managedProperty().bind(this.txtBatchNo.visibleProperty());
                    this.cbxDuration = new JFXComboBox<>();
                    this.cbxDuration.setPromptText(this.hTrans.trans("duration"));
                    // The default is monthly, so the first checkComboBoxVal call hides and clears
                    // the custom date pickers.
                    this.cbxDuration.setValue(this.hTrans.trans("monthly"));
                    this.cbxDuration.getItems().addAll(this.hTrans.trans("monthly"), this.hTrans.trans("yearly"), this.hTrans.trans("custom"), this.hTrans.trans("overall"));
                    this.cbxDuration.setMaxWidth(Double.POSITIVE_INFINITY);
                    this.cbxDuration.managedProperty().bind(this.cbxDuration.visibleProperty());
                    // Both pickers come from SearchRecord rather than being created here;
                    // setId("") then overrides whatever id they carried.
                    this.dpkStartDate = this.searchRecord.getStartDateCriteria();
                    this.dpkStartDate.managedProperty().bind(this.dpkStartDate.visibleProperty());
                    this.dpkStartDate.setId("");
                    this.dpkEndDate = this.searchRecord.getEndDateCriteria();
                    this.dpkEndDate.managedProperty().bind(this.dpkEndDate.visibleProperty());
                    this.dpkEndDate.setId("");
                    this.cboReportType = new JFXComboBox<>();
                    this.cboReportType.setPromptText(this.hTrans.trans("type"));
                    this.cboReportType.getItems().addAll(this.hTrans.trans("product_wise"), this.hTrans.trans("batch_wise"));
                    this.cboReportType.setValue(this.hTrans.trans("product_wise"));
                    this.cboReportType.managedProperty().bind(this.cboReportType.visibleProperty());
                    this.cboProductFilter = new JFXComboBox<>();
                    this.cboProductFilter.setPromptText(this.hTrans.trans("type"));
                    this.cboProductFilter.getItems().addAll(this.hTrans.trans("all_products"), this.hTrans.trans("only_available_products"));
                    this.cboProductFilter.setValue(this.hTrans.trans("all_products"));
                    this.cboProductFilter.managedProperty().bind(this.cboProductFilter.visibleProperty());
                    this.dpkDate = new JFXDatePicker();
                    this.dpkDate.setPromptText(this.hTrans.trans("date"));
                    this.dpkDate.setMaxWidth(Double.POSITIVE_INFINITY);
                    this.dpkDate.managedProperty().bind(this.dpkDate.visibleProperty());
                    HBox hbxFooter = new HBox();
                    hbxFooter.getStyleClass().add("hbxRight");
                    {
                        this.btnReport = new JFXButton(this.hTrans.trans("report"));
                        hbxFooter.getChildren().add(this.btnReport);
                    }
                    // The order of this array is the top-to-bottom order of the form; visibility
                    // changes later only hide entries, they never reorder them.
                    content.getChildren().addAll(new Node[]{hbxHeader, this.cbxType, this.txtBatchNo, this.cbxDuration, this.dpkStartDate, this.dpkEndDate, this.cboReportType, this.cboProductFilter, this.dpkDate, hbxFooter});
                }
                vbxMain.getChildren().add(content);
            }
            view.getChildren().addAll(vbxMain);
            // Called last, so every control referenced by the handlers already exists.
            this.load();
        }

    }

    public StackPane getView() {
        return this.view;
    }

    private void load() {
        SQL sql = new SQL(this.model);
        sql.configDatePicker(this.dpkDate);
        Func functions = new Func(this.model);
        functions.showDateOnClicked(this.dpkDate);
        // The snapshot date used by the detail and batch reports defaults to today.
        this.dpkDate.setValue(LocalDate.now());

        // The branch is chosen by the translated text selected in cbxType. Stock-and-sales and
        // company-wise use the duration pickers, the specific-batch and detail branches use
        // dpkDate, and each branch adds the loading bar to this view before running the report
        // inside loadingBar.task.
        this.btnReport.setOnAction(event -> {
            if (this.cbxType.getSelectionModel().getSelectedItem().equals(this.hTrans.trans("stock_and_sales"))) {
                LoadingBar loadingBar = new LoadingBar(this.model);
                this.view.getChildren().add(loadingBar.getView());
                loadingBar.task(this.view, () -> {
                    StockSummaryReport reports = new StockSummaryReport(this.model, this.tblStock, this.cbxDuration, this.dpkStartDate, this.dpkEndDate);
                    reports.reportGenerate();
                });
            } else if (this.cbxType.getSelectionModel().getSelectedItem().equals(this.hTrans.trans("specific_batch"))) {
                LoadingBar loadingBar = new LoadingBar(this.model);
                this.view.getChildren().add(loadingBar.getView());
                loadingBar.task(this.view, () -> {
                    // The batch text is read inside the task, so it is the text present when the
                    // task runs. The fixed mode string "Sep Batch Wise" tells StockDetailReports
                    // which report to build.
                    StockDetailReports reports = new StockDetailReports(this.model, this.tblStock, this.dpkDate, "Sep Batch Wise", this.isEmptyStock, this.productUom, this.txtBatchNo.getText());
                    reports.reportGenerate();
                });
            } else if (this.cbxType.getSelectionModel().getSelectedItem().equals(this.hTrans.trans("company_wise_order_form"))) {
                // The translated filter choice is turned into a fixed English mode string. For
                // example, picking only_available_products reaches the else branch and passes
                // "Only Available Products".
                if (this.cboProductFilter.getSelectionModel().getSelectedItem().equals(this.hTrans.trans("all_products"))) {
                    LoadingBar loadingBar = new LoadingBar(this.model);
                    this.view.getChildren().add(loadingBar.getView());
                    loadingBar.task(this.view, () -> {
                        CompanyWiseOrderFormReport reports = new CompanyWiseOrderFormReport(this.model, "All Products", this.cbxDuration, this.dpkStartDate, this.dpkEndDate);
                        reports.reportGenerate();

                    });
                } else {
                    LoadingBar loadingBar = new LoadingBar(this.model);
                    this.view.getChildren().add(loadingBar.getView());
                    loadingBar.task(this.view, () -> {
                        CompanyWiseOrderFormReport reports = new CompanyWiseOrderFormReport(this.model, "Only Available Products", this.cbxDuration, this.dpkStartDate, this.dpkEndDate);
                        reports.reportGenerate();
                    });
                }
            } else {
                if (this.cboReportType.getSelectionModel().getSelectedItem().equals(this.hTrans.trans("product_wise"))) {
                    LoadingBar loadingBar = new LoadingBar(this.model);
                    this.view.getChildren().add(loadingBar.getView());
                    loadingBar.task(this.view, () -> {
                        StockDetailReports reports = new StockDetailReports(this.model, this.tblStock, this.dpkDate, "Product Wise", this.isEmptyStock, this.productUom, "");
                        reports.reportGenerate();
                    });
                } else {
                    LoadingBar loadingBar = new LoadingBar(this.model);
                    this.view.getChildren().add(loadingBar.getView());
                    loadingBar.task(this.view, () -> {
                        StockDetailReports reports = new StockDetailReports(this.model, this.tblStock, this.dpkDate, "Batch Wise", this.isEmptyStock, this.productUom, "");
                        reports.reportGenerate();
                    });
                }
            }
        });

        // Closing hides the host's overlay pane, detaches this form from root, clears every
        // shortcut slot and puts the empty-stock checkbox back in step with isEmptyStock.
        this.btnClose.setOnAction(event -> {
            this.pane.setVisible(false);
            this.root.getChildren().removeAll(this.view);
            this.hView.buttonShortcut(null, null, null, null, null, null);
            this.chkEmptyStock.setSelected(this.isEmptyStock);
        });
        // Only the sixth shortcut slot is filled, with the close button, while the form is open;
        // the close handler empties all slots again.
        this.hView.buttonShortcut(null, null, null, null, null, this.btnClose);
        // Runs once before the listener is added, so the starting monthly duration hides the date
        // pickers straight away.
        this.checkComboBoxVal();
        // Each time the duration value is invalidated, the custom date pickers are shown or
        // cleared again.
        this.cbxDuration.valueProperty().addListener((InvalidationListener) observable -> this.checkComboBoxVal());
        // The end date can only be picked once a start date is set
        this.dpkStartDate.valueProperty().addListener((ChangeListener<? super LocalDate>) (observable, oldValue, newValue) -> {
            // checkComboBoxVal sets the start date to null, which comes through here and also
            // clears and disables the end date.
            if (newValue != null) {
                this.dpkEndDate.setDisable(false);
            } else {
                this.dpkEndDate.setValue(null);
                this.dpkEndDate.setDisable(true);

            }
        });
        // Each type shows its own inputs. detail_wise shows the report type and the single date.
        // specific_batch shows the batch number only. The company-wise type shows the product
        // filter only. Anything else, such as stock_and_sales, shows the duration and lets
        // checkComboBoxVal decide the date pickers.
        this.cbxType.valueProperty().addListener((ChangeListener<? super String>) (observable, oldValue, newValue) -> {
            if (newValue.equals(this.hTrans.trans("detail_wise"))) {
                this.cboReportType.setVisible(true);
                this.cboProductFilter.setVisible(false);
                this.dpkDate.setVisible(true);
                this.cbxDuration.setVisible(false);
                this.dpkStartDate.setVisible(false);
                this.dpkEndDate.setVisible(false);
                this.txtBatchNo.setVisible(false);
            } else if (newValue.equals(this.hTrans.trans("specific_batch"))) {
                this.txtBatchNo.setVisible(true);
                this.cboReportType.setVisible(false);
                this.cboProductFilter.setVisible(false);
                this.dpkDate.setVisible(false);
                this.cbxDuration.setVisible(false);
                this.dpkStartDate.setVisible(false);
                this.dpkEndDate.setVisible(false);
            } else if (newValue.equals(this.hTrans.trans("company_wise_order_form"))) {
                this.txtBatchNo.setVisible(false);
                this.cboProductFilter.setVisible(true);
                this.cboReportType.setVisible(false);
                this.dpkDate.setVisible(false);
                this.cbxDuration.setVisible(false);
                this.dpkStartDate.setVisible(false);
                this.dpkEndDate.setVisible(false);
            } else {
                this.txtBatchNo.setVisible(false);
                this.cboProductFilter.setVisible(false);
                this.cboReportType.setVisible(false);
                this.dpkDate.setVisible(false);
                this.cbxDuration.setVisible(true);
                // Needed because the earlier branches hide the start and end pickers, and only
                // this call shows them again when the duration is already custom.
                this.checkComboBoxVal();
            }
        });
        // Must run after the listener is registered, so that setting the first value fires it and
        // sets the starting visibility for detail_wise.
        this.cbxType.setValue(this.hTrans.trans("detail_wise"));
        // Loads batch-number suggestions once, when the form is built; batches added later do not
        // appear until the form is recreated.
        this.batchNoAutoFill();
    }

    /**
     * Public so other code can force the pickers to match the current duration. The comparison
     * uses Objects.equals, so a null selection counts as not custom and hides the pickers.
     */
    public void checkComboBoxVal() {
        if (Objects.equals(this.cbxDuration.getSelectionModel().getSelectedItem(), this.hTrans.trans("custom"))) {
            this.dpkStartDate.setVisible(true);
            this.dpkEndDate.setVisible(true);
        } else {
            // Clearing the values, not only hiding the pickers, means a report run with a
            // non-custom duration receives null start and end dates.
            this.dpkStartDate.setValue(null);
            this.dpkEndDate.setValue(null);
            this.dpkStartDate.setVisible(false);
            this.dpkEndDate.setVisible(false);
        }
    }

    /**
     * Reads each distinct batch number from tbl_stock and gives the list to SQL.setAutoList as
     * suggestions for txtBatchNo, with an empty callback. try-with-resources closes the connection
     * once the list is handed over.
     */
    private void batchNoAutoFill() {
        SQL sql = new SQL(this.model);
        try (Connection con = this.dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = this.dbCon.csExecuteQuery(con, "SELECT DISTINCT(batch_no) FROM tbl_stock");
            while (rs.next()) {
                list.add(rs.getString("batch_no"));
            }
            sql.setAutoList(this.txtBatchNo, list, null, () -> {
            });
        } catch (SQLException ex) {
            // On an SQL failure the error is logged and setAutoList is never called, so the batch
            // field is left without suggestions while the rest of the form still works.
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }
}
