/*
 * Builds a dialog view that lists products from tbl_product with the sale rate from their newest
 * price-list row, filtered by a product-name field, a description field and an empty-stock
 * checkbox. The constructor lays out the UI in initUI, which ends by calling load. load wires the
 * clear, cancel and checkbox handlers and defers the first table fill, the column binding and both
 * autocomplete setups to Platform.runLater. Every filter change goes through
 * refreshAltProductDetail, which rebuilds the whole list with altProductListDetail. Choosing a
 * barcode suggestion runs checkProductAvailQty, which copies that product's description into the
 * description filter and refreshes. The caller must set the public root and pane fields before
 * Cancel is pressed.
 */
package com.briverio.esalesanalyst.module.invoice.detail.insert;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.LineNumbersCellFactory;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.TableValueFormatter;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.table.TableSettingsManager;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.setting.Setting;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import one.jpro.platform.treeshowing.TreeShowing;

public class AltProductSelect {

    /**
     * Typed as Pane because the non-desktop layout replaces it with an HBox or a VBox each time
     * the orientation callbacks run.
     */
    private Pane hbxContent;
    private final StackPane view;
    private JFXButton btnClose;
    public Label lblHeader;
    public JFXButton btnCancel;
    private JFXCheckBox chkEmptyStock;
    public JFXButton btnSelect;
    private HBox hbxEdit;
    public JFXTextField txtSearchByProductName;
    private JFXTextField txtSearchByDescription;
    public TableView<AltProductModel> tblAltProductDetails;
    private TableColumn<AltProductModel, Integer> clmSrNo;
    private TableColumn<AltProductModel, String> clmProductName;
    private TableColumn<AltProductModel, String> clmDescription;
    private TableColumn<AltProductModel, Double> clmQty;
    private TableColumn<AltProductModel, String> clmCompanyName;
    private TableColumn<AltProductModel, Double> clmSaleRate;
    /**
     * The container this view is shown in; the Cancel handler removes view from it.
     */
    public StackPane root;
    public Pane pane;
    /**
     * Replaced with a new popup on every productAndBarcodeAutofill call.
     */
    private JFXAutoCompletePopup<AnchorPane> barcodeAutoList;


    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;


    public AltProductSelect(Model model) {
        this.model = model;
        // helper classes init
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.alerts = new Alerts(model);
        this.dbCon = new DbConnection(model);

        // general view init
        this.view = new StackPane();
        initUI(view);

    }

    private void initUI(StackPane view) {

        final VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("view-overall-form");
        VBox.setVgrow(vbxMain, Priority.ALWAYS);

        final VBox vbxContent = new VBox();
        vbxContent.getStyleClass().add("view-overall-content");
        VBox.setMargin(vbxContent, new Insets(10));

        //main header include header label
        final HBox hbxHeader = new HBox();
        hbxHeader.getStyleClass().add("header");
        lblHeader = new Label();
        lblHeader.getStyleClass().addAll("lblHeader", "header-text-left");

        //main header right include cancel button
        final HBox hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        btnCancel = new JFXButton();
        btnCancel.getStyleClass().add("btnCancel");
        btnCancel.setMinSize(35, 35);
        //ImgClose
        final HBox hbxImage = new HBox();
        hbxImage.getStyleClass().add("ImgClose");
        btnCancel.setGraphic(hbxImage);
        //Main Header label and cancel button added
        hbxRight.getChildren().addAll(btnCancel);
        hbxHeader.getChildren().addAll(lblHeader, hbxRight);

        //close btn to clear the Filter
        btnClose = new JFXButton("X");

        //Textfield
        txtSearchByProductName = new JFXTextField();
        txtSearchByProductName.setPromptText(hTrans.trans("search_by_product"));
        HBox.setHgrow(txtSearchByProductName, Priority.ALWAYS);
        txtSearchByProductName.setMinWidth(200);

        txtSearchByDescription = new JFXTextField();
        txtSearchByDescription.setPromptText(hTrans.trans("search_by_description"));
        txtSearchByDescription.setId("batchNo");

        //HBox of checkbox and select button
        hbxEdit = new HBox();
        hbxEdit.getStyleClass().add("hbxRight");
        chkEmptyStock = new JFXCheckBox();
        chkEmptyStock.setText(hTrans.trans("show_empty_stock"));
        btnSelect = new JFXButton(hTrans.trans("select"));
        //Content Filter
        hbxEdit.getChildren().addAll(chkEmptyStock, btnSelect);
        //Table for alternative products
        tblAltProductDetails = new TableView<>();
        tblAltProductDetails.setMinHeight(300);
        tblAltProductDetails.setTableMenuButtonVisible(true);
        //columns of Table Detail
        clmSrNo = new TableColumn<>(hTrans.trans("serial"));

        clmProductName = new TableColumn<>(hTrans.trans("product_name"));
        clmDescription = new TableColumn<>(hTrans.trans("description"));
        clmQty = new TableColumn<>(hTrans.trans("avail_qty"));
        clmCompanyName = new TableColumn<>(hTrans.trans("company_name"));
        clmSaleRate = new TableColumn<>(hTrans.trans("sale_rate"));


        // Apply Table Settings Manager
        TableSettingsManager tableSettingsManager = new TableSettingsManager(model);

        // Initialize and apply settings
        tableSettingsManager.initialize(tblAltProductDetails, "tblStockDetails", // Table Name
                Arrays.asList(clmSrNo, clmProductName, clmDescription, clmQty, clmCompanyName, clmSaleRate), // All Columns
                Arrays.asList(clmProductName, clmCompanyName) // Required Columns
        );


        // This wrapper and the next are used only by the non-desktop layouts; the desktop row adds
        // btnClose and the two text fields directly.
        HBox hBxclosesearch = new HBox();
        hBxclosesearch.setSpacing(5);
        hBxclosesearch.getChildren().addAll(btnClose);

        HBox hBxbatchexpiry = new HBox();
        hBxbatchexpiry.setSpacing(5);
        hBxbatchexpiry.getChildren().addAll(txtSearchByProductName, txtSearchByDescription);


        // On desktop one fixed horizontal row is built once. Otherwise each orientation callback
        // rebuilds the layout: the first puts close, search fields and hbxEdit in one HBox row,
        // the second stacks them in a VBox.
        if (Setting.DESKTOP_RUN()) {
            HBox.setHgrow(hbxRight, Priority.ALWAYS);
            HBox.setHgrow(lblHeader, Priority.ALWAYS);

            hbxContent = new HBox();
            hbxContent.getStyleClass().add("hbx-content");
            HBox.setHgrow(hbxEdit, Priority.ALWAYS);
            hbxContent.getChildren().addAll(btnClose, txtSearchByProductName, txtSearchByDescription, hbxEdit);
            vbxContent.getChildren().addAll(hbxHeader, hbxContent, tblAltProductDetails);
        } else {
            PlatformSpecific.runOnOrientationChanged(() -> {
                        hbxContent = new HBox();
                        hbxContent.getChildren().clear();
                        // vbxContent is emptied before header, filter row and table are re-added,
                        // so repeated orientation changes do not add duplicate children.
                        vbxContent.getChildren().clear();
                        HBox.setHgrow(hbxEdit, Priority.ALWAYS);
                        hbxContent.getChildren().addAll(hBxclosesearch, hBxbatchexpiry, hbxEdit);
                        vbxContent.getChildren().addAll(hbxHeader, hbxContent, tblAltProductDetails);
                    },
                    () -> {
                        hbxContent = new VBox();
                        hbxContent.getChildren().clear();
                        vbxContent.getChildren().clear();
                        HBox hbxSearchDate = new HBox();
                        hbxSearchDate.getChildren().addAll(hBxclosesearch);
                        hbxContent.getChildren().addAll(hbxSearchDate, hBxbatchexpiry, hbxEdit);
                        vbxContent.getChildren().addAll(hbxHeader, hbxContent, tblAltProductDetails);
                    });

        }

        vbxMain.getChildren().addAll(vbxContent);
        view.getChildren().addAll(vbxMain);

        // user permissions
        hView.getUserPermissions(view, hbxContent, tblAltProductDetails,
                null, null, null, null,
                btnSelect, 8);

        // load runs last, so its handlers and the deferred refresh work on a fully built control
        // tree.
        load();
    }

    public StackPane getView() {
        return view;
    }

    /*
    |--------------------------------------------------------------------------
    | Barcode AutoComplete
    |--------------------------------------------------------------------------
    */
    private void productAndBarcodeAutofill() {
        SQL sql = new SQL(model);
        Formatter formatter = new Formatter();

        // Clearing and dropping the old popup makes repeated calls start from an empty suggestion
        // list instead of adding to the old one.
        if (barcodeAutoList != null) {
            barcodeAutoList.getSuggestions().clear();
            barcodeAutoList = null;
        }
        barcodeAutoList = new JFXAutoCompletePopup<>();

        ArrayList<AnchorPane> list = new ArrayList<>();
        // This reads every product with no filter, so the suggestion list grows with the product
        // table.
        String qry = "SELECT qty, p_name, barcode FROM tbl_product";

        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            // Each suggestion's text is the name, a ˑ marker, a newline and the barcode.
            // checkProductAvailQty splits on ˑ to keep only what follows the marker.
            while (rs.next()) {
                // Product name and barcode
                Text lblProduct = new Text(rs.getString("p_name") + "ˑ\n" + rs.getString("barcode"));
                // Qty
                Text lblQty = new Text("[Qty " + formatter.getQtyVal(rs.getDouble("qty")).toPlainString() + "]");

                list.add(sql.getListItem(lblProduct, lblQty));
            }
        } catch (SQLException ex) {
            // When a read fails, the error is logged and the popup is still installed with the
            // rows read up to that point.
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }

        // checkProductAvailQty is handed to the autocomplete helper as its callback, so the
        // barcode lookup runs from there.
        sql.setAutoList1(txtSearchByProductName, list, barcodeAutoList,
                this::checkProductAvailQty, null);

        // Hide the suggestions popup once the text field is no longer showing
        TreeShowing.treeShowing(txtSearchByProductName).addListener((observable, oldValue, showing)
                -> {
            if (!showing) {
                // The listener reads the field when it fires, so it hides whichever popup is
                // current at that moment, not necessarily the one that existed when the listener
                // was added.
                barcodeAutoList.hide();
            }
        });
    }

    //    Product Description
    private void productDescriptionAutoFill() {
        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // Empty descriptions fail the != '' test. NULL descriptions drop out too, because a
            // comparison with NULL is never true in SQL.
            ResultSet rs = dbCon.csExecuteQuery(con,
                    "SELECT DISTINCT(description) FROM tbl_product WHERE description != ''");
            while (rs.next()) {
                list.add(rs.getString("description"));
            }
            // Choosing a description re-runs the table query with that description as the filter.
            sql.setAutoList(txtSearchByDescription, list, null, this::refreshAltProductDetail);
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }


    // check is product available or not
    public void checkProductAvailQty() {
        SQL sql = new SQL(model);
        // Keep only the part after the last ˑ character
        String text = txtSearchByProductName.getText();
        // For a field holding "Pen ˑ\n123", the split gives "Pen " and "\n123". The loop writes
        // each piece in turn, so the field ends with the last piece. Text without ˑ is left as it
        // was.
        String[] textArr = text.split("ˑ");
        for (String textArrValue : textArr) {
            txtSearchByProductName.setText(textArrValue);
        }
        // Two queries run with the same barcode: the first only tests existence, the second
        // fetches the description.
        if (productExists()) {
            // search barcode in DB
            String qry = "SELECT description" +
                    " FROM tbl_product" +
                    " WHERE barcode =" + sql.getPString(txtSearchByProductName);
            try (Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, qry);
                if (rs.next()) {
                    txtSearchByDescription.setText(rs.getString("description"));
                    // The barcode is cleared before refreshing, because this field is also the
                    // product-name filter that altProductListDetail reads.
                    txtSearchByProductName.clear();
                    refreshAltProductDetail();
                    // Focus moves to the table so the refreshed alternatives can be browsed at
                    // once.
                    tblAltProductDetails.requestFocus();
                }
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            // For an unknown barcode, the field is cleared and an error is shown, and the table is
            // not refreshed.
            txtSearchByProductName.clear();
            alerts.showErrorAlert(hTrans.trans("a_title_error"),
                    hTrans.trans("is_product_not_exit"));
        }
    }


    private boolean productExists() {
        SQL sql = new SQL(model);
        // The SELECT list does not matter here; any matching row makes rs.next() true. A SQL error
        // is logged and reported as not found, which leads checkProductAvailQty to show its
        // not-found error.
        String qry = "SELECT null" +
                " FROM tbl_product" +
                " WHERE barcode =" + sql.getPString(txtSearchByProductName);
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            if (rs.next()) {
                return true;
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE,
                    null, ex);
        }
        return false;
    }


    //refresh alternative product Table
    public void refreshAltProductDetail() {
        Func fn = new Func(model);

        // The index is read before setItems replaces the rows. It is -1 when nothing is selected.
        int tableRow = tblAltProductDetails.getSelectionModel().getSelectedIndex();

        ObservableList<AltProductModel> list = altProductListDetail();
        tblAltProductDetails.setItems(list);
        // selectFirst gives a fallback selection before Func.selectTableRow is given the old
        // index.
        tblAltProductDetails.getSelectionModel().selectFirst();

        fn.selectTableRow(tblAltProductDetails, tableRow);
    }


    // products detail ...
    private ObservableList<AltProductModel> altProductListDetail() {
        SQL sql = new SQL(model);
        ObservableList<AltProductModel> list = FXCollections.observableArrayList();

        try (Connection con = dbCon.getConnection()) {
            // The LATERAL subquery takes one price-list row per product, the one with the highest
            // pl.id. The LEFT join with ON TRUE keeps products that have no price rows, and their
            // sales_price comes back NULL.
            String query = "SELECT p.id, p.p_name, p.barcode, p.description, p.qty, p.company_name, pl.sales_price " +
                    "FROM tbl_product AS p " +
                    "LEFT JOIN LATERAL (" +
                    "SELECT sales_price " +
                    "FROM tbl_price_list AS pl " +
                    "WHERE pl.p_id = p.id " +
                    "ORDER BY pl.id DESC " +
                    "LIMIT 1" +
                    ") pl ON TRUE " +
                    "WHERE p_name LIKE " + sql.getLString(txtSearchByProductName) +
                    " AND description LIKE " + sql.getLString(txtSearchByDescription);
            // With the checkbox unticked, only products with qty greater than zero are listed.
            // Ticking it drops this condition.
            if (!chkEmptyStock.isSelected()) {
                query += " AND qty > 0";
            }

            ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {

                // product
                int id = rs.getInt("id");
                String productName = rs.getString("p_name");
                String barcode = rs.getString("barcode");
                String description = rs.getString("description");
                double qty = rs.getDouble("qty");
                String companyName = rs.getString("company_name");
                // getDouble returns 0 for a NULL sales_price, so a product with no price row shows
                // a sale rate of 0.
                double saleRate = rs.getDouble("sales_price");
                Hyperlink lnkDescription = new Hyperlink(description);
                // Clicking a row's description filters by exactly that description and clears the
                // name filter, then rebuilds the table, which replaces this row and its link.
                lnkDescription.setOnAction(event -> {
                    txtSearchByProductName.clear();
                    txtSearchByDescription.setText(description);
                    refreshAltProductDetail();
                });

                AltProductModel altProductViewModel = new AltProductModel(id, productName, barcode, lnkDescription,
                        qty, companyName, saleRate);
                list.add(altProductViewModel);

            }

        } catch (SQLException ex) {
            // After a failed query, the list holds any rows read before the error, possibly none,
            // and the table shows just those.
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return list;
    }


    public void cellFactoryOverAll() {
        TableValueFormatter formatter = new TableValueFormatter();

        clmSrNo.setCellFactory(new LineNumbersCellFactory<>());
        // PropertyValueFactory turns each name into a getter call on AltProductModel, for example
        // "saleRate" into getSaleRate(). A misspelled name gives empty cells instead of an error.
        clmProductName.setCellValueFactory(new PropertyValueFactory<>("productName"));
        clmDescription.setCellValueFactory(new PropertyValueFactory<>("description"));
        clmQty.setCellValueFactory(new PropertyValueFactory<>("availQuantity"));
        formatter.getClmReturnValueQty(clmQty);
        clmCompanyName.setCellValueFactory(new PropertyValueFactory<>("companyName"));
        clmSaleRate.setCellValueFactory(new PropertyValueFactory<>("saleRate"));
        formatter.getClmReturnValueQty(clmSaleRate);
    }


    /*
    |--------------------------------------------------------------------------
    | Load
    |--------------------------------------------------------------------------
    */

    private void load() {
        // Handlers are wired first, then btnCancel is registered in the last shortcut slot; the
        // Cancel handler calls buttonShortcut again with every argument null.
        otherVariableActions();

        hView.buttonShortcut(null,
                null, null,
                null, null, btnCancel);
    }


    private void otherVariableActions() {

        // This block runs on a later turn of the FX thread, after the constructor and the caller's
        // code in the current event have finished. The rows load first, then columns are bound,
        // then both suggestion sources are filled.
        Platform.runLater(() -> {
            refreshAltProductDetail();
            cellFactoryOverAll();
            productAndBarcodeAutofill();
            productDescriptionAutoFill();
            btnCancel.requestFocus();
        });

        btnClose.setOnAction(event -> {
            // Both filters are emptied before the single refresh, so the query runs once with
            // neither filter set.
            txtSearchByProductName.clear();
            txtSearchByDescription.clear();
            refreshAltProductDetail();
        });

        btnCancel.setOnAction(event -> {
            // root and pane must have been assigned by the caller before this runs; a null in
            // either one throws NullPointerException here.
            root.getChildren().remove(view);
            pane.setVisible(false);

            hView.buttonShortcut(null, null, null,
                    null, null, null);
        });

        // Each toggle re-runs the query, adding or dropping the qty > 0 condition.
        chkEmptyStock.selectedProperty().addListener((observable, oldValue,
                                                      newValue) -> refreshAltProductDetail());

    }

}
