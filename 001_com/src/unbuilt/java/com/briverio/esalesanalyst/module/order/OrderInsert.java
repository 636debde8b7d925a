/*
 * Builds a JavaFX form for entering or editing a supplier order and writes the order to the
 * database. The constructor lays out the controls, fills autocomplete lists for products,
 * suppliers and banks, and attaches the button handlers. Rows reach the table through
 * textFieldInsideTable, and each row keeps its own editable price, quantity and total fields.
 * Saving runs field validation, a supplier lookup and a cash or bank balance check. It then either
 * inserts a new order with its detail rows and ledger entry or, in edit mode, rewrites the
 * existing rows through editOrder. The opener must set root and pane, and for editing isEdit,
 * orderNo, supplierName and advPayment, after construction, because the handlers read these fields
 * later.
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
import com.briverio.esalesanalyst.helper.TableViewSerialNo;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.product.ProductInsert;
import com.briverio.esalesanalyst.module.supplier.SupplierInsert;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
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

public class OrderInsert {

    /**
     * Outer container returned by getView. The form and the dim overlay are stacked in it, and the
     * supplier and product sub-forms opened by the add buttons are pushed on top of it.
     */
    public final StackPane view;
    private VBox vbxMain, content;
    private HBox hbxHeader;
    public Label lblHeader;
    public HBox hbxRight;
    private JFXButton btnClose;
    private HBox hbxImage;

    private HBox hbxDateOrder;
    private JFXDatePicker dpkDate;
    private JFXTextField txtSupplier;
    private JFXButton btnAddSupplier;

    private HBox hbxProduct;
    private JFXTextField txtBarcode;
    private JFXButton btnAddProduct;
    private TableView<OrderInsertModel> tblOrder;
    /**
     * These columns are raw-typed. Their cell value factories are set again each time
     * textFieldInsideTable adds a row.
     */
    private TableColumn clmSerial, clmBarCode, clmProduct, clmUOM, clmPurchasePrice, clmBookedQuantity, clmAction;

    private HBox hboxPaidPayment;
    private JFXTextField txtEstimatedPrice, txtPaid;
    private JFXComboBox cboPaymentMethod;
    private JFXTextField txtDescription;

    private HBox hboxBankDetail;
    private JFXTextField txtBankName, txtSlipNo;

    private HBox hbxFooter;
    private JFXButton btnSave, btnDiscard;
    /**
     * root and pane are supplied by whoever opens this form. The close handler removes view from
     * root and hides pane, so both must be set before close is pressed.
     */
    public StackPane root;
    /**
     * isEdit, orderNo and supplierName are read by the deferred load at startup and by reset and
     * save. With isEdit true, the form loads and rewrites the order with this number instead of
     * creating a new one.
     */
    public boolean isEdit;
    public int orderNo;
    public String supplierName;
    /**
     * paneForSupplier is a semi-transparent black layer. It is shown beneath a supplier or product
     * sub-form while that sub-form is open.
     */
    public Pane pane, paneForSupplier;

    private final JFXAutoCompletePopup productAutoList;
    private final JFXAutoCompletePopup supplierAutoList;
    private final JFXAutoCompletePopup bankAutoList;
    /**
     * Advance already recorded for the order being edited. In edit mode the balance check
     * subtracts it from the new paid amount. It must therefore hold a non-null value before an
     * edit is saved, because get() is unboxed into double arithmetic.
     */
    public AtomicReference<Double> advPayment;

    private Model model;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    /**
     * All helpers are created from the same model before initUI runs. initUI ends by calling load,
     * which already translates labels and queries the database through them.
     */
    public OrderInsert(Model model) {
        this.model = model;
        this.hView = new View(this.model);
        this.hTrans = new Trans(this.model);
        this.alerts = new Alerts(this.model);
        this.dbCon = new Connection(this.model);
        this.productAutoList = new JFXAutoCompletePopup<>();
        this.supplierAutoList = new JFXAutoCompletePopup<>();
        this.bankAutoList = new JFXAutoCompletePopup<>();
        view = new StackPane();
        initUI(view);
    }

    public StackPane getView() {
        return view;
    }

    // This function creates the UI
    private void initUI(StackPane view) {
        // Creating instances of UI components
        vbxMain = new VBox(20);
        content = new VBox(10);
        hbxHeader = new HBox();

        hbxDateOrder = new HBox(10);
        dpkDate = new JFXDatePicker();
        txtSupplier = new JFXTextField();
        btnAddSupplier = new JFXButton();

        hbxProduct = new HBox(10);
        txtBarcode = new JFXTextField();
        btnAddProduct = new JFXButton();
        // Lets the barcode field take whatever width the add-product button leaves in its row.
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

        // Initialize UI Components
        lblHeader = new Label(hTrans.trans("mc_order_cm"));
        clmSerial = new TableColumn(hTrans.trans("serial"));
        clmBarCode = new TableColumn(hTrans.trans("barcode"));
        clmProduct = new TableColumn(hTrans.trans("products_name"));
        clmUOM = new TableColumn(hTrans.trans("uom"));
        clmPurchasePrice = new TableColumn(hTrans.trans("purchase_price_item"));
        clmBookedQuantity = new TableColumn(hTrans.trans("qty"));
        clmAction = new TableColumn(hTrans.trans("action"));

        btnSave = new JFXButton(hTrans.trans("save"));
        btnDiscard = new JFXButton(hTrans.trans("reset"));
        // Setting Prompts Text
        dpkDate.setPromptText(hTrans.trans("a_date"));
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
        // Cash is preselected here. The visibility listener is attached later in
        // otherVariableAction, so this initial value does not trigger it.
        cboPaymentMethod.setValue(hTrans.trans("cash"));
        cboPaymentMethod.getItems().addAll(hTrans.trans("cash"), hTrans.trans("bank"));
        txtDescription.setPromptText(hTrans.trans("description"));

        txtBankName.setPromptText(hTrans.trans("a_bank_name"));
        txtSlipNo.setPromptText(hTrans.trans("slip_no"));

        tblOrder.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblOrder.setMinHeight(190);

        // Setting background and header style according to language
        view.setStyle("-fx-background-color: #DBE0E7");
        content.getStyleClass().add("contentradius");
        // Urdu gets its own header style class; any other language name falls back to the default
        // header style.
        if ("Urdu".equals(model.getLanguageName())) {
            lblHeader.getStyleClass().add("label_urdhader");
        } else {
            lblHeader.getStyleClass().add("label_hader");
        }
        // Setting Padding, Styles & Design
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
        // With min and max both 150, the picker is held at 150 pixels whatever preferred width is
        // set. The supplier, payment and description fields below follow the same pattern.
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
        // The estimated price is filled only from the row totals, so the user cannot type into it.
        txtEstimatedPrice.setEditable(false);
        txtPaid.setPrefWidth(350);
        txtPaid.setMaxWidth(150);
        txtPaid.setMinWidth(150);
        cboPaymentMethod.setPrefWidth(500);
        cboPaymentMethod.setMaxWidth(150);
        cboPaymentMethod.setMinWidth(150);
        txtDescription.setPrefWidth(600);
        txtDescription.setMaxWidth(150);
        txtDescription.setMinWidth(150);

        txtBankName.setPrefWidth(1000);
        txtSlipNo.setPrefWidth(1000);
        hboxBankDetail.setVisible(false);
        // Binding managed to visible makes the hidden bank row take no layout space, so the footer
        // moves up while cash is selected.
        hboxBankDetail.managedProperty().bind(hboxBankDetail.visibleProperty());

        paneForSupplier = new Pane();
        paneForSupplier.setVisible(false);
        paneForSupplier.setStyle("-fx-background-color: black; -fx-opacity: 0.30");

        tblOrder.getColumns().addAll(clmSerial, clmBarCode, clmProduct, clmUOM, clmPurchasePrice, clmBookedQuantity, clmAction);
        hbxDateOrder.getChildren().addAll(dpkDate, txtSupplier, btnAddSupplier);
        hbxProduct.getChildren().addAll(txtBarcode, btnAddProduct);
        hboxBankDetail.getChildren().addAll(txtBankName, txtSlipNo);
        hboxPaidPayment.getChildren().addAll(txtEstimatedPrice, txtPaid, cboPaymentMethod, txtDescription);
        hbxFooter.getChildren().addAll(btnSave, btnDiscard);
        hbxHeader.getChildren().addAll(lblHeader, hbxRight);
        hbxRight.getChildren().add(btnClose);
        // The order of children here is the top-to-bottom order of the form sections on screen.
        content.getChildren().addAll(hbxHeader, hbxDateOrder, hbxProduct, tblOrder, hboxPaidPayment, hboxBankDetail, hbxFooter);
        vbxMain.getChildren().add(content);
        // The overlay pane is added after the main box, so when it is made visible it covers the
        // form. Sub-forms added later sit above it.
        view.getChildren().addAll(vbxMain, paneForSupplier);
        styleFields();
        // Calling FUNCTION for functioning with UI
        load();
    }

    // Function for setting style to nodes
    private void styleFields() {
        lblHeader.getStyleClass().add("label_Header");
        content.getStyleClass().add("Contentradius");
        hbxHeader.getStyleClass().add("hbx_Header");
        hbxRight.getStyleClass().add("hbx_Right");
        btnClose.getStyleClass().add("btnCancel");
        hbxImage.getStyleClass().add("ImgClose");
        hbxFooter.getStyleClass().add("hbx_Futter");
    }

    //This Function for applying function on fields
    private void load() {
        // Each autofill method queries its table once per call. The suggestion lists change only
        // when these methods are called again, for example after a sub-form closes or after a
        // save.
        productAutoFill();
        supplierAutoFill();
        bankAutoFill();
        otherVariableAction();

        // Registers keyboard shortcuts for save, reset and close. The close handler clears them
        // with all-null arguments, and the sub-form close handlers restore this same set.
        hView.buttonShortcut(btnSave, null, null, null, btnDiscard, btnClose);
        Func fn = new Func(model);
        fn.getTForRead(tblOrder, "tblNewOrder");
        fn.getTForWrite(tblOrder, "tblNewOrder");

        InputRestrict input = new InputRestrict();
        // Only the paid field is restricted here. The price and quantity fields get the same
        // restriction per row as textFieldInsideTable creates them.
        input.setFloatingPointValidation(txtPaid);

    }

    // This Function fills the product auto-complete list
    private void productAutoFill() {
        SQL sql = new SQL(this.model);
        ArrayList<String> list = new ArrayList<>();
        // Builds one suggestion per product. Each entry joins the name and the barcode with a "ˑ"
        // separator and a line break, so the chosen text can be split apart again.
        String qry = "SELECT p_name, barcode FROM tbl_product";
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            while (rs.next()) {
                // For example, name "Tea" with barcode "123" becomes "Teaˑ\n123".
                String productAndBarcode = rs.getString("p_name") + "ˑ" + "\n" + rs.getString("barcode");
                list.add(productAndBarcode);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // Setting auto list and adding product against barcode in tableview
        sql.setAutoList(txtBarcode, list, productAutoList, () -> {
            String text = txtBarcode.getText();
            String[] textParts = text.split("ˑ");

            // Each part overwrites the field in turn, so only the last part is left. For
            // "Teaˑ\n123" the field ends up as "\n123", which is the text after the separator
            // including its line break.
            for (String textPart : textParts) {
                txtBarcode.setText(textPart);
            }

            tblOrder.getSelectionModel().getTableView().getItems();

            // The lookup matches the barcode as it is left in the field and reads id, name and
            // unit of measure. The LEFT JOIN keeps products that have no unit row, giving a null
            // unit.
            String qry1 = "SELECT p.id, p.p_name, u.category_name AS uom FROM tbl_product AS p LEFT JOIN tbl_uom AS u ON p.uom = u.id Where p.barcode = " + sql.getPString(txtBarcode) + "";
            try (java.sql.Connection con1 = dbCon.getConnection()) {
                ResultSet rs1 = dbCon.csExecuteQuery(con1, qry1);
                if (rs1.next()) {
                    // compareBarcode clears the field itself when it finds a duplicate, so nothing
                    // more happens here in that case.
                    if (compareBarcode()) {
                        // Price and quantity are passed as zero with editOrAdd false.
                        // textFieldInsideTable therefore fetches the latest stock purchase price
                        // instead of using these values.
                        textFieldInsideTable(txtBarcode.getText(), rs1.getString(2), rs1.getString(3), rs1.getInt(1), 0, 0, false);
                        txtBarcode.clear();
                    }

                } else {
                    // No product has that barcode, so the field is cleared and an error alert is
                    // shown.
                    txtBarcode.clear();
                    alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("is_product_not_exit"));
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }

        }, () -> {
        });
    }

    // This Function auto fill supplier
    private void supplierAutoFill() {
        SQL sql = new SQL(this.model);
        Formatter formatter = new Formatter();
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<HBox> list = new ArrayList<>();
            // Sums the ledger amounts per supplier. The LEFT JOIN keeps suppliers that have no
            // ledger rows; their sum is NULL, which getDouble reads as 0.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT name, SUM(sl.amount) AS amount FROM tbl_supplier AS s LEFT JOIN tbl_supplier_ledger AS sl ON s.id = sl.supplier_id GROUP BY s.name");
            while (rs.next()) {
                HBox hbx = new HBox();
                Label lblProduct = new Label(rs.getString("name"));
                // The balance label is the sum passed through Formatter.getAmtVal and printed with
                // toPlainString inside "[Bal …]".
                Label lblQty = new Label("[Bal " + formatter.getAmtVal(rs.getDouble("amount")).toPlainString() + "]");
                // Letting the name label grow pushes the balance label to the right edge of each
                // entry.
                lblProduct.setMaxWidth(Double.MAX_VALUE);
                HBox.setHgrow(lblProduct, Priority.ALWAYS);
                hbx.getChildren().addAll(lblProduct, lblQty);
                list.add(hbx);
            }
            // Both callbacks are empty, so choosing a supplier only fills the text field.
            sql.setAutoList1(txtSupplier, list, supplierAutoList, () -> {
            }, () -> {
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    // This Function auto fill bank
    private void bankAutoFill() {
        SQL sql = new SQL(this.model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();

            // Bank names feed a plain autocomplete on txtBankName. The save path checks the typed
            // name against tbl_bank again.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT bank_name FROM tbl_bank");
            while (rs.next()) {
                list.add(rs.getString("bank_name"));
            }
            sql.setAutoList(txtBankName, list, bankAutoList);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    // This function is for creating actions on different nodes
    private void otherVariableAction() {
        // Shows the bank name and slip row for the bank method and hides it for cash. Any other
        // value leaves the current visibility unchanged.
        cboPaymentMethod.valueProperty().addListener((InvalidationListener) event -> {
            if (cboPaymentMethod.getSelectionModel().getSelectedItem() == hTrans.trans("cash")) {
                hboxBankDetail.setVisible(false);
            } else if (cboPaymentMethod.getSelectionModel().getSelectedItem() == hTrans.trans("bank")) {
                hboxBankDetail.setVisible(true);
            }
        });

        // Closing detaches this form from root, hides the opener's overlay pane and clears the
        // shortcuts registered for this form.
        btnClose.setOnAction((ActionEvent event) -> {
            pane.setVisible(false);
            root.getChildren().removeAll(view);
            hView.buttonShortcut(null, null, null, null, null, null);
        });
        SQL sql = new SQL(this.model);
        // The picker is set up through configDatePicker and showDateOnClicked before today's date
        // is assigned as the default.
        sql.configDatePicker(dpkDate);
        Func fn = new Func(model);
        fn.showDateOnClicked(dpkDate);
        dpkDate.setValue(LocalDate.now());

        btnSave.setOnAction((ActionEvent event) -> {
            saveRecord();
        });

        // Reset returns every field to its starting state. In edit mode it then reloads the stored
        // order, so reset brings back the saved values rather than a blank form.
        btnDiscard.setOnAction((ActionEvent event) -> {
            dpkDate.setValue(LocalDate.now());
            txtSupplier.clear();
            txtBarcode.clear();
            tblOrder.getItems().clear();
            txtPaid.clear();
            txtEstimatedPrice.clear();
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

        // Opens the supplier form on top of this one, with the dim overlay behind it. The sub-form
        // gets this view as its root so that it can be removed from here.
        btnAddSupplier.setOnAction(event -> {
            paneForSupplier.setVisible(true);
            SupplierInsert supplier = new SupplierInsert(model);
            view.getChildren().add(supplier.getView());
            supplier.root = this.view;
            supplier.pane = paneForSupplier;
            supplier.statusForm = true;
            supplier.view.setStyle("-fx-background-color:transparent");
            supplier.hbxRight.setVisible(true);
            supplier.btnClose.setVisible(true);
            // The sub-form's close handler is replaced. Closing now also reloads the supplier
            // suggestions, which picks up a newly added supplier, and restores this form's
            // shortcuts.
            supplier.btnClose.setOnAction(event1 -> {
                paneForSupplier.setVisible(false);
                view.getChildren().remove(supplier.getView());
                supplierAutoFill();
                hView.buttonShortcut(btnSave, null, null, null, btnDiscard, btnClose);
            });
        });

        // Works like the supplier button, but its close handler reloads the product suggestions
        // instead.
        btnAddProduct.setOnAction(event -> {
            paneForSupplier.setVisible(true);
            ProductInsert productInsert = new ProductInsert(model);
            view.getChildren().add(productInsert.getView());
            productInsert.root = this.view;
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

        // This load is deferred because isEdit and orderNo are public fields. The opener can set
        // them only after the constructor returns, and the constructor is what runs this method.
        Platform.runLater(() -> {
            if (isEdit) {
                getOrderDetail(orderNo);
            }
        });
    }

    // Returns false if the entered barcode is already in the table
    private boolean compareBarcode() {
        boolean compareItems = true;
        int as = tblOrder.getItems().size();
        String ItemName = txtBarcode.getText();
        for (int i = 0; i < as; i++) {
            OrderInsertModel model = (OrderInsertModel) tblOrder.getItems().get(i);
            String Item = model.getBarCode().getText();
            if (ItemName.equals(Item)) {
                compareItems = false;
                txtBarcode.clear();
                break;
            } else {
                compareItems = true;
            }
        }
        return compareItems;
    }

    // Adds a product row with editable price and quantity fields to the table
    private void textFieldInsideTable(String barcode, String pName, String uom, int productId, double purPrice, double qty, boolean editOrAdd) {
        Formatter formatter = new Formatter();
        ReturnValue rv = new ReturnValue();
        // sel is the table's own item list, reached through the selection model. Adding to it
        // shows the row at once, and setItems later passes the same list back.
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
        // Stored price and quantity are shown only when the form is in edit mode and the caller
        // marks the row as loaded. A product scanned during an edit still gets a fresh price
        // lookup.
        if (isEdit && editOrAdd) {
            txtPurchasePrice.setText(formatter.getAmtVal(purPrice).toPlainString());
            txtQuantity.setText(formatter.getQtyVal(qty).toPlainString());
        } else {
            try (java.sql.Connection con = dbCon.getConnection()) {
                // Takes the latest purchase price from stock rows of the three listed types,
                // newest date first and highest id among equal dates. With no such row the price
                // field stays empty, and the quantity starts empty on this path.
                ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT pur_price FROM tbl_stock AS s WHERE product_id = '"+productId+"' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') AND pur_price IS NOT Null ORDER BY Date DESC, ID DESC LIMIT 1");
                if (rs1.next()) {
                    txtPurchasePrice.setText(formatter.getAmtVal(rs1.getDouble("pur_price")).toPlainString());
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
        // Recalculates the estimated price from all row totals
        txtTotalAmt.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
            double TotalAmount1 = 0;
            ObservableList<OrderInsertModel> sel2 = tblOrder.getSelectionModel().getTableView().getItems();
            for (OrderInsertModel model : sel2) {
                TotalAmount1 += rv.getValuDouble(model.getTotalAmt().getText());
                txtEstimatedPrice.setText(formatter.getAmtVal(TotalAmount1).toPlainString());
            }

        });

        // CalcPriceOrTotal gets this row's price, quantity and total fields. No other code in this
        // class writes the total field, so the estimated-price listener reacts only to what this
        // helper sets.
        CalcPriceOrTotal cpt = new CalcPriceOrTotal(txtPurchasePrice, txtQuantity, txtTotalAmt);
        cpt.applyPriceListener();

        Func fn = new Func(model);
        // Registers focus movement between the barcode field and this row's quantity and price
        // fields through swichFocues.
        fn.swichFocues(txtBarcode, null, txtQuantity, txtPurchasePrice, txtQuantity);
        // The row model holds the live controls, so later reads of price, quantity and total use
        // whatever text those fields hold at that moment.
        sel.add(new OrderInsertModel(productId, lblBarcode, lblItemName, lblUOM, txtPurchasePrice, txtQuantity, txtTotalAmt, btnDelete));

        tblOrder.setItems(sel);

        txtQuantity.setOnKeyPressed(event -> {
            if (event.isShiftDown() && event.getCode() == KeyCode.ENTER) { // Shift+Enter moves focus back to the barcode field
                // Clearing the selection before moving focus leaves no row highlighted when the
                // next barcode is entered.
                tblOrder.getSelectionModel().clearSelection();


                txtBarcode.requestFocus();

            }
        });

        InputRestrict input = new InputRestrict();
        input.setFloatingPointValidation(txtQuantity);
        input.setFloatingPointValidation(txtPurchasePrice);

        // The serial column uses a cell factory instead of a model property. The other property
        // names must match getters on OrderInsertModel, such as getBarCode and getBookedQuantity
        // used elsewhere in this class.
        TableViewSerialNo views = new TableViewSerialNo();
        clmSerial.setCellFactory(views.new LineNumbersCellFactory<>());
        clmBarCode.setCellValueFactory(new PropertyValueFactory<OrderInsertModel, String>("barCode"));
        clmProduct.setCellValueFactory(new PropertyValueFactory<OrderInsertModel, String>("product"));
        clmUOM.setCellValueFactory(new PropertyValueFactory<OrderInsertModel, String>("uom"));
        clmPurchasePrice.setCellValueFactory(new PropertyValueFactory<OrderInsertModel, String>("purchasePrice"));
        clmBookedQuantity.setCellValueFactory(new PropertyValueFactory<OrderInsertModel, String>("bookedQuantity"));
        clmAction.setCellValueFactory(new PropertyValueFactory<OrderInsertModel, String>("action"));
        // Removes the row at the table's current selection index. The row that owns the clicked
        // icon is not looked up.
        btnDelete.setOnMouseClicked(event -> {
            int selRow = tblOrder.getSelectionModel().getSelectedIndex();
            tblOrder.getItems().remove(selRow);
        });

        // After any change to the items, removals included, the table scrolls to its last row if
        // it has one.
        tblOrder.getItems().addListener((ListChangeListener<OrderInsertModel>) c -> {
            c.next();
            int size = tblOrder.getItems().size();
            if (size > 0) {
                tblOrder.scrollTo(size - 1);
            }

        });
    }

    // Table cell showing a delete button
    private class ButtonCell extends TableCell<OrderInsertModel, Boolean> {

        /**
         * Each cell owns its button and a separate list. The button's action finds the row item at
         * this cell's index and removes it from that list.
         */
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
            // The graphic is set for non-empty rows only.
            if (!empty) {
                setGraphic(cellButton);
            }
        }
    }

    /**
     * Runs only when isNotFieldsEmpty passes, and then requires the supplier to exist. New orders
     * and edits are each split by payment method. Every branch compares the paid amount with the
     * available cash or bank balance before writing anything.
     */
    private void saveRecord() {
        if (isNotFieldsEmpty()) {
            try {
                SQL sql = new SQL(this.model);
                ReturnValue rv = new ReturnValue();
                if (isSupplierExit()) {
                    // The supplier id is resolved by exact name; isSupplierExit has just confirmed
                    // that name.
                    int supplierId = sql.getEntityId("tbl_supplier", "name =" + sql.getPString(txtSupplier));
                    if (!isEdit) {
                        // In the cash branch, the available balance is the sum of all payment_in
                        // minus all payment_out in the cash register table.
                        if (cboPaymentMethod.getSelectionModel().getSelectedItem() == hTrans.trans("cash")) {
                            double cashIn = 0;
                            double paymentIn = 0;
                            double paymentOut = 0;
                            try (java.sql.Connection con = dbCon.getConnection()) {
                                ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_cash_register");
                                while (rs1.next()) {
                                    paymentIn += (rs1.getDouble("payment_in"));
                                    paymentOut += (rs1.getDouble("payment_out"));
                                }
                                rs1.close();
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                            // For example, 500 in and 200 out give 300. Paying 350 shows an error
                            // and saves nothing, while paying 300 goes ahead.
                            cashIn = paymentIn - paymentOut;

                            if (rv.getValuDouble(txtPaid) > cashIn) {
                                if ("English".equals(model.getLanguageName())) {
                                    alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + cashIn + " cash  avaialable");
                                } else {
                                    alerts.showErrorAlertUrdu("", "صرف '" + cashIn + "' رقم موجود ہے");
                                }
                            } else {
                                // order_no and the detail ids come from getIncId. The detail rows
                                // are written before the header row, and saveOrderDetail receives
                                // 0 so it draws its own starting id.
                                int orderNo = sql.getIncId("tbl_order", "order_no");
                                saveOrderDetail(0, orderNo);
                                int orderId = sql.getIncId("tbl_order");
                                PreparedStatement ps1 = dbCon.prepareStatement("INSERT INTO tbl_order"
                                        + "( id, date, order_no, supplier_id, adv_payment, payment_method, bank_name, slip_no, description"
                                        + ")VALUES ( ?,?,?,?,?,?,?,?,?)");

                                ps1.setInt(1, orderId);
                                ps1.setString(2, String.valueOf(dpkDate.getValue()));
                                ps1.setInt(3, orderNo);
                                ps1.setString(4, String.valueOf(supplierId));
                                ps1.setDouble(5, rv.getValuDouble(txtPaid));
                                // payment_method stays blank when nothing was paid. getOrderDetail
                                // maps a blank method back to cash when the order is reloaded.
                                if (txtPaid.getText().isEmpty() || rv.getValuDouble(txtPaid) <= 0) {
                                    ps1.setString(6, "");
                                } else {
                                    ps1.setString(6, hTrans.trans("cash"));
                                }
                                // Cash orders store an empty bank name and slip number.
                                ps1.setString(7, "");
                                ps1.setString(8, "");
                                ps1.setString(9, txtDescription.getText());
                                ps1.executeUpdate();
                                ps1.getConnection().close();

                                // A cash-register row is written only for a positive advance. It
                                // is keyed "OC" plus the order number, so an edit can find and
                                // replace it.
                                if (!txtPaid.getText().isEmpty() && rv.getValuDouble(txtPaid) > 0) {
                                    cashRegister(0, orderNo);
                                }

                                // After the save, the form is reset, the supplier balances are
                                // reloaded and the model's refresh button is fired so that other
                                // views reload.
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
                            }
                        } else if (cboPaymentMethod.getSelectionModel().getSelectedItem() == hTrans.trans("bank")) {
                            double paymentInBank = 0;
                            double paymentOutBank = 0;
                            double cashInBank = 0;
                            try (java.sql.Connection con = dbCon.getConnection()) {
                                // The bank branch first needs a tbl_bank row with the typed name.
                                // If there is none, an error is shown and nothing is saved.
                                ResultSet rs2 = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_bank WHERE bank_name=" + sql.getPString(txtBankName) + "");
                                if (rs2.next()) {
                                    try (java.sql.Connection con1 = dbCon.getConnection()) {
                                        // Sums the statement rows of that bank by joining the
                                        // statement's bank_name column, which holds the bank id,
                                        // to tbl_bank.id. The available balance is total in minus
                                        // total out.
                                        ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT * FROM tbl_bank_statement,tbl_bank WHERE tbl_bank_statement.bank_name=tbl_bank.id AND tbl_bank.bank_name=" + sql.getPString(txtBankName) + "");
                                        while (rs1.next()) {
                                            paymentInBank += (rs1.getDouble("payment_in"));
                                            paymentOutBank += (rs1.getDouble("payment_out"));
                                        }
                                    } catch (SQLException ex) {
                                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                    }
                                    cashInBank = paymentInBank - paymentOutBank;
                                    if (rv.getValuDouble(txtPaid) > cashInBank) {
                                        if ("English".equals(model.getLanguageName())) {
                                            alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + cashInBank + " cash in bank avaialable");
                                        } else {
                                            alerts.showErrorAlertUrdu("", " بینک میں صرف '" + cashInBank + "' رقم موجود ہے");
                                        }
                                    } else {
                                        int orderNo = sql.getIncId("tbl_order", "order_no");
                                        saveOrderDetail(0, orderNo);
                                        int orderId = sql.getIncId("tbl_order");
                                        PreparedStatement ps1 = dbCon.prepareStatement("INSERT INTO tbl_order"
                                                + "( id, date, order_no, supplier_id, adv_payment, payment_method, bank_name, slip_no, description"
                                                + ")VALUES ( ?,?,?,?,?,?,?,?,?)");

                                        ps1.setInt(1, orderId);
                                        ps1.setString(2, String.valueOf(dpkDate.getValue()));
                                        ps1.setInt(3, orderNo);
                                        ps1.setString(4, String.valueOf(supplierId));
                                        ps1.setDouble(5, rv.getValuDouble(txtPaid));
                                        if (txtPaid.getText().isEmpty() || rv.getValuDouble(txtPaid) <= 0) {
                                            ps1.setString(6, "");
                                        } else {
                                            // Bank orders keep the typed bank name and slip number
                                            // on the header row.
                                            ps1.setString(6, hTrans.trans("bank"));
                                        }
                                        ps1.setString(7, txtBankName.getText());
                                        ps1.setString(8, txtSlipNo.getText());
                                        ps1.setString(9, txtDescription.getText());
                                        ps1.executeUpdate();
                                        ps1.getConnection().close();

                                        if (!txtPaid.getText().isEmpty() && rv.getValuDouble(txtPaid) > 0) {
                                            // The bank ledger row is keyed "OB" plus the order
                                            // number, matching what getBankStatementId and
                                            // deletePurchaseContainData look for.
                                            bankLedger(0, orderNo);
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
                        // Edit mode applies the same balance tests. Only the part of the paid
                        // amount above the advance already recorded counts against the balance.
                        if (cboPaymentMethod.getSelectionModel().getSelectedItem() == hTrans.trans("cash")) {
                            double cashIn = 0;
                            double paymentIn = 0;
                            double paymentOut = 0;
                            try (java.sql.Connection con = dbCon.getConnection()) {
                                ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_cash_register");
                                while (rs1.next()) {
                                    paymentIn += (rs1.getDouble("payment_in"));
                                    paymentOut += (rs1.getDouble("payment_out"));
                                }
                                rs1.close();
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                            cashIn = paymentIn - paymentOut;

                            // For example, a recorded advance of 100, a new paid amount of 250 and
                            // 120 in cash: 150 exceeds 120, so an error is shown. With 150 in cash
                            // the edit would go ahead.
                            if (rv.getValuDouble(txtPaid) - advPayment.get() > cashIn) {
                                if ("English".equals(model.getLanguageName())) {
                                    alerts.showErrorAlert(hTrans.trans("a_title_error"), "Only " + cashIn + " cash  avaialable");
                                } else {
                                    alerts.showErrorAlertUrdu("", "صرف '" + cashIn + "' رقم موجود ہے");
                                }
                            } else {
                                // editOrder is given the orderNo field set by the opener, not a
                                // newly drawn number.
                                editOrder(this.orderNo);
                            }

                        } else if (cboPaymentMethod.getSelectionModel().getSelectedItem() == hTrans.trans("bank")) {
                            double paymentInBank = 0;
                            double paymentOutBank = 0;
                            double cashInBank = 0;

                            try (java.sql.Connection con = dbCon.getConnection()) {
                                ResultSet rs2 = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_bank WHERE bank_name=" + sql.getPString(txtBankName) + "");
                                if (rs2.next()) {
                                    try (java.sql.Connection con1 = dbCon.getConnection()) {
                                        ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT * FROM tbl_bank_statement,tbl_bank WHERE tbl_bank_statement.bank_name=tbl_bank.id AND tbl_bank.bank_name=" + sql.getPString(txtBankName) + "");
                                        while (rs1.next()) {
                                            paymentInBank += (rs1.getDouble("payment_in"));
                                            paymentOutBank += (rs1.getDouble("payment_out"));
                                        }
                                    } catch (SQLException ex) {
                                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                    }
                                    cashInBank = paymentInBank - paymentOutBank;
                                    if (rv.getValuDouble(txtPaid) - advPayment.get() > cashInBank) {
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
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    }
                } else {
                    // The supplier check failed, so a message is shown in English or Urdu
                    // depending on the model's language.
                    if ("English".equals(model.getLanguageName())) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_save"), "Supplier name does not exists");
                    } else {
                        alerts.showErrorAlertUrdu("", "فروخت کارموجود نہیں ہے");
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Writes one outgoing cash row for the advance, with payment_out set to the paid amount and
     * payment_in set to 0. A zero id draws a new one from getIncId; editOrder passes the id of the
     * deleted row so the replacement keeps it. For order 7 the row gets description "Order # 7"
     * and key "OC7".
     */
    private void cashRegister(int cashRegisterId, int orderNo) {
        ReturnValue val = new ReturnValue();
        SQL sql = new SQL(this.model);
        int cashId = cashRegisterId == 0 ? sql.getIncId("tbl_cash_register") : cashRegisterId;
        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_cash_register"
                    + "(id, description, payment_in, payment_out, date, ids) "
                    + "VALUES (?,?,?,?,?,?)");
            ps.setInt(1, cashId);
            ps.setString(2, "Order # " + orderNo);
            ps.setDouble(3, 0);
            ps.setDouble(4, val.getValuDouble(txtPaid));
            // The date is non-null here because validation rejects a missing date before any save
            // path runs.
            ps.setString(5, dpkDate.getValue().toString());
            ps.setString(6, String.valueOf("OC" + orderNo));
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same pattern as cashRegister for the bank statement. The key is "OB" plus the order number,
     * and the bank column stores the tbl_bank id as text. A zero id draws a new one.
     */
    private void bankLedger(int bankLedgerId, int orderNo) {
        SQL sql = new SQL(this.model);
        ReturnValue ret_Val = new ReturnValue();
        int bankListId = bankLedgerId == 0 ? sql.getIncId("tbl_bank_statement") : bankLedgerId;
        // The bank id is resolved by exact name. Both paths that reach here have already confirmed
        // that the name exists in tbl_bank.
        int bankId = sql.getEntityId("tbl_bank", "bank_name =" + sql.getPString(txtBankName));
        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_bank_statement"
                    + "(id, date, ids, bank_name, slip, payment_in, payment_out, description)"
                    + " VALUES (?,?,?,?,?,?,?,?)");
            ps.setInt(1, bankListId);
            ps.setString(2, dpkDate.getValue().toString());
            ps.setString(3, "OB" + orderNo);
            ps.setString(4, String.valueOf(bankId));
            ps.setString(5, txtSlipNo.getText());
            ps.setDouble(6, 0);
            ps.setDouble(7, ret_Val.getValuDouble(txtPaid));
            ps.setString(8, "Order # " + orderNo);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    // This Function checks whether the required fields are filled by the user
    private boolean isNotFieldsEmpty() {
        // When every condition here is true, the method returns without building a message; this
        // test includes a non-empty bank name for either method. When it fails, the detailed
        // checks below still return true if none of them finds a problem, and those require a bank
        // name only for the bank method.
        if (dpkDate.getValue() != null && !txtSupplier.getText().isEmpty() && !tblOrder.getItems().isEmpty() && cboPaymentMethod.getSelectionModel().getSelectedItem() != null && !txtBankName.getText().isEmpty() && isTableViewNotFieldsEmpty(0).getValue().isEmpty()) {
            return true;
        } else {
            String message = "";
            int num = 0;
            if (dpkDate.getValue() == null) {
                num++;
                // Messages are numbered in order. For example, a missing date and a missing
                // supplier give "1. <date prompt>\n2. <supplier prompt>\n".
                message = (message + num) + ". " + dpkDate.getPromptText() + "\n";
            }

            if (txtSupplier.getText().isEmpty()) {
                num++;
                message = (message + num) + ". " + txtSupplier.getPromptText() + "\n";
            }

            if (tblOrder.getItems().isEmpty()) {
                num++;
                message = (message + num) + ". " + hTrans.trans("at_least_one_product") + "\n";
            } else {
                // The row check continues the same numbering from num and returns the updated
                // count with its text.
                Pair<Integer, String> pair = isTableViewNotFieldsEmpty(num);
                num = pair.getKey();
                message += pair.getValue();
            }

            if (cboPaymentMethod.getSelectionModel().getSelectedItem() == null) {
                num++;
                message = (message + num) + ". " + cboPaymentMethod.getPromptText() + "\n";
            }

            if (cboPaymentMethod.getSelectionModel().getSelectedItem() == hTrans.trans("bank")
                    && txtBankName.getText().isEmpty()) {
                num++;
                message = (message + num) + ". " + txtBankName.getPromptText() + "\n";
            }

            if (message.isEmpty()) {
                return true;
            } else {
                // Asterisks are removed from the collected prompt texts before the alert is shown.
                alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
                return false;
            }
        }
    }

    /**
     * Stops at the first row missing a price or a quantity and reports the price before the
     * quantity; later incomplete rows are not listed. For example, with num 1 and a first row
     * missing both, it returns 3 and "2. <price header>\n3. <qty header>\n". An empty message
     * means every row has both.
     */
    private Pair<Integer, String> isTableViewNotFieldsEmpty(int num) {
        ObservableList<OrderInsertModel> sel = tblOrder.getSelectionModel().getTableView().getItems();
        int rows = sel.size();
        String message = "";
        for (int j = 0; j < rows; j++) {
            OrderInsertModel model = (OrderInsertModel) sel.get(j);
            if (model.getBookedQuantity().getText().isEmpty() || model.getPurchasePrice().getText().isEmpty()) {
                if (model.getPurchasePrice().getText().isEmpty()) {
                    num++;
                    message = (message + num) + ". " + clmPurchasePrice.getText() + "\n";
                }

                if (model.getBookedQuantity().getText().isEmpty()) {
                    num++;
                    message = (message + num) + ". " + clmBookedQuantity.getText() + "\n";
                }
                break;
            }

        }
        return new Pair<>(num, message);
    }

    /**
     * Returns true when a supplier row with exactly the typed name exists. A database error is
     * logged and counts as not found.
     */
    private boolean isSupplierExit() {
        SQL sql = new SQL(this.model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_supplier where name = " + sql.getPString(txtSupplier) + "");
            if (rs.next()) {
                return true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /**
     * The supplier comes from the supplierName field, not from the order row. Header fields are
     * read from tbl_order, then each stored detail becomes a row with editOrAdd true so the saved
     * price and quantity are shown.
     */
    private void getOrderDetail(int orderNo) {
        try (java.sql.Connection con = dbCon.getConnection()) {
            txtSupplier.setText(supplierName);
            // Hiding the supplier popup is deferred with runLater, so it runs after the text
            // change has been handled.
            Platform.runLater(supplierAutoList::hide);
            Formatter formatter = new Formatter();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_order WHERE order_no = " + orderNo + "");
            while (rs.next()) {
                dpkDate.setValue(LocalDate.parse(rs.getString("date")));
                txtPaid.setText(formatter.getAmtVal(rs.getDouble("adv_payment")).toPlainString());
                // A blank stored method, written when no advance was paid, is shown as cash.
                if (rs.getString("payment_method").equals("")) {
                    cboPaymentMethod.setValue(hTrans.trans("cash"));
                } else {
                    cboPaymentMethod.setValue(rs.getString("payment_method"));
                }

                txtDescription.setText(rs.getString("description"));
                // The bank name and slip are filled only when the stored method equals the
                // translated bank label.
                if (rs.getString("payment_method").equals(hTrans.trans("bank"))) {
                    txtBankName.setText(rs.getString("bank_name"));
                    txtSlipNo.setText(rs.getString("slip_no"));
                    Platform.runLater(bankAutoList::hide);
                }
                try (java.sql.Connection con1 = dbCon.getConnection()) {
                    // Columns are read by position: 1 id, 2 name, 3 barcode, 4 unit, 5 price, 6
                    // quantity. They are passed in the order textFieldInsideTable expects.
                    ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT p.id, p.p_name, p.barcode, u.category_name AS uom, od.pur_price, od.qty FROM tbl_order_detail AS od LEFT JOIN tbl_product AS p ON p.id = od.product_id LEFT JOIN tbl_uom AS u ON p.uom = u.id WHERE od.order_no = " + orderNo + "");
                    while (rs1.next()) {
                        textFieldInsideTable(rs1.getString(3), rs1.getString(2), rs1.getString(4), rs1.getInt(1), rs1.getDouble(5), rs1.getDouble(6), true);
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
     * Steps run in this order. First the old detail start id and row count and the existing cash
     * and bank ledger ids are captured, before the ledger rows are deleted. Then later detail rows
     * are shifted, the header is updated, and the details are rewritten from the old start id.
     * Finally a ledger row is added again with the captured id; a captured 0 means none existed,
     * so a new id is drawn.
     */
    private void editOrder(int orderNo) {
        ReturnValue rv = new ReturnValue();
        // Each of these two calls runs the same count query; the first keeps the minimum id and
        // the second keeps the row count.
        int pKey = getOrderIdAndRowCount(orderNo).getKey();
        int orderRow = getOrderIdAndRowCount(orderNo).getValue();
        int cashRegisterId = getCashRegistId(orderNo);
        int bankStatementId = getBankStatementId(orderNo);
        deletePurchaseContainData(orderNo);

        // This must run before saveOrderDetail. It deletes the order's old detail rows together
        // with every row after them, then inserts the following rows again at ids shifted to fit
        // the new row count.
        reInsertDataInTable("tbl_order_detail", orderRow, pKey);

        updateOrder(orderNo);
        saveOrderDetail(pKey, orderNo);

        if (cboPaymentMethod.getSelectionModel().getSelectedItem() == hTrans.trans("cash") && rv.getValuDouble(txtPaid) > 0) {
            cashRegister(cashRegisterId, orderNo);
        } else if (cboPaymentMethod.getSelectionModel().getSelectedItem() == hTrans.trans("bank") && rv.getValuDouble(txtPaid) > 0) {
            bankLedger(bankStatementId, orderNo);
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
        // Firing close detaches the form once an edit has been saved.
        btnClose.fire();
    }

    // Shifts the ids of the detail rows after this order by the change in row count
    private void reInsertDataInTable(String tableName, int orderRow, int pKey) {
        try {
            // Reads the orderNo field, which holds the same value editOrder received.
            int maxOrderId = getMaxOrderId(orderNo);
            int tableRow = tblOrder.getItems().size();
            // Both branches shift ids by tableRow minus orderRow. For example, old ids 10–12 (pKey
            // 10, orderRow 3) with following rows 13–15: with 5 rows now, the following rows move
            // to 15–17 and the details take 10–14. With 2 rows, they move to 12–14 and the details
            // take 10–11.
            if (tableRow > orderRow) {
                Statement statement = (Statement) dbCon.getConnection().createStatement();
                try (java.sql.Connection con = dbCon.getConnection()) {
                    // Every row after the order's last detail id is copied into an INSERT
                    // statement before anything is deleted.
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM " + tableName + " WHERE id > '" + maxOrderId + "'");
                    while (rs.next()) {
                        String columnName = "";
                        String value = "";
                        ResultSetMetaData metaData = rs.getMetaData();
                        for (int i = 1; i <= metaData.getColumnCount(); i++) {
                            columnName += (metaData.getColumnName(i) + ", ");
                            // Only a column whose metadata name is exactly "ID" is shifted; every
                            // other column keeps its value.
                            if (metaData.getColumnName(i).equals("ID")) {
                                value += (rs.getInt(metaData.getColumnName(i)) + (tableRow - orderRow) + ", ");
                            } else if (rs.getObject(metaData.getColumnName(i)) instanceof String) {
                                // Strings are quoted, with backslashes doubled, newlines written
                                // as \n and single quotes doubled. Dates and times are quoted, and
                                // other values are added as text, so a null becomes the word null.
                                value += ("'" + rs.getObject(metaData.getColumnName(i)).toString().replaceAll("\\\\", "\\\\\\\\").replaceAll("\n", "\\\\n").replaceAll("'", "''") + "', ");
                            } else if (rs.getObject(metaData.getColumnName(i)) instanceof Date || rs.getObject(metaData.getColumnName(i)) instanceof Time) {
                                value += ("'" + rs.getObject(metaData.getColumnName(i)) + "', ");
                            } else {
                                value += (rs.getObject(metaData.getColumnName(i)) + ", ");
                            }
                        }
                        // Drops the trailing ", " from both the column list and the value list.
                        String qury = "INSERT INTO " + tableName + " (" + columnName.substring(0, columnName.length() - 2) + ") VALUES (" + value.substring(0, value.length() - 2) + ")";
                        statement.addBatch(qury);
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                // Deleting from pKey upward removes the old details and the following rows. The
                // batch runs afterwards, so the shifted ids do not meet rows that are still
                // present.
                PreparedStatement ps = dbCon.prepareStatement("DELETE FROM " + tableName + " WHERE id >= " + pKey);
                ps.executeUpdate();
                ps.getConnection().close();
                statement.executeBatch();
                statement.getConnection().close();
            } else {
                Statement statement = (Statement) dbCon.getConnection().createStatement();
                try (java.sql.Connection con = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM " + tableName + " WHERE id > '" + maxOrderId + "'");
                    while (rs.next()) {
                        String columnName = "";
                        String value = "";
                        ResultSetMetaData metaData = rs.getMetaData();
                        for (int i = 1; i <= metaData.getColumnCount(); i++) {
                            columnName += (metaData.getColumnName(i) + ", ");
                            if (metaData.getColumnName(i).equals("ID")) {
                                value += (rs.getInt(metaData.getColumnName(i)) - (orderRow - tableRow)) + ", ";
                            } else if (rs.getObject(metaData.getColumnName(i)) instanceof String) {
                                value += ("'" + rs.getObject(metaData.getColumnName(i)).toString().replaceAll("\\\\", "\\\\\\\\").replaceAll("\n", "\\\\n").replaceAll("'", "''") + "', ");
                            } else if (rs.getObject(metaData.getColumnName(i)) instanceof Date || rs.getObject(metaData.getColumnName(i)) instanceof Time) {
                                value += ("'" + rs.getObject(metaData.getColumnName(i)) + "', ");

                            } else {
                                value += (rs.getObject(metaData.getColumnName(i)) + ", ");
                            }
                        }
                        String qury = "INSERT INTO " + tableName + " (" + columnName.substring(0, columnName.length() - 2) + ") VALUES (" + value.substring(0, value.length() - 2) + ")";
                        statement.addBatch(qury);
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
                PreparedStatement ps = dbCon.prepareStatement("DELETE FROM " + tableName + " WHERE id >= " + pKey);
                ps.executeUpdate();
                ps.getConnection().close();
                statement.executeBatch();
                statement.getConnection().close();
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns the smallest detail id and the row count for the order. With no details the count is
     * 0, and the NULL minimum is read by getInt as 0.
     */
    private Pair<Integer, Integer> getOrderIdAndRowCount(int orderNo) {
        int pKey = 0;
        int invoiceRow = 0;
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT MIN(id) AS id, count(*) AS tableRow FROM tbl_order_detail WHERE order_no = " + orderNo + "");
            if (rs.next()) {
                pKey = rs.getInt("id");
                invoiceRow = rs.getInt("tableRow");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return new Pair(pKey, invoiceRow);
    }

    /**
     * Largest detail id for the order, or 0 when the order has none.
     */
    private int getMaxOrderId(int orderNo) {
        int pKey = 0;
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT MAX(id) AS id FROM tbl_order_detail WHERE order_no = " + orderNo + "");
            if (rs.next()) {
                pKey = rs.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return pKey;
    }

    /**
     * Id of the bank statement row keyed "OB" plus the order number, or 0 when there is none;
     * bankLedger treats 0 as a request to draw a new id.
     */
    private int getBankStatementId(int orderNo) {
        int id = 0;
        try (java.sql.Connection con = dbCon.getConnection()) {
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
     * Same lookup as getBankStatementId for the cash register key "OC" plus the order number.
     */
    private int getCashRegistId(int orderNo) {
        int id = 0;
        try (java.sql.Connection con = dbCon.getConnection()) {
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
     * Removes both ledger rows of the order, so that editOrder can write one fresh row for
     * whichever method is now selected.
     */
    private void deletePurchaseContainData(int orderNo) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_cash_register WHERE ids = 'OC" + orderNo + "'");
            ps.execute();
            ps.getConnection().close();

            PreparedStatement ps1 = dbCon.prepareStatement("DELETE FROM tbl_bank_statement WHERE ids = 'OB" + orderNo + "'");
            ps1.execute();
            ps1.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Inserts one detail row per table row, with consecutive ids from the start value, in a single
     * batch. For example, start 40 with 3 rows gives ids 40, 41 and 42.
     */
    private void saveOrderDetail(int id, int orderNo) {
        try {
            SQL sql = new SQL(this.model);
            ReturnValue rv = new ReturnValue();
            int orderDetailId = id == 0 ? sql.getIncId("tbl_order_detail") : id;
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_order_detail"
                    + "( id, order_no, pur_price, qty, product_id"
                    + ")VALUES ( ?,?,?,?,?)");

            ObservableList<OrderInsertModel> sel = tblOrder.getSelectionModel().getTableView().getItems();
            int rows = tblOrder.getItems().size();
            for (int j = 0; j < rows; j++) {
                OrderInsertModel model = (OrderInsertModel) sel.get(j);

                ps.setInt(1, orderDetailId++);
                ps.setInt(2, orderNo);
                ps.setDouble(3, rv.getValuDouble(model.getPurchasePrice()));
                ps.setDouble(4, rv.getValuDouble(model.getBookedQuantity()));
                ps.setInt(5, model.getProductId());
                ps.addBatch();
            }
            ps.executeBatch();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(OrderInsert.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Rewrites the header row of an existing order; order_no itself is left unchanged. The method,
     * bank and slip are kept only when the paid amount is positive for that method, and are blank
     * otherwise.
     */
    private void updateOrder(int orderNo) {
        try {
            SQL sql = new SQL(this.model);
            ReturnValue rv = new ReturnValue();
            int supplierId = sql.getEntityId("tbl_supplier", "name =" + sql.getPString(txtSupplier));
            PreparedStatement ps1 = dbCon.prepareStatement("UPDATE tbl_order SET date=?, supplier_id=?, adv_payment=?, payment_method=?,"
                    + " bank_name=?, slip_no=?, description=? WHERE order_no= " + orderNo + "");

            ps1.setString(1, String.valueOf(dpkDate.getValue()));
            ps1.setString(2, String.valueOf(supplierId));
            ps1.setDouble(3, rv.getValuDouble(txtPaid));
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

}
