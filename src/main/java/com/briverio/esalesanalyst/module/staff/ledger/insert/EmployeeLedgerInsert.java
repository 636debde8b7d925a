/*
 * Builds and runs a popup form that records an employee ledger entry as an adjustment, a payable
 * or a cash-in, and for adjustments and cash-ins also posts the matching movement to the cash
 * register or to a bank statement. The constructor lays out the controls, then load wires the
 * actions, the autocomplete lists and, in edit mode, reloads a stored entry. Saving goes through
 * btnSaveOnAction, which validates the form, checks that enough cash or bank balance is available
 * before an adjustment pays out, writes the ledger row and then its linked cash or bank row; edits
 * are handed to editEmployeeLedger. Rows are tied together by an ids text built from
 * employeeLedgerId: ELC for cash, ELB for bank and EL for payable, and the lookup and cleanup
 * helpers find linked rows by that text. Adjustments store a negative ledger amount and pay money
 * out, while cash-ins and payables store a positive amount.
 */
package com.briverio.esalesanalyst.module.staff.ledger.insert;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.ReceiptBillService;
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
import com.briverio.esalesanalyst.helper.LoadingBar;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.setting.Setting;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import one.jpro.platform.treeshowing.TreeShowing;

public class EmployeeLedgerInsert {

    /**
     * Root node returned by getView; initUI fills it, and btnClose removes it from root.
     */
    public final StackPane view;
    public Label lblHeading;
    private JFXButton btnClose;
    public JFXDatePicker dpkDate;
    /**
     * Entry type chooser. Its items are translated strings, and every branch in this class
     * compares the selection with hTrans.trans of the same keys, so the items and those keys must
     * stay in step.
     */
    private JFXComboBox<String> cbxBalance;
    public JFXTextField txtEmployeeName;
    private JFXTextField txtEmployeeCurrentBal;
    /**
     * Cash or bank choice for adjustments and cash-ins; the cbxBalance listener hides it for
     * payables.
     */
    public JFXComboBox<String> cboInvoiceOn;
    /**
     * Holds bank name, slip and description, and is shown only while bank is chosen.
     */
    public HBox hbxBankDetail;
    private JFXTextField txtBankName, txtSlipNo, txtDescription;
    public HBox hbxPaidComment;
    public JFXTextField txtPaidAmount, txtComment;
    private JFXButton btnSave, btnSaveAndPrint, btnDiscard;
    /**
     * root and pane are never assigned in this class; the close handler uses both, so the caller
     * must set them before the form is closed.
     */
    public StackPane root;
    public Pane pane;
    /**
     * Staff id resolved from the typed name during save; getPreviousBalance filters by it, so
     * printing depends on save having set it first.
     */
    private int employeeId;
    /**
     * Id of the ledger row being saved or edited. New saves set it right after the insert, and
     * every ids tag (ELC, ELB or EL followed by this number) is built from it.
     */
    public int employeeLedgerId;
    /**
     * Sends btnSaveOnAction to the update path and makes load fetch the stored entry.
     */
    public boolean isEdit;
    /**
     * Never assigned in this class; the edit checks call amount.get() and set it against the new
     * paid amount, so it must be set before an edit save reaches those checks.
     */
    public AtomicReference<Double> amount;
    /**
     * Rebuilt on each refresh: the old popup's suggestions are cleared and a fresh popup is
     * created.
     */
    private JFXAutoCompletePopup<String> bankAutoList;
    private JFXAutoCompletePopup<String> employeeAutoList;
    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;
    /**
     * Translated cash or bank text set by getEmployeeLedgerData; the edit checks count amount only
     * while the chosen method still equals it.
     */
    public String paymentMethod;

    /**
     * The helpers are created before initUI because building the layout translates every label
     * through hTrans, and load immediately queries the database through dbCon.
     */
    public EmployeeLedgerInsert(Model model) {
        this.model = model;
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.alerts = new Alerts(model);
        this.dbCon = new DbConnection(model);
        this.view = new StackPane();
        initUI(view);
    }

    /**
     * Builds the nested layout from the top down and ends by calling load, so every control exists
     * before any handler or listener is attached to it.
     */
    private void initUI(StackPane view) {
        view.getStyleClass().add("form-root");
        {
            VBox vbxMain = new VBox();
            vbxMain.getStyleClass().add("view");
            vbxMain.getStyleClass().add("popup-form");
            {
                VBox vbxContent = new VBox();
                vbxContent.getStyleClass().add("Contentradius");
                vbxContent.getStyleClass().add("component-spacing");
                vbxContent.getStyleClass().add("content-550");
                {
                    HBox hbxHeader = new HBox();
                    hbxHeader.getStyleClass().add("header");
                    {
                        lblHeading = new Label(hTrans.trans("mc_add_adjustment_cm"));
                        lblHeading.getStyleClass().add("lblHeader");
                        {
                            HBox hbxRight = new HBox();
                            hbxRight.getStyleClass().add("hbxRight");
                            HBox.setHgrow(hbxRight, Priority.ALWAYS);
                            {
                                btnClose = new JFXButton();
                                btnClose.getStyleClass().add("btnCancel");
                                {
                                    HBox hbxImage = new HBox();
                                    hbxImage.getStyleClass().add("ImgClose");
                                    hbxImage.setPrefWidth(35);
                                    hbxImage.setPrefHeight(35);
                                    btnClose.setGraphic(hbxImage);
                                }
                                hbxRight.getChildren().add(btnClose);
                            }
                            hbxHeader.getChildren().addAll(lblHeading, hbxRight);
                        }
                    }

                    HBox hbxDateBalance = new HBox();
                    hbxDateBalance.getStyleClass().add("field-spacing");
                    {
                        dpkDate = new JFXDatePicker();
                        dpkDate.setPromptText(hTrans.trans("a_date"));
                        HBox.setHgrow(dpkDate, Priority.ALWAYS);

                        cbxBalance = new JFXComboBox<>();
                        cbxBalance.setPromptText(hTrans.trans("balance"));
                        // Adjustment is selected before any listener exists, so this default
                        // triggers nothing; clearFields restores the same default later.
                        cbxBalance.getItems().addAll(hTrans.trans("adjustment"), hTrans.trans("payable"), hTrans.trans("cash_in"));
                        cbxBalance.setValue(hTrans.trans("adjustment"));
                        HBox.setHgrow(cbxBalance, Priority.ALWAYS);

                        hbxDateBalance.getChildren().addAll(dpkDate, cbxBalance);
                    }

                    HBox hbxEmployeeCurrentBal = new HBox();
                    hbxEmployeeCurrentBal.getStyleClass().add("field-spacing");
                    {
                        txtEmployeeName = new JFXTextField();
                        txtEmployeeName.setPromptText(hTrans.trans("a_name"));
                        HBox.setHgrow(txtEmployeeName, Priority.ALWAYS);

                        txtEmployeeCurrentBal = new JFXTextField();
                        txtEmployeeCurrentBal.setPromptText(hTrans.trans("current_balance"));
                        // Display only: the employee autocomplete callback fills it, and
                        // clearFields empties it.
                        txtEmployeeCurrentBal.setEditable(false);
                        txtEmployeeCurrentBal.setFocusTraversable(false);
                        HBox.setHgrow(txtEmployeeCurrentBal, Priority.ALWAYS);

                        hbxEmployeeCurrentBal.getChildren().addAll(txtEmployeeName, txtEmployeeCurrentBal);
                    }

                    cboInvoiceOn = new JFXComboBox<>();
                    cboInvoiceOn.setPromptText(hTrans.trans("a_invoice_on"));
                    cboInvoiceOn.getItems().addAll(hTrans.trans("cash"), hTrans.trans("bank"));
                    cboInvoiceOn.setValue(hTrans.trans("cash"));
                    // Binding managed to visible makes a hidden control give up its layout space
                    // instead of leaving a gap.
                    cboInvoiceOn.managedProperty().bind(cboInvoiceOn.visibleProperty());

                    hbxBankDetail = new HBox();
                    hbxBankDetail.getStyleClass().add("field-spacing");
                    hbxBankDetail.managedProperty().bind(hbxBankDetail.visibleProperty());
                    {
                        txtBankName = new JFXTextField();
                        txtBankName.setPromptText(hTrans.trans("a_bank_name"));

                        txtSlipNo = new JFXTextField();
                        txtSlipNo.setPromptText(hTrans.trans("slip_no"));

                        txtDescription = new JFXTextField();
                        txtDescription.setPromptText(hTrans.trans("description"));

                        hbxBankDetail.getChildren().addAll(txtBankName, txtSlipNo, txtDescription);
                    }

                    hbxPaidComment = new HBox();
                    hbxPaidComment.getStyleClass().add("field-spacing");
                    {
                        txtPaidAmount = new JFXTextField();
                        txtPaidAmount.setPromptText(hTrans.trans("a_paid_amount"));
                        HBox.setHgrow(txtPaidAmount, Priority.ALWAYS);

                        txtComment = new JFXTextField();
                        txtComment.setPromptText(hTrans.trans("comment"));
                        HBox.setHgrow(txtComment, Priority.ALWAYS);

                        hbxPaidComment.getChildren().addAll(txtPaidAmount, txtComment);
                    }

                    HBox hbxFooter = new HBox();
                    hbxFooter.getStyleClass().add("hbxRight");
                    {
                        btnSave = new JFXButton(hTrans.trans("save"));
                        // Save and print runs the same save as btnSave with printing switched on.
                        btnSaveAndPrint = new JFXButton(hTrans.trans("save_and_print"));
                        btnSaveAndPrint.getStyleClass().add("bigButton");
                        btnDiscard = new JFXButton(hTrans.trans("reset"));

                        hbxFooter.getChildren().addAll(btnSave, btnSaveAndPrint, btnDiscard);
                    }

                    // On desktop the four main fields get a minimum width of 275, so the
                    // two-column rows stay wide; other platforms keep their natural sizes.
                    if (Setting.DESKTOP_RUN()) {
                        HBox.setHgrow(dpkDate, Priority.ALWAYS);
                        HBox.setHgrow(cbxBalance, Priority.ALWAYS);
                        txtEmployeeName.setMinWidth(275);
                        txtEmployeeCurrentBal.setMinWidth(275);
                        txtPaidAmount.setMinWidth(275);
                        txtComment.setMinWidth(275);
                    }

                    // The order of the children is the visual order from top to bottom; the bank
                    // row sits between invoice-on and the paid amount.
                    vbxContent.getChildren().addAll(hbxHeader, hbxDateBalance, hbxEmployeeCurrentBal, cboInvoiceOn, hbxBankDetail, hbxPaidComment, hbxFooter);
                }
                vbxMain.getChildren().add(vbxContent);
            }
            view.getChildren().add(vbxMain);
        }
        load();
    }

    public StackPane getView() {
        return view;
    }

    /**
     * Returns true at once when every field, bank name included, has a value. Otherwise it builds
     * a numbered list of missing prompts under narrower rules: invoice-on is required only for
     * adjustments, and bank name only when bank is chosen. If that list ends up empty, as for a
     * cash entry with no bank name, the form still passes. Example: with no date and no paid
     * amount the message reads 1. date prompt, 2. paid prompt.
     */
    private boolean isNotFieldsEmpty() {
        if (dpkDate.getValue() != null
                && !txtEmployeeName.getText().isEmpty()
                && cbxBalance.getSelectionModel().getSelectedItem() != null
                && cboInvoiceOn.getSelectionModel().getSelectedItem() != null
                && !txtBankName.getText().isEmpty()
                && !txtPaidAmount.getText().isEmpty()) {
            return true;
        }
        String message = "";
        // num counts only the missing items, so the list is numbered 1, 2, 3 with no gaps,
        // whichever fields are missing.
        int num = 0;

        if (dpkDate.getValue() == null) {
            num++;
            message += num + ". " + dpkDate.getPromptText() + "\n";
        }

        if (txtEmployeeName.getText().isEmpty()) {
            num++;
            message += num + ". " + txtEmployeeName.getPromptText() + "\n";
        }

        if (cbxBalance.getSelectionModel().getSelectedItem() == null) {
            num++;
            message += num + ". " + cbxBalance.getPromptText() + "\n";
        }

        // Invoice-on counts as missing only for an adjustment; cash-in and payable never add it to
        // the list.
        if (Objects.equals(cbxBalance.getSelectionModel().getSelectedItem(), hTrans.trans("adjustment")) && cboInvoiceOn.getSelectionModel().getSelectedItem() == null) {
            num++;
            message += num + ". " + cboInvoiceOn.getPromptText() + "\n";
        }

        // A bank name is demanded only while bank is the chosen method.
        if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("bank")) && txtBankName.getText().isEmpty()) {
            num++;
            message += num + ". " + txtBankName.getPromptText() + "\n";
        }

        if (txtPaidAmount.getText().isEmpty()) {
            num++;
            message += num + ". " + txtPaidAmount.getPromptText() + "\n";
        }

        if (message.isEmpty()) {
            return true;
        } else {
            // Asterisks are stripped from the prompts before they are shown.
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
        }
        return false;
    }

    /**
     * Lists each bank that has at least one statement row, with its balance of total in minus
     * total out; the inner join leaves out banks with no statement rows. Example: statements with
     * 5000 in and 1200 out show a balance of 3800 beside the bank's name.
     */
    private void bankAutoFill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        // The previous popup is emptied and dropped before a new one is built, so calls after a
        // save show fresh totals.
        if (bankAutoList != null) {
            bankAutoList.getSuggestions().clear();
            bankAutoList = null;
        }
        bankAutoList = new JFXAutoCompletePopup<>();
        try (var con = dbCon.getConnection()) {
            var list = new ArrayList<AnchorPane>();
            var rs = dbCon.csExecuteQuery(con, "SELECT bank_name,"
                    + " SUM(payment_in) - SUM(payment_out) AS total"
                    + " FROM tbl_bank AS b"
                    + " INNER JOIN tbl_bank_statement AS bs ON bs.bank_name = b.id"
                    + " GROUP BY bank_name");
            while (rs.next()) {
                var lblBankName = new Text(rs.getString("bank_name"));
                // The balance is formatted through getQtyVal, while the employee list formats
                // through getAmtVal.
                var lblBalance = new Text("[Bal " + formatter.getQtyVal(rs.getDouble("total")).toPlainString() + "]");
                list.add(sql.getListItem(lblBankName, lblBalance));
            }
            // The built rows are attached to txtBankName through the new popup, with no selection
            // callback.
            sql.setAutoList1(txtBankName, list, bankAutoList, null, null);

            //register listener: to remove autoList when it is hidden
            TreeShowing.treeShowing(txtBankName).addListener((observable, oldValue, showing) -> {
                if (!showing) {
                    bankAutoList = null;
                }
            });

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Checks that the typed name matches a staff row by asking for any row with that name and
     * testing whether one came back. If the query throws, the flag stays true, so a database error
     * does not stop the save at this point.
     */
    private boolean isEmployeeExits() {
        SQL sql = new SQL(model);
        boolean isEmployeeExit = true;
        try (var con = dbCon.getConnection()) {
            var rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_staff Where name=" + sql.getPString(txtEmployeeName.getText()));
            isEmployeeExit = rs.next();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return isEmployeeExit;
    }

    /**
     * Returns true when no bank row has the typed name, because rs.next() is false and the result
     * is negated; callers treat true as an unknown bank. If the query throws, the flag stays true
     * and the method returns false.
     */
    private boolean isBankExits() {
        SQL sql = new SQL(model);
        boolean isBankExists = true;
        try (var con = dbCon.getConnection()) {
            var rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_bank Where bank_name =" + sql.getPString(txtBankName));
            isBankExists = rs.next();
        } catch (SQLException e) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
        }
        return !isBankExists;
    }

    /**
     * Sets the starting visibility, the input rules and the date, then attaches the listeners that
     * keep the visible fields in step with the two choosers. The bank fields start hidden because
     * the default invoice-on value is cash.
     */
    private void othersVariablesAction() {
        SQL sql = new SQL(model);
        Func functions = new Func(model);
        InputRestrict input = new InputRestrict();

        txtSlipNo.setVisible(false);
        txtBankName.setVisible(false);
        txtDescription.setVisible(false);

        // The date picker is configured before today's date is set, and the paid field is limited
        // to floating-point input.
        sql.configDatePicker(dpkDate);
        functions.showDateOnClicked(dpkDate);
        dpkDate.setValue(LocalDate.now());
        input.setFloatingPointValidation(txtPaidAmount);

        txtSlipNo.managedProperty().bind(txtSlipNo.visibleProperty());
        txtBankName.managedProperty().bind(txtBankName.visibleProperty());
        txtDescription.managedProperty().bind(txtDescription.visibleProperty());
        cbxBalance.managedProperty().bind(cbxBalance.visibleProperty());
        cboInvoiceOn.managedProperty().bind(cboInvoiceOn.visibleProperty());

        // Bank suggestions are loaded once here and rebuilt after each save.
        bankAutoFill();

        //action
        btnClose.setOnAction(event -> {
            pane.setVisible(false);
            root.getChildren().removeAll(getView());
            hView.buttonShortcut(null, null, null, null, null, null);
        });

        // Adjustment and cash-in both show invoice-on, reset it to cash and empty the bank inputs
        // so stale bank data is not saved. Payable hides invoice-on and all bank inputs, because a
        // payable posts no cash or bank row.
        cbxBalance.valueProperty().addListener((observable, oldValue, newValue) -> {
            if (Objects.equals(cbxBalance.getSelectionModel().getSelectedItem(), hTrans.trans("adjustment")) || Objects.equals(cbxBalance.getSelectionModel().getSelectedItem(), hTrans.trans("cash_in"))) {
                cboInvoiceOn.setVisible(true);
                cboInvoiceOn.setValue(hTrans.trans("cash"));
                txtBankName.clear();
                txtSlipNo.clear();
                txtDescription.clear();
            } else if (Objects.equals(cbxBalance.getSelectionModel().getSelectedItem(), hTrans.trans("payable"))) {
                cboInvoiceOn.setVisible(false);
                txtBankName.setVisible(false);
                txtSlipNo.setVisible(false);
                txtDescription.setVisible(false);
            }
        });

        // This action handler toggles the whole bank row, while the value listener below toggles
        // its three fields; the fields show only when both are visible.
        cboInvoiceOn.setOnAction(event -> {
            if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
                hbxBankDetail.setVisible(false);
            } else if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))) {
                hbxBankDetail.setVisible(true);
            }
        });

        // Bank shows the name, slip and description fields; any other value, including a null
        // after a reset, hides them.
        cboInvoiceOn.valueProperty().addListener(observable -> {
            if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))) {
                txtBankName.setVisible(true);
                txtSlipNo.setVisible(true);
                txtDescription.setVisible(true);
            } else {
                txtBankName.setVisible(false);
                txtSlipNo.setVisible(false);
                txtDescription.setVisible(false);
            }
        });
    }

    /**
     * Writes the cash register row for a cash adjustment with payment_in 0 and payment_out equal
     * to the paid amount, so the money leaves the cash balance. An id of 0 inserts a new row, and
     * any other id updates that row. Both statements list the same five columns in the same order,
     * so one set of bindings serves either. Example: paying 500 records in 0 and out 500 under ELC
     * plus the ledger id.
     */
    private void addCashRegister(String detail, int cashRegisterId) {
        ReturnValue ret_Val = new ReturnValue();
        try {
            PreparedStatement ps;
            if (cashRegisterId == 0) {
                ps = dbCon.prepareStatement("INSERT INTO tbl_cash_register(description,"
                        + " payment_in, payment_out, date, ids) VALUES (?,?,?,?,?)");
            } else {
                ps = dbCon.prepareStatement("UPDATE tbl_cash_register SET description=?,"
                        + " payment_in=?, payment_out=?, date=?, ids=?"
                        + " WHERE id=" + cashRegisterId);
            }
            ps.setString(1, detail);
            ps.setInt(2, 0);
            ps.setDouble(3, ret_Val.getValueDouble(txtPaidAmount));
            // LocalDate.toString gives ISO yyyy-MM-dd text.
            ps.setString(4, dpkDate.getValue().toString());
            // The ELC tag is how getCashRegisterId and deleteEmployeeCashBank find this row later,
            // so employeeLedgerId must hold the ledger row's id before this is called.
            ps.setString(5, "ELC" + employeeLedgerId);
            ps.executeUpdate();
            // Closes the connection the statement was prepared on, since the statement is not
            // opened in try-with-resources.
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same as addCashRegister with the two amount columns swapped: the paid amount goes to
     * payment_in, so a cash-in raises the cash balance. Example: 400 in cash records in 400 and
     * out 0.
     */
    private void addCashRegisterCashIn(String detail, int cashRegisterId) {
        ReturnValue ret_Val = new ReturnValue();
        try {
            PreparedStatement ps;
            if (cashRegisterId == 0) {
                ps = dbCon.prepareStatement("INSERT INTO tbl_cash_register(description,"
                        + " payment_in, payment_out, date, ids) VALUES (?,?,?,?,?)");
            } else {
                ps = dbCon.prepareStatement("UPDATE tbl_cash_register SET description=?,"
                        + " payment_in=?, payment_out=?, date=?, ids=?"
                        + " WHERE id=" + cashRegisterId);
            }
            ps.setString(1, detail);
            ps.setDouble(2, ret_Val.getValueDouble(txtPaidAmount));
            ps.setInt(3, 0);
            ps.setString(4, dpkDate.getValue().toString());
            ps.setString(5, "ELC" + employeeLedgerId);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Deletes by primary id, not by ids tag; editEmployeeLedger calls it with the id from
     * getCashRegisterId when an entry moves from cash to bank.
     */
    private void deleteCashRegisterEntry(int cashRegisterId) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_cash_register WHERE id = " + cashRegisterId);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Posts an outgoing bank statement row for a bank adjustment. The bank name is resolved to its
     * tbl_bank id, and that id is stored in the bank_name column, which the balance queries join
     * back to b.id. bankList follows the same rule as in addCashRegister: 0 inserts, and any other
     * value updates that row.
     */
    private void addBankLedger(String detail, int bankList) {
        var sql = new SQL(model);
        ReturnValue ret_Val = new ReturnValue();
        var bankId = sql.getEntityId("tbl_bank", "bank_name =" + sql.getPString(txtBankName));
        try {
            PreparedStatement ps;
            if (bankList == 0) {
                ps = dbCon.prepareStatement("INSERT INTO tbl_bank_statement(date,"
                        + " ids, bank_name, slip, payment_in, payment_out, description)"
                        + " VALUES (?,?,?,?,?,?,?)");
            } else {
                ps = dbCon.prepareStatement("UPDATE tbl_bank_statement SET date=?,"
                        + " ids=?, bank_name=?, slip=?, payment_in=?, payment_out=?,"
                        + " description=? WHERE id=" + bankList);
            }
            ps.setString(1, dpkDate.getValue().toString());
            // The ELB tag links this row to the ledger entry for getBankStatementId,
            // deleteEmployeeCashBank and the edit-mode join in getEmployeeLedgerData.
            ps.setString(2, "ELB" + employeeLedgerId);
            ps.setString(3, String.valueOf(bankId));
            ps.setString(4, txtSlipNo.getText());
            ps.setInt(5, 0);
            ps.setDouble(6, ret_Val.getValueDouble(txtPaidAmount));
            ps.setString(7, detail);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Bank counterpart of addCashRegisterCashIn: identical to addBankLedger except that the paid
     * amount goes into payment_in, raising the bank's balance.
     */
    private void addBankLedgerCashIn(String detail, int bankList) {
        var sql = new SQL(model);
        ReturnValue ret_Val = new ReturnValue();
        var bankId = sql.getEntityId("tbl_bank", "bank_name =" + sql.getPString(txtBankName));
        try {
            PreparedStatement ps;
            if (bankList == 0) {
                ps = dbCon.prepareStatement("INSERT INTO tbl_bank_statement(date,"
                        + " ids, bank_name, slip, payment_in, payment_out, description)"
                        + " VALUES (?,?,?,?,?,?,?)");
            } else {
                ps = dbCon.prepareStatement("UPDATE tbl_bank_statement SET date=?,"
                        + " ids=?, bank_name=?, slip=?, payment_in=?, payment_out=?,"
                        + " description=? WHERE id=" + bankList);
            }
            ps.setString(1, dpkDate.getValue().toString());
            ps.setString(2, "ELB" + employeeLedgerId);
            ps.setString(3, String.valueOf(bankId));
            ps.setString(4, txtSlipNo.getText());
            ps.setDouble(5, ret_Val.getValueDouble(txtPaidAmount));
            ps.setInt(6, 0);
            ps.setString(7, detail);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Deletes by primary id; editEmployeeLedger calls it when an entry moves from bank to cash.
     */
    private void deleteBankStatementEntry(int bankStatementId) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_bank_statement WHERE id = " + bankStatementId);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Both balances are read before validation, so they show the database as it stood before this
     * save. For a new entry it inserts the ledger row, tags it and posts the cash or bank row;
     * edits go to editEmployeeLedger. Any failed check shows an alert and leaves the form filled
     * in for correction.
     */
    private void btnSaveOnAction(boolean isPrint) {
        ReturnValue ret_Val = new ReturnValue();
        var sql = new SQL(model);
        // Both stay 0 when no rows match, and a SUM over no rows reads as 0 through getDouble, so
        // an unknown bank has no balance.
        double cashInBank = 0;
        double totalCash = 0;

        // Check cash in bank
        try (var con = dbCon.getConnection()) {
            // Sums in minus out over every statement row of the named bank. Example: rows of
            // +2000, -500 and +300 give 1800.
            var rs1 = dbCon.csExecuteQuery(con, "SELECT SUM(payment_in - payment_out) AS total"
                    + " FROM tbl_bank AS b"
                    + " INNER JOIN tbl_bank_statement AS bs ON bs.bank_name = b.id"
                    + " WHERE b.bank_name =" + sql.getPString(txtBankName));
            while (rs1.next()) {
                cashInBank = rs1.getDouble("total");
            }
            rs1.close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        // Check cash in hand
        try (var con = dbCon.getConnection()) {
            // Cash on hand is the net of every cash register row, with no filter by employee.
            var rs1 = dbCon.csExecuteQuery(con, "SELECT SUM(payment_in - payment_out) as total FROM tbl_cash_register");
            while (rs1.next()) {
                totalCash = rs1.getDouble("total");
            }
            rs1.close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        if (isNotFieldsEmpty()) {
            // An unknown name stops the save with an alert in English or Urdu, chosen by the
            // model's language name.
            if (!isEmployeeExits()) {
                if ("English".equals(model.getLanguageName())) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), "Employee name does not exists");
                } else {
                    alerts.showErrorAlertUrdu("", "فروخت کارموجود نہیں ہے");
                }
            } else if (!isEdit) {
                // The staff id is looked up by the exact name only after the existence check has
                // passed.
                employeeId = sql.getEntityId("tbl_staff", "name = " + sql.getPString(txtEmployeeName.getText()));
                try {
                    PreparedStatement ps;

                    // Prepared once for all three types; each branch binds its own description and
                    // sign, and a branch that fails its check never executes it.
                    ps = dbCon.prepareStatement("INSERT INTO tbl_employee_ledger(employee_id,"
                            + " date, description, amount,comment) VALUES (?,?,?,?,?)");

                    // An adjustment pays money out, so its ledger amount is stored negative.
                    if (Objects.equals(cbxBalance.getSelectionModel().getSelectedItem(), hTrans.trans("adjustment"))) {
                        double paidAmount = ret_Val.getValueDouble(txtPaidAmount);

                        if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
                            // A cash adjustment must not exceed cash on hand. Example: with 800 on
                            // hand, paying 1000 is refused and nothing is written, while paying
                            // 800 is allowed.
                            if (ret_Val.getValueDouble(txtPaidAmount) > totalCash) {
                                if ("English".equals(model.getLanguageName())) {
                                    alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + totalCash + " cash  available");
                                } else {
                                    alerts.showErrorAlertUrdu("", "صرف '" + totalCash + "' رقم موجود ہے");
                                }
                            } else {
                                ps.setInt(1, employeeId);
                                ps.setString(2, dpkDate.getValue().toString());
                                ps.setString(3, "Adjustment (Cash)");
                                // The negative sign means an adjustment of 300 lowers the
                                // employee's summed balance by 300.
                                ps.setDouble(4, -paidAmount);
                                ps.setString(5, txtComment.getText());
                                ps.executeUpdate();
                                ps.getConnection().close();

                            // The id returned by sql.getModuleMaxId for the ledger table becomes
                            // employeeLedgerId, which then tags this row and its cash register
                            // row.
                            employeeLedgerId = sql.getModuleMaxId("tbl_employee_ledger");

                            // The tag is stored before addCashRegister runs, and that method
                            // builds its own ELC text from the same field, so the two rows carry
                            // matching tags.
                            updateEmployeeLedgerIds(employeeLedgerId, "ELC" + employeeLedgerId);
                            addCashRegister("Employee Adjustment[" + txtEmployeeName.getText() + "]", 0);
                            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                            // When printing, the report runs inside the loading bar task and the
                            // fields are cleared only afterwards, because printReport reads the
                            // form fields and the current selections.
                            if (isPrint) {
                                var loadingBar = new LoadingBar(model);
                                view.getChildren().add(loadingBar.getView());
                                loadingBar.task(view, () -> {
                                    printReport();
                                    clearFields();
                                });
                            } else {
                                clearFields();
                            }
                                // The autocomplete lists are rebuilt so the balances they show
                                // include this entry, and then the model's refresh button is
                                // fired.
                                employeeNameAutoList();
                                bankAutoFill();

                                model.getBtnRefresh().fire();
                            }
                        } else {
                            // isBankExits returns true for an unknown bank; the bad name is then
                            // cleared from the field.
                            if (isBankExits()) {
                                if ("English".equals(model.getLanguageName())) {
                                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), "Bank name does not exist");
                                    txtBankName.setText("");
                                } else {
                                    alerts.showErrorAlertUrdu("", "بینک موجود نہیں ہے");
                                    txtBankName.setText("");
                                }
                            } else {
                                // A bank adjustment is limited to the named bank's balance
                                // computed at the top of this method.
                                if (ret_Val.getValueDouble(txtPaidAmount) > cashInBank) {
                                    if ("English".equals(model.getLanguageName())) {
                                        alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + cashInBank + " cash in bank available");
                                    } else {
                                        alerts.showErrorAlertUrdu("", " بینک میں صرف '" + cashInBank + "' رقم موجود ہے");
                                    }
                                } else {
                                    ps.setInt(1, employeeId);
                                    ps.setString(2, dpkDate.getValue().toString());
                                    ps.setString(3, "Adjustment (Bank)");
                                    ps.setDouble(4, -paidAmount);
                                    ps.setString(5, txtComment.getText());
                                    ps.executeUpdate();
                                    ps.getConnection().close();

                                employeeLedgerId = sql.getModuleMaxId("tbl_employee_ledger");

                                // Bank entries carry ELB, so the statement row written next is
                                // tied to this ledger row.
                                updateEmployeeLedgerIds(employeeLedgerId, "ELB" + employeeLedgerId);
                                addBankLedger("Employee Adjustment[" + txtEmployeeName.getText() + "]", 0);
                                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                                if (isPrint) {
                                    var loadingBar = new LoadingBar(model);
                                    view.getChildren().add(loadingBar.getView());
                                    loadingBar.task(view, () -> {
                                        printReport();
                                        clearFields();
                                    });
                                } else {
                                    clearFields();
                                }
                                    employeeNameAutoList();
                                    bankAutoFill();

                                    model.getBtnRefresh().fire();
                                }
                            }
                        }
                    } else if (Objects.equals(cbxBalance.getSelectionModel().getSelectedItem(), hTrans.trans("cash_in"))) {
                        // Cash-in adds money, so the ledger amount is positive and no
                        // available-balance check applies.
                        double paidAmount = ret_Val.getValueDouble(txtPaidAmount);
                        if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
                            ps.setInt(1, employeeId);
                            ps.setString(2, dpkDate.getValue().toString());
                            ps.setString(3, "Cash In (Cash)");
                            ps.setDouble(4, paidAmount);
                            ps.setString(5, txtComment.getText());
                            ps.executeUpdate();
                            ps.getConnection().close();

                            employeeLedgerId = sql.getModuleMaxId("tbl_employee_ledger");

                            updateEmployeeLedgerIds(employeeLedgerId, "ELC" + employeeLedgerId);
                            // The cash register row records the amount in payment_in.
                            addCashRegisterCashIn("Employee Cash In[" + txtEmployeeName.getText() + "]", 0);
                            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                            if (isPrint) {
                                var loadingBar = new LoadingBar(model);
                                view.getChildren().add(loadingBar.getView());
                                loadingBar.task(view, () -> {
                                    printReport();
                                    clearFields();
                                });
                            } else {
                                clearFields();
                            }
                            employeeNameAutoList();
                            bankAutoFill();

                            model.getBtnRefresh().fire();
                        } else {
                            // Only the bank's existence is checked for a bank cash-in; money going
                            // into the bank needs no balance limit.
                            if (isBankExits()) {
                                if ("English".equals(model.getLanguageName())) {
                                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), "Bank name does not exist");
                                    txtBankName.setText("");
                                } else {
                                    alerts.showErrorAlertUrdu("", "بینک موجود نہیں ہے");
                                    txtBankName.setText("");
                                }
                            } else {
                                ps.setInt(1, employeeId);
                                ps.setString(2, dpkDate.getValue().toString());
                                ps.setString(3, "Cash In (Bank)");
                                ps.setDouble(4, paidAmount);
                                ps.setString(5, txtComment.getText());
                                ps.executeUpdate();
                                ps.getConnection().close();

                            employeeLedgerId = sql.getModuleMaxId("tbl_employee_ledger");

                            updateEmployeeLedgerIds(employeeLedgerId, "ELB" + employeeLedgerId);
                            // The statement row records the amount in payment_in of the chosen
                            // bank.
                            addBankLedgerCashIn("Employee Cash In[" + txtEmployeeName.getText() + "]", 0);
                            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                            if (isPrint) {
                                var loadingBar = new LoadingBar(model);
                                view.getChildren().add(loadingBar.getView());
                                loadingBar.task(view, () -> {
                                    printReport();
                                    clearFields();
                                });
                            } else {
                                clearFields();
                            }
                                employeeNameAutoList();
                                bankAutoFill();

                                model.getBtnRefresh().fire();
                            }
                        }
                    } else {
                        // Payable is the remaining type: a positive ledger amount with an EL tag
                        // and no cash or bank row.
                        double paidAmount = ret_Val.getValueDouble(txtPaidAmount);
                        ps.setInt(1, employeeId);
                        ps.setString(2, dpkDate.getValue().toString());
                        ps.setString(3, "Payable");
                        ps.setDouble(4, paidAmount);
                        ps.setString(5, txtComment.getText());
                        ps.executeUpdate();
                        ps.getConnection().close();

                        employeeLedgerId = sql.getModuleMaxId("tbl_employee_ledger");
                        // EL has no matching cash or bank row, so no register or statement write
                        // follows.
                        updateEmployeeLedgerIds(employeeLedgerId, "EL" + employeeLedgerId);
                        alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                        if (isPrint) {
                            var loadingBar = new LoadingBar(model);
                            view.getChildren().add(loadingBar.getView());
                            loadingBar.task(view, () -> {
                                printReport();
                                clearFields();
                            });
                        } else {
                            clearFields();
                        }
                        employeeNameAutoList();
                        bankAutoFill();

                        model.getBtnRefresh().fire();
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                // Edits follow the same type and method branches as new saves, but they update the
                // existing rows in place.
                editEmployeeLedger(isPrint);
            }
        }
    }

    /**
     * Removes both possible linked rows, cash and bank, by their tags; a missing row simply
     * deletes nothing. Editing an entry into a payable uses this to drop any cash or bank movement
     * the entry had before.
     */
    private void deleteEmployeeCashBank(int employeeLedgerId) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_cash_register WHERE ids = 'ELC" + employeeLedgerId + "'");
            ps.executeUpdate();
            ps.getConnection().close();

            PreparedStatement ps1 = dbCon.prepareStatement("DELETE FROM tbl_bank_statement WHERE ids = 'ELB" + employeeLedgerId + "'");
            ps1.executeUpdate();
            ps1.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Stores the link tag on the ledger row itself; getEmployeeLedgerData later joins on it to
     * tbl_bank_statement.ids.
     */
    private void updateEmployeeLedgerIds(int employeeLedgerId, String ids) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_employee_ledger SET ids = ?"
                    + " WHERE id = " + employeeLedgerId);
            ps.setString(1, ids);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Resets inside Platform.runLater, so the change runs on the FX thread whichever thread calls
     * it, including the loading-bar task after printing. Setting the choosers back to adjustment
     * and cash runs their listeners whenever the value changes, which hides the bank fields again.
     */
    private void clearFields() {
        Platform.runLater(() -> {
            txtEmployeeName.setText("");
            txtEmployeeCurrentBal.clear();
            cbxBalance.setValue(hTrans.trans("adjustment"));
            cboInvoiceOn.setValue(hTrans.trans("cash"));
            txtBankName.clear();
            txtSlipNo.clear();
            txtDescription.clear();
            txtPaidAmount.clear();
            txtComment.clear();
            // Focus returns to the name field, ready for the next entry.
            txtEmployeeName.requestFocus();
        });
    }

    /**
     * The order matters: the handlers are attached before othersVariablesAction sets the defaults
     * and listeners, and edit data is loaded last, so the listeners it triggers are already in
     * place.
     */
    private void load() {
        employeeNameAutoList();

        //action
        btnSave.setOnAction(event -> btnSaveOnAction(false));
        btnSaveAndPrint.setOnAction(event -> btnSaveOnAction(true));
        btnDiscard.setOnAction(event -> clearFields());

        othersVariablesAction();

        // Because this runs later, isEdit and employeeLedgerId are read at that point rather than
        // during construction, so values a caller on the FX thread sets on these public fields
        // right after the constructor returns are still used.
        Platform.runLater(() -> {
            txtEmployeeName.requestFocus();
            if (isEdit) {
                getEmployeeLedgerData();
            }
        });

        // Registers btnSave, btnDiscard and btnClose with the view helper's shortcuts; the close
        // handler passes all nulls to clear them.
        hView.buttonShortcut(btnSave, null, null, null, btnDiscard, btnClose);

    }

    /**
     * Lists every staff name with the sum of its ledger amounts. The left join keeps staff who
     * have no entries, and their null sum reads as 0 through getDouble. Example: entries of +1000,
     * -300 and +200 show a balance of 900.
     */
    private void employeeNameAutoList() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        if (employeeAutoList != null) {
            employeeAutoList.getSuggestions().clear();
            employeeAutoList = null;
        }
        employeeAutoList = new JFXAutoCompletePopup<>();
        try (var con = dbCon.getConnection()) {
            var list = new ArrayList<AnchorPane>();
            var rs = dbCon.csExecuteQuery(con, "SELECT name,"
                    + " SUM(sl.amount) AS amount"
                    + " FROM tbl_staff AS s"
                    + " LEFT JOIN tbl_employee_ledger AS sl ON s.id = sl.employee_id"
                    + " GROUP BY s.name");
            while (rs.next()) {
                var lblEmployeeName = new Text(rs.getString("name"));
                var lblBalance = new Text("[Bal " + formatter.getAmtVal(rs.getDouble("amount")).toPlainString() + "]");
                list.add(sql.getListItem(lblEmployeeName, lblBalance));
            }
            // The callback passed here re-queries the balance for whatever name the field holds
            // and writes it into the read-only current-balance field.
            sql.setAutoList1(txtEmployeeName, list, employeeAutoList, () -> {
                try (var con1 = dbCon.getConnection()) {
                    var rs1 = dbCon.csExecuteQuery(con1, "SELECT SUM(sl.amount) AS amount"
                            + " FROM tbl_staff AS s"
                            + " LEFT JOIN tbl_employee_ledger AS sl ON s.id = sl.employee_id"
                            + " WHERE s.name = "
                            + sql.getPString(txtEmployeeName));
                    if (rs1.next()) {
                        txtEmployeeCurrentBal.setText(formatter.getAmtVal(rs1.getDouble("amount")).toPlainString());
                    } else {
                        txtEmployeeCurrentBal.clear();
                    }
                } catch (SQLException e) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
                }
            }, null);

            //register listener: to remove autoList when it is hidden
            TreeShowing.treeShowing(txtEmployeeName).addListener((observable, oldValue, showing) -> {
                if (!showing) {
                    employeeAutoList = null;
                }
            });

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Prints only when a ReceiptBillService implementation is available; otherwise the Optional is
     * empty and nothing happens. It hands the date, employee, type and three formatted amounts to
     * the EmployeeAdjustment report.
     */
    public void printReport() {
        Optional<ReceiptBillService> t = Services.get(ReceiptBillService.class);
        t.ifPresent(r -> {
            r.setModel(model);
            var formatter = new Formatter();
            ReturnValue rv = new ReturnValue();
            SQL sql = new SQL(model);
            Map<String, Object> parameters = new HashMap<>();
            // The previous balance sums only earlier ledger rows, so it leaves out the entry just
            // saved.
            double previousBalance = getPreviousBalance();
            double remainingAmt;
            // Adjustment and the discount_ledger type lower the balance, and every other type
            // raises it. Example: a previous balance of 1000 with 250 paid gives 750 for an
            // adjustment and 1250 for a payable or a cash-in.
            if (!cbxBalance.getSelectionModel().getSelectedItem().equals(hTrans.trans("adjustment")) && !cbxBalance.getSelectionModel().getSelectedItem().equals(hTrans.trans("discount_ledger"))) {
                remainingAmt = (previousBalance + rv.getValueDouble(txtPaidAmount));
            } else {
                remainingAmt = (previousBalance - rv.getValueDouble(txtPaidAmount));
            }
            parameters.put("date", sql.getDateFormatForReceipt(dpkDate.getValue().toString()));
            parameters.put("employeeName", txtEmployeeName.getText());
            parameters.put("type", cbxBalance.getSelectionModel().getSelectedItem());
            parameters.put("paidAmt", formatter.getAmtVal(rv.getValueDouble(txtPaidAmount)).toPlainString());
            parameters.put("previousAmt", formatter.getAmtVal(previousBalance).toPlainString());
            parameters.put("remainingAmt", formatter.getAmtVal(remainingAmt).toPlainString());

            Func fn = new Func(model);
            // fn.jasperReport resolves the report name that is passed on to the service.
            String reportName = fn.jasperReport("EmployeeAdjustment", "");
            r.employeeLedger(reportName, parameters);
        });
    }

    /**
     * Sums the amounts of this employee's ledger rows whose id is below employeeLedgerId. Example:
     * rows 4, 7 and 9 holding 500, -200 and 300 give 300 when row 9 is printed. It depends on
     * employeeId and employeeLedgerId having been set by the save.
     */
    private double getPreviousBalance() {
        double previousBalance = 0.0;
        try (var con = dbCon.getConnection()) {
            var rs = dbCon.csExecuteQuery(con, "SELECT SUM(cl.amount) FROM tbl_employee_ledger AS cl INNER JOIN tbl_staff AS c ON cl.employee_id = c.id WHERE cl.id < '" + employeeLedgerId + "' AND c.id = '" + employeeId + "'");
            while (rs.next()) {
                previousBalance = rs.getDouble(1);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return previousBalance;
    }

    /**
     * Restores the type selections from the stored description. The first 10 characters of
     * "Adjustment (Cash)" are "Adjustment". "Payable" maps to Payable, and anything else maps to
     * Cash In. paymentMethod records the original method, so that editEmployeeLedger can credit
     * back the old amount.
     */
    private void getEmployeeLedgerData() {
        // The type is restored first because the cbxBalance listener resets invoice-on to cash and
        // clears the bank fields; setting the method afterwards keeps it from being overwritten.
        try (var con = dbCon.getConnection()) {
            var rs = dbCon.csExecuteQuery(con, "SELECT LEFT(description, 10) AS description FROM tbl_employee_ledger WHERE id = '" + employeeLedgerId + "'");
            if (rs.next()) {
                if (rs.getString("description").equals("Adjustment")) {
                    cbxBalance.setValue(hTrans.trans("adjustment"));
                } else if (rs.getString("description").equals("Payable")) {
                    cbxBalance.setValue(hTrans.trans("payable"));
                } else {
                    cbxBalance.setValue(hTrans.trans("cash_in"));
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        try (var con = dbCon.getConnection()) {
            // After 'Cash In (', ')' and 'Adjustment (' are removed, the left 10 characters give
            // Bank for 'Cash In (Bank)' and Cash for 'Adjustment (Cash)'. Payable stays Payable
            // and falls into the cash branch.
            var rs1 = dbCon.csExecuteQuery(con, "SELECT LEFT (REPLACE(REPLACE(REPLACE(description, 'Cash In (',''), ')',''), 'Adjustment (',''), 10) AS description FROM tbl_employee_ledger WHERE id = '" + employeeLedgerId + "'");
            if (rs1.next()) {
                if (rs1.getString("description").equals("Bank")) {
                    cboInvoiceOn.setValue(hTrans.trans("bank"));
                    paymentMethod = hTrans.trans("bank");
                    // The bank row and its three fields are shown here directly, together with the
                    // restored value.
                    hbxBankDetail.setVisible(true);
                    txtBankName.setVisible(true);
                    txtSlipNo.setVisible(true);
                    txtDescription.setVisible(true);
                    try (var con1 = dbCon.getConnection()) {
                        // The bank name and slip are read back through the ELB tag shared by the
                        // ledger row and its statement row.
                        var rs2 = dbCon.csExecuteQuery(con1, "SELECT b.bank_name, bs.slip FROM tbl_employee_ledger AS cl INNER JOIN tbl_bank_statement AS bs ON cl.ids = bs.ids INNER JOIN tbl_bank AS b ON bs.bank_name = b.id WHERE cl.id = '" + employeeLedgerId + "'");
                        if (rs2.next()) {
                            txtBankName.setText(rs2.getString("bank_name"));
                            txtSlipNo.setText(rs2.getString("slip"));
                        }
                    }
                } else {
                    hbxBankDetail.setVisible(false);
                    cboInvoiceOn.setValue(hTrans.trans("cash"));
                    paymentMethod = hTrans.trans("cash");
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Finds the statement row tagged ELB plus the ledger id. A result of 0 means there is none,
     * which makes addBankLedger insert rather than update.
     */
    private int getBankStatementId(int employeeLedgerId) {
        int id = 0;
        try (var con = dbCon.getConnection()) {
            var rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_bank_statement WHERE ids = 'ELB" + employeeLedgerId + "'");
            if (rs1.next()) {
                id = rs1.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }

    /**
     * Finds the cash register row tagged ELC plus the ledger id. A result of 0 means there is
     * none, which makes addCashRegister insert a new row.
     */
    private int getCashRegisterId(int employeeLedgerId) {
        int id = 0;
        try (var con = dbCon.getConnection()) {
            var rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_cash_register WHERE ids = 'ELC" + employeeLedgerId + "'");
            if (rs1.next()) {
                id = rs1.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }

    /**
     * Rewrites an existing entry in place. For the chosen method it updates, or inserts, the
     * linked row and deletes the other method's row, so switching from cash to bank moves the
     * movement rather than duplicating it. Both linked ids are looked up before any write, and the
     * ledger row keeps its id while its tag is refreshed.
     */
    private void editEmployeeLedger(boolean isPrint) {
        ReturnValue retVal = new ReturnValue();
        var sql = new SQL(model);
        // Re-resolved on each save, so a changed name moves the entry to that staff row.
        employeeId = sql.getEntityId("tbl_staff", "name = " + sql.getPString(txtEmployeeName.getText()));

        int cashRegisterId = getCashRegisterId(employeeLedgerId);
        int bankStatementId = getBankStatementId(employeeLedgerId);

        try {
            double cashInBank = 0;
            double totalCash = 0;

            // Check cash in bank
            try (var con = dbCon.getConnection()) {
                var rs1 = dbCon.csExecuteQuery(con, "SELECT SUM(payment_in - payment_out) AS total"
                        + " FROM tbl_bank AS b"
                        + " INNER JOIN tbl_bank_statement AS bs ON bs.bank_name = b.id"
                        + " WHERE b.bank_name =" + sql.getPString(txtBankName));
                while (rs1.next()) {
                    cashInBank = rs1.getDouble("total");
                }
                rs1.close();
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // Check cash in hand
            try (var con = dbCon.getConnection()) {
                var rs1 = dbCon.csExecuteQuery(con, "SELECT SUM(payment_in - payment_out) as total FROM tbl_cash_register");
                while (rs1.next()) {
                    totalCash = rs1.getDouble("total");
                }
                rs1.close();
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

            // The WHERE clause uses the stored id, so the row keeps its id and only its fields and
            // tag change.
            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_employee_ledger SET employee_id=?, date=?,"
                    + " description=?, amount=?,comment=?, ids=?"
                    + " WHERE id = '" + employeeLedgerId + "'");

            if (Objects.equals(cbxBalance.getSelectionModel().getSelectedItem(), hTrans.trans("adjustment"))) {
                double paidAmount = retVal.getValueDouble(txtPaidAmount);

                if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
                    // When the method is unchanged, amount is credited back before the comparison.
                    // Example: with amount 300 paid by cash, a new 500 and 250 on hand, 500 minus
                    // 300 is 200, within 250, so the edit is allowed; after a switch from bank the
                    // full 500 is compared and refused.
                    if (retVal.getValueDouble(txtPaidAmount) - ((Objects.equals(paymentMethod, cboInvoiceOn.getSelectionModel().getSelectedItem())) ? amount.get() : 0) > totalCash) {
                        if ("English".equals(model.getLanguageName())) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + totalCash + " cash  available");
                        } else {
                            alerts.showErrorAlertUrdu("", "صرف '" + totalCash + "' رقم موجود ہے");
                        }
                    } else {
                        ps.setInt(1, employeeId);
                        ps.setString(2, dpkDate.getValue().toString());
                        ps.setString(3, "Adjustment (Cash)");
                        ps.setDouble(4, -paidAmount);
                        ps.setString(5, txtComment.getText());
                        ps.setString(6, "ELC" + employeeLedgerId);

                        // Removes any bank row left from an earlier bank method, then updates the
                        // cash row, or inserts one when cashRegisterId is 0.
                        deleteBankStatementEntry(bankStatementId);
                        addCashRegister("Employee Adjustment[" + txtEmployeeName.getText() + "]", cashRegisterId);
                        ps.executeUpdate();
                        ps.getConnection().close();
                        if (isPrint) {
                            var loadingBar = new LoadingBar(model);
                            view.getChildren().add(loadingBar.getView());
                            // As in a new save, the fields are cleared only after printing,
                            // because the report reads the form fields.
                            loadingBar.task(view, () -> {
                                printReport();
                                clearFields();
                            });
                        }
                        alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                        if (!isPrint) {
                            clearFields();
                        }
                        employeeNameAutoList();
                        bankAutoFill();

                        model.getBtnRefresh().fire();

                        // Closing is queued on the FX thread, so it runs after this handler
                        // returns; an edit form does not stay open for another entry.
                        Platform.runLater(() -> btnClose.fire());
                    }
                } else {
                    if (isBankExits()) {
                        if ("English".equals(model.getLanguageName())) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), "Bank name does not exist");
                            txtBankName.setText("");
                        } else {
                            alerts.showErrorAlertUrdu("", "بینک موجود نہیں ہے");
                            txtBankName.setText("");
                        }
                    } else {
                        // Same credit-back rule as the cash branch, checked against the named
                        // bank's balance.
                        if (retVal.getValueDouble(txtPaidAmount) - ((Objects.equals(paymentMethod, cboInvoiceOn.getSelectionModel().getSelectedItem())) ? amount.get() : 0) > cashInBank) {
                            if ("English".equals(model.getLanguageName())) {
                                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + cashInBank + " cash in bank available");
                            } else {
                                alerts.showErrorAlertUrdu("", " بینک میں صرف '" + cashInBank + "' رقم موجود ہے");
                            }
                        } else {
                            ps.setInt(1, employeeId);
                            ps.setString(2, dpkDate.getValue().toString());
                            ps.setString(3, "Adjustment (Bank)");
                            ps.setDouble(4, -paidAmount);
                            ps.setString(5, txtComment.getText());
                            ps.setString(6, "ELB" + employeeLedgerId);

                            // Moves the movement from cash to bank: the cash row is removed and
                            // the statement row is updated or inserted.
                            deleteCashRegisterEntry(cashRegisterId);
                            addBankLedger("Employee Adjustment [" + txtEmployeeName.getText() + "]", bankStatementId);
                            ps.executeUpdate();
                            ps.getConnection().close();
                            if (isPrint) {
                                var loadingBar = new LoadingBar(model);
                                view.getChildren().add(loadingBar.getView());
                                loadingBar.task(view, () -> {
                                    printReport();
                                    clearFields();
                                });
                            }
                            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                            if (!isPrint) {
                                clearFields();
                            }
                            employeeNameAutoList();
                            bankAutoFill();

                            model.getBtnRefresh().fire();

                            Platform.runLater(() -> btnClose.fire());
                        }
                    }
                }
            } else if (Objects.equals(cbxBalance.getSelectionModel().getSelectedItem(), hTrans.trans("cash_in"))) {
                double paidAmount = retVal.getValueDouble(txtPaidAmount);
                if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
                    ps.setInt(1, employeeId);
                    ps.setString(2, dpkDate.getValue().toString());
                    ps.setString(3, "Cash In (Cash)");
                    ps.setDouble(4, paidAmount);
                    ps.setString(5, txtComment.getText());
                    ps.setString(6, "ELC" + employeeLedgerId);

                    // A cash-in moved to cash drops its bank row, and the cash register row is
                    // updated, or inserted when cashRegisterId is 0.
                    deleteBankStatementEntry(bankStatementId);
                    addCashRegisterCashIn("Employee Cash In[" + txtEmployeeName.getText() + "]", cashRegisterId);
                    ps.executeUpdate();
                    ps.getConnection().close();
                    if (isPrint) {
                        var loadingBar = new LoadingBar(model);
                        view.getChildren().add(loadingBar.getView());
                        loadingBar.task(view, () -> {
                            printReport();
                            clearFields();
                        });
                    }
                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                    if (!isPrint) {
                        clearFields();
                    }
                    employeeNameAutoList();
                    bankAutoFill();

                    model.getBtnRefresh().fire();

                    Platform.runLater(() -> btnClose.fire());
                } else {
                    if (isBankExits()) {
                        if ("English".equals(model.getLanguageName())) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), "Bank name does not exist");
                            txtBankName.setText("");
                        } else {
                            alerts.showErrorAlertUrdu("", "بینک موجود نہیں ہے");
                            txtBankName.setText("");
                        }
                    } else {
                        // For a bank cash-in that stays on bank, lowering the amount takes money
                        // back out of the bank. Example: with amount 1000, a new 200 and a bank
                        // balance of 500, 1000 minus 200 is 800, over 500, so the edit is refused.
                        // A method change skips this check, and amount is then never read.
                        if (Objects.equals(paymentMethod, cboInvoiceOn.getSelectionModel().getSelectedItem()) && amount.get() - retVal.getValueDouble(txtPaidAmount) > cashInBank) {
                            if ("English".equals(model.getLanguageName())) {
                                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + cashInBank + " cash in bank available");
                            } else {
                                alerts.showErrorAlertUrdu("", " بینک میں صرف '" + cashInBank + "' رقم موجود ہے");
                            }
                        } else {
                            ps.setInt(1, employeeId);
                            ps.setString(2, dpkDate.getValue().toString());
                            ps.setString(3, "Cash In (Bank)");
                            ps.setDouble(4, paidAmount);
                            ps.setString(5, txtComment.getText());
                            ps.setString(6, "ELB" + employeeLedgerId);
                            // A cash-in moved to bank drops its cash register row before the
                            // statement row is written.
                            deleteCashRegisterEntry(cashRegisterId);
                            addBankLedgerCashIn("Employee Cash In [" + txtEmployeeName.getText() + "]", bankStatementId);
                            ps.executeUpdate();
                            ps.getConnection().close();
                            if (isPrint) {
                                var loadingBar = new LoadingBar(model);
                                view.getChildren().add(loadingBar.getView());
                                loadingBar.task(view, () -> {
                                    printReport();
                                    clearFields();
                                });
                            }
                            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                            if (!isPrint) {
                                clearFields();
                            }
                            employeeNameAutoList();
                            bankAutoFill();

                            model.getBtnRefresh().fire();

                            Platform.runLater(() -> btnClose.fire());
                        }
                    }
                }
            } else {
                double paidAmount = retVal.getValueDouble(txtPaidAmount);

                ps.setInt(1, employeeId);
                ps.setString(2, dpkDate.getValue().toString());
                ps.setString(3, "Payable");
                ps.setDouble(4, paidAmount);
                ps.setString(5, txtComment.getText());
                ps.setString(6, "EL" + employeeLedgerId);
                ps.executeUpdate();
                ps.getConnection().close();
                // A payable keeps no cash or bank movement, so after the update any rows linked
                // from its earlier type are deleted.
                deleteEmployeeCashBank(employeeLedgerId);
                if (isPrint) {
                    var loadingBar = new LoadingBar(model);
                    view.getChildren().add(loadingBar.getView());
                    loadingBar.task(view, () -> {
                        printReport();
                        clearFields();
                    });
                }
                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                if (!isPrint) {
                    clearFields();
                }
                employeeNameAutoList();
                bankAutoFill();

                model.getBtnRefresh().fire();
                Platform.runLater(() -> btnClose.fire());
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
}
