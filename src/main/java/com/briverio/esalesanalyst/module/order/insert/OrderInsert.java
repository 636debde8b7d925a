/*
 * Builds a JavaFX form that creates a purchase order for a supplier, or edits a saved one, and
 * stores it through JDBC queries. The constructor lays out the controls and load wires the
 * autocomplete lists, shortcuts and handlers. In edit mode the caller sets isEdit, orderNo,
 * supplierName and advPayment, and a deferred getOrderDetail then fills the form from tbl_order
 * and tbl_order_detail. Each product line is a row of live controls built by textFieldInsideTable,
 * and its listeners convert units and keep the estimated price summed. Saving validates the fields
 * and checks the advance against the cash register or bank balance. It then writes the order
 * header, the detail rows and a payment entry tagged OC or OB plus the order number; editing
 * matches stored detail rows to table rows by position.
 */
package com.briverio.esalesanalyst.module.order.insert;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXDatePicker;
import com.jfoenix.controls.JFXTextField;
import com.briverio.esalesanalyst.custom.controls.TextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.CalcPriceOrTotal;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.InputRestrict;
import com.briverio.esalesanalyst.helper.LineNumbersCellFactory;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.table.TableSettingsManager;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.product.detail.insert.ProductInsert;
import com.briverio.esalesanalyst.module.supplier.detail.insert.SupplierInsert;
import com.briverio.esalesanalyst.setting.Setting;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.util.Pair;

import one.jpro.platform.treeshowing.TreeShowing;

/**
 * Controls are kept as fields so the autocomplete callbacks, the row listeners and the save
 * routines all read the same instances. Nothing is written to the database until saveRecord runs.
 */
public class OrderInsert {

    //region Declaration
    public final StackPane view;
    /**
     * Left public, like hbxRight and btnClose's container, so a host holding this object can reach
     * the header after construction.
     */
    public Label lblHeader;
    public HBox hbxRight;
    private JFXButton btnClose;

    private JFXDatePicker dpkDate;
    /**
     * Read-only display of the chosen supplier's ledger sum, formatted as an amount. It is filled
     * by the supplier pick, by the add-supplier close handler and by getOrderDetail, and cleared
     * on reset and after a save.
     */
    private JFXTextField txtSupplier,txtSupplierCurrentBal;
    private JFXButton btnAddSupplier;
    /**
     * The order type decides whether picking a supplier fills the table. Only the stock-level type
     * loads that supplier's under-stocked products. The combo is disabled while the table has rows
     * (see load).
     */
    private JFXComboBox<String> cbxOrderType;

    private JFXTextField txtBarcode;
    private JFXButton btnAddProduct;
    /**
     * Each row holds live controls rather than plain values, so validation and the insert and
     * update routines read the text straight from the row's fields.
     */
    private TableView<OrderInsertModel> tblOrder;
    private TableColumn<OrderInsertModel, Integer> clmSerial;
    private TableColumn<OrderInsertModel, Label> clmBarCode;
    private TableColumn<OrderInsertModel, Label> clmProduct;
    private TableColumn<OrderInsertModel, ComboBox<String>> clmUOM;
    private TableColumn<OrderInsertModel, TextField> clmPacking;
    private TableColumn<OrderInsertModel, TextField> clmPurchasePrice;
    private TableColumn<OrderInsertModel, TextField> clmBookedQuantity;
    private TableColumn<OrderInsertModel, Label> clmAvailQty;
    private TableColumn<OrderInsertModel, Label> clmMaxStockQuantity;
    private TableColumn<OrderInsertModel, MaterialDesignIconView> clmAction;

    /**
     * The estimated price is never typed. It is the sum of every row's total, rewritten by the
     * total listeners and the delete handlers in textFieldInsideTable.
     */
    private JFXTextField txtEstimatedPrice, txtPaid;
    private JFXComboBox<String> cboPaymentMethod;
    private JFXTextField txtDescription;

    /**
     * Bank name and slip number are shown only while the bank payment method is selected.
     */
    private HBox hbxBankDetail;
    private JFXTextField txtBankName,txtSlipNo;

    private JFXButton btnSave, btnDiscard;
    //endregion

    public StackPane root;
    /**
     * Edit-mode inputs. The caller sets them after construction. They are first read inside a
     * Platform.runLater in otherVariableAction, so setting them in the same UI event as the
     * constructor is early enough.
     */
    public boolean isEdit;
    public int orderNo;
    public String supplierName;

    /**
     * The close handler hides pane and removes view from root, so the host must assign both before
     * the close button can work. paneForSupplier is the backdrop shown behind the nested supplier
     * and product forms.
     */
    public Pane pane, paneForSupplier;
    /**
     * Each popup is rebuilt by its autofill method. The field is set back to null once its text
     * field stops showing in a scene.
     */
    private JFXAutoCompletePopup<String> productAutoList;
    private JFXAutoCompletePopup<AnchorPane> supplierAutoList, bankAutoList;

    /**
     * Advance already paid on the order being edited. saveRecord subtracts it from the new paid
     * amount before comparing with the available balance, because that earlier amount is already
     * booked in the register or bank statement. It must be set whenever isEdit is true.
     */
    public AtomicReference<Double> advPayment;
    //region Other Classes Object
    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;
    //endregion

    public OrderInsert(Model model) {
        // Every helper shares this model. initUI runs last because it needs hTrans for every label
        // and dbCon for the autocomplete queries run by load.
        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new DbConnection(model);
        view = new StackPane();
        initUI(this.view);
    }

    public StackPane getView() {
        return view;
    }

    private void initUI(StackPane view) {
        //region UI
        view.getStyleClass().add("form-root");
        // Turned on while the form is open and turned off again by the close handler.
        model.setShowDiscardAlert(true);

        VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("full-insert-form");
        //region Header
        HBox hbxHeader = new HBox();
        hbxHeader.getStyleClass().add("hbxHeader");
        lblHeader = new Label(hTrans.trans("mc_order_cm"));
        lblHeader.getStyleClass().add("lblHeader");
        hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);

        btnClose = new JFXButton();
        btnClose.getStyleClass().add("btnCancel");
        HBox hbxImage = new HBox();
        hbxImage.setPrefWidth(35);
        hbxImage.setPrefHeight(35);
        hbxImage.getStyleClass().add("ImgClose");
        btnClose.setGraphic(hbxImage);
        hbxRight.getChildren().add(btnClose);

        hbxHeader.getChildren().addAll(lblHeader, hbxRight);
        //endregion

        VBox vbxContent = new VBox();
        vbxContent.getStyleClass().add("component-spacing");
        VBox.setVgrow(vbxContent, Priority.ALWAYS);

        //region Content
        //region Order Info
        VBox hbxDateOrder = new VBox();
        // On mobile, the date/supplier row and the balance/type row are stacked in this box. On
        // desktop these controls are moved into one row instead.
        hbxDateOrder.getStyleClass().add("field-spacing");
            dpkDate = new JFXDatePicker();
            dpkDate.setPromptText(hTrans.trans("a_date"));

            // The maximum of 150 caps the preferred 200, so the picker settles at 150 wide.
            // cboPaymentMethod below works the same way: preferred 300, shown at 150.
            dpkDate.setPrefWidth(200);
            dpkDate.setMaxWidth(150);
            dpkDate.setMinWidth(150);

            txtSupplier = new JFXTextField();
            txtSupplier.setPromptText(hTrans.trans("a_supplier_name"));
            HBox.setHgrow(txtSupplier, Priority.ALWAYS);

            txtSupplierCurrentBal = new JFXTextField();
            txtSupplierCurrentBal.setPromptText(hTrans.trans("current_balance"));
            txtSupplierCurrentBal.setPrefWidth(100);
            txtSupplierCurrentBal.setMinWidth(100);
            txtSupplierCurrentBal.setMaxWidth(100);
            // The balance is display-only and Tab skips it.
            txtSupplierCurrentBal.setEditable(false);
            txtSupplierCurrentBal.setFocusTraversable(false);

            btnAddSupplier = new JFXButton(hTrans.trans("add_supplier"));
            btnAddSupplier.setFocusTraversable(false);
            btnAddSupplier.getStyleClass().add("bigButton");

            cbxOrderType = new JFXComboBox<>();
            cbxOrderType.setPromptText(hTrans.trans("order_type"));
            // Items are translated labels, so every later check translates the key again instead
            // of comparing fixed text. transToEng turns the label back to English before it is
            // stored.
            cbxOrderType.getItems().addAll(hTrans.trans("stock_level_order"), hTrans.trans("manual_order"));
            cbxOrderType.setValue(hTrans.trans("stock_level_order"));

            // hbxSupplier and hbxdate stay on screen only in the mobile layout. A JavaFX node can
            // have only one parent, so when the desktop branch adds the same controls to its own
            // row, they are removed from these boxes.
            HBox hbxSupplier = new HBox();
            hbxSupplier.setSpacing(5);
            hbxSupplier.getChildren().addAll(txtSupplierCurrentBal, cbxOrderType);

            HBox hbxdate = new HBox();
            hbxdate.setSpacing(5);
            hbxdate.getChildren().addAll(dpkDate, txtSupplier, btnAddSupplier);
        //endregion

        //region Product Info
        HBox hbxProduct = new HBox();
        hbxProduct.getStyleClass().add("field-spacing");

            txtBarcode = new JFXTextField();
            txtBarcode.setPromptText(hTrans.trans("barcode_product_name"));
            HBox.setHgrow(txtBarcode, Priority.ALWAYS);

            btnAddProduct = new JFXButton(hTrans.trans("add_product"));
            btnAddProduct.setFocusTraversable(false);
            btnAddProduct.getStyleClass().add("bigButton");

            hbxProduct.getChildren().addAll(txtBarcode, btnAddProduct);
        //endregion

        //region TableView
        tblOrder = new TableView<>();
        tblOrder.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblOrder.setMinHeight(190);
        // The table menu button lets the user show or hide columns.
        tblOrder.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblOrder, Priority.ALWAYS);
        //region Column Declaration
        clmSerial = new TableColumn<>(hTrans.trans("serial"));
        clmBarCode = new TableColumn<>(hTrans.trans("barcode"));
        clmProduct = new TableColumn<>(hTrans.trans("products_name"));
        clmUOM = new TableColumn<>(hTrans.trans("uom"));
        clmPacking = new TableColumn<>(hTrans.trans("size"));
        clmPurchasePrice = new TableColumn<>(hTrans.trans("purchase_price_item"));
        clmBookedQuantity = new TableColumn<>(hTrans.trans("qty"));
        clmAvailQty = new TableColumn<>(hTrans.trans("avail_qty"));
        clmMaxStockQuantity = new TableColumn<>(hTrans.trans("max_stock_quantity"));
        clmAction = new TableColumn<>(hTrans.trans("action"));
        TableSettingsManager tableSettingsManager = new TableSettingsManager(model);
        // The manager receives the table under the key tblOrder with the columns in this order.
        // Packing comes before UOM here, although UOM is declared first.
        tableSettingsManager.initialize(tblOrder, "tblOrder", Arrays.asList(
                clmSerial,
                clmBarCode,
                clmProduct,
                clmPacking,
                clmUOM,
                clmPurchasePrice,
                clmBookedQuantity,
                clmAvailQty,
                clmMaxStockQuantity,
                clmAction
        ));
        //endregion
        //endregion

        VBox hbxPaidPayment = new VBox();
        hbxPaidPayment.setSpacing(5);
        hbxPaidPayment.getStyleClass().add("field-spacing");

            txtEstimatedPrice = new JFXTextField();
            txtEstimatedPrice.setPromptText(hTrans.trans("estimated_price"));
            txtEstimatedPrice.setEditable(false);
            txtEstimatedPrice.setFocusTraversable(false);

            // Advance paid. load restricts it to decimal input, and saveRecord compares it with
            // the available cash or bank balance.
            txtPaid = new JFXTextField();
            txtPaid.setPromptText(hTrans.trans("advance_paid"));

            cboPaymentMethod = new JFXComboBox<>();
            cboPaymentMethod.setPromptText(hTrans.trans("payment_method"));
            cboPaymentMethod.getItems().addAll(hTrans.trans("cash"), hTrans.trans("bank"));
            // Cash is the default. The listener in otherVariableAction shows the bank fields when
            // bank is chosen.
            cboPaymentMethod.setValue(hTrans.trans("cash"));

            cboPaymentMethod.setPrefWidth(300);
            cboPaymentMethod.setMaxWidth(150);
            cboPaymentMethod.setMinWidth(150);

            txtDescription = new JFXTextField();
            txtDescription.setPromptText(hTrans.trans("description"));

            HBox hbxestimatedpaid = new HBox();
            hbxestimatedpaid.setSpacing(5);
            hbxestimatedpaid.getChildren().addAll(txtEstimatedPrice, txtPaid);

            HBox hbxDes = new HBox();
            hbxDes.setSpacing(5);
            hbxDes.getChildren().addAll(cboPaymentMethod, txtDescription);
            hbxPaidPayment.getChildren().addAll(hbxestimatedpaid, hbxDes);

        hbxBankDetail = new HBox();
        hbxBankDetail.getStyleClass().add("field-spacing");
        hbxBankDetail.setVisible(false);
        // Binding managed to visible means the hidden bank box takes no layout space.
        hbxBankDetail.managedProperty().bind(hbxBankDetail.visibleProperty());

            txtBankName = new JFXTextField();
            txtBankName.setPromptText(hTrans.trans("a_bank_name"));
            HBox.setHgrow(txtBankName, Priority.ALWAYS);

            txtSlipNo = new JFXTextField();
            txtSlipNo.setPromptText(hTrans.trans("slip_no"));
            HBox.setHgrow(txtSlipNo, Priority.ALWAYS);
        hbxBankDetail.getChildren().addAll(txtBankName,txtSlipNo);


        HBox hbxFooter = new HBox();
        hbxFooter.getStyleClass().add("hbxRight");
            btnSave = new JFXButton(hTrans.trans("save"));
            // The reset button acts as the discard action; its handler and shortcut are wired in
            // load and otherVariableAction.
            btnDiscard = new JFXButton(hTrans.trans("reset"));
        hbxFooter.getChildren().addAll(btnSave, btnDiscard);
        //endregion

        paneForSupplier = new Pane();
        paneForSupplier.getStyleClass().add("back-pane");
        // Hidden until a nested supplier or product form is opened over this one.
        paneForSupplier.setVisible(false);

        // Desktop puts date, supplier, balance, add-supplier and type on one row, and all four
        // payment fields on another. Adding these controls here moves them out of the mobile boxes
        // built above.
        if (Setting.DESKTOP_RUN()) {
            HBox hbxdateSuplier = new HBox();
            hbxdateSuplier.setSpacing(10);
            hbxdateSuplier.getChildren().addAll(dpkDate, txtSupplier, txtSupplierCurrentBal, btnAddSupplier, cbxOrderType);

            HBox.setHgrow(txtBarcode, Priority.ALWAYS);
            HBox.setHgrow(txtEstimatedPrice, Priority.ALWAYS);
            HBox.setHgrow(txtPaid, Priority.ALWAYS);
            HBox.setHgrow(txtDescription, Priority.ALWAYS);
            HBox hbxpaidPayment = new HBox();
            hbxpaidPayment.setSpacing(10);
            hbxpaidPayment.getChildren().addAll(txtEstimatedPrice, txtPaid, cboPaymentMethod, txtDescription);

            vbxContent.getChildren().addAll(hbxdateSuplier, hbxProduct, tblOrder, hbxpaidPayment, hbxBankDetail, hbxFooter);
        } else {
            //region For Mobile

            hbxDateOrder.getChildren().addAll(hbxdate, hbxSupplier);

            // Two layouts are passed. Each clears vbxContent and re-adds the same shared nodes.
            // The first wraps the estimated/paid row and the method/description row in one HBox.
            // The second stacks them and lets the type combo grow.
            PlatformSpecific.runOnOrientationChanged(() -> {
                vbxContent.getChildren().clear();
                HBox hbxPadidDes = new HBox();
                hbxPadidDes.getChildren().addAll(hbxestimatedpaid, hbxDes);
                vbxContent.getChildren().addAll(hbxDateOrder, hbxProduct, tblOrder, hbxPadidDes, hbxBankDetail, hbxFooter);
            }, () -> {
                vbxContent.getChildren().clear();
                HBox.setHgrow(cbxOrderType, Priority.ALWAYS);
                vbxContent.getChildren().addAll(hbxDateOrder, hbxProduct, tblOrder, hbxestimatedpaid, hbxDes, hbxBankDetail, hbxFooter);
            });
            //endregion
        }

        vbxMain.getChildren().addAll(hbxHeader, vbxContent);

        // paneForSupplier is added after the form so it sits on top of it. Nested forms added to
        // view later sit above the backdrop.
        view.getChildren().addAll(vbxMain, paneForSupplier);
        //endregion

        load();
    }

    /**
     * Builds the product, supplier and bank suggestion lists, wires the field handlers and binds
     * the save, discard and close shortcuts to this form's buttons.
     */
    private void load() {
        productAutoFill();
        supplierAutoFill();
        bankAutoFill();
        otherVariableAction();
        hView.buttonShortcut(btnSave, null, null, null, btnDiscard, btnClose);

        InputRestrict input = new InputRestrict();
        input.setFloatingPointValidation(txtPaid);

        // Locks the order type as soon as any row exists, so rows created for one type cannot end
        // up under the other. Clearing the table unlocks it.
        tblOrder.getItems().addListener((InvalidationListener) observable -> cbxOrderType.setDisable(tblOrder.getItems().size() > 0));
    }

    /**
     * Rebuilds the product popup from every tbl_product row. It runs again after the nested
     * product form closes, so a product saved there can be searched at once.
     */
    private void productAutoFill() {
        SQL sql=new SQL(model);
        if(productAutoList != null) {
            productAutoList.getSuggestions().clear();
            productAutoList = null;
        }
        productAutoList = new JFXAutoCompletePopup<>();
        ArrayList<String> list = new ArrayList<>();
        String qry = "SELECT p_name, barcode FROM tbl_product";
        try(Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            while (rs.next()) {
                // Each suggestion is the product name, a separator mark, a line break and then the
                // barcode. The pick handler splits on that mark.
                String productAndBarcode = rs.getString("p_name") + "ˑ\n" + rs.getString("barcode");
                list.add(productAndBarcode);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // Two callbacks are given. The first turns the chosen text into a table row. The second,
        // deferred with runLater, selects the last row and focuses its quantity field.
        sql.setAutoList(txtBarcode, list, productAutoList, () -> {
            // Keep only the barcode part of the chosen "name ˑ barcode" suggestion
            String text = txtBarcode.getText();
            // The loop leaves the last split part in the field, which is the line break plus the
            // barcode. A JavaFX TextField strips line breaks from text it is given, so only the
            // barcode remains. Text without the mark stays as typed.
            String[] textParts = text.split("ˑ");
            for (String textPart : textParts) {
                txtBarcode.setText(textPart);
            }
            // Looks the product up by exact barcode. The unit is a LEFT JOIN, so a product without
            // a unit still matches, with a null unit name.
            String qry1 = "SELECT p.id, p.p_name, u.category_name AS uom, p.size FROM tbl_product AS p LEFT JOIN tbl_uom AS u ON p.uom = u.id " +
                    "Where p.barcode = " + sql.getPString(txtBarcode);
            try(Connection con1 = dbCon.getConnection()) {
                ResultSet rs1 = dbCon.csExecuteQuery(con1, qry1);
                if (rs1.next()) {
                    // compareBarcode clears the field and returns false when the barcode is
                    // already in the table. The same product is therefore never added twice, and
                    // no message is shown.
                    if (compareBarcode()) {
                        // Price and quantity are passed as zero placeholders. With editOrAdd
                        // false, textFieldInsideTable fetches the latest purchase price and the
                        // current stock itself.
                        textFieldInsideTable(txtBarcode.getText(), rs1.getString(2), rs1.getString(3), rs1.getInt(4), rs1.getInt(1), 0, 0, false, false);
                        txtBarcode.clear();
                    }
                } else {
                    // An unknown barcode clears the field and shows an error alert.
                    txtBarcode.clear();
                    alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("is_product_not_exit"));
                }
            } catch (SQLException ex1) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex1);
            }
        }, () -> Platform.runLater(() -> {
            // Runs after the row is added. It selects the last row and focuses each selected row's
            // quantity field. This also happens when the barcode was a duplicate, so focus lands
            // on the existing last row.
            tblOrder.getSelectionModel().selectLast();
            ObservableList<OrderInsertModel> selected = tblOrder.getSelectionModel().getSelectedItems();
            for (OrderInsertModel model : selected) {
                model.getBookedQuantity().requestFocus();
            }
        }));

        // Drops the popup reference once the field is no longer in a showing scene tree. The next
        // autofill call builds a fresh popup.
        TreeShowing.treeShowing(txtBarcode).addListener((observable, oldValue, showing) -> {
            if(!showing) {
                productAutoList = null;
            }
        });
    }

    /**
     * Lists every supplier with the sum of its ledger amounts. The LEFT JOIN keeps suppliers that
     * have no ledger rows, and their NULL sum reads as 0 through getDouble.
     */
    private void supplierAutoFill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        if (supplierAutoList != null) {
            supplierAutoList.getSuggestions().clear();
            supplierAutoList = null;
        }
        supplierAutoList = new JFXAutoCompletePopup<>();
        try(Connection con = dbCon.getConnection()) {
            ArrayList<AnchorPane> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT name, SUM(sl.amount) AS amount FROM tbl_supplier AS s LEFT JOIN tbl_supplier_ledger AS sl " +
                    "ON s.id = sl.supplier_id GROUP BY s.name");
            while (rs.next()) {
                Text lblProduct = new Text(rs.getString("name"));
                Text lblQty = new Text("[Bal " + formatter.getAmtVal(rs.getDouble("amount")).toPlainString() + "]");
                list.add(sql.getListItem(lblProduct, lblQty));
            }
            // Picking a supplier only does work for a stock-level order. The table is then
            // replaced with that supplier's linked products that are below maximum stock, and the
            // balance field is refreshed. A manual order leaves both the table and the balance
            // untouched.
            sql.setAutoList1(txtSupplier, list, supplierAutoList, () -> {
                if (cbxOrderType.getSelectionModel().getSelectedItem().equals(hTrans.trans("stock_level_order"))) {
                    // Clearing first means that switching suppliers replaces the suggested rows
                    // instead of adding to them.
                    tblOrder.getItems().clear();
                    // The supplier id is resolved by exact name from the text the pick left in
                    // txtSupplier.
                    int supplierId = sql.getEntityId("tbl_supplier", " name = " + sql.getPString(txtSupplier));
                    try(Connection con1 = dbCon.getConnection()) {
                        // The INNER JOINs drop products that have no unit or are not linked to
                        // this supplier. p.qty < p.max_quantity keeps only products below their
                        // maximum stock.
                        ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT p.id, p_name, u.category_name AS uom, barcode, p.size FROM tbl_product AS p " +
                                "INNER JOIN tbl_supplier_product AS sp ON p.id = sp.product_id INNER JOIN tbl_uom AS u ON p.uom = u.id WHERE sp.supplier_id = '" + supplierId + "' AND " +
                                "p.qty < p.max_quantity");
                        while (rs1.next()) {
                            // isSelectSupplier true makes textFieldInsideTable prefill the
                            // quantity with the shortfall to maximum stock.
                            textFieldInsideTable(rs1.getString(4), rs1.getString(2), rs1.getString(3), rs1.getInt(5), rs1.getInt(1), 0, 0, false, true);
                        }
                    } catch (SQLException ex1) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex1);
                    }
                    try(Connection con1 = dbCon.getConnection()) {
                        // An aggregate without GROUP BY returns one row even when no supplier has
                        // this name. In that case the NULL sum reads as 0 and is shown as a zero
                        // balance.
                        ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT SUM(sl.amount) AS amount FROM tbl_supplier AS s LEFT JOIN tbl_supplier_ledger AS sl " +
                                "ON s.id = sl.supplier_id WHERE s.name = " + sql.getPString(txtSupplier));
                        if (rs1.next()) {
                            txtSupplierCurrentBal.setText(formatter.getAmtVal(rs1.getDouble("amount")).toPlainString());
                        } else {
                            txtSupplierCurrentBal.clear();
                        }
                    } catch (SQLException ex1) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex1);
                    }
                }
            }, null);

            TreeShowing.treeShowing(txtSupplier).addListener((observable, oldValue, showing) -> {
                if (!showing) {
                    supplierAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Lists banks with the total of payment_in minus payment_out. The INNER JOIN leaves out banks
     * that have no statement rows yet. The balance is formatted with the quantity formatter, and
     * no pick callbacks are passed.
     */
    private void bankAutoFill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        if (bankAutoList != null) {
            bankAutoList.getSuggestions().clear();
            bankAutoList = null;
        }
        bankAutoList = new JFXAutoCompletePopup<>();
        try(Connection con = dbCon.getConnection()) {
            ArrayList<AnchorPane> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT bank_name, SUM(payment_in) - SUM(payment_out) AS total " +
                    "FROM tbl_bank AS b INNER JOIN tbl_bank_statement AS bs ON bs.bank_name = b.id " +
                    "GROUP BY bank_name");
            while (rs.next()) {
                Text lblProduct = new Text(rs.getString("bank_name"));
                Text lblQty = new Text("[Bal " + formatter.getQtyVal(rs.getDouble("total")).toPlainString() + "]");
                list.add(sql.getListItem(lblProduct, lblQty));
            }
            sql.setAutoList1(txtBankName, list, bankAutoList, null, null);

            TreeShowing.treeShowing(txtBankName).addListener((observable, oldValue, showing) -> {
                if (!showing) {
                    bankAutoList = null;
                }
            });

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void otherVariableAction() {
        // A value matching neither translated label, such as null, leaves the bank box as it was.
        cboPaymentMethod.valueProperty().addListener(event -> {
            if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
                hbxBankDetail.setVisible(false);
            } else if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))) {
                hbxBankDetail.setVisible(true);
            }
        });
        // Closing turns off the discard alert, hides the host's backdrop pane, removes this view
        // from root and clears every shortcut. pane and root must have been assigned by the host
        // beforehand.
        btnClose.setOnAction(event -> {
            model.setShowDiscardAlert(false);
            pane.setVisible(false);
            root.getChildren().removeAll(view);
            hView.buttonShortcut(null, null, null, null, null, null);
        });
        SQL sql = new SQL(model);

        sql.configDatePicker(dpkDate);

        Func fn = new Func(model);
        fn.showDateOnClicked(dpkDate);
        // The date defaults to today. Reset puts it back to today.
        dpkDate.setValue(LocalDate.now());

        btnSave.setOnAction(event -> saveRecord());
        //region Discard
        btnDiscard.setOnAction(event -> {
            // Reset returns every field to its default. For an edited order, getOrderDetail then
            // reloads the saved data, so reset goes back to the stored order rather than to a
            // blank form.
            dpkDate.setValue(LocalDate.now());
            txtSupplier.clear();
            txtSupplierCurrentBal.clear();
            txtBarcode.clear();
            tblOrder.getItems().clear();
            txtPaid.clear();
            txtEstimatedPrice.clear();
            cbxOrderType.setValue(hTrans.trans("stock_level_order"));
            cboPaymentMethod.setValue(hTrans.trans("cash"));
            hbxBankDetail.setVisible(false);
            txtDescription.clear();
            txtBankName.clear();
            txtSlipNo.clear();
            txtSupplier.requestFocus();
            if (isEdit) {
                getOrderDetail(orderNo);
            }
        });
        //endregion

        //region Button Add Supplier
        btnAddSupplier.setOnAction(event -> {
            // Opens SupplierInsert inside this view over the backdrop and hands it this form's
            // supplier field. Its close button is overridden so that closing also rebuilds the
            // supplier list and rereads the balance for the current supplier text.
            Formatter formatter = new Formatter();
            paneForSupplier.setVisible(true);
            SupplierInsert supplier = new SupplierInsert(model);
            view.getChildren().add(supplier.getView());
            supplier.root = view;
            supplier.pane = paneForSupplier;
            supplier.statusForm = true;
            supplier.view.setStyle("-fx-background-color:transparent");
            supplier.hbxRight.setVisible(true);
            supplier.btnClose.setVisible(true);
            supplier.txtPurchaseSupplier = txtSupplier;
            supplier.btnClose.setOnAction(event1 -> {
                paneForSupplier.setVisible(false);
                view.getChildren().remove(supplier.getView());
                // Rebuilding the popup picks up a supplier saved in the nested form.
                supplierAutoFill();
                // Rebinds the save, discard and close shortcuts to this form's buttons once the
                // nested form is gone.
                hView.buttonShortcut(btnSave, null, null, null, btnDiscard, btnClose);
                try(Connection con1 = dbCon.getConnection()) {
                    ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT SUM(sl.amount) AS amount FROM tbl_supplier AS s LEFT JOIN tbl_supplier_ledger AS sl " +
                            "ON s.id = sl.supplier_id WHERE s.name = " + sql.getPString(txtSupplier));
                    if (rs1.next()) {
                        txtSupplierCurrentBal.setText(formatter.getAmtVal(rs1.getDouble("amount")).toPlainString());
                    } else {
                        txtSupplierCurrentBal.clear();
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            });
        });
        //endregion

        //region Button Add Product
        btnAddProduct.setOnAction(event -> {
            // Same pattern for products. When the nested form closes, the product popup is rebuilt
            // so a product saved there can be scanned or searched right away.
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
        //endregion

        Platform.runLater(() -> {
            // Deferred so the caller can set isEdit, orderNo, supplierName and advPayment after
            // the constructor returns. In edit mode, focus moves on to the barcode field and the
            // saved order is loaded into the form.
            txtSupplier.requestFocus();
            if (isEdit) {
                txtBarcode.requestFocus();
                getOrderDetail(orderNo);
            }
        });
    }

    //region Collections
    private boolean compareBarcode() {
        // Scans the table rows for an exact barcode match. On the first match it clears txtBarcode
        // and returns false. Otherwise, including with an empty table, it returns true.
        boolean compareItems = true;
        int as = tblOrder.getItems().size();
        String ItemName = txtBarcode.getText();
        for (int i = 0; i < as; i++) {
            OrderInsertModel model = tblOrder.getItems().get(i);
            String Item = model.getBarCode().getText();
            if (ItemName.equals(Item)) {
                compareItems = false;
                txtBarcode.clear();
                break;
            }
        }
        return compareItems;
    }

    /**
     * Builds one table row of live controls for a product and appends it. editOrAdd true means the
     * row comes from a saved order, so in edit mode the stored price, quantity and availability
     * snapshot are used; otherwise the latest purchase price and current stock are queried.
     * isSelectSupplier true, with a stock-level order, fills the quantity with the shortfall to
     * maximum. packing is the product's size and drives the unit conversion.
     */
    private void textFieldInsideTable(String barcode, String pName, String uom, int packing, int productId,
                                      double purPrice, double qty, boolean editOrAdd, boolean isSelectSupplier) {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        ReturnValue rv = new ReturnValue();
        //region Table
        ObservableList<OrderInsertModel> sel = tblOrder.getSelectionModel().getTableView().getItems();
        Label lblBarcode = new Label(barcode);
        Label lblItemName = new Label(pName);
        //region UOM
        ComboBox<String> cbxUom = new ComboBox<>();
        // Loads the product's base and secondary unit names as choices before the initial unit is
        // set below.
        getProductUom(productId, cbxUom);

        //endregion

        TextField txtPacking = new TextField();
        TextField txtQuantity = new TextField();

        TextField txtPurchasePrice = new TextField();
        TextField txtTotalAmt = new TextField();
        Label lblAvailQty = new Label();
        Label lblMaxQty = new Label();

        MaterialDesignIconView btnDelete = new MaterialDesignIconView(MaterialDesignIcon.DELETE_FOREVER);

        // The price helper is given the row's price, quantity and total fields. txtTotalAmt's
        // listener further down turns any change in that total into a new estimated price.
        new CalcPriceOrTotal(txtPurchasePrice, txtQuantity, txtTotalAmt).applyPriceListener();
        if (isEdit && editOrAdd) {
            txtPurchasePrice.setText(formatter.getAmtVal(purPrice).toPlainString());
            txtQuantity.setText(formatter.getQtyVal(qty).toPlainString());
        } else {
            // Takes the latest purchase price from stock rows of the purchase-type kinds with a
            // non-null price, newest by date and then by id. If there is no such row, the price
            // stays empty.
            try(Connection con = dbCon.getConnection()) {
                ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT pur_price FROM tbl_stock AS s " +
                        "WHERE product_id = '" + productId + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') AND pur_price IS NOT Null " +
                        "ORDER BY date DESC, id DESC LIMIT 1");
                if (rs1.next()) {
                    txtPurchasePrice.setText(formatter.getAmtVal(rs1.getDouble("pur_price")).toPlainString());
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }

        if (!(isEdit && editOrAdd)) {
            // For new rows, current stock and maximum come from the product itself.
            try(Connection con = dbCon.getConnection()) {
                ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT qty, max_quantity FROM tbl_product WHERE id = " + productId);
                if (rs1.next()) {
                    lblAvailQty.setText(formatter.getQtyVal(rs1.getDouble("qty")).toPlainString());
                    lblMaxQty.setText(formatter.getQtyVal(rs1.getDouble("max_quantity")).toPlainString());
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
            // Example: a maximum of 50 with 12 available gives a quantity of 38, formatted without
            // decimals.
            if (cbxOrderType.getSelectionModel().getSelectedItem().equals(hTrans.trans("stock_level_order")) && isSelectSupplier) {
                txtQuantity.setText(formatter.getValWithoutDecimal(rv.getValueDouble(lblMaxQty.getText()) -
                        rv.getValueDouble(lblAvailQty.getText())).toPlainString());
            }
        } else {
            // Edited rows show the availability and maximum stored on the detail row, not today's
            // stock.
            try(Connection con = dbCon.getConnection()) {
                ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT avail_qty, max_quantity FROM tbl_order_detail WHERE order_no = " + orderNo +
                        " AND product_id = '" + productId + "'");
                if (rs1.next()) {
                    lblAvailQty.setText(formatter.getQtyVal(rs1.getDouble("avail_qty")).toPlainString());
                    lblMaxQty.setText(formatter.getQtyVal(rs1.getDouble("max_quantity")).toPlainString());
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
        // Writes the stored quantity for an edited row.
        if (isEdit && editOrAdd) {
            txtQuantity.setText(formatter.getQtyVal(qty).toPlainString());
        }

        //region Packing
        AtomicInteger change = new AtomicInteger();
        // change records whether packing has changed before. In edit mode, the first change,
        // caused by loading the row's unit, is skipped so stored figures are not converted a
        // second time.
        txtPacking.textProperty().addListener((observable, oldValue, newValue) -> {
            // New-order conversion. A packing of 1 or less multiplies availability, maximum and
            // quantity by the size and divides the price by it. A larger packing divides them by
            // the packing and multiplies the price. Example with size 12: packing 12 turns
            // available 120 into 10, maximum 240 into 20, price 5 into 60 and quantity 60 into 5.
            // Switching back to 1 restores 120, 240, 5 and 60.
            if (!isEdit) {
                if (rv.getValueDouble(txtPacking) <= 1) {
                    lblAvailQty.setText(formatter.getQtyVal(rv.getValueDouble(lblAvailQty.getText()) * packing).toPlainString());
                    lblMaxQty.setText(formatter.getQtyVal(rv.getValueDouble(lblMaxQty.getText()) * packing).toPlainString());
                    txtPurchasePrice.setText(formatter.getAmtVal(rv.getValueDouble(txtPurchasePrice) / packing).toPlainString());
                    txtQuantity.setText(formatter.getAmtVal(rv.getValueDouble(txtQuantity) * packing).toPlainString());
                } else {
                    lblAvailQty.setText(formatter.getQtyVal(rv.getValueDouble(lblAvailQty.getText()) / rv.getValueDouble(txtPacking)).toPlainString());
                    lblMaxQty.setText(formatter.getQtyVal(rv.getValueDouble(lblMaxQty.getText()) / rv.getValueDouble(txtPacking)).toPlainString());
                    txtPurchasePrice.setText(formatter.getAmtVal(rv.getValueDouble(txtPurchasePrice) * rv.getValueDouble(txtPacking)).toPlainString());
                    txtQuantity.setText(formatter.getValWithoutDecimal(rv.getValueDouble(txtQuantity) / rv.getValueDouble(txtPacking)).toPlainString());
                }
            } else if (change.get() >= 1) {
                // Edit-mode conversion after the first change. The size is looked up by product
                // name and barcode, then the same multiply-or-divide rule is applied. The trigger
                // here is text exactly equal to "1" rather than a value of 1 or less.
                String size = "";
                try(Connection con = dbCon.getConnection()) {
                    ResultSet rs2 = dbCon.csExecuteQuery(con, "SELECT size FROM tbl_product WHERE p_name = " + sql.getPString(lblItemName)
                            + " AND barcode = " + sql.getPString(lblBarcode));
                    if (rs2.next()) {
                        size = rs2.getString("size");
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                if (txtPacking.getText().equals("1")) {
                    lblAvailQty.setText(formatter.getQtyVal(rv.getValueDouble(lblAvailQty.getText()) * rv.getValueDouble(size)).toPlainString());
                    lblMaxQty.setText(formatter.getQtyVal(rv.getValueDouble(lblMaxQty.getText()) * rv.getValueDouble(size)).toPlainString());
                    txtPurchasePrice.setText(formatter.getAmtVal(rv.getValueDouble(txtPurchasePrice) / rv.getValueDouble(size)).toPlainString());
                    txtQuantity.setText(formatter.getAmtVal(rv.getValueDouble(txtQuantity) * rv.getValueDouble(size)).toPlainString());
                } else {
                    lblAvailQty.setText(formatter.getQtyVal(rv.getValueDouble(lblAvailQty.getText()) / rv.getValueDouble(txtPacking)).toPlainString());
                    lblMaxQty.setText(formatter.getQtyVal(rv.getValueDouble(lblMaxQty.getText()) / rv.getValueDouble(txtPacking)).toPlainString());
                    txtPurchasePrice.setText(formatter.getAmtVal(rv.getValueDouble(txtPurchasePrice) * rv.getValueDouble(txtPacking)).toPlainString());
                    txtQuantity.setText(formatter.getAmtVal(rv.getValueDouble(txtQuantity) / rv.getValueDouble(txtPacking)).toPlainString());
                }
            }
            change.set(1);
        });
        //endregion

        //region UOM
        cbxUom.valueProperty().addListener((observable, oldValue, newValue) -> {
            // Choosing a unit sets packing to the product's size when the chosen unit is its base
            // unit, or to 1 otherwise. The field is made non-editable either way, so packing
            // follows the unit choice, and the text change fires the packing listener above.
            int uomId = sql.getEntityId("tbl_uom", " category_name = " + sql.getPString(cbxUom.getSelectionModel().getSelectedItem()));
            try(Connection con1 = dbCon.getConnection()) {
                ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT size FROM tbl_product WHERE uom = " + uomId + " AND id = " + productId);
                if (rs1.next()) {
                    txtPacking.setEditable(false);
                    txtPacking.setText(rs1.getString("size"));
                } else {
                    txtPacking.setEditable(false);
                    txtPacking.setText("1");
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        });
        // Setting the initial unit fires the listener once. That fills packing and, for a new
        // order, converts the row's figures into that unit.
        cbxUom.setValue(uom);

        //endregion
        txtTotalAmt.textProperty().addListener((observable, oldValue, newValue) -> {
            // Sums every row's total into the estimated price. The write sits inside the loop, so
            // the last pass leaves the full sum. An empty table leaves the field unchanged.
            double TotalAmount1 = 0.0;
            ObservableList<OrderInsertModel> sel2 = tblOrder.getSelectionModel().getTableView().getItems();
            for (OrderInsertModel model1 : sel2) {
                TotalAmount1 += rv.getValueDouble(model1.getTotalAmt().getText());
                txtEstimatedPrice.setText(formatter.getAmtVal(TotalAmount1).toPlainString());
            }
        });
        Func fn = new Func(model);
        fn.switchFocus(tblOrder, txtBarcode, null, txtQuantity, txtPurchasePrice, txtQuantity);
        //endregion

        sel.add(new OrderInsertModel(productId, lblBarcode, lblItemName, cbxUom, txtPacking, txtPurchasePrice, txtQuantity, lblAvailQty, lblMaxQty, txtTotalAmt, btnDelete));
        // sel is already the table's item list, so the row is in the table before this call.
        tblOrder.setItems(sel);

        // Price and quantity accept decimal input. Packing only takes numeric key presses, though
        // the unit listener normally sets it.
        InputRestrict input = new InputRestrict();
        input.setFloatingPointValidation(txtQuantity);
        input.setFloatingPointValidation(txtPurchasePrice);
        txtPacking.addEventFilter(KeyEvent.KEY_TYPED, input.numeric_validation());

        //region TextField Focus Events
        fn.focusChangeOnTextFieldClick(txtPurchasePrice, tblOrder, "getPurchasePrice");
        fn.focusChangeOnTextFieldClick(txtQuantity, tblOrder, "getBookedQuantity");
        //endregion

        //region Cursor Smooth Scroll
        fn.cursorSmoothScroll(tblOrder);
        //endregion

        //region Column Classes
        clmSerial.setCellFactory(new LineNumbersCellFactory<>());
        // Each column is bound to the row model's control by property name. These factories are
        // reassigned on every row added, with the same result each time.
        clmBarCode.setCellValueFactory(new PropertyValueFactory<>("barCode"));
        clmProduct.setCellValueFactory(new PropertyValueFactory<>("product"));
        clmUOM.setCellValueFactory(new PropertyValueFactory<>("uom"));
        clmPacking.setCellValueFactory(new PropertyValueFactory<>("packing"));
        clmPurchasePrice.setCellValueFactory(new PropertyValueFactory<>("purchasePrice"));
        clmBookedQuantity.setCellValueFactory(new PropertyValueFactory<>("bookedQuantity"));
        clmAvailQty.setCellValueFactory(new PropertyValueFactory<>("availQty"));
        clmMaxStockQuantity.setCellValueFactory(new PropertyValueFactory<>("maxStockQuantity"));
        clmAction.setCellValueFactory(new PropertyValueFactory<>("action"));
        //endregion
        btnDelete.setOnMouseClicked(event -> {
            // The delete icon removes the selected row and recomputes the estimated price over the
            // remaining rows. With no rows left, the total is 0, formatted.
            int selRow = tblOrder.getSelectionModel().getSelectedIndex();
            tblOrder.getItems().remove(selRow);

            double totalAmountForDelete = 0;
            int as = tblOrder.getItems().size();
            for (int i = 0; i < as; i++) {
                OrderInsertModel model = tblOrder.getItems().get(i);
                totalAmountForDelete += rv.getValueDouble(model.getTotalAmt().getText());
            }
            txtEstimatedPrice.setText(formatter.getAmtVal(totalAmountForDelete).toPlainString());
        });
        fn.deleteTableRow(tblOrder, () -> {
            // Keyboard delete does the same, but returns early when no row is selected.
            int selRow = tblOrder.getSelectionModel().getSelectedIndex();
            if (selRow < 0) {
                return;
            }
            tblOrder.getItems().remove(selRow);

            double totalAmountForDelete = 0;
            int as = tblOrder.getItems().size();
            for (int i = 0; i < as; i++) {
                OrderInsertModel model = tblOrder.getItems().get(i);
                totalAmountForDelete += rv.getValueDouble(model.getTotalAmt().getText());
            }
            txtEstimatedPrice.setText(formatter.getAmtVal(totalAmountForDelete).toPlainString());
        });

        if (!editOrAdd) {
            // Each row added outside edit loading registers another listener. Every listener
            // scrolls the table to the last row when items are added.
            tblOrder.getItems().addListener((ListChangeListener<OrderInsertModel>) c -> {
                int  i = 0;
                c.next();
                if (c.wasAdded()) {
                    i = tblOrder.getItems().size();
                    if (i > 0) {
                        tblOrder.scrollTo(i - 1);
                    }
                }
            });
        }
        // Brings the estimated price up to date for the rows present now, including this new one.
        double TotalAmount1 = 0.0;
        ObservableList<OrderInsertModel> sel2 = tblOrder.getSelectionModel().getTableView().getItems();
        for (OrderInsertModel model1 : sel2) {
            TotalAmount1 += rv.getValueDouble(model1.getTotalAmt().getText());
            txtEstimatedPrice.setText(formatter.getAmtVal(TotalAmount1).toPlainString());
        }
    }
    //endregion

    //region SAVE CLAUSE
    private void saveRecord() {
        // Runs only after validation passes, and then only if the supplier exists by exact name.
        // New orders and edits each branch on the payment method, check the advance against the
        // cash or bank balance, and write only when the balance covers it.
        if (isNotFieldsEmpty()) {
            try {
                SQL sql = new SQL(model);
                ReturnValue rv = new ReturnValue();
                if (isSupplierExit()) {
                    int supplierId = sql.getEntityId("tbl_supplier", "name =" + sql.getPString(txtSupplier));
                    if (!isEdit) {
                        if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
                            // Available cash is payment_in minus payment_out summed over the whole
                            // cash register. Example: in 500 and out 200 give 300. A paid amount
                            // of 350 is refused, and the message shows the raw double 300.0.
                            double paymentIn = 0, paymentOut = 0;
                            try(Connection con = dbCon.getConnection()) {
                                ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_cash_register");
                                while (rs1.next()) {
                                    paymentIn += rs1.getDouble("payment_in");
                                    paymentOut += rs1.getDouble("payment_out");
                                }
                                rs1.close();
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                            double cashIn = paymentIn - paymentOut;
                            if (rv.getValueDouble(txtPaid) > cashIn) {
                                // Any language other than English gets the alert through
                                // showErrorAlertUrdu, with the balance embedded in its fixed text.
                                if ("English".equals(model.getLanguageName())) {
                                    alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + cashIn + " cash  available");
                                } else {
                                    alerts.showErrorAlertUrdu("", "صرف '" + cashIn + "' رقم موجود ہے");
                                }
                            } else {
                                // The next order number comes from getIncId on tbl_order.order_no.
                                // Detail rows are written before the header, every row from index
                                // 0.
                                int orderNo = sql.getIncId("tbl_order", "order_no");

                                saveOrderDetail(orderNo,0);
                                PreparedStatement ps1;
                                ps1 = dbCon.prepareStatement("INSERT INTO tbl_order(" +
                                        " date, order_no, supplier_id, adv_payment, payment_method, bank_name, slip_no, description, order_type)VALUES ( ?,?,?,?,?,?,?,?,?)");
                                ps1.setString(1, String.valueOf(dpkDate.getValue()));
                                ps1.setInt(2, orderNo);
                                ps1.setString(3, String.valueOf(supplierId));
                                ps1.setDouble(4, rv.getValueDouble(txtPaid));
                                // The method is stored as Cash only for a positive advance. Zero
                                // or empty stores an empty string, which getOrderDetail reads back
                                // as cash.
                                if (!txtPaid.getText().isEmpty() && !(rv.getValueDouble(txtPaid) <= 0)) {
                                    ps1.setString(5, "Cash");
                                } else {
                                    ps1.setString(5, "");
                                }
                                ps1.setString(6, "");
                                ps1.setString(7, "");
                                ps1.setString(8, txtDescription.getText());
                                // The order type label is stored in English so it can be
                                // translated back when the order is loaded.
                                ps1.setString(9, hTrans.transToEng(cbxOrderType.getSelectionModel().getSelectedItem()));
                                ps1.executeUpdate();
                                ps1.getConnection().close();

                                // A register entry tagged OC plus the order number is written only
                                // for a positive advance. editOrder later finds it by that tag.
                                if (!txtPaid.getText().isEmpty() && rv.getValueDouble(txtPaid) > 0) {
                                    cashRegister(orderNo);
                                }

                                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                                txtSupplier.clear();
                                txtSupplierCurrentBal.clear();
                                txtBarcode.clear();
                                tblOrder.getItems().clear();
                                txtPaid.clear();
                                txtEstimatedPrice.clear();
                                cboPaymentMethod.setValue(hTrans.trans("cash"));
                                txtDescription.clear();
                                txtBankName.clear();
                                hbxBankDetail.setVisible(false);
                                txtSlipNo.clear();
                                txtSupplier.requestFocus();
                                // Rebuilds the supplier and bank suggestions and fires the shared
                                // refresh button after the form is cleared.
                                supplierAutoFill();
                                bankAutoFill();
                                model.getBtnRefresh().fire();
                            }
                        } else if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))) {
                            // A bank payment needs a tbl_bank row with this exact name; otherwise
                            // a bank-not-found error stops the save. The balance sums that bank's
                            // statement rows.
                            double paymentInBank = 0, paymentOutBank = 0;
                            try(Connection con = dbCon.getConnection()) {
                                ResultSet rs2 = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_bank WHERE bank_name=" + sql.getPString(txtBankName));
                                if (rs2.next()) {
                                    try(Connection con1 = dbCon.getConnection()) {
                                        ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT * FROM tbl_bank_statement,tbl_bank " +
                                                "WHERE tbl_bank_statement.bank_name=tbl_bank.id AND tbl_bank.bank_name=" + sql.getPString(txtBankName));
                                        while (rs1.next()) {
                                            paymentInBank += rs1.getDouble("payment_in");
                                            paymentOutBank += rs1.getDouble("payment_out");
                                        }
                                    } catch (SQLException ex) {
                                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                    }

                                    double cashInBank = paymentInBank - paymentOutBank;
                                    if (rv.getValueDouble(txtPaid) > cashInBank) {
                                        if ("English".equals(model.getLanguageName())) {
                                            alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + cashInBank + " cash in bank available");
                                        } else {
                                            alerts.showErrorAlertUrdu("", " بینک میں صرف '" + cashInBank + "' رقم موجود ہے");
                                        }
                                    } else {
                                        int orderNo = sql.getIncId("tbl_order", "order_no");

                                        saveOrderDetail(orderNo,0);
                                        // Same as the cash path, but it stores Bank together with
                                        // the bank name and slip number, and writes a statement
                                        // entry tagged OB plus the order number.
                                        PreparedStatement ps1 = dbCon.prepareStatement("INSERT INTO tbl_order(" +
                                                " date, order_no, supplier_id, adv_payment, payment_method, bank_name, slip_no, description, order_type)VALUES ( ?,?,?,?,?,?,?,?,?)");
                                        ps1.setString(1, String.valueOf(dpkDate.getValue()));
                                        ps1.setInt(2, orderNo);
                                        ps1.setString(3, String.valueOf(supplierId));
                                        ps1.setDouble(4, rv.getValueDouble(txtPaid));
                                        if (!txtPaid.getText().isEmpty() && !(rv.getValueDouble(txtPaid) <= 0)) {
                                            ps1.setString(5, "Bank");
                                        } else {
                                            ps1.setString(5, "");
                                        }
                                        ps1.setString(6, txtBankName.getText());
                                        ps1.setString(7, txtSlipNo.getText());

                                        ps1.setString(8, txtDescription.getText());
                                        ps1.setString(9, hTrans.transToEng(cbxOrderType.getSelectionModel().getSelectedItem()));
                                        ps1.executeUpdate();
                                        ps1.getConnection().close();

                                        if (!txtPaid.getText().isEmpty() && rv.getValueDouble(txtPaid) > 0) {
                                            bankLedger(orderNo);
                                        }

                                        alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                                        txtSupplier.clear();
                                        txtSupplierCurrentBal.clear();
                                        txtBarcode.clear();
                                        tblOrder.getItems().clear();
                                        txtPaid.clear();
                                        txtEstimatedPrice.clear();
                                        cboPaymentMethod.setValue(hTrans.trans("cash"));
                                        txtDescription.clear();
                                        txtBankName.clear();
                                        txtSlipNo.clear();
                                        hbxBankDetail.setVisible(false);
                                        txtSupplier.requestFocus();
                                        supplierAutoFill();
                                        bankAutoFill();
                                        model.getBtnRefresh().fire();
                                    }
                                } else {
                                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("bank_not_exit"));
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                        }

                    } else {

                        // Edit path. The already booked advance is subtracted first. Example: a
                        // previous advance of 200, a new paid amount of 450 and a balance of 300
                        // give 250, which passes.
                        if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
                            double paymentIn = 0, paymentOut = 0;
                            try(Connection con = dbCon.getConnection()) {
                                ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_cash_register");
                                while (rs1.next()) {
                                    paymentIn += rs1.getDouble("payment_in");
                                    paymentOut += rs1.getDouble("payment_out");
                                }
                                rs1.close();
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                            double cashIn = paymentIn - paymentOut;
                            if ((rv.getValueDouble(txtPaid) - advPayment.get()) > cashIn) {
                                if ("English".equals(model.getLanguageName())) {
                                    alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + cashIn + " cash  available");
                                } else {
                                    alerts.showErrorAlertUrdu("", "صرف '" + cashIn + "' رقم موجود ہے");
                                }
                            } else {
                                editOrder(orderNo);
                            }
                        } else if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))) {
                            // The bank edit mirrors the cash edit, using that bank's statement
                            // balance.
                            double paymentInBank = 0, paymentOutBank = 0;
                            try(Connection con = dbCon.getConnection()) {
                                ResultSet rs2 = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_bank WHERE bank_name=" + sql.getPString(txtBankName));
                                if (rs2.next()) {
                                    try(Connection con1 = dbCon.getConnection()) {
                                        ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT * FROM tbl_bank_statement,tbl_bank " +
                                            "WHERE tbl_bank_statement.bank_name=tbl_bank.id AND tbl_bank.bank_name=" + sql.getPString(txtBankName));
                                        while (rs1.next()) {
                                            paymentInBank += rs1.getDouble("payment_in");
                                            paymentOutBank += rs1.getDouble("payment_out");
                                        }
                                    } catch (SQLException ex) {
                                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                    }

                                    double cashInBank = paymentInBank - paymentOutBank;
                                    if ((rv.getValueDouble(txtPaid) - advPayment.get()) > cashInBank) {
                                        if ("English".equals(model.getLanguageName())) {
                                            alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + cashInBank + " cash in bank available");
                                        } else {
                                            alerts.showErrorAlertUrdu("", " بینک میں صرف '" + cashInBank + "' رقم موجود ہے");
                                        }
                                    } else {
                                        editOrder(orderNo);
                                    }
                                } else {
                                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("bank_not_exit"));
                                }
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    }
                } else {
                    // Supplier text that matches no tbl_supplier name stops the save with an
                    // error.
                    if ("English".equals(model.getLanguageName())) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_save"), "Supplier name does not exists");
                    } else {
                        alerts.showErrorAlertUrdu("", "فروخت کارموجود نہیں ہے");
                    }
                }

            } catch (SQLException ex) {
                // Catches failures from preparing or running the header inserts.
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Replaces the unit choices with the product's base and secondary unit names. Both joins are
     * LEFT, so a missing unit adds a null item. A product id with no row leaves the list empty.
     */
    private void getProductUom(int productId, ComboBox<String> cbxUom) {
        cbxUom.getItems().clear();
        try(Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT bUnit.category_name AS baseUnit, secUnit.category_name AS secUnit FROM tbl_product AS p " +
                    "LEFT JOIN tbl_uom AS bUnit ON bUnit.id = p.uom LEFT JOIN tbl_uom AS secUnit ON secUnit.id = p.sec_unit WHERE p.id = " + productId);
            if (rs.next()) {
                cbxUom.getItems().addAll(rs.getString("baseUnit"), rs.getString("secUnit"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Books the advance as money going out: payment_in 0, payment_out the paid amount, dated from
     * the picker. It is described as the order number plus the bracketed supplier name when one is
     * present, and tagged OC plus the order number.
     */
    private void cashRegister(int orderNo) {
        ReturnValue val = new ReturnValue();
        String supplierName = txtSupplier.getText().isEmpty() ? "" : " [" + txtSupplier.getText() + "]";
        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_cash_register(" +
                    "description, payment_in, payment_out, date, ids) VALUES (" +
                    "?,?,?,?,?)");
            ps.setString(1, "Order # " + orderNo + supplierName );
            ps.setDouble(2, 0);
            ps.setDouble(3, val.getValueDouble(txtPaid));
            ps.setString(4, dpkDate.getValue().toString());
            ps.setString(5, "OC" + orderNo);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Bank counterpart. The statement row stores the bank id resolved from its name, the slip
     * number and the paid amount as payment_out, tagged OB plus the order number.
     */
    private void bankLedger(int orderNo) {
        SQL sql = new SQL(model);
        ReturnValue ret_Val = new ReturnValue();
        int bankId = sql.getEntityId("tbl_bank", "bank_name =" + sql.getPString(txtBankName));
        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_bank_statement(date, ids, bank_name, slip, " +
                    "payment_in, payment_out, description) VALUES (?,?,?,?,?,?,?)");
            ps.setString(1, dpkDate.getValue().toString());
            ps.setString(2, "OB" + orderNo);
            ps.setString(3, String.valueOf(bankId));
            ps.setString(4, txtSlipNo.getText());
            ps.setDouble(5, 0);
            ps.setDouble(6, ret_Val.getValueDouble(txtPaid));
            ps.setString(7, "Order # " + orderNo);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    //endregion

    //region Validation
    private boolean isNotFieldsEmpty() {
        // The alert path collects a numbered line, built from the control's prompt text, for each
        // missing date, supplier, row, payment method, or bank name under bank payment. Row checks
        // come from isTableViewNotFieldsEmpty. The method returns true only when nothing is
        // collected.
        if (dpkDate.getValue() != null && !txtSupplier.getText().isEmpty() && !tblOrder.getItems().isEmpty()
                && tblOrder.getItems().isEmpty() && cboPaymentMethod.getSelectionModel().getSelectedItem() != null
                && !txtBankName.getText().isEmpty()) {
            return true;
        } else {
            String message = "";
            int num = 0;

            if (dpkDate.getValue() == null) {
                message += ++num + ". " + dpkDate.getPromptText() + "\n";
            }
            if (txtSupplier.getText().isEmpty()) {
                message += ++num + ". " + txtSupplier.getPromptText() + "\n";
            }
            if (tblOrder.getItems().isEmpty()) {
                message += ++num + ". " + hTrans.trans("at_least_one_product") + "\n";
            } else {
                // Row checks continue the same numbering. The pair carries the updated counter and
                // the lines to add.
                Pair<Integer, String> pair = isTableViewNotFieldsEmpty(num);
                num = pair.getKey();
                message += pair.getValue();
            }
            if (cboPaymentMethod.getSelectionModel().getSelectedItem() == null) {
                message += ++num + ". " + cboPaymentMethod.getPromptText() + "\n";
            }
            // Bank name is required only with the bank method.
            if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))) {
                if (txtBankName.getText().isEmpty()) {
                    message += ++num + ". " + txtBankName.getPromptText() + "\n";
                }
            }

            if (message.isEmpty()) {
                return true;
            } else {
                // Asterisks in prompt texts are removed from the message shown.
                alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
                return false;
            }
        }
    }

    /**
     * Scans rows in order and reports only the first row missing a unit, price or quantity, naming
     * the column headers. num continues the caller's count. Example: with num 1 and a first row
     * lacking both price and quantity, the result is 3 with lines numbered 2 and 3.
     */
    private Pair<Integer, String> isTableViewNotFieldsEmpty(int num) {
        ObservableList<OrderInsertModel> sel = tblOrder.getSelectionModel().getTableView().getItems();
        int rows = sel.size();
        String message = "";
        for (int j = 0; j < rows; j++) {
            OrderInsertModel model = sel.get(j);
            if (model.getUom().getSelectionModel().getSelectedItem() == null || model.getBookedQuantity().getText().isEmpty()
                    || model.getPurchasePrice().getText().isEmpty()) {
                if (model.getUom().getSelectionModel().getSelectedItem() == null) {
                    message += ++num + ". " + clmUOM.getText() + "\n";
                }
                if (model.getPurchasePrice().getText().isEmpty()) {
                    message += ++num + ". " + clmPurchasePrice.getText() + "\n";
                }
                if (model.getBookedQuantity().getText().isEmpty()) {
                    message += ++num + ". " + clmBookedQuantity.getText() + "\n";
                }
                break;
            }
        }
        return new Pair<>(num, message);
    }

    /**
     * True when a supplier row has exactly this name. A query failure is logged and counts as not
     * found.
     */
    private boolean isSupplierExit() {
        SQL sql = new SQL(model);
        try {
            try(Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_supplier where name = " + sql.getPString(txtSupplier));
                if (rs.next()) {
                    return true;
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }
    //endregion

    //region Edit Clause
    private void getOrderDetail(int orderNo) {
        // Fills the form from the stored order. The supplier comes from the supplierName field and
        // is locked. Type, ISO date, advance, method (empty means cash) and description follow,
        // with bank details only for Bank. Then the balance is refreshed and one row is added per
        // detail record, with editOrAdd true and the stored price, quantity and packing.
        SQL sql=new SQL(model);
        try(Connection con = dbCon.getConnection()) {
            txtSupplier.setText(supplierName);
            txtSupplier.setDisable(true);
            Formatter formatter = new Formatter();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_order WHERE order_no = " + orderNo);
            while (rs.next()) {
                cbxOrderType.setValue(hTrans.transToUrdu(rs.getString("order_type")));
                // The save path writes the date with String.valueOf on a LocalDate, which produces
                // the ISO form that LocalDate.parse reads.
                dpkDate.setValue(LocalDate.parse(rs.getString("date")));
                txtPaid.setText(formatter.getAmtVal(rs.getDouble("adv_payment")).toPlainString());
                // payment_method is empty when no advance was paid, and that loads as cash.
                if (rs.getString("payment_method").equals("")){
                    cboPaymentMethod.setValue(hTrans.trans("cash"));
                }else {
                    cboPaymentMethod.setValue(hTrans.transToUrdu(rs.getString("payment_method")));
                }
                txtDescription.setText(rs.getString("description"));
                if (rs.getString("payment_method").equals("Bank")) {
                    txtBankName.setText(rs.getString("bank_name"));
                    txtSlipNo.setText(rs.getString("slip_no"));
                }
                try(Connection con1 = dbCon.getConnection()) {
                    ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT SUM(sl.amount) AS amount FROM tbl_supplier AS s LEFT JOIN tbl_supplier_ledger AS sl " +
                            "ON s.id = sl.supplier_id WHERE s.name = " + sql.getPString(txtSupplier));
                    if (rs1.next()) {
                        txtSupplierCurrentBal.setText(formatter.getAmtVal(rs1.getDouble("amount")).toPlainString());
                    } else {
                        txtSupplierCurrentBal.clear();
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                try(Connection con1 = dbCon.getConnection()) {
                    ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT p.id, p.p_name, p.barcode, u.category_name AS uom, od.pur_price, od.qty, od.packing FROM tbl_order_detail AS od " +
                            "LEFT JOIN tbl_product AS p ON p.id = od.product_id LEFT JOIN tbl_uom AS u ON od.uom = u.id WHERE od.order_no = " + orderNo);
                    while (rs1.next()) {
                        // Columns by position: barcode, name, unit, packing, id, price, quantity.
                        // The unit is the one stored on the detail row, not the product's current
                        // unit.
                        textFieldInsideTable(rs1.getString(3), rs1.getString(2), rs1.getString(4), rs1.getInt(7),
                                rs1.getInt(1), rs1.getDouble(5), rs1.getDouble(6), true, false);
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Captures the stored detail ids and the cash and bank entry ids before any write, so later
     * steps act on the order as it was. Detail rows are reconciled and the header is updated. The
     * payment entry then moves to the chosen method: the other method's entry is deleted and this
     * one is updated or inserted. The form then resets and closes itself.
     */
    private void editOrder(int orderNo) {
        int tableRow = tblOrder.getItems().size();
        ArrayList<Integer> orderDetailIds = getOrderDetailIds(orderNo);
        int orderRow = orderDetailIds.size();
        int cashRegisterId = getCashRegisterId(orderNo);
        int bankStatementId = getBankStatementId(orderNo);

        orderDetailUpdate(orderDetailIds, orderRow, tableRow, orderNo);
        updateOrder(orderNo);

        if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("cash"))) {
            deleteBankStatementEntry(bankStatementId);
            cashRegisterUpdate(cashRegisterId, orderNo);
        } else if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("bank"))) {
            deleteCashRegisterEntry(cashRegisterId);
            bankStatementUpdate(bankStatementId, orderNo);
        }

        alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
        txtSupplier.clear();
        txtSupplierCurrentBal.clear();
        txtBarcode.clear();
        tblOrder.getItems().clear();
        txtPaid.clear();
        txtEstimatedPrice.clear();
        cboPaymentMethod.setValue(hTrans.trans("cash"));
        txtDescription.clear();
        txtBankName.clear();
        hbxBankDetail.setVisible(false);
        txtSlipNo.clear();
        txtSupplier.requestFocus();
        supplierAutoFill();
        model.getBtnRefresh().fire();
        // Close is deferred with runLater so it fires after this handler has finished.
        Platform.runLater(() -> btnClose.fire());
    }

    /**
     * Id 0 means no entry exists yet, so one is inserted through cashRegister. An existing entry
     * is rewritten with the new amount and date when paid is non-zero, and deleted when it is
     * zero. The rewritten description carries no supplier name.
     */
    private void cashRegisterUpdate(int cashRegisterId, int orderNo) {
        ReturnValue rv = new ReturnValue();
        if (cashRegisterId == 0) {
            cashRegister(orderNo);
        } else {
            if (rv.getValueDouble(txtPaid) != 0) {
                try {
                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_cash_register SET " +
                            "description=?, payment_in=?, payment_out=?, date=?, ids=? WHERE id=" + cashRegisterId);
                    ps.setString(1, "Order # " + orderNo);
                    ps.setDouble(2, 0);
                    ps.setDouble(3, rv.getValueDouble(txtPaid));
                    ps.setString(4, dpkDate.getValue().toString());
                    ps.setString(5, "OC" + orderNo);
                    ps.executeUpdate();
                    ps.getConnection().close();
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                deleteCashRegisterEntry(cashRegisterId);
            }
        }
    }

    /**
     * Deletes the register row with this id. editOrder calls it whenever bank is chosen, even when
     * getCashRegisterId found nothing and returned 0.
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
     * Id 0 inserts a new entry through bankLedger. Otherwise the entry is rewritten with the bank
     * id resolved from the name, the slip and the paid amount, or deleted when paid is zero.
     */
    private void bankStatementUpdate(int bankStatementId, int orderNo) {
        ReturnValue rv = new ReturnValue();
        SQL sql=new SQL(model);
        if (bankStatementId == 0) {
            bankLedger(orderNo);
        } else {
            int bankId=sql.getEntityId("tbl_bank", "bank_name ="+sql.getPString(txtBankName));
            if (rv.getValueDouble(txtPaid) != 0) {
                try {
                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_bank_statement SET date=?,ids=?,bank_name=?,slip=?,payment_in=?,payment_out=?,description=? WHERE id=" + bankStatementId);
                    ps.setString(1, dpkDate.getValue().toString());
                    ps.setString(2,"OB"+orderNo);
                    ps.setString(3, String.valueOf(bankId));
                    ps.setString(4, txtSlipNo.getText());
                    ps.setDouble(5, 0);
                    ps.setDouble(6, rv.getValueDouble(txtPaid));
                    ps.setString(7, "Order # " + orderNo);
                    ps.executeUpdate();
                    ps.getConnection().close();
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                deleteBankStatementEntry(bankStatementId);
            }
        }
    }

    /**
     * Deletes the statement row with this id. editOrder calls it whenever cash is chosen, even
     * when no entry was found.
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
     * Pairs stored detail ids with table rows by index. Equal counts update every row. With more
     * rows, the stored ones are updated and the rest inserted in one batch from the first new
     * index: 3 stored and 5 rows update ids 0 to 2, then insert rows 3 and 4. With fewer rows, the
     * leftovers are deleted: 4 stored and 2 rows update two and delete two.
     */
    private void orderDetailUpdate(ArrayList<Integer> orderDetailIds, int orderRow, int tableRow, int orderNo) {
        if (tableRow == orderRow) {
            for (int i = 0; i < orderRow; i++) {
                updateOrderDetail(orderDetailIds.get(i), i, orderNo);
            }
        } else if (tableRow >= orderRow) {
            for (int i = 0; i < tableRow; i++) {
                if (i >= orderRow) {
                    // Before the appended rows are inserted, the detail id counter is moved above
                    // the highest id. The break stops the loop because saveOrderDetail has already
                    // handled every remaining row.
                    updateOrderAutoIncrementId();
                    saveOrderDetail(orderNo,i);
                    break;
                }
                updateOrderDetail(orderDetailIds.get(i), i, orderNo);
            }
        } else {
            for (int i = 0; i < orderRow; i++) {
                if (i < tableRow) {
                    updateOrderDetail(orderDetailIds.get(i), i, orderNo);
                } else {
                    deleteOrderDetailRow(orderDetailIds.get(i));
                }
            }
        }
    }

    private void updateOrderAutoIncrementId() {
        try {
            SQL sql = new SQL(model);
            // Restart the identity counter after the current highest detail id
            int id = sql.getModuleMaxId("tbl_order_detail") + 1;
            // Example: a highest id of 41 makes the next inserted detail row get 42.
            PreparedStatement ps = dbCon.prepareStatement("ALTER TABLE tbl_order_detail ALTER COLUMN id RESTART WITH " + id);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The parameter holds a detail row id, not an order number. Callers pass entries from
     * getOrderDetailIds.
     */
    private void deleteOrderDetailRow(int orderNo) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_order_detail WHERE id = " + orderNo);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Overwrites detail row id with every column from table row index row, resolving the unit name
     * to its tbl_uom id. Price, quantity, availability and maximum are read as they appear in that
     * row's controls, and packing is stored as an integer.
     */
    private void updateOrderDetail(int id, int row, int orderNo) {
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);
        try {
            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_order_detail SET" +
                    " order_no=?, pur_price=?, qty=?, product_id=?, max_quantity=?, avail_qty=?, uom=?, packing=?" +
                    " WHERE id=?");
            ObservableList<OrderInsertModel> sel = tblOrder.getSelectionModel().getTableView().getItems();
            OrderInsertModel model = sel.get(row);
            int uomId = sql.getEntityId("tbl_uom", " category_name = " + sql.getPString(model.getUom().getSelectionModel().getSelectedItem()));
            ps.setInt(1, orderNo);
            ps.setDouble(2, rv.getValueDouble(model.getPurchasePrice()));
            ps.setDouble(3, rv.getValueDouble(model.getBookedQuantity()));
            ps.setInt(4, model.getProductId());
            ps.setDouble(5, rv.getValueDouble(model.getMaxStockQuantity().getText()));
            ps.setDouble(6, rv.getValueDouble(model.getAvailQty().getText()));
            ps.setInt(7, uomId);
            ps.setInt(8, rv.getValueInt(model.getPacking()));
            ps.setInt(9, id);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns the detail ids in the order the database yields them. orderDetailUpdate pairs them
     * with table rows by index.
     */
    private ArrayList<Integer> getOrderDetailIds(int orderNo) {
        ArrayList<Integer> list = new ArrayList<>();
        try(Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_order_detail WHERE order_no = " + orderNo);
            while (rs.next()) {
                list.add(rs.getInt("id"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * Finds the statement entry tagged OB plus the order number. Returns 0 when none exists or the
     * query fails, and callers read 0 as no entry.
     */
    private int getBankStatementId(int orderNo) {
        int id = 0;
        try(Connection con = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_bank_statement WHERE ids = 'OB" + orderNo + "'");
            if (rs1.next()) {
                id = rs1.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }

    /**
     * Finds the register entry tagged OC plus the order number. Returns 0 when none exists or the
     * query fails, and callers read 0 as no entry.
     */
    private int getCashRegisterId(int orderNo) {
        int id = 0;
        try(Connection con = dbCon.getConnection()) {
            ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_cash_register WHERE ids = 'OC" + orderNo + "'");
            if (rs1.next()) {
                id = rs1.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }

    /**
     * Inserts detail rows for table rows from startFrom to the end in one batch. New orders pass
     * 0. Edits pass the first index beyond the stored rows. Each row stores the unit id looked up
     * by name, and packing as an integer.
     */
    private void saveOrderDetail(int orderNo,int startFrom) {
        try {
            SQL sql = new SQL(model);
            ReturnValue rv = new ReturnValue();
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_order_detail(" +
                    " order_no, pur_price, qty, product_id, max_quantity, avail_qty, uom, packing)VALUES ( ?,?,?,?,?,?,?,?)");
            ObservableList<OrderInsertModel> sel = tblOrder.getSelectionModel().getTableView().getItems();
            int rows = tblOrder.getItems().size();
            for (int j = startFrom; j < rows; j++) {
                OrderInsertModel model = sel.get(j);
                int uomId = sql.getEntityId("tbl_uom", " category_name = " + sql.getPString(model.getUom().getSelectionModel().getSelectedItem()));
                ps.setInt(1, orderNo);
                ps.setDouble(2, rv.getValueDouble(model.getPurchasePrice()));
                ps.setDouble(3, rv.getValueDouble(model.getBookedQuantity()));
                ps.setInt(4, model.getProductId());
                ps.setDouble(5, rv.getValueDouble(model.getMaxStockQuantity().getText()));
                ps.setDouble(6, rv.getValueDouble(model.getAvailQty().getText()));
                ps.setInt(7, uomId);
                ps.setInt(8, rv.getValueInt(model.getPacking()));
                ps.addBatch();
            }
            ps.executeBatch();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Rewrites the header's date, supplier, advance, method, bank, slip and description; the order
     * type stays as stored. Method and bank details are written only for a positive advance;
     * otherwise all three are empty, which getOrderDetail reads back as cash.
     */
    private void updateOrder(int orderNo) {
        try {
            SQL sql = new SQL(model);
            ReturnValue rv = new ReturnValue();
            int supplierId = sql.getEntityId("tbl_supplier", "name =" + sql.getPString(txtSupplier));
            PreparedStatement ps1;
            ps1 = dbCon.prepareStatement("UPDATE tbl_order SET date=?, supplier_id=?, adv_payment=?, payment_method=?, bank_name=?, slip_no=?, description=? WHERE order_no= " + orderNo);

            ps1.setString(1, String.valueOf(dpkDate.getValue()));
            ps1.setString(2, String.valueOf(supplierId));
            ps1.setDouble(3, rv.getValueDouble(txtPaid));
            //region Payment method
            if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("cash")) && rv.getValueDouble(txtPaid) > 0) {
                ps1.setString(4, "Cash");
                ps1.setString(5, "");
                ps1.setString(6, "");
            } else if (Objects.equals(cboPaymentMethod.getSelectionModel().getSelectedItem(), hTrans.trans("bank")) && rv.getValueDouble(txtPaid) > 0) {
                ps1.setString(4, "Bank");
                ps1.setString(5, txtBankName.getText());
                ps1.setString(6, txtSlipNo.getText());
            } else {
                ps1.setString(4, "");
                ps1.setString(5, "");
                ps1.setString(6, "");
            }
            //endregion
            ps1.setString(7, txtDescription.getText());
            ps1.executeUpdate();
            ps1.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    //endregion
}
