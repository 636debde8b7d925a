/*
 * Builds a read-only overlay view that lists the line items of one saved purchase return together
 * with its header facts. The constructor lays out a header with a cancel button, four info labels
 * and a table, then defers loading to the JavaFX queue. There, refresh reads the rows for
 * purchaseId from tbl_purchase_return_detail and cellFactory binds each column to a getter of
 * PurchaseReturnOverAllModel. The caller sets the public fields purchaseId, root and pane after
 * construction and calls getPurchaseReturnDetails to fill the labels from tbl_purchase_return.
 * Pressing Cancel hides pane and removes the view from root.
 */
package com.briverio.esalesanalyst.module.purchase.pur_return.overall;

import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.LineNumbersCellFactory;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.TableValueFormatter;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.table.TableSettingsManager;
import com.briverio.esalesanalyst.helper.view.View;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class PurchaseReturnOverAllDetail {

    private final StackPane view;
    public Label lblHeader;
    private JFXButton btnCancel;
    public Label lblDate, lblSupplierName, lblPurchaseId, lblOrderNo;
    private TableView<PurchaseReturnOverAllModel> tblPurchaseView;
    private TableColumn<PurchaseReturnOverAllModel, Integer> clmSrNo;
    private TableColumn<PurchaseReturnOverAllModel, String> clmBarCode, clmItem, clmBatchNo, clmUOM;
    private TableColumn<PurchaseReturnOverAllModel, Double> clmPurchasePrice, clmReceiveQTY, clmAmount, clmSalesTax, clmWithholdingTax, clmTotal;
    private TableColumn<PurchaseReturnOverAllModel, ObjectProperty<LocalDate>> clmExpiryDate;
    /**
     * Both queries read this when they run, not when the view is built, so it must be assigned
     * before the deferred refresh executes and before getPurchaseReturnDetails is called; left at
     * its default, the queries look up id 0.
     */
    public int purchaseId;
    /**
     * root and pane are never set inside this class, and the Cancel handler dereferences both, so
     * the caller must assign them before the button can be pressed.
     */
    public StackPane root;
    public Pane pane;

    //Helpers
    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final DbConnection dbCon;

    public PurchaseReturnOverAllDetail(Model model) {
        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        dbCon = new DbConnection(model);

        // Created before initUI because initUI adds the whole layout to this node, and Cancel
        // later removes this same node from root.
        view = new StackPane();
        initUI(view);
    }

    private void initUI(StackPane view) {

        //===Main Layout
        VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("view-overall-form");
        VBox.setVgrow(vbxMain, Priority.ALWAYS);
        VBox vbxContentMain = new VBox();
        vbxContentMain.getStyleClass().add("view-overall-content");
        VBox.setMargin(vbxContentMain, new Insets(10));

        //===Header
        HBox hbxHeader = new HBox();
        hbxHeader.getStyleClass().add("header");
        lblHeader = new Label("Overall Detail");
        lblHeader.getStyleClass().add("lblHeader");
        HBox.setHgrow(lblHeader, Priority.ALWAYS);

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

        //===Date and purchaseID
        VBox vbxdatePurchase = new VBox();

        HBox hbxPurchaseInfo = new HBox();
        lblDate = new Label();
        lblDate.setMinWidth(Region.USE_PREF_SIZE);
        lblDate.setPrefWidth(350);
        lblDate.maxHeight(Double.MAX_VALUE);
        lblDate.getStyleClass().add("size_20");
        lblSupplierName = new Label();
        lblSupplierName.setMinWidth(Region.USE_PREF_SIZE);
        lblSupplierName.setPrefWidth(350);
        lblSupplierName.maxHeight(Double.MAX_VALUE);
        lblSupplierName.getStyleClass().add("size_20");
        hbxPurchaseInfo.getChildren().addAll(lblDate, lblSupplierName);

        HBox hbxPurchaseIdOrderNo = new HBox();
        lblPurchaseId = new Label();
        lblPurchaseId.setMinWidth(Region.USE_PREF_SIZE);
        lblPurchaseId.setPrefWidth(350);
        lblPurchaseId.maxHeight(Double.MAX_VALUE);
        lblPurchaseId.getStyleClass().add("size_20");
        lblOrderNo = new Label();
        lblOrderNo.maxHeight(Double.MAX_VALUE);
        lblOrderNo.setPrefWidth(350);
        lblOrderNo.setMinWidth(Region.USE_PREF_SIZE);
        lblOrderNo.getStyleClass().add("size_20");
        hbxPurchaseIdOrderNo.getChildren().addAll(lblPurchaseId, lblOrderNo);

        vbxdatePurchase.getChildren().addAll(hbxPurchaseInfo, hbxPurchaseIdOrderNo);
        vbxdatePurchase.setSpacing(10);

        //===Purchase view
        tblPurchaseView = new TableView<>();
        tblPurchaseView.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblPurchaseView.setTableMenuButtonVisible(true);
        tblPurchaseView.setPrefWidth(500);
        VBox.setVgrow(tblPurchaseView, Priority.ALWAYS);

        //=Create Columns
        clmSrNo = new TableColumn<>(hTrans.trans("serial"));
        clmItem = new TableColumn<>(hTrans.trans("product_name"));
        clmBarCode = new TableColumn<>(hTrans.trans("barcode"));
        clmBatchNo = new TableColumn<>(hTrans.trans("batch_no"));
        clmUOM = new TableColumn<>(hTrans.trans("uom"));
        clmPurchasePrice = new TableColumn<>(hTrans.trans("purchase_price_item"));
        clmReceiveQTY = new TableColumn<>(hTrans.trans("receive_qty"));
        clmAmount = new TableColumn<>(hTrans.trans("amount"));
        clmSalesTax = new TableColumn<>(hTrans.trans("sales_tax_in_per"));
        clmWithholdingTax = new TableColumn<>(hTrans.trans("wht_tax_in_per"));
        clmTotal = new TableColumn<>(hTrans.trans("total"));
        clmExpiryDate = new TableColumn<>(hTrans.trans("expiry_date"));
        TableSettingsManager tableSettingsManager = new TableSettingsManager(model);
        // The table gets its columns only through this call, since no column is added to
        // tblPurchaseView elsewhere in this class; the first list is every column in display
        // order, the second the four text columns.
        tableSettingsManager.initialize(tblPurchaseView, "tblPurchaseView", Arrays.asList(clmSrNo, clmBarCode, clmItem, clmBatchNo, clmUOM, clmPurchasePrice, clmReceiveQTY, clmAmount, clmSalesTax, clmWithholdingTax, clmTotal, clmExpiryDate), Arrays.asList(clmBarCode, clmItem, clmBatchNo, clmUOM));

        vbxContentMain.getChildren().addAll(hbxHeader, vbxdatePurchase, tblPurchaseView);
        vbxMain.getChildren().addAll(vbxContentMain);
        view.getChildren().addAll(vbxMain);
        // Called from the constructor, so everything load wires or schedules relies on the
        // controls created above already existing.
        load();
    }

    public StackPane getView() {
        return view;
    }

    private void load() {

        //Button Cancel
        btnCancel.setOnAction((ActionEvent event) -> {

            // Closing hides the overlay pane, detaches this view from root and repeats the
            // shortcut call with all nulls, replacing the registration made at the end of load.
            pane.setVisible(false);
            root.getChildren().removeAll(view);
            hView.buttonShortcut(null, null, null, null, null, null);
        });

        // Deferred with runLater so the caller can assign purchaseId after the constructor returns
        // and before rows are read; if the view is built on the FX thread, assignments made in the
        // same handler finish before this runnable starts.
        Platform.runLater(() -> {
            refresh();
            cellFactory();
            btnCancel.requestFocus();
        });

        // Passes btnCancel in the sixth argument position with the other five left null.
        hView.buttonShortcut(null, null, null, null, null, btnCancel);
    }

    private void refresh() {
        Func fn = new Func(model);

        //For Selected Row
        int tableRow = tblPurchaseView.getSelectionModel().getSelectedIndex();

        ObservableList<PurchaseReturnOverAllModel> list = getPurchaseList();
        tblPurchaseView.setItems(list);

        fn.selectTableRow(tblPurchaseView, tableRow);
    }

    private ObservableList<PurchaseReturnOverAllModel> getPurchaseList() {
        ObservableList<PurchaseReturnOverAllModel> list = FXCollections.observableArrayList();

        SQL sql = new SQL(model);

        try (Connection con = dbCon.getConnection()) {

            // The LEFT JOINs keep return lines whose product or unit row is missing; barcode,
            // p_name or category_name then come back null, while getDouble yields 0 for a SQL NULL
            // number.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT p.barcode, p.p_name, u.category_name, prd.pur_price, prd.rec_qty, prd.amount,  prd.expiry_date, prd.batch_no, prd.sales_tax, prd.wht_tax  FROM tbl_purchase_return_detail AS prd  LEFT JOIN tbl_product AS p ON\tp.id = prd.product_id LEFT JOIN tbl_uom AS u ON \tprd.uom = u.id "
                    + "WHERE prd.purchase_id = '" + purchaseId + "'");
            while (rs.next()) {
                String barcode = rs.getString("barcode");
                String item = rs.getString("p_name");
                String uom = rs.getString("category_name");
                double purPrice = rs.getDouble("pur_price");
                double qty = rs.getDouble("rec_qty");
                double amount = rs.getDouble("amount");
                double salesTax = rs.getDouble("sales_tax");
                double withholdingTax = rs.getDouble("wht_tax");
                // The total is not read from the detail table; it is derived per row from amount
                // and the two tax percentages.
                double total = calcTotal(amount, salesTax, withholdingTax);
                LocalDate expiryDate = sql.getDateFormat(rs, "expiry_date");
                String batchNo = rs.getString("batch_no");

                PurchaseReturnOverAllModel orderModel = new PurchaseReturnOverAllModel(barcode, item, batchNo, uom, purPrice, qty, amount, salesTax, withholdingTax, total, expiryDate);
                list.add(orderModel);
            }

        } catch (SQLException ex) {
            // On failure the error is logged and the rows read so far, possibly none, are still
            // returned, so the table shows a partial or empty list rather than an error.
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return list;
    }

    private void cellFactory() {

        TableValueFormatter formatter = new TableValueFormatter();

        //==setCellFactory
        clmSrNo.setCellFactory(new LineNumbersCellFactory<>());
        //==setCellValue
        clmBarCode.setCellValueFactory(new PropertyValueFactory<>("barCode"));
        // Each string must match a getter on PurchaseReturnOverAllModel, e.g. "item" resolves to
        // getItem and "receiveQTY" to getReceiveQTY; a misspelt name leaves that column's cells
        // blank instead of failing. The serial column gets only a cell factory, which numbers the
        // rows itself.
        clmItem.setCellValueFactory(new PropertyValueFactory<>("item"));
        clmBatchNo.setCellValueFactory(new PropertyValueFactory<>("batchNo"));
        clmUOM.setCellValueFactory(new PropertyValueFactory<>("uom"));
        clmPurchasePrice.setCellValueFactory(new PropertyValueFactory<>("purchasePrice"));
        clmReceiveQTY.setCellValueFactory(new PropertyValueFactory<>("receiveQTY"));
        clmAmount.setCellValueFactory(new PropertyValueFactory<>("amount"));
        clmSalesTax.setCellValueFactory(new PropertyValueFactory<>("salesTax"));
        clmWithholdingTax.setCellValueFactory(new PropertyValueFactory<>("withholdingTax"));
        clmTotal.setCellValueFactory(new PropertyValueFactory<>("total"));
        clmExpiryDate.setCellValueFactory(new PropertyValueFactory<>("expiryDate"));

        formatter.getClmReturnValueAmount(clmPurchasePrice);
        formatter.getClmReturnValueQty(clmReceiveQTY);
        formatter.getClmReturnValueAmount(clmAmount);
        // The tax columns hold percentages yet use the same amount formatter as the money columns.
        formatter.getClmReturnValueAmount(clmSalesTax);
        formatter.getClmReturnValueAmount(clmWithholdingTax);
        formatter.getClmReturnValueAmount(clmTotal);
        formatter.getClmReturnValueDate(clmExpiryDate);
    }

    /**
     * Applies sales tax to the amount, then withholding tax to the already taxed figure, so the
     * two compound rather than add: amount 100, sales tax 10 and withholding 2 give 100 + 10 =
     * 110, then 110 + 2.2 = 112.2, not 112. Zero percentages return the amount unchanged.
     */
    double calcTotal(double amount, double salesTax, double withholdingTax) {
        ReturnValue rv = new ReturnValue();
        Formatter fm = new Formatter();
        double totalAfterSalesTax = amount + ((amount * salesTax) / 100);
        double tAfterSTaxAndWTHTax = totalAfterSalesTax + ((totalAfterSalesTax * withholdingTax) / 100);
        return tAfterSTaxAndWTHTax;
    }

    /**
     * Fills the four info labels for purchaseId; the constructor does not call it, so the caller
     * must invoke it after setting purchaseId. It sets label text directly on the calling thread,
     * so it belongs on the JavaFX thread once the view is shown.
     */
    public void getPurchaseReturnDetails() {

        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {

            // These defaults keep the labels readable when no return row matches: order number and
            // supplier become empty text, the date is left blank, and the id is still shown.
            String LOrderNo = "";
            String LDate = null;
            String LSupplierName = "";

            String query = "SELECT p.order_no, p.date, s.name FROM tbl_purchase_return AS p LEFT JOIN tbl_supplier AS s ON p.supplier_id = s.id WHERE p.id = '" + purchaseId + "'";
            ResultSet rs = dbCon.csExecuteQuery(con, query);
            // Only the first matching row is used; a supplier missing through the LEFT JOIN leaves
            // name null, which the ternaries below turn into empty text.
            if (rs.next()) {
                LOrderNo = rs.getString("order_no");
                LDate = sql.getDateFormatForReceipt(rs, "date");
                LSupplierName = rs.getString("name");
            }

            // Only the exact language name "English" selects the English captions; any other value
            // gets the alternate hard-coded captions, not the hTrans lookups used for the table
            // columns.
            if ("English".equals(model.getLanguageName())) {
                lblPurchaseId.setText("Purchase ID: " + this.purchaseId);
                lblOrderNo.setText("Order No: " + (LOrderNo == null ? "" : LOrderNo));
                lblDate.setText("Date: " + (LDate != null ? LDate.toString() : ""));
                lblSupplierName.setText("Supplier Name: " + (LSupplierName == null ? "" : LSupplierName));
            } else {
                lblPurchaseId.setText("خریداری آئی ڈی: " + this.purchaseId);
                lblOrderNo.setText("آرڈر نمبر: " + (LOrderNo == null ? "" : LOrderNo));
                lblDate.setText("تاریخ: " + (LDate != null ? LDate.toString() : ""));
                lblSupplierName.setText("سپلائر کا نام: " + (LSupplierName == null ? "" : LSupplierName));
            }

        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
