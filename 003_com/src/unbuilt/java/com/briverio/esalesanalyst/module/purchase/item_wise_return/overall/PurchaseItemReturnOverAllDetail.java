/*
 * Shows a closable card listing the returned items of one purchase in a read-only table. The
 * constructor builds the layout and initUI ends by calling load. load wires the cancel button and
 * queues refresh and cellFactory with runLater, so the query runs only after the current UI event
 * finishes. That deferral lets the caller assign the public purchaseId, root and pane fields right
 * after construction.
 */
package com.briverio.esalesanalyst.module.purchase.item_wise_return.overall;

import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.TableValueFormatter;
import com.briverio.esalesanalyst.helper.TableViewSerialNo;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.setting.Setting;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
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

public class PurchaseItemReturnOverAllDetail {

    private final StackPane view;
    private VBox vbxMain;
    private VBox vbxctn;
    private HBox hbxHader;
    public Label lblHader;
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
     * Read by the query only when the deferred refresh runs, so it has to be set before control
     * returns to the event loop; left at 0 it selects rows for purchase_id '0'.
     */
    public int purchaseId;
    /**
     * root and pane are used only by the cancel action, which hides pane and removes this view
     * from root, so both must be assigned before the button can be pressed.
     */
    public StackPane root;
    public Pane pane;
    private Model model;
    private View hView;
    private Trans hTrans;
    private Connection dbCon;

    public PurchaseItemReturnOverAllDetail(Model model) {
        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        dbCon = new Connection(model);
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

        lblHader = new Label("Overall Detail");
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

        // An exact, case-sensitive match on the language name picks the '-ur' style classes for
        // the header and right box; any other name gets the plain classes.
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

        tblPurchaseView.getColumns().addAll(clmSrNo, clmBarCode, clmItem, clmBatchNo, clmUOM,
                clmPurchasePrice, cllmReceiveQTY, clmAmount, clmExpiryDate);

        hbxRight.getChildren().addAll(btnCancel);
        hbxHader.getChildren().addAll(lblHader, hbxRight);
        vbxctn.getChildren().addAll(hbxHader, tblPurchaseView);
        vbxMain.getChildren().addAll(vbxctn);

        // Outside desktop mode the card is tightened with smaller padding, negative insets on the
        // label and the root view, and a 270-pixel minimum table width.
        if (Setting.DESKTOP_RUN) {
            view.getChildren().addAll(vbxMain);
        } else {
            lblHader.setPadding(new Insets(-10, 1, -10, 1));
            vbxctn.setPadding(new Insets(5));
            vbxctn.setSpacing(0);
            VBox.setMargin(vbxctn, new Insets(5));
            view.setPadding(new Insets(-50, -50, -50, -50));
            view.getChildren().addAll(vbxMain);
            tblPurchaseView.setMinWidth(270);
            // Double.NEGATIVE_INFINITY is JavaFX's USE_PREF_SIZE, so the header label never
            // shrinks below its preferred width.
            lblHader.setMinWidth(Double.NEGATIVE_INFINITY);
        }
        load();
    }

    public StackPane getView() {
        return view;
    }

    private void load() {
        // Closing hides pane, detaches this view from root and calls buttonShortcut with all
        // nulls, replacing the call made at the end of load with btnCancel.
        btnCancel.setOnAction(event -> {
            pane.setVisible(false);
            root.getChildren().removeAll(view);
            hView.buttonShortcut(null, null, null, null, null, null);
        });
        Func fn = new Func(model);
        fn.getTForRead(tblPurchaseView, "tblOverAllPurchaseItemReturn");
        fn.getTForWrite(tblPurchaseView, "tblOverAllPurchaseItemReturn");
        Platform.runLater(() -> {
            refresh();
            cellFactory();
            btnCancel.requestFocus();
        });
        hView.buttonShortcut(null, null, null, null, null, btnCancel);
    }

    private void refresh() {
        Func fn = new Func(model);
        // Captured before setItems swaps in the new list so the same row position can be
        // reselected afterwards; with nothing selected the index is -1 and is passed on as is.
        int tableRow = tblPurchaseView.getSelectionModel().getSelectedIndex();
        ObservableList<PurchaseItemReturnOverAllModel> list = getOrderlList();
        tblPurchaseView.setItems(list);
        fn.selectTableRow(tblPurchaseView, tableRow);
    }

    /**
     * Builds a fresh list on each call. On SQLException it logs and returns the rows read before
     * the failure, which is an empty list if the query itself failed.
     */
    private ObservableList<PurchaseItemReturnOverAllModel> getOrderlList() {
        ObservableList<PurchaseItemReturnOverAllModel> list = FXCollections.observableArrayList();
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            // Left joins keep every return detail row even when its product or unit is missing, in
            // which case barcode, name or unit come back null; for example, purchaseId 42 gives
            // WHERE pd.purchase_id = '42'.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT p.barcode, p.p_name, u.category_name, pd.pur_price, pd.rec_qty, pd.amount, pd.expiry_date,\tpd.batch_no FROM tbl_purchase_item_return_detail AS pd LEFT JOIN tbl_product AS p ON\tp.id = pd.product_id LEFT JOIN tbl_uom AS u ON \tp.uom = u.id WHERE pd.purchase_id = '" + purchaseId + "'");
            while (rs.next()) {
                String barcode = rs.getString("barcode");
                String item = rs.getString("p_name");
                String uom = rs.getString("category_name");
                double purPrice = rs.getDouble("pur_price");
                // JDBC getDouble returns 0 for a SQL NULL, so a missing price, quantity or amount
                // shows as zero rather than empty.
                double qty = rs.getDouble("rec_qty");
                double amount = rs.getDouble("amount");
                LocalDate expiryDate = sql.getDateFormat(rs, "expiry_date");
                String batchNo = rs.getString("batch_no");
                PurchaseItemReturnOverAllModel orderModel = new PurchaseItemReturnOverAllModel(barcode, item, batchNo, uom, purPrice, qty, amount, expiryDate);
                list.add(orderModel);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    private void cellFactory() {
        TableViewSerialNo views = new TableViewSerialNo();
        TableValueFormatter formatter = new TableValueFormatter();
        // The serial column gets a cell factory instead of a value factory, so its cells do not
        // read any model property.
        clmSrNo.setCellFactory(views.new LineNumbersCellFactory());
        // Each PropertyValueFactory string is resolved by reflection to a getter on
        // PurchaseItemReturnOverAllModel, for example barCode to getBarCode and receiveQTY to
        // getReceiveQTY; a mismatch leaves that column's cells empty instead of failing.
        clmBarCode.setCellValueFactory(new PropertyValueFactory<>("barCode"));
        clmItem.setCellValueFactory(new PropertyValueFactory<>("item"));
        clmBatchNo.setCellValueFactory(new PropertyValueFactory<>("batchNo"));
        clmUOM.setCellValueFactory(new PropertyValueFactory<>("uom"));
        clmPurchasePrice.setCellValueFactory(new PropertyValueFactory<>("purchasePrice"));
        formatter.getClmReturnValueAmount(clmPurchasePrice);
        cllmReceiveQTY.setCellValueFactory(new PropertyValueFactory<>("receiveQTY"));
        formatter.getClmReturnValueQty(cllmReceiveQTY);
        clmAmount.setCellValueFactory(new PropertyValueFactory<>("amount"));
        formatter.getClmReturnValueAmount(clmAmount);
        clmExpiryDate.setCellValueFactory(new PropertyValueFactory<>("expiryDate"));
        formatter.getClmReturnValueDate(clmExpiryDate);
    }

}
