/*
 * Shows a JavaFX form for adding or editing one cash register entry and writes it to
 * tbl_cash_register. The constructor creates the helpers, and initUI lays out the controls before
 * calling load, which wires the buttons, fills the transaction choices and applies styles. On save
 * the fields are checked first, then the code inserts or updates a row depending on isEdit and
 * cashId, which the caller sets. A cash out entry is first checked against the running balance,
 * adjusted by the earlier amount held in amount. After an insert, the new row's ids column is set
 * to "C" plus its id.
 */
package com.briverio.esalesanalyst.module.cash;

import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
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
import java.util.concurrent.atomic.AtomicReference;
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

public class CashRegisterInsert {

    public final StackPane view;
    public StackPane getView(){
        return view;
    }


    private VBox vbxMain, content;
    private HBox hbxHeader, hbxImage, hbxFooter;
    public HBox hbxRight;
    public Label lblHeader;
    private JFXButton btnClose, btnDiscard, btnSave;
    public JFXDatePicker dpkDate;
    public JFXComboBox cbxTransaction;
    public JFXTextField txtAmount, txtDescription;
    /**
     * Hidden by the close button; the caller must set it, along with root, before close is
     * pressed.
     */
    public Pane pane;
    public StackPane root;
    /**
     * Chooses UPDATE over INSERT in save; a successful update sets it back to false, so the next
     * save inserts again.
     */
    public boolean isEdit;
    /**
     * Numeric part of the row key: updates match rows WHERE ids = 'C' + cashId.
     */
    public int cashId;
    /**
     * Amount the edited entry had before, subtracted in the cash out balance check. It is never
     * assigned in this class, so a caller must set it before a cash out save or any update reaches
     * get() or set().
     */
    public AtomicReference<Double> amount;

    private Model model;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;


    /**
     * The helpers are built before initUI because initUI uses hTrans for every label and prompt
     * text.
     */
    public CashRegisterInsert(Model model) {
        this.model = model;

        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new Connection(model);

        view = new StackPane();
        initUI(view);
    }

    private void initUI(StackPane view) {

        vbxMain = new VBox(20);
        vbxMain.setPadding(new Insets(10));
        vbxMain.setAlignment(Pos.CENTER);

        content = new VBox(15);

        content.setPadding(new Insets(10));
        content.setPrefWidth(550);
        content.setMaxWidth(550);

        hbxHeader = new HBox();
        hbxHeader.setPadding(new Insets(10));

        hbxRight = new HBox(10);
        HBox.setHgrow(hbxRight, Priority.ALWAYS);

        btnClose = new JFXButton();
        hbxImage = new HBox();
        hbxImage.setPrefWidth(35);
        hbxImage.setPrefHeight(35);
        btnClose.setGraphic(hbxImage);

        dpkDate = new JFXDatePicker();
        dpkDate.setMaxWidth(Double.POSITIVE_INFINITY);
        cbxTransaction = new JFXComboBox();
        cbxTransaction.setMaxWidth(Double.POSITIVE_INFINITY);
        txtAmount = new JFXTextField();
        txtDescription = new JFXTextField();

        hbxFooter = new HBox(10);

        lblHeader = new Label(hTrans.trans("mc_add_cash_cm"));
        dpkDate.setPromptText(hTrans.trans("a_date"));
        cbxTransaction.setPromptText(hTrans.trans("transaction"));
        txtAmount.setPromptText(hTrans.trans("a_amount"));
        txtDescription.setPromptText(hTrans.trans("description"));
        btnSave = new JFXButton(hTrans.trans("save"));
        btnDiscard = new JFXButton(hTrans.trans("reset"));

        // Urdu gets its own header style class; every other language name falls through to the
        // default one.
        if("Urdu".equals(model.getLanguageName())){
            lblHeader.getStyleClass().add("label_urdhader");
        }else{
            lblHeader.getStyleClass().add("label_hader");
        }

        content.getStyleClass().add("component-spacing");
        hbxRight.getStyleClass().add("hbxRight-Button");

        // Color of pan background
        view.setStyle("-fx-background-color: #DBE0E7");

        // View Properties
        view.getChildren().addAll(vbxMain);
        vbxMain.getChildren().add(content);

        // VBox View
        content.getChildren().addAll(hbxHeader, dpkDate, cbxTransaction, txtAmount, txtDescription, hbxFooter);

        // Header Properties
        hbxHeader.getChildren().addAll(lblHeader, hbxRight);
        hbxRight.getChildren().add(btnClose);

        // FOOTER of Insert View
        hbxFooter.getChildren().addAll(btnSave, btnDiscard);

        // Runs last, because load wires handlers to and styles controls that must already exist.
        load();

    }

    /**
     * Adds style classes on top of those set in initUI; it is called once, from
     * otherVariablesAction.
     */
    private void styleFields(){

        lblHeader.getStyleClass().add("label_Header");
        content.getStyleClass().add("Contentradius");
        hbxHeader.getStyleClass().add("hbx_Header");
        hbxRight.getStyleClass().add("hbx_Right");
        btnClose.getStyleClass().add("btnCancel");
        hbxImage.getStyleClass().add("ImgClose");
        hbxFooter.getStyleClass().add("hbx_Futter");
    }

    /**
     * Returns true only when date, amount and transaction are all set; description is optional.
     * Otherwise it lists the missing fields, numbered, in the order date, transaction, amount, and
     * shows an error. Example: with no date and no amount the message is "1. <date>\n2.
     * <amount>\n".
     */
    private boolean isNotFieldsEmpty() {

        if (!(dpkDate.getValue() == null)
                && !(txtAmount.getText().isEmpty())
                && !(cbxTransaction.getSelectionModel().getSelectedItem() == null)) {

            return true;

        } else {

            String message = "";
            int num = 0;

            if (dpkDate.getValue() == null) {
                num++;
                message = num + ". " + hTrans.trans("date") + "\n";
            }

            if (cbxTransaction.getSelectionModel().getSelectedItem() == null){
                num++;
                message += num + ". " + hTrans.trans("transaction_ledger") + "\n";
            }

            if (txtAmount.getText().isEmpty()) {
                num++;
                message += num + ". " + hTrans.trans("amount") + "\n";
            }

            alerts.showErrorAlert(hTrans.trans("a_error_empty"), message);

        }

        return false;
    }

    private void save(){

        SQL sql = new SQL(model);
        ReturnValue retVal = new ReturnValue();

        // Only filled in the cash out path; if the balance query fails it stays 0.
        float totalCash = 0;

        if(isNotFieldsEmpty()){

            // The selected item is compared by value with the translated cash in label; any other
            // selection takes the cash out path.
            if(hTrans.trans("cash_in").equals(cbxTransaction.getSelectionModel().getSelectedItem())){
                if(!isEdit){
                    try {

                        // The description is stored as the translated cash in label followed by
                        // the user's text in parentheses. The date is stored as
                        // LocalDate.toString(), which gives yyyy-MM-dd, and payment_out is 0.
                        PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_cash_register(description, payment_in, payment_out, date) VALUES (?,?,?,?)");
                        ps.setString(1, hTrans.trans("cash_in") + " (" + txtDescription.getText() + ")");
                        ps.setDouble(2, retVal.getValuDouble(txtAmount));
                        ps.setInt(3, 0);
                        ps.setString(4, dpkDate.getValue().toString());
                        ps.executeUpdate();
                        // Closes the connection the statement was prepared on; each statement here
                        // works on its own connection.
                        ps.getConnection().close();

                        // Takes the table's largest id as the row just inserted and tags it.
                        // Example: id 42 gets ids "C42", the key that later updates match on
                        // through cashId.
                        int cashRegisterId = sql.getModuleMaxId("tbl_cash_register");
                        updateCashRegisterIds(cashRegisterId, "C" + cashRegisterId);

                        alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                        clearFileds(false);
                        model.getBtnRefresh().fire();

                    }catch (SQLException ex){
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }else{
                    try {

                        // The key is joined into the SQL text from the int cashId, and every other
                        // value is bound; an edit overwrites all four columns.
                        PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_cash_register SET description=?, payment_in=?, payment_out=?, date=? WHERE ids = 'C" + cashId + "'");
                        ps.setString(1, hTrans.trans("cash_in") + " (" + txtDescription.getText() + ")");
                        ps.setDouble(2, retVal.getValuDouble(txtAmount));
                        ps.setInt(3, 0);
                        ps.setString(4, dpkDate.getValue().toString());
                        ps.executeUpdate();
                        ps.getConnection().close();

                        alerts.showSaveAlert(hTrans.trans("a_title_update"), hTrans.trans("update_msg"));
                        clearFileds(false);
                        isEdit = false;
                        amount.set(0.0);
                        model.getBtnRefresh().fire();

                    }catch (SQLException ex){
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
            else {
                // Try-with-resources closes this connection even when the query throws.
                try (java.sql.Connection con = dbCon.getConnection()) {

                    // The aggregate returns one row, so the loop just reads the current balance,
                    // total cash in minus total cash out.
                    ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT SUM(payment_in - payment_out) AS total FROM tbl_cash_register");
                    while (rs1.next()) {
                        totalCash = rs1.getFloat("total");
                    }
                    rs1.close();

                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                // Rejects the entry when the net new outflow exceeds the balance. Example: balance
                // 500 while editing an entry that was 200 out; a new amount of 650 gives
                // 650-200=450, which is allowed. A new insert of 600 with amount at 0.0 is
                // rejected.
                if ((retVal.getValuDouble(txtAmount) - amount.get()) > totalCash) {
                    // Only English gets the English message; every other language name gets the
                    // Urdu alert.
                    if("English".equals(model.getLanguageName())){
                        alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + totalCash + " cash avaialable");
                    }else{
                        alerts.showErrorAlertUrdu("", "کیش رجسٹر میں موجود کل رقم  " + totalCash + "");
                    }
                } else {
                    if (!isEdit) {
                        try {

                            // Same insert as the cash in path with the columns swapped: payment_in
                            // is 0 and the amount goes to payment_out.
                            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_cash_register(description, payment_in, payment_out, date) VALUES (?,?,?,?)");
                            ps.setString(1, hTrans.trans("cash_out") + " (" + txtDescription.getText() + ")");
                            ps.setInt(2, 0);
                            ps.setDouble(3, retVal.getValuDouble(txtAmount));
                            ps.setString(4, dpkDate.getValue().toString());
                            ps.executeUpdate();
                            ps.getConnection().close();

                            int cashRegisterId = sql.getModuleMaxId("tbl_cash_register");
                            updateCashRegisterIds(cashRegisterId, "C" + cashRegisterId);

                            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                            clearFileds(false);
                            model.getBtnRefresh().fire();

                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    } else {
                        try {

                            // Same update as the cash in path, writing 0 to payment_in and the
                            // amount to payment_out.
                            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_cash_register SET description=?, payment_in=?, payment_out=?, date=? WHERE ids = 'C" + cashId + "'");
                            ps.setString(1, hTrans.trans("cash_out") + " (" + txtDescription.getText() + ")");
                            ps.setDouble(2, 0);
                            ps.setDouble(3, retVal.getValuDouble(txtAmount));
                            ps.setString(4, dpkDate.getValue().toString());
                            ps.executeUpdate();
                            ps.getConnection().close();

                            alerts.showSaveAlert(hTrans.trans("a_title_update"), hTrans.trans("update_msg"));
                            clearFileds(false);
                            isEdit = false;
                            amount.set(0.0);
                            model.getBtnRefresh().fire();

                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the text key of the row with numeric id cashRegisterId; a failure is only logged, so
     * the row can stay without an ids value.
     */
    private void updateCashRegisterIds(int cashRegisterId, String ids) {

        try {

            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_cash_register SET ids = ? WHERE id = " + cashRegisterId);
            ps.setString(1, ids);
            ps.executeUpdate();
            ps.getConnection().close();

        }catch (SQLException ex){
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Wires the three buttons, prepares the controls, then registers keyboard shortcuts.
     */
    private void load(){

        btnSave.setOnAction(event -> save());

        btnDiscard.setOnAction(event -> clearFileds(true));

        // Close hides pane, removes this form from root and clears all shortcut slots by passing
        // null to each.
        btnClose.setOnAction(event -> {
            pane.setVisible(false);
            root.getChildren().removeAll(getView());
            hView.buttonShortcut(null, null, null, null, null, null);
        });

        otherVariablesAction();

        // Save, discard and close take their slots; the null slots get no action.
        hView.buttonShortcut(btnSave, null, null, null, btnDiscard, btnClose);

    }

    private void otherVariablesAction() {

        // The items are translated strings, and save tells cash in apart by comparing against the
        // same translation, so both must come from hTrans.
        cbxTransaction.getItems().addAll(hTrans.trans("cash_in"), hTrans.trans("cash_out"));

        SQL sql = new SQL(model);
        Func fn = new Func(model);
        // The date picker is configured through the SQL and Func helpers before its default value
        // is set.
        sql.configDatePicker(dpkDate);
        fn.showDateOnClicked(dpkDate);

        // Defaults the date to today for a new entry.
        dpkDate.setValue(LocalDate.now());

        restrictTextFields();
        styleFields();

    }

    private void restrictTextFields(){
        InputRestrict input = new InputRestrict();
        // Limits the amount field to floating point input, which retVal.getValuDouble later reads.
        input.setFloatingPointValidation(txtAmount);
    }

    /**
     * When status is true, as on the discard button, the date also goes back to today. Saves pass
     * false so the date stays for the next entry. Focus returns to the transaction choice.
     */
    private void clearFileds(boolean status) {
        if (status){
            dpkDate.setValue(LocalDate.now());
        }
        txtDescription.clear();
        txtAmount.clear();
        cbxTransaction.setValue(null);
        cbxTransaction.requestFocus();
    }

}
