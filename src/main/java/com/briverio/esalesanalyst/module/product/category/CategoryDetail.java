/*
 * Builds a screen that shows product categories and sub-categories in two filterable tables, each
 * with its own add, edit, delete, refresh and hide/show buttons. The constructor creates the
 * helpers, then initUI lays out both sections, applies user permissions and calls load, which
 * wires the buttons and hands off to otherVariableAction to fill the tables, bind the columns and
 * attach the filter listeners and autocomplete popups. Add and edit stack a CategoryInsert or
 * SubCategoryInsert form over the root StackPane, with the shared back pane made visible behind
 * it. Delete looks for products that still point at the row, then asks for remarks and a
 * confirmation before removing it. Each refresh re-queries the database through the filter field
 * and tries to keep the previously selected row index.
 */
package com.briverio.esalesanalyst.module.product.category;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.LineNumbersCellFactory;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.table.TableSettingsManager;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.delete.DeleteRemarksInsert;
import com.briverio.esalesanalyst.module.product.category.sub.SubCategoryInsert;
import com.briverio.esalesanalyst.module.product.category.sub.SubCategoryModel;
import com.briverio.esalesanalyst.setting.Setting;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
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

public class CategoryDetail {

    /**
     * Root of the screen, used as a stack: the main layout and the back pane first, then any
     * overlay form added on top of them.
     */
    private final StackPane view;
    /**
     * pane is the back pane shown while an overlay form is open. vbxMain holds both sections side
     * by side on desktop; otherwise it is rebuilt as an HBox or a VBox whenever the orientation
     * changes.
     */
    private Pane pane, vbxMain;
    private VBox vbxCategory;
    public Label lblHeader;
    //Category Variable
    private JFXButton btnAdd, btnEdit, btnDelete, btnRefreshCategory, btnHideShowCategory;
    private JFXTextField txtCategory;
    private TableView<CategoryModel> tblCategory;
    private TableColumn<CategoryModel, Integer> clmSerialCategory;
    private TableColumn<CategoryModel, String> clmCategoryName;
    private TableColumn<CategoryModel, Double> clmFlatDiscountPer;
    private TableColumn<CategoryModel, String> clmDescriptionCategory;
    //Sub Category Variable
    public Label lblHeaderSubCategory;
    private JFXButton btnAddSubCategory, btnEditSubCategory, btnDeleteSubCategory, btnRefreshSubCategory, btnHideShowSubCategory;
    private JFXTextField txtSubCategory;
    private TableView<SubCategoryModel> tblSubCategory;
    private TableColumn<SubCategoryModel, Integer> clmSerialSubCategory;
    private TableColumn<SubCategoryModel, String> clmSubCategory;
    private TableColumn<SubCategoryModel, String> clmDescriptionSubCategory;
    /**
     * Autocomplete popups for the two filter fields. Each autofill call replaces its popup, and
     * the popup is set back to null when its field is no longer showing.
     */
    private JFXAutoCompletePopup<String> categoryAutoList, subCategoryAutoList;
    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    /**
     * The helpers are all built from the shared model before initUI runs, because initUI and the
     * handlers it wires use hTrans, hView, alerts and dbCon straight away.
     */
    public CategoryDetail(Model model) {
        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new DbConnection(model);
        this.view = new StackPane();
        initUI(view);
    }

    private void initUI(StackPane view) {
        view.getStyleClass().add("form-root");

        vbxCategory = new VBox();
        vbxCategory.getStyleClass().add("field-spacing");
        HBox.setHgrow(vbxCategory, Priority.ALWAYS);
        VBox vbxHeader = new VBox();
        vbxHeader.getStyleClass().add("header-category");
        lblHeader = new Label(hTrans.trans("categories"));
        HBox hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        btnAdd = new JFXButton(hTrans.trans("add"));
        btnEdit = new JFXButton(hTrans.trans("edit"));
        btnDelete = new JFXButton(hTrans.trans("delete"));
        btnRefreshCategory = new JFXButton(hTrans.trans("refresh"));
        // The up arrow marks the filter row as expanded; the hide/show handler swaps it with a
        // down arrow when it collapses that row.
        btnHideShowCategory = new JFXButton("˄");
        hbxRight.getChildren().addAll(btnAdd, btnEdit, btnDelete, btnRefreshCategory, btnHideShowCategory);
        vbxHeader.getChildren().addAll(lblHeader, hbxRight);
        HBox content = new HBox();
        content.getStyleClass().add("hbx-content");
        txtCategory = new JFXTextField();
        txtCategory.setPromptText(hTrans.trans("category_name"));
        txtCategory.setId("category");
        content.getChildren().addAll(txtCategory);
        tblCategory = new TableView<>();
        tblCategory.setPrefWidth(1500);
        tblCategory.setTableMenuButtonVisible(true);
        tblCategory.setPlaceholder(new Label(hTrans.trans("no_content")));
        VBox.setVgrow(tblCategory, Priority.ALWAYS);
        
        clmSerialCategory = new TableColumn<>(hTrans.trans("serial"));
        clmCategoryName = new TableColumn<>(hTrans.trans("category_name"));
        clmFlatDiscountPer = new TableColumn<>(hTrans.trans("flat_discount_in_per"));
        clmDescriptionCategory = new TableColumn<>(hTrans.trans("description"));
        
        // Registers the category table with the settings manager under the key "tblCategory". The
        // first list holds every column; the second holds only the name and description columns.
        new TableSettingsManager(model).initialize(
            tblCategory, "tblCategory", 
            Arrays.asList(clmSerialCategory, clmCategoryName, clmFlatDiscountPer, clmDescriptionCategory),
            Arrays.asList(clmCategoryName, clmDescriptionCategory)
        );
        vbxCategory.getChildren().addAll(vbxHeader, content, tblCategory);

        VBox vbxSubCategory = new VBox();
        vbxSubCategory.getStyleClass().add("field-spacing");
        HBox.setHgrow(vbxSubCategory, Priority.ALWAYS);
        VBox vbxSubCategoryHeader = new VBox();
        vbxSubCategoryHeader.getStyleClass().add("header-category");
        lblHeaderSubCategory = new Label(hTrans.trans("sub_categories"));
        HBox hbxRights = new HBox();
        hbxRights.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRights, Priority.ALWAYS);
        btnAddSubCategory = new JFXButton(hTrans.trans("add"));
        btnEditSubCategory = new JFXButton(hTrans.trans("edit"));
        btnDeleteSubCategory = new JFXButton(hTrans.trans("delete"));
        btnRefreshSubCategory = new JFXButton(hTrans.trans("refresh"));
        btnHideShowSubCategory = new JFXButton("˄");
        hbxRights.getChildren().addAll(btnAddSubCategory, btnEditSubCategory, btnDeleteSubCategory, btnRefreshSubCategory, btnHideShowSubCategory);
        vbxSubCategoryHeader.getChildren().addAll(lblHeaderSubCategory, hbxRights);
        HBox hbxContents = new HBox();
        hbxContents.getStyleClass().add("hbx-content");
        txtSubCategory = new JFXTextField();
        txtSubCategory.setPromptText(hTrans.trans("sub_category_name"));
        // Both filter fields get the same id, so any style rule or lookup by this id matches both
        // of them.
        txtSubCategory.setId("category");
        hbxContents.getChildren().addAll(txtSubCategory);
        tblSubCategory = new TableView<>();
        tblSubCategory.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblSubCategory.setPrefWidth(1500);
        tblSubCategory.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblSubCategory, Priority.ALWAYS);
        
        clmSerialSubCategory = new TableColumn<>(hTrans.trans("serial"));
        clmSubCategory = new TableColumn<>(hTrans.trans("sub_category_name"));
        clmDescriptionSubCategory = new TableColumn<>(hTrans.trans("description"));
        
        new TableSettingsManager(model).initialize(
            tblSubCategory, "tblSubCategory", 
            Arrays.asList(clmSerialSubCategory, clmSubCategory, clmDescriptionSubCategory),
            Arrays.asList(clmSubCategory, clmDescriptionSubCategory)
        );
        vbxSubCategory.getChildren().addAll(vbxSubCategoryHeader, hbxContents, tblSubCategory);

        // The back pane starts hidden and is only shown while an add, edit or delete-remarks form
        // is open on top of the screen.
        pane = new Pane();
        pane.getStyleClass().add("back-pane");
        pane.setVisible(false);
        
        // On desktop the hide/show buttons are hidden, and binding managed to visible removes them
        // from the layout so they take no space in the button bar.
        if (Setting.DESKTOP_RUN()) {
            btnHideShowCategory.setVisible(false);
            btnHideShowCategory.managedProperty().bind(btnHideShowCategory.visibleProperty());
            btnHideShowSubCategory.setVisible(false);
            btnHideShowSubCategory.managedProperty().bind(btnHideShowSubCategory.visibleProperty());
            
            vbxMain = new HBox();
            vbxMain.getStyleClass().add("view-form");

            // Only the Urdu language gets a different style class on the sub-category button bar;
            // the other branch adds the same class the bar already received when it was created.
            if ("Urdu".equals(model.getLanguageName())) {
                hbxRights.getStyleClass().add("hbxCategoryRight-ur");
            } else {
                hbxRights.getStyleClass().add("hbxRight");
            }
            
            HBox.setHgrow(vbxMain, Priority.ALWAYS);
            vbxMain.getChildren().addAll(vbxCategory, vbxSubCategory);

            view.getChildren().addAll(vbxMain, pane);
        } else {
            // Each callback clears the root and rebuilds vbxMain, the first as an HBox and the
            // second as a VBox, then re-adds the same two section boxes and the back pane. The
            // back pane is added after the layout so it sits above it.
            PlatformSpecific.runOnOrientationChanged(
                () -> {
                    view.getChildren().clear();
                    vbxMain = new HBox();
                    vbxMain.getStyleClass().add("view-form");
                    vbxMain.getChildren().addAll(vbxCategory, vbxSubCategory);
                    view.getChildren().addAll(vbxMain, pane);
                },
                () -> {
                    view.getChildren().clear();
                    vbxMain = new VBox();
                    vbxMain.getStyleClass().add("view-form");
                    vbxMain.getChildren().addAll(vbxCategory, vbxSubCategory);
                    view.getChildren().addAll(vbxMain, pane);
                }
            );
        }
        
        // Applies the user's permissions to the category section: its filter row, table and
        // buttons, with null in the slot between delete and refresh. The sub-category section
        // below takes the same arguments in the same order.
        hView.getUserPermissions(view, content, tblCategory,
            btnAdd, btnEdit, btnDelete, null, btnRefreshCategory,
            7
        );
        hView.getUserPermissions(view, hbxContents, tblSubCategory,
            btnAddSubCategory, btnEditSubCategory, btnDeleteSubCategory, null, btnRefreshSubCategory,
            7
        );

        // Action Button Event
        load();
        btnHideShowCategory.setOnAction((event) -> {
            // Binding managed to visible lets the hidden filter row give up its space. For
            // example, the first click hides the row and shows "˅", and the next click shows it
            // again and restores "˄".
            content.managedProperty().bind(content.visibleProperty());
            if (content.isVisible()) {
                content.setVisible(false);
                btnHideShowCategory.setText("˅");
            } else {
                content.setVisible(true);
                btnHideShowCategory.setText("˄");
            }
        });
        btnHideShowSubCategory.setOnAction((event) -> {
            hbxContents.managedProperty().bind(hbxContents.visibleProperty());
            if (hbxContents.isVisible()) {
                hbxContents.setVisible(false);
                btnHideShowSubCategory.setText("˅");
            } else {
                hbxContents.setVisible(true);
                btnHideShowSubCategory.setText("˄");
            }
        });
    }
    
    private void load() {
        btnAdd.setOnAction((t) -> {
            // The back pane is shown before the form is added; the form is added last among the
            // root's children, so it is drawn above the back pane.
            pane.setVisible(true);
            CategoryInsert category = new CategoryInsert(model);
            view.getChildren().add(category.getView());
            category.txtProductCategory.requestFocus();
            // The form is given the root it was added to and the back pane behind it.
            category.root = this.view;
            category.pane = this.pane;
            category.hbxRight.setVisible(true);
            // Registers this section's refresh button with the model, so the button that is
            // registered always belongs to the form that was opened last.
            model.setBtnRefresh(btnRefreshCategory);
        });
        // Same flow as adding a category, except that nothing here asks for focus on the new form.
        btnAddSubCategory.setOnAction((t) -> {
            pane.setVisible(true);
            SubCategoryInsert sub_Category = new SubCategoryInsert(model);
            view.getChildren().add(sub_Category.getView());
            sub_Category.root = this.view;
            sub_Category.pane = this.pane;
            sub_Category.hbxRight.setVisible(true);
            model.setBtnRefresh(btnRefreshSubCategory);
        });
        btnDelete.setOnAction(this::deleteProductCategory);
        btnEdit.setOnAction((t) -> {
            editProductCategory();
        });
        btnDeleteSubCategory.setOnAction(this::deleteProductSubCategory);
        btnEditSubCategory.setOnAction((t) -> {
            editProductSubCategory();
        });
        // Reloads the table, then rebuilds the autocomplete list so that names added or changed
        // since the last load appear as suggestions.
        btnRefreshCategory.setOnAction((t) -> {
            refreshCategory();
            categoryAutoFill();
        });
        btnRefreshSubCategory.setOnAction((t) -> {
            refreshSubCategory();
            subCategoryAutoFill();
        });
        hView.buttonShortcut(null, null, null, null, null, null);
        // Runs after every handler is set, so the first data load happens once all the buttons are
        // already wired.
        otherVariableAction();
    }
    
    public StackPane getView() {
        return view;
    }
//this method is used for Category

    private void deleteProductCategory(Event event) {
        // The single selected item is used only to check that a row is selected. The loop below
        // works on the whole selection, which is empty when nothing is selected, so the loop then
        // does no work.
        CategoryModel selectedModel = tblCategory.getSelectionModel().getSelectedItem();
        ObservableList<CategoryModel> selected = tblCategory.getSelectionModel().getSelectedItems();
        if (selectedModel == null) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("no_row_selected"));
        }
        
        // Each selected row is checked and handled on its own, with its own connection. The loop
        // variable shadows the Model field, so this.model is used wherever the helpers need the
        // Model.
        for (CategoryModel model : selected) {
            try (Connection con = dbCon.getConnection()) {
                String categoryId = String.valueOf(model.getId());
                // Finds any product whose category column holds this category's id. A single
                // matching row is enough to block the deletion and show an error.
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_product WHERE category='" + categoryId + "'");
                if (rs.next()) {
                    alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("delete_product_against_category"));
                } else {
                    // When no product refers to the category, a remarks form opens over the back
                    // pane. With several rows selected, each deletable row opens its own form.
                    pane.setVisible(true);
                    DeleteRemarksInsert remarksController = new DeleteRemarksInsert(this.model);
                    view.getChildren().add(remarksController.getView());
                    remarksController.details = "Product Category";
                    remarksController.root = this.view;
                    remarksController.pane = this.pane;
                    // Save checks the remarks first. An empty remarks field shows an error and
                    // deletes nothing, and a declined confirmation also deletes nothing. Only a
                    // confirmed save stores the remarks and then deletes the row by its id.
                    remarksController.btnSave.setOnAction((ActionEvent actionEvent) -> {
                        if (remarksController.txtRemarks.getText().isEmpty()) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("must_remarks"));
                        } else if (alerts.showConfirmationAlert(hTrans.trans("a_title_conformation"), hTrans.trans("delete_conformation"), event::consume)) {
                            remarksController.savedDetails();
                            try {
                                int id = model.getId();
                                PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_category WHERE id=?");
                                ps.setInt(1, id);
                                ps.executeUpdate();
                                // The prepared statement is not in a try-with-resources block, so
                                // the connection it came from is closed here by hand after the
                                // update.
                                ps.getConnection().close();
                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                            // Adjusts the selection before the refresh. For example, with 5 rows
                            // and the last row (index 4) selected, the index drops to 3. For any
                            // other row the index stays the same, so after the refresh it points
                            // at the row that followed the deleted one.
                            int selRow = tblCategory.getSelectionModel().getSelectedIndex();

                            if (tblCategory.getSelectionModel().getSelectedIndex() == tblCategory.getItems().size() - 1) {
                                selRow--;
                            }
                            tblCategory.getSelectionModel().select(selRow);
                            // Removes the remarks form from the root, hides the back pane, and
                            // then reloads the table from the database.
                            remarksController.root.getChildren().remove(remarksController.view);
                            remarksController.pane.setVisible(false);
                            refreshCategory();
                        }
                    });
                }
            } catch (SQLException ex) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
    
    private void refreshCategory() {
        ObservableList<CategoryModel> list_Product_Category = FXCollections.observableArrayList();
        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {
            // The LIKE pattern comes from SQL.getLString applied to the filter field and is joined
            // between the WHERE clause and ORDER BY, so rows always come back in id order.
            String query = "SELECT id, category_name, flat_discount_per, description FROM tbl_category WHERE category_name LIKE"
                + sql.getLString(txtCategory) + "ORDER BY id";
            ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {
                int id = rs.getInt("id");
                String getCategory = rs.getString("category_name");
                double flatDiscountPer = rs.getDouble("flat_discount_per");
                String description = rs.getString("description");
                CategoryModel categoryModel = new CategoryModel(id, getCategory, flatDiscountPer, description);
                list_Product_Category.add(categoryModel);
            }
            rs.close();
            Func fn = new Func(model);
            // The selected index is read before setItems, because installing a new items list
            // clears the table's selection. selectTableRow then reapplies the old index to the new
            // rows.
            int tableRow = tblCategory.getSelectionModel().getSelectedIndex();
            tblCategory.setItems(list_Product_Category);
            fn.selectTableRow(tblCategory, tableRow);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    private void cellFactory() {
        // The serial column gets a cell factory rather than a value factory, so it shows the row
        // number and not a model value.
        clmSerialCategory.setCellFactory(new LineNumbersCellFactory<>());
        // PropertyValueFactory finds values by property name through reflection, so these strings
        // must match the getters or property methods on CategoryModel and SubCategoryModel. A name
        // that does not match leaves that column blank.
        clmCategoryName.setCellValueFactory(new PropertyValueFactory("categoryName"));
        clmFlatDiscountPer.setCellValueFactory(new PropertyValueFactory("flatDiscountPer"));
        clmDescriptionCategory.setCellValueFactory(new PropertyValueFactory("description"));
        clmSerialSubCategory.setCellFactory(new LineNumbersCellFactory<>());
        clmSubCategory.setCellValueFactory(new PropertyValueFactory("subCategory"));
        clmDescriptionSubCategory.setCellValueFactory(new PropertyValueFactory("description"));
    }
    
    /**
     * With no selection it shows an error. Otherwise it opens one pre-filled CategoryInsert form
     * per selected row, each stacked on the root above the back pane.
     */
    private void editProductCategory() {
        Formatter formatter = new Formatter();
        CategoryModel sel = tblCategory.getSelectionModel().getSelectedItem();
        if (sel == null) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("no_row_selected"));
        } else {
            ObservableList<CategoryModel> selected = tblCategory.getSelectionModel().getSelectedItems();
            for (CategoryModel model : selected) {
                pane.setVisible(true);
                CategoryInsert controller = new CategoryInsert(this.model);
                view.getChildren().add(controller.getView());
                controller.root = view;
                controller.pane = this.pane;
                controller.txtProductCategory.requestFocus();
                controller.txtProductCategory.setText(model.getCategoryName());
                // The flat discount is formatted through Formatter.getAmtVal and written into the
                // field as plain text.
                controller.txtFlatDiscountInPer.setText(formatter.getAmtVal(model.getFlatDiscountPer()).toPlainString());
                controller.txtDescription.setText(model.getDescription());
                controller.hbxRight.setVisible(true);
                // Setting ID and IsEdit tells the form which row it is editing, instead of
                // creating a new row.
                controller.ID = model.getId();
                controller.IsEdit = true;
                controller.lblTitle.setText(hTrans.trans("edit_category_detail"));
                this.model.setBtnRefresh(btnRefreshCategory);
            }
        }
    }
    
    private void categoryAutoFill() {
        SQL sql = new SQL(model);
        // Any previous popup has its suggestions cleared and is dropped before a new popup is
        // made, so repeated refreshes do not pile up old suggestion lists.
        if (categoryAutoList != null) {
            categoryAutoList.getSuggestions().clear();
            categoryAutoList = null;
        }
        categoryAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            // Suggestions are built from every category name, whatever is currently typed in the
            // filter field.
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT category_name FROM tbl_category");
            while (rs.next()) {
                list.add(rs.getString("category_name"));
            }
            // Attaches the list and popup to the filter field, with refreshCategory passed in as
            // the callback.
            sql.setAutoList(txtCategory, list, categoryAutoList, this::refreshCategory);
            // Once the field stops being part of a showing scene, the popup reference is set to
            // null.
            TreeShowing.treeShowing(txtCategory).addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
                if (!newValue) {
                    categoryAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
//this method is used for sub_category

    private void deleteProductSubCategory(Event event) {
        SubCategoryModel selectedModel = tblSubCategory.getSelectionModel().getSelectedItem();
        ObservableList<SubCategoryModel> selected = tblSubCategory.getSelectionModel().getSelectedItems();
        if (selectedModel == null) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("no_row_selected"));
        } else {
            for (SubCategoryModel model : selected) {
                try (Connection con = dbCon.getConnection()) {
                    String subCategoryId = String.valueOf(model.getId());
                    // Any product whose sub_category column holds this id blocks the deletion.
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_product WHERE sub_category='" + subCategoryId + "'");
                    if (rs.next()) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("delete_product_against_subcategory"));
                    } else {
                        DeleteRemarksInsert remarksController = new DeleteRemarksInsert(this.model);
                        view.getChildren().add(remarksController.getView());
                        // The remarks details label is the same text that the category deletion
                        // uses. The back pane is shown here after the form is added; both are
                        // already children of the root, so the form still sits above the pane.
                        remarksController.details = "Product Category";
                        pane.setVisible(true);
                        remarksController.root = this.view;
                        remarksController.pane = this.pane;
                        remarksController.btnSave.setOnAction((ActionEvent actionEvent) -> {
                            if (remarksController.txtRemarks.getText().isEmpty()) {
                                alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("must_remarks"));
                            } else if (alerts.showConfirmationAlert(hTrans.trans("a_title_conformation"), hTrans.trans("delete_conformation"), event::consume)) {
                                remarksController.savedDetails();
                                try {
                                    int id = model.getId();
                                    PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_sub_category WHERE id=?");
                                    ps.setInt(1, id);
                                    ps.executeUpdate();
                                    ps.getConnection().close();
                                } catch (SQLException ex) {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                                // Same selection step as in category deletion: with the last row
                                // selected, the index moves up by one before the reload.
                                int selRow = tblSubCategory.getSelectionModel().getSelectedIndex();
                                if (tblSubCategory.getSelectionModel().getSelectedIndex() == tblSubCategory.getItems().size() - 1) {
                                    selRow--;
                                }
                                tblSubCategory.getSelectionModel().select(selRow);
                                remarksController.root.getChildren().remove(remarksController.view);
                                remarksController.pane.setVisible(false);
                                refreshSubCategory();
                            }
                        });
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }
    
    private void refreshSubCategory() {
        ObservableList<SubCategoryModel> list_Product_sub_Category = FXCollections.observableArrayList();
        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {
            // Sub-category rows are filtered on the name column and ordered by id, using the same
            // pattern fragment from getLString applied to the sub-category field.
            String query = "SELECT id, name, description FROM tbl_sub_category WHERE name LIKE"
                + sql.getLString(txtSubCategory) + "ORDER BY id";
            ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {
                int id = rs.getInt("id");
                String getCategory = rs.getString("name");
                String description = rs.getString("description");
                SubCategoryModel subCategoryModel = new SubCategoryModel(id, getCategory, description);
                list_Product_sub_Category.add(subCategoryModel);
            }
            rs.close();
            Func fn = new Func(model);
            // The index is saved before setItems clears the selection, then reapplied to the new
            // rows.
            int tableRow = tblSubCategory.getSelectionModel().getSelectedIndex();
            tblSubCategory.setItems(list_Product_sub_Category);
            fn.selectTableRow(tblSubCategory, tableRow);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Opens one SubCategoryInsert form per selected row. This form has no discount field, and the
     * name goes into the field called txtProductCategory.
     */
    private void editProductSubCategory() {
        SubCategoryModel selectedModel = tblSubCategory.getSelectionModel().getSelectedItem();
        if (selectedModel == null) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("no_row_selected"));
        } else {
            ObservableList<SubCategoryModel> selected = tblSubCategory.getSelectionModel().getSelectedItems();
            for (SubCategoryModel model : selected) {
                pane.setVisible(true);
                SubCategoryInsert controller = new SubCategoryInsert(this.model);
                view.getChildren().add(controller.getView());
                controller.root = this.view;
                controller.pane = this.pane;
                controller.txtProductCategory.requestFocus();
                controller.txtProductCategory.setText(model.getSubCategory());
                controller.txtDescription.setText(model.getDescription());
                controller.hbxRight.setVisible(true);
                controller.ID = model.getId();
                controller.IsEdit = true;
                // Marks the form as editing the row with this id and changes its title to the edit
                // heading.
                controller.lblTitle.setText(hTrans.trans("edit_subcategory_detail"));
                this.model.setBtnRefresh(btnRefreshSubCategory);
            }
        }
    }
    
    private void subCategoryAutoFill() {
        SQL sql = new SQL(model);
        // Drops the old popup and its suggestions before building a new one from every
        // sub-category name.
        if (subCategoryAutoList != null) {
            subCategoryAutoList.getSuggestions().clear();
            subCategoryAutoList = null;
        }
        subCategoryAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT name FROM tbl_sub_category");
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            sql.setAutoList(txtSubCategory, list, subCategoryAutoList, this::refreshSubCategory);
            // Once the sub-category field is no longer showing, the popup reference is set to
            // null.
            TreeShowing.treeShowing(txtSubCategory).addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
                if (!newValue) {
                    subCategoryAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    private void otherVariableAction() {
        // Fills both tables before the column factories are set; the rows appear in the columns
        // once the factories are in place right after.
        refreshCategory();
        refreshSubCategory();
        cellFactory();
        // Each change to the filter text runs a new database query and rebuilds the table, so
        // typing filters the rows live.
        txtCategory.textProperty().addListener((observable) -> {
            refreshCategory();
        });
        txtSubCategory.textProperty().addListener((observable) -> {
            refreshSubCategory();
        });
        // The autocomplete popups are built last, once both filter fields and their listeners are
        // in place.
        categoryAutoFill();
        subCategoryAutoFill();
    }
}
