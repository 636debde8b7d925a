/*
 * Builds a JavaFX form for a memorized invoice and fills it from the database. The constructor
 * creates helpers from the Model, then initUI builds and nests every control and calls load() once
 * the node tree is complete. The form runs top to bottom: header, date and invoice type, salesman
 * and cash or bank, a bank row that stays hidden and collapsed, barcode and customer, the item
 * table, two rows of totals, and the buttons. A translucent overlay is stacked above all of it.
 * getMemorizeInvoiceData reads the tbl_memorize_invoice row whose id is memorizeInvId, so that
 * field must be assigned before it runs, and passes each detail row to
 * textFieldInsideTableMemorize.
 */
package com.briverio.esalesanalyst.module.invoice.memorized.insert;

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
 * Owns one screen: every control is created once per instance, and the finished tree hangs under
 * view.
 */
public class MemorizedInvoiceInsert {

    /**
     * Root of the screen, created in the constructor. bdrMain sits at the bottom of its stack and
     * paneForCusomer on top.
     */
    private final StackPane view;

     private VBox bdrMain;
    
    private HBox hbxHader;

    private Label labelhader;
    private VBox VbxHader;
      private HBox hbxcombInviceType;
    private JFXDatePicker date;
    /**
     * Public, so other code can read or change the chosen invoice type.
     */
    public JFXComboBox cboInvoiceType;

    private HBox hbxDatepicSaleMan;

    private JFXTextField txtSalesMan;
    /**
     * Public; its value is the translated "cash" or "bank" text, and getMemorizeInvoiceData
     * compares against that text.
     */
    public JFXComboBox cboInvoiceOn;

    /**
     * Public, so other code can show or hide the bank row; the binding in initUI decides whether
     * the row takes space.
     */
    public  HBox hbxbankdetails;

    private JFXTextField txtBank;
    private JFXTextField txtSlipNo;
    private JFXTextField txtDiscription;

    private HBox hbxCusBarcode;

    private JFXTextField txtBarcode;
    private JFXTextField txtCustomerName;
    private JFXButton btnAddCustomer;
    private VBox VbxTbl;
    /**
     * Rows are MemorizedInvoiceModel items; the twelve columns below are attached in initUI.
     */
    private TableView<MemorizedInvoiceModel> tblInvoice;
    private TableColumn clmNo;
    private TableColumn clmItemName;
    private TableColumn clmBatchNo;
    private TableColumn clmQuantity;
    private TableColumn clmQuantityAvailable;
    private TableColumn clmPurchasePrice;
    private TableColumn clmPrice;
    private TableColumn clmTax;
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
     * Black overlay at 30% opacity that starts hidden; when visible it covers and dims the whole
     * form.
     */
    private Pane paneForCusomer;
    
    // invoice id
    private int invoiceId = 0;
    
    /*
     * id of the memorized invoice whose data is loaded
     */
    public int memorizeInvId;
    
    
    /**
     * Suggestion popups for the salesman and customer fields; getMemorizeInvoiceData hides them
     * after filling those fields from the database.
     */
    private final JFXAutoCompletePopup salesManAutoList;
    private final JFXAutoCompletePopup customerAutoList;
    private Model model;
     private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    /**
     * The helpers are assigned before initUI runs, because initUI reads hTrans for every label and
     * model for the language check.
     */
    public MemorizedInvoiceInsert(Model model) {
         this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new Connection(model);
         this.salesManAutoList = new JFXAutoCompletePopup();
        this.customerAutoList = new JFXAutoCompletePopup();
        view = new StackPane();
        // Must stay last: initUI fills view and then calls load(), so all fields have to be set by
        // this point.
        initUI(view);
    }

    /**
     * Creates every control, sets prompts and defaults through hTrans, nests the rows in display
     * order, adds them to view, and ends with load().
     */
    private void initUI(StackPane view) {

        view.setStyle(
                "-fx-background-color: #DBE0E7");

        bdrMain = new VBox(5);
        // Insets run top, right, bottom, left: 10 px above and below the form and 20 px at each
        // side.
        bdrMain.setPadding(new Insets(10, 20, 10, 20));

        hbxHader = new HBox(10);
        hbxHader.setPadding(new Insets(0, 10, 0, 10));
        hbxHader.setStyle(
                "-fx-background-color: white");

        VbxHader = new VBox(8);
        VbxHader.setStyle(
                "-fx-background-color: #fff");
        // Always growing vertically lets the white form panel take the height left over after the
        // header row.
        VBox.setVgrow(
                VbxHader, Priority.ALWAYS);

        hbxcombInviceType = new HBox(10);
        date = new JFXDatePicker();
        // The later setMaxWidth(200) replaces this unbounded maximum. With the minimum also at
        // 200, the picker stays 200 px wide despite the 400 px preferred width and the grow
        // priority.
        date.setMaxWidth(Double.POSITIVE_INFINITY);
        HBox.setHgrow(date, Priority.ALWAYS);
        date.setPrefWidth(400);
        date.setMaxWidth(200);
        date.setMinWidth(200);

        HBox.setHgrow(date, Priority.ALWAYS);

        cboInvoiceType = new JFXComboBox();
        cboInvoiceType.setPrefWidth(200);
        // The 1000 px maximum is what lets the ALWAYS grow priority widen the combo box past its
        // 200 px preferred width.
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
        // bank details take no layout space while hidden
        hbxbankdetails.managedProperty().bind(hbxbankdetails.visibleProperty());
        // Starting hidden means that, through the binding above, the row takes no height until it
        // is made visible.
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

        VbxTbl = new VBox();
        VBox.setVgrow(VbxTbl, Priority.ALWAYS);
        // The negative top inset pulls the table 5 px up toward the customer row.
        VbxTbl.setPadding(new Insets(-5, 0, 3, 0));

        tblInvoice = new TableView();
        // A 160 px floor keeps a few rows visible when the window is short, even though the table
        // also grows vertically.
        tblInvoice.setMinHeight(
                160);
        // Shows the table's corner menu, which lets the user hide or show individual columns.
        tblInvoice.setTableMenuButtonVisible(true);
        VBox.setVgrow(
                tblInvoice, Priority.ALWAYS);

        hbxcharge = new HBox(10);

        HBox.setHgrow(
                hbxcharge, Priority.ALWAYS);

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
        HBox.setHgrow(
                hbxbalance, Priority.ALWAYS);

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

        hbxbtnsavediscard = new HBox(10);
        // Buttons, and the print-note checkbox before them, line up against the right edge of
        // their row.
        hbxbtnsavediscard.setAlignment(Pos.CENTER_RIGHT);

        cbxPrintNote = new JFXCheckBox(hTrans.trans("print_notes_invoice"));
        btnSaveAndPrint = new JFXButton(hTrans.trans("save_and_print"));
        btnUpdate = new JFXButton(hTrans.trans("update"));
        btnSave = new JFXButton(hTrans.trans("save"));
        btnSaveAndPrint.setMinWidth(
                100);
        btnSaveAndPrint.getStyleClass().
                add("bigButton");
        btnDiscard = new JFXButton("Discard");

        paneForCusomer = new Pane();

        /**
         * *******
         * set main header
         * *******
         */
        labelhader = new Label(hTrans.trans("memorize_invoice"));
       
        /**
         * **********
         * PROPERTIES FOR date
         * ******
         */
        date.setPromptText(hTrans.trans("a_date"));

        /**
         * **********
         * PROPERTIES FOR cboInvoiceType
         * ******
         */
        cboInvoiceType.setPromptText(hTrans.trans("invoice_type"));
        // The default is set before the items are added, but it is the same text as the first
        // item, so it matches the retail entry.
        cboInvoiceType.setValue(hTrans.trans("retail"));
        cboInvoiceType.getItems().addAll(
                hTrans.trans("retail"),
                hTrans.trans("whole_sale"));
        // Not editable, so the value can only be one of the two translated choices.
        cboInvoiceType.setEditable(false);

        /**
         * properties for txtsales man
         */
        txtSalesMan.setPromptText(
                hTrans.trans("sales_man_optional"));

        /**
         * ******
         * properties for combo box pay on cash or bank
         ***
         */
        cboInvoiceOn.setPromptText(hTrans.trans("a_invoice_on"));
        cboInvoiceOn.getItems().addAll(
                hTrans.trans("cash"),
                hTrans.trans("bank"));
        // Cash is the default, which matches the bank row starting hidden.
        cboInvoiceOn.setValue(hTrans.trans("cash"));

        /**
         **************************************
         * propertieeds for bank details
         ******************************
         */
        txtBank.setPromptText(hTrans.trans("a_bank_name"));

        txtSlipNo.setPromptText(hTrans.trans("slip_no"));

        txtDiscription.setPromptText(hTrans.trans("description"));

        /**
         * **************************************
         * customer list
         * *********************************
         */
        txtCustomerName.setPromptText(hTrans.trans("customer_name"));
        btnAddCustomer = new JFXButton(hTrans.trans(
                "add_customer"));

        // Columns are created in a different order from the one they take in the table; the order
        // passed to getColumns() decides what the user sees.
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

        txtTotalAmount.setPromptText(hTrans.trans("total"));

        txtCharges.setPromptText(hTrans.trans("invoice_charges"));

        txtAfterCharges.setPromptText(hTrans.trans("after_charges"));

        txtDiscountInPercentage.setPromptText(hTrans.trans("disc_in_%"));

        txtTax.setPromptText(hTrans.trans("tax"));
        txtDiscount.setPromptText(hTrans.trans("disc_in_amount"));

        txtPayable.setPromptText(hTrans.trans("payable"));

        txtPaidAmount.setPromptText(hTrans.trans("a_paid"));
        txtTotalBalance.setPromptText(hTrans.trans("invoice_insert_balance"));
        // This new button replaces the one labelled "Discard" created earlier; only this instance,
        // with the "reset" text, is added to the button row.
        btnDiscard = new JFXButton(hTrans.trans("reset"));
        tblInvoice.setPlaceholder(new Label(hTrans.trans("no_content")));
        // Urdu gets 24 px of top padding instead of 20 and its own header style class, matching
        // the different font styling for that language.
        if ("Urdu".equals(model.getLanguageName())) {
            VbxHader.setPadding(
                    new Insets(24, 10, 10, 10));
            labelhader.getStyleClass().
                    add("label_urdhader");
        } else {
            VbxHader.setPadding(
                    new Insets(20, 10, 10, 10));
            labelhader.getStyleClass().
                    add("label_hader");

        }

                
        labelhader.prefHeight(
                230);
        btnAddCustomer.setMinWidth(
                100);
        btnAddCustomer.getStyleClass().
                add("bigButton");
     
        
        // Hidden at start, so the form can be used until something shows the overlay.
        paneForCusomer.setVisible(
                false);
        paneForCusomer.setStyle(
                "-fx-background-color: black; -fx-opacity: 0.30");
        
        

        /////  Assigning nodes
        hbxHader.getChildren().addAll(labelhader);
        VbxHader.getStyleClass().
                add("component-spacing");
        // The order here is the top-to-bottom order of the form rows; the bank row sits between
        // the salesman row and the customer row, so showing it pushes everything below down.
        VbxHader.getChildren()
                .addAll(
                        hbxcombInviceType,
                        hbxDatepicSaleMan,
                        hbxbankdetails,
                        hbxCusBarcode,
                        VbxTbl,
                        hbxcharge,
                        hbxbalance,
                        hbxbtnsavediscard);

        hbxcombInviceType.getChildren()
                .addAll(
                        date,
                        cboInvoiceType);
        hbxDatepicSaleMan.getChildren()
                .addAll(
                        txtSalesMan,
                        cboInvoiceOn);

        hbxbankdetails.getChildren()
                .addAll(
                        txtBank,
                        txtSlipNo,
                        txtDiscription);

        hbxCusBarcode.getChildren()
                .addAll(
                        txtBarcode,
                        txtCustomerName,
                        btnAddCustomer);

        VbxTbl.getChildren().addAll(tblInvoice);
        // Available quantity comes before the quantity column, and the action column is always
        // last.
        tblInvoice.getColumns()
                .addAll(clmNo,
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
        // Holds total, charges, discount percentage and discount amount. txtAfterCharges is
        // created but not placed in any row.
        hbxcharge.getChildren()
                .addAll(
                       
                        txtTotalAmount,
                        txtCharges,
                        txtDiscountInPercentage,
                        txtDiscount);

        // Holds tax, payable, paid and balance.
        hbxbalance.getChildren()
                .addAll(
                        txtTax,
                        txtPayable,
                        txtPaidAmount,
                        txtTotalBalance);

        hbxbtnsavediscard.getChildren()
                .addAll(
                        cbxPrintNote,
                        btnSave,
                        btnSaveAndPrint,
                        btnUpdate,
                        btnDiscard);

        bdrMain.getChildren()
                .addAll(
                        hbxHader,
                        VbxHader);

        // paneForCusomer is added after bdrMain, so it is drawn above the form and can block input
        // to it while visible.
        view.getChildren()
                .addAll(
                        bdrMain,
                        paneForCusomer);
        
        // Called after the node tree is assembled, so every control load() may touch already
        // exists.
        load();
    }

    /**
     * Reads the header row for memorizeInvId, copies its fields into the controls, fetches the
     * salesman and customer names through separate queries, and adds one table entry per detail
     * row. Each lookup has its own try block, so a failure in one is logged and the later steps
     * still run.
     */
    private void getMemorizeInvoiceData() {
        new SQL(model);
         Formatter hForm = new Formatter();
         // try-with-resources closes this connection when the block ends, including on an
         // exception.
         try (java.sql.Connection con = dbCon.getConnection()) {
              // Only the first matching row is used; if no row has that id, no control is changed.
              ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_memorize_invoice WHERE id = " + memorizeInvId + "");
              if (rs.next()) {
                  // invoice_on is copied as stored; it only matches a combo item if it equals the
                  // translated "cash" or "bank" text.
                  cboInvoiceOn.setValue(rs.getString("invoice_on"));
                  cboInvoiceType.setValue(rs.getString("invoice_type"));
                  // Only an exact match with the current translation of "retail" selects retail.
                  // Any other stored text, for example one saved under another language, is shown
                  // as whole sale.
                  if (rs.getString("invoice_type").equals(hTrans.trans("retail"))) {
                      cboInvoiceType.setValue(hTrans.trans("retail"));
                  } else {
                      cboInvoiceType.setValue(hTrans.trans("whole_sale"));
                  }

                  txtDiscription.setText(rs.getString("description"));
                  // Bank name and slip number are filled only for bank invoices; the description
                  // is filled either way.
                  if (rs.getString("invoice_on").equals(hTrans.trans("bank"))) {
                    txtBank.setText(rs.getString("bank_name"));
                    txtSlipNo.setText(rs.getString("slip_no"));

                  }

                  // Only the exact text "Show" ticks the checkbox; any other value leaves it as it
                  // was.
                  if (rs.getString("inv_note_status").equals("Show")) {
                      cbxPrintNote.selectedProperty().set(true);
                  }
                  //getting sales man 
                try (java.sql.Connection con2 = dbCon.getConnection()) {
                    // Runs on a second connection while the outer result set is still open,
                    // looking up the salesman name by the same invoice id.
                    ResultSet rs2 = dbCon.csExecuteQuery(con2, "SELECT sales_man FROM vew_salesman_memorize_invoice "
                        + "WHERE id = " + rs.getInt("id"));
                    if (rs2.next()) {
                        txtSalesMan.setText(rs2.getString("sales_man"));
                        // Filling the text is followed by a hide queued on the JavaFX application
                        // thread, so the salesman popup ends up closed after the name is set.
                        Platform.runLater(() -> {
                            salesManAutoList.hide();
                        });
                    }
                } catch (SQLException ex) {
                    // Logged only, so a failed salesman lookup does not stop the customer, totals
                    // or detail rows from loading.
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                  //getting sales man finished
           
                  //getting customer 
                try (java.sql.Connection con3 = dbCon.getConnection()) {
                    // The customer column holds an id from tbl_customer, and the form shows that
                    // customer's name.
                    ResultSet rs3 = dbCon.csExecuteQuery(con3, "SELECT *  FROM tbl_customer WHERE id='" + rs.getInt("customer") + "'");
                    if (rs3.next()) {
                        txtCustomerName.setText(rs3.getString("name"));
                        Platform.runLater(() -> {
                            customerAutoList.hide();
                        });
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                //getting customer finished
       
                  if (rs.getString("charges") != null) {
                      
                      // getString is checked because JDBC's getDouble returns 0 for SQL NULL;
                      // without the check, an empty charge would show as a zero amount.
                      txtCharges.setText(hForm.getAmtVal(rs.getDouble("charges")).toPlainString());
                  }
                  
                  // A positive amount discount takes precedence, and only one discount field is
                  // filled. For example, discount 50 with discount_in_per 10 fills txtDiscount
                  // with 50. Discount 0 or NULL (read as 0) with discount_in_per 10 fills the
                  // percentage field with 10.
                  if (rs.getDouble("discount") <= 0) {
                      if (rs.getString("discount_in_per") != null) {
                          txtDiscountInPercentage.setText(hForm.getAmtVal(rs.getDouble("discount_in_per")).toPlainString());
                      }
                  } else {
                      if (rs.getString("discount") != null) {
                        txtDiscount.setText(hForm.getAmtVal(rs.getDouble("discount")).toPlainString());
                      }
                  }
                  // As with charges, the NULL check keeps a missing paid or tax value from being
                  // shown as 0.
                  if (rs.getString("paid") != null) {
                      txtPaidAmount.setText(hForm.getAmtVal(rs.getDouble("paid")).toPlainString());
                  }
                  if (rs.getString("tax") != null) {
                      txtTax.setText(hForm.getAmtVal(rs.getDouble("tax")).toPlainString());
                  }
                
             
                // We are getting data from invoice detail and add them to table
                try (java.sql.Connection con4 = dbCon.getConnection()) {
                    // Detail rows are matched on invoice_id and passed one at a time to
                    // textFieldInsideTableMemorize. With no ORDER BY, they arrive in whatever
                    // order the database returns them.
                    ResultSet rsGetInvoiceDetail = dbCon.csExecuteQuery(con4, "SELECT * FROM tbl_memorize_invoice_detail WHERE invoice_id = " + memorizeInvId);
                    while (rsGetInvoiceDetail.next()) {
                        textFieldInsideTableMemorize(rsGetInvoiceDetail);
                    }
                    
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
        
            
        }
             
             
    } catch (SQLException ex) {
         // A failure in the header query is only logged; any controls already filled keep their
         // values.
         Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
     }
     }
}
