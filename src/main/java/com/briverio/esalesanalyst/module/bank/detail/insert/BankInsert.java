/*
 * Builds a popup form for adding or editing a bank and saves it to tbl_bank, with a matching
 * "Opening Balance" row in tbl_bank_statement. The constructor creates the helpers, then initUI
 * builds the controls and calls load, which wires the buttons, shortcuts, date picker, amount
 * restriction and bank-name suggestions. Pressing save runs the required-field check, then the
 * duplicate name/account check, then an INSERT or UPDATE chosen by IsEdit. Callers must assign
 * root and pane before the close button fires, and set IsEdit and ID before saving an edit.
 */
package com.briverio.esalesanalyst.module.bank.detail.insert;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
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
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import one.jpro.platform.treeshowing.TreeShowing;

/**
 * Form controls and mode flags are public fields, so code outside this class can fill or read
 * them; save reads whatever they hold at the moment the save button fires.
 */
public class BankInsert {

    /**
     * Outer container, created once in the constructor and handed out by getView; the close
     * handler removes exactly this node from root.
     */
    public final StackPane view;
    public Label lblHeader;
    public HBox hbxRight;
    public JFXButton btnClose;
    public HBox hbxImage;
    public JFXDatePicker dpkDate;
    /**
     * Only txtAmount gets input restriction; txtAddress and txtPhone are never checked for
     * emptiness and may be saved blank.
     */
    public JFXTextField txtBankName, txtAccount, txtAccountTitle, txtAddress, txtPhone, txtAmount;
    private JFXButton btnSave;
    public JFXButton btnDiscard;
    /**
     * root and pane are not assigned in this class; the close handler dereferences both, so they
     * must be set before the form can be closed.
     */
    public StackPane root;
    public Pane pane;
    /**
     * Selects the UPDATE path in save, the lighter rule set in isNotFieldsEmpty, the id-excluding
     * duplicate queries, and makes the discard button do nothing.
     */
    public boolean IsEdit;
    /**
     * Row id of the bank being edited; it is also the value matched against the bank_name column
     * of tbl_bank_statement, where the ledger stores the bank id as text.
     */
    public int ID;
    public String bankName;
    /**
     * Popup for bank-name suggestions; bankAutoFill replaces it and the showing listener drops the
     * reference once the field leaves the screen.
     */
    private JFXAutoCompletePopup<String> bankAutoList;

    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    public StackPane getView() {
        return view;
    }

    /**
     * Lays out the header (title plus close button), then rows for date and bank name, account and
     * account title, address and phone, then the amount field and the save/reset footer. It needs
     * hTrans already assigned because every prompt is translated here.
     */
    private void initUI(StackPane view) {
        view.getStyleClass().add("form-root");

        VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("view");
        vbxMain.getStyleClass().add("popup-form");

        VBox vbxContent = new VBox();
        vbxContent.getStyleClass().add("Contentradius");
        vbxContent.getStyleClass().add("component-spacing");
        vbxContent.getStyleClass().add("content-500");

        HBox hbxHeader = new HBox();
        hbxHeader.getStyleClass().add("header");

        lblHeader = new Label(hTrans.trans("mc_add_bank_cm"));
        lblHeader.getStyleClass().add("lblHeader");

        hbxRight = new HBox();
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        hbxRight.getStyleClass().add("hbxRight");

        btnClose = new JFXButton();
        btnClose.getStyleClass().add("btnCancel");

        hbxImage = new HBox();
        hbxImage.getStyleClass().add("ImgClose");
        hbxImage.setPrefWidth(35.0);
        hbxImage.setPrefHeight(35.0);

        btnClose.setGraphic(hbxImage);
        hbxRight.getChildren().addAll(btnClose);
        hbxHeader.getChildren().addAll(lblHeader, hbxRight);

        HBox hbxBankName = new HBox();
        hbxBankName.getStyleClass().add("field-spacing");

        dpkDate = new JFXDatePicker();
        dpkDate.setPromptText(hTrans.trans("a_date"));
        HBox.setHgrow(dpkDate, Priority.ALWAYS);

        txtBankName = new JFXTextField();
        txtBankName.setPromptText(hTrans.trans("a_bank_name"));
        HBox.setHgrow(txtBankName, Priority.ALWAYS);

        hbxBankName.getChildren().addAll(dpkDate, txtBankName);

        HBox hbxAccountNumber = new HBox();
        hbxAccountNumber.getStyleClass().add("field-spacing");
        txtAccount = new JFXTextField();
        txtAccount.setPromptText(hTrans.trans("a_account"));
        HBox.setHgrow(txtAccount, Priority.ALWAYS);
        txtAccountTitle = new JFXTextField();
        txtAccountTitle.setPromptText(hTrans.trans("a_account_title"));
        HBox.setHgrow(txtAccountTitle, Priority.ALWAYS);

        hbxAccountNumber.getChildren().addAll(txtAccount, txtAccountTitle);

        HBox hbxAddress = new HBox();
        hbxAddress.getStyleClass().add("field-spacing");

        txtAddress = new JFXTextField();
        txtAddress.setPromptText(hTrans.trans("address"));
        HBox.setHgrow(txtAddress, Priority.ALWAYS);
        txtPhone = new JFXTextField();
        txtPhone.setPromptText(hTrans.trans("phone_no"));
        HBox.setHgrow(txtPhone, Priority.ALWAYS);

        hbxAddress.getChildren().addAll(txtAddress, txtPhone);
        txtAmount = new JFXTextField();
        txtAmount.setPromptText(hTrans.trans("a_opening_balance"));

        HBox hbxFooter = new HBox();
        hbxFooter.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxFooter, Priority.ALWAYS);

        btnSave = new JFXButton(hTrans.trans("save"));
        btnDiscard = new JFXButton(hTrans.trans("reset"));
        
        // Binding managed to visible lets a hidden reset button give up its footer space instead
        // of leaving a gap.
        btnDiscard.managedProperty().bind(btnDiscard.visibleProperty());

        hbxFooter.getChildren().addAll(btnSave, btnDiscard);
        vbxContent.getChildren().addAll(hbxHeader, hbxBankName, hbxAccountNumber, hbxAddress, txtAmount, hbxFooter);
        vbxMain.getChildren().add(vbxContent);
        view.getChildren().add(vbxMain);

        // load must run last because it attaches handlers to btnSave, btnDiscard, btnClose and the
        // fields created above.
        load();
    }

    /**
     * Helpers are built before initUI because initUI translates labels through hTrans and load
     * uses hView and model.
     */
    public BankInsert(Model model) {
        this.model = model;
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.alerts = new Alerts(model);
        this.dbCon = new DbConnection(model);
        // The final view field is assigned inside the call, so it is already set when initUI and
        // load reference it.
        initUI(view = new StackPane());
    }

    // --------------------------- Save Information ------------------------ //
    private void save() {
        // ReturnValue converts the amount text to a double for the statement row in the edit path.
        ReturnValue ret_Val = new ReturnValue();
        SQL sql = new SQL(model);
        try {
            // Short-circuit order means the duplicate queries run only after all required fields
            // are filled; isBankExist returns true when no duplicate is found, so true here means
            // the save may proceed.
            if (isNotFieldsEmpty() && isBankExist()) {
                if (!IsEdit) {
                    // The opening balance is not a tbl_bank column; in add mode it goes into the
                    // statement row written by addBankLedger.
                    PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_bank(date, bank_name, account, account_title, address, phone) VALUES (?,?,?,?,?,?)");
                    ps.setString(1, dpkDate.getValue().toString());
                    ps.setString(2, txtBankName.getText());
                    ps.setString(3, txtAccount.getText());
                    ps.setString(4, txtAccountTitle.getText());
                    ps.setString(5, txtAddress.getText());
                    ps.setString(6, txtPhone.getText());
                    ps.executeUpdate();
                    // Each statement is obtained from dbCon, so its own connection is closed right
                    // after use.
                    ps.getConnection().close();

                    // The value getModuleMaxId returns for tbl_bank is taken as the new bank's id
                    // and becomes the bank_name value of its ledger row.
                    int i = sql.getModuleMaxId("tbl_bank");
                    addBankLedger(i);

                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    // Passing false keeps the chosen date, so several banks entered in a row share
                    // it while the text fields empty.
                    clearFields(false);
                } else {
                    // The id is concatenated into the WHERE clause while the other values go
                    // through parameters.
                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_bank SET date=?,account=?,account_title=?,address=?,phone=?,bank_name=? WHERE id='" + ID + "'");
                    ps.setString(1, dpkDate.getValue().toString());
                    ps.setString(2, txtAccount.getText());
                    ps.setString(3, txtAccountTitle.getText());
                    ps.setString(4, txtAddress.getText());
                    ps.setString(5, txtPhone.getText());
                    ps.setString(6, txtBankName.getText());
                    ps.executeUpdate();
                    ps.getConnection().close();

                    // Finds the opening-balance row by the literal description written in
                    // addBankLedger and by the bank id; if no such row exists the update changes
                    // zero rows and no error is raised.
                    PreparedStatement ps1 = dbCon.prepareStatement("UPDATE tbl_bank_statement SET date=?,payment_in=?  WHERE description='Opening Balance' AND bank_name='" + ID + "'");
                    ps1.setString(1, dpkDate.getValue().toString());
                    ps1.setDouble(2, ret_Val.getValueDouble(txtAmount));
                    ps1.executeUpdate();
                    ps1.getConnection().close();                   

                    alerts.showSaveAlert(hTrans.trans("a_title_update"), hTrans.trans("save_msg"));
                    clearFields(false);
                    // Firing close runs the close handler, so an edit closes the form while an add
                    // leaves it open for the next entry.
                    btnClose.fire();
                }
                // Runs after either path, so any view listening on the model's refresh button
                // reloads after every successful save.
                model.getBtnRefresh().fire();
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Checks the bank name first and queries the account number only if the name is free, so at
     * most one error alert appears. Example: adding "Habib Bank Limited" when that name already
     * exists shows the bank alert and returns false. A query failure is logged and leaves the
     * result true.
     */
    private boolean isBankExist() {
        boolean isStatus = true;
        if (!IsEdit) {
            try (Connection con = dbCon.getConnection()) {
                // SELECT null only tests whether any matching row exists; the column value is
                // never read.
                PreparedStatement ps = con.prepareStatement("SELECT null FROM tbl_bank Where bank_name = ?");
                ps.setString(1, txtBankName.getText());
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("bank_already_exist"));
                    isStatus = false;
                } else {
                    // A second connection opens while the first is still held by the outer
                    // try-with-resources; both close when their blocks end.
                    try (Connection con1 = dbCon.getConnection()) {
                        PreparedStatement ps1 = con1.prepareStatement("SELECT null FROM tbl_bank Where account = ?");
                        ps1.setString(1, txtAccount.getText());
                        ResultSet rs1 = ps1.executeQuery();
                        if (rs1.next()) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("account_no_already_exit"));
                            isStatus = false;
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            try (Connection con = dbCon.getConnection()) {
                // Excluding the row's own id lets an edit keep its current name or account without
                // being flagged as a duplicate.
                PreparedStatement ps = con.prepareStatement("SELECT null FROM tbl_bank Where bank_name = ? AND id!= ?");
                ps.setString(1, txtBankName.getText());
                ps.setInt(2, ID);
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("bank_already_exist"));
                    isStatus = false;
                } else {
                    try (Connection con1 = dbCon.getConnection()) {
                        PreparedStatement ps1 = con1.prepareStatement("SELECT null FROM tbl_bank Where account = ? AND id!= ?");
                        ps1.setString(1, txtAccount.getText());
                        ps1.setInt(2, ID);
                        ResultSet rs1 = ps1.executeQuery();
                        if (rs1.next()) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("account_no_already_exit"));
                            isStatus = false;
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
        return isStatus;
    }

    /**
     * Writes the opening-balance ledger row: the bank id as text in bank_name, the amount as
     * payment_in, zero as payment_out, and the description "Opening Balance", which the edit
     * path's UPDATE matches literally, so both strings must stay identical.
     */
    private void addBankLedger(int i) {
        try {
            ReturnValue retVal = new ReturnValue();
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_bank_statement(date,  bank_name, payment_in, payment_out, description) VALUES (?,?,?,?,?)");
            ps.setString(1, dpkDate.getValue().toString());
            ps.setString(2, String.valueOf(i));
            // In add mode isNotFieldsEmpty has already required a non-empty amount, so this reads
            // text that passed the floating-point restriction.
            ps.setDouble(3, retVal.getValueDouble(txtAmount));
            ps.setInt(4, 0);
            ps.setString(5, "Opening Balance");
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    // ------------------------ Text Fields Are Empty ---------------------- //
    private boolean isNotFieldsEmpty() {
        if (IsEdit) {
            if (txtAccount.getText().isEmpty() || txtAccountTitle.getText().isEmpty() || dpkDate.getValue() == null) {
                String message = "";
                int num = 0;
                if (txtAccount.getText().isEmpty()) {
                    num++;
                    message += num + ". " + hTrans.trans("account") + "\n";
                }
                if (txtAccountTitle.getText().isEmpty()) {
                    num++;
                    message += num + ". " + hTrans.trans("account_title") + "\n";
                }
                if (dpkDate.getValue() == null) {
                    num++;
                    message += num + ". " + hTrans.trans("date") + "\n";
                }
                alerts.showErrorAlert(hTrans.trans("a_error_empty"), message);
                return false;
            }
        } else {
            if (txtBankName.getText().isEmpty()
                    || txtAccount.getText().isEmpty()
                    || txtAccountTitle.getText().isEmpty()
                    || txtAmount.getText().isEmpty()
                    || dpkDate.getValue() == null) {
                String message = "";
                int num = 0;
                if (txtBankName.getText().isEmpty()) {
                    num++;
                    // This is the first possible entry and message is still empty here, so plain
                    // assignment gives the same result as appending.
                    message = num + ". " + hTrans.trans("bank_name") + "\n";
                }
                if (txtAccount.getText().isEmpty()) {
                    num++;
                    message += num + ". " + hTrans.trans("account") + "\n";
                }
                if (txtAccountTitle.getText().isEmpty()) {
                    num++;
                    message += num + ". " + hTrans.trans("account_title") + "\n";
                }
                if (txtAmount.getText().isEmpty()) {
                    num++;
                    message += num + ". " + hTrans.trans("opening_balance") + "\n";
                }
                if (dpkDate.getValue() == null) {
                    num++;
                    message += num + ". " + hTrans.trans("date") + "\n";
                }
                alerts.showErrorAlert("Please Note!.\n                 The following fields can't be empty... ", message);
                return false;
            }
        }
        return true;
    }

    // to clear the text-fields (part of form)
    private void clearFields(boolean status) {
        if (status) {
            dpkDate.setValue(LocalDate.now());
        }
        txtBankName.clear();
        txtAccount.clear();
        txtAccountTitle.clear();
        txtPhone.clear();
        txtAmount.clear();
        txtAddress.clear();
        txtBankName.requestFocus();
    }

    // ------------------------ Event Functions --------------------------- //
    private void load() {
        // request focus on text-field when the view loads ------------
        Platform.runLater(() -> {
            // Deferred with runLater so focus is requested after the view has been placed in a
            // scene.
            txtBankName.requestFocus();
        });

        // button save ----------------------------- -----------------------
        btnSave.setOnAction((t) -> {
            save();
        });
        // button discard ---------------------------------------------------------
        btnDiscard.setOnAction((t) -> {
            // Reset is ignored in edit mode so the values loaded for editing are not wiped.
            if (!IsEdit) {
                clearFields(true);
            }
        });
        // button close ---------------------------------------------------
        btnClose.setOnAction((ActionEvent t) -> {
            // Hides the overlay pane, detaches this view from root, and clears the shortcuts by
            // passing nulls, undoing the registration made in load.
            pane.setVisible(false);
            root.getChildren().removeAll(view);
            hView.buttonShortcut(null, null, null, null, null, null);
        });

        // ---------------------- Short-cut Keys ----------------------- //
        hView.buttonShortcut(btnSave, null, null, null, btnDiscard, btnClose);

        otherVariablesAction();
        bankAutoFill();
    }

    // -------------- showDateOnClicked and configDatePicker funcs are Called here --------- //
    private void otherVariablesAction() {
        Func fn = new Func(model);
        SQL sql = new SQL(model);
        fn.showDateOnClicked(dpkDate);
        sql.configDatePicker(dpkDate);
        dpkDate.setValue(LocalDate.now());
        restrictTextFields();
    }

    // ----------------------- To restrict text-fields input ------------- //
    private void restrictTextFields() {
        InputRestrict input = new InputRestrict();
        // Only the amount is restricted; account and phone accept any text.
        input.setFloatingPointValidation(txtAmount);
    }

    // ----------------- to fill Auto-List of bank name field --------------------- //
    private void bankAutoFill() {
        SQL sql = new SQL(model);
        //Filter Bank Name
        if (bankAutoList != null) {
            bankAutoList.getSuggestions().clear();
            bankAutoList = null;
        }
        bankAutoList = new JFXAutoCompletePopup<>();
        String s = "Advans Micro Finance Bank Limited,Allied Bank Limited,Allied Rental Modaraba Limited,Al-Noor Modaraba Management (Pvt) Limited,APNA Micro Finance Bank Limited,Askari Bank Limited,Bank Alfalah Limited,Bank Al-Habib Limited,Bankers Equity Limited,BankIslami Pakistan Limited,BRR Guardian Modaraba,Burj Bank Limited,Capital Assets Leasing Corporation Limited,Citi Bank NA,Crescent Standard Modaraba,Deutsche Bank AG,Dubai Islamic Bank Pakistan Limited,Escorts Investment Bank Limited,Faysal Bank Limited,FINCA Micro Finance Bank Limited,First Credit & Investment Bank Limited,First Dawood Investment Bank Limited,First Elite Capital Modaraba,First Equity Modaraba,First Fidelity Leasing Modaraba,First Habib Bank Modaraba,First IBL Modaraba,First National Bank Modaraba,First Paramount Modarba,First Prudential Modaraba,First Punjab Modaraba,First Udl Modaraba,First Women Bank Limited,Grays Leasing Limited,Habib Bank Limited,Habib Metropolitan Bank Limited,House Building Finance Company Limited,IGI Investment Bank Limited (Formerly Ist International Investment Bank Limited),Industrial and Commercial Bank of China,Industrial Development Bank of Pakistan,Innovative Investment Bank Limited,Invest Capital Investment Co Limited,JS Bank Limited,KASB Modaraba,Khan Housing and Agriculture Network Limited,Khushhali Bank Limited,MCB Bank Limited,MCB Islamic Bank Limited,Meezan Bank Limited,Mobilink Microfinance Bank Limited,Modaraba Al-Mali,National Bank of Pakistan,National Investment Trust Limited,NBP Leasing Limited,NIB Bank Limited,NRSP Micro Finance Bank Limited,Orix Leasing Pakistan Limited,PAIR Investment Company Limited,Pak Brunei Investment Company Limited,Pak Gulf Leasing Company Limited,Pak Oman Investment Company Limited,Pak Oman Micro Finance Bank Limited,Pak-China Investment Company Limited,Pakistan Industrial & Commercial Leasing Limited,Pakistan Kuwait Investment Company Limited,Pak-Libya Holding Company Limited,Popular Islamic Modaraba,Punjab Small Industries Corporation,Samba Bank Limited,Saudi Pak Industrial & Agricultural Investment Company Limited,Saudi Pak Leasing Company Limited,Security Investment Bank Limited,Security Leasing Corporation Limited,Silk Bank Limited,Sindh Bank Limited,Sindh Leasing Company Limited,Sindh Modaraba,SME Bank Limited,SME Leasing Limited,Soneri Bank Limited,Standard Chartered Bank (Pakistan) Limited,Standard Chartered Leasing Limited,Standard Chartered Modaraba,Summit Bank Limited,Tameer Micro Finance Bank Limited,The Bank of Khyber,The Bank of Punjab,United Bank Limited,JazzCash,Easypaisa";
        String[] sa = s.split(",");
        ArrayList<String> list = new ArrayList<>(Arrays.asList(sa));
        // Attaches the list and popup to the bank name field through the SQL helper; typing a name
        // that is not in the list is still allowed, since validation only checks for non-empty
        // text.
        sql.setAutoList(txtBankName, list, bankAutoList);

        // To release the auto-complete popup when the view is no longer showing
        TreeShowing.treeShowing(txtBankName).addListener((observable, oldValue, showing) -> {
            if (!showing) {
                bankAutoList = null;
            }
        });
    }
}
