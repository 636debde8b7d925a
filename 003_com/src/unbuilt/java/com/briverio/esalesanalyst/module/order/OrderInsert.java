/*
 * Builds a JavaFX form for placing a purchase order with a supplier, or for editing a saved one,
 * and writes it to the order, order-detail, cash-register and bank-statement tables. The
 * constructor runs initUI, which lays out the controls and then calls load; load fills the
 * autocomplete lists and wires every action. Rows reach the table only through
 * textFieldInsideTable, which is called from three places: barcode selection, supplier selection
 * on a stock-level order, and getOrderDetail when editing. Each row carries editable price,
 * quantity and total fields, and their totals feed the read-only estimated price. Saving goes
 * through saveRecord, which validates the form and checks the cash or bank balance. It then
 * inserts a new order, or hands off to editOrder, which reconciles the saved detail rows and
 * ledger entries with the table.
 */
package com.briverio.esalesanalyst.module.order;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextField;
import com.briverio.esalesanalyst.custom.controls.TextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.CalcPriceOrTotal;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.InputRestrict;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.TableValueFormatter;
import com.briverio.esalesanalyst.helper.TableViewSerialNo;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.product.ProductInsert;
import com.briverio.esalesanalyst.module.supplier.SupplierInsert;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.util.Pair;

/**
 * Hosts one order form whose public fields are set by the caller after construction. root and pane
 * must be non-null before the close button is used. When editing, isEdit, orderNo, supplierName
 * and advPayment must be set before the deferred load in otherVariableAction runs on the next FX
 * pulse.
 */
public class OrderInsert {

    // ================= UI Components =================
    public final StackPane view;

    private VBox vbxMain, content;
    private HBox hbxHeader;

    /**
     * Public, so a host or a form that nests this one can restyle the header.
     */
    public Label lblHeader;
    /**
     * Public container for the close button, so a host can show or hide it.
     */
    public HBox hbxRight;
    private JFXButton btnClose;

    private HBox hbxImage;
    private HBox hbxDateOrder;
    /**
     * Order date; it defaults to today and is saved as String.valueOf(LocalDate), which is ISO
     * text such as 2024-03-05 that getOrderDetail parses back.
     */
    private JFXDatePicker dpkDate;
    private JFXTextField txtSupplier;
    private JFXButton btnAddSupplier;
    /**
     * Holds the two translated order types. It is locked while the table has rows, because the
     * stock-level type decides how row quantities are prefilled.
     */
    private JFXComboBox cbxOrderType;

    private HBox hbxProduct;
    /**
     * Entry point for adding a product by barcode. Its autocomplete suggestions combine name and
     * barcode, and after a selection the field is reduced to the barcode part.
     */
    private JFXTextField txtBarcode;
    private JFXButton btnAddProduct;

    private TableView<OrderInsertModel> tblOrder;
    /**
     * Raw columns whose cell value factories are (re)assigned each time textFieldInsideTable adds
     * a row.
     */
    private TableColumn clmSerial, clmBarCode, clmProduct, clmUOM, clmPurchasePrice, clmBookedQuantity, clmAvailQty, clmMaxStockQuantity, clmAction;

    private HBox hboxPaidPayment;
    /**
     * Read-only sum of every row's total field, kept current by listeners set in
     * textFieldInsideTable.
     */
    private JFXTextField txtEstimatedPrice;
    /**
     * Advance paid with the order. Empty or non-positive means no cash or bank ledger row is
     * written and the stored payment method is blank.
     */
    private JFXTextField txtPaid;
    private JFXComboBox cboPaymentMethod;
    private JFXTextField txtDescription;

    /**
     * Bank name and slip number, shown only while the payment method is the translated bank label.
     */
    private HBox hboxBankDetail;
    private JFXTextField txtBankName;
    private JFXTextField txtSlipNo;

    private HBox hbxFooter;
    private JFXButton btnSave, btnDiscard;

    // ================= State =================
    public StackPane root;
    /**
     * When true, rows loaded by getOrderDetail keep their saved price, quantity and stock levels,
     * saveRecord calls editOrder instead of inserting, and the discard button reloads the saved
     * order.
     */
    public boolean isEdit;
    /**
     * Order being edited. getOrderDetail, editOrder and the edit-mode stock lookup in
     * textFieldInsideTable read it; new orders use a local number from getIncId instead.
     */
    public int orderNo;
    /**
     * Supplier name written into txtSupplier when an order is loaded for editing.
     */
    public String supplierName;
    /**
     * Host overlay that the close button hides.
     */
    public Pane pane;
    /**
     * Semi-transparent black overlay made visible while a nested SupplierInsert or ProductInsert
     * form is stacked inside view.
     */
    public Pane paneForSupplier;

    // ================= Autocomplete =================
    private final JFXAutoCompletePopup productAutoList;
    private final JFXAutoCompletePopup supplierAutoList;
    private final JFXAutoCompletePopup bankAutoList;

    /**
     * Advance already stored on the order being edited. The edit-mode balance check only requires
     * the increase to be covered. Example: stored 500, new 800, cash on hand 250 gives 800 - 500 =
     * 300 > 250, which is rejected. It must be non-null whenever isEdit is true, because
     * saveRecord calls get() on it.
     */
    public AtomicReference<Double> advPayment;

    // ================= Dependencies =================
    private Model model;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    /**
     * Creates the helpers that share the model, then builds the UI. initUI queries the database
     * for the autocomplete lists, and any SQLException there is only logged, leaving that list
     * empty.
     */
    public OrderInsert(Model model) {
        this.model = model;

        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.alerts = new Alerts(model);
        this.dbCon = new Connection(model);

        this.productAutoList = new JFXAutoCompletePopup();
        this.supplierAutoList = new JFXAutoCompletePopup();
        this.bankAutoList = new JFXAutoCompletePopup();

        this.view = new StackPane();
        initUI(view);
    }

    public StackPane getView() {
        return view;
    }

    // ================= UI Init =================
    private void initUI(StackPane view) {
        vbxMain = new VBox(20);
        content = new VBox(10);
        hbxHeader = new HBox();

        hbxDateOrder = new HBox(10);
        dpkDate = new JFXDatePicker();
        txtSupplier = new JFXTextField();
        btnAddSupplier = new JFXButton();
        cbxOrderType = new JFXComboBox();

        hbxProduct = new HBox(10);
        txtBarcode = new JFXTextField();
        btnAddProduct = new JFXButton();

        // Lets the barcode field take all spare width next to the add-product button.
        HBox.setHgrow(txtBarcode, Priority.ALWAYS);

        tblOrder = new TableView<>();
        hbxRight = new HBox(10);
        btnClose = new JFXButton();
        hbxImage = new HBox();
        hboxPaidPayment = new HBox(10);
        txtEstimatedPrice = new JFXTextField();
        txtPaid = new JFXTextField();
        cboPaymentMethod = new JFXComboBox();
        txtDescription = new JFXTextField();

        hboxBankDetail = new HBox(10);
        txtBankName = new JFXTextField();
        txtSlipNo = new JFXTextField();
        hbxFooter = new HBox(10);

        lblHeader = new Label(hTrans.trans("mc_order_cm"));

        // ================= Table =================
        clmSerial = new TableColumn(hTrans.trans("serial"));
        clmBarCode = new TableColumn(hTrans.trans("barcode"));
        clmProduct = new TableColumn(hTrans.trans("products_name"));
        clmUOM = new TableColumn(hTrans.trans("uom"));
        clmPurchasePrice = new TableColumn(hTrans.trans("purchase_price_item"));
        clmBookedQuantity = new TableColumn(hTrans.trans("qty"));
        clmAvailQty = new TableColumn(hTrans.trans("avail_qty"));
        clmMaxStockQuantity = new TableColumn(hTrans.trans("max_stock_quantity"));
        clmAction = new TableColumn(hTrans.trans("action"));

        btnSave = new JFXButton(hTrans.trans("save"));
        btnDiscard = new JFXButton(hTrans.trans("reset"));

        dpkDate.setPromptText(hTrans.trans("a_date"));
        cbxOrderType.setPromptText(hTrans.trans("order_type"));
        txtSupplier.setPromptText(hTrans.trans("a_supplier_name"));
        txtBarcode.setPromptText(hTrans.trans("barcode_prodct_name"));

        btnAddSupplier.setText(hTrans.trans("add_supplier"));
        btnAddSupplier.setMinWidth(100);
        btnAddSupplier.getStyleClass().add("bigButton");

        btnAddProduct.setText(hTrans.trans("add_product"));
        btnAddProduct.setMinWidth(100);
        btnAddProduct.getStyleClass().add("bigButton");

        txtEstimatedPrice.setPromptText(hTrans.trans("estimated_price"));
        txtPaid.setPromptText(hTrans.trans("advance_paid"));
        cboPaymentMethod.setPromptText(hTrans.trans("payment_method"));
        // The value is set before the items are added. It is the same translated cash string as
        // the first item, so the combo starts on cash.
        cboPaymentMethod.setValue(hTrans.trans("cash"));
        cboPaymentMethod.getItems().addAll(hTrans.trans("cash"), hTrans.trans("bank"));
        txtDescription.setPromptText(hTrans.trans("description"));
        txtBankName.setPromptText(hTrans.trans("a_bank_name"));
        txtSlipNo.setPromptText(hTrans.trans("slip_no"));

        tblOrder.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblOrder.setMinHeight(190);

        // ================= Layout =================
        view.setStyle("-fx-background-color: #DBE0E7");
        content.getStyleClass().add("contentradius");
        // Urdu uses a separate header style class; every other language gets the default header
        // class.
        if ("Urdu".equals(model.getLanguageName())) {
            lblHeader.getStyleClass().add("label_urdhader");
        } else {
            lblHeader.getStyleClass().add("label_hader");
        }

        vbxMain.setPadding(new Insets(10));
        vbxMain.setAlignment(Pos.CENTER);

        content.setPadding(new Insets(10));
        content.setPrefWidth(950);
        content.setMaxWidth(950);
        content.setMinWidth(450);
        content.setStyle("-fx-background-color: white;");

        hbxImage.setPrefWidth(35);
        hbxImage.setPrefHeight(35);

        hbxHeader.setPadding(new Insets(10));
        hbxHeader.setStyle("-fx-background-color: #DBE0E7");
        hbxHeader.setAlignment(Pos.CENTER_LEFT);

        btnClose.setGraphic(hbxImage);

        content.getStyleClass().add("component-spacing");
        hbxRight.getStyleClass().add("hbxRight-Button");

        hbxDateOrder.setAlignment(Pos.CENTER);
        hbxProduct.setAlignment(Pos.CENTER);

        HBox.setHgrow(hbxRight, Priority.ALWAYS);

        // Min and max are both 150, so the field stays 150 wide whatever the preferred width is;
        // the same pattern repeats for the fields below.
        dpkDate.setPrefWidth(350);
        dpkDate.setMaxWidth(150);
        dpkDate.setMinWidth(150);

        txtSupplier.setPrefWidth(600);
        txtSupplier.setMaxWidth(150);
        txtSupplier.setMinWidth(150);

        tblOrder.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblOrder, Priority.ALWAYS);

        hboxPaidPayment.setAlignment(Pos.CENTER);

        txtEstimatedPrice.setPrefWidth(350);
        txtEstimatedPrice.setMaxWidth(150);
        txtEstimatedPrice.setMinWidth(150);
        // Not editable because its value is always computed from the row totals.
        txtEstimatedPrice.setEditable(false);

        txtPaid.setPrefWidth(350);
        txtPaid.setMaxWidth(150);
        txtPaid.setMinWidth(150);

        cbxOrderType.setPrefWidth(500);
        cbxOrderType.setMaxWidth(150);
        cbxOrderType.setMinWidth(150);

        cboPaymentMethod.setPrefWidth(500);
        cboPaymentMethod.setMaxWidth(150);
        cboPaymentMethod.setMinWidth(150);

        txtDescription.setPrefWidth(600);
        txtDescription.setMaxWidth(150);
        txtDescription.setMinWidth(150);

        txtBankName.setPrefWidth(1000);
        txtSlipNo.setPrefWidth(1000);

        // The bank row starts hidden. Binding managed to visible means the hidden box takes no
        // layout space and the form does not leave a gap.
        hboxBankDetail.setVisible(false);
        hboxBankDetail.managedProperty().bind(hboxBankDetail.visibleProperty());

        // ============ Overlay Pane for Supplier ============
        paneForSupplier = new Pane();
        paneForSupplier.setVisible(false);
        paneForSupplier.setStyle("-fx-background-color: black; -fx-opacity: 0.30");

        // ================= Structure =================
        tblOrder.getColumns().addAll(
                clmSerial, clmBarCode, clmProduct, clmUOM, clmPurchasePrice,
                clmBookedQuantity, clmAvailQty, clmMaxStockQuantity,
                clmAction);

        hbxDateOrder.getChildren().addAll(dpkDate, txtSupplier, btnAddSupplier, cbxOrderType);
        hbxProduct.getChildren().addAll(txtBarcode, btnAddProduct);
        hboxBankDetail.getChildren().addAll(txtBankName, txtSlipNo);
        hboxPaidPayment.getChildren().addAll(
                txtEstimatedPrice, txtPaid, cboPaymentMethod, txtDescription);

        hbxFooter.getChildren().addAll(btnSave, btnDiscard);
        hbxHeader.getChildren().addAll(lblHeader, hbxRight);
        hbxRight.getChildren().add(btnClose);

        // Vertical order of the form: header, date/supplier row, product entry, table, payment
        // row, bank row, buttons.
        content.getChildren().addAll(
                hbxHeader, hbxDateOrder, hbxProduct, tblOrder,
                hboxPaidPayment, hboxBankDetail, hbxFooter);

        vbxMain.getChildren().add(content);
        view.getChildren().addAll(vbxMain, paneForSupplier);

        // Style classes are added before load so that controls created later in load are not
        // affected by them.
        styleFields();
        load();
    }

    /**
     * Adds a second set of style classes to the header, content, buttons and footer, on top of
     * those set in initUI.
     */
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
     * Wires data and behaviour after the layout exists. It fills the three suggestion lists, sets
     * up actions, seeds the order types with stock level as default, registers save, discard and
     * close with the shortcut helper, and gives Func the table under the key tblNewOrder.
     */
    private void load() {
        productAutoFill();
        supplierAutoFill();
        bankAutoFill();
        otherVariableAction();
        // Stock-level order is the default, so picking a supplier immediately fills the table with
        // that supplier's products below maximum stock.
        cbxOrderType.getItems().addAll(hTrans.trans("stock_level_order"), hTrans.trans("manual_order"));
        cbxOrderType.setValue(hTrans.trans("stock_level_order"));
        hView.buttonShortcut(btnSave, null, null, null, btnDiscard, btnClose);
        Func fn = new Func(model);
        fn.getTForRead(tblOrder, "tblNewOrder");
        fn.getTForWrite(tblOrder, "tblNewOrder");
        InputRestrict input = new InputRestrict();
        // Only numeric input is accepted for the advance, which getValuDouble later parses.
        input.setFloatingPointValidation(txtPaid);

        // to disable and enable order type combobox, when list becomes empty and also when item present
        tblOrder.getItems().addListener((InvalidationListener) adding ->
        {
            if (tblOrder.getItems().size() > 0) {
                cbxOrderType.setDisable(true);
            } else cbxOrderType.setDisable(false);

        });


    }

    /**
     * Loads every product's name and barcode as suggestions for the barcode field. It then
     * registers the action run when a suggestion is chosen. That action narrows the field to the
     * barcode, looks the product up, and adds a row with purchase price and quantity 0 and
     * editOrAdd false, so textFieldInsideTable fetches the latest stock price itself.
     */
    private void productAutoFill() {
        SQL sql = new SQL(model);
        ArrayList<String> list = new ArrayList<>();
        String qry = "SELECT p_name, barcode FROM tbl_product";
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            while (rs.next()) {
                String productName = rs.getString("p_name");
                String barcode = rs.getString("barcode");

                // Each suggestion is the name, the separator character, a newline and the barcode.
                // The selection action splits on that separator, so names that contain it would
                // split in more places.
                String productAndBarcode = productName + "ˑ" + "\n" + barcode;
                list.add(productAndBarcode);
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }

        // The third argument runs when a suggestion is accepted; the fourth is an empty second
        // callback.
        sql.setAutoList(txtBarcode, list, productAutoList, () -> {
            String text = txtBarcode.getText();
            // Each part is written in turn, so the field ends holding the last part. Example: a
            // suggestion built from name Pen and barcode 4001 leaves the text after the separator,
            // the barcode portion, which is then bound into the lookup query.
            String[] textParts = text.split("ˑ");
            for (String textPart : textParts) {
                txtBarcode.setText(textPart);
            }

            ObservableList<OrderInsertModel> sel = tblOrder.getSelectionModel().getTableView().getItems();
            // LEFT JOIN keeps products without a unit of measure; their uom column is then null
            // and the row shows an empty unit label.
            String qry1 = "SELECT p.id, p.p_name, u.category_name AS uom FROM tbl_product AS p LEFT JOIN tbl_uom AS u ON p.uom = u.id Where p.barcode = ?";
            try (java.sql.Connection con = dbCon.getConnection()) {
                PreparedStatement ps = con.prepareStatement(qry1);
                ps.setString(1, txtBarcode.getText());
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    // compareBarcode returns false, and clears the field itself, when the barcode
                    // is already in the table, so a product is never added twice this way.
                    if (compareBarcode()) {
                        textFieldInsideTable(txtBarcode.getText(), rs.getString(2), rs.getString(3), rs.getInt(1), 0, 0, false);
                        txtBarcode.clear();
                    }

                } else {
                    txtBarcode.clear();
                    alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("is_product_not_exit"));
                }
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }, () -> {
        });
    }

    /**
     * Lists every supplier with the sum of its ledger amounts as a balance label. Suppliers with
     * no ledger rows still appear through the LEFT JOIN, and JDBC getDouble turns their null sum
     * into 0. It is called again after saving and after the nested supplier form closes, so new
     * suppliers and balances are picked up.
     */
    private void supplierAutoFill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        try (java.sql.Connection con = dbCon.getConnection();) {
            ArrayList<HBox> list = new ArrayList<>();
            String str = "SELECT name, SUM(sl.amount) AS amount FROM tbl_supplier AS s LEFT JOIN tbl_supplier_ledger AS sl ON s.id = sl.supplier_id GROUP BY s.name";
            ResultSet rs = dbCon.csExecuteQuery(con, str);
            while (rs.next()) {
                HBox hbx = new HBox();
                Label lblProduct = new Label(rs.getString("name"));
                Label lblQty = new Label("[Bal " + formatter.getAmtVal(rs.getDouble("amount")).toPlainString() + "]");
                lblProduct.setMaxWidth(Double.MAX_VALUE);
                HBox.setHgrow(lblProduct, Priority.ALWAYS);
                hbx.getChildren().addAll(lblProduct, lblQty);
                list.add(hbx);
            }
            // On a stock-level order, choosing a supplier replaces the whole table with that
            // supplier's linked products whose quantity is below their maximum. On a manual order
            // the selection only fills the field and adds no rows.
            sql.setAutoList1(txtSupplier, list, supplierAutoList, () -> {
                if (cbxOrderType.getSelectionModel().getSelectedItem().equals(hTrans.trans("stock_level_order"))) {
                    // Clearing first also re-enables the order-type combo for a moment through the
                    // list listener, until the new rows lock it again.
                    tblOrder.getItems().clear();
                    // Supplier id is resolved by exact name; 0 when not found, which then matches
                    // no supplier-product links.
                    int supplierId = getIdByName("tbl_supplier", "name", txtSupplier.getText());
                    try (java.sql.Connection con1 = dbCon.getConnection()) {
                        // INNER JOINs drop products with no unit of measure or no link to this
                        // supplier. The condition p.qty < p.max_quantity keeps only items below
                        // maximum stock.
                        ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT p.id, p_name, u.category_name AS uom, barcode FROM tbl_product AS p INNER JOIN tbl_supplier_product AS sp ON p.id = sp.product_id INNER JOIN tbl_uom AS u ON p.uom = u.id WHERE sp.supplier_id = '" + supplierId + "' AND p.qty < p.max_quantity");
                        while (rs1.next()) {
                            textFieldInsideTable(rs1.getString(4), rs1.getString(2), rs1.getString(3), rs1.getInt(1), 0, 0, false);
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }, () -> {
            });
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Lists banks with balance = total payment_in minus total payment_out from their statements.
     * Through the INNER JOIN, a bank with no statement rows does not appear in the suggestions,
     * though it can still be typed in by hand. Choosing a suggestion only fills the bank field.
     */
    private void bankAutoFill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        try (java.sql.Connection con = dbCon.getConnection();) {
            ArrayList<HBox> list = new ArrayList<>();
            String str = "SELECT bank_name, SUM(payment_in) - SUM(payment_out) AS total FROM tbl_bank AS b INNER JOIN tbl_bank_statement AS bs ON bs.bank_name = b.id GROUP BY bank_name";
            ResultSet rs = dbCon.csExecuteQuery(con, str);
            while (rs.next()) {
                HBox hbx = new HBox();
                Label lblProduct = new Label(rs.getString("bank_name"));
                // The bank balance is formatted with the quantity formatter, while the supplier
                // balance uses the amount formatter.
                Label lblQty = new Label("[Bal " + formatter.getQtyVal(rs.getDouble("total")).toPlainString() + "]");
                lblProduct.setMaxWidth(Double.MAX_VALUE);
                HBox.setHgrow(lblProduct, Priority.ALWAYS);
                hbx.getChildren().addAll(lblProduct, lblQty);
                list.add(hbx);
            }
            sql.setAutoList1(txtBankName, list, bankAutoList, () -> {
            }, () -> {
            });
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Wires the payment-method toggle, close, date setup, save, discard and the two nested add
     * forms. It also schedules loading of the order being edited.
     */
    private void otherVariableAction() {
        // Shows the bank row only while the selected method is the translated bank label. Any
        // other value leaves visibility as it was.
        cboPaymentMethod.valueProperty().addListener((InvalidationListener) event -> {
            if (cboPaymentMethod.getSelectionModel().getSelectedItem() == hTrans.trans("cash")) {
                hboxBankDetail.setVisible(false);
            } else if (cboPaymentMethod.getSelectionModel().getSelectedItem() == hTrans.trans("bank")) {
                hboxBankDetail.setVisible(true);
            }
        });

        // Hides the host overlay and removes this view from root. The null arguments clear the
        // shortcut registration for these buttons. root and pane must both have been set by the
        // host.
        btnClose.setOnAction(event -> {
            pane.setVisible(false);
            root.getChildren().removeAll(view);
            hView.buttonShortcut(null, null, null, null, null, null);

        });
        SQL sql = new SQL(model);
        // The date picker is handed to SQL and Func helpers before today's date is set as its
        // value.
        sql.configDatePicker(dpkDate);
        Func fn = new Func(model);
        fn.showDateOnClicked(dpkDate);
        dpkDate.setValue(LocalDate.now());

        btnSave.setOnAction(event -> saveRecord());

        // Resets every input to its starting state. In edit mode it then reloads the stored order,
        // so discard reverts unsaved changes instead of leaving an empty form.
        btnDiscard.setOnAction(event -> {
            dpkDate.setValue(LocalDate.now());
            txtSupplier.clear();
            txtBarcode.clear();
            tblOrder.getItems().clear();
            txtPaid.clear();
            txtEstimatedPrice.clear();
            cbxOrderType.setValue(hTrans.trans("stock_level_order"));
            cboPaymentMethod.setValue(hTrans.trans("cash"));
            hboxBankDetail.setVisible(false);
            txtDescription.clear();
            txtBankName.clear();
            txtSlipNo.clear();
            txtSupplier.requestFocus();
            if (isEdit) {
                getOrderDetail(orderNo);
            }

        });
        // Stacks a new SupplierInsert inside this view above the dimming overlay and points its
        // root and pane at this view. Its close button is replaced so that closing removes it,
        // hides the overlay, and reloads supplier suggestions so a just-added supplier can be
        // picked. It also puts this form's save, discard and close buttons back with the shortcut
        // helper.
        btnAddSupplier.setOnAction(event -> {
            paneForSupplier.setVisible(true);
            SupplierInsert supplier = new SupplierInsert(model);
            view.getChildren().add(supplier.getView());
            supplier.root = view;
            supplier.pane = paneForSupplier;
            supplier.statusForm = true;
            supplier.view.setStyle("-fx-background-color:transparent");
            supplier.hbxRight.setVisible(true);
            supplier.btnClose.setVisible(true);
            supplier.btnClose.setOnAction(event1 -> {
                paneForSupplier.setVisible(false);
                view.getChildren().remove(supplier.getView());
                supplierAutoFill();
                hView.buttonShortcut(btnSave, null, null, null, btnDiscard, btnClose);
            });
        });
        // Same nesting as the supplier button, for ProductInsert. Closing it reloads the product
        // suggestions so the new product's barcode can be entered.
        btnAddProduct.setOnAction(event -> {
            paneForSupplier.setVisible(true);
            ProductInsert productInsert = new ProductInsert(model);
            view.getChildren().add(productInsert.getView());
            productInsert.root = view;
            productInsert.pane = paneForSupplier;
            productInsert.statusForm = true;
            productInsert.view.setStyle("-fx-background-color:transparent");
            productInsert.hbxRight.setVisible(true);
            productInsert.btnClose.setVisible(true);
            productInsert.btnClose.setOnAction(event1 -> {
                paneForSupplier.setVisible(false);
                view.getChildren().remove(productInsert.getView());
                productAutoFill();
                hView.buttonShortcut(btnSave, null, null, null, btnDiscard, btnClose);
            });

        });

        // This method runs inside the constructor, before the host can set isEdit and orderNo.
        // Deferring the check to a later FX pulse lets those fields be assigned first. If they are
        // set after that pulse, the saved order is not loaded.
        Platform.runLater(() -> {
            if (isEdit) {
                getOrderDetail(orderNo);
            }
        });
    }

    /**
     * Linear scan of the table comparing the barcode field with each row's barcode label. It
     * returns false and clears the field on the first match; an empty table returns true. Example:
     * rows with 111 and 222, field 222 gives false; field 333 gives true.
     */
    private boolean compareBarcode() {
        boolean compareItems = true;
        int as = tblOrder.getItems().size();
        String ItemName;
        ItemName = txtBarcode.getText();
        for (int i = 0; i < as; i++) {
            OrderInsertModel model = (OrderInsertModel) tblOrder.getItems().get(i);
            String Item = model.getBarCode().getText();
            if (ItemName.equals(Item)) {// barcode already in the table: reject and stop looking
                compareItems = false;
                txtBarcode.clear();
                break;
            } else {
                compareItems = true;
            }
        }
        return compareItems;
    }

    /**
     * Builds one table row from a product and appends it. purPrice and qty are used only when
     * isEdit and editOrAdd are both true, that is, for rows loaded by getOrderDetail. Otherwise
     * the price comes from stock history and the quantity from the stock-level rule. Every call
     * also reassigns the column factories and attaches listeners, then recomputes the estimated
     * price.
     */
    private void textFieldInsideTable(String barcode, String pName, String uom, int productId, double purPrice, double qty, boolean editOrAdd) {
        Formatter formatter = new Formatter();
        ReturnValue rv = new ReturnValue();

        ObservableList<OrderInsertModel> sel = tblOrder.getSelectionModel().getTableView().getItems();
        Label lblBarcode = new Label();
        lblBarcode.setText(barcode);
        Label lblItemName = new Label();
        Label lblUOM = new Label();
        TextField txtQuantity = new TextField();
        TextField txtPurchasePrice = new TextField();
        TextField txtTotalAmt = new TextField();
        MaterialDesignIconView btnDelete = new MaterialDesignIconView(MaterialDesignIcon.DELETE_FOREVER);
        lblItemName.setText(pName);
        lblUOM.setText(uom);

        // The price, quantity and total fields of this row are handed to CalcPriceOrTotal
        // together. Changes to the total field are what drive the estimated-price listener below.
        CalcPriceOrTotal calcPriceOrTotal = new CalcPriceOrTotal(txtPurchasePrice, txtQuantity, txtTotalAmt);
        calcPriceOrTotal.applyPriceListener();

        //** in edit mode the purchase price and quantity are taken directly from the order detail, so the latest stock price is not used.
        if (isEdit && editOrAdd) {
            txtPurchasePrice.setText(formatter.getAmtVal(purPrice).toPlainString());
            txtQuantity.setText(formatter.getQtyVal(qty).toPlainString());
        }//** otherwise the latest stock purchase price is looked up.
        else {
            try (java.sql.Connection con = dbCon.getConnection()) {
                // Takes the most recent purchase price from opening stock, purchase and stock-in
                // entries, newest date first and then highest id. Without such a row the price
                // field stays empty, and validation reports it on save.
                ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT pur_price FROM tbl_stock AS s WHERE product_id = '" + productId + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') AND pur_price IS NOT Null ORDER BY Date DESC, ID DESC LIMIT 1");
                if (rs1.next()) {
                    txtPurchasePrice.setText(formatter.getAmtVal(rs1.getDouble("pur_price")).toPlainString());
                }
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }

        // Whenever this row's total changes, it sums every row's total text and writes the running
        // sum after each row, so the field ends with the full sum. Example: totals 100 and 250
        // give 350. With no rows the loop never writes, leaving the previous value.
        txtTotalAmt.textProperty().addListener((observable, oldValue, newValue) -> {
            double TotalAmount1 = 0;
            ObservableList<OrderInsertModel> sel2 = tblOrder.getSelectionModel().getTableView().getItems();
            for (OrderInsertModel model : sel2) {
                TotalAmount1 += rv.getValuDouble(model.getTotalAmt().getText());
                txtEstimatedPrice.setText(formatter.getAmtVal(TotalAmount1).toPlainString());
            }
        });

        // Both stay 0 when the lookup finds no row, so the stock-level quantity below becomes 0.
        double availQty = 0;
        double maxStockQty = 0;
        // New rows use the product's live stock levels; rows loaded for edit use the levels saved
        // with the order detail, so the quantities shown match the original order.
        if (!(isEdit && editOrAdd)) {
            try (java.sql.Connection con = dbCon.getConnection()) {
                ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT qty, max_quantity FROM tbl_product AS s WHERE id = " + productId + "");
                if (rs1.next()) {
                    availQty = rs1.getDouble("qty");
                    maxStockQty = rs1.getDouble("max_quantity");
                }
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            try (java.sql.Connection con = dbCon.getConnection()) {
                ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT avail_qty, max_quantity FROM tbl_order_detail WHERE order_no = " + orderNo + " and product_id = '" + productId + "'");
                if (rs1.next()) {
                    availQty = rs1.getDouble("avail_qty");
                    maxStockQty = rs1.getDouble("max_quantity");
                }
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
        // For stock-level orders the quantity is the shortfall up to the maximum. Example: max 50,
        // available 12 gives 38. A manual order leaves it blank, and rows loaded for edit keep
        // their saved quantity.
        if (cbxOrderType.getSelectionModel().getSelectedItem().equals(hTrans.trans("stock_level_order")) && !(isEdit && editOrAdd)) {
            txtQuantity.setText(formatter.getQtyVal(maxStockQty - availQty).toPlainString());
        }


        Func fn = new Func(model);
        fn.swichFocues(txtBarcode, null, txtQuantity, txtPurchasePrice, txtQuantity);
        // The new model keeps references to the very label and text-field nodes shown in its
        // cells. Validation, totals and saving read the current text straight from those nodes.
        sel.add(new OrderInsertModel(productId, lblBarcode, lblItemName, lblUOM, txtPurchasePrice, txtQuantity, availQty, maxStockQty, txtTotalAmt, btnDelete));
        // sel is already the table's own item list, so this passes the same list back.
        tblOrder.setItems(sel);
        // Shift+Enter in a quantity field drops the row selection and returns focus to barcode
        // entry for the next product.
        txtQuantity.setOnKeyPressed(event -> {
            if (event.isShiftDown() && event.getCode() == KeyCode.ENTER) {
                tblOrder.getSelectionModel().clearSelection();
                txtBarcode.requestFocus();
            }
        });
        InputRestrict input = new InputRestrict();
        // Numeric-only input on quantity and price, since save parses both with getValuDouble.
        input.setFloatingPointValidation(txtQuantity);
        input.setFloatingPointValidation(txtPurchasePrice);
        //*****values come in table
        TableValueFormatter formatter1 = new TableValueFormatter();
        TableViewSerialNo views = new TableViewSerialNo();
        // The serial column gets its numbers from the line-number cell factory rather than from a
        // model property.
        clmSerial.setCellFactory(views.new LineNumbersCellFactory());
        // PropertyValueFactory finds each value by property or getter name on OrderInsertModel, so
        // these strings must match that class's members exactly.
        clmBarCode.setCellValueFactory(new PropertyValueFactory<>("barCode"));
        clmProduct.setCellValueFactory(new PropertyValueFactory<>("product"));
        clmUOM.setCellValueFactory(new PropertyValueFactory<>("uom"));
        clmPurchasePrice.setCellValueFactory(new PropertyValueFactory<>("purchasePrice"));

        clmBookedQuantity.setCellValueFactory(new PropertyValueFactory<>("bookedQuantity"));
        clmAvailQty.setCellValueFactory(new PropertyValueFactory<>("availQty"));
        // The two stock-level columns hold plain doubles, so they get a quantity formatter; the
        // other columns show nodes.
        formatter1.getClmReturnValueQty(clmAvailQty);
        clmMaxStockQuantity.setCellValueFactory(new PropertyValueFactory<>("maxStockQuantity"));
        formatter1.getClmReturnValueQty(clmMaxStockQuantity);
        clmAction.setCellValueFactory(new PropertyValueFactory<>("action"));
        // The delete icon removes the row at the table's current selection index rather than a
        // fixed row. It then re-sums the remaining totals so the estimated price matches. Example:
        // totals 100, 250, 50, deleting the 250 row gives 150.
        btnDelete.setOnMouseClicked(event -> {
            int selRow = tblOrder.getSelectionModel().getSelectedIndex();
            //remove from table
            tblOrder.getItems().remove(selRow);
            //**now update the price calculation because we have remove the product
            double totalAmountForDelete = 0;
            int as = tblOrder.getItems().size();
            for (int i = 0; i < as; i++) {
                OrderInsertModel model = (OrderInsertModel) tblOrder.getItems().get(i);
                totalAmountForDelete += rv.getValuDouble(model.getTotalAmt().getText());
            }
            txtEstimatedPrice.setText(formatter.getAmtVal(totalAmountForDelete).toPlainString());
        });
        // After any change to the items, scrolls to the last row so a newly added product is in
        // view.
        tblOrder.getItems().addListener((ListChangeListener) c -> {
            c.next();
            int size = tblOrder.getItems().size();
            if (size > 0) {
                tblOrder.scrollTo(size - 1);
            }
        });
        // Recomputes the estimated price right away, because a row loaded for editing arrives with
        // price and quantity already set.
        double TotalAmount1 = 0;
        ObservableList<OrderInsertModel> sel2 = tblOrder.getSelectionModel().getTableView().getItems();
        for (OrderInsertModel model : sel2) {
            TotalAmount1 += rv.getValuDouble(model.getTotalAmt().getText());
            txtEstimatedPrice.setText(formatter.getAmtVal(TotalAmount1).toPlainString());
        }
    }

    /**
     * Validates the inputs and confirms the supplier exists by exact name. It then splits four
     * ways: new or edit, crossed with cash or bank. Each branch compares the advance with the
     * available balance before writing anything. A payment method matching neither translated
     * label writes nothing. SQLExceptions from the insert statements are logged and leave whatever
     * was already written.
     */
    private void saveRecord() {
        if (isNotFieldsEmpty()) {
            try {
                SQL sql = new SQL(model);
                ReturnValue rv = new ReturnValue();
                if (isSupplierExit()) {
                    int supplierId = getIdByName("tbl_supplier", "name", txtSupplier.getText());
                    // New order branch: the advance must not exceed the current balance of the
                    // chosen source.
                    if (!isEdit) {
                        //cash
                        if (cboPaymentMethod.getSelectionModel().getSelectedItem() == hTrans.trans("cash")) {
                            double cashIn = 0;
                            double paymentIn = 0;
                            double paymentOut = 0;
                            try (java.sql.Connection con = dbCon.getConnection()) {
                                // The cash balance is the sum of payment_in minus the sum of
                                // payment_out over the whole register.
                                ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_cash_register");
                                while (rs1.next()) {
                                    paymentIn += rs1.getDouble("payment_in");
                                    paymentOut += rs1.getDouble("payment_out");
                                }
                                rs1.close();
                            } catch (SQLException ex) {
                                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                            cashIn = paymentIn - paymentOut;
                            // Example: register in 1000 and out 400 gives 600 available; an
                            // advance of 700 is rejected and 600 is accepted. An empty advance
                            // parses to a value that passes whenever cash is non-negative.
                            if (rv.getValuDouble(txtPaid) > cashIn) {
                                if ("English".equals(model.getLanguageName())) {
                                    alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + cashIn + " cash  avaialable");
                                } else {
                                    alerts.showErrorAlertUrdu("", "صرف '" + cashIn + "' رقم موجود ہے");
                                }
                            } else {
                                // The next order number comes from getIncId. Detail rows are
                                // written under that number before the header row is inserted.
                                int orderNo = sql.getIncId("tbl_order", "order_no");
                                saveOrderDetail(orderNo, 0);
                                PreparedStatement ps1 = dbCon.prepareStatement("INSERT INTO tbl_order"
                                        + "( date, order_no, supplier_id, adv_payment, payment_method, bank_name, slip_no, description, order_type)"
                                        + "VALUES ( ?,?,?,?,?,?,?,?,?)");
                                ps1.setString(1, String.valueOf(dpkDate.getValue()));
                                ps1.setInt(2, orderNo);
                                ps1.setString(3, String.valueOf(supplierId));
                                ps1.setDouble(4, rv.getValuDouble(txtPaid));
                                // With no positive advance the stored payment method is blank.
                                // getOrderDetail later shows a blank method as cash.
                                if (txtPaid.getText().isEmpty() || rv.getValuDouble(txtPaid) <= 0) {
                                    ps1.setString(5, "");
                                } else {
                                    ps1.setString(5, hTrans.trans("cash"));
                                }
                                // Cash orders store empty bank name and slip number.
                                ps1.setString(6, "");
                                ps1.setString(7, "");
                                ps1.setString(8, txtDescription.getText());
                                ps1.setString(9, cbxOrderType.getSelectionModel().getSelectedItem().toString());
                                ps1.executeUpdate();
                                // Closes the connection behind the statement returned by
                                // dbCon.prepareStatement.
                                ps1.getConnection().close();

                                // A cash-register outflow is recorded only when a positive advance
                                // was entered.
                                if (!txtPaid.getText().isEmpty() && rv.getValuDouble(txtPaid) > 0) {
                                    cashRegister(orderNo);
                                }

                                // After success, the form is reset except for the date and the
                                // order type. Supplier and bank balances are reloaded, and the
                                // model's refresh button is fired.
                                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                                txtSupplier.clear();
                                txtBarcode.clear();
                                tblOrder.getItems().clear();
                                txtPaid.clear();
                                txtEstimatedPrice.clear();
                                cboPaymentMethod.setValue(hTrans.trans("cash"));
                                txtDescription.clear();
                                txtBankName.clear();
                                hboxBankDetail.setVisible(false);
                                txtSlipNo.clear();
                                txtSupplier.requestFocus();
                                supplierAutoFill();
                                bankAutoFill();
                                model.getBtnRefresh().fire();
                            }

                            //bank
                        } else if (cboPaymentMethod.getSelectionModel().getSelectedItem() == hTrans.trans("bank")) {
                            double paymentInBank = 0;
                            double paymentOutBank = 0;
                            double cashInBank = 0;
                            try (java.sql.Connection con = dbCon.getConnection()) {
                                PreparedStatement ps2 = con.prepareStatement("SELECT * FROM tbl_bank WHERE bank_name=?");
                                ps2.setString(1, txtBankName.getText());
                                ResultSet rs2 = ps2.executeQuery();
                                if (rs2.next()) {
                                    try (java.sql.Connection con1 = dbCon.getConnection()) {
                                        // Statements store the bank id in their bank_name column,
                                        // hence the join on tbl_bank.id, filtered by the bank's
                                        // display name.
                                        PreparedStatement ps3 = con1.prepareStatement("SELECT * FROM tbl_bank_statement,tbl_bank WHERE tbl_bank_statement.bank_name=tbl_bank.id AND tbl_bank.bank_name=?");
                                        ps3.setString(1, txtBankName.getText());
                                        ResultSet rs1 = ps3.executeQuery();
                                        while (rs1.next()) {
                                            paymentInBank += rs1.getDouble("payment_in");
                                            paymentOutBank += rs1.getDouble("payment_out");
                                        }
                                    } catch (SQLException ex) {
                                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                                    }
                                    cashInBank = paymentInBank - paymentOutBank;
                                    // Example: statements in 5000 and out 4200 give 800 available;
                                    // an advance of 900 is rejected.
                                    if (rv.getValuDouble(txtPaid) > cashInBank) {
                                        if ("English".equals(model.getLanguageName())) {
                                            alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + cashInBank + " cash in bank avaialable");
                                        } else {
                                            alerts.showErrorAlertUrdu("", " بینک میں صرف '" + cashInBank + "' رقم موجود ہے");
                                        }
                                    } else {
                                        int orderNo = sql.getIncId("tbl_order", "order_no");
                                        saveOrderDetail(orderNo, 0);
                                        PreparedStatement ps1 = dbCon.prepareStatement("INSERT INTO tbl_order"
                                                + "( date, order_no, supplier_id, adv_payment, payment_method, bank_name, slip_no, description, order_type)"
                                                + "VALUES ( ?,?,?,?,?,?,?,?,?)");
                                        ps1.setString(1, String.valueOf(dpkDate.getValue()));
                                        ps1.setInt(2, orderNo);
                                        ps1.setString(3, String.valueOf(supplierId));
                                        ps1.setDouble(4, rv.getValuDouble(txtPaid));
                                        if (txtPaid.getText().isEmpty() || rv.getValuDouble(txtPaid) <= 0) {
                                            ps1.setString(5, "");
                                        } else {
                                            ps1.setString(5, hTrans.trans("bank"));
                                        }
                                        // Bank orders keep the bank name and slip number on the
                                        // header row as well as in the bank statement.
                                        ps1.setString(6, txtBankName.getText());
                                        ps1.setString(7, txtSlipNo.getText());
                                        ps1.setString(8, txtDescription.getText());
                                        ps1.setString(9, cbxOrderType.getSelectionModel().getSelectedItem().toString());
                                        ps1.executeUpdate();
                                        ps1.getConnection().close();

                                        if (!txtPaid.getText().isEmpty() && rv.getValuDouble(txtPaid) > 0) {
                                            bankLedger(orderNo);
                                        }

                                        alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                                        txtSupplier.clear();
                                        txtBarcode.clear();
                                        tblOrder.getItems().clear();
                                        txtPaid.clear();
                                        txtEstimatedPrice.clear();
                                        cboPaymentMethod.setValue(hTrans.trans("cash"));
                                        txtDescription.clear();
                                        txtBankName.clear();
                                        txtSlipNo.clear();
                                        hboxBankDetail.setVisible(false);
                                        txtSupplier.requestFocus();
                                        supplierAutoFill();
                                        bankAutoFill();
                                        model.getBtnRefresh().fire();
                                    }
                                } else {
                                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("bank_not_exit"));
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                        //end save else case
                    } else {
                        //edit cash
                        if (cboPaymentMethod.getSelectionModel().getSelectedItem() == hTrans.trans("cash")) {
                            double cashIn = 0;
                            double paymentIn = 0;
                            double paymentOut = 0;
                            try (java.sql.Connection con = dbCon.getConnection()) {
                                ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_cash_register");
                                while (rs1.next()) {
                                    paymentIn += rs1.getDouble("payment_in");
                                    paymentOut += rs1.getDouble("payment_out");
                                }
                                rs1.close();
                            } catch (SQLException ex) {
                                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                            cashIn = paymentIn - paymentOut;
                            // Example: stored advance 300, new 500, cash 150 gives 200 > 150,
                            // which is rejected. Lowering the advance gives a negative difference,
                            // which always passes when the balance is non-negative.
                            if ((rv.getValuDouble(txtPaid) - advPayment.get()) > cashIn) {
                                if ("English".equals(model.getLanguageName())) {
                                    alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + cashIn + " cash  avaialable");
                                } else {
                                    alerts.showErrorAlertUrdu("", "صرف '" + cashIn + "' رقم موجود ہے");
                                }
                            } else {
                                editOrder(this.orderNo);
                            }

                            //bank
                        } else if (cboPaymentMethod.getSelectionModel().getSelectedItem() == hTrans.trans("bank")) {
                            double paymentInBank = 0;
                            double paymentOutBank = 0;
                            double cashInBank = 0;
                            try (java.sql.Connection con = dbCon.getConnection()) {
                                PreparedStatement ps2 = con.prepareStatement("SELECT * FROM tbl_bank WHERE bank_name=?");
                                ps2.setString(1, txtBankName.getText());
                                ResultSet rs2 = ps2.executeQuery();
                                if (rs2.next()) {
                                    try (java.sql.Connection con1 = dbCon.getConnection()) {
                                        PreparedStatement ps3 = con1.prepareStatement("SELECT * FROM tbl_bank_statement,tbl_bank WHERE tbl_bank_statement.bank_name=tbl_bank.id AND tbl_bank.bank_name=?");
                                        ps3.setString(1, txtBankName.getText());
                                        ResultSet rs1 = ps3.executeQuery();
                                        while (rs1.next()) {
                                            paymentInBank += rs1.getDouble("payment_in");
                                            paymentOutBank += rs1.getDouble("payment_out");
                                        }
                                    } catch (SQLException ex) {
                                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                                    }
                                    cashInBank = paymentInBank - paymentOutBank;
                                    if ((rv.getValuDouble(txtPaid) - advPayment.get()) > cashInBank) {
                                        if ("English".equals(model.getLanguageName())) {
                                            alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + cashInBank + " cash in bank avaialable");
                                        } else {
                                            alerts.showErrorAlertUrdu("", " بینک میں صرف '" + cashInBank + "' رقم موجود ہے");
                                        }
                                    } else {
                                        editOrder(this.orderNo);
                                    }
                                } else {
                                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("bank_not_exit"));
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    }


                } else {
                    if ("English".equals(model.getLanguageName())) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_save"), "Supplier name does not exists");
                    } else {
                        alerts.showErrorAlertUrdu("", "فروخت کارموجود نہیں ہے");
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Records the advance as a cash outflow with payment_out set to the paid amount. ids is OC
     * followed by the order number, for example OC42 with description Order # 42. getCashRegistId
     * later finds the row by that exact text.
     */
    private void cashRegister(int orderNo) {
        ReturnValue val = new ReturnValue();
        SQL sql = new SQL(model);
        try {
            //*** cash-register insert
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_cash_register(description, payment_in, payment_out, date, ids)" + " " + "VALUES (?,?,?,?,?)");
            ps.setString(1, "Order # " + orderNo);
            ps.setDouble(2, 0);
            ps.setDouble(3, val.getValuDouble(txtPaid));
            ps.setString(4, dpkDate.getValue().toString());
            ps.setString(5, "OC" + orderNo);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Records the advance as a bank outflow for the bank named in the field. ids is OB followed by
     * the order number, for example OB42, which getBankStatementId matches. If the bank name is
     * not found, getIdByName returns 0 and 0 is stored as the bank id.
     */
    private void bankLedger(int orderNo) {
        SQL sql = new SQL(model);
        ReturnValue ret_Val = new ReturnValue();
        int bankId = getIdByName("tbl_bank", "bank_name", txtBankName.getText());
        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_bank_statement(date, ids, bank_name, slip, payment_in, payment_out, description)"
                    + " " + "VALUES (?,?,?,?,?,?,?)");
            ps.setString(1, dpkDate.getValue().toString());
            ps.setString(2, "OB" + orderNo);
            ps.setString(3, String.valueOf(bankId));
            ps.setString(4, txtSlipNo.getText());
            ps.setDouble(5, 0);
            ps.setDouble(6, ret_Val.getValuDouble(txtPaid));
            ps.setString(7, "Order # " + orderNo);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private boolean isNotFieldsEmpty() {
        if (dpkDate.getValue() != null && !txtSupplier.getText().isEmpty() && !tblOrder.getItems().isEmpty() && cboPaymentMethod.getSelectionModel().getSelectedItem() != null && !txtBankName.getText().isEmpty() && isTableViewNotFieldsEmpty(0).getValue().isEmpty()) {
            return true;
        } else {
            String message = "";
            int num = 0;
            if (dpkDate.getValue() == null) {
                num++;
                message += num + "." + " " + dpkDate.getPromptText() + "\n";
            }
            if (txtSupplier.getText().isEmpty()) {
                num++;
                message += num + "." + " " + txtSupplier.getPromptText() + "\n";
            }
            if (tblOrder.getItems().isEmpty()) {
                num++;
                message += num + "." + " " + hTrans.trans("at_least_one_product") + "\n";
            } else {
                Pair<Integer, String> pair = isTableViewNotFieldsEmpty(num);
                num = pair.getKey();
                message += pair.getValue();
            }
            if (cboPaymentMethod.getSelectionModel().getSelectedItem() == null) {
                num++;
                message += num + "." + " " + cboPaymentMethod.getPromptText() + "\n";
            }
            // The bank name is required only when the bank method is chosen.
            if (cboPaymentMethod.getSelectionModel().getSelectedItem() == hTrans.trans("bank")) {
                if (txtBankName.getText().isEmpty()) {
                    num++;
                    message += num + "." + " " + txtBankName.getPromptText() + "\n";
                }
            }
            if (message.isEmpty()) {
                return true;
            } else {
                alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
            }
        }
        return false;
    }

    private Pair<Integer, String> isTableViewNotFieldsEmpty(int num) {
        ObservableList<OrderInsertModel> sel = tblOrder.getSelectionModel().getTableView().getItems();
        int rows = sel.size();
        String message = "";
        for (int j = 0; j < rows; j++) {
            OrderInsertModel model = sel.get(j);
            if (model.getBookedQuantity().getText().isEmpty() || model.getPurchasePrice().getText().isEmpty()) {
                if (model.getPurchasePrice().getText().isEmpty()) {
                    num++;
                    message += num + "." + " " + clmPurchasePrice.getText() + "\n";
                }
                if (model.getBookedQuantity().getText().isEmpty()) {
                    num++;
                    message += num + "." + " " + clmBookedQuantity.getText() + "\n";
                }

                break;
            }
        }
        return new Pair(num, message);
    }

    /**
     * True only when a supplier row has exactly the typed name; a database error yields false.
     */
    private boolean isSupplierExit() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection();) {
            PreparedStatement ps = con.prepareStatement("SELECT * FROM tbl_supplier where name = ?");
            ps.setString(1, txtSupplier.getText());
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                return true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /**
     * Returns the id of the first row whose column equals value, or 0 when nothing matches or the
     * query fails. Table and column are placed into the SQL text and only the value is bound, so
     * callers pass fixed names from this class.
     */
    private int getIdByName(String table, String column, String value) {
        int id = 0;
        try (java.sql.Connection con = dbCon.getConnection();
             PreparedStatement ps = con.prepareStatement("SELECT id FROM " + table + " WHERE " + column + " = ?")) {
            ps.setString(1, value);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    id = rs.getInt("id");
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }

    /**
     * Loads a stored order into the form. It sets the supplier from supplierName, then for each
     * header row fills type, date, advance, method, description and bank fields. Each detail row
     * is then added through textFieldInsideTable with editOrAdd true, so the saved price, quantity
     * and stock levels are used. The popups are hidden on a later pulse after their fields are
     * filled in code.
     */
    private void getOrderDetail(int orderNo) {
        try (java.sql.Connection con = dbCon.getConnection()) {
            txtSupplier.setText(supplierName);
            Platform.runLater(() -> supplierAutoList.hide());

            Formatter formatter = new Formatter();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_order WHERE order_no = " + orderNo + "");
            while (rs.next()) {
                cbxOrderType.setValue(rs.getString("order_type"));
                // LocalDate.parse expects ISO text, which matches the String.valueOf(LocalDate)
                // format written on save.
                dpkDate.setValue(LocalDate.parse(rs.getString("date")));
                txtPaid.setText(formatter.getAmtVal(rs.getDouble("adv_payment")).toPlainString());
                // A blank stored method, saved when there was no advance, is shown as cash.
                if (rs.getString("payment_method").equals("")) {
                    cboPaymentMethod.setValue(hTrans.trans("cash"));
                } else {
                    cboPaymentMethod.setValue(rs.getString("payment_method"));
                }
                txtDescription.setText(rs.getString("description"));
                if (rs.getString("payment_method").equals(hTrans.trans("bank"))) {
                    txtBankName.setText(rs.getString("bank_name"));
                    txtSlipNo.setText(rs.getString("slip_no"));
                    Platform.runLater(() -> bankAutoList.hide());
                }
                try (java.sql.Connection con1 = dbCon.getConnection()) {
                    // LEFT JOINs keep detail rows whose product or unit is missing; those rows get
                    // null barcode, name or unit.
                    ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT p.id, p.p_name, p.barcode, u.category_name AS uom, od.pur_price, od.qty FROM tbl_order_detail AS od LEFT JOIN tbl_product AS p ON p.id = od.product_id LEFT JOIN tbl_uom AS u ON p.uom = u.id WHERE od.order_no = " + orderNo + "");
                    while (rs1.next()) {
                        textFieldInsideTable(rs1.getString(3), rs1.getString(2), rs1.getString(4), rs1.getInt(1), rs1.getDouble(5), rs1.getDouble(6), true);
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }

            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Saves edits to this.orderNo. The existing detail ids and ledger ids are read first, before
     * orderDetailUpdate may insert new detail rows. It then syncs details, updates the header and
     * keeps one ledger entry on the chosen side, deleting any entry left on the other side.
     * Finally it resets the form and fires the close button, so root and pane must be set.
     */
    private void editOrder(int orderNo) {
        int tableRow = tblOrder.getItems().size();
        ArrayList<Integer> orderDetailIds = getOrderDetailIds(orderNo);
        int orderRow = orderDetailIds.size();
        int cashRegisterId = getCashRegistId(orderNo);
        int bankStatementId = getBankStatementId(orderNo);
        orderDetailUpdate(orderDetailIds, orderRow, tableRow, orderNo);
        updateOrder(orderNo);
        // Switching from bank to cash creates or updates the OC entry and removes the old OB
        // statement, so the advance is never booked in both places.
        if (cboPaymentMethod.getSelectionModel().getSelectedItem() == hTrans.trans("cash")) {
            cashRegisterUpdate(cashRegisterId, orderNo);
            if (bankStatementId != 0) {
                deleteEntryById("tbl_bank_statement", bankStatementId);
            }
        } else if (cboPaymentMethod.getSelectionModel().getSelectedItem() == hTrans.trans("bank")) {
            bankStatementUpdate(bankStatementId, orderNo);
            if (cashRegisterId != 0) {
                deleteEntryById("tbl_cash_register", cashRegisterId);
            }
        }
        alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
        txtSupplier.clear();
        txtBarcode.clear();
        tblOrder.getItems().clear();
        txtPaid.clear();
        txtEstimatedPrice.clear();
        cboPaymentMethod.setValue(hTrans.trans("cash"));
        txtDescription.clear();
        txtBankName.clear();
        hboxBankDetail.setVisible(false);
        txtSlipNo.clear();
        txtSupplier.requestFocus();
        supplierAutoFill();
        model.getBtnRefresh().fire();
        btnClose.fire();
    }

    /**
     * Keeps the order's single cash entry in line with the advance. With no entry (id 0),
     * cashRegister inserts one. Otherwise a nonzero advance rewrites the entry in place and a zero
     * advance deletes it.
     */
    private void cashRegisterUpdate(int cashRegisterId, int orderNo) {
        ReturnValue rv = new ReturnValue();
        if (cashRegisterId == 0) {
            cashRegister(orderNo);
        } else {
            if (rv.getValuDouble(txtPaid) != 0) {
                try {
                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_cash_register SET description=?, payment_in=?, payment_out=?, date=?, ids=? WHERE id=" + cashRegisterId);
                    ps.setString(1, "Order # " + orderNo);
                    ps.setDouble(2, 0);
                    ps.setDouble(3, rv.getValuDouble(txtPaid));
                    ps.setString(4, dpkDate.getValue().toString());
                    ps.setString(5, "OC" + orderNo);
                    ps.executeUpdate();
                    ps.getConnection().close();
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                try {
                    PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_cash_register WHERE id = " + cashRegisterId);
                    ps.executeUpdate();
                    ps.getConnection().close();
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * Bank counterpart of cashRegisterUpdate. It inserts through bankLedger when there is no OB
     * entry, rewrites it for a nonzero advance, and deletes it for zero.
     */
    private void bankStatementUpdate(int bankStatementId, int orderNo) {
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);
        if (bankStatementId == 0) {
            bankLedger(orderNo);
        } else {
            int bankId = getIdByName("tbl_bank", "bank_name", txtBankName.getText());
            if (rv.getValuDouble(txtPaid) != 0) {
                try {
                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_bank_statement SET date=?, ids=?, bank_name=?, slip=?, payment_in=?, payment_out=?, description=? WHERE id=" + bankStatementId);
                    ps.setString(1, dpkDate.getValue().toString());
                    ps.setString(2, "OB" + orderNo);
                    ps.setString(3, String.valueOf(bankId));
                    ps.setString(4, txtSlipNo.getText());
                    ps.setDouble(5, 0);
                    ps.setDouble(6, rv.getValuDouble(txtPaid));
                    ps.setString(7, "Order # " + orderNo);
                    ps.executeUpdate();
                    ps.getConnection().close();
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                try {
                    PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_bank_statement WHERE id = " + bankStatementId);
                    ps.executeUpdate();
                    ps.getConnection().close();
                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * Matches table rows to stored detail ids by position: row i goes to the i-th id as returned
     * by getOrderDetailIds. Equal counts update all rows. Fewer table rows update the first ones
     * and delete the surplus ids. Example: 2 rows and 4 ids update 2 and delete 2. More table rows
     * update the matched ones, then insert the rest in one batch.
     */
    private void orderDetailUpdate(ArrayList<Integer> orderDetailIds, int orderRow, int tableRow, int orderNo) {
        if (tableRow == orderRow) {
            for (int i = 0; i < orderRow; i++) {
                updateOrderDetail(orderDetailIds.get(i), i, orderNo);
            }
        } else if (tableRow < orderRow) {
            for (int i = 0; i < orderRow; i++) {
                if (i < tableRow) {
                    updateOrderDetail(orderDetailIds.get(i), i, orderNo);
                } else {
                    deleteOrderDetailRow(orderDetailIds.get(i));
                }
            }
        } else if (tableRow > orderRow) {
            // Example: 5 rows and 3 ids update rows 0 to 2. At i = 3 the rest is inserted by
            // saveOrderDetail(orderNo, 3), and the loop breaks because that call covers rows 3 and
            // 4 together.
            for (int i = 0; i < tableRow; i++) {
                if (i < orderRow) {
                    updateOrderDetail(orderDetailIds.get(i), i, orderNo);
                } else {
                    updateOrderAutoIncrementId();
                    saveOrderDetail(orderNo, i);
                    break;
                }
            }
        }
    }

    /**
     * Resets the identity counter of tbl_order_detail to one above the current maximum id before
     * new detail rows are inserted. Example: max id 57 restarts numbering at 58. The ALTER COLUMN
     * ... RESTART WITH syntax has to be accepted by the database in use.
     */
    private void updateOrderAutoIncrementId() {
        try {
            SQL sql = new SQL(model);
            int id = sql.getModuleMaxId("tbl_order_detail") + 1;
            PreparedStatement ps = dbCon.prepareStatement("ALTER TABLE tbl_order_detail ALTER COLUMN id RESTART WITH " + id);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Deletes one row by id from the named table; the table name is placed into the SQL text, so
     * only fixed names from this class are passed.
     */
    private void deleteEntryById(String table, int id) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM " + table + " WHERE id = " + id);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void deleteOrderDetailRow(int id) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_order_detail WHERE id = " + id);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Overwrites stored detail row id with the values of table row row: price and quantity parsed
     * from its text fields, plus product id and the stock levels held in the model.
     */
    private void updateOrderDetail(int id, int row, int orderNo) {
        ReturnValue rv = new ReturnValue();
        try {
            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_order_detail SET order_no=?, pur_price=?, qty=?, product_id=?, max_quantity=?, avail_qty=? WHERE id=?");
            ObservableList<OrderInsertModel> sel = tblOrder.getSelectionModel().getTableView().getItems();
            OrderInsertModel model = sel.get(row);
            ps.setInt(1, orderNo);
            ps.setDouble(2, rv.getValuDouble(model.getPurchasePrice()));
            ps.setDouble(3, rv.getValuDouble(model.getBookedQuantity()));
            ps.setInt(4, model.getProductId());
            ps.setDouble(5, model.getMaxStockQuantity());
            ps.setDouble(6, model.getAvailQty());
            ps.setInt(7, id);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Ids of this order's detail rows, in the order the database returns them. orderDetailUpdate
     * pairs them with table rows by position, so that order decides which stored row each table
     * row overwrites.
     */
    private ArrayList<Integer> getOrderDetailIds(int orderNo) {
        ArrayList<Integer> list = new ArrayList<>();
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_order_detail WHERE order_no = " + orderNo + "");
            while (rs.next()) {
                list.add(rs.getInt("id"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * Highest detail id stored for the order, or 0 when it has none or the query fails.
     */
    private int getMaxOrderId(int orderNo) {
        int pKey = 0;
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT MAX(id) AS id FROM tbl_order_detail WHERE order_no = " + orderNo + "");
            if (rs.next()) {
                pKey = rs.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return pKey;
    }

    /**
     * Id of the order's bank statement entry, found by its OB-prefixed ids text, or 0 when there
     * is none. editOrder reads 0 as no entry.
     */
    private int getBankStatementId(int orderNo) {
        int id = 0;
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_bank_statement WHERE ids = 'OB" + orderNo + "'");
            if (rs1.next()) {
                id = rs1.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }

    /**
     * Id of the order's cash register entry, found by its OC-prefixed ids text, or 0 when there is
     * none.
     */
    private int getCashRegistId(int orderNo) {
        int id = 0;
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_cash_register WHERE ids = 'OC" + orderNo + "'");
            if (rs1.next()) {
                id = rs1.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }

    /**
     * Batch-inserts table rows from index startFrom to the end under orderNo. New orders pass 0;
     * edits pass the first row that had no stored detail id. When startFrom is at or past the row
     * count, the batch is empty and nothing is inserted.
     */
    private void saveOrderDetail(int orderNo, int startFrom) {
        try {
            SQL sql = new SQL(model);
            ReturnValue rv = new ReturnValue();
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_order_detail(" + " order_no, pur_price, qty, product_id, max_quantity, avail_qty)" + "VALUES ( ?,?,?,?,?,?)");
            ObservableList<OrderInsertModel> sel = tblOrder.getSelectionModel().getTableView().getItems();
            int rows = tblOrder.getItems().size();
            for (int j = startFrom; j < rows; j++) {
                OrderInsertModel model = sel.get(j);
                ps.setInt(1, orderNo);
                ps.setDouble(2, rv.getValuDouble(model.getPurchasePrice()));
                ps.setDouble(3, rv.getValuDouble(model.getBookedQuantity()));
                ps.setInt(4, model.getProductId());
                ps.setDouble(5, model.getMaxStockQuantity());
                ps.setDouble(6, model.getAvailQty());
                ps.addBatch();
            }

            ps.executeBatch();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(OrderInsert.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Rewrites the header row of the order; order_type is left as stored, since the type cannot
     * change while rows exist. Method, bank name and slip are filled only when the advance is
     * positive. Example: bank with advance 0 stores three blanks, matching how new orders record
     * no advance.
     */
    private void updateOrder(int orderNo) {
        try {
            SQL sql = new SQL(model);
            ReturnValue rv = new ReturnValue();
            int supplierId = getIdByName("tbl_supplier", "name", txtSupplier.getText());
            PreparedStatement ps1 = dbCon.prepareStatement("UPDATE tbl_order SET date=?, supplier_id=?, adv_payment=?, payment_method=?, bank_name=?, slip_no=?, description=? WHERE order_no= " + orderNo + "");
            ps1.setString(1, String.valueOf(dpkDate.getValue()));
            ps1.setString(2, String.valueOf(supplierId));
            ps1.setDouble(3, (rv.getValuDouble(txtPaid)));
            if (cboPaymentMethod.getSelectionModel().getSelectedItem() == hTrans.trans("cash") && rv.getValuDouble(txtPaid) > 0) {
                ps1.setString(4, hTrans.trans("cash"));
                ps1.setString(5, "");
                ps1.setString(6, "");
            } else if (cboPaymentMethod.getSelectionModel().getSelectedItem() == hTrans.trans("bank") && rv.getValuDouble(txtPaid) > 0) {
                ps1.setString(4, hTrans.trans("bank"));
                ps1.setString(5, txtBankName.getText());
                ps1.setString(6, txtSlipNo.getText());
            } else {
                ps1.setString(4, "");
                ps1.setString(5, "");
                ps1.setString(6, "");
            }
            ps1.setString(7, txtDescription.getText());
            ps1.executeUpdate();
            ps1.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(OrderInsert.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Table cell that shows a Delete button on rows that are not empty. Its action removes the
     * row's model from the cell's own removeSelectedRow list rather than from the table's items.
     */
    private class ButtonCell extends TableCell<OrderInsertModel, Boolean> {

        final JFXButton cellButton = new JFXButton("Delete");
        ObservableList<OrderInsertModel> removeSelectedRow = FXCollections.observableArrayList();

        ButtonCell() {
            cellButton.setOnAction(event -> {
                OrderInsertModel currentPerson = (OrderInsertModel) getTableView().getItems().get(getIndex());
                removeSelectedRow.remove(currentPerson);
            });
        }

        //Display button if the row is not empty
        @Override
        protected void updateItem(Boolean t, boolean empty) {
            super.updateItem(t, empty);
            // Empty rows keep whatever graphic the cell held before, since the graphic is set only
            // for non-empty rows.
            if (!empty) {
                setGraphic(cellButton);
            }
        }
    }
}
