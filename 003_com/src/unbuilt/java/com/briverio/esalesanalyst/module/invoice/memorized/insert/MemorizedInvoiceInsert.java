/*
 * Builds a JavaFX form for a memorized invoice and fills it from the database. The constructor
 * creates the translation, view, alert and connection helpers from the shared Model, and initUI
 * then lays out a header followed by rows for date and invoice type, bank details, description and
 * sales man, barcode and customer, an item table, totals and action buttons. It finishes by
 * calling load(). getMemorizeInvoiceData reads the tbl_memorize_invoice row whose id is
 * memorizeInvId, so that public field must be set before the call. It then opens further
 * connections to load the sales man, the customer and the detail rows. Callers place the finished
 * form through getView.
 */
package com.briverio.esalesanalyst.module.invoice.memorized.insert;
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
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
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
 * Every control is kept as a field so that getMemorizeInvoiceData can write into the same
 * instances that initUI placed in the layout.
 */
public class MemorizedInvoiceInsert{
    private final StackPane view;
    private VBox bdrMain;
    private HBox hbxHader;
    private Label labelhader;
    private VBox VbxHader;
    private HBox hbxcombInviceType;
    private JFXDatePicker date;
    public JFXComboBox cboInvoiceOn;
    public JFXComboBox cboInvoiceType;
    private HBox hbxDatepicSaleMan;
    private JFXTextArea txtDescription;
    private JFXTextField txtSalesMan;
    /**
     * Public so other code can show or hide the bank row; initUI creates it hidden.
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
    private TableView<MemorizedInvoiceModel> tblInvoice;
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
    private TableColumn clmComment;
    private TableColumn clmLocation;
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
    private JFXButton btnUpdate;
    private JFXButton btnSaveAndPrint;
    private JFXButton btnSave;
    private JFXButton btnDiscard;
    int button_Id=0;
    public Pane pane;
    public StackPane root;
    /**
     * Dimming overlay stacked above the form inside view; it starts hidden.
     */
    private Pane paneForCusomer;
    private int invoiceId ;
    /**
     * Key of the tbl_memorize_invoice row and of its tbl_memorize_invoice_detail rows read by
     * getMemorizeInvoiceData; it stays 0 until someone assigns it.
     */
    public int memorizeInvId;
    /**
     * Created once in the constructor and never replaced; getMemorizeInvoiceData only hides it
     * after writing a name into the matching field.
     */
    private final JFXAutoCompletePopup salesManAutoList;
    private final JFXAutoCompletePopup customerAutoList;
    private Model model;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;
    public JFXAutoCompletePopup bankAutoList;
    
    /**
     * The helpers must exist before initUI runs, because the layout code calls hTrans for every
     * prompt and reads model for the language check. The popups are final, so they are also
     * assigned here before the layout is built.
     */
    public MemorizedInvoiceInsert(Model model){
        this.model = model;
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.alerts = new Alerts(model);
        this.dbCon = new Connection(model);
        salesManAutoList = new JFXAutoCompletePopup();
        customerAutoList = new JFXAutoCompletePopup();
        bankAutoList = new JFXAutoCompletePopup();
        this.view = new StackPane();
        initUI(view);
    }

    /**
     * Creates each control, sets translated prompts, nests the rows into VbxHader under the header
     * and stacks bdrMain with the overlay inside view. load() runs last, once every control field
     * has been assigned.
     */
    private void initUI(StackPane view) {
        view.setStyle("-fx-background-color: #DBE0E7");

        bdrMain = new VBox(5);
        bdrMain.setPadding(new Insets(10, 20, 10, 20));

        hbxHader = new HBox(10);
        hbxHader.setPadding(new Insets(0, 10, 0, 10));
        hbxHader.setStyle("-fx-background-color: white");
        
        VbxHader = new VBox(8);
        VbxHader.setStyle("-fx-background-color: #fff");
        VBox.setVgrow(VbxHader, Priority.ALWAYS);
        
        hbxcombInviceType = new HBox(10);
        date = new JFXDatePicker();
        date.setMaxWidth(Double.POSITIVE_INFINITY);
        HBox.setHgrow(date, Priority.ALWAYS);
        date.setPrefWidth(400);
        // The later max-width call replaces the earlier infinite one, and with min and max both at
        // 200 the picker stays 200 pixels wide whatever its pref width of 400 or its grow
        // priority.
        date.setMaxWidth(200);
        date.setMinWidth(200);
        HBox.setHgrow(date, Priority.ALWAYS);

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
        txtSalesMan = new JFXTextField();
        HBox.setHgrow(txtSalesMan, Priority.ALWAYS);
        txtSalesMan.setPrefWidth(300);
        txtDescription = new JFXTextArea();
        HBox.setHgrow(txtDescription, Priority.ALWAYS);
        txtDescription.setPrefWidth(300);
        // Equal min and max heights hold the text area at exactly 25 pixels, so it does not grow
        // taller inside its row.
        txtDescription.setMaxHeight(25);
        txtDescription.setMinHeight(25);
        
        hbxbankdetails = new HBox(10);
        // Binding managed to visible makes the hidden bank row take no space, so the rows below
        // move up until it is shown.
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

        //  invoice details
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
        // The negative top inset of -5 pulls the table 5 pixels toward the barcode row above it.
        VbxTbl.setPadding(new Insets(-5, 0, 3, 0));
        
        tblInvoice = new TableView<>();
        tblInvoice.setMinHeight(160);
        // The table menu button gives the user a header menu for hiding and showing individual
        // columns.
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
        
        txtTax = new JFXTextField();
        HBox.setHgrow(txtTax, Priority.ALWAYS);
        txtTax.setAlignment(Pos.CENTER);
        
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
        
        //button for save and discard
        hbxbtnsavediscard = new HBox(10);
        hbxbtnsavediscard.setAlignment(Pos.CENTER_RIGHT);
        cbxPrintNote = new JFXCheckBox(hTrans.trans("print_notes_invoice"));
        btnSaveAndPrint = new JFXButton(hTrans.trans("save_and_print"));
        btnUpdate = new JFXButton(hTrans.trans("update"));
        btnSave = new JFXButton(hTrans.trans("save"));
        btnSaveAndPrint.setMinWidth(100);
        btnSaveAndPrint.getStyleClass().add("bigButton");
        // btnDiscard is assigned again further down with the translated "reset" text, so this
        // instance is not the one added to the button row.
        btnDiscard = new JFXButton("Discard");
        
        paneForCusomer = new Pane();
        labelhader = new Label(hTrans.trans("memorize_invoice"));
        date.setPromptText(hTrans.trans("a_date"));
        cboInvoiceType.setPromptText(hTrans.trans("invoice_type"));
        // The value is set before the items are added and equals the first item, so the combo
        // opens on retail. Because it is not editable, the user can only pick retail or whole
        // sale.
        cboInvoiceType.setValue(hTrans.trans("retail"));
        cboInvoiceType.getItems().addAll(hTrans.trans("retail"), hTrans.trans("whole_sale"));
        cboInvoiceType.setEditable(false);

        txtSalesMan.setPromptText(hTrans.trans("sales_man_optional"));
        txtDescription.setPromptText(hTrans.trans("description"));
        cboInvoiceOn.setPromptText(hTrans.trans("a_invoice_on"));
        cboInvoiceOn.getItems().addAll(hTrans.trans("cash"), hTrans.trans("bank"));

        // Cash is the default, which matches the bank row starting hidden.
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
        clmComment = new TableColumn(hTrans.trans("comment"));
        clmLocation = new TableColumn(hTrans.trans("location"));
        clmTax = new TableColumn(hTrans.trans("tax"));
        clmDiscount = new TableColumn(hTrans.trans("discount_in_per"));

        txtTotalAmount.setPromptText(hTrans.trans("total"));
        txtCharges.setPromptText(hTrans.trans("invoice_charges"));
        txtAfterCharges.setPromptText(hTrans.trans("after_charges"));
        txtDiscountInPercentage.setPromptText(hTrans.trans("disc_in_%"));
        txtTax.setPromptText(hTrans.trans("tax"));
        txtDiscount.setPromptText(hTrans.trans("disc_in_amount"));
        txtPayable.setPromptText(hTrans.trans("payable"));
        txtPaidAmount.setPromptText(hTrans.trans("a_paid"));
        txtTotalBalance.setPromptText(hTrans.trans("invoice_insert_balance"));
        btnDiscard = new JFXButton(hTrans.trans("reset"));

        tblInvoice.setPlaceholder(new Label(hTrans.trans("no_content")));

        // Only the exact language name "Urdu" gets the larger top padding of 24 and the
        // label_urdhader style; every other language gets a padding of 20 and label_hader.
        if("Urdu".equals(model.getLanguageName())){
            VbxHader.setPadding(new Insets(24, 10, 10, 10));
            labelhader.getStyleClass().add("label_urdhader");
        } else{
            VbxHader.setPadding(new Insets(20, 10, 10, 10));    
            labelhader.getStyleClass().add("label_hader");    
        }
        
        
        labelhader.prefHeight(230);
        
        btnAddCustomer.setMinWidth(100);
        btnAddCustomer.getStyleClass().add("bigButton");

        paneForCusomer.setVisible(false);
        // The black background at 0.30 opacity lets the form show through dimly whenever the
        // overlay is made visible.
        paneForCusomer.setStyle("-fx-background-color: black; -fx-opacity: 0.30");
        
        hbxHader.getChildren().addAll(labelhader);
        VbxHader.getStyleClass().add("component-spacing");
        // The order of children sets the vertical order of the rows: type, bank, description and
        // sales man, customer, table, charges, balance, buttons.
        VbxHader.getChildren().addAll(hbxcombInviceType, hbxbankdetails, hbxDatepicSaleMan, hbxCusBarcode, VbxTbl, hbxcharge, hbxbalance, hbxbtnsavediscard);
        hbxcombInviceType.getChildren().addAll(date, cboInvoiceOn, cboInvoiceType);
        hbxDatepicSaleMan.getChildren().addAll(txtDescription, txtSalesMan);
        hbxbankdetails.getChildren().addAll(txtBank, txtSlipNo, txtDiscription);
        hbxCusBarcode.getChildren().addAll(txtBarcode, txtCustomerName, btnAddCustomer);
        VbxTbl.getChildren().addAll(tblInvoice);
        // The column order here is what the user sees, so available quantity appears before
        // quantity even though the fields are declared in a different order.
        tblInvoice.getColumns().addAll(clmNo, clmItemName, clmBatchNo, clmQuantityAvailable, clmQuantity, clmPurchasePrice, clmPrice, clmTax, clmDiscount, clmTotal,
                clmComment, clmLocation, clmSelectRecord);
        hbxcharge.getChildren().addAll(txtTotalAmount, txtCharges, txtDiscountInPercentage, txtDiscount);
        hbxbalance.getChildren().addAll(txtTax, txtPayable, txtPaidAmount, txtTotalBalance);
        hbxbtnsavediscard.getChildren().addAll(cbxPrintNote, btnSave, btnSaveAndPrint, btnUpdate, btnDiscard);
        bdrMain.getChildren().addAll(hbxHader, VbxHader);

        // The overlay is added after bdrMain, so the StackPane draws it on top and it covers the
        // whole form when visible.
        view.getChildren().addAll(bdrMain, paneForCusomer);
        
        // load() is called only after view holds the full layout, so it can rely on every control
        // field being assigned.
        load();
    }

    // Fills the form with the saved memorized invoice, its sales man, customer and detail rows.
    private void getMemorizeInvoiceData(){
        new SQL(model);
        Formatter formatter = new Formatter();
        
        // The outer connection stays open while three separate inner connections serve the
        // lookups. Each try-with-resources closes its own connection, and a failure in an inner
        // lookup is logged without stopping the remaining steps.
        try (java.sql.Connection con = dbCon.getConnection()) {
            // If no row has this id, rs.next() is false and the form keeps its defaults.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_memorize_invoice WHERE id = "+ memorizeInvId + "");
            if(rs.next()){
                cboInvoiceOn.setValue(rs.getString("invoice_on"));
                cboInvoiceType.setValue(rs.getString("invoice_type"));
                txtDescription.setText(rs.getString("inv_description"));
                // The stored type is compared with the translated retail text. Any other value,
                // including an older translation, falls through to whole sale. A null invoice_type
                // throws a NullPointerException here, which the SQLException catch does not
                // handle.
                if(rs.getString("invoice_type").equals(hTrans.trans("retail")))
                    cboInvoiceType.setValue(hTrans.trans("retail"));
                else
                    cboInvoiceType.setValue(hTrans.trans("whole_sale"));
                txtDiscription.setText(rs.getString("description"));
                // The bank name and slip number are filled only when invoice_on equals the
                // translated bank text; for cash they stay empty.
                if(rs.getString("invoice_on").equals(hTrans.trans("bank"))) {
                    txtBank.setText(rs.getString("bank_name"));
                    txtSlipNo.setText(rs.getString("slip_no"));
                }
                // Only the exact text "Show" ticks the print-notes box. Any other value leaves the
                // box unchanged rather than clearing it.
                if(rs.getString("inv_note_status").equals("Show"))
                    cbxPrintNote.selectedProperty().set(true);
                
                try (java.sql.Connection con1 = dbCon.getConnection()) {
                    // The sales man name comes from a view keyed by the same invoice id as the
                    // outer row.
                    ResultSet rs1 = dbCon.csExecuteQuery(con1,"SELECT sales_man FROM vew_salesman_memorize_invoice WHERE id = " + rs.getInt("id"));
                    if(rs1.next()){
                        txtSalesMan.setText(rs1.getString("sales_man"));
                        // runLater queues the hide on the JavaFX application thread, so it runs
                        // after this method returns instead of while the form is still being
                        // filled.
                        Platform.runLater(() -> {
                            salesManAutoList.hide();
                        });
                    }
                }catch(SQLException ex){
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                
                try (java.sql.Connection con1 = dbCon.getConnection()) {
                    // The customer id from the invoice row is concatenated as a quoted string.
                    // When no customer matches, the name field stays blank.
                    ResultSet rs2 = dbCon.csExecuteQuery(con1,"SELECT *  FROM tbl_customer WHERE id='" + rs.getInt("customer") + "'");
                    if(rs2.next()){
                        txtCustomerName.setText(rs2.getString("name"));
                        Platform.runLater(() -> {
                            customerAutoList.hide();
                        });
                    }
                }catch(SQLException ex){
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                
                // getString is checked first because JDBC getDouble returns 0 for SQL NULL. A
                // stored NULL therefore leaves the field empty instead of showing a formatted
                // zero.
                if(rs.getString("charges")!= null)
                    txtCharges.setText(formatter.getAmtVal(rs.getDouble("charges")).toPlainString());

                // Only one of the two discount fields is filled. A discount of 0 or less,
                // including NULL read as 0, shows discount_in_per instead: with discount 0 and
                // discount_in_per 10, the percentage field gets 10 and the amount field stays
                // empty. With discount 50, the amount field gets 50 and the percentage field stays
                // empty.
                if(rs.getDouble("discount") <= 0){
                    if(rs.getString("discount_in_per")!= null)
                        txtDiscountInPercentage.setText(formatter.getAmtVal(rs.getDouble("discount_in_per")).toPlainString());
                } else{
                    if(rs.getString("discount")!= null)
                        txtDiscount.setText(formatter.getAmtVal(rs.getDouble("discount")).toPlainString());
                }

                if(rs.getString("paid")!= null)
                    txtPaidAmount.setText(formatter.getAmtVal(rs.getDouble("paid")).toPlainString());

                if(rs.getString("tax")!= null)
                    txtTax.setText(formatter.getAmtVal(rs.getDouble("tax")).toPlainString());

                try (java.sql.Connection con1 = dbCon.getConnection()) {
                    // Each detail row is handed to textFieldInsideTableMemorize in the order the
                    // database returns it, since the query has no ORDER BY.
                    ResultSet rs3 = dbCon.csExecuteQuery(con1,"SELECT * FROM tbl_memorize_invoice_detail WHERE invoice_id = " + memorizeInvId);
                    while (rs3.next()){
                        textFieldInsideTableMemorize(rs3);
                    }
                }catch(SQLException ex){
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
            
        }catch(SQLException ex){
            // A failure on the outer query is logged at SEVERE, and the form keeps whatever was
            // set before the error.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Returns the same StackPane the constructor built, with the form and the overlay already
     * inside it.
     */
    public StackPane getView() {
        return view;
    }
       
}
