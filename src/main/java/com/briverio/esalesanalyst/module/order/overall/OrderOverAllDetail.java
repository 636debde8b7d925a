/*
 * Shows the lines of one order in a searchable table inside a StackPane that the caller places
 * into root. The constructor builds the layout, and then load wires the buttons and defers to the
 * FX thread all work that reads orderNo: filling the barcode and product-name suggestion lists,
 * loading the rows and binding the columns. Every reload goes through refresh, which queries with
 * the current text of both search fields, so the search text narrows the rows and clearing it
 * reloads them. The caller must set orderNo, root and pane before these are used.
 */
package com.briverio.esalesanalyst.module.order.overall;

import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.LineNumbersCellFactory;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.TableValueFormatter;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.table.TableSettingsManager;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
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
    private final StackPane view;

    //header of view
    private JFXButton btnClose;
    /**
     * Left empty here; the field is public so the caller can set the header text.
     */
    public Label lblHeader;
    private JFXButton btnCancel;

    //search
    private JFXTextField txtSearch_By;
    private JFXTextField txtSearch_ByPName;

    //table
    private TableView<OrderOverAllModel> tblOrderView;
    private TableColumn<OrderOverAllModel, Integer> clmSrNo;
    private TableColumn<OrderOverAllModel, String> clmBarCode;
    private TableColumn<OrderOverAllModel, String> clmProduct;
    private TableColumn<OrderOverAllModel, String> clmUom;
    private TableColumn<OrderOverAllModel, Double> clmPurchasePrice;
    private TableColumn<OrderOverAllModel, Double> clmTotalOrderQuantity;
    
    /**
     * Read only by the queries run inside the Platform.runLater block in load. A value assigned
     * right after construction on the FX thread is therefore in place before the first load.
     */
    public int orderNo;
    /**
     * root holds this view and pane is hidden on cancel. Both are used only by the cancel handler
     * and must be assigned before that button is pressed.
     */
    public StackPane root;
    public Pane pane;
    
    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    public OrderOverAllDetail(Model model) {
        this.model = model;
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.alerts = new Alerts(model);
        this.dbCon = new DbConnection(model);

        // Created before initUI because initUI adds the layout to it and the cancel handler later
        // removes it from root.
        this.view = new StackPane();

        initUI(view);
    }

    private void initUI(StackPane view) {
        VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("view-overall-form");
        VBox.setVgrow(vbxMain, Priority.ALWAYS);

        VBox vbxContentMain = new VBox();
        vbxContentMain.getStyleClass().add("view-overall-content");
        VBox.setMargin(vbxContentMain, new Insets(10));

        HBox hbxHeader = new HBox();
        hbxHeader.getStyleClass().add("header");
        lblHeader = new Label();

        HBox hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);

        btnCancel = new JFXButton();
        btnCancel.getStyleClass().add("btnCancel");
        btnCancel.setMinSize(35, 35);

        HBox hbxImage = new HBox();
        hbxImage.getStyleClass().add("ImgClose");
        btnCancel.setGraphic(hbxImage);

        hbxRight.getChildren().addAll(btnCancel);
        hbxHeader.getChildren().addAll(lblHeader, hbxRight);

        // Placed at the start of the search row. Its handler clears both search fields rather than
        // closing the view.
        btnClose = new JFXButton("X");

        //search text field
        txtSearch_By = new JFXTextField();
        // The prompts come from translation keys. The ids tag each field as the barcode or product
        // search.
        txtSearch_By.setPromptText(hTrans.trans("barcode"));
        txtSearch_By.setId("barcode");

        txtSearch_ByPName = new JFXTextField();
        txtSearch_ByPName.setPromptText(hTrans.trans("product_name"));
        txtSearch_ByPName.setId("product");

        HBox content = new HBox();
        content.getStyleClass().add("hbx-content");

        content.getChildren().addAll(btnClose, txtSearch_By, txtSearch_ByPName);

        //tables
        tblOrderView = new TableView<>();
        tblOrderView.setPrefWidth(1000);
        tblOrderView.setMinHeight(350);
        tblOrderView.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblOrderView, Priority.ALWAYS);

        // Headers are looked up through Trans, so they follow the current language. Cell value
        // factories are attached later in cellFactory.
        clmSrNo = new TableColumn(hTrans.trans("serial"));
        clmBarCode = new TableColumn(hTrans.trans("barcode"));
        clmProduct = new TableColumn(hTrans.trans("product_name"));
        clmUom = new TableColumn(hTrans.trans("uom"));
        clmPurchasePrice = new TableColumn(hTrans.trans("purchase_price_item"));
        clmTotalOrderQuantity = new TableColumn(hTrans.trans("qty"));

        TableSettingsManager tableSettingsManager = new TableSettingsManager(model);
        // Registers all six columns under the key tblOrderView. The second list names only the
        // barcode, product and unit text columns.
        tableSettingsManager.initialize(tblOrderView, "tblOrderView", Arrays.asList(clmSrNo, clmBarCode, clmProduct, clmUom, clmPurchasePrice, clmTotalOrderQuantity),
                Arrays.asList(clmBarCode, clmProduct, clmUom)
        );

        //add nodes to main content
        vbxContentMain.getChildren().addAll(hbxHeader, content, tblOrderView);

        vbxMain.getChildren().addAll(vbxContentMain);
        view.getChildren().addAll(vbxMain);

        // Called last so the handlers it installs can refer to the buttons and search fields
        // created above.
        load();
    }

    public StackPane getView() {
        return view;
    }

    private void load() {
        btnCancel.setOnAction(event -> {
            // Hides the overlay pane and detaches this view from root. It then passes all nulls to
            // buttonShortcut, undoing the registration made at the end of load.
            pane.setVisible(false);
            root.getChildren().removeAll(view);
            hView.buttonShortcut(null, null, null, null, null, null);
        });

        btnClose.setOnAction(event -> {
            // Clearing both filters and refreshing reloads the table for the whole order.
            txtSearch_By.clear();
            txtSearch_ByPName.clear();
            refresh();
        });

        // Deferred so that orderNo, assigned after the constructor returns, is already set when
        // the suggestion lists and rows are queried. refresh runs before cellFactory, so the
        // columns are bound after the first items are placed.
        Platform.runLater(() -> {
            barcodeAutoFill();
            productAutoFill();
            refresh();
            cellFactory();
            txtSearch_By.requestFocus();
        });

        // Registers btnCancel as the sixth argument, the same slot the cancel handler later resets
        // to null.
        hView.buttonShortcut(null, null, null, null, null, btnCancel);

    }

    private void refresh() {
        Func fn = new Func(model);
        // Taken before setItems so the row position held before the reload can be passed to
        // selectTableRow after the list is replaced.
        int tableRow = tblOrderView.getSelectionModel().getSelectedIndex();
        ObservableList<OrderOverAllModel> list = getOrderList();
        tblOrderView.setItems(list);
        fn.selectTableRow(tblOrderView, tableRow);
    }

    private void barcodeAutoFill() {
        SQL sql = new SQL(model);
        // try-with-resources closes the connection once the rows are read. The ResultSet is fully
        // read inside the block before that happens.
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT barcode FROM tbl_order_detail AS od INNER JOIN tbl_product AS p ON p.id = od.product_id "
                    + "WHERE order_no = " + orderNo);
            while (rs.next()) {
                list.add(rs.getString("barcode"));
            }
            // Hands the barcodes of this order's products to the search field as its suggestion
            // list, with refresh as the callback.
            sql.setAutoList(txtSearch_By, list, null, () -> refresh());
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void productAutoFill() {
        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT p_name FROM tbl_order_detail AS od INNER JOIN tbl_product AS p ON p.id = od.product_id "
                    + "WHERE order_no = " + orderNo);
            while (rs.next()) {
                list.add(rs.getString("p_name"));
            }
            // Same wiring as the barcode list, but using product names for the product search
            // field.
            sql.setAutoList(txtSearch_ByPName, list, null, () -> refresh());
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Builds a fresh list on every call from this order's lines joined to their product and unit.
     * Each line becomes one model of barcode, product name, unit category name, purchase price and
     * quantity.
     */
    private ObservableList<OrderOverAllModel> getOrderList() {
        ObservableList<OrderOverAllModel> list = FXCollections.observableArrayList();
        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {
            // Rows are filtered by order number and by a LIKE on barcode and product name. The
            // patterns come from getLString applied to the two search fields.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT o.qty, p.barcode, p.p_name, u.category_name, o.pur_price, o.qty FROM tbl_order_detail AS o "
                    + "INNER JOIN tbl_product AS p ON o.product_id = p.id INNER JOIN tbl_uom AS u ON u.id = o.uom "
                    + "WHERE order_no = " + orderNo + " AND barcode LIKE " + sql.getLString(txtSearch_By)
                    + " AND p_name LIKE " + sql.getLString(txtSearch_ByPName));
            while (rs.next()) {
                String barcode = rs.getString("barcode");
                String productName = rs.getString("p_name");
                String uom = rs.getString("category_name");
                double purPrice = rs.getDouble("pur_price");
                double qty = rs.getDouble("qty");

                OrderOverAllModel orderModel = new OrderOverAllModel(barcode, productName, uom, purPrice, qty);
                list.add(orderModel);
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // If the query fails, the error is logged and the rows collected so far are returned,
        // possibly none. The table then shows that partial or empty list rather than failing.
        return list;
    }

    private void cellFactory() {
        TableValueFormatter formatter = new TableValueFormatter();
        // The serial column has no model property. Its cells come from LineNumbersCellFactory
        // instead of a value factory.
        clmSrNo.setCellFactory(new LineNumbersCellFactory<>());
        // Each string must match a property or getter name on OrderOverAllModel.
        // PropertyValueFactory gives an empty cell, not an error, when a name does not match.
        clmBarCode.setCellValueFactory(new PropertyValueFactory<>("barcode"));
        clmProduct.setCellValueFactory(new PropertyValueFactory<>("productName"));
        clmUom.setCellValueFactory(new PropertyValueFactory<>("uom"));
        clmPurchasePrice.setCellValueFactory(new PropertyValueFactory<>("purPrice"));
        // The price and quantity columns are handed to TableValueFormatter only after their value
        // factories are set.
        formatter.getClmReturnValueAmount(clmPurchasePrice);
        clmTotalOrderQuantity.setCellValueFactory(new PropertyValueFactory<>("qty"));
        formatter.getClmReturnValueQty(clmTotalOrderQuantity);
    }
}
