/*
 * A form for adding or editing one bank ledger entry. The constructor builds the JavaFX layout,
 * then load() wires the buttons and fills the transaction list and the bank-name suggestions.
 * save() checks the required fields and that the bank name exists in tbl_bank. It then checks the
 * amount against the cash balance or the bank balance. Next it inserts or updates a
 * tbl_bank_statement row keyed by ids "BS"+id, and keeps a tbl_cash_register row keyed by "BSC"+id
 * in step for deposits and withdrawals. The caller sets IsEdit, bankLedgerId, root and pane on the
 * public fields, and the edit data is loaded in a Platform.runLater so that those assignments made
 * right after construction are seen first.
 */
package com.briverio.esalesanalyst.module.bank.ledger;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.InputRestrict;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class BankLedgerInsert {

    /**
     * Root node built in the constructor and returned by getView(); the close handler removes it
     * from root.
     */
    public final StackPane view;
    /**
     * Container the caller supplies before the close button can be used, since the close handler
     * removes view from its children and dereferences it without a null check.
     */
    public StackPane root;
    private VBox vbxMain;
    private VBox content;
    private HBox hbxHeader;
    public Label lblHeader;
    public HBox hbxRight;
    private JFXButton btnClose;
    public HBox hbxImage;
    
    private HBox hbxDateTransaction;
    public JFXDatePicker dpkDate;
    public JFXComboBox cbxTransaction;
 
    private HBox hbxBanknameSlipNo;
    public JFXTextField txtBankName;
    public JFXTextField txtSlipNo;    
    
    private HBox hbxAmountDescription;
    public JFXTextField txtAmount;
    public JFXTextField txtDescription;
    
   
    
    private HBox hbxFooter;
    private JFXButton btnSave;
    private JFXButton btnDiscard;
    /**
     * Pane the caller supplies; the close handler hides it, so it must be set before the close
     * button or a saved edit fires btnClose.
     */
    public Pane pane;

 
    private  String contactNoformat ="";
    /**
     * Chooses between the insert path and the update path in save(), and whether load() calls
     * getBankData(); it is read when those run, not in the constructor.
     */
    public boolean IsEdit;
    public int ID;
    /**
     * In edit mode, the id of the tbl_bank_statement row being edited; getBankData selects by it,
     * and updates match ids "BS"+bankLedgerId and the cash row "BSC"+bankLedgerId.
     */
    public int bankLedgerId;
    /**
     * Holds the amount loaded by getBankData, from payment_in or payment_out. It starts empty, so
     * the edit checks in save() that unbox amount.get() need getBankData to have found the row
     * first.
     */
    public AtomicReference<Double> amount = new AtomicReference<>();
    /**
     * Suggestion popup that sql.setAutoList attaches to txtBankName; getBankData hides it after
     * filling the name in code.
     */
    private final JFXAutoCompletePopup bankNameAutoList = new JFXAutoCompletePopup();
    
    
    
    
    private Model model;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;
    
    public StackPane getView() {
        return view;
    }

    /**
     * Builds the node tree, sets the prompts from hTrans and ends by calling load(). hTrans and
     * model must already be assigned, which the constructor does first. The prompt texts are
     * reused by isNotFieldsEmpty as field names in its error list.
     */
    private void initUI(StackPane format) {
        format.setStyle("-fx-background-color: #DBE0E7;");
        vbxMain = new VBox();
        vbxMain.setAlignment(Pos.CENTER);
        vbxMain.setPadding(new Insets(10));

        content = new VBox(15);
        content.setPadding(new Insets(10));
        content.setPrefWidth(650);
        content.setMaxWidth(650);

        hbxHeader = new HBox(10);

        hbxRight = new HBox(10);
        // Lets the right-hand box take the spare header width, so the close button sits at the far
        // end of the header row.
        HBox.setHgrow(hbxRight, Priority.ALWAYS);

        btnClose = new JFXButton();
        hbxImage = new HBox();
        btnClose.setGraphic(hbxImage);
        hbxImage.setPrefWidth(35);
        hbxImage.setPrefHeight(35);

        hbxDateTransaction = new HBox(10);
        dpkDate = new JFXDatePicker();
        dpkDate.setPrefWidth(500);
        cbxTransaction = new JFXComboBox();
        cbxTransaction.setPrefWidth(500);
        
        hbxBanknameSlipNo = new HBox(10);
        txtBankName = new JFXTextField();
        HBox.setHgrow(txtBankName, Priority.ALWAYS);
        txtSlipNo = new JFXTextField();
        HBox.setHgrow(txtSlipNo, Priority.ALWAYS);
        
        hbxAmountDescription = new HBox(10);
        txtAmount = new JFXTextField();
        HBox.setHgrow(txtAmount, Priority.ALWAYS);
        txtDescription = new JFXTextField();
        HBox.setHgrow(txtDescription, Priority.ALWAYS);
        
        hbxFooter = new HBox(10);
        HBox.setHgrow(hbxFooter, Priority.ALWAYS);

        
        lblHeader = new Label(hTrans.trans("mc_add_bank_ledger_cm"));
        dpkDate.setPromptText(hTrans.trans("a_date"));
        cbxTransaction.setPromptText(hTrans.trans("a_transaction"));
        txtBankName.setPromptText(hTrans.trans("a_bank_name"));
        txtSlipNo.setPromptText(hTrans.trans("slip_no"));
        txtAmount.setPromptText(hTrans.trans("a_amount"));
        txtDescription.setPromptText(hTrans.trans("description"));
        btnSave = new JFXButton(hTrans.trans("save"));
        btnDiscard = new JFXButton(hTrans.trans("reset"));


        // Picks the header style class by language name. styleFields then adds label_Header as
        // well, so the label carries two classes.
        if ("Urdu".equals(model.getLanguageName())) {
            lblHeader.getStyleClass().add("label_urdhader");
        } else {
            lblHeader.getStyleClass().add("label_hader");
        }

        styleFields();

        format.getChildren().add(vbxMain);

        vbxMain.getChildren().add(content);
        content.getStyleClass().add("component-spacing");

        hbxRight.getStyleClass().add("hbxRight-Button");

        // Order of this list is the visual row order: header, date and transaction, bank and slip,
        // amount and description, footer buttons.
        content.getChildren().addAll(hbxHeader, hbxDateTransaction,hbxBanknameSlipNo, hbxAmountDescription, hbxFooter);
        hbxHeader.getChildren().addAll(lblHeader, hbxRight);
        hbxRight.getChildren().add(btnClose);      
        hbxDateTransaction.getChildren().addAll(dpkDate, cbxTransaction);
        hbxBanknameSlipNo.getChildren().addAll(txtBankName, txtSlipNo);
        hbxAmountDescription.getChildren().addAll(txtAmount,txtDescription );
        hbxFooter.getChildren().addAll(btnSave,btnDiscard);

        // Called last because load() sets handlers on btnSave, btnDiscard and btnClose, which only
        // exist after the code above has run.
        load();
    }

  /**
   * Creates the helpers from model before initUI, since initUI and load() use hTrans, hView and
   * dbCon straight away.
   */
  public BankLedgerInsert(Model model) {
       this.model = model;
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.alerts = new Alerts(model);
        this.dbCon = new Connection(model);
        
        // Assigns the final view field inline while passing it to initUI, so getView() is valid
        // before the constructor returns.
        initUI(view = new StackPane());
    }

    private void styleFields() {
        lblHeader.getStyleClass().add("label_Header");        
        content.getStyleClass().add("Contentradius");
        hbxHeader.getStyleClass().add("hbx_Header");
        hbxRight.getStyleClass().add("hbx_Right");
        btnClose.getStyleClass().add("btnCancel");
        hbxImage.getStyleClass().add("ImgClose");

        hbxFooter.getStyleClass().add("hbx_Futter");
    }

    /**
     * Returns true only when date, transaction, bank name and amount are all filled; slip number
     * and description are optional. Otherwise it lists each missing field by its prompt, numbered
     * in check order, shows one error alert and returns false. For example, with no date and no
     * amount the message is "1. " + date prompt + "\n2. " + amount prompt + "\n".
     */
    private boolean isNotFieldsEmpty() {
        if (dpkDate.getValue() == null || cbxTransaction.getSelectionModel().getSelectedItem() == null || txtBankName.getText().isEmpty() || txtAmount.getText().isEmpty()) {
            String message = "";
            int num = 0;
            if (dpkDate.getValue() == null) {
                ++num;
                message += num + ". " + dpkDate.getPromptText() + "\n";
                
            }
                
            if (cbxTransaction.getSelectionModel().getSelectedItem() == null) {               
                ++num;
                message += num + ". " + cbxTransaction.getPromptText()+ "\n";
                
            }
                 
            
            
            
            // isEmpty() lets a name of only spaces pass here; the existence check in save() then
            // decides.
            if (txtBankName.getText().isEmpty()) {
                ++num;
                message += num + ". " + txtBankName.getPromptText()+ "\n";
                
            }
            
            if (txtAmount.getText().isEmpty()) {
                ++num;
                message += num + ". " + txtAmount.getPromptText()+ "\n";
                
            }
            
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), message);            
            return false;
        }
        return true;
    }
    
    /**
     * Reads every bank_name from tbl_bank into a list and hands it to sql.setAutoList for
     * txtBankName. It runs once from otherVariablesAction, so banks added later appear only when a
     * new form is built. Errors are logged and the field is left without suggestions.
     */
    private void bankAutoFill() {
        SQL sql = new SQL(model);
        
        try (java.sql.Connection con = dbCon.getConnection()) {
                ArrayList<String> list = new ArrayList<>();                
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT bank_name FROM tbl_bank");
                while (rs.next()) {
                    list.add(rs.getString("bank_name"));
                }
                sql.setAutoList(txtBankName, list, bankNameAutoList);
            
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Prepares the given query and binds the current bank-name text to its first parameter. Every
     * query passed in by this class has exactly one placeholder.
     */
    private ResultSet queryBank(java.sql.Connection con, String query) throws SQLException {
        PreparedStatement ps = con.prepareStatement(query);
        ps.setString(1, txtBankName.getText());
        return ps.executeQuery();
    }

    /**
     * Returns the id of the first tbl_bank row whose bank_name equals the text field, or 0 when no
     * row matches. save() calls it only after confirming that such a row exists.
     */
    private int getBankId(java.sql.Connection con) throws SQLException {
        ResultSet rs = queryBank(con, "SELECT id FROM tbl_bank WHERE bank_name = ?");
        return rs.next() ? rs.getInt("id") : 0;
    }
    
    /**
     * Inserts a cash register row that takes the form amount out of cash (payment_in 0,
     * payment_out amount), dated from the picker. The ids value "BSC"+bankLedgerId ties it to the
     * statement row "BS"+bankLedgerId, so ledger id 12 gives "BS12" and "BSC12". SQL errors are
     * logged and not rethrown, so the caller carries on.
     */
    private void paymentOut(String detail, int bankLedgerId){
        SQL sql = new SQL(model);
        ReturnValue  ret_Val = new  ReturnValue(); 
        // The new row's id comes from getIncId for the cash register table before the insert is
        // prepared.
        int cashRegisterID = sql.getIncId("tbl_cash_register");
    
        try {       
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_cash_register(id, description, payment_in, payment_out, date, ids) VALUES (?,?,?,?,?,?)");                               
            ps.setInt(1, cashRegisterID);
            ps.setString(2, detail);
            ps.setInt(3, 0);
            ps.setDouble(4, ret_Val.getValuDouble(txtAmount));
            // LocalDate.toString writes the ISO yyyy-MM-dd form, which getBankData later reads
            // back with LocalDate.parse.
            ps.setString(5, dpkDate.getValue().toString());
            ps.setString(6,"BSC"+bankLedgerId); 
           
                                    
            ps.executeUpdate();       
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
     /**
      * Mirror of paymentOut: the form amount goes into payment_in and payment_out is 0, for money
      * taken out of the bank into cash.
      */
     private void paymentIn(String detail, int bankLedgerId){
        ReturnValue  ret_Val = new  ReturnValue();
        SQL sql = new SQL(model);
         int cashRegisterID = sql.getIncId("tbl_cash_register");
    
        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_cash_register(id, description, payment_in, payment_out, date, ids) VALUES (?,?,?,?,?,?)");                               
                                  
            ps.setInt(1, cashRegisterID);
            ps.setString(2, detail);
            ps.setDouble(3, ret_Val.getValuDouble(txtAmount));
            ps.setInt(4, 0);
            ps.setString(5, dpkDate.getValue().toString());
            ps.setString(6,"BSC"+bankLedgerId); 
                                    
            ps.executeUpdate();       
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    /**
     * Keeps the cash row linked to an edited deposit in step. If a row with ids "BSC"+bankLedgerId
     * exists, it rewrites that row's description, amount and date. If none exists, as for an entry
     * first saved as charges, it inserts one through paymentOut under the same link.
     */
    private void updatePaymentOut(String detail, int bankLedgerId){
        SQL sql = new SQL(model);
        ReturnValue  ret_Val = new  ReturnValue();        
       
        try(java.sql.Connection con = dbCon.getConnection()){
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_cash_register WHERE ids = '" + "BSC"+bankLedgerId + "'");   
            if(rs.next()){
                PreparedStatement ps1 = dbCon.prepareStatement("UPDATE tbl_cash_register SET description=?, payment_in=?, payment_out=?, date=? WHERE ids = '" + "BSC"+bankLedgerId + "'");
                
                    
                    ps1.setString(1, detail);
                    ps1.setInt(2, 0);
                    ps1.setDouble(3, ret_Val.getValuDouble(txtAmount));
                    ps1.setString(4, dpkDate.getValue().toString());
                    
                    
                    ps1.executeUpdate();       
                    ps1.getConnection().close();
            }else{
                paymentOut(detail,bankLedgerId);
            }
        }catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
    } 
    /**
     * Same as updatePaymentOut for an edited withdrawal: it updates the linked row with the amount
     * in payment_in, or inserts one through paymentIn when no linked row exists.
     */
    private void updatePaymentIn(String detail, int bankLedgerId){
        ReturnValue  ret_Val = new  ReturnValue();
        SQL sql = new SQL(model);       
       
        try(java.sql.Connection con = dbCon.getConnection()){
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_cash_register WHERE ids = '" + "BSC"+bankLedgerId + "'");   
            if(rs.next()){
                PreparedStatement ps1 = dbCon.prepareStatement("UPDATE tbl_cash_register SET description=?, payment_in=?, payment_out=?, date=? WHERE ids = '" + "BSC"+bankLedgerId + "'");
                    ps1.setString(1, detail);
                    ps1.setDouble(2, ret_Val.getValuDouble(txtAmount));
                    ps1.setInt(3, 0);
                    ps1.setString(4, dpkDate.getValue().toString());
                    
                    ps1.executeUpdate();       
                    ps1.getConnection().close();
            }else{
                paymentIn(detail,bankLedgerId);
            }
        }catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
    }     
    
    /**
     * Runs only when isNotFieldsEmpty passes, and then only if the bank name exists in tbl_bank;
     * otherwise it shows the bank-not-found error. Each of the three transaction branches checks
     * the amount against a balance first and shows an error with that balance when the amount is
     * too large. After a successful write it shows the saved alert, clears the fields and fires
     * the model's refresh button. In edit mode it also fires btnClose.
     */
    private void save() {
        SQL sql = new SQL(model);
        ReturnValue retVal = new ReturnValue();
        // Both balances stay 0.00 if their query fails. SUM over no rows yields SQL NULL, and JDBC
        // getDouble returns 0 for NULL, so an empty ledger also counts as 0.
        double totalCash = 0.00;
        double cashInBank =0.00;
        
        if(isNotFieldsEmpty()){     
     if(!IsEdit){
        try (java.sql.Connection con = dbCon.getConnection()){
            // Existence check only; the id itself is fetched later with getBankId on the same
            // connection.
            ResultSet rs2 = queryBank(con, "SELECT null FROM tbl_bank WHERE bank_name = ?");
            if( rs2.next()){
                // Branch guarded by comparison with the deposit label: money moves from cash into
                // the bank, so it is checked against the total cash balance.
                if(cbxTransaction.getSelectionModel().getSelectedItem() == hTrans.trans("deposit")){
                    try (java.sql.Connection con1 = dbCon.getConnection()){
                    
                        // Total cash is the sum of payment_in minus payment_out over every cash
                        // register row, for all dates and sources.
                        ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT SUM(payment_in - payment_out) AS totalCash FROM tbl_cash_register");
                        while (rs1.next()) {
                             totalCash = rs1.getDouble("totalCash");
                        }
                        rs1.close();
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }

                              // Strictly greater fails, so depositing exactly the cash total is
                              // allowed. For example, with 300 in cash, 300 passes and 300.01
                              // shows "Only 300.0 cash  avaialable".
                              if(retVal.getValuDouble(txtAmount) > totalCash){                                     
                                  if ("English".equals(model.getLanguageName())) {
                                      alerts.showErrorAlert(hTrans.trans("a_title_error"),"Only "+totalCash+" cash  avaialable");          
                                  } else {
                                      // The non-English message carries the same totalCash value,
                                      // sent through the Urdu variant of the error alert.
                                      alerts.showErrorAlertUrdu("","صرف '"+totalCash+"' رقم موجود ہے");        
                                  }                 
                              }else{

                                 // The same number becomes the statement row id, its ids "BS"+id
                                 // and the linked cash row's "BSC"+id.
                                 int bankLedgerID = sql.getIncId("tbl_bank_statement");
                                  int bankID = getBankId(con);

                                  try {
                                      PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_bank_statement(id, date,  bank_name, slip, payment_in, payment_out, description, ids) VALUES (?,?,?,?,?,?,?,?)");

                                      ps.setInt(1, bankLedgerID);
                                      ps.setString(2, dpkDate.getValue().toString());
                                      // The bank_name column stores the bank's id as text. The
                                      // balance queries join it to tbl_bank.id, and getBankData
                                      // reads it back with getInt.
                                      ps.setString(3, String.valueOf(bankID));                                             
                                      ps.setString(4, txtSlipNo.getText());
                                      ps.setDouble(5, retVal.getValuDouble(txtAmount));
                                      ps.setDouble(6, 0);
                                      // getBankData rebuilds the transaction from this
                                      // description's first word. "Deposit in Bank (cheque)" gives
                                      // "Deposit".
                                      ps.setString(7, "Deposit in Bank"+" ("+txtDescription.getText()+")");
                                      ps.setString(8, "BS"+bankLedgerID); 
                                      // Writes the matching cash outflow so the cash register
                                      // drops by the amount that the bank statement gains.
                                      paymentOut("Deposit in Bank",bankLedgerID);
                                      ps.executeUpdate();                      
                                      ps.getConnection().close();                      
                                      alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                                      // false keeps the chosen date so that several entries for
                                      // the same day can be entered in a row; Discard passes true
                                      // instead.
                                      clearFields(false);
                                      model.getBtnRefresh().fire();                                                

                                  } catch (SQLException ex) {
                                      Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                  }                                      
                              }     
                }else if(cbxTransaction.getSelectionModel().getSelectedItem() == hTrans.trans("with_draw")){
                
                    try (java.sql.Connection con2 = dbCon.getConnection()){
                    
                        // Balance of one bank: the sum of payment_in minus payment_out over its
                        // statement rows, found by joining the stored bank id to tbl_bank and
                        // filtering on the typed name.
                        ResultSet rs1 = queryBank(con2, "SELECT SUM(payment_in - payment_out) AS total FROM tbl_bank AS b INNER JOIN tbl_bank_statement AS bs ON bs.bank_name = b.id WHERE b.bank_name = ?");
                        while (rs1.next()) {
                             cashInBank = rs1.getDouble("total");
                        }
                        rs1.close();
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }

                              if(retVal.getValuDouble(txtAmount) > cashInBank){                                     
                                  if ("English".equals(model.getLanguageName())) {
                                      alerts.showErrorAlert(hTrans.trans("a_title_error"),"Only "+cashInBank+" cash in bank avaialable");          
                                  } else {
                                      alerts.showErrorAlertUrdu(""," بینک میں صرف '"+cashInBank+"' رقم موجود ہے");        
                                  }                 
                              }else{

                        
                                 int bankLedgerID = sql.getIncId("tbl_bank_statement");
                                  int bankID = getBankId(con);

                                  try {
                                      PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_bank_statement(id, date,  bank_name, slip, payment_in, payment_out, description, ids) VALUES (?,?,?,?,?,?,?,?)");

                                      ps.setInt(1, bankLedgerID);
                                      ps.setString(2, dpkDate.getValue().toString());
                                      ps.setString(3, String.valueOf(bankID));                                             
                                      ps.setString(4, txtSlipNo.getText());
                                      ps.setInt(5, 0);
                                      ps.setDouble(6, retVal.getValuDouble(txtAmount));
                                      // Read back by getBankData as the single word "Withdraw".
                                      ps.setString(7, "Withdraw From Bank"+" ("+txtDescription.getText()+")");
                                      ps.setString(8, "BS"+bankLedgerID); 
                                      // Withdrawn money enters cash, so the linked cash row
                                      // records it as payment_in.
                                      paymentIn("Withdraw From Bank",bankLedgerID);
                                      ps.executeUpdate();                      
                                      ps.getConnection().close();                      
                                      alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                                      clearFields(false);
                                      model.getBtnRefresh().fire();                                                

                                  } catch (SQLException ex) {
                                      Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                  }                                      
                }
                }else{
                
                    try (java.sql.Connection con1 = dbCon.getConnection()){
                    
                        ResultSet rs1 = queryBank(con1, "SELECT SUM(payment_in - payment_out) AS total FROM tbl_bank AS b INNER JOIN tbl_bank_statement AS bs ON bs.bank_name = b.id WHERE b.bank_name = ?");
                        while (rs1.next()) {
                             cashInBank = rs1.getDouble("total");
                        }
                        rs1.close();
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }

                              if(retVal.getValuDouble(txtAmount) > cashInBank){                                     
                                  if ("English".equals(model.getLanguageName())) {
                                      alerts.showErrorAlert(hTrans.trans("a_title_error"),"Only "+cashInBank+" cash in bank avaialable");          
                                  } else {
                                      alerts.showErrorAlertUrdu(""," بینک میں صرف '"+cashInBank+"' رقم موجود ہے");        
                                  }                 
                              }else{

                                 int bankLedgerID = sql.getIncId("tbl_bank_statement");
                                  int bankID = getBankId(con);

                                  try {
                                      PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_bank_statement(id, date,  bank_name, slip, payment_in, payment_out, description, ids) VALUES (?,?,?,?,?,?,?,?)");

                                      ps.setInt(1, bankLedgerID);
                                      ps.setString(2, dpkDate.getValue().toString());
                                      ps.setString(3, String.valueOf(bankID));                                             
                                      ps.setString(4, txtSlipNo.getText());
                                      ps.setInt(5, 0);
                                      ps.setDouble(6, retVal.getValuDouble(txtAmount));
                                      // getBankData looks for "Charges/ Tax/ Zakat" in the stored
                                      // description and keeps its first three words. "Charges/
                                      // Tax/ Zakat (fee)" gives "Charges/ Tax/ Zakat".
                                      ps.setString(7, hTrans.trans("charges_tax_zakat")+" ("+txtDescription.getText()+")");
                                      ps.setString(8, "BS"+bankLedgerID); 
                                      ps.executeUpdate();                      
                                      ps.getConnection().close();                      
                                      alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                                      clearFields(false);
                                      model.getBtnRefresh().fire(); 
                                  } catch (SQLException ex) {
                                      Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                  }                                      
                }
                }
                                    

            }else{   
                alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("bank_not_exit"));                  
            }
        }catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
       }else{
        // Edit path: the same existence and balance checks, but it updates the row whose ids is
        // "BS"+bankLedgerId instead of inserting, so the row id stays unchanged.
        try (java.sql.Connection con = dbCon.getConnection()){
            ResultSet rs2 = queryBank(con, "SELECT null FROM tbl_bank WHERE bank_name = ?");
            if( rs2.next()){
                if(cbxTransaction.getSelectionModel().getSelectedItem() == hTrans.trans("deposit")){
                    try (java.sql.Connection con1 = dbCon.getConnection()){
                    
                        ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT SUM(payment_in - payment_out) AS totalCash FROM tbl_cash_register");
                        while (rs1.next()) {
                             totalCash = rs1.getDouble("totalCash");
                        }
                        rs1.close();
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }

                              // Only the increase over the loaded amount is checked. With an
                              // original 400 and 50 in cash, a new amount of 420 needs 20 and
                              // passes, while 500 needs 100 and fails. Lowering the amount always
                              // passes, because the difference is negative.
                              if((retVal.getValuDouble(txtAmount) - amount.get() )> totalCash){                                     
                                  if ("English".equals(model.getLanguageName())) {
                                      alerts.showErrorAlert(hTrans.trans("a_title_error"),"Only "+totalCash+" cash  avaialable");          
                                  } else {
                                      alerts.showErrorAlertUrdu("","صرف '"+totalCash+"' رقم موجود ہے");        
                                  }                 
                              }else{

                                  int bankID = getBankId(con);

                                  try {
                                      PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_bank_statement SET date=?,  bank_name=?, slip=?, payment_in=?, payment_out=?, description=? WHERE ids = '" + "BS"+bankLedgerId + "'");

                                      
                                      ps.setString(1, dpkDate.getValue().toString());
                                      ps.setString(2, String.valueOf(bankID));                                             
                                      ps.setString(3, txtSlipNo.getText());
                                      ps.setDouble(4, retVal.getValuDouble(txtAmount));
                                      ps.setDouble(5, 0);
                                      ps.setString(6, "Deposit in Bank"+" ("+txtDescription.getText()+")");
                                      // Rewrites or creates the linked "BSC" cash row to match the
                                      // new amount, date and description.
                                      updatePaymentOut("Deposit in Bank",bankLedgerId);
                                      ps.executeUpdate();                      
                                      ps.getConnection().close();                      
                                      alerts.showSaveAlert(hTrans.trans("a_title_update"), hTrans.trans("update_msg"));
                                      clearFields(false);
                                      model.getBtnRefresh().fire();  
                                      // After an edit the form closes itself, while the insert
                                      // path stays open for the next entry.
                                      btnClose.fire();
                                  } catch (SQLException ex) {
                                      Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                  }                                      
                              }     
                }else if(cbxTransaction.getSelectionModel().getSelectedItem() == hTrans.trans("with_draw")){
                    try (java.sql.Connection con1 = dbCon.getConnection()){
                    
                        ResultSet rs1 = queryBank(con1, "SELECT SUM(payment_in - payment_out) AS total FROM tbl_bank AS b INNER JOIN tbl_bank_statement AS bs ON bs.bank_name = b.id WHERE b.bank_name = ?");
                        while (rs1.next()) {
                             cashInBank = rs1.getDouble("total");
                        }
                        rs1.close();
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }

                              // As in the deposit edit, only the rise over the loaded amount is
                              // compared, here against the named bank's balance.
                              if((retVal.getValuDouble(txtAmount) - amount.get()) > cashInBank){                                     
                                  if ("English".equals(model.getLanguageName())) {
                                      alerts.showErrorAlert(hTrans.trans("a_title_error"),"Only "+cashInBank+" cash in bank avaialable");          
                                  } else {
                                      alerts.showErrorAlertUrdu(""," بینک میں صرف '"+cashInBank+"' رقم موجود ہے");        
                                  }                 
                              }else{

                        
                    
                                  int bankID = getBankId(con);

                                  try {
                                      PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_bank_statement SET date=?,  bank_name=?, slip=?, payment_in=?, payment_out=?, description=? WHERE ids = '" + "BS"+bankLedgerId + "'");

                                      ps.setString(1, dpkDate.getValue().toString());
                                      ps.setString(2, String.valueOf(bankID));                                             
                                      ps.setString(3, txtSlipNo.getText());
                                      ps.setInt(4, 0);
                                      ps.setDouble(5, retVal.getValuDouble(txtAmount));
                                      ps.setString(6, "Withdraw From Bank"+" ("+txtDescription.getText()+")");
                                      // Updates or creates the linked cash inflow so it matches
                                      // the edited withdrawal.
                                      updatePaymentIn("Withdraw From Bank",bankLedgerId);
                                      ps.executeUpdate();                      
                                      ps.getConnection().close();                      
                                      alerts.showSaveAlert(hTrans.trans("a_title_update"), hTrans.trans("update_msg"));
                                      clearFields(false);
                                      model.getBtnRefresh().fire();                                                
                                      btnClose.fire();
                                  } catch (SQLException ex) {
                                      Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                  }                                      
                }
                }else{                
                    try (java.sql.Connection con1 = dbCon.getConnection()){
                    
                        ResultSet rs1 = queryBank(con1, "SELECT SUM(payment_in - payment_out) AS total FROM tbl_bank AS b INNER JOIN tbl_bank_statement AS bs ON bs.bank_name = b.id WHERE b.bank_name = ?");
                        while (rs1.next()) {
                             cashInBank = rs1.getDouble("total");
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }

                              // This edit branch compares the full new amount with the bank
                              // balance, without subtracting the loaded amount as the other two
                              // edit branches do.
                              if(retVal.getValuDouble(txtAmount) > cashInBank){                                     
                                  if ("English".equals(model.getLanguageName())) {
                                      alerts.showErrorAlert(hTrans.trans("a_title_error"),"Only "+cashInBank+" cash in bank avaialable");          
                                  } else {
                                      alerts.showErrorAlertUrdu(""," بینک میں صرف '"+cashInBank+"' رقم موجود ہے");        
                                  }                 
                              }else{

                                  int bankID = getBankId(con);

                                  try {
                                      PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_bank_statement SET date=?,  bank_name=?, slip=?, payment_in=?, payment_out=?, description=? WHERE ids = '" + "BS"+bankLedgerId + "'");

                                      ps.setString(1, dpkDate.getValue().toString());
                                      ps.setString(2, String.valueOf(bankID));                                             
                                      ps.setString(3, txtSlipNo.getText());
                                      ps.setInt(4, 0);
                                      ps.setDouble(5, retVal.getValuDouble(txtAmount));
                                      ps.setString(6, hTrans.trans("charges_tax_zakat")+" ("+txtDescription.getText()+")");
                                      ps.executeUpdate();                      
                                      ps.getConnection().close();                      
                                      alerts.showSaveAlert(hTrans.trans("a_title_update"), hTrans.trans("update_msg"));
                                      // charges do not move cash, so drop any linked cash register entry
                                      PreparedStatement ps1 = dbCon.prepareStatement("DELETE FROM tbl_cash_register WHERE ids = '" + "BSC"+bankLedgerId + "'");
                                        ps1.executeUpdate();       
                                        ps1.getConnection().close();
                                        clearFields(false);
                                      model.getBtnRefresh().fire();  
                                      btnClose.fire();
                                  } catch (SQLException ex) {
                                      Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                  }                                      
                }
                }
            }else{   
                alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("bank_not_exit"));                  
            }
        }catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
       }            
        }   
    }

    /**
     * Wires Save to save(), Discard to clearFields(true) and Close to the removal handler. It
     * defers getBankData with runLater so that IsEdit and bankLedgerId, set by the caller after
     * construction, are seen first. It then fills the choices and registers keyboard shortcuts.
     */
    private void load() {

        btnSave.setOnAction((ActionEvent) -> {
            save();
        });
        
        btnDiscard.setOnAction((ActionEvent) -> {
            clearFields(true);
        });        
        
        // Hides pane, detaches view from root and passes all nulls to buttonShortcut, clearing the
        // shortcuts that load() registered for this form.
        btnClose.setOnAction((ActionEvent) -> {
            pane.setVisible(false);       
            root.getChildren().removeAll(getView());
            hView.buttonShortcut(null, null, null, null, null,null);
        });
        Platform.runLater(() -> {
            
            if(IsEdit){           
                    getBankData();
                
            }
        });
        otherVariablesAction();
        // Registers btnSave, btnDiscard and btnClose in the slots buttonShortcut takes; the close
        // handler undoes this.
        hView.buttonShortcut(btnSave, null, null, null, btnDiscard,btnClose);
    }
    
    /**
     * Fills the form from the statement row whose id is bankLedgerId. It sets the date, slip and
     * amount, and stores the amount in the amount field for the edit checks. It then picks the
     * transaction from the description's leading words and looks up the bank name by the stored id
     * on a second connection. If no row matches, the form keeps its defaults and amount stays
     * empty.
     */
    private void getBankData(){
        Formatter formatter = new Formatter();
            try (java.sql.Connection con = dbCon.getConnection()){
                
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_bank_statement WHERE id = '" + bankLedgerId + "'");
                while (rs.next()) {
                    // LocalDate.parse needs the stored date in ISO yyyy-MM-dd form, which is the
                    // form the save paths write.
                    dpkDate.setValue(LocalDate.parse(rs.getString("date")));
                    
                    txtSlipNo.setText(rs.getString("slip")); 
                    // A positive payment_in marks a deposit. Otherwise the row is a withdrawal or
                    // a charge, and the amount is read from payment_out.
                    if(rs.getDouble("payment_in") > 0.00){
                        amount.set(rs.getDouble("payment_in"));
                         txtAmount.setText(formatter.getAmtVal(rs.getDouble("payment_in")).toPlainString());
                         cbxTransaction.setValue(firstWords(rs.getString("description"),1));
                    }else{
                        amount.set(rs.getDouble("payment_out"));
                         txtAmount.setText(formatter.getAmtVal(rs.getDouble("payment_out")).toPlainString());
                         // Charge descriptions start with three words, so three are kept;
                         // withdrawals need one word.
                         if(rs.getString("description").contains("Charges/ Tax/ Zakat")){
                            cbxTransaction.setValue(firstWords(rs.getString("description"),3));
                         }else{
                            cbxTransaction.setValue(firstWords(rs.getString("description"),1));
                         }         
                    }  
                    try (java.sql.Connection con1 = dbCon.getConnection()){
                    
                        // The stored bank_name holds the tbl_bank id, so it is read as an int and
                        // used to find the name shown in the field.
                        ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT * FROM tbl_bank WHERE id = "+rs.getInt("bank_name")+"");
                        while (rs1.next()) {
                            txtBankName.setText(rs1.getString("bank_name"));
                    // Hides the suggestion popup that setAutoList attached to the field, deferred
                    // with runLater, once the name has been filled in by code.
                    Platform.runLater(() -> bankNameAutoList.hide());  
                    
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }        
                }
            } catch (SQLException ex) {
                Logger.getLogger(BankLedgerInsert.class.getName()).log(Level.SEVERE, null, ex);
            }
    }
    
    // Returns the text before the given number of spaces, or "" if there are fewer spaces.
    public String firstWords(String input,int words) {
        // Counts down words at each space and returns the prefix before the space that brings the
        // count to zero. For "Withdraw From Bank (x)" with words 1, the first space is at index 8,
        // so it returns "Withdraw". With words 0, the check at index 0 returns "" at once, or the
        // count goes negative and the loop runs to the end.
        for (int i = 0; i < input.length(); i++) {
            if (input.charAt(i) == ' ') {
                words--;
            }
            if (words == 0) {
                return input.substring(0, i);
            }
        }
        // Returned when the text has fewer spaces than requested, so a description like "Deposit"
        // alone would set the combo box to "".
        return "";
    }
    
    /**
     * Adds the three transaction choices in the order deposit, withdraw, charges, and sets up the
     * date picker with today as its default. It then loads the bank-name suggestions and restricts
     * the amount field.
     */
    private void otherVariablesAction() {
        cbxTransaction.getItems().addAll(hTrans.trans("deposit"),hTrans.trans("with_draw"),hTrans.trans("charges_tax_zakat"));
        SQL sql = new SQL(model);
        sql.configDatePicker(dpkDate);
        Func functions = new Func(model);
        functions.showDateOnClicked(dpkDate);
        dpkDate.setValue(LocalDate.now());
        bankAutoFill();
        restrictTextFields();
    }
    
    private void restrictTextFields(){
        InputRestrict input = new InputRestrict();        
        // Only the amount field is restricted; slip number and description accept any text.
        input.setFloatingPointValidation(txtAmount);
        
    }    

    /**
     * status true, used by Discard, also resets the date to today; false, used after a save, keeps
     * the chosen date. Both clear the text fields and the transaction, and move focus to the
     * transaction box for the next entry.
     */
    private void clearFields(boolean status) {
        if(status){
            dpkDate.setValue(LocalDate.now());
        }
        txtBankName.clear();
        txtSlipNo.clear();
        txtAmount.clear();
        txtDescription.clear();
        
        cbxTransaction.setValue(null);
        cbxTransaction.requestFocus();
    }

}
