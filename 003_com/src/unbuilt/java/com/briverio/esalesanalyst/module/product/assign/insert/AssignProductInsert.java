/*
 * Builds a form that links products to the supplier held in the public supplierId. It shows a
 * searchable table of products, each with its own check box, and a save button that writes the
 * checked products into tbl_supplier_product. The constructor builds the widgets, and initUI ends
 * with load(). load defers autocomplete setup, column binding and the first table fill to
 * Platform.runLater, and that fill reads supplierId to pre-check products that are already linked.
 * productList is the shared, unfiltered row list. The filters, the select-all box and every save
 * step read it. On save, the supplier's existing link rows are reused, deleted or extended by
 * inserts to match the checked rows.
 */
package com.briverio.esalesanalyst.module.product.assign.insert;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.TableViewSerialNo;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.setting.Setting;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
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
import javafx.geometry.Insets;
import javafx.geometry.Pos;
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

public class AssignProductInsert {

    /**
     * Outer StackPane returned by getView. It holds vbxMain beneath the overlay pane, and
     * editRecord removes it from root after a save.
     */
    private final StackPane view;
    /**
     * Overlay stacked above the form, created hidden with a 30% black background.
     */
    private Pane pane;
    private VBox vbxMain;
    /**
     * Typed as Pane because one orientation layout replaces this with a VBox; content is typed the
     * same way for the same reason.
     */
    private Pane hbxHeader;
    /**
     * Public so callers can change the title; clearForm resets it to the translated
     * "assign_products".
     */
    public Label lblHeader;
    private HBox hbxButton;
    private JFXButton btnSave;
    private Pane content;

    /**
     * Only created when not running on desktop, where the second orientation layout uses it.
     */
    private HBox hbxButtons;
    private JFXButton btnClose;

    private HBox hbxSearchBy;
    private JFXTextField txtProductName;
    private JFXTextField txtBarcode;
    private JFXTextField txtCompany;
    private JFXTextField txtCategory;
    private JFXTextField txtSubCategory;
    private HBox hbxRight;
    private JFXCheckBox chboxSelectAll;
    private TableView tblProduct;
    private TableColumn clmSerial;
    private TableColumn clmBarcode;
    private TableColumn clmProductName;
    private TableColumn clmCompanyName;
    private TableColumn clmCategory;
    private TableColumn clmSubCategory;
    private TableColumn clmStatus;
    /**
     * Container this view was placed in. It must be set before a successful save, because
     * editRecord removes view from it.
     */
    public StackPane root;

    /**
     * Full result of the last database load, in id order. Filters wrap it, and the save logic
     * reads it, so rows hidden by a filter still count when saving.
     */
    private ObservableList<AssignProductInsertModel> productList;
    private final JFXAutoCompletePopup productAutoList;
    private final JFXAutoCompletePopup barcodeAutoList;
    private final JFXAutoCompletePopup companyAutoList;
    private final JFXAutoCompletePopup categoryAutoList;
    private final JFXAutoCompletePopup subCategoryAutoList;

    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final Connection dbCon;

    /**
     * A value of 0 or less blocks saving. It is read when rows load to decide which boxes start
     * checked, and clearForm resets it to 0.
     */
    public int supplierId;
    /**
     * Ids of products found already linked to the supplier; productList() appends to it and
     * compareProductId searches it.
     */
    private ArrayList<Integer> productId;

    /**
     * The helpers and view must exist before initUI runs, since initUI translates labels through
     * hTrans and adds its children to view.
     */
    public AssignProductInsert(Model model) {
        this.model = model;
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.alerts = new Alerts(model);
        this.dbCon = new Connection(model);

        productAutoList = new JFXAutoCompletePopup();
        barcodeAutoList = new JFXAutoCompletePopup();
        companyAutoList = new JFXAutoCompletePopup();
        categoryAutoList = new JFXAutoCompletePopup();
        subCategoryAutoList = new JFXAutoCompletePopup();
        productId = new ArrayList<>();
        this.view = new StackPane();
        initUI(view);
    }

    /**
     * Wraps allData in a FilteredList, then in a SortedList, and shows that in the table. The
     * predicate binding depends only on an empty list, so it is computed once, from the field text
     * at the moment this method runs. A new call is needed to pick up new text.
     */
    private <T> void addTextFilter(ObservableList<T> allData,
            JFXTextField filterField,
            TableView<T> table, TableColumn<T, ?> col) {

        @SuppressWarnings("CollectionWithoutInitialCapacity")
        ObservableList<String> list = FXCollections.emptyObservableList();
        FilteredList<T> filteredData = new FilteredList<>(allData);
        filteredData.predicateProperty().bind(
                Bindings.createObjectBinding(() -> {
                    // Returning a null predicate makes the FilteredList show every row.
                    if (filterField.getText() == null || filterField.getText().isEmpty()) {
                        return null;
                    }
                    // Both sides are lowercased, so "tea" matches a cell showing "Green Tea". Rows
                    // whose cell value is null never match.
                    String filterText = filterField.getText().toLowerCase();
                    return o -> {
                        ObservableValue<?> observable = col.getCellObservableValue(o);
                        if (observable != null) {
                            Object value = observable.getValue();
                            return value != null && value.toString().toLowerCase().contains(filterText);
                        } else {
                            return false;
                        }
                    };
                }, list));
        SortedList<T> sortedData = new SortedList<>(filteredData);
        // Binding to the table comparator keeps header-click sorting working on the filtered view.
        sortedData.comparatorProperty().bind(table.comparatorProperty());
        table.setItems(sortedData);
    }

    private void initUI(StackPane view) {
        pane = new Pane();
        pane.setVisible(false);
        pane.setStyle("-fx-background-color: black; -fx-opacity: 0.30");
        vbxMain = new VBox(10);
        // Desktop builds a single row layout once. Other platforms create hbxButtons and
        // hbxSearchBy here and build the header and content inside the orientation callbacks
        // below.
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
        tblProduct = new TableView();
        txtProductName = new JFXTextField();
        chboxSelectAll.setText(hTrans.trans("select_all"));

        // An Urdu language setting selects the "-ur" variants of the style classes; the same check
        // repeats for hbxRight and the header.
        if ("Urdu".equals(model.getLanguageName())) {
            hbxButton.getStyleClass().add("hbxRight-ur");
        } else {
            hbxButton.getStyleClass().add("hbxRight");
        }
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        lblHeader = new Label(hTrans.trans("assign_products"));
        clmSerial = new TableColumn(hTrans.trans("serial"));
        clmBarcode = new TableColumn(hTrans.trans("barcode"));
        clmProductName = new TableColumn(hTrans.trans("product_name"));
        clmCategory = new TableColumn(hTrans.trans("category_name"));
        clmCompanyName = new TableColumn(hTrans.trans("company_name"));
        clmSubCategory = new TableColumn(hTrans.trans("sub_category_name"));
        clmStatus = new TableColumn(hTrans.trans("status"));

        tblProduct.setPlaceholder(new Label(hTrans.trans("no_content")));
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

        hbxButton.getChildren().addAll(btnSave);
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
        // Column order here is the display order.
        tblProduct.getColumns().addAll(clmSerial, clmBarcode, clmProductName,
                clmCompanyName, clmCategory, clmSubCategory, clmStatus);

        hbxRight.getChildren().addAll(chboxSelectAll);
        if (Setting.DESKTOP_RUN) {
            if ("Urdu".equals(model.getLanguageName())) {
                hbxHeader.getStyleClass().add("header-ur");
            } else {
                hbxHeader.getStyleClass().add("header");
            }
            content.getStyleClass().add("hbx-content");
            hbxHeader.getChildren().addAll(lblHeader, hbxButton);
            content.getChildren().addAll(btnClose, txtProductName, txtBarcode, txtCompany,
                    txtCategory, txtSubCategory, hbxRight);
            vbxMain.getChildren().addAll(hbxHeader, content, tblProduct);

        } else {
            // Each callback clears vbxMain and builds fresh header and content containers before
            // re-adding tblProduct. Adding tblProduct again to a parent that already holds it
            // would throw a duplicate-children error. The first callback lays the filters in one
            // row; the second stacks them.
            PlatformSpecific.runOnOrientationChanged(() -> {
                vbxMain.getChildren().clear();
                hbxHeader = new HBox();
                content = new HBox(15);
                hbxHeader.getStyleClass().add("header");
                content.getStyleClass().add("hbx-content");
                hbxHeader.getChildren().addAll(lblHeader, hbxButton);
                content.getChildren().addAll(btnClose, txtProductName, txtBarcode, txtCompany,
                        txtCategory, txtSubCategory, hbxRight);
                vbxMain.getChildren().addAll(hbxHeader, content, tblProduct);
            }, () -> {
                hbxButtons.getChildren().clear();
                hbxSearchBy.getChildren().clear();
                vbxMain.getChildren().clear();
                hbxHeader = new VBox();
                content = new VBox(15);
                hbxHeader.getStyleClass().add("header");
                content.getStyleClass().add("hbx-content");

                // Hgrow is only read by an HBox parent. Here that parent is hbxSearchBy, which
                // holds company and barcode side by side.
                HBox.setHgrow(txtCompany, Priority.ALWAYS);
                HBox.setHgrow(txtCategory, Priority.ALWAYS);
                HBox.setHgrow(txtSubCategory, Priority.ALWAYS);
                HBox.setHgrow(txtBarcode, Priority.ALWAYS);

                hbxHeader.getChildren().addAll(lblHeader, hbxButton);
                hbxButtons.getChildren().addAll(btnClose);
                hbxSearchBy.getChildren().addAll(txtCompany, txtBarcode);
                content.getChildren().addAll(hbxButtons, txtProductName, hbxSearchBy,
                        txtCategory, txtSubCategory, hbxRight);
                vbxMain.getChildren().addAll(hbxHeader, content, tblProduct);
            });
        }
        // pane is added after vbxMain, so it draws on top when made visible.
        view.getChildren().addAll(vbxMain, pane);
        // Runs last, once every node it touches has been created.
        load();
    }

    public StackPane getView() {
        return view;
    }

    /**
     * Collects every product name, with repeats kept, as the autocomplete list. The callback given
     * to setAutoList filters the table on the product-name column. On SQLException the error is
     * logged, and the field gets no list.
     */
    private void productAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT p_name FROM tbl_product");
            while (rs.next()) {
                list.add(rs.getString("p_name"));
            }
            sql.setAutoList(txtProductName, list, productAutoList, () -> addTextFilter(productList, txtProductName, tblProduct, clmProductName));

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * DISTINCT and the != '' condition keep each company once and drop blank names.
     */
    private void companyAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(company_name) FROM tbl_product WHERE company_name != ''");

            while (rs.next()) {
                list.add(rs.getString("company_name"));
            }
            sql.setAutoList(txtCompany, list, companyAutoList, () -> addTextFilter(productList, txtCompany, tblProduct, clmCompanyName));

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The inner join limits the list to sub-category names used by at least one product.
     */
    private void subCategoryNameAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(sb.name) AS sub_category FROM tbl_product as p "
                    + "INNER JOIN tbl_sub_category AS sb ON p.sub_category = sb.id");

            while (rs.next()) {
                list.add(rs.getString("sub_category"));
            }
            sql.setAutoList(txtSubCategory, list, subCategoryAutoList, () -> addTextFilter(productList, txtSubCategory, tblProduct, clmSubCategory));

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * As with sub-categories, only category names referenced by some product are offered.
     */
    private void categoryNameAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(c.category_name) AS category FROM tbl_product as p "
                    + "INNER JOIN tbl_category AS c ON p.category = c.id");

            while (rs.next()) {
                list.add(rs.getString("category"));
            }
            sql.setAutoList(txtCategory, list, categoryAutoList, () -> addTextFilter(productList, txtCategory, tblProduct, clmCategory));

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * One entry per product row, so repeated barcodes appear more than once.
     */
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
     * Reloads from the database using the current filter texts and replaces the table items,
     * dropping any FilteredList wrapper. It then asks Func to reselect the row that was selected
     * before.
     */
    private void refresh() {
        Func fn = new Func(model);
        int tableRow = tblProduct.getSelectionModel().getSelectedIndex();
        productList = productList();
        tblProduct.setItems(productList);
        fn.selectTableRow(tblProduct, tableRow);
    }

    /**
     * The inner joins leave out products whose category or sub-category id has no matching row.
     * Each filter field becomes a LIKE '%text%' parameter. An empty field gives '%%', which still
     * excludes rows where that column is NULL. On SQLException, the rows read so far are returned.
     */
    private ObservableList<AssignProductInsertModel> productList() {
        ObservableList<AssignProductInsertModel> list = FXCollections.observableArrayList();
        try (java.sql.Connection con = dbCon.getConnection()) {

            // Serial numbers start at 1 and follow the id order of the query.
            int srNo = 0;
            String query;
            query = "SELECT p.id, p.barcode, p.p_name, p.company_name, p.description, p.model, "
                    + "p.location, p.size, p.tax, p.low_qty, p.expiry_days, p.product_type, "
                    + "c.category_name AS category, sb.name AS sub_category, p.online_status FROM tbl_product "
                    + "AS p INNER JOIN tbl_category AS c ON p.category = c.id "
                    + "INNER JOIN tbl_sub_category AS sb ON p.sub_category = sb.id WHERE p_name LIKE ?"
                    + " AND barcode LIKE ?"
                    + " AND company_name LIKE ?"
                    + " and c.category_name LIKE ?"
                    + " and sb.name LIKE ?"
                    + " ORDER BY id";
            PreparedStatement ps = con.prepareStatement(query);
            ps.setString(1, likePattern(txtProductName));
            ps.setString(2, likePattern(txtBarcode));
            ps.setString(3, likePattern(txtCompany));
            ps.setString(4, likePattern(txtCategory));
            ps.setString(5, likePattern(txtSubCategory));
            ResultSet rs = ps.executeQuery();

            while (rs.next()) {

                srNo++;

                int id = rs.getInt("id");
                String barcode = rs.getString("barcode");
                String productName = rs.getString("p_name");
                String companyName = rs.getString("company_name");
                String category = rs.getString("category");
                String subCategory = rs.getString("sub_category");
                // Each row owns its own check box. The status column displays it, and the save
                // logic reads its state as the selection.
                JFXCheckBox checkBox = new JFXCheckBox();

                // Products already assigned to the supplier start out checked
                ResultSet rs1 = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_supplier_product WHERE product_id = '" + id + "' and supplier_id = '" + supplierId + "'");

                // Only whether a link row exists matters; the query selects null.
                if (rs1.next()) {
                    productId.add(rs.getInt("id"));
                    checkBox.setSelected(true);
                }

                AssignProductInsertModel productViewModel = new AssignProductInsertModel(srNo, id, barcode, productName,
                        companyName, category, subCategory, checkBox);
                list.add(productViewModel);
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * A null text is treated as empty, and "ab" becomes "%ab%". Any % or _ typed by the user
     * passes through as a LIKE wildcard.
     */
    private String likePattern(JFXTextField field) {
        String text = field.getText();
        return "%" + (text == null ? "" : text) + "%";
    }

    /**
     * PropertyValueFactory names must match the getters on AssignProductInsertModel.
     * "chboxSelectAll" resolves to getChboxSelectAll, so the status column's value is the
     * JFXCheckBox node, which the default cell shows as its graphic.
     */
    private void cellFactory() {
        TableViewSerialNo views = new TableViewSerialNo();
        clmSerial.setCellFactory(views.new LineNumbersCellFactory());

        clmBarcode.setCellValueFactory(new PropertyValueFactory("barcode"));
        clmProductName.setCellValueFactory(new PropertyValueFactory("productName"));
        clmCategory.setCellValueFactory(new PropertyValueFactory("category"));
        clmCompanyName.setCellValueFactory(new PropertyValueFactory("companyName"));
        clmSubCategory.setCellValueFactory(new PropertyValueFactory("subCategory"));
        clmStatus.setCellValueFactory(new PropertyValueFactory("chboxSelectAll"));
        refresh();
    }

    private void load() {
        // Autocomplete and button handlers are set up first, then the value factories, before rows
        // are loaded. Because this runs later on the FX thread, a supplierId assigned right after
        // construction is already in place.
        Platform.runLater(() -> {
            otherVariableAction();
            cellFactory();
            refresh();
            hView.buttonShortcut(null, null, null, null, null, null);
        });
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

        // Clears all five filter fields and restores the full productList without querying the
        // database again.
        btnClose.setOnAction((ActionEvent event) -> {
            txtProductName.clear();
            txtBarcode.clear();
            txtCompany.clear();
            txtCategory.clear();
            txtSubCategory.clear();
            tblProduct.setItems(productList);
        });

        // Applies to tblProduct.getItems(), so only the rows currently shown change. Rows hidden
        // by a filter keep their state, yet they still count when saving.
        chboxSelectAll.selectedProperty().addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
            ObservableList<AssignProductInsertModel> models = tblProduct.getItems();
            for (AssignProductInsertModel model : models) {
                model.getChboxSelectAll().setSelected(newValue);
            }
        });

        btnSave.setOnAction((ActionEvent event) -> {
            editRecord();
        });
    }

    /**
     * Saving requires supplierId > 0 and at least one checked row in the full list. tableRow
     * counts the checked rows, and assignProductDetailRow counts the supplier's existing link
     * rows. After the database update, the view is removed from root and the model's refresh
     * button is fired.
     */
    private void editRecord() {
        if (supplierId > 0) {
            if (isSelectProduct().getKey()) {
                int tableRow = 0;
                ArrayList<Integer> assignProductDetailIds = getAssignProductIds(supplierId);
                int assignProductDetailRow = assignProductDetailIds.size();
                ObservableList<AssignProductInsertModel> sel = productList;

                for (int i = 0; i < productList.size(); i++) {
                    AssignProductInsertModel assignProductInsertModel = sel.get(i);
                    if (assignProductInsertModel.getChboxSelectAll().isSelected()) {
                        tableRow++;
                    }
                }

                assignProductDetailUpdate(assignProductDetailIds, assignProductDetailRow, tableRow, supplierId);
                alerts.showSaveAlert(hTrans.trans("a_title_save"), hTrans.trans("save_msg"));
                root.getChildren().remove(view);

                model.getBtnRefresh().fire();
            } else {
                alerts.showErrorAlert(hTrans.trans("a_title_error_save"), "Select at least one product to save form.");
            }
        } else {
            alerts.showErrorAlert(hTrans.trans("a_title_error_save"), "Select any supplier by clicking on \"Select Supplier\" to save the form.");
        }
    }

    // Reuses the supplier's existing rows for the selected products, deleting surplus rows or inserting the rest
    private void assignProductDetailUpdate(ArrayList<Integer> assignProductDetailIds, int assignProductDetailRow, int tableRow, int supplierId) {
        if (tableRow == assignProductDetailRow) {
            for (int i = 0; i < assignProductDetailRow; i++) {
                updateAssignProductDetail(assignProductDetailIds.get(i), i, supplierId);
            }
        } else if (tableRow < assignProductDetailRow) {
            for (int i = 0; i < assignProductDetailRow; i++) {
                if (i < tableRow) {
                    updateAssignProductDetail(assignProductDetailIds.get(i), i, supplierId);
                } else {
                    deleteAssignProductRow(assignProductDetailIds.get(i));
                }
            }
        } else if (tableRow > assignProductDetailRow) {
            for (int i = 0; i < tableRow; i++) {
                if (i >= assignProductDetailRow) {
                    // Restarts the id sequence just before inserting, so the new ids continue
                    // after the highest present.
                    updateAssignProductAutoIncrementId();
                    save(supplierId, i);
                    // save inserts every remaining checked row from index i onward, so the loop
                    // stops here.
                    return;
                }
                updateAssignProductDetail(assignProductDetailIds.get(i), i, supplierId);
            }
        }
    }

    /**
     * Reads the table's current maximum id and restarts the column there plus one; a maximum of 12
     * gives RESTART WITH 13. The statement's connection is closed after the update.
     */
    private void updateAssignProductAutoIncrementId() {
        try {
            SQL sql = new SQL(model);
            int id = sql.getModuleMaxId("tbl_supplier_product") + 1;
            PreparedStatement ps = dbCon.prepareStatement("ALTER TABLE tbl_supplier_product ALTER COLUMN id RESTART WITH "
                    + id);
            ps.executeUpdate();
            ps.getConnection().close();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void deleteAssignProductRow(int id) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_supplier_product WHERE id = " + id);
            ps.executeUpdate();
            ps.getConnection().close();

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Index i points into the checked-only list from getNoOfTableRow, which is rebuilt on every
     * call. The existing link row keeps its id but gets the supplier and the product of the i-th
     * checked row.
     */
    private void updateAssignProductDetail(int id, int i, int supplierId) {
        try {
            ObservableList<AssignProductInsertModel> sel = getNoOfTableRow().getValue();
            AssignProductInsertModel model = sel.get(i);
            if (model.getChboxSelectAll().isSelected()) {
                PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_supplier_product SET supplier_id=?, product_id=? WHERE id=?");
                ps.setInt(1, supplierId);
                ps.setInt(2, model.getId());
                ps.setInt(3, id);
                ps.executeUpdate();
                ps.getConnection().close();
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns the ids in whatever order the database gives them, since there is no ORDER BY. The
     * list is empty when the supplier has no links or the query fails.
     */
    private ArrayList<Integer> getAssignProductIds(int supplierId) {
        ArrayList<Integer> list = new ArrayList<>();
        try (java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT id FROM tbl_supplier_product WHERE supplier_id = " + supplierId + "");
            while (rs.next()) {
                list.add(rs.getInt("id"));
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * The key is true when the count in the value is above zero; an empty productList gives
     * (false, 0).
     */
    private Pair<Boolean, Integer> isSelectProduct() {
        ObservableList<AssignProductInsertModel> list = productList;
        int selectProduct = 0;
        for (AssignProductInsertModel model : list) {
            if (model.getChboxSelectAll().isSelected()) {
                selectProduct++;
            }
        }
        if (selectProduct > 0) {
            return new Pair<>(true, selectProduct);
        }
        return new Pair<>(false, selectProduct);
    }

    /**
     * Adds one insert per checked row from startFrom to the end. With five checked rows and
     * startFrom 3, indexes 3 and 4 are inserted. clearForm runs afterward even if the batch failed
     * and was logged.
     */
    private void save(int supplierId, int startFrom) {
        try {
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_supplier_product (supplier_id, product_id) VALUES (?,?)");
            ObservableList<AssignProductInsertModel> sel = getNoOfTableRow().getValue();
            int rows = getNoOfTableRow().getKey();
            for (int j = startFrom; j < rows; j++) {
                AssignProductInsertModel model = sel.get(j);
                if (model.getChboxSelectAll().isSelected()) {
                    ps.setInt(1, supplierId);
                    ps.setInt(2, model.getId());
                    ps.addBatch();
                }
            }
            ps.executeBatch();
            ps.getConnection().close();

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        clearForm();
    }

    /**
     * The key is the number of checked rows, and the value holds copies of those rows in
     * productList order. Each copy shares the original check box, so its checked state stays live.
     */
    private Pair<Integer, ObservableList<AssignProductInsertModel>> getNoOfTableRow() {
        int row = 0;
        ObservableList<AssignProductInsertModel> sel = FXCollections.observableArrayList();
        ObservableList<AssignProductInsertModel> tableRow = productList;
        for (AssignProductInsertModel model : tableRow) {
            if (model.getChboxSelectAll().isSelected()) {
                row++;
                sel.add(new AssignProductInsertModel(model.getSrNo(), model.getId(), model.getBarcode(), model.getProductName(),
                        model.getCompanyName(), model.getCategory(), model.getSubCategory(), model.getChboxSelectAll()));
            }
        }
        return new Pair<>(row, sel);
    }

    /**
     * Returns false when the id is already in the productId list, true otherwise. The Integer from
     * the list unboxes, so values are compared rather than references.
     */
    private boolean compareProductId(int productId) {
        boolean status = true;
        for (int i = 0; i < this.productId.size(); i++) {
            if (this.productId.get(i) == productId) {
                return false;
            }
        }
        return status;
    }

    /**
     * supplierId is zeroed before refresh, so the reload looks up links for supplier 0 when
     * setting which boxes start checked. Unchecking select-all afterwards fires its listener only
     * if it was checked.
     */
    private void clearForm() {
        supplierId = 0;
        lblHeader.setText(hTrans.trans("assign_products"));
        productList = null;
        refresh();
        chboxSelectAll.setSelected(false);
    }
}
