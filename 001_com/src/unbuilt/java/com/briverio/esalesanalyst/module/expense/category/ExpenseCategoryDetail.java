/*
 * Shows expense categories from tbl_expense_category in a table that can be filtered by name, with
 * buttons to add, edit, delete and refresh them. The constructor builds its helpers and then
 * initUI, which lays out the screen (a fixed layout on desktop, rebuilt on each orientation change
 * elsewhere), applies user permissions and calls load to attach the handlers and fill the table.
 * Add and edit place an ExpenseCategoryInsert form on top of the shared StackPane and show the
 * dimming pane behind it. Delete first checks tbl_expense for rows that use the category, and
 * deletes only when a remarks dialog is saved and confirmed. The root StackPane and the dimming
 * pane are handed to each child form as root and pane, so the form can remove itself and hide the
 * overlay.
 */
package com.briverio.esalesanalyst.module.expense.category;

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
import com.briverio.esalesanalyst.module.delete.DeleteRemarksInsert;
import com.briverio.esalesanalyst.setting.Setting;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.geometry.Insets;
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
 * Builds the screen in its constructor; callers place the node returned by getView.
 */
public class ExpenseCategoryDetail {

    /**
     * Root container. Child forms are stacked onto it and later removed from it by the same
     * reference.
     */
    StackPane view;

    private VBox vbxMain;
    /**
     * Typed as Pane because these are an HBox on desktop and a VBox or HBox elsewhere. On mobile
     * the orientation callbacks replace both objects.
     */
    private Pane hbxHeader, content;
    /**
     * Created only in the non-desktop branch, so it stays null on desktop.
     */
    private HBox hbxButtons;

    Label lblHeader;
    HBox hbxRight;
    JFXButton btnClose;

    JFXTextField txtByCategory;

    private JFXButton btnEditExpenseCategory, btnDeleteExpenseCategory, btnRefresh, btnAdd;

    private TableView<ExpenseCategoryModel> tblExpenseCategory;
    private TableColumn clmSerial, clmAddExpensesCategory, clmDescription;

    /**
     * Overlay stacked above vbxMain. It is hidden until a child form is open, and the forms hide
     * it again through their pane field.
     */
    private Pane pane;
    /**
     * Suggestion popup for the filter field, filled by categoryAutoFill.
     */
    private final JFXAutoCompletePopup categoryAutoList;
    private Model model;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    /**
     * The helpers must exist before initUI runs, because initUI translates labels through hTrans
     * and calls hView, and load reads through dbCon.
     */
    public ExpenseCategoryDetail(Model model) {
        this.model = model;
        categoryAutoList = new JFXAutoCompletePopup();
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.alerts = new Alerts(model);
        this.dbCon = new Connection(model);
        // The assignment sits inside the call, so initUI builds into the same StackPane that
        // getView returns.
        this.initUI(view = new StackPane());

    }

    public StackPane getView() {
        return view;
    }


    /**
     * Builds the layout, applies permissions and then calls load. Every node must exist before
     * load attaches handlers and fills the table.
     */
    public void initUI(StackPane view) {

        vbxMain = new VBox(10.0);

        // Desktop uses fixed horizontal rows. Elsewhere the initial containers are only
        // placeholders until an orientation callback rebuilds them.
        if (Setting.DESKTOP_RUN) {
            hbxHeader = new HBox();
            content = new HBox();
        } else {
            vbxMain.getStyleClass().add("view-form");
            hbxHeader = new VBox();
            content = new VBox(15.0);

            hbxButtons = new HBox(10.0);
            hbxButtons.setStyle("-fx-alignment:center;");


        }
        hbxRight = new HBox();
        btnClose = new JFXButton("X");


        txtByCategory = new JFXTextField();
        txtByCategory.setId("category");

        tblExpenseCategory = new TableView<>();
        pane = new Pane();
        pane.setStyle("-fx-background-color: black; -fx-opacity: 0.30");
        lblHeader = new Label(hTrans.trans("expense_category_detail"));

        btnDeleteExpenseCategory = new JFXButton(hTrans.trans("delete"));
        btnEditExpenseCategory = new JFXButton(hTrans.trans("edit"));
        btnRefresh = new JFXButton(hTrans.trans("refresh"));
        btnAdd = new JFXButton(hTrans.trans("add"));

        txtByCategory.setPromptText(hTrans.trans("by_category"));

        clmSerial = new TableColumn(hTrans.trans("serial"));
        clmAddExpensesCategory = new TableColumn(hTrans.trans("category_name"));
        clmDescription = new TableColumn((hTrans.trans("description")));

        tblExpenseCategory.setPlaceholder(new Label(hTrans.trans("no_content")));

        // Urdu gets its own style class for the button group; every other language uses the
        // default class.
        if ("Urdu".equals(model.getLanguageName())) {
            hbxRight.getStyleClass().add("hbxRight-ur");
        } else {
            hbxRight.getStyleClass().add("hbxRight");
        }

        tblExpenseCategory.setMinHeight(190);

        view.setStyle("-fx-background-color: #DBE0E7");

        vbxMain.setPadding(new Insets(20.0));
        btnAdd.setMinWidth(60.0);
        btnEditExpenseCategory.setMinWidth(60.0);
        btnDeleteExpenseCategory.setMinWidth(60.0);
        btnRefresh.setMinWidth(60.0);
        view.setStyle("-fx-background-color: #DBE0E7");

        // Lets the button group take the spare width in the header row.
        HBox.setHgrow(hbxRight, Priority.ALWAYS);

        hbxRight.getChildren().addAll(btnAdd, btnEditExpenseCategory, btnDeleteExpenseCategory, btnRefresh);
        hbxHeader.getChildren().addAll(lblHeader, hbxRight);

        pane.setStyle("-fx-background-color: black; -fx-opacity: 0.30");
        // Kept hidden until add, edit or delete opens a form over the table.
        pane.setVisible(false);
        pane.setOpacity(0.45);

        content.getStyleClass().add("hbx-content");

        pane.setVisible(false);
        tblExpenseCategory.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblExpenseCategory, Priority.ALWAYS);

        tblExpenseCategory.getColumns().addAll(clmSerial, clmAddExpensesCategory, clmDescription);

        // The header style is set only here for desktop; the mobile callbacks set "header"
        // themselves.
        if (Setting.DESKTOP_RUN) {
            if ("Urdu".equals(model.getLanguageName())) {
                hbxHeader.getStyleClass().add("header-ur");
                hbxRight.getStyleClass().add("hbxRight-ur");
            } else {
                hbxHeader.getStyleClass().add("header");
                hbxRight.getStyleClass().add("hbxRight");
            }
            content.getChildren().addAll(btnClose, txtByCategory);
            vbxMain.getChildren().addAll(hbxHeader, content, tblExpenseCategory);
        } else {
            // Both callbacks clear and refill the same nodes. The first builds header and content
            // as HBoxes with the close button beside the filter field. The second builds them as
            // VBoxes and puts the filter field and close button together in hbxButtons.
            PlatformSpecific.runOnOrientationChanged(() -> {
                // Clearing first keeps the reused nodes from being added twice to one child list,
                // which JavaFX rejects.
                hbxButtons.getChildren().clear();
                vbxMain.getChildren().clear();
                hbxHeader = new HBox();
                content = new HBox(15.0);
                hbxHeader.getStyleClass().add("header");
                content.getStyleClass().add("hbx-content");

                hbxHeader.getChildren().addAll(lblHeader, hbxRight);
                hbxButtons.getChildren().addAll(btnClose);
                content.getChildren().addAll(hbxButtons, txtByCategory);
                vbxMain.getChildren().addAll(hbxHeader, content, tblExpenseCategory);
            }, () -> {
                hbxButtons.getChildren().clear();
                vbxMain.getChildren().clear();
                hbxHeader = new VBox();
                content = new VBox(15.0);
                // Lets the filter field stretch inside hbxButtons in this layout.
                HBox.setHgrow(txtByCategory, Priority.ALWAYS);
                hbxHeader.getStyleClass().add("header");
                content.getStyleClass().add("hbx-content");

                hbxHeader.getChildren().addAll(lblHeader, hbxRight);
                hbxButtons.getChildren().addAll(txtByCategory, btnClose);
                content.getChildren().addAll(hbxButtons);
                vbxMain.getChildren().addAll(hbxHeader, content, tblExpenseCategory);
            });
        }
        // The overlay is added after vbxMain, so it is drawn above the table; forms added later
        // are drawn above the overlay.
        view.getChildren().addAll(vbxMain, pane);

        // Runs before load, so the buttons are passed to it before their handlers are attached.
        hView.getUserPermissions(view, content, tblExpenseCategory, btnAdd,
                btnEditExpenseCategory, btnDeleteExpenseCategory, null, btnRefresh, 7);
        load();
    }


    /**
     * The serial column shows the row's position in the table, not the database id. The other two
     * columns read their values through PropertyValueFactory, which needs the model to have
     * matching addExpensesCategory and description properties or getters.
     */
    private void cellFactory() {

        TableViewSerialNo views = new TableViewSerialNo();

        clmSerial.setCellFactory(views.new LineNumbersCellFactory<>());
        clmAddExpensesCategory.setCellValueFactory(new PropertyValueFactory("addExpensesCategory"));
        clmDescription.setCellValueFactory(new PropertyValueFactory("description"));

    }

    /**
     * Saves the selected index before the items are replaced, then reselects that position through
     * Func.selectTableRow. With no selection the saved index is -1.
     */
    private void refresh() {
        Func fn = new Func(model);
        int tableRow = tblExpenseCategory.getSelectionModel().getSelectedIndex();
        ObservableList<ExpenseCategoryModel> list = getExpenselCategoryList();
        tblExpenseCategory.setItems(list);
        fn.selectTableRow(tblExpenseCategory, tableRow);
    }

    /**
     * Returns a new list on every call. On an SQLException the error is logged and the rows read
     * so far are returned, which can be none.
     */
    private ObservableList<ExpenseCategoryModel> getExpenselCategoryList() {

        ObservableList<ExpenseCategoryModel> list = FXCollections.observableArrayList();
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            String qury = "";

            // The fragment from getLString is joined directly between LIKE and ORDER BY with no
            // spaces added here, so it must supply its own spacing and quoting. Rows come back in
            // id order.
            qury = "SELECT id, category_name, description FROM tbl_expense_category WHERE category_name LIKE"
                    + sql.getLString(txtByCategory) + "ORDER BY id";
            ResultSet rs = dbCon.csExecuteQuery(con, qury);

            while (rs.next()) {
                int id = rs.getInt("id");
                String expensecategory = rs.getString("category_name");
                String description = rs.getString("description");

                ExpenseCategoryModel category_Model = new ExpenseCategoryModel(id, expensecategory, description);
                list.add(category_Model);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * Opens the insert form in edit mode, filled from the selected row. With no selection it shows
     * an error and opens nothing.
     */
    private void edit() {
        ExpenseCategoryModel model1 = tblExpenseCategory.getSelectionModel().getSelectedItem();
        if (model1 == null) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("no_row_selected"));
        } else {
            ExpenseCategoryInsert controller = new ExpenseCategoryInsert(this.model);
            // A transparent background lets the dimming pane show through around the form.
            controller.view.setStyle("-fx-background-color:transparent");
            pane.setVisible(true);
            view.getChildren().add(controller.getView());
            // The form gets the root and overlay so it can remove itself and hide the overlay when
            // it closes.
            controller.root = view;
            controller.pane = pane;
            controller.IsEdit = true;
            controller.hbxRight.setVisible(true);
            controller.btnClose.setVisible(true);

            ObservableList<ExpenseCategoryModel> Selected = tblExpenseCategory.getSelectionModel().getSelectedItems();
            // The table keeps JavaFX's default single-selection mode, so this loop copies the one
            // selected row and its id into the form.
            for (ExpenseCategoryModel model : Selected) {
                controller.txtExpenseCategory.setText(model.getAddExpensesCategory());
                controller.txtDescription.setText(model.getDescription());
                controller.id = model.getId();
                controller.lblHeader.setText(hTrans.trans("edit_expense_catagory"));
                // Stores this screen's refresh button in the shared model, as the add handler
                // does.
                this.model.setBtnRefresh(btnRefresh);
            }
        }
    }

    /**
     * Refuses deletion when tbl_expense still holds rows for the category. Otherwise it opens a
     * remarks dialog, and the actual delete runs in that dialog's save handler.
     */
    private void delete(Event event) {
        try (java.sql.Connection con = dbCon.getConnection()) {
            SQL sql = new SQL(model);
            ObservableList<ExpenseCategoryModel> selected = tblExpenseCategory.getSelectionModel().getSelectedItems();
            String id_For_delete = "";

            // Keeps the id of the last selected item, which is the only one under single
            // selection. With nothing selected the string stays empty.
            for (ExpenseCategoryModel model : selected) {
                id_For_delete = String.valueOf(model.getId());
            }

            // The selected category's id is compared with tbl_expense.category_name, so that
            // column holds the id as text. Any matching row blocks the delete.
            String qury = "SELECT null FROM tbl_expense WHERE category_name = '" + id_For_delete + "'";
            ResultSet rs = dbCon.csExecuteQuery(con, qury);
            if (rs.next()) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("delete_expense_aginst_catagory"));
            } else {
                pane.setVisible(true);
                DeleteRemarksInsert controller = new DeleteRemarksInsert(model);
                view.getChildren().add(controller.getView());
                controller.details = "Expense Category";
                controller.root = view;
                controller.pane = pane;


                // Each save re-reads the selection, requires non-empty remarks and a confirmation,
                // and only then records the remarks and deletes the row.
                controller.btnSave.setOnAction((ActionEvent actionEvent) -> {
                    ObservableList<ExpenseCategoryModel> selected1 = tblExpenseCategory.getSelectionModel().getSelectedItems();
                    for (ExpenseCategoryModel model : selected1) {
                        int id = 0;
                        id = model.getId();
                        if (controller.txtRemarks.getText().isEmpty()) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("must_remarks"));
                        } else {
                            if (alerts.showConfirmationAlert(hTrans.trans("a_title_conformation"), hTrans.trans("delete_conformation"),
                                    () -> event.consume())) {
                                controller.savedDetails();

                                try {
                                    // The statement comes from dbCon, not from the con opened
                                    // above, so its connection is closed here explicitly.
                                    PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_expense_category WHERE id=?");
                                    ps.setInt(1, id);
                                    ps.executeUpdate();
                                    ps.getConnection().close();
                                } catch (SQLException ex) {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                                // When the last row was selected, the selection moves up one so
                                // that index still exists after refresh. For example, with 5 rows
                                // and index 4 selected, index 3 is selected and refresh reselects
                                // it among the 4 remaining rows. With index 2 selected it stays 2,
                                // which becomes the row after the deleted one.
                                int selRow = tblExpenseCategory.getSelectionModel().getSelectedIndex();
                                if (tblExpenseCategory.getSelectionModel().getSelectedIndex() == tblExpenseCategory.getItems().size() - 1) {
                                    selRow = selRow - 1;
                                }
                                tblExpenseCategory.getSelectionModel().select(selRow);
                                // The dialog and overlay are removed before the table reloads.
                                controller.root.getChildren().remove(controller.view);
                                controller.pane.setVisible(false);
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
     * Loads every category name, without the filter, into the suggestion popup, and passes refresh
     * as the action that setAutoList receives.
     */
    private void categoryAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT category_name FROM tbl_expense_category");
            while (rs.next()) {
                list.add(rs.getString("category_name"));
            }
            sql.setAutoList(txtByCategory, list, categoryAutoList, this::refresh);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }



    /**
     * Fills the table, then sets the column factories, then loads the suggestions.
     */
    private void otherVariablesActions() {
        refresh();
        cellFactory();
        categoryAutoFill();
    }



    /**
     * Attaches the button handlers, then loads the data and sets up table handling through Func.
     */
    private void load() {
        btnEditExpenseCategory.setOnAction((ActionEvent event) -> {
            edit();
        });

        btnDeleteExpenseCategory.setOnAction((ActionEvent event) -> {
            delete(event);
        });

        btnClose.setOnAction((ActionEvent event) -> {
            refresh();
            txtByCategory.clear();
        });

        // Also reloads the suggestions, so categories saved in a child form show up in the popup.
        btnRefresh.setOnAction((ActionEvent event) -> {
            refresh();
            categoryAutoFill();

        });

        // Opens the same insert form as edit, but leaves IsEdit, id and the fields unset, so it
        // starts as a new entry.
        btnAdd.setOnAction((t) -> {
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
        Func fn = new Func(model);
        // The read and write calls use the same key for this table.
        fn.getTForRead(tblExpenseCategory, "tblExpenseCategory");
        fn.getTForWrite(tblExpenseCategory, "tblExpenseCategory");
    }


}
