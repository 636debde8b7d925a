/*
 * Builds a JavaFX form that records a return against one existing purchase. It loads the purchase
 * header and detail rows into an editable table, lets the user set returned quantities, prices and
 * per-row taxes, and writes the return to the database. The caller sets purchaseId, supplierName,
 * root and pane after construction, and load() defers reading the purchase with Platform.runLater.
 * Listeners carry edits forward: quantity and price give each row's amount, calcTotal adds taxes
 * and sums all rows into the hidden txtTotalAmount, and that sum drives the returnable and balance
 * fields. Saving validates, checks stock, then writes details, a cash or bank entry, the supplier
 * ledger, the header, product quantities and stock movements before closing.
 */
package com.briverio.esalesanalyst.module.purchase.pur_return.insert;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.InputRestrict;
import com.briverio.esalesanalyst.helper.LineNumbersCellFactory;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.table.TableSettingsManager;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.value.ChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.util.Pair;

import one.jpro.platform.treeshowing.TreeShowing;

/**
 * Every control is a field so that the listeners wired in otherVariableAction and
 * textFieldInsideTable, and the save methods, can all read the same form state.
 */
public class PurchaseReturnInsert {

    /**
     * Root node handed to the caller through getView and removed from root when the form closes.
     */
    private final StackPane view;
    public HBox hbxRight;
    private JFXButton btnClose;
    private JFXDatePicker dpkDate;
    private JFXComboBox<Integer> cboOrderNo;
    private JFXTextField txtSupplier;
    private JFXTextField txtBarcode;
    private JFXTextField txtInvoiceNo;
    private TableView<PurchaseReturnInsertModel> tblPurchase;
    private TableColumn<PurchaseReturnInsertModel, Integer> clmSrNo;
    private TableColumn<PurchaseReturnInsertModel, String> clmBarCode;
    private TableColumn<PurchaseReturnInsertModel, String> clmProduct;
    private TableColumn<PurchaseReturnInsertModel, Label> clmSize;
    private TableColumn<PurchaseReturnInsertModel, Label> clmBatchNo;
    private TableColumn<PurchaseReturnInsertModel, Label> clmUom;
    private TableColumn<PurchaseReturnInsertModel, Label> clmExpiryDate;
    private TableColumn<PurchaseReturnInsertModel, TextField> clmPurchasePrice;
    private TableColumn<PurchaseReturnInsertModel, Label> clmBookedQuantity;
    private TableColumn<PurchaseReturnInsertModel, TextField> clmReceiveQty;
    private TableColumn<PurchaseReturnInsertModel, Label> clmAmount;
    private TableColumn<PurchaseReturnInsertModel, TextField> clmSalesTax;
    private TableColumn<PurchaseReturnInsertModel, TextField> clmWithholdingTax;
    private TableColumn<PurchaseReturnInsertModel, Label> clmTotal;
    private TableColumn<PurchaseReturnInsertModel, MaterialDesignIconView> clmAction;
    private JFXButton btnSave;
    private JFXButton btnDiscard;
    private GridPane grdPanAmount;
    private JFXTextField txtAdvancePaid;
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
    /**
     * Never placed in a layout. It carries the sum of all row totals, and its text listener
     * recomputes txtPayableAmount whenever that sum changes.
     */
    private TextField txtTotalAmount;
    /**
     * Must be set by the caller before the close button is used, because closing removes view from
     * this pane's children.
     */
    public StackPane root;
    /**
     * Must be set by the caller; closing hides it.
     */
    public Pane pane;
    /**
     * Holds the Save and Reset buttons, which sit beside the description field inside
     * hbxDesButton.
     */
    HBox hbxButton;
    /**
     * Id of the purchase being returned. It selects the header and detail rows to load, becomes
     * the id of the tbl_purchase_return row, and is embedded in the ids and descriptions of the
     * ledger, cash, bank and stock entries.
     */
    public int purchaseId;
    /**
     * Copied into txtSupplier after construction. The supplier id for the ledger and the return
     * header is later looked up by this name.
     */
    public String supplierName;
    /**
     * Rebuilt each time bankAutoFill runs; the previous popup's suggestions are cleared first.
     */
    private JFXAutoCompletePopup<AnchorPane> bankAutoList;

    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    /**
     * Moved between grid rows by the payment method listener, so it is kept as a field rather than
     * a local.
     */
    HBox hbxDesButton;

    /**
     * Each helper gets the same model, then the whole UI is built, which ends by calling load(),
     * so the form is wired before the caller receives it.
     */
    public PurchaseReturnInsert(Model model) {
        this.model = model;
        this.hView = new View(this.model);
        this.hTrans = new Trans(this.model);
        this.alerts = new Alerts(this.model);
        this.dbCon = new DbConnection(this.model);

        this.view = new StackPane();
        initUI(this.view);
    }

    /**
     * Builds the header, the date, order and supplier row, the product row, the item table and the
     * amount grid, then calls load(). The controls must exist before load() because its listeners
     * and queries refer to them.
     */
    private void initUI(StackPane view) {
        view.getStyleClass().add("form-root");

        // Show the discard alert while this form is open
        model.setShowDiscardAlert(true);

        /*-----------Main Window-------------*/
        VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("full-insert-form");
        /*---------- Header -----------------*/
        HBox hbxHeader = new HBox(); // Header region
        hbxHeader.setStyle("-fx-background-color: red;");
        hbxHeader.getStyleClass().add("hbxHeader");

        Label lblHeader = new Label(hTrans.trans("purchase_return"));
        lblHeader.setStyle("-fx-text-fill: white;");
        lblHeader.getStyleClass().add("lblHeader");

        HBox hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);

        btnClose = new JFXButton(); // Close Button
        btnClose.getStyleClass().add("btnCancel");
        HBox hbxImage = new HBox();
        hbxImage.setPrefWidth(35);
        hbxImage.setPrefHeight(35);
        hbxImage.getStyleClass().add("ImgClose");
        btnClose.setGraphic(hbxImage);

        //--------------- Right Side On Header -----------------//
        hbxRight.getChildren().add(btnClose);

        hbxHeader.getChildren().addAll(lblHeader, hbxRight);

        VBox vbxContent = new VBox();
        vbxContent.getStyleClass().add("component-spacing");
        VBox.setVgrow(vbxContent, Priority.ALWAYS);

        GridPane grdPanPurchase = new GridPane();
        grdPanPurchase.setHgap(10);
        grdPanPurchase.setVgap(10);

        HBox hbxDateOrder = new HBox();
        hbxDateOrder.getStyleClass().add("field-spacing");
        GridPane.setHgrow(hbxDateOrder, Priority.ALWAYS);

        dpkDate = new JFXDatePicker(); //Date Picker
        dpkDate.setPromptText(hTrans.trans("a_return_date"));
        dpkDate.setPrefWidth(300);
        dpkDate.setMinWidth(150); // Minimum width for small screens

        cboOrderNo = new JFXComboBox<>(); // Order NO
        cboOrderNo.setPromptText(hTrans.trans("order_no"));
        cboOrderNo.setPrefWidth(300);
        cboOrderNo.setMinWidth(150); // Minimum width for small screens

        txtSupplier = new JFXTextField(); // Supplier Name
        txtSupplier.setPromptText(hTrans.trans("a_supplier_name"));
        HBox.setHgrow(txtSupplier, Priority.ALWAYS); // Expands with available space

        //----------- Adding to dateOrderCategory Pane --------//
        hbxDateOrder.getChildren().addAll(dpkDate, cboOrderNo, txtSupplier);
        grdPanPurchase.add(hbxDateOrder, 0, 0);

        HBox hbxProduct = new HBox();
        hbxProduct.getStyleClass().add("field-spacing");
        GridPane.setHgrow(hbxProduct, Priority.ALWAYS);

        txtBarcode = new JFXTextField(); // Barcode or Product Name
        txtBarcode.setPromptText(hTrans.trans("barcode_product_name"));
        txtBarcode.setDisable(true);
        HBox.setHgrow(txtBarcode, Priority.ALWAYS); // Expands

        txtInvoiceNo = new JFXTextField();
        txtInvoiceNo.setPromptText(hTrans.trans("invoice_no"));
        txtInvoiceNo.setDisable(true);
        HBox.setHgrow(txtInvoiceNo, Priority.ALWAYS); // Expands

        txtAdvancePaid = new JFXTextField();
        txtAdvancePaid.setPromptText(hTrans.trans("advance_paid"));
        txtAdvancePaid.setEditable(false);
        HBox.setHgrow(txtAdvancePaid, Priority.ALWAYS); // Expands

        //----------- Adding to ProductCategory Pane --------//
        hbxProduct.getChildren().addAll(txtBarcode, txtInvoiceNo, txtAdvancePaid);
        grdPanPurchase.add(hbxProduct, 0, 1);
        // Add Serial No, Product List and Cart List in table
        tblPurchase = new TableView<>();
        tblPurchase.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblPurchase.setTableMenuButtonVisible(true);
        // A sort policy that returns false leaves the rows in the order they were loaded, which
        // keeps the serial numbers in step with the purchase detail order.
        tblPurchase.setSortPolicy(table -> false);
        VBox.setVgrow(tblPurchase, Priority.ALWAYS);

        clmSrNo = new TableColumn<>(hTrans.trans("serial"));
        clmBarCode = new TableColumn<>(hTrans.trans("barcode"));
        clmProduct = new TableColumn<>(hTrans.trans("product"));
        clmSize = new TableColumn<>(hTrans.trans("size"));
        clmBatchNo = new TableColumn<>(hTrans.trans("batch_no"));
        clmUom = new TableColumn<>(hTrans.trans("uom"));
        clmExpiryDate = new TableColumn<>(hTrans.trans("expiry_date"));
        clmPurchasePrice = new TableColumn<>(hTrans.trans("purchase_price_item"));
        clmBookedQuantity = new TableColumn<>(hTrans.trans("purchase_qty"));
        clmReceiveQty = new TableColumn<>(hTrans.trans("returned_qty"));
        clmAmount = new TableColumn<>(hTrans.trans("amount"));
        clmSalesTax = new TableColumn<>(hTrans.trans("sales_tax_in_per"));
        clmWithholdingTax = new TableColumn<>(hTrans.trans("wht_tax_in_per"));
        clmTotal = new TableColumn<>(hTrans.trans("total"));
        clmAction = new TableColumn<>(hTrans.trans("action"));

        // ===== Apply saved column settings automatically =====
        TableSettingsManager tableSettingsManager = new TableSettingsManager(model);
        // Column order and visibility for this table are restored under the key "tblPurchase". The
        // list must contain every column created above.
        tableSettingsManager.initialize(
                tblPurchase,
                "tblPurchase",
                Arrays.asList(
                        clmSrNo, clmBarCode, clmProduct, clmSize, clmBatchNo, clmUom,
                        clmExpiryDate, clmPurchasePrice, clmBookedQuantity, clmReceiveQty,
                        clmAmount, clmSalesTax, clmWithholdingTax, clmTotal, clmAction
                )
        );

        //----------------- Set Discount and payment  Amount  -----------//
        grdPanAmount = new GridPane();
        grdPanAmount.setHgap(12);
        grdPanAmount.prefWidth(Region.USE_COMPUTED_SIZE);

        // Non-English text gets a larger vertical gap between the amount fields (24 instead of
        // 16).
        if (model.getLanguageName().equals("English")) {
            grdPanAmount.setVgap(16);
        } else {
            grdPanAmount.setVgap(24);
        }

        txtDiscountInAmount = new JFXTextField();
        txtDiscountInAmount.setPromptText(hTrans.trans("disc_in_amount"));
        txtDiscountInAmount.setMaxWidth(Long.MAX_VALUE);
        grdPanAmount.add(txtDiscountInAmount, 0, 0);
        GridPane.setHgrow(txtDiscountInAmount, Priority.ALWAYS);

        txtDiscountInPercentage = new JFXTextField();
        txtDiscountInPercentage.setPromptText(hTrans.trans("disc_in_%"));
        txtDiscountInPercentage.setMaxWidth(Long.MAX_VALUE);
        grdPanAmount.add(txtDiscountInPercentage, 1, 0);
        GridPane.setHgrow(txtDiscountInPercentage, Priority.ALWAYS);

        txtTax = new JFXTextField();
        txtTax.setPromptText(hTrans.trans("tax_rs"));
        txtTax.setMaxWidth(Long.MAX_VALUE);
        grdPanAmount.add(txtTax, 2, 0);
        GridPane.setHgrow(txtTax, Priority.ALWAYS);

        txtPayableAmount = new JFXTextField();
        txtPayableAmount.setPromptText(hTrans.trans("returnable_amt"));
        txtPayableAmount.setMaxWidth(Long.MAX_VALUE);
        txtPayableAmount.setEditable(false);
        grdPanAmount.add(txtPayableAmount, 0, 1);
        GridPane.setHgrow(txtPayableAmount, Priority.ALWAYS);

        txtPaidAmount = new JFXTextField();
        txtPaidAmount.setPromptText(hTrans.trans("a_amount_returned"));
        txtPaidAmount.setMaxWidth(Long.MAX_VALUE);
        grdPanAmount.add(txtPaidAmount, 1, 1);
        GridPane.setHgrow(txtPaidAmount, Priority.ALWAYS);

        txtRemainingAmount = new JFXTextField();
        txtRemainingAmount.setPromptText(hTrans.trans("invoice_insert_balance"));
        txtRemainingAmount.setEditable(false);
        grdPanAmount.add(txtRemainingAmount, 2, 1);
        GridPane.setHgrow(txtRemainingAmount, Priority.ALWAYS);

        // -------payment method-------//
        cboPaymentMethod = new JFXComboBox<>();
        cboPaymentMethod.setPromptText(hTrans.trans("payment_method"));
        // The combo holds translated labels, so every later check compares against
        // hTrans.trans("cash") or hTrans.trans("bank") rather than fixed words.
        cboPaymentMethod.getItems().addAll(hTrans.trans("cash"), hTrans.trans("bank"));
        cboPaymentMethod.setValue(hTrans.trans("cash"));
        cboPaymentMethod.setMaxWidth(Long.MAX_VALUE); // Expand to fit GridPane cell
        grdPanAmount.add(cboPaymentMethod, 0, 2);
        GridPane.setHgrow(cboPaymentMethod, Priority.ALWAYS);

        txtDescription = new JFXTextField();
        txtDescription.setPromptText(hTrans.trans("description"));
        GridPane.setHgrow(txtDescription, Priority.ALWAYS);

        txtBankName = new JFXTextField();
        txtBankName.setPromptText(hTrans.trans("a_bank_name"));
        txtBankName.setMaxWidth(Long.MAX_VALUE);
        // Binding managed to visible makes the hidden bank fields take no grid space, so the cash
        // layout has no empty cells.
        txtBankName.managedProperty().bind(txtBankName.visibleProperty());
        txtBankName.setVisible(false);
        grdPanAmount.add(txtBankName, 1, 2);
        GridPane.setHgrow(txtBankName, Priority.ALWAYS);

        txtSlipNo = new JFXTextField();
        txtSlipNo.setPromptText(hTrans.trans("slip_no"));
        txtSlipNo.setMaxWidth(Long.MAX_VALUE);
        txtSlipNo.managedProperty().bind(txtSlipNo.visibleProperty());
        txtSlipNo.setVisible(false);
        grdPanAmount.add(txtSlipNo, 2, 2);
        GridPane.setHgrow(txtSlipNo, Priority.ALWAYS);

        // Created but not added to any pane; see the field comment.
        txtTotalAmount = new TextField();

        // ------- Button Saves and Reset Request---------//
        hbxButton = new HBox();
        hbxButton.getStyleClass().add("hbxRight");

        btnSave = new JFXButton(hTrans.trans("save"));
        btnDiscard = new JFXButton(hTrans.trans("reset"));

        hbxButton.getChildren().addAll(btnSave, btnDiscard);

        HBox.setHgrow(txtDescription, Priority.ALWAYS);

        hbxDesButton = new HBox();
        hbxDesButton.getChildren().addAll(txtDescription, hbxButton);
        hbxDesButton.setSpacing(10);
        // In cash mode the description and buttons span columns 1 and 2 of row 2, the cells the
        // bank name and slip number use when they are visible. The payment method listener moves
        // this box to row 3 in bank mode.
        grdPanAmount.add(hbxDesButton, 1, 2, 2, 1);

        // Add all sections to the content
        vbxContent.getChildren().addAll(grdPanPurchase, tblPurchase, grdPanAmount);

        vbxMain.getChildren().addAll(hbxHeader, vbxContent);

        view.getChildren().addAll(vbxMain);
        // Load data and watcher
        load();
    }

    /**
     * Returns the root built in the constructor; the caller adds it to root.
     */
    public StackPane getView() {
        return view;
    }

    /**
     * Fills the bank name autocomplete with every bank that has statement rows, each suggestion
     * showing the bank name and its balance.
     */
    private void bankAutoFill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        // Clears the old popup's suggestions before a new popup replaces it, so repeated calls do
        // not pile up entries.
        if (bankAutoList != null) {
            bankAutoList.getSuggestions().clear();
            bankAutoList = null;
        }
        bankAutoList = new JFXAutoCompletePopup<>();

        try (Connection con = dbCon.getConnection()) {
            ArrayList<AnchorPane> list = new ArrayList<>();
            // The balance is total payments in minus total payments out per bank, from the join of
            // banks with their statement rows. A bank with no statement rows does not appear,
            // because the join is an inner join.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT bank_name, SUM(payment_in) - SUM(payment_out) AS total FROM tbl_bank AS b INNER JOIN tbl_bank_statement AS bs ON bs.bank_name = b.id GROUP BY bank_name");
            while (rs.next()) {
                Text lblProduct = new Text(rs.getString("bank_name"));
                // For example, a bank with 5000 in and 1200 out is shown as "[Bal 3800]",
                // formatted by getQtyVal.
                Text lblQty = new Text("[" + "Bal " + formatter.getQtyVal(rs.getDouble("total")).toPlainString() + "]");
                list.add(sql.getListItem(lblProduct, lblQty));
            }
            
            // Attaches the suggestions to txtBankName through the shared SQL helper.
            sql.setAutoList1(txtBankName, list, bankAutoList, null, null);
            
            // Drop the popup once the field is no longer showing
            TreeShowing.treeShowing(txtBankName).addListener((ChangeListener<Boolean>) (observable, oldValue, showing) -> {
                if (!showing) bankAutoList = null;
            });
        
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Runs once from initUI. It wires the listeners, sets the date picker to today and schedules
     * the purchase load.
     */
    private void load() {
        bankAutoFill();
        otherVariableAction();
        SQL sql = new SQL(model);
        sql.configDatePicker(dpkDate);
        Func fn= new Func(model);
        fn.showDateOnClicked(dpkDate);
        dpkDate.setValue(LocalDate.now());
        
        // Deferred because the constructor reaches this point before the caller can assign
        // supplierName and purchaseId. The caller must set both before this runnable runs, or the
        // supplier field stays empty and the queries use id 0.
        Platform.runLater(() -> {
            txtSupplier.setText(supplierName);
            txtSupplier.setDisable(true);
            getPurchaseDetail();
        });
        
        // shortcut
        hView.buttonShortcut(btnSave, null, null, null, btnDiscard, btnClose);
    }

    // ------Effect the Payable and Disc And Tax Field-----//
    private void otherVariableAction() {
        // Limits the discount and amount-returned fields to floating point input, so the
        // getValueDouble calls in the listeners below read numbers.
        InputRestrict input = new InputRestrict();
        input.setFloatingPointValidation(txtDiscountInAmount);
        input.setFloatingPointValidation(txtDiscountInPercentage);
        input.setFloatingPointValidation(txtPaidAmount);
        
        // Close Button
        btnClose.setOnAction(event -> {
            // Closing hides the caller's pane, detaches this view, clears the registered shortcuts
            // and turns off the discard alert set in initUI.
            pane.setVisible(false);
            root.getChildren().removeAll(view);
            hView.buttonShortcut(null, null, null, null, null, null);
            model.setShowDiscardAlert(false);
        });

        //----------- on Selecting payment method-------------//
        cboPaymentMethod.valueProperty().addListener((InvalidationListener) event -> {
            // Cash hides and clears the bank name and slip number and puts the description box
            // back at row 2. Bank shows both fields and moves the description box to a full-width
            // row 3, because the bank fields now fill row 2.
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
        //--------discount and tax on entire invoice--------//
        ReturnValue rv = new ReturnValue();
        Formatter formatter = new Formatter();
        // Fires whenever the summed row totals change. A discount in amount is checked first, then
        // a discount in percent, then tax alone; the percent and the amount are applied to total
        // minus advance paid, and tax is added afterwards.
        txtTotalAmount.textProperty().addListener((InvalidationListener) observable -> {
            if (rv.getValueDouble(txtDiscountInAmount) != 0) {
                txtPayableAmount.setText(formatter.getValWithoutDecimal((rv.getValueDouble(txtTotalAmount) - rv.getValueDouble(txtAdvancePaid) - rv.getValueDouble(txtDiscountInAmount)) + rv.getValueDouble(txtTax)).toPlainString());
            } else if (rv.getValueDouble(txtDiscountInPercentage) != 0) {
                // For example, total 5000, advance 1000 and 10 percent gives a discount of 400 and
                // a payable of 3600 plus any tax.
                double discountInPercentage = ((rv.getValueDouble(txtTotalAmount)) - (rv.getValueDouble(txtAdvancePaid))) * rv.getValueDouble(txtDiscountInPercentage) / 100;
                txtPayableAmount.setText(formatter.getValWithoutDecimal(((rv.getValueDouble(txtTotalAmount)) - (rv.getValueDouble(txtAdvancePaid))) - discountInPercentage + rv.getValueDouble(txtTax)).toPlainString());
            } else if (rv.getValueDouble(txtTax) != 0) {
                txtPayableAmount.setText(formatter.getValWithoutDecimal((rv.getValueDouble(txtTotalAmount) - rv.getValueDouble(txtAdvancePaid)) + rv.getValueDouble(txtTax)).toPlainString());
            } else {
                txtPayableAmount.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtTotalAmount) - rv.getValueDouble(txtAdvancePaid)).toPlainString());
            }
        });

        // The two discount fields exclude each other. Typing an amount disables the percent field
        // and subtracts the amount, and clearing it re-enables the percent field and drops the
        // discount.
        txtDiscountInAmount.textProperty().addListener((ChangeListener) (observable, oldValue, newValue) -> {
            if (txtDiscountInAmount.getText().isEmpty()) {
                txtDiscountInPercentage.setDisable(false);

                txtPayableAmount.setText(formatter.getValWithoutDecimal((rv.getValueDouble(txtTotalAmount) - rv.getValueDouble(txtAdvancePaid)) + rv.getValueDouble(txtTax)).toPlainString());

            } else {
                txtDiscountInPercentage.setDisable(true);
                txtPayableAmount.setText(formatter.getValWithoutDecimal((rv.getValueDouble(txtTotalAmount) - rv.getValueDouble(txtAdvancePaid) - rv.getValueDouble(txtDiscountInAmount)) + rv.getValueDouble(txtTax)).toPlainString());
            }
        });
        
        // Mirror of the amount listener. Any non-zero percent disables the amount field and
        // applies the percent to total minus advance; zero or empty re-enables it.
        txtDiscountInPercentage.textProperty().addListener((ChangeListener) (observable, oldValue, newValue) -> {
            if (rv.getValueDouble(txtDiscountInPercentage) == 0) {
                txtDiscountInAmount.setDisable(false);

                txtPayableAmount.setText(formatter.getValWithoutDecimal((rv.getValueDouble(txtTotalAmount) - rv.getValueDouble(txtAdvancePaid)) + rv.getValueDouble(txtTax)).toPlainString());

            } else {
                txtDiscountInAmount.setDisable(true);
                double discountInPercentage = ((rv.getValueDouble(txtTotalAmount)) - (rv.getValueDouble(txtAdvancePaid))) * rv.getValueDouble(txtDiscountInPercentage) / 100;
                txtPayableAmount.setText(formatter.getValWithoutDecimal(((rv.getValueDouble(txtTotalAmount)) - (rv.getValueDouble(txtAdvancePaid))) - discountInPercentage + rv.getValueDouble(txtTax)).toPlainString());
            }
        });
        
        // Same branch order as the total listener, so changing the tax keeps whichever discount is
        // active.
        txtTax.textProperty().addListener((ChangeListener) (observable, oldValue, newValue) -> {
            if (rv.getValueDouble(txtDiscountInAmount) != 0) {
                txtPayableAmount.setText(formatter.getValWithoutDecimal((rv.getValueDouble(txtTotalAmount) - rv.getValueDouble(txtAdvancePaid) - rv.getValueDouble(txtDiscountInAmount)) + rv.getValueDouble(txtTax)).toPlainString());
            } else if (rv.getValueDouble(txtDiscountInPercentage) != 0) {
                double discountInPercentage = ((rv.getValueDouble(txtTotalAmount)) - (rv.getValueDouble(txtAdvancePaid))) * rv.getValueDouble(txtDiscountInPercentage) / 100;
                txtPayableAmount.setText(formatter.getValWithoutDecimal(((rv.getValueDouble(txtTotalAmount)) - (rv.getValueDouble(txtAdvancePaid))) - discountInPercentage + rv.getValueDouble(txtTax)).toPlainString());
            } else if (rv.getValueDouble(txtTax) != 0) {
                txtPayableAmount.setText(formatter.getValWithoutDecimal((rv.getValueDouble(txtTotalAmount) - rv.getValueDouble(txtAdvancePaid)) + rv.getValueDouble(txtTax)).toPlainString());
            } else {
                txtPayableAmount.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtTotalAmount) - rv.getValueDouble(txtAdvancePaid)).toPlainString());
            }
        });
        
        // Remaining balance is payable minus amount returned; for example, payable 3600 and
        // returned 1000 give 2600. Because payable is recalculated by the listeners above, every
        // upstream change reaches this field.
        txtPayableAmount.textProperty().addListener((InvalidationListener) observable -> {
            txtRemainingAmount.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtPayableAmount) - rv.getValueDouble(txtPaidAmount)).toPlainString());
        });
        
        // Recomputes the balance when the amount returned is edited, using the same formula as the
        // payable listener.
        txtPaidAmount.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
            txtRemainingAmount.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtPayableAmount) - rv.getValueDouble(txtPaidAmount)).toPlainString());
        });
        
        // ---------------Discard Request-------------//
        btnDiscard.setOnAction(event -> clearFields(true));

        btnSave.setOnAction(event -> saveRecord());
        
        // Read-only computed fields are skipped by Tab, so keyboard entry moves only through
        // editable inputs.
        txtAdvancePaid.setFocusTraversable(false);
        txtPayableAmount.setFocusTraversable(false);
        txtRemainingAmount.setFocusTraversable(false);
    }

    /**
     * Reads the purchase header for purchaseId and locks the order number and payment method to
     * the purchase's values. It fills the bank, discount, advance, invoice and tax fields, then
     * builds the table rows. A missing header row leaves the table empty.
     */
    private void getPurchaseDetail() {
        Formatter formatter = new Formatter();
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT order_no, payment_method,bank_name, slip_no, discount_in_amt, discount_in_per, invoice_no, tax FROM tbl_purchase WHERE id = " + purchaseId);
            if (rs.next()) {
                // The combo gets one item, the purchase's own order, and is disabled, so the
                // return stays tied to that order.
                cboOrderNo.getItems().add(rs.getInt("order_no"));
                cboOrderNo.setValue(rs.getInt("order_no"));
                cboOrderNo.setDisable(true);
                // The stored method is an untranslated value that transToUrdu maps to the display
                // label. The bank fields are filled only when it is exactly "Bank".
                cboPaymentMethod.setValue(hTrans.transToUrdu(rs.getString("payment_method")));
                cboPaymentMethod.setDisable(true);
                if (rs.getString("payment_method").equals("Bank")) {
                    txtBankName.setText(rs.getString("bank_name"));
                    txtSlipNo.setText(rs.getString("slip_no"));
                }
                // Only one discount is carried over, the amount taking precedence. Setting it
                // fires the mutual-disable listeners, so the other discount field is disabled.
                if (rs.getDouble("discount_in_amt") > 0) {
                    txtDiscountInAmount.setText(formatter.getAmtVal(rs.getDouble("discount_in_amt")).toPlainString());
                } else if (rs.getDouble("discount_in_per") > 0) {
                    txtDiscountInPercentage.setText(formatter.getAmtVal(rs.getDouble("discount_in_per")).toPlainString());
                }
                // Advance paid comes from the order table, keyed by the header's order number, and
                // takes part in every payable calculation.
                try (Connection con1 = dbCon.getConnection()) {
                    ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT adv_payment FROM tbl_order WHERE order_no = " + rs.getInt("order_no"));
                    if (rs1.next()) {
                        txtAdvancePaid.setText(formatter.getAmtVal(rs1.getDouble("adv_payment")).toPlainString());
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                txtInvoiceNo.setText(rs.getString("invoice_no"));
                // Tax is set before the rows are built, so when the row totals arrive the payable
                // already includes it.
                txtTax.setText(formatter.getAmtVal(rs.getDouble("tax")).toPlainString());
                // Builds the item rows only when a header was found.
                textFieldInsideTable();
            }
            
            try (Connection con2 = dbCon.getConnection()) {
                // If a bank statement entry's ids equals purchaseId, its bank name replaces the
                // field text and the field is disabled. This runs whether or not a header row was
                // found.
                ResultSet rs1 = dbCon.csExecuteQuery(con2, "SELECT tbl_bank.bank_name FROM tbl_bank, tbl_bank_statement WHERE tbl_bank_statement.bank_name = tbl_bank.id AND tbl_bank_statement.ids = '" + purchaseId + "'");
                if (rs1.next()) {
                    txtBankName.setText(rs1.getString("bank_name"));
                    txtBankName.setDisable(true);
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Loads each detail row of the purchase into the table as live controls and wires the per-row
     * listeners. Returned quantity starts at the purchased quantity, so a fresh form returns
     * everything, and the last rows' listeners leave the hidden total set.
     */
    private void textFieldInsideTable() {
        Formatter formatter = new Formatter();
        ReturnValue retVal = new ReturnValue();
        InputRestrict input = new InputRestrict();
        // This is the table's own item list, so adding to it shows the rows directly; setItems
        // later passes the same list back.
        ObservableList<PurchaseReturnInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();
        
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_purchase_detail WHERE purchase_id = '" + purchaseId + "'");
            while (rs.next()) {
                 // Kept as a plain int on the row model; it is the key for the stock and quantity
                 // updates.
                 int productId = rs.getInt("product_id");
                Label lblBarcode = new Label();
                Label lblProduct = new Label();
                Label lblBatch = new Label();
                Label lblUom = new Label();
                Label lblSize = new Label("1");
                Label lblExpiryDate = new Label();
                Label lblPurchaseQty = new Label();
                TextField txtReturnQty = new TextField();
                TextField txtPurPrice = new TextField();

                Label lblAmount = new Label();
                TextField txtSalesTax = new TextField();
                TextField txtWithholdingTax = new TextField();
                Label lblTotal = new Label();
                MaterialDesignIconView btnDelete = new MaterialDesignIconView(MaterialDesignIcon.DELETE_FOREVER);

                // Barcode and name come from tbl_product on a separate connection, because the
                // outer result set is still being read on the first one.
                try (Connection con1 = dbCon.getConnection()) {
                    ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT p.barcode, p.p_name FROM tbl_product AS p WHERE p.id = '" + rs.getString("product_id") + "'");
                    while (rs1.next()) {
                        lblBarcode.setText(rs1.getString("barcode"));
                        lblProduct.setText(rs1.getString("p_name"));
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                // The unit's display name is looked up by id; on save it is mapped back to an id
                // by this name.
                try (Connection con1 = dbCon.getConnection()) {
                    ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT category_name FROM tbl_uom WHERE id = " + rs.getInt("uom"));
                    while (rs1.next()) {
                        lblUom.setText(rs1.getString("category_name"));
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                lblBatch.setText(rs.getString("batch_no"));
                lblExpiryDate.setText(rs.getString("expiry_date"));
                lblPurchaseQty.setText(formatter.getQtyVal(rs.getDouble("rec_qty")).toPlainString());
                txtPurPrice.setText(formatter.getAmtVal(rs.getDouble("pur_price")).toPlainString());

                // Restricts the editable cells to numbers so that the quantity, amount and tax
                // arithmetic reads numbers.
                input.setFloatingPointValidation(txtReturnQty);
                input.setFloatingPointValidation(txtPurPrice);
                input.setFloatingPointValidation(txtSalesTax);
                input.setFloatingPointValidation(txtWithholdingTax);
                lblSize.setText(rs.getString("packing"));
                // Row order in the model matches the column getters that the PropertyValueFactory
                // names at the end of this method rely on.
                sel.add(new PurchaseReturnInsertModel(
                        productId, lblBarcode, lblProduct, lblBatch, lblUom, lblSize, lblExpiryDate, txtPurPrice, lblPurchaseQty, txtReturnQty, lblAmount, txtSalesTax, txtWithholdingTax, lblTotal, btnDelete));
                
                Func fn= new Func(model);
                // Move focus between the text fields inside the table
                fn.focusChangeOnTextFieldClick(txtPurPrice, tblPurchase, "getPurchasePrice");
                fn.focusChangeOnTextFieldClick(txtReturnQty, tblPurchase, "getReceiveQty");
                fn.focusChangeOnTextFieldClick(txtSalesTax, tblPurchase, "getSalesTax");
                fn.focusChangeOnTextFieldClick(txtWithholdingTax, tblPurchase, "getWithholdingTax");
                
                // Applied inside the loop, so it is repeated once per row.
                fn.cursorSmoothScroll(tblPurchase);
                
                txtReturnQty.textProperty().addListener((ChangeListener) (observable, oldValue, newValue) -> {
                    // A returned quantity above the purchased quantity shows an error and clears
                    // the cell. Otherwise amount is quantity times price; for example, 3 at 40
                    // gives 120.
                    if (retVal.getValueDouble(txtReturnQty) > retVal.getValueDouble(lblPurchaseQty.getText())) {
                        if ("English".equals(model.getLanguageName())) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + retVal.getValueDouble(lblPurchaseQty.getText()) + " quantity available");
                            txtReturnQty.clear();
                        } else {
                            // Non-English languages show the same check through
                            // showErrorAlertUrdu, with the purchased quantity inserted into a
                            // fixed message.
                            alerts.showErrorAlertUrdu("", "\u0635\u0631\u0641 " + retVal.getValueDouble(lblPurchaseQty.getText()) + " \u0645\u0642\u062f\u0627\u0631 \u0645\u0648\u062c\u0648\u062f \u06c1\u06d2");
                            txtReturnQty.clear();
                        }
                    } else {
                        double totalPrice = retVal.getValueDouble(txtReturnQty) * (retVal.getValueDouble(txtPurPrice));
                        lblAmount.setText(formatter.getAmtVal(totalPrice).toPlainString());

                    }
                });
                // Prefilling fires the quantity listener above, so the row's amount is computed
                // immediately.
                if (!lblPurchaseQty.getText().isEmpty()) {
                    txtReturnQty.setText(lblPurchaseQty.getText());
                }
                // Sums the amounts of all rows loaded so far. setText is called inside the loop,
                // so the field ends on the full sum; with no rows it is left unchanged.
                double totalAmount = 0;
                ObservableList<PurchaseReturnInsertModel> sel1 = tblPurchase.getSelectionModel().getTableView().getItems();
                for (PurchaseReturnInsertModel model1 : sel1) {
                    totalAmount += retVal.getValueDouble(model1.getAmount().getText());
                    txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmount).toPlainString());
                }
                
                // A price edit recomputes the amount with the current returned quantity; it does
                // not repeat the purchased-quantity check.
                txtPurPrice.textProperty().addListener((ChangeListener) (observable, oldValue, newValue) -> {
                    double totalPrice = retVal.getValueDouble(txtReturnQty) * (retVal.getValueDouble(txtPurPrice));
                    lblAmount.setText(formatter.getAmtVal(totalPrice).toPlainString());
                });
                
                // Sales tax and withholding tax edits recompute this row's total and the grand
                // total through calcTotal.
                txtSalesTax.textProperty().addListener((ChangeListener) (observable, oldValue, newValue) -> {
                    calcTotal(lblAmount, txtSalesTax, txtWithholdingTax, lblTotal);

                });
                txtWithholdingTax.textProperty().addListener((ChangeListener) (observable, oldValue, newValue) -> {
                    calcTotal(lblAmount, txtSalesTax, txtWithholdingTax, lblTotal);
                });
    
                // Any amount change also recalculates the row total. It is attached after the
                // prefill above, so the first total comes from the tax values set below.
                lblAmount.textProperty().addListener((InvalidationListener) observable -> {
                    calcTotal(lblAmount, txtSalesTax, txtWithholdingTax, lblTotal);
                });
                
                // Setting the taxes after all listeners are attached runs calcTotal. That fills
                // lblTotal and replaces the amount-only sum in txtTotalAmount with the sum of row
                // totals.
                txtSalesTax.setText(formatter.getPurPriceVal(rs.getDouble("sales_tax")).toPlainString());
                txtWithholdingTax.setText(formatter.getPurPriceVal(rs.getDouble("wht_tax")).toPlainString());
                // Removes the currently selected row and rebuilds txtTotalAmount from the
                // remaining rows' amounts; an emptied table clears the field.
                btnDelete.setOnMouseClicked(event -> {
                    int selRow = tblPurchase.getSelectionModel().getSelectedIndex();
                    tblPurchase.getItems().remove(selRow);
                    double totalAmountForDelete = 0;
                    int as = tblPurchase.getItems().size();
                    for (int i = 0; i < as; i++) {
                        PurchaseReturnInsertModel model = tblPurchase.getItems().get(i);
                        totalAmountForDelete += retVal.getValueDouble(model.getAmount().getText());
                    }
                    txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmountForDelete).toPlainString());
                    if (tblPurchase.getItems().isEmpty()) {
                        txtTotalAmount.clear();
                    }
                });
            }
            
            Func fn= new Func(model);
            // Callback that Func.deleteTableRow runs. It does the same removal and re-summing as
            // the icon handler and returns when no row is selected.
            fn.deleteTableRow(tblPurchase, () -> {
                int selRow = tblPurchase.getSelectionModel().getSelectedIndex();
                if (selRow < 0) {
                    return;
                }
                tblPurchase.getItems().remove(selRow);
                double totalAmountForDelete = 0;
                int as = tblPurchase.getItems().size();
                for (int i = 0; i < as; i++) {
                    PurchaseReturnInsertModel model = tblPurchase.getItems().get(i);
                    totalAmountForDelete += retVal.getValueDouble(model.getAmount().getText());
                }
                txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmountForDelete).toPlainString());
                if (tblPurchase.getItems().isEmpty()) {
                    txtTotalAmount.clear();
                }
            });
            tblPurchase.setItems(sel);
            
            // The serial column has no value factory; LineNumbersCellFactory supplies the row
            // numbers.
            clmSrNo.setCellFactory(new LineNumbersCellFactory<>());
            
            // Each name is resolved by PropertyValueFactory to a matching property or getter on
            // PurchaseReturnInsertModel, such as "barcode" to getBarcode. Renaming a getter
            // silently empties its column.
            clmBarCode.setCellValueFactory(new PropertyValueFactory<>("barcode"));
            clmProduct.setCellValueFactory(new PropertyValueFactory<>("product"));
            clmSize.setCellValueFactory(new PropertyValueFactory<>("size"));
            clmBatchNo.setCellValueFactory(new PropertyValueFactory<>("batchNo"));
            clmUom.setCellValueFactory(new PropertyValueFactory<>("uom"));
            clmExpiryDate.setCellValueFactory(new PropertyValueFactory<>("expiryDate"));
            clmPurchasePrice.setCellValueFactory(new PropertyValueFactory<>("purchasePrice"));
            clmBookedQuantity.setCellValueFactory(new PropertyValueFactory<>("bookedQuantity"));
            clmReceiveQty.setCellValueFactory(new PropertyValueFactory<>("receiveQty"));
            clmAmount.setCellValueFactory(new PropertyValueFactory<>("amount"));
            clmSalesTax.setCellValueFactory(new PropertyValueFactory<>("salesTax"));
            clmWithholdingTax.setCellValueFactory(new PropertyValueFactory<>("withholdingTax"));
            clmTotal.setCellValueFactory(new PropertyValueFactory<>("total"));
            clmAction.setCellValueFactory(new PropertyValueFactory<>("action"));

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Runs last in the save sequence. It writes the return header, then updates product
     * quantities, records stock movements, shows the saved alert, clears the form and closes it.
     */
    private void savePurchase() {
        SQL sql = new SQL(model);
        ReturnValue rv= new ReturnValue();
        try {
            // The supplier id is looked up by the name in txtSupplier, which is why saveRecord
            // first checks that such a supplier exists.
            int supplierId = sql.getEntityId("tbl_supplier", "name =" + sql.getPString(txtSupplier));
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_purchase_return( id, date, order_no, supplier_id, discount_in_amt, discount_in_per, payable, paid, payment_method, bank_name, slip_no, description, invoice_no, tax)"
                    + "VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            // The return header reuses the purchase id as its own id, linking the return
            // one-to-one to the purchase.
            ps.setInt(1, purchaseId);
            // Stored as the LocalDate text, yyyy-MM-dd.
            ps.setString(2, dpkDate.getValue() + "");
            if (!cboOrderNo.getSelectionModel().isEmpty() && cboOrderNo.getSelectionModel().getSelectedItem() != null) {
                ps.setInt(3, rv.getValueInt(cboOrderNo));
            } else {
                ps.setNull(3, 0);
            }
            ps.setString(4, String.valueOf(supplierId));
            ps.setDouble(5, rv.getValueDouble(txtDiscountInAmount));
            ps.setDouble(6, rv.getValueDouble(txtDiscountInPercentage));
            ps.setDouble(7, rv.getValueDouble(txtPayableAmount));
            ps.setDouble(8, rv.getValueDouble(txtPaidAmount));
            
            // The method is stored as the untranslated word "Cash" or "Bank" whatever the display
            // language. Cash stores empty bank name and slip number.
            if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
                ps.setString(9, "Cash");
                ps.setString(10, "");
                ps.setString(11, "");
            } else if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))) {
                ps.setString(9, "Bank");
                ps.setString(10, txtBankName.getText());
                ps.setString(11, txtSlipNo.getText());
            }
            
            ps.setString(12, txtDescription.getText());
            ps.setString(13, txtInvoiceNo.getText());
            ps.setDouble(14,rv.getValueDouble(txtTax));
            ps.executeUpdate();
            ps.getConnection().close();
            // These two read the table rows, so they must run before clearFields empties the
            // table.
            updateStock();
            insertCompleteStock();
            alerts.showSaveAlert(hTrans.trans("a_title_save"),hTrans.trans("save_msg"));
            // Passing false leaves the date unchanged; the form then closes through the close
            // button's handler.
            clearFields(false);
            btnClose.fire();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Writes one tbl_purchase_return_detail row per table row in a single batch. Returned quantity
     * goes into rec_qty, and the UOM name is turned back into its id.
     */
    private void savePurchaseDetails() {
        try {
            SQL sql = new SQL(model);
            ReturnValue rv= new ReturnValue();
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_purchase_return_detail( order_no, product_id, purchase_id, batch_no, pur_price, rec_qty, amount, expiry_date, uom, sales_tax, wht_tax)"
                    + "VALUES ( ?,?,?,?,?,?,?,?,?,?,?)");
            ObservableList<PurchaseReturnInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();
            int rows = tblPurchase.getItems().size();
            for (int j = 0; j < rows; j++) {
                PurchaseReturnInsertModel model = sel.get(j);
                // The display name is mapped back to a tbl_uom id, so each row's UOM label must
                // match a category_name exactly.
                int uomId = sql.getEntityId("tbl_uom", " category_name = " + sql.getPString(model.getUom().getText()));
                if (!cboOrderNo.getSelectionModel().isEmpty() && cboOrderNo.getSelectionModel().getSelectedItem() != null) {
                    ps.setInt(1, rv.getValueInt(cboOrderNo));
                } else {
                    ps.setNull(1, 0);
                }
                ps.setInt(2, model.getProductId());
                ps.setInt(3, purchaseId);
                ps.setString(4, model.getBatchNo().getText());
                ps.setDouble(5, rv.getValueDouble(model.getPurchasePrice()));
                ps.setDouble(6, rv.getValueDouble(model.getReceiveQty()));
                ps.setDouble(7, rv.getValueDouble(model.getAmount().getText()));
                // A null expiry label becomes an SQL NULL date rather than a string.
                if (model.getExpiryDate().getText() == null) {
                    ps.setNull(8, Types.DATE);
                } else {
                    ps.setString(8, model.getExpiryDate().getText());
                }
                ps.setInt(9, uomId);
                ps.setDouble(10, rv.getValueDouble(model.getSalesTax()));
                ps.setDouble(11, rv.getValueDouble(model.getWithholdingTax()));
                ps.addBatch();
            }
            // All rows are sent together; nothing is written until the loop has bound every row.
            ps.executeBatch();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns true only when every row's returned quantity fits the stock of that product and
     * batch; otherwise it shows one alert listing every shortfall and returns false. A row whose
     * query fails is logged and skipped.
     */
    private boolean isQtyGreater() {
        SQL sql = new SQL(model);
        StringBuilder msg = new StringBuilder();
        ReturnValue rv= new ReturnValue();
        ObservableList<PurchaseReturnInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();

        int rows = tblPurchase.getItems().size();
        for (int j = 0; j < rows; j++) {
            PurchaseReturnInsertModel model = sel.get(j);
            try (Connection con = dbCon.getConnection()) {
                // Stock is the sum of all tbl_stock movements for the product name and batch
                // number, which is counted in single units.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(quantity) as quantity FROM tbl_stock as s INNER JOIN tbl_product as p ON s.product_id = p.id WHERE p_name = " + sql.getPString(model.getProduct()) + " AND batch_no = " + sql.getPString(model.getBatchNo()));
                if (rs.next()) {
                    // Units are converted to packs by dividing by the row's size. For example, 120
                    // units at size 12 is 10 packs, so returning 11 adds a message.
                    if (rv.getValueDouble(model.getReceiveQty()) > rs.getDouble("quantity")/rv.getValueDouble(model.getSize().getText())) {
                        if ("English".equals(this.model.getLanguageName())) {
                            msg.append("Only ").append((rs.getDouble("quantity") / rv.getValueDouble(model.getSize().getText()))).append(" quantity available for ").append(model.getProduct().getText()).append(".\n");
                        } else {
                            msg.append("\u0635\u0631\u0641 ").append(rs.getDouble("quantity") / rv.getValueDouble(model.getSize().getText())).append(" \u0645\u0642\u062f\u0627\u0631 \u062f\u0633\u062a\u06cc\u0627\u0628 ").append(model.getProduct().getText()).append("  \u06a9\u06d2 \u0644\u0626\u06d2 \u062f\u0633\u062a\u06cc\u0627\u0628 \u06c1\u06d2").append(".\n");
                        }
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
        // An empty builder means no row exceeded its stock.
        if (!(msg.toString().equals(""))) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), msg.toString());
            return false;
        }
        return true;
    }

    /**
     * Save pipeline: validation, supplier existence, then the stock check inside the chosen
     * payment branch. Any failure stops before anything is written.
     */
    private void saveRecord() {
        if (isNotFieldsEmpty()) {
            ReturnValue rv= new ReturnValue();
            if (isSupplierExit()) {
                // Cash and bank differ only in where a positive amount returned is recorded: the
                // cash register or the bank statement.
                if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
                    if (isQtyGreater()) {
                        // Details are written first; savePurchase runs last because it clears the
                        // form, and supplierLedger reads the supplier and remaining amount before
                        // that.
                        savePurchaseDetails();
                        if (!txtPaidAmount.getText().isEmpty() && rv.getValueDouble(txtPaidAmount)> 0) {
                            cashRegister();
                        }
                        supplierLedger();
                        savePurchase();
                        // Asks the main view to reload its list after the new return is stored.
                        model.getBtnRefresh().fire();

                    }
                } else if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))) {
                    if (isQtyGreater()) {
                        savePurchaseDetails();
                        if (!txtPaidAmount.getText().isEmpty() && rv.getValueDouble(txtPaidAmount)>0) {
                            bankLedger();
                        }
                        supplierLedger();
                        savePurchase();
                        model.getBtnRefresh().fire();
                    }
                }
            }
        }
    }

    /**
     * Resets the form to an empty return. Passing true also resets the date to today; passing
     * false keeps it, as after a save.
     */
    private void clearFields(boolean status) {
        if (status) {
            dpkDate.setValue(LocalDate.now());
        }
        cboOrderNo.setValue(null);
        txtSupplier.clear();
        txtBarcode.clear();
        txtInvoiceNo.clear();
        txtAdvancePaid.clear();
        txtDiscountInAmount.clear();
        txtDiscountInPercentage.clear();
        txtPayableAmount.clear();
        txtPaidAmount.clear();
        txtRemainingAmount.clear();
        // Setting cash fires the payment listener when the method was bank, which hides and clears
        // the bank fields.
        cboPaymentMethod.setValue(hTrans.trans("cash"));
        txtDescription.clear();
        tblPurchase.getItems().clear();
        cboOrderNo.requestFocus();
    }

    /**
     * Records the amount returned as a cash payment in with the date and an ids value of "PRC"
     * plus the purchase id. The description appends the supplier in brackets when one is set.
     */
    private void cashRegister() {
        ReturnValue val = new ReturnValue();
        String supplierName = txtSupplier.getText().isEmpty() ? "" : " ["+txtSupplier.getText()+"]";
        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_cash_register(description, payment_in, payment_out, date, ids) VALUES (?,?,?,?,?)");
            ps.setString(1, "Purchase Return # " + purchaseId+supplierName);
            ps.setDouble(2, val.getValueDouble(txtPaidAmount));
            ps.setDouble(3, 0);
            ps.setString(4, dpkDate.getValue().toString());
            // The "PRC" prefix matches the supplier ledger's cash entry, so both rows share one
            // ids value.
            ps.setString(5, "PRC" + purchaseId);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Records the amount returned as a payment in on the bank statement of the bank named in
     * txtBankName, with ids "PRB" plus the purchase id and the slip number.
     */
    private void bankLedger() {
        SQL sql = new SQL(model);
        ReturnValue ret_Val = new ReturnValue();
        try {
            // The bank id is looked up by name, so the field must hold an existing bank's exact
            // name.
            int bankId = sql.getEntityId("tbl_bank", "bank_name =" + sql.getPString(txtBankName));

            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_bank_statement(date, ids, bank_name, slip, payment_in, payment_out, description) VALUES (?,?,?,?,?,?,?)");
            ps.setString(1, dpkDate.getValue().toString());
            ps.setString(2, "PRB" + purchaseId);
            ps.setString(3, String.valueOf(bankId));
            ps.setString(4, txtSlipNo.getText());
            ps.setDouble(5, ret_Val.getValueDouble(txtPaidAmount));
            ps.setDouble(6, 0);
            ps.setString(7, "Purchase Return # " + purchaseId);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * True when at least one tbl_supplier row has the name in txtSupplier; false when none does or
     * the query fails.
     */
    private boolean isSupplierExit() {
        SQL sql = new SQL(model);
        
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_supplier where name = " + sql.getPString(txtSupplier));
            if (rs.next()) {
                return true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /**
     * Checks the fields that a save needs and shows one numbered list of the missing ones.
     */
    private boolean isNotFieldsEmpty() {
        if (dpkDate.getValue() != null && !txtSupplier.getText().isEmpty()
                && !tblPurchase.getItems().isEmpty() && tblPurchase.getItems().isEmpty()
                && !txtPaidAmount.getText().isEmpty() && cboPaymentMethod.getSelectionModel().getSelectedItem() != null 
                && !txtBankName.getText().isEmpty()) {
            return true;
        } else {
            // Builds the numbered list, continuing the numbering through the table check. Bank
            // name is required only when the method is bank; if nothing is listed the method
            // returns true without an alert.
            String message = "";
            int num = 0;
            
            if (dpkDate.getValue() == null) {
                num += 1;
                message += num + ". " + dpkDate.getPromptText() + "\n";
            }
            if (txtSupplier.getText().isEmpty()) {
                num += 1;
                message += num + ". " + txtSupplier.getPromptText() + "\n";
            }
            if (tblPurchase.getItems().isEmpty()) {
                num += 1;
                message += num + ". " + hTrans.trans("at_least_one_product") + "\n";
            } else {
                Pair<Integer, String> pair = isTableViewNotFieldsEmpty(num);
                num = pair.getKey();
                message += pair.getValue();
            }
            if (txtPaidAmount.getText().isEmpty()) {
                num += 1;
                message += num + ". " + txtPaidAmount.getPromptText() + "\n";
            }
            if (cboPaymentMethod.getSelectionModel().getSelectedItem() == null) {
                num += 1;
                message += num + ". " + cboPaymentMethod.getPromptText() + "\n";
            }
            // With cash selected a blank bank name adds no entry, because the bank fields are
            // hidden then.
            if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("bank")) && txtBankName.getText().isEmpty()) {
                num += 1;
                message += num + ". " + txtBankName.getPromptText() + "\n";
            }
            
            if (message.isEmpty()) {
                return true;
            }
            // Asterisks and colons are removed from the prompt texts before they are shown.
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", "").replaceAll(":", ""));
            return false;
        }
    }

    /**
     * Scans the rows in order and stops at the first one with a blank UOM, price or returned
     * quantity, adding the matching column headers to the list. The count continues from num; for
     * example, num 1 with blank price and quantity gives entries 2 and 3 and returns 3.
     */
    private Pair<Integer, String> isTableViewNotFieldsEmpty(int num) {
        ObservableList<PurchaseReturnInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();
        int rows = sel.size();
        String message = ""; 
        for (int j = 0; j < rows; j++) {
            PurchaseReturnInsertModel model = sel.get(j);
            if (!model.getUom().getText().isEmpty() && !model.getReceiveQty().getText().isEmpty()
                    && !model.getPurchasePrice().getText().isEmpty()) {
            } else {
                if (model.getUom().getText().isEmpty()) {
                    num = num + 1;
                    message += num + ". " + clmUom.getText() + "\n";
                }
                if (model.getPurchasePrice().getText().isEmpty()) {
                    num = num + 1;
                    message += num + ". " + clmPurchasePrice.getText() + "\n";
                }
                if (model.getReceiveQty().getText().isEmpty()) {
                    num = num + 1;
                    message += num + ". " + clmReceiveQty.getText() + "\n";
                }
                // Only the first incomplete row is reported.
                break;
            }
        }
        return new Pair<>(num, message);
    }

    /**
     * Writes one supplier ledger entry of minus the remaining balance, using the same "PRC" or
     * "PRB" ids prefix as the cash or bank entry. Any method other than cash falls into the bank
     * branch.
     */
    private void supplierLedger() {
        try {
            SQL sql = new SQL(model);
            ReturnValue rv= new ReturnValue();
            int supplierId = sql.getEntityId("tbl_supplier", "name =" + sql.getPString(txtSupplier));
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_supplier_ledger(supplier_id, date, description, amount, ids) VALUES (?,?,?,?,?)");

            if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
                ps.setInt(1, supplierId);
                ps.setString(2, dpkDate.getValue().toString());
                ps.setString(3, "Purchase Return # " + purchaseId + " (Cash)");
                // For example, a remaining balance of 2600 is stored as -2600 on the supplier's
                // ledger.
                ps.setDouble(4, -rv.getValueDouble(txtRemainingAmount.getText()));
                ps.setString(5, "PRC" + purchaseId);
                ps.executeUpdate();
                ps.getConnection().close();
            } else {
                ps.setInt(1, supplierId);
                ps.setString(2, dpkDate.getValue().toString());
                ps.setString(3, "Purchase Return # " + purchaseId + " (Bank)");
                ps.setDouble(4, -rv.getValueDouble(txtRemainingAmount.getText()));
                ps.setString(5, "PRB" + purchaseId);
                ps.executeUpdate();
                ps.getConnection().close();
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Lowers tbl_product.qty for each row with a positive returned quantity, by returned packs
     * times pack size, in one batch.
     */
    private void updateStock() {
        ReturnValue ret_Val = new ReturnValue();
        try (Connection con = dbCon.getConnection()) {
            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_product SET qty=qty-? Where id=?");
            ObservableList<PurchaseReturnInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();
            int a = sel.size();
            for (int i = 0; i < a; i++) {
                PurchaseReturnInsertModel model = sel.get(i);
                // Rows with zero or blank returned quantity are skipped, so they leave the product
                // untouched.
                if (ret_Val.getValueDouble(model.getReceiveQty().getText()) > 0) {
                    // One batch entry is added per product row found, so an id that matches
                    // nothing adds nothing.
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_product WHERE id=" + model.getProductId());
                    while (rs.next()) {
                        // The returned packs times pack size come off the current qty. For example,
                        // qty 100 with 2 returned packs of size 12 gives 76.
                        double total_Quantity = ret_Val.getValueDouble(model.getReceiveQty()) * ret_Val.getValueDouble(model.getSize().getText());
                        ps.setDouble(1, total_Quantity);
                        ps.setInt(2, model.getProductId());
                        ps.addBatch();
                    }
                }
            }
            
            ps.executeBatch();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Adds one negative tbl_stock movement per row, of type "Purchase Return" with ids "PR" plus
     * the purchase id. Its unit price is derived from the row total, pack size and whichever
     * invoice discount is set.
     */
    private void insertCompleteStock(){
        ReturnValue rv= new ReturnValue();
        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_stock(date, batch_no, quantity,pur_price, expiry_date, expiry_status,stock_type, product_id,description, ids, balance) VALUES (?,?,?,?,?,?,?,?,?,?,?)");
            ObservableList<PurchaseReturnInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();
            int a = sel.size();
            for (int i = 0; i<a; i++) {
                PurchaseReturnInsertModel model= sel.get(i);
               // getPurchasePriceFromTotal gives a per-pack price from the row's tax-inclusive
               // total and returned quantity; dividing by size makes it a per-unit price.
               double purchasePriceFromTotal = rv.getPurchasePriceFromTotal(rv.getValueDouble(model.getTotal()), rv.getValueDouble(model.getReceiveQty()));
               double purPrice = purchasePriceFromTotal /rv.getValueDouble(model.getSize().getText());
                // A percent discount lowers the unit price directly. For example, 50 per unit at
                // 10 percent gives 45.
                if (rv.getValueDouble(txtDiscountInPercentage) > 0) {
                    purPrice = ((purchasePriceFromTotal/ rv.getValueDouble(model.getSize().getText())) - ((purchasePriceFromTotal / rv.getValueDouble(model.getSize().getText())) * rv.getValueDouble(txtDiscountInPercentage)) / 100);
                } else if (rv.getValueDouble(txtDiscountInAmount) > 0) {
                    double percentage;
                    double sumOfAllAmt = 0;
                    for (PurchaseReturnInsertModel model1 : tblPurchase.getItems()) {
                        sumOfAllAmt = sumOfAllAmt + rv.getValueDouble(model1.getAmount().getText());
                    }
                    // An amount discount is first turned into a percentage of the summed row
                    // amounts. For example, 500 off a 5000 sum is 10 percent, applied like the
                    // percent branch.
                    percentage = rv.getValueDouble(txtDiscountInAmount) / sumOfAllAmt * 100;

                    purPrice = ((purchasePriceFromTotal / rv.getValueDouble(model.getSize().getText())) - ((purchasePriceFromTotal / rv.getValueDouble(model.getSize().getText())) * percentage) / 100);

                }
                ps.setString(1, dpkDate.getValue().toString());
                ps.setString(2, model.getBatchNo().getText());
                // The quantity is stored as negative units, so it reduces the stock sums that
                // isQtyGreater reads; for example, 2 packs of 12 give -24.
                ps.setDouble(3, -rv.getValueDouble(model.getReceiveQty())*rv.getValueDouble(model.getSize().getText()));
                ps.setDouble(4,purPrice );
                
                if(model.getExpiryDate().getText()==null){
                    ps.setNull(5, Types.DATE);
                }else {
                ps.setString(5, model.getExpiryDate().getText());
                }
                
                ps.setString(6, "OFF");
                ps.setString(7, "Purchase Return");
                ps.setInt(8, model.getProductId());
                ps.setString(9, "# "+purchaseId);
                ps.setString(10, "PR"+purchaseId);
                // Balance is unit price times the negative quantity; for example, 45 times -24
                // gives -1080.
                ps.setDouble(11,purPrice*(-rv.getValueDouble(model.getReceiveQty())*rv.getValueDouble(model.getSize().getText())));
                
                ps.addBatch();
            }
            ps.executeBatch();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Computes one row's total by compounding the two taxes, then rewrites txtTotalAmount with the
     * sum of every row total. That in turn recalculates the payable and remaining amounts.
     */
    void calcTotal(Label txtAmount, TextField txtSalesTax, TextField txtWithholdingTax, Label lblTotal) {
        ReturnValue rv= new ReturnValue();
        Formatter formatter = new Formatter();
        double amount = rv.getValueDouble(txtAmount);

        double salesTax = rv.getValueDouble(txtSalesTax);
        // Withholding tax is applied on the amount after sales tax. For example, 1000 with 17
        // percent is 1170, and 2 percent withholding on that gives 1193.4.
        double totalAfterSalesTax = amount + (amount * salesTax / 100);

        double withholdingTax = rv.getValueDouble(txtWithholdingTax);
        double tAfterSTaxAndWTHTax = totalAfterSalesTax + (totalAfterSalesTax * withholdingTax / 100);
        // The total is written as a plain double string, not through the Formatter used for other
        // amounts.
        lblTotal.setText(String.valueOf(tAfterSTaxAndWTHTax));
        
        double totalAmount = 0;
        ObservableList<PurchaseReturnInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();
        // The field is written on each pass, so it ends on the full sum; an empty table leaves it
        // unchanged.
        for (PurchaseReturnInsertModel model : sel) {
            totalAmount += rv.getValueDouble(model.getTotal().getText());
            txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmount).toPlainString());
        }
    }
}
