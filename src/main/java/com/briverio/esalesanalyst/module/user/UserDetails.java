/*
 * Builds a screen that lists user accounts in a table, filtered by a name text field, with add,
 * edit, delete and refresh buttons. The constructor creates the helper objects, initUI lays out
 * the controls, and load then wires the button handlers before it fills the table and the name
 * suggestions. getUserList reads tbl_user through a LIKE filter on the name field and replaces the
 * table items, keeping the selected row index. Add, edit and delete each make the shared back pane
 * visible and stack a form over the list in the same StackPane.
 */
package com.briverio.esalesanalyst.module.user;

import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.table.TableSettingsManager;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.module.delete.DeleteRemarksInsert;
import com.briverio.esalesanalyst.module.user.insert.UserInsert;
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

/**
 * Keeps the controls as fields so the handlers attached in load can still reach them after initUI
 * returns.
 */
public class UserDetails {

    public final StackPane view;
    private VBox vbxMain;
    private Label lblHeader;
    private HBox hbxRight;
    private JFXButton btnAdd, btnEdit, btnDelete, btnRefresh;
    private Pane content;
    private JFXButton btnClose;
    public JFXTextField txtUserName;
    private TableView<UserModel> tblUser;
    private TableColumn<UserModel, Integer> clmSrNo;
    private TableColumn<UserModel, String> clmUserName, clmFullName, clmRole;
    /**
     * Overlay that stays hidden until a form is opened on top of the list; each form receives it
     * together with view as its root.
     */
    private Pane pane;
    /**
     * Replaced on every userNameAutoFill call, and set to null once the name field stops showing.
     */
    private JFXAutoCompletePopup<String> userNameAutoList;

    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final Alerts alerts;
    private final DbConnection dbCon;

    public UserDetails(Model model) {
        this.model = model;

        hView = new View(model);
        hTrans = new Trans(model);
        alerts = new Alerts(model);
        dbCon = new DbConnection(model);

        // The view field is assigned inside the call, so the final field is set before initUI adds
        // children to it.
        initUI(view = new StackPane());
    }

    private void initUI(StackPane view) {
        view.getStyleClass().add("form-root");

        vbxMain = new VBox();
        vbxMain.getStyleClass().add("view-form");

        lblHeader = new Label(hTrans.trans("user_detail"));

        hbxRight = new HBox();
        hbxRight.getStyleClass().add("hbxRight");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);

        btnAdd = new JFXButton(hTrans.trans("add"));
        btnEdit = new JFXButton(hTrans.trans("edit"));
        btnDelete = new JFXButton(hTrans.trans("delete"));
        btnRefresh = new JFXButton(hTrans.trans("refresh"));

        hbxRight.getChildren().addAll(btnAdd, btnEdit, btnDelete, btnRefresh);

        btnClose = new JFXButton("X");

        txtUserName = new JFXTextField();
        txtUserName.setPromptText(hTrans.trans("user_name"));
        txtUserName.setId("name");

        tblUser = new TableView<>();
        tblUser.setPlaceholder(new Label(hTrans.trans("no_content")));
        tblUser.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblUser, Priority.ALWAYS);

        clmSrNo = new TableColumn<>(hTrans.trans("id"));
        clmUserName = new TableColumn<>(hTrans.trans("user_name"));
        clmFullName = new TableColumn<>(hTrans.trans("full_name"));
        clmRole = new TableColumn<>(hTrans.trans("role"));

        // The columns are registered under the key tblUser; their cell value factories are set
        // later, in cellFactory, which load reaches through otherVariablesActions.
        new TableSettingsManager(model).initialize(tblUser, "tblUser", Arrays.asList(
                clmSrNo,
                clmUserName,
                clmFullName,
                clmRole
        ));

        // On desktop the layout is built once. Otherwise it is rebuilt on each orientation change,
        // and vbxMain is cleared first so the same header, field and table nodes are not added to
        // it twice.
        if (Setting.DESKTOP_RUN()) {
            HBox hbxHeader = new HBox();
            hbxHeader.getStyleClass().add("header");
            hbxHeader.getChildren().addAll(lblHeader, hbxRight);

            content = new HBox();
            content.getStyleClass().add("hbx-content");
            content.getChildren().addAll(btnClose, txtUserName);

            vbxMain.getChildren().addAll(hbxHeader, content, tblUser);

        } else {
            // The first callback puts the header in a row, with the close button before the name
            // field. The second stacks the header in a VBox and lets the name field grow, with the
            // close button after it. Both replace the content field with a new HBox.
            PlatformSpecific.runOnOrientationChanged(() -> {
                vbxMain.getChildren().clear();

                HBox hbxHeader = new HBox();
                hbxHeader.getStyleClass().add("header");
                hbxHeader.getChildren().addAll(lblHeader, hbxRight);

                content = new HBox();
                content.getStyleClass().add("hbx-content");
                content.getChildren().addAll(btnClose, txtUserName);

                vbxMain.getChildren().addAll(hbxHeader, content, tblUser);

            }, () -> {
                vbxMain.getChildren().clear();

                VBox hbxHeader = new VBox();
                hbxHeader.getStyleClass().add("header");
                hbxHeader.getChildren().addAll(lblHeader, hbxRight);

                content = new HBox();
                content.getStyleClass().add("hbx-content");
                HBox.setHgrow(txtUserName, Priority.ALWAYS);
                content.getChildren().addAll(txtUserName, btnClose);

                vbxMain.getChildren().addAll(hbxHeader, content, tblUser);
            });

            // On Android the parent layout ignores the add, edit and delete buttons, because
            // setManaged is false for them.
            if (Setting.ANDROID_RUN()) {
                btnAdd.setManaged(false);
                btnEdit.setManaged(false);
                btnDelete.setManaged(false);
            }
        }

        pane = new Pane();
        pane.getStyleClass().add("back-pane");
        pane.setVisible(false);

        // The back pane is added after vbxMain, so it sits above the list in the StackPane.
        view.getChildren().addAll(vbxMain, pane);

        // Runs once the controls exist, because it attaches handlers to them and fills the table.
        load();

        // Receives the current content box, which each layout branch replaces with a new HBox.
        hView.getUserPermissions(view, content, tblUser, btnAdd, btnEdit, btnDelete, null, btnRefresh, 0);
    }

    public StackPane getView() {
        return view;
    }

    /**
     * Binds the columns to UserModel properties by name; the role column reads the type property.
     */
    private void cellFactory() {
        clmSrNo.setCellValueFactory(new PropertyValueFactory<>("id"));
        clmUserName.setCellValueFactory(new PropertyValueFactory<>("userName"));
        clmFullName.setCellValueFactory(new PropertyValueFactory<>("fullName"));
        clmRole.setCellValueFactory(new PropertyValueFactory<>("type"));
    }

    /**
     * Loads every user whose name matches the pattern that sql.getLString builds from the name
     * field, skips id 1 and orders by id. The selected index is read before setItems and handed to
     * fn.selectTableRow, so the selection stays at the same position after a reload. On
     * SQLException the table keeps its old items and the error is only logged.
     */
    private void getUserList() {
        try (Connection con = dbCon.getConnection()) {
            ObservableList<UserModel> userList = FXCollections.observableArrayList();

            SQL sql = new SQL(model);

            String query = "SELECT * FROM tbl_user WHERE name LIKE" + sql.getLString(txtUserName) + " and id != 1 ORDER BY id";
            ResultSet rs = dbCon.csExecuteQuery(con, query);
            while (rs.next()) {
                int id = rs.getInt("id");
                String userName = rs.getString("name");
                String role = rs.getString("role");
                String password = rs.getString("password");
                String fullName = rs.getString("full_name");
                // UserModel takes the full name before the password and role, which differs from
                // the order the columns are read in.
                UserModel userModel = new UserModel(id, userName, fullName, password, role);
                userList.add(userModel);
            }
            Func fn = new Func(model);
            int tableRow = tblUser.getSelectionModel().getSelectedIndex();
            tblUser.setItems(userList);
            fn.selectTableRow(tblUser, tableRow);

        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Reads every user name except that of id 1 into a new popup and passes it to sql.setAutoList
     * together with the name field, with getUserList as the action. If a previous popup exists,
     * its suggestions are cleared first. Runs at start-up and on every refresh.
     */
    private void userNameAutoFill() {

        SQL sql = new SQL(model);

        if (userNameAutoList != null) {
            userNameAutoList.getSuggestions().clear();
            userNameAutoList = null;
        }
        userNameAutoList = new JFXAutoCompletePopup<>();

        try (Connection con = dbCon.getConnection()) {
            ArrayList<String> list = new ArrayList<>();
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT name FROM tbl_user WHERE id != 1 ");
            while (rs.next()) {
                list.add(rs.getString("name"));
            }

            sql.setAutoList(txtUserName, list, userNameAutoList, this::getUserList);
            // Drop the popup once the field is no longer shown
            TreeShowing.treeShowing(txtUserName).addListener((observable, oldValue, showing) -> {
                if (!showing) {
                    userNameAutoList = null;
                }
            });

        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Shows an error if no row is selected. Otherwise, for each selected user, it shows the back
     * pane and a DeleteRemarksInsert form tagged User. Save rejects empty remarks and then asks
     * for confirmation. On yes it saves the remarks and deletes the id's rows from tbl_user,
     * tbl_user_role and tbl_user_setting in that order, closing each statement's connection. It
     * then moves the selection, removes the form, hides the pane and reloads the list.
     */
    private void delete(Event event) {
        UserModel selectedUser = tblUser.getSelectionModel().getSelectedItem();
        if (selectedUser == null) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("no_row_selected"));
        } else {
            ObservableList<UserModel> selected = tblUser.getSelectionModel().getSelectedItems();
            // The loop variable shadows the model field, so inside the loop the field is reached
            // as this.model.
            for (UserModel model : selected) {
                // The id is captured on each pass, so each save handler deletes the user its form
                // was created for.
                int idForDelete = model.getId();
                pane.setVisible(true);

                DeleteRemarksInsert remarks = new DeleteRemarksInsert(this.model);
                view.getChildren().add(remarks.getView());
                remarks.root = view;
                remarks.pane = pane;
                remarks.txtRemarks.requestFocus();
                remarks.details = "User";
                remarks.btnSave.setOnAction(actionEvent -> {
                    if (remarks.txtRemarks.getText().isEmpty()) {
                        this.alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("must_remarks"));
                    } else {
                        if (alerts.showConfirmationAlert(hTrans.trans("a_title_conformation"), hTrans.trans("delete_conformation"), event::consume)) {
                            try {
                                remarks.savedDetails();
                                PreparedStatement ps = dbCon.prepareStatement("DELETE FROM tbl_user WHERE id= " + idForDelete);
                                ps.executeUpdate();
                                ps.getConnection().close();

                                PreparedStatement ps2 = dbCon.prepareStatement("DELETE FROM tbl_user_role WHERE user_id= " + idForDelete);
                                ps2.executeUpdate();
                                ps2.getConnection().close();

                                PreparedStatement ps3 = dbCon.prepareStatement("DELETE FROM tbl_user_setting WHERE user_id= " + idForDelete);
                                ps3.executeUpdate();
                                ps3.getConnection().close();

                            } catch (SQLException ex) {
                                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
                            }
                            // If the last row is selected, the selection moves up one. With 5 rows
                            // and index 4 selected, index 3 is chosen; with index 2 selected it
                            // stays at 2; with one row, index 0 becomes -1.
                            int selRow = tblUser.getSelectionModel().getSelectedIndex();

                            if (tblUser.getSelectionModel().getSelectedIndex() == tblUser.getItems().size() - 1) {
                                selRow = selRow - 1;
                            }
                            tblUser.getSelectionModel().select(selRow);

                            remarks.root.getChildren().remove(remarks.view);
                            remarks.pane.setVisible(false);

                            // getUserList reads the index chosen above and selects it again on the
                            // new items.
                            getUserList();
                        }
                    }
                });
            }
        }
    }

    /**
     * Opens a UserInsert form over the list with IsEdit set and copies the selected user's name,
     * role, password and full name into it. When several rows are selected, the loop leaves the
     * fields holding the last one. btnRefresh is stored in the model, as in the add handler.
     */
    private void edit() {
        UserModel selectedUser = tblUser.getSelectionModel().getSelectedItem();
        if (selectedUser == null) {
            alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("no_row_selected"));
        } else {

            pane.setVisible(true);

            UserInsert userInsert = new UserInsert(this.model);
            view.getChildren().add(userInsert.getView());
            userInsert.root = view;
            userInsert.pane = pane;
            userInsert.txtUserName.requestFocus();
            // A transparent background keeps the list and the back pane visible around the form.
            userInsert.view.setStyle("-fx-background-color:transparent");

            ObservableList<UserModel> selected = tblUser.getSelectionModel().getSelectedItems();
            for (UserModel model : selected) {

                userInsert.txtUserName.setText(model.getUserName());
                userInsert.txtRole.setText(model.getType());
                userInsert.txtPassword.setText(model.getPassword());
                userInsert.txtFullName.setText(model.getFullName());
                userInsert.IsEdit = true;
                // The title text is chosen by the model's language name: an Urdu title for Urdu,
                // an English one for any other language.
                if ("Urdu".equals(this.model.getLanguageName())) {
                    userInsert.lblTitle.setText("-: صارف میں ترمیم کریں:-");
                } else {
                    userInsert.lblTitle.setText("-:Edit User:-");
                }
                this.model.setBtnRefresh(btnRefresh);
            }
        }
    }

    /**
     * Sets the column factories, fills the table and then builds the name suggestions; it is
     * called only from load.
     */
    private void otherVariablesActions() {
        cellFactory();
        getUserList();
        userNameAutoFill();
    }

    /**
     * Attaches the button handlers and then fills the table. Refresh reloads both the rows and the
     * suggestions, and close clears the name field, which changes the filter used on the next
     * read.
     */
    private void load() {

        btnDelete.setOnAction(this::delete);
        btnEdit.setOnAction(event -> edit());
        btnClose.setOnAction(event -> txtUserName.clear());
        btnRefresh.setOnAction(event -> {
            getUserList();
            userNameAutoFill();
        });

        // Opens an empty UserInsert form over the list. Unlike edit, it leaves IsEdit untouched
        // and gives no field the focus.
        btnAdd.setOnAction(event -> {
            pane.setVisible(true);

            UserInsert userInsert = new UserInsert(this.model);
            view.getChildren().add(userInsert.getView());
            userInsert.root = view;
            userInsert.pane = pane;
            userInsert.view.setStyle("-fx-background-color:transparent");

            this.model.setBtnRefresh(btnRefresh);
        });

        // Called with every argument null.
        hView.buttonShortcut(null, null, null, null, null, null);

        otherVariablesActions();
    }

}
