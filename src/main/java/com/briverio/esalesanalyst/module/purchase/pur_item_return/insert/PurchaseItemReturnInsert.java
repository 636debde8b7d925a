/*
 * Builds a JavaFX form that records a return of purchased items to a supplier, either as a new
 * return or as an edit of a saved one. Table rows come from an order number, a product barcode or
 * the saved return's detail rows. Each row model holds live controls whose listeners chain row
 * amount, row total, the hidden total field, payable and remaining. saveRecord validates the form,
 * then writes the header, detail rows, negative stock entries, product quantities, a cash or bank
 * entry and a supplier ledger entry, tying the side rows to the return through ids tags. The
 * caller sets isEdit, editPurchaseId, supplierName, orderNo, root and pane after construction,
 * before the task that load queues with Platform.runLater runs.
 */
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
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.InputRestrict;
import com.briverio.esalesanalyst.helper.ReturnValue;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.scene.input.KeyCode;
import javafx.scene.text.Text;
import one.jpro.platform.treeshowing.TreeShowing;
import com.briverio.esalesanalyst.helper.CalcPriceOrTotal;
import com.briverio.esalesanalyst.helper.LineNumbersCellFactory;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyEvent;
import javafx.beans.value.ChangeListener;
import javafx.collections.ListChangeListener;
import javafx.scene.input.MouseEvent;
import javafx.event.Event;
import java.sql.Types;
import javafx.util.Pair;
import javafx.beans.value.ObservableValue;
import com.briverio.esalesanalyst.module.product.detail.insert.ProductInsert;
import com.briverio.esalesanalyst.module.supplier.detail.insert.SupplierInsert;
import javafx.event.ActionEvent;
import javafx.scene.Node;

/**
 * Each instance owns one form view. The helper objects below share the Model passed to the
 * constructor, and all form state lives in the fields that follow, which the listeners wired
 * during load read and write.
 */
public class PurchaseItemReturnInsert {
    /**
     * Returned by getView. The main layout and the overlay pane sit in it, and child product or
     * supplier forms are stacked onto it while they are open.
     */
    private final StackPane view;
    

    // --- UI Components ---
    public Label lblHeader;
    /**
     * Holds the save and reset buttons. It is first placed in hbxDesButton; on the non-desktop
     * layout it is added to vbxContent as well, which moves it there, because a JavaFX node can
     * have only one parent.
     */
    HBox hbxButton;
    private JFXButton
            btnClose;
    private JFXDatePicker dpkDate;
    
    /**
     * Created disabled and never enabled in this class, so its value changes only through the code
     * here: getPurchaseData sets it during an edit load, and clearFields and otherVariableAction
     * reset it to null. Its items are the distinct, sorted order numbers that checkOrderStatus
     * gathers.
     */
    private JFXComboBox<Integer> cboOrderNo;
    private JFXTextField txtSupplier;
    /**
     * Read-only display of the supplier's ledger sum. It is refreshed when a supplier is picked
     * from the popup, when an order fills in the supplier, and when the add-supplier form closes.
     */
    private JFXTextField txtSupplierCurrentBal;
    private JFXButton btnAddSupplier;
    /**
     * Entry point for single products. Choosing a suggestion or entering a barcode runs the
     * productAutoFill callback, which adds a row through getOrderDetailByProduct and then clears
     * this field.
     */
    private JFXTextField txtBarcode;
    private JFXButton btnAddProduct;
    private JFXTextField txtInvoiceNo;
    /**
     * Rows are PurchaseItemReturnInsertModel objects whose cells are controls. Validation and
     * every save step read their values straight from those controls, by row index, in table
     * order.
     */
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
    /**
     * Shows a delete icon per row; each row builder attaches a click handler that removes the
     * selected row and re-sums the table.
     */
    private TableColumn<PurchaseItemReturnInsertModel, MaterialDesignIconView> clmAction;
    private JFXButton btnSave;
    private JFXButton btnDiscard;
    private GridPane grdPanAmount;
    /**
     * Amount fields. Payable is derived from the hidden total, the advance, the discount and the
     * tax, and remaining is payable minus paid. The user types only the discounts, the tax and the
     * paid amount; advance, payable and remaining are read-only.
     */
    private JFXTextField txtAdvancePaid,
            txtDiscountInAmount,
            txtDiscountInPercentage,
            txtTax,
            txtPayableAmount,
            txtPaidAmount,
            txtRemainingAmount;
    private JFXComboBox<String> cboPaymentMethod;
    private JFXTextField txtDescription, txtBankName, txtSlipNo;
    /**
     * Never placed in the layout. It carries the sum of row totals, or of row amounts after a
     * delete, and its text listener recomputes payable, so it is the link between row edits and
     * the amount fields.
     */
    private TextField txtTotalAmount;
    /**
     * Must be set by the caller before the close button is used, because closeView removes view
     * from it. The initUI parameter with the same name is the form's own view, not this field.
     */
    public StackPane root;


    /**
     * pane is supplied by the caller and hidden again by closeView. paneForSupplier is this form's
     * own overlay, shown while a child product or supplier form sits on top.
     */
    public Pane pane, paneForSupplier;

    // --- Data/Properties ---
    public int purchaseId;
    /**
     * Id of the saved return being edited. It is read only when isEdit is true: by the runLater
     * block in load, by clearFields, saveRecord and onOrderNoChanged.
     */
    public int editPurchaseId;
    /**
     * Chooses between the insert and edit paths in saveRecord, and decides whether load and
     * clearFields reload the saved rows.
     */
    public boolean isEdit;
    /**
     * Written into the supplier field by getPurchaseData(int) at the start of an edit load.
     */
    public String supplierName;
    /**
     * Order number of the saved return. In edit mode, onOrderNoChanged reloads the saved rows
     * instead of the order's lines when the combo holds this value.
     */
    public int orderNo;

    // --- AutoComplete Popups ---
    private JFXAutoCompletePopup<String> productAutoList;
    /**
     * Each popup reference is replaced on every refill and set to null by its showing listener
     * once its field leaves the scene.
     */
    private JFXAutoCompletePopup<AnchorPane> supplierAutoList;

    private JFXAutoCompletePopup<AnchorPane> bankAutoList;

    /**
     * Description field plus the save and reset buttons. The payment method listener moves it
     * between grid row 2 and grid row 3.
     */
    HBox hbxDesButton;

    /**
     * Parallel arrays that snapshot the rows loaded for an edit, one entry per row in table order.
     * updateOverallStock reads the id, quantity and size entries to add the saved return back to
     * product stock. They stay null outside edit mode.
     */
    int[] productIdArray = null;
    double[] productQtyArray = null;
    String[] productSizeArray = null;
    String[] productBatch = null;
    LocalDate[] productExpiryDate = null;


    // --- Data Storage ---
    public final ObservableList<Integer> orderNoList = FXCollections.observableArrayList();


    public AtomicReference<Double> purchaseAmount;

    // --- Helpers ---
    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    /**
     * Creates the helpers from the shared model, then builds and loads the UI immediately, so the
     * constructor already queries the database. The edit-specific loading is deferred by load to
     * Platform.runLater.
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

    /**
     * Builds the layout into the given root, which is the form's own view. Every control is
     * created before load runs at the end, so all fields are non-null when listeners are attached.
     */
    private void initUI(StackPane root) {
        root.getStyleClass().add("form-root");
        // Stays true while the form is open; closeView sets it back to false.
        model.setShowDiscardAlert(true);

        VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("full-insert-form");

            //header
            HBox hbxHeader = new HBox();
            hbxHeader.setStyle("-fx-background-color: red;");
            hbxHeader.getStyleClass().add("hbxHeader");
            // The header text is the same translated key for new and edit returns; callers may
            // replace it through the public lblHeader field.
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

                    // Prompt only. The combo is disabled right away and gets its items later,
                    // inside the runLater block in load.
                    cboOrderNo = new JFXComboBox<>();
            cboOrderNo.setPromptText(hTrans.trans("order_no"));
            cboOrderNo.setDisable(true);

                    txtSupplier = new JFXTextField();
            // The F3 in the prompt matches the shortcut that load registers for this field with
            // fn.setShortcutKey. The F12 and F8 prompts below pair with their shortcuts in the
            // same way.
            txtSupplier.setPromptText(hTrans.trans("a_supplier_name") + " (F3)");
            HBox.setHgrow(txtSupplier, Priority.ALWAYS);

                    txtSupplierCurrentBal = new JFXTextField();
            txtSupplierCurrentBal.setPromptText(hTrans.trans("current_balance"));
            // Not editable and skipped by Tab, because it is only a display of the ledger balance.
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
            // Filled from the selected order's advance payment. getOrderDetailByOrderNo blanks it
            // when a return already exists for that order.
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

            // Hands the table, the key "tblPurchase" and all nineteen columns to the settings
            // manager. The list order here places sales tax, withholding tax and total before
            // retail, wholesale and comment, which differs from the declaration order.
            TableSettingsManager manager = new TableSettingsManager(model);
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
            // Any language name other than English gets the larger vertical gap of 24.
            if (model.getLanguageName().equals("English"))
                grdPanAmount.setVgap(16);
            else
                grdPanAmount.setVgap(24);

            txtDiscountInAmount = new JFXTextField();
            txtDiscountInAmount.setPromptText(hTrans.trans("disc_in_amount") + " (F12)");
            txtDiscountInAmount.setMaxWidth(Double.MAX_VALUE);
            // Grid positions are (column, row). Row 0 holds the two discount inputs and the tax,
            // row 1 payable, paid and remaining, and row 2 the payment method followed by either
            // the description box or the bank fields.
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
            // Payable is computed only by the listeners in otherVariableAction and the discount
            // and tax handlers, never typed.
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
            // The items are translated labels, so every later check compares against
            // hTrans.trans("cash") or hTrans.trans("bank"), while the header row stores the fixed
            // words Cash or Bank.
            cboPaymentMethod.getItems().addAll(hTrans.trans("cash"), hTrans.trans("bank"));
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
            // Binding managed to visible makes a hidden field give up its grid space, so cash mode
            // shows no gap where the bank fields would be.
            txtBankName.managedProperty().bind(txtBankName.visibleProperty());
            txtBankName.setVisible(false);
            grdPanAmount.add(txtBankName, 1, 2);
            GridPane.setHgrow(txtBankName, Priority.ALWAYS);

            txtSlipNo = new JFXTextField();
            txtSlipNo.setPromptText(hTrans.trans("slip_no"));
            txtSlipNo.setMaxWidth(Double.MAX_VALUE);
            txtSlipNo.managedProperty().bind(txtSlipNo.visibleProperty());
            txtSlipNo.setVisible(false);
            grdPanAmount.add(txtSlipNo, 2, 2);
            GridPane.setHgrow(txtSlipNo, Priority.ALWAYS);

            // Created here but never added to any layout; see the field comment.
            txtTotalAmount = new TextField();

            hbxButton = new HBox();
            hbxButton.getStyleClass().add("hbxRight");
            btnSave = new JFXButton(hTrans.trans("save"));
            btnDiscard = new JFXButton(hTrans.trans("reset"));
            hbxButton.getChildren().addAll(btnSave, btnDiscard);
            // Lets the description stretch inside hbxDesButton, with the buttons keeping their own
            // size.
            HBox.setHgrow(txtDescription, Priority.ALWAYS);

            hbxDesButton = new HBox();
            hbxDesButton.getChildren().addAll(txtDescription,hbxButton);
            hbxDesButton.setSpacing(10);
            // Starts at row 2, column 1, spanning two columns, over the cells of the hidden bank
            // name and slip fields. Choosing bank moves it to row 3 across all three columns.
            grdPanAmount.add(hbxDesButton, 1, 2, 2, 1);

            // A desktop run puts date, order and supplier in one row, puts the product fields
            // below, and keeps the buttons beside the description. Otherwise the fields are split
            // over more rows, and the add-product button gets its own right-aligned row.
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
                // Adding hbxButton here takes it out of hbxDesButton, so on this layout the
                // buttons appear below the grid.
                vbxContent.getChildren().addAll(vbxContentMain, tblPurchase, grdPanAmount,hbxButton);
            }

        vbxMain.getChildren().addAll(
                hbxHeader, vbxContent
        );

        // Transparent-backed overlay above the form, shown while a child insert form is open. It
        // is added after vbxMain, so it is drawn on top.
        paneForSupplier = new Pane();
        paneForSupplier.getStyleClass().add("back-pane");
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

    public StackPane getView() {
        return view;
    }

    /**
     * Rebuilds the product suggestion popup. The qty_status setting decides whether only products
     * with a positive quantity are offered. Each suggestion shows name and barcode separated by a
     * marker character, with the stock quantity beside it. Choosing or entering an item reduces
     * the field to its barcode, checks that the barcode exists, and for each matching product adds
     * a row through getOrderDetailByProduct unless compareBarcode rejects it.
     */
    private void productAutoFill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        ArrayList<AnchorPane> list = new ArrayList<>();
        // Clears and replaces any earlier popup, because this runs again each time the add-product
        // form closes.
        if (productAutoList != null) {
            productAutoList.getSuggestions().clear();
            productAutoList = null;
        }
        productAutoList = new JFXAutoCompletePopup<>();

        String qry1 = "SELECT qty_status FROM tbl_setting";
        String qtyStatus = null;
        String qry;
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qry1);
            if (rs.next()) {
                qtyStatus = rs.getString("qty_status");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        // Exact match on the stored setting text. Any other value, including no setting row, which
        // leaves qtyStatus null, lists every product.
        if (Objects.equals(qtyStatus, "Show products having Qty > 0")) {
            qry = "SELECT qty, p_name, barcode FROM tbl_product WHERE qty > 0";
        } else {
            qry = "SELECT qty, p_name, barcode FROM tbl_product";
        }
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            while (rs.next()) {
                // The marker character between name and barcode is what the selection callback
                // splits on, so both places must use the same character.
                Text lblProduct = new Text(rs.getString("p_name") + "ˑ" + "\n" + rs.getString("barcode"));
                Text lblQty = new Text("[Qty " + formatter.getQtyVal(rs.getDouble("qty")).toPlainString() + "]");
                list.add(sql.getListItem(lblProduct, lblQty));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        sql.setAutoList1(txtBarcode, list, productAutoList, () -> {
            String text = txtBarcode.getText();
            // Setting each piece in turn leaves the field holding the last piece, the text after
            // the marker. Typed text without the marker stays whole, so a barcode entered directly
            // also works.
            String[] textParts = text.split("ˑ");
            for (String textPart : textParts) {
                txtBarcode.setText(textPart);
            }
            //Validation------------------------------------------------------------------------
            if (productExists()) {
                try (Connection con = dbCon.getConnection();
                        PreparedStatement ps = con.prepareStatement("SELECT * FROM tbl_product Where barcode= ?")) {
                    ps.setString(1, txtBarcode.getText());
                    ResultSet rs = ps.executeQuery();
                    while (rs.next()) {
                        // Rejects a second row with this barcode only when that row's batch field
                        // is disabled, so a product without batches is added once, while a batch
                        // product can be added again for another batch.
                        if (compareBarcode()) {
                            //Get specific product-----
                            getOrderDetailByProduct(rs.getInt("id"));
                        }
                        txtBarcode.clear();
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                txtBarcode.clear();
                alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("is_product_not_exit"));
            }
        }, null);

        // When the barcode field leaves the scene graph the popup reference is dropped, and the
        // next fill builds a new one.
        TreeShowing.treeShowing(txtBarcode).addListener((observable, oldValue, showing)
                -> onProductAutoListShowing(observable, oldValue, showing));
    }

    /**
     * Wires listeners, fills the popups and the order list, then defers focus, shortcut keys,
     * combo items and the edit load to Platform.runLater. Those steps therefore run after the
     * constructor has returned, by which time the caller has set the public edit fields.
     */
    private void load() {
        otherVariableAction();
        productAutoFill();
        SQL sql = new SQL(model);
        sql.configDatePicker(dpkDate);
        Func fn = new Func(model);
        fn.showDateOnClicked(dpkDate);
        dpkDate.setValue(LocalDate.now());

        // Fills orderNoList now; the combo gets the values later, sorted and without repeats, in
        // the deferred block.
        checkOrderStatus();
        hView.buttonShortcut(btnSave, null, null, null, btnDiscard, null);

        Platform.runLater(() -> {
            txtBarcode.requestFocus();

            fn.setShortcutKey(txtDiscountInAmount, KeyCode.F12);
            fn.setShortcutKey(txtPaidAmount, KeyCode.F8);
            fn.setShortcutKey(txtSupplier, KeyCode.F3);
            fn.cursorSmoothScroll(tblPurchase);

            // Sorting before distinct keeps the combo ascending, and distinct drops repeats; for
            // example [7, 3, 7] becomes [3, 7].
            Collections.sort(orderNoList);
            List<Integer> finalOrderNoList = orderNoList
                    .stream()
                    .distinct()
                    .collect(Collectors.toList());
            cboOrderNo.getItems().addAll(finalOrderNoList);

            // Loads the saved rows, then snapshots each row's product id, returned quantity, size,
            // batch and expiry in table order. editPurchase later adds these quantities back to
            // product stock before subtracting the edited ones.
            if (isEdit) {
                getPurchaseData(editPurchaseId);
                ReturnValue rv = new ReturnValue();
                int index = 0;
                ObservableList<PurchaseItemReturnInsertModel> sel = tblPurchase.getItems();
                productIdArray = new int[sel.size()];
                productQtyArray = new double[sel.size()];
                productSizeArray = new String[sel.size()];
                productBatch = new String[sel.size()];
                productExpiryDate = new LocalDate[sel.size()];
                for (var model : sel) {
                    productIdArray[index] = model.getProductId();
                    productQtyArray[index] = rv.getValueDouble(model.getReceiveQty());
                    productSizeArray[index] = model.getSize().getText();
                    productBatch[index] = model.getBatchNo().getText();
                    productExpiryDate[index] = model.getExpiryDate().getValue();
                    index++;
                }
            }
            // Attached only after getPurchaseData has set the saved order number, so the edit load
            // itself does not fire onOrderNoChanged and rebuild the table.
            cboOrderNo.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue)
                    -> onOrderNoChanged(observable, oldValue, newValue));
        });
    }

    /**
     * True when at least one product has exactly the barcode field's text. SQL errors are logged
     * and count as not found.
     */
    private boolean productExists() {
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
     * Connects the amount fields into one recalculation chain and the buttons to their handlers.
     * Row totals feed txtTotalAmount. Its listener, like the discount and tax listeners, writes
     * payable, and a change to payable or paid writes remaining. The bank and supplier popups are
     * filled here as well.
     */
    private void otherVariableAction() {
        InputRestrict input = new InputRestrict();
        input.setFloatingPointValidation(txtDiscountInAmount);
        input.setFloatingPointValidation(txtDiscountInPercentage);
        input.setFloatingPointValidation(txtPaidAmount);
        input.setFloatingPointValidation(txtTax);

        cboOrderNo.setValue(null);
        // Cash hides and clears bank name and slip and puts the description box back in row 2.
        // Bank shows both fields in row 2 and moves the box to row 3 across all columns. The box
        // is removed before being re-added, because GridPane rejects adding a node that is already
        // its child.
        cboPaymentMethod.valueProperty().addListener((InvalidationListener) event -> {
            if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
                txtBankName.setVisible(false);
                txtBankName.clear();
                txtSlipNo.setVisible(false);
                txtSlipNo.clear();
                grdPanAmount.getChildren().remove(hbxDesButton);
                grdPanAmount.add(hbxDesButton, 1, 2, 2, 1);
            } else if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))) {
                txtBankName.setVisible(true);
                txtSlipNo.setVisible(true);
                grdPanAmount.getChildren().remove(hbxDesButton);
                grdPanAmount.add(hbxDesButton, 0, 3, 3, 1);
            }
        });

        btnClose.setOnAction(event -> closeView(event));

        ReturnValue rv = new ReturnValue();
        Formatter formatter = new Formatter();
        // Payable is total minus advance, minus a discount, plus tax. A non-zero discount amount
        // wins over a percentage, and the percentage is taken of total minus advance. Example:
        // total 1000, advance 200, 10% and tax 30 give 1000 - 200 - 80 + 30 = 750.
        txtTotalAmount.textProperty().addListener((InvalidationListener) observable -> {
            if (rv.getValueDouble(txtDiscountInAmount) != 0.0) {
                txtPayableAmount.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtTotalAmount) - rv.getValueDouble(txtAdvancePaid) - rv.getValueDouble(txtDiscountInAmount) + rv.getValueDouble(txtTax)).toPlainString());
            } else if (rv.getValueDouble(txtDiscountInPercentage) != 0.0) {
                double discountInPercentage = ((rv.getValueDouble(txtTotalAmount) - rv.getValueDouble(txtAdvancePaid)) * rv.getValueDouble(txtDiscountInPercentage)) / 100;
                txtPayableAmount.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtTotalAmount) - rv.getValueDouble(txtAdvancePaid) - discountInPercentage + rv.getValueDouble(txtTax)).toPlainString());
            } else if (rv.getValueDouble(txtTax) != 0.0) {
                txtPayableAmount.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtTotalAmount) - rv.getValueDouble(txtAdvancePaid) + rv.getValueDouble(txtTax)).toPlainString());
            } else {
                txtPayableAmount.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtTotalAmount) - rv.getValueDouble(txtAdvancePaid)).toPlainString());
            }
        });
        // Typing a discount amount disables the percentage field, and clearing it re-enables the
        // field; see onDiscountAmountChanged.
        txtDiscountInAmount.textProperty().addListener((observable, oldValue, newValue) ->
                onDiscountAmountChanged(formatter, rv, observable, oldValue, newValue));
        txtDiscountInPercentage.textProperty().addListener((observable, oldValue, newValue)
                -> onDiscountPercentageChanged(rv, formatter, observable, oldValue, newValue));
        // Tax changes recompute payable with the same precedence rule as the total listener above.
        txtTax.textProperty().addListener((observable, oldValue, newValue)
                -> updatePayableAmount(rv, formatter, observable, oldValue, newValue));
        // Remaining is payable minus paid; for example, payable 750 and paid 500 give 250.
        txtPayableAmount.textProperty().addListener((InvalidationListener) number -> {
            txtRemainingAmount.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtPayableAmount) - rv.getValueDouble(txtPaidAmount)).toPlainString());
        });
        txtPaidAmount.textProperty().addListener((observable, oldValue, newValue) ->
                updateRemainingAmount(formatter, rv, observable, oldValue, newValue));
        // Reset calls clearFields(true), so unlike the reset after a save it also sets the date
        // back to today.
        btnDiscard.setOnAction(event -> clearFieldsOnAction(event));
        btnSave.setOnAction(event -> saveRecord(event));
        // Both popups are rebuilt again after each save, so new bank balances and supplier
        // balances show up.
        bankAutoFill();
        supplierAutoFill();
        btnAddSupplier.setOnAction(event -> openSupplierInsert(formatter, event));
        btnAddProduct.setOnAction(event -> openProductInsert(event));

        // These three are computed fields, so Tab skips them.
        txtAdvancePaid.setFocusTraversable(false);
        txtPayableAmount.setFocusTraversable(false);
        txtRemainingAmount.setFocusTraversable(false);
    }

    /**
     * Each suggestion shows a bank's name and its balance: payments in minus payments out over its
     * statement rows. The join on bs.bank_name = b.id follows from statement rows storing the
     * bank's id in their bank_name column, as bankLedger writes it. Banks without statement rows
     * are left out by the inner join. No selection callback is set.
     */
    private void bankAutoFill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        if (bankAutoList != null) {
            bankAutoList.getSuggestions().clear();
            bankAutoList = null;
        }
        bankAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<AnchorPane> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT bank_name, SUM(payment_in) - SUM(payment_out) AS total FROM tbl_bank AS b INNER JOIN tbl_bank_statement AS bs ON bs.bank_name = b.id GROUP BY bank_name");
            while (rs.next()) {
                Text lblProduct = new Text(rs.getString("bank_name"));
                Text lblQty = new Text("[Bal " + formatter.getQtyVal(rs.getDouble("total")).toPlainString() + "]");
                list.add(sql.getListItem(lblProduct, lblQty));
            }
            sql.setAutoList1(txtBankName, list, bankAutoList, null, null);

            TreeShowing.treeShowing(txtBankName).addListener((observable, oldValue, showing)
                    -> onBankAutoListShowing(observable, oldValue, showing));
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Suggestions list every supplier with the sum of its ledger amounts. The left join keeps
     * suppliers with no entries, and their null sum reads as 0 because ResultSet.getDouble returns
     * 0 for SQL NULL.
     */
    private void supplierAutoFill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        ArrayList<AnchorPane> list = new ArrayList<>();
        if (supplierAutoList != null) {
            supplierAutoList.getSuggestions().clear();
            supplierAutoList = null;
        }
        supplierAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT name, SUM(sl.amount) AS amount FROM tbl_supplier AS s LEFT JOIN tbl_supplier_ledger AS sl ON s.id = sl.supplier_id GROUP BY s.name");
            while (rs.next()) {
                Text lblProduct = new Text(rs.getString("name"));
                Text lblQty = new Text("[Bal " + formatter.getAmtVal(rs.getDouble("amount")).toPlainString() + "]");
                list.add(sql.getListItem(lblProduct, lblQty));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        // On selection, the supplier's stored discount becomes the discount percentage and the
        // ledger sum becomes the current balance.
        sql.setAutoList1(txtSupplier, list, supplierAutoList, () -> {
            //Set discount
            try (Connection con = dbCon.getConnection();
                    PreparedStatement ps = con.prepareStatement("SELECT discount FROM tbl_supplier WHERE name = ?")) {
                ps.setString(1, txtSupplier.getText());
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    // Setting the percentage fires onDiscountPercentageChanged, which recomputes
                    // payable and, for a non-zero value, disables the discount amount field.
                    txtDiscountInPercentage.setText(formatter.getAmtVal(rs.getDouble("discount")).toPlainString());
                } else {
                    txtDiscountInPercentage.clear();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            //Set current bal
            try (Connection con = dbCon.getConnection();
                    PreparedStatement ps = con.prepareStatement("SELECT SUM(sl.amount) AS amount FROM tbl_supplier AS s LEFT JOIN tbl_supplier_ledger AS sl ON s.id = sl.supplier_id WHERE s.name = ?")) {
                ps.setString(1, txtSupplier.getText());
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    txtSupplierCurrentBal.setText(formatter.getAmtVal(rs.getDouble("amount")).toPlainString());
                } else {
                    txtSupplierCurrentBal.clear();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }, null);
        TreeShowing.treeShowing(txtSupplier).addListener((observable, oldValue, showing)
                -> onSupplierAutoListShowing(observable, oldValue, showing));
    }

    // Holds the batch number autocomplete popup created lazily for a row.
    static class Ref {

        /**
         * Null until the row's batch field is first shown. The showing handlers build the popup
         * when it is absent and drop the reference otherwise, so the next showing builds a fresh
         * one.
         */
        private JFXAutoCompletePopup<String> batchNoAutoList = null;
    }

    // Loads the lines of the selected order into the return table.
    private void getOrderDetailByOrderNo() {
        InputRestrict input = new InputRestrict();
        ReturnValue rv = new ReturnValue();
        Func fn = new Func(model);
        final Formatter formatter = new Formatter();

        // This is the table's own item list, so the clear on the next line also empties it, and
        // rows are then added to it directly.
        ObservableList<PurchaseItemReturnInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();
        tblPurchase.getItems().clear();

        try (Connection con = dbCon.getConnection()) {
            // One pass per order line. Each line gets the quantity still open for return, computed
            // further down, and becomes a row only when that quantity is above zero.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT o.product_id,o.qty, p.barcode, p.p_name, p.location, u.category_name, o.pur_price, o.qty FROM tbl_order_detail AS o INNER JOIN tbl_product AS p ON o.product_id = p.id INNER JOIN tbl_uom AS u ON u.id = p.uom WHERE order_no = " + cboOrderNo.getSelectionModel().getSelectedItem());
            while (rs.next()) {
                SQL sql = new SQL(model);

                int productId = rs.getInt("product_id");

                // Once an order supplies the supplier, the field is locked; clearFields unlocks
                // it.
                txtSupplier.setEditable(false);
                Label lblLocation = new Label();
                Label lblBarcode = new Label();
                Label lblProduct = new Label();
                TextField txtBatch = new TextField();
                ComboBox<String> cbxUom = new ComboBox<>();
                // Order lines start at size 1; their size field has no unit listener in this
                // method, so it stays 1 unless typed.
                TextField txtSize = new TextField("1");
                DatePicker dpkExpiryDate = new DatePicker();
                // Expiry dates are filled from stock records, not typed.
                dpkExpiryDate.setDisable(true);
                sql.configDatePicker(dpkExpiryDate);
                fn.showDateOnClicked(dpkExpiryDate);
                TextField txtPurPrice = new TextField();
                Label lblBkdQty = new Label();
                TextField txtRecQty = new TextField();
                TextField txtAmount = new TextField();
                TextField txtRetail = new TextField();
                TextField txtWholeSale = new TextField();
                TextField txtComment = new TextField();
                TextField txtSalesTax = new TextField();
                TextField txtWithholdingTax = new TextField();
                Label lblTotal = new Label();

                // Fills the row's unit choices before the order's unit name is set as the value.
                getProductUom(productId, cbxUom);

                MaterialDesignIconView btnDelete = new MaterialDesignIconView(MaterialDesignIcon.DELETE_FOREVER);

                lblLocation.setText(rs.getString("location"));
                lblBarcode.setText(rs.getString("barcode"));
                lblProduct.setText(rs.getString("p_name"));
                cbxUom.setValue(rs.getString("category_name"));
                lblBkdQty.setText(formatter.getQtyVal(rs.getDouble("qty")).toPlainString());
                txtPurPrice.setText(formatter.getAmtVal(rs.getDouble("pur_price")).toPlainString());

                try (Connection con1 = dbCon.getConnection()) {
                    // A match means the product is kept without batches. The batch field is
                    // disabled, focus moves from the barcode to the return quantity, and prices
                    // and expiry come from the latest opening, purchase or stock-in entry for the
                    // row's batch text, which is still empty here.
                    ResultSet rs4 = dbCon.csExecuteQuery(con1, "SELECT null FROM tbl_product WHERE product_type = 'Without Batch' AND barcode = " + sql.getPString(lblBarcode) + " AND p_name = " + sql.getPString(lblProduct));
                    if (rs4.next()) {
                        txtBatch.setDisable(true);
                        fn.switchFocus(tblPurchase, txtBarcode, new javafx.scene.control.DatePicker[]{dpkExpiryDate}, txtRecQty, txtBatch, txtPurPrice, txtRecQty, txtAmount, txtRetail, txtWholeSale, txtComment);

                        try (Connection con2 = dbCon.getConnection()) {
                            ResultSet rs7 = dbCon.csExecuteQuery(con2, "SELECT pl.sales_price, pl.whole_sale_price, comment, expiry_date FROM tbl_stock as s LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id AND s.batch_no = pl.batch_no AND s.batch_no = pl.batch_no WHERE product_id = '" + productId + "' and batch_no = " + sql.getPString(txtBatch) + " AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                            if (rs7.next()) {
                                txtRetail.setText(formatter.getAmtVal(rs7.getDouble("sales_price")).toPlainString());
                                txtWholeSale.setText(formatter.getAmtVal(rs7.getDouble("whole_sale_price")).toPlainString());
                                txtComment.setText(rs7.getString("comment"));
                                dpkExpiryDate.setValue(rs7.getDate("expiry_date") == null ? null : LocalDate.parse(rs7.getString("expiry_date")));
                            } else {
                                txtRetail.clear();
                                txtWholeSale.clear();
                                txtComment.clear();
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    } else {
                        // Batch products start focus on the batch field instead.
                        fn.switchFocus(tblPurchase, txtBarcode, new javafx.scene.control.DatePicker[]{dpkExpiryDate}, txtBatch, txtBatch, txtPurPrice, txtRecQty, txtAmount, txtRetail, txtWholeSale, txtComment);
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                try (Connection con1 = dbCon.getConnection()) {
                    // The order header supplies the advance payment, and its supplier id is used
                    // to fetch the supplier's name and ledger sum into the supplier fields. This
                    // runs once per order line.
                    ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT * FROM tbl_order where order_no = " + cboOrderNo.getSelectionModel().getSelectedItem());
                    while (rs1.next()) {
                        txtAdvancePaid.setText(formatter.getAmtVal(rs1.getDouble("adv_payment")).toPlainString());
                        try (Connection con2 = dbCon.getConnection()) {
                            ResultSet rs2 = dbCon.csExecuteQuery(con2, "SELECT SUM(amount) AS amt, s.name FROM tbl_supplier AS s INNER JOIN tbl_supplier_ledger AS sl ON sl.supplier_id = s.id where s.id = '" + rs1.getString("supplier_id") + "' GROUP BY s.name");
                            while (rs2.next()) {
                                txtSupplier.setText(rs2.getString("name"));
                                txtSupplierCurrentBal.setText(formatter.getAmtVal(rs2.getDouble("amt")).toPlainString());
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                try (Connection con2 = dbCon.getConnection()) {
                    // When any return already exists against this order, the advance field is
                    // blanked, so the advance reduces payable only on the first return for that
                    // order.
                    ResultSet rs5 = dbCon.csExecuteQuery(con2, "SELECT null FROM tbl_purchase_item_return, tbl_order WHERE tbl_order.order_no = tbl_purchase_item_return.order_no AND tbl_purchase_item_return.order_no = " + cboOrderNo.getSelectionModel().getSelectedItem());
                    if (rs5.next()) {
                        txtAdvancePaid.setText("");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                // Sums the quantities already returned against this order for the product; the
                // subtraction below then leaves the open quantity. Example: ordered 10 and
                // returned 4 and 2 earlier leaves 4.
                double qty = 0;
                try (Connection con1 = dbCon.getConnection()) {
                    ResultSet rs2 = dbCon.csExecuteQuery(con1, "SELECT * FROM tbl_product where p_name = " + sql.getPString(lblProduct) + " and barcode = " + sql.getPString(lblBarcode));
                    while (rs2.next()) {
                        try (Connection con2 = dbCon.getConnection()) {
                            ResultSet rs3 = dbCon.csExecuteQuery(con2, "SELECT rec_qty FROM tbl_purchase_item_return_detail WHERE order_no = " + cboOrderNo.getSelectionModel().getSelectedItem() + " AND product_id = '" + rs2.getString("id") + "'");
                            while (rs3.next()) {
                                qty = qty + rs3.getDouble("rec_qty");
                            }
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                try (Connection con1 = dbCon.getConnection()) {
                    // Latest opening, purchase or stock-in entry for this product and the row's
                    // batch text, joined with its price list. It fills retail, wholesale, comment
                    // and expiry, or clears the three text fields when nothing matches.
                    ResultSet rs6 = dbCon.csExecuteQuery(con1, "SELECT pl.sales_price, pl.whole_sale_price, comment, expiry_date FROM tbl_stock as s LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id AND s.batch_no = pl.batch_no AND s.batch_no = pl.batch_no WHERE product_id = '" + productId + "' and batch_no = " + sql.getPString(txtBatch) + " AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                    if (rs6.next()) {
                        txtRetail.setText(formatter.getAmtVal(rs6.getDouble("sales_price")).toPlainString());
                        txtWholeSale.setText(formatter.getAmtVal(rs6.getDouble("whole_sale_price")).toPlainString());
                        txtComment.setText(rs6.getString("comment"));
                        dpkExpiryDate.setValue(rs6.getDate("expiry_date") == null ? null : LocalDate.parse(rs6.getString("expiry_date")));
                    } else {
                        txtRetail.clear();
                        txtWholeSale.clear();
                        txtComment.clear();
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                // Example: the order line's quantity of 10 with 6 already returned shows 4 as
                // available.
                lblBkdQty.setText(formatter.getQtyVal(rv.getValueDouble(lblBkdQty.getText()) - qty).toPlainString());

                // The comment field is restricted to floating point input like the price fields,
                // and other handlers scale it by size as a number.
                input.setFloatingPointValidation(txtRecQty);
                input.setFloatingPointValidation(txtPurPrice);
                input.setFloatingPointValidation(txtRetail);
                input.setFloatingPointValidation(txtWholeSale);
                input.setFloatingPointValidation(txtComment);
                input.setFloatingPointValidation(txtAmount);
                input.setFloatingPointValidation(txtSalesTax);
                input.setFloatingPointValidation(txtWithholdingTax);

                // Size accepts digits only, since it is multiplied into quantities and prices.
                txtSize.addEventFilter(KeyEvent.KEY_TYPED, input.numeric_validation());

                // Links quantity, price and amount through CalcPriceOrTotal, the same helper the
                // other row builders use.
                new CalcPriceOrTotal(txtRecQty, txtPurPrice, txtAmount).applyPriceListener();

                // Any change to amount or either tax rate recomputes this row's total and the
                // table's sum through calcTotal.
                txtAmount.textProperty().addListener((observable, oldValue, newValue) -> onOrderAmountChanged(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal, observable, oldValue, newValue));
                txtSalesTax.textProperty().addListener((observable, oldValue, newValue) -> onOrderSalesTaxChanged(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal, observable, oldValue, newValue));
                txtWithholdingTax.textProperty().addListener((observable, oldValue, newValue) -> onOrderWithholdingTaxChanged(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal, observable, oldValue, newValue));

                // Removes the selected row and writes the sum of the remaining row amounts.
                btnDelete.setOnMouseClicked(event -> removeSelectedItemFromOrder(rv, formatter, event));

                // Registers a table-level delete action. It ignores the call when nothing is
                // selected (index -1), removes the row and re-sums the remaining amounts. The text
                // is written inside the loop, so it changes only while rows remain.
                fn.deleteTableRow(tblPurchase, () -> {
                    int selRow = tblPurchase.getSelectionModel().getSelectedIndex();
                    if (selRow < 0) {
                        return;
                    }
                    tblPurchase.getItems().remove(selRow);

                    double totalAmount = 0;
                    ObservableList<PurchaseItemReturnInsertModel> sel1 = tblPurchase.getSelectionModel().getTableView().getItems();
                    for (PurchaseItemReturnInsertModel model : sel1) {
                        totalAmount = totalAmount + rv.getValueDouble(model.getAmount().getText());
                        txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmount).toPlainString());
                    }
                });

                // Lines already fully returned, with 0 left, get no row.
                if(rv.getValueDouble(lblBkdQty.getText()) > 0) {
                    sel.add(new PurchaseItemReturnInsertModel(productId, lblLocation, lblBarcode, lblProduct, txtBatch, cbxUom, txtSize, dpkExpiryDate, txtPurPrice, lblBkdQty, txtRecQty, txtAmount, txtRetail, txtWholeSale, txtComment, 0, txtSalesTax, txtWithholdingTax, lblTotal, btnDelete));
                    tblPurchase.setItems(sel);
                }

                // One popup holder per row, so each batch field gets its own suggestion popup.
                Ref ref = new Ref();

                ArrayList<String> list = new ArrayList<>();

                try (Connection con1 = dbCon.getConnection()) {
                    // Distinct non-empty batch numbers from this product's stock entries become
                    // the batch suggestions.
                    ResultSet rs3 = dbCon.csExecuteQuery(con1, "SELECT DISTINCT(batch_no) as batch_no FROM tbl_stock as s WHERE product_id = '" + productId + "' AND batch_no != ''");
                    while (rs3.next()) {
                        list.add(rs3.getString("batch_no"));
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                // Builds the batch popup when the field first shows. Here the handler fills
                // retail, wholesale, comment and expiry without scaling by size.
                TreeShowing.treeShowing(txtBatch).addListener((observable, oldValue, newValue) -> showBatchNoAutoList(ref, sql, txtBatch, list, productId, txtRetail, formatter, txtWholeSale, txtComment, dpkExpiryDate, observable, oldValue, newValue));

                // The strings name model getters used elsewhere in this class, such as getSize and
                // getBatchNo, so they must stay in step with the model.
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

            // Reapplied on every load. PropertyValueFactory looks up each name on the row model by
            // JavaBean naming, so for example "bookedQuantity" reads getBookedQuantity, and the
            // available-quantity column shows the booked-quantity label.
            clmSrNo.setCellFactory(new LineNumbersCellFactory<>());

            clmLocation.setCellValueFactory(new PropertyValueFactory<>("location"));
            clmBarCode.setCellValueFactory(new PropertyValueFactory<>("barcode"));
            clmProduct.setCellValueFactory(new PropertyValueFactory<>("product"));
            clmSize.setCellValueFactory(new PropertyValueFactory<>("size"));
            clmBatchNo.setCellValueFactory(new PropertyValueFactory<>("batchNo"));
            clmUom.setCellValueFactory(new PropertyValueFactory<>("uom"));
            clmExpiryDate.setCellValueFactory(new PropertyValueFactory<>("expiryDate"));
            clmPurchasePrice.setCellValueFactory(new PropertyValueFactory<>("purchasePrice"));
            clmAvailQty.setCellValueFactory(new PropertyValueFactory<>("bookedQuantity"));
            clmReceiveQty.setCellValueFactory(new PropertyValueFactory<>("receiveQty"));
            clmAmount.setCellValueFactory(new PropertyValueFactory<>("amount"));
            clmRetailPrice.setCellValueFactory(new PropertyValueFactory<>("retail"));
            clmWholeSalePrice.setCellValueFactory(new PropertyValueFactory<>("wholeSale"));
            clmComment.setCellValueFactory(new PropertyValueFactory<>("comment"));
            clmSalesTax.setCellValueFactory(new PropertyValueFactory<>("salesTax"));
            clmWithholdingTax.setCellValueFactory(new PropertyValueFactory<>("withholdingTax"));
            clmTotal.setCellValueFactory(new PropertyValueFactory<>("total"));
            clmAction.setCellValueFactory(new PropertyValueFactory<>("action"));

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Adds one row for a product picked by barcode. With an order selected, booked quantity is the
     * ordered quantity minus what purchase detail rows already received on that order. With none
     * selected, the concatenated condition reads order_no = null, which matches no row, so
     * products without batches fall back to the price list, their whole stock sum and the latest
     * stock prices. The size and unit listeners are attached before the unit is set, so setting it
     * fills size and batch details.
     */
    private void getOrderDetailByProduct(int productId) {

        final SQL sql = new SQL(model);
        final Func fn = new Func(model);
        final InputRestrict input = new InputRestrict();
        final ReturnValue rv = new ReturnValue();
        final Formatter formatter = new Formatter();

        // The table's own item list; the new row is appended to it.
        ObservableList<PurchaseItemReturnInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();

        /* Create Dynamic Objects */
        final Label lblLocation = new Label();
        final Label lblBarcode = new Label();
        final Label lblProduct = new Label();
        final TextField txtBatch = new TextField();
        final ComboBox<String> cbxUom = new ComboBox<>();
        final TextField txtSize = new TextField();
        final DatePicker dpkExpiryDate = new DatePicker();
        // Expiry comes from stock records, so the picker is not editable.
        dpkExpiryDate.setDisable(true);
        sql.configDatePicker(dpkExpiryDate);
        fn.showDateOnClicked(dpkExpiryDate);
        final TextField txtPurPrice = new TextField();
        final Label lblBkdQty = new Label();
        final TextField txtRecQty = new TextField();
        final TextField txtAmount = new TextField();
        final TextField txtRetail = new TextField();
        final TextField txtWholeSale = new TextField();
        final TextField txtComment = new TextField();
        final TextField txtSalesTax = new TextField();
        final TextField txtWithholdingTax = new TextField();
        final Label lblTotal = new Label();

        // Fills the unit choices; the product's unit name is set as the value further down.
        getProductUom(productId, cbxUom);
        // AtomicReference gives the lambdas below a mutable holder that the size and batch
        // handlers update.
        AtomicReference<Double> quantity = new AtomicReference<>(0D);

        try (Connection con = dbCon.getConnection()) {

            // At most one product matches the id, so the loop body runs once or not at all.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id, location, p_name, barcode, category_name, product_type FROM tbl_product AS p LEFT JOIN tbl_uom AS u ON p.uom = u.id where p.id = '" + productId + "'");
            while (rs.next()) {

                /* Create Dynamic Objects */
                final MaterialDesignIconView btnDelete = new MaterialDesignIconView(MaterialDesignIcon.DELETE_FOREVER);

                lblLocation.setText(rs.getString("location"));
                lblBarcode.setText(rs.getString("barcode"));
                lblProduct.setText(rs.getString("p_name"));

                // Without-batch products disable the batch field and start focus on the return
                // quantity; batch products start on the batch field.
                if (rs.getString("product_type").equals("Without Batch")) {
                    txtBatch.setDisable(true);
                    fn.switchFocus(tblPurchase, txtBarcode, new javafx.scene.control.DatePicker[]{dpkExpiryDate}, txtRecQty, txtBatch, txtPurPrice, txtRecQty, txtAmount, txtRetail, txtWholeSale, txtComment);
                } else {
                    fn.switchFocus(tblPurchase, txtBarcode, new javafx.scene.control.DatePicker[]{dpkExpiryDate}, txtBatch, txtBatch, txtPurPrice, txtRecQty, txtAmount, txtRetail, txtWholeSale, txtComment);
                }

                /* Apply Inputs Restrictions - Business Logic */
                input.setFloatingPointValidation(txtRecQty);
                input.setFloatingPointValidation(txtPurPrice);
                input.setFloatingPointValidation(txtRetail);
                input.setFloatingPointValidation(txtWholeSale);
                input.setFloatingPointValidation(txtComment);
                input.setFloatingPointValidation(txtAmount);
                input.setFloatingPointValidation(txtSalesTax);
                input.setFloatingPointValidation(txtWithholdingTax);
                txtSize.addEventFilter(KeyEvent.KEY_TYPED, input.numeric_validation());

                /* Get Product Booked Qty Based On Order No - Dependent Objects */
                try (Connection con1 = dbCon.getConnection()) {
                    // Product must be on the selected order for this branch. Price and booked
                    // quantity then come from the order line.
                    ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT qty, pur_price FROM tbl_order_detail WHERE order_no = " + cboOrderNo.getSelectionModel().getSelectedItem() + " AND product_id = '" + productId + "'");
                    if (rs1.next()) {

                        lblBkdQty.setText(formatter.getQtyVal(rs1.getDouble("qty")).toPlainString());
                        txtPurPrice.setText(formatter.getAmtVal(rs1.getDouble("pur_price")).toPlainString());

                        /* Get Product Booked Qty Based On Purchase and Order No */
                        double qty = 0D;

                        try (Connection con2 = dbCon.getConnection()) {
                            // Sums rec_qty from purchase detail rows on this order for the
                            // product. The subtraction below leaves ordered minus received; for
                            // example, ordered 12 and received 5 leaves 7.
                            ResultSet rs3 = dbCon.csExecuteQuery(con2, "SELECT rec_qty FROM tbl_purchase_detail where order_no = " + cboOrderNo.getSelectionModel().getSelectedItem() + " AND product_id = '" + productId + "'");
                            while (rs3.next()) {
                                qty += rs3.getDouble("rec_qty");
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }

                        lblBkdQty.setText(formatter.getQtyVal(rv.getValueDouble(lblBkdQty.getText()) - qty).toPlainString());

                        // Runs before this row is added. With an empty table it returns true.
                        // Otherwise it is true only when some row has the same product name and
                        // exactly the same booked-quantity text; if not, batch, price and booked
                        // quantity are cleared.
                        if (!compareProductQty(lblProduct.getText(), lblBkdQty.getText())) {

                            txtBatch.clear();
                            txtPurPrice.clear();
                            lblBkdQty.setText("");

                        }

                    } else {

                        // Only products without batches get prices and stock here; batch products
                        // wait for a batch to be chosen from the popup.
                        if (txtBatch.isDisable()) {

                            /* Get Product Purchase Price From Price Table */
                            try (Connection con2 = dbCon.getConnection()) {
                                ResultSet rs3 = dbCon.csExecuteQuery(con2, "SELECT purchase_price FROM tbl_price_list WHERE p_id = '" + productId + "'");
                                if (rs3.next()) {
                                    txtPurPrice.setText(formatter.getAmtVal(rs3.getDouble("purchase_price")).toPlainString());
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }

                            /* Get Without Batch Product Records - Dependent Objects */
                            try (Connection con2 = dbCon.getConnection()) {
                                // The whole stock sum of the product, across all entries, becomes
                                // both the shown booked quantity and the quantity holder.
                                ResultSet rs3 = dbCon.csExecuteQuery(con2, "SELECT sum(quantity) as qty FROM tbl_stock WHERE product_id = '" + productId + "'");
                                if (rs3.next()) {
                                    quantity.set(rs3.getDouble("qty"));
                                    lblBkdQty.setText(formatter.getQtyVal(rs3.getDouble("qty")).toPlainString());
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }

                            /* Get Price Table for the Product If Exists */
                            try (Connection con2 = dbCon.getConnection()) {
                                ResultSet rs6 = dbCon.csExecuteQuery(con2, "SELECT pl.sales_price, pl.whole_sale_price, comment, expiry_date FROM tbl_stock as s LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id AND s.batch_no = pl.batch_no AND s.batch_no = pl.batch_no WHERE product_id = '" + productId + "' and batch_no = " + sql.getPString(txtBatch) + " AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                                if (rs6.next()) {
                                    txtRetail.setText(formatter.getAmtVal(rs6.getDouble("sales_price")).toPlainString());
                                    txtWholeSale.setText(formatter.getAmtVal(rs6.getDouble("whole_sale_price")).toPlainString());
                                    txtComment.setText(rs6.getString("comment"));
                                    dpkExpiryDate.setValue(rs6.getDate("expiry_date") == null ? null : LocalDate.parse(rs6.getString("expiry_date")));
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
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                /* Apply Event Listeners To Intercharge Amount via PurchasePrice and ReceiveQty fields */
                CalcPriceOrTotal cpt = new CalcPriceOrTotal(txtRecQty, txtPurPrice, txtAmount);
                cpt.applyPriceListener();

                /* Apply Event Listeners To the Following fields to calculate total */
                txtAmount.textProperty().addListener((observable, oldValue, newValue) -> onProductAmountChanged(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal, observable, oldValue, newValue));
                txtSalesTax.textProperty().addListener((observable, oldValue, newValue) -> onProductSalesTaxChanged(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal, observable, oldValue, newValue));
                txtWithholdingTax.textProperty().addListener((observable, oldValue, newValue) -> onProductWithholdingTaxChanged(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal, observable, oldValue, newValue));

                /* Delete table Row + Get Total */
                btnDelete.setOnMouseClicked((MouseEvent event1) -> removeSelectedItemFromProduct(rv, formatter, event1));
                fn.deleteTableRow(tblPurchase, () -> {
                    int selRow = tblPurchase.getSelectionModel().getSelectedIndex();
                    if (selRow < 0) {
                        return;
                    }
                    tblPurchase.getItems().remove(selRow);
                    double totalAmount = 0D;
                    ObservableList<PurchaseItemReturnInsertModel> sel1 = tblPurchase.getSelectionModel().getTableView().getItems();
                    for (PurchaseItemReturnInsertModel model : sel1) {
                        totalAmount = totalAmount + rv.getValueDouble(model.getAmount().getText());
                        txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmount).toPlainString());
                    }
                });

                /* Apply Value Listener on size */
                txtSize.textProperty().addListener((observable, oldValue, newValue) -> fillBatchDetails(rv, txtSize, productId, sql, txtBatch, txtRetail, formatter, txtWholeSale, txtComment, txtPurPrice, lblBkdQty, quantity, observable, oldValue, newValue));

                /* Apply Action Listeners */
                cbxUom.valueProperty().addListener((observable, oldValue, newValue) -> loadSizeOnUomChange(sql, cbxUom, productId, txtSize, observable, oldValue, newValue));

                // Setting the unit fires loadSizeOnUomChange, which writes the size, which in turn
                // fires fillBatchDetails. Both listeners are attached just above, so this one call
                // fills size, prices and booked quantity.
                cbxUom.setValue(rs.getString("category_name"));

                // The model takes the holder's value at this moment as a number; later sets by the
                // size or batch handlers do not reach it.
                sel.add(new PurchaseItemReturnInsertModel(productId, lblLocation, lblBarcode, lblProduct, txtBatch, cbxUom, txtSize, dpkExpiryDate, txtPurPrice, lblBkdQty, txtRecQty, txtAmount, txtRetail, txtWholeSale, txtComment, quantity.get(), txtSalesTax, txtWithholdingTax, lblTotal, btnDelete));
                tblPurchase.setItems(sel);

                /* Get Unique Batch No */
                Ref ref = new Ref();
                ArrayList<String> list = new ArrayList<>();
                try (Connection con1 = dbCon.getConnection()) {
                    ResultSet rs3 = dbCon.csExecuteQuery(con1, "SELECT DISTINCT(batch_no) as batch_no FROM tbl_stock as s WHERE product_id = '" + productId + "' AND batch_no != ''");
                    while (rs3.next()) {
                        list.add(rs3.getString("batch_no"));
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                // Builds the batch popup when the field first shows. Picking a batch runs the
                // duplicate check and fills prices, expiry and booked quantity.
                TreeShowing.treeShowing(txtBatch).addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> onOrderBatchNoShowing(ref, sql, txtBatch, list, lblProduct, productId, txtRetail, formatter, rv, txtSize, txtWholeSale, txtComment, txtPurPrice, dpkExpiryDate, lblBkdQty, quantity, observable, oldValue, newValue));

            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        /* Focus Apply On Textfields Focus Lost */
        fn.focusChangeOnTextFieldClick(txtSize, tblPurchase, "getSize");
        // These run after the loop even when no product matched, on controls that were then never
        // added to the table.
        fn.focusChangeOnTextFieldClick(txtBatch, tblPurchase, "getBatchNo");
        fn.focusChangeOnTextFieldClick(txtPurPrice, tblPurchase, "getPurchasePrice");
        fn.focusChangeOnTextFieldClick(txtRecQty, tblPurchase, "getReceiveQty");
        fn.focusChangeOnTextFieldClick(txtAmount, tblPurchase, "getAmount");
        fn.focusChangeOnTextFieldClick(txtRetail, tblPurchase, "getRetail");
        fn.focusChangeOnTextFieldClick(txtWholeSale, tblPurchase, "getWholeSale");
        fn.focusChangeOnTextFieldClick(txtComment, tblPurchase, "getComment");
        fn.focusChangeOnTextFieldClick(txtSalesTax, tblPurchase, "getSalesTax");
        fn.focusChangeOnTextFieldClick(txtWithholdingTax, tblPurchase, "getWithholdingTax");

        // Serial numbers come from the cell factory, not from the model.
        clmSrNo.setCellFactory(new LineNumbersCellFactory<>());

        this.clmLocation.setCellValueFactory(new PropertyValueFactory<>("location"));
        this.clmBarCode.setCellValueFactory(new PropertyValueFactory<>("barcode"));
        this.clmProduct.setCellValueFactory(new PropertyValueFactory<>("product"));
        this.clmSize.setCellValueFactory(new PropertyValueFactory<>("size"));
        this.clmBatchNo.setCellValueFactory(new PropertyValueFactory<>("batchNo"));
        this.clmUom.setCellValueFactory(new PropertyValueFactory<>("uom"));
        this.clmExpiryDate.setCellValueFactory(new PropertyValueFactory<>("expiryDate"));
        this.clmPurchasePrice.setCellValueFactory(new PropertyValueFactory<>("purchasePrice"));
        this.clmAvailQty.setCellValueFactory(new PropertyValueFactory<>("bookedQuantity"));
        this.clmReceiveQty.setCellValueFactory(new PropertyValueFactory<>("receiveQty"));
        this.clmAmount.setCellValueFactory(new PropertyValueFactory<>("amount"));
        this.clmRetailPrice.setCellValueFactory(new PropertyValueFactory<>("retail"));
        this.clmWholeSalePrice.setCellValueFactory(new PropertyValueFactory<>("wholeSale"));
        this.clmComment.setCellValueFactory(new PropertyValueFactory<>("comment"));
        this.clmSalesTax.setCellValueFactory(new PropertyValueFactory<>("salesTax"));
        this.clmWithholdingTax.setCellValueFactory(new PropertyValueFactory<>("withholdingTax"));
        this.clmTotal.setCellValueFactory(new PropertyValueFactory<>("total"));
        this.clmAction.setCellValueFactory(new PropertyValueFactory<>("action"));

        // Auto Scroll To Last Row
        tblPurchase.getItems().addListener((ListChangeListener<Object>) (c) -> {
            // ListChangeListener requires next() before wasAdded is queried. Each call to this
            // method adds another such listener to the same list.
            c.next();
            if (c.wasAdded()) {
                int size = tblPurchase.getItems().size();
                if (size > 0) {
                    // Scrolling to the last index keeps the newly added row visible.
                    tblPurchase.scrollTo(size - 1);
                }
            }
        });

    }

    /**
     * Rebuilds one row from the saved detail row at rs's current position. Size comes from packing
     * and the unit is fixed to the saved one. Batch, prices and expiry follow from stock and price
     * records, and a saved expiry overrides them. quantity holds the saved returned quantity,
     * which checkProductWiseQty subtracts so that only an increase needs stock. The row is
     * appended before the saved price is written.
     */
    private void getPurchaseData(ResultSet rs) {
        Formatter formatter = new Formatter();
        ReturnValue retVal = new ReturnValue();
        InputRestrict input = new InputRestrict();
        AtomicReference<Double> quantity = new AtomicReference<>();
        SQL sql = new SQL(model);
        Func fun = new Func(model);
        // The table's own item list; the row is appended to it.
        ObservableList<PurchaseItemReturnInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();
        try {
            int productId = rs.getInt("product_id");
            Label lblLocation = new Label();
            Label lblBarcode = new Label();
            Label lblProduct = new Label();
            TextField txtBatchNo = new TextField();
            ComboBox<String> cbxUom = new ComboBox<>();
            TextField txtSize = new TextField();
            txtSize.setText("1");
            DatePicker dpkExpiryDate = new DatePicker();
            dpkExpiryDate.setDisable(true);
            sql.configDatePicker(dpkExpiryDate);
            fun.showDateOnClicked(dpkExpiryDate);
            Label lblBkdQty = new Label();
            TextField txtReturnQty = new TextField();
            TextField txtPurPrice = new TextField();
            TextField txtAmount = new TextField();
            TextField txtRetail = new TextField();
            TextField txtWholeSale = new TextField();
            TextField txtComment = new TextField();
            TextField txtSalesTax = new TextField();
            TextField txtWithholdingTax = new TextField();
            Label lblTotal = new Label();

            // Fills the unit choices; the saved unit is selected and locked further down.
            getProductUom(productId, cbxUom);
            MaterialDesignIconView btnDelete = new MaterialDesignIconView(MaterialDesignIcon.DELETE_FOREVER);
            try (Connection con = dbCon.getConnection()) {
                // Location, barcode and name come from the product record, since the detail row
                // stores only the product id.
                ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT p.barcode, p.location, p.p_name FROM tbl_product AS p "
                        + "WHERE p.id = '" + rs.getString("product_id") + "'");
                while (rs1.next()) {
                    lblLocation.setText(rs1.getString("location"));
                    lblBarcode.setText(rs1.getString("barcode"));
                    lblProduct.setText(rs1.getString("p_name"));
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            // Written before the size listener is attached; see the comment below.
            txtSize.setText(rs.getString("packing"));
            // Sales tax and withholding tax rates are restored from the detail row as saved.
            txtSalesTax.setText(formatter.getPurPriceVal((rs.getDouble("sales_tax")))
                    .toPlainString());
            txtWithholdingTax.setText(formatter.getPurPriceVal((rs.getDouble("wht_tax")))
                    .toPlainString());

            // Attached only after the packing value is written on the line above, so loading the
            // row does not fire the size handler. Typing a new size afterwards goes through
            // loadPriceDetailsOnSizeChange with the batch, price and quantity fields.
            txtSize.textProperty().addListener((observable, oldValue, newValue)
                    -> loadPriceDetailsOnSizeChange(retVal, txtSize, productId, sql, txtBatchNo, txtRetail, formatter,
                            txtWholeSale, txtComment, txtPurPrice, lblBkdQty, quantity, observable, oldValue, newValue));

            try (Connection con1 = dbCon.getConnection()) {
                // The saved unit id is turned back into its name and the combo is locked, so an
                // edited row keeps its unit.
                ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT category_name FROM tbl_uom WHERE id = " + rs.getInt("uom"));
                while (rs1.next()) {
                    cbxUom.setValue(rs1.getString("category_name"));
                    cbxUom.setDisable(true);
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            // The saved returned quantity goes back into the quantity field.
            txtReturnQty.setText(formatter.getAmtVal((rs.getDouble("rec_qty")))
                    .toPlainString());
            // products without batch skip the batch field in the focus order
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs2 = dbCon.csExecuteQuery(con, "SELECT id, p_name, barcode, category_name, product_type "
                        + "FROM tbl_product AS p LEFT JOIN tbl_uom AS u ON p.uom = u.id where p.id = '" + productId + "'");
                while (rs2.next()) {
                    if (rs2.getString("product_type").equals("Without Batch")) {
                        txtBatchNo.setDisable(true);
                        fun.switchFocus(tblPurchase, txtBarcode, new javafx.scene.control.DatePicker[]{dpkExpiryDate}, txtReturnQty, txtBatchNo, txtPurPrice, txtReturnQty, txtAmount, txtRetail, txtWholeSale, txtComment);
                    } else {
                        fun.switchFocus(tblPurchase, txtBarcode, new javafx.scene.control.DatePicker[]{dpkExpiryDate}, txtBatchNo, txtBatchNo, txtPurPrice, txtReturnQty, txtAmount, txtRetail, txtWholeSale, txtComment);
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Set before the price query below, which looks up this batch.
            txtBatchNo.setText(rs.getString("batch_no"));

            // Latest opening, purchase or stock-in entry for this product and batch, with its
            // price list values.
            try (Connection con = dbCon.getConnection();
                    PreparedStatement ps7 = con.prepareStatement("SELECT pl.sales_price, pl.whole_sale_price, comment, expiry_date FROM tbl_stock as s "
                            + "LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id AND s.batch_no = pl.batch_no AND s.batch_no = pl.batch_no AND s.batch_no = pl.batch_no "
                            + "WHERE product_id = ? and batch_no = ? "
                            + "AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1")) {
                ps7.setInt(1, productId);
                ps7.setString(2, txtBatchNo.getText());
                ResultSet rs7 = ps7.executeQuery();
                if (rs7.next()) {
                    // Values are multiplied by the row's size; for example, sales price 5 at size
                    // 12 shows 60 before formatting.
                    txtRetail.setText(formatter.getAmtVal((rs7.getDouble("sales_price") * retVal.getValueDouble(txtSize)))
                            .toPlainString());
                    txtWholeSale.setText(formatter.getAmtVal((rs7.getDouble("whole_sale_price") * retVal.getValueDouble(txtSize)))
                            .toPlainString());
                    txtComment.setText(formatter.getAmtVal((rs7.getDouble("comment") * retVal.getValueDouble(txtSize)))
                            .toPlainString());
                    // ResultSet.getDate returns null for SQL NULL; otherwise the text form is
                    // parsed as an ISO date.
                    dpkExpiryDate.setValue(rs7.getDate("expiry_date") == null
                            ? null
                            : LocalDate.parse(rs7.getString("expiry_date")));
                } else {
                    txtRetail.clear();
                    txtWholeSale.clear();
                    txtComment.clear();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Holds the saved return quantity, which the model receives when the row is created
            // below.
            quantity.set(rs.getDouble("rec_qty"));
            // A saved expiry date overrides the one taken from the stock record.
            if (rs.getString("expiry_date") != null) {
                dpkExpiryDate.setValue(LocalDate.parse(rs.getString("expiry_date")));
            }

            // Shows the full ordered quantity for this line, without subtracting earlier returns.
            // With no order selected the condition reads order_no = null, matches nothing, and the
            // label keeps its empty text.
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs3 = dbCon.csExecuteQuery(con, "SELECT qty, pur_price FROM tbl_order_detail "
                        + "WHERE order_no = " + cboOrderNo.getSelectionModel().getSelectedItem() + " "
                        + "AND product_id = '" + productId + "'");

                if (rs3.next()) {
                    lblBkdQty.setText(formatter.getQtyVal((rs3.getDouble("qty")))
                            .toPlainString());
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // The comment field is restricted to floating point input like the price fields.
            input.setFloatingPointValidation(txtReturnQty);
            input.setFloatingPointValidation(txtPurPrice);
            input.setFloatingPointValidation(txtRetail);
            input.setFloatingPointValidation(txtWholeSale);
            input.setFloatingPointValidation(txtComment);
            input.setFloatingPointValidation(txtAmount);
            input.setFloatingPointValidation(txtSalesTax);
            input.setFloatingPointValidation(txtWithholdingTax);

            // Digits only; typed sizes then go through loadPriceDetailsOnSizeChange.
            txtSize.addEventFilter(KeyEvent.KEY_TYPED, input.numeric_validation());

            // Added to the table before the listeners below, so the summing loop and calcTotal
            // already see this row.
            sel.add(new PurchaseItemReturnInsertModel(productId, lblLocation, lblBarcode, lblProduct, txtBatchNo, cbxUom, txtSize, dpkExpiryDate, txtPurPrice,
                    lblBkdQty, txtReturnQty, txtAmount, txtRetail, txtWholeSale, txtComment, quantity.get(), txtSalesTax, txtWithholdingTax, lblTotal, btnDelete));

            // Attached before the saved price is written on the next lines, so its listeners see
            // that change.
            CalcPriceOrTotal cpt = new CalcPriceOrTotal(txtReturnQty, txtPurPrice, txtAmount);
            cpt.applyPriceListener();
            txtPurPrice.setText(formatter.getAmtVal((rs.getDouble("pur_price")))
                    .toPlainString());

            // Sums every row's amount into the hidden total, which in turn recomputes payable.
            double TotalAmount = 0;

            { // total of all row amounts
                // Written inside the loop, so with no rows the field is left unchanged.
                ObservableList<PurchaseItemReturnInsertModel> sel1 = tblPurchase.getSelectionModel().getTableView().getItems();
                for (PurchaseItemReturnInsertModel model1 : sel1) {
                    TotalAmount = TotalAmount + retVal.getValueDouble(model1.getAmount().getText());
                    txtTotalAmount.setText(formatter.getValWithoutDecimal(TotalAmount).toPlainString());
                }
            }
            // Deferred with Platform.runLater, so calcTotal runs after the current text change and
            // the other listeners on it have finished, and reads settled values.
            txtAmount.textProperty().addListener((InvalidationListener) observable -> {
                Platform.runLater(()
                        -> calcTotal(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal)
                );
            });

            // Either tax rate changing recomputes this row's total and the table's sum.
            txtSalesTax.textProperty().addListener((observable, oldValue, newValue)
                    -> recalcTotalOnTaxChange(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal, observable, oldValue, newValue));
            txtWithholdingTax.textProperty().addListener((observable, oldValue, newValue)
                    -> recalcTotalOnTaxChange(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal, observable, oldValue, newValue));

            // Removes the selected row, re-sums amounts and clears the total when the table
            // becomes empty.
            btnDelete.setOnMouseClicked((MouseEvent event) -> onDeletePurchaseRow(retVal, formatter, event));
            Func fn = new Func(model);
            // Same steps as the icon handler, with a guard for no selection (index -1).
            fn.deleteTableRow(tblPurchase, () -> {
                int selRow = tblPurchase.getSelectionModel().getSelectedIndex();
                if (selRow < 0) {
                    return;
                }
                tblPurchase.getItems().remove(selRow);

                double totalAmountForDelete = 0;
                int as = tblPurchase.getItems().size();
                for (int i = 0; i < as; i++) {
                    PurchaseItemReturnInsertModel model1 = tblPurchase.getItems().get(i);
                    totalAmountForDelete += retVal.getValueDouble(model1.getAmount().getText());
                }
                txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmountForDelete).toPlainString());
                if (tblPurchase.getItems().isEmpty()) {
                    txtTotalAmount.clear();
                }
            });
            // One popup holder per row for the batch suggestions.
            Ref ref = new Ref();
            ArrayList<String> list = new ArrayList<>();
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs3 = dbCon.csExecuteQuery(con, "SELECT DISTINCT(batch_no) as batch_no FROM tbl_stock as s WHERE product_id = '" + productId + "' AND batch_no != ''");
                while (rs3.next()) {
                    list.add(rs3.getString("batch_no"));
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            // Picking a batch reloads retail, wholesale, comment and expiry for it, scaled by the
            // row's size.
            TreeShowing.treeShowing(txtBatchNo).addListener((observable, oldValue, newValue)
                    -> onPurchaseBatchNoShowing(ref, sql, txtBatchNo, list, productId, txtRetail, formatter, retVal,
                            txtSize, txtWholeSale, txtComment, dpkExpiryDate, observable, oldValue, newValue));
            // sel is already the table's item list, so this hands the same list back.
            tblPurchase.setItems(sel);

            // The strings name model getters used elsewhere in this class and must stay in step
            // with the model.
            fn.focusChangeOnTextFieldClick(txtSize, tblPurchase, "getSize");
            fn.focusChangeOnTextFieldClick(txtBatchNo, tblPurchase, "getBatchNo");
            fn.focusChangeOnTextFieldClick(txtPurPrice, tblPurchase, "getPurchasePrice");
            fn.focusChangeOnTextFieldClick(txtReturnQty, tblPurchase, "getReceiveQty");
            fn.focusChangeOnTextFieldClick(txtAmount, tblPurchase, "getAmount");
            fn.focusChangeOnTextFieldClick(txtRetail, tblPurchase, "getRetail");
            fn.focusChangeOnTextFieldClick(txtWholeSale, tblPurchase, "getWholeSale");
            fn.focusChangeOnTextFieldClick(txtComment, tblPurchase, "getComment");
            fn.focusChangeOnTextFieldClick(txtSalesTax, tblPurchase, "getSalesTax");
            fn.focusChangeOnTextFieldClick(txtWithholdingTax, tblPurchase, "getWithholdingTax");

            // Column bindings are the same as in the other row builders; PropertyValueFactory
            // resolves each name on the model by JavaBean naming.
            clmSrNo.setCellFactory(new LineNumbersCellFactory<>());
            clmLocation.setCellValueFactory(new PropertyValueFactory<>("location"));
            clmBarCode.setCellValueFactory(new PropertyValueFactory<>("barcode"));
            clmProduct.setCellValueFactory(new PropertyValueFactory<>("product"));
            clmSize.setCellValueFactory(new PropertyValueFactory<>("size"));
            clmBatchNo.setCellValueFactory(new PropertyValueFactory<>("batchNo"));
            clmUom.setCellValueFactory(new PropertyValueFactory<>("uom"));
            clmExpiryDate.setCellValueFactory(new PropertyValueFactory<>("expiryDate"));
            clmPurchasePrice.setCellValueFactory(new PropertyValueFactory<>("purchasePrice"));
            clmAvailQty.setCellValueFactory(new PropertyValueFactory<>("bookedQuantity"));
            clmReceiveQty.setCellValueFactory(new PropertyValueFactory<>("receiveQty"));
            clmAmount.setCellValueFactory(new PropertyValueFactory<>("amount"));
            clmRetailPrice.setCellValueFactory(new PropertyValueFactory<>("retail"));
            clmWholeSalePrice.setCellValueFactory(new PropertyValueFactory<>("wholeSale"));
            clmComment.setCellValueFactory(new PropertyValueFactory<>("comment"));
            clmSalesTax.setCellValueFactory(new PropertyValueFactory<>("salesTax"));
            clmWithholdingTax.setCellValueFactory(new PropertyValueFactory<>("withholdingTax"));
            clmTotal.setCellValueFactory(new PropertyValueFactory<>("total"));
            clmAction.setCellValueFactory(new PropertyValueFactory<>("action"));

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns false, and clears the barcode field, when the table already has a row with the typed
     * barcode whose batch field is disabled, meaning a product without batches. An empty table
     * returns true.
     */
    private boolean compareBarcode() {
        boolean compareItems = true;
        int as = tblPurchase.getItems().size();
        String ItemName = txtBarcode.getText();
        for (int i = 0; i < as; i++) {
            PurchaseItemReturnInsertModel model = tblPurchase.getItems().get(i);
            String Item = model.getBarcode().getText();
            // Barcodes are compared as exact text.
            if (ItemName.equals(Item) && model.getBatchNo().isDisable()) {
                compareItems = false;
                txtBarcode.clear();
                break;
            }
        }
        return compareItems;
    }

    /**
     * An empty table returns true. Otherwise the result is true only when some row has the same
     * product name and exactly the same booked-quantity text; each non-matching row sets false
     * until a match breaks out.
     */
    private boolean compareProductQty(String pName, String qty) {
        boolean compareItems = true;
        int as = tblPurchase.getItems().size();
        for (int i = 0; i < as; i++) {
            PurchaseItemReturnInsertModel model = tblPurchase.getItems().get(i);
            String Item = model.getProduct().getText();
            String bkdQty = model.getBookedQuantity().getText();
            // Text comparison, so "5" and "5.00" do not match.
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
     * Replaces the unit list with the product's base unit name and secondary unit name, in that
     * order.
     */
    private void getProductUom(int productId, ComboBox<String> cbxUom) {
        cbxUom.getItems().clear();
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT bUnit.category_name AS baseUnit, secUnit.category_name AS secUnit "
                + "FROM tbl_product AS p "
                + "LEFT JOIN tbl_uom AS bUnit ON bUnit.id = p.uom "
                + "LEFT JOIN tbl_uom AS secUnit ON secUnit.id = p.sec_unit "
                + "WHERE p.id = " + productId);
            if (rs.next()) {
                // Both names come from LEFT JOINs on the product's uom and sec_unit columns.
                cbxUom.getItems().addAll(rs.getString("baseUnit"), rs.getString("secUnit"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Resets the form for the next entry. status true also resets the date to today, while saves
     * pass false to keep it. The order list is rebuilt from the database, so orders fully returned
     * by the save drop out. In edit mode the saved return and its snapshot arrays are loaded
     * again.
     */
    private void clearFields(boolean status) {
        if (status) {
            dpkDate.setValue(LocalDate.now());
        }
        cboOrderNo.setValue(null);
        txtSupplier.clear();
        txtSupplierCurrentBal.clear();
        // Unlocks the supplier field that loading an order locked.
        txtSupplier.setEditable(true);
        txtBarcode.clear();
        txtInvoiceNo.clear();
        txtAdvancePaid.clear();
        txtDiscountInAmount.clear();
        txtTax.clear();
        txtDiscountInPercentage.clear();
        txtPayableAmount.clear();
        txtPaidAmount.clear();
        txtRemainingAmount.clear();
        cboPaymentMethod.setValue(hTrans.trans("cash"));
        txtDescription.clear();
        tblPurchase.getItems().clear();
        cboOrderNo.requestFocus();
        // Clears the old order numbers and combo items, then refills the list from the database.
        checkOrderStatus();
        // Sorting before distinct keeps the combo ascending.
        Collections.sort(orderNoList);
        List<Integer> finalOrderNo = orderNoList.stream()
            .distinct()
            .collect(Collectors.toList());
        cboOrderNo.getItems().addAll(finalOrderNo);
        // Same snapshot as in load, taken again because the reloaded rows are new model objects.
        if (isEdit) {
            getPurchaseData(editPurchaseId);
            ReturnValue rv = new ReturnValue();
            int index = 0;
            ObservableList<PurchaseItemReturnInsertModel> sel = tblPurchase.getItems();
            productIdArray = new int[sel.size()];
            productQtyArray = new double[sel.size()];
            productSizeArray = new String[sel.size()];
            productBatch = new String[sel.size()];
            productExpiryDate = new LocalDate[sel.size()];
            for (PurchaseItemReturnInsertModel model : sel) {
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
     * True when another row has the same product name and the same non-empty batch text as the
     * given field. An empty batch never counts as a duplicate.
     */
    private boolean productWithBatchExists(String product, TextField txtBatch) {
        int rows = tblPurchase.getItems().size();
        for (int i = 0; i < rows; i++) {
            PurchaseItemReturnInsertModel model = tblPurchase.getItems().get(i);
            TextField txtBatch1 = model.getBatchNo();
            String product1 = model.getProduct().getText();
            String batch = model.getBatchNo().getText();
            // Reference comparison skips the row that owns this batch field, so a row never
            // matches itself.
            if (txtBatch != txtBatch1) {
                if (!txtBatch.getText().isEmpty()) {
                    if (product.equals(product1) && txtBatch.getText().equals(batch)) {
                        return true;
                    }
                }

            }
        }
        return false;
    }

    /**
     * Checks each row's return quantity against the batch's stock and shows every shortfall in one
     * numbered alert. Returns false when any row is short.
     */
    private boolean isQtyGreater() {
        Formatter formatter = new Formatter();
        StringBuilder msg = new StringBuilder();
        int num = 0;
        ReturnValue rv = new ReturnValue();
        ObservableList<PurchaseItemReturnInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();
        int rows = tblPurchase.getItems().size();
        for (int j = 0; j < rows; j++) {
            PurchaseItemReturnInsertModel model = sel.get(j);
            // Stock is matched by product name and batch text, summed over all stock entries.
            try (Connection con = dbCon.getConnection();
                PreparedStatement ps = con.prepareStatement("SELECT SUM(quantity) as quantity FROM tbl_stock as s INNER JOIN tbl_product as p ON s.product_id = p.id "
                    + "WHERE p_name = ? AND batch_no = ?")) {
                ps.setString(1, model.getProduct().getText());
                ps.setString(2, model.getBatchNo().getText());
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    // Stock entries hold return quantity times size (see insertCompleteStock), so
                    // the sum is divided by the row's size before comparing. Example: 120 in stock
                    // at size 12 allows 10, and a return of 11 is reported.
                    if (rv.getValueDouble(model.getReceiveQty()) > rs.getDouble("quantity") / rv.getValueDouble(model.getSize().getText())) {
                        num++;
                        if ("English".equals(this.model.getLanguageName())) {
                            msg
                                .append(num)
                                .append(". Product \"")
                                .append(model.getProduct().getText())
                                .append("\" with BatchNo \"")
                                .append(model.getBatchNo().getText())
                                .append("\" have only available Qty of ")
                                .append(formatter.getQtyVal(rs.getDouble("quantity") / rv.getValueDouble(model.getSize().getText())).toPlainString())
                                .append("\n");
                        } else {
                            msg
                                .append(num)
                                .append(". Product \"")
                                .append(model.getProduct().getText())
                                .append("\" with BatchNo \"")
                                .append(model.getBatchNo().getText())
                                .append("\" have only available Qty of ")
                                .append(formatter.getQtyVal(rs.getDouble("quantity") / rv.getValueDouble(model.getSize().getText())).toPlainString())
                                .append("\n");
                        }
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

        }
        // Any reported row blocks the save.
        if (!msg.toString().equals("")) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), msg.toString());
            return false;
        }
        return true;
    }


    /**
     * Validates, checks that the supplier exists, then runs the new-return steps or hands over to
     * editPurchase. On success it alerts, clears the form keeping the date, refreshes both popups
     * and fires the model's refresh button.
     */
    private void saveRecord(Event event) {
        if (isNotFieldsEmpty()) {
            ReturnValue rv = new ReturnValue();
            // Supplier names must match an existing supplier exactly; otherwise an error alert is
            // shown and nothing is written.
            if (isSupplierExit()) {
                if (!isEdit) {
                    if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
                        // Stock shortfalls stop the save before anything is written.
                        if (isQtyGreater()) {
                            // Must run first, because it sets purchaseId, which every later step
                            // uses to tag its rows.
                            savePurchase();
                            // startRow 0 inserts every table row.
                            savePurchaseDetail(purchaseId, 0);
                            // Lowers each product's quantity by return quantity times size.
                            updateStock();
                            insertCompleteStock(purchaseId, 0);
                            // A cash register entry is written only for a positive paid amount.
                            if (!txtPaidAmount.getText().isEmpty() && rv.getValueDouble(txtPaidAmount) > 0) {
                                cashRegister(purchaseId);
                            }
                            // The supplier ledger entry is always written, with the negated
                            // remaining amount.
                            supplierLedger(purchaseId);
                            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                            // Passes false so the date entered for this return stays for the next
                            // one.
                            clearFields(false);
                            supplierAutoFill();
                            bankAutoFill();

                            model.getBtnRefresh().fire();
                        }
                    } else {
                        if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))) {
                            if (isQtyGreater()) {
                                savePurchase();
                                savePurchaseDetail(purchaseId, 0);
                                updateStock();
                                insertCompleteStock(purchaseId, 0);
                                if (!txtPaidAmount.getText().isEmpty() && rv.getValueDouble(txtPaidAmount) > 0) {
                                    bankLedger(purchaseId);
                                }
                                supplierLedger(purchaseId);
                                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                                clearFields(false);
                                supplierAutoFill();
                                bankAutoFill();

                                model.getBtnRefresh().fire();
                            }
                        }
                    }
                } else if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
                    editPurchase(editPurchaseId);
                } else if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))) {
                    editPurchase(editPurchaseId);
                }

            } else if ("English".equals(model.getLanguageName())) {
                // English text for English users; other languages get a fixed message in the next
                // branch.
                alerts.showErrorAlert(hTrans.trans("a_title_error_save"), "Supplier name does not exists");
            } else {
                alerts.showErrorAlertUrdu("", "فروخت کارموجود نہیں ہے");
            }
        }
    }


    /**
     * Order matters. The old detail, stock, cash, bank and ledger ids are read before anything
     * changes. updateOverallStock then adds the saved quantities back to product stock, the detail
     * and stock rows are matched to table rows by position, and updateStock subtracts the edited
     * quantities. Example: qty 94 after a saved return of 2 at size 6 goes to 106, and an edited
     * return of 3 at size 6 leaves 88.
     */
    private void editPurchase(int purchaseId) {
        if (checkProductWiseQty()) {
            int tableRow = tblPurchase.getItems().size();
            // Detail ids are later paired with table rows by list index.
            ArrayList<Integer> purchaseDetailIds = getPurchaseDetailIds(purchaseId);
            int purchaseRow = purchaseDetailIds.size();
            int cashRegisterId = getCashRegisterId(purchaseId);
            int bankStatementId = getBankStatementId(purchaseId);
            int supplierLedgerId = getSupplierLedgerId(purchaseId);
            // Uses the snapshot arrays filled by the edit load, so it needs isEdit to have been
            // true when the form loaded.
            updateOverallStock();
            // Stock entry ids for this return, found by their PIR tag, paired with table rows by
            // index.
            ArrayList<Integer> stockIds = getStockDetailIds(purchaseId);
            int stockRow = stockIds.size();

            //update purchase return detail
            purchaseDetailUpdate(purchaseDetailIds, purchaseRow, tableRow, purchaseId);
            //update purchase return
            updatePurchase(purchaseId);
            // Runs after the detail rows so both tables hold the same row count.
            stockDetailUpdate(stockIds, stockRow, tableRow, purchaseId);
            updateStock();
            supplierLedgerUpdate(purchaseId, supplierLedgerId);
            // A switch of payment method deletes the other method's entry and writes or updates
            // this one. An id of 0 stands for no entry found.
            if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))) {

                deleteCashRegisterEntry(cashRegisterId);
                bankStatementUpdate(purchaseId, bankStatementId);
            } else if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
                deleteBankStatementEntry(bankStatementId);
                cashRegisterUpdate(purchaseId, cashRegisterId);
            }
            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
            clearFields(false);
            supplierAutoFill();
            bankAutoFill();
            model.getBtnRefresh().fire();
            // Deferred so the close runs after this handler and the refresh have finished.
            Platform.runLater(() -> btnClose.fire());
        }
    }

    /**
     * An id of 0 means no entry existed, so one is inserted. An existing entry is rewritten with
     * the current paid amount, date and tag, or deleted when paid is zero.
     */
    private void cashRegisterUpdate(int purchaseId, int cashRegisterId) {
        ReturnValue rv = new ReturnValue();
        if (cashRegisterId == 0) {
            cashRegister(purchaseId);
        } else {
            if (rv.getValueDouble(txtPaidAmount) != 0) {
                // Appends the supplier in brackets when one is given, e.g. "Purchase Item Return #
                // 15 [supplier]".
                String supplierName = txtSupplier.getText().isEmpty() ? "" : " [" + txtSupplier.getText() + "]";
                try {
                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_cash_register "
                        + "SET description=?, payment_in=?, payment_out=?, date=?, ids=? WHERE id = " + cashRegisterId);
                    ps.setString(1, "Purchase Item Return # " + purchaseId + supplierName);
                    ps.setDouble(2, rv.getValueDouble(txtPaidAmount));
                    ps.setDouble(3, 0);
                    ps.setString(4, dpkDate.getValue().toString());
                    ps.setString(5, "PIRC" + purchaseId);
                    ps.executeUpdate();
                    ps.getConnection().close();
                } catch (SQLException exception) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, exception);
                }
            } else {
                // Zero paid removes the entry instead of keeping a zero row.
                deleteCashRegisterEntry(cashRegisterId);
            }
        }
    }

    /**
     * Removes the cash entry by id; called when switching to bank or when paid drops to zero.
     */
    private void deleteCashRegisterEntry(int cashRegisterId) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_cash_register WHERE id = " + cashRegisterId);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException exception) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, exception);
        }
    }

    /**
     * An id of 0 means no bank entry existed, so bankLedger inserts one. Otherwise the entry is
     * rewritten, or deleted when paid is zero.
     */
    private void bankStatementUpdate(int purchaseId, int bankStatementId) {
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);
        if (bankStatementId == 0) {
            bankLedger(purchaseId);
        } else {
            // The bank's id is stored as text in the bank_name column, as bankLedger does.
            int bankId = sql.getEntityId("tbl_bank", "bank_name =" + sql.getPString(txtBankName));
            if (rv.getValueDouble(txtPaidAmount) != 0) {
                try {
                    // Create prepared statement
                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_bank_statement SET "
                        + "date=?, ids=?, bank_name=?, slip=?, payment_in=?, payment_out=?, description=? "
                        + "WHERE id = " + bankStatementId);
                    // Here the paid amount is written as payment_in with payment_out 0.
                    ps.setString(1, dpkDate.getValue().toString());
                    ps.setString(2, "PIRB" + purchaseId);
                    ps.setString(3, String.valueOf(bankId));
                    ps.setString(4, txtSlipNo.getText());
                    ps.setDouble(5, rv.getValueDouble(txtPaidAmount));
                    ps.setDouble(6, 0);
                    ps.setString(7, "Purchase Item Return # " + purchaseId);
                    ps.executeUpdate();
                    ps.getConnection().close();
                } catch(SQLException exception) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, exception);
                }
            } else {
                deleteBankStatementEntry(bankStatementId);
            }
        }
    }

    /**
     * Removes the bank entry by id; called when switching to cash or when paid drops to zero.
     */
    private void deleteBankStatementEntry(int bankStatementId) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_bank_statement WHERE id = " + bankStatementId);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch(SQLException exception) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, exception);
        }
    }

    /**
     * The id from getSupplierLedgerId matches either tag, so the existing entry is rewritten even
     * when the payment method changed, and its tag is switched to PIRC or PIRB to follow the
     * method. The amount is the negated remaining amount.
     */
    private void supplierLedgerUpdate(int purchaseId, int supplierLedgerId) {
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);
        if (supplierLedgerId == 0) {
            supplierLedger(purchaseId);
        } else {
            // Looks the supplier up by the name currently in the field, so a renamed supplier on
            // edit moves the entry.
            int supplierId = sql.getEntityId("tbl_supplier", "name =" + sql.getPString(txtSupplier));
            try {
                // Create prepared statement
                PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_supplier_ledger SET "
                    + "supplier_id=?, date=?, description=?, amount=?, ids=? WHERE id=" + supplierLedgerId);
                if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
                    ps.setInt(1, supplierId);
                    ps.setString(2, dpkDate.getValue().toString());
                    ps.setString(3, "Purchase Item Return # " + purchaseId + " (Cash)");
                    // Remaining must hold a plain number here; the payable and paid listeners
                    // write it.
                    ps.setFloat(4, -Float.parseFloat(txtRemainingAmount.getText()));
                    ps.setString(5, "PIRC" + purchaseId);
                    ps.executeUpdate();
                    ps.getConnection().close();
                } else {
                    ps.setInt(1, supplierId);
                    ps.setString(2, dpkDate.getValue().toString());
                    ps.setString(3, "Purchase Item Return # " + purchaseId + " (Bank)");
                    ps.setFloat(4, -Float.parseFloat(txtRemainingAmount.getText()));
                    ps.setString(5, "PIRB" + purchaseId);
                    ps.executeUpdate();
                    ps.getConnection().close();
                }
            } catch (SQLException exception) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, exception);
            }
        }
    }

    /**
     * Pairs saved detail ids with table rows by index. Equal counts update every row. Fewer table
     * rows update the first ones and delete the rest. More table rows update the saved ones, then
     * reset the id counter and insert all new rows in one batch.
     */
    private void purchaseDetailUpdate(ArrayList<Integer> purchaseDetailIds, int purchaseRow, int tableRow, int purchaseId) {
        if (tableRow == purchaseRow) {
            for (int i = 0; i < purchaseRow; i++) {
                    updatePurchaseDetail(purchaseDetailIds.get(i), i, purchaseId);
            }
        }  else if (tableRow < purchaseRow) {
            // Example: 5 saved and 3 table rows update ids at 0-2 and delete those at 3 and 4.
            for (int i = 0; i < purchaseRow; i++) {
                if (i < tableRow) {
                    // update existing row
                    updatePurchaseDetail(purchaseDetailIds.get(i), i, purchaseId);
                } else {
                    // delete associate row with table
                    deleteIPurchaseDetailRow(purchaseDetailIds.get(i));
                }
            }
        } else if (tableRow >= purchaseRow) {
            // Example: 3 saved and 5 table rows update indexes 0-2, then at index 3
            // savePurchaseDetail inserts rows 3 and 4 together and the loop stops.
            for (int i = 0; i < tableRow; i++) {
                if (i >= purchaseRow) {
                    //add new row
                    updatePurchaseAutoIncrementId();
                    savePurchaseDetail(purchaseId, i);
                    break;
                } else {
                    updatePurchaseDetail(purchaseDetailIds.get(i), i, purchaseId);
                }
            }
        }
    }

    /**
     * Restarts the detail table's id counter at the current maximum plus one, so the rows inserted
     * next follow the highest existing id; e.g. max 41 gives 42.
     */
    private void updatePurchaseAutoIncrementId() {
        try {
            SQL sql = new SQL(model);
            int id = sql.getModuleMaxId("tbl_purchase_item_return_detail") + 1;
            PreparedStatement ps = dbCon.prepareStatement("ALTER TABLE tbl_purchase_item_return_detail ALTER COLUMN id RESTART WITH " + id);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException exception) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, exception);
        }
    }

    /**
     * Deletes one detail row by id when the table has fewer rows than were saved.
     */
    private void deleteIPurchaseDetailRow(int id) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_purchase_item_return_detail WHERE id = " + id);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException exception) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, exception);
        }
    }

    /**
     * Writes table row number row over the detail record id, with the same columns and conversions
     * as savePurchaseDetail.
     */
    private void updatePurchaseDetail(int id, int row, int purchaseId) {
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);
        try {
            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_purchase_item_return_detail SET "
                    + " order_no=?, product_id=?, purchase_id=?, batch_no=?, pur_price=?, rec_qty=?, amount=?, expiry_date=?,"
                    + " uom=?, packing=?, sales_tax=?, wht_tax=? WHERE id=?");

            // The table's own item list; row indexes here match purchaseDetailUpdate's loop.
            ObservableList<PurchaseItemReturnInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();
            PurchaseItemReturnInsertModel model = sel.get(row);
            // The selected unit name is turned back into its id for storage.
            int uomId = sql.getEntityId("tbl_uom", " category_name = " + sql.getPString(model.getUom().getSelectionModel().getSelectedItem()));

            // Without an order number the column is set to SQL NULL; type 0 is
            // java.sql.Types.NULL.
            if (cboOrderNo.getSelectionModel().isEmpty() || cboOrderNo.getSelectionModel().getSelectedItem() == null) {
                ps.setNull(1, 0);
            } else {
                ps.setInt(1, rv.getValueInt(cboOrderNo));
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
            // Packing is stored as an integer from the size field.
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
     * Same index pairing as purchaseDetailUpdate, applied to the stock entries tagged with this
     * return.
     */
    private void stockDetailUpdate(ArrayList<Integer> stockDetailIds, int stockRow, int tableRow, int purchaseId) {

        // Equal counts rewrite every stock entry in place.
        if (tableRow == stockRow) {
            // Update Stock IDs
            for (int i = 0; i < stockRow; i++) {
                updateStockDetail(stockDetailIds.get(i), i, purchaseId);
            }
        } else if (tableRow >= stockRow) {
            // Update Stock IDs + Save Stock Detail
            for (int i = 0; i < tableRow; i++) {
                // At the first table row with no stock entry the id counter is reset and
                // insertCompleteStock inserts that row and all after it, then the loop stops.
                if (i >= stockRow) {
                    updateStockAutoIncrementId();
                    insertCompleteStock(purchaseId, i);
                    break;
                } else {
                    updateStockDetail(stockDetailIds.get(i), i, purchaseId);
                }
            }
        } else {
            // Update Stock IDs & Delete row via IDs
            for (int i = 0; i < stockRow; i++) {
                // Stock entries beyond the table's row count are deleted.
                if (i < tableRow) {
                    updateStockDetail(stockDetailIds.get(i), i, purchaseId);
                } else {
                    deleteStockDetailRow(stockDetailIds.get(i));
                }
            }
        }
    }

    /**
     * Restarts the stock table's id counter at its current maximum plus one before new stock
     * entries are inserted.
     */
    private void updateStockAutoIncrementId() {
        try {
            SQL sql = new SQL(model);
            int id = sql.getModuleMaxId("tbl_stock") + 1;

            String str = "ALTER TABLE tbl_stock ALTER COLUMN id RESTART WITH " + id;
            PreparedStatement ps = dbCon.prepareStatement(str);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Deletes one stock entry by id when the table shrank.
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
     * Rewrites one stock entry from table row number row, with the same unit-price and quantity
     * rules as insertCompleteStock.
     */
    private void updateStockDetail(int id, int row, int purchaseId) {
        ReturnValue rv = new ReturnValue();

        try {
            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_stock "
                    + "SET date=?, batch_no=?, quantity=?,pur_price=?, expiry_date=?, expiry_status=?,"
                    + "stock_type=?, product_id=?,description=?, ids=?, balance=? WHERE id=?");

            ObservableList<PurchaseItemReturnInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();
            PurchaseItemReturnInsertModel model = sel.get(row);

            // Per-unit price of the row from its tax-inclusive total and quantity; the lines below
            // divide it by size to get the price per stock unit.
            double purchasePriceFromTotal = rv.getPurchasePriceFromTotal(rv.getValueDouble(model.getTotal()), rv.getValueDouble(model.getReceiveQty()));

            double purPrice = purchasePriceFromTotal / rv.getValueDouble(model.getSize().getText());

            // A percentage discount takes precedence. A discount amount is turned into a
            // percentage of the sum of all row amounts and applied the same way. Example: 50 off
            // amounts summing to 1000 is 5%, so a unit price of 20 becomes 19.
            if (rv.getValueDouble(txtDiscountInPercentage) > 0.0) {
                purPrice = (purchasePriceFromTotal / rv.getValueDouble(model.getSize().getText()))
                        - ((purchasePriceFromTotal / rv.getValueDouble(model.getSize().getText())) * rv.getValueDouble(txtDiscountInPercentage) / 100);
            } else if (rv.getValueDouble(txtDiscountInAmount) > 0.0) {
                double sumOfAllAmt = 0.0;
                for (PurchaseItemReturnInsertModel model1 : tblPurchase.getItems()) {
                    sumOfAllAmt += rv.getValueDouble(model1.getAmount());
                }

                double percentage = (rv.getValueDouble(txtDiscountInAmount) / sumOfAllAmt) * 100.0;
                purPrice = (purchasePriceFromTotal / rv.getValueDouble(model.getSize().getText()))
                        - ((purchasePriceFromTotal / rv.getValueDouble(model.getSize().getText())) * percentage / 100);
            }

            ps.setString(1, dpkDate.getValue().toString());
            ps.setString(2, model.getBatchNo().getText());
            // Quantity is stored negative in stock units, e.g. 3 returned at size 12 writes -36.
            ps.setDouble(3, -rv.getValueDouble(model.getReceiveQty().getText()) * rv.getValueDouble(model.getSize().getText()));
            ps.setDouble(4, purPrice);
            if (model.getExpiryDate().getValue() == null) {
                ps.setNull(5, Types.DATE);
            } else {
                ps.setString(5, model.getExpiryDate().getValue().toString());
            }
            // Return stock entries carry expiry status OFF and stock type Purchase Item Return;
            // the PIR tag is what getStockDetailIds searches for.
            ps.setString(6, "OFF");
            ps.setString(7, "Purchase Item Return");
            ps.setInt(8, model.getProductId());
            ps.setString(9, "# " + purchaseId);
            ps.setString(10, "PIR" + purchaseId);
            // Balance is unit price times the negative quantity, e.g. 19 × -36 = -684.
            ps.setDouble(11, purPrice * -(rv.getValueDouble(model.getReceiveQty().getText()) * rv.getValueDouble(model.getSize().getText())));
            ps.setInt(12, id);

            ps.executeUpdate();
            ps.getConnection().close();

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Edit-time stock check. A row needs stock only for the amount its return quantity exceeds the
     * saved one. Example: saved 5, now 8 and 2 in stock gives 8 - 5 = 3 > 2, which is reported.
     * Returns false when any row is short.
     */
    private boolean checkProductWiseQty() {

        Formatter formatter = new Formatter();
        ReturnValue rv = new ReturnValue();

        int num = 0;
        StringBuilder msg = new StringBuilder();
        ObservableList<PurchaseItemReturnInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();

        int rows = tblPurchase.getItems().size();
        for (int j = 0; j < rows; j++) {
            PurchaseItemReturnInsertModel model = sel.get(j);
            // Stock is matched by product name, barcode and batch text.
            try (Connection con = dbCon.getConnection();
                    PreparedStatement ps = con.prepareStatement("SELECT SUM(quantity) AS qty FROM tbl_stock as s INNER JOIN tbl_product as p ON s.product_id = p.id "
                            + "WHERE p_name = ? AND barcode = ? AND batch_no = ?")) {
                ps.setString(1, model.getProduct().getText());
                ps.setString(2, model.getBarcode().getText());
                ps.setString(3, model.getBatchNo().getText());
                ResultSet rs = ps.executeQuery();

                while (rs.next()) {
                    // getTotalQty is the value passed to the model when the row was built; for
                    // saved rows that is the saved return quantity.
                    if ((rv.getValueDouble(model.getReceiveQty().getText()) - model.getTotalQty()) > rs.getDouble("qty")) {
                        num++;
                        msg.append(num).append(". Product \"").append(model.getProduct().getText()).append("\" with BatchNo \"").append(model.getBatchNo().getText()).append("\" have only available Qty of ").append(formatter.getQtyVal(rs.getDouble("qty")).toPlainString()).append("\n");
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }

        // The title gets a second line about low quantity under the translated save-error title.
        if (!msg.toString().equals("")) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_save") + "\n \t\t Low Quantity Available", msg.toString());
            return false;
        }
        return true;
    }

    /**
     * Adds each snapshot quantity times its size back to the product's stock, reading the current
     * qty first. It needs the snapshot arrays from the edit load; for example, qty 94 with a
     * snapshot of 2 at size 6 is written as 106.
     */
    private void updateOverallStock() {
        try (Connection con = dbCon.getConnection()) {
            ReturnValue rv = new ReturnValue();
            // Walks the snapshot by index, so the id, quantity and size arrays must have the same
            // length.
            for (int i = 0; i < productIdArray.length; i++) {

                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_product WHERE id ='" + productIdArray[i] + "'");
                while (rs.next()) {
                    double product_Wise_quantity = rs.getDouble("qty");

                    // Size is parsed from its saved text with ReturnValue.
                    double total_Quantity = product_Wise_quantity + productQtyArray[i] * rv.getValueDouble(productSizeArray[i]);

                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_product SET qty=? Where id =?");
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
     * All detail row ids of this return, in the order the database returns them.
     */
    private ArrayList<Integer> getPurchaseDetailIds(int purchaseId) {
        ArrayList<Integer> list = new ArrayList<>();
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_purchase_item_return_detail WHERE purchase_id = '" + purchaseId + "'");
            while (rs.next()) {
                list.add(rs.getInt("id"));
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * Exact match on PIR plus the id, so entries tagged PIRC or PIRB elsewhere are not picked up.
     */
    private ArrayList<Integer> getStockDetailIds(int purchaseId) {
        ArrayList<Integer> list = new ArrayList<>();
        try (Connection con = dbCon.getConnection()) {
            // Stock entries written by insertCompleteStock carry this tag.
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_stock WHERE ids = 'PIR" + purchaseId + "'");
            while (rs1.next()) {
                list.add(rs1.getInt("id"));
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * First bank statement id tagged with this return, or 0 when there is none.
     */
    private int getBankStatementId(int purchaseId) {
        int id = 0;
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_bank_statement WHERE ids = 'PIRB" + purchaseId + "'");
            if (rs1.next()) {
                id = rs1.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return id;
    }

    /**
     * First cash register id tagged with this return, or 0 when there is none.
     */
    private int getCashRegisterId(int purchaseId) {
        int id = 0;
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_cash_register WHERE ids = 'PIRC" + purchaseId + "'");
            if (rs1.next()) {
                id = rs1.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return id;
    }

    /**
     * Matches either tag, so the ledger entry is found whichever payment method it was written
     * under; 0 when none.
     */
    private int getSupplierLedgerId(int purchaseId) {
        int id = 0;
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_supplier_ledger WHERE ids = 'PIRC" + purchaseId + "' OR ids = 'PIRB" + purchaseId + "'");
            if (rs1.next()) {
                id = rs1.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return id;
    }

    /**
     * Inserts table rows from startRow to the end in one batch. New saves pass 0, and
     * purchaseDetailUpdate passes the first index beyond the saved rows.
     */
    private void savePurchaseDetail(int purchaseId, int startRow) {
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);
        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_purchase_item_return_detail("
                    + " order_no, product_id, purchase_id, batch_no, pur_price, rec_qty, amount, expiry_date,"
                    + " uom, packing, sales_tax, wht_tax)"
                    + "VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?)");
            ObservableList<PurchaseItemReturnInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();

            int rows = tblPurchase.getItems().size();
            // Rows before startRow are left to the update path.
            for (int j = startRow; j < rows; j++) {
                PurchaseItemReturnInsertModel model = sel.get(j);
                // The selected unit name is turned back into its id.
                int uomId = sql.getEntityId("tbl_uom", " category_name = " + sql.getPString(model.getUom().getSelectionModel().getSelectedItem()));

                // Without an order number the column is set to SQL NULL (java.sql.Types.NULL is
                // 0).
                if (cboOrderNo.getSelectionModel().isEmpty() || cboOrderNo.getSelectionModel().getSelectedItem() == null) {
                    ps.setNull(1, 0);
                } else {
                    ps.setInt(1, rv.getValueInt(cboOrderNo));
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

                // Collected and sent together by executeBatch after the loop.
                ps.addBatch();
            }
            ps.executeBatch();
            ps.getConnection().close();

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Inserts the return header, then sets purchaseId to the highest id in the return table, which
     * the caller's next steps use as this return's id.
     */
    private void savePurchase() {
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);
        // Supplier id by exact name; isSupplierExit has already confirmed it exists.
        int supplierId = sql.getEntityId("tbl_supplier", "name =" + sql.getPString(txtSupplier));
        try {
            PreparedStatement ps1 = dbCon.prepareStatement("INSERT INTO tbl_purchase_item_return"
                    + "( date, order_no, supplier_id, discount_in_amt, discount_in_per, payable, paid,"
                    + " payment_method, bank_name, slip_no, description, invoice_no, tax)"
                    + "VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?)");
            // String.valueOf of the LocalDate gives its ISO text, e.g. 2024-03-05 style.
            ps1.setString(1, String.valueOf(dpkDate.getValue()));
            if (cboOrderNo.getSelectionModel().isEmpty() || cboOrderNo.getSelectionModel().getSelectedItem() == null) {
                ps1.setNull(2, 0);
            } else {
                ps1.setInt(2, rv.getValueInt(cboOrderNo));
            }
            // The supplier id is bound as text.
            ps1.setString(3, String.valueOf(supplierId));
            ps1.setDouble(4, rv.getValueDouble(txtDiscountInAmount));
            ps1.setDouble(5, rv.getValueDouble(txtDiscountInPercentage));
            ps1.setDouble(6, rv.getValueDouble(txtPayableAmount));
            ps1.setDouble(7, rv.getValueDouble(txtPaidAmount));
            // The method is stored as the fixed words Cash or Bank; cash returns store null bank
            // name and slip.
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
            ps1.executeUpdate();
            ps1.getConnection().close();

            // Read after the insert so purchaseId holds the new row's id for the steps that
            // follow.
            purchaseId = sql.getModuleMaxId("tbl_purchase_item_return");

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Records the paid amount as money coming in, tagged PIRC plus the return id so edits can find
     * it.
     */
    private void cashRegister(int purchaseId) {
        ReturnValue rv = new ReturnValue();
        // Adds the supplier in brackets only when a name is present.
        String supplierName = txtSupplier.getText().isEmpty() ? "" : " [" + txtSupplier.getText() + "]";
        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_cash_register("
                    + "description, payment_in, payment_out, date, ids) VALUES (?,?,?,?,?)");
            ps.setString(1, "Purchase Item Return # " + purchaseId + supplierName);
            // Paid goes in payment_in with payment_out 0.
            ps.setDouble(2, rv.getValueDouble(txtPaidAmount));
            ps.setDouble(3, 0.0);
            ps.setString(4, dpkDate.getValue().toString());
            ps.setString(5, "PIRC" + purchaseId);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns the id of the first row whose column equals value, or 0 when there is none. Table
     * and column names are joined into the SQL text, while the value is bound. SQL errors
     * propagate to the caller.
     */
    private int getEntityIdByName(String table, String column, String value) throws SQLException {
        try (Connection con = dbCon.getConnection();
                PreparedStatement ps = con.prepareStatement("SELECT id FROM " + table + " WHERE " + column + " = ?")) {
            ps.setString(1, value);
            try (ResultSet rs = ps.executeQuery()) {
                // Only the first matching id is used.
                return rs.next() ? rs.getInt("id") : 0;
            }
        }
    }

    /**
     * Inserts a bank statement entry for the paid amount, tagged PIRB plus the return id.
     */
    private void bankLedger(int purchaseId) {
        ReturnValue rv = new ReturnValue();

        try {
            // An unknown bank name gives 0, which is then stored.
            int bankId = getEntityIdByName("tbl_bank", "bank_name", txtBankName.getText());
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_bank_statement(date, ids, bank_name, "
                    + "slip, payment_in, payment_out, description) VALUES (?,?,?,?,?,?,?)");
            ps.setString(1, dpkDate.getValue().toString());
            ps.setString(2, "PIRB" + purchaseId);
            // The bank's id goes into the bank_name column as text, which is how bankAutoFill
            // joins statements to banks.
            ps.setString(3, String.valueOf(bankId));
            ps.setString(4, txtSlipNo.getText());
            ps.setDouble(5, 0.0);
            // Paid goes in payment_out here.
            ps.setDouble(6, rv.getValueDouble(txtPaidAmount));
            ps.setString(7, "Purchase Item Return # " + purchaseId);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * True when a supplier with exactly the supplier field's text exists; SQL errors count as not
     * found.
     */
    private boolean isSupplierExit() {
        try {
            try (Connection con = dbCon.getConnection();
                    PreparedStatement ps = con.prepareStatement("SELECT * FROM tbl_supplier where name = ?")) {
                ps.setString(1, txtSupplier.getText());
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        return true;
                    }
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /**
     * Collects a numbered list of missing inputs and shows it in one alert; returns true when the
     * list is empty. Bank name is required only for the bank method. Example: no date and an empty
     * table give "1." with the date prompt and "2." with the at-least-one-product text.
     */
    private boolean isNotFieldsEmpty() {
        if (dpkDate.getValue() != null && !txtSupplier.getText().isEmpty() && !tblPurchase.getItems().isEmpty()
                && tblPurchase.getItems().isEmpty() && !txtPaidAmount.getText().isEmpty()
                && cboPaymentMethod.getSelectionModel().getSelectedItem() != null && !txtBankName.getText().isEmpty()) {
            return true;
        }

        String message = "";
        int num = 0;
        // Each missing item takes the next number, using the control's prompt text or a translated
        // message.
        if (dpkDate.getValue() == null) {
            num++;
            message = message + num + ". " + dpkDate.getPromptText() + "\n";
        }
        if (txtSupplier.getText().isEmpty()) {
            num++;
            message = message + num + ". " + txtSupplier.getPromptText() + "\n";
        }
        if (tblPurchase.getItems().isEmpty()) {
            num++;
            message = message + num + ". " + hTrans.trans("at_least_one_product") + "\n";
        } else {
            // Row checks continue the numbering and add their own lines.
            Pair<Integer, String> pair = isTableViewNotFieldsEmpty(num);
            num = pair.getKey();
            message = message + pair.getValue();
        }

        if (txtPaidAmount.getText().isEmpty()) {
            num++;
            message = message + num + ". " + txtPaidAmount.getPromptText() + "\n";
        }
        if (cboPaymentMethod.getSelectionModel().getSelectedItem() == null) {
            num++;
            message = message + num + ". " + cboPaymentMethod.getPromptText() + "\n";
        }
        // Bank name is required only when the bank method is chosen.
        if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))
                && txtBankName.getText().isEmpty()) {
            num++;
            message = message + num + ". " + txtBankName.getPromptText() + "\n";
        }
        if (message.isEmpty()) {
            return true;
        } else {
            // Asterisks and colons are removed from the message before it is shown.
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", "").replaceAll(":", ""));
        }
        return false;
    }

    /**
     * Reports missing unit, batch, price or quantity for the first incomplete row only, continuing
     * the caller's numbering. Batch is required only where the batch field is enabled. Returns the
     * new count together with the added text.
     */
    private Pair<Integer, String> isTableViewNotFieldsEmpty(int num) {
        ObservableList<PurchaseItemReturnInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();
        int rows = sel.size();
        String message = "";
        for (int j = 0; j < rows; j++) {
            PurchaseItemReturnInsertModel model = sel.get(j);
            // An enabled batch field marks a batch product, so its batch text is required as well.
            if (!model.getBatchNo().isDisable()) {
                if (model.getUom().getSelectionModel().getSelectedItem() == null
                        || model.getBatchNo().getText().trim().isEmpty()
                        || model.getReceiveQty().getText().isEmpty()
                        || model.getPurchasePrice().getText().isEmpty()) {

                    if (model.getUom().getSelectionModel().getSelectedItem() == null) {
                        num++;
                        message = message + num + ". " + clmUom.getText() + "\n";
                    }
                    if (model.getBatchNo().getText().trim().isEmpty()) {
                        num++;
                        message = message + num + ". " + clmBatchNo.getText() + "\n";
                    }
                    if (model.getPurchasePrice().getText().isEmpty()) {
                        num++;
                        message = message + num + ". " + clmPurchasePrice.getText() + "\n";
                    }
                    if (model.getReceiveQty().getText().isEmpty()) {
                        num++;
                        message = message + num + ". " + clmReceiveQty.getText() + "\n";
                    }
                    // Stops at the first incomplete row, so later rows are reported only after
                    // this one is filled.
                    break;
                }
            } else {
                if (model.getUom().getSelectionModel().getSelectedItem() == null
                        || model.getReceiveQty().getText().isEmpty()
                        || model.getPurchasePrice().getText().isEmpty()) {

                    if (model.getUom().getSelectionModel().getSelectedItem() == null) {
                        num++;
                        message = message + num + ". " + clmUom.getText() + "\n";
                    }
                    if (model.getPurchasePrice().getText().isEmpty()) {
                        num++;
                        message = message + num + ". " + clmPurchasePrice.getText() + "\n";
                    }
                    if (model.getReceiveQty().getText().isEmpty()) {
                        num++;
                        message = message + num + ". " + clmReceiveQty.getText() + "\n";
                    }
                    // Same stop for rows without batches.
                    break;
                }
            }
        }
        return new Pair<>(num, message);
    }

    /**
     * Inserts the negated remaining amount for the supplier, tagged PIRC or PIRB by payment
     * method. Example: payable 750 and paid 500 leave 250, written as -250.
     */
    private void supplierLedger(int purchaseNo) {
        try {
            // Supplier id by exact name, or 0 when not found.
            int supplierId = getEntityIdByName("tbl_supplier", "name", txtSupplier.getText());
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_supplier_ledger(supplier_id, date, description, amount, ids) VALUES (?,?,?,?,?)");
            if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
                ps.setInt(1, supplierId);
                ps.setString(2, dpkDate.getValue().toString());
                ps.setString(3, "Purchase Item Return # " + purchaseNo + " (Cash)");
                // Remaining must hold a plain number here; the payable and paid listeners write
                // it.
                ps.setFloat(4, -Float.parseFloat(txtRemainingAmount.getText()));
                ps.setString(5, "PIRC" + purchaseNo);
                ps.executeUpdate();
                ps.getConnection().close();
            } else {
                ps.setInt(1, supplierId);
                ps.setString(2, dpkDate.getValue().toString());
                ps.setString(3, "Purchase Item Return # " + purchaseNo + " (Bank)");
                ps.setFloat(4, -Float.parseFloat(txtRemainingAmount.getText()));
                ps.setString(5, "PIRB" + purchaseNo);
                ps.executeUpdate();
                ps.getConnection().close();
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * For each row, reads the product's current qty and writes it back minus return quantity times
     * size; e.g. 100 - 3 × 12 = 64.
     */
    private void updateStock() {
        try {
            ReturnValue rv = new ReturnValue();
            double productQty = 0.0;
            PreparedStatement ps;
            ObservableList<PurchaseItemReturnInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();
            int count = sel.size();
            // Each row reads the quantity again after the previous row's update has run, so two
            // rows of one product both come off.
            for (int i = 0; i < count; i++) {
                PurchaseItemReturnInsertModel model = sel.get(i);
                try (Connection con = dbCon.getConnection();) {
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT qty FROM tbl_product where id = '" + model.getProductId() + "'");
                    if (rs.next()) {
                        productQty = rs.getDouble("qty");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                ps = dbCon.prepareStatement("UPDATE tbl_product SET qty=? WHERE id='" + model.getProductId() + "'");
                // Size converts the row's units to stock units before subtracting.
                ps.setDouble(1, productQty - (rv.getValueDouble(model.getReceiveQty()) * rv.getValueDouble(model.getSize().getText())));
                ps.executeUpdate();
                ps.getConnection().close();
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Inserts one negative stock entry per table row from startFrom on, with the same discounted
     * unit price as updateStockDetail. New saves pass 0, and edits pass the first index beyond the
     * saved stock entries.
     */
    private void insertCompleteStock(int purchaseId, int startFrom) {
        ReturnValue rv = new ReturnValue();
        PreparedStatement ps;
        try {
            ObservableList<PurchaseItemReturnInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();
            int count = sel.size();
            ps = dbCon.prepareStatement("INSERT INTO tbl_stock(date, batch_no, quantity,"
                    + "pur_price, expiry_date, expiry_status,stock_type, product_id,"
                    + "description, ids, balance) VALUES (?,?,?,?,?,?,?,?,?,?,?)");
            // Rows before startFrom already have stock entries.
            for (int i = startFrom; i < count; i++) {
                PurchaseItemReturnInsertModel model = sel.get(i);
                double purchasePriceFromTotal = rv.getPurchasePriceFromTotal(rv.getValueDouble(model.getTotal()), rv.getValueDouble(model.getReceiveQty()));
                double purPrice = purchasePriceFromTotal / rv.getValueDouble(model.getSize().getText());
                // A percentage wins. A discount amount becomes a percentage of all row amounts,
                // e.g. 50 of 1000 is 5%, and reduces the unit price by that share.
                if (rv.getValueDouble(txtDiscountInPercentage) > 0) {
                    purPrice = (purchasePriceFromTotal / rv.getValueDouble(model.getSize().getText())) - (purchasePriceFromTotal / rv.getValueDouble(model.getSize().getText()) * rv.getValueDouble(txtDiscountInPercentage) / 100);
                } else if (rv.getValueDouble(txtDiscountInAmount) > 0) {
                    double percentage, sumOfAllAmt = 0.0;
                    for (PurchaseItemReturnInsertModel model1 : tblPurchase.getItems()) {
                        sumOfAllAmt += rv.getValueDouble(model1.getAmount());
                    }
                    percentage = rv.getValueDouble(txtDiscountInAmount) / sumOfAllAmt * 100;
                    purPrice = (purchasePriceFromTotal / rv.getValueDouble(model.getSize().getText())) - ((purchasePriceFromTotal / rv.getValueDouble(model.getSize().getText())) * percentage / 100);
                }
                ps.setString(1, dpkDate.getValue().toString());
                ps.setString(2, model.getBatchNo().getText());
                // Negative quantity in stock units: 3 at size 12 writes -36.
                ps.setDouble(3, -(rv.getValueDouble(model.getReceiveQty().getText()) * rv.getValueDouble(model.getSize().getText())));
                ps.setDouble(4, purPrice);
                if (model.getExpiryDate().getValue() == null) {
                    ps.setNull(5, Types.DATE);
                } else {
                    ps.setString(5, model.getExpiryDate().getValue().toString());
                }
                ps.setString(6, "OFF");
                ps.setString(7, "Purchase Item Return");
                ps.setInt(8, model.getProductId());
                ps.setString(9, "# " + purchaseId);
                // PIR plus the return id links the entry to this return for later edits.
                ps.setString(10, "PIR" + purchaseId);
                ps.setDouble(11, purPrice * -(rv.getValueDouble(model.getReceiveQty().getText()) * rv.getValueDouble(model.getSize().getText())));
                ps.addBatch();
            }
            ps.executeBatch();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    // Collects the orders that still have at least one product with quantity left to return.
    private void checkOrderStatus() {
        // Clears both first, so a refill never stacks onto old entries.
        orderNoList.clear();
        cboOrderNo.getItems().clear();
        try (Connection con = dbCon.getConnection();) {
            // Every order is checked, and an order is kept while any product on it still has
            // quantity left to return.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT order_no FROM tbl_order");
            while (rs.next()) {
                try (Connection con1 = dbCon.getConnection();) {
                    // For each product on the order, sums what has been returned against the order
                    // and asks whether the ordered quantity exceeds it. The first such product
                    // adds the order and breaks. Example: product A ordered 10 and returned 10
                    // adds nothing, while B ordered 5 and returned 2 adds the order.
                    ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT p.id FROM tbl_order_detail AS od INNER JOIN tbl_product AS p ON od.product_id = p.id WHERE order_no = " + rs.getInt("order_no"));
                    while (rs1.next()) {
                        // Reset per product so sums do not carry over.
                        double qty = 0.0;
                        try (Connection con2 = dbCon.getConnection();) {
                            ResultSet rs2 = dbCon.csExecuteQuery(con2, "SELECT * FROM tbl_purchase_item_return_detail WHERE order_no = " + rs.getInt("order_no") + " and tbl_purchase_item_return_detail.product_id = '" + rs1.getString("id") + "'");
                            while (rs2.next()) {
                                qty += rs2.getDouble("rec_qty");
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                        try (Connection con3 = dbCon.getConnection();) {
                            // The returned sum is written into the SQL text and compared with the
                            // line's qty.
                            ResultSet rs3 = dbCon.csExecuteQuery(con3, "SELECT order_no FROM tbl_order_detail WHERE order_no = " + rs.getInt("order_no") + " and qty > " + qty + " and product_id = '" + rs1.getString("id") + "'");
                            if (rs3.next()) {
                                // One qualifying product is enough, so the loop over products
                                // stops.
                                orderNoList.addAll(rs.getInt("order_no"));
                                break;
                            }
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
     * Loads a saved return for editing: first each detail row through getPurchaseData(ResultSet),
     * then the header fields. The order number is set here before load attaches the combo
     * listener.
     */
    private void getPurchaseData(int purchaseId) {
        Formatter formatter = new Formatter();
        // Uses the supplierName the caller set before the deferred load ran.
        txtSupplier.setText(supplierName);
        try (Connection con = dbCon.getConnection();) {
            // Each saved detail row becomes one table row, in the order the query returns them.
            ResultSet rs3 = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_purchase_item_return_detail WHERE purchase_id = " + purchaseId);
            while (rs3.next()) {
                getPurchaseData(rs3);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        try (Connection con = dbCon.getConnection();) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT date, order_no, payment_method, discount_in_amt, discount_in_per, bank_name, slip_no, paid, description, invoice_no, tax FROM tbl_purchase_item_return WHERE id = " + purchaseId);
            if (rs.next()) {
                // The stored date text is parsed as an ISO date.
                dpkDate.setValue(LocalDate.parse(rs.getString("date")));

                // getInt returns 0 for SQL NULL, so a return without an order leaves the combo
                // empty.
                if (rs.getInt("order_no") != 0 || rs.getInt("order_no") != 0) {
                    cboOrderNo.setValue(rs.getInt("order_no"));
                }

                // Passed through hTrans.transToUrdu before being set, since the combo holds
                // translated labels while the header stores Cash or Bank.
                cboPaymentMethod.setValue(hTrans.transToUrdu(rs.getString("payment_method")));
                txtDescription.setText(rs.getString("description"));
                // Bank name and slip are restored only for bank returns.
                if (rs.getString("payment_method").equals("Bank")) {
                    txtBankName.setText(rs.getString("bank_name"));
                    txtSlipNo.setText(rs.getString("slip_no"));
                }
                // Only one discount is restored; an amount takes precedence over a percentage.
                if (rs.getDouble("discount_in_amt") > 0) {
                    txtDiscountInAmount.setText(formatter.getAmtVal(rs.getDouble("discount_in_amt")).toPlainString());
                } else if (rs.getDouble("discount_in_per") > 0) {
                    txtDiscountInPercentage.setText(formatter.getAmtVal(rs.getDouble("discount_in_per")).toPlainString());
                }
                try (Connection con1 = dbCon.getConnection();) {
                    // With no order the text reads order_no = null, no row matches, and the
                    // advance field keeps its value.
                    ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT adv_payment FROM tbl_order WHERE order_no = " + rs.getString("order_no"));
                    if (rs1.next()) {
                        txtAdvancePaid.setText(formatter.getAmtVal(rs1.getDouble("adv_payment")).toPlainString());
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                // Tax and paid are written after the discount, so payable and remaining are
                // recomputed by their listeners.
                txtTax.setText(formatter.getAmtVal(rs.getDouble("tax")).toPlainString());
                txtPaidAmount.setText(formatter.getAmtVal(rs.getDouble("paid")).toPlainString());
                txtInvoiceNo.setText(rs.getString("invoice_no"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    
    /**
     * Rewrites the header with the form's current values, with the same columns and conversions as
     * savePurchase.
     */
    private void updatePurchase(int purchaseWithBalanceId) {
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);
        int supplierId = sql.getEntityId("tbl_supplier", "name =" + sql.getPString(txtSupplier));
        try {
            PreparedStatement ps1 = dbCon.prepareStatement("UPDATE tbl_purchase_item_return SET  date=?, order_no=?, supplier_id=?, discount_in_amt=?, " +
                    "discount_in_per=?, payable=?, paid=?, payment_method=?, bank_name=?, slip_no=?, description=?, invoice_no=?, tax=?" +
                    " WHERE id = '" + purchaseWithBalanceId + "'");
            ps1.setString(1, String.valueOf(dpkDate.getValue()));
            // A selected order number is stored; otherwise the column is set to SQL NULL.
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

            // Cash clears bank name and slip in the header.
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
            ps1.executeUpdate();
            ps1.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    /**
     * Row total is amount plus sales tax, then plus withholding tax on that result. Example: 100
     * at 17% and 2% gives 117, then 119.34. It then sums every row's total into the hidden total
     * field.
     */
    void calcTotal(TextField txtAmount, TextField txtSalesTax, TextField txtWithholdingTax, Label lblTotal) {
        ReturnValue rv = new ReturnValue();
        Formatter formatter = new Formatter();
        double amount = rv.getValueDouble(txtAmount);
        double salesTax = rv.getValueDouble(txtSalesTax);
        double totalAfterSalesTax = amount + ((amount * salesTax) / 100);
        double withholdingTax = rv.getValueDouble(txtWithholdingTax);
        double tAfterSTaxAndWTHTax = totalAfterSalesTax + ((totalAfterSalesTax * withholdingTax) / 100);
        // Written with String.valueOf, so the label shows the raw double without formatting.
        lblTotal.setText(String.valueOf(tAfterSTaxAndWTHTax));
        double totalAmount = 0.00;
        // Sums totals, not amounts, so the taxes reach payable.
        ObservableList<PurchaseItemReturnInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();
        for (PurchaseItemReturnInsertModel model : sel) {
            totalAmount = totalAmount + rv.getValueDouble(model.getTotal().getText());
            txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmount).toPlainString());
        }
    }

    /**
     * Builds the batch popup the first time the field shows, and drops the reference on other
     * showing changes. Picking a batch fills retail, wholesale, comment and expiry from the latest
     * stock entry for it, scaled by size.
     */
    private void onPurchaseBatchNoShowing(Ref ref, SQL sql, TextField txtBatchNo, ArrayList list,
            int productId, TextField txtRetail, Formatter formatter, ReturnValue retVal, TextField txtSize,
            TextField txtWholeSale, TextField txtComment, DatePicker dpkExpiryDate,
            ObservableValue observable, Boolean oldValue, Boolean showing) {
        // Only one popup per row while the field is showing.
        if (showing && ref.batchNoAutoList == null) {
            ref.batchNoAutoList = new JFXAutoCompletePopup<>();
            sql.setAutoList(txtBatchNo, list, ref.batchNoAutoList, () -> {
                try (Connection con = dbCon.getConnection()) {
                    // latest prices and expiry date of the product's batch from stock entries of type Opening Stock, Purchase or Stock In
                    ResultSet rs6 = dbCon.csExecuteQuery(con, "SELECT pl.sales_price, pl.whole_sale_price, comment, expiry_date FROM " +
                            "tbl_stock as s LEFT JOIN tbl_price_list " +
                            "AS pl ON s.product_id = pl.p_id AND s.batch_no = pl.batch_no AND s.batch_no = pl.batch_no AND " +
                            "s.batch_no = pl.batch_no WHERE product_id = '" + productId + "' " +
                            "and batch_no = " + sql.getPString(txtBatchNo) + " " +
                            "AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                    // No matching stock entry clears the three text fields and keeps the expiry.
                    if (rs6.next()) {
                        txtRetail.setText(formatter.getAmtVal(rs6.getDouble("sales_price")
                                * retVal.getValueDouble(txtSize)).toPlainString());
                        txtWholeSale.setText(formatter.getAmtVal(rs6.getDouble("whole_sale_price")
                                * retVal.getValueDouble(txtSize)).toPlainString());
                        txtComment.setText(formatter.getAmtVal(rs6.getDouble("comment")
                                * retVal.getValueDouble(txtSize)).toPlainString());
                        dpkExpiryDate.setValue(rs6.getDate("expiry_date") == null ? null : LocalDate.parse(rs6.getString("expiry_date")));
                    } else {
                        txtRetail.clear();
                        txtWholeSale.clear();
                        txtComment.clear();
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }
            });
        } else {
            // The popup is rebuilt on the next showing.
            ref.batchNoAutoList = null;
        }
    }

    /**
     * Removes the selected row, re-sums the remaining row amounts into the hidden total, and
     * clears that total when no rows remain.
     */
    private void onDeletePurchaseRow(ReturnValue retVal, Formatter formatter, MouseEvent event) {
        int selRow = tblPurchase.getSelectionModel().getSelectedIndex();
        // Relies on a row being selected; the icon sits in the row, so clicking it is expected to
        // select that row.
        tblPurchase.getItems().remove(selRow);
        double totalAmountForDelete = 0.00;
        int as = tblPurchase.getItems().size();
        for (int i = 0; i < as; i++) {
            PurchaseItemReturnInsertModel model = tblPurchase.getItems().get(i);
            totalAmountForDelete = totalAmountForDelete + retVal.getValueDouble(model.getAmount().getText());
        }
        txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmountForDelete).toPlainString());
        // An empty table clears the total rather than leaving 0.
        if (tblPurchase.getItems().isEmpty()) {
            txtTotalAmount.clear();
        }
    }

    private void recalcTotalOnAmountChange(TextField txtAmount, TextField txtSalesTax,
            TextField txtWithholdingTax, Label lblTotal, ObservableValue observable,
            String oldValue, String newValue) {
        calcTotal(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal);
    }

    private void recalcTotalOnTaxChange(TextField txtAmount, TextField txtSalesTax,
            TextField txtWithholdingTax, Label lblTotal, ObservableValue observable,
            String oldValue, String newValue) {
        calcTotal(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal);
    }

    /**
     * A size of 1 or more reloads the price list values for the row's batch times size, or,
     * without price list values, the latest stock purchase price times size. The booked quantity
     * becomes the batch's stock sum divided by size; for example, 48 at size 12 shows 4.
     */
    private void loadPriceDetailsOnSizeChange(ReturnValue retVal, TextField txtSize,
            int productId, SQL sql, TextField txtBatchNo, TextField txtRetail, Formatter formatter,
            TextField txtWholeSale, TextField txtComment, TextField txtPurPrice, Label lblBkdQty, AtomicReference quantity,
            ObservableValue observable, String oldValue, String newValue) {
        // Sizes below 1, including an empty field, go to the else branch.
        if (retVal.getValueDouble(txtSize) >= 1) {
            try (Connection con1 = dbCon.getConnection()) {
                // Price list values for this product and batch.
                ResultSet rs4 = dbCon.csExecuteQuery(con1, "SELECT purchase_price, comment, whole_sale_price, " +
                        "sales_price FROM tbl_price_list WHERE p_id = '" + productId + "' and batch_no = " + sql.getPString(txtBatchNo) + "");
                if (rs4.next()) { // select Prices from batch list
                    txtRetail.setText(formatter.getPurPriceVal(rs4.getDouble("sales_price")
                            * retVal.getValueDouble(txtSize.getText())).toPlainString());
                    txtWholeSale.setText(formatter.getPurPriceVal(rs4.getDouble("whole_sale_price")
                            * retVal.getValueDouble(txtSize.getText())).toPlainString());
                    txtComment.setText(formatter.getPurPriceVal(rs4.getDouble("comment")
                            * retVal.getValueDouble(txtSize.getText())).toPlainString());
                    txtPurPrice.setText(formatter.getPurPriceVal(rs4.getDouble("purchase_price")
                            * retVal.getValueDouble(txtSize.getText())).toPlainString());
                } else {
                    // Fallback: the latest stock entry of type opening, purchase or stock-in that
                    // has a purchase price.
                    ResultSet rs2 = dbCon.csExecuteQuery(con1, "SELECT pur_price FROM tbl_stock AS s WHERE " +
                            "product_id = '" + productId + "' " +
                            "AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') AND pur_price " +
                            "IS NOT Null ORDER BY Date DESC, ID DESC LIMIT 1");
                    if (rs2.next()) {
                        txtPurPrice.setText(formatter.getPurPriceVal(rs2.getDouble("pur_price")
                                * retVal.getValueDouble(txtSize.getText())).toPlainString());
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }
            // Stock sum for the batch, in stock units.
            try (Connection con2 = dbCon.getConnection()) {
                ResultSet rs6 = dbCon.csExecuteQuery(con2, "SELECT SUM(quantity) as qty FROM tbl_stock " +
                        "WHERE product_id = '" + productId + "' and batch_no = " + sql.getPString(txtBatchNo) + "");
                if (rs6.next()) {
                    // Divided by size so the label uses the row's own unit.
                    lblBkdQty.setText(formatter.getQtyVal(rs6.getDouble("qty") / retVal.getValueDouble(txtSize.getText())).toPlainString());
                    quantity.set(rs6.getDouble("qty") / retVal.getValueDouble(txtSize.getText()));
                } else {
                    lblBkdQty.setText("0");
                    quantity.set(0.0);
                }
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            // Writing "1" fires this listener again with size 1, which then loads prices through
            // the branch above.
            txtSize.setText("1");
        }
    }

    /**
     * Builds the batch popup for rows added by barcode. Picking a batch rejects a batch already
     * used for the same product. Otherwise it fills prices, expiry and the booked quantity for
     * that batch, scaled by size. Cancelling clears the table selection and returns focus to the
     * barcode field.
     */
    private void onOrderBatchNoShowing(Ref ref, SQL sql, TextField txtBatch, ArrayList list,
            Label lblProduct, int productId, TextField txtRetail, Formatter formatter, ReturnValue rv,
            TextField txtSize, TextField txtWholeSale, TextField txtComment, TextField txtPurPrice,
            DatePicker dpkExpiryDate, Label lblBkdQty, AtomicReference quantity,
            ObservableValue observable, Boolean oldValue, Boolean showing) {
        // A popup is built only when the field shows and none exists yet.
        if (showing && ref.batchNoAutoList == null) {
            ref.batchNoAutoList = new JFXAutoCompletePopup<>();
            // The first handler runs on a pick and the second on cancel, as the inline comments
            // say.
            sql.setAutoList(txtBatch, list, ref.batchNoAutoList,
                    () -> { // runs when a batch is selected
                        // An empty batch text does nothing.
                        if (!txtBatch.getText().isEmpty()) {
                            // clear the batch field if the product is already added with the same batch no
                            String product = lblProduct.getText();
                            // Uses productWithBatchExists, which skips this row's own field.
                            if (productWithBatchExists(product, txtBatch)) {
                                if ("English".equals(model.getLanguageName())) {
                                    alerts.showErrorAlert(hTrans.trans("a_title_error"), "Same Batch No cannot be added again.");
                                } else {
                                    alerts.showErrorAlertUrdu("", "\u0627\u06cc\u06a9 \u06c1\u06cc \u0628\u06cc\u0686 \u0646\u0645\u0628\u0631 \u062f\u0648\u0628\u0627\u0631\u06c1 \u0634\u0627\u0645\u0644 \u0646\u06c1\u06cc\u06ba \u06a9\u0631 \u0633\u06a9\u062a\u06d2 \u06c1\u06cc\u06ba\u06d4");
                                }
                                txtBatch.clear();
                            } else {
                                // Price list values times size; if there are none, the latest
                                // stock purchase price times size.
                                try (Connection con2 = dbCon.getConnection()) {
                                    ResultSet rs4 = dbCon.csExecuteQuery(con2, "SELECT purchase_price, comment, " +
                                            "whole_sale_price, sales_price FROM tbl_price_list WHERE p_id = '" + productId + "' and batch_no = " + sql.getPString(txtBatch) + "");
                                    if (rs4.next()) {
                                        txtRetail.setText(formatter.getAmtVal(rs4.getDouble("sales_price") * rv.getValueDouble(txtSize.getText())).toPlainString());
                                        txtWholeSale.setText(formatter.getAmtVal(rs4.getDouble("whole_sale_price") * rv.getValueDouble(txtSize.getText())).toPlainString());
                                        txtComment.setText(formatter.getAmtVal(rs4.getDouble("comment") * rv.getValueDouble(txtSize.getText())).toPlainString());
                                        txtPurPrice.setText(formatter.getPurPriceVal(rs4.getDouble("purchase_price") * rv.getValueDouble(txtSize.getText())).toPlainString());
                                    } else {
                                        try (Connection con3 = dbCon.getConnection()) {
                                            ResultSet rs1 = dbCon.csExecuteQuery(con3, "SELECT pur_price FROM tbl_stock AS s WHERE " +
                                                    "product_id = '" + productId + "' " +
                                                    "AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') AND pur_price " +
                                                    "IS NOT Null ORDER BY Date DESC, ID DESC LIMIT 1");
                                            if (rs1.next()) {
                                                txtPurPrice.setText(formatter.getPurPriceVal(rs1.getDouble("pur_price")
                                                        * rv.getValueDouble(txtSize.getText())).toPlainString());
                                            }
                                        } catch (SQLException ex) {
                                            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                                        }
                                    }
                                } catch (SQLException ex) {
                                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                                // Then the latest opening, purchase or stock-in entry for this
                                // batch sets retail, wholesale, comment and expiry.
                                try (Connection con2 = dbCon.getConnection()) {
                                    // latest prices and expiry date of the product's batch from stock entries of type Opening Stock, Purchase or Stock In
                                    ResultSet rs6 = dbCon.csExecuteQuery(con2, "SELECT pl.sales_price, pl.whole_sale_price, comment, expiry_date FROM " +
                                            "tbl_stock as s LEFT JOIN tbl_price_list " +
                                            "AS pl ON s.product_id = pl.p_id AND s.batch_no = pl.batch_no AND s.batch_no = pl.batch_no AND " +
                                            "s.batch_no = pl.batch_no WHERE product_id = '" + productId + "' " +
                                            "and batch_no = " + sql.getPString(txtBatch) + " " +
                                            "AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                                    if (rs6.next()) {
                                        txtRetail.setText(formatter.getAmtVal(rs6.getDouble("sales_price")
                                                * rv.getValueDouble(txtSize.getText())).toPlainString());
                                        txtWholeSale.setText(formatter.getAmtVal(rs6.getDouble("whole_sale_price")
                                                * rv.getValueDouble(txtSize.getText())).toPlainString());
                                        txtComment.setText(formatter.getAmtVal(rs6.getDouble("comment")
                                                * rv.getValueDouble(txtSize.getText())).toPlainString());
                                        dpkExpiryDate.setValue(rs6.getDate("expiry_date") == null ? null : LocalDate.parse(rs6.getString("expiry_date")));
                                    } else {
                                        txtRetail.clear();
                                        txtWholeSale.clear();
                                        txtComment.clear();
                                    }
                                } catch (SQLException ex) {
                                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                                // Stock sum for the product and batch.
                                try (Connection con2 = dbCon.getConnection()) {
                                    ResultSet rs6 = dbCon.csExecuteQuery(con2, "SELECT SUM(quantity) as qty FROM tbl_stock " +
                                            "WHERE product_id = '" + productId + "' and batch_no = " + sql.getPString(txtBatch) + "");
                                    if (rs6.next()) {
                                        // The label shows the sum divided by size, e.g. 48 at size
                                        // 12 shows 4.
                                        lblBkdQty.setText(formatter.getQtyVal(rs6.getDouble("qty") / rv.getValueDouble(txtSize.getText())).toPlainString());
                                        // The holder keeps the undivided stock sum here.
                                        quantity.set(rs6.getDouble("qty"));
                                    } else {
                                        lblBkdQty.setText("0");
                                        quantity.set(0.0);
                                    }
                                } catch (SQLException ex) {
                                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                        }
                    }, () -> { // runs when the selection is cancelled
                        // Cancel leaves the row and returns the user to barcode entry.
                        tblPurchase.getSelectionModel().clearSelection();
                        txtBarcode.requestFocus();
                    });
        } else {
            ref.batchNoAutoList = null;
        }
    }

    /**
     * Looks up the product's size for the chosen unit. When the unit is the product's uom, the
     * stored size is used and stays editable; any other unit gives size 1, locked.
     */
    private void loadSizeOnUomChange(SQL sql, ComboBox cbxUom, int productId, TextField txtSize,
            ObservableValue observable, String oldValue, String newValue) {
        // The selected unit name is turned back into its id.
        int uomId = sql.getEntityId("tbl_uom", " category_name = " + sql.getPString((String) cbxUom.getSelectionModel().getSelectedItem()));
        try (Connection con1 = dbCon.getConnection()) {
            // Matches only when the chosen unit is the product's uom column value.
            ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT size FROM tbl_product WHERE uom = " + uomId + " and id = " + productId);
            if (rs1.next()) {
                txtSize.setText(rs1.getString("size"));
                txtSize.setEditable(true);
            } else {
                // Writing the size fires fillBatchDetails through the size listener.
                txtSize.setText("1");
                txtSize.setEditable(false);
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same rule as loadPriceDetailsOnSizeChange, with the batch bound as a parameter. A size of 1
     * or more loads price list values times size, or the latest stock purchase price times size,
     * and sets booked quantity to the batch's stock sum divided by size.
     */
    private void fillBatchDetails(ReturnValue rv, TextField txtSize, int productId, SQL sql, TextField txtBatch, TextField txtRetail, Formatter formatter, TextField txtWholeSale, TextField txtComment, TextField txtPurPrice, Label lblBkdQty, AtomicReference quantity, ObservableValue observable, String oldValue, String newValue) {
        // Sizes below 1, including an empty field, go to the else branch.
        if (rv.getValueDouble(txtSize) >= 1) {
            try (Connection con1 = dbCon.getConnection()) {
                // Price list values for this product and batch.
                PreparedStatement ps4 = con1.prepareStatement("SELECT purchase_price, comment, whole_sale_price, sales_price FROM tbl_price_list WHERE p_id = '" + productId + "' and batch_no = ?");
                ps4.setString(1, txtBatch.getText());
                ResultSet rs4 = ps4.executeQuery();

                if (rs4.next()) {
                    txtRetail.setText(formatter.getAmtVal(rs4.getDouble("sales_price") * rv.getValueDouble(txtSize.getText())).toPlainString());
                    txtWholeSale.setText(formatter.getAmtVal(rs4.getDouble("whole_sale_price") * rv.getValueDouble(txtSize.getText())).toPlainString());
                    txtComment.setText(formatter.getAmtVal(rs4.getDouble("comment") * rv.getValueDouble(txtSize.getText())).toPlainString());
                    txtPurPrice.setText(formatter.getPurPriceVal(rs4.getDouble("purchase_price") * rv.getValueDouble(txtSize.getText())).toPlainString());
                } else {
                    // Fallback: the latest opening, purchase or stock-in entry that has a purchase
                    // price.
                    ResultSet rs2 = dbCon.csExecuteQuery(con1, "SELECT pur_price FROM tbl_stock AS s WHERE product_id = '" + productId + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') AND pur_price IS NOT Null ORDER BY Date DESC, ID DESC LIMIT 1");
                    if (rs2.next()) {
                        txtPurPrice.setText(formatter.getPurPriceVal(rs2.getDouble("pur_price") * rv.getValueDouble(txtSize.getText())).toPlainString());
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }

            try (Connection con2 = dbCon.getConnection()) {
                // Stock sum for the product and batch.
                PreparedStatement ps6 = con2.prepareStatement("SELECT SUM(quantity) as qty FROM tbl_stock WHERE product_id = '" + productId + "' and batch_no = ?");
                ps6.setString(1, txtBatch.getText());
                ResultSet rs6 = ps6.executeQuery();

                if (rs6.next()) {
                    // Divided by size; the holder stores the same divided value.
                    lblBkdQty.setText(formatter.getQtyVal(rs6.getDouble("qty") / rv.getValueDouble(txtSize.getText())).toPlainString());
                    quantity.set(rs6.getDouble("qty") / rv.getValueDouble(txtSize.getText()));
                } else {
                    lblBkdQty.setText("0");
                    quantity.set(0.0);
                }
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            // Writing "1" fires this listener again with size 1.
            txtSize.setText("1");//Reset a size below one back to one
        }
    }

    /**
     * Removes the selected row and writes the sum of the remaining row amounts, written after the
     * loop, so an empty table writes 0.
     */
    private void removeSelectedItemFromProduct(ReturnValue rv, Formatter formatter, MouseEvent event) {
        int selRow = tblPurchase.getSelectionModel().getSelectedIndex();
        tblPurchase.getItems().remove(selRow);
        double totalAmount1 = 0;
        ObservableList<PurchaseItemReturnInsertModel> sel11 = tblPurchase.getSelectionModel().getTableView().getItems();
        for (PurchaseItemReturnInsertModel model1 : sel11) {
            totalAmount1 = totalAmount1 + rv.getValueDouble(model1.getAmount().getText());
        }
        // Formatted without decimals like the other total writes.
        txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmount1).toPlainString());
    }

    /**
     * Recomputes this row's total and the table's sum.
     */
    private void onProductAmountChanged(TextField txtAmount, TextField txtSalesTax, TextField txtWithholdingTax, Label lblTotal, ObservableValue observable, String oldValue, String newValue) {
        calcTotal(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal);
    }

    private void onProductSalesTaxChanged(TextField txtAmount, TextField txtSalesTax, TextField txtWithholdingTax, Label lblTotal, ObservableValue observable, String oldValue, String newValue) {
        calcTotal(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal);
    }

    private void onProductWithholdingTaxChanged(TextField txtAmount, TextField txtSalesTax, TextField txtWithholdingTax, Label lblTotal, ObservableValue observable, String oldValue, String newValue) {
        calcTotal(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal);
    }

    /**
     * Returns false for any table; it has the shape of a sort-policy callback, where false reports
     * that no sort was done.
     */
    private static Boolean alwaysFalse(TableView table) {
        return false;
    }

    /**
     * Builds the batch popup for rows loaded from an order. Only the second handler slot is
     * filled: it clears the table selection, returns focus to the barcode field, and then loads
     * retail, wholesale, comment and expiry for whatever batch text the field holds, without
     * scaling by size.
     */
    private void showBatchNoAutoList(Ref ref, SQL sql, TextField txtBatch, ArrayList list, int productId, TextField txtRetail, Formatter formatter, TextField txtWholeSale, TextField txtComment, DatePicker dpkExpiryDate, ObservableValue observable, Boolean oldValue, Boolean showing) {
        if (showing && ref.batchNoAutoList == null) {
            ref.batchNoAutoList = new JFXAutoCompletePopup<>();
            // The first slot is null, so nothing extra runs there.
            sql.setAutoList(txtBatch, list, ref.batchNoAutoList, null, () -> {
                tblPurchase.getSelectionModel().clearSelection();
                txtBarcode.requestFocus();
                // Latest opening, purchase or stock-in entry for this product and batch.
                try (Connection con1 = dbCon.getConnection()) {
                    PreparedStatement ps7 = con1.prepareStatement("SELECT pl.sales_price, pl.whole_sale_price, comment, expiry_date FROM tbl_stock as s LEFT JOIN tbl_price_list AS pl ON s.product_id = pl.p_id AND s.batch_no = pl.batch_no AND s.batch_no = pl.batch_no WHERE product_id = '" + productId + "' and batch_no = ? AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') ORDER BY Date DESC , ID DESC LIMIT 1");
                    ps7.setString(1, txtBatch.getText());
                    ResultSet rs7 = ps7.executeQuery();

                    if (rs7.next()) {
                        txtRetail.setText(formatter.getAmtVal(rs7.getDouble("sales_price")).toPlainString());
                        txtWholeSale.setText(formatter.getAmtVal(rs7.getDouble("whole_sale_price")).toPlainString());
                        txtComment.setText(rs7.getString("comment"));
                        dpkExpiryDate.setValue(rs7.getDate("expiry_date") == null ? null : LocalDate.parse(rs7.getString("expiry_date")));
                    } else {
                        txtRetail.clear();
                        txtWholeSale.clear();
                        txtComment.clear();
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }
            });
        } else {
            ref.batchNoAutoList = null;
        }
    }

    /**
     * Removes the selected row and writes the sum of the remaining row amounts, 0 when none
     * remain.
     */
    private void removeSelectedItemFromOrder(ReturnValue rv, Formatter formatter, MouseEvent event) {
        int selRow = tblPurchase.getSelectionModel().getSelectedIndex();
        tblPurchase.getItems().remove(selRow);
        double totalAmount1 = 0;
        ObservableList<PurchaseItemReturnInsertModel> sel11 = tblPurchase.getSelectionModel().getTableView().getItems();
        for (PurchaseItemReturnInsertModel model1 : sel11) {
            totalAmount1 = totalAmount1 + rv.getValueDouble(model1.getAmount().getText());
        }
        txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmount1).toPlainString());
    }

    /**
     * Recomputes this row's total and the table's sum.
     */
    private void onOrderAmountChanged(TextField txtAmount, TextField txtSalesTax, TextField txtWithholdingTax, Label lblTotal, ObservableValue observable, String oldValue, String newValue) {
        calcTotal(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal);
    }

    private void onOrderSalesTaxChanged(TextField txtAmount, TextField txtSalesTax, TextField txtWithholdingTax, Label lblTotal, ObservableValue observable, String oldValue, String newValue) {
        calcTotal(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal);
    }

    private void onOrderWithholdingTaxChanged(TextField txtAmount, TextField txtSalesTax, TextField txtWithholdingTax, Label lblTotal, ObservableValue observable, String oldValue, String newValue) {
        calcTotal(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal);
    }

    /**
     * Dropping the reference when the field is hidden lets supplierAutoFill build a new popup.
     */
    private void onSupplierAutoListShowing(ObservableValue observable, Boolean oldValue, Boolean showing) {
        if (!showing) {
            supplierAutoList = null;
        }
    }

    /**
     * Dropping the reference when the field is hidden lets bankAutoFill build a new popup.
     */
    private void onBankAutoListShowing(ObservableValue observable, Boolean oldValue, Boolean showing) {
        if (!showing) {
            bankAutoList = null;
        }
    }

    /**
     * Shows the overlay and stacks a product insert form on this view. It gives that form this
     * view and overlay as its root and pane, and replaces its close action with
     * closeProductInsert.
     */
    private void openProductInsert(ActionEvent event) {
        paneForSupplier.setVisible(true);
        ProductInsert productInsert = new ProductInsert(model);
        // Added last, so the child form is drawn above the overlay.
        view.getChildren().add(productInsert.getView());
        productInsert.root = view;
        productInsert.pane = paneForSupplier;
        productInsert.statusForm = true;
        productInsert.view.setStyle("-fx-background-color:transparent");
        productInsert.hbxRight.setVisible(true);
        productInsert.btnClose.setVisible(true);
        // The replaced close action lets this form refresh its own state afterwards.
        productInsert.btnClose.setOnAction((ActionEvent closeEvent) -> {
            closeProductInsert(productInsert, closeEvent);
        });
    }

    /**
     * Hides the overlay, removes the child form, rebuilds the product popup so new products
     * appear, and applies the same save and reset shortcut registration made in load.
     */
    private void closeProductInsert(ProductInsert productInsert, ActionEvent event) {
        paneForSupplier.setVisible(false);
        view.getChildren().remove(productInsert.getView());
        // Rebuilds the product list with any product just added.
        productAutoFill();
        hView.buttonShortcut(btnSave, null, null, null, btnDiscard, null);
    }

    /**
     * Like openProductInsert, for a supplier insert form, and also hands it txtSupplier.
     */
    private void openSupplierInsert(Formatter formatter, ActionEvent event) {
        paneForSupplier.setVisible(true);
        SupplierInsert supplier = new SupplierInsert(model);
        view.getChildren().add(supplier.getView());
        supplier.root = view;
        supplier.pane = paneForSupplier;
        supplier.statusForm = true;
        supplier.view.setStyle("-fx-background-color:transparent");
        supplier.hbxRight.setVisible(true);
        supplier.btnClose.setVisible(true);
        // The child form receives this form's supplier field.
        supplier.txtPurchaseSupplier = txtSupplier;
        supplier.btnClose.setOnAction((ActionEvent closeEvent) -> {
            closeSupplierInsert(supplier, formatter, closeEvent);
        });
    }

    /**
     * Hides the overlay, removes the child form, rebuilds the supplier popup, reapplies the
     * shortcuts, and reloads the balance for the name now in the supplier field.
     */
    private void closeSupplierInsert(SupplierInsert supplier, Formatter formatter, ActionEvent event) {
        paneForSupplier.setVisible(false);
        view.getChildren().remove(supplier.getView());
        // Rebuilds the supplier list with any supplier just added.
        supplierAutoFill();
        hView.buttonShortcut(btnSave, null, null, null, btnDiscard, null);

        // An unknown name gives no row and clears the balance.
        try (Connection con = dbCon.getConnection()) {
            PreparedStatement ps1 = con.prepareStatement("SELECT SUM(sl.amount) AS amount FROM tbl_supplier AS s LEFT JOIN tbl_supplier_ledger AS sl ON s.id = sl.supplier_id" + " WHERE s.name = ?");
            ps1.setString(1, txtSupplier.getText());
            ResultSet rs1 = ps1.executeQuery();
            if (rs1.next()) {
                txtSupplierCurrentBal.setText(formatter.getAmtVal(rs1.getDouble("amount")).toPlainString());
            } else {
                txtSupplierCurrentBal.clear();
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Reset from the button also sets the date back to today.
     */
    private void clearFieldsOnAction(ActionEvent event) {
        clearFields(true);
    }

    /**
     * Remaining is payable minus paid; for example, 750 and 500 give 250.
     */
    private void updateRemainingAmount(Formatter formatter, ReturnValue rv, ObservableValue observable, String oldValue, String newValue) {
        txtRemainingAmount.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtPayableAmount) - rv.getValueDouble(txtPaidAmount)).toPlainString());
    }

    /**
     * Same precedence as the total listener: discount amount, then percentage of total minus
     * advance, then tax alone. Example: total 1000, advance 200, tax 30 and no discount give 830.
     */
    private void updatePayableAmount(ReturnValue rv, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {
        if (rv.getValueDouble(txtDiscountInAmount) != 0) {
            txtPayableAmount.setText(formatter.getValWithoutDecimal((rv.getValueDouble(txtTotalAmount) - rv.getValueDouble(txtAdvancePaid)) - rv.getValueDouble(txtDiscountInAmount) + rv.getValueDouble(txtTax)).toPlainString());
        } else if (rv.getValueDouble(txtDiscountInPercentage) != 0) {
            double discountInPercentage = ((rv.getValueDouble(txtTotalAmount) - rv.getValueDouble(txtAdvancePaid)) * rv.getValueDouble(txtDiscountInPercentage)) / 100.0;
            txtPayableAmount.setText(formatter.getValWithoutDecimal((rv.getValueDouble(txtTotalAmount) - rv.getValueDouble(txtAdvancePaid)) - discountInPercentage + rv.getValueDouble(txtTax)).toPlainString());
        } else if (rv.getValueDouble(txtTax) != 0) {
            txtPayableAmount.setText(formatter.getValWithoutDecimal((rv.getValueDouble(txtTotalAmount) - rv.getValueDouble(txtAdvancePaid)) + rv.getValueDouble(txtTax)).toPlainString());
        } else {
            txtPayableAmount.setText(formatter.getValWithoutDecimal((rv.getValueDouble(txtTotalAmount) - rv.getValueDouble(txtAdvancePaid))).toPlainString());
        }
    }

    /**
     * A zero percentage re-enables the amount field and computes payable with tax only. Any other
     * value disables the amount field, so only one discount is active. Example: 1000 - 200 at 10%
     * with tax 30 gives 750.
     */
    private void onDiscountPercentageChanged(ReturnValue rv, Formatter formatter, ObservableValue observable, String oldValue, String newValue) {
        if (rv.getValueDouble(txtDiscountInPercentage) == 0) {
            txtDiscountInAmount.setDisable(false);
            txtPayableAmount.setText(formatter.getValWithoutDecimal((rv.getValueDouble(txtTotalAmount) - rv.getValueDouble(txtAdvancePaid)) + rv.getValueDouble(txtTax)).toPlainString());
        } else {
            txtDiscountInAmount.setDisable(true);
            double discountInPercentage = ((rv.getValueDouble(txtTotalAmount) - rv.getValueDouble(txtAdvancePaid)) * rv.getValueDouble(txtDiscountInPercentage)) / 100.0;
            txtPayableAmount.setText(formatter.getValWithoutDecimal((rv.getValueDouble(txtTotalAmount) - rv.getValueDouble(txtAdvancePaid)) - discountInPercentage + rv.getValueDouble(txtTax)).toPlainString());
        }
    }

    /**
     * Typing an amount disables the percentage field and subtracts the amount; emptying it
     * re-enables the percentage and drops both discounts from payable. Example: 1000 - 200 - 50 +
     * 30 = 780.
     */
    private void onDiscountAmountChanged(Formatter formatter, ReturnValue rv, ObservableValue observable, String oldValue, String newValue) {
        if (txtDiscountInAmount.getText().isEmpty()) {
            txtDiscountInPercentage.setDisable(false);
            txtPayableAmount.setText(formatter.getValWithoutDecimal((rv.getValueDouble(txtTotalAmount) - rv.getValueDouble(txtAdvancePaid)) + rv.getValueDouble(txtTax)).toPlainString());
        } else {
            txtDiscountInPercentage.setDisable(true);
            txtPayableAmount.setText(formatter.getValWithoutDecimal((rv.getValueDouble(txtTotalAmount) - rv.getValueDouble(txtAdvancePaid)) - rv.getValueDouble(txtDiscountInAmount) + rv.getValueDouble(txtTax)).toPlainString());
        }
    }

    /**
     * Needs the caller-set pane and root. It switches off the discard alert, hides the caller's
     * pane, removes this view and clears the shortcut registration.
     */
    private void closeView(ActionEvent event) {
        model.setShowDiscardAlert(false);
        pane.setVisible(false);
        // Removes this form's view from the caller's root.
        root.getChildren().removeAll(new Node[]{view});
        // Null arguments clear the button shortcuts this form registered.
        hView.buttonShortcut(null, null, null, null, null, null);
    }

    /**
     * Reloads the table whenever the order number changes to a non-null value. In edit mode,
     * returning to the saved order brings back the saved rows; any other order loads its open
     * lines.
     */
    private void onOrderNoChanged(ObservableValue observable, Integer oldValue, Integer newValue) {
        if (cboOrderNo.getValue() != null) {
            // orderNo is unboxed to an Integer for equals, so the saved order number matches by
            // value.
            if (isEdit && cboOrderNo.getSelectionModel().getSelectedItem().equals(orderNo)) {
                try (Connection con = dbCon.getConnection()) {
                    tblPurchase.getItems().clear();
                    ResultSet rs3 = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_purchase_item_return_detail WHERE purchase_id = " + editPurchaseId);
                    while (rs3.next()) {
                        getPurchaseData(rs3);
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }

            } else {
                // Loads the chosen order's open lines, replacing the current rows.
                getOrderDetailByOrderNo();
            }
        }
    }

    /**
     * Dropping the reference when the barcode field is hidden lets productAutoFill build a new
     * popup.
     */
    private void onProductAutoListShowing(ObservableValue observable, Boolean oldValue, Boolean showing) {
        if (!showing) {
            productAutoList = null;
        }
    }
}
