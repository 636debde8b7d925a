/*
 * Shows a form for adding or editing one price list row (date, barcode, product name, batch
 * number, purchase, sale and wholesale prices, comment) and saves it to tbl_price_list. The
 * constructor builds the layout, and load then wires the product and barcode auto-complete lists,
 * the button handlers, the date picker and numeric input limits. Picking a product name or barcode
 * fills in the other field, enables or disables the batch field, loads batch suggestions and
 * fetches the latest purchase price. Saving runs a fixed chain of checks against tbl_product,
 * tbl_price_list and tbl_stock, then inserts a row, or updates row id when IsEdit is set.
 */
package com.briverio.esalesanalyst.module.pricelist;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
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
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * Callers must assign root and pane before the close button can work, and must set IsEdit and id
 * before a save that should update an existing row.
 */
public class PriceListInsert {

    /**
     * Outer container returned by getView; the close handler removes exactly this node from root.
     */
    public final StackPane view;
    public HBox hbxDate;
    public HBox hbxProductName;
    public JFXDatePicker dpkDate;
    public JFXTextField txtBarcode;
    public JFXTextField txtProductName;
    public JFXTextField txtBatchNo;
    private HBox hboxPriceQty;
    public JFXTextField txtPurchasePrice;
    private HBox hboxWholeSale;
    public JFXTextField txtSaleItem;
    public JFXTextField txtWholesalePrice;
    public JFXTextField txtComment;
    public HBox hbxRight;
    private HBox hbxFooter;
    private JFXButton btnSave;
    public JFXButton btnDiscard;
    public JFXButton btnClose;
    /**
     * Supplied by the caller; closing hides pane and detaches view from root, so both must be
     * non-null whenever btnClose fires, including the automatic close after an edit is saved.
     */
    public StackPane root;
    public Pane pane;
    public Label lblHeader;
    /**
     * Chooses the UPDATE branch in btnSaveOnAction and makes isBatchExitInPriceList ignore the row
     * being edited.
     */
    public boolean IsEdit;
    /**
     * Primary key of the tbl_price_list row being edited; it is concatenated into the UPDATE and
     * duplicate-check SQL as a quoted literal.
     */
    public int id;
    private HBox hbxHeader;
    private VBox vbxContent;
    public HBox hbxImage;
    /**
     * Inverted on every close, so listeners see a change each time; the true or false value itself
     * means nothing.
     */
    public BooleanProperty productChange = new SimpleBooleanProperty();
    public String expiryDate;
    private ChangeListener totalPurchaseListener = null;
    private ChangeListener purchaseListener = null;
    private ChangeListener quantityListener = null;
    /**
     * Both popups are replaced by the result of sql.setAutoList when load runs, and each is hidden
     * from the other field's lookup after a match.
     */
    public JFXAutoCompletePopup productAutoFill;
    public JFXAutoCompletePopup barcodeAutoFill;
    /**
     * Built once in the constructor and passed back into setAutoList on each batch refresh, so the
     * same popup is reused while its suggestions change.
     */
    public final JFXAutoCompletePopup batchNoAutoList;

    private Model model;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    /**
     * Helpers are created from the shared model, and the batch popup is assigned before initUI,
     * because initUI ends in load, which wires handlers that later use it.
     */
    public PriceListInsert(Model model) {
        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new Connection(model);
        batchNoAutoList = new JFXAutoCompletePopup();

        this.view = new StackPane();
        initUI(view);
    }

    public StackPane getView() {
        return view;
    }

    /**
     * Builds vbxMain holding vbxContent, whose rows are header, date plus barcode, name plus
     * batch, purchase plus sale price, wholesale plus comment, and the footer buttons. It calls
     * load last, so every control exists before handlers and auto-complete lists are attached.
     */
    private void initUI(StackPane view) {

        hbxHeader = new HBox();
        vbxContent = new VBox(15);
        hbxRight = new HBox(10);
        hbxImage = new HBox();
        dpkDate = new JFXDatePicker();
        txtProductName = new JFXTextField();
        HBox.setHgrow(txtProductName, Priority.ALWAYS);
        txtBarcode = new JFXTextField();
        HBox.setHgrow(txtBarcode, Priority.ALWAYS);
        txtBatchNo = new JFXTextField();
        HBox.setHgrow(txtBatchNo, Priority.ALWAYS);
        txtPurchasePrice = new JFXTextField();
        HBox.setHgrow(txtPurchasePrice, Priority.ALWAYS);
        txtSaleItem = new JFXTextField();
        HBox.setHgrow(txtSaleItem, Priority.ALWAYS);
        txtWholesalePrice = new JFXTextField();
        HBox.setHgrow(txtWholesalePrice, Priority.ALWAYS);
        txtComment = new JFXTextField();
        HBox.setHgrow(txtComment, Priority.ALWAYS);
        hbxFooter = new HBox(10);
        hboxPriceQty = new HBox(10);
        hboxWholeSale = new HBox(10);
        btnClose = new JFXButton();

        // for alignment
        VBox vbxMain = new VBox(20);
        vbxMain.setPadding(new Insets(10));
        vbxMain.setAlignment(Pos.CENTER);
        // end for alignment

        vbxContent.setPadding(new Insets(10));
        // Pref and max width are both 700, so the form never stretches wider than that inside the
        // centred vbxMain.
        vbxContent.setPrefWidth(700);
        vbxContent.setMaxWidth(700);
        hbxHeader.setPadding(new Insets(10));
        dpkDate.setPrefWidth(340);
        hbxDate = new HBox(5);
        HBox.setHgrow(hbxDate, Priority.ALWAYS);
        hbxProductName = new HBox(5);
        HBox.setHgrow(hbxProductName, Priority.ALWAYS);
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        txtBarcode.requestFocus();
        // end designing

        // ////////////// Assign Translation ////////////////
        lblHeader = new Label(hTrans.trans("mc_add_pricelist_cm"));
        dpkDate.setPromptText(hTrans.trans("a_date"));
        btnSave = new JFXButton(hTrans.trans("save"));
        btnDiscard = new JFXButton(hTrans.trans("reset"));
        txtBarcode.setPromptText(hTrans.trans("a_bar_code"));
        txtProductName.setPromptText(hTrans.trans("a_product_name"));
        txtBatchNo.setPromptText(hTrans.trans("a_batch_no"));
        txtPurchasePrice.setPromptText(hTrans.trans("purchase_price_item"));
        txtSaleItem.setPromptText(hTrans.trans("sale_item"));
        txtWholesalePrice.setPromptText(hTrans.trans("whole_sale"));
        txtComment.setPromptText(hTrans.trans("comment"));
        // /////// End Assign Translation /////////////

        if ("Urdu".equals(model.getLanguageName())) {
            lblHeader.getStyleClass().add("label_urdhader");
        } else {
            lblHeader.getStyleClass().add("label_hader");
        }
        btnClose.setMinSize(35, 35);
        styleFields();
        // Binding managed to visible makes a hidden discard button give up its layout space
        // instead of leaving a gap in the footer.
        btnDiscard.managedProperty().bind((ObservableValue) btnDiscard.visibleProperty());
        // The close button has no text; its look comes from hbxImage, which styleFields gives the
        // ImgClose style class.
        btnClose.setGraphic(hbxImage);

        // Add to Layout
        hbxRight.getChildren().add(btnClose);
        // end
        vbxMain.getStyleClass().add("view");
        vbxContent.getStyleClass().add("component-spacing");
        hbxRight.getStyleClass().add("hbxRight-Button");

        // for alignment
        hbxHeader.getChildren().addAll(lblHeader, hbxRight);
        hbxFooter.getChildren().addAll(btnSave, btnDiscard);

        hbxDate.getChildren().addAll(dpkDate, txtBarcode);
        hboxPriceQty.getChildren().addAll(txtPurchasePrice, txtSaleItem);
        hboxWholeSale.getChildren().addAll(txtWholesalePrice, txtComment);
        hbxProductName.getChildren().addAll(txtProductName, txtBatchNo);

        // The order here is the on-screen top-to-bottom order of the form rows.
        vbxContent.getChildren().addAll(hbxHeader, hbxDate, hbxProductName,
                hboxPriceQty, hboxWholeSale, hbxFooter);
        vbxMain.getChildren().add(vbxContent);
        view.getChildren().add(vbxMain);
        // end alignment

        load();
    }

    private void styleFields() {
        vbxContent.getStyleClass().add("Contentradius");
        hbxHeader.getStyleClass().add("hbx_Header");
        hbxRight.getStyleClass().add("hbx_Right");
        btnClose.getStyleClass().add("btnCancel");
        hbxImage.getStyleClass().add("ImgClose");

        hbxFooter.getStyleClass().add("hbx_Futter");

    }

    /**
     * Reads every p_name from tbl_product into the suggestion list; the connection closes once the
     * list is built, and the selection callback opens its own connections later. When a chosen
     * name exists, focus moves to the batch field and the barcode is filled in; otherwise the name
     * is cleared and an error is shown.
     */
    private void productAutoFill() {
        // Auto Complete product from the database.
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> listSuggestion = new ArrayList<>();
            ResultSet rsFill = dbCon.csExecuteQuery(con, "SELECT p_name FROM tbl_product");
            while (rsFill.next()) {
                listSuggestion.add(rsFill.getString("p_name"));
            }
            productAutoFill = sql.setAutoList(txtProductName, listSuggestion, null, () -> {
                if (isProductIsExit()) {
                    txtBatchNo.requestFocus();
                    getBarcodeAginstProduct();
                } else {
                    txtProductName.clear();
                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"),
                            hTrans.trans("is_product_not_exit"));
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Mirror of productAutoFill, driven by barcodes: a chosen barcode that exists fills in the
     * product name through getProductAginstBarcode, and an unknown one is cleared with the same
     * error.
     */
    private void barcodeAutoFill() {
        // Auto Complete barcode from the database.
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> listSuggestion = new ArrayList<>();
            ResultSet rsFill = dbCon.csExecuteQuery(con, "SELECT barcode FROM tbl_product");
            while (rsFill.next()) {
                listSuggestion.add(rsFill.getString("barcode"));
            }
            barcodeAutoFill = sql.setAutoList(txtBarcode, listSuggestion, null, () -> {
                if (isBarcodeIsExit()) {
                    txtBatchNo.requestFocus();
                    getProductAginstBarcode();
                } else {
                    txtBarcode.clear();
                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"),
                            hTrans.trans("is_product_not_exit"));
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Suggests the distinct batch numbers found in tbl_stock for the current name and barcode
     * pair, so both fields must already hold matching values or the list comes back empty.
     * Choosing a batch triggers getLatestPurPrice for that batch.
     */
    public void batchNoAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            PreparedStatement ps = con.prepareStatement("SELECT DISTINCT(batch_no) FROM tbl_stock as s INNER JOIN tbl_product as p ON s.product_id = p.id " + "WHERE p_name = ? AND barcode = ?");
            ps.setString(1, txtProductName.getText());
            ps.setString(2, txtBarcode.getText());
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                list.add(rs.getString("batch_no"));
            }
            sql.setAutoList(txtBatchNo, list, batchNoAutoList, this::getLatestPurPrice);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Runs once from initUI; the two lookups load their suggestion lists from the database at this
     * point, so products added afterwards do not appear until a new form is built.
     */
    private void load() {
        productAutoFill();
        barcodeAutoFill();

        // Closing hides the overlay pane, removes this view, toggles productChange so listeners
        // react, and clears the keyboard shortcuts.
        btnClose.setOnAction((event) -> {
            pane.setVisible(false);
            root.getChildren().removeAll(view);
            productChange.set(!productChange.get());
            // Passes null in every slot, where load registers save, discard and close in the same
            // slots.
            hView.buttonShortcut(null, null, null, null, null, null);
        });

        // Resets every field and restores today's date; the batch field is re-enabled because an
        // earlier product choice may have disabled it.
        btnDiscard.setOnAction((event) -> {
            dpkDate.setValue(LocalDate.now());
            txtBarcode.clear();
            txtProductName.clear();
            txtBatchNo.clear();
            txtBatchNo.setDisable(false);
            txtSaleItem.clear();
            txtPurchasePrice.clear();
            txtWholesalePrice.clear();
            txtComment.clear();
            txtBarcode.requestFocus();
        });

        // Save goes in the first slot, discard in the fifth and close in the sixth; the other
        // slots are unused by this form.
        hView.buttonShortcut(btnSave, null, null, null, btnDiscard, btnClose);

        btnSave.setOnAction(event -> {
            btnSaveOnAction();
        });

        otherVariableAction();
    }

    /**
     * Called after a product name is picked. The first query copies the barcode of the first
     * matching product row; when a name appears on several rows, only that first barcode is used.
     * The second query decides whether the product is batch-wise, and batch suggestions are
     * reloaded at the end either way.
     */
    private void getBarcodeAginstProduct() {
        try (java.sql.Connection con = dbCon.getConnection()) {
            PreparedStatement ps = con.prepareStatement("SELECT barcode FROM tbl_product WHERE p_name = ?");
            ps.setString(1, txtProductName.getText());
            ResultSet rsBarcode = ps.executeQuery();
            if (rsBarcode.next()) {
                txtBarcode.setText(rsBarcode.getString("barcode"));
                // Deferred with Platform.runLater, so the barcode popup is hidden after the
                // current event has finished processing.
                Platform.runLater(() -> barcodeAutoFill.hide());
                txtBatchNo.requestFocus();
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        try (java.sql.Connection con = dbCon.getConnection()) {
            // product_type is compared with the translated text for "without_batch_wise", so a
            // match depends on the stored type equalling that translation in the current language.
            PreparedStatement ps = con.prepareStatement("SELECT * From tbl_product where product_type = ? AND p_name = ?");
            ps.setString(1, hTrans.trans("without_batch_wise"));
            ps.setString(2, txtProductName.getText());
            ResultSet rsBatch = ps.executeQuery();
            if (rsBatch.next()) {
                // For a product without batches the field is disabled and emptied before the price
                // lookup, so getLatestPurPrice searches with an empty batch number.
                txtBatchNo.setDisable(true);
                txtBatchNo.clear();
                getLatestPurPrice();
            } else {
                txtBatchNo.setDisable(false);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        batchNoAutoFill();
    }

    /**
     * Same flow as getBarcodeAginstProduct with the roles swapped: the barcode selects the product
     * name, and the batch-wise check is made by barcode.
     */
    private void getProductAginstBarcode() {
        try (java.sql.Connection con = dbCon.getConnection()) {
            PreparedStatement ps = con.prepareStatement("SELECT p_name FROM tbl_product WHERE barcode = ?");
            ps.setString(1, txtBarcode.getText());
            ResultSet rsName = ps.executeQuery();
            if (rsName.next()) {
                txtProductName.setText(rsName.getString("p_name"));
                Platform.runLater(() -> productAutoFill.hide());
                txtBatchNo.requestFocus();
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        try (java.sql.Connection con = dbCon.getConnection()) {
            PreparedStatement ps = con.prepareStatement("SELECT * From tbl_product where product_type = ? AND barcode = ?");
            ps.setString(1, hTrans.trans("without_batch_wise"));
            ps.setString(2, txtBarcode.getText());
            ResultSet rsBatch = ps.executeQuery();
            if (rsBatch.next()) {
                txtBatchNo.setDisable(true);
                txtBatchNo.clear();
                getLatestPurPrice();
            } else {
                txtBatchNo.setDisable(false);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        batchNoAutoFill();
    }

    /**
     * Sets up the date picker and defaults it to today, then limits the three price fields to
     * digits and a decimal point; the comment field is left unrestricted.
     */
    private void otherVariableAction() {
        SQL sql = new SQL(model);
        sql.configDatePicker(dpkDate);
        Func functions = new Func(model);
        functions.showDateOnClicked(dpkDate);
        dpkDate.setValue(LocalDate.now());

        //Allow to input numbers and decimal point
        InputRestrict input = new InputRestrict();
        input.setFloatingPointValidation(txtPurchasePrice);
        input.setFloatingPointValidation(txtSaleItem);
        input.setFloatingPointValidation(txtWholesalePrice);
    }

    /**
     * Takes the purchase price from the newest tbl_stock row of type Opening Stock or Purchase for
     * the current name, barcode and batch, ordered by date and then id, both descending. For
     * example, two Purchase rows on the same date with ids 7 and 9 resolve to id 9. When no row
     * matches, the purchase price field is cleared.
     */
    private void getLatestPurPrice() {
        Formatter formatter = new Formatter();
        try (java.sql.Connection con = dbCon.getConnection()) {
            PreparedStatement ps = con.prepareStatement("SELECT pur_price FROM tbl_stock as s INNER JOIN tbl_product as p ON s.product_id = p.id "
                    + "WHERE p_name = ? AND barcode = ? AND BATCH_NO = ? AND STOCK_TYPE IN ('Opening Stock', 'Purchase') "
                    + "ORDER BY Date DESC , ID DESC LIMIT 1;");
            ps.setString(1, txtProductName.getText());
            ps.setString(2, txtBarcode.getText());
            ps.setString(3, txtBatchNo.getText());
            ResultSet rsLatestPrice = ps.executeQuery();
            if (rsLatestPrice.next()) {
                // The stored double is run through Formatter.getAmtVal, and its plain-string form
                // is written to the field.
                txtPurchasePrice.setText(formatter.getAmtVal(rsLatestPrice.getDouble("pur_price")).toPlainString());
            } else {
                txtPurchasePrice.clear();
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The fast path needs all four fields filled, so a disabled, empty batch field falls through
     * to the detailed checks. There the batch field counts only while it is enabled; if nothing
     * else is missing, the message stays empty and the method returns true.
     */
    private boolean isNotFieldsEmpty() {
        if (dpkDate.getValue() != null && !txtBarcode.getText().isEmpty() && !txtProductName.getText().isEmpty()
                && !txtBatchNo.getText().isEmpty()) {
            return true;
        }
        // Builds a numbered list of the missing fields' prompts. For example, a set date, empty
        // barcode, empty name and disabled batch give "1. " plus the barcode prompt, then "2. "
        // plus the name prompt, each on its own line.
        String message = "";
        int num = 0;
        if (dpkDate.getValue() == null) {
            num++;
            message += num + ". " + dpkDate.getPromptText() + "\n";
        }
        if (txtBarcode.getText().isEmpty()) {
            num++;
            message += num + ". " + txtBarcode.getPromptText() + "\n";
        }
        if (txtProductName.getText().isEmpty()) {
            num++;
            message += num + ". " + txtProductName.getPromptText() + "\n";
        }
        if (txtBatchNo.isDisable() == false && txtBatchNo.getText().isEmpty()) {
            num++;
            message += num + ". " + txtBatchNo.getPromptText() + "\n";
        }
        if (message.isEmpty()) {
            return true;
        } else {

            // Asterisks are removed from the prompt texts before they are shown in the alert.
            alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
            return false;
        }
    }

    /**
     * Returns true when no tbl_price_list row already has this product name, barcode and batch,
     * which allows the save. Returns false after showing an alert when a duplicate exists. It also
     * returns true when the query fails, because the exception is only logged.
     */
    private boolean isBatchExitInPriceList() {
        try (java.sql.Connection con = dbCon.getConnection()) {
            String query = "SELECT null FROM tbl_price_list AS pl LEFT JOIN tbl_product AS p ON pl.p_id = p.id WHERE "
                    + "p.p_name = ? and p.barcode = ? and pl.batch_no = ? ";
            // In edit mode the row being edited is excluded, so re-saving it unchanged does not
            // count as a duplicate of itself.
            if (IsEdit) {
                query += "AND pl.id !='" + id + "'";
            }
            PreparedStatement ps = con.prepareStatement(query);
            ps.setString(1, txtProductName.getText());
            ps.setString(2, txtBarcode.getText());
            ps.setString(3, txtBatchNo.getText());
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                // Only the language name "English" gets the English text; every other language
                // gets the alternative message.
                if ("English".equals(model.getLanguageName())) {
                    alerts.showErrorAlert("Save Failed!", "Same Product with batch no cannot added again.");
                } else {
                    alerts.showErrorAlert("\u0688\u06cc\u0679\u0627 \u0645\u062d\u0641\u0648\u0638 \u0646\u06c1\u06cc\u06ba \u06c1\u0648 \u0633\u06a9\u062a\u0627", "\u0628\u06cc\u0686 \u0646\u0645\u0628\u0631 \u06a9\u06d2 \u0633\u0627\u062a\u06be \u0627\u06cc\u06a9 \u06c1\u06cc \u0645\u0635\u0646\u0648\u0639 \u06a9\u0648 \u062f\u0648\u0628\u0627\u0631\u06c1 \u0634\u0627\u0645\u0644 \u0646\u06c1\u06cc\u06ba \u06a9\u06cc\u0627 \u062c\u0627\u0633\u06a9\u062a\u0627\u06d4");
                }
                return false;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return true;
    }

    /**
     * True when at least one tbl_stock row exists for this product name, barcode and batch; a
     * query failure is logged and reported as false.
     */
    private boolean isBatchIsExitInStock() {
        try (java.sql.Connection con = dbCon.getConnection()) {
            PreparedStatement ps = con.prepareStatement("SELECT null FROM tbl_stock as s INNER JOIN tbl_product as p ON s.product_id = p.id where p_name = ? and barcode = ? and batch_no = ?");
            ps.setString(1, txtProductName.getText());
            ps.setString(2, txtBarcode.getText());
            ps.setString(3, txtBatchNo.getText());
            ResultSet rsValue = ps.executeQuery();
            if (rsValue.next()) {
                return true;
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /**
     * Insert and edit follow the same order of checks: fields, then product and barcode on one
     * row, then product id, then no duplicate in the price list. After that, a disabled batch
     * field skips the stock check, and an enabled one requires the batch to exist in stock. Only
     * when every check passes is the statement executed.
     */
    private void btnSaveOnAction() {
        try {
            ReturnValue rv = new ReturnValue();
            if (!IsEdit) {
                if (isNotFieldsEmpty()) {
                    if (isBarcodeAndProductIsExit()) {
                        // The existence check just above ensures a matching row, so the 0 that
                        // getProductId returns on no match is not expected here.
                        int p_id = getProductId();
                        if (isBatchExitInPriceList()) {
                            if (txtBatchNo.isDisable() == true) {
                                // The price fields are read through rv.getValuDouble, and the date
                                // is stored as the ISO text from LocalDate.toString. The
                                // connection comes from dbCon.prepareStatement and is closed
                                // through the statement after the update.
                                PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_price_list(p_id, batch_no, comment, purchase_price, sales_price, whole_sale_price, date) VALUES (?,?,?,?,?,?,?)");
                                ps.setString(1, String.valueOf(p_id));
                                ps.setString(2, txtBatchNo.getText());
                                ps.setString(3, txtComment.getText());
                                ps.setDouble(4, rv.getValuDouble(txtPurchasePrice));
                                ps.setDouble(5, rv.getValuDouble(txtSaleItem));
                                ps.setDouble(6, rv.getValuDouble(txtWholesalePrice));
                                ps.setString(7, dpkDate.getValue().toString());
                                ps.executeUpdate();
                                ps.getConnection().close();

                                // After an insert the date, barcode and product name are kept, so
                                // the next entry starts from the same product. The batch field
                                // keeps its enabled or disabled state, and the shared refresh
                                // button is fired to reload other views.
                                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                                txtBatchNo.clear();
                                txtSaleItem.clear();
                                txtPurchasePrice.clear();
                                txtWholesalePrice.clear();
                                txtComment.clear();
                                txtBarcode.requestFocus();
                                model.getBtnRefresh().fire();

                            } else {
                                // Batch-wise products may only be priced for a batch number that
                                // already appears in tbl_stock.
                                if (isBatchIsExitInStock()) {
                                    PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_price_list(p_id, batch_no, comment, purchase_price, sales_price, whole_sale_price, date) VALUES (?,?,?,?,?,?,?)");
                                    ps.setString(1, String.valueOf(p_id));
                                    ps.setString(2, txtBatchNo.getText());
                                    ps.setString(3, txtComment.getText());
                                    ps.setDouble(4, rv.getValuDouble(txtPurchasePrice));
                                    ps.setDouble(5, rv.getValuDouble(txtSaleItem));
                                    ps.setDouble(6, rv.getValuDouble(txtWholesalePrice));
                                    ps.setString(7, dpkDate.getValue().toString());
                                    ps.executeUpdate();
                                    ps.getConnection().close();

                                    alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                                    txtBatchNo.clear();
                                    txtSaleItem.clear();
                                    txtPurchasePrice.clear();
                                    txtWholesalePrice.clear();
                                    txtComment.clear();
                                    txtBarcode.requestFocus();
                                    model.getBtnRefresh().fire();

                                } else {
                                    if ("English".equals(model.getLanguageName())) {
                                        alerts.showErrorAlert("Save Failed!", "Product with this batch number is not available in stock.");
                                    } else {
                                        alerts.showErrorAlert("\u0688\u06cc\u0679\u0627 \u0645\u062d\u0641\u0648\u0638 \u0646\u06c1\u06cc\u06ba \u06c1\u0648 \u0633\u06a9\u062a\u0627", "\u0627\u0633 \u0628\u06cc\u0686 \u0646\u0645\u0628\u0631 \u0648\u0627\u0644\u0627 \u067e\u0631\u0648\u0688\u06a9\u0679 \u0627\u0633\u0679\u0627\u06a9 \u0645\u06cc\u06ba \u062f\u0633\u062a\u06cc\u0627\u0628 \u0646\u06c1\u06cc\u06ba \u06c1\u06d2.");
                                    }
                                }
                            }
                        }
                    } else {
                        txtProductName.requestFocus();
                        alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("is_product_not_exit"));
                    }
                }
            } else {
                // Edit mode skips isNotFieldsEmpty and only requires the date. Because of that, an
                // edited row can be saved with empty text fields that a new row would reject.
                if (dpkDate.getValue() == null) {
                    // Uses the same numbered format and asterisk stripping as isNotFieldsEmpty,
                    // with only the date prompt listed.
                    alerts.showErrorAlert(hTrans.trans("a_error_empty"), ("1. " + dpkDate.getPromptText() + "\n").replaceAll("\\*", ""));
                    return;
                }
                if (isBarcodeAndProductIsExit()) {
                    int p_id = getProductId();
                    if (isBatchExitInPriceList()) {
                        if (txtBatchNo.isDisable() == true) {
                            // Overwrites every editable column of row id, including p_id, so an
                            // edit can move the entry to a different product.
                            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_price_list set p_id = ?,batch_no =? , comment = ?, purchase_price=?, sales_price=?, whole_sale_price=?,date = ?  WHERE id = '" + id + "'");
                            ps.setString(1, String.valueOf(p_id));
                            ps.setString(2, txtBatchNo.getText());
                            ps.setString(3, txtComment.getText());
                            ps.setDouble(4, rv.getValuDouble(txtPurchasePrice));
                            ps.setDouble(5, rv.getValuDouble(txtSaleItem));
                            ps.setDouble(6, rv.getValuDouble(txtWholesalePrice));
                            ps.setString(7, dpkDate.getValue().toString());
                            ps.executeUpdate();
                            ps.getConnection().close();
                            alerts.showSaveAlert(hTrans.trans("a_title_update"), hTrans.trans("update_msg"));
                            // Closing before the refresh detaches the form, which requires root
                            // and pane to be set on this path too.
                            btnClose.fire();
                            model.getBtnRefresh().fire();
                        } else {
                            if (isBatchIsExitInStock()) {
                                PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_price_list set p_id = ?,batch_no =? , comment = ?, purchase_price=?, sales_price=?, whole_sale_price=?,date = ?  WHERE id = '" + id + "'");
                                ps.setString(1, String.valueOf(p_id));
                                ps.setString(2, txtBatchNo.getText());
                                ps.setString(3, txtComment.getText());
                                ps.setDouble(4, rv.getValuDouble(txtPurchasePrice));
                                ps.setDouble(5, rv.getValuDouble(txtSaleItem));
                                ps.setDouble(6, rv.getValuDouble(txtWholesalePrice));
                                ps.setString(7, dpkDate.getValue().toString());
                                ps.executeUpdate();
                                ps.getConnection().close();
                                alerts.showSaveAlert(hTrans.trans("a_title_update"), hTrans.trans("update_msg"));
                                btnClose.fire();
                                model.getBtnRefresh().fire();
                            } else {
                                if ("English".equals(model.getLanguageName())) {
                                    alerts.showErrorAlert("Save Failed!", "Product batch number is not available in stock.");
                                } else {
                                    alerts.showErrorAlert("\u0688\u06cc\u0679\u0627 \u0645\u062d\u0641\u0648\u0638 \u0646\u06c1\u06cc\u06ba \u06c1\u0648 \u0633\u06a9\u062a\u0627", "\u0645\u0635\u0646\u0648\u0639\u0627\u062a \u06a9\u0627 \u0628\u06cc\u0686 \u0646\u0645\u0628\u0631 \u0627\u0633\u0679\u0627\u06a9 \u0645\u06cc\u06ba \u062f\u0633\u062a\u06cc\u0627\u0628 \u0646\u06c1\u06cc\u06ba \u06c1\u06d2\u06d4");
                                }
                            }
                        }
                    }
                } else {
                    txtProductName.requestFocus();
                    alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("is_product_not_exit"));
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Looks up the product id by name and barcode together, returning 0 when no row matches; SQL
     * errors propagate to btnSaveOnAction's catch instead of being logged here.
     */
    private int getProductId() throws SQLException {
        try (java.sql.Connection con = dbCon.getConnection()) {
            PreparedStatement ps = con.prepareStatement("SELECT id FROM tbl_product WHERE p_name = ? and barcode = ?");
            ps.setString(1, txtProductName.getText());
            ps.setString(2, txtBarcode.getText());
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                return rs.getInt("id");
            }
        }
        return 0;
    }

    /**
     * Matches the name alone, so any product with that name passes, whatever its barcode.
     */
    private boolean isProductIsExit() {
        try (java.sql.Connection con = dbCon.getConnection()) {
            PreparedStatement ps = con.prepareStatement("SELECT null FROM tbl_product WHERE p_name = ?");
            ps.setString(1, txtProductName.getText());
            ResultSet rsCheck = ps.executeQuery();
            if (rsCheck.next()) {
                return true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /**
     * Matches the barcode alone; the pairing with the product name is checked later by
     * isBarcodeAndProductIsExit.
     */
    private boolean isBarcodeIsExit() {
        try (java.sql.Connection con = dbCon.getConnection()) {
            PreparedStatement ps = con.prepareStatement("SELECT null FROM tbl_product WHERE barcode = ?");
            ps.setString(1, txtBarcode.getText());
            ResultSet rsCheck = ps.executeQuery();
            if (rsCheck.next()) {
                return true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /**
     * Passes only when barcode and name belong to the same tbl_product row, which blocks saving a
     * name and barcode taken from two different products.
     */
    private boolean isBarcodeAndProductIsExit() {
        try (java.sql.Connection con = dbCon.getConnection()) {
            PreparedStatement ps = con.prepareStatement("SELECT null FROM tbl_product WHERE barcode = ? AND p_name = ?");
            ps.setString(1, txtBarcode.getText());
            ps.setString(2, txtProductName.getText());
            ResultSet rsCheck = ps.executeQuery();
            if (rsCheck.next()) {
                return true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }
}
