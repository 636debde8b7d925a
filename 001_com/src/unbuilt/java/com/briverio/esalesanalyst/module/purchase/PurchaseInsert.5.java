/*
 * Builds and checks the rows of a purchase-entry table in which every cell is a live JavaFX
 * control wrapped in a PurchaseInsertModel. getPurchaseData reads one purchase row from a
 * ResultSet and queries product details, product type, the latest batch prices and the booked
 * quantity for the order chosen in cboOrderNo. It then appends the row to tblPurchase and wires
 * its listeners. clearFields resets the form, refills the order combo from orderNoList and, in
 * edit mode, reloads the purchase and snapshots each row into parallel arrays. The remaining
 * helpers scan the table's current rows to detect duplicates, so they depend on what
 * getPurchaseData has added.
 */
package com.briverio.esalesanalyst.module.purchase;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextField;
import com.briverio.esalesanalyst.custom.controls.DatePicker;
import com.briverio.esalesanalyst.custom.controls.TextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.CalcPriceOrTotal;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.InputRestrict;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.TableViewSerialNo;
import com.briverio.esalesanalyst.helper.Trans;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;

public class PurchaseInsert {
// <editor-fold defaultstate="collapsed" desc="Private Fields">

    private JFXDatePicker dpkDate;
    private JFXComboBox cboOrderNo;
    private JFXTextField txtSupplier;
    private JFXTextField txtBarcode;
    private JFXTextField txtInvoiceNo;

    private TableView<PurchaseInsertModel> tblPurchase;
    private TableColumn clmSrNo;
    private TableColumn clmLocation;
    private TableColumn clmBarCode;
    private TableColumn clmProduct;
    private TableColumn clmBatchNo;
    private TableColumn clmUom;
    private TableColumn clmExpiryDate;
    private TableColumn clmPurchasePrice;
    private TableColumn clmBookedQuantity;
    private TableColumn clmReceivePiece;
    private TableColumn clmAmount;
    private TableColumn clmRetailPrice;
    private TableColumn clmWholeSalePrice;
    private TableColumn clmComment;
    private TableColumn clmAction;

    private JFXTextField txtAdvancePaid;
    private JFXTextField txtDiscountInAmount;
    private JFXTextField txtDiscountInPurctage;
    private JFXTextField txtTax;
    private JFXTextField txtPayableAmount;
    private JFXTextField txtPaidAmount;
    private JFXTextField txtRemainingAmount;
    private JFXComboBox cboPaymentMethod;
    private JFXTextField txtDiscription;
    private TextField txtTotalAmount;

    /**
     * When isEdit is true, clearFields reloads the purchase with this id and snapshots its rows.
     */
    public int editPurchaseId;
    public boolean isEdit;
// </editor-fold>

    private Model  model;
    private Trans hTrans;
    private Connection dbCon;
    /**
     * productIdArray, productQtyArray, productBatch and productExpiryDate are parallel: index i in
     * each describes table row i. They stay null until clearFields runs with isEdit true.
     */
    int[] productIdArray = null;
    double[] productQtyArray = null;
    String[] productBatch = null;
    LocalDate[] productExpiryDate = null;
    /**
     * Order numbers may be added here more than once; clearFields sorts the list and passes only
     * distinct values to cboOrderNo.
     */
    final ObservableList<Integer> orderNoList = FXCollections.observableArrayList();

    /**
     * The caller must already have rs positioned on a row with product_id, rec_qty, batch_no,
     * expiry_date and pur_price. Each call appends exactly one row. A failing lookup query is
     * logged, and the row is still built with whatever fields were filled.
     */
    private void getPurchaseData(ResultSet rs) {
        //=====================  Initialize Classes
        Formatter formatter = new Formatter();
        ReturnValue retVal = new ReturnValue();
        InputRestrict input = new InputRestrict();
        // Held in an AtomicReference so the focus listener can capture it while its value is set
        // further down.
        AtomicReference<Double> quantity = new AtomicReference<>();
        JFXAutoCompletePopup<String> batchNoAutoList = new JFXAutoCompletePopup<>();

        //============== CLass
        SQL sql = new SQL(model);
        Func fun = new Func(model);

        //=====================  Declare Input Fields
        Label lblLocation;
        Label lblBarcode;
        Label lblProduct;
        TextField txtBatchNo;
        Label lblUom;
        DatePicker dpkExpiryDate;
        Label lblBkdQty;
        TextField txtReturnQty;
        TextField txtPurPrice;
        TextField txtAmount;
        TextField txtRetail;
        TextField txtWholeSale;
        TextField txtComment;
        MaterialDesignIconView btnDelete;
        //=====================

        ObservableList<PurchaseInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();
        try {
            int productId = rs.getInt("product_id");
            lblLocation = new Label();
            lblBarcode = new Label();
            lblProduct = new Label();
            txtBatchNo = new TextField();
            lblUom = new Label();
            dpkExpiryDate = new DatePicker();
            sql.configDatePicker(dpkExpiryDate);
            fun.showDateOnClicked(dpkExpiryDate);
            lblBkdQty = new Label();
            txtReturnQty = new TextField();
            txtPurPrice = new TextField();
            txtAmount = new TextField();
            txtRetail = new TextField();
            txtWholeSale = new TextField();
            txtComment = new TextField();
            btnDelete = new MaterialDesignIconView(MaterialDesignIcon.DELETE_FOREVER);

            /*--------- Assign VAles On Controls  --------*/
            try (java.sql.Connection con = dbCon.getConnection()) {
                // If several rows match, the last one fills the labels. If none match, the labels
                // stay empty.
                ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT p.barcode, p.location, p.p_name, u.category_name " +
                        "FROM tbl_product AS p " +
                        "INNER JOIN tbl_uom AS u ON p.uom = u.id " +
                        "WHERE p.id = '" + rs.getString("product_id") + "'");
                while (rs1.next()) {
                    lblLocation.setText(rs1.getString("location"));
                    lblBarcode.setText(rs1.getString("barcode"));
                    lblProduct.setText(rs1.getString("p_name"));
                    lblUom.setText(rs1.getString("category_name"));
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            txtReturnQty.setText(formatter.getAmtVal(rs.getDouble("rec_qty")).toPlainString());

            /*---------------- SetListner by product type ------------ */
            try (java.sql.Connection con = dbCon.getConnection()) {
                ResultSet rs2 = dbCon.csExecuteQuery(con, "SELECT id, p_name, barcode, category_name, product_type " +
                        "FROM tbl_product AS p " +
                        "LEFT JOIN tbl_uom AS u ON p.uom = u.id " +
                        "where p.id = '" + productId + "'");
                while (rs2.next()) {
                    // A product whose type equals the translated "without_batch_wise" gets a
                    // disabled batch field. The swichFocues call then passes txtReturnQty where
                    // the other branch passes txtBatchNo.
                    if (rs2.getString("product_type").equals(hTrans.trans("without_batch_wise"))) {
                        txtBatchNo.setDisable(true);
                        fun.swichFocues(txtBarcode, new javafx.scene.control.DatePicker[]{dpkExpiryDate}, txtReturnQty, txtBatchNo, txtPurPrice, txtReturnQty, txtAmount, txtRetail, txtWholeSale, txtComment);
                    } else {
                        fun.swichFocues(txtBarcode, new javafx.scene.control.DatePicker[]{dpkExpiryDate}, txtBatchNo, txtBatchNo, txtPurPrice, txtReturnQty, txtAmount, txtRetail, txtWholeSale, txtComment);
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            // Set before the price query below, because that query reads the batch through
            // sql.getPString(txtBatchNo).
            txtBatchNo.setText(rs.getString("batch_no"));
            /*---------------- Prices of the batch ------------ */
            try (java.sql.Connection con = dbCon.getConnection()) {
                // Takes the most recent stock row by Date, then ID, among Opening Stock, Purchase
                // and Stock In for this product and batch. With no match, retail, wholesale and
                // comment are cleared, but the expiry date is left as it was.
                ResultSet rs2 = dbCon.csExecuteQuery(con, "SELECT pl.sales_price, pl.whole_sale_price, comment, expiry_date FROM tbl_stock as s " +
                        "LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id AND s.batch_no = pl.batch_no AND s.batch_no = pl.batch_no AND s.batch_no = pl.batch_no " +
                        "WHERE product_id = '" + productId + "' and batch_no = " + sql.getPString(txtBatchNo)
                        + " AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                if (rs2.next()) {
                    txtRetail.setText(formatter.getAmtVal(rs2.getDouble("sales_price")).toPlainString());
                    txtWholeSale.setText(formatter.getAmtVal(rs2.getDouble("whole_sale_price")).toPlainString());
                    txtComment.setText(rs2.getString("comment"));
                    // The null check uses getDate, but the value is parsed from the string form,
                    // so LocalDate.parse needs ISO yyyy-MM-dd text.
                    dpkExpiryDate.setValue((rs2.getDate("expiry_date") == null) ? null : LocalDate.parse(rs2.getString("expiry_date")));
                } else {
                    txtRetail.clear();
                    txtWholeSale.clear();
                    txtComment.clear();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            /*-------------------------------- */
            quantity.set(rs.getDouble("rec_qty"));
            // The purchase row's own expiry date, when present, overrides the one taken from the
            // stock lookup.
            if (rs.getString("expiry_date") != null)
                dpkExpiryDate.setValue(LocalDate.parse(rs.getString("expiry_date")));

            //=========== Get Quantity From Order Detail Table
            try (java.sql.Connection con = dbCon.getConnection()) {
                // Booked quantity comes from the order detail of the order selected in cboOrderNo.
                // If no detail row matches, lblBkdQty stays empty.
                ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT qty, pur_price FROM tbl_order_detail WHERE order_no = " +
                        cboOrderNo.getSelectionModel().getSelectedItem() + " AND product_id = '" + productId + "'");
                if (rs1.next()) {
                    lblBkdQty.setText(formatter.getQtyVal(rs1.getDouble("qty")).toPlainString());
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            //======== Inputs Restriction
            input.setFloatingPointValidation(txtReturnQty);
            input.setFloatingPointValidation(txtPurPrice);
            input.setFloatingPointValidation(txtRetail);
            input.setFloatingPointValidation(txtWholeSale);

            //==================  Add to Table View
            sel.add(new PurchaseInsertModel(productId, lblLocation, lblBarcode, lblProduct, txtBatchNo, lblUom, dpkExpiryDate,
                    txtPurPrice, lblBkdQty, txtReturnQty, txtAmount, txtRetail, txtWholeSale, txtComment, btnDelete));
            //-------------Price and Total Calculation
            new CalcPriceOrTotal(txtReturnQty, txtPurPrice, txtAmount).applyPriceListener();
            // The price listener is attached before the purchase price is written, so it is
            // already in place when this text is set.
            txtPurPrice.setText(formatter.getAmtVal(rs.getDouble("pur_price")).toPlainString());

            // Delegates to _lambda$getPurchaseData$32, passing this row's product id, batch field,
            // quantity field and the rec_qty value held in quantity.
            txtReturnQty.focusedProperty().addListener((observable, oldValue, newValue) -> {
                _lambda$getPurchaseData$32(productId, txtBatchNo, retVal, txtReturnQty, quantity, formatter, observable, oldValue, newValue);
            });

            // Recomputes the grand total by summing the amount text of every row, for example
            // 100.00 + 250.50 = 350.50. The text is set on each pass, so after the loop it holds
            // the full sum.
            double TotalAmount = 0;
            ObservableList<PurchaseInsertModel> sel1 = tblPurchase.getSelectionModel().getTableView().getItems();
            for (PurchaseInsertModel model : sel1) {
                TotalAmount += retVal.getValuDouble(model.getAmount().getText());
                txtTotalAmount.setText(formatter.getAmtVal(TotalAmount).toPlainString());
            }
            // Every change to this row's amount text is passed to _lambda$getPurchaseData$33.
            txtAmount.textProperty().addListener((observable, oldValue, newValue) -> {
                _lambda$getPurchaseData$33(retVal, formatter, observable, oldValue, newValue);
            });
            // Clicking this row's delete icon is handled by _lambda$getPurchaseData$34.
            btnDelete.setOnMouseClicked(event -> {
                _lambda$getPurchaseData$34(retVal, formatter, event);
            });
            // Distinct, non-empty batch numbers already in stock for this product feed the batch
            // auto-complete popup.
            ArrayList<String> list = new ArrayList<>();
            try (java.sql.Connection con = dbCon.getConnection()) {
                ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT DISTINCT(batch_no) as batch_no FROM tbl_stock as s " +
                        "WHERE product_id = '" + productId + "' AND batch_no != ''");
                while (rs1.next()) {
                    list.add(rs1.getString("batch_no"));
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            //====== Auto List Of Batch No
            sql.setAutoList(txtBatchNo, list, batchNoAutoList, () -> {
                Platform.runLater(batchNoAutoList::hide);
                try (java.sql.Connection con = dbCon.getConnection()) {
                    ResultSet rs2 = dbCon.csExecuteQuery(con, "SELECT pl.sales_price, pl.whole_sale_price, comment, expiry_date FROM tbl_stock as s " +
                            "LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id AND s.batch_no = pl.batch_no AND s.batch_no = pl.batch_no AND s.batch_no = pl.batch_no " +
                            "WHERE product_id = '" + productId + "' and batch_no = " + sql.getPString(txtBatchNo)
                            + " AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                    if (rs2.next()) {
                        txtRetail.setText(formatter.getAmtVal(rs2.getDouble("sales_price")).toPlainString());
                        txtWholeSale.setText(formatter.getAmtVal(rs2.getDouble("whole_sale_price")).toPlainString());
                        txtComment.setText(rs2.getString("comment"));
                        dpkExpiryDate.setValue((rs2.getDate("expiry_date") == null) ? null : LocalDate.parse(rs2.getString("expiry_date")));
                    } else {
                        txtRetail.clear();
                        txtWholeSale.clear();
                        txtComment.clear();
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(PurchaseInsert.class.getName()).log(Level.SEVERE, null, ex);
                }
            });
            //-------------------
            /*------------- Populate Table View --------*/
            tblPurchase.setItems(sel);
            /*----------------------------------------------*/
            TableViewSerialNo views = new TableViewSerialNo();
            // The serial column uses TableViewSerialNo's inner LineNumbersCellFactory.
            clmSrNo.setCellFactory(views.new LineNumbersCellFactory<>());
            // PropertyValueFactory finds each value through a matching property or getter on
            // PurchaseInsertModel, such as getLocation for "location".
            clmLocation.setCellValueFactory(new PropertyValueFactory<>("location"));
            clmBarCode.setCellValueFactory(new PropertyValueFactory<>("barcode"));
            clmProduct.setCellValueFactory(new PropertyValueFactory<>("product"));
            clmBatchNo.setCellValueFactory(new PropertyValueFactory<>("batchNo"));
            clmUom.setCellValueFactory(new PropertyValueFactory<>("uom"));
            clmExpiryDate.setCellValueFactory(new PropertyValueFactory<>("expiryDate"));
            clmPurchasePrice.setCellValueFactory(new PropertyValueFactory<>("purchasePrice"));
            clmBookedQuantity.setCellValueFactory(new PropertyValueFactory<>("bookedQuantity"));
            clmReceivePiece.setCellValueFactory(new PropertyValueFactory<>("receiveQty"));
            clmAmount.setCellValueFactory(new PropertyValueFactory<>("amount"));
            clmRetailPrice.setCellValueFactory(new PropertyValueFactory<>("retail"));
            clmWholeSalePrice.setCellValueFactory(new PropertyValueFactory<>("wholeSale"));
            clmComment.setCellValueFactory(new PropertyValueFactory<>("comment"));
            clmAction.setCellValueFactory(new PropertyValueFactory<>("action"));
            /*------------------------------*/
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns false and clears txtBarcode when a row with the typed barcode has a disabled batch
     * field, meaning that non-batch product is already listed. Otherwise it returns true,
     * including for an empty table.
     */
    private boolean compareBarcode() {
        boolean compareItems = true;
        int as = tblPurchase.getItems().size();
        String ItemName = txtBarcode.getText();
        for (int i = 0; i < as; i++) {
            PurchaseInsertModel model = tblPurchase.getItems().get(i);
            String Item = model.getBarcode().getText();
            if (ItemName.equals(Item) && model.getBatchNo().isDisable()) {
                compareItems = false;
                txtBarcode.clear();
                break;
            } else {
                compareItems = true;
            }
        }
        return compareItems;
    }

    /**
     * Returns true when some row has exactly this product name and booked-quantity text. The
     * comparison is textual, so "10" and "10.00" differ. An empty table also gives true, because
     * the loop never runs. For example, with one row ("Soap", "10"), the arguments ("Soap", "12")
     * give false.
     */
    private boolean compareProductQty(String pName, String qty) {
        boolean compareItems = true;
        int as = tblPurchase.getItems().size();
        for (int i = 0; i < as; i++) {
            PurchaseInsertModel model = tblPurchase.getItems().get(i);
            String Item = model.getProduct().getText();
            String bkdQty = model.getBookedQuantity().getText();
            if (pName.equals(Item) && bkdQty.equals(qty)) {
                compareItems = true;
                break;
            } else {
                compareItems = false;
            }
        }
        return compareItems;
    }

    /**
     * status only decides whether the date resets to today; every other field and the table are
     * always cleared.
     */
    private void clearFields(boolean status) {
        if (status)
            dpkDate.setValue(LocalDate.now());
        cboOrderNo.setValue(null);
        txtSupplier.clear();
        txtSupplier.setEditable(true);
        txtBarcode.clear();
        txtInvoiceNo.clear();
        txtAdvancePaid.clear();
        txtDiscountInAmount.clear();
        txtTax.clear();
        txtDiscountInPurctage.clear();
        txtPayableAmount.clear();
        txtPaidAmount.clear();
        txtRemainingAmount.clear();
        // The payment method defaults to the translated "cash" entry.
        cboPaymentMethod.setValue(hTrans.trans("cash"));
        txtDiscription.clear();
        tblPurchase.getItems().clear();
        cboOrderNo.requestFocus();
        checkOrderStatus();
        // Sorting before distinct() gives the combo ascending, unique order numbers, for example
        // [7, 3, 7] becomes [3, 7].
        Collections.sort(orderNoList);
        List<Integer> finalOrderNo = orderNoList
                .stream()
                .distinct()
                .collect(Collectors.toList());
        cboOrderNo.getItems().addAll(finalOrderNo);
        // In edit mode the stored purchase is loaded with the int overload of getPurchaseData, and
        // each resulting row is recorded in the four arrays. All four arrays are sized to the
        // current row count.
        if (isEdit) {
            getPurchaseData(editPurchaseId);
            ReturnValue rv = new ReturnValue();
            int index = 0;
            ObservableList<PurchaseInsertModel> sel = tblPurchase.getItems();
            productIdArray = new int[sel.size()];
            productQtyArray = new double[sel.size()];
            productBatch = new String[sel.size()];
            productExpiryDate = new LocalDate[sel.size()];

            for (PurchaseInsertModel model : sel) {
                productIdArray[index] = model.getProductId();
                // The receive quantity is converted with ReturnValue.getValuDouble before being
                // stored.
                productQtyArray[index] = rv.getValuDouble(model.getReceiveQty());
                productBatch[index] = model.getBatchNo().getText();
                productExpiryDate[index] = model.getExpiryDate().getValue();
                index++;
            }
        }
    }

    /**
     * Returns true when a row other than the one owning txtBatch has the same product name and the
     * same batch text. Rows are told apart by control identity (==), not by content. An empty
     * batch text always yields false.
     */
    private boolean productWithBatchExists(String product, TextField txtBatch) {
        boolean result = false;
        int rows = tblPurchase.getItems().size();
        for (int i = 0; i < rows; i++) {
            PurchaseInsertModel model = tblPurchase.getItems().get(i);
            TextField txtBatch1 = model.getBatchNo();
            String product1 = model.getProduct().getText();
            String batch = model.getBatchNo().getText();
            if (!(txtBatch == txtBatch1)) {
                if (!txtBatch.getText().isEmpty()) {
                    if (product.equals(product1) && txtBatch.getText().equals(batch)) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }
}
