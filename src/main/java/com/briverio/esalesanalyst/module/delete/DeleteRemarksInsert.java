/*
 * Popup form where a deletion remark is typed, then stored as one row in tbl_delete_history
 * together with today's date, the details text and the current user's name. view, txtRemarks,
 * btnSave, details, root and pane are public so outside code can reach them. savedDetails does the
 * insert. The close button removes view from root, hides pane and calls buttonShortcut again with
 * all nulls.
 */
package com.briverio.esalesanalyst.module.delete;

import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.View;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class DeleteRemarksInsert {

    public StackPane view;
    private JFXButton btnClose;
    public JFXTextField txtRemarks;
    public JFXButton btnSave;

    public StackPane root;
    public Pane pane;


    /**
     * Not assigned in this class. Whatever it holds when savedDetails runs is written to
     * delete_from.
     */
    public String details;

    private final Model model;
    private final View hView;
    private final Trans hTrans;
    private final DbConnection dbCon;

    public DeleteRemarksInsert(Model model) {

        root = new StackPane();
        pane = new Pane();

        this.model = model;
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.dbCon = new DbConnection(model);

        view = new StackPane();
        initUI(view);
    }

    private void initUI(StackPane view) {

        view.getStyleClass().add("form-root");
        view.setStyle("-fx-background-color:transparent");

        VBox vbxMain = new VBox();
        vbxMain.getStyleClass().add("popup-form");

        VBox content = new VBox();
        content.getStyleClass().add("Contentradius");
        content.getStyleClass().add("component-spacing");
        content.getStyleClass().add("content-350");

        HBox hbxHeader = new HBox();
        hbxHeader.getStyleClass().add("header");

        Label lblHeader = new Label(hTrans.trans("mc_add_remarks_cm")); //add remarks
        lblHeader.getStyleClass().add("lblHeader");

        HBox hbxRight = new HBox();
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        hbxRight.getStyleClass().add("hbxRight");

        btnClose = new JFXButton();
        btnClose.getStyleClass().add("btnCancel");

        HBox hbxImage = new HBox();
        hbxImage.getStyleClass().add("ImgClose");
        hbxImage.setPrefWidth(35);
        hbxImage.setPrefHeight(35);
        btnClose.setGraphic(hbxImage);

        hbxRight.getChildren().add(btnClose);

        hbxHeader.getChildren().addAll(lblHeader, hbxRight);

        txtRemarks = new JFXTextField();
        txtRemarks.setPromptText(hTrans.trans("a_remarks"));

        HBox hbxFooter = new HBox();
        hbxFooter.getStyleClass().add("hbxRight");

        btnSave = new JFXButton(hTrans.trans("save"));

        hbxFooter.getChildren().add(btnSave);

        content.getChildren().addAll(hbxHeader, txtRemarks, hbxFooter);
        vbxMain.getChildren().add(content);
        view.getChildren().add(vbxMain);

        load();
    }

    public StackPane getView() {
        return view;
    }

    public void savedDetails() {
        String userName = "";

        try (var con = dbCon.getConnection()) {

            // An empty user id is stored as Admin. Otherwise the name comes from tbl_user, and if
            // no row matches, the name stays an empty string.
            if (model.getUserId().equals("")) {
                userName = "Admin";
            } else {
                ResultSet rs = dbCon.csExecuteQuery(con, "SELECT * FROM tbl_user WHERE id = " + model.getUserId());
                if (rs.next()) {
                    userName = rs.getString("name");
                }
            }

            // The statement is prepared through dbCon, not the connection opened above, so its
            // connection is closed separately after the update.
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_delete_history(date, delete_reason, delete_from,delete_by) VALUES (?,?,?,?)");
            // LocalDate.toString gives the date in ISO-8601 year-month-day form.
            ps.setString(1, LocalDate.now().toString());
            ps.setString(2, txtRemarks.getText());
            ps.setString(3, details);
            ps.setString(4, userName);

            ps.executeUpdate();
            ps.getConnection().close();

            // The field is cleared only after a successful insert. On an SQLException the typed
            // text stays and the error is only logged.
            txtRemarks.clear();

        } catch (SQLException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void load() {

        btnClose.setOnAction(event -> {
            closeFrom();
            hView.buttonShortcut(null, null, null, null, null, null);
        });

        // btnSave and btnClose are registered with buttonShortcut here.
        hView.buttonShortcut(btnSave, null, null, null, null, btnClose);

    }

    /**
     * Acts on root and pane as they are when close is pressed. Both are public, so outside code
     * that replaces them decides what is removed and hidden.
     */
    private void closeFrom() {
        root.getChildren().remove(view);
        pane.setVisible(false);
    }

}
