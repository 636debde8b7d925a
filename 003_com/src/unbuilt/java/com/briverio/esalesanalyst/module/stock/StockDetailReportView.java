/*
 * Builds the stock detail report panel: a title, a report-type combo box with two translated
 * choices, a report button, a hidden close button and a translucent overlay pane, all stacked in
 * one StackPane. The report button runs a StockDetailReports in a LoadingBar task, reading
 * tblStock and isEmptyStock at click time. The close button reads root and detaches the panel from
 * it. The caller therefore assigns these three public fields after construction and before either
 * button is used.
 */
package com.briverio.esalesanalyst.module.stock;

import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.helper.LoadingBar;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.View;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class StockDetailReportView {

    /**
     * Root of this panel, built in the constructor and returned by getView; the close handler
     * removes this node from root.
     */
    public final StackPane view;
    private VBox vbxMain, content;
    private HBox hbxHeader, hbxImage, hbxFooter;
    public Label lblTitle;
    public HBox hbxRight;
    public JFXButton btnClose;
    public JFXComboBox cboReportType;
    private JFXButton btnReport;
    public StackPane root;
    public boolean IsEdit;
    public int ID;
    public Pane pane;
    /**
     * Not filled here; the report reads its items when the report button is pressed.
     */
    public TableView tblStock;
    /**
     * Passed to StockDetailReports, where it only matters for the batch-wise report.
     */
    public boolean isEmptyStock;
    private Model model;
    private Trans hTrans;
    private View hView;
    private Connection dbCon;

    public StockDetailReportView(Model model) {
        this.model = model;
        hTrans = new Trans(model);
        hView = new View(model);
        dbCon = new Connection(model);
        view = new StackPane();
        // initUI ends by calling load, so the button handlers are wired before the constructor
        // returns.
        initUI(view);
    }

    private void initUI(StackPane view) {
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

        hbxFooter = new HBox();
        pane = new Pane();
        // The pane is added to the StackPane after vbxMain, so when made visible it lies over the
        // form and dims it.
        pane.setStyle("-fx-background-color: BLACK; -fx-opacity: 0.30");
        pane.setVisible(false);

        lblTitle = new Label(hTrans.trans("mc_stock_detail_report_cm"));
        cboReportType.setPromptText(hTrans.trans("type"));
        btnReport = new JFXButton(hTrans.trans("report"));

        // Urdu gets its own header style class; styleFields then adds label_Header as well, so the
        // label carries both classes.
        if ("Urdu".equals(model.getLanguageName())) {
            lblTitle.getStyleClass().add("label_urdhader");
        } else {
            lblTitle.getStyleClass().add("label_hader");
        }

        styleFields();

        HBox.setHgrow(hbxRight, Priority.ALWAYS);

        // Close Button Image
        hbxImage.setPrefWidth(35);
        hbxImage.setPrefHeight(35);

        content.getStyleClass().add("component-spacing");

        hbxRight.getStyleClass().add("hbxRight-Button");
        btnClose.setGraphic(hbxImage);
        // The close button's container starts hidden, so closing from the panel relies on the
        // shortcut bound in load.
        hbxRight.setVisible(false);

        cboReportType.getItems().addAll(hTrans.trans("product_wise"), hTrans.trans("batch_wise"));
        // Preselecting the first entry keeps the selected item non-null, so the equals call in the
        // report handler has a value on the first click.
        cboReportType.setValue(hTrans.trans("product_wise"));

        // Add and adjust property
        view.getChildren().addAll(new Node[]{vbxMain, pane});
        vbxMain.getChildren().add(content);
        content.getChildren().addAll(new Node[]{hbxHeader, cboReportType, hbxFooter});
        hbxHeader.getChildren().addAll(new Node[]{lblTitle, hbxRight});
        hbxRight.getChildren().add(btnClose);
        hbxFooter.getChildren().add(btnReport);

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

    private void load() {

        btnReport.setOnAction(t -> {
            // Compares against the same translated string used to fill the combo box; any other
            // selection, including the batch-wise one, takes the else branch.
            if (cboReportType.getSelectionModel().getSelectedItem().equals(hTrans.trans("product_wise"))) {
                LoadingBar loadingBar = new LoadingBar(model);
                // The loading bar's view is pushed onto the StackPane, and the report is built
                // inside the runnable handed to loadingBar.task.
                view.getChildren().add(loadingBar.getView());
                loadingBar.task(view, () -> {
                    StockDetailReports stockDetailReport = new StockDetailReports(model, tblStock, "Product Wise", isEmptyStock);
                    stockDetailReport.reportGenerate();
                });
            } else {
                LoadingBar loadingBar = new LoadingBar(model);
                view.getChildren().add(loadingBar.getView());
                loadingBar.task(view, () -> {
                    StockDetailReports stockDetailReport = new StockDetailReports(model, tblStock, "Batch Wise", isEmptyStock);
                    stockDetailReport.reportGenerate();
                });
            }

        });

        btnClose.setOnAction(t -> {
            pane.setVisible(false);
            // root must already be set by the caller; removing the view closes this panel.
            root.getChildren().removeAll(new Node[]{view});
            // Called with six nulls once the panel is gone, in place of the binding made at the
            // end of load.
            hView.buttonShortcut(null, null, null, null, null, null);
        });

        // Binds btnClose in the sixth argument slot of buttonShortcut while the panel is open.
        hView.buttonShortcut(null, null, null, null, null, btnClose);

    }

}
