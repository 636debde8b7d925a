/*
 * Builds a modal detail card for one online order, stacked in a StackPane above a dimming layer,
 * and fills it from two databases. The caller constructs it and then sets the public order fields
 * plus root and pane. initUI lays out the card and calls load. load wires the close button and
 * queues otherVariableAction on the JavaFX thread. That deferred block binds the table columns,
 * loads the line items through refresh, fills the header labels through getInvoiceDetails and sets
 * up the image preview. Order rows come from the store server, while product names come from the
 * local database.
 */
package com.briverio.esalesanalyst.module.onlinestore.online_order.overall;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXTextArea;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.server.estore.ConnectionEStore;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.TableViewSerialNo;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.onlinestore.helper.PreviewImage;
import com.briverio.esalesanalyst.setting.Setting;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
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
import javafx.scene.image.Image;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class OnlineOrderOverallDetail {

    private final StackPane view;
    private VBox vbxMain,
            vbxctn, vbxcontent;
    private HBox hbxhader;
    private Label lblHader;
    private HBox hbxImage;
    private JFXButton btnCancel;

    public Label lblOrderNo, lblOrderBy, lblContactNo, lblAddress;
    private HBox hbxDate, hbxInvoice;
    private HBox hbxDateTime;
    public Label lblDateTime;
    private TableView< OnlineOrderOverallModel> tblInvoiceOverall;
    private TableColumn clmId, clmProduct, clmQty, clmPrice, clmTotal;
    private HBox hboxFutter;
    private JFXTextArea txtDescription;
    private VBox vbxTotal;
    private Label lbtTotal, lblCharges, lblBalance;
    private VBox vbxAmount;
    private Label lbtTotalAmount, lblChargesAmount, lblBalanceAmount;
    private HBox hbxImageButton;
    private JFXButton btnPreviewImage;
    /**
     * Supplied by the caller: the cancel handler removes view from root and hides pane, so both
     * must be assigned before the button is pressed.
     */
    public StackPane root;
    public Pane pane;
    /**
     * Translucent black layer stacked above the card and kept hidden until an image preview opens;
     * it is handed to PreviewImage so closing the preview can hide it again.
     */
    private Pane panePreviewImage;
    /**
     * Read only inside the deferred block queued by otherVariableAction and inside button
     * handlers, so the caller may assign them right after construction.
     */
    public int orderId;
    public String orderBy, address, description,dateTime;
    private Model model;
    private View hView;
    private Trans hTrans;
    private Connection dbCon;
    private ConnectionEStore dbConEStore;

    public OnlineOrderOverallDetail(Model model) {
        this.model = model;
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.dbCon = new Connection(model);
        this.dbConEStore = new ConnectionEStore(model);

        // Outer container: StackPane draws later children above earlier ones, which is how the
        // dimming layer and the preview image cover the card.
        this.view = new StackPane();
        initUI(view);
    }

    private void initUI(StackPane view) {
        panePreviewImage = new Pane();
        // Opacity 0.46 on a black background dims the card beneath without hiding it.
        panePreviewImage.setOpacity(0.46);
        panePreviewImage.setStyle("-fx-background-color: black");
        panePreviewImage.setVisible(false);
        vbxMain = new VBox(10);
        vbxctn = new VBox(10);
        hboxFutter = new HBox(10);
        txtDescription = new JFXTextArea();
        txtDescription.setPromptText("Description");
        txtDescription.setEditable(false);
        vbxTotal = new VBox(5);
        hbxhader = new HBox();
        vbxAmount = new VBox(5);
        vbxcontent = new VBox();
        tblInvoiceOverall = new TableView<>();
        hbxImage = new HBox();
        btnCancel = new JFXButton();
        lblOrderNo = new Label();
        lblDateTime = new Label();
        hbxDate = new HBox();
        hbxInvoice = new HBox();
        hbxDateTime = new HBox();
        lbtTotalAmount = new Label();
        lblChargesAmount = new Label();
        lblBalanceAmount = new Label();
        lblOrderNo = new Label();
        lblDateTime = new Label();
        lblOrderBy = new Label();
        lblContactNo = new Label();
        lblAddress = new Label();

        // addd padding
        view.setPadding(new Insets(0));
        vbxMain.setPadding(new Insets(100));
        VBox.setVgrow(vbxMain, Priority.ALWAYS);
        vbxctn.setStyle("-fx-background-color: white; -fx-background-radius: 10");
        vbxctn.setPadding(new Insets(10));
        VBox.setMargin(vbxctn, new Insets(10));
        hbxhader.setStyle("-fx-background-color: white;");
        vbxcontent.setAlignment(Pos.CENTER);
        // Set Hgrow
        HBox.setHgrow(vbxcontent, Priority.ALWAYS);
        HBox.setHgrow(vbxAmount, Priority.ALWAYS);
        HBox.setHgrow(vbxTotal, Priority.ALWAYS);
        HBox hbxRight = new HBox(10);
        hbxRight.getStyleClass().add("hbxRight-Button");

        // label
        lblHader = new Label(hTrans.trans("view_order"));

        // table columns
        clmId = new TableColumn(hTrans.trans("serial"));
        clmProduct = new TableColumn(hTrans.trans("product"));
        clmQty = new TableColumn(hTrans.trans("qty"));
        clmPrice = new TableColumn(hTrans.trans("price"));
        clmTotal = new TableColumn(hTrans.trans("total"));

        // lable
        lbtTotal = new Label(hTrans.trans("total_amount"));
        lblCharges = new Label(hTrans.trans("delivery_charges"));
        lblBalance = new Label(hTrans.trans("c_balance"));

        // set font
        lblOrderNo.getStyleClass().add("size_20");
        lblDateTime.getStyleClass().add("size_20");
        lblOrderBy.getStyleClass().add("size_20");
        lblContactNo.getStyleClass().add("size_20");
        lblAddress.getStyleClass().add("size_20");
        lbtTotal.getStyleClass().add("size_20");
        lblCharges.getStyleClass().add("size_20");
        lblBalance.getStyleClass().add("size_20");
        lbtTotalAmount.getStyleClass().add("size_20");
        lblChargesAmount.getStyleClass().add("size_20");
        lblBalanceAmount.getStyleClass().add("size_20");

        // Both branches put the description, the label column and the amount column into the
        // footer in the same order. Only the non-Urdu branch gives the two columns a 100-pixel
        // minimum width, and each branch uses its own header style class.
        if ("Urdu".equals(model.getLanguageName())) {
            lblHader.getStyleClass().add("label_urdhader");
            vbxTotal.setAlignment(Pos.CENTER_LEFT);
            vbxAmount.setAlignment(Pos.CENTER_RIGHT);
            vbxAmount.setPadding(new Insets(0, 60, 0, 0));
            vbxTotal.setPadding(new Insets(0, 0, 0, 60));
            hboxFutter.getChildren().addAll(txtDescription, vbxTotal, vbxAmount);
            hbxDate.setAlignment(Pos.TOP_LEFT);
            hbxDateTime.setAlignment(Pos.TOP_LEFT);
            hbxInvoice.setAlignment(Pos.TOP_LEFT);
        } else {
            vbxTotal.setMinWidth(100);
            vbxAmount.setMinWidth(100);
            lblHader.getStyleClass().add("label_hader");
            vbxAmount.setPadding(new Insets(0, 60, 0, 0));
            vbxTotal.setPadding(new Insets(0, 0, 0, 60));
            vbxTotal.setAlignment(Pos.CENTER_LEFT);
            vbxAmount.setAlignment(Pos.CENTER_RIGHT);
            hboxFutter.getChildren().addAll(txtDescription, vbxTotal, vbxAmount);
            hbxDate.setAlignment(Pos.TOP_LEFT);
            hbxDateTime.setAlignment(Pos.TOP_LEFT);
            hbxInvoice.setAlignment(Pos.TOP_LEFT);
        }

        lblHader.prefHeight(228);
        tblInvoiceOverall.setMinHeight(85);

        lblOrderNo.setPrefWidth(200);
        lblOrderNo.maxHeight(Double.MAX_VALUE);
        lblDateTime.maxHeight(Double.MAX_VALUE);
        HBox.setHgrow(lblAddress, Priority.ALWAYS);
        lblOrderBy.setPrefWidth(200);
        lblOrderBy.maxHeight(Double.MAX_VALUE);
        HBox.setHgrow(lblContactNo, Priority.ALWAYS);
        hbxDate.getChildren().addAll(lblOrderNo, lblContactNo);
        hbxInvoice.getChildren().addAll(lblOrderBy, lblAddress);

        hbxDateTime.getChildren().addAll(lblDateTime);

        btnCancel.getStyleClass().add("btnCancel");
        hbxImage.getStyleClass().add("ImgClose");

        // This later call replaces the 85-pixel minimum set above, so the table's minimum height
        // is 165.
        tblInvoiceOverall.setMinHeight(165);
        tblInvoiceOverall.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        tblInvoiceOverall.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblInvoiceOverall, Priority.ALWAYS);

        vbxTotal.getChildren().addAll(lbtTotal, lblCharges, lblBalance);
        vbxAmount.getChildren().addAll(lbtTotalAmount, lblChargesAmount, lblBalanceAmount);
        // The column order here is the display order, with the serial column first.
        tblInvoiceOverall.getColumns().addAll(clmId, clmProduct, clmQty, clmPrice, clmTotal);
        vbxcontent.getChildren().addAll(lblHader);

        btnCancel.setGraphic(hbxImage);
        btnCancel.setMinSize(35, 35);
        hbxRight.getChildren().addAll(btnCancel);
        hbxhader.getChildren().addAll(vbxcontent, hbxRight);
        hbxhader.setAlignment(Pos.CENTER);

        hbxImageButton = new HBox();
        btnPreviewImage = new JFXButton("Preview Image");
        hbxImageButton.getChildren().add(btnPreviewImage);

        vbxctn.getChildren().addAll(hbxhader, hbxDate, hbxInvoice, hbxDateTime, tblInvoiceOverall, hboxFutter, btnPreviewImage);
        vbxMain.getChildren().add(vbxctn);
        lblDateTime.setMinWidth(Double.NEGATIVE_INFINITY);

        // Both paths add the card before the dimming layer, so the layer stacks above the card
        // when it is shown.
        if (Setting.DESKTOP_RUN) {
            view.getChildren().addAll(vbxMain, panePreviewImage);
        } else {
            hbxRight.setSpacing(3);
            vbxctn.setSpacing(5);
            VBox.setMargin(vbxctn, new Insets(5));
            vbxctn.setPadding(new Insets(3));
            hboxFutter = new HBox(5);
            lblHader.setPrefHeight(30);
            lblHader.setMinWidth(Double.NEGATIVE_INFINITY);
            tblInvoiceOverall.setMinWidth(300);
            VBox.setMargin(vbxctn, new Insets(5));
            // Negative padding offsets the 100-pixel padding of vbxMain: 100 + (-100) leaves the
            // card only its 5-pixel margin from the view's edge on small screens.
            view.setPadding(new Insets(-100));
            view.getChildren().addAll(vbxMain, panePreviewImage);
            lblOrderNo.setMinWidth(Double.NEGATIVE_INFINITY);
            lblContactNo.setMinWidth(Double.NEGATIVE_INFINITY);
            lbtTotalAmount.setMinWidth(Double.NEGATIVE_INFINITY);
            lblAddress.setMinWidth(Double.NEGATIVE_INFINITY);
        }
        // Runs at the end of construction, so the cancel handler and the queued data load exist
        // before the caller receives the view.
        load();
    }

    public StackPane getView() {
        return view;
    }

    /**
     * Re-reads the line items on each call. selectFirst selects nothing when the order has no
     * rows.
     */
    public void refresh() {
        ObservableList< OnlineOrderOverallModel> list = getInvoiceViewModelList();
        tblInvoiceOverall.setItems(list);
        tblInvoiceOverall.getSelectionModel().selectFirst();
    }

    /**
     * Runs one local-database lookup per order row. For example, an order with three rows opens
     * one store connection and three local connections. If a lookup fails or the product id is
     * missing, the row is still listed with an empty name. A failure on the store query is logged,
     * and whatever rows were already collected are returned.
     */
    public ObservableList< OnlineOrderOverallModel> getInvoiceViewModelList() {
        ObservableList< OnlineOrderOverallModel> list = FXCollections.observableArrayList();
        Formatter formatter = new Formatter();
        String query = "SELECT * FROM tbl_order_detail where order_id = " + orderId;
        try (java.sql.Connection con = dbConEStore.getConnection();) {
            ResultSet rs = dbConEStore.csExecuteQuery(con, query);
            while (rs.next()) {
                String productName = "";
                // product names live in the local database, order details on the store server
                try (java.sql.Connection con2 = dbCon.getConnection();) {
                    ResultSet rs3 = dbCon.csExecuteQuery(con2, "SELECT p_name FROM tbl_product WHERE id = " + rs.getInt("product_id"));
                    if (rs3.next()) {
                        productName = rs3.getString("p_name");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                // Values are read as doubles and passed through Formatter, so the table holds
                // display strings rather than numbers.
                double qty2 = rs.getDouble("qty");
                double price2 = rs.getDouble("price");
                double amt2 = rs.getDouble("total_price");

                OnlineOrderOverallModel product_Wise_invoice = new OnlineOrderOverallModel(
                        productName,
                        formatter.getQtyVal(qty2).toPlainString(),
                        formatter.getAmtVal(price2).toPlainString(),
                        formatter.getAmtVal(amt2).toPlainString()
                );
                list.add(product_Wise_invoice);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    // .....................................................table View Cell Factories.............................
    private void cellFactory() {
        TableViewSerialNo views = new TableViewSerialNo();
        clmId.setCellFactory((views).new LineNumbersCellFactory<>());
        clmProduct.setCellValueFactory(new PropertyValueFactory("clmProduct"));
        clmQty.setCellValueFactory(new PropertyValueFactory("clmQty"));
        clmPrice.setCellValueFactory(new PropertyValueFactory("clmPrice"));
        clmTotal.setCellValueFactory(new PropertyValueFactory("clmTotal"));
    }

    /**
     * If no order row matches, all three labels show the formatted zero. If several rows match,
     * the last row's values win. sub_total is shown beside the total-amount caption and total_amt
     * beside the balance caption.
     */
    public void getAmountDetails() {
        String qury;
        double totalAmount = 0;
        double charges = 0;
        double balance = 0;
        Formatter formatter = new Formatter();
        try (java.sql.Connection con = dbConEStore.getConnection();) {
            qury = "SELECT sub_total, delivery_charges, total_amt  FROM tbl_order WHERE id='" + orderId + "'";
            ResultSet rs = dbConEStore.csExecuteQuery(con, qury);
            while (rs.next()) {
                totalAmount = rs.getDouble("sub_total");
                charges = rs.getDouble("delivery_charges");
                balance = rs.getDouble("total_amt");
            }
            lbtTotalAmount.setText(formatter.getAmtVal(totalAmount).toPlainString());
            lblChargesAmount.setText(formatter.getAmtVal(charges).toPlainString());
            lblBalanceAmount.setText(formatter.getAmtVal(balance).toPlainString());
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void load() {
        // Closing undoes the overlay the caller set up, then passes nulls for every shortcut slot
        // to clear what load registered.
        btnCancel.setOnAction((ActionEvent event) -> {
            root.getChildren().remove(view);
            pane.setVisible(false);
            hView.buttonShortcut(null, null, null, null, null, null);
        });
        otherVariableAction();
        // Registers btnCancel in the last shortcut slot of View while the card is open.
        hView.buttonShortcut(null, null, null, null, null, btnCancel);
    }

    public void otherVariableAction() {
        // runLater defers this work until the current JavaFX event finishes, so the public order
        // fields assigned after the constructor returns are the ones used. cellFactory runs before
        // refresh so that the first rows render through the bound factories.
        Platform.runLater(() -> {
            // .....................................................table View Cell Facttory ..................................
            cellFactory();
            refresh();
            getInvoiceDetails();
            btnCancel.requestFocus();

            // no image attached to the order: nothing to preview
            try (java.sql.Connection con = dbConEStore.getConnection();) {
                // The button is disabled only when the order row exists and its image is NULL.
                // When no order row exists, the button stays enabled, but clicking finds no row
                // and does nothing.
                ResultSet rs = dbConEStore.csExecuteQuery(con, "SELECT order_img FROM tbl_order WHERE id = " + orderId + " and order_img IS NULL");
                if (rs.next()) {
                    btnPreviewImage.setDisable(true);
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            btnPreviewImage.setOnAction((t) -> {
                try (java.sql.Connection con = dbConEStore.getConnection();) {
                    ResultSet rs = dbConEStore.csExecuteQuery(con, "SELECT order_img FROM tbl_order WHERE id = " + orderId + "");
                    if (rs.next()) {
                        // An empty blob (available() of 0) shows nothing. A fresh stream is
                        // fetched again for the Image itself.
                        if (rs.getBinaryStream("order_img") != null && rs.getBinaryStream("order_img").available() > 0) {
                            panePreviewImage.setVisible(true);
                            PreviewImage previewImage = new PreviewImage(model);
                            // Added after the dimming layer, so the preview draws on top. stkRoot
                            // and pane let PreviewImage remove itself and hide the dimming layer
                            // when closed.
                            view.getChildren().add(previewImage.getView());
                            previewImage.setImage(new Image(rs.getBinaryStream("order_img")));
                            previewImage.stkRoot = view;
                            previewImage.pane = panePreviewImage;
                            previewImage.btnClose.setVisible(true);
                        }
                    }
                } catch (SQLException | IOException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            });
        });
    }

    /**
     * The phone number is looked up by full name, matched against orderBy. The first match is
     * used, and when nothing matches the contact label shows an empty number. English gets English
     * prefixes, and every other language name gets the Urdu prefixes.
     */
    public void getInvoiceDetails() {
        try (java.sql.Connection con = dbConEStore.getConnection();) {
            String contactno = "";
            PreparedStatement ps = con.prepareStatement("SELECT phone_no FROM tbl_user WHERE full_name = ?");
            ps.setString(1, orderBy);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                contactno = rs.getString("phone_no");
            }
            if ("English".equals(model.getLanguageName())) {
                lblOrderNo.setText("Order No: " + orderId);
                lblDateTime.setText("Date Time: " + dateTime);
                lblOrderBy.setText("Order By: " + orderBy);
                lblContactNo.setText("Contact No: " + contactno);
                lblAddress.setText("Address: " + address);
            } else {
                lblOrderNo.setText("آرڈر نمبر: " + orderId);
                lblDateTime.setText("تاریخ وقت: " + dateTime);
                lblOrderBy.setText("بذریعہ آرڈر: " + orderBy);
                lblContactNo.setText("رابطہ نمبر: " + contactno);
                lblAddress.setText("پتہ: " + address);
            }
            // The description is shown in the read-only text area in the footer.
            txtDescription.setText(description);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

}
