/*
 * Builds a detail panel that lists every line of one purchase return, read from the database by
 * purchaseId. The constructor creates the controls in initUI, which ends by calling load. load
 * wires the cancel button, table preferences and shortcuts, then defers the query, refresh and
 * cellFactory with Platform.runLater. Because of that deferral, a caller on the FX thread can
 * assign purchaseId right after construction and the query will still see it. The public root and
 * pane fields must be assigned before cancel is pressed, since only the cancel handler uses them.
 */
package com.briverio.esalesanalyst.module.purchase_return.overall;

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
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class PurchaseReturnOverAllDetail
{
    /**
     * Final, yet assigned inside the initUI call in the constructor, so the panel is built
     * straight into this field.
     */
    private final StackPane view;
    private VBox vbxMain;
    private VBox vbxctn;
    private HBox hbxHader;
    /**
     * Public, so a caller can retitle the header after construction.
     */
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
     * Read only inside getOrderlList, which runs later through Platform.runLater, so it must hold
     * the wanted return's id by then.
     */
    public int purchaseId;
    /**
     * root and pane are used only by the cancel handler: pane is hidden and this view is removed
     * from root.
     */
    public StackPane root;
    public Pane pane;

    private Model model;
    private View hView;
    private Trans hTrans;
    private Connection dbCon;

    public PurchaseReturnOverAllDetail(Model model)
    {
        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        dbCon = new Connection(model);
        initUI(view = new StackPane());
    }

    private void initUI(StackPane view)
    {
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

        // Urdu selects the "-ur" variants of the header and right-box style classes; every other
        // language gets the default classes.
        if("Urdu".equals(model.getLanguageName()))
        {
            hbxHader.getStyleClass().add("header-ur");
            hbxRight.getStyleClass().add("hbxRight-ur");
        }
        else
        {
            hbxHader.getStyleClass().add("header");
            hbxRight.getStyleClass().add("hbxRight");
        }

        vbxMain.setAlignment(Pos.CENTER);

        tblPurchaseView.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblPurchaseView.setTableMenuButtonVisible(true);
        tblPurchaseView.setPrefWidth(500);

        // Lets the table take all spare height inside vbxctn, so the header keeps its size.
        VBox.setVgrow(tblPurchaseView, Priority.ALWAYS);

        vbxMain.setPadding(new Insets(60));
        vbxctn.setStyle("-fx-background-color: white; -fx-background-radius: 10");
        vbxctn.setPadding(new Insets(10));
        VBox.setMargin(vbxctn, new Insets(10));
        // hbxRight grows to fill the header width left over after the title label, and the cancel
        // button sits inside it.
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        hbxImage.getStyleClass().add("ImgClose");
        btnCancel.getStyleClass().add("btnCancel");
        btnCancel.setGraphic(hbxImage);
        btnCancel.setMinSize(35, 35);

        // This order is the on-screen column order; cellFactory binds each column through its
        // field, not its position.
        tblPurchaseView.getColumns().addAll(clmSrNo,clmBarCode,clmItem,clmBatchNo,clmUOM,clmPurchasePrice,cllmReceiveQTY,clmAmount,clmExpiryDate);
        hbxRight.getChildren().addAll(btnCancel);
        hbxHader.getChildren().addAll(lblHader, hbxRight);

        vbxctn.getChildren().addAll(hbxHader,tblPurchaseView);
        vbxMain.getChildren().addAll(vbxctn);


        // Desktop runs keep the default spacing. Otherwise padding and margins shrink, and the
        // negative insets on the view and label pull them past their bounds. The table gets a
        // minimum width of 270, and the label cannot shrink below its preferred size.
        if (Setting.DESKTOP_RUN)
        {
            view.getChildren().addAll(vbxMain);
        }
        else
        {
            lblHader.setPadding(new Insets(-10,1,-10,1));
            vbxctn.setPadding(new Insets(5));
            vbxctn.setSpacing(0);
            VBox.setMargin(vbxctn, new Insets(5));
            view.setPadding(new Insets(-50,-50,-50,-50));
            view.getChildren().addAll(vbxMain);
            tblPurchaseView.setMinWidth(270);
            lblHader.setMinWidth(Region.USE_PREF_SIZE);
        }
        // Called last so every control it wires already exists.
        load();
    }

    public StackPane getView() {
        return view;
    }

    private void load()
    {
        // Closing hides the overlay pane, detaches this view from root and passes all nulls to
        // clear the shortcuts registered below.
        btnCancel.setOnAction(event -> {
            pane.setVisible(false);
            root.getChildren().removeAll(view);
            hView.buttonShortcut
                    (
                            null,
                            null,
                            null,
                            null,
                            null,
                            null
                    ); //Button Shortcut
        });

        Func fn = new Func(model);
        // Both calls use the key "tblOverAllPurchaseReturn", so the read and write of the saved
        // table layout refer to the same record.
        fn.getTForRead(tblPurchaseView, "tblOverAllPurchaseReturn"); //Get table user preferences
        fn.getTForWrite(tblPurchaseView, "tblOverAllPurchaseReturn");//Set table user preferences

        // Deferred until after the current FX event, so fields the caller sets right after the
        // constructor are in place. Refresh fills the items before cellFactory binds the columns.
        Platform.runLater(() ->
        {
            refresh();
            cellFactory();
            btnCancel.requestFocus();
        });
        //Button Shortcut
        hView.buttonShortcut
                (
                        null,
                        null,
                        null,
                        null,
                        null,
                        btnCancel
                );
    }

    private void refresh()
    {
        Func fn = new Func(model);
        // The selected index is taken before the items are replaced, so selectTableRow gets the
        // old position; it is -1 when nothing is selected.
        int tableRow = tblPurchaseView.getSelectionModel().getSelectedIndex();
        ObservableList<PurchaseReturnOverAllModel> list= getOrderlList();
        tblPurchaseView.setItems(list);
        fn.selectTableRow(tblPurchaseView, tableRow);
    }

    /**
     * Runs one query over the return's detail rows. Products and units are LEFT JOINed, so a
     * detail row with no matching product or unit still appears, with null barcode, name or unit.
     * The connection is closed by try-with-resources. On SQLException the error is logged and
     * whatever rows were read so far are returned, possibly none.
     */
    private ObservableList<PurchaseReturnOverAllModel> getOrderlList()
    {
        ObservableList<PurchaseReturnOverAllModel> list = FXCollections.observableArrayList();
        PurchaseReturnOverAllModel orderModel;
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection())
        {
            ResultSet rs = dbCon.csExecuteQuery(con,
                    "SELECT " +
                            "p.barcode, " +
                            "p.p_name, " +
                            "u.category_name, " +
                            "prd.pur_price, " +
                            "prd.rec_qty, " +
                            "prd.amount,  " +
                            "prd.expiry_date, " +
                            "prd.batch_no " +
                            "FROM tbl_purchase_return_detail AS prd " +
                            " LEFT JOIN tbl_product AS p ON" +
                            "\tp.id = prd.product_id" +
                            " LEFT JOIN tbl_uom AS u ON " +
                            "\tp.uom = u.id WHERE prd.purchase_id = '"+purchaseId+"'");
            while (rs.next())
            {
                String barcode = rs.getString("barcode");
                String item = rs.getString("p_name");
                String uom = rs.getString("category_name");
                // For SQL NULL, JDBC getDouble returns 0, so missing price, quantity or amount
                // shows as zero.
                double purPrice = rs.getDouble("pur_price");
                double qty = rs.getDouble("rec_qty");
                double amount = rs.getDouble("amount");
                LocalDate expiryDate = sql.getDateFormat(rs,"expiry_date");
                String batchNo = rs.getString("batch_no");

                // The constructor takes batchNo before uom, which differs from the SELECT order.
                orderModel = new PurchaseReturnOverAllModel(barcode,item, batchNo,uom,purPrice,qty,amount,expiryDate);
                list.add(orderModel);
            }
        }
        catch (SQLException ex)
        {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    private void cellFactory()
    {
        TableViewSerialNo views = new TableViewSerialNo();
        TableValueFormatter formatter = new TableValueFormatter();


        // The serial column has no value factory; its cells show line numbers.
        clmSrNo.setCellFactory(views.new LineNumbersCellFactory<>());
        // Each PropertyValueFactory name must match a getter on PurchaseReturnOverAllModel, for
        // example "barCode" to getBarCode and "receiveQTY" to getReceiveQTY. A mismatched name
        // leaves that column blank.
        clmBarCode.setCellValueFactory(new PropertyValueFactory<PurchaseReturnOverAllModel, String>("barCode"));
        clmItem.setCellValueFactory(new PropertyValueFactory<PurchaseReturnOverAllModel, String>("item"));
        clmBatchNo.setCellValueFactory(new PropertyValueFactory<PurchaseReturnOverAllModel, String>("batchNo"));
        clmUOM.setCellValueFactory(new PropertyValueFactory<PurchaseReturnOverAllModel, String>("uom"));
        clmPurchasePrice.setCellValueFactory(new PropertyValueFactory<PurchaseReturnOverAllModel, Double>("purchasePrice"));
        // Each value factory is set first, and the same column is then passed to
        // TableValueFormatter for its display.
        formatter.getClmReturnValueAmount(clmPurchasePrice);
        cllmReceiveQTY.setCellValueFactory(new PropertyValueFactory<PurchaseReturnOverAllModel, Double>("receiveQTY"));
        formatter.getClmReturnValueQty(cllmReceiveQTY);
        clmAmount.setCellValueFactory(new PropertyValueFactory<PurchaseReturnOverAllModel, Double>("amount"));
        formatter.getClmReturnValueAmount(clmAmount);
        clmExpiryDate.setCellValueFactory(new PropertyValueFactory<PurchaseReturnOverAllModel, String>("expiryDate"));
        formatter.getClmReturnValueDate(clmExpiryDate);
    }
}
