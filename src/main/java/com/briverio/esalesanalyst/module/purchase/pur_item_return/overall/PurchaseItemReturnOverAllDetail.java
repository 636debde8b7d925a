/*
 * Builds a read-only detail screen for one purchase item return: a header with date, supplier, id
 * and order number, and a table of the returned lines. The constructor builds the layout and ends
 * in load, which wires the close button and queues the table fill for the next pass of the JavaFX
 * thread. That delay matters, because the caller assigns the public purchaseId, root and pane only
 * after construction, and the queued refresh reads purchaseId. Header labels are filled
 * separately, by the caller invoking getPurchaseItemReturnDetails. Each table row's total is
 * computed here from amount and tax percentages rather than read from the database.
 */
package com.briverio.esalesanalyst.module.purchase.pur_item_return.overall;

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

public class PurchaseItemReturnOverAllDetail {

    /**
     * Root node returned by getView; the close handler removes exactly this node from root.
     */
    private final StackPane view;
    public Label lblHeader;
    private JFXButton btnCancel;
    /**
     * The four info labels are public and stay blank until getPurchaseItemReturnDetails fills
     * them.
     */
    public Label lblDate;
    public Label lblSupplierName;
    public Label lblPurchaseId;
    public Label lblOrderNo;
    private TableView<PurchaseItemReturnOverAllModel> tblPurchaseView;
    private TableColumn<PurchaseItemReturnOverAllModel, Integer> clmSrNo;
    private TableColumn<PurchaseItemReturnOverAllModel, String> clmBarCode;
    private TableColumn<PurchaseItemReturnOverAllModel, String> clmItem;
    private TableColumn<PurchaseItemReturnOverAllModel, String> clmBatchNo;
    private TableColumn<PurchaseItemReturnOverAllModel, String> clmUOM;
    private TableColumn<PurchaseItemReturnOverAllModel, Double> clmPurchasePrice;
    private TableColumn<PurchaseItemReturnOverAllModel, Double> clmReceiveQTY;
    private TableColumn<PurchaseItemReturnOverAllModel, Double> clmAmount;
    private TableColumn<PurchaseItemReturnOverAllModel, Double> clmSalesTax;
    private TableColumn<PurchaseItemReturnOverAllModel, Double> clmWithholdingTax;
    private TableColumn<PurchaseItemReturnOverAllModel, Double> clmTotal;
    private TableColumn<PurchaseItemReturnOverAllModel, ObjectProperty<LocalDate>> clmExpiryDate;
    /**
     * Both queries filter on this id, so it has to be set before the queued refresh runs; left at
     * its default of 0, they look up the record with id 0.
     */
    public int purchaseId;
    /**
     * root and pane are used only by the close handler, so they must be assigned before the user
     * can press cancel; root is expected to be the container holding this view.
     */
    public StackPane root;
    public Pane pane;
    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final DbConnection dbCon;

    public PurchaseItemReturnOverAllDetail(Model model) {
        this.model = model;
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.dbCon = new DbConnection(model);

        // The field is assigned inline so initUI works on the same StackPane that getView later
        // returns.
        initUI(view = new StackPane());
    }

    private void initUI(StackPane view) {
        VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("view-overall-form");
        VBox.setVgrow(vbxMain, Priority.ALWAYS);

        VBox vbxContentMain = new VBox();
        vbxContentMain.getStyleClass().add("view-overall-content");
        VBox.setMargin(vbxContentMain, new Insets(10.0));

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
        btnCancel.setMinSize(35.0, 35.0);

        HBox hbxImage = new HBox();
        hbxImage.getStyleClass().add("ImgClose");
        btnCancel.setGraphic(hbxImage);

        hbxRight.getChildren().addAll(btnCancel);
        hbxHeader.getChildren().addAll(lblHeader, hbxRight);

        VBox vbxdatePurchase = new VBox();
        HBox hbxPurchaseInfo = new HBox();
        lblDate = new Label();
        lblDate.setMinWidth(Region.USE_PREF_SIZE);
        lblDate.setPrefWidth(350.0);
        lblDate.maxHeight(Double.MAX_VALUE);
        lblDate.getStyleClass().add("size_20");

        lblSupplierName = new Label();
        lblSupplierName.setMinWidth(Region.USE_PREF_SIZE);
        lblSupplierName.setPrefWidth(350.0);
        lblSupplierName.maxHeight(Double.MAX_VALUE);
        lblSupplierName.getStyleClass().add("size_20");
        hbxPurchaseInfo.getChildren().addAll(lblDate, lblSupplierName);

        HBox hbxPurchaseIdOrderNo = new HBox();
        lblPurchaseId = new Label();
        lblPurchaseId.setMinWidth(Region.USE_PREF_SIZE);
        lblPurchaseId.setPrefWidth(350.0);
        lblPurchaseId.maxHeight(Double.MAX_VALUE);
        lblPurchaseId.getStyleClass().add("size_20");
        lblOrderNo = new Label();
        lblOrderNo.maxHeight(Double.MAX_VALUE);
        lblOrderNo.setPrefWidth(350.0);
        lblOrderNo.setMinWidth(Region.USE_PREF_SIZE);
        lblOrderNo.getStyleClass().add("size_20");
        hbxPurchaseIdOrderNo.getChildren().addAll(lblPurchaseId, lblOrderNo);

        

        vbxdatePurchase.getChildren().addAll(hbxPurchaseInfo,hbxPurchaseIdOrderNo);
        vbxdatePurchase.setSpacing(10.0);
        
        tblPurchaseView = new TableView<>();
        // This placeholder is also what the user sees when the line query fails, since
        // getOrderList then returns an empty list.
        tblPurchaseView.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblPurchaseView.setTableMenuButtonVisible(true);
        tblPurchaseView.setPrefWidth(500);
        VBox.setVgrow(tblPurchaseView, Priority.ALWAYS);

        clmSrNo = new TableColumn(hTrans.trans("serial"));
        clmItem = new TableColumn(hTrans.trans("product_name"));
        clmBarCode = new TableColumn(hTrans.trans("barcode"));
        clmBatchNo = new TableColumn(hTrans.trans("batch_no"));
        clmUOM = new TableColumn(hTrans.trans("uom"));
        clmPurchasePrice = new TableColumn(hTrans.trans("purchase_price_item"));
        clmReceiveQTY = new TableColumn(hTrans.trans("receive_qty"));
        clmAmount = new TableColumn(hTrans.trans("amount"));
        clmSalesTax = new TableColumn(hTrans.trans("sales_tax_in_per"));
        clmWithholdingTax = new TableColumn(hTrans.trans("wht_tax_in_per"));
        clmTotal = new TableColumn(hTrans.trans("total"));
        clmExpiryDate = new TableColumn(hTrans.trans("expiry_date"));

        TableSettingsManager tblSettingsManagerf = new TableSettingsManager(model);
        tblSettingsManagerf.initialize(tblPurchaseView, "tblPurchaseView",
                Arrays.asList(clmSrNo, clmBarCode, clmItem, clmBatchNo, clmUOM, clmPurchasePrice, clmReceiveQTY, clmAmount
                        , clmSalesTax, clmWithholdingTax, clmTotal, clmExpiryDate),
                Arrays.asList(clmBarCode, clmItem, clmBatchNo, clmUOM));

        vbxContentMain.getChildren().addAll(hbxHeader, vbxdatePurchase, tblPurchaseView);
        vbxMain.getChildren().addAll(vbxContentMain);
        view.getChildren().addAll(vbxMain);

        // Called last so the cancel button and the table columns it relies on already exist.
        load();
    }

    public StackPane getView() {
        return view;
    }

    private void load() {
        // Closing hides the overlay pane, detaches this view from its parent and calls
        // buttonShortcut with null in every slot, the same method load calls with btnCancel in the
        // last slot.
        btnCancel.setOnAction(event -> {
            pane.setVisible(false);
            root.getChildren().removeAll(view);
            hView.buttonShortcut(null, null, null, null, null, null);
        });

        // Deferred so it runs after the constructor returns and the caller has set purchaseId; it
        // also gives the caller time to attach the view before the focus request.
        Platform.runLater(() -> {
            refresh();
            cellFactory();
            btnCancel.requestFocus();
        });
        hView.buttonShortcut(null, null, null, null, null, btnCancel);
    }

    private void refresh() {
        Func fn = new Func(model);
        // The selected index is read before the items are replaced, so the same row position can
        // be reselected once the reloaded list is in place.
        int tableRow = tblPurchaseView.getSelectionModel().getSelectedIndex();
        ObservableList<PurchaseItemReturnOverAllModel> list = getOrderList();
        tblPurchaseView.setItems(list);
        fn.selectTableRow(tblPurchaseView, tableRow);
    }

    private ObservableList<PurchaseItemReturnOverAllModel> getOrderList() {
        ObservableList<PurchaseItemReturnOverAllModel> list = FXCollections.observableArrayList();
        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {
            // LEFT JOINs keep a return line even when its product or unit row is missing; barcode,
            // name or unit then come back as null strings.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT p.barcode, p.p_name, u.category_name, pd.pur_price, pd.rec_qty, pd.amount, pd.expiry_date,"
                    + "\tpd.batch_no, pd.sales_tax, pd.wht_tax "
                    + "FROM tbl_purchase_item_return_detail AS pd "
                    + "LEFT JOIN tbl_product AS p ON\tp.id = pd.product_id "
                    + "LEFT JOIN tbl_uom AS u ON \tpd.uom = u.id "
                    + "WHERE pd.purchase_id = '" + purchaseId + "'");
            // getDouble yields 0 for a NULL column, so missing price, quantity or tax values show
            // as 0 instead of failing the row.
            while (rs.next()) {
                String barcode = rs.getString("barcode");
                String item = rs.getString("p_name");
                String uom = rs.getString("category_name");
                double purPrice = rs.getDouble("pur_price");
                double qty = rs.getDouble("rec_qty");
                double amount = rs.getDouble("amount");
                double salesTax = rs.getDouble("sales_tax");
                double withholdingTax = rs.getDouble("wht_tax");
                // The total shown is derived from the stored amount and tax percentages, so
                // changing calcTotal changes every displayed total.
                double total = calcTotal(amount, salesTax, withholdingTax);
                LocalDate expiryDate = sql.getDateFormat(rs, "expiry_date");
                String batchNo = rs.getString("batch_no");
                PurchaseItemReturnOverAllModel orderModel = new PurchaseItemReturnOverAllModel(barcode, item,
                        batchNo, uom, purPrice, qty, amount, salesTax, withholdingTax, total, expiryDate);
                list.add(orderModel);
            }
        } catch (SQLException ex) {
            // On an SQL error the rows read so far are kept and returned, so the table may show a
            // partial list.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    private void cellFactory() {
        TableValueFormatter formatter = new TableValueFormatter();
        clmSrNo.setCellFactory(new LineNumbersCellFactory<>());
        // Each string must match a getter on PurchaseItemReturnOverAllModel exactly, including
        // case; "barCode" resolves to getBarCode and "receiveQTY" to getReceiveQTY.
        clmBarCode.setCellValueFactory(new PropertyValueFactory("barCode"));
        clmItem.setCellValueFactory(new PropertyValueFactory("item"));
        clmBatchNo.setCellValueFactory(new PropertyValueFactory("batchNo"));
        clmUOM.setCellValueFactory(new PropertyValueFactory("uom"));
        clmPurchasePrice.setCellValueFactory(new PropertyValueFactory("purchasePrice"));
        clmReceiveQTY.setCellValueFactory(new PropertyValueFactory("receiveQTY"));
        clmAmount.setCellValueFactory(new PropertyValueFactory("amount"));
        clmSalesTax.setCellValueFactory(new PropertyValueFactory("salesTax"));
        clmWithholdingTax.setCellValueFactory(new PropertyValueFactory("withholdingTax"));
        clmTotal.setCellValueFactory(new PropertyValueFactory("total"));
        clmExpiryDate.setCellValueFactory(new PropertyValueFactory("expiryDate"));

        // Formatting is applied after the value factories so each numeric and date column renders
        // through the shared formatter.
        formatter.getClmReturnValueAmount(clmPurchasePrice);
        formatter.getClmReturnValueQty(clmReceiveQTY);
        formatter.getClmReturnValueAmount(clmAmount);
        formatter.getClmReturnValueAmount(clmSalesTax);
        formatter.getClmReturnValueAmount(clmWithholdingTax);
        formatter.getClmReturnValueAmount(clmTotal);
        formatter.getClmReturnValueDate(clmExpiryDate);
    }

    /**
     * Sales tax is applied first and withholding tax is then compounded on the taxed figure:
     * amount 100, sales tax 10 gives 110, and withholding 2 adds 2.2 for 112.2, not 112.
     */
    double calcTotal(double amount, double salesTax, double withholdingTax) {
        ReturnValue rVal = new ReturnValue();
        Formatter fn = new Formatter();
        double totalAfterSalesTax = amount + ((amount * salesTax) / 100);
        double tAfterSTaxAndWTHTax = totalAfterSalesTax + ((totalAfterSalesTax * withholdingTax) / 100);
        return tAfterSTaxAndWTHTax;
    }

    public void getPurchaseItemReturnDetails() {
        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {
            String orderNo = "";
            String date = null;
            String supplierName = "";
            // Fetches the return's order number, date and supplier name for the header; the LEFT
            // JOIN keeps the return row even with no matching supplier.
            String query = "SELECT "
                    + "p.order_no, "
                    + "p.date, "
                    + "s.name "
                    + "FROM tbl_purchase_item_return AS p "
                    + "LEFT JOIN tbl_supplier AS s ON p.supplier_id = s.id "
                    + "WHERE p.id = '" + purchaseId + "'";
            ResultSet rs = dbCon.csExecuteQuery(con, query);
            // If no row matches, the defaults above stay, leaving an empty order number and
            // supplier and a blank date after the labels.
            if (rs.next()) {
                orderNo = rs.getString("order_no");
                date = sql.getDateFormatForReceipt(rs, "date");
                supplierName = rs.getString("name");
            }
            // set header labels
            if ("English".equals(model.getLanguageName())) {
                lblPurchaseId.setText("Purchase ID: " + purchaseId);
                lblOrderNo.setText("Order No: " + (orderNo == null ? "" : orderNo));
                lblDate.setText("Date: " + (date != null ? date.toString() : ""));
                lblSupplierName.setText("Supplier Name: " + (supplierName == null ? "" : supplierName));
            } else {
                // Reached for every language name other than the exact string English, including
                // null.
                lblPurchaseId.setText("خریداری آئی ڈی: " + purchaseId);
                lblOrderNo.setText("آرڈر نمبر: " + (orderNo == null ? "" : orderNo));
                lblDate.setText("تاریخ: " + (date != null ? date.toString() : ""));
                lblSupplierName.setText("سپلائر کا نام: " + (supplierName == null ? "" : supplierName));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

}
