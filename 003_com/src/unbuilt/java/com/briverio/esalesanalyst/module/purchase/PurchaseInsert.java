/*
 * Builds and drives a JavaFX purchase-entry screen: a StackPane holding date, order number and
 * supplier inputs, a barcode/product lookup, a fifteen-column purchase table, an amounts grid and
 * save/reset buttons, with a hidden dark overlay on top. The constructor creates the helpers and
 * popups, then initUI lays out the controls and ends by calling styleFields and load. load
 * prepares product autocomplete, the date picker and shortcuts, then defers to the FX thread the
 * filling of the order combo, the edit-mode snapshot of existing rows and the order-selection
 * listener. Choosing a product suggestion reduces the field to its barcode, checks tbl_product and
 * hands each matching product id to getOrderDetailByProduct.
 */
package com.briverio.esalesanalyst.module.purchase;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextField;
import com.briverio.esalesanalyst.custom.controls.TextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import java.sql.PreparedStatement;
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
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class PurchaseInsert {

    /**
     * Root node returned by getView; it is created once in the constructor before initUI fills it.
     */
    private final StackPane view;
    private VBox vboMain, vbxContent;
    private HBox hbxHeader;
    public Label lblHader;
    public HBox hbxRight;
    private JFXButton btnClose;
    private HBox hbxImage;
    private GridPane grdPanPurchas;
    private HBox hbxDateOrder;
    private JFXDatePicker dpkDate;
    private JFXComboBox cboOrderNo;
    private JFXTextField txtSupplier,txtSupplierCurrentBal;
    private JFXButton btnAddSupplier;
    private HBox hbxProduct;
    private JFXTextField txtBarcode;
    private JFXButton btnAddProduct;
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

    private HBox hbxButton;
    private JFXButton btnSave;
    private JFXButton btnDiscard;
    private GridPane grdPanAmount;
    private JFXTextField txtAdvancePaid;
    private JFXTextField txtDiscountInAmount;
    private JFXTextField txtDiscountInPurctage;
    private JFXTextField txtTax;
    private JFXTextField txtPayableAmount;
    private JFXTextField txtPaidAmount;
    private JFXTextField txtRemainingAmount;
    private JFXComboBox cboPaymentMethod;
    private JFXTextField txtDiscription;
    private JFXTextField txtBankName;
    private JFXTextField txtSlipNo;
    private TextField txtTotalAmount;
    public StackPane root;
    public Pane pane;
    public Pane paneForSupplier;
    private int purchaseId;
    /**
     * Read only inside the deferred block in load, so a caller may set it right after construction
     * as long as that happens before the FX thread runs the block.
     */
    public int editPurchaseId;
    public boolean isEdit;
    public String supplierName;
    /**
     * Compared as text with the selected order number; picking this number while editing reloads
     * the saved purchase lines instead of the order's lines.
     */
    public int orderNo;
    /**
     * Passed to setAutoList2 together with txtBarcode and the product suggestion list.
     */
    private final JFXAutoCompletePopup productAutoList;
    private final JFXAutoCompletePopup supplierAutoList;
    private final JFXAutoCompletePopup bankAutoList;
    /**
     * Parallel arrays filled only in edit mode, one slot per table row at load time; slot i of
     * every array describes the same row. They stay null when not editing.
     */
    int[] productIdArray = null;
    double[] productQtyArray = null;
    String[] productBatch = null;
    LocalDate[] productExpiryDate = null;
    /**
     * Sorted in place and deduplicated into a separate list when the deferred block in load runs;
     * only that copy reaches cboOrderNo, so numbers added afterwards are not shown.
     */
    final ObservableList<Integer> orderNoList = FXCollections.observableArrayList();
    public AtomicReference<Double> purchaseAmount;

    private Model model;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    public PurchaseInsert(Model model) {
        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new Connection(model);
        productAutoList = new JFXAutoCompletePopup();
        supplierAutoList = new JFXAutoCompletePopup();
        bankAutoList = new JFXAutoCompletePopup();
        this.view = new StackPane();
        initUI(view);

    }

    /**
     * Creates every control first, then sets texts, sizes and grid positions, and only at the end
     * calls styleFields and load, which need the finished controls.
     */
    private void initUI(StackPane view) {
        vboMain = new VBox(20);
        vbxContent = new VBox(10);
        hbxHeader = new HBox();

        hbxRight = new HBox(10);

        btnClose = new JFXButton();
        hbxImage = new HBox();

        grdPanPurchas = new GridPane();

        {
            hbxDateOrder = new HBox(10);

            dpkDate = new JFXDatePicker();
            cboOrderNo = new JFXComboBox();

            txtSupplier = new JFXTextField();
            txtSupplierCurrentBal = new JFXTextField();
            btnAddSupplier = new JFXButton();
        }
        {
            hbxProduct = new HBox(10);
            txtBarcode = new JFXTextField();
            btnAddProduct = new JFXButton();
            HBox.setHgrow(txtBarcode, Priority.ALWAYS);

            txtInvoiceNo = new JFXTextField();
            HBox.setHgrow(txtInvoiceNo, Priority.ALWAYS);
            txtAdvancePaid = new JFXTextField();
            // Advance paid is display-only; the user cannot type into it.
            txtAdvancePaid.setEditable(false);
            HBox.setHgrow(txtAdvancePaid, Priority.ALWAYS);
        }

        tblPurchase = new TableView();

        hbxButton = new HBox(10);
        grdPanAmount = new GridPane();

        txtDiscountInAmount = new JFXTextField();
        txtDiscountInPurctage = new JFXTextField();
        txtTax = new JFXTextField();
        txtPayableAmount = new JFXTextField();
        txtPaidAmount = new JFXTextField();
        txtRemainingAmount = new JFXTextField();
        cboPaymentMethod = new JFXComboBox();
        txtDiscription = new JFXTextField();
        txtBankName = new JFXTextField();
        txtSlipNo = new JFXTextField();
        txtTotalAmount = new TextField();

        btnAddProduct.setText(hTrans.trans("add_product"));
        btnAddProduct.setMinWidth(100);
        btnAddProduct.getStyleClass().add("bigButton");

        lblHader = new Label(hTrans.trans("mc_purchase_cm"));
        clmSrNo = new TableColumn(hTrans.trans("serial"));
        clmLocation = new TableColumn(hTrans.trans("location"));
        clmBarCode = new TableColumn(hTrans.trans("barcode"));
        clmProduct = new TableColumn(hTrans.trans("product"));
        clmBatchNo = new TableColumn(hTrans.trans("batch_no"));
        clmUom = new TableColumn(hTrans.trans("uom"));
        clmExpiryDate = new TableColumn(hTrans.trans("expiry_date"));
        clmPurchasePrice = new TableColumn(hTrans.trans("purchase_price_item"));
        clmBookedQuantity = new TableColumn(hTrans.trans("booked_qty"));
        clmReceivePiece = new TableColumn(hTrans.trans("receive_qty"));
        clmAmount = new TableColumn(hTrans.trans("amount"));
        clmRetailPrice = new TableColumn(hTrans.trans("retail"));
        clmWholeSalePrice = new TableColumn(hTrans.trans("whole_sale_price"));
        clmComment = new TableColumn(hTrans.trans("comment"));
        clmAction = new TableColumn(hTrans.trans("action"));

        btnSave = new JFXButton(hTrans.trans("save"));

        btnDiscard = new JFXButton(hTrans.trans("reset"));

        dpkDate.setPromptText(hTrans.trans("a_date"));
        cboOrderNo.setPromptText(hTrans.trans("order_no"));
        txtSupplier.setPromptText(hTrans.trans("a_supplier_name") + " (F3)");
        txtSupplierCurrentBal.setPromptText(hTrans.trans("current_balance"));
        btnAddSupplier.setText(hTrans.trans("add_supplier"));
        btnAddSupplier.setMinWidth(100);
        btnAddSupplier.getStyleClass().add("bigButton");

        txtBarcode.setPromptText(hTrans.trans("barcode_prodct_name"));
        txtInvoiceNo.setPromptText(hTrans.trans("invoice_no"));
        txtAdvancePaid.setPromptText(hTrans.trans("advance_paid"));
        txtDiscountInAmount.setPromptText(hTrans.trans("disc_in_amount") + " (F12)");
        txtDiscountInPurctage.setPromptText(hTrans.trans("disc_in_%"));
        txtTax.setPromptText(hTrans.trans("tax_rs"));
        txtPayableAmount.setPromptText(hTrans.trans("payable"));
        txtPaidAmount.setPromptText(hTrans.trans("a_paid") + " (F8)");
        txtRemainingAmount.setPromptText(hTrans.trans("invoice_insert_balance"));
        cboPaymentMethod.setPromptText(hTrans.trans("payment_method"));
        // The default value is the translated "cash" text, the same string added as the first item
        // below, so it matches an entry in the list.
        cboPaymentMethod.setValue(hTrans.trans("cash"));
        cboPaymentMethod.getItems().addAll(hTrans.trans("cash"), hTrans.trans("bank"));

        txtDiscription.setPromptText(hTrans.trans("description"));
        txtBankName.setPromptText(hTrans.trans("a_bank_name"));

        txtSlipNo.setPromptText(hTrans.trans("slip_no"));

        tblPurchase.setPlaceholder(new Label(hTrans.trans("no_content")));
        vbxContent.getStyleClass().add("contentradius");
        vboMain.setPadding(new Insets(10));
        vboMain.setAlignment(Pos.CENTER);
        vbxContent.setPadding(new Insets(10));
        vbxContent.setStyle("-fx-background-color: white;");
        vbxContent.setMinWidth(500);

        hbxHeader.setPadding(new Insets(10));
        hbxHeader.setStyle("-fx-background-color: #DBE0E7");
        hbxHeader.setAlignment(Pos.CENTER_LEFT);

        paneForSupplier = new Pane();
        // Dark, semi-transparent overlay that starts hidden; it is added after vboMain so the
        // StackPane draws it over the whole form.
        paneForSupplier.setVisible(false);
        paneForSupplier.setStyle("-fx-background-color: black; -fx-opacity: 0.30");

        grdPanPurchas.setHgap(15);
        grdPanPurchas.setVgap(15);

        dpkDate.setPrefWidth(500);
        // The date/order/supplier row spans all three grid columns in row 0.
        grdPanPurchas.add(hbxDateOrder, 0, 0, 3, 1);

        txtSupplier.setPrefWidth(500);
        // Equal preferred, minimum and maximum widths pin the balance field at 100 pixels whatever
        // the row width.
        txtSupplierCurrentBal.setPrefWidth(100); 
        txtSupplierCurrentBal.setMinWidth(100);
        txtSupplierCurrentBal.setMaxWidth(100);
        cboOrderNo.setPrefWidth(400);
        hbxDateOrder.getChildren().addAll(dpkDate, cboOrderNo, txtSupplier,txtSupplierCurrentBal, btnAddSupplier);

        hbxProduct.setAlignment(Pos.CENTER);
        hbxProduct.getChildren().addAll(txtBarcode, btnAddProduct, txtInvoiceNo, txtAdvancePaid);

        grdPanPurchas.add(hbxProduct, 0, 1, 3, 1);
        tblPurchase.setPrefHeight(280);
        tblPurchase.setMinHeight(180);

        tblPurchase.setTableMenuButtonVisible(true);

        VBox.setVgrow(tblPurchase, Priority.ALWAYS);

        grdPanAmount.setHgap(15);
        // getLanguageName must return non-null here, since equals is called on it; the Urdu check
        // further down is written so that a null name picks the default style. Non-English
        // languages get a 24-pixel gap instead of 20.
        if (model.getLanguageName().equals("English")) {
            grdPanAmount.setVgap(20);
        } else {
            grdPanAmount.setVgap(24);
        }

        GridPane.setVgrow(grdPanAmount, Priority.ALWAYS);

        txtDiscountInAmount.setPrefWidth(500);
        grdPanAmount.add(txtDiscountInAmount, 0, 0);

        txtDiscountInPurctage.setPrefWidth(500);
        grdPanAmount.add(txtDiscountInPurctage, 1, 0);

        txtTax.setPrefWidth(500);
        grdPanAmount.add(txtTax, 2, 0);

        txtPayableAmount.setPrefWidth(500);
        txtPayableAmount.setEditable(false);
        grdPanAmount.add(txtPayableAmount, 0, 1);

        txtPaidAmount.setPrefWidth(500);
        grdPanAmount.add(txtPaidAmount, 1, 1);

        txtRemainingAmount.setEditable(false);
        grdPanAmount.add(txtRemainingAmount, 2, 1);

        cboPaymentMethod.setPrefWidth(200);

        txtBankName.setPrefWidth(200);
        txtSlipNo.setPrefWidth(200);

        // Binding managed to visible makes the hidden bank name and slip fields take no layout
        // space at all, not just stay blank.
        txtBankName.managedProperty().bind(txtBankName.visibleProperty());
        txtSlipNo.managedProperty().bind(txtSlipNo.visibleProperty());

        txtBankName.setVisible(false);
        txtSlipNo.setVisible(false);

        // Row 2 holds the payment method in column 0; bank name and slip number sit in columns 1
        // and 2, and the description spans those same two cells.
        grdPanAmount.add(cboPaymentMethod, 0, 2);
        grdPanAmount.add(txtBankName, 1, 2);
        grdPanAmount.add(txtSlipNo, 2, 2);
        grdPanAmount.add(txtDiscription, 1, 2, 2, 1);
        hbxButton.setAlignment(Pos.CENTER_RIGHT);

        HBox.setHgrow(hbxRight, Priority.ALWAYS);

        // The close button's graphic is this empty 35 by 35 box; its image comes from the ImgClose
        // style class added in styleFields.
        hbxImage.setPrefWidth(35);
        hbxImage.setPrefHeight(35);

        if ("Urdu".equals(model.getLanguageName())) {
            lblHader.getStyleClass().add("label_urdhader");
        } else {
            lblHader.getStyleClass().add("label_hader");
        }

        vbxContent.getStyleClass().add("component-spacing");
        hbxRight.getStyleClass().add("hbxRight-Button");

        btnClose.setGraphic(hbxImage);

        // The order here is the on-screen column order, from serial number through action.
        tblPurchase.getColumns().addAll(clmSrNo, clmLocation, clmBarCode, clmProduct, clmBatchNo, clmUom,
                clmExpiryDate, clmPurchasePrice, clmBookedQuantity, clmReceivePiece, clmAmount, clmRetailPrice, clmWholeSalePrice, clmComment, clmAction);

        hbxButton.getChildren().addAll(btnSave, btnDiscard);

        hbxHeader.getChildren().addAll(lblHader, hbxRight);
        hbxRight.getChildren().add(btnClose);

        vbxContent.getChildren().addAll(hbxHeader, grdPanPurchas, tblPurchase, grdPanAmount, hbxButton);
        vboMain.getChildren().add(vbxContent);
        // vboMain goes first and the overlay second, so the overlay sits on top when made visible.
        view.getChildren().addAll(vboMain, paneForSupplier);
        styleFields();
        load();

    }

    /**
     * Adds a second set of style classes; CSS class names are case-sensitive, so "Contentradius"
     * here and "contentradius" in initUI are two different classes.
     */
    private void styleFields() {
        lblHader.getStyleClass().add("label_Header");
        vbxContent.getStyleClass().add("Contentradius");
        hbxHeader.getStyleClass().add("hbx_Header");
        hbxRight.getStyleClass().add("hbx_Right");

        btnClose.getStyleClass().add("btnCancel");
        hbxImage.getStyleClass().add("ImgClose");
        hbxButton.getStyleClass().add("hbx_Futter");
    }

    public StackPane getView() {
        return view;
    }

    /**
     * Loads all products once into the barcode field's autocomplete, then on each chosen
     * suggestion looks the product up by barcode and passes its id to getOrderDetailByProduct.
     */
    private void productAutoFill() {
        SQL sql = new SQL(model);
        ArrayList<String> list = new ArrayList<>();
        String qry = "SELECT p_name, barcode FROM tbl_product";
        try (java.sql.Connection con = dbCon.getConnection();) {
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            while (rs.next()) {
                // Each suggestion is the name, the separator "ˑ", a line break and the barcode;
                // the selection handler splits on that separator to get the barcode back.
                String productAndBarcode = rs.getString("p_name") + "ˑ\n" + rs.getString("barcode");
                list.add(productAndBarcode);
            }
        } catch (SQLException ex) {
            // On a query failure the error is logged and the autocomplete is still set up with
            // whatever rows were read before it.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // The first callback works on the text now in txtBarcode; the second callback does
        // nothing.
        sql.setAutoList2(txtBarcode, list, productAutoList, () -> {
            String text = txtBarcode.getText();
            // If the text contains no "ˑ", split returns the whole text as one part and the field
            // keeps it unchanged.
            String textParts[] = text.split("ˑ");

            //Split the suggestion into product name and barcode; the last part (the barcode) stays in the field
            for (String textPart : textParts) {
                txtBarcode.setText(textPart);
            }
            //Here i am checking if product exits 
            if (productExists()) {
                try (java.sql.Connection con = dbCon.getConnection();
                        PreparedStatement ps = con.prepareStatement("SELECT * FROM tbl_product Where barcode= ?");) {
                    ps.setString(1, txtBarcode.getText());
                    ResultSet rs = ps.executeQuery();
                    while (rs.next()) {
                        // txtBarcode is cleared inside this loop, so when several products share
                        // the barcode, every row after the first is checked after the field has
                        // already been emptied.
                        if (compareBarcode()) {
                            this.getOrderDetailByProduct(rs.getInt("id"));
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
        }, () -> {
        }
        );
    }

    /**
     * Order matters: autocomplete and the date picker (set to today) are prepared and
     * checkOrderStatus runs before the table settings for key "tblNewPurchase" and the save/reset
     * shortcuts are applied.
     */
    private void load() {
        otherVariableAction();
        productAutoFill();
        SQL sql = new SQL(model);
        sql.configDatePicker(dpkDate);
        Func fn = new Func(model);
        fn.showDateOnClicked(dpkDate);
        dpkDate.setValue(LocalDate.now());
        checkOrderStatus();
        fn.getTForRead(tblPurchase, "tblNewPurchase");
        fn.getTForWrite(tblPurchase, "tblNewPurchase");
        hView.buttonShortcut(btnSave, null, null, null, btnDiscard, null);

        // Deferred to the FX application thread, so the block sees isEdit, editPurchaseId and
        // orderNo as set by the caller after the constructor returns.
        Platform.runLater(() -> {
            fn.setShortcutKey(txtDiscountInAmount, KeyCode.F12);
            fn.setShortcutKey(txtPaidAmount, KeyCode.F8);
            fn.setShortcutKey(txtSupplier, KeyCode.F3);

            Collections.sort(orderNoList);
            // Example: [5, 3, 5] is sorted to [3, 5, 5] and then reduced to [3, 5] for the combo.
            List<Integer> finalOrderNoList = orderNoList.stream().distinct().collect(Collectors.toList());
            cboOrderNo.getItems().addAll(finalOrderNoList);
            // In edit mode the saved purchase is loaded first, and then each loaded row's product
            // id, received quantity, batch number and expiry date is copied into the parallel
            // arrays; three rows give arrays of length 3.
            if (isEdit) {
                getPurchaseData(editPurchaseId);
                ReturnValue rv = new ReturnValue();
                int index = 0;
                ObservableList<PurchaseInsertModel> sel = tblPurchase.getItems();
                productIdArray = new int[sel.size()];
                productQtyArray = new double[sel.size()];
                productBatch = new String[sel.size()];
                productExpiryDate = new LocalDate[sel.size()];
                // Inside this loop, model is the table row, not the class's Model field.
                for (PurchaseInsertModel model : sel) {
                    productIdArray[index] = model.getProductId();
                    productQtyArray[index] = rv.getValuDouble(model.getReceiveQty());
                    productBatch[index] = model.getBatchNo().getText();
                    productExpiryDate[index] = model.getExpiryDate().getValue();
                    index++;
                }

            }
            // A cleared selection (null value) is ignored. While editing, choosing the original
            // order number (orderNo 12, pick 12) rebuilds the table from tbl_purchase_detail for
            // editPurchaseId; any other number (say 15) goes to getOrderDetailByOrderNo.
            cboOrderNo.getSelectionModel().selectedItemProperty()
                    .addListener((observable, oldValue, newValue) -> {
                        if (cboOrderNo.getValue() != null) {
                            if (isEdit && cboOrderNo.getSelectionModel().getSelectedItem().toString().equals(String.valueOf(orderNo))) {
                                try (java.sql.Connection con = dbCon.getConnection();) {
                                    // Rows are removed before the reload so the saved lines
                                    // replace what is shown rather than being appended to it.
                                    tblPurchase.getItems().clear(); // Remove all rows first

                                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_purchase_detail WHERE purchase_id = " + editPurchaseId);
                                    while (rs.next()) {
                                        getPurchaseData(rs);
                                    }
                                } catch (SQLException ex) {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                }

                            } else {
                                getOrderDetailByOrderNo();
                            }
                        }
                    }
                    );
        });

    }

    /**
     * Returns true when at least one tbl_product row has exactly the text now in txtBarcode; the
     * query selects null per row, since only the existence of a row matters. No match or a logged
     * SQLException gives false.
     */
    private boolean productExists() {
        String qry = "SELECT null FROM tbl_product WHERE barcode = ?";
        try (java.sql.Connection con = dbCon.getConnection();
                PreparedStatement ps = con.prepareStatement(qry);) {
            ps.setString(1, txtBarcode.getText());
            ResultSet rs = ps.executeQuery();
            return (rs.next());
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

}
