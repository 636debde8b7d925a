/*
 * Collects JavaFX helpers for screens: loading images from the classpath, date-picker and table
 * conveniences, keyboard accelerators, tooltips and Shift+Enter focus jumps. Its only shared state
 * is the Model and the database connection built from it, and just the table-layout methods use
 * them. getTForRead restores each column's visibility and width from tbl_user_setting for the
 * current user, and getTForWrite saves them back whenever they change. An instance made with the
 * no-argument constructor suits only the methods that never touch the model or database.
 */
package com.briverio.esalesanalyst.helper;

import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.setting.Setting;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.InvalidationListener;
import javafx.collections.ObservableList;
import javafx.embed.swing.SwingFXUtils;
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

public class Func {
    /*Declaration*/
    private Model model;
    /**
     * Created in the Model constructor; writeTableStatus closes each connection it reaches through
     * a statement, and readTableStatus closes its connection with try-with-resources.
     */
    private Connection dbCon;

    public Func( Model model) {
        /*Config*/
        this.model = model;
        dbCon=new Connection( model);
    }

    /**
     * Leaves model and dbCon null, so the table-status methods need the other constructor.
     */
    public Func() {

    }

    public void showDateOnClicked(DatePicker dpk){
       dpk.getEditor().setOnMouseClicked(event -> showOnClicked(dpk));
    }

    private void showOnClicked(DatePicker dpk) {
        dpk.show();
    }

    public Image getImage(String imgPath){
        // The class loader resolves paths from the classpath root, so they take no leading slash,
        // unlike the Class.getResource calls in CustomFonts and ImagesPath; a missing resource
        // gives a null stream.
        ClassLoader loader = getClass().getClassLoader();
        InputStream is = loader.getResourceAsStream(imgPath);
        Image img=new Image(is);
        return img;
    }
    public java.awt.image.BufferedImage getJImage(String imgPath){
        ClassLoader loader = getClass().getClassLoader();
        InputStream is = loader.getResourceAsStream(imgPath);
        Image img=new Image(is);
       return SwingFXUtils.fromFXImage(img, null);
    }
     /**
      * This returns the resource's URL as text, not the image data.
      */
     public String getItextImage(String imgPath){
        ClassLoader loader = getClass().getClassLoader();
        java.net.URL url = loader.getResource(imgPath);
       // getResource returns null for a missing path, so toString then throws
       // NullPointerException.
       return url.toString();
    }

    public void selectTableRow(TableView tblProduct, int tRow) {
        /*Select Table Row*/
        if(tRow == -1){
            tRow = 0;
        }
        tblProduct.getSelectionModel().select(tRow);
    }
    public  void getTForWrite(TableView tbl,String tblName){
        ObservableList columns = tbl.getColumns();
        for (Iterator iterator = columns.iterator(); iterator.hasNext();) {
            TableColumn<?,?> column = (TableColumn<?,?>) iterator.next();
            // Both listeners write the whole column state, visible and width, on any change; a
            // blank user id is stored under user id 1, matching getTForRead.
            column.visibleProperty().addListener((InvalidationListener) observable -> {
                if (model.getUserId().equals("")) {
                    writeTableStatus(tblName, column, "1");
                } else {
                    writeTableStatus(tblName, column, model.getUserId());
                }
            });
            column.widthProperty().addListener((InvalidationListener) observable -> {
                if (model.getUserId().equals("")) {
                    writeTableStatus(tblName, column, "1");
                } else {
                    writeTableStatus(tblName, column, model.getUserId());
                }
            });
        }
    }
    public void getTForRead(TableView tbl,String tblName) {
        if (!Setting.DESKTOP_RUN) {
            //Run On CloseOrEsc
            PlatformSpecific platformSpecific = new PlatformSpecific();
            platformSpecific.runOnCloseOrEsc(model, tbl);
        }
        ObservableList columns = tbl.getColumns();
        for (Iterator iterator = columns.iterator(); iterator.hasNext(); ) {
            TableColumn<?, ?> column = (TableColumn<?, ?>) iterator.next();
            // Restores column by column; if getTForWrite is already attached, the restored values
            // fire its listeners and are written straight back.
            if (model.getUserId().equals("")) {
                readTableStatus(tblName, column, "1");
            } else {
                readTableStatus(tblName, column, model.getUserId());
            }
        }
    }
    private void writeTableStatus(String tableName, @SuppressWarnings("rawtypes") TableColumn column, String userId){
        try{
          // English rows are keyed by col_name, compared with the header text after removing
          // spaces, so Unit Price becomes UnitPrice; any other language name uses col_name_urdu
          // with the header text as shown. readTableStatus uses the same keys. Only an existing
          // row is updated; with no match nothing changes and no row is inserted.
          if ("English".equals(model.getLanguageName())) {
            PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_user_setting SET visible=?, width=? WHERE table_name = ? AND col_name=? and user_id = ?");
            ps.setBoolean(1, column.isVisible());
            ps.setDouble(2, column.getWidth());
            ps.setString(3, tableName);
            ps.setString(4, column.getText().replaceAll(" ", ""));
            ps.setString(5, userId);
            ps.executeUpdate();
            ps.getConnection().close();
        }else{
             PreparedStatement ps = dbCon.prepareStatement("UPDATE tbl_user_setting SET visible=?, width=? WHERE table_name = ? AND col_name_urdu=? and user_id = ?");
            ps.setBoolean(1, column.isVisible());
            ps.setDouble(2, column.getWidth());
            ps.setString(3, tableName);
            ps.setString(4, column.getText());
            ps.setString(5, userId);
            ps.executeUpdate();
            ps.getConnection().close();
        }
        }catch(SQLException ex){
            // A SQL failure is logged at SEVERE and swallowed, so the column change stays on
            // screen but is not saved.
            Logger.getLogger(Func.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    private void readTableStatus(String tableName, @SuppressWarnings("rawtypes") TableColumn column, String userId){
        if("English".equals(model.getLanguageName())){
            try(java.sql.Connection con =dbCon.getConnection()){
                PreparedStatement ps = con.prepareStatement("SELECT * FROM tbl_user_setting WHERE table_name = ? AND col_name=?  and user_id = ?");
                ps.setString(1, tableName);
                ps.setString(2, column.getText().replaceAll(" ",""));
                ps.setString(3, userId);
                ResultSet rs = ps.executeQuery();
                // Only the first matching row is applied; with no row the column keeps its current
                // state. The stored width goes to prefWidth, the width the column asks for at
                // layout.
                if(rs.next()){

                    column.setVisible(rs.getBoolean("visible"));
                    column.setPrefWidth(rs.getDouble("width"));
                }
            }catch(SQLException ex){
                Logger.getLogger(Func.class.getName()).log(Level.SEVERE, null, ex);
            }
        }else{
           try(java.sql.Connection con =dbCon.getConnection()){
                PreparedStatement ps = con.prepareStatement("SELECT * FROM tbl_user_setting WHERE table_name = ? AND col_name_urdu=?  and user_id = ?");
                ps.setString(1, tableName);
                ps.setString(2, column.getText());
                ps.setString(3, userId);
                ResultSet rs = ps.executeQuery();
                if(rs.next()){
                    column.setVisible(rs.getBoolean("visible"));
                    column.setPrefWidth(rs.getDouble("width"));
                }
            }catch(SQLException ex){
                Logger.getLogger(Func.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
    public void setShortcutKey(Button btn,KeyCode key ) {
        // Only a change of scene triggers this listener, so it must be called before the button is
        // placed in a scene; each new scene gets a Ctrl+key accelerator that fires the button as
        // if clicked.
        btn.sceneProperty().addListener((observable, oldValue, newScene) -> {
            if (newScene != null) {
                // register the accelerator once the button is attached to a scene
                Scene scene = newScene;
                scene.getAccelerators().put(
                        new KeyCodeCombination(key, KeyCombination.CONTROL_DOWN),
                        btn::fire
                );
            }
        });
    }
    public void setShortcutKey(Button btn) {
        // Same scheme with a bare Escape key; another Escape accelerator put into the same scene
        // replaces this one, since accelerators are a map keyed by combination.
        btn.sceneProperty().addListener((observable, oldValue, newScene) -> {
            if (newScene != null) {
                // register the accelerator once the button is attached to a scene
                Scene scene = newScene;
                scene.getAccelerators().put(
                        new KeyCodeCombination(KeyCode.ESCAPE),
                        btn::fire
                );
            }
        });
    }
    public void setTooltip(Button btn,String text){
        Tooltip tooltip=new Tooltip();
        tooltip.setStyle("-fx-background-color: black");
        tooltip.setText(text);
        btn.setTooltip(tooltip);
    }
    /**
     * Shift+Enter in any picker in dpk or any field in txt1 moves focus to txtSingle, and
     * Shift+Enter in txtSingle moves on to txtImp. Event filters run during capture, before the
     * controls' own key handlers, and the event is not consumed, so those handlers still receive
     * it.
     */
    public void swichFocues(TextField txtSingle, DatePicker[] dpk, TextField txtImp, TextField... txt1){
        //Date Movement
        if(dpk!=null){
        for (DatePicker dpk1 : dpk) {
                dpk1.addEventFilter(KeyEvent.KEY_PRESSED,(KeyEvent event)->{
                    if(event.isShiftDown()){
                        if(event.getCode() == KeyCode.ENTER){
                            txtSingle.requestFocus();
                        }
                    }
                });
            }
        }
        //TextField Movement
        if(txt1!=null){
            for (TextField textField : txt1) {
                textField.addEventFilter(KeyEvent.KEY_PRESSED, (KeyEvent event) -> {
                    if (event.isShiftDown()) {
                        if (event.getCode() == KeyCode.ENTER) {
                            txtSingle.requestFocus();
                        }
                    }
                });
            }
        }
        txtSingle.addEventFilter(KeyEvent.KEY_PRESSED,(KeyEvent event)->{
                if(event.isShiftDown()){
                    if(event.getCode() == KeyCode.ENTER){
                        txtImp.requestFocus();
                    }
                }
            });
    }



}
