/*
 * Builds a JavaFX screen that lists revenue categories from the database in a table and lets the
 * user filter them by name, with auto-complete, and add, edit, delete or refresh them. The
 * constructor creates its helpers and calls initUI, which lays out the controls; the layout
 * differs between desktop and other runs. initUI then calls load, which wires the button handlers
 * and fills the table. Add and edit open a RevenueCategoryInsert form on the same StackPane, above
 * a translucent pane that dims the list. Delete first checks tbl_revenue and then opens a
 * DeleteRemarksInsert form, whose Save button performs the removal and reloads the table.
 */
package com.briverio.esalesanalyst.module.revenue.category;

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

public class RevenueCategoryDetail {

    private StackPane view;
    private VBox vbxMain;
    private Pane hbxHeader;
    private Label lblHeader;
    private HBox hbxRight;
    private Pane content;
    private HBox hbxButtons;
    /**
     * Package-private, unlike the other controls. The close button reloads the table and clears
     * the filter, and the text field holds the name filter used by the LIKE query.
     */
    JFXButton btnClose;
    JFXTextField  txtByCategory;
    private JFXButton btnEdit, btnDelete, btnRefresh, btnAdd;
    private TableView<RevenueCategoryModel> tblRevenueCategory;
    /**
     * Raw columns; their cell and value factories are attached later in cellFactory, not here.
     */
    private TableColumn clmSerial, clmRevenueCategory, clmDescription;
    /**
     * Dimming overlay, hidden until add, edit or delete opens a child form on the StackPane. It is
     * handed to those forms as their pane field.
     */
    private Pane pane;
    /**
     * Created once in the constructor; categoryAutoFill refills it with names on startup and on
     * every refresh-button press.
     */
    private final JFXAutoCompletePopup categoryAutoList;
    private Model model;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    /**
     * The helpers must exist before initUI runs, because initUI translates labels with hTrans and
     * its final load call queries through dbCon.
     */
    public RevenueCategoryDetail(Model model) {
        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new Connection(model);
        categoryAutoList = new JFXAutoCompletePopup();
        // The field is assigned inline, so getView returns the same StackPane that initUI fills.
        initUI(view = new StackPane());
    }

    public StackPane getView() {
        return view;
    }

    private void initUI(StackPane view) {
        vbxMain = new VBox(10);
        // Desktop runs use horizontal header and content rows. Otherwise they become vertical
        // boxes plus a centered hbxButtons row, which the orientation callbacks below fill.
        if (Setting.DESKTOP_RUN) {
            hbxHeader = new HBox();
            content = new HBox();
        } else {
            vbxMain.getStyleClass().add("view-form");
            hbxHeader = new VBox();
            content = new VBox(15);
            hbxButtons = new HBox(10);
            hbxButtons.setStyle("-fx-alignment:center;");
        }
        hbxRight = new HBox();
        btnClose = new JFXButton("X");
        txtByCategory = new JFXTextField();
        txtByCategory.setId("category");
        tblRevenueCategory = new TableView(); 
        pane = new Pane();
        pane.setStyle("-fx-background-color: black; -fx-opacity: 0.30");

        lblHeader = new Label(hTrans.trans("revenue_category_detail"));
        btnDelete = new JFXButton(hTrans.trans("delete"));
        btnEdit = new JFXButton(hTrans.trans("edit"));
        btnRefresh = new JFXButton(hTrans.trans("refresh"));
        btnAdd = new JFXButton(hTrans.trans("add"));
        txtByCategory.setPromptText(hTrans.trans("by_category"));
        clmSerial = new TableColumn(hTrans.trans("serial"));
        clmRevenueCategory = new TableColumn(hTrans.trans("category_name"));
        clmDescription = new TableColumn(hTrans.trans("description"));
        tblRevenueCategory.setPlaceholder(new Label(hTrans.trans("no_content")));
       
        // Urdu gets its own header and button-bar style classes; every other language uses the
        // default ones.
        if ("Urdu".equals(model.getLanguageName())) {
            hbxHeader.getStyleClass().add("header-ur");
            hbxRight.getStyleClass().add("hbxRight-ur");
            
            
            
        } else {
            hbxHeader.getStyleClass().add("header");
            hbxRight.getStyleClass().add("hbxRight");
            
        }
        tblRevenueCategory.setMinHeight(190);
        view.setStyle("-fx-background-color: #DBE0E7");
        vbxMain.setPadding(new Insets(20));
        btnAdd.setMinWidth(60);
        btnEdit.setMinWidth(60);
        btnDelete.setMinWidth(60);
        btnRefresh.setMinWidth(60);
        view.setStyle("-fx-background-color: #DBE0E7");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        hbxRight.getChildren().addAll(btnAdd, btnEdit, btnDelete, btnRefresh);
        hbxHeader.getChildren().addAll(lblHeader, hbxRight);
        pane.setStyle("-fx-background-color: black; -fx-opacity: 0.30");
        // The overlay starts hidden; add, edit and delete set it visible when they put a form on
        // top.
        pane.setVisible(false);
        pane.setOpacity(0.45);

        content.getStyleClass().add("hbx-content");
        pane.setVisible(false);

        tblRevenueCategory.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblRevenueCategory, Priority.ALWAYS);
        tblRevenueCategory.getColumns().addAll(clmSerial, clmRevenueCategory, clmDescription);

        // Desktop places the close button and filter field straight into content. Other runs
        // register two layouts with runOnOrientationChanged. Each layout clears hbxButtons and
        // vbxMain before re-adding nodes, so repeated orientation changes do not add the same
        // child twice. The first layout builds horizontal rows with close before the filter. The
        // second builds vertical boxes with the filter first, growing to take the spare width.
        if (Setting.DESKTOP_RUN) {
            content.getChildren().addAll(btnClose, txtByCategory);
            vbxMain.getChildren().addAll(hbxHeader, content, tblRevenueCategory);
        } else {
            PlatformSpecific.runOnOrientationChanged(
                    () -> {
                        hbxButtons.getChildren().clear();
                        vbxMain.getChildren().clear();                      
                        hbxHeader = new HBox();                        
                        content = new HBox(15);
                        hbxHeader.getStyleClass().add("header");
                        content.getStyleClass().add("hbx-content");
                        hbxHeader.getChildren().addAll(lblHeader, hbxRight);
                        hbxButtons.getChildren().addAll(btnClose, txtByCategory);
                        content.getChildren().addAll(hbxButtons);                      
                        vbxMain.getChildren().addAll(hbxHeader, content, tblRevenueCategory);
                    },
                    () -> {
                        hbxButtons.getChildren().clear();
                        vbxMain.getChildren().clear();                    
                        hbxHeader = new VBox();                
                        content = new VBox(15);                    
                        HBox.setHgrow(txtByCategory, Priority.ALWAYS);
                        hbxHeader.getStyleClass().add("header");
                        content.getStyleClass().add("hbx-content");
                        hbxHeader.getChildren().addAll(lblHeader, hbxRight);
                        hbxButtons.getChildren().addAll(txtByCategory,btnClose);
                        content.getChildren().addAll(hbxButtons);                      
                        vbxMain.getChildren().addAll(hbxHeader, content, tblRevenueCategory);
                            
                    });
        }

        // The overlay is added after vbxMain so it is drawn above the list. Forms added later by
        // add, edit and delete stack above both.
        view.getChildren().addAll(vbxMain, pane);
        hView.getUserPermissions(view, content, tblRevenueCategory, btnAdd, btnEdit, btnDelete, null, btnRefresh, 7);
        // Runs last, because the handlers and the initial data load need every control built
        // above.
        load();
    }

    /**
     * The serial column numbers the rows through TableViewSerialNo instead of reading a model
     * property. The other two columns look up categoryName and description on RevenueCategoryModel
     * by name, so these strings must match its property or getter names.
     */
    private void cellFactory() {
        TableViewSerialNo views = new TableViewSerialNo();
        clmSerial.setCellFactory(views.new LineNumbersCellFactory<>());
        clmRevenueCategory.setCellValueFactory(new PropertyValueFactory<>("categoryName"));
        clmDescription.setCellValueFactory(new PropertyValueFactory<>("description"));

    }

    /**
     * The selected index is read before setItems replaces the rows, then passed to
     * Func.selectTableRow to select the same position again. For example, with row 3 selected, the
     * reload asks for row 3 again; with nothing selected it passes -1.
     */
    private void refresh() {

        Func fn = new Func(model);
        ObservableList<RevenueCategoryModel> list;
        int tableRow = tblRevenueCategory.getSelectionModel().getSelectedIndex();
        list = getExpenselCategoryList();
        tblRevenueCategory.setItems(list);
        fn.selectTableRow(tblRevenueCategory, tableRow);

    }

    /**
     * Returns a new list on every call. If an SQLException occurs, it logs it and returns whatever
     * rows were read so far, possibly none. The connection is closed by try-with-resources.
     */
    private ObservableList<RevenueCategoryModel> getExpenselCategoryList() {

        ObservableList<RevenueCategoryModel> list = FXCollections.observableArrayList();

        SQL sql = new SQL(model);

        try ( java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs;
            String qury = "";
            // The filter text from getLString is concatenated between LIKE and ORDER with no
            // spaces added, so the query's form depends on the string that helper returns. Rows
            // come back in ascending id order.
            qury = "SELECT id, category_name, description FROM tbl_revenue_category WHERE category_name LIKE" + sql.getLString(txtByCategory) + "ORDER BY id";
            rs = dbCon.csExecuteQuery(con, qury);
            while (rs.next()) {
                int id = rs.getInt("id");
                String expensecategory = rs.getString("category_name");
                String description = rs.getString("description");
                RevenueCategoryModel category_Model = new RevenueCategoryModel(id, expensecategory, description);
                list.add(category_Model);
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    /**
     * Needs a selected row; without one it shows an error and opens nothing. Otherwise it opens
     * RevenueCategoryInsert over the list, sets its IsEdit flag and prefills it from the
     * selection.
     */
    private void edit() {
        RevenueCategoryModel model1 = tblRevenueCategory.getSelectionModel().getSelectedItem();
        if(model1 == null){
            alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("no_row_selected"));
        }else{
        RevenueCategoryInsert controller = new RevenueCategoryInsert(this.model);
        controller.view.setStyle("-fx-background-color:transparent");
        pane.setVisible(true);
        view.getChildren().add(controller.getView());
        // Hands the form this StackPane and the overlay, the same pair the add handler passes.
        controller.root = view;
        controller.pane = pane;
        controller.IsEdit = true;
        controller.hbxRight.setVisible(true);
        controller.btnClose.setVisible(true);
        ObservableList<RevenueCategoryModel> Selected;
        Selected = tblRevenueCategory.getSelectionModel().getSelectedItems();
        // The table's selection mode is never changed here, so it stays single and this loop runs
        // once. Its fields receive that row's name, description and id.
        for (RevenueCategoryModel model : Selected) {

            controller.txtCategory.setText(model.getCategoryName());
            controller.txtDescription.setText(model.getDescription());
            controller.id = model.getId();
            controller.lblHeader.setText(hTrans.trans("edit_revenue_catagory"));
        }
        // Stores this screen's refresh button in the shared Model, as the add handler does after
        // opening its form.
        this.model.setBtnRefresh(btnRefresh);
            }
    }

    /**
     * Takes the id of the selected category and looks it up in tbl_revenue. If any row matches, it
     * shows an error and stops; otherwise it opens a remarks form whose Save button does the
     * actual delete.
     */
    private void delete(Event event) {
        try ( java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs;
            new SQL(this.model);

            ObservableList<RevenueCategoryModel> selected;
            selected = tblRevenueCategory.getSelectionModel().getSelectedItems();
            String id_For_delete = "";
            for (RevenueCategoryModel model : selected) {

                id_For_delete = String.valueOf(model.getId());

            }
            String qury = "SELECT null FROM tbl_revenue WHERE category_name = '" + id_For_delete + "'";
            rs = dbCon.csExecuteQuery(con, qury);
            // Only whether a row exists matters, so the query selects null rather than any column.
            if (rs.next()) {
                alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("delete_revenue_aginst_catagory"));
            } else {
                pane.setVisible(true);
                DeleteRemarksInsert controller = new DeleteRemarksInsert(this.model);
                view.getChildren().add(controller.getView());
                controller.details = "Revenue Category";
                controller.root = view;
                controller.pane = pane;
                // On Save, empty remarks show an error and leave the form open. Otherwise a
                // confirmation is shown, and only if it returns true are the remarks saved with
                // savedDetails and the row deleted by id.
                controller.btnSave.setOnAction(actionEvent -> {

                    ObservableList<RevenueCategoryModel> selected1;
                    selected1 = tblRevenueCategory.getSelectionModel().getSelectedItems();
                    for (RevenueCategoryModel model : selected1) {
                        int id = 0;
                        id = model.getId();
                        if (controller.txtRemarks.getText().isEmpty()) {
                            alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("must_remarks"));
                        } else {
                            if (alerts.showConfirmationAlert(hTrans.trans("a_title_conformation"), hTrans.trans("delete_conformation"),
                                    () -> {
                                        event.consume();
                                    })) {
                                controller.savedDetails();
                                try {
                                    PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_revenue_category WHERE id=?");
                                    ps.setInt(1, id);
                                    ps.executeUpdate();
                                    // The statement does not come from a try-with-resources block,
                                    // so its connection is closed explicitly after the update.
                                    ps.getConnection().close();
                                } catch (SQLException ex) {
                                    Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                                }
                                // If the deleted row was the last one, the selection moves up one
                                // so that it points at a row that still exists. For example, with
                                // 5 rows and index 4 deleted, index 3 is selected; deleting index
                                // 2 keeps index 2, which is the following row once reloaded.
                                // refresh then restores that index.
                                int selRow = tblRevenueCategory.getSelectionModel().getSelectedIndex();
                                if (tblRevenueCategory.getSelectionModel().getSelectedIndex() == tblRevenueCategory.getItems().size() - 1) {
                                    selRow--;
                                }
                                tblRevenueCategory.getSelectionModel().select(selRow);
                                // Removes the remarks form and hides the overlay before reloading,
                                // so the list is usable again.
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
     * Loads every category name without the filter and passes them, the popup and refresh as the
     * callback to SQL.setAutoList. It logs and skips this on an SQLException.
     */
    private void categoryAutoFill() {
        SQL sql = new SQL(model);
        try ( java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT category_name FROM tbl_revenue_category");
            while (rs.next()) {
                list.add(rs.getString("category_name"));
            }
            sql.setAutoList(txtByCategory, list, categoryAutoList, this::refresh);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Fills the table, then attaches the column factories, then loads the auto-complete names.
     */
    private void otherVariablesActions() {
        refresh();
        cellFactory();
        categoryAutoFill();

    }

    private void load() {
        btnEdit.setOnAction((event) -> {
           edit();
        });

        btnDelete.setOnAction((event) -> {
            delete(event);

        });
        // Reloads the table first, then empties the filter field.
        btnClose.setOnAction((event) -> {
            refresh();
            txtByCategory.clear();

        });

        // Reloads the table and also rebuilds the suggestion list, so names added since the last
        // load appear in the auto-complete.
        btnRefresh.setOnAction((event) -> {

            refresh();
            categoryAutoFill();

        });
        hView.buttonShortcut(null, null, null, null, null, null);

        // Add category button action
        btnAdd.setOnAction((event) -> {
            // Unlike edit, no IsEdit flag is set and no fields are filled, so the same form opens
            // blank for a new category.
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

        // Handlers are wired before the first data load, so the buttons already work when the rows
        // appear.
        otherVariablesActions();
        Func fn = new Func(model);
        // Both Func calls get the table with the same key string and run after the columns and
        // rows exist.
        fn.getTForRead(tblRevenueCategory, "tblRevenueCategory");
        fn.getTForWrite(tblRevenueCategory, "tblRevenueCategory");
    }

}
