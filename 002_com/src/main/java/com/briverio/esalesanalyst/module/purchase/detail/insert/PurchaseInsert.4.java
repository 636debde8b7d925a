package com.briverio.esalesanalyst.module.purchase.detail.insert;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXTextField;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.TextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.CalcPriceOrTotal;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.InputRestrict;
import com.briverio.esalesanalyst.helper.LineNumbersCellFactory;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyEvent;

import one.jpro.platform.treeshowing.TreeShowing;

public class PurchaseInsert
{
    public JFXComboBox<Integer> cboOrderNo;
    private JFXTextField txtBarcode;
    private TableView<PurchaseInsertModel> tblPurchase;
    private TableColumn<PurchaseInsertModel, Integer> clmSrNo;
    private TableColumn<PurchaseInsertModel, TextField> clmLocation;
    private TableColumn<PurchaseInsertModel, Label> clmBarCode;
    private TableColumn<PurchaseInsertModel, Label> clmProduct;
    private TableColumn<PurchaseInsertModel, TextField> clmSize;
    private TableColumn<PurchaseInsertModel, TextField> clmBatchNo;
    private TableColumn<PurchaseInsertModel, ComboBox<String>> clmUom;
    private TableColumn<PurchaseInsertModel, JFXDatePicker> clmExpiryDate;
    private TableColumn<PurchaseInsertModel, TextField> clmPurchasePrice;
    private TableColumn<PurchaseInsertModel, Label> clmBookedQuantity;
    private TableColumn<PurchaseInsertModel, TextField> clmRecQty;
    private TableColumn<PurchaseInsertModel, TextField> clmAmount;
    private TableColumn<PurchaseInsertModel, TextField> clmMargin;
    private TableColumn<PurchaseInsertModel, TextField> clmRetailPrice;
    private TableColumn<PurchaseInsertModel, TextField> clmWholeSalePrice;
    private TableColumn<PurchaseInsertModel, TextField> clmComment;
    private TableColumn<PurchaseInsertModel, TextField> clmSalesTax;
    private TableColumn<PurchaseInsertModel, TextField> clmWithholdingTax;
    private TableColumn<PurchaseInsertModel, Label> clmTotal;
    private TableColumn<PurchaseInsertModel, MaterialDesignIconView> clmAction;
    private TextField txtTotalAmount;
    
    int tableIdCounter = 1;
    private final Model model;
    private final DbConnection dbCon;  
    
    static class Ref{
        private JFXAutoCompletePopup<String> batchNoAutoList  = null;
    }
    
    
    
    private void getOrderDetailByProduct(int productId)
    {
        SQL sql = new SQL(model);
        Func fn = new Func(model);
        InputRestrict input = new InputRestrict();
        ReturnValue rv = new ReturnValue();
        Formatter formatter = new Formatter();
        
        ObservableList<PurchaseInsertModel>  sel =
                tblPurchase.getSelectionModel().getTableView().getItems();           

        TextField txtLocation = new TextField();
        Label lblBarcode = new Label();
        Label lblProduct = new Label();
        TextField txtBatch = new TextField();
        ComboBox<String> cbxUom = new ComboBox<>();
        TextField txtSize = new TextField();
        txtSize.setText("1");
        JFXDatePicker dpkExpiryDate = new JFXDatePicker();
        sql.configDatePicker(dpkExpiryDate);
        fn.showDateOnClicked(dpkExpiryDate);
        TextField txtPurPrice = new TextField();
        Label lblBkdQty = new Label();
        TextField txtRecQty = new TextField();
        TextField txtAmount = new TextField();
        TextField txtMargin = new TextField();
        txtMargin.setEditable(false);
        txtMargin.setFocusTraversable(false);
        TextField txtRetail = new TextField();
        TextField txtWholeSale = new TextField();
        TextField txtComment = new TextField();
        TextField txtSalesTax = new TextField();
        TextField txtWithholdingTax = new TextField();
        Label lblTotal = new Label();
        
        getProductUom(productId, cbxUom);
        
        try(
            Connection con = dbCon.getConnection()
        ){
            ResultSet rs = dbCon.csExecuteQuery(con,
                    "SELECT id, location, p_name, barcode, category_name, product_type FROM tbl_product AS p "
                    + "LEFT JOIN tbl_uom AS u "
                    + "ON p.uom = u.id "
                    + "where p.id = '"+productId+"'");
                while(rs.next()){
                    
                    MaterialDesignIconView btnDelete = new MaterialDesignIconView(MaterialDesignIcon.DELETE_FOREVER);
                    
                    txtLocation.setText(rs.getString("location"));
                    lblBarcode.setText(rs.getString("barcode"));
                    lblProduct.setText(rs.getString("p_name"));
                    if(rs.getString("product_type").equals("Without Batch")){
                       txtBatch.setDisable(true);
                       fn.switchFocus(
                               tblPurchase, txtBarcode,
                               new DatePicker[]{dpkExpiryDate}, txtRecQty,
                               txtBatch, txtPurPrice, txtRecQty,
                               txtAmount, txtRetail, txtWholeSale,
                               txtComment);
                    } else{
                        fn.switchFocus(
                            tblPurchase, txtBarcode,
                            new DatePicker[]{dpkExpiryDate}, txtBatch,
                            txtBatch, txtPurPrice, txtRecQty,
                            txtAmount, txtRetail, txtWholeSale,
                            txtComment);
                    }
                    input.setFloatingPointValidation(txtRecQty);                              
                    input.setFloatingPointValidation(txtPurPrice);
                    input.setFloatingPointValidation(txtRetail);                              
                    input.setFloatingPointValidation(txtWholeSale);
                    input.setFloatingPointValidation(txtComment);
                    input.setFloatingPointValidation(txtAmount);
                    input.setFloatingPointValidation(txtSalesTax);
                    input.setFloatingPointValidation(txtWithholdingTax);
                   txtSize.addEventFilter(KeyEvent.KEY_TYPED  ,input.numeric_validation( ));
                                       
                    
                    try(
                        Connection con1 = dbCon.getConnection()
                    ){
                        ResultSet rs1 = dbCon.csExecuteQuery(con1,
                                 "SELECT qty, pur_price FROM tbl_order_detail "
                              + "WHERE order_no = "+cboOrderNo.getSelectionModel().getSelectedItem()+" "
                              + "AND product_id = '"+productId+"'");

                        if(rs1.next()){
                             lblBkdQty.setText(formatter.getQtyVal(rs1.getDouble("qty")).toPlainString());
                             txtPurPrice.setText(formatter.getPurPriceVal(rs1.getDouble("pur_price")).toPlainString());

                             // quantity already received against this order for the product
                             double qty = 0d;
                             try(
                                Connection con2 = dbCon.getConnection()
                            ){
                                ResultSet rs3 = dbCon.csExecuteQuery(con2,
                                        "SELECT rec_qty FROM tbl_purchase_detail "
                                          + "where order_no = "+cboOrderNo.getSelectionModel().getSelectedItem()+" "
                                          + "AND product_id = '"+productId+"'");
                                while(rs3.next()){
                                    qty += rs3.getDouble("rec_qty");
                                }

                            }catch(SQLException ex){
                                   Logger.getLogger(getClass().getName()).log( Level.SEVERE, null, ex );
                            }
                                lblBkdQty.setText(formatter.getQtyVal(rv.
                                                    getValueDouble(lblBkdQty.getText()) - qty).toPlainString());
                                if(!compareProductQty(lblProduct.getText(), lblBkdQty.getText())){
                                    txtBatch.clear();
                                    txtPurPrice.clear();
                                    lblBkdQty.setText("");
                                }

                        }else{
                            if(txtBatch.isDisable()){
                            
                                try(
                                    Connection con2 = dbCon.getConnection()
                                ){
                                    ResultSet rs3 = dbCon.csExecuteQuery(con2,
                                            "SELECT purchase_price FROM tbl_price_list WHERE p_id = '"+productId+"'");
                                    if(rs3.next())
                                        txtPurPrice.setText(formatter.getPurPriceVal(rs3.getDouble("purchase_price")).toPlainString());

                                }catch( SQLException ex ){
                                    Logger.getLogger(getClass().getName()).log( Level.SEVERE, null, ex );
                                }

                                try(
                                    Connection con2 = dbCon.getConnection()
                                ){
                                    ResultSet rs6 = dbCon.csExecuteQuery(con2, "SELECT pl.sales_price, pl.whole_sale_price, comment, "
                                                    + "expiry_date FROM tbl_stock as s "
                                                    + "LEFT JOIN tbl_price_list AS pl "
                                                        + "ON s.product_id = pl.p_id "
                                                        + "AND s.batch_no = pl.batch_no "
                                                        + "AND s.batch_no = pl.batch_no "
                                                    + "WHERE product_id = '"+productId+"' "
                                                    + "and batch_no = "+sql.getPString(txtBatch)+" "
                                                    + "AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') "
                                                    + "ORDER BY Date DESC , ID DESC LIMIT 1");

                                    if(rs6.next()){
                                        txtRetail.setText(formatter.getAmtVal(rs6.getDouble("sales_price")).toPlainString());
                                        txtWholeSale.setText(formatter.getAmtVal(rs6.getDouble("whole_sale_price")).toPlainString());
                                        txtComment.setText(formatter.getAmtVal(rs6.getDouble("comment")).toPlainString());
                                        dpkExpiryDate.setValue(rs6.getDate("expiry_date")==null? null : LocalDate.parse(rs6.getString("expiry_date")));
                                    }else{
                                        txtRetail.clear();
                                        txtWholeSale.clear();
                                        txtComment.clear();
                                    }
                                }catch( SQLException ex ){
                                    Logger.getLogger(getClass().getName()).log( Level.SEVERE, null, ex );
                                } 
                            } 
                            lblBkdQty.setText("");
                        }
                    }catch( SQLException ex ){
                        Logger.getLogger(getClass().getName()).log( Level.SEVERE, null, ex );
                    }

                    new CalcPriceOrTotal(txtRecQty, txtPurPrice, txtAmount).applyPriceListener();

                    txtAmount.textProperty().addListener(observable ->{
                        Platform.runLater(() -> {
                            calcTotal(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal);
                            calcMargin (txtRetail, txtRecQty, lblTotal, txtMargin)    ;                       
                        });
                     });

                    btnDelete.setOnMouseClicked(event -> _lambda$getOrderDetailByProduct$38(rv, formatter, event));
                    
                    fn.deleteTableRow(tblPurchase, () -> {
                        double totalAmount;

                        int selRow = tblPurchase.getSelectionModel().getSelectedIndex();
                        tblPurchase.getItems().remove(selRow);

                        totalAmount = 0d;
                        ObservableList<PurchaseInsertModel>  sel11 =
                            tblPurchase.getSelectionModel().getTableView().getItems();
                        for (PurchaseInsertModel model1 : sel11) {
                            totalAmount += rv.getValueDouble(model1.getAmount().getText());
                        }
                        txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmount).toPlainString());
                    });

                    txtPurPrice.focusedProperty().addListener((observable)-> {
                         calcMargin (txtRetail, txtRecQty, lblTotal, txtMargin)       ;                 
                    });

                    txtAmount.focusedProperty().addListener((observable)-> {
                         calcMargin (txtRetail, txtRecQty, lblTotal, txtMargin)                        ;
                    });

                    txtRetail.textProperty().addListener((observable)-> {
                         calcMargin (txtRetail, txtRecQty, lblTotal, txtMargin)                        ;
                    });

                    txtSize.textProperty().addListener((observable, oldValue, newValue)->
                        _lambda$getOrderDetailByProduct$43(rv, txtSize, productId, sql, txtBatch, txtRetail,
                                formatter, txtWholeSale, txtComment, txtPurPrice, txtRecQty, lblTotal, txtMargin,
                                observable, oldValue, newValue));


                    txtSalesTax.textProperty().addListener((observable, oldValue, newValue)->
                        _lambda$getOrderDetailByProduct$44(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal,
                                txtRetail, txtRecQty, txtMargin, observable, oldValue, newValue));


                    txtWithholdingTax.textProperty().addListener((observable, oldValue, newValue)->
                        _lambda$getOrderDetailByProduct$45(txtAmount, txtSalesTax, txtWithholdingTax, lblTotal,
                                txtRetail, txtRecQty, txtMargin, observable, oldValue, newValue));

                    cbxUom.valueProperty().addListener((observable, oldValue, newValue)->
                        _lambda$getOrderDetailByProduct$46(sql, cbxUom, productId, txtSize, observable, oldValue, newValue));

                    cbxUom.setValue(rs.getString("category_name"));
                    Ref ref = new Ref();
                    ArrayList<String> list = new ArrayList<>();
                    
                    // batch numbers already in stock for this product
                    try(
                        Connection con1 = dbCon.getConnection()
                    ){
                        ResultSet rs3 = dbCon.csExecuteQuery(con1,
                         "SELECT DISTINCT(batch_no) AS batch_no FROM tbl_stock AS s "
                        + "WHERE product_id = '"+productId+"' "
                        + "AND batch_no != ''");
                        while(rs3.next())
                        list.add(rs3.getString("batch_no"));
                    }catch( SQLException ex ){
                        Logger.getLogger(getClass().getName()).log( Level.SEVERE, null, ex );
                    }
                    
                    TreeShowing.treeShowing(txtBatch).addListener((observable, oldValue, newValue)->
                        _lambda$getOrderDetailByProduct$49(ref, sql, txtBatch, list, lblProduct, productId,
                                txtRetail, formatter, rv, txtSize, txtWholeSale, txtComment, txtPurPrice,
                                dpkExpiryDate, observable, oldValue, newValue));

                    sel.add(new PurchaseInsertModel(tableIdCounter++, productId,
                            txtLocation, lblBarcode, lblProduct, txtBatch,
                            cbxUom, txtSize, dpkExpiryDate,
                            txtPurPrice, lblBkdQty , txtRecQty, txtAmount, txtMargin,
                            txtRetail, txtWholeSale, txtComment, 0d, txtSalesTax,
                            txtWithholdingTax, lblTotal, btnDelete));

                    tblPurchase.setItems(sel);
                }
        }catch( SQLException ex ){
           Logger.getLogger(getClass().getName()).log( Level.SEVERE, null, ex );
        }

       fn.focusChangeOnTextFieldClick(txtLocation, tblPurchase,"getLocation");
       fn.focusChangeOnTextFieldClick(txtSize, tblPurchase,"getSize");
       fn.focusChangeOnTextFieldClick(txtBatch, tblPurchase,"getBatchNo");
       fn.focusChangeOnTextFieldClick(txtPurPrice, tblPurchase,"getPurchasePrice");
       fn.focusChangeOnTextFieldClick(txtRecQty, tblPurchase,"getReceiveQty");
       fn.focusChangeOnTextFieldClick(txtAmount, tblPurchase,"getAmount");
       fn.focusChangeOnTextFieldClick(txtRetail, tblPurchase,"getRetail");
       fn.focusChangeOnTextFieldClick(txtWholeSale, tblPurchase,"getWholeSale");
       fn.focusChangeOnTextFieldClick(txtComment, tblPurchase,"getComment");
       fn.focusChangeOnTextFieldClick(txtSalesTax, tblPurchase,"getSalesTax");
       fn.focusChangeOnTextFieldClick(txtWithholdingTax, tblPurchase,"getWithholdingTax");
            
       clmSrNo.setCellFactory(new LineNumbersCellFactory<>());
       clmLocation.setCellValueFactory(new PropertyValueFactory<>("location"));
       clmBarCode.setCellValueFactory(new PropertyValueFactory<>("barcode"));
       clmProduct.setCellValueFactory(new PropertyValueFactory<>("product"));
       clmSize.setCellValueFactory(new PropertyValueFactory<>("size"));
       clmBatchNo.setCellValueFactory(new PropertyValueFactory<>("batchNo"));
       clmUom.setCellValueFactory(new PropertyValueFactory<>("uom"));
       clmExpiryDate.setCellValueFactory(new PropertyValueFactory<>("expiryDate"));
       clmPurchasePrice.setCellValueFactory(new PropertyValueFactory<>("purchasePrice"));
       clmBookedQuantity.setCellValueFactory(new PropertyValueFactory<>("bookedQuantity"));
       clmRecQty.setCellValueFactory(new PropertyValueFactory<>("receiveQty"));
       clmAmount.setCellValueFactory(new PropertyValueFactory<>("amount"));
       clmMargin.setCellValueFactory(new PropertyValueFactory<>("margin"));
       clmRetailPrice.setCellValueFactory(new PropertyValueFactory<>("retail"));
       clmWholeSalePrice.setCellValueFactory(new PropertyValueFactory<>("wholeSale"));
       clmComment.setCellValueFactory(new PropertyValueFactory<>("comment"));
       clmSalesTax.setCellValueFactory(new PropertyValueFactory<>("salesTax"));
       clmWithholdingTax.setCellValueFactory(new PropertyValueFactory<>("withholdingTax"));
       clmTotal.setCellValueFactory(new PropertyValueFactory<>("total"));
       clmAction.setCellValueFactory(new PropertyValueFactory<>("action"));
       // keep the newest row in view
       tblPurchase.getItems().addListener((ListChangeListener<PurchaseInsertModel>) c -> {
       c.next();
        if (c.wasAdded()) {
            int size = tblPurchase.getItems().size();
            if (size > 0)
                tblPurchase.scrollTo(size-1);
        }
       });        
    }
}
