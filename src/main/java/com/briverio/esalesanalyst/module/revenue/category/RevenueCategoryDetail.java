/*
 * Builds the revenue category list screen: a header with add, edit, delete, refresh and hide/show
 * buttons, a filter field with autocomplete, and a table of categories read from
 * tbl_revenue_category. The constructor creates the helpers and the root StackPane. initUI then
 * lays out the controls and calls load, which wires the buttons and fills the table, cell
 * factories and suggestions. Add, edit and delete each open a form on top of the list by adding it
 * to the same StackPane and showing the shared back pane, and those forms receive the root and
 * pane so they can be removed later. The filter field's text feeds the query behind each table
 * reload done by refresh.
 */
package com.briverio.esalesanalyst.module.revenue.category;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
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
import com.briverio.esalesanalyst.module.delete.DeleteRemarksInsert;
import com.briverio.esalesanalyst.module.revenue.category.insert.RevenueCategoryInsert;
import com.briverio.esalesanalyst.setting.Setting;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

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

public class RevenueCategoryDetail {

    /**
     * Root of the screen; the list layout and the back pane are its first children, and forms
     * opened by add, edit and delete are stacked above them.
     */
    private final StackPane view;

    private VBox vbxMain;
    private Label lblHeader;
    private HBox hbxRight;
    /**
     * Row or column that holds the close button and filter field; it is recreated on each layout
     * rebuild, and the hide/show button toggles whichever instance the field holds at click time.
     */
    private Pane content;
    JFXButton btnClose;
    /**
     * Filter text used by the table query; it is also the field the autocomplete popup is attached
     * to.
     */
    JFXTextField txtByCategory;
    private JFXButton btnEdit, btnDelete, btnRefresh, btnAdd, btnHideShow;

    private TableView<RevenueCategoryModel> tblRevenueCategory;
    private TableColumn<RevenueCategoryModel, Integer> clmSerial;
    private TableColumn<RevenueCategoryModel, String> clmRevenueCategory;
    private TableColumn<RevenueCategoryModel, String> clmDescription;
    /**
     * Back pane shown behind an open form; the form receives it so the pane can be hidden again
     * when the form closes.
     */
    private Pane pane;

    /**
     * Suggestion popup for the filter field; it is replaced on every categoryAutoFill call and set
     * to null when the field stops showing.
     */
    private JFXAutoCompletePopup<String> categoryAutoList;

    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;


    /**
     * Helpers are built before initUI runs because the layout needs hTrans for its labels and load
     * needs dbCon and alerts.
     */
    public RevenueCategoryDetail(Model model) {
        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new DbConnection(model);

        // The final view is assigned inside the call argument, so initUI works on the same
        // StackPane that getView later returns.
        initUI(this.view = new StackPane());
    }

    public StackPane getView() {
        return view;
    }

    private void initUI(StackPane view) {
        view.getStyleClass().add("form-root");
        vbxMain = new VBox();
        vbxMain.getStyleClass().add("view-form");
        lblHeader = new Label(hTrans.trans("revenue_category_detail"));
        hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        btnAdd = new JFXButton(hTrans.trans("add"));
        btnEdit = new JFXButton(hTrans.trans("edit"));
        btnDelete = new JFXButton(hTrans.trans("delete"));
        btnRefresh = new JFXButton(hTrans.trans("refresh"));
        // Starts as the up arrow because the content row begins visible; the handler in load
        // switches it on each click.
        btnHideShow = new JFXButton("˄");
        hbxRight.getChildren().addAll(btnAdd, btnEdit, btnDelete, btnRefresh, btnHideShow);
        btnClose = new JFXButton("X");
        txtByCategory = new JFXTextField();
        txtByCategory.setPromptText(hTrans.trans("by_category"));
        txtByCategory.setId("category");

        tblRevenueCategory = new TableView<>();
        tblRevenueCategory.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblRevenueCategory.setMinHeight(190);
        tblRevenueCategory.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblRevenueCategory, Priority.ALWAYS);
        clmSerial = new TableColumn<>(hTrans.trans("serial"));
        clmRevenueCategory = new TableColumn<>(hTrans.trans("category_name"));
        clmDescription = new TableColumn<>(hTrans.trans("description"));

        // Gives the settings manager a storage key, all three columns, and a second list that
        // leaves out the serial column.
        new TableSettingsManager(model).initialize(tblRevenueCategory, "tblRevenueCategory",
                Arrays.asList(clmSerial, clmRevenueCategory, clmDescription),
                Arrays.asList(clmRevenueCategory, clmDescription)
        );
        // On desktop the hide/show button is taken out of layout by binding managed to visible,
        // and the header and filter row are built once as horizontal boxes.
        if (Setting.DESKTOP_RUN()) {
            btnHideShow.setVisible(false);
            btnHideShow.managedProperty().bind(btnHideShow.visibleProperty());
            HBox hbxHeader = new HBox();
            hbxHeader.getStyleClass().add("header");
            hbxHeader.getChildren().addAll(lblHeader, hbxRight);
            content = new HBox();
            content.getStyleClass().add("hbx-content");
            content.getChildren().addAll(btnClose, txtByCategory);
            vbxMain.getChildren().addAll(hbxHeader, content, tblRevenueCategory);
        } else {
            // Elsewhere two layouts are registered. The first is a horizontal row like the desktop
            // one. The second stacks header and content vertically and places the filter field,
            // grown to fill the width, beside the close button. Both clear vbxMain and create a
            // new content box, so the content field always points to the last layout built.
            PlatformSpecific.runOnOrientationChanged(
                    () -> {
                        vbxMain.getChildren().clear();
                        HBox hbxHeader = new HBox();
                        hbxHeader.getStyleClass().add("header");
                        hbxHeader.getChildren().addAll(lblHeader, hbxRight);
                        content = new HBox();
                        content.getStyleClass().add("hbx-content");
                        content.getChildren().addAll(btnClose, txtByCategory);
                        vbxMain.getChildren().addAll(hbxHeader, content, tblRevenueCategory);

                    },
                    () -> {
                        vbxMain.getChildren().clear();
                        VBox hbxHeader = new VBox();
                        hbxHeader.getStyleClass().add("header");
                        hbxHeader.getChildren().addAll(lblHeader, hbxRight);
                        content = new VBox();
                        content.getStyleClass().add("hbx-content");
                        HBox hbxButtons = new HBox();
                        hbxButtons.getStyleClass().addAll("field-spacing", "center-field");
                        HBox.setHgrow(txtByCategory, Priority.ALWAYS);
                        hbxButtons.getChildren().addAll(txtByCategory, btnClose);
                        content.getChildren().add(hbxButtons);
                        vbxMain.getChildren().addAll(hbxHeader, content, tblRevenueCategory);
                    }
            );
        }
        pane = new Pane();
        pane.getStyleClass().add("back-pane");
        pane.setVisible(false);
        view.getChildren().addAll(vbxMain, pane);

        // set user permissions. Visible/Invisible create and Update buttons
        hView.getUserPermissions(view, content, tblRevenueCategory, btnAdd, btnEdit, btnDelete,
                null, btnRefresh, 7);

        // Runs last, so every control exists before handlers are attached and the table is filled.
        load();
    }

    /**
     * The serial column gets a row-number cell factory instead of a value. The other two read the
     * categoryName and description properties of RevenueCategoryModel by name, so renaming those
     * getters leaves the cells empty.
     */
    private void cellFactory() {
        clmSerial.setCellFactory(new LineNumbersCellFactory<>());

        clmRevenueCategory.setCellValueFactory(new PropertyValueFactory<>("categoryName"));
        clmDescription.setCellValueFactory(new PropertyValueFactory<>("description"));

    }

    /**
     * The selected index is read before the items are replaced, because setItems clears the
     * selection; it is then passed to selectTableRow for the new list.
     */
    private void refresh() {
        Func fn = new Func(model);
        int tableRow = tblRevenueCategory.getSelectionModel().getSelectedIndex();
        ObservableList<RevenueCategoryModel> list = getRevenueCategoryList();
        tblRevenueCategory.setItems(list);
        fn.selectTableRow(tblRevenueCategory, tableRow);
    }

    /**
     * Reads categories whose name matches the filter text built by getLString, ordered by id, and
     * turns each result row into one RevenueCategoryModel. On an SQLException the error is logged
     * and the list is returned with the rows read so far, possibly none, so the caller always gets
     * a non-null list.
     */
    private ObservableList<RevenueCategoryModel> getRevenueCategoryList() {
        ObservableList<RevenueCategoryModel> list = FXCollections.observableArrayList();

        SQL sql = new SQL(model);
        try (Connection con = dbCon.getConnection()) {
            String query = "SELECT id, category_name, description FROM tbl_revenue_category WHERE category_name LIKE"
                    + sql.getLString(txtByCategory) + "ORDER BY id";
            ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {
                int id = rs.getInt("id");
                String revenueCategory = rs.getString("category_name");
                String description = rs.getString("description");
                RevenueCategoryModel categoryModel = new RevenueCategoryModel(id, revenueCategory, description);
                list.add(categoryModel);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

        return list;
    }

    // to open selected row in insert page for edit
    private void edit() {
        RevenueCategoryModel selectedModel =
                tblRevenueCategory.getSelectionModel().getSelectedItem();
        if (selectedModel == null) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("no_row_selected"));
        } else {
            RevenueCategoryInsert controller = new RevenueCategoryInsert(model);
            // The form's background is made transparent so the back pane shows through, and the
            // form is added on top of the list in the same StackPane.
            controller.view.setStyle("-fx-background-color:transparent");
            pane.setVisible(true);
            view.getChildren().add(controller.getView());
            // The form gets the root and back pane so that it can be taken off the stack later,
            // and IsEdit is set together with the id filled in below.
            controller.root = view;
            controller.pane = pane;
            controller.IsEdit = true;
            controller.hbxRight.setVisible(true);
            controller.btnClose.setVisible(true);
            ObservableList<RevenueCategoryModel> selected =
                    tblRevenueCategory.getSelectionModel().getSelectedItems();
            // Inside this loop model is the row, shadowing the field; with several rows selected,
            // the form ends up holding the last row's name, description and id.
            for (RevenueCategoryModel model : selected) {
                controller.txtCategory.setText(model.getCategoryName());
                controller.txtDescription.setText(model.getDescription());
                controller.id = model.getId();
                controller.lblHeader.setText(hTrans.trans("edit_revenue_category"));
            }
            // Outside the loop model is the field again, and it stores this screen's refresh
            // button.
            model.setBtnRefresh(btnRefresh);
        }
    }

    /**
     * Deleting runs in two steps: a check against tbl_revenue, then a remarks form whose save
     * button performs the delete.
     */
    private void delete(Event event) {
        try (Connection con = dbCon.getConnection()) {
            ObservableList<RevenueCategoryModel> selectedRows = tblRevenueCategory.getSelectionModel().getSelectedItems();
            String idForDelete = "";
            // With several rows selected, only the last row's id is kept for the check below.
            for (RevenueCategoryModel model : selectedRows) {
                idForDelete = String.valueOf(model.getId());
            }
            String query = "SELECT null FROM tbl_revenue WHERE category_name = '" + idForDelete + "'";
            ResultSet rs = dbCon.csExecuteQuery(con, query);
            // Any matching revenue row stops the delete with an error, and no remarks form is
            // opened.
            if (rs.next()) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("delete_revenue_against_category"));
            } else {
                pane.setVisible(true);
                DeleteRemarksInsert deleteController = new DeleteRemarksInsert(model);
                view.getChildren().add(deleteController.getView());
                deleteController.details = "Revenue Category";
                deleteController.root = view;
                deleteController.pane = pane;
                // The save handler reads the selection again at click time, so the rows selected
                // when save is pressed are the ones deleted.
                deleteController.btnSave.setOnAction(actionEvent -> {
                    ObservableList<RevenueCategoryModel> selected = tblRevenueCategory.getSelectionModel().getSelectedItems();
                    for (RevenueCategoryModel model : selected) {
                        int id = model.getId();
                        // Each row needs non-empty remarks and its own confirmation; with empty
                        // remarks an error is shown and that row is skipped.
                        if (deleteController.txtRemarks.getText().isEmpty()) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("must_remarks"));
                        } else if (alerts.showConfirmationAlert(hTrans.trans("a_title_conformation"), hTrans.trans("delete_conformation"), event::consume)) {
                            deleteController.savedDetails();
                            try {
                                PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_revenue_category WHERE id=?");
                                ps.setInt(1, id);
                                ps.executeUpdate();
                                // The statement is not in a try-with-resources block, so the
                                // connection behind it is closed here after the update.
                                ps.getConnection().close();

                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                            // Example: with five rows and index 4 selected, 4 equals size minus 1,
                            // so index 3 is selected; refresh then carries that index over to the
                            // reloaded list.
                            int selRow = tblRevenueCategory.getSelectionModel().getSelectedIndex();
                            if (tblRevenueCategory.getSelectionModel().getSelectedIndex() == tblRevenueCategory.getItems().size() - 1) {
                                selRow = selRow - 1;
                            }
                            tblRevenueCategory.getSelectionModel().select(selRow);

                            // The remarks form is removed and the back pane hidden before the
                            // reload.
                            deleteController.root.getChildren().remove(deleteController.view);
                            deleteController.pane.setVisible(false);
                            refresh();
                        }
                    }
                });
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Fetches every category name with no filter applied, then hands the list, the popup and
     * refresh as the callback to setAutoList, so the suggestions cover all categories.
     */
    private void categoryAutoFill() {
        SQL sql = new SQL(model);
        // An existing popup has its suggestions cleared before a new one replaces it, so each call
        // builds the suggestions from current data.
        if (categoryAutoList != null) {
            categoryAutoList.getSuggestions().clear();
            categoryAutoList = null;
        }
        categoryAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT category_name FROM tbl_revenue_category");
            while (rs.next()) {
                list.add(rs.getString("category_name"));
            }

            sql.setAutoList(txtByCategory, list, categoryAutoList, this::refresh);
            // drop the popup once the field is no longer showing
            TreeShowing.treeShowing(txtByCategory).addListener((ChangeListener<Boolean>) (observable, oldValue, showing) -> {
                if (!showing) {
                    categoryAutoList = null;
                }
            });

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Fills the table first, then sets the cell factories, then loads the suggestions.
     */
    private void otherVariablesActions() {
        refresh();
        cellFactory();
        categoryAutoFill();
    }

    private void load() {
        // managed is bound to visible on the click, so hidden content gives up its space. Example:
        // the first click hides the content and shows the down arrow, and the next click brings
        // both back.
        btnHideShow.setOnAction(event -> {
            content.managedProperty().bind(content.visibleProperty());
            if (content.isVisible()) {
                content.setVisible(false);
                btnHideShow.setText("˅");
            } else {
                content.setVisible(true);
                btnHideShow.setText("˄");
            }
        });

        btnEdit.setOnAction(event -> edit());
        btnDelete.setOnAction(this::delete);
        // Close reloads the table before clearing the filter, so that reload still uses the old
        // filter text.
        btnClose.setOnAction(event -> {
            refresh();
            txtByCategory.clear();
        });
        // Refresh reloads the rows and rebuilds the suggestions, so new or renamed categories
        // appear in both.
        btnRefresh.setOnAction(event -> {
            refresh();
            categoryAutoFill();
        });
        hView.buttonShortcut(null, null, null, null, null, null);

        // Add opens the same form as edit but leaves IsEdit, id and the fields unset, and it does
        // not change the form's header text.
        btnAdd.setOnAction(event -> {
            RevenueCategoryInsert controller = new RevenueCategoryInsert(model);
            controller.view.setStyle("-fx-background-color:transparent");
            pane.setVisible(true);
            view.getChildren().add(controller.getView());
            controller.root = view;
            controller.pane = pane;
            controller.hbxRight.setVisible(true);
            controller.btnClose.setVisible(true);
            model.setBtnRefresh(btnRefresh);
        });

        // Called last, once every handler is attached.
        otherVariablesActions();
    }

}
