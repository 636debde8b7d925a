package com.briverio.esalesanalyst.module.invoice.inv_return.insert;

import com.gluonhq.attach.util.Services;
import com.gluonhq.charm.down.plugins.ReceiptBillService;
import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.briverio.esalesanalyst.custom.controls.ComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.custom.controls.TextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.InputRestrict;
import com.briverio.esalesanalyst.helper.LineNumbersCellFactory;
import com.briverio.esalesanalyst.helper.LoadingBar;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.fbr.FBRInvoiceHandler;
import com.briverio.esalesanalyst.helper.fbr.FBRInvoiceModel;
import com.briverio.esalesanalyst.helper.table.TableSettingsManager;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.helper.xml_writer.XMLSettingManager;
import com.briverio.esalesanalyst.module.invoice.inv_return.InvoiceReturnDetailModel;
import com.briverio.esalesanalyst.module.invoice.inv_return.InvoiceReturnDetailReport;
import com.briverio.esalesanalyst.module.invoice.inv_return.overall.InvoiceReturnOverallModel;
import com.briverio.esalesanalyst.setting.Setting;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.util.Pair;

import one.jpro.platform.treeshowing.TreeShowing;

public class InvoiceReturnInsert {

    private final StackPane view;
    public Pane pane;
    public Label lblHeader;
    private JFXDatePicker dpkDate;

    public JFXComboBox<String> cboInvoiceOn, cboInvoiceType;

    public HBox hbxBankDetails;
    private JFXTextField txtBank, txtSlipNo, txtBankDescription, txtDescription, txtSalesMan, txtBarcode, txtCustomerName,
            txtCustomerCurrentBal;
    private JFXButton btnAddCustomer;
    private TableView<InvoiceReturnModel> tblInvoice;
    private TableColumn<InvoiceReturnModel, Integer> clmNo;
    private TableColumn<InvoiceReturnModel, Label> clmItemName, clmSize, clmBatchNo;
    private TableColumn<InvoiceReturnModel, ComboBox<String>> clmUom;
    private TableColumn<InvoiceReturnModel, TextField> clmQuantity, clmBonusQty, clmPrice, clmTax, clmTaxInRs, clmDiscount, clmDiscountInRs;
    private TableColumn<InvoiceReturnModel, Label> clmQuantityAvailable, clmTotal, clmLocation;
    private TableColumn<InvoiceReturnModel, MaterialDesignIconView> clmSelectRecord;
    private JFXTextField txtTotalAmount, txtCharges, txtAfterCharges, txtDiscount, txtDiscountInPercentage,
            txtTax, txtPayable, txtPaidAmount, txtTotalBalance;
    private JFXCheckBox cbxPrintNote, cbxSendSMS;
    public JFXButton btnMemorize;
    private JFXButton btnSaveAndPrint;
    private JFXButton btnSave;
    private JFXButton btnDiscard;
    public StackPane root;
    public int invoiceId = 0;
    public String customerName;
    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;
    private final XMLSettingManager xmlSettingManager;
    private final FBRInvoiceHandler fbrInvoiceHandler;
    private boolean fbrIntegrationStatus;
    private JFXAutoCompletePopup<AnchorPane> bankAutoList;

    public InvoiceReturnInsert(Model model) {
        this.model = model;
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.alerts = new Alerts(model);
        this.dbCon = new DbConnection(model);
        this.xmlSettingManager = new XMLSettingManager(model);
        this.fbrInvoiceHandler = new FBRInvoiceHandler(model);
        this.view = new StackPane();
        initUI(this.view);
    }

    private void initUI(StackPane view) {
        view.getStyleClass().add("form-root");
        model.setShowDiscardAlert(true);
        pane = new Pane();
        pane.setVisible(false);
        pane.getStyleClass().add("back-pane");

        VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("full-insert-form");

        //=============================>Header<================================================
        HBox hbxHeader = new HBox();
        hbxHeader.setStyle("-fx-background-color: red;");
        hbxHeader.getStyleClass().add("hbxHeader");

        Label lblHeader = new Label(hTrans.trans("invoice_return"));
        lblHeader.setStyle("-fx-text-fill: white;");
        lblHeader.getStyleClass().add("lblHeader");

        hbxHeader.getChildren().addAll(lblHeader);
        //==============================>All Fields<==============================================

        VBox vbxContentMain = new VBox();
        vbxContentMain.getStyleClass().add("component-spacing");
        VBox.setVgrow(vbxContentMain, Priority.ALWAYS);

        //========================First Row===================================

        HBox hbxInvoiceType = new HBox();
        hbxInvoiceType.getStyleClass().add("field-spacing");

        dpkDate = new JFXDatePicker();
        dpkDate.setPromptText(hTrans.trans("a_date"));

        cboInvoiceOn = new JFXComboBox<>();
        cboInvoiceOn.setPromptText(hTrans.trans("a_invoice_on"));
        cboInvoiceOn.getItems().addAll(hTrans.trans("cash"), hTrans.trans("bank"));
        cboInvoiceOn.setValue(hTrans.trans("cash"));

        cboInvoiceType = new JFXComboBox<>();
        cboInvoiceType.setPromptText(hTrans.trans("invoice_type") + " (F9)");
        cboInvoiceType.setValue(hTrans.trans("retail"));
        cboInvoiceType.getItems().addAll(hTrans.trans("retail"), hTrans.trans("whole_sale"), hTrans.trans("comment"));

        hbxInvoiceType.getChildren().addAll(dpkDate, cboInvoiceOn, cboInvoiceType);

        //======================Second Row====================================

        HBox hbxDescriptionSalesman = new HBox();
        hbxDescriptionSalesman.getStyleClass().add("field-spacing");
        HBox.setHgrow(hbxDescriptionSalesman, Priority.ALWAYS);

        txtDescription = new JFXTextField();
        txtDescription.setPromptText(hTrans.trans("description"));
        txtSalesMan = new JFXTextField();
        txtSalesMan.setPromptText(hTrans.trans("sales_man_optional"));

        hbxDescriptionSalesman.getChildren().addAll(txtDescription, txtSalesMan);

        //==========================Third Row===================================

        hbxBankDetails = new HBox();
        hbxBankDetails.getStyleClass().add("field-spacing");
        // Binding managed to visible means the hidden bank row takes no layout space.
        hbxBankDetails.managedProperty().bind(hbxBankDetails.visibleProperty());
        hbxBankDetails.setVisible(false);

        txtBank = new JFXTextField();
        txtBank.setPromptText(hTrans.trans("a_bank_name"));
        HBox.setHgrow(txtBank, Priority.ALWAYS);

        txtSlipNo = new JFXTextField();
        txtSlipNo.setPromptText(hTrans.trans("slip_no"));
        HBox.setHgrow(txtSlipNo, Priority.ALWAYS);

        txtBankDescription = new JFXTextField();
        txtBankDescription.setPromptText(hTrans.trans("description"));
        HBox.setHgrow(txtBankDescription, Priority.ALWAYS);

        hbxBankDetails.getChildren().addAll(txtBank, txtSlipNo, txtBankDescription);

        //===============================Fourth Row==============================

        VBox hbxBarcodeCustomerDetail = new VBox();
        hbxBarcodeCustomerDetail.getStyleClass().add("field-spacing");
        HBox.setHgrow(hbxBarcodeCustomerDetail, Priority.ALWAYS);

        txtBarcode = new JFXTextField();
        txtBarcode.setPromptText(hTrans.trans("barcode_product_name"));
        txtBarcode.setDisable(true);

        txtCustomerName = new JFXTextField();
        txtCustomerName.setPromptText(hTrans.trans("customer_name") + " (F3)");
        txtCustomerCurrentBal = new JFXTextField();
        txtCustomerCurrentBal.setEditable(false);
        txtCustomerCurrentBal.setFocusTraversable(false);
        txtCustomerCurrentBal.setPromptText(hTrans.trans("current_balance"));
        btnAddCustomer = new JFXButton(hTrans.trans("add_customer"));
        btnAddCustomer.getStyleClass().add("bigButton");

        //======================================== <Table> ======================================================
        tblInvoice = new TableView<>();
        tblInvoice.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblInvoice.setMinHeight(160);
        tblInvoice.setTableMenuButtonVisible(true);
        // Sorting is disabled so that rows keep their load order.
        tblInvoice.setSortPolicy(table -> false);

        clmNo = new TableColumn<>(hTrans.trans("serial"));

        clmItemName = new TableColumn<>(hTrans.trans("product_name"));

        clmSize = new TableColumn<>(hTrans.trans("size"));
        clmUom = new TableColumn<>(hTrans.trans("uom"));
        clmBatchNo = new TableColumn<>(hTrans.trans("batch_no"));
        clmQuantity = new TableColumn<>(hTrans.trans("qty"));
        clmBonusQty = new TableColumn<>(hTrans.trans("bonus_qty"));
        clmPrice = new TableColumn<>(hTrans.trans("sale_price"));
        clmTotal = new TableColumn<>(hTrans.trans("total"));
        clmSelectRecord = new TableColumn<>(hTrans.trans("action"));
        clmQuantityAvailable = new TableColumn<>(hTrans.trans("avail_qty"));
        clmLocation = new TableColumn<>(hTrans.trans("location"));
        clmTax = new TableColumn<>(hTrans.trans("tax_in_per"));
        clmTaxInRs = new TableColumn<>(hTrans.trans("tax_in_rs"));
        clmDiscount = new TableColumn<>(hTrans.trans("discount_in_per"));
        clmDiscountInRs = new TableColumn<>(hTrans.trans("disc_in_amount"));

        TableSettingsManager tableManager = new TableSettingsManager(model);
        tableManager.initialize(tblInvoice, "tblInvoice", Arrays.asList(clmNo, clmItemName, clmSize, clmUom, clmBatchNo,
                clmQuantityAvailable, clmQuantity, clmBonusQty, clmPrice, clmTax, clmTaxInRs, clmDiscount, clmDiscountInRs,
                clmTotal, clmLocation, clmSelectRecord));

        //===========================Fifth Row===========================================
        VBox hbxCharges = new VBox();
        hbxCharges.getStyleClass().add("field-spacing");

        txtTotalAmount = new JFXTextField();
        txtTotalAmount.setPromptText(hTrans.trans("total"));
        txtTotalAmount.getStyleClass().add("center-field");
        txtCharges = new JFXTextField();
        txtCharges.setPromptText(hTrans.trans("invoice_charges"));
        txtCharges.getStyleClass().add("center-field");
        txtAfterCharges = new JFXTextField();

        txtDiscountInPercentage = new JFXTextField();
        txtDiscountInPercentage.setPromptText(hTrans.trans("disc_in_%"));
        txtDiscountInPercentage.getStyleClass().add("center-field");
        txtDiscount = new JFXTextField();
        txtDiscount.setPromptText(hTrans.trans("disc_in_amount") + " (F12)");
        txtDiscount.getStyleClass().add("center-field");

        //=========================Sixth Row================================
        VBox hbxBalance = new VBox();
        hbxBalance.getStyleClass().add("field-spacing");

        txtTax = new JFXTextField();
        txtTax.setPromptText(getInvTaxAsSetting());
        txtTax.getStyleClass().add("center-field");
        txtPayable = new JFXTextField();
        txtPayable.setPromptText(hTrans.trans("payable"));
        txtPayable.getStyleClass().add("center-field");
        txtPaidAmount = new JFXTextField();
        txtPaidAmount.setPromptText(hTrans.trans("a_paid") + " (F8)");
        txtPaidAmount.getStyleClass().add("center-field");
        txtTotalBalance = new JFXTextField();
        txtTotalBalance.setPromptText(hTrans.trans("invoice_insert_balance"));
        txtTotalBalance.getStyleClass().add("center-field");
        //===========================Save and Discard Button=========================
        cbxPrintNote = new JFXCheckBox(hTrans.trans("print_notes_invoice"));
        cbxSendSMS = new JFXCheckBox(hTrans.trans("send_sms"));

        btnSave = new JFXButton(hTrans.trans("save"));
        btnSaveAndPrint = new JFXButton(hTrans.trans("save_and_print"));
        btnSaveAndPrint.getStyleClass().add("bigButton");
        btnMemorize = new JFXButton(hTrans.trans("memorize"));
        btnMemorize.getStyleClass().add("bigButton");
        btnDiscard = new JFXButton(hTrans.trans("reset"));

        HBox hbxPrintSms = new HBox();
        hbxPrintSms.setAlignment(Pos.BASELINE_RIGHT);
        hbxPrintSms.setSpacing(5);
        hbxPrintSms.getChildren().addAll(cbxPrintNote, cbxSendSMS);

        HBox hbxSaveMem = new HBox();
        hbxSaveMem.setAlignment(Pos.BASELINE_RIGHT);
        hbxSaveMem.setSpacing(5);
        hbxSaveMem.getChildren().addAll(btnSave, btnSaveAndPrint, btnMemorize, btnDiscard);
        btnAddCustomer.setDisable(true);
        btnMemorize.setDisable(true);
        if (Setting.DESKTOP_RUN()) {

            HBox.setHgrow(dpkDate, Priority.ALWAYS);
            HBox.setHgrow(cboInvoiceOn, Priority.ALWAYS);
            HBox.setHgrow(cboInvoiceType, Priority.ALWAYS);
            HBox.setHgrow(txtDescription, Priority.ALWAYS);
            HBox.setHgrow(txtSalesMan, Priority.ALWAYS);
            HBox.setHgrow(txtBarcode, Priority.ALWAYS);
            HBox.setHgrow(txtCustomerName, Priority.ALWAYS);
            HBox.setHgrow(txtTotalAmount, Priority.ALWAYS);
            HBox.setHgrow(txtCharges, Priority.ALWAYS);
            HBox.setHgrow(txtDiscountInPercentage, Priority.ALWAYS);
            HBox.setHgrow(txtDiscount, Priority.ALWAYS);
            HBox.setHgrow(txtTax, Priority.ALWAYS);
            HBox.setHgrow(txtPayable, Priority.ALWAYS);
            HBox.setHgrow(txtPaidAmount, Priority.ALWAYS);
            HBox.setHgrow(txtTotalBalance, Priority.ALWAYS);

            txtCustomerCurrentBal.setMinWidth(100);
            txtCustomerCurrentBal.setPrefWidth(100);
            txtCustomerCurrentBal.setMaxWidth(100);

            HBox vbxBarcode = new HBox();
            vbxBarcode.setSpacing(10);
            vbxBarcode.getChildren().addAll(txtBarcode, txtCustomerName, txtCustomerCurrentBal, btnAddCustomer);

            HBox hbxchargeDiscount = new HBox();
            hbxchargeDiscount.setSpacing(10);
            hbxchargeDiscount.getChildren().addAll(txtTotalAmount, txtCharges, txtDiscountInPercentage, txtDiscount);

            HBox hbxtaxPaid = new HBox();
            hbxtaxPaid.setSpacing(10);
            hbxtaxPaid.getChildren().addAll(txtTax, txtPayable, txtPaidAmount, txtTotalBalance);

            HBox hbxBtnSaveDiscard = new HBox();
            hbxBtnSaveDiscard.getStyleClass().add("hbxRight");
            hbxBtnSaveDiscard.getChildren().addAll(cbxPrintNote, cbxSendSMS, btnSave, btnSaveAndPrint, btnMemorize, btnDiscard);
            vbxContentMain.getChildren().addAll(hbxInvoiceType, hbxBankDetails, hbxDescriptionSalesman, vbxBarcode, tblInvoice,
                    hbxchargeDiscount, hbxtaxPaid, hbxBtnSaveDiscard);
        } else {

            HBox hbxBar = new HBox();
            hbxBar.setSpacing(5);
            hbxBar.getChildren().addAll(txtBarcode, txtCustomerName);

            HBox hbxcurrent = new HBox();
            hbxcurrent.setSpacing(5);
            hbxcurrent.getChildren().addAll(txtCustomerCurrentBal, btnAddCustomer);

            hbxBarcodeCustomerDetail.getChildren().addAll(hbxBar, hbxcurrent);

            HBox hbxChargesAmount = new HBox();
            hbxChargesAmount.setSpacing(5);
            hbxChargesAmount.getChildren().addAll(txtTotalAmount, txtCharges);

            HBox hbxDiscount = new HBox();
            hbxDiscount.setSpacing(5);
            hbxDiscount.getChildren().addAll(txtDiscountInPercentage, txtDiscount);
            hbxCharges.getChildren().addAll(hbxChargesAmount, hbxDiscount);

            HBox hbxTax = new HBox();
            hbxTax.setSpacing(5);
            hbxTax.getChildren().addAll(txtTax, txtPayable);

            HBox hbxPaid = new HBox();
            hbxPaid.setSpacing(5);
            hbxPaid.getChildren().addAll(txtPaidAmount, txtTotalBalance);
            hbxBalance.getChildren().addAll(hbxTax, hbxPaid);

            VBox hbxBtnSaveDiscard = new VBox();
            hbxBtnSaveDiscard.getStyleClass().add("hbxRight");
            hbxBtnSaveDiscard.getChildren().addAll(hbxPrintSms, hbxSaveMem);

            vbxContentMain.getChildren().addAll(hbxInvoiceType, hbxBankDetails, hbxDescriptionSalesman, hbxBarcodeCustomerDetail, tblInvoice,
                    hbxCharges, hbxBalance, hbxBtnSaveDiscard);
        }

        vbxMain.getChildren().addAll(hbxHeader, vbxContentMain);
        view.getChildren().addAll(vbxMain, pane);

        //Manage Visibility=====================================================
        btnDiscard.setVisible(false);
        btnDiscard.managedProperty().bind(btnDiscard.visibleProperty());
        load();
    }

    private void getInvoiceDetail() {
        Formatter formatter = new Formatter();

        ReturnValue rv = new ReturnValue();
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id, date, invoice_type, invoice_on, charges, discount, "
                    + "discount_in_per, paid, inv_note_status, customer, slip_no, bank_id, tax, inv_description "
                    + "FROM tbl_invoice WHERE id = '" + invoiceId + "'");
            while (rs.next()) {
                cboInvoiceOn.setValue(hTrans.transToUrdu(rs.getString("invoice_on")));
                cboInvoiceType.setValue(hTrans.transToUrdu(rs.getString("invoice_type")));
                // The stored value is in English, so the comparison uses "Bank" even when the
                // interface is in another language.
                if (rs.getString("invoice_on").equals("Bank")) {
                    try (Connection con1 = dbCon.getConnection()) {
                        ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT bank_name FROM tbl_bank WHERE id = '" + rs.getString("bank_id") + "'");
                        if (rs1.next()) {
                            txtBank.setText(rs1.getString("bank_name"));
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                    txtSlipNo.setText(rs.getString("slip_no"));
                }
                txtDescription.setText(rs.getString("inv_description"));
                try (Connection con1 = dbCon.getConnection()) {
                    ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT sales_man FROM vew_salesman WHERE id = " + rs.getInt("id"));
                    if (rs1.next()) {
                        txtSalesMan.setText(rs1.getString("sales_man"));
                    } else {
                        txtSalesMan.setText(model.getFullName() == null ? "" : model.getFullName());
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                try (Connection con2 = dbCon.getConnection()) {
                    ResultSet rs2 = dbCon.csExecuteQuery(con2, "SELECT name  FROM tbl_customer WHERE id='" + rs.getInt("customer") + "'");
                    if (rs2.next()) {
                        txtCustomerName.setText(rs2.getString("name"));
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                textFieldInsideTable();

                txtCharges.setText(formatter.getAmtVal(rs.getDouble("charges")).toPlainString());
                txtAfterCharges.setText(formatter.getValWithoutDecimal((rv.getValueDouble(txtTotalAmount)) + (rv.getValueDouble(txtCharges))).toPlainString());
                if (rs.getDouble("discount") > 0) {
                    txtDiscount.setText(formatter.getAmtVal(rs.getDouble("discount")).toPlainString());
                } else if (rs.getDouble("discount_in_per") > 0) {
                    txtDiscountInPercentage.setText(formatter.getAmtVal(rs.getDouble("discount_in_per")).toPlainString());
                }
                txtTax.setText(formatter.getAmtVal(rs.getDouble("tax")).toPlainString());
                txtPaidAmount.setText(formatter.getAmtVal(rs.getDouble("paid")).toPlainString());
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void bankAutoFill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        // The previous popup is dropped and rebuilt, so the bank balances are current.
        if (bankAutoList != null) {
            bankAutoList.getSuggestions().clear();
            bankAutoList = null;
        }
        bankAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<AnchorPane> list = new ArrayList<>();
            // The suggestions show each bank with its statement balance: the sum in minus the sum
            // out.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT bank_name, SUM(payment_in) - SUM(payment_out) AS total "
                    + "FROM tbl_bank AS b INNER JOIN tbl_bank_statement AS bs ON bs.bank_name = b.id "
                    + "GROUP BY bank_name");
            while (rs.next()) {
                Text lblProduct = new Text(rs.getString("bank_name"));
                Text lblQty = new Text("[Bal " + formatter.getQtyVal(rs.getDouble("total")).toPlainString() + "]");

                list.add(sql.getListItem(lblProduct, lblQty));
            }
            sql.setAutoList1(txtBank, list, bankAutoList, null, null);
            TreeShowing.treeShowing(txtBank).addListener((ChangeListener<Boolean>) (observable, oldValue, showing) -> {
                if (!showing) {
                    bankAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    public StackPane getView() {
        return view;
    }

    private void salesmanAutoFill() {
        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {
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

    private void descriptionAutoFill() {
        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(inv_description) FROM tbl_invoice_return WHERE inv_description != ''");
            while (rs.next()) {
                list.add(rs.getString("inv_description"));
            }
            sql.setAutoList(txtDescription, list, null);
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
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT i.batch_no, i.qty, i.bonus_qty, i.price, i.tax, i.discount, i.discount_in_amt, i.mrp, "
                    + "p.p_name, p.location, p.id, p.barcode, u.category_name, p.pct_code, p.sale_type, "
                    + "description, sro_schedule_no, sro_item_serial_no  "
                    + "FROM tbl_invoice_detail AS i INNER JOIN tbl_product AS p ON i.product_id = p.id "
                    + "LEFT JOIN tbl_uom as u on u.id = i.uom "
                    + "WHERE i.invoice_id = '" + invoiceId + "'");
            while (rs.next()) {
                int productId = rs.getInt("id");
                String saleType = null, description = null, sroScheduleNo = null;
                String pctCode = "";
                String sroItemSerialNo = null;
                Label lblBarcode = new Label();
                Label lblItemName = new Label();
                ComboBox<String> cbxUom = new ComboBox<>();
                Label lblSize = new Label();
                Label lblBatchNo = new Label();
                TextField txtReturnQty = new TextField();
                TextField txtBonusQty = new TextField();
                Label lblInvoiceQty = new Label();
                TextField txtPrice = new TextField();
                TextField txtTax = new TextField();
                TextField txtTaxInRs = new TextField();

                TextField txtDiscount = new TextField();
                TextField txtDiscountInRs = new TextField();
                Label lblTotal = new Label();
                Label lblLocation = new Label();
                Label lblMrpPrice = new Label();
                txtDiscount.setDisable(true);
                txtDiscountInRs.setDisable(true);

                txtTax.setDisable(true);
                txtTaxInRs.setDisable(true);
                getProductUom(productId, cbxUom);
                MaterialDesignIconView btnDelete = new MaterialDesignIconView(MaterialDesignIcon.DELETE_FOREVER);
                pctCode = rs.getString("pct_code");
                lblBarcode.setText(rs.getString("barcode"));
                lblItemName.setText(rs.getString("p_name"));
                lblBatchNo.setText(rs.getString("batch_no"));
                lblLocation.setText(rs.getString("location"));
                lblInvoiceQty.setText(formatter.getQtyVal(rs.getDouble("qty") + rs.getDouble("bonus_qty")).toPlainString());
                txtPrice.setText(formatter.getAmtVal(rs.getDouble("price")).toPlainString());
                txtTax.setText(formatter.getAmtVal(rs.getDouble("tax")).toPlainString());
                if (rs.getDouble("discount") != 0) {
                    txtDiscount.setText(formatter.getAmtVal(rs.getDouble("discount")).toPlainString());
                }
                if (rs.getDouble("discount_in_amt") != 0) {
                    txtDiscountInRs.setText(formatter.getAmtVal(rs.getDouble("discount_in_amt")).toPlainString());
                }
                lblMrpPrice.setText(formatter.getAmtVal(rs.getDouble("mrp")).toPlainString());

                saleType = rs.getString("sale_type");
                description = rs.getString("description");
                sroScheduleNo = rs.getString("sro_schedule_no");
                sroItemSerialNo = rs.getString("sro_item_serial_no");
                input.setFloatingPointValidation(txtReturnQty);
                input.setFloatingPointValidation(txtBonusQty);
                input.setFloatingPointValidation(txtPrice);
                input.setFloatingPointValidation(txtTax);
                input.setFloatingPointValidation(txtTaxInRs);
                input.setFloatingPointValidation(txtDiscount);
                AtomicInteger change = new AtomicInteger();
                cbxUom.valueProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
                    int uomId = sql.getEntityId("tbl_uom", " category_name = " + sql.getPString(cbxUom.getSelectionModel().getSelectedItem()));
                    try (Connection con1 = dbCon.getConnection()) {
                        // The product size applies only when the chosen UOM is the product's base
                        // unit.
                        ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT size FROM tbl_product WHERE uom = " + uomId + " and id = " + productId);
                        if (rs1.next()) {
                            // A packing greater than 1 stored on the original invoice line takes
                            // precedence over the product's current size.
                            ResultSet rs3 = dbCon.csExecuteQuery(con1, "SELECT packing FROM tbl_invoice_detail WHERE invoice_id = " + invoiceId + " and product_id = " + productId + " and packing > 1");
                            if (rs3.next()) {
                                lblSize.setText(rs3.getString("packing"));
                            } else {
                                lblSize.setText(rs1.getString("size"));
                            }

                        } else {
                            lblSize.setText("1");
                        }
                        // The counter is 0 on the first value change, which comes from the
                        // setValue call below. That first change only fills the size label. Only
                        // later, user-made UOM switches rescale the quantity and the prices.
                        if (change.get() >= 1) {
                            // A size of 1 or less means a switch to the single-unit side, so
                            // quantity is multiplied and prices are divided by the product size.
                            // For example, size 12, 2 packs at 120 become 24 units at 10.
                            if (retVal.getValueDouble(lblSize.getText()) <= 1) {
                                String size = "1";
                                ResultSet rs2 = dbCon.csExecuteQuery(con1, "SELECT size FROM tbl_product WHERE id = " + productId);
                                if (rs2.next()) {
                                    size = rs2.getString("size");
                                }
                                lblInvoiceQty.setText(formatter.getQtyVal(retVal.getValueDouble(lblInvoiceQty.getText())
                                        * retVal.getValueDouble(size)).toPlainString());
                                txtPrice.setText(formatter.getAmtVal(retVal.getValueDouble(txtPrice.getText())
                                        / retVal.getValueDouble(size)).toPlainString());
                                lblMrpPrice.setText(formatter.getAmtVal(retVal.getValueDouble(lblMrpPrice.getText()) / retVal.getValueDouble(size)).toPlainString());
                            } else {
                                lblInvoiceQty.setText(formatter.getQtyVal(retVal.getValueDouble(lblInvoiceQty.getText())
                                        / retVal.getValueDouble(lblSize.getText())).toPlainString());
                                txtPrice.setText(formatter.getAmtVal(retVal.getValueDouble(txtPrice.getText())
                                        * retVal.getValueDouble(lblSize.getText())).toPlainString());
                                lblMrpPrice.setText(formatter.getAmtVal(retVal.getValueDouble(lblMrpPrice.getText()) * retVal.getValueDouble(lblSize.getText())).toPlainString());
                            }
                        }
                        change.set(1);
                    } catch (SQLException ex) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                });
                // This triggers the listener above with change still 0, so the size is set without
                // rescaling the quantity or price.
                cbxUom.setValue(rs.getString("category_name"));

                // The row is added to the table before the quantity text is set. The total
                // listeners below iterate the table items and need this row to be present.
                sel.add(new InvoiceReturnModel(productId, lblBarcode, pctCode, lblItemName, cbxUom, lblSize, lblBatchNo,
                        txtReturnQty, txtBonusQty, lblInvoiceQty, txtPrice, txtTax, txtTaxInRs, txtDiscount, txtDiscountInRs,
                        lblTotal, lblLocation, lblMrpPrice, btnDelete, saleType, description, sroScheduleNo, sroItemSerialNo));

                String rowSaleType = saleType;
                txtReturnQty.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
                    // Return quantity plus bonus may never exceed what was invoiced. An entry that
                    // would exceed it is cleared rather than capped.
                    if (retVal.getValueDouble(txtReturnQty) + retVal.getValueDouble(txtBonusQty) > retVal.getValueDouble(lblInvoiceQty)) {
                        if ("English".equals(model.getLanguageName())) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + formatter.getQtyVal(retVal.getValueDouble(lblInvoiceQty)).toPlainString() + " quantity available");
                            txtReturnQty.clear();
                        } else {
                            alerts.showErrorAlertUrdu("", "\u0635\u0631\u0641 " + formatter.getQtyVal(retVal.getValueDouble(lblInvoiceQty)).toPlainString() + " \u0645\u0642\u062f\u0627\u0631 \u0645\u0648\u062c\u0648\u062f \u06c1\u06d2");
                            txtReturnQty.clear();
                        }
                    } else {
                        double totalPrice = retVal.getValueDouble(txtReturnQty) * retVal.getValueDouble(txtPrice);
                        double result;
                        // For third schedule goods, tax is taken out of the retail price instead
                        // of being added to the sale price. For example, MRP 118 at 18% gives 118
                        // - 118/1.18 = 18 per unit.
                        if ("3rd Schedule Goods".equals(rowSaleType)) {
                            result = retVal.getValueDouble(txtReturnQty) * (retVal.getValueDouble(lblMrpPrice) - (retVal.getValueDouble(lblMrpPrice) / (1 + (retVal.getValueDouble(txtTax) / 100))));
                        } else {
                            result = (totalPrice * retVal.getValueDouble(txtTax)) / 100;
                        }

                        double afterTax = totalPrice + result;

                        double afterDiscount;
                        // A fixed discount amount, when one is entered, wins over the percentage
                        // discount.
                        if (txtDiscountInRs.getText().isEmpty()) {
                            afterDiscount = (afterTax * retVal.getValueDouble(txtDiscount)) / 100;
                        } else {

                            afterDiscount = retVal.getValueDouble(txtDiscountInRs);
                        }
                        txtTaxInRs.setText(formatter.getAmtVal(result).toPlainString());
                        lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
                    }
                });
                txtBonusQty.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
                    if (retVal.getValueDouble(txtReturnQty) + retVal.getValueDouble(txtBonusQty) > retVal.getValueDouble(lblInvoiceQty)) {
                        if ("English".equals(model.getLanguageName())) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + formatter.getQtyVal(retVal.getValueDouble(lblInvoiceQty)).toPlainString() + " quantity available");
                            txtBonusQty.clear();
                        } else {
                            alerts.showErrorAlertUrdu("", "\u0635\u0631\u0641 " + formatter.getQtyVal(retVal.getValueDouble(lblInvoiceQty)).toPlainString() + " \u0645\u0642\u062f\u0627\u0631 \u0645\u0648\u062c\u0648\u062f \u06c1\u06d2");
                            txtBonusQty.clear();
                        }
                    }
                });
                // Setting the stored quantities here fires the quantity listener. That fills the
                // tax and total cells from the original line.
                txtReturnQty.setText(formatter.getQtyVal(rs.getDouble("qty")).toPlainString());
                txtBonusQty.setText(formatter.getQtyVal(rs.getDouble("bonus_qty")).toPlainString());

                // Rebuilds the footer total from every row loaded so far, so after the last row it
                // covers the whole table.
                double totalAmount = 0;
                ObservableList<InvoiceReturnModel> sel1 = tblInvoice.getSelectionModel().getTableView().getItems();
                for (InvoiceReturnModel model1 : sel1) {
                    totalAmount = totalAmount + retVal.getValueDouble(model1.getClmTotal().getText());
                    txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmount).toPlainString());
                    txtAfterCharges.setText(formatter.getValWithoutDecimal(totalAmount + retVal.getValueDouble(txtCharges)).toPlainString());
                }
                // Price, MRP and tax changes repeat the same line formula as the quantity
                // listener, so all four stay in step.
                txtPrice.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
                    double totalPrice = retVal.getValueDouble(txtReturnQty) * retVal.getValueDouble(txtPrice);
                    double result;
                    if ("3rd Schedule Goods".equals(rowSaleType)) {
                        result = retVal.getValueDouble(txtReturnQty) * (retVal.getValueDouble(lblMrpPrice) - (retVal.getValueDouble(lblMrpPrice) / (1 + (retVal.getValueDouble(txtTax) / 100))));
                    } else {
                        result = (totalPrice * retVal.getValueDouble(txtTax)) / 100;
                    }

                    double afterTax = totalPrice + result;

                    double afterDiscount;
                    if (txtDiscountInRs.getText().isEmpty()) {
                        afterDiscount = (afterTax * retVal.getValueDouble(txtDiscount)) / 100;
                    } else {

                        afterDiscount = retVal.getValueDouble(txtDiscountInRs);
                    }
                    txtTaxInRs.setText(formatter.getAmtVal(result).toPlainString());
                    lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
                });
                lblMrpPrice.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
                    double totalPrice = retVal.getValueDouble(txtReturnQty) * retVal.getValueDouble(txtPrice);
                    double result;
                    if ("3rd Schedule Goods".equals(rowSaleType)) {
                        result = retVal.getValueDouble(txtReturnQty) * (retVal.getValueDouble(lblMrpPrice) - (retVal.getValueDouble(lblMrpPrice) / (1 + (retVal.getValueDouble(txtTax) / 100))));
                    } else {
                        result = (totalPrice * retVal.getValueDouble(txtTax)) / 100;
                    }

                    double afterTax = totalPrice + result;

                    double afterDiscount;
                    if (txtDiscountInRs.getText().isEmpty()) {
                        afterDiscount = (afterTax * retVal.getValueDouble(txtDiscount)) / 100;
                    } else {

                        afterDiscount = retVal.getValueDouble(txtDiscountInRs);
                    }
                    txtTaxInRs.setText(formatter.getAmtVal(result).toPlainString());
                    lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
                });
                txtTax.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
                    // A tax rate above 100% is rejected by clearing the field.
                    if (retVal.getValueDouble(txtTax) > 100) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("tax_not_grater_than_hundred"));
                        txtTax.clear();
                    } else {

                        double totalPrice = retVal.getValueDouble(txtReturnQty) * retVal.getValueDouble(txtPrice);
                        double result;
                        if ("3rd Schedule Goods".equals(rowSaleType)) {
                            result = retVal.getValueDouble(txtReturnQty) * (retVal.getValueDouble(lblMrpPrice) - (retVal.getValueDouble(lblMrpPrice) / (1 + (retVal.getValueDouble(txtTax) / 100))));
                        } else {
                            result = (totalPrice * retVal.getValueDouble(txtTax)) / 100;
                        }

                        double afterTax = totalPrice + result;

                        double afterDiscount;
                        if (txtDiscountInRs.getText().isEmpty()) {
                            afterDiscount = (afterTax * retVal.getValueDouble(txtDiscount)) / 100;
                        } else {

                            afterDiscount = retVal.getValueDouble(txtDiscountInRs);
                        }
                        txtTaxInRs.setText(formatter.getAmtVal(result).toPlainString());
                        lblTotal.setText(formatter.getAmtVal(afterTax - afterDiscount).toPlainString());
                    }
                });

                txtDiscount.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
                    // Percent and fixed discount are mutually exclusive: entering one disables the
                    // other. Clearing a discount re-enables the other and shows the undiscounted
                    // total.
                    if (retVal.getValueDouble(txtDiscount) > 100) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("discount_not_grater_than_hundred"));
                        txtDiscount.clear();
                    } else if (txtDiscount.getText().isEmpty()) {
                        txtDiscountInRs.setDisable(false);
                        double totalPrice = retVal.getValueDouble(txtReturnQty) * retVal.getValueDouble(txtPrice);
                        double result;
                        if ("3rd Schedule Goods".equals(rowSaleType)) {
                            result = retVal.getValueDouble(txtReturnQty) * (retVal.getValueDouble(lblMrpPrice) - (retVal.getValueDouble(lblMrpPrice) / (1 + (retVal.getValueDouble(txtTax) / 100))));
                        } else {
                            result = (totalPrice * retVal.getValueDouble(txtTax)) / 100;
                        }

                        double afterTax = totalPrice + result;
                        lblTotal.setText(formatter.getAmtVal((afterTax)).toPlainString());
                    } else {
                        txtDiscountInRs.setDisable(true);
                        double totalPrice = retVal.getValueDouble(txtReturnQty) * retVal.getValueDouble(txtPrice);
                        double result;
                        if ("3rd Schedule Goods".equals(rowSaleType)) {
                            result = retVal.getValueDouble(txtReturnQty) * (retVal.getValueDouble(lblMrpPrice) - (retVal.getValueDouble(lblMrpPrice) / (1 + (retVal.getValueDouble(txtTax) / 100))));
                        } else {
                            result = (totalPrice * retVal.getValueDouble(txtTax)) / 100;
                        }

                        double afterTax = totalPrice + result;
                        double afterDiscount = (afterTax * retVal.getValueDouble(txtDiscount)) / 100;
                        lblTotal.setText(formatter.getAmtVal((afterTax) - afterDiscount).toPlainString());
                    }
                });
                txtDiscountInRs.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
                    if (txtDiscountInRs.getText().isEmpty()) {
                        txtDiscount.setDisable(false);
                        double totalPrice = retVal.getValueDouble(txtReturnQty) * retVal.getValueDouble(txtPrice);
                        double result;
                        if ("3rd Schedule Goods".equals(rowSaleType)) {
                            result = retVal.getValueDouble(txtReturnQty) * (retVal.getValueDouble(lblMrpPrice) - (retVal.getValueDouble(lblMrpPrice) / (1 + (retVal.getValueDouble(txtTax) / 100))));
                        } else {
                            result = (totalPrice * retVal.getValueDouble(txtTax)) / 100;
                        }

                        double afterTax = totalPrice + result;
                        lblTotal.setText(formatter.getAmtVal((afterTax)).toPlainString());
                    } else {
                        txtDiscount.setDisable(true);
                        double totalPrice = retVal.getValueDouble(txtReturnQty) * retVal.getValueDouble(txtPrice);
                        double result;
                        if ("3rd Schedule Goods".equals(rowSaleType)) {
                            result = retVal.getValueDouble(txtReturnQty) * (retVal.getValueDouble(lblMrpPrice) - (retVal.getValueDouble(lblMrpPrice) / (1 + (retVal.getValueDouble(txtTax) / 100))));
                        } else {
                            result = (totalPrice * retVal.getValueDouble(txtTax)) / 100;
                        }

                        double afterTax = totalPrice + result;
                        double afterDiscount = retVal.getValueDouble(txtDiscountInRs);
                        lblTotal.setText(formatter.getAmtVal((afterTax) - afterDiscount).toPlainString());
                    }

                });
                txtCharges.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
                    txtAfterCharges.setText(formatter.getValWithoutDecimal(retVal.getValueDouble(txtTotalAmount) + retVal.getValueDouble(txtCharges)).toPlainString());
                });
                //recalculate total amount
                lblTotal.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
                    double totalAmount1 = 0;
                    ObservableList<InvoiceReturnModel> sel2 = tblInvoice.getSelectionModel().getTableView().getItems();
                    for (InvoiceReturnModel model1 : sel2) {
                        totalAmount1 = totalAmount1 + retVal.getValueDouble(model1.getClmTotal().getText());
                        txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmount1).toPlainString());
                        txtAfterCharges.setText(formatter.getValWithoutDecimal(totalAmount1 + retVal.getValueDouble(txtCharges)).toPlainString());
                    }
                });
                // Deleting a row re-sums the remaining rows. Emptying the table also clears the
                // footer fields and re-enables the invoice type.
                btnDelete.setOnMouseClicked(e -> {
                    final int selRow = tblInvoice.getSelectionModel().getSelectedIndex();
                    tblInvoice.getItems().remove(selRow);
                    double totalAmountForDelete = 0;
                    final int rows = tblInvoice.getItems().size();
                    for (int i = 0; i < rows; i++) {
                        InvoiceReturnModel model1 = tblInvoice.getItems().get(i);
                        totalAmountForDelete = totalAmountForDelete + retVal.getValueDouble(model1.getClmTotal().getText());

                    }
                    txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmountForDelete).toPlainString());
                    txtAfterCharges.setText(formatter.getValWithoutDecimal(totalAmountForDelete + retVal.getValueDouble(txtCharges)).toPlainString());
                    if (tblInvoice.getItems().isEmpty()) {
                        cboInvoiceType.setDisable(false);
                        txtTotalAmount.clear();
                        txtAfterCharges.clear();
                        txtPayable.clear();
                    }
                });
                Func fn = new Func(model);
                fn.focusChangeOnTextFieldClick(txtReturnQty, tblInvoice, "getClmQty");
                fn.focusChangeOnTextFieldClick(txtBonusQty, tblInvoice, "getClmBonusQty");
                fn.focusChangeOnTextFieldClick(txtPrice, tblInvoice, "getClmPrice");
                fn.cursorSmoothScroll(tblInvoice);
            }
            //delete selected row
            Func fn = new Func(model);
            fn.deleteTableRow(tblInvoice, () -> {
                final int selRow = tblInvoice.getSelectionModel().getSelectedIndex();
                if (selRow < 0) {
                    return;
                }
                tblInvoice.getItems().remove(selRow);
                double totalAmountForDelete = 0;
                final int rows = tblInvoice.getItems().size();
                for (int i = 0; i < rows; i++) {
                    InvoiceReturnModel model1 = tblInvoice.getItems().get(i);
                    totalAmountForDelete = totalAmountForDelete + retVal.getValueDouble(model1.getClmTotal().getText());

                }
                txtTotalAmount.setText(formatter.getValWithoutDecimal(totalAmountForDelete).toPlainString());
                txtAfterCharges.setText(formatter.getValWithoutDecimal(totalAmountForDelete + retVal.getValueDouble(txtCharges)).toPlainString());
                if (tblInvoice.getItems().isEmpty()) {
                    cboInvoiceType.setDisable(false);
                    txtTotalAmount.clear();
                    txtAfterCharges.clear();
                    txtPayable.clear();
                }
            });
            tblInvoice.setItems(sel);

//========================Templates=============================================================
            clmNo.setCellFactory(new LineNumbersCellFactory<>());
            clmItemName.setCellValueFactory(new PropertyValueFactory<>("clmProduct"));
            clmSize.setCellValueFactory(new PropertyValueFactory<>("clmSize"));
            clmUom.setCellValueFactory(new PropertyValueFactory<>("clmUom"));
            clmBatchNo.setCellValueFactory(new PropertyValueFactory<>("clmBatchNo"));
            clmQuantity.setCellValueFactory(new PropertyValueFactory<>("clmQty"));
            clmBonusQty.setCellValueFactory(new PropertyValueFactory<>("clmBonusQty"));
            clmPrice.setCellValueFactory(new PropertyValueFactory<>("clmPrice"));
            clmTotal.setCellValueFactory(new PropertyValueFactory<>("clmTotal"));
            clmSelectRecord.setCellValueFactory(new PropertyValueFactory<>("clmSelectRecord"));
            clmLocation.setCellValueFactory(new PropertyValueFactory<>("clmLocation"));
            clmQuantityAvailable.setCellValueFactory(new PropertyValueFactory<>("clmQuantityAvailable"));
            clmTax.setCellValueFactory(new PropertyValueFactory<>("clmTax"));
            clmTaxInRs.setCellValueFactory(new PropertyValueFactory<>("clmTaxInRs"));
            clmDiscount.setCellValueFactory(new PropertyValueFactory<>("clmDiscount"));
            clmDiscountInRs.setCellValueFactory(new PropertyValueFactory<>("clmDiscountInRs"));
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void getProductUom(int productId, javafx.scene.control.ComboBox<String> cbxUom) {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT bUnit.category_name AS baseUnit, secUnit.category_name AS secUnit "
                    + "FROM tbl_product AS p "
                    + "LEFT JOIN tbl_uom AS bUnit ON bUnit.id = p.uom "
                    + "LEFT JOIN tbl_uom AS secUnit ON secUnit.id = p.sec_unit "
                    + "WHERE p.id = " + productId);
            if (rs.next()) {
                cbxUom.getItems().addAll(rs.getString("baseUnit"), rs.getString("secUnit"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void otherVariableAction() {

        descriptionAutoFill();
        salesmanAutoFill();
        Func fn = new Func(model);
        //showing date on calendarField on click here
        fn.showDateOnClicked(dpkDate);

        //setting date properties here
        SQL sql = new SQL(model);
        sql.configDatePicker(dpkDate);
        dpkDate.setValue(LocalDate.now());
        //manage invoice on here
        cboInvoiceOn.setOnAction(e -> {
            if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
                hbxBankDetails.setVisible(false);
            } else if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))) {
                hbxBankDetails.setVisible(true);
            }
        });
        //setting fields properties here
        txtTotalAmount.setEditable(false);
        txtAfterCharges.setEditable(false);
        txtPayable.setEditable(false);
        txtTotalBalance.setEditable(false);
        txtTotalAmount.setFocusTraversable(false);
        txtAfterCharges.setFocusTraversable(false);
        txtPayable.setFocusTraversable(false);
        txtTotalBalance.setFocusTraversable(false);
        //Double validation
        InputRestrict input = new InputRestrict();
        input.setFloatingPointValidation(txtCharges);
        input.setFloatingPointValidation(txtDiscountInPercentage);
        input.setFloatingPointValidation(txtDiscount);
        input.setFloatingPointValidation(txtTax);
        input.setFloatingPointValidation(txtPaidAmount);
        ReturnValue rv = new ReturnValue();
        Formatter formatter = new Formatter();
        txtAfterCharges.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
            // With no percent discount, payable is (total + charges - discount) plus tax on that
            // amount. For example, 1000 + 50 - 50 at 10% gives 1100.
            if ((rv.getValueDouble(txtDiscountInPercentage) == 0)) {
                double value = (rv.getValueDouble(txtTotalAmount)) + (rv.getValueDouble(txtCharges)) - (rv.getValueDouble(txtDiscount));
                double result = (value * rv.getValueDouble(txtTax)) / 100;
                txtPayable.setText(formatter.getValWithoutDecimal(value + result).toPlainString());
            } else {
                double discountInPercentage = (rv.getValueDouble(txtAfterCharges) * rv.getValueDouble(txtDiscountInPercentage)) / 100;
                double value = rv.getValueDouble(txtAfterCharges) - discountInPercentage;
                double result = (value * rv.getValueDouble(txtTax)) / 100;
                txtPayable.setText(formatter.getValWithoutDecimal(value + result).toPlainString());

            }
        });
        txtDiscountInPercentage.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
            if (rv.getValueDouble(txtDiscountInPercentage) == 0) {
                txtDiscount.setDisable(false);
                double value = (rv.getValueDouble(txtTotalAmount)) + (rv.getValueDouble(txtCharges)) - (rv.getValueDouble(txtDiscount));
                double result = (value * rv.getValueDouble(txtTax)) / 100;
                txtPayable.setText(formatter.getValWithoutDecimal(value + result).toPlainString());
            } else {
                txtDiscount.setDisable(true);
                double discountInPercentage = (rv.getValueDouble(txtAfterCharges) * rv.getValueDouble(txtDiscountInPercentage)) / 100;
                double value = rv.getValueDouble(txtAfterCharges) - discountInPercentage;
                double result = (value * rv.getValueDouble(txtTax)) / 100;
                txtPayable.setText(formatter.getValWithoutDecimal(value + result).toPlainString());

            }
        });
        txtDiscount.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
            if (txtDiscount.getText().isEmpty()) {
                txtDiscountInPercentage.setDisable(false);
                double value = (rv.getValueDouble(txtTotalAmount)) + (rv.getValueDouble(txtCharges)) - (rv.getValueDouble(txtDiscount));
                double result = (value * rv.getValueDouble(txtTax)) / 100;
                txtPayable.setText(formatter.getValWithoutDecimal(value + result).toPlainString());
            } else {
                txtDiscountInPercentage.setDisable(true);
                double value = (rv.getValueDouble(txtTotalAmount)) + (rv.getValueDouble(txtCharges)) - (rv.getValueDouble(txtDiscount));
                double result = (value * rv.getValueDouble(txtTax)) / 100;
                txtPayable.setText(formatter.getValWithoutDecimal(value + result).toPlainString());
            }
        });
        // Tax changes pick the formula matching whichever discount or charge is in effect, falling
        // back to after-charges plus tax.
        txtTax.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
            if (rv.getValueDouble(txtDiscount) != 0) {
                double value = (rv.getValueDouble(txtTotalAmount)) + (rv.getValueDouble(txtCharges)) - (rv.getValueDouble(txtDiscount));
                double result = (value * rv.getValueDouble(txtTax)) / 100;
                txtPayable.setText(formatter.getValWithoutDecimal(value + result).toPlainString());
            } else if (rv.getValueDouble(txtDiscountInPercentage) != 0) {
                double discountInPercentage = (rv.getValueDouble(txtAfterCharges) * rv.getValueDouble(txtDiscountInPercentage)) / 100;
                double value = rv.getValueDouble(txtAfterCharges) - discountInPercentage;
                double result = (value * rv.getValueDouble(txtTax)) / 100;
                txtPayable.setText(formatter.getValWithoutDecimal(value + result).toPlainString());
            } else if (rv.getValueDouble(txtCharges) != 0) {
                double result = (rv.getValueDouble(txtAfterCharges) * rv.getValueDouble(txtTax)) / 100;
                txtPayable.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtAfterCharges) + result).toPlainString());

            } else if (rv.getValueDouble(txtTax) != 0) {
                double result = (rv.getValueDouble(txtAfterCharges) * rv.getValueDouble(txtTax)) / 100;
                txtPayable.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtAfterCharges) + result).toPlainString());
            } else {
                txtPayable.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtAfterCharges)).toPlainString());

            }
        });
        //calculate balance
        txtPayable.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
            // Without a customer, paid follows payable, so the balance stays zero. Saving without
            // a customer requires a zero balance.
            if (txtCustomerName.getText().isEmpty()) {
                txtPaidAmount.setText(formatter.getAmtVal(rv.getValueDouble(txtPayable)).toPlainString());
            }
            // Balance = payable - paid. It is formatted without decimals.
            txtTotalBalance.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtPayable) - rv.getValueDouble(txtPaidAmount)).toPlainString());
        });
        txtPaidAmount.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
            txtTotalBalance.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtPayable) - rv.getValueDouble(txtPaidAmount)).toPlainString());
        });

        btnSave.setOnAction(e -> {

            savePrintInvoice(false);

        });
        btnSaveAndPrint.setOnAction(e -> {
            savePrintInvoice(true);

        });

    }

    private boolean isNotFieldsEmpty() {
        if (dpkDate.getValue() != null && cboInvoiceOn.getSelectionModel().getSelectedItem() != null
                && !txtBank.getText().isEmpty() && !tblInvoice.getItems().isEmpty() && tblInvoice.getItems().isEmpty()
                && !txtPaidAmount.getText().isEmpty()) {
            return true;
        }

        String message = "";
        int num = 0;

        if (dpkDate.getValue() == null) {
            num++;
            message = message + num + ". " + dpkDate.getPromptText() + "\n";
        }
        if (cboInvoiceOn.getSelectionModel().getSelectedItem() == null) {
            num++;
            message = message + num + ". " + cboInvoiceOn.getPromptText() + "\n";
        }
        if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("bank")) && txtBank.getText().isEmpty()) {
            num++;
            message = message + num + ". " + txtBank.getPromptText() + "\n";
        }

        if (tblInvoice.getItems().isEmpty()) {
            num++;
            message = message + num + hTrans.trans("at_least_one_product") + "\n";
        } else {
            Pair<Integer, String> pair = isTableViewNotFieldsEmpty(num);
            num = pair.getKey();
            message = message + pair.getValue();
        }
        if (txtPaidAmount.getText().isEmpty()) {
            num++;
            message = message + num + ". " + txtPaidAmount.getPromptText() + "\n";
        }
        // The form is valid only when no numbered message was collected.
        if (message.isEmpty()) {
            return true;
        }
        alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
        return false;
    }

    private Pair<Integer, String> isTableViewNotFieldsEmpty(int num) {
        ObservableList<InvoiceReturnModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
        StringBuilder message = new StringBuilder();
        for (InvoiceReturnModel model : sel) {
            // A row is reported when its UOM, quantity or price is missing. Numbering continues
            // from the form-level count.
            if (model.getClmUom().getSelectionModel().getSelectedItem() == null || model.getClmQty().getText().isEmpty() || model.getClmPrice().getText().isEmpty()) {
                if (model.getClmUom().getSelectionModel().getSelectedItem() == null) {
                    num++;
                    message.append(num).append(". ").append(clmUom.getText()).append("\n");
                }
                if (model.getClmQty().getText().isEmpty()) {
                    num++;
                    message.append(num).append(". ").append(clmQuantity.getText()).append("\n");
                }
                if (model.getClmPrice().getText().isEmpty()) {
                    num++;
                    message.append(num).append(". ").append(clmPrice.getText()).append("\n");
                }
            }
        }
        return new Pair<>(num, message.toString());
    }

    private void clearFields(boolean status) {
        // A full reset also restores the invoice type, invoice-on and salesman. After a save these
        // are kept.
        if (status) {
            cboInvoiceType.setValue(hTrans.trans("retail"));
            cboInvoiceOn.setValue(hTrans.trans("cash"));
            txtSalesMan.clear();
        }

        dpkDate.setValue(LocalDate.now());
        txtBank.clear();
        txtTotalAmount.clear();
        txtCharges.clear();
        txtAfterCharges.clear();
        txtDiscount.clear();
        txtDiscountInPercentage.clear();
        txtDescription.clear();
        txtBankDescription.clear();
        txtPaidAmount.clear();
        txtPayable.clear();
        txtSlipNo.clear();
        txtTotalBalance.clear();
        tblInvoice.getItems().clear();
        txtCustomerName.clear();
        cboInvoiceType.setDisable(false);
        txtDescription.requestFocus();
    }

    private void load() {
        btnDiscard.setOnAction(e -> {
            clearFields(true);
        });
        hView.buttonShortcut(btnSave, null, btnSaveAndPrint, null, null, null);
        otherVariableAction();

        // Deferred with runLater so that the public invoiceId and customerName fields, which are
        // assigned after the constructor returns, are already set when the invoice is loaded.
        Platform.runLater(() -> {
            // With FBR integration on, charges and invoice tax are locked. The values loaded from
            // the original invoice are then what gets reported.
            fbrIntegrationStatus = fbrInvoiceHandler.getFBRStatus();
            if (fbrIntegrationStatus) {
                txtCharges.setDisable(true);
                txtTax.setDisable(true);
            }
            Func fn = new Func(model);
            fn.setShortcutKey(cboInvoiceType, KeyCode.F9);
            fn.setShortcutKey(txtCustomerName, KeyCode.F3);
            fn.setShortcutKey(txtDiscount, KeyCode.F12);
            fn.setShortcutKey(txtPaidAmount, KeyCode.F8);
            txtCustomerName.setText(customerName);
            txtCustomerName.setDisable(true);
            // Loads the header fields and then fills the table. The salesman setting is applied
            // afterwards, so it can override the salesman read from the invoice.
            getInvoiceDetail();
            getSalesmanName();
        });
        bankAutoFill();
    }

    private void customerLedger() {
        try {
            SQL sql = new SQL(model);
            ReturnValue retVal = new ReturnValue();
            int customerId = sql.getEntityId("tbl_customer", "name =" + sql.getPString(txtCustomerName));
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_customer_ledger(customer_id, date, description, amount, ids,comment) VALUES (?,?,?,?,?,?)");
            if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {

                ps.setInt(1, customerId);
                ps.setString(2, dpkDate.getValue().toString());
                ps.setString(3, "Invoice Return # " + invoiceId + " (Cash)");
                // The remaining balance is stored negated, so the return reduces what the customer
                // owes.
                ps.setDouble(4, -retVal.getValueDouble(txtTotalBalance.getText()));
                // The ids prefix (IRC for cash, IRB for bank) plus the invoice id ties this entry
                // to the return.
                ps.setString(5, "IRC" + invoiceId);
                ps.setString(6, txtDescription.getText());
                ps.executeUpdate();
                ps.getConnection().close();
            } else {
                ps.setInt(1, customerId);
                ps.setString(2, dpkDate.getValue().toString());
                ps.setString(3, "Invoice Return # " + invoiceId + " (Bank)");
                ps.setDouble(4, -retVal.getValueDouble(txtTotalBalance.getText()));
                ps.setString(5, "IRB" + invoiceId);
                ps.setString(6, txtDescription.getText());
                ps.executeUpdate();
                ps.getConnection().close();
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void bankLedger() {
        SQL sql = new SQL(model);
        ReturnValue retVal = new ReturnValue();
        int bankId = sql.getEntityId("tbl_bank", "bank_name =" + sql.getPString(txtBank));

        //Update bank statement
        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_bank_statement(date, ids, bank_name, slip, payment_in, payment_out, description) VALUES (?,?,?,?,?,?,?)");
            ps.setString(1, dpkDate.getValue().toString());
            ps.setString(2, "IRB" + invoiceId);
            ps.setString(3, String.valueOf(bankId));
            ps.setString(4, txtSlipNo.getText());
            // A refund is a payment out. Payment in is 0.
            ps.setInt(5, 0);
            ps.setDouble(6, retVal.getValueDouble(txtPaidAmount));
            ps.setString(7, "Invoice Return # " + invoiceId);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    private void cashRegister() {
        ReturnValue val = new ReturnValue();
        String customerName = txtCustomerName.getText().isEmpty() ? "" : " [" + txtCustomerName.getText() + "]";
        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_cash_register(description, payment_in, payment_out, date, ids) VALUES (?,?,?,?,?)");
            ps.setString(1, "Invoice Return # " + invoiceId + customerName);
            ps.setInt(2, 0);
            ps.setDouble(3, val.getValueDouble(txtPaidAmount));
            ps.setString(4, dpkDate.getValue().toString());
            ps.setString(5, "IRC" + invoiceId);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    private void saveInvoiceDetails() {
        ReturnValue retVal = new ReturnValue();
        SQL sql = new SQL(model);
        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_invoice_return_detail (invoice_id, qty, bonus_qty, "
                    + "price, amt, batch_no, tax, product_id, discount, discount_in_amt, uom, packing, mrp) VALUES "
                    + "(?,?,?,?,?,?,?,?,?,?,?,?,?)");
            ObservableList<InvoiceReturnModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            final int count = sel.size();
            for (int i = 0; i < count; i++) {
                InvoiceReturnModel model = sel.get(i);
                int uomId = sql.getEntityId("tbl_uom", " category_name = " + sql.getPString(model.getClmUom().getSelectionModel().getSelectedItem()));
                ps.setInt(1, invoiceId);
                ps.setDouble(2, retVal.getValueDouble(model.getClmQty()));
                ps.setDouble(3, retVal.getValueDouble(model.getClmBonusQty()));
                ps.setDouble(4, retVal.getValueDouble(model.getClmPrice()));
                ps.setDouble(5, retVal.getValueDouble(model.getClmTotal()));
                ps.setString(6, model.getClmBatchNo().getText());
                ps.setDouble(7, retVal.getValueDouble(model.getClmTax()));
                ps.setInt(8, model.getProductId());
                if (retVal.getValueDouble(model.getClmDiscount()) > 0) {
                    ps.setDouble(9, retVal.getValueDouble(model.getClmDiscount()));
                } else {
                    // When no discount is entered, the discount columns are stored as NULL instead
                    // of 0.
                    ps.setNull(9, 0);
                }
                if (retVal.getValueDouble(model.getClmDiscountInRs()) > 0) {
                    ps.setDouble(10, retVal.getValueDouble(model.getClmDiscountInRs()));
                } else {
                    ps.setNull(10, 0);
                }
                ps.setString(11, String.valueOf(uomId));
                // The packing is stored as an integer taken from the size label.
                ps.setInt(12, retVal.getValueInt(model.getClmSize().getText()));
                ps.setDouble(13, retVal.getValueDouble(model.getMrpPrice()));
                ps.addBatch();
            }
            ps.executeBatch();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void updateStock() {
        ReturnValue retVal = new ReturnValue();
        try {
            ObservableList<InvoiceReturnModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            final int count = sel.size();
            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_product SET qty=qty+? Where id =?");
            for (int i = 0; i < count; i++) {
                InvoiceReturnModel model = sel.get(i);
                try (Connection con = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_product WHERE id =" + model.getProductId());
                    while (rs.next()) {
                        // Returned quantity plus bonus, multiplied by the pack size, is added back
                        // to stock. For example, (2 + 1) × 12 adds 36 to the stock quantity.
                        double totalQuantity = ((retVal.getValueDouble(model.getClmQty())
                                + retVal.getValueDouble(model.getClmBonusQty())) * retVal.getValueDouble(model.getClmSize()));
                        ps.setDouble(1, totalQuantity);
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

        SQL sql = new SQL(model);
        ReturnValue rv = new ReturnValue();
        try {

            ObservableList<InvoiceReturnModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            int count = sel.size();
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_stock (date, batch_no, quantity, expiry_date, "
                    + "expiry_status, stock_type, product_id, description, ids, balance, pur_price) VALUES "
                    + "(?,?,?,?,?,?,?,?,?,?,?)");
            for (int i = 0; i < count; i++) {
                InvoiceReturnModel model = sel.get(i);
                double perPrice = 0;
                try (Connection con = dbCon.getConnection()) {

                    // The unit cost is the batch's stock balance divided by its quantity when both
                    // sums are positive. Otherwise it is the batch balance, or else the last
                    // positive purchase price of the batch.
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT CASE WHEN SIGN(SUM(balance)) > 0 AND SIGN(SUM(quantity)) > 0 THEN SUM(balance) / SUM(quantity) "
                            + "WHEN 1 * SIGN(SUM(balance)) > 0 THEN 1 * SUM(balance) "
                            + "ELSE (SELECT pur_price FROM tbl_stock WHERE product_id = '" + model.getProductId() + "' "
                            + "AND batch_no = " + sql.getPString(model.getClmBatchNo()) + " "
                            + "AND pur_price > 0 ORDER BY id DESC, date DESC LIMIT 1) END AS pur_price "
                            + "FROM tbl_stock "
                            + "WHERE product_id = '" + model.getProductId() + "' AND batch_no = " + sql.getPString(model.getClmBatchNo()));
                    if (rs.next()) {
                        perPrice = rs.getDouble("pur_price");
                    }
                }
                ps.setString(1, dpkDate.getValue().toString());
                ps.setString(2, model.getClmBatchNo().getText());
                // The stock movement is recorded in base units: (qty + bonus) × size.
                ps.setDouble(3, (rv.getValueDouble(model.getClmQty()) + rv.getValueDouble(model.getClmBonusQty())) * rv.getValueDouble(model.getClmSize()));
                ps.setNull(4, Types.DATE);
                ps.setString(5, "OFF");
                ps.setString(6, "Invoice Return");
                ps.setInt(7, model.getProductId());
                ps.setString(8, "# " + invoiceId);
                ps.setString(9, "IR" + invoiceId);
                // The stock value equals the unit cost times the base units returned. For example,
                // 5 × 36 = 180.
                ps.setDouble(10, perPrice * ((rv.getValueDouble(model.getClmQty()) + rv.getValueDouble(model.getClmBonusQty())) * rv.getValueDouble(model.getClmSize())));
                ps.setDouble(11, perPrice);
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
        try {
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_customer WHERE name=" + sql.getPString(txtCustomerName));
                if (rs.next()) {
                    return true;
                }

            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    private boolean isBankIsExit() {
        SQL sql = new SQL(model);
        try {
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_bank WHERE bank_name =" + sql.getPString(txtBank));
                if (rs.next()) {
                    return true;
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    private boolean isSalesManIsExit() {
        SQL sql = new SQL(model);
        try {
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_staff WHERE name =" + sql.getPString(txtSalesMan));
                if (rs.next()) {
                    return false;
                } else if (!txtSalesMan.getText().isEmpty()) {
                    return true;
                }
                return false;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return true;
    }

    private void saveWhenCustomerIsEmpty(boolean printStatus) {
        ReturnValue retVal = new ReturnValue();
        if (txtSalesMan.getText().isEmpty() && isSalesManIsExit()) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("salesman_not_exit"));
        } else {
            // The invoice header is written first. If it returns false (the FBR send or the header
            // insert failed), nothing else is saved.
            if (!saveInvoice()) {
                return;
            }
            saveInvoiceDetails();
            // Money leaves the bank statement or the cash register only when something is actually
            // paid.
            if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("bank")) && retVal.getValueDouble(txtPaidAmount) != 0) {
                bankLedger();
            } else if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("cash")) && retVal.getValueDouble(txtPaidAmount) != 0) {
                cashRegister();
            }
            updateStock();
            insertCompleteStock(invoiceId);
            // The customer ledger entry is written here too, using the customer id looked up by
            // the (possibly empty) name.
            customerLedger();

            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
            model.setShowDiscardAlert(false);
            if (printStatus) {
                String customerName = txtCustomerName.getText();
                String salesman = txtSalesMan.getText();
                LoadingBar loadingBar = new LoadingBar(model);
                view.getChildren().add(loadingBar.getView());
                loadingBar.task(view, () -> createInvoiceBill(customerName, salesman));
            }
            clearFields(false);
            pane.setVisible(false);
            // The form removes itself from root after saving. root must be set by the caller
            // before saving.
            root.getChildren().remove(view);
            model.getBtnRefresh().fire();
        }
    }

    private void saveWhenCustomerNotEmpty(boolean printStatus) {
        ReturnValue retVal = new ReturnValue();
        if (txtSalesMan.getText().isEmpty() && isSalesManIsExit()) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("salesman_not_exit"));
        } else {
            if (!saveInvoice()) {
                return;
            }
            saveInvoiceDetails();
            customerLedger();
            if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("bank")) && retVal.getValueDouble(txtPaidAmount) != 0) {
                bankLedger();
            } else if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("cash")) && retVal.getValueDouble(txtPaidAmount) != 0) {
                cashRegister();
            }
            updateStock();
            insertCompleteStock(invoiceId);

            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
            model.setShowDiscardAlert(false);
            if (printStatus) {
                String customerName = txtCustomerName.getText();
                String salesman = txtSalesMan.getText();
                LoadingBar loadingBar = new LoadingBar(model);
                view.getChildren().add(loadingBar.getView());
                loadingBar.task(view, () -> createInvoiceBill(customerName, salesman));

            }
            clearFields(false);
            pane.setVisible(false);
            root.getChildren().remove(view);
            model.getBtnRefresh().fire();
        }
    }

    private void savePrintInvoice(boolean printStatus) {
        ReturnValue retVal = new ReturnValue();
        if (isNotFieldsEmpty()) {
            // Check FBR credentials
            if (!fbrInvoiceHandler.validateFBRCredentials()) {
                return;
            }

            //========== Validation checks ==========
            if (txtCustomerName.getText().isEmpty() && retVal.getValueDouble(txtTotalBalance) != 0) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("save_invoice_is_zero"));
            } else if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("bank")) && !isBankIsExit()) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("bank_not_exit"));
            } else if (txtCustomerName.getText().isEmpty()) {
                if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))) {
                    // The refund paid out may not exceed the bank's statement balance (payments in
                    // minus payments out).
                    if (compareBankCash()) {
                        saveWhenCustomerIsEmpty(printStatus);
                    }
                } else {
                    // The cash refund may not exceed the cash register balance over all entries.
                    if (compareCash()) {
                        saveWhenCustomerIsEmpty(printStatus);
                    }
                }
            } else if (isCustomerIsExit()) {
                if (Objects.equals(cboInvoiceOn.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))) {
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
        double paymentInBank = 0;
        double paymentOutBank = 0;
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT payment_in, payment_out FROM tbl_bank_statement, tbl_bank "
                    + "WHERE tbl_bank_statement.bank_name = tbl_bank.id "
                    + "AND tbl_bank.bank_name =" + sql.getPString(txtBank));
            while (rs1.next()) {

                paymentInBank = paymentInBank + rs1.getFloat("payment_in");
                paymentOutBank = paymentOutBank + rs1.getFloat("payment_out");
            }
            rs1.close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        final double cashInBank = paymentInBank - paymentOutBank;
        // Refunds from a bank are limited to its statement balance. For example, in 5000 and out
        // 4500 allow 500.
        if (rv.getValueDouble(txtPaidAmount) > cashInBank) {
            if ("English".equals(model.getLanguageName())) {
                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + formatter.getAmtVal(cashInBank).toPlainString() + " cash in bank available");
            } else {
                alerts.showErrorAlertUrdu("", " \u0628\u06cc\u0646\u06a9 \u0645\u06cc\u06ba \u0635\u0631\u0641 '" + formatter.getAmtVal(cashInBank).toPlainString() + "' \u0631\u0642\u0645 \u0645\u0648\u062c\u0648\u062f \u06c1\u06d2");
            }
            return false;
        }
        return true;
    }

    private boolean compareCash() {
        ReturnValue rv = new ReturnValue();
        Formatter formatter = new Formatter();
        double paymentIn = 0;
        double paymentOut = 0;
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_cash_register");
            while (rs1.next()) {
                paymentIn += rs1.getDouble("payment_in");
                paymentOut += rs1.getDouble("payment_out");
            }
            rs1.close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        final double cashIn = paymentIn - paymentOut;
        if (rv.getValueDouble(txtPaidAmount) > cashIn) {
            if ("English".equals(model.getLanguageName())) {
                alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + formatter.getAmtVal(cashIn).toPlainString() + " cash  available");
            } else {
                alerts.showErrorAlertUrdu("", "\u0635\u0631\u0641 '" + formatter.getAmtVal(cashIn).toPlainString() + "' \u0631\u0642\u0645 \u0645\u0648\u062c\u0648\u062f \u06c1\u06d2");
            }
            return false;
        }
        return true;
    }

    private boolean saveInvoice() {
        Time invTime = Time.valueOf(LocalTime.now());
        try {
            SQL sql = new SQL(model);
            int customerId = sql.getEntityId("tbl_customer", "name =" + sql.getPString(txtCustomerName));

            //========== FBR Integration ==========
            if (fbrIntegrationStatus) {
                boolean success = sendFBRData(invTime, customerId);
                if (!success) {
                    System.out.println("FBR data sending failed. Stop local save.");
                    return false;
                }
            }
            //==========
            String salesManID = null, salesMan = null;
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_staff WHERE name = " + sql.getPString(txtSalesMan));
                if (rs1.next()) {
                    salesManID = rs1.getString("id");
                } else if (!txtSalesMan.getText().isEmpty()) {
                    salesMan = txtSalesMan.getText();
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            ReturnValue retVal = new ReturnValue();
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_invoice_return (invoice_id, date, customer, "
                    + "sales_man, sales_man_id, paid, balance, total, items, charges, discount, discount_in_per, payable, invoice_type, invoice_on, inv_time, tax, inv_description) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            ObservableList<InvoiceReturnModel> sel = tblInvoice.getSelectionModel().getTableView().getItems();
            final int row_Count = sel.size();
            ps.setInt(1, invoiceId);
            ps.setString(2, dpkDate.getValue().toString());
            ps.setString(3, String.valueOf(customerId));
            ps.setString(4, salesMan);
            ps.setString(5, salesManID);
            ps.setDouble(6, retVal.getValueDouble(txtPaidAmount));
            ps.setDouble(7, retVal.getValueDouble(txtTotalBalance));
            ps.setDouble(8, retVal.getValueDouble(txtTotalAmount));
            ps.setString(9, String.valueOf(row_Count));
            ps.setDouble(10, retVal.getValueDouble(txtCharges));
            ps.setDouble(11, retVal.getValueDouble(txtDiscount));
            ps.setDouble(12, retVal.getValueDouble(txtDiscountInPercentage));
            ps.setDouble(13, retVal.getValueDouble(txtPayable));
            // The invoice type and invoice-on values are stored in English, whatever the interface
            // language.
            ps.setString(14, hTrans.transToEng(retVal.getValInString(cboInvoiceType.getSelectionModel().getSelectedItem())));
            ps.setString(15, hTrans.transToEng(retVal.getValInString(cboInvoiceOn.getSelectionModel().getSelectedItem())));
            ps.setTime(16, Time.valueOf(LocalTime.now()));
            ps.setDouble(17, retVal.getValueDouble(txtTax));
            ps.setString(18, txtDescription.getText());
            ps.executeUpdate();
            ps.getConnection().close();

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            return false;
        }
        return true;
    }

    public void createInvoiceBill(String customerName, String salesman) {

        try (Connection con = dbCon.getConnection()) {
            SQL sql = new SQL(model);
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT invoice_report_status FROM tbl_setting WHERE invoice_report_status IS NOT NULL");
            if (rs.next()) {
                final String invoiceNo = String.valueOf(invoiceId);

                if (rs.getString("invoice_report_status").equals("A4 Invoice")) {
                    InvoiceReturnDetailModel invoice_Model = null;
                    final String query = "SELECT i.invoice_id, i.date, i.payable, CASE WHEN c.name IS NULL THEN '' ELSE c.name END AS name, "
                            + "CASE WHEN c.area IS NULL THEN '' ELSE c.area END AS area, c.id AS c_id, "
                            + "i.inv_description, (SELECT SALES_MAN FROM vew_salesman_invoice_return WHERE invoice_id = i.invoice_id) AS salesman "
                            + "FROM tbl_invoice_return AS i "
                            + "LEFT JOIN tbl_customer AS c ON i.customer = c.id "
                            + "WHERE i.invoice_id = " + invoiceNo;
                    try (Connection con1 = dbCon.getConnection()) {
                        ResultSet rs1 = dbCon.csExecuteQuery(con1, query);

                        while (rs1.next()) {
                            final int invNo = rs1.getInt("invoice_id");
                            LocalDate date = sql.getDateFormat(rs1, "date");
                            String customer = rs1.getString("name");
                            String area = rs1.getString("area");
                            String description = rs1.getString("inv_description");
                            double totalBill = rs1.getDouble("payable");

                            String saleMan = rs1.getString("salesman");
                            invoice_Model = new InvoiceReturnDetailModel(invNo, date, saleMan, customer, area, description, totalBill,
                                    null, null);

                        }

                    }
                    InvoiceReturnDetailReport detailReport = new InvoiceReturnDetailReport(model, invoice_Model, null, null, null);
                    detailReport.reportGenerate();
                } else {
                    Services.get(ReceiptBillService.class).ifPresent(t -> {
                        String fileName = fbrIntegrationStatus ? "FBR" : "";
                        t.setModel(this.model);
                        ReturnValue rv = new ReturnValue();
                        Formatter formatter = new Formatter();
                        int customerId = 0;
                        try (Connection con1 = dbCon.getConnection()) {

                            ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT id FROM tbl_customer WHERE name = " + sql.getPString(customerName));

                            if (rs1.next()) {
                                customerId = rs1.getInt("id");
                            }

                        } catch (SQLException ex) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);

                        }
                        Map<String, Object> parameters = new HashMap<>();
                        parameters.put("invoiceNo", invoiceNo);
                        parameters.put("customerName", customerName);
                        parameters.put("customerMrNo", customerId);
                        parameters.put("salesman", salesman);
                        calculateBalance(parameters, customerId, invoiceNo);
                        List<InvoiceReturnOverallModel> list = getTableList(invoiceNo);
                        //Other parameters for data managing
                        if (!fbrIntegrationStatus) {
                            double totalQty = 0, totalDiscount = 0;
                            for (InvoiceReturnOverallModel model : list) {
                                totalQty += rv.getValueDouble(model.getClmQty());
                                if (rv.getValueDouble(model.getClmDiscount()) >= 100) {
                                    // A 100% discount leaves a total of 0 to recover from: the
                                    // discount is the whole price * qty plus its tax percent.
                                    totalDiscount += rv.getValueDouble(model.getClmPrice()) * rv.getValueDouble(model.getClmQty()) * (100 + rv.getValueDouble(model.getClmTax())) / 100;
                                } else if (rv.getValueDouble(model.getClmDiscount()) > 0) {
                                    // The percent discount is recovered from the discounted line
                                    // total. For example, total 90 at 10% gives 90 / 90 × 10 = 10.
                                    totalDiscount += (rv.getValueDouble(model.getClmTotal()) / (100 - rv.getValueDouble(model.getClmDiscount())))
                                            * rv.getValueDouble(model.getClmDiscount());
                                } else {
                                    totalDiscount += rv.getValueDouble(model.getClmDiscountInAmt());
                                }
                            }
                            parameters.put("noOfItem", list.size());
                            parameters.put("totalQty", formatter.getAmtVal(totalQty).toPlainString());
                            parameters.put("totalDiscount", formatter.getAmtVal(totalDiscount).toPlainString());
                        }
                        Func fn = new Func(model);
                        String reportName = fn.jasperReport("InvoiceReturnReceipt", fileName);
                        t.invoiceReturn(reportName, parameters, list, invoiceNo);
                    });
                }
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    private void calculateBalance(Map<String, Object> parameters, int customerId, String invoiceNo) {
        Formatter formatter = new Formatter();
        String date = "";
        SQL sql = new SQL(model);
        double totalAmount = 0;
        double paidAmount = 0;
        double charges = 0;
        double discount = 0;
        double tax = 0;
        double payable = 0;
        double balance = 0;
        double previousBalance = calcPreviousBalance(customerId, invoiceNo);
        String invDescription = "";
        String fbrInvoiceNo = "";
        try (Connection con = dbCon.getConnection()) {
            final String query = "SELECT * FROM tbl_invoice_return WHERE invoice_id='" + invoiceNo + "'";
            ResultSet rs = dbCon.csExecuteQuery(con, query);

            while (rs.next()) {
                date = sql.getDateFormatForReceipt(rs, "date", "inv_time");
                totalAmount = rs.getDouble("total");
                paidAmount = rs.getDouble("paid");
                charges = rs.getDouble("charges");
                payable = rs.getDouble("payable");

                tax = rs.getDouble("tax");
                double afterCharges = totalAmount + charges;
                // A zero fixed discount means the percent applies to total + charges. For example,
                // (1000 + 50) × 10% = 105.
                if (rs.getDouble("discount") <= 0) {

                    discount = (afterCharges * rs.getDouble("discount_in_per")) / 100;
                } else {
                    discount = rs.getDouble("discount");
                }
                // The ledger takes the return as -(payable - paid), so the receipt balance =
                // previous ledger balance - (payable - paid).
                balance = previousBalance - (payable - paidAmount);
                invDescription = rs.getString("inv_description");
                fbrInvoiceNo = rs.getString("fbr_invoice_no");
            }
            parameters.put("inv_date", date);
            parameters.put("totalAmt", formatter.getAmtVal(totalAmount).toPlainString());
            parameters.put("pervious_bal", formatter.getAmtVal(previousBalance).toPlainString());
            parameters.put("tax_or_charges_per", getInvTaxAsSettingReport());
            parameters.put("tax", formatter.getAmtVal(tax).toPlainString());
            parameters.put("charges", formatter.getAmtVal(charges).toPlainString());
            parameters.put("discount", formatter.getAmtVal(discount).toPlainString());
            parameters.put("payable", formatter.getAmtVal(payable).toPlainString());
            parameters.put("paid", formatter.getAmtVal(paidAmount).toPlainString());
            parameters.put("balance", formatter.getAmtVal(balance).toPlainString());
            parameters.put("description", invDescription);
            Func fn = new Func(model);
            fn.jasperReportFBRLogo(fbrIntegrationStatus, parameters, fbrInvoiceNo);
        } catch (SQLException | IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private double calcPreviousBalance(int customerId, String invoiceId) {
        double totalBalance = 0;
        String ledgerIdCondition = "";
        try (Connection con = dbCon.getConnection()) {
            // The previous balance counts only ledger rows with a lower id than this return's
            // row. With no match, the customer's whole ledger is summed.
            String qry = "SELECT id FROM tbl_customer_ledger WHERE description = 'Invoice Return # " + invoiceId + " (Cash)' "
                    + " OR description = 'Invoice Return # " + invoiceId + " (Bank)'";
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            if (rs.next()) {
                ledgerIdCondition = " AND id < " + rs.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        try (Connection con = dbCon.getConnection()) {
            String qry = "SELECT SUM(amount) AS total FROM tbl_customer_ledger WHERE customer_id = " + customerId + ledgerIdCondition;
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            if (rs.next()) {
                totalBalance = rs.getDouble("total");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return totalBalance;
    }

    private List<InvoiceReturnOverallModel> getTableList(String invoiceNo) {
        List<InvoiceReturnOverallModel> list = new ArrayList<>();
        Formatter formatter = new Formatter();
        try (Connection con = dbCon.getConnection()) {
            InvoiceReturnOverallModel productWiseInvoice;
            String query = "SELECT i.qty, i.bonus_qty, i.price, i.amt, p.p_name, i.discount, i.discount_in_amt, i.tax , u.category_name "
                    + "FROM tbl_invoice_return_detail AS i "
                    + "INNER JOIN tbl_product AS p ON i.product_id = p.id  "
                    + "INNER JOIN tbl_uom as u on i.uom = u.id "
                    + "WHERE i.invoice_id ='" + invoiceNo + "' ";
            final ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {
                double qty = rs.getDouble("qty");
                double bonusQty = rs.getDouble("bonus_qty");
                double price = rs.getDouble("price");
                double amt = rs.getDouble("amt");
                double tax = rs.getDouble("tax");
                double discount = rs.getDouble("discount");
                double discountInAmt = rs.getDouble("discount_in_amt");
                String productName = rs.getString("p_name");
                String categoryName = rs.getString("category_name");
                productWiseInvoice = new InvoiceReturnOverallModel(productName, categoryName, null, formatter.getQtyVal(qty).toPlainString(),
                        formatter.getQtyVal(bonusQty).toPlainString(), formatter.getAmtVal(price).toPlainString(),
                        formatter.getAmtVal(tax).toPlainString(), formatter.getAmtVal(discount).toPlainString(),
                        formatter.getAmtVal(discountInAmt).toPlainString(), formatter.getAmtVal(amt).toPlainString());
                list.add(productWiseInvoice);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    private void getSalesmanName() {
        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT salesman_setting FROM tbl_setting WHERE salesman_setting = " + sql.getPString( "Mandatory (User's Full Name)"));
            if (rs.next()) {
                txtSalesMan.setDisable(true);
                txtSalesMan.setText(model.getFullName() == null ? "" : model.getFullName());
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private boolean sendFBRData(Time invTime, int customerId) {
        ReturnValue rv = new ReturnValue();
        String reason = "";

        String cnic = "", phone = "", buyerProvince = "", buyerAddress = "", buyerRegistrationType = "";
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT cnic, phone, address, province, reg_status FROM tbl_customer WHERE id = " + customerId);
            if (rs.next()) {
                cnic = rs.getString("cnic");
                phone = rs.getString("phone");
                buyerProvince = rs.getString("province");
                buyerAddress = rs.getString("address");
                buyerRegistrationType = rs.getString("reg_status");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        String sellerNTNCNIC = null, sellerBusinessName = null, sellerProvince = null, sellerAddress = null;
        try (Connection con1 = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT business_reg, business_name, province, address FROM tbl_expire_project");
            if (rs1.next()) {
                sellerNTNCNIC = rs1.getString("business_reg");
                sellerBusinessName = rs1.getString("business_name");
                sellerProvince = rs1.getString("province");
                sellerAddress = rs1.getString("address");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        double totalSalePrice = 0, totalTax = 0, totalDiscount;
        ObservableList<InvoiceReturnModel> invoiceModels = tblInvoice.getItems();
        for (InvoiceReturnModel model : invoiceModels) {
            totalSalePrice += rv.getValueDouble(model.getClmPrice()) * rv.getValueDouble(model.getClmQty());
            totalTax += ((rv.getValueDouble(model.getClmPrice()) * rv.getValueDouble(model.getClmQty())) / 100) * rv.getValueDouble(model.getClmTax());
        }
        if (rv.getValueDouble(txtDiscountInPercentage) > 0) {
            totalDiscount = (rv.getValueDouble(txtTotalAmount) / 100) * rv.getValueDouble(txtDiscountInPercentage);
        } else {
            totalDiscount = rv.getValueDouble(txtDiscount);
        }
        // Payable with tax removed. For example, 118 at 18% gives 100. The difference from payable
        // is reported alongside it.
        double furtherTax = (rv.getValueDouble(txtPayable) / (100 + (rv.getValueDouble(txtTax)))) * 100;
        reason = txtDescription.getText();
        FBRInvoiceModel fbrInvoiceModel = new FBRInvoiceModel(
                "", 0L, "R. Inv # " + getInvoiceNo(), "Inv # " + invoiceId,
                LocalDate.now().atTime(invTime.toLocalTime()), txtCustomerName.getText(), "", cnic, phone, totalSalePrice,
                totalTax, tblInvoice.getItems().size(), totalDiscount, rv.getValueDouble(txtPayable) - furtherTax, rv.getValueDouble(txtPayable),
                FBRInvoiceHandler.getInvOnCode(hTrans.transToEng(cboInvoiceOn.getSelectionModel().getSelectedItem())),
                3, sellerNTNCNIC, sellerBusinessName, sellerProvince, sellerAddress, buyerProvince, buyerAddress, buyerRegistrationType,
                reason, fbrInvoiceHandler.setFbrScenarioId()
        );
        List<FBRInvoiceModel.InvoiceItem> invoiceItems = new ArrayList<>();
        for (InvoiceReturnModel model : invoiceModels) {
            double retailPrice;
            // Third schedule lines report the retail value net of tax, and tax is computed on that
            // value. Other lines report 0 retail value and tax on price × qty.
            if ("3rd Schedule Goods".equalsIgnoreCase(model.getSaleType())) {
                retailPrice = rv.getValueDouble(model.getClmQty())
                        * ((rv.getValueDouble(model.getMrpPrice()) / (1 + rv.getValueDouble(model.getClmTax()) / 100)));
            } else {
                retailPrice = 0;
            }
            double taxCharged;
            if ("3rd Schedule Goods".equalsIgnoreCase(model.getSaleType())) {
                taxCharged = (retailPrice * rv.getValueDouble(model.getClmTax())) / 100;
            } else {
                taxCharged = ((rv.getValueDouble(model.getClmPrice()) * rv.getValueDouble(model.getClmQty())) / 100) * rv.getValueDouble(model.getClmTax());
            }
            double saleValue;
            if ("3rd Schedule Goods".equals(model.getSaleType())) {
                saleValue = rv.getValueDouble(model.getClmQty()) *  rv.getValueDouble(model.getClmPrice());
            } else {
                saleValue = rv.getValueDouble(model.getClmQty()) * rv.getValueDouble(model.getClmPrice());
            }
            double totalValues;
            if ("3rd Schedule Goods".equals(model.getSaleType())) {
                totalValues = saleValue + taxCharged;
            } else {
                // For ordinary lines, the line total already includes tax and discount, so it is
                // reported as is.
                totalValues = rv.getValueDouble(model.getClmTotal());
            }
            FBRInvoiceModel.InvoiceItem invoiceItem = new FBRInvoiceModel.InvoiceItem(model.getClmBarCode().getText(), model.getClmProduct().getText(), model.getPctCode(), rv.getValueDouble(model.getClmQty()),
                    rv.getValueDouble(model.getClmTax()), saleValue, rv.getValueDouble(model.getClmDiscountInRs()), 0.0, taxCharged,
                    totalValues, 3, "Inv # " + invoiceId, model.getSaleType(), model.getDescription(), model.getSroScheduleNo(),
                    model.getClmUom().getValue(), retailPrice, model.getSroItemSerialNo()
            );
            invoiceItems.add(invoiceItem);
        }
        fbrInvoiceModel.setItems(invoiceItems);
        fbrInvoiceHandler.setFbrInvoiceModel(fbrInvoiceModel);
        boolean isSent = fbrInvoiceHandler.sendFBRData();
        if (isSent) {
            // The FBR invoice number is stored after a successful send. It is deferred to the FX
            // thread, so the row inserted later by saveInvoice can be updated.
            Platform.runLater(() -> {
                try {
                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_invoice_return SET fbr_invoice_no=? WHERE invoice_id=?");
                    ps.setString(1, fbrInvoiceModel.getInvoiceNumber());
                    ps.setInt(2, invoiceId);
                    ps.executeUpdate();
                    ps.getConnection().close();
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            });
        }
        return isSent;
    }

    private Object getInvoiceNo() {
        String invoiceNo = "";
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_invoice_return WHERE invoice_id = " + invoiceId);
            if (rs.next()) {
                invoiceNo = rs.getString("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return invoiceNo;
    }

    private String getInvTaxAsSetting() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT inv_tax_as FROM tbl_setting WHERE inv_tax_as IS NOT NULL");
            if (rs.next()) {
                return rs.getString("inv_tax_as");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // The translated "tax in %" label is used when no setting is stored.
        return hTrans.trans("tax_in_per");
    }

    private String getInvTaxAsSettingReport() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT inv_tax_as FROM tbl_setting WHERE inv_tax_as IS NOT NULL");
            if (rs.next()) {
                String invTaxAs = rs.getString("inv_tax_as");
                // The report gets a shorter label for this setting value.
                if (invTaxAs.equals("Service Charges (%)")) {
                    invTaxAs = "Charges(%)";
                }
                return invTaxAs;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return hTrans.trans("tax_in_per");
    }

}
