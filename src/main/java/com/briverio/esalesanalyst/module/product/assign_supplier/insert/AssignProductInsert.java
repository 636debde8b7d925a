/*
 * Builds a form that lists products with their category and sub-category, checks a box for each
 * product already linked to the supplier in supplierId, and writes the checked set back to
 * tbl_supplier_product. The constructor builds the layout and queues the data work on the JavaFX
 * thread, where the autocomplete popups, cell factories and first query are set up. productList
 * holds the rows from the last query and is what saving reads, whatever the table currently shows.
 * The text filters, the filter combo and auto-select only change which rows are shown or which
 * boxes are checked. Saving overwrites the supplier's existing link rows in order, then deletes
 * the surplus or inserts the rest.
 */
package com.briverio.esalesanalyst.module.product.assign_supplier.insert;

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
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.table.TableSettingsManager;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.setting.Setting;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.util.Pair;

import one.jpro.platform.treeshowing.TreeShowing;

public class AssignProductInsert {

    /**
     * Root node of the form, handed out by getView; editRecord removes it from root once a save
     * succeeds.
     */
    private final StackPane view;

    private VBox vbxMain;
    public Label lblHeader;
    private JFXButton btnSave;
    private Pane content;
    private JFXButton btnClose;
    private JFXTextField txtProductName;
    private JFXTextField txtBarcode;
    private JFXTextField txtCompany;
    private JFXTextField txtCategory;
    private JFXTextField txtSubCategory;
    private JFXButton btnAutoSelectProducts;
    private JFXCheckBox chkSelectAll;
    private JFXComboBox<String> cbxFilter;
    private TableView<AssignProductInsertModel> tblProduct;
    private TableColumn<AssignProductInsertModel, Integer> clmSerial;
    private TableColumn<AssignProductInsertModel, String> clmBarcode;
    private TableColumn<AssignProductInsertModel, String> clmProductName;
    private TableColumn<AssignProductInsertModel, String> clmCompanyName;
    private TableColumn<AssignProductInsertModel, String> clmCategory;
    private TableColumn<AssignProductInsertModel, String> clmSubCategory;
    private TableColumn<AssignProductInsertModel, JFXCheckBox> clmStatus;

    /**
     * Container that the caller must assign before saving, because editRecord removes view from
     * its children after a successful save.
     */
    public StackPane root;
    /**
     * Full row list from the last query. Saving, select counts and the Show All option all read
     * this list rather than the table's current items, so rows hidden by a filter are still saved.
     */
    private ObservableList<AssignProductInsertModel> productList;
    /**
     * One autocomplete popup per search field. Each AutoFill method discards and recreates its
     * popup, and a field that stops showing sets its popup back to null.
     */
    private JFXAutoCompletePopup<String> productAutoList, barcodeAutoList, companyAutoList, categoryAutoList, subCategoryAutoList;

    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;
    /**
     * Supplier whose links are shown and saved, read by each query and write. editRecord refuses
     * to save while it is 0 or less, and clearForm resets it to 0.
     */
    public int supplierId;
    /**
     * Set by the delete, update and insert helpers when a statement fails; editRecord clears it
     * before a save and checks it afterwards.
     */
    private boolean saveError;

    /**
     * Creates the helpers bound to the shared model and builds the UI. initUI ends with load, so
     * the first query is queued on the JavaFX thread rather than run inside the constructor.
     */
    public AssignProductInsert(Model model) {
        this.model = model;
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.alerts = new Alerts(model);
        this.dbCon = new DbConnection(model);

        this.view = new StackPane();
        initUI(view);
    }

    // Generic text filter
    private <T> void addTextFilter(ObservableList<T> allData, JFXTextField filterField, TableView<T> table, TableColumn<T, ?> col) {
        // Each new text filter unchecks the select-all box; the row check boxes keep their state.
        chkSelectAll.setSelected(false);

        // The binding's only dependency is this empty list, which never changes, so the predicate
        // is built from the field's text as it is when this method runs. Later typing is applied
        // only when the method is called again.
        ObservableList<String> list = FXCollections.emptyObservableList();
        FilteredList<T> filteredData = new FilteredList<>(allData);

        filteredData.predicateProperty().bind(
                Bindings.createObjectBinding(() -> {
                    String text = filterField.getText();
                    if (text == null || text.isEmpty()) {
                        // A null predicate makes the FilteredList show every row.
                        return null; // no filter
                    }
                    // Matching is a case-insensitive substring test on the column's cell value;
                    // for example, the text "mil" keeps a row whose product name is "Milk Powder".
                    String filterText = text.toLowerCase();
                    return (Predicate<T>) item -> {
                        // Reads the value the column would display for this row. Rows with no
                        // observable value or a null value are dropped from the view.
                        ObservableValue<?> observable = col.getCellObservableValue(item);
                        if (observable != null) {
                            Object value = observable.getValue();
                            return value != null && value.toString().toLowerCase().contains(filterText);
                        }
                        return false;
                    };
                }, list)
        );

        // Wrapping the list in a SortedList bound to the table's comparator keeps header-click
        // sorting working over the filtered rows. The table's items become this wrapper instead of
        // productList.
        SortedList<T> sortedData = new SortedList<>(filteredData);
        sortedData.comparatorProperty().bind(table.comparatorProperty());
        table.setItems(sortedData);
    }

    /**
     * Creates the controls, registers the columns with the table settings helper, and lays the
     * controls out. Desktop runs get one fixed row layout; other runs get a layout that is rebuilt
     * on each orientation change.
     */
    private void initUI(StackPane view) {
        // container
        view.getStyleClass().add("form-root");

        // main view
        vbxMain = new VBox();
        vbxMain.getStyleClass().add("view-form");

        lblHeader = new Label(hTrans.trans("assign_products"));

        HBox hbxButton = new HBox();
        hbxButton.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxButton, Priority.ALWAYS);

        btnSave = new JFXButton(hTrans.trans("save"));
        hbxButton.getChildren().addAll(btnSave);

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

        HBox hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);

        btnAutoSelectProducts = new JFXButton();
        btnAutoSelectProducts.setText(hTrans.trans("auto_select_products"));

        chkSelectAll = new JFXCheckBox();
        chkSelectAll.setText(hTrans.trans("select_all"));

        cbxFilter = new JFXComboBox<>();
        // These three strings are the cases filterRows switches on, so a change here must be
        // matched there.
        cbxFilter.getItems().addAll("Show All", "Selected Only", "Unselected Only");
        cbxFilter.setValue("Show All");
        cbxFilter.setOnAction((ActionEvent t) -> filterRows());

        hbxRight.getChildren().addAll(btnAutoSelectProducts, chkSelectAll, cbxFilter);

        tblProduct = new TableView<>();
        tblProduct.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblProduct.setMinHeight(190);
        tblProduct.setPrefWidth(1000);
        tblProduct.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblProduct, Priority.ALWAYS);

        clmSerial = new TableColumn<>(hTrans.trans("serial"));
        clmBarcode = new TableColumn<>(hTrans.trans("barcode"));
        clmProductName = new TableColumn<>(hTrans.trans("product_name"));
        clmCategory = new TableColumn<>(hTrans.trans("category_name"));
        clmCompanyName = new TableColumn<>(hTrans.trans("company_name"));
        clmSubCategory = new TableColumn<>(hTrans.trans("sub_category_name"));
        clmStatus = new TableColumn<>(hTrans.trans("status"));

        // Passes all seven columns, plus a second list of the five text columns, to the table
        // settings helper under the key "tblProduct".
        new TableSettingsManager(model).initialize(tblProduct, "tblProduct", Arrays.asList(
                clmSerial, clmBarcode, clmProductName, clmCompanyName, clmCategory, clmSubCategory, clmStatus
        ), Arrays.asList(clmBarcode, clmProductName, clmCompanyName, clmCategory, clmSubCategory));

        if (Setting.DESKTOP_RUN()) {
            HBox hbxHeader = new HBox();
            hbxHeader.getStyleClass().add("header");
            hbxHeader.getChildren().addAll(lblHeader, hbxButton);

            content = new HBox();
            content.getStyleClass().add("hbx-content");
            content.getChildren().addAll(btnClose, txtProductName, txtBarcode, txtCompany, hbxRight);

            vbxMain.getChildren().addAll(hbxHeader, content, tblProduct);
        } else {
            // The first callback rebuilds the same single-row layout used on desktop, and the
            // second stacks the header, the fields and the controls vertically. Each callback
            // clears vbxMain first, so the shared nodes are not added to it twice.
            PlatformSpecific.runOnOrientationChanged(
                    () -> {
                        vbxMain.getChildren().clear();

                        HBox hbxHeader = new HBox();
                        hbxHeader.getStyleClass().add("header");
                        hbxHeader.getChildren().addAll(lblHeader, hbxButton);

                        content = new HBox();
                        content.getStyleClass().add("hbx-content");
                        content.getChildren().addAll(btnClose, txtProductName, txtBarcode, txtCompany, hbxRight);

                        vbxMain.getChildren().addAll(hbxHeader, content, tblProduct);
                    },
                    () -> {
                        vbxMain.getChildren().clear();

                        VBox hbxHeader = new VBox();
                        hbxHeader.getStyleClass().add("header");
                        hbxHeader.getChildren().addAll(lblHeader, hbxButton);

                        content = new VBox();
                        content.getStyleClass().add("hbx-content");

                        HBox hbxButtons = new HBox();
                        hbxButtons.getStyleClass().add("field-spacing");
                        HBox.setHgrow(txtProductName, Priority.ALWAYS);
                        hbxButtons.getChildren().addAll(btnClose, txtProductName);

                        HBox hbxSearchBy = new HBox();
                        hbxSearchBy.getStyleClass().add("field-spacing");
                        hbxSearchBy.getChildren().addAll(txtCompany, txtBarcode);

                        content.getChildren().addAll(hbxButtons, hbxSearchBy, hbxRight);

                        HBox.setHgrow(txtCompany, Priority.ALWAYS);
                        HBox.setHgrow(txtBarcode, Priority.ALWAYS);

                        vbxMain.getChildren().addAll(hbxHeader, content, tblProduct);
                    }
            );
        }

        view.getChildren().addAll(vbxMain);

        // load defers its work with Platform.runLater, so the view is complete and returned to the
        // caller before any query runs.
        load();
    }

    // for control in root
    public StackPane getView() {
        return view;
    }

    /**
     * Replaces the product-name popup with a new one filled from every p_name in tbl_product. It
     * passes SQL.setAutoList a callback that runs addTextFilter on the product-name column.
     */
    private void productAutoFill() {
        SQL sql = new SQL(model);

        // Any previous popup is emptied and dropped before a new one is made, so calling this
        // again does not stack popups.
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

            // Auto Complete & Filter
            sql.setAutoList(txtProductName, list, productAutoList, () -> addTextFilter(productList, txtProductName, tblProduct, clmProductName));

            // When the field is no longer showing in a scene, the popup reference is cleared; a
            // later call to this method creates a new one.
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

            // Blank company names are left out of the suggestions, and DISTINCT removes repeats.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(company_name) FROM tbl_product WHERE company_name != ''");
            while (rs.next()) {
                list.add(rs.getString("company_name"));
            }

            // Auto Complete & Filter
            sql.setAutoList(txtCompany, list, companyAutoList, () -> addTextFilter(productList, txtCompany, tblProduct, clmCompanyName));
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
            ArrayList<String> list = new ArrayList<>();

            // Only sub-categories used by at least one product are suggested, because the inner
            // join drops the unused ones.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(sb.name) AS sub_category FROM tbl_product as p INNER JOIN tbl_sub_category AS sb ON p.sub_category = sb.id");
            while (rs.next()) {
                list.add(rs.getString("sub_category"));
            }

            // Auto Complete & Filter
            sql.setAutoList(txtSubCategory, list, subCategoryAutoList, () -> addTextFilter(productList, txtSubCategory, tblProduct, clmSubCategory));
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

            // Only categories used by at least one product are suggested, because the inner join
            // drops the unused ones.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(c.category_name) AS category FROM tbl_product as p INNER JOIN tbl_category AS c ON p.category = c.id");
            while (rs.next()) {
                list.add(rs.getString("category"));
            }

            // Auto Complete & Filter
            sql.setAutoList(txtCategory, list, categoryAutoList, () -> addTextFilter(productList, txtCategory, tblProduct, clmCategory));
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

            // Barcodes are read without DISTINCT, so a barcode shared by several products appears
            // once per product.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT barcode FROM tbl_product");
            while (rs.next()) {
                list.add(rs.getString("barcode"));
            }

            // Auto Complete & Filter
            sql.setAutoList(txtBarcode, list, barcodeAutoList, () -> addTextFilter(productList, txtBarcode, tblProduct, clmBarcode));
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
     * Reloads productList from the database, shows it unfiltered, and asks Func to reselect the
     * row index that was selected before. The index is restored, not the product, so after a
     * reload the selection may land on a different product.
     */
    private void refresh() {
        Func fn = new Func(model);

        int tableRow = tblProduct.getSelectionModel().getSelectedIndex();
        // Setting items to productList directly replaces any filtered or sorted wrapper the table
        // was showing.
        productList = productList();
        tblProduct.setItems(productList);
        fn.selectTableRow(tblProduct, tableRow);
    }

    /**
     * Returns one row per product that has both a category and a sub-category, since both are
     * inner joins. Rows are numbered from 1 in id order.
     */
    private ObservableList<AssignProductInsertModel> productList() {
        ObservableList<AssignProductInsertModel> list = FXCollections.observableArrayList();
        SQL sql = new SQL(model);

        try (Connection con = dbCon.getConnection()) {
            int srNo = 0;
            // The left join keeps every product, and condition_result is TRUE only when
            // tbl_supplier_product links that product to supplierId. Each LIKE pattern comes from
            // sql.getLString on one search field, so the text in those fields also narrows the
            // result.
            String query = "SELECT p.id, p.barcode, p.p_name, p.company_name, c.category_name AS category, "
                    + "sb.name AS sub_category, "
                    + "  CASE WHEN sp.product_id IS NOT NULL THEN TRUE ELSE FALSE "
                    + "END AS condition_result "
                    + "FROM tbl_product AS p "
                    + "INNER JOIN tbl_category AS c ON p.category = c.id "
                    + "INNER JOIN tbl_sub_category AS sb ON p.sub_category = sb.id "
                    + "LEFT JOIN tbl_supplier_product AS sp ON p.id = sp.product_id "
                    + "AND sp.supplier_id = '" + supplierId + "' "
                    + "WHERE p_name LIKE " + sql.getLString(txtProductName) + " "
                    + "AND barcode LIKE " + sql.getLString(txtBarcode) + " "
                    + "AND company_name LIKE " + sql.getLString(txtCompany) + " "
                    + "and c.category_name LIKE " + sql.getLString(txtCategory) + " "
                    + "and sb.name LIKE " + sql.getLString(txtSubCategory) + " ORDER BY id";

            ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {
                srNo += 1;

                int id = rs.getInt("id");
                String barcode = rs.getString("barcode");
                String productName = rs.getString("p_name");
                String companyName = rs.getString("company_name");
                String category = rs.getString("category");
                String subCategory = rs.getString("sub_category");

                // Each row gets its own check box, pre-checked for products that are already
                // linked. The table renders this node and saving reads its state, so the box alone
                // records the user's choice.
                JFXCheckBox checkBox = new JFXCheckBox();
                checkBox.setSelected(rs.getBoolean("condition_result"));

                AssignProductInsertModel productViewModel
                        = new AssignProductInsertModel(srNo, id, barcode, productName, companyName, category, subCategory, checkBox);

                list.add(productViewModel);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        // If the query fails, the rows read before the error are returned, or an empty list.
        return list;
    }

    private void cellFactory() {
        // The serial column gets its cells from LineNumbersCellFactory and has no value factory,
        // so the srNo stored in the model is not shown through it.
        clmSerial.setCellFactory(new LineNumbersCellFactory<>());

        clmBarcode.setCellValueFactory(new PropertyValueFactory<>("barcode"));
        clmProductName.setCellValueFactory(new PropertyValueFactory<>("productName"));
        clmCategory.setCellValueFactory(new PropertyValueFactory<>("category"));
        clmCompanyName.setCellValueFactory(new PropertyValueFactory<>("companyName"));
        clmSubCategory.setCellValueFactory(new PropertyValueFactory<>("subCategory"));
        // PropertyValueFactory looks up a property or getter by name, so "chkSelectAll" resolves
        // to the model's check box and the column renders that node.
        clmStatus.setCellValueFactory(new PropertyValueFactory<>("chkSelectAll"));
    }

    // load after initialize ui
    private void load() {
        // The four steps run as one queued task after the constructor returns. As a result, a
        // supplierId assigned on the same thread right after construction is already set when
        // refresh queries.
        Platform.runLater(() -> {
            otherVariableAction();
            cellFactory();
            refresh();
            hView.buttonShortcut(null, null, null, null, null, null);
        });
    }

    /**
     * Builds the five autocomplete popups, then wires the close button, the select-all box,
     * auto-select and save.
     */
    private void otherVariableAction() {
        productAutoFill();
        barcodeAutoFill();
        companyAutoFill();
        subCategoryNameAutoFill();
        categoryNameAutoFill();

        // button close
        btnClose.setOnAction((ActionEvent event) -> {
            txtProductName.clear();
            txtBarcode.clear();
            txtCompany.clear();
            txtCategory.clear();
            txtSubCategory.clear();

            tblProduct.setItems(productList);
        });

        // chkSelectAll
        chkSelectAll.setOnAction((ActionEvent event) -> {
            boolean newValue = chkSelectAll.isSelected();
            ObservableList<AssignProductInsertModel> models = tblProduct.getItems();
            for (AssignProductInsertModel model : models) {
                model.getChkSelectAll().setSelected(newValue);
            }
        });

        // button auto select products
        btnAutoSelectProducts.setOnAction((ActionEvent event) -> autoSelectProduct());

        // button save
        btnSave.setOnAction((ActionEvent event) -> editRecord());
    }

    // Filter Rows based on the selected option
    private void filterRows() {
        // Sets the table items to productList or to a filtered view of it, which drops any
        // text-filter or sort wrapper. Toggling a box does not change productList itself, so a row
        // stays in a Selected Only view until an option is chosen again. A value other than the
        // three cases leaves the items as they are.
        String selectedOption = cbxFilter.getValue();
        switch (selectedOption) {
            case "Show All":
                tblProduct.setItems(productList); // Reset to showing all rows
                break;
            case "Selected Only":
                tblProduct.setItems(productList.filtered(AssignProductInsertModel::isSelected));
                break;
            case "Unselected Only":
                tblProduct.setItems(productList.filtered(AssignProductInsertModel::isNotSelected));
                break;
        }
    }

    /**
     * For each row the table shows, checks the box if any purchase by supplierId included that
     * product. For example, product 7 with a purchase detail under supplier 3 gets checked when
     * supplierId is 3. Boxes are only ever set, never cleared, and one query runs per row on a
     * single connection.
     */
    private void autoSelectProduct() {
        try (Connection con = dbCon.getConnection()) {
            ObservableList<AssignProductInsertModel> list = tblProduct.getItems();
            for (AssignProductInsertModel model : list) {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_purchase_detail AS pd "
                        + "INNER JOIN tbl_purchase AS p ON p.id = pd.purchase_id AND p.supplier_id = " + supplierId + " "
                        + "WHERE pd.product_id = " + model.getId());
                if (rs.next()) {
                    model.getChkSelectAll().setSelected(true);
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Refuses to save without a supplier or without at least one checked product. Otherwise it
     * reconciles the stored link rows with the checked products and shows either an error alert or
     * a success alert.
     */
    private void editRecord() {
        if (supplierId > 0) {
            if (isSelectProduct().getKey()) {
                int tableRow = 0;
                // The supplier's existing link ids act as slots to overwrite. Their count,
                // compared with the number of checked rows, decides whether the save updates only,
                // also inserts, or also deletes.
                ArrayList<Integer> assignProductDetailIds = getAssignProductIds(supplierId);
                int assignProductDetailRow = assignProductDetailIds.size();

                ObservableList<AssignProductInsertModel> sel = productList;
                // Counts checked rows across the whole productList, not only the rows the table is
                // showing.
                for (int i = 0; i < productList.size(); i++) {
                    AssignProductInsertModel assignProductInsertModel = sel.get(i);
                    if (assignProductInsertModel.getChkSelectAll().isSelected()) {
                        tableRow++;
                    }
                }

                // Reset before writing, so the alert below reflects failures from this save only.
                saveError = false;
                assignProductDetailUpdate(assignProductDetailIds, assignProductDetailRow, tableRow, supplierId);
                if (saveError) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_save"), "Failed to save the form.");
                    return;
                }

                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));

                // root must already be set by the caller. Removing the view closes the form, and
                // firing the model's refresh button lets the owning screen reload.
                root.getChildren().remove(view);

                model.getBtnRefresh().fire();
            } else {
                alerts.showErrorAlert(hTrans.trans("a_title_error_save"), "Select at least one product to save form.");
            }
        } else {
            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), "Select any supplier by clicking on \"Select Supplier\" to save the form.");
        }
    }

    /**
     * Pairs the stored link ids, taken in list order, with the checked products in productList
     * order.
     */
    private void assignProductDetailUpdate(ArrayList<Integer> assignProductDetailIds, int assignProductDetailRow, int tableRow, int supplierId) {
        // Same count: each stored id i is overwritten with the i-th checked product.
        if (tableRow == assignProductDetailRow) {
            for (int i = 0; i < assignProductDetailRow; i++) {
                updateAssignProductDetail(assignProductDetailIds.get(i), i, supplierId);
            }
        } else if (tableRow >= assignProductDetailRow) {
            for (int i = 0; i < tableRow; i++) {
                if (i >= assignProductDetailRow) {
                    updateAssignProductAutoIncrementId();
                    save(supplierId, i);
                    return;
                }
                updateAssignProductDetail(assignProductDetailIds.get(i), i, supplierId);
            }
        } else {
            // Fewer checked than stored: with 4 ids and 2 checked, ids 0 and 1 are overwritten and
            // ids 2 and 3 are deleted.
            for (int i = 0; i < assignProductDetailRow; i++) {
                if (i < tableRow) {
                    updateAssignProductDetail(assignProductDetailIds.get(i), i, supplierId);
                } else {
                    deleteAssignProductRow(assignProductDetailIds.get(i));
                }
            }
        }
    }

    /**
     * Restarts the identity of tbl_supplier_product at the current maximum id plus one, for
     * example 41 when the highest id is 40, before save inserts. A failure here is only logged and
     * does not set saveError.
     */
    private void updateAssignProductAutoIncrementId() {
        try {
            SQL sql = new SQL(model);
            int id = sql.getModuleMaxId("tbl_supplier_product") + 1;

            PreparedStatement ps = dbCon.prepareStatement("ALTER TABLE tbl_supplier_product ALTER COLUMN id RESTART WITH " + id);
            ps.executeUpdate();
            // Closes the connection behind the statement once the update has run.
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Removes one link row by id. A failure sets saveError, so editRecord shows the error alert.
     */
    private void deleteAssignProductRow(int id) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_supplier_product WHERE id = " + id);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            saveError = true;
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Overwrites link row id with the i-th checked product in productList order. The checked list
     * is rebuilt from productList on every call, so i must be less than the number of checked
     * rows.
     */
    private void updateAssignProductDetail(int id, int i, int supplierId) {
        try {
            ObservableList<AssignProductInsertModel> sel = getNoOfTableRow().getValue();
            AssignProductInsertModel model = sel.get(i);

            if (model.getChkSelectAll().isSelected()) {
                PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_supplier_product SET supplier_id=?, product_id=? WHERE id=?");
                ps.setInt(1, supplierId);
                ps.setInt(2, model.getId());
                ps.setInt(3, id);
                ps.executeUpdate();
                ps.getConnection().close();
            }

        } catch (SQLException ex) {
            saveError = true;
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The query has no ORDER BY, so ids come back in whatever order the database returns them, and
     * that order decides which stored row receives which product. On error, the ids read so far
     * are returned.
     */
    private ArrayList<Integer> getAssignProductIds(int supplierId) {
        ArrayList<Integer> list = new ArrayList<>();
        try (Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_supplier_product WHERE supplier_id = " + supplierId);
            while (rs.next()) {
                list.add(rs.getInt("id"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * The key is true when at least one box in productList is checked, and the value is the count.
     * Rows hidden by a table filter still count.
     */
    private Pair<Boolean, Integer> isSelectProduct() {
        ObservableList<AssignProductInsertModel> list = productList;
        int selectProduct = 0;
        for (AssignProductInsertModel model : list) {
            if (model.getChkSelectAll().isSelected()) {
                selectProduct++;
            }
        }

        if (selectProduct > 0) {
            return new Pair<>(true, selectProduct);
        }

        return new Pair<>(false, selectProduct);
    }

    /**
     * Batches one insert per checked product from position startFrom onward in the checked list
     * and executes them together. clearForm runs afterwards even if the batch failed.
     */
    private void save(int supplierId, int startFrom) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_supplier_product (supplier_id, product_id) VALUES (?,?)");

            ObservableList<AssignProductInsertModel> sel = getNoOfTableRow().getValue();
            // A second pass over the same productList, so rows matches the size of sel.
            int rows = getNoOfTableRow().getKey();
            for (int j = startFrom; j < rows; j++) {
                AssignProductInsertModel model = sel.get(j);
                if (model.getChkSelectAll().isSelected()) {
                    ps.setInt(1, supplierId);
                    ps.setInt(2, model.getId());
                    ps.addBatch();
                }
            }

            ps.executeBatch();
            ps.getConnection().close();

        } catch (SQLException ex) {
            saveError = true;
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        // clearForm resets supplierId and reloads productList, so after this insert path the form
        // no longer refers to the saved supplier.
        clearForm();
    }

    /**
     * Returns the count of checked rows together with new model objects for them, in productList
     * order. The copies share the original check boxes, so reading a copy's box gives the live
     * state.
     */
    private Pair<Integer, ObservableList<AssignProductInsertModel>> getNoOfTableRow() {
        int row = 0;
        ObservableList<AssignProductInsertModel> sel = FXCollections.observableArrayList();
        for (AssignProductInsertModel model : productList) {
            if (model.getChkSelectAll().isSelected()) {
                row++;
                sel.add(new AssignProductInsertModel(model.getSrNo(), model.getId(), model.getBarcode(), model.getProductName(), model.getCompanyName(), model.getCategory(), model.getSubCategory(), model.getChkSelectAll()));
            }
        }

        return new Pair<>(row, sel);
    }

    /**
     * Sets supplierId to 0, restores the header, reloads the table and unchecks select-all. With
     * supplierId at 0, the reload's left join looks up links for supplier 0.
     */
    private void clearForm() {
        supplierId = 0;
        lblHeader.setText(hTrans.trans("assign_products"));

        productList = null;
        refresh();

        chkSelectAll.setSelected(false);
    }

}
