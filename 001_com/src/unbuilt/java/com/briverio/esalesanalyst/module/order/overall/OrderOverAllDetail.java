/*
 * Builds a screen that lists the products of one order, each with its barcode, name, unit,
 * purchase price and quantity, read from the order detail, product and unit tables. The
 * constructor lays out the header, the two search fields, the report button and the table, then
 * wires the buttons and queues the data loading with Platform.runLater. Because of that queueing,
 * the caller must set orderNo before the queued work runs, and must set root and pane before
 * cancel is pressed. Both search fields get autocomplete lists drawn from the same order, with
 * refresh passed as a callback. refresh re-queries using both fields as LIKE filters and reselects
 * the previously selected row index.
 */
package com.briverio.esalesanalyst.module.order.overall;

import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.LoadingBar;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.TableValueFormatter;
import com.briverio.esalesanalyst.helper.TableViewSerialNo;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.setting.Setting;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class OrderOverAllDetail {

    /**
     * Root node handed out by getView. It is built once in the constructor, and the cancel handler
     * removes it from root.
     */
    private final StackPane view;

    private VBox vbxMain;
    private VBox vbxctn;
    private HBox hbxHader;

    private Pane content;
    private JFXButton btnClose;

    public Label lblHader;
    private HBox hbxImage;
    private JFXButton btnCancel;
    private HBox hbxRight;
    private JFXButton btnReport;
    private HBox hbxReport;

    private JFXTextField txtSearch_By;
    private JFXTextField txtSearch_ByPName;
    private TableView<OrderOverAllModel> tblOrderView;

    private TableColumn clmSrNo;
    private TableColumn clmBarCode;
    private TableColumn clmProduct;
    private TableColumn clmUom;
    private TableColumn clmPurchasePrice;
    private TableColumn clmTotalOrderQuantity;

    /**
     * Chooses which order's rows are loaded. It is read only inside the queued loaders and the
     * report handler, so assigning it right after construction takes effect.
     */
    public int orderNo;

    /**
     * Used only by the cancel handler, which hides pane and detaches view from root. Both stay
     * null unless the caller assigns them.
     */
    public StackPane root;
    public Pane pane;

    private Model model;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    /**
     * The helpers are created before initUI because initUI reads hTrans for every label, and the
     * handlers wired in load use alerts, dbCon and hView.
     */
    public OrderOverAllDetail(Model model) {

        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new Connection(model);

        view = new StackPane();
        initUI(view);
    }

    private void initUI(StackPane view) {
        vbxMain = new VBox(10.0);
        this.vbxctn = new VBox(10.0);
        hbxHader = new HBox();
        // Desktop lays the close button, search fields and report button out in one row. Otherwise
        // they are stacked in a column, with the mobile branch below adjusting spacing.
        if (Setting.DESKTOP_RUN) {
            content = new HBox();
        } else {
            content = new VBox();
        }
        btnClose = new JFXButton("X");
        lblHader = new Label();
        hbxRight = new HBox();
        hbxReport = new HBox();
        hbxImage = new HBox();
        btnCancel = new JFXButton();
        btnReport = new JFXButton(hTrans.trans("report"));
        txtSearch_By = new JFXTextField();
        txtSearch_ByPName = new JFXTextField();
        tblOrderView = new TableView<>();
        hbxImage = new HBox();
        clmSrNo = new TableColumn(hTrans.trans("serial"));
        clmBarCode = new TableColumn(hTrans.trans("barcode"));
        clmProduct = new TableColumn(hTrans.trans("product_name"));
        clmUom = new TableColumn(hTrans.trans("uom"));
        clmPurchasePrice = new TableColumn(hTrans.trans("purchase_price_item"));
        clmTotalOrderQuantity = new TableColumn(hTrans.trans("qty"));

        txtSearch_By.setId("barcode");
        txtSearch_ByPName.setId("product");
        txtSearch_By.setPromptText(hTrans.trans("barcode"));
        txtSearch_ByPName.setPromptText(hTrans.trans("product_name"));

        // Only the exact name "Urdu" selects the -ur style classes. Any other language name,
        // including null, gets the default classes.
        if ("Urdu".equals(model.getLanguageName())) {
            hbxHader.getStyleClass().add("header-ur");
            hbxRight.getStyleClass().add("hbxRight-ur");
            hbxReport.getStyleClass().add("hbxRight-ur");
        } else {
            hbxHader.getStyleClass().add("header");
            hbxRight.getStyleClass().add("hbxRight");
            hbxReport.getStyleClass().add("hbxRight");
        }
        vbxMain.setAlignment(Pos.CENTER);
        tblOrderView.setTableMenuButtonVisible(true);
        tblOrderView.setPrefWidth(1000.0);
        VBox.setVgrow(tblOrderView, Priority.ALWAYS);
        vbxMain.setPadding(new Insets(60.0));

        vbxctn.setStyle("-fx-background-color: white; -fx-background-radius: 10");
        vbxctn.setPadding(new Insets(10.0));
        VBox.setMargin(vbxctn, new Insets(10.0));
        content.getStyleClass().add("hbx-content");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        HBox.setHgrow(hbxReport, Priority.ALWAYS);

        hbxImage.getStyleClass().add("ImgClose");
        btnCancel.getStyleClass().add("btnCancel");
        btnCancel.setGraphic(hbxImage);
        btnCancel.setMinSize(35, 35);

        tblOrderView.getColumns().addAll(clmSrNo, clmBarCode, clmProduct, clmUom, clmPurchasePrice, clmTotalOrderQuantity);
        hbxRight.getChildren().addAll(btnCancel);
        hbxReport.getChildren().addAll(btnReport);
        hbxHader.getChildren().addAll(lblHader, hbxRight);

        if (Setting.DESKTOP_RUN) {
            content.getChildren().addAll(btnClose, txtSearch_By, txtSearch_ByPName, hbxReport);
        } else {
            // Mobile layout puts the close button and barcode field in one row, with the barcode
            // field taking the spare width. The negative padding on the label and view pulls the
            // content outward.
            hbxRight.setSpacing(3.0);
            vbxctn.setSpacing(0.0);
            vbxctn.setPadding(new Insets(5.0));
            lblHader.setPadding(new Insets(-10.0, 1.0, -10.0, 1.0));
            HBox.setHgrow(txtSearch_By, Priority.ALWAYS);
            HBox hbxClose = new HBox(btnClose, txtSearch_By);
            hbxClose.setSpacing(5.0);
            hbxClose.setAlignment(Pos.CENTER);
            view.setPadding(new Insets(-50.0));
            content.getChildren().addAll(hbxClose, txtSearch_ByPName, hbxReport);
        }

        vbxctn.getChildren().addAll(hbxHader, content, tblOrderView);
        vbxMain.getChildren().addAll(vbxctn);
        view.getChildren().addAll(vbxMain);
        // load runs last because its handlers capture controls that must already exist.
        load();
    }

    public StackPane getView() {
        return view;
    }

    private void load() {
        btnCancel.setOnAction(event -> {
            pane.setVisible(false);
            root.getChildren().removeAll(view);
            // Registration in load passes btnCancel as the sixth argument. Closing passes six
            // nulls to clear that setup again.
            hView.buttonShortcut(null, null, null, null, null, null);
        });

        btnClose.setOnAction(event -> {
            // Only empties the two search fields. The table keeps its current rows until refresh
            // runs again.
            txtSearch_By.clear();
            txtSearch_ByPName.clear();
        });

        btnReport.setOnAction(event -> {
            // This local shadows the model field, so the report code below reaches the field
            // through this.model.
            OrderOverAllModel model = tblOrderView.getSelectionModel().getSelectedItem();
            if (model == null) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_report"), hTrans.trans("no_row_selected"));
            } else {
                // With no row selected, only an error alert is shown. With a selection, a loading
                // bar is added to view, and the report is built from the table and orderNo inside
                // the bar's task.
                LoadingBar progressBar = new LoadingBar(this.model);
                view.getChildren().add(progressBar.getView());
                progressBar.task(view, () -> {
                    OrderOverAllDetailReport report = new OrderOverAllDetailReport(this.model, tblOrderView, orderNo);
                    report.reportGenerate();
                });
            }
        });

        Func fn = new Func(model);
        fn.getTForRead(tblOrderView, "tblOverAllOrder");
        // Both calls receive the table with the same key "tblOverAllOrder".
        fn.getTForWrite(tblOrderView, "tblOverAllOrder");

        // Deferred to a later pulse so that orderNo, assigned after the constructor returns, is in
        // place before the autocomplete queries and the first refresh run. Focus then goes to the
        // barcode field.
        Platform.runLater(() -> {
            barcodeAutoFill();
            productAutoFill();
            refresh();
            cellFactory();
            txtSearch_By.requestFocus();
        });
        hView.buttonShortcut(null, null, null, null, null, btnCancel);
    }

    private void refresh() {
        Func fn = new Func(model);
        // getSelectedIndex returns -1 when nothing is selected. It is read before setItems
        // replaces the rows, so the old position is handed to selectTableRow.
        int tableRow = tblOrderView.getSelectionModel().getSelectedIndex();
        ObservableList<OrderOverAllModel> list = getOrderlList();
        tblOrderView.setItems(list);
        fn.selectTableRow(tblOrderView, tableRow);
    }

    private void barcodeAutoFill() {
        SQL sql = new SQL(model);
        // The try-with-resources closes the connection on exit, so the ResultSet is fully read
        // inside the block. A SQLException is logged and the field gets no list.
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con,
                    "SELECT barcode FROM tbl_order_detail AS od "
                    + "INNER JOIN tbl_product AS p ON p.id = od.product_id "
                    + "WHERE order_no = " + orderNo + "");
            while (rs.next()) {
                list.add(rs.getString("barcode"));
            }

            // refresh is passed as the callback, so a refresh re-queries with whatever both fields
            // hold at that moment.
            sql.setAutoList(txtSearch_By, list, null, this::refresh);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same as barcodeAutoFill, but collects product names for the name field.
     */
    private void productAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con,
                    "SELECT p_name FROM tbl_order_detail AS od "
                    + "INNER JOIN tbl_product AS p ON p.id = od.product_id "
                    + "WHERE order_no = " + orderNo + "");
            while (rs.next()) {
                list.add(rs.getString("p_name"));
            }
            sql.setAutoList(txtSearch_ByPName, list, null, this::refresh);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Never returns null. On a SQLException it logs and returns the rows gathered so far, which
     * may be none.
     */
    private ObservableList<OrderOverAllModel> getOrderlList() {
        ObservableList<OrderOverAllModel> list = FXCollections.observableArrayList();
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            // Both LIKE filters are always applied together with order_no, joined by AND. A row
            // therefore appears only when it matches the order, the barcode pattern and the name
            // pattern, each pattern taken from getLString on its field.
            ResultSet rs = dbCon.csExecuteQuery(con,
                    "SELECT o.qty, p.barcode, p.p_name, u.category_name, o.pur_price, o.qty "
                    + "FROM tbl_order_detail AS o "
                    + "INNER JOIN tbl_product AS p ON o.product_id = p.id "
                    + "INNER JOIN tbl_uom AS u ON u.id = p.uom "
                    + "where order_no = " + orderNo + " and "
                    + "barcode LIKE " + sql.getLString(txtSearch_By) + " AND "
                    + "p_name LIKE " + sql.getLString(txtSearch_ByPName));
            while (rs.next()) {
                String barcode = rs.getString("barcode");
                String productName = rs.getString("p_name");
                String uom = rs.getString("category_name");
                double purPrice = rs.getDouble("pur_price");
                double qty = rs.getDouble("qty");

                // Arguments follow the model's constructor order: barcode, name, unit, price,
                // quantity.
                OrderOverAllModel orderModel = new OrderOverAllModel(barcode, productName, uom, purPrice, qty);
                list.add(orderModel);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * Each property name must match an OrderOverAllModel property, for example "purPrice"
     * resolving to purPriceProperty() or getPurPrice(). A name that matches neither leaves that
     * column's cells empty.
     */
    private void cellFactory() {
        TableViewSerialNo views = new TableViewSerialNo();
        TableValueFormatter formatter = new TableValueFormatter();

        // The serial column has no value factory. Its cells show row numbers from
        // LineNumbersCellFactory, an inner class created through the views instance.
        clmSrNo.setCellFactory(views.new LineNumbersCellFactory());

        clmBarCode.setCellValueFactory(new PropertyValueFactory<>("barcode"));
        clmProduct.setCellValueFactory(new PropertyValueFactory<>("productName"));
        clmUom.setCellValueFactory(new PropertyValueFactory<>("uom"));

        clmPurchasePrice.setCellValueFactory(new PropertyValueFactory<>("purPrice"));
        // The formatter is applied after the value factory is set, and the quantity column below
        // follows the same order.
        formatter.getClmReturnValueAmount(clmPurchasePrice);

        clmTotalOrderQuantity.setCellValueFactory(new PropertyValueFactory<>("qty"));
        formatter.getClmReturnValueQty(clmTotalOrderQuantity);
    }

}
