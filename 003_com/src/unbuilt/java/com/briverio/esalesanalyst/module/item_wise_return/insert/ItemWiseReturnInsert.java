/*
 * Builds a JavaFX entry screen for item wise returns as a StackPane and fills text fields with
 * autocomplete popups read from the database. The constructor creates the helper objects and the
 * four popups, then initUI builds every control, nests the rows into the main column, applies the
 * permission check and finally calls load(). The three autofill methods share one pattern: open a
 * connection in try-with-resources, read rows into a list, then hand that list, the target field
 * and one popup to an SQL helper. Controls are fields, so later calls reach the same instances
 * that initUI placed on screen.
 */
package com.briverio.esalesanalyst.module.item_wise_return.insert;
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
 * Builds the item wise return entry screen: its layout, its controls and
 * their autocomplete lists.
 */
public class ItemWiseReturnInsert {

    /**
     * Root node handed out by getView; final and assigned once in the constructor, so every caller
     * gets the same tree.
     */
    private final StackPane view;

    // Declaration
    private VBox bdrMain;
    private HBox hbxHader;
    public Label labelhader;
    private VBox VbxHader;
    private HBox hbxcombInviceType;
    private JFXDatePicker date;
    public JFXComboBox cboInvoiceOn;
    public JFXComboBox cboInvoiceType;
    private HBox hbxDatepicSaleMan;
    private JFXTextArea txtDescription;
    private JFXTextField txtSalesMan;
    /**
     * Public so other code can toggle the bank row; its managed flag follows visibility, so hiding
     * it also removes its space.
     */
    public HBox hbxbankdetails;
    private JFXTextField txtBank;
    private JFXTextField txtSlipNo;
    private JFXTextField txtDiscription;
    private HBox hbxCusBarcode;
    private JFXTextField txtBarcode;
    private JFXTextField txtCustomerName;
    private JFXButton btnAddCustomer;
    private VBox VbxTbl;
    private TableView<ItemWiseReturnModel> tblInvoice;
    private TableColumn clmNo;
    private TableColumn clmItemName;
    private TableColumn clmBatchNo;
    private TableColumn clmQuantity;
    private TableColumn clmQuantityAvailable;
    private TableColumn clmPurchasePrice;
    private TableColumn clmPrice;
    private TableColumn clmTax;
    private TableColumn clmDiscount;
    private TableColumn clmTotal;
    private TableColumn clmLocation;
    private TableColumn clmComment;
    private TableColumn clmSelectRecord;
    private HBox hbxcharge;
    private HBox hbxbalance;
    private JFXTextField txtTotalAmount;
    private JFXTextField txtCharges;
    private JFXTextField txtAfterCharges;
    private JFXTextField txtDiscount;
    private JFXTextField txtDiscountInPercentage;
    private JFXTextField txtTax;
    private JFXTextField txtPayable;
    private JFXTextField txtPaidAmount;
    private JFXTextField txtTotalBalance;
    private HBox hbxbtnsavediscard;
    private JFXCheckBox cbxPrintNote;
    private JFXButton btnSaveAndPrint;
    private JFXButton btnSave;
    private JFXButton btnDiscard;
    /**
     * Hidden overlay laid above the form; public so other code can show it to dim the screen.
     */
    public Pane pane;
    public StackPane root;
    public Pane paneEdit;

    private int invoiceId;
    public boolean isEdit;
    public int editInvoiceId;

    // Auto list
    int[] productIdArray = null;
    /**
     * Both arrays start as null and are package-private, so any reader must check for null before
     * use.
     */
    double[] productQtyArray = null;

    /**
     * One popup per autocomplete field; each is created once in the constructor and reused
     * whenever its list is attached.
     */
    private final JFXAutoCompletePopup barcodeAutoList;
    private final JFXAutoCompletePopup customerAutoList;
    private final JFXAutoCompletePopup salesManAutoList;
    private final JFXAutoCompletePopup bankNameAutoList;

    // Custom Classes
    private Model model;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    /**
     * The helpers and popups are assigned before initUI runs, because initUI reads hTrans, hView
     * and model, and the final popup fields must be set in the constructor.
     */
    public ItemWiseReturnInsert(Model model) {

        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new Connection(model);
        barcodeAutoList = new JFXAutoCompletePopup();
        customerAutoList = new JFXAutoCompletePopup();
        salesManAutoList = new JFXAutoCompletePopup();
        bankNameAutoList = new JFXAutoCompletePopup();

        // The StackPane is created empty here and filled by initUI, so the screen is fully built
        // when the constructor returns.
        view = new StackPane();

        initUI(view);

    }

    /**
     * Returns the prebuilt tree; no rebuild happens on repeated calls.
     */
    public StackPane getView() {
        return view;
    }

    /**
     * Suppresses the warnings raised by the raw TableColumn types passed to the table's column
     * list.
     */
    @SuppressWarnings("unchecked")
    private void initUI(StackPane view) {

        // Light grey behind the form, while the header and body boxes are white, so the padding of
        // bdrMain shows as a grey frame.
        view.setStyle("-fx-background-color: #DBE0E7");

        bdrMain = new VBox(5);

        bdrMain.setPadding(new Insets(10, 20, 10, 20));

        hbxHader = new HBox(10);
        hbxHader.setPadding(new Insets(0, 10, 0, 10));
        hbxHader.setStyle("-fx-background-color: white");

        VbxHader = new VBox(8);
        VbxHader.setStyle("-fx-background-color: #fff");
        // Lets the body box take all spare height below the header, which in turn lets the table
        // stretch.
        VBox.setVgrow(VbxHader, Priority.ALWAYS);

        hbxcombInviceType = new HBox(10);

        date = new JFXDatePicker();
        date.setMaxWidth(Double.POSITIVE_INFINITY);
        HBox.setHgrow(date, Priority.ALWAYS);
        date.setPrefWidth(400);
        // This later call overrides the infinite max width set above, and with min also 200 the
        // picker is fixed at 200 pixels; the preferred 400 is clamped to that.
        date.setMaxWidth(200);
        date.setMinWidth(200);
        HBox.setHgrow(date, Priority.ALWAYS);

        // Both combo boxes start at 200 wide but may grow to 1000 to share spare row width.
        cboInvoiceOn = new JFXComboBox();
        HBox.setHgrow(cboInvoiceOn, Priority.ALWAYS);
        cboInvoiceOn.setPrefWidth(200);
        cboInvoiceOn.setMaxWidth(1000);

        cboInvoiceType = new JFXComboBox();
        cboInvoiceType.setPrefWidth(200);
        cboInvoiceType.setMaxWidth(1000);
        HBox.setHgrow(cboInvoiceType, Priority.ALWAYS);

        hbxDatepicSaleMan = new HBox(10);
        HBox.setHgrow(hbxDatepicSaleMan, Priority.ALWAYS);

        txtDescription = new JFXTextArea();
        HBox.setHgrow(txtDescription, Priority.ALWAYS);
        txtDescription.setPrefWidth(300);
        // Equal min and max heights of 25 keep the text area to a single-line height so it lines
        // up with the text field beside it.
        txtDescription.setMinHeight(25);
        txtDescription.setMaxHeight(25);

        txtSalesMan = new JFXTextField();
        HBox.setHgrow(txtSalesMan, Priority.ALWAYS);
        txtSalesMan.setPrefWidth(300);

        hbxbankdetails = new HBox(10);
        // Binding managed to visible makes a hidden row take no layout space; it starts hidden.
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
        // The customer field stays editable so the user can type to filter, and it may widen up to
        // 1000 with the row.
        txtCustomerName.setEditable(true);
        txtCustomerName.setPrefWidth(200);
        txtCustomerName.setMaxWidth(1000);
        HBox.setHgrow(txtCustomerName, Priority.ALWAYS);

        VbxTbl = new VBox();
        VBox.setVgrow(VbxTbl, Priority.ALWAYS);
        // Negative top padding pulls the table 5 pixels up toward the row above it.
        VbxTbl.setPadding(new Insets(-5, 0, 3, 0));

        tblInvoice = new TableView<>();
        tblInvoice.setMinHeight(160);
        // Shows the table's corner menu so the user can hide or show columns.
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

        cbxPrintNote = new JFXCheckBox(hTrans.trans("print_notes_invoice"));

        btnSave = new JFXButton(hTrans.trans("save"));
        btnSaveAndPrint = new JFXButton(hTrans.trans("save_and_print"));
        btnSaveAndPrint.setMinWidth(100);
        btnSaveAndPrint.getStyleClass().add("bigButton");
        btnDiscard = new JFXButton(hTrans.trans("reset"));
        pane = new Pane();
        labelhader = new Label(hTrans.trans("item_wise_return"));
        date.setPromptText(hTrans.trans("a_date"));
        cboInvoiceType.setPromptText(hTrans.trans("invoice_type"));
        // The value is set before the items exist; a combo box value need not be in its item list,
        // and the same translated text is added next, so the retail choice shows selected.
        cboInvoiceType.setValue(hTrans.trans("retail"));
        cboInvoiceType.getItems().addAll(hTrans.trans("retail"), hTrans.trans("whole_sale"));
        txtSalesMan.setPromptText(hTrans.trans("sales_man_optional"));
        txtDescription.setPromptText(hTrans.trans("description"));
        cboInvoiceOn.setPromptText(hTrans.trans("a_invoice_on"));
        cboInvoiceOn.getItems().addAll(hTrans.trans("cash"), hTrans.trans("bank"));
        // Cash is preselected, which matches the bank row starting hidden.
        cboInvoiceOn.setValue(hTrans.trans("cash"));
        txtBank.setPromptText(hTrans.trans("a_bank_name"));
        txtSlipNo.setPromptText(hTrans.trans("slip_no"));
        txtDiscription.setPromptText(hTrans.trans("description"));
        // The F3 hint is appended after translation, so it appears in every language.
        txtCustomerName.setPromptText(hTrans.trans("customer_name") + " " + "(F3)");
        btnAddCustomer = new JFXButton(hTrans.trans("add_customer"));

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
        clmComment = new TableColumn(hTrans.trans("comment"));
        clmTax = new TableColumn(hTrans.trans("tax"));
        clmDiscount = new TableColumn(hTrans.trans("discount_in_per"));

        txtTotalAmount.setPromptText(hTrans.trans("total"));
        txtCharges.setPromptText(hTrans.trans("invoice_charges"));
        txtAfterCharges.setPromptText(hTrans.trans("after_charges"));
        txtDiscountInPercentage.setPromptText(hTrans.trans("disc_in_%"));
        txtDiscount.setPromptText(hTrans.trans("disc_in_amount") + " (F12)");
        txtTax.setPromptText(hTrans.trans("tax"));
        txtPayable.setPromptText(hTrans.trans("payable"));
        txtPaidAmount.setPromptText(hTrans.trans("a_paid") + " (F8)");
        txtTotalBalance.setPromptText(hTrans.trans("invoice_insert_balance"));

        tblInvoice.setPlaceholder(new Label(hTrans.trans("no_content")));

        // Urdu uses a larger top padding and its own header style; every other language gets 20
        // pixels and the default header style.
        if ("Urdu".equals(model.getLanguageName())) {
            VbxHader.setPadding(new Insets(24, 10, 10, 10));
            labelhader.getStyleClass().add("label_urdhader");
        } else {
            VbxHader.setPadding(new Insets(20, 10, 10, 10));
            labelhader.getStyleClass().add("label_hader");
        }

        labelhader.prefHeight(230);
        btnAddCustomer.setMinWidth(100);
        btnAddCustomer.getStyleClass().add("bigButton");
        // A black layer at 30 percent opacity; hidden until something sets it visible.
        pane.setVisible(false);
        pane.setStyle("-fx-background-color: black; -fx-opacity: 0.30");

        hbxHader.getChildren().addAll(labelhader);
        VbxHader.getStyleClass().add("component-spacing");
        // Children are added in top-to-bottom order: type row, bank row, description row, barcode
        // row, table, the two totals rows and the button row.
        VbxHader.getChildren().addAll(hbxcombInviceType, hbxbankdetails, hbxDatepicSaleMan, hbxCusBarcode, VbxTbl,

                hbxcharge, hbxbalance, hbxbtnsavediscard);

        hbxcombInviceType.getChildren().addAll(date, cboInvoiceOn, cboInvoiceType);
        hbxDatepicSaleMan.getChildren().addAll(txtDescription, txtSalesMan);
        hbxbankdetails.getChildren().addAll(txtBank, txtSlipNo, txtDiscription);
        hbxCusBarcode.getChildren().addAll(txtBarcode, txtCustomerName, btnAddCustomer);
        VbxTbl.getChildren().addAll(tblInvoice);

        // Column order on screen follows this list, not the order the columns were created above.
        tblInvoice.getColumns().addAll(clmNo, clmItemName, clmBatchNo, clmQuantityAvailable, clmQuantity, clmPurchasePrice, clmPrice, clmTax, clmDiscount, clmTotal, clmComment, clmLocation, clmSelectRecord);

        hbxcharge.getChildren().addAll(txtTotalAmount, txtCharges, txtDiscountInPercentage, txtDiscount);
        hbxbalance.getChildren().addAll(txtTax, txtPayable, txtPaidAmount, txtTotalBalance);
        hbxbtnsavediscard.getChildren().addAll(cbxPrintNote, btnSave, btnSaveAndPrint, btnDiscard);

        bdrMain.getChildren().addAll(hbxHader, VbxHader);
        // pane is added after bdrMain, so in the StackPane it is drawn on top and, when visible,
        // covers the whole form.
        view.getChildren().addAll(bdrMain, pane);

        // Runs after the full tree is assembled so the permission check sees every control inside
        // view and bdrMain.
        hView.getUserPermissionsInvoice(view, bdrMain, 2);

        // Called last, once all controls and popups exist.
        load();

    }

    // Autofill Bank Names
    private void bankAutoFill() {

        // A fresh SQL helper and Formatter are made for each call; neither is kept between calls.
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();

        // try-with-resources closes the connection on both success and SQLException.
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<HBox> list = new ArrayList<>();
            // Each bank gets one row with its balance: the sum of payment_in minus the sum of
            // payment_out over its statement lines, joined on the statement's bank_name holding
            // the bank id; for lines of 500 in, 200 in and 100 out the total is 600.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT bank_name, SUM(payment_in) - SUM(payment_out) AS total FROM tbl_bank AS b "
                    + "INNER JOIN tbl_bank_statement AS bs ON bs.bank_name = b.id GROUP BY bank_name");

            while (rs.next()) {
                HBox hbx = new HBox();
                Label lblProduct = new Label(rs.getString("bank_name"));
                // The balance goes through getQtyVal and toPlainString, so it prints without
                // exponent notation, for example "[Bal 600]".
                Label lblQty = new Label("[Bal " + formatter.getQtyVal(rs.getDouble("total")).toPlainString() + "]");

                // The name label grows to fill the row, which pushes the balance label to the
                // right edge.
                lblProduct.setMaxWidth(Double.MAX_VALUE);
                HBox.setHgrow(lblProduct, Priority.ALWAYS);

                hbx.getChildren().addAll(lblProduct, lblQty);
                list.add(hbx);
            }

            // Attached inside the try, so a failed query leaves the bank field with no popup list;
            // both callbacks are no-ops.
            sql.setAutoList1(txtBank, list, bankNameAutoList, () -> {
                //Do Nothing
            }, () -> {
                //Do Nothing
            });

        } catch (SQLException ex) {
            // Errors are only logged; the screen keeps working without bank suggestions.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    // Loading products for Auto-filling text field
    private void productAndBarcodeAutofill() {

        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();

        // Declared outside the try, so a failed query still leaves an empty or partial list to
        // attach below.
        ArrayList<HBox> list = new ArrayList<>();

        // Reads every product with no filter, so the popup holds one entry per product row.
        String qry = "SELECT qty, p_name, barcode FROM tbl_product";

        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qry);

            while (rs.next()) {
                HBox hbx = new HBox();
                // Name and barcode go on two lines of one label, split by a newline after the
                // added character.
                Label lblProduct = new Label(rs.getString("p_name") + "ˑ\n" + rs.getString("barcode"));
                // Stock quantity is shown at the right, for example "[Qty 12]" after getQtyVal
                // formatting.
                Label lblQty = new Label("[Qty " + formatter.getQtyVal(rs.getDouble("qty")).toPlainString() + "]");

                lblProduct.setMaxWidth(Double.MAX_VALUE);
                HBox.setHgrow(lblProduct, Priority.ALWAYS);

                hbx.getChildren().addAll(lblProduct, lblQty);
                list.add(hbx);
            }

        } catch (SQLException ex) {
            // Logged only; the code after the catch still runs.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        // Attached outside the try, so the barcode field always gets its popup;
        // checkProductAvailQty is passed as the first callback, where the bank list passes no-ops.
        sql.setAutoList1(txtBarcode, list, barcodeAutoList, this::checkProductAvailQty, () -> {
            //Do Nothing
        });

    }

    /**
     * Builds plain text suggestions for the sales man field rather than the two-label rows used
     * for banks and products.
     */
    private void salesmanAutoFill() {

        SQL sql = new SQL(model);

        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // UNION merges staff names with the names in vew_salesman_name and drops duplicates;
            // the result column takes the first query's label, name.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT name FROM tbl_staff UNION SELECT sales_man FROM vew_salesman_name");
            while (rs.next()) {
                list.add(rs.getString("name"));
            }

            // Uses setAutoList with a String list, unlike the HBox lists passed to setAutoList1;
            // it runs only if the query succeeded.
            sql.setAutoList(txtSalesMan, list, salesManAutoList);

        } catch (SQLException ex) {
            // On failure the field gets no popup list and the error is logged.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

}
