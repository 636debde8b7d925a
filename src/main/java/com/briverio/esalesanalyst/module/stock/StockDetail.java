/*
 * Builds a JavaFX stock-listing screen: a table of products filtered by barcode, product name,
 * supplier, location, a base/secondary unit choice and a show-empty-stock checkbox, filled by one
 * SQL query over the product, category, sub-category, unit, supplier and setting tables. The
 * constructor creates the helpers and calls initUI, which builds the controls, lays them out for
 * desktop or by device orientation, applies user permissions and defers load through
 * Platform.runLater. load wires the handlers, calls cellFactory for the first data load, then
 * fills four autocomplete popups whose pick callback is refresh. refresh rebuilds the rows through
 * stockList and restores the selected row index. Insert, report and overall-detail screens are
 * opened as overlays in the same StackPane, after the shared back pane is made visible, and
 * receive that root and pane.
 */
package com.briverio.esalesanalyst.module.stock;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.LineNumbersCellFactory;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.ReturnValue;
import com.briverio.esalesanalyst.helper.TableValueFormatter;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.table.TableSettingsManager;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.stock.detail_report.StockDetailReportView;
import com.briverio.esalesanalyst.module.stock.expirydetail.StockExpiryDetail;
import com.briverio.esalesanalyst.module.stock.lowstock.LowStockDetail;
import com.briverio.esalesanalyst.module.stock.overall.StockOverAllDetail;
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
 * Every overlay opened from this screen is pushed onto the same root StackPane above vbxMain and
 * the back pane, so the stack order of view's children is the display order.
 */
public class StockDetail {

    /**
     * Root returned by getView; its first two children are vbxMain and then pane, and overlay
     * views are appended after them.
     */
    private final StackPane view;
    /**
     * Shared back pane, hidden at start; each button handler makes it visible before adding an
     * overlay and hands it to that overlay through its pane field.
     */
    private Pane pane;
    /**
     * Each popup is rebuilt by its autofill method and set back to null when its text field stops
     * showing in the scene tree.
     */
    private JFXAutoCompletePopup<String> barcodeAutoList, pNameAutoList, supplierAutoList, locationAutoList;

    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    /**
     * The helpers must all exist before initUI runs, because initUI calls hTrans straight away;
     * data loading is left to load, which initUI schedules for later.
     */
    public StockDetail(Model model) {
        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new DbConnection(model);
        view = new StackPane();
        initUI(view);
    }

    //  -----------------------------------------------------------
    //  UI Components ::: START
    //  -----------------------------------------------------------
    private VBox vbxMain;

    /**
     * Typed as Pane so the orientation callbacks can assign either an HBox or a VBox. On desktop
     * the header is a local variable, so this field is only assigned by those callbacks.
     */
    private Pane hbxHeader, hbxContent;
    /**
     * Created only in the non-desktop branch; they are reused and cleared on every orientation
     * change rather than recreated.
     */
    private HBox hbxButtons, hbxSearchBy;

    private JFXButton btnClose;

    private Label lblHeader;
    private HBox hbxRight;
    private JFXButton btnAdd;
    private JFXButton btnRefresh;
    private JFXButton btnHideShow;
    private JFXButton btnReport;
    private JFXButton btnLowStockReport;
    private JFXButton btnExpiryReport;

    private JFXTextField txtSearchByBarcode;
    private JFXTextField txtSearchByProductName;
    private JFXTextField txtSearchSupplier;
    private JFXTextField txtSearchLocation;
    private JFXComboBox<String> cbxSearchByProductUom;

    private Pane hbxCheckBox;
    private JFXCheckBox chkEmptyStock;

    private TableView<StockModel> tblStock;
    /**
     * Serial column; its cells come from LineNumbersCellFactory, not from a StockModel property.
     */
    private TableColumn<StockModel, Integer> clmId;
    private TableColumn<StockModel, String> clmBarCode;
    private TableColumn<StockModel, String> clmProductName;
    private TableColumn<StockModel, String> clmCompanyName;
    private TableColumn<StockModel, String> clmLocation;
    private TableColumn<StockModel, String> clmProductCategory;
    private TableColumn<StockModel, String> clmSubCategory;
    private TableColumn<StockModel, String> clmUOM;
    /**
     * Holds Double.NaN for products whose qty column is NULL, so it can differ from a real zero.
     */
    private TableColumn<StockModel, Double> clmQTY;
    //  -----------------------------------------------------------
    //  UI Components ::: END
    //  -----------------------------------------------------------


    public StackPane getView() {
        return view;
    }

    private void initUI(StackPane view) {
        //  -----------------------------------------------------------
        //  UI Components Drawing ::: START
        //  -----------------------------------------------------------

        view.getStyleClass().add("form-root");

        vbxMain = new VBox();
        vbxMain.getStyleClass().add("view-form");

        // Every visible text goes through hTrans.trans with a key, so stockList compares
        // translated strings, not keys.
        lblHeader = new Label(hTrans.trans("stock_details"));

        hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);

        btnAdd = new JFXButton(hTrans.trans("add"));
        btnReport = new JFXButton(hTrans.trans("report"));
        btnLowStockReport = new JFXButton(hTrans.trans("low_stock_report"));
        btnExpiryReport = new JFXButton(hTrans.trans("expiry_report"));
        btnRefresh = new JFXButton(hTrans.trans("refresh"));
        // The glyph here matches the starting state of hbxContent (visible); the load handler
        // swaps it on each toggle.
        btnHideShow = new JFXButton("\u02C4");

        hbxRight.getChildren().addAll(btnAdd, btnReport, btnLowStockReport, btnExpiryReport, btnRefresh, btnHideShow);

        btnClose = new JFXButton("X");

        txtSearchByBarcode = new JFXTextField();
        txtSearchByBarcode.setPromptText(hTrans.trans("search_by_barcode"));
        txtSearchByBarcode.setId("barcode");

        txtSearchByProductName = new JFXTextField();
        txtSearchByProductName.setPromptText(hTrans.trans("search_by_product"));
        txtSearchByProductName.setId("product");

        txtSearchSupplier = new JFXTextField();
        txtSearchSupplier.setPromptText(hTrans.trans("by_supplier"));
        txtSearchSupplier.setId("company");

        txtSearchLocation = new JFXTextField();
        txtSearchLocation.setPromptText(hTrans.trans("search_by_location"));
        txtSearchLocation.setId("location");

        cbxSearchByProductUom = new JFXComboBox<>();
        // stockList and the report buttons use the selected item's translated text as the unit
        // switch. The default must be set here because stockList calls equals on the selected
        // item, which would fail on null.
        cbxSearchByProductUom.getItems().addAll(hTrans.trans("base_unit"), hTrans.trans("secondary_unit"));
        cbxSearchByProductUom.setValue(hTrans.trans("base_unit"));

//        ========================================

        hbxCheckBox = new HBox();
        hbxCheckBox.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxCheckBox, Priority.ALWAYS);

        chkEmptyStock = new JFXCheckBox();

        chkEmptyStock.setText(hTrans.trans("show_empty_stock"));

        hbxCheckBox.getChildren().addAll(chkEmptyStock);

//        ========================================

        tblStock = new TableView<>();
        tblStock.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblStock.setMinHeight(190);
        // Shows the table's menu button so the user can hide or show columns.
        tblStock.setTableMenuButtonVisible(true);

        VBox.setVgrow(tblStock, Priority.ALWAYS);

        //  -----------------------------------------------------------
        //  Table columns ::: START
        //  -----------------------------------------------------------
        clmBarCode = new TableColumn<>(hTrans.trans("barcode"));
        clmProductName = new TableColumn<>(hTrans.trans("product_name"));
        clmCompanyName = new TableColumn<>(hTrans.trans("company"));
        clmLocation = new TableColumn<>(hTrans.trans("location"));
        clmProductCategory = new TableColumn<>(hTrans.trans("category_name"));
        clmSubCategory = new TableColumn<>(hTrans.trans("sub_categories"));
        clmId = new TableColumn<>(hTrans.trans("serial"));
        clmQTY = new TableColumn<>(hTrans.trans("avail_qty"));
        clmUOM = new TableColumn<>(hTrans.trans("uom"));

        // The first list holds all nine columns in display order under the key "tblStock"; the
        // second list is the same minus clmId and clmQTY.
        new TableSettingsManager(model).initialize(tblStock, "tblStock",
                Arrays.asList(clmId, clmBarCode, clmProductName, clmCompanyName,
                        clmLocation, clmProductCategory, clmSubCategory, clmUOM, clmQTY),
                Arrays.asList(clmBarCode, clmProductName, clmCompanyName,
                        clmLocation, clmProductCategory, clmSubCategory, clmUOM));
        //  -----------------------------------------------------------
        //  Table columns :::END
        //  -----------------------------------------------------------

        //  -----------------------------------------------------------
        //  Layout SetUp ::: START
        //  -----------------------------------------------------------
        if (Setting.DESKTOP_RUN()) {
            btnHideShow.setVisible(false);
            // Binding managed to visible makes the hidden button take no space in the row.
            btnHideShow.managedProperty().bind(btnHideShow.visibleProperty());

            // This local shadows the hbxHeader field, so the field is left unset on desktop.
            HBox hbxHeader = new HBox();
            hbxHeader.getStyleClass().add("header");
            hbxHeader.getChildren().addAll(lblHeader, hbxRight);

            hbxContent = new HBox();
            hbxContent.getStyleClass().add("hbx-content");
            hbxContent.getChildren().addAll(btnClose, txtSearchByBarcode, txtSearchByProductName, txtSearchSupplier,
                    txtSearchLocation, cbxSearchByProductUom, hbxCheckBox);

            vbxMain.getChildren().addAll(hbxHeader, hbxContent, tblStock);
        } else {
            // The shorter expiry label is used only outside desktop, where the button row is
            // narrower.
            btnExpiryReport.setText(hTrans.trans("exp_report"));
            btnRefresh.setVisible(false);
            btnRefresh.managedProperty().bind(btnRefresh.visibleProperty());

            hbxButtons = new HBox();
            hbxButtons.getStyleClass().add("field-spacing");

            hbxSearchBy = new HBox();
            hbxSearchBy.getStyleClass().add("field-spacing");

            // Both callbacks rebuild vbxMain's children from scratch but move the same control
            // instances between new containers, so typed text, the unit choice, the checkbox state
            // and the handlers all survive a rotation.
            PlatformSpecific.runOnOrientationChanged(() -> {
                //Horizontal layout
                hbxButtons.getChildren().clear();
                hbxSearchBy.getChildren().clear();
                vbxMain.getChildren().clear();

                this.hbxHeader = new HBox();
                this.hbxHeader.getStyleClass().add("header");
                this.hbxHeader.getChildren().addAll(lblHeader, hbxRight);

                // hbxContent is replaced on every rebuild; the hide/show handler reads the field
                // at click time, so it always acts on the current container, which starts out
                // visible.
                hbxContent = new HBox();
                hbxContent.getStyleClass().add("hbx-content");

                hbxButtons.getChildren().addAll(btnClose, txtSearchByBarcode);

                hbxSearchBy.getChildren().addAll(hbxButtons, txtSearchByProductName,
                        txtSearchSupplier, txtSearchLocation, cbxSearchByProductUom);

                // In this layout hbxButtons sits inside hbxSearchBy, so all search fields share
                // one row next to the checkbox box.
                hbxContent.getChildren().addAll(hbxSearchBy, hbxCheckBox);

                vbxMain.getChildren().addAll(this.hbxHeader, hbxContent, tblStock);
            }, () -> {
                //Stacked layout
                vbxMain.getChildren().clear();

                // The stacked layout uses VBoxes so the header buttons and the search rows fall
                // under each other.
                this.hbxHeader = new VBox();
                this.hbxHeader.getStyleClass().add("header");
                this.hbxHeader.getChildren().addAll(lblHeader, hbxRight);

                hbxContent = new VBox();
                hbxContent.getStyleClass().add("hbx-content");

                hbxButtons.getChildren().clear();
                // Hgrow is a static constraint stored on the node, so it stays on these fields
                // after a switch back to the horizontal layout.
                HBox.setHgrow(txtSearchByBarcode, Priority.ALWAYS);
                hbxButtons.getChildren().addAll(txtSearchByBarcode, btnClose);

                hbxSearchBy.getChildren().clear();
                HBox.setHgrow(txtSearchByProductName, Priority.ALWAYS);
                HBox.setHgrow(txtSearchSupplier, Priority.ALWAYS);
                hbxSearchBy.getChildren().addAll(txtSearchByProductName, txtSearchSupplier);

                // Made fresh on every switch to the stacked layout as the third search row.
                HBox hbxSearchBy1 = new HBox();
                hbxSearchBy1.getStyleClass().addAll("field-spacing", "center-field");

                HBox.setHgrow(txtSearchLocation, Priority.ALWAYS);
                HBox.setHgrow(cbxSearchByProductUom, Priority.ALWAYS);
                hbxSearchBy1.getChildren().addAll(txtSearchLocation, cbxSearchByProductUom);


                // Four rows in order: barcode with close, name with supplier, location with unit,
                // then the checkbox.
                hbxContent.getChildren().addAll(hbxButtons, hbxSearchBy, hbxSearchBy1, hbxCheckBox);

                vbxMain.getChildren().addAll(this.hbxHeader, hbxContent, tblStock);
            });
        }
        //  Back Pane ::: START
        pane = new Pane();
        // Starts hidden; it only appears behind an overlay once a handler sets it visible.
        pane.getStyleClass().add("back-pane");
        pane.setVisible(false);
        //  Back Pane ::: END

        view.getChildren().addAll(vbxMain, pane);
        //  -----------------------------------------------------------
        //  Layout SetUp ::: END
        //  -----------------------------------------------------------


        //  -----------------------------------------------------------
        //  User Permissions ::: START
        //  -----------------------------------------------------------
        hView.getUserPermissions(view, hbxContent, tblStock, btnAdd, null, null,
                btnReport, btnRefresh, 8);

        hView.getUserPermissions(null, null, null, null, null, null,
                btnExpiryReport, null, 8);
        //  -----------------------------------------------------------
        //  User Permissions ::: END
        //  -----------------------------------------------------------

        Platform.runLater(this::load);
    }

    //    Auto Fill TextField ::: START
    private void productAutoFill() {
        SQL sql = new SQL(model);
        // The old popup's suggestions are cleared before the reference is replaced, so a repeated
        // call does not leave two suggestion sets filled.
        if (pNameAutoList != null) {
            pNameAutoList.getSuggestions().clear();
            pNameAutoList = null;
        }
        pNameAutoList = new JFXAutoCompletePopup<>();

        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();

            //Sql Query------
            String query = "SELECT p_name FROM tbl_product";
            ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {
                list.add(rs.getString("p_name"));
            }

            sql.setAutoList(txtSearchByProductName, list, pNameAutoList, this::refresh);

            //Drop the popup once the field is no longer showing
            TreeShowing.treeShowing(txtSearchByProductName).addListener((observable, oldValue, showing) -> {
                if (!showing) {
                    pNameAutoList = null;
                }
            });
        } catch (SQLException ex) {
            // On failure the popup exists but may not have been passed to setAutoList, so the
            // field gets no suggestions.
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same pattern as productAutoFill, over all supplier names.
     */
    private void supplierAutoFill() {
        SQL sql = new SQL(model);
        if (supplierAutoList != null) {
            supplierAutoList.getSuggestions().clear();
            supplierAutoList = null;
        }
        supplierAutoList = new JFXAutoCompletePopup<>();

        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();

            //Sql Query------
            String query = "SELECT name FROM tbl_supplier";
            ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {
                list.add(rs.getString("name"));
            }

            sql.setAutoList(txtSearchSupplier, list, supplierAutoList, this::refresh);

            //Drop the popup once the field is no longer showing
            TreeShowing.treeShowing(txtSearchSupplier).addListener((observable, oldValue, showing) -> {
                if (!showing) {
                    supplierAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same pattern, over product locations.
     */
    private void locationAutoFill() {
        SQL sql = new SQL(model);
        if (locationAutoList != null) {
            locationAutoList.getSuggestions().clear();
            locationAutoList = null;
        }
        locationAutoList = new JFXAutoCompletePopup<>();

        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();

            //Sql Query------
            String query = "SELECT DISTINCT(location) FROM tbl_product WHERE location != ''";
            ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {
                list.add(rs.getString("location"));
            }

            sql.setAutoList(txtSearchLocation, list, locationAutoList, this::refresh);

            //Drop the popup once the field is no longer showing
            TreeShowing.treeShowing(txtSearchLocation).addListener((observable, oldValue, showing) -> {
                if (!showing) {
                    locationAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Same pattern, over every product barcode as stored, with no DISTINCT.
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

            //Sql Query------
            String query = "SELECT barcode FROM tbl_product";
            ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {
                list.add(rs.getString("barcode"));
            }

            sql.setAutoList(txtSearchByBarcode, list, barcodeAutoList, this::refresh);
            //Drop the popup once the field is no longer showing
            TreeShowing.treeShowing(txtSearchByBarcode).addListener((observable, oldValue, showing) -> {
                if (!showing) {
                    barcodeAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    //    Auto Fill TextField ::: END

    public void refresh() {
        Func fn = new Func(model);
        int tableRow = tblStock.getSelectionModel().getSelectedIndex();

        ObservableList<StockModel> list = stockList();
        tblStock.setItems(list);
        fn.selectTableRow(tblStock, tableRow);
    }

    /**
     * Builds the query text from the current filters, runs it and maps each row to a StockModel.
     * On SQLException it logs and returns the rows read so far, which may be an empty list but
     * never null.
     */
    private ObservableList<StockModel> stockList() {
        ObservableList<StockModel> list = FXCollections.observableArrayList();
        ReturnValue rv = new ReturnValue();
        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {

            //Sql Query------
            String query = "SELECT DISTINCT p.id, p.barcode, p.p_name, p.company_name, c.category_name AS category, " +
                    "sb.name AS sub_category, u.category_name AS uom, p.qty, p.max_quantity, s.qty AS s_qty, " +
                    "p.location, p.size FROM tbl_product AS p INNER JOIN tbl_category AS c ON p.category = c.id " +
                    "INNER JOIN tbl_sub_category AS sb ON p.sub_category = sb.id ";

            // The unit choice picks the join key: base unit joins on p.uom, anything else on
            // p.sec_unit. For example, with the secondary unit selected, a product whose sec_unit
            // has no row in tbl_uom disappears from the list.
            if (cbxSearchByProductUom.getSelectionModel().getSelectedItem().equals(hTrans.trans("base_unit"))) {
                query += "INNER JOIN tbl_uom AS u ON p.uom = u.id ";
            } else {
                query += "INNER JOIN tbl_uom AS u ON p.sec_unit = u.id ";
            }
            query += "LEFT JOIN tbl_supplier_product AS sp ON p.id = sp.product_id " +
                    "LEFT JOIN tbl_supplier AS sup ON sp.supplier_id = sup.id " +
                    "CROSS JOIN tbl_setting AS s ";

            // The name, barcode and location filters are always added. Each value from getLString
            // is joined straight into the SQL text.
            query += "WHERE p.p_name LIKE " + sql.getLString(txtSearchByProductName) +
                    " AND barcode LIKE " + sql.getLString(txtSearchByBarcode);

            // The supplier filter is added only when the field has text. Products without a
            // supplier have sup.name NULL, and a LIKE on NULL is never true, so adding it every
            // time would hide them.
            if (!txtSearchSupplier.getText().isEmpty())
                query += " AND sup.name LIKE " + sql.getLString(txtSearchSupplier);

            query += " AND p.location LIKE " + sql.getLString(txtSearchLocation) + " ";

            // With the box unchecked, rows with zero, negative or NULL qty are all excluded, since
            // NULL > 0 is not true.
            if (!chkEmptyStock.isSelected()) {
                query += " AND p.qty > 0 ";
            }

            // A fixed ORDER BY keeps rows in the same order across reloads, so the index restored
            // by refresh lands on the same position.
            query += " ORDER BY p.id";

            ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {
                int id = rs.getInt("id");
                String barcode = rs.getString("barcode");
                String productName = rs.getString("p_name");
                String companyName = rs.getString("company_name");
                String location = rs.getString("location");
                String category = rs.getString("category");
                String subCategory = rs.getString("sub_category");
                String uom = rs.getString("uom");
                String size;
                // In base-unit mode the size column is used as the divisor; in secondary mode the
                // divisor is "1". If rv.getValueDouble turns "12" into 12, a qty of 24 shows as
                // 2.0 in base mode and 24.0 in secondary mode.
                if (cbxSearchByProductUom.getSelectionModel().getSelectedItem().equals(hTrans.trans("base_unit"))) {
                    size = rs.getString("size");
                } else {
                    size = "1";
                }
                double qty;
                // NULL is tested through getString because JDBC getDouble returns 0 for SQL NULL;
                // NaN keeps missing stock apart from real zero.
                if (rs.getString("qty") != null) {
                    qty = rs.getDouble("qty") / rv.getValueDouble(size);
                } else {
                    qty = Double.NaN;
                }

                // These are read with getDouble, so a NULL in either column becomes 0.
                double settingQty = rs.getDouble("s_qty");
                double lowQty = rs.getDouble("max_quantity");

                // The size string and both thresholds go into the model along with the display
                // fields.
                StockModel productViewModel = new StockModel(id, barcode, productName, companyName, location, category,
                        subCategory, uom, size, qty, lowQty, settingQty);

                list.add(productViewModel);
            }
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * Calls refresh first, so the data matches the current unit, then sets every cell factory
     * again. It runs from load and on every unit change, so a switch both reruns the query with
     * the other unit join and rebuilds the qty formatter with the new unit text.
     */
    public void cellFactory() {
        refresh();

        //                    Table cell colour formatter ::: START
        TableValueFormatter formatter = new TableValueFormatter();
        //                    Table cell colour formatter ::: END

        clmId.setCellFactory(new LineNumbersCellFactory<>());
        // PropertyValueFactory finds the value by reflection from the given name, so StockModel
        // must expose a matching property or getter for each name.
        clmBarCode.setCellValueFactory(new PropertyValueFactory<>("barCode"));
        clmProductName.setCellValueFactory(new PropertyValueFactory<>("productName"));
        clmCompanyName.setCellValueFactory(new PropertyValueFactory<>("companyName"));
        clmLocation.setCellValueFactory(new PropertyValueFactory<>("location"));
        clmProductCategory.setCellValueFactory(new PropertyValueFactory<>("productCategory"));
        clmSubCategory.setCellValueFactory(new PropertyValueFactory<>("subCategory"));
        clmUOM.setCellValueFactory(new PropertyValueFactory<>("uom"));
        clmQTY.setCellValueFactory(new PropertyValueFactory<>("qty"));

        //                    Table cell colour formatter ::: START
        formatter.lowStockRedTableRow(cbxSearchByProductUom.getValue(), clmQTY);
        //                    Table cell colour formatter ::: END
    }

    /**
     * cellFactory runs before the autofill calls, so the table is filled even if a suggestion
     * query fails.
     */
    private void load() {
        btnHideShow.setOnAction(e -> {
            // Binding managed to visible lets the table take the freed space when the search area
            // is hidden.
            hbxContent.managedProperty().bind(hbxContent.visibleProperty());
            if (hbxContent.isVisible()) {
                hbxContent.setVisible(false);
                btnHideShow.setText("\u02c5");
            } else {
                hbxContent.setVisible(true);
                btnHideShow.setText("\u02c4");
            }
        });

        cellFactory();
//        --------------------------
        barcodeAutoFill();
        productAutoFill();
        supplierAutoFill();
        locationAutoFill();

//        Button Actions ::: START
        btnAdd.setOnAction(event -> {
            pane.setVisible(true);

            // The new insert view is added above the back pane, then given the root and the pane.
            // btnRefresh is also stored on the shared model.
            StockInsert addStk = new StockInsert(model);
            view.getChildren().add(addStk.getView());
            addStk.root = view;
            addStk.pane = pane;

            model.setBtnRefresh(btnRefresh);
        });

        // The report view receives this screen's checkbox and table and the current unit text.
        btnReport.setOnAction(event -> {
            pane.setVisible(true);

            StockDetailReportView stockDetailReportView = new StockDetailReportView(model,
                    cbxSearchByProductUom.getValue());
            view.getChildren().add(stockDetailReportView.getView());
            stockDetailReportView.chkEmptyStock = chkEmptyStock;
            stockDetailReportView.root = view;
            stockDetailReportView.pane = pane;
            stockDetailReportView.tblStock = tblStock;
            // The current empty-stock state is recorded before the next line forces it on; in the
            // other order isEmptyStock would always be true.
            stockDetailReportView.isEmptyStock = chkEmptyStock.isSelected();
            // This is this screen's own checkbox, so if it was unchecked, its listener runs
            // refresh and the table here reloads with empty stock included.
            stockDetailReportView.chkEmptyStock.setSelected(true);
            stockDetailReportView.hbxRight.setVisible(true);
        });

        btnLowStockReport.setOnAction(event -> {
            pane.setVisible(true);

            // The low-stock view receives the selected unit text, as the report button passes the
            // combo value.
            LowStockDetail lowStockDetail = new LowStockDetail(model, cbxSearchByProductUom.getSelectionModel().getSelectedItem());
            view.getChildren().add(lowStockDetail.getView());
            lowStockDetail.root = view;
            lowStockDetail.pane = pane;
            lowStockDetail.hbxRight.setVisible(true);
        });

        btnExpiryReport.setOnAction(event -> {
            pane.setVisible(true);

            // The expiry view gets only the model; it takes no unit or filter state from this
            // screen.
            StockExpiryDetail stockExpiryReport = new StockExpiryDetail(model);
            view.getChildren().add(stockExpiryReport.getView());
            stockExpiryReport.root = view;
            stockExpiryReport.pane = pane;
            stockExpiryReport.hbxRight.setVisible(true);
        });

        btnRefresh.setOnAction(event -> refresh());

        // Clears the four text filters and the checkbox but leaves the unit choice as it is.
        btnClose.setOnAction(event -> {
            txtSearchByBarcode.clear();
            txtSearchByProductName.clear();
            txtSearchSupplier.clear();
            txtSearchLocation.clear();
            // If the box was checked, unchecking it fires the listener's refresh, so together with
            // the call below the list reloads twice.
            chkEmptyStock.setSelected(false);

            refresh();
        });

        tblStock.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                // This local named model shadows the field, which is why the code below uses
                // this.model.
                ObservableList<StockModel> model = tblStock.getSelectionModel().getSelectedItems();
                if (model.isEmpty()) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("no_row_selected"));
                } else {
                    pane.setVisible(true);
                    StockOverAllDetail stockDetail = new StockOverAllDetail(this.model);
                    view.getChildren().add(stockDetail.getView());
                    stockDetail.root = view;
                    stockDetail.pane = pane;
                    // The loop leaves the header and barcode set from the last selected item; the
                    // table uses JavaFX's default single-row selection.
                    for (StockModel model1 : model) {
                        stockDetail.lblHeader.setText(hTrans.trans("stock_details") + " : " + model1.getProductName());
                        stockDetail.barcode = model1.getBarCode();
                    }
                    this.model.setBtnRefresh(btnRefresh);
                }
            }
        });

        // A unit change must rerun the query, because both the join and the qty divisor depend on
        // it, so it calls cellFactory rather than refresh.
        cbxSearchByProductUom.valueProperty().addListener((observableValue, s, t1) -> cellFactory());

        // The invalidation listener reloads on every toggle of the checkbox, including the toggles
        // made by btnClose and btnReport.
        chkEmptyStock.selectedProperty().addListener(observable -> refresh());
//        Button Actions ::: END

        //  -----------------------------------------------------------
//        ShortCuts ::: START
        hView.buttonShortcut(null, null,
                null, null,
                null, null);
//        ShortCuts ::: END
        //  -----------------------------------------------------------
    }

}
