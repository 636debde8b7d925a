package com.briverio.esalesanalyst.module.purchase.pur_item_return.insert;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextField;
import com.briverio.esalesanalyst.custom.controls.DatePicker;
import com.briverio.esalesanalyst.custom.controls.TextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.table.TableSettingsManager;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.setting.Setting;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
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

/**
 * Builds the form for entering a purchase item return: a header with a close button, supplier and
 * product entry fields, the item table and an amounts grid, all inside a StackPane.
 */
public class PurchaseItemReturnInsert {
    /**
     * Built once in the constructor and handed out by getView(), so every caller gets the same
     * node tree.
     */
    private final StackPane view;
    

    // --- UI Components ---
    public Label lblHeader;
    HBox hbxButton;
    private JFXButton
            btnClose;
    private JFXDatePicker dpkDate;
    
    private JFXComboBox<Integer> cboOrderNo;
    private JFXTextField txtSupplier;
    private JFXTextField txtSupplierCurrentBal;
    private JFXButton btnAddSupplier;
    private JFXTextField txtBarcode;
    private JFXButton btnAddProduct;
    private JFXTextField txtInvoiceNo;
    private TableView<PurchaseItemReturnInsertModel> tblPurchase;
    private TableColumn<PurchaseItemReturnInsertModel,Integer> clmSrNo;
    private TableColumn<PurchaseItemReturnInsertModel, Label> clmLocation;
    private TableColumn<PurchaseItemReturnInsertModel, Label> clmBarCode;
    private TableColumn<PurchaseItemReturnInsertModel, Label> clmProduct;
    private TableColumn<PurchaseItemReturnInsertModel, TextField> clmSize;
    private TableColumn<PurchaseItemReturnInsertModel, TextField> clmBatchNo;
    private TableColumn<PurchaseItemReturnInsertModel, ComboBox<String>> clmUom;
    private TableColumn<PurchaseItemReturnInsertModel, DatePicker> clmExpiryDate;
    private TableColumn<PurchaseItemReturnInsertModel, TextField> clmPurchasePrice;
    private TableColumn<PurchaseItemReturnInsertModel, Label> clmAvailQty;
    private TableColumn<PurchaseItemReturnInsertModel, TextField> clmReceiveQty;
    private TableColumn<PurchaseItemReturnInsertModel, TextField> clmAmount;
    private TableColumn<PurchaseItemReturnInsertModel, TextField> clmRetailPrice;
    private TableColumn<PurchaseItemReturnInsertModel, TextField> clmWholeSalePrice;
    private TableColumn<PurchaseItemReturnInsertModel, TextField> clmComment;
    private TableColumn<PurchaseItemReturnInsertModel, TextField> clmSalesTax;
    private TableColumn<PurchaseItemReturnInsertModel, TextField> clmWithholdingTax;
    private TableColumn<PurchaseItemReturnInsertModel, Label> clmTotal;
    private TableColumn<PurchaseItemReturnInsertModel, MaterialDesignIconView> clmAction;
    private JFXButton btnSave;
    private JFXButton btnDiscard;
    private GridPane grdPanAmount;
    private JFXTextField txtAdvancePaid,
            txtDiscountInAmount,
            txtDiscountInPercentage,
            txtTax,
            txtPayableAmount,
            txtPaidAmount,
            txtRemainingAmount;
    private JFXComboBox<String> cboPaymentMethod;
    private JFXTextField txtDescription, txtBankName, txtSlipNo;
    private TextField txtTotalAmount;
    public StackPane root;


    public Pane pane, paneForSupplier;

    // --- Data/Properties ---
    public int purchaseId;
    public int editPurchaseId;
    public boolean isEdit;
    public String supplierName;
    public int orderNo;

    // --- AutoComplete Popups ---
    private JFXAutoCompletePopup<String> productAutoList;
    private JFXAutoCompletePopup<AnchorPane> supplierAutoList;

    private JFXAutoCompletePopup<AnchorPane> bankAutoList;

    HBox hbxDesButton;

    /**
     * These stay null until something fills them, so any reader must check for null before
     * indexing.
     */
    int[] productIdArray = null;
    double[] productQtyArray = null;
    String[] productSizeArray = null;
    String[] productBatch = null;
    LocalDate[] productExpiryDate = null;


    // --- Data Storage ---
    public final ObservableList<Integer> orderNoList = FXCollections.observableArrayList();


    /**
     * Never assigned here, so it is null until another part of the class sets it.
     */
    public AtomicReference<Double> purchaseAmount;

    // --- Helpers ---
    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    /**
     * All helpers are created before initUI runs, because building the UI calls hTrans for every
     * label and reads model settings.
     */
    public PurchaseItemReturnInsert(Model model) {
        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new DbConnection(model);
        view = new StackPane();
        initUI(view);
    }

    private void initUI(StackPane root) {
        root.getStyleClass().add("form-root");
        // The discard alert flag is turned on as soon as the form is built, before the user has
        // typed anything.
        model.setShowDiscardAlert(true);

        VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("full-insert-form");

            //header
            HBox hbxHeader = new HBox();
            // Inline styles take precedence over the hbxHeader and lblHeader style classes, so the
            // red background and white text win over the stylesheet.
            hbxHeader.setStyle("-fx-background-color: red;");
            hbxHeader.getStyleClass().add("hbxHeader");
            lblHeader = new Label(hTrans.trans("mc_add_purchase_item_return_cm"));
            lblHeader.setStyle("-fx-text-fill: white;");
            lblHeader.getStyleClass().add("lblHeader");

            HBox hbxRight = new HBox();
            hbxRight.getStyleClass().add("hbxRight");
            HBox.setHgrow(hbxRight, Priority.ALWAYS);

            btnClose = new JFXButton();
            btnClose.getStyleClass().add("btnCancel");
            HBox hbxImage = new HBox();
            hbxImage.setPrefWidth(35);
            hbxImage.setPrefHeight(35);
            hbxImage.getStyleClass().add("ImgClose");
            btnClose.setGraphic(hbxImage);
            hbxRight.getChildren().add(btnClose);

            hbxHeader.getChildren().addAll(
                    lblHeader, hbxRight
            );
            //header

            //content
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
            // Order numbers cannot be picked until something enables this combo box.
            cboOrderNo.setDisable(true);

                    txtSupplier = new JFXTextField();
            txtSupplier.setPromptText(hTrans.trans("a_supplier_name") + " (F3)");
            HBox.setHgrow(txtSupplier, Priority.ALWAYS);

                    txtSupplierCurrentBal = new JFXTextField();
            txtSupplierCurrentBal.setPromptText(hTrans.trans("current_balance"));
            // The current balance is display only and is skipped when tabbing, so keyboard entry
            // goes straight from the supplier to the next field.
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
            // The advance paid amount is display only, like the payable and balance fields below.
            txtAdvancePaid.setEditable(false);
            HBox.setHgrow(txtAdvancePaid, Priority.ALWAYS);

            tblPurchase = new TableView<>();
            tblPurchase.setPlaceholder(new Label(hTrans.trans("no_content")));
            tblPurchase.setTableMenuButtonVisible(true);
            // Sorting is turned off for this table
            tblPurchase.setSortPolicy(table -> {
                return false;
            });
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
            clmAvailQty = new TableColumn<>(hTrans.trans("avail_qty"));
            clmReceiveQty = new TableColumn<>(hTrans.trans("receive_qty"));
            clmAmount = new TableColumn<>(hTrans.trans("amount"));
            clmRetailPrice = new TableColumn<>(hTrans.trans("retail"));
            clmWholeSalePrice = new TableColumn<>(hTrans.trans("whole_sale_price"));
            clmComment = new TableColumn<>(hTrans.trans("comment"));
            clmSalesTax = new TableColumn<>(hTrans.trans("sales_tax_in_per"));
            clmWithholdingTax = new TableColumn<>(hTrans.trans("wht_tax_in_per"));
            clmTotal = new TableColumn<>(hTrans.trans("total"));
            clmAction = new TableColumn<>(hTrans.trans("action"));

            TableSettingsManager manager = new TableSettingsManager(model);
            // Columns are passed in this list order, which differs from the order they are created
            // in: the tax columns and the total come before retail, wholesale and comment.
            manager.initialize(
                    tblPurchase,
                    "tblPurchase",
                    Arrays.asList(
                            clmSrNo,
                            clmLocation,
                            clmBarCode,
                            clmProduct,
                            clmSize,
                            clmBatchNo,
                            clmUom,
                            clmExpiryDate,
                            clmPurchasePrice,
                            clmAvailQty,
                            clmReceiveQty,
                            clmAmount,
                            clmSalesTax,
                            clmWithholdingTax,
                            clmTotal,
                            clmRetailPrice,
                            clmWholeSalePrice,
                            clmComment,
                            clmAction
                    )
            );

            //region grdPanAmount
            grdPanAmount = new GridPane();
            grdPanAmount.setHgap(12);
            grdPanAmount.prefWidth(-1);
            // The comparison is exact and case sensitive. Any language name other than "English"
            // gets the wider row gap, and a null language name would throw here.
            if (model.getLanguageName().equals("English"))
                grdPanAmount.setVgap(16);
            else
                grdPanAmount.setVgap(24);

            txtDiscountInAmount = new JFXTextField();
            txtDiscountInAmount.setPromptText(hTrans.trans("disc_in_amount") + " (F12)");
            txtDiscountInAmount.setMaxWidth(Double.MAX_VALUE);
            // The grid has three columns. Row 0 holds the discounts and tax, row 1 the payable,
            // paid and balance fields, and row 2 the payment method and bank details.
            grdPanAmount.add(txtDiscountInAmount, 0, 0);
            GridPane.setHgrow(txtDiscountInAmount, Priority.ALWAYS);

            txtDiscountInPercentage = new JFXTextField();
            txtDiscountInPercentage.setPromptText(hTrans.trans("disc_in_%"));
            txtDiscountInPercentage.setMaxWidth(Double.MAX_VALUE);
            grdPanAmount.add(txtDiscountInPercentage, 1, 0);
            GridPane.setHgrow(txtDiscountInPercentage, Priority.ALWAYS);

            txtTax = new JFXTextField();
            txtTax.setPromptText(hTrans.trans("tax_rs"));
            txtTax.setMaxWidth(Double.MAX_VALUE);
            grdPanAmount.add(txtTax, 2, 0);
            GridPane.setHgrow(txtTax, Priority.ALWAYS);

            txtPayableAmount = new JFXTextField();
            txtPayableAmount.setPromptText(hTrans.trans("payable"));
            txtPayableAmount.setMaxWidth(Double.MAX_VALUE);
            // Payable and balance are read-only, so they are only ever set from code.
            txtPayableAmount.setEditable(false);
            grdPanAmount.add(txtPayableAmount, 0, 1);
            GridPane.setHgrow(txtPayableAmount, Priority.ALWAYS);

            txtPaidAmount = new JFXTextField();
            txtPaidAmount.setPromptText(hTrans.trans("a_paid") + " (F8)");
            txtPaidAmount.setMaxWidth(Double.MAX_VALUE);
            grdPanAmount.add(txtPaidAmount, 1, 1);
            GridPane.setHgrow(txtPaidAmount, Priority.ALWAYS);

            txtRemainingAmount = new JFXTextField();
            txtRemainingAmount.setPromptText(hTrans.trans("invoice_insert_balance"));
            txtRemainingAmount.setEditable(false);
            grdPanAmount.add(txtRemainingAmount, 2, 1);
            GridPane.setHgrow(txtRemainingAmount, Priority.ALWAYS);

            cboPaymentMethod = new JFXComboBox<>();
            cboPaymentMethod.setPromptText(hTrans.trans("payment_method"));
            cboPaymentMethod.getItems().addAll(hTrans.trans("cash"), hTrans.trans("bank"));
            // The value is the translated text, not a key. Code that checks the method has to
            // compare against hTrans.trans("cash") or hTrans.trans("bank").
            cboPaymentMethod.setValue(hTrans.trans("cash"));
            cboPaymentMethod.setMaxWidth(Double.MAX_VALUE);
            grdPanAmount.add(cboPaymentMethod, 0, 2);
            GridPane.setHgrow(cboPaymentMethod, Priority.ALWAYS);

            txtDescription = new JFXTextField();
            txtDescription.setPromptText(hTrans.trans("description"));
            GridPane.setHgrow(txtDescription, Priority.ALWAYS);

            txtBankName = new JFXTextField();
            txtBankName.setPromptText(hTrans.trans("a_bank_name"));
            txtBankName.setMaxWidth(Double.MAX_VALUE);
            // Binding managed to visible means a hidden bank field takes no room in the grid, so
            // nothing else has to be resized when it is toggled.
            txtBankName.managedProperty().bind(txtBankName.visibleProperty());
            txtBankName.setVisible(false);
            grdPanAmount.add(txtBankName, 1, 2);
            GridPane.setHgrow(txtBankName, Priority.ALWAYS);

            txtSlipNo = new JFXTextField();
            txtSlipNo.setPromptText(hTrans.trans("slip_no"));
            txtSlipNo.setMaxWidth(Double.MAX_VALUE);
            txtSlipNo.managedProperty().bind(txtSlipNo.visibleProperty());
            // The slip number starts hidden, like the bank name, because the payment method starts
            // as cash.
            txtSlipNo.setVisible(false);
            grdPanAmount.add(txtSlipNo, 2, 2);
            GridPane.setHgrow(txtSlipNo, Priority.ALWAYS);

            txtTotalAmount = new TextField();

            hbxButton = new HBox();
            hbxButton.getStyleClass().add("hbxRight");
            btnSave = new JFXButton(hTrans.trans("save"));
            btnDiscard = new JFXButton(hTrans.trans("reset"));
            hbxButton.getChildren().addAll(btnSave, btnDiscard);
            // Sets the grow hint inside hbxDesButton. GridPane ignores the one set earlier once
            // the field sits in an HBox.
            HBox.setHgrow(txtDescription, Priority.ALWAYS);

            hbxDesButton = new HBox();
            hbxDesButton.getChildren().addAll(txtDescription,hbxButton);
            hbxDesButton.setSpacing(10);
            // This box spans columns 1 and 2 of row 2, the same cells that hold txtBankName and
            // txtSlipNo. Those two start hidden and unmanaged, so by default only the description
            // and the buttons take up that space.
            grdPanAmount.add(hbxDesButton, 1, 2, 2, 1);

            // Desktop places date, order, supplier and balance on one row and keeps the add
            // product button beside the barcode. The other layout splits them over two rows and
            // puts the add product button on its own row, right aligned.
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
                hbxdate.getChildren().addAll(dpkDate,cboOrderNo,txtSupplier);

                HBox hbxsupplier = new HBox();
                hbxsupplier.setSpacing(5);
                hbxsupplier.getChildren().addAll(txtSupplierCurrentBal,btnAddSupplier);
                hbxDateOrder.getChildren().addAll(hbxdate,hbxsupplier);
                hbxProduct.getChildren().addAll(txtBarcode, txtInvoiceNo, txtAdvancePaid);
                HBox hbxsupplierproduct = new HBox();
                hbxsupplierproduct.setAlignment(Pos.BASELINE_RIGHT);
                hbxsupplierproduct.getChildren().add(btnAddProduct);
                vbxContentMain.getChildren().addAll(hbxDateOrder, hbxProduct, hbxsupplierproduct);
                // JavaFX lets a node have only one parent, so adding hbxButton here takes it out
                // of hbxDesButton. In this layout the buttons sit below the grid.
                vbxContent.getChildren().addAll(vbxContentMain, tblPurchase, grdPanAmount,hbxButton);
            }

        vbxMain.getChildren().addAll(
                hbxHeader, vbxContent
        );

        paneForSupplier = new Pane();
        paneForSupplier.getStyleClass().add("back-pane");
        // Children added later in a StackPane are drawn on top, so this pane covers the form
        // whenever it is made visible.
        paneForSupplier.setVisible(false);

        root.getChildren().addAll(
                vbxMain,
                paneForSupplier
        );

        /*------------------------------------------------------------
         *------------------ Load Element -----------------------
         *-----------------------------------------------------------*/
        load();

    }

    /**
     * Returns the root built in the constructor. Calling it again does not rebuild the form.
     */
    public StackPane getView() {
        return view;
    }
}
