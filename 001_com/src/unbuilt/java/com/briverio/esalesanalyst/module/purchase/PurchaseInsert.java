/*
 * Builds the JavaFX form for entering or editing a purchase against supplier order numbers: a
 * header with a close button, date, order number and supplier inputs, a product barcode search, a
 * fifteen-column item table, and amount, payment and save controls. The constructor creates the
 * helper objects from the shared Model. Then initUI lays out the controls, styleFields adds style
 * classes, and load wires the barcode auto-complete, the date picker and the order number list.
 * Work that reads isEdit, editPurchaseId and orderNo is deferred with Platform.runLater; in edit
 * mode it loads the stored purchase rows and records their product ids, quantities, batches and
 * expiry dates in four parallel arrays. Choosing an order number then refills the table, either
 * from the stored purchase details or through getOrderDetailByOrderNo.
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
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * This the class use for add purchase entry
 */
public class PurchaseInsert {

    /**
     * Root node returned by getView; it stacks the main layout under the supplier overlay pane, so
     * the overlay draws on top when it is visible.
     */
    private final StackPane view;

    private VBox vboMain;
    private VBox vbxContent;
    private HBox hbxHeader;
    public Label lblHader;

    public HBox hbxRight;
    private JFXButton btnClose;
    private HBox hbxImage;

    private GridPane grdPanPurchas;
    private HBox hbxDateOrder;
    private JFXDatePicker dpkDate;
    private JFXComboBox cboOrderNo;
    private JFXTextField txtSupplier;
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
    /**
     * Semi-transparent black layer, hidden at start; when made visible it covers the whole form
     * because it is the last child of view.
     */
    public Pane paneForSupplier;

    //this purchase id use during edit purchse order
    private int purchaseId;

    /**
     * editPurchaseId id of the purchase being edited
     */
    public int editPurchaseId;
    /**
     * isEdit boolean to decide db operation insert or update
     */
    public boolean isEdit;
    /**
     * supplierName holds supllier name on when purcahse insl add invoice
     */
    public String supplierName;
    /**
     * orderNo holds order no when purchase insl add invoice
     */
    public int orderNo;

    /**
     * All three popups are created once in the constructor; productAutoList is the one attached to
     * the barcode field in productAutoFill.
     */
    private final JFXAutoCompletePopup productAutoList;
    private final JFXAutoCompletePopup supplierAutoList;
    private final JFXAutoCompletePopup bankAutoList;
    /**
     * productIdArray, productQtyArray, productBatch and productExpiryDate stay null unless the
     * edit branch in load runs; then they are parallel arrays where index i describes row i of the
     * table as it was first loaded.
     */
    int[] productIdArray = null;

    double[] productQtyArray = null;
    String[] productBatch = null;
    LocalDate[] productExpiryDate = null;
    /**
     * Order numbers gathered before the deferred block in load; that block sorts this list in
     * place and offers only its distinct values in cboOrderNo.
     */
    final ObservableList<Integer> orderNoList = FXCollections.observableArrayList();

    public AtomicReference<Double> purchaseAmount;

    private Model model;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    /**
     * Helpers must be built before initUI: initUI translates every text through hTrans, and load,
     * reached from initUI, queries through dbCon; the popups must also exist before
     * productAutoFill attaches one.
     */
    public PurchaseInsert(Model model) {
        this.model = model;
        this.hView = new View(this.model);
        this.hTrans = new Trans(this.model);
        this.alerts = new Alerts(this.model);
        this.dbCon = new Connection(this.model);
        productAutoList = new JFXAutoCompletePopup<>();
        supplierAutoList = new JFXAutoCompletePopup<>();
        bankAutoList = new JFXAutoCompletePopup<>();

        view = new StackPane();
        initUI(view);
    }

    /**
     * Creates every control first, then sets texts, sizes and grid positions, and finally
     * assembles the node tree bottom up into view.
     */
    private void initUI(StackPane view) {

        vboMain = new VBox(20);
        vbxContent = new VBox(10);
        hbxHeader = new HBox();
        hbxRight = new HBox(10);
        btnClose = new JFXButton();
        hbxImage = new HBox();

        grdPanPurchas = new GridPane();
        hbxDateOrder = new HBox(10);
        dpkDate = new JFXDatePicker();
        cboOrderNo = new JFXComboBox();
        txtSupplier = new JFXTextField();
        btnAddSupplier = new JFXButton();

        hbxProduct = new HBox(10);
        txtBarcode = new JFXTextField();
        btnAddProduct = new JFXButton();
        HBox.setHgrow(txtBarcode, Priority.ALWAYS);
        txtInvoiceNo = new JFXTextField();
        HBox.setHgrow(txtInvoiceNo, Priority.ALWAYS);
        txtAdvancePaid = new JFXTextField();
        // The advance field is display only, like the payable and remaining amount fields further
        // down.
        txtAdvancePaid.setEditable(false);
        HBox.setHgrow(txtAdvancePaid, Priority.ALWAYS);

        tblPurchase = new TableView<>();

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
        txtSupplier.setPromptText(hTrans.trans("a_supplier_name"));
        btnAddSupplier.setText(hTrans.trans("add_supplier"));
        btnAddSupplier.setMinWidth(100);
        btnAddSupplier.getStyleClass().add("bigButton");
        txtBarcode.setPromptText(hTrans.trans("barcode_prodct_name"));
        txtInvoiceNo.setPromptText(hTrans.trans("invoice_no"));
        txtAdvancePaid.setPromptText(hTrans.trans("advance_paid"));
        txtDiscountInAmount.setPromptText(hTrans.trans("disc_in_amount"));
        txtDiscountInPurctage.setPromptText(hTrans.trans("disc_in_%"));
        txtTax.setPromptText(hTrans.trans("tax_rs"));
        txtPayableAmount.setPromptText(hTrans.trans("payable"));
        txtPaidAmount.setPromptText(hTrans.trans("a_paid"));
        txtRemainingAmount.setPromptText(hTrans.trans("invoice_insert_balance"));
        cboPaymentMethod.setPromptText(hTrans.trans("payment_method"));
        // The preset value and the first item use the same translated text, so the preset matches
        // the cash entry in the list.
        cboPaymentMethod.setValue(hTrans.trans("cash"));
        cboPaymentMethod.getItems().addAll(hTrans.trans("cash"), hTrans.trans("bank"));
        txtDiscription.setPromptText(hTrans.trans("description"));
        txtBankName.setPromptText(hTrans.trans("a_bank_name"));
        txtSlipNo.setPromptText(hTrans.trans("slip_no"));
        tblPurchase.setPlaceholder(new Label(hTrans.trans("no_content")));
        // Add Style.......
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
        paneForSupplier.setVisible(false);
        paneForSupplier.setStyle("-fx-background-color: black; -fx-opacity: 0.30");

        grdPanPurchas.setHgap(15);
        grdPanPurchas.setVgap(15);

        dpkDate.setPrefWidth(500);
        grdPanPurchas.add(hbxDateOrder, 0, 0, 3, 1);
        txtSupplier.setPrefWidth(500);
        cboOrderNo.setPrefWidth(500);
        hbxDateOrder.getChildren().addAll(dpkDate, cboOrderNo, txtSupplier, btnAddSupplier);

        hbxProduct.setAlignment(Pos.CENTER);
        hbxProduct.getChildren().addAll(txtBarcode, btnAddProduct, txtInvoiceNo, txtAdvancePaid);

        grdPanPurchas.add(hbxProduct, 0, 1, 3, 1);
        tblPurchase.setPrefHeight(280);
        tblPurchase.setMinHeight(180);
        tblPurchase.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblPurchase, Priority.ALWAYS);
        grdPanAmount.setHgap(15);
        
        // The amount grid gets a row gap of 20 only when the language name is exactly English;
        // every other language gets 24.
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
        // Binding managed to visible makes the hidden bank name and slip number fields take no
        // layout space, instead of leaving empty cells in row 2.
        txtBankName.managedProperty().bind(txtBankName.visibleProperty());
        txtSlipNo.managedProperty().bind(txtSlipNo.visibleProperty());
        txtBankName.setVisible(false);
        txtSlipNo.setVisible(false);
        grdPanAmount.add(cboPaymentMethod, 0, 2);
        grdPanAmount.add(txtBankName, 1, 2);
        grdPanAmount.add(txtSlipNo, 2, 2);
        grdPanAmount.add(txtDiscription, 1, 2, 2, 1);
        hbxButton.setAlignment(Pos.CENTER_RIGHT);

        //Right image........
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        hbxImage.setPrefWidth(35);
        hbxImage.setPrefHeight(35);

        // Only a language named exactly Urdu gets label_urdhader, while the row gap above tests
        // for English, so a third language gets the non-Urdu header style and the 24 gap.
        if ("Urdu".equals(model.getLanguageName())) {
            lblHader.getStyleClass().add("label_urdhader");
        } else {
            lblHader.getStyleClass().add("label_hader");
        }
        vbxContent.getStyleClass().add("component-spacing");
        hbxRight.getStyleClass().add("hbxRight-Button");
        btnClose.setGraphic(hbxImage);

        tblPurchase.getColumns().addAll(clmSrNo, clmLocation, clmBarCode, clmProduct, clmBatchNo, clmUom, clmExpiryDate, clmPurchasePrice, clmBookedQuantity, clmReceivePiece,
                clmAmount, clmRetailPrice, clmWholeSalePrice, clmComment, clmAction);
        hbxButton.getChildren().addAll(btnSave, btnDiscard);
        hbxHeader.getChildren().addAll(lblHader, hbxRight);
        hbxRight.getChildren().add(btnClose);
        vbxContent.getChildren().addAll(hbxHeader, grdPanPurchas, tblPurchase, grdPanAmount, hbxButton);
        vboMain.getChildren().add(vbxContent);
        // paneForSupplier is added after vboMain so it lies above it in the stack.
        view.getChildren().addAll(vboMain, paneForSupplier);
        // styleFields and load run from here, so constructing a PurchaseInsert already queries the
        // database and registers the listeners.
        styleFields();
        load();

    }

    // *******Setup&Style Filds********** //
    private void styleFields() {

        // These classes are added on top of those set in initUI. Stylesheet class names are case
        // sensitive, so label_Header and label_hader, or Contentradius and contentradius, are
        // separate classes and both stay on the node.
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

    // fills the barcode auto-complete list with "name, separator, barcode" entries
    private void productAutoFill() {
        SQL sql = new SQL(model);
        ArrayList<String> list = new ArrayList<>();
        // Every product row is read. If the query fails, the error is logged and the popup still
        // gets whatever entries were collected, possibly none.
        String qry = "SELECT p_name, barcode FROM tbl_product";
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            while (rs.next()) {
                String productAndBarcode = rs.getString("p_name") + "\u02d1\n" + rs.getString("barcode");
                list.add(productAndBarcode);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        sql.setAutoList2(txtBarcode, list, productAutoList, () -> {
            // keep only the barcode part of the selected entry
            String text = txtBarcode.getText();
            String[] textParts = text.split("\u02d1");
            for (String textPart : textParts) {
                txtBarcode.setText(textPart);
            }
            // If productExists fails, the field is cleared and an error alert is shown. In the
            // lookup path the field is cleared once per matching row, so it stays filled when no
            // row matches.
            if (productExists()) {
                try (java.sql.Connection con1 = dbCon.getConnection();
                        PreparedStatement ps1 = con1.prepareStatement("SELECT * FROM tbl_product Where barcode= ?")) {
                    ps1.setString(1, txtBarcode.getText().trim());
                    ResultSet rs1 = ps1.executeQuery();
                    while (rs1.next()) {
                        // compareBarcode gates only the order detail lookup; the clear on the
                        // following line runs for each row either way.
                        if (compareBarcode()) {
                            // The product's id column is passed on, and each matching row triggers
                            // its own call.
                            getOrderDetailByProduct(rs1.getInt("id"));
                        }
                        txtBarcode.clear();
                    }
                } catch (SQLException ex1) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex1);
                }
            } else {
                txtBarcode.clear();
                alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("is_product_not_exit"));
            }
        }, () -> {
        });
    }

    private void load() {
        // Setup happens in two stages: the barcode popup, date picker, table settings and
        // shortcuts are configured at once, while the order number list and the edit data wait for
        // the deferred block below.
        otherVariableAction();
        productAutoFill();
        SQL sql = new SQL(model);
        sql.configDatePicker(dpkDate);
        Func fn = new Func(model);
        fn.showDateOnClicked(dpkDate);
        // Defaults to today's date in the system default time zone.
        dpkDate.setValue(LocalDate.now());

        checkOrderStatus();

        // Both calls receive the same table and the key tblNewPurchase.
        fn.getTForRead(tblPurchase, "tblNewPurchase");
        fn.getTForWrite(tblPurchase, "tblNewPurchase");

        // The save button and the reset button are passed in the first and fifth positions; the
        // other four slots are null.
        hView.buttonShortcut(btnSave, null, null, null, btnDiscard, null);

        // isEdit, editPurchaseId and orderNo are public fields that can be set only after the
        // constructor returns. Deferring with runLater lets a caller on the FX thread assign them
        // before this block reads them.
        Platform.runLater(() -> {
            Collections.sort(orderNoList);
            // For collected numbers 5, 3, 5 the sort gives 3, 5, 5 and distinct keeps 3, 5, which
            // is the order shown in the combo box.
            List<Integer> finalOrderNoList = orderNoList.stream().distinct().collect(Collectors.toList());
            cboOrderNo.getItems().addAll(finalOrderNoList);
            
            
            // work for editing purchase..........
            if (isEdit) {
                // if update button condition is on click....
                //for purchase table load data
                getPurchaseData(editPurchaseId);

                ReturnValue rv = new ReturnValue();
                int index = 0;
                // The arrays are sized from the rows present right after
                // getPurchaseData(editPurchaseId) returns; rows added to the table later are not
                // reflected in them.
                ObservableList<PurchaseInsertModel> sel = tblPurchase.getItems();
                // assign the product id array and and product qty array list
                productIdArray = new int[sel.size()];
                productQtyArray = new double[sel.size()];
                productBatch = new String[sel.size()];
                productExpiryDate = new LocalDate[sel.size()];

                // Inside this loop, model names the table row and shadows the Model field. All
                // four arrays take index i from the same row, and the receive quantity is stored
                // as a double through ReturnValue.
                for (PurchaseInsertModel model : sel) {
                    productIdArray[index] = model.getProductId();
                    //productQtyArray add only quantity
                    productQtyArray[index] = rv.getValuDouble(model.getReceiveQty());
                    productBatch[index] = model.getBatchNo().getText();
                    // The cast expects the expiry control to hold a LocalDate; a non-null value of
                    // another type would throw ClassCastException.
                    productExpiryDate[index] = (LocalDate) model.getExpiryDate().getValue();
                    index++;
                }
            }

            // Runs on every selection change; when the combo value is null, nothing is loaded.
            cboOrderNo.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
                if (cboOrderNo.getValue() != null) {
                    // The Integer item is compared as text with orderNo. With orderNo 42, choosing
                    // 42 gives the equal strings "42", so the stored purchase details are
                    // reloaded. Any other number, or any choice outside edit mode, loads that
                    // order through getOrderDetailByOrderNo.
                    if (isEdit && cboOrderNo.getSelectionModel().getSelectedItem().toString().equals(String.valueOf(orderNo))) {
                       
                        try ( java.sql.Connection con = dbCon.getConnection()) {
                            // The table is cleared before the query runs, so a failure partway
                            // leaves only the rows read before it, possibly none.
                            tblPurchase.getItems().clear();
                            ResultSet rsDetail = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_purchase_detail WHERE purchase_id = " + editPurchaseId);
                            while (rsDetail.next()) {
                                // The ResultSet overload of getPurchaseData is called once for
                                // each stored detail row whose purchase_id equals editPurchaseId,
                                // with the cursor on that row.
                                getPurchaseData(rsDetail);
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(PurchaseInsert.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    } else {
                        getOrderDetailByOrderNo();
                    }
                }
            });
        });
    }
}
