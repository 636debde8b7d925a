/*
 * Builds a JavaFX form that records the return of goods from an existing purchase and writes the
 * return to the database. Once the caller has set the public fields, the deferred load reads the
 * purchase header and its detail rows. It prefills each row's return quantity with the received
 * quantity and keeps the row amounts, total, discount, tax, payable and remaining figures linked
 * through text-property listeners. Saving runs the field and stock checks, then inserts the detail
 * rows, a cash-register or bank-statement entry, a supplier-ledger entry when a balance remains,
 * and the return header. It then lowers product and stock quantities and closes the form.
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
import java.sql.Types;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.util.Pair;

/**
 * The form's widgets are fields shared by all methods, so handlers and save steps read the current
 * values straight from the controls instead of passing them as arguments.
 */
public class PurchaseReturnInsert {

    /**
     * Root node built once in the constructor and handed out by getView; the close handler removes
     * it from root.
     */
    private final StackPane view;

    // main container components
    private VBox vboMain, vbxContent;
    private HBox hbxHeader, hbxImage, hbxDateOrder, hbxButton;
    /**
     * Public box on the right of the header; it holds the close button and grows to fill the
     * header row.
     */
    public HBox hbxRight;
    private Label lblHader;
    private JFXButton btnClose, btnSave, btnDiscard;

    // input container components
    private GridPane grdPanPurchas, grdPanAmount;
    /**
     * This plain TextField is never added to the layout; it only holds the sum of the row amounts,
     * and its text listener recomputes the payable amount.
     */
    private TextField txtTotalAmount;
    private JFXDatePicker dpkDate;
    /**
     * Filled from the loaded purchase with a single order number, then disabled.
     */
    private JFXComboBox cboOrderNo;
    private JFXTextField txtSupplier, txtBarcode, txtInvoiceNo, txtAdvancePaid, txtDiscountInPurctage, txtDiscountInAmount,
            txtTax, txtPayableAmount, txtPaidAmount, txtRemainingAmount, txtDiscription, txtBankName, txtSlipNo;
    /**
     * Holds the translated cash and bank labels; the listeners, validation and save steps all
     * branch on which of the two is selected.
     */
    private JFXComboBox cboPaymentMethod;

    // table container component
    private TableView<PurchaseReturnInsertModel> tblPurchase;
    /**
     * Column order here is the order in which the columns are added to the table; the cell value
     * factories bind them to model properties in textFieldInsideTable.
     */
    private TableColumn clmSrNo, clmBarCode,  clmProduct,  clmBatchNo,  clmUom,  clmExpiryDate,  clmPurchasePrice,  clmBookedQuantity,  clmReceivePiece,  clmAmount,  clmAction;

    /**
     * Container from which the close handler removes the view; it must be set before the form is
     * closed.
     */
    public StackPane root;
    /**
     * Overlay that the close handler hides; it must be set before the form is closed.
     */
    public Pane pane;
    /**
     * Id of the purchase being returned; it selects the purchase rows and is reused as the return
     * header id and inside the ids written to the cash, bank, ledger and stock tables.
     */
    public int purchaseId;
    /**
     * Shown in the supplier field and used to look up the supplier id for the header and ledger
     * inserts.
     */
    public String supplierName;

    /**
     * Suggestion popup for the bank name field, filled by bankAutoFill.
     */
    private final JFXAutoCompletePopup<HBox> bankAutoList;
    
       //Objects
    private Model model;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;
    
    /**
     * All helpers share the caller's model. initUI runs here, so the widget tree exists once
     * construction ends, but purchase data is only read later in the runLater queued by load.
     */
    public PurchaseReturnInsert(Model model) {
        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new Connection(model);
       bankAutoList = new JFXAutoCompletePopup<>();
        view = new StackPane();
        initUI(view);
    }

    /**
     * Creates every control, sets prompts and layout, and calls load last, because the listeners
     * that load attaches refer to controls that must already exist.
     */
    private final void initUI(StackPane view) {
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
// Barcode, invoice number and advance paid share their row's width evenly through Hgrow.
HBox.setHgrow(txtBarcode, Priority.ALWAYS);
        txtInvoiceNo = new JFXTextField();
        HBox.setHgrow(txtInvoiceNo, Priority.ALWAYS);
        txtAdvancePaid = new JFXTextField();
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

        dpkDate.setPromptText(hTrans.trans("a_return_date"));
        cboOrderNo.setPromptText(hTrans.trans("order_no"));
        txtSupplier.setPromptText(hTrans.trans("a_supplier_name"));
        txtBarcode.setPromptText(hTrans.trans("barcode_prodct_name"));
        // The barcode and invoice fields are disabled, so they only display values; the invoice
        // number comes from the purchase.
        txtBarcode.setDisable(true);
        txtInvoiceNo.setPromptText(hTrans.trans("invoice_no"));
        txtInvoiceNo.setDisable(true);
        txtAdvancePaid.setPromptText(hTrans.trans("advance_paid"));

        txtDiscountInAmount.setPromptText(hTrans.trans("disc_in_amount"));
        txtDiscountInPurctage.setPromptText(hTrans.trans("disc_in_%"));
        txtTax.setPromptText(hTrans.trans("tax_rs"));
        txtPayableAmount.setPromptText(hTrans.trans("returnable_amt"));
        txtPaidAmount.setPromptText(hTrans.trans("amount_returned"));
        txtRemainingAmount.setPromptText(hTrans.trans("invoice_insert_balance"));
        cboPaymentMethod.setPromptText(hTrans.trans("payment_method"));
        // Cash is the default method, so the bank name and slip fields start hidden.
        cboPaymentMethod.setValue(hTrans.trans("cash"));
        cboPaymentMethod.getItems().addAll(hTrans.trans("cash"), hTrans.trans("bank"));
        txtDiscription.setPromptText(hTrans.trans("description"));

        txtBankName.setPromptText(hTrans.trans("a_bank_name"));
        txtSlipNo.setPromptText(hTrans.trans("slip_no"));

        tblPurchase.setPlaceholder(new Label(hTrans.trans("no_content")));

        // set main container Style
        vbxContent.getStyleClass().add("contentradius");

        vboMain.setPadding(new Insets(10));
        vboMain.setAlignment(Pos.CENTER);

        vbxContent.setPadding(new Insets(10));
        vbxContent.setStyle("-fx-background-color: white;");
        vbxContent.setMinWidth(500);

        hbxHeader.setPadding(new Insets(10));
        hbxHeader.setStyle("-fx-background-color: #DBE0E7");
        hbxHeader.setAlignment(Pos.CENTER_LEFT);

        // set grid pain 
        grdPanPurchas.setHgap(15);
        grdPanPurchas.setVgap(15);

        dpkDate.setPrefWidth(500);
        // The date, order number and supplier box spans all three grid columns of the first row.
        grdPanPurchas.add(hbxDateOrder, 0, 0, 3, 1);
        txtSupplier.setPrefWidth(500);
        cboOrderNo.setPrefWidth(500);
        hbxDateOrder.getChildren().addAll(dpkDate, cboOrderNo, txtSupplier);

        grdPanPurchas.add(new HBox(10, txtBarcode, txtInvoiceNo, txtAdvancePaid), 0, 1, 3, 1);

        // set table
        tblPurchase.setPrefHeight(200 + 80);
        tblPurchase.setMinHeight(180);
        tblPurchase.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblPurchase, Priority.ALWAYS);

        grdPanAmount.setHgap(15);
        // The amount grid gets a vertical gap of 20 for English and 24 for any other language.
        if (model.getLanguageName().equals("English")) {
            grdPanAmount.setVgap(20);
        } else {
            grdPanAmount.setVgap(24);
        }
        GridPane.setVgrow(grdPanAmount, Priority.ALWAYS);

        txtAdvancePaid.setEditable(false);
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
        // Binding managed to visible means the hidden bank fields take no grid space, so rows do
        // not keep empty gaps.
        txtBankName.managedProperty().bind(txtBankName.visibleProperty());
        txtSlipNo.managedProperty().bind(txtSlipNo.visibleProperty());
        txtBankName.setVisible(false);
        txtSlipNo.setVisible(false);
        grdPanAmount.add(cboPaymentMethod, 0, 2);
        grdPanAmount.add(txtBankName, 1, 2);
        grdPanAmount.add(txtSlipNo, 2, 2);
        // With cash selected, the description shares row 2 with the hidden bank fields, spanning
        // columns 1 and 2; the payment listener moves it to its own row 3 when bank is chosen.
        grdPanAmount.add(txtDiscription, 1, 2, 2, 1);

        hbxButton.setAlignment(Pos.CENTER_RIGHT);

        HBox.setHgrow(hbxRight, Priority.ALWAYS);

        hbxImage.setPrefWidth(35);
        hbxImage.setPrefHeight(35);

        // Urdu gets a different header style class from the other languages.
        if ("Urdu".equals(model.getLanguageName())) {
            lblHader.getStyleClass().add("label_urdhader");
        } else {
            lblHader.getStyleClass().add("label_hader");
        }
        vbxContent.getStyleClass().add("component-spacing");

        hbxRight.getStyleClass().add("hbxRight-Button");
        btnClose.setGraphic(hbxImage);

        tblPurchase.getColumns().addAll(clmSrNo, clmBarCode, clmProduct, clmBatchNo, clmUom, clmExpiryDate,
                clmPurchasePrice, clmBookedQuantity, clmReceivePiece, clmAmount, clmAction);

        hbxButton.getChildren().addAll(btnSave, btnDiscard);

        hbxHeader.getChildren().addAll(lblHader, hbxRight);
        hbxRight.getChildren().add(btnClose);

        vbxContent.getChildren().addAll(hbxHeader, grdPanPurchas, tblPurchase, grdPanAmount, hbxButton);

        vboMain.getChildren().add(vbxContent);

        view.getChildren().addAll(vboMain);

        // The reset button is hidden and unmanaged, so only Save shows in the footer, although its
        // shortcut is still registered in load.
        btnDiscard.setVisible(false);
        btnDiscard.managedProperty().bind(btnDiscard.visibleProperty());

        styleFields();

        load();
    }

    // set Style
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
        return this.view;
    }

//bank auto complete
    private void bankAutoFill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<HBox> list = new ArrayList<>();

            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT bank_name, SUM(payment_in) - SUM(payment_out) AS total FROM tbl_bank AS b INNER JOIN tbl_bank_statement AS bs ON bs.bank_name = b.id GROUP BY bank_name");
            while (rs.next()) {
                HBox hbx = new HBox();
                Label lblProduct = new Label(rs.getString("bank_name"));
                Label lblQty = new Label("[" + "Bal " + formatter.getQtyVal(rs.getDouble("total")).toPlainString() + "]");
                lblProduct.setMaxWidth(Double.MAX_VALUE);
                HBox.setHgrow(lblProduct, Priority.ALWAYS);
                hbx.getChildren().addAll(lblProduct, lblQty);
                list.add(hbx);
            }

            // Both callbacks passed to setAutoList1 are empty here.
            sql.setAutoList1(txtBankName, list, bankAutoList,
                    () -> {
                    },
                    () -> {
                    });

        } catch (SQLException ex) {
            // On a database error the failure is only logged, and the suggestion list stays empty.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The listeners are attached before any purchase data is set. Text written later by
     * getPurchaseDetail therefore flows through them and fills payable and remaining.
     */
    private void load() {
        bankAutoFill();
        otherVariableAction();
        SQL sql = new SQL(model);
        sql.configDatePicker(dpkDate);
        Func fn = new Func(model);
        fn.showDateOnClicked(dpkDate);
        dpkDate.setValue(LocalDate.now());
        // The constructor calls load before the caller can assign supplierName and purchaseId. The
        // runLater defers reading them until after construction returns and those fields are set.
        Platform.runLater(() -> {
            txtSupplier.setText(supplierName);
            txtSupplier.setDisable(true);
            getPurchaseDetail();
        });

        // Registers keyboard shortcuts for save, reset and close; the close handler clears them
        // again by passing nulls.
        hView.buttonShortcut(btnSave, null, null, null, btnDiscard, btnClose);
        // Both calls use the same table key string for this form's table.
        fn.getTForRead(tblPurchase, "tblNewPurchaseReturn");
        fn.getTForWrite(tblPurchase, "tblNewPurchaseReturn");
    }

    /**
     * Wires the input checks, the close action, the payment-method layout switch and the chain of
     * amount listeners. Changes to discount, tax or total rewrite the payable amount, and each
     * payable or paid change rewrites the remaining amount.
     */
    private void otherVariableAction() {
        InputRestrict input = new InputRestrict();

        // Only the user-edited amount fields get numeric validation; the tax field does not.
        input.setFloatingPointValidation(txtDiscountInAmount);
        input.setFloatingPointValidation(txtDiscountInPurctage);
        input.setFloatingPointValidation(txtPaidAmount);

        // Closing hides the overlay, removes the view from root and clears the shortcuts
        // registered in load.
        btnClose.setOnAction(event -> {
            pane.setVisible(false);
            root.getChildren().removeAll(view);
            hView.buttonShortcut(null, null, null, null, null, null);
        });

        // Cash hides and clears the bank name and slip and puts the description back at row 2,
        // columns 1 and 2. Bank shows both fields and gives the description all of row 3. The
        // description is removed before it is re-added because a node cannot appear twice in a
        // parent's children.
        cboPaymentMethod.valueProperty().addListener((InvalidationListener) -> {
            if (cboPaymentMethod.getSelectionModel().getSelectedItem() == hTrans.trans("cash")) {
                txtBankName.setVisible(false);
                txtBankName.clear();
                txtSlipNo.setVisible(false);
                txtSlipNo.clear();
                grdPanAmount.getChildren().remove(txtDiscription);
                grdPanAmount.add(txtDiscription, 1, 2, 2, 1);
            } else if (cboPaymentMethod.getSelectionModel().getSelectedItem() == hTrans.trans("bank")) {
                txtBankName.setVisible(true);
                txtSlipNo.setVisible(true);
                grdPanAmount.getChildren().remove(txtDiscription);
                grdPanAmount.add(txtDiscription, 0, 3, 3, 1);
            }
        });

        cboPaymentMethod.valueProperty().addListener((InvalidationListener) -> {
            if (cboPaymentMethod.getSelectionModel().getSelectedItem() == hTrans.trans("cash")) {
                txtBankName.setVisible(false);
                txtBankName.clear();
                txtSlipNo.setVisible(false);
                txtSlipNo.clear();
                grdPanAmount.getChildren().remove(txtDiscription);
                grdPanAmount.add(txtDiscription, 1, 2, 2, 1);
            } else if (cboPaymentMethod.getSelectionModel().getSelectedItem() == hTrans.trans("bank")) {
                txtBankName.setVisible(true);
                txtSlipNo.setVisible(true);
                grdPanAmount.getChildren().remove(txtDiscription);
                grdPanAmount.add(txtDiscription, 0, 3, 3, 1);
            }
        });

        // Payable is total minus advance minus the active discount. For example, total 1000,
        // advance 200 and 10% give 1000 − 200 − 100 = 700; with no discount it is 800.
        txtTotalAmount.textProperty().addListener((InvalidationListener) -> {
            Formatter formatter = new Formatter();
            ReturnValue rv = new ReturnValue();
            if (!txtDiscountInAmount.getText().isEmpty()) {
                txtPayableAmount.setText(formatter.getAmtVal(rv.getValuDouble(txtTotalAmount) - rv.getValuDouble(txtAdvancePaid) - rv.getValuDouble(txtDiscountInAmount)).toPlainString());
            } else if (!txtDiscountInPurctage.getText().isEmpty()) {
                double discount_in_percentage = (rv.getValuDouble(txtTotalAmount) * rv.getValuDouble(txtDiscountInPurctage)) / 100;
                txtPayableAmount.setText(formatter.getAmtVal(rv.getValuDouble(txtTotalAmount) - rv.getValuDouble(txtAdvancePaid) - discount_in_percentage).toPlainString());
            } else {
                txtPayableAmount.setText(formatter.getAmtVal(rv.getValuDouble(txtTotalAmount) - rv.getValuDouble(txtAdvancePaid)).toPlainString());
            }
        });

        // These two helpers are shared by all the lambdas below.
        ReturnValue rv = new ReturnValue();
        Formatter formatter = new Formatter();
        // Entering a discount amount disables the percentage field, and clearing it re-enables
        // that field, so only one kind of discount is used. For example, total 1000, advance 200,
        // discount 50 and tax 30 give a payable of 780.
        txtDiscountInAmount.textProperty().addListener((ChangeListener) (observable, oldValue, newValue) -> {
            if (txtDiscountInAmount.getText().isEmpty()) {
                txtDiscountInPurctage.setDisable(false);
                txtPayableAmount.setText(formatter.getAmtVal(rv.getValuDouble(txtTotalAmount) - rv.getValuDouble(txtAdvancePaid) + rv.getValuDouble(txtTax)).toPlainString());
            } else {
                txtDiscountInPurctage.setDisable(true);
                txtPayableAmount.setText(formatter.getAmtVal(rv.getValuDouble(txtTotalAmount) - rv.getValuDouble(txtAdvancePaid) - rv.getValuDouble(txtDiscountInAmount) + rv.getValuDouble(txtTax)).toPlainString());
            }
        });

        // Every rewrite of payable ends here: remaining is payable minus paid, for example 780 −
        // 500 = 280.
        txtPayableAmount.textProperty().addListener((InvalidationListener) -> {
            txtRemainingAmount.setText(formatter.getAmtVal(rv.getValuDouble(txtPayableAmount) - rv.getValuDouble(txtPaidAmount)).toPlainString());
        });

        // Typing the paid amount recomputes remaining with the same formula.
        txtPaidAmount.textProperty().addListener((ChangeListener) (observable, oldValue, newValue) -> {
            txtRemainingAmount.setText(formatter.getAmtVal(rv.getValuDouble(txtPayableAmount) - rv.getValuDouble(txtPaidAmount)).toPlainString());
        });

        // A non-zero percentage disables the amount field and applies the percentage to total
        // minus advance. For example, 1000, 200, 10% and tax 30 give a discount of 80 and a
        // payable of 750. A zero value re-enables the amount field.
        txtDiscountInPurctage.textProperty().addListener((ChangeListener) (observable, oldValue, newValue) -> {
            if (rv.getValuDouble(txtDiscountInPurctage) == 0) {
                txtDiscountInAmount.setDisable(false);
                txtPayableAmount.setText(formatter.getAmtVal(rv.getValuDouble(txtTotalAmount) - rv.getValuDouble(txtAdvancePaid) + rv.getValuDouble(txtTax)).toPlainString());
            } else {
                txtDiscountInAmount.setDisable(true);
                double discount_in_percentage = ((rv.getValuDouble(txtTotalAmount) - rv.getValuDouble(txtAdvancePaid)) * rv.getValuDouble(txtDiscountInPurctage)) / 100;
                txtPayableAmount.setText(formatter.getAmtVal(rv.getValuDouble(txtTotalAmount) - rv.getValuDouble(txtAdvancePaid) - discount_in_percentage + rv.getValuDouble(txtTax)).toPlainString());
            }
        });

        // Rebuilds payable with whichever discount is active, checking the percentage first and
        // then the amount, and adds the tax.
        txtTax.textProperty().addListener((ChangeListener) (observable, oldValue, newValue) -> {
            if (rv.getValuDouble(txtDiscountInPurctage) != 0) {
                double discount_in_percentage = ((rv.getValuDouble(txtTotalAmount) - rv.getValuDouble(txtAdvancePaid)) * rv.getValuDouble(txtDiscountInPurctage)) / 100;
                txtPayableAmount.setText(formatter.getAmtVal(rv.getValuDouble(txtTotalAmount) - rv.getValuDouble(txtAdvancePaid) - discount_in_percentage + rv.getValuDouble(txtTax)).toPlainString());
            } else if (rv.getValuDouble(txtDiscountInAmount) != 0) {
                txtPayableAmount.setText(formatter.getAmtVal(rv.getValuDouble(txtTotalAmount) - rv.getValuDouble(txtAdvancePaid) - rv.getValuDouble(txtDiscountInAmount) + rv.getValuDouble(txtTax)).toPlainString());
            } else if (rv.getValuDouble(txtTax) != 0) {
                txtPayableAmount.setText(formatter.getAmtVal(rv.getValuDouble(txtTotalAmount) - rv.getValuDouble(txtAdvancePaid) + rv.getValuDouble(txtTax)).toPlainString());
            } else {
                txtPayableAmount.setText(formatter.getAmtVal(rv.getValuDouble(txtTotalAmount) - rv.getValuDouble(txtAdvancePaid)).toPlainString());
            }
        });

        // Save goes through the validation chain in saveRecord; reset keeps nothing except that
        // the date goes back to today.
        btnDiscard.setOnAction(event -> clearFields(true));
        btnSave.setOnAction(event -> saveRecord());

        // The computed fields are skipped by Tab focus traversal.
        txtAdvancePaid.setFocusTraversable(false);
        txtPayableAmount.setFocusTraversable(false);
        txtRemainingAmount.setFocusTraversable(false);
    }

    /**
     * Reads the purchase header for purchaseId and copies its order number, payment method, bank
     * details, one discount, advance, invoice number and tax into the form, then builds the table
     * rows. A separate query afterwards takes the bank name from the bank statement whose ids
     * equal the purchase id.
     */
    private void getPurchaseDetail() {
        Formatter formatter = new Formatter();
        try (java.sql.Connection con = dbCon.getConnection()) {

            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT order_no, payment_method,bank_name, slip_no, discount_in_amt, discount_in_per, invoice_no, tax FROM tbl_purchase WHERE id = " + purchaseId + "");
            if (rs.next()) {
                // The order number is added as an item before it is selected, so the value is in
                // the list, and the combo is then locked.
                cboOrderNo.getItems().add(rs.getString("order_no"));
                cboOrderNo.setValue(rs.getString("order_no"));
                cboOrderNo.setDisable(true);
                // Setting the method runs the payment listener, which shows or hides the bank
                // fields before the combo is disabled.
                cboPaymentMethod.setValue(rs.getString("payment_method"));
                cboPaymentMethod.setDisable(true);
                if (rs.getString("payment_method").equals(hTrans.trans("bank"))) {
                    txtBankName.setText(rs.getString("bank_name"));
                    txtSlipNo.setText(rs.getString("slip_no"));
                        // The hide is queued for a later pulse, after this method's text changes
                        // have been handled.
                        Platform.runLater(bankAutoList::hide);
                }
                // When both discount kinds are stored, the amount wins. Its listener then disables
                // the percentage field.
                if (rs.getDouble("discount_in_amt") > 0) {
                    txtDiscountInAmount.setText(formatter.getAmtVal(rs.getDouble("discount_in_amt")).toPlainString());
                } else if (rs.getDouble("discount_in_per") > 0) {
                    txtDiscountInPurctage.setText(formatter.getAmtVal(rs.getDouble("discount_in_per")).toPlainString());
                }

                // A second connection reads the order's advance payment while the header result
                // set is still in use.
                try (java.sql.Connection con1 = dbCon.getConnection()) {
                    ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT adv_payment FROM tbl_order WHERE order_no = " + rs.getInt("order_no") + "");
                    if (rs1.next()) {
                        txtAdvancePaid.setText(formatter.getAmtVal(rs1.getDouble("adv_payment")).toPlainString());
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                txtInvoiceNo.setText(rs.getString("invoice_no"));
                // Tax is set before the rows are loaded. The total that the rows produce then
                // fires the total listener, which applies the discount already in place.
                txtTax.setText(formatter.getAmtVal(rs.getDouble("tax")).toPlainString());

                textFieldInsideTable();
            }
              // This bank lookup runs even when no purchase header row was found; a match also
              // locks the bank field.
              try (java.sql.Connection con2 = dbCon.getConnection()) {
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
     * Creates one table row per purchase detail row, using labels for the fixed values and text
     * fields for the editable price and return quantity. It then attaches the listeners that keep
     * the row amount and the overall total current.
     */
    private void textFieldInsideTable() {
        Formatter formatter = new Formatter();
        ReturnValue retVal = new ReturnValue();
        InputRestrict input = new InputRestrict();
        // This is the table's own item list, so adding models here adds rows directly, and the
        // setItems call at the end passes the same list back.
        ObservableList<PurchaseReturnInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();
        try (java.sql.Connection con = dbCon.getConnection()) {

            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_purchase_detail WHERE purchase_id = '" + purchaseId + "'");
            while (rs.next()) {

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
                MaterialDesignIconView btnDelete = new MaterialDesignIconView(MaterialDesignIcon.DELETE_FOREVER);

                try (java.sql.Connection con1 = dbCon.getConnection()) {
                    // Product details come from a separate query per row; if several rows matched,
                    // the last one would fill the labels.
                    ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT p.barcode, p.p_name, u.category_name FROM tbl_product AS p INNER JOIN tbl_uom AS u ON p.uom = u.id WHERE p.id = '" + rs.getString("product_id") + "'");
                    while (rs1.next()) {
                        lblBarcode.setText(rs1.getString("barcode"));
                        lblProduct.setText(rs1.getString("p_name"));
                        lblUom.setText(rs1.getString("category_name"));
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                lblBarch.setText(rs.getString("batch_no"));
                lblExpiryDate.setText(rs.getString("expiry_date"));
                // The purchased quantity shown is the received quantity of the purchase detail row
                // and acts as the upper limit for the return.
                lblPurchaseQty.setText(formatter.getQtyVal(rs.getDouble("rec_qty")).toPlainString());
                txtPurPrice.setText(formatter.getAmtVal(rs.getDouble("pur_price")).toPlainString());

                input.setFloatingPointValidation(txtReturnQty);
                input.setFloatingPointValidation(txtPurPrice);

                sel.add(new PurchaseReturnInsertModel(
                        productId,
                        lblBarcode,
                        lblProduct,
                        lblBarch,
                        lblUom,
                        lblExpiryDate,
                        txtPurPrice,
                        lblPurchaseQty,
                        txtReturnQty,
                        lblAmount,
                        btnDelete));

                // A return quantity above the purchased quantity shows an error and clears the
                // field. Otherwise the amount is quantity times price, for example 4 × 25.5 = 102.
                // The non-English branch shows the same message through showErrorAlertUrdu.
                txtReturnQty.textProperty().addListener((ChangeListener) (observable, oldValue, newValue) -> {
                    double quantity_For_product = 0;
                    if (retVal.getValuDouble(txtReturnQty) > retVal.getValuDouble(lblPurchaseQty.getText())) {
                        if ("English".equals(model.getLanguageName())) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + retVal.getValuDouble(lblPurchaseQty.getText()) + " quantity available");
                            txtReturnQty.clear();
                        } else {
                            alerts.showErrorAlertUrdu("", "\u0635\u0631\u0641 " + retVal.getValuDouble(lblPurchaseQty.getText()) + " \u0645\u0642\u062f\u0627\u0631 \u0645\u0648\u062c\u0648\u062f \u06c1\u06d2");
                            txtReturnQty.clear();
                        }
                    } else {
                        double totalPrice = retVal.getValuDouble(txtReturnQty) * retVal.getValuDouble(txtPurPrice);
                        lblAmount.setText(formatter.getAmtVal(totalPrice).toPlainString());
                    }
                });

                // Prefilling the return quantity fires the listener above and sets the row amount.
                // The amount listener is not attached yet, so the loop below sums the total by
                // hand.
                if (!lblPurchaseQty.getText().isEmpty()) {
                    txtReturnQty.setText(lblPurchaseQty.getText());
                }

                // The total is rewritten after each row is added, so after the last row it holds
                // the full sum; rows of 102 and 50 give 152.
                double TotalAmount = 0;
                ObservableList<PurchaseReturnInsertModel> sel1 = tblPurchase.getSelectionModel().getTableView().getItems();
                for (PurchaseReturnInsertModel model1 : sel1) {
                    TotalAmount += retVal.getValuDouble(model1.getAmount().getText());
                    txtTotalAmount.setText(formatter.getAmtVal(TotalAmount).toPlainString());
                }

                // Editing the price recomputes the row amount with the current return quantity.
                txtPurPrice.textProperty().addListener((ChangeListener) (observable, oldValue, newValue) -> {
                    double totalPrice = retVal.getValuDouble(txtReturnQty) * retVal.getValuDouble(txtPurPrice);
                    lblAmount.setText(formatter.getAmtVal(totalPrice).toPlainString());
                });

                // Any change to a row amount re-sums all rows into the hidden total, and that text
                // change then refreshes the payable amount.
                lblAmount.textProperty().addListener((ChangeListener) (observable, oldValue, newValue) -> {
                    double TotalAmount1 = 0;
                    ObservableList<PurchaseReturnInsertModel> sel2 = tblPurchase.getSelectionModel().getTableView().getItems();
                    for (PurchaseReturnInsertModel model1 : sel2) {
                        TotalAmount1 += retVal.getValuDouble(model1.getAmount().getText());
                        txtTotalAmount.setText(formatter.getAmtVal(TotalAmount1).toPlainString());
                    }
                });

                // Removes the row at the table's selected index, re-sums the remaining rows into
                // the total, and empties the total when no rows remain.
                btnDelete.setOnMouseClicked((MouseEvent event) -> {
                    int selRow = tblPurchase.getSelectionModel().getSelectedIndex();
                    tblPurchase.getItems().remove(selRow);
                    double totalAmountForDelete = 0;
                    int as = tblPurchase.getItems().size();
                    for (int i = 0; i < as; i++) {
                        PurchaseReturnInsertModel model = tblPurchase.getItems().get(i);
                        totalAmountForDelete += retVal.getValuDouble(model.getAmount().getText());
                    }
                    txtTotalAmount.setText(formatter.getAmtVal(totalAmountForDelete).toPlainString());

                    if (tblPurchase.getItems().isEmpty()) {
                        txtTotalAmount.clear();
                    }
                });
            }

            tblPurchase.setItems(sel);

            final TableViewSerialNo views = new TableViewSerialNo();
            // Serial numbers come from a cell factory, not from the model.
            clmSrNo.setCellFactory(views.new LineNumbersCellFactory<>());
            // Each property name must match a getter of PurchaseReturnInsertModel. The values are
            // nodes, so the default cells show the labels and text fields themselves, and edits in
            // them are read straight from the model.
            clmBarCode.setCellValueFactory(new PropertyValueFactory<>("barcode"));
            clmProduct.setCellValueFactory(new PropertyValueFactory<>("product"));
            clmBatchNo.setCellValueFactory(new PropertyValueFactory<>("batchNo"));
            clmUom.setCellValueFactory(new PropertyValueFactory<>("uom"));
            clmExpiryDate.setCellValueFactory(new PropertyValueFactory<>("expiryDate"));
            clmPurchasePrice.setCellValueFactory(new PropertyValueFactory<>("purchasePrice"));
            clmBookedQuantity.setCellValueFactory(new PropertyValueFactory<>("bookedQuantity"));
            clmReceivePiece.setCellValueFactory(new PropertyValueFactory<>("receiveQty"));
            clmAmount.setCellValueFactory(new PropertyValueFactory<>("amount"));
            clmAction.setCellValueFactory(new PropertyValueFactory<>("action"));

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /* Save Data to Top Table */
    private void savePurchase() {
        SQL sql = new SQL(model);
        ReturnValue rv = new ReturnValue();
        try {
            //Get Value
            int supplierId = sql.getEntityId("tbl_supplier", "name =" + sql.getPString(txtSupplier));

            //Query Variables
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_purchase_return( id, date, order_no, supplier_id, discount_in_amt, discount_in_per, "
                    + "payable, paid, payment_method, bank_name, slip_no, description, invoice_no, tax)"
                    + "VALUES ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

            ps.setInt(1, purchaseId);
            // LocalDate.toString gives the ISO form, for example 2024-03-09 style yyyy-MM-dd text.
            ps.setString(2, String.valueOf(dpkDate.getValue()));

            // Without a selected order number the column gets NULL; type code 0 is
            // java.sql.Types.NULL.
            if (!cboOrderNo.getSelectionModel().isEmpty() && !cboOrderNo.getSelectionModel().getSelectedItem().equals(null)) {
                ps.setInt(3, rv.getValuInt(cboOrderNo));
            } else {
                ps.setNull(3, 0);
            }

            ps.setString(4, String.valueOf(supplierId));
            ps.setDouble(5, rv.getValuDouble(txtDiscountInAmount));
            ps.setDouble(6, rv.getValuDouble(txtDiscountInPurctage));
            ps.setDouble(7, rv.getValuDouble(txtPayableAmount));
            ps.setDouble(8, rv.getValuDouble(txtPaidAmount));

            // Cash stores empty strings for the bank name and slip; bank stores both fields' text.
            if (cboPaymentMethod.getSelectionModel().getSelectedItem() == hTrans.trans("cash")) {
                ps.setString(9, hTrans.trans("cash"));
                ps.setString(10, "");//bank name
                ps.setString(11, "");//slip no
            } else if (cboPaymentMethod.getSelectionModel().getSelectedItem() == hTrans.trans("bank")) {
                ps.setString(9, hTrans.trans("bank"));
                ps.setString(10, txtBankName.getText());
                ps.setString(11, txtSlipNo.getText());
            }

            ps.setString(12, txtDiscription.getText());
            ps.setString(13, txtInvoiceNo.getText());
            ps.setDouble(14, rv.getValuDouble(txtTax));
            ps.executeUpdate();
            // Closing the statement's connection releases the connection opened by
            // prepareStatement.
            ps.getConnection().close();

            // The stock steps read the table rows, so they must run before clearFields empties the
            // table.
            updateStock();
            insertCompleteStock();

            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));

            // Passing false keeps the date, and firing close then removes the form from root.
            clearFields(false);
            btnClose.fire();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /* Saves the table rows as return details */
    private void savePurchaseDetails() {
        try {
            new SQL(model);
            ReturnValue rv = new ReturnValue();
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_purchase_return_detail( order_no, product_id, purchase_id, batch_no, pur_price, rec_qty, amount, expiry_date)"
                    + "VALUES ( ?,?,?,?,?,?,?,?)");

            ObservableList<PurchaseReturnInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();
            int rows = tblPurchase.getItems().size();
            for (int j = 0; j < rows; j++) {
                PurchaseReturnInsertModel model = sel.get(j);

                // The order number follows the same NULL rule as the header.
                if (!cboOrderNo.getSelectionModel().isEmpty() && !cboOrderNo.getSelectionModel().getSelectedItem().equals(null)) {
                    ps.setInt(1, rv.getValuInt(cboOrderNo));
                } else {
                    ps.setNull(1, 0);
                }
                ps.setInt(2, model.getProductId());
                ps.setInt(3, purchaseId);
                ps.setString(4, model.getBatchNo().getText());
                ps.setDouble(5, rv.getValuDouble(model.getPurchasePrice()));
                ps.setDouble(6, rv.getValuDouble(model.getReceiveQty()));
                ps.setDouble(7, rv.getValuDouble(model.getAmount().getText()));
                // Labels keep a null text when the stored expiry date was null, and that case is
                // written as a SQL NULL date.
                if (model.getExpiryDate().getText() == null) {
                    ps.setNull(8, Types.DATE);
                } else {
                    ps.setString(8, model.getExpiryDate().getText());
                }

                ps.addBatch();
            }
            ps.executeBatch();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    //is Valid Function
    private boolean isQtyGreater() {
        SQL sql = new SQL(model);
        String msg = "";
        ReturnValue rv = new ReturnValue();
        ObservableList<PurchaseReturnInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();
        int rows = tblPurchase.getItems().size();
        for (int j = 0; j < rows; j++) {
            // The local model shadows the field, so the language check uses this.model.
            PurchaseReturnInsertModel model = sel.get(j);
            try (java.sql.Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT SUM(quantity) as quantity FROM tbl_stock as s INNER JOIN tbl_product as p ON s.product_id = p.id WHERE p_name = " + sql.getPString(model.getProduct()) + " AND batch_no = " + sql.getPString(model.getBatchNo()));
                // With no stock rows, SUM yields NULL and getDouble reads it as 0, so any positive
                // return for that batch is listed.
                if (rs.next()) {
                    if (rv.getValuDouble(model.getReceiveQty()) > rs.getDouble("quantity")) {
                        if ("English".equals(this.model.getLanguageName())) {
                            msg += "Only " + rs.getDouble("quantity") + " quantity available for " + model.getProduct().getText() + ".\n";
                        } else {
                            msg += "\u0635\u0631\u0641 " + rs.getDouble("quantity") + " \u0645\u0642\u062f\u0627\u0631 \u062f\u0633\u062a\u06cc\u0627\u0628 " + model.getProduct().getText() + "  \u06a9\u06d2 \u0644\u0626\u06d2 \u062f\u0633\u062a\u06cc\u0627\u0628 \u06c1\u06d2.\n";
                        }
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

        }
        if (!msg.equals("")) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), msg);
            return false;
        } else {
            return true;
        }
    }

    /**
     * The data is written only when the fields are filled, the supplier exists and stock covers
     * every row. The steps run in this order: detail rows, then a cash or bank entry when paid is
     * above 0, then a supplier-ledger entry when remaining is not 0, then the header with its
     * stock changes. A payment method matching neither label saves nothing.
     */
    private void saveRecord() {
        if (isNotFieldsEmpty()) {
            ReturnValue rv = new ReturnValue();
            if (isSupplierExit()) {
                if (cboPaymentMethod.getSelectionModel().getSelectedItem() == hTrans.trans("cash")) {
                    if (isQtyGreater()) {
                        savePurchaseDetails();
                        if (!txtPaidAmount.getText().isEmpty() && rv.getValuDouble(txtPaidAmount) > 0) {
                            cashRegister();
                        }
                        // Any non-zero remaining, positive or negative, goes to the supplier
                        // ledger.
                        if (!txtRemainingAmount.getText().isEmpty() && rv.getValuDouble(txtRemainingAmount) != 0) {
                            supplierLedger();
                        }
                        savePurchase();
                        // After the form has closed, the refresh button kept in the shared model
                        // is fired.
                        model.getBtnRefresh().fire();
                    }
                } else if (cboPaymentMethod.getSelectionModel().getSelectedItem() == hTrans.trans("bank")) {
                    if (isQtyGreater()) {
                        savePurchaseDetails();
                        if (!txtPaidAmount.getText().isEmpty() && rv.getValuDouble(txtPaidAmount) > 0) {
                            bankLedger();
                        }
                        if (!txtRemainingAmount.getText().isEmpty() && rv.getValuDouble(txtRemainingAmount) != 0) {
                            supplierLedger();
                        }
                        savePurchase();
                        model.getBtnRefresh().fire();
                    }
                }
            }
        }
    }

    /**
     * A true status also resets the date to today. Clearing the discount fields fires their
     * listeners first, and payable and remaining are cleared explicitly afterwards, so both end up
     * empty.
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
        txtDiscountInPurctage.clear();
        txtPayableAmount.clear();
        txtPaidAmount.clear();
        txtRemainingAmount.clear();
        cboPaymentMethod.setValue(hTrans.trans("cash"));
        txtDiscription.clear();
        tblPurchase.getItems().clear();
        cboOrderNo.requestFocus();
    }

    /**
     * Records the paid amount as money in; for purchase 57 the ids become "PRC57" and the
     * description "Purchase Return # 57".
     */
    private void cashRegister() {
        ReturnValue val = new ReturnValue();
        new SQL(model);
        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_cash_register(description, payment_in, payment_out, date, ids) VALUES (?,?,?,?,?)");
            ps.setString(1, "Purchase Return # " + purchaseId);
            ps.setDouble(2, val.getValuDouble(txtPaidAmount));
            ps.setDouble(3, 0);
            ps.setString(4, dpkDate.getValue().toString());
            ps.setString(5, "PRC" + purchaseId);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Looks up the bank id by the typed bank name and records the paid amount as money in under
     * ids "PRB" plus the purchase id, together with the slip number.
     */
    private void bankLedger() {
        SQL sql = new SQL(model);
        ReturnValue ret_Val = new ReturnValue();
        try {
            int bankId = sql.getEntityId("tbl_bank", "bank_name =" + sql.getPString(txtBankName));

            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_bank_statement(date, ids, bank_name, slip, payment_in, payment_out, description) VALUES (?,?,?,?,?,?,?)");
            ps.setString(1, dpkDate.getValue().toString());
            ps.setString(2, "PRB" + purchaseId);
            ps.setString(3, String.valueOf(bankId));
            ps.setString(4, txtSlipNo.getText());
            ps.setDouble(5, ret_Val.getValuDouble(txtPaidAmount));
            ps.setDouble(6, 0);
            ps.setString(7, "Purchase Return # " + purchaseId);

            ps.executeUpdate();

            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    //Check Supplier In Database
    private boolean isSupplierExit() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_supplier where name = " + sql.getPString(txtSupplier) + "");
            return rs.next();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /**
     * Builds a numbered list of missing inputs in form order. For example, a missing date and paid
     * amount give "1. <date prompt>" and "2. <paid prompt>". The bank name is required only when
     * bank is selected. Asterisks and colons are stripped from the shown message, and the method
     * returns true only when the list stays empty.
     */
    private boolean isNotFieldsEmpty() {
        if (dpkDate.getValue() != null && !txtSupplier.getText().isEmpty() && !tblPurchase.getItems().isEmpty() && tblPurchase.getItems().isEmpty() && !txtPaidAmount.getText().isEmpty() && cboPaymentMethod.getSelectionModel().getSelectedItem() != null && !txtBankName.getText().isEmpty()) {
            return true;
        } else {
            String message = "";
            int num = 0;
            if (dpkDate.getValue() == null) {
                num++;
                message += num + ". " + dpkDate.getPromptText() + "\n";
            }
            if (txtSupplier.getText().isEmpty()) {
                num++;
                message += num + ". " + txtSupplier.getPromptText() + "\n";
            }
            if (tblPurchase.getItems().isEmpty()) {
                num++;
                message += num + ". " + hTrans.trans("at_least_one_product") + "\n";
            } else {
                // The row check continues the numbering and returns the new count with its lines.
                Pair<Integer, String> pair = isTableViewNotFieldsEmpty(num);
                num = pair.getKey();
                message += pair.getValue();
            }

            if (txtPaidAmount.getText().isEmpty()) {
                num++;
                message += num + ". " + txtPaidAmount.getPromptText() + "\n";
            }

            if (cboPaymentMethod.getSelectionModel().getSelectedItem() == null) {
                num++;
                message += num + ". " + cboPaymentMethod.getPromptText() + "\n";
            }

            if (cboPaymentMethod.getSelectionModel().getSelectedItem() == hTrans.trans("bank") && txtBankName.getText().isEmpty()) {
                num++;
                message += num + ". " + txtBankName.getPromptText() + "\n";
            }
            if (message.isEmpty()) {
                return true;
            } else {
                alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", "").replaceAll("\\:", ""));
                return false;
            }
        }

    }

    /**
     * Continues numbering from num and stops at the first row missing a price or a return
     * quantity. For example, with num 1 and both missing, it adds "2. <price column>" and "3.
     * <returned column>" and returns 3.
     */
    private Pair<Integer, String> isTableViewNotFieldsEmpty(int num) {
        ObservableList<PurchaseReturnInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();
        int rows = sel.size();
        String message = "";
        for (int j = 0; j < rows; j++) {
            PurchaseReturnInsertModel model = sel.get(j);
            if (!model.getReceiveQty().getText().isEmpty() && !model.getPurchasePrice().getText().isEmpty()) {
            } else {
                if (model.getPurchasePrice().getText().isEmpty()) {
                    num++;
                    message += num + ". " + clmPurchasePrice.getText() + "\n";
                }
                if (model.getReceiveQty().getText().isEmpty()) {
                    num++;
                    message += num + ". " + clmReceivePiece.getText() + "\n";
                }
                break;
            }

        }
        return new Pair<>(num, message);
    }

    /**
     * Stores the negated remaining amount, so a remaining of 150 is written as −150. The ids use
     * "PRC" for cash and "PRB" otherwise, matching the cash-register and bank-statement entries.
     */
    private void supplierLedger() {
        try {
            SQL sql = new SQL(model);
            ReturnValue rv = new ReturnValue();
            int supplierId = sql.getEntityId("tbl_supplier", "name =" + sql.getPString(txtSupplier));

            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_supplier_ledger(supplier_id, date, description, amount, ids) VALUES (?,?,?,?,?)");
            if (cboPaymentMethod.getSelectionModel().getSelectedItem() == hTrans.trans("cash")) {
                ps.setInt(1, supplierId);
                ps.setString(2, dpkDate.getValue().toString());
                ps.setString(3, "Purchase Return # " + purchaseId + " (Cash)");
                ps.setDouble(4, -rv.getValuDouble(txtRemainingAmount.getText()));
                ps.setString(5, "PRC" + purchaseId);
                ps.executeUpdate();
                ps.getConnection().close();
            } else {
                ps.setInt(1, supplierId);
                ps.setString(2, dpkDate.getValue().toString());
                ps.setString(3, "Purchase Return # " + purchaseId + " (Bank)");
                ps.setDouble(4, -rv.getValuDouble(txtRemainingAmount.getText()));
                ps.setString(5, "PRB" + purchaseId);
                ps.executeUpdate();
                ps.getConnection().close();
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * For each row with a return quantity above 0, it reads the product's current qty and queues
     * qty minus the return, for example 40 − 4 = 36, as a batched update run at the end.
     */
    private void updateStock() {
        ReturnValue ret_Val = new ReturnValue();
        try (java.sql.Connection con = dbCon.getConnection()) {
            PreparedStatement ps;
            ps = ps = dbCon.prepareStatement("UPDATE tbl_product SET qty=? Where id=?");
            ObservableList<PurchaseReturnInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();
            int a = sel.size();
            for (int i = 0; i < a; i++) {
                PurchaseReturnInsertModel model = sel.get(i);
                if (ret_Val.getValuDouble(model.getReceiveQty().getText()) > 0) {
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_product WHERE id=" + model.getProductId() + "");
                    while (rs.next()) {
                        double product_Wise_quantity = rs.getDouble("qty");
                        double total_Quantity = product_Wise_quantity - ret_Val.getValuDouble(model.getReceiveQty().getText());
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
     * Adds one stock row per table row with a negative quantity. The balance equals that quantity
     * times a discounted unit price. An amount discount is spread as a share of all row amounts:
     * with amounts 100 and 300 and a discount of 40 the share is 10%, so price 25 becomes 22.5,
     * and a return of 4 gives a balance of −90.
     */
    private void insertCompleteStock() {
        new SQL(model);
        ReturnValue rv = new ReturnValue();
        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_stock(date, batch_no, quantity,pur_price, expiry_date, expiry_status,stock_type, product_id,description, ids, balance) VALUES (?,?,?,?,?,?,?,?,?,?,?)");
            ObservableList<PurchaseReturnInsertModel> sel = tblPurchase.getSelectionModel().getTableView().getItems();
            int a = sel.size();
            for (int i = 0; i < a; i++) {
                PurchaseReturnInsertModel model = sel.get(i);

                double purPrice = 0;
                if (rv.getValuDouble(txtDiscountInPurctage) > 0) {//Discount in Percentage
                    purPrice = (rv.getValuDouble(model.getPurchasePrice()) - (rv.getValuDouble(model.getPurchasePrice()) * rv.getValuDouble(txtDiscountInPurctage)) / 100);
                } else {//Discount in Amount
                    double sumOfAllAmt = 0;
                    for (PurchaseReturnInsertModel model1 : tblPurchase.getItems()) {
                        sumOfAllAmt += rv.getValuDouble(model1.getAmount().getText());
                    }
                    double percentage = (rv.getValuDouble(txtDiscountInAmount) / sumOfAllAmt) * 100;
                    purPrice = (rv.getValuDouble(model.getPurchasePrice()) - ((rv.getValuDouble(model.getPurchasePrice()) * percentage) / 100));
                }

                ps.setString(1, dpkDate.getValue().toString());
                ps.setString(2, model.getBatchNo().getText());
                ps.setDouble(3, -rv.getValuDouble(model.getReceiveQty()));
                // The stored unit price takes off only the percentage discount; with a zero
                // percentage it equals the row price.
                ps.setDouble(4, (rv.getValuDouble(model.getPurchasePrice()) - (rv.getValuDouble(model.getPurchasePrice()) * rv.getValuDouble(txtDiscountInPurctage)) / 100));
                if (model.getExpiryDate().getText() == null) {
                    ps.setNull(5, Types.DATE);
                } else {
                    ps.setString(5, model.getExpiryDate().getText());
                }
                // Each row is tagged with expiry status "OFF", the type "Purchase Return" and ids
                // "PR" plus the purchase id.
                ps.setString(6, "OFF");
                ps.setString(7, "Purchase Return");
                ps.setInt(8, model.getProductId());
                ps.setString(9, "# " + purchaseId);
                ps.setString(10, "PR" + purchaseId);
                ps.setDouble(11, -rv.getValuDouble(model.getReceiveQty()) * purPrice);
                ps.addBatch();
            }
            ps.executeBatch();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * button cell for data table *
     */
    private class ButtonCell extends TableCell<PurchaseReturnInsertModel, Boolean> {

        final JFXButton cellButton = new JFXButton("Delete");

        ObservableList<PurchaseReturnInsertModel> removeSelectedRow = FXCollections.observableArrayList();

        ButtonCell() {
            cellButton.setOnAction((ActionEvent t) -> {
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
