/*
 * Shows deletion-history records from tbl_delete_history in a table that can be filtered by search
 * criterion, date range and deleted-from text. The constructor builds helpers from the model and
 * calls initUI, which creates the header, filter controls and table. initUI lays them out for
 * desktop or by orientation, applies user permissions and finally calls load. load fills the
 * table, binds the columns, wires the filter listeners and applies the table settings through
 * Func. Every filter change feeds into refresh, which reruns the query from the current control
 * values; the close button resets all filters together and reloads once.
 */
package com.briverio.esalesanalyst.module.delete;

import com.jfoenix.controls.JFXButton;
import com.briverio.esalesanalyst.custom.controls.JFXComboBox;
import com.briverio.esalesanalyst.custom.controls.JFXDatePicker;
import com.briverio.esalesanalyst.custom.controls.JFXTextField;
import com.briverio.esalesanalyst.db.Connection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.PlatformSpecific;
import com.briverio.esalesanalyst.helper.SearchRecord;
import com.briverio.esalesanalyst.helper.TableValueFormatter;
import com.briverio.esalesanalyst.helper.TableViewSerialNo;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.View;
import com.briverio.esalesanalyst.setting.Setting;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.InvalidationListener;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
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

public class DeleteHistoryDetail
{
     /**
      * Root node returned by getView: the main layout with the overlay pane stacked above it.
      */
     private final StackPane view;
    
    private VBox vbxMain;
    private Pane hbxHeader;
    private HBox hbxRight;
    /**
     * On non-desktop runs this field gets a new HBox or VBox on every orientation change, so it
     * must be read through the field, not kept in a local.
     */
    private Pane content;
    private HBox hbxButtons, hbxDatePicker;

    private JFXButton btnClose, btnRefresh;
    private JFXComboBox cbxSearchRecord;
    private JFXDatePicker dpkStartDate, dpkEndDate;
    private JFXTextField txtDetails;

    private Label lblHeader;
    
    private TableView<DeleteHistroyModel> tblDeleteHistory;
    private TableColumn clmSerial, clmDate, clmDetails, clmReason, clmDeleteBy;
    
    /**
     * Translucent black overlay above vbxMain; it starts hidden and this class never shows it.
     */
    private Pane pane;
    
    private Model model;
    /**
     * Supplies the criterion combo box and the two date pickers and builds the SQL date clause, so
     * those controls and the query share its state.
     */
    private SearchRecord searchRecord;
    private View hView;
    private Trans hTrans;
    private Connection dbCon;
    
    public DeleteHistoryDetail(Model model)
    {
        this.model = model;
        searchRecord = new SearchRecord(model);
        hView = new View(model);
        hTrans = new Trans(model);
        dbCon = new Connection(model);
        view = new StackPane();
        initUI(view);
    }

    private void initUI(StackPane view)
    {
        pane = new Pane();
        hbxRight = new HBox();
        vbxMain = new VBox(10.0);
        hbxHeader = new HBox();
        // Desktop puts all filters in one HBox row; otherwise content and the two grouping boxes
        // are created here and filled by the orientation callbacks.
        if(Setting.DESKTOP_RUN)
            content = new HBox();
        else
        {
            vbxMain.getStyleClass().add("view-form");
            content = new VBox(15);
            hbxButtons = new HBox(10);
            hbxDatePicker = new HBox(10);
            hbxButtons.setStyle("-fx-alignment:center;");
            hbxDatePicker.setStyle("-fx-alignment:center;");
        }
        btnClose = new JFXButton("X");
        // These controls come from searchRecord, so its checkComboBoxVal, setDefaultCriteria and
        // getDateCriteria work on the same instances shown here.
        cbxSearchRecord = searchRecord.getComboBoxCriteria();
        dpkStartDate = searchRecord.getStartDateCriteria();
        dpkEndDate = searchRecord.getEndDateCriteria();
        txtDetails = new JFXTextField();
        txtDetails.setId("description");
        tblDeleteHistory = new TableView<>();
        
        view.setStyle("-fx-background-color: #DBE0E7");
        HBox.setHgrow(hbxRight, Priority.ALWAYS);
        
        lblHeader = new Label(hTrans.trans("delete_histroy_details"));
        
        clmSerial = new TableColumn(hTrans.trans("serial"));
        clmDate = new TableColumn(hTrans.trans("date"));
        btnRefresh = new JFXButton(hTrans.trans("refresh"));
        clmReason = new TableColumn(hTrans.trans("reason"));
        clmDetails = new TableColumn(hTrans.trans("delete_from"));
        clmDeleteBy = new TableColumn(hTrans.trans("delete_by"));
        
        tblDeleteHistory.setPlaceholder(new Label(hTrans.trans("no_content")));
        txtDetails.setPromptText(hTrans.trans("by_details"));
        
        // Only the exact language name Urdu picks the -ur style classes; any other name, including
        // null, gets the default ones.
        if("Urdu".equals(model.getLanguageName()))
        {
            hbxHeader.getStyleClass().add("header-ur");
            hbxRight.getStyleClass().add("hbxRight-ur");
        }else
        {
            hbxHeader.getStyleClass().add("header");
            hbxRight.getStyleClass().add("hbxRight");
        }
        
        tblDeleteHistory.setMinHeight(190);
        btnRefresh.setMaxWidth(80);
        btnRefresh.setMinWidth(80);
        
        vbxMain.setPadding(new Insets(20));
        content.getStyleClass().add("hbx-content");
        
        pane.setStyle("-fx-background-color: black; -fx-opacity: 0.30");
        pane.setVisible(false);
        tblDeleteHistory.setTableMenuButtonVisible(true);
        VBox.setVgrow(tblDeleteHistory, Priority.ALWAYS);
        
        hbxRight.getChildren().add(btnRefresh);
        // The displayed column order is serial, date, delete_from, delete_by, reason, which
        // differs from the order the columns are constructed in above.
        tblDeleteHistory.getColumns().addAll(clmSerial, clmDate, clmDetails, clmDeleteBy, clmReason);
        hbxHeader.getChildren().addAll(lblHeader, hbxRight);

        if(Setting.DESKTOP_RUN)
        {
            content.getChildren().addAll(btnClose, cbxSearchRecord, dpkStartDate, dpkEndDate, txtDetails);
            vbxMain.getChildren().addAll(hbxHeader, content, tblDeleteHistory);
        }else
        {
            // First callback is landscape, second portrait. Each one clears the three containers
            // before refilling them, so repeated orientation changes never add the same control
            // twice to one container.
            PlatformSpecific.runOnOrientationChanged(
            //For Landscape 
            () ->
            { 
                hbxDatePicker.getChildren().clear();
                hbxButtons.getChildren().clear();
                vbxMain.getChildren().clear();
                content = new HBox(15);
                content.getStyleClass().add("hbx-content");
                
                hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);
                hbxButtons.getChildren().addAll(btnClose, cbxSearchRecord);
                content.getChildren().addAll(hbxButtons, hbxDatePicker, txtDetails);
                vbxMain.getChildren().addAll(hbxHeader, content, tblDeleteHistory);
            },
            //For Portrait
            () -> 
            { 
                hbxDatePicker.getChildren().clear();
                hbxButtons.getChildren().clear();
                vbxMain.getChildren().clear();
                content = new VBox(15);
                content.getStyleClass().add("hbx-content");
                
                // In portrait the combo box and both date pickers grow to share their row's width.
                HBox.setHgrow(dpkStartDate, Priority.ALWAYS);
                HBox.setHgrow(dpkEndDate, Priority.ALWAYS);
                HBox.setHgrow(cbxSearchRecord, Priority.ALWAYS);
                hbxDatePicker.getChildren().addAll(dpkStartDate, dpkEndDate);               
                hbxButtons.getChildren().addAll(cbxSearchRecord, btnClose);
                content.getChildren().addAll(hbxButtons, hbxDatePicker, txtDetails);
                vbxMain.getChildren().addAll(hbxHeader, content, tblDeleteHistory);
                // The date row takes layout space only while the start picker is visible, so
                // hiding dpkStartDate collapses the whole row.
                hbxDatePicker.managedProperty().bind(dpkStartDate.visibleProperty());
            });
        }
        
        // pane is added after vbxMain so it draws on top whenever it is made visible.
        view.getChildren().addAll(vbxMain, pane);

        // Permissions are applied once every node exists and before any data is loaded.
        hView.getUserPermissions(view, content, tblDeleteHistory, null,null,null,null,btnRefresh, 14);
        
        load();
    }
    
    public StackPane getView()
    {
        return view;
    }
    
    /**
     * refresh loads rows before the listeners exist, so the first load triggers no listener-driven
     * reloads.
     */
    private void load()
    {
        refresh();
        cellFactory();
        otherVariableActions();
        
        Func fn = new Func(model);
        fn.getTForRead(tblDeleteHistory, "tblDeleteHistry");
        fn.getTForWrite(tblDeleteHistory, "tblDeleteHistry");
        
        hView.buttonShortcut(null,null,null,null,null, null);
    }
    
    /**
     * The selected index is read before setItems replaces the list, and selectTableRow then
     * reapplies it, so the same position is reselected even if it now holds a different record;
     * with no selection the index is -1.
     */
    private void refresh()
    {
        Func fn = new Func(model);
        int tableRow = tblDeleteHistory.getSelectionModel().getSelectedIndex();
        
        ObservableList<DeleteHistroyModel> list  = getDeleteHistroyModelList();
        tblDeleteHistory.setItems(list);
        
        fn.selectTableRow(tblDeleteHistory, tableRow);
    }
    
    /**
     * Returns an empty list after logging when the query fails, and the table then shows its
     * no_content placeholder; try-with-resources closes the connection on every path.
     */
    private ObservableList<DeleteHistroyModel> getDeleteHistroyModelList()
    {
        ObservableList<DeleteHistroyModel> list = FXCollections.observableArrayList();
        
        try(java.sql.Connection con = dbCon.getConnection())
        {
            SQL sql = new SQL(model);
            ResultSet rs;
            String query = "";
            // The LIKE operand and the date clause are appended directly with no spaces added
            // here, so each helper's output must carry its own spacing for the SQL to be valid.
            query = "SELECT date, delete_from, delete_reason, delete_by FROM tbl_delete_history  Where delete_from LIKE"
                    + sql.getLString(txtDetails) + searchRecord.getDateCriteria("date") + "ORDER BY id";

            // Rows arrive ordered by id, and the table keeps that order until the user sorts it.
            rs = dbCon.csExecuteQuery(con, query);
            while (rs.next())
            {
                LocalDate date = sql.getDateFormat(rs, "date");
                String details = rs.getString("delete_from");
                String reason = rs.getString("delete_reason");
                String delete_By = rs.getString("delete_by");

                // The constructor takes deleteBy before reason, the reverse of the column read
                // order above; swapping them would exchange the Delete by and Reason columns.
                DeleteHistroyModel gateViewModel = new DeleteHistroyModel(date, details, delete_By, reason);
                list.add(gateViewModel);
            }
        }catch (SQLException ex)
        {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }
    
    /**
     * Offers every distinct delete_from value as an autocomplete suggestion for txtDetails, with
     * refresh as the callback. It runs once during load, so values recorded later are not
     * suggested until the screen is rebuilt.
     */
    private void detailAutoFill()
    {
        SQL sql = new SQL(model);
        try(java.sql.Connection con = dbCon.getConnection())
        {
            ResultSet rs;
            ArrayList<String> list = new ArrayList<>();
            
            rs = dbCon.csExecuteQuery(con, "SELECT DISTINCT(delete_from) FROM tbl_delete_history");
            while (rs.next())
                list.add(rs.getString("delete_from"));
            sql.setAutoList(txtDetails, list, null, () -> refresh());
            
        }catch (SQLException ex)
        {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * The serial column numbers rows rather than reading a property. Each PropertyValueFactory
     * name must match a getter in DeleteHistroyModel (date to getDate, deleteBy to getDeleteBy),
     * or its cells stay empty.
     */
    private void cellFactory()
    {
        TableValueFormatter formatter = new TableValueFormatter();
        final TableViewSerialNo views = new TableViewSerialNo();
        clmSerial.setCellFactory(views.new LineNumbersCellFactory<>());
        
        clmDate.setCellValueFactory(new PropertyValueFactory<>("date"));
        formatter.getClmReturnValueDate(clmDate);
        
        clmDetails.setCellValueFactory(new PropertyValueFactory<>("details"));

        clmDeleteBy.setCellValueFactory(new PropertyValueFactory<>("deleteBy"));
        
        clmReason.setCellValueFactory(new PropertyValueFactory<>("reason"));
    }
    
    private void otherVariableActions()
    {
        detailAutoFill();
        btnRefresh.setOnAction(event -> refresh());

        //Date Pickers
        InvalidationListener dpkEndDateListener = observable -> refresh();
        
        // Refreshes only if an end date is already set. A non-null start enables the end picker
        // and attaches its listener; a null start detaches the listener before clearing the end
        // value, so the clear causes no second refresh. For example, picking a start date alone
        // reloads nothing, and then picking an end date reloads through dpkEndDateListener.
        ChangeListener dpkStartDateListener = (ChangeListener<LocalDate>) (observable, oldValue, newValue) ->
        {
            if(dpkEndDate.getValue() != null)
                refresh();
            if(newValue != null)
            {
                dpkEndDate.setDisable(false);
                dpkEndDate.valueProperty().addListener(dpkEndDateListener);
            }else
            {
                dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
                dpkEndDate.setValue(null);
                dpkEndDate.setDisable(true);
            }
        };
        dpkStartDate.valueProperty().addListener(dpkStartDateListener);

        // checkComboBoxVal runs before refresh so the query reads the updated criteria.
        InvalidationListener cbxSearchRecordListener = observable ->
        {
            searchRecord.checkComboBoxVal();
            refresh();
        };
        cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);
        
        // Each listener is removed before its control is reset and added back afterwards, so the
        // reset fires no reloads and only the final refresh queries once.
        btnClose.setOnAction(event -> 
        {
            //Search Criteria
            cbxSearchRecord.valueProperty().removeListener(cbxSearchRecordListener);
            searchRecord.setDefaultCriteria();
            searchRecord.checkComboBoxVal();
            cbxSearchRecord.valueProperty().addListener(cbxSearchRecordListener);
            
            //Start Date
            dpkStartDate.valueProperty().removeListener(dpkStartDateListener);
            dpkStartDate.setValue(null);
            dpkStartDate.valueProperty().addListener(dpkStartDateListener);
            
            //If selected item is other than custom
            if(!(cbxSearchRecord.getSelectionModel().getSelectedItem() == hTrans.trans("custom")))
                dpkStartDate.setVisible(false);
            
            //End Date
            dpkEndDate.valueProperty().removeListener(dpkEndDateListener);
            // The end listener is not added back here; the start listener attaches it again once a
            // new start date is chosen.
            dpkEndDate.setValue(null);
            dpkEndDate.setDisable(true);
            
            //Details
            txtDetails.clear();
            refresh();
        });
    }
}
