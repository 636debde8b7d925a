/*
 * Builds a read-only detail screen for one invoice return and fills it from the database. The
 * constructor lays out a header, four info labels, an item table and a totals footer, then calls
 * load. load wires the cancel button and queues otherVariableAction on the FX thread; that
 * deferred task binds the columns, loads the return's item rows as InvoiceReturnOverallModel
 * objects and sets the date, number, receiver and salesman labels. Because filling is deferred,
 * the caller sets the public orderId, customerName, root and pane after construction, and each
 * query reads orderId at the moment it runs. On Android the header and footer layout is rebuilt by
 * two layout builders, while desktop builds one layout once.
 */
package com.briverio.esalesanalyst.module.invoice.inv_return.overall;

import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXTextArea;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.LineNumbersCellFactory;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.table.TableSettingsManager;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.setting.Setting;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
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

public class InvoiceReturnOverallDetail {

    /**
     * Outermost node returned by getView; the cancel handler removes exactly this node from root.
     */
    private final StackPane view;
    private JFXButton btnCancel;
    /**
     * Public so the caller can reach them; their text is set in getInvoiceDetails, and their
     * parent box depends on platform and orientation.
     */
    public Label lblDate, lblInvoiceNo, lblReceiver, lblSalesMan;
    private TableView<InvoiceReturnOverallModel> tblInvoiceOverall;
    private TableColumn<InvoiceReturnOverallModel, Integer> clmId;
    private TableColumn<InvoiceReturnOverallModel, String> clmProduct, clmUom, clmBatchNo, clmQty, clmBonusQty, clmPrice, clmTax,
            clmDiscount, clmDiscountInRs, clmTotal;
    private JFXTextArea txtDescription;
    private Label lbtTotalAmount,
            lblChargesAmount,
            lblDiscountAmount,
            lblTaxAmount,
            lblPayableAmount,
            lblPaidAmount,
            lblBalanceAmount;
    /**
     * Container that hosts view; it must be assigned before cancel is pressed, since the handler
     * removes view from it.
     */
    public StackPane root;
    /**
     * Hidden on cancel, so like root it must be assigned by the caller before that point.
     */
    public Pane pane;
    /**
     * Return id used in every query's invoice_id filter; it stays 0 unless the caller sets it
     * before the deferred load task runs.
     */
    public int orderId;
    /**
     * Appended after the receiver caption; a null value shows as the text null through string
     * concatenation.
     */
    public String customerName;
    HBox hbxInvoice;

    //Objects
    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final DbConnection dbCon;

    /**
     * Helpers are created from the same model before initUI, which uses hTrans for every caption;
     * initUI ends in load, so the data arrives later through Platform.runLater.
     */
    public InvoiceReturnOverallDetail(Model model) {
        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        dbCon = new DbConnection(model);
        view = new StackPane();
        initUI(view);
    }

    private void initUI(StackPane view) {

        VBox vbxMain = new VBox();
        hbxInvoice = new HBox();
        vbxMain.getStyleClass().add("view-overall-form");
        VBox.setVgrow(vbxMain, Priority.ALWAYS);

        /***
         * container
         */
        VBox vbxContent = new VBox();
        vbxContent.getStyleClass().add("view-overall-content");
        VBox.setMargin(vbxContent, new Insets(10));

        HBox hbxHeader = new HBox();
        hbxHeader.getStyleClass().add("header");
        Label lblHeader = new Label(hTrans.trans("invoices_return_details"));
        lblHeader.getStyleClass().add("lblHeader");

        HBox hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");

        btnCancel = new JFXButton();
        btnCancel.getStyleClass().add("btnCancel");
        btnCancel.setMinSize(35, 35);

        HBox hbxImage = new HBox();
        hbxImage.getStyleClass().add("ImgClose");
        btnCancel.setGraphic(hbxImage);
        hbxRight.getChildren().addAll(btnCancel);

        hbxHeader.getChildren().addAll(lblHeader, hbxRight);

        /*** Date & Invoice Id ***/
        //Date
        VBox vbxdateInvoice = new VBox();
        HBox hbxDate = new HBox();
        VBox vbxDate = new VBox();

        lblDate = new Label();
        lblDate.getStyleClass().add("size_20");
        lblDate.setMinWidth(Region.USE_PREF_SIZE);
        lblDate.maxHeight(Double.MAX_VALUE);

        lblReceiver = new Label();
        lblReceiver.getStyleClass().add("size_20");
        lblReceiver.maxHeight(Double.MAX_VALUE);
        lblReceiver.setMinWidth(Region.USE_PREF_SIZE);

        //Invoice
        lblInvoiceNo = new Label();
        lblInvoiceNo.maxHeight(Double.MAX_VALUE);
        lblInvoiceNo.setMinWidth(Region.USE_PREF_SIZE);
        lblInvoiceNo.getStyleClass().add("size_20");

        lblSalesMan = new Label();
        lblSalesMan.maxHeight(Double.MAX_VALUE);
        lblSalesMan.setMinWidth(Region.USE_PREF_SIZE);
        lblSalesMan.getStyleClass().add("size_20");

        /***
         * table
         */
        tblInvoiceOverall = new TableView<>();
        tblInvoiceOverall.setMinHeight(165);
        tblInvoiceOverall.setTableMenuButtonVisible(true);
        clmId = new TableColumn<>(hTrans.trans("serial"));
        clmProduct = new TableColumn<>(hTrans.trans("product"));
        clmUom = new TableColumn<>(hTrans.trans("uom"));
        clmBatchNo = new TableColumn<>(hTrans.trans("batch_no"));
        clmQty = new TableColumn<>(hTrans.trans("qty"));
        clmBonusQty = new TableColumn<>(hTrans.trans("bonus_qty"));
        clmPrice = new TableColumn<>(hTrans.trans("price"));
        clmTax = new TableColumn<>(hTrans.trans("tax_in_per"));
        clmDiscount = new TableColumn<>(hTrans.trans("discount_in_per"));
        clmDiscountInRs = new TableColumn<>(hTrans.trans("disc_in_amount"));
        clmTotal = new TableColumn<>(hTrans.trans("total"));

        // Columns are only created and registered here; their value factories are attached later
        // in cellFactory, inside the deferred task.
        new TableSettingsManager(model).initialize(
                tblInvoiceOverall,
                "tblInvoiceOverall",
                Arrays.asList(clmId, clmProduct, clmUom, clmBatchNo, clmQty, clmBonusQty, clmPrice, clmTax, clmDiscount, clmDiscountInRs, clmTotal),
                Arrays.asList(clmProduct, clmUom, clmBatchNo)
        );

        /***
         * Footer
         */
        HBox hbxFooter = new HBox();
        HBox hbxFooterPrice = new HBox();
        txtDescription = new JFXTextArea();
        txtDescription.setPromptText(hTrans.trans("description"));
        // The screen only displays a saved return, so the description cannot be edited.
        txtDescription.setEditable(false);
        HBox.setHgrow(txtDescription, Priority.ALWAYS);

        VBox vbxTotal = new VBox();

        Label lbtTotal = new Label(hTrans.trans("total_amount"));
        lbtTotal.getStyleClass().add("size_20");

        Label lblCharges = new Label(hTrans.trans("charges_c"));
        lblCharges.getStyleClass().add("size_20");

        Label lblDiscount = new Label(hTrans.trans("discount_c"));
        lblDiscount.getStyleClass().add("size_20");

        Label lblTax = new Label(hTrans.trans("tax_in_per") + ":");
        lblTax.getStyleClass().add("size_20");

        Label lblPayable = new Label(hTrans.trans("payable") + ":");
        lblPayable.getStyleClass().add("size_20");

        Label lblPaid = new Label(hTrans.trans("paid_c"));
        lblPaid.getStyleClass().add("size_20");

        Label lblBalance = new Label(hTrans.trans("c_balance"));
        lblBalance.getStyleClass().add("size_20");

        vbxTotal.getChildren().addAll(lbtTotal, lblCharges, lblDiscount, lblTax, lblPayable, lblPaid, lblBalance);

        VBox vbxAmount = new VBox();

        lbtTotalAmount = new Label();
        lblChargesAmount = new Label();
        lblDiscountAmount = new Label();
        lblTaxAmount = new Label();
        lblPayableAmount = new Label();
        lblPaidAmount = new Label();
        lblBalanceAmount = new Label();

        // Captions and amounts are added in the same order, so each amount label lines up with the
        // caption at the same index; reordering one list without the other shows amounts beside
        // the wrong captions.
        vbxAmount.getChildren().addAll(lbtTotalAmount, lblChargesAmount, lblDiscountAmount, lblTaxAmount, lblPayableAmount, lblPaidAmount, lblBalanceAmount);

        /***
         * Check Platform specific
         */
        if (Setting.ANDROID_RUN()) {
            vbxTotal.getStyleClass().add("vbxFooter-Right-Android");
            vbxAmount.getStyleClass().addAll("vbxFooter-Right", "right");
            lbtTotalAmount.getStyleClass().addAll("size_20", "right");
            lblChargesAmount.getStyleClass().addAll("size_20", "right");
            lblDiscountAmount.getStyleClass().addAll("size_20", "right");
            lblTaxAmount.getStyleClass().addAll("size_20", "right");
            lblPayableAmount.getStyleClass().addAll("size_20", "right");
            lblPaidAmount.getStyleClass().addAll("size_20", "right");
            lblBalanceAmount.getStyleClass().addAll("size_20", "right");

            hbxFooterPrice.getChildren().addAll(vbxTotal, vbxAmount);
            hbxFooter.getChildren().addAll(txtDescription, hbxFooterPrice);
            // Two layout builders are passed here; each clears the boxes it refills and re-adds
            // the same node instances, because adding a child already present in a JavaFX parent's
            // list throws and a node can have only one parent.
            PlatformSpecific.runOnOrientationChanged(() -> {
                // This layout puts date and receiver on one row and invoice number and salesman on
                // a second, each label 250 wide; the rows are cleared first so a repeated call
                // does not add duplicates.
                hbxDate.getChildren().clear();
                hbxInvoice.getChildren().clear();
                vbxdateInvoice.getChildren().clear();
                vbxContent.getChildren().clear();

                // Zero preferred width and column count stop the text area from claiming width of
                // its own, so with its Hgrow it takes only the space the totals leave.
                txtDescription.setPrefWidth(0);
                txtDescription.setPrefColumnCount(0);

                HBox.setHgrow(hbxRight, Priority.ALWAYS);
                HBox.setHgrow(lblHeader, Priority.ALWAYS);
                HBox.setHgrow(vbxTotal, Priority.ALWAYS);
                HBox.setHgrow(vbxAmount, Priority.ALWAYS);

                lblDate.setPrefWidth(250);
                lblReceiver.setPrefWidth(250);
                lblInvoiceNo.setPrefWidth(250);
                lblSalesMan.setPrefWidth(250);

                hbxInvoice.getChildren().addAll(lblInvoiceNo, lblSalesMan);
                hbxDate.getChildren().addAll(lblDate, lblReceiver);
                vbxdateInvoice.getChildren().addAll(hbxDate, hbxInvoice);
                vbxdateInvoice.setSpacing(10);
                vbxContent.getChildren().addAll(hbxHeader, vbxdateInvoice, tblInvoiceOverall, hbxFooter);
            }, () -> {
                // This layout stacks all four info labels in one column inside vbxDate, which
                // detaches them from the row boxes used by the other builder, and resets footer
                // pieces to computed widths.
                vbxContent.getChildren().clear();

                hbxFooterPrice.setPrefWidth(Region.USE_COMPUTED_SIZE);
                txtDescription.setPrefWidth(0);
                txtDescription.setPrefColumnCount(0);
                vbxTotal.setPrefWidth(Region.USE_COMPUTED_SIZE);
                vbxAmount.setPrefWidth(Region.USE_COMPUTED_SIZE);
                lbtTotal.setPrefWidth(Region.USE_COMPUTED_SIZE);
                lblCharges.setPrefWidth(Region.USE_COMPUTED_SIZE);
                lblDiscount.setPrefWidth(Region.USE_COMPUTED_SIZE);
                lblTax.setPrefWidth(Region.USE_COMPUTED_SIZE);
                lblPayable.setPrefWidth(Region.USE_COMPUTED_SIZE);
                lblPaid.setPrefWidth(Region.USE_COMPUTED_SIZE);
                lblBalance.setPrefWidth(Region.USE_COMPUTED_SIZE);
                lbtTotalAmount.setPrefWidth(Region.USE_COMPUTED_SIZE);
                lblChargesAmount.setPrefWidth(Region.USE_COMPUTED_SIZE);
                lblDiscountAmount.setPrefWidth(Region.USE_COMPUTED_SIZE);
                lblTaxAmount.setPrefWidth(Region.USE_COMPUTED_SIZE);
                lblPayableAmount.setPrefWidth(Region.USE_COMPUTED_SIZE);
                lblPaidAmount.setPrefWidth(Region.USE_COMPUTED_SIZE);
                lblBalanceAmount.setPrefWidth(Region.USE_COMPUTED_SIZE);

                vbxDate.getChildren().addAll(lblDate, lblReceiver, lblInvoiceNo, lblSalesMan);
                vbxContent.getChildren().addAll(hbxHeader, vbxDate, tblInvoiceOverall, hbxFooter);
            });
        } else {
            // Desktop puts description, captions and amounts straight into hbxFooter, without the
            // hbxFooterPrice wrapper used on Android, and gives the info labels 350 width.
            vbxTotal.getStyleClass().add("vbxFooter-Right");
            hbxFooter.getChildren().addAll(txtDescription, vbxTotal, vbxAmount);

            HBox.setHgrow(hbxRight, Priority.ALWAYS);
            HBox.setHgrow(lblHeader, Priority.ALWAYS);
            HBox.setHgrow(vbxTotal, Priority.ALWAYS);
            HBox.setHgrow(vbxAmount, Priority.ALWAYS);

            lblDate.setPrefWidth(350);
            lblReceiver.setPrefWidth(350);
            lblInvoiceNo.setPrefWidth(350);
            lblSalesMan.setPrefWidth(350);

            hbxInvoice.getChildren().addAll(lblInvoiceNo, lblSalesMan);
            hbxDate.getChildren().addAll(lblDate, lblReceiver);
            vbxdateInvoice.getChildren().addAll(hbxDate, hbxInvoice);
            vbxdateInvoice.setSpacing(10);

            vbxAmount.getStyleClass().addAll("vbxFooter-Right", "right");
            lbtTotalAmount.getStyleClass().addAll("size_20", "right");
            lblChargesAmount.getStyleClass().addAll("size_20", "right");
            lblDiscountAmount.getStyleClass().addAll("size_20", "right");
            lblTaxAmount.getStyleClass().addAll("size_20", "right");
            lblPayableAmount.getStyleClass().addAll("size_20", "right");
            lblPaidAmount.getStyleClass().addAll("size_20", "right");
            lblBalanceAmount.getStyleClass().addAll("size_20", "right");

            vbxContent.getChildren().addAll(hbxHeader, vbxdateInvoice, tblInvoiceOverall, hbxFooter);
        }

        /*** Add all */
        vbxMain.getChildren().add(vbxContent);
        view.getChildren().add(vbxMain);

        // Called last because the deferred task it queues fills the table and labels, which must
        // already exist and be attached.
        load();
    }

    public StackPane getView() {
        return view;
    }

    /**
     * Re-queries the item rows for the current orderId and replaces the table's items; selectFirst
     * has no effect when the list is empty.
     */
    public void refresh() {

        ObservableList<InvoiceReturnOverallModel> list = getInvoiceViewModelList();
        tblInvoiceOverall.setItems(list);
        tblInvoiceOverall.getSelectionModel().selectFirst();
    }

    /**
     * Makes one model per tbl_invoice_return_detail row of this return; the inner joins drop rows
     * whose product or uom id has no match. On a SQLException the error is logged and the rows
     * gathered so far are returned, which may be an empty list but never null.
     */
    public ObservableList<InvoiceReturnOverallModel> getInvoiceViewModelList() {

        String batchNo, productName, categoryName;
        double qty, price, total, tax, discount, discountInAmt, bonusQty;
        InvoiceReturnOverallModel productWiseInvoice;
        ObservableList<InvoiceReturnOverallModel> list = FXCollections.observableArrayList();
        Formatter formatter = new Formatter();

        String query = "SELECT i.qty, i.batch_no, i.bonus_qty, i.price, i.amt, p.p_name, i.discount, i.discount_in_amt, i.tax , u.category_name FROM tbl_invoice_return_detail AS i "
                + "INNER JOIN tbl_product AS p ON i.product_id = p.id " + "INNER JOIN tbl_uom AS u ON i.uom = u.id " + "WHERE i.invoice_id = '" + orderId + "'";

        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {

                batchNo = rs.getString("batch_no");
                qty = rs.getDouble("qty");
                bonusQty = rs.getDouble("bonus_qty");
                price = rs.getDouble("price");
                total = rs.getDouble("amt");
                tax = rs.getDouble("tax");
                discount = rs.getDouble("discount");
                discountInAmt = rs.getDouble("discount_in_amt");
                productName = rs.getString("p_name");
                categoryName = rs.getString("category_name");

                // The uom category_name fills the model's uom slot, and numbers are turned into
                // strings here, quantities through getQtyVal and money values through getAmtVal,
                // so the table never holds raw doubles.
                productWiseInvoice = new InvoiceReturnOverallModel(
                        productName,
                        categoryName,
                        batchNo,
                        formatter.getQtyVal(qty).toPlainString(),
                        formatter.getQtyVal(bonusQty).toPlainString(),
                        formatter.getAmtVal(price).toPlainString(),
                        formatter.getAmtVal(tax).toPlainString(),
                        formatter.getAmtVal(discount).toPlainString(),
                        formatter.getAmtVal(discountInAmt).toPlainString(),
                        formatter.getAmtVal(total).toPlainString()
                );

                list.add(productWiseInvoice);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * Binds each column to a getter of InvoiceReturnOverallModel by property name, for example
     * clmTotal reads getClmTotal; the serial column uses LineNumbersCellFactory instead of a value
     * factory. A name with no matching getter leaves that column blank.
     */
    private void cellFactory() {

        clmId.setCellFactory(new LineNumbersCellFactory<>());
        clmProduct.setCellValueFactory(new PropertyValueFactory<>("clmProduct"));
        clmUom.setCellValueFactory(new PropertyValueFactory<>("clmUom"));
        clmBatchNo.setCellValueFactory(new PropertyValueFactory<>("clmBatchNo"));
        clmQty.setCellValueFactory(new PropertyValueFactory<>("clmQty"));
        clmBonusQty.setCellValueFactory(new PropertyValueFactory<>("clmBonusQty"));
        clmPrice.setCellValueFactory(new PropertyValueFactory<>("clmPrice"));
        clmTax.setCellValueFactory(new PropertyValueFactory<>("clmTax"));
        clmDiscount.setCellValueFactory(new PropertyValueFactory<>("clmDiscount"));
        // The column field says InRs but the property is clmDiscountInAmt, matching
        // getClmDiscountInAmt.
        clmDiscountInRs.setCellValueFactory(new PropertyValueFactory<>("clmDiscountInAmt"));
        clmTotal.setCellValueFactory(new PropertyValueFactory<>("clmTotal"));
    }

    /**
     * Reads the return header row and writes the description and seven footer amounts. If several
     * rows match, the loop keeps the last row's values; with no row every amount shows as zero and
     * the description is empty.
     */
    public void getAmountDetails() {
        double totalAmount = 0, paidAmount = 0, charges = 0, discount = 0, payable = 0, balance = 0, amtInPercentage, tax = 0, afterCharges;
        String query, description = "";
        ResultSet rs;

        Formatter formatter = new Formatter();
        try (Connection con = dbCon.getConnection()) {
            query = "SELECT * FROM tbl_invoice_return WHERE invoice_id = '" + this.orderId + "'";

            rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {
                description = rs.getString("inv_description");
                totalAmount = rs.getDouble("total");
                paidAmount = rs.getDouble("paid");
                charges = rs.getDouble("charges");
                payable = rs.getDouble("payable");
                tax = rs.getDouble("tax");

                afterCharges = totalAmount + charges;
                // A stored discount of zero or less means a percentage of total plus charges:
                // total 1000, charges 100 and discount_in_per 10 give 1100 * 10 / 100 = 110.
                // Otherwise the stored amount is used as it is.
                if (rs.getDouble("discount") <= 0) {
                    amtInPercentage = rs.getDouble("discount_in_per");

                    discount = (afterCharges * amtInPercentage) / 100;
                } else {
                    discount = rs.getDouble("discount");
                }

                // Balance is payable minus paid, for example 500 - 200 = 300; tax and payable are
                // shown as stored, not recomputed.
                balance = payable - paidAmount;
            }
            txtDescription.setText(description);
            lbtTotalAmount.setText(formatter.getAmtVal(totalAmount).toPlainString());
            lblChargesAmount.setText(formatter.getAmtVal(charges).toPlainString());
            lblDiscountAmount.setText(formatter.getAmtVal(discount).toPlainString());
            lblTaxAmount.setText(formatter.getAmtVal(tax).toPlainString());
            lblPayableAmount.setText(formatter.getAmtVal(payable).toPlainString());
            lblPaidAmount.setText(formatter.getAmtVal(paidAmount).toPlainString());
            lblBalanceAmount.setText(formatter.getAmtVal(balance).toPlainString());
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void load() {
        // Closing removes view from root and hides pane, so both must be set by then; the shortcut
        // helper is then called with every slot null, whereas load passes btnCancel in the last
        // slot.
        btnCancel.setOnAction((event) -> {
            root.getChildren().remove(view);
            pane.setVisible(false);

            hView.buttonShortcut(null, null, null, null, null, null);
        });

        otherVariableAction();

        hView.buttonShortcut(
                null,
                null,
                null,
                null,
                null,
                btnCancel
        );
    }

    public void otherVariableAction() {
        // runLater defers this until after the constructor returns, giving the caller time to set
        // orderId and customerName. cellFactory runs before refresh so the new items render
        // through bound factories, and focus goes to cancel last.
        Platform.runLater(() -> {

            cellFactory();
            refresh();
            getInvoiceDetails();
            btnCancel.requestFocus();
        });
    }

    /**
     * Sets the four info labels. The salesman comes only from the first matching row of the view,
     * and the date from the last matching tbl_invoice_return row, built from its date and inv_time
     * columns; both stay empty when no row matches.
     */
    public void getInvoiceDetails() {
        SQL sql = new SQL(model);
        String salesMan, date, query;
        ResultSet rs, rs1;

        try (Connection con = dbCon.getConnection()) {
            salesMan = "";
            rs = dbCon.csExecuteQuery(con, "SELECT sales_man FROM vew_salesman_invoice_return WHERE invoice_id = '" + this.orderId + "'");

            if (rs.next()) {
                salesMan = rs.getString("sales_man");
            }
            date = "";

            query = "SELECT * FROM tbl_invoice_return WHERE invoice_id = '" + this.orderId + "'";
            rs1 = dbCon.csExecuteQuery(con, query);
            while (rs1.next()) {
                date = sql.getDateFormatForReceipt(rs1, "date", "inv_time");
            }

            // Only the exact language name English gets English captions; any other name gets the
            // fixed escaped captions below, with the same values appended.
            if ("English".equals(model.getLanguageName())) {
                lblDate.setText("Date: " + date);
                lblInvoiceNo.setText("R. Invoice #: " + this.orderId);
                lblReceiver.setText("Receiver: " + this.customerName);
                lblSalesMan.setText("Sales Man: " + salesMan);
            } else {
                lblDate.setText("\u062a\u0627\u0631\u06cc\u062e:  " + date);
                lblInvoiceNo.setText("\u0622\u0631 \u0627\u0646\u0648\u0627\u0626\u0633 #:" + this.orderId);
                lblReceiver.setText("\u0648\u0635\u0648\u0644 \u06a9\u0646\u0646\u062f\u06c1:  " + this.customerName);
                lblSalesMan.setText("\u0633\u06cc\u0644\u0632\u0645\u06cc\u0646 \u06a9\u0627 \u0646\u0627\u0645:  " + salesMan);
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

}
