/*
 * Builds a product list screen: a filter strip with date criteria from SearchRecord and five text
 * fields with autocomplete popups, a button bar, and a table of ProductModel rows queried from
 * tbl_product joined with its category, sub-category and unit tables. The constructor builds the
 * nodes; load then wires the handlers, sets the column value factories and runs the first query.
 * Filter changes, the refresh button and the autocomplete callbacks all call refresh, which
 * re-runs productList and restores the selected row index. Add and edit lay a ProductInsert form
 * over the shared StackPane and share the productChange property, so four autocomplete lists are
 * rebuilt when the form invalidates it. Delete checks each product's stock history, asks for
 * remarks, then removes the product's rows from four tables in one transaction.
 */
package com.briverio.esalesanalyst.module.product.detail;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.LineNumbersCellFactory;
import com.briverio.esalesanalyst.helper.LoadingBar;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.SearchRecord;
import com.briverio.esalesanalyst.helper.TableValueFormatter;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.table.TableSettingsManager;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.delete.DeleteRemarksInsert;
import com.briverio.esalesanalyst.module.product.detail.insert.ProductInsert;
import com.briverio.esalesanalyst.setting.Setting;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import one.jpro.platform.treeshowing.TreeShowing;

/**
 * Controller for one screen; all state lives in these fields and is touched only from event
 * handlers and listeners on the JavaFX thread.
 */
public class ProductDetail {

    /**
     * Handed to every ProductInsert form opened by add or edit. Each opening adds one more
     * invalidation listener here, and each listener rebuilds the barcode, product, category and
     * sub-category suggestions.
     */
    private final BooleanProperty productChange = new SimpleBooleanProperty(false);
    /**
     * Root of the screen: vbxMain sits at the bottom, the dimming pane above it, and overlays such
     * as the insert form, the remarks form and the loading bar are added on top later.
     */
    private final StackPane view;
    private final Model model;
    private final SearchRecord searchRecord;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;
    /**
     * Backdrop shown while an overlay form is open; overlays receive a reference to it so they can
     * hide it again when they close.
     */
    private Pane pane;
    private VBox vbxMain;
    /**
     * Container of the filter controls. The orientation callbacks replace it with a new box, so
     * handlers read this field when they run rather than keeping an earlier instance.
     */
    private Pane content;
    private HBox hbxRight;
    private JFXTextField txtProductName, txtBarcode, txtCategory, txtSubCategory, txtSupplierName;
    private JFXComboBox<String> cbxSearchRecord;
    private JFXDatePicker dpkStartDate, dpkEndDate;
    private Label lblHeader;
    private JFXButton btnAdd, btnEdit, btnDelete, btnRefresh, btnHideShow, btnReport, btnClose;
    private TableView<ProductModel> tblProduct;
    private TableColumn<ProductModel, Integer> clmSerial;
    private TableColumn<ProductModel, String> clmBarcode, clmProductName, clmUOM, clmCompanyName, clmDescription, clmSecondaryUnit, clmLocation, clmSaleType, clmSroScheduleNo, clmSize, clmPCTCode;
    private TableColumn<ProductModel, Double> clmTax, clmMaxStockQty;
    /**
     * One popup per filter field, recreated by the matching AutoFill method and set to null once
     * its field stops showing.
     */
    private JFXAutoCompletePopup<String> productAutoList, barcodeAutoList, categoryAutoList, subCategoryAutoList, supplierNameAutoList;

    /**
     * The helpers are created before initUI because building the UI already calls hTrans and
     * searchRecord, and initUI ends by loading data through dbCon.
     */
    public ProductDetail(Model model) {
        this.model = model;
        this.searchRecord = new SearchRecord(this.model);
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.alerts = new Alerts(model);
        this.dbCon = new DbConnection(model);
        view = new StackPane();
        initUI(view);
    }

    private void initUI(StackPane view) {

        view.getStyleClass().add("form-root");

        vbxMain = new VBox();
        vbxMain.getStyleClass().add("view-form");

        lblHeader = new Label(hTrans.trans("product_details"));
        hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);

        btnAdd = new JFXButton(hTrans.trans("add"));
        btnEdit = new JFXButton(hTrans.trans("edit"));
        btnDelete = new JFXButton(hTrans.trans("delete"));
        btnReport = new JFXButton(hTrans.trans("report"));
        btnRefresh = new JFXButton(hTrans.trans("refresh"));
        // Toggles the filter strip; the arrow text shows which way the next click will go.
        btnHideShow = new JFXButton("˄");

        hbxRight.getChildren().addAll(btnAdd, btnEdit, btnDelete, btnReport, btnRefresh, btnHideShow);

        btnClose = new JFXButton("X");

        // The combo box and both date pickers come from the same SearchRecord that later builds
        // the date clause for the product query.
        cbxSearchRecord = searchRecord.getComboBoxCriteria();
        dpkStartDate = searchRecord.getStartDateCriteria();
        dpkEndDate = searchRecord.getEndDateCriteria();

        txtProductName = new JFXTextField();
        txtProductName.setPromptText(hTrans.trans("products_name"));
        // Ids are set on four of the filter fields; txtSupplierName gets none.
        txtProductName.setId("product");

        txtBarcode = new JFXTextField();
        txtBarcode.setPromptText(hTrans.trans("barcode"));
        txtBarcode.setId("barcode");

        txtCategory = new JFXTextField();
        txtCategory.setPromptText(hTrans.trans("category"));
        txtCategory.setId("company");

        txtSubCategory = new JFXTextField();
        txtSubCategory.setPromptText(hTrans.trans("sub_category"));
        txtSubCategory.setId("description");

        txtSupplierName = new JFXTextField();
        txtSupplierName.setPromptText(hTrans.trans("supplier_name"));

        // The table menu button lets the user show or hide columns at run time.
        tblProduct = new TableView<>();
        tblProduct.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblProduct.setMinHeight(190);
        tblProduct.setPrefWidth(1000);
        tblProduct.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblProduct, Priority.ALWAYS);

        clmSerial = new TableColumn<>(hTrans.trans("serial"));
        clmBarcode = new TableColumn<>(hTrans.trans("barcode"));
        clmProductName = new TableColumn<>(hTrans.trans("product_name"));
        clmUOM = new TableColumn<>(hTrans.trans("uom"));
        clmTax = new TableColumn<>(hTrans.trans("tax_in_per"));
        clmCompanyName = new TableColumn<>(hTrans.trans("company_name"));
        clmDescription = new TableColumn<>(hTrans.trans("description"));
        clmSecondaryUnit = new TableColumn<>(hTrans.trans("secondary_unit"));
        clmLocation = new TableColumn<>(hTrans.trans("location"));
        clmSaleType = new TableColumn<>(hTrans.trans("sale_type"));
        clmSroScheduleNo = new TableColumn<>(hTrans.trans("sro_schedule_no"));
        clmSize = new TableColumn<>(hTrans.trans("size"));
        clmMaxStockQty = new TableColumn<>(hTrans.trans("max_stock_quantity"));
        clmPCTCode = new TableColumn<>(hTrans.trans("pct_code"));

        // The first list gives every column in display order under the settings key "tblProduct".
        // The second list holds the ten String columns; it leaves out the serial, tax and
        // max-stock columns.
        new TableSettingsManager(model).initialize(
                tblProduct,
                "tblProduct",
                Arrays.asList(
                        clmSerial,
                        clmBarcode,
                        clmProductName,
                        clmCompanyName,
                        clmDescription,
                        clmSecondaryUnit,
                        clmUOM,
                        clmTax,
                        clmLocation,
                        clmSaleType,
                        clmSroScheduleNo,
                        clmSize,
                        clmMaxStockQty,
                        clmPCTCode
                ),
                Arrays.asList(
                        clmBarcode,
                        clmProductName,
                        clmCompanyName,
                        clmDescription,
                        clmSecondaryUnit,
                        clmUOM,
                        clmLocation,
                        clmSaleType,
                        clmSroScheduleNo,
                        clmSize
                )
        );

        pane = new Pane();
        pane.getStyleClass().add("back-pane");
        // Stays hidden until an overlay form is opened.
        pane.setVisible(false);

        // The desktop build gets one fixed row of filters. Other platforms rebuild the layout
        // whenever the orientation changes.
        if (Setting.DESKTOP_RUN()) {
            btnHideShow.setVisible(false);
            // Binding managed to visible makes the hidden button take no room in the header.
            btnHideShow.managedProperty().bind(btnHideShow.visibleProperty());

            HBox hbxHeader = new HBox();
            hbxHeader.getStyleClass().add("header");
            hbxHeader.getChildren().addAll(lblHeader, hbxRight);

            content = new HBox();
            content.getStyleClass().add("hbx-content");

            content.getChildren().addAll(
                    btnClose,
                    cbxSearchRecord,
                    dpkStartDate, dpkEndDate,
                    txtProductName,
                    txtBarcode,
                    txtCategory,
                    txtSubCategory,
                    txtSupplierName
            );

            vbxMain.getChildren().addAll(
                    hbxHeader,
                    content,
                    tblProduct
            );

        } else {

            // The first runnable lays out the same single row as the desktop branch. The second
            // stacks the filters in a column of paired rows.
            PlatformSpecific.runOnOrientationChanged(() -> {

                // The same label, buttons, fields and table are reused on every rebuild. A JavaFX
                // node has only one parent, so adding them to the new boxes moves them out of the
                // old ones, and clearing first leaves only the new header and content.
                vbxMain.getChildren().clear();

                HBox hbxHeader = new HBox();
                hbxHeader.getStyleClass().add("header");
                hbxHeader.getChildren().addAll(lblHeader, hbxRight);

                // Reassigning content here is what the hide/show handler picks up on its next
                // click.
                content = new HBox();
                content.getStyleClass().add("hbx-content");
                content.getChildren().addAll(
                        btnClose,
                        cbxSearchRecord,
                        dpkStartDate, dpkEndDate,
                        txtProductName,
                        txtBarcode,
                        txtCategory,
                        txtSubCategory,
                        txtSupplierName
                );

                vbxMain.getChildren().addAll(
                        hbxHeader,
                        content,
                        tblProduct
                );

            },
                    () -> {

                        vbxMain.getChildren().clear();

                        // In this layout the header is a vertical box, although the variable keeps
                        // the hbx name.
                        VBox hbxHeader = new VBox();
                        hbxHeader.getStyleClass().add("header");
                        hbxHeader.getChildren().addAll(lblHeader, hbxRight);

                        content = new VBox();
                        content.getStyleClass().add("hbx-content");

                        HBox hbxButtons = new HBox();
                        hbxButtons.getStyleClass().add("field-spacing");
                        // HBox grow constraints are stored on the nodes themselves, so they stay
                        // in effect if the first runnable later puts these same nodes back into a
                        // single row.
                        HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);
                        hbxButtons.getChildren().addAll(cbxSearchRecord, btnClose);

                        HBox hbxDatePicker = new HBox();
                        hbxDatePicker.getStyleClass().add("field-spacing");
                        HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                        HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                        // When the start date picker is hidden, for example after the close button
                        // resets to a non-custom criterion, this row takes no vertical space.
                        hbxDatePicker.managedProperty().bind(dpkStartDate.visibleProperty());
                        hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);

                        HBox hbxSearchBy = new HBox();
                        hbxSearchBy.getStyleClass().add("field-spacing");
                        HBox.setHgrow(txtCategory, Priority.ALWAYS);
                        HBox.setHgrow(txtBarcode, Priority.ALWAYS);
                        hbxSearchBy.getChildren().addAll(txtCategory, txtBarcode);

                        HBox hbxSearchBy1 = new HBox();
                        hbxSearchBy1.getStyleClass().add("field-spacing");
                        HBox.setHgrow(txtSubCategory, Priority.ALWAYS);
                        HBox.setHgrow(txtSupplierName, Priority.ALWAYS);
                        // In this row the supplier field comes before the sub-category field, the
                        // opposite of the single-row order.
                        hbxSearchBy1.getChildren().addAll(txtSupplierName, txtSubCategory);

                        content.getChildren().addAll(
                                hbxButtons,
                                hbxDatePicker,
                                txtProductName,
                                hbxSearchBy,
                                hbxSearchBy1
                        );

                        vbxMain.getChildren().addAll(
                                hbxHeader,
                                content,
                                tblProduct
                        );

                    });
        }

        // Adding pane after vbxMain draws the backdrop above the table. Later overlays are added
        // after both and so appear on top.
        view.getChildren().addAll(vbxMain, pane);

        // Receives the content container as assigned at this point, together with the table and
        // the five action buttons.
        hView.getUserPermissions(
                view,
                content,
                tblProduct,
                btnAdd, btnEdit, btnDelete, btnReport, btnRefresh, 6
        );

        // Runs last because the handlers and the first query use every control created above.
        load();
    }

    /**
     * Root node that the caller places in its own scene graph.
     */
    public StackPane getView() {
        return view;
    }

    /**
     * Rebuilds the product-name suggestions from every p_name in tbl_product. It runs at start-up
     * and again each time productChange is invalidated.
     */
    private void productAutoFill() {
        SQL sql = new SQL(model);

        // Clears the old popup's suggestions before dropping it, so the discarded popup no longer
        // holds the previous names.
        if (productAutoList != null) {
            productAutoList.getSuggestions().clear();
            productAutoList = null;
        }

        productAutoList = new JFXAutoCompletePopup<>();

        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // Names are not de-duplicated here, unlike the category and supplier queries.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT p_name FROM tbl_product");
            while (rs.next()) {
                list.add(rs.getString("p_name"));
            }
            // refresh is passed as the callback, so this popup can re-run the product query.
            sql.setAutoList(txtProductName, list, productAutoList, this::refresh);

            // Release the popup once the field is no longer shown
            TreeShowing.treeShowing(txtProductName).addListener((observable, oldValue, showing) -> {
                if (!showing) {
                    productAutoList = null;
                }
            });
        } catch (SQLException ex) {
            // If the query fails, setAutoList is never reached, so the new popup created above is
            // left without suggestions for this field.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same rebuild pattern as productAutoFill, using distinct category names. The != '' test drops
     * empty names, and under SQL comparison rules it also drops NULL names.
     */
    private void categoryAutoFill() {
        SQL sql = new SQL(model);

        if (categoryAutoList != null) {
            categoryAutoList.getSuggestions().clear();
            categoryAutoList = null;
        }

        categoryAutoList = new JFXAutoCompletePopup<>();

        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(category_name) FROM tbl_category WHERE category_name != ''");
            while (rs.next()) {
                list.add(rs.getString("category_name"));
            }
            sql.setAutoList(txtCategory, list, categoryAutoList, this::refresh);

            TreeShowing.treeShowing(txtCategory).addListener((observable, oldValue, showing) -> {
                if (!showing) {
                    categoryAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Supplier names are de-duplicated but not filtered for empty strings, unlike the category
     * queries.
     */
    private void supplierNameAutoFill() {
        SQL sql = new SQL(model);

        if (supplierNameAutoList != null) {
            supplierNameAutoList.getSuggestions().clear();
            supplierNameAutoList = null;
        }

        supplierNameAutoList = new JFXAutoCompletePopup<>();

        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(name) FROM tbl_supplier");
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            sql.setAutoList(txtSupplierName, list, supplierNameAutoList, this::refresh);

            TreeShowing.treeShowing(txtSupplierName).addListener((observable, oldValue, showing) -> {
                if (!showing) {
                    supplierNameAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Distinct, non-empty sub-category names, filtered the same way as the category list.
     */
    private void subCategoryAutoFill() {
        SQL sql = new SQL(model);

        if (subCategoryAutoList != null) {
            subCategoryAutoList.getSuggestions().clear();
            subCategoryAutoList = null;
        }

        subCategoryAutoList = new JFXAutoCompletePopup<>();

        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(name) FROM tbl_sub_category WHERE name != ''");
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            sql.setAutoList(txtSubCategory, list, subCategoryAutoList, this::refresh);

            TreeShowing.treeShowing(txtSubCategory).addListener((observable, oldValue, showing) -> {
                if (!showing) {
                    subCategoryAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Suggests every barcode in tbl_product, duplicates included.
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
            sql.setAutoList(txtBarcode, list, barcodeAutoList, this::refresh);

            TreeShowing.treeShowing(txtBarcode).addListener((observable, oldValue, showing) -> {
                if (!showing) {
                    barcodeAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Reloads the table and keeps the user's place. getSelectedIndex returns -1 when nothing is
     * selected, and that index is handed on unchanged to Func.selectTableRow.
     */
    private void refresh() {

        Func fn = new Func(model);

        // The index must be read before setItems, because replacing the items list resets the
        // table's selection.
        int tableRow = tblProduct.getSelectionModel().getSelectedIndex();

        ObservableList<ProductModel> list = productList();
        tblProduct.setItems(list);

        fn.selectTableRow(tblProduct, tableRow);
    }

    /**
     * Builds and runs the filtered product query and maps each row to a ProductModel. The three
     * inner joins mean a product without a matching category, sub-category or base UOM row is not
     * listed. The two left joins for secondary and product units can yield NULL names.
     */
    private ObservableList<ProductModel> productList() {
        ObservableList<ProductModel> list = FXCollections.observableArrayList();
        SQL sql = new SQL(model);

        try (Connection con = dbCon.getConnection()) {

            // The aliases secUnit, proUnit, uom, category and sub_category are the column names
            // read back in the loop below.
            String query = "SELECT p.date, p.id, p.barcode, p.p_name, p.company_name, p.description, secU.category_name as secUnit, proU.category_name as proUnit, u.category_name AS uom, p.location, p.sale_type, p.sro_schedule_no, p.size, p.max_quantity, p.tax, p.expiry_days, p.product_type, c.category_name AS category, sb.name AS sub_category, p.pct_code, p.sro_item_serial_no " +
                           " FROM tbl_product AS p" +
                           " INNER JOIN tbl_category AS c ON p.category = c.id" +
                           " INNER JOIN tbl_sub_category AS sb ON p.sub_category = sb.id" +
                           " INNER JOIN tbl_uom AS u ON p.uom = u.id" +
                           " LEFT JOIN tbl_uom AS secU ON p.sec_unit = secU.id" +
                           " LEFT JOIN tbl_uom AS proU ON p.pro_unit = proU.id" +
                           " WHERE p_name LIKE " + sql.getLString(txtProductName) +
                           " AND barcode LIKE " + sql.getLString(txtBarcode) +
                           " AND c.category_name LIKE " + sql.getLString(txtCategory) +
                           " AND sb.name LIKE " + sql.getLString(txtSubCategory) +
                           searchRecord.getDateCriteria("p.date") + " ";

            // The supplier filter is added only when the field has text. It first resolves the
            // supplier id by exact name match, then keeps only products linked to that id in
            // tbl_supplier_product.
            if (!txtSupplierName.getText().isEmpty()) {
                int supplierId = sql.getEntityId("tbl_supplier", " name = " + sql.getPString(txtSupplierName));

                // The cast makes product_id compare as an integer with p.id.
                query += " AND p.id IN (SELECT cast(product_id AS int) FROM tbl_supplier_product WHERE supplier_id = '" + supplierId + "')";
            }

            query += " ORDER BY id";

            ResultSet rs = dbCon.csExecuteQuery(con, query);

            while (rs.next()) {
                int srNo = rs.getInt("id");
                LocalDate date = sql.getDateFormat(rs, "date");
                String barcode = rs.getString("barcode");
                String productName = rs.getString("p_name");
                String companyName = rs.getString("company_name");
                String description = rs.getString("description");
                String secUnit = rs.getString("secUnit");
                // The product type is translated before being stored; edit later sets the product
                // type combo box to this translated text.
                String productType = hTrans.transToUrdu(rs.getString("product_type"));
                String location = rs.getString("location");
                String saleType = rs.getString("sale_type");
                String sroScheduleNo = rs.getString("sro_schedule_no");
                String size = rs.getString("size");

                double maxQuantity;
                // getDouble returns 0 for SQL NULL, so the raw value is checked through getString
                // first. NaN then marks a missing maximum, kept apart from a real zero; in edit,
                // NaN > 0 is false, so the max-quantity field stays blank.
                if (rs.getString("max_quantity") == null) {
                    maxQuantity = Double.NaN;
                } else {
                    maxQuantity = rs.getDouble("max_quantity");
                }

                // A NULL tax or expiry_days reads as 0, and edit treats 0 like an unset value by
                // leaving those fields empty.
                double gstTax = rs.getDouble("tax");
                int expiryDays = rs.getInt("expiry_days");
                String category = rs.getString("category");
                String subCategory = rs.getString("sub_category");
                String uom = rs.getString("uom");
                String productUnit = rs.getString("proUnit");
                String pctCode = rs.getString("pct_code");
                String sroItemSerialNo = rs.getString("sro_item_serial_no");

                ProductModel productViewModel = new ProductModel(srNo, date, barcode, productName, companyName, description, secUnit, productType, category, subCategory, uom, productUnit, location, saleType, sroScheduleNo, size, maxQuantity, gstTax, expiryDays, pctCode, sroItemSerialNo);
                list.add(productViewModel);
            }

        } catch (SQLException ex) {
            // On failure the rows read so far are returned, possibly none, and an empty table
            // shows the "no_content" placeholder.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return list;
    }

    /**
     * Binds each column to a ProductModel property by name through PropertyValueFactory, so these
     * strings must match the model's getters or property methods. It ends with a refresh.
     */
    private void cellFactory() {

        TableValueFormatter formatter = new TableValueFormatter();

        // The serial column gets a cell factory and no value factory; its cells come entirely from
        // LineNumbersCellFactory.
        clmSerial.setCellFactory(new LineNumbersCellFactory<>());

        clmBarcode.setCellValueFactory(new PropertyValueFactory<>("barcode"));
        clmProductName.setCellValueFactory(new PropertyValueFactory<>("productName"));
        clmUOM.setCellValueFactory(new PropertyValueFactory<>("uom"));
        clmTax.setCellValueFactory(new PropertyValueFactory<>("gstTax"));
        clmCompanyName.setCellValueFactory(new PropertyValueFactory<>("companyName"));
        clmDescription.setCellValueFactory(new PropertyValueFactory<>("description"));
        clmSecondaryUnit.setCellValueFactory(new PropertyValueFactory<>("secondaryUnit"));
        clmLocation.setCellValueFactory(new PropertyValueFactory<>("location"));
        clmSaleType.setCellValueFactory(new PropertyValueFactory<>("saleType"));
        clmSroScheduleNo.setCellValueFactory(new PropertyValueFactory<>("sroScheduleNo"));
        clmSize.setCellValueFactory(new PropertyValueFactory<>("size"));
        clmMaxStockQty.setCellValueFactory(new PropertyValueFactory<>("maxQuantity"));
        // Formatting of the max-stock cells is left to TableValueFormatter, which also receives
        // the NaN values used for missing maxima.
        formatter.getClmReturnValueAmount(clmMaxStockQty);
        clmPCTCode.setCellValueFactory(new PropertyValueFactory<>("pctCode"));

        refresh();
    }

    /**
     * For each selected product that passes the stock check, opens a remarks overlay whose save
     * button runs the transactional delete. With several rows selected, each eligible product gets
     * its own overlay stacked on the root.
     */
    private void delete(Event event) {
        ProductModel selected = tblProduct.getSelectionModel().getSelectedItem();

        if (selected == null) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("no_row_selected"));
        } else {
            // The null check above looks only at the focused selection, while this loop covers
            // every selected row.
            ObservableList<ProductModel> selected1 = tblProduct.getSelectionModel().getSelectedItems();

            for (ProductModel model1 : selected1) {
                try (Connection con = dbCon.getConnection()) {

                    // A product may only be deleted if its sole stock entry is the opening stock
                    ResultSet rs = dbCon.csExecuteQuery(con,
                            "SELECT null FROM tbl_stock WHERE product_id = " + model1.getId() +
                            " GROUP BY product_id" +
                            " HAVING COUNT(*) = 1" +
                            " AND MAX(stock_type) = 'Opening Stock'");

                    // An empty result means the rule failed for this product.
                    if (!rs.next()) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("product_cannot_be_deleted"));
                    } else {
                        pane.setVisible(true);
                        DeleteRemarksInsert remarks = new DeleteRemarksInsert(model);
                        view.getChildren().addAll(remarks.getView());
                        // The overlay is given its audit text, the root and the backdrop, which it
                        // needs to record the deletion and remove itself later.
                        remarks.details = "Delete record in product";
                        remarks.root = view;
                        remarks.pane = pane;

                        // This handler runs later, after the outer connection has already been
                        // closed, and uses the model1 and event captured here.
                        remarks.btnSave.setOnAction(actionEvent -> {

                            // Remarks are required before the confirmation dialog is shown.
                            if (remarks.txtRemarks.getText().isEmpty()) {
                                alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("must_remarks"));
                            } else if (alerts.showConfirmationAlert(hTrans.trans("a_title_conformation"), hTrans.trans("delete_conformation"), event::consume)) {

                                // A fresh connection is needed because the one from the enclosing
                                // loop was closed when its try block ended.
                                try (Connection con1 = dbCon.getConnection()) {
                                    // With auto-commit off, the four deletes succeed or roll back
                                    // together. The finally block restores auto-commit before
                                    // try-with-resources closes the connection.
                                    con1.setAutoCommit(false);
                                    try {
                                        PreparedStatement ps = con1.prepareStatement("DELETE From tbl_stock Where product_id='" + model1.getId() + "'");
                                        ps.executeUpdate();

                                        ps = con1.prepareStatement("DELETE From tbl_expiry_alert Where p_name=? And product_id='" + model1.getId() + "' ");
                                        ps.setString(1, model1.getProductName());
                                        ps.executeUpdate();

                                        // The product row is matched by name and barcode, while
                                        // the stock, expiry-alert and price-list rows are matched
                                        // by product id.
                                        ps = con1.prepareStatement("DELETE From tbl_product Where p_name=? And barcode=?");
                                        ps.setString(1, model1.getProductName());
                                        ps.setString(2, model1.getBarcode());
                                        ps.executeUpdate();

                                        ps = con1.prepareStatement("DELETE From tbl_price_list Where p_id='" + model1.getId() + "'");
                                        ps.executeUpdate();
                                        con1.commit();
                                    } catch (SQLException ex) {
                                        con1.rollback();
                                        // Rethrowing sends the failure to the outer catch, which
                                        // logs it, shows the message and returns; the remarks are
                                        // then not saved and the overlay stays open.
                                        throw ex;
                                    } finally {
                                        con1.setAutoCommit(true);
                                    }
                                } catch (SQLException ex) {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                    alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), ex.getLocalizedMessage());
                                    return;
                                }

                                // Remarks are recorded only after the commit has succeeded.
                                remarks.savedDetails();

                                // Uses the table's selection at save time. If the last row is
                                // selected, the index moves up one: with 5 rows and index 4
                                // selected, index 3 is chosen, and refresh then restores that
                                // position on the reloaded list.
                                int selRow2 = tblProduct.getSelectionModel().getSelectedIndex();

                                if (tblProduct.getSelectionModel().getSelectedIndex() == tblProduct.getItems().size() - 1) {
                                    selRow2--;
                                }

                                tblProduct.getSelectionModel().select(selRow2);
                                // Removes the overlay and hides the backdrop before reloading the
                                // table.
                                remarks.root.getChildren().remove(remarks.view);
                                remarks.pane.setVisible(false);
                                refresh();
                            }
                        });
                    }

                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * Opens ProductInsert in edit mode, filled from the selection. There is one form, so with
     * several rows selected each pass of the loop overwrites the fields, and the last selected
     * row's values and id remain.
     */
    private void edit() {
        ProductModel selected = tblProduct.getSelectionModel().getSelectedItem();

        if (selected == null) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("no_row_selected"));
        } else {
            pane.setVisible(true);
            ProductInsert product = new ProductInsert(model);
            view.getChildren().addAll(product.getView());
            product.root = view;
            product.pane = pane;
            product.hbxRight.setVisible(true);
            product.lblHeader.setText(hTrans.trans("mc_edit_product_cm"));
            ReturnValue rv = new ReturnValue();
            Formatter formatter = new Formatter();
            // The listener added below rebuilds four suggestion lists; the supplier list is not
            // among them.
            product.productChange = productChange;
            productChange.addListener((observable) -> {
                barcodeAutoFill();
                productAutoFill();
                categoryAutoFill();
                subCategoryAutoFill();
            });

            product.view.setStyle("-fx-background-color:transparent");

            ObservableList<ProductModel> selected1 = tblProduct.getSelectionModel().getSelectedItems();
            for (ProductModel model : selected1) {
                product.txtBarcode.setText(model.getBarcode());
                product.txtProductName.setText(model.getProductName());
                product.txtCompanyName.setText(model.getCompanyName());
                product.txtDescription.setText(model.getDescription());
                product.txtSecondaryUnit.setText(model.getSecondaryUnit());
                product.txtLocation.setText(model.getLocation());
                product.txtSaleType.setText(model.getSaleType());
                product.txtSroOrScheduleNo.setText(model.getSroScheduleNo());
                product.txtSize.setText(model.getSize());
                product.oldSizePacking = model.getSize();

                // The stored maximum is divided by the numeric value of the size text before
                // display. For example, if the size converts to 12, a stored 120 shows as 10. A
                // missing maximum is NaN, fails the test and leaves the field empty.
                if (model.getMaxQuantity() > 0) {
                    double maxQuantity = model.getMaxQuantity() / rv.getValueDouble(model.getSize());
                    product.txtMaxQuantity.setText(formatter.getQtyVal(maxQuantity).toPlainString());
                }

                product.txtCategory.setText(model.getCategory());
                product.txtSubCategory.setText(model.getSubCategory());
                product.txtBaseUnit.setText(model.getUom());

                if (model.getGstTax() > 0) {
                    product.txtGSTTax.setText(String.valueOf(model.getGstTax()));
                }

                if (model.getExpiryDays() > 0) {
                    product.txtStockExpiry.setText(String.valueOf(model.getExpiryDays()));
                }

                product.txtSroItemSerialNo.setText(model.getSroItemSerialNo());

                // The date is still loaded even though its picker is hidden below.
                product.dpkDate.setValue(model.getDate());
                product.cbxProductType.setValue(model.getProductType());
                // The product type cannot be changed while editing; the product unit is locked the
                // same way further down.
                product.cbxProductType.setDisable(true);
                product.txtBarcode.requestFocus();

                // The id and the isEdit flag are what put the form into edit mode for this
                // product.
                product.productId = model.getId();
                product.isEdit = true;
                product.btnClose.setVisible(true);
                product.dpkDate.setVisible(false);
                // Binding managed to visible lets the hidden date picker release its space in the
                // form.
                product.dpkDate.managedProperty().bind(product.dpkDate.visibleProperty());
                product.btnDiscard.setVisible(false);
                this.model.setBtnRefresh(btnRefresh);

                // A NULL PCT code is shown as empty text.
                product.txtPCTHSCode.setText(model.getPctCode() == null ? "" : model.getPctCode());

                // Runs on a later pulse of the FX thread. If the product unit name equals the
                // secondary unit name, the secondary-unit choice is selected; otherwise the
                // base-unit choice is selected.
                Platform.runLater(() -> {
                    if (model.getProductUnit().equals(model.getSecondaryUnit())) {
                        product.cbxProductUnit.setValue(hTrans.trans("secondary_unit"));
                    } else {
                        product.cbxProductUnit.setValue(hTrans.trans("base_unit"));
                    }

                    product.cbxProductUnit.setDisable(true);
                });
            }
        }
    }

    /**
     * Wires the hide/show toggle, the filter listeners and the buttons, sets the column factories
     * and loads the table.
     */
    private void load() {
        btnHideShow.setOnAction(event -> {
            // The binding is made on each click against whichever content box exists at that
            // moment, so a hidden filter strip gives its space to the table.
            content.managedProperty().bind(content.visibleProperty());
            if (content.isVisible()) {
                content.setVisible(false);
                btnHideShow.setText("˅");
            } else {
                content.setVisible(true);
                btnHideShow.setText("˄");
            }
        });

        // Listeners and autocomplete lists are set up before the first query runs.
        otherVariableAction();
        cellFactory();
        refresh();
        hView.buttonShortcut(null, null, null, null, null, null);
    }

    /**
     * Builds all five suggestion lists and attaches the date, criteria and button handlers. The
     * close button relies on holding the listener objects created here so that it can detach and
     * reattach them.
     */
    private void otherVariableAction() {
        productAutoFill();
        barcodeAutoFill();
        categoryAutoFill();
        subCategoryAutoFill();
        supplierNameAutoFill();

        // Attached to the end date only while a start date is set, so picking an end date
        // refreshes only within a complete range.
        InvalidationListener dpkEndDateListener = observable -> refresh();

        // Example: picking a start date while the end date is empty runs no query and enables the
        // end picker; picking the end date then refreshes. Clearing the start date refreshes first
        // if an end date is set, then detaches the end listener before clearing the end date, so
        // clearing it does not query again.
        ChangeListener<LocalDate> dpkStartDateListener = (observable, oldValue, newValue) -> {
            if (dpkEndDate.getValue() != null) {
                refresh();
            }
            if (newValue != null) {
                dpkEndDate.setDisable(false);
                dpkEndDate.valueProperty().addListener(dpkEndDateListener);
            } else {
                dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
                dpkEndDate.setValue(null);
                dpkEndDate.setDisable(true);
            }
        };

        dpkStartDate.valueProperty().addListener(dpkStartDateListener);

        // Refreshes on any criterion except "custom", which waits until dates are chosen in the
        // pickers.
        InvalidationListener cbxSearchRecordListener = observable -> {
            searchRecord.checkComboBoxVal();

            String selectedItem = cbxSearchRecord.getSelectionModel().getSelectedItem();
            if (!selectedItem.equals(hTrans.trans("custom"))) {
                refresh();
            }
        };

        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

        // Resets every filter and runs a single query. Each listener is detached before its
        // control is reset, so the resets do not fire extra refreshes, and the criteria and
        // start-date listeners are reattached afterwards.
        btnClose.setOnAction(event -> {
            cbxSearchRecord.valueProperty().removeListener(cbxSearchRecordListener);

            searchRecord.setDefaultCriteria();
            searchRecord.checkComboBoxVal();

            cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);

            dpkStartDate.valueProperty().removeListener(dpkStartDateListener);
            dpkStartDate.setValue(null);
            dpkStartDate.valueProperty().addListener(dpkStartDateListener);

            // The start picker stays visible only if the reset criterion is still "custom".
            if (!Objects.equals(cbxSearchRecord.getSelectionModel().getSelectedItem(), hTrans.trans("custom"))) {
                dpkStartDate.setVisible(false);
            }

            // The end-date listener is not reattached here; it is attached again once a start date
            // is picked.
            dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
            dpkEndDate.setValue(null);
            dpkEndDate.setDisable(true);

            txtProductName.clear();
            txtBarcode.clear();
            txtCategory.clear();
            txtSubCategory.clear();
            txtSupplierName.clear();

            // The single query after all the filters are cleared.
            refresh();
        });

        // Opens ProductInsert as a new-product overlay over the backdrop.
        btnAdd.setOnAction(event -> {
            pane.setVisible(true);
            ProductInsert product = new ProductInsert(model);
            view.getChildren().addAll(product.getView());
            product.root = view;
            product.pane = pane;
            product.hbxRight.setVisible(true);

            product.view.setStyle("-fx-background-color:transparent");

            // isEdit false keeps the form in add mode. Like edit, it shares productChange and adds
            // another rebuild listener.
            product.isEdit = false;
            product.productChange = productChange;
            productChange.addListener((observable) -> {
                barcodeAutoFill();
                productAutoFill();
                categoryAutoFill();
                subCategoryAutoFill();
            });
            model.setBtnRefresh(btnRefresh);
        });

        btnEdit.setOnAction(event -> edit());

        btnDelete.setOnAction(this::delete);

        // Needs a selected row, then builds the report inside a LoadingBar task, using the table
        // and the current date criteria.
        btnReport.setOnAction(event -> {
            ProductModel selected = tblProduct.getSelectionModel().getSelectedItem();

            if (selected == null) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_report"), hTrans.trans("no_row_selected"));
            } else {
                LoadingBar loadingBar = new LoadingBar(model);
                view.getChildren().add(loadingBar.getView());
                loadingBar.task(view, () -> {
                    ProductDetailReports reports = new ProductDetailReports(model, tblProduct, cbxSearchRecord, dpkStartDate, dpkEndDate);
                    reports.reportGenerate();
                });
            }
        });

        // Re-runs the product query with the current filters and keeps the selected row position.
        btnRefresh.setOnAction(event -> refresh());
    }
}
