/*
 * Builds a JavaFX detail view of one online order, made of a header with order number, customer,
 * contact, address and date, a table of ordered items, a footer with the description and amounts,
 * and an image preview button. The constructor lays everything out in initUI, which ends by
 * calling load. load wires the cancel button, and otherVariableAction defers column binding, item
 * loading, header filling and the image check to Platform.runLater. The queries read the public
 * fields orderId, orderBy, address, description and dateTime only in that deferred task or in
 * button handlers, so the caller can assign them after construction. Item rows come from
 * tbl_order_detail through the store connection, and each product name comes from a second query
 * on the other connection.
 */
package com.briverio.esalesanalyst.module.onlinestore.online_order.overall;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXTextArea;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.server.estore.ConnectionEStore;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.LineNumbersCellFactory;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.table.TableSettingsManager;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.onlinestore.helper.PreviewImage;
import com.briverio.esalesanalyst.setting.Setting;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Control;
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

    /**
     * Stack returned by getView: the main content sits at the bottom, the dimming overlay above
     * it, and a PreviewImage view is pushed on top when the preview opens.
     */
    private final StackPane view;

    private JFXButton btnCancel;
    public Label lblOrderNo;
    public Label lblOrderBy;
    public Label lblContactNo;
    public Label lblAddress;
    public Label lblDateTime;
    private TableView<OnlineOrderOverallModel> tblInvoiceOverall;
    private TableColumn<OnlineOrderOverallModel, Integer> clmId;
    private TableColumn<OnlineOrderOverallModel, String> clmProduct;
    private TableColumn<OnlineOrderOverallModel, String> clmQty;
    private TableColumn<OnlineOrderOverallModel, String> clmPrice;
    private TableColumn<OnlineOrderOverallModel, String> clmTotal;
    private JFXTextArea txtDescription;
    private Label lbtTotalAmount;
    private Label lblChargesAmount;
    private Label lblBalanceAmount;
    private JFXButton btnPreviewImage;

    /**
     * Set by the caller: the cancel handler removes view from root and hides pane, so both must be
     * non-null before cancel is pressed.
     */
    public StackPane root;
    public Pane pane;
    /**
     * Semi-transparent black layer that stays hidden until an image preview opens; it is handed to
     * PreviewImage along with the stack.
     */
    private Pane panePreviewImage;

    /**
     * Key for every query in this class, so it must be set before the deferred task in
     * otherVariableAction runs.
     */
    public int orderId;
    /**
     * Used both as label text and as the full_name value when looking up the customer's phone
     * number.
     */
    public String orderBy;
    public String address;
    public String description;
    public String dateTime;

    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final DbConnection dbCon;
    private final ConnectionEStore dbConEStore;

    /**
     * Creates the helpers from the shared model first, because initUI uses hTrans for captions and
     * load runs at the end of initUI.
     */
    public OnlineOrderOverallDetail(Model model) {

        this.model = model;
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.dbCon = new DbConnection(model);
        this.dbConEStore = new ConnectionEStore(model);

        view = new StackPane();
        initUI(view);
    }

    /**
     * Builds the node tree once, applies the layout for the language and the run mode, then calls
     * load to attach handlers and schedule data loading.
     */
    private void initUI(StackPane view) {

        panePreviewImage = new Pane();
        // The 0.46 opacity on black dims the order content behind an open preview without hiding
        // it.
        panePreviewImage.setOpacity(0.46);
        panePreviewImage.setStyle("-fx-background-color: black");
        panePreviewImage.setVisible(false);

        VBox vbxMain = new VBox(10);
        VBox vbxContentMain = new VBox(10);
        HBox hbxFooter = new HBox(10);
        txtDescription = new JFXTextArea();
        txtDescription.setPromptText("Description");
        txtDescription.setEditable(false);
        VBox vbxTotal = new VBox(5);
        HBox hbxHeader = new HBox();
        VBox vbxAmount = new VBox(5);
        VBox vbxContent = new VBox();
        tblInvoiceOverall = new TableView<>();
        HBox hbxImage = new HBox();
        btnCancel = new JFXButton();
        lblOrderNo = new Label();
        lblDateTime = new Label();
        HBox hbxDate = new HBox();
        HBox hbxInvoice = new HBox();
        HBox hbxDateTime = new HBox();
        lbtTotalAmount = new Label();
        lblChargesAmount = new Label();
        lblBalanceAmount = new Label();

        lblOrderNo = new Label();
        lblDateTime = new Label();
        lblOrderBy = new Label();
        lblContactNo = new Label();
        lblAddress = new Label();

        view.setPadding(new Insets(0));
        vbxMain.setPadding(new Insets(100));
        VBox.setVgrow(vbxMain, Priority.ALWAYS);
        vbxContentMain.setStyle("-fx-background-color: white; -fx-background-radius: 10");
        vbxContentMain.setPadding(new Insets(10));
        VBox.setMargin(vbxContentMain, new Insets(10));
        hbxHeader.setStyle("-fx-background-color: white;");

        vbxContent.setAlignment(Pos.CENTER);
        HBox.setHgrow(vbxContent, Priority.ALWAYS);
        HBox.setHgrow(vbxAmount, Priority.ALWAYS);
        HBox.setHgrow(vbxTotal, Priority.ALWAYS);
        HBox hbxRight = new HBox(10);
        hbxRight.getStyleClass().add("hbxRight-Button");

        Label lblHeader = new Label(hTrans.trans("view_order"));
        clmId = new TableColumn<>(hTrans.trans("serial"));
        clmProduct = new TableColumn<>(hTrans.trans("product"));
        clmQty = new TableColumn<>(hTrans.trans("qty"));
        clmPrice = new TableColumn<>(hTrans.trans("price"));
        clmTotal = new TableColumn<>(hTrans.trans("total"));
        Label lbtTotal = new Label(hTrans.trans("total_amount"));
        Label lblCharges = new Label(hTrans.trans("delivery_charges"));
        Label lblBalance = new Label(hTrans.trans("c_balance"));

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

        // Urdu gets its own header style class; only the other branch gives both amount columns a
        // minimum width of 100, while padding and alignment are the same in both.
        if ("Urdu".equals(model.getLanguageName())) {
            lblHeader.getStyleClass().add("label_urdhader");
            vbxTotal.setAlignment(Pos.CENTER_LEFT);
            vbxAmount.setAlignment(Pos.CENTER_RIGHT);
            vbxAmount.setPadding(new Insets(0, 60, 0, 0));
            vbxTotal.setPadding(new Insets(0, 0, 0, 60));
        } else {
            vbxTotal.setMinWidth(100);
            vbxAmount.setMinWidth(100);
            lblHeader.getStyleClass().add("label_hader");
            vbxAmount.setPadding(new Insets(0, 60, 0, 0));
            vbxTotal.setPadding(new Insets(0, 0, 0, 60));
            vbxTotal.setAlignment(Pos.CENTER_LEFT);
            vbxAmount.setAlignment(Pos.CENTER_RIGHT);
        }

        // Footer order is description, then the caption column, then the value column, with both
        // columns padded 60 away from their outer side.
        hbxFooter.getChildren().addAll(txtDescription, vbxTotal, vbxAmount);

        hbxDate.setAlignment(Pos.TOP_LEFT);
        hbxDateTime.setAlignment(Pos.TOP_LEFT);
        hbxInvoice.setAlignment(Pos.TOP_LEFT);
        lblHeader.prefHeight(228);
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
        tblInvoiceOverall.setMinHeight(165);
        tblInvoiceOverall.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        tblInvoiceOverall.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblInvoiceOverall, Priority.ALWAYS);

        // Captions and values are added in the same order (total, charges, balance), so each
        // caption sits level with its amount.
        vbxTotal.getChildren().addAll(lbtTotal, lblCharges, lblBalance);
        vbxAmount.getChildren().addAll(lbtTotalAmount, lblChargesAmount, lblBalanceAmount);

        TableSettingsManager tableSettingsManager = new TableSettingsManager(model);
        // Registers the table and its five columns with the settings manager under the name
        // "tblInvoiceOverall".
        tableSettingsManager.initialize(tblInvoiceOverall, "tblInvoiceOverall", Arrays.asList(clmId, clmProduct, clmQty,
                clmPrice, clmTotal));

        vbxContent.getChildren().addAll(lblHeader);
        btnCancel.setGraphic(hbxImage);
        btnCancel.setMinSize(35, 35);
        hbxRight.getChildren().addAll(btnCancel);
        hbxHeader.getChildren().addAll(vbxContent, hbxRight);
        hbxHeader.setAlignment(Pos.CENTER);
        HBox hbxImageButton = new HBox();
        btnPreviewImage = new JFXButton("Preview Image");
        hbxImageButton.getChildren().add(btnPreviewImage);
        vbxContentMain.getChildren().addAll(hbxHeader, hbxDate, hbxInvoice, hbxDateTime, tblInvoiceOverall, hbxFooter,
                btnPreviewImage);
        vbxMain.getChildren().add(vbxContentMain);

        lblDateTime.setMinWidth(Control.USE_PREF_SIZE);
        // Desktop runs keep the roomy layout; any other run mode tightens spacing, margins and
        // padding and keeps key labels from shrinking below their preferred width.
        if (Setting.DESKTOP_RUN()) {
            view.getChildren().addAll(vbxMain, panePreviewImage);
        } else {
            // Compact layout for non-desktop runs
            hbxRight.setSpacing(3);
            vbxContentMain.setSpacing(5);
            VBox.setMargin(vbxContentMain, new Insets(5));
            vbxContentMain.setPadding(new Insets(3));
            lblHeader.setPrefHeight(30);
            lblHeader.setMinWidth(Control.USE_PREF_SIZE);
            tblInvoiceOverall.setMinWidth(300);
            VBox.setMargin(vbxContentMain, new Insets(5));
            // A padding of -100 on the stack offsets the 100 padding set on vbxMain, so the
            // compact layout spends little space on outer margins.
            view.setPadding(new Insets(-100));
            view.getChildren().addAll(vbxMain, panePreviewImage);

            lblOrderNo.setMinWidth(Control.USE_PREF_SIZE);
            lblContactNo.setMinWidth(Control.USE_PREF_SIZE);

            lbtTotalAmount.setMinWidth(Control.USE_PREF_SIZE);

            lblAddress.setMinWidth(Control.USE_PREF_SIZE);
        }
        // Runs from the constructor, so handlers are attached before the caller has set orderId
        // and the other fields.
        load();
    }

    public StackPane getView() {
        return view;
    }

    /**
     * Replaces the table items with a fresh query result; on an empty list selectFirst selects
     * nothing.
     */
    public void refresh() {
        ObservableList<OnlineOrderOverallModel> list = getInvoiceViewModelList();
        tblInvoiceOverall.setItems(list);
        tblInvoiceOverall.getSelectionModel().selectFirst();
    }

    /**
     * Runs one query for the order's detail rows plus one product-name query per row, so an order
     * with 3 items costs 4 queries. A failed name lookup still adds the row, with an empty product
     * name. If the outer query fails, the rows read so far are returned, which may be an empty
     * list.
     */
    public ObservableList<OnlineOrderOverallModel> getInvoiceViewModelList() {

        ObservableList<OnlineOrderOverallModel> list = FXCollections.observableArrayList();
        Formatter formatter = new Formatter();
        String query = "SELECT * FROM tbl_order_detail where order_id = " + orderId;
        try (Connection con = dbConEStore.getConnection()) {
            ResultSet rs = dbConEStore.csExecuteQuery(con, query);
            while (rs.next()) {
                // Remains empty when no product row matches product_id or the name lookup throws.
                String productName = "";
                try (Connection con1 = dbCon.getConnection()) {
                    ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT p_name FROM tbl_product WHERE id = " +
                            rs.getInt("product_id"));
                    if (rs1.next()) {
                        productName = rs1.getString("p_name");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                double qty = rs.getDouble("qty");
                double price = rs.getDouble("price");
                double amt = rs.getDouble("total_price");
                // Quantity, price and line total pass through the Formatter helpers and are stored
                // as strings, so the table shows the formatted text.
                OnlineOrderOverallModel product_Wise_invoice = new OnlineOrderOverallModel(productName,
                        formatter.getQtyVal(qty).toPlainString(), formatter.getAmtVal(price).toPlainString(),
                        formatter.getAmtVal(amt).toPlainString());
                list.add(product_Wise_invoice);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * The value factories find their data by property names, so "clmProduct", "clmQty", "clmPrice"
     * and "clmTotal" must match accessors on OnlineOrderOverallModel. clmId gets a cell factory
     * instead and shows the row's position.
     */
    private void cellFactory() {
        clmId.setCellFactory(new LineNumbersCellFactory<>());
        clmProduct.setCellValueFactory(new PropertyValueFactory("clmProduct"));
        clmQty.setCellValueFactory(new PropertyValueFactory("clmQty"));
        clmPrice.setCellValueFactory(new PropertyValueFactory("clmPrice"));
        clmTotal.setCellValueFactory(new PropertyValueFactory("clmTotal"));

    }

    /**
     * Reads subtotal, delivery charges and grand total for the order into the three value labels.
     * The loop keeps the last row read, and when no row matches, all three labels show a formatted
     * zero. On a query failure the labels are left unchanged.
     */
    public void getAmountDetails() {
        double totalAmount = 0;
        double charges = 0;
        double balance = 0;
        Formatter formatter = new Formatter();
        try (Connection con = dbConEStore.getConnection()) {
            String query = "SELECT sub_total, delivery_charges, total_amt  FROM tbl_order WHERE id='" + orderId + "'";
            ResultSet rs = dbConEStore.csExecuteQuery(con, query);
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

        // Closing removes this view from the caller's root and hides the caller's pane, then calls
        // buttonShortcut with every argument null.
        btnCancel.setOnAction((ActionEvent event) -> {
            root.getChildren().remove(view);
            pane.setVisible(false);
            hView.buttonShortcut(null, null, null, null, null, null);
        });

        otherVariableAction();
        // Passes btnCancel as the sixth buttonShortcut argument while the view is open; the close
        // handler passes null there again.
        hView.buttonShortcut(null, null, null, null, null, btnCancel);
    }

    public void otherVariableAction() {
        // Deferred so that values the caller assigns after construction are in place before the
        // queries read them.
        Platform.runLater(() -> {
            cellFactory();
            refresh();
            getInvoiceDetails();
            btnCancel.requestFocus();
            // Disable the preview button when the order has no image
            try (Connection con = dbConEStore.getConnection()) {
                ResultSet rs = dbConEStore.csExecuteQuery(con, "SELECT order_img FROM tbl_order WHERE id = " + orderId +
                        " and order_img IS NULL");
                if (rs.next()) {
                    btnPreviewImage.setDisable(true);
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Each click queries the image again instead of reusing an earlier result.
            btnPreviewImage.setOnAction((event) -> {
                try (Connection con = dbConEStore.getConnection()) {
                    ResultSet rs = dbConEStore.csExecuteQuery(con, "SELECT order_img FROM tbl_order WHERE id = " +
                            orderId);
                    // The preview opens only when a row exists and its image stream is non-null
                    // with bytes available; otherwise the click does nothing visible.
                    if (rs.next() && rs.getBinaryStream("order_img") != null && rs.getBinaryStream("order_img")
                            .available() > 0) {
                        panePreviewImage.setVisible(true);
                        PreviewImage previewImage = new PreviewImage(model);
                        // The preview's view is added last, so it sits above the dimming overlay
                        // that the previous line made visible.
                        view.getChildren().add(previewImage.getView());
                        previewImage.setImage(new Image(rs.getBinaryStream("order_img")));
                        previewImage.stkRoot = view;
                        previewImage.pane = panePreviewImage;
                        previewImage.btnClose.setVisible(true);
                    }
                } catch (SQLException | IOException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            });
        });
    }

    /**
     * Looks up the phone number by exact full name through a prepared statement and uses the first
     * match. An empty string is shown when no user matches. Any language other than exactly
     * "English" gets the Urdu captions.
     */
    public void getInvoiceDetails() {
        try (Connection con = dbConEStore.getConnection()) {
            String contactNo = "";
            PreparedStatement ps = con.prepareStatement("SELECT phone_no FROM tbl_user WHERE full_name = ?");
            ps.setString(1, orderBy);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                contactNo = rs.getString("phone_no");
            }
            if ("English".equals(model.getLanguageName())) {
                lblOrderNo.setText("Order No: " + orderId);
                lblDateTime.setText("Date Time: " + dateTime);
                lblOrderBy.setText("Order By: " + orderBy);
                lblContactNo.setText("Contact No: " + contactNo);
                lblAddress.setText("Address: " + address);
            } else {
                lblOrderNo.setText("آرڈر نمبر: " + orderId);
                lblDateTime.setText("تاریخ وقت: " + dateTime);
                lblOrderBy.setText("بذریعہ آرڈر: " + orderBy);
                lblContactNo.setText("رابطہ نمبر: " + contactNo);
                lblAddress.setText("پتہ: " + address);
            }
            // Inside the try block, so a failed phone lookup also leaves the description empty
            // along with the header labels.
            txtDescription.setText(description);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

}
