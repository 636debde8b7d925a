/*
 * Builds a JavaFX form for entering or editing a bank account, then writes it to tbl_bank along
 * with an opening-balance row in tbl_bank_statement. The constructor creates the helper objects
 * before initUI builds and styles the controls. initUI then calls load, which wires the buttons,
 * keyboard shortcuts, date picker default, numeric restriction and bank-name auto-complete.
 * Pressing Save runs field validation first, then a duplicate check on bank name and account. Only
 * then does it insert or update, chosen by the public IsEdit flag, with ID naming the row to
 * update. Callers must set root and pane before Close is used, because its handler works on both.
 */
package com.briverio.esalesanalyst.module.bank;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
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
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * Several controls and the IsEdit, ID, root and pane fields are public and are read inside the
 * event handlers. Whatever a caller assigns to them changes how Save, Reset and Close behave.
 */
public class BankInsert {

    /**
     * Root node handed out by getView. It is assigned once in the constructor and filled by
     * initUI.
     */
    public final StackPane view;

    public StackPane getView() {
        return view;
    }

    /**
     * Every control must be created before styleFields and load run, because both dereference
     * these fields. The method reads hTrans and model, so the constructor has to create those
     * helpers before calling it.
     */
    private void initUI(StackPane view) {
        view.setStyle("-fx-background-color: #DBE0E7;");
        vbxMain = new VBox();
        vbxMain.setAlignment(Pos.CENTER);
        vbxMain.setPadding(new Insets(10));

        vbxContent = new VBox(15);
        vbxContent.setPadding(new Insets(10));
        vbxContent.setPrefWidth(650);
        vbxContent.setMaxWidth(650);

        hbxHeader = new HBox(10);

        hbxRight = new HBox(10);
        // Gives the spare header width beside the title label to the box holding the close button.
        HBox.setHgrow(hbxRight, Priority.ALWAYS);

        btnClose = new JFXButton();
        hbxImage = new HBox();
        btnClose.setGraphic(hbxImage);
        hbxImage.setPrefWidth(35);
        hbxImage.setPrefHeight(35);

        hbxBankName = new HBox(10);
        dpkDate = new JFXDatePicker();
        dpkDate.setPrefWidth(500);
        txtBankName = new JFXTextField();
        txtBankName.setPrefWidth(500);

        hbxAccountNumber = new HBox(10);
        txtAccount = new JFXTextField();
        HBox.setHgrow(txtAccount, Priority.ALWAYS);
        txtAccountTitle = new JFXTextField();
        HBox.setHgrow(txtAccountTitle, Priority.ALWAYS);

        hbxAddress = new HBox(10);
        txtAddress = new JFXTextField();
        txtPhone = new JFXTextField();

        txtAmount = new JFXTextField();

        hbxFooter = new HBox(10);
        HBox.setHgrow(hbxFooter, Priority.ALWAYS);

        lblHeader = new Label(hTrans.trans("mc_add_bank_cm"));
        dpkDate.setPromptText(hTrans.trans("a_date"));
        txtBankName.setPromptText(hTrans.trans("a_bank_name"));
        txtAccount.setPromptText(hTrans.trans("a_account"));
        txtAccountTitle.setPromptText(hTrans.trans("a_account_title"));
        txtPhone.setPromptText(hTrans.trans("phone"));
        txtAddress.setPromptText(hTrans.trans("address"));
        txtAmount.setPromptText(hTrans.trans("a_opening_balance"));

        btnSave = new JFXButton(hTrans.trans("save"));
        btnDiscard = new JFXButton(hTrans.trans("reset"));

        // Urdu gets its own header style class, and every other language name takes the default
        // class. Calling equals on the literal avoids an exception if getLanguageName returns
        // null.
        if ("Urdu".equals(model.getLanguageName())) {
            lblHeader.getStyleClass().add("label_urdhader");
        } else {
            lblHeader.getStyleClass().add("label_hader");
        }
        HBox.setHgrow(txtAddress, Priority.ALWAYS);
        HBox.setHgrow(txtPhone, Priority.ALWAYS);

        vbxContent.getStyleClass().add("component-spacing");
        hbxRight.getStyleClass().add("hbxRight-Button");
        // Binding managed to visible means that hiding Reset also removes its space from the
        // footer layout.
        btnDiscard.managedProperty().bind(btnDiscard.visibleProperty());

        // styleFields adds more classes on top of those above, so lblHeader ends up with both a
        // language class and label_Header.
        styleFields();

        view.getChildren().add(vbxMain);
        vbxMain.getChildren().add(vbxContent);
        vbxContent.getChildren().addAll(hbxHeader, hbxBankName, hbxAccountNumber, hbxAddress, txtAmount, hbxFooter);
        hbxHeader.getChildren().addAll(lblHeader, hbxRight);
        hbxRight.getChildren().addAll(btnClose);
        hbxBankName.getChildren().addAll(dpkDate, txtBankName);
        hbxAccountNumber.getChildren().addAll(txtAccount, txtAccountTitle);
        hbxAddress.getChildren().addAll(txtAddress, txtPhone);
        hbxFooter.getChildren().addAll(btnSave, btnDiscard);

        // Event handlers are wired only after every control exists and is attached to the tree.
        load();
    }

    private VBox vbxMain;
    private VBox vbxContent;
    private HBox hbxHeader;
    public Label lblHeader;
    public HBox hbxRight;
    public JFXButton btnClose;
    public HBox hbxImage;
    private HBox hbxBankName;
    public JFXDatePicker dpkDate;
    public JFXTextField txtBankName;
    private HBox hbxAccountNumber;
    public JFXTextField txtAccount;
    public JFXTextField txtAccountTitle;
    private HBox hbxAddress;
    public JFXTextField txtAddress;
    public JFXTextField txtPhone;
    public JFXTextField txtAmount;
    private HBox hbxFooter;
    private JFXButton btnSave;
    public JFXButton btnDiscard;

    public StackPane root;
    public Pane pane;
    private String contactNoFormat = "";
    /**
     * Selects the insert or update path in save, isBankExist and isNotFieldsEmpty, and disables
     * Reset when true. It must be set before Save is pressed.
     */
    public boolean IsEdit;
    /**
     * Id of the tbl_bank row being edited, read only when IsEdit is true. It is also matched
     * against tbl_bank_statement.bank_name to find that bank's opening-balance row.
     */
    public int ID;
    public String bankName;

    //Auto Complete Popup
    public JFXAutoCompletePopup bankAutoAuto = new JFXAutoCompletePopup();

    /*Helper Files Object Declaration*/
    private Model model;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    /**
     * Helpers are created before initUI because building the controls already needs hTrans and
     * model.
     */
    public BankInsert(Model model) {
        this.model = model;
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.alerts = new Alerts(model);
        this.dbCon = new Connection(model);

        // Assigns the final view field and passes the same pane to initUI in one expression.
        this.initUI(this.view = new StackPane());
    }

    private void styleFields() {
        lblHeader.getStyleClass().add("label_Header");
        vbxContent.getStyleClass().add("Contentradius");
        hbxHeader.getStyleClass().add("hbx_Header");
        hbxRight.getStyleClass().add("hbx_Right");
        btnClose.getStyleClass().add("btnCancel");
        hbxImage.getStyleClass().add("ImgClose");
        hbxFooter.getStyleClass().add("hbx_Futter");
    }

    /**
     * Validation runs first. Because of the short-circuit &&, the duplicate queries run only when
     * the required fields are filled. Each check shows its own alert and stops the save. An
     * SQLException here is only logged, so the user gets no alert for it.
     */
    private void save() {

        ReturnValue ret_Val = new ReturnValue();
        SQL sql = new SQL(model);
        try {
            if (isNotFieldsEmpty() && isBankExist()) {
                if (!IsEdit) {
                    // The new row id comes from getIncId on tbl_bank before anything is inserted.
                    int bankId = sql.getIncId("tbl_bank");
                    PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_bank(id, date, bank_name, account, account_title, address, phone) VALUES (?,?,?,?,?,?,?)");
                    ps.setInt(1, bankId);
                    ps.setString(2, dpkDate.getValue().toString());
                    ps.setString(3, txtBankName.getText());
                    ps.setString(4, txtAccount.getText());
                    ps.setString(5, txtAccountTitle.getText());
                    ps.setString(6, txtAddress.getText());
                    ps.setString(7, txtPhone.getText());

                    // The opening-balance row is written before this bank row. addBankLedger makes
                    // its own getIncId call for the bank id it stores, and it logs its own errors,
                    // so a ledger failure does not stop this insert.
                    addBankLedger();
                    ps.executeUpdate();
                    // The statement is not in try-with-resources, so the connection behind it is
                    // closed explicitly after the update.
                    ps.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    // Passing false keeps the chosen date for the next entry and clears only the
                    // text fields; the form stays open.
                    clearFields(false);
                    model.getBtnRefresh().fire();
                } else {//Edit rec
                    // Updates every column except id. Parameter 6 binds bank_name, matching its
                    // last place in the SET list.
                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_bank SET date=?,account=?,account_title=?,address=?,phone=?,bank_name=? WHERE id='" + ID + "'");
                    ps.setString(1, dpkDate.getValue().toString());
                    ps.setString(2, txtAccount.getText());
                    ps.setString(3, txtAccountTitle.getText());
                    ps.setString(4, txtAddress.getText());
                    ps.setString(5, txtPhone.getText());
                    ps.setString(6, txtBankName.getText());
                    ps.executeUpdate();
                    ps.getConnection().close();
                    // The opening-balance row is found by its fixed 'Opening Balance' description
                    // and by bank_name holding the bank id. This is the same pair addBankLedger
                    // writes on insert.
                    PreparedStatement ps1 = dbCon.prepareStatement("UPDATE tbl_bank_statement SET date=?,payment_in=?  WHERE description='Opening Balance' AND bank_name='" + ID + "'");

                    ps1.setString(1, dpkDate.getValue().toString());
                    ps1.setDouble(2, ret_Val.getValuDouble(txtAmount));//Update opening balance
                    ps1.executeUpdate();
                    ps1.getConnection().close();

                    alerts.showSaveAlert(hTrans.trans("a_title_update"), hTrans.trans("save_msg"));
                    clearFields(false);
                    // Edit mode closes the form after saving, while insert mode leaves it open.
                    btnClose.fire();
                    model.getBtnRefresh().fire();
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns true when no other bank has this name or account number. In insert mode every row
     * counts. In edit mode the row with id ID is excluded, so re-saving an unchanged record
     * passes. The account query runs only when the name is free, so at most one error alert
     * appears. A failed query is logged and leaves the result at true.
     */
    private boolean isBankExist() {
        boolean isStatus = true;

        if (!IsEdit) {
            try {
                try (java.sql.Connection con = dbCon.getConnection()) {
                    // Selecting null only tests whether a matching row exists; rs.next() is the
                    // whole check.
                    PreparedStatement ps = con.prepareStatement("SELECT null FROM tbl_bank Where bank_name = ?");
                    ps.setString(1, txtBankName.getText());
                    ResultSet rs = ps.executeQuery();
                    if (rs.next()) {//Bank already exists
                        alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("bank_already_exist"));
                        isStatus = false;
                    } else {//Bank does not exist
                        try (java.sql.Connection con1 = dbCon.getConnection()) {
                            PreparedStatement ps1 = con1.prepareStatement("SELECT null FROM tbl_bank Where account = ?");
                            ps1.setString(1, txtAccount.getText());
                            ResultSet rs1 = ps1.executeQuery();

                            if (rs1.next()) {//Account already exists
                                alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("account_no_already_exit"));
                                isStatus = false;
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        } else { //For update
            try {
                try (java.sql.Connection con = dbCon.getConnection()) {
                    // The id inequality excludes the record being edited from the duplicate-name
                    // search.
                    PreparedStatement ps = con.prepareStatement("SELECT null FROM tbl_bank Where bank_name = ? AND id!= '" + ID + "'");
                    ps.setString(1, txtBankName.getText());
                    ResultSet rs = ps.executeQuery();
                    if (rs.next()) {//Bank already exists
                        alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("bank_already_exist"));
                        isStatus = false;

                    } else {//Bank does not exist
                        isStatus = true;
                        try (java.sql.Connection con1 = dbCon.getConnection()) {
                            PreparedStatement ps1 = con1.prepareStatement("SELECT null FROM tbl_bank Where account = ? AND id!= '" + ID + "'");
                            ps1.setString(1, txtAccount.getText());
                            ResultSet rs1 = ps1.executeQuery();

                            if (rs1.next()) {//Account already exists
                                alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("account_no_already_exit"));
                                isStatus = false;

                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

        }
        return isStatus;
    }

    /**
     * Writes one tbl_bank_statement row. payment_in is the opening balance parsed from txtAmount,
     * payment_out is 0, and bank_name holds the bank id as text, so id 7 is stored as "7".
     */
    private void addBankLedger() {
        SQL sql = new SQL(model);
        int bankId = sql.getIncId("tbl_bank");
        int bankLedgerId = sql.getIncId("tbl_bank_statement");
        try {
            ReturnValue retVal = new ReturnValue();
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_bank_statement(id, date,  bank_name, payment_in, payment_out, description) VALUES (?,?,?,?,?,?)");
            ps.setInt(1, bankLedgerId);
            ps.setString(2, dpkDate.getValue().toString());
            ps.setString(3, String.valueOf(bankId));
            ps.setDouble(4, retVal.getValuDouble(txtAmount));
            ps.setInt(5, 0);
            ps.setString(6, "Opening Balance");
            ps.executeUpdate();

            // Closes the connection behind the statement, which is not in try-with-resources.
            ps.getConnection().close();

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Insert mode requires bank name, account, account title, opening balance and date. Edit mode
     * requires only account, account title and date. Missing fields are numbered in check order,
     * so an empty bank name and date give "1. " plus the translated bank name, then "2. " plus the
     * translated date, one per line.
     */
    private boolean isNotFieldsEmpty() {
        if (!IsEdit) {
            if (txtBankName.getText().isEmpty() || txtAccount.getText().isEmpty() || txtAccountTitle.getText().isEmpty() || txtAmount.getText().isEmpty() || dpkDate.getValue() == null) {
                String message = "";
                int num = 0;
                if (txtBankName.getText().isEmpty()) {
                    num++;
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
                // The insert-mode alert title is a fixed English string, while the edit-mode alert
                // below uses a translated title.
                alerts.showErrorAlert("Please Note!.\n                 The following fields can't be empty... ", message);
                return false;

            }
        } else if (txtAccount.getText().isEmpty() || txtAccountTitle.getText().isEmpty() || dpkDate.getValue() == null) {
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
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), (message));
            return false;
        }
        return true;
    }

    /**
     * Passing true also resets the date to today; Reset does this, while save passes false to keep
     * the date. Focus returns to the bank name field.
     */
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

    /**
     * Close hides pane, removes this view from root, and then calls buttonShortcut again with null
     * in every slot.
     */
    private void load() {
        btnSave.setOnAction(event -> {
            save();
        });

        // Reset does nothing in edit mode, so an edited record cannot be blanked from this button.
        btnDiscard.setOnAction(event -> {
            if (!IsEdit) {
                clearFields(true);
            }
        });
        btnClose.setOnAction((event) -> {
            pane.setVisible(false);
            root.getChildren().removeAll(view);
            hView.buttonShortcut(null, null, null, null, null, null);//ShortKeys
        });

        // Registers Save, Reset and Close with the shortcut helper; the three middle slots get
        // null.
        hView.buttonShortcut(btnSave, null, null, null, btnDiscard, btnClose);//ShortKeys
        otherVariablesAction();
        bankAutoFill();
    }

    /**
     * Sets up click-to-open and configuration on the date picker and defaults it to today. It then
     * limits txtAmount to floating-point input.
     */
    private void otherVariablesAction() {
        Func fn = new Func(model);
        SQL sql = new SQL(model);
        fn.showDateOnClicked(dpkDate);//Show date picker when clicked
        sql.configDatePicker(dpkDate);//Configure Date Picker
        dpkDate.setValue(LocalDate.now());// set default date
        restrictTextFields();
    }

    private void restrictTextFields() {
        InputRestrict input = new InputRestrict();
        input.setFloatingPointValidation(txtAmount);//Only floating point numbers

    }

    /**
     * Splits a fixed comma-separated list of institution names and passes it to setAutoList as
     * suggestions for the bank name field. No name may contain a comma, since every comma starts a
     * new entry.
     */
    private void bankAutoFill() {
        SQL sql = new SQL(model);
        ArrayList<String> list = new ArrayList<>();
        String s = "Advans Micro Finance Bank Limited,Allied Bank Limited,"
                + "Allied Rental Modaraba Limited,Al-Noor Modaraba Management (Pvt) Limited,"
                + "APNA Micro Finance Bank Limited,Askari Bank Limited,Bank Alfalah Limited,"
                + "Bank Al-Habib Limited,Bankers Equity Limited,BankIslami Pakistan Limited,"
                + "BRR Guardian Modaraba,Burj Bank Limited,Capital Assets Leasing Corporation Limited,"
                + "Citi Bank NA,Crescent Standard Modaraba,Deutsche Bank AG,"
                + "Dubai Islamic Bank Pakistan Limited,Escorts Investment Bank Limited,"
                + "Faysal Bank Limited,FINCA Micro Finance Bank Limited,"
                + "First Credit & Investment Bank Limited,First Dawood Investment Bank Limited,"
                + "First Elite Capital Modaraba,First Equity Modaraba,"
                + "First Fidelity Leasing Modaraba,First Habib Bank Modaraba,"
                + "First IBL Modaraba,First National Bank Modaraba,"
                + "First Paramount Modarba,First Prudential Modaraba,"
                + "First Punjab Modaraba,First Udl Modaraba,"
                + "First Women Bank Limited,Grays Leasing Limited,"
                + "Habib Bank Limited,Habib Metropolitan Bank Limited,"
                + "House Building Finance Company Limited,"
                + "IGI Investment Bank Limited (Formerly Ist International Investment Bank Limited),"
                + "Industrial and Commercial Bank of China,Industrial Development Bank of Pakistan,"
                + "Innovative Investment Bank Limited,Invest Capital Investment Co Limited,"
                + "JS Bank Limited,KASB Modaraba,Khan Housing and Agriculture Network Limited,"
                + "Khushhali Bank Limited,MCB Bank Limited,MCB Islamic Bank Limited,Meezan Bank Limited,"
                + "Mobilink Microfinance Bank Limited,Modaraba Al-Mali,National Bank of Pakistan,"
                + "National Investment Trust Limited,NBP Leasing Limited,"
                + "NIB Bank Limited,NRSP Micro Finance Bank Limited,Orix Leasing Pakistan Limited,"
                + "PAIR Investment Company Limited,Pak Brunei Investment Company Limited,"
                + "Pak Gulf Leasing Company Limited,Pak Oman Investment Company Limited,"
                + "Pak Oman Micro Finance Bank Limited,Pak-China Investment Company Limited,"
                + "Pakistan Industrial & Commercial Leasing Limited,Pakistan Kuwait Investment Company Limited,"
                + "Pak-Libya Holding Company Limited,Popular Islamic Modaraba,"
                + "Punjab Small Industries Corporation,Samba Bank Limited,"
                + "Saudi Pak Industrial & Agricultural Investment Company Limited,"
                + "Saudi Pak Leasing Company Limited,Security Investment Bank Limited,"
                + "Security Leasing Corporation Limited,Silk Bank Limited,Sindh Bank Limited,"
                + "Sindh Leasing Company Limited,Sindh Modaraba,SME Bank Limited,"
                + "SME Leasing Limited,Soneri Bank Limited,Standard Chartered Bank (Pakistan) Limited,"
                + "Standard Chartered Leasing Limited,Standard Chartered Modaraba,"
                + "Summit Bank Limited,Tameer Micro Finance Bank Limited,The Bank of Khyber,"
                + "The Bank of Punjab,United Bank Limited";
        String[] sa = s.split(",");
        list.addAll(Arrays.asList(sa));
        sql.setAutoList(txtBankName, list, bankAutoAuto);
    }
}
