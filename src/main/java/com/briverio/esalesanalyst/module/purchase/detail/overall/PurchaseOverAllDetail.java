/*
 * Builds a purchase's overall-detail panel: a header with a cancel button, four labels for date,
 * supplier, purchase id and order number, and a table of the purchase's line items. The
 * constructor builds the layout and wires the cancel button, but the table query runs later
 * through Platform.runLater. So the caller must set purchaseId before that queued task runs, and
 * must call getPurchaseDetails itself to fill the labels. Rows come from a joined query over
 * purchase detail, product and unit tables and become PurchaseOverAllModel objects. Columns read
 * those objects through the getter names bound in cellFactory. Closing the panel relies on the
 * caller having set root and pane.
 */
package com.briverio.esalesanalyst.module.purchase.detail.overall;

import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.TableValueFormatter;
import com.briverio.esalesanalyst.helper.TableViewSerialNo;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.table.TableSettingsManager;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.setting.Setting;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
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

public class PurchaseOverAllDetail {

    /**
     * Created once in the constructor and returned by getView; the cancel handler removes this
     * same node from root, so the caller must add exactly this instance.
     */
    private final StackPane view;
    //<editor-fold defaultstate="collapsed" desc="Decleration">
    private VBox vbxMain;
    private VBox vbxctn;
    private HBox hbxHader;
    /**
     * Public so a caller can change the header text after construction; its initial text is fixed
     * English, unlike the translated column titles.
     */
    public Label lblHeader;
    public Label lblDate, lblSupplierName, lblPurchaseId, lblOrderNo;
    private HBox hbxImage;

    private JFXButton btnCancel;
    private HBox hbxRight;

    private TableView tblPurchaseView;
    private TableColumn clmSrNo;
    private TableColumn clmBarCode;
    private TableColumn clmItem;
    private TableColumn clmBatchNo;
    private TableColumn clmUOM;
    private TableColumn clmPurchasePrice;
    private TableColumn cllmReceiveQTY;
    private TableColumn clmAmount;
    private TableColumn clmExpiryDate;

    /**
     * Id of the purchase to show; it is read only when the table query and getPurchaseDetails run,
     * not in the constructor, so it can be assigned right after construction.
     */
    public int purchaseId;

    /**
     * Both must be assigned by the caller before the cancel button is pressed, because the handler
     * hides pane and removes view from root.
     */
    public StackPane root;
    public Pane pane;
    private Model model;
    private View hView;
    private Trans hTrans;
    private DbConnection dbCon;
    //</editor-fold>

    public PurchaseOverAllDetail(Model model) {
        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        dbCon = new DbConnection(model);
        // The field is assigned inside the call, so view is already set when initUI and load run
        // and when the cancel handler later reads it.
        initUI(view = new StackPane());
    }

    private void initUI(StackPane view) {
        vbxMain = new VBox(10);
        vbxctn = new VBox(10);
        hbxHader = new HBox();
        hbxRight = new HBox();
        hbxImage = new HBox();
        btnCancel = new JFXButton();
        hbxImage = new HBox();
        lblHeader = new Label("Overall Detail");
        lblDate = new Label();
        lblSupplierName = new Label();
        lblPurchaseId = new Label();
        lblOrderNo = new Label();

        tblPurchaseView = new TableView();
        clmSrNo = new TableColumn(hTrans.trans("serial"));
        clmItem = new TableColumn(hTrans.trans("product_name"));
        clmBarCode = new TableColumn(hTrans.trans("barcode"));
        clmBatchNo = new TableColumn(hTrans.trans("batch_no"));
        clmUOM = new TableColumn(hTrans.trans("uom"));
        clmPurchasePrice = new TableColumn(hTrans.trans("purchase_price_item"));
        cllmReceiveQTY = new TableColumn(hTrans.trans("receive_qty"));
        clmAmount = new TableColumn(hTrans.trans("amount"));
        clmExpiryDate = new TableColumn(hTrans.trans("expiry_date"));

        // Only the exact name Urdu selects the -ur style classes; every other language gets the
        // default header and right-box styles.
        if ("Urdu".equals(model.getLanguageName())) {
            hbxHader.getStyleClass().add("header-ur");
            hbxRight.getStyleClass().add("hbxRight-ur");
        } else {
            hbxHader.getStyleClass().add("header");
            hbxRight.getStyleClass().add("hbxRight");
        }
        vbxMain.setAlignment(Pos.CENTER);
        tblPurchaseView.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblPurchaseView.setTableMenuButtonVisible(true);
        tblPurchaseView.setPrefWidth(500);
        VBox.setVgrow(tblPurchaseView, Priority.ALWAYS);
        vbxMain.setPadding(new Insets(60));
        vbxctn.setStyle("-fx-background-color: white; -fx-background-radius: 10");
        vbxctn.setPadding(new Insets(10));
        VBox.setMargin(vbxctn, new Insets(10));
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        hbxImage.getStyleClass().add("ImgClose");
        btnCancel.getStyleClass().add("btnCancel");
        btnCancel.setGraphic(hbxImage);
        btnCancel.setMinSize(35, 35);

        // Nothing else in this class adds the columns to tblPurchaseView, so a new column has to
        // be listed here as well as bound in cellFactory; the string key names this table to
        // TableSettingsManager.
        new TableSettingsManager(model).initialize(tblPurchaseView, "tblOverAllPurchase", Arrays.asList(clmSrNo, clmBarCode, clmItem, clmBatchNo, clmUOM, clmPurchasePrice,
                cllmReceiveQTY, clmAmount, clmExpiryDate));
        hbxRight.getChildren().addAll(btnCancel);
        hbxHader.getChildren().addAll(lblHeader, hbxRight);
        vbxctn.getChildren().addAll(hbxHader, new HBox(40, lblDate, lblSupplierName), new HBox(40, lblPurchaseId, lblOrderNo), tblPurchaseView);
        vbxMain.getChildren().addAll(vbxctn);

        // In the non-desktop layout, padding and spacing shrink, and the -50 padding on view
        // cancels most of vbxMain's 60 padding, leaving about 10 on each side.
        if (Setting.DESKTOP_RUN()) {
            view.getChildren().addAll(vbxMain);
        } else {
            lblHeader.setPadding(new Insets(-10, 1, -10, 1));
            vbxctn.setPadding(new Insets(5));
            vbxctn.setSpacing(0);
            VBox.setMargin(vbxctn, new Insets(5));

            view.setPadding(new Insets(-50, -50, -50, -50));

            view.getChildren().addAll(vbxMain);

            tblPurchaseView.setMinWidth(270);
            lblHeader.setMinWidth(Region.USE_PREF_SIZE);

        }
        // Called last, so the button and table that load touches already exist.
        load();
    }

    public StackPane getView() {
        return view;
    }

    private void load() {
        // Hides pane and detaches view from root; buttonShortcut then gets null in every slot, in
        // place of the btnCancel passed at the end of load.
        btnCancel.setOnAction((ActionEvent event) -> {
            pane.setVisible(false);
            root.getChildren().removeAll(view);
            hView.buttonShortcut(null, null, null, null, null, null);
        });
        // Queued on the FX thread, so by the time it runs the caller has had the chance to set
        // purchaseId and place the view in a scene, which the query and requestFocus depend on.
        Platform.runLater(() -> {
            refresh();
            cellFactory();
            btnCancel.requestFocus();
        });
        hView.buttonShortcut(null, null, null, null, null, btnCancel);
    }

    private void refresh() {
        Func fn = new Func(model);
        // setItems clears the selection, so the index is captured first and handed back to
        // selectTableRow; with no selection it is -1.
        int tableRow = tblPurchaseView.getSelectionModel().getSelectedIndex();
        ObservableList<PurchaseOverAllModel> list = getOrderlList();
        tblPurchaseView.setItems(list);
        fn.selectTableRow(tblPurchaseView, tableRow);
    }

    /**
     * Runs one query per call and returns a fresh list; on SQLException the error is logged and
     * the rows read so far are returned, so an empty table can mean either no lines or a failed
     * query.
     */
    private ObservableList<PurchaseOverAllModel> getOrderlList() {
        ObservableList<PurchaseOverAllModel> list = FXCollections.observableArrayList();
        SQL sql = new SQL(model);
        // try-with-resources closes the connection whether the loop ends normally or throws.
        try (java.sql.Connection con = dbCon.getConnection()) {
            String barcode;
            String item;
            String uom;
            double purPrice;
            double qty;
            double amount;
            String batchNo;
            LocalDate expiryDate;

            // The LEFT JOINs keep a detail line even when its product or unit row is missing; in
            // that case barcode, name and unit come back null.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT p.barcode, p.p_name, u.category_name, pd.pur_price, "
                    + "pd.rec_qty, pd.amount, pd.expiry_date,\tpd.batch_no FROM tbl_purchase_detail AS pd LEFT JOIN "
                    + "tbl_product AS p ON\tp.id = pd.product_id LEFT JOIN tbl_uom AS u ON \tp.uom = u.id WHERE pd.purchase_id "
                    + "= '" + purchaseId + "'");
            while (rs.next()) {
                barcode = rs.getString("barcode");
                item = rs.getString("p_name");
                uom = rs.getString("category_name");
                // getDouble yields 0 for SQL NULL, so a missing price, quantity or amount shows as
                // zero.
                purPrice = rs.getDouble("pur_price");
                qty = rs.getDouble("rec_qty");
                amount = rs.getDouble("amount");
                expiryDate = sql.getDateFormat(rs, "expiry_date");
                batchNo = rs.getString("batch_no");
                // Argument order differs from the select order: batchNo goes third, matching the
                // constructor's (barCode, item, batchNo, uom, ...) signature.
                PurchaseOverAllModel orderModel = new PurchaseOverAllModel(barcode, item, batchNo, uom, purPrice, qty, amount, expiryDate);
                list.add(orderModel);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * The columns are raw TableColumn types, so these factory assignments are unchecked.
     */
    @SuppressWarnings("unchecked")
    private void cellFactory() {
        TableViewSerialNo views = new TableViewSerialNo();
        TableValueFormatter formatter = new TableValueFormatter();
        // The serial column gets a cell factory only, no value factory, so its cells take nothing
        // from PurchaseOverAllModel.
        clmSrNo.setCellFactory(views.new LineNumbersCellFactory<>());

        // Each PropertyValueFactory name is resolved by reflection to a getter of
        // PurchaseOverAllModel, for example barCode to getBarCode; a renamed getter leaves its
        // column blank instead of failing to compile.
        clmBarCode.setCellValueFactory(new PropertyValueFactory<>("barCode"));
        clmItem.setCellValueFactory(new PropertyValueFactory<>("item"));
        clmBatchNo.setCellValueFactory(new PropertyValueFactory<>("batchNo"));
        clmUOM.setCellValueFactory(new PropertyValueFactory<>("uom"));
        clmPurchasePrice.setCellValueFactory(new PropertyValueFactory<>("purchasePrice"));
        // Each formatter call follows its value factory and picks a display style by kind: amount
        // style for price and amount, quantity style for received quantity, date style for expiry.
        formatter.getClmReturnValueAmount(clmPurchasePrice);
        cllmReceiveQTY.setCellValueFactory(new PropertyValueFactory<>("receiveQTY"));
        formatter.getClmReturnValueQty(cllmReceiveQTY);
        clmAmount.setCellValueFactory(new PropertyValueFactory<>("amount"));
        formatter.getClmReturnValueAmount(clmAmount);
        clmExpiryDate.setCellValueFactory(new PropertyValueFactory<>("expiryDate"));
        formatter.getClmReturnValueDate(clmExpiryDate);
    }

    /**
     * Fills the four header labels from the purchase record; it must be called after purchaseId
     * is set.
     */
    public void getPurchaseDetails() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            String orderNo = "";
            String date = "";
            String supplierName = "";
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT p.order_no, p.date, s.name FROM tbl_purchase AS p "
                    + "LEFT JOIN tbl_supplier AS s ON p.supplier_id = s.id WHERE p.id = " + purchaseId);
            // At most one purchase row is read; if none matches, the labels still get their
            // captions with empty values.
            if (rs.next()) {
                orderNo = rs.getString("order_no") == null ? "" : rs.getString("order_no");
                date = sql.getDateFormatForReceipt(rs, "date");
                supplierName = rs.getString("name") == null ? "" : rs.getString("name");
            }
            // Only the exact name English gets English captions; any other language, not just
            // Urdu, gets the Urdu captions.
            if ("English".equals(model.getLanguageName())) {
                lblPurchaseId.setText("Purchase ID: " + purchaseId);
                lblOrderNo.setText("Order No: " + orderNo);
                // date is null-checked here because, unlike the two strings above, it comes from
                // getDateFormatForReceipt without a default.
                lblDate.setText("Date: " + (date == null ? "" : date));
                lblSupplierName.setText("Supplier Name: " + supplierName);
            } else {
                lblPurchaseId.setText("خریداری آئی ڈی: " + purchaseId);
                lblOrderNo.setText("آرڈر نمبر: " + orderNo);
                lblDate.setText("تاریخ: " + (date == null ? "" : date));
                lblSupplierName.setText("سپلائر کا نام: " + supplierName);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
