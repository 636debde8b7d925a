/*
 * Builds the full-screen stock audit form and writes an audit to the database: a header row, one
 * detail row per product, stock adjustment rows and, for products without batches, price list
 * rows. The constructor builds the layout in initUI, which calls load to wire the buttons, read
 * the starting audit id and fill the barcode autocomplete. Picking a suggestion runs several
 * duplicate checks and then getAuditDetailByProduct, which builds one editable table row of
 * controls. The field auditId is shared by every query and insert. Save runs saveAuditData,
 * saveAuditDetail, stockData and savePriceList in that order over the same table rows.
 */
package com.briverio.esalesanalyst.module.audit.insert;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.ComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.custom.controls.TextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.InputRestrict;
import com.briverio.esalesanalyst.helper.LineNumbersCellFactory;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.table.TableSettingsManager;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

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
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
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
 * Holds the audit form's controls and state; each instance builds its own view and reads the
 * current audit id once, when it is constructed.
 */
public class AuditInsert {

    /**
     * Root node handed out by getView; it stacks the form under backPane, which starts hidden.
     */
    private final StackPane view;
    //Header Panel.............................................
    public Label lblHeader;
    public HBox hbxRight;
    private JFXButton btnClose;
    //Content Panel............................................
    private JFXDatePicker dpkDate;
    private JFXTextField txtAuditNumber;
    public JFXButton btnAdd;
    private JFXTextField txtBarcode;
    private TableView<AuditInsertModel> tblAudit;
    private TableColumn<AuditInsertModel, Integer> clmSrNo;
    private TableColumn<AuditInsertModel, Label> clmBarCode;
    private TableColumn<AuditInsertModel, Label> clmProduct;
    private TableColumn<AuditInsertModel, TextField> clmSize;
    private TableColumn<AuditInsertModel, ComboBox<String>> clmUom;
    private TableColumn<AuditInsertModel, Label> clmStockInSystem;
    private TableColumn<AuditInsertModel, TextField> clmPhysicalStock;
    private TableColumn<AuditInsertModel, TextField> clmPurchasePrice;
    private TableColumn<AuditInsertModel, TextField> clmRetailPrice;
    private TableColumn<AuditInsertModel, TextField> clmWholeSalePrice;
    private TableColumn<AuditInsertModel, TextField> clmComment;
    private TableColumn<AuditInsertModel, MaterialDesignIconView> clmAction;
    private JFXTextField txtDescription;
    //Footer Panel.............................................
    private JFXButton btnSave, btnDiscard;
    //Other Variables..........................................
    public StackPane root;
    public Pane pane, backPane;
    public boolean isEdit;
    public String supplierName;
    public int orderNo;
    /**
     * True once btnAdd has moved auditId to the next number for the current audit; it stops
     * repeated presses from skipping numbers and is set back to false for each detail row that
     * saveAuditDetail inserts.
     */
    public boolean auditIncremented;
    /**
     * Rebuilt on each productAutoFill call and set to null once the barcode field is no longer
     * showing.
     */
    private JFXAutoCompletePopup<String> productAutoList;
    //Common classes...........................................
    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;
    //Common variables.........................................
    private int auditId;

    /**
     * Each helper gets the shared model, and initUI runs at the end, so the whole form is built,
     * wired and loaded from the database before the constructor returns.
     */
    public AuditInsert(Model model) {
        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new DbConnection(model);
        this.view = new StackPane();
        initUI(view);
    }

    /**
     * Layout runs top to bottom: header with close button, a row of date, audit number, add button
     * and barcode field, the audit table, the description field and the save and reset buttons.
     * Creating the controls before load runs is required, because load and its helpers attach
     * handlers to them.
     */
    private void initUI(StackPane view) {
        view.getStyleClass().add("form-root");
        // The discard alert flag is switched on while this form is open and switched off again by
        // the close handler in load.
        this.model.setShowDiscardAlert(true);

        VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("full-insert-form");
        //Header Panel.............................................
        HBox hbxHeader = new HBox();
        hbxHeader.getStyleClass().add("hbxHeader");
        lblHeader = new Label(hTrans.trans("audit_insert"));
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
        //Content Panel............................................
        VBox vbxContent = new VBox();
        vbxContent.getStyleClass().add("component-spacing");
        VBox.setVgrow(vbxContent, Priority.ALWAYS);
        //Top Date, Audit Number, Barcode Panel.............................
        HBox hbxDateOrder = new HBox();
        hbxDateOrder.getStyleClass().add("field-spacing");

        dpkDate = new JFXDatePicker();
        dpkDate.setPromptText(hTrans.trans("a_date"));
        dpkDate.setMaxWidth(Double.MAX_VALUE);

        txtAuditNumber = new JFXTextField();
        txtAuditNumber.setPromptText(hTrans.trans("audit_name"));
        txtAuditNumber.setMaxWidth(Double.MAX_VALUE);

        btnAdd = new JFXButton("+");

        txtBarcode = new JFXTextField();
        txtBarcode.setPromptText(hTrans.trans("barcode_product_name"));
        HBox.setHgrow(txtBarcode, Priority.ALWAYS);

        hbxDateOrder.getChildren().addAll(
                dpkDate, txtAuditNumber, btnAdd, txtBarcode);
        //Audit Table..............................................
        tblAudit = new TableView<>();
        tblAudit.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblAudit.setTableMenuButtonVisible(true);
        tblAudit.setMaxHeight(Double.MAX_VALUE);
        VBox.setVgrow(tblAudit, Priority.ALWAYS);
        clmSrNo = new TableColumn<>(hTrans.trans("serial"));
        clmBarCode = new TableColumn<>(hTrans.trans("barcode"));
        clmProduct = new TableColumn<>(hTrans.trans("product"));
        clmSize = new TableColumn<>(hTrans.trans("size"));
        clmUom = new TableColumn<>(hTrans.trans("uom"));
        clmStockInSystem = new TableColumn<>(hTrans.trans("stock_in_system"));
        clmPhysicalStock = new TableColumn<>(hTrans.trans("physical_stock"));
        clmPurchasePrice = new TableColumn<>(hTrans.trans("purchase_price"));
        clmRetailPrice = new TableColumn<>(hTrans.trans("retail"));
        clmWholeSalePrice = new TableColumn<>(hTrans.trans("whole_sale_price"));
        clmComment = new TableColumn<>(hTrans.trans("comment"));
        clmAction = new TableColumn<>(hTrans.trans("action"));

        //Table Settings Manager.....
        TableSettingsManager tsm = new TableSettingsManager(model);
        // Every column is registered with the settings manager under the key "tblAudit", in the
        // same order as the columns are listed in the table.
        tsm.initialize(tblAudit, "tblAudit", Arrays.asList(new TableColumn[]{
                clmSrNo, clmBarCode, clmProduct, clmSize, clmUom, clmStockInSystem, clmPhysicalStock, clmPurchasePrice, clmRetailPrice, clmWholeSalePrice, clmComment, clmAction}));

        //Description..............................................
        txtDescription = new JFXTextField();
        txtDescription.setPromptText(hTrans.trans("description"));

        //Footer Panel.............................................
        HBox hbxButton = new HBox();
        hbxButton.getStyleClass().add("hbxRight");
        btnSave = new JFXButton(hTrans.trans("save"));
        btnDiscard = new JFXButton(hTrans.trans("reset"));
        hbxButton.getChildren().addAll(btnSave, btnDiscard);

        //Arrange All Panels.......................................
        vbxContent.getChildren().addAll(hbxDateOrder, tblAudit, txtDescription, hbxButton);
        vbxMain.getChildren().addAll(hbxHeader, vbxContent);
        // The semi-transparent back pane sits above the form in the StackPane but stays hidden
        // here.
        backPane = new Pane();
        backPane.setVisible(false);
        backPane.getStyleClass().add("back-pane");
        view.getChildren().addAll(vbxMain, backPane);
        // load must come last: it sets handlers on btnSave, btnDiscard, btnAdd and btnClose and
        // fills dpkDate and txtBarcode, all of which are created above.
        load();
    }

    public StackPane getView() {
        return view;
    }

    /**
     * Fills the barcode autocomplete with one entry per product and handles a chosen entry by
     * adding the product to the audit table after the duplicate checks. Each entry shows the name,
     * the separator "ˑ", a line break and the barcode, with the current quantity beside it.
     */
    private void productAutoFill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();
        ArrayList<AnchorPane> list = new ArrayList<>();
        // A popup left from an earlier call is emptied and dropped before a new one is made, so
        // suggestions are not listed twice.
        if (productAutoList != null) {
            productAutoList.getSuggestions().clear();
            productAutoList = null;
        }
        productAutoList = new JFXAutoCompletePopup<>();
        // Every product is read, with no filter, so the list reflects the product table at the
        // moment the form opens.
        String qry = "SELECT qty, p_name, barcode FROM tbl_product";
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            while (rs.next()) {
                // The separator after the name is what the selection handler splits on to get back
                // the barcode.
                Text lblProduct = new Text(rs.getString("p_name") + "ˑ" + "\n" + rs.getString("barcode"));
                Text lblQty = new Text("[Qty " + formatter.getQtyVal(rs.getDouble("qty")).toPlainString() + "]");
                list.add(sql.getListItem(lblProduct, lblQty));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        // Runs when a suggestion is accepted. It reduces the text to the barcode, checks that the
        // product exists, rejects it when it is already in the table or already saved under
        // auditId, and otherwise adds a row.
        sql.setAutoList1(txtBarcode, list, productAutoList, () -> {
            String text = txtBarcode.getText();
            // After the loop, only the last part is left in the field, the part after the
            // separator, which carries the barcode. Text typed without a separator is left as it
            // is.
            String[] textParts = text.split("ˑ");
            for (String textPart : textParts) {
                txtBarcode.setText(textPart);
            }

            // An unknown barcode clears the field and shows the "not exist" error instead of
            // adding a row.
            if (productExists()) {
                try {
                    PreparedStatement psProduct = dbCon.prepareStatement("SELECT id, product_type FROM tbl_product WHERE barcode = ?");
                    psProduct.setString(1, txtBarcode.getText());
                    try (Connection con1 = psProduct.getConnection(); ResultSet rs1 = psProduct.executeQuery()) {
                    while (rs1.next()) {
                        // compareBarcode returns false when the barcode already appears in the
                        // table, or when the check against saved detail rows finds a match.
                        if (!compareBarcode()) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("a_title_err_at_error"), "This product is already in audit");
                        } else {
                            // Second check against saved detail rows of the current audit:
                            // products already stored under auditId are refused, even when they
                            // are not in the table.
                            try (Connection con11 = dbCon.getConnection()) {
                                ResultSet rs2 = dbCon.csExecuteQuery(con11,
                                        "SELECT null FROM tbl_audit_detail WHERE audit_id = " + auditId + " AND product_id = " + rs1.getInt("id"));
                                if (rs2.next()) {
                                    alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("a_title_err_at_error"), "This product is already in audit");
                                } else {
                                    // The product type decides whether the new row's price fields
                                    // are disabled; only the exact text "Batch wise" counts as
                                    // batch-wise.
                                    getAuditDetailByProduct(rs1.getInt("id"), rs1.getString("product_type").equals("Batch wise"));
                                }
                            } catch (SQLException ex1) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex1);
                            }
                        }
                        // The field is cleared after each matching product row, whichever branch
                        // ran, ready for the next scan.
                        txtBarcode.clear();
                    }
                    }
                } catch (SQLException ex1) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex1);
                }
            } else {
                // The error is shown after the field is cleared, so the typed text is gone when
                // the user closes the alert.
                txtBarcode.clear();
                alerts.showErrorAlert(hTrans.trans("a_title_error"),
                        hTrans.trans("is_product_not_exit"));
            }
        }, null);
        // When the barcode field leaves the visible scene, the popup reference is dropped. A later
        // productAutoFill call then starts from null.
        TreeShowing.treeShowing(txtBarcode).addListener((observable, oldValue, showing) -> {
            if (!showing) {
                productAutoList = null;
            }
        });
    }

    /**
     * Wires the form in order: save and reset handlers, autocomplete, the starting auditId from
     * the database, then the add and close handlers, the date picker and the keyboard shortcuts.
     * The audit number field is read-only; it changes only through btnAdd and clearFields.
     */
    private void load() {
        // Must run before any save or reset press; it only attaches handlers and reads nothing.
        otherVariableAction();
        productAutoFill();
        getAuditNumber();
        txtAuditNumber.setEditable(false);
        auditIncremented = false;
        btnAdd.setOnAction(event -> {
            // The first press moves to the next audit number; later presses only reload the
            // description until a save clears the flag. Example: the highest stored id is 4, so
            // the form opens on Audit-4; one press shows Audit-5, and a second press stays on
            // Audit-5.
            if (!auditIncremented) {
                auditId++;
                txtAuditNumber.setText("Audit-" + auditId);
                auditIncremented = true;
            }
            setAuditDescription();
        });
        // pane and root are public and are not assigned in this class; the close handler uses both
        // to hide the overlay and take this view out of its parent.
        btnClose.setOnAction(event -> {
            pane.setVisible(false);
            root.getChildren().removeAll(view);
            // Passes nulls in place of the save and discard buttons registered below, so the
            // shortcuts no longer point at this form after it closes.
            hView.buttonShortcut(null, null, null, null, null, null);
            model.setShowDiscardAlert(false);
        });

        //Set date picker format.....................................
        SQL sql = new SQL(model);
        sql.configDatePicker(dpkDate);
        Func fn = new Func(model);
        fn.showDateOnClicked(dpkDate);
        // The date defaults to today; it becomes the date on the header, stock and price list rows
        // written on save.
        dpkDate.setValue(LocalDate.now());

        hView.buttonShortcut(btnSave, null, null, null, btnDiscard, null);

        // Deferred to the next pulse of the UI thread, so the audit number, focus and description
        // are set after the view has been added to the scene.
        Platform.runLater(() -> {
            txtAuditNumber.setText("Audit-" + auditId);
            txtBarcode.requestFocus();
            setAuditDescription();
        });
    }
    
    /**
     * Loads the stored description of auditId into the description field, or empties the field
     * when no audit row has that id yet, as for a freshly incremented number.
     */
    private void setAuditDescription() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT description FROM tbl_audit WHERE id = " + auditId);
            if (rs.next()) {
                txtDescription.setText(rs.getString(1));
            } else {
                txtDescription.clear();
            }
        } catch (SQLException e) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
        }
    }

    /**
     * Reads the highest audit id. An empty table gives MAX(id) as SQL NULL, which getInt returns
     * as 0, so the form starts at 1. Otherwise auditId equals the newest existing audit, so saving
     * without pressing btnAdd adds rows to that audit and updates its description.
     */
    private void getAuditNumber() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT MAX(id) FROM tbl_audit");
            if (rs.next()) {
                if (rs.getInt(1) == 0) {
                    auditId = 1;
                } else {
                    auditId = rs.getInt(1);
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Looks up the current barcode text with a bound parameter and reports whether any product row
     * has that exact barcode; a database error is logged and counts as not found.
     */
    private boolean productExists() {
        String qry = "SELECT null FROM tbl_product WHERE barcode = ?";
        try {
            PreparedStatement ps = dbCon.prepareStatement(qry);
            ps.setString(1, txtBarcode.getText());
            try (Connection con = ps.getConnection(); ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    return true;
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /**
     * Save runs the whole validation and save chain; reset clears the table and also resets the
     * date and audit number text.
     */
    private void otherVariableAction() {
        btnDiscard.setOnAction(event -> {
            clearFields(true);
        });

        btnSave.setOnAction(event -> {
            saveData();
        });
    }

    /**
     * The order matters. The audit header is written before its detail rows, and stock and prices
     * are adjusted from the same table rows. Each step shows its own SQL error and returns false,
     * which stops the later steps and keeps the table, so no success is shown for a failed save.
     */
    private void saveData() {
        // Nothing is written unless validation passes; the short-circuit chain stops at the first
        // step that returns false.
        if (isNotFieldEmpty()) {
            if (!saveAuditData() || !saveAuditDetail() || !stockData() || !savePriceList()) {
                return;
            }
            alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
            // false keeps the chosen date and the audit number text, but still empties the table
            // and reloads the description.
            clearFields(false);
            // Fires the shared refresh button held by the model, so any list bound to it reloads
            // after the save.
            model.getBtnRefresh().fire();      //Refresh Table View
        }
    }

    /**
     * Writes prices per single unit for each table row whose product type is exactly "Without
     * Batch"; other rows are skipped. An existing price list row for the product is updated,
     * otherwise one is inserted.
     */
    private boolean savePriceList() {
        ReturnValue rv = new ReturnValue();
        for (AuditInsertModel model : tblAudit.getItems()) {
            try (Connection con1 = dbCon.getConnection()) {
                // Each row opens its own connection for the type check; the first SQL error shows
                // an alert and stops the loop with false.
                ResultSet rs1 = dbCon.csExecuteQuery(con1,
                        "SELECT null FROM tbl_product WHERE id = " + model.getProductId() + " AND product_type = 'Without Batch'");
                if (rs1.next()) {
                    try (Connection con = dbCon.getConnection()) {
                        ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_price_list WHERE p_id = " + model.getProductId());
                        if (rs.next()) {
                            PreparedStatement ps1 = dbCon.prepareStatement("UPDATE tbl_price_list set comment=?, purchase_price=?, sales_price=?, whole_sale_price=?, date=? WHERE p_id = " + model.getProductId());
                            // Values in the table are shown for the chosen size, so each one is
                            // divided by the size to store a single-unit price. Example: size 12
                            // and retail 120 store a sales_price of 10. The same division is
                            // applied to the comment column.
                            ps1.setDouble(1, rv.getValueDouble(model.getComment()) / rv.getValueDouble(model.getSize().getText()));
                            ps1.setDouble(2, rv.getValueDouble(model.getPurchasePrice()) / rv.getValueDouble(model.getSize().getText()));
                            ps1.setDouble(3, rv.getValueDouble(model.getRetailPrice()) / rv.getValueDouble(model.getSize().getText()));
                            ps1.setDouble(4, rv.getValueDouble(model.getWholeSalePrice()) / rv.getValueDouble(model.getSize().getText()));
                            // The date is stored as the picker's ISO text, such as yyyy-MM-dd.
                            ps1.setString(5, dpkDate.getValue().toString());
                            ps1.executeUpdate();
                            ps1.getConnection().close();
                        } else {
                            PreparedStatement ps1 = dbCon.prepareStatement("INSERT INTO tbl_price_list(p_id, comment, purchase_price, sales_price, whole_sale_price, date) VALUES (?, ?, ?, ?, ?, ?)");
                            ps1.setInt(1, model.getProductId());
                            ps1.setDouble(2, rv.getValueDouble(model.getComment()) / rv.getValueDouble(model.getSize().getText()));
                            ps1.setDouble(3, rv.getValueDouble(model.getPurchasePrice()) / rv.getValueDouble(model.getSize().getText()));
                            ps1.setDouble(4, rv.getValueDouble(model.getRetailPrice()) / rv.getValueDouble(model.getSize().getText()));
                            ps1.setDouble(5, rv.getValueDouble(model.getWholeSalePrice()) / rv.getValueDouble(model.getSize().getText()));
                            ps1.setString(6, dpkDate.getValue().toString());
                            ps1.executeUpdate();
                            ps1.getConnection().close();
                        }
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                alerts.showErrorAlert(hTrans.trans("a_title_error_save"), ex.getMessage());
                return false;
            }
        }
        return true;
    }

    /**
     * The header is inserted only when no row has auditId yet. The new row is written with
     * auditId as its id, so the detail rows refer to the same value that btnAdd produced.
     */
    private boolean saveAuditData() {
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_audit WHERE id = " + auditId);
            // No header row with this id yet, so a new one is inserted with the date and
            // description. An existing header only has its description updated; its date stays as
            // it was.
            if (!rs.next()) {
                PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_audit (id, date, description) VALUES (?,?,?)");
                ps.setInt(1, auditId);
                ps.setString(2, dpkDate.getValue().toString());
                ps.setString(3, txtDescription.getText());
                ps.executeUpdate();
                ps.getConnection().close();
            } else {
                PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_audit SET description=? WHERE id=?");
                ps.setString(1, txtDescription.getText());
                ps.setInt(2, auditId);
                ps.executeUpdate();
                ps.getConnection().close();
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), ex.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Inserts one detail row per table row under auditId, with the unit id looked up from the
     * selected unit name. It stops with an alert on the first SQL error, leaving the rows written
     * so far in place.
     */
    private boolean saveAuditDetail() {
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);
        for (AuditInsertModel model : tblAudit.getItems()) {
            // The selected unit name is quoted by getPString and resolved to its id in tbl_uom,
            // one lookup per row.
            int uomId = sql.getEntityId("tbl_uom", "category_name =" + sql.getPString(model.getUom().getSelectionModel().getSelectedItem()));
            try {
                PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_audit_detail (audit_id, product_id, packing, uom, stock_in_system, physical_stock) VALUES (?,?,?,?,?,?)");
                ps.setInt(1, auditId);
                ps.setInt(2, model.getProductId());
                // Packing is stored as an integer read from the size field, while the system and
                // physical stock columns keep decimals.
                ps.setInt(3, rv.getValueInt(model.getSize()));
                ps.setInt(4, uomId);
                ps.setDouble(5, rv.getValueDouble(model.getStockInSystem().getText()));
                ps.setDouble(6, rv.getValueDouble(model.getPhysicalStock()));
                ps.executeUpdate();
                ps.getConnection().close();
                // Cleared after every inserted row, so the next btnAdd press moves to a new audit
                // number.
                auditIncremented = false;
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                alerts.showErrorAlert(hTrans.trans("a_title_error_save"), ex.getMessage());
                return false;
            }
        }
        return true;
    }

    /**
     * Adjusts stock for each row from the difference between physical and system counts, both
     * multiplied by the size to get base units. A shortfall is written as stock-out rows taken
     * from the oldest batches first, and a surplus as one stock-in row on the latest purchased
     * batch. The product's stored quantity is then set to the physical total.
     */
    private boolean stockData() {
        ReturnValue rv = new ReturnValue();

        for (AuditInsertModel model : tblAudit.getItems()) {
            // The system count shown in the row was divided by the size when the row was built, so
            // multiplying by the size here turns it back into base units.
            double currentStockQty = rv.getValueDouble(model.getStockInSystem().getText()) * rv.getValueDouble(model.getSize());
            double originalStockQty = rv.getValueDouble(model.getPhysicalStock()) * rv.getValueDouble(model.getSize());
            // Example: size 2, system 10, physical 7 gives 20 and 14 base units and a difference
            // of -6, so six units are removed. Equal counts write no stock rows and only update
            // tbl_product.qty.
            double stockDifference = originalStockQty - currentStockQty;
            try (Connection con = dbCon.getConnection()) {
                //Logic for removing quantity.... 
                if (stockDifference < 0) {
                    double toRemove = -stockDifference;
                    boolean terminateLoop = false;
                    // Batches are summed and ordered by their earliest date, then their earliest
                    // id, so stock leaves the oldest batch first.
                    ResultSet rs = dbCon.csExecuteQuery(con,
                            "SELECT batch_no, sum(quantity) AS quantity FROM tbl_stock WHERE product_id = " + model.getProductId() + " GROUP BY batch_no ORDER BY MIN(date), MIN(id)");
                    while (rs.next() && !terminateLoop) {
                        String currentBatch = rs.getString("batch_no");
                        double currentBatchQty = rs.getDouble("quantity");

                        // Batches whose net quantity is zero or negative are passed over and give
                        // up nothing.
                        if (currentBatchQty <= 0) {
                            continue; // skip empty batches
                        }
                        // Take as much as you can from current batch
                        double quantityToRemove = Math.min(toRemove, currentBatchQty);
                        toRemove -= quantityToRemove;
                        //Quantity going out of this batch
                        double calcQty = 0;
                        // On the final batch only the remaining amount goes out; on earlier
                        // batches the whole batch quantity goes out.
                        if ((toRemove <= 0)) {
                            calcQty = -quantityToRemove;
                            terminateLoop = true;
                        } else {
                            calcQty = -currentBatchQty;
                        }

                        double perPrice = 0;
                        // Average cost: the sum of balance divided by the sum of quantity when
                        // both are positive, such as 500 / 50 = 10; the sum of balance alone when
                        // only it is positive; otherwise the newest positive pur_price of the
                        // product. It is read again for each batch, so it includes the stock-out
                        // rows inserted in earlier passes.
                        ResultSet rs1 = dbCon.csExecuteQuery(con, """
                                                                  SELECT 
                                                                    CASE 
                                                                      WHEN SIGN(SUM(balance)) > 0 AND SIGN(SUM(quantity)) > 0 THEN 
                                                                          SUM(balance) / SUM(quantity)
                                                                      WHEN 1 * SIGN(SUM(balance)) > 0 THEN 
                                                                          1 * SUM(balance)
                                                                      ELSE (
                                                                          SELECT pur_price FROM tbl_stock 
                                                                          WHERE product_id = """ + model.getProductId() + """
                                                                           AND pur_price > 0 
                                                                          ORDER BY id DESC, date DESC 
                                                                          LIMIT 1
                                                                      )
                                                                    END AS pur_price
                                                                  FROM tbl_stock WHERE product_id = """ + model.getProductId()
                        );
                        if (rs1.next()) {
                            // Stays 0 when the query returns no row; a NULL from the CASE also
                            // reads as 0.
                            perPrice = rs1.getDouble("pur_price"); //Average purchase price of the product
                        }
                        //Insert record...
                        PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_stock(date, quantity, pur_price, stock_type, product_id, description, ids, balance, batch_no) VALUES (?,?,?,?,?,?,?,?,?)");
                        ps.setString(1, dpkDate.getValue().toString());
                        ps.setDouble(2, calcQty);
                        ps.setDouble(3, perPrice);
                        ps.setString(4, "Stock Out");
                        ps.setInt(5, model.getProductId());
                        ps.setString(6, txtAuditNumber.getText());
                        // Each stock row carries the audit number text as its description and "A"
                        // plus auditId as its ids reference, linking it back to this audit.
                        ps.setString(7, "A" + auditId);
                        ps.setDouble(8, (calcQty * perPrice));
                        ps.setString(9, currentBatch);
                        ps.executeUpdate();
                        ps.getConnection().close();
                    }
                } else if (stockDifference > 0) {
                    //Logic for adding quantity..........................
                    // Getting specific batch Number for adjustment
                    ResultSet rs = dbCon.csExecuteQuery(con,
                            "SELECT batch_no FROM tbl_stock WHERE product_id = " + model.getProductId() + " AND stock_type IN ('Opening Stock', 'Purchase') ORDER BY date DESC, id DESC LIMIT 1");
                    // calcQty is the whole surplus in base units, and the balance is that quantity
                    // times the average cost.
                    while (rs.next()) {
                        String currentBatch = rs.getString("batch_no");
                        double calcQty = stockDifference;

                        double perPrice = 0;
                        ResultSet rs1 = dbCon.csExecuteQuery(con, """
                                                                  SELECT 
                                                                    CASE 
                                                                      WHEN SIGN(SUM(balance)) > 0 AND SIGN(SUM(quantity)) > 0 THEN 
                                                                          SUM(balance) / SUM(quantity)
                                                                      WHEN 1 * SIGN(SUM(balance)) > 0 THEN 
                                                                          1 * SUM(balance)
                                                                      ELSE (
                                                                          SELECT pur_price FROM tbl_stock 
                                                                          WHERE product_id = """ + model.getProductId() + """
                                                                           AND pur_price > 0 
                                                                          ORDER BY id DESC, date DESC 
                                                                          LIMIT 1
                                                                      )
                                                                    END AS pur_price
                                                                  FROM tbl_stock WHERE product_id = """ + model.getProductId()
                        );
                        if (rs1.next()) {
                            perPrice = rs1.getDouble("pur_price"); //Average purchase price of the product
                        }

                        //Insert record...
                        PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_stock(date, quantity, pur_price, stock_type, product_id, description, ids, balance, batch_no) VALUES (?,?,?,?,?,?,?,?,?)");
                        ps.setString(1, dpkDate.getValue().toString());
                        ps.setDouble(2, calcQty);
                        ps.setDouble(3, perPrice);
                        ps.setString(4, "Stock In");
                        ps.setInt(5, model.getProductId());
                        ps.setString(6, txtAuditNumber.getText());
                        ps.setString(7, "A" + auditId);
                        ps.setDouble(8, (calcQty * perPrice));
                        ps.setString(9, currentBatch);
                        ps.executeUpdate();
                        ps.getConnection().close();
                    }
                }

                // Runs for every row, whichever branch ran above, and overwrites the product
                // quantity with the physical count in base units.
                PreparedStatement ps1 = dbCon.prepareStatement("UPDATE tbl_product SET qty = " + originalStockQty + " WHERE id = " + model.getProductId());
                ps1.executeUpdate();
                ps1.getConnection().close();

            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                alerts.showErrorAlert(hTrans.trans("a_title_error_save"), ex.getMessage());
                return false;
            }

        }
        return true;
    }

    /**
     * Returns true when there is an audit number, at least one row, and a physical stock value in
     * every row; otherwise it shows one numbered error list and returns false. Example: an empty
     * audit number and two rows without physical stock give items 1, 2 and 3.
     */
    private boolean isNotFieldEmpty() {
        // The message is built when the audit number or the table is empty, or when a row has no
        // physical stock count.
        if (txtAuditNumber.getText().isEmpty() || tblAudit.getItems().isEmpty() || tblAudit.getItems().stream().anyMatch(row -> row.getPhysicalStock().getText().isEmpty())) {
            // num carries the running item number into isTableViewNotFieldsEmpty, so table items
            // continue the numbering after the header items.
            String message = "";
            int num = 0;
            if (txtAuditNumber.getText().isEmpty()) {
                num++;
                message += num + ". " + txtAuditNumber.getPromptText() + "\n";
            }
            if (tblAudit.getItems().isEmpty()) {
                num++;
                message += num + ". " + hTrans.trans("at_least_one_product") + "\n";
            } else {
                Pair<Integer, String> pair = isTableViewNotFieldsEmpty(num);
                num = pair.getKey();
                message += pair.getValue();
            }
            if (!message.isEmpty()) {
                // Asterisks and colons are stripped from the prompt and column texts before they
                // are shown.
                alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", "").replaceAll(":", ""));
                return false;
            }
        }
        return true;
    }

    /**
     * Appends one numbered "physical stock" item per row with an empty physical stock field,
     * starting after the given num. It returns the new count together with the added text.
     */
    private Pair<Integer, String> isTableViewNotFieldsEmpty(int num) {
        // The table view of its own selection model is the table itself, so these are all rows,
        // not only the selected ones.
        ObservableList<AuditInsertModel> sel = tblAudit.getSelectionModel().getTableView().getItems();
        String message = "";
        int j;
        int rows = sel.size();
        for (j = 0; j < rows; j++) {
            AuditInsertModel model = sel.get(j);
            if (model.getPhysicalStock().getText().isEmpty()) {
                num++;
                message += num + ". " + clmPhysicalStock.getText() + "\n";
            }
        }

        return new Pair<>(num, message);
    }

    /**
     * Builds one table row of live controls for a product and appends it. The size, unit and price
     * fields are filled from the product, the price list or the last purchase price, and their
     * listeners reload prices and stock when the size or unit changes.
     */
    private void getAuditDetailByProduct(int productId, boolean isBatchWise) {
        ObservableList<AuditInsertModel> sel = tblAudit.getSelectionModel().getTableView().getItems();
        InputRestrict input = new InputRestrict();
        Formatter formatter = new Formatter();
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);

        Func fun = new Func(model);
        Label lblBarCode = new Label();
        Label lblProduct = new Label();
        //Textfields
        TextField txtSize = new TextField();
        // Size starts at 1 and locked; the unit listener below unlocks it only for the product's
        // own unit.
        txtSize.setText("1");
        txtSize.setEditable(false);
        ComboBox<String> cbxUom = new ComboBox<>();
        Label lblStockInSystem = new javafx.scene.control.Label();
        TextField txtPhysicalStock = new TextField();
        TextField txtPurchasePrice = new TextField();
        TextField txtRetailPrice = new TextField();
        TextField txtWholeSalePrice = new TextField();
        TextField txtComment = new TextField();
        //Action Image
        MaterialDesignIconView action = new MaterialDesignIconView(MaterialDesignIcon.DELETE_FOREVER);
        // Fills the unit choices before any listener is attached, so loading them does not trigger
        // a size lookup.
        getProductUom(productId, cbxUom);
        //Validation........................................................
        input.setPositiveFloatingPointValidation(txtPhysicalStock);
        input.setFloatingPointValidation(txtPurchasePrice);
        input.setFloatingPointValidation(txtRetailPrice);
        input.setFloatingPointValidation(txtWholeSalePrice);
        input.setFloatingPointValidation(txtComment);

        txtSize.addEventFilter(KeyEvent.KEY_TYPED, input.numeric_validation());

        // Any size below 1, including empty text, is reset to "1", which runs this listener again
        // with a valid size. Example: typing 0 changes the field back to 1.
        txtSize.textProperty().addListener((observable, oldValue, newValue) -> {
            if (rv.getValueDouble(txtSize) >= 1) {
                try (Connection con1 = dbCon.getConnection()) {
                    ResultSet rs4 = dbCon.csExecuteQuery(con1,
                            "SELECT purchase_price, sales_price, whole_sale_price, comment FROM tbl_price_list WHERE p_id = '" + productId + "'"
                    );
                    if (rs4.next()) {
                        // Price list values are per single unit, so each is multiplied by the size
                        // for display. Example: sales_price 10 at size 12 shows 120.
                        txtRetailPrice.setText(formatter.getAmtVal(rs4.getDouble("sales_price") * rv.getValueDouble(txtSize.getText())).toPlainString());
                        txtWholeSalePrice.setText(formatter.getAmtVal(rs4.getDouble("whole_sale_price") * rv.getValueDouble(txtSize.getText())).toPlainString());
                        txtComment.setText(formatter.getAmtVal(rs4.getDouble("comment") * rv.getValueDouble(txtSize.getText())).toPlainString());
                        txtPurchasePrice.setText(formatter.getPurPriceVal(rs4.getDouble("purchase_price") * rv.getValueDouble(txtSize.getText())).toPlainString());
                    } else {
                        // With no price list row, only the purchase price is filled, from the
                        // newest incoming stock row; retail, wholesale and comment keep their
                        // earlier text.
                        ResultSet rs2 = dbCon.csExecuteQuery(con1,
                                "SELECT pur_price FROM tbl_stock AS s WHERE product_id = '" + productId + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') AND pur_price IS NOT Null ORDER BY Date DESC, ID DESC LIMIT 1"
                        );
                        if (rs2.next()) {
                            txtPurchasePrice.setText(formatter.getPurPriceVal(rs2.getDouble("pur_price") * rv.getValueDouble(txtSize.getText())).toPlainString());
                        }
                    }

                    // Stock in system is the sum of all stock movements divided by the size, which
                    // gives the count in units of this size.
                    ResultSet rs2 = dbCon.csExecuteQuery(con1, "SELECT SUM(quantity) as qty FROM tbl_stock WHERE product_id = '" + productId + "'");
                    if (rs2.next()) {
                        lblStockInSystem.setText(formatter.getQtyVal(rs2.getDouble("qty") / rv.getValueDouble(txtSize.getText())).toPlainString());
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                txtSize.setText("1");
            }
        });

        // The size is read from the product only when the selected unit is the product's own unit
        // column; then it becomes editable. Any other unit forces size 1 and locks it. The new
        // size text runs the size listener above.
        cbxUom.valueProperty().addListener((observable, oldValue, newValue) -> {
            int uomId = sql.getEntityId("tbl_uom", " category_name = " + sql.getPString(cbxUom.getSelectionModel().getSelectedItem()));
            try (Connection con1 = dbCon.getConnection()) {
                ResultSet rs1 = dbCon.csExecuteQuery(con1, "SELECT size FROM tbl_product WHERE uom = " + uomId + " AND id = " + productId);
                if (rs1.next()) {
                    txtSize.setText(rs1.getString("size"));
                    txtSize.setEditable(true);
                } else {
                    txtSize.setText("1");
                    txtSize.setEditable(false);
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        });

        // Listeners are already attached, so setting the unit here runs the unit and size
        // listeners first. The stock and price lines that follow then divide and multiply by the
        // size that was just set.
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT p_name, barcode, category_name, qty FROM tbl_product AS p LEFT JOIN tbl_uom AS u ON p.uom = u.id WHERE p.id = " + productId);

            if (rs.next()) {
                lblBarCode.setText(rs.getString("barcode"));
                lblProduct.setText(rs.getString("p_name"));
                cbxUom.setValue(rs.getString("category_name"));
                // This first value comes from tbl_product.qty; the size listener uses the sum of
                // tbl_stock instead whenever the size text changes.
                lblStockInSystem.setText(formatter.getQtyVal(rs.getDouble("qty") / rv.getValueDouble(txtSize.getText())).toPlainString());
            }

            ResultSet rs4 = dbCon.csExecuteQuery(con,
                    "SELECT purchase_price, sales_price, whole_sale_price, comment FROM tbl_price_list WHERE p_id = '" + productId + "'"
            );
            if (rs4.next()) {
                txtRetailPrice.setText(formatter.getAmtVal(rs4.getDouble("sales_price") * rv.getValueDouble(txtSize.getText())).toPlainString());
                txtWholeSalePrice.setText(formatter.getAmtVal(rs4.getDouble("whole_sale_price") * rv.getValueDouble(txtSize.getText())).toPlainString());
                txtComment.setText(formatter.getAmtVal(rs4.getDouble("comment") * rv.getValueDouble(txtSize.getText())).toPlainString());
                txtPurchasePrice.setText(formatter.getPurPriceVal(rs4.getDouble("purchase_price") * rv.getValueDouble(txtSize.getText())).toPlainString());
            } else {
                ResultSet rs2 = dbCon.csExecuteQuery(con,
                        "SELECT pur_price FROM tbl_stock AS s WHERE product_id = '" + productId + "' AND STOCK_TYPE IN ('Opening Stock', 'Purchase', 'Stock In') AND pur_price IS NOT Null ORDER BY Date DESC, ID DESC LIMIT 1"
                );
                if (rs2.next()) {
                    txtPurchasePrice.setText(formatter.getPurPriceVal(rs2.getDouble("pur_price") * rv.getValueDouble(txtSize.getText())).toPlainString());
                }
            }

            // Sets the keyboard path between the barcode field and the row's editable fields;
            // physical stock is passed both as the first field to focus and in the field list.
            fun.switchFocus(tblAudit, txtBarcode, null, txtPhysicalStock, txtSize, txtPhysicalStock, txtPurchasePrice, txtRetailPrice, txtWholeSalePrice, txtComment);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        // Prices of batch-wise products cannot be edited in the row; savePriceList also skips
        // them, because it only handles "Without Batch".
        if (isBatchWise) {
            txtPurchasePrice.setDisable(true);
            txtRetailPrice.setDisable(true);
            txtComment.setDisable(true);
            txtWholeSalePrice.setDisable(true);
        }

        //Adding onAction on image removing current selected row from the table................................................. 
        action.setOnMouseClicked(event -> {
            // Removes the row at the table's selected index, not the row whose icon was clicked.
            int selRow = tblAudit.getSelectionModel().getSelectedIndex();
            tblAudit.getItems().remove(selRow);
        });
        //For delete row or remove row...................................
        Func fn = new Func(model);
        // Each call is given the name of the row getter for its field, so clicking that field
        // moves the table selection to its row.
        fn.focusChangeOnTextFieldClick(txtPhysicalStock, tblAudit, "getPhysicalStock");
        fn.focusChangeOnTextFieldClick(txtPurchasePrice, tblAudit, "getPurchasePrice");
        fn.focusChangeOnTextFieldClick(txtRetailPrice, tblAudit, "getRetailPrice");
        fn.focusChangeOnTextFieldClick(txtWholeSalePrice, tblAudit, "getWholeSalePrice");
        fn.focusChangeOnTextFieldClick(txtComment, tblAudit, "getComment");

        fn.cursorSmoothScroll(tblAudit);
        // Unlike the icon handler, the delete key path returns early when no row is selected.
        fn.deleteTableRow(tblAudit, () -> {
            int selRow = tblAudit.getSelectionModel().getSelectedIndex();
            if (selRow < 0) {
                return;
            }
            tblAudit.getItems().remove(selRow);
        });

        //Adding data to the table.............................................
        sel.add(new AuditInsertModel(productId, lblBarCode, lblProduct, txtSize, cbxUom, lblStockInSystem, txtPhysicalStock, txtPurchasePrice, txtRetailPrice, txtWholeSalePrice, txtComment, action));
        tblAudit.setItems(sel);
        // The serial column numbers rows by position, and every other column shows the control
        // returned by the matching model property.
        clmSrNo.setCellFactory(new LineNumbersCellFactory<>());
        clmBarCode.setCellValueFactory(new PropertyValueFactory<>("barCode"));
        clmProduct.setCellValueFactory(new PropertyValueFactory<>("product"));
        clmSize.setCellValueFactory(new PropertyValueFactory<>("size"));
        clmUom.setCellValueFactory(new PropertyValueFactory<>("uom"));
        clmStockInSystem.setCellValueFactory(new PropertyValueFactory<>("stockInSystem"));
        clmPhysicalStock.setCellValueFactory(new PropertyValueFactory<>("physicalStock"));
        clmPurchasePrice.setCellValueFactory(new PropertyValueFactory<>("purchasePrice"));
        clmRetailPrice.setCellValueFactory(new PropertyValueFactory<>("retailPrice"));
        clmWholeSalePrice.setCellValueFactory(new PropertyValueFactory<>("wholeSalePrice"));
        clmComment.setCellValueFactory(new PropertyValueFactory<>("comment"));
        clmAction.setCellValueFactory(new PropertyValueFactory<>("action"));

        // On an addition the table scrolls to the last row, so a newly scanned product is visible;
        // only the first change in each batch is checked.
        tblAudit.getItems().addListener((ListChangeListener.Change<? extends AuditInsertModel> c) -> {
            c.next();
            if (c.wasAdded()) {
                int size = tblAudit.getItems().size();
                if (size > 0) {
                    tblAudit.scrollTo(size - 1);
                }
            }
        });
    }

    /**
     * Returns the id of the product with this barcode, or 0 when none matches or the query fails.
     */
    private int getProductIdByBarcode(String barcode) {
        int productId = 0;
        try {
            PreparedStatement ps = dbCon.prepareStatement("SELECT id FROM tbl_product WHERE barcode = ?");
            ps.setString(1, barcode);
            try (Connection con = ps.getConnection(); ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    productId = rs.getInt("id");
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return productId;
    }

    /**
     * Returns false and clears the field when the barcode text equals a barcode already in the
     * table. An empty table returns true without querying.
     */
    private boolean compareBarcode() {
        boolean compareItems = true;
        int as = tblAudit.getItems().size();
        String ItemName = txtBarcode.getText();
        for (int i = 0; i < as; i++) {
            AuditInsertModel model = tblAudit.getItems().get(i);
            String Item = model.getBarCode().getText();
            // The comparison is exact text equality with the label of each row.
            if (ItemName.equals(Item)) {
                compareItems = false;
                txtBarcode.clear();
                break;
            } else {
                compareItems = true;
                // For a non-matching row the result is set from whether this product already has a
                // detail row under auditId. The loop keeps going, so the last row checked decides
                // the result unless an exact match ends it.
                int productId = getProductIdByBarcode(txtBarcode.getText());
                try (Connection con = dbCon.getConnection()) {
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_audit_detail WHERE audit_id = " + auditId + " and product_id = " + productId);
                    compareItems = !rs.next();
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        return compareItems;
    }

    /**
     * Empties the barcode field and the table and reloads the description; true also resets the
     * date to today and rewrites the audit number from auditId.
     */
    private void clearFields(boolean status) {
        if (status) {
            dpkDate.setValue(LocalDate.now());
            txtAuditNumber.setText("Audit-" + auditId);
        }
        txtBarcode.requestFocus();
        txtBarcode.clear();
        tblAudit.getItems().clear();
        setAuditDescription();
    }

    /**
     * Replaces the unit choices with the product's base and secondary unit names from one joined
     * query; an unknown product id leaves the list empty.
     */
    private void getProductUom(int productId, javafx.scene.control.ComboBox<String> cbxUom) {
        cbxUom.getItems().clear();
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT bUnit.category_name AS baseUnit, secUnit.category_name AS secUnit FROM tbl_product AS p "
                    + "LEFT JOIN tbl_uom AS bUnit ON bUnit.id = p.uom "
                    + "LEFT JOIN tbl_uom AS secUnit ON secUnit.id = p.sec_unit "
                    + "WHERE p.id = " + productId);
            if (rs.next()) {
                // Both names are added in the order base then secondary, so the base unit is the
                // first choice.
                cbxUom.getItems().addAll(rs.getString("baseUnit"), rs.getString("secUnit"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

}
