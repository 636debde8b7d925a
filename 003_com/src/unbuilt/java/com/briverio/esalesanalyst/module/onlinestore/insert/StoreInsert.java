/*
 * Builds the online-store screen where a user picks which products are offered online: a header
 * with order-view, setting and save buttons, five search fields with autocomplete, a product table
 * with a status checkbox per row, and a copyable store link. The constructor creates helpers and
 * popups, then initUI lays out the nodes for desktop or mobile and calls load, which wires
 * handlers and autocomplete lists, sets the column factories and fills the table from tbl_product
 * joined with the category and sub-category tables. The productList field is the shared unfiltered
 * row list: refresh replaces it, the text filters wrap it and the close button puts it back.
 * Saving writes each shown row's checkbox state to online_status.
 */
package com.briverio.esalesanalyst.module.onlinestore.insert;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.SearchRecord;
import com.briverio.esalesanalyst.helper.TableViewSerialNo;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.onlinestore.online_order.OnlineOrderDetail;
import com.briverio.esalesanalyst.setting.Setting;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class StoreInsert {

    /**
     * Root node returned by getView; it holds the main layout plus the dimming overlay, and the
     * setting and order dialogs are later stacked on top of it.
     */
    private final StackPane view;
    
    /**
     * One popup per search field, each filled from a database column in the matching AutoFill
     * method.
     */
    private final JFXAutoCompletePopup<String> productAutoList;
    private final JFXAutoCompletePopup<String> barcodeAutoList;
    private final JFXAutoCompletePopup<String> companyAutoList;
    private final JFXAutoCompletePopup<String> categoryAutoList;
    private final JFXAutoCompletePopup<String> subCategoryAutoList;

    private VBox vbxMain;
    private Pane hbxHeader;
    private HBox hbxButton;
    private JFXButton btnOrderView;
    private JFXButton btnSetting;
    private JFXButton btnSave;
    private Pane content;
    private HBox hbxButtons;
    private HBox hbxSearchBy;
    private HBox hbxRight;
    private JFXCheckBox chboxSelectAll;
    
    private JFXTextField txtProductName;
    private JFXTextField txtBarcode;
    private JFXTextField txtCompany;
    private JFXTextField txtCategory;
    private JFXTextField txtSubCategory;
    private Label lblHeader;
    
    private JFXButton btnClose;
    private TableView tblProduct;
    private TableColumn clmSerial;
    private TableColumn clmBarcode;
    private TableColumn clmProductName;
    private TableColumn clmCompanyName;
    private TableColumn clmCategory;
    private TableColumn clmSubCategory;
    private TableColumn clmStatus;
    private HBox hbxStoreLink;
    private Hyperlink hyperStoreLink;
    private Pane pane;

    private BooleanProperty productChange = new SimpleBooleanProperty(false);
    /**
     * Rows from the most recent refresh; the text filters and the close button both use this list
     * as their unfiltered source.
     */
    private ObservableList<StoreInsertModel> productList;

    private Model model;
    private SearchRecord searchRecord;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    /**
     * Helpers are created before initUI because the layout reads translations and the language
     * from them, and initUI ends by loading data.
     */
    public StoreInsert(Model model) {
        this.model = model;
        this.searchRecord = new SearchRecord(model);
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.alerts = new Alerts(model);
        this.dbCon = new Connection(model);
        
        this.productAutoList = new JFXAutoCompletePopup<>();
        this.barcodeAutoList = new JFXAutoCompletePopup<>();
        this.companyAutoList = new JFXAutoCompletePopup<>();
        this.categoryAutoList = new JFXAutoCompletePopup<>();
        this.subCategoryAutoList = new JFXAutoCompletePopup<>();

        this.view = new StackPane();
        initUI(view);

    }

    /**
     * Shows only the rows of allData whose value in column col contains the field's text, ignoring
     * case, and keeps the table's column sorting working. For example, the text "Tea" becomes
     * "tea" and matches a cell "Green Tea" but not "Coffee".
     */
    public static <T> void addTextFilter(ObservableList<T> allData, JFXTextField filterField, TableView<T> table, TableColumn<T, ?> col) {
        ObservableList<String> list = FXCollections.emptyObservableList();
        // The filtered list only wraps allData, so a later refresh that replaces productList is
        // not seen by this filter.
        FilteredList<T> filteredData = new FilteredList<>(allData);
        // The filter text is taken once, when the binding is created; an empty text shows all rows
        filteredData.predicateProperty().bind(
                Bindings.createObjectBinding(() -> {
                    String text = filterField.getText();
                    if (text != null && !text.isEmpty()) {
                        String filterText = text.toLowerCase();
                        return o -> {
                            ObservableValue<?> observable = col.getCellObservableValue(o);
                            // A row whose cell value is null is dropped whenever a filter text is
                            // set.
                            if (observable != null) {
                                Object value = observable.getValue();
                                if (value != null && value.toString().toLowerCase().contains(filterText)) {
                                    return true;
                                }
                            }
                            return false;
                        };
                    }
                    // A null predicate on a FilteredList lets every element through.
                    return null;
                }, list));
        // Sorting the filtered rows through the table's comparator keeps header-click sorting
        // working after the items are replaced.
        SortedList<T> sortedData = new SortedList<>(filteredData);
        sortedData.comparatorProperty().bind(table.comparatorProperty());
        table.setItems(sortedData);
    }

    /**
     * Builds every node, picks the layout for desktop or mobile, applies the web-mode restrictions
     * and finally loads the data; load must come last because its handlers and refresh use the
     * nodes made here.
     */
    private void initUI(StackPane view) {
        pane = new Pane();
        // Half-transparent black overlay kept hidden until a dialog is opened over the screen.
        pane.setVisible(false);
        pane.setStyle("-fx-background-color: black; -fx-opacity: 0.30");
        vbxMain = new VBox(10);
        // On desktop the header and search row are plain HBoxes built once; on mobile they are
        // rebuilt by the orientation callbacks further down.
        if (Setting.DESKTOP_RUN) {
            hbxHeader = new HBox();
            content = new HBox();
        } else {
            vbxMain.getStyleClass().add("view-form");
            hbxButtons = new HBox(10);
            hbxSearchBy = new HBox(10);
            hbxButtons.setStyle("-fx-alignment:center;");
            hbxSearchBy.setStyle("-fx-alignment:center;");
        }
        hbxButton = new HBox(10);
        btnOrderView = new JFXButton(hTrans.trans("view_order"));
        btnSetting = new JFXButton(hTrans.trans("business_setting"));
        btnSave = new JFXButton(hTrans.trans("save"));
        
        txtProductName = new JFXTextField();
        chboxSelectAll = new JFXCheckBox();
        hbxRight = new HBox();
        txtBarcode = new JFXTextField();
        txtCompany = new JFXTextField();
        txtCategory = new JFXTextField();
        txtSubCategory = new JFXTextField();
        btnClose = new JFXButton("X");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        hbxRight.setAlignment(Pos.CENTER_RIGHT);
        tblProduct=new TableView();
        txtProductName = new JFXTextField();
        chboxSelectAll.setText(hTrans.trans("select_all"));
        // Urdu gets the style classes with the "-ur" suffix; every other language uses the plain
        // class.
        if ("Urdu".equals(model.getLanguageName())) {
            hbxButton.getStyleClass().add("hbxRight-ur");
        } else {
            hbxButton.getStyleClass().add("hbxRight");
        }
        HBox.setHgrow(hbxRight,Priority.ALWAYS);
        
        lblHeader = new Label(hTrans.trans("my_online_store"));
        clmSerial = new TableColumn(hTrans.trans("serial"));
        clmBarcode = new TableColumn(hTrans.trans("barcode"));
        clmProductName = new TableColumn(hTrans.trans("product_name"));
        clmCategory = new TableColumn(hTrans.trans("category_name"));
        clmCompanyName = new TableColumn(hTrans.trans("company_name"));
        clmSubCategory = new TableColumn(hTrans.trans("sub_category_name"));
        clmStatus = new TableColumn(hTrans.trans("status"));
        tblProduct.setPlaceholder(new Label(hTrans.trans("no_content")));
        hbxStoreLink = new HBox(10);
        hbxStoreLink.setAlignment(Pos.CENTER);
        // The store address is the fixed base plus the business name from the model; clicking it
        // copies this text.
        hyperStoreLink = new Hyperlink("https://onlinestore.example/" + model.getBuizName());

        txtProductName.setPromptText(hTrans.trans("products_name"));
        txtBarcode.setPromptText(hTrans.trans("barcode"));
        txtCompany.setPromptText(hTrans.trans("company_name"));
        txtCategory.setPromptText(hTrans.trans("category_name"));
        txtSubCategory.setPromptText(hTrans.trans("sub_category_name"));
        
        txtProductName.setId("product");
        txtBarcode.setId("barcode");
        txtCompany.setId("company");
        txtCategory.setId("description");
        txtSubCategory.setId("description");

        hbxButton.getChildren().addAll(btnOrderView, btnSetting, btnSave);
        HBox.setHgrow(hbxButton, Priority.ALWAYS);

        if ("Urdu".equals(model.getLanguageName())) {
            hbxRight.getStyleClass().add("hbxRight-ur");

        } else {
            hbxRight.getStyleClass().add("hbxRight");

        }
        tblProduct.setMinHeight(190);
        view.setStyle("-fx-background-color: #DBE0E7");
        vbxMain.setPadding(new Insets(20));
        tblProduct.setTableMenuButtonVisible(true);
        tblProduct.setPrefWidth(1000);
        VBox.setVgrow(tblProduct, Priority.ALWAYS);
        // Seven columns in display order; the serial column shows row numbers instead of a model
        // property.
        tblProduct.getColumns().addAll(clmSerial, clmBarcode, clmProductName,  clmCompanyName, clmCategory, clmSubCategory, clmStatus);
        hbxRight.getChildren().addAll(chboxSelectAll);
        hyperStoreLink.setTooltip(new Tooltip("Click to copy link"));
        hbxStoreLink.getChildren().add(hyperStoreLink);
        if (Setting.DESKTOP_RUN) {
            if ("Urdu".equals(model.getLanguageName())) {
                hbxHeader.getStyleClass().add("header-ur");
            } else {
                hbxHeader.getStyleClass().add("header");
            }
            content.getStyleClass().add("hbx-content");
            hbxHeader.getChildren().addAll(lblHeader, hbxButton);
            content.getChildren().addAll(btnClose, txtProductName, txtBarcode, txtCompany, txtCategory, txtSubCategory, hbxRight);
            vbxMain.getChildren().addAll(hbxHeader, content, tblProduct, hbxStoreLink);
        } else {
            // The first callback rebuilds the header and search fields as horizontal rows; the
            // second rebuilds them as vertical stacks, grouping close with the buttons and company
            // with barcode. Both clear the children first so nodes are not added twice when the
            // orientation changes again.
            PlatformSpecific.runOnOrientationChanged(() -> {
                vbxMain.getChildren().clear();
                hbxHeader = new HBox();
                content = new HBox(15);
                hbxHeader.getStyleClass().add("header");
                content.getStyleClass().add("hbx-content");
                hbxHeader.getChildren().addAll(lblHeader, hbxButton);
                content.getChildren().addAll(btnClose, txtProductName, txtBarcode, txtCompany, txtCategory, txtSubCategory, hbxRight);
                vbxMain.getChildren().addAll(hbxHeader, content, tblProduct, hbxStoreLink);
            }, () -> {
                hbxButtons.getChildren().clear();
                hbxSearchBy.getChildren().clear();
                vbxMain.getChildren().clear();
                hbxHeader = new VBox();
                content = new VBox(15);
                hbxHeader.getStyleClass().add("header");
                content.getStyleClass().add("hbx-content");
                // These fields share one HBox row in the stacked layout, so growing them splits
                // the width between them.
                HBox.setHgrow(txtCompany, Priority.ALWAYS);
                HBox.setHgrow(txtCategory, Priority.ALWAYS);
                HBox.setHgrow(txtSubCategory, Priority.ALWAYS);
                HBox.setHgrow(txtBarcode, Priority.ALWAYS);
                hbxHeader.getChildren().addAll(lblHeader, hbxButton);
                hbxButtons.getChildren().addAll(btnClose);
                hbxSearchBy.getChildren().addAll(txtCompany, txtBarcode);
                content.getChildren().addAll(hbxButtons, txtProductName, hbxSearchBy, txtCategory, txtSubCategory, hbxRight);
                vbxMain.getChildren().addAll(hbxHeader, content, tblProduct, hbxStoreLink);
            });
        }

        view.getChildren().addAll(vbxMain, pane);

        // In web mode the screen only shows: settings, save, the table, the link and the search
        // row are disabled. Elsewhere the order-view button is hidden, and binding managed to
        // visible makes it take no space.
        if (Setting.WEB_RUN) {
            btnSetting.setDisable(true);
            btnSave.setDisable(true);
            tblProduct.setDisable(true);
            hbxStoreLink.setDisable(true);
            content.setDisable(true);
        } else {
            btnOrderView.setVisible(false);
            btnOrderView.managedProperty().bind(btnOrderView.visibleProperty());
        }

        load();
    }

    public StackPane getView() {
        return view;
    }

    /**
     * Every product name is offered in the popup; on selection the table is filtered by the
     * product name column.
     */
    private void productAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT p_name FROM tbl_product");
            while (rs.next()) {
                list.add(rs.getString("p_name"));
            }
            // The lambda reads the productList field when it runs, not when it is created, so it
            // sees the rows loaded later by refresh.
            sql.setAutoList(txtProductName, list, productAutoList, () -> addTextFilter(productList, txtProductName, tblProduct, clmProductName));
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void companyAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // DISTINCT lists each company once, and empty company names are skipped.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(company_name) FROM tbl_product WHERE company_name != ''");
            while (rs.next()) {
                list.add(rs.getString("company_name"));
            }
            sql.setAutoList(txtCompany, list, companyAutoList, () -> addTextFilter(productList, txtCompany, tblProduct, clmCompanyName));
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

    private void subCategoryNameAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // Only sub-categories used by at least one product appear, because of the inner join
            // with tbl_product.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(sb.name) AS sub_category FROM tbl_product as p INNER JOIN tbl_sub_category AS sb ON p.sub_category = sb.id");
            while (rs.next()) {
                list.add(rs.getString("sub_category"));
            }
            sql.setAutoList(txtSubCategory, list, subCategoryAutoList, () -> addTextFilter(productList, txtSubCategory, tblProduct, clmSubCategory));
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void categoryNameAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // Only categories used by at least one product appear, because of the inner join with
            // tbl_product.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(c.category_name) AS category FROM tbl_product as p INNER JOIN tbl_category AS c ON p.category = c.id");
            while (rs.next()) {
                list.add(rs.getString("category"));
            }
            sql.setAutoList(txtCategory, list, categoryAutoList, () -> addTextFilter(productList, txtCategory, tblProduct, clmCategory));
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void barcodeAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT barcode FROM tbl_product");
            while (rs.next()) {
                list.add(rs.getString("barcode"));
            }
            sql.setAutoList(txtBarcode, list, barcodeAutoList, () -> addTextFilter(productList, txtBarcode, tblProduct, clmBarcode));
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Reloads the rows from the database and selects the row at the index selected before; items
     * are set straight from the new list, so any active text filter or sort wrapper is dropped.
     */
    private void refresh() {
        Func fn = new Func(model);
        int tableRow = tblProduct.getSelectionModel().getSelectedIndex();
        productList = productList();
        tblProduct.setItems(productList);
        fn.selectTableRow(tblProduct, tableRow);
    }

    /**
     * Builds one row per product that matches all five search fields; each field's text becomes a
     * LIKE pattern through getLString. Inner joins mean a product without a matching category or
     * sub-category never shows.
     */
    private ObservableList<StoreInsertModel> productList() {
        ObservableList<StoreInsertModel> list = FXCollections.observableArrayList();

        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            int srNo = 0;
            String query = "";

            query = "SELECT p.id, p.barcode, p.p_name, p.company_name, p.description, "
                    + "p.model, p.location, p.size, p.tax, p.low_qty, p.expiry_days, "
                    + "p.product_type, c.category_name AS category, sb.name AS sub_category, p.online_status "
                    + "FROM tbl_product AS p INNER JOIN tbl_category AS c ON p.category = c.id "
                    + "INNER JOIN tbl_sub_category AS sb ON p.sub_category = sb.id "
                    + "WHERE p_name LIKE " + sql.getLString(txtProductName)
                    + " AND barcode LIKE " + sql.getLString(txtBarcode)
                    + " AND company_name LIKE " + sql.getLString(txtCompany)
                    + " and c.category_name LIKE " + sql.getLString(txtCategory)
                    + " and sb.name LIKE " + sql.getLString(txtSubCategory)
                    +" ORDER BY id";
            ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {
                // The serial number counts up from 1 in id order, so the first matching row is 1
                // even if its id is 57.
                srNo++;
                int id = rs.getInt("id");
                String barcode = rs.getString("barcode");
                String productName = rs.getString("p_name");
                String companyName = rs.getString("company_name");
                String category = rs.getString("category");
                String subCategory = rs.getString("sub_category");
                // Each row carries its own checkbox, preset from online_status; the save button
                // later reads these checkboxes back.
                JFXCheckBox checkBox = new JFXCheckBox();
                checkBox.setSelected(rs.getBoolean("online_status"));
                StoreInsertModel productViewModel = new StoreInsertModel(srNo, id, barcode, productName, companyName, category, subCategory, checkBox);
                list.add(productViewModel);

            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * Binds each column to a row property by name; the status column shows the row's checkbox
     * through getChboxSelectAll.
     */
    private void cellFactory() {
        TableViewSerialNo views = new TableViewSerialNo();
        clmSerial.setCellFactory(views.new LineNumbersCellFactory<>());
        clmBarcode.setCellValueFactory(new PropertyValueFactory("barcode"));
        clmProductName.setCellValueFactory(new PropertyValueFactory("productName"));
        clmCategory.setCellValueFactory(new PropertyValueFactory("category"));
        clmCompanyName.setCellValueFactory(new PropertyValueFactory("companyName"));
        clmSubCategory.setCellValueFactory(new PropertyValueFactory("subCategory"));
        clmStatus.setCellValueFactory(new PropertyValueFactory("chboxSelectAll"));
        refresh();
    }

    /**
     * Autocomplete and handlers are set up first, then the columns are bound and the rows loaded;
     * the two Func calls then apply the stored table layout under the key "tblOnlineStore".
     */
    private void load() {
        otherVariableAction();
        cellFactory();
        refresh();
        hView.buttonShortcut(null, null, null, null, null, null);

        Func fn = new Func(model);
        fn.getTForRead(tblProduct, "tblOnlineStore");
        fn.getTForWrite(tblProduct, "tblOnlineStore");

    }

    private void otherVariableAction() {
        productAutoFill();
        barcodeAutoFill();
        companyAutoFill();
        subCategoryNameAutoFill();
        categoryNameAutoFill();

        // Clears all five search fields and puts back the unfiltered list from the last refresh.
        btnClose.setOnAction(e -> {
            searchRecord.setDefaultCriteria();
            searchRecord.checkComboBoxVal();
            txtProductName.clear();
            txtBarcode.clear();
            txtCompany.clear();
            txtCategory.clear();
            txtSubCategory.clear();
            tblProduct.setItems(productList);
        });

        // Ticks or unticks the checkbox of every row currently in the table; with a filter active,
        // hidden rows keep their state.
        chboxSelectAll.selectedProperty().addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
            ObservableList<StoreInsertModel> models = tblProduct.getItems();
            for (StoreInsertModel model : models) {
                model.getChboxSelectAll().setSelected(newValue);
            }
        });

        btnSave.setOnAction(event -> {
            ObservableList sel;
            // The loop covers the table's current items, so while a text filter is active only the
            // rows shown are written.
            sel = tblProduct.getSelectionModel().getTableView().getItems();
            int size = sel.size();
            boolean failed = false;
            for (int i = 0; i < size; i++) {
                StoreInsertModel model = (StoreInsertModel) sel.get(i);

                try {
                    // Each row is written in its own statement, and the statement's connection is
                    // closed right after the update.
                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_product SET online_status=? WHERE id='" + model.getId() + "'");
                    ps.setBoolean(1, model.getChboxSelectAll().isSelected());
                    ps.executeUpdate();
                    ps.getConnection().close();
                } catch (SQLException ex) {
                    // A failed row is logged and the loop goes on with the next row; the success
                    // alert only shows when no row failed.
                    failed = true;
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

            }
            if (!failed) {
                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
            }
        });
        hyperStoreLink.setOnAction((event) -> {
            // Copies the store address shown in the link to the system clipboard as plain text.
            Clipboard clipboard = Clipboard.getSystemClipboard();
            ClipboardContent content = new ClipboardContent();
            content.putString(hyperStoreLink.getText());
            clipboard.setContent(content);
        });

        btnSetting.setOnAction((event) -> {
            // Shows the dim overlay and stacks the settings view on the root; the root and overlay
            // are handed to the settings object so it holds references to both.
            pane.setVisible(true);
            StoreBusinessSetting storeBusinessSetting = new StoreBusinessSetting(model);
            view.getChildren().add(storeBusinessSetting.getView());
            storeBusinessSetting.root = view;
            storeBusinessSetting.pane = pane;
        });
        
        btnOrderView.setOnAction((event) -> {
            // Shows the dim overlay and stacks the order detail view on the root; unlike the
            // settings view, it is not given the root or overlay.
            pane.setVisible(true);
            OnlineOrderDetail storeBusinessSetting = new OnlineOrderDetail(model);
            view.getChildren().add(storeBusinessSetting.getView());
        });
    }
}
