/*
 * Runs a JavaFX screen that records goods returned against an existing sale invoice. The screen
 * loads the invoice's header and lines by invoiceId, lets the user edit return quantities, prices
 * and tax, and recalculates the row totals, the returnable amount and the balance through chained
 * text listeners. On save it checks the fields, the customer, the bank and the available cash. It
 * then writes the return header and detail rows, a cash or bank payout, a customer ledger entry
 * and stock changes, and can print an A4 report or a receipt. The caller must set invoiceId,
 * customerName, root and pane before the deferred load and the save run.
 */
package com.briverio.esalesanalyst.module.invoice_return.insert;

import com.gluonhq.charm.down.Services;
import com.gluonhq.charm.down.plugins.ReceiptBillService;
import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.custom.controls.TextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.InputRestrict;
import com.briverio.esalesanalyst.helper.LoadingBar;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.TableViewSerialNo;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.invoice_return.InvoiceReturnDetailModel;
import com.briverio.esalesanalyst.module.invoice_return.InvoiceReturnDetailReport;
import com.briverio.esalesanalyst.module.invoice_return.overall.InvoiceReturnOverallModel;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.util.Pair;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

/**
 * Keeps every control as a field so that listeners created in textFieldInsideTable and
 * otherVariableAction can read one another's values. The public fields are filled in by the code
 * that opens this screen.
 */
public class InvoiceReturnInsert {

    /**
     * Node returned by getView. A loading bar is added to it while printing, and it is removed
     * from root after a successful save.
     */
    private final StackPane view;
    private VBox bdrMain;
    private HBox hbxHader;
    private Label labelhader;
    private VBox VbxHader;
    private HBox hbxcombInviceType;
    private JFXDatePicker date;
    public JFXComboBox cboInvoiceType;
    private HBox hbxDatepicSaleMan;
    private JFXTextField txtSalesMan;
    public JFXComboBox cboInvoiceOn;
    /**
     * Row holding the bank name, slip number and description. It is shown only while bank is
     * selected in cboInvoiceOn.
     */
    public HBox hbxbankdetails;
    private JFXTextField txtBank;
    private JFXTextField txtSlipNo;
    private JFXTextField txtDiscription;
    private HBox hbxCusBarcode;
    private JFXTextField txtBarcode;
    private JFXTextField txtCustomerName;
    private VBox VbxTbl;
    /**
     * Each row model holds live controls rather than plain values, so totals are always read back
     * from each row's total label text.
     */
    private TableView<InvoiceReturnModel> tblInvoice;
    private TableColumn clmNo, clmItemName, clmBatchNo, clmQuantity, clmQuantityAvailable, clmPrice, clmTax, clmTotal,
            clmComment, clmLocation, clmSelectRecord;
    private HBox hbxcharge;
    private HBox hbxbalance;
    private JFXTextField txtTotalAmount, txtCharges, txtAfterCharges, txtDiscount, txtDiscountInPercentage, txtTax,
            txtPayable, txtPaidAmount, txtTotalBalance;
    private HBox hbxbtnsavediscard;
    private JFXButton btnSaveAndPrint, btnSave, btnDiscard;
    /**
     * Container the caller adds view to. A successful save removes view from it, so it must be set
     * before any save.
     */
    public StackPane root;
    /**
     * Hidden after a successful save, so it must be non-null by then.
     */
    public Pane pane;

    /**
     * Id of the sale invoice being returned. It is read inside the Platform.runLater task started
     * by load, so it must be set right after construction. It also becomes invoice_id of the
     * return row and part of the ledger keys.
     */
    public int invoiceId = 0;
    /**
     * Copied into the read-only customer field by load's deferred task. An empty value sends
     * saving down the no-customer path.
     */
    public String customerName;
    /**
     * Cleared at the start of saveInvoice and set true only after the header insert executes. Both
     * save paths stop when it is false, so no detail, ledger or stock rows are written without a
     * return header.
     */
    private boolean invoiceSaved;

    /**
     * Shared application model. The four helpers below are built from it once, in the constructor.
     */
    private Model model;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    /**
     * The UI and all listeners are created here. Invoice data arrives later on the FX thread,
     * after the caller has filled the public fields.
     */
    public InvoiceReturnInsert(Model model) {
        this.model = model;
        this.hView = new View(this.model);
        this.hTrans = new Trans(this.model);
        this.alerts = new Alerts(this.model);
        this.dbCon = new Connection(this.model);
        this.view = new StackPane();
        initUI(view);
    }

    /**
     * Creates the controls, sets translated prompts and column titles, and nests the rows inside
     * VbxHader before calling load. Column value factories are set later, in textFieldInsideTable,
     * once rows exist.
     */
    private void initUI(StackPane view) {

        view.setStyle("-fx-background-color: #DBE0E7");

        bdrMain = new VBox(5);
        bdrMain.setPadding(new Insets(10, 20, 10, 20));
        /*==== Hader ====*/
        hbxHader = new HBox(10);
        hbxHader.setPadding(new Insets(0, 10, 0, 10));
        hbxHader.setStyle("-fx-background-color: white");
        VbxHader = new VBox(8);
        VbxHader.setStyle("-fx-background-color: #fff");
        VBox.setVgrow(VbxHader, Priority.ALWAYS);
        /*==== Hbox Combo ====*/
        hbxcombInviceType = new HBox(10);
        date = new JFXDatePicker();
        date.setMaxWidth(Double.POSITIVE_INFINITY);
        HBox.setHgrow(date, Priority.ALWAYS);
        date.setPrefWidth(400);
        // Min and max width are both 200, so the picker stays 200 wide whatever the earlier max,
        // pref width or grow priority say.
        date.setMaxWidth(200);
        date.setMinWidth(200);
        HBox.setHgrow(date, Priority.ALWAYS);
        cboInvoiceType = new JFXComboBox();
        cboInvoiceType.setPrefWidth(200);
        cboInvoiceType.setMaxWidth(1000);
        HBox.setHgrow(cboInvoiceType, Priority.ALWAYS);
        /*=======================*/
        hbxDatepicSaleMan = new HBox(10);
        HBox.setHgrow(hbxDatepicSaleMan, Priority.ALWAYS);
        txtSalesMan = new JFXTextField();
        HBox.setHgrow(txtSalesMan, Priority.ALWAYS);
        txtSalesMan.setPrefWidth(300);

        cboInvoiceOn = new JFXComboBox();
        HBox.setHgrow(cboInvoiceOn, Priority.ALWAYS);
        cboInvoiceOn.setPrefWidth(200);
        cboInvoiceOn.setMaxWidth(1000);

        /* Bank Details*/
        hbxbankdetails = new HBox(10);
        // Binding managed to visible makes the hidden bank row collapse, so it leaves no empty gap
        // in the form.
        hbxbankdetails.managedProperty().bind(hbxbankdetails.visibleProperty());
        hbxbankdetails.setVisible(false);
        txtBank = new JFXTextField();
        HBox.setHgrow(txtBank, Priority.ALWAYS);
        txtBank.setPrefWidth(350);
        txtSlipNo = new JFXTextField();
        HBox.setHgrow(txtSlipNo, Priority.ALWAYS);
        txtSlipNo.setPrefWidth(350);
        txtDiscription = new JFXTextField();
        HBox.setHgrow(txtDiscription, Priority.ALWAYS);
        txtDiscription.setPrefWidth(350);
        /*=========================*/
        hbxCusBarcode = new HBox(10);
        HBox.setHgrow(hbxCusBarcode, Priority.ALWAYS);
        txtBarcode = new JFXTextField();
        HBox.setHgrow(txtBarcode, Priority.ALWAYS);
        txtBarcode.setPrefWidth(190);
        txtBarcode.setPromptText(hTrans.trans("barcode_prodct_name"));
        // Rows come only from the original invoice lines loaded in textFieldInsideTable, so the
        // barcode field is kept disabled.
        txtBarcode.setDisable(true);
        txtCustomerName = new JFXTextField();
        txtCustomerName.setEditable(true);
        txtCustomerName.setPrefWidth(200);
        txtCustomerName.setMaxWidth(1000);
        HBox.setHgrow(txtCustomerName, Priority.ALWAYS);
        /*===================*/
        VbxTbl = new VBox();
        VBox.setVgrow(VbxTbl, Priority.ALWAYS);
        VbxTbl.setPadding(new Insets(-5, 0, 3, 0));
        tblInvoice = new TableView();
        tblInvoice.setMinHeight(160);
        tblInvoice.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblInvoice, Priority.ALWAYS);
        /*===================*/
        hbxcharge = new HBox(10);
        HBox.setHgrow(hbxcharge, Priority.ALWAYS);
        txtTotalAmount = new JFXTextField();
        HBox.setHgrow(txtTotalAmount, Priority.ALWAYS);
        txtTotalAmount.setAlignment(Pos.CENTER);
        txtCharges = new JFXTextField();
        HBox.setHgrow(txtCharges, Priority.ALWAYS);
        txtCharges.setAlignment(Pos.CENTER);
        txtAfterCharges = new JFXTextField();
        HBox.setHgrow(txtAfterCharges, Priority.ALWAYS);
        txtAfterCharges.setAlignment(Pos.CENTER);
        txtTax = new JFXTextField();
        HBox.setHgrow(txtTax, Priority.ALWAYS);
        txtTax.setAlignment(Pos.CENTER);
        txtDiscountInPercentage = new JFXTextField();
        HBox.setHgrow(txtDiscountInPercentage, Priority.ALWAYS);
        txtDiscountInPercentage.setAlignment(Pos.CENTER);
        /*===================*/
        hbxbalance = new HBox(10);
        HBox.setHgrow(hbxbalance, Priority.ALWAYS);
        txtDiscount = new JFXTextField();
        HBox.setHgrow(txtDiscount, Priority.ALWAYS);
        txtDiscount.setAlignment(Pos.CENTER);
        txtPayable = new JFXTextField();
        HBox.setHgrow(txtPayable, Priority.ALWAYS);
        txtPayable.setAlignment(Pos.CENTER);
        txtPaidAmount = new JFXTextField();
        HBox.setHgrow(txtPaidAmount, Priority.ALWAYS);
        txtPaidAmount.setAlignment(Pos.CENTER);
        txtTotalBalance = new JFXTextField();
        HBox.setHgrow(txtTotalBalance, Priority.ALWAYS);
        txtTotalBalance.setAlignment(Pos.CENTER);
        /*====================*/
        hbxbtnsavediscard = new HBox(10);
        hbxbtnsavediscard.setAlignment(Pos.CENTER_RIGHT);
        btnSaveAndPrint = new JFXButton(hTrans.trans("save_and_print"));
        btnSave = new JFXButton(hTrans.trans("save"));

        btnSaveAndPrint.setMinWidth(100);
        btnSaveAndPrint.getStyleClass().add("bigButton");
        btnDiscard = new JFXButton("Discard");
        /*=======================*/
        labelhader = new Label(hTrans.trans("invoice_return"));
        date.setPromptText(hTrans.trans("a_return_date"));
        cboInvoiceType.setPromptText(hTrans.trans("invoice_type"));
        // The combo shows retail before its items are added. getInvoiceDetail later replaces this
        // with the invoice's stored type.
        cboInvoiceType.setValue(hTrans.trans("retail"));
        cboInvoiceType.getItems().addAll(hTrans.trans("retail"), hTrans.trans("whole_sale"));
        txtSalesMan.setPromptText(hTrans.trans("sales_man_optional"));
        cboInvoiceOn.setPromptText(hTrans.trans("a_invoice_on"));
        cboInvoiceOn.getItems().addAll(hTrans.trans("cash"), hTrans.trans("bank"));
        // Cash is the default, which is why the bank row starts hidden.
        cboInvoiceOn.setValue(hTrans.trans("cash"));
        txtBank.setPromptText(hTrans.trans("a_bank_name"));
        txtSlipNo.setPromptText(hTrans.trans("slip_no"));
        txtDiscription.setPromptText(hTrans.trans("description"));
        txtCustomerName.setPromptText(hTrans.trans("customer_name"));

        clmNo = new TableColumn(hTrans.trans("serial"));
        clmItemName = new TableColumn(hTrans.trans("product_name"));
        clmBatchNo = new TableColumn(hTrans.trans("batch_no"));
        clmQuantity = new TableColumn(hTrans.trans("returend_qty"));
        clmPrice = new TableColumn(hTrans.trans("sale_price"));
        clmTotal = new TableColumn(hTrans.trans("total"));
        clmSelectRecord = new TableColumn(hTrans.trans("action"));
        clmQuantityAvailable = new TableColumn(hTrans.trans("invoice_qty"));
        clmComment = new TableColumn(hTrans.trans("comment"));
        clmLocation = new TableColumn(hTrans.trans("location"));
        clmTax = new TableColumn(hTrans.trans("tax"));

        txtTotalAmount.setPromptText(hTrans.trans("total"));
        txtCharges.setPromptText(hTrans.trans("invoice_charges"));
        txtAfterCharges.setPromptText(hTrans.trans("after_charges"));
        txtDiscountInPercentage.setPromptText(hTrans.trans("disc_in_%"));
        txtTax.setPromptText(hTrans.trans("tax"));
        txtDiscount.setPromptText(hTrans.trans("disc_in_amount"));
        txtPayable.setPromptText(hTrans.trans("returnable_amt"));
        txtPaidAmount.setPromptText(hTrans.trans("a_amount_returned"));
        txtTotalBalance.setPromptText(hTrans.trans("invoice_insert_balance"));
        // This second button, with the translated label, replaces the one made earlier. It is the
        // button placed in the button row and wired in load.
        btnDiscard = new JFXButton(hTrans.trans("reset"));

        tblInvoice.setPlaceholder(new Label(hTrans.trans("no_content")));

        // Urdu uses its own header style class and four extra pixels of top padding. Every other
        // language uses the default style.
        if ("Urdu".equals(model.getLanguageName())) {
            VbxHader.setPadding(new Insets(24, 10, 10, 10));
            labelhader.getStyleClass().add("label_urdhader");
        } else {
            VbxHader.setPadding(new Insets(20, 10, 10, 10));
            labelhader.getStyleClass().add("label_hader");
        }
        labelhader.prefHeight(230);
        /* ==== ADD ==== */
        hbxHader.getChildren().addAll(labelhader);
        VbxHader.getStyleClass().add("component-spacing");
        VbxHader.getChildren().addAll(hbxcombInviceType, hbxDatepicSaleMan, hbxbankdetails, hbxCusBarcode, VbxTbl,
                hbxcharge, hbxbalance, hbxbtnsavediscard);

        hbxcombInviceType.getChildren().addAll(date, cboInvoiceType);
        hbxDatepicSaleMan.getChildren().addAll(txtSalesMan, cboInvoiceOn);
        hbxbankdetails.getChildren().addAll(txtBank, txtSlipNo, txtDiscription);
        hbxCusBarcode.getChildren().addAll(txtBarcode, txtCustomerName);
        VbxTbl.getChildren().addAll(tblInvoice);
        // The invoice quantity column sits before the returned quantity column, so the user can
        // compare the two side by side.
        tblInvoice.getColumns().addAll(clmNo, clmItemName, clmBatchNo, clmQuantityAvailable, clmQuantity, clmPrice,
                clmTax, clmTotal, clmComment, clmLocation, clmSelectRecord);
        // txtAfterCharges and txtDiscountInPercentage: only the latter is placed in a row.
        // txtAfterCharges stays off-screen and is used by the listeners as a holder for total plus
        // charges.
        hbxcharge.getChildren().addAll(txtTotalAmount, txtCharges, txtDiscountInPercentage, txtDiscount);
        hbxbalance.getChildren().addAll(txtTax, txtPayable, txtPaidAmount, txtTotalBalance);
        hbxbtnsavediscard.getChildren().addAll(btnSave, btnSaveAndPrint, btnDiscard);

        /*========================================*/
        bdrMain.getChildren().addAll(hbxHader, VbxHader);
        /* ==== SET ==== */
        view.getChildren().addAll(bdrMain);

        // The reset button is hidden, and its managed flag follows visibility, so it takes no
        // space in the button row.
        btnDiscard.setVisible(false);
        btnDiscard.managedProperty().bind(btnDiscard.visibleProperty());
        load();
    }

    /**
     * Copies the original invoice's type, payment mode, one discount form, charges and tax into
     * the fields, and locks type and payment mode. It then builds the table rows. A second query
     * fills and locks the bank name when a bank statement row exists for this invoice id.
     */
    private void getInvoiceDetail() {
        Formatter formatter = new Formatter();
        try {
            try (java.sql.Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT invoice_type, invoice_on, charges, discount, "
                        + "discount_in_per, tax FROM tbl_invoice WHERE id = " + invoiceId + "");
                // Rows are built only when the invoice header exists. An unknown invoiceId leaves
                // the table empty.
                if (rs.next()) {
                    cboInvoiceType.setValue(rs.getString("invoice_type"));
                    // invoice_on is compared with the current language's translation of cash. Any
                    // stored value that does not match, including cash saved under another
                    // language, is shown as bank.
                    if(rs.getString("invoice_on").equals(hTrans.trans("cash"))) {
                        cboInvoiceOn.setValue(hTrans.trans("cash"));
                    } else {
                        cboInvoiceOn.setValue(hTrans.trans("bank"));
                    }
                    
                    // A flat discount takes priority; the percentage is filled only when the flat
                    // discount is not positive. Setting either field fires its listener, which
                    // disables the other field.
                    if(rs.getDouble("discount") > 0) {
                        txtDiscount.setText(formatter.getAmtVal(rs.getDouble("discount")).toPlainString());
                    } else if(rs.getDouble("discount_in_per") > 0) {
                        txtDiscountInPercentage.setText(formatter.getAmtVal(rs.getDouble("discount_in_per")).toPlainString());
                    }
                    cboInvoiceType.setDisable(true);
                    cboInvoiceOn.setDisable(true);
                    // These are set before any row exists, so the payable computed by the tax
                    // listener at this point uses a zero total. It is recomputed as the rows below
                    // add their totals.
                    txtCharges.setText(formatter.getAmtVal(rs.getDouble("charges")).toPlainString());
                    txtTax.setText(formatter.getAmtVal(rs.getDouble("tax")).toPlainString());
                    textFieldInsideTable();
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        /* Get Bank Name */
        try (java.sql.Connection con = dbCon.getConnection()) {
            // tbl_bank_statement.bank_name holds the bank's id and ids holds the invoice id.
            // bankLedger writes rows in this same shape.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT tbl_bank.bank_name FROM tbl_bank, tbl_bank_statement WHERE tbl_bank_statement.bank_name = tbl_bank.id AND tbl_bank_statement.ids = '" + invoiceId + "'");
            if (rs.next()) {
                txtBank.setText(rs.getString("bank_name"));
                txtBank.setDisable(true);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    public StackPane getView() {
        return view;
    }

    /**
     * Offers autocomplete for the salesman field from staff names plus the names in
     * vew_salesman_name. UNION drops duplicates, and the column takes the first SELECT's label,
     * name.
     */
    private void salesmanAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs;
            rs = dbCon.csExecuteQuery(con,
                    "SELECT name FROM tbl_staff UNION SELECT sales_man FROM vew_salesman_name");
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            sql.setAutoList(txtSalesMan, list, null);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Builds one editable table row per original invoice line and attaches listeners. The
     * listeners keep each row total (qty × price plus tax percent) and the grand total in step. It
     * also installs the column value factories once all rows are added.
     */
    private void textFieldInsideTable() {
        new SQL(model);
        Formatter formatter = new Formatter();
        ReturnValue retVal = new ReturnValue();
        InputRestrict input = new InputRestrict();
        // getTableView() returns tblInvoice itself, so sel is the table's own item list and each
        // add below appears in the table at once.
        ObservableList<InvoiceReturnModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con,
                    "SELECT i.batch_no, i.qty, i.price, i.tax, p.p_name, p.location, p.id, p.barcode FROM "
                    + "tbl_invoice_detail AS i INNER JOIN tbl_product AS p ON i.product_id = p.id WHERE "
                    + "i.invoice_id = '" + invoiceId + "'");
            // Each line becomes a row with labels for the fixed data and TextFields for return
            // quantity, price and tax.
            while (rs.next()) {
                int productId = rs.getInt("id");
                /* ================================================= */
                Label lblBarcode = new Label();
                Label lblItemName = new Label();
                Label lblBatchNo = new Label();
                TextField txtReturnQty = new TextField();
                Label lblInvoiceQty = new Label();
                TextField txtPrice = new TextField();
                TextField txtTax = new TextField();
                Label lblTotal = new Label();
                Label lblComment = new Label();
                Label lblLocation = new Label();
                MaterialDesignIconView btnDelete = new MaterialDesignIconView(MaterialDesignIcon.DELETE_FOREVER);

                /* ===== Set ==== */
                lblBarcode.setText(rs.getString("barcode"));
                lblItemName.setText(rs.getString("p_name"));
                lblBatchNo.setText(rs.getString("batch_no"));
                lblLocation.setText(rs.getString("location"));
                lblInvoiceQty.setText(formatter.getQtyVal(rs.getDouble("qty")).toPlainString());
                txtPrice.setText(formatter.getAmtVal(rs.getDouble("price")).toPlainString());
                txtTax.setText(formatter.getAmtVal(rs.getDouble("tax")).toPlainString());
                /* ===== Input Restrict ==== */
                input.setFloatingPointValidation(txtReturnQty);
                input.setFloatingPointValidation(txtPrice);
                input.setFloatingPointValidation(txtTax);
                /*==========================*/
                sel.add(new InvoiceReturnModel(productId, lblBarcode, lblItemName, lblBatchNo, txtReturnQty,
                        lblInvoiceQty, txtPrice, txtTax, lblTotal, lblLocation, lblComment, btnDelete));

                // Caps the returned quantity at the invoiced quantity. Otherwise it sets the row
                // total to qty × price plus tax percent; for example 3 × 50 = 150, plus 10% tax
                // gives 165.
                txtReturnQty.textProperty().addListener((observable, oldValue, newValue) -> {
                    double quantity_For_product = 0.0;
                    if (retVal.getValuDouble(txtReturnQty) > retVal.getValuDouble(lblInvoiceQty.getText())) {
                        // English gets a translated title and English text. Any other language
                        // gets an Urdu alert with the same available quantity.
                        if ("English".equals(model.getLanguageName())) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error"),
                                    "Only " + retVal.getValuDouble(lblInvoiceQty.getText()) + " quantity available");
                            txtReturnQty.clear();
                        } else {
                            alerts.showErrorAlertUrdu("", "صرف "
                                    + retVal.getValuDouble(lblInvoiceQty.getText()) + " مقدار موجود ہے");
                            txtReturnQty.clear();
                        }
                    } else {
                        double totalPrice=retVal.getValuDouble(txtReturnQty)* retVal.getValuDouble(txtPrice);
                        double result = totalPrice*retVal.getValuDouble(txtTax)/100;
                        lblTotal.setText(formatter.getAmtVal(totalPrice+result).toPlainString()); 
                    }
                });
                // The full invoiced quantity is pre-filled as the return quantity. Because the
                // quantity listener is already attached, this also sets the row total.
                if (!lblInvoiceQty.getText().isEmpty()) {
                    txtReturnQty.setText(lblInvoiceQty.getText());
                }
                // This row's grand-total listener is attached only further down, so the running
                // total is summed here over all rows loaded so far. The fields are rewritten on
                // each pass, and the last pass holds the full sum. For example, rows of 165 and 40
                // with charges 5 give a total of 205 and 210 after charges.
                double TotalAmount = 0.0;
                ObservableList<InvoiceReturnModel> sel1 = tblInvoice.getSelectionModel().getTableView().getItems();
                for (InvoiceReturnModel model1 : sel1) {
                    TotalAmount += retVal.getValuDouble((model1.getClmTotal().getText()));
                    txtTotalAmount.setText(formatter.getAmtVal(TotalAmount).toPlainString());
                    txtAfterCharges.setText(formatter.getAmtVal(TotalAmount + retVal.getValuDouble(txtCharges)).toPlainString());
                }
                // A price edit reapplies the same row formula, using the row's current quantity
                // and tax.
                txtPrice.textProperty().addListener((observable, oldValue, newValue) -> {
                    double totalPrice=retVal.getValuDouble(txtReturnQty)* retVal.getValuDouble(txtPrice);
                    double result = totalPrice*retVal.getValuDouble(txtTax)/100;
                    lblTotal.setText(formatter.getAmtVal(totalPrice+result).toPlainString());
                });
                // A tax above 100 percent is rejected and the field cleared. Otherwise the row
                // total is recomputed as in the quantity listener.
                txtTax.textProperty().addListener((observable, oldValue, newValue) -> {
                    if(retVal.getValuDouble(txtTax) > 100.0) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("tax_not_graterthan_handred")); 
                        txtTax.clear();
                    }else{
                    double totalPrice=retVal.getValuDouble(txtReturnQty)* retVal.getValuDouble(txtPrice);
                    double result = totalPrice*retVal.getValuDouble(txtTax)/100;
                    lblTotal.setText(formatter.getAmtVal(totalPrice+result).toPlainString());
                    }
                });
                // Tab from the tax cell moves focus to the row's delete icon.
                txtTax.setOnKeyPressed((KeyEvent event) -> {
                    if (event.getCode() == KeyCode.TAB) {
                        btnDelete.requestFocus();
                    }
                });

                // Registered inside the row loop, so one copy exists per loaded row. Every copy
                // writes the same after-charges value: total plus charges.
                txtCharges.textProperty().addListener((observable, oldValue, newValue) -> {
                    txtAfterCharges.setText(formatter.getAmtVal((retVal.getValuDouble(txtCharges)
                            + retVal.getValuDouble(txtTotalAmount))).toPlainString());
                });

                // After any row total changes, the grand total is rebuilt from all rows; here
                // txtAfterCharges adds txtCharges, as in the initial sum above.
                lblTotal.textProperty().addListener((observable, oldValue, newValue) -> {
                    double TotalAmount1 = 0.0;
                    ObservableList<InvoiceReturnModel> sel2 = tblInvoice.getSelectionModel().getTableView().getItems();
                    for (InvoiceReturnModel model1 : sel2) {
                        TotalAmount1 += retVal.getValuDouble((model1.getClmTotal().getText()));
                        txtTotalAmount.setText(formatter.getAmtVal(TotalAmount1).toPlainString());
                        txtAfterCharges.setText(formatter.getAmtVal(TotalAmount1 + retVal.getValuDouble(txtCharges)).toPlainString());
                    }
                });

                // Removes the table's currently selected row, then re-sums the remaining row
                // totals into the total and after-charges fields.
                btnDelete.setOnMouseClicked(event -> {
                    int selRow = tblInvoice.getSelectionModel().getSelectedIndex();
                    tblInvoice.getItems().remove(selRow);
                    double totalAmountForDelete = 0.0;
                    int as = tblInvoice.getItems().size();
                    for (int i = 0; i < as; i++) {
                        InvoiceReturnModel model = tblInvoice.getItems().get(i);
                        totalAmountForDelete += retVal.getValuDouble(model.getClmTotal().getText());
                    }
                    txtTotalAmount.setText(formatter.getAmtVal(totalAmountForDelete).toPlainString());
                    txtAfterCharges.setText(formatter.getAmtVal(totalAmountForDelete + retVal.getValuDouble(txtCharges)).toPlainString());
                    // With no rows left, the invoice type is unlocked and the derived amounts are
                    // cleared.
                    if (tblInvoice.getItems().isEmpty()) {
                        cboInvoiceType.setDisable(false);
                        txtTotalAmount.clear();
                        txtAfterCharges.clear();
                        txtPayable.clear();
                    }
                });
            }

            /* ==== Set Table View ==== */
            tblInvoice.setItems(sel);
            TableViewSerialNo views = new TableViewSerialNo();
            /* Install Serial no. */
            clmNo.setCellFactory(views.new LineNumbersCellFactory());
            // PropertyValueFactory looks up a property or getter on InvoiceReturnModel by these
            // exact names. Renaming a model getter leaves its column blank without any error.
            clmItemName.setCellValueFactory(new PropertyValueFactory<>("clmProduct"));
            clmBatchNo.setCellValueFactory(new PropertyValueFactory<>("clmBatchNo"));
            clmQuantity.setCellValueFactory(new PropertyValueFactory<>("clmQty"));
            clmPrice.setCellValueFactory(new PropertyValueFactory<>("clmPrice"));
            clmTotal.setCellValueFactory(new PropertyValueFactory<>("clmTotal"));
            clmSelectRecord.setCellValueFactory(new PropertyValueFactory<>("clmSelectRecord"));
            clmComment.setCellValueFactory(new PropertyValueFactory<>("clmComment"));
            clmLocation.setCellValueFactory(new PropertyValueFactory<>("clmLocation"));
            clmQuantityAvailable.setCellValueFactory(new PropertyValueFactory<>("clmQuantityAvailable"));
            clmTax.setCellValueFactory(new PropertyValueFactory<>("clmTax"));
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    // Content of some components that is added below
    private void otherVariableAction() {
        // Wires the header controls: the date default, the payment-mode toggle, read-only derived
        // fields and numeric input rules. It also builds the listener chain that derives the
        // payable amount from total, charges, discount and tax, and the balance from payable minus
        // paid.
        salesmanAutoFill();
        Func fn = new Func(model);
        SQL sql = new SQL(model);
        fn.showDateOnClicked(date);
        sql.configDatePicker(date);
        // The return date defaults to today, and getInvoiceDetail does not overwrite it.
        date.setValue(LocalDate.now());
        // Selecting bank shows the bank, slip and description row, and selecting cash hides it
        // again.
        cboInvoiceOn.setOnAction((event) -> {
            if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("cash")) {
                hbxbankdetails.setVisible(false); // availible bydefault so cash is selected in combo
            } else if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("bank")) {
                hbxbankdetails.setVisible(true);
            }
        });
        
        // These four fields are derived, so they are made read-only and skipped by Tab.
        txtAfterCharges.setEditable(false);
        txtTotalAmount.setEditable(false);
        txtPayable.setEditable(false);
        txtTotalBalance.setEditable(false);
        
        txtTotalAmount.setFocusTraversable(false);
        txtAfterCharges.setFocusTraversable(false);
        txtPayable.setFocusTraversable(false);
        txtTotalBalance.setFocusTraversable(false);


        InputRestrict input = new InputRestrict();
        ReturnValue rv = new ReturnValue();
        input.setFloatingPointValidation(txtCharges);
        input.setFloatingPointValidation(txtPaidAmount);
        input.setFloatingPointValidation(txtDiscount);
        input.setFloatingPointValidation(txtDiscountInPercentage);
        Formatter formatter = new Formatter();
        // With a flat discount, payable = (total + charges − discount) × (1 + tax/100). For
        // example, total 205, charges 5, discount 10 and tax 5% give 200 + 10 = 210. A non-empty
        // flat discount disables the percentage field, and emptying it enables the field again.
        txtDiscount.textProperty().addListener((observable, oldValue, newValue) -> {
            if (txtDiscount.getText().isEmpty()) {
                txtDiscountInPercentage.setDisable(false);
                double value=rv.getValuDouble(txtTotalAmount) + rv.getValuDouble(txtCharges) - rv.getValuDouble(txtDiscount);
                double result = value*rv.getValuDouble(txtTax)/100;
                txtPayable.setText(formatter.getAmtVal(value+result).toPlainString());
            } else {
                txtDiscountInPercentage.setDisable(true);
                double value=rv.getValuDouble(txtTotalAmount) + rv.getValuDouble(txtCharges) - rv.getValuDouble(txtDiscount);
                double result = value*rv.getValuDouble(txtTax)/100;
                txtPayable.setText(formatter.getAmtVal(value+result).toPlainString());
            }
        });
        // Runs whenever the after-charges text changes. With no percentage discount it uses the
        // flat-discount formula. Otherwise payable = (afterCharges − afterCharges × pct/100) × (1
        // + tax/100); for example 210 less 10% is 189, and with 5% tax that becomes 198.45.
        txtAfterCharges.textProperty().addListener((InvalidationListener) (Observable observable) -> {
            if (rv.getValuDouble(txtDiscountInPercentage) == 0.0) {
                double value=rv.getValuDouble(txtTotalAmount) + rv.getValuDouble(txtCharges) - rv.getValuDouble(txtDiscount);
                double result = value*rv.getValuDouble(txtTax)/100;
                txtPayable.setText(formatter.getAmtVal(value+result).toPlainString());
            } else {
                double discount_in_percentage = rv.getValuDouble(txtAfterCharges) 
                            * rv.getValuDouble(txtDiscountInPercentage) / 100;
                double value=rv.getValuDouble(txtAfterCharges) - discount_in_percentage;
                double result = value*rv.getValuDouble(txtTax)/100;
                txtPayable.setText(formatter.getAmtVal(value+result).toPlainString());;
            }
        });
        // Balance = payable − paid; for example, 198.45 − 150 leaves 48.45.
        txtPaidAmount.textProperty().addListener((observable, oldValue, newValue) -> {
            txtTotalBalance.setText(formatter.getAmtVal((rv.getValuDouble(txtPayable)
                    - rv.getValuDouble(txtPaidAmount))).toPlainString());
        });

        // Without a customer, the paid amount follows the payable amount, so the balance becomes
        // 0. With a customer, the typed paid amount is kept and the difference stays as balance
        // for the ledger.
        txtPayable.textProperty().addListener((observable, oldValue, newValue) -> {
            if (txtCustomerName.getText().isEmpty()) {
                txtPaidAmount.setText(formatter.getAmtVal(rv.getValuDouble(txtPayable)).toPlainString());
            }
            txtTotalBalance.setText(formatter.getAmtVal((rv.getValuDouble(txtPayable)
                    - rv.getValuDouble(txtPaidAmount))).toPlainString());
        });

        // Mirrors the flat-discount listener for the percentage. A non-zero percentage disables
        // the flat field and applies the percentage formula. Zero re-enables the flat field and
        // falls back to total + charges − discount.
        txtDiscountInPercentage.textProperty().addListener((observable, oldValue, newValue) -> {
            if (rv.getValuDouble(txtDiscountInPercentage) == 0.0) {
                txtDiscount.setDisable(false);
                double value=rv.getValuDouble(txtTotalAmount) + rv.getValuDouble(txtCharges) - rv.getValuDouble(txtDiscount);
                double result = value*rv.getValuDouble(txtTax)/100;
                txtPayable.setText(formatter.getAmtVal(value+result).toPlainString());
            } else {
                txtDiscount.setDisable(true);
                double discount_in_percentage = rv.getValuDouble(txtAfterCharges) 
                        * rv.getValuDouble(txtDiscountInPercentage) / 100;
                double value=rv.getValuDouble(txtAfterCharges) - discount_in_percentage;
                double result = value*rv.getValuDouble(txtTax)/100;
                txtPayable.setText(formatter.getAmtVal(value+result).toPlainString());;
            }
        });
        
        // Chooses the payable formula by the first non-zero input: flat discount, then percentage,
        // then charges or tax. The last two both use afterCharges × (1 + tax/100); for example 210
        // with 5% tax gives 220.5. With all of them zero, payable equals after charges.
        txtTax.textProperty().addListener((observable, oldValue, newValue) -> {
            if(rv.getValuDouble(txtDiscount) != 0.0) {
                double value=rv.getValuDouble(txtTotalAmount) + rv.getValuDouble(txtCharges) - rv.getValuDouble(txtDiscount);
                double result = value*rv.getValuDouble(txtTax)/100;
                txtPayable.setText(formatter.getAmtVal(value+result).toPlainString());
            } else if(rv.getValuDouble(txtDiscountInPercentage) != 0.0) {
                double discount_in_percentage = rv.getValuDouble(txtAfterCharges) 
                        * rv.getValuDouble(txtDiscountInPercentage) / 100;
                double value=rv.getValuDouble(txtAfterCharges) - discount_in_percentage;
                double result = value*rv.getValuDouble(txtTax)/100;
                txtPayable.setText(formatter.getAmtVal(value+result).toPlainString());;
            }else if(rv.getValuDouble(txtCharges) != 0.0) {
                double result = rv.getValuDouble(txtAfterCharges)*rv.getValuDouble(txtTax)/100;
                txtPayable.setText(formatter.getAmtVal(rv.getValuDouble(txtAfterCharges)+result).toPlainString());
            } else if(rv.getValuDouble(txtTax) != 0.0) {
                double result = rv.getValuDouble(txtAfterCharges)*rv.getValuDouble(txtTax)/100;
                txtPayable.setText(formatter.getAmtVal(rv.getValuDouble(txtAfterCharges)+result).toPlainString());
            } else {
                txtPayable.setText(formatter.getAmtVal(rv.getValuDouble(txtAfterCharges)).toPlainString());
            }
        });

        // Both buttons share one save routine and differ only in whether a bill is printed
        // afterwards.
        btnSave.setOnAction(e -> savePrintInvoice(false));
        btnSaveAndPrint.setOnAction(e -> savePrintInvoice(true));

        fn.getTForRead(tblInvoice, "tblNewInvoiceReturn");
        fn.getTForWrite(tblInvoice, "tblNewInvoiceReturn");
    }

    /**
     * Collects a numbered list of missing inputs and shows it in one alert. It returns false when
     * the list is non-empty. For example, a missing date and paid amount produce "1. <date
     * prompt>" and "2. <paid prompt>". Asterisks in prompt texts are removed before display.
     */
    private boolean isNotFieldsEmpty() {
        if (date.getValue() != null && cboInvoiceOn.getSelectionModel().getSelectedItem() != null
                && !txtBank.getText().isEmpty() && !tblInvoice.getItems().isEmpty() && tblInvoice.getItems().
                isEmpty() && !txtPaidAmount.getText().isEmpty()) {
            return true;
        }
        int num = 0;
        String message = "";
        if (date.getValue() == null) {
            num++;
            message += num + ". " + date.getPromptText() + "\n";
        }
        if (cboInvoiceOn.getSelectionModel().getSelectedItem() == null) {
            num++;
            message += num + ". " + cboInvoiceOn.getPromptText() + "\n";
        }
        // A bank name is required only when the payment mode is bank.
        if ((cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("bank"))
                && txtBank.getText().isEmpty()) {
            num++;
            message += num + ". " + txtBank.getPromptText() + "\n";
        }
        if (tblInvoice.getItems().isEmpty()) {
            num++;
            message += num + hTrans.trans("at_least_one_product") + "\n";
        } else {
            // The current count is passed in so that per-row messages continue the same numbering.
            // For example, with count 1, two rows missing a quantity become items 2 and 3.
            Pair<Integer, String> pair = isTableViewNotFieldsEmpty(num);
            num = pair.getKey();
            message += pair.getValue();
        }
        if (txtPaidAmount.getText().isEmpty()) {
            num++;
            message += num + ". " + txtPaidAmount.getPromptText() + "\n";
        }
        
        if(!(message.isEmpty())) {
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
            return false;
        }
        return true;
    }
    
    /**
     * Adds the quantity or price column title once for each row whose cell is empty. It returns
     * the updated counter together with the added text.
     */
    private Pair<Integer, String> isTableViewNotFieldsEmpty(int num) {
        ObservableList<InvoiceReturnModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
        int rows = sel.size();
        String message = "";
        for (int j = 0; j < rows; j++) {
            InvoiceReturnModel model = sel.get(j);
            if ((model.getClmQty().getText().isEmpty()) || (model.getClmPrice().getText()).isEmpty()) {
                if ((model.getClmQty().getText().isEmpty())) {
                    num++;
                    message += num + ". " + clmQuantity.getText() + "\n";
                }
                if ((model.getClmPrice().getText()).isEmpty()) {
                    num++;
                    message += num + ". " + clmPrice.getText() + "\n";
                }
            }
        }
        return new Pair(num, message);
    }

    /**
     * Always clears the amounts, the bank fields, the customer and the table, unlocks the invoice
     * type and focuses the barcode field. When status is true it also resets the date to today,
     * the type to retail, the mode to cash and clears the salesman.
     */
    private void clearFields(boolean status) {
        if (status) {
            date.setValue(LocalDate.now());            
            cboInvoiceType.setValue(hTrans.trans("retail"));
            cboInvoiceOn.setValue(hTrans.trans("cash"));
            txtSalesMan.clear();
        }
        txtBank.clear();
        txtTotalAmount.clear();
        txtCharges.clear();
        txtAfterCharges.clear();
        txtDiscount.clear();
        txtDiscountInPercentage.clear();
        txtDiscription.clear();
        txtPaidAmount.clear();
        txtPayable.clear();
        txtSlipNo.clear();
        txtTotalBalance.clear();
        tblInvoice.getItems().clear();
        txtCustomerName.clear();
        cboInvoiceType.setDisable(false);
        txtBarcode.requestFocus();
    }

    /**
     * otherVariableAction runs first, so its listeners already exist when getInvoiceDetail fills
     * the fields. The runLater delays the customer and invoice load until the caller has set
     * customerName and invoiceId after construction.
     */
    private void load() {
        btnDiscard.setOnAction(e -> clearFields(true));
        hView.buttonShortcut(btnSave, null, btnSaveAndPrint, null, null, null);
        otherVariableAction(); // Content of some components that is added above
        Platform.runLater(() -> {
            txtCustomerName.setText(customerName);
            txtCustomerName.setDisable(true);
            getInvoiceDetail();
        });
    }

    /**
     * Adds one customer ledger row holding the negative of the balance; for example, a balance of
     * 48.45 is stored as −48.45. Cash and bank differ only in the description suffix and the ids
     * prefix, IRC or IRB plus the invoice id. Any mode other than cash takes the bank branch.
     */
    private void customerLedger() {
        try {
            SQL sql = new SQL(model);
            ReturnValue ret_Val = new ReturnValue();
            int cutomerLedgerId = sql.getIncId("tbl_customer_ledger");
            int cutomerId = sql.getEntityId("tbl_customer", "name =" + sql.getPString(txtCustomerName));
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_customer_ledger(customer_id, date, "
                    + "description, amount, ids, id) VALUES (?,?,?,?,?,?)");
            if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("cash")) {
                ps.setInt(1, cutomerId);
                ps.setString(2, date.getValue().toString());
                ps.setString(3, "Invoice Return # " + invoiceId + " (Cash)");
                // The ids value IRC plus the invoice id is the same key cashRegister writes, which
                // ties the two rows together.
                ps.setDouble(4, -ret_Val.getValuDouble(txtTotalBalance.getText())); //Setting Negative to Total Bill  
                ps.setString(5, "IRC" + invoiceId);
                ps.setInt(6, cutomerLedgerId);
                ps.executeUpdate();
                ps.getConnection().close();
            } else { //setting With Negative Value
                ps.setInt(1, cutomerId);
                ps.setString(2, date.getValue().toString());
                ps.setString(3, "Invoice Return # " + invoiceId + " (Bank)");
                ps.setDouble(4, -ret_Val.getValuDouble(txtTotalBalance.getText())); //Setting Negative to Total Bill  
                ps.setString(5, "IRB" + invoiceId);
                ps.setInt(6, cutomerLedgerId);
                ps.executeUpdate();
                ps.getConnection().close();
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Records the paid amount as payment_out for the named bank. It stores the bank's id as text
     * in bank_name and the plain invoice id in ids, the same shape that getInvoiceDetail and
     * compareBankCash join on.
     */
    private void bankLedger() {
        SQL sql = new SQL(model);
        ReturnValue ret_Val = new ReturnValue();
        int bankId = sql.getEntityId("tbl_bank", "bank_name =" + sql.getPString(txtBank));
        int bankListId = sql.getIncId("tbl_bank_statement");
        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_bank_statement(id, date, ids, bank_name, "
                    + "slip, payment_in, payment_out, description) VALUES (?,?,?,?,?,?,?,?)");
            ps.setInt(1, bankListId);
            ps.setString(2, date.getValue().toString());
            ps.setInt(3, invoiceId);
            ps.setString(4, String.valueOf(bankId));
            ps.setString(5, txtSlipNo.getText());
            ps.setInt(6, 0);
            ps.setDouble(7, ret_Val.getValuDouble(txtPaidAmount));
            ps.setString(8, "Invoice Return # " + invoiceId);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Records the paid amount as a cash payout, keyed by IRC plus the invoice id, in the register
     * that compareCash sums.
     */
    private void cashRegister() {
        ReturnValue val = new ReturnValue();
        SQL sql = new SQL(model);
        int cashId = sql.getIncId("tbl_cash_register");
        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_cash_register(id, description, "
                    + "payment_in, payment_out, date, ids) VALUES (?,?,?,?,?,?)");
            ps.setInt(1, cashId);
            ps.setString(2, "Invoice Return # " + invoiceId);
            ps.setInt(3, 0);
            ps.setDouble(4, val.getValuDouble(txtPaidAmount));
            ps.setString(5, date.getValue().toString());
            ps.setString(6, "IRC" + invoiceId);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Batch-inserts one detail row per table row, with consecutive ids starting from the next free
     * id. Quantity is stored as the cell's raw text, and amt comes from the row total label.
     */
    private void saveInvoiceDetails() {
        ReturnValue ret_Val = new ReturnValue();
        SQL sql = new SQL(model);
        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_invoice_return_detail(id, invoice_id, "
                    + "qty, price, amt,batch_no,tax,comment,product_id) VALUES (?,?,?,?,?,?,?,?,?)");
            int id = sql.getIncId("tbl_invoice_return_detail");
            ObservableList<InvoiceReturnModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            int size = sel.size();
            for (int i = 0; i < size; i++) {
                InvoiceReturnModel model = sel.get(i);
                ps.setInt(1, id++);
                ps.setInt(2, invoiceId);
                ps.setString(3, model.getClmQty().getText());
                ps.setDouble(4, ret_Val.getValuDouble(model.getClmPrice()));
                ps.setDouble(5, ret_Val.getValuDouble(model.getClmTotal().getText()));
                ps.setString(6, model.getClmBatchNo().getText());
                ps.setDouble(7, ret_Val.getValuDouble(model.getClmTotal().getText()));
                ps.setString(8, model.getClmComment().getText());
                ps.setInt(9, model.getProductId());
                ps.addBatch();
            }
            ps.executeBatch();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * For each row, reads the product's current stock and queues an update to stock plus returned
     * quantity; for example, 12 in stock with 3 returned becomes 15. All updates run together as
     * one batch at the end.
     */
    private void updateStock() {
        new SQL(model);
        ReturnValue ret_Val = new ReturnValue();
        try {
            ObservableList<InvoiceReturnModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            int size = sel.size();
            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_product SET qty=? Where id =?");
            for (int i = 0; i < size; i++) {

                InvoiceReturnModel model = sel.get(i);
                try (java.sql.Connection con = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con,
                            "SELECT * FROM tbl_product WHERE id =" + model.getProductId());
                    // The id lookup matches at most one product, so each row queues at most one
                    // update.
                    while (rs.next()) {
                        double product_Wise_quantity = rs.getDouble("qty");
                        double total_Quantity = product_Wise_quantity
                                + ret_Val.getValuDouble(model.getClmQty().getText());
                        ps.setDouble(1, total_Quantity);
                        ps.setInt(2, model.getProductId());
                        ps.addBatch();
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
            ps.executeBatch();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Adds one stock movement row per returned line, with a null expiry date, status OFF, type
     * Invoice Return and "# id" as its description. The ids are consecutive from the next free
     * tbl_stock id.
     */
    private void insertCompleteStock(int invoiceId) {
        SQL sql = new SQL(model);
        ReturnValue rv = new ReturnValue();
        try {
            int newProductId = sql.getIncId("tbl_stock");
            ObservableList<InvoiceReturnModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            int size = sel.size();
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_stock(id,date, batch_no, quantity, "
                    + "expiry_date, expiry_status,stock_type, product_id,description) "
                    + "VALUES (?,?,?,?,?,?,?,?,?)");
            for (int i = 0; i < size; i++) {
                InvoiceReturnModel model = sel.get(i);
                ps.setInt(1, newProductId++);
                ps.setString(2, date.getValue().toString());
                ps.setString(3, model.getClmBatchNo().getText());
                ps.setDouble(4, rv.getValuDouble(model.getClmQty()));
                ps.setNull(5, Types.DATE);
                ps.setString(6, "OFF");
                ps.setString(7, "Invoice Return");
                ps.setInt(8, model.getProductId());
                ps.setString(9, "# " + invoiceId);
                ps.addBatch();
            }
            ps.executeBatch();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * True only when a customer has exactly the typed name. No match or an SQL error gives false.
     */
    private boolean isCustomerIsExit() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con,
                    "SELECT null FROM tbl_customer WHERE name=" + sql.getPString(txtCustomerName));

            if (rs.next()) {
                return true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /**
     * True only when a bank has exactly the typed name. No match or an SQL error gives false.
     */
    private boolean isBankIsExit() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con,
                    "SELECT null FROM tbl_bank WHERE bank_name =" + sql.getPString(txtBank));

            if (rs.next()) {
                return true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /**
     * True when the typed name matches a staff member or the field is empty. Any other name, or an
     * SQL error, gives false.
     */
    private boolean isSalesManIsExit() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con,
                    "SELECT null FROM tbl_staff WHERE name =" + sql.getPString(txtSalesMan));

            if (rs.next()) {
                return true;
            } else if (txtSalesMan.getText().isEmpty()) {
                return true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /**
     * Save order for a return without a customer: header, details, then a bank or cash payout only
     * when something was paid, then stock updates and stock rows. A ledger entry follows only when
     * a balance remains. The form is then cleared, keeping date, type and mode, the screen is
     * closed, and the model's refresh button is fired.
     */
    private void saveWhenCustomerIsEmpty(boolean printStatus) {
        ReturnValue retVal = new ReturnValue();
        if ((txtSalesMan.getText().isEmpty() && !isSalesManIsExit())) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("salesman_not_exit"));
        } else {
            saveInvoice();
            if (!invoiceSaved) {
                return;
            }
            saveInvoiceDetails();
            if ((cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("bank"))
                    && (retVal.getValuDouble(txtPaidAmount) != 0.0)) {
                bankLedger();
            } else if ((cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("cash"))
                    && (retVal.getValuDouble(txtPaidAmount) != 0.0)) {
                cashRegister();
            }
            updateStock();
            insertCompleteStock(invoiceId);
            if (retVal.getValuDouble(txtTotalBalance) != 0.0) {
                customerLedger();
            }
            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
            // Printing runs through the loading bar task, shown on top of view while the bill is
            // built.
            if (printStatus) {
                LoadingBar loadingBar = new LoadingBar(model);
                view.getChildren().add(loadingBar.getView());
                loadingBar.task(view, () -> createInvoiceBill());
            }
            clearFields(false);
            pane.setVisible(false);
            root.getChildren().remove(view);
            model.getBtnRefresh().fire();
        }
    }

    /**
     * Same steps as the no-customer save, except that the customer ledger entry is written before
     * the cash or bank payout.
     */
    private void saveWhenCustomerNotEmpty(boolean printStatus) {
        ReturnValue retVal = new ReturnValue();
        if ((txtSalesMan.getText().isEmpty() && !isSalesManIsExit())) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("salesman_not_exit"));
        } else {
            saveInvoice();
            if (!invoiceSaved) {
                return;
            }
            saveInvoiceDetails();
            if ((retVal.getValuDouble(txtTotalBalance) != 0.0)) {
                customerLedger();
            }
            if ((cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("bank"))
                    && (retVal.getValuDouble(txtPaidAmount) != 0.0)) {
                bankLedger();
            } else if ((cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("cash"))
                    && (retVal.getValuDouble(txtPaidAmount) != 0.0)) {
                cashRegister();
            }
            updateStock();
            insertCompleteStock(invoiceId);
            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
            if (printStatus) {
                LoadingBar loadingBar = new LoadingBar(model);
                view.getChildren().add(loadingBar.getView());
                // When printing, clearing waits until the bill is built, so the customer name is
                // still in the field when createInvoiceBill reads it. Clearing is posted back to
                // the FX thread.
                loadingBar.task(view, () -> {
                    createInvoiceBill();
                    Platform.runLater(() -> clearFields(false));
                });
            } else {
                clearFields(false);
            }
            pane.setVisible(false);
            root.getChildren().remove(view);
            model.getBtnRefresh().fire();
        }
    }

    /**
     * Checks the fields first, then picks the path. A return without a customer may not leave a
     * balance, a bank payout needs a known bank, and a named customer must exist. Each path then
     * confirms there is enough money to pay the amount before saving.
     */
    private void savePrintInvoice(boolean printStatus) {
        ReturnValue retVal = new ReturnValue();
        // Check so that fiels are empty or not
        if (isNotFieldsEmpty()) {
            if (txtCustomerName.getText().isEmpty() && (retVal.getValuDouble(txtTotalBalance) != 0.0)) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("save_invoice_is_zero"));
            } else if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("bank") && !isBankIsExit()) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("bank_not_exit"));
            } else if (txtCustomerName.getText().isEmpty()) {
                // No customer: a bank payout is checked against the bank's balance, anything else
                // against the cash register.
                if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("bank")) {
                    if (compareBankCash()) {
                        saveWhenCustomerIsEmpty(printStatus);
                    }
                } else {
                    if (compareCash()) {
                        saveWhenCustomerIsEmpty(printStatus);
                    }
                }
            } else if (isCustomerIsExit()) {
                if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("bank")) {
                    if (compareBankCash()) {
                        saveWhenCustomerNotEmpty(printStatus);
                    }
                } else {
                    if (compareCash()) {
                        saveWhenCustomerNotEmpty(printStatus);
                    }
                }
            } else {
                alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("customer_not_exit"));
            }
        }
    }

    /**
     * Sums payment_in minus payment_out over every statement row of the named bank and refuses
     * when the paid amount is larger. For example, 1000 in and 900 out leave 100, so paying 150
     * fails. An SQL error leaves the sums at zero, so any positive payout is refused.
     */
    private boolean compareBankCash() {
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        double cashInBank = 0.0;
        double paymentInBank = 0.0;
        double paymentOutBank = 0.0;
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_bank_statement,tbl_bank "
                    + "WHERE tbl_bank_statement.bank_name=tbl_bank.id AND tbl_bank.bank_name =" + sql.getPString(txtBank));
            while (rs1.next()) {
                paymentInBank += rs1.getFloat("payment_in");
                paymentOutBank += rs1.getFloat("payment_out");
            }
            rs1.close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        cashInBank = (paymentInBank - paymentOutBank);

        // The English alert shows the available amount in English text. Other languages get an
        // Urdu alert with the same number.
        if (rv.getValuDouble(txtPaidAmount) > cashInBank) {
            if ("English".equals(model.getLanguageName())) {
                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only "
                        + formatter.getAmtVal(cashInBank).toPlainString() + " cash in bank avaialable");
            } else {
                alerts.showErrorAlertUrdu("", " بینک میں صرف '"
                        + formatter.getAmtVal(cashInBank).toPlainString() + "' رقم موجود ہے");
            }
            return false;
        }
        return true;
    }

    /**
     * Same check as compareBankCash, but against the totals of the whole cash register. An SQL
     * error leaves the sums at zero, so any positive payout is refused.
     */
    private boolean compareCash() {
        ReturnValue rv = new ReturnValue();
        new SQL(model);
        Formatter formatter = new Formatter();
        double cashIn = 0.0;
        double paymentIn = 0.0;
        double paymentOut = 0.0;

        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_cash_register");
            while (rs1.next()) {
                paymentIn += rs1.getDouble("payment_in");
                paymentOut += rs1.getDouble("payment_out");
            }
            rs1.close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        cashIn = (paymentIn - paymentOut);

        if (rv.getValuDouble(txtPaidAmount) > cashIn) {
            if ("English".equals(model.getLanguageName())) {
                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only "
                        + formatter.getAmtVal(cashIn).toPlainString() + " cash  avaialable");
            } else {
                alerts.showErrorAlertUrdu("", "صرف '"
                        + formatter.getAmtVal(cashIn).toPlainString() + "' رقم موجود ہے");
            }
            return false;
        }
        return true;
    }

    /**
     * Insert into tbl_invoice_return
     */
    private void saveInvoice() {
        // Cleared first, so a failed insert never leaves a true value from an earlier save.
        invoiceSaved = false;
        try {
            SQL sql = new SQL(model);
            String salesManID = null;
            String salesMan = null;
            try (java.sql.Connection con = dbCon.getConnection()) {
                ResultSet rs1;
                // A name found in staff is saved as sales_man_id with a null sales_man. An unknown
                // non-empty name is saved as free text with a null id. An empty field stores null
                // in both.
                rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_staff WHERE name = " + sql.getPString(txtSalesMan));
                if (rs1.next()) {
                    salesManID = rs1.getString("id");
                } else if (!(txtSalesMan.getText().isEmpty())) {
                    salesMan = txtSalesMan.getText();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            int cutomerId = sql.getEntityId("tbl_customer", "name =" + sql.getPString(txtCustomerName));
            int id = sql.getIncId("tbl_invoice_return");
            ReturnValue ret_Val = new ReturnValue();
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_invoice_return(id, invoice_id, date, customer, sales_man,"
                    + "sales_man_id,paid, balance, total, items, charges, discount,discount_in_per,payable,invoice_type,invoice_on, inv_time, tax) "
                    + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            ObservableList<InvoiceReturnModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            int row_Count = sel.size();
            ps.setInt(1, id);
            ps.setInt(2, invoiceId);
            ps.setString(3, date.getValue().toString());
            ps.setString(4, String.valueOf(cutomerId));
            ps.setString(5, salesMan);
            ps.setString(6, salesManID);
            ps.setDouble(7, ret_Val.getValuDouble(txtPaidAmount));
            ps.setDouble(8, ret_Val.getValuDouble(txtTotalBalance));
            ps.setDouble(9, ret_Val.getValuDouble(txtTotalAmount));
            // items holds the number of table rows, stored as text.
            ps.setString(10, String.valueOf(row_Count));
            ps.setDouble(11, ret_Val.getValuDouble(txtCharges));
            ps.setDouble(12, ret_Val.getValuDouble(txtDiscount));
            ps.setDouble(13, ret_Val.getValuDouble(txtDiscountInPercentage));
            ps.setDouble(14, ret_Val.getValuDouble(txtPayable));
            ps.setString(15, ret_Val.getValInString(cboInvoiceType.getSelectionModel().getSelectedItem()));
            ps.setString(16, ret_Val.getValInString(cboInvoiceOn.getSelectionModel().getSelectedItem()));
            // The current time is stored alongside the date. calculateBalance later combines the
            // two for the receipt's date line.
            ps.setTime(17, Time.valueOf(LocalTime.now()));
            ps.setDouble(18, ret_Val.getValuDouble(txtTax));
            ps.executeUpdate();
            invoiceSaved = true;
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            // The error text is also shown to the user, and invoiceSaved stays false, so the
            // caller stops before writing details.
            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), ex.getLocalizedMessage());
        }
    }

    /**
     * Reads the configured report type. For the A4 type it builds a detail model from the saved
     * return row and generates the A4 report. Otherwise it hands the totals and lines to the
     * receipt service, when one is present. If no setting row exists, nothing is printed.
     */
    public void createInvoiceBill() {
        try (java.sql.Connection con = dbCon.getConnection()) {
            SQL sql = new SQL(model);
            ResultSet rs;
            rs = dbCon.csExecuteQuery(con, "SELECT invoice_report_status FROM tbl_setting WHERE invoice_report_status IS NOT NULL");
            if (rs.next()) {
                String invoiceNo = String.valueOf(invoiceId);
                if (rs.getString("invoice_report_status").equals(hTrans.trans("a4_invoice"))) {
                    InvoiceReturnDetailModel invoice_Model = null;
                    // The left join keeps returns without a customer, and the CASE expressions
                    // turn a missing name or area into an empty string.
                    String qury = "SELECT i.invoice_id, i.date, i.payable, "
                            + "CASE WHEN c.name IS NULL THEN '' ELSE c.name END AS name, "
                            + "CASE WHEN c.area IS NULL THEN '' ELSE c.area END AS area, "
                            + "c.id AS c_id FROM tbl_invoice_return AS i LEFT JOIN "
                            + "tbl_customer AS c ON i.customer = c.id WHERE i.invoice_id = " + invoiceNo;
                    try (java.sql.Connection con1 = dbCon.getConnection()) {
                        ResultSet rs1;
                        rs1 = dbCon.csExecuteQuery(con1, qury);
                        while (rs1.next()) {
                            int invNo = rs1.getInt("invoice_id");
                            LocalDate date = sql.getDateFormat(rs1, "date");
                            String customer = rs1.getString("name");
                            String area = rs1.getString("area");
                            double totalBill = rs1.getDouble("payable");

                            invoice_Model = new InvoiceReturnDetailModel(invNo, date, customer, area, totalBill, null, null);
                        }
                    }
                    InvoiceReturnDetailReport detailReport = new InvoiceReturnDetailReport(model, invoice_Model, null, null, null);
                    detailReport.reportGenerate();
                } else {
                    // Services.get returns an Optional, so no receipt is printed when the service
                    // is absent.
                    Services.get(ReceiptBillService.class).ifPresent(billService -> {
                        billService.setModel(model);
                        String  reportName="";
                        String customerName = txtCustomerName.getText();
                        Map parameters = new HashMap();
                        parameters.put("invoiceNo", invoiceNo);
                        parameters.put("customerName", customerName);
                        calculateBalance(parameters, invoiceNo);
                        // A default printer whose name contains the specific receipt model gets
                        // the report files ending in 1. The language then picks the English or the
                        // Urdu file.
                        PrintService printServices = PrintServiceLookup.lookupDefaultPrintService();
                        // no default printer falls back to the standard receipt
                        if(printServices != null && printServices.getName().contains("CognitiveTPG Receipt")) {
                            if("English".equals(model.getLanguageName())) {
                                reportName="InvoiceReturnReceiptEng1.jasper";
                            } else {
                                reportName="InvoiceReturnReceiptUrdu1.jasper";
                            }
                        } else {
                            if("English".equals(model.getLanguageName())) {
                                reportName="InvoiceReturnReceiptEng.jasper";
                            } else {
                                reportName="InvoiceReturnReceiptUrdu.jasper";
                            }
                        }
                        billService.invoiceReturn(reportName, parameters, getTableList(invoiceNo), invoiceNo);
                    });
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(InvoiceReturnInsert.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Fills the receipt parameters from the saved return row as formatted strings. The discount is
     * the flat amount when it is positive; otherwise it is (total + charges) × pct/100, for
     * example (205 + 5) × 10/100 = 21. Balance is payable minus paid. If no row matches, every
     * amount is zero and the date is empty.
     */
    private void calculateBalance(Map parameters, String invoiceNo) {
        Formatter formatter = new Formatter();
        String date = "";
        SQL sql = new SQL(model);
        double totalAmount = 0.0, paidAmount = 0.0, charges = 0.0, discount = 0.0, tax = 0.0, payable = 0.0, balance = 0.0;
        try (java.sql.Connection con = dbCon.getConnection()) {
            String qury = "SELECT * FROM tbl_invoice_return WHERE invoice_id='" + invoiceNo + "'";
            ResultSet rs = dbCon.csExecuteQuery(con, qury);
            while (rs.next()) {
                date = sql.getDateFormateForReceipt(rs, "date", "inv_time");
                totalAmount = rs.getDouble("total");
                paidAmount = rs.getDouble("paid");
                charges = rs.getDouble("charges");
                payable = rs.getDouble("payable");
                tax = rs.getDouble("tax");
                double afterChares = totalAmount + charges;
                if(rs.getDouble("discount") > 0) {
                    discount = rs.getDouble("discount");
                    balance = payable - paidAmount;
                } else {
                    discount = afterChares * rs.getDouble("discount_in_per") / 100;
                    balance = payable - paidAmount;
                }
            }
            parameters.put("inv_date", date);
            parameters.put("totalAmt", formatter.getAmtVal(totalAmount).toPlainString());
            parameters.put("tax", formatter.getAmtVal(tax).toPlainString());
            parameters.put("charges", formatter.getAmtVal(charges).toPlainString());
            parameters.put("discount", formatter.getAmtVal(discount).toPlainString());
            parameters.put("payable", formatter.getAmtVal(payable).toPlainString());
            parameters.put("paid", formatter.getAmtVal(paidAmount).toPlainString());
            parameters.put("balance", formatter.getAmtVal(balance).toPlainString());
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Builds receipt lines from the saved return details. Each line total is recalculated as qty ×
     * price without tax; for example, 3 × 50 gives 150.
     */
    private List<InvoiceReturnOverallModel> getTableList(String invoiceNo) {
        List<InvoiceReturnOverallModel> list = new ArrayList<>();
        Formatter formatter = new Formatter();
        String qury = "SELECT i.qty, i.price, p.p_name FROM tbl_invoice_return_detail AS i"
                + " INNER JOIN tbl_product AS p ON i.product_id = p.id WHERE i.invoice_id='" + invoiceNo + "' ";
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qury);

            while (rs.next()) {
                double qty = rs.getDouble("qty");
                double price = rs.getDouble("price");
                String productName = rs.getString("p_name");

                InvoiceReturnOverallModel product_Wise_invoice = new InvoiceReturnOverallModel(productName,
                        formatter.getQtyVal(qty).toPlainString(), formatter.getAmtVal(price).toPlainString(),
                        formatter.getAmtVal(qty * price).toPlainString());
                list.add(product_Wise_invoice);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    
    /**
     * Button In Table Cell
     */
    private class ButtonCell extends TableCell<InvoiceReturnModel, Boolean> {

        final JFXButton cellButton = new JFXButton("Delete");
        /**
         * List local to each cell, separate from the table's item list.
         */
        ObservableList<InvoiceReturnModel> removeSelectedRow = FXCollections.observableArrayList();

        ButtonCell() {
            // The click finds the row's item by the cell's index and removes it from
            // removeSelectedRow.
            cellButton.setOnAction(event -> {
                InvoiceReturnModel currentPerson = getTableView().getItems().get(getIndex());
                removeSelectedRow.remove(currentPerson);
            });
        }

        @Override
        protected void updateItem(Boolean t, boolean empty) {
            super.updateItem(t, empty);
            if (!empty) {
                // also other method is setText()
                setGraphic(cellButton);
            }
        }
    }
}
