/*
 * Builds a screen that lists products from the local database so the user can tick which ones are
 * shown online, narrow the list with five text fields, and save the ticks back. The constructor
 * creates its helpers and calls initUI. initUI builds the controls, arranges them either in one
 * fixed desktop layout or in layouts rebuilt on orientation change, applies the read-only rules,
 * and ends with load. load wires the handlers and autocomplete and fills the table. The
 * productList field is the shared state: refresh rebuilds it from one LIKE query over all five
 * fields, the close button puts it back in the table, and addTextFilter wraps it in a filtered,
 * sorted view. The settings, order and image panels are stacked on the same root above a shared
 * backdrop pane.
 */
package com.briverio.esalesanalyst.module.onlinestore.insert;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.db.server.estore.ConnectionEStore;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.LineNumbersCellFactory;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.SearchRecord;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.table.TableSettingsManager;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.onlinestore.online_order.OnlineOrderDetail;
import com.briverio.esalesanalyst.setting.Setting;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TableView.TableViewSelectionModel;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import one.jpro.platform.treeshowing.TreeShowing;

/**
 * Owns a single root StackPane for the object's life. By the time getView can be called, the
 * constructor has already run the database queries and filled the table.
 */
public class StoreInsert {

    /**
     * Root stack: vbxMain sits at the bottom, the backdrop pane above it, and the overlay panels
     * opened by the handlers are added on top of both.
     */
    private final StackPane view;

    /**
     * One autocomplete popup per search field. Each AutoFill method replaces its popup, and a
     * listener sets the popup to null once its field stops showing.
     */
    private JFXAutoCompletePopup<String> productAutoList,
            barcodeAutoList, companyAutoList, categoryAutoList, subCategoryAutoList;

    private VBox vbxMain;
    private JFXButton btnOrderView;
    private JFXButton btnSetting, btnSave;

    private Pane content;
    private HBox hbxRight;
    private JFXCheckBox chkSelectAll;

    private JFXTextField txtProductName;
    private JFXTextField txtBarcode;
    private JFXTextField txtCompany;
    private JFXTextField txtCategory;
    private JFXTextField txtSubCategory;

    private Label lblHeader;
    private JFXButton btnClose;
    private TableView<StoreInsertModel> tblProduct;
    private TableColumn<StoreInsertModel, Integer> clmSerial;
    private TableColumn<StoreInsertModel, String> clmBarcode, clmProductName, clmCompanyName, clmCategory, clmSubCategory, clmStatus;
    private TableColumn<StoreInsertModel, MaterialDesignIconView> clmImage;
    private HBox hbxStoreLink;
    private Hyperlink hyperStoreLink;

    /**
     * Hidden backdrop. It is made visible before an overlay is added, and its reference is handed
     * to the settings and image overlays.
     */
    private Pane pane;

    /**
     * Last list built by productList(). refresh replaces it, addTextFilter wraps it in a view, and
     * the close button puts it back unfiltered.
     */
    private ObservableList<StoreInsertModel> productList;

    private final Model model;
    private final SearchRecord searchRecord;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;
    private final ConnectionEStore dbConEStore;

    /**
     * All helpers are built from the same model before initUI runs, because initUI translates
     * labels through hTrans and ends in load, which queries dbCon.
     */
    public StoreInsert(final Model model) {
        this.model = model;
        searchRecord = new SearchRecord(model);
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new DbConnection(model);
        dbConEStore = new ConnectionEStore(model);

        this.view = new StackPane();
        initUI(view);
    }

    /**
     * Replaces the table's items with a sorted, filtered view of allData that matches one column
     * only. Each call starts again from allData, not from the rows currently shown, so filters
     * typed into different fields do not combine. A row passes when the column's cell value,
     * lowercased, contains the lowercased text. For example, the text "Soap" becomes "soap" and
     * passes a cell holding "Bath SOAP". Blank text shows every row.
     */
    public static <T> void addTextFilter(ObservableList<T> allData,
            JFXTextField filterField,
            TableView<T> table,
            TableColumn<T, ?> col) {
        // This empty list is the binding's only dependency and never changes, so the predicate is
        // computed once, from the field text at the moment of the call. Typing more text requires
        // calling addTextFilter again.
        ObservableList<String> list = FXCollections.emptyObservableList();
        FilteredList<T> filteredData = new FilteredList<>(allData);
        filteredData.predicateProperty().bind(
                Bindings.createObjectBinding(
                        () -> {
                            String text = filterField.getText();
                            // A null predicate on a FilteredList lets every element through.
                            if (text == null || text.isEmpty()) {
                                return null;
                            }
                            String filterText = text.toLowerCase();
                            return (t) -> {
                                ObservableValue<?> observable = col.getCellObservableValue(t);
                                // When the column cannot produce a value for the row, the
                                // observable is null and the row is excluded. A null cell value is
                                // also excluded.
                                if (observable != null) {
                                    Object value = observable.getValue();
                                    return value != null && value.toString().toLowerCase().contains(filterText);
                                }
                                return false;
                            };
                        },
                        list // optional dependencies
                ));

        // Binding to the table's comparator keeps sorting by column header working on the filtered
        // view.
        SortedList<T> sortedData = new SortedList<>(filteredData);
        sortedData.comparatorProperty().bind(table.comparatorProperty());
        table.setItems(sortedData);
    }

    /**
     * Order matters here: controls first, then layout, then the read-only rules, then load. The
     * rules below disable content, which only the layout code assigns.
     */
    private void initUI(StackPane view) {
        view.getStyleClass().add("form-root");
        vbxMain = new VBox();
        vbxMain.getStyleClass().add("view-form");

        lblHeader = new Label(hTrans.trans("my_online_store"));

        HBox hbxButton = new HBox();
        hbxButton.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxButton, Priority.ALWAYS);
        {
            btnOrderView = new JFXButton(hTrans.trans("view_order"));
            btnSetting = new JFXButton(hTrans.trans("business_setting"));
            btnSave = new JFXButton(hTrans.trans("save"));
            hbxButton.getChildren().addAll(btnOrderView, btnSetting, btnSave);
        }

        {
            // Clears every search field and restores the unfiltered list; its handler is set in
            // otherVariableAction.
            btnClose = new JFXButton("X");

            txtProductName = new JFXTextField();
            txtProductName.setPromptText(hTrans.trans("products_name"));
            txtProductName.setId("product");

            txtBarcode = new JFXTextField();
            txtBarcode.setPromptText(hTrans.trans("barcode"));
            txtBarcode.setId("barcode");

            txtCompany = new JFXTextField();
            txtCompany.setPromptText(hTrans.trans("company_name"));
            txtCompany.setId("company");

            txtCategory = new JFXTextField();
            txtCategory.setPromptText(hTrans.trans("category_name"));
            txtCategory.setId("description");

            txtSubCategory = new JFXTextField();
            txtSubCategory.setPromptText(hTrans.trans("sub_category_name"));
            txtSubCategory.setId("description");
        }

        hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        {
            chkSelectAll = new JFXCheckBox();
            chkSelectAll.setText(hTrans.trans("select_all"));
            hbxRight.getChildren().addAll(chkSelectAll);
        }

        tblProduct = new TableView<>();
        tblProduct.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblProduct.setMinHeight(190.0);
        tblProduct.setTableMenuButtonVisible(true);
        tblProduct.setPrefWidth(1000.0);
        VBox.setVgrow(tblProduct, Priority.ALWAYS);
        {
            clmSerial = new TableColumn<>(hTrans.trans("serial"));
            clmBarcode = new TableColumn<>(hTrans.trans("barcode"));
            clmProductName = new TableColumn<>(hTrans.trans("product_name"));
            clmCategory = new TableColumn<>(hTrans.trans("category_name"));
            clmCompanyName = new TableColumn<>(hTrans.trans("company_name"));
            clmSubCategory = new TableColumn<>(hTrans.trans("sub_category_name"));
            clmStatus = new TableColumn<>(hTrans.trans("status"));
            clmImage = new TableColumn<>(hTrans.trans("image"));

            // Passes the table, the key "tblProduct" and all eight columns to
            // TableSettingsManager. The columns get their value factories later, in cellFactory.
            new TableSettingsManager(model).initialize(tblProduct, "tblProduct",
                    Arrays.asList(clmSerial,
                            clmBarcode,
                            clmProductName,
                            clmCompanyName,
                            clmCategory,
                            clmSubCategory,
                            clmStatus,
                            clmImage));
        }

        hbxStoreLink = new HBox();
        hbxStoreLink.getStyleClass().add("hbxFooter");
        {
            // The link text is built from the business name. The copy handler puts this same text
            // on the clipboard.
            hyperStoreLink = new Hyperlink("https://store.example/" + model.getBusinessName());
            hyperStoreLink.setTooltip(new Tooltip("Click to copy link"));
            hbxStoreLink.getChildren().add(hyperStoreLink);
        }

        // The desktop gets one horizontal layout. Other platforms get two layouts, each built by
        // its own orientation callback.
        if (Setting.DESKTOP_RUN()) {
            HBox hbxHeader = new HBox();
            hbxHeader.getStyleClass().add("header");

            hbxHeader.getChildren().addAll(lblHeader, hbxButton);

            content = new HBox();
            content.getStyleClass().add("hbx-content");
            content.getChildren().addAll(btnClose,
                    txtProductName, txtBarcode,
                    txtCompany, txtCategory,
                    txtSubCategory,
                    hbxRight);

            vbxMain.getChildren().addAll(hbxHeader, content, tblProduct, hbxStoreLink);
        } else {

            PlatformSpecific.runOnOrientationChanged(
                    () -> {
                        // The same controls are re-added on every orientation change. Clearing
                        // first avoids adding duplicate children to vbxMain, which JavaFX rejects
                        // with an exception.
                        vbxMain.getChildren().clear();

                        HBox hbxHeader = new HBox();
                        hbxHeader.getStyleClass().add("header");

                        hbxHeader.getChildren().addAll(lblHeader, hbxButton);

                        content = new HBox();
                        content.getStyleClass().add("hbx-content");
                        content.getChildren().addAll(btnClose,
                                txtProductName, txtBarcode,
                                txtCompany, txtCategory,
                                txtSubCategory,
                                hbxRight);

                        vbxMain.getChildren().addAll(hbxHeader, content, tblProduct, hbxStoreLink);
                    },
                    () -> {
                        vbxMain.getChildren().clear();

                        VBox hbxHeader = new VBox();
                        hbxHeader.getStyleClass().add("header");

                        hbxHeader.getChildren().addAll(lblHeader, hbxButton);

                        // content is reassigned on each rebuild, so the field always refers to the
                        // box built most recently.
                        content = new VBox();
                        content.getStyleClass().add("hbx-content");

                        // Hgrow takes effect only inside an HBox. Here it lets the fields widen
                        // within hbxButtons and hbxSearchBy.
                        HBox.setHgrow(txtProductName, Priority.ALWAYS);
                        HBox.setHgrow(txtCompany, Priority.ALWAYS);
                        HBox.setHgrow(txtCategory, Priority.ALWAYS);
                        HBox.setHgrow(txtSubCategory, Priority.ALWAYS);
                        HBox.setHgrow(txtBarcode, Priority.ALWAYS);

                        HBox hbxButtons = new HBox();
                        hbxButtons.getStyleClass().add("field-spacing");

                        hbxButtons.getChildren().addAll(btnClose, txtProductName);

                        HBox hbxSearchBy = new HBox();
                        hbxSearchBy.getStyleClass().add("field-spacing");

                        hbxSearchBy.getChildren().addAll(txtCompany, txtBarcode);

                        content.getChildren().addAll(hbxButtons,
                                hbxSearchBy,
                                txtCategory,
                                txtSubCategory,
                                hbxRight);

                        vbxMain.getChildren().addAll(hbxHeader, content, tblProduct, hbxStoreLink);
                    });
        }

        // The backdrop is added after vbxMain, so once it is made visible it lies over the whole
        // form.
        pane = new Pane();
        pane.getStyleClass().add("back-pane");
        pane.setVisible(false);

        view.getChildren().addAll(vbxMain, pane);

        // Full editing is allowed only when the app is not a web run and no financial year is
        // being viewed. In that case the order button is hidden, and binding managed to visible
        // stops it taking layout space. On a web run outside a financial-year view, everything is
        // disabled except the order button. When a financial year is being viewed, the order
        // button is disabled too.
        if (!Setting.WEB_RUN && !model.getIsViewFinancialYear()) {
            btnOrderView.setVisible(false);
            btnOrderView.managedProperty().bind(btnOrderView.visibleProperty());
        } else {
            btnSetting.setDisable(true);
            btnSave.setDisable(true);
            tblProduct.setDisable(true);
            hbxStoreLink.setDisable(true);
            content.setDisable(true);
            if (model.getIsViewFinancialYear()) {
                btnOrderView.setDisable(true);
            }
        }

        // Runs the database loads on the thread that constructs this object.
        load();
    }

    public StackPane getView() {
        return view;
    }

    //Auto Completion
    private void productAutoFill() {
        SQL sql = new SQL(model);
        if (productAutoList != null) {
            productAutoList.getSuggestions().clear();
            productAutoList = null;
        }
        productAutoList = new JFXAutoCompletePopup<>();
        // The connection closes when the block ends. The ResultSet is fully read before that
        // happens.
        try (Connection con = dbCon.getConnection()) {

            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT p_name FROM tbl_product");
            while (rs.next()) {
                list.add(rs.getString("p_name"));
            }

            // If the query throws, execution never reaches this call: the failure is logged and
            // the field gets no suggestions.
            sql.setAutoList(txtProductName, list, productAutoList,
                    () -> addTextFilter(productList, txtProductName, tblProduct, clmProductName));

            // Adds a new listener on each call. Clearing the reference once the field leaves the
            // showing scene lets the popup be released.
            TreeShowing.treeShowing(txtProductName).addListener((observable, oldValue, showing) -> {
                if (!showing) {
                    productAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void companyAutoFill() {
        SQL sql = new SQL(model);
        if (companyAutoList != null) {
            companyAutoList.getSuggestions().clear();
            companyAutoList = null;
        }
        companyAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {

            ArrayList<String> list = new ArrayList<>();
            // NULL company names fail the != '' test just as blank ones do, so neither reaches the
            // suggestions.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(company_name)"
                    + " FROM tbl_product WHERE company_name != ''");
            while (rs.next()) {
                list.add(rs.getString("company_name"));
            }

            sql.setAutoList(txtCompany, list, companyAutoList,
                    () -> addTextFilter(productList, txtCompany, tblProduct, clmCompanyName));

            TreeShowing.treeShowing(txtCompany).addListener((observable, oldValue, showing) -> {
                if (!showing) {
                    companyAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void subCategoryNameAutoFill() {
        SQL sql = new SQL(model);
        if (subCategoryAutoList != null) {
            subCategoryAutoList.getSuggestions().clear();
            subCategoryAutoList = null;
        }
        subCategoryAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {

            ArrayList<String> productCategoryList = new ArrayList<>();
            // The inner join limits suggestions to sub-categories used by at least one product,
            // and DISTINCT lists each name once.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(sb.name) AS sub_category"
                    + " FROM tbl_product as p INNER JOIN tbl_sub_category AS sb ON p.sub_category = sb.id");
            while (rs.next()) {
                productCategoryList.add(rs.getString("sub_category"));
            }

            sql.setAutoList(txtSubCategory, productCategoryList, subCategoryAutoList,
                    () -> addTextFilter(productList, txtSubCategory, tblProduct, clmSubCategory));

            TreeShowing.treeShowing(txtSubCategory).addListener((observable, oldValue, showing) -> {
                if (!showing) {
                    subCategoryAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void categoryNameAutoFill() {
        SQL sql = new SQL(model);
        if (categoryAutoList != null) {
            categoryAutoList.getSuggestions().clear();
            categoryAutoList = null;
        }
        categoryAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {

            ArrayList<String> list = new ArrayList<>();
            // Lists each category used by at least one product, once, by joining products to
            // tbl_category.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(c.category_name) AS category"
                    + " FROM tbl_product as p INNER JOIN tbl_category AS c ON p.category = c.id");
            while (rs.next()) {
                list.add(rs.getString("category"));
            }

            sql.setAutoList(txtCategory, list, categoryAutoList,
                    () -> addTextFilter(productList, txtCategory, tblProduct, clmCategory));

            TreeShowing.treeShowing(txtCategory).addListener((observable, oldValue, showing) -> {
                if (!showing) {
                    categoryAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void barcodeAutoFill() {
        SQL sql = new SQL(model);
        if (barcodeAutoList != null) {
            barcodeAutoList.getSuggestions().clear();
            barcodeAutoList = null;
        }
        barcodeAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {

            ArrayList<String> list = new ArrayList<>();
            // The barcode query has no DISTINCT and no blank filter, so repeated or empty barcodes
            // are kept, and a NULL barcode is added as null.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT barcode FROM tbl_product");
            while (rs.next()) {
                list.add(rs.getString("barcode"));
            }

            sql.setAutoList(txtBarcode, list, barcodeAutoList,
                    () -> addTextFilter(productList, txtBarcode, tblProduct, clmBarcode));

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
     * Remembers the selected index (-1 when nothing is selected), reloads from the database, and
     * sets the raw list. Any filtered view is dropped. The row at the same index is then
     * reselected, even if reloading moved a different product into that position.
     */
    private void refresh() {
        Func fn = new Func(model);
        int tableRow = tblProduct.getSelectionModel().getSelectedIndex();
        productList = productList();

        tblProduct.setItems(productList);
        fn.selectTableRow(tblProduct, tableRow);
    }

    /**
     * Builds one model per product matching all five search fields, numbered 1, 2, 3 and so on in
     * id order. If the query fails, the error is logged and the rows read so far are returned,
     * possibly none.
     */
    private ObservableList<StoreInsertModel> productList() {
        ObservableList<StoreInsertModel> list = FXCollections.observableArrayList();
        try (Connection con = dbCon.getConnection()) {

            int srNo = 0;
            String query = "SELECT p.id, p.barcode,"
                    + " p.p_name, p.company_name,"
                    + " p.description, p.location,"
                    + " p.size, p.tax, p.expiry_days,"
                    + " p.product_type, c.category_name AS category,"
                    + " sb.name AS sub_category, p.online_status"
                    + " FROM tbl_product AS p"
                    + " INNER JOIN tbl_category AS c"
                    + " ON p.category = c.id"
                    + " INNER JOIN tbl_sub_category AS sb"
                    + " ON p.sub_category = sb.id"
                    + " WHERE p_name LIKE ?"
                    + " AND barcode LIKE ?"
                    + " AND company_name LIKE ?"
                    + " and c.category_name LIKE ?"
                    + " and sb.name LIKE ?"
                    + " ORDER BY id";

            PreparedStatement ps = con.prepareStatement(query);
            ps.setString(1, containsPattern(txtProductName));
            ps.setString(2, containsPattern(txtBarcode));
            ps.setString(3, containsPattern(txtCompany));
            ps.setString(4, containsPattern(txtCategory));
            ps.setString(5, containsPattern(txtSubCategory));
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                srNo++;
                int id = rs.getInt("id");
                String barcode = rs.getString("barcode");
                String productName = rs.getString("p_name");
                String companyName = rs.getString("company_name");
                String category = rs.getString("category");
                String subCategory = rs.getString("sub_category");

                JFXCheckBox checkBox = new JFXCheckBox();
                // getBoolean returns false for a NULL online_status, so such products start
                // unticked.
                checkBox.setSelected(rs.getBoolean("online_status"));

                MaterialDesignIconView iconImage = new MaterialDesignIconView(MaterialDesignIcon.UPLOAD);
                // The click handler takes no row argument. getProductImage works on the table's
                // current selection.
                iconImage.setOnMouseClicked(e -> getProductImage());

                StoreInsertModel productViewModel = new StoreInsertModel(srNo,
                        id,
                        barcode,
                        productName,
                        companyName,
                        category,
                        subCategory,
                        checkBox,
                        iconImage);

                list.add(productViewModel);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * Turns the field text into a contains pattern. For example, "ab" becomes "%ab%", and an empty
     * or null field becomes "%%". A % or _ typed by the user still acts as a LIKE wildcard.
     */
    private String containsPattern(JFXTextField field) {
        String text = field.getText();
        return "%" + (text == null ? "" : text) + "%";
    }

    /**
     * PropertyValueFactory finds each property by name on StoreInsertModel. The serial column
     * takes its numbers from LineNumbersCellFactory instead of from the model.
     */
    private void cellFactory() {

        clmSerial.setCellFactory(new LineNumbersCellFactory<>());

        clmBarcode.setCellValueFactory(new PropertyValueFactory<>("barcode"));

        clmProductName.setCellValueFactory(new PropertyValueFactory<>("productName"));

        clmCategory.setCellValueFactory(new PropertyValueFactory<>("category"));

        clmCompanyName.setCellValueFactory(new PropertyValueFactory<>("companyName"));

        clmSubCategory.setCellValueFactory(new PropertyValueFactory<>("subCategory"));

        // The status column shows the row's checkbox through getChkSelectAll, the same accessor
        // that select-all and save use.
        clmStatus.setCellValueFactory(new PropertyValueFactory<>("chkSelectAll"));

        clmImage.setCellValueFactory(new PropertyValueFactory<>("iconImage"));

        // The table is filled here, and load then calls refresh again straight after.
        refresh();
    }

    /**
     * Handlers and autocomplete are wired before the columns are set up and the rows loaded.
     */
    private void load() {
        otherVariableAction();
        cellFactory();
        refresh();

        hView.buttonShortcut(null, null, null, null, null, null);
    }

    private void otherVariableAction() {

        productAutoFill();
        barcodeAutoFill();
        companyAutoFill();
        subCategoryNameAutoFill();
        categoryNameAutoFill();

        // Does not re-query the database. It shows the list loaded by the last refresh, dropping
        // any filter.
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

        // Ticks or unticks every row in the table's current items, which are only the matching
        // rows when a filter is active. Nothing is written until Save.
        chkSelectAll.selectedProperty().addListener((obs, o, n) -> {
            ObservableList<StoreInsertModel> models = tblProduct.getItems();

            for (StoreInsertModel model : models) {
                model.getChkSelectAll().setSelected(n);
            }
        });
        // Save walks every row in the table, not just selected ones, and issues one UPDATE per row
        // with its own statement and connection. A failure on one row is logged and the loop goes
        // on, and an error alert shows instead of the success alert if any row failed.
        btnSave.setOnAction(e -> {
            TableViewSelectionModel<StoreInsertModel> sm = tblProduct.getSelectionModel();
            // The selection model is used only to reach the table. The loop saves every item
            // currently shown, filtered or not.
            ObservableList<StoreInsertModel> sel = sm.getTableView().getItems();
            int size = sel.size();
            boolean failed = false;
            for (int i = 0; i < size; i++) {
                StoreInsertModel model = sel.get(i);
                try {

                    PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_product SET online_status=? WHERE id='" + model.getId() + "'");
                    ps.setBoolean(1, model.getChkSelectAll().isSelected());
                    ps.executeUpdate();
                    ps.getConnection().close();

                } catch (SQLException ex) {
                    failed = true;
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
            // A single error alert covers any number of failed rows. The rows that did update stay
            // updated.
            if (failed) {
                alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("error"));
            } else {
                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
            }
        });

        // Puts the link's visible text on the system clipboard instead of opening it.
        hyperStoreLink.setOnAction(e -> {
            Clipboard clipboard = Clipboard.getSystemClipboard();
            ClipboardContent content = new ClipboardContent();
            content.putString(hyperStoreLink.getText());
            clipboard.setContent(content);
        });

        // Each click adds another settings overlay above the backdrop. The root and backdrop are
        // handed over through the overlay's fields.
        btnSetting.setOnAction(e -> {
            pane.setVisible(true);
            StoreBusinessSetting storeBusinessSetting = new StoreBusinessSetting(model);
            view.getChildren().add(storeBusinessSetting.getView());

            storeBusinessSetting.root = view;
            storeBusinessSetting.pane = pane;

        });

        // Opens the order view above the backdrop. Unlike the settings overlay, it is given no
        // root or backdrop reference.
        btnOrderView.setOnAction(e -> {
            pane.setVisible(true);
            OnlineOrderDetail onlineOrderDetail = new OnlineOrderDetail(model);
            view.getChildren().add(onlineOrderDetail.getView());
        });
    }

    /**
     * Opens the remote e-store connection before checking connectivity, so a failure there is only
     * logged. When offline, it returns without showing anything. It then looks up the business
     * name locally and checks that the remote tbl_buiz_info has a row under that name. If it does,
     * it opens one image overlay per selected row; if not, it asks the user to complete the
     * business setting first.
     */
    private void getProductImage() {
        try ( Connection con = dbConEStore.getConnection()) {
            if (netIsAvailable()) {
                String businessName = "";
                try ( Connection con1 = dbCon.getConnection()) {
                    PreparedStatement ps1 = con1.prepareStatement("SELECT business_name from tbl_expire_project WHERE business_name_and_id=?");
                    // The business id is matched as text against business_name_and_id.
                    ps1.setString(1, String.valueOf(model.getBusinessId()));
                    ResultSet rs1 = ps1.executeQuery();
                    // If several rows match, the last one wins. If none match, or the query fails,
                    // businessName stays empty and the remote lookup is made with an empty name.
                    while (rs1.next()) {
                        businessName = rs1.getString("business_name");
                    }

                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }

                // Selecting null only tests whether a row exists; no column value is read.
                PreparedStatement ps = con.prepareStatement("SELECT null FROM tbl_buiz_info WHERE buiz_name = ?");
                ps.setString(1, businessName);
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    StoreInsertModel model1 = tblProduct.getSelectionModel().getSelectedItem();
                    if (model1 == null) {
                        alerts.showErrorAlert(hTrans.trans("error"),
                                hTrans.trans("no_row_selected"));
                    } else {

                        final TableViewSelectionModel<StoreInsertModel> sm = tblProduct.getSelectionModel();
                        final ObservableList<StoreInsertModel> selected = sm.getSelectedItems();

                        // TableView selection defaults to a single row, so this normally opens one
                        // overlay. Each selected row gets its own ProductImage stacked on the
                        // root.
                        for (StoreInsertModel model : selected) {
                            pane.setVisible(true);
                            ProductImage productImage = new ProductImage(this.model);
                            this.view.getChildren().add(productImage.getView());

                            productImage.root = this.view;
                            productImage.pane = pane;

                            // The overlay receives the product's id and name from the selected
                            // row, not from the row whose icon was clicked.
                            productImage.productId = model.getId();
                            productImage.txtProductName.setText(model.getProductName());
                        }
                    }
                } else {
                    alerts.showErrorAlert(hTrans.trans("a_title_error"),
                            hTrans.trans("first_you_required_to_make_online_business_setting"));
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Connectivity is judged by fetching the page set in esales.online.url (a public page by
     * default). Any I/O failure, a connect or read taking over 5 seconds included, means offline,
     * while a malformed URL is a coding error and is rethrown unchecked.
     */
    private boolean netIsAvailable() {
        try {
            URL url = new URL(System.getProperty("esales.online.url", "http://www.google.com"));
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.connect();
            // Opening the input stream forces the request. For HTTP, a response with an error
            // status also throws IOException, so a reachable server that answers with an error
            // counts as offline.
            conn.getInputStream().close();
            return true;
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            return false;
        }
    }
}
