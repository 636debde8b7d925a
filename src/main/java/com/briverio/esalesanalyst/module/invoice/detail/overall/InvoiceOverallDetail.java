/*
 * Builds a JavaFX panel that shows one invoice: a header row with a cancel button, two rows of
 * date, invoice number, receiver and salesman labels, a table of line items, and a footer with a
 * description box and amount totals. The constructor builds the layout in initUI, which ends by
 * calling load. load wires the cancel button, then uses Platform.runLater to defer setting up the
 * cell factories, running the line-item query and running the header query. Every query is keyed
 * on the public orderId field, and the header text uses the public date and customerName fields.
 * root and pane must be set before the cancel button is pressed. getAmountDetails fills the footer
 * but is not part of the deferred sequence.
 */
package com.briverio.esalesanalyst.module.invoice.detail.overall;

import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXTextArea;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.TableViewSerialNo;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.table.TableSettingsManager;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.setting.Setting;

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
import javafx.util.Callback;

public class InvoiceOverallDetail {

    /**
     * Root of scene graph
     */
    private final StackPane view;

    private VBox vbxMain, vbxctn;
    private HBox hbxhader;
    private VBox vbxcontent;

    private Label lblHader;
    private HBox hbxImage;

    private JFXButton btnCancel;

    /**
     * Header info labels, filled by getInvoiceDetails with language-dependent prefixes followed by
     * the caller-supplied values.
     */
    public Label lblDate, lblInvoiceNo, lblReceiver, lblSalesMan;

    private HBox hbxDate, hbxInvoice;
    private TableView<InvoiceOverallModel> tblInvoiceOverall;

    private TableColumn clmId;
    private TableColumn clmProduct;
    private TableColumn clmQty;
    private TableColumn clmPrice;
    private TableColumn clmTax;
    private TableColumn clmDiscount;
    private TableColumn clmTotal;

    private HBox hboxFutter;
    private JFXTextArea txtDescription;
    private VBox vbxTotal;
    /**
     * Captions of the footer's left column; each one lines up with the amount label at the same
     * index in vbxAmount.
     */
    private Label lbtTotal, lblCharges, lblDiscount, lblTax, lblPayable, lblPaid, lblBalance;
    private VBox vbxAmount;
    /**
     * Value labels filled by getAmountDetails, in the same order as the captions: total, charges,
     * discount, tax, payable, paid, balance.
     */
    private Label lbtTotalAmount, lblChargesAmount, lblDiscountAmount, lblTaxAmount, lblPayableAmount, lblPaidAmount, lblBalanceAmount;

    /**
     * Container and overlay used by the cancel handler, which removes this view from root and
     * hides pane; both are dereferenced there, so they must be assigned before the button is
     * pressed.
     */
    public StackPane root;
    public Pane pane;

    /**
     * Invoice id that keys every query in this class; customerName and date are shown unchanged in
     * the header labels.
     */
    public int orderId;
    public String customerName, date;

    private Model model;
    private View hView;
    private Trans hTrans;
    private DbConnection dbCon;

    /**
     * The helpers are created before initUI because the captions call hTrans.trans and load calls
     * hView. view is assigned inside the call expression, so getView returns the same pane that
     * initUI fills.
     */
    public InvoiceOverallDetail(Model model) {
        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        dbCon = new DbConnection(model);
        initUI(view = new StackPane());
    }

    /**
     * Builds the widget tree from top to bottom: header row, two info rows, table and footer, all
     * stacked in vbxctn inside vbxMain. It ends by calling load, so the cancel wiring and the
     * deferred data loading start as soon as the object exists.
     */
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
        txtDescription = new JFXTextArea();
        txtDescription.setEditable(false);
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

        // set padding
        view.setPadding(new Insets(0));

        // setting main content  
        vbxMain.setPadding(new Insets(100));
        VBox.setVgrow(vbxMain, Priority.ALWAYS);

        vbxctn.setStyle("-fx-background-color: white; -fx-background-radius: 10");
        vbxctn.setPadding(new Insets(10));
        VBox.setMargin(vbxctn, new Insets(10));

        hbxhader.setStyle("-fx-background-color: white;");
        vbxcontent.setAlignment(Pos.CENTER);

        // All three footer children grow horizontally, so spare width is shared between the
        // description box and the two amount columns.
        HBox.setHgrow(txtDescription, Priority.ALWAYS);
        HBox.setHgrow(vbxcontent, Priority.ALWAYS);

        HBox.setHgrow(vbxAmount, Priority.ALWAYS);
        HBox.setHgrow(vbxTotal, Priority.ALWAYS);

        // Building the Inner Right of Main Content
        HBox hbxRight = new HBox(10);
        hbxRight.getStyleClass().add("hbxRight-Button");

        // Captions are looked up by key through hTrans; only the tax caption appends its own
        // colon.
        lblHader = new Label(hTrans.trans("invoice_details"));

        clmId = new TableColumn(hTrans.trans("serial"));
        clmProduct = new TableColumn(hTrans.trans("product"));
        clmQty = new TableColumn(hTrans.trans("qty"));
        clmPrice = new TableColumn(hTrans.trans("price"));
        clmTax = new TableColumn(hTrans.trans("tax"));
        clmDiscount = new TableColumn(hTrans.trans("discount_in_per"));
        clmTotal = new TableColumn(hTrans.trans("total"));

        txtDescription.setPromptText(hTrans.trans("description"));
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

        // Only the exact language name Urdu takes this branch, which left-aligns the two footer
        // columns; the other branch right-aligns them. Child order and padding are the same in
        // both branches.
        if ("Urdu".equals(model.getLanguageName())) {
            lblHader.getStyleClass().add("label_urdhader");

            vbxTotal.setAlignment(Pos.CENTER_LEFT);
            vbxAmount.setAlignment(Pos.CENTER_LEFT);

            vbxAmount.setPadding(new Insets(0, 60, 0, 0));
            vbxTotal.setPadding(new Insets(0, 0, 0, 60));

            hboxFutter.getChildren().addAll(new Node[]{txtDescription, vbxTotal, vbxAmount});

            // set alignment of sales info
            hbxDate.setAlignment(Pos.TOP_LEFT);
            hbxInvoice.setAlignment(Pos.TOP_LEFT);
        } else {
            lblHader.getStyleClass().add("label_hader");

            vbxAmount.setPadding(new Insets(0, 60, 0, 0));
            vbxTotal.setPadding(new Insets(0, 0, 0, 60));

            vbxTotal.setAlignment(Pos.CENTER_RIGHT);
            vbxAmount.setAlignment(Pos.CENTER_RIGHT);

            hboxFutter.getChildren().addAll(new Node[]{txtDescription, vbxTotal, vbxAmount});

            // set alignment of sales info
            hbxDate.setAlignment(Pos.TOP_LEFT);
            hbxInvoice.setAlignment(Pos.TOP_LEFT);
        }

        lblHader.prefHeight(228);
        tblInvoiceOverall.setMinHeight(85);

        // Both info rows start with a label 200 wide, so the receiver and salesman labels begin at
        // the same x and grow into the rest of their row.
        lblDate.setPrefWidth(200);
        lblDate.maxHeight(Double.MAX_VALUE);
        HBox.setHgrow(lblSalesMan, Priority.ALWAYS);

        lblInvoiceNo.setPrefWidth(200);
        lblInvoiceNo.maxHeight(Double.MAX_VALUE);
        HBox.setHgrow(lblReceiver, Priority.ALWAYS);

        // add sales info labels
        hbxDate.getChildren().addAll(new Node[]{lblDate, lblReceiver});
        hbxInvoice.getChildren().addAll(new Node[]{lblInvoiceNo, lblSalesMan});
        btnCancel.getStyleClass().add("btnCancel");
        hbxImage.getStyleClass().add("ImgClose");

        // This replaces the minimum of 85 set above, so 165 is the minimum height in effect; the
        // table also takes any spare vertical space in vbxctn.
        tblInvoiceOverall.setMinHeight(165);
        tblInvoiceOverall.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblInvoiceOverall, Priority.ALWAYS);

        // USE_PREF_SIZE keeps the layout from shrinking these labels below their text width, so
        // captions and amounts are not cut to an ellipsis when the footer narrows.
        lbtTotal.setMinWidth(Region.USE_PREF_SIZE);
        lblCharges.setMinWidth(Region.USE_PREF_SIZE);
        lblDiscount.setMinWidth(Region.USE_PREF_SIZE);
        lblTax.setMinWidth(Region.USE_PREF_SIZE);
        lblPayable.setMinWidth(Region.USE_PREF_SIZE);
        lblPaid.setMinWidth(Region.USE_PREF_SIZE);
        lblBalance.setMinWidth(Region.USE_PREF_SIZE);

        lbtTotalAmount.setMinWidth(Region.USE_PREF_SIZE);
        lblChargesAmount.setMinWidth(Region.USE_PREF_SIZE);
        lblDiscountAmount.setMinWidth(Region.USE_PREF_SIZE);
        lblTaxAmount.setMinWidth(Region.USE_PREF_SIZE);
        lblPayableAmount.setMinWidth(Region.USE_PREF_SIZE);
        lblPaidAmount.setMinWidth(Region.USE_PREF_SIZE);
        lblBalanceAmount.setMinWidth(Region.USE_PREF_SIZE);

        vbxTotal.getChildren().addAll(new Node[]{lbtTotal, lblCharges, lblDiscount, lblTax, lblPayable, lblPaid, lblBalance});
        vbxAmount.getChildren().addAll(new Node[]{lbtTotalAmount, lblChargesAmount, lblDiscountAmount, lblTaxAmount, lblPayableAmount, lblPaidAmount, lblBalanceAmount});

        // The settings manager adds the columns, in this default order, under the key
        // "tblOverAllInvoice" its stored layout is kept under.
        new TableSettingsManager(model).initialize(tblInvoiceOverall, "tblOverAllInvoice", Arrays.<TableColumn<?, ?>>asList(
            clmId,
            clmProduct,
            clmQty,
            clmPrice,
            clmTax,
            clmDiscount,
            clmTotal
        ));

        vbxcontent.getChildren().addAll(new Node[]{lblHader});
        btnCancel.setGraphic(hbxImage);
        btnCancel.setMinSize(35, 35);
        hbxRight.getChildren().addAll(new Node[]{btnCancel});
        hbxhader.getChildren().addAll(vbxcontent, hbxRight);
        hbxhader.setAlignment(Pos.CENTER);

        vbxctn.getChildren().addAll(
                new Node[]{
                    hbxhader,
                    hbxDate,
                    hbxInvoice,
                    tblInvoiceOverall,
                    hboxFutter
                });
        vbxMain.getChildren().add(vbxctn);

        // Desktop runs keep the 100-pixel padding on vbxMain. The other branch tightens spacing,
        // margins and padding, fixes the header height at 30 and gives the table a minimum width
        // of 300.
        if (Setting.DESKTOP_RUN()) {

            view.getChildren().add(vbxMain);
        } else {

            hbxRight.setSpacing(3);
            vbxctn.setSpacing(5);
            VBox.setMargin(vbxctn, new Insets(5));
            vbxctn.setPadding(new Insets(3));
            hboxFutter = new HBox(5);

            lblHader.setPrefHeight(30);
            lblHader.setMinWidth(Region.USE_PREF_SIZE);
            tblInvoiceOverall.setMinWidth(300);

            VBox.setMargin(vbxctn, new Insets(5));
            view.setPadding(new Insets(-100));
            view.getChildren().add(vbxMain);

            lblDate.setMinWidth(Region.USE_PREF_SIZE);
            lblReceiver.setMinWidth(Region.USE_PREF_SIZE);
            lbtTotalAmount.setMinWidth(Region.USE_PREF_SIZE);
            lblSalesMan.setMinWidth(Region.USE_PREF_SIZE);
        }

        load(); /* Class Methods Load */
    }

    public StackPane getView() {
        return view;
    }

    /**
     * Replaces the table's items with a fresh query result and selects the first row; when the
     * result is empty, nothing is selected.
     */
    public void refresh() {
        ObservableList<InvoiceOverallModel> list = getInvoiceViewModelList();
        tblInvoiceOverall.setItems(list);
        tblInvoiceOverall.getSelectionModel().selectFirst();
    }

    /**
     * Loads one row per invoice detail line for orderId, joined to the product table to get the
     * product name. qty goes through getQtyVal and every money field through getAmtVal before
     * becoming text. On an SQLException the error is logged and the rows read so far are returned,
     * which may be none.
     */
    public ObservableList<InvoiceOverallModel> getInvoiceViewModelList() {
        ObservableList<InvoiceOverallModel> list = FXCollections.observableArrayList();
        Formatter formatter = new Formatter();
        String qury = "SELECT p.p_name, i.qty, i.price, i.tax, i.discount, i.amt "
                + "FROM tbl_invoice_detail AS i "
                + "INNER JOIN tbl_product AS p "
                + "ON i.product_id = p.id "
                + "WHERE i.invoice_id ='" + orderId + "' ";

        try (final java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qury);
            while (rs.next()) {
                String productName = rs.getString("p_name");
                double qty = rs.getDouble("qty");
                double price = rs.getDouble("price");
                double discount = rs.getDouble("discount");
                double tax = rs.getDouble("tax");
                double amt = rs.getDouble("amt");

                // Arguments follow the model constructor's order. The unit, batch, bonus qty and
                // discount-amount slots get null because the query does not select those values.
                final InvoiceOverallModel product_Wise_invoice
                        = new InvoiceOverallModel(
                                productName, null, null,
                                formatter.getQtyVal(qty).toPlainString(), null,
                                formatter.getAmtVal(price).toPlainString(),
                                formatter.getAmtVal(tax).toPlainString(),
                                formatter.getAmtVal(discount).toPlainString(), null,
                                formatter.getAmtVal(amt).toPlainString());
                list.add(product_Wise_invoice);
            }
        } catch (final SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * Cell factories for the invoice items table
     */
    private void cellFactory() {
        // The serial column gets a cell factory rather than a value factory, so its cells read no
        // model property.
        TableViewSerialNo views = new TableViewSerialNo();

        clmId.setCellFactory(views.new LineNumbersCellFactory());
        // Each remaining column looks up a property by name on InvoiceOverallModel, so clmProduct
        // resolves to getClmProduct; renaming a getter without changing its string leaves that
        // column empty.
        clmProduct.setCellValueFactory((Callback) new PropertyValueFactory("clmProduct"));
        clmQty.setCellValueFactory((Callback) new PropertyValueFactory("clmQty"));
        clmPrice.setCellValueFactory((Callback) new PropertyValueFactory("clmPrice"));
        clmTax.setCellValueFactory((Callback) new PropertyValueFactory("clmTax"));
        clmDiscount.setCellValueFactory((Callback) new PropertyValueFactory("clmDiscount"));
        clmTotal.setCellValueFactory((Callback) new PropertyValueFactory("clmTotal"));
    }

    /**
     * Reads the invoice row for orderId and fills the footer. With no matching row, every amount
     * shows zero and the description is empty; with several rows, the last row's values win.
     */
    public void getAmountDetails() {
        double totalAmount = 0.0, paidAmount = 0.0;
        double charges = 0.0, discount = 0.0, payable = 0.0, balance = 0.0, tax = 0.0;
        String description = "";
        Formatter formatter = new Formatter();
        try (final java.sql.Connection con = dbCon.getConnection()) {
            String qury = "SELECT * FROM tbl_invoice WHERE id='" + orderId + "'";
            ResultSet rs = dbCon.csExecuteQuery(con, qury);
            while (rs.next()) {
                description = rs.getString("inv_description");
                totalAmount = rs.getDouble("total");
                paidAmount = rs.getDouble("paid");
                charges = rs.getDouble("charges");
                payable = rs.getDouble("payable");
                tax = rs.getDouble("tax");

                double afterChares = totalAmount + charges;
                // no flat discount stored: derive it from the percentage
                if (rs.getDouble("discount") <= 0) {
                    // Charges are added before the percentage is applied. Example: total 200,
                    // charges 50, discount_in_per 10 and no stored discount give 250 × 10 / 100 =
                    // 25. A stored discount of 0 or less counts as absent.
                    discount = afterChares * rs.getDouble("discount_in_per") / 100;
                    // The balance is payable minus paid in both branches; for example, payable 300
                    // and paid 120 give 180.
                    balance = payable - paidAmount;
                } else {
                    discount = rs.getDouble("discount");
                    balance = payable - paidAmount;
                }
            }
            // The labels are set after the loop but still inside the try, so an SQLException
            // leaves them showing their earlier text.
            txtDescription.setText(description);
            lbtTotalAmount.setText(formatter.getAmtVal(totalAmount).toPlainString());
            lblChargesAmount.setText(formatter.getAmtVal(charges).toPlainString());
            lblDiscountAmount.setText(formatter.getAmtVal(discount).toPlainString());
            lblTaxAmount.setText(formatter.getAmtVal(tax).toPlainString());
            lblPayableAmount.setText(formatter.getAmtVal(payable).toPlainString());
            lblPaidAmount.setText(formatter.getAmtVal(paidAmount).toPlainString());
            lblBalanceAmount.setText(formatter.getAmtVal(balance).toPlainString());
        } catch (final SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Wires the cancel button, hands the data loading to otherVariableAction, then passes
     * btnCancel to hView.buttonShortcut in the last argument.
     */
    public void load() {
        btnCancel.setOnAction((ActionEvent event) -> {
            // Closing detaches the view from root, hides pane and calls buttonShortcut again with
            // all nulls, replacing the btnCancel that load passed in the last slot.
            root.getChildren().remove(view);
            pane.setVisible(false);
            hView.buttonShortcut(null, null, null, null, null, null);
        });

        otherVariableAction(); /* Other Variable Load Method */
        hView.buttonShortcut(null, null, null, null, null, btnCancel);
    }

    /**
     * Fills the table and invoice info on the FX thread
     */
    public void otherVariableAction() {
        // Because of runLater, fields such as orderId that are assigned right after construction
        // on the FX thread are already set when these queries run. The cell factories are
        // installed before the items arrive.
        Platform.runLater(() -> {
            cellFactory();
            refresh();
            getInvoiceDetails();
            btnCancel.requestFocus();
        });
    }

    /**
     * Looks up the salesman for orderId, leaving the name empty when no row matches, then writes
     * the four header labels.
     */
    public void getInvoiceDetails() {
        try (final java.sql.Connection con = dbCon.getConnection()) {
            String salesMan = "";
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT sales_man FROM vew_salesman WHERE id = '" + orderId + "'");
            if (rs.next()) {
                salesMan = rs.getString("sales_man");
            }
            // Only the exact name English gets the English prefixes; any other language, not just
            // Urdu, gets the escaped prefixes in the else branch.
            if ("English".equals(model.getLanguageName())) {
                lblDate.setText("Date: " + date);
                lblInvoiceNo.setText("Invoice #: " + orderId);
                lblReceiver.setText("Receiver: " + customerName);
                lblSalesMan.setText("Sales Man: " + salesMan);
            } else {
                lblDate.setText("\u062a\u0627\u0631\u06cc\u062e:  " + date);
                lblInvoiceNo.setText("\u0628\u0644 #:  " + orderId);
                lblReceiver.setText("\u0648\u0635\u0648\u0644 \u06a9\u0646\u0646\u062f\u06c1:  " + customerName);
                lblSalesMan.setText("\u0633\u06cc\u0644\u0632\u0645\u06cc\u0646 \u06a9\u0627 \u0646\u0627\u0645:  " + salesMan);
            }
        } catch (SQLException ex) {
            Logger.getLogger(InvoiceOverallDetail.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
