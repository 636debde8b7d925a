package com.briverio.esalesanalyst.module.purchase.detail.insert;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXTextField;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.TextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.LoadingBar;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.table.TableSettingsManager;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.setting.Setting;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import one.jpro.platform.treeshowing.TreeShowing;

/**
 * Form for entering a purchase: header, supplier and order selection, a product table with one
 * editable row per item, and the discount, payment and balance totals. Public fields such as
 * isEdit, editPurchaseId, orderNo and supplierName are set from outside to switch the form between
 * a new purchase and editing one.
 */
public class PurchaseInsert {

    private final StackPane view;

    private JFXButton btnClose;

    private HBox hbxImage;

    private JFXDatePicker dpkDate;
    public JFXComboBox<Integer> cboOrderNo;

    private JFXTextField txtSupplier;
    private JFXTextField txtSupplierCurrentBal;
    private JFXButton btnAddSupplier;

    private JFXTextField txtBarcode;
    private JFXButton btnAddProduct;

    private JFXTextField txtInvoiceNo;

    private TableView<PurchaseInsertModel> tblPurchase;
    private TableColumn<PurchaseInsertModel, Integer> clmSrNo;
    private TableColumn<PurchaseInsertModel, TextField> clmLocation;
    private TableColumn<PurchaseInsertModel, Label> clmBarCode;
    private TableColumn<PurchaseInsertModel, Label> clmProduct;
    private TableColumn<PurchaseInsertModel, TextField> clmSize;
    private TableColumn<PurchaseInsertModel, TextField> clmBatchNo;
    private TableColumn<PurchaseInsertModel, ComboBox<String>> clmUom;
    private TableColumn<PurchaseInsertModel, JFXDatePicker> clmExpiryDate;
    private TableColumn<PurchaseInsertModel, TextField> clmPurchasePrice;
    private TableColumn<PurchaseInsertModel, Label> clmBookedQuantity;
    private TableColumn<PurchaseInsertModel, TextField> clmRecQty;
    private TableColumn<PurchaseInsertModel, TextField> clmAmount;
    private TableColumn<PurchaseInsertModel, TextField> clmMargin;
    private TableColumn<PurchaseInsertModel, TextField> clmRetailPrice;
    private TableColumn<PurchaseInsertModel, TextField> clmWholeSalePrice;
    private TableColumn<PurchaseInsertModel, TextField> clmComment;
    private TableColumn<PurchaseInsertModel, TextField> clmSalesTax;
    private TableColumn<PurchaseInsertModel, TextField> clmWithholdingTax;
    private TableColumn<PurchaseInsertModel, Label> clmTotal;
    private TableColumn<PurchaseInsertModel, MaterialDesignIconView> clmAction;

    private HBox hbxButton;
    private JFXButton btnSave;
    private JFXButton btnDiscard;

    private GridPane grdPanAmount;

    private JFXTextField txtDiscountInAmount;
    private JFXTextField txtDiscountInPercentage;
    private JFXTextField txtTax;

    private JFXTextField txtPayableAmount;
    private JFXTextField txtPaidAmount;
    private JFXTextField txtRemainingAmount;

    private JFXComboBox<String> cboPaymentMethod;
    private JFXTextField txtDescription;
    private JFXTextField txtBankName;
    private JFXTextField txtSlipNo;
    public Label lblHeader;
    private JFXTextField txtAdvancePaid;
    public final ObservableList<Integer> orderNoList = FXCollections.observableArrayList();

    public AtomicReference<Double> purchaseAmount;

    public StackPane root;
    public Pane pane;
    public Pane paneForSupplier;

    private int purchaseId;
    public int editPurchaseId;
    public boolean isEdit;

    public String supplierName;

    public int orderNo;

    private JFXAutoCompletePopup<String> productAutoList;
    private JFXAutoCompletePopup<AnchorPane> supplierAutoList;
    private JFXAutoCompletePopup<AnchorPane> bankAutoList;

    /**
     * Parallel arrays indexed together; each position describes one product's id, quantity, size,
     * batch and expiry.
     */
    int[] productIdArray = null;
    double[] productQtyArray = null;
    String[] productSizeArray = null;
    String[] productBatch = null;
    LocalDate[] productExpiryDate = null;

    /**
     * Maps an Integer key to its starting price, kept separate from the values edited in the
     * table.
     */
    Map<Integer, Double> orignalPrices = new HashMap<>();

    /**
     * Starts at 1 and is used to number the table rows.
     */
    int tableIdCounter = 1;
    private TextField txtTotalAmount;

    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    HBox hbxDesButton;

    public PurchaseInsert(Model model) {
        this.model = model;
        this.hView = new View(this.model);
        this.hTrans = new Trans(this.model);
        this.alerts = new Alerts(model);
        this.dbCon = new DbConnection(this.model);

        view = new StackPane();
        initUI(view);
    }

    private void initUI(StackPane view) {
        view.getStyleClass().add("form-root");
        // Turns on the discard prompt for this form, so closing with unsaved input asks before
        // losing it.
        model.setShowDiscardAlert(true);

        VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("full-insert-form");

        HBox hbxHeader = new HBox();
        hbxHeader.getStyleClass().add("hbxHeader");
        lblHeader = new Label(hTrans.trans("mc_purchase_cm"));
        lblHeader.getStyleClass().add("lblHeader");

        HBox hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);

        btnClose = new JFXButton();
        btnClose.getStyleClass().add("btnCancel");

        hbxImage = new HBox();
        hbxImage.setPrefWidth(35);
        hbxImage.setPrefHeight(35);
        hbxImage.getStyleClass().add("ImgClose");
        btnClose.setGraphic(hbxImage);

        hbxRight.getChildren().add(btnClose);

        hbxHeader.getChildren().addAll(lblHeader, hbxRight);

        VBox vbxContent = new VBox();
        vbxContent.getStyleClass().add("component-spacing");
        VBox.setVgrow(vbxContent, Priority.ALWAYS);

        VBox vbxContentMain = new VBox(10);

        VBox hbxDateOrder = new VBox();
        hbxDateOrder.getStyleClass().add("field-spacing");

        dpkDate = new JFXDatePicker();
        dpkDate.setPromptText(hTrans.trans("a_date"));

        cboOrderNo = new JFXComboBox<>();
        cboOrderNo.setPromptText(hTrans.trans("order_no"));
        HBox.setHgrow(cboOrderNo, Priority.ALWAYS);

        txtSupplier = new JFXTextField();
        txtSupplier.setPromptText(hTrans.trans("a_supplier_name") + " (F3)");
        HBox.setHgrow(txtSupplier, Priority.ALWAYS);

        txtSupplierCurrentBal = new JFXTextField();
        txtSupplierCurrentBal.setPromptText(hTrans.trans("current_balance"));
        txtSupplierCurrentBal.setEditable(false);
        txtSupplierCurrentBal.setFocusTraversable(false);
        HBox.setHgrow(txtSupplierCurrentBal, Priority.ALWAYS);

        btnAddSupplier = new JFXButton(hTrans.trans("add_supplier"));
        btnAddSupplier.setFocusTraversable(false);
        btnAddSupplier.getStyleClass().add("bigButton");

        HBox hbxProduct = new HBox();
        hbxProduct.getStyleClass().add("field-spacing");

        txtBarcode = new JFXTextField();
        txtBarcode.setPromptText(hTrans.trans("barcode_product_name"));
        HBox.setHgrow(txtBarcode, Priority.ALWAYS);

        btnAddProduct = new JFXButton(hTrans.trans("add_product"));
        btnAddProduct.setFocusTraversable(false);
        btnAddProduct.getStyleClass().add("bigButton");

        txtInvoiceNo = new JFXTextField();
        txtInvoiceNo.setPromptText(hTrans.trans("invoice_no"));
        HBox.setHgrow(txtInvoiceNo, Priority.ALWAYS);

        txtAdvancePaid = new JFXTextField();
        txtAdvancePaid.setPromptText(hTrans.trans("advance_paid"));
        txtAdvancePaid.setEditable(false);
        HBox.setHgrow(txtAdvancePaid, Priority.ALWAYS);

        tblPurchase = new TableView<>();
        tblPurchase.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblPurchase.setTableMenuButtonVisible(true);
        // A custom sort policy stops the column headers from sorting the editable rows in the
        // default way.
        tblPurchase.setSortPolicy(table -> _lambda$initUI$0(table));
        VBox.setVgrow(tblPurchase, Priority.ALWAYS);

        clmSrNo = new TableColumn<>(hTrans.trans("serial"));
        clmLocation = new TableColumn<>(hTrans.trans("location"));
        clmBarCode = new TableColumn<>(hTrans.trans("barcode"));
        clmProduct = new TableColumn<>(hTrans.trans("product"));
        clmSize = new TableColumn<>(hTrans.trans("size"));
        clmBatchNo = new TableColumn<>(hTrans.trans("batch_no"));
        clmUom = new TableColumn<>(hTrans.trans("uom"));
        clmExpiryDate = new TableColumn<>(hTrans.trans("expiry_date"));
        clmPurchasePrice = new TableColumn<>(hTrans.trans("purchase_price_item"));
        clmBookedQuantity = new TableColumn<>(hTrans.trans("booked_qty"));
        clmRecQty = new TableColumn<>(hTrans.trans("receive_qty"));
        clmAmount = new TableColumn<>(hTrans.trans("amount"));
        clmMargin = new TableColumn<>(hTrans.trans("margin"));
        clmRetailPrice = new TableColumn<>(hTrans.trans("retail"));
        clmWholeSalePrice = new TableColumn<>(hTrans.trans("whole_sale_price"));
        clmComment = new TableColumn<>(hTrans.trans("comment"));
        clmSalesTax = new TableColumn<>(hTrans.trans("sales_tax_in_per"));
        clmWithholdingTax = new TableColumn<>(hTrans.trans("wht_tax_in_per"));
        clmTotal = new TableColumn<>(hTrans.trans("total"));
        clmAction = new TableColumn<>(hTrans.trans("action"));

        // The order of this list sets the default column order used by TableSettingsManager, and
        // it differs from the order the columns are created in: the tax and total columns come
        // before margin and prices. Saved per-table settings are stored under the key
        // "tblPurchase".
        new TableSettingsManager(model).initialize(tblPurchase, "tblPurchase",
                Arrays.asList(clmSrNo,
                        clmLocation,
                        clmBarCode,
                        clmProduct,
                        clmSize,
                        clmBatchNo,
                        clmUom,
                        clmExpiryDate,
                        clmPurchasePrice,
                        clmBookedQuantity,
                        clmRecQty,
                        clmAmount,
                        clmSalesTax,
                        clmWithholdingTax,
                        clmTotal,
                        clmMargin,
                        clmRetailPrice,
                        clmWholeSalePrice,
                        clmComment,
                        clmAction
                ));

        /*AMOUNT GRIDPANE*/
        grdPanAmount = new GridPane();
        grdPanAmount.setHgap(12);
        // Translated labels need more room, so any language other than English gets a larger
        // vertical gap.
        if (model.getLanguageName().equals("English")) {
            grdPanAmount.setVgap(16);
        } else {
            grdPanAmount.setVgap(24);
        }

        txtDiscountInAmount = new JFXTextField();
        txtDiscountInAmount.setPrefWidth(500);
        txtDiscountInAmount.setPromptText(hTrans.trans("disc_in_amount") + " (F12)");
        grdPanAmount.add(txtDiscountInAmount, 0, 0);

        txtDiscountInPercentage = new JFXTextField();
        txtDiscountInPercentage.setPrefWidth(500);
        txtDiscountInPercentage.setPromptText(hTrans.trans("disc_in_%"));
        grdPanAmount.add(txtDiscountInPercentage, 1, 0);

        txtTax = new JFXTextField();
        txtTax.setPrefWidth(500);
        txtTax.setPromptText(hTrans.trans("tax_rs"));
        grdPanAmount.add(txtTax, 2, 0);

        txtPayableAmount = new JFXTextField();
        txtPayableAmount.setPromptText(hTrans.trans("payable"));
        txtPayableAmount.setPrefWidth(500);
        txtPayableAmount.setEditable(false);
        grdPanAmount.add(txtPayableAmount, 0, 1);

        // Paid starts at "0" so the remaining balance can be worked out before the user types a
        // payment.
        txtPaidAmount = new JFXTextField("0");
        txtPaidAmount.setPromptText(hTrans.trans("a_paid") + " (F8)");
        txtPaidAmount.setPrefWidth(500);
        grdPanAmount.add(txtPaidAmount, 1, 1);

        txtRemainingAmount = new JFXTextField();
        txtRemainingAmount.setPromptText(hTrans.trans("invoice_insert_balance"));
        txtRemainingAmount.setEditable(false);
        grdPanAmount.add(txtRemainingAmount, 2, 1);

        cboPaymentMethod = new JFXComboBox<>();
        cboPaymentMethod.setPromptText(hTrans.trans("payment_method"));
        cboPaymentMethod.getItems().addAll(hTrans.trans("cash"), hTrans.trans("bank"));
        cboPaymentMethod.setValue(hTrans.trans("cash"));
        cboPaymentMethod.setPrefWidth(200);
        grdPanAmount.add(cboPaymentMethod, 0, 2);

        txtDescription = new JFXTextField();
        txtDescription.setPromptText(hTrans.trans("description"));
        // Cell (1,2) spanning two columns is given to txtDescription here, then txtBankName and
        // txtSlipNo are placed in the same row. All three are later overlaid by hbxDesButton,
        // which reparents txtDescription into its HBox.
        grdPanAmount.add(txtDescription, 1, 2, 2, 1);

        txtBankName = new JFXTextField();
        txtBankName.setPromptText(hTrans.trans("a_bank_name"));
        txtBankName.setPrefWidth(200);
        // Binding managed to visible lets the hidden bank fields take no layout space until bank
        // payment shows them.
        txtBankName.managedProperty().bind(txtBankName.visibleProperty());
        txtBankName.setVisible(false);
        grdPanAmount.add(txtBankName, 1, 2);

        txtSlipNo = new JFXTextField();
        txtSlipNo.setPromptText(hTrans.trans("slip_no"));
        txtSlipNo.setPrefWidth(200);
        txtSlipNo.managedProperty().bind(txtSlipNo.visibleProperty());
        txtSlipNo.setVisible(false);
        grdPanAmount.add(txtSlipNo, 2, 2);

        txtTotalAmount = new TextField();

        hbxButton = new HBox();
        hbxButton.getStyleClass().add("hbxRight");

        btnSave = new JFXButton(hTrans.trans("save"));

        btnDiscard = new JFXButton(hTrans.trans("reset"));

        hbxButton.getChildren().addAll(btnSave, btnDiscard);

        HBox.setHgrow(txtDescription, Priority.ALWAYS);
        hbxDesButton = new HBox();
        hbxDesButton.getChildren().addAll(txtDescription, hbxButton);
        hbxDesButton.setSpacing(10);
        grdPanAmount.add(hbxDesButton, 1, 2, 2, 1);

        // The desktop layout puts each group on one wide row. Otherwise the fields are split
        // across narrower rows and the buttons are added below the totals grid.
        if (Setting.DESKTOP_RUN()) {
            HBox hbDateOrder = new HBox();
            hbDateOrder.setSpacing(10);
            hbDateOrder.getChildren().addAll(dpkDate, cboOrderNo, txtSupplier, txtSupplierCurrentBal, btnAddSupplier);

            hbxProduct.getChildren().addAll(txtBarcode, btnAddProduct, txtInvoiceNo, txtAdvancePaid);

            vbxContentMain.getChildren().addAll(hbDateOrder, hbxProduct);

            vbxContent.getChildren().addAll(vbxContentMain, tblPurchase, grdPanAmount);
        } else {
            HBox hbxdate = new HBox();
            hbxdate.setSpacing(5);
            hbxdate.getChildren().addAll(dpkDate, cboOrderNo, txtSupplier);

            HBox hbxsupplier = new HBox();
            hbxsupplier.setSpacing(5);
            hbxsupplier.getChildren().addAll(txtSupplierCurrentBal, btnAddSupplier);

            hbxDateOrder.getChildren().addAll(hbxdate, hbxsupplier);

            hbxProduct.getChildren().addAll(txtBarcode, txtInvoiceNo, txtAdvancePaid);

            HBox hbxsupplierproduct = new HBox();
            hbxsupplierproduct.setAlignment(Pos.BASELINE_RIGHT);
            hbxsupplierproduct.getChildren().add(btnAddProduct);

            vbxContentMain.getChildren().addAll(hbxDateOrder, hbxProduct, hbxsupplierproduct);

            vbxContent.getChildren().addAll(vbxContentMain, tblPurchase, grdPanAmount, hbxButton);
        }

        vbxMain.getChildren().addAll(hbxHeader, vbxContent);

        /*Backdrop pane for the supplier form, hidden until needed*/
        paneForSupplier = new Pane();
        paneForSupplier.getStyleClass().add("back-pane");
        paneForSupplier.setVisible(false);

        view.getChildren().addAll(vbxMain, paneForSupplier);

        LoadingBar loadingBar = new LoadingBar(model);

        /*TASKS*/
        btnSave.setDisable(true);
        loadingBar.task(this::load).setOnSucceeded(event -> _lambda$initUI$2(event));

    }

    public StackPane getView() {
        return view;
    }

    private void productAutoFill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        ArrayList<AnchorPane> list = new ArrayList<>();

        // Any earlier popup is emptied and dropped before a new one is built, so calling this
        // method again reloads the product list without piling up old suggestions.
        if (productAutoList != null) {
            productAutoList.getSuggestions().clear();
            productAutoList = null;
        }

        productAutoList = new JFXAutoCompletePopup<>();
        String qry = "SELECT qty, p_name, barcode FROM tbl_product";
        // The list is filled once from tbl_product when this runs. Stock or products changed later
        // are not shown until the method runs again. On SQLException the error is logged and the
        // popup is still set up with whatever rows were read.
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            while (rs.next()) {
                // "ˑ" is the separator that the selection handler below splits on. Changing it
                // here means changing that split too.
                Text lblProduct = new Text(rs.getString("p_name") + "ˑ" + "\n" + rs.getString("barcode"));
                // Each suggestion shows the stock quantity through Formatter.getQtyVal, printed as
                // plain text so no exponent form appears.
                Text lblQty = new Text("[Qty " + formatter.getQtyVal(rs.getDouble("qty")).toPlainString() + "]");
                list.add(sql.getListItem(lblProduct, lblQty));
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }

        sql.setAutoList1(txtBarcode, list, productAutoList, () -> {
            String text = txtBarcode.getText();
            // The popup label joins name and barcode with "ˑ" plus a newline, so splitting on "ˑ"
            // and writing each part in turn leaves only the last part, the newline and barcode, in
            // the field. Text with no "ˑ" is left as typed.
            String[] textParts = text.split("ˑ");
            for (String textPart : textParts) {
                txtBarcode.setText(textPart);
            }

            // Only a product found by productExists reaches the barcode query; otherwise the field
            // is cleared and an error alert is shown, so no row is added.
            if (productExists()) {
                try (Connection con1 = dbCon.getConnection();
                        PreparedStatement ps1 = con1.prepareStatement("SELECT * FROM tbl_product Where barcode= ?")) {
                    ps1.setString(1, txtBarcode.getText());
                    ResultSet rs1 = ps1.executeQuery();
                    while (rs1.next()) {
                        // compareBarcode is checked once per matching row, and
                        // getOrderDetailByProduct receives that row's id. If several products
                        // share a barcode, each one that passes is handled.
                        if (compareBarcode()) {
                            getOrderDetailByProduct(rs1.getInt("id"));
                        }
                        // The field is cleared inside the loop, so it is empty after the first
                        // matching row whether or not that row was added.
                        txtBarcode.clear();
                    }
                } catch (SQLException ex1) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex1);
                }
            } else {

                txtBarcode.clear();
                alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("is_product_not_exit"));

            }

        }, null);

        // TreeShowing fires whenever txtBarcode enters or leaves a showing scene tree, so the
        // handler follows the form's visibility and not just its creation.
        TreeShowing.treeShowing(txtBarcode).addListener((ChangeListener<? super Boolean>) (observable, oldValue, showing)
                -> _lambda$productAutoFill$4(observable, oldValue, showing));

    }

}
