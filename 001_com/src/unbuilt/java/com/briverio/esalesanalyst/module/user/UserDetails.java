/*
 * Builds a JavaFX screen that lists users from tbl_user in a table, filtered by the name typed
 * into a search field, and lets the operator add, edit, refresh and delete them. The constructor
 * creates helper objects from the shared Model. initUI then lays out the header, buttons, search
 * field and table, and finally calls load, which attaches the handlers and column bindings and
 * runs the first query. getUomList is the one path that reloads the table; the auto-complete
 * popup, the refresh button and the delete handler all call back into it. Add, edit and delete
 * each show the dimming pane and push a child form onto the same StackPane, handing it root and
 * pane so it can close itself.
 */
package com.briverio.esalesanalyst.module.user;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.delete.DeleteRemarksInsert;
import com.briverio.esalesanalyst.module.user.insert.UserInsert;
import com.briverio.esalesanalyst.setting.Setting;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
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

/**
 * The public view StackPane is the node that callers place on screen, and it also hosts the
 * overlay forms opened by add, edit and delete.
 */
public class UserDetails {
    public final StackPane view;

    private VBox vbxMain;
    private Pane hbxHeader;
    private Label lblHeader;
    private HBox hbxRight;

    private HBox hbxButtons;
    private JFXButton btnAdd, btnEdit, btnDelete, btnRefresh;

    private Pane content;
    private JFXButton btnClose;
    public JFXTextField txtUserName;
    private TableView<UserModel> tblUser;
    private TableColumn clmSrNo, clmCategory, clmDescription;

    private Pane pane;

    /**
     * Filled by userNameAutoFill with every listed user name; it is passed to sql.setAutoList
     * together with getUomList as the callback.
     */
    private final JFXAutoCompletePopup unitAutoList = new JFXAutoCompletePopup();

    private Model model;
    private View hView;
    private Trans hTrans;
    private Alerts alerts;
    private Connection dbCon;

    /**
     * The helpers are created before initUI runs because initUI reads hTrans and model.
     * Construction also performs the first database load, so the table is already filled when view
     * is returned.
     */
    public UserDetails(Model model) {
        this.model = model;
        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new Connection(model);
        this.view = new StackPane();
        initUI(view);
    }

    private void initUI(StackPane view) {
        view.setStyle("-fx-background-color: #DBE0E7");

        vbxMain = new VBox(10);
        vbxMain.setPadding(new Insets(20));
        hbxRight = new HBox();
        // Desktop runs use horizontal header and content rows. Other runs start with vertical
        // containers and a centred button row, which the orientation callbacks below later
        // rebuild.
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
        lblHeader = new Label(hTrans.trans("user_detail"));
        // "Urdu" selects the right-to-left style classes header-ur and hbxRight-ur. Any other
        // language name, including null, gets the default classes, because the literal is on the
        // left of equals.
        if ("Urdu".equals(model.getLanguageName())) {
            hbxHeader.getStyleClass().add("header-ur");
            hbxRight.getStyleClass().add("hbxRight-ur");
        } else {
            hbxHeader.getStyleClass().add("header");
            hbxRight.getStyleClass().add("hbxRight");
        }
        HBox.setHgrow(hbxRight, Priority.ALWAYS);

        btnDelete = new JFXButton(hTrans.trans("delete"));
        btnEdit = new JFXButton(hTrans.trans("edit"));
        btnRefresh = new JFXButton(hTrans.trans("refresh"));
        btnAdd = new JFXButton(hTrans.trans("add"));

        content = new HBox();
        content.getStyleClass().add("hbx-content");
        btnClose = new JFXButton("X");
        txtUserName = new JFXTextField();
        txtUserName.setId("name");
        txtUserName.setPromptText(hTrans.trans("user_name"));

        // The table menu button lets the user hide columns. Vgrow ALWAYS makes the table take all
        // vertical space left over by the header and search row.
        tblUser = new TableView<>();
        tblUser.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblUser.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblUser, Priority.ALWAYS);
        clmSrNo = new TableColumn(hTrans.trans("id"));
        clmCategory = new TableColumn(hTrans.trans("user_name"));
        clmDescription = new TableColumn(hTrans.trans("role"));

        // A semi-transparent black layer that sits above vbxMain in the StackPane. It stays hidden
        // until a child form opens, and then it dims the list and takes the clicks meant for it.
        pane = new Pane();
        pane.setStyle("-fx-background-color: black; -fx-opacity: 0.30");
        pane.setVisible(false);

        hbxRight.getChildren().addAll(btnAdd, btnEdit, btnDelete, btnRefresh);
        hbxHeader.getChildren().addAll(lblHeader, hbxRight);

        if (Setting.DESKTOP_RUN) {
            content.getChildren().addAll(btnClose, txtUserName);
            vbxMain.getChildren().addAll(hbxHeader, content, tblUser);
        } else {
            // Each callback creates fresh header and content containers, clears vbxMain and
            // re-adds header, content and table in that order. The first builds a horizontal row
            // with the close button before the search field. The second builds a vertical layout
            // where the stretched search field and the close button share hbxButtons.
            PlatformSpecific.runOnOrientationChanged(() -> {
                content = new HBox();
                hbxHeader = new HBox();
                content.getChildren().clear();
                vbxMain.getChildren().clear();
                hbxHeader.getChildren().clear();
                hbxHeader.getStyleClass().add("header");
                content.getStyleClass().add("hbx-content");
                HBox.setHgrow(txtUserName, Priority.NEVER);
                hbxHeader.getChildren().addAll(lblHeader, hbxRight);
                content.getChildren().addAll(btnClose, txtUserName);
                vbxMain.getChildren().addAll(hbxHeader, content, tblUser);
            }, () -> {
                content = new VBox();
                hbxHeader = new VBox();
                vbxMain.getChildren().clear();
                hbxHeader.getChildren().clear();
                content.getChildren().clear();
                HBox.setHgrow(txtUserName, Priority.ALWAYS);
                hbxHeader.getStyleClass().add("header");
                content.getStyleClass().add("hbx-content");
                hbxHeader.getChildren().addAll(lblHeader, hbxRight);
                hbxButtons.getChildren().addAll(txtUserName, btnClose);
                content.getChildren().addAll(hbxButtons);
                vbxMain.getChildren().addAll(hbxHeader, content, tblUser);
            });
        }
        // The columns are attached here, but they only show values after cellFactory binds them
        // during load.
        tblUser.getColumns().addAll(clmSrNo, clmCategory, clmDescription);

        // vbxMain is added before pane so that the overlay is drawn on top of the list.
        view.getChildren().addAll(vbxMain, pane);

        // On Android or web runs, add, edit and delete stay visible but ignore mouse clicks;
        // refresh keeps working.
        if (Setting.ANDROID_RUN || Setting.WEB_RUN) {
            btnAdd.setMouseTransparent(true);
            btnEdit.setMouseTransparent(true);
            btnDelete.setMouseTransparent(true);
        }

        // Must run last: it attaches handlers to the controls created above and issues the first
        // query.
        load();
    }

    public StackPane getView() {
        return view;
    }

    /**
     * Each string must match a property or getter on UserModel. For example, "userName" resolves
     * through getUserName. The column labelled role shows the type value, which getUomList fills
     * from the role column.
     */
    private void cellFactory() {
        clmSrNo.setCellValueFactory(new PropertyValueFactory<>("id"));
        clmCategory.setCellValueFactory(new PropertyValueFactory<>("userName"));
        clmDescription.setCellValueFactory(new PropertyValueFactory<>("type"));
    }

    /**
     * Replaces the table items with users whose name matches the search text, sorted by id. The
     * selected index is read before setItems, because new items reset the selection, and
     * fn.selectTableRow reapplies it afterwards. On an SQLException the error is logged and
     * setItems is never reached, so the table keeps its old rows.
     */
    private void getUomList() {


        try (java.sql.Connection con = dbCon.getConnection()) {
            ObservableList<UserModel> list_UOM = FXCollections.observableArrayList();
            SQL sql = new SQL(model);
            String qury_UOM = "";
            // The user with id 1 is always left out, here and in the auto-complete list.
            qury_UOM = "SELECT * FROM tbl_user WHERE name LIKE" + sql.getLString(txtUserName)
                    + " and id != 1 ORDER BY id";

            ResultSet rs = dbCon.csExecuteQuery(con, qury_UOM);

            while (rs.next()) {


                int id = rs.getInt("id");
                String category = rs.getString("name");
                String details = rs.getString("role");
                String password = rs.getString("password");
                // UserModel takes its arguments as id, name, password, role, which is not the
                // order the columns are read in.
                UserModel addUnitUOM_Modle = new UserModel(id, category, password, details);
                list_UOM.add(addUnitUOM_Modle);
            }
            Func fn = new Func(model);
            int tableRow = tblUser.getSelectionModel().getSelectedIndex();
            tblUser.setItems(list_UOM);
            fn.selectTableRow(tblUser, tableRow);

        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Collects every user name except id 1, with no filter, and registers it as the search field's
     * suggestion list, with getUomList as the callback. The refresh button calls this again so
     * that newly added names appear.
     */
    private void userNameAutoFill() {
        SQL sql = new SQL(model);
        try (java.sql.Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT name FROM tbl_user WHERE id != 1 ");

            while (rs.next()) {
                list.add(rs.getString("name"));
            }
            sql.setAutoList(txtUserName, list, unitAutoList, this::getUomList);
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Shows an error when nothing is selected. Otherwise it opens one remarks form per selected
     * user over the dimmed list; the actual deletion waits for that form's save button.
     */
    private void delete(Event event) { //Method to delete Users
        UserModel song = (UserModel) tblUser.getSelectionModel().getSelectedItem();
        if (song == null) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("no_row_selected"));
        } else {
            ObservableList<UserModel> selected = tblUser.getSelectionModel().getSelectedItems();
            for (UserModel model : selected) {


                // Copied into a local so the save handler deletes the user who was selected when
                // the form opened, even if the selection changes later.
                int id_for_Delte = model.getId();

                pane.setVisible(true);
                DeleteRemarksInsert remarks = new DeleteRemarksInsert(this.model);
                view.getChildren().add(remarks.getView());
                remarks.root = view;
                remarks.pane = pane;
                remarks.txtRemarks.requestFocus();
                remarks.details = "User";

                // Saving needs non-empty remarks and then a confirmation. It deletes the user's
                // rows from tbl_user, tbl_user_role and tbl_user_setting, and closes each
                // statement's connection after its update. If one statement throws, the later ones
                // are skipped and the error is logged, yet the form still closes and the list
                // still reloads.
                remarks.btnSave.setOnAction(actionEvent -> {
                    if (remarks.txtRemarks.getText().isEmpty()) {
                        alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("must_remarks"));
                    } else {
                        if (alerts.showConfirmationAlert(hTrans.trans("a_title_conformation"), hTrans.trans("delete_conformation"), event::consume)) {
                            try{
                                remarks.savedDetails();
                                PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_user WHERE id= " + id_for_Delte);
                                ps.executeUpdate();
                                ps.getConnection().close();

                                remarks.savedDetails();
                                PreparedStatement ps2 = dbCon.prepareStatement("DELETE FROM tbl_user_role WHERE user_id= " + id_for_Delte);
                                ps2.executeUpdate();
                                ps2.getConnection().close();

                                PreparedStatement ps3 = dbCon.prepareStatement("DELETE FROM tbl_user_setting WHERE user_id= " + id_for_Delte);
                                ps3.executeUpdate();
                                ps3.getConnection().close();

                            } catch (SQLException ex) {
                                Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                            
                            // Keeps the selection near the deleted row. With 5 rows and index 4
                            // selected, index 3 is selected; getUomList then restores 3 on the
                            // 4-row list. With index 2 selected, it stays 2, which after reload
                            // points to the next user.
                            int selRow = tblUser.getSelectionModel().getSelectedIndex();
                            if (tblUser.getSelectionModel().getSelectedIndex() == tblUser.getItems().size() - 1) {
                                selRow--;
                            }
                            tblUser.getSelectionModel().select(selRow);
                            // Undoes the setup done before the form opened: removes the form from
                            // the StackPane and hides the dimming pane.
                            remarks.root.getChildren().remove(remarks.view);
                            remarks.pane.setVisible(false);
                            getUomList();
                        }
                    }
                });
            }
        }
    }

    /**
     * Opens a UserInsert form filled with the selected user's name, role and password, sets
     * IsEdit, and titles it according to the language. Like the add handler, it hands btnRefresh
     * to the shared model.
     */
    private void edit() {
        UserModel song = (UserModel) tblUser.getSelectionModel().getSelectedItem();
        if (song == null) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("no_row_selected"));
        } else {
            pane.setVisible(true);
            UserInsert units = new UserInsert(this.model);
            view.getChildren().add(units.getView());
            units.root = view;
            units.pane = pane;
            units.txtUserName.requestFocus();
            units.view.setStyle("-fx-background-color:transparent");

            ObservableList<UserModel> selected = tblUser.getSelectionModel().getSelectedItems();
            for (UserModel model : selected) {
                units.txtUserName.setText(model.getUserName());
                units.txtRole.setText(model.getType());
                units.txtPassword.setText(model.getPassword());

                // runLater defers the hide until the current event handling has finished, so the
                // role suggestion popup is closed when the form appears.
                Platform.runLater(() -> units.userRoleAuto.hide());
                units.IsEdit = true;
                if ("Urdu".equals(this.model.getLanguageName())) {
                    units.lblTitle.setText("-: صارف میں ترمیم کریں:-");
                } else {
                    units.lblTitle.setText("-:Edit User:-");
                }
                this.model.setBtnRefresh(btnRefresh);
            }
        }
    }

    /**
     * Binds the columns, loads the rows, and then builds the name suggestions.
     */
    private void otherVariablesActions() {

        cellFactory();
        getUomList();
        userNameAutoFill();

    }

    private void load() {
        btnDelete.setOnAction(this::delete);
        btnEdit.setOnAction(event -> edit());
        btnClose.setOnAction(event -> txtUserName.clear());
        btnRefresh.setOnAction(event -> {
            getUomList();
            userNameAutoFill();
        });
        // Opens an empty UserInsert form over the dimmed list; IsEdit is not set here, unlike in
        // edit.
        btnAdd.setOnAction(event -> {
            pane.setVisible(true);
            UserInsert unit_Details = new UserInsert(model);
            view.getChildren().add(unit_Details.getView());
            unit_Details.root = view;
            unit_Details.pane = pane;

            unit_Details.view.setStyle("-fx-background-color:transparent");
            model.setBtnRefresh(btnRefresh);
        });
        hView.buttonShortcut(null, null, null, null, null, null);
        otherVariablesActions();
        Func fn = new Func(model);
        // Both calls use the key "tblUserDetail", so the two strings must stay identical.
        fn.getTForRead(tblUser, "tblUserDetail");
        fn.getTForWrite(tblUser, "tblUserDetail");
    }

}
