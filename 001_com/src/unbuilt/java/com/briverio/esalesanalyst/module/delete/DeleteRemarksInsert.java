/*
 * Builds a small remarks panel (header label, close button, text field and save button) and
 * records a deletion in tbl_delete_history. A caller shows getView() inside its own containers,
 * points root and pane at them, sets details, and calls savedDetails when saving. The close button
 * removes the panel from root and hides pane. The one Model instance is shared with the View,
 * Trans and Connection helpers built in the constructor.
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

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class DeleteRemarksInsert {

    public StackPane view;

    private VBox vbxMain;
    private VBox content;
    private HBox hbxHeader;
    private Label lblHeader;
    private HBox hbxRight;
    private JFXButton btnClose;

    public JFXTextField txtRemarks;

    public JFXButton btnSave;
    private HBox hbxFooter;
    private HBox hbxImage;

    /**
     * closeFrom acts only on these two, so the caller should use or assign the containers that
     * actually hold view; otherwise closing has no visible effect.
     */
    public StackPane root = new StackPane();
    public Pane pane = new Pane();
    public boolean isDelete;
    /**
     * Set by the caller before savedDetails and written as the delete_from column of the history
     * row.
     */
    public String details;

    private Model model;
    private View hView;
    private Trans hTrans;
    private Connection dbCon;

    public DeleteRemarksInsert(Model model) {
        this.model = model;
        this.hView = new View(model);
        this.hTrans = new Trans(model);
        this.dbCon = new Connection(model);
        view = new StackPane();
        initUI(view);
    }

    private void initUI(StackPane view) {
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

        // Visible texts are looked up through Trans by key rather than written here.
        lblHeader = new Label(hTrans.trans("mc_add_remarks_cm"));
        txtRemarks.setPromptText(hTrans.trans("a_remarks"));
        btnSave = new JFXButton(hTrans.trans("save"));

        // Urdu gets its own header style class; styleFields later also adds label_Header, so the
        // label ends up with two header classes either way.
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

        // load wires the close action and shortcuts, so it runs only after both buttons have been
        // created.
        load();
        styleFields();
    }

    public StackPane getView() {
        return view;
    }

    private void styleFields() {
        lblHeader.getStyleClass().add("label_Header");
        content.getStyleClass().add("Contentradius");
        hbxHeader.getStyleClass().add("hbx_Header");
        hbxRight.getStyleClass().add("hbx_Right");
        btnClose.getStyleClass().add("btnCancel");
        hbxImage.getStyleClass().add("ImgClose");
        hbxFooter.getStyleClass().add("hbx_Futter");
    }

    /**
     * Writes one history row. The id comes from SQL.getIncId for the table, the date is today's
     * ISO text (yyyy-MM-dd from LocalDate.toString), the reason is the remarks text, delete_from
     * is details and delete_by is the user name. btnSave gets no handler in this class, so the
     * caller decides when this runs. The remarks field is cleared only after executeUpdate
     * returns; on an SQLException the error is logged and the text stays.
     */
    public void savedDetails() {
        SQL sql = new SQL(model);
        int deleteHistoryId = sql.getIncId("tbl_delete_history");
        
        String userName = "";

        try (java.sql.Connection con = dbCon.getConnection()) {
            // An empty user id is recorded as Admin with no lookup; a non-empty id with no
            // tbl_user row leaves userName as an empty string.
            if (model.getUserId().equals("")) {
                userName = "Admin";
            } else {
                PreparedStatement userPs = con.prepareStatement("SELECT * FROM tbl_user WHERE id = ?");
                userPs.setString(1, model.getUserId());
                ResultSet rs = userPs.executeQuery();
                if (rs.next()) {
                    userName = rs.getString("name");
                }
            }

            // The insert is prepared through dbCon, not con, and its own connection is closed
            // after the update; con itself is closed by try-with-resources.
            PreparedStatement ps = dbCon.prepareStatement("INSERT INTO tbl_delete_history(id, date, delete_reason, delete_from,delete_by) VALUES (?,?,?,?,?)");
            ps.setInt(1, deleteHistoryId);
            ps.setString(2, LocalDate.now().toString());
            ps.setString(3, txtRemarks.getText());
            ps.setString(4, details);
            ps.setString(5, userName);
            ps.executeUpdate();
            ps.getConnection().close();

            txtRemarks.clear();
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Closing both removes the panel and calls buttonShortcut with all nulls; the initial call
     * passes btnSave first and btnClose last.
     */
    private void load() {
        btnClose.setOnAction((e) -> {
            closeFrom();
            hView.buttonShortcut(null, null, null, null, null, null);
        });

        hView.buttonShortcut(btnSave, null, null, null, null, btnClose);
    }

    private void closeFrom() {
        root.getChildren().remove(view);
        pane.setVisible(false);
    }
}
