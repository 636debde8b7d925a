/*
 * Builds a JavaFX form for adding a bank account or editing one, and writes it to tbl_bank with a
 * matching "Opening Balance" row in tbl_bank_statement. The constructor creates the helpers, then
 * initUI builds and styles the controls, and load wires the buttons, date picker, amount
 * restriction and bank-name autocomplete. Save checks the required fields first, then checks for
 * duplicate name or account, then runs the insert or the update. The caller switches between modes
 * with the public IsEdit and ID fields. It must also set root and pane, which the close button
 * uses to remove this view.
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
 * Holds the form's controls and the mode fields that the caller sets. The save, validation,
 * discard and close handlers all read the same IsEdit and ID values.
 */
public class BankInsert {

    /**
     * Root container returned by getView. It is created in the constructor before initUI fills it,
     * so it can be final.
     */
    public final StackPane view;

    private VBox vbxMain, vbxContent;
    private HBox hbxHeader;
    public Label lblHeader;
    public HBox hbxRight;
    public JFXButton btnClose;
    public HBox hbxImage;
    private HBox hbxBankName;
    public JFXDatePicker dpkDate;
    public JFXTextField txtBankName;
    private HBox hbxAccountNumber;
    public JFXTextField txtAccount, txtAccountTitle;
    private HBox hbxAddress;
    public JFXTextField txtAddress, txtPhone, txtAmount;
    private HBox hbxFooter;
    private JFXButton btnSave;
    public JFXButton btnDiscard;
    public StackPane root;
    public Pane pane;
    /**
     * An empty string that none of the methods here read or change.
     */
    private String contactNoFormat = "";
    /**
     * When true, save updates the row whose id is ID instead of inserting one. The duplicate
     * checks then skip that row, and discard leaves the fields as they are.
     */
    public boolean IsEdit;
    /**
     * Primary key of the tbl_bank row being edited. The edit path also matches it against the
     * bank_name column of tbl_bank_statement, which holds the bank's id rather than its name.
     */
    public int ID;
    public String bankName;

    /**
     * Autocomplete popup that bankAutoFill attaches to txtBankName through sql.setAutoList.
     */
    public JFXAutoCompletePopup bankAutoAuto = new JFXAutoCompletePopup();

    private Model model;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    public StackPane getView() {
        return view;
    }

    /**
     * Creates every control before styleFields and load run, since both touch these fields. It
     * uses hTrans and model, so the constructor must assign them before calling this method.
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
        // Lets the right-hand header box take the spare width, which pushes the close button to
        // the far edge of the header.
        HBox.setHgrow(hbxRight, Priority.ALWAYS);

        btnClose = new JFXButton();
        hbxImage = new HBox();
        // The close button has no text. Its look comes from hbxImage, a 35x35 box styled with the
        // ImgClose class in styleFields.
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

        // Initialize components based on variables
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
        
        // Adds one of two header style classes, chosen by language name. styleFields later adds
        // label_Header as well, so the header ends up with two classes.
        if ("Urdu".equals(model.getLanguageName())) {
            lblHeader.getStyleClass().add("label_urdhader");
        } else {
            lblHeader.getStyleClass().add("label_hader");
        }

        HBox.setHgrow(txtAddress, Priority.ALWAYS);
        HBox.setHgrow(txtPhone, Priority.ALWAYS);

        // Set properties and styles
        vbxContent.getStyleClass().add("component-spacing");
        hbxRight.getStyleClass().add("hbxRight-Button");

        // Binding managed to visible means that hiding the discard button also frees its space in
        // the footer layout.
        btnDiscard.managedProperty().bind(btnDiscard.visibleProperty());

        // ******************** Fields **************************************
        styleFields();

        // Add components to the layout
        view.getChildren().add(vbxMain);
        vbxMain.getChildren().add(vbxContent);
        // Fixes the vertical order of the form: header, date and name row, account row, address
        // and phone row, opening balance, then buttons.
        vbxContent.getChildren().addAll(hbxHeader, hbxBankName, hbxAccountNumber, hbxAddress, txtAmount, hbxFooter);
        hbxHeader.getChildren().addAll(lblHeader, hbxRight);
        hbxRight.getChildren().addAll(btnClose);
        hbxBankName.getChildren().addAll(dpkDate, txtBankName);
        hbxAccountNumber.getChildren().addAll(txtAccount, txtAccountTitle);
        hbxAddress.getChildren().addAll(txtAddress, txtPhone);
        hbxFooter.getChildren().addAll(btnSave, btnDiscard);

        // Runs last so that every handler it installs refers to controls that already exist.
        load();
    }

    /**
     * Helper objects are built from the shared model before initUI, because initUI reads
     * translations and the language name through them.
     */
    public BankInsert(Model model) {
        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new Connection(model);

        view = new StackPane();

        initUI(view);
    }

    /**
     * Adds only CSS style classes. It must run after lblHeader and the containers exist, which
     * initUI ensures by calling it after they are built.
     */
    private void styleFields() {
        // Set properties for lblHeader
        lblHeader.getStyleClass().add("label_Header");
        
        // Set properties for vbxContent
        vbxContent.getStyleClass().add("Contentradius");

        // Set properties for hbxHeader
        hbxHeader.getStyleClass().add("hbx_Header");

        // Set properties for hbxRight
        hbxRight.getStyleClass().add("hbx_Right");

        // Set properties for btnClose
        btnClose.getStyleClass().add("btnCancel");

        // Set properties for hbxImage
        hbxImage.getStyleClass().add("ImgClose");

        // Set properties for hbxFooter
        hbxFooter.getStyleClass().add("hbx_Futter");
    }

    /**
     * Saving runs only when both checks pass. isNotFieldsEmpty runs first, so the database queries
     * in isBankExist are skipped when a required field is blank. Each check shows its own alert
     * and returns false on failure.
     */
    private void save() {
        ReturnValue returnValue = new ReturnValue();
        SQL sql = new SQL(model);
        
        try {
            if (isNotFieldsEmpty() && isBankExist()) {
                if (!IsEdit) {
                    PreparedStatement statement = dbCon.prepareStatement(
                            "INSERT INTO tbl_bank(date, bank_name, account, account_title, address, phone) VALUES (?,?,?,?,?,?)");
                    // The date is stored as the text of LocalDate.toString, the ISO year-month-day
                    // form. The field checks have already ruled out a null date.
                    statement.setString(1, dpkDate.getValue().toString());
                    statement.setString(2, txtBankName.getText());
                    statement.setString(3, txtAccount.getText());
                    statement.setString(4, txtAccountTitle.getText());
                    statement.setString(5, txtAddress.getText());
                    statement.setString(6, txtPhone.getText());
                    statement.executeUpdate();
                    // Closes the connection that produced this statement after the single update.
                    statement.getConnection().close();
                    
                    // Takes the id that getModuleMaxId returns for tbl_bank as the new bank's id.
                    // addBankLedger stores it in the statement row, which the edit path later
                    // matches by ID.
                    int BankId = sql.getModuleMaxId("tbl_bank");
                    addBankLedger(BankId);
                    
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    // Passing false keeps the chosen date while emptying the text fields, so
                    // another bank can be entered with the same date. The refresh button is then
                    // fired on the shared model.
                    clearFields(false);
                    model.getBtnRefresh().fire();
                } else {
                    PreparedStatement statement = dbCon.prepareStatement(
                            "UPDATE tbl_bank SET date=?,account=?,account_title=?,address=?,phone=?,bank_name=? WHERE id='" + ID + "'");
                    statement.setString(1, dpkDate.getValue().toString());
                    statement.setString(2, txtAccount.getText());
                    statement.setString(3, txtAccountTitle.getText());
                    statement.setString(4, txtAddress.getText());
                    statement.setString(5, txtPhone.getText());
                    statement.setString(6, txtBankName.getText());
                    statement.executeUpdate();
                    statement.getConnection().close();

                    PreparedStatement updateAmount = dbCon.prepareStatement(
                            "UPDATE tbl_bank_statement SET date=?,payment_in=?  WHERE description='Opening Balance' AND bank_name='" + ID + "'");
                    updateAmount.setString(1, dpkDate.getValue().toString());
                    updateAmount.setDouble(2, returnValue.getValuDouble(txtAmount));
                    updateAmount.executeUpdate();
                    updateAmount.getConnection().close();
                    alerts.showSaveAlert(hTrans.trans("a_title_update"), hTrans.trans("save_msg"));
                    clearFields(false);
                    // After an edit the form closes itself through the close handler. After an add
                    // it stays open for the next entry.
                    btnClose.fire();
                    model.getBtnRefresh().fire();
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Returns true when no other bank has the same name or account number. The name is checked
     * first, and the account query runs only when the name is free, so at most one alert appears.
     * In edit mode both queries leave out the row whose id is ID, so a bank may keep its own name
     * and account. A query that throws is logged and leaves isStatus unchanged.
     */
    private boolean isBankExist() {
        SQL sql = new SQL(model);
        boolean isStatus = true;
        if (!IsEdit) {
            try (java.sql.Connection nameCon = dbCon.getConnection()) {
                // Selecting null is enough, because only the existence of a matching row is tested
                // through next().
                PreparedStatement nameStmt = nameCon.prepareStatement("SELECT null FROM tbl_bank Where bank_name = ?");
                nameStmt.setString(1, txtBankName.getText());
                ResultSet nameRs = nameStmt.executeQuery();
                if (nameRs.next()) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("bank_already_exist"));
                    isStatus = false;
                } else {
                    try (java.sql.Connection accCon = dbCon.getConnection()) {
                        PreparedStatement accStmt = accCon.prepareStatement("SELECT null FROM tbl_bank Where account = ?");
                        accStmt.setString(1, txtAccount.getText());
                        ResultSet accRs = accStmt.executeQuery();
                        if (accRs.next()) {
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
            try (java.sql.Connection nameCon = dbCon.getConnection()) {
                PreparedStatement nameStmt = nameCon.prepareStatement("SELECT null FROM tbl_bank Where bank_name = ? AND id!= '" + ID + "'");
                nameStmt.setString(1, txtBankName.getText());
                ResultSet nameRs = nameStmt.executeQuery();
                if (nameRs.next()) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("bank_already_exist"));
                    isStatus = false;
                } else {
                    isStatus = true;
                    try (java.sql.Connection accCon = dbCon.getConnection()) {
                        PreparedStatement accStmt = accCon.prepareStatement("SELECT null FROM tbl_bank Where account = ? AND id!= '" + ID + "'");
                        accStmt.setString(1, txtAccount.getText());
                        ResultSet accRs = accStmt.executeQuery();
                        if (accRs.next()) {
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
     * Writes the ledger's opening row for a new bank. The amount goes in as a payment in, zero
     * goes in as the payment out, and the description is fixed as "Opening Balance", which the
     * edit path in save matches on. The bank's id is written to the bank_name column as text.
     */
    private void addBankLedger(int id) {
        SQL sql = new SQL(model);

        try {
            ReturnValue retVal = new ReturnValue();

            PreparedStatement statement = dbCon.prepareStatement(
                    "INSERT INTO tbl_bank_statement(date,  bank_name, payment_in, payment_out, description) VALUES (?,?,?,?,?)");
            statement.setString(1, dpkDate.getValue().toString());
            statement.setString(2, String.valueOf(id));
            // The text of txtAmount becomes a double through ReturnValue. restrictTextFields has
            // already limited that field to floating-point input.
            statement.setDouble(3, retVal.getValuDouble(txtAmount));
            statement.setInt(4, 0);
            statement.setString(5, "Opening Balance");
            statement.executeUpdate();
            statement.getConnection().close();
            
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Edit mode requires account, account title and date. Add mode also requires the bank name and
     * opening balance. Each blank field adds a numbered line to one alert. For example, with the
     * account and date blank in edit mode the message reads "1. account" and then "2. date", using
     * the translated labels.
     */
    private boolean isNotFieldsEmpty() {
        if (IsEdit) {
            if (txtAccount.getText().isEmpty() || txtAccountTitle.getText().isEmpty() || dpkDate.getValue() == null) {
                String message = "";
                int num = 0;
                if (txtAccount.getText().isEmpty()) {
                    num++;
                    message = message + num + ". " + hTrans.trans("account") + "\n";
                }
                if (txtAccountTitle.getText().isEmpty()) {
                    num++;
                    message = message + num + ". " + hTrans.trans("account_title") + "\n";
                }
                if (dpkDate.getValue() == null) {
                    num++;
                    message = message + num + ". " + hTrans.trans("date") + "\n";
                }

                alerts.showErrorAlert(hTrans.trans("a_error_empty"), message);
                return false;
            }
        } else {
            if (txtBankName.getText().isEmpty() || txtAccount.getText().isEmpty() || txtAccountTitle.getText().isEmpty() ||
                txtAmount.getText().isEmpty() || dpkDate.getValue() == null) {
                String message = "";
                int num = 0;
                if (txtBankName.getText().isEmpty()) {
                    num++;
                    // Assigns instead of appending, since this is always the first possible entry
                    // and message is still empty at this point.
                    message = num + ". " + hTrans.trans("bank_name") + "\n";
                }
                if (txtAccount.getText().isEmpty()) {
                    num++;
                    message = message + num + ". " + hTrans.trans("account") + "\n";
                }
                if (txtAccountTitle.getText().isEmpty()) {
                    num++;
                    message = message + num + ". " + hTrans.trans("account_title") + "\n";
                }
                if (txtAmount.getText().isEmpty()) {
                    num++;
                    message = message + num + ". " + hTrans.trans("opening_balance") + "\n";
                }
                if (dpkDate.getValue() == null) {
                    num++;
                    message = message + num + ". " + hTrans.trans("date") + "\n";
                }

                // The add-mode alert uses this fixed English title, while the edit-mode branch
                // uses a translated one.
                alerts.showErrorAlert("Please Note!.\n                 The following fields can't be empty... ", message);
                return false;
            }
        }
        return true;
    }

    /**
     * With true the date is also reset to today. This is the discard path; save passes false to
     * keep the date. Focus goes back to the bank name field in both cases.
     */
    private void clearFields(boolean b) {
        if (b) {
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

    private void load() {
        btnSave.setOnAction(event -> save());
        // Discard does nothing in edit mode, so the loaded values of the record being edited stay
        // in the fields.
        btnDiscard.setOnAction(event -> {
            if (!IsEdit) {
                clearFields(true);
            }
        });

        // Hides pane and removes this view from root. Both fields are public and this class never
        // assigns them, so the owner must set them before the button is used. The shortcut call
        // then replaces the one made in load with nulls.
        btnClose.setOnAction(event -> {
            pane.setVisible(false);
            root.getChildren().removeAll(view);
            hView.buttonShortcut(null, null, null, null, null, null);
        });

        // Assigns save, discard and close to the positions of buttonShortcut in View. The null
        // arguments leave the other positions empty.
        hView.buttonShortcut(btnSave, null, null, null, btnDiscard, btnClose);

        // **************For Other Variables*********************
        otherVariablesAction();
        bankAutoFill();
    }

    /**
     * Sets up the date picker through the Func and SQL helpers and sets its value to today, so a
     * new entry starts with a date. It then applies the input restriction on the amount field.
     */
    private void otherVariablesAction() {
        Func fn = new Func(model);
        SQL sql = new SQL(model);
        fn.showDateOnClicked(dpkDate);
        sql.configDatePicker(dpkDate);
        dpkDate.setValue(LocalDate.now());
        restrictTextFields();
    }
    
    private void restrictTextFields() {
        InputRestrict i = new InputRestrict();
        i.setFloatingPointValidation(txtAmount);
    }

    /**
     * Splits a fixed comma-separated list of institution names into the autocomplete entries for
     * txtBankName. A name that contained a comma would therefore be split into two entries.
     */
    private void bankAutoFill() {
        SQL sql = new SQL(model);
        ArrayList<String> list = new ArrayList<>();
        String bankNamesText = "Advans Micro Finance Bank Limited,Allied Bank Limited,Allied Rental Modaraba Limited,Al-Noor Modaraba Management (Pvt) Limited,APNA Micro Finance Bank Limited,Askari Bank Limited,Bank Alfalah Limited,Bank Al-Habib Limited,Bankers Equity Limited,BankIslami Pakistan Limited,BRR Guardian Modaraba,Burj Bank Limited,Capital Assets Leasing Corporation Limited,Citi Bank NA,Crescent Standard Modaraba,Deutsche Bank AG,Dubai Islamic Bank Pakistan Limited,Escorts Investment Bank Limited,Faysal Bank Limited,FINCA Micro Finance Bank Limited,First Credit & Investment Bank Limited,First Dawood Investment Bank Limited,First Elite Capital Modaraba,First Equity Modaraba,First Fidelity Leasing Modaraba,First Habib Bank Modaraba,First IBL Modaraba,First National Bank Modaraba,First Paramount Modarba,First Prudential Modaraba,First Punjab Modaraba,First Udl Modaraba,First Women Bank Limited,Grays Leasing Limited,Habib Bank Limited,Habib Metropolitan Bank Limited,House Building Finance Company Limited,IGI Investment Bank Limited (Formerly Ist International Investment Bank Limited),Industrial and Commercial Bank of China,Industrial Development Bank of Pakistan,Innovative Investment Bank Limited,Invest Capital Investment Co Limited,JS Bank Limited,KASB Modaraba,Khan Housing and Agriculture Network Limited,Khushhali Bank Limited,MCB Bank Limited,MCB Islamic Bank Limited,Meezan Bank Limited,Mobilink Microfinance Bank Limited,Modaraba Al-Mali,National Bank of Pakistan,National Investment Trust Limited,NBP Leasing Limited,NIB Bank Limited,NRSP Micro Finance Bank Limited,Orix Leasing Pakistan Limited,PAIR Investment Company Limited,Pak Brunei Investment Company Limited,Pak Gulf Leasing Company Limited,Pak Oman Investment Company Limited,Pak Oman Micro Finance Bank Limited,Pak-China Investment Company Limited,Pakistan Industrial & Commercial Leasing Limited,Pakistan Kuwait Investment Company Limited,Pak-Libya Holding Company Limited,Popular Islamic Modaraba,Punjab Small Industries Corporation,Samba Bank Limited,Saudi Pak Industrial & Agricultural Investment Company Limited,Saudi Pak Leasing Company Limited,Security Investment Bank Limited,Security Leasing Corporation Limited,Silk Bank Limited,Sindh Bank Limited,Sindh Leasing Company Limited,Sindh Modaraba,SME Bank Limited,SME Leasing Limited,Soneri Bank Limited,Standard Chartered Bank (Pakistan) Limited,Standard Chartered Leasing Limited,Standard Chartered Modaraba,Summit Bank Limited,Tameer Micro Finance Bank Limited,The Bank of Khyber,The Bank of Punjab,United Bank Limited";
        String[] bankNames = bankNamesText.split(",");
        list.addAll(Arrays.asList(bankNames));
        sql.setAutoList(txtBankName, list, bankAutoAuto);
    }
}
