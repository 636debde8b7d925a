/*
 * Provides UI helpers for JavaFX screens: classpath image loading, row selection, keyboard
 * shortcuts, tooltips and focus moves, plus persistence of each table column's visibility and
 * width in tbl_user_setting. getTForRead applies stored column settings to a table and adds
 * filters. getTForWrite attaches listeners that write every later visibility or width change back.
 * Both use the shared Model for the user id and language, and the Connection built from it. The
 * language decides which column-name field of tbl_user_setting rows are matched on.
 */
package com.briverio.esalesanalyst.helper;

import com.github.kaiwinter.jfx.tablecolumn.filter.FilterSupport;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.setting.Setting;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.collections.ObservableList;
import javafx.embed.swing.SwingFXUtils;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;

public class Func {
    /**
     * Shared session state; the table-setting methods read the user id and language name from it
     * on every call.
     */
    private Model model;
    /**
     * Built from the model in the one-argument constructor and used for all tbl_user_setting reads
     * and writes.
     */
    private Connection dbCon;

    public Func(Model model){
        this.model = model;
        dbCon = new Connection(model);
    }

    /**
     * Leaves model and dbCon null, so an instance made this way can only use the helpers that
     * touch neither: images, row selection, shortcuts, tooltips and focus moves.
     */
    public Func() {
    }

    /**
     * Opens the picker's popup when its text editor is clicked, not only when the arrow button is
     * clicked.
     */
    public void showDateOnClicked(DatePicker dpk){
        dpk.getEditor().setOnMouseClicked(event -> showOnClicked(dpk));
    }

    private void showOnClicked(DatePicker dpk) {
        dpk.show();
    }

    /**
     * The path is resolved by the class loader from the classpath root, so it takes no leading
     * slash.
     */
    public Image getImage(String imgPath) {
        ClassLoader loader = getClass().getClassLoader();
        InputStream is = loader.getResourceAsStream(imgPath);
        Image img = new Image(is);
        return img;
    }

    /**
     * Loads the resource as a JavaFX Image first, then converts it to an AWT BufferedImage for
     * Swing/AWT-based code.
     */
    public BufferedImage getJImage(String imgPath) {
        ClassLoader loader = getClass().getClassLoader();
        InputStream is = loader.getResourceAsStream(imgPath);
        Image img = new Image(is);
        return SwingFXUtils.fromFXImage(img, null);
    }

    /**
     * Returns the resource's URL in string form rather than its bytes, for callers that load the
     * image by location.
     */
    public String getItextImage(String imgPath) {
        ClassLoader loader = getClass().getClassLoader();
        java.net.URL url = loader.getResource(imgPath);
        return url.toString();
    }

    public void selectTableRow(TableView tblProduct, int tRow) {
        // Maps -1 (no selection) to the first row, so a table always ends with some row selected;
        // every other index is passed through unchanged.
        if (tRow == -1) {
            tRow = 0;
        }
        tblProduct.getSelectionModel().select(tRow);
    }

    /**
     * Registers two listeners per column, so every visibility toggle and every width step during a
     * drag issues its own UPDATE.
     */
    public void getTForWrite(TableView tbl, String tblName) {
        ObservableList<TableColumn<?, ?>> columns = tbl.getColumns();
        for (TableColumn<?, ?> column : columns) {
            // InvalidationListener fires on each invalidation, not only on real value changes; the
            // current values are re-read inside writeTableStatus.
            column.visibleProperty().addListener(new InvalidationListener() {
                @Override
                public void invalidated(Observable observable) {
                    // Settings saved with no logged-in user id are stored under user id "1";
                    // getTForRead reads from the same id, so both stay consistent.
                    if (model.getUserId().equals("")) {
                        writeTableStatus(tblName, column, "1");
                    } else {
                        writeTableStatus(tblName, column, model.getUserId());
                    }
                }
            });
            column.widthProperty().addListener(new InvalidationListener() {
                @Override
                public void invalidated(Observable observable) {
                    if (model.getUserId().equals("")) {
                        writeTableStatus(tblName, column, "1");
                    } else {
                        writeTableStatus(tblName, column, model.getUserId());
                    }
                }
            });
        }
    }

    /**
     * Should run before getTForWrite on the same table: if the write listeners are already
     * attached, setVisible and setPrefWidth below cause the restored values to be written straight
     * back.
     */
    public void getTForRead(TableView tbl, String tblName) {
        if (!Setting.DESKTOP_RUN) {
            PlatformSpecific platformSpecific = new PlatformSpecific();
            platformSpecific.runOnCloseOrEsc(model, tbl);
        }
        ObservableList<TableColumn<?, ?>> columns = tbl.getColumns();
        for (TableColumn column : columns) {
            // A filter is only added when row 0 already holds a String at call time; an empty
            // table gives null for index 0, so no column gets a filter.
            if (column.getCellData(0) != null && column.getCellData(0) instanceof String)
                FilterSupport.addFilter(column);
            if (model.getUserId().equals("")) {
                readTableStatus(tblName, column, "1");
            } else {
                readTableStatus(tblName, column, model.getUserId());
            }
        }
    }

    /**
     * Only UPDATEs existing rows, so a column with no row for this table, name and user saves
     * nothing; the column key must match the one readTableStatus uses.
     */
    private void writeTableStatus(String tableName, TableColumn column, String userId) {
        try {
            PreparedStatement ps;
            if ("English".equals(model.getLanguageName())) {
                ps = dbCon.prepareStatement("UPDATE tbl_user_setting SET visible=?, width=? WHERE table_name = ? AND col_name=? and user_id = ?");
                ps.setBoolean(1, column.isVisible());
                ps.setDouble(2, column.getWidth());
                ps.setString(3, tableName);
                // In English the column key is the header with all spaces removed, e.g. "Product
                // Name" becomes "ProductName".
                ps.setString(4, column.getText().replaceAll(" ", ""));
                ps.setString(5, userId);
                ps.executeUpdate();
                ps.getConnection().close();
            } else {
                // For any language other than exactly "English", including null, the full header
                // text is matched against col_name_urdu with spaces kept.
                ps = dbCon.prepareStatement("UPDATE tbl_user_setting SET visible=?, width=? WHERE table_name = ? AND col_name_urdu=? and user_id = ?");
                ps.setBoolean(1, column.isVisible());
                ps.setDouble(2, column.getWidth());
                ps.setString(3, tableName);
                ps.setString(4, column.getText());
                ps.setString(5, userId);
                ps.executeUpdate();
                ps.getConnection().close();
            }
        } catch (SQLException ex) {
            Logger.getLogger(Func.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Reads the first matching row only and leaves the column untouched when none exists or the
     * query fails; the SQLException is logged, not thrown.
     */
    private void readTableStatus(String tableName, TableColumn column, String userId) {
        if ("English".equals(model.getLanguageName())) {
            try {
                // try-with-resources closes the connection on both normal exit and exception.
                try (java.sql.Connection con = this.dbCon.getConnection()) {
                    ResultSet rs;
                    PreparedStatement ps = con.prepareStatement("SELECT * FROM tbl_user_setting WHERE table_name = ? AND col_name=?  and user_id = ?");
                    ps.setString(1, tableName);
                    ps.setString(2, column.getText().replaceAll(" ", ""));
                    ps.setString(3, userId);
                    rs = ps.executeQuery();
                    if ((rs).next()) {
                        column.setVisible(rs.getBoolean("visible"));
                        // Sets the preferred width rather than the width, so the table's resize
                        // policy still has the final say.
                        column.setPrefWidth(rs.getDouble("width"));
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(Func.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            try {
                try (java.sql.Connection con = this.dbCon.getConnection()) {
                    ResultSet rs;
                    PreparedStatement ps = con.prepareStatement("SELECT * FROM tbl_user_setting WHERE table_name = ? AND col_name_urdu=?  and user_id = ?");
                    ps.setString(1, tableName);
                    // Unlike the English branch, spaces are kept, mirroring writeTableStatus.
                    ps.setString(2, column.getText());
                    ps.setString(3, userId);
                    rs = ps.executeQuery();
                    if (rs.next()) {
                        column.setVisible(rs.getBoolean("visible"));
                        column.setPrefWidth(rs.getDouble("width"));
                    }
                }
            } catch (SQLException ex) {
                Logger.getLogger(Func.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * The accelerator is Ctrl+key and is only installed when the button's scene changes, so a
     * button that is already in a scene at call time gets no shortcut until it moves to another
     * scene.
     */
    public void setShortcutKey(Button btn, KeyCode key) {
        btn.sceneProperty().addListener((observable, oldValue, newScene) -> {
            if (newScene != null) {
                newScene.getAccelerators().put(
                        new KeyCodeCombination(key, KeyCombination.CONTROL_DOWN),
                        btn::fire);
            }
        });
    }

    /**
     * Requires the field to be in a scene already, because the filter is added to getScene()
     * immediately.
     */
    public void setShortcutKey(TextField textField, KeyCode key) {
        EventHandler<KeyEvent> handler = new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent ke) {
                // Matches the bare key on release with no modifier check, then consumes the event
                // so later handlers in the scene do not see that release.
                if (ke.getCode() == key) {
                    textField.requestFocus();
                    ke.consume();
                }
            }
        };
        textField.getScene().addEventFilter(KeyEvent.KEY_RELEASED, handler);
    }

    /**
     * Same Ctrl+key timing as the button overload, but the accelerator runs the given action
     * instead of firing the button.
     */
    public void setResetButtonShortcutKey(Button btn, KeyCode key, Runnable v){
        btn.sceneProperty().addListener((observable, oldValue, newScene) -> {
            if (newScene != null) {
                newScene.getAccelerators().put(
                        new KeyCodeCombination(key, KeyCombination.CONTROL_DOWN),
                        v);
            }
        });
    }

    /**
     * Binds plain Escape, with no modifier, to fire the button, again only once the button's scene
     * changes.
     */
    public void setShortcutKey(Button btn) {   // this is used for escape key
        btn.sceneProperty().addListener((observable, oldValue, newScene) -> {
            if (newScene != null) {
                newScene.getAccelerators().put(
                        new KeyCodeCombination(KeyCode.ESCAPE),
                        btn::fire);
            }
        });
    }

    public void setTooltip(Button btn, String text) {
        Tooltip tooltip = new Tooltip();
        tooltip.setStyle("-fx-background-color: black");
        tooltip.setText(text);
        btn.setTooltip(tooltip);
    }

    // Shift+Enter moves focus from the date pickers and text fields to txtSingle, and from txtSingle to txtImp
    public void swichFocues(TextField txtSingle, DatePicker[] dpk, TextField txtImp, TextField... txt1){
        // A null array or varargs argument is skipped. The filters do not consume the event, so
        // the Enter still reaches the field that had focus.
        if (dpk != null){
            for (DatePicker dpk1: dpk){
                dpk1.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
                    if (event.isShiftDown() && event.getCode() == KeyCode.ENTER) {
                        txtSingle.requestFocus();
                    }
                });
            }
        }
        if (txt1 != null){
            for (TextField textField : txt1){
                textField.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
                    if (event.isShiftDown() && event.getCode() == KeyCode.ENTER) {
                        txtSingle.requestFocus();
                    }
                });
            }

        }

        // Chains the second step: Shift+Enter in txtSingle moves focus on to txtImp.
        txtSingle.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
            if (event.isShiftDown() && event.getCode() == KeyCode.ENTER) {
                txtImp.requestFocus();
            }
        });
    }
}
