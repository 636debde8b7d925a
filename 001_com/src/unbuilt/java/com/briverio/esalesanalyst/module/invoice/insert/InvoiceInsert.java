/*
 * Builds the JavaFX screen for entering a sales invoice and fills some of its text fields with
 * autocomplete suggestions from the database. The constructor creates the helpers from one Model.
 * initUI then creates every control, sets translated prompts and defaults, and stacks the rows in
 * a VBox inside a StackPane, with a hidden dimming Pane on top. After that it applies invoice
 * permissions and calls load(). Each autofill method opens a connection, reads one query into a
 * list and hands it to an SQL helper that attaches a JFXAutoCompletePopup to a text field; SQL
 * errors are logged, not thrown.
 */
package com.briverio.esalesanalyst.module.invoice.insert;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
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
 * Controls are kept as fields so methods after initUI can read and change them. The header label,
 * both combo boxes, the bank row, the overlay panes, the memorize button and the edit fields are
 * public and reachable from other classes.
 */
public class InvoiceInsert {

    /**
     * Root of the screen, created once in the constructor and handed out unchanged by getView.
     */
    private final StackPane view;
    private VBox bdrMain;

    private HBox hbxHader;
    public Label labelhader;
    private VBox VbxHader;
    private HBox hbxcombInviceType;
    private JFXDatePicker date;
    public JFXComboBox cboInvoiceType;

    private HBox hbxDatepicSaleMan;

    private JFXTextField txtSalesMan;
    public JFXComboBox cboInvoiceOn;
    /**
     * Hidden at start; because its managed flag follows its visibility, the bank row takes no
     * layout space until it is shown.
     */
    public HBox hbxbankdetails;

    private JFXTextField txtBank;
    private JFXTextField txtSlipNo;
    private JFXTextField txtDiscription;
    /*hbx cus barcode*/
    private HBox hbxCusBarcode;
    private JFXTextField txtBarcode;
    private JFXTextField txtCustomerName;
    private JFXButton btnAddCustomer;

    private VBox VbxTbl;
    private TableView<InvoiceModel> tblInvoice;
    private TableColumn clmNo;
    private TableColumn clmItemName;
    private TableColumn clmBatchNo;
    private TableColumn clmQuantity;
    private TableColumn clmQuantityAvailable;
    private TableColumn clmPurchasePrice;
    private TableColumn clmPrice;
    private TableColumn clmTax;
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
    public JFXButton btnMemorize;
    private JFXButton btnSaveAndPrint;
    private JFXButton btnSave;
    private JFXButton btnDiscard;

    public Pane pane;

    /**
     * Starts at 0; no statement shown here assigns it again.
     */
    private int invoiceId = 0;
    public StackPane root;
    public Pane paneEdit;

    public boolean isEdit;
    public int editInvoiceId;

    int[] productIdArray = null;
    double[] productQtyArray = null;

    /**
     * Each popup is created once in the constructor and later tied to exactly one text field:
     * barcode, customer, sales man or bank name.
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
     * Every helper must exist before initUI runs, because initUI uses hTrans for all labels, hView
     * for permissions and then calls load(); the StackPane must also exist, since initUI fills it
     * in place.
     */
    public InvoiceInsert(Model model) {
        this.model = model;
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.alerts = new Alerts(model);
        this.dbCon = new Connection(model);

        this.barcodeAutoList = new JFXAutoCompletePopup();
        this.customerAutoList = new JFXAutoCompletePopup();
        this.salesManAutoList = new JFXAutoCompletePopup();
        this.bankNameAutoList = new JFXAutoCompletePopup();

        this.view = new StackPane();
        initUI(view);
    }

    /**
     * Returns the same StackPane instance on every call, so callers share one node tree.
     */
    public StackPane getView() {
        return view;
    }

    /**
     * Runs in three phases, which must stay in this order: create nodes, load translated texts and
     * defaults, then add the nodes to their parents. The permission call and load() only come
     * after the tree is complete.
     */
    private void initUI(StackPane view) {
        view.setStyle("-fx-background-color: #DBE0E7");

        //<editor-fold defaultstate="collapsed" desc="create nodes">
        bdrMain = new VBox(5);
        bdrMain.setPadding(new Insets(10, 20, 10, 20));

        hbxHader = new HBox(10);
        hbxHader.setPadding(new Insets(0, 10, 0, 10));
        hbxHader.setStyle("-fx-background-color: white");

        VbxHader = new VBox(8);
        VbxHader.setStyle("-fx-background-color: #fff");
        // Letting the form box grow vertically gives the extra window height to this box, and
        // inside it to the table area.
        VBox.setVgrow(VbxHader, Priority.ALWAYS);

        hbxcombInviceType = new HBox(10);

        /*Date Time picker of product insert custom in jfoenix widget*/
        date = new JFXDatePicker();
        // The later calls override this: with min and max width both 200, the picker stays exactly
        // 200 wide whatever its grow priority or preferred width.
        date.setMaxWidth(Double.POSITIVE_INFINITY);
        HBox.setHgrow(date, Priority.ALWAYS);
        date.setPrefWidth(400);
        date.setMaxWidth(200);
        date.setMinWidth(200);             // avoids being squeezed by other widgets
        HBox.setHgrow(date, Priority.ALWAYS);

        cboInvoiceType = new JFXComboBox();
        cboInvoiceType.setPrefWidth(200);
        cboInvoiceType.setMaxWidth(1000);
        HBox.setHgrow(cboInvoiceType, Priority.ALWAYS);

        hbxDatepicSaleMan = new HBox(10);
        HBox.setHgrow(hbxDatepicSaleMan, Priority.ALWAYS);

        txtSalesMan = new JFXTextField();
        HBox.setHgrow(txtSalesMan, Priority.ALWAYS);
        txtSalesMan.setPrefWidth(300);

        cboInvoiceOn = new JFXComboBox();
        HBox.setHgrow(cboInvoiceOn, Priority.ALWAYS);
        cboInvoiceOn.setPrefWidth(200);
        cboInvoiceOn.setMaxWidth(1000);

        hbxbankdetails = new HBox(10);
        // With managed bound to visible, hiding the box also removes it from layout, so the rows
        // below move up instead of leaving a blank gap.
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

        /*hbx cus barcode*/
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

        VbxTbl = new VBox();
        VBox.setVgrow(VbxTbl, Priority.ALWAYS);
        // The negative top inset moves the table 5 px up into the spacing above it.
        VbxTbl.setPadding(new Insets(-5, 0, 3, 0));

        tblInvoice = new TableView();
        // The 160 px minimum keeps some rows on screen when the window is short; the menu button
        // lets the user show or hide columns.
        tblInvoice.setMinHeight(160);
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

        btnMemorize = new JFXButton(hTrans.trans("memorize"));
        btnMemorize.setMinWidth(100);
        btnMemorize.getStyleClass().add("bigButton");

        btnDiscard = new JFXButton(hTrans.trans("reset"));
        pane = new Pane();
        labelhader = new Label(hTrans.trans("create_invoice"));
        //</editor-fold>

        // load values
        date.setPromptText(hTrans.trans("a_date"));
        cboInvoiceType.setPromptText(hTrans.trans("invoice_type"));
        // The default is set before the items are added. It is the same translated string as the
        // first item, so the combo shows "retail" as selected.
        cboInvoiceType.setValue(hTrans.trans("retail"));
        cboInvoiceType.getItems().addAll(hTrans.trans("retail"), hTrans.trans("whole_sale"));

        txtSalesMan.setPromptText(hTrans.trans("sales_man_optional"));
        cboInvoiceOn.setPromptText(hTrans.trans("a_invoice_on"));
        cboInvoiceOn.getItems().addAll(hTrans.trans("cash"), hTrans.trans("bank"));
        // Cash is the default payment type, which matches the bank row starting hidden.
        cboInvoiceOn.setValue(hTrans.trans("cash"));
        txtBank.setPromptText(hTrans.trans("a_bank_name"));
        txtSlipNo.setPromptText(hTrans.trans("slip_no"));
        txtDiscription.setPromptText(hTrans.trans("description"));
        txtCustomerName.setPromptText(hTrans.trans("customer_name"));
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

        txtTotalAmount.setPromptText(hTrans.trans("total"));
        txtCharges.setPromptText(hTrans.trans("invoice_charges"));
        txtAfterCharges.setPromptText(hTrans.trans("after_charges"));
        txtDiscountInPercentage.setPromptText(hTrans.trans("disc_in_%"));
        txtDiscount.setPromptText(hTrans.trans("disc_in_amount"));
        txtTax.setPromptText(hTrans.trans("tax"));
        txtPayable.setPromptText(hTrans.trans("payable"));
        txtPaidAmount.setPromptText(hTrans.trans("a_paid"));
        txtTotalBalance.setPromptText(hTrans.trans("invoice_insert_balance"));

        tblInvoice.setPlaceholder(new Label(hTrans.trans("no_content")));

        // Urdu gets 4 px more top padding and its own header style class; every other language
        // uses 20 px and the standard class. The check compares against the exact string "Urdu".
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

        // The overlay starts hidden; when shown, it covers the whole form with black at 30%
        // opacity.
        pane.setVisible(false);
        pane.setStyle("-fx-background-color: black; -fx-opacity: 0.30");
        //<editor-fold defaultstate="collapsed" desc="add nodes">
        hbxHader.getChildren().addAll(labelhader);

        VbxHader.getStyleClass().add("component-spacing");
        // The order of children here is the top-to-bottom order on screen: type/date, sales
        // man/payment, bank row, barcode/customer, table, totals, balances, buttons.
        VbxHader.getChildren().addAll(
                hbxcombInviceType,
                hbxDatepicSaleMan,
                hbxbankdetails,
                hbxCusBarcode,
                VbxTbl,
                hbxcharge,
                hbxbalance,
                hbxbtnsavediscard);

        hbxcombInviceType.getChildren().addAll(date, cboInvoiceType);
        hbxDatepicSaleMan.getChildren().addAll(txtSalesMan, cboInvoiceOn);
        hbxbankdetails.getChildren().addAll(txtBank, txtSlipNo, txtDiscription);
        hbxCusBarcode.getChildren().addAll(txtBarcode, txtCustomerName, btnAddCustomer);
        VbxTbl.getChildren().addAll(tblInvoice);
        // The order of this list, not the order in which the columns were created, sets the order
        // of columns in the table. For example, available quantity is shown before quantity.
        tblInvoice.getColumns().addAll(clmNo,
                clmItemName,
                clmBatchNo,
                clmQuantityAvailable,
                clmQuantity,
                clmPurchasePrice,
                clmPrice,
                clmTax,
                clmTotal,
                clmComment,
                clmLocation,
                clmSelectRecord);
        // The totals are split into two rows of four fields; the first row ends with the discount
        // fields, and the second holds tax, payable, paid and balance.
        hbxcharge.getChildren().addAll(txtTotalAmount, txtCharges, txtDiscountInPercentage, txtDiscount);
        hbxbalance.getChildren().addAll(txtTax, txtPayable, txtPaidAmount, txtTotalBalance);
        hbxbtnsavediscard.getChildren().addAll(cbxPrintNote, btnSave, btnSaveAndPrint, btnMemorize, btnDiscard);
        bdrMain.getChildren().addAll(hbxHader, VbxHader);
        // The overlay is added after bdrMain, so the StackPane draws it over the whole form when
        // it is visible.
        view.getChildren().addAll(bdrMain, pane);
        //</editor-fold>

        hView.getUserPermissionsInvoice(view, bdrMain, 2);

        // Called last, after permissions, so it works on a fully built and permission-adjusted
        // screen.
        load();
    }

    /**
     * Reads every bank name into a list of strings and attaches it to the bank field's popup. The
     * connection is closed by try-with-resources. If the query fails, setAutoList is skipped, so
     * this call gives the field no suggestions.
     */
    private void bankAutoFill() {
        SQL sql = new SQL(model);

        String qry = "SELECT bank_name FROM tbl_bank";
        try (java.sql.Connection con = dbCon.getConnection()) {

            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            while (rs.next()) {
                list.add(rs.getString("bank_name"));
            }
            sql.setAutoList(txtBank, list, bankNameAutoList);

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Unlike the string lists in the other autofill methods, each suggestion here is an HBox that
     * shows the product name, barcode and stock quantity. The list goes to setAutoList1 with
     * checkProductAvailQty as its callback and an empty second action. A failed query leaves
     * whatever rows were read before the error, possibly none.
     */
    private void productAndBarcodeAutofill() {

        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        ArrayList<HBox> list = new ArrayList<>();

        String qry = "SELECT qty, p_name, barcode FROM tbl_product";
        try (java.sql.Connection con = dbCon.getConnection()) {

            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            while (rs.next()) {
                HBox hbx = new HBox();
                // The label has two lines: the product name followed by a small marker character,
                // then the barcode on the next line.
                Label lblProduct = new Label(rs.getString("p_name") + "ˑ\n" + rs.getString("barcode"));
                // The stock quantity goes through Formatter.getQtyVal and is shown as plain digits
                // inside brackets, such as "[Qty 12]".
                Label lblQty = new Label("[Qty " + formatter.getQtyVal(rs.getDouble("qty")).toPlainString() + "]");
                // An unbounded max width plus ALWAYS grow lets the name label fill the row, which
                // pushes the quantity label to the right edge.
                lblProduct.setMaxWidth(Double.MAX_VALUE);
                HBox.setHgrow(lblProduct, Priority.ALWAYS);

                hbx.getChildren().addAll(lblProduct, lblQty);
                list.add(hbx);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // the popup is set up even when loading the products failed
        sql.setAutoList1(txtBarcode, list, barcodeAutoList, this::checkProductAvailQty, () -> {
        });
    }

    /**
     * Builds sales man suggestions from two sources, staff names and names already recorded as
     * sales men, and attaches them to the sales man field. Like bankAutoFill, it logs an
     * SQLException and then attaches nothing.
     */
    private void salesmanAutoFill() {
        SQL sql = new SQL(model);

        // UNION merges the two columns into one result and drops duplicate rows. A name that
        // appears in both sources is therefore suggested once.
        String qry = "SELECT name FROM tbl_staff UNION SELECT sales_man FROM vew_salesman_name";
        try (java.sql.Connection con = dbCon.getConnection()) {

            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            while (rs.next()) {
                // A UNION result takes its column name from the first SELECT, so "name" also reads
                // the rows that came from sales_man.
                list.add(rs.getString("name"));
            }
            sql.setAutoList(txtSalesMan, list, salesManAutoList);

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
