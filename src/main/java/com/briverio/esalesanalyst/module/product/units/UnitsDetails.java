/*
 * Builds the units-of-measure screen: a header with add, edit, delete, refresh and hide-show
 * buttons, a name filter with autocomplete, and a table filled from tbl_uom. The constructor calls
 * initUI, which lays out the controls, rebuilding the layout on orientation changes when not
 * running on desktop. initUI applies user permissions and then calls load to wire handlers and
 * fill the table and suggestions. Add and edit open a UnitsInsert form over a back pane and
 * register btnRefresh on the shared model. Delete refuses units referenced by products, asks for
 * remarks, and then removes the row. getUomList is the one reload path and keeps the previous
 * selection index.
 */
package com.briverio.esalesanalyst.module.product.units;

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
import com.briverio.esalesanalyst.module.product.units.insert.UnitsInsert;
import com.briverio.esalesanalyst.setting.Setting;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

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

public class UnitsDetails {

    private final StackPane view;
    private VBox vbxMain;
    /**
     * Reassigned each time the layout is rebuilt, so the hide-show handler always acts on the
     * filter row currently on screen.
     */
    private Pane content;
    private Label lblHeader;
    private HBox hbxRight;
    private JFXButton btnAdd;            //Add Button
    private JFXButton btnEdit;           //Edit Button
    private JFXButton btnDelete;         //Delete Button
    private JFXButton btnRefresh;        //Refresh Button
    private JFXButton btnHideShow;       //hide-show Button
    private JFXButton btnClose;          //close Button
    /**
     * Serves both as the filter text for getUomList and as the field the autocomplete popup
     * attaches to.
     */
    public JFXTextField txtUnitName;     //unitName-txt
    private TableView<UnitsModel> tblUnit;  //table
    private TableColumn<UnitsModel, Integer> clmSrNo;
    private TableColumn<UnitsModel, String> clmCategory;
    private TableColumn<UnitsModel, String> clmDescription;
    private Pane pane;
    /**
     * Rebuilt by every unitAutoFill call and set to null when the filter field stops showing.
     */
    private JFXAutoCompletePopup<String> unitAutoList;
    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    public UnitsDetails(Model model) {
        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new DbConnection(model);
        view = new StackPane();
        // initUI ends by calling load, so all handlers and the first data load run inside the
        // constructor.
        initUI(view);
    }

    private void initUI(StackPane view) {
        view.getStyleClass().add("form-root");

        vbxMain = new VBox();
        vbxMain.getStyleClass().add("view-form");
        lblHeader = new Label(hTrans.trans("uom_details"));
        hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        btnAdd = new JFXButton(hTrans.trans("add"));
        btnEdit = new JFXButton(hTrans.trans("edit"));
        btnDelete = new JFXButton(hTrans.trans("delete"));
        btnRefresh = new JFXButton(hTrans.trans("refresh"));
        // The caret flips between up and down in the hide-show handler to show whether the filter
        // row is visible.
        btnHideShow = new JFXButton("˄");
        hbxRight.getChildren().addAll(btnAdd, btnEdit, btnDelete, btnRefresh, btnHideShow);

        btnClose = new JFXButton("X");
        txtUnitName = new JFXTextField();
        txtUnitName.setId("unitName");
        txtUnitName.setPromptText(hTrans.trans("by_unit_name"));

        /*Table*/
        tblUnit = new TableView();
        tblUnit.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblUnit.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblUnit, Priority.ALWAYS);
        //Columns
        clmSrNo = new TableColumn(hTrans.trans("serial"));
        clmCategory = new TableColumn(hTrans.trans("unit_name"));
        clmDescription = new TableColumn(hTrans.trans("description"));
        TableSettingsManager tsc = new TableSettingsManager(model);
        // All three columns go in the first list; the serial column is left out of the second
        // list.
        tsc.initialize(tblUnit, "tblUnit", Arrays.asList(clmSrNo, clmCategory, clmDescription),
                Arrays.asList(clmCategory, clmDescription));

        /*Responsive*/
        if (Setting.DESKTOP_RUN()) {
            //hide-show Button
            btnHideShow.setVisible(false);
            // Hidden on desktop; binding managed to visible also removes the button's space from
            // the layout.
            btnHideShow.managedProperty().bind(btnHideShow.visibleProperty());

            //header-title bar
            HBox header = new HBox();
            header.getStyleClass().add("header");
            header.getChildren().addAll(lblHeader, hbxRight);

            //Content
            content = new HBox();
            content.getStyleClass().add("hbx-content");
            content.getChildren().addAll(btnClose, txtUnitName);

            //layout control
            vbxMain.getChildren().addAll(header, content, tblUnit);

        } else {
            // Two rebuild actions, one per orientation. Each clears vbxMain and re-adds the same
            // controls, because a JavaFX node can have only one parent. The second action stacks
            // the header vertically and puts the filter field first, growing to fill the row.
            PlatformSpecific.runOnOrientationChanged(() -> {
                vbxMain.getChildren().clear();
                //header
                HBox header = new HBox();
                header.getStyleClass().add("header");
                header.getChildren().addAll(lblHeader, hbxRight);

                //content
                content = new HBox();
                content.getStyleClass().add("hbx-content");
                content.getChildren().addAll(btnClose, txtUnitName);

                //layout control
                vbxMain.getChildren().addAll(header, content, tblUnit);
            }, () -> {
                vbxMain.getChildren().clear();
                //header
                VBox header = new VBox();
                header.getStyleClass().add("header");
                header.getChildren().addAll(lblHeader, hbxRight);

                //content
                content = new HBox();
                content.getStyleClass().add("hbx-content");
                HBox.setHgrow(txtUnitName, Priority.ALWAYS);
                content.getChildren().addAll(txtUnitName, btnClose);

                //layout control
                vbxMain.getChildren().addAll(header, content, tblUnit);
            });
        }

        //create back-pane
        pane = new Pane();
        pane.getStyleClass().add("back-pane");
        // Hidden until a form overlay opens. It is added after vbxMain, so it sits above the main
        // layout in the StackPane and covers it while a form is shown.
        pane.setVisible(false);

        //container
        view.getChildren().addAll(vbxMain, pane);

        //view Access
        hView.getUserPermissions(view, content, tblUnit, btnAdd, btnEdit, btnDelete, null, btnRefresh, 7);
        load();
    }

    public StackPane getView() {
        return view;
    }

    /*Cell Factory run this function on start initUi*/
    private void cellFactory() {
        // The serial column shows the row's position from LineNumbersCellFactory, not the database
        // id.
        clmSrNo.setCellFactory(new LineNumbersCellFactory<>());
        // PropertyValueFactory finds values by reflection, through a ClmCategoryProperty or
        // getClmCategory accessor on UnitsModel.
        clmCategory.setCellValueFactory(new PropertyValueFactory<>("ClmCategory"));
        clmDescription.setCellValueFactory(new PropertyValueFactory<>("clmDescription"));
    }

    /*Show records in table*/
    private void getUomList() {
        try (Connection con = dbCon.getConnection()) {
            ObservableList<UnitsModel> list_UOM = FXCollections.observableArrayList();
            SQL sql = new SQL(model);
            // The name filter comes from sql.getLString applied to the field text, and rows return
            // ordered by id.
            String query = "SELECT * FROM tbl_uom WHERE category_name LIKE"
                    + sql.getLString(txtUnitName) + "ORDER BY id";
            ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {
                int id = rs.getInt("id");
                String category = rs.getString("category_name");
                String details = rs.getString("description");
                UnitsModel unitsModel = new UnitsModel(id, category, details);
                list_UOM.add(unitsModel);
            }
            //Set Selected Items
            Func fn = new Func(model);
            // The selected index is read before setItems replaces the list, then handed to
            // fn.selectTableRow, so a reload tries to keep the cursor at the same position.
            int tableRow = tblUnit.getSelectionModel().getSelectedIndex();
            tblUnit.setItems(list_UOM);
            fn.selectTableRow(tblUnit, tableRow);
        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void unitAutoFill() {
        SQL sql = new SQL(model);
        // The old popup's suggestions are cleared and its reference dropped before a new popup is
        // made, so a refresh starts from an empty suggestion list.
        if (unitAutoList != null) {
            unitAutoList.getSuggestions().clear();
            unitAutoList = null;
        }
        unitAutoList = new JFXAutoCompletePopup<>();
        //auto fill
        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT category_name FROM tbl_uom");
            while (rs.next()) {
                list.add(rs.getString("category_name"));
            }
            //Set Auto List
            sql.setAutoList(txtUnitName, list, unitAutoList, this::getUomList);
            // TreeShowing reports when the field leaves the visible scene; the popup reference is
            // then released.
            TreeShowing.treeShowing(txtUnitName).addListener((observable, oldValue, showing) -> {
                if (!showing) {
                    unitAutoList = null;
                }
            });
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void delete(Event event) {
        // Only the focused selected item is checked for null before the loop over every selected
        // item.
        UnitsModel selectedModel = tblUnit.getSelectionModel().getSelectedItem();
        if (selectedModel == null) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("no_row_selected"));
        } else {
            ObservableList<UnitsModel> selected = tblUnit.getSelectionModel().getSelectedItems();
            for (UnitsModel model : selected) {
                //check data exists in product database
                try (Connection con = dbCon.getConnection()) {
                    // Compares tbl_product.uom with the unit's id, as returned by getClmSrNo. Any
                    // matching product blocks deletion of that unit with an error alert.
                    ResultSet rs = dbCon.csExecuteQuery(con, "SELECT *  From tbl_product WHERE uom='" + model.getClmSrNo() + "'");
                    if (rs.next()) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("delete_product_unit"));
                    } else {
                        // The id is captured now, so the Save handler deletes this unit even if
                        // the table selection changes while the remarks form is open.
                        int idForDelete = model.getClmSrNo();//get a selected id
                        pane.setVisible(true);//show back-pane
                        DeleteRemarksInsert remarks = new DeleteRemarksInsert(this.model);
                        view.getChildren().add(remarks.getView());
                        remarks.root = view;
                        remarks.pane = pane;
                        remarks.txtRemarks.requestFocus();
                        remarks.details = "Units";
                        // Deletion happens only inside Save. Remarks must be non-empty and the
                        // confirmation accepted; the remarks are then saved before the row is
                        // deleted.
                        remarks.btnSave.setOnAction(actionEvent -> {
                            if (remarks.txtRemarks.getText().isEmpty()) {
                                alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("must_remarks"));
                            } else {
                                if (alerts.showConfirmationAlert(hTrans.trans("a_title_conformation"),
                                        hTrans.trans("delete_conformation"), event::consume)) {
                                    try {
                                        remarks.savedDetails();
                                        //delete from units tbl_uom
                                        PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_uom WHERE id=?");
                                        ps.setInt(1, idForDelete);
                                        ps.executeUpdate();
                                        // The statement does not sit in a try-with-resources, so
                                        // its connection is closed explicitly here.
                                        ps.getConnection().close();
                                    } catch (SQLException ex) {
                                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                                    }
                                    // Picks the row to select after deletion. If the deleted row
                                    // was last, move up one: with 5 rows, deleting index 4 selects
                                    // index 3. getUomList then reloads and reselects that index.
                                    int selRow = tblUnit.getSelectionModel().getSelectedIndex();
                                    if (tblUnit.getSelectionModel().getSelectedIndex() == tblUnit.getItems().size() - 1) {
                                        selRow = selRow - 1;
                                    }
                                    tblUnit.getSelectionModel().select(selRow);
                                    // Takes the remarks overlay off the root and hides the back
                                    // pane, returning control to the table.
                                    remarks.root.getChildren().remove(remarks.view);
                                    remarks.pane.setVisible(false);
                                    getUomList();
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

    private void edit() {
        UnitsModel selectedModel = tblUnit.getSelectionModel().getSelectedItem();
        if (selectedModel == null) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("no_row_selected"));
        } else {
            pane.setVisible(true);
            UnitsInsert units = new UnitsInsert(this.model);
            view.getChildren().add(units.getView());
            units.root = view;
            units.pane = pane;
            units.txtUOM.requestFocus();
            // A transparent background lets the back pane show through around the form.
            units.view.setStyle("-fx-background-color:transparent");
            ObservableList<UnitsModel> selected = tblUnit.getSelectionModel().getSelectedItems();
            // Each selected row is copied into the same single form, so with several rows selected
            // the last one's values remain.
            for (UnitsModel model : selected) {
                units.txtUOM.setText(model.getClmCategory());
                units.txtDescription.setText(model.getClmDescription());
                units.id = model.getClmSrNo();
                units.IsEdit = true;
                // The form title is chosen by language name: an Urdu title when the language is
                // Urdu, otherwise English.
                if ("Urdu".equals(this.model.getLanguageName())) {
                    units.lblTitle.setText("-:یونٹ میں ترمیم کریں:-");
                } else {
                    units.lblTitle.setText("-:Edit Unit:-");
                }
                // Registers this screen's refresh button on the shared model while the edit form
                // is open.
                this.model.setBtnRefresh(btnRefresh);
            }
        }
    }

    private void otherVariablesActions() {
        // Column factories are set first, then the table and the suggestion list are filled from
        // tbl_uom.
        cellFactory();
        getUomList();
        unitAutoFill();
    }

    private void load() {

        /*Hide and Show buttonKey Action*/
        btnHideShow.setOnAction(e -> {
            // content's managed flag follows its visibility, so hiding the filter row gives its
            // space to the table.
            content.managedProperty().bind(content.visibleProperty());
            if (content.isVisible()) {
                content.setVisible(false);
                btnHideShow.setText("˅");
            } else {
                content.setVisible(true);
                btnHideShow.setText("˄");
            }
        });


        /*buttonKey delete Key Action*/
        btnDelete.setOnAction(this::delete);

        /*buttonKey Edit Key Action*/
        btnEdit.setOnAction(e -> edit());

        /*CloseButton set on Action*/
        btnClose.setOnAction(e -> txtUnitName.clear());


        /*UnitNameRefresh*/
        btnRefresh.setOnAction(e -> {
            // Reloads both the table and the suggestion list, so newly added unit names appear in
            // the autocomplete too.
            getUomList();
            unitAutoFill();
        });

        /*buttonKey Add Key Action*/
        btnAdd.setOnAction(e -> {
            // Opens an empty UnitsInsert form over the back pane; unlike edit, no id or values are
            // copied into it.
            pane.setVisible(true);
            UnitsInsert unit_Details = new UnitsInsert(model);
            view.getChildren().add(unit_Details.getView());
            unit_Details.root = view;
            unit_Details.pane = pane;
            unit_Details.view.setStyle("-fx-background-color:transparent");
            model.setBtnRefresh(btnRefresh);
        });

        /*buttonShortcut*/
        hView.buttonShortcut(null, null, null, null, null, null);
        /*PostLoad*/
        otherVariablesActions();

    }
}
