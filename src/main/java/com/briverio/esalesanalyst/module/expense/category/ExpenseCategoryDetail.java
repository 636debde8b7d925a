/*
 * Shows the expense categories stored in tbl_expense_category in a table, filtered by the text in
 * a search field, with buttons to add, edit, delete and reload rows. The constructor builds its
 * helpers and calls initUI, which lays out the controls, applies table settings and permissions,
 * then calls load to wire the buttons and run the first query. Add and edit place an
 * ExpenseCategoryInsert form on top of the list and show a back pane behind it. Delete first
 * checks tbl_expense for rows that use the category, then opens a remarks form whose save button
 * deletes the row and refreshes the table. The root StackPane, the back pane and btnRefresh are
 * handed to those overlay forms.
 */
package com.briverio.esalesanalyst.module.expense.category;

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
import com.briverio.esalesanalyst.module.expense.category.insert.ExpenseCategoryInsert;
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

public class ExpenseCategoryDetail {

    /**
     * Root stack; overlay forms are added to it as extra children above vbxMain and the back pane.
     */
    StackPane view;
    private VBox vbxMain;
    /**
     * Holds the close button and the search field; it is reassigned each time the layout is
     * rebuilt, and the hide/show handler reads the field when clicked.
     */
    private Pane content;
    Label lblHeader;
    HBox hbxRight;
    JFXButton btnClose;
    JFXTextField txtByCategory;
    private JFXButton btnEditExpenseCategory, btnDeleteExpenseCategory, btnRefresh, btnAdd, btnHideShow;
    private TableView<ExpenseCategoryModel> tblExpenseCategory;

    private TableColumn<ExpenseCategoryModel, Integer> clmSerial;
    private TableColumn<ExpenseCategoryModel, String> clmAddExpensesCategory;
    private TableColumn<ExpenseCategoryModel, String> clmDescription;
    /**
     * Backdrop styled "back-pane", hidden until a form is opened; forms get a reference to it so
     * they can hide it again.
     */
    private Pane pane;

    /**
     * Suggestion popup of category names for the search field; categoryAutoFill replaces it on
     * every call.
     */
    private JFXAutoCompletePopup<String> categoryAutoList;

    private final  Model model;
    private final  View hView;
    private final  Trans hTrans;
    private final  Alerts alerts;
    private final  DbConnection dbCon;

    /**
     * The helpers are created before initUI runs, because initUI translates labels with hTrans and
     * load queries the database through dbCon.
     */
    public ExpenseCategoryDetail(Model model) {
        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new DbConnection(model);
        // The field is assigned inside the call, so it is already set when initUI and the handlers
        // it installs use it; the parameter and the field are the same object.
        initUI(view = new StackPane());
    }

    public StackPane getView() {
        return view;
    }

    public void initUI(StackPane view) {
        view.getStyleClass().add("form-root");
        vbxMain = new VBox();
        vbxMain.getStyleClass().add("view-form");

        lblHeader = new Label(hTrans.trans("expense_category_detail"));
        hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        btnAdd = new JFXButton(hTrans.trans("add"));
        btnEditExpenseCategory = new JFXButton(hTrans.trans("edit"));
        btnDeleteExpenseCategory = new JFXButton(hTrans.trans("delete"));
        btnRefresh = new JFXButton(hTrans.trans("refresh"));
        // The up arrow means the search row is currently shown; the hide/show handler swaps it.
        btnHideShow = new JFXButton("˄");
        hbxRight.getChildren().addAll(btnAdd, btnEditExpenseCategory, btnDeleteExpenseCategory, btnRefresh, btnHideShow);

        btnClose = new JFXButton("X");
        txtByCategory = new JFXTextField();
        txtByCategory.setPromptText(hTrans.trans("by_category"));
        txtByCategory.setId("category");

        tblExpenseCategory = new TableView<>();
        tblExpenseCategory.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblExpenseCategory.setMinHeight(190);
        tblExpenseCategory.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblExpenseCategory, Priority.ALWAYS);
        clmSerial = new TableColumn<>(hTrans.trans("serial"));
        clmAddExpensesCategory = new TableColumn<>(hTrans.trans("category_name"));
        clmDescription = new TableColumn<>(hTrans.trans("description"));

        // Registers all three columns with the settings manager under the key
        // "tblExpenseCategory"; the serial column is left out of the second list.
        new TableSettingsManager(model).initialize(tblExpenseCategory, "tblExpenseCategory", Arrays.asList(clmSerial, clmAddExpensesCategory, clmDescription), Arrays.asList(clmAddExpensesCategory, clmDescription));

        // On desktop the hide/show button is hidden, and binding managed to visible means it also
        // takes no space; the header is a single row.
        if (Setting.DESKTOP_RUN()) {
            btnHideShow.setVisible(false);
            btnHideShow.managedProperty().bind(btnHideShow.visibleProperty());
            HBox hbxHeader = new HBox();
            hbxHeader.getStyleClass().add("header");
            hbxHeader.getChildren().addAll(lblHeader, hbxRight);
            content = new HBox();
            content.getStyleClass().add("hbx-content");
            content.getChildren().addAll(btnClose, txtByCategory);

            vbxMain.getChildren().addAll(hbxHeader, content, tblExpenseCategory);
        } else {
            // Elsewhere the layout is built by one of two callbacks, chosen by orientation: the
            // first keeps a horizontal header with the close button before the search field, the
            // second stacks the header vertically and puts a growing search field first.
            PlatformSpecific.runOnOrientationChanged(() -> {
                // Clearing first is needed because the same label, buttons and table are reused,
                // and a node can have only one parent.
                vbxMain.getChildren().clear();
                HBox hbxHeader = new HBox();
                hbxHeader.getStyleClass().add("header");
                hbxHeader.getChildren().addAll(lblHeader, hbxRight);
                content = new HBox();
                content.getStyleClass().add("hbx-content");
                content.getChildren().addAll(btnClose, txtByCategory);

                vbxMain.getChildren().addAll(hbxHeader, content, tblExpenseCategory);
            }, () -> {
                vbxMain.getChildren().clear();
                VBox hbxHeader = new VBox();
                hbxHeader.getStyleClass().add("header");
                hbxHeader.getChildren().addAll(lblHeader, hbxRight);
                content = new HBox();
                content.getStyleClass().add("hbx-content");
                HBox.setHgrow(txtByCategory, Priority.ALWAYS);
                content.getChildren().addAll(txtByCategory, btnClose);
                vbxMain.getChildren().addAll(hbxHeader, content, tblExpenseCategory);
            });
        }

        // The pane is added after vbxMain, so when it is visible it lies over the list and under
        // any form added later.
        pane = new Pane();
        pane.getStyleClass().add("back-pane");
        pane.setVisible(false);
        view.getChildren().addAll(vbxMain, pane);

        hView.getUserPermissions(view, content, tblExpenseCategory, btnAdd, btnEditExpenseCategory, btnDeleteExpenseCategory, null, btnRefresh, 7);

        // load must come last, since its handlers and first query use the table, the content row
        // and the buttons built above.
        load();

    }

    /**
     * The serial column shows row numbers instead of a property. The other two columns use
     * PropertyValueFactory, which finds getAddExpensesCategory and getDescription by name, so
     * renaming those getters leaves the columns empty without an error.
     */
    private void cellFactory() {
        clmSerial.setCellFactory(new LineNumbersCellFactory<>());
        clmAddExpensesCategory.setCellValueFactory(new PropertyValueFactory<>("addExpensesCategory"));
        clmDescription.setCellValueFactory(new PropertyValueFactory<>("description"));
    }

    /**
     * The selected index (-1 when nothing is selected) is read before setItems so that the same
     * position can be selected again in the new list.
     */
    private void refresh() {
        Func fn = new Func(model);
        int tableRow = tblExpenseCategory.getSelectionModel().getSelectedIndex();
        ObservableList<ExpenseCategoryModel> list = getExpenseCategoryList();
        tblExpenseCategory.setItems(list);
        fn.selectTableRow(tblExpenseCategory, tableRow);
    }

    /**
     * Runs a query filtered with LIKE on the text returned by sql.getLString for the search field,
     * ordered by id, and turns each row into an ExpenseCategoryModel. On SQLException it logs and
     * returns the rows read so far, so the result may be empty but is never null.
     */
    private ObservableList<ExpenseCategoryModel> getExpenseCategoryList() {
        ObservableList<ExpenseCategoryModel> list = FXCollections.observableArrayList();

        SQL sql = new SQL(model);
        // The connection is closed by try-with-resources, after the result set has been fully
        // read.
        try (Connection con = dbCon.getConnection()) {
            String query = "SELECT id, category_name, description"
                    + " FROM tbl_expense_category WHERE category_name LIKE" + sql.getLString(txtByCategory)
                    + "ORDER BY id";

            ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {
                int id = rs.getInt("id");
                String expenseCategory = rs.getString("category_name");
                String description = rs.getString("description");
                ExpenseCategoryModel category_Model = new ExpenseCategoryModel(id, expenseCategory, description);
                list.add(category_Model);
            }

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    private void edit() {

        // With no selection an error is shown and no form opens.
        ExpenseCategoryModel model1 = tblExpenseCategory.getSelectionModel().getSelectedItem();
        if (model1 == null) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("no_row_selected"));

        } else {
            ExpenseCategoryInsert controller = new ExpenseCategoryInsert(model);
            controller.view.setStyle("-fx-background-color:transparent");
            pane.setVisible(true);
            // The form becomes the top child of the root; it gets root and pane so that it can
            // remove itself and hide the backdrop.
            view.getChildren().add(controller.getView());
            controller.root = view;
            controller.pane = pane;
            // IsEdit together with the id set below switches the form from inserting to updating
            // that row.
            controller.IsEdit = true;
            controller.hbxRight.setVisible(true);
            controller.btnClose.setVisible(true);
            ObservableList<ExpenseCategoryModel> Selected = tblExpenseCategory.getSelectionModel().getSelectedItems();
            // In the table's default single-selection mode this loop runs once; if several rows
            // were selected, the last one's values would remain.
            for (ExpenseCategoryModel model : Selected) {

                controller.txtExpenseCategory.setText(model.getAddExpensesCategory());
                controller.txtDescription.setText(model.getDescription());
                controller.id = model.getId();

                controller.lblHeader.setText(hTrans.trans("edit_expense_category"));

                // Puts this screen's refresh button into the shared model, so other code that
                // holds the model can reach it.
                this.model.setBtnRefresh(btnRefresh);
            }
        }
    }

    private void delete(Event event) {
        try (Connection con = dbCon.getConnection()) {
            // The id of the selected row is used (the last one, if several are selected) to look
            // for expenses that still point at this category.
            ObservableList<ExpenseCategoryModel> selected1 = tblExpenseCategory.getSelectionModel().getSelectedItems();
            String id_For_delete = "";
            for (ExpenseCategoryModel model : selected1) {
                id_For_delete = String.valueOf(model.getId());
            }
            String query = "SELECT null FROM tbl_expense WHERE category_name = '" + id_For_delete + "'";
            ResultSet rs = dbCon.csExecuteQuery(con, query);

            // Any matching expense row blocks the delete: only an error is shown and no form
            // opens.
            if (rs.next()) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("delete_expense_against_category"));
            } else {
                pane.setVisible(true);
                DeleteRemarksInsert controller1 = new DeleteRemarksInsert(model);
                view.getChildren().add(controller1.getView());
                controller1.details = "Expense Category";
                controller1.root = view;
                controller1.pane = pane;

                // Setting onAction here replaces any action the remarks form installed on btnSave.
                controller1.btnSave.setOnAction(actionEvent -> {
                    ObservableList<ExpenseCategoryModel> selected = tblExpenseCategory.getSelectionModel().getSelectedItems();
                    for (ExpenseCategoryModel model : selected) {
                        int id = model.getId();
                        // Empty remarks show an error and delete nothing; the form stays open so
                        // the user can fill it in.
                        if (controller1.txtRemarks.getText().isEmpty()) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("must_remarks"));
                        } else {
                            if (alerts.showConfirmationAlert(hTrans.trans("a_title_conformation"), hTrans.trans("delete_conformation"), event::consume)) {
                                // The remarks are saved through the form before the category row
                                // is deleted.
                                controller1.savedDetails();
                                try {
                                    // The id goes in as a bound parameter; the statement's
                                    // connection is closed by hand because it is not opened in a
                                    // try-with-resources.
                                    PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_expense_category WHERE id=?");
                                    ps.setInt(1, id);
                                    ps.executeUpdate();
                                    ps.getConnection().close();
                                } catch (SQLException ex) {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                                // The selection is moved so that the index refresh selects again
                                // exists after the delete. Example: with 5 rows and index 4
                                // selected, index 3 is chosen and refresh selects the new last
                                // row; with index 2 selected it stays 2, which is the row that
                                // followed the deleted one.
                                int selRow = tblExpenseCategory.getSelectionModel().getSelectedIndex();
                                if (tblExpenseCategory.getSelectionModel().getSelectedIndex() == tblExpenseCategory.getItems().size() - 1) {
                                    selRow = selRow - 1;
                                }
                                tblExpenseCategory.getSelectionModel().select(selRow);
                                // The form and backdrop are removed before refresh, so the
                                // reloaded list is shown uncovered.
                                controller1.root.getChildren().remove(controller1.view);
                                controller1.pane.setVisible(false);
                                refresh();
                            }
                        }
                    }
                });
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Builds a fresh popup from every category name, with no filter applied, and hands it to
     * sql.setAutoList together with this::refresh as its action.
     */
    private void categoryAutoFill() {
        SQL sql = new SQL(model);
        // The old popup's suggestions are cleared before it is dropped, so no stale names remain
        // in it.
        if (categoryAutoList != null) {
            categoryAutoList.getSuggestions().clear();
            categoryAutoList = null;
        }
        categoryAutoList = new JFXAutoCompletePopup<>();
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT category_name FROM tbl_expense_category");
            while (rs.next()) {
                list.add(rs.getString("category_name"));
            }
            sql.setAutoList(txtByCategory, list, categoryAutoList, this::refresh);
            // Once the search field leaves a shown scene tree, the popup reference is cleared.
            TreeShowing.treeShowing(txtByCategory).addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean showing) -> {
                if (!showing) {
                    categoryAutoList = null;
                }
            });

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Fills the table, attaches the cell factories, then loads the suggestions; the factories take
     * effect when cells are drawn, so setting them after the items is enough.
     */
    private void otherVariablesActions() {
        refresh();
        cellFactory();

        categoryAutoFill();
    }

    private void load() {

        btnHideShow.setOnAction(event -> {
            // Binding managed to visible makes the hidden search row give its space to the table.
            content.managedProperty().bind(content.visibleProperty());
            if (content.isVisible()) {
                content.setVisible(false);
                btnHideShow.setText("˅");
            } else {
                content.setVisible(true);
                btnHideShow.setText("˄");
            }
        });

        btnEditExpenseCategory.setOnAction(event -> {
                    edit();
        });
        btnDeleteExpenseCategory.setOnAction(this::delete);

        // Close reloads the table and empties the search field.
        btnClose.setOnAction(event -> {
            refresh();
            txtByCategory.clear();
        });

        // The suggestions are reloaded along with the rows, so that added or renamed categories
        // appear in the popup.
        btnRefresh.setOnAction(event -> {
            refresh();
            categoryAutoFill();
        });

        // Opens the same form as edit, but without IsEdit, an id or prefilled text, so the form
        // inserts a new category.
        btnAdd.setOnAction(event -> {
            ExpenseCategoryInsert controller = new ExpenseCategoryInsert(model);
            controller.view.setStyle("-fx-background-color:transparent");
            pane.setVisible(true);
            view.getChildren().add(controller.getView());
            controller.root = view;
            controller.pane = pane;
            controller.hbxRight.setVisible(true);
            controller.btnClose.setVisible(true);
            model.setBtnRefresh(btnRefresh);
        });

        otherVariablesActions();
        hView.buttonShortcut(null, null, null, null, null, null);
    }
}
