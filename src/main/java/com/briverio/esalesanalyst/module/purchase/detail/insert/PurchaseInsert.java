/*
 * Builds and runs a JavaFX form that records a purchase of products from a supplier, optionally
 * against an open order, and can reopen a saved purchase for editing. The constructor lays out the
 * controls and starts load through a LoadingBar task. load wires listeners and suggestion popups,
 * lists open orders and, in edit mode, loads the saved rows and snapshots their original values.
 * Each table row holds live input controls whose listeners keep row totals, margins and a hidden
 * grand total current, and that total drives the payable and remaining amounts. Saving validates
 * input, checks the cash or bank balance, then writes purchase, detail, stock, price-list, payment
 * and ledger records in a fixed order.
 */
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
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.InputRestrict;
import com.briverio.esalesanalyst.helper.ReturnValue;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.scene.input.KeyCode;
import com.briverio.esalesanalyst.helper.CalcPriceOrTotal;
import com.briverio.esalesanalyst.helper.LineNumbersCellFactory;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import javafx.scene.control.DatePicker;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyEvent;
import javafx.collections.ListChangeListener;
import javafx.event.Event;
import java.sql.Types;
import javafx.util.Pair;
import javafx.beans.value.ObservableValue;
import javafx.scene.input.MouseEvent;
import com.briverio.esalesanalyst.module.product.detail.insert.ProductInsert;
import com.briverio.esalesanalyst.module.supplier.detail.insert.SupplierInsert;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;

/**
 * Callers must set root and pane before the close button is used, because closing removes view
 * from root and hides pane. For editing, set isEdit, editPurchaseId, supplierName, orderNo and
 * purchaseAmount before the deferred part of load runs; purchaseAmount is read only when an edited
 * purchase is saved. Saved detail and stock rows are matched to table rows by position, so row
 * order matters; the sort policy set in initUI keeps header clicks from reordering rows.
 */
public class PurchaseInsert {

    /**
     * Root node returned by getView. It holds the main form, the backdrop pane above it and, while
     * open, a nested product or supplier form added on top of both.
     */
    private final StackPane view;

    private JFXButton btnClose;

    private HBox hbxImage;

    private JFXDatePicker dpkDate;
    /**
     * Public so the caller can read the selection. Its items come from orderNoList after sorting
     * and removing duplicates. The selection listener is attached only at the end of the deferred
     * part of load, so values set before then do not reload rows.
     */
    public JFXComboBox<Integer> cboOrderNo;

    private JFXTextField txtSupplier;
    /**
     * Read-only display of the supplier's balance, taken as the sum of that supplier's ledger
     * amounts.
     */
    private JFXTextField txtSupplierCurrentBal;
    private JFXButton btnAddSupplier;

    private JFXTextField txtBarcode;
    private JFXButton btnAddProduct;

    private JFXTextField txtInvoiceNo;

    /**
     * Each row is a PurchaseInsertModel whose cells are live controls, not plain values. The save
     * and update methods read each row's values straight from those controls by row index.
     */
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
    /**
     * Holds each row's delete icon; its click handler removes the selected row and recomputes the
     * grand total.
     */
    private TableColumn<PurchaseInsertModel, MaterialDesignIconView> clmAction;

    private HBox hbxButton;
    private JFXButton btnSave;
    private JFXButton btnDiscard;

    /**
     * Grid of the summary fields. hbxDesButton, which holds the description and the buttons, moves
     * between row 2 and row 3 when the payment method changes.
     */
    private GridPane grdPanAmount;

    private JFXTextField txtDiscountInAmount;
    private JFXTextField txtDiscountInPercentage;
    private JFXTextField txtTax;

    /**
     * Read-only; recomputed by listeners from the hidden total, the advance paid, the discount and
     * the tax.
     */
    private JFXTextField txtPayableAmount;
    private JFXTextField txtPaidAmount;
    /**
     * Read-only; set to payable minus paid whenever either field changes. Its text becomes the
     * supplier ledger amount on save.
     */
    private JFXTextField txtRemainingAmount;

    private JFXComboBox<String> cboPaymentMethod;
    private JFXTextField txtDescription;
    private JFXTextField txtBankName;
    private JFXTextField txtSlipNo;
    /**
     * Public so a caller can change the title, for example when the form is opened for editing.
     */
    public Label lblHeader;
    /**
     * Read-only advance paid on the selected order. The payable formulas subtract it from the
     * total before any discount.
     */
    private JFXTextField txtAdvancePaid;
    /**
     * Order numbers that still have at least one product not fully received, filled by
     * checkOrderStatus. They are sorted and de-duplicated before being copied into cboOrderNo.
     */
    public final ObservableList<Integer> orderNoList = FXCollections.observableArrayList();

    /**
     * Paid amount of the purchase being edited, supplied by the caller. Only the paid amount above
     * this value has to be covered by the cash or bank balance when an edit is saved.
     */
    public AtomicReference<Double> purchaseAmount;

    /**
     * Container that this form is shown in; onCloseClicked removes view from it.
     */
    public StackPane root;
    public Pane pane;
    /**
     * Backdrop shown behind a nested product or supplier form and hidden again when that form
     * closes.
     */
    public Pane paneForSupplier;

    /**
     * Id of the purchase just inserted. savePurchase sets it to the highest tbl_purchase id, and
     * the following save steps use it to link detail, stock, payment and ledger rows.
     */
    private int purchaseId;
    /**
     * Id of the saved purchase to load and update when isEdit is true.
     */
    public int editPurchaseId;
    /**
     * Switches load, clearFields, saveRecord and compareExpiryDate between new-purchase and edit
     * behaviour.
     */
    public boolean isEdit;

    /**
     * Supplier name written into txtSupplier by getPurchaseData(int) when an edited purchase is
     * loaded.
     */
    public String supplierName;

    /**
     * Order number of the edited purchase. When the user picks this same number again,
     * onOrderNoChanged reloads the saved rows instead of the order's lines.
     */
    public int orderNo;

    /**
     * Suggestion popups are rebuilt by their fill methods, and each reference is set to null once
     * its field stops showing.
     */
    private JFXAutoCompletePopup<String> productAutoList;
    private JFXAutoCompletePopup<AnchorPane> supplierAutoList;
    private JFXAutoCompletePopup<AnchorPane> bankAutoList;

    /**
     * Parallel snapshot arrays, filled in edit mode right after the saved rows load. Index i
     * describes table row i at load time. updateOverallStock uses id, quantity and size to take
     * the old stock back out. compareExpiryDate uses the dates to skip warnings for unchanged
     * expiry dates.
     */
    int[] productIdArray = null;
    double[] productQtyArray = null;
    String[] productSizeArray = null;
    String[] productBatch = null;
    LocalDate[] productExpiryDate = null;

    /**
     * Purchase price of each loaded row at edit time, keyed by the row id from tableIdCounter.
     * saveUpdatePriceList keeps the stored price-list purchase price when a row's price still
     * equals this value.
     */
    Map<Integer, Double> orignalPrices = new HashMap<>();

    /**
     * Next row id. It is reset to 1 by clearFields, so ids repeat on each reload and line up with
     * the keys stored in orignalPrices.
     */
    int tableIdCounter = 1;
    /**
     * Hidden field that is never added to the layout. It holds the grand total written by the row
     * handlers, and its text listener recomputes the payable amount.
     */
    private TextField txtTotalAmount;

    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    /**
     * Box holding the description field and the save/reset buttons; moved within grdPanAmount by
     * the payment-method listener.
     */
    HBox hbxDesButton;

    /**
     * Helpers share the same Model. The UI is built at once; data loading starts from initUI.
     */
    public PurchaseInsert(Model model) {
        this.model = model;
        this.hView = new View(this.model);
        this.hTrans = new Trans(this.model);
        this.alerts = new Alerts(model);
        this.dbCon = new DbConnection(this.model);

        view = new StackPane();
        initUI(view);
    }

    /**
     * Builds the header, input rows, table and summary grid, chooses a desktop or compact layout,
     * then starts load on a LoadingBar task.
     */
    private void initUI(StackPane view) {
        view.getStyleClass().add("form-root");
        // Turns the discard prompt on while this form is open; onCloseClicked turns it off again.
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

        // Used only by the compact, non-desktop layout, where date, order and supplier take two
        // rows.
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

        // Display only: not editable and skipped by Tab, because the supplier selection fills it.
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

        // The table menu button lets users show or hide columns.
        tblPurchase = new TableView<>();
        tblPurchase.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblPurchase.setTableMenuButtonVisible(true);
        // The sort policy returns false, so clicking a header does not reorder rows. Save and
        // update code relies on the row index matching the snapshot arrays and the saved records.
        tblPurchase.setSortPolicy(table -> alwaysFalse(table));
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

        // Registers the columns with TableSettingsManager under the key tblPurchase. This list
        // puts the tax and total columns before margin, retail, wholesale and comment, which
        // differs from the order in which the fields are declared.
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
        // Other languages get a larger vertical gap between the summary rows.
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

        // Starts at 0 so the remaining amount can be computed before the user enters a payment.
        txtPaidAmount = new JFXTextField("0");
        txtPaidAmount.setPromptText(hTrans.trans("a_paid") + " (F8)");
        txtPaidAmount.setPrefWidth(500);
        grdPanAmount.add(txtPaidAmount, 1, 1);

        txtRemainingAmount = new JFXTextField();
        txtRemainingAmount.setPromptText(hTrans.trans("invoice_insert_balance"));
        txtRemainingAmount.setEditable(false);
        grdPanAmount.add(txtRemainingAmount, 2, 1);

        // The two choices are translated labels. Later code compares the selection with
        // hTrans.trans("cash") or hTrans.trans("bank"), never with fixed English text.
        cboPaymentMethod = new JFXComboBox<>();
        cboPaymentMethod.setPromptText(hTrans.trans("payment_method"));
        cboPaymentMethod.getItems().addAll(hTrans.trans("cash"), hTrans.trans("bank"));
        cboPaymentMethod.setValue(hTrans.trans("cash"));
        cboPaymentMethod.setPrefWidth(200);
        grdPanAmount.add(cboPaymentMethod, 0, 2);

        txtDescription = new JFXTextField();
        txtDescription.setPromptText(hTrans.trans("description"));
        // This placement does not last: the same field is added to hbxDesButton below, and JavaFX
        // moves a node to its newest parent.
        grdPanAmount.add(txtDescription, 1, 2, 2, 1);

        txtBankName = new JFXTextField();
        txtBankName.setPromptText(hTrans.trans("a_bank_name"));
        txtBankName.setPrefWidth(200);
        // Binding managed to visible means the hidden bank fields take no space in the grid until
        // bank payment is chosen.
        txtBankName.managedProperty().bind(txtBankName.visibleProperty());
        txtBankName.setVisible(false);
        // Bank name and slip number share row 2 with the description box. The payment-method
        // listener moves that box down to row 3 when these fields are shown.
        grdPanAmount.add(txtBankName, 1, 2);

        txtSlipNo = new JFXTextField();
        txtSlipNo.setPromptText(hTrans.trans("slip_no"));
        txtSlipNo.setPrefWidth(200);
        txtSlipNo.managedProperty().bind(txtSlipNo.visibleProperty());
        txtSlipNo.setVisible(false);
        grdPanAmount.add(txtSlipNo, 2, 2);

        // Created but never placed in the layout; it only carries the grand total between
        // listeners.
        txtTotalAmount = new TextField();

        hbxButton = new HBox();
        hbxButton.getStyleClass().add("hbxRight");

        btnSave = new JFXButton(hTrans.trans("save"));

        btnDiscard = new JFXButton(hTrans.trans("reset"));

        hbxButton.getChildren().addAll(btnSave, btnDiscard);

        HBox.setHgrow(txtDescription, Priority.ALWAYS);
        // Adding txtDescription here takes it out of the grid cell it was given above, so from now
        // on it lives only inside this box.
        hbxDesButton = new HBox();
        hbxDesButton.getChildren().addAll(txtDescription, hbxButton);
        hbxDesButton.setSpacing(10);
        // Starts in row 2, spanning columns 1 and 2, which is where the cash layout keeps it.
        grdPanAmount.add(hbxDesButton, 1, 2, 2, 1);

        // The desktop layout uses one row for date, order and supplier, and leaves the buttons
        // inside hbxDesButton. The compact layout adds hbxButton to vbxContent, which moves it out
        // of hbxDesButton.
        if (Setting.DESKTOP_RUN()) {
            HBox hbDateOrder = new HBox();
            hbDateOrder.setSpacing(10);
            hbDateOrder.getChildren().addAll(dpkDate, cboOrderNo, txtSupplier, txtSupplierCurrentBal, btnAddSupplier);

            hbxProduct.getChildren().addAll(txtBarcode, btnAddProduct, txtInvoiceNo, txtAdvancePaid);

            vbxContentMain.getChildren().addAll(hbDateOrder, hbxProduct);

            vbxContent.getChildren().addAll(vbxContentMain, tblPurchase, grdPanAmount);
        } else {
            // Compact layout: date, order and supplier on one row, balance and add-supplier on the
            // next, and the add-product button aligned right on its own row.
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

            // hbxButton goes under the summary grid here.
            vbxContent.getChildren().addAll(vbxContentMain, tblPurchase, grdPanAmount, hbxButton);
        }

        vbxMain.getChildren().addAll(hbxHeader, vbxContent);

        /*Backdrop pane for the supplier form, hidden until needed*/
        paneForSupplier = new Pane();
        // The back-pane style class marks the backdrop; it stays hidden until a nested form opens.
        paneForSupplier.getStyleClass().add("back-pane");
        paneForSupplier.setVisible(false);

        // The backdrop is added after the main content so it sits on top of it in the StackPane.
        view.getChildren().addAll(vbxMain, paneForSupplier);

        // load runs through the LoadingBar task. Save stays disabled until the task succeeds, so
        // it cannot be pressed before listeners and data are in place.
        LoadingBar loadingBar = new LoadingBar(model);

        /*TASKS*/
        btnSave.setDisable(true);
        // onTaskSucceeded enables save on the FX thread with Platform.runLater.
        loadingBar.task(this::load).setOnSucceeded(event -> onTaskSucceeded(event));

    }

    /**
     * Root node for a caller to add to its own container.
     */
    public StackPane getView() {
        return view;
    }

    /**
     * Rebuilds the barcode/product suggestion list from every product and handles a chosen
     * suggestion by adding that product's row. It is called from load and again after a nested
     * product form closes, so new products appear.
     */
    private void productAutoFill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        ArrayList<AnchorPane> list = new ArrayList<>();

        // Empties and drops the old popup before a new one is built, so a rebuild does not keep
        // stale suggestions.
        if (productAutoList != null) {
            productAutoList.getSuggestions().clear();
            productAutoList = null;
        }

        productAutoList = new JFXAutoCompletePopup<>();
        // Stock quantity is shown next to each product name in the suggestion item.
        String qry = "SELECT qty, p_name, barcode FROM tbl_product";
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            while (rs.next()) {
                // Suggestion text is the product name, a separator character, a line break and the
                // barcode. The selection handler splits on that separator to keep the barcode
                // part.
                Text lblProduct = new Text(rs.getString("p_name") + "ˑ" + "\n" + rs.getString("barcode"));
                Text lblQty = new Text("[Qty " + formatter.getQtyVal(rs.getDouble("qty")).toPlainString() + "]");
                list.add(sql.getListItem(lblProduct, lblQty));
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }

        // Runs when a suggestion is chosen. It keeps the last separator-delimited piece of the
        // field text, checks the product exists, then adds a row through getOrderDetailByProduct.
        sql.setAutoList1(txtBarcode, list, productAutoList, () -> {
            String text = txtBarcode.getText();
            // With no separator in the text, for example a barcode typed or scanned directly,
            // split returns the whole text and the field is left unchanged.
            String[] textParts = text.split("ˑ");
            for (String textPart : textParts) {
                txtBarcode.setText(textPart);
            }

            // An unknown barcode clears the field and shows an error; nothing is added.
            if (productExists()) {
                try (Connection con1 = dbCon.getConnection();
                        PreparedStatement ps1 = con1.prepareStatement("SELECT * FROM tbl_product Where barcode= ?")) {
                    ps1.setString(1, txtBarcode.getText());
                    ResultSet rs1 = ps1.executeQuery();
                    while (rs1.next()) {
                        // compareBarcode refuses a second row for a product whose batch field is
                        // disabled. Products with batches may get several rows, one per batch.
                        if (compareBarcode()) {
                            getOrderDetailByProduct(rs1.getInt("id"));
                        }
                        // Clears the field after each matched product so the next scan starts
                        // empty.
                        txtBarcode.clear();
                    }
                } catch (SQLException ex1) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex1);
                }
            } else {

                // Cleared before the alert so the rejected text is not left in the field.
                txtBarcode.clear();
                alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("is_product_not_exit"));

            }

        }, null);

        // When the barcode field stops showing, the popup reference is dropped and rebuilt on the
        // next productAutoFill.
        TreeShowing.treeShowing(txtBarcode).addListener((ChangeListener<? super Boolean>) (observable, oldValue, showing)
                -> onProductPopupHidden(observable, oldValue, showing));

    }

    /**
     * Setup runs in this order: listeners and input rules first, so later value changes are
     * handled; then suggestion lists, the date picker and the open-order list. The rest waits for
     * Platform.runLater: focus, shortcuts, filling the order combo, edit-mode loading and finally
     * the order-selection listener.
     */
    private void load() {
        //Input rules, listeners and button actions
        otherVariableAction();
        //Loading product info from barcode
        productAutoFill();
        // Date picker configuration
        SQL sql = new SQL(model);
        // Date picker behaviour comes from the SQL and Func helpers; the form date then defaults
        // to today.
        sql.configDatePicker(dpkDate);
        // Date shortcuts keys on click
        Func fn = new Func(model);
        fn.showDateOnClicked(dpkDate);
        //Assigning date
        dpkDate.setValue(LocalDate.now());
        // Fills orderNoList with open orders. The deferred block below copies it into cboOrderNo.
        checkOrderStatus();
        //Button Shortcut key
        hView.buttonShortcut(btnSave, null, null, null, btnDiscard, null);

        //Wait for rendering data
        Platform.runLater(() -> {
            //Focus on barcode
            txtBarcode.requestFocus();
            //Shortcut key on txt tag
            fn.setShortcutKey(txtDiscountInAmount, KeyCode.F12);
            // F12, F8 and F3 move focus to discount, paid and supplier, matching the hints in
            // their prompt texts.
            fn.setShortcutKey(txtPaidAmount, KeyCode.F8);
            fn.setShortcutKey(txtSupplier, KeyCode.F3);

            //Mouse scroll
            fn.cursorSmoothScroll(tblPurchase);
            //Sort order no
            Collections.sort(orderNoList);
            //remove duplicate
            List<Integer> finalOrderNoList = orderNoList.stream().distinct().collect(Collectors.toList());
            // Order numbers are sorted and duplicates removed before being shown, for example [7,
            // 3, 7] becomes [3, 7].
            cboOrderNo.getItems().addAll(finalOrderNoList);

            //check edit mode and  put value request data
            if (isEdit) {
                //Get data from edit
                getPurchaseData(editPurchaseId);
                // Edit mode: getPurchaseData sets the order number before the selection listener
                // exists, so the order's lines are not loaded over the saved rows. The arrays and
                // orignalPrices are then filled from the rows just loaded.
                ReturnValue rv = new ReturnValue();
                //Keep the original product values of the loaded purchase
                int i = 0;
                // The arrays are sized to the loaded row count. compareExpiryDate and
                // updateOverallStock rely on index i matching table row i as it was at this
                // moment.
                ObservableList<PurchaseInsertModel> sel = tblPurchase.getItems();
                productIdArray = new int[sel.size()];
                productQtyArray = new double[sel.size()];
                productSizeArray = new String[sel.size()];
                productBatch = new String[sel.size()];
                productExpiryDate = new LocalDate[sel.size()];
                for (PurchaseInsertModel model : sel) {
                    productIdArray[i] = model.getProductId();
                    productQtyArray[i] = rv.getValueDouble(model.getReceiveQty());
                    productSizeArray[i] = model.getSize().getText();
                    productBatch[i] = model.getBatchNo().getText();
                    productExpiryDate[i] = model.getExpiryDate().getValue();
                    // Keyed by row id; saveUpdatePriceList compares the price at save time with
                    // this value.
                    orignalPrices.put(model.getId(), rv.getValueDouble(model.getPurchasePrice()));
                    i++;
                }
            }

            // Attached last, so only user choices and later programmatic changes trigger row
            // loading through onOrderNoChanged.
            cboOrderNo.getSelectionModel().selectedItemProperty()
                    .addListener((observable, oldValue, newValue) -> onOrderNoChanged(observable, oldValue, newValue));
        });
    }

    /**
     * Returns true when any product has the barcode now in txtBarcode; an SQL error is logged and
     * treated as not found.
     */
    private boolean productExists() {
        // Selects null because only the existence of a row matters.
        String qry = "SELECT null FROM tbl_product WHERE barcode = ?";
        try (Connection con = dbCon.getConnection();
                PreparedStatement ps = con.prepareStatement(qry)) {
            ps.setString(1, txtBarcode.getText());
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                return true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /**
     * Wires numeric input rules, the summary-field listeners, the buttons and the supplier and
     * bank suggestion lists. load calls it before any field values are set.
     */
    private void otherVariableAction() {
        InputRestrict input = new InputRestrict();
        input.setFloatingPointValidation(txtDiscountInAmount);
        input.setFloatingPointValidation(txtDiscountInPercentage);
        input.setFloatingPointValidation(txtPaidAmount);
        input.setFloatingPointValidation(txtTax);
        // Starts with no order selected, so a new purchase is not tied to any order.
        cboOrderNo.setValue(null);
        //Show bank fields only for bank payments and move the description buttons accordingly
        cboPaymentMethod.valueProperty().addListener((InvalidationListener) event -> {
            // Cash hides and clears the bank fields, then puts the description box back in row 2.
            if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
                txtBankName.setVisible(false);
                txtBankName.clear();
                txtSlipNo.setVisible(false);
                txtSlipNo.clear();
                // The box is removed before it is added again, because adding a node that is
                // already a child of the grid is rejected.
                grdPanAmount.getChildren().remove(hbxDesButton);
                grdPanAmount.add(hbxDesButton, 1, 2, 2, 1);
            } else if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))) {
                // Bank shows the bank name and slip fields in row 2 and moves the description box
                // to row 3, spanning all three columns.
                txtBankName.setVisible(true);
                txtSlipNo.setVisible(true);
                grdPanAmount.getChildren().remove(hbxDesButton);
                grdPanAmount.add(hbxDesButton, 0, 3, 3, 1);
            }
        });
        // Closing detaches this form from root; see onCloseClicked.
        btnClose.setOnAction(event -> onCloseClicked(event));
        ReturnValue rv = new ReturnValue();
        Formatter formatter = new Formatter();
        //Recalculate payable amount when the total changes
        txtTotalAmount.textProperty().addListener((InvalidationListener) observable -> {
            // Payable depends on which adjustment is set, checked in this order: discount amount,
            // discount percentage, tax only, none. Example: total 1000, advance 200, discount 10%,
            // tax 50 gives discount (1000-200)*10/100 = 80 and payable 1000-200-80+50 = 770.
            if (rv.getValueDouble(txtDiscountInAmount) != 0.0) {
                txtPayableAmount.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtTotalAmount)
                        - rv.getValueDouble(txtAdvancePaid) - rv.getValueDouble(txtDiscountInAmount)
                        + rv.getValueDouble(txtTax)).toPlainString());
            } else if (rv.getValueDouble(txtDiscountInPercentage) != 0.0) {
                // The percentage applies to the total after the advance is taken off, not to the
                // full total.
                double discountInPercentage = (rv.getValueDouble(txtTotalAmount) - rv.getValueDouble(txtAdvancePaid))
                        * rv.getValueDouble(txtDiscountInPercentage) / 100.0;
                txtPayableAmount.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtTotalAmount)
                        - rv.getValueDouble(txtAdvancePaid) - discountInPercentage + rv.getValueDouble(txtTax))
                        .toPlainString());
            } else if (rv.getValueDouble(txtTax) != 0.0) {
                // No discount: total minus advance plus tax.
                txtPayableAmount.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtTotalAmount)
                        - rv.getValueDouble(txtAdvancePaid) + rv.getValueDouble(txtTax)).toPlainString());
            } else {
                // No adjustments: total minus advance.
                txtPayableAmount.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtTotalAmount)
                        - rv.getValueDouble(txtAdvancePaid)).toPlainString());
            }
        });
        // Typing a discount amount disables the percentage field and recomputes payable; see
        // onDiscountAmountChanged.
        txtDiscountInAmount.textProperty()
                .addListener((observable, oldValue, newValue) -> onDiscountAmountChanged(formatter, rv,
                observable, oldValue, newValue));
        txtDiscountInPercentage.textProperty()
                .addListener((observable, oldValue, newValue) -> onDiscountPercentageChanged(rv, formatter,
                observable, oldValue, newValue));
        // A tax change reruns the same payable formula as the total listener above.
        txtTax.textProperty()
                .addListener((observable, oldValue, newValue) -> onTotalsChanged(rv, formatter,
                observable, oldValue, newValue));
        // Any payable change updates remaining = payable − paid, for example 770 − 500 = 270.
        txtPayableAmount.textProperty()
                .addListener((InvalidationListener) observable -> txtRemainingAmount.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtPayableAmount)
                - rv.getValueDouble(txtPaidAmount)).toPlainString()));
        // A paid-amount change updates remaining with the same formula.
        txtPaidAmount.textProperty()
                .addListener((observable, oldValue, newValue) -> onPaidAmountChanged(formatter, rv,
                observable, oldValue, newValue));
        btnDiscard.setOnAction(event -> onClearClicked(event));
        btnSave.setOnAction(this::saveRecord);
        // Bank and supplier suggestion lists are built once here and again after each save.
        bankAutoFill();
        supplierAutoFill();
        // Opens a nested supplier form; the formatter is passed in to show the balance again after
        // it closes.
        btnAddSupplier.setOnAction(event -> onAddSupplierClicked(formatter, event));
        btnAddProduct.setOnAction(event -> onAddProductClicked(event));
        // The computed fields are skipped by Tab so keyboard entry moves through the editable
        // fields only.
        txtAdvancePaid.setFocusTraversable(false);
        txtPayableAmount.setFocusTraversable(false);
        txtRemainingAmount.setFocusTraversable(false);
    }

    /**
     * Lists each bank with its balance, summed payment_in minus summed payment_out over its
     * statement rows. Because of the inner join, banks without any statement rows are not listed.
     */
    private void bankAutoFill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        // Drops the previous popup before building a new one, as productAutoFill does.
        if (bankAutoList != null) {
            bankAutoList.getSuggestions().clear();
            bankAutoList = null;
        }
        bankAutoList = new JFXAutoCompletePopup();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<AnchorPane> list = new ArrayList<>();
            // The balance is grouped per bank, so each suggestion shows one line with the current
            // balance.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT bank_name, SUM(payment_in) - SUM(payment_out) AS total FROM tbl_bank AS b INNER JOIN tbl_bank_statement AS bs ON bs.bank_name = b.id GROUP BY bank_name");
            while (rs.next()) {
                Text lblProduct = new Text(rs.getString("bank_name"));
                Text lblQty = new Text("[Bal " + formatter.getQtyVal(rs.getDouble("total")).toPlainString() + "]");
                list.add(sql.getListItem(lblProduct, lblQty));
            }
            //Load data to txt field
            sql.setAutoList1(txtBankName, list, bankAutoList, null, null);

            // Drops the popup reference once the bank field stops showing.
            TreeShowing.treeShowing(txtBankName)
                    .addListener((observable, oldValue, showing) -> onBankPopupHidden(observable, oldValue, showing));
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Lists every supplier with its ledger balance. Choosing one fills the default discount
     * percentage and the current balance.
     */
    private void supplierAutoFill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        ArrayList<AnchorPane> list = new ArrayList<>();
        if (supplierAutoList != null) {
            supplierAutoList.getSuggestions().clear();
            supplierAutoList = null;
        }
        // A fresh popup is built on each call, so suppliers added in a nested form appear after it
        // closes.
        supplierAutoList = new JFXAutoCompletePopup();
        //Load data to auto list
        try (Connection con = dbCon.getConnection()) {
            // The left join keeps suppliers with no ledger rows. Their SUM is SQL NULL, and
            // getDouble returns 0 for NULL, so they show a balance of 0.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT s.name, SUM(sl.amount) AS amount FROM tbl_supplier AS s LEFT JOIN tbl_supplier_ledger AS sl ON s.id = sl.supplier_id GROUP BY s.name");
            while (rs.next()) {
                Text lblSupplier = new Text(rs.getString("name"));
                // Balances use the amount format, while product quantities use the quantity
                // format.
                Text lblAmount = new Text("[Bal " + formatter.getAmtVal(rs.getDouble("amount")).toPlainString() + "]");
                list.add(sql.getListItem(lblSupplier, lblAmount));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        //Load data to txt field
        sql.setAutoList1(txtSupplier, list, supplierAutoList, () -> {
            //Get suppiler discounts
            try (Connection con = dbCon.getConnection();
                    PreparedStatement ps = con.prepareStatement("SELECT discount FROM tbl_supplier WHERE name = ?")) {
                // Looks up the chosen supplier's stored discount by exact name.
                ps.setString(1, txtSupplier.getText());
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    // Setting this fires onDiscountPercentageChanged, which disables the
                    // discount-amount field and recomputes payable with the supplier's discount.
                    txtDiscountInPercentage.setText(formatter.getAmtVal(rs.getDouble("discount")).toPlainString());
                } else {
                    txtDiscountInPercentage.clear();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            //Get current balance of supplier
            try (Connection con = dbCon.getConnection();
                    PreparedStatement ps = con.prepareStatement("SELECT SUM(sl.amount) AS amount FROM tbl_supplier AS s LEFT JOIN tbl_supplier_ledger AS sl ON s.id = sl.supplier_id WHERE s.name = ?")) {
                // The current balance uses the same left join and SUM as the suggestion list, but
                // only for the chosen supplier.
                ps.setString(1, txtSupplier.getText());
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    // A supplier without ledger rows shows 0 here, since getDouble maps NULL to 0.
                    txtSupplierCurrentBal.setText(formatter.getAmtVal(rs.getDouble("amount")).toPlainString());
                } else {
                    txtSupplierCurrentBal.clear();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }, null);

        // Drops the popup reference once the supplier field stops showing.
        TreeShowing.treeShowing(txtSupplier)
                .addListener((observable, oldValue, showing) -> onSupplierPopupHidden(observable, oldValue, showing));
    }

    /**
     * Mutable holder for one row's batch popup. The showing listener receives the same holder on
     * each call, so it can create the popup once and reset it when the field hides.
     */
    static class Ref {

        /**
         * Null until the batch field first shows; set back to null when it stops showing.
         */
        private JFXAutoCompletePopup<String> batchNoAutoList = null;
    }

    //Getting all order detail by order no
    private void getOrderDetailByOrderNo() {
        // Replaces the table with the remaining lines of the selected order. Booked quantity is
        // ordered minus already received, and lines with nothing left are skipped. The supplier is
        // locked, the advance is filled, and each row's controls and listeners are built.
        InputRestrict input = new InputRestrict();
        ReturnValue rv = new ReturnValue();
        Func fn = new Func(model);
        Formatter formatter = new Formatter();
        // This is the table's own items list, so clearing the table on the next line empties sel
        // as well.
        ObservableList<PurchaseInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();
        // Rows from an earlier order or scan are discarded before the new order's lines are added.
        tblPurchase.getItems().clear();
        try (Connection con = dbCon.getConnection()) {
            // One result row per order line, with product, unit name, ordered quantity, order
            // price and packing.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT o.product_id,o.qty, p.barcode, p.p_name, p.location, u.category_name, o.pur_price, o.qty, o.packing FROM tbl_order_detail AS o INNER JOIN tbl_product AS p ON o.product_id = p.id INNER JOIN tbl_uom AS u ON u.id = o.uom WHERE order_no = " + cboOrderNo.getSelectionModel().getSelectedItem());
            while (rs.next()) {
                SQL sql = new SQL(model);
                int productId = rs.getInt("product_id");
                // An order fixes the supplier, so the name cannot be edited; clearFields makes it
                // editable again.
                txtSupplier.setEditable(false);
                TextField txtLocation = new TextField();
                Label lblBarcode = new Label(), lblProduct = new Label();
                TextField txtBatch = new TextField();
                ComboBox<String> cbxUom = new ComboBox<>();
                TextField txtSize = new TextField();
                JFXDatePicker dpkExpiryDate = new JFXDatePicker();
                // Each row gets its own expiry picker with the same configuration as the form's
                // date picker.
                sql.configDatePicker(dpkExpiryDate);
                fn.showDateOnClicked(dpkExpiryDate);
                TextField txtPurPrice = new TextField();
                Label lblBkdQty = new Label();
                TextField txtRecQty = new TextField(), txtAmount = new TextField(), txtMargin = new TextField();
                // Margin is computed, so it is read-only and skipped by Tab.
                txtMargin.setEditable(false);
                txtMargin.setFocusTraversable(false);
                TextField txtRetail = new TextField(), txtWholeSale = new TextField(), txtComment = new TextField();
                TextField txtSalesTax = new TextField(), txtWithholdingTax = new TextField();
                Label lblTotal = new Label();
                MaterialDesignIconView btnDelete = new MaterialDesignIconView(MaterialDesignIcon.DELETE_FOREVER);

                // The unit choices, base and secondary unit, are loaded before the default unit is
                // set below.
                getProductUom(productId, cbxUom);
                txtLocation.setText(rs.getString("location"));
                lblBarcode.setText(rs.getString("barcode"));
                lblProduct.setText(rs.getString("p_name"));
                // Packing is set before the size listener is attached, so this assignment does not
                // trigger a price reload.
                txtSize.setText(rs.getString("packing"));
                lblBkdQty.setText(formatter.getQtyVal(rs.getDouble("qty")).toPlainString());
                // Purchase price comes from the order line in the purchase-price format.
                txtPurPrice.setText(formatter.getPurPriceVal(rs.getDouble("pur_price")).toPlainString());

                //If the product is without batch, then disable the textFieldBatchNo
                try (Connection con1 = dbCon.getConnection()) {
                    // Checks whether this product is a 'Without Batch' product, matched by barcode
                    // and name.
                    PreparedStatement ps4 = con1.prepareStatement("SELECT null FROM tbl_product WHERE product_type = 'Without Batch' AND barcode = ? AND p_name = ?");
                    ps4.setString(1, lblBarcode.getText());
                    ps4.setString(2, lblProduct.getText());
                    ResultSet rs4 = ps4.executeQuery();
                    if (rs4.next()) {
                        // Without-batch products get a disabled batch field. Focus switching then
                        // starts at the receive-quantity field instead of the batch field.
                        txtBatch.setDisable(true);
                        // Func.switchFocus receives the row's controls in entry order so keys move
                        // focus between them.
                        fn.switchFocus(tblPurchase, txtBarcode, new DatePicker[]{dpkExpiryDate}, txtRecQty, txtBatch, txtPurPrice, txtRecQty, txtAmount, txtRetail, txtWholeSale, txtComment);
                        try (Connection con2 = dbCon.getConnection()) {
                            // The batch field is still empty here, so this lookup only matches
                            // stock rows whose batch number is an empty string. The latest
                            // matching purchase-type row gives prices and expiry.
                            PreparedStatement ps7 = con2.prepareStatement("SELECT pl.sales_price, pl.whole_sale_price, comment, expiry_date FROM tbl_stock as s LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id AND s.batch_no = pl.batch_no AND s.batch_no = pl.batch_no WHERE product_id = '" + productId + "' and batch_no = ? AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                            ps7.setString(1, txtBatch.getText());
                            ResultSet rs7 = ps7.executeQuery();
                            if (rs7.next()) {
                                // Price-list values are per base unit and are multiplied by size
                                // to show per row unit. Example: sales price 12 with size 6 shows
                                // 72. Saving divides by size again.
                                txtRetail.setText(formatter.getAmtVal(rs7.getDouble("sales_price") * rv.getValueDouble(txtSize)).toPlainString());
                                txtWholeSale.setText(formatter.getAmtVal(rs7.getDouble("whole_sale_price") * rv.getValueDouble(txtSize)).toPlainString());
                                txtComment.setText(formatter.getAmtVal(rs7.getDouble("comment") * rv.getValueDouble(txtSize)).toPlainString());
                                // A null expiry date in stock leaves the picker empty; otherwise
                                // the stored date text is parsed.
                                dpkExpiryDate.setValue(rs7.getDate("expiry_date") == null ? null : LocalDate.parse(rs7.getString("expiry_date")));
                            } else {
                                txtRetail.clear();
                                txtWholeSale.clear();
                                txtComment.clear();
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    } else {
                        // Batch products start focus at the batch field.
                        fn.switchFocus(tblPurchase, txtBarcode, new DatePicker[]{dpkExpiryDate}, txtBatch, txtBatch, txtPurPrice, txtRecQty, txtAmount, txtRetail, txtWholeSale, txtComment);
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }

                //Getting advance payment of the order
                try (Connection con1 = dbCon.getConnection()) {
                    // Reads the order header for its advance payment and supplier id.
                    ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT * FROM tbl_order where order_no = " + cboOrderNo.getSelectionModel().getSelectedItem());
                    while (rs1.next()) {
                        txtAdvancePaid.setText(formatter.getAmtVal(rs1.getDouble("adv_payment")).toPlainString());

                        //Getting supplierName and supplierCurrentBalance
                        try (Connection con2 = dbCon.getConnection()) {
                            // Fills supplier name and ledger balance. The inner join returns
                            // nothing for a supplier with no ledger rows, which leaves both fields
                            // unchanged.
                            ResultSet rs2 = dbCon.csExecuteQuery(con2, "SELECT SUM(amount) AS amt, s.name FROM tbl_supplier AS s INNER JOIN tbl_supplier_ledger AS sl ON sl.supplier_id = s.id where s.id = '" + rs1.getString("supplier_id") + "' GROUP BY s.name");
                            while (rs2.next()) {
                                txtSupplier.setText(rs2.getString("name"));
                                txtSupplierCurrentBal.setText(formatter.getAmtVal(rs2.getDouble("amt")).toPlainString());
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }

                //Clear advance payment if the order has already been purchased
                try (Connection con2 = dbCon.getConnection()) {
                    // Checks whether any purchase already uses this order number.
                    ResultSet rs5 = dbCon.csExecuteQuery(con2, "SELECT null FROM tbl_purchase, tbl_order WHERE tbl_order.order_no = tbl_purchase.order_no AND tbl_purchase.order_no = " + cboOrderNo.getSelectionModel().getSelectedItem());
                    if (rs5.next()) {
                        // The advance is cleared when a purchase already uses this order, so it is
                        // not deducted again from a later purchase.
                        txtAdvancePaid.setText("");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }

                //Getting sum of receivedQuantity for a specific order
                double qty = 0d;
                // Sums rec_qty over all purchase details for this order and product. This sum is
                // subtracted from the ordered quantity below, for example ordered 10 and received
                // 4 leaves booked 6.
                try (Connection con1 = dbCon.getConnection()) {
                    PreparedStatement ps2 = con1.prepareStatement("SELECT * FROM tbl_product where p_name = ? and barcode = ?");
                    ps2.setString(1, lblProduct.getText());
                    ps2.setString(2, lblBarcode.getText());
                    ResultSet rs2 = ps2.executeQuery();
                    while (rs2.next()) {
                        try (Connection con2 = dbCon.getConnection()) {
                            // Each product row found by name and barcode contributes its received
                            // quantities on this order.
                            ResultSet rs3 = dbCon.csExecuteQuery(con2, "SELECT rec_qty FROM tbl_purchase_detail WHERE order_no = " + cboOrderNo.getSelectionModel().getSelectedItem() + " AND product_id = '" + rs2.getString("id") + "'");
                            while (rs3.next()) {
                                qty += rs3.getDouble("rec_qty");
                            }
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }

                //Getting Saleprice, WholeSalePrice and comment on selected product
                try (Connection con1 = dbCon.getConnection()) {
                    // Repeats the latest-stock price lookup for every product. The batch field is
                    // still empty, so only empty-batch stock rows match.
                    PreparedStatement ps6 = con1.prepareStatement("SELECT pl.sales_price, pl.whole_sale_price, comment, expiry_date FROM tbl_stock as s LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id AND s.batch_no = pl.batch_no AND s.batch_no = pl.batch_no WHERE product_id = '" + productId + "' and batch_no = ? AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                    ps6.setString(1, txtBatch.getText());
                    ResultSet rs6 = ps6.executeQuery();
                    if (rs6.next()) {
                        txtRetail.setText(formatter.getAmtVal(rs6.getDouble("sales_price") * rv.getValueDouble(txtSize)).toPlainString());
                        txtWholeSale.setText(formatter.getAmtVal(rs6.getDouble("whole_sale_price") * rv.getValueDouble(txtSize)).toPlainString());
                        txtComment.setText(formatter.getAmtVal(rs6.getDouble("comment") * rv.getValueDouble(txtSize)).toPlainString());
                        dpkExpiryDate.setValue(rs6.getDate("expiry_date") == null ? null : LocalDate.parse(rs6.getString("expiry_date")));
                    } else {
                        txtRetail.clear();
                        txtWholeSale.clear();
                        txtComment.clear();
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }

                //Calculation of bookedQuantity
                lblBkdQty.setText(formatter.getQtyVal(rv.getValueDouble(lblBkdQty.getText()) - qty).toPlainString());

                //To insert float value only
                input.setFloatingPointValidation(txtRecQty);
                // Price, retail, wholesale, comment, amount and tax fields accept floating-point
                // input only; size accepts digits only.
                input.setFloatingPointValidation(txtPurPrice);
                input.setFloatingPointValidation(txtRetail);
                input.setFloatingPointValidation(txtWholeSale);
                input.setFloatingPointValidation(txtComment);
                input.setFloatingPointValidation(txtAmount);
                input.setFloatingPointValidation(txtSalesTax);
                input.setFloatingPointValidation(txtWithholdingTax);

                //To prevent user from inserting value other than numeric value
                txtSize.addEventFilter(KeyEvent.KEY_TYPED, input.numeric_validation());

                //Calculate price or total of associate field
                CalcPriceOrTotal calc = new CalcPriceOrTotal(txtRecQty, txtPurPrice, txtAmount);
                // Attaches the CalcPriceOrTotal listener that ties receive quantity, purchase
                // price and amount together for this row.
                calc.applyPriceListener();
                // A change in amount recomputes this row's taxed total, the grand total and the
                // margin.
                txtAmount.textProperty().addListener(observable -> {
                    calcTotal(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal);
                    calcMargin(txtRetail, txtRecQty, lblTotal, txtMargin);
                });

                //Delete product row on button delete click
                btnDelete.setOnMouseClicked(event -> onRowRemoved(rv, formatter, event));
                // Handler for Func.deleteTableRow. It does nothing when no row is selected;
                // otherwise it removes the row and writes the sum of the remaining amounts.
                fn.deleteTableRow(tblPurchase, () -> {
                    int selRow = tblPurchase.getSelectionModel().getSelectedIndex();
                    // A negative index means nothing is selected.
                    if (selRow < 0) {
                        return;
                    }
                    tblPurchase.getItems().remove(selRow);
                    double totalAmount = 0d;
                    ObservableList<PurchaseInsertModel> sel1 = tblPurchase.getSelectionModel().getTableView().getItems();
                    for (PurchaseInsertModel v : sel1) {
                        totalAmount += rv.getValueDouble(v.getAmount().getText());
                        // The total is written inside the loop, so once the table is empty nothing
                        // is written and the old value stays.
                        txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmount).toPlainString());
                    }
                });

                //Calculate margin on change of associate field
                txtPurPrice.focusedProperty().addListener(observable -> calcMargin(txtRetail, txtRecQty, lblTotal, txtMargin));
                // Margin is refreshed when price or amount focus changes and when retail text
                // changes.
                txtAmount.focusedProperty().addListener(observable -> calcMargin(txtRetail, txtRecQty, lblTotal, txtMargin));
                txtRetail.textProperty().addListener(observable -> calcMargin(txtRetail, txtRecQty, lblTotal, txtMargin));
                // A size change reloads per-unit prices for the current batch, scaled by the new
                // size; sizes below 1 are reset to 1. See onSizeChanged.
                txtSize.textProperty().addListener((observable, oldValue, newValue) -> onSizeChanged(rv, txtSize, productId, sql, txtBatch, txtRetail, formatter, txtWholeSale, txtComment, txtPurPrice, txtRecQty, lblTotal, txtMargin, observable, oldValue, newValue));
                // Either tax percentage recomputes the row total and the margin.
                txtSalesTax.textProperty().addListener((observable, oldValue, newValue) -> recalcOnTaxChange(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal, txtRetail, txtRecQty, txtMargin, observable, oldValue, newValue));
                txtWithholdingTax.textProperty().addListener((observable, oldValue, newValue) -> recalcOnTaxChange(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal, txtRetail, txtRecQty, txtMargin, observable, oldValue, newValue));
                // The default unit set just below fires this listener. That sets size from the
                // product table, and if the size text changes, onSizeChanged runs and can replace
                // the order's purchase price with the price-list or latest stock price.
                cbxUom.valueProperty().addListener((observable, oldValue, newValue) -> onUomChanged(sql, cbxUom, productId, txtSize, observable, oldValue, newValue));

                //Default uom
                cbxUom.setValue(rs.getString("category_name"));

                //Insert all the selected information of the table into the insert PurchaseInsert table
                if (rv.getValueDouble(lblBkdQty.getText()) > 0.0) {
                    // Only lines with booked quantity above 0 are added, so fully received lines
                    // do not appear. Example: ordered 6, received 6 gives 0 and the line is
                    // skipped.
                    sel.add(new PurchaseInsertModel(this.tableIdCounter++, productId, txtLocation, lblBarcode, lblProduct, txtBatch, cbxUom, txtSize, dpkExpiryDate, txtPurPrice, lblBkdQty, txtRecQty, txtAmount, txtMargin, txtRetail, txtWholeSale, txtComment, 0.0, txtSalesTax, txtWithholdingTax, lblTotal, btnDelete));
                    // sel is already the table's list, so this keeps the same items.
                    tblPurchase.setItems(sel);
                }

                //Batch no auto-complete suggestions
                BatchNoState ref = new BatchNoState();
                // Batch suggestions are the distinct non-empty batch numbers already in stock for
                // this product.
                ArrayList<String> list = new ArrayList<>();
                try (Connection con1 = dbCon.getConnection()) {
                    // Empty batch numbers are excluded so they are not offered as a suggestion.
                    ResultSet rs3 = dbCon.csExecuteQuery(con1, "SELECT DISTINCT(batch_no) AS batch_no FROM tbl_stock AS s WHERE product_id = '" + productId + "' AND batch_no != ''");
                    while (rs3.next()) {
                        list.add(rs3.getString("batch_no"));
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }
                // The batch popup is created when the field first shows and reset when it hides;
                // see onBatchNoPopupShowing.
                TreeShowing.treeShowing(txtBatch).addListener((observable, oldValue, newValue) -> onBatchNoPopupShowing(ref, sql, txtBatch, list, productId, txtRetail, formatter, rv, txtSize, txtWholeSale, txtComment, txtPurPrice, dpkExpiryDate, observable, oldValue, newValue));

                //Focus to textFields on click
                fn.focusChangeOnTextFieldClick(txtLocation, tblPurchase, "getLocation");
                // Func.focusChangeOnTextFieldClick gets the name of the model getter that returns
                // each control.
                fn.focusChangeOnTextFieldClick(txtSize, tblPurchase, "getSize");
                fn.focusChangeOnTextFieldClick(txtBatch, tblPurchase, "getBatchNo");
                fn.focusChangeOnTextFieldClick(txtPurPrice, tblPurchase, "getPurchasePrice");
                fn.focusChangeOnTextFieldClick(txtRecQty, tblPurchase, "getReceiveQty");
                fn.focusChangeOnTextFieldClick(txtAmount, tblPurchase, "getAmount");
                fn.focusChangeOnTextFieldClick(txtRetail, tblPurchase, "getRetail");
                fn.focusChangeOnTextFieldClick(txtWholeSale, tblPurchase, "getWholeSale");
                fn.focusChangeOnTextFieldClick(txtComment, tblPurchase, "getComment");
                fn.focusChangeOnTextFieldClick(txtSalesTax, tblPurchase, "getSalesTax");
                fn.focusChangeOnTextFieldClick(txtWithholdingTax, tblPurchase, "getWithholdingTax");
            }
            // Serial numbers come from a line-number cell factory, not from a model property.
            clmSrNo.setCellFactory(new LineNumbersCellFactory<>());
            // PropertyValueFactory finds each value by property name on PurchaseInsertModel, so
            // these strings must match its accessors. They are set again on every load, with the
            // same result.
            clmLocation.setCellValueFactory(new PropertyValueFactory<>("location"));
            clmBarCode.setCellValueFactory(new PropertyValueFactory<>("barcode"));
            clmProduct.setCellValueFactory(new PropertyValueFactory<>("product"));
            clmSize.setCellValueFactory(new PropertyValueFactory<>("size"));
            clmBatchNo.setCellValueFactory(new PropertyValueFactory<>("batchNo"));
            clmUom.setCellValueFactory(new PropertyValueFactory<>("uom"));
            clmExpiryDate.setCellValueFactory(new PropertyValueFactory<>("expiryDate"));
            clmPurchasePrice.setCellValueFactory(new PropertyValueFactory<>("purchasePrice"));
            clmBookedQuantity.setCellValueFactory(new PropertyValueFactory<>("bookedQuantity"));
            clmRecQty.setCellValueFactory(new PropertyValueFactory<>("receiveQty"));
            clmAmount.setCellValueFactory(new PropertyValueFactory<>("amount"));
            clmMargin.setCellValueFactory(new PropertyValueFactory<>("margin"));
            clmRetailPrice.setCellValueFactory(new PropertyValueFactory<>("retail"));
            clmWholeSalePrice.setCellValueFactory(new PropertyValueFactory<>("wholeSale"));
            clmComment.setCellValueFactory(new PropertyValueFactory<>("comment"));
            clmSalesTax.setCellValueFactory(new PropertyValueFactory<>("salesTax"));
            clmWithholdingTax.setCellValueFactory(new PropertyValueFactory<>("withholdingTax"));
            clmTotal.setCellValueFactory(new PropertyValueFactory<>("total"));
            clmAction.setCellValueFactory(new PropertyValueFactory<>("action"));
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    
    
    /**
     * Adds one row for a scanned or chosen product. If the selected order contains the product,
     * booked quantity and price come from the order minus what was already received. Otherwise,
     * for without-batch products, the price-list and latest stock prices are used. Unlike the
     * order path, the row is always added.
     */
    private void getOrderDetailByProduct(int productId)
    {
        SQL sql = new SQL(model);
        Func fn = new Func(model);
        InputRestrict input = new InputRestrict();
        ReturnValue rv = new ReturnValue();
        Formatter formatter = new Formatter();
        
        // The table's own items list; the new row is appended to it.
        ObservableList<PurchaseInsertModel>  sel =
                tblPurchase.getSelectionModel().getTableView().getItems();           

        TextField txtLocation = new TextField();
        Label lblBarcode = new Label();
        Label lblProduct = new Label();
        TextField txtBatch = new TextField();
        ComboBox<String> cbxUom = new ComboBox<>();
        TextField txtSize = new TextField();
        // Size starts at 1 so price and quantity maths work before a unit is chosen.
        txtSize.setText("1");
        JFXDatePicker dpkExpiryDate = new JFXDatePicker();
        sql.configDatePicker(dpkExpiryDate);
        fn.showDateOnClicked(dpkExpiryDate);
        TextField txtPurPrice = new TextField();
        Label lblBkdQty = new Label();
        TextField txtRecQty = new TextField();
        TextField txtAmount = new TextField();
        TextField txtMargin = new TextField();
        // Margin is computed, read-only and skipped by Tab.
        txtMargin.setEditable(false);
        txtMargin.setFocusTraversable(false);
        TextField txtRetail = new TextField();
        TextField txtWholeSale = new TextField();
        TextField txtComment = new TextField();
        TextField txtSalesTax = new TextField();
        TextField txtWithholdingTax = new TextField();
        Label lblTotal = new Label();
        
        // Unit choices are loaded before the default unit is set at the end of the loop.
        getProductUom(productId, cbxUom);
        
        try(
            Connection con = dbCon.getConnection()
        ){
            // Selecting by primary key returns at most one product.
            ResultSet rs = dbCon.csExecuteQuery(con,
                    "SELECT id, location, p_name, barcode, category_name, product_type FROM tbl_product AS p "
                    + "LEFT JOIN tbl_uom AS u "
                    + "ON p.uom = u.id "
                    + "where p.id = '"+productId+"'");
                while(rs.next()){
                    
                    MaterialDesignIconView btnDelete = new MaterialDesignIconView(MaterialDesignIcon.DELETE_FOREVER);
                    
                    txtLocation.setText(rs.getString("location"));
                    lblBarcode.setText(rs.getString("barcode"));
                    lblProduct.setText(rs.getString("p_name"));
                    // Without-batch products disable the batch field and start focus at receive
                    // quantity.
                    if(rs.getString("product_type").equals("Without Batch")){
                       txtBatch.setDisable(true);
                       fn.switchFocus(
                               tblPurchase, txtBarcode,
                               new DatePicker[]{dpkExpiryDate}, txtRecQty,
                               txtBatch, txtPurPrice, txtRecQty,
                               txtAmount, txtRetail, txtWholeSale,
                               txtComment);
                    } else{
                        fn.switchFocus(
                            tblPurchase, txtBarcode,
                            new DatePicker[]{dpkExpiryDate}, txtBatch,
                            txtBatch, txtPurPrice, txtRecQty,
                            txtAmount, txtRetail, txtWholeSale,
                            txtComment);
                    }
                    input.setFloatingPointValidation(txtRecQty);                              
                    input.setFloatingPointValidation(txtPurPrice);
                    input.setFloatingPointValidation(txtRetail);                              
                    input.setFloatingPointValidation(txtWholeSale);
                    input.setFloatingPointValidation(txtComment);
                    input.setFloatingPointValidation(txtAmount);
                    input.setFloatingPointValidation(txtSalesTax);
                    input.setFloatingPointValidation(txtWithholdingTax);
                   // Size accepts digits only.
                   txtSize.addEventFilter(KeyEvent.KEY_TYPED  ,input.numeric_validation( ));
                                       
                    
                    try(
                        Connection con1 = dbCon.getConnection()
                    ){
                        // With no order selected, the concatenated order number is the text null,
                        // so the condition matches no rows and the else branch runs.
                        ResultSet rs1 = dbCon.csExecuteQuery(con1,
                                 "SELECT qty, pur_price FROM tbl_order_detail "
                              + "WHERE order_no = "+cboOrderNo.getSelectionModel().getSelectedItem()+" "
                              + "AND product_id = '"+productId+"'");

                        // The product is on the selected order: booked quantity and purchase price
                        // come from the order line.
                        if(rs1.next()){
                             lblBkdQty.setText(formatter.getQtyVal(rs1.getDouble("qty")).toPlainString());
                             txtPurPrice.setText(formatter.getPurPriceVal(rs1.getDouble("pur_price")).toPlainString());

                             // quantity already received against this order for the product
                             double qty = 0d;
                             // Sums what earlier purchases already received for this order and
                             // product.
                             try(
                                Connection con2 = dbCon.getConnection()
                            ){
                                ResultSet rs3 = dbCon.csExecuteQuery(con2,
                                        "SELECT rec_qty FROM tbl_purchase_detail "
                                          + "where order_no = "+cboOrderNo.getSelectionModel().getSelectedItem()+" "
                                          + "AND product_id = '"+productId+"'");
                                while(rs3.next()){
                                    qty += rs3.getDouble("rec_qty");
                                }

                            }catch(SQLException ex){
                                   Logger.getLogger(getClass().getName()).log( Level.SEVERE, null, ex );
                            }
                                // Booked becomes ordered minus received, for example 10 − 4 = 6.
                                lblBkdQty.setText(formatter.getQtyVal(rv.
                                                    getValueDouble(lblBkdQty.getText()) - qty).toPlainString());
                                // When compareProductQty finds no table row with this product name
                                // and booked text, batch, price and booked quantity are cleared.
                                // With an empty table it returns true, so the values are kept.
                                if(!compareProductQty(lblProduct.getText(), lblBkdQty.getText())){
                                    txtBatch.clear();
                                    txtPurPrice.clear();
                                    lblBkdQty.setText("");
                                }

                        }else{
                            // Product not on the order: only without-batch products get prices
                            // filled here; batch products wait for a batch choice.
                            if(txtBatch.isDisable()){
                            
                                try(
                                    Connection con2 = dbCon.getConnection()
                                ){
                                    // Purchase price is taken from the first price-list row for
                                    // the product, whatever its batch.
                                    ResultSet rs3 = dbCon.csExecuteQuery(con2,
                                            "SELECT purchase_price FROM tbl_price_list WHERE p_id = '"+productId+"'");
                                    if(rs3.next())
                                        txtPurPrice.setText(formatter.getPurPriceVal(rs3.getDouble("purchase_price")).toPlainString());

                                }catch( SQLException ex ){
                                    Logger.getLogger(getClass().getName()).log( Level.SEVERE, null, ex );
                                }

                                try(
                                    Connection con2 = dbCon.getConnection()
                                ){
                                    // Retail, wholesale, comment and expiry come from the latest
                                    // purchase-type stock row whose batch equals the empty batch
                                    // field. They are not multiplied by size because size is 1
                                    // here.
                                    ResultSet rs6 = dbCon.csExecuteQuery(con2, "SELECT pl.sales_price, pl.whole_sale_price, comment, "
                                                    + "expiry_date FROM tbl_stock as s "
                                                    + "LEFT JOIN tbl_price_list AS pl "
                                                        + "ON s.product_id = pl.p_id "
                                                        + "AND s.batch_no = pl.batch_no "
                                                        + "AND s.batch_no = pl.batch_no "
                                                    + "WHERE product_id = '"+productId+"' "
                                                    + "and batch_no = "+sql.getPString(txtBatch)+" "
                                                    + "AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') "
                                                    + "ORDER BY Date DESC , ID DESC LIMIT 1");

                                    if(rs6.next()){
                                        // Price-list values are per base unit; with size 1 the row
                                        // value equals the stored value.
                                        txtRetail.setText(formatter.getAmtVal(rs6.getDouble("sales_price")).toPlainString());
                                        txtWholeSale.setText(formatter.getAmtVal(rs6.getDouble("whole_sale_price")).toPlainString());
                                        txtComment.setText(formatter.getAmtVal(rs6.getDouble("comment")).toPlainString());
                                        dpkExpiryDate.setValue(rs6.getDate("expiry_date")==null? null : LocalDate.parse(rs6.getString("expiry_date")));
                                    }else{
                                        txtRetail.clear();
                                        txtWholeSale.clear();
                                        txtComment.clear();
                                    }
                                }catch( SQLException ex ){
                                    Logger.getLogger(getClass().getName()).log( Level.SEVERE, null, ex );
                                } 
                            } 
                            // Products off the order have no booked quantity.
                            lblBkdQty.setText("");
                        }
                    }catch( SQLException ex ){
                        Logger.getLogger(getClass().getName()).log( Level.SEVERE, null, ex );
                    }

                    // Attaches the CalcPriceOrTotal listener that ties receive quantity, purchase
                    // price and amount together for this row.
                    new CalcPriceOrTotal(txtRecQty, txtPurPrice, txtAmount).applyPriceListener();

                    txtAmount.textProperty().addListener(observable ->{
                        // Deferred with Platform.runLater, so total and margin read the fields
                        // after the current change has been handled.
                        Platform.runLater(() -> {
                            calcTotal(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal);
                            calcMargin (txtRetail, txtRecQty, lblTotal, txtMargin)    ;                       
                        });
                     });

                    // Icon click removes the selected row and recomputes the grand total from
                    // amounts.
                    btnDelete.setOnMouseClicked(event -> onOrderRowDeleted(rv, formatter, event));
                    
                    // Same handler as the order path: ignores no selection, removes the row and
                    // writes the sum of remaining amounts.
                    fn.deleteTableRow(tblPurchase, () -> {
                        double totalAmount;

                        int selRow = tblPurchase.getSelectionModel().getSelectedIndex();
                        if (selRow < 0) {
                            return;
                        }
                        tblPurchase.getItems().remove(selRow);

                        totalAmount = 0d;
                        ObservableList<PurchaseInsertModel>  sel11 =
                            tblPurchase.getSelectionModel().getTableView().getItems();
                        for (PurchaseInsertModel model1 : sel11) {
                            totalAmount += rv.getValueDouble(model1.getAmount().getText());
                        }
                        // Written once after the loop, so an empty table gives the formatted 0.
                        txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmount).toPlainString());
                    });

                    txtPurPrice.focusedProperty().addListener((observable)-> {
                         calcMargin (txtRetail, txtRecQty, lblTotal, txtMargin)       ;                 
                    });

                    txtAmount.focusedProperty().addListener((observable)-> {
                         calcMargin (txtRetail, txtRecQty, lblTotal, txtMargin)                        ;
                    });

                    txtRetail.textProperty().addListener((observable)-> {
                         calcMargin (txtRetail, txtRecQty, lblTotal, txtMargin)                        ;
                    });

                    // A size change reloads batch prices scaled by size, or resets sizes below 1
                    // to 1.
                    txtSize.textProperty().addListener((observable, oldValue, newValue)->
                        onOrderSizeChanged(rv, txtSize, productId, sql, txtBatch, txtRetail,
                                formatter, txtWholeSale, txtComment, txtPurPrice, txtRecQty, lblTotal, txtMargin,
                                observable, oldValue, newValue));


                    txtSalesTax.textProperty().addListener((observable, oldValue, newValue)->
                        onOrderTotalsChanged(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal,
                                txtRetail, txtRecQty, txtMargin, observable, oldValue, newValue));


                    txtWithholdingTax.textProperty().addListener((observable, oldValue, newValue)->
                        onOrderTotalsRecalculated(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal,
                                txtRetail, txtRecQty, txtMargin, observable, oldValue, newValue));

                    // Choosing a unit sets size from the product table or fixes it at 1; see
                    // onUomSelected.
                    cbxUom.valueProperty().addListener((observable, oldValue, newValue)->
                        onUomSelected(sql, cbxUom, productId, txtSize, observable, oldValue, newValue));

                    // Setting the product's base unit fires onUomSelected, which can change size
                    // and so reload prices.
                    cbxUom.setValue(rs.getString("category_name"));
                    // One holder per row keeps that row's batch popup between showing events.
                    Ref ref = new Ref();
                    ArrayList<String> list = new ArrayList<>();
                    
                    // batch numbers already in stock for this product
                    try(
                        Connection con1 = dbCon.getConnection()
                    ){
                        // Distinct non-empty batch numbers already in stock for this product,
                        // offered as suggestions.
                        ResultSet rs3 = dbCon.csExecuteQuery(con1,
                         "SELECT DISTINCT(batch_no) AS batch_no FROM tbl_stock AS s "
                        + "WHERE product_id = '"+productId+"' "
                        + "AND batch_no != ''");
                        while(rs3.next())
                        list.add(rs3.getString("batch_no"));
                    }catch( SQLException ex ){
                        Logger.getLogger(getClass().getName()).log( Level.SEVERE, null, ex );
                    }
                    
                    // The batch popup is built when the field shows; choosing a batch rejects a
                    // batch already used for this product in another row. See onOrderBatchShowing.
                    TreeShowing.treeShowing(txtBatch).addListener((observable, oldValue, newValue)->
                        onOrderBatchShowing(ref, sql, txtBatch, list, lblProduct, productId,
                                txtRetail, formatter, rv, txtSize, txtWholeSale, txtComment, txtPurPrice,
                                dpkExpiryDate, observable, oldValue, newValue));

                    // The row id comes from tableIdCounter, and the row's saved quantity starts at
                    // 0 because the row is new.
                    sel.add(new PurchaseInsertModel(tableIdCounter++, productId,
                            txtLocation, lblBarcode, lblProduct, txtBatch,
                            cbxUom, txtSize, dpkExpiryDate,
                            txtPurPrice, lblBkdQty , txtRecQty, txtAmount, txtMargin,
                            txtRetail, txtWholeSale, txtComment, 0d, txtSalesTax,
                            txtWithholdingTax, lblTotal, btnDelete));

                    tblPurchase.setItems(sel);
                }
        }catch( SQLException ex ){
           Logger.getLogger(getClass().getName()).log( Level.SEVERE, null, ex );
        }

       // Click-to-focus wiring uses the getter name of each control in PurchaseInsertModel.
       fn.focusChangeOnTextFieldClick(txtLocation, tblPurchase,"getLocation");
       fn.focusChangeOnTextFieldClick(txtSize, tblPurchase,"getSize");
       fn.focusChangeOnTextFieldClick(txtBatch, tblPurchase,"getBatchNo");
       fn.focusChangeOnTextFieldClick(txtPurPrice, tblPurchase,"getPurchasePrice");
       fn.focusChangeOnTextFieldClick(txtRecQty, tblPurchase,"getReceiveQty");
       fn.focusChangeOnTextFieldClick(txtAmount, tblPurchase,"getAmount");
       fn.focusChangeOnTextFieldClick(txtRetail, tblPurchase,"getRetail");
       fn.focusChangeOnTextFieldClick(txtWholeSale, tblPurchase,"getWholeSale");
       fn.focusChangeOnTextFieldClick(txtComment, tblPurchase,"getComment");
       fn.focusChangeOnTextFieldClick(txtSalesTax, tblPurchase,"getSalesTax");
       fn.focusChangeOnTextFieldClick(txtWithholdingTax, tblPurchase,"getWithholdingTax");
            
       // Column bindings are set again on each scan; see the order path.
       clmSrNo.setCellFactory(new LineNumbersCellFactory<>());
       clmLocation.setCellValueFactory(new PropertyValueFactory<>("location"));
       clmBarCode.setCellValueFactory(new PropertyValueFactory<>("barcode"));
       clmProduct.setCellValueFactory(new PropertyValueFactory<>("product"));
       clmSize.setCellValueFactory(new PropertyValueFactory<>("size"));
       clmBatchNo.setCellValueFactory(new PropertyValueFactory<>("batchNo"));
       clmUom.setCellValueFactory(new PropertyValueFactory<>("uom"));
       clmExpiryDate.setCellValueFactory(new PropertyValueFactory<>("expiryDate"));
       clmPurchasePrice.setCellValueFactory(new PropertyValueFactory<>("purchasePrice"));
       clmBookedQuantity.setCellValueFactory(new PropertyValueFactory<>("bookedQuantity"));
       clmRecQty.setCellValueFactory(new PropertyValueFactory<>("receiveQty"));
       clmAmount.setCellValueFactory(new PropertyValueFactory<>("amount"));
       clmMargin.setCellValueFactory(new PropertyValueFactory<>("margin"));
       clmRetailPrice.setCellValueFactory(new PropertyValueFactory<>("retail"));
       clmWholeSalePrice.setCellValueFactory(new PropertyValueFactory<>("wholeSale"));
       clmComment.setCellValueFactory(new PropertyValueFactory<>("comment"));
       clmSalesTax.setCellValueFactory(new PropertyValueFactory<>("salesTax"));
       clmWithholdingTax.setCellValueFactory(new PropertyValueFactory<>("withholdingTax"));
       clmTotal.setCellValueFactory(new PropertyValueFactory<>("total"));
       clmAction.setCellValueFactory(new PropertyValueFactory<>("action"));
       // keep the newest row in view
       tblPurchase.getItems().addListener((ListChangeListener<PurchaseInsertModel>) c -> {
       // next() must be called before wasAdded can be queried. When rows were added, the table
       // scrolls to the last one so the new row is visible.
       c.next();
        if (c.wasAdded()) {
            int size = tblPurchase.getItems().size();
            if (size > 0)
                tblPurchase.scrollTo(size-1);
        }
       });        
    }

    /**
     * Rebuilds one table row from a saved tbl_purchase_detail record. Listeners are attached
     * before most values are set, so setting the taxes, packing and batch runs the same
     * recalculation a user edit would. The unit is fixed and the saved receive quantity is kept as
     * the row's original quantity.
     */
    private void getPurchaseData(ResultSet rs) {
        Formatter formatter = new Formatter();
        ReturnValue rv = new ReturnValue();
        InputRestrict input = new InputRestrict();
        // Carries the saved receive quantity into the row model. checkProductWiseQty later
        // compares the new quantity with it.
        AtomicReference<Double> quantity = new AtomicReference<>();
        SQL sql = new SQL(model);
        Func fun = new Func(model);
        // The table's own items list; the rebuilt row is appended to it.
        ObservableList<PurchaseInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();

        try {
            int productId = rs.getInt("product_id");
            TextField txtLocation = new TextField();
            Label lblBarcode = new Label();
            Label lblProduct = new Label();
            TextField txtBatchNo = new TextField();
            ComboBox<String> cbxUom = new ComboBox<>();
            // Packing starts at 1 and is replaced by the saved packing below.
            TextField txtPacking = new TextField("1");
            JFXDatePicker dpkExpiryDate = new JFXDatePicker();
            sql.configDatePicker(dpkExpiryDate);
            fun.showDateOnClicked(dpkExpiryDate);
            Label lblBkdQty = new Label();
            TextField txtRecQty = new TextField();
            TextField txtPurPrice = new TextField();
            TextField txtAmount = new TextField();
            TextField txtMargin = new TextField();
            txtMargin.setEditable(false);
            txtMargin.setFocusTraversable(false);
            TextField txtRetail = new TextField();
            TextField txtWholeSale = new TextField();
            TextField txtComment = new TextField();
            TextField txtSalesTax = new TextField();
            TextField txtWithholdingTax = new TextField();
            Label lblTotal = new Label();
            MaterialDesignIconView btnDelete = new MaterialDesignIconView(MaterialDesignIcon.DELETE_FOREVER);
            // Unit choices are loaded, then the saved unit is selected and disabled.
            getProductUom(productId, cbxUom);


            // Attaches the CalcPriceOrTotal listener before quantity and price are set, so the
            // amount follows from the saved values.
            new CalcPriceOrTotal(txtRecQty, txtPurPrice, txtAmount).applyPriceListener();

            //get product details from database
            try (Connection con = dbCon.getConnection();
                 PreparedStatement ps = con.prepareStatement("SELECT barcode" + ", " +
                         "location" + ", p_name FROM tbl_product WHERE id = ?")) {
                // Product id is bound as a string parameter for the lookup by id.
                ps.setString(1, rs.getString("product_id"));
                ResultSet rs1 = ps.executeQuery();
                if (rs1.next()) {
                    txtLocation.setText(rs1.getString("location"));
                    lblBarcode.setText(rs1.getString("barcode"));
                    lblProduct.setText(rs1.getString("p_name"));
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // This fires onPurchasePackingChanged, which may fill price fields from the price
            // list. The saved purchase price is written later, so it replaces whatever this step
            // loads.
            txtPacking.setText(rs.getString("packing"));

            txtPurPrice.focusedProperty().addListener(observable -> calcMargin(txtRetail, txtRecQty, lblTotal, txtMargin));
            txtAmount.focusedProperty().addListener(observable -> calcMargin(txtRetail, txtRecQty, lblTotal, txtMargin));
            txtRetail.textProperty().addListener(observable -> calcMargin(txtRetail, txtRecQty, lblTotal, txtMargin));
            // Sales and withholding tax changes recompute the row total and margin.
            txtSalesTax.textProperty().addListener((observable, oldValue, newValue) ->
                    onPurchaseTotalsChanged(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal, txtRetail, txtRecQty,
                            txtMargin, observable, oldValue, newValue));
            txtWithholdingTax.textProperty().addListener((observable, oldValue, newValue) ->
                    onPurchaseTotalsRecalculated(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal, txtRetail, txtRecQty,
                            txtMargin, observable, oldValue, newValue));

            // Packing below 1 is reset to 1; otherwise prices are reloaded for the current batch
            // and scaled by packing.
            txtPacking.textProperty().addListener((observable, oldValue, newValue) ->
                    onPurchasePackingChanged(rv, txtPacking, productId, sql, txtBatchNo, txtPurPrice, formatter,
                            txtRetail, txtWholeSale, txtComment, txtRecQty, lblTotal, txtMargin, observable, oldValue,
                            newValue));

            // The saved tax percentages fire the tax listeners attached above.
            txtSalesTax.setText(formatter.getPurPriceVal(rs.getDouble("sales_tax")).toPlainString());
            txtWithholdingTax.setText(formatter.getPurPriceVal(rs.getDouble("wht_tax")).toPlainString());

            // Selects the saved unit by name and disables the combo, so an edited row keeps its
            // unit.
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs1 = dbCon.csExecuteQuery
                        (con, "SELECT category_name FROM tbl_uom WHERE id = " + rs.getInt("uom"));
                while (rs1.next()) {
                    cbxUom.setValue(rs1.getString("category_name"));
                    // The combo is disabled so the saved unit cannot be changed.
                    cbxUom.setDisable(true);
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Saved receive quantity, shown with the amount format.
            txtRecQty.setText(formatter.getAmtVal(rs.getDouble("rec_qty")).toPlainString());

            // Product type decides whether the batch field is disabled and where focus switching
            // starts.
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs2 = dbCon.csExecuteQuery
                        (con, "SELECT id, p_name, barcode, category_name, product_type FROM tbl_product AS p LEFT JOIN " +
                                "tbl_uom AS u ON p.uom = u.id where p.id = '" + productId + "'");
                while (rs2.next()) {
                    // Without-batch products get a disabled batch field, and focus starts at
                    // receive quantity.
                    if (rs2.getString("product_type").equals("Without Batch")) {
                        txtBatchNo.setDisable(true);
                        fun.switchFocus(tblPurchase, txtBarcode, new DatePicker[]{dpkExpiryDate},
                                txtRecQty, txtBatchNo, txtPurPrice, txtRecQty, txtAmount,
                                txtRetail, txtWholeSale, txtComment);
                    } else {
                        fun.switchFocus(tblPurchase, txtBarcode, new DatePicker[]{dpkExpiryDate},
                                txtBatchNo, txtBatchNo, txtPurPrice, txtRecQty, txtAmount,
                                txtRetail, txtWholeSale, txtComment);
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // The saved batch number is set before the price lookup below, which uses it.
            txtBatchNo.setText(rs.getString("batch_no"));
            // Saved purchase price goes in last, after packing, so it wins over any price the
            // packing listener loaded.
            txtPurPrice.setText(formatter.getPurPriceVal(rs.getDouble("pur_price")).toPlainString());

            // Retail, wholesale, comment and a default expiry come from the latest purchase-type
            // stock row for this product and the saved batch.
            try (Connection con = dbCon.getConnection();
                 PreparedStatement ps = con.prepareStatement("SELECT pl.sales_price, " +
                        "pl.whole_sale_price, comment, expiry_date FROM tbl_stock as s LEFT JOIN tbl_price_list AS pl ON " +
                        "s.product_id = pl.p_id AND s.batch_no = pl.batch_no AND s.batch_no = pl.batch_no AND s.batch_no = pl" +
                        ".batch_no WHERE product_id = ? and batch_no = ?" +
                        " AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER " +
                        "BY Date DESC , ID DESC LIMIT 1")) {
                ps.setString(1, String.valueOf(productId));
                ps.setString(2, txtBatchNo.getText());
                ResultSet rs7 = ps.executeQuery();
                if (rs7.next()) {
                    // Per-base-unit prices times packing give the per-row values shown.
                    txtRetail.setText(formatter.getAmtVal(rs7.getDouble("sales_price") * rv.getValueDouble(txtPacking)).toPlainString());
                    txtWholeSale.setText(formatter.getAmtVal(rs7.getDouble("whole_sale_price") * rv.getValueDouble(txtPacking)).toPlainString());
                    txtComment.setText(formatter.getAmtVal(rs7.getDouble("comment") * rv.getValueDouble(txtPacking)).toPlainString());
                    dpkExpiryDate.setValue(rs7.getDate("expiry_date") == null ? null : LocalDate.parse(rs7.getString("expiry_date")));
                } else {
                    txtRetail.clear();
                    txtWholeSale.clear();
                    txtComment.clear();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }



            // The saved receive quantity becomes the row's original quantity.
            quantity.set(rs.getDouble("rec_qty"));
            // A saved expiry date replaces the stock row's date.
            if (rs.getString("expiry_date") != null) {
                dpkExpiryDate.setValue(LocalDate.parse(rs.getString("expiry_date")));
            }

            //get booked quantity from order_details table

            try (Connection con = dbCon.getConnection()) {
                // Booked quantity shows the full ordered quantity here, with no deduction of
                // earlier receipts.
                ResultSet rs3 = dbCon.csExecuteQuery
                        (con, "SELECT qty, pur_price FROM tbl_order_detail WHERE order_no = " +
                                cboOrderNo.getSelectionModel().getSelectedItem() + " AND product_id = '" + productId + "'");
                if (rs3.next()) {
                    lblBkdQty.setText(formatter.getQtyVal(rs3.getDouble("qty")).toPlainString());
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            //input validation
            input.setFloatingPointValidation(txtRecQty);
            input.setFloatingPointValidation(txtPurPrice);
            input.setFloatingPointValidation(txtRetail);
            input.setFloatingPointValidation(txtWholeSale);
            input.setFloatingPointValidation(txtComment);
            input.setFloatingPointValidation(txtAmount);
            input.setFloatingPointValidation(txtSalesTax);
            input.setFloatingPointValidation(txtWithholdingTax);
            // Packing accepts digits only.
            txtPacking.addEventFilter(KeyEvent.KEY_TYPED, input.numeric_validation());

            // The saved quantity is passed as the row's original quantity; rows from orders or
            // scans pass 0.
            sel.add(new PurchaseInsertModel(tableIdCounter++, productId, txtLocation, lblBarcode, lblProduct, txtBatchNo, cbxUom, txtPacking, dpkExpiryDate, txtPurPrice, lblBkdQty, txtRecQty, txtAmount, txtMargin, txtRetail, txtWholeSale, txtComment, quantity.get(), txtSalesTax, txtWithholdingTax, lblTotal, btnDelete));

            // Grand total is the sum of row amounts after this row is added.
            double totalAmount = 0;
            ObservableList<PurchaseInsertModel> sel1 = tblPurchase.getSelectionModel().getTableView().getItems();
            for (PurchaseInsertModel model : sel1) {
                totalAmount += rv.getValueDouble(model.getAmount().getText());
                txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmount).toPlainString());
            }

            // The amount listener is attached after the values are set, so only later edits
            // recompute total and margin through it.
            txtAmount.textProperty().addListener((observable, oldValue, newValue) ->
                    onPurchaseTotalsUpdated(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal, txtRetail, txtRecQty,
                            txtMargin, observable, oldValue, newValue));

            //delete button work
            btnDelete.setOnMouseClicked(event -> onPurchaseRowDeleted(rv, formatter, event));

            // Handler for Func.deleteTableRow. It ignores no selection, removes the row, writes
            // the sum of remaining amounts, and clears the total when the table is empty.
            Func fn = new Func(model);
            fn.deleteTableRow(tblPurchase, () -> {
                int selRow = tblPurchase.getSelectionModel().getSelectedIndex();
                if (selRow < 0) {
                    return;
                }
                tblPurchase.getItems().remove(selRow);
                double totalAmountForDelete = 0;
                int as = tblPurchase.getItems().size();
                for (int i = 0; i < as; i++) {
                    PurchaseInsertModel model = tblPurchase.getItems().get(i);
                    totalAmountForDelete += rv.getValueDouble(model.getAmount().getText());
                }

                txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmountForDelete).toPlainString());
                // An empty table clears the total text instead of leaving a formatted 0.
                if (tblPurchase.getItems().isEmpty()) {
                    txtTotalAmount.clear();
                }
            });

            //Filling text field batch no on base on product id

            Ref ref = new Ref();
            // Distinct non-empty batch numbers in stock for this product, offered in the batch
            // popup.
            ArrayList<String> list = new ArrayList<>();
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs3 = dbCon.csExecuteQuery
                        (con, "SELECT DISTINCT(batch_no) as batch_no FROM tbl_stock as s WHERE product_id = '" + productId + "' AND batch_no != ''");
                while (rs3.next()) {
                    list.add(rs3.getString("batch_no"));
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Choosing a batch reloads retail, wholesale, comment and expiry for that batch,
            // scaled by packing.
            TreeShowing.treeShowing(txtBatchNo).addListener((observable, oldValue, newValue) ->
                    onPurchaseBatchShowing(ref, sql, txtBatchNo, list, productId, txtRetail, formatter, rv,
                            txtPacking, txtWholeSale, txtComment, dpkExpiryDate, observable, oldValue, newValue));

            // sel is already the table's list, so this keeps the same items.
            tblPurchase.setItems(sel);

            //data grab from row
            fn.focusChangeOnTextFieldClick(txtLocation, tblPurchase, "getLocation");
            // The packing field is mapped through getSize, matching the size column.
            fn.focusChangeOnTextFieldClick(txtPacking, tblPurchase, "getSize");
            fn.focusChangeOnTextFieldClick(txtBatchNo, tblPurchase, "getBatchNo");
            fn.focusChangeOnTextFieldClick(txtPurPrice, tblPurchase, "getPurchasePrice");
            fn.focusChangeOnTextFieldClick(txtRecQty, tblPurchase, "getReceiveQty");
            fn.focusChangeOnTextFieldClick(txtAmount, tblPurchase, "getAmount");
            fn.focusChangeOnTextFieldClick(txtRetail, tblPurchase, "getRetail");
            fn.focusChangeOnTextFieldClick(txtWholeSale, tblPurchase, "getWholeSale");
            fn.focusChangeOnTextFieldClick(txtComment, tblPurchase, "getComment");
            fn.focusChangeOnTextFieldClick(txtSalesTax, tblPurchase, "getSalesTax");
            fn.focusChangeOnTextFieldClick(txtWithholdingTax, tblPurchase, "getWithholdingTax");


            //Add values to purchase table
            clmSrNo.setCellFactory(new LineNumbersCellFactory<>());
            // Column bindings are set again for each loaded row, with the same result.
            clmLocation.setCellValueFactory(new PropertyValueFactory<>("location"));
            clmBarCode.setCellValueFactory(new PropertyValueFactory<>("barcode"));
            clmProduct.setCellValueFactory(new PropertyValueFactory<>("product"));
            clmSize.setCellValueFactory(new PropertyValueFactory<>("size"));
            clmBatchNo.setCellValueFactory(new PropertyValueFactory<>("batchNo"));
            clmUom.setCellValueFactory(new PropertyValueFactory<>("uom"));
            clmExpiryDate.setCellValueFactory(new PropertyValueFactory<>("expiryDate"));
            clmPurchasePrice.setCellValueFactory(new PropertyValueFactory<>("purchasePrice"));
            clmBookedQuantity.setCellValueFactory(new PropertyValueFactory<>("bookedQuantity"));
            clmRecQty.setCellValueFactory(new PropertyValueFactory<>("receiveQty"));
            clmAmount.setCellValueFactory(new PropertyValueFactory<>("amount"));
            clmMargin.setCellValueFactory(new PropertyValueFactory<>("margin"));
            clmRetailPrice.setCellValueFactory(new PropertyValueFactory<>("retail"));
            clmWholeSalePrice.setCellValueFactory(new PropertyValueFactory<>("wholeSale"));
            clmComment.setCellValueFactory(new PropertyValueFactory<>("comment"));
            clmAction.setCellValueFactory(new PropertyValueFactory<>("action"));
            clmSalesTax.setCellValueFactory(new PropertyValueFactory<>("salesTax"));
            clmWithholdingTax.setCellValueFactory(new PropertyValueFactory<>("withholdingTax"));
            clmTotal.setCellValueFactory(new PropertyValueFactory<>("total"));

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns false, and clears txtBarcode, when the table already has a row with the barcode now
     * in txtBarcode whose batch field is disabled. Example: a without-batch product already in the
     * table cannot be scanned again, while a product with batches can.
     */
    private boolean compareBarcode() {
        boolean compareItems = true;
        int as = tblPurchase.getItems().size();
        String ItemName = txtBarcode.getText();
        for (int i = 0; i < as; i++) {
            PurchaseInsertModel model = tblPurchase.getItems().get(i);
            String Item = model.getBarcode().getText();
            // Only rows with a disabled batch field count as duplicates.
            if (ItemName.equals(Item) && model.getBatchNo().isDisable()) {
                compareItems = false;
                txtBarcode.clear();
                break;
            }
        }
        return compareItems;
    }

    /**
     * Returns true when any row matches both product name and booked-quantity text, or when the
     * table is empty. Otherwise it returns false. Example: rows (A, 5) and (B, 3); asking for (A,
     * "5") gives true, asking for (C, "2") gives false.
     */
    private boolean compareProductQty(String pName, String qty) {
        boolean compareItems = true;
        int as = tblPurchase.getItems().size();
        for (int i = 0; i < as; i++) {
            PurchaseInsertModel model = tblPurchase.getItems().get(i);
            String Item = model.getProduct().getText();
            String bkdQty = model.getBookedQuantity().getText();
            // The first match ends the loop with true; a mismatch sets false until a later row
            // matches.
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
     * Fills a row's unit combo with the product's base and secondary unit names, in that order.
     */
    private void getProductUom(int productId, ComboBox<String> cbxUom) {
        cbxUom.getItems().clear();
        try (Connection con = dbCon.getConnection()) {
            // Both joins are left joins, so a product without a secondary unit still returns one
            // row.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT bUnit.category_name AS baseUnit, secUnit.category_name AS secUnit FROM tbl_product AS p LEFT JOIN tbl_uom AS bUnit ON bUnit.id = p.uom LEFT JOIN tbl_uom AS secUnit ON secUnit.id = p.sec_unit WHERE p.id = " + productId);
            if (rs.next()) {
                // A missing secondary unit makes getString return null, and that null is added as
                // a second item.
                cbxUom.getItems().addAll(rs.getString("baseUnit"), rs.getString("secUnit"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Resets the form after a save or the reset button. true also sets the date back to today. The
     * open-order list is refreshed, and in edit mode the saved purchase is reloaded and the
     * snapshot arrays are taken again.
     */
    private void clearFields(boolean status) {
        // After a save, false keeps the date the user chose, so several purchases can be entered
        // for the same day.
        if (status) {
            dpkDate.setValue(LocalDate.now());
        }
        // Clears the order first, so rows and supplier are no longer tied to it.
        cboOrderNo.setValue(null);
        txtSupplier.clear();
        // Getting an order locks the supplier field; this unlocks it.
        txtSupplier.setEditable(true);
        txtBarcode.clear();
        txtInvoiceNo.clear();
        txtAdvancePaid.clear();
        txtDiscountInAmount.clear();
        txtTax.clear();
        txtDiscountInPercentage.clear();
        txtPayableAmount.clear();
        // Paid is reset to 0, not emptied, so remaining keeps computing.
        txtPaidAmount.setText("0");
        txtSupplierCurrentBal.clear();
        txtRemainingAmount.clear();
        cboPaymentMethod.setValue(hTrans.trans("cash"));
        txtDescription.clear();
        tblPurchase.getItems().clear();
        cboOrderNo.requestFocus();
        // Row ids start again at 1 for the new set of rows.
        tableIdCounter = 1;

        //set Order No
        checkOrderStatus();
        // Order numbers are sorted and de-duplicated again after checkOrderStatus refills the
        // list.
        Collections.sort(orderNoList);
        List<Integer> finalOrderNo = orderNoList.stream().distinct().collect(Collectors.toList());
        cboOrderNo.getItems().addAll(finalOrderNo);
        //reload the edited purchase and remember its original rows
        if (isEdit) {
            // Edit mode reloads the saved purchase so a reset returns to its stored state.
            getPurchaseData(editPurchaseId);
            ReturnValue rv = new ReturnValue();

            int index = 0;
            ObservableList<PurchaseInsertModel> sel = tblPurchase.getItems();

            // Snapshot arrays are rebuilt to match the reloaded rows by index.
            productIdArray = new int[sel.size()];
            productQtyArray = new double[sel.size()];
            productSizeArray = new String[sel.size()];
            productBatch = new String[sel.size()];
            productExpiryDate = new LocalDate[sel.size()];

            for (PurchaseInsertModel model : sel) {
                productIdArray[index] = model.getProductId();
                productQtyArray[index] = rv.getValueDouble(model.getReceiveQty());
                productSizeArray[index] = model.getSize().getText();
                productBatch[index] = model.getBatchNo().getText();
                productExpiryDate[index] = model.getExpiryDate().getValue();
                index++;
            }
        }
    }

    /**
     * Returns true when a different row, compared by control identity, has the same product name
     * and the same non-empty batch text as txtBatch. Example: rows (A, B1) and (A, empty); typing
     * B1 into the second row's field returns true.
     */
    private boolean productWithBatchExists(String product, TextField txtBatch) {
        int rows = tblPurchase.getItems().size();
        for (int i = 0; i < rows; i++) {
            PurchaseInsertModel model = tblPurchase.getItems().get(i);

            TextField txtBatch1 = model.getBatchNo();
            String product1 = model.getProduct().getText();
            String batch = model.getBatchNo().getText();
            // Skips the row that owns txtBatch, so a field never matches itself.
            if (txtBatch != txtBatch1) {
                // An empty batch never counts as a duplicate.
                if (!txtBatch.getText().isEmpty()) {
                    if (product.equals(product1)) {
                        if (txtBatch.getText().equals(batch)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Save entry point. It validates the fields and expiry dates, checks the supplier exists, then
     * branches on new purchase versus edit and on cash versus bank. Each branch first checks the
     * available balance against the payment.
     */
    private void saveRecord(Event event) {
        // Both checks must pass. compareExpiryDate may ask the user to confirm expired products.
        if (isNotFieldsEmpty() && compareExpiryDate(event)) {
            SQL sql = new SQL(model);
            ReturnValue rv = new ReturnValue();

            // The supplier must exist by exact name, because its id is looked up by name when
            // records are written.
            if (isSupplierExit()) {
                // New purchase: the whole paid amount must be covered by the balance.
                if (!isEdit) {
                    // Cash balance is summed over every cash-register row.
                    if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
                        double paymentIn = 0;
                        double paymentOut = 0;
                        //get cash register
                        try (Connection con = dbCon.getConnection()) {
                            // Summing in Java over all rows gives payment_in minus payment_out.
                            // Example: in 5000, out 3200 gives 1800 available.
                            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_cash_register");
                            while (rs1.next()) {
                                paymentIn += rs1.getDouble("payment_in");
                                paymentOut += rs1.getDouble("payment_out");
                            }
                            rs1.close();
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                        //check cash in
                        double cashIn = (paymentIn - paymentOut);
                        // Paying more than the cash available shows an error and saves nothing,
                        // for example paying 2000 with 1800 available.
                        if (rv.getValueDouble(txtPaidAmount) > cashIn) {
                            if ("English".equals(model.getLanguageName())) {
                                // The English message is built here with the available amount; the
                                // other branch shows a fixed escaped message with the same amount
                                // inserted.
                                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + cashIn + " cash  available");
                            } else {
                                alerts.showErrorAlertUrdu("", "\u0635\u0631\u0641 '" + cashIn + "' \u0631\u0642\u0645 \u0645\u0648\u062c\u0648\u062f \u06c1\u06d2");
                            }
                        } else {
                            //save
                            savePurchase();
                            // savePurchase must run first because it sets purchaseId, which links
                            // every record written after it.
                            savePurchaseDetail(purchaseId, 0);
                            // Product quantities increase by receive quantity times size for each
                            // row.
                            updateStock();
                            insertCompleteStock(purchaseId, 0);
                            // The price list is written after stock, using the same discounted
                            // base-unit price.
                            saveUpdatePriceList();

                            // A cash-register payment is written only when something was paid.
                            if (!txtPaidAmount.getText().isEmpty() && rv.getValueDouble(txtPaidAmount) > 0) {
                                cashRegister(purchaseId);
                            }
                            // The ledger always gets the remaining amount, even when it is 0.
                            supplierLedger(purchaseId);
                            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                            // false keeps the chosen date; the suggestion lists are rebuilt so
                            // balances include this purchase.
                            clearFields(false);
                            supplierAutoFill();
                            bankAutoFill();
                            // Fires the refresh button held by the Model so other views reload.
                            model.getBtnRefresh().fire();
                        }
                    } else if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))) {
                        try (Connection con = dbCon.getConnection()) {
                            double paymentInBank = 0;
                            double paymentOutBank = 0;
                            // The bank must exist by name; otherwise an error is shown and nothing
                            // is saved.
                            PreparedStatement psBank = con.prepareStatement("SELECT * FROM tbl_bank WHERE bank_name=?");
                            psBank.setString(1, txtBankName.getText());
                            ResultSet rs2 = psBank.executeQuery();
                            if (rs2.next()) {
                                //get bank statement
                                try (Connection con1 = dbCon.getConnection()) {
                                    // Statement rows are joined to the bank by id and matched on
                                    // the bank's name.
                                    PreparedStatement psStatement = con1.prepareStatement("SELECT * FROM tbl_bank_statement,tbl_bank WHERE tbl_bank_statement.bank_name=tbl_bank.id AND tbl_bank.bank_name=?");
                                    psStatement.setString(1, txtBankName.getText());
                                    ResultSet rs1 = psStatement.executeQuery();
                                    while (rs1.next()) {
                                        paymentInBank += rs1.getDouble("payment_in");
                                        paymentOutBank += rs1.getDouble("payment_out");
                                    }
                                } catch (SQLException ex) {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                                //check cash in bank
                                double cashInBank = (paymentInBank - paymentOutBank);
                                // Paying more than the bank balance shows an error and saves
                                // nothing.
                                if (rv.getValueDouble(txtPaidAmount) > cashInBank) {
                                    if ("English".equals(model.getLanguageName())) {
                                        alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + cashInBank + " cash in bank available");
                                    } else {
                                        alerts.showErrorAlertUrdu("", " \u0628\u06cc\u0646\u06a9 \u0645\u06cc\u06ba \u0635\u0631\u0641 '" + cashInBank + "' \u0631\u0642\u0645 \u0645\u0648\u062c\u0648\u062f \u06c1\u06d2");
                                    }
                                } else {
                                    //save
                                    savePurchase();
                                    savePurchaseDetail(purchaseId, 0);
                                    updateStock();
                                    insertCompleteStock(purchaseId, 0);
                                    saveUpdatePriceList();
                                    if (!txtPaidAmount.getText().isEmpty() && rv.getValueDouble(txtPaidAmount) > 0) {
                                        // A bank-statement payment is written only when something
                                        // was paid.
                                        bankLedger(purchaseId);
                                    }
                                    supplierLedger(purchaseId);
                                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                                    clearFields(false);
                                    supplierAutoFill();
                                    bankAutoFill();
                                    model.getBtnRefresh().fire();
                                }
                            } else {
                                // Unknown bank name: nothing is saved.
                                alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("bank_not_exit"));
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    }

                } else {
                    if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
                        double paymentIn = 0;
                        double paymentOut = 0;
                        //get cash register
                        try (Connection con = dbCon.getConnection()) {
                            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_cash_register");
                            while (rs1.next()) {
                                paymentIn += rs1.getDouble("payment_in");
                                paymentOut += rs1.getDouble("payment_out");
                            }
                            rs1.close();
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                        //check cash in
                        double cashIn = (paymentIn - paymentOut);
                        // Edit: only the payment above the amount already recorded needs cash.
                        // Example: old paid 1500, new paid 2000, so 500 must be available.
                        if (rv.getValueDouble(txtPaidAmount) - purchaseAmount.get() > cashIn) {
                            if ("English".equals(model.getLanguageName())) {
                                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + cashIn + " cash  available");
                            } else {
                                alerts.showErrorAlertUrdu("", "\u0635\u0631\u0641 '" + cashIn + "' \u0631\u0642\u0645 \u0645\u0648\u062c\u0648\u062f \u06c1\u06d2");
                            }
                        } else {
                            //update
                            editPurchase(editPurchaseId);
                        }
                    } else if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))) {
                        try (Connection con = dbCon.getConnection()) {
                            double paymentInBank = 0;
                            double paymentOutBank = 0;
                            PreparedStatement psBank = con.prepareStatement("SELECT * FROM tbl_bank WHERE bank_name=?");
                            psBank.setString(1, txtBankName.getText());
                            ResultSet rs2 = psBank.executeQuery();
                            if (rs2.next()) {
                                //get bank statement
                                try (Connection con1 = dbCon.getConnection()) {
                                    PreparedStatement psStatement = con1.prepareStatement("SELECT * FROM tbl_bank_statement,tbl_bank WHERE tbl_bank_statement.bank_name=tbl_bank.id AND tbl_bank.bank_name=?");
                                    psStatement.setString(1, txtBankName.getText());
                                    ResultSet rs1 = psStatement.executeQuery();
                                    while (rs1.next()) {
                                        paymentInBank += rs1.getDouble("payment_in");
                                        paymentOutBank += rs1.getDouble("payment_out");
                                    }
                                } catch (SQLException ex) {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                                //check cash in bank
                                double cashInBank = (paymentInBank - paymentOutBank);
                                // Edit with bank payment: the same increase rule against the named
                                // bank's balance.
                                if (rv.getValueDouble(txtPaidAmount) - purchaseAmount.get() > cashInBank) {
                                    if ("English".equals(model.getLanguageName())) {
                                        alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + cashInBank + " cash in bank available");
                                    } else {
                                        alerts.showErrorAlertUrdu("", " \u0628\u06cc\u0646\u06a9 \u0645\u06cc\u06ba \u0635\u0631\u0641 '" + cashInBank + "' \u0631\u0642\u0645 \u0645\u0648\u062c\u0648\u062f \u06c1\u06d2");
                                    }
                                } else {
                                    //update
                                    editPurchase(editPurchaseId);
                                }
                            } else {
                                // Unknown bank name during an edit: nothing is updated.
                                alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("bank_not_exit"));
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            } else {
                // Unknown supplier: an error is shown in the chosen language and nothing is saved.
                if ("English".equals(model.getLanguageName())) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), "Supplier name does not exists");
                } else {
                    alerts.showErrorAlertUrdu("", "\u0641\u0631\u0648\u062e\u062a \u06a9\u0627\u0631\u0645\u0648\u062c\u0648\u062f \u0646\u06c1\u06cc\u06ba \u06c1\u06d2");
                }
            }
        }
    }

    /**
     * When the setting expiry_status is 'ON', lists products whose expiry date is before today and
     * asks the user to confirm. Declining returns false and blocks the save. With the setting off,
     * or after an SQL error, it returns true.
     */
    private boolean compareExpiryDate(Event event) {
        try {
            try (Connection con = dbCon.getConnection()) {
                // Runs the check only when a settings row has expiry status 'ON'.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_setting WHERE expiry_status = 'ON'");
                if (rs.next()) {
                    StringBuilder msg = new StringBuilder();
                    int num = 0;
                    int index = 0;
                    // The message numbers each expired product in table order.
                    ObservableList<PurchaseInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();
                    int rows = tblPurchase.getItems().size();
                    for (int j = 0; j < rows; j++) {
                        PurchaseInsertModel model = sel.get(j);
                        // Edit mode compares with the snapshot taken at load, by row index.
                        if (isEdit) {
                            // rows loaded with an expiry date only warn when that date was changed
                            if (productExpiryDate.length - 1 >= index) {
                                // Row loaded without a date: warn if it now has a past date.
                                if (productExpiryDate[index] == null) {
                                    if (model.getExpiryDate().getValue() != null) {
                                        if (model.getExpiryDate().getValue().isBefore(LocalDate.now())) {
                                            num++;
                                            msg.append(num).append(". Product you entered \"").append(model.getProduct().getText()).append("\" is expired. Would you like to continue?\n");
                                        }
                                    }
                                } else {
                                    // Row loaded with a date: warn only if the past date differs
                                    // from the loaded one, so a purchase that was already saved
                                    // with an old expiry date can be saved again without a prompt.
                                    if (model.getExpiryDate().getValue() != null) {
                                        if (model.getExpiryDate().getValue().isBefore(LocalDate.now())) {
                                            // Example: loaded with a date last year and unchanged
                                            // gives no warning; changed to another past date gives
                                            // a warning.
                                            if (!model.getExpiryDate().getValue().isEqual(productExpiryDate[index])) {
                                                num++;
                                                msg.append(num).append(". Product you entered \"").append(model.getProduct().getText()).append("\" is expired. Would you like to continue?\n");
                                            }
                                        }
                                    }
                                }
                            } else {

                                // Rows beyond the snapshot were added during this edit and are
                                // checked like new rows.
                                if (model.getExpiryDate().getValue() != null) {
                                    if (model.getExpiryDate().getValue().isBefore(LocalDate.now())) {
                                        num++;
                                        msg.append(num).append(". Product you entered \"").append(model.getProduct().getText()).append("\" is expired. Would you like to continue?\n");
                                    }
                                }
                            }
                            // index follows j, so snapshot position i lines up with table row i.
                            index++;
                        } else {
                            // New purchase: every past expiry date is listed.
                            if (model.getExpiryDate().getValue() != null) {
                                if (model.getExpiryDate().getValue().isBefore(LocalDate.now())) {
                                    num++;
                                    msg.append(num).append(". Product you entered \"").append(model.getProduct().getText()).append("\" is expired. Would you like to continue?\n");
                                }
                            }
                        }
                    }
                    // No expired rows means no prompt.
                    if (msg.length() > 0) {
                        // The confirmation gets event::consume to run on cancel; a false answer
                        // stops the save.
                        boolean status = alerts.showConfirmationAlert(hTrans.trans("a_title_error_save"), msg.toString(), event::consume);
                        if (!status) return false;
                    }
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return true;
    }

    /**
     * Updates a saved purchase once checkProductWiseQty passes. Ids are read before any change.
     * Old quantities are taken off product stock, the saved rows are updated by position, and the
     * new quantities are added back. Then ledger and payment records are updated, the form is
     * reset and closed.
     */
    private void editPurchase(int purchaseId) {
        // Blocks the edit when lowering a quantity would need more of a batch than stock holds.
        if (checkProductWiseQty()) {
            int tableRow = tblPurchase.getItems().size();
            // Existing ids are read before any change so rows can be matched by position.
            ArrayList<Integer> purchaseDetailIds = getPurchaseDetailIds(purchaseId);
            int purchaseRow = purchaseDetailIds.size();
            // Payment and ledger ids are 0 when no such record exists.
            int cashRegisterId = getCashRegisterId(purchaseId);
            int bankStatementId = getBankStatementId(purchaseId);
            int supplierLedgerId = getSupplierLedgerId(purchaseId);
            // Takes the snapshot quantities back off product stock. updateStock then adds the new
            // ones, so the net change is applied. Example: product 120, old 10×6 and new 12×6
            // gives 120 → 60 → 132.
            updateOverallStock();
            ArrayList<Integer> stockIds = getStockDetailIds(purchaseId);
            int stockRow = stockIds.size();

            // Saved detail rows are updated, inserted or deleted to match the table row count.
            purchaseDetailUpdate(purchaseDetailIds, purchaseRow, tableRow, purchaseId);
            //update
            updatePurchase(purchaseId);
            // Stock rows for this purchase follow the same positional rule.
            stockDetailUpdate(stockIds, stockRow, tableRow, purchaseId);
            // Adds the new quantities back to product stock.
            updateStock();
            // Price-list rows are updated or inserted for every row.
            saveUpdatePriceList();
            // The ledger entry gets the new remaining amount, or is inserted if none existed.
            supplierLedgerUpdate(purchaseId, supplierLedgerId);
            // Bank payment: any cash-register entry is removed and the bank statement is updated
            // or inserted.
            if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))) {
                deleteCashRegisterEntry(cashRegisterId);
                bankStatementUpdate(purchaseId, bankStatementId);
            } else if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
                // Cash payment: any bank-statement entry is removed and the cash register is
                // updated or inserted.
                deleteBankStatementEntry(bankStatementId);
                cashRegisterUpdate(purchaseId, cashRegisterId);
            }
            // false keeps the date; clearFields also reloads the edited purchase because isEdit is
            // still true.
            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
            clearFields(false);
            supplierAutoFill();
            bankAutoFill();
            model.getBtnRefresh().fire();
            // The close is deferred with Platform.runLater, so it runs after the current save
            // handling finishes.
            Platform.runLater(() -> {
                btnClose.fire();
            });
        }
    }

    /**
     * Keeps the cash-register payment in line with the paid amount.
     */
    private void cashRegisterUpdate(int purchaseId, int cashRegisterId) {
        ReturnValue rv = new ReturnValue();

        // With no entry yet, cashRegister inserts one, even when the paid amount is 0.
        if (cashRegisterId == 0) {
            cashRegister(purchaseId);
        } else {
            // An existing entry is updated while something is paid and deleted when paid becomes
            // 0.
            if (rv.getValueDouble(txtPaidAmount) != 0) {
                // The supplier name is appended in brackets only when present.
                String supplierName = txtSupplier.getText().isEmpty() ? "" : " [" + txtSupplier.getText() + "]";
                try {
                    // Payment out is the paid amount, and ids gets the PC prefix that
                    // getCashRegisterId searches for.
                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_cash_register SET description=?, payment_in=?, payment_out=?, date=?, ids=? WHERE id = " + cashRegisterId);
                    ps.setString(1, "Purchase # " + purchaseId + supplierName);
                    ps.setDouble(2, 0);
                    ps.setDouble(3, rv.getValueDouble(txtPaidAmount));
                    ps.setString(4, dpkDate.getValue().toString());
                    ps.setString(5, "PC" + purchaseId);
                    ps.executeUpdate();
                    ps.getConnection().close();
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                // Paid became 0, so the old entry is removed.
                deleteCashRegisterEntry(cashRegisterId);
            }
        }
    }

    /**
     * Deletes one cash-register row by id. An id of 0 is passed when there was no row, and then
     * the delete matches no rows, since ids start at 1.
     */
    private void deleteCashRegisterEntry(int cashRegisterId) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_cash_register WHERE id = " + cashRegisterId);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Keeps the bank-statement payment in line with the paid amount.
     */
    private void bankStatementUpdate(int purchaseId, int bankStatementId) {
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);
        // With no statement yet, bankLedger inserts one.
        if (bankStatementId == 0) {
            bankLedger(purchaseId);
        } else {
            // The bank is stored by id, looked up by name.
            int bankId = sql.getEntityId("tbl_bank", "bank_name =" + sql.getPString(txtBankName));
            // An existing entry is updated while something is paid and deleted when paid becomes
            // 0.
            if (rv.getValueDouble(txtPaidAmount) != 0) {
                try {
                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_bank_statement SET date=?, ids=?, bank_name=?, slip=?,"
                            + " payment_in=?, payment_out=?, description=?"
                            + " WHERE id = " + bankStatementId);
                    ps.setString(1, dpkDate.getValue().toString());
                    ps.setString(2, "PB" + purchaseId);
                    ps.setString(3, String.valueOf(bankId));
                    ps.setString(4, txtSlipNo.getText());
                    ps.setDouble(5, 0.00);
                    ps.setDouble(6, rv.getValueDouble(txtPaidAmount));
                    ps.setString(7, "Purchase # " + purchaseId);

                    ps.executeUpdate();
                    ps.getConnection().close();
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                deleteBankStatementEntry(bankStatementId);
            }
        }
    }

    /**
     * Deletes one bank-statement row by id. When 0 is passed for a missing row, the delete matches
     * no rows.
     */
    private void deleteBankStatementEntry(int bankStatementId) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_bank_statement WHERE id = " + bankStatementId);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Updates, or inserts when missing, the supplier ledger entry for the purchase.
     */
    private void supplierLedgerUpdate(int purchaseId, int supplierLedgerId) {
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);
        // No entry yet, so supplierLedger inserts one.
        if (supplierLedgerId == 0) {
            supplierLedger(purchaseId);
        } else {
            // The supplier id is looked up by name, so a renamed supplier field points the entry
            // at another supplier.
            int supplierId = sql.getEntityId("tbl_supplier", "name =" + sql.getPString(txtSupplier));

            try {
                PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_supplier_ledger SET supplier_id=?, date=?, description=?,"
                        + " comment=?, amount=?, ids=? "
                        + "WHERE id=" + supplierLedgerId);

                // Description and the ids prefix follow the current payment method, PC for cash
                // and PB for bank, matching getSupplierLedgerId.
                if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
                    ps.setInt(1, supplierId);
                    ps.setString(2, dpkDate.getValue().toString());
                    ps.setString(3, "Purchase # " + purchaseId + " (Cash)");
                    ps.setString(4, txtDescription.getText());
                    // Amount is the remaining balance, parsed from its text.
                    ps.setFloat(5, Float.parseFloat(txtRemainingAmount.getText()));
                    ps.setString(6, "PC" + purchaseId);

                    ps.executeUpdate();
                    ps.getConnection().close();
                } else {

                    ps.setInt(1, supplierId);
                    ps.setString(2, dpkDate.getValue().toString());
                    ps.setString(3, "Purchase # " + purchaseId + " (Bank)");
                    ps.setString(4, txtDescription.getText());
                    ps.setFloat(5, Float.parseFloat(txtRemainingAmount.getText()));
                    ps.setString(6, "PB" + purchaseId);

                    ps.executeUpdate();
                    ps.getConnection().close();
                }

            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Matches saved detail rows to table rows by position. Equal counts update each pair. More
     * table rows update the saved ones and insert the rest. Fewer table rows update what is there
     * and delete the extra saved rows. Example: 3 saved and 5 in the table update rows 0–2 and
     * insert rows 3–4.
     */
    private void purchaseDetailUpdate(ArrayList<Integer> purchaseDetailIds, int purchaseRow, int tableRow, int purchaseId) {
        // Same count: every saved row is overwritten with the table row at the same index.
        if (tableRow == purchaseRow) {
            for (int i = 0; i < purchaseRow; i++) {
                updatePurchaseDetail(purchaseDetailIds.get(i), i, purchaseId);
            }

        } else if (tableRow >= purchaseRow) {
            // More table rows than saved rows.
            for (int i = 0; i < tableRow; i++) {
                // At the first extra row, the identity is reset and all remaining rows are
                // inserted in one batch.
                if (i >= purchaseRow) {
                    // Restarts the id sequence at the highest id plus one before inserting.
                    updatePurchaseAutoIncrementId();
                    // Inserts rows from index i to the end.
                    savePurchaseDetail(purchaseId, i);
                    // Stops because the batch insert already covered every remaining row.
                    break;
                }
                updatePurchaseDetail(purchaseDetailIds.get(i), i, purchaseId);
            }
        } else {
            // Fewer table rows: the extra saved rows are deleted.
            for (int i = 0; i < purchaseRow; i++) {
                if (i < tableRow) {
                    updatePurchaseDetail(purchaseDetailIds.get(i), i, purchaseId);
                } else {
                    // Saved rows past the table's last row are removed.
                    deleteIPurchaseDetailRow(purchaseDetailIds.get(i));
                }
            }
        }
    }

    /**
     * Sets the next generated detail id to the highest existing id plus one. Example: highest id
     * 57 gives 58.
     */
    private void updatePurchaseAutoIncrementId() {
        try {
            SQL sql = new SQL(model);
            // getModuleMaxId gives the current highest id.
            int id = sql.getModuleMaxId("tbl_purchase_detail") + 1;
            PreparedStatement ps = dbCon.prepareStatement("ALTER TABLE tbl_purchase_detail ALTER COLUMN id RESTART WITH " + id);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Removes one purchase detail row by id.
     */
    private void deleteIPurchaseDetailRow(int id) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_purchase_detail WHERE id = " + id);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Overwrites the detail record with the given id using table row number row.
     */
    private void updatePurchaseDetail(int id, int row, int purchaseId) {
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);
        try {
            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_purchase_detail SET "
                    + " order_no=?, product_id=?, purchase_id=?, batch_no=?, pur_price=?, rec_qty=?, amount=?, expiry_date=?, uom=?, packing=?, sales_tax=?, wht_tax=?"
                    + " WHERE id=?");
            ObservableList<PurchaseInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();
            // Rows are taken by index from the table's list.
            PurchaseInsertModel model = sel.get(row);
            // The unit id is looked up by the unit name selected in the row.
            int uomId = sql.getEntityId("tbl_uom", " category_name = " + sql.getPString(model.getUom().getSelectionModel().getSelectedItem()));

            // No order selected stores NULL as the order number.
            if (!cboOrderNo.getSelectionModel().isEmpty() && cboOrderNo.getSelectionModel().getSelectedItem() != null) {
                ps.setInt(1, rv.getValueInt(cboOrderNo));
            } else {
                // SQL type code 0 is java.sql.Types.NULL.
                ps.setNull(1, 0);
            }

            ps.setInt(2, model.getProductId());
            ps.setInt(3, purchaseId);
            ps.setString(4, model.getBatchNo().getText());
            ps.setDouble(5, rv.getValueDouble(model.getPurchasePrice()));
            ps.setDouble(6, rv.getValueDouble(model.getReceiveQty()));
            ps.setDouble(7, rv.getValueDouble(model.getAmount().getText()));
            if (model.getExpiryDate().getValue() == null) {
                ps.setNull(8, Types.DATE);
            } else {
                ps.setString(8, model.getExpiryDate().getValue().toString());
            }
            ps.setInt(9, uomId);
            // Packing is stored as an integer read from the size field.
            ps.setInt(10, rv.getValueInt(model.getSize()));
            ps.setDouble(11, rv.getValueDouble(model.getSalesTax()));
            ps.setDouble(12, rv.getValueDouble(model.getWithholdingTax()));
            ps.setInt(13, id);

            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Matches saved stock rows to table rows by position, with the same update, insert or delete
     * rule as purchaseDetailUpdate.
     */
    private void stockDetailUpdate(ArrayList<Integer> stockDetailIds, int stockRow, int tableRow, int purchaseId) {
        // Same count: every stock row is overwritten in place.
        if (tableRow == stockRow) {
            for (int i = 0; i < stockRow; i++) {
                updateStockDetail(stockDetailIds.get(i), i, purchaseId);
            }
        } else if (tableRow >= stockRow) {
            // Extra table rows: update the existing ones, then reset the identity and batch-insert
            // from the first extra index.
            for (int i = 0; i < tableRow; i++) {
                if (i >= stockRow) {
                    updateStockAutoIncrementId();
                    insertCompleteStock(purchaseId, i);
                    break;
                }
                updateStockDetail(stockDetailIds.get(i), i, purchaseId);
            }
        } else {
            // Fewer table rows: saved stock rows past the end are deleted.
            for (int i = 0; i < stockRow; i++) {
                if (i < tableRow) {
                    updateStockDetail(stockDetailIds.get(i), i, purchaseId);
                } else {
                    deleteStockDetailRow(stockDetailIds.get(i));
                }
            }
        }

    }

    /**
     * Sets the next generated stock id to the highest existing id plus one.
     */
    private void updateStockAutoIncrementId() {
        try {
            SQL sql = new SQL(model);
            int id = sql.getModuleMaxId("tbl_stock") + 1;
            PreparedStatement ps = dbCon.prepareStatement("ALTER TABLE tbl_stock ALTER COLUMN id RESTART WITH " + id);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Removes one stock row by id.
     */
    private void deleteStockDetailRow(int id) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_stock WHERE id = " + id);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Rewrites one stock row from a table row, using the discounted purchase price per base unit.
     */
    private void updateStockDetail(int id, int row, int purchaseId) {
        ReturnValue rv = new ReturnValue();
        try {
            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_stock SET date=?, "
                    + "batch_no=?, quantity=?,pur_price=?, expiry_date=?, expiry_status=?,"
                    + "stock_type=?, product_id=?,description=?, ids=?, balance=? "
                    + "WHERE id=?");
            ObservableList<PurchaseInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();
            PurchaseInsertModel model = sel.get(row);

            // Per-item price from ReturnValue.getPurchasePriceFromTotal, based on the row's taxed
            // total and receive quantity.
            double purchasePriceFromTotal = rv.getPurchasePriceFromTotal(rv.getValueDouble(model.getTotal()), rv.getValueDouble(model.getReceiveQty()));
            // Dividing by size gives the price per base unit.
            double purPrice = purchasePriceFromTotal / rv.getValueDouble(model.getSize());

            // A percentage discount comes off each base-unit price.
            if (rv.getValueDouble(txtDiscountInPercentage) > 0) {
                purPrice = (purchasePriceFromTotal / rv.getValueDouble(model.getSize())) - (purchasePriceFromTotal / rv.getValueDouble(model.getSize())) * rv.getValueDouble(txtDiscountInPercentage) / 100;
            } else if (rv.getValueDouble(txtDiscountInAmount) > 0) {
                // A discount amount becomes a percentage of the sum of all row amounts.
                double sumOfAllAmt = 0.00;
                for (PurchaseInsertModel model1 : tblPurchase.getItems()) {
                    sumOfAllAmt = sumOfAllAmt + rv.getValueDouble(model1.getAmount());
                }
                // Example: amounts 600 and 400 with discount 50 give 5%; a base-unit price of 20
                // becomes 19.
                double percentage = (rv.getValueDouble(txtDiscountInAmount) / sumOfAllAmt) * 100;
                purPrice = (purchasePriceFromTotal / rv.getValueDouble(model.getSize())) - (purchasePriceFromTotal / rv.getValueDouble(model.getSize())) * percentage / 100;
            }

            ps.setString(1, dpkDate.getValue().toString());
            ps.setString(2, model.getBatchNo().getText());
            // Stock quantity is in base units: receive quantity times size, for example 2 × 12 =
            // 24.
            ps.setDouble(3, rv.getValueDouble(model.getReceiveQty().getText()) * rv.getValueDouble(model.getSize()));
            ps.setDouble(4, purPrice);
            if (model.getExpiryDate().getValue() == null) {
                ps.setNull(5, Types.DATE);
            } else {
                ps.setString(5, model.getExpiryDate().getValue().toString());
            }
            // New purchase stock rows start with expiry status OFF.
            ps.setString(6, "OFF");
            ps.setString(7, "Purchase");
            ps.setInt(8, model.getProductId());
            // Description shows the purchase number.
            ps.setString(9, "# " + purchaseId);
            // The P prefix plus the purchase id is what getStockDetailIds searches for.
            ps.setString(10, "P" + purchaseId);
            // Balance is price times base quantity, for example 19 × 24 = 456.
            ps.setDouble(11, purPrice * (rv.getValueDouble(model.getReceiveQty().getText()) * rv.getValueDouble(model.getSize())));
            ps.setInt(12, id);

            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Before an edit, makes sure lowering any row's quantity leaves enough stock of that batch. It
     * lists each problem row and returns false if there is any.
     */
    private boolean checkProductWiseQty() {
        Formatter formatter = new Formatter();
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);
        int num = 0;
        StringBuilder msg = new StringBuilder();
        ObservableList<PurchaseInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();
        int rows = tblPurchase.getItems().size();
        for (int j = 0; j < rows; j++) {
            PurchaseInsertModel model = sel.get(j);
            try (Connection con = dbCon.getConnection()) {
                // Sums stock quantity for the product, by name and barcode, and the row's batch.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(quantity) AS qty FROM tbl_stock as s "
                        + "INNER JOIN tbl_product as p ON s.product_id = p.id "
                        + "WHERE p_name = " + sql.getPString(model.getProduct().getText())
                        + " AND barcode = " + sql.getPString(model.getBarcode().getText())
                        + " AND batch_no = " + sql.getPString(model.getBatchNo().getText()));

                while (rs.next()) {
                    // Only reductions count: the negated change is compared with stock. Example:
                    // saved 10 and new 4 give 6, so stock must be at least 6. An increase gives a
                    // negative number, which never exceeds a stock of 0 or more.
                    if (-(rv.getValueDouble(model.getReceiveQty().getText()) - model.getTotalQty()) > rs.getDouble("qty")) {
                        num++;
                        msg.append(num).append(". Product \"").append(model.getProduct().getText()).append("\" with BatchNo \"").append(model.getBatchNo().getText()).append("\" have only available Qty of ").append(formatter.getQtyVal(rs.getDouble("qty")).toPlainString()).append("\n");
                    }

                }

            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }

        // Any listed row blocks the edit and shows the whole list.
        if (!msg.toString().equals("")) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_save") + "\n \t\t Low Quantity Available", msg.toString());
            return false;
        }
        return true;
    }

    /**
     * Takes the snapshot quantities back off each product's stock before the edited quantities are
     * added again.
     */
    private void updateOverallStock() {
        try (Connection con = dbCon.getConnection()) {
            ReturnValue rv = new ReturnValue();
            // Walks the snapshot taken at load time, not the current table.
            for (int i = 0; i < productIdArray.length; i++) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_product WHERE id ='" + productIdArray[i] + "'");
                while (rs.next()) {
                    double product_Wise_quantity = rs.getDouble("qty");
                    // Quantity removed is old receive quantity times old size, for example 10 × 6
                    // = 60.
                    double total_Quantity = product_Wise_quantity - (productQtyArray[i] * rv.getValueDouble(productSizeArray[i]));

                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_product SET qty=?"
                            + " WHERE id=?");
                    ps.setDouble(1, total_Quantity);
                    ps.setInt(2, productIdArray[i]);
                    ps.executeUpdate();
                    ps.getConnection().close();
                }

            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Ids of the saved detail rows of a purchase, in the order the query returns them.
     */
    private ArrayList<Integer> getPurchaseDetailIds(int purchaseId) {
        ArrayList<Integer> list = new ArrayList<>();

        try (Connection con = dbCon.getConnection()) {
            // These ids are paired with table rows by position in purchaseDetailUpdate.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_purchase_detail WHERE purchase_id = '" + purchaseId + "'");
            while (rs.next()) {
                list.add(rs.getInt("id"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return list;
    }

    /**
     * Ids of the stock rows written for a purchase, found by the P prefix plus the id.
     */
    private ArrayList<Integer> getStockDetailIds(int purchaseId) {
        ArrayList<Integer> list = new ArrayList<>();

        try (Connection con = dbCon.getConnection()) {
            // Matches only the P prefix written by insertCompleteStock and updateStockDetail.
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_stock WHERE ids = 'P" + purchaseId + "'");
            while (rs1.next()) {
                list.add(rs1.getInt("id"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * Id of the bank-statement entry of a purchase, or 0 when there is none.
     */
    private int getBankStatementId(int purchaseId) {
        int id = 0;

        try (Connection con = dbCon.getConnection()) {
            // Bank payments are tagged PB plus the purchase id.
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_bank_statement WHERE ids = 'PB" + purchaseId + "'");
            if (rs1.next()) {
                id = rs1.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }

    /**
     * Id of the cash-register entry of a purchase, or 0 when there is none.
     */
    private int getCashRegisterId(int purchaseId) {
        int id = 0;

        try (Connection con = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_cash_register WHERE ids = 'PC" + purchaseId + "'");
            if (rs1.next()) {
                id = rs1.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }

    /**
     * Id of the supplier ledger entry, or 0. Both prefixes are searched because the payment method
     * may have changed since the purchase was saved.
     */
    private int getSupplierLedgerId(int purchaseId) {
        int id = 0;

        try (Connection con = dbCon.getConnection()) {
            // Ledger entries are tagged PC for cash and PB for bank.
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_supplier_ledger WHERE ids = 'PC" + purchaseId + "' OR ids = 'PB" + purchaseId + "'");
            if (rs1.next()) {
                id = rs1.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }

    //</editor-fold>
    private void savePurchaseDetail(int purchaseId, int startRow) {
        // Batch-inserts detail rows from startRow to the end of the table. A new purchase passes
        // 0; an edit passes the index of the first row without a saved record.
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);
        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_purchase_detail( order_no, product_id, purchase_id,"
                    + " batch_no, pur_price, rec_qty, amount, expiry_date, uom, packing, sales_tax,"
                    + " wht_tax)VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?)");
            ObservableList<PurchaseInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();
            int uomId;
            int rows = tblPurchase.getItems().size();
            // Each row is bound and added to the batch; one executeBatch writes them all.
            for (int j = startRow; j < rows; j++) {
                PurchaseInsertModel model = sel.get(j);
                uomId = sql.getEntityId("tbl_uom", " category_name = "
                        + sql.getPString(model.getUom().getSelectionModel().getSelectedItem()));
                // No order selected stores NULL as the order number.
                if (!cboOrderNo.getSelectionModel().isEmpty() && cboOrderNo.getSelectionModel().getSelectedItem() != null) {
                    ps.setInt(1, rv.getValueInt(cboOrderNo));
                } else {
                    ps.setNull(1, Types.NULL);
                }
                ps.setInt(2, model.getProductId());
                ps.setInt(3, purchaseId);
                ps.setString(4, model.getBatchNo().getText());
                ps.setDouble(5, rv.getValueDouble(model.getPurchasePrice()));
                ps.setDouble(6, rv.getValueDouble(model.getReceiveQty()));
                ps.setDouble(7, rv.getValueDouble(model.getAmount().getText()));
                if (model.getExpiryDate().getValue() == null) {
                    ps.setNull(8, Types.DATE);
                } else {
                    ps.setString(8, model.getExpiryDate().getValue().toString());
                }
                ps.setInt(9, uomId);
                ps.setInt(10, rv.getValueInt(model.getSize()));
                ps.setDouble(11, rv.getValueDouble(model.getSalesTax()));
                ps.setDouble(12, rv.getValueDouble(model.getWithholdingTax()));
                // Rows are queued here and written together after the loop.
                ps.addBatch();
            }
            // With startRow at or past the row count the batch is empty.
            ps.executeBatch();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Inserts the purchase header, then sets purchaseId for the later save steps.
     */
    private void savePurchase() {
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);
        // Supplier id looked up by the exact name in the supplier field.
        int supplierId = sql.getEntityId("tbl_supplier", "name =" + sql.getPString(txtSupplier));
        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_purchase( date, order_no, supplier_id, discount_in_amt,"
                    + " discount_in_per, payable, paid, payment_method, bank_name, slip_no, "
                    + "description, invoice_no, tax, adv_payment)VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            // The date is stored as its ISO text.
            ps.setString(1, String.valueOf(dpkDate.getValue()));
            // No order selected stores NULL as the order number.
            if (!cboOrderNo.getSelectionModel().isEmpty() && cboOrderNo.getSelectionModel().getSelectedItem() != null) {
                ps.setInt(2, rv.getValueInt(cboOrderNo));
            } else {
                ps.setNull(2, Types.NULL);
            }
            ps.setString(3, String.valueOf(supplierId));
            ps.setDouble(4, rv.getValueDouble(txtDiscountInAmount));
            ps.setDouble(5, rv.getValueDouble(txtDiscountInPercentage));
            ps.setDouble(6, rv.getValueDouble(txtPayableAmount));
            ps.setDouble(7, rv.getValueDouble(txtPaidAmount));
            // Payment method is stored as fixed Cash or Bank text whatever the display language.
            // getPurchaseData translates it back for display.
            if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
                // Cash purchases store no bank name or slip number.
                ps.setString(8, "Cash");
                ps.setString(9, null);
                ps.setString(10, null);
            } else {
                ps.setString(8, "Bank");
                ps.setString(9, txtBankName.getText());
                ps.setString(10, txtSlipNo.getText());
            }
            ps.setString(11, txtDescription.getText());
            ps.setString(12, txtInvoiceNo.getText());
            ps.setDouble(13, rv.getValueDouble(txtTax));
            ps.setDouble(14, rv.getValueDouble(txtAdvancePaid));
            ps.executeUpdate();
            ps.getConnection().close();
            // purchaseId is taken as the highest id after the insert, so the new row must have the
            // highest id.
            this.purchaseId = sql.getModuleMaxId("tbl_purchase");
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Inserts a cash-register payment out for the paid amount, tagged PC plus the purchase id.
     */
    private void cashRegister(int purchaseId) {
        ReturnValue val = new ReturnValue();
        // The supplier name is appended in brackets, for example "Purchase # 42 [name]", or
        // nothing when the field is empty.
        String supplierName = txtSupplier.getText().isEmpty() ? "" : " [" + txtSupplier.getText() + "]";

        //<editor-fold defaultstate="collapsed" desc=" Payment Out ">
        try {
            // Payment in is 0 and payment out is the paid amount.
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_cash_register(description, payment_in, payment_out, date,"
                    + " ids) VALUES (?,?,?,?,?)");
            ps.setString(1, "Purchase # " + purchaseId + supplierName);
            ps.setDouble(2, 0);
            ps.setDouble(3, val.getValueDouble(txtPaidAmount));
            ps.setString(4, dpkDate.getValue().toString());
            // The PC tag lets getCashRegisterId find this entry during an edit.
            ps.setString(5, "PC" + purchaseId);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        //</editor-fold>
    }

    /**
     * Inserts a bank-statement payment out for the paid amount, tagged PB plus the purchase id.
     */
    private void bankLedger(int purchaseId) {
        SQL sql = new SQL(model);
        int bankId;
        ReturnValue ret_Val = new ReturnValue();
        try {
            // The bank is stored by id, looked up from the name in the bank field.
            bankId = sql.getEntityId("tbl_bank", "bank_name =" + sql.getPString(txtBankName));

            //<editor-fold defaultstate="collapsed" desc=" Payment Out ">
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_bank_statement(date, ids, bank_name, slip, payment_in,"
                    + " payment_out, description) VALUES (?,?,?,?,?,?,?)");
            ps.setString(1, dpkDate.getValue().toString());
            // The PB tag lets getBankStatementId find this entry during an edit.
            ps.setString(2, "PB" + purchaseId);
            ps.setString(3, String.valueOf(bankId));
            ps.setString(4, txtSlipNo.getText());
            ps.setDouble(5, 0);
            ps.setDouble(6, ret_Val.getValueDouble(txtPaidAmount));
            ps.setString(7, "Purchase # " + purchaseId);
            ps.executeUpdate();
            ps.getConnection().close();
            //</editor-fold>

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns true when a supplier with the exact name in txtSupplier exists; an SQL error is
     * logged and gives false.
     */
    private boolean isSupplierExit() {
        SQL sql = new SQL(model);
        try {
            try (Connection con = dbCon.getConnection()) {
                // SQL.getPString builds the name value for the query.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_supplier where name = " + sql.getPString(txtSupplier));
                if (rs.next()) {
                    return true;
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /**
     * Collects missing required fields into one numbered error alert and returns true only when
     * nothing is missing.
     */
    private boolean isNotFieldsEmpty() {
        if (dpkDate.getValue() != null
                && !txtSupplier.getText().isEmpty()
                && !tblPurchase.getItems().isEmpty()
                && tblPurchase.getItems().isEmpty()
                && !txtPaidAmount.getText().isEmpty()
                && cboPaymentMethod.getSelectionModel().getSelectedItem() != null
                && !txtBankName.getText().isEmpty()) {
            return true;
        }
        // Each missing item adds a numbered line from its prompt text. Example: no date and no
        // supplier give two lines, "1. " with the date prompt and "2. " with the supplier prompt
        // including " (F3)".
        String message = "";
        int num = 0;
        if (dpkDate.getValue() == null) {
            num = num + 1;
            message += num + ". " + dpkDate.getPromptText() + "\n";
        }
        if (txtSupplier.getText().isEmpty()) {
            num = num + 1;
            message += num + ". " + txtSupplier.getPromptText() + "\n";
        }
        // An empty table asks for at least one product; otherwise the row checks add their own
        // lines.
        if (tblPurchase.getItems().isEmpty()) {
            num = num + 1;
            message += num + ". " + hTrans.trans("at_least_one_product") + "\n";
        } else {
            Pair<Integer, String> pair;
            // The running count is passed in and returned, so numbering continues across the row
            // checks.
            pair = isTableViewNotFieldsEmpty(num);
            num = pair.getKey();
            message += pair.getValue();
        }

        if (txtPaidAmount.getText().isEmpty()) {
            num = num + 1;
            message += num + ". " + txtPaidAmount.getPromptText() + "\n";
        }
        if (cboPaymentMethod.getSelectionModel().getSelectedItem() == null) {
            num = num + 1;
            message += num + ". " + cboPaymentMethod.getPromptText() + "\n";
        }
        // Bank name is required only for bank payments.
        if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))) {
            if (txtBankName.getText().isEmpty()) {
                num = num + 1;
                message += num + ". " + txtBankName.getPromptText() + "\n";
            }
        }
        if (message.isEmpty()) {
            return true;
        } else {
            // Asterisks and colons are removed from the message before it is shown.
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", "")
                    .replaceAll(":", ""));
        }
        return false;
    }

    /**
     * Checks rows in order and reports the missing cells of the first incomplete row only. Returns
     * the updated count and the added lines.
     */
    private Pair<Integer, String> isTableViewNotFieldsEmpty(int num) {
        ObservableList<PurchaseInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();
        int rows = sel.size();
        String message = "";

        for (int j = 0; j < rows; j++) {
            PurchaseInsertModel model = sel.get(j);
            // Rows with an enabled batch field also need a batch number, which must not be blank
            // after trimming.
            if (!model.getBatchNo().isDisable()) {
                if (model.getUom().getSelectionModel().getSelectedItem() == null
                        || model.getBatchNo().getText().trim().isEmpty()
                        || model.getReceiveQty().getText().isEmpty() || model.getPurchasePrice().getText().isEmpty()) {
                    if (model.getUom().getSelectionModel().getSelectedItem() == null) {
                        num = num + 1;
                        message += num + ". " + clmUom.getText() + "\n";
                    }
                    if (model.getBatchNo().getText().trim().isEmpty()) {
                        num = num + 1;
                        message += num + ". " + clmBatchNo.getText() + "\n";
                    }
                    if (model.getPurchasePrice().getText().isEmpty()) {
                        num = num + 1;
                        message += num + ". " + clmPurchasePrice.getText() + "\n";
                    }
                    if (model.getReceiveQty().getText().isEmpty()) {
                        num = num + 1;
                        message += num + ". " + clmRecQty.getText() + "\n";
                    }
                    // Stops at the first incomplete row so the alert stays short.
                    break;
                }
            } else {
                // Without-batch rows need only unit, price and receive quantity.
                if (model.getUom().getSelectionModel().getSelectedItem() == null
                        || model.getReceiveQty().getText().isEmpty() || model.getPurchasePrice().getText().isEmpty()) {
                    if (model.getUom().getSelectionModel().getSelectedItem() == null) {
                        num = num + 1;
                        message += num + ". " + clmUom.getText() + "\n";
                    }
                    if (model.getPurchasePrice().getText().isEmpty()) {
                        num = num + 1;
                        message += num + ". " + clmPurchasePrice.getText() + "\n";
                    }
                    if (model.getReceiveQty().getText().isEmpty()) {
                        num = num + 1;
                        message += num + ". " + clmRecQty.getText() + "\n";
                    }
                    break;
                }
            }
        }
        // Returns the updated count with the lines, so the caller keeps numbering from it.
        return new Pair<>(num, message);
    }

    /**
     * Inserts the supplier ledger entry for a new purchase with the remaining balance as its
     * amount.
     */
    private void supplierLedger(int purchaseNo) {
        try {
            SQL sql = new SQL(model);
            // Supplier id looked up by the exact name in the supplier field.
            int supplierId = sql.getEntityId("tbl_supplier", "name =" + sql.getPString(txtSupplier));
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_supplier_ledger "
                    + "(supplier_id, date, description, comment, amount, ids) VALUES (?,?,?,?,?,?)");
            // The payment method picks the description suffix and the ids prefix, PC or PB, used
            // later by getSupplierLedgerId.
            if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
                ps.setInt(1, supplierId);
                ps.setString(2, dpkDate.getValue().toString());
                ps.setString(3, "Purchase # " + purchaseNo + " (Cash)");
                ps.setString(4, txtDescription.getText());
                // Amount is remaining = payable − paid, for example 770 − 500 = 270.
                double amount = Float.parseFloat(txtRemainingAmount.getText());
                ps.setFloat(5, (float) amount);
                // Tagged PC plus the purchase number for cash.
                ps.setString(6, "PC" + purchaseNo);
                ps.executeUpdate();
                ps.getConnection().close();
            } else {
                ps.setInt(1, supplierId);
                ps.setString(2, dpkDate.getValue().toString());
                ps.setString(3, "Purchase # " + purchaseNo + " (Bank)");
                ps.setString(4, txtDescription.getText());
                double amount = Float.parseFloat(txtRemainingAmount.getText());
                ps.setFloat(5, (float) amount);
                ps.setString(6, "PB" + purchaseNo);
                ps.executeUpdate();
                ps.getConnection().close();
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Adds each row's received base quantity to the product's stock quantity and saves the row's
     * location on the product.
     */
    private void updateStock() {
        ResultSet rs;
        try {
            ReturnValue rv = new ReturnValue();
            double productQty = 0;
            ObservableList<PurchaseInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();
            int rowCount = sel.size();
            for (int i = 0; i < rowCount; i++) {
                PurchaseInsertModel model = sel.get(i);
                try {
                    try (Connection con = dbCon.getConnection()) {
                        // The current quantity is read fresh for each row.
                        rs = dbCon.csExecuteQuery(con, "SELECT qty FROM tbl_product where id = '" + model.getProductId() + "'");
                        if (rs.next()) {
                            productQty = rs.getDouble("qty");
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                // Location typed in the row is written back to the product.
                PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_product SET qty=?, location=? WHERE id='" + model.getProductId() + "'");
                // New quantity is the current quantity plus receive quantity times size. Example:
                // 40 + 2 × 12 = 64.
                ps.setDouble(1, productQty + (rv.getValueDouble(model.getReceiveQty()) * rv.getValueDouble(model.getSize())));
                ps.setString(2, model.getLocation().getText());
                ps.executeUpdate();
                ps.getConnection().close();
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * For every row, updates the price-list entry for product and batch, or inserts one. Stored
     * prices are per base unit, and the purchase price uses the same discount rules as the stock
     * rows.
     */
    private void saveUpdatePriceList() {

        // One connection serves the price-list lookups; updates and inserts use statements from
        // dbCon.prepareStatement.
        try (Connection con = dbCon.getConnection()) {

            SQL sql = new SQL(model);
            ReturnValue rv = new ReturnValue();

            ObservableList<PurchaseInsertModel> items = tblPurchase.getSelectionModel().getTableView().getItems();

            int itemSize = items.size();
            for (int i = 0; i < itemSize; i++) {
                PurchaseInsertModel model = items.get(i);
                // A price list has at most one entry per product and batch.
                PreparedStatement psPrice = con.prepareStatement("SELECT id, purchase_price FROM tbl_price_list WHERE p_id = ? AND batch_no = ?");
                psPrice.setInt(1, model.getProductId());
                psPrice.setString(2, model.getBatchNo().getText());
                ResultSet rs = psPrice.executeQuery();

                // An existing entry is updated in place.
                if (rs.next()) {
                    PreparedStatement ps1 = dbCon.prepareStatement("UPDATE " + "tbl_price_list "
                            + "SET p_id=?, batch_no=?, comment=?, purchase_price=?, sales_price=?, whole_sale_price=?, date=? WHERE id='" + rs.getInt("id") + "'");

                    // Same price path as the stock rows: taxed total to item price to base-unit
                    // price.
                    double purchasePriceFromTotal = rv.getPurchasePriceFromTotal(rv.getValueDouble(model.getTotal()), rv.getValueDouble(model.getReceiveQty()));
                    // Example: item price 240 with size 12 gives 20 per base unit.
                    double purPrice = purchasePriceFromTotal / rv.getValueDouble(model.getSize());

                    // A percentage discount lowers the base-unit price.
                    if (rv.getValueDouble(txtDiscountInPercentage) > 0) {

                        purPrice = (purchasePriceFromTotal / rv.getValueDouble(model.getSize())) - (((purchasePriceFromTotal / rv.getValueDouble(model.getSize())) * rv.getValueDouble(txtDiscountInPercentage)) / 100);
                    } else if (rv.getValueDouble(txtDiscountInAmount) > 0) {

                        // A discount amount is spread as a percentage of the sum of row amounts.
                        double sumOfAllAmt = 0;
                        for (PurchaseInsertModel model1 : tblPurchase.getItems()) {
                            sumOfAllAmt += rv.getValueDouble(model1.getAmount());
                        }

                        // Example: 50 off amounts totalling 1000 is 5%, so 20 becomes 19.
                        double percentage = (rv.getValueDouble(txtDiscountInAmount) / sumOfAllAmt) * 100;
                        purPrice = (purchasePriceFromTotal / rv.getValueDouble(model.getSize())) - (((purchasePriceFromTotal / rv.getValueDouble(model.getSize())) * percentage) / 100);

                    }

                    // Loaded price of this row during an edit, or null for rows added later. If it
                    // equals the current price, the stored purchase price is kept instead of the
                    // newly computed one.
                    Double originalPrice = orignalPrices.get(model.getId());

                    // when the entered price equals the original price, the stored purchase price is kept
                    if (originalPrice != null && originalPrice == rv.getValueDouble(model.getPurchasePrice())) {
                        ps1.setString(1, String.valueOf(model.getProductId()));
                        ps1.setString(2, model.getBatchNo().getText());
                        // Comment, retail and wholesale are divided by size to store per-base-unit
                        // values. Example: retail 72 with size 6 stores 12.
                        ps1.setDouble(3, rv.getValueDouble(model.getComment()) / rv.getValueDouble(model.getSize()));
                        // Unchanged price: the stored price-list purchase price is written back.
                        ps1.setDouble(4, rs.getDouble("purchase_price"));
                        ps1.setDouble(5, rv.getValueDouble(model.getRetail()) / rv.getValueDouble(model.getSize()));
                        ps1.setDouble(6, rv.getValueDouble(model.getWholeSale()) / rv.getValueDouble(model.getSize()));
                        ps1.setString(7, dpkDate.getValue().toString());
                        ps1.executeUpdate();
                        ps1.getConnection().close();
                    } else {
                        // Changed or new price: the discounted base-unit price is stored.
                        ps1.setString(1, String.valueOf(model.getProductId()));
                        ps1.setString(2, model.getBatchNo().getText());
                        ps1.setDouble(3, rv.getValueDouble(model.getComment()) / rv.getValueDouble(model.getSize()));
                        // Discounted base-unit price computed above.
                        ps1.setDouble(4, purPrice);
                        ps1.setDouble(5, rv.getValueDouble(model.getRetail()) / rv.getValueDouble(model.getSize()));
                        ps1.setDouble(6, rv.getValueDouble(model.getWholeSale()) / rv.getValueDouble(model.getSize()));
                        ps1.setString(7, dpkDate.getValue().toString());
                        ps1.executeUpdate();
                        ps1.getConnection().close();
                    }

                    // During an edit, a changed or newly added row runs a stored procedure for the
                    // product, when a settings row enables update_price_status.
                    if (isEdit && (originalPrice == null || originalPrice != rv.getValueDouble(model.getPurchasePrice()))) {
                        try (Connection con1 = dbCon.getConnection()) {

                            // Checks the setting before calling the procedure.
                            ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT null FROM tbl_setting WHERE update_price_status = TRUE");
                            if (rs1.next()) {
                                // Calls the stored procedure with the product id.
                                PreparedStatement ps2 = dbCon.prepareStatement("CALL update_price_after_edit_opeing_stock_in(" + model.getProductId() + ")");
                                ps2.executeUpdate();
                                ps2.getConnection().close();
                            }
                        }
                    }

                } else {
                    // No entry yet for this product and batch, so one is inserted.
                    PreparedStatement ps = dbCon.prepareStatement("INSERT INTO " + "tbl_price_list ( p_id, batch_no, comment, purchase_price, sales_price, whole_sale_price, date) VALUES (?,?,?,?,?,?,?)");
                    // The inserted purchase price follows the same discount rules.
                    double purchasePriceFromTotal = rv.getPurchasePriceFromTotal(rv.getValueDouble(model.getTotal()), rv.getValueDouble(model.getReceiveQty()));

                    double purPrice = purchasePriceFromTotal / rv.getValueDouble(model.getSize());
                    if (rv.getValueDouble(txtDiscountInPercentage) > 0) {

                        purPrice = (purchasePriceFromTotal / rv.getValueDouble(model.getSize())) - (((purchasePriceFromTotal / rv.getValueDouble(model.getSize())) * rv.getValueDouble(txtDiscountInPercentage)) / 100);
                    } else if (rv.getValueDouble(txtDiscountInAmount) > 0) {

                        double sumOfAllAmt = 0;
                        for (PurchaseInsertModel model1 : tblPurchase.getItems()) {
                            sumOfAllAmt += rv.getValueDouble(model1.getAmount());
                        }
                        double percentage = (rv.getValueDouble(txtDiscountInAmount) / sumOfAllAmt) * 100;
                        purPrice = (purchasePriceFromTotal / rv.getValueDouble(model.getSize())) - (((purchasePriceFromTotal / rv.getValueDouble(model.getSize())) * percentage) / 100);

                    }

                    ps.setString(1, String.valueOf(model.getProductId()));
                    ps.setString(2, model.getBatchNo().getText());
                    ps.setDouble(3, rv.getValueDouble(model.getComment()) / rv.getValueDouble(model.getSize()));
                    ps.setDouble(4, purPrice);
                    ps.setDouble(5, rv.getValueDouble(model.getRetail()) / rv.getValueDouble(model.getSize()));
                    ps.setDouble(6, rv.getValueDouble(model.getWholeSale()) / rv.getValueDouble(model.getSize()));
                    ps.setString(7, dpkDate.getValue().toString());
                    ps.executeUpdate();
                    ps.getConnection().close();

                }

            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Batch-inserts stock rows from startFrom to the end of the table, tagged P plus the purchase
     * id, with the discounted base-unit price and balance.
     */
    private void insertCompleteStock(int purchaseId, int startFrom) {
        ReturnValue rv = new ReturnValue();
        try {

            // Rows come from the table's list in order.
            ObservableList<PurchaseInsertModel> sel = this.tblPurchase.getSelectionModel().getTableView().getItems();

            int a = sel.size();
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_stock(date, batch_no, quantity,pur_price, "
                    + "expiry_date, expiry_status,stock_type, product_id,description, ids, balance) VALUES (?,?,?,?,?,?,?,?,?,?,?)");

            // A new purchase passes 0; an edit passes the first row that has no stock record yet.
            for (int i = startFrom; i < a; i++) {
                PurchaseInsertModel model = sel.get(i);
                double purchasePriceFromTotal = rv.getPurchasePriceFromTotal(rv.getValueDouble(model.getTotal()), rv.getValueDouble(model.getReceiveQty()));
                double purPrice = ((purchasePriceFromTotal / rv.getValueDouble(model.getSize())));
                if (rv.getValueDouble(txtDiscountInPercentage) > 0) {

                    purPrice = (purchasePriceFromTotal / rv.getValueDouble(model.getSize())) - ((purchasePriceFromTotal / rv.getValueDouble(model.getSize())) * rv.getValueDouble(txtDiscountInPercentage) / 100);
                } else if (rv.getValueDouble(txtDiscountInAmount) > 0) {

                    double sumOfAllAmt = 0;
                    for (PurchaseInsertModel model1 : tblPurchase.getItems()) {
                        sumOfAllAmt += rv.getValueDouble(model1.getAmount());
                    }
                    double percentage = (rv.getValueDouble(txtDiscountInAmount) / sumOfAllAmt) * 100;
                    purPrice = (purchasePriceFromTotal / rv.getValueDouble(model.getSize())) - (((purchasePriceFromTotal / rv.getValueDouble(model.getSize())) * percentage) / 100);

                }
                ps.setString(1, dpkDate.getValue().toString());
                ps.setString(2, model.getBatchNo().getText());
                // Quantity in base units: receive quantity times size.
                ps.setDouble(3, rv.getValueDouble(model.getReceiveQty().getText()) * rv.getValueDouble(model.getSize()));
                ps.setDouble(4, purPrice);
                if (model.getExpiryDate().getValue() == null) {
                    ps.setNull(5, Types.DATE);
                } else {
                    ps.setString(5, model.getExpiryDate().getValue().toString());
                }

                // Expiry status starts OFF and the stock type is Purchase.
                ps.setString(6, "OFF");
                ps.setString(7, "Purchase");
                ps.setInt(8, model.getProductId());
                ps.setString(9, "# " + purchaseId);
                // The P tag lets getStockDetailIds find these rows during an edit.
                ps.setString(10, "P" + purchaseId);
                // Balance is base-unit price times base quantity.
                ps.setDouble(11, (purPrice * (rv.getValueDouble(model.getReceiveQty().getText()) * rv.getValueDouble(model.getSize()))));
                ps.addBatch();
            }
            // All queued rows are written together.
            ps.executeBatch();

            ps.getConnection().close();

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Rebuilds orderNoList with the orders that still have at least one product where ordered
     * quantity is greater than the quantity received across purchases.
     */
    private void checkOrderStatus() {
        // The list and the combo items are cleared first, so closed orders drop out.
        orderNoList.clear();
        cboOrderNo.getItems().clear();

        try (Connection con = dbCon.getConnection()) {

            // Every order is checked, one product at a time.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT order_no FROM tbl_order");
            while (rs.next()) {

                try (Connection con1 = dbCon.getConnection()) {

                    // Products on this order.
                    ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT p.id FROM tbl_order_detail AS od "
                            + "INNER JOIN tbl_product AS p ON od.product_id = p.id "
                            + "WHERE order_no = " + rs.getInt("order_no"));
                    while (rs1.next()) {
                        double qty = 0.0;

                        try (Connection con2 = dbCon.getConnection()) {

                            // Sums what has been received for this order and product.
                            ResultSet rs2 = dbCon.csExecuteQuery(con2, "SELECT rec_qty FROM tbl_purchase_detail "
                                    + "WHERE order_no = " + rs.getInt("order_no") + " AND tbl_purchase_detail.product_id = '" + rs1.getString("id") + "'");

                            while (rs2.next()) {
                                qty += rs2.getDouble("rec_qty");
                            }

                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }

                        try (Connection con3 = dbCon.getConnection()) {

                            // A line counts as open while ordered qty > received. Example: ordered
                            // 10, received 10 is closed; received 7 is open.
                            ResultSet rs3 = dbCon.csExecuteQuery(con3, "SELECT order_no FROM tbl_order_detail "
                                    + "WHERE order_no = " + rs.getInt("order_no") + " and qty > " + qty + " and product_id = '" + rs1.getString("id") + "'");
                            // Fully received products are skipped.
                            if (!rs3.next()) {
                                continue;
                            }
                            // the order still has a product not fully received
                            orderNoList.addAll(rs.getInt("order_no"));
                            // One open product is enough; the rest of this order's products are
                            // not checked.
                            break;

                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    }

                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Loads a saved purchase into the form: header fields first, then one table row per detail
     * record through getPurchaseData(ResultSet).
     */
    private void getPurchaseData(int purchaseId) {
        Formatter formatter = new Formatter();

        // Supplier name comes from the caller-set field, not from the purchase record.
        txtSupplier.setText(supplierName);

        try (Connection con = dbCon.getConnection()) {

            // Reads the header fields shown in the summary area.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT date, order_no, payment_method, discount_in_amt, discount_in_per, bank_name, slip_no, paid, description, invoice_no, tax FROM tbl_purchase WHERE id = " + purchaseId);

            if (rs.next()) {
                dpkDate.setValue(LocalDate.parse(rs.getString("date")));

                // getInt returns 0 for NULL, so a purchase without an order leaves the order combo
                // empty.
                if (rs.getInt("order_no") != 0 || rs.getInt("order_no") != 0) {
                    cboOrderNo.setValue(rs.getInt("order_no"));

                }

                // Stored Cash or Bank text is translated back to the label shown in the combo,
                // which also fires the payment-method listener.
                cboPaymentMethod.setValue(hTrans.transToUrdu(rs.getString("payment_method")));
                txtDescription.setText(rs.getString("description"));

                // Bank name and slip are filled only when the stored method is Bank.
                if (rs.getString("payment_method").equals("Bank")) {
                    txtBankName.setText(rs.getString("bank_name"));
                    txtSlipNo.setText(rs.getString("slip_no"));
                }

                // A discount amount takes precedence over a percentage, so only one of the two
                // fields is filled.
                if (rs.getDouble("discount_in_amt") > 0) {
                    txtDiscountInAmount.setText(formatter.getAmtVal(rs.getDouble("discount_in_amt")).toPlainString());
                } else if (rs.getDouble("discount_in_per") > 0) {
                    txtDiscountInPercentage.setText(formatter.getAmtVal(rs.getDouble("discount_in_per")).toPlainString());
                }

                try (Connection con1 = dbCon.getConnection()) {

                    // The order's advance payment is shown; with no order the condition is
                    // order_no = null and matches nothing.
                    ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT adv_payment FROM tbl_order WHERE order_no = " + rs.getString("order_no"));

                    if (rs1.next()) {
                        txtAdvancePaid.setText(formatter.getAmtVal(rs1.getDouble("adv_payment")).toPlainString());
                    }

                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                txtTax.setText(formatter.getAmtVal(rs.getDouble("tax")).toPlainString());
                // Paid is set after tax and discounts, so remaining follows from the final
                // payable.
                txtPaidAmount.setText(formatter.getAmtVal(rs.getDouble("paid")).toPlainString());

                txtInvoiceNo.setText(rs.getString("invoice_no"));
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        try (Connection con = dbCon.getConnection()) {

            // Each saved detail row becomes one table row.
            ResultSet rs3 = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_purchase_detail WHERE purchase_id = " + purchaseId);

            while (rs3.next()) {
                // Builds the row with its controls and listeners; see the ResultSet overload.
                getPurchaseData(rs3);
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Overwrites the header of the edited purchase with the current form values. The column layout
     * matches savePurchase.
     */
    private void updatePurchase(int purchaseId) {
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);
        int supplierId = sql.getEntityId("tbl_supplier", "name =" + sql.getPString(txtSupplier));

        try {

            // The purchase id is part of the statement text.
            PreparedStatement ps1 = dbCon.prepareStatement("UPDATE tbl_purchase SET  date=?, order_no=?, supplier_id=?, discount_in_amt=?, discount_in_per=?, payable=?, paid=?, payment_method=?, bank_name=?, slip_no=?, description=?, invoice_no=?, tax=?, adv_payment=? WHERE id = '" + purchaseId + "'");

            ps1.setString(1, String.valueOf(dpkDate.getValue()));

            // No order selected stores NULL as the order number.
            if (!cboOrderNo.getSelectionModel().isEmpty() && cboOrderNo.getSelectionModel().getSelectedItem() != null) {
                ps1.setInt(2, rv.getValueInt(cboOrderNo));
            } else {
                ps1.setNull(2, 0);
            }

            ps1.setString(3, String.valueOf(supplierId));
            ps1.setDouble(4, rv.getValueDouble(txtDiscountInAmount));
            ps1.setDouble(5, rv.getValueDouble(txtDiscountInPercentage));
            ps1.setDouble(6, rv.getValueDouble(txtPayableAmount));
            ps1.setDouble(7, rv.getValueDouble(txtPaidAmount));

            // Payment method is stored as fixed text, with bank fields only for bank payments.
            if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
                ps1.setString(8, "Cash");
                ps1.setString(9, null);
                ps1.setString(10, null);
            } else {
                ps1.setString(8, "Bank");
                ps1.setString(9, txtBankName.getText());
                ps1.setString(10, txtSlipNo.getText());
            }

            ps1.setString(11, txtDescription.getText());
            ps1.setString(12, txtInvoiceNo.getText());
            ps1.setDouble(13, rv.getValueDouble(txtTax));
            ps1.setDouble(14, rv.getValueDouble(txtAdvancePaid));

            ps1.executeUpdate();
            ps1.getConnection().close();

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Computes one row's taxed total, then writes the sum of all row totals to the hidden total
     * field.
     */
    void calcTotal(TextField txtAmount, TextField txtSalesTax, TextField txtWithholdingTax, Label lblTotal) {
        ReturnValue rv = new ReturnValue();
        Formatter formatter = new Formatter();
        double amount = rv.getValueDouble(txtAmount);
        double salesTax = rv.getValueDouble(txtSalesTax);
        // Example: amount 1000 with sales tax 17% gives 1170.
        double totalAfterSalesTax = amount + ((amount * salesTax) / 100);
        double withholdingTax = rv.getValueDouble(txtWithholdingTax);
        // Withholding tax applies on top of the sales-taxed value: 1170 + 1170 × 2 / 100 = 1193.4.
        double tAfterSTaxAndWTHTax = totalAfterSalesTax + ((totalAfterSalesTax * (withholdingTax)) / 100);
        // Written with String.valueOf, without the Formatter used elsewhere.
        lblTotal.setText(String.valueOf(tAfterSTaxAndWTHTax));

        // Grand total is rebuilt from every row's total label.
        double totalAmount = 0;

        ObservableList<PurchaseInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems(); // this way is used to get all data
        // Setting txtTotalAmount fires its listener, which recomputes payable.
        for (PurchaseInsertModel model : sel) {
            totalAmount += rv.getValueDouble(model.getTotal().getText());
            // Written inside the loop, so an empty table leaves the previous text unchanged.
            txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmount).toPlainString());
        }

    }

    /**
     * Margin percentage for one row, based on the row's retail price and its per-item cost.
     */
    void calcMargin(TextField txtRetail, TextField txtQty, Label lblTotal, TextField txtMargin) {
        ReturnValue rv = new ReturnValue();
        Formatter formatter = new Formatter();

        // Per-item cost comes from ReturnValue.getPurchasePriceFromTotal, using the row total and
        // the receive quantity.
        double purchasePriceFromTotal = rv.getPurchasePriceFromTotal(rv.getValueDouble(lblTotal), rv.getValueDouble(txtQty));

        // With retail 0 or less the margin is not changed.
        if (rv.getValueDouble(txtRetail) > 0) {
            // Margin = (retail − cost) / retail × 100. Example: retail 150 and cost 120 give 20,
            // shown as "20" plus the amount format's decimals and a percent sign.
            txtMargin.setText(formatter.getAmtVal(((rv.getValueDouble(txtRetail) - purchasePriceFromTotal) / rv.getValueDouble(txtRetail)) * 100).toPlainString() + "%");
        }
    }

    /**
     * Batch popup for rows loaded from a saved purchase. It is built when the field first shows
     * and reset when it hides. Choosing a batch reloads prices and expiry for that batch, scaled
     * by packing.
     */
    private void onPurchaseBatchShowing(
            final Ref ref,
            final SQL sql,
            final TextField txtBatchNo,
            final ArrayList list,
            final int productId,
            final TextField txtRetail,
            final Formatter formatter,
            final ReturnValue rv,
            final TextField txtPacking,
            final TextField txtWholeSale,
            final TextField txtComment,
            final JFXDatePicker dpkExpiryDate,
            @SuppressWarnings("unused") final ObservableValue<? extends Boolean> observable,
            @SuppressWarnings("unused") final Boolean oldValue,
            final Boolean showing) {
        // Builds the popup only once per showing period.
        if (showing && null == ref.batchNoAutoList) {
            ref.batchNoAutoList = new JFXAutoCompletePopup<>();
            // The callback runs after a batch suggestion is chosen.
            sql.setAutoList(txtBatchNo, list, ref.batchNoAutoList, () -> {
                try (Connection con = dbCon.getConnection()) {
                    PreparedStatement psBatch = con.prepareStatement("SELECT pl.sales_price, pl.whole_sale_price, comment, expiry_date FROM tbl_stock as s "
                            + "LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id AND s.batch_no = pl.batch_no "
                            + "AND s.batch_no = pl.batch_no AND s.batch_no = pl.batch_no "
                            + "WHERE product_id = '" + productId + "' and batch_no = ? AND STOCK_TYPE "
                            + "IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                    psBatch.setString(1, txtBatchNo.getText());
                    ResultSet rsBatch = psBatch.executeQuery();
                    if (rsBatch.next()) {
                        // Per-base-unit values times packing give the per-row values.
                        txtRetail.setText(formatter.getAmtVal(rsBatch.getDouble("sales_price") * rv.getValueDouble(txtPacking)).toPlainString());
                        txtWholeSale.setText(formatter.getAmtVal(rsBatch.getDouble("whole_sale_price") * rv.getValueDouble(txtPacking)).toPlainString());
                        txtComment.setText(formatter.getAmtVal(rsBatch.getDouble("comment") * rv.getValueDouble(txtPacking)).toPlainString());
                        dpkExpiryDate.setValue(rsBatch.getDate("expiry_date") == null ? null : LocalDate.parse(rsBatch.getString("expiry_date")));
                    } else {
                        txtRetail.clear();
                        txtWholeSale.clear();
                        txtComment.clear();
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            });
        } else {
            // Hiding drops the popup, so the next show builds a fresh one.
            ref.batchNoAutoList = null;
        }
    }

    /**
     * Delete-icon handler for rows loaded from a saved purchase. It removes the selected row,
     * writes the sum of remaining amounts and clears the total when the table becomes empty.
     */
    private void onPurchaseRowDeleted(final ReturnValue rv, final Formatter formatter, final MouseEvent event) {
        // The clicked icon belongs to a row, and the table selection gives its index.
        final int selRow = tblPurchase.getSelectionModel().getSelectedIndex();
        tblPurchase.getItems().remove(selRow);
        double totalAmountForDelete = 0;
        // The total is rebuilt from row amounts.
        int count = tblPurchase.getItems().size();
        for (int i = 0; i < count; i++) {
            PurchaseInsertModel model = tblPurchase.getItems().get(i);
            totalAmountForDelete = totalAmountForDelete + rv.getValueDouble(model.getAmount().getText());
        }
        txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmountForDelete).toPlainString());
        // An empty table clears the total instead of showing 0.
        if (tblPurchase.getItems().isEmpty()) {
            txtTotalAmount.clear();
        }
    }

    /**
     * Sales-tax listener for loaded rows: recomputes total, then margin.
     */
    private void onPurchaseTotalsChanged(
            final TextField txtAmount,
            final TextField txtSalesTax,
            final TextField txtWithholdingTax,
            final Label lblTotal,
            final TextField txtRetail,
            final TextField txtRecQty,
            final TextField txtMargin,
            @SuppressWarnings("unused") final ObservableValue<? extends String> observable,
            @SuppressWarnings("unused") final String oldValue,
            @SuppressWarnings("unused") final String newValue) {
        // Total is recomputed first because margin reads the total label.
        calcTotal(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal);
        calcMargin(txtRetail, txtRecQty, lblTotal, txtMargin);
    }

    /**
     * Packing listener for loaded rows. With packing of 1 or more, prices for the batch are
     * reloaded and scaled by packing. Below 1, packing is reset to 1.
     */
    private void onPurchasePackingChanged(
            final ReturnValue rv,
            final TextField txtPacking,
            final int productId,
            final SQL sql,
            final TextField txtBatchNo,
            final TextField txtPurPrice,
            final Formatter formatter,
            final TextField txtRetail,
            final TextField txtWholeSale,
            final TextField txtComment,
            final TextField txtRecQty,
            final Label lblTotal,
            final TextField txtMargin,
            @SuppressWarnings("unused") final ObservableValue<? extends String> observable,
            @SuppressWarnings("unused") final String oldValue,
            @SuppressWarnings("unused") final String newValue) {
        // Example: price-list purchase price 20 with packing 6 shows 120.
        if (rv.getValueDouble(txtPacking) >= 1) {
            try (Connection con = dbCon.getConnection()) {
                // Price-list entry for this product and the row's current batch.
                PreparedStatement psPrice = con.prepareStatement("SELECT purchase_price, comment, sales_price, whole_sale_price FROM tbl_price_list WHERE p_id = '" + productId + "' AND batch_no = ?");
                psPrice.setString(1, txtBatchNo.getText());
                ResultSet rsPrice = psPrice.executeQuery();
                if (rsPrice.next()) {
                    // Per-row values are per-base-unit prices times packing.
                    txtPurPrice.setText(formatter.getPurPriceVal(rsPrice.getDouble("purchase_price") * rv.getValueDouble(txtPacking.getText())).toPlainString());
                    txtRetail.setText(formatter.getAmtVal(rsPrice.getDouble("sales_price") * rv.getValueDouble(txtPacking.getText())).toPlainString());
                    txtWholeSale.setText(formatter.getAmtVal(rsPrice.getDouble("whole_sale_price") * rv.getValueDouble(txtPacking.getText())).toPlainString());
                    txtComment.setText(formatter.getAmtVal(rsPrice.getDouble("comment") * rv.getValueDouble(txtPacking.getText())).toPlainString());
                } else {
                    // Without a price-list entry, the latest purchase-type stock price is used,
                    // scaled the same way.
                    ResultSet rsStock = dbCon.csExecuteQuery(con, "SELECT pur_price FROM tbl_stock AS s WHERE product_id = '" + productId + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') AND pur_price IS NOT Null ORDER BY date DESC, id DESC LIMIT 1");
                    if (rsStock.next()) {
                        txtPurPrice.setText(formatter.getPurPriceVal(rsStock.getDouble("pur_price") * rv.getValueDouble(txtPacking.getText())).toPlainString());
                    }
                }
                // Margin is deferred with Platform.runLater, so it reads the updated price fields.
                Platform.runLater(() -> {
                    calcMargin(txtRetail, txtRecQty, lblTotal, txtMargin);
                });
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            // Setting 1 fires this listener again, which then takes the branch above.
            txtPacking.setText("1");
        }
    }

    /**
     * Withholding-tax listener for loaded rows: recomputes total, then margin.
     */
    private void onPurchaseTotalsRecalculated(
            final TextField txtAmount,
            final TextField txtSalesTax,
            final TextField txtWithholdingTax,
            final Label lblTotal,
            final TextField txtRetail,
            final TextField txtRecQty,
            final TextField txtMargin,
            @SuppressWarnings("unused") final ObservableValue<? extends String> observable,
            @SuppressWarnings("unused") final String oldValue,
            @SuppressWarnings("unused") final String newValue) {
        calcTotal(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal);
        calcMargin(txtRetail, txtRecQty, lblTotal, txtMargin);
    }

    /**
     * Amount listener for loaded rows, attached after their values are set: recomputes total, then
     * margin.
     */
    private void onPurchaseTotalsUpdated(
            final TextField txtAmount,
            final TextField txtSalesTax,
            final TextField txtWithholdingTax,
            final Label lblTotal,
            final TextField txtRetail,
            final TextField txtRecQty,
            final TextField txtMargin,
            @SuppressWarnings("unused") final ObservableValue<? extends String> observable,
            @SuppressWarnings("unused") final String oldValue,
            @SuppressWarnings("unused") final String newValue) {
        calcTotal(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal);
        calcMargin(txtRetail, txtRecQty, lblTotal, txtMargin);
    }

    /**
     * Batch popup for rows added by scan. Choosing a batch rejects one already used for this
     * product in another row. Otherwise prices come from the price list, or the latest stock price
     * when there is no entry, and retail values and expiry come from the latest stock row.
     */
    private void onOrderBatchShowing(
            final Ref ref,
            final SQL sql,
            final TextField txtBatch,
            final ArrayList list,
            final Label lblProduct,
            final int productId,
            final TextField txtRetail,
            final Formatter formatter,
            final ReturnValue rv,
            final TextField txtSize,
            final TextField txtWholeSale,
            final TextField txtComment,
            final TextField txtPurPrice,
            final JFXDatePicker dpkExpiryDate,
            @SuppressWarnings("unused") final ObservableValue<? extends Boolean> observable,
            @SuppressWarnings("unused") final Boolean oldValue,
            final Boolean showing) {
        // Builds the popup only once per showing period.
        if (showing && ref.batchNoAutoList == null) {
            ref.batchNoAutoList = new JFXAutoCompletePopup<>();
            sql.setAutoList(txtBatch, list, ref.batchNoAutoList, () -> {
                // An empty batch does nothing.
                if (!txtBatch.getText().isEmpty()) {
                    final String product = lblProduct.getText();
                    // Each product and batch pair may appear in one row only.
                    if (productWithBatchExists(product, txtBatch)) {
                        if ("English".equals(model.getLanguageName())) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error"), "Same Batch No cannot be added again.");
                        } else {
                            alerts.showErrorAlertUrdu("", "\u0627\u06cc\u06a9 \u06c1\u06cc \u0628\u06cc\u0686 \u0646\u0645\u0628\u0631 \u062f\u0648\u0628\u0627\u0631\u06c1 \u0634\u0627\u0645\u0644 \u0646\u06c1\u06cc\u06ba \u06a9\u0631 \u0633\u06a9\u062a\u06d2 \u06c1\u06cc\u06ba\u06d4");
                        }
                        // The duplicate batch is cleared so the row cannot be saved with it.
                        txtBatch.clear();
                    } else {
                        try (Connection con = dbCon.getConnection()) {
                            // Price-list entry for product and batch, scaled by size.
                            PreparedStatement psPrice = con.prepareStatement("SELECT purchase_price, comment, sales_price, whole_sale_price FROM tbl_price_list WHERE p_id = '" + productId + "' and batch_no = ?");
                            psPrice.setString(1, txtBatch.getText());
                            ResultSet rsPrice = psPrice.executeQuery();
                            if (rsPrice.next()) {
                                txtRetail.setText(formatter.getAmtVal(rsPrice.getDouble("sales_price") * rv.getValueDouble(txtSize.getText())).toPlainString());
                                txtWholeSale.setText(formatter.getAmtVal(rsPrice.getDouble("whole_sale_price") * rv.getValueDouble(txtSize.getText())).toPlainString());
                                txtComment.setText(formatter.getAmtVal(rsPrice.getDouble("comment") * rv.getValueDouble(txtSize.getText())).toPlainString());
                                txtPurPrice.setText(formatter.getPurPriceVal(rsPrice.getDouble("purchase_price") * rv.getValueDouble(txtSize.getText())).toPlainString());
                            } else {
                                // No price-list entry: purchase price falls back to the latest
                                // purchase-type stock price.
                                try (Connection conStock = dbCon.getConnection()) {
                                    ResultSet rsStock = dbCon.csExecuteQuery(conStock, "SELECT pur_price FROM tbl_stock AS s WHERE product_id = '" + productId + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') AND pur_price IS NOT Null ORDER BY Date DESC, ID DESC LIMIT 1");
                                    if (rsStock.next()) {
                                        txtPurPrice.setText(formatter.getPurPriceVal(rsStock.getDouble("pur_price") * rv.getValueDouble(txtSize.getText())).toPlainString());
                                    }
                                } catch (SQLException ex) {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                        // Latest stock row for this batch gives retail, wholesale, comment and
                        // expiry. When found, these values replace the retail, wholesale and
                        // comment set from the price list above.
                        try (Connection con = dbCon.getConnection()) {
                            PreparedStatement psBatch = con.prepareStatement("SELECT pl.sales_price, pl.whole_sale_price, comment, expiry_date FROM tbl_stock as s "
                                    + "LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id AND s.batch_no = pl.batch_no "
                                    + "AND s.batch_no = pl.batch_no AND s.batch_no = pl.batch_no "
                                    + "WHERE product_id = '" + productId + "' and batch_no = ? AND STOCK_TYPE "
                                    + "IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                            psBatch.setString(1, txtBatch.getText());
                            ResultSet rsBatch = psBatch.executeQuery();
                            if (rsBatch.next()) {
                                txtRetail.setText(formatter.getAmtVal(rsBatch.getDouble("sales_price") * rv.getValueDouble(txtSize.getText())).toPlainString());
                                txtWholeSale.setText(formatter.getAmtVal(rsBatch.getDouble("whole_sale_price") * rv.getValueDouble(txtSize.getText())).toPlainString());
                                txtComment.setText(formatter.getAmtVal(rsBatch.getDouble("comment") * rv.getValueDouble(txtSize.getText())).toPlainString());
                                dpkExpiryDate.setValue(rsBatch.getDate("expiry_date") == null ? null : LocalDate.parse(rsBatch.getString("expiry_date")));
                            } else {
                                txtRetail.clear();
                                txtWholeSale.clear();
                                txtComment.clear();
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            }, () -> {
                // Second callback passed to setAutoList: clears the table selection and returns
                // focus to the barcode field.
                tblPurchase.getSelectionModel().clearSelection();
                txtBarcode.requestFocus();
            });
        } else {
            // Hiding drops the popup so the next show builds a new one.
            ref.batchNoAutoList = null;
        }
    }

    /**
     * Unit listener for scanned rows. If the chosen unit is the product's base unit, size is the
     * product's stored size and stays editable; any other unit fixes size at 1.
     */
    private void onUomSelected(
            final SQL sql,
            final ComboBox cbxUom,
            final int productId,
            final TextField txtSize,
            @SuppressWarnings("unused") final ObservableValue<? extends String> observable,
            @SuppressWarnings("unused") final String oldValue,
            @SuppressWarnings("unused") final String newValue) {
        // The unit id is looked up by the selected name.
        final int uomId = sql.getEntityId("tbl_uom", " category_name = " + sql.getPString((String) cbxUom.getSelectionModel().getSelectedItem()));
        try (Connection con = dbCon.getConnection()) {
            // Matches only when the product's base unit equals the chosen unit.
            ResultSet rsSize = dbCon.csExecuteQuery(con, "SELECT size FROM tbl_product WHERE uom = " + uomId + " and id = " + productId);
            if (rsSize.next()) {
                // Changing size here fires the size listener, which reloads prices.
                txtSize.setText(rsSize.getString("size"));
                txtSize.setEditable(true);
            } else {
                // Other units lock size at 1.
                txtSize.setText("1");
                txtSize.setEditable(false);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Sales-tax listener for scanned rows: total, then margin.
     */
    private void onOrderTotalsChanged(
            final TextField txtAmount,
            final TextField txtSalesTax,
            final TextField txtWithholdingTax,
            final Label lblTotal,
            final TextField txtRetail,
            final TextField txtRecQty,
            final TextField txtMargin,
            @SuppressWarnings("unused") final ObservableValue<? extends String> observable,
            @SuppressWarnings("unused") final String oldValue,
            @SuppressWarnings("unused") final String newValue) {
        calcTotal(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal);
        calcMargin(txtRetail, txtRecQty, lblTotal, txtMargin);
    }

    /**
     * Withholding-tax listener for scanned rows: total, then margin.
     */
    private void onOrderTotalsRecalculated(
            final TextField txtAmount,
            final TextField txtSalesTax,
            final TextField txtWithholdingTax,
            final Label lblTotal,
            final TextField txtRetail,
            final TextField txtRecQty,
            final TextField txtMargin,
            @SuppressWarnings("unused") final ObservableValue<? extends String> observable,
            @SuppressWarnings("unused") final String oldValue,
            @SuppressWarnings("unused") final String newValue) {
        calcTotal(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal);
        calcMargin(txtRetail, txtRecQty, lblTotal, txtMargin);
    }

    /**
     * Size listener for scanned rows. With size of 1 or more, the batch's price-list values, or
     * the latest stock price, are reloaded and scaled by size. Below 1, size is reset to 1.
     */
    private void onOrderSizeChanged(
            final ReturnValue rv,
            final TextField txtSize,
            final int productId,
            final SQL sql,
            final TextField txtBatch,
            final TextField txtRetail,
            final Formatter formatter,
            final TextField txtWholeSale,
            final TextField txtComment,
            final TextField txtPurPrice,
            final TextField txtRecQty,
            final Label lblTotal,
            final TextField txtMargin,
            @SuppressWarnings("unused") final ObservableValue<? extends String> observable,
            @SuppressWarnings("unused") final String oldValue,
            @SuppressWarnings("unused") final String newValue) {
        // Example: price-list retail 12 with size 6 shows 72.
        if (rv.getValueDouble(txtSize) >= 1) {
            try (Connection con = dbCon.getConnection()) {
                PreparedStatement psPrice = con.prepareStatement("SELECT purchase_price, sales_price, whole_sale_price, comment FROM tbl_price_list WHERE p_id = '" + productId + "' and batch_no = ?");
                psPrice.setString(1, txtBatch.getText());
                ResultSet rsPrice = psPrice.executeQuery();
                if (rsPrice.next()) {
                    txtRetail.setText(formatter.getAmtVal(rsPrice.getDouble("sales_price") * rv.getValueDouble(txtSize.getText())).toPlainString());
                    txtWholeSale.setText(formatter.getAmtVal(rsPrice.getDouble("whole_sale_price") * rv.getValueDouble(txtSize.getText())).toPlainString());
                    txtComment.setText(formatter.getAmtVal(rsPrice.getDouble("comment") * rv.getValueDouble(txtSize.getText())).toPlainString());
                    txtPurPrice.setText(formatter.getPurPriceVal(rsPrice.getDouble("purchase_price") * rv.getValueDouble(txtSize.getText())).toPlainString());
                } else {
                    // No price-list entry: only the purchase price is filled, from the latest
                    // purchase-type stock row.
                    ResultSet rsStock = dbCon.csExecuteQuery(con, "SELECT pur_price FROM tbl_stock AS s WHERE product_id = '" + productId + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') AND pur_price IS NOT Null ORDER BY Date DESC, ID DESC LIMIT 1");
                    if (rsStock.next()) {
                        txtPurPrice.setText(formatter.getPurPriceVal(rsStock.getDouble("pur_price") * rv.getValueDouble(txtSize.getText())).toPlainString());
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            // Margin is refreshed directly, without deferring.
            calcMargin(txtRetail, txtRecQty, lblTotal, txtMargin);
        } else {
            // Setting 1 fires this listener again with a valid size.
            txtSize.setText("1");
        }
    }

    /**
     * Delete-icon handler for scanned rows. It removes the selected row, rebuilds the total from
     * amounts and clears it when the table is empty.
     */
    private void onOrderRowDeleted(final ReturnValue rv, final Formatter formatter, final MouseEvent event) {
        final int selRow = tblPurchase.getSelectionModel().getSelectedIndex();
        tblPurchase.getItems().remove(selRow);
        double totalAmount = 0.0;
        // The table's own list after the removal.
        final ObservableList<PurchaseInsertModel> selItems = tblPurchase.getSelectionModel().getTableView().getItems();
        for (PurchaseInsertModel item : selItems) {
            totalAmount += rv.getValueDouble(item.getAmount().getText());
            txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmount).toPlainString());
        }
        // An empty table clears the total instead of showing a formatted 0.
        if (tblPurchase.getItems().isEmpty()) {
            txtTotalAmount.clear();
        }
    }

    /**
     * Batch popup for rows from an order. Choosing a non-empty batch fills prices from the price
     * list, or the latest stock price, scaled by size, then retail values and expiry from the
     * latest stock row. No duplicate-batch check is made here.
     */
    private void onBatchNoPopupShowing(BatchNoState ref, SQL sql,
            TextField txtBatch, ArrayList list, int productId, TextField txtRetail,
            Formatter formatter, ReturnValue rv, TextField txtSize, TextField txtWholeSale,
            TextField txtComment, TextField txtPurPrice, JFXDatePicker dpkExpiryDate,
            ObservableValue observable, Boolean oldValue, Boolean showing) {
        // Builds the popup only once per showing period.
        if (showing && ref.batchNoAutoList == null) {
            ref.batchNoAutoList = new JFXAutoCompletePopup<>();
            // The first callback runs after a batch is chosen; the second clears the selection and
            // focuses the barcode field.
            sql.setAutoList(txtBatch, list, ref.batchNoAutoList, () -> {

                if (!txtBatch.getText().isEmpty()) {
                    try (Connection con2 = dbCon.getConnection()) {
                        // Price-list entry for product and batch, scaled by the row size.
                        ResultSet rs4 = dbCon.csExecuteQuery(con2,
                                "SELECT purchase_price, comment, "
                                + "sales_price, whole_sale_price "
                                + "FROM tbl_price_list WHERE p_id = '" + productId + "' "
                                + "and batch_no = " + sql.getPString(txtBatch));
                        if (rs4.next()) {
                            txtRetail.setText(formatter.getAmtVal(
                                    rs4.getDouble("sales_price") * rv.getValueDouble(txtSize.getText()))
                                    .toPlainString());
                            txtWholeSale.setText(formatter.getAmtVal(
                                    rs4.getDouble("whole_sale_price") * rv.getValueDouble(txtSize.getText()))
                                    .toPlainString());
                            txtComment.setText(formatter.getAmtVal(
                                    rs4.getDouble("comment") * rv.getValueDouble(txtSize.getText()))
                                    .toPlainString());
                            txtPurPrice.setText(formatter.getPurPriceVal(
                                    rs4.getDouble("purchase_price") * rv.getValueDouble(txtSize.getText()))
                                    .toPlainString());

                        } else {
                            // No price-list entry: the purchase price comes from the latest
                            // purchase-type stock row.
                            try (Connection con3 = dbCon.getConnection()) {
                                ResultSet rs1 = dbCon.csExecuteQuery(con3,
                                        "SELECT pur_price "
                                        + "FROM tbl_stock AS s "
                                        + "WHERE product_id = '" + productId + "' "
                                        + "AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') "
                                        + "AND pur_price IS NOT Null "
                                        + "ORDER BY Date DESC, ID DESC LIMIT 1");
                                if (rs1.next()) {
                                    txtPurPrice.setText(formatter.getPurPriceVal(
                                            rs1.getDouble("pur_price") * rv.getValueDouble(txtSize.getText()))
                                            .toPlainString());
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    try (Connection con2 = dbCon.getConnection()) {
                        // Latest stock row for the batch gives expiry and, when found, replaces
                        // retail, wholesale and comment.
                        ResultSet rs6 = dbCon.csExecuteQuery(con2,
                                "SELECT pl.sales_price, pl.whole_sale_price, "
                                + "comment, expiry_date "
                                + "FROM tbl_stock as s "
                                + "LEFT JOIN tbl_price_list AS pl "
                                + "ON s.product_id = pl.p_id "
                                + "AND s.batch_no = pl.batch_no "
                                + "AND s.batch_no = pl.batch_no "
                                + "AND s.batch_no = pl.batch_no "
                                + "WHERE product_id = '" + productId + "' "
                                + "and batch_no = " + sql.getPString(txtBatch)
                                + " AND STOCK_TYPE IN "
                                + "('Opening Stock', 'Purchase', 'Stock In') "
                                + "ORDER BY Date DESC , "
                                + "ID DESC LIMIT 1");
                        if (rs6.next()) {
                            txtRetail.setText(formatter.getAmtVal(
                                    rs6.getDouble("sales_price") * rv.getValueDouble(txtSize.getText()))
                                    .toPlainString());
                            txtWholeSale.setText(formatter.getAmtVal(
                                    rs6.getDouble("whole_sale_price") * rv.getValueDouble(txtSize.getText()))
                                    .toPlainString());
                            txtComment.setText(formatter.getAmtVal(
                                    rs6.getDouble("comment") * rv.getValueDouble(txtSize.getText()))
                                    .toPlainString());
                            dpkExpiryDate.setValue(rs6.getDate("expiry_date") == null ? null
                                    : LocalDate.parse(rs6.getString("expiry_date")));
                        } else {
                            txtRetail.clear();
                            txtWholeSale.clear();
                            txtComment.clear();
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }, () -> {
                // Second callback: clears the selection and returns to the barcode field.
                tblPurchase.getSelectionModel().clearSelection();
                txtBarcode.requestFocus();

            });
        } else {
            // Hiding drops the popup so it is rebuilt on the next show.
            ref.batchNoAutoList = null;
        }
    }

    /**
     * Unit listener for rows from an order, with the same rule as onUomSelected: the base unit
     * gives the stored size and editable, any other unit gives 1 and locked.
     */
    private void onUomChanged(SQL sql, ComboBox cbxUom, int productId, TextField txtSize,
            ObservableValue observable, String oldValue, String newValue) {
        int uomId = sql.getEntityId("tbl_uom", " category_name = " + sql.getPString((String) cbxUom.getSelectionModel().getSelectedItem()));
        try (Connection con1 = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT size FROM tbl_product WHERE uom = " + uomId + " and id = " + productId);
            if (rs1.next()) {
                txtSize.setText(rs1.getString("size"));
                txtSize.setEditable(true);
            } else {
                txtSize.setText("1");
                txtSize.setEditable(false);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void recalcOnAmountChange(TextField txtAmount, TextField txtSalesTax, TextField txtWithholdingTax,
            Label lblTotal, TextField txtRetail, TextField txtRecQty, TextField txtMargin,
            ObservableValue observable, String oldValue, String newValue) {
        calcTotal(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal);
        calcMargin(txtRetail, txtRecQty, lblTotal, txtMargin);
    }

    /**
     * Tax listener for rows from an order: total, then margin.
     */
    private void recalcOnTaxChange(TextField txtAmount, TextField txtSalesTax, TextField txtWithholdingTax,
            Label lblTotal, TextField txtRetail, TextField txtRecQty, TextField txtMargin,
            ObservableValue observable, String oldValue, String newValue) {
        calcTotal(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal);
        calcMargin(txtRetail, txtRecQty, lblTotal, txtMargin);
    }

    /**
     * Size listener for rows from an order, with the same reload and reset rules as
     * onOrderSizeChanged.
     */
    private void onSizeChanged(ReturnValue rv, TextField txtSize, int productId, SQL sql,
            TextField txtBatch, TextField txtRetail, Formatter formatter, TextField txtWholeSale,
            TextField txtComment, TextField txtPurPrice, TextField txtRecQty, Label lblTotal,
            TextField txtMargin, ObservableValue observable, String oldValue, String newValue) {
        // Sizes below 1, including 0, go to the reset branch.
        if (rv.getValueDouble(txtSize) >= 1.0) {
            try (Connection con1 = dbCon.getConnection()) {
                ResultSet rs4 = dbCon.csExecuteQuery(con1,
                        "SELECT purchase_price, whole_sale_price, sales_price, comment "
                        + "FROM tbl_price_list "
                        + "WHERE p_id = '" + productId + "' "
                        + "and batch_no = " + sql.getPString(txtBatch));
                if (rs4.next()) {
                    txtRetail.setText(formatter.getAmtVal(
                            rs4.getDouble("sales_price") * rv.getValueDouble(txtSize.getText()))
                            .toPlainString());
                    txtWholeSale.setText(formatter.getAmtVal(
                            rs4.getDouble("whole_sale_price") * rv.getValueDouble(txtSize.getText()))
                            .toPlainString());
                    txtComment.setText(formatter.getAmtVal(
                            rs4.getDouble("comment") * rv.getValueDouble(txtSize.getText()))
                            .toPlainString());
                    txtPurPrice.setText(formatter.getPurPriceVal(
                            rs4.getDouble("purchase_price") * rv.getValueDouble(txtSize.getText())).toPlainString());
                } else {
                    // No price-list entry: only the purchase price falls back to the latest stock
                    // price.
                    ResultSet rs2 = dbCon.csExecuteQuery(con1,
                            "SELECT pur_price "
                            + "FROM tbl_stock AS s "
                            + "WHERE product_id = '" + productId + "' "
                            + "AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') "
                            + "AND pur_price IS NOT Null "
                            + "ORDER BY Date DESC, ID DESC LIMIT 1");
                    if (rs2.next()) {
                        txtPurPrice.setText(formatter.getPurPriceVal(
                                rs2.getDouble("pur_price") * rv.getValueDouble(txtSize.getText()))
                                .toPlainString());
                    }
                }
                // Margin is refreshed after the prices change.
                calcMargin(txtRetail, txtRecQty, lblTotal, txtMargin);
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            // Setting 1 fires the listener again with a valid size.
            txtSize.setText("1");
        }
    }

    /**
     * Delete-icon handler for rows from an order. It removes the selected row and writes the sum
     * of remaining amounts.
     */
    private void onRowRemoved(ReturnValue rv, Formatter formatter, MouseEvent event) {
        int selRow = tblPurchase.getSelectionModel().getSelectedIndex();
        tblPurchase.getItems().remove(selRow);
        double totalAmount1 = 0.0;
        ObservableList<PurchaseInsertModel> sel11 = tblPurchase.getSelectionModel().getTableView().getItems();
        for (PurchaseInsertModel model1 : sel11) {
            totalAmount1 = totalAmount1 + rv.getValueDouble(model1.getAmount().getText());
        }
        // Written after the loop, so an empty table gives the formatted 0 rather than an empty
        // field.
        txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmount1).toPlainString());
    }

    /**
     * Drops the supplier popup reference when the field stops showing.
     */
    private void onSupplierPopupHidden(ObservableValue observable, Boolean oldValue, Boolean showing) {
        if (!showing) {
            supplierAutoList = null;
        }
    }

    /**
     * Drops the bank popup reference when the field stops showing.
     */
    private void onBankPopupHidden(ObservableValue observable, Boolean oldValue, Boolean showing) {
        if (!showing) {
            bankAutoList = null;
        }
    }

    /**
     * Opens a product form on top of this one with the backdrop shown. When it closes, the product
     * suggestions are rebuilt so the new product can be scanned.
     */
    private void onAddProductClicked(ActionEvent event) {
        // The backdrop goes up before the nested form is added above it.
        paneForSupplier.setVisible(true);
        ProductInsert productInsert = new ProductInsert(model);
        // Added last, so it sits above the backdrop in the StackPane.
        view.getChildren().add(productInsert.getView());

        // The nested form gets this view and the backdrop, so it can remove itself and hide the
        // backdrop.
        productInsert.root = view;
        productInsert.pane = paneForSupplier;
        // The nested form's statusForm flag, close controls and transparent background are set
        // here.
        productInsert.statusForm = true;
        productInsert.view.setStyle("-fx-background-color:transparent");
        productInsert.hbxRight.setVisible(true);
        productInsert.btnClose.setVisible(true);
        // The nested form's close action is replaced: hide the backdrop, remove the form and
        // rebuild the product suggestions.
        productInsert.btnClose.setOnAction(e -> {
            paneForSupplier.setVisible(false);
            view.getChildren().remove(productInsert.getView());
            productAutoFill();
            // Re-registers this form's save and reset shortcuts.
            hView.buttonShortcut(btnSave, null, null, null, btnDiscard, null);
        });
    }

    /**
     * Opens a supplier form on top of this one. When it closes, the supplier suggestions are
     * rebuilt and the balance is refreshed for the name in txtSupplier.
     */
    private void onAddSupplierClicked(Formatter formatter, ActionEvent event) {
        paneForSupplier.setVisible(true);
        SupplierInsert supplier = new SupplierInsert(model);
        view.getChildren().add(supplier.getView());

        supplier.root = view;
        supplier.pane = paneForSupplier;
        supplier.statusForm = true;
        supplier.view.setStyle("-fx-background-color:transparent");
        supplier.hbxRight.setVisible(true);
        supplier.btnClose.setVisible(true);
        // The supplier field is handed to the nested form.
        supplier.txtPurchaseSupplier = txtSupplier;
        // The close action hides the backdrop, removes the form, rebuilds the suggestions and
        // restores the shortcuts.
        supplier.btnClose.setOnAction(e -> {
            paneForSupplier.setVisible(false);
            view.getChildren().remove(supplier.getView());
            supplierAutoFill();
            hView.buttonShortcut(btnSave, null, null, null, btnDiscard, null);
            SQL sql = new SQL(model);
            // Balance uses the same left join and SUM, so a supplier without ledger rows shows 0.
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT SUM(sl.amount) AS amount FROM tbl_supplier AS s "
                        + "LEFT JOIN tbl_supplier_ledger AS sl "
                        + "ON s.id = sl.supplier_id "
                        + "WHERE s.name = " + sql.getPString(txtSupplier));
                if (rs1.next()) {
                    txtSupplierCurrentBal.setText(formatter.getAmtVal(rs1.getDouble("amount")).toPlainString());
                } else {
                    txtSupplierCurrentBal.clear();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        });
    }

    /**
     * Sort policy callback; returning false leaves rows in their current order.
     */
    private static Boolean alwaysFalse(TableView table) {
        return false;
    }

    /**
     * Reset button: clears the form and sets the date back to today.
     */
    private void onClearClicked(ActionEvent event) {
        clearFields(true);
    }

    /**
     * Remaining = payable − paid, for example 770 − 300 = 470.
     */
    private void onPaidAmountChanged(Formatter formatter, ReturnValue rv, ObservableValue observable,
            String oldValue, String newValue) {
        txtRemainingAmount.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtPayableAmount)
                - rv.getValueDouble(txtPaidAmount)).toPlainString());
    }

    /**
     * Tax listener. It uses the same priority as the total listener: discount amount, then
     * percentage, then tax only, then none.
     */
    private void onTotalsChanged(ReturnValue rv, Formatter formatter, ObservableValue observable,
            String oldValue, String newValue) {
        // Example with discount amount 100: total 1000, advance 200, tax 50 gives 750.
        if (rv.getValueDouble(txtDiscountInAmount) != 0) {
            txtPayableAmount.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtTotalAmount)
                    - rv.getValueDouble(txtAdvancePaid)
                    - rv.getValueDouble(txtDiscountInAmount)
                    + rv.getValueDouble(txtTax)).toPlainString());
        } else if (rv.getValueDouble(txtDiscountInPercentage) != 0) {
            // The percentage applies to total minus advance.
            double discountInPercentage
                    = (rv.getValueDouble(txtTotalAmount) - rv.getValueDouble(txtAdvancePaid))
                    * rv.getValueDouble(txtDiscountInPercentage) / 100;

            txtPayableAmount.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtTotalAmount)
                    - rv.getValueDouble(txtAdvancePaid)
                    - discountInPercentage + rv.getValueDouble(txtTax)).toPlainString());
        } else if (rv.getValueDouble(txtTax) != 0) {
            txtPayableAmount.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtTotalAmount)
                    - rv.getValueDouble(txtAdvancePaid) + rv.getValueDouble(txtTax)).toPlainString());
        } else {
            txtPayableAmount.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtTotalAmount)
                    - rv.getValueDouble(txtAdvancePaid)).toPlainString());
        }
    }

    /**
     * Percentage listener. A non-zero percentage disables the discount-amount field and recomputes
     * payable with it; 0 enables the amount field again and ignores any discount.
     */
    private void onDiscountPercentageChanged(ReturnValue rv, Formatter formatter, ObservableValue observable,
            String oldValue, String newValue) {
        // At 0, payable is total − advance + tax.
        if (rv.getValueDouble(txtDiscountInPercentage) == 0) {
            txtDiscountInAmount.setDisable(false);
            txtPayableAmount.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtTotalAmount)
                    - rv.getValueDouble(txtAdvancePaid) + rv.getValueDouble(txtTax)).toPlainString());
        } else {
            // Only one kind of discount can be entered at a time.
            txtDiscountInAmount.setDisable(true);

            double discountInPercentage
                    = (rv.getValueDouble(txtTotalAmount) - rv.getValueDouble(txtAdvancePaid))
                    * rv.getValueDouble(txtDiscountInPercentage) / 100;

            txtPayableAmount.setText(formatter.getValWithoutDecimal(
                    rv.getValueDouble(txtTotalAmount)
                    - rv.getValueDouble(txtAdvancePaid)
                    - discountInPercentage + rv.getValueDouble(txtTax)).toPlainString());
        }
    }

    /**
     * Discount-amount listener. Any text disables the percentage field and takes the amount off
     * payable; an empty field enables the percentage field and leaves the discount out.
     */
    private void onDiscountAmountChanged(Formatter formatter, ReturnValue rv, ObservableValue observable,
            String oldValue, String newValue) {
        // An empty text, not a value of 0, decides which branch runs.
        if (txtDiscountInAmount.getText().isEmpty()) {
            txtDiscountInPercentage.setDisable(false);
            txtPayableAmount.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtTotalAmount)
                    - rv.getValueDouble(txtAdvancePaid) + rv.getValueDouble(txtTax)).toPlainString());
        } else {
            // Example: total 1000, advance 200, discount 100, tax 50 gives 750.
            txtDiscountInPercentage.setDisable(true);

            txtPayableAmount.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtTotalAmount)
                    - rv.getValueDouble(txtAdvancePaid)
                    - rv.getValueDouble(txtDiscountInAmount) + rv.getValueDouble(txtTax)).toPlainString());
        }
    }

    /**
     * Close button: turns off the discard prompt, hides the caller's pane, removes this view from
     * root and clears the shortcuts.
     */
    private void onCloseClicked(ActionEvent event) {
        // Turned off before removal, since the form is being left on purpose.
        model.setShowDiscardAlert(false);
        pane.setVisible(false);
        // root and pane must have been set by the caller.
        root.getChildren().removeAll(view);
        // Passing nulls clears the save and reset shortcuts registered by this form.
        hView.buttonShortcut(null, null, null, null, null, null);
    }

    /**
     * Order selection listener. A null value does nothing. In edit mode, choosing the purchase's
     * own order reloads its saved rows; any other choice loads the open lines of that order.
     */
    private void onOrderNoChanged(ObservableValue observable, Integer oldValue, Integer newValue) {
        // Clearing the order, as clearFields does, leaves the rows alone.
        if (cboOrderNo.getValue() != null) {
            if (isEdit) {
                // Picking the original order again restores the saved rows, not the order's
                // remaining lines.
                if (cboOrderNo.getSelectionModel().getSelectedItem().equals(orderNo)) {
                    try (Connection con = dbCon.getConnection()) {
                        tblPurchase.getItems().clear();
                        ResultSet rs3 = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_purchase_detail WHERE purchase_id = " + editPurchaseId);
                        while (rs3.next()) {
                            getPurchaseData(rs3);
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                } else {
                    // Another order replaces the rows with that order's open lines.
                    getOrderDetailByOrderNo();
                }
            } else {
                getOrderDetailByOrderNo();
            }
        }
    }

    /**
     * Drops the product popup reference when the barcode field stops showing.
     */
    private void onProductPopupHidden(ObservableValue observable, Boolean oldValue, Boolean showing) {
        if (!showing) {
            productAutoList = null;
        }
    }

    /**
     * Enables save after load finishes.
     */
    private void onTaskSucceeded(WorkerStateEvent event) {
        // Deferred to the FX thread with Platform.runLater, because the button is a scene control.
        Platform.runLater(() -> btnSave.setDisable(false));
    }

    /**
     * Holds the batch number popup between calls of the showing listener.
     */
    static class BatchNoState {
        /**
         * Null until the batch field first shows; reset to null when it hides so the popup is
         * rebuilt.
         */
        private JFXAutoCompletePopup<String> batchNoAutoList = null;
    }

}
