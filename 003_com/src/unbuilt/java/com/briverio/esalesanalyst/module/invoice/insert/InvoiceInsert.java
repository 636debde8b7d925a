/*
 * Builds a JavaFX invoice entry form inside a StackPane and fills its autocomplete lists from the
 * database. The constructor creates the helper objects from the shared Model, the four
 * autocomplete popups and the root pane, then calls initUI. initUI builds the controls, sets
 * translated prompts, nests the controls into rows, applies permissions through the View helper
 * and finally calls load(). Each autofill method opens a connection, turns query rows into popup
 * entries and hands them to the SQL helper along with the matching text field and popup. Callers
 * get the finished form through getView.
 */
package com.briverio.esalesanalyst.module.invoice.insert;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextArea;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * Holds the form's controls as fields so that initUI and the autofill methods share them. A few
 * are public so outside code can read or toggle them, such as the header label, both combo boxes,
 * the bank row and the memorize button.
 */
public class InvoiceInsert
{
    /**
     * Root node, built once in the constructor and returned unchanged by getView; it stacks the
     * form box and the dimming overlay.
     */
    private final StackPane view;

    private VBox                                      bdrMain;
    private HBox                              hbxHader;
    public Label                                   labelhader;
    private VBox                                    VbxHader;
    private HBox                   hbxcombInviceType;
    private JFXDatePicker date;
    public JFXComboBox<String> cboInvoiceOn;
    public JFXComboBox<String> cboInvoiceType ;
    private HBox                    hbxDatepicSaleMan;
    private JFXTextArea                            txtDescription;
    private JFXTextField                             txtSalesMan;
    public HBox                             hbxbankdetails;
    private JFXTextField                                 txtBank;
    private JFXTextField                              txtSlipNo;
    private JFXTextField                            txtDiscription;
    private HBox                     hbxCusBarcode;
    private JFXTextField                             txtBarcode;
    private JFXTextField                       txtCustomerName;
    private JFXButton                               btnAddCustomer;
    private JFXTextField                     txtCustomerCurrentBal;
    private VBox                                     VbxTbl;
    private TableView<InvoiceModel> tblInvoice;
    private TableColumn<InvoiceModel, Integer>                                clmNo;
    private TableColumn<InvoiceModel, String>                                clmItemName;
    private TableColumn<InvoiceModel, String>                                clmBatchNo;
    private TableColumn<InvoiceModel, String>                                clmQuantity;
    private TableColumn<InvoiceModel, String>                                clmQuantityAvailable;
    private TableColumn<InvoiceModel, String>                                clmPurchasePrice;
    private TableColumn<InvoiceModel, String>                                clmPrice;
    private TableColumn<InvoiceModel, String>                                clmTax;
    private TableColumn<InvoiceModel, String>                                clmDiscount;
    private TableColumn<InvoiceModel, String>                                clmTotal;
    private TableColumn<InvoiceModel, String>                                clmLocation;
    private TableColumn<InvoiceModel, String>                                clmComment;
    private TableColumn<InvoiceModel, JFXButton>                                clmSelectRecord;
    private HBox                    hbxcharge;
    private HBox                    hbxbalance;
    private JFXTextField                          txtTotalAmount;
    private JFXTextField                             txtCharges;
    private JFXTextField                        txtAfterCharges;
    private JFXTextField                            txtDiscount;
    private JFXTextField                  txtDiscountInPercentage;
    private JFXTextField                                 txtTax;
    private JFXTextField                             txtPayable;
    private JFXTextField                          txtPaidAmount;
    private JFXTextField                        txtTotalBalance;
    private HBox                  hbxbtnsavediscard;
    private JFXCheckBox cbxPrintNote;
    public JFXButton               btnMemorize;
    private JFXButton             btnSaveAndPrint;
    private JFXButton                            btnSave;
    private JFXButton                         btnDiscard;

    /**
     * Overlay laid over the whole form. It starts hidden and is styled black at 30% opacity, so
     * showing it dims everything beneath.
     */
    public Pane pane;

    public StackPane root;
    public Pane paneEdit;

    private int invoiceId;
    public boolean isEdit;
    public int editInvoiceId;

    int[] productIdArray = null;
    double[] productQtyArray = null;

    /**
     * These final popups are created in the constructor before initUI runs, so they are already
     * set when the autofill methods or the closing load() call need them.
     */
    private final JFXAutoCompletePopup barcodeAutoList;
    private final JFXAutoCompletePopup customerAutoList;
    private final JFXAutoCompletePopup salesManAutoList;
    private final JFXAutoCompletePopup bankNameAutoList;

    private Model model;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    /**
     * Order matters here: the helpers and popups are assigned before initUI, because initUI uses
     * hTrans for every label and ends by calling load().
     */
    public InvoiceInsert(Model model) {
        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new Connection(model);
        barcodeAutoList = new JFXAutoCompletePopup();
        customerAutoList = new JFXAutoCompletePopup();
        salesManAutoList = new JFXAutoCompletePopup();
        bankNameAutoList = new JFXAutoCompletePopup();
        view = new StackPane();
        initUI(view);
    }

    public StackPane getView() {
        return this.view;
    }

    private void initUI(StackPane view) {
        view.setStyle("-fx-background-color: #DBE0E7");

        bdrMain = new VBox(5);
        bdrMain.setPadding( new Insets(10d, 20d, 10d, 20d) );

        hbxHader = new HBox(10);
        hbxHader.setPadding(new Insets(0d, 10d, 0d, 10d));
        hbxHader.setStyle("-fx-background-color: white");

        VbxHader = new VBox(8);
        VbxHader.setStyle("-fx-background-color: #fff");
        VBox.setVgrow(VbxHader, Priority.ALWAYS);

        hbxcombInviceType = new HBox(10);
        date = new JFXDatePicker();
        date.setMaxWidth(Double.POSITIVE_INFINITY);
        HBox.setHgrow(date, Priority.ALWAYS);
        date.setPrefWidth(400);
        // This setMaxWidth(200) replaces the infinite maximum set above. With minimum and maximum
        // both 200, the picker stays 200 pixels wide, and neither the preferred 400 nor the Hgrow
        // can widen it.
        date.setMaxWidth(200);
        date.setMinWidth(200);
        HBox.setHgrow(date, Priority.ALWAYS);
        cboInvoiceOn = new JFXComboBox<>();
        HBox.setHgrow(cboInvoiceOn, Priority.ALWAYS);
        cboInvoiceOn.setPrefWidth(200);
        cboInvoiceOn.setMaxWidth(1000);
        cboInvoiceType = new JFXComboBox<>();
        cboInvoiceType.setPrefWidth(200);
        cboInvoiceType.setMaxWidth(1000);
        HBox.setHgrow(cboInvoiceType, Priority.ALWAYS);

        hbxDatepicSaleMan = new HBox(10);
        HBox.setHgrow(hbxDatepicSaleMan, Priority.ALWAYS);
        txtDescription = new JFXTextArea();
        HBox.setHgrow(txtDescription, Priority.ALWAYS);
        txtDescription.setPrefWidth(300);
        // Equal min and max heights of 25 keep the text area at a single-line height instead of
        // its default multi-line size.
        txtDescription.setMinHeight(25);
        txtDescription.setMaxHeight(25);
        txtSalesMan = new JFXTextField();
        HBox.setHgrow(txtSalesMan, Priority.ALWAYS);
        txtSalesMan.setPrefWidth(300);

        hbxbankdetails = new HBox(10);
        // Binding managed to visible means the hidden bank row takes no space in the header box.
        // When outside code makes it visible, it takes its slot between the invoice type row and
        // the description row.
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

        hbxCusBarcode = new HBox(10);
        HBox.setHgrow(hbxCusBarcode, Priority.ALWAYS);
        txtBarcode = new JFXTextField();
        HBox.setHgrow(txtBarcode, Priority.ALWAYS);
        txtBarcode.setPrefWidth(190);

        txtBarcode.setPromptText(hTrans.trans("barcode_prodct_name"));
        txtCustomerName = new JFXTextField();
        txtCustomerName.setEditable(true);
        txtCustomerName.setPrefWidth(200);
        txtCustomerName.setMaxWidth(1000);
        HBox.setHgrow(txtCustomerName, Priority.ALWAYS);

        txtCustomerCurrentBal = new JFXTextField();
        // Display-only field: it is not editable, is skipped by Tab focus traversal, and is fixed
        // at 100 pixels by equal min, pref and max widths.
        txtCustomerCurrentBal.setEditable(false);
        txtCustomerCurrentBal.setMinWidth(100);
        txtCustomerCurrentBal.setPrefWidth(100);
        txtCustomerCurrentBal.setMaxWidth(100);
        txtCustomerCurrentBal.setFocusTraversable(false);
        VbxTbl = new VBox();
        VBox.setVgrow(VbxTbl, Priority.ALWAYS);
        // The negative top inset of 5 pulls the table up into the 8-pixel spacing of the header
        // box.
        VbxTbl.setPadding( new Insets(-5d, 0d, 3d, 0d) );

        tblInvoice = new TableView<>();
        tblInvoice.setMinHeight(160);
        // The menu button lets users show or hide individual columns from the table header.
        tblInvoice.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblInvoice, Priority.ALWAYS);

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
        txtDiscountInPercentage = new JFXTextField();
        HBox.setHgrow(txtDiscountInPercentage, Priority.ALWAYS);
        txtDiscountInPercentage.setAlignment(Pos.CENTER);

        hbxbalance = new HBox(10);
        HBox.setHgrow(hbxbalance, Priority.ALWAYS);
        txtDiscount = new JFXTextField();
        HBox.setHgrow(txtDiscount, Priority.ALWAYS);
        txtDiscount.setAlignment(Pos.CENTER);
        txtTax = new JFXTextField();
        HBox.setHgrow(txtTax, Priority.ALWAYS);
        txtTax.setAlignment(Pos.CENTER);
        txtPayable = new JFXTextField();
        HBox.setHgrow(txtPayable, Priority.ALWAYS);
        txtPayable.setAlignment(Pos.CENTER);
        txtPaidAmount = new JFXTextField();
        HBox.setHgrow(txtPaidAmount, Priority.ALWAYS);
        txtPaidAmount.setAlignment(Pos.CENTER);
        txtTotalBalance = new JFXTextField();
        HBox.setHgrow(txtTotalBalance, Priority.ALWAYS);
        txtTotalBalance.setAlignment(Pos.CENTER);

        hbxbtnsavediscard = new HBox(10);
        hbxbtnsavediscard.setAlignment(Pos.CENTER_RIGHT);
        // The button captions come from translation keys, so their width varies by language; only
        // save-and-print, memorize and add-customer get a 100-pixel minimum.
        cbxPrintNote = new JFXCheckBox(hTrans.trans("print_notes_invoice"));
        btnSave = new JFXButton(hTrans.trans("save"));
        btnSaveAndPrint = new JFXButton(hTrans.trans("save_and_print"));
        btnSaveAndPrint.setMinWidth(100);
        btnSaveAndPrint.getStyleClass().add("bigButton");
        btnMemorize = new JFXButton(hTrans.trans("memorize"));
        btnMemorize.setMinWidth(100);
        btnMemorize.getStyleClass().add("bigButton");
        btnDiscard = new JFXButton(hTrans.trans("reset"));
        pane = new Pane();

        labelhader = new Label( hTrans.trans("create_invoice") );
        date.setPromptText(hTrans.trans("a_date"));

        cboInvoiceType.setPromptText(hTrans.trans("invoice_type"));
        // Items and values are translated strings, so the selected text depends on the active
        // language. Setting the value before adding the items works because a combo box value need
        // not be one of its items.
        cboInvoiceType.setValue(hTrans.trans("retail"));
        cboInvoiceType.getItems().addAll(hTrans.trans("retail"), hTrans.trans("whole_sale"));

        txtSalesMan.setPromptText(hTrans.trans("sales_man_optional") );
        txtDescription.setPromptText(hTrans.trans("description"));

        cboInvoiceOn.setPromptText( hTrans.trans("a_invoice_on") );
        cboInvoiceOn.getItems().addAll( hTrans.trans("cash"), hTrans.trans("bank"));
        cboInvoiceOn.setValue( hTrans.trans("cash") );
        txtBank.setPromptText( hTrans.trans("a_bank_name") );
        txtSlipNo.setPromptText( hTrans.trans("slip_no") );
        txtDiscription.setPromptText( hTrans.trans("description") );

        // The key names in these prompts (F3 here, F12 and F8 below) are only text; this method
        // sets up no key handling.
        txtCustomerName.setPromptText( hTrans.trans("customer_name") + " (F3)" );
        btnAddCustomer = new JFXButton(hTrans.trans("add_customer") );
        txtCustomerCurrentBal.setPromptText( hTrans.trans("current_balance") );

        // The raw TableColumn constructors create untyped columns that are assigned to the typed
        // fields. Creation order here does not affect display, which follows the addAll order
        // below.
        clmNo = new TableColumn(hTrans.trans("serial"));
        clmItemName = new TableColumn(hTrans.trans("product_name"));
        clmBatchNo = new TableColumn(hTrans.trans("batch_no"));
        clmQuantity = new TableColumn(hTrans.trans("qty"));
        clmPrice = new TableColumn(hTrans.trans("sale_price"));
        clmTotal = new TableColumn(hTrans.trans("total"));
        clmSelectRecord = new TableColumn(hTrans.trans("action"));
        clmQuantityAvailable = new TableColumn(hTrans.trans("avail_qty"));
        clmPurchasePrice = new TableColumn(hTrans.trans("purchase_item"));
        clmLocation = new TableColumn(hTrans.trans("location"));
        clmComment = new TableColumn(hTrans.trans("comment") );
        clmTax = new TableColumn(hTrans.trans("tax") );
        clmDiscount = new TableColumn(hTrans.trans("discount_in_per") );

        txtTotalAmount.setPromptText(hTrans.trans("total"));
        txtCharges.setPromptText( hTrans.trans("invoice_charges") );
        txtAfterCharges.setPromptText( hTrans.trans("after_charges") );
        txtDiscountInPercentage.setPromptText( hTrans.trans("disc_in_%"));
        txtDiscount.setPromptText(hTrans.trans("disc_in_amount") + " (F12)");
        txtTax.setPromptText( hTrans.trans("tax") );
        txtPayable.setPromptText( hTrans.trans("payable") );
        txtPaidAmount.setPromptText(hTrans.trans("a_paid") + " (F8)");
        txtTotalBalance.setPromptText(hTrans.trans("invoice_insert_balance"));

        tblInvoice.setPlaceholder( new Label( hTrans.trans("no_content") )  );

        // styling work

        if ("Urdu".equals(model.getLanguageName())){
            VbxHader.setPadding( new Insets(24, 10, 10, 10) );
            labelhader.getStyleClass().add("label_urdhader");
        } else {
            VbxHader.setPadding( new Insets(20, 10, 10, 10) );
            labelhader.getStyleClass().add("label_hader");
        }
        labelhader.prefHeight(230d);

        btnAddCustomer.setMinWidth(100);
        btnAddCustomer.getStyleClass().add("bigButton");

        pane.setVisible(false);
        // The opacity is set on the overlay node itself, so anything placed inside the pane would
        // be dimmed too.
        pane.setStyle("-fx-background-color: black; -fx-opacity: 0.30" );

        //Adding work

        hbxHader.getChildren().addAll(labelhader);

        VbxHader.getStyleClass().add("component-spacing");
        // The row order here is the top-to-bottom order of the form: type row, hidden bank row,
        // description and salesman, barcode and customer, table, charges, balance, buttons.
        VbxHader.getChildren().addAll(
                hbxcombInviceType, hbxbankdetails, hbxDatepicSaleMan,hbxCusBarcode, VbxTbl,hbxcharge, hbxbalance, hbxbtnsavediscard
        );

        hbxcombInviceType.getChildren().addAll(date, cboInvoiceOn, cboInvoiceType);

        hbxDatepicSaleMan.getChildren().addAll(txtDescription, txtSalesMan);
        hbxbankdetails.getChildren().addAll(txtBank, txtSlipNo, txtDiscription);
        hbxCusBarcode.getChildren().addAll(txtBarcode, txtCustomerName, txtCustomerCurrentBal, btnAddCustomer);
        VbxTbl.getChildren().addAll(tblInvoice);
        // Display order differs from creation order: available quantity comes before quantity,
        // comment before location, and the action column is last.
        tblInvoice.getColumns().addAll(clmNo, clmItemName, clmBatchNo, clmQuantityAvailable, clmQuantity, clmPurchasePrice, clmPrice,  clmTax, clmDiscount, clmTotal, clmComment, clmLocation, clmSelectRecord);

        hbxcharge.getChildren().addAll(txtTotalAmount, txtCharges, txtDiscountInPercentage, txtDiscount);
        hbxbalance.getChildren().addAll(txtTax, txtPayable, txtPaidAmount, txtTotalBalance);

        hbxbtnsavediscard.getChildren().addAll(cbxPrintNote, btnSave, btnSaveAndPrint, btnMemorize, btnDiscard);

        bdrMain.getChildren().addAll(hbxHader, VbxHader);

        // Adding pane after bdrMain places it on top in the StackPane, so the overlay covers the
        // whole form when shown.
        view.getChildren().addAll(bdrMain, pane);

        // This runs only after the full tree is assembled, so it receives the finished root and
        // main box; load() follows as the last step.
        hView.getUserPermissionsInvoice(view, bdrMain, 2);

        load();

    }

    /**
     * Lists each bank with its balance: total payments in minus total payments out across its
     * statement rows. For example, payments in of 500 and 200 with 100 out give 600. The inner
     * join drops banks that have no statement rows. Because setAutoList1 sits inside the try, the
     * popup is attached only when the query succeeds; on SQLException the error is logged and
     * txtBank gets no list.
     */
    private void bankAutoFill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();

        // try-with-resources closes the connection on both success and failure.
        try (java.sql.Connection con = dbCon.getConnection()){

            ArrayList<HBox> list = new ArrayList<>();

            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT bank_name, SUM(payment_in) - SUM(payment_out) AS total "
                    + "FROM tbl_bank AS b "
                    + "INNER JOIN tbl_bank_statement AS bs ON bs.bank_name = b.id "
                    + "GROUP BY bank_name");
            // Each result row becomes one HBox entry; an empty result still attaches an empty
            // list.
            while( rs.next() ) {
                HBox hbx = new HBox();
                Label lblProduct = new Label(rs.getString("bank_name"));
                // The bracketed balance label sits on the right, because the name label before it
                // has unlimited max width and grows to fill the row.
                Label lblQty = new Label("[Bal " + formatter.getQtyVal(rs.getDouble("total")).toPlainString() + "]");
                lblProduct.setMaxWidth(Double.MAX_VALUE);
                HBox.setHgrow(lblProduct, Priority.ALWAYS);
                hbx.getChildren().addAll(lblProduct, lblQty);
                list.add(hbx);
            }
            // Both callbacks are empty, so picking a bank does only what setAutoList1 itself does.
            sql.setAutoList1(txtBank, list, bankNameAutoList, ()-> {}, ()-> {} );

        } catch (SQLException ex){
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Every row of tbl_product is listed, with no filter. Unlike the bank list, setAutoList1 runs
     * after the try block. So txtBarcode gets a popup even when the query fails, holding only the
     * rows read before the error, or none at all.
     */
    private void productAndBarcodeAutofill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        ArrayList<HBox> list = new ArrayList<>();
        String qry = "SELECT qty, p_name, barcode FROM tbl_product";
        try ( java.sql.Connection con = dbCon.getConnection() ) {
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            while( rs.next() ) {
                HBox hbx = new HBox();
                // Entry text is the product name, a "ˑ" character, a line break, then the barcode,
                // so both name and barcode appear in each entry.
                Label lblProduct = new Label(rs.getString("p_name") + "ˑ" + "\n" + rs.getString("barcode") );
                // Stock quantity shown in brackets, formatted through Formatter.getQtyVal before
                // printing as a plain string.
                Label lblQty = new Label( "[Qty " + formatter.getQtyVal(rs.getDouble("qty")).toPlainString() + "]");
                lblProduct.setMaxWidth(Double.MAX_VALUE);
                HBox.setHgrow(lblProduct, Priority.ALWAYS);
                hbx.getChildren().addAll(lblProduct, lblQty);
                list.add(hbx);
            }
        } catch (SQLException ex){
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // checkProductAvailQty is passed as the first callback and a no-op as the second; which
        // event triggers each is decided inside setAutoList1.
        sql.setAutoList1(txtBarcode, list, barcodeAutoList, this::checkProductAvailQty, ()-> {} );

    }

    /**
     * Builds a plain string list, so setAutoList is used rather than setAutoList1. UNION removes
     * duplicate names, so a person found both in tbl_staff and in the salesman view appears once.
     * The result column takes its label from the first SELECT, which is why rows from both sources
     * are read as "name".
     */
    private void salesmanAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()){
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT name FROM tbl_staff UNION SELECT sales_man FROM vew_salesman_name");
            while( rs.next() ) {
                list.add( rs.getString("name") );
            }
            // This call is inside the try, so on a query failure the error is logged and
            // txtSalesMan gets no popup.
            sql.setAutoList(txtSalesMan, list, salesManAutoList );
        } catch (SQLException ex){
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

}
