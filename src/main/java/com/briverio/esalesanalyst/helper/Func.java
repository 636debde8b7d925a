/*
 * Gathers JavaFX helpers that screens call to wire behaviour into their controls: date popups,
 * shortcut keys, a reset confirmation, Shift+Enter focus hops, arrow-key row moves and edge
 * scrolling in tables. It also loads bundled images and chooses report file names. Most methods
 * only attach handlers, listeners or filters and return, so they take effect on later user input.
 * The Model constructor creates the Trans used for alert text, and showResetAlert and jasperReport
 * need an instance built that way.
 */
package com.briverio.esalesanalyst.helper;

import com.briverio.esalesanalyst.db.DbConnection;
import com.briverio.esalesanalyst.db.SQL;
import com.briverio.esalesanalyst.setting.Setting;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.embed.swing.SwingFXUtils;
import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;

import javax.imageio.ImageIO;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;

public class Func {
    private Trans hTrans;
    private Model model;
    private DbConnection dbCon;

    public Func(Model model) {
        this.model = model;
        dbCon = new DbConnection(model);
        hTrans = new Trans(model);
    }
    /**
     * Leaves model, dbCon and hTrans null, so only methods that touch none of them work on such an
     * instance.
     */
    public Func() {

    }
    public void showDateOnClicked(DatePicker dpk) {
        // The date popup opens on any click in the editor text, not only on the calendar button.
        dpk.getEditor().setOnMouseClicked(event -> {
            showOnClicked(dpk);
        });
    }
    private void showOnClicked(DatePicker dpk) {
        dpk.show();
    }
    /**
     * Paths are resolved from the classpath root through the ClassLoader, so they take no leading
     * slash. A missing resource throws NullPointerException.
     */
    public Image getImage(String imgPath) {
        ClassLoader loader = getClass().getClassLoader();
        InputStream is = loader.getResourceAsStream(imgPath);
        return new Image(Objects.requireNonNull(is));
    }
    /**
     * Does the same lookup and converts the result into an AWT BufferedImage.
     */
    public BufferedImage getJImage(String imgPath) {
        ClassLoader loader = getClass().getClassLoader();
        InputStream is = loader.getResourceAsStream(imgPath);
        Image img = new Image(Objects.requireNonNull(is));
        return SwingFXUtils.fromFXImage(img, null);
    }
    /**
     * Returns the resource's URL as a string instead of its content, for code that loads images by
     * location.
     */
    public String getItextImage(String imgPath) {
        ClassLoader loader = getClass().getClassLoader();
        URL url = loader.getResource(imgPath);
        return Objects.requireNonNull(url).toString();
    }
    /**
     * An index of -1 means nothing is selected, and it is mapped to the first row.
     */
    public void selectTableRow(TableView tblProduct, int tRow) {
        if( tRow == -1) {
            tRow = 0;
        }
        tblProduct.getSelectionModel().select(tRow);
    }

    public void deleteTableRow(TableView tbl, Runnable deleteAction) {
        // setOnKeyPressed holds a single handler, so this replaces any key handler the table
        // already had.
        tbl.setOnKeyPressed(event -> {
            if(event.getCode() == KeyCode.DELETE) {
                deleteAction.run();
            }
        });
    }
    public void setShortcutKey(Button btn, KeyCode key) {
        // The Ctrl+key accelerator is registered only when the button enters a scene. If the
        // button already has a scene when this is called, nothing is registered until the scene
        // changes.
        btn.sceneProperty().addListener((observable, oldScene, newScene) -> {
            if (newScene != null) {
                newScene.getAccelerators().put(new KeyCodeCombination(key, KeyCombination.CONTROL_DOWN), btn::fire);
            }
        });
    }

    public void setShortcutKey(Node node, KeyCode key) {
        // Unlike the Button overload, this reads getScene() immediately, so the node must already
        // be in a scene or a NullPointerException follows. It matches the key whatever the
        // modifiers are, and consuming the event stops later handlers from seeing it.
        node.getScene().addEventFilter(KeyEvent.KEY_RELEASED, event -> {
            if (event.getCode() == key) {
                node.requestFocus();
                event.consume();
            }
        });
    }
    public void showResetAlert(Button btnReset) {
        // An event filter runs before the button's onAction. Consuming ACTION when the user picks
        // No or closes the dialog therefore cancels the reset.
        btnReset.addEventFilter(ActionEvent.ACTION, (ActionEvent event) -> {
            Alert alert = new Alert(Alert.AlertType.CONFIRMATION, hTrans.trans("reset_recode_close_msg"), ButtonType.YES, ButtonType.NO);
            alert.setTitle(hTrans.trans("a_title_conformation"));
            alert.setHeaderText(null);
            Optional<ButtonType> result = alert.showAndWait();
            if (result.isEmpty() || result.get() == ButtonType.NO) {
                event.consume();
            }
        });
    }
    public void setShortcutKey(Button btn) {
        // Escape fires the button, and the same timing applies as in the Ctrl overload: it is
        // registered only on a scene change.
        btn.sceneProperty().addListener((observable, oldScene, newScene) -> {
            if (newScene != null) {
                newScene.getAccelerators().put(new KeyCodeCombination(KeyCode.ESCAPE), btn::fire);
            }
        });
    }
    public void setTooltip(Button btn, String text) {
        Tooltip tooltip = new Tooltip();
        tooltip.setStyle("-fx-background-color: black");
        tooltip.setText(text);
        btn.setTooltip(tooltip);
    }

    /**
     * Shift+Enter in any date picker, import field or extra field jumps to txtSingle. Shift+Enter
     * in txtSingle selects the table's last row and moves focus to txtImp, which closes the loop.
     */
    public void switchFocus(TableView tbl, TextField txtSingle, DatePicker[] dpk, TextField txtImp, TextField ...extraFields) {
        //txtSingle and txtImp are used unconditionally by the last filter, so they must be passed.
        if(dpk != null) {
            for (DatePicker picker : dpk) {
                picker.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
                    if (event.isShiftDown() && event.getCode() == KeyCode.ENTER) {
                        txtSingle.requestFocus();
                    }
                });
            }
        }
        if(txtImp != null) {
            txtImp.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
                if(event.isShiftDown() && event.getCode() == KeyCode.ENTER) {
                    txtSingle.requestFocus();
                }
            });
        }
        if(extraFields != null) {
            for (TextField textField : extraFields) {
                textField.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
                    if (event.isShiftDown() && event.getCode() == KeyCode.ENTER) {
                        txtSingle.requestFocus();
                    }
                });
            }
        }
        txtSingle.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
            if(event.isShiftDown() && event.getCode() == KeyCode.ENTER) {
                tbl.getSelectionModel().selectLast();
                txtImp.requestFocus();
            }
        });
    }
    /**
     * Despite the name, this opens a URL connection rather than sending ICMP; host must be a full
     * URL, and any failure, including a malformed URL or a connect taking over 5 seconds, returns
     * false.
     */
    public boolean isReachableByPing(String host) {
        try{
            URL url = new URL(host);
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(5000);
            connection.connect();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * Clicking the field selects its table row. Up and Down move the selection one row and then
     * focus the TextField returned by the row item's no-argument method named functionName.
     */
    public void focusChangeOnTextFieldClick(TextField txt, TableView<?> table, String functionName) {
        txt.setOnMouseClicked(event -> {
            TextField textField = (TextField) event.getSource();
            // Assumes the field's direct parent is a TableCell; any other parent throws
            // ClassCastException.
            TableCell<?, ?> cell = (TableCell<?, ?>) textField.getParent();
            TableRow<?> row = cell.getTableRow();
            TableView<?> tableView = row.getTableView();
            if (tableView != null) {
                tableView.getSelectionModel().select(row.getIndex());
            }
        });

        try {
            txt.setOnKeyReleased(event -> {
                // While SQL.autoListShowing is set, arrow keys are left alone here.
                if (!SQL.autoListShowing) {
                    int focusedIndex = table.getFocusModel().getFocusedIndex();
                    int newIndex;
                    switch (event.getCode()) {
                        case DOWN -> newIndex = focusedIndex + 1;
                        case UP -> newIndex = focusedIndex - 1;
                        default -> {
                            return;
                        }
                    }
                    // Up on the first row gives -1 and Down on the last row gives size(), and both
                    // are ignored.
                    if (newIndex >= 0 && newIndex < table.getItems().size()) {
                        table.getSelectionModel().select(newIndex);
                        try {
                            // Get the object at the new focused index
                            Object modelObject = table.getItems().get(newIndex);
                            // getDeclaredMethod finds only methods declared on the item's own
                            // class, not inherited ones. A result that is not a TextField is
                            // ignored.
                            Method method = modelObject.getClass().getDeclaredMethod(functionName);
                            Object result = method.invoke(modelObject);
                            if (result instanceof TextField textField) {
                                textField.requestFocus();
                            }
                        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
                        }
                    }
                }
            });
        } catch (Exception e) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, e);
        }
    }

    public void cursorSmoothScroll(TableView<?> table) {
        // Keeps the selected row away from the viewport edges. The work runs in a later runLater
        // and reads the first and last visible cells through reflection on the table's virtual
        // flow.
        table.getSelectionModel().selectedIndexProperty().addListener((observable, oldIndex, newIndex) -> {
            if (newIndex == null || newIndex.intValue() < 0) return;

            int selectedIndex = newIndex.intValue();

            Platform.runLater(() -> {
                try {
                    Object flow = table.lookup(".virtual-flow");
                    if (flow == null) return;

                    // Get access to internal cell indices
                    Method getFirstVisibleCell = flow.getClass().getMethod("getFirstVisibleCell");
                    Method getLastVisibleCell = flow.getClass().getMethod("getLastVisibleCell");

                    Object firstCell = getFirstVisibleCell.invoke(flow);
                    Object lastCell = getLastVisibleCell.invoke(flow);

                    if (firstCell == null || lastCell == null) return;

                    Method getIndex = firstCell.getClass().getMethod("getIndex");

                    int firstVisible = (int) getIndex.invoke(firstCell);
                    int lastVisible = (int) getIndex.invoke(lastCell);

                    // Only scroll if cell is on visible edges
                    if (selectedIndex >= lastVisible - 1) {
                        table.scrollTo((lastVisible - 4 < 0) ? 0 : lastVisible - 4);
                    } else if (selectedIndex <= firstVisible + 1) {
                        table.scrollTo(Math.max(selectedIndex - 1, 0));
                    }
                    if(table.getFocusModel() != null) {
                        table.getFocusModel().focus(selectedIndex);
                    }
                } catch (Exception e) {
                    // scrolling is best effort; reflection failures are ignored
                }
            });
        });
    }
    /**
     * Builds baseFileName + language tag + report + ".jasper". "English" gives Eng and any other
     * language gives Urdu. When Setting.DESKTOP_RUN() is true and the default printer's name
     * contains the receipt-printer text below, a 1 is added to the tag. For example, base "Sale"
     * and report "Invoice" in English on that printer give "SaleEng1Invoice.jasper".
     */
    public String jasperReport(String baseFileName, String report) {
        final String reportName;
        if(Setting.DESKTOP_RUN()) {
            PrintService printServices = PrintServiceLookup.lookupDefaultPrintService();
            if(printServices != null && printServices.getName().contains("CognitiveTPG Receipt")) {
                if ("English".equals(model.getLanguageName())) {
                    reportName = baseFileName + "Eng1" + report + ".jasper";
                } else {
                    reportName = baseFileName + "Urdu1" + report + ".jasper";
                }
            } else {
                if ("English".equals(model.getLanguageName())) {
                    reportName = baseFileName + "Eng" + report + ".jasper";
                } else {
                    reportName = baseFileName + "Urdu" + report + ".jasper";
                }
            }
        } else {
            if ("English".equals(model.getLanguageName())) {
                reportName = baseFileName + "Eng" + report + ".jasper";
            } else {
                reportName = baseFileName + "Urdu" + report + ".jasper";
            }
        }
        return reportName;
    }
    /**
     * The map is changed only when the status is true, and then it gets the logo image and the
     * invoice number under fbrLogo and fbrInvoiceNo. A failed image read throws IOException out of
     * this method.
     */
    public void jasperReportFBRLogo(boolean fbrIntegrationStatus, Map<String, Object> parameters,String fbrInvoiceNo) throws IOException {
        if(fbrIntegrationStatus) {
            BufferedImage image = ImageIO.read(Objects.requireNonNull(getClass().getResource("/assets/image/FBRLogo.png")));
            parameters.put("fbrLogo", image);
            parameters.put("fbrInvoiceNo", fbrInvoiceNo);
        }
    }
}
