/*
 * Builds a JavaFX screen that lists rows of tbl_category and tbl_sub_category in two panels, each
 * with a filter text field, a table and add, edit, delete and refresh buttons. The constructor
 * creates the helpers and calls initUI, which builds the node tree and ends by calling load; load
 * wires the buttons and, through otherVariableAction, fills both tables, sets cell factories, adds
 * filter listeners and loads the autocomplete lists. Add and edit push an insert form onto the
 * root StackPane above a semi-transparent dimmer pane, handing the form that root and pane and
 * giving the model the refresh button of the matching panel. Delete first checks tbl_product for
 * references, then opens a remarks form whose save handler confirms, records the remarks, deletes
 * the row, moves the selection and reloads the table.
 */
package com.briverio.esalesanalyst.module.category;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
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
import com.briverio.esalesanalyst.module.category.sub.SubCategoryInsert;
import com.briverio.esalesanalyst.module.category.sub.SubCategoryModel;
import com.briverio.esalesanalyst.module.delete.DeleteRemarksInsert;
import com.briverio.esalesanalyst.setting.Setting;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.Observable;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.Event;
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

/**
 * Everything it shows lives under the StackPane returned by getView; overlays opened by its
 * buttons are added to that same StackPane and sit above the main layout.
 */
public class CategoryDetail {

    /**
     * Root node, created inside the constructor call to initUI so the final field is set before
     * initUI runs; its children are the main container, the dimmer pane and any open overlay, in
     * that order.
     */
    private final StackPane view;
    /**
     * Dimmer drawn over the main layout, black at 0.30 opacity and hidden until a form is opened;
     * add, edit and delete make it visible and the delete flow hides it again when the form
     * closes.
     */
    private Pane pane;
    /**
     * Typed as Pane because it holds either an HBox or a VBox depending on platform and, off the
     * desktop, on the orientation callbacks that replace it.
     */
    private Pane vbxMain;
    private VBox vbxCategory;
    private VBox vbxSubCategory;
    private VBox vbxHeader;
    /**
     * Header of the sub-category panel; it is a VBox holding lblHeaderSub and the sub-category
     * button bar hbxRights.
     */
    private VBox hbxHeader;
    private HBox content;
    private HBox contents;
    private JFXTextField txtCategory;
    private JFXTextField txtSubCategory;
    /**
     * Both header labels are public, unlike the other controls; their text comes from the
     * translation keys categories and sub_categories.
     */
    public Label lblHeader;
    public Label lblHeaderSub;
    private HBox hbxRight;
    private HBox hbxRights;
    private JFXButton btnEdit;
    private JFXButton btnAdd;
    private JFXButton btnDelete;
    private JFXButton btnRefreshCategory;
    private JFXButton btnEditSubCategory;
    private JFXButton btnAddSubCategory;
    private JFXButton btnDeleteSubCategory;
    private JFXButton btnRefreshSubCategory;
    private TableView<CategoryModel> tblCategory;
    private TableColumn clmSerialCategory;
    private TableColumn clmCategoryName;
    private TableColumn clmDescriptionCategory;
    private TableView<SubCategoryModel> tblSubCategory;
    private TableColumn clmSerialSubCategory;
    private TableColumn clmSubCategory;
    private TableColumn clmDescriptionSubCategory;

    /**
     * One autocomplete popup per filter field; they are final and reused, and categoryAutoFill and
     * subCategoryAutoFill refill them through sql.setAutoList.
     */
    private final JFXAutoCompletePopup<String> categoryAutoList = new JFXAutoCompletePopup<>();
    private final JFXAutoCompletePopup<String> subCategoryAutoList = new JFXAutoCompletePopup<>();

    private Model model;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    /**
     * The helpers are built from the model before initUI because initUI calls hTrans and hView
     * right away and, through load, dbCon.
     */
    public CategoryDetail(final Model model) {

        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new Connection(model);
        initUI(view = new StackPane());

    }

    private void initUI(StackPane view) {

        //Forming Components
        pane = new Pane();
        // On desktop the two panels sit side by side in an HBox with the contents style; otherwise
        // they are stacked in a VBox with the view-form style.
        if (Setting.DESKTOP_RUN) {
            vbxMain = new HBox(10);
            vbxMain.getStyleClass().add("contents");
        } else {
            vbxMain = new VBox(10);
            vbxMain.getStyleClass().add("view-form");
        }
        vbxCategory = new VBox(10);
        vbxSubCategory = new VBox(10);
        vbxHeader = new VBox();
        hbxHeader = new VBox();
        content = new HBox();
        contents = new HBox();
        txtCategory = new JFXTextField();
        // Both filter fields get the same id, category, so any stylesheet rule for that id applies
        // to both.
        txtCategory.setId("category");
        txtSubCategory = new JFXTextField();
        txtSubCategory.setId("category");
        hbxRight = new HBox();
        hbxRights = new HBox();
        tblCategory = new TableView<>();
        tblSubCategory = new TableView<>();
        lblHeader = new Label(hTrans.trans("categories"));
        lblHeaderSub = new Label(hTrans.trans("sub_categories"));
        btnEdit = new JFXButton(hTrans.trans("edit"));
        btnAdd = new JFXButton(hTrans.trans("add"));
        btnDelete = new JFXButton(hTrans.trans("delete"));
        btnEditSubCategory = new JFXButton(hTrans.trans("edit"));
        btnAddSubCategory = new JFXButton(hTrans.trans("add"));
        btnDeleteSubCategory = new JFXButton(hTrans.trans("delete"));
        btnRefreshCategory = new JFXButton(hTrans.trans("refresh"));
        btnRefreshSubCategory = new JFXButton(hTrans.trans("refresh"));

        clmSerialCategory = new TableColumn(hTrans.trans("serial"));
        clmCategoryName = new TableColumn(hTrans.trans("category_name"));
        clmDescriptionCategory = new TableColumn(hTrans.trans("description"));
        clmSerialSubCategory = new TableColumn(hTrans.trans("serial"));
        clmSubCategory = new TableColumn(hTrans.trans("sub_category_name"));
        clmDescriptionSubCategory = new TableColumn(hTrans.trans("description"));

        txtCategory.setPromptText(hTrans.trans("category_name"));
        txtSubCategory.setPromptText(hTrans.trans("sub_category_name"));

        tblCategory.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblSubCategory.setPlaceholder(new Label(hTrans.trans("no_content")));

        //Edit Components
        view.setStyle("-fx-background-color: #DBE0E7");
        // The dimmer is styled here but only made visible by the button handlers.
        pane.setStyle("-fx-background-color: black; -fx-opacity: 0.30");
        pane.setVisible(false);

        HBox.setHgrow(vbxCategory, Priority.ALWAYS);
        HBox.setHgrow(vbxSubCategory, Priority.ALWAYS);
        content.getStyleClass().add("hbx-content");
        contents.getStyleClass().add("hbx-content");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        lblHeaderSub.setAlignment(Pos.CENTER_LEFT);
        lblHeaderSub.setMaxWidth(Double.POSITIVE_INFINITY);
        HBox.setHgrow(lblHeaderSub, Priority.ALWAYS);

        // The table menu button lets the user show or hide columns; a preferred width of 1500 plus
        // vertical grow makes the table take the free space of its panel.
        tblCategory.setTableMenuButtonVisible(true);
        tblCategory.setPrefWidth(1500);
        VBox.setVgrow(tblCategory, Priority.ALWAYS);

        tblSubCategory.setTableMenuButtonVisible(true);
        tblSubCategory.setPrefWidth(1500);
        VBox.setVgrow(tblSubCategory, Priority.ALWAYS);

        if (Setting.DESKTOP_RUN) {

            // Urdu gets its own -ur style classes for both headers and both button bars; every
            // other language uses header-category and hbxRight.
            if ("Urdu".equals(model.getLanguageName())) {
                vbxHeader.getStyleClass().add("header-ur");
                hbxHeader.getStyleClass().add("header-ur");
                hbxRight.getStyleClass().add("hbxCategoryRight-ur");
                hbxRights.getStyleClass().add("hbxCategoryRight-ur");
            } else {
                vbxHeader.getStyleClass().add("header-category");
                hbxHeader.getStyleClass().add("header-category");
                hbxRight.getStyleClass().add("hbxRight");
                hbxRights.getStyleClass().add("hbxRight");
            }
            // Desktop adds the main container and the dimmer once here, the dimmer last so it
            // stacks above the panels.
            vbxMain.setPadding(new Insets(20));
            HBox.setHgrow(vbxMain, Priority.ALWAYS);
            vbxMain.getChildren().addAll(vbxCategory, vbxSubCategory);
            view.getChildren().addAll(vbxMain, pane);
        } else {
            vbxHeader.getStyleClass().add("header");
            hbxHeader.getStyleClass().add("header");
            hbxRight.getStyleClass().add("hbxRight");
            hbxRights.getStyleClass().add("hbxRight");
            // Off the desktop nothing is added to view in this branch except by these two
            // callbacks: the first rebuilds the main container as an HBox, the second as a VBox.
            PlatformSpecific.runOnOrientationChanged(() -> {
                // Clearing drops the old container, the dimmer and any open overlay; the panels
                // move into the new container and the dimmer is re-added last so it stays on top.
                view.getChildren().clear();
                vbxMain = new HBox(10);
                vbxMain.getStyleClass().add("view-form");
                vbxMain.setPadding(new Insets(20));
                HBox.setHgrow(vbxMain, Priority.ALWAYS);
                vbxMain.getChildren().addAll(vbxCategory, vbxSubCategory);
                view.getChildren().addAll(vbxMain, pane);
            }, () -> {
                view.getChildren().clear();
                vbxMain = new VBox(10);
                vbxMain.getStyleClass().add("view-form");
                vbxMain.setPadding(new Insets(20));
                HBox.setHgrow(vbxMain, Priority.ALWAYS);
                vbxMain.getChildren().addAll(vbxCategory, vbxSubCategory);
                view.getChildren().addAll(vbxMain, pane);
            });
        }

        //Making Relation
        tblSubCategory.getColumns().addAll(clmSerialSubCategory, clmSubCategory, clmDescriptionSubCategory);
        tblCategory.getColumns().addAll(clmSerialCategory, clmCategoryName, clmDescriptionCategory);
        hbxRight.getChildren().addAll(btnAdd, btnEdit, btnDelete, btnRefreshCategory);
        hbxRights.getChildren().addAll(btnAddSubCategory, btnEditSubCategory, btnDeleteSubCategory, btnRefreshSubCategory);
        vbxHeader.getChildren().addAll(lblHeader, hbxRight);
        hbxHeader.getChildren().addAll(lblHeaderSub, hbxRights);
        content.getChildren().addAll(txtCategory);
        contents.getChildren().addAll(txtSubCategory);
        vbxCategory.getChildren().addAll(vbxHeader, content, tblCategory);
        vbxSubCategory.getChildren().addAll(hbxHeader, contents, tblSubCategory);

        // Assign Permissions
        hView.getUserPermissions(view, content, tblCategory, btnAdd, btnEdit, btnDelete, null, btnRefreshCategory, 7);
        hView.getUserPermissions(view, contents, tblSubCategory, btnAddSubCategory, btnEditSubCategory, btnDeleteSubCategory, null, btnRefreshSubCategory, 7);

        // load runs last because its handlers and the initial refreshes use every node built
        // above.
        load();

    }

    private void load() {
        //Load Event
        btnAdd.setOnAction((actionEvent) -> {

            pane.setVisible(true);
            CategoryInsert category = new CategoryInsert(model);
            view.getChildren().add(category.getView());
            category.root = view;
            category.pane = pane;
            category.hbxRight.setVisible(true);
            model.setBtnRefresh(btnRefreshCategory);
        });

        // Same as the category add but with SubCategoryInsert and btnRefreshSubCategory.
        btnAddSubCategory.setOnAction((actionEvent) -> {
            pane.setVisible(true);
            SubCategoryInsert sub_Category = new SubCategoryInsert(model);
            view.getChildren().add(sub_Category.getView());
            sub_Category.root = view;
            sub_Category.pane = pane;
            sub_Category.hbxRight.setVisible(true);
            model.setBtnRefresh(btnRefreshSubCategory);
        });

        btnDelete.setOnAction((actionEvent) -> {

            deleteProductCategory(actionEvent);

        });

        btnEdit.setOnAction((actionEvent) -> {

            editProductCategory();

        });

        btnDeleteSubCategory.setOnAction((actionEvent) -> {

            deleteProductSubCategory(actionEvent);

        });

        btnEditSubCategory.setOnAction((actionEvent) -> {

            editProductSubCategory();

        });

        // Refresh reloads the table with the current filter text and also reloads the autocomplete
        // names, so names added elsewhere only appear in the popup after this or at startup.
        btnRefreshCategory.setOnAction((actionEvent) -> {

            refreshCategory();
            categoryAutoFill();

        });

        btnRefreshSubCategory.setOnAction((actionEvent) -> {

            refreshSubCategory();
            subCategoryAutoFill();

        });

        hView.buttonShortcut(null, null, null, null, null, null);

        otherVariableAction();

        // Each table is registered with Func for read and for write under the keys tblCategories
        // and tblSubCategories.
        Func fn = new Func(model);
        fn.getTForRead(tblCategory, "tblCategories");
        fn.getTForWrite(tblCategory, "tblCategories");
        fn.getTForRead(tblSubCategory, "tblSubCategories");
        fn.getTForWrite(tblSubCategory, "tblSubCategories");
    }

    public StackPane getView() {
        return view;

    }

    /**
     * Deletes the selected categories. With no selection the error alert shows and, the selection
     * list being empty, the loop runs zero times; with several rows selected each one is checked
     * and may open its own remarks form.
     */
    private void deleteProductCategory(Event event) {

        // Delete Data
        SQL sql = new SQL(model);

        CategoryModel model1 = (CategoryModel) tblCategory.getSelectionModel().getSelectedItem();
        ObservableList<CategoryModel> selected = tblCategory.getSelectionModel().getSelectedItems();
        if (model1 == null) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("no_row_selected"));
        }

        // Each row gets its own connection from try-with-resources, closed once the reference
        // check and form setup end; the save handler below runs later and does not use it.
        for (final CategoryModel model : selected) {
            // check if this category is in product table then show messaage that is category is used in products
            try (java.sql.Connection con = dbCon.getConnection()) {
                // The product check compares tbl_product.category with the category id as text, so
                // the reference is by id, not by name.
                String catgory_Name = String.valueOf(model.getId());

                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_product WHERE category='" + catgory_Name + "'");
                // Only existence matters, hence SELECT null: any matching product blocks the
                // delete and only an error is shown, with no form opened.
                if (rs.next()) {

                    alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("delete_product_aginst_category"));

                } else {

                    // The remarks form is pushed over the dimmer and labelled with the details
                    // text; nothing is deleted until its save button is pressed.
                    pane.setVisible(true);
                    DeleteRemarksInsert controller1 = new DeleteRemarksInsert(this.model);
                    view.getChildren().add(controller1.getView());
                    controller1.details = "Product Category";
                    controller1.root = view;
                    controller1.pane = pane;
                    // Empty remarks show an error and leave the form open; otherwise the delete
                    // only proceeds when the confirmation alert returns true, and the callback
                    // passed to it consumes the original delete event.
                    controller1.btnSave.setOnAction((t) -> {
                        if (controller1.txtRemarks.getText().isEmpty()) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("must_remarks"));
                        } else {
                            if (alerts.showConfirmationAlert(hTrans.trans("a_title_conformation"), hTrans.trans("delete_conformation"), () -> {
                                event.consume();
                            })) {
                                // Remarks are saved before the row is deleted; a SQLException from
                                // the delete is only logged, and the form still closes and the
                                // table still reloads.
                                controller1.savedDetails();

                                try {
                                    int id1 = 0;
                                    id1 = model.getId();
                                    // prepareStatement gives a statement with its own connection,
                                    // which is closed through ps.getConnection once the update has
                                    // run.
                                    PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_category WHERE id=?");
                                    ps.setInt(1, id1);
                                    ps.executeUpdate();
                                    ps.getConnection().close();
                                } catch (SQLException ex) {
                                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                                }

                                // Keeps the selection near the removed row: with 5 rows and index
                                // 4 (the last) selected, selRow becomes 3; with index 2 selected
                                // it stays 2, which after the reload points at the row that
                                // followed.
                                int selRow = tblCategory.getSelectionModel().getSelectedIndex();
                                if (tblCategory.getSelectionModel().getSelectedIndex() == tblCategory.getItems().size() - 1) {
                                    selRow--;
                                }

                                tblCategory.getSelectionModel().select(selRow);

                                // The delete flow closes its own overlay: it removes the form from
                                // root, hides the dimmer and then reloads, and refreshCategory
                                // restores the index chosen above.
                                controller1.root.getChildren().remove(controller1.view);
                                controller1.pane.setVisible(false);
                                refreshCategory();
                            }
                        }

                    });

                }
            } catch (SQLException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
            }

        }

    }

    /**
     * Rebuilds the category list from tbl_category filtered by the text in txtCategory and ordered
     * by id, then swaps it into the table.
     */
    private void refreshCategory() {
        ObservableList<CategoryModel> list_Product = FXCollections.observableArrayList();

        SQL sql = new SQL(model);

        try (java.sql.Connection con = dbCon.getConnection()) {

            String qury = "";
            // The getLString result goes straight between LIKE and ORDER BY with no added spaces,
            // so it must supply its own spacing and quoting.
            qury = "SELECT id, category_name, description FROM tbl_category WHERE category_name LIKE" + sql.getLString(txtCategory) + "ORDER BY id";
            ResultSet rs4 = dbCon.csExecuteQuery(con, qury);

            while (rs4.next()) {
                int id = rs4.getInt("id");
                String getCategory = rs4.getString("category_name");
                String discription = rs4.getString("description");

                CategoryModel addProductCategory_Modle = new CategoryModel(id, getCategory, discription);
                list_Product.add(addProductCategory_Modle);
            }
            rs4.close();

            Func fn = new Func(model);
            // The selected index is read before setItems replaces the list, then handed to
            // selectTableRow so the same position is selected again after the reload.
            int tableRow = tblCategory.getSelectionModel().getSelectedIndex();
            tblCategory.setItems(list_Product);
            fn.selectTableRow(tblCategory, tableRow);

        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Serial columns use LineNumbersCellFactory, an inner class, so it is created through the
     * views instance; the other columns read model properties by name, which must match the
     * models' getters (getCategoryName, getSubCategory, getDescription).
     */
    private void cellFactory() {

        TableViewSerialNo views = new TableViewSerialNo();

        //Table Column
        clmSerialCategory.setCellFactory(views.new LineNumbersCellFactory<>());
        clmCategoryName.setCellValueFactory(new PropertyValueFactory<>("categoryName"));
        clmDescriptionCategory.setCellValueFactory(new PropertyValueFactory<>("description"));

        clmSerialSubCategory.setCellFactory(views.new LineNumbersCellFactory<>());
        clmSubCategory.setCellValueFactory(new PropertyValueFactory<>("subCategory"));
        clmDescriptionSubCategory.setCellValueFactory(new PropertyValueFactory<>("description"));

    }

    /**
     * Opens one CategoryInsert per selected row, filled with that row's name and description;
     * setting ID and IsEdit switches the form to edit mode, and with no selection only an error
     * alert is shown.
     */
    private void editProductCategory() {
        CategoryModel song = (CategoryModel) tblCategory.getSelectionModel().getSelectedItem();
        if (song == null) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("no_row_selected"));
        } else {
            ObservableList<CategoryModel> selected;
            selected = tblCategory.getSelectionModel().getSelectedItems();
            for (final CategoryModel model : selected) {

                pane.setVisible(true);

                CategoryInsert controler = new CategoryInsert(this.model);
                //adding subview our main stackpane
                view.getChildren().add(controler.getView());
                controler.root = view;
                controler.pane = pane;
                controler.txtProductCategory.requestFocus();
                controler.txtProductCategory.setText(model.getCategoryName());
                controler.txtDescription.setText(model.getDescription());
                controler.hbxRight.setVisible(true);
                controler.ID = model.getId();
                controler.IsEdit = true;
                controler.lblTitle.setText(hTrans.trans("edit_category_detail"));
                // this.model is needed because the loop variable model shadows the field; it
                // points the model at the category refresh button.
                this.model.setBtnRefresh(btnRefreshCategory);

            }
        }
    }

    /**
     * Loads every category name, unfiltered, into the autocomplete popup of txtCategory, and
     * passes refreshCategory as the callback given to setAutoList.
     */
    private void categoryAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT category_name FROM tbl_category");
            while (rs.next()) {
                list.add(rs.getString("category_name"));
            }
            sql.setAutoList(txtCategory, list, categoryAutoList, this::refreshCategory);

        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Sub-category version of the delete; unlike the category delete the loop is in the else
     * branch, so no selection only shows the error.
     */
    private void deleteProductSubCategory(Event event) {

        // Delete Data
        SQL sql = new SQL(model);

        SubCategoryModel model1 = (SubCategoryModel) tblSubCategory.getSelectionModel().getSelectedItem();
        ObservableList<SubCategoryModel> selected = tblSubCategory.getSelectionModel().getSelectedItems();

        if (model1 == null) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("no_row_selected"));
        } else {
            for (final SubCategoryModel model : selected) {
                // check if this sub category is in product table then show messaage that it is used in products
                try (java.sql.Connection con = dbCon.getConnection()) {
                    String catgory_Name = String.valueOf(model.getId());

                    // tbl_product.sub_category is compared with the sub-category id as text; any
                    // match blocks the delete.
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT null FROM tbl_product WHERE sub_category='" + catgory_Name + "'");
                    if (rs.next()) {

                        alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("delete_product_aginst_subcategory"));

                    } else {

                        DeleteRemarksInsert controller1 = new DeleteRemarksInsert(this.model);
                        view.getChildren().add(controller1.getView());
                        controller1.details = "Product Category";
                        pane.setVisible(true);
                        controller1.root = view;
                        controller1.pane = pane;
                        // Same save flow as the category delete: remarks required, confirmation,
                        // remarks saved, row deleted from tbl_sub_category, selection moved, form
                        // closed, table reloaded.
                        controller1.btnSave.setOnAction((t) -> {
                            if (controller1.txtRemarks.getText().isEmpty()) {
                                alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("must_remarks"));

                            } else {
                                if (alerts.showConfirmationAlert(hTrans.trans("a_title_conformation"), hTrans.trans("delete_conformation"), () -> {
                                    event.consume();
                                })) {
                                    controller1.savedDetails();
                                    try {
                                        int id1 = 0;
                                        id1 = model.getId();

                                        PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_sub_category WHERE id=?");
                                        ps.setInt(1, id1);
                                        ps.executeUpdate();
                                        ps.getConnection().close();

                                    } catch (SQLException ex) {
                                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                                    }
                                    // Same selection step: if the last row was selected the index
                                    // moves back by one so it stays in range after the reload.
                                    int selRow = tblSubCategory.getSelectionModel().getSelectedIndex();
                                    if (tblSubCategory.getSelectionModel().getSelectedIndex() == tblSubCategory.getItems().size() - 1) {
                                        selRow--;
                                    }

                                    tblSubCategory.getSelectionModel().select(selRow);

                                    controller1.root.getChildren().remove(controller1.view);
                                    controller1.pane.setVisible(false);
                                    refreshSubCategory();
                                }

                            }

                        });

                    }

                } catch (SQLException ex) {
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * Mirrors refreshCategory but reads tbl_sub_category, whose name column is name, filtered by
     * txtSubCategory.
     */
    private void refreshSubCategory() {

        ObservableList<SubCategoryModel> list_Product_sub_Category = FXCollections.observableArrayList();

        SQL sql = new SQL(model);

        try (java.sql.Connection con = dbCon.getConnection()) {
            String qury = "";
            qury = "SELECT id, name, description FROM tbl_sub_category WHERE name LIKE" + sql.getLString(txtSubCategory) + "ORDER BY id";
            ResultSet rs4 = dbCon.csExecuteQuery(con, qury);
            while (rs4.next()) {
                int id = rs4.getInt("id");
                String getCategory = rs4.getString("name");
                String discription = rs4.getString("description");

                SubCategoryModel addProductCategory_Modle = new SubCategoryModel(id, getCategory, discription);
                list_Product_sub_Category.add(addProductCategory_Modle);
            }
            rs4.close();

            Func fn = new Func(model);
            // Index captured before setItems so selectTableRow can restore the position after the
            // list is replaced.
            int tableRow = tblSubCategory.getSelectionModel().getSelectedIndex();
            tblSubCategory.setItems(list_Product_sub_Category);
            fn.selectTableRow(tblSubCategory, tableRow);

        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Opens one SubCategoryInsert per selected row in edit mode, filled from that row, and points
     * the model at btnRefreshSubCategory; no selection only shows an error.
     */
    private void editProductSubCategory() {
        SubCategoryModel song = (SubCategoryModel) tblSubCategory.getSelectionModel().getSelectedItem();
        if (song == null) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("no_row_selected"));
        } else {
            ObservableList<SubCategoryModel> selected;
            selected = tblSubCategory.getSelectionModel().getSelectedItems();
            for (final SubCategoryModel model : selected) {
                pane.setVisible(true);

                SubCategoryInsert controler = new SubCategoryInsert(this.model);
                //adding subview our main stackpane
                view.getChildren().add(controler.getView());
                controler.root = view;
                controler.pane = pane;
                controler.txtProductCategory.requestFocus();
                controler.txtProductCategory.setText(model.getSubCategory());
                controler.txtDescription.setText(model.getDescription());
                controler.hbxRight.setVisible(true);
                controler.ID = model.getId();
                controler.IsEdit = true;
                controler.lblTitle.setText(hTrans.trans("edit_subcategory_detail"));
                this.model.setBtnRefresh(btnRefreshSubCategory);

            }

        }
    }

    /**
     * Loads every sub-category name, unfiltered, into the popup of txtSubCategory, with
     * refreshSubCategory as the setAutoList callback.
     */
    private void subCategoryAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT name FROM tbl_sub_category");
            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            sql.setAutoList(txtSubCategory, list, subCategoryAutoList, this::refreshSubCategory);

        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Startup fill: both tables load first, cell factories are set, then the text listeners are
     * added so every later change to a filter field reruns its query; the autocomplete lists load
     * last.
     */
    private void otherVariableAction() {
        refreshCategory();
        refreshSubCategory();
        cellFactory();
        txtCategory.textProperty().addListener((Observable o) -> {
            refreshCategory();
        });
        txtSubCategory.textProperty().addListener((Observable o) -> {
            refreshSubCategory();
        });
        categoryAutoFill();
        subCategoryAutoFill();
    }

}
