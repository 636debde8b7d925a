package com.briverio.esalesanalyst.module.bank.statement.insert;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.InputRestrict;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import one.jpro.platform.treeshowing.TreeShowing;

public class BankLedgerInsert {

    public final StackPane view;

    public StackPane getView() {
        return view;
    }
    public StackPane root;
    public Label lblHeader;
    public HBox hbxRight;
    private JFXButton btnClose;
    public HBox hbxImage;

    public JFXDatePicker dpkDate;
    public JFXComboBox<String> cbxTransaction;
    public JFXTextField txtBankName;
    public JFXTextField txtBankNameTransferTo;
    public JFXTextField txtSlipNo;
    public JFXTextField txtAmount;
    public JFXTextField txtDescription;

    private JFXButton btnSave;
    private JFXButton btnDiscard;
    public Pane pane;
    public boolean IsEdit;
    public int ID;
    public int bankLedgerId;

    public AtomicReference<Double> amount = new AtomicReference<>();

    //AutoList
    private JFXAutoCompletePopup<String> bankAutoList;
    private JFXAutoCompletePopup<String> bankTransferAutoList;

    private void initUI(StackPane view) {
        view.getStyleClass().add("form-root");
        VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("view");
        vbxMain.getStyleClass().add("popup-form");
        VBox vbxContent = new VBox();
        vbxContent.getStyleClass().add("Contentradius");
        vbxContent.getStyleClass().add("component-spacing");
        vbxContent.getStyleClass().add("content-550");
        //Header
        HBox hbxHeader = new HBox();
        hbxHeader.getStyleClass().add("header");
        lblHeader = new Label(hTrans.trans("mc_add_bank_ledger_cm"));
        lblHeader.getStyleClass().add("lblHeader");
        hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        btnClose = new JFXButton();
        btnClose.getStyleClass().add("btnCancel");
        hbxImage = new HBox();
        hbxImage.getStyleClass().add("ImgClose");
        hbxImage.setPrefWidth(35);
        hbxImage.setPrefHeight(35);
        btnClose.setGraphic(hbxImage);
        hbxRight.getChildren().add(btnClose);
        hbxHeader.getChildren().addAll(lblHeader, hbxRight);
        //Date and Transaction
        HBox hbxDateTransaction = new HBox();
        hbxDateTransaction.getStyleClass().add("field-spacing");
        dpkDate = new JFXDatePicker();
        dpkDate.setPromptText(hTrans.trans("a_date"));
        dpkDate.setMinWidth(375);
        HBox.setHgrow(dpkDate, Priority.ALWAYS);
        cbxTransaction = new JFXComboBox<>();
        cbxTransaction.setPromptText(hTrans.trans("a_transaction"));
        cbxTransaction.setMinWidth(375);
        HBox.setHgrow(cbxTransaction, Priority.ALWAYS);
        hbxDateTransaction.getChildren().addAll(dpkDate, cbxTransaction);
        HBox hbxBankNameSlipNo = new HBox();
        hbxBankNameSlipNo.getStyleClass().add("field-spacing");
        txtBankName = new JFXTextField();
        txtBankName.setPromptText(hTrans.trans("a_bank_name"));
        HBox.setHgrow(txtBankName, Priority.ALWAYS);
        txtBankNameTransferTo = new JFXTextField();
        txtBankNameTransferTo.setPromptText(hTrans.trans("a_bank_name_transfer_to"));
        txtBankNameTransferTo.setVisible(false);
        txtBankNameTransferTo.managedProperty().bind(txtBankNameTransferTo.visibleProperty());
        HBox.setHgrow(txtBankNameTransferTo, Priority.ALWAYS);
        txtSlipNo = new JFXTextField();
        txtSlipNo.setPromptText(hTrans.trans("slip_no"));
        HBox.setHgrow(txtSlipNo, Priority.ALWAYS);
        hbxBankNameSlipNo.getChildren().addAll(txtBankName, txtBankNameTransferTo,txtSlipNo);
        //Amount and Description
        HBox hbxAmountDescription = new HBox();
        hbxAmountDescription.getStyleClass().add("field-spacing");
        txtAmount = new JFXTextField();
        txtAmount.setPromptText(hTrans.trans("a_amount"));
        HBox.setHgrow(txtAmount, Priority.ALWAYS);
        txtDescription = new JFXTextField();
        txtDescription.setPromptText(hTrans.trans("description"));
        HBox.setHgrow(txtDescription, Priority.ALWAYS);
        hbxAmountDescription.getChildren().addAll(txtAmount, txtDescription);
        //Footer Buttons
        HBox hbxFooter = new HBox();
        hbxFooter.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxFooter, Priority.ALWAYS);
        btnSave = new JFXButton(hTrans.trans("save"));
        btnDiscard = new JFXButton(hTrans.trans("reset"));
        hbxFooter.getChildren().addAll(btnSave, btnDiscard);
        //Add to parent
        vbxContent.getChildren().addAll(hbxHeader, hbxDateTransaction, hbxBankNameSlipNo, hbxAmountDescription, hbxFooter);
        vbxMain.getChildren().add(vbxContent);
        view.getChildren().add(vbxMain);
        load();
    }

    public BankLedgerInsert(Model model) {
        this.model = model;
        hView= new View(model);
        hTrans=new Trans(model);
        alerts=new Alerts(model);
        dbCon=new DbConnection(model);
        view = new StackPane();
        initUI(view);
    }

    private boolean isNotFieldsEmpty() {
        if (dpkDate.getValue() == null || cbxTransaction.getSelectionModel().getSelectedItem() == null || txtBankName.getText().isEmpty()||  txtBankNameTransferTo.isVisible()==true || txtAmount.getText().isEmpty()) {
            String message = "";
            int num = 0;
            if (dpkDate.getValue() == null) {
                num++;
                message += num + ". " + dpkDate.getPromptText() + "\n";
            }
            if (cbxTransaction.getSelectionModel().getSelectedItem() == null) {
                num++;
                message += num + ". " + cbxTransaction.getPromptText() + "\n";
            }
            if (txtBankName.getText().isEmpty()) {
                num++;
                message += num + ". " + txtBankName.getPromptText() + "\n";
            }
            if (txtBankNameTransferTo.isVisible()==true &&txtBankNameTransferTo.getText().isEmpty()) {
                num++;
                message += num + ". " + txtBankNameTransferTo.getPromptText() + "\n";
            }
            if (txtAmount.getText().isEmpty()) {
                num++;
                message += num + ". " + txtAmount.getPromptText() + "\n";
            }
            if (message.isEmpty()) {
                return true;
            }
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), message);
            return false;
        }
        return true;
    }

    private void bankAutoFill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        if (bankAutoList != null) {
            bankAutoList.getSuggestions().clear();
            bankAutoList = null;
        }
        bankAutoList = new JFXAutoCompletePopup<>();
        bankAutoList.setPrefWidth(350);
        String bankQuery = "SELECT bank_name, SUM(payment_in) - SUM(payment_out) AS total FROM tbl_bank AS b INNER JOIN tbl_bank_statement AS bs ON bs.bank_name = b.id GROUP BY bank_name";
        try (Connection con = dbCon.getConnection()) {
            ArrayList<AnchorPane> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con,bankQuery);
            while (rs.next()) {
                Text lblBankName = new Text(rs.getString("bank_name"));
                Text lblBalance = new Text("[Bal " + formatter.getQtyVal(rs.getDouble("total")).toPlainString() + "]");
                list.add(sql.getListItem(lblBankName, lblBalance));
            }
            sql.setAutoList1(txtBankName, list, bankAutoList, null, null);
            TreeShowing.treeShowing(txtBankName).addListener((observable, oldValue, showing) -> {
                if (!showing) {
                    bankAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void bankTransferAutoFill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        if (bankTransferAutoList != null) {
            bankTransferAutoList.getSuggestions().clear();
            bankTransferAutoList = null;
        }
        bankTransferAutoList = new JFXAutoCompletePopup<>();
        bankTransferAutoList.setPrefWidth(350);
        String bankQuery = "SELECT bank_name, SUM(payment_in) - SUM(payment_out) AS total FROM tbl_bank AS b INNER JOIN tbl_bank_statement AS bs ON bs.bank_name = b.id GROUP BY bank_name";
        try (Connection con = dbCon.getConnection()) {
            ArrayList<AnchorPane> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con,bankQuery);
            while (rs.next()) {
                Text lblBankName = new Text(rs.getString("bank_name"));
                Text lblBalance = new Text("[Bal " + formatter.getQtyVal(rs.getDouble("total")).toPlainString() + "]");
                list.add(sql.getListItem(lblBankName, lblBalance));
            }
            sql.setAutoList1(txtBankNameTransferTo, list, bankTransferAutoList, null, null);
            TreeShowing.treeShowing(txtBankNameTransferTo).addListener((observable, oldValue, showing) -> {
                if (!showing) {
                    bankTransferAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void paymentOut(int bankLedgerId) {
        ReturnValue ret_Val = new ReturnValue();
        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_cash_register(description, payment_in, payment_out, date, ids) "
                    + "VALUES (?,?,?,?,?)");
            ps.setString(1, "Deposit in Bank");
            ps.setInt(2, 0);
            ps.setDouble(3, ret_Val.getValueDouble(txtAmount));
            ps.setString(4, dpkDate.getValue().toString());
            ps.setString(5, "BSC" + bankLedgerId);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void paymentIn(int bankLedgerId) {
        ReturnValue ret_Val = new ReturnValue();
        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_cash_register(description, payment_in, payment_out, date, ids) "
                    + "VALUES (?,?,?,?,?)");
            ps.setString(1, "Withdraw From Bank");
            ps.setDouble(2, ret_Val.getValueDouble(txtAmount));
            ps.setInt(3, 0);
            ps.setString(4, dpkDate.getValue().toString());
            ps.setString(5, "BSC" + bankLedgerId);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void updatePaymentOut(int bankLedgerId) {
        ReturnValue ret_Val = new ReturnValue();
        try (Connection con = dbCon.getConnection()) {
            String SQLQueryPaymentIn = "SELECT null FROM tbl_cash_register WHERE ids = 'BSC" + bankLedgerId + "'";
            ResultSet rs = dbCon.csExecuteQuery(con,SQLQueryPaymentIn);
            if (rs.next()) {
                PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_cash_register SET description=?, payment_in=?, payment_out=?, date=? WHERE ids = 'BSC" + bankLedgerId + "'");
                ps.setString(1, "Deposit in Bank");
                ps.setInt(2, 0);
                ps.setDouble(3, ret_Val.getValueDouble(txtAmount));
                ps.setString(4, dpkDate.getValue().toString());
                ps.executeUpdate();
                ps.getConnection().close();
            } else {
                paymentOut(bankLedgerId);
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void updatePaymentIn(int bankLedgerId) {
        ReturnValue ret_Val = new ReturnValue();
        try (Connection con = dbCon.getConnection()) {
            String SQLQueryPaymentIn = "SELECT null FROM tbl_cash_register WHERE ids = 'BSC" + bankLedgerId + "'";
            ResultSet rs = dbCon.csExecuteQuery(con,SQLQueryPaymentIn);
            if (rs.next()) {
                PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_cash_register SET description=?, payment_in=?, payment_out=?, date=? WHERE ids = 'BSC" + bankLedgerId + "'");
                ps.setString(1, "Withdraw From Bank");
                ps.setDouble(2, ret_Val.getValueDouble(txtAmount));
                ps.setInt(3, 0);
                ps.setString(4, dpkDate.getValue().toString());
                ps.executeUpdate();
                ps.getConnection().close();
            } else {
                paymentIn(bankLedgerId);
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void save() {
        SQL sql=new SQL(model);
        ReturnValue retVal = new ReturnValue();
        double totalCash = 0, cashInBank = 0;
        if (isNotFieldsEmpty()) {
            if (IsEdit == false) {
                if (isBankExists()) {
                    //if selected transaction is deposit
                    if (Objects.equals(cbxTransaction.getSelectionModel().getSelectedItem(), hTrans.trans("deposit"))) {
                        String SQLQueryGetCash = "SELECT SUM(payment_in - payment_out) AS totalCash FROM tbl_cash_register";
                        try (Connection con1 = dbCon.getConnection()) {
                            ResultSet rs1 = dbCon.csExecuteQuery(con1,SQLQueryGetCash);
                            while (rs1.next()) {
                                totalCash = rs1.getDouble("totalCash");
                            }
                            rs1.close();
                        } catch (SQLException ex) {
                            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                        if (retVal.getValueDouble(txtAmount) > totalCash) {
                            if ("English".equals(model.getLanguageName())) {
                                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only "+ totalCash + " cash  available");
                            } else {
                                alerts.showErrorAlertUrdu("", "صرف '"+totalCash+"' رقم موجود ہے");
                            }
                        }
                        else {
                            int bankID = sql.getEntityId("tbl_bank", "bank_name =" + sql.getPString(txtBankName));
                            try {
                                PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_bank_statement(date,  bank_name, slip, payment_in, payment_out, description) "
                                        + "VALUES (?,?,?,?,?,?)");
                                ps.setString(1, dpkDate.getValue().toString());
                                ps.setString(2, String.valueOf(bankID));
                                ps.setString(3, txtSlipNo.getText());
                                ps.setDouble(4, retVal.getValueDouble(txtAmount));
                                ps.setDouble(5, 0.00);
                                ps.setString(6, "Deposit in Bank (" + txtDescription.getText() + ")");
                                ps.executeUpdate();
                                ps.getConnection().close();
                                int bankLedgerID = sql.getModuleMaxId("tbl_bank_statement");
                                updateBankLedgerIds(bankLedgerID, "BS" + bankLedgerID);
                                paymentOut(bankLedgerID);
                                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                                clearFields(false);
                                bankAutoFill();
                                model.getBtnRefresh().fire();
                            } catch (SQLException ex) {
                                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    }
                    //if selected transaction is withdraw
                    else if (Objects.equals(cbxTransaction.getSelectionModel().getSelectedItem(), hTrans.trans("withdraw"))) {
                        String SQLQueryGetCash = "SELECT SUM(payment_in - payment_out) AS total FROM tbl_bank AS b INNER JOIN tbl_bank_statement AS bs ON bs.bank_name = b.id WHERE b.bank_name =" + sql.getPString(txtBankName);
                        try (Connection con2 = dbCon.getConnection()) {
                            ResultSet rs1 = dbCon.csExecuteQuery(con2,SQLQueryGetCash);
                            while (rs1.next()) {
                                cashInBank = rs1.getDouble("total");
                            }
                            rs1.close();
                        } catch (SQLException ex) {
                            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                        if (retVal.getValueDouble(txtAmount) > cashInBank) {
                            if ("English".equals(model.getLanguageName())) {
                                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + cashInBank + " cash in bank available");
                            } else {
                                alerts.showErrorAlertUrdu("", " بینک میں صرف '"+cashInBank+"' رقم موجود ہے");
                            }
                        }
                        else {
                            int bankID = sql.getEntityId("tbl_bank", "bank_name =" + sql.getPString(txtBankName));
                            try {
                                PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_bank_statement(date,  bank_name, slip, payment_in, payment_out, description) "
                                        + "VALUES (?,?,?,?,?,?)");
                                ps.setString(1, dpkDate.getValue().toString());
                                ps.setString(2, String.valueOf(bankID));
                                ps.setString(3, txtSlipNo.getText());
                                ps.setInt(4, 0);
                                ps.setDouble(5, retVal.getValueDouble(txtAmount));
                                ps.setString(6, "Withdraw From Bank (" + txtDescription.getText() + ")");
                                ps.executeUpdate();
                                ps.getConnection().close();
                                int bankLedgerID = sql.getModuleMaxId("tbl_bank_statement");
                                updateBankLedgerIds(bankLedgerID, "BS" + bankLedgerID);
                                paymentIn(bankLedgerID);
                                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                                clearFields(false);
                                bankAutoFill();
                                model.getBtnRefresh().fire();
                            } catch (SQLException ex) {
                                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    }
                    //if bank transfer
                    else if (Objects.equals(cbxTransaction.getSelectionModel().getSelectedItem(), hTrans.trans("bank_transfer"))) {
                        String SQLQueryGetCash = "SELECT SUM(payment_in - payment_out) AS total FROM tbl_bank AS b INNER JOIN tbl_bank_statement AS bs ON bs.bank_name = b.id WHERE b.bank_name =" + sql.getPString(txtBankName);
                        try (Connection con2 = dbCon.getConnection()) {
                            ResultSet rs1 = dbCon.csExecuteQuery(con2,SQLQueryGetCash);
                            while (rs1.next()) {
                                cashInBank = rs1.getDouble("total");
                            }
                            rs1.close();
                        } catch (SQLException ex) {
                            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                        if (retVal.getValueDouble(txtAmount) > cashInBank) {
                            if ("English".equals(model.getLanguageName())) {
                                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + cashInBank + " cash in bank available");
                            } else {
                                alerts.showErrorAlertUrdu("", " بینک میں صرف '"+cashInBank+"' رقم موجود ہے");
                            }
                        }
                        else{
                            int bankID = sql.getEntityId("tbl_bank", "bank_name =" + sql.getPString(txtBankName));
                            int bankTransferId = sql.getEntityId("tbl_bank", "bank_name =" + sql.getPString(txtBankNameTransferTo));
                            try {
                                //save transfer out entry
                                PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_bank_statement(date,  bank_name, slip, payment_in, payment_out, description) "
                                        + "VALUES (?,?,?,?,?,?)");
                                ps.setString(1, dpkDate.getValue().toString());
                                ps.setString(2, String.valueOf(bankID));
                                ps.setString(3, txtSlipNo.getText());
                                ps.setInt(4, 0);
                                ps.setDouble(5, retVal.getValueDouble(txtAmount));
                                ps.setString(6, "Transfer To " + txtBankNameTransferTo.getText() + " (" + txtDescription.getText() + ")");
                                ps.executeUpdate();
                                ps.getConnection().close();
                                int bankLedgerID = sql.getModuleMaxId("tbl_bank_statement");
                                updateBankLedgerIds(bankLedgerID, "BST" + bankLedgerID);
                                //save transfer received

                                PreparedStatement ps1 = dbCon.prepareStatement("INSERT INTO tbl_bank_statement(date,  bank_name, slip, payment_in, payment_out, description) "
                                        + "VALUES (?,?,?,?,?,?)");
                                ps1.setString(1, dpkDate.getValue().toString());
                                ps1.setString(2, String.valueOf(bankTransferId));
                                ps1.setString(3, txtSlipNo.getText());
                                ps1.setDouble(4, retVal.getValueDouble(txtAmount));
                                ps1.setInt(5, 0);
                                ps1.setString(6, "Transfer From " + txtBankName.getText() + " (" + txtDescription.getText() + ")");
                                ps1.executeUpdate();
                                ps1.getConnection().close();
                                int bankLedgerTransferID = sql.getModuleMaxId("tbl_bank_statement");
                                updateBankLedgerIds(bankLedgerTransferID, "BST" + bankLedgerTransferID);
                                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                                clearFields(false);
                                bankAutoFill();
                                model.getBtnRefresh().fire();
                            } catch (SQLException ex) {
                                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    }
                    //if charges/ tax/ zakat
                    else {
                        String SQLQueryGetCash = "SELECT SUM(payment_in - payment_out) AS total FROM tbl_bank AS b INNER JOIN tbl_bank_statement AS bs ON bs.bank_name = b.id WHERE b.bank_name =" + sql.getPString(txtBankName);
                        try (Connection con1 = dbCon.getConnection()) {
                            ResultSet rs1 = dbCon.csExecuteQuery(con1,SQLQueryGetCash);
                            while (rs1.next()) {
                                cashInBank = rs1.getDouble("total");
                            }
                            rs1.close();
                        } catch (SQLException ex) {
                            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                        if (retVal.getValueDouble(txtAmount) > cashInBank) {
                            if ("English".equals(model.getLanguageName())) {
                                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + cashInBank + " cash in bank available");
                            } else {
                                alerts.showErrorAlertUrdu("", " بینک میں صرف '"+cashInBank+"' رقم موجود ہے");
                            }
                        }
                        else {
                            int bankID = sql.getEntityId("tbl_bank", "bank_name =" + sql.getPString(txtBankName));
                            try {
                                PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_bank_statement(date,  bank_name, slip, payment_in, payment_out, description) "
                                        + "VALUES (?,?,?,?,?,?)");
                                ps.setString(1, dpkDate.getValue().toString());
                                ps.setString(2, String.valueOf(bankID));
                                ps.setString(3, txtSlipNo.getText());
                                ps.setInt(4, 0);
                                ps.setDouble(5, retVal.getValueDouble(txtAmount));
                                ps.setString(6, hTrans.trans("charges_tax_zakat") + " (" + txtDescription.getText() + ")");
                                ps.executeUpdate();
                                ps.getConnection().close();
                                int bankLedgerID = sql.getModuleMaxId("tbl_bank_statement");
                                updateBankLedgerIds(bankLedgerID, "BS" + bankLedgerID);
                                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                                clearFields(false);
                                bankAutoFill();
                                model.getBtnRefresh().fire();
                            } catch (SQLException ex) {
                                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    }
                }
            } else {
                if (isBankExists()) {
                    //if selected transaction is deposit
                    if (Objects.equals(cbxTransaction.getSelectionModel().getSelectedItem(), hTrans.trans("deposit"))) {
                        String SQLQueryGetCash = "SELECT SUM(payment_in - payment_out) AS totalCash FROM tbl_cash_register";
                        try (Connection con1 = dbCon.getConnection()) {
                            ResultSet rs1 = dbCon.csExecuteQuery(con1,SQLQueryGetCash);
                            while (rs1.next()) {
                                totalCash = rs1.getDouble("totalCash");
                            }
                            rs1.close();
                        } catch (SQLException ex) {
                            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                        if ((retVal.getValueDouble(txtAmount) - amount.get()) > totalCash) {
                            if ("English".equals(model.getLanguageName())) {
                                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + totalCash + " cash  available");
                            } else {
                                alerts.showErrorAlertUrdu("", "صرف '"+totalCash+"' رقم موجود ہے");
                            }
                        } else {
                            int bankID = sql.getEntityId("tbl_bank", "bank_name =" + sql.getPString(txtBankName));
                            try {
                                PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_bank_statement SET date=?,  bank_name=?, slip=?, payment_in=?, payment_out=?, description=? WHERE ids = 'BS" + bankLedgerId + "'");
                                ps.setString(1, dpkDate.getValue().toString());
                                ps.setString(2, String.valueOf(bankID));
                                ps.setString(3, txtSlipNo.getText());
                                ps.setDouble(4, retVal.getValueDouble(txtAmount));
                                ps.setDouble(5, 0.00);
                                ps.setString(6, "Deposit in Bank (" + txtDescription.getText() + ")");
                                updatePaymentOut(bankLedgerId);
                                ps.executeUpdate();
                                ps.getConnection().close();
                                alerts.showSaveAlert(hTrans.trans("a_title_update"), hTrans.trans("update_msg"));
                                clearFields(false);
                                bankAutoFill();
                                model.getBtnRefresh().fire();
                                btnClose.fire();
                            } catch (SQLException ex) {
                                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    }
                    //if selected transaction is withdraw
                    else if (Objects.equals(cbxTransaction.getSelectionModel().getSelectedItem(), hTrans.trans("withdraw"))) {
                        String SQLQueryGetCash = "SELECT SUM(payment_in - payment_out) AS total FROM tbl_bank AS b INNER JOIN tbl_bank_statement AS bs ON bs.bank_name = b.id WHERE b.bank_name =" + sql.getPString(txtBankName);
                        try (Connection con1 = dbCon.getConnection()) {
                            ResultSet rs1 = dbCon.csExecuteQuery(con1,SQLQueryGetCash);
                            while (rs1.next()) {
                                cashInBank = rs1.getDouble("total");
                            }
                            rs1.close();
                        } catch (SQLException ex) {
                            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                        if ((retVal.getValueDouble(txtAmount) - amount.get()) > cashInBank) {
                            if ("English".equals(model.getLanguageName())) {
                                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + cashInBank + " cash in bank available");
                            } else {
                                alerts.showErrorAlertUrdu("", " بینک میں صرف '"+cashInBank+"' رقم موجود ہے");
                            }
                        } else {
                            int bankID = sql.getEntityId("tbl_bank", "bank_name =" + sql.getPString(txtBankName));
                            try {
                                PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_bank_statement SET date=?,  bank_name=?, slip=?, payment_in=?, payment_out=?, description=? WHERE ids = 'BS" + bankLedgerId + "'");
                                ps.setString(1, dpkDate.getValue().toString());
                                ps.setString(2, String.valueOf(bankID));
                                ps.setString(3, txtSlipNo.getText());
                                ps.setInt(4, 0);
                                ps.setDouble(5, retVal.getValueDouble(txtAmount));
                                ps.setString(6, "Withdraw From Bank (" + txtDescription.getText() + ")");
                                updatePaymentIn(bankLedgerId);
                                ps.executeUpdate();
                                ps.getConnection().close();
                                alerts.showSaveAlert(hTrans.trans("a_title_update"), hTrans.trans("update_msg"));
                                clearFields(false);
                                bankAutoFill();
                                model.getBtnRefresh().fire();
                                btnClose.fire();
                            } catch (SQLException ex) {
                                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    }
                    //if bank transfer, the entry becomes the transfer out row and the received row is written as a new transfer does
                    else if (Objects.equals(cbxTransaction.getSelectionModel().getSelectedItem(), hTrans.trans("bank_transfer"))) {
                        String SQLQueryGetCash = "SELECT SUM(payment_in - payment_out) AS total FROM tbl_bank AS b INNER JOIN tbl_bank_statement AS bs ON bs.bank_name = b.id WHERE b.bank_name =" + sql.getPString(txtBankName);
                        try (Connection con1 = dbCon.getConnection()) {
                            ResultSet rs1 = dbCon.csExecuteQuery(con1,SQLQueryGetCash);
                            while (rs1.next()) {
                                cashInBank = rs1.getDouble("total");
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                        if ((retVal.getValueDouble(txtAmount) - amount.get()) > cashInBank) {
                            if ("English".equals(model.getLanguageName())) {
                                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + cashInBank + " cash in bank available");
                            } else {
                                alerts.showErrorAlertUrdu("", " بینک میں صرف '"+cashInBank+"' رقم موجود ہے");
                            }
                        } else {
                            int bankID = sql.getEntityId("tbl_bank", "bank_name =" + sql.getPString(txtBankName));
                            int bankTransferId = sql.getEntityId("tbl_bank", "bank_name =" + sql.getPString(txtBankNameTransferTo));
                            try {
                                PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_bank_statement SET date=?,  bank_name=?, slip=?, payment_in=?, payment_out=?, description=?, ids=? WHERE ids = ?");
                                ps.setString(1, dpkDate.getValue().toString());
                                ps.setString(2, String.valueOf(bankID));
                                ps.setString(3, txtSlipNo.getText());
                                ps.setInt(4, 0);
                                ps.setDouble(5, retVal.getValueDouble(txtAmount));
                                ps.setString(6, "Transfer To " + txtBankNameTransferTo.getText() + " (" + txtDescription.getText() + ")");
                                ps.setString(7, "BST" + bankLedgerId);
                                ps.setString(8, "BS" + bankLedgerId);
                                ps.executeUpdate();
                                ps.getConnection().close();
                                PreparedStatement ps1 = dbCon.prepareStatement("INSERT INTO tbl_bank_statement(date,  bank_name, slip, payment_in, payment_out, description) "
                                        + "VALUES (?,?,?,?,?,?)");
                                ps1.setString(1, dpkDate.getValue().toString());
                                ps1.setString(2, String.valueOf(bankTransferId));
                                ps1.setString(3, txtSlipNo.getText());
                                ps1.setDouble(4, retVal.getValueDouble(txtAmount));
                                ps1.setInt(5, 0);
                                ps1.setString(6, "Transfer From " + txtBankName.getText() + " (" + txtDescription.getText() + ")");
                                ps1.executeUpdate();
                                ps1.getConnection().close();
                                int bankLedgerTransferID = sql.getModuleMaxId("tbl_bank_statement");
                                updateBankLedgerIds(bankLedgerTransferID, "BST" + bankLedgerTransferID);
                                PreparedStatement ps2 = dbCon.prepareStatement("DELETE FROM tbl_cash_register WHERE ids = ?");
                                ps2.setString(1, "BSC" + bankLedgerId);
                                ps2.executeUpdate();
                                ps2.getConnection().close();
                                alerts.showSaveAlert(hTrans.trans("a_title_update"), hTrans.trans("update_msg"));
                                clearFields(false);
                                bankAutoFill();
                                model.getBtnRefresh().fire();
                                btnClose.fire();
                            } catch (SQLException ex) {
                                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    }
                    //if charges/ tax/ zakat
                    else {
                        String SQLQueryGetCash = "SELECT SUM(payment_in - payment_out) AS total FROM tbl_bank AS b INNER JOIN tbl_bank_statement AS bs ON bs.bank_name = b.id WHERE b.bank_name =" + sql.getPString(txtBankName);
                        try (Connection con1 = dbCon.getConnection()) {
                            ResultSet rs1 = dbCon.csExecuteQuery(con1,SQLQueryGetCash);
                            while (rs1.next()) {
                                cashInBank = rs1.getDouble("total");
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                        if ((retVal.getValueDouble(txtAmount) - amount.get()) > cashInBank) {
                            if ("English".equals(model.getLanguageName())) {
                                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + cashInBank + " cash in bank available");
                            } else {
                                alerts.showErrorAlertUrdu("", " بینک میں صرف '"+cashInBank+"' رقم موجود ہے");
                            }
                        } else {
                            int bankID = sql.getEntityId("tbl_bank", "bank_name =" + sql.getPString(txtBankName));
                            try {
                                PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_bank_statement SET date=?,  bank_name=?, slip=?, payment_in=?, payment_out=?, description=? WHERE ids = 'BS" + bankLedgerId + "'");
                                ps.setString(1, dpkDate.getValue().toString());
                                ps.setString(2, String.valueOf(bankID));
                                ps.setString(3, txtSlipNo.getText());
                                ps.setInt(4, 0);
                                ps.setDouble(5, retVal.getValueDouble(txtAmount));
                                ps.setString(6, hTrans.trans("charges_tax_zakat") + " (" + txtDescription.getText() + ")");
                                ps.executeUpdate();
                                ps.getConnection().close();
                                alerts.showSaveAlert(hTrans.trans("a_title_update"), hTrans.trans("update_msg"));
                                PreparedStatement ps1 = dbCon.prepareStatement("DELETE FROM tbl_cash_register WHERE ids = 'BSC" + bankLedgerId + "'");
                                ps1.executeUpdate();
                                ps1.getConnection().close();
                                clearFields(false);
                                bankAutoFill();
                                model.getBtnRefresh().fire();
                                btnClose.fire();
                            } catch (SQLException ex) {
                                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    }
                }
            }
        }
    }

    private boolean isBankExists(){
        boolean isBankExists = false,isBankExists1=true;
        SQL sql = new SQL(model);
        String bankQuery = "SELECT null FROM tbl_bank WHERE bank_name =" + sql.getPString(txtBankName);
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con,bankQuery);
            if (rs1.next()) {
                isBankExists = true;
            }
            if(txtBankNameTransferTo.isVisible()){
                String bankQuery2 = "SELECT null FROM tbl_bank WHERE bank_name =" + sql.getPString(txtBankNameTransferTo);
               ResultSet rs2 = dbCon.csExecuteQuery(con,bankQuery2);
                if (!rs2.next()) {
                    isBankExists1 = false;
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        if (isBankExists == false || isBankExists1==false) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("bank_not_exit"));
        }
        return isBankExists && isBankExists1;
    }

    private void updateBankLedgerIds(int bankLedgerId, String ids) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_bank_statement SET ids = ? WHERE id = " + bankLedgerId);
            ps.setString(1, ids);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void load() {
        btnSave.setOnAction((ActionEvent event) -> {
            save();
        });
        btnDiscard.setOnAction((ActionEvent event) -> {
            clearFields(true);
        });
        btnClose.setOnAction((ActionEvent event) -> {
            pane.setVisible(false);
            root.getChildren().removeAll(getView());
            hView.buttonShortcut(null, null, null, null, null, null);
        });
        Platform.runLater(() -> {
            if (IsEdit == true) {
                getBankData();
            }
        });
        otherVariablesAction();
        hView.buttonShortcut(btnSave, null, null, null, btnDiscard, btnClose);
    }

    private void getBankData() {
        Formatter formatter = new Formatter();
        String bankDataQuery = "SELECT * FROM tbl_bank_statement WHERE id = '" + bankLedgerId + "'";
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con,bankDataQuery);
            while (rs.next()) {
                String descriptionText = rs.getString("description");
                String description = descriptionText.substring(descriptionText.indexOf('(') + 1, descriptionText.lastIndexOf(')'));
                txtDescription.setText(description);
                dpkDate.setValue(LocalDate.parse(rs.getString("date")));
                txtSlipNo.setText(rs.getString("slip"));
                if (rs.getDouble("payment_in") > 0.00) {
                    amount.set(rs.getDouble("payment_in"));
                    txtAmount.setText(formatter.getAmtVal(rs.getDouble("payment_in")).toPlainString());
                    cbxTransaction.setValue(hTrans.transToUrdu(firstWords(rs.getString("description"),1)));
                } else {
                    amount.set(rs.getDouble("payment_out"));
                    txtAmount.setText(formatter.getAmtVal(rs.getDouble("payment_out")).toPlainString());
                    if (rs.getString("description").contains("Charges/ Tax/ Zakat")) {
                        cbxTransaction.setValue(hTrans.transToUrdu(firstWords(rs.getString("description"),3)));
                    } else{
                        cbxTransaction.setValue(hTrans.transToUrdu(firstWords(rs.getString("description"),1)));
                    }
                }
                try (Connection con1 = dbCon.getConnection()) {
                    String SQLQueryBankName = "SELECT * FROM tbl_bank WHERE id = " + rs.getInt("bank_name");
                    ResultSet rs1 = dbCon.csExecuteQuery(con1,SQLQueryBankName);
                    while (rs1.next()) {
                        txtBankName.setText(rs1.getString("bank_name"));
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    public String firstWords(String input,int words) {
        for(int i = 0; i < input.length(); i++) {
            if(input.charAt(i) == ' ') words--;
            if (words == 0) return input.substring(0, i);
        }

        return "";
    }

    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    private void otherVariablesAction(){
        cbxTransaction.getItems().addAll(hTrans.trans("deposit"), hTrans.trans("withdraw"), hTrans.trans("charges_tax_zakat"), hTrans.trans("bank_transfer"));
        cbxTransaction.valueProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null && newValue.equals(hTrans.trans("bank_transfer"))) {
                txtBankNameTransferTo.setVisible(true);
            }
            else txtBankNameTransferTo.setVisible(false);
        });
        SQL sql = new SQL(model);
        sql.configDatePicker(dpkDate);
        Func functions = new Func(model);
        functions.showDateOnClicked(dpkDate);
        dpkDate.setValue(LocalDate.now());
        bankAutoFill();
        bankTransferAutoFill();
        restrictTextFields();
    }

    private void restrictTextFields() {
        InputRestrict input = new InputRestrict();
        input.setFloatingPointValidation(txtAmount);
    }

    private void clearFields(boolean status) {
        if (status == true) {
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
