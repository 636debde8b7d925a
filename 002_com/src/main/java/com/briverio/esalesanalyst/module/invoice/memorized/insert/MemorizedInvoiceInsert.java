package com.briverio.esalesanalyst.module.invoice.memorized.insert;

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
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.fbr.FBRInvoiceHandler;
import com.briverio.esalesanalyst.helper.table.TableSettingsManager;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.helper.xml_writer.XMLSettingManager;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * Form for a memorized invoice: header, invoice fields, product table, totals and save buttons,
 * stacked over an overlay pane. The whole layout is built in the constructor.
 */
public class MemorizedInvoiceInsert {

    private final StackPane view;
    private JFXComboBox<String> cboSearchByType;
    private String batchNo;

    private JFXDatePicker dpkDate;
    public JFXComboBox<String> cboInvoiceOn;
    public JFXComboBox<String> cboInvoiceType;
    private JFXTextField txtDescription, txtSalesMan;

    public HBox hbxBankDetails;
    private JFXTextField txtBank, txtSlipNo, txtBankDescription;

    private JFXTextField txtBarcode;
    private JFXButton btnAltProduct;
    private JFXTextField txtCustomerName;
    private JFXButton btnAddCustomer;
    private JFXTextField txtCustomerCurrentBal;
    private TableView<MemorizedInvoiceModel> tblInvoice;
    private TableColumn<MemorizedInvoiceModel, Integer> clmNo;
    private TableColumn<MemorizedInvoiceModel, Label> clmItemName;
    private TableColumn<MemorizedInvoiceModel, TextField> clmSize;
    private TableColumn<MemorizedInvoiceModel, ComboBox<String>> clmUom;
    private TableColumn<MemorizedInvoiceModel, TextField> clmBatchNo;
    private TableColumn<MemorizedInvoiceModel, TextField> clmQuantity;
    private TableColumn<MemorizedInvoiceModel, TextField> clmBonusQty;
    private TableColumn<MemorizedInvoiceModel, Label> clmQuantityAvailable;
    private TableColumn<MemorizedInvoiceModel, Label> clmPurchasePrice;
    private TableColumn<MemorizedInvoiceModel, TextField> clmPrice,
            clmTax, clmTaxInRs, clmDiscount, clmDiscountInRs;
    private TableColumn<MemorizedInvoiceModel, Label> clmTotal,
            clmComment, clmLocation;
    private TableColumn<MemorizedInvoiceModel, MaterialDesignIconView> clmSelectRecord;

    private JFXTextField txtTotalAmount, txtCharges, txtAfterCharges, txtDiscount,
            txtDiscountInPercentage, txtTax, txtPayable, txtPaidAmount, txtTotalBalance;

    private JFXCheckBox cbxPrintNote;
    private JFXButton btnUpdate, btnSaveAndPrint, btnSave, btnDiscard;
    private JFXCheckBox chkEnableCashChange;

    public Pane pane;
    public StackPane root;
    private Pane paneForCustomer;

    private int invoiceId;
    public int memorizeInvId;
    private boolean isAvgPurPrice;

    private JFXAutoCompletePopup<String> salesManAutoList;
    private JFXAutoCompletePopup<AnchorPane> customerAutoList, bankAutoList;
    private JFXAutoCompletePopup<AnchorPane> productAutoList;
    private JFXAutoCompletePopup<String> descriptionAutoList;

    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final DbConnection dbCon;
    private final Alerts alerts;

    private final XMLSettingManager xmlSettingManager;
    private final FBRInvoiceHandler fbrInvoiceHandler;
    private boolean fbrIntegrationStatus;
    private boolean isCashChangedOpened;
    private double cashChangePaid;

    public MemorizedInvoiceInsert(Model model) {
        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new DbConnection(model);
        xmlSettingManager = new XMLSettingManager(model);
        fbrInvoiceHandler = new FBRInvoiceHandler(model);
        // The field is assigned in the same expression that passes it to initUI, so getView
        // returns the same StackPane that initUI filled.
        initUI(view = new StackPane());
    }

    private void initUI(StackPane view) {
        view.getStyleClass().add("form-root");
        // Turns on the discard confirmation for this form.
        model.setShowDiscardAlert(true);

        paneForCustomer = new Pane();
        // Hidden overlay. It is added after vbxMain in the StackPane, so it sits on top of the
        // form when made visible.
        paneForCustomer.setVisible(false);
        paneForCustomer.getStyleClass().add("back-pane");

        VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("full-insert-form");

        HBox hbxHeader = new HBox();
        hbxHeader.getStyleClass().add("hbxHeader");

        //hbx.header.left
        Label lblHeader = new Label(hTrans.trans("memorize_invoice"));
        lblHeader.getStyleClass().add("lblHeader");

        HBox hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        chkEnableCashChange = new JFXCheckBox();
        chkEnableCashChange.setText(hTrans.trans("enable_cash_change"));
        cboSearchByType = new JFXComboBox<>();
        // The key hints in prompts such as F10, F9, F3, F12 and F8 are only text here. Any key
        // handling lives elsewhere.
        cboSearchByType.setPromptText(hTrans.trans("search_by_type") + " (F10)");
        cboSearchByType.getItems().addAll(
                hTrans.trans("barcode_product_name"),
                hTrans.trans("barcode"),
                hTrans.trans("batch_no")
        );
        cboSearchByType.setId("barcode-and-product");

        hbxRight.getChildren().addAll(
                chkEnableCashChange,
                cboSearchByType
        );

        hbxHeader.getChildren().addAll(
                lblHeader,
                hbxRight
        );

        VBox vbxContentMain = new VBox();
        vbxContentMain.getStyleClass().add("component-spacing");
        VBox.setVgrow(vbxContentMain, Priority.ALWAYS);

        //hbx.invType
        HBox hbxInvoiceType = new HBox();
        hbxInvoiceType.getStyleClass().add("field-spacing");

        dpkDate = new JFXDatePicker();
        dpkDate.setPromptText(hTrans.trans("a_date"));
        dpkDate.setPrefWidth(400);
        // Min and max are both 200, so the preferred width of 400 never applies and the picker
        // stays 200 wide.
        dpkDate.setMaxWidth(200);
        dpkDate.setMinWidth(200);
        HBox.setHgrow(dpkDate, Priority.ALWAYS);

        cboInvoiceOn = new JFXComboBox<>();
        cboInvoiceOn.setPromptText(hTrans.trans("a_invoice_on"));
        cboInvoiceOn.getItems().addAll(
                hTrans.trans("cash"),
                hTrans.trans("bank")
        );
        // Cash is preselected, so the bank row stays hidden until the choice changes.
        cboInvoiceOn.setValue(hTrans.trans("cash"));
        HBox.setHgrow(cboInvoiceOn, Priority.ALWAYS);

        cboInvoiceType = new JFXComboBox<>();
        cboInvoiceType.setPromptText(hTrans.trans("invoice_type") + " (F9)");
        // The value is set before the items are added. The combo box still shows the translated
        // "retail" as its starting choice.
        cboInvoiceType.setValue(hTrans.trans("retail"));
        cboInvoiceType.getItems().addAll(
                hTrans.trans("retail"),
                hTrans.trans("whole_sale"),
                hTrans.trans("comment")
        );
        HBox.setHgrow(cboInvoiceType, Priority.ALWAYS);

        hbxInvoiceType.getChildren().addAll(
                dpkDate,
                cboInvoiceOn,
                cboInvoiceType
        );

        //hbx.desc
        HBox hbxDescriptionSalesman = new HBox();
        hbxDescriptionSalesman.getStyleClass().add("field-spacing");
        HBox.setHgrow(hbxDescriptionSalesman, Priority.ALWAYS);

        txtDescription = new JFXTextField();
        txtDescription.setPromptText(hTrans.trans("description"));
        HBox.setHgrow(txtDescription, Priority.ALWAYS);

        txtSalesMan = new JFXTextField();
        txtSalesMan.setPromptText(hTrans.trans("sales_man_optional"));
        HBox.setHgrow(txtSalesMan, Priority.ALWAYS);

        hbxDescriptionSalesman.getChildren().addAll(
                txtDescription,
                txtSalesMan
        );

        //hbx.banks
        hbxBankDetails = new HBox();
        hbxBankDetails.getStyleClass().add("field-spacing");
        // Binding managed to visible makes the hidden bank row take no layout space. Showing it
        // pushes the rows below it down.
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

        hbxBankDetails.getChildren().addAll(
                txtBank,
                txtSlipNo,
                txtBankDescription
        );

        //hbx.pro.cus
        HBox hbxBarcodeCustomerDetail = new HBox();
        hbxBarcodeCustomerDetail.getStyleClass().add("field-spacing");
        HBox.setHgrow(hbxBarcodeCustomerDetail, Priority.ALWAYS);

        txtBarcode = new JFXTextField();
        txtBarcode.setPromptText(hTrans.trans("barcode_product_name"));
        HBox.setHgrow(txtBarcode, Priority.ALWAYS);

        btnAltProduct = new JFXButton(hTrans.trans("add_alt_product"));

        txtCustomerName = new JFXTextField();
        txtCustomerName.setPromptText(hTrans.trans("customer_name") + " (F3)");
        HBox.setHgrow(txtCustomerName, Priority.ALWAYS);

        txtCustomerCurrentBal = new JFXTextField();
        txtCustomerCurrentBal.setPromptText(hTrans.trans("current_balance"));
        // Current balance is display only: not editable and skipped by Tab.
        txtCustomerCurrentBal.setEditable(false);
        txtCustomerCurrentBal.setMinWidth(100d);
        txtCustomerCurrentBal.setPrefWidth(100d);
        txtCustomerCurrentBal.setMaxWidth(100d);
        txtCustomerCurrentBal.setFocusTraversable(false);

        btnAddCustomer = new JFXButton(hTrans.trans("add_customer"));
        btnAddCustomer.getStyleClass().add("bigButton");

        hbxBarcodeCustomerDetail.getChildren().addAll(
                txtBarcode,
                btnAltProduct,
                txtCustomerName,
                txtCustomerCurrentBal,
                btnAddCustomer
        );

        //table
        tblInvoice = new TableView<>();
        tblInvoice.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblInvoice.setMinHeight(160D);
        tblInvoice.setTableMenuButtonVisible(true);
        tblInvoice.setSortPolicy(table -> _lambda$initUI$0((TableView) table));
        VBox.setVgrow(tblInvoice, Priority.ALWAYS);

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
        clmPurchasePrice = new TableColumn<>(hTrans.trans("purchase_item"));
        clmComment = new TableColumn<>(hTrans.trans("comment"));
        clmLocation = new TableColumn<>(hTrans.trans("location"));
        // These four columns use the raw constructor, so their generic type comes only from the
        // field declaration.
        clmTax = new TableColumn(hTrans.trans("tax_in_per"));
        clmTaxInRs = new TableColumn(hTrans.trans("tax_in_rs"));
        clmDiscount = new TableColumn(hTrans.trans("discount_in_per"));
        clmDiscountInRs = new TableColumn(hTrans.trans("disc_in_amount"));

        TableSettingsManager settingsManager = new TableSettingsManager(model);
        // Columns are handed over in this order under the key "tblInvoice". The table settings are
        // keyed by that name, so renaming it separates this table from any settings already saved
        // under it.
        settingsManager.initialize(tblInvoice, "tblInvoice", Arrays.asList(
                clmNo,
                clmItemName,
                clmSize,
                clmUom,
                clmBatchNo,
                clmQuantityAvailable,
                clmQuantity,
                clmBonusQty,
                clmPurchasePrice,
                clmPrice,
                clmTax,
                clmTaxInRs,
                clmDiscount,
                clmDiscountInRs,
                clmTotal,
                clmComment,
                clmLocation,
                clmSelectRecord
        ));

        //hbx.rates
        HBox hbxCharges = new HBox();
        hbxCharges.getStyleClass().add("field-spacing");
        HBox.setHgrow(hbxCharges, Priority.ALWAYS);

        txtTotalAmount = new JFXTextField();
        txtTotalAmount.setPromptText(hTrans.trans("total"));
        txtTotalAmount.getStyleClass().add("center-field");
        HBox.setHgrow(txtTotalAmount, Priority.ALWAYS);

        txtCharges = new JFXTextField();
        txtCharges.setPromptText(hTrans.trans("invoice_charges"));
        txtCharges.getStyleClass().add("center-field");
        HBox.setHgrow(txtCharges, Priority.ALWAYS);

        // txtAfterCharges is created but not added to any row, so it never appears on screen.
        txtAfterCharges = new JFXTextField();

        txtDiscountInPercentage = new JFXTextField();
        txtDiscountInPercentage.setPromptText(hTrans.trans("disc_in_%"));
        txtDiscountInPercentage.getStyleClass().add("center-field");
        HBox.setHgrow(txtDiscountInPercentage, Priority.ALWAYS);

        txtDiscount = new JFXTextField();
        txtDiscount.setPromptText(hTrans.trans("disc_in_amount") + " (F12)");
        txtDiscount.getStyleClass().add("center-field");
        HBox.setHgrow(txtDiscount, Priority.ALWAYS);

        hbxCharges.getChildren().addAll(
                txtTotalAmount,
                txtCharges,
                txtDiscountInPercentage,
                txtDiscount
        );

        //hbx.balance
        HBox hbxBalance = new HBox();
        hbxBalance.getStyleClass().add("field-spacing");
        HBox.setHgrow(hbxBalance, Priority.ALWAYS);

        txtTax = new JFXTextField();
        // The tax field prompt comes from a settings lookup instead of a translation key.
        txtTax.setPromptText(getInvTaxAsSetting());
        txtTax.getStyleClass().add("center-field");
        HBox.setHgrow(txtTax, Priority.ALWAYS);

        txtPayable = new JFXTextField();
        txtPayable.setPromptText(hTrans.trans("payable"));
        txtPayable.getStyleClass().add("center-field");
        HBox.setHgrow(txtPayable, Priority.ALWAYS);

        txtPaidAmount = new JFXTextField();
        txtPaidAmount.setPromptText(hTrans.trans("a_paid") + " (F8)");
        txtPaidAmount.getStyleClass().add("center-field");
        HBox.setHgrow(txtPaidAmount, Priority.ALWAYS);

        txtTotalBalance = new JFXTextField();
        txtTotalBalance.setPromptText(hTrans.trans("invoice_insert_balance"));
        txtTotalBalance.getStyleClass().add("center-field");
        HBox.setHgrow(txtTotalBalance, Priority.ALWAYS);

        hbxBalance.getChildren().addAll(
                txtTax,
                txtPayable,
                txtPaidAmount,
                txtTotalBalance
        );

        //hbx.saveDiscard
        HBox hbxBtnSaveDiscard = new HBox();
        hbxBtnSaveDiscard.getStyleClass().add("hbxRight");

        // Its checked state is restored from inv_note_status when a memorized invoice is loaded.
        cbxPrintNote = new JFXCheckBox(hTrans.trans("print_notes_invoice"));
        btnSave = new JFXButton(hTrans.trans("save"));
        btnSaveAndPrint = new JFXButton(hTrans.trans("save_and_print"));
        btnSaveAndPrint.getStyleClass().add("bigButton");
        btnUpdate = new JFXButton(hTrans.trans("update"));
        btnDiscard = new JFXButton(hTrans.trans("reset"));

        hbxBtnSaveDiscard.getChildren().addAll(
                cbxPrintNote,
                btnSave,
                btnSaveAndPrint,
                btnUpdate,
                btnDiscard
        );

        vbxContentMain.getChildren().addAll(
                hbxInvoiceType,
                hbxBankDetails,
                hbxDescriptionSalesman,
                hbxBarcodeCustomerDetail,
                tblInvoice,
                hbxCharges,
                hbxBalance,
                hbxBtnSaveDiscard
        );

        vbxMain.getChildren().addAll(
                hbxHeader,
                vbxContentMain
        );

        view.getChildren().addAll(
                vbxMain,
                paneForCustomer
        );

        // load() runs only after every control and the table columns exist, so anything it touches
        // is already built.
        load();
    }

    /**
     * Fills the form from the memorized invoice whose id is memorizeInvId. If no header row
     * matches, nothing is changed. Each lookup uses its own connection and catch block, so a
     * failing salesman, customer, balance or detail query is logged and the rest still load.
     */
    private void getMemorizeInvoiceData() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        try (Connection con = dbCon.getConnection()) {
            // Reads the memorized invoice header for the current id. The charges, discount, tax,
            // paid and note values at the end of this block come from this same row.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_memorize_invoice WHERE id = " + memorizeInvId);
            // Only the first matching header row is read.
            if (rs.next()) {
                // Stored values are passed through transToUrdu so they match the translated items
                // in the combo boxes.
                cboInvoiceOn.setValue(hTrans.transToUrdu(rs.getString("invoice_on")));
                cboInvoiceType.setValue(hTrans.transToUrdu(rs.getString("invoice_type")));
                // This compares the raw stored value with "Bank" before any translation. The combo
                // boxes above show the translated text, so the column holds the untranslated word.
                if (rs.getString("invoice_on").equals("Bank")) {
                    txtBank.setText(rs.getString("bank_name"));
                    txtSlipNo.setText(rs.getString("slip_no"));
                    txtBankDescription.setText(rs.getString("description"));
                }
                txtDescription.setText(rs.getString("inv_description"));

                try (Connection con1 = dbCon.getConnection()) {
                    // The salesman is looked up by the header row's own id column, not by
                    // memorizeInvId.
                    ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT sales_man FROM vew_salesman_memorize_invoice WHERE id = " + rs.getInt("id"));
                    if (rs1.next()) {
                        txtSalesMan.setText(rs1.getString("sales_man"));
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }
                try (Connection con1 = dbCon.getConnection()) {
                    // Customer name is looked up by the customer id stored on the header row.
                    ResultSet rs2 = dbCon.csExecuteQuery(con1, "SELECT *  FROM tbl_customer WHERE id='" + rs.getInt("customer") + "'");
                    if (rs2.next()) {
                        txtCustomerName.setText(rs2.getString("name"));
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }
                try (Connection con1 = dbCon.getConnection()) {
                    // The balance is looked up by the customer name just written into the text
                    // field. This must run after the name lookup; if that found no customer,
                    // whatever text the field already held is used.
                    ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT SUM(cl.amount) AS amount FROM tbl_customer AS c LEFT JOIN tbl_customer_ledger AS cl ON c.id = cl.customer_id "
                            + "WHERE c.name = " + sql.getPString(txtCustomerName));
                    if (rs1.next()) {
                        // The LEFT JOIN keeps a customer who has no ledger rows, and SUM then
                        // yields NULL. getDouble turns NULL into 0, so the field shows a formatted
                        // zero rather than staying blank.
                        txtCustomerCurrentBal.setText(formatter.getAmtVal(rs1.getDouble("amount")).toPlainString());
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }
                //*************************************GETTING TABLE DATA*****************************************************

                try (Connection con1 = dbCon.getConnection()) {
                    // Detail rows are keyed by invoice_id equal to the memorized invoice id. Each
                    // row is handed to textFieldInsideTableMemorize in result order.
                    ResultSet rs3 = dbCon.csExecuteQuery(con1, "SELECT * FROM tbl_memorize_invoice_detail WHERE invoice_id = " + memorizeInvId);
                    while (rs3.next()) {
                        textFieldInsideTableMemorize(rs3);
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }

                //*************************************GETTING TABLE DATA*****************************************************
                if (rs.getString("charges") != null) {
                    txtCharges.setText(formatter.getAmtVal(rs.getDouble("charges")).toPlainString());
                }
                // Only one discount field is filled. A stored amount above zero wins, for example
                // discount 50 with discount_in_per 5 fills only the amount field with 50. An
                // amount of zero, a negative amount or NULL (read as 0) falls back to the
                // percentage.
                if (rs.getDouble("discount") <= 0d) {
                    if (rs.getString("discount_in_per") != null) {
                        txtDiscountInPercentage.setText(formatter.getAmtVal(rs.getDouble("discount_in_per")).toPlainString());
                    }
                } else {
                    if (rs.getString("discount") != null) {
                        txtDiscount.setText(formatter.getAmtVal(rs.getDouble("discount")).toPlainString());
                    }
                }
                // Tax and paid follow the same rule as charges: NULL leaves the field blank.
                if (rs.getString("tax") != null) {
                    txtTax.setText(formatter.getAmtVal(rs.getDouble("tax")).toPlainString());
                }
                if (rs.getString("paid") != null) {
                    txtPaidAmount.setText(formatter.getAmtVal(rs.getDouble("paid")).toPlainString());
                }
                // Only the exact value "Show" ticks the box. Any other value leaves the checkbox
                // as it was.
                if (rs.getString("inv_note_status").equals("Show")) {
                    cbxPrintNote.selectedProperty().set(true);
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Root node of the form, ready for the caller to place in a scene or container.
     */
    public StackPane getView() {
        return view;
    }
}
