/*
 * Builds a JavaFX panel that shows one memorized invoice: a title with a cancel button, a
 * date/receiver row, an invoice/salesman row, a line-item table and a footer of totals. The
 * constructor lays out the nodes and then calls load. load wires the cancel button, the shortcuts
 * and the table settings, and queues work on the FX thread that fills the table and the header
 * labels from the public orderId, date, customerName and salesMan fields. Line items come from
 * joining the memorized detail rows to products, and each row becomes a MemorizedOverallModel of
 * formatted strings. The caller owns root and pane: cancel removes this view from root and hides
 * pane.
 */
package com.briverio.esalesanalyst.module.invoice.memorized.overall;

import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.TableViewSerialNo;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.setting.Setting;

import java.sql.ResultSet;
import java.sql.SQLException;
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

public class MemorizedOverallDetail {

    private final StackPane view;

    private VBox vbxMain;
    private VBox vbxctn;
    private HBox hbxhader;

    private VBox vbxcontent;
    private Label lblHader;
    private HBox hbxImage;
    private JFXButton btnCancel;

    public Label lblDate;
    public Label lblInvoiceNo;
    public Label lblReceiver;
    public Label lblSalesMan;

    private HBox hbxDate;
    private HBox hbxInvoice;

    private TableView<MemorizedOverallModel> tblInvoiceOverall;
    private TableColumn clmId;
    private TableColumn clmProduct;
    private TableColumn clmQty;
    private TableColumn clmPrice;
    private TableColumn clmTotal;

    private HBox hboxFutter;

    private VBox vbxTotal;
    private Label lbtTotal;
    private Label lblCharges;
    private Label lblDiscount;
    private Label lblTax;
    private Label lblPayable;
    private Label lblPaid;
    private Label lblBalance;

    private VBox vbxAmount;
    private Label lbtTotalAmount;
    private Label lblChargesAmount;
    private Label lblDiscountAmount;
    private Label lblTaxAmount;
    private Label lblPayableAmount;
    private Label lblPaidAmount;
    private Label lblBalanceAmount;

    /**
     * root and pane are read only inside the cancel handler, so they must be set before the user
     * can press cancel.
     */
    public StackPane root;
    public Pane pane;
    /**
     * orderId and the three strings below are read by the work that load queues with
     * Platform.runLater, so they must be assigned before that queued work runs.
     */
    public int orderId;
    public String customerName;
    public String date;
    public String salesMan;

    private Model model;
    private View hView;
    private Trans hTrans;
    private Connection dbCon;

    public MemorizedOverallDetail(Model model) {
        this.model = model;
        hView = new View(this.model);
        hTrans = new Trans(this.model);
        dbCon = new Connection(this.model);
        // initUI ends by calling load, so the whole layout, the handlers and the queued data
        // loading are all set up inside the constructor.
        initUI(view = new StackPane());
    }

    private void initUI(StackPane view) {
        vbxMain = new VBox(10);
        vbxctn = new VBox(10);
        hboxFutter = new HBox(10);
        vbxTotal = new VBox(5);
        hbxhader = new HBox();
        vbxAmount = new VBox(5);

        vbxcontent = new VBox();
        tblInvoiceOverall = new TableView<>();
        hbxImage = new HBox();
        btnCancel = new JFXButton();
        lblDate = new Label();
        hbxDate = new HBox();
        hbxInvoice = new HBox();
        lbtTotalAmount = new Label();
        lblChargesAmount = new Label();
        lblDiscountAmount = new Label();
        lblTaxAmount = new Label();
        lblPayableAmount = new Label();
        lblPaidAmount = new Label();
        lblBalanceAmount = new Label();
        lblDate = new Label();
        lblInvoiceNo = new Label();
        lblReceiver = new Label();
        lblSalesMan = new Label();

        //---------------------------------------------------Layout view
        view.setPadding(new Insets(0));
        // The 100-pixel padding frames the card on the desktop; the compact branch below offsets
        // it with a negative padding on view.
        vbxMain.setPadding(new Insets(100));
        vbxctn.setStyle("-fx-background-color: white; -fx-background-radius: 10");
        vbxctn.setPadding(new Insets(10));
        VBox.setMargin(vbxctn, new Insets(10));
        hbxhader.setStyle("-fx-background-color: white;");
        vbxcontent.setAlignment(Pos.CENTER);
        HBox.setHgrow(vbxcontent, Priority.ALWAYS);
        HBox.setHgrow(vbxAmount, Priority.ALWAYS);
        HBox.setHgrow(vbxTotal, Priority.ALWAYS);

        HBox hbxRight = new HBox(10);
        hbxRight.getStyleClass().add("hbxRight-Button");

        lblHader = new Label(hTrans.trans("memorize_invoice_detail"));
        clmId = new TableColumn<MemorizedOverallModel, Integer>(hTrans.trans("serial"));
        clmProduct = new TableColumn(hTrans.trans("product"));
        clmQty = new TableColumn(hTrans.trans("qty"));
        clmPrice = new TableColumn(hTrans.trans("price"));
        clmTotal = new TableColumn(hTrans.trans("total"));

        lbtTotal = new Label(hTrans.trans("total_amount"));
        lblCharges = new Label(hTrans.trans("charges"));
        lblDiscount = new Label(hTrans.trans("discount"));
        lblTax = new Label(hTrans.trans("tax") + " :");
        lblPayable = new Label(hTrans.trans("payable"));
        lblPaid = new Label(hTrans.trans("paid"));
        lblBalance = new Label(hTrans.trans("c_balance"));

        lblDate.getStyleClass().add("size_20");
        lblInvoiceNo.getStyleClass().add("size_20");
        lblReceiver.getStyleClass().add("size_20");
        lblSalesMan.getStyleClass().add("size_20");

        lbtTotal.getStyleClass().add("size_20");
        lblCharges.getStyleClass().add("size_20");
        lblDiscount.getStyleClass().add("size_20");
        lblTax.getStyleClass().add("size_20");
        lblPayable.getStyleClass().add("size_20");
        lblPaid.getStyleClass().add("size_20");
        lblBalance.getStyleClass().add("size_20");
        lbtTotalAmount.getStyleClass().add("size_20");
        lblChargesAmount.getStyleClass().add("size_20");
        lblDiscountAmount.getStyleClass().add("size_20");
        lblTaxAmount.getStyleClass().add("size_20");
        lblPayableAmount.getStyleClass().add("size_20");
        lblPaidAmount.getStyleClass().add("size_20");
        lblBalanceAmount.getStyleClass().add("size_20");
        // Both branches give the footer and the two info rows the same alignment and padding; they
        // differ only in the style class given to the title label.
        if ("Urdu".equals(model.getLanguageName())) {
            lblHader.getStyleClass().add("label_urdhader");
            vbxTotal.setAlignment(Pos.CENTER_LEFT);
            vbxAmount.setAlignment(Pos.CENTER_RIGHT);

            vbxAmount.setPadding(new Insets(0, 60, 0, 0));
            vbxTotal.setPadding(new Insets(0, 0, 0, 60));
            // Captions go left and amounts go right, so a footer row reads as a caption followed
            // by its amount.
            hboxFutter.getChildren().addAll(vbxTotal, vbxAmount);

            hbxDate.setAlignment(Pos.TOP_LEFT);
            hbxInvoice.setAlignment(Pos.TOP_LEFT);
        } else {
            lblHader.getStyleClass().add("label_hader");
            vbxAmount.setPadding(new Insets(0, 60, 0, 0));
            vbxTotal.setPadding(new Insets(0, 0, 0, 60));
            vbxTotal.setAlignment(Pos.CENTER_LEFT);
            vbxAmount.setAlignment(Pos.CENTER_RIGHT);
            hboxFutter.getChildren().addAll(vbxTotal, vbxAmount);
            hbxDate.setAlignment(Pos.TOP_LEFT);
            hbxInvoice.setAlignment(Pos.TOP_LEFT);
        }

        lblHader.prefHeight(228);
        tblInvoiceOverall.setMinHeight(85);

        lblDate.setPrefWidth(200);
        lblDate.maxHeight(Double.MAX_VALUE);
        // The date and invoice labels have a fixed preferred width of 200, and the receiver and
        // salesman labels grow into the rest of their rows, so the second column lines up across
        // both rows.
        HBox.setHgrow(lblSalesMan, Priority.ALWAYS);

        lblInvoiceNo.setPrefWidth(200);
        lblInvoiceNo.maxHeight(Double.MAX_VALUE);
        HBox.setHgrow(lblReceiver, Priority.ALWAYS);

        hbxDate.getChildren().addAll(lblDate, lblReceiver);

        hbxInvoice.getChildren().addAll(lblInvoiceNo, lblSalesMan);

        btnCancel.getStyleClass().add("btnCancel");
        hbxImage.getStyleClass().add("ImgClose");

        // This later call sets the effective minimum height to 165, replacing the 85 set above;
        // VGrow then lets the table take any spare vertical space.
        tblInvoiceOverall.setMinHeight(165);
        // The menu button lets the user show or hide columns from the table header.
        tblInvoiceOverall.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblInvoiceOverall, Priority.ALWAYS);

        // The captions here and the amounts on the next line pair up by position, so any entry
        // added, removed or reordered must be changed in both lists.
        vbxTotal.getChildren().addAll(lbtTotal, lblCharges, lblDiscount, lblTax, lblPayable, lblPaid, lblBalance);
        vbxAmount.getChildren().addAll(lbtTotalAmount, lblChargesAmount, lblDiscountAmount, lblTaxAmount, lblPayableAmount, lblPaidAmount, lblBalanceAmount);

        tblInvoiceOverall.getColumns().addAll(clmId, clmProduct, clmQty, clmPrice, clmTotal);
        vbxcontent.getChildren().addAll(lblHader);

        btnCancel.setGraphic(hbxImage);
        btnCancel.setMinSize(35, 35);
        hbxRight.getChildren().addAll(btnCancel);

        // vbxcontent grows horizontally, which pushes the cancel button to the right edge of the
        // header.
        hbxhader.getChildren().addAll(vbxcontent, hbxRight);

        // This sets the vertical order of the card: header, date/receiver row, invoice/salesman
        // row, table, footer.
        vbxctn.getChildren().addAll(hbxhader, hbxDate, hbxInvoice, tblInvoiceOverall, hboxFutter);

        vbxMain.getChildren().add(vbxctn);

        if (Setting.DESKTOP_RUN) {
            view.getChildren().add(vbxMain);
        } else {
            // compact layout when not running on the desktop
            hbxRight.setSpacing(3);
            lblHader.prefHeight(10);
            vbxctn.setPadding(new Insets(3));
            hboxFutter = new HBox(5);
            lblHader.setMinWidth(Region.USE_PREF_SIZE);
            tblInvoiceOverall.setMinWidth(300);
            lblHader.setMinWidth(Region.USE_PREF_SIZE);
            // A negative padding of 100 offsets the 100-pixel padding on vbxMain, so the card can
            // use the smaller screen area.
            view.setPadding(new Insets(-100));
            view.getChildren().add(vbxMain);

            // USE_PREF_SIZE keeps these labels at their preferred width, so they are not shrunk
            // and truncated when space is tight.
            lblDate.setMinWidth(Region.USE_PREF_SIZE);
            lblReceiver.setMinWidth(Region.USE_PREF_SIZE);

            lblDiscount.setMinWidth(Region.USE_PREF_SIZE);
            lblPayable.setMinWidth(Region.USE_PREF_SIZE);

            lbtTotalAmount.setMinWidth(Region.USE_PREF_SIZE);
            lblSalesMan.setMinWidth(Region.USE_PREF_SIZE);

            lblPaid.setMinWidth(Region.USE_PREF_SIZE);
            lblBalance.setMinWidth(Region.USE_PREF_SIZE);
        }

        // load is called at the end because it needs btnCancel and tblInvoiceOverall, which are
        // created above.
        load();
    }

    public StackPane getView() {
        return view;
    }

    /**
     * Replaces the table's items with a fresh query result and selects the first row; when the
     * list is empty, no row is selected.
     */
    public void refresh() {
        ObservableList<MemorizedOverallModel> list = getInvoiceViewModelList();
        tblInvoiceOverall.setItems(list);
        tblInvoiceOverall.getSelectionModel().selectFirst();
    }

    /**
     * Runs one query per call and builds a new list. On SQLException the error is logged and the
     * rows read so far are returned, which may be an empty list.
     */
    public ObservableList<MemorizedOverallModel> getInvoiceViewModelList() {
        ObservableList<MemorizedOverallModel> list = FXCollections.observableArrayList();
        new SQL(this.model);
        Formatter formatter = new Formatter();
        // The join pulls the product name from tbl_product by p_id and keeps only the detail rows
        // whose invoice_id equals orderId.
        String qury = "SELECT p.p_name, qty, price, amt FROM tbl_memorize_invoice_detail AS m INNER JOIN tbl_product AS p ON m.p_id = p.id WHERE m.invoice_id = '" + orderId + "'";
        // try-with-resources closes the connection when the loop ends or fails.
        try (java.sql.Connection con = dbCon.getConnection();) {
            ResultSet rs = dbCon.csExecuteQuery(con, qury);

            while (rs.next()) {
                double qty = rs.getDouble("qty");
                double price = rs.getDouble("price");
                double total = rs.getDouble("amt");
                String productName = rs.getString("p_name");
                // Quantities go through getQtyVal and prices and totals through getAmtVal, so each
                // table cell holds display text, not a number.
                MemorizedOverallModel product_Wise_invoice = new MemorizedOverallModel(productName, formatter.getQtyVal(qty).toPlainString(),
                        formatter.getAmtVal(price).toPlainString(), formatter.getAmtVal(total).toPlainString());
                list.add(product_Wise_invoice);
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    private void cellFactory() {
        TableViewSerialNo views = new TableViewSerialNo();
        // The serial column gets a line-number cell factory, so it shows the row position in the
        // table, not a database id.
        clmId.setCellFactory(views.new LineNumbersCellFactory<>());
        // These property names resolve to the getClmProduct, getClmQty, getClmPrice and
        // getClmTotal getters in MemorizedOverallModel; renaming a getter leaves its column blank.
        clmProduct.setCellValueFactory(new PropertyValueFactory("clmProduct"));
        clmQty.setCellValueFactory(new PropertyValueFactory("clmQty"));
        clmPrice.setCellValueFactory(new PropertyValueFactory("clmPrice"));
        clmTotal.setCellValueFactory(new PropertyValueFactory("clmTotal"));
    }

    /**
     * Reads the invoice header row for orderId and writes seven formatted amounts into the footer
     * labels. If no row matches, every label shows the formatted zero. On SQLException the labels
     * keep their previous text.
     */
    public void getAmountDetails() {
        double totalAmount = 0;
        double paidAmount = 0;
        double charges = 0;
        double discount = 0;
        double payable = 0;
        double balance = 0;
        double afterChares = 0;
        double tax = 0;
        Formatter formatter = new Formatter();
        try (java.sql.Connection con = dbCon.getConnection();) {
            new SQL(this.model);
            String qury = "SELECT *  FROM tbl_memorize_invoice WHERE id='" + orderId + "'";
            ResultSet rs = dbCon.csExecuteQuery(con, qury);
            // Each matching row overwrites the locals, so if several rows match, the last one read
            // wins.
            while (rs.next()) {
                totalAmount = rs.getDouble("total");
                paidAmount = rs.getDouble("paid");
                charges = rs.getDouble("charges");
                payable = rs.getDouble("payable");
                tax = rs.getDouble("tax");
                afterChares = totalAmount + charges;
                // A stored flat discount of zero or less means the discount is a percentage of
                // total plus charges. For example, total 1000, charges 50 and discount_in_per 10
                // give 1050 × 10 / 100 = 105.
                if (rs.getDouble("discount") <= 0) {
                    discount = (afterChares * rs.getDouble("discount_in_per")) / 100;
                    // The balance is payable minus paid in both branches, and payable is taken as
                    // stored rather than recomputed. For example, payable 945 and paid 900 give a
                    // balance of 45.
                    balance = payable - paidAmount;
                } else {
                    discount = rs.getDouble("discount");
                    balance = payable - paidAmount;
                }
            }
            lbtTotalAmount.setText(formatter.getAmtVal(totalAmount).toPlainString());
            lblChargesAmount.setText(formatter.getAmtVal(charges).toPlainString());
            lblDiscountAmount.setText(formatter.getAmtVal(discount).toPlainString());
            lblTaxAmount.setText(formatter.getAmtVal(tax).toPlainString());
            lblPayableAmount.setText(formatter.getAmtVal(payable).toPlainString());
            lblPaidAmount.setText(formatter.getAmtVal(paidAmount).toPlainString());
            lblBalanceAmount.setText(formatter.getAmtVal(balance).toPlainString());
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void load() {
        // Cancel removes this view from root, hides pane, and passes all nulls to buttonShortcut,
        // which unassigns the cancel button set below.
        btnCancel.setOnAction(event -> {
            root.getChildren().remove(view);
            pane.setVisible(false);
            hView.buttonShortcut(null, null, null, null, null, null);
        });
        otherVariableAction();
        // btnCancel is passed in the sixth slot while this view is open.
        hView.buttonShortcut(null, null, null, null, null, btnCancel);
        Func fn = new Func(this.model);
        // The read and write calls receive the same table and key string.
        fn.getTForRead(tblInvoiceOverall, "tblInvoiceMemorizedOverAll");
        fn.getTForWrite(tblInvoiceOverall, "tblInvoiceMemorizedOverAll");
    }

    public void otherVariableAction() {
        // The work is deferred to the FX thread, which gives the caller time to set orderId and
        // the display fields after construction. cellFactory runs before refresh so the columns
        // can render the items that refresh sets.
        Platform.runLater(() -> {
            cellFactory();
            refresh();
            getInvoiceDetails();
            btnCancel.requestFocus();
        });
    }

    public void getInvoiceDetails() {
        // Only the exact value "English" gets the English captions; any other language name,
        // including null, gets the fixed captions in the else branch.
        if ("English".equals(model.getLanguageName())) {
            lblDate.setText("Date: " + date);
            lblInvoiceNo.setText("M. Invoice #: " + orderId);
            lblReceiver.setText("Receiver: " + customerName);
            lblSalesMan.setText("Sales Man: " + salesMan);
        } else {
            lblDate.setText("تاریخ:  " + date);
            lblInvoiceNo.setText("ایم انوائس #: " + orderId);
            lblReceiver.setText("وصول کنندہ:  " + customerName);
            lblSalesMan.setText("سیلزمین کا نام:  " + salesMan);
        }
    }
}
