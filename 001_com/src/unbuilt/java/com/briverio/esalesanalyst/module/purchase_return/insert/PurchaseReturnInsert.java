/*
 * Shows a purchase-return form for one existing purchase, chosen by the public purchaseId, and
 * writes the return to the database. The constructor builds the layout, then a deferred step loads
 * the purchase header, its advance payment and one editable row per purchased item. Row amounts
 * roll up into a hidden total, and a chain of text listeners turns that total into payable and
 * remaining amounts. Saving checks required inputs, the supplier and the stock on hand. It then
 * writes return detail rows, a cash-register or bank-statement entry and a supplier-ledger entry
 * when the amounts call for them, the return header, new product quantities and negative stock
 * rows, in that order.
 */
package com.briverio.esalesanalyst.module.purchase_return.insert;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.InputRestrict;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.TableViewSerialNo;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.util.Pair;

/**
 * Controller and view in one class: the JavaFX nodes are built in code, wired to listeners in
 * otherVariableAction, filled from the database in getPurchaseDetail and textFieldInsideTable, and
 * persisted by saveRecord and the helpers it calls.
 */
public class PurchaseReturnInsert {

    //**Design code
    private final StackPane view;
    private VBox vboMain, vbxContent;
    private HBox hbxHeader;
    private Label lblHader;
    /**
     * Public so a caller can add extra header buttons; initUI puts the close button in it and lets
     * it grow to fill the header width.
     */
    public HBox hbxRight;
    private JFXButton btnClose;
    private HBox hbxImage;

    private GridPane grdPanPurchas;
    private HBox hbxDateOrder;
    private JFXDatePicker dpkDate;
    /**
     * Holds only the order number of the loaded purchase; getPurchaseDetail adds that one item,
     * selects it and disables the combo.
     */
    private JFXComboBox cboOrderNo;
    private JFXTextField txtSupplier;
    private JFXTextField txtBarcode;
    private JFXTextField txtInvoiceNo;
    private TableView<PurchaseReturnInsertModel> tblPurchase;
    private TableColumn clmSrNo;
    private TableColumn clmBarCode;
    private TableColumn clmProduct;
    private TableColumn clmBatchNo;
    private TableColumn clmUom;
    private TableColumn clmExpiryDate;
    private TableColumn clmPurchasePrice;
    private TableColumn clmBookedQuantity;
    private TableColumn clmReceivePiece;
    private TableColumn clmAmount;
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
    /**
     * Its items and default value are translated "cash" and "bank" strings, so every branch that
     * tests the payment method compares against hTrans.trans output rather than fixed literals.
     */
    private JFXComboBox cboPaymentMethod;
    private JFXTextField txtDiscription;
    private JFXTextField txtBankName;
    private JFXTextField txtSlipNo;
    /**
     * Never added to any layout here; it carries the sum of all row amounts, and its text listener
     * recomputes the payable amount whenever a row amount changes.
     */
    private TextField txtTotalAmount;

    /**
     * Container the form is shown in; the close handler removes view from it, so it must be set
     * before the form can be closed.
     */
    public StackPane root;
    /**
     * Overlay that the close handler hides; it must be set by the caller as well.
     */
    public Pane pane;
    /**
     * Id of the purchase being returned. It is read in the deferred load, reused as the id of the
     * return header, and embedded in ledger descriptions and reference codes such as "PRC" + id.
     */
    public int purchaseId;
    /**
     * Shown in the supplier field after load. The supplier's id is later looked up by this text,
     * so it must match a name in tbl_supplier or saving stops at the supplier check.
     */
    public String supplierName;
    
    /**
     * Autocomplete popup for the bank-name field, filled by bankAutoFill with every bank name in
     * tbl_bank.
     */
    private final JFXAutoCompletePopup<String> bankAutoList;

    private Model model;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    /**
     * Creates the helper objects before initUI runs, because initUI and the load it triggers use
     * hTrans, hView and dbCon right away.
     */
    public PurchaseReturnInsert(Model model) {
        this.model = model;
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.alerts = new Alerts(model);
        this.dbCon = new Connection(model);
        this.bankAutoList = new JFXAutoCompletePopup<>();
        // The view field is assigned inside the call so that the final field is set in the
        // constructor and the same StackPane is handed to initUI as its root.
        this.initUI(this.view = new StackPane());
    }

    /**
     * Builds every control, applies translated prompts, lays out the form top to bottom (header,
     * date/order/supplier row, barcode/invoice/advance row, item table, amount grid, buttons) and
     * finally calls styleFields and load.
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
        txtBarcode = new JFXTextField();
        // Lets the barcode and invoice fields share the spare width of their row with the advance
        // field instead of keeping their preferred size.
        HBox.setHgrow(txtBarcode, Priority.ALWAYS);
        txtInvoiceNo = new JFXTextField();
        HBox.setHgrow(txtInvoiceNo, Priority.ALWAYS);
        txtAdvancePaid = new JFXTextField();
        // The advance comes from the order record and only feeds the payable calculation, so the
        // user cannot type in it.
        txtAdvancePaid.setEditable(false);
        HBox.setHgrow(txtAdvancePaid, Priority.ALWAYS);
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

        lblHader = new Label(hTrans.trans("purchase_return"));
        clmSrNo = new TableColumn(hTrans.trans("serial"));
        clmBarCode = new TableColumn(hTrans.trans("barcode"));
        clmProduct = new TableColumn(hTrans.trans("product"));
        clmBatchNo = new TableColumn(hTrans.trans("batch_no"));
        clmUom = new TableColumn(hTrans.trans("uom"));
        clmExpiryDate = new TableColumn(hTrans.trans("expiry_date"));
        clmPurchasePrice = new TableColumn(hTrans.trans("purchase_price_item"));
        clmBookedQuantity = new TableColumn(hTrans.trans("purchase_qty"));
        clmReceivePiece = new TableColumn(hTrans.trans("returend_qty"));
        clmAmount = new TableColumn(hTrans.trans("amount"));
        clmAction = new TableColumn(hTrans.trans("action"));

        btnSave = new JFXButton(hTrans.trans("save"));
        btnDiscard = new JFXButton(hTrans.trans("reset"));

        this.dpkDate.setPromptText(hTrans.trans("a_return_date"));
        this.cboOrderNo.setPromptText(hTrans.trans("order_no"));
        this.txtSupplier.setPromptText(hTrans.trans("a_supplier_name"));
        this.txtBarcode.setPromptText(hTrans.trans("barcode_prodct_name"));
        // Disabled because rows come only from the stored purchase details; no product can be
        // added by barcode on this form.
        this.txtBarcode.setDisable(true);

        this.txtInvoiceNo.setPromptText(hTrans.trans("invoice_no"));
        this.txtInvoiceNo.setDisable(true);
        this.txtAdvancePaid.setPromptText(hTrans.trans("advance_paid"));
        this.txtDiscountInAmount.setPromptText(hTrans.trans("disc_in_amount"));
        this.txtDiscountInPurctage.setPromptText(hTrans.trans("disc_in_%"));
        this.txtTax.setPromptText(hTrans.trans("tax_rs"));
        this.txtPayableAmount.setPromptText(hTrans.trans("returnable_amt"));
        this.txtPaidAmount.setPromptText(hTrans.trans("amount_returned"));
        this.txtRemainingAmount.setPromptText(hTrans.trans("invoice_insert_balance"));

        this.cboPaymentMethod.setPromptText(hTrans.trans("payment_method"));
        // Default payment method is cash, so the bank and slip fields start hidden.
        this.cboPaymentMethod.setValue(hTrans.trans("cash"));
        this.cboPaymentMethod.getItems().addAll(hTrans.trans("cash"), hTrans.trans("bank"));
        this.txtDiscription.setPromptText(hTrans.trans("description"));
        this.txtBankName.setPromptText(hTrans.trans("a_bank_name"));
        this.txtSlipNo.setPromptText(hTrans.trans("slip_no"));
        this.tblPurchase.setPlaceholder(new Label(hTrans.trans("no_content")));

        //*********Add Style CLass*****************************************************************************
        this.vbxContent.getStyleClass().add("contentradius");

        //**************set PrefWidth and PrefHeight******************************************************************************
        this.vboMain.setPadding(new Insets(10));
        this.vboMain.setAlignment(Pos.CENTER);

        this.vbxContent.setPadding(new Insets(10));
        this.vbxContent.setStyle("-fx-background-color: white;");
        this.vbxContent.setMinWidth(500);

        this.hbxHeader.setPadding(new Insets(10));
        this.hbxHeader.setStyle("-fx-background-color: #DBE0E7");
        this.hbxHeader.setAlignment(Pos.CENTER_LEFT);

        this.grdPanPurchas.setHgap(15);
        this.grdPanPurchas.setVgap(15);

        this.dpkDate.setPrefWidth(500);
        // The date, order and supplier controls sit in one HBox that spans all three grid columns
        // of the first row.
        this.grdPanPurchas.add(this.hbxDateOrder, 0, 0, 3, 1);

        this.txtSupplier.setPrefWidth(500);
        this.cboOrderNo.setPrefWidth(500);
        this.hbxDateOrder.getChildren().addAll(this.dpkDate, this.cboOrderNo, this.txtSupplier);
        this.grdPanPurchas.add(new HBox(10, this.txtBarcode, this.txtInvoiceNo, this.txtAdvancePaid), 0, 1, 3, 1);

        this.tblPurchase.setPrefHeight(280);
        this.tblPurchase.setMinHeight(180);
        this.tblPurchase.setTableMenuButtonVisible(true);
        VBox.setVgrow(this.tblPurchase, Priority.ALWAYS);

        this.grdPanAmount.setHgap(15);
        // Languages other than English get a larger vertical gap (24 instead of 20) in the amount
        // grid.
        if (model.getLanguageName().equals("English")) {
            this.grdPanAmount.setVgap(20);
        } else {
            this.grdPanAmount.setVgap(24);
        }
        GridPane.setVgrow(this.grdPanAmount, Priority.ALWAYS);

        this.txtAdvancePaid.setEditable(false);
        this.txtDiscountInAmount.setPrefWidth(500);
        this.grdPanAmount.add(this.txtDiscountInAmount, 0, 0);
        this.txtDiscountInPurctage.setPrefWidth(500);
        this.grdPanAmount.add(this.txtDiscountInPurctage, 1, 0);
        this.txtTax.setPrefWidth(500);
        this.grdPanAmount.add(this.txtTax, 2, 0);

        this.txtPayableAmount.setPrefWidth(500);
        // Payable and remaining are computed by listeners only, so both are read-only.
        this.txtPayableAmount.setEditable(false);
        this.grdPanAmount.add(this.txtPayableAmount, 0, 1);
        this.txtPaidAmount.setPrefWidth(500);
        this.grdPanAmount.add(this.txtPaidAmount, 1, 1);
        this.txtRemainingAmount.setEditable(false);
        this.grdPanAmount.add(this.txtRemainingAmount, 2, 1);

        this.cboPaymentMethod.setPrefWidth(200);
        this.txtBankName.setPrefWidth(200);
        this.txtSlipNo.setPrefWidth(200);
        // Binding managed to visible makes a hidden bank or slip field give up its layout space
        // instead of leaving an empty cell.
        this.txtBankName.managedProperty().bind(this.txtBankName.visibleProperty());
        this.txtSlipNo.managedProperty().bind(this.txtSlipNo.visibleProperty());
        this.txtBankName.setVisible(false);
        this.txtSlipNo.setVisible(false);
        this.grdPanAmount.add(this.cboPaymentMethod, 0, 2);
        this.grdPanAmount.add(this.txtBankName, 1, 2);
        this.grdPanAmount.add(this.txtSlipNo, 2, 2);
        // Description is placed in row 2 over columns 1 and 2, on top of the hidden bank and slip
        // cells; the payment listener moves it to row 3 when bank is chosen.
        this.grdPanAmount.add(this.txtDiscription, 1, 2, 2, 1);

        this.hbxButton.setAlignment(Pos.CENTER_RIGHT);
        HBox.setHgrow(this.hbxRight, Priority.ALWAYS);
        this.hbxImage.setPrefWidth(35);
        this.hbxImage.setPrefHeight(35);

        // Urdu headers get their own style class; every other language uses the default header
        // style.
        if ("Urdu".equals(model.getLanguageName())) {
            this.lblHader.getStyleClass().add("label_urdhader");
        } else {
            this.lblHader.getStyleClass().add("label_hader");
        }
        this.vbxContent.getStyleClass().add("component-spacing");
        this.hbxRight.getStyleClass().add("hbxRight-Button");
        this.btnClose.setGraphic(this.hbxImage);

        //*******************Adding Childs********************************************
        this.tblPurchase.getColumns().addAll(this.clmSrNo, this.clmBarCode, this.clmProduct,
                this.clmBatchNo, this.clmUom, this.clmExpiryDate, this.clmPurchasePrice,
                this.clmBookedQuantity, this.clmReceivePiece, this.clmAmount, this.clmAction);

        this.hbxButton.getChildren().addAll(this.btnSave, this.btnDiscard);
        this.hbxHeader.getChildren().addAll(this.lblHader, this.hbxRight);
        this.hbxRight.getChildren().add(this.btnClose);
        this.vbxContent.getChildren().addAll(this.hbxHeader, this.grdPanPurchas, this.tblPurchase, this.grdPanAmount, this.hbxButton);
        this.vboMain.getChildren().add(this.vbxContent);
        view.getChildren().addAll(this.vboMain);

        // The reset button stays hidden and takes no space, yet load still registers it with the
        // shortcuts and its action stays wired.
        this.btnDiscard.setVisible(false);
        this.btnDiscard.managedProperty().bind(this.btnDiscard.visibleProperty());
        // styleFields only adds classes on top of those set above; load must come last because it
        // fills controls that have to exist already.
        styleFields();
        load();

    }

    /**
     * Adds a second set of CSS class names to the header, content, close button and footer; which
     * rules apply depends on the loaded stylesheet.
     */
    private void styleFields() {
        this.lblHader.getStyleClass().add("label_Header");
        this.vbxContent.getStyleClass().add("Contentradius");
        this.hbxHeader.getStyleClass().add("hbx_Header");
        this.hbxRight.getStyleClass().add("hbx_Right");
        this.btnClose.getStyleClass().add("btnCancel");
        this.hbxImage.getStyleClass().add("ImgClose");
        this.hbxButton.getStyleClass().add("hbx_Futter");
    }

    /**
     * Returns the root node that a caller adds to its own container, normally the same root the
     * close handler later removes it from.
     */
    public StackPane getView() {
        return view;
    }

    /**
     * Reads every bank_name from tbl_bank into a list and hands it, with the bank field and popup,
     * to SQL.setAutoList. The connection is closed by try-with-resources; a failure is only logged
     * and leaves the list unset.
     */
    private void bankAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT bank_name FROM tbl_bank");
            while (rs.next()) {
                list.add(rs.getString("bank_name"));
            }
            sql.setAutoList(txtBankName, list, bankAutoList);
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Wires listeners, sets the date picker to today and defers the purchase lookup. The supplier
     * name and purchase details are read inside Platform.runLater, so values the caller assigns to
     * supplierName and purchaseId right after the constructor returns are the ones used, as long
     * as construction runs on the FX thread.
     */
    private void load() {
        this.bankAutoFill();
        this.otherVariableAction();

        SQL sql = new SQL(this.model);
        sql.configDatePicker(this.dpkDate);

        Func fn = new Func(this.model);
        fn.showDateOnClicked(this.dpkDate);

        // Setting today's date before the deferred block means the return date is never null when
        // the form first appears.
        this.dpkDate.setValue(LocalDate.now());
        Platform.runLater(() -> {
            this.txtSupplier.setText(this.supplierName);
            this.txtSupplier.setDisable(true);
            getPurchaseDetail();
        });
        // Registers save, reset and close with the view helper's shortcuts; the close handler
        // later passes nulls in the same positions.
        this.hView.buttonShortcut(this.btnSave, null, null, null, this.btnDiscard, this.btnClose);

        //*****************User role************************************
        fn.getTForRead(this.tblPurchase, "tblNewPurchaseReturn");
        fn.getTForWrite(this.tblPurchase, "tblNewPurchaseReturn");
    }

    /**
     * Attaches every control listener and button action. The amount listeners form a chain: row
     * amounts set the hidden total, discounts, tax, advance and total set payable, and payable
     * with paid sets remaining.
     */
    private void otherVariableAction() {

        InputRestrict input = new InputRestrict();

        // Only the discount and paid fields are restricted to decimal input here; tax is filled
        // from the database and not restricted.
        input.setFloatingPointValidation(txtDiscountInAmount);
        input.setFloatingPointValidation(txtDiscountInPurctage);
        input.setFloatingPointValidation(txtPaidAmount);

        // Closing hides the overlay pane, detaches this view from root and passes nulls to the
        // shortcut helper in place of the buttons that load registered.
        this.btnClose.setOnAction((event) -> {
            pane.setVisible(false);
            this.root.getChildren().removeAll(this.view);
            this.hView.buttonShortcut(null, null, null, null, null, null);

        });

        // Switching to bank shows the bank and slip fields and moves the description to a
        // full-width row 3; switching to cash hides and clears them and puts the description back
        // in row 2.
        this.cboPaymentMethod.valueProperty().addListener((event) -> {
            if (this.cboPaymentMethod.getSelectionModel().getSelectedItem() == hTrans.trans("cash")) {
                this.txtBankName.setVisible(false);
                this.txtBankName.clear();
                this.txtSlipNo.setVisible(false);
                this.txtSlipNo.clear();
                // The description is removed before it is added again because GridPane.add refuses
                // a node that is already one of its children.
                this.grdPanAmount.getChildren().remove(this.txtDiscription);
                this.grdPanAmount.add(this.txtDiscription, 1, 2, 2, 1);
            } else if (this.cboPaymentMethod.getSelectionModel().getSelectedItem() == hTrans.trans("bank")) {
                this.txtBankName.setVisible(true);
                this.txtSlipNo.setVisible(true);
                this.grdPanAmount.getChildren().remove(this.txtDiscription);
                this.grdPanAmount.add(this.txtDiscription, 0, 3, 3, 1);
            }
        });
        this.cboPaymentMethod.valueProperty().addListener((event) -> {
            if (this.cboPaymentMethod.getSelectionModel().getSelectedItem() == hTrans.trans("cash")) {
                this.txtBankName.setVisible(false);
                this.txtBankName.clear();
                this.txtSlipNo.setVisible(false);
                this.txtSlipNo.clear();
                this.grdPanAmount.getChildren().remove(this.txtDiscription);
                this.grdPanAmount.add(this.txtDiscription, 1, 2, 2, 1);
            } else if (this.cboPaymentMethod.getSelectionModel().getSelectedItem() == hTrans.trans("bank")) {
                this.txtBankName.setVisible(true);
                this.txtSlipNo.setVisible(true);
                this.grdPanAmount.getChildren().remove(this.txtDiscription);
                this.grdPanAmount.add(this.txtDiscription, 0, 3, 3, 1);
            }
        });

        // Recomputes payable when the summed row amount changes. Amount discount takes precedence
        // over percentage, and this formula does not add tax: total 1000, advance 200, discount 50
        // gives 750.
        this.txtTotalAmount.textProperty().addListener((observable) -> {
            Formatter formatter1 = new Formatter();
            ReturnValue rv1 = new ReturnValue();

            if (!txtDiscountInAmount.getText().isEmpty()) {
                this.txtPayableAmount.setText(formatter1.getAmtVal(rv1.getValuDouble(this.
                        txtTotalAmount)
                        - rv1.getValuDouble(this.txtAdvancePaid) - rv1.getValuDouble(this.txtDiscountInAmount)).toPlainString());
            } else if (!txtDiscountInPurctage.getText().isEmpty()) {
                // Here the percentage applies to the whole total: total 1000 at 10% gives 100, so
                // with advance 200 payable becomes 1000 - 200 - 100 = 700.
                double discount_in_percentage = rv1.getValuDouble(this.txtTotalAmount) * rv1.getValuDouble(this.txtDiscountInPurctage) / 100;
                this.txtPayableAmount.setText(formatter1.getAmtVal(rv1.getValuDouble(this.
                        txtTotalAmount)
                        - rv1.getValuDouble(this.txtAdvancePaid) - discount_in_percentage).toPlainString());
            } else {
                this.txtPayableAmount.setText(formatter1.getAmtVal(rv1.getValuDouble(this.
                        txtTotalAmount)
                        - rv1.getValuDouble(this.txtAdvancePaid)).toPlainString());
            }
        });

        ReturnValue rv = new ReturnValue();
        Formatter formatter = new Formatter();

        // Typing an amount discount disables the percentage field so only one discount kind is
        // used; payable is total minus advance minus discount plus tax, e.g. 1000 - 200 - 50 + 30
        // = 780.
        this.txtDiscountInAmount.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {

            if (this.txtDiscountInAmount.getText().isEmpty()) {

                // With the field emptied, the percentage field is enabled again and payable drops
                // the discount: 1000 - 200 + 30 = 830.
                this.txtDiscountInPurctage.setDisable(false);
                this.txtPayableAmount.setText(formatter.getAmtVal(rv.getValuDouble(this.
                        txtTotalAmount)
                        - rv.getValuDouble(this.txtAdvancePaid)
                        + rv.getValuDouble(this.txtTax)).toPlainString());
            } else {
                this.txtDiscountInPurctage.setDisable(true);
                this.txtPayableAmount.setText(formatter.getAmtVal(rv.getValuDouble(this.txtTotalAmount)
                        - rv.getValuDouble(this.txtAdvancePaid) - rv.getValuDouble(this.txtDiscountInAmount)
                        + rv.getValuDouble(this.txtTax)).toPlainString());
            }
        });

        // Every payable change also refreshes remaining, so all upstream listeners end here:
        // payable 780 with paid 500 gives remaining 280.
        this.txtPayableAmount.textProperty().addListener((observable) -> {
            this.txtRemainingAmount.setText(formatter.getAmtVal(rv.getValuDouble(this.txtPayableAmount) - rv.getValuDouble(this.
                    txtPaidAmount)).toPlainString());
        });

        // Remaining uses the same formula when the paid amount is typed, so either input keeps it
        // current.
        this.txtPaidAmount.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
            this.txtRemainingAmount.setText(formatter.getAmtVal(rv.getValuDouble(this.txtPayableAmount) - rv.getValuDouble(this.
                    txtPaidAmount)).toPlainString());
        });

        // Mirror of the amount-discount listener, keyed on the numeric value rather than
        // emptiness, so a percentage of 0 re-enables the amount field just like an empty one.
        this.txtDiscountInPurctage.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {

            if (rv.getValuDouble(this.txtDiscountInPurctage) == 0) {
                this.txtDiscountInAmount.setDisable(false);
                this.txtPayableAmount.setText(formatter.getAmtVal(rv.getValuDouble(this.txtTotalAmount)
                        - rv.getValuDouble(this.txtAdvancePaid)
                        + rv.getValuDouble(this.txtTax)).toPlainString());
            } else {
                this.txtDiscountInAmount.setDisable(true);
                // The percentage applies to total minus advance: (1000 - 200) × 10 / 100 = 80, so
                // with tax 30 payable is 1000 - 200 - 80 + 30 = 750.
                double discount_in_percentage = (rv.getValuDouble(this.txtTotalAmount) - rv.getValuDouble(this.txtAdvancePaid))
                        * rv.getValuDouble(this.txtDiscountInPurctage) / 100;
                this.txtPayableAmount.setText(formatter.getAmtVal(rv.getValuDouble(this.txtTotalAmount)
                        - rv.getValuDouble(this.txtAdvancePaid) - discount_in_percentage
                        + rv.getValuDouble(this.txtTax)).toPlainString());
            }
        });
        
        // Recomputes payable on a tax change while keeping whichever discount is in force;
        // percentage is checked before amount, and with neither set the tax is simply added.
        this.txtTax.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
            // Example with percentage 10, total 1000, advance 200 and tax 40: discount (800 × 10 /
            // 100) = 80, payable 1000 - 200 - 80 + 40 = 760.
            if (rv.getValuDouble(this.txtDiscountInPurctage) != 0) {
                double discount_in_percentage = (rv.getValuDouble(this.txtTotalAmount) 
                        - rv.getValuDouble(this.txtAdvancePaid)) * rv.getValuDouble(this.txtDiscountInPurctage) / 100;
                this.txtPayableAmount.setText(formatter.getAmtVal(rv.getValuDouble(this.txtTotalAmount) 
                        - rv.getValuDouble(this.txtAdvancePaid) - discount_in_percentage 
                        + rv.getValuDouble(this.txtTax)).toPlainString());
            } else if (rv.getValuDouble(this.txtDiscountInAmount) != 0) {
                this.txtPayableAmount.setText(formatter.getAmtVal(rv.getValuDouble(this.txtTotalAmount) 
                        - rv.getValuDouble(this.txtAdvancePaid) - rv.getValuDouble(this.txtDiscountInAmount) 
                        + rv.getValuDouble(this.txtTax)).toPlainString());
            } else if (rv.getValuDouble(this.txtTax) != 0) {
                this.txtPayableAmount.setText(formatter.getAmtVal(rv.getValuDouble(this.txtTotalAmount)
                        - rv.getValuDouble(this.txtAdvancePaid) + rv.getValuDouble(this.txtTax)).toPlainString());
            } else {
                this.txtPayableAmount.setText(formatter.getAmtVal(rv.getValuDouble(this.txtTotalAmount) 
                        - rv.getValuDouble(this.txtAdvancePaid)).toPlainString());
            }
        });

        // Reset passes true so the date goes back to today as well as clearing every field and the
        // table.
        this.btnDiscard.setOnAction((event) -> {
            this.clearFields(true);

        });
        // Save runs validation and every database write through saveRecord.
        this.btnSave.setOnAction((event) -> {
            this.saveRecord();
        });

        // The read-only amount fields are skipped by Tab so focus moves between the inputs only.
        this.txtAdvancePaid.setFocusTraversable(false);
        this.txtPayableAmount.setFocusTraversable(false);
        this.txtRemainingAmount.setFocusTraversable(false);
    }

    /**
     * Loads the stored purchase by purchaseId and fills the header controls, then builds the item
     * rows. Setting the discount and tax texts fires the listeners wired in otherVariableAction,
     * so payable is already computed when the rows arrive. Nested lookups use their own
     * connections, and SQL errors are only logged.
     */
    private void getPurchaseDetail() {
        Formatter formatter = new Formatter();
        try (java.sql.Connection con = dbCon.getConnection()) {
            // Only one purchase row is expected for the id; if none is found, the header stays
            // empty and no item rows are loaded.
            PreparedStatement psPurchase = con.prepareStatement("SELECT order_no, payment_method,"
                    + "bank_name, slip_no, discount_in_amt, "
                    + "discount_in_per, invoice_no, tax FROM tbl_purchase WHERE id = ?");
            psPurchase.setInt(1, this.purchaseId);
            ResultSet rs = psPurchase.executeQuery();
            if (rs.next()) {
                // The value is added as an item before it is selected because the combo starts
                // with no items; it is stored as an Integer, which savePurchase reads back from
                // the selection.
                this.cboOrderNo.getItems().add(rs.getInt("order_no"));
                this.cboOrderNo.setValue(rs.getInt("order_no"));
                this.cboOrderNo.setDisable(true);

                // Shows the stored payment method and locks it; a stored "bank" value also fires
                // the payment listener, which shows the bank and slip fields.
                this.cboPaymentMethod.setValue(rs.getString("payment_method"));
                this.cboPaymentMethod.setDisable(true);

                // The stored method is compared with the translated "bank" text, so bank name and
                // slip are copied only when the stored text matches the current language's word.
                if (rs.getString("payment_method").equals(hTrans.trans("bank"))) {
                    this.txtBankName.setText(rs.getString("bank_name"));
                    this.txtSlipNo.setText(rs.getString("slip_no"));

                    // Filling the bank field can open the autocomplete popup; hiding it in a later
                    // pulse keeps it closed after the text is set.
                    Platform.runLater(() -> {
                        this.bankAutoList.hide();
                    });
                }

                // Only one discount is copied: the amount when it is positive, otherwise the
                // percentage when positive, matching the rule that disables the other field.
                if (rs.getDouble("discount_in_amt") > 0) {
                    this.txtDiscountInAmount.setText(formatter.getAmtVal(rs.getDouble("discount_in_amt")).toPlainString());
                } else if (rs.getDouble("discount_in_per") > 0) {
                    this.txtDiscountInPurctage.setText(formatter.getAmtVal(rs.getDouble("discount_in_per")).toPlainString());
                }
                // The advance payment lives on the order record, so it is fetched by the
                // purchase's order number over a separate connection.
                try (java.sql.Connection con1 = dbCon.getConnection()) {
                    PreparedStatement psOrder = con1.prepareStatement("SELECT adv_payment FROM tbl_order WHERE order_no = ?");
                    psOrder.setInt(1, rs.getInt("order_no"));
                    ResultSet rs1 = psOrder.executeQuery();
                    if (rs1.next()) {
                        this.txtAdvancePaid.setText(formatter.getAmtVal(rs1.getDouble("adv_payment")).toPlainString());
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }

                // Tax is set after the discount, so the tax listener recomputes payable with that
                // discount and with tax included.
                this.txtInvoiceNo.setText(rs.getString("invoice_no"));
                this.txtTax.setText(formatter.getAmtVal(rs.getDouble("tax")).toPlainString());

                // Item rows are loaded only when the purchase header exists.
                this.textFieldInsideTable();
            }
            // Runs even when no purchase header was found, and looks for a bank statement whose
            // reference matches the purchase id as text. A hit overwrites the bank name with the
            // bank's name from tbl_bank and locks the field.
            try (java.sql.Connection con2 = dbCon.getConnection()) {
                PreparedStatement psBank = con2.prepareStatement("SELECT tbl_bank.bank_name FROM tbl_bank, "
                        + "tbl_bank_statement WHERE tbl_bank_statement.bank_name = tbl_bank.id AND "
                        + "tbl_bank_statement.ids = ?");
                psBank.setString(1, String.valueOf(this.purchaseId));
                ResultSet rs1 = psBank.executeQuery();
                if (rs1.next()) {
                    this.txtBankName.setText(rs1.getString("bank_name"));
                    this.txtBankName.setDisable(true);
                }
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Builds one table row per tbl_purchase_detail line of this purchase. Each row holds live
     * controls, and listeners on them keep the row amount and the form's total in step. The return
     * quantity starts equal to the purchased quantity, so by default the whole purchase is
     * returned.
     */
    private void textFieldInsideTable() {
        Formatter formatter = new Formatter();
        ReturnValue retVal = new ReturnValue();
        InputRestrict input = new InputRestrict();

        // This is the table's own items list, so rows added to it appear in the table directly and
        // are seen by every loop that later reads the items.
        ObservableList<PurchaseReturnInsertModel> sel = (ObservableList<PurchaseReturnInsertModel>) this.tblPurchase.getSelectionModel()
                .getTableView().getItems();

        try (java.sql.Connection con = dbCon.getConnection()) {
            PreparedStatement psDetail = con.prepareStatement("SELECT * FROM tbl_purchase_detail WHERE purchase_id = ?");
            psDetail.setString(1, String.valueOf(this.purchaseId));
            ResultSet rs = psDetail.executeQuery();

            while (rs.next()) {

                // The product id stays on the row model for saving and stock updates, while the
                // barcode, name and unit are only display labels.
                int productId = rs.getInt("product_id");

                Label lblBarcode = new Label();
                Label lblProduct = new Label();
                Label lblBarch = new Label();
                Label lblUom = new Label();
                Label lblExpiryDate = new Label();
                Label lblPurchaseQty = new Label();
                TextField txtReturnQty = new TextField();
                TextField txtPurPrice = new TextField();
                Label lblAmount = new Label();

                // Per-row delete icon; its click handler is attached further down once the row's
                // controls exist.
                MaterialDesignIconView btnDelete = new MaterialDesignIconView(MaterialDesignIcon.DELETE_FOREVER);

                // Fills the display labels by joining product and unit; if the product is missing,
                // the labels stay empty but the row is still added.
                try (java.sql.Connection con1 = dbCon.getConnection()) {
                    PreparedStatement psProduct = con1.prepareStatement("SELECT p.barcode, p.p_name, u.category_name "
                            + "FROM tbl_product AS p INNER JOIN tbl_uom AS u ON p.uom = u.id WHERE p.id = ?");
                    psProduct.setString(1, rs.getString("product_id"));
                    ResultSet rs1 = psProduct.executeQuery();
                    while (rs1.next()) {
                        lblBarcode.setText(rs1.getString("barcode"));
                        lblProduct.setText(rs1.getString("p_name"));
                        lblUom.setText(rs1.getString("category_name"));
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }

                // Batch and expiry are copied as text; a null expiry stays null so the save
                // methods can write SQL NULL.
                lblBarch.setText(rs.getString("batch_no"));
                lblExpiryDate.setText(rs.getString("expiry_date"));
                lblPurchaseQty.setText(formatter.getQtyVal(rs.getDouble("rec_qty")).toPlainString());
                txtPurPrice.setText(formatter.getAmtVal(rs.getDouble("pur_price")).toPlainString());

                input.setFloatingPointValidation(txtReturnQty);
                input.setFloatingPointValidation(txtPurPrice);

                // The row is added before the quantity listener fires, so the total loops below
                // already count it.
                sel.add(new PurchaseReturnInsertModel(productId, lblBarcode, lblProduct, lblBarch, lblUom, lblExpiryDate,
                        txtPurPrice, lblPurchaseQty, txtReturnQty, lblAmount, btnDelete));

                // Rejects a return quantity above the purchased one: with 10 purchased, typing 12
                // shows "Only 10.0 quantity available" and clears the field. Clearing re-enters
                // this listener through the else branch, which recomputes the amount from the
                // cleared field.
                txtReturnQty.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
                    if (retVal.getValuDouble(txtReturnQty) > retVal.getValuDouble(lblPurchaseQty.getText())) {
                        if ("English".equals(this.model.getLanguageName())) {
                            this.alerts.showErrorAlert(this.hTrans.trans("a_title_error"),
                                    "Only " + retVal.getValuDouble(lblPurchaseQty.getText()) + " quantity available");
                            txtReturnQty.clear();
                        } else {
                            this.alerts.showErrorAlertUrdu("", "صرف " + retVal.getValuDouble(lblPurchaseQty.getText())
                                    + " مقدار موجود ہے");
                            txtReturnQty.clear();
                        }
                    } else {
                        // Row amount is quantity times unit price, e.g. 3 × 45.50 = 136.50.
                        double totalPrice = retVal.getValuDouble(txtReturnQty) * retVal.getValuDouble(txtPurPrice);
                        lblAmount.setText(formatter.getAmtVal(totalPrice).toPlainString());
                    }
                });
                // Prefilling the quantity fires the listener above, which sets this row's amount.
                if (!lblPurchaseQty.getText().isEmpty()) {
                    txtReturnQty.setText(lblPurchaseQty.getText());
                }

                // The amount listener is attached only after the prefill, so this explicit loop is
                // what first adds the new row's amount to the hidden total.
                double TotalAmount = 0;

                ObservableList<PurchaseReturnInsertModel> sel1 = (ObservableList<PurchaseReturnInsertModel>) this.tblPurchase.getSelectionModel()
                        .getTableView().getItems();
                for (PurchaseReturnInsertModel model1 : sel1) {
                    TotalAmount = TotalAmount + retVal.getValuDouble(model1.getAmount().getText());
                    this.txtTotalAmount.setText(formatter.getAmtVal(TotalAmount).toPlainString());
                }

                // Editing the price recomputes the amount with the current quantity.
                txtPurPrice.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
                    double totalPrice = retVal.getValuDouble(txtReturnQty) * retVal.getValuDouble(txtPurPrice);
                    lblAmount.setText(formatter.getAmtVal(totalPrice).toPlainString());
                });

                // Any amount change resums every row into the hidden total, which in turn
                // recomputes payable.
                lblAmount.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
                    double TotalAmount1 = 0;
                    ObservableList<PurchaseReturnInsertModel> sel2 = (ObservableList<PurchaseReturnInsertModel>) this.tblPurchase.getSelectionModel()
                            .getTableView().getItems();
                    for (PurchaseReturnInsertModel model1 : sel2) {
                        TotalAmount1 = TotalAmount1 + retVal.getValuDouble(model1.getAmount().getText());
                        this.txtTotalAmount.setText(formatter.getAmtVal(TotalAmount1).toPlainString());
                    }
                });

                // Removes the table's selected row and resums the remaining rows; when the last
                // row goes, the total is cleared instead of being set to a zero amount.
                btnDelete.setOnMouseClicked((exent) -> {
                    int selRow = this.tblPurchase.getSelectionModel().getSelectedIndex();
                    this.tblPurchase.getItems().remove(selRow);
                    double totalAmountForDelete = 0;
                    int count = this.tblPurchase.getItems().size();
                    for (int i = 0; i < count; i++) {
                        PurchaseReturnInsertModel model = (PurchaseReturnInsertModel) this.tblPurchase.getItems().get(i);
                        totalAmountForDelete = totalAmountForDelete + retVal.getValuDouble(model.getAmount().getText());
                    }
                    this.txtTotalAmount.setText(formatter.getAmtVal(totalAmountForDelete).toPlainString());
                    if (this.tblPurchase.getItems().isEmpty()) {
                        this.txtTotalAmount.clear();
                    }
                });
            }
            // Re-setting the same list keeps the table bound to it; the column factories below are
            // installed after the rows exist.
            this.tblPurchase.setItems(sel);
            TableViewSerialNo views = new TableViewSerialNo();
            // The serial column draws line numbers from the helper's cell factory instead of a
            // model property.
            this.clmSrNo.setCellFactory(views.new LineNumbersCellFactory());
            // Each PropertyValueFactory name must match a property or getter on
            // PurchaseReturnInsertModel; renaming those accessors leaves the matching column
            // blank.
            this.clmBarCode.setCellValueFactory(new PropertyValueFactory<>("barcode"));
            this.clmProduct.setCellValueFactory(new PropertyValueFactory<>("product"));
            this.clmBatchNo.setCellValueFactory(new PropertyValueFactory<>("batchNo"));
            this.clmUom.setCellValueFactory(new PropertyValueFactory<>("uom"));
            this.clmExpiryDate.setCellValueFactory(new PropertyValueFactory<>("expiryDate"));
            this.clmPurchasePrice.setCellValueFactory(new PropertyValueFactory<>("purchasePrice"));
            this.clmBookedQuantity.setCellValueFactory(new PropertyValueFactory<>("bookedQuantity"));
            this.clmReceivePiece.setCellValueFactory(new PropertyValueFactory<>("receiveQty"));
            this.clmAmount.setCellValueFactory(new PropertyValueFactory<>("amount"));
            this.clmAction.setCellValueFactory(new PropertyValueFactory<>("action"));
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Writes the return header and then changes stock. Because clearFields empties the table,
     * updateStock and insertCompleteStock must run before it, and savePurchaseDetails must run
     * before this method.
     */
    private void savePurchase() {
        SQL sql = new SQL(model);
        ReturnValue rv = new ReturnValue();
        try {
            // The supplier id is looked up by the supplier field's text, which isSupplierExit has
            // already checked.
            int supplierId = sql.getEntityId("tbl_supplier", "name =" + sql.getPString(this.txtSupplier));

            PreparedStatement ps = this.dbCon.prepareStatement("INSERT INTO "
                    + "tbl_purchase_return( id, date, order_no, supplier_id, discount_in_amt, "
                    + "discount_in_per, payable, paid, payment_method, bank_name, slip_no, description, "
                    + "invoice_no, tax)VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            // The return header reuses the purchase's id rather than a newly generated one.
            ps.setInt(1, this.purchaseId);
            // LocalDate.toString gives the ISO form, e.g. 2-digit month and day as yyyy-MM-dd.
            ps.setString(2, String.valueOf(this.dpkDate.getValue()));
            // Uses the selected order number when present, otherwise writes SQL NULL.
            if (!this.cboOrderNo.getSelectionModel().isEmpty()
                    && !this.cboOrderNo.getSelectionModel().getSelectedItem().equals(null)) {
                ps.setInt(3, rv.getValuInt(this.cboOrderNo));
            } else {
                ps.setNull(3, 0);
            }
            ps.setString(4, String.valueOf(supplierId));
            ps.setDouble(5, rv.getValuDouble(this.txtDiscountInAmount));
            ps.setDouble(6, rv.getValuDouble(this.txtDiscountInPurctage));
            ps.setDouble(7, rv.getValuDouble(this.txtPayableAmount));
            ps.setDouble(8, rv.getValuDouble(this.txtPaidAmount));
            // Cash writes empty bank and slip texts; bank writes the field values. The stored
            // method text is the translated word of the current language.
            if (this.cboPaymentMethod.getSelectionModel().getSelectedItem() == hTrans.trans("cash")) {
                ps.setString(9, this.hTrans.trans("cash"));
                ps.setString(10, "");
                ps.setString(11, "");
            } else if (this.cboPaymentMethod.getSelectionModel().getSelectedItem() == hTrans.trans("bank")) {
                ps.setString(9, this.hTrans.trans("bank"));
                ps.setString(10, this.txtBankName.getText());
                ps.setString(11, this.txtSlipNo.getText());
            }
            ps.setString(12, this.txtDiscription.getText());
            ps.setString(13, this.txtInvoiceNo.getText());
            ps.setDouble(14, rv.getValuDouble(this.txtTax));
            ps.executeUpdate();
            // Closes the connection behind this statement, which dbCon.prepareStatement opened.
            ps.getConnection().close();

            // Stock changes follow the header insert but are not in a shared transaction; a
            // failure in either is only logged.
            this.updateStock();
            this.insertCompleteStock();

            // The success alert shows once the header insert has run, even if a stock step only
            // logged an error.
            this.alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
            // Passing false keeps the return date; the close button then detaches the form, so the
            // cleared fields are not seen again.
            this.clearFields(false);
            btnClose.fire();

        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Inserts one tbl_purchase_return_detail row per table row in a single batch; the batch runs
     * once after the loop.
     */
    private void savePurchaseDetails() {
        try {
            SQL sql = new SQL(this.model);
            ReturnValue rv = new ReturnValue();
            // Ids are taken once from SQL.getIncId and incremented in memory per row, e.g. a
            // starting id of 41 gives 41, 42, 43 for three rows.
            int purchaseDetailId = sql.getIncId("tbl_purchase_return_detail");
            PreparedStatement ps = this.dbCon.prepareStatement("INSERT INTO "
                    + "tbl_purchase_return_detail( id, order_no, product_id, purchase_id, batch_no, "
                    + "pur_price, rec_qty, amount, expiry_date)VALUES ( ?,?,?,?,?,?,?,?,?)");

            ObservableList<PurchaseReturnInsertModel> sel = (ObservableList<PurchaseReturnInsertModel>) this.tblPurchase.getSelectionModel()
                    .getTableView().getItems();
            // Row count comes from the same list that sel refers to, so the index range matches.
            int rows = this.tblPurchase.getItems().size();
            for (int j = 0; j < rows; j++) {
                PurchaseReturnInsertModel model = sel.get(j);
                ps.setInt(1, purchaseDetailId++);//auto generated id set
                // Every detail row gets the order number from the combo selection as text.
                ps.setString(2, rv.getValInString(this.cboOrderNo.getSelectionModel().getSelectedItem()));
                ps.setInt(3, model.getProductId());
                ps.setInt(4, this.purchaseId);
                ps.setString(5, model.getBatchNo().getText());
                ps.setDouble(6, rv.getValuDouble(model.getPurchasePrice()));
                ps.setDouble(7, rv.getValuDouble(model.getReceiveQty()));
                ps.setDouble(8, rv.getValuDouble(model.getAmount().getText()));
                // A null expiry label text becomes a typed SQL DATE NULL; any other text is sent
                // as a string for the database to convert.
                if (model.getExpiryDate().getText() == null) {
                    ps.setNull(9, java.sql.Types.DATE);
                } else {
                    ps.setString(9, model.getExpiryDate().getText());
                }
                // Rows are queued and sent together by executeBatch after the loop.
                ps.addBatch();
            }
            ps.executeBatch();
            ps.getConnection().close();

        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns true when no row returns more than the stock on hand for its product name and batch.
     * Every row is checked before reporting, so one error alert lists all shortfalls together.
     */
    private boolean isQtyGreater() {
        String msg = "";

        ReturnValue rv = new ReturnValue();

        ObservableList<PurchaseReturnInsertModel> sel = (ObservableList<PurchaseReturnInsertModel>) this.tblPurchase.getSelectionModel()
                .getTableView().getItems();

        int rows = this.tblPurchase.getItems().size();
        for (int j = 0; j < rows; j++) {
            PurchaseReturnInsertModel model = sel.get(j);
            try (java.sql.Connection con = dbCon.getConnection()) {
                // Stock is summed over all tbl_stock rows for the product name and batch, so
                // earlier returns, written as negative quantities, lower the available amount.
                PreparedStatement psStock = con.prepareStatement("SELECT SUM(quantity) as quantity FROM "
                        + "tbl_stock as s INNER JOIN tbl_product as p ON s.product_id = p.id WHERE p_name = ?"
                        + " AND batch_no = ?");
                psStock.setString(1, model.getProduct().getText());
                psStock.setString(2, model.getBatchNo().getText());
                ResultSet rs = psStock.executeQuery();
                if (rs.next()) {
                    // Example: 4 in stock and 6 to return adds "Only 4.0 quantity available for"
                    // plus the product name, since the double is concatenated as 4.0.
                    if (rv.getValuDouble(model.getReceiveQty()) > rs.getDouble("quantity")) {
                        if ("English".equals(this.model.getLanguageName())) {
                            msg = msg + "Only " + rs.getDouble("quantity") + " quantity available for "
                                    + model.getProduct().getText() + ".\n";
                        } else {
                            msg = msg + "صرف " + rs.getDouble("quantity") + " مقدار دستیاب "
                                    + model.getProduct().getText() + "  کے لئے دستیاب ہے.\n";
                        }
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
        // Any collected message blocks the save; no row is written.
        if (!msg.equals("")) {
            this.alerts.showErrorAlert(this.hTrans.trans("a_title_error_save"), msg);
            return false;
        }
        return true;
    }

    /**
     * Runs the save only after the field check, the supplier check and the stock check all pass.
     * The order matters: detail rows and ledger entries are written first, and savePurchase comes
     * last because it clears the table and closes the form.
     */
    private void saveRecord() {
        // The validation alert is shown inside isNotFieldsEmpty, so a false result just ends the
        // save here.
        if (this.isNotFieldsEmpty()) {
            ReturnValue rv = new ReturnValue();
            // A supplier name not found in tbl_supplier stops the save without any message.
            if (this.isSupplierExit()) {//check supplier
                if (this.cboPaymentMethod.getSelectionModel().getSelectedItem() == hTrans.trans("cash")) {
                    if (this.isQtyGreater()) {
                        // Detail rows are written before savePurchase, which still needs the table
                        // rows for stock updates.
                        this.savePurchaseDetails();
                        // A cash refund is recorded in the cash register only when a positive paid
                        // amount was entered.
                        if (!this.txtPaidAmount.getText().isEmpty() && rv.getValuDouble(this.txtPaidAmount) > 0) {
                            this.cashRegister();
                        }
                        // Any non-zero remaining amount, positive or negative, goes to the
                        // supplier ledger.
                        if (!this.txtRemainingAmount.getText().isEmpty() && rv.getValuDouble(this.txtRemainingAmount) != 0) {
                            this.supplierLedger();
                        }
                        // Writes the header, updates stock, alerts, clears the form and closes it.
                        this.savePurchase();
                        // Fires the shared refresh button held by the model so other views reload
                        // after the return is stored.
                        this.model.getBtnRefresh().fire();
                    }
                } else if (this.cboPaymentMethod.getSelectionModel().getSelectedItem() == hTrans.trans("bank")) {
                    if (this.isQtyGreater()) {
                        this.savePurchaseDetails();
                        if (!this.txtPaidAmount.getText().isEmpty() && rv.getValuDouble(this.txtPaidAmount) > 0) {
                            this.bankLedger();
                        }
                        if (!this.txtRemainingAmount.getText().isEmpty() && rv.getValuDouble(this.txtRemainingAmount) != 0) {
                            this.supplierLedger();
                        }
                        this.savePurchase();
                        this.model.getBtnRefresh().fire();
                    }
                }
            }
        }

    }

    /**
     * Resets the inputs and the item table; status true also resets the date to today, as reset
     * does, while save passes false.
     */
    private void clearFields(boolean status) {
        // The date is reset only on an explicit reset.
        if (status) {
            this.dpkDate.setValue(LocalDate.now());
        }
        this.cboOrderNo.setValue(null);
        this.txtSupplier.clear();
        this.txtBarcode.clear();
        this.txtInvoiceNo.clear();
        this.txtAdvancePaid.clear();
        this.txtDiscountInAmount.clear();
        this.txtDiscountInPurctage.clear();
        this.txtPayableAmount.clear();
        this.txtPaidAmount.clear();
        this.txtRemainingAmount.clear();
        // Setting cash fires the payment listener, which hides and clears the bank fields and
        // moves the description back to row 2.
        this.cboPaymentMethod.setValue(hTrans.trans("cash"));
        this.txtDiscription.clear();
        this.tblPurchase.getItems().clear();
        this.cboOrderNo.requestFocus();
    }

    /**
     * Records the refunded cash as money coming in, with payment_out 0, under a new cash-register
     * id.
     */
    private void cashRegister() {
        ReturnValue val = new ReturnValue();
        SQL sql = new SQL(model);
        try {
            int cashId = sql.getIncId("tbl_cash_register");
            PreparedStatement ps = this.dbCon.prepareStatement("INSERT INTO "
                    + "tbl_cash_register(id, description, payment_in, payment_out, date, ids)"
                    + " VALUES (?,?,?,?,?,?)");

            ps.setInt(1, cashId);
            // The description and the "PRC" reference both carry the purchase id, e.g. id 15 gives
            // "Purchase Return # 15" and "PRC15".
            ps.setString(2, "Purchase Return # " + this.purchaseId);
            ps.setDouble(3, val.getValuDouble(this.txtPaidAmount));
            ps.setDouble(4, 0);
            ps.setString(5, this.dpkDate.getValue().toString());
            // The same "PRC" reference is used by the cash supplier-ledger entry, linking the two
            // records.
            ps.setString(6, "PRC" + this.purchaseId);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Records the refund as money coming into the chosen bank, with a new statement id and the
     * slip number.
     */
    private void bankLedger() {
        SQL sql = new SQL(model);
        ReturnValue ret_Val = new ReturnValue();
        try {
            int bankListId = sql.getIncId("tbl_bank_statement");
            // The bank is stored by id, looked up from the bank field's text; a name not in
            // tbl_bank depends on what getEntityId returns.
            int bankId = sql.getEntityId("tbl_bank", "bank_name =" + sql.getPString(this.txtBankName));
            PreparedStatement ps = this.dbCon.prepareStatement("INSERT INTO "
                    + "tbl_bank_statement(id, date, ids, bank_name, slip, payment_in, payment_out, description)"
                    + " VALUES (?,?,?,?,?,?,?,?)");

            ps.setInt(1, bankListId);
            ps.setString(2, this.dpkDate.getValue().toString());
            // "PRB" + id marks bank entries, matching the reference used by the bank
            // supplier-ledger entry.
            ps.setString(3, "PRB" + this.purchaseId);
            ps.setString(4, String.valueOf(bankId));
            ps.setString(5, this.txtSlipNo.getText());
            ps.setDouble(6, ret_Val.getValuDouble(this.txtPaidAmount));
            ps.setDouble(7, 0);
            ps.setString(8, "Purchase Return # " + this.purchaseId);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * True when at least one tbl_supplier row has exactly the supplier field's text as name; a
     * query error is logged and counts as not found.
     */
    private boolean isSupplierExit() {
        try (java.sql.Connection con = dbCon.getConnection()) {
            PreparedStatement psSupplier = con.prepareStatement("SELECT * FROM tbl_supplier where name = ?");
            psSupplier.setString(1, this.txtSupplier.getText());
            ResultSet rs = psSupplier.executeQuery();
            if (rs.next()) {
                return true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /**
     * Checks the required inputs and, for each one missing, appends a numbered line to one
     * message. It returns true when nothing was appended, otherwise it shows that message in an
     * error alert and returns false.
     */
    private boolean isNotFieldsEmpty() {
        if (this.dpkDate.getValue() != null && !this.txtSupplier.getText().isEmpty()
                && !this.tblPurchase.getItems().isEmpty() && this.tblPurchase.getItems().isEmpty()
                && !this.txtPaidAmount.getText().isEmpty()
                && this.cboPaymentMethod.getSelectionModel().getSelectedItem() != null
                && !this.txtBankName.getText().isEmpty()) {
            return true;
        }
        // The counter carries on through every check and into the table check, so the numbers run
        // on across the whole message.
        String message = "";
        int num = 0;
        // Example: no date and no paid amount gives "1. " plus the date prompt, then "2. " plus
        // the paid-amount prompt.
        if (this.dpkDate.getValue() == null) {
            num++;
            message += num + ". " + this.dpkDate.getPromptText() + "\n";
        }
        if (this.txtSupplier.getText().isEmpty()) {
            num++;
            message += num + ". " + this.txtSupplier.getPromptText() + "\n";
        }
        // An empty table needs at least one product; otherwise the rows themselves are checked and
        // their numbered lines appended.
        if (this.tblPurchase.getItems().isEmpty()) {
            num++;
            message += num + ". " + this.hTrans.trans("at_least_one_product") + "\n";
        } else {
            Pair<Integer, String> pair = this.isTableViewNotFieldsEmpty(num);
            num = pair.getKey();
            message += pair.getValue();

        }
        if (this.txtPaidAmount.getText().isEmpty()) {
            num++;
            message += num + ". " + this.txtPaidAmount.getPromptText() + "\n";
        }
        if (this.cboPaymentMethod.getSelectionModel().getSelectedItem() == null) {
            num++;
            message += num + ". " + this.cboPaymentMethod.getPromptText() + "\n";
        }
        // A bank name is required only when bank is the chosen payment method.
        if (this.cboPaymentMethod.getSelectionModel().getSelectedItem() == hTrans.trans("bank")
                && this.txtBankName.getText().isEmpty()) {
            num++;
            message += num + ". " + this.txtBankName.getPromptText() + "\n";
        }

        if (message.isEmpty()) {
            return true;
        }
        // Asterisks and colons are removed from the message so prompt texts that carry them read
        // cleanly in the alert.
        this.alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", "").
                replaceAll("\\:", ""));
        return false;
    }

    private Pair<Integer, String> isTableViewNotFieldsEmpty(int num) {
        ObservableList<PurchaseReturnInsertModel> sel = (ObservableList<PurchaseReturnInsertModel>) this.tblPurchase.getSelectionModel()
                .getTableView().getItems();

        int rows = sel.size();
        String message = "";
        for (int j = 0; j < rows; j++) {
            PurchaseReturnInsertModel model = (PurchaseReturnInsertModel) sel.get(j);

            // The lines name the column headers, not the row or product, which is why only the
            // first incomplete row is reported.
            if (model.getReceiveQty().getText().isEmpty() || model.getPurchasePrice().getText().isEmpty()) {
                if (model.getPurchasePrice().getText().isEmpty()) {
                    num++;
                    message += num + ". " + this.clmPurchasePrice.getText() + "\n";
                }
                if (model.getReceiveQty().getText().isEmpty()) {
                    num++;
                    message += num + ". " + this.clmReceivePiece.getText() + "\n";
                }
                break;
            }
        }
        return new Pair<>(num, message);
    }

    /**
     * Posts the remaining amount to the supplier's ledger with its sign flipped, e.g. remaining
     * 280 is stored as -280 and remaining -50 as 50.
     */
    private void supplierLedger() {
        try {
            SQL sql = new SQL(model);
            ReturnValue rv = new ReturnValue();
            int supplierLedgerId = sql.getIncId("tbl_supplier_ledger");
            int supplierId = sql.getEntityId("tbl_supplier", "name =" + sql.getPString(this.txtSupplier));
            PreparedStatement ps = this.dbCon.prepareStatement("INSERT INTO "
                    + "tbl_supplier_ledger(supplier_id, date, description, amount, id, ids)"
                    + " VALUES (?,?,?,?,?,?)");

            // Cash and bank entries differ only in the description suffix and in the "PRC" or
            // "PRB" reference, which match the cash-register or bank-statement entry.
            if (this.cboPaymentMethod.getSelectionModel().getSelectedItem() == hTrans.trans("cash")) {
                ps.setInt(1, supplierId);
                ps.setString(2, this.dpkDate.getValue().toString());
                ps.setString(3, "Purchase Return # " + this.purchaseId + " (Cash)");
                // The amount is read from the remaining field's text, which the payable and paid
                // listeners keep current.
                ps.setDouble(4, -rv.getValuDouble(this.txtRemainingAmount.getText()));
                ps.setInt(5, supplierLedgerId);
                ps.setString(6, "PRC" + this.purchaseId);
                ps.executeUpdate();
                ps.getConnection().close();

            } else {
                ps.setInt(1, supplierId);
                ps.setString(2, this.dpkDate.getValue().toString());
                ps.setString(3, "Purchase Return # " + this.purchaseId + " (Bank)");
                ps.setDouble(4, -rv.getValuDouble(this.txtRemainingAmount.getText()));
                ps.setInt(5, supplierLedgerId);
                ps.setString(6, "PRB" + this.purchaseId);
                ps.executeUpdate();
                ps.getConnection().close();
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Lowers each product's qty by its returned quantity, reading the current qty first and
     * batching the updates. Example: qty 20 with 3 returned is set to 17.
     */
    private void updateStock() {
        ReturnValue ret_Val = new ReturnValue();
        try (java.sql.Connection con = dbCon.getConnection()) {

            // The update statement is prepared through dbCon while the select uses the
            // try-with-resources connection, so the update's connection is closed explicitly after
            // the batch.
            PreparedStatement ps = this.dbCon.prepareStatement("UPDATE tbl_product SET qty=? Where id=?");
            PreparedStatement psQty = con.prepareStatement("SELECT * FROM tbl_product WHERE id=?");
            ObservableList<PurchaseReturnInsertModel> sel = (ObservableList<PurchaseReturnInsertModel>) this.tblPurchase.getSelectionModel()
                    .getTableView().getItems();

            int rowCount = sel.size();
            for (int i = 0; i < rowCount; i++) {
                PurchaseReturnInsertModel model = (PurchaseReturnInsertModel) sel.get(i);
                // Rows with a return quantity of zero or less are skipped and leave the product
                // quantity as it is.
                if (ret_Val.getValuDouble(model.getReceiveQty().getText()) > 0) {
                    psQty.setInt(1, model.getProductId());
                    ResultSet rs = psQty.executeQuery();
                    while (rs.next()) {
                        double product_Wise_quantity = rs.getDouble("qty");
                        // The new quantity is computed here from the value just read, not by the
                        // database, so a change made elsewhere between the read and the batch is
                        // overwritten.
                        double total_Quantity = product_Wise_quantity - ret_Val.getValuDouble(model.getReceiveQty().getText());
                        ps.setDouble(1, total_Quantity);
                        ps.setInt(2, model.getProductId());
                        ps.addBatch();
                    }
                }
            }
            // Every queued update is sent at once after the loop.
            ps.executeBatch();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Writes one stock movement per row with a negative quantity, so summing tbl_stock for a
     * product and batch, as isQtyGreater does, shows the stock reduced by the return.
     */
    private void insertCompleteStock() {
        SQL sql = new SQL(this.model);
        ReturnValue rv = new ReturnValue();
        // The first id comes from SQL.getIncId before the try block and is incremented in memory
        // per row.
        int newProductId = sql.getIncId("tbl_stock");
        try {
            PreparedStatement ps = this.dbCon.prepareStatement("INSERT INTO "
                    + "tbl_stock(id,date, batch_no, quantity,pur_price, expiry_date, expiry_status,"
                    + "stock_type, product_id,description, ids)"
                    + " VALUES (?,?,?,?,?,?,?,?,?,?,?)");
            ObservableList<PurchaseReturnInsertModel> sel = (ObservableList<PurchaseReturnInsertModel>) this.tblPurchase.getSelectionModel()
                    .getTableView().getItems();

            int rowCount = sel.size();
            for (int i = 0; i < rowCount; i++) {
                PurchaseReturnInsertModel model = (PurchaseReturnInsertModel) sel.get(i);
                ps.setInt(1, newProductId++);
                ps.setString(2, this.dpkDate.getValue().toString());
                ps.setString(3, model.getBatchNo().getText());
                // Returned quantity is stored as negative, e.g. returning 3 writes -3.
                ps.setDouble(4, -rv.getValuDouble(model.getReceiveQty()));
                // Unit price after the percentage discount: price 50 at 10% is stored as 50 - 50 ×
                // 10 / 100 = 45; an amount discount does not change it.
                ps.setDouble(5, rv.getValuDouble(model.getPurchasePrice())
                        - rv.getValuDouble(model.getPurchasePrice())
                        * rv.getValuDouble(this.txtDiscountInPurctage) / 100);

                if (model.getExpiryDate().getText() == null) {
                    ps.setNull(6, java.sql.Types.DATE);
                } else {
                    ps.setString(6, model.getExpiryDate().getText());
                }
                // Each return row is written with expiry_status "OFF" and stock_type "Purchase
                // Return".
                ps.setString(7, "OFF");
                ps.setString(8, "Purchase Return");
                ps.setInt(9, model.getProductId());
                ps.setString(10, "# " + this.purchaseId);
                // "PR" + id ties these stock rows to the return, apart from the "PRC" and "PRB"
                // ledger references.
                ps.setString(11, "PR" + this.purchaseId);
                ps.addBatch();
            }
            ps.executeBatch();
            ps.getConnection().close();

        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private class ButtonCell extends TableCell<PurchaseReturnInsertModel, Boolean> {

        final JFXButton cellButton = new JFXButton("Delete");
        ObservableList<PurchaseReturnInsertModel> removeSelectedRow = FXCollections.observableArrayList();

        ButtonCell() {
            cellButton.setOnAction((t) -> {
                PurchaseReturnInsertModel currentPerson = (PurchaseReturnInsertModel) getTableView().getItems().get(getIndex());

                removeSelectedRow.remove(currentPerson);
            });
        }

        @Override
        protected void updateItem(Boolean t, boolean empty) {
            super.updateItem(t, empty);
            if (!empty) {
                setGraphic(cellButton);
            }
        }
    }
}
