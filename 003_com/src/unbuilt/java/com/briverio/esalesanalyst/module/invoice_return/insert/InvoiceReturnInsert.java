package com.briverio.esalesanalyst.module.invoice_return.insert;

import com.gluonhq.charm.down.Services;
import com.gluonhq.charm.down.plugins.ReceiptBillService;
import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextArea;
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
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.util.Pair;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

public class InvoiceReturnInsert {
    final private StackPane view;
    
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
    
    public HBox hbxbankdetails;
    private JFXTextField txtBank; 
    private JFXTextField txtSlipNo;
    private JFXTextField txtDiscription;
        
    private HBox hbxCusBarcode;
    private JFXTextField txtBarcode;
    private JFXTextField txtCustomerName;
    
    private VBox VbxTbl;
    private TableView<InvoiceReturnModel> tblInvoice;
    private TableColumn clmNo;
    private TableColumn clmItemName;
    private TableColumn clmBatchNo;
    private TableColumn clmQuantity;
    private TableColumn clmQuantityAvailable;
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
    private JFXButton btnSaveAndPrint;
    private JFXButton btnSave;
    private JFXButton btnDiscard;

    public StackPane root;    
    public Pane pane;

    public int invoiceId = 0;
    public String customerName;

    private Model model;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;    
    private Connection dbCon;

    
    public InvoiceReturnInsert(Model model){
        this.model = model;
         hView = new View(model);
         hTrans = new Trans(model);
         alerts = new Alerts(model);
         dbCon = new Connection(model);
         
        view = new StackPane();
        initUI(view);
    }

    private void initUI(StackPane view) {        
        view.setStyle("-fx-background-color: #DBE0E7");        
        
        //Main Border Pane
        bdrMain = new VBox(5);      
        bdrMain.setPadding(new Insets(10,20,10,20));
          
            //Main Top
            hbxHader = new HBox(10);
            hbxHader.setPadding(new Insets(0, 10, 0, 10));
            hbxHader.setStyle("-fx-background-color: white");
            
            //Main Center
            VbxHader = new VBox(8);
            VbxHader.setStyle("-fx-background-color: #fff");
            VBox.setVgrow(VbxHader, Priority.ALWAYS);

        
             hbxcombInviceType = new HBox(10);
                date = new JFXDatePicker();
                    date.setMaxWidth(Double.POSITIVE_INFINITY);
                    HBox.setHgrow(date, Priority.ALWAYS);
                    date.setPrefWidth(400);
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
                txtDescription = new JFXTextArea();
                    HBox.setHgrow(txtDescription, Priority.ALWAYS);
                    txtDescription.setDisable(true);
                    txtDescription.setPrefWidth(300);
                    txtDescription.setMinHeight(25);
                    txtDescription.setMaxHeight(25);                    
                txtSalesMan = new JFXTextField();
                    HBox.setHgrow(txtSalesMan, Priority.ALWAYS);
                    txtSalesMan.setPrefWidth(300);
            
            hbxbankdetails = new HBox(10);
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
                    txtBarcode.setDisable(true);
                txtCustomerName = new JFXTextField();
                    txtCustomerName.setEditable(true);
                    txtCustomerName.setPrefWidth(200);
                    txtCustomerName.setMaxWidth(1000);
                    HBox.setHgrow(txtCustomerName, Priority.ALWAYS);

            VbxTbl = new VBox();
                VBox.setVgrow(VbxTbl, Priority.ALWAYS);
                VbxTbl.setPadding(new Insets(-5, 00, 3, 00));
            tblInvoice = new TableView();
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
                txtTax = new JFXTextField();
                    HBox.setHgrow(txtTax, Priority.ALWAYS);
                    txtTax.setAlignment(Pos.CENTER);
                txtDiscountInPercentage = new JFXTextField();
                    HBox.setHgrow(txtDiscountInPercentage, Priority.ALWAYS);
                    txtDiscountInPercentage.setAlignment(Pos.CENTER);
                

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
                    

                    
            hbxbtnsavediscard = new HBox(10);
                hbxbtnsavediscard.setAlignment(Pos.CENTER_RIGHT);
                btnSaveAndPrint = new JFXButton(hTrans.trans("save_and_print"));
                btnSave = new JFXButton(hTrans.trans("save"));
                    btnSaveAndPrint.setMinWidth(100);
                    btnSaveAndPrint.getStyleClass().add("bigButton");
                btnDiscard = new JFXButton("Discard");

        labelhader = new Label(hTrans.trans("invoice_return"));
        
        date.setPromptText(hTrans.trans("a_return_date"));
        cboInvoiceType.setPromptText(hTrans.trans("invoice_type"));
        cboInvoiceType.setValue(hTrans.trans("retail"));
        cboInvoiceType.getItems().addAll(hTrans.trans("retail"),hTrans.trans("whole_sale"));
        txtDescription.setPromptText(hTrans.trans("description"));
        txtSalesMan.setPromptText(hTrans.trans("sales_man_optional"));
        cboInvoiceOn.setPromptText(hTrans.trans("a_invoice_on"));
        cboInvoiceOn.getItems().addAll(hTrans.trans("cash"),hTrans.trans("bank"));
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
        clmDiscount = new TableColumn(hTrans.trans("discount_in_per"));
        txtTotalAmount.setPromptText(hTrans.trans("total"));
        txtCharges.setPromptText(hTrans.trans("invoice_charges"));          
        txtAfterCharges.setPromptText(hTrans.trans("after_charges"));
        txtDiscountInPercentage.setPromptText(hTrans.trans("disc_in_%"));
        txtTax.setPromptText(hTrans.trans("tax"));
        txtDiscount.setPromptText(hTrans.trans("disc_in_amount"));
        txtPayable.setPromptText(hTrans.trans("returnable_amt"));
        txtPaidAmount.setPromptText(hTrans.trans("a_amount_returned"));
        txtTotalBalance.setPromptText(hTrans.trans("invoice_insert_balance"));        
        btnDiscard = new JFXButton(hTrans.trans("reset"));
        
        tblInvoice.setPlaceholder(new Label(hTrans.trans("no_content")));
      
        if("Urdu".equals(model.getLanguageName())) {
            VbxHader.setPadding(new Insets(24, 10, 10, 10));
            labelhader.getStyleClass().add("label_urdhader");
        } else {
            VbxHader.setPadding(new Insets(20, 10, 10, 10));
            labelhader.getStyleClass().add("label_hader");
        }
        labelhader.prefHeight(230);
                
        //Main Top
        hbxHader.getChildren().addAll(labelhader);

        //Main Center
        VbxHader.getStyleClass().add("component-spacing");
        VbxHader.getChildren().addAll(hbxcombInviceType,hbxbankdetails, hbxDatepicSaleMan, hbxCusBarcode,
        VbxTbl, hbxcharge, hbxbalance, hbxbtnsavediscard);
        
            hbxcombInviceType.getChildren().addAll(date, cboInvoiceOn, cboInvoiceType);
            hbxDatepicSaleMan.getChildren().addAll(txtDescription, txtSalesMan);
            hbxbankdetails.getChildren().addAll(txtBank, txtSlipNo, txtDiscription);            
            hbxCusBarcode.getChildren().addAll(txtBarcode, txtCustomerName);            
            VbxTbl.getChildren().addAll(tblInvoice);
            
                tblInvoice.getColumns().addAll(clmNo, clmItemName, clmBatchNo ,clmQuantityAvailable ,clmQuantity, clmPrice, clmTax, clmDiscount, clmTotal, clmComment, clmLocation, clmSelectRecord);
            
            hbxcharge.getChildren().addAll(txtTotalAmount, txtCharges, txtDiscountInPercentage, txtDiscount);
            hbxbalance.getChildren().addAll(txtTax, txtPayable, txtPaidAmount, txtTotalBalance);
            hbxbtnsavediscard.getChildren().addAll(btnSave, btnSaveAndPrint, btnDiscard);

        bdrMain.getChildren().addAll(hbxHader, VbxHader);        
        view.getChildren().addAll(bdrMain);
        
        //Discard Button is hidden and takes no space in the layout
        btnDiscard.setVisible(false);
        btnDiscard.managedProperty().bind(btnDiscard.visibleProperty());

       
        load();
    }  
    
    private void getInvoiceDetail() {
        Formatter formatter = new Formatter();
        
        try(java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT invoice_type, invoice_on, charges, discount, discount_in_per, tax, inv_description FROM tbl_invoice WHERE id = " + invoiceId + "");
            if(rs.next()) {
                txtDescription.setText(rs.getString("inv_description"));
                cboInvoiceType.setValue(rs.getString("invoice_type"));

                if (rs.getString("invoice_on").equals(hTrans.trans("cash"))) {
                        cboInvoiceOn.setValue( hTrans.trans("cash"));                       
                } else {
                        cboInvoiceOn.setValue( hTrans.trans("bank"));
                }
                
                if(rs.getDouble("discount") > 0) {
                    txtDiscount.setText(formatter.getAmtVal(rs.getDouble("discount")).toPlainString());    
                } else if ( rs.getDouble("discount_in_per") > 0 ) {
                    txtDiscountInPercentage.setText(formatter.getAmtVal(rs.getDouble("discount_in_per")).toPlainString());
                }
                cboInvoiceType.setDisable(true);
                cboInvoiceOn.setDisable(true);
                txtCharges.setText(formatter.getAmtVal(rs.getDouble("charges")).toPlainString());
                txtTax.setText(formatter.getAmtVal(rs.getDouble("tax")).toPlainString());

                textFieldInsideTable();
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        try(java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT tbl_bank.bank_name FROM tbl_bank, tbl_bank_statement WHERE tbl_bank_statement.bank_name = tbl_bank.id AND tbl_bank_statement.ids = '"+ invoiceId +"'");
            if (rs1.next()) {                    
                txtBank.setText(rs1.getString("bank_name"));
                txtBank.setDisable(true);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }
    
 //CALL getView Method is used here for main Root
    public StackPane getView() {
        return view;
    }
        
    
    private void salesmanAutoFill() {
        SQL sql = new SQL(model);
        
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT name FROM tbl_staff UNION SELECT sales_man FROM vew_salesman_name");
            while (rs.next()) {                    
                list.add(rs.getString("name"));
            }
            sql.setAutoList(txtSalesMan, list, null);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    
  
    private void textFieldInsideTable() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        ReturnValue retVal = new ReturnValue();
        InputRestrict input = new InputRestrict();
        ObservableList<InvoiceReturnModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
        
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT i.batch_no, i.qty, i.price, i.tax, i.discount, p.p_name, p.location, p.id, p.barcode FROM tbl_invoice_detail AS i INNER JOIN tbl_product AS p ON i.product_id = p.id WHERE i.invoice_id = '"+invoiceId+"'");
        
            while (rs.next()) {
                int productId = rs.getInt("id");
                Label lblBarcode = new Label();
                Label lblItemName = new Label();
                Label lblBatchNo = new Label();
                TextField txtReturnQty = new TextField();
                Label lblInvoiceQty = new Label();
                TextField txtPrice = new TextField();
                TextField txtTax = new TextField();
                TextField txtDiscount = new TextField();
                Label lblTotal = new Label();
                Label lblComment = new Label();
                Label lblLocation = new Label();
                

                txtDiscount.setDisable(true);
                txtTax.setDisable(true);
                MaterialDesignIconView btnDelete = new MaterialDesignIconView(MaterialDesignIcon.DELETE_FOREVER);
                 
                lblBarcode.setText(rs.getString("barcode"));
                lblItemName.setText(rs.getString("p_name"));
                lblBatchNo.setText(rs.getString("batch_no"));
                lblLocation.setText(rs.getString("location"));
                lblInvoiceQty.setText(formatter.getQtyVal(rs.getDouble("qty")).toPlainString());
                txtPrice.setText(formatter.getAmtVal(rs.getDouble("price")).toPlainString());
                txtTax.setText(formatter.getAmtVal(rs.getDouble("tax")).toPlainString());
                txtDiscount.setText(formatter.getAmtVal(rs.getDouble("discount")).toPlainString());
                
                input.setFloatingPointValidation(txtReturnQty);
                input.setFloatingPointValidation(txtPrice);
                input.setFloatingPointValidation(txtTax);
                input.setFloatingPointValidation(txtDiscount);

                //ADD_DATA_IN_THE_SYSTEM
                sel.add(new InvoiceReturnModel(productId, lblBarcode, lblItemName, lblBatchNo, txtReturnQty, lblInvoiceQty, txtPrice, txtTax, txtDiscount, lblTotal, lblLocation, lblComment, btnDelete));
                
                //CALCULATION_PART_STARTED_FROM_HERE
                //Return Quantity is verifying.....
                txtReturnQty.textProperty().addListener((observable, oldValue, newValue) -> {
                    //IF_RETURND_QTY_IS_LARGER_THAN_INVOICE_QTY_THEN_ALERT_WILL_SHOW
                    if(retVal.getValuDouble(txtReturnQty) > retVal.getValuDouble(lblInvoiceQty.getText())) {
                        if("English".equals(model.getLanguageName())) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + retVal.getValuDouble(lblInvoiceQty.getText()) + " quantity available");
                            txtReturnQty.clear();
                        } else {
                            alerts.showErrorAlertUrdu("", "\u0635\u0631\u0641 " + retVal.getValuDouble(lblInvoiceQty.getText()) + " \u0645\u0642\u062f\u0627\u0631 \u0645\u0648\u062c\u0648\u062f \u06c1\u06d2");
                            txtReturnQty.clear();
                        }
                    } else {    
                        double totalPrice = retVal.getValuDouble(txtReturnQty) * retVal.getValuDouble(txtPrice);
                        double result = (totalPrice * retVal.getValuDouble(txtTax)) / 100;
                        double afterTax = totalPrice + result;
                        double afterDiscount = (afterTax * retVal.getValuDouble(txtDiscount)) / 100; 

                        lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString()); 
                    }
                });
                
                //Return Quantity defaults to the invoice quantity
                if (!lblInvoiceQty.getText().isEmpty()) {
                        txtReturnQty.setText(lblInvoiceQty.getText());                                                           
                }


                double TotalAmount = 0;
                ObservableList<InvoiceReturnModel> sel1 = tblInvoice.getSelectionModel().getTableView().getItems();

                for (InvoiceReturnModel model1 : sel1) {
                    TotalAmount += (retVal.getValuDouble(model1.getClmTotal().getText()));
                    txtTotalAmount.setText(formatter.getAmtVal(TotalAmount).toPlainString());
                    txtAfterCharges.setText(formatter.getAmtVal(TotalAmount + retVal.getValuDouble(txtCharges)).toPlainString());
                }

                txtPrice.textProperty().addListener((observable, oldValue, newValue) -> {
                    double totalPrice = retVal.getValuDouble(txtReturnQty) * retVal.getValuDouble(txtPrice);
                    double result = (totalPrice * retVal.getValuDouble(txtTax)) / 100;
                    double afterTax = totalPrice + result;
                    double afterDiscount = (afterTax * retVal.getValuDouble(txtDiscount)) / 100; 

                    lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString()); 

                });

                //Tax_IN_the_Table_Fill_Value_and_Sum_of_Total_Product_in_the_Invoice
                txtTax.textProperty().addListener((observable, oldValue, newValue) -> {
                    //IF_RETURND_TAX_IS_LARGER_THAN_100_THEN_ALERT_WILL_SHOW
                    if(retVal.getValuDouble(txtTax) > 100) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("tax_not_graterthan_handred"));
                        txtTax.clear();
                    } else {
                    double totalPrice = retVal.getValuDouble(txtReturnQty) * retVal.getValuDouble(txtPrice);
                    double result = (totalPrice * retVal.getValuDouble(txtTax)) / 100;
                    double afterTax = totalPrice + result;
                    double afterDiscount = (afterTax * retVal.getValuDouble(txtDiscount)) / 100; 

                    lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString()); 
                    }
                });

                txtDiscount.textProperty().addListener((observable, oldValue, newValue) -> {                    
                    //IF_RETURND_Discount_IS_LARGER_THAN_100_THEN_ALERT_WILL_SHOW
                    if(retVal.getValuDouble(txtDiscount) > 100) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("discount_not_graterthan_handred"));
                        txtDiscount.clear();
                    } else {
                        double totalPrice = retVal.getValuDouble(txtReturnQty) * retVal.getValuDouble(txtPrice);
                        double result = (totalPrice * retVal.getValuDouble(txtTax)) / 100;
                        double afterTax = totalPrice + result;
                        double afterDiscount = (afterTax * retVal.getValuDouble(txtDiscount)) / 100; 

                        lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
                    }

                });

                txtDiscount.setOnKeyPressed((event) -> {
                    if (event.getCode() == KeyCode.TAB) {
                        btnDelete.requestFocus();
                    }
                });

                //Customer_Full_Charges_Will_be_Shown_here..
                txtCharges.textProperty().addListener((observable, oldValue, newValue) -> {  
                    txtAfterCharges.setText(formatter.getAmtVal(retVal.getValuDouble(txtCharges) + retVal.getValuDouble(txtTotalAmount)).toPlainString()); 
                });    

                lblTotal.textProperty().addListener((observable, oldValue, newValue) -> {  
                    double TotalAmount1 = 0;
                    ObservableList<InvoiceReturnModel> sel2 = tblInvoice.getSelectionModel().getTableView().getItems();

                    for (InvoiceReturnModel model1 : sel2) {
                        TotalAmount1 += (retVal.getValuDouble(model1.getClmTotal().getText()));
                        txtTotalAmount.setText(formatter.getAmtVal(TotalAmount1).toPlainString());
                        txtAfterCharges.setText(formatter.getAmtVal(TotalAmount1 + retVal.getValuDouble(txtCharges)).toPlainString());                    
                    }    
                });

                //OnClick_tblcolumn_delete_records_
                btnDelete.setOnMouseClicked((event) -> {                                      
                    int selRow = tblInvoice.getSelectionModel().getSelectedIndex();                       
                    tblInvoice.getItems().remove(selRow);                       

                        double totalAmountForDelete = 0;

                        int as = tblInvoice.getItems().size();                        
                        for (int i = 0; i < as; i++) {
                            InvoiceReturnModel model = (InvoiceReturnModel) tblInvoice.getItems().get(i);
                            totalAmountForDelete += retVal.getValuDouble(model.getClmTotal().getText());                        
                        }
                        txtTotalAmount.setText(formatter.getAmtVal(totalAmountForDelete).toPlainString());
                        txtAfterCharges.setText(formatter.getAmtVal(totalAmountForDelete + retVal.getValuDouble(txtCharges)).toPlainString());
                        if (tblInvoice.getItems().isEmpty()) {
                            cboInvoiceType.setDisable(false);
                            txtTotalAmount.clear();
                            txtAfterCharges.clear();
                            txtPayable.clear();
                        }                       
                });
            }
            tblInvoice.setItems(sel);

            TableViewSerialNo views = new TableViewSerialNo();
            clmNo.setCellFactory(views.new LineNumbersCellFactory());
            clmItemName.setCellValueFactory((new PropertyValueFactory("clmProduct")));
            clmBatchNo.setCellValueFactory((new PropertyValueFactory("clmBatchNo")));
            clmQuantity.setCellValueFactory((new PropertyValueFactory("clmQty")));
            clmPrice.setCellValueFactory((new PropertyValueFactory("clmPrice")));
            clmTotal.setCellValueFactory((new PropertyValueFactory("clmTotal")));
            clmSelectRecord.setCellValueFactory((new PropertyValueFactory("clmSelectRecord")));
            clmComment.setCellValueFactory((new PropertyValueFactory("clmComment")));
            clmLocation.setCellValueFactory((new PropertyValueFactory("clmLocation")));
            clmQuantityAvailable.setCellValueFactory((new PropertyValueFactory("clmQuantityAvailable")));
            clmTax.setCellValueFactory((new PropertyValueFactory("clmTax")));
            clmDiscount.setCellValueFactory((new PropertyValueFactory("clmDiscount")));            
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    private void otherVariableAction() {
        salesmanAutoFill();
        Func fn = new Func(model);
        SQL sql = new SQL(model);        
    
    fn.showDateOnClicked(date);
    sql.configDatePicker(date);
    date.setValue(LocalDate.now());

    cboInvoiceOn.setOnAction((event) -> {
        if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("cash")) {
            hbxbankdetails.setVisible(false);                
        } else if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("bank")) {
            hbxbankdetails.setVisible(true);
        }
    });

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
        
        //COMBINE_LOGIC
        //IF txtDiscount is empty THEN txtDiscountInPercentage is enabled, otherwise it is disabled
        txtDiscount.textProperty().addListener((observable, oldValue, newValue) -> {
            if (txtDiscount.getText().isEmpty()) {
                txtDiscountInPercentage.setDisable(false);
                //Discount Start Logic
                double value = rv.getValuDouble(txtTotalAmount)+ rv.getValuDouble(txtCharges) - rv.getValuDouble(txtDiscount);
                double result = (value * rv.getValuDouble(txtTax)) / 100;
                txtPayable.setText(formatter.getAmtVal(value + result).toPlainString());                

            } else {
                txtDiscountInPercentage.setDisable(true);

                // Discount End Logic
                double value = rv.getValuDouble(txtTotalAmount)+ rv.getValuDouble(txtCharges) - rv.getValuDouble(txtDiscount);
                double result = (value * rv.getValuDouble(txtTax)) / 100;
                txtPayable.setText(formatter.getAmtVal(value + result).toPlainString());  

            }
        });
             
        //CHANGE_CHARGES
        txtAfterCharges.textProperty().addListener((Observable observable) -> {
            if (rv.getValuDouble(txtDiscountInPercentage) == 0) {
                //Discount Start Logic
                double value = rv.getValuDouble(txtTotalAmount)+ rv.getValuDouble(txtCharges) - rv.getValuDouble(txtDiscount);
                double result = (value * rv.getValuDouble(txtTax)) / 100;
                txtPayable.setText(formatter.getAmtVal(value + result).toPlainString());
            } else {
                //DISCOUNT_IN_PERCENTAGE = CUSTOMERFILL / 100
                //Discount in Percentage Start Logic
                double discount_in_percentage = (rv.getValuDouble(txtAfterCharges)*rv.getValuDouble(txtDiscountInPercentage))/100;
                double value = rv.getValuDouble(txtAfterCharges) - discount_in_percentage;
                double result = (value * rv.getValuDouble(txtTax)) / 100;
                txtPayable.setText(formatter.getAmtVal(value + result).toPlainString());
            }   
        }); 

        //PAID_AMOUNT_LOGIC
            txtPaidAmount.textProperty().addListener((observable, oldValue, newValue) -> {
                txtTotalBalance.setText(formatter.getAmtVal(rv.getValuDouble(txtPayable)-rv.getValuDouble(txtPaidAmount)).toPlainString()); 
            });

        //PAYABLE_AMOUNT_LOGIC
        txtPayable.textProperty().addListener((observable, oldValue, newValue) -> {
            if(txtCustomerName.getText().isEmpty()) {
                txtPaidAmount.setText(formatter.getAmtVal(rv.getValuDouble(txtPayable)).toPlainString());
            }
            txtTotalBalance.setText(formatter.getAmtVal(rv.getValuDouble(txtPayable) - rv.getValuDouble(txtPaidAmount)).toPlainString());
        });

            //COMBINE_LOGIC_FOR_DISCOUNT_IN_PERCENTAGE
            txtDiscountInPercentage.textProperty().addListener((observable, oldValue, newValue) -> {

            if (rv.getValuDouble(txtDiscountInPercentage) == 0) {
                txtDiscount.setDisable(false);
                //Discount Start Logic
                double value = rv.getValuDouble(txtTotalAmount) + rv.getValuDouble(txtCharges) - rv.getValuDouble(txtDiscount);
                double result = (value * rv.getValuDouble(txtTax)) / 100;
                txtPayable.setText(formatter.getAmtVal(value + result).toPlainString());
            } else {
                txtDiscount.setDisable(true);                            

                // Discount in Percentage Start Logic = DISCOUNT IN PERECNTAGE -- 1/100 // AFTERCHARGE.
                double discount_in_percentage = (rv.getValuDouble(txtAfterCharges)*rv.getValuDouble(txtDiscountInPercentage))/100;
                double value = rv.getValuDouble(txtAfterCharges) - discount_in_percentage;
                double result = (value * rv.getValuDouble(txtTax)) / 100;
                txtPayable.setText(formatter.getAmtVal(value + result).toPlainString());
            }
            });  

            //COMBINE_LOGIC_FOR_TAX
            txtTax.textProperty().addListener((observable, oldValue, newValue) -> {
            if (rv.getValuDouble(txtDiscount) != 0) {

                //Tax Start Logic If Discount is != 0
                double value = (rv.getValuDouble(txtTotalAmount) + rv.getValuDouble(txtCharges)) - rv.getValuDouble(txtDiscount);
                double result = (value * rv.getValuDouble(txtTax)) / 100;
                txtPayable.setText(formatter.getAmtVal(value + result).toPlainString());

            } else if (rv.getValuDouble(txtDiscountInPercentage) != 0) {

                //Tax Start Logic If DiscountInPercentage is  != 0
                double discount_in_percentage = (rv.getValuDouble(txtAfterCharges)*rv.getValuDouble(txtDiscountInPercentage))/100;
                double value = rv.getValuDouble(txtAfterCharges) - discount_in_percentage;
                double result = (value * rv.getValuDouble(txtTax)) / 100;
                txtPayable.setText(formatter.getAmtVal(value + result).toPlainString()); 

            } else if (rv.getValuDouble(txtCharges) != 0) {

                //Tax Start Logic, If Discount all are equal to zero
                double result = (rv.getValuDouble(txtAfterCharges) * rv.getValuDouble(txtTax)) / 100;
                txtPayable.setText(formatter.getAmtVal(rv.getValuDouble(txtAfterCharges) + result).toPlainString());

            }else if (rv.getValuDouble(txtTax) != 0) {

                //Tax Start Logic, If Discount all are equal to zero
                double result = (rv.getValuDouble(txtAfterCharges) * rv.getValuDouble(txtTax)) / 100;
                txtPayable.setText(formatter.getAmtVal(rv.getValuDouble(txtAfterCharges) + result).toPlainString());

            } else { // else condition is used when txtDiscount, txtDiscountInPercentage, txtCharges and txtTax = 0
                txtPayable.setText(formatter.getAmtVal(rv.getValuDouble(txtAfterCharges)).toPlainString());
            } 
            }); 

            //SAVE_ACTION
            btnSave.setOnAction((event) -> {                        
                savePrintInvoice(false);
            });

            //SAVE_AND_PRINT_ACTION
            btnSaveAndPrint.setOnAction((event) -> {                       
                savePrintInvoice(true);
            });
        
            fn.getTForRead(tblInvoice, "tblNewInvoiceReturn");
            fn.getTForWrite(tblInvoice, "tblNewInvoiceReturn");
    }
    
    private boolean isNotFieldsEmpty() {
        
        if (    date.getValue() == null
                || cboInvoiceOn.getSelectionModel().getSelectedItem() == null
                || txtBank.getText().isEmpty()
                || tblInvoice.getItems().isEmpty()
                || !tblInvoice.getItems().isEmpty()                
                || txtPaidAmount.getText().isEmpty()
            ) {
            String message = "";
            int num = 0;
            
            if (date.getValue() == null) {
                message += ++num + ". " + date.getPromptText() + "\n";
            }
            if (cboInvoiceOn.getSelectionModel().getSelectedItem() == null) {
                message += ++num + ". " + cboInvoiceOn.getPromptText() + "\n";
            }

            if(cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("bank") && txtBank.getText().isEmpty()) {
                message += ++num + ". " + txtBank.getPromptText() + "\n";
            }
            
            if(tblInvoice.getItems().isEmpty()) {
                message += ++num + hTrans.trans("at_least_one_product") + "\n";             
            } else {                
                Pair<Integer, String> pair = isTableViewNotFieldsEmpty(num);
                num = pair.getKey();
                message += pair.getValue();
            }            
            if (txtPaidAmount.getText().isEmpty()) {
                message += ++num + ". " + txtPaidAmount.getPromptText() + "\n";
            }
            
            if (message.isEmpty()) {
                return true;
            }                        
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
            return false;
        }
        return true;
    }
    
    private Pair<Integer, String> isTableViewNotFieldsEmpty(int num) {
        ObservableList<InvoiceReturnModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            int rows = sel.size();

        String message = "";

        for (int j = 0; j < rows; j++) {
            InvoiceReturnModel model = (InvoiceReturnModel) sel.get(j);

            if (model.getClmQty().getText().isEmpty() || model.getClmPrice().getText().isEmpty()) {
                if (model.getClmQty().getText().isEmpty()) {
                    message += ++num + ". " + clmQuantity.getText() + "\n";
                }
                if (model.getClmPrice().getText().isEmpty()) {
                    message += ++num + ". " + clmPrice.getText() + "\n";
                }                    
            }                
        }
        return new Pair(num, message);
    }
    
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
            txtDescription.clear();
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
    
    private void load() {
        btnDiscard.setOnAction((event) -> {
            clearFields(true);
        });
        
        hView.buttonShortcut(btnSave, null, btnSaveAndPrint, null, null, null);

        otherVariableAction();
        //GET_INVOICE_DETAIL
        Platform.runLater(() -> {
            txtCustomerName.setText(customerName);
            txtCustomerName.setDisable(true);
            getInvoiceDetail();            
        });
    }
    
    private void customerLedger() {
        
        try {
            SQL sql = new SQL(model);
            ReturnValue ret_Val = new ReturnValue();

            int cutomerId = sql.getEntityId("tbl_customer", "name =" + sql.getPString(txtCustomerName));
            // CUSTOMER LEDGER
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_customer_ledger(customer_id, date, description, amount, ids) VALUES (?,?,?,?,?)");
            
            if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("cash")) {
                ps.setInt(1, cutomerId);
                ps.setString(2, date.getValue().toString());
                ps.setString(3, "Invoice Return # "+ invoiceId +" (Cash)");
                ps.setDouble(4, -ret_Val.getValuDouble(txtTotalBalance.getText()));
                ps.setString(5, "IRC"+ invoiceId +"");
                ps.executeUpdate();
                ps.getConnection().close();
            } else {
                ps.setInt(1, cutomerId);
                ps.setString(2, date.getValue().toString());
                ps.setString(3, "Invoice Return # "+ invoiceId +" (Bank)");
                ps.setDouble(4, -ret_Val.getValuDouble(txtTotalBalance.getText()));
                ps.setString(5, "IRB"+ invoiceId +"");
                ps.executeUpdate();
                ps.getConnection().close();
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    private void bankLedger() {
        SQL sql = new SQL(model);
        ReturnValue ret_Val = new ReturnValue();

        int bankId = sql.getEntityId("tbl_bank","bank_name =" + sql.getPString(txtBank));
        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_bank_statement(date, ids, bank_name, slip, payment_in, payment_out, description) VALUES (?,?,?,?,?,?,?)");
            ps.setString(1, date.getValue().toString());
            ps.setInt(2, invoiceId);
            ps.setString(3, String.valueOf(bankId));
            ps.setString(4, txtSlipNo.getText());
            ps.setInt(5, 0);
            ps.setDouble(6, ret_Val.getValuDouble(txtPaidAmount));
            ps.setString(7, "Invoice Return # "+ invoiceId);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    private void cashRegister() {
        ReturnValue val = new ReturnValue();
        SQL sql = new SQL(model);
        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_cash_register(description, payment_in, payment_out, date, ids) VALUES (?,?,?,?,?)");
            ps.setString(1, "Invoice Return # "+ invoiceId);
            ps.setInt(2, 0);
            ps.setDouble(3, val.getValuDouble(txtPaidAmount));
            ps.setString(4, date.getValue().toString());
            ps.setString(5, "IRC"+invoiceId);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    private void saveInvoiceDetails() {                        
        ReturnValue ret_Val = new ReturnValue();
        SQL sql = new SQL(this.model);
        
        try {                
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_invoice_return_detail(invoice_id, qty, price, amt,batch_no,tax,comment,product_id, discount) VALUES (?,?,?,?,?,?,?,?,?)");                                                              
            ObservableList<InvoiceReturnModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            int rowCount = sel.size();


            for (int i = 0; i < rowCount; i++) {
                InvoiceReturnModel model = (InvoiceReturnModel) sel.get(i);

                ps.setInt(1, invoiceId);
                ps.setString(2, model.getClmQty().getText());
                ps.setDouble(3, ret_Val.getValuDouble(model.getClmPrice()));
                ps.setDouble(4, ret_Val.getValuDouble(model.getClmTotal().getText()));

                ps.setString(5, model.getClmBatchNo().getText());
                ps.setDouble(6, ret_Val.getValuDouble(model.getClmTax().getText()));                
                ps.setString(7, model.getClmComment().getText());                
                ps.setInt(8, model.getProductId());
                ps.setDouble(9, ret_Val.getValuDouble(model.getClmDiscount().getText()));
                ps.addBatch();
              }
              ps.executeBatch();
              ps.getConnection().close();
            } catch (SQLException ex) {
              Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    private void updateStock() {
        SQL sql = new SQL(this.model);
        ReturnValue ret_Val = new ReturnValue();        
        
        try {                
            ObservableList<InvoiceReturnModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            int rowCount = sel.size();            
            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_product SET qty=? Where id =?");                                                              
            
            for (int i = 0; i < rowCount; i++) {
                InvoiceReturnModel model = (InvoiceReturnModel) sel.get(i);
                        
                try (java.sql.Connection con = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_product WHERE id =" + model.getProductId() + "");
                    while (rs.next()) {
                        double product_Wise_quantity = rs.getDouble("qty");
                        double total_Quantity = product_Wise_quantity + ret_Val.getValuDouble(model.getClmQty().getText());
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
    
    private void insertCompleteStock(int invoiceId) {
        
        SQL sql = new SQL(this.model);        
        ReturnValue rv = new ReturnValue();
        double perPrice;
        
        try {
            ObservableList<InvoiceReturnModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();

            int rowCount = sel.size();            
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_stock(date, batch_no, quantity, expiry_date, expiry_status,stock_type, product_id,description, balance, pur_price) VALUES (?,?,?,?,?,?,?,?,?,?)");
            
            for (int i = 0; i < rowCount; i++) {
                InvoiceReturnModel model = (InvoiceReturnModel) sel.get(i);
                
                perPrice = 0;
                        
                try (java.sql.Connection con = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT CASE WHEN SUM(balance) > 0 and SUM(quantity) > 0 THEN SUM(balance) / SUM(quantity) ELSE 1 * SUM(balance) END as total FROM tbl_stock WHERE product_id = '" + model.getProductId() + "' AND batch_no = " + sql.getPString(model.getClmBatchNo()));
                    if(rs.next()) {
                        perPrice = rs.getDouble("total");
                    }
                }
                ps.setString(1, date.getValue().toString());
                ps.setString(2, model.getClmBatchNo().getText());
                ps.setDouble(3, rv.getValuDouble(model.getClmQty()));
                ps.setNull(4, Types.DATE);
                ps.setString(5, "OFF");
                ps.setString(6, "Invoice Return");
                ps.setInt(7, model.getProductId());
                ps.setString(8, "# "+ invoiceId);
                ps.setDouble(9, perPrice * rv.getValuDouble(model.getClmQty()));
                ps.setDouble(10, perPrice);
                ps.addBatch();                
            }
            ps.executeBatch();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }        
    }

    private boolean isCustomerIsExit() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_customer WHERE name=" + sql.getPString(txtCustomerName));
            if(rs.next()) {
                return true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    private boolean isBankIsExit() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_bank WHERE bank_name =" + sql.getPString(txtBank));
            if(rs.next()) {
                return true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    private boolean isSalesManIsExit() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_staff WHERE name =" + sql.getPString(txtSalesMan));
            if (rs.next()) {
                return true;
            }
            if (txtSalesMan.getText().isEmpty()) {
                return true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }
    
    
    
 

        
    private void saveWhenCustomerIsEmpty(boolean printStatus) {        
        ReturnValue retVal = new ReturnValue();

        if(txtSalesMan.getText().isEmpty() && !isSalesManIsExit()) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("salesman_not_exit"));
        }  else  {            
            if (!saveInvoice()) {
                return;
            }
            saveInvoiceDetails();                    

            if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("bank") && retVal.getValuDouble(txtPaidAmount) != 0) {
                bankLedger();
            } else if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("cash") && retVal.getValuDouble(txtPaidAmount) != 0) {
                cashRegister();
            }
            updateStock();
            insertCompleteStock(invoiceId);
            if (retVal.getValuDouble(txtTotalBalance) != 0.00) {
                customerLedger();
            }
            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
            if(printStatus) {
                LoadingBar loadingBar = new LoadingBar(model);
                view.getChildren().add(loadingBar.getView());
                loadingBar.task(view, () -> {
                    createInvoiceBill();
                });
            }

            clearFields(false);
            pane.setVisible(false);
            root.getChildren().remove(view);

            model.getBtnRefresh().fire();
        } 
    }
    
    private void saveWhenCustomerNotEmpty(boolean printStatus) {
        ReturnValue retVal = new ReturnValue();

        if (txtSalesMan.getText().isEmpty() && !isSalesManIsExit()) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("salesman_not_exit"));
        } else {
            if (!saveInvoice()) {
                return;
            }
            saveInvoiceDetails();
                
            if (retVal.getValuDouble(txtTotalBalance) != 0.00) {
                customerLedger();
            }

            if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("bank") && retVal.getValuDouble(txtPaidAmount) != 0) {
                bankLedger();
            } else if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("cash") && retVal.getValuDouble(txtPaidAmount) != 0) {
                cashRegister();
            }
            updateStock();
            insertCompleteStock(invoiceId);

            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));

            if (printStatus) {
                LoadingBar loadingBar = new LoadingBar(model);
                view.getChildren().add(loadingBar.getView());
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
    
    private void savePrintInvoice(boolean printStatus) {
        ReturnValue retVal = new ReturnValue();
            if (isNotFieldsEmpty()) {
                
                if(txtCustomerName.getText().isEmpty() && retVal.getValuDouble(txtTotalBalance) != 0) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("save_invoice_is_zero"));
                } else if(cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("bank") && !isBankIsExit()) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("bank_not_exit"));
                } else if (txtCustomerName.getText().isEmpty()) {
                    if (cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("bank")) {
                        if (compareBankCash()) {                
                            saveWhenCustomerIsEmpty(printStatus);
                        }
                    } else {
                        if(compareCash()) {
                            saveWhenCustomerIsEmpty(printStatus);
                        }
                    }
                } else if (isCustomerIsExit()) {
                    if(cboInvoiceOn.getSelectionModel().getSelectedItem() == hTrans.trans("bank")) {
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
    
    private boolean compareBankCash() {
        ReturnValue rv = new ReturnValue();

        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        double cashInBank = 0, paymentInBank = 0, paymentOutBank = 0;
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_bank_statement,tbl_bank WHERE tbl_bank_statement.bank_name=tbl_bank.id AND tbl_bank.bank_name =" + sql.getPString(txtBank));
            while (rs1.next()) {
                paymentInBank += rs1.getFloat("payment_in");
                paymentOutBank += rs1.getFloat("payment_out");
            }
            rs1.close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        cashInBank = paymentInBank - paymentOutBank;

        //BALANCE_IN_BANK_CASH_COMPARE
        if (rv.getValuDouble(txtPaidAmount) > cashInBank) {
            if ("English".equals(model.getLanguageName())) {
                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + formatter.getAmtVal(cashInBank).toPlainString() + " cash in bank avaialable");
            } else {
                alerts.showErrorAlertUrdu("", " \u0628\u06cc\u0646\u06a9 \u0645\u06cc\u06ba \u0635\u0631\u0641 '" + formatter.getAmtVal(cashInBank).toPlainString() + "' \u0631\u0642\u0645 \u0645\u0648\u062c\u0648\u062f \u06c1\u06d2");
            }
            return false;
        }
        return true;
    }
    
    private boolean compareCash() {
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();

        double cashIn = 0, paymentIn = 0, paymentOut = 0;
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
        cashIn = paymentIn - paymentOut;

        //BALANCE_CASH_COMPARE
        if (rv.getValuDouble(txtPaidAmount) > cashIn) {
            if ("English".equals(model.getLanguageName())) {
                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + formatter.getAmtVal(cashIn).toPlainString() + " cash  avaialable");
            } else {
                alerts.showErrorAlertUrdu("", "\u0635\u0631\u0641 '" + formatter.getAmtVal(cashIn).toPlainString() + "' \u0631\u0642\u0645 \u0645\u0648\u062c\u0648\u062f \u06c1\u06d2");
            }
            return false;
        }
        return true;
    }
        
    private boolean saveInvoice() {

        try {
            SQL sql = new SQL(model);
            String salesManID = null;
            String salesMan = null;
            
            try (java.sql.Connection con = dbCon.getConnection()) {
                ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_staff WHERE name = " + sql.getPString(txtSalesMan));
                if (rs1.next()) {
                    salesManID = rs1.getString("id");
                } else if (!txtSalesMan.getText().isEmpty()) {
                    salesMan = txtSalesMan.getText();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            int cutomerId = sql.getEntityId("tbl_customer", "name =" + sql.getPString(txtCustomerName));
            
            ReturnValue ret_Val = new ReturnValue();
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_invoice_return(invoice_id, date, customer, sales_man,sales_man_id,paid, balance, total, items, charges, discount,discount_in_per,payable,invoice_type,invoice_on, inv_time, tax, inv_description) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            ObservableList<InvoiceReturnModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();

            int row_Count = sel.size(); //Total Rows of Table Added inside it.
                ps.setInt(1, invoiceId);
                ps.setString(2, date.getValue().toString());
                ps.setString(3, String.valueOf(cutomerId));

                ps.setString(4, salesMan);
                ps.setString(5, salesManID);
                ps.setDouble(6, ret_Val.getValuDouble(txtPaidAmount));
                ps.setDouble(7,ret_Val.getValuDouble(txtTotalBalance));
                ps.setDouble(8, ret_Val.getValuDouble(txtTotalAmount));
                ps.setString(9,String.valueOf(row_Count));
                ps.setDouble(10, ret_Val.getValuDouble(txtCharges));
                ps.setDouble(11, ret_Val.getValuDouble(txtDiscount));
                ps.setDouble(12, ret_Val.getValuDouble(txtDiscountInPercentage));

                ps.setDouble(13, ret_Val.getValuDouble(txtPayable));
                ps.setString(14, ret_Val.getValInString(cboInvoiceType.getSelectionModel().getSelectedItem()));
                ps.setString(15, ret_Val.getValInString(cboInvoiceOn.getSelectionModel().getSelectedItem()));


                ps.setTime(16, Time.valueOf(LocalTime.now()));  
                ps.setDouble(17, ret_Val.getValuDouble(txtTax));
                ps.setString(18, txtDescription.getText());                                

                ps.executeUpdate();
                ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            return false;
        }
        return true;
    }
    
            public void createInvoiceBill() {
               
                try(java.sql.Connection con = dbCon.getConnection()) {
                    SQL sql = new SQL(model);
                    
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT invoice_report_status FROM tbl_setting WHERE invoice_report_status IS NOT NULL");
                    if(rs.next()) {
                        String invoiceNo =  String.valueOf(invoiceId); 

                        if(rs.getString("invoice_report_status").equals(hTrans.trans("a4_invoice"))) {

                            InvoiceReturnDetailModel invoice_Model = null;                       
                            String qury  = "SELECT i.invoice_id, i.date, i.payable, CASE WHEN c.name IS NULL THEN '' ELSE c.name END AS name, CASE WHEN c.area IS NULL THEN '' ELSE c.area END AS area, c.id AS c_id FROM tbl_invoice_return AS i LEFT JOIN tbl_customer AS c ON i.customer = c.id WHERE i.invoice_id = " + invoiceNo;

                            try(java.sql.Connection con1 = dbCon.getConnection()) {
                                ResultSet rs1 = dbCon.csExecuteQuery(con1, qury);
                                while (rs1.next()) {
                                    int invNo = rs1.getInt("invoice_id");
                                    LocalDate date = sql.getDateFormat(rs1, "date");
                                    String customer = rs1.getString("name");
                                    String area = rs1.getString("area");
                                    double totalBill = rs1.getDouble("payable");

                                    invoice_Model = new InvoiceReturnDetailModel(invNo, date, customer,area, totalBill, null, null);
                                }
                            }

                                InvoiceReturnDetailReport detailReport = new InvoiceReturnDetailReport(model, invoice_Model, null, null, null);
                                detailReport.reportGenerate();
                        } else {

                            //COMMON_PARAMETERS and Other Setting 
                            Services.get(ReceiptBillService.class).ifPresent(t -> {
                                t.setModel(model);

                                String reportName = "";
                                String customerName = txtCustomerName.getText();

                                int customerId = 0;
                                try (java.sql.Connection con1 = dbCon.getConnection()) {
                                    ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT id FROM tbl_customer WHERE name = " + sql.getPString(customerName) + "");
                                    if (rs1.next()) {
                                        customerId = rs1.getInt("id");

                                    }
                                } catch (SQLException ex) {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                }

                                Map parameters = new HashMap<>();

                                //Common_parameters                             
                                parameters.put("invoiceNo", invoiceNo);
                                parameters.put("customerName", customerName);

                                //BALANCE CALCULATION                            
                                calculateBalance(parameters, customerId, invoiceNo);
                                //DETECT_PRINTER
                                PrintService printServices = PrintServiceLookup.lookupDefaultPrintService();
                                if (printServices.getName().contains("CognitiveTPG Receipt")) {
                                    if ("English".equals(model.getLanguageName())) {
                                        reportName = "InvoiceReturnReceiptEng1.jasper";
                                    } else {
                                        reportName = "InvoiceReturnReceiptUrdu1.jasper";
                                    }
                                } else {
                                    if ("English".equals(model.getLanguageName())) {
                                        reportName = "InvoiceReturnReceiptEng.jasper";
                                    } else {
                                        reportName = "InvoiceReturnReceiptUrdu.jasper";
                                    }
                                }

                                //INVOCING_BILL_REPORT
                                t.invoiceReturn(reportName, parameters, getTableList(invoiceNo), invoiceNo);

                            });

                        }  
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(InvoiceReturnInsert.class.getName()).log(Level.SEVERE, null, ex);
                }
                            
            }
            
            
            private void calculateBalance(Map parameters, int customerId, String invoiceNo) {
                    
                Formatter formatter = new Formatter();
                
                //total calculation
                String date = "";                
                SQL sql = new SQL(model);
                double totalAmount = 0, paidAmount = 0, charges = 0, discount = 0, tax = 0,  payable = 0, balance = 0, afterChares = 0;
                double previousBalance = calcPreviousBalance(customerId, invoiceNo);
                try(java.sql.Connection con = dbCon.getConnection()) {
                    String qury = "SELECT * FROM tbl_invoice_return WHERE invoice_id='"+ invoiceNo +"'";

                    ResultSet rs = dbCon.csExecuteQuery(con, qury);

                    while (rs.next()) {
                        date = sql.getDateFormateForReceipt(rs, "date", "inv_time");
                        totalAmount = rs.getDouble("total");
                        paidAmount = rs.getDouble("paid");
                        charges = rs.getDouble("charges");
                        payable = rs.getDouble("payable");
                        tax = rs.getDouble("tax");
                        afterChares = totalAmount + charges;

                        if(rs.getDouble("discount") <= 0) {
                            discount = ((afterChares * rs.getDouble("discount_in_per")) / 100);
                            balance = previousBalance - (payable - paidAmount);
                        } else {
                            discount = (rs.getDouble("discount"));                        
                            balance = previousBalance - (payable - paidAmount);
                        }
                    }

                    parameters.put("inv_date", date);
                    parameters.put("totalAmt", formatter.getAmtVal(totalAmount).toPlainString());
                    parameters.put("pervious_bal", formatter.getAmtVal(previousBalance).toPlainString());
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
            
            private double calcPreviousBalance(int customerId, String invoiceId) {
                
                double totalBalance = 0;               
                String oprationledgerId = "= 0";

                    try (java.sql.Connection con = dbCon.getConnection()) {
                        ResultSet rs2 = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_customer_ledger");
                        while(rs2.next()) {
                            if(rs2.getString("description").equals("Invoice Return # "+ invoiceId +" (Cash)") || rs2.getString("description").equals("Invoice Return # "+ invoiceId +" (Bank)")) {
                                oprationledgerId = " < "+ rs2.getInt("id");
                                break;
                            } else {
                                oprationledgerId = " <= "+ rs2.getInt("id");
                            }
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }

                String qry1 = "SELECT amount FROM tbl_customer_ledger WHERE customer_id = "+ customerId +" AND id "+ oprationledgerId +"";

                try (java.sql.Connection con = dbCon.getConnection()) {
                    ResultSet rs2 = dbCon.csExecuteQuery(con, qry1);
                    while(rs2.next()) {
                        totalBalance += rs2.getDouble("amount");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                return totalBalance;
            }
            
            
            
            
            
            private List<InvoiceReturnOverallModel> getTableList(String invoiceNo) {
                List<InvoiceReturnOverallModel> list = new ArrayList<>();
                
                Formatter formatter = new Formatter();

                String qury = "SELECT i.qty, i.price, p.p_name, i.amt, i.tax, i.discount FROM tbl_invoice_return_detail AS i INNER JOIN tbl_product AS p ON i.product_id = p.id WHERE i.invoice_id='"+ invoiceNo +"' ";

                try(java.sql.Connection con = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con, qury);
                    while (rs.next()) {                       
                        double qty = rs.getDouble("qty");
                        double price = rs.getDouble("price");
                        double amt = rs.getDouble("amt");
                        double tax = rs.getDouble("tax");
                        double discount = rs.getDouble("discount");
                        String productName = rs.getString("p_name");

                        InvoiceReturnOverallModel product_Wise_invoice = new InvoiceReturnOverallModel(productName, formatter.getQtyVal(qty).toPlainString(), formatter.getAmtVal(price).toPlainString(), formatter.getAmtVal(tax).toPlainString(), formatter.getAmtVal(discount).toPlainString(), formatter.getAmtVal(amt).toPlainString());  

                        list.add(product_Wise_invoice);
                    } 
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                return list;
            }
            

    private class ButtonCell extends TableCell<InvoiceReturnModel, Boolean> {
    final JFXButton cellButton = new JFXButton("Delete");
    ObservableList<InvoiceReturnModel> removeSelectedRow = FXCollections.observableArrayList();
    
        ButtonCell() {

            cellButton.setOnAction((t) -> {

            InvoiceReturnModel currentPerson = (InvoiceReturnModel) getTableView().getItems().get(getIndex());
            removeSelectedRow.remove(currentPerson);
            });
        }
            //Display button if the row is not empty
            @Override
            protected void updateItem(Boolean t, boolean empty) {
                super.updateItem(t, empty);
                if (!empty) {
                    setGraphic(cellButton);
                    
                }
            }
        }

    
    

}
