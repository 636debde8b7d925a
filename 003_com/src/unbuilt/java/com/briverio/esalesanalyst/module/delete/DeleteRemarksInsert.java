/*
 * Shows a small remarks form for a deletion and writes that remark, with the deleting user's name
 * and the day's date, to tbl_delete_history. The constructor builds the widget tree under view,
 * then load wires the close button and hands the save and close buttons to the shared View helper.
 * savedDetails is public and has no handler here, so the owning screen triggers it and must set
 * details before calling it. Closing removes view from root and hides pane, so the caller places
 * view inside root and sets pane for the close to have any effect.
 */
package com.briverio.esalesanalyst.module.delete;

import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.View;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class DeleteRemarksInsert {

    /**
     * root and pane start as fresh, empty nodes; closeFrom acts on whatever the caller has put in
     * these fields, so removing view from an unrelated root simply changes nothing.
     */
    public StackPane view, root = new StackPane();
    private VBox vbxMain, content;
    private HBox hbxHeader, hbxRight, hbxImage, hbxFooter;
    private Label lblHeader;
    private JFXButton btnClose;
    public JFXTextField txtRemarks;
    public JFXButton btnSave;
    public Pane pane = new Pane();
    public boolean isDelete;
    /**
     * Written as-is into the delete_from column, so it must be assigned before savedDetails runs
     * or a null goes into that column.
     */
    public String details;

    private Model model;
    private View hView;
    private Trans hTrans;
    private Connection dbCon;

    public DeleteRemarksInsert(Model model) {
        this.model = model;

        hView = new View(model);
        hTrans = new Trans(model);
        dbCon = new Connection(model);

        view = new StackPane();
        initUI(view);
    }

    private void initUI(StackPane view) {
        // vbxMain centres the fixed-width (400px) content column inside the full-size view.
        vbxMain = new VBox(20);
        vbxMain.setPadding(new Insets(10));
        vbxMain.setAlignment(Pos.CENTER);

        content = new VBox(10);
        content.setPadding(new Insets(10));
        content.setPrefWidth(400);
        content.setMaxWidth(400);

        hbxHeader = new HBox();

        hbxRight = new HBox(10);
        HBox.setHgrow(hbxRight, Priority.ALWAYS);

        btnClose = new JFXButton();
        hbxImage = new HBox();
        btnClose.setGraphic(hbxImage);
        hbxImage.setPrefWidth(35);
        hbxImage.setPrefHeight(35);
        txtRemarks = new JFXTextField();

        hbxFooter = new HBox();

        lblHeader = new Label(hTrans.trans("mc_add_remarks_cm"));
        txtRemarks.setPromptText(hTrans.trans("a_remarks"));
        btnSave = new JFXButton(hTrans.trans("save"));

        // Urdu gets its own header style class; every other language name, including null, falls
        // to the default one.
        if ("Urdu".equals(model.getLanguageName())) {
            lblHeader.getStyleClass().add("label_urdhader");
        } else {
            lblHeader.getStyleClass().add("label_hader");
        }
        content.getStyleClass().add("component-spacing");
        hbxRight.getStyleClass().add("hbxRight-Button");
        view.getChildren().add(vbxMain);
        vbxMain.getChildren().add(content);
        content.getChildren().addAll(hbxHeader, txtRemarks, hbxFooter);
        hbxHeader.getChildren().addAll(lblHeader, hbxRight);
        hbxRight.getChildren().add(btnClose);
        hbxFooter.getChildren().add(btnSave);
        // Runs after the tree is assembled because it refers to btnSave and btnClose, and
        // styleFields then only adds CSS classes.
        load();
        styleFields();
    }

    public StackPane getView() {
        return this.view;
    }

    private void styleFields() {
        //Label
        lblHeader.getStyleClass().add("label_Header");
        //VBox
        content.getStyleClass().add("Contentradius");
        //HBox
        hbxHeader.getStyleClass().add("hbx_Header");
        hbxRight.getStyleClass().add("hbx_Right");
        //Button
        btnClose.getStyleClass().add("btnCancel");
        //Image
        hbxImage.getStyleClass().add("ImgClose");
        //HBox
        hbxFooter.getStyleClass().add("hbx_Futter");
    }

    //records the delete reason and the deleting user in the delete history
    public void savedDetails() {
        SQL sql = new SQL(model);
        String userName = "";
        try (java.sql.Connection con = dbCon.getConnection()) {
            // An empty user id is recorded as "Admin"; otherwise the name column of the matching
            // tbl_user row is used, and if no row matches userName stays blank and that blank is
            // still stored.
            if (model.getUserId().equals("")) {
                userName = "Admin";
            } else {
                ResultSet rst = dbCon.csExecuteQuery(con,
                        "SELECT * FROM tbl_user WHERE id = " + model.getUserId() + "");
                if (rst.next()) {
                    userName = rst.getString("name");
                }
            }
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_delete_history"
                    + "(date, delete_reason, delete_from,delete_by) "
                    + "VALUES (?,?,?,?)");
            // LocalDate.toString yields the ISO yyyy-MM-dd form, taken from the system clock in
            // the default time zone.
            ps.setString(1, LocalDate.now().toString());
            ps.setString(2, txtRemarks.getText());
            ps.setString(3, details);
            ps.setString(4, userName);

            ps.executeUpdate();
            ps.getConnection().close();
            // Cleared only after executeUpdate returns; on an SQLException the catch just logs, so
            // the typed remark stays in the field.
            txtRemarks.clear();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void load() {
        // Closing also calls buttonShortcut with all nulls, pairing with the call at the end of
        // load that passed this dialog's buttons.
        btnClose.setOnAction((ActionEvent event) -> {
            closeFrom();
            hView.buttonShortcut(null, null, null, null, null, null);
        });

        hView.buttonShortcut(btnSave, null, null, null, null, btnClose);
    }

    /**
     * Removes view from root and hides pane, so whatever pane covers disappears with the dialog.
     */
    private void closeFrom() {
        root.getChildren().remove(view);
        pane.setVisible(false);
    }

}
