/*
 * Keeps groups of JavaFX check boxes on a user entry form consistent. Each static helper treats
 * cbx2 as a master box: clearing it unchecks and disables its dependent boxes, and checking it
 * checks and re-enables them. Four helpers also take a list of UserInsertModel rows and set the
 * add check box of one fixed row to match the master. The two instance handlers use the shared
 * root, pane, view and hView fields to hide and detach the form, or hand a save click on to
 * btnSaveOnAction.
 */
package com.briverio.esalesanalyst.module.user.insert;

import com.briverio.esalesanalyst.helper.view.View;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;

/**
 * Holds the form's layout nodes and a static set of master-and-dependent check box rules.
 */
public class UserInsert {

    /**
     * Node that closeViewOnAction detaches from root; because it is final, Java requires it to be
     * assigned exactly once while an instance is built.
     */
    public final StackPane view;
    /**
     * Used only on close to call buttonShortcut; if it is still null at that point, the call
     * throws NullPointerException.
     */
    private View hView;

    /**
     * Parent whose children list holds view, so closing the form removes view from here.
     */
    public StackPane root;
    /**
     * Set invisible on close, but it stays in the scene graph.
     */
    public Pane pane;
     
    /**
     * Copies cbx2's state onto three dependents. Clearing cbx2 leaves cbx3, cbx4 and cbx5
     * unchecked and greyed out. Checking it again turns all three back on, so a dependent the user
     * had unchecked earlier comes back checked.
     */
    private static void setEditSubOptionsA(CheckBox cbx2, CheckBox cbx3, CheckBox cbx4, CheckBox cbx5, ActionEvent event){        
        
        // Each dependent is unchecked before it is disabled, so a disabled dependent never stays
        // checked. The else branch runs only when cbx2 is checked.
        if (!cbx2.isSelected()) {                                                                       
            cbx3.setSelected(false);
            cbx3.setDisable(true);
            cbx4.setSelected(false); 
            cbx4.setDisable(true);
            cbx5.setSelected(false); 
            cbx5.setDisable(true);
        } else if(cbx2.isSelected()) {
            cbx3.setSelected(true);
            cbx3.setDisable(false);
            cbx4.setSelected(true);
            cbx4.setDisable(false);
            cbx5.setSelected(true);
            cbx5.setDisable(false);
        }
     
    }
     
    /**
     * Same rule with only cbx3 and cbx5 as dependents; cbx4 is not a parameter, so no fourth box
     * is changed.
     */
    private static void setEditSubOptionsB(CheckBox cbx2, CheckBox cbx3, CheckBox cbx5, ActionEvent event){
        
        if (!cbx2.isSelected()) {                                                                
            cbx3.setSelected(false);
            cbx3.setDisable(true);            
            cbx5.setSelected(false);        
            cbx5.setDisable(true);
        } else if(cbx2.isSelected()) {
            cbx3.setSelected(true);
            cbx3.setDisable(false);
            cbx5.setSelected(true);
            cbx5.setDisable(false);
        }
    
    }
     
    /**
     * Applies the same three-dependent rule as setEditSubOptionsA to another group of boxes.
     */
    private static void setEditSubOptionsC(CheckBox cbx2, CheckBox cbx3, CheckBox cbx4, CheckBox cbx5, ActionEvent event){        
        
        if (!cbx2.isSelected()) {                                                                       
            cbx3.setSelected(false);
            cbx3.setDisable(true);
            cbx4.setSelected(false); 
            cbx4.setDisable(true);
            cbx5.setSelected(false); 
            cbx5.setDisable(true);
        } else if(cbx2.isSelected()) {
            cbx3.setSelected(true);
            cbx3.setDisable(false);
            cbx4.setSelected(true);
            cbx4.setDisable(false);
            cbx5.setSelected(true);
            cbx5.setDisable(false);
        }
     
    }
     
    /**
     * Two-dependent rule for cbx3 and cbx5, matching setEditSubOptionsB.
     */
    private static void setEditSubOptionsD(CheckBox cbx2, CheckBox cbx3, CheckBox cbx5, ActionEvent event){
        
        if (!cbx2.isSelected()) {                                                                
            cbx3.setSelected(false);
            cbx3.setDisable(true);            
            cbx5.setSelected(false);        
            cbx5.setDisable(true);
        } else if(cbx2.isSelected()) {
            cbx3.setSelected(true);
            cbx3.setDisable(false);
            cbx5.setSelected(true);
            cbx5.setDisable(false);
        }
    
    }
     
    /**
     * Two-dependent rule again: when cbx2 is unchecked, cbx3 and cbx5 end up unchecked and
     * disabled; when it is checked, both end up checked and enabled.
     */
    private static void setEditSubOptionsE(CheckBox cbx2, CheckBox cbx3, CheckBox cbx5, ActionEvent event){
        
        if (!cbx2.isSelected()) {                                                                
            cbx3.setSelected(false);
            cbx3.setDisable(true);            
            cbx5.setSelected(false);        
            cbx5.setDisable(true);
        } else if(cbx2.isSelected()) {
            cbx3.setSelected(true);
            cbx3.setDisable(false);
            cbx5.setSelected(true);
            cbx5.setDisable(false);
        }
    
    }
     
    /**
     * Here the two dependents are cbx3 and cbx4, and cbx5 is not touched.
     */
    private static void setEditSubOptionsF(CheckBox cbx2, CheckBox cbx3, CheckBox cbx4, ActionEvent event){
        
        if (!cbx2.isSelected()) {                                                                
            cbx3.setSelected(false);
            cbx3.setDisable(true);            
            cbx4.setSelected(false);        
            cbx4.setDisable(true);
        } else if(cbx2.isSelected()) {
            cbx3.setSelected(true);
            cbx3.setDisable(false);
            cbx4.setSelected(true);
            cbx4.setDisable(false);
        }
    
    }
     
    /**
     * Three-dependent rule for cbx3, cbx4 and cbx5, identical in effect to setEditSubOptionsA.
     */
    private static void setEditSubOptionsG(CheckBox cbx2, CheckBox cbx3, CheckBox cbx4, CheckBox cbx5, ActionEvent event){        
        
        if (!cbx2.isSelected()) {                                                                       
            cbx3.setSelected(false);
            cbx3.setDisable(true);
            cbx4.setSelected(false); 
            cbx4.setDisable(true);
            cbx5.setSelected(false); 
            cbx5.setDisable(true);
        } else if(cbx2.isSelected()) {
            cbx3.setSelected(true);
            cbx3.setDisable(false);
            cbx4.setSelected(true);
            cbx4.setDisable(false);
            cbx5.setSelected(true);
            cbx5.setDisable(false);
        }
     
    }
          
    /**
     * Along with the two dependents, sets the add check box of only the row at index 4 to match
     * cbx2. With eight rows, only the fifth row's box changes; a list of four rows or fewer is
     * left as it is.
     */
    private static void setEditListOptionsA( CheckBox cbx2, CheckBox cbx3, CheckBox cbx5, ObservableList<UserInsertModel> list, ActionEvent event ) {                
        
        if (!cbx2.isSelected()) {        
            cbx3.setSelected(false);
            cbx3.setDisable(true);            
            cbx5.setSelected(false);        
            cbx5.setDisable(true);         
            // The loop tests every index but acts only at index 4. That row is reached only when
            // size is at least 5, so a short list causes no IndexOutOfBoundsException.
            for(int j = 0; j < list.size(); j++){
                UserInsertModel listX = list.get(j);
                if ( j == 4) {
                    list.get(j).getCbxAdd().setSelected(false);
                }
            }
        } else if(cbx2.isSelected()) {
            cbx3.setSelected(true);
            cbx3.setDisable(false);
            cbx5.setSelected(true);
            cbx5.setDisable(false);
            // The checked branch walks the list the same way, setting the index 4 row's add box to
            // true.
            for(int j = 0; j < list.size(); j++){
                UserInsertModel listX = list.get(j);
                if ( j == 4) {
                    list.get(j).getCbxAdd().setSelected(true);
                }
            }
        }
   
    }
     
    /**
     * Simplest form of the rule: cbx5 alone follows cbx2, both its check mark and whether it can
     * be clicked.
     */
    private static void setEditCbx5Only( CheckBox cbx2, CheckBox cbx5, ActionEvent event ) {        
                        
        if (!cbx2.isSelected()) {                                             
            cbx5.setSelected(false);        
            cbx5.setDisable(true);
        } else if(cbx2.isSelected()) {
            cbx5.setSelected(true);
            cbx5.setDisable(false);
        }
        
    }
             
    /**
     * Same as setEditListOptionsA, but the linked row is index 2, the third row. A list of one or
     * two rows has no such row, so only the check boxes change.
     */
    private static void setEditListOptionsB(CheckBox cbx2, CheckBox cbx3, CheckBox cbx5, ObservableList<UserInsertModel> list, ActionEvent event) {    

        if (!cbx2.isSelected()) {        
            cbx3.setSelected(false);
            cbx3.setDisable(true);            
            cbx5.setSelected(false);        
            cbx5.setDisable(true);         
            // Only when j equals 2 is a row's add box touched; every other row keeps its current
            // state.
            for(int j = 0; j < list.size(); j++){
                UserInsertModel listX = list.get(j);
                if ( j == 2) {                  
                    list.get(j).getCbxAdd().setSelected(false);                    
                }
            }
        } else if(cbx2.isSelected()) {
            cbx3.setSelected(true);
            cbx3.setDisable(false);
            cbx5.setSelected(true);
            cbx5.setDisable(false);
            // Checks the third row's add box together with the re-enabled dependents.
            for(int j = 0; j < list.size(); j++){
                UserInsertModel listX = list.get(j);
                if ( j == 2) {    
                    list.get(j).getCbxAdd().setSelected(true);                                        
                }
            }
        }
   
    }
             
    /**
     * Three-dependent rule for the list group: cbx3, cbx4 and cbx5 are all switched together with
     * cbx2.
     */
    private static void setListSubOptionsA(CheckBox cbx2, CheckBox cbx3, CheckBox cbx4, CheckBox cbx5, ActionEvent event){        
        
        if (!cbx2.isSelected()) {                                                                       
            cbx3.setSelected(false);
            cbx3.setDisable(true);
            cbx4.setSelected(false); 
            cbx4.setDisable(true);
            cbx5.setSelected(false); 
            cbx5.setDisable(true);
        } else if(cbx2.isSelected()) {
            cbx3.setSelected(true);
            cbx3.setDisable(false);
            cbx4.setSelected(true);
            cbx4.setDisable(false);
            cbx5.setSelected(true);
            cbx5.setDisable(false);
        }
     
    }
     
    /**
     * Two-dependent rule for cbx3 and cbx5 in the list group.
     */
    private static void setListSubOptionsB(CheckBox cbx2, CheckBox cbx3, CheckBox cbx5, ActionEvent event){
        
        if (!cbx2.isSelected()) {                                                                
            cbx3.setSelected(false);
            cbx3.setDisable(true);            
            cbx5.setSelected(false);        
            cbx5.setDisable(true);
        } else if(cbx2.isSelected()) {
            cbx3.setSelected(true);
            cbx3.setDisable(false);
            cbx5.setSelected(true);
            cbx5.setDisable(false);
        }

    }
     
    /**
     * Three-dependent rule again, with the same result for every state of cbx2 as
     * setListSubOptionsA.
     */
    private static void setListSubOptionsC(CheckBox cbx2, CheckBox cbx3, CheckBox cbx4, CheckBox cbx5, ActionEvent event){        
        
        if (!cbx2.isSelected()) {                                                                       
            cbx3.setSelected(false);
            cbx3.setDisable(true);
            cbx4.setSelected(false); 
            cbx4.setDisable(true);
            cbx5.setSelected(false); 
            cbx5.setDisable(true);
        } else if(cbx2.isSelected()) {
            cbx3.setSelected(true);
            cbx3.setDisable(false);
            cbx4.setSelected(true);
            cbx4.setDisable(false);
            cbx5.setSelected(true);
            cbx5.setDisable(false);
        }
     
    }
     
    /**
     * Two-dependent rule: unchecking cbx2 unchecks and locks cbx3 and cbx5, and checking it checks
     * and unlocks both.
     */
    private static void setListSubOptionsD(CheckBox cbx2, CheckBox cbx3, CheckBox cbx5, ActionEvent event){
        
        if (!cbx2.isSelected()) {                                                                
            cbx3.setSelected(false);
            cbx3.setDisable(true);            
            cbx5.setSelected(false);        
            cbx5.setDisable(true);
        } else if(cbx2.isSelected()) {
            cbx3.setSelected(true);
            cbx3.setDisable(false);
            cbx5.setSelected(true);
            cbx5.setDisable(false);
        }

    }
     
    /**
     * Another two-dependent rule over cbx3 and cbx5.
     */
    private static void setListSubOptionsE(CheckBox cbx2, CheckBox cbx3, CheckBox cbx5, ActionEvent event){
        
        if (!cbx2.isSelected()) {                                                                
            cbx3.setSelected(false);
            cbx3.setDisable(true);            
            cbx5.setSelected(false);        
            cbx5.setDisable(true);
        } else if(cbx2.isSelected()) {
            cbx3.setSelected(true);
            cbx3.setDisable(false);
            cbx5.setSelected(true);
            cbx5.setDisable(false);
        }

    }
     
    /**
     * Dependents are cbx3 and cbx4, the same pairing as setEditSubOptionsF.
     */
    private static void setListSubOptionsF(CheckBox cbx2, CheckBox cbx3, CheckBox cbx4, ActionEvent event){
        
        if (!cbx2.isSelected()) {                                                                
            cbx3.setSelected(false);
            cbx3.setDisable(true);            
            cbx4.setSelected(false);        
            cbx4.setDisable(true);
        } else if(cbx2.isSelected()) {
            cbx3.setSelected(true);
            cbx3.setDisable(false);
            cbx4.setSelected(true);
            cbx4.setDisable(false);
        }

    }
     
    /**
     * Three-dependent rule; re-checking cbx2 overrides any earlier manual changes to its
     * dependents.
     */
    private static void setListSubOptionsG(CheckBox cbx2, CheckBox cbx3, CheckBox cbx4, CheckBox cbx5, ActionEvent event){        
        
        if (!cbx2.isSelected()) {                                                                       
            cbx3.setSelected(false);
            cbx3.setDisable(true);
            cbx4.setSelected(false); 
            cbx4.setDisable(true);
            cbx5.setSelected(false); 
            cbx5.setDisable(true);
        } else if(cbx2.isSelected()) {
            cbx3.setSelected(true);
            cbx3.setDisable(false);
            cbx4.setSelected(true);
            cbx4.setDisable(false);
            cbx5.setSelected(true);
            cbx5.setDisable(false);
        }
     
    }
                 
    /**
     * Like setEditListOptionsA: cbx3 and cbx5 follow cbx2, and so does the add box of the row at
     * index 4, only if the list has at least five rows.
     */
    private static void setListListOptionsA( CheckBox cbx2, CheckBox cbx3, CheckBox cbx5, ObservableList<UserInsertModel> list, ActionEvent event ) {                
        
        if (!cbx2.isSelected()) {        
            cbx3.setSelected(false);
            cbx3.setDisable(true);            
            cbx5.setSelected(false);        
            cbx5.setDisable(true);         
            // Sets the fifth row's add box to false when the master is cleared.
            for(int j = 0; j < list.size(); j++){
                UserInsertModel listX = list.get(j);
                if ( j == 4) {
                    list.get(j).getCbxAdd().setSelected(false);
                }
            }
        } else if(cbx2.isSelected()) {
            cbx3.setSelected(true);
            cbx3.setDisable(false);
            cbx5.setSelected(true);
            cbx5.setDisable(false);
            // Sets the fifth row's add box to true when the master is checked.
            for(int j = 0; j < list.size(); j++){
                UserInsertModel listX = list.get(j);
                if ( j == 4) {
                    list.get(j).getCbxAdd().setSelected(true);
                }
            }
        }
   
    }
     
    /**
     * Single dependent: cbx5 is checked and enabled exactly when cbx2 is checked.
     */
    private static void setListCbx5Only( CheckBox cbx2, CheckBox cbx5, ActionEvent event ) {        
                        
        if (!cbx2.isSelected()) {                                             
            cbx5.setSelected(false);        
            cbx5.setDisable(true);
        } else if(cbx2.isSelected()) {
            cbx5.setSelected(true);
            cbx5.setDisable(false);
        }
        
    }        
         
    /**
     * Links the row at index 2 to cbx2, as setEditListOptionsB does.
     */
    private static void setListListOptionsB(CheckBox cbx2, CheckBox cbx3, CheckBox cbx5, ObservableList<UserInsertModel> list, ActionEvent event) {    

        if (!cbx2.isSelected()) {        
            cbx3.setSelected(false);
            cbx3.setDisable(true);            
            cbx5.setSelected(false);        
            cbx5.setDisable(true);         
            // Clears the third row's add box; nothing happens to that row when the list has fewer
            // than three rows.
            for(int j = 0; j < list.size(); j++){
                UserInsertModel listX = list.get(j);
                if ( j == 2) {                  
                    list.get(j).getCbxAdd().setSelected(false);                    
                }
            }
        } else if(cbx2.isSelected()) {
            cbx3.setSelected(true);
            cbx3.setDisable(false);
            cbx5.setSelected(true);
            cbx5.setDisable(false);
            // Checks the third row's add box when the master is checked.
            for(int j = 0; j < list.size(); j++){
                UserInsertModel listX = list.get(j);
                if ( j == 2) {    
                    list.get(j).getCbxAdd().setSelected(true);                                        
                }
            }
        }
   
    }
                            
    // Closes this view and clears the shortcut buttons
    private void closeViewOnAction(ActionEvent event) {

        // Hiding pane and detaching view are separate steps. pane stays attached but invisible,
        // and removeAll takes every occurrence of view out of root's children.
        pane.setVisible(false);
        root.getChildren().removeAll(view);
        // Called after the form is detached, passing null for all six arguments.
        hView.buttonShortcut(null, null, null, null, null, null);

    }

    // Save button handler
    private void saveViewOnAction(ActionEvent event) {
        
        // btnSaveOnAction takes no arguments, so nothing from the click event reaches it.
        btnSaveOnAction();
                 
    }
 }
