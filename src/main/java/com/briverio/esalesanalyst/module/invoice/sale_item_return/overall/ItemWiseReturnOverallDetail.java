/*
 * Builds a read-only screen for one item-wise sale return, with a header and close button, four
 * info labels, a table of returned lines and a footer with the description and money totals. The
 * constructor lays out the controls and then calls load, which wires the close button and
 * shortcuts and defers the data work to the FX thread. That deferred task binds the table columns,
 * fills the rows, writes the header labels and then the footer amounts, each from its own query
 * keyed by orderId. Because the task runs later, a caller can set orderId, customerName, root and
 * pane right after constructing the object.
 */
package com.briverio.esalesanalyst.module.invoice.sale_item_return.overall;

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

/**
 * Each instance owns one StackPane. The caller shows it and must supply the container it is later
 * removed from.
 */
public class ItemWiseReturnOverallDetail {

    /**
     * *************************************************************************
     * ************** ---- Global Declaration Start Here ---*******************
     * *************************************************************************
     */
    /************** --- Parent Class ---* ***************/
    private final StackPane view;

    /************** --- Button ---* ***************/
    private JFXButton btnCancel;

    /************** --- Label ---* ***************/
    public Label lblDate, lblInvoiceNo, lblReceiver, lblSalesMan;

    /************** --- Table ---* ***************/
    private TableView<ItemWiseReturnOverallModel> tblInvoiceOverall;
    /**
     * This column has no value factory. LineNumbersCellFactory draws the row number, so the
     * Integer type is never filled from the model.
     */
    private TableColumn<ItemWiseReturnOverallModel, Integer> clmId;
    /**
     * Each of these columns is bound in cellFactory by a property name that must match a getter in
     * ItemWiseReturnOverallModel.
     */
    private TableColumn<ItemWiseReturnOverallModel, String> clmProduct, clmUom, clmBatchNo, clmQty, clmBonusQty;
    private TableColumn<ItemWiseReturnOverallModel, String> clmPrice, clmTax, clmDiscount, clmDiscountInRs, clmTotal;

    /************** --- Text Field ---* ***************/
    private JFXTextArea txtDescription;
    /**
     * These labels are written only by getAmountDetails, in the same order as the caption labels
     * built in initUI.
     */
    private Label lbtTotalAmount, lblChargesAmount, lblDiscountAmount, lblTaxAmount;
    private Label lblPayableAmount, lblPaidAmount, lblBalanceAmount;

    /************** --- Other Variable ---* ***************/
    public StackPane root;
    /**
     * The close handler hides pane and removes view from root, so both must be non-null before the
     * cancel button is pressed.
     */
    public Pane pane;
    /**
     * This is the return id used by all three queries. It defaults to 0 and must be set before the
     * deferred load task runs.
     */
    public int orderId;
    /**
     * customerName is not loaded from the database. Whatever the caller sets is shown after the
     * receiver caption.
     */
    public String customerName;

    /************** --- Class Object ---* ***************/
    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final DbConnection dbCon;

    /**
     * *************************************************************************
     * ********** ---- Global Declaration End Here ---***********
     * *************************************************************************
     */
    public ItemWiseReturnOverallDetail(Model model) {
        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        dbCon = new DbConnection(model);
        // The view is assigned inline, so initUI fills the same pane that getView later returns.
        this.initUI(view = new StackPane());
    }

    /**
     * Builds every control, picks an Android or desktop arrangement, mounts the result under view
     * and finally calls load. The call comes last because load needs btnCancel to exist.
     */
    private void initUI(StackPane view) {
        VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("view-overall-form");
        VBox.setVgrow(vbxMain, Priority.ALWAYS);

        VBox vbxContent = new VBox();
        vbxContent.getStyleClass().add("view-overall-content");
        VBox.setMargin(vbxContent, new Insets(10));

        HBox hbxHeader = new HBox();
        hbxHeader.getStyleClass().add("header");
        Label lblHeader = new Label(hTrans.trans("sale_item_return"));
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

        VBox vbxDate = new VBox();
        VBox vbxdateInvoice = new VBox();
        vbxdateInvoice.setSpacing(10);
        HBox hbxDate = new HBox();
        lblDate = new Label();
        lblDate.getStyleClass().add("size_20");
        // USE_PREF_SIZE as the minimum stops a label from being squeezed narrower than its text.
        lblDate.setMinWidth(Region.USE_PREF_SIZE);
        lblDate.maxHeight(Double.MAX_VALUE);

        lblReceiver = new Label();
        lblReceiver.getStyleClass().add("size_20");
        lblReceiver.maxHeight(Double.MAX_VALUE);
        lblReceiver.setMinWidth(Region.USE_PREF_SIZE);

        HBox hbxInvoice = new HBox();
        lblInvoiceNo = new Label();
        lblInvoiceNo.maxHeight(Double.MAX_VALUE);
        lblInvoiceNo.setMinWidth(Region.USE_PREF_SIZE);
        lblInvoiceNo.getStyleClass().add("size_20");

        lblSalesMan = new Label();
        lblSalesMan.maxHeight(Double.MAX_VALUE);
        lblSalesMan.setMinWidth(Region.USE_PREF_SIZE);
        lblSalesMan.getStyleClass().add("size_20");

        tblInvoiceOverall = new TableView();
        tblInvoiceOverall.setMinHeight(165);
        // The menu button lets the user show or hide columns at run time.
        tblInvoiceOverall.setTableMenuButtonVisible(true);
        clmId = new TableColumn(hTrans.trans("serial"));
        clmProduct = new TableColumn(hTrans.trans("product"));
        clmUom = new TableColumn(hTrans.trans("uom"));
        clmBatchNo = new TableColumn(hTrans.trans("batch_no"));
        clmQty = new TableColumn(hTrans.trans("qty"));
        clmBonusQty = new TableColumn(hTrans.trans("bonus_qty"));
        clmPrice = new TableColumn(hTrans.trans("price"));
        clmTax = new TableColumn(hTrans.trans("tax_in_per"));
        clmDiscount = new TableColumn(hTrans.trans("discount_in_per"));
        clmDiscountInRs = new TableColumn(hTrans.trans("disc_in_amount"));
        clmTotal = new TableColumn(hTrans.trans("total"));

        TableSettingsManager tblSettingsMg = new TableSettingsManager(model);
        // The full list of eleven columns and a subset of three (product, UOM, batch) are handed
        // to the settings manager under the key "tblInvoiceOverall".
        tblSettingsMg.initialize(
                tblInvoiceOverall, "tblInvoiceOverall",
                Arrays.asList(
                        clmId, clmProduct,
                        clmUom, clmBatchNo, clmQty,
                        clmBonusQty, clmPrice, clmTax, clmDiscount,
                        clmDiscountInRs, clmTotal),
                Arrays.asList(
                        clmProduct, clmUom, clmBatchNo
                ));

        HBox hbxFooter = new HBox();
        HBox hbxFooterPrice = new HBox();
        txtDescription = new JFXTextArea();
        txtDescription.setPromptText(hTrans.trans("description"));
        // The description is display only. getAmountDetails fills it from the stored invoice
        // description.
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

        // Captions and amounts sit in two parallel VBoxes, so the nth caption lines up with the
        // nth amount label. A new row must be added at the same position in both.
        vbxTotal.getChildren().addAll(lbtTotal, lblCharges, lblDiscount, lblTax, lblPayable, lblPaid, lblBalance);

        VBox vbxAmount = new VBox();
        lbtTotalAmount = new Label();
        lblChargesAmount = new Label();
        lblDiscountAmount = new Label();
        lblTaxAmount = new Label();
        lblPayableAmount = new Label();
        lblPaidAmount = new Label();
        lblBalanceAmount = new Label();
        vbxAmount.getChildren().addAll(lbtTotalAmount, lblChargesAmount, lblDiscountAmount, lblTaxAmount,
                lblPayableAmount, lblPaidAmount, lblBalanceAmount);
        // On Android the totals are wrapped in hbxFooterPrice and the top area is rebuilt by
        // orientation callbacks. The desktop branch lays everything out once.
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
            // Two layouts are registered. The first shows the four labels as two rows of pairs at
            // width 250, and the second stacks them in vbxDate. Each clears vbxContent before
            // re-adding, since a JavaFX node has one parent and adding it elsewhere moves it.
            PlatformSpecific.runOnOrientationChanged(() -> {
                hbxDate.getChildren().clear();
                hbxInvoice.getChildren().clear();
                vbxdateInvoice.getChildren().clear();
                vbxContent.getChildren().clear();

                // A preferred width and column count of 0 let the text area shrink, so its
                // horizontal grow setting decides how wide it gets.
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
                vbxContent.getChildren().clear();
                // -1 is USE_COMPUTED_SIZE, which resets each width to what the control computes
                // from its content.
                hbxFooterPrice.setPrefWidth(-1);
                txtDescription.setPrefWidth(0);
                txtDescription.setPrefColumnCount(0);
                vbxTotal.setPrefWidth(-1);
                vbxAmount.setPrefWidth(-1);
                lbtTotal.setPrefWidth(-1);
                lblCharges.setPrefWidth(-1);
                lblDiscount.setPrefWidth(-1);
                lblTax.setPrefWidth(-1);
                lblPayable.setPrefWidth(-1);
                lblPaid.setPrefWidth(-1);
                lblBalance.setPrefWidth(-1);

                lbtTotalAmount.setPrefWidth(-1);
                lblChargesAmount.setPrefWidth(-1);
                lblDiscountAmount.setPrefWidth(-1);
                lblTaxAmount.setPrefWidth(-1);
                lblPayableAmount.setPrefWidth(-1);
                lblPaidAmount.setPrefWidth(-1);
                lblBalanceAmount.setPrefWidth(-1);

                vbxDate.getChildren().addAll(lblDate, lblReceiver, lblInvoiceNo, lblSalesMan);
                vbxContent.getChildren().addAll(hbxHeader, vbxDate, tblInvoiceOverall, hbxFooter);
            });
        } else {
            // On the desktop the caption and amount columns go straight into the footer, without
            // the hbxFooterPrice wrapper.
            vbxTotal.getStyleClass().add("vbxFooter-Right");
            hbxFooter.getChildren().addAll(txtDescription, vbxTotal, vbxAmount);
            HBox.setHgrow(hbxRight, Priority.ALWAYS);
            HBox.setHgrow(lblHeader, Priority.ALWAYS);
            HBox.setHgrow(vbxTotal, Priority.ALWAYS);
            HBox.setHgrow(vbxAmount, Priority.ALWAYS);

            // Desktop labels get 350 pixels of preferred width, while the Android paired layout
            // uses 250.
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
            // Children are added in order: header, info labels, table, footer.
            vbxContent.getChildren().addAll(hbxHeader, vbxdateInvoice, tblInvoiceOverall, hbxFooter);
        }
        

        vbxMain.getChildren().add(vbxContent);
        view.getChildren().add(vbxMain);

        load();
    }

    /**
     * *************************************************************************
     * ********************* ---- Core Function Start Here ---* ***************
     * *************************************************************************
     */

    public StackPane getView() {
        return view;
    }

    /**
     * Replaces the table's items with a freshly queried list and selects the first row. On an
     * empty list nothing is selected.
     */
    public void refresh() {
        ObservableList<ItemWiseReturnOverallModel> list = getInvoiceViewModelList();
        tblInvoiceOverall.setItems(list);
        tblInvoiceOverall.getSelectionModel().selectFirst();
    }

    /**
     * Joins return detail lines with product and UOM tables for orderId and turns each row into a
     * model of formatted strings. On an SQLException the error is logged, and the rows read so far
     * (possibly none) are returned.
     */
    public ObservableList<ItemWiseReturnOverallModel> getInvoiceViewModelList() {
        ObservableList<ItemWiseReturnOverallModel> list = FXCollections.observableArrayList();

        Formatter formatter = new Formatter();

        String query = "SELECT p.p_name, i.batch_no, "
                + "i.qty, i.bonus_qty, i.price, i.tax, i.discount, i.discount_in_amt, i.amt, "
                + "u.category_name FROM tbl_item_wise_return_detail AS i "
                + "INNER JOIN tbl_product AS p ON i.product_id = p.id "
                + "INNER JOIN tbl_uom as u on i.uom = u.id "
                + "WHERE i.return_id ='" + orderId + "' ";

        // Try-with-resources closes the connection when the block ends, even after an exception.
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {
                //getting data from database 
                // category name is shown in place of the uom id
                String productName = rs.getString("p_name"),
                        categoryName = rs.getString("category_name"), batchNo = rs.getString("batch_no");

                double qty = rs.getDouble("qty"),
                        bonusQty = rs.getDouble("bonus_qty"),
                        price = rs.getDouble("price"),
                        discount = rs.getDouble("discount"),
                        discountInAmt = rs.getDouble("discount_in_amt"),
                        tax = rs.getDouble("tax"),
                        amt = rs.getDouble("amt");

                // Quantities go through getQtyVal and money through getAmtVal before becoming
                // plain strings. The argument order must match the model constructor, with
                // discountInAmt in the ninth slot.
                ItemWiseReturnOverallModel itemWiseReturnOverallModel = new ItemWiseReturnOverallModel(productName, categoryName,
                        batchNo, formatter.getQtyVal(qty).toPlainString(), formatter.getQtyVal(bonusQty).toPlainString(),
                        formatter.getAmtVal(price).toPlainString(), formatter.getAmtVal(tax).toPlainString(),
                        formatter.getAmtVal(discount).toPlainString(), formatter.getAmtVal(discountInAmt).toPlainString(),
                        formatter.getAmtVal(amt).toPlainString());
                list.add(itemWiseReturnOverallModel);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * Property names map to getters by JavaFX convention, so "clmProduct" reads getClmProduct. The
     * discount-amount column reads "clmDiscountInAmt", not a name matching its field.
     */
    private void cellFactory() {
        clmId.setCellFactory(new LineNumbersCellFactory<>());
        clmProduct.setCellValueFactory(new PropertyValueFactory("clmProduct"));
        clmUom.setCellValueFactory(new PropertyValueFactory("clmUom"));
        clmBatchNo.setCellValueFactory(new PropertyValueFactory("clmBatchNo"));
        clmQty.setCellValueFactory(new PropertyValueFactory("clmQty"));
        clmBonusQty.setCellValueFactory(new PropertyValueFactory("clmBonusQty"));
        clmPrice.setCellValueFactory(new PropertyValueFactory("clmPrice"));
        clmTax.setCellValueFactory(new PropertyValueFactory("clmTax"));
        clmDiscount.setCellValueFactory(new PropertyValueFactory("clmDiscount"));
        clmDiscountInRs.setCellValueFactory(new PropertyValueFactory("clmDiscountInAmt"));
        clmTotal.setCellValueFactory(new PropertyValueFactory("clmTotal"));
    }

    /**
     * Reads the return header for orderId and fills the footer. A stored discount of zero or less
     * is recomputed from discount_in_per on total plus charges, and balance is payable minus paid.
     * Example: total 1000, charges 50, discount 0 and discount_in_per 10 give a discount of 105;
     * payable 900 and paid 600 give a balance of 300.
     */
    public void getAmountDetails() {
        double totalAmount = 0D, paidAmount = 0D, charges = 0D, discount = 0D, payable = 0D,
                balance = 0D, tax = 0D;
        
        // All values start at zero or empty, so with no matching row the footer shows zeros and
        // the text area is cleared.
        String description = "";
        
        Formatter formatter = new Formatter();
        try (Connection con = dbCon.getConnection()) {
            String query = "SELECT * FROM tbl_item_wise_return WHERE id='" + orderId + "'";
            ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {

                description = rs.getString("inv_description");
                totalAmount = rs.getDouble("total");
                paidAmount = rs.getDouble("paid");
                charges = rs.getDouble("charges");
                payable = rs.getDouble("payable");
                tax = rs.getDouble("tax");
                double afterCharges = totalAmount + charges;
                // Only a positive stored amount is shown as is. Otherwise the percentage form
                // decides the discount.
                if (rs.getDouble("discount") <= 0) {
                    discount = (afterCharges * rs.getDouble("discount_in_per")) / 100;
                } else {
                    discount = rs.getDouble("discount");

                }
                balance = payable - paidAmount;
            }
            // Labels are written after the loop, so when several rows match, the last row's values
            // win.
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

    /**
     * *************************************************************************
     * ************************* ---- Core Function End Here ---*
     * *****************
     * *************************************************************************
     */
    /**
     * *************************************************************************
     * ************************* ---- Event Handler Start Here ---*
     * *****************
     * *************************************************************************
     */
    public void load() {
        // Closing detaches this view, hides the overlay pane and passes all nulls to clear the
        // shortcut buttons registered below.
        btnCancel.setOnAction(event -> {
            root.getChildren().remove(view);
            pane.setVisible(false);
            //-----------------------------------ButtonShortCut---------------------------------------------//
            hView.buttonShortcut(null, null, null, null, null, null);
        });

        // Data loading is deferred here, so this line returns before any query runs.
        otherVariableAction();

        //-----------------------------------ButtonShortCut---------------------------------------------//
        hView.buttonShortcut(null, null, null, null, null, btnCancel);
    }

    /**
     * *************************************************************************
     * ************************* ---- Event Handler End Here ---*
     * *******************
     * *************************************************************************
     */
    public void otherVariableAction() {
        // runLater postpones the work until after the current FX event, which lets the caller set
        // orderId first. cellFactory must run before refresh so the columns can read the new rows.
        Platform.runLater(() -> {
            cellFactory();
            refresh();
            getInvoiceDetails();
            getAmountDetails();
            btnCancel.requestFocus();
        });
    }

    /**
     * Looks up the salesman from vew_salesman_item_return and the formatted date and time from
     * tbl_item_wise_return, then writes the four header labels. The invoice label shows orderId
     * itself.
     */
    public void getInvoiceDetails() {
        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {
            String salesMan = "";
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT sales_man FROM vew_salesman_item_return WHERE id = '" + orderId + "'");
            // With no salesman row, the label ends with an empty name.
            if (rs.next()) {
                salesMan = rs.getString("sales_man");
            }

            String date = "";
            String query = "SELECT *  FROM tbl_item_wise_return WHERE id='" + orderId + "'";
            ResultSet rs1 = dbCon.csExecuteQuery(con, query);
            while (rs1.next()) {
                // The date is built from the "date" and "inv_time" columns. If several rows match,
                // the last one is kept.
                date = sql.getDateFormatForReceipt(rs1, "date", "inv_time");
            }
            // Only an exact, case-sensitive "English" selects the English captions. Any other
            // language name gets the fixed escaped captions below.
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
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
