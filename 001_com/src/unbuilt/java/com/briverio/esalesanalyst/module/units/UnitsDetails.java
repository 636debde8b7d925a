/*
 * Builds a JavaFX screen that lists units of measure from tbl_uom, with a name filter, add, edit,
 * delete and refresh buttons, and a dimmed overlay pane. The constructor creates helpers from the
 * shared Model and builds the layout in initUI. initUI ends by calling load, which wires the
 * buttons and then fills the table and the autocomplete list. getUomList reloads the rows that
 * match the filter text and keeps the row selection. Edit, add and delete open popup forms as
 * extra children of the same StackPane, above the table, while the overlay pane is visible.
 */
package com.briverio.esalesanalyst.module.units;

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
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

public class UnitsDetails{
	/**
	 * Root of the screen: vbxMain sits at the bottom, the overlay pane above it, and any popup
	 * forms are added on top of both.
	 */
	private final StackPane view;
        private VBox vbxMain;
        /**
         * Declared as Pane because it holds an HBox or a VBox depending on layout; off desktop it
         * stays null until an orientation callback builds it.
         */
        private Pane hbxHeader;
        private Pane content ;
        private Label lblHeader;
        private HBox hbxRight;
        private JFXButton btnAdd;
        private JFXButton btnEdit;
        private JFXButton btnDelete;
        private JFXButton btnRefresh;
        private JFXButton btnClose;
        public JFXTextField txtUnitName;
        private TableView<UnitsModel> tblUnit;
        private TableColumn clmSrNo;	
        private TableColumn clmCategory;	
        private TableColumn clmDescription;
        private Pane pane;
        /**
         * One popup instance is kept for the life of the screen, and each unitAutoFill call hands
         * it to setAutoList again.
         */
        private final JFXAutoCompletePopup unitAutoList = new JFXAutoCompletePopup ();
        private Model model;
        private View hView;
        private Trans hTrans;
        private Alerts alerts;
        private Connection dbCon;

	/**
	 * The helpers must exist before initUI runs, because initUI reads translations and the
	 * language name through them.
	 */
	public UnitsDetails(Model model){
            this.model = model;
            hView = new View(model);
            hTrans= new Trans(model);
            alerts= new Alerts(model);
            dbCon = new Connection(model);
            view = new StackPane();
            initUI(view);
	}
	private void initUI(StackPane view){
            view.setStyle("-fx-background-color: #DBE0E7");
            vbxMain = new VBox(10);
            vbxMain.setPadding(new Insets(20));
            // On desktop the header is created once here; otherwise it is rebuilt inside the
            // orientation callbacks below, and vbxMain gets the form style class instead.
            if(Setting.DESKTOP_RUN)
                hbxHeader = new HBox();
            else 
                vbxMain.getStyleClass().add("view-form");
            hbxRight = new HBox();
            lblHeader = new Label(hTrans.trans("uom_details"));
            if("Urdu".equals(model.getLanguageName()))
                hbxRight.getStyleClass().add("hbxRight-ur");
            else
            hbxRight.getStyleClass().add("hbxRight");
            HBox.setHgrow(hbxRight, Priority.ALWAYS);
            btnDelete = new JFXButton(hTrans.trans("delete"));
            btnEdit = new JFXButton(hTrans.trans("edit"));
            btnRefresh = new JFXButton(hTrans.trans("refresh"));
            btnAdd = new JFXButton(hTrans.trans("add"));
            content = new HBox();
            content.getStyleClass().add("hbx-content");
            btnClose = new JFXButton("X");
            txtUnitName = new JFXTextField();
            txtUnitName.setId("unitName");
            txtUnitName.setPromptText(hTrans.trans("by_unit_name"));
            tblUnit = new TableView<>();
            tblUnit.setPlaceholder(new Label(hTrans.trans("no_content")));
            tblUnit.setTableMenuButtonVisible(Boolean.TRUE);
            VBox.setVgrow(tblUnit, Priority.ALWAYS);
            clmSrNo = new TableColumn(hTrans.trans("serial"));
            clmCategory = new TableColumn(hTrans.trans("unit_name"));
            clmDescription = new TableColumn(hTrans.trans("description"));
            // Semi-transparent black overlay, hidden until a popup opens, so the table behind it
            // looks dimmed while the popup is shown.
            pane=new Pane();
            pane.setStyle("-fx-background-color: black; -fx-opacity: 0.30");
            pane.setVisible(false);
            hbxRight.getChildren().addAll(btnAdd, btnEdit, btnDelete, btnRefresh);
            tblUnit.getColumns().addAll(clmSrNo,clmCategory,clmDescription);
            if(Setting.DESKTOP_RUN){
                if("Urdu".equals(model.getLanguageName()))
                     hbxHeader.getStyleClass().add("header-ur");
                 else
                hbxHeader.getStyleClass().add("header");
                content.getChildren().addAll(btnClose, txtUnitName);
                hbxHeader.getChildren().addAll(lblHeader,hbxRight);
                vbxMain.getChildren().addAll(hbxHeader, content, tblUnit);
            }else{
				// The first callback builds a horizontal header with the clear button before the
				// filter field, and the second a vertical header with the field growing and placed
				// before the button. Each callback clears both containers first, so running it
				// again does not add the same nodes twice.
				PlatformSpecific.runOnOrientationChanged(()->{
					content.getChildren().clear();
					vbxMain.getChildren().clear();
					hbxHeader = new HBox();
					hbxHeader.getStyleClass().add("header");
					hbxHeader.getChildren().addAll(lblHeader,hbxRight);
					content.getChildren().addAll(btnClose, txtUnitName);
					vbxMain.getChildren().addAll(hbxHeader, content, tblUnit);
				},()->{
					content.getChildren().clear();
					vbxMain.getChildren().clear();
					hbxHeader = new VBox();
					HBox.setHgrow(txtUnitName, Priority.ALWAYS);
					hbxHeader.getStyleClass().add("header");
					hbxHeader.getChildren().addAll(lblHeader,hbxRight);
					content.getChildren().addAll(txtUnitName,btnClose);
					vbxMain.getChildren().addAll(hbxHeader, content, tblUnit);
				});
			}
            // The overlay is added after vbxMain so that, when visible, it lies above the form in
            // the stack.
            view.getChildren().addAll(vbxMain,pane);
            hView.getUserPermissions(view,content, tblUnit, btnAdd, btnEdit, btnDelete, null, btnRefresh,7);
            // Runs last because the handlers and loaders it sets up use every control built above.
            load();
	}
	public StackPane getView(){return view;}
	
    /**
     * The serial column numbers rows by their position rather than reading a value, so numbering
     * follows the current order; the other two columns resolve their named properties on
     * UnitsModel by reflection.
     */
    private void cellFactory(){
        TableViewSerialNo views=new TableViewSerialNo();	    
	    clmSrNo.setCellFactory(views.new LineNumbersCellFactory());	
	    clmCategory.setCellValueFactory(new PropertyValueFactory<>("ClmCategory"));
	    clmDescription.setCellValueFactory(new PropertyValueFactory<>("clmDescription"));
	}

        /**
         * Items are replaced only after every row has been read, so an SQLException leaves the
         * previous rows in the table and only logs the error.
         */
        private void getUomList() {
            try(java.sql.Connection con=dbCon.getConnection())
            {
                ObservableList<UnitsModel> list_UOM=FXCollections.observableArrayList();

                SQL sql=new SQL(model);
                String qury_UOM="";
                // The LIKE operand comes from getLString on the filter field, and the rows are
                // ordered by id.
                qury_UOM="SELECT * FROM tbl_uom WHERE category_name LIKE"+sql.getLString(txtUnitName)
                         +"ORDER BY id";
                ResultSet rs=dbCon.csExecuteQuery(con,qury_UOM);
                while(rs.next())
                {
	                int id = rs.getInt("id");
                    String category = rs.getString("category_name");
	                String details = rs.getString("description");
                    // The id passed here is what getClmSrNo returns later, and delete and edit use
                    // it as the row key.
                    UnitsModel addUnitUOM_Modle=new UnitsModel (id, category, details);
	                list_UOM.add(addUnitUOM_Modle);
                }
                Func fn = new Func(model);
                // The index is read before setItems, because new items reset the selection; for
                // example, if index 3 was selected, selectTableRow is asked to reselect index 3 in
                // the new list.
                int tableRow = tblUnit.getSelectionModel().getSelectedIndex();
                tblUnit.setItems(list_UOM);
                fn.selectTableRow(tblUnit,tableRow); 
            } catch(SQLException ex){Logger.getLogger(getClass().getName()).log(Level.SEVERE,null,ex);}
        }
      
    /**
     * Loads every category_name without the filter and gives the list to the popup, passing
     * getUomList as the callback.
     */
    private void unitAutoFill(){
        SQL sql=new SQL(model);  
        try(java.sql.Connection con=dbCon.getConnection()) {
                 ArrayList<String> list=new ArrayList<>();
                 ResultSet rs = dbCon.csExecuteQuery(con,"SELECT category_name FROM tbl_uom");
                        while(rs.next()){
                            list.add(rs.getString("category_name"));
                   }
                sql.setAutoList(txtUnitName, list, unitAutoList, () -> getUomList());
            }catch(SQLException ex){Logger.getLogger(getClass().getName()).log(Level.SEVERE,null,ex);}
    }    

    /**
     * Nothing is removed at once. A unit still referenced by a tbl_product row is refused with an
     * error. Otherwise the row is deleted only when the remarks form is saved with text and the
     * confirmation is accepted.
     */
    private void delete(Event event){
      UnitsModel song=tblUnit.getSelectionModel().getSelectedItem();
	if (song== null) {
           alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("no_row_selected"));
	}else{
	    // The loop visits each selected item, and each unit gets its own product check and its own
	    // remarks popup.
	    ObservableList<UnitsModel> selected=tblUnit.getSelectionModel().getSelectedItems();
	    for(UnitsModel model:selected){
            try(java.sql.Connection con=dbCon.getConnection())
            {
                ResultSet rs=dbCon.csExecuteQuery(con,"SELECT *  From tbl_product WHERE uom='"+model.getClmSrNo()+"'");
                if(rs.next())
                {
			alerts.showErrorAlert(hTrans.trans("a_title_error_delete"), hTrans.trans("delete_product_unit"));	
                }else{
                        // Copied to a local so the save handler deletes this id even if the table
                        // selection changes before Save is pressed.
                        int id_for_Delte=model.getClmSrNo();
	                     // Save History Delete 
                        pane.setVisible(true);
                        DeleteRemarksInsert remarks = new DeleteRemarksInsert(this.model);
                        view.getChildren().add(remarks.getView());
                        remarks.root=view;
                        remarks.pane=pane;
                        remarks.txtRemarks.requestFocus();
                        remarks.details="Units";
                        remarks.btnSave.setOnAction(actionEvent -> {
                            // With empty remarks an error is shown and the popup stays open so
                            // text can be entered.
                            if(remarks.txtRemarks.getText().isEmpty()){
                                alerts.showErrorAlert(hTrans.trans("a_title_error"), hTrans.trans("must_remarks")); 
                            }else{
                                if(alerts.showConfirmationAlert(hTrans.trans("a_title_conformation"), hTrans.trans("delete_conformation"), ()->event.consume())) 
                                {
                                    try {
                                            // The deletion remarks are saved before the row is
                                            // removed.
                                            remarks.savedDetails();
                                            PreparedStatement ps=dbCon.prepareStatement("DELETE FROM tbl_uom WHERE id=?");
                                            ps.setInt(1, id_for_Delte);	            
                                            ps.executeUpdate();
                                            ps.getConnection().close();
                                    } catch (SQLException ex) {Logger.getLogger(getClass().getName()).log(Level.SEVERE,null,ex);} 
                                    // If the last row is selected, the selection moves up one so
                                    // the index still exists after the reload; with five rows and
                                    // index 4 selected, index 3 is selected and then kept by
                                    // getUomList.
                                    int selRow=tblUnit.getSelectionModel().getSelectedIndex();
                                    if(tblUnit.getSelectionModel().getSelectedIndex()==tblUnit.getItems().size()-1)
                                    {
                                        selRow--;
                                    }
                                    tblUnit.getSelectionModel().select(selRow); 
                                    // The popup and overlay are removed before the reload so the
                                    // table is usable again.
                                    remarks.root.getChildren().remove(remarks.view);
                                    remarks.pane.setVisible(false);
                                    getUomList();
                                }
                            }
                        });
                    }
            }catch(SQLException ex){Logger.getLogger(getClass().getName()).log(Level.SEVERE,null,ex);}
	    }
	}
}	

    /**
     * Opens the same form as add, filled from the selected row and flagged as an edit of that
     * row's id. The title is set in Urdu or English to match the current language.
     */
    private void edit(){
        UnitsModel song=tblUnit.getSelectionModel().getSelectedItem();
	if (song==null)
        {
            alerts.showErrorAlert(hTrans.trans("a_title_error_edit"), hTrans.trans("no_row_selected"));
	}else{
            pane.setVisible(true);
            UnitsInsert units = new UnitsInsert(this.model);
            view.getChildren().add(units.getView());
            units.root = view;
            units.pane = pane;
            units.txtUOM.requestFocus();
            units.view.setStyle("-fx-background-color:transparent");
            ObservableList<UnitsModel> selected=tblUnit.getSelectionModel().getSelectedItems();
            for(UnitsModel model:selected){
                 units.txtUOM.setText(model.getClmCategory());
                 units.txtdescription.setText(model.getClmDescription());
                 units.id=model.getClmSrNo();
                 units.IsEdit=true;
                if ("Urdu".equals(this.model.getLanguageName()))
                    units.lblTitle.setText("-:یونٹ میں ترمیم کریں:-");
                else
                    units.lblTitle.setText("-:Edit Unit:-");
                // Stores this screen's refresh button on the shared model so code outside this
                // class can reach it.
                this.model.setBtnRefresh(btnRefresh);
            }
        }
    }   

	/**
	 * Cell factories are set before the first load so the rows display through them.
	 */
	private void otherVariablesActions(){
		cellFactory();
		getUomList();
		unitAutoFill();
	}
	private void load(){
		btnDelete.setOnAction(event -> {
			delete(event);
		});
		btnEdit.setOnAction(event -> {
			edit();
		});
		btnClose.setOnAction(event ->{
			txtUnitName.clear();
		});
		// Reloads the autocomplete as well as the table, so names added or changed elsewhere
		// appear in the suggestions.
		btnRefresh.setOnAction(event ->{ 
			getUomList();
			unitAutoFill();
		});
		// Opens an empty UnitsInsert form over the dimmed table and shares the refresh button
		// through the model, as edit does.
		btnAdd.setOnAction(event ->{
			pane.setVisible(true);
			UnitsInsert unit_Details = new UnitsInsert(model);
			view.getChildren().add(unit_Details.getView());
			unit_Details.root = view;
			unit_Details.pane = pane;
			unit_Details.view.setStyle("-fx-background-color:transparent");
			this.model.setBtnRefresh(btnRefresh);
		});
		hView.buttonShortcut(null, null,null,null,null,null);
		otherVariablesActions();
		Func fn = new Func(model);
		fn.getTForRead(tblUnit, "tblUnit");
		fn.getTForWrite(tblUnit, "tblUnit");
	}
}
