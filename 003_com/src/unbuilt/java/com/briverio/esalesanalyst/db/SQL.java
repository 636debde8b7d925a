package com.briverio.esalesanalyst.db;

import com.gluonhq.charm.down.Services;
import com.gluonhq.charm.down.plugins.FlywayContextService;
import com.gluonhq.charm.down.plugins.LifecycleService;
import com.jfoenix.controls.JFXAutoCompletePopup;
import com.jfoenix.controls.JFXTextField;
import com.jfoenix.controls.events.JFXAutoCompleteEvent;
import com.briverio.esalesanalyst.db.server.ContractMaria;
import com.briverio.esalesanalyst.db.server.estore.ConnectionEStore;
import com.briverio.esalesanalyst.helper.Formatter;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.Trans;
import com.briverio.esalesanalyst.helper.view.Alerts;
import com.briverio.esalesanalyst.setting.Setting;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.HBox;
import javafx.util.StringConverter;

import org.flywaydb.core.Flyway;
import org.flywaydb.core.api.FlywayException;

public class SQL {

    JFXAutoCompletePopup<String> autoCompletePopup;
    JFXAutoCompletePopup<HBox> autoCompletePopup1;
    boolean selected = false;

    private Model model;
    private Connection dbCon;
    private Trans hTrans;

    public SQL(Model model) {
        this.model = model;
        dbCon = new Connection(model);
        hTrans = new Trans(model);
    }

    public String getCurrentDate() {
        SimpleDateFormat dt = new SimpleDateFormat("dd/MM/yyyy");
        return dt.format(Calendar.getInstance().getTime());
    }

    public String getAmountFormat(double val) {
        Formatter formatter = new Formatter();
        if (Double.isNaN(val)) {
            return "";
        }
        return formatter.getAmtVal(val).toPlainString();
    }

    public String getQtyFormat(double val) {
        Formatter formatter = new Formatter();
        if (Double.isNaN(val)) {
            return "";
        }
        return formatter.getQtyVal(val).toPlainString();
    }

    public String getDateFormate(LocalDate date) {
        if (date == null) {
            return "";
        }
        DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
        return dateFormatter.format(date);
    }

    public String getCurrentDateAndTime() {
        SimpleDateFormat dt = new SimpleDateFormat("dd-MM-yyyy - hh-mm aaa"); //a for am/ pm
        return dt.format(Calendar.getInstance().getTime());
    }

    public String getDateFormate(ResultSet rs, String clmName) throws SQLException {
        if (rs.getString(clmName) != null) {
            final DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            DatePicker datePicker1 = new DatePicker(LocalDate.parse(rs.getString(clmName)));
            return dateFormatter.format(datePicker1.getValue());
        } else {
            return null;
        }
    }

    public LocalDate getDateFormat(ResultSet rs, String clmName) throws SQLException {
        if (rs.getString(clmName) != null) {
            final DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            DatePicker datePicker1 = new DatePicker(LocalDate.parse(rs.getString(clmName)));
            return datePicker1.getValue();
        } else {
            return null;
        }
    }

    public String getDateFormateForReceipt(ResultSet rs, String clmName) throws SQLException {
        if (rs.getString(clmName) != null) {
            final DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd MMM, yyyy");
            DatePicker datePicker1 = new DatePicker(LocalDate.parse(rs.getString(clmName)));
            return dateFormatter.format(datePicker1.getValue());
        } else {
            return null;
        }
    }

    public String getDateFormateForReceipt(ResultSet rs, String clmName, String clmTime) throws SQLException {
        if (rs.getString(clmName) != null) {
            if (rs.getTime(clmTime) != null) {
                LocalDateTime myDateObj = LocalDateTime.parse(rs.getString(clmName) + "T" + rs.getTime(clmTime));
                DateTimeFormatter myFormatObj = DateTimeFormatter.ofPattern("dd MMM, yyyy h:mm a");
                String formattedDate = myDateObj.format(myFormatObj);
                return formattedDate;
            } else {
                return getDateFormateForReceipt(rs, clmName);
            }
        } else {
            return null;
        }
    }

    public String getDateFormateForReceipt(String clmName) {
        if (clmName != null) {
            final DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd MMM, yyyy");
            DatePicker datePicker1 = new DatePicker(LocalDate.parse(clmName));
            return dateFormatter.format(datePicker1.getValue());
        } else {
            return null;
        }
    }

    public String getDateFormate(ResultSet rs, int clmName) throws SQLException {
        if (rs.getString(clmName) != null) {
            final DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
            DatePicker datePicker1 = new DatePicker(LocalDate.parse(rs.getString(clmName)));
            return dateFormatter.format(datePicker1.getValue());
        } else {
            return null;
        }
    }

    public void configDatePicker(DatePicker datePicker) {
        datePicker.setConverter(new StringConverter<LocalDate>() {
            String pattern = "dd/MM/yyyy";
            DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern(pattern);

            @Override
            public String toString(LocalDate date) {
                if (date != null) {
                    return dateFormatter.format(date);
                } else {
                    return "";
                }
            }

            @Override
            public LocalDate fromString(String string) {
                if (string != null && !string.isEmpty()) {
                    return LocalDate.parse(string, dateFormatter);
                } else {
                    return null;
                }
            }
        });
    }

    public LocalDate getDateConverter(String date) {

        DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
        return LocalDate.parse(date, dateFormatter);
    }

    public Date getDate(DatePicker dpk) {
        if (dpk.getValue() != null) {
            return Date.valueOf(dpk.getValue());
        }
        return null;
    }

    public String getPString(TextField input) {
        String temp = input.getText();
        return " '" + temp.replace("'", "''") + "' ";
    }

    public String getPString(String input) {
        String temp = input;
        return " '" + temp.replace("'", "''") + "' ";
    }

    public String getPString(JFXTextField input) {
        String temp = input.getText();
        return " '" + temp.replace("'", "''") + "' ";
    }

    public String getPString(Label input) {
        String temp = input.getText();
        return " '" + temp.replace("'", "''") + "' ";
    }

    public String getLString(JFXTextField input) {
        String temp = input.getText();
        return " '%" + temp.replace("'", "''") + "%' ";
    }

    public int getBIncId(String tName, String buizName) {
        int incId = 1;
        String qry = "SELECT MAX(id) AS id FROM " + tName + " WHERE business_name = '" + String.valueOf(buizName).replace("'", "''") + "'";
        try {
            try (java.sql.Connection con = dbCon.getConnection()) {
                ResultSet rs = dbCon.csExecuteQuery(con, qry);
                if (rs.next()) {
                    if (rs.getInt("id") != 0) {
                        incId = rs.getInt("id") + 1;
                    }
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return incId;
    }

    public int getIncId(String tName) {
        int incId = 1;
        String qry = "SELECT MAX(id) AS id FROM " + tName;
        try ( java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            if (rs.next()) {
                if (rs.getInt("id") != 0) {
                    incId = rs.getInt("id") + 1;
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return incId;
    }

    public int getIncId(ConnectionEStore conEStore, String tName, String statement) {
        int incId = 1;
        String qry = "SELECT MAX(id) AS id FROM " + tName + " WHERE " + statement;
        try ( java.sql.Connection con = conEStore.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            if (rs.next()) {
                incId = rs.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return incId;
    }

    public int getIncId(ConnectionEStore conEStore, String tName) {
        int incId = 1;
        String qry = "SELECT MAX(id) AS id FROM " + tName;
        try ( java.sql.Connection con = conEStore.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            if (rs.next()) {
                incId = rs.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return incId;
    }

    public int getIncId(String tName, String columnName) {
        int incId = 1;
        String qry = "SELECT MAX(" + columnName + ") AS " + columnName + " FROM " + tName;
        try ( java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            if (rs.next()) {
                if (rs.getInt(columnName) != 0) {
                    incId = rs.getInt(columnName) + 1;
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return incId;
    }

    public int getIncId(String tName, java.sql.Connection con) {
        int incId = 1;
        String qry = "SELECT MAX(id) AS id FROM " + tName;
        try {
            ResultSet rs = con.createStatement().executeQuery(qry);
            if (rs.next()) {
                if (rs.getInt("id") != 0) {
                    incId = rs.getInt("id") + 1;
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return incId;
    }

    public int getEntityId(String tName, String statement) {
        int id = 0;
        String qry = "SELECT id FROM " + tName + " WHERE " + statement;
        try ( java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, qry);
            if (rs.next()) {
                id = rs.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return id;
    }

    public int getModuleMaxId(String table) {
        int pKey = 0;
        try ( java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT MAX(id) AS id FROM " + table + "");
            if (rs.next()) {
                pKey = rs.getInt("id");
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return pKey;
    }

    public void setAutoList(Node input, ArrayList<String> list, JFXAutoCompletePopup autoCompleteList) {
        boolean isSmartSearch = getSearchingMethod();
        TextField txt = (TextField) input;
        JFXAutoCompletePopup<String> autoCompletePopup;
        if (autoCompleteList == null) {
            autoCompletePopup = new JFXAutoCompletePopup<>();
        } else {
            autoCompletePopup = autoCompleteList;
            autoCompletePopup.getSuggestions().clear();
        }
        this.autoCompletePopup = autoCompletePopup;
        autoCompletePopup.getSuggestions().addAll(list);
        autoCompletePopup.setSelectionHandler(event -> {
            txt.setText(event.getObject());
            txt.positionCaret(txt.getLength());
            selected = true;
        });
        JFXAutoCompletePopup<String> popup = autoCompletePopup;
        txt.textProperty().addListener((observable, oldValue, newValue) -> {
            popup.filter((item) -> isSmartSearch ? item.toLowerCase().contains(newValue.toLowerCase()) : item.toLowerCase().startsWith(newValue.toLowerCase()));
            if (!popup.getFilteredSuggestions().isEmpty() && !newValue.isEmpty() && !selected) {
                popup.show(txt);
            } else {
                popup.hide();
                selected = false;
            }
        });
        txt.setOnKeyPressed(e -> {
            if (e.isControlDown() && e.getCode() == KeyCode.SPACE && txt.isEditable()) {
                popup.filter((item) -> isSmartSearch ? item.toLowerCase().contains(getTextToCaret(txt).toLowerCase()) : item.toLowerCase().startsWith(getTextToCaret(txt).toLowerCase()));
                if (!popup.getFilteredSuggestions().isEmpty()) {
                    popup.show(txt);
                }
            }
        });
        txt.setOnKeyReleased(e -> {
            if (e.getCode() == KeyCode.RIGHT || e.getCode() == KeyCode.LEFT) {
                popup.filter((item) -> isSmartSearch ? item.toLowerCase().contains(getTextToCaret(txt).toLowerCase()) : item.toLowerCase().startsWith(getTextToCaret(txt).toLowerCase()));
            }
        });
    }

    public JFXAutoCompletePopup setAutoList(Node input, ArrayList<String> list, JFXAutoCompletePopup autoCompleteList, Runnable onEnter) {
        boolean isSmartSearch = getSearchingMethod();
        TextField txt = (TextField) input;
        JFXAutoCompletePopup<String> autoCompletePopup;
        if (autoCompleteList == null) {
            autoCompletePopup = new JFXAutoCompletePopup<>();
        } else {
            autoCompletePopup = autoCompleteList;
            autoCompletePopup.getSuggestions().clear();
        }
        this.autoCompletePopup = autoCompletePopup;
        autoCompletePopup.getSuggestions().addAll(list);
        autoCompletePopup.setSelectionHandler(event -> {
            txt.setText(event.getObject());
            txt.positionCaret(txt.getLength());
            selected = true;
            onEnter.run();
        });
        txt.textProperty().addListener((observable, oldValue, newValue) -> {
            autoCompletePopup.filter((item) -> isSmartSearch ? item.toLowerCase().contains(newValue.toLowerCase()) : item.toLowerCase().startsWith(newValue.toLowerCase()));
            if (!autoCompletePopup.getFilteredSuggestions().isEmpty() && !newValue.isEmpty() && !selected) {
                autoCompletePopup.show(txt);
            } else {
                autoCompletePopup.hide();
                selected = false;
            }
        });
        txt.setOnKeyPressed(e -> {
            if (e.isControlDown() && e.getCode() == KeyCode.SPACE && txt.isEditable()) {
                autoCompletePopup.filter((item) -> isSmartSearch ? item.toLowerCase().contains(getTextToCaret(txt).toLowerCase()) : item.toLowerCase().startsWith(getTextToCaret(txt).toLowerCase()));
                if (!autoCompletePopup.getFilteredSuggestions().isEmpty()) {
                    autoCompletePopup.show(txt);
                }
            } else if (e.getCode() == KeyCode.ENTER) {
                onEnter.run();
            }
        });
        txt.setOnKeyReleased(e -> {
            if (e.getCode() == KeyCode.RIGHT || e.getCode() == KeyCode.LEFT) {
                autoCompletePopup.filter((item) -> isSmartSearch ? item.toLowerCase().contains(getTextToCaret(txt).toLowerCase()) : item.toLowerCase().startsWith(getTextToCaret(txt).toLowerCase()));
            }
        });
        return autoCompletePopup;
    }

    public void setAutoList(Node input, ArrayList<String> list, JFXAutoCompletePopup autoCompleteList, Runnable onEnter, Runnable onShiftEnter) {
        boolean isSmartSearch = getSearchingMethod();
        TextField txt = (TextField) input;
        JFXAutoCompletePopup<String> autoCompletePopup;
        if (autoCompleteList == null) {
            autoCompletePopup = new JFXAutoCompletePopup<>();
        } else {
            autoCompletePopup = autoCompleteList;
            autoCompletePopup.getSuggestions().clear();
        }
        this.autoCompletePopup = autoCompletePopup;
        autoCompletePopup.getSuggestions().addAll(list);
        autoCompletePopup.setSelectionHandler(event -> {
            txt.setText(event.getObject());
            txt.positionCaret(txt.getLength());
            onEnter.run();
        });
        txt.textProperty().addListener((observable, oldValue, newValue) -> {
            autoCompletePopup.filter((item) -> isSmartSearch ? item.toLowerCase().contains(newValue.toLowerCase()) : item.toLowerCase().startsWith(newValue.toLowerCase()));
            if (!autoCompletePopup.getFilteredSuggestions().isEmpty() && !newValue.isEmpty()) {
                autoCompletePopup.show(txt);
            } else {
                autoCompletePopup.hide();
            }
        });
        txt.setOnKeyPressed(e -> {
            if (e.isControlDown() && e.getCode() == KeyCode.SPACE && txt.isEditable()) {
                autoCompletePopup.filter((item) -> isSmartSearch ? item.toLowerCase().contains(getTextToCaret(txt).toLowerCase()) : item.toLowerCase().startsWith(getTextToCaret(txt).toLowerCase()));
                if (!autoCompletePopup.getFilteredSuggestions().isEmpty()) {
                    autoCompletePopup.show(txt);
                }
            } else if (e.isShiftDown() && e.getCode() == KeyCode.ENTER) {
                onShiftEnter.run();
            } else if (e.getCode() == KeyCode.ENTER) {
                onEnter.run();
            }
        });
        txt.setOnKeyReleased(e -> {
            if (e.getCode() == KeyCode.RIGHT || e.getCode() == KeyCode.LEFT) {
                autoCompletePopup.filter((item) -> isSmartSearch ? item.toLowerCase().contains(getTextToCaret(txt).toLowerCase()) : item.toLowerCase().startsWith(getTextToCaret(txt).toLowerCase()));
            }
        });
    }

    public JFXAutoCompletePopup setAutoList3(Node input, ArrayList<String> list, JFXAutoCompletePopup autoCompleteList, Runnable onEnter) {
        TextField txt = (TextField) input;
        JFXAutoCompletePopup<String> autoCompletePopup;
        if (autoCompleteList == null) {
            autoCompletePopup = new JFXAutoCompletePopup<>();
        } else {
            autoCompletePopup = autoCompleteList;
            autoCompletePopup.getSuggestions().clear();
        }
        this.autoCompletePopup = autoCompletePopup;
        autoCompletePopup.getSuggestions().addAll(list);
        autoCompletePopup.setSelectionHandler(event -> {
            txt.setText(event.getObject());
            txt.positionCaret(txt.getLength());
            selected = true;
            onEnter.run();
        });
        txt.textProperty().addListener((observable, oldValue, newValue) -> {
            autoCompletePopup.filter((item) -> item.toLowerCase().contains(newValue.toLowerCase()));
            if (!autoCompletePopup.getFilteredSuggestions().isEmpty() && !newValue.isEmpty() && !selected) {
                autoCompletePopup.setPrefWidth(txt.getWidth());
                autoCompletePopup.show(txt);
            } else {
                autoCompletePopup.hide();
                selected = false;
            }
        });
        txt.setOnKeyPressed(e -> {
            if (e.isControlDown() && e.getCode() == KeyCode.SPACE && txt.isEditable()) {
                autoCompletePopup.filter((item) -> item.toLowerCase().contains(getTextToCaret(txt).toLowerCase()));
                if (!autoCompletePopup.getFilteredSuggestions().isEmpty()) {
                    autoCompletePopup.setPrefWidth(txt.getWidth());
                    autoCompletePopup.show(txt);
                }
            } else if (e.getCode() == KeyCode.ENTER) {
                onEnter.run();
            }
        });
        txt.setOnKeyReleased(e -> {
            if (e.getCode() == KeyCode.RIGHT || e.getCode() == KeyCode.LEFT) {
                autoCompletePopup.filter((item) -> item.toLowerCase().contains(getTextToCaret(txt).toLowerCase()));
            }
        });
        return autoCompletePopup;
    }

    public void setAutoList1(Node input, ArrayList<HBox> list, JFXAutoCompletePopup autoCompleteList, Runnable onEnter) {
        boolean isSmartSearch = getSearchingMethod();
        TextField txt = (TextField) input;
        JFXAutoCompletePopup<HBox> autoCompletePopup1;
        if (autoCompleteList == null) {
            autoCompletePopup1 = new JFXAutoCompletePopup<>();
        } else {
            autoCompletePopup1 = autoCompleteList;
            autoCompletePopup1.getSuggestions().clear();
        }
        this.autoCompletePopup1 = autoCompletePopup1;
        autoCompletePopup1.getSuggestions().addAll(list);
        autoCompletePopup1.setSelectionHandler(event -> {
            txt.setText(getEvent(event).getText());
            txt.positionCaret(txt.getLength());
            selected = true;
            onEnter.run();
        });
        txt.textProperty().addListener((observable, oldValue, newValue) -> {
            autoCompletePopup1.filter((item) -> isSmartSearch ? getItem(item).getText().toLowerCase().contains(newValue.toLowerCase()) : getItem(item).getText().toLowerCase().startsWith(newValue.toLowerCase()));
            if (!autoCompletePopup1.getFilteredSuggestions().isEmpty() && !newValue.isEmpty() && !selected) {
                autoCompletePopup1.show(txt);
            } else {
                autoCompletePopup1.hide();
                selected = false;
            }
        });
        txt.setOnKeyPressed(e -> {
            if (e.isControlDown() && e.getCode() == KeyCode.SPACE && txt.isEditable()) {
                autoCompletePopup1.filter((item) -> isSmartSearch ? getItem(item).getText().toLowerCase().contains(getTextToCaret(txt).toLowerCase()) : getItem(item).getText().toLowerCase().startsWith(getTextToCaret(txt).toLowerCase()));
                if (!autoCompletePopup1.getFilteredSuggestions().isEmpty()) {
                    autoCompletePopup1.show(txt);
                }
            } else if (e.getCode() == KeyCode.ENTER) {
                onEnter.run();
            }
        });
        txt.setOnKeyReleased(e -> {
            if (e.getCode() == KeyCode.RIGHT || e.getCode() == KeyCode.LEFT) {
                autoCompletePopup1.filter((item) -> isSmartSearch ? getItem(item).getText().toLowerCase().contains(getTextToCaret(txt).toLowerCase()) : getItem(item).getText().toLowerCase().startsWith(getTextToCaret(txt).toLowerCase()));
            }
        });
    }

    public void setAutoList1(Node input, ArrayList<HBox> list, JFXAutoCompletePopup autoCompleteList, Runnable onEnter, Runnable onShiftEnter) {
        boolean isSmartSearch = getSearchingMethod();
        TextField txt = (TextField) input;
        JFXAutoCompletePopup<HBox> autoCompletePopup1;
        if (autoCompleteList == null) {
            autoCompletePopup1 = new JFXAutoCompletePopup<>();
        } else {
            autoCompletePopup1 = autoCompleteList;
            autoCompletePopup1.getSuggestions().clear();
        }
        this.autoCompletePopup1 = autoCompletePopup1;
        autoCompletePopup1.getSuggestions().addAll(list);
        autoCompletePopup1.setSelectionHandler(event -> {
            txt.setText(getEvent(event).getText());
            txt.positionCaret(txt.getLength());
            onEnter.run();
        });
        txt.textProperty().addListener((observable, oldValue, newValue) -> {
            autoCompletePopup1.filter((item) -> isSmartSearch ? getItem(item).getText().toLowerCase().contains(newValue.toLowerCase()) : getItem(item).getText().toLowerCase().startsWith(newValue.toLowerCase()));
            if (!autoCompletePopup1.getFilteredSuggestions().isEmpty() && !newValue.isEmpty()) {
                autoCompletePopup1.setPrefWidth(txt.getWidth());
                autoCompletePopup1.show(txt);
            } else {
                autoCompletePopup1.hide();
            }
        });
        txt.setOnKeyPressed(e -> {
            if (e.isControlDown() && e.getCode() == KeyCode.SPACE && txt.isEditable()) {
                autoCompletePopup1.filter((item) -> isSmartSearch ? getItem(item).getText().toLowerCase().contains(getTextToCaret(txt).toLowerCase()) : getItem(item).getText().toLowerCase().startsWith(getTextToCaret(txt).toLowerCase()));
                if (!autoCompletePopup1.getFilteredSuggestions().isEmpty()) {
                    autoCompletePopup1.setPrefWidth(txt.getWidth());
                    autoCompletePopup1.show(txt);
                }
            } else if (e.isShiftDown() && e.getCode() == KeyCode.ENTER) {
                onShiftEnter.run();
            } else if (e.getCode() == KeyCode.ENTER) {
                onEnter.run();
            }
        });
        txt.setOnKeyReleased(e -> {
            if (e.getCode() == KeyCode.RIGHT || e.getCode() == KeyCode.LEFT) {
                autoCompletePopup1.filter((item) -> isSmartSearch ? getItem(item).getText().toLowerCase().contains(getTextToCaret(txt).toLowerCase()) : getItem(item).getText().toLowerCase().startsWith(getTextToCaret(txt).toLowerCase()));
            }
        });
    }

    public void setAutoList2(Node input, ArrayList list, JFXAutoCompletePopup autoCompleteList, Runnable onEnter, Runnable onShiftEnter) {
        boolean isSmartSearch = getSearchingMethod();
        TextField txt = (TextField) input;
        JFXAutoCompletePopup<String> autoCompletePopup;
        if (autoCompleteList == null) {
            autoCompletePopup = new JFXAutoCompletePopup<>();
        } else {
            autoCompletePopup = autoCompleteList;
            autoCompletePopup.getSuggestions().clear();
        }
        this.autoCompletePopup = autoCompletePopup;
        autoCompletePopup.getSuggestions().addAll(list);
        autoCompletePopup.setSelectionHandler(event -> {
            txt.setText(event.getObject());
            txt.positionCaret(txt.getLength());
            onEnter.run();
        });
        txt.textProperty().addListener((observable, oldValue, newValue) -> {
            autoCompletePopup.filter((item) -> isSmartSearch ? item.toLowerCase().contains(newValue.toLowerCase()) : item.toLowerCase().startsWith(newValue.toLowerCase()));
            if (!autoCompletePopup.getFilteredSuggestions().isEmpty() && !newValue.isEmpty()) {
                autoCompletePopup.setPrefWidth(txt.getWidth());
                autoCompletePopup.show(txt);
            } else {
                autoCompletePopup.hide();
            }
        });
        txt.setOnKeyPressed(e -> {
            if (e.isControlDown() && e.getCode() == KeyCode.SPACE && txt.isEditable()) {
                autoCompletePopup.filter((item) -> isSmartSearch ? item.toLowerCase().contains(getTextToCaret(txt).toLowerCase()) : item.toLowerCase().startsWith(getTextToCaret(txt).toLowerCase()));
                if (!autoCompletePopup.getFilteredSuggestions().isEmpty()) {
                    autoCompletePopup.setPrefWidth(txt.getWidth());
                    autoCompletePopup.show(txt);
                }
            } else if (e.isShiftDown() && e.getCode() == KeyCode.ENTER) {
                onShiftEnter.run();
            } else if (e.getCode() == KeyCode.ENTER) {
                onEnter.run();
            }
        });
        txt.setOnKeyReleased(e -> {
            if (e.getCode() == KeyCode.RIGHT || e.getCode() == KeyCode.LEFT) {
                autoCompletePopup.filter((item) -> isSmartSearch ? item.toLowerCase().contains(getTextToCaret(txt).toLowerCase()) : item.toLowerCase().startsWith(getTextToCaret(txt).toLowerCase()));
            }
        });
    }

    private Label getEvent(JFXAutoCompleteEvent<HBox> event) {
        Label lbl = (Label) event.getObject().getChildren().get(0);
        return lbl;
    }

    private Label getItem(HBox item) {
        Label lbl = (Label) item.getChildren().get(0);
        return lbl;
    }

    // Text from the start up to the beginning of the current selection or caret
    private String getTextToCaret(TextField txt) {
        final int anchor = txt.getAnchor();
        final int caretPosition = txt.getCaretPosition();
        return txt.getText(0, Math.min(anchor, caretPosition));
    }

    private boolean getSearchingMethod() {
        boolean isSmartSearch = true;
        try ( java.sql.Connection con = dbCon.getConnection()) {
            ResultSet rs = dbCon.csExecuteQuery(con, "SELECT search_method FROM tbl_setting WHERE search_method = '" + hTrans.trans("smart_search") + "'");
            if (rs.next()) {
                isSmartSearch = true;
            } else {
                isSmartSearch = false;
            }
        } catch (SQLException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }
        return isSmartSearch;
    }

    public void dbMigrateAndroid() {
        if (!Setting.WEB_RUN) {
            Services.get(FlywayContextService.class).ifPresent(FlywayContextService::setContext);
        }

        try {
            Flyway flyway = Flyway.configure()
                    .baselineOnMigrate(true)
                    .dataSource(dbCon.getHikariPool().getDataSource())
                    .locations("com/briverio/esalesanalyst/db/migration_android")
                    .sqlMigrationPrefix("V")
                    .table("TBL_MIGRATIONS")
                    .load();
            flyway.migrate();
        } catch (FlywayException ex) {
            Logger.getLogger(Connection.class.getName()).log(Level.SEVERE, null, ex);

            Platform.runLater(() -> {
                new Alerts(model).showErrorAlert("Database connection can't be made currently &\nApp has to be closed.", "Please try again later.");
                dbCon.closeHikariPool();
                if (!Setting.WEB_RUN) {
                    Services.get(LifecycleService.class).ifPresent(LifecycleService::shutdown);
                }
            });
        }
    }

    public void dbMigrateServer() {
        org.flywaydb.core.Flyway flyway = Flyway.configure()
                .baselineOnMigrate(true)
                .dataSource(ContractMaria.DB_URL, "esalesanalystuser", "<DB_PASSWORD>")
                .locations("com/briverio/esalesanalyst/db/server/estore_migration")
                .sqlMigrationPrefix("V")
                .table("tbl_migrations")
                .load();

        try {
            flyway.migrate();
        } catch (FlywayException ex) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
        }

    }

}
