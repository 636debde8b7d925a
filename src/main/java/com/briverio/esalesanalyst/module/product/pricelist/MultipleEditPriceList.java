/*
 * Builds a popup form that edits the stored prices of one existing price-list entry at a time. The
 * user picks a product by name or by barcode through autocomplete popups, and the selection
 * callback fills in the other identifier, the unit taken from the product's secondary unit, and
 * the pack size kept in sizePacking. Save checks both identifiers, confirms that a tbl_price_list
 * row exists for the matching product id, divides each positive entered price by the pack size and
 * updates that row. The caller must set root and pane before Close is used, and can listen to
 * productChange to react when the form closes.
 */
package com.briverio.esalesanalyst.module.product.pricelist;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.InputRestrict;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.event.ActionEvent;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import one.jpro.platform.treeshowing.TreeShowing;

public class MultipleEditPriceList {

    public final StackPane view;
    public HBox hbxProduct;
    public JFXTextField txtBarcode;
    public JFXTextField txtProductName;
    public JFXComboBox<String> cbxUom;
    public JFXTextField txtPurchasePrice;
    public JFXTextField txtSaleItem;
    public JFXTextField txtWholesalePrice;
    public JFXTextField txtComment;
    public JFXTextField txtMRP;
    public HBox hbxRight;
    private HBox hbxFooter;
    private JFXButton btnSave;
    public JFXButton btnDiscard;
    public JFXButton btnClose;
    public StackPane root;
    public Pane pane;
    public Label lblHeader;
    private HBox hbxHeader;
    private VBox vbxContent;
    public HBox hbxImage;
    /**
     * Close flips this value instead of setting it, so every close produces a change event, even
     * when the previous close left it true.
     */
    public BooleanProperty productChange = new SimpleBooleanProperty();
    public String expiryDate;
    /**
     * Each popup is rebuilt by its autofill method and dropped once its text field stops showing.
     */
    private JFXAutoCompletePopup<String> productAutoList;
    private JFXAutoCompletePopup<String> barcodeAutoList;

    // Common Modules
    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;
    /**
     * Pack size of the selected product, kept as text and used as the divisor on save. Only the
     * two selection callbacks set it, and it becomes "1" when no product row matches the selected
     * unit.
     */
    private String sizePacking;

    /**
     * Builds the controls and wires every handler at once, so the view is ready as soon as getView
     * is attached; root and pane are not assigned here.
     */
    public MultipleEditPriceList(Model model) {
        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new DbConnection(model);
        view = new StackPane();
        initUI(view);
    }

    public StackPane getView() {
        return view;
    }

    private void initUI(StackPane view) {
        view.getStyleClass().add("form-root");

        VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("view");
        vbxMain.getStyleClass().add("popup-form");

        vbxContent = new VBox();
        vbxContent.getStyleClass().add("Contentradius");
        vbxContent.getStyleClass().add("component-spacing");
        vbxContent.getStyleClass().add("content-700");

        hbxHeader = new HBox();
        hbxHeader.getStyleClass().add("header");
        lblHeader = new Label(hTrans.trans("mc_multiple_edit_cm"));
        lblHeader.getStyleClass().add("lblHeader");

        hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        btnClose = new JFXButton();
        btnClose.setMinSize(35, 35);
        btnClose.getStyleClass().add("btnCancel");
        hbxImage = new HBox();
        hbxImage.getStyleClass().add("ImgClose");
        btnClose.setGraphic(hbxImage);
        hbxRight.getChildren().add(btnClose);

        hbxHeader.getChildren().addAll(lblHeader, hbxRight);

        // First row
        hbxProduct = new HBox();
        hbxProduct.getStyleClass().add("field-spacing");
        HBox.setHgrow(hbxProduct, Priority.ALWAYS);

        txtBarcode = new JFXTextField();
        txtBarcode.setPromptText(hTrans.trans("a_bar_code"));
        HBox.setHgrow(txtBarcode, Priority.ALWAYS);

        txtProductName = new JFXTextField();
        txtProductName.setPromptText(hTrans.trans("a_product_name"));
        HBox.setHgrow(txtProductName, Priority.ALWAYS);

        cbxUom = new JFXComboBox<>();
        cbxUom.setPromptText(hTrans.trans("a_uom"));
        // The user cannot pick a unit; getProductSecondaryUnit fills it from the database, and
        // getProductSizePacking then reads it back.
        cbxUom.setDisable(true);
        cbxUom.setPrefWidth(100);
        cbxUom.setMinWidth(100);
        cbxUom.setMaxWidth(100);
        HBox.setHgrow(cbxUom, Priority.ALWAYS);

        hbxProduct.getChildren().addAll(txtBarcode, txtProductName, cbxUom);

        // Second row
        HBox hbxPriceQty = new HBox();
        hbxPriceQty.getStyleClass().add("field-spacing");

        txtPurchasePrice = new JFXTextField();
        txtPurchasePrice.setPromptText(hTrans.trans("purchase_price_item"));
        HBox.setHgrow(txtPurchasePrice, Priority.ALWAYS);

        txtSaleItem = new JFXTextField();
        txtSaleItem.setPromptText(hTrans.trans("sale_item"));
        HBox.setHgrow(txtSaleItem, Priority.ALWAYS);

        hbxPriceQty.getChildren().addAll(txtPurchasePrice, txtSaleItem);

        HBox hbxWholeSale = new HBox();
        hbxWholeSale.getStyleClass().add("field-spacing");

        txtWholesalePrice = new JFXTextField();
        txtWholesalePrice.setPromptText(hTrans.trans("whole_sale"));
        HBox.setHgrow(txtWholesalePrice, Priority.ALWAYS);

        txtComment = new JFXTextField();
        txtComment.setPromptText(hTrans.trans("comment"));
        HBox.setHgrow(txtComment, Priority.ALWAYS);

        txtMRP = new JFXTextField();
        txtMRP.setPromptText(hTrans.trans("mrp"));
        HBox.setHgrow(txtMRP, Priority.ALWAYS);

        hbxWholeSale.getChildren().addAll(txtWholesalePrice, txtComment, txtMRP);

        hbxFooter = new HBox();
        hbxFooter.getStyleClass().add("hbxRight");

        btnSave = new JFXButton(hTrans.trans("save"));
        btnDiscard = new JFXButton(hTrans.trans("reset"));
        // Binding managed to visible means that hiding the reset button also removes its space
        // from the footer.
        btnDiscard.managedProperty().bind(btnDiscard.visibleProperty());

        hbxFooter.getChildren().addAll(btnSave, btnDiscard);

        // The focus request is deferred because the view is not yet in a scene while the
        // constructor runs.
        Platform.runLater(txtBarcode::requestFocus);

        vbxContent.getChildren().addAll(hbxHeader, hbxProduct,
                hbxPriceQty, hbxWholeSale, hbxFooter);

        vbxMain.getChildren().add(vbxContent);
        view.getChildren().add(vbxMain);

        // load must run after every control exists, because it attaches handlers and validation to
        // them.
        load();
    }

    /**
     * Loads every product name into a fresh autocomplete popup on txtProductName. Choosing a name
     * either fills in the rest of the product or clears the field and shows an error.
     */
    private void productAutoFill() {
        SQL sql = new SQL(model);

        // Clears the suggestions of any earlier popup before replacing it, so the old popup does
        // not keep its list.
        if (productAutoList != null) {
            productAutoList.getSuggestions().clear();
            productAutoList = null;
        }

        productAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT p_name FROM tbl_product");
            while (rs.next()) {
                list.add(rs.getString("p_name"));
            }
            // The order matters: the barcode must be filled before the unit lookup, which filters
            // on both name and barcode, and the unit must be set before getProductSizePacking
            // reads it from cbxUom.
            sql.setAutoList(txtProductName, list, productAutoList, () -> {
                if (isProductIsExit()) {
                    txtPurchasePrice.requestFocus();
                    getBarcodeAgainstProduct();
                    getProductSecondaryUnit();
                    getProductSizePacking();
                } else {
                    txtProductName.clear();
                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("is_product_not_exit"));
                }
            });

            // Drops the popup reference once the field leaves the showing scene graph, for example
            // after the form is closed.
            TreeShowing.treeShowing(txtProductName).addListener((observable, oldValue, showing) -> {
                if (!showing) {
                    productAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Mirrors productAutoFill for barcodes: a chosen barcode fills in the product name, the unit
     * and the pack size.
     */
    private void barcodeAutoFill() {
        SQL sql = new SQL(model);

        if (barcodeAutoList != null) {
            barcodeAutoList.getSuggestions().clear();
            barcodeAutoList = null;
        }

        barcodeAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT barcode FROM tbl_product");
            while (rs.next()) {
                list.add(rs.getString("barcode"));
            }
            sql.setAutoList(txtBarcode, list, barcodeAutoList, () -> {
                if (isBarcodeIsExit()) {
                    txtPurchasePrice.requestFocus();
                    getProductAgainstBarcode();
                    getProductSecondaryUnit();
                    getProductSizePacking();
                } else {
                    txtBarcode.clear();
                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), hTrans.trans("is_product_not_exit"));
                }
            });

            TreeShowing.treeShowing(txtBarcode).addListener((observable, oldValue, showing) -> {
                if (!showing) {
                    barcodeAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void load() {
        // Only "PCS" and "Pack" are listed, while getProductSecondaryUnit sets the value to
        // whatever category_name the database returns.
        cbxUom.getItems().addAll("PCS", "Pack");
        productAutoFill();
        barcodeAutoFill();

        btnClose.setOnAction((ActionEvent event) -> {
            // Close relies on pane and root having been assigned by the caller; a null value here
            // throws when the button is pressed.
            pane.setVisible(false);
            root.getChildren().removeAll(view);
            productChange.set(!productChange.get());
            // Passing all nulls clears the keyboard shortcuts registered below for Save, Reset and
            // Close.
            hView.buttonShortcut(null, null, null, null, null, null);
        });

        // Reset also clears the barcode and product name, unlike the clearing after a save, which
        // keeps them.
        btnDiscard.setOnAction((ActionEvent event) -> {
            txtBarcode.clear();
            txtProductName.clear();
            txtSaleItem.clear();
            txtPurchasePrice.clear();
            txtWholesalePrice.clear();
            txtComment.clear();
            txtMRP.clear();
            txtBarcode.requestFocus();
        });

        hView.buttonShortcut(btnSave, null, null, null, btnDiscard, btnClose);
        btnSave.setOnAction((ActionEvent event) -> {
            btnSaveOnAction();
        });

        otherVariableAction();
    }

    /**
     * If several products share the name, only the barcode of the first returned row is used.
     */
    private void getBarcodeAgainstProduct() {
        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT barcode FROM tbl_product WHERE p_name = " + sql.getPString(txtProductName));
            if (rs.next()) {
                txtBarcode.setText(rs.getString("barcode"));
                txtPurchasePrice.requestFocus();
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void getProductAgainstBarcode() {
        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT p_name FROM tbl_product WHERE barcode = " + sql.getPString(txtBarcode));
            if (rs.next()) {
                txtProductName.setText(rs.getString("p_name"));
                txtPurchasePrice.requestFocus();
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * All five numeric inputs accept only floating-point text. That includes txtComment, because
     * save treats the comment as a number and divides it like a price.
     */
    private void otherVariableAction() {
        InputRestrict input = new InputRestrict();
        input.setFloatingPointValidation(txtPurchasePrice);
        input.setFloatingPointValidation(txtSaleItem);
        input.setFloatingPointValidation(txtWholesalePrice);
        input.setFloatingPointValidation(txtComment);
        input.setFloatingPointValidation(txtMRP);
    }

    /**
     * Looks up the unit name of the product's secondary unit. An empty sec_unit is mapped to '0'
     * before the join, and the LEFT JOIN still returns the product row when no unit matches, in
     * which case category_name is null.
     */
    private void getProductSecondaryUnit() {
        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {
            String SQL1 = "SELECT category_name FROM tbl_product AS p "
                    + "LEFT JOIN tbl_uom AS u ON u.id = (CASE WHEN sec_unit = '' THEN '0' ELSE sec_unit END) "
                    + "WHERE p_name = " + sql.getPString(txtProductName)
                    + " and barcode = " + sql.getPString(txtBarcode);
            ResultSet rs1 = dbCon.csExecuteQuery(con, SQL1);
            // When no product row matches, cbxUom keeps whatever value it had before.
            if (rs1.next()) {
                cbxUom.setValue(rs1.getString("category_name"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Reads the product's size for the unit currently shown in cbxUom, so it depends on
     * getProductSecondaryUnit having already run.
     */
    private void getProductSizePacking() {
        SQL sql = new SQL(model);
        int uomId = sql.getEntityId("tbl_uom", " category_name = "
                + sql.getPString(cbxUom.getSelectionModel().getSelectedItem()));
        try (Connection con = dbCon.getConnection()) {
            String SQL1 = "SELECT size FROM tbl_product "
                    + "WHERE uom = " + uomId + " and p_name = " + sql.getPString(txtProductName)
                    + " and barcode = " + sql.getPString(txtBarcode);
            ResultSet rs1 = dbCon.csExecuteQuery(con, SQL1);
            // Falls back to "1" when the product's stored unit differs from the selected one, so
            // on save the prices are divided by one and stay unchanged.
            if (rs1.next()) {
                sizePacking = rs1.getString("size");
            } else {
                sizePacking = "1";
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns false and shows a numbered list of the missing fields. For example, when both fields
     * are empty the message reads "1. <barcode prompt>\n2. <name prompt>\n", with any asterisks
     * removed from the prompts.
     */
    private boolean isNotFieldsEmpty() {
        if (txtBarcode.getText().isEmpty() || txtProductName.getText().isEmpty()) {
            String message = "";
            int num = 0;
            if (txtBarcode.getText().isEmpty()) {
                message = message + ++num + ". " + txtBarcode.getPromptText() + "\n";
            }
            if (txtProductName.getText().isEmpty()) {
                message = message + ++num + ". " + txtProductName.getPromptText() + "\n";
            }

            alerts.showErrorAlert(hTrans.trans("a_error_empty"), message.replaceAll("\\*", ""));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Runs when Save is pressed or its shortcut is used. It goes ahead only when both identifiers
     * are filled and the product already has a price-list row; otherwise it moves focus back to
     * the product name and shows an error.
     */
    private void btnSaveOnAction() {
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);
        if (isNotFieldsEmpty()) {
            if (isBarcodeAndProductIsExit()) {
                // A positive entry is divided by the pack size, so 120 with sizePacking "12"
                // stores 10.0 per unit. A zero or empty entry is replaced by the column's own
                // name, so the SQL reads purchase_price=purchase_price and that column keeps its
                // stored value.
                Object purPrice = rv.getValueDouble(txtPurchasePrice) > 0 ? rv.getValueDouble(txtPurchasePrice) / rv.getValueDouble(sizePacking) : "purchase_price";
                Object wholeSale = rv.getValueDouble(txtWholesalePrice) > 0 ? rv.getValueDouble(txtWholesalePrice) / rv.getValueDouble(sizePacking) : "whole_sale_price";
                Object salePrice = rv.getValueDouble(txtSaleItem) > 0 ? rv.getValueDouble(txtSaleItem) / rv.getValueDouble(sizePacking) : "sales_price";
                Object comment = rv.getValueDouble(txtComment) > 0 ? rv.getValueDouble(txtComment) / rv.getValueDouble(sizePacking) : "comment";
                Object mrp = rv.getValueDouble(txtMRP) > 0 ? rv.getValueDouble(txtMRP) / rv.getValueDouble(sizePacking) : "mrp";

                // Update In Price List
                try {
                    int productId = sql.getEntityId("tbl_product", "p_name = "
                            + sql.getPString(txtProductName) + " and barcode = " + sql.getPString(txtBarcode));
                    // The values are concatenated into the statement text and only the product id
                    // is bound as a parameter, so every price-list row with that p_id receives the
                    // same values.
                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_price_list SET purchase_price=" + purPrice
                            + ", whole_sale_price=" + wholeSale + ", sales_price=" + salePrice
                            + ", comment=" + comment + ", mrp=" + mrp + " WHERE p_id=?");
                    ps.setInt(1, productId);
                    ps.executeUpdate();
                    // Closes the connection behind the statement, since dbCon.prepareStatement is
                    // called without an explicit connection.
                    ps.getConnection().close();
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                // Reset Controller
                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                txtSaleItem.clear();
                txtPurchasePrice.clear();
                txtWholesalePrice.clear();
                txtComment.clear();
                txtMRP.clear();
                txtBarcode.requestFocus();
                model.getBtnRefresh().fire();
            } else {
                txtProductName.requestFocus();
                alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("is_product_not_exit_in_price_list"));
            }
        }
    }

    /**
     * Selects null because only the presence of a row matters. A database error is logged and the
     * method returns false, which the caller treats as an unknown product.
     */
    private boolean isProductIsExit() {
        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_product WHERE p_name = " + sql.getPString(txtProductName));
            if (rs.next()) {
                return true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    private boolean isBarcodeIsExit() {
        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_product WHERE barcode = " + sql.getPString(txtBarcode));
            if (rs.next()) {
                return true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    /**
     * Checks that a price-list row exists for the product id that matches both name and barcode,
     * so a name and barcode belonging to different products fail here.
     */
    private boolean isBarcodeAndProductIsExit() {
        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {
            int productId = sql.getEntityId("tbl_product", "p_name = " + sql.getPString(txtProductName)
                    + " and barcode = " + sql.getPString(txtBarcode));
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_price_list WHERE p_id = " + productId);
            if (rs.next()) {
                return true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }
}
